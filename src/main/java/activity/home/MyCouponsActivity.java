/*
 * Shows the signed-in user's coupons in a pull-to-refresh list. onCreate builds the list and
 * adapter through init() before the first setData(true) request, because the response callback
 * writes into both. Each successful response replaces the adapter's rows with the parsed coupons.
 * Pull-to-refresh repeats the same request with false as the last ServiceUtil.post argument, and
 * load-more stays switched off.
 */
package activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import application.BaseApplication;

import com.alibaba.fastjson.JSONArray;
import com.example.doemo.R;

import info.CouponsInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import util.Callback;
import util.ServiceUtil;

import view.XListView;

public class MyCouponsActivity extends Activity {
	
	/**
	 * Lets the anonymous callbacks and the inner adapter reach this activity as a Context.
	 */
	private Activity activity = this;
	
	private CouponsAdapter adapter;
	
	private XListView digital_coupons_listview;
	
	/**
	 * Starts as the same list object the adapter is built with. setData later rebinds this field
	 * to each parsed response, while the adapter keeps its original list.
	 */
	private List<CouponsInfo> datas = new ArrayList<CouponsInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_my_coupons);
	    
	    init();
	    setData(true);
	    
	    findViewById(R.id.digital_coupons_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void init(){
		digital_coupons_listview = (XListView) findViewById(R.id.digital_coupons_listview);
		digital_coupons_listview.setPullRefreshEnable(true);
		// The request carries no page parameters, so the load-more footer stays off.
		digital_coupons_listview.setPullLoadEnable(false);
		adapter = new CouponsAdapter(datas);
		digital_coupons_listview.setAdapter(adapter);
		digital_coupons_listview.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				setData(false);
			}
			
			@Override
			public void onLoadMore() {}
		});
		
	}
	//获取数据
	private void setData(boolean havePro){
		// Fetches all of the user's coupons in one request. The callback ends both the refresh and
		// load-more states whatever the response, and stamps the refresh time, where kk gives
		// hours 1 to 24. On code "0000" it parses the "userCoupon" array into CouponsInfo objects.
		AjaxParams params = new AjaxParams();
		params.put("userID", BaseApplication.user.getUserId()+"");
		
		ServiceUtil.post("userinf!getUserCoupons?", params, activity, new Callback() {
			
			@Override
			public void done(Object obj) {
				digital_coupons_listview.stopLoadMore();
				digital_coupons_listview.stopRefresh();
				digital_coupons_listview.setRefreshTime((String) DateFormat.format("yyyy-MM-dd kk:mm:ss", System.currentTimeMillis()));
				JSONObject jsonObject = (JSONObject) obj;
				if (jsonObject.optString("code").equals("0000")) {
					datas = JSONArray.parseArray(jsonObject.optString("userCoupon"), CouponsInfo.class);
					
					// The adapter's setData only appends, so clearing first makes a refresh
					// replace the rows: three coupons refreshed twice stay three rows, not six.
					adapter.getData().clear();
					adapter.setData(datas);
				}
				else {
					// Any other code shows the server's message and keeps load-more disabled,
					// leaving the existing rows on screen.
					Toast.makeText(activity, jsonObject.optString("message"), 2000).show();
					digital_coupons_listview.setPullLoadEnable(false);
				}
			}
		}, havePro);
	}
	
	
	//适配器
	class CouponsAdapter extends BaseAdapter {
		private List<CouponsInfo> datas = new ArrayList<CouponsInfo>();
		
		public CouponsAdapter(List<CouponsInfo> datas) {
			this.datas = datas;
		}
		
		/**
		 * Appends to the backing list rather than replacing it, then redraws the list.
		 */
		public void setData(List<CouponsInfo> datas) {
			this.datas.addAll(datas);
			notifyDataSetChanged();
		}
		public List<CouponsInfo> getData() {
			return datas;
		}

		@Override
		public int getCount() {
			// A null backing list shows as an empty list.
			return datas == null?0:datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas == null? null:datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Inflates the row and looks up its seven views only when no recycled row is passed
			// in. Recycled rows reuse the Holder stored in their tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_digital_coupons, null);
				holder.coupons_state = (TextView) convertView.findViewById(R.id.coupons_state);
				holder.coupons_fuhao = (TextView) convertView.findViewById(R.id.coupons_fuhao);
				holder.coupons_price = (TextView) convertView.findViewById(R.id.coupons_price);
				holder.coupons_name = (TextView) convertView.findViewById(R.id.coupons_name);
				holder.coupons_start = (TextView) convertView.findViewById(R.id.coupons_start);
				holder.coupons_end = (TextView) convertView.findViewById(R.id.coupons_end);
				holder.coupons_explain = (TextView) convertView.findViewById(R.id.coupons_explain);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			
			CouponsInfo info = datas.get(position);
			
			holder.coupons_price.setText(info.getPrice());
			holder.coupons_name.setText(info.getName());
			holder.coupons_start.setText("开始时间  "+info.getStartDate());
			holder.coupons_end.setText("结束时间  "+info.getEndDate());
			holder.coupons_explain.setText("使用说明  "+info.getDescribtion());
			
			// Status "0" draws the sign, price and state strip in the muted colours. Any other
			// status string uses the highlight colours.
			if (info.getStatus().equals("0")) {
				holder.coupons_fuhao.setTextColor(activity.getResources().getColor(R.color.hint));
				holder.coupons_price.setTextColor(activity.getResources().getColor(R.color.activitys_item_title));
				holder.coupons_state.setBackgroundColor(activity.getResources().getColor(R.color.activitys_item_title));
			}else {
				holder.coupons_fuhao.setTextColor(activity.getResources().getColor(R.color.change));
				holder.coupons_price.setTextColor(activity.getResources().getColor(R.color.change));
				holder.coupons_state.setBackgroundColor(activity.getResources().getColor(R.color.coupons));
			}
			
			return convertView;
		}
		/**
		 * Per-row cache of the TextViews, so scrolling skips repeated findViewById calls.
		 */
		class Holder{
			TextView coupons_state;
			TextView coupons_fuhao;
			TextView coupons_price;
			TextView coupons_name;
			TextView coupons_start;
			TextView coupons_end;
			TextView coupons_explain;
		}
	}
}
