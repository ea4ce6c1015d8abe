/*
 * Hosts the main screen: a ViewPager holding one FragmentPage and a bottom bar of four tabs, home,
 * service, activitys and more. Tab taps, pager page selection and a message sent 300 ms after the
 * view is built all land in the four fragmentX methods. Each one tells the FragmentPage to switch
 * content, records the tab in nowIndex (1 to 4), highlights that tab, and shows either the title
 * or the logo. Because nowIndex and the FragmentPage outlive a recreated view, the delayed message
 * puts the new view back on the tab last chosen.
 */
package fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.doemo.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import pageturning.PageTurningView;

public class ViewPageFragment extends Fragment implements View.OnClickListener {
	private View thisView;
	private ViewPager mPager;
	/**
	 * This is the backing list for MyAdapter. onCreateView adds the single FragmentPage only when
	 * pager is still null, so the list never holds more than one item.
	 */
	private ArrayList<Fragment> pagerItemList = new ArrayList<Fragment>();
	private MyAdapter mAdapter;
	private RelativeLayout logo_layout;
	private RelativeLayout center_page_buttom_view_home;
	private TextView center_page_buttom_view_home_image;
	private TextView center_page_buttom_view_home_text;

	private RelativeLayout center_page_buttom_view_service;
	private TextView center_page_buttom_view_service_image;
	private TextView center_page_buttom_view_service_text;

	private RelativeLayout center_page_buttom_view_activitys;
	private TextView center_page_buttom_view_activitys_image;
	private TextView center_page_buttom_view_activitys_text;

	private RelativeLayout center_page_buttom_view_more;
	private TextView center_page_buttom_view_more_image;
	private TextView center_page_buttom_view_more_text;

	private TextView title;

