/*
 * Tests the account screen: a member's and a coach's profile, editing with a new avatar, coach
 * showcase photos, the password change and the health radar. A MediaStoreHost is registered under
 * the media store authority before each test, so gallery picks resolve to real JPEG files in the
 * cache directory. Steps that start another activity for a result are completed by hand. started()
 * finds the queued request by its code, and receiveResult feeds back a result, which plays the
 * camera, gallery and crop in turn.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.home.HealthLifeRadarMapActivity;
import activity.myaccount.ChangePasswordActivity;
import activity.myaccount.MyAccountActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.example.doemo.R;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import application.BaseApplication;

public class ProfileTest extends AppTest {

	/** The host's media store: pictures are files; insert, open and the DATA column work. */
	public static class MediaStoreHost extends ContentProvider {
		/**
		 * Next id handed out by insert, counting up from 1, so each added picture gets its own uri
		 * and file.
		 */
		private int next = 1;
		/** Pictures whose DATA column is empty. */
		final java.util.Set<Uri> withoutPath = new java.util.HashSet<Uri>();

		private File file(Uri uri) {
			// Maps a uri to media-<last segment>.jpg in the cache directory; a uri ending in /5
			// maps to media-5.jpg.
			return new File(getContext().getCacheDir(), "media-" + uri.getLastPathSegment() + ".jpg");
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Ignores the target uri and values and returns EXTERNAL_CONTENT_URI with the next id;
			// the file exists only once add or a write through openFile creates it.
			return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(next++));
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// Write modes become "rwt", so the file is created if missing and truncated; other
			// modes pass through unchanged.
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode.startsWith("w") ? "rwt" : mode));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// One row with only the DATA column, null for uris in withoutPath, so a test can offer
			// a picture with no file path.
			cursor.addRow(new Object[] { withoutPath.contains(uri) ? null : file(uri).getPath() });
			return cursor;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Removes the backing file and reports 0 rows when there was none.
			return file(uri).delete() ? 1 : 0;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/** A picture in the gallery. */
		Uri add(int color) throws Exception {
			// Calls insert directly rather than through a resolver, so only the id counter moves.
			Uri uri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
			// 60 × 40 and not square, so a cropped result can be checked for squareness.
			Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(color);
			try (FileOutputStream out = new FileOutputStream(file(uri))) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			return uri;
		}
	}

	private MediaStoreHost gallery;

	@Before
	public void setUpGallery() {
		// Robolectric registers the provider under MediaStore.AUTHORITY, so the app's media
		// queries and file opens reach it.
		gallery = Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
	}

	private MyAccountActivity openAccount(String account) {
		// Logs in as the given account, then goes from the More tab's user row to the account
		// screen.
		MainFragmentActivity app = startLoggedIn(account);
		click(app, R.id.center_page_buttom_view_more);
		click(app, R.id.main_more_user);
		return next(app, MyAccountActivity.class);
	}

	private static IntentForResult started(Activity from, int requestCode) {
		// Skipped requests are consumed; null when none has the wanted code.
		IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		while (request != null && request.requestCode != requestCode) request = shadowOf(from).getNextStartedActivityForResult();
		return request;
	}

	/** Picks a gallery picture in the source dialog the tap opened. */
	private void pickFromGallery(MyAccountActivity account, Uri picture) {
		waitForDialog(R.id.xiangce).findViewById(R.id.xiangce).performClick();
		// The gallery pick is the request with code 4, answered with the picture's uri as data.
		IntentForResult pick = started(account, 4);
		shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
	}

	@Test
	public void myProfile() {
		MyAccountActivity member = openAccount(MEMBER);
		View page = member.getWindow().getDecorView();
		assertEquals("张三", text(page, R.id.myaccount_nickname));
		assertEquals("男", text(page, R.id.sex_text));
		assertEquals("喜欢跑步和游泳。", text(page, R.id.myaccount_profile));
		assertEquals(MEMBER, text(page, R.id.myaccount_binding_phone));
		// A member's account has no coach section.
		assertEquals(View.GONE, member.findViewById(R.id.myaccount_export_layout).getVisibility());

		// BaseApplication.user is static, so it is cleared before the coach logs in.
		BaseApplication.user = null;
		MyAccountActivity coach = openAccount(COACH);
		page = coach.getWindow().getDecorView();
		assertEquals(View.VISIBLE, coach.findViewById(R.id.myaccount_export_layout).getVisibility());
		assertEquals("教练", text(page, R.id.myaccount_export_category));
		assertEquals("晨星福田店", text(page, R.id.myaccount_belong_club));
	}

	@Test
	public void editTheProfileWithANewAvatar() throws Exception {
		MyAccountActivity account = openAccount(MEMBER);
		click(account, R.id.myaccount_change_btn);
		// Saving is refused while the nickname is empty, then while the profile text is empty,
		// each with its own toast.
		type(account, R.id.myaccount_nickname, "");
		click(account, R.id.myaccount_change_btn);
		waitForToast("请输入您的昵称");
		type(account, R.id.myaccount_nickname, "跑者张三");
		type(account, R.id.myaccount_profile, "");
		click(account, R.id.myaccount_change_btn);
		waitForToast("填写简介，让大家认识你吧~");

		click(account, R.id.change_photo_layout);
		waitForDialog(R.id.paizhao).findViewById(R.id.paizhao).performClick();
		// The camera request, code 1, is cancelled with no data; the gallery is then used.
		shadowOf(account).receiveResult(started(account, 1).intent, Activity.RESULT_CANCELED, null);
		click(account, R.id.change_photo_layout);
		pickFromGallery(account, gallery.add(0xff3366cc));
		// A gallery pick leads to the crop library's request; the real CropImageActivity runs on
		// that intent and its result is passed back.
		IntentForResult crop = started(account, Crop.REQUEST_CROP);
		CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		shadowOf(account).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		Uri cropped = crop.intent.getParcelableExtra("output");
		Bitmap square = android.graphics.BitmapFactory.decodeFile(cropped.getPath());
		// The crop output is square though the source picture is 60 × 40.
		assertEquals(square.getWidth(), square.getHeight());

		((CheckBox) account.findViewById(R.id.myaccount_sex_woman)).setChecked(true);
		type(account, R.id.myaccount_profile, "每周跑三次");
		// Saving uploads the avatar and updates both the static user and the server's stored user.
		click(account, R.id.myaccount_change_btn);
		waitForToast("上传成功!");
		assertEquals("跑者张三", BaseApplication.user.getName());
		assertEquals(0, BaseApplication.user.getSex());
		assertTrue(BaseApplication.user.getHeadPicture().endsWith("photo.jpg"));
		JSONObject stored = server.state().getJSONArray("users").getJSONObject(0);
		assertEquals("跑者张三", stored.getString("name"));
		assertEquals("每周跑三次", stored.getString("description"));
		assertTrue(stored.getString("headPicture").startsWith("upload/"));

		// A fresh main activity shows the new name on the More page.
		MainFragmentActivity main = startApp();
		click(main, R.id.center_page_buttom_view_more);
		assertEquals("跑者张三", text(main.getWindow().getDecorView(), R.id.main_more_name));
	}

	@Test
	public void aCoachAddsShowcasePhotosAndLooksAtOne() throws Exception {
		MyAccountActivity account = openAccount(COACH);
		click(account, R.id.shangchuantupian2);
		Uri picture = gallery.add(0xff33aa33);
		pickFromGallery(account, picture);
		// Showcase slots use request code 3, a system crop intent with a 2:1 aspect.
		IntentForResult crop = started(account, 3);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(2, crop.intent.getIntExtra("aspectX", 0));
		assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
		// the host's crop writes its result over the picked picture
		shadowOf(account).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(picture));
		click(account, R.id.shangchuantupian2);
		// Tapping a filled slot offers to look at it, and ShowImage opens at index "2" with one
		// picture.
		Dialog chooser = waitForDialog(R.id.look);
		assertEquals(View.VISIBLE, chooser.findViewById(R.id.look).getVisibility());
		chooser.findViewById(R.id.look).performClick();
		ShowImage show = next(account, ShowImage.class);
		assertEquals("2", show.getIntent().getStringExtra("index"));
		assertEquals(1, ((ViewPager) show.findViewById(R.id.show_pager)).getAdapter().getCount());

		// a picture the gallery gives no path for, and one taken back, upload nothing
		Uri pathless = gallery.add(0xff3333aa);
		gallery.withoutPath.add(pathless);
		click(account, R.id.shangchuantupian3);
		pickFromGallery(account, pathless);
		shadowOf(account).receiveResult(started(account, 3).intent, Activity.RESULT_OK, new Intent().setData(pathless));
		Uri dropped = gallery.add(0xffaa3333);
		click(account, R.id.shangchuantupian4);
		pickFromGallery(account, dropped);
		shadowOf(account).receiveResult(started(account, 3).intent, Activity.RESULT_OK, new Intent().setData(dropped));
		click(account, R.id.shangchuantupian4);
		// Tapping the filled fourth slot and choosing clear empties it again.
		waitForDialog(R.id.clear).findViewById(R.id.clear).performClick();

		type(account, R.id.myaccount_profile, "力量训练专家");
		click(account, R.id.myaccount_change_btn);
		click(account, R.id.myaccount_change_btn);
		waitForToast("上传成功,请等待后台审核通过!");
		// A coach's save goes to review; showP holds a single upload/<digits>.jpg path, so only
		// the second slot's picture was uploaded.
		JSONObject review = server.state().getJSONArray("reviews").getJSONObject(0);
		assertEquals("2001", review.getString("userId"));
		assertTrue(review.getString("showP").matches("upload/\\d+\\.jpg"));
	}

	@Test
	public void changeThePassword() {
		MyAccountActivity account = openAccount(MEMBER);
		click(account, R.id.change_password_layout);
		ChangePasswordActivity change = next(account, ChangePasswordActivity.class);
		type(change, R.id.change_password_old, "000000");
		type(change, R.id.change_password_new_1, "newpass9");
		type(change, R.id.change_password_new_2, "newpass9");
		click(change, R.id.change_password_btn);
		// A wrong old password is refused with a toast; the right one logs the user out and opens
		// login.
		waitForToast("您输入的旧密码有误");
		type(change, R.id.change_password_old, PASSWORD);
		click(change, R.id.change_password_btn);
		waitUntil(() -> BaseApplication.user == null);
		assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());

		// The new password then works in a fresh login.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_account, MEMBER);
		type(login, R.id.login_password, "newpass9");
		click(login, R.id.login);
		waitUntil(() -> BaseApplication.user != null);
	}

	@Test
	public void theHealthRadarDrawsItsValues() {
		HealthLifeRadarMapActivity health = Robolectric.buildActivity(HealthLifeRadarMapActivity.class).setup().get();
		// The score text is checked, and the radar must draw on a 320 × 320 canvas without
		// throwing.
		assertEquals("综合评分：6.3", text(health.getWindow().getDecorView(), R.id.test));
		View radar = health.findViewById(R.id.health_life_radar_mapview);
		// The view is laid out by hand so it has a size to draw at.
		radar.layout(0, 0, 320, 320);
		radar.draw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
	}
}
