/*
 * Lists plain strings in rows made of a text and an icon, where the icon comes from a parallel
 * types array and only when type is "2".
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

public class ClubCountryAdapter extends BaseAdapter{

	private Context context;
	private String[] datas;
	private String[] types = null;
	private String type = "1";
	
	public ClubCountryAdapter(Context context, String[] datas) {
		super();
		this.context = context;
		this.datas = datas;
	}

	public String[] getData(){
		return datas;
	}
	
	public void setData(String[] datas){
		this.datas = datas;
		notifyDataSetChanged();
	}
	
	/**
	 * types is read by position, so once type "2" is set it must be at least as long as datas.
	 */
	public void setTypes(String[] types){
		this.types = types;
		notifyDataSetChanged();
	}
	
	public void setType(String type){
		// Setting the type does not redraw; the new type shows when rows are next bound.
		this.type = type;
	}
	
	@Override
	public int getCount() {
		return datas.length;
	}

	@Override
	public Object getItem(int position) {
		return datas[position] == null ? null:datas[position];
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_club_country, null);
			holder.img = (ImageView) convertView.findViewById(R.id.club_country_img);
			holder.name = (TextView) convertView.findViewById(R.id.club_country_text);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		holder.name.setText(datas[position]);
		// Icons change only in type "2" with types set; otherwise the image view's visibility and
		// drawable are left as they are.
		if(type.equals("2")){
			if(types!=null){
				holder.img.setVisibility(View.VISIBLE);
				// types[position] must parse as an int or a NumberFormatException is thrown; 3
				// picks a3, 4 picks a5, and any other number clears the image.
				switch(Integer.parseInt(types[position])){
				case 3:
					holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.a3));
					break;
				case 4:
					holder.img.setImageDrawable(context.getResources().getDrawable(R.drawable.a5));
					break;
				default:
					holder.img.setImageDrawable(null);
					break;
				}
			}
		}
		return convertView;
	}

	class Holder {
		TextView name;
		ImageView img;
	}
	
}
