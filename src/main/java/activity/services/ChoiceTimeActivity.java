/*
 * Lets the user pick a day and time slots from a coach's schedule, then hands the choice back to
 * the caller. The starting day comes from the "date" extra in yyyy-MM-dd form. setData loads that
 * day's schedule from getUserPaiban into ChoiceTimeAdapter, and picking a new day in the date
 * dialog goes through setDateTime, which reformats the date and reloads. The adapter reports back
 * through the Handler: message 1 carries the selection text and message 2 the list of chosen
 * integers. Confirm returns result code 100 with "str", "date" and "times"; back returns the same
 * code with only "str" set to "1".
 */
package activity.services;

import adapter.ChoiceTimeAdapter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.example.doemo.R;

import info.ListInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import util.Callback;
import util.MyDatePickerDialog;
import util.ServiceUtil;
import util.Utils;

public class ChoiceTimeActivity extends Activity implements View.OnClickListener{

	private RelativeLayout back;
	private TextView choice_time_title,choice_time_show,flag1;
	private GridView gridView;
	private ChoiceTimeAdapter adapter;
	private Button btn;
	/**
	 * Selection text returned as "str"; it stays empty until the adapter sends message 1.
	 */
	private String str="";
	private List<Integer> choices=new ArrayList<Integer>();
	private Calendar c;
	private MyDatePickerDialog datePicker;
	private int year,month,day;
	
	private String date,oldDate;
	
	/**
	 * True only until the first successful load, so the caller's earlier choices are restored once
	 * and cleared on every later day change.
	 */
	private boolean isFir=true;
	
	Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				upd(msg.obj.toString());
				break;
			case 2:
				choices=(List<Integer>)msg.obj;
				break;
			}
		};
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_time);
		oldDate=getIntent().getStringExtra("date");
		// The extra must hold three '-'-separated numbers, or parseInt throws; a month part of
		// "03" is stored as 2 because Calendar and the picker count months from zero.
		year=Integer.parseInt(oldDate.split("-")[0]);
		month=Integer.parseInt(oldDate.split("-")[1])-1;
		day=Integer.parseInt(oldDate.split("-")[2]);
		c = Calendar.getInstance();
		flag1 = (TextView) findViewById(R.id.flag1);
		back = (RelativeLayout) findViewById(R.id.choice_time_back);
		back.setOnClickListener(this);
		choice_time_title = (TextView) findViewById(R.id.choice_time_title);
		choice_time_title.setText(oldDate);
		choice_time_title.setOnClickListener(this);
		btn = (Button) findViewById(R.id.choice_time_btn);
		btn.setOnClickListener(this);
		choice_time_show = (TextView) findViewById(R.id.choice_time_show);
		gridView = (GridView) findViewById(R.id.choice_time_list);
		adapter = new ChoiceTimeAdapter(this, handler);
		gridView.setAdapter(adapter);
		setData(oldDate);
		date = oldDate;
	}
	
	private void setData(String date){
		AjaxParams params=new AjaxParams();
		// The server receives the start of the chosen day, and coachID is sent as the userID whose
		// schedule is fetched.
		params.put("startDate", date+" 00:00:00");
		params.put("userID", getIntent().getStringExtra("coachID"));
		params.put("clubID", getIntent().getStringExtra("clubID"));
		params.put("workClub", getIntent().getStringExtra("workClub"));
		params.put("appointType", getIntent().getStringExtra("flag"));
		ServiceUtil.post("appointinf!getUserPaiban?", params, this, new Callback() {
			
			@Override
			public void done(Object obj) {
				JSONObject json=(JSONObject)obj;
				// Any code other than "0000" shows the message and leaves through onBackPressed,
				// so the caller gets the same "1" as after a manual back.
				if(!json.optString("code").equals("0000")){
					Toast.makeText(ChoiceTimeActivity.this, json.optString("message"), 3000).show();
					onBackPressed();
				}else{
					List<String> datas = JSONArray.parseArray(json.optString("timeList"), String.class);
					String str=json.optString("userTimes");
					// userTimes is a comma-separated string; split gives the adapter one array
					// element per entry.
					adapter.setData(datas,str.split(","));
					if(isFir){
						isFir=false;
						ListInfo times=(ListInfo)getIntent().getSerializableExtra("times");	
						if(times!=null){
							adapter.setChoice(times.getStr());
						}
					}else{
						adapter.setChoice(null);
					}
					// "flag" must be present because equals is called on it; "8" switches the
					// adapter's boolean mode on and any other value switches it off.
					if(getIntent().getStringExtra("flag").equals("8")){
						adapter.setBoolean(true);
					}else{
						adapter.setBoolean(false);
					}
				}
			}
		},true);
	}
	
	private void upd(String str){
		this.str=str;
		if(str.equals("")){
			flag1.setVisibility(View.GONE);
			choice_time_show.setVisibility(View.GONE);
			choice_time_show.setText("");
		}else{
			flag1.setVisibility(View.VISIBLE);
			choice_time_show.setVisibility(View.VISIBLE);
			choice_time_show.setText(this.str);
			oldDate=date;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.choice_time_back:
			onBackPressed();
			break;
		case R.id.choice_time_title:
			datePicker = new MyDatePickerDialog(ChoiceTimeActivity.this,new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					if(!Utils.isFastDoubleClick()){
						// Year, then month, then day are compared with the moment the screen
						// opened; with today being the 15th, the 14th of this month is refused
						// while the 15th passes.
						if(year<c.get(Calendar.YEAR)){
							Toast.makeText(ChoiceTimeActivity.this, "不能选择已逝的时间", 2000).show();
						}else if(year==c.get(Calendar.YEAR)&&monthOfYear<c.get(Calendar.MONTH)){
							Toast.makeText(ChoiceTimeActivity.this, "不能选择已逝的时间", 2000).show();
						}else if(year==c.get(Calendar.YEAR)&&monthOfYear==c.get(Calendar.MONTH)&&dayOfMonth<c.get(Calendar.DAY_OF_MONTH)){
							Toast.makeText(ChoiceTimeActivity.this, "不能选择已逝的时间", 2000).show();
						}else{
							setDateTime(year, monthOfYear, dayOfMonth);
						}
					}
				}
			}, year, month, day);
			datePicker.show();
			break;
		case R.id.choice_time_btn:
			// choices holds whatever the last message 2 carried, or an empty list if none arrived.
			ListInfo times=new ListInfo();
			times.setStr(choices);
			Intent i=new Intent();
			i.putExtra("str", str);
			i.putExtra("date", date);
			i.putExtra("times", times);
			setResult(100, i);
			finish();
			break;
		}
	}
	
	private void setDateTime(int year,int month,int day){
		this.year=year;
		this.month=month;
		this.day=day;
		// month is zero-based; pad the one-based value to two digits
		String yuefen;
		if(month<9){
			yuefen="0"+(month+1);
		}else{
			yuefen=(month+1)+"";
		}
		String tianshu;
		if(day<10){
			tianshu="0"+day;
		}else{
			tianshu=day+"";
		}
		// For month 8 and day 5 this builds year-09-05, the same form the "date" extra arrived in,
		// before the schedule is reloaded for it.
		date=year+"-"+yuefen+"-"+tianshu;
		choice_time_title.setText(date);
		setData(date);		
	}
	
	/**
	 * The result code is the same as confirm's, so only the extras let the caller tell a cancel
	 * apart.
	 */
	@Override
	public void onBackPressed() {
		Intent i=new Intent();
		i.putExtra("str", "1");
		setResult(100, i);
		finish();
	}
}
