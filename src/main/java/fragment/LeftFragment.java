/*
 * Builds a left menu panel. onCreateView inflates the layout, looks up each row and the push
 * toggle, and sizes the scrollable root to two thirds of the display width. It then registers this
 * fragment as the click listener of the rows, the root and the user-name label. Clicks arrive in
 * onClick and are sorted by view id. Most widget fields are public, so other code can reach the
 * rows and the user-name label, but only after onCreateView has bound them; until then they are
 * null.
 */
package fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.doemo.R;

import util.UpdateManager;

public class LeftFragment extends Fragment implements View.OnClickListener{
	private static final int QR_CODE = 1000;
	private ProgressDialog progressDialog;
	private UpdateManager updateManager;
	private RelativeLayout left_menu_view_login_view;
	public TextView left_menu_view_user_name;
	public LinearLayout left_menu_view;//可以滑动部分的跟布局
	public LinearLayout left_menu_view_search_view;//搜索
	public LinearLayout left_menu_view_sao;//扫一扫
	public LinearLayout left_menu_view_diaocha;//调查
	public LinearLayout left_menu_view_survey;//问卷
	private TextView left_menu_view_message_push_selector;//推送通知开关
	public RelativeLayout left_menu_view_share_view;//分享
	public RelativeLayout left_menu_view_message_push;
	public RelativeLayout left_menu_view_yijian_view;//意见反馈
	public RelativeLayout left_menu_view_new_version_view;
	public RelativeLayout left_menu_view_about_view;//关于我们
	public RelativeLayout left_menu_view_change_password_view;//修改密码
	public RelativeLayout left_menu_view_send_message_view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Every call inflates a new view and rebinds all fields to it, so the fields always point
		// at the latest view.
		View v = inflater.inflate(R.layout.left_menu_view, null);
		left_menu_view = (LinearLayout)v.findViewById(R.id.left_menu_view);
		left_menu_view_search_view = (LinearLayout)v.findViewById(R.id.left_menu_view_search_view);
		left_menu_view_sao = (LinearLayout)v.findViewById(R.id.left_menu_view_sao);
		left_menu_view_diaocha = (LinearLayout)v.findViewById(R.id.left_menu_view_diaocha);
		left_menu_view_survey = (LinearLayout)v.findViewById(R.id.left_menu_view_survey);
		left_menu_view_share_view = (RelativeLayout)v.findViewById(R.id.left_menu_view_share_view);
		left_menu_view_message_push = (RelativeLayout)v.findViewById(R.id.left_menu_view_message_push);
		left_menu_view_yijian_view = (RelativeLayout)v.findViewById(R.id.left_menu_view_yijian_view);
		left_menu_view_new_version_view = (RelativeLayout)v.findViewById(R.id.left_menu_view_new_version_view);
		left_menu_view_about_view = (RelativeLayout)v.findViewById(R.id.left_menu_view_about_view);
		left_menu_view_message_push_selector = (TextView)v.findViewById(R.id.left_menu_view_message_push_selector);
		left_menu_view_change_password_view = (RelativeLayout)v.findViewById(R.id.left_menu_view_change_password_view);
		left_menu_view_login_view = (RelativeLayout)v.findViewById(R.id.left_menu_view_login_view);
		left_menu_view_send_message_view = (RelativeLayout)v.findViewById(R.id.left_menu_view_send_message_view);
		left_menu_view_user_name = (TextView)v.findViewById(R.id.left_menu_view_user_name);
		WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);  
        int width = wm.getDefaultDisplay().getWidth();  
        // Width is read from the display, not the container, and the integer division runs before
        // the multiply: 1080 pixels gives 1080/3*2 = 720, while 1000 gives 333*2 = 666, not 667.
        // The height fills the parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width/3*2, ViewGroup.LayoutParams.MATCH_PARENT);
        left_menu_view.setLayoutParams(params);
        // Listeners are registered only after every lookup above, since initListener dereferences
        // each field.
        initListener();
		return v;
	}
	
	/**
	 * Public, so it can be called again, but only once onCreateView has bound the fields; each
	 * call sets the same listener on the same views again.
	 */
	public void initListener(){
		// The root panel gets a listener too, so taps on its empty space also reach onClick.
		left_menu_view.setOnClickListener(this);
		left_menu_view_search_view.setOnClickListener(this);
		left_menu_view_sao.setOnClickListener(this);
		left_menu_view_diaocha.setOnClickListener(this);
		left_menu_view_survey.setOnClickListener(this);
		left_menu_view_share_view.setOnClickListener(this);
		left_menu_view_message_push.setOnClickListener(this);
		left_menu_view_yijian_view.setOnClickListener(this);
		left_menu_view_new_version_view.setOnClickListener(this);
		left_menu_view_about_view.setOnClickListener(this);
		left_menu_view_login_view.setOnClickListener(this);
		left_menu_view_user_name.setOnClickListener(this);
		left_menu_view_change_password_view.setOnClickListener(this);
		left_menu_view_send_message_view.setOnClickListener(this);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onClick(View v){
		// Views are told apart by id; the search row has its own case and every other id goes to
		// default.
		switch (v.getId()) {
		case R.id.left_menu_view_search_view:
			break;
		
		default:
			break;
		}
	}
}
