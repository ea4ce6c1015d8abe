/*
 * Shows store names in a list and reports each tap to the caller's Handler with what 1 and the row
 * position in arg1, so the caller can look the StoreInfo up again. Rows stay empty until setData,
 * which appends to the adapter's own list.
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

import info.StoreInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The coach's stores. A tap on a store sends the handler what 1 with the store's position in arg1.
 */
public class ListViewAdapter extends BaseAdapter {

	private List<StoreInfo> datas = new ArrayList<StoreInfo>();

	private Context context;
	private Handler handler;

	public ListViewAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void setData(List<StoreInfo> datas) {
		// Appends to the existing rows, so calling it twice duplicates them. A null list throws
		// NullPointerException.
		this.datas.addAll(datas);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.list_item_textview);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.name.setText(datas.get(position).getName());
		// The listener sits on the whole row, not the text. It is replaced on each bind so that a
		// recycled row reports its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(1);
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
