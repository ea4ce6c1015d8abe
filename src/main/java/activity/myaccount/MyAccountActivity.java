/*
 * Shows the signed-in user's profile, taken from BaseApplication's current user, and lets the user
 * edit it, attach up to four pictures plus a head photo from the camera or gallery, crop them, and
 * upload everything to the server. The field type switches between view mode (0) and edit mode
 * (1). The change button enters edit mode on its first press and calls sendMes on later presses.
 * Each picture is keyed by tag: "1" to "4" for the slots and "photo" for the head photo. tag is
 * set by the click that opens the source dialog and is read back in onActivityResult, so it must
 * not change between those two steps. The upload runs on a worker thread and reports its result to
 * handler with what 1.
 */
package activity.myaccount;

import activity.ImageShowActivity;
import activity.ShowImage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.BaseApplication;

import com.example.doemo.R;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.BlowfishUtils;
import util.ServiceUtil;

/**
 * The NewApi lint check is suppressed for the whole class.
 */
@SuppressLint("NewApi")
public class MyAccountActivity extends Activity {
	private RelativeLayout photo_layout,change_photo_layout,sex_layout,change_password_layout,myaccount_back;
	private ImageView shangchuantupian1,shangchuantupian2,shangchuantupian3,shangchuantupian4,myaccount_photo,myaccount_change_btn;
	private EditText myaccount_nickname,myaccount_profile;
	private TextView sex_text,myaccount_binding_phone,myaccount_belong_club,
	myaccount_export_category,myaccount_export_name,myaccount_export_url_text;
	private CheckBox man,woman;
	/**
	 * Static, so it is shared across instances; it holds the key of the picture being chosen, "1"
	 * to "4" from MyClickListener or "photo" from the head photo row.
	 */
	private static String tag;
	private AlertDialog dialog;
	private BaseApplication application;
	private Uri uri;
	/**
	 * Maps a slot key to the local file to upload for that slot. Only the requestCode 3 result
	 * fills it, only for keys "1" to "4", and the dialog's clear button removes a slot's entry.
	 */
	private Map<String, String> picturesPath = new HashMap<String, String>();
	/**
	 * Maps a slot key to its preview bitmap, with keys "1" to "4" and "photo". A cleared slot
	 * keeps its key with a null value, which reshImg and showDialog treat the same as a missing
	 * key.
	 */
	private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	private ProgressDialog progressDialog;
	private LinearLayout myaccount_export_layout,myaccount_export_url_layout;
	/**
	 * type is 0 in view mode and 1 in edit mode. The head photo row reacts only in edit mode, and
	 * only a successful upload sets type back to 0.
	 */
	private int	type = 0,	userType = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccount);
		// application must be set before init runs, because init and initD read getUser_2 from it.
		application = (BaseApplication) getApplication();
		// init must come first, because initLinsener attaches listeners to the views that init
		// looks up.
		init();
		initLinsener();
	}


	private void init() {
		photo_layout = (RelativeLayout) findViewById(R.id.photo_layout);
		change_photo_layout = (RelativeLayout) findViewById(R.id.change_photo_layout);
		sex_text = (TextView) findViewById(R.id.sex_text);
		sex_layout = (RelativeLayout) findViewById(R.id.sex_layout);
		man = (CheckBox) findViewById(R.id.myaccount_sex_man);
		woman = (CheckBox) findViewById(R.id.myaccount_sex_woman);
		myaccount_export_url_text = (TextView) findViewById(R.id.myaccount_export_url_text);
		myaccount_export_layout = (LinearLayout) findViewById(R.id.myaccount_export_layout);
		myaccount_export_url_layout = (LinearLayout) findViewById(R.id.myaccount_export_url_layout);
		change_password_layout = (RelativeLayout) findViewById(R.id.change_password_layout);
		myaccount_back = (RelativeLayout) findViewById(R.id.myaccount_back);
		shangchuantupian1 = (ImageView) findViewById(R.id.shangchuantupian1);
		shangchuantupian2 = (ImageView) findViewById(R.id.shangchuantupian2);
		shangchuantupian3 = (ImageView) findViewById(R.id.shangchuantupian3);
		shangchuantupian4 = (ImageView) findViewById(R.id.shangchuantupian4);
		myaccount_change_btn = (ImageView) findViewById(R.id.myaccount_change_btn);
		myaccount_photo = (ImageView) findViewById(R.id.myaccount_photo);
		myaccount_nickname = (EditText) findViewById(R.id.myaccount_nickname);
		myaccount_nickname.setText(application.getUser_2().getName());
		myaccount_binding_phone = (TextView) findViewById(R.id.myaccount_binding_phone);
		myaccount_profile = (EditText) findViewById(R.id.myaccount_profile);
		myaccount_belong_club = (TextView) findViewById(R.id.myaccount_belong_club);
		myaccount_export_category = (TextView) findViewById(R.id.myaccount_export_category);
		myaccount_export_name = (TextView) findViewById(R.id.myaccount_export_name);
		// Both text fields start read-only; the change button makes them focusable once edit mode
		// begins.
		myaccount_nickname.setFocusableInTouchMode(false);
		myaccount_nickname.clearFocus();
		myaccount_profile.setFocusableInTouchMode(false);
		myaccount_profile.clearFocus();
		initD();
	}


	/**
	 * Sex code kept as a string: "1" for man and "0" for woman, as initD maps them. sendMes sends
	 * it to the server, and Integer.parseInt reads it back after a successful upload.
	 */
	private String sex="1";
	private void initD() {
		// User types 9, 8, 6 and 2 show the extra block with name, organization and a category
		// label chosen per type. Every other type hides both that block and the url block.
		if (application.getUser_2().getUserType() == 9 || application.getUser_2().getUserType() == 8 || application.getUser_2().getUserType() == 6 ||application.getUser_2().getUserType() == 2) {
			myaccount_export_layout.setVisibility(View.VISIBLE);
			myaccount_export_name.setText(application.getUser_2().getName());
			myaccount_belong_club.setText(application.getUser_2().getOrganizeName());
			if (application.getUser_2().getUserType() == 9) {
				myaccount_export_category.setText("顾问");
			} else if (application.getUser_2().getUserType() == 8) {
				myaccount_export_category.setText("教练");
			} else if (application.getUser_2().getUserType() == 6) {
				myaccount_export_category.setText("美容师");
			} else if (application.getUser_2().getUserType() == 2) {
				myaccount_export_category.setText("专家");
			}
		} else {
			myaccount_export_layout.setVisibility(View.GONE);
			myaccount_export_url_layout.setVisibility(View.GONE);
		}
		// getSex() is joined to an empty string, so a numeric 1 becomes "1". A value other than 1
		// or 0 leaves the sex label empty and does not touch the checkboxes.
		sex =  application.getUser_2().getSex()+"";
		if(sex.equals("1")){
			sex_text.setText(getResources().getString(R.string.man));
			man.setChecked(true);
			woman.setChecked(false);
		}else if(sex.equals("0")){
			sex_text.setText(getResources().getString(R.string.woman));
			man.setChecked(false);
			woman.setChecked(true);
		}else{
			sex_text.setText("");
		}
		if (application.getUser_2().getHeadPicture()!= null && !application.getUser_2().getHeadPicture().equals("") ) {
			// A path whose last nine characters are "photo.jpg" is treated as the local head photo
			// file that beginCrop writes. Any other value is loaded as a remote image.
			if(application.getUser_2().getHeadPicture().substring(application.getUser_2().getHeadPicture().length()-9, application.getUser_2().getHeadPicture().length()).equals("photo.jpg")){
				//本地头像文件，能解码就直接使用
				Bitmap bitmap=BitmapFactory.decodeFile(application.getUser_2().getHeadPicture());
				// If the local file cannot be decoded, the path goes to finalBitmap.display, the
				// same call used for remote images.
				if(bitmap==null){
					BaseApplication.finalBitmap.display(myaccount_photo, application.getUser_2().getHeadPicture());
				}else{
					myaccount_photo.setImageBitmap(bitmap);
				}
			}else{
				//网络图片
				BaseApplication.finalBitmap.display(myaccount_photo, application.getUser_2().getHeadPicture());
			}
		}
		myaccount_binding_phone.setText(application.getUser_2().getTel());
		myaccount_profile.setText(application.getUser_2().getDescription());
	}


	private void initLinsener() {
		// reshImg runs first so that the four slots have their tags and placeholders before
		// MyClickListener reads v.getTag().
		reshImg();
		// The two checkboxes work as a radio pair: checking one stores its code in sex and
		// unchecks the other. Unchecking does nothing, so sex keeps its last value.
		man.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					sex = "1";
					woman.setChecked(false);
				}
			}
		});
		woman.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					sex ="0";
					man.setChecked(false);
				}
			}
		});

		myaccount_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		change_password_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyAccountActivity.this, ChangePasswordActivity.class);
				startActivity(intent);
			}
		});
		// Works only in edit mode. It sets isChangePhoto and tag "photo", so the dialog and
		// onActivityResult follow the head photo paths.
		change_photo_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(type == 1){
					isChangePhoto = true;
					tag = "photo";
					showDialog();
				}
			}
		});
		// All four slots use MyClickListener, which reads the slot key from the tag that reshImg
		// set on the view.
		shangchuantupian1.setOnClickListener(new MyClickListener());
		shangchuantupian2.setOnClickListener(new MyClickListener());
		shangchuantupian3.setOnClickListener(new MyClickListener());
		shangchuantupian4.setOnClickListener(new MyClickListener());
		// The first press (type 0) enters edit mode: it shows the sex checkboxes, swaps the icon
		// to ok, unlocks both text fields, and shows the url block for types 8 and 2. While type
		// is 1, each press calls sendMes.
		myaccount_change_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(type == 0){
					sex_text.setVisibility(View.GONE);
					sex_layout.setVisibility(View.VISIBLE);
					myaccount_change_btn.setImageDrawable(getResources().getDrawable(R.drawable.ok));
					photo_layout.setGravity(Gravity.LEFT);
					myaccount_nickname.setFocusableInTouchMode(true);
					myaccount_nickname.requestFocus();
					myaccount_nickname.setGravity(Gravity.LEFT);
					myaccount_profile.setFocusableInTouchMode(true);
					myaccount_profile.requestFocus();
					myaccount_profile.setGravity(Gravity.LEFT);
					if (application.getUser_2().getUserType() == 8 || application.getUser_2().getUserType() == 2) {
						myaccount_export_url_text.setVisibility(View.VISIBLE);
						myaccount_export_url_layout.setVisibility(View.VISIBLE);
					}
					type = 1;
				}else{
					sendMes();
				}
			}
		});
	}
	/**
	 * Checks that the nickname and profile are not blank, then builds the form fields and the File
	 * array and uploads them on a background thread.
	 */
	private void sendMes() {
		if(myaccount_nickname.getText().toString().trim().equals("")){
			Toast.makeText(MyAccountActivity.this, "请输入您的昵称", 3000).show();
		}else if(myaccount_profile.getText().toString().trim().equals("")){
			Toast.makeText(MyAccountActivity.this, "填写简介，让大家认识你吧~", 3000).show();
		}else{
			//给服务器返回数据
			Map<String, String> param = new HashMap<String, String>();
			param.put("apiKey", ServiceUtil.API_KEY);
			// The API password is encrypted with BlowfishUtils before sending; the key and format
			// are sent as they are.
			param.put("apiPassword", BlowfishUtils.encryptString(ServiceUtil.API_PASSWORD));
			param.put("formate",ServiceUtil.FORMATE);
			param.put("userID", application.getUser_2().getUserId()+"");
			param.put("sex", sex);
			param.put("userName", myaccount_nickname.getText().toString().trim());
			param.put("description", myaccount_profile.getText().toString().trim());
			// len counts the files to send: one for the head photo when hasPhoto is set, plus one
			// per entry in picturesPath. For example, a head photo plus slots 1 and 3 gives len 3.
			int len=0;
			if(hasPhoto){
				param.put("headPicture", Environment.getExternalStorageDirectory()+"/PhySicImage/"+application.getUser_2().getAccount()+"photo.jpg");
				len++;
			}
			if(picturesPath.size()!=0){//用户在验证界面传的图片
				len+=picturesPath.size();
			}
			// The head photo, if present, goes at index 0. formFiles collects the slot files in
			// slot order 1 to 4, and the loop below copies them in after the head photo.
			File[] files=new File[len];
			List<File> formFiles=new ArrayList<File>();
			if(len!=0){
				if(hasPhoto){
					files[0]=new File(Environment.getExternalStorageDirectory()+"/PhySicImage/"+application.getUser_2().getAccount()+"photo.jpg");
				}
				if(picturesPath.get("1")!=null){
					formFiles.add(new File(picturesPath.get("1")));
				}
				if(picturesPath.get("2")!=null){
					formFiles.add(new File(picturesPath.get("2")));
				}
				if(picturesPath.get("3")!=null){
					formFiles.add(new File(picturesPath.get("3")));
				}
				if(picturesPath.get("4")!=null){
					formFiles.add(new File(picturesPath.get("4")));
				}
				// i starts at 1 when the head photo fills index 0, and formFiles is read at i-1 to
				// stay aligned. With hasPhoto and two slot files, files[1] and files[2] get
				// formFiles[0] and formFiles[1].
				int i=0;
				if(hasPhoto){
					i=1;
				}
				for (; i < files.length; i++) {
					files[i]=formFiles.get(hasPhoto?i-1:i);
				}
			}
			// The dialog cannot be cancelled, so the screen stays blocked until handler dismisses
			// it.
			progressDialog=ProgressDialog.show(MyAccountActivity.this, "个人信息上传", "上传中，请勿操作...", false, false);
			//由于是异步的，所以UI更新要放到handler
			new Thread(new Runnable() {
				public void run() {
					try {
						// sendForm blocks on the network, so it runs here off the main thread. Its
						// Boolean result, or false on any exception, is posted to handler with
						// what 1 so that only the main thread touches views.
						Boolean	status = ServiceUtil.sendForm(ServiceUtil.WEBSERVICE_IP+"userinf!changeUserInfo", param, files);
						Message msg=new Message();
						msg.what=1;
						msg.obj=status;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg=new Message();
						msg.what=1;
						msg.obj=false;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}
	// 处理上传结果
	Handler handler = new Handler() {
		// The handler is created along with the activity on the main thread, so handleMessage runs
		// there and may update views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				boolean status = (Boolean) msg.obj;
				if (status) {
					// On success, types 3 and 5 have the new values written straight into
					// BaseApplication.user. Every other type reloads the screen through initD and
					// is told the change awaits review.
					if (application.getUser_2().getUserType() == 3 || application.getUser_2().getUserType() == 5) {
						Toast.makeText(MyAccountActivity.this, "上传成功!", 3000).show();
						if(hasPhoto){
							BaseApplication.user.setHeadPicture(Environment.getExternalStorageDirectory()+"/PhySicImage/"+application.getUser_2().getAccount()+"photo.jpg");
						}
						BaseApplication.user.setName(myaccount_nickname.getText().toString().trim());
						BaseApplication.user.setDescription(myaccount_profile.getText().toString().trim());
						// sex is "1" or "0" here, so parseInt gives 1 or 0.
						BaseApplication.user.setSex(Integer.parseInt(sex));
					}else{
						initD();
						Toast.makeText(MyAccountActivity.this, "上传成功,请等待后台审核通过!", 3000).show();
					}
					// The label is rebuilt from getUser_2, not from sex. The steps after it undo
					// each view change the change button made when entering edit mode.
					if (application.getUser_2().getSex() == 1) {
						sex_text.setText(getResources().getString(R.string.man));
					} else if (application.getUser_2().getSex() == 0) {
						sex_text.setText(getResources().getString(R.string.woman));
					}
					sex_text.setVisibility(View.VISIBLE);
					sex_layout.setVisibility(View.GONE);
					myaccount_change_btn.setImageDrawable(getResources().getDrawable(R.drawable.edit));
					photo_layout.setGravity(Gravity.RIGHT);
					myaccount_photo.setOnClickListener(null);
					myaccount_nickname.setFocusableInTouchMode(false);
					myaccount_nickname.clearFocus();
					myaccount_nickname.setGravity(Gravity.RIGHT);
					myaccount_profile.setFocusableInTouchMode(false);
					myaccount_profile.clearFocus();
					myaccount_profile.setGravity(Gravity.RIGHT);
					myaccount_export_url_text.setVisibility(View.GONE);
					myaccount_export_url_layout.setVisibility(View.GONE);
					if (application.getUser_2().getUserType() == 9 || application.getUser_2().getUserType() == 8 || application.getUser_2().getUserType() == 6 ||application.getUser_2().getUserType() == 2) {
						myaccount_export_layout.setVisibility(View.VISIBLE);
					} else {
						myaccount_export_layout.setVisibility(View.GONE);
						myaccount_export_url_layout.setVisibility(View.GONE);
					}
					// Returns to view mode, so the next press of the change button enters edit
					// mode again instead of uploading.
					type = 0;
				} else {
					// type stays 1 after a failure, so the next press of the change button runs
					// sendMes again.
					Toast.makeText(MyAccountActivity.this, "上传失败！", 3000).show();
				}
				break;

			default:
				break;
			}
		};
	};
	/**
	 * The view tags "1" to "4" are the keys each slot uses in bitmaps and picturesPath. Slots with no
	 * bitmap show the add placeholder.
	 */
	private void reshImg() {
		shangchuantupian1.setTag("1");
		shangchuantupian2.setTag("2");
		shangchuantupian3.setTag("3");
		shangchuantupian4.setTag("4");

		// The add placeholder is decoded once, and every empty slot shares that same Bitmap.
		InputStream is = getResources().openRawResource(R.drawable.btn_add_normal);
		Bitmap bitmap  =  BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An empty map takes the else branch and resets all four slots. Otherwise each slot shows
		// its own bitmap or the placeholder.
		if(bitmaps != null && bitmaps.size()>0) {
			if (bitmaps.get("1") != null) {
				shangchuantupian1.setImageBitmap(bitmaps.get("1"));
			} else {
				shangchuantupian1.setImageBitmap(bitmap);
			}
			if (bitmaps.get("2") != null) {
				shangchuantupian2.setImageBitmap(bitmaps.get("2"));
			} else {
				shangchuantupian2.setImageBitmap(bitmap);
			}
			if (bitmaps.get("3") != null) {
				shangchuantupian3.setImageBitmap(bitmaps.get("3"));
			} else {
				shangchuantupian3.setImageBitmap(bitmap);
			}
			if (bitmaps.get("4") != null) {
				shangchuantupian4.setImageBitmap(bitmaps.get("4"));
			} else {
				shangchuantupian4.setImageBitmap(bitmap);
			}
		} else {
			shangchuantupian1.setImageBitmap(bitmap);
			shangchuantupian2.setImageBitmap(bitmap);
			shangchuantupian3.setImageBitmap(bitmap);
			shangchuantupian4.setImageBitmap(bitmap);
		}
	}
	/**
	 * Click handler for the four slots: it clears isChangePhoto so the dialog and results use the
	 * slot paths, and it takes the slot key from the clicked view's tag.
	 */
	class MyClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			isChangePhoto = false;
			tag = (String) v.getTag();
			showDialog();
		}

	}

	/**
	 * isChangePhoto picks head photo handling (true) or slot handling (false) in the dialog and in
	 * onActivityResult. hasPhoto is set only after a head photo crop returns and is cleared by the
	 * clear button. sendMes sends the head photo file only while hasPhoto is true.
	 */
	private boolean isChangePhoto=false,hasPhoto=false;
	/**
	 * Camera output path for the current slot. It is set when the camera opens for a slot and read
	 * back in the requestCode 1 result.
	 */
	private String imgPath="";
	/**
	 * Builds the picture source dialog for the slot in tag. The clear and look buttons appear only
	 * when that slot already has a bitmap.
	 */
	private void showDialog() {
		dialog = new AlertDialog.Builder(MyAccountActivity.this).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.myaccout_chios);
		if(bitmaps.get(tag) != null){
			if(bitmaps.get(tag) != null){
				dialog.findViewById(R.id.clear).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.clear).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The key stays with a null value so later checks see the slot as empty,
						// while picturesPath drops it so sendMes no longer counts it.
						bitmaps.put(tag, null);
						picturesPath.remove(tag);
						if(dialog.isShowing()){
							dialog.dismiss();
							// For the head photo, it deletes the account's photo.jpg and resets
							// hasPhoto. For a slot, it deletes that slot's camera file tag.jpg and
							// redraws the slots.
							if(isChangePhoto){
								hasPhoto=false;
								myaccount_photo.setImageDrawable(getResources().getDrawable(R.drawable.appoinment_icon));
								File f=new File(Environment.getExternalStorageDirectory()+"/PhySicImage/"+application.getUser_2().getAccount()+"photo.jpg");
								f.delete();
							}else{
								File f=new File(Environment.getExternalStorageDirectory()+"/PhySicImage/"+tag+".jpg");
								f.delete();
								reshImg();
							}
						}
					}
				});
				dialog.findViewById(R.id.look).setVisibility(View.VISIBLE);
				dialog.findViewById(R.id.look).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// The head photo viewer gets the single "photo" bitmap. The slot viewer
						// gets the whole map, with the slot key passed as the index extra.
						if(isChangePhoto){
							intent.setClass(MyAccountActivity.this, ImageShowActivity.class);
							ImageShowActivity.setImage(bitmaps.get("photo"));
						}else{
							intent.setClass(MyAccountActivity.this, ShowImage.class);
							intent.putExtra("index", tag);
							ShowImage.setData(bitmaps);
						}
						startActivity(intent);
						dialog.dismiss();
					}
				});
			}
		}else{
			dialog.findViewById(R.id.clear).setVisibility(View.GONE);
			dialog.findViewById(R.id.look).setVisibility(View.GONE);
		}
		((TextView) dialog.findViewById(R.id.title_phone)).setText("上传图片");
		dialog.getWindow().findViewById(R.id.paizhao).setOnClickListener(
				new OnClickListener() {
					public void onClick(View arg0) {
						isCamera=true;
						// User types 2 and 8 get a hint about which camera orientation to use;
						// other types get no hint.
						if(application.getUser_2().getUserType() == 2){//专家
							Toast.makeText(MyAccountActivity.this, "为了保证截图效果，拍照时请使用竖拍", 3000).show();
						}else if(application.getUser_2().getUserType() == 8){//教练
							Toast.makeText(MyAccountActivity.this, "为了保证截图效果，拍照时请使用横拍", 3000).show();
						}
						final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File f ;
						// The camera writes straight to the file passed as EXTRA_OUTPUT: the
						// account's photo.jpg for the head photo, or tag.jpg for a slot. Missing
						// parent directories are created first.
						if(isChangePhoto){
							//个人中心拍照
							f= new File(Environment.getExternalStorageDirectory()+"/PhySicImage/"+application.getUser_2().getAccount()+"photo.jpg");
						}else{
							//验证界面拍照
							imgPath=Environment.getExternalStorageDirectory()+"/PhySicImage/"+tag+".jpg";
							f= new File(imgPath);
						}
						if (!f.exists()) {
							f.getParentFile().mkdirs();
						}
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
						//打开相机后拍照，拍照结果返回到onActivityResult
						startActivityForResult(intent, 1);
					}
				});
		dialog.getWindow().findViewById(R.id.xiangce).setOnClickListener(
				new OnClickListener() {
					public void onClick(View arg0) {
						// isCamera false tells the requestCode 3 branch to get the upload path
						// from the gallery Uri instead of the camera file.
						isCamera=false;
						Intent i = new Intent(
								Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// Request code 4 marks a gallery pick. Code 1 is the camera, 3 is the
						// system crop, and Crop.REQUEST_CROP is the library crop.
						startActivityForResult(i, 4);
					}
				});
		dialog.getWindow().findViewById(R.id.tx_close)
		.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Slot bitmap decoded in the requestCode 3 branch; the head photo branches use their own local
	 * variables.
	 */
	private Bitmap bm = null;
	private boolean isCamera=true;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A gallery pick is handled whenever data is non-null, without checking resultCode. A head
		// photo is decoded with getBitpMap, inserted into MediaStore, and the returned Uri goes to
		// beginCrop. A slot picture goes to the system crop with uri set to the picked image.
		if (requestCode == 4 && data!= null) {
			// 处理从相册得到的数据
			Uri selectedImage = data.getData();
			if(isChangePhoto){
				Bitmap bm = BaseApplication.getBitpMap(this, selectedImage);
				selectedImage = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bm, null, null));

				beginCrop(selectedImage);
			}else{
				uri=data.getData();
				startPhotoZoom();
			}

		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			// 拍照
			if(isChangePhoto){
				// The camera has already written the account's photo.jpg. It is decoded and
				// inserted into MediaStore, and beginCrop crops that new Uri back into the same
				// photo.jpg.
				Uri originalUri =  Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/PhySicImage/"+application.getUser_2().getAccount()+"photo.jpg")) ;
				Bitmap bm2 = BaseApplication.getBitpMap(this, originalUri);
				originalUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bm2, null, null));

				beginCrop(originalUri);
			}else{
				// For a slot, uri points at the camera's tag.jpg, which startPhotoZoom also uses
				// as its output, so the crop overwrites that file.
				uri = Uri.fromFile(new File(imgPath));
				//启动系统裁剪
				startPhotoZoom();
			}
		} else if (requestCode == 3) {
			// 处理获取的data数据
			if (data != null) {
				// The crop wrote into uri (EXTRA_OUTPUT with return-data false), so the picture is
				// read from uri, not from data.
				try {
					InputStream in = getContentResolver().openInputStream(uri);
					bm = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				bitmaps.put(tag, bm);
				// Camera pictures are uploaded from their tag.jpg file. Gallery pictures are
				// resolved to a file path through the DATA column of the picked Uri.
				if(isCamera){
					picturesPath.put(tag, Environment.getExternalStorageDirectory()
							+ "/PhySicImage/" + tag + ".jpg");
				}else{
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri, filePathColumn, null,
							null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String picturePath = cursor.getString(columnIndex);
					cursor.close();
					// A picture the provider gives no file path for has nothing to upload.
					if (picturePath != null) picturesPath.put(tag, picturePath);
				}
				// Redraws the slots so the new bitmap replaces the placeholder.
				reshImg();
			}
		} else if (requestCode == Crop.REQUEST_CROP) {
			// Without result data, the head photo and hasPhoto stay as they were.
			if (data == null) {
				return;
			}
			// The library crop wrote to the account's photo.jpg, chosen in beginCrop. This local
			// uri hides the field of the same name.
			Uri uri =  Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/PhySicImage/"+application.getUser_2().getAccount()+"photo.jpg")) ;
			Bitmap bm = null;
			try {
				bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			myaccount_photo.setImageBitmap(bm);
			// Here tag is "photo", set by the head photo click, which the "look" button later
			// reads back with bitmaps.get("photo").
			bitmaps.put(tag, bm);
			// Marks the head photo for upload in sendMes.
			hasPhoto=true;
		}
		// After any result, the source dialog is closed if it is still showing.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	// 截取图片
	public void startPhotoZoom() {
		// Starts the system crop on the uri field, writes the output back to that same uri, and
		// returns with request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The output width is the display width. Type 8 crops at 2:1 with half the width as
		// height; other types crop at 2:3 with 1.5 times the width. For example, a width of 1080
		// gives a height of 540 for type 8 and 1620 otherwise.
		int width=getWindowManager().getDefaultDisplay().getWidth();
		int height;
		if(application.getUser_2().getUserType() == 8){
			height=width/2;
			intent.putExtra("aspectX", 2);
			intent.putExtra("aspectY", 1);
		}else{
			height=(int) (width*1.5);
			intent.putExtra("aspectX", 2);
			intent.putExtra("aspectY", 3);
		}
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// With return-data false, no bitmap comes back in the Intent; the result branch reads the
		// picture from uri instead.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, 3);
	}

	/**
	 * Starts the library crop from source into the account's photo.jpg with setCropType(true); the
	 * result arrives as Crop.REQUEST_CROP.
	 */
	private void beginCrop(Uri source) {
		String fileName = Environment.getExternalStorageDirectory()+"/PhySicImage/"+application.getUser_2().getAccount()+"photo.jpg";
		File cropFile = new File("",fileName);
		Uri destination = Uri.fromFile(cropFile);
		boolean isCircleCrop = true;
		new Crop(source).output(destination).setCropType(isCircleCrop).start(this);
	}



	@Override
	protected void onDestroy() {
		// Drops the bitmap and path references when the activity is destroyed; the static tag is
		// left as it is.
		super.onDestroy();
		if(bitmaps != null){
			bitmaps.clear();
		}
		if(picturesPath != null){
			picturesPath.clear();
		}
	}
	@Override
	public void onBackPressed() {
		// Back only finishes the activity, so edits not yet uploaded are lost.
		this.finish();
	}
}
