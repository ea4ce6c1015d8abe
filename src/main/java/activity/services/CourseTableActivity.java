/*
 * Shows a weekly course timetable loaded from a server, with a club picker and a keyword search.
 * onCreate calls setClub(true), whose callback binds the views, builds the club adapter, loads the
 * first club's timetable through initData and then wires the listeners. Later calls to
 * setClub(false) only refresh the club list after the course type changes. initData queries either
 * by search text or by club and course type, turns the response's date, time and course arrays
 * into adapter data, and resizes the grids through initAg only when the day count changes. Club
 * choices arrive through the handler, and the two horizontal scroll views mirror each other.
 */
package activity.services;

import adapter.CourseAdapter;
import adapter.DialogAdapter;
import adapter.TimeOneAdapter;
import adapter.WeekAdapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.example.doemo.R;

import info.ClubInfo;
import info.CourseTableInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import util.Callback;
import util.ServiceUtil;

import view.MyHorizontalScrollView;

public class CourseTableActivity extends Activity implements View.OnClickListener,
		MyHorizontalScrollView.OnHorizontalScrollChangedListener {

	private EditText course_table_searchInput;
	private TextView course_table_searchBtn;
	private GridView week, time;
	private MyHorizontalScrollView horizontalScrollView;
	private MyHorizontalScrollView course_horizontalScrollView;
	// 顶部课程安排显示内容
	private GridView course_table;
	private RelativeLayout course_table_layout;
	private RelativeLayout change_layout;
	private LinearLayout course_change_layout;
	private TextView text_flag;
	private TextView change_text;
	private RelativeLayout course_table_back;
	private GridView dialog_view;
	private TextView dialog_change_fitness;
	private TextView dialog_change_yoga;
	private TimeOneAdapter timeAdapter;
	private WeekAdapter weekAdapter;
	private CourseAdapter courseAdapter;
	private DialogAdapter dialogAdapter;
	private List<ClubInfo> clubs = new ArrayList<ClubInfo>();
	/**
	 * Index into clubs of the chosen club, set from the handler's message arg1; starting at 0,
	 * init and initData read clubs.get(0), so the club list must not be empty.
	 */
	private int clubIndex = 0;
	/**
	 * Course type sent to the server: onClick sets 1 for the fitness button and 2 for the yoga
	 * button.
	 */
	private int courseIndex = 1;
	private List<CourseTableInfo> courses = new ArrayList<CourseTableInfo>();
	private List<CourseTableInfo> times = new ArrayList<CourseTableInfo>();
	/**
	 * Date headers from the last response; initData hands them to both weekAdapter and
	 * courseAdapter.
	 */
	private List<String> str = new ArrayList<String>();
	/**
	 * Day count the grids were last sized for; it starts at 0, so the first response with at least
	 * one date runs initAg.
	 */
	private int lastNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_table);
		// View fields and adapters are assigned only inside setClub's callback, so initData and
		// the click handlers depend on this first request succeeding.
		setClub(true);
	}

	/**
	 * With isChange true the callback builds the whole screen; with false it only swaps the
	 * picker's club list for the current courseType.
	 */
	public void setClub(final boolean isChange) {
		AjaxParams params = new AjaxParams();
		params.put("courseType", courseIndex + "");
		ServiceUtil.post("courseinf!courseClubList?", params, this, new Callback() {
			@Override
			public void done(Object obj) {
				JSONObject object = (JSONObject) obj;
				// "0000" is the success code here; any other code shows the server's message
				// instead.
				if (object.optString("code").equals("0000")) {
					clubs = JSONArray.parseArray(object.optString("ls"), ClubInfo.class);
					if (isChange) {
						init();
						initData(false, false);
						initLinsener();
					} else {
						// Clearing before setData empties the adapter's current list before the
						// new clubs are handed over.
						dialogAdapter.getData().clear();
						dialogAdapter.setData(clubs);
					}
				} else {
					Toast.makeText(CourseTableActivity.this, object.optString("message"), 3000).show();
				}
			}
		}, true);
	}

	private void init() {
		course_table_searchInput = (EditText) findViewById(R.id.course_table_search_input);
		course_table_searchBtn = (TextView) findViewById(R.id.course_table_search_btn);
		change_text = (TextView) findViewById(R.id.change_text);
		change_text.setText(clubs.get(clubIndex).getClubName());
		course_table_layout = (RelativeLayout) findViewById(R.id.course_table_layout);
		// 场馆选择下拉框
		course_change_layout = (LinearLayout) findViewById(R.id.course_change_layout);
		dialog_change_fitness = (TextView) findViewById(R.id.dialog_change_fitness);
		dialog_change_yoga = (TextView) findViewById(R.id.dialog_change_yoga);
		dialog_view = (GridView) findViewById(R.id.dialog_view);

		course_horizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.course_horizontalScrollView);

		horizontalScrollView = (MyHorizontalScrollView) findViewById(R.id.horizontalScrollView);

		text_flag = (TextView) findViewById(R.id.text_flag);
		change_layout = (RelativeLayout) findViewById(R.id.change_layout);

		week = (GridView) findViewById(R.id.week);
		time = (GridView) findViewById(R.id.time);
		course_table = (GridView) findViewById(R.id.course_table_view);

		course_table_back = (RelativeLayout) findViewById(R.id.course_table_back);

		// 场馆列表适配器
		dialogAdapter = new DialogAdapter(clubs, this, handler);
		dialog_view.setAdapter(dialogAdapter);
	}

	private void initAg(int weekNum, boolean isAll) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Each day column is 90 dp; for 5 days at density 2 the grid is 5 * 90 * 2 = 900 px wide
		// and each item 180 px.
		int gridviewWidth = (int) (weekNum * 90 * density);
		int itemWidth = (int) (90 * density);
		// 使用以下两个属性:表格控件显示占用的宽*高

		if (isAll) {
			course_table.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		} else {
			course_table.setLayoutParams(new LayoutParams(gridviewWidth, LayoutParams.FILL_PARENT));
		}
		course_table.setNumColumns(weekNum);
		LayoutParams params = new LayoutParams((int) (50 * density), LayoutParams.FILL_PARENT);
		time.setLayoutParams(params);
		time.setNumColumns(1);
		LayoutParams text_params = new LayoutParams((int) (50 * density), (int) (40 * density));
		text_flag.setLayoutParams(text_params);
		if (isAll) {
			week.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, (int) (40 * density)));
		} else {
			week.setLayoutParams(new LayoutParams(gridviewWidth, (int) (40 * density)));
		}

		// 设置Item的宽度
		week.setColumnWidth(itemWidth);
		week.setNumColumns(weekNum);

		// New adapters are made on every resize, so earlier data is dropped; initData refills them
		// right after this call.
		courseAdapter = new CourseAdapter(this);
		course_table.setAdapter(courseAdapter);
		weekAdapter = new WeekAdapter(this);
		week.setAdapter(weekAdapter);
		timeAdapter = new TimeOneAdapter(this);
		time.setAdapter(timeAdapter);
		// Both scroll views return to the left edge so header and grid start aligned at the new
		// width.
		horizontalScrollView.smoothScrollTo(0, 0);
		course_horizontalScrollView.smoothScrollTo(0, 0);
	}

	private void initLinsener() {

		course_table_searchBtn.setOnClickListener(this);
		course_table_back.setOnClickListener(this);
		// Both scroll views report to onScrollChanged, which copies each one's position to the
		// other.
		horizontalScrollView.setScrollViewListener(this);
		course_horizontalScrollView.setScrollViewListener(this);
		change_layout.setOnClickListener(this);
		dialog_change_fitness.setOnClickListener(this);
		dialog_change_yoga.setOnClickListener(this);
	}

	/**
	 * 
	 * @param isChange
	 *            场馆改变与课程搜索
	 * @param isInput
	 *            是否是根据搜索条件检索
	 */
	private void initData(final boolean isChange, final boolean isInput) {
		AjaxParams params = new AjaxParams();
		if (isInput) {
			// Search mode sends only the trimmed text; club and course type are not sent.
			params.put("sch", course_table_searchInput.getText().toString().trim());
		} else {
			params.put("clubID", clubs.get(clubIndex).getClubID());
			params.put("courseType", courseIndex+"");
		}
		ServiceUtil.post("courseinf!courseList?", params, this, new Callback() {
			@Override
			public void done(Object obj) {
				JSONObject jsonObject = (JSONObject) obj;
				if (!jsonObject.optString("code").equals("0000")) {
					// The server's no-data message is replaced by a fixed notice, while any other
					// failure message is shown as sent.
					if (!jsonObject.optString("message").equals("没有数据")) {
						Toast.makeText(CourseTableActivity.this, jsonObject.optString("message"), 2000).show();
					} else {
						Toast.makeText(CourseTableActivity.this, "暂无课程安排！", 2000).show();
					}
				} else {
					List<String> date = JSONArray.parseArray(jsonObject.opt("dateSet").toString(), String.class);
					// Resizing runs only when the day count changes: a first reply with 3 days
					// calls initAg(3, true), and a later one with 4 calls initAg(4, false).
					if (lastNum != date.size()) {
						if (date.size() <= 3) {
							initAg(date.size(), true);
						} else {
							initAg(date.size(), false);
						}
						lastNum = date.size();
					}
					if (isInput) {
						// A search result is not tied to one club, so -1 is passed instead of a
						// club index.
						dialogAdapter.setItem(-1);
					} else {
						dialogAdapter.setItem(clubIndex);
					}
					if (isInput) {
						change_text.setText("");
					} else {
						change_text.setText(clubs.get(clubIndex).getClubName());
					}
					// A successful load closes the picker if it is open, before the final
					// visibility step below.
					if (course_change_layout.getVisibility() == View.VISIBLE) {
						course_table_layout.setVisibility(View.VISIBLE);
						course_change_layout.setVisibility(View.GONE);
					}
					if (date != null) {
						str = date;
						weekAdapter.getData().clear();

						weekAdapter.setData(str);
					}

					List<String> timeData = JSONArray.parseArray(jsonObject.opt("timeSet").toString(), String.class);
					if (timeData != null) {
						times = new ArrayList<CourseTableInfo>();
						for (int i = 0; i < timeData.size(); i++) {
							// Each time entry is split at "-": the first part becomes the name,
							// and only with exactly two parts does the coach get the text before
							// the first "_"; "a-b_c" gives name "a" and coach "b".
							String[] s = timeData.get(i).split("-");
							CourseTableInfo caurseTableInfo = new CourseTableInfo();
							caurseTableInfo.setName(s[0]);
							if (s.length == 2) {
								caurseTableInfo.setCoach(s[1].split("_")[0]);
							}
							times.add(caurseTableInfo);
						}
						timeAdapter.getData().clear();
						timeAdapter.setData(times);
						time.setAdapter(timeAdapter);
					}
					// courseList is an array of arrays; the inner lists are flattened in order
					// into courses, and null cells become empty entries with have set to false.
					List courseList = JSONArray.parseArray(jsonObject.opt("courseList").toString(), ArrayList.class);
					if (courseList != null) {
						courses = new ArrayList<CourseTableInfo>();
						for (int i = 0; i < courseList.size(); i++) {
							List<Map<String, String>> course = (List) courseList.get(i);
							for (int j = 0; j < course.size(); j++) {
								CourseTableInfo caurseTableInfo = new CourseTableInfo();
								Map<String, String> map = course.get(j);
								if (map != null) {
									caurseTableInfo.setHave(true);
									caurseTableInfo.setClub(map.get("clubName"));
									caurseTableInfo.setName(map.get("courseName"));
									caurseTableInfo.setCoach(map.get("coachName"));
									caurseTableInfo.setClubID(map.get("clubID"));
								} else {
									caurseTableInfo.setHave(false);
									caurseTableInfo.setName("");
									caurseTableInfo.setCoach("");
								}
								courses.add(caurseTableInfo);
							}
						}
						if (isInput) {
							courseAdapter.setSearch(true);
						} else {
							courseAdapter.setSearch(false);
						}
						courseAdapter.getData().clear();
						// date.size() goes in as the column count, so courses must hold that many
						// cells per row for the grid to line up with the headers.
						courseAdapter.setData(courses, str, times, date.size());
						course_table.setAdapter(courseAdapter);
					}
					// isChange true shows the table and false shows the picker; the first load
					// passes false, so the picker opens over the timetable.
					if (isChange) {
						course_change_layout.setVisibility(View.GONE);
						course_table_layout.setVisibility(View.VISIBLE);
					} else {
						course_change_layout.setVisibility(View.VISIBLE);
						course_table_layout.setVisibility(View.GONE);
					}
				}
			}
		}, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.course_table_back:
			onBackPressed();
			break;
		case R.id.change_layout:
			// Toggles between the timetable and the club picker.
			if (course_table_layout.getVisibility() == View.VISIBLE) {
				course_table_layout.setVisibility(View.GONE);
				course_change_layout.setVisibility(View.VISIBLE);
			} else {
				course_change_layout.setVisibility(View.GONE);
				course_table_layout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.course_table_search_btn:
			// Blank or whitespace-only input is ignored, so no request is sent.
			if (!course_table_searchInput.getText().toString().trim().equals("")) {
				initData(true, true);
				change_text.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(course_table_searchInput.getWindowToken(), 0);
			}
			break;
		case R.id.dialog_change_fitness:
			// Switching course type only reloads the club list through setClub(false); the
			// timetable stays until a club is picked.
			courseIndex = 1;
			dialogAdapter.setIndex(courseIndex);
			dialog_change_fitness.setBackgroundColor(getResources().getColor(R.color.white));
			dialog_change_fitness.setTextColor(getResources().getColor(R.color.hint));
			dialog_change_yoga.setBackgroundColor(getResources().getColor(R.color.bg_color));
			dialog_change_yoga.setTextColor(getResources().getColor(R.color.change));
			setClub(false);
			break;
		case R.id.dialog_change_yoga:
			courseIndex = 2;
			dialogAdapter.setIndex(courseIndex);
			dialog_change_yoga.setBackgroundColor(getResources().getColor(R.color.white));
			dialog_change_yoga.setTextColor(getResources().getColor(R.color.hint));
			dialog_change_fitness.setBackgroundColor(getResources().getColor(R.color.bg_color));
			dialog_change_fitness.setTextColor(getResources().getColor(R.color.change));
			setClub(false);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The transition is set before finish so it applies to this activity's exit.
		overridePendingTransition(R.anim.out_to_left, R.anim.in_from_right);
		finish();
	}

	@Override
	public void onScrollChanged(HorizontalScrollView who, int l, int t, int oldl, int oldt) {
		if (horizontalScrollView == who) {
			// Mirroring makes the other view fire its own listener, which scrolls this one to the
			// same position, so the pair settles.
			course_horizontalScrollView.smoothScrollTo(l, t);
		} else if (course_horizontalScrollView == who) {
			horizontalScrollView.smoothScrollTo(l, t);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			// 场馆列表中选中了某个场馆
			case 100:
				// arg1 carries the picked club's index; the search box is cleared and initData
				// reloads by club, then shows the table.
				clubIndex = message.arg1;
				course_table_searchInput.setText("");
				initData(true, false);
				break;
			}
		}
	};

	public interface ChangeClue {
		public void setIndex(int index);
	}
}
