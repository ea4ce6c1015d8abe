/*
 * Lets the user rate and write a comment for the coach named in the intent, then posts it. The
 * send button's look follows whether the trimmed input is empty, and the click handler checks the
 * same rule before sendComment posts the rating, user, coach ID, text and an optional appointment
 * number. A "0000" reply closes the screen through onBackPressed.
 */
package activity.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.BaseApplication;

import com.example.doemo.R;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import util.Callback;
import util.ServiceUtil;

public class CommentCoachActivity extends Activity implements View.OnClickListener {

	private RelativeLayout comment_coach_back;
	private TextView comment_coach_name;
	private TextView comment_coach_send;
	private EditText comment_coach_input;
	private BaseApplication application;
	private RatingBar comment_coach_star;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_coach);
		// Kept for the signed-in user's ID, which sendComment reads.
		this.application = (BaseApplication) getApplication();
		init();
	}

	private void init() {
		comment_coach_back = (RelativeLayout) findViewById(R.id.comment_coach_back);
		comment_coach_back.setOnClickListener(this);

		comment_coach_name = (TextView) findViewById(R.id.comment_coach_name);
		comment_coach_name.setText(getIntent().getStringExtra("name"));

		comment_coach_send = (TextView) findViewById(R.id.comment_coach_send);
		comment_coach_send.setOnClickListener(this);

		comment_coach_input = (EditText) findViewById(R.id.comment_coach_input);
		comment_coach_star = (RatingBar) findViewById(R.id.comment_coach_star);

		comment_coach_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@SuppressWarnings("deprecation")
			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input counts as empty, so the button keeps its grey style.
				if (!comment_coach_input.getText().toString().trim().equals("")) {
					comment_coach_send.setTextColor(getResources().getColor(R.color.white));
					comment_coach_send
							.setBackgroundDrawable(getResources().getDrawable(R.drawable.yuanjiao_huibian_20dp_orange));
				} else {
					comment_coach_send.setTextColor(getResources().getColor(R.color.change));
					comment_coach_send
							.setBackgroundDrawable(getResources().getDrawable(R.drawable.yuanjiao_huibian_20dp_huidi));
				}
			}
		});
	}

	private void sendComment() {
		AjaxParams params = new AjaxParams();
		// The rating bar gives a float, so 3.5 stars is sent as "3.5".
		params.put("starGrade", String.valueOf(comment_coach_star.getRating()));
		params.put("userID", "" + application.getUser_2().getUserId());
		params.put("msgTo", getIntent().getStringExtra("coachID"));
		params.put("msgContent", comment_coach_input.getText().toString().trim());
		params.put("msgType", "2");
		// appointNo is sent only when the intent carries a non-empty value.
		if (getIntent().getStringExtra("appointNo") != null && !getIntent().getStringExtra("appointNo").equals("")) {
			params.put("appointNo", getIntent().getStringExtra("appointNo"));
		}
		ServiceUtil.post("messageinf!coachComment?", params, this, new Callback() {

			@Override
			public void done(Object obj) {
				JSONObject jsonObject = (JSONObject) obj;
				// The server message is shown whether or not the post succeeded; only "0000"
				// closes the screen.
				Toast.makeText(CommentCoachActivity.this, jsonObject.optString("message"), 2000).show();
				if (jsonObject.optString("code").equals("0000")) {
					onBackPressed();
				}
			}
		}, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_coach_back:
			onBackPressed();
			break;
		case R.id.comment_coach_send:
			// Same emptiness rule as the button style, so a grey button sends nothing.
			if (!comment_coach_input.getText().toString().trim().equals("")) {
				sendComment();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Every exit, by back key, back button or after a successful post, sets result code 100
		// with an empty intent.
		setResult(100, intent);
		this.finish();
	}
}
