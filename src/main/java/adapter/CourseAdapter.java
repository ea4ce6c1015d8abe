/*
 * Backs a grid-style course timetable. setData appends cells and stores the row times, the column
 * labels and the number of cells per row; getView fills each cell and attaches a click handler.
 * Tapping a cell that has a course posts its club ID to the server and builds an
 * AppoinmentClubInfo from the reply, including a distance from the device's stored location. It
 * then fills a dialog that the constructor built and shows it. The dialog's button opens
 * ClubDetailsActivity with clubInfo, which is shared state overwritten by each successful lookup.
 */
package adapter;

import activity.services.ClubDetailsActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.BaseApplication;

import com.example.doemo.R;

import info.AppoinmentClubInfo;
import info.CourseTableInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import util.Callback;
import util.MapUtil;
import util.ServiceUtil;
import util.Utils;

import view.MyDialog;

/**
 * 课程表的适配器
 */
public class CourseAdapter extends BaseAdapter {

	/** 页面 */
	private Activity context;

	/** 数据源 */
	private List<CourseTableInfo> datas = new ArrayList<CourseTableInfo>();
	/** 时间 */
	private List<CourseTableInfo> times = new ArrayList<CourseTableInfo>();
	/** 组装时间用 */
	private List<String> str = new ArrayList<String>();
	/** 是否为搜索页面 */
	private boolean isSearch = false;
	/** 每行的格子数，用于从位置算出时间段和星期 */
	private int num = 0;

	/** application */
	private BaseApplication application;

	/** 会所信息实体 */
	private AppoinmentClubInfo clubInfo;

	private RelativeLayout dialog_course_btn;
	private TextView dialog_course_name;
	private TextView dialog_course_coach;
	private TextView dialog_course_time;
	private TextView dialog_course_store;
	private TextView dialog_course_club;
	private Dialog dialog;

	/**
	 * Gets the application for its location values and builds the dialog at once, so the click
	 * handlers can fill its views later.
	 */
	public CourseAdapter(Activity context) {
		this.context = context;
		application = (BaseApplication) this.context.getApplication();
		initDialog();
	}

	/**
	 * Cells are appended to datas, while str, times and num are replaced. size must be the number
	 * of cells per row and must be nonzero before any cell is clicked, because getClub divides by
	 * it.
	 */
	public void setData(List<CourseTableInfo> item, List<String> str,
			List<CourseTableInfo> times, int size) {
		datas.addAll(item);
		this.str = str;
		this.times = times;
		num = size;
		notifyDataSetChanged();
	}

