/*
 * Shows a paged list of consultation entries fetched from the server, filtered either by one of
 * three category tabs or by a name typed into a search dialog. Every fetch goes through setData,
 * which builds page and rows parameters from the shared index and len fields. Tab clicks, the
 * search button and the XListView refresh and load-more callbacks each reset or advance index
 * before calling it. Only the response callback commits the requested category and search mode
 * into typeName and Search, recolours the tabs and decides whether load-more stays enabled.
 * onCreate must build the views, listeners and dialog before the first fetch, because the callback
 * touches the dialog and the list.
 */
package activity.services;

import adapter.ConsultationAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doemo.R;

import info.ConsultationListInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import util.Callback;
import util.ServiceUtil;
import util.Utils;

import view.MyDialog;
import view.XListView;

public class ConsultationListActivity extends Activity implements View.OnClickListener{

	private TextView consultation_list_back;
	private RelativeLayout consultation_list_search;
	private XListView xListView;
	private ConsultationAdapter adapter;
	private TextView consultation_list_body_build,consultation_list_beauty,consultation_list_health;
	private TextView consultation_list_body_build_view,consultation_list_beauty_view,consultation_list_health_view;
	/**
	 * Category of the rows currently shown. It starts at the first tab's value and is replaced
	 * only when a fetch succeeds with a non-null list, so refresh and load-more reuse the last
	 * category that actually loaded.
	 */
	private String typeName="健身运动";
	/**
	 * Starts as the list handed to the adapter, but each successful response reassigns this field
	 * to the freshly parsed page, so afterwards it holds only the last page and not the adapter's
	 * rows.
	 */
	private List<ConsultationListInfo> datas = new ArrayList<ConsultationListInfo>();
	private int index=1,len=8; //索引页面数，每次展示个数
	/**
	 * True when the list shows name-search results. Like typeName it is committed only by a
	 * successful fetch, and refresh or load-more then send whatever text the dialog holds at that
	 * moment.
	 */
	private boolean Search=false;
	
