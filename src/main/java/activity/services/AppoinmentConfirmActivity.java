/*
 * Shows a booking summary built from Intent extras and, on confirmation, posts it to the appoint
 * endpoint through ServiceUtil. onCreate calls init, which fills the TextViews and chooses the
 * layout from the int extra "type", which defaults to 8. A click on the confirm button runs
 * appoinment. Its callback finishes with result code 10 and extra "10" set to 10 only when the
 * server code is "0000". The back control and the system back key both finish with result code 10
 * and extra "10" set to 9, so a caller tells the outcomes apart by that extra, not by the result
 * code.
 */
package activity.services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.BaseApplication;

import com.example.doemo.R;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import util.Callback;
import util.ServiceUtil;

public class AppoinmentConfirmActivity extends Activity implements View.OnClickListener{

	private TextView appoinemnt_confirm_coach,appoinemnt_confirm_name,appoinemnt_confirm_coach_name,
		appoinemnt_confirm_phone,appoinemnt_confirm_project,appoinemnt_confirm_time,
		appoinemnt_confirm_services_store;
	
	private Button appoinment_confirm_btn;
	private RelativeLayout appoinment_confirm_back;
	private LinearLayout appoinemnt_confirm_project_layout;
	
	/**
	 * Cast from getApplication(); appoinment reads the logged-in user id from it, so the
	 * application class must be BaseApplication.
	 */
	private BaseApplication application;
	
	private ImageView appoinment_confirm_img;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appoinment_confirm);
		application=(BaseApplication)getApplication();
		init();
	}

	private void init() {
		appoinemnt_confirm_coach = (TextView) findViewById(R.id.appoinemnt_confirm_coach);
		appoinemnt_confirm_project_layout = (LinearLayout) findViewById(R.id.appoinemnt_confirm_project_layout);
		appoinment_confirm_btn = (Button) findViewById(R.id.appoinment_confirm_btn);
		appoinment_confirm_btn.setOnClickListener(this);
		appoinment_confirm_back = (RelativeLayout) findViewById(R.id.appoinment_confirm_back);
		appoinment_confirm_back.setOnClickListener(this);
		appoinemnt_confirm_name = (TextView) findViewById(R.id.appoinemnt_confirm_name);
		appoinemnt_confirm_name.setText(getIntent().getStringExtra("name"));
		appoinemnt_confirm_phone = (TextView) findViewById(R.id.appoinemnt_confirm_phone);
		appoinemnt_confirm_phone.setText(getIntent().getStringExtra("phone"));
		appoinemnt_confirm_time = (TextView) findViewById(R.id.appoinemnt_confirm_time);
		appoinemnt_confirm_time.setText(getIntent().getStringExtra("time"));
		appoinemnt_confirm_services_store = (TextView) findViewById(R.id.appoinemnt_confirm_services_store);
		appoinemnt_confirm_services_store.setText(getIntent().getStringExtra("store"));
		appoinemnt_confirm_coach_name = (TextView) findViewById(R.id.appoinemnt_confirm_coach_name);
		appoinemnt_confirm_coach_name.setText(getIntent().getStringExtra("coach"));
		appoinemnt_confirm_project = (TextView) findViewById(R.id.appoinemnt_confirm_project);
		appoinment_confirm_img = (ImageView) findViewById(R.id.appoinment_confirm_img);
		// An absent or empty "headP" hides the avatar; otherwise the shared finalBitmap loader
		// displays the image named by that value in the ImageView.
		if(getIntent().getStringExtra("headP")==null||getIntent().getStringExtra("headP").equals("")){
			appoinment_confirm_img.setVisibility(View.GONE);
		}else{
			BaseApplication.finalBitmap.display(appoinment_confirm_img, getIntent().getStringExtra("headP"));
		}
		// Type 8, which is also the value used when "type" is absent, hides the project row. Any
		// other type relabels the coach field from a string resource and shows the "project" text,
		// matching the remark and productId fields that appoinment adds for such types.
		if(getIntent().getIntExtra("type", 8)==8){
			appoinemnt_confirm_project_layout.setVisibility(View.GONE);
		}else{
			appoinemnt_confirm_coach.setText(getResources().getString(R.string.appoinment_beauty));
			appoinemnt_confirm_project_layout.setVisibility(View.VISIBLE);
			appoinemnt_confirm_project.setText(getIntent().getStringExtra("project"));
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.appoinment_confirm_back:
			onBackPressed();
			break;
		case R.id.appoinment_confirm_btn:
			appoinment();
			break;
		}
	}
	
	/**
	 * Every value comes from the launching Intent, so the caller must supply these extras;
	 * "coachID" must be present, because equals is called on it.
	 */
	private void appoinment(){
		AjaxParams params=new AjaxParams();
		params.put("userID",application.getUser_2().getUserId() +"");
		// An empty coach id sends isDesign 1 with no appointTo; any other id sends isDesign 0 and
		// names that coach in appointTo.
		if(getIntent().getStringExtra("coachID").equals("")){
			
			params.put("isDesign", "1");
		}else{
			params.put("isDesign", "0");
			params.put("appointTo", getIntent().getStringExtra("coachID"));	
		}
		
		params.put("workClub", getIntent().getStringExtra("workClub"));
		params.put("clubID", getIntent().getStringExtra("clubID"));
		params.put("appointName", getIntent().getStringExtra("name"));
		params.put("appointTel", getIntent().getStringExtra("phone"));
		params.put("appointType", getIntent().getIntExtra("type", 8)+"");
		params.put("startDate", getIntent().getStringExtra("startTime"));
		params.put("endDate", getIntent().getStringExtra("endTime"));
		params.put("time", getIntent().getStringExtra("allTime"));
		if(getIntent().getIntExtra("type", 8)!=8){
			params.put("remark", getIntent().getStringExtra("project"));
			params.put("productId", getIntent().getStringExtra("productId"));
		}
		ServiceUtil.post("appointinf!appoint?", params, this, new Callback() {
			@Override
			public void done(Object obj) {
				JSONObject json=(JSONObject)obj;
				// The server message is shown whatever the code, so a failed booking leaves this
				// screen open with only the toast.
				Toast.makeText(AppoinmentConfirmActivity.this, json.optString("message"),3000).show();
				if (json.optString("code").equals("0000")) {
					Intent i=new Intent();
					i.putExtra("10", 10);
					setResult(10,i);
					finish();	
				}
			}
		},true);
	}
	
	@Override
	public void onBackPressed() {
		Intent i=new Intent();
		i.putExtra("10", 9);
		setResult(10,i);
		finish();
	}
}
