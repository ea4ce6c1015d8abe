/*
 * Shows one club's details, passed in as the "club" intent extra, above a paged list that holds
 * either the club's coaches (type 8) or its service items (type 6). onCreate reads the club,
 * builds the header and list, the profile dialog and the picture pager, then requests the coach
 * list. setProjectData posts the query through ServiceUtil and, on a "0000" reply, hands the
 * parsed page to the inner adapter. The adapter reads the activity's type field to decide which of
 * its two lists to show. Tab clicks and load-more both go back through setProjectData, so page and
 * type are shared between each request and its reply.
 */
package activity.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import application.BaseApplication;

import com.alibaba.fastjson.JSONArray;
import com.example.doemo.R;

import info.AppoinmentClubInfo;
import info.ClubCoachInfo;
import info.ClubProjectInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import util.Callback;
import util.ServiceUtil;
import util.Utils;

import view.MyDialog;
import view.MyImgScroll;
import view.MyLoadListView;
import view.XRTextView;

@SuppressLint("ClickableViewAccessibility")
public class ClubDetailsActivity extends Activity implements View.OnClickListener {

	private RelativeLayout club_details_back;
	private TextView club_details_title;
	private TextView clud_details_address;
	private TextView club_details_distance;
	private TextView club_details_profile;
	private TextView club_details_buff_trainer;
	private TextView club_details_beauty;
	private MyImgScroll scrollView;// 展示图片
	private TextView clud_details_tr_view;// 游标
	/**
	 * Holds only the newest parsed coach page; the adapter keeps the accumulated rows.
	 */
	private List<ClubCoachInfo> coachs = new ArrayList<ClubCoachInfo>();
	private List<ClubProjectInfo> projects = new ArrayList<ClubProjectInfo>();
	private ClubDetailsProjectAdapter adapter;
	private AppoinmentClubInfo clubInfo;
	/**
	 * offset, viewWidth and currPosition together place the tab cursor; see trainAni.
	 */
	private int offset = 0;
	private int viewWidth = 0;
	private int currPosition = 0;
	/**
	 * Starts at 8 so the coach tab is shown first; changed only after a successful reply of the
	 * other type.
	 */
	private int type = 8;// 数据类型
	private List<String> url = new ArrayList<String>();
	private RelativeLayout club_details_dis_layout;
	private RelativeLayout club_details_layout;
	private Dialog dialog;

	private MyLoadListView list;
	private View headView;
	/**
	 * Page number sent with each request, reset to 1 on a tab switch and advanced by load-more;
	 * rows is the page size.
	 */
	private int page = 1;
	private int rows = 7;

	/**
	 * True until the first reply arrives, so only the opening request can fall back to the other
	 * list.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club_details);
		// Must be read before init, because the header, the title and the picture list are filled
		// from it.
		clubInfo = (AppoinmentClubInfo) getIntent().getSerializableExtra("club");
		init();
		initDialog();
		// Runs after init, so url already holds the club's picture addresses.
		Utils.initViewPager(this, url, scrollView);
		// The opening request asks for coaches, page 1.
		setProjectData(type);
	}

	/**
	 * 初始化
	 */
	private void init() {
		club_details_back = (RelativeLayout) findViewById(R.id.club_details_back);
		club_details_back.setOnClickListener(this);

		club_details_title = (TextView) findViewById(R.id.club_details_title);

		list = (MyLoadListView) findViewById(R.id.club_details_appoinment_list);
		// The header is added before setAdapter, which ListView requires on older platform
		// versions.
		headView = getLayoutInflater().inflate(R.layout.activity_club_details_headview, null);
		initHeadView(headView);
		list.addHeaderView(headView);
		adapter = new ClubDetailsProjectAdapter(this);
		list.setAdapter(adapter);
		// Load-more advances page and refetches the current type; the adapter appends, so earlier
		// pages stay in the list.
		list.SetMyLoadListener(new MyLoadListView.MyLoadListener() {

			@Override
			public void OnLoadMore() {
				page++;
				setProjectData(type);
			}
		});

	}

	/**
	 * Position of the last press on the profile dialog's text, compared on release to tell a tap
	 * from a scroll.
	 */
	private float lastY = 0;
	private float lastX = 0;

