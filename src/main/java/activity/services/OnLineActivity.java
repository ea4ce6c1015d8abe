/*
 * Runs a chat screen between the signed-in user and the party named by the "coachID" extra. It
 * loads the message history with setData when the screen is created and again on a new intent.
 * Outgoing text, voice and image rows are added to the adapter's list first, then posted by
 * sendMessage, which updates that row by its index when the server answers. The shared fields
 * time, date and created are stamped before each recording or camera shot, so the saved file name
 * from getRecordName, the row's timestamps and the posted time all agree. The "free" extra chooses
 * between a chat with a comment button and a consultation record whose button opens a question
 * dialog.
 */
package activity.services;

import adapter.MessageAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.BaseApplication;

import com.example.doemo.R;

import info.Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import util.BlowfishUtils;
import util.Callback;
import util.FileUtilStr;
import util.ServiceUtil;

import view.MyDialog;
import view.RecordButton;

public class OnLineActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
	 * camera result from a gallery result.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	private static final int PHOTO_REQUEST_CUT = 3;
	private static final int PHOTO_REQUEST_GALLERY = 2;

	/**
	 * Flipped between 0 and 1 by both the keyboard button and the add-image button. In the
	 * keyboard handler, 0 switches to the voice layout and 1 switches back to text entry.
	 */
	private int type = 0;
	private TextView online_back;
	private RelativeLayout flagf;
	private TextView online_comment;
	private TextView online_title;
	private ImageView online_keyboard_btn;
	private ImageView online_add_img_btn;
	private ImageView online_face_layout;
	private LinearLayout online_add_img_layout, online_hold_sound_layout;
	private TextView online_add_img_photogrash, online_add_img_album;
	private EditText online_input;
	private RelativeLayout online_to_say_layout;
	private RecordButton online_hold_sound_img;
	private TextView online_send;

	private BaseApplication application;

	private MessageAdapter adapter;
	private ListView listView;

	// 问答记录相关
	private List<Message> messages = new ArrayList<Message>();
	/**
	 * Twelve-digit yyMMddHHmmss stamp, used as the file name suffix in getRecordName and as the
	 * posted "time" value. It is reset by the keyboard switch, by camera, by a gallery result and
	 * after each recording.
	 */
	private String time = "";
	/**
	 * Same instant as time, in yyyy-MM-dd HH:mm:ss form, used as the row's creation text. date
	 * holds the Date both strings were formatted from.
	 */
	private String created = "";
	/**
	 * Replaced by the questionID returned from a successful history load, and sent with every
	 * message.
	 */
	private String questionID = "2";
	private Date date;

	// 讯问相关
	private MyDialog freeConsultationDialog;
	private EditText dialog_free_consultation_input;
	private TextView cancel, release;
	private InputMethodManager inputMethodManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the folders exist before any file is written, views are found before
		// listeners attach to them, and the dialog exists before a click can show it. setData runs
		// last because its callback uses adapter and listView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online);
		application = (BaseApplication) getApplication();

		checkPath();
		init();
		initLinsener();
		initDialog();
		setData();
	}

	private void init() {
		online_back = (TextView) findViewById(R.id.online_back);
		flagf = (RelativeLayout) findViewById(R.id.flagf);
		online_comment = (TextView) findViewById(R.id.online_comment);
		online_title = (TextView) findViewById(R.id.online_title);
		online_keyboard_btn = (ImageView) findViewById(R.id.online_keyboard_btn);
		online_add_img_btn = (ImageView) findViewById(R.id.online_add_img_btn);
		online_face_layout = (ImageView) findViewById(R.id.online_face_layout);
		online_hold_sound_img = (RecordButton) findViewById(R.id.online_hold_sound_img);
		online_add_img_layout = (LinearLayout) findViewById(R.id.online_add_img_layout);
		online_hold_sound_layout = (LinearLayout) findViewById(R.id.online_hold_sound_layout);
		online_add_img_photogrash = (TextView) findViewById(R.id.online_add_img_photogrash);
		online_add_img_album = (TextView) findViewById(R.id.online_add_img_album);
		online_input = (EditText) findViewById(R.id.online_input);
		online_to_say_layout = (RelativeLayout) findViewById(R.id.online_to_say_layout);
		online_send = (TextView) findViewById(R.id.online_send);

		listView = (ListView) findViewById(R.id.online_listview);
		// Local sends add rows through adapter.getData() rather than the messages field, because
		// setData later points that field at a freshly parsed list and hands it to the adapter.
		adapter = new MessageAdapter(
				OnLineActivity.this,
				messages,
				application.getUser_2().getUserId() + "",
				getIntent().getStringExtra("coachID"));
		adapter.setIsFree(getIntent().getStringExtra("free"));
		listView.setAdapter(adapter);

		// The "free" extra must be present, or equals throws. "1" shows the header with the name
		// and a comment button. Any other value shows the consultation record, with that button
		// opening the question dialog.
		if (getIntent().getStringExtra("free").equals("1")) {
			flagf.setVisibility(View.VISIBLE);
			online_title.setText(getIntent().getStringExtra("name"));
			online_comment.setText(getResources().getString(R.string.comment));
		} else {
			flagf.setVisibility(View.GONE);
			online_title.setText(getResources().getString(
					R.string.free_consultation_record));
			online_comment.setText(getResources().getString(
					R.string.consultation));
			online_comment.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.yuanjiao_5dp_lvdi));
		}

	}

	private void initLinsener() {
		online_back.setOnClickListener(this);
		online_comment.setOnClickListener(this);
		online_keyboard_btn.setOnClickListener(this);
		online_add_img_btn.setOnClickListener(this);
		online_face_layout.setOnClickListener(this);
		// Fires once a recording is saved at the path set earlier. It adds a row of text type "2"
		// using the date and created stamped before that recording, and posts it at the index the
		// row was just given.
		online_hold_sound_img
				.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
					@Override
					public void onFinishedRecord(String audioPath) {
						String content = FileUtilStr.getFileStr(audioPath);
						Message message = new Message("2", "0", "ToT",
								"avatar", "", "avatar", content,
								true, true, date, created);
						adapter.getData().add(message);
						listView.setSelection(listView.getBottom());
						sendMessage(time, 2, content, adapter.getData().size() - 1);
						// A fresh stamp and save path are set only after the send, so the next
						// recording gets its own file while this one keeps the name already
						// posted.
						SimpleDateFormat dff = new SimpleDateFormat(
								"yyMMddHHmmss");
						date = new Date();
						time = dff.format(date);
						created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.format(date);
						online_hold_sound_img
								.setSavePath(getRecordName(time,
										"/PhySicRecord/",
										".amr"));
					}
				});
		online_add_img_photogrash.setOnClickListener(this);
		online_add_img_album.setOnClickListener(this);

		online_send.setOnClickListener(this);
		online_input.addTextChangedListener(new TextWatcher() {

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
				// The send button appears only when the trimmed text is non-blank. For example, "
				// " shows the keyboard button instead, so whitespace alone cannot be sent this
				// way.
				if (!online_input.getText().toString().trim().equals("")) {
					online_keyboard_btn.setVisibility(View.GONE);
					online_send.setVisibility(View.VISIBLE);
				} else {
					online_keyboard_btn.setVisibility(View.VISIBLE);
					online_send.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Posts msgTo, userID and free. On code "0000" it stores the questionID and parses msgList.
	 * The adapter's rows are replaced and the list scrolls to the last item only when the parsed
	 * list is non-empty. Any other code shows the server message unless it is the no-data message.
	 */
	private void setData() {
		AjaxParams params = new AjaxParams();
		params.put("msgTo", getIntent().getStringExtra("coachID"));
		params.put("userID", application.getUser_2().getUserId() + "");
		params.put("free", getIntent().getStringExtra("free"));
		ServiceUtil.post("messageinf!chatMessageList?", params, this, new Callback() {
			@Override
			public void done(Object data) {
				JSONObject jsonObject = (JSONObject) data;
				if (jsonObject.optString("code").equals("0000")) {
					questionID = jsonObject.optString("questionID");
					// An empty or missing list leaves the adapter's current rows untouched, since
					// only the field is reassigned here.
					messages = com.alibaba.fastjson.JSONObject.parseArray(
							jsonObject.optString("msgList"), Message.class);
					if (messages != null && messages.size() != 0) {
						adapter.setData(messages);
						adapter.notifyDataSetChanged();
						listView.setSelection(messages.size() - 1);
					}
				} else {
					if (!jsonObject.optString("message").equals("没有数据")) {
						Toast.makeText(OnLineActivity.this,
								jsonObject.optString("message"),
								2000).show();
					}
				}
			}
		}, true);
	}

	/**
	 * 发送聊天消息到后台，并更新适配器中该消息的发送状态
	 */
	private void sendMessage(final String time, int msgType,
			final String content, final int index) {
		// msgType is posted as "textType". Callers pass 0 for typed text, 1 for images and 2 for
		// recordings. The posted "msgType" is fixed at "1". index is captured when the call is
		// made, so it must still point at the same row when the answer arrives.
		AjaxParams params = new AjaxParams();
		params.put("msgTo", getIntent().getStringExtra("coachID"));
		params.put("userID", application.getUser_2().getUserId() + "");
		params.put("msgType", "1");
		params.put("textType", msgType + "");// 0/1/2
		params.put("msgContent", content);// 内容
		params.put("time", time);
		params.put("questionID", questionID);
		params.put("free", getIntent().getStringExtra("free"));
		ServiceUtil.post("messageinf!sendMsg?", params, this, new Callback() {
			@Override
			public void done(Object data) {
				JSONObject jsonObject = (JSONObject) data;
				if (jsonObject.optString("code").equals("0000")) {
					// Success and failure both go through setSucces with the captured index.
					// Failure also shows the server message.
					adapter.setSucces(index, "1", true);
				} else {
					Toast.makeText(OnLineActivity.this,
							jsonObject.optString("message"), 2000)
							.show();
					adapter.setSucces(index, "0", false);
				}
			}
		}, false);
	}

	@Override
	public void onClick(View v) {
		// The dialog's cancel and release buttons also route here, because initDialog registers
		// this activity as their listener.
		switch (v.getId()) {
		case R.id.online_back:
			finish();
			break;
		case R.id.online_comment:// 评价
			if (getIntent().getStringExtra("free").equals("1")) {
				Intent intent = new Intent();
				intent.setClass(OnLineActivity.this, CommentCoachActivity.class);
				intent.putExtra("coachID", getIntent().getStringExtra("coachID"));
				intent.putExtra("name", getIntent().getStringExtra("name"));
				startActivity(intent);
			} else {// 讯问
				freeConsultationDialog.show();
			}

			break;
		case R.id.online_add_img_btn:// 添加按钮
			// Opening the image panel hides the voice panel. type is flipped in both cases, so the
			// next keyboard tap takes the other branch.
			if (online_add_img_layout.getVisibility() == View.VISIBLE) {
				online_add_img_layout.setVisibility(View.GONE);
			} else {
				online_add_img_layout.setVisibility(View.VISIBLE);
				online_hold_sound_layout.setVisibility(View.GONE);
			}
			if (type == 0) {
				type = 1;
			} else {
				type = 0;
			}
			break;
		case R.id.online_keyboard_btn:// 键盘/语言 按钮
			// Entering voice mode hides the soft keyboard, stamps time, and sets the recorder's
			// save path. A recording made right away is therefore named with this stamp.
			if (type == 0) {
				type = 1;
				InputMethodManager imm = (InputMethodManager) online_input
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (imm.isActive() && getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				}
				SimpleDateFormat dff = new SimpleDateFormat("yyMMddHHmmss");
				date = new Date();
				time = dff.format(date);
				created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(date);
				online_hold_sound_img.setSavePath(getRecordName(time,
						"/PhySicRecord/", ".amr"));
				online_input.setVisibility(View.GONE);
				online_to_say_layout.setVisibility(View.VISIBLE);
				online_add_img_layout.setVisibility(View.GONE);
				online_hold_sound_layout.setVisibility(View.VISIBLE);
				online_keyboard_btn.setImageDrawable(getResources()
						.getDrawable(R.drawable.sound_btn));
			} else if (type == 1) {
				// Returning to text mode shows the input, focuses it, and toggles the soft
				// keyboard. Both panels are hidden.
				type = 0;
				online_input.setVisibility(View.VISIBLE);
				online_input.requestFocus();
				InputMethodManager imm = (InputMethodManager) online_input
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				online_to_say_layout.setVisibility(View.GONE);
				online_add_img_layout.setVisibility(View.GONE);
				online_hold_sound_layout.setVisibility(View.GONE);
				online_keyboard_btn.setImageDrawable(getResources()
						.getDrawable(R.drawable.keyboard_btn));
			}
			break;
		case R.id.online_send:
			// Typed text uses a local stamp t and Date d rather than the shared time and date
			// fields, so a pending recording or camera path is not disturbed. Only created is
			// overwritten.
			InputMethodManager imm1 = (InputMethodManager) online_input
					.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm1.isActive() && getCurrentFocus() != null) {
				imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						0);
			}
			SimpleDateFormat dff = new SimpleDateFormat("yyMMddHHmmss");
			Date d = new Date();
			String t = dff.format(d);
			created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
			// The row is added locally before the server answers, and its state is updated later
			// by sendMessage. It holds the text encrypted, as the server's rows do.
			Message m = new Message("0",
					"0", "ToT", "avatar", "",
					"avatar", BlowfishUtils.encryptString(online_input.getText().toString().trim()), true,
					true, d, created);
			adapter.getData().add(m);
			listView.setSelection(listView.getBottom());

			sendMessage(t, 0, online_input.getText().toString().trim(),
					adapter.getData().size() - 1);
			// Clearing the input fires the TextWatcher, which hides the send button and shows the
			// keyboard button again.
			online_input.setText("");
			break;
		case R.id.online_add_img_photogrash:
			camera(v);
			break;
		case R.id.online_add_img_album:
			gallery(v);
			break;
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

	/**
	 * 初始化问答dialog
	 */
	private void initDialog() {
		// The dialog spans the full display width and 60% of its height, truncated. For example, a
		// height of 1920 gives (int) 1152.0 = 1152.
		freeConsultationDialog = new MyDialog(OnLineActivity.this,
				getWindowManager().getDefaultDisplay().getWidth(),
				(int) (getWindowManager().getDefaultDisplay().getHeight() * 0.6),
				R.layout.dialog_free_consultation, R.style.Theme_dialog, 1);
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
				// INVISIBLE rather than GONE keeps the release button's space in the layout while
				// the trimmed text is blank.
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
	 * 发布问答
	 */
	private void release() {
		// Posts a new question with fixed msgTo "1", free "0" and textType 0, and sends no
		// questionID. The server message is shown either way. On "0000" the input is cleared, the
		// dialog closes, and setData reloads so the new questionID and list arrive.
		AjaxParams params = new AjaxParams();
		params.put("userID", application.getUser_2().getUserId() + "");
		params.put("msgType", "1");// 不变
		params.put("textType", "0");// 0/1/2
		params.put("msgTo", "1");// 不变
		params.put("msgContent", dialog_free_consultation_input.getText()
				.toString().trim());
		params.put("free", "0");// 不变
		ServiceUtil.post("messageinf!sendMsg?", params, OnLineActivity.this,
				new Callback() {
					@Override
					public void done(Object object) {
						JSONObject jsonObject = (JSONObject) object;
						Toast.makeText(OnLineActivity.this,
								jsonObject.optString("message"),
								2000).show();
						if (jsonObject.optString("code").equals("0000")) {
							dialog_free_consultation_input.setText("");
							freeConsultationDialog.dismiss();
							setData();
						}
					}
				}, true);
	}

	/**
	 * 从图库选择一张图片
	 */
	public void gallery(View view) {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		// The picked image's Uri comes back in data.getData() under PHOTO_REQUEST_GALLERY.
		intent.setType("image/*");
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * 从照相机 调用系统拍照功能，拍一张图片
	 */
	public void camera(View view) {
		// 激活相机
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// time is stamped before launching the camera. onActivityResult rebuilds the same path
		// from the time field, so the camera's output file and the file read later match only
		// while time stays unchanged.
		SimpleDateFormat dff = new SimpleDateFormat("yyMMddHHmmss");
		date = new Date();
		time = dff.format(date);
		created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				getRecordName(time, "/PhySicImage/", ".jpg"))));
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CAMERA
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	/**
	 * 得到图片之后保存到本地（图库图片先复制到本地），再显示到界面上并发送。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery branch checks only that data is non-null, not resultCode.
		if (requestCode == PHOTO_REQUEST_GALLERY) {// 表明为从图库得到图片
			// 将图片复制到本地后显示在界面上
			if (data != null) {

				Uri uri = data.getData();
				Message m;
				SimpleDateFormat dff = new SimpleDateFormat("yyMMddHHmmss");
				date = new Date();
				time = dff.format(date);
				created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(date);
				// Each pick gets a new stamp, and the picked image is copied to a file named with
				// it.
				String path = getRecordName(time, "/PhySicImage/",
						".jpg");
				// copyFile reads the picked image through the ContentResolver and handles its own
				// errors, so the row is added either way.
				copyFile(uri, path);
				String content = FileUtilStr.getFileStr(path);
				m = new Message("1", "0", "ToT",
						"avatar", "", "avatar", content, true, true, date,
						created);
				adapter.getData().add(m);
				listView.setSelection(listView.getBottom());
				// textType 1 marks an image.
				sendMessage(time, 1, content, adapter.getData().size() - 1);

			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {// 表明为激活相机拍摄图片

			// Rebuilt from the time stamped in camera(). The downscaled bitmap is then written
			// back over the same file as JPEG at quality 80, so the content read next comes from
			// the reduced copy.
			String path = getRecordName(time, "/PhySicImage/",
					".jpg");
			// 读取拍摄的图片: the camera wrote it to the EXTRA_OUTPUT file
			Bitmap bitmap = getBitpMap(Uri.fromFile(new File(path)));
			try {
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(path));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// （封装）保存到本地后把图片显示到界面上
			String content = FileUtilStr.getFileStr(path);
			Message m = new Message("1", "0",
					"ToT", "avatar", "", "avatar", content, true, true, date,
					created);
			adapter.getData().add(m);
			listView.setSelection(listView.getBottom());
			sendMessage(time, 1, content, adapter.getData().size() - 1);
		}

		// The parent handler runs after both branches, whatever the request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 复制单个文件
	 * 
	 * @param oldPath
	 *            Uri 原文件
	 * @param newPath
	 *            String 复制后路径
	 */
	public void copyFile(Uri oldPath, String newPath) {
		// Any exception is printed and swallowed, so callers go on to read newPath whether or not
		// the copy happened.
		try {
			int bytesum = 0;
			int byteread = 0;
			// The copy only happens when the source can be opened. Otherwise newPath is never
			// created.
			InputStream inStream = getContentResolver().openInputStream(oldPath); // 读入原文件
			if (inStream != null) { // 文件存在时
				FileOutputStream fs = new FileOutputStream(newPath);
				// Each read fills up to 1444 bytes. A 3000-byte image takes reads of 1444, 1444
				// and 112 bytes before read returns -1. bytesum is printed after each chunk.
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				fs.close();
				inStream.close();
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();

		}

	}

	/**
	 * 检测是否存在文件路径，不存在则创建
	 */
	private void checkPath() {
		// Both folders sit directly under the external storage root. mkdir creates only that last
		// level, and its result is not checked.
		String recodePath = Environment.getExternalStorageDirectory()
				+ "/PhySicRecord/";
		String imagePath = Environment.getExternalStorageDirectory()
				+ "/PhySicImage/";
		File fper = new File(recodePath);
		if (!fper.exists()) {
			fper.mkdir();
		}
		File imageFile = new File(imagePath);
		if (!imageFile.exists()) {
			imageFile.mkdir();
		}
	}

	/**
	 * Decodes in two passes over the same descriptor. The first pass fills only outWidth and
	 * outHeight. The second decodes with the sample size from calculateInSampleSize for a 150x150
	 * target. An IOException returns null.
	 */
	public Bitmap getBitpMap(Uri uri) {
		Bitmap bitmap = null;
		try {
			ParcelFileDescriptor parcelFileDescriptor = getContentResolver()
					.openFileDescriptor(uri, "r");
			FileDescriptor fileDescriptor = parcelFileDescriptor
					.getFileDescriptor();
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
			int targetWidth = 150;
			int targetHeight = 150;
			options.inSampleSize = calculateInSampleSize(options,
					targetWidth, targetHeight);
			options.inJustDecodeBounds = false;
			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null,
					options);
			parcelFileDescriptor.close();
		} catch (IOException ex) {
		}
		return bitmap;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int oldHeight;
		int oldWidth;
		int inSampleSize;
		oldHeight = options.outHeight;
		oldWidth = options.outWidth;
		inSampleSize = 1;
		// Only the longer side decides, and equal sides take the height branch. For example,
		// 3000x2000 gives round(20.0 + 0.5) = 21, and 160x100 gives round(1.067 + 0.5) = 2. An
		// image no larger than 150 on either side keeps 1.
		if ((oldHeight > reqHeight) || (oldWidth > reqWidth)) {
			if (oldWidth > oldHeight) {
				inSampleSize = Math.round((oldWidth / (float) reqWidth) + 0.5f);
			} else {
				inSampleSize = Math
						.round((oldHeight / (float) reqHeight) + 0.5f);
			}

		}
		// options.inSampleSize is still 1 when called from getBitpMap, so outWidth and outHeight
		// are written back unchanged there.
		options.outWidth = options.inSampleSize * oldWidth;
		options.outHeight = options.inSampleSize * oldHeight;

		return inSampleSize;
	}

	/**
	 * 
	 * @param time
	 * @param path
	 * @param format
	 */
	public String getRecordName(String time, String path, String format) {
		// The name is built from the folder, user id, a dash, the "coachID" extra, the timestamp
		// and the extension. For example, user 7 with extra "C" gives
		// <storage>/PhySicRecord/7-C<time>.amr.
		return Environment.getExternalStorageDirectory() + path
				+ application.getUser_2().getUserId() + "-"
				+ getIntent().getStringExtra("coachID") + time + format;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setData reads extras through getIntent(). Because setIntent is not called, that still
		// returns the starting intent, so the reload uses the original coachID and free values.
		super.onNewIntent(intent);
		setData();
	}

	@Override
	public void onBackPressed() {
		// Back closes the image panel first, then the voice panel, and finishes only when neither
		// is showing. Hiding the voice panel here leaves type unchanged.
		if (online_add_img_layout.getVisibility() == View.VISIBLE) {
			online_add_img_layout.setVisibility(View.GONE);
		} else if (online_hold_sound_layout.getVisibility() == View.VISIBLE) {
			online_hold_sound_layout.setVisibility(View.GONE);
		} else {
			finish();
		}

	}

}
