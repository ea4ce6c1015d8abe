/*
 * Shows a list of coaches with photo, name, job, club, star rating and a row of skill labels, and
 * in type "1" opens OnLineActivity for the tapped coach. The constructor keeps the caller's list,
 * setData appends to it, and getView binds each row from it, rebuilding the labels on every bind.
 * Tapping the label row or the rest of the item starts the same intent.
 */
package adapter;

import activity.services.OnLineActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import application.BaseApplication;

import com.example.doemo.R;

import info.ConsultationListInfo;

import java.util.ArrayList;
import java.util.List;

public class ConsultationAdapter extends BaseAdapter {
	
	private List<ConsultationListInfo> datas = new ArrayList<ConsultationListInfo>();
	private Activity context;
	private String type = "1";
	
	public ConsultationAdapter(List<ConsultationListInfo> datas, Activity context) {
		super();
		this.datas = datas;
		this.context = context;
	}
	
	/**
	 * Appends rather than replaces, and because the constructor stored the caller's list, the
	 * caller's list grows too.
	 */
	public void setData(List<ConsultationListInfo> datas){
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}
	public List<ConsultationListInfo> getData(){
		return datas;
	}
	
	public void setType(String type){
		this.type = type;
	}

	@Override
	public int getCount() {
		return datas == null?0:datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position) == null?null: datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if(convertView == null){
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_consultation_list, null);
			holder.img = (ImageView) convertView.findViewById(R.id.item_consultation_img);
			holder.name = (TextView) convertView.findViewById(R.id.item_consultation_name);
			holder.title = (TextView) convertView.findViewById(R.id.item_consultation_title);
			holder.bar = (RatingBar) convertView.findViewById(R.id.item_consultation_bar);
			holder.profile = (LinearLayout) convertView.findViewById(R.id.item_consultation_profile);
			holder.address = (TextView) convertView.findViewById(R.id.item_consultation_address);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		ConsultationListInfo info = datas.get(position);
		// A null or empty resource clears the image, so a recycled row does not show the previous
		// coach's photo.
		if(info.getUserResource() != null && !info.getUserResource().equals("")){
			BaseApplication.finalBitmap.display(holder.img, info.getUserResource());
		}else{
			holder.img.setImageBitmap(null);
		}
		// Label views from the row's previous use are removed before new ones are added, or they
		// would pile up on each rebind.
		holder.profile.removeAllViews();
		if(info.getGoodAt() != null && !info.getGoodAt().equals("")){
			// goodAt is a comma-separated list; for example, "swim,run" gives two labels, each in
			// its own inflated label view.
			String[] lables = info.getGoodAt().split(",");
			View[] views = new View[lables.length];
			for(int i=0;i<lables.length;i++){
				views[i] = LayoutInflater.from(context).inflate(R.layout.item_consultation_details_lable, null);
				TextView names = (TextView) views[i].findViewById(R.id.item_consultation_details_lable_name);
				names.setText(lables[i]);
				holder.profile.addView(views[i]);
			}
		}
		holder.name.setText(info.getName());
		holder.title.setText(info.getJob());
		holder.address.setText(info.getClubName());
		// getStar must hold a number, because Float.parseFloat throws on null or non-numeric text.
		holder.bar.setRating(Float.parseFloat(info.getStar()));
		// The label row gets its own listener because a clickable child takes taps that would
		// otherwise reach the row's listener. Both listeners read datas at tap time using the
		// captured position and pass coachID, name and free = "1".
		holder.profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type.equals("1")){//在线指导
					Intent intent = new Intent(context,OnLineActivity.class);
					intent.putExtra("coachID", datas.get(position).getCoachID());
					intent.putExtra("name", datas.get(position).getName());
					intent.putExtra("free", "1");
					context.startActivity(intent);
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type.equals("1")){//在线指导
					Intent intent = new Intent(context,OnLineActivity.class);
					intent.putExtra("coachID", datas.get(position).getCoachID());
					intent.putExtra("name", datas.get(position).getName());
					intent.putExtra("free", "1");
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	class Holder{
		ImageView img;
		TextView name;
		TextView title;
		RatingBar bar;
		LinearLayout profile;
		TextView address;
	}

}
