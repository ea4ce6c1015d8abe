/*
 * Shows the user's own activities in an XListView with pull-to-refresh and load-more turned on. It
 * inflates a new layout on each onCreateView call and registers a refresh and load-more listener
 * on the list.
 */
package fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.doemo.R;

import view.XListView;
import view.XListView.IXListViewListener;

public class FragmentActivitysMine extends Fragment {
	// 活动
	private XListView listView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View mine_view=inflater.inflate(R.layout.fragment_activitys_mine, null);
		// init must run first, since initLinsener uses the listView field that init sets.
		init(mine_view);
		initLinsener();
		return mine_view;
	}
	
	private void init(View v) {
		listView=(XListView) v.findViewById(R.id.activitys_mine_listview);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
	}

	private void initLinsener() {
		listView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
	}
	

	
}
