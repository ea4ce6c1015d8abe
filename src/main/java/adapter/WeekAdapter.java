/*
 * Shows one text label per day, each inflated from item_week with a Holder kept in the view tag.
 * Its list is filled only by setData, which appends, and getData returns that same list.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.doemo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The timetable's row of days. setData copies the days into the adapter's own list, since the
 * caller hands the same list to the course grid and clears it later.
 */
public class WeekAdapter extends BaseAdapter {

	private List<String> datas = new ArrayList<String>();

	private Context context;

	public WeekAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<String> datas) {
		// The labels survive when the caller clears its own list, because they are held in this
		// list. Calling setData twice duplicates them.
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}

	public List<String> getData() {
		return datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_week, null);
			holder.name = (TextView) convertView.findViewById(R.id.item_week_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The text is reset on every bind because a recycled view keeps the previous label.
		holder.name.setText(datas.get(position));
		return convertView;
	}

	class Holder {
		TextView name;
	}
}
