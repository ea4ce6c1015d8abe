/*
 * Draws five rows of adapter text centred on the current item and turns touch drags into item
 * changes through setCurrentItem, the only place that updates currentItem and notifies listeners.
 * Drawing and dragging share one row height, a fifth of the view's height, so a finger moved one
 * row moves the wheel one item. Without an adapter nothing is drawn and touches are not consumed.
 */
package timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of an adapter's items: the current one in the middle, two above and two below. Dragging
 * turns it an item per row height; with setCyclic(true) it wraps round.
 */
public class WheelView extends View {

	/**
	 * Odd, so one row sits in the middle with VISIBLE_ITEMS / 2 = 2 rows on each side.
	 */
	private static final int VISIBLE_ITEMS = 5;

	/** The text size in pixels; 0 takes a size from the view's height. */
	public int TEXT_SIZE;

	private WheelAdapter adapter;
	private boolean cyclic;
	private String label;
	private int currentItem;
	/**
	 * lastY is the previous touch y. dragged is finger travel not yet turned into whole steps,
	 * positive when the finger moves up.
	 */
	private float lastY, dragged;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** A shorter adapter moves the current item back onto its last item. */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		if (adapter != null && currentItem >= adapter.getItemsCount()) currentItem = Math.max(0, adapter.getItemsCount() - 1);
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves to index; an index outside the adapter is ignored. Listeners hear of a real change only. */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) return;
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener l : changingListeners) l.onChanged(this, old, index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int itemHeight() {
		// At least 1, so a zero-height view still gives a finite step count while dragging.
		return Math.max(1, getHeight() / VISIBLE_ITEMS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without an exact height the view asks for 40dp per row; at density 2 that is 5 * 40 * 2
		// = 400px.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : (int) (VISIBLE_ITEMS * 40 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) return;
		int h = itemHeight();
		// With TEXT_SIZE at 0 the text is 60% of a row, so an 80px row gives 48px text.
		paint.setTextSize(TEXT_SIZE > 0 ? TEXT_SIZE : h * 0.6f);
		paint.setTextAlign(Paint.Align.CENTER);
		int count = adapter.getItemsCount();
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			// The double modulo keeps negative indexes in range; with 10 items, index -1 becomes
			// 9.
			if (cyclic) index = ((index % count) + count) % count;
			// Past either end of a non-cyclic wheel the rows are left blank.
			if (index < 0 || index >= count) continue;
			String text = adapter.getItem(index);
			if (i == 0 && label != null) text = text + label;
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Row i is placed i rows from the middle. Subtracting half of descent plus ascent,
			// where ascent is negative, centres the glyphs vertically on that line.
			float y = getHeight() / 2f + i * h - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text, getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragged = 0;
			// Stops a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Upward is positive: moving the finger from y 300 to 250 adds 50.
			dragged += lastY - event.getY();
			lastY = event.getY();
			// Only whole rows count; with 80px rows, 170px gives 2 steps and leaves 10 for the
			// next move.
			int steps = (int) (dragged / itemHeight());
			if (steps != 0) {
				dragged -= steps * itemHeight();
				int count = adapter.getItemsCount();
				int target = currentItem + steps;
				// A cyclic target wraps before the clamp, so the clamp only acts on a non-cyclic
				// wheel. With 3 items, current 2 and 2 steps the target is 4; it is clamped to 2
				// and then ignored because nothing changed.
				if (cyclic) target = ((target % count) + count) % count;
				setCurrentItem(Math.max(0, Math.min(count - 1, target)));
			}
			return true;
		default:
			// Other actions, including ACTION_UP, are consumed with nothing left to finish,
			// because items already change during the move.
			return true;
		}
	}
}
