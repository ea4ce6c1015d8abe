/*
 * Shows one club project's details from a ClubProjectInfo passed in the intent, lets the user pick
 * a start time, asks the server which coaches are free for that time plus the project's length,
 * and forwards the booking to AppoinmentConfirmActivity. The year, month, day, hour and min fields
 * seed the time picker and also drive the end-time sum in setData. The fields index, datas,
 * lastPosition and choiceCoach are shared by the paging listener, the network callback, the
 * adapter's row buttons and the submit handler. The switch's Boolean tag decides whether a coach
 * must be picked or the system allocates one. onCreate must read info before building the dialog
 * and views, and must fill url before the image pager is set up.
 */
package activity.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import application.BaseApplication;

import com.alibaba.fastjson.JSONArray;
import com.example.doemo.R;

import info.ChoiceProjectInfo;
import info.ClubCoachInfo;
import info.ClubProjectInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import timepicker.ScreenInfo;
import timepicker.WheelMain;

import util.Callback;
import util.ServiceUtil;
import util.Utils;

import view.MyDialog;
import view.MyImgScroll;
import view.MyLoadListView;

/**
 * Handles every click itself through onClick, switching on the view id.
 */
public class AppoinmentClubProjectActivity extends Activity implements
		View.OnClickListener {
	private RelativeLayout appoinment_club_project_layout;
	private RelativeLayout appoinment_club_project_back;
	private TextView appoinment_club_project_title;
	private TextView project_choice_coach_selector_text;
	private TextView project_choice_coach_selector;
	private EditText project_contact_phone;
	private TextView club_details_notes;
	private EditText project_contact_person;
	private TextView project_services_store;
	private RelativeLayout project_choice_coach_selector_layout;
	private RelativeLayout project_appoinment_time_layout;
	private TextView project_appoinment_time;
	private TextView appoinment_club_project_spe;
	private TextView appoinment_club_project_t1;
	private Button appoinment_club_project_btn;
	private MyLoadListView project_choice_coach_list;
	private MyImgScroll appoinment_club_project_my_viewpage;
	/**
	 * Image URLs split from the project's comma-separated picUrl and shown by the pager.
	 */
	private List<String> url = new ArrayList<String>();
	private ChoiceProjectAdapter adapter;
	/**
	 * Coaches loaded so far across all pages; the adapter keeps its own list holding the same
	 * objects.
	 */
	private List<ChoiceProjectInfo> datas = new ArrayList<ChoiceProjectInfo>();
	/**
	 * One-based page number sent to the server; reset to 1 for each newly picked time.
	 */
	private int index = 1;
	/**
	 * Page size sent as rows.
	 */
	private int len = 20;
	/**
	 * Position of the row last marked as chosen, used to unmark it and to read the chosen coach on
	 * submit.
	 */
	private int lastPosition = 0;
	/**
	 * Chosen date and time, with month zero-based as Calendar uses it; seeded from the current
	 * time in init.
	 */
	private int hour, min, day, month, year;
	private WheelMain mWheelMain;
	private Calendar calendar;
	/**
	 * Confirmed start as "yyyy-MM-dd HH:mm:00"; stays empty until a query returns coaches, which
	 * blocks submitting.
	 */
	private String StartTime = "";
	/**
	 * End of the window sent with the last successful query.
	 */
	private String endTime = "";
	private Dialog dialog;
	private ClubProjectInfo info;
	/**
	 * True only after a coach row's button is tapped; cleared whenever the list is reloaded from
	 * page 1 or the switch turns off.
	 */
	private boolean choiceCoach = false;
	/**
	 * Touch-down position in the description dialog, compared on touch-up to tell a tap from a
	 * scroll.
	 */
	private float lastY = 0;
	private float lastX = 0;
	private BaseApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoinment_club_project);
		// Every later step reads info, so the intent must carry it under "data".
		info = (ClubProjectInfo) getIntent().getSerializableExtra("data");
		application = (BaseApplication) this.getApplication();
		// Built before init because it needs only info and the window size.
		initDialog();
		init();
		initLinsener();
		// Runs after init, which has filled url.
		Utils.initViewPager(this, url, appoinment_club_project_my_viewpage);
	}

	/**
	 * Minutes are zeroed, so the picker opens on the whole hour: at 14:37 it starts at 14:00.
	 */
	private void init() {
		calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		min = 0;
		// Copies the seed values into BaseApplication's static fields.
		BaseApplication.year = year;
		BaseApplication.month = month;
		BaseApplication.day = day;
		BaseApplication.hour = hour;
		BaseApplication.min = min;
		project_choice_coach_selector_text = (TextView) findViewById(R.id.project_choice_coach_selector_text);
		project_choice_coach_selector_layout = (RelativeLayout) findViewById(R.id.project_choice_coach_selector_layout);
		project_appoinment_time_layout = (RelativeLayout) findViewById(R.id.project_appoinment_time_layout);
		appoinment_club_project_layout = (RelativeLayout) findViewById(R.id.appoinment_club_project_layout);
		// Drawable alpha runs from 0 to 255, so 155 leaves the background partly see-through.
		appoinment_club_project_layout.getBackground().setAlpha(155);
		appoinment_club_project_title = (TextView) findViewById(R.id.appoinment_club_project_title);
		appoinment_club_project_back = (RelativeLayout) findViewById(R.id.appoinment_club_project_back);
		project_choice_coach_selector = (TextView) findViewById(R.id.project_choice_coach_selector);
		// The tag holds the switch state, true meaning the user picks a coach; the toggle and the
		// submit check read it.
		project_choice_coach_selector.setTag(true);
		appoinment_club_project_btn = (Button) findViewById(R.id.appoinment_club_project_btn);
		appoinment_club_project_btn.getBackground().setAlpha(155);
		project_contact_phone = (EditText) findViewById(R.id.project_contact_phone);
		project_contact_person = (EditText) findViewById(R.id.project_contact_person);
		project_appoinment_time = (TextView) findViewById(R.id.project_appoinment_time);
		project_services_store = (TextView) findViewById(R.id.project_services_store);
		club_details_notes = (TextView) findViewById(R.id.club_details_notes);
		club_details_notes.setOnClickListener(this);
		appoinment_club_project_spe = (TextView) findViewById(R.id.appoinment_club_project_spe);
		appoinment_club_project_t1 = (TextView) findViewById(R.id.appoinment_club_project_t1);
		appoinment_club_project_my_viewpage = (MyImgScroll) findViewById(R.id.appoinment_club_project_my_viewpage);
		appoinment_club_project_my_viewpage
				.setLayoutParams(Utils.getFrameLayoutParams(this, R.drawable.cc));
		appoinment_club_project_title.setText(info.getName());
		appoinment_club_project_spe.setText("适应人群：" + info.getFit());
		appoinment_club_project_t1.setText("耗时：" + info.getTime() + "分钟");
		club_details_notes.setText("功效：" + info.getDescribe());
		project_services_store.setText(getIntent().getStringExtra("clubName"));
		// Prefills contact name and phone from the signed-in user; both stay editable.
		project_contact_person.setText(application.getUser_2().getName());
		project_contact_phone.setText(application.getUser_2().getTel());
		// A picUrl of "a.jpg,b.jpg" yields two pager images; null or empty yields none.
		if (null != info.getPicUrl() && !info.getPicUrl().equals("")) {
			String[] str = info.getPicUrl().split(",");
			for (int i = 0; i < str.length; i++) {
				url.add(str[i]);
			}
		}
		project_choice_coach_list = (MyLoadListView) findViewById(R.id.project_choice_coach_list);
		adapter = new ChoiceProjectAdapter(this);
		// The adapter starts empty and is filled by setData once a time is chosen.
		project_choice_coach_list.setAdapter(adapter);
	}

	private void initLinsener() {
		project_appoinment_time_layout.setOnClickListener(this);
		project_choice_coach_selector.setOnClickListener(this);
		appoinment_club_project_back.setOnClickListener(this);
		appoinment_club_project_btn.setOnClickListener(this);
		// On touch-down the parent is told not to intercept, so the list scrolls inside the
		// scrolling page; cancel hands control back. Returning false lets the list handle the
		// event too.
		project_choice_coach_list.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_CANCEL:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				default:
					break;
				}
				return false;
			}
		});
		// The next page uses the same StartTime; because index is then above 1, the callback
		// appends rather than replaces.
		project_choice_coach_list.SetMyLoadListener(new MyLoadListView.MyLoadListener() {

			@Override
			public void OnLoadMore() {
				index = index + 1;
				setData(StartTime);
			}
		});
	}

	/**
	 * Full screen width and 60 percent of the height, so a 1920-pixel screen gives a 1152-pixel
	 * dialog.
	 */
	private void initDialog() {
		dialog = new MyDialog(this, getWindowManager().getDefaultDisplay()
				.getWidth(), (int) (getWindowManager().getDefaultDisplay()
				.getHeight() * 0.6), R.layout.dialog_club_profile,
				R.style.Theme_dialog, 1);
		TextView text = (TextView) dialog
				.findViewById(R.id.dialog_club_profile_text);
		text.setText(info.getDescribe());
		ScrollView scrollView = (ScrollView) dialog
				.findViewById(R.id.dialog_club_profile_scroll);
		// Returning false leaves scrolling to the ScrollView; the comparisons are strict, so
		// moving exactly 50 pixels on either axis is not a tap.
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float nowY, nowX;
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_UP:
					nowY = event.getY();
					nowX = event.getX();
					// a tap (little movement) closes the dialog
					if ((lastX - nowX) < 50 && (nowX - lastX) < 50
							&& (lastY - nowY) < 50 && (nowY - lastY) < 50) {
						dialog.dismiss();
					}
					break;
				case MotionEvent.ACTION_DOWN:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					lastY = event.getY();
					lastX = event.getX();
					break;
				}
				return false;
			}

		});
	}

	/**
	 * The tag's current value picks the branch, and each branch stores the opposite value.
	 */
	private void project_choice_coach_selector() {
		boolean flag = (Boolean) project_choice_coach_selector.getTag();
		if (flag) {
			// Turning to system allocation unmarks every coach in the background, so switching
			// back needs a fresh pick.
			new ClearChoiceTask().execute("");
			project_choice_coach_selector
					.setBackgroundResource(R.drawable.settings_switch_false);
			project_choice_coach_selector_text.setText(getResources()
					.getString(R.string.system_allocation));
			project_choice_coach_selector.setTag(false);
			project_choice_coach_list.setVisibility(View.GONE);
			choiceCoach = false;
		} else {
			// Only shows the list again; choiceCoach stays false until a row is tapped.
			project_choice_coach_selector
					.setBackgroundResource(R.drawable.settings_switch_true);
			project_choice_coach_selector_text.setText(getResources()
					.getString(R.string.choice_beauty));
			project_choice_coach_selector.setTag(true);
			project_choice_coach_list.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * startTime is sent as given, while the end is computed from the date fields, so callers set
	 * those fields first.
	 */
	private void setData(final String startTime) {
		// End time is the chosen start plus the project length in minutes, carried into the hour
		// and the day. For example, 23:30 plus 60 ends at 00:30 the next day.
		Calendar end = Calendar.getInstance();
		// A duration that is not a whole number makes parseInt throw.
		end.set(year, month, day, hour, this.min + Integer.parseInt(info.getTime()), 0);
		int h = end.get(Calendar.HOUR_OF_DAY);
		int m = end.get(Calendar.MINUTE);
		int month = end.get(Calendar.MONTH);
		int day = end.get(Calendar.DAY_OF_MONTH);
		// Each part is zero-padded to two digits: month index 2 becomes "03", minute 5 becomes
		// "05".
		String mo = (month + 1) < 10 ? "0" + (month + 1) : (month + 1) + "";
		String da = day < 10 ? "0" + day : day + "";
		String ho = h < 10 ? "0" + h : h + "";
		String mi = m < 10 ? "0" + m : m + "";
		final String endDate = end.get(Calendar.YEAR) + "-" + mo + "-" + da + " " + ho + ":" + mi + ":00";
		// The server pages the coach list with page and rows and filters it by the start and end
		// window.
		AjaxParams params = new AjaxParams();
		params.put("clubID", getIntent().getStringExtra("clubID"));
		params.put("appointType", "6");
		params.put("page", index + "");
		params.put("rows", len + "");
		params.put("startDate", startTime);
		params.put("endDate", endDate);
		ServiceUtil.post("appointinf!getAppointUsers?", params, this,
				new Callback() {

					@Override
					public void done(Object obj) {
						// Ends the load-more state before anything else, whatever the result.
						project_choice_coach_list.stopLoadMore(false);
						JSONObject object = (JSONObject) obj;
						// Any code other than "0000" wipes the chosen time, the coach list and the
						// selector, and shows the server's message.
						if (!object.optString("code").equals("0000")) {
							choiceCoach = false;
							StartTime = "";
							endTime = "";
							project_appoinment_time.setText("请选择时间");
							adapter.getData().clear();
							adapter.notifyDataSetChanged();
							project_choice_coach_list.setVisibility(View.GONE);
							project_choice_coach_selector_layout
									.setVisibility(View.GONE);
							Toast.makeText(AppoinmentClubProjectActivity.this,
									object.optString("message"), 2000).show();
						} else {
							// A successful reply with no coaches only shows the message; the
							// earlier time and list stay as they were.
							if (null == object.optString("appointUsers")
									|| object.optString("appointUsers").equals(
											"")) {
								Toast.makeText(
										AppoinmentClubProjectActivity.this,
										object.optString("message"), 2000)
										.show();

							} else {
								// The time is committed only when coaches came back, so submitting
								// always has a matching list.
								StartTime = startTime;
								endTime = endDate;
								project_appoinment_time.setText(startTime);
								List<ClubCoachInfo> coach = JSONArray
										.parseArray(
												object.optString("appointUsers"),
												ClubCoachInfo.class);
								// Page 1 replaces the loaded coaches and later pages append to
								// them. This is why a newly picked time resets index to 1 before
								// querying. A coach chosen from the old list is dropped.
								if (index == 1) {
									datas.clear();
									choiceCoach = false;
									lastPosition = 0;
								}
								for (int i = 0; i < coach.size(); i++) {
									ChoiceProjectInfo choiceProjectInfo = new ChoiceProjectInfo();
									choiceProjectInfo.setClubCoachInfo(coach
											.get(i));
									datas.add(choiceProjectInfo);
								}
								// A fresh result always forces the switch back to coach-choice
								// mode.
								project_choice_coach_selector_layout
										.setVisibility(View.VISIBLE);
								project_choice_coach_selector
										.setBackgroundResource(R.drawable.settings_switch_true);
								project_choice_coach_selector
										.setTag(true);
								project_choice_coach_selector_text.setText(getResources()
										.getString(R.string.choice_beauty));
								project_choice_coach_list
										.setVisibility(View.VISIBLE);
								project_choice_coach_list.setState(coach.size(),
										len);
								// The adapter appends, so its list is cleared first and then
								// refilled from datas; both lists share the same item objects, so
								// choice flags set through either are seen by both.
								adapter.getData().clear();
								adapter.setData(datas);
							}
						}
					}
				}, true);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.appoinment_club_project_back:
			onBackPressed();
			break;
		case R.id.project_appoinment_time_layout:
			// The picker opens on the last chosen date and time, or the seed time if none was
			// chosen.
			View timepickerview = LayoutInflater.from(
					AppoinmentClubProjectActivity.this).inflate(
					R.layout.timepicker, null);
			ScreenInfo screenInfo = new ScreenInfo(
					AppoinmentClubProjectActivity.this);
			mWheelMain = new WheelMain(timepickerview, true);
			mWheelMain.screenheight = screenInfo.getHeight();
			mWheelMain
					.initDateTimePicker(year, month, day, hour, min);
			new AlertDialog.Builder(AppoinmentClubProjectActivity.this)
					.setTitle("选择时间")
					.setView(timepickerview)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@SuppressLint("SimpleDateFormat")
								public void onClick(DialogInterface dialog,
										int which) {
									SimpleDateFormat dateFormat = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm");
									Date date = null;
									String my = mWheelMain.getTime();
									try {
										date = dateFormat.parse(my);
									} catch (ParseException e) {
										e.printStackTrace();
									}
									long datetime = date.getTime();
									long mNowTime = System.currentTimeMillis();
									// A time earlier than now is refused and no field changes.
									if (datetime < mNowTime) {
										Toast.makeText(
												AppoinmentClubProjectActivity.this,
												"时间不能小于当前时间", 2000).show();
									} else {
										// The date comes from the picker string: month "03"
										// becomes 2 to match Calendar.
										year = Integer.parseInt(my.split("-")[0]);
										month = Integer.parseInt(my.split("-")[1]) - 1;
										day = Integer.parseInt(my.split("-")[2]
												.split(" ")[0]);
										hour = date.getHours();
										min = date.getMinutes();
										// Resetting to page 1 makes the reply replace the coach
										// list rather than append to it.
										index = 1;
										// Adds seconds so the start matches the "yyyy-MM-dd
										// HH:mm:ss" shape of endDate.
										setData(mWheelMain.getTime() + ":00");
									}

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			break;
		case R.id.project_choice_coach_selector:
			project_choice_coach_selector();
			break;
		case R.id.club_details_notes:
			dialog.show();
			break;
		case R.id.appoinment_club_project_btn:
			// Only user types 3 and 5 may book; any other type stops here.
			if (application.getUser_2().getUserType() != 3 && application.getUser_2().getUserType() !=5 ) {
				Toast.makeText(AppoinmentClubProjectActivity.this, "您不是用户，暂时无法预约",
						5000).show();
				return;
			}
			// Checks run in order and the first failure shows its message and returns, so only one
			// message appears.
			if (project_contact_phone.getText().toString().trim().equals("")) {
				Toast.makeText(AppoinmentClubProjectActivity.this, "请输入您的联系号码",
						2000).show();
				return;
			}
			if (project_contact_person.getText().toString().trim().equals("")) {
				Toast.makeText(AppoinmentClubProjectActivity.this, "请输入您的姓名",
						2000).show();
				return;
			}
			if (StartTime.equals("")) {
				Toast.makeText(AppoinmentClubProjectActivity.this, "请选择预约时间",
						2000).show();
				return;
			}
			// In coach-choice mode a coach must be tapped; in system allocation this check is
			// skipped.
			if ((Boolean) project_choice_coach_selector.getTag() && !choiceCoach) {
				Toast.makeText(AppoinmentClubProjectActivity.this, "请选择美容师",
						2000).show();
				return;
			}
			Intent intent = new Intent(AppoinmentClubProjectActivity.this,
					AppoinmentConfirmActivity.class);
			intent.putExtra("name", project_contact_person.getText().toString()
					.trim());
			intent.putExtra("phone", project_contact_phone.getText().toString()
					.trim());
			intent.putExtra("time", StartTime);
			// The same start is sent under both "time" and "startTime".
			intent.putExtra("startTime", StartTime);
			intent.putExtra("endTime", endTime);
			int time = Integer.parseInt(info.getTime());
			// Durations under an hour stay in minutes; 90 gives h 1 and m 30, so both parts are
			// written, while 120 gives m 0, so only hours are written.
			if (time < 60) {
				intent.putExtra("allTime", time + " 分钟");
			} else {
				int h = time / 60;
				int m = time - h * 60;
				if (m == 0)
					intent.putExtra("allTime", h + " 小时");
				else
					intent.putExtra("allTime", h + " 小时, " + m + " 分钟");
			}
			// Intent extras keep the last value per key, so the title text put below replaces this
			// one.
			intent.putExtra("project", info.getName());
			intent.putExtra("productId", info.getProductId());
			intent.putExtra("workClub", getIntent().getStringExtra("clubID"));
			intent.putExtra("clubID", getIntent().getStringExtra("clubID"));
			intent.putExtra("store", project_services_store.getText()
					.toString().trim());
			intent.putExtra("project", appoinment_club_project_title.getText()
					.toString().trim());
			// Reads the coach at lastPosition in datas, which holds the same objects the adapter
			// shows.
			if (choiceCoach) {
				intent.putExtra("coach", datas.get(lastPosition)
						.getClubCoachInfo().getName());
				intent.putExtra("coachID", datas.get(lastPosition)
						.getClubCoachInfo().getUserID());
				intent.putExtra("headP", datas.get(lastPosition)
						.getClubCoachInfo().getHeadP());
			} else {
				intent.putExtra("coach", "系统分配");
				intent.putExtra("headP", "");
				intent.putExtra("coachID", "");
			}
			intent.putExtra("type", 6);
			// The confirm screen's result returns to onActivityResult.
			startActivityForResult(intent, 10);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 10 with an int extra "10" of 10 closes this screen too; the request
		// code is not checked.
		if (resultCode == 10) {
			if (data.getIntExtra("10", 0) == 10) {
				finish();
			}
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Unmarks every loaded coach off the main thread, then refreshes the list on the main thread;
	 * the argument is passed through as the result.
	 */
	class ClearChoiceTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			try {
				for (int i = 0; i < datas.size(); i++) {
					datas.get(i).setChoice(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(Object result) {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Holds its own list and shows each coach with a radio-style button that marks one row as
	 * chosen.
	 */
	public class ChoiceProjectAdapter extends BaseAdapter {

		private Context context;
		private List<ChoiceProjectInfo> datas = new ArrayList<ChoiceProjectInfo>();

		public ChoiceProjectAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Appends rather than replaces, so callers clear getData() first, as the network callback
		 * does.
		 */
		public void setData(List<ChoiceProjectInfo> datas) {
			this.datas.addAll(datas);
			notifyDataSetChanged();
		}

		/**
		 * Returns the live list, so clearing it changes what the adapter shows.
		 */
		public List<ChoiceProjectInfo> getData() {
			return this.datas;
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position) == null ? null : datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled, with their child views cached in a Holder on the row's tag.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_choice_project, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.item_choice_project_name);
				holder.sex = (TextView) convertView
						.findViewById(R.id.item_choice_project_age);
				holder.img = (ImageView) convertView
						.findViewById(R.id.item_choice_project_img);
				holder.job = (TextView) convertView
						.findViewById(R.id.item_choice_project_title);
				holder.content = (TextView) convertView
						.findViewById(R.id.item_choice_project_profile);
				holder.btn = (TextView) convertView
						.findViewById(R.id.item_choice_project_btn);
				convertView.setTag(holder);
			} else
				holder = (Holder) convertView.getTag();
			ClubCoachInfo info = datas.get(position).getClubCoachInfo();
			boolean isChoice = datas.get(position).isChoice();
			// A head picture is loaded only when the coach has a non-empty URL.
			if (null != info.getHeadP() && !info.getHeadP().equals("")) {
				BaseApplication.finalBitmap.display(holder.img,
						info.getHeadP());
			}
			holder.sex.setText(info.getSex());
			holder.name.setText(info.getName());
			holder.job.setText(info.getJob());
			holder.content.setText(Utils.ToDBC(info.getUserDesc()));
			// The list and notify here are the adapter's own, while choiceCoach and lastPosition
			// are the activity's fields. Picking row 2 and then row 5 unmarks row 2, marks row 5
			// and stores 5.
			holder.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					choiceCoach = true;
					datas.get(lastPosition).setChoice(false);
					datas.get(position).setChoice(true);
					lastPosition = position;
					notifyDataSetChanged();
				}
			});
			// The chosen flag read above picks the selected or normal button image.
			if (isChoice)
				holder.btn.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.pop_radio_selected));
			else
				holder.btn.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.pop_radio_normal));
			return convertView;
		}

		/**
		 * Caches a row's child views so recycled rows skip findViewById.
		 */
		class Holder {
			TextView name, sex, job, content;
			ImageView img;
			TextView btn;
		}

	}

}