	FragmentPage pager;
	/**
	 * The selected tab, 1 for home through 4 for more. The default of 1 makes the first delayed
	 * message select home.
	 */
	private int nowIndex = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.center_page, null);
		mPager = (ViewPager) mView.findViewById(R.id.pager);
		thisView = mView;
		initView();
		initListener();
		// The page is made once, so a recreated view shows the same page the tabs switch.
		if (pager == null) {
			pager = new FragmentPage();
			pager.setFragmentManager(getFragmentManager());
			pagerItemList.add(pager);
		}
		// A new adapter is made for each view, but it reads the same list, so the same
		// FragmentPage comes back.
		mAdapter = new MyAdapter(getFragmentManager());
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Pager positions count from 0 while nowIndex counts from 1. With one item in the
				// list, only position 0, the home branch, can be selected.
				if (arg0 == 0) {// home
					fragmentHome();
				} else if (arg0 == 1) {// service
					fragmentService();
				} else if (arg0 == 2) {// activitys
					fragmentActivitys();
				} else if (arg0 == 3) {// more
					fragmentMore();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// The TimerTask runs on the Timer's own thread, where Android widgets must not be touched.
		// So it only posts nowIndex as the what of a message, and handler does the tab switch on
		// the thread that created it.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				Message message = Message.obtain(handler, nowIndex);
				message.sendToTarget();
				// The timer's thread ends after its one task.
				timer.cancel();
			}
		}, 300);
		return thisView;
	}

	/**
	 * Built without a Looper argument, this handler is bound to the thread that creates the
	 * fragment. The what values 1 to 4 match nowIndex, and any other value is ignored, as is any
	 * message that comes after the fragment has left its activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isAdded()) return;
			switch (msg.what) {
			case 1:
				fragmentHome();
				break;
			case 2:
				fragmentService();
				break;
			case 3:
				fragmentActivitys();
				break;
			case 4:
				fragmentMore();
				break;
			}
		};
	};

	/**
	 * Looks up the title, the logo and, for each of the four tabs, its container, icon and label;
	 * the fragmentX methods restyle all of these.
	 */
	private void initView() {
		logo_layout = (RelativeLayout) thisView.findViewById(R.id.logo_layout);
		title = (TextView) thisView.findViewById(R.id.title_name);

		center_page_buttom_view_home = (RelativeLayout) thisView
				.findViewById(R.id.center_page_buttom_view_home);
		center_page_buttom_view_home_image = (TextView) thisView
				.findViewById(R.id.center_page_buttom_view_home_image);
		center_page_buttom_view_home_text = (TextView) thisView
				.findViewById(R.id.center_page_buttom_view_home_text);

		center_page_buttom_view_service = (RelativeLayout) thisView
				.findViewById(R.id.center_page_buttom_view_service);
		center_page_buttom_view_service_image = (TextView) thisView
				.findViewById(R.id.center_page_buttom_view_service_image);
		center_page_buttom_view_service_text = (TextView) thisView
				.findViewById(R.id.center_page_buttom_view_service_text);

		center_page_buttom_view_activitys = (RelativeLayout) thisView
				.findViewById(R.id.center_page_buttom_view_activitys);
		center_page_buttom_view_activitys_image = (TextView) thisView
				.findViewById(R.id.center_page_buttom_view_activitys_image);
		center_page_buttom_view_activitys_text = (TextView) thisView
				.findViewById(R.id.center_page_buttom_view_activitys_text);

		center_page_buttom_view_more = (RelativeLayout) thisView
				.findViewById(R.id.center_page_buttom_view_more);
		center_page_buttom_view_more_image = (TextView) thisView
				.findViewById(R.id.center_page_buttom_view_more_image);
		center_page_buttom_view_more_text = (TextView) thisView
				.findViewById(R.id.center_page_buttom_view_more_text);
	}

	/**
	 * Only the four tab containers get listeners; their icons and labels are restyled but get no
	 * listener here.
	 */
	private void initListener() {
		center_page_buttom_view_home.setOnClickListener(this);
		center_page_buttom_view_service.setOnClickListener(this);
		center_page_buttom_view_activitys.setOnClickListener(this);
		center_page_buttom_view_more.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.center_page_buttom_view_home:// home
			fragmentHome();
			break;
		case R.id.center_page_buttom_view_service:// service
			fragmentService();
			break;
		case R.id.center_page_buttom_view_activitys:// Activitys
			fragmentActivitys();
			break;
		case R.id.center_page_buttom_view_more:// More
			fragmentMore();
			break;
		}
	}

	/**
	 * Each fragmentX method restyles all four tabs, not only the old and new ones, so the bar is
	 * right whatever the previous tab was. The chosen tab gets its _sele drawable and the
	 * main_icon_sele colour, and the rest get _normal.
	 */
	private void fragmentMore() {
		pager.fragmentMore();
		nowIndex = 4;
		center_page_buttom_view_home_image
				.setBackgroundResource(R.drawable.main_home_normal);
		center_page_buttom_view_home_text.setTextColor(getResources().getColor(
				R.color.main_icon_normal));
		center_page_buttom_view_service_image
				.setBackgroundResource(R.drawable.main_service_normal);
		center_page_buttom_view_service_text.setTextColor(getResources()
				.getColor(R.color.main_icon_normal));
		center_page_buttom_view_activitys_image
				.setBackgroundResource(R.drawable.main_activitys_normal);
		center_page_buttom_view_activitys_text.setTextColor(getResources()
				.getColor(R.color.main_icon_normal));
		center_page_buttom_view_more_image
				.setBackgroundResource(R.drawable.main_more_sele);
		center_page_buttom_view_more_text.setTextColor(getResources().getColor(
				R.color.main_icon_sele));
		// The more, activitys and service tabs show a title and hide the logo; only home does the
		// reverse.
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.main_more);
		logo_layout.setVisibility(View.GONE);
	}

	private void fragmentActivitys() {
		pager.fragmentActivitys();
		nowIndex = 3;
		center_page_buttom_view_home_image
				.setBackgroundResource(R.drawable.main_home_normal);
		center_page_buttom_view_home_text.setTextColor(getResources().getColor(
				R.color.main_icon_normal));
		center_page_buttom_view_service_image
				.setBackgroundResource(R.drawable.main_service_normal);
		center_page_buttom_view_service_text.setTextColor(getResources()
				.getColor(R.color.main_icon_normal));
		center_page_buttom_view_activitys_image
				.setBackgroundResource(R.drawable.main_activitys_sele);
		center_page_buttom_view_activitys_text.setTextColor(getResources()
				.getColor(R.color.main_icon_sele));
		center_page_buttom_view_more_image
				.setBackgroundResource(R.drawable.main_more_normal);
		center_page_buttom_view_more_text.setTextColor(getResources().getColor(
				R.color.main_icon_normal));
		title.setVisibility(View.VISIBLE);
		// The activitys tab takes its title from R.string.course_table.
		title.setText(R.string.course_table);
		logo_layout.setVisibility(View.GONE);
	}

	private void fragmentService() {
		pager.fragmentService();
		nowIndex = 2;
		center_page_buttom_view_home_image
				.setBackgroundResource(R.drawable.main_home_normal);
		center_page_buttom_view_home_text.setTextColor(getResources().getColor(
				R.color.main_icon_normal));
		center_page_buttom_view_service_image
				.setBackgroundResource(R.drawable.main_service_sele);
		center_page_buttom_view_service_text.setTextColor(getResources()
				.getColor(R.color.main_icon_sele));
		center_page_buttom_view_activitys_image
				.setBackgroundResource(R.drawable.main_activitys_normal);
		center_page_buttom_view_activitys_text.setTextColor(getResources()
				.getColor(R.color.main_icon_normal));
		center_page_buttom_view_more_image
				.setBackgroundResource(R.drawable.main_more_normal);
		center_page_buttom_view_more_text.setTextColor(getResources().getColor(
				R.color.main_icon_normal));
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.main_service);
		logo_layout.setVisibility(View.GONE);
	}

	private void fragmentHome() {
		// The delayed message calls this with the default nowIndex 1, so this is the state the
		// screen opens in unless another tab was chosen earlier.
		pager.fragmentHome();
		nowIndex = 1;
		center_page_buttom_view_home_image
				.setBackgroundResource(R.drawable.main_home_sele);
		center_page_buttom_view_home_text.setTextColor(getResources().getColor(
				R.color.main_icon_sele));
		center_page_buttom_view_service_image
				.setBackgroundResource(R.drawable.main_service_normal);
		center_page_buttom_view_service_text.setTextColor(getResources()
				.getColor(R.color.main_icon_normal));
		center_page_buttom_view_activitys_image
				.setBackgroundResource(R.drawable.main_activitys_normal);
		center_page_buttom_view_activitys_text.setTextColor(getResources()
				.getColor(R.color.main_icon_normal));
		center_page_buttom_view_more_image
				.setBackgroundResource(R.drawable.main_more_normal);
		center_page_buttom_view_more_text.setTextColor(getResources().getColor(
				R.color.main_icon_normal));
		title.setVisibility(View.GONE);
		logo_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Lets other code return the screen to the home tab. Like the other switches it calls into
	 * pager and the tab widgets, so the view must have been built first.
	 */
	public void showHome() {
		fragmentHome();
	}

	/**
	 * Serves pages straight from pagerItemList, so positions run from 0 to size minus 1.
	 */
	public class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return pagerItemList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return pagerItemList.get(position);
		}
	}

	/**
	 * True while the home tab is selected, judged by nowIndex rather than by the pager position.
	 */
	public boolean isFirst() {
		if (nowIndex == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Compares the pager's position with the last list index. With the single item both are 0, so
	 * this is true once the view exists.
	 */
	public boolean isEnd() {
		if (mPager.getCurrentItem() == pagerItemList.size() - 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A callback for a right-button tap, carrying the PageTurningView.Transformer in use and a
	 * title string.
	 */
	public interface OnRightButtonClickListener {
		public void onRightClick(PageTurningView.Transformer nowType,
				String titleString);
	}

	/**
	 * A callback for a page selection, carrying the same Transformer and title pair.
	 */
	public interface MyPageChangeListener {
		public void onPageSelected(PageTurningView.Transformer nowType, String title);
	}
}
