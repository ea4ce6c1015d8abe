/*
 * Builds the service page: three entries that open the course table screen, open the appointment
 * screen, or show a free-question dialog, the last two only for a logged-in user. The inflated
 * view, its widgets and the dialog are created once and reused on every later onCreateView. The
 * dialog's release button is shown only while its trimmed input is non-empty. Pressing it posts
 * the text through ServiceUtil.post, and a reply with code "0000" clears the input and closes the
 * dialog.
 */
package fragment;

import activity.LoginActivity;
import activity.services.AppoinmentClubActivity;
import activity.services.CourseTableActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.BaseApplication;

import com.example.doemo.R;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import util.Callback;
import util.ServiceUtil;

import view.MyDialog;

/**
 * 服务页
 * */
public class FragmentService extends Fragment implements View.OnClickListener{
	//视图
	private View view;
	//Applicaiton
	private BaseApplication application;
	//课程表
	private RelativeLayout server_search;
	//预约
	private RelativeLayout server_appoinment;
	//免费提问
	private RelativeLayout server_consultation_free;
	//免费提问dialog
	private MyDialog freeConsultationDialog;
	//免费提问输入框
	private EditText dialog_free_consultation_input;
	//取消
	private TextView cancel;
	//发布
	private TextView release;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The view is kept in a field, so setup runs on the first call only. init must come before
		// initLinsener, which uses the widgets init finds.
		if(view == null){
			view = inflater.inflate(R.layout.fragment_service, null);
			application = (BaseApplication)getActivity().getApplicationContext();
			init(view);
			initLinsener();
			initDialog();
		}
		
		// A reused view may still be attached to the container from an earlier call. Android
		// refuses to add a view that already has a parent, so it is detached before being
		// returned.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeView(view);  
		}
		return view;
	}

	/**初始化控件
	 * @param v
	 */
	private void init(View v){
		server_search = (RelativeLayout)v.findViewById(R.id.server_search);
		server_appoinment = (RelativeLayout)v.findViewById(R.id.server_appoinment);
		server_consultation_free = (RelativeLayout)v.findViewById(R.id.server_consultation_free);
	}

	/**
	 * 初始化控件监听事件
	 */
	private void initLinsener() {
		server_search.setOnClickListener(this);
		server_appoinment.setOnClickListener(this);
		server_consultation_free.setOnClickListener(this);
	}

	private void initDialog(){
		 // The dialog takes the full display width and 60% of its height, truncated to int: a
		 // 1920-pixel-high display gives a 1152-pixel dialog.
		 freeConsultationDialog = new MyDialog(getActivity(), getActivity().getWindowManager().getDefaultDisplay().getWidth(),(int)(getActivity().getWindowManager().getDefaultDisplay().getHeight()*0.6), R.layout.dialog_free_consultation, R.style.Theme_dialog, 1);
		 
		 // These widgets belong to the dialog's layout, so they are looked up on the dialog, not
		 // on the fragment view.
		 dialog_free_consultation_input = (EditText)freeConsultationDialog.findViewById(R.id.dialog_free_consultation_input);
		 cancel = (TextView) freeConsultationDialog.findViewById(R.id.dialog_free_consultation_cancel);
		 release = (TextView) freeConsultationDialog.findViewById(R.id.dialog_free_consultation_release);
		 cancel.setOnClickListener(this);
		 release.setOnClickListener(this);
		 dialog_free_consultation_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input counts as empty. This runs only when the text changes, so
				// before the first edit the button keeps the visibility set in the layout;
				// INVISIBLE still keeps its space.
				if(dialog_free_consultation_input.getText().toString().trim().equals("")){
					release.setVisibility(View.INVISIBLE);
				}else{
					release.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	private void release(){
		// Sends the trimmed input as the message content. The user id comes from the logged-in
		// user, which onClick checks for null before the dialog can be shown.
		AjaxParams aparams = new AjaxParams();
		aparams.put("userID", ""+application.getUser_2().getUserId());
		aparams.put("msgType", "1");
		aparams.put("textType", "0");
		aparams.put("msgTo", "1");
		aparams.put("msgContent", dialog_free_consultation_input.getText().toString().trim());
		aparams.put("free", "0");
		ServiceUtil.post("messageinf!sendMsg?", aparams, getActivity(), new Callback(){
			@Override
			public void done(Object obj) {
				// A reply after the user has left the screen has nowhere to show.
				if(getActivity()==null) return;
				JSONObject jsonobject = (JSONObject)obj;
				// The server's message is shown on every reply, but only code "0000" clears and
				// closes, so on any other code the typed text stays in the dialog.
				Toast.makeText(getActivity(), jsonobject.optString("message"), 2000).show();
				if(jsonobject.optString("code").equals("0000")){
					// Setting empty text fires the watcher, which hides the release button again.
					dialog_free_consultation_input.setText("");
					freeConsultationDialog.dismiss();
				}
			}}, true);
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves the three page entries and both dialog buttons, told apart by view
		// id.
		switch (v.getId()) {
		case R.id.dialog_free_consultation_cancel:
			freeConsultationDialog.dismiss();
			break;
		case R.id.dialog_free_consultation_release:
			release();
			break;
		case R.id.server_search:
			Intent courseIntent = new Intent(getActivity(), CourseTableActivity.class);
			startActivity(courseIntent);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.server_appoinment:
			Intent intent = null;
			// Without a logged-in user this opens login with isToMain set to false. The return
			// skips opening the appointment screen.
			if(application.getUser_2() == null){
				intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("isToMain", false);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				return;
			}
			intent = new Intent(getActivity(), AppoinmentClubActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.server_consultation_free:
			if(application.getUser_2() == null){
				Intent intent2 = new Intent(getActivity(), LoginActivity.class);
				intent2.putExtra("isToMain", false);
				startActivity(intent2);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
				return;
			}
			// Only user types 3 and 5 get the dialog; any other logged-in type gets a toast
			// instead.
			if(application.getUser_2().getUserType() == 3	|| application.getUser_2().getUserType() == 5){
				freeConsultationDialog.show();
			}else{
				Toast.makeText(getActivity(), "只有用户才能提问！", 2000).show();
			}
			break;
		}
	}
}
