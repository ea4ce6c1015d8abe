/*
 * Draws a red filled disc inset inside the view with a white text label centred over it; setText
 * stores the label and invalidates, so onDraw repaints with the new value.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
	
	private int progressStrokeWidth = 4;
	private String text = "0";
	RectF oval = new RectF();
	Paint paint = new Paint();
	private Canvas canvas;

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		int xcenter = this.getWidth() / 2;
		int ycenter = this.getHeight() / 2;
		// Radius comes from the width alone, and the oval shrinks it by a seventh on each side, so
		// width 140 gives bounds from 10 to 130.
		int radius = this.getWidth() / 2;
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		canvas.drawColor(Color.TRANSPARENT);
		paint.setStrokeWidth(progressStrokeWidth);
		paint.setStyle(Paint.Style.FILL);

		oval.left = (xcenter - radius) + (radius / 7);
		oval.top = (ycenter - radius) + (radius / 7);
		oval.right = (xcenter + radius) - (radius / 7);
		oval.bottom = (ycenter + radius) - (radius / 7);
		paint.setColor(0xffff0000);
		// With a fill style a full 360-degree sweep paints a solid disc, not a ring.
		canvas.drawArc(oval, -90, 360, false, paint);

		paint.setColor(0xFFFFFFFF);
		paint.setStrokeWidth(1);

		// Text size is half the height and the baseline sits ycenter/2.8 below centre, so height
		// 140 gives size 70 and baseline 95.
		paint.setTextSize(ycenter);
		int widthText = (int) paint.measureText(text, 0, text.length());
		canvas.drawText(text, (getWidth() / 2 - widthText / 2),
				getHeight() / 2 + (int) (ycenter / 2.8), paint);

	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

}
