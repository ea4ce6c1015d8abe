/*
 * Backs a list of bookable time slots, tracks which slots the user has picked, and reports each
 * change to a Handler. setData builds one ChoiceTimeInfo per time, paired with a flag, and only
 * slots flagged "0" respond to taps. Taps and setChoice both edit the shared choices list, mark
 * the matching items and redraw, then call sendChoiceMessages. In multi-select mode the picked
 * slots form one contiguous run of at most four, and in single mode at most one slot is picked.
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
import android.widget.Toast;

import com.example.doemo.R;

import info.ChoiceTimeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChoiceTimeAdapter extends BaseAdapter {

	private Context context;
	private List<ChoiceTimeInfo> datas = new ArrayList<ChoiceTimeInfo>();
	/**
	 * Holds indexes into datas of the picked slots. sendChoiceMessages sorts this list after every
	 * change, so between taps its first and last entries are the lowest and highest picked index.
	 */
	private List<Integer> choices = new ArrayList<Integer>();
	private String[] times;
	private Handler handler;
	private boolean isMore = true; //true可多选         false单选

	public ChoiceTimeAdapter(Context context,Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}
	
	public void setBoolean(boolean isMore){
		this.isMore = isMore;
	}
	
	@Override
	public int getCount() {
		return datas == null ? 0:datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas == null?0:datas.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_choice_time, null);
			holder.time = (TextView) convertView.findViewById(R.id.item_choice_time_text);
			holder.flag = (TextView) convertView.findViewById(R.id.item_choice_time_flag);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		if(datas.size() == 0){
			convertView = null;
		}else{
			final ChoiceTimeInfo info = datas.get(position);
			holder.time.setText(info.getTime());
			// Only slots flagged "0" get a tap handler; any other flag clears the listener, so a
			// recycled row cannot keep the handler of an earlier slot.
			if(info.getFlag().equals("0")){
				holder.time.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(isMore){
							if(datas.get(position).isChoice()){
								// A picked slot can be dropped only from either end of the run:
								// with [3,4,5], tapping 3 or 5 unpicks it, while tapping 4 shows a
								// toast and changes nothing.
								if(position == choices.get(0) || position == choices.get(choices.size()-1)){
									datas.get(position).setChoice(false);
									// The Integer cast makes remove drop the value position, not
									// the element at index position.
									choices.remove((Integer)position);
								}else{
									Toast.makeText(context, "请取消首尾时间段!", 2000).show();
									return;
								}
							}else{
								if(choices.size() == 4){
									Toast.makeText(context, "最多可预约2小时!", 2000).show();
									return;
								}
								boolean isAdd = false;
								if(choices.size() != 0){
									// A new slot must touch the run: with [3,4], tapping 2 (2+1 ==
									// 3) or 5 (5-1 == 4) extends it, while tapping 7 is refused
									// with a toast.
									if((position+1) == choices.get(0) || (position-1) == choices.get(choices.size()-1)){
										isAdd = true;
									}
								}else{
									isAdd  = true;
								}
								if(isAdd){
									datas.get(position).setChoice(true);
									choices.add(position);
								}else{
									Toast.makeText(context, "请选择相邻的时间段!", 2000).show();
								}
							}
						}else{
							if(datas.get(position).isChoice()){
								datas.get(position).setChoice(false);
								choices.remove((Integer)position);
								
							}else{
								// Single mode unpicks the previous slot, then replaces choices
								// with a fresh list holding only this position, so a list passed
								// out in an earlier message is no longer the adapter's.
								if(choices.size() != 0){
									datas.get(choices.get(0)).setChoice(false);
								}
								datas.get(position).setChoice(true);
								choices =new ArrayList<Integer>();
								choices.add(position);
							}
						}
						notifyDataSetChanged();
						sendChoiceMessages();
					}
				});
			}else{
				holder.time.setOnClickListener(null);
			}
			if(info.isChoice()){
				holder.time.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.zhijiao_huibian_lvdi));
				holder.time.setTextColor(context.getResources().getColor(R.color.white));
				holder.flag.setVisibility(View.VISIBLE);
			}else{
				holder.time.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.zhijiao_huibian_baidi));
				holder.time.setTextColor(context.getResources().getColor(R.color.hint));
				holder.flag.setVisibility(View.GONE);
			}
			// Slots with any flag other than "0" always get the grey style, which overrides the
			// picked or unpicked look set above.
			if(!info.getFlag().equals("0")){
				holder.time.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.zhijiao_huibian_huidi));
				holder.time.setTextColor(context.getResources().getColor(R.color.change));
			}else if(!info.isChoice()){
				holder.time.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.zhijiao_huibian_baidi));
				holder.time.setTextColor(context.getResources().getColor(R.color.hint));
			}
		}
		return convertView;
	}
	
	// Sends the chosen time range text (what = 1) and the chosen indexes (what = 2) to the handler
	private void sendChoiceMessages(){
		String choiceStr = "";
		if(choices.size()!=0){
			Collections.sort(choices);
			String startTimer = times[choices.get(0)];
			String endTimer ;
			// The end time is the start of the slot after the last picked one. With times
			// {"08:00","08:30","09:00"}, choices [0,1] give "08:00 - 09:00", and a run ending on
			// the last slot ends at "00:00".
			if(choices.get(choices.size()-1)  != times.length-1){
				endTimer = times[choices.get(choices.size()-1)+1];
			}else{
				endTimer = "00:00";
			}
			choiceStr = startTimer+" - "+endTimer;
		}
		Message message = new Message();
		message.what = 1;
		message.obj = choiceStr;
		// handleMessage is called directly, so the handler runs on this thread before this method
		// returns, not through its message queue.
		handler.handleMessage(message);
		message = new Message();
		message.what = 2;
		// The what = 2 message carries the choices list itself, so later edits to it show through.
		message.obj = choices;
		handler.handleMessage(message);
	}
	
	/**
	 * Each times[i] is paired with datas.get(i) as its flag, so datas needs at least times.length
	 * entries; the choices list is left unchanged.
	 */
	public void setData(List<String> datas,String[] times){
		this.times = times;
		this.datas.clear();
		this.datas = new ArrayList<ChoiceTimeInfo>();
		for(int i=0;i<times.length;i++){
			ChoiceTimeInfo info = new ChoiceTimeInfo();
			info.setTime(times[i]);
			info.setFlag(datas.get(i));
			this.datas.add(info);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * A null argument unmarks and removes every current choice. Otherwise the current choices are
	 * unmarked, the given list becomes the choices list itself, and each of its indexes is marked
	 * chosen.
	 */
	public void setChoice(List<Integer> rIndex){
		if(rIndex == null){
			// len is read once because every pass removes the head of the list.
			for(int i = 0, len = choices.size();i<len;i++){
				int index = choices.get(0);
				datas.get(index).setChoice(false);
				choices.remove(0);
			}
		}else{
			for(int index : choices){
				datas.get(index).setChoice(false);
			}
			choices = rIndex;
			for(int i=0;i<rIndex.size();i++){
				datas.get(rIndex.get(i)).setChoice(true);
			}
		}
		notifyDataSetChanged();
		sendChoiceMessages();
	}
	
	class Holder {
		TextView time;
		TextView flag;
	}

}
