/*
 * Lists clubs by name and colours the row at position item differently from the rest, reporting
 * taps to the caller's Handler as messages. The list belongs to the adapter, and setData appends
 * to it rather than replacing it, so a caller that reloads must clear getData() first or rows are
 * duplicated. setItem and setIndex both redraw through notifyDataSetChanged.
 */
package adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.doemo.R;

import info.ClubInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The timetable's club picker. A tap on a club sends the handler what 100 with the club's position
 * in arg1; the club of setItem is highlighted (-1 for none).
 */
public class DialogAdapter extends BaseAdapter {

	private List<ClubInfo> datas = new ArrayList<ClubInfo>();

	private Context context;
	private Handler handler;
	private int item = -1;
	private int index = 1;

	public DialogAdapter(List<ClubInfo> datas, Context context, Handler handler) {
		// A null list gives an empty adapter. The entries are added to the adapter's own list, so
		// later changes to the caller's list don't show here.
		if (datas != null) this.datas.addAll(datas);
		this.context = context;
		this.handler = handler;
	}

	public void setData(List<ClubInfo> datas) {
		// Appends to the existing rows. Unlike the constructor, this throws NullPointerException
		// for a null list.
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}

	public List<ClubInfo> getData() {
		// Returns the live list, so changes made through it show after the next
		// notifyDataSetChanged.
		return datas;
	}

	public void setItem(int item) {
		this.item = item;
		notifyDataSetChanged();
	}

	/** The course type the clubs are listed for: 1 fitness, 2 yoga; no club is highlighted then. */
	public void setIndex(int index) {
		this.index = index;
		this.item = -1;
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// Rows are recycled; the Holder kept in the tag saves a findViewById on each bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog, null);
			holder.name = (TextView) convertView.findViewById(R.id.item_dialog_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.name.setText(datas.get(position).getClubName());
		// Every row is recoloured, because a recycled view may still carry the highlight of
		// another position.
		holder.name.setTextColor(context.getResources().getColor(position == item ? R.color.main_title_hight : R.color.hint));
		// A new listener is set on each bind and captures this row's position, so a recycled
		// TextView reports the position it now shows.
		holder.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(100);
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	class Holder {
		TextView name;
	}
}