	/**
	 * 初始化头布局
	 * 
	 * @param headView
	 */
	@SuppressWarnings("deprecation")
	private void initHeadView(View headView) {
		club_details_dis_layout = (RelativeLayout) headView.findViewById(R.id.club_details_dis_layout);
		club_details_layout = (RelativeLayout) headView.findViewById(R.id.club_details_layout);
		// Alpha 184 of 255 leaves the header background about 72% opaque.
		club_details_layout.getBackground().setAlpha(184);

		clud_details_address = (TextView) headView.findViewById(R.id.club_details_address);
		club_details_distance = (TextView) headView.findViewById(R.id.club_details_distance);

		club_details_profile = (TextView) headView.findViewById(R.id.club_details_profile);
		club_details_profile.setOnClickListener(this);

		club_details_buff_trainer = (TextView) headView.findViewById(R.id.club_details_buff_trainer);
		club_details_buff_trainer.setOnClickListener(this);

		club_details_beauty = (TextView) headView.findViewById(R.id.club_details_beauty);
		club_details_beauty.setOnClickListener(this);

		scrollView = (MyImgScroll) headView.findViewById(R.id.club_details_my_viewpage);
		// The picture pager is as wide as the screen and half as tall, for example 1080 by 540
		// pixels.
		scrollView.setLayoutParams(new FrameLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getWidth() / 2));

		clud_details_tr_view = (TextView) headView.findViewById(R.id.clud_details_tr_view);

		if (clubInfo != null) {

			club_details_title.setText(clubInfo.getClubName());
			clud_details_address.setText(clubInfo.getClubAddress());
			// The distance row is hidden when the value is missing, empty or "0"; otherwise "2.5"
			// shows as "2.5km".
			if (clubInfo.getDistance() == null || clubInfo.getDistance().equals("0")
					|| clubInfo.getDistance().equals("")) {
				club_details_dis_layout.setVisibility(View.GONE);
			} else {
				club_details_distance.setText(clubInfo.getDistance() + "km");
			}
			club_details_profile.setText(clubInfo.getClubDES());
		}

