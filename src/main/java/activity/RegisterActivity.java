/*
 * Handles both sign-up and password reset. The user asks for an SMS code for a phone number, a
 * 120-second resend countdown runs, and the form is checked and posted to the server. The "form"
 * intent extra picks the mode: "forgot" hides the agreement, hint and referee fields and sends a
 * change-password request instead of a register request. The "user" preferences keep the last send
 * time, the phone number and the code across restarts, so the countdown resumes. On success the
 * saved values are reset and Utils.Login is called with the entered credentials.
 */
package activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.doemo.R;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import util.BlowfishUtils;
import util.Callback;
import util.ServiceUtil;
import util.Utils;

/**
 * 注册
 */
public class RegisterActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Static, so these values outlive a single instance. The smsMsgId from the last send is
	 * included in the register request.
	 */
	private static String code = "";
	private static String smsMsgId = "";
	private RelativeLayout register_back;
	private TextView regist_title, register, register_to_login;
	private EditText register_account, register_password, register_password_again, register_code, recommended;
	private TextView agreement_text;
	private RelativeLayout agreement_layout;
	private RelativeLayout regist_hint_layout;
	private TextView register_send_code;
	private Handler mHandler = new Handler();
	/**
	 * Seconds left in the resend countdown. 120 means no countdown is running, which the register
	 * button treats as an expired code. The CountDown thread writes it and the main thread reads
	 * it.
	 */
	private int i = 120;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private CheckBox agreement_checkbox;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		setContentView(R.layout.activity_register);
		
		init();
		
		initLinsener();
		
		preferences = this.getSharedPreferences("user", Context.MODE_PRIVATE);
		code = preferences.getString("code", "");
		
		// time is 0 when no code was ever sent, which gives a negative remainder, so the button
		// starts enabled.
		long time = preferences.getLong("time", 0);
		register_account.setText(preferences.getString("ac", ""));
		editor = preferences.edit();
		
		// 距上次发送验证码不足 120 秒时继续倒计时
		long dis = 120000 - (System.currentTimeMillis() - time);
		
		// Example: a code sent 30 seconds ago gives 120000 − 30000 = 90000 ms, so the countdown
		// resumes at 90 seconds. After a successful registration, time is stored as 1, which also
		// lands in the enabled branch.
		if (dis > 0) {
			
			register_send_code.setEnabled(false);
			
			Thread th = new Thread(new CountDown((int)(dis / 1000)));
			th.start();
			
		} else {
			
			register_send_code.setEnabled(true);
		}
		
	}

	private void init() {
		
		agreement_layout = (RelativeLayout) findViewById(R.id.agreement_layout);
		agreement_text = (TextView) findViewById(R.id.agreement_text);
		agreement_checkbox = (CheckBox) findViewById(R.id.agreement_checkbox);
		regist_title = (TextView) findViewById(R.id.regist_title);
		regist_hint_layout = (RelativeLayout) findViewById(R.id.regist_hint_layout);
		register_back = (RelativeLayout) findViewById(R.id.register_back);
		register_account = (EditText) findViewById(R.id.register_account);
		register_password = (EditText) findViewById(R.id.register_password);
		register_password_again = (EditText) findViewById(R.id.register_password_again);
		register_code = (EditText) findViewById(R.id.register_code);
		recommended = (EditText) findViewById(R.id.recommended);
		register = (TextView) findViewById(R.id.register);
		register_to_login = (TextView) findViewById(R.id.register_to_login);
		register_send_code = (TextView) findViewById(R.id.register_send_code);
		

		// Only "forgot" changes the layout; "login" or a missing extra keeps the sign-up screen.
		if (getIntent().getStringExtra("form") != null) {
			
			if (getIntent().getStringExtra("form").equals("forgot")) {
				regist_title.setText("找回密码");
				agreement_layout.setVisibility(View.GONE);
				regist_hint_layout.setVisibility(View.GONE);
				recommended.setVisibility(View.GONE);
				register_password.setHint("请输入6-16位的新密码");
				register_password_again.setHint("请再次输入密码");
				register.setText("提交");
			}
			
		}
		
	}
	
