/*
 * Lets a user book a session with one coach. It fills its views from a ClubCoachInfo passed in the
 * intent and pages in comments about the coach from the server. The user then picks a store, a
 * date and a time slot, and all of it goes to a confirm screen. The store, date and slot choices
 * live in storeId, date, time and times. The store dialog's handler, the date picker and the time
 * chooser's result (request 100) all rewrite these fields, and the book button reads them. The
 * intent's "data" extra must be read before init, moreComment and initPopu, because each of them
 * dereferences info.
 */
package activity.services;

import adapter.ConsultationDetailsCommentAdapter;
import adapter.ListViewAdapter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.BaseApplication;

import com.example.doemo.R;

import info.ClubCoachInfo;
import info.ConsultationDetailsCommentInfo;
import info.ListInfo;
import info.StoreInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import util.Callback;
import util.MyDatePickerDialog;
import util.ServiceUtil;
import util.Utils;

import view.MyDialog;
import view.MyImgScroll;
import view.MyLoadListView;

public class AppoinmentClubCoachActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Supplies the logged-in user: their name and phone prefill the contact fields, and their user
	 * type decides whether the book button may proceed.
	 */
	private BaseApplication application;
	private RelativeLayout appoinment_club_coach_back;
	private TextView appoinment_club_coach_title;
	private Button appoinment_club_coach_btn;
	private RelativeLayout appoinment_club_coach_layout;
	private MyImgScroll appoinment_club_coach_my_viewpage;

	private RelativeLayout coach_services_store_layout;
	private RelativeLayout coach_services_time_layout;
	private TextView coach_services_time_text;
	private TextView coach_services_date_text;
	private TextView appoinment_club_coach_t1;
	private TextView appoinment_club_coach_address;
	private TextView appoinment_club_coach_spe;
	private TextView coach_services_store_text;
	private EditText coach_contact_person_text;
	private EditText coach_contact_phone_text;
	private TextView club_details_wel;

	/**
	 * Filled from the comma-separated image list in init, which runs before Utils.initViewPager
	 * gets this list in onCreate.
	 */
	private List<String> url = new ArrayList<String>();

	private MyDatePickerDialog datePicker; // 时间选择器
	private Calendar c; // 日历对象
	private String date = ""; // 显示所选日期
	private String time = ""; // 显示所选时间
	/**
	 * Chosen time slots returned by ChoiceTimeActivity; the size of getStr picks the duration
	 * text. It is swapped for an empty ListInfo whenever the store or date is reset.
	 */
	private ListInfo times = new ListInfo();
	/**
	 * Stops the date picker from starting ChoiceTimeActivity twice; cleared when it starts it and
	 * set back in onActivityResult.
	 */
	private boolean isG = true;
	private MyLoadListView list;
	private ConsultationDetailsCommentAdapter adapter;
	private List<ConsultationDetailsCommentInfo> datas = new ArrayList<ConsultationDetailsCommentInfo>();

	int storeIndex = 0;
	/**
	 * Comment page number, starting at 1 and raised by one before each load-more request.
	 */
	private int index = 1;
	/**
	 * Rows per comment page, and also the most rows setListViewHeight measures.
	 */
	private int len = 5;
	private Dialog dialog;
	private ListViewAdapter storeAdapter;
	private List<StoreInfo> Stores = new ArrayList<StoreInfo>();
	private ClubCoachInfo info;
 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoinment_club_coach);
		application = (BaseApplication) getApplication();
		info = (ClubCoachInfo) getIntent().getSerializableExtra("data");
		// Starts as the club id from the intent and is replaced by the id of any different store
		// picked in the dialog; sent to later screens as workClub.
		storeId = getIntent().getStringExtra("clubID");
		init();
		moreComment();
		Utils.initViewPager(this, url, appoinment_club_coach_my_viewpage);
		initPopu();

	}

	String storeId;

	private void init() {
		c = Calendar.getInstance();
		appoinment_club_coach_back = (RelativeLayout) findViewById(R.id.appoinment_club_coach_back);
		appoinment_club_coach_back.setOnClickListener(this);
		appoinment_club_coach_title = (TextView) findViewById(R.id.appoinment_club_coach_title);
		appoinment_club_coach_btn = (Button) findViewById(R.id.appoinment_club_coach_btn);
		appoinment_club_coach_btn.setOnClickListener(this);
		appoinment_club_coach_layout = (RelativeLayout) findViewById(R.id.appoinment_club_coach_layout);
		// Alpha 155 out of 255 leaves the layout's background partly transparent.
		appoinment_club_coach_layout.getBackground().setAlpha(155);
		appoinment_club_coach_my_viewpage = (MyImgScroll) findViewById(R.id.appoinment_club_coach_my_viewpage);
		appoinment_club_coach_my_viewpage.setLayoutParams(Utils
				.getFrameLayoutParams(this, R.drawable.cc));
		coach_services_store_layout = (RelativeLayout) findViewById(R.id.coach_services_store_layout);
		coach_services_store_layout.setOnClickListener(this);
		coach_services_time_layout = (RelativeLayout) findViewById(R.id.coach_services_time_layout);
		coach_services_time_layout.setOnClickListener(this);
		coach_services_time_text = (TextView) findViewById(R.id.coach_services_time_text);
		coach_services_date_text = (TextView) findViewById(R.id.coach_services_date_text);
		appoinment_club_coach_t1 = (TextView) findViewById(R.id.appoinment_club_coach_t1);
		appoinment_club_coach_address = (TextView) findViewById(R.id.appoinment_club_coach_address);
		appoinment_club_coach_spe = (TextView) findViewById(R.id.appoinment_club_coach_spe);
		club_details_wel = (TextView) findViewById(R.id.club_details_wel);
		coach_services_store_text = (TextView) findViewById(R.id.coach_services_store_text);
		coach_contact_person_text = (EditText) findViewById(R.id.coach_contact_person_text);
		coach_contact_phone_text = (EditText) findViewById(R.id.coach_contact_phone_text);
		appoinment_club_coach_title.setText("预约私教：" + info.getName());
		appoinment_club_coach_t1.setText(info.getAppointInfo());
		appoinment_club_coach_address.setText(info.getClubName());
		appoinment_club_coach_spe.setText(info.getGoodAt());
		club_details_wel.setText(info.getUserDesc());
		coach_services_store_text.setText(info.getClubName());
		coach_contact_person_text.setText(application.getUser_2().getName());
		coach_contact_phone_text.setText(application.getUser_2().getTel());

		// Splits on commas and skips a null or empty value, so "a.jpg,b.jpg" gives two entries and
		// nothing gives an empty list.
		if (info.getShowP() != null && !info.getShowP().equals("")) {
			String[] str = info.getShowP().split(",");
			for (int i = 0; i < str.length; i++) {
				url.add(str[i]);
			}
		}

		list = (MyLoadListView) findViewById(R.id.appoinment_club_coach_list);
		adapter = new ConsultationDetailsCommentAdapter(datas, this);
		list.setAdapter(adapter);
		// On ACTION_DOWN the parent is told not to intercept, so the list keeps vertical drags
		// when nested in a scrolling parent; ACTION_CANCEL releases this. Returning false still
		// lets the list handle every event.
		list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_CANCEL:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});
		list.SetMyLoadListener(new MyLoadListView.MyLoadListener() {

			@Override
			public void OnLoadMore() {
				// The page number goes up before the request, so the second fetch asks for page 2.
				index = index + 1;
				moreComment();
			}
		});

	}

	/**
	 * Posts page, rows and msgTo to fetch comments about this coach. The callback first stops the
	 * load-more footer. Code 1019 shows the server message; any other non-empty code parses
	 * msgList. A null response or an empty code changes nothing.
	 */
	private void moreComment() {
		AjaxParams params = new AjaxParams();
		params.put("page", String.valueOf(index));
		params.put("rows", String.valueOf(len));
		params.put("msgTo", info.getUserID());
		ServiceUtil.post("messageinf!commentList?", params,
				AppoinmentClubCoachActivity.this, new Callback() {
					@Override
					public void done(Object obj) {
						list.stopLoadMore(false);
						JSONObject jsonObject = (JSONObject) obj;
						if (jsonObject != null) {
							if (jsonObject.optString("code").equals("1019")) {
								Toast.makeText(AppoinmentClubCoachActivity.this,
										jsonObject.optString("message"), 2000)
										.show();
							} else {
								if (!jsonObject.optString("code").equals("")) {
									setCommentDatas(jsonObject
											.optString("msgList"));
								}
							}

						}

					}
				}, false);
	}

	private void setCommentDatas(String str) {

		// datas holds the page just parsed. The adapter adds it to the list it was built with,
		// so it holds every page loaded.
		datas = com.alibaba.fastjson.JSONObject.parseArray(str,
				ConsultationDetailsCommentInfo.class);
		list.setState(datas.size(), len);
		adapter.setData(datas);
		// Re-run after every page because the list's height is set by hand rather than by wrapping
		// its content.
		setListViewHeight(list);

	}

	/**
	 * Gives the list a fixed height so that at most len rows show. measure(0, 0) passes
	 * UNSPECIFIED specs, so each row reports its natural height.
	 */
	public void setListViewHeight(ListView listView) {

		ListAdapter listAdapter = listView.getAdapter();
		// With no adapter or exactly one row, the list is hidden and its load footer stopped
		// instead of being sized.
		if (listAdapter == null || listAdapter.getCount() == 1) {
			list.setVisibility(View.GONE);
			list.stopLoadMore(false);// 隐藏
			return;
		} else
			list.setVisibility(View.VISIBLE);

		int totalHeight = 0;
		// Measures at most len rows and the dividers between them. With 8 rows and len 5, that
		// is the height of 5 rows plus 4 divider heights.
		for (int i = 0; i < (listAdapter.getCount() > len ? len : listAdapter
				.getCount()); i++) {

			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight()
				* ((listAdapter.getCount() > len ? len : listAdapter.getCount()) - 1);
		listView.setLayoutParams(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appoinment_club_coach_btn:
			// Only user types 3 and 5 may book. The checks run in order: contact name, phone, then
			// date and slot. The first one that fails shows a prompt and returns.
			if (application.getUser_2().getUserType() == 3
					|| application.getUser_2().getUserType() == 5) {
				if (coach_contact_person_text.getText().toString().trim()
						.equals("")) {
					Toast.makeText(this, "请输入联系人", 3000).show();
					return;
				}
				if (coach_contact_phone_text.getText().toString().trim()
						.equals("")) {
					Toast.makeText(this, "请输入联系电话", 3000).show();
					return;
				}
				if (date.equals("") || time.equals("") || times == null) {
					Toast.makeText(this, "请选择私教时间", 3000).show();
					return;
				}

				// Duration text from the number of chosen slots: 2 gives one hour, 3 an hour and a
				// half, 4 two hours. One slot, or any other count such as 5, keeps the 30-minute
				// text.
				String allTime = "30 分钟";
				switch (times.getStr().size()) {
				case 2:
					allTime = "1 小时";
					break;
				case 3:
					allTime = "1 小时, 30 分钟";
					break;
				case 4:
					allTime = "2 小时";
					break;
				default:
					break;
				}
				Intent in = new Intent();
				in.setClass(this, AppoinmentConfirmActivity.class);
				in.putExtra("name", coach_contact_person_text.getText()
						.toString().trim());
				in.putExtra("phone", coach_contact_phone_text.getText()
						.toString().trim());
				in.putExtra("time", coach_services_date_text.getText()
						.toString().trim());
				in.putExtra("store", coach_services_store_text.getText()
						.toString().trim());
				in.putExtra("coach", info.getName());
				in.putExtra("coachID", info.getUserID());
				in.putExtra("headP", info.getHeadP());
				in.putExtra("workClub", storeId);
				in.putExtra("clubID",
						getIntent().getStringExtra("clubID"));
				// time holds "start - end". With "09:00 - 10:00", startTime is date plus "
				// 09:00:00" and endTime is date plus " 10:00:00".
				in.putExtra("startTime", date + " " + time.split(" - ")[0]
						+ ":00");
				in.putExtra("endTime", date + " " + time.split(" - ")[1] + ":00");

				in.putExtra("allTime", allTime);
				in.putExtra("project", "");
				in.putExtra("type", 8);
				// Request 10; if the confirm screen answers with result 10 and extra "10" equal to
				// 10, this screen finishes too.
				startActivityForResult(in, 10);
			} else {
				Toast.makeText(this, "您不是用户，暂时无法预约", 5000).show();
			}

			break;
		case R.id.appoinment_club_coach_back:
			finish();
			break;
		case R.id.coach_services_store_layout:
			// Same test initPopu uses before building the dialog, so the dialog exists whenever
			// this branch runs; each tap toggles it.
			if (info.getClubCope() != null && !info.getClubCope().equals("")) {
				if (dialog.isShowing())
					dialog.dismiss();
				else
					dialog.show();
			}

			break;
		case R.id.coach_services_time_layout:
			if (!Utils.isFastDoubleClick()) {
				// Once a date is chosen, the slot chooser opens directly; otherwise a date picker
				// opens at today and leads to the chooser.
				if (!date.equals("")) {
					Intent intent = new Intent(this, ChoiceTimeActivity.class);
					// Earlier slots are passed only when some exist, so the chooser starts from
					// the last selection.
					if (times.getStr() != null && times.getStr().size() != 0)
						intent.putExtra("times", times);
					intent.putExtra("workClub", storeId);
					intent.putExtra("clubID",
							getIntent().getStringExtra("clubID"));
					intent.putExtra("coachID", info.getUserID());
					intent.putExtra("date", date);
					intent.putExtra("flag", "8");
					startActivityForResult(intent, 100);
				} else {
					datePicker = new MyDatePickerDialog(
							AppoinmentClubCoachActivity.this,
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view, int year,
										int monthOfYear, int dayOfMonth) {
									if (!Utils.isFastDoubleClick()) {
										// Rejects past days by comparing year, then month, then
										// day against c, which was taken in init. Both months are
										// zero-based, so they compare directly. A day earlier in
										// the same month fails the third test.
										if (year < c.get(Calendar.YEAR)) {
											Toast.makeText(
													AppoinmentClubCoachActivity.this,
													"不能选择已逝的时间", 2000).show();
										} else if (year == c.get(Calendar.YEAR)
												&& monthOfYear < c
														.get(Calendar.MONTH)) {
											Toast.makeText(
													AppoinmentClubCoachActivity.this,
													"不能选择已逝的时间", 2000).show();
										} else if (year == c.get(Calendar.YEAR)
												&& monthOfYear == c
														.get(Calendar.MONTH)
												&& dayOfMonth < c
														.get(Calendar.DAY_OF_MONTH)) {
											Toast.makeText(
													AppoinmentClubCoachActivity.this,
													"不能选择已逝的时间", 2000).show();
										} else {

											setDateTime(year, monthOfYear,
													dayOfMonth);

											// Only the first valid pick before a result comes back
											// launches the chooser.
											if (isG) {
												isG = false;
												Intent intent = new Intent(
														AppoinmentClubCoachActivity.this,
														ChoiceTimeActivity.class);
												if (times.getStr() != null
														&& times.getStr()
																.size() != 0)
													intent.putExtra("times",
															times);
												intent.putExtra("workClub",
														storeId);
												intent.putExtra(
														"clubID",
														getIntent()
																.getStringExtra(
																		"clubID"));
												intent.putExtra("coachID",
														info.getUserID());
												intent.putExtra("date", date);
												intent.putExtra("flag", "8");
												startActivityForResult(intent,
														100);
											}

										}
									}
								}
							}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
							c.get(Calendar.DAY_OF_MONTH));
					datePicker.show();
				}

			}
			break;
		default:
			break;
		}
	}

	private void initPopu() {
		if (info.getClubCope() != null && !info.getClubCope().equals("")) {
			// Stores are separated by ';' and each has id and name separated by ','. So
			// "7,North;9,South" gives two StoreInfo entries. The loop's local info hides the coach
			// field.
			String[] str = info.getClubCope().split(";");
			for (int i = 0; i < str.length; i++) {
				StoreInfo info = new StoreInfo();
				info.setId(str[i].split(",")[0]);
				info.setName(str[i].split(",")[1]);
				Stores.add(info);
			}
			int i = 0;
			// Fewer than five stores get 55dp per row, so three stores give 165dp in pixels. Five
			// or more get 60% of the screen height.
			if (Stores.size() < 5)
				i = Stores.size() * Utils.dip2px(this, 55);
			else
				i = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.6);
			dialog = new MyDialog(this, getWindowManager().getDefaultDisplay()
					.getWidth(), i, R.layout.listview, R.style.Theme_dialog, 1);
			ListView listView = (ListView) dialog.findViewById(R.id.listview);
			// Row taps in the adapter post to this handler, which reads the row from arg1.
			storeAdapter = new ListViewAdapter(this, handler);
			storeAdapter.setData(Stores);
			listView.setAdapter(storeAdapter);
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 选择场馆
				// Picking a different store resets date, time and slots, shows the time
				// placeholder and closes the dialog. Picking the current store only updates the
				// text and leaves the dialog open.
				storeIndex = msg.arg1;
				coach_services_store_text.setText(Stores.get(msg.arg1)
						.getName());
				if (!Stores.get(msg.arg1).getId().equals(storeId)) {
					storeId = Stores.get(msg.arg1).getId();
					date = "";
					time = "";
					times = new ListInfo();
					coach_services_time_text.setVisibility(View.VISIBLE);
					coach_services_date_text.setVisibility(View.GONE);
					dialog.dismiss();
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds yyyy-MM-dd with zero padding. monthOfYear is zero-based, so (year, 2, 5) gives month
	 * "03" and day "05".
	 */
	private void setDateTime(int year, int monthOfYear, int dayOfMonth) {
		String month = "";
		String day = "";
		if (monthOfYear + 1 < 10)
			month = "0" + (monthOfYear + 1);
		else
			month = (monthOfYear + 1) + "";
		if (dayOfMonth < 10)
			day = "0" + (dayOfMonth);
		else
			day = (dayOfMonth) + "";
		date = year + "-" + month + "-" + day;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reset on every result so the date picker can open the chooser again.
		isG = true;
		if (resultCode == 100) {
			// A str of "1" clears the date only when no slot was chosen yet, so an earlier full
			// choice survives. Any other non-empty str is the slot range and is stored with its
			// date and slots. A null or empty str clears all three.
			if (data.getStringExtra("str") != null
					&& data.getStringExtra("str").equals("1")) {
				if (time.equals("")) {
					date = "";
					times = new ListInfo();
					coach_services_time_text.setVisibility(View.VISIBLE);
					coach_services_date_text.setVisibility(View.GONE);
				}
			} else {
				if (data.getStringExtra("str") != null
						&& !data.getStringExtra("str").equals("")) {
					date = data.getStringExtra("date");
					time = data.getStringExtra("str");
					times = (ListInfo) data.getSerializableExtra("times");
					coach_services_time_text.setVisibility(View.GONE);
					coach_services_date_text.setVisibility(View.VISIBLE);
					coach_services_date_text.setText(date + "  " + time);
				} else {
					date = "";
					time = "";
					times = new ListInfo();
					coach_services_time_text.setVisibility(View.VISIBLE);
					coach_services_date_text.setVisibility(View.GONE);
				}
			}
		} else if (resultCode == 10) {
			// The confirm screen closes this one as well by returning result 10 with extra "10"
			// equal to 10.
			if (data.getIntExtra("10", 0) == 10) {
				finish();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.clearChoices();
	}

}
