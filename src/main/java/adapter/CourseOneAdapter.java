/*
 * A simpler timetable adapter that appends cells through setData and binds each one to a single
 * layout, with no network call or dialog. Cells that have a course show club, name and coach, and
 * a null field is made INVISIBLE so it keeps its space. Cells without a course are hidden as a
 * whole.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doemo.R;

import info.CourseTableInfo;

import java.util.ArrayList;
import java.util.List;

/** 课程表适配器 */
public class CourseOneAdapter extends BaseAdapter{
	
	private List<CourseTableInfo> datas = new ArrayList<CourseTableInfo>();
	private Context context;
	
	public CourseOneAdapter(Context context){
		this.context = context;
	}
	/**
	 * Appends to the existing cells rather than replacing them.
	 */
	public void setData(List<CourseTableInfo> item){
		datas.addAll(item);
		notifyDataSetChanged();
	}
	public List<CourseTableInfo> getData(){
		return datas;
	}
	
	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_caurse_table_one, null);
			holder.name = (TextView) convertView.findViewById(R.id.item_caurse_one_name);
			holder.coach = (TextView) convertView.findViewById(R.id.item_caurse_one_coach);
			holder.club = (TextView) convertView.findViewById(R.id.item_caurse_one_club);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		CourseTableInfo info = datas.get(position);
		// Visibility is set on both branches, so a recycled view that was hidden for an empty cell
		// becomes visible again.
		if(info.isHave()){
			convertView.setVisibility(View.VISIBLE);
			if(info.getClub() != null){
				holder.club.setVisibility(View.VISIBLE);
				holder.club.setText(info.getClub());
			}else{
				holder.club.setVisibility(View.INVISIBLE);
			}
			if(info.getName() != null){
				holder.name.setVisibility(View.VISIBLE);
				holder.name.setText(info.getName());
			}else{
				holder.name.setVisibility(View.INVISIBLE);
			}
			
			if(info.getCoach() != null){
				holder.coach.setVisibility(View.VISIBLE);
				holder.coach.setText(info.getCoach());
			}else{
				holder.coach.setVisibility(View.INVISIBLE);
			}
		}else{
			convertView.setVisibility(View.INVISIBLE);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the 1-based position, e.g. the first cell, position 0, shows 1.
				Toast.makeText(context, "点击了"+(position+1), 1000).show();
			}
		});
		return convertView;
	};
	
	/**
	 * Caches a cell's text views so findViewById runs once per inflated view.
	 */
	class Holder{
		TextView club;//会所
		TextView name;//课程
		TextView coach; //教练
		boolean isTure;
	}
}
