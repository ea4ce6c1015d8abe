/*
 * Exercises the consultation features against the test server: free questions, expert answers,
 * one-to-one chat and the paged coach and expert lists. Tests seed and inspect the server's JSON
 * arrays "questions", "chats" and "users" through list(), which hands back the server's own list,
 * so additions are visible to the app at once. Several tests rebuild an activity from an earlier
 * intent to prove that data was stored and reloads, rather than being kept only on screen. Chat
 * media is faked by writing files where the app expects them and by answering camera and gallery
 * requests with results.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.home.MyConsultationExpertActivity;
import activity.home.MyConsultationUserActivity;
import activity.services.CommentCoachActivity;
import activity.services.ConsultationListActivity;
import activity.services.OnLineActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.example.doemo.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import view.RecordButton;

public class ChatTest extends AppTest {

	private static byte[] picture() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A real 40×30 PNG, so the app's image decoding and upload accept it.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Types into the consultation dialog and presses release. The dialog is returned so callers
	 * can check it closed.
	 */
	private static Dialog ask(Dialog dialog, String question) {
		((android.widget.EditText) dialog.findViewById(R.id.dialog_free_consultation_input)).setText(question);
		dialog.findViewById(R.id.dialog_free_consultation_release).performClick();
		return dialog;
	}

	@SuppressWarnings("unchecked")
	private List<JSONObject> list(String key) {
		// The double cast reads the server's JSON array as JSONObjects. Nothing is copied, so
		// adding to the returned list changes the server state.
		return (List<JSONObject>) (List<?>) server.state().getJSONArray(key);
	}

	/** The rows of the chat list that show the given text. */
	private static boolean shows(OnLineActivity chat, String text) {
		ListView list = (ListView) chat.findViewById(R.id.online_listview);
		// Each position is built afresh with no convertView. An empty adapter gives false.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(text(list.getAdapter().getView(i, null, list), R.id.textTextView))) return true;
		}
		return false;
	}

	@Test
	public void askAFreeQuestionFromTheServiceTab() {
		MainFragmentActivity app = startLoggedIn(MEMBER);
		click(app, R.id.center_page_buttom_view_service);
		click(app, R.id.server_consultation_free);
		Dialog dialog = ask(waitForDialog(R.id.dialog_free_consultation_input), "跑步后膝盖疼怎么办？");
		waitForToast("提问成功");
		// A successful question closes its dialog.
		assertTrue(!dialog.isShowing());
		assertEquals("跑步后膝盖疼怎么办？", list("questions").get(0).getString("content"));
		// the reply to a question asked just before leaving the tab
		click(app, R.id.server_consultation_free);
		ask(waitForDialog(R.id.dialog_free_consultation_input), "游泳前要热身吗？");
		click(app, R.id.center_page_buttom_view_home);
		// The second question, asked just before switching to the home tab, must still be stored
		// and its dialog closed.
		waitUntil(() -> list("questions").size() == 2 && !ShadowDialog.getLatestDialog().isShowing());

		BaseApplication_logout();
		MainFragmentActivity coach = startLoggedIn(COACH);
		click(coach, R.id.center_page_buttom_view_service);
		click(coach, R.id.server_consultation_free);
		waitForToast("只有用户才能提问！");
	}

	private static void BaseApplication_logout() {
		// Clearing the static user is what lets the next startLoggedIn switch to the coach.
		application.BaseApplication.user = null;
	}

	@Test
	public void theFreeQuestionRecordShowsTheAnswerAndTakesAFollowUp() {
		MainFragmentActivity app = startLoggedIn(MEMBER);
		click(app, R.id.my_consultation);
		OnLineActivity record = next(app, OnLineActivity.class);
		// Opened from the account page, the chat screen is titled as the free-consultation record.
		assertEquals(record.getString(R.string.free_consultation_record), text(record.getWindow().getDecorView(), R.id.online_title));
		click(record, R.id.online_comment);
		ask(waitForDialog(R.id.dialog_free_consultation_input), "增肌期间怎么吃？");
		waitUntil(() -> shows(record, "增肌期间怎么吃？"));

		JSONObject answer = new JSONObject();
		answer.put("from", "3001");
		answer.put("type", "0");
		answer.put("content", "多吃优质蛋白");
		answer.put("created", "2099-01-01 00:00:00");
		// The answer is added straight to the stored question. The rebuilt screen below must then
		// load it from the server.
		list("questions").get(0).getJSONArray("answers").add(answer);
		OnLineActivity later = Robolectric.buildActivity(OnLineActivity.class, record.getIntent()).setup().get();
		waitUntil(() -> shows(later, "多吃优质蛋白"));

		type(later, R.id.online_input, "每天几顿？");
		click(later, R.id.online_send);
		// Index 0 holds the message from the original question, so the follow-up is index 1.
		waitUntil(() -> list("questions").get(0).getJSONArray("messages").size() == 2);
		assertEquals("每天几顿？", list("questions").get(0).getJSONArray("messages").getJSONObject(1).getString("content"));
	}

	private JSONObject question(String id, String from, String text) {
		JSONObject q = new JSONObject();
		q.put("questionID", id);
		q.put("userId", from);
		q.put("content", text);
		q.put("created", "2026-12-10 10:00:00");
		// Empty answers and messages lists let the app append to them without creating them first.
		q.put("answers", new java.util.ArrayList<JSONObject>());
		q.put("messages", new java.util.ArrayList<JSONObject>());
		list("questions").add(q);
		return q;
	}

	/** A chat message already sent. */
	private void said(String from, String to, String text) {
		JSONObject m = new JSONObject();
		m.put("from", from);
		m.put("to", to);
		m.put("type", "0");
		m.put("content", text);
		// Type "0" is plain text; in the chat test, type "2" is voice and "1" is a photo.
		m.put("created", "2026-12-01 09:00:00");
		list("chats").add(m);
	}

	private OnLineActivity chatFromPush() {
		said("2001", "1001", "你好，有什么可以帮你？");
		startLoggedIn(MEMBER);
		// Starts the main screen with the receiver and sender extras, which must route straight
		// into the chat with coach 2001 and its earlier message.
		MainFragmentActivity app = startApp(new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class)
				.putExtra("receiver", "1").putExtra("askFrom", "2001").putExtra("fromName", "王教练").putExtra("free", "1"));
		OnLineActivity chat = next(app, OnLineActivity.class);
		waitUntil(() -> shows(chat, "你好，有什么可以帮你？"));
		assertEquals("王教练", text(chat.getWindow().getDecorView(), R.id.online_title));
		return chat;
	}

	private static IntentForResult started(Activity from, String action) {
		IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		while (request != null && !action.equals(request.intent.getAction())) request = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull(action, request);
		return request;
	}

	@Test
	public void chatWithACoachByTextVoiceAndPhotos() throws Exception {
		// the host's media player knows every recording as a one-second clip
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		OnLineActivity chat = chatFromPush();
		List<JSONObject> chats = list("chats");

		type(chat, R.id.online_input, "明天可以上课吗？");
		click(chat, R.id.online_send);
		// The sent text is on screen before the server stores it, and the size check then waits
		// for storage.
		assertTrue(shows(chat, "明天可以上课吗？"));
		waitUntil(() -> chats.size() == 2);
		assertEquals("明天可以上课吗？", chats.get(1).getString("content"));
		assertEquals("2001", chats.get(1).getString("to"));

		// This button swaps the text input for the hold-to-record button.
		click(chat, R.id.online_keyboard_btn);
		RecordButton record = (RecordButton) chat.findViewById(R.id.online_hold_sound_img);
		long t = SystemClock.uptimeMillis();
		record.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The recorder's private path is read by reflection so a fake clip can be written there
		// between press and release. Its name begins with the sender and receiver ids.
		java.lang.reflect.Field savePath = RecordButton.class.getDeclaredField("savePath");
		savePath.setAccessible(true);
		File recording = new File((String) savePath.get(record));
		assertTrue(recording.getName(), recording.getName().startsWith("1001-2001"));
		try (FileOutputStream out = new FileOutputStream(recording)) {
			out.write("#!AMR\n voice".getBytes());
		}
		// Release 800 ms after the press ends the recording. The file's bytes are then sent as
		// Base64 content.
		record.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 5, 5, 0));
		waitUntil(() -> chats.size() == 3);
		assertEquals("2", chats.get(2).getString("type"));
		assertEquals(Base64.getEncoder().encodeToString("#!AMR\n voice".getBytes()), chats.get(2).getString("content"));

		click(chat, R.id.online_add_img_btn);
		click(chat, R.id.online_add_img_photogrash);
		IntentForResult camera = started(chat, MediaStore.ACTION_IMAGE_CAPTURE);
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera is simulated by writing the PNG to the output path the app asked for. The
		// result then carries no data intent, as with a real capture.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			out.write(picture());
		}
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitUntil(() -> chats.size() == 4);
		assertEquals("1", chats.get(3).getString("type"));

		click(chat, R.id.online_add_img_album);
		IntentForResult gallery = started(chat, Intent.ACTION_PICK);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The gallery pick is a content URI whose stream the shadow resolver serves.
		shadowOf(chat.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture()));
		shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		waitUntil(() -> chats.size() == 5);
		// For an image message, the stored content is a path under the server's base URL. Fetching
		// it returns 200 only if the upload was stored.
		String url = server.baseUrl() + chats.get(4).getString("content");
		assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());

		OnLineActivity again = Robolectric.buildActivity(OnLineActivity.class, chat.getIntent()).setup().get();
		ListView rows = (ListView) again.findViewById(R.id.online_listview);
		// The rebuilt screen must reload all five messages: the greeting, text, voice and two
		// photos.
		waitUntil(() -> rows.getAdapter().getCount() == 5);
		assertTrue(shows(again, "明天可以上课吗？"));
		// Row 2 is the voice clip, which shows the play view.
		assertEquals(View.VISIBLE, rows.getAdapter().getView(2, null, rows).findViewById(R.id.online_play_media_view).getVisibility());
		View photo = rows.getAdapter().getView(4, null, rows).findViewById(R.id.photoImageView);
		assertEquals(View.VISIBLE, photo.getVisibility());
		photo.performClick();
		next(again, ImageShowActivity.class);

		// The comment button opens the coach review screen for the chat partner.
		click(again, R.id.online_comment);
		CommentCoachActivity comment = next(again, CommentCoachActivity.class);
		assertEquals("王教练", text(comment.getWindow().getDecorView(), R.id.comment_coach_name));
		assertEquals("2001", comment.getIntent().getStringExtra("coachID"));
	}

	@Test
	public void anExpertAnswersAQuestion() {
		// 李四 (1002) has no photo: one question of hers answered before, one open
		list("users").stream().filter(u -> "1002".equals(u.getString("userId"))).findFirst().get().put("headPicture", "");
		question("76", "1002", "跑步伤膝盖吗？").getJSONArray("answers").add(JSONObject.parseObject("{\"from\":\"3001\",\"content\":\"注意姿势\",\"created\":\"2026-12-09 10:00:00\"}"));
		question("78", "1002", "怎么增肌？");
		question("77", "1001", "如何减脂？");
		MainFragmentActivity app = startLoggedIn(EXPERT);
		click(app, R.id.my_consultation);
		MyConsultationExpertActivity inbox = next(app, MyConsultationExpertActivity.class);
		ListView list = (ListView) inbox.findViewById(R.id.my_consultation_export_list);
		// Question 76 already has an answer, so the open list shows only 78 and 77.
		waitUntil(() -> rows(list) == 2);
		noPhotoIsLeftOver(list, 0, 1, R.id.item_my_consultation_export_2_img);
		View question = row(list, 0);
		assertEquals("如何减脂？", text(question, R.id.item_my_consultation_export_2_content));
		question.findViewById(R.id.item_my_consultation_export_2_answer).performClick();
		Dialog dialog = ask(waitForDialog(R.id.dialog_free_consultation_input), "控制饮食，多做有氧");
		waitForToast("回答成功");
		assertTrue(!dialog.isShowing());
		// The answered question leaves the open list.
		waitUntil(() -> rows(list) == 1);

		// The answered tab lists 76 and 77, the latter with the answer just given.
		click(inbox, R.id.my_consultation_export_3);
		waitUntil(() -> rows(list) == 2);
		noPhotoIsLeftOver(list, 0, 1, R.id.item_my_consultation_export_3_img);
		assertEquals("如何减脂？", text(row(list, 0), R.id.item_my_consultation_export_3_content));
		assertEquals("控制饮食，多做有氧", text(row(list, 0), R.id.item_my_consultation_export_3_answer));
	}

	@Test
	public void myCoachesAndTheExpertsComeByPage() {
		startLoggedIn(MEMBER);
		JSONObject coach = list("users").stream().filter(u -> "2002".equals(u.getString("userId"))).findFirst().get();
		// Nine clones of coach 2002 are added, ids 2900 to 2908, each with one message from the
		// member, so the member has chatted with nine coaches.
		for (int i = 0; i < 9; i++) {
			JSONObject another = (JSONObject) coach.clone();
			another.put("userId", "290" + i);
			another.put("headPicture", "");
			list("users").add(another);
			said("1001", "290" + i, "老师好");
		}
		MyConsultationUserActivity mine = Robolectric.buildActivity(MyConsultationUserActivity.class).setup().get();
		ListView coaches = (ListView) mine.findViewById(R.id.my_consultation_user_list);
		// The first page holds 8. Clicking the adapter's last position loads the next page,
		// bringing the count to 9.
		waitUntil(() -> rows(coaches) == 8);
		coaches.getAdapter().getView(coaches.getAdapter().getCount() - 1, null, coaches).performClick();
		waitUntil(() -> rows(coaches) == 9);

		ConsultationListActivity experts = Robolectric.buildActivity(ConsultationListActivity.class).setup().get();
		ListView list = (ListView) experts.findViewById(R.id.consultation_list);
		waitUntil(() -> rows(list) == 8);
		noPhotoIsLeftOver(list, 0, 2, R.id.item_consultation_img);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// The expert list also pages by 8 and grows to 11 after the next page.
		waitUntil(() -> rows(list) == 11);
	}

	@Test
	public void myCoachesAndTheExpertList() {
		startLoggedIn(MEMBER);
		MyConsultationUserActivity none = Robolectric.buildActivity(MyConsultationUserActivity.class).setup().get();
		// With no chats yet, the empty-state layout is shown instead of the list.
		waitUntil(() -> none.findViewById(R.id.my_consultation_user_no_layout).getVisibility() == View.VISIBLE);
		said("1001", "2002", "老师好");
		MyConsultationUserActivity mine = Robolectric.buildActivity(MyConsultationUserActivity.class).setup().get();
		ListView coaches = (ListView) mine.findViewById(R.id.my_consultation_user_list);
		waitUntil(() -> rows(coaches) == 1);
		assertEquals("赵教练", text(row(coaches, 0), R.id.item_consultation_name));
		row(coaches, 0).performClick();
		OnLineActivity chat = next(mine, OnLineActivity.class);
		assertEquals("2002", chat.getIntent().getStringExtra("coachID"));

		ConsultationListActivity experts = Robolectric.buildActivity(ConsultationListActivity.class).setup().get();
		ListView list = (ListView) experts.findViewById(R.id.consultation_list);
		waitUntil(() -> rows(list) == 2);
		click(experts, R.id.consultation_list_beauty);
		// The beauty filter replaces the list, so the wait also checks the first name to tell the
		// new list from the old.
		waitUntil(() -> rows(list) == 2 && "陈美容师".equals(text(row(list, 0), R.id.item_consultation_name)));
		click(experts, R.id.consultation_list_search);
		Dialog search = ShadowDialog.getLatestDialog();
		// An empty search is refused with a toast.
		search.findViewById(R.id.dialog_search_btn).performClick();
		waitForToast("请输入您要查找的专家");
		((android.widget.EditText) search.findViewById(R.id.dialog_search_input)).setText("周");
		search.findViewById(R.id.dialog_search_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitUntil(() -> rows(list) == 1 && "周专家".equals(text(row(list, 0), R.id.item_consultation_name)));
		click(experts, R.id.consultation_list_search);
		((android.widget.EditText) search.findViewById(R.id.dialog_search_input)).setText("无此人");
		search.findViewById(R.id.dialog_search_btn).performClick();
		// A search with no match hides the list.
		waitUntil(() -> list.getVisibility() == View.GONE);
	}
}
