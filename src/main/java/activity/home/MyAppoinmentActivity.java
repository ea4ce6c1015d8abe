/*
 * Lists the signed-in user's appointments page by page and lets the user act on each one: comment,
 * cancel, confirm the other party arrived, or confirm arrival by scanning a QR code. Pages of rows
 * items are requested with index as the page number. The inner adapter owns the accumulated list
 * and appends each page. The activity clears it and reloads from page 1 after a successful update
 * or a result code of 100. Row buttons carry a type tag that flows through showConfirmDialog into
 * send, except type 4, which first starts the scanner and resumes in onActivityResult using
 * scanIndex.
 */
package activity.home;

import activity.services.AppoinmentClubActivity;
import activity.services.CommentCoachActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.BaseApplication;

import com.alibaba.fastjson.JSONArray;
import com.example.doemo.R;
import com.google.zxing.CaptureActivity;

import info.ClubProjectInfo;
import info.MyAppoinmentInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import util.BlowfishUtils;
import util.Callback;
import util.ServiceUtil;

import view.MyLoadListView;

/**
 * @Description: 我的预约
 */
public class MyAppoinmentActivity extends Activity {
	private RelativeLayout back;
	private MyLoadListView list;
	private MyAppoinmentAdapter adapter;
	/**
	 * Holds only the last page parsed by setAppoinmentData; the rows on screen live in the
	 * adapter's own list.
	 */
	private List<MyAppoinmentInfo> datas = new ArrayList<MyAppoinmentInfo>();
	private BaseApplication application;
	/**
	 * Page number sent to the server, starting at 1; load-more increments it before fetching and a
	 * refresh resets it to 1.
	 */
	private int index = 1;
	/**
	 * Page size, also passed to list.setState together with the count received.
	 */
	private int rows = 7;
	// 扫描二维码确认到店的预约位置
	private int scanIndex = 0;
	// 私教中选择的服务
	private int productIndex = 0;
	private RelativeLayout to_appoinment_layout;
	// 获取不同私教中不同服务id和名称
	private String[] productName;
	/**
	 * Parallel to productName: the item chosen at productIndex gives the productId sent when a
	 * type-8 user confirms arrival.
	 */
	private String[] productId;
	/**
	 * Shown in place of the list when no appointment has been loaded.
	 */
	private RelativeLayout my_appoinment_no_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_appoinment);
		application = (BaseApplication) getApplication();

		init();
	}

	private void init() {
		back = (RelativeLayout) findViewById(R.id.my_appointment_back);
		to_appoinment_layout = (RelativeLayout) findViewById(R.id.to_appoinment_layout);
		to_appoinment_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAppoinmentActivity.this,
						AppoinmentClubActivity.class);
				startActivity(intent);

			}
		});
		my_appoinment_no_layout = (RelativeLayout) findViewById(R.id.my_appoinment_no_layout);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
		list = (MyLoadListView) findViewById(R.id.my_appoinment_list);
		adapter = new MyAppoinmentAdapter(this);
		list.setAdapter(adapter);
		// Each load-more request asks for the next page without the loading dialog.
		list.SetMyLoadListener(new MyLoadListView.MyLoadListener() {
			@Override
			public void OnLoadMore() {
				index++;
				setAppoinmentData(false);
			}
		});
		// The adapter is still empty here, so this passes 0 rows with the page size.
		list.setState(adapter.getCount(), rows);
		setAppoinmentData(true);
	}

	/**
	 * 获取我的预约信息
	 * 
	 * @param hasDio 是否显示加载框
	 */
	private void setAppoinmentData(boolean hasDio) {
		AjaxParams params = new AjaxParams();
		params.put("page", index + "");
		params.put("rows", rows + "");
		// userID, appointType and clubID all come from the user held by BaseApplication, so the
		// list is scoped to that user's type and organization.
		params.put("userID", application.getUser_2().getUserId() + "");
		params.put("appointType", application.getUser_2().getUserType() + "");
		params.put("clubID", application.getUser_2().getOrganizeId() + "");
		ServiceUtil.post("appointinf!getUserAppoint?", params, this,
				new Callback() {

					@Override
					public void done(Object obj) {
						// Loading is stopped on every response, success or error, before the code
						// is checked.
						list.stopLoadMore(false);
						JSONObject object = (JSONObject) obj;
						if (object.optString("code").equals("0000")) {
							// Code "0000" means success. A page that parses to null leaves the
							// adapter untouched and reports 0 rows below.
							datas = JSONArray.parseArray(
									object.optString("appointList"),
									MyAppoinmentInfo.class);
							// An empty later page keeps the rows already shown.
							if (datas != null && datas.size() != 0 || adapter.getCount() != 0) {
								list.setVisibility(View.VISIBLE);
								my_appoinment_no_layout
										.setVisibility(View.GONE);
							} else {
								list.setVisibility(View.GONE);
								my_appoinment_no_layout
										.setVisibility(View.VISIBLE);
							}
							// setData appends, so each page goes below the rows already held; a
							// refresh clears the adapter first.
							if (datas != null) {
								adapter.setData(datas);
							}
							// Receives the size of this page, not the total, e.g. 3 when 3 rows
							// come back on a 7-row page.
							list.setState(datas == null ? 0 : datas.size(), rows);
						} else {
							// A failed page is asked for again by the next load-more.
							if (index > 1) index--;
							Toast.makeText(MyAppoinmentActivity.this,
									object.optString("message"), 3000).show();
						}
					}
				}, hasDio);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 100 from any launched screen, such as the comment screen started with request 10,
		// empties the adapter and reloads from page 1.
		if (resultCode == 100) {

			index = 1;
			adapter.getData().clear();
			adapter.notifyDataSetChanged();
			setAppoinmentData(true);
		} else if (resultCode == RESULT_OK && requestCode == 1000) {
			if (data == null) {
				Toast.makeText(this, "请扫描正确的二维码", 3000).show();
			} else {
				String result = data.getExtras().getString("result");
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(this, "二维码扫描出错啦,请重新扫描", 3000).show();
				} else {
					// The scan counts only if BlowfishUtils decrypts it to exactly "scan_code";
					// then the appointment remembered in scanIndex is updated as type 4.
					if (BlowfishUtils.decryptString(result) != null) {
						if (BlowfishUtils.decryptString(result).equals(
								"scan_code")) {
							adapter.send("4", scanIndex, this);
						} else {
							Toast.makeText(this, "请扫描正确的二维码", 3000).show();

						}
					} else {
						Toast.makeText(this, "请扫描正确的二维码", 3000).show();

					}

				}
			}
		}
	}

	/**
	 * Holds every row loaded so far and builds each row's status text, action buttons and details
	 * from its MyAppoinmentInfo.
	 */
	class MyAppoinmentAdapter extends BaseAdapter {
		private List<MyAppoinmentInfo> datas = new ArrayList<MyAppoinmentInfo>();
		private Activity context;

		public MyAppoinmentAdapter(Activity context) {
			this.context = context;
		}

		public void setData(List<MyAppoinmentInfo> datas) {
			// Appends rather than replaces; the list passed in must be non-null, since addAll
			// throws on null.
			this.datas.addAll(datas);
			notifyDataSetChanged();
		}

		/**
		 * Returns the live list, so clearing it from the activity empties the adapter;
		 * notifyDataSetChanged must follow.
		 */
		public List<MyAppoinmentInfo> getData() {
			return datas;
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas == null ? null : datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder = null;
			// New rows inflate the layout and cache their views in a Holder stored as the tag;
			// recycled rows reuse it.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_my_appoinment, null);
				holder.number = (TextView) convertView
						.findViewById(R.id.item_my_appoinment_number);
				holder.state = (TextView) convertView
						.findViewById(R.id.item_my_appoinment_state);
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.item_my_appoinment_project_layout);
				holder.wayLayout = (RelativeLayout) convertView
						.findViewById(R.id.on_way_layout);
				holder.wayTime = (TextView) convertView
						.findViewById(R.id.item_my_appoinment_on_way);
				holder.project = (TextView) convertView
						.findViewById(R.id.item_my_appoinment_project);
				holder.store = (TextView) convertView
						.findViewById(R.id.item_my_appoinment_store);
				holder.time = (TextView) convertView
						.findViewById(R.id.item_my_appoinment_time);
				holder.coach_text = (TextView) convertView
						.findViewById(R.id.item_my_appoinment_coach_text);
				holder.coach = (TextView) convertView
						.findViewById(R.id.item_my_appoinment_coach);
				holder.scan_code = (TextView) convertView
						.findViewById(R.id.item_my_appoinment_saomiao_btn);
				holder.btn = (TextView) convertView
						.findViewById(R.id.item_my_appoinment_btn);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			MyAppoinmentInfo info = datas.get(position);
			// Status codes 1 to 5 pick the state text and color; getStatus must not be null, since
			// equals is called on it.
			if (info.getStatus().equals("1")) {
				holder.state.setText(context.getResources().getString(
						R.string.service_wait));
				holder.state
						.setTextColor(context.getResources().getColor(
								R.color.hint));
			} else if (info.getStatus().equals("2")) {
				holder.state.setText(context.getResources().getString(
						R.string.service_ok));
				holder.state.setTextColor(context.getResources().getColor(
						R.color.main_title_hight));
			} else if (info.getStatus().equals("3")) {
				holder.state.setText(context.getResources().getString(
						R.string.service_cancel));
				holder.state.setTextColor(context.getResources().getColor(
						R.color.red));
			} else if (info.getStatus().equals("4")) {
				holder.state.setText(context.getResources().getString(
						R.string.payed));
				holder.state.setTextColor(context.getResources().getColor(
						R.color.main_title_hight));
			} else if (info.getStatus().equals("5")) {
				holder.state.setText(context.getResources().getString(
						R.string.shuangyue));

				holder.state.setTextColor(context.getResources().getColor(
						R.color.red));

			}
			// The action button serves one purpose at a time. When commentStatus is "0" it becomes
			// the comment button with tag "1", even if cancelStatus is also "0"; otherwise it
			// becomes cancel with tag "2". The click listener reads the tag to decide what to do.
			if (info.getCommentStatus().equals("0")
					|| info.getCancelStatus().equals("0")) {

				if (info.getCommentStatus().equals("0")) {
					holder.btn.setTag("1");
					holder.btn.setText(info.getComment());
					holder.btn.setTextColor(context.getResources().getColor(
							R.color.main_title_hight));
					holder.btn.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.yuanjiao_5dp_lvbian_baidi));
				} else {
					holder.btn.setTag("2");
					holder.btn.setText(info.getCancel());
					holder.btn
							.setBackgroundDrawable(context
									.getResources()
									.getDrawable(
											R.drawable.yuanjiao_5dp_orangebian_baidi));
					holder.btn.setTextColor(context.getResources().getColor(
							R.color.activitys_item_title));
				}
				holder.btn.setVisibility(View.VISIBLE);

			} else {
				holder.btn.setVisibility(View.GONE);

			}

			// The second button uses the same scheme: confirmStatus "0" gives tag "3", confirming
			// the other party arrived, and takes priority over smConfirmStatus "0", tag "4", which
			// confirms by QR scan.
			if (info.getConfirmStatus().equals("0")
					|| info.getSmConfirmStatus().equals("0")) {

				if (info.getConfirmStatus().equals("0")) {
					holder.scan_code.setTag("3");
					holder.scan_code.setText(info.getConfirm());
				} else {
					holder.scan_code.setTag("4");
					holder.scan_code.setVisibility(View.VISIBLE);
					holder.scan_code.setText(info.getSmConfirm());
				}
				holder.scan_code.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.yuanjiao_5dp_lvbian_baidi));
				holder.scan_code.setTextColor(context.getResources().getColor(
						R.color.main_title_hight));
				holder.scan_code.setVisibility(View.VISIBLE);
			} else {
				holder.scan_code.setVisibility(View.GONE);

			}
			holder.number.setText(info.getAppointNo());
			// User types 6, 8 and 9 see who made the appointment. Other users see the provider,
			// labelled as coach for appointType "8" or beautician for "6".
			if (application.getUser_2().getUserType() == 6
					|| application.getUser_2().getUserType() == 8
					|| application.getUser_2().getUserType() == 9) {
				holder.coach_text.setText(context.getResources().getString(
						R.string.appoinment_user));
				holder.coach.setText(info.getAppointName());
			} else {
				if (info.getAppointType().equals("8")) {
					holder.coach_text.setText(context.getResources().getString(
							R.string.appoinment_coach_1));
				} else if (info.getAppointType().equals("6")) {
					holder.coach_text.setText(context.getResources().getString(
							R.string.appoinment_beautician));
				}
				holder.coach.setText(info.getToName());
			}
			holder.time.setText(info.getAppointTime());
			if (info.getProductName() != null
					&& !info.getProductName().equals("")) {
				holder.layout.setVisibility(View.VISIBLE);
				holder.project.setText(info.getProductName());
			} else {
				holder.layout.setVisibility(View.GONE);
			}
			// 当路途时间为空时，左侧标题和路途时间，都隐藏
			if (application.getUser_2().getUserType() == 8
					&& info.getRoadTime() != null && !info.getRoadTime().equals("")) {
				holder.wayLayout.setVisibility(View.VISIBLE);
				// roadTime is multiplied by 60 and truncated: "1.5" gives 90, shown as "90分钟". A
				// non-numeric value makes parseFloat throw.
				int timeInt = (int) (Float.parseFloat(info.getRoadTime()) * 60);
				holder.wayTime.setText(timeInt + "分钟");
			} else {
				holder.wayLayout.setVisibility(View.GONE);
			}
			holder.store.setText(info.getClubName());
			// Listeners are set again on every bind so they capture this row's position.
			holder.btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (v.getTag().toString().equals("1")) {
						Intent intent = new Intent(context,
								CommentCoachActivity.class);
						intent.putExtra("coachID", datas.get(position)
								.getToUser());
						intent.putExtra("appointNo", datas.get(position)
								.getAppointNo());
						// Request code 10; the list reloads only if the comment screen returns
						// result 100.
						startActivityForResult(intent, 10);
					} else if (v.getTag().toString().equals("2")) {
						showConfirmDialog("2", context, position);
					}
				}

			});
			holder.scan_code.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getTag().toString().equals("3")) {
						// A type-8 user must pick a fitness item before confirming, so the items
						// with productType 8 are fetched first, up to 100 on page 1.
						if (application.getUser_2().getUserType() == 8) {

							AjaxParams params = new AjaxParams();
							params.put("page", 1 + "");
							params.put("rows", 100 + "");
							params.put("productType", "8");
							ServiceUtil.post("appointinf!getAppointItems?",
									params, context, new Callback() {

										@Override
										public void done(Object obj) {
											JSONObject object = (JSONObject) obj;
											if (object.optString("code").equals(
													"0000")) {
												List<ClubProjectInfo> datas = JSONArray
														.parseArray(
																object.optString("appointItems"),
																ClubProjectInfo.class);
												// productName and productId are filled in the same
												// order, so a dialog index maps to the matching id
												// in send.
												productName = new String[datas
														.size()];
												productId = new String[datas
														.size()];
												for (int i = 0; i < datas
														.size(); i++) {
													productName[i] = datas
															.get(i).getName();
													productId[i] = datas.get(i)
															.getProductId();
												}
												new AlertDialog.Builder(context)
														.setTitle("请选择健身项目")
														.setSingleChoiceItems(
																productName,
																0,
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();

																		// The chosen index is stored before the confirm
																		// dialog opens, because send reads productIndex when
																		// type 3 is sent.
																		productIndex = which;
																		showConfirmDialog("3",
																				context,
																				position);
																	}
																})
														.setNeutralButton("取消",
																null).show();

											} else {
												Toast.makeText(context,
														object.optString("message"),
														2000).show();

											}
										}
									}, true);
						} else {
							showConfirmDialog("3", context, position);
						}
					} else {
						// Any other tag here is "4", which asks before starting the scanner.
						showConfirmDialog("4", context, position);
					}

				}
			});

			return convertView;
		}

		/**
		 * 提示框 type 2为取消，3为确认对方已到店，4为扫描二维码确认到店
		 */
		private void showConfirmDialog(final String type, final Activity context,
				final int position) {
			// Shows a yes/no dialog whose message matches the type; the yes button carries the
			// type as its tag.
			final Dialog dialog = new Dialog(context, R.style.MyDialog);
			dialog.setContentView(R.layout.my_dialog);

			TextView content = (TextView) dialog
					.findViewById(R.id.dialog_content);
			if (type.equals("2")) {
				content.setText("确定要取消吗？");
			} else if (type.equals("3")) {
				content.setText("确定对方已到店？");
			} else if (type.equals("4")) {
				content.setText("是否启用二维码扫描，确认到店？");
			}
			TextView no = (TextView) dialog.findViewById(R.id.dialog_no);
			TextView yes = (TextView) dialog.findViewById(R.id.dialog_yes);
			yes.setTag(type);
			yes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// 类型4时启动二维码扫描确认到店
					if (v.getTag().toString().equals("4")) {
						// The row position is kept in scanIndex because the scan result arrives
						// later in onActivityResult, which then sends type 4 for it.
						scanIndex = position;
						startActivityForResult(new Intent(context,
								CaptureActivity.class), 1000);
					} else {
						send(v.getTag().toString(), position, context);

					}
				}
			});
			no.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		/**
		 * Posts an update for the appointment at position. Type "2" cancels with operate 3 as the
		 * current user. Type "3" confirms arrival with operate 2 as the appointment's fromUser,
		 * adding productId[productIndex] for type-8 users. Type "4" confirms with operate 2 as the
		 * current user. Any other type sends only appointNo.
		 */
		public void send(final String type, int position, final Activity context) {
			AjaxParams params = new AjaxParams();
			if (type.equals("2")) {
				params.put("userID", application.getUser_2().getUserId() + "");
				params.put("operate", "3");
			} else if (type.equals("3")) {

				params.put("userID", datas.get(position).getFromUser());
				if (application.getUser_2().getUserType() == 8) {

					// productId is filled only by the item selection dialog, so for type-8 users
					// that dialog must have run first.
					params.put("productId", productId[productIndex]);
				}
				params.put("operate", "2");

			} else if (type.equals("4")) {
				params.put("userID", application.getUser_2().getUserId() + "");

				params.put("operate", "2");
			}

			params.put("appointNo", datas.get(position).getAppointNo());
			ServiceUtil.post("appointinf!updateAppoint?", params, context,
					new Callback() {
						@Override
						public void done(Object obj) {
							JSONObject object = (JSONObject) obj;
							// The server message is shown on success and failure alike; only
							// "0000" triggers a reload from page 1.
							Toast.makeText(MyAppoinmentActivity.this,
									object.optString("message"), 5000).show();
							if (object.optString("code").equals("0000")) {
								index = 1;
								adapter.getData().clear();
								adapter.notifyDataSetChanged();
								setAppoinmentData(true);
							}
						}
					}, true);

		}

		/**
		 * Caches a row's views so getView skips repeated findViewById lookups on recycled rows.
		 */
		class Holder {
			TextView number, state, wayTime, project, store, time, coach_text,
					coach, btn, scan_code;
			RelativeLayout layout, wayLayout;
		}
	}
}
