/*
 * Lists the user's messages one category at a time, with paging and a drop-down category picker.
 * onCreate only reads the starting category. The views, adapter, first page and popup are all set
 * up inside the getTypes() callback once the category list has loaded, so the back button and list
 * stay unwired if that request fails. Each page request sends the page number and size. Its
 * callback decides whether more pages can load and whether the list must be cleared because the
 * category changed.
 */
package activity.home;

import adapter.ClubCountryAdapter;
import adapter.MyMessageItemAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import application.BaseApplication;

import com.alibaba.fastjson.JSONArray;
import com.example.doemo.R;

import info.MyMessageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import util.Callback;
import util.ServiceUtil;
import util.Utils;

import view.MyLoadListView;

public class MyMessageActivity extends Activity {

	private RelativeLayout my_message_back;
	private RelativeLayout me_message_title_layout;
	
	private PopupWindow popupWindow;
	
	private MyMessageItemAdapter adapter;
	
	private MyLoadListView my_message_list;
	List<MyMessageInfo> datas = new ArrayList<MyMessageInfo>();
	
	/**
	 * One-based page number sent as "page". It is reset to 1 on a category change and raised by
	 * one per load-more.
	 */
	private int index = 1;
	/**
	 * Page size sent as "rows", and also the threshold that marks the last page.
	 */
	private int len = 8;
	
	/**
	 * Category of the rows now shown. getData updates it only once a response arrives.
	 */
	private String type = "3";
	boolean flag = false;
	/**
	 * types and names are filled in parallel from the same map entries, so position i in the
	 * popup's names maps to the category key types[i].
	 */
	private String[] types;
	
	private String[] names;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_my_message);
	    
	    // Only a non-null, non-empty extra overrides the default category.
	    if (getIntent().getStringExtra("type") != null && !getIntent().getStringExtra("type").equals("")) {
	    	type = getIntent().getStringExtra("type");
		}
	    getTypes();
	}
	
	private void init(){
		my_message_back = (RelativeLayout) findViewById(R.id.my_message_back);
		my_message_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		me_message_title_layout = (RelativeLayout) findViewById(R.id.me_message_title_layout);
		me_message_title_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// initPopu creates popupWindow in the same callback, right after init, so
						// it exists before this can be tapped.
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
			             }else {
			        	   popupWindow.showAsDropDown(v);
			            }
					}
		});
		
		
		my_message_list = (MyLoadListView) findViewById(R.id.my_message_list);
		adapter = new MyMessageItemAdapter(datas, MyMessageActivity.this);
		my_message_list.setAdapter(adapter);
		
		my_message_list.SetMyLoadListener(new MyLoadListView.MyLoadListener() {
			
			@Override
			public void OnLoadMore() {
				// The page is raised before the request and is not rolled back if the request
				// fails.
				index++;
				getData(type, false);
			}
		});
	}
	
	/**
	 * If the response is for a category other than the current type, the callback clears the
	 * adapter and adopts that category before any rows are added, whether or not the code is
	 * "0000".
	 */
	private void getData(final String typ,boolean hasDia){
		AjaxParams params = new AjaxParams();
		params.put("userID", BaseApplication.user.getUserId()+"");
		params.put("msgType", typ);
		params.put("page", index+"");
		params.put("rows", len+"");
		
		ServiceUtil.post("messageinf!messageList?", params, MyMessageActivity.this, new Callback() {
			@Override
			public void done(Object obj) {
				
				// The null check covers a response arriving before initPopu has created the popup.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				if (!type.equals(typ)) {
					type = typ;
					adapter.getData().clear();
				}
				JSONObject jsonObject = (JSONObject) obj;
				if (jsonObject.optString("code").equals("0000")) {
				    datas = JSONArray.parseArray(jsonObject.optString("msgList"), MyMessageInfo.class);
				    
				    // A short page ends paging. With len 8, a reply of 5 messages stops load-more,
				    // while a reply of 8 leaves it enabled.
				    if (datas.size()<len) {
						my_message_list.stopLoadMore(false);
					}else {
						my_message_list.stopLoadMore(true);
					}
				    adapter.setData(datas);
				}else {
					// The server's no-data reply is not shown as a toast, but it still stops
					// paging.
					if (!jsonObject.optString("message").equals("没有数据")) {
						Toast.makeText(MyMessageActivity.this, jsonObject.optString("message"), 2000).show();
					}
					my_message_list.stopLoadMore(false);
				}
			
			}
		}, hasDia);
	}
	private void getTypes(){
		AjaxParams params = new AjaxParams();
		ServiceUtil.post("messageinf!getMsgType?", params, MyMessageActivity.this, new Callback() {
			
			@Override
			public void done(Object obj) {
				JSONObject object = (JSONObject) obj;
				if (object.optString("code").equals("0000")) {
					// The map's iteration order sets the order of categories in the popup.
					HashMap<String, String> msgMap = com.alibaba.fastjson.JSONObject.parseObject(object.optString("msgType"),HashMap.class);
					
					Set<String> keys = msgMap.keySet(); 
					Iterator<String> it = keys.iterator();
					
					int i= 0;
					types = new String[msgMap.size()];
					names = new String[msgMap.size()];
					
					while(it.hasNext()){
						types[i] = it.next();
						names[i] = msgMap.get(types[i]);
						i++;
					}
					
					// init must run before getData, because the response callback uses the list
					// view and adapter that init creates.
					init();
					// The first request asks for the intent's type, "3" when it gives none.
					getData(type, true);
					initPopu();
				}else {
					Toast.makeText(MyMessageActivity.this,object.optString("message"), 3000).show();
				}
			}
		}, true);
	}
	
	private void initPopu(){
		//设置contentView
		View contentView = LayoutInflater.from(MyMessageActivity.this).inflate(
				R.layout.pop_msg, null);
		// Alpha 188 out of 255 makes the popup background partly see-through.
		contentView.getBackground().setAlpha(188);
		// Width is 120 dp converted to pixels, and the height wraps the category list.
		popupWindow = new PopupWindow(contentView,Utils.dip2px(this, 120), LayoutParams.WRAP_CONTENT);
		//创建PopupWindow对象，指定宽度和高度  
		popupWindow.dismiss();
		
		ListView clublist = (ListView) contentView.findViewById(R.id.pop_msg_list);
		ClubCountryAdapter clubAdapter = new ClubCountryAdapter(MyMessageActivity.this, names);
		clubAdapter.setTypes(types);
		clubAdapter.setType("2");
		clublist.setAdapter(clubAdapter);
		clublist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking the current category just closes the popup. Picking another restarts
				// from page 1, and the popup closes when that response arrives.
				if (type.equals(types[position])) {
					popupWindow.dismiss();
				}
				else {
					index =  1;
					getData(types[position], true);
				}
			}});
}

	@Override
	public void onBackPressed() {
		finish();
	}
}
