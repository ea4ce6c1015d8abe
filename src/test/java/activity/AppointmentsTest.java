/*
 * Tests the My Appointments screen for a member and a coach against bookings placed straight into
 * the server's state. It covers paging, the empty state, cancelling, rating the coach,
 * coach-confirmed arrival with a project choice, and member arrival by QR scan. book returns the
 * same JSONObject the server holds, so tests check server-side status changes by reading it back
 * after the UI action.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.home.MyAppoinmentActivity;
import activity.services.AppoinmentClubActivity;
import activity.services.AppoinmentClubCoachActivity;
import activity.services.CommentCoachActivity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.example.doemo.R;
import com.google.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import util.BlowfishUtils;

public class AppointmentsTest extends AppTest {

	/**
	 * Adds a booking of type 8 at club 1. The last character of no fills the second digit of the
	 * day, so "A0" to "A9" get ten distinct days. In these tests status "1" shows as waiting, "2"
	 * as done and "3" as cancelled.
	 */
	private JSONObject book(String no, String from, String to, String status) {
		JSONObject b = new JSONObject();
		b.put("appointNo", no);
		b.put("fromUser", from);
		b.put("appointTo", to);
		b.put("appointType", "8");
		b.put("clubID", "1");
		b.put("workClub", "1");
		b.put("appointName", "张三");
		// Start and end share the same day, one hour apart, matching the "1 小时" duration.
		b.put("startDate", "2026-12-2" + no.charAt(no.length() - 1) + " 10:00:00");
		b.put("endDate", "2026-12-2" + no.charAt(no.length() - 1) + " 11:00:00");
		b.put("time", "1 小时");
		b.put("productName", "");
		b.put("status", status);
		server.state().getJSONArray("bookings").add(b);
		return b;
	}

	private MyAppoinmentActivity openAppointments(String account) {
		MainFragmentActivity app = startLoggedIn(account);
		click(app, R.id.my_appointment);
		return next(app, MyAppoinmentActivity.class);
	}

	private static ListView list(MyAppoinmentActivity a) {
		return (ListView) a.findViewById(R.id.my_appoinment_list);
	}

	private static View button(MyAppoinmentActivity a, int row, int id) {
		return row(list(a), row).findViewById(id);
	}

	private static void confirm(String question) {
		Dialog dialog = waitForDialog(R.id.dialog_yes);
		// The question is read from the dialog's content view before yes is pressed.
		assertEquals(question, text(dialog.findViewById(R.id.dialog_content).getRootView(), R.id.dialog_content));
		dialog.findViewById(R.id.dialog_yes).performClick();
	}

	@Test
	public void aMembersAppointmentsComeByPage() {
		// Nine bookings give a first page of 7 with the newest, A8, on top. Clicking the last
		// adapter position, which is the footer, loads the other 2 for 9 rows.
		for (int i = 0; i < 9; i++) book("A" + i, "1001", "2001", "1");
		MyAppoinmentActivity mine = openAppointments(MEMBER);
		waitUntil(() -> rows(list(mine)) == 7);
		View newest = row(list(mine), 0);
		assertEquals("A8", text(newest, R.id.item_my_appoinment_number));
		assertEquals(mine.getString(R.string.service_wait), text(newest, R.id.item_my_appoinment_state));
		assertEquals("王教练", text(newest, R.id.item_my_appoinment_coach));
		assertEquals("晨星福田店", text(newest, R.id.item_my_appoinment_store));

		ListView list = list(mine);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitUntil(() -> rows(list(mine)) == 9);
	}

	@Test
	public void moreAfterTheLastFullPageKeepsItsRows() {
		// Seven bookings exactly fill one page. Asking for more returns nothing, so the toast
		// shows, the 7 rows stay, and the empty layout is not shown.
		for (int i = 0; i < 7; i++) book("A" + i, "1001", "2001", "1");
		MyAppoinmentActivity mine = openAppointments(MEMBER);
		waitUntil(() -> rows(list(mine)) == 7);
		ListView list = list(mine);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitForToast("没有数据");
		assertEquals(7, rows(list));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.my_appoinment_no_layout).getVisibility());
	}

	@Test
	public void withoutAppointmentsTheEmptyLayoutLeadsToTheClubs() {
		// With no bookings the empty layout shows, and its link opens the club list.
		MyAppoinmentActivity mine = openAppointments(MEMBER);
		waitUntil(() -> mine.findViewById(R.id.my_appoinment_no_layout).getVisibility() == View.VISIBLE);
		click(mine, R.id.to_appoinment_layout);
		next(mine, AppoinmentClubActivity.class);
	}

	@Test
	public void cancelAnAppointment() {
		// A waiting booking offers cancelling. Once confirmed, the server marks it "3", and the
		// row stays but its state text turns to cancelled.
		JSONObject booking = book("A1", "1001", "2001", "1");
		MyAppoinmentActivity mine = openAppointments(MEMBER);
		waitUntil(() -> rows(list(mine)) == 1);
		View cancel = button(mine, 0, R.id.item_my_appoinment_btn);
		assertEquals("取消预约", ((android.widget.TextView) cancel).getText().toString());
		cancel.performClick();
		confirm("确定要取消吗？");
		waitForToast("预约已取消");
		assertEquals("3", booking.getString("status"));
		waitUntil(() -> rows(list(mine)) == 1 && mine.getString(R.string.service_cancel).equals(text(row(list(mine), 0), R.id.item_my_appoinment_state)));
	}

	@Test
	public void rateTheCoachAfterTheAppointment() {
		book("A1", "1001", "2001", "2");
		MyAppoinmentActivity mine = openAppointments(MEMBER);
		waitUntil(() -> rows(list(mine)) == 1);
		button(mine, 0, R.id.item_my_appoinment_btn).performClick();
		IntentForResult request = shadowOf(mine).getNextStartedActivityForResult();
		// Other intents started for a result are skipped until the one for the comment screen.
		while (!request.intent.getComponent().getClassName().equals(CommentCoachActivity.class.getName())) {
			request = shadowOf(mine).getNextStartedActivityForResult();
		}
		CommentCoachActivity comment = Robolectric.buildActivity(CommentCoachActivity.class, request.intent).setup().get();
		((RatingBar) comment.findViewById(R.id.comment_coach_star)).setRating(3.5f);
		type(comment, R.id.comment_coach_input, "动作很标准");
		click(comment, R.id.comment_coach_send);
		waitUntil(() -> comment.isFinishing());
		// The comment screen's result is delivered to the list by hand; afterwards the rated row
		// hides its button.
		shadowOf(mine).receiveResult(request.intent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		waitUntil(() -> rows(list(mine)) == 1 && button(mine, 0, R.id.item_my_appoinment_btn).getVisibility() == View.GONE);

		AppoinmentClubCoachActivity coach = openCoach(openClub("深圳", 0), 0);
		ListView reviews = (ListView) coach.findViewById(R.id.appoinment_club_coach_list);
		// The new review is listed first among the coach's three reviews, with the text and rating
		// typed here.
		waitUntil(() -> rows(reviews) == 3);
		View newest = row(reviews, 0);
		assertEquals("动作很标准", text(newest, R.id.item_consultation_details_comment_content));
		assertEquals(3.5f, ((RatingBar) newest.findViewById(R.id.item_consultation_details_comment_bar)).getRating(), 0.01f);
	}

	@Test
	public void aCoachConfirmsTheMembersArrival() {
		JSONObject booking = book("A1", "1001", "2001", "1");
		// An empty roadTime keeps the on-the-way layout hidden on the coach's row.
		booking.put("roadTime", "");
		MyAppoinmentActivity theirs = openAppointments(COACH);
		waitUntil(() -> rows(list(theirs)) == 1);
		assertEquals(View.GONE, row(list(theirs), 0).findViewById(R.id.on_way_layout).getVisibility());
		assertEquals(theirs.getString(R.string.appoinment_user), text(row(list(theirs), 0), R.id.item_my_appoinment_coach_text));
		View arrived = button(theirs, 0, R.id.item_my_appoinment_saomiao_btn);
		assertEquals("对方已到店", ((android.widget.TextView) arrived).getText().toString());
		arrived.performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		AlertDialog projects = ShadowAlertDialog.getLatestAlertDialog();
		// The arrival dialog lists two projects. Choosing index 1 makes the server record
		// productId 802 and status "2".
		assertEquals(2, projects.getListView().getAdapter().getCount());
		projects.getListView().performItemClick(projects.getListView().getAdapter().getView(1, null, projects.getListView()), 1, 1);
		// Idling runs the list click's handler, which shows the confirm dialog.
		shadowOf(Looper.getMainLooper()).idle();
		confirm("确定对方已到店？");
		waitForToast("已确认到店");
		assertEquals("2", booking.getString("status"));
		assertEquals("802", booking.getString("productId"));
		waitUntil(() -> rows(list(theirs)) == 1 && theirs.getString(R.string.service_ok).equals(text(row(list(theirs), 0), R.id.item_my_appoinment_state)));
	}

	/**
	 * Confirms scanning, finds the scanner started with request code 1000, types the code and
	 * presses its button, then hands the scanner's result back to the list.
	 */
	private void scan(MyAppoinmentActivity mine, String code, String toast) {
		button(mine, 0, R.id.item_my_appoinment_saomiao_btn).performClick();
		confirm("是否启用二维码扫描，确认到店？");
		IntentForResult request = shadowOf(mine).getNextStartedActivityForResult();
		while (!request.intent.getComponent().getClassName().equals(CaptureActivity.class.getName())) {
			request = shadowOf(mine).getNextStartedActivityForResult();
		}
		assertEquals(1000, request.requestCode);
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
		type(scanner, android.R.id.input, code);
		click(scanner, android.R.id.button1);
		shadowOf(mine).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		waitForToast(toast);
	}

	@Test
	public void aMemberConfirmsArrivalByScanningTheClubsCode() {
		JSONObject booking = book("A1", "1001", "2001", "1");
		MyAppoinmentActivity mine = openAppointments(MEMBER);
		waitUntil(() -> rows(list(mine)) == 1);
		// An empty code gives a scan error, and plain or wrongly encrypted text is refused with
		// the status left at "1". Only "scan_code" encrypted with BlowfishUtils confirms arrival.
		scan(mine, "", "二维码扫描出错啦,请重新扫描");
		scan(mine, "scan_code", "请扫描正确的二维码");
		scan(mine, BlowfishUtils.encryptString("other"), "请扫描正确的二维码");
		assertEquals("1", booking.getString("status"));
		scan(mine, BlowfishUtils.encryptString("scan_code"), "已确认到店");
		assertEquals("2", booking.getString("status"));
		// After arrival the row hides its scan button and shows the done state.
		waitUntil(() -> rows(list(mine)) == 1 && button(mine, 0, R.id.item_my_appoinment_saomiao_btn).getVisibility() == View.GONE);
		assertTrue(mine.getString(R.string.service_ok).equals(text(row(list(mine), 0), R.id.item_my_appoinment_state)));
	}
}