	private Dialog dialog;
	private EditText dialog_input;
	private RelativeLayout dialog_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consultation_list);
		// Order matters: init creates the adapter that initLinsener configures, and initDialog
		// must run before the first setData because the response callback calls
		// dialog.isShowing().
		init();
		initLinsener();
		initDialog();
		setData(false,typeName);
	}
	
	private void init(){
		consultation_list_body_build_view=(TextView)findViewById(R.id.consultation_list_body_build_view);
		consultation_list_beauty_view=(TextView)findViewById(R.id.consultation_list_beauty_view);
		consultation_list_health_view=(TextView)findViewById(R.id.consultation_list_health_view);
		
		consultation_list_back=(TextView)findViewById(R.id.consultation_list_back);
		consultation_list_search=(RelativeLayout)findViewById(R.id.consultation_list_search);
		consultation_list_body_build=(TextView)findViewById(R.id.consultation_list_body_build);
		consultation_list_beauty=(TextView)findViewById(R.id.consultation_list_beauty);
		consultation_list_health=(TextView)findViewById(R.id.consultation_list_health);
		xListView=(XListView)findViewById(R.id.consultation_list);
		adapter=new ConsultationAdapter(datas,this);
		xListView.setAdapter(adapter);
		// Load-more stays off and the list hidden until a response shows whether a full page came
		// back.
		xListView.setPullLoadEnable(false);
		xListView.setVisibility(View.GONE);
	}
	
	private void initLinsener(){
		consultation_list_back.setOnClickListener(this);
		consultation_list_search.setOnClickListener(this);
		consultation_list_body_build.setOnClickListener(this);
		consultation_list_beauty.setOnClickListener(this);
		consultation_list_health.setOnClickListener(this);
		
		adapter.setType("2");
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts at page 1 and empties the rows before refetching with the last
				// committed mode and category.
				index=1;
				adapter.getData().clear();
				setData(Search,typeName);
			}
			@Override
			public void onLoadMore() {
				// index is advanced before the request and is not rolled back if the request
				// fails.
				index++;
				setData(Search,typeName);
			}
		});
	}

	
	/**
	 * Requests page index with len rows, sending either the trimmed search text as msgToName or
	 * the category as msgType. The reply, not the caller, decides what the screen ends up showing.
	 */
	private void setData(final boolean isSearch,final String type){
		AjaxParams params = new AjaxParams();
		if (isSearch) {
			params.put("msgToName", dialog_input.getText().toString().trim());
		}else {
			params.put("msgType", type);
		}
		params.put("page", index+"");
		params.put("rows", len+"");
		
		ServiceUtil.post("messageinf!coachList?",params,this, new Callback() {
			
			@Override
			public void done(Object obj) {
				// The search dialog is closed here, after the reply, so it stays open while a
				// search is in flight.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				xListView.stopLoadMore();
				xListView.stopRefresh();
				xListView.setRefreshTime((String) DateFormat.format("yyyy-MM-dd kk:mm:ss",	System.currentTimeMillis()));
				
				JSONObject object = (JSONObject)obj;
				// Any code other than "0000" counts as failure: the server message is shown, and
				// the rows, tabs and mode stay as they were.
				if (!object.optString("code").equals("0000")) {
					Toast.makeText(ConsultationListActivity.this, object.optString("message"), 2000).show();
				}else {
					datas = com.alibaba.fastjson.JSONObject.parseArray(object.optString("list"), ConsultationListInfo.class);
					// When parsing yields null, the list is hidden and load-more is turned off,
					// while typeName and Search keep their old values.
					if (datas==null) {
						xListView.setPullLoadEnable(false);
						xListView.setVisibility(View.GONE);
					}else {
						// Only at this point do the requested category and mode become current.
						typeName=type;
						Search=isSearch;
						if (typeName.equals("健身运动")) {
							consultation_list_body_build.setTextColor(getResources().getColor(R.color.main_title_hight));
							consultation_list_body_build.setBackgroundColor(getResources().getColor(R.color.white));
							consultation_list_body_build_view.setBackgroundColor(getResources().getColor(R.color.main_title_hight));
							
							consultation_list_beauty.setTextColor(getResources().getColor(R.color.hint));
							consultation_list_beauty.setBackgroundColor(getResources().getColor(R.color.blue_background));
							consultation_list_beauty_view.setBackgroundColor(getResources().getColor(R.color.blue_background));
							consultation_list_health.setTextColor(getResources().getColor(R.color.hint));
							consultation_list_health.setBackgroundColor(getResources().getColor(R.color.blue_background));
							consultation_list_health_view.setBackgroundColor(getResources().getColor(R.color.blue_background));
						}else if (typeName.equals("spa")) {
							consultation_list_beauty.setTextColor(getResources().getColor(R.color.main_title_hight));
							consultation_list_beauty.setBackgroundColor(getResources().getColor(R.color.white));
							consultation_list_beauty_view.setBackgroundColor(getResources().getColor(R.color.main_title_hight));
							
							consultation_list_body_build.setTextColor(getResources().getColor(R.color.hint));
							consultation_list_body_build.setBackgroundColor(getResources().getColor(R.color.blue_background));
							consultation_list_body_build_view.setBackgroundColor(getResources().getColor(R.color.blue_background));
							consultation_list_health.setTextColor(getResources().getColor(R.color.hint));
							consultation_list_health.setBackgroundColor(getResources().getColor(R.color.blue_background));
							consultation_list_health_view.setBackgroundColor(getResources().getColor(R.color.blue_background));
						}else if (typeName.equals("全面健康")) {
							consultation_list_health.setTextColor(getResources().getColor(R.color.main_title_hight));
							consultation_list_health.setBackgroundColor(getResources().getColor(R.color.white));
							consultation_list_health_view.setBackgroundColor(getResources().getColor(R.color.main_title_hight));
							
							consultation_list_body_build.setTextColor(getResources().getColor(R.color.hint));
							consultation_list_body_build.setBackgroundColor(getResources().getColor(R.color.blue_background));
							consultation_list_body_build_view.setBackgroundColor(getResources().getColor(R.color.blue_background));
							consultation_list_beauty.setTextColor(getResources().getColor(R.color.hint));
							consultation_list_beauty.setBackgroundColor(getResources().getColor(R.color.blue_background));
							consultation_list_beauty_view.setBackgroundColor(getResources().getColor(R.color.blue_background));
						}else {
							consultation_list_health.setTextColor(getResources().getColor(R.color.hint));
							consultation_list_health.setBackgroundColor(getResources().getColor(R.color.blue_background));
							consultation_list_health_view.setBackgroundColor(getResources().getColor(R.color.blue_background));
							consultation_list_body_build.setTextColor(getResources().getColor(R.color.hint));
							consultation_list_body_build.setBackgroundColor(getResources().getColor(R.color.blue_background));
							consultation_list_body_build_view.setBackgroundColor(getResources().getColor(R.color.blue_background));
							consultation_list_beauty.setTextColor(getResources().getColor(R.color.hint));
							consultation_list_beauty.setBackgroundColor(getResources().getColor(R.color.blue_background));
							consultation_list_beauty_view.setBackgroundColor(getResources().getColor(R.color.blue_background));
						}
						xListView.setVisibility(View.VISIBLE);
						// A short page means no more data. With len 8, a reply of 8 rows keeps
						// load-more on, while 5 or 0 rows turn it off.
						if (datas.size()!=len) {
							xListView.setPullLoadEnable(false);
						}else {
							xListView.setPullLoadEnable(true);
						}
						// Page 1 replaces the rows; a later page is added to them.
						if (index == 1) adapter.getData().clear();
						adapter.setData(datas);
					}
				}
			}
		}, true);
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.consultation_list_back:
			onBackPressed();
			break;
		case R.id.consultation_list_search:
			// The search button toggles the dialog rather than only opening it.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}else {
				dialog.show();
			}
			break;
		case R.id.consultation_list_body_build:
			// Tapping the tab that is already current does nothing. Otherwise paging restarts at 1
			// for the new category.
			if (!typeName.equals("健身运动")) {
				index=1;
				setData(false,"健身运动");
			}
			break;
		case R.id.consultation_list_beauty:
			if (!typeName.equals("spa")) {
				index=1;
				setData(false,"spa");
			}
			break;
		case R.id.consultation_list_health:
			if (!typeName.equals("全面健康")) {
				index=1;
				setData(false,"全面健康");
			}
			break;
		case R.id.dialog_search_btn:
			// An empty or whitespace-only name shows a prompt toast and sends no request.
			if (dialog_input.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请输入您要查找的专家", 2000).show();
			}else {
				index=1;
				// When searching, the request does not send this type argument, but on success it
				// becomes typeName.
				setData(true,"搜索");
			}
			break;
		default:
			break;
		}
	} 
	
	private void initDialog() {
		// The dialog is built from the default display width, 48 dp converted through
		// Utils.dip2px, the search layout and the dialog theme. Its button is routed to this
		// activity's onClick.
		dialog = new MyDialog(this, getWindowManager().getDefaultDisplay()
				.getWidth(), Utils.dip2px(this, 48f), R.layout.dialog_search,
				R.style.Theme_dialog, 2); 
		dialog_input=(EditText)dialog.findViewById(R.id.dialog_search_input);
		dialog_btn=(RelativeLayout)dialog.findViewById(R.id.dialog_search_btn);
		dialog_btn.setOnClickListener(this);
	}


	@Override 
	public void onBackPressed() {
		// Sets the transition and finishes the activity directly, without calling the superclass
		// handler.
		overridePendingTransition(R.anim.out_to_left, R.anim.in_from_right);
		finish();
	}
}
