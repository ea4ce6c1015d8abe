package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells its listener when it scrolls, so another view can follow it.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	private OnHorizontalScrollChangedListener listener;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(OnHorizontalScrollChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) listener.onScrollChanged(this, l, t, oldl, oldt);
	}

	public interface OnHorizontalScrollChangedListener {
		void onScrollChanged(HorizontalScrollView who, int l, int t, int oldl, int oldt);
	}
}
