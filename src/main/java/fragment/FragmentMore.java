/*
 * Builds the settings tab: the user's name, avatar and role label with a new-version marker, or a
 * login prompt when no one is logged in; a notification switch stored in the "set" preferences and
 * applied through JPush; the installed version label with an on-demand update check; and logout.
 * init runs when the view is first created and again in every onResume, so the screen picks up
 * changes made elsewhere, such as a login or the hasNewV flag set by FragmentHome. Every tap goes
 * through onClick, which sends logged-out users to LoginActivity whatever was tapped.
 */
package fragment;

import activity.Agreement;
import activity.LoginActivity;
import activity.myaccount.FeedBackActivity;
import activity.myaccount.MyAccountActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.BaseApplication;

import cn.jpush.android.api.JPushInterface;

import com.example.doemo.R;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import util.Callback;
import util.ServiceUtil;

public class FragmentMore extends Fragment implements View.OnClickListener {
	private View view;
	private TextView set_v, set_out, set_msg_selector;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private RelativeLayout set_v_layout, set_about, main_more_user,
			main_more_membership_card, main_more_apply_coaching,
			main_more_equipment_binding, main_more_feedback;
	private TextView main_more_name;
	private TextView main_more_profile;
	private ImageView main_more_photo;
	private View has_new_view;
	private LinearLayout no_user_layout;
	private BaseApplication application;
	/** 用于记录检查到的安装包地址 */
	private String url = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached, so a returning fragment reuses the same widgets and state instead of
		// inflating again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_more, null);
			application= (BaseApplication)getActivity().getApplication();
			init(view);
			initLinsener();
		}
		ViewGroup group = (ViewGroup) view.getParent();
		if (group != null) { // before addView it is necessary to remove any
			group.removeView(view); // the View from the old parent or else you
			// will get: IllegalStateException: The
			// specified child already has a parent. You
			// must call removeView() on the child's
			// parent first.
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// After the first creation the view exists, so each resume re-reads the user, preferences
		// and version label; on the first start init therefore runs twice.
		if (view != null) {
			init(view);
			initLinsener();
		}
	}

	private void init(View v) {
		has_new_view = (View) v.findViewById(R.id.has_new_view);
		main_more_name = (TextView) v.findViewById(R.id.main_more_name);
		main_more_profile = (TextView) v.findViewById(R.id.main_more_profile);
		main_more_photo = (ImageView) v.findViewById(R.id.main_more_photo);
		main_more_user = (RelativeLayout) v.findViewById(R.id.main_more_user);
		main_more_feedback = (RelativeLayout)v.findViewById(R.id.main_more_feedback);

		set_v = (TextView) view.findViewById(R.id.set_v);
		set_msg_selector = (TextView) view.findViewById(R.id.set_msg_selector);
		set_out = (TextView) view.findViewById(R.id.set_out);
		set_v_layout = (RelativeLayout) view.findViewById(R.id.set_v_layout);
		set_about = (RelativeLayout) view.findViewById(R.id.set_about);
		no_user_layout = (LinearLayout) view.findViewById(R.id.no_user_layout);
		// Logged out: the user-only layout and role label are hidden, and the name field shows the
		// login prompt over the default avatar.
		if (application.getUser_2() == null) {
			no_user_layout.setVisibility(View.GONE);
			main_more_profile.setVisibility(View.GONE);
			main_more_name.setText(getActivity().getResources().getString(
					R.string.click_login));
			main_more_photo.setImageDrawable(getActivity().getResources()
					.getDrawable(R.drawable.avatar));
		} else {
			// hasNewV is set by the version check in FragmentHome, so the marker shows only after
			// that reply has arrived.
			if (BaseApplication.hasNewV) {
				has_new_view.setVisibility(View.VISIBLE);
			} else {
				has_new_view.setVisibility(View.GONE);
			}
			// A head-picture path ending in "photo.jpg" is decoded from a local file; any other
			// value goes to finalBitmap.display.
			if (application.getUser_2().getHeadPicture()
					.endsWith("photo.jpg")) {

				 Bitmap bitmap = BitmapFactory.decodeFile(application.getUser_2().getHeadPicture()); 
				  
				main_more_photo.setImageBitmap(bitmap);
			} else {
				BaseApplication.finalBitmap.display(main_more_photo,
						application.getUser_2().getHeadPicture());
			}
			no_user_layout.setVisibility(View.VISIBLE);
			main_more_profile.setVisibility(View.VISIBLE);
			// Role labels exist only for types 2, 3, 5, 6, 8 and 9; for any other type the label
			// keeps the text it had before, since the widgets are reused.
			if (application.getUser_2().getUserType() == 2) {
				main_more_profile.setText(getResources().getString(
						R.string.profile_category));
			} else if (application.getUser_2().getUserType() == 3) {
				main_more_profile.setText(getResources().getString(
						R.string.profile_user));
			} else if (application.getUser_2().getUserType() == 5) {
				main_more_profile.setText(getResources().getString(
						R.string.profile_vip));
			} else if (application.getUser_2().getUserType() == 6) {
				main_more_profile.setText(getResources().getString(
						R.string.profile_beauty));
			} else if (application.getUser_2().getUserType() == 8) {
				main_more_profile.setText(getResources().getString(
						R.string.profile_coach));

			} else if (application.getUser_2().getUserType() == 9) {
				main_more_profile.setText(getResources().getString(
						R.string.profile_guwen));

			}
			main_more_name.setText(application.getUser_2().getName());

		}
		// The "msg" key defaults to true, so notifications show as on until the switch is first
		// used; the tag mirrors the stored value so toggleMsgSelector can read it without
		// reopening the preferences.
		preferences = getActivity().getSharedPreferences("set",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		set_msg_selector.setTag(preferences.getBoolean("msg", true));
		if (preferences.getBoolean("msg", true)) {
			set_msg_selector
					.setBackgroundResource(R.drawable.settings_switch_true);
		} else {
			set_msg_selector
					.setBackgroundResource(R.drawable.settings_switch_false);
		}
		/** 显示当前版本号 */
		checkVersion(false);

	}

	private void initLinsener() {
		set_msg_selector.setOnClickListener(this);
		set_out.setOnClickListener(this);
		set_v_layout.setOnClickListener(this);
		set_about.setOnClickListener(this);
		main_more_user.setOnClickListener(this);
		main_more_feedback.setOnClickListener(this);

	}

	/**
	 * Always writes "V" plus versionName to the label, so "1.2" shows as "V1.2". Only when isMsg
	 * is true is the server asked: a "1001" reply opens the returned url in a browsable VIEW
	 * intent, and any other reply shows the server's message in a toast.
	 */
	private void checkVersion(final boolean isMsg) {
		try {
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getActivity()
					.getPackageName(), 0);
			String version = info.versionName;
			set_v.setText("V" + version);
			if (isMsg) {
				AjaxParams params = new AjaxParams();
				params.put("version", version);
				ServiceUtil.post("appinf!checkVersion?", params, getActivity(),
						new Callback() {
							@Override
							public void done(Object obj) {
								JSONObject json = (JSONObject) obj;
								if (json.optString("code").equals("1001")) {
									url = json.optString("url");
									Intent intent1 = new Intent();
									intent1.setAction("android.intent.action.VIEW");
									intent1.addCategory(Intent.CATEGORY_DEFAULT);
									intent1.addCategory(Intent.CATEGORY_BROWSABLE);
									intent1.setData(Uri.parse(url));
									startActivity(intent1);
								} else {
									Toast.makeText(getActivity(),
											json.optString("message"), 2 * 1000)
											.show();
								}

							}
						}, true);
			}
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

	}

	/** 切换消息通知开关 */
	private void toggleMsgSelector() {
		// Relies on the Boolean tag set in init. The tag, background, stored "msg" value and JPush
		// state are flipped together, and commit writes the preference before returning, so the
		// next init reads the new value.
		boolean flag = (Boolean) set_msg_selector.getTag();
		if (flag) {
			set_msg_selector
					.setBackgroundResource(R.drawable.settings_switch_false);
			set_msg_selector.setTag(false);
			editor.putBoolean("msg", false);
			// 停止推送
			JPushInterface.stopPush(getActivity().getApplicationContext());

		} else {
			set_msg_selector
					.setBackgroundResource(R.drawable.settings_switch_true);
			set_msg_selector.setTag(true);
			editor.putBoolean("msg", true);
			JPushInterface.resumePush(getActivity().getApplicationContext());
		}
		editor.commit();
	}

	/** 点击事件 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// With no user, every control, including the switch, About and version check, leads to the
		// login screen.
		if (application.getUser_2() == null) {
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else {
			switch (v.getId()) {
			case R.id.set_v_layout:
				checkVersion(true);
				break;
			case R.id.set_msg_selector:
				toggleMsgSelector();
				break;
			case R.id.set_about:
				Intent intent2 = new Intent(getActivity(), Agreement.class);
				intent2.putExtra("content", getResources().getString(
						R.string.about_us_content));
				intent2.putExtra("title",
						getResources().getString(R.string.about_us));
				startActivity(intent2);
				break;

			case R.id.set_out:
				// Logout stops push delivery, clears the in-memory user and blanks all four stored
				// account fields before opening LoginActivity with the "flag" and "isToMain"
				// extras.
				JPushInterface.stopPush(getActivity().getApplicationContext());
				application.setUser(null);
				SharedPreferences preferences = getActivity()
						.getSharedPreferences("user", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("account", "");
				editor.putString("password", "");
				editor.putString("userID", "");
				editor.putString("userType", "");
				editor.commit();
				intent.setClass(getActivity(), LoginActivity.class);
				intent.putExtra("flag", false);
				intent.putExtra("isToMain", true);
				startActivity(intent);
				break;
			case R.id.main_more_user:
				intent.setClass(getActivity(), MyAccountActivity.class);
				startActivity(intent);
				break;
			case R.id.main_more_feedback:
				Intent intent3 = new Intent(getActivity(), FeedBackActivity.class);
				startActivity(intent3);
				break;
			}
		}

	}
}