private void initLinsener() {
		
		register_back.setOnClickListener(this);
		register.setOnClickListener(this);
		register_to_login.setOnClickListener(this);
		register_send_code.setOnClickListener(this);
		agreement_text.setOnClickListener(this);
		
		
	}

	/**
	 * 发送倒计时
	 *
	 */
	class CountDown implements Runnable{
		
		/**
		 * The start value goes into the activity's shared counter i rather than a field of its
		 * own. The register button check and later sends read that same counter.
		 */
		public CountDown(int time) {
			i = time;
		}
		
	    public void run() {  
	    	
	        // Runs on a background thread. Each second it decrements i and posts a UI update
	        // through mHandler, because views may only be changed on the main thread.
	        while(i > 0) {
	        	
	        	i--;
	        	
	            mHandler.post(new Runnable(){  
	  
	                public void run(){  
	                    
	                	register_send_code.setText(String.valueOf(i));
	                	register_send_code.setEnabled(false);	
	                }  
	            });  
	            
	            try {  
	                Thread.sleep(1000);  
	            } catch (InterruptedException e) {  
	                e.printStackTrace();  
	            }  
	        }  
	          
	        // When the count reaches zero, the button is re-enabled with its original label. i
	        // returns to 120, so the register button then reports the code as expired.
	        mHandler.post(new Runnable(){  
	
	            public void run(){  
	          
	            	register_send_code.setText("发送验证码");
	            	register_send_code.setEnabled(true);
	            }  
	        });  
	        
	        i = 120;
	    }  
	} 
	
	/**
	 * 发送验证码
	 */
	private void sendCode(final String phone) {
		
		final AjaxParams params = new AjaxParams(); 
		
		params.put("mobile", phone);
		params.put("client", "android");
		
		// The callback saves the send time, the phone number and any typed password, then starts a
		// fresh countdown from i. i is normally 120 here, because the button stays disabled while
		// a countdown runs.
		ServiceUtil.post("userinf!sendValidateCode?", params, RegisterActivity.this, new Callback() {
			
			@Override
			public void done(Object arg0) {

				editor.putLong("time", System.currentTimeMillis());
				
				if (!register_account.getText().toString().trim().equals("")) {
					
					editor.putString("ac", register_account.getText().toString().trim());
					
				}
				
				if (!register_password.getText().toString().trim().equals("")) {
					
					editor.putString("pa", register_password.getText().toString().trim());
					
				}
				
				Toast.makeText(RegisterActivity.this, "验证码已发送至：" + phone + "\n请注意查收!",3000).show();
				register_send_code.setEnabled(false);
				
				Thread th = new Thread(new CountDown(i));
				th.start();
				
				// validateCode is kept in memory and in preferences, and smsMsgId in memory. This,
				// like the countdown, happens even when the response code is not "0000"; in that
				// case the server's message is also shown.
				JSONObject obj = (JSONObject)arg0;
				code = obj.optString("validateCode");
				smsMsgId = obj.optString("smsMsgId");
				editor.putString("code", code);
				editor.commit();
				
				if (!obj.optString("code").equals("0000")) {
					
					Toast.makeText(RegisterActivity.this, obj.optString("message"), 3000).show();
					
				}
			}
		}, true);

		
	}
	
	/**
	 * 注册，或在找回密码时修改密码
	 * @param account
	 * @param password
	 */
	private void register(String account, String password){  
		
		String url;
		final AjaxParams params = new AjaxParams(); 
		
		// Reset mode sends the plain phone number as userID and the Blowfish-encrypted repeat
		// password, which validation has already made equal to the first. Both register branches
		// encrypt the phone and password, attach smsMsgId, and add the referee only when one was
		// typed.
		if (getIntent().getStringExtra("form") != null) {
			
			if (getIntent().getStringExtra("form").equals("forgot")) {
				params.put("userID", register_account.getText().toString().trim());
				params.put("newPassword", BlowfishUtils.encryptString(register_password_again.getText().toString().trim()));
				url = "userinf!changePassword?";
			} else {
				params.put("mobile", BlowfishUtils.encryptString(account));
				params.put("userPassword", BlowfishUtils.encryptString(password));
				params.put("smsMsgId", smsMsgId);
				params.put("client", "android");
				
				if (!recommended.getText().toString().trim().equals("")) {
					
					params.put("referee", recommended.getText().toString().trim());
					
				}
				url = "userinf!register?";
			}
			
		} else {
			params.put("mobile", BlowfishUtils.encryptString(account));
			params.put("userPassword", BlowfishUtils.encryptString(password));
			params.put("smsMsgId", smsMsgId);
			params.put("client", "android");
			
			if (!recommended.getText().toString().trim().equals("")) {
				
				params.put("referee", recommended.getText().toString().trim());
				
			}
			url = "userinf!register?";
		}
		
		// 验证码由服务器核对
		params.put("validateCode", register_code.getText().toString().trim());
		// "0000" means success. The stored code, time, phone and password are then cleared, with
		// time set to 1 so the next onCreate finds no countdown. Utils.Login is then called with
		// isToMain true.
		ServiceUtil.post(url, params, RegisterActivity.this, new Callback() {
			
			@Override
			public void done(Object arg0) {
				
				JSONObject obj = (JSONObject)arg0;
				if (obj.optString("code").equals("0000")) {
					
					if (getIntent().getStringExtra("form") != null && getIntent().getStringExtra("form").equals("forgot")) {
						
						Toast.makeText(RegisterActivity.this, "修改成功！", 3000).show();
						
					} else {
						Toast.makeText(RegisterActivity.this, "注册成功！", 3000).show();
					}
					
					editor.putString("code", "-1");
					editor.putLong("time", 1);
					editor.putString("ac", "");
					editor.putString("pa", "");
					editor.commit();
					Utils.Login(RegisterActivity.this, register_account.getText().toString().trim(), register_password.getText().toString().trim(), true, null, false);
					
				} else {
					Toast.makeText(RegisterActivity.this, obj.optString("message"), 3000).show();
				}
			}
		}, true);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
			case R.id.register_back:
				onBackPressed();
				break;
				
			case R.id.register_send_code:
				
				if (register_account.getText().toString().trim().equals("")) {
					
					Toast.makeText(RegisterActivity.this, "请输入您的手机号", 3000).show();
					
				} else if (!Utils.isTel(register_account.getText().toString().trim())) {
					
					Toast.makeText(RegisterActivity.this, "请输入正确的手机号", 3000).show();
					
				} else {
					
					 sendCode(register_account.getText().toString().trim());
					
				}
				
				break;
				
			case R.id.agreement_text:
				
				Intent intent = new Intent(this, Agreement.class);
				intent.putExtra("title", getResources().getString(R.string.agreement));
				intent.putExtra("content", getResources().getString(R.string.agreement_content));
				startActivity(intent);
				
				break;
				
			case R.id.register:
				
				// Checks run in order and only the first failure is shown: agreement accepted,
				// phone present and valid, password present and 6 to 16 characters after trimming,
				// repeat present and equal, code present, and a countdown running.
				if (!agreement_checkbox.isChecked()) {
					
					Toast.makeText(RegisterActivity.this, "您还没有接受" + getResources().getString(R.string.agreement), 3000).show();

				} else if (register_account.getText().toString().trim().equals("")) {
					
					Toast.makeText(RegisterActivity.this, "请输入您的手机号", 3000).show();
					
				} else if (!Utils.isTel(register_account.getText().toString().trim())) {
					
					Toast.makeText(RegisterActivity.this, "请输入正确的手机号", 3000).show();
					
				} else if (register_password.getText().toString().trim().equals("")) {
					
					Toast.makeText(RegisterActivity.this, "请输入密码", 3000).show();
					
				} else if (register_password.getText().toString().trim().length() < 6 || register_password.getText().toString().trim().length() > 16) {
					
					Toast.makeText(RegisterActivity.this, "请输入6-16位的密码", 3000).show();
					
				} else if (register_password_again.getText().toString().trim().equals("")) {
					
					Toast.makeText(RegisterActivity.this, "请再次输入密码", 3000).show();
					
				} else if (!register_password.getText().toString().trim().equals(register_password_again.getText().toString().trim())) {
					
					Toast.makeText(RegisterActivity.this, "两次输入的密码不同！", 3000).show();
					
				} else if (register_code.getText().toString().trim().equals("")) {
					
					Toast.makeText(RegisterActivity.this, "请输入验证码", 3000).show();
					
				} else if (i == 120) {
					
					Toast.makeText(RegisterActivity.this, "验证码过期！", 3000).show();
					
				} else {
				
					register(register_account.getText().toString().trim(), register_password.getText().toString().trim());
					
				}
				
				break;
				
			case R.id.register_to_login:
				
				// When opened from LoginActivity ("login"), finishing returns to that screen.
				// Otherwise a new LoginActivity is started and this one closes.
				if (getIntent().getStringExtra("form") != null) {
					
					if (getIntent().getStringExtra("form").equals("login")) {
						
						finish();
						
						break;
					}
					
				} 
				
				
				Intent loginIntent = new Intent(this, LoginActivity.class);
				loginIntent.putExtra("flag", true);
				startActivity(loginIntent);
				
				finish();
				
				break;
		}
		
	}

	@Override
	public void onBackPressed() {
		
		// A missing "isRegist" counts as true. So the main page is opened before closing unless
		// the stored flag is false and the "from" extra is not "guide". "from" is a different
		// extra from "form".
		if (preferences.getBoolean("isRegist", true)
				|| (getIntent().getStringExtra("from") != null && (getIntent().getStringExtra("from").equals("guide")))) {
			
			Intent intent = new Intent();
			intent.setClass(this, MainFragmentActivity.class);
			startActivity(intent);
		}
		
		finish();
	}
	
}
