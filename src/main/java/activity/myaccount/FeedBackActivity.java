/*
 * Sends the user's feedback text to the server. onClick rejects an empty or whitespace-only entry
 * with a toast and otherwise calls sendFeedBack, which posts the trimmed text with the signed-in
 * user's id and phone number. On code 0000 it thanks the user and closes the screen; any other
 * code shows the server's message and keeps the text on screen for another try.
 */
package activity.myaccount;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import application.BaseApplication;

import com.example.doemo.R;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import util.Callback;
import util.ServiceUtil;

public class FeedBackActivity extends Activity implements
		android.view.View.OnClickListener {
	private EditText input;
	private Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		findViewById(R.id.feed_back_back).setOnClickListener(this);
		input = (EditText) findViewById(R.id.feed_back_input);
		btn = (Button) findViewById(R.id.feed_back_btn);
		btn.setOnClickListener(this);
	}

	// 提交
	private void sendFeedBack() {
		AjaxParams params = new AjaxParams();
		// Reads the static BaseApplication.user, so a user must be signed in when this is called;
		// appending "" turns the id and the phone into strings.
		params.put("userID", BaseApplication.user.getUserId() + "");
		params.put("mobile", BaseApplication.user.getTel() + "");
		params.put("description", input.getText().toString().trim());
		ServiceUtil.post("appinf!feedback?", params, FeedBackActivity.this,
				new Callback() {

					@Override
					public void done(Object obj) {
						JSONObject jsonObject = (JSONObject) obj;
						if (jsonObject.optString("code").equals("0000")) {
							Toast.makeText(FeedBackActivity.this,
									"感谢您的反馈\n晨星会更加努力的~", 3000)
									.show();
							finish();
						} else {
							Toast.makeText(FeedBackActivity.this,
									jsonObject.optString("message"),
									3000).show();
						}
					}

				}, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feed_back_back:
			finish();
			break;
		case R.id.feed_back_btn:
			// Because the text is trimmed first, input made only of spaces counts as empty and
			// never reaches the server.
			if (input.getText().toString().trim().equals("")) {
				Toast.makeText(FeedBackActivity.this,
						"写点什么吧！" , 3000)
						.show();
			} else {
				sendFeedBack();
			}
			break;
		default:
			break;
		}
	}
}
