/*
 * Lists the clubs of a chosen area and opens a club's details when a row is tapped. Loading
 * happens in two stages. onCreate only requests the area map; when that succeeds, the callback
 * builds the views, the listeners, the first club request and the area popup, in that order,
 * because each later step uses arrays, the adapter or views that the earlier steps set. Picking an
 * area in the popup stores its index and requests the club list again, using the longitude and
 * latitude held by the application object.
 */
package activity.services;

import adapter.ClubCountryAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.BaseApplication;

import com.alibaba.fastjson.JSONArray;
import com.example.doemo.R;

import info.AppoinmentClubInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import util.Callback;
import util.ServiceUtil;
import util.Utils;

public class AppoinmentClubActivity extends Activity implements View.OnClickListener {
	private ListView appoinment_list;
	private RelativeLayout appoinment_club_back;
	private TextView appoinment_club_are_name;
	private AppoinmentClubAdapter adapter;
	private List<AppoinmentClubInfo> datas = new ArrayList<AppoinmentClubInfo>();
	private PopupWindow popupWindow;
	/**
	 * Area ids and names are filled together from one map, so clubsFlag[i] is the id of the area
	 * named clubs[i]. Both arrays are static, so they outlive this activity and are replaced on
	 * each area request.
	 */
	public static Integer[] clubsFlag;
	public static String[] clubs;
	private BaseApplication application;
	// 索引
	private int clubIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_club);
		application = (BaseApplication) getApplication();
		getClubCountry();

	}

	private void init() {
		appoinment_club_back = (RelativeLayout) findViewById(R.id.appoinment_club_back);// 返回
		appoinment_club_are_name = (TextView) findViewById(R.id.appoinment_club_are_name);// 选择地区
		appoinment_list = (ListView) findViewById(R.id.appionment_list);
		// The adapter starts out holding the same list object as the field datas.
		adapter = new AppoinmentClubAdapter(datas, this, appoinment_list);
		appoinment_list.setAdapter(adapter);
	}

	private void setData() {

		AjaxParams ajaxParams = new AjaxParams();
		// The area id is sent, not its name; the name goes into the header only after a successful
		// reply.
		ajaxParams.put("clubCountry", clubsFlag[clubIndex] + "");

		// The position is sent as longitude and dimension, both taken from the application object;
		// each row later shows the distance the server returns.
		ajaxParams.put("longitude", application.getLongitude());
		ajaxParams.put("dimension", application.getLatitude());
		ServiceUtil.post("appointinf!clubList?", ajaxParams,
				AppoinmentClubActivity.this, new Callback() {

					@Override
					public void done(Object obj) {
						JSONObject jsonObject = (JSONObject) obj;

						if (jsonObject.opt("code").equals("0000")) {
							appoinment_club_are_name.setText(clubs[clubIndex]);
							datas = JSONArray
									.parseArray(
											jsonObject.optString("clubList"),
											AppoinmentClubInfo.class);
							// By now the field datas already holds the newly parsed list, so clear
							// empties the adapter's previous list, not the new one; setData then
							// swaps in the new list and redraws.
							adapter.getData().clear();
							adapter.setData(datas);
						} else {
							Toast.makeText(AppoinmentClubActivity.this,
									jsonObject.optString("message"), 3000)
									.show();
						}

					}

				}, true);

	}

	private void initLinsener() {
		appoinment_club_are_name.setOnClickListener(this);
		appoinment_club_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.appoinment_club_back:
			onBackPressed();
			break;

		case R.id.appoinment_club_are_name:
			// Tapping the area name opens or closes the dropdown, which is pulled up by 10dp
			// converted to pixels by Utils.dip2px.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAsDropDown(v, 0, -Utils.dip2px(this, 10));
			}
			break;
		}
	}

	// 取出地区
	private void getClubCountry() {
		AjaxParams params = new AjaxParams();

		ServiceUtil.post("clubinf!getClubCountry?", params,
				AppoinmentClubActivity.this, new Callback() {

					@Override
					public void done(Object obj) {
						JSONObject jsonObject = (JSONObject) obj;
						if (jsonObject.optString("code").equals("0000")) {
							// HashMap iteration order is unspecified, and that order decides every
							// index shared by clubsFlag, clubs, the popup rows and clubIndex.
							Map<Object, String> map = com.alibaba.fastjson.JSONObject.parseObject(
									jsonObject.optString("clubCountrys"),
									HashMap.class);
							Set<Object> map_key = map.keySet();
							Iterator<Object> iterator = map_key.iterator();
							int index = 0;
							clubsFlag = new Integer[map.size()];
							clubs = new String[map.size()];
							while (iterator.hasNext()) {

								// The area ids are the object's keys, read as numbers.
								Object key = iterator.next();
								clubsFlag[index] = Integer.valueOf(key.toString());
								clubs[index] = map.get(key);
								index++;
							}
							// The views and listeners are only set up now, after the area arrays
							// exist: setData needs clubsFlag and the adapter, and initPopu needs
							// clubs.
							init();
							initLinsener();
							setData();
							initPopu();
						} else {
							Toast.makeText(AppoinmentClubActivity.this,
									jsonObject.optString("message"), 3000)
									.show();
						}
					}

				}, true);

	}

	private void initPopu() {
		View popupView = LayoutInflater.from(AppoinmentClubActivity.this)
				.inflate(R.layout.club_country, null);
		popupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		ListView listView = (ListView) popupView
				.findViewById(R.id.club_country_list);

		// The popup rows come straight from clubs, so a row's position is also its index into both
		// clubs and clubsFlag.
		ClubCountryAdapter adapter = new ClubCountryAdapter(this, clubs);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				popupWindow.dismiss();
				// The tapped position becomes the area index before that area's clubs are
				// requested.
				clubIndex = position;
				setData();

			}

		});
	}

	@Override
	public void onBackPressed() {
		// Applies the out_to_left and in_from_right transition before finishing.
		overridePendingTransition(R.anim.out_to_left, R.anim.in_from_right);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a failed area request, in which case the popup was never built; a
		// popup still showing is dismissed along with the activity.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * Adapter for the club rows; it draws whatever list it holds, and each row opens
	 * ClubDetailsActivity for its club.
	 */
	public class AppoinmentClubAdapter extends BaseAdapter {
		private List<AppoinmentClubInfo> datas = new ArrayList<AppoinmentClubInfo>();
		private Activity context;

		public AppoinmentClubAdapter(List<AppoinmentClubInfo> datas,
				Activity context, ListView listView) {
			this.datas = datas;
			this.context = context;
		}

		public void setData(List<AppoinmentClubInfo> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		public List<AppoinmentClubInfo> getData() {
			return datas;
		}

		@Override
		public int getCount() {
			// A null list is drawn as no rows.
			return datas == null ? 0 : datas.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			// Row views are recycled: only a new convertView is inflated and given a Holder in its
			// tag, and later calls reuse both.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_appoinment_club, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.appoinment_club_img);// 俱乐部图片
				holder.name = (TextView) convertView
						.findViewById(R.id.appoinment_club_name);// 俱乐部名
				holder.distance = (TextView) convertView
						.findViewById(R.id.appoinment_club_distance);// 距离
				holder.phone = (TextView) convertView
						.findViewById(R.id.appoinment_club_phone);// 俱乐部电话
				holder.address = (TextView) convertView
						.findViewById(R.id.appoinment_club_address);// 俱乐部地址
				holder.dis_layout = (RelativeLayout) convertView
						.findViewById(R.id.appoinment_club_dis_layout);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			AppoinmentClubInfo info = datas.get(position);
			// A missing or empty picture clears the image, so a recycled row does not keep the
			// previous club's picture; otherwise finalBitmap loads the picture address.
			if (info.getBreviaryPictures() == null
					|| info.getBreviaryPictures().equals("")) {
				holder.img.setImageBitmap(null);
			} else {
				BaseApplication.finalBitmap.display(holder.img,
						info.getBreviaryPictures());
			}
			holder.img.setTag(position);
			holder.name.setText(info.getClubName());
			holder.phone.setText(info.getClubTel());
			holder.address.setText(info.getClubAddress());
			// A distance that is null, empty or "0" hides the distance area; any other value is
			// shown with a km suffix, so "2.5" becomes "2.5km".
			if (info.getDistance() == null
					|| info.getDistance().equals("0")
					|| info.getDistance().equals("")) {
				holder.dis_layout.setVisibility(View.GONE);
			} else {
				holder.dis_layout.setVisibility(View.VISIBLE);
				holder.distance.setText(info.getDistance() + "km");
			}
			// A fresh listener is set on every bind, so a recycled row opens the club now at this
			// position, passed as the 'club' extra.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ClubDetailsActivity.class);
					intent.putExtra("club", datas.get(position));
					startActivity(intent);
				}
			});

			return convertView;
		}

		class Holder {
			ImageView img;
			TextView name, phone, address, distance;
			RelativeLayout dis_layout;
		}

	}

}
