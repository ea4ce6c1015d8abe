/*
 * Renders message entries as rows with a fixed icon and a fixed type label, the entry's time, and
 * its content after decryption and Unicode decoding. The content is shown in an XRTextView whose
 * styling is reapplied on every bind. The constructor keeps the caller's list, and setData appends
 * to it.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.doemo.R;

import info.MyMessageInfo;

import java.util.ArrayList;
import java.util.List;

import util.BlowfishUtils;
import util.UnicodeUtil;
import util.Utils;

import view.XRTextView;

public class MyMessageItemAdapter extends BaseAdapter {

	private List<MyMessageInfo> datas = new ArrayList<MyMessageInfo>();

	private Context context;

	public MyMessageItemAdapter(List<MyMessageInfo> datas, Context context) {
		this.datas = datas;
		this.context = context;
	}

	public List<MyMessageInfo> getData() {
		return datas;
	}

	public void setData(List<MyMessageInfo> datas) {
		// Appends to the caller's list, so the same page added twice appears twice.
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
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

		// Views are looked up once per inflated row and cached in the Holder tag for reuse.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_message, null);
			holder.img = (ImageView) convertView
					.findViewById(R.id.message_isRead);
			holder.title = (XRTextView) convertView
					.findViewById(R.id.message_content);
			holder.time = (TextView) convertView.findViewById(R.id.message_time);
			holder.type = (TextView) convertView.findViewById(R.id.message_type);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		MyMessageInfo info = datas.get(position);

		// The icon and type label do not depend on the entry, so every row shows the same drawable
		// and string.
		holder.img.setImageDrawable(context.getResources().getDrawable(
				R.drawable.a5));

		holder.type.setText(context.getResources().getString(
				R.string.msg_appoinment));

		holder.time.setText(info.getTime());

		// Content is decrypted with BlowfishUtils first, then decoded with decodeUnicode.
		holder.title.setText(UnicodeUtil.decodeUnicode(BlowfishUtils
				.decryptString(info.getContent())));

		// Styling goes through setTe with the hint color, 14 passed through Utils.dip2px, and the
		// values 25.0f and 0.0f, then setSpacing, on every bind after the text is set.
		holder.title.setTe(
				context.getResources().getColor(R.color.hint),
				Utils.dip2px(context, 14.0f), 25.0f, 0.0f);

		holder.title.setSpacing(1.3f);

		return convertView;
	}

	class Holder {
		ImageView img;
		XRTextView title;
		TextView time, type;
	}
}
