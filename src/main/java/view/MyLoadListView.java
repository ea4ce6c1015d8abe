/*
 * Extends a list with a footer that acts as a load-more button. setAdapter attaches the footer and
 * a click handler that marks it loading and calls the listener. The caller then reports the page
 * result through setState or stopLoadMore, which set the footer back to normal or to no more.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class MyLoadListView extends ListView {

	private XListViewFooter footer;
	private MyLoadListener listener;
	
	public MyLoadListView(Context context) {
		super(context);
		initWithContext(context);
	}
	
	public MyLoadListView(Context context, AttributeSet attrs) {
		super (context, attrs);
		initWithContext(context);
	}
	
	public MyLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}
	
	private void initWithContext(Context context) {
		footer = new XListViewFooter(context);
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Set footer view, once however often an adapter is set
		removeFooterView(footer);
		addFooterView(footer);
		footer.show();
		footer.setState(XListViewFooter.STATE_NORMAL);
	
		// Click to load more
		footer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a listener the click does nothing and the footer keeps its state.
				if (listener != null) {
					footer.setState(XListViewFooter.STATE_LOADING);
					listener.OnLoadMore();
				}
			}
		});
		super.setAdapter(adapter);
	}

	
	/**
	 * A page as long as the limit may have more behind it, and a shorter page is the last: with
	 * limit 10, total 7 shows no more, and total 0 hides the whole list.
	 */
	public void setState(int total, int limit) {
		if (total == 0) {
			this.setVisibility(View.GONE);
		} 
		else {
			if (total == limit) {
				footer.setState(XListViewFooter.STATE_NORMAL);
			} 
			else {
				footer.setState(XListViewFooter.STATE_NO_MORE);		
			}
			this.setVisibility(View.VISIBLE);		
		}
	}
	
	public void stopLoadMore(boolean hasMore){
		if (hasMore) {
			footer.setState(XListViewFooter.STATE_NORMAL);
		} else {
			footer.setState(XListViewFooter.STATE_NO_MORE);
		}
	}
	
	public interface MyLoadListener {
		void OnLoadMore();		
	}
	
	public void SetMyLoadListener(MyLoadListener l) {
		listener = l;
	}
}
