/*
 * Lists the user's coach consultations page by page in an XListView and lets the user post a new
 * free consultation through a dialog. setData posts the current page index to the coachList
 * endpoint. Its callback toggles between the list and an empty-state layout and enables load-more
 * only for a full page. The dialog's release button sends the trimmed input to the sendMsg
 * endpoint and closes the dialog on a "0000" reply, while the record button opens OnLineActivity
 * with the extra "free" set to "0".
 */
package activity.home;

import activity.services.OnLineActivity;

import adapter.ConsultationAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.BaseApplication;

import com.example.doemo.R;

import info.ConsultationListInfo;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import util.Callback;
import util.ServiceUtil;

import view.MyDialog;
import view.XListView;

public class MyConsultationUserActivity extends Activity implements
		View.OnClickListener {
	private TextView my_consultation_user_back;
	private RelativeLayout my_consultation_user_free,
			my_consultation_user_record;
	private XListView xListView;
	private RelativeLayout my_consultation_user_no_layout;
	private List<ConsultationListInfo> datas = new ArrayList<ConsultationListInfo>();
	private ConsultationAdapter adapter;
	/**
	 * index is the 1-based page to fetch and len the rows per page; setData reads index directly,
	 * so callers set it before calling.
	 */
	private int index = 1, len = 8;

	/* 点击咨询教练Dialog */
	private MyDialog freeConsultationDialog;
	private TextView cancel, release;
	private RelativeLayout to_consultation_list_layout;
	private BaseApplication application;
	private EditText dialog_free_consultation_input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_consultation_user);
		application = (BaseApplication) getApplication();
		init();
		initDialog();
		setData();
	}

	private void init() {
		my_consultation_user_no_layout = (RelativeLayout) findViewById(R.id.my_consultation_user_no_layout);
		my_consultation_user_back = (TextView) findViewById(R.id.my_consultation_user_back);
		my_consultation_user_back.setOnClickListener(this);
		my_consultation_user_free = (RelativeLayout) findViewById(R.id.my_consultation_user_free);
		my_consultation_user_free.setOnClickListener(this);

		my_consultation_user_record = (RelativeLayout) findViewById(R.id.my_consultation_user_record);
		my_consultation_user_record.setOnClickListener(this);

		xListView = (XListView) findViewById(R.id.my_consultation_user_list);
		adapter = new ConsultationAdapter(datas, this);
		adapter.setType("1");
		xListView.setAdapter(adapter);
		// The list starts hidden with load-more off, and the first successful reply decides both.
		xListView.setPullLoadEnable(false);
		xListView.setVisibility(View.GONE);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onLoadMore() {
				// Load-more moves to the next page; because index is then no longer 1, a reply
				// with rows is added after the existing ones.
				index++;
				setData();
			};

			@Override
			public void onRefresh() {
				// Refresh resets to page 1 and clears the rows first, so an empty reply finds no
				// rows and shows the empty-state layout.
				index = 1;
				adapter.getData().clear();
				setData();
			}
		});
	}

	private void setData() {
		AjaxParams params = new AjaxParams();
		params.put("page", "" + index);
		params.put("rows", "" + len);
		params.put("userID", "" + application.getUser_2().getUserId());
		ServiceUtil.post("messageinf!coachList?", params, this, new Callback() {
			@Override
			public void done(Object obj) {
				// The spinners stop on every reply; a code other than "0000" leaves the list and
				// empty state unchanged and shows no message.
				xListView.stopLoadMore();
				xListView.stopRefresh();
				xListView.setRefreshTime((String) DateFormat.format("yyyy-MM-dd kk:mm:ss",
								System.currentTimeMillis()));
				JSONObject object = (JSONObject) obj;
				if (object.optString("code").equals("0000")) {
					datas = com.alibaba.fastjson.JSONObject.parseArray(object.optString("list"),
							ConsultationListInfo.class);
					// A missing or empty "list" parses to null, and the empty-state layout is
					// shown when no earlier page holds rows.
					if (datas == null) {
						xListView.setPullLoadEnable(false);
						xListView.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
						my_consultation_user_no_layout
								.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
					} else {
						xListView.setVisibility(View.VISIBLE);
						my_consultation_user_no_layout
								.setVisibility(View.GONE);
						// With len 8, a page of 8 rows enables load-more and a page of 3 disables
						// it.
						if (datas.size() != len) {
							xListView.setPullLoadEnable(false);
						} else {
							xListView.setPullLoadEnable(true);
						}
						// Page 1 replaces the rows; a later page is added to them.
						if (index == 1) adapter.getData().clear();
						adapter.setData(datas);
					}
				}
			}
		}, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_consultation_user_back:
			onBackPressed();
			break;
		case R.id.my_consultation_user_free:
			freeConsultationDialog.show();
			break;
		case R.id.my_consultation_user_record:
			Intent intent = new Intent(this, OnLineActivity.class);
			intent.putExtra("free", "0");
			startActivity(intent);
			break;
		// The dialog's cancel and release views use this activity as their click listener, so
		// their ids are handled here beside the screen's own buttons.
		case R.id.dialog_free_consultation_cancel:
			freeConsultationDialog.dismiss();
			break;
		case R.id.dialog_free_consultation_release:
			release();
			break;
		default:
			break;
		}
	}

	private void initDialog() {
		// The dialog takes the full display width and 60% of its height; on a 1080x1920 display
		// that is 1080 by 1152 pixels.
		freeConsultationDialog = new MyDialog(this, getWindowManager()
				.getDefaultDisplay().getWidth(), (int) (getWindowManager()
				.getDefaultDisplay().getHeight() * 0.6),
				R.layout.dialog_free_consultation, R.style.Theme_dialog,
				1);
		dialog_free_consultation_input = (EditText) freeConsultationDialog
				.findViewById(R.id.dialog_free_consultation_input);
		cancel = (TextView) freeConsultationDialog
				.findViewById(R.id.dialog_free_consultation_cancel);
		release = (TextView) freeConsultationDialog
				.findViewById(R.id.dialog_free_consultation_release);
		cancel.setOnClickListener(this);
		release.setOnClickListener(this);
		dialog_free_consultation_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// After each edit the release button is hidden if the input is empty or only
				// whitespace, and shown otherwise.
				if (dialog_free_consultation_input.getText().toString().trim()
						.equals("")) {
					release.setVisibility(View.INVISIBLE);
				} else {
					release.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Posts the trimmed input as a new message with fixed type flags and the current user's ID.
	 */
	private void release() {
		AjaxParams params = new AjaxParams();
		
		params.put("userID", "" + application.getUser_2().getUserId());
		params.put("msgType", "1");
		params.put("textType", "0");
		params.put("msgTo", "1");
		params.put("msgContent", dialog_free_consultation_input.getText()
				.toString().trim());
		params.put("free", "0");
		ServiceUtil.post("messageinf!sendMsg?", params, this, new Callback() {
			@Override
			public void done(Object obj) {
				JSONObject jsonObject = (JSONObject) obj;
				// The server's message is shown on success and failure alike; only a "0000" code
				// clears the input and closes the dialog, so a failed send keeps the text for
				// another try.
				Toast.makeText(MyConsultationUserActivity.this,
						jsonObject.optString("message"),2000).show();
				if (jsonObject.optString("code").equals("0000")) {
					dialog_free_consultation_input.setText("");
					freeConsultationDialog.dismiss();
				}
	
			}
		}, true);
	}

	@Override
	public void onBackPressed() {
				// Back closes the activity without overriding the transition.
				finish();
	}
}
