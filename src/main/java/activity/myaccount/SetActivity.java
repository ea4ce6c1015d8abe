/*
 * Settings screen that turns push messages on or off, checks for a newer app version and signs the
 * user out. onCreate reads the 'set' preferences to draw the message switch, builds the update
 * dialog in advance and fills in the installed version name without any network call. Tapping the
 * version row posts that name to the server; code 1001 stores the returned download url and shows
 * the dialog, whose confirm button opens that url. Sign-out clears the in-memory user and the
 * saved account and password before returning to LoginActivity.
 */
package activity.myaccount;

import activity.LoginActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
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

/**
 * 设置界面
 */
public class SetActivity extends Activity implements
		android.view.View.OnClickListener {
	/**
	 * The switch's current state is kept as a Boolean in this view's tag; toggleMsgSelector reads
	 * it and flips it.
	 */
	private TextView set_msg_selector;
	private Dialog dialog;
	/**
	 * Editor for the 'set' file, created once in onCreate and reused by every toggle.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	private TextView set_out,set_v;
	private RelativeLayout set_v_layout;
	private RelativeLayout set_about;
	private BaseApplication application;
	/**
	 * Download address from the last version check that reported an update; it stays empty until
	 * such a check succeeds.
	 */
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);

		findViewById(R.id.set_back).setOnClickListener(this);

		application = (BaseApplication) getApplication();
		preferences = this.getSharedPreferences("set", 0);
		editor = preferences.edit();

		set_v = (TextView) findViewById(R.id.set_v);
		
		set_msg_selector = (TextView) findViewById(R.id.set_msg_selector);
		set_msg_selector.setOnClickListener(this);
		// The tag and the background both come from the stored 'msg' value, which defaults to
		// true, so a first run shows messages as on.
		set_msg_selector.setTag(preferences.getBoolean("msg", true));
		if (preferences.getBoolean("msg", true)) {
			set_msg_selector
					.setBackgroundResource(R.drawable.settings_switch_true);
		} else {
			set_msg_selector
					.setBackgroundResource(R.drawable.settings_switch_false);
		}

		set_out = (TextView) findViewById(R.id.set_out);
		set_out.setOnClickListener(this);

		set_v_layout = (RelativeLayout) findViewById(R.id.set_v_layout);
		set_v_layout.setOnClickListener(this);

		set_about = (RelativeLayout) findViewById(R.id.set_about);
		set_about.setOnClickListener(this);
		
		// The dialog has to exist before any version check, because the check's callback only
		// calls show on it.
		initDialog();
		// With false, only the version label is filled in; opening the screen sends no request.
		checkVersion(false);
	}
	
	// 版本弹出框
	private void initDialog() {
		dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.my_dialog);
		TextView title = (TextView) dialog.findViewById(R.id.dialog_content);
		title.setText(getResources().getString(R.string.new_version));
		TextView no = (TextView) dialog.findViewById(R.id.dialog_no);
		TextView yes = (TextView) dialog.findViewById(R.id.dialog_yes);
		yes.setText(getResources().getString(R.string.ok));
		yes.setOnClickListener(this);
		no.setOnClickListener(this);
	}

	// 检测版本
	private void checkVersion(final boolean isMsg) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			String version = pi.versionName;
			set_v.setText("V" + version);
			if (isMsg) {
				AjaxParams params = new AjaxParams();
				params.put("version", version);
				ServiceUtil.post("appinf!checkVersion?", params, this,
						new Callback() {
							@Override
							public void done(Object obj) {
								JSONObject jsonObject = (JSONObject) obj;
								// 1001 is the only code treated as an available update; every
								// other code, including success, only toasts the server message.
								if (jsonObject.optString("code").equals("1001")) {
									url = jsonObject.optString("url");
									dialog.show();
								} else {
									Toast.makeText(SetActivity.this,
											jsonObject.optString("message"),
											2000).show();
								}
							}

						}, true);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void toggleMsgSelector() {
		// The cast relies on onCreate having set the tag. Each tap writes the new state to the
		// view tag, the background, the preferences and JPush together, so all four stay in step.
		boolean isClick = (Boolean) set_msg_selector.getTag();
		if (isClick) {
			set_msg_selector
					.setBackgroundResource(R.drawable.settings_switch_false);
			set_msg_selector.setTag(false);
			editor.putBoolean("msg", false);
			// stopPush and resumePush are called on the application context, so they turn JPush
			// delivery off or on for the whole app.
			JPushInterface.stopPush(getApplicationContext());
		} else {
			set_msg_selector
					.setBackgroundResource(R.drawable.settings_switch_true);
			set_msg_selector.setTag(true);
			editor.putBoolean("msg", true);

			JPushInterface.resumePush(getApplicationContext());
		}
		editor.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_back:
			finish();
			break;
		case R.id.dialog_yes:
			Intent intent = new Intent();
			// Opens the stored url with a VIEW intent in the default and browsable categories.
			intent.setAction("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			intent.addCategory("android.intent.category.BROWSABLE");
			Uri downloadFileUri = Uri.parse(url);
			intent.setData(downloadFileUri);
			startActivity(intent);
			break;
		case R.id.set_msg_selector:
			toggleMsgSelector();
			break;
		case R.id.set_v_layout:
			checkVersion(true);
			break;
		case R.id.dialog_no:
			dialog.dismiss();
			break;
		case R.id.set_about:
			Toast.makeText(this, "晨星俱乐部！", 3000).show();
			break;
		case R.id.set_out:
			application.setUser(null);
			// These locals hide the fields of the same name, which point at the 'set' file; here
			// the 'user' file is edited, and only its account and password are blanked.
			SharedPreferences preferences = getSharedPreferences("user", 0);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("account", "");
			editor.putString("password", "");
			editor.commit();
			Intent intent2 = new Intent(this, LoginActivity.class);
			intent2.putExtra("flag", false);
			intent2.putExtra("isToMain", true);
			startActivity(intent2);
			finish();
			break;
		}
	}

}
