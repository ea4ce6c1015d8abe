package view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of the given views that turns to the next every scrollTime ms, and back to the first
 * after the last; touching it holds it. With a dot row, each page gets a dot inflated from
 * ovalLayoutId, whose child ovalLayoutItemId shows focusedId for the page shown, normalId for the
 * others.
 */
public class MyImgScroll extends ViewPager {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<View> dots = new ArrayList<View>();
	private List<View> views = new ArrayList<View>();
	private int scrollTime, focusedId, normalId;
	private boolean touching;

	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			if (!touching && views.size() > 1) setCurrentItem((getCurrentItem() + 1) % views.size(), true);
			handler.postDelayed(this, scrollTime);
		}
	};

	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start(Activity activity, List<View> views, int scrollTime, LinearLayout ovalLayout,
			int ovalLayoutId, int ovalLayoutItemId, int focusedId, int normalId) {
		this.views = new ArrayList<View>(views);
		this.scrollTime = scrollTime;
		this.focusedId = focusedId;
		this.normalId = normalId;
		dots.clear();
		if (ovalLayout != null) {
			for (int i = 0; i < views.size(); i++) {
				View dotLayout = LayoutInflater.from(activity).inflate(ovalLayoutId, ovalLayout, false);
				ovalLayout.addView(dotLayout);
				dots.add(dotLayout.findViewById(ovalLayoutItemId));
			}
		}
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return MyImgScroll.this.views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = MyImgScroll.this.views.get(position);
				if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markDot(position);
			}
		});
		markDot(0);
		handler.removeCallbacks(turn);
		if (scrollTime > 0) handler.postDelayed(turn, scrollTime);
	}

	private void markDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			if (dots.get(i) != null) dots.get(i).setBackgroundResource(i == position ? focusedId : normalId);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(turn);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (scrollTime > 0) {
			handler.removeCallbacks(turn);
			handler.postDelayed(turn, scrollTime);
		}
	}
}
