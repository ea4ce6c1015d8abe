package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView with a pull-to-refresh header (on unless turned off) and a load-more footer (off until
 * setPullLoadEnable(true)). The listener hears onRefresh when a pull is let go far enough, and
 * onLoadMore when the footer is tapped or pulled up; stopRefresh and stopLoadMore end them.
 */
public class XListView extends ListView {

	private static final int REFRESH_HEIGHT_DP = 60;

	private XListViewHeader header;
	private XListViewFooter footer;
	private IXListViewListener listener;
	private boolean pullRefreshEnable = true, pullLoadEnable, refreshing, loading, footerAdded;
	private float lastY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		header = new XListViewHeader(context);
		addHeaderView(header);
		footer = new XListViewFooter(context);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!footerAdded) {
			addFooterView(footer);
			footerAdded = true;
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) header.setVisiableHeight(0);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable) {
			footer.show();
			footer.setState(XListViewFooter.STATE_NORMAL);
		} else {
			footer.hide();
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			header.setState(XListViewHeader.STATE_NORMAL);
			header.setVisiableHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footer.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		header.timeView.setText(time);
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loading || listener == null) return;
		loading = true;
		footer.setState(XListViewFooter.STATE_LOADING);
		listener.onLoadMore();
	}

	private int refreshHeight() {
		return (int) (REFRESH_HEIGHT_DP * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) lastY = ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (header.getVisiableHeight() > 0 || deltaY > 0)) {
				header.setVisiableHeight((int) (header.getVisiableHeight() + deltaY / 1.8f));
				header.setState(header.getVisiableHeight() > refreshHeight() ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
				return true;
			}
			if (deltaY < 0 && getLastVisiblePosition() == getCount() - 1) startLoadMore();
			break;
		default:
			lastY = -1;
			if (pullRefreshEnable && !refreshing && header.getVisiableHeight() > 0) {
				if (header.getState() == XListViewHeader.STATE_READY && listener != null) {
					refreshing = true;
					header.setState(XListViewHeader.STATE_REFRESHING);
					header.setVisiableHeight(refreshHeight());
					listener.onRefresh();
				} else {
					header.setVisiableHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
