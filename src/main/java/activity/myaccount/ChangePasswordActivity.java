/*
 * Lets a signed-in user change their password. onCreate wires the back area and the submit button
 * to onClick, which either closes the screen or calls bindDate. bindDate reads the three fields
 * and runs its checks, showing a toast for the first one that fails; only when all pass does it
 * post the encrypted old and new passwords. On a success code the callback clears the in-memory
 * user and the saved login preferences, then opens LoginActivity and finishes this screen, so the
 * user must sign in again.
 */
package activity.myaccount;

import activity.LoginActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import application.BaseApplication;

import com.example.doemo.R;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import util.BlowfishUtils;
import util.Callback;
import util.ServiceUtil;

// 修改密码
public class ChangePasswordActivity extends Activity implements
		android.view.View.OnClickListener {
	/**
	 * Application object whose getUser_2() supplies the stored encrypted password and the user id,
	 * and whose setUser(null) signs the user out.
	 */
	private BaseApplication application;
	private RelativeLayout back;
	private Button btnpassword;
	private EditText change_password_old;
	private EditText et_xinmima_one;
	private EditText et_xinmima_two;
	private String xinpassword;
	private String xinpassword_two;
	private String pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		application = (BaseApplication) getApplication();

		back = (RelativeLayout) findViewById(R.id.change_password_back);
		back.setOnClickListener(this);

		btnpassword = (Button) findViewById(R.id.change_password_btn);
		btnpassword.setOnClickListener(this);

		et_xinmima_one = (EditText) findViewById(R.id.change_password_new_1);
		et_xinmima_two = (EditText) findViewById(R.id.change_password_new_2);
		change_password_old = (EditText) findViewById(R.id.change_password_old);
	}

	/**
	 * Shows msg as a toast; the literal 0 is the value of the short-duration constant.
	 */
	private void Totoast(String msg) {
		Toast.makeText(ChangePasswordActivity.this, msg, 0).show();
	}

	/**
	 * The checks run in a fixed order so only the first problem is reported: empty old password,
	 * new password under 6 characters after trimming, empty confirmation, old password not
	 * matching the stored one, then the two new entries differing. For example, an empty old
	 * password gives the first message even if the new entries also differ. Trimming applies only
	 * to the length checks; the equality checks compare the raw text.
	 */
	public void bindDate() {
		pass = change_password_old.getText().toString();
		xinpassword = et_xinmima_one.getText().toString();
		xinpassword_two = et_xinmima_two.getText().toString();

		if (pass.trim().length() == 0) {
			Totoast("请输入当前密码");
		} else if (xinpassword.trim().length() < 6) {
			Totoast("请输入6-16位的新密码");
		} else if (xinpassword_two.trim().length() == 0) {
			Totoast("请再次输入新密码");

		} else if (!pass.equals(BlowfishUtils
				.decryptString(application.getUser_2().getPassword()))) {
			Totoast("您输入的旧密码有误");
		} else if (!xinpassword.equals(xinpassword_two)) {
			Totoast("新密码输入不一致");
		} else {
			// Both passwords go out encrypted with BlowfishUtils, and the user id is turned into a
			// string by appending an empty string.
			AjaxParams params = new AjaxParams();
			params.put("userID", application.getUser_2().getUserId() + "");
			params.put("newPassword", BlowfishUtils.encryptString(xinpassword));
			params.put("oldPassword", BlowfishUtils.encryptString(pass));
			ServiceUtil.post("userinf!changePassword?", params,
					ChangePasswordActivity.this, new Callback() {

						@Override
						public void done(Object obj) {
							JSONObject jsonObject = (JSONObject) obj;
							Totoast(jsonObject.optString("message"));
							// Only code 0000 counts as success; any other code shows the server
							// message and leaves the user on this screen.
							if (jsonObject.optString("code").equals("0000")) {
								application.setUser(null);
								SharedPreferences preferences = ChangePasswordActivity.this
										.getSharedPreferences("user", 0);
								SharedPreferences.Editor editor = preferences
										.edit();
								// Blanking the saved account, password, id and type means a later
								// launch has no stored credentials to sign in with.
								editor.putString("account", "");
								editor.putString("password", "");
								editor.putString("userID", "");
								editor.putString("userType", "");
								editor.commit();
								Intent intent = new Intent(
										ChangePasswordActivity.this,
										LoginActivity.class);
								intent.putExtra("flag", false);
								intent.putExtra("isToMain", true);
								startActivity(intent);
								ChangePasswordActivity.this.finish();
							}
						}

					}, true);

		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.change_password_back:
			finish();
			break;
		case R.id.change_password_btn:
			bindDate();

			break;

		default:
			break;
		}
	}
}
