/*
 * Drives the booking screens end to end against the test server and reads the stored bookings back
 * from server.state(). Coach bookings go from the coach page through a store picker and a date
 * dialog to the half-hour slot chooser, then to the confirm screen. Each child screen is opened
 * for a result and answered by hand: forResult records the request in a shared list, and
 * returnResult later delivers the child's result to that same request. Beauty-project bookings use
 * the wheel time picker and a list of free beauticians. The busy() helper seeds clashing bookings
 * so the tests can exercise the filtering.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.services.AppoinmentClubCoachActivity;
import activity.services.AppoinmentClubProjectActivity;
import activity.services.AppoinmentConfirmActivity;
import activity.services.ChoiceTimeActivity;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.example.doemo.R;

import info.ChoiceTimeInfo;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import timepicker.WheelView;

public class BookingTest extends AppTest {

	/**
	 * Computed once per class load, so every test books the day after the run's start. Slot and
	 * wheel positions below are therefore relative to that date.
	 */
	private static final LocalDate TOMORROW = LocalDate.now().plusDays(1);

	/** Builds the Activity started for a result; finish(...) hands its result back. */
	private static <T extends Activity> T forResult(Activity from, Class<T> type, List<IntentForResult> started) {
		IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
		// the queue also holds what was started without asking for a result
		while (request != null && !type.getName().equals(request.intent.getComponent().getClassName())) {
			request = shadowOf(from).getNextStartedActivityForResult();
		}
		assertEquals(type.getName(), request.intent.getComponent().getClassName());
		// Callers index this list in call order; in the coach test, entry 0 is the time chooser
		// and entry 1 is the confirm screen.
		started.add(request);
		// The child is built from the very intent that was recorded, so its extras are exactly
		// what the caller sent.
		return Robolectric.buildActivity(type, request.intent).setup().get();
	}

	private static void returnResult(Activity from, IntentForResult request, Activity to) {
		// The child must already have set its result, normally by finishing; otherwise the caller
		// receives whatever code and intent the shadow still holds.
		shadowOf(from).receiveResult(request.intent, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
		// Idling lets the caller's result handling and any posted UI work run before the test goes
		// on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pause() {
		try {
			// The real sleep gives off-main-thread work wall-clock time. The idleFor below then
			// advances the looper's scheduled clock by the same 600 ms, so delayed posts also
			// fire.
			Thread.sleep(600);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private static void tapSlot(ChoiceTimeActivity choice, int index) {
		GridView grid = (GridView) choice.findViewById(R.id.choice_time_list);
		// A fresh cell is built with no convertView and its text view is clicked. This works only
		// because the adapter attaches the click handling inside getView.
		grid.getAdapter().getView(index, null, grid).findViewById(R.id.item_choice_time_text).performClick();
	}

	private static String flag(ChoiceTimeActivity choice, int index) {
		// Flags are read from the adapter's model, not the view. After the coach booking, the
		// booked slots read "1" and their neighbours read "0".
		return ((ChoiceTimeInfo) ((GridView) choice.findViewById(R.id.choice_time_list)).getAdapter().getItem(index)).getFlag();
	}

	/** The coach's page → a date → the time chooser, which has loaded its slots. */
	private ChoiceTimeActivity chooseDate(AppoinmentClubCoachActivity coach, List<IntentForResult> started) {
		// The pause before opening the dialog and the pause before confirming let the coach page
		// finish its loading first.
		pause();
		click(coach, R.id.coach_services_time_layout);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so a LocalDate month of 3 becomes 2 here.
		picker.updateDate(TOMORROW.getYear(), TOMORROW.getMonthValue() - 1, TOMORROW.getDayOfMonth());
		pause();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return slotsLoaded(forResult(coach, ChoiceTimeActivity.class, started));
	}

	/** The time chooser, once it shows the day's 32 half-hour slots. */
	private static ChoiceTimeActivity slotsLoaded(ChoiceTimeActivity choice) {
		// 32 half-hour slots start at 08:00. Slot i therefore starts at 08:00 plus i × 30 minutes,
		// so slot 4 is 10:00 and slot 31 is 23:30 to 00:00.
		waitUntil(() -> ((GridView) choice.findViewById(R.id.choice_time_list)).getAdapter().getCount() == 32);
		return choice;
	}

	/** The time chooser for the coach 2001 tomorrow at a club, as the coach's page opens it. */
	private static ChoiceTimeActivity chooser(String workClub, String flag) {
		// Sets the same extras the coach page sends. Only workClub and flag vary between callers:
		// flag "6" yields the single-choice chooser seen in the second test.
		Intent day = new Intent(RuntimeEnvironment.getApplication(), ChoiceTimeActivity.class).putExtra("coachID", "2001").putExtra("clubID", "1")
				.putExtra("workClub", workClub).putExtra("date", TOMORROW.toString()).putExtra("flag", flag);
		return slotsLoaded(Robolectric.buildActivity(ChoiceTimeActivity.class, day).setup().get());
	}

	@Test
	public void bookACoachAtTwoAdjacentSlots() {
		List<IntentForResult> started = new java.util.ArrayList<IntentForResult>();
		AppoinmentClubCoachActivity coach = openCoach(openClub("深圳", 0), 0);
		// Pressing book before any time is chosen must be refused with a toast asking for the
		// coach time.
		click(coach, R.id.appoinment_club_coach_btn);
		waitForToast("请选择私教时间");

		click(coach, R.id.coach_services_store_layout);
		ListView stores = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// Row 1 of the store dialog is the store whose workClub is later stored as "2".
		stores.getAdapter().getView(1, null, stores).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("晨星天河店", ClubsTest.text(coach.getWindow().getDecorView(), R.id.coach_services_store_text));

		ChoiceTimeActivity choice = chooseDate(coach, started);
		tapSlot(choice, 4);
		// Slots 4 and 6 are not neighbours, so the second tap is refused with the adjacent-slots
		// toast.
		tapSlot(choice, 6);
		waitForToast("请选择相邻的时间段!");
		// Slot 5 joins slot 4, giving 10:00 to 11:00: slot 4 starts at 10:00, and slot 5 ends at
		// 10:30 + 30 min = 11:00.
		tapSlot(choice, 5);
		assertEquals("10:00 - 11:00", ClubsTest.text(choice.getWindow().getDecorView(), R.id.choice_time_show));
		click(choice, R.id.choice_time_btn);
		// started.get(0) is the chooser request recorded by chooseDate.
		returnResult(coach, started.get(0), choice);

		click(coach, R.id.appoinment_club_coach_btn);
		AppoinmentConfirmActivity confirm = forResult(coach, AppoinmentConfirmActivity.class, started);
		assertEquals("王教练", ClubsTest.text(confirm.getWindow().getDecorView(), R.id.appoinemnt_confirm_coach_name));
		click(confirm, R.id.appoinment_confirm_btn);
		waitUntil(() -> confirm.isFinishing());
		returnResult(coach, started.get(1), confirm);
		// The coach page finishes only after it has received the confirm screen's result.
		assertTrue(coach.isFinishing());

		JSONObject booking = (JSONObject) server.state().getJSONArray("bookings").get(0);
		assertEquals("2001", booking.getString("appointTo"));
		assertEquals("1001", booking.getString("fromUser"));
		assertEquals("2", booking.getString("workClub"));
		assertEquals(TOMORROW + " 10:00:00", booking.getString("startDate"));
		// Two half-hour slots are stored as a one-hour duration.
		assertEquals("1 小时", booking.getString("time"));

		// A new chooser for the same coach, day and club reloads the flags from the server, so the
		// stored booking now marks slots 4 and 5.
		ChoiceTimeActivity taken = chooser("2", "8");
		assertEquals(List.of("0", "1", "1", "0"), List.of(flag(taken, 3), flag(taken, 4), flag(taken, 5), flag(taken, 6)));
	}

	@Test
	public void theDaysLastSlotsEndAtMidnight() {
		startLoggedIn(MEMBER);
		ChoiceTimeActivity choice = chooser("1", "8");
		// The last two slots, 23:00 to 23:30 and 23:30 to midnight, end at 00:00 rather than
		// 24:00.
		tapSlot(choice, 30);
		tapSlot(choice, 31);
		assertEquals("23:00 - 00:00", ClubsTest.text(choice.getWindow().getDecorView(), R.id.choice_time_show));
		GridView grid = (GridView) choice.findViewById(R.id.choice_time_list);
		android.widget.TextView chosen = (android.widget.TextView) grid.getAdapter().getView(31, null, grid).findViewById(R.id.item_choice_time_text);
		// A chosen slot is drawn in the white text colour, checked on a freshly built cell for
		// position 31.
		assertEquals(choice.getResources().getColor(R.color.white), chosen.getCurrentTextColor());

		// where only one slot may be chosen, a new one replaces it
		ChoiceTimeActivity single = chooser("1", "6");
		tapSlot(single, 3);
		tapSlot(single, 5);
		GridView slots = (GridView) single.findViewById(R.id.choice_time_list);
		// In single-choice mode, tapping slot 5 clears slot 3.
		assertEquals(List.of(false, true), List.of(((ChoiceTimeInfo) slots.getAdapter().getItem(3)).isChoice(), ((ChoiceTimeInfo) slots.getAdapter().getItem(5)).isChoice()));
	}

	@Test
	public void onlyMembersBookCoaches() {
		// Logged in as a coach, the user reaches the coach page through the service tab instead of
		// the club helper.
		MainFragmentActivity app = startLoggedIn(COACH);
		click(app, R.id.center_page_buttom_view_service);
		click(app, R.id.server_appoinment);
		AppoinmentClubCoachActivity coach = openCoach(openClubFrom(next(app, activity.services.AppoinmentClubActivity.class), "深圳", 0), 0);
		click(coach, R.id.appoinment_club_coach_btn);
		waitForToast("您不是用户，暂时无法预约");
	}

	/** Opens the wheel picker, turns it to tomorrow at the hour given, and confirms. */
	private static void pickTime(AppoinmentClubProjectActivity project, int dayIndex, int hour) {
		click(project, R.id.project_appoinment_time_layout);
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		// A negative dayIndex leaves the wheels as the dialog opened them, so the confirmed time
		// is the picker's default.
		if (dayIndex >= 0) {
			((WheelView) picker.findViewById(R.id.day)).setCurrentItem(dayIndex);
			((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(hour - 8);
			((WheelView) picker.findViewById(R.id.min)).setCurrentItem(0);
		}
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Books through the confirm screen and returns the newest booking in the server's list, which
	 * is the one just made.
	 */
	private JSONObject bookProject(AppoinmentClubProjectActivity project) {
		List<IntentForResult> started = new java.util.ArrayList<IntentForResult>();
		click(project, R.id.appoinment_club_project_btn);
		AppoinmentConfirmActivity confirm = forResult(project, AppoinmentConfirmActivity.class, started);
		click(confirm, R.id.appoinment_confirm_btn);
		waitUntil(() -> confirm.isFinishing());
		returnResult(project, started.get(0), confirm);
		// The project page finishes once it has received the confirm result.
		assertTrue(project.isFinishing());
		List<Object> bookings = server.state().getJSONArray("bookings");
		return (JSONObject) bookings.get(bookings.size() - 1);
	}

	@Test
	public void bookABeautyProjectWithAChosenBeautician() {
		AppoinmentClubProjectActivity project = openProject(0, "深层补水面部护理");
		// The default wheel time is refused as being before now only once the clock has passed the
		// hour wheel's first hour, 08:00, so the check is skipped earlier in the day.
		if (LocalTime.now().getHour() >= 8) {
			pickTime(project, -1, 0);
			waitForToast("时间不能小于当前时间");
		}
		pickTime(project, 1, 10);
		ListView beauticians = (ListView) project.findViewById(R.id.project_choice_coach_list);
		// Picking a time reloads the beautician list for that slot, and both beauticians are free
		// at 10:00.
		waitUntil(() -> rows(beauticians) == 2);
		assertEquals(TOMORROW + " 10:00:00", text(project.getWindow().getDecorView(), R.id.project_appoinment_time));
		click(project, R.id.appoinment_club_project_btn);
		waitForToast("请选择美容师");
		// Without a chosen beautician, booking is refused with a toast. Row 1 is the beautician
		// stored as 2102.
		row(beauticians, 1).findViewById(R.id.item_choice_project_btn).performClick();

		JSONObject booking = bookProject(project);
		assertEquals("2102", booking.getString("appointTo"));
		assertEquals("深层补水面部护理", booking.getString("productName"));
		// The project lasts an hour here, so a 10:00 start ends at 11:00.
		assertEquals(TOMORROW + " 11:00:00", booking.getString("endDate"));
	}

	@Test
	public void anotherTimeDropsTheChosenBeauticianAndMayEndTheNextDay() {
		AppoinmentClubProjectActivity project = openProject(0, "深层补水面部护理");
		pickTime(project, 1, 10);
		ListView beauticians = (ListView) project.findViewById(R.id.project_choice_coach_list);
		waitUntil(() -> rows(beauticians) == 2);
		row(beauticians, 1).findViewById(R.id.item_choice_project_btn).performClick();
		// Makes the chosen beautician busy at 23:00, so picking that hour must drop the choice
		// made at 10:00.
		busy("2102", TOMORROW + " 23:00:00", TOMORROW.plusDays(1) + " 00:00:00");
		pickTime(project, 1, 23);
		// With one beautician busy at 23:00, only one row remains, and booking again needs a
		// choice.
		waitUntil(() -> rows(beauticians) == 1);
		click(project, R.id.appoinment_club_project_btn);
		waitForToast("请选择美容师");
		// a time with nobody free keeps the time chosen before
		busy("2101", TOMORROW + " 09:00:00", TOMORROW + " 10:00:00");
		busy("2102", TOMORROW + " 09:00:00", TOMORROW + " 10:00:00");
		// Both beauticians are busy at 09:00, so this pick is refused and the list and time from
		// 23:00 stay in place.
		pickTime(project, 1, 9);
		waitForToast("该时间段暂无空闲的美容师");
		row(beauticians, 0).findViewById(R.id.item_choice_project_btn).performClick();
		JSONObject booking = bookProject(project);
		assertEquals("2101", booking.getString("appointTo"));
		assertEquals(TOMORROW + " 23:00:00", booking.getString("startDate"));
		// A one-hour project starting at 23:00 ends at 00:00 on the following day.
		assertEquals(TOMORROW.plusDays(1) + " 00:00:00", booking.getString("endDate"));
	}

	/**
	 * Appends a confirmed booking by another member straight into the server state. The appointNo
	 * is "B" plus the list size, e.g. "B0" when the list is empty, so each call gets a distinct
	 * number.
	 */
	private void busy(String who, String start, String end) {
		JSONObject busy = new JSONObject();
		busy.put("appointNo", "B" + server.state().getJSONArray("bookings").size());
		busy.put("fromUser", "1002");
		busy.put("appointTo", who);
		busy.put("startDate", start);
		busy.put("endDate", end);
		busy.put("status", "1");
		server.state().getJSONArray("bookings").add(busy);
	}

	@Test
	public void theSystemAllocatesAFreeBeautician() {
		// The 09:30–10:30 booking overlaps a 10:00 start, which leaves only 2102 listed.
		busy("2101", TOMORROW + " 09:30:00", TOMORROW + " 10:30:00");

		AppoinmentClubProjectActivity project = openProject(0, "深层补水面部护理");
		pickTime(project, 1, 10);
		ListView beauticians = (ListView) project.findViewById(R.id.project_choice_coach_list);
		waitUntil(() -> rows(beauticians) == 1);
		// The selector lets the system assign someone instead of a row being tapped, and it
		// assigns the only free beautician.
		click(project, R.id.project_choice_coach_selector);
		JSONObject booking = bookProject(project);
		assertEquals("2102", booking.getString("appointTo"));
	}
}
