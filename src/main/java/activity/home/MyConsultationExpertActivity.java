/*
 * Shows two tabs of free-consultation messages in one paged XListView, switching the list between
 * expert2Adapter for tab 2 and expert3Adapter for tab 3. Each tab's loader posts to the same
 * service endpoint with a page number and a fixed page size. On a "0000" code it parses the reply
 * with fastjson and hands the rows to that tab's adapter. typeIndex, index and the data lists are
 * shared by the click handlers, the pull-to-refresh listener, the Handler and the network
 * callbacks, so a reload must reset index before asking for page 1. setIndex repaints the tab
 * headers from typeIndex.
 */
package activity.home;

import adapter.MyConsultationExpert2Adapter;
import adapter.MyConsultationExpert3Adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import application.BaseApplication;

import com.example.doemo.R;

import info.MyConsultationEcpert1Info;
import info.MyConsultationEcpert2Info;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import util.Callback;
import util.ServiceUtil;

import view.XListView;

public class MyConsultationExpertActivity extends Activity implements
		View.OnClickListener {

	private TextView my_consultation_export_2, my_consultation_export_2_view,
			my_consultation_export_3, my_consultation_export_3_view,
			my_consultation_export_back;

	private XListView xListView;
	private BaseApplication application;
	
	// selected tab: 2 or 3, 1 before any tab is selected
	private int typeIndex = 1;
	private MyConsultationExpert2Adapter expert2Adapter;
	private MyConsultationExpert3Adapter expert3Adapter;

	/**
	 * index is the 1-based page last requested and len the rows asked for per page; a reply with
	 * exactly len rows is taken to mean another page may follow.
	 */
	private int index = 1, len = 8;
	private List<MyConsultationEcpert1Info> datas1 = new ArrayList<>();
	private List<MyConsultationEcpert2Info> datas2 = new ArrayList<>();
	private List<MyConsultationEcpert2Info> datas3q = new ArrayList<>();
	private List<MyConsultationEcpert2Info> datas3a = new ArrayList<>();

	/**
	 * The Handler is passed to expert2Adapter, so it can post here; a message with what 1 clears
	 * tab 2's rows and reloads it from page 1, and other codes are ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				index = 1;
				expert2Adapter.getData().clear();
				setData2(true);
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_consultation_export);
		application = (BaseApplication) getApplication();
		init();
		initLinsener();

		// The tab-2 request goes out before typeIndex is set, so the headers show tab 2 at once;
		// the callback sets typeIndex 2 again when rows arrive.
		setData2(true);
		typeIndex = 2;
		setIndex();
	}

	private void init() {

		my_consultation_export_2_view = (TextView) findViewById(R.id.my_consultation_export_2_view);
		my_consultation_export_3_view = (TextView) findViewById(R.id.my_consultation_export_3_view);

		my_consultation_export_back = (TextView) findViewById(R.id.my_consultation_export_back);
		my_consultation_export_2 = (TextView) findViewById(R.id.my_consultation_export_2);
		my_consultation_export_3 = (TextView) findViewById(R.id.my_consultation_export_3);

		xListView = (XListView) findViewById(R.id.my_consultation_export_list);

		expert2Adapter = new MyConsultationExpert2Adapter(handler,datas2, this);
		expert3Adapter = new MyConsultationExpert3Adapter(datas3q, datas3a,
				this);
		xListView.setAdapter(expert2Adapter);
		xListView.setPullLoadEnable(false);
		// The list stays hidden until a successful reply with parsed rows makes it visible.
		xListView.setVisibility(View.GONE);

	}

	private void initLinsener() {
		my_consultation_export_back.setOnClickListener(this);
		my_consultation_export_2.setOnClickListener(this);
		my_consultation_export_3.setOnClickListener(this);

		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts at page 1 and clears the visible tab's rows before reloading,
				// so the new first page is not shown on top of old rows.
				index = 1;
				if (typeIndex == 2) {
					expert2Adapter.getData().clear();
					setData2(true);
				} else if (typeIndex == 3) {
					expert3Adapter.getDataQ().clear();
					expert3Adapter.getDataA().clear();
					setData3(true);
				}
			}

			@Override
			public void onLoadMore() {
				// index is raised before the request, and isF false makes setData2 or setData3
				// send index instead of 1, so the next page is fetched.
				index++;
				if (typeIndex == 2) {
					setData2(false);
				} else if (typeIndex == 3) {
					setData3(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_consultation_export_back:
			onBackPressed();
			break;
		case R.id.my_consultation_export_2:

			// Tapping the tab already shown does nothing; for tab 2, typeIndex and the headers
			// change only in setData2's callback once rows arrive.
			if (typeIndex != 2) {
				setData2(true);
			}
			break;
		case R.id.my_consultation_export_3:
			if (typeIndex != 3) {
				typeIndex = 3;
				setIndex();
				setData3(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * isF true means a first-page load: page 1 is requested whatever index holds, and on success
	 * the old rows are cleared and the adapter is set on the list again. Example: after two
	 * load-mores index is 3, but a tab switch with isF true still sends page 1 and resets index to
	 * 1.
	 */
	private void setData2(final boolean isF) {
		AjaxParams params = new AjaxParams();
		params.put("page", "" + (isF ? 1 : index));
		params.put("rows", "" + len);
		ServiceUtil.post("messageinf!freeAskList?", params, this,
				new Callback() {
					@Override
					public void done(Object obj) {
						// The spinners are stopped and the refresh time stamped on every reply,
						// error replies included, so the list never stays in a loading state.
						xListView.stopLoadMore();
						xListView.stopRefresh();
						xListView.setRefreshTime((String) DateFormat.format("yyyy-MM-dd kk:mm:ss",
										System.currentTimeMillis()));
						JSONObject object = (JSONObject) obj;
						// Any code other than "0000" shows the server's message and leaves the
						// list as it was.
						if (!object.optString("code").equals("0000")) {
							Toast.makeText(MyConsultationExpertActivity.this,
									object.optString("message"),2000).show();
						} else {
							if (isF) {
								index = 1;
								if (expert2Adapter != null) {

									datas2.clear();
									expert2Adapter.getData().clear();

								}

								// Setting the adapter again is what switches the list back to tab
								// 2 when tab 3 was showing.
								xListView.setAdapter(expert2Adapter);
							}
							datas2 = com.alibaba.fastjson.JSONObject.parseArray(
									object.optString("msgList"),
									MyConsultationEcpert2Info.class);
							// A null parse result only disables load-more; typeIndex, the headers
							// and the adapter data stay as they were.
							if (datas2 == null) {
								xListView.setPullLoadEnable(false);
							} else {
								typeIndex = 2;
								setIndex();
								xListView.setVisibility(View.VISIBLE);
								// Only a full page enables load-more: with len 8, a reply of 8
								// rows allows a further page, while one of 5 rows ends paging.
								if (datas2.size() != len) {
									xListView.setPullLoadEnable(false);
								} else {
									xListView.setPullLoadEnable(true);
								}
								expert2Adapter.setData(datas2);
							}
						}
					}
				}, isF);
	}

	/**
	 * Loads tab 3 the way setData2 loads tab 2, adding the current user's ID. msgList supplies the
	 * adapter's question list and list its answer list, and paging and the null check look at the
	 * question count only.
	 */
	private void setData3(final boolean isF) {
		AjaxParams params = new AjaxParams();
		params.put("page", "" + (isF ? 1 : index));
		params.put("rows", "" + len);
		params.put("userID", "" + application.getUser_2().getUserId());
		ServiceUtil.post("messageinf!freeAskList?", params, this,
				new Callback() {
					@Override
					public void done(Object obj) {
						xListView.stopLoadMore();
						xListView.stopRefresh();

						xListView.setRefreshTime((String) DateFormat.format("yyyy-MM-dd kk:mm:ss",
										System.currentTimeMillis()));
						JSONObject object = (JSONObject) obj;
						if (!object.optString("code").equals("0000")) {
							Toast.makeText(MyConsultationExpertActivity.this,
									object.optString("message"),2000).show();
						} else {
							if (isF) {

								index = 1;
								if (expert3Adapter != null) {

									datas3a.clear();
									expert3Adapter.getDataA().clear();
									datas3q.clear();
									expert3Adapter.getDataQ().clear();
								}
								xListView.setAdapter(expert3Adapter);
							}
							datas3q = com.alibaba.fastjson.JSONObject.parseArray(
									object.optString("msgList"),
									MyConsultationEcpert2Info.class);
							datas3a = com.alibaba.fastjson.JSONObject.parseArray(
									object.optString("list"),
									MyConsultationEcpert2Info.class);
							if (datas3q == null) {
								xListView.setPullLoadEnable(false);
							} else {
								typeIndex = 3;
								setIndex();
								xListView.setVisibility(View.VISIBLE);
								if (datas3q.size() != len) {
									xListView.setPullLoadEnable(false);
								} else {
									xListView.setPullLoadEnable(true);
								}
								expert3Adapter.setData(datas3q, datas3a);
							}

						}
					}
				}, isF);
	}

	/**
	 * typeIndex 1 greys both tab titles and hides both underline views; 2 or 3 gives that tab's
	 * title the main_title_hight colour, shows its underline and greys the other tab.
	 */
	private void setIndex() {
		if (typeIndex == 1) {
			my_consultation_export_2
					.setTextColor(getResources().getColor(R.color.hint));
			my_consultation_export_2_view.setVisibility(View.GONE);
			my_consultation_export_3
					.setTextColor(getResources().getColor(R.color.hint));
			my_consultation_export_3_view.setVisibility(View.GONE);
		} else if (typeIndex == 2) {
			my_consultation_export_2
					.setTextColor(getResources().getColor(
							R.color.main_title_hight));
			my_consultation_export_2_view.setVisibility(View.VISIBLE);
			my_consultation_export_3
					.setTextColor(getResources().getColor(R.color.hint));
			my_consultation_export_3_view.setVisibility(View.GONE);
		} else if (typeIndex == 3) {
			my_consultation_export_3
					.setTextColor(getResources().getColor(
							R.color.main_title_hight));
			my_consultation_export_3_view.setVisibility(View.VISIBLE);
			my_consultation_export_2
					.setTextColor(getResources().getColor(R.color.hint));
			my_consultation_export_2_view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
				// Sets the exit animations and closes the activity instead of the default back
				// handling.
				overridePendingTransition(R.anim.out_to_left, R.anim.in_from_right);
				finish();
	}
}