	/**
	 * Affects only cells bound after this call; when on, cells that have a club show its name.
	 */
	public void setSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}

	public List<CourseTableInfo> getData() {
		return datas;
	}

	@Override
	public int getCount() {
		// Always equals datas.size().
		return datas.size() == 0 ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the element either way; an index outside datas throws.
		return datas.get(position) == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		// Inflates and looks up views only for a new cell; a recycled cell reuses the Holder
		// stored in its tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_caurse_table, null);
			holder.club = (TextView) convertView.findViewById(R.id.item_caurse_club);
			holder.name = (TextView) convertView.findViewById(R.id.item_caurse_name);
			holder.coach = (TextView) convertView.findViewById(R.id.item_caurse_coach);
			// Each cell is a fixed 90dp tall. Set once, as new params on a recycled cell would
			// drop the grid's own flags and leave it detached from the window.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 90)));
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Final, so the click handler sees the item bound at this moment.
		final CourseTableInfo info = datas.get(position);
		// Cells without a course get their texts cleared, so a recycled view does not keep showing
		// a previous course.
		if (info.isHave()) {
			convertView.setVisibility(View.VISIBLE);
			if (isSearch && info.getClub() != null) {
				holder.club.setVisibility(View.VISIBLE);
				holder.club.setText(info.getClub());
			} else {
				holder.club.setVisibility(View.GONE);
			}
			// The name is hidden when it is null or empty; the coach is hidden only when it is
			// null.
			if (info.getName() != null && !info.getName().equals("")) {
				holder.name.setVisibility(View.VISIBLE);
				holder.name.setText(info.getName());
			} else {
				holder.name.setVisibility(View.GONE);
			}
			if (info.getCoach() != null) {
				holder.coach.setVisibility(View.VISIBLE);
				holder.coach.setText(info.getCoach());
			} else {
				holder.coach.setVisibility(View.GONE);
			}
		} else {
			holder.coach.setText("");
			holder.name.setText("");
			holder.club.setText("");
		}
		// Each bind sets a new listener, replacing the one on a recycled view; taps on cells
		// without a course do nothing.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (info.isHave()) {
					getClub(datas.get(position).getClubID(), position);
				}
			}
		});
		return convertView;
	};

	/**
	 * Caches a cell's text views so findViewById runs once per inflated view.
	 */
	class Holder {
		TextView club;// 会所
		TextView name;// 课程
		TextView coach; // 教练
		boolean isTure;
	}

	/** 通过会所ID获取会所信息及距离，并显示课程弹窗 */
	@SuppressWarnings("static-access")
	void getClub(final String id, final int position) {
		// When no latitude is stored, this calls application.startLo() and still sends the
		// request.
		if (application.getLatitude().equals("")) {
			application.startLo();
		}
		AjaxParams p = new AjaxParams();
		p.put("clubID", id);
		ServiceUtil.post("clubinf!clubInfoByID?", p, context,
				new Callback() {

					@Override
					public void done(Object obj) {
						JSONObject data = (JSONObject) obj;
						// Any code other than "0000" shows a toast and leaves clubInfo and the
						// dialog unchanged.
						if (!data.optString("code").equals("0000")) {
							Toast.makeText(context, "查询失败，请稍后再试！", 3000)
									.show();
							return;
						}
						clubInfo = new AppoinmentClubInfo();
						JSONObject club = data.optJSONObject("club");
						// A null, "0" or empty longitude gives distance "0". Otherwise the
						// device's longitude and latitude and the club's "longitude" and
						// "dimension" values go to MapUtil.getDistance.
						if (application.getLongitude() == null
								|| (application.getLongitude().equals("0"))
								|| application.getLongitude().equals("")) {
							clubInfo.setDistance("0");
						} else {
							Double x1 = Double.valueOf(application.getLongitude());
							Double y1 = Double.valueOf(application.getLatitude());
							Double x2 = Double.valueOf(club.optString("longitude"));
							Double y2 = Double.valueOf(club.optString("dimension"));
							String dis = MapUtil.getDistance(x1, y1, x2, y2) + "";
							// Keeps at most four characters of the number's text, e.g. 12.3456
							// becomes "12.3", while 3.0 stays "3.0".
							dis = dis.length() > 4 ? dis.substring(0, 4) : dis;
							clubInfo.setDistance(dis);
						}
						clubInfo.setClubAddress(club.optString("clubAddress"));
						clubInfo.setClubID(club.optString("clubID"));
						clubInfo.setClubName(club.optString("clubName"));
						clubInfo.setClubPictures(club
								.optString("clubPictures"));
						clubInfo.setClubTel(club.optString("clubTel"));
						clubInfo.setClubDES(club.optString("clubDescribe"));
						// The store view and the club view both get the cell's club text.
						dialog_course_name.setText(datas.get(position)
								.getName());
						dialog_course_coach.setText(datas.get(position)
								.getCoach());
						dialog_course_store.setText(datas.get(position)
								.getClub());
						dialog_course_club.setText(datas.get(position)
								.getClub());
						int tmpX = 0;
						int tmpY = 0;
						// Row and column come from the position: with num 7, position 16 gives row
						// 16/7 = 2 and column 16 - 7*2 = 2.
						tmpY = position / num;
						tmpX = position - num * tmpY;
						// The row's time entry carries the start time in name and the end time in
						// coach.
						String start = times.get(tmpY).getName();
						String end = times.get(tmpY).getCoach();
						// Each column label has two lines, and the text is the second line, the
						// time range, then the first line. For example, label "A\nB" with 08:00
						// and 09:00 gives "B 08:00 - 09:00   A".
						dialog_course_time.setText(str.get(tmpX).split("\n")[1]
								+ " " + start + " - " + end + "   "
								+ str.get(tmpX).split("\n")[0]);
						dialog.show();
					}
				}, true);
	}

	/**
	 * The dialog takes the full display width and 60% of its height; it is built once and reused
	 * for every tap.
	 */
	void initDialog() {
		dialog = new MyDialog(context, context.getWindowManager()
				.getDefaultDisplay().getWidth(), (int) (context
				.getWindowManager().getDefaultDisplay().getHeight() * 0.6),
				R.layout.dialog_course_table_has, R.style.Theme_dialog, 1);
		dialog_course_name = (TextView) dialog
				.findViewById(R.id.dialog_course_name);
		dialog_course_coach = (TextView) dialog
				.findViewById(R.id.dialog_course_coach);
		dialog_course_time = (TextView) dialog
				.findViewById(R.id.dialog_course_time);
		dialog_course_store = (TextView) dialog
				.findViewById(R.id.dialog_course_store);
		dialog_course_club = (TextView) dialog
				.findViewById(R.id.dialog_course_club);
		dialog_course_btn = (RelativeLayout) dialog
				.findViewById(R.id.dialog_course_btn);
		dialog_course_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// clubInfo stays null until a lookup succeeds, so a tap before that shows a toast
				// instead of opening details.
				if (clubInfo == null) {
					Toast.makeText(
							context,
							"数据混乱，请您重新搜索下该课程\n若还如此，请您联系客服或在线反馈！谢谢~",
							3000).show();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(context, ClubDetailsActivity.class);
				// The club object travels as an extra under "club", so AppoinmentClubInfo must be
				// Serializable or Parcelable.
				intent.putExtra("club", clubInfo);
				context.startActivity(intent);
			}
		});
	}
}
