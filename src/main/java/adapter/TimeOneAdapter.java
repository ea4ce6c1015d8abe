/*
 * Lists course-table entries as two-column rows, with each entry's name in the start view and its
 * coach in the end view. The adapter owns its list, which starts empty. setData appends to it and
 * refreshes the view, and getData returns that same list.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.doemo.R;

import info.CourseTableInfo;

import java.util.ArrayList;
import java.util.List;

public class TimeOneAdapter extends BaseAdapter {

	private List<CourseTableInfo> datas = new ArrayList<CourseTableInfo>();

	private Context context;

	public TimeOneAdapter(Context context) {
		this.context = context;

	}

	public void setData(List<CourseTableInfo> datas) {
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}

	public List<CourseTableInfo> getData() {

		return datas;
	}

	@Override
	public int getCount() {
		// Same as datas.size(); the list is never null, since it is created at its declaration and
		// never reassigned.
		return datas.size() == 0 ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position) == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (convertView == null) {
			holder = new Holder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_time_table_one, null);

			holder.start = (TextView) convertView
					.findViewById(R.id.item_time_one_start);

			holder.end = (TextView) convertView
					.findViewById(R.id.item_time_one_end);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		CourseTableInfo info = datas.get(position);
		// Set to VISIBLE on every bind, so a reused row shows even if it was hidden before.
		convertView.setVisibility(View.VISIBLE);

		// A null field hides its view with INVISIBLE, which keeps its space so the columns stay
		// aligned. VISIBLE is set explicitly because a recycled row may have been hidden for an
		// earlier entry; an empty string still shows, as blank.
		if (info.getName() != null) {
			holder.start.setVisibility(View.VISIBLE);
			holder.start.setText(info.getName());
		} else {
			holder.start.setVisibility(View.INVISIBLE);
		}
		if (info.getCoach() != null) {
			holder.end.setVisibility(View.VISIBLE);
			holder.end.setText(info.getCoach());
		} else {
			holder.end.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	class Holder {
		TextView start, end;
	}
}
