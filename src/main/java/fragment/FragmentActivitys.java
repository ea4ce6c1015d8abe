/*
 * Shows a scrollable course timetable for one club, and lets the user switch the course type
 * (courseType 1 or 2), pick a club from a grid, or search courses by text. Loading takes two
 * server calls. setClub fetches the club list for courseIndex; on the first load it also wires the
 * views and calls initData. initData fetches the dates, time slots and courses for
 * clubs.get(clubIndex), or for the search text, and fills three grids. The club grid's adapter
 * posts message 100 to handler with the picked position, which runs initData again, and
 * onScrollChanged keeps the header and table scroll views in step.
 */
package fragment;

import adapter.CourseAdapter;
import adapter.DialogAdapter;
import adapter.TimeOneAdapter;
import adapter.WeekAdapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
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
import view.MyHorizontalScrollView.OnHorizontalScrollChangedListener;

public class FragmentActivitys extends Fragment implements OnClickListener,OnHorizontalScrollChangedListener {
	/**
	 * Inflated once and kept across onCreateView calls; initData sets it back to null so the next
	 * onCreateView inflates and loads again.
	 */
	private View view;
	//课程
	private MyHorizontalScrollView horizontalScrollView;
	private MyHorizontalScrollView course_horizontalScrollView;
	private TextView text_flag;
	private RelativeLayout change_layout;
	private GridView week;
	private GridView time;
	private GridView course_table;
	private WeekAdapter weekAdapter;
	private TimeOneAdapter timeAdapter;
	private CourseAdapter courseAdapter;
	private EditText course_table_searchInput;
	private TextView course_table_searchBtn;
	private TextView change_text;
	private RelativeLayout course_table_layout;
	private LinearLayout course_change_layout;
	private TextView dialog_change_fitness;
	private TextView dialog_change_yoga;
	private GridView dialog_view;
	private DialogAdapter dialogAdapter;
	/**
	 * Clubs from the last non-empty courseClubList reply; clubIndex points into this list.
	 */
	private List<ClubInfo> clubs=new ArrayList<ClubInfo>();
	/**
	 * Position in clubs of the selected club; it is set from the club grid through handler message
	 * 100.
	 */
	private int clubIndex=0;
	/**
	 * Sent as courseType; the fitness tab sets 1 and the yoga tab 2, and 1 is loaded first.
	 */
	private int courseIndex=1;
	private List<CourseTableInfo> courses=new ArrayList<CourseTableInfo>();
	private List<CourseTableInfo> times=new ArrayList<CourseTableInfo>();
	private List<String> dates=new ArrayList<String>();
	/**
	 * Number of date columns the grids were last built for; it is 0 until the first build, so the
	 * first reply with any dates builds them.
	 */
	private int lastNum;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Only the first call inflates and starts loading; later calls return the same, already
		// filled view.
		if(view==null){
			view = inflater.inflate(R.layout.fragment_activitys, null);
			setClub(true);	
		}
		// A reused view may still be attached to the container from its last showing, and a view
		// can have only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	/**
	 * isChange true is the first build: the views are looked up, the table for the selected club
	 * is loaded and the listeners are set. isChange false only refreshes the club picker after the
	 * course type changes, leaving the table and clubIndex as they are.
	 */
	public void setClub(final boolean isChange){
		AjaxParams params=new AjaxParams();
		params.put("courseType",String.valueOf(courseIndex));
		ServiceUtil.post("courseinf!courseClubList?", params, getActivity(), new Callback() {
			
			@Override
			public void done(Object obj) {
				JSONObject json_obj = (JSONObject) obj;
				// "0000" is the success code; any other code shows the server's message and
				// changes nothing.
				if(json_obj.optString("code").equals("0000")){
					List<ClubInfo> ls=JSONArray.parseArray(json_obj.optString("ls"), ClubInfo.class);
					// A course type that no club offers keeps the clubs already shown.
					if(ls==null||ls.isEmpty()){
						Toast.makeText(getActivity(), json_obj.optString("message"), 3000).show();
						return;
					}
					clubs=ls;
					if(isChange){
						init();
						initData(false,false);
						initLinsener();					
					}else{
						dialogAdapter.getData().clear();
						dialogAdapter.setData(clubs);
					}
				}else{
					Toast.makeText(getActivity(), json_obj.optString("message"), 3000).show();
				}
			}
		},true);	
		
	}
	/**
	 * Reads clubs.get(clubIndex); setClub calls it only with a non-empty club list.
	 */
	private void init() {
		course_table_searchInput=(EditText) view.findViewById(R.id.course_table_search_input);
		course_table_searchBtn=(TextView) view.findViewById(R.id.course_table_search_btn);
		change_text= (TextView) view.findViewById(R.id.change_text);
		change_text.setText(clubs.get(clubIndex).getClubName());
		course_table_layout= (RelativeLayout) view.findViewById(R.id.course_table_layout);
		course_change_layout= (LinearLayout) view.findViewById(R.id.course_change_layout);
		dialog_change_fitness= (TextView) view.findViewById(R.id.dialog_change_fitness);
		dialog_change_yoga= (TextView) view.findViewById(R.id.dialog_change_yoga);
		dialog_view=(GridView) view.findViewById(R.id.dialog_view);
		course_horizontalScrollView = (MyHorizontalScrollView) view.findViewById(R.id.course_horizontalScrollView);
		horizontalScrollView = (MyHorizontalScrollView) view.findViewById(R.id.horizontalScrollView);
		text_flag=(TextView) view.findViewById(R.id.text_flag);
		change_layout=(RelativeLayout) view.findViewById(R.id.change_layout);
		week = (GridView) view.findViewById(R.id.week);
		time = (GridView) view.findViewById(R.id.time);
		course_table=(GridView) view.findViewById(R.id.course_table_view);
		// The adapter gets handler so that a tap on a club can post message 100 back here.
		dialogAdapter=new DialogAdapter(clubs, getActivity(),handler);
		dialog_view.setAdapter(dialogAdapter);
	}

