/*
 * Lists consultation contacts, each row showing an avatar, name, account and last message, with
 * child views cached in a Holder. Tapping a row opens OnLineActivity for that row's user with the
 * extras coachID, name and free set to "1". setData appends rows instead of replacing them.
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
import android.widget.TextView;

import application.BaseApplication;

import com.example.doemo.R;

import info.MyConsultationEcpert1Info;

import java.util.ArrayList;
import java.util.List;

public class MyConsultationExpert1Adapter extends BaseAdapter{
	private List<MyConsultationEcpert1Info> datas  = new ArrayList<MyConsultationEcpert1Info>();
	private Activity context;
	
	public MyConsultationExpert1Adapter(List<MyConsultationEcpert1Info> datas,
			Activity context) {
		
		this.datas = datas;
		this.context = context;
	}
	public void setData(List<MyConsultationEcpert1Info> datas){
		// Appends to the list passed to the constructor, so the caller's list grows too, and then
		// redraws.
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}
	public List<MyConsultationEcpert1Info> getData(){
		return this.datas;
	}
	
	@Override
	public int getCount() {
		return datas==null?0:datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the element whether or not it is null.
		return datas.get(position)==null?null:datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_consultation_export_1, null);
			holder.img = (ImageView) convertView.findViewById(R.id.item_my_consultation_export_1_img);
			holder.name = (TextView) convertView.findViewById(R.id.item_my_consultation_export_1_name);
			holder.phone = (TextView) convertView.findViewById(R.id.item_my_consultation_export_1_phone);
			holder.message = (TextView) convertView.findViewById(R.id.item_my_consultation_export_1_message);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		MyConsultationEcpert1Info info = datas.get(position);
		// A null or empty logo clears the avatar a recycled row may hold.
		if(info.getUserLogo()!=null&&!info.getUserLogo().equals("")){
			BaseApplication.finalBitmap.display(holder.img, info.getUserLogo());
		}else{
			holder.img.setImageBitmap(null);
		}
		holder.name.setText(info.getUserName());
		holder.phone.setText(info.getAccount());
		holder.message.setText(info.getMsgLast());
		// The listener is set on every bind so it captures the current position; the user is
		// looked up from datas when the click happens.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,OnLineActivity.class);
				intent.putExtra("coachID", datas.get(position).getUserID());
				intent.putExtra("name", datas.get(position).getUserName());
				intent.putExtra("free", "1");
				context.startActivity(intent);
				
			}
		});
		return convertView;
	}
	/**
	 * Cached child views of one row, kept in the row's tag.
	 */
	class Holder{
		ImageView img;
		TextView name,phone,message;
	}
}