		offset = Utils.dip2px(this, 50);
		// Each tab is half the screen wide and the cursor is inset by offset on both sides: with a
		// 1080 px screen and offset 150, viewWidth is 540 - 300 = 240.
		viewWidth = getWindowManager().getDefaultDisplay().getWidth() / 2 - offset * 2;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, 3);
		params.leftMargin = offset;
		params.rightMargin = offset;
		clud_details_tr_view.setLayoutParams(params);

		if (clubInfo.getClubPictures() != null) {

			// Picture addresses arrive as one comma-separated string; "a.jpg,b.jpg" becomes two
			// url entries.
			String[] str = clubInfo.getClubPictures().split(",");
			for (int i = 0; i < str.length; i++) {
				url.add(str[i]);
			}
		}
	}

	/**
	 * 设置项目类型数据
	 */
	private void setProjectData(final int appointType) {
		AjaxParams params = new AjaxParams();
		String url = "";

		// Type 8 asks for this club's coaches by clubID; any other type asks for items with
		// productType 6, with no club ID sent.
		if (appointType == 8) {
			url = "appointinf!getAppointUsers?";
			params.put("clubID", clubInfo.getClubID());
			params.put("appointType", String.valueOf(appointType));

		} else {
			url = "appointinf!getAppointItems?";
			params.put("productType", "6");
		}

		params.put("page", String.valueOf(page));
		params.put("rows", String.valueOf(rows));
		ServiceUtil.post(url, params, this, new Callback() {

			@Override
			public void done(Object obj) {
				// Ends the load-more state before the reply is checked, so it resets on failure
				// too.
				list.stopLoadMore(false);
				JSONObject object = (JSONObject) obj;
				if (!object.optString("code").equals("0000")) {
					// When the first request fails, the screen falls back once to the type-6 list.
					// isFirst is cleared by the first reply either way.
					if (isFirst) {
						setProjectData(6);
						isFirst = false;
					} else {
						// A failed page is asked for again by the next load-more.
						if (page > 1) page--;
						Toast.makeText(ClubDetailsActivity.this, object.optString("message"), 2000).show();
					}
				} else {
					isFirst = false;
					// After a tab click the reply's type differs from the one shown; both adapter
					// lists are emptied and the list scrolled to the top before type changes, so
					// getCount switches lists with no stale rows.
					if (type != appointType) {
						adapter.getCoach().clear();
						adapter.getProject().clear();
						adapter.notifyDataSetChanged();
						list.setSelection(0);
						type = appointType;
					}
					if (type == 8) {
						trainAni(0);
						club_details_buff_trainer.setTextColor(getResources().getColor(R.color.main_title_hight));
						club_details_beauty.setTextColor(getResources().getColor(R.color.hint));

						// optString returns "" for a missing key, so an absent list shows the
						// server's message instead.
						if (object.optString("appointUsers") != null && !object.optString("appointUsers").equals("")) {
							coachs = JSONArray.parseArray(object.optString("appointUsers"), ClubCoachInfo.class);
							// Passes this page's size and the page size to the list's load-more
							// handling.
							list.setState(coachs.size(), rows);
							adapter.setCoach(coachs);
						} else {
							Toast.makeText(ClubDetailsActivity.this, object.optString("message"), 3000).show();
						}
					} else {
						trainAni(1);
						club_details_buff_trainer.setTextColor(getResources().getColor(R.color.hint));
						club_details_beauty.setTextColor(getResources().getColor(R.color.main_title_hight));

						if (object.optString("appointItems") != null && !object.optString("appointItems").equals("")) {
							projects = JSONArray.parseArray(object.optString("appointItems"), ClubProjectInfo.class);
							list.setState(projects.size(), rows);
							adapter.setProject(projects);
						} else {
							Toast.makeText(ClubDetailsActivity.this, object.optString("message"), 3000).show();
						}
					}
				}
			}
		}, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.club_details_back:
			onBackPressed();
			break;
		case R.id.club_details_profile:
			dialog.show();
			break;
		case R.id.club_details_buff_trainer:
			// Re-selecting the shown tab does nothing; switching restarts from page 1.
			if (type != 8) {
				page = 1;
				setProjectData(8);
			}
			break;
		case R.id.club_details_beauty:
			// For these three club IDs the items tab is not loaded and a notice is shown instead.
			if (!clubInfo.getClubID().equals("8") && !clubInfo.getClubID().equals("12")
					&& !clubInfo.getClubID().equals("19")) {
				if (type != 6) {
					page = 1;
					setProjectData(6);
				}
			}else{
				Toast.makeText(this, "很抱歉，本会所暂时没有开通美容服务", 3000).show();
			}
			break;
		}
	}

	private void initDialog() {
		// The profile dialog is as wide as the screen and 60% of its height, e.g. 1080 by 1152 on
		// a 1920 px tall screen.
		dialog = new MyDialog(this, getWindowManager().getDefaultDisplay().getWidth(),
				(int) (getWindowManager().getDefaultDisplay().getHeight() * 0.6), R.layout.dialog_club_profile,
				R.style.Theme_dialog, 1);
		XRTextView text = (XRTextView) dialog.findViewById(R.id.dialog_club_profile_text);
		text.setText(clubInfo.getClubDES());

		ScrollView scrollView = (ScrollView) dialog.findViewById(R.id.dialog_club_profile_scroll);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A release within 50 pixels of the press on both axes counts as a tap and closes
				// the dialog: press at (100,200) and release at (130,220) closes it, release at
				// (100,300) does not.
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// Keeps parent views from taking over the gesture while the text scrolls.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					lastY = event.getY();
					lastX = event.getX();
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					float nowY = event.getY();
					float nowX = event.getX();
					if (lastX - nowX < 50 && nowX - lastX < 50 && lastY - nowY < 50 && nowY - lastY < 50) {
						dialog.dismiss();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
				}
				// Returning false leaves the events to the ScrollView, so it still scrolls.
				return false;
			}
		});
	}

	/**
	 * 游标动画
	 * 
	 * @param current
	 */
	private void trainAni(int current) {

		// The x for tab n is n * (viewWidth + 2 * offset), which equals half the screen width:
		// with the numbers above, tab 1 sits at 240 + 300 = 540.
		Animation ta = new TranslateAnimation(viewWidth * currPosition + (currPosition * 2 * offset),
				viewWidth * current + (current * 2 * offset), 0, 0);
		currPosition = current;
		// Keeps the cursor drawn at the end point, since only the animation moves it, not its
		// layout.
		ta.setFillAfter(true);
		ta.setDuration(500);
		clud_details_tr_view.startAnimation(ta);
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	/**
	 * Holds both lists and shows the one that matches the activity's type; setCoach and setProject
	 * append, and the activity clears them through getCoach and getProject.
	 */
	class ClubDetailsProjectAdapter extends BaseAdapter {
		private Activity activity;
		private List<ClubCoachInfo> coachs = new ArrayList<ClubCoachInfo>();
		private List<ClubProjectInfo> projects = new ArrayList<ClubProjectInfo>();

		public ClubDetailsProjectAdapter(Activity activity) {
			this.activity = activity;
		}

		public void setCoach(List<ClubCoachInfo> datas) {
			coachs.addAll(datas);
			notifyDataSetChanged();
		}

		public void setProject(List<ClubProjectInfo> datas) {
			projects.addAll(datas);
			notifyDataSetChanged();
		}

		public List<ClubCoachInfo> getCoach() {
			return coachs;
		}

		public List<ClubProjectInfo> getProject() {
			return projects;
		}

		@Override
		public int getCount() {
			if (type == 8) {
				return coachs == null ? 0 : coachs.size();
			} else {
				return projects == null ? 0 : projects.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (type == 8) {
				return coachs == null ? 0 : coachs.get(position);
			} else {
				return projects == null ? 0 : projects.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_club_details_project, null);
				holder.bar = (RatingBar) convertView.findViewById(R.id.item_club_details_project_bar);
				holder.desc = (TextView) convertView.findViewById(R.id.item_club_details_project_desc);
				holder.img = (ImageView) convertView.findViewById(R.id.item_club_details_project_img);
				holder.name = (TextView) convertView.findViewById(R.id.item_club_details_project_name);
				holder.nums = (TextView) convertView.findViewById(R.id.item_club_details_project_nums);
				holder.app = (TextView) convertView.findViewById(R.id.item_club_details_project_appoinment);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (type == 8) {
				ClubCoachInfo cInfo = coachs.get(position);
				if (cInfo != null) {

					if (cInfo.getHeadP() != null && !cInfo.getHeadP().equals("")) {
						// Image size is set on each bind because a recycled row may last have
						// shown an item, at 120 by 70.
						holder.img.setLayoutParams(new LinearLayout.LayoutParams(Utils.dip2px(activity, 100),
								Utils.dip2px(activity, 100)));
						BaseApplication.finalBitmap.display(holder.img, cInfo.getHeadP());
					} else {
						// A recycled row must not keep the previous coach's photo.
						holder.img.setImageBitmap(null);
					}

					holder.name.setText(cInfo.getName());
					holder.nums.setText(cInfo.getAppointCount() + "人成功预约");
					// Bar and description are shown again here because item rows hide them and
					// rows are reused.
					holder.bar.setVisibility(View.VISIBLE);
					holder.bar.setRating(Float.parseFloat(cInfo.getStar()));
					holder.desc.setVisibility(View.VISIBLE);
					// Newlines are removed from the coach description before it is shown.
					String str = cInfo.getUserDesc().replace("\n", "");
					holder.desc.setText(str);
				}
			} else {
				holder.bar.setVisibility(View.GONE);
				holder.desc.setVisibility(View.GONE);
				ClubProjectInfo pInfo = projects.get(position);
				if (pInfo != null) {
					if (pInfo.getPicUrl() != null && !pInfo.getPicUrl().equals("")) {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(activity, 120),
								Utils.dip2px(activity, 70));
						params.gravity = Gravity.CENTER_VERTICAL;
						params.topMargin = 20;
						params.bottomMargin = 20;
						holder.img.setLayoutParams(params);
						BaseApplication.finalBitmap.display(holder.img, pInfo.getBreviaryPictures());
					} else {
						holder.img.setImageBitmap(null);
					}
					holder.name.setText(pInfo.getName());
					holder.nums.setText("效果：" + pInfo.getDescribe());
					
				}
			}

			// The listener is set on every bind so it captures this row's position; type is read
			// at click time to pick the coach or item screen, which also gets the club's name and
			// ID.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					if (type == 8) {
						intent.setClass(activity, AppoinmentClubCoachActivity.class);
						intent.putExtra("data", coachs.get(position));
					} else {
						intent.setClass(activity, AppoinmentClubProjectActivity.class);
						intent.putExtra("data", projects.get(position));
					}
					intent.putExtra("clubName", clubInfo.getClubName());
					intent.putExtra("clubID", clubInfo.getClubID());
					activity.startActivity(intent);
				}
			});
			return convertView;
		}

		class Holder {
			ImageView img;
			TextView name;
			TextView desc;
			TextView app;
			RatingBar bar;
			TextView nums;
		}
	}
}