	/**
	 * Sizes the three grids for weekNum date columns and gives each grid a new adapter, which
	 * initData then fills. Each column is 90 dp, so 5 columns at density 2 make the table and
	 * header 5*90*2 = 900 px wide with 180 px columns. With b true (3 columns or fewer), both fill
	 * their parent's width (-1) instead. The time column is one 50 dp column, and text_flag is the
	 * 50 by 40 dp corner cell.
	 */
	private void initAg(int weekNum,boolean b) {
		// Without an attached activity there are no display metrics, so the club list is requested
		// again instead.
		if(getActivity()==null)
			setClub(true);
		else{
		DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();  // 获取分辨率  
		float density = dm.density; 
		int gridview_w = (int) (weekNum * 90 * density);
		int grid_w=(int) (90 * density);
		if(b){
			course_table.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		}else{			
			course_table.setLayoutParams(new LinearLayout.LayoutParams(gridview_w, -1));
		}
		course_table.setNumColumns(weekNum);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (50 * density), -1);
		time.setLayoutParams(params);
		time.setNumColumns(1);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int)(50 * density),(int)(40*density));
		text_flag.setLayoutParams(params1);
		if(b){
			week.setLayoutParams(new LinearLayout.LayoutParams(-1,(int) (40 * density)));	
		}else{
			week.setLayoutParams(new LinearLayout.LayoutParams(gridview_w,(int) (40 * density)));			
		}
		week.setColumnWidth(grid_w);
		week.setNumColumns(weekNum);
		courseAdapter = new CourseAdapter(getActivity());
		course_table.setAdapter(courseAdapter);
		weekAdapter = new WeekAdapter(getActivity());
		week.setAdapter(weekAdapter);
		timeAdapter = new TimeOneAdapter(getActivity());
		time.setAdapter(timeAdapter);
		// The new grids start at the left edge in both scroll views.
		horizontalScrollView.smoothScrollTo(0, 0);
		course_horizontalScrollView.smoothScrollTo(0,0);
		}
	}

	/**
	 * Both scroll views report to onScrollChanged, which mirrors each onto the other.
	 */
	private void initLinsener() {
		course_table_searchBtn.setOnClickListener(this);
		horizontalScrollView.setScrollViewListener(this);
		course_horizontalScrollView.setScrollViewListener(this);
		change_layout.setOnClickListener(this);
		dialog_change_fitness.setOnClickListener(this);
		dialog_change_yoga.setOnClickListener(this);
	}

	/**
	 * isInput true sends only the trimmed search text as sch; otherwise the selected club's ID and
	 * courseIndex are sent. isChange decides which panel ends up visible: true shows the table and
	 * false shows the club picker.
	 */
	private void initData(final boolean isChange,final boolean isInput){
		AjaxParams params=new AjaxParams();
		if(isInput){
			params.put("sch", course_table_searchInput.getText().toString().trim());
		}else{			
			params.put("clubID", clubs.get(clubIndex).getClubID());
			params.put("courseType", String.valueOf(courseIndex));
		}
		ServiceUtil.post("courseinf!courseList?", params, getActivity(), new Callback() {
			
			@Override
			public void done(Object obj) {
				JSONObject json = (JSONObject) obj;
				if(json.optString("code").equals("0000")){
					List<String> data = JSONArray.parseArray(json.opt("dateSet").toString(), String.class);
					// The grids are rebuilt only when the number of dates differs from the last
					// build, because widths and column counts depend on it; otherwise the existing
					// adapters are cleared and refilled.
					if(lastNum!=data.size()){
						// Without an activity no grid can be built: the reply is dropped, and the
						// tab makes and loads its view again when it shows next.
						if(getActivity()==null){
							view=null;
							return;
						}
						// Three or fewer columns stretch to the screen width instead of taking 90
						// dp each.
						if(data.size()<=3){
							initAg(data.size(), true);
						}else{
							initAg(data.size(), false);	
						}
						lastNum=data.size();
					}
					// A search result belongs to no club, so no club is marked in the picker and
					// the club name is cleared.
					if(isInput){
						dialogAdapter.setItem(-1);
					}else{
						dialogAdapter.setItem(clubIndex);
					}
					if(isInput){
						change_text.setText("");
					}else{	
						change_text.setText(clubs.get(clubIndex).getClubName());
					}
					if(course_change_layout.getVisibility()==View.VISIBLE){
						course_table_layout.setVisibility(View.VISIBLE);
						course_change_layout.setVisibility(View.GONE);
					}
					if(data!=null){
						dates=data;
						weekAdapter.getData().clear();
						weekAdapter.setData(dates);
					}
					// Each time entry is split on '-'. The part before it is the row label, and
					// when there are exactly two parts, the text after '-' up to the first '_'
					// goes into the coach field. For example, "09:00-10:00_x" gives name 09:00 and
					// coach 10:00, while "09:00" alone gives only the name.
					List<String> timeData = JSONArray.parseArray(json.opt("timeSet").toString(), String.class);
					if(timeData!=null){
						times=new ArrayList<CourseTableInfo>();
						for(int i=0;i<timeData.size();i++){
							String[] s = timeData.get(i).split("-");
							CourseTableInfo caurseTableInfo = new CourseTableInfo();
							caurseTableInfo.setName(s[0]);
							if(s.length==2)
								caurseTableInfo.setCoach(s[1].split("_")[0]);
							times.add(caurseTableInfo);
						}
						timeAdapter.getData().clear();
						timeAdapter.setData(times);
						// Setting the adapter again makes the grid redraw with the new rows.
						time.setAdapter(timeAdapter);
					}
					// courseList is a list of lists of maps, flattened in order into courses. A
					// null map becomes an empty cell with a blank name and coach and have set to
					// false, so every grid position keeps its slot.
					List list=JSONArray.parseArray(json.opt("courseList").toString(), ArrayList.class);
					if(list!=null){
						courses=new ArrayList<CourseTableInfo>();
						for(int i=0;i<list.size();i++){
							List<Map<String, String>> course= (List<Map<String, String>>) list.get(i);
							for(int j=0;j<course.size();j++){
								CourseTableInfo caurseTableInfo = new CourseTableInfo();
								Map<String, String> map = course.get(j);
								if(map!=null){
									caurseTableInfo.setHave(true);
									caurseTableInfo.setClub(map.get("clubName"));
									caurseTableInfo.setName(map.get("courseName"));
									caurseTableInfo.setCoach(map.get("coachName"));
									caurseTableInfo.setClubID(map.get("clubID"));
								}else{
									caurseTableInfo.setHave(false);
									caurseTableInfo.setName("");
									caurseTableInfo.setCoach("");
								}
								courses.add(caurseTableInfo);
							}
						}
						// The adapter is told whether these cells come from a search, along with
						// the dates, time rows and column count it lays them out with.
						if(isInput){
							courseAdapter.setSearch(true);
						}else{
							courseAdapter.setSearch(false);
							
						}
						courseAdapter.getData().clear();
						courseAdapter.setData(courses, dates, times,data.size());
						course_table.setAdapter(courseAdapter);
					}
					// This last step decides the panel, overriding the check above: isChange true
					// shows the table and false shows the club picker, so the first load opens on
					// the picker.
					if(isChange){
						course_change_layout.setVisibility(View.GONE);
						course_table_layout.setVisibility(View.VISIBLE);
					}else{
						course_change_layout.setVisibility(View.VISIBLE);
						course_table_layout.setVisibility(View.GONE);
					}
				}else{
					// The server's no-data message is replaced with a fixed notice that no courses
					// are scheduled; any other message is shown as sent.
					if(!json.optString("message").equals("没有数据")){
						Toast.makeText(getActivity(), json.optString("message"), 2000).show();
					}else{
						Toast.makeText(getActivity(), "暂无课程安排！", 2000).show();
					}
				}
			}
		}, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.course_table_search_btn:
			// An empty or blank search does nothing.
			if(!course_table_searchInput.getText().toString().trim().equals("")){
				initData(true,true);
				change_text.setText("");
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		    	 imm.hideSoftInputFromWindow(course_table_searchInput.getWindowToken(), 0); // 强制隐藏键盘
			}
			break;
		case R.id.change_layout:
			// The header toggles between the timetable and the club picker.
			if(course_table_layout.getVisibility()==View.VISIBLE){
				course_table_layout.setVisibility(View.GONE);
				course_change_layout.setVisibility(View.VISIBLE);
			}else{
				course_change_layout.setVisibility(View.GONE);
				course_table_layout.setVisibility(View.VISIBLE);
			}
			break;
		// Changing the course type restyles the two tabs and reloads only the club list; the
		// timetable stays until a club is picked.
		case R.id.dialog_change_fitness:
			courseIndex=1;
			dialogAdapter.setIndex(courseIndex);
			dialog_change_fitness.setBackgroundColor(getResources().getColor(R.color.white));
			dialog_change_fitness.setTextColor(getResources().getColor(R.color.hint));
			dialog_change_yoga.setBackgroundColor(getResources().getColor(R.color.bg_color));
			dialog_change_yoga.setTextColor(getResources().getColor(R.color.change));
			
			setClub(false);
			break;
		case R.id.dialog_change_yoga:
			courseIndex=2;
			dialogAdapter.setIndex(courseIndex);
			dialog_change_yoga.setBackgroundColor(getResources().getColor(R.color.white));
			dialog_change_yoga.setTextColor(getResources().getColor(R.color.hint));
			dialog_change_fitness.setBackgroundColor(getResources().getColor(R.color.bg_color));
			dialog_change_fitness.setTextColor(getResources().getColor(R.color.change));
			
			setClub(false);
			break;
		default:
			break;
		}
	}
	/**
	 * Mirrors a horizontal scroll of either view onto the other, so the date header stays lined up
	 * with the course grid.
	 */
	@Override 
	public void onScrollChanged(HorizontalScrollView who, int l, int t, int oldl, int oldt) {
		if (horizontalScrollView == who) {
			course_horizontalScrollView.smoothScrollTo(l, t);
		} else if (course_horizontalScrollView == who) {
			horizontalScrollView.smoothScrollTo(l, t);
		}
	}
		/**
		 * Message 100 carries the picked club position in arg1; the search box is cleared, and
		 * that club's table is loaded and shown.
		 */
		private Handler handler=new Handler(){
					@Override
					public void handleMessage(Message msg){
						switch(msg.what){
						case 100:
							clubIndex=msg.arg1;
							course_table_searchInput.setText("");
							initData(true,false);
							break;
						}
					}
					
			};
	public interface ChangeClue1{
		public void setIndex(int indexs);
	}
}
