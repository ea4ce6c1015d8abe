package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.example.doemo.R;

/**
 * A radar chart of values out of 10, one axis a value, over a web of five rings. The TextView of
 * setText shows the values' average as the overall score.
 */
public class HealthLifeRadarMapView extends View {

	private static final float MAX_VALUE = 10f;
	private static final int RINGS = 5;

	private float[] values = new float[0];
	private TextView text;
	private final Paint webPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HealthLifeRadarMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webPaint.setStyle(Paint.Style.STROKE);
		webPaint.setColor(Color.GRAY);
		valuePaint.setColor(getResources().getColor(R.color.health_daraw));
		valuePaint.setAlpha(160);
	}

	public void setValues(float[] values) {
		this.values = values.clone();
		showScore();
		invalidate();
	}

	public void setText(TextView text) {
		this.text = text;
		showScore();
	}

	private void showScore() {
		if (text == null || values.length == 0) return;
		float sum = 0;
		for (float v : values) sum += v;
		text.setText(String.format("综合评分：%.1f", sum / values.length));
	}

	/** The point of axis i at the share r of the radius. */
	private float[] point(int i, float r, float cx, float cy, float radius) {
		double angle = 2 * Math.PI * i / values.length - Math.PI / 2;
		return new float[] { cx + (float) (Math.cos(angle) * radius * r), cy + (float) (Math.sin(angle) * radius * r) };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = values.length;
		if (n < 3) return;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) * 0.9f;
		for (int ring = 1; ring <= RINGS; ring++) {
			canvas.drawPath(polygon(n, cx, cy, radius, null, (float) ring / RINGS), webPaint);
		}
		for (int i = 0; i < n; i++) {
			float[] p = point(i, 1, cx, cy, radius);
			canvas.drawLine(cx, cy, p[0], p[1], webPaint);
		}
		canvas.drawPath(polygon(n, cx, cy, radius, values, 1), valuePaint);
	}

	private Path polygon(int n, float cx, float cy, float radius, float[] shares, float share) {
		Path path = new Path();
		for (int i = 0; i < n; i++) {
			float r = shares == null ? share : Math.max(0, Math.min(1, shares[i] / MAX_VALUE));
			float[] p = point(i, r, cx, cy, radius);
			if (i == 0) path.moveTo(p[0], p[1]);
			else path.lineTo(p[0], p[1]);
		}
		path.close();
		return path;
	}
}
