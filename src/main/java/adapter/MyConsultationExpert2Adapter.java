/*
 * Binds a list of consultation questions to rows that show the asker's avatar, name, account,
 * decrypted message and creation time, each with an answer area. One reply dialog is built in the
 * constructor and shared by all rows. Tapping a row's answer area fills the dialog title with the
 * asker's name and stores that row's question ID in questionID. The dialog's release button then
 * posts the trimmed input and the logged-in user's ID to the freeReply service. On success code
 * "0000" the input is cleared, the dialog closed and message 1 sent through the owner's handler.
 */
package adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.BaseApplication;

import com.example.doemo.R;

import info.MyConsultationEcpert2Info;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import util.BlowfishUtils;
import util.Callback;
import util.ServiceUtil;
import util.UnicodeUtil;

import view.MyDialog;

public class MyConsultationExpert2Adapter extends BaseAdapter {
	/**
	 * Replaced by the constructor argument, so the caller's list is the one that is rendered and
	 * that setData later appends to.
	 */
	private List<MyConsultationEcpert2Info> datas = new ArrayList<MyConsultationEcpert2Info>();

	private Activity context;

	private Handler handler;

	private BaseApplication application;

	/**
	 * One dialog serves every row; its input, title and buttons are looked up once in initDialog
	 * and kept in the fields below.
	 */
	private MyDialog freeConsultationDialog;

	private EditText dialog_free_consultation_input;

	private TextView dialog_free_consultation_title, cancel, release;

	/**
	 * Only the answer tap assigns this and FreeRepay reads it, so a reply goes to the question
	 * whose answer area was tapped last.
	 */
	private String questionID;

	public MyConsultationExpert2Adapter(Handler handler,
			List<MyConsultationEcpert2Info> datas, Activity context) {

		this.handler = handler;
		this.datas = datas;
		this.context = context;

		application = (BaseApplication) context.getApplication();
		// Must run after context is assigned, because initDialog reads the display size and
		// inflates the dialog through it.
		initDialog();
	}

	public void setData(List<MyConsultationEcpert2Info> datas) {

		// Appends rather than replaces, so each loaded page adds rows; passing the same page twice
		// shows its entries twice.
		this.datas.addAll(datas);

		notifyDataSetChanged();
	}

	public List<MyConsultationEcpert2Info> getData() {

		return datas;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position) == null ? null : datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;

		// Only new rows are inflated and have their child views looked up; recycled rows reuse the
		// Holder kept in the view's tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_consultation_export_2, null);

			holder.img = (ImageView) convertView
					.findViewById(R.id.item_my_consultation_export_2_img);

			holder.name = (TextView) convertView
					.findViewById(R.id.item_my_consultation_export_2_name);

			holder.phone = (TextView) convertView
					.findViewById(R.id.item_my_consultation_export_2_phone);

			holder.message = (TextView) convertView
					.findViewById(R.id.item_my_consultation_export_2_content);

			holder.time = (TextView) convertView
					.findViewById(R.id.item_my_consultation_export_2_time);

			holder.answer = (RelativeLayout) convertView
					.findViewById(R.id.item_my_consultation_export_2_answer);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		MyConsultationEcpert2Info info = datas.get(position);

		// A null or empty logo clears the image, so a recycled row does not keep the previous
		// user's avatar.
		if (info.getUserLogo() != null && !info.getUserLogo().equals(""))
			BaseApplication.finalBitmap.display(holder.img,
					info.getUserLogo());
		else
			holder.img.setImageBitmap(null);

		holder.name.setText(info.getUserName());

		holder.phone.setText(info.getAccount());

		// Stored content is first decrypted with BlowfishUtils, and that result then goes through
		// decodeUnicode before it is shown.
		holder.message.setText(UnicodeUtil.decodeUnicode(BlowfishUtils
				.decryptString(info.getContent())));

		holder.time.setText(info.getCreated());

		// The question ID travels on the answer view's tag and is rebound on every call, so a
		// recycled row carries the question it now shows.
		holder.answer.setTag(info.getQuestionID());

		// A fresh listener on each bind captures the current position, so the dialog title names
		// the asker of the row actually tapped.
		holder.answer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_free_consultation_title.setText("回答："
						+ datas.get(position).getUserName());

				dialog_free_consultation_input.setHint(context.getResources()
						.getString(R.string.free_consultation_answer_hint));
				freeConsultationDialog.show();
				questionID = (String) v.getTag();
			}
		});
		return convertView;
	}

	class Holder {
		ImageView img;
		TextView name, message, time, phone;
		RelativeLayout answer;
	}

	/****************************************************
	 * 关于回答点击事件
	 ****************************************************/
	private void initDialog() {
		// The dialog spans the full display width and 60% of its height; for example, a 1080x1920
		// display gives 1080x1152 pixels, the height truncated to int.
		freeConsultationDialog = new MyDialog(context, context
				.getWindowManager().getDefaultDisplay().getWidth(), (int) (0.6 * context
				.getWindowManager().getDefaultDisplay().getHeight()),
				R.layout.dialog_free_consultation, R.style.Theme_dialog, 1);

		dialog_free_consultation_input = (EditText) freeConsultationDialog
				.findViewById(R.id.dialog_free_consultation_input);
		dialog_free_consultation_title = (TextView) freeConsultationDialog
				.findViewById(R.id.dialog_free_consultation_title);
		cancel = (TextView) freeConsultationDialog
				.findViewById(R.id.dialog_free_consultation_cancel);
		release = (TextView) freeConsultationDialog
				.findViewById(R.id.dialog_free_consultation_release);

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				freeConsultationDialog.dismiss();
			}
		});
		release.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FreeRepay();
			}
		});

		dialog_free_consultation_input
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Release is hidden while the trimmed input is empty, so a reply of only
						// spaces cannot be sent from the dialog.
						if (dialog_free_consultation_input.getText()
								.toString().trim().equals("")) {
							release.setVisibility(View.INVISIBLE);
						} else {
							release.setVisibility(View.VISIBLE);
						}
					}
				});

	}

	/**
	 * Builds the request from the current user's ID, the stored questionID and the trimmed dialog
	 * text, then posts it through ServiceUtil.
	 */
	private void FreeRepay() {

		AjaxParams params = new AjaxParams();

		params.put("userID", "" + application.getUser_2().getUserId());
		params.put("questionID", questionID);
		params.put("msgContent", dialog_free_consultation_input.getText()
				.toString().trim());

		ServiceUtil.post("messageinf!freeReply?", params, context,
				new Callback() {

					@Override
					public void done(Object obj) {

						JSONObject jsonObject = (JSONObject) obj;

						// The server's message is shown whatever the result; only the code "0000"
						// clears, closes and notifies.
						Toast.makeText(context, jsonObject.optString("message"),
								2000).show();

						if (jsonObject.optString("code").equals("0000")) {

							// Clearing the input also runs the watcher, which hides release again
							// for the next reply.
							dialog_free_consultation_input.setText("");

							freeConsultationDialog.dismiss();

							// Tells the owner through its handler, with what set to 1, that the
							// reply was accepted.
							handler.sendEmptyMessage(1);
						}
					}

				}, true);
	}
}
