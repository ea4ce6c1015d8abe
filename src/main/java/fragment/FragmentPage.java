/*
 * Holds one of four tab fragments inside R.id.fragment_page. Each switching method creates its
 * fragment on first use, keeps it in a field for reuse, replaces the container's content with it
 * and runs the transaction at once, so the switch is finished when the method returns. The manager
 * comes from the activity in onCreateView, and setFragmentManager can replace it; either must
 * happen before any switch, or the methods fail on a null manager. OnFragmentChange declares a
 * callback that takes the tab's position.
 */
package fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.doemo.R;

public class FragmentPage extends Fragment {
	FragmentManager fragmentManager;
	FragmentHome fragmentHome;
	FragmentService fragmentService;
	FragmentActivitys fragmentActivitys;
	FragmentMore fragmentMore;
	private View thisView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		thisView = inflater.inflate(R.layout.fragment_page, null);
		fragmentManager = getActivity().getSupportFragmentManager();
		return thisView;
	}

	public void setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	/** 首页 */
	public void fragmentHome() {
		if (fragmentHome == null) {
			fragmentHome = new FragmentHome();
			fragmentHome.setTargetFragment(fragmentHome, 1);
		}
		FragmentTransaction t = fragmentManager.beginTransaction();
		t.replace(R.id.fragment_page, fragmentHome);
		t.commit();
		// Runs the committed replace straight away instead of on a later main-thread pass, so the
		// new tab's view exists when the call returns.
		fragmentManager.executePendingTransactions();
	}

	/** 服务 */
	public void fragmentService() {
		if (fragmentService == null) {
			fragmentService = new FragmentService();
			fragmentService.setTargetFragment(fragmentService, 2);
		}
		FragmentTransaction t = fragmentManager.beginTransaction();
		t.replace(R.id.fragment_page, fragmentService);
		t.commit();
		fragmentManager.executePendingTransactions();
	}

	/** 活动 */
	public void fragmentActivitys() {
		if (fragmentActivitys == null) {
			fragmentActivitys = new FragmentActivitys();
			fragmentActivitys.setTargetFragment(fragmentActivitys, 3);
		}
		FragmentTransaction t = fragmentManager.beginTransaction();
		t.replace(R.id.fragment_page, fragmentActivitys);
		t.commit();
		fragmentManager.executePendingTransactions();
	}

	/** 更多设置 */
	public void fragmentMore() {
		if (fragmentMore == null) {
			fragmentMore = new FragmentMore();
			// Each tab is given a different request code, from 1 for home to 4 for this one.
			fragmentMore.setTargetFragment(fragmentMore, 4);
		}
		FragmentTransaction t = fragmentManager.beginTransaction();
		t.replace(R.id.fragment_page, fragmentMore);
		t.commit();
		fragmentManager.executePendingTransactions();
	}

	public interface OnFragmentChange {
		/** 在fragment改变时调用 */
		public void onFragmentChange(int position);
	}

}
