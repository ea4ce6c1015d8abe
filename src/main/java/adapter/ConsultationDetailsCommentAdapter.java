/*
 * Shows comments, each with author name, time, text and an optional star rating. The list comes
 * from the caller through the constructor, and setData appends to it. getView hides the name and
 * time views when those fields are null and splits the message content into text and rating.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.doemo.R;

import info.ConsultationDetailsCommentInfo;

import java.util.ArrayList;
import java.util.List;

public class ConsultationDetailsCommentAdapter extends BaseAdapter {

	private Context context;
	private List<ConsultationDetailsCommentInfo> datas = new ArrayList<ConsultationDetailsCommentInfo>();


	public ConsultationDetailsCommentAdapter( List<ConsultationDetailsCommentInfo> datas,Context context) {
		super();
		this.datas = datas;
		this.context = context;
	}
	
	public List<ConsultationDetailsCommentInfo> getData(){
		return datas;
	}
	
	/**
	 * Appends into the list given to the constructor, which is the caller's own list.
	 */
	public void setData(List<ConsultationDetailsCommentInfo> datas){
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size() == 0?0:datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position)  == null?null: datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_consultation_details_comment, null);
			holder.content = (TextView) convertView.findViewById(R.id.item_consultation_details_comment_content);
			holder.bar = (RatingBar) convertView.findViewById(R.id.item_consultation_details_comment_bar);
			holder.name = (TextView) convertView.findViewById(R.id.item_consultation_details_comment_name);
			holder.time = (TextView) convertView.findViewById(R.id.item_consultation_details_comment_time);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		ConsultationDetailsCommentInfo info = datas.get(position);
		// Visibility is set in both branches, so a recycled row never keeps the previous comment's
		// name or time.
		if(info.getName() != null){
			holder.name.setVisibility(View.VISIBLE);
			holder.name.setText(info.getName());
		}else{
			holder.name.setVisibility(View.GONE);
		}
		if(info.getCreated() != null){
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(info.getCreated());
		}else{
			holder.time.setVisibility(View.GONE);
		}
		// Message content is "text&rating"
		if(info.getMessageContent() != null){
			// For example, "Great&4.5" gives rating 4.5 and text "Great". Without "&" the text
			// shows with no rating, and any parts after the second are ignored.
			String[] parts = info.getMessageContent().split("&");
			// The bar's visibility is reset for every row for the same reason; Float.parseFloat
			// throws if the second part is not a number.
			holder.bar.setVisibility(parts.length > 1 ? View.VISIBLE : View.GONE);
			if(parts.length > 1) holder.bar.setRating(Float.parseFloat(parts[1]));
			holder.content.setText(parts[0]);
		}else{
			holder.bar.setVisibility(View.GONE);
			// Clearing the text keeps a recycled row from showing an older comment's content.
			holder.content.setText("");
		}
		return convertView;
	}
	
	class Holder{
		TextView name;
		TextView content;
		RatingBar bar;
		TextView time;
	}

}
