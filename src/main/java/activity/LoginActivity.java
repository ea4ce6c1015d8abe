/*
 * Collects a phone number and password, checks that neither is blank and hands them to
 * Utils.Login. When the starting intent carries a "receiver" extra, a follow-up intent for
 * MainFragmentActivity is built from the other extras and passed along with the credentials.
 * MainFragmentActivity then opens the screen that the receiver value points at. Back, the back
 * area, and the forgot-password and register links each lead to another activity.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doemo.R;

import util.Utils;

/**
 * 登录
 *
 */
public class LoginActivity extends Activity implements View.OnClickListener{
	
	private RelativeLayout login_back;
	private EditText login_account, login_password;
	private TextView login_forget_password, login;
	private boolean flag;
	private boolean isToMain;
	private RelativeLayout regist_layout;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		setContentView(R.layout.activity_login);
		
		// Both extras default to true when the launching intent leaves them out.
		flag = getIntent().getBooleanExtra("flag", true);
		//登录成功后是否前往主页面。
		isToMain = getIntent().getBooleanExtra("isToMain", true);
		
		init();
		
		initLinsener();
		
	}

	private void init() {
		regist_layout = (RelativeLayout) findViewById(R.id.regist_layout);
		login_back = (RelativeLayout) findViewById(R.id.login_back);
		login_forget_password = (TextView) findViewById(R.id.login_forget_password);
		login = (TextView) findViewById(R.id.login);
		login_account = (EditText) findViewById(R.id.login_account);
		login_password = (EditText) findViewById(R.id.login_password);
	}
	
	private void initLinsener() {
		login.setOnClickListener(this);
		login_back.setOnClickListener(this);
		login_forget_password.setOnClickListener(this);
		regist_layout.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		// Back always opens MainFragmentActivity and finishes this screen instead of returning to
		// whatever was below it. Tapping the back area takes the same path.
		Intent intent = new Intent(this, MainFragmentActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		
			case R.id.login_back:
				onBackPressed();
				break;
				
			case R.id.login_forget_password:
				Intent intent = new Intent();
				intent.setClass(this, RegisterActivity.class);
				// A "form" value of "forgot" puts RegisterActivity into password-reset mode. The
				// "login" value set below tells it that it was opened from here.
				intent.putExtra("form", "forgot");
				startActivity(intent);
				break;
				
			case R.id.login:
				if (login_account.getText().toString().trim().equals("")) {
					
					Toast.makeText(this, "请输入您的手机号", 3000).show();
					
				} else if (login_password.getText().toString().trim().equals("")) {
					
					Toast.makeText(this, "请输入密码", 3000).show();
					
				} else {
					
					// 登录后把 receiver 相关参数转交给主页面。
					if (getIntent().getStringExtra("receiver") != null) {
						
						Intent loginIntent = new Intent(this, MainFragmentActivity.class);
						loginIntent.putExtra("receiver", getIntent().getStringExtra("receiver"));
						
						// Receiver "1" forwards fromName, askFrom and free; "2" forwards askTo
						// under the name coachID; "3" forwards only the receiver value.
						// MainFragmentActivity reacts to "1" and "3".
						if (getIntent().getStringExtra("receiver").equals("1")) {
							
							loginIntent.putExtra("fromName", getIntent().getStringExtra("fromName"));
							loginIntent.putExtra("askFrom", getIntent().getStringExtra("askFrom"));
							loginIntent.putExtra("free", getIntent().getStringExtra("free"));
							
						} else if (getIntent().getStringExtra("receiver").equals("2")) {
							
							loginIntent.putExtra("coachID", getIntent().getStringExtra("askTo"));
							
						} else if (getIntent().getStringExtra("receiver").equals("3")) {
							
						} else {
							
							// Any other receiver value logs in with no follow-up intent and
							// returns, so the call below is not made a second time.
							Utils.Login(this, login_account.getText().toString().trim(), login_password.getText().toString().trim(), isToMain, null, true);
							
							return;
							
						}
						
						Utils.Login(this, login_account.getText().toString().trim(), login_password.getText().toString().trim(), isToMain, loginIntent, true);
						
					} else {
						
						Utils.Login(this, login_account.getText().toString().trim(), login_password.getText().toString().trim(), isToMain, null, true);
						
					}

				}

				break;
				
			case R.id.regist_layout:
				Intent loginIntent = new Intent();
				loginIntent.setClass(this, RegisterActivity.class);
				loginIntent.putExtra("form", "login");
				startActivity(loginIntent);
				break;
		}
		
	}
	
}
