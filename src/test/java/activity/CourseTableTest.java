/*
 * Drives the course timetable through Robolectric: the activities tab's weekly grid, the service
 * tab's search screen, and the course details dialog that opens a club's page. The static helpers
 * read the GridView's adapter directly, so checks see the bound CourseTableInfo items rather than
 * drawn cells. tap instead goes through real touch dispatch, because opening details needs a hit
 * on a laid-out child. Each test starts the app against the shared server's data and waits for the
 * grid to load. It then picks a club from the dialog grid, which must already be showing, before
 * tapping cells.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.services.ClubDetailsActivity;
import activity.services.CourseTableActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.doemo.R;

import info.AppoinmentClubInfo;
import info.CourseTableInfo;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CourseTableTest extends AppTest {

	/** The names of the courses in the grid, "course@club" in search results. */
	private static List<String> courses(Activity a) {
		// Reads the adapter rather than child views, so cells scrolled off screen still count. A
		// null adapter, before anything is bound, yields an empty list, so callers can wait on its
		// size instead of failing.
		ListAdapter adapter = ((GridView) a.findViewById(R.id.course_table_view)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			CourseTableInfo info = (CourseTableInfo) adapter.getItem(i);
			// Only cells whose isHave() is true hold courses; the rest of the 4 × 7 grid are empty
			// slots, so three courses give a list of size three.
			if (info.isHave()) names.add(info.getName() + "@" + info.getClub());
		}
		return names;
	}

	/**
	 * Returns the adapter position of the first cell whose name equals course, or fails the test
	 * with that name. The index matches getChildAt only while the grid's first visible item is
	 * position 0, which the taps below rely on.
	 */
	private static int cellOf(Activity a, String course) {
		ListAdapter adapter = ((GridView) a.findViewById(R.id.course_table_view)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (course.equals(((CourseTableInfo) adapter.getItem(i)).getName())) return i;
		}
		throw new AssertionError(course);
	}

	private static void pickClub(Activity a, int position) {
		GridView clubs = (GridView) a.findViewById(R.id.dialog_view);
		// Builds a fresh row view for the club at position and clicks its name view, so what runs
		// is the click handler the adapter binds to that view, not the grid's item-click listener.
		clubs.getAdapter().getView(position, null, clubs).findViewById(R.id.item_dialog_name).performClick();
	}

	/**
	 * Scrolls the cell into the timetable's view and taps its middle, as a finger does, once a frame
	 * is drawn (drawing ends the scroll views' animations, as the screen does).
	 */
	private static void tap(Activity a, View cell) {
		// The true flag asks the enclosing scroll views to bring the whole cell into view at once;
		// a cell outside the visible area would otherwise get no touch.
		cell.requestRectangleOnScreen(new Rect(0, 0, cell.getWidth(), cell.getHeight()), true);
		View window = a.getWindow().getDecorView();
		// Runs the main looper's queued work, including the scroll, for 300 ms of simulated time
		// before the frame is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// One frame drawn into an off-screen bitmap, so getLocationInWindow below reads the
		// settled position.
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
		int[] at = new int[2];
		cell.getLocationInWindow(at);
		// Middle of the cell in window coordinates; a 100 × 80 cell at (40, 200) is hit at (90,
		// 240).
		float x = at[0] + cell.getWidth() / 2f, y = at[1] + cell.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart, sent from the decor view so every parent sees
		// a tap rather than a scroll.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void theTimetableTabShowsAClubsWeekAndSwitchesTypeAndClub() {
		MainFragmentActivity app = startApp();
		click(app, R.id.center_page_buttom_view_activitys);
		// The tab opens on its first club, which has three courses.
		waitUntil(() -> courses(app).size() == 3);
		assertEquals("晨星福田店", ((TextView) app.findViewById(R.id.change_text)).getText().toString());
		assertTrue(courses(app).contains("动感单车@晨星福田店"));
		// Four slots for each of seven days; the separate week grid holds the seven day headers.
		assertEquals(4 * 7, ((GridView) app.findViewById(R.id.course_table_view)).getAdapter().getCount());
		assertEquals(7, ((GridView) app.findViewById(R.id.week)).getAdapter().getCount());
		assertTrue(app.findViewById(R.id.course_change_layout).isShown());

		click(app, R.id.dialog_change_yoga);
		GridView clubs = (GridView) app.findViewById(R.id.dialog_view);
		// The second club is awaited by name before picking, so pickClub binds a row that is
		// already loaded.
		waitUntil(() -> clubs.getAdapter().getCount() == 2 && "晨星海珠店".equals(((info.ClubInfo) clubs.getAdapter().getItem(1)).getClubName()));
		pickClub(app, 1);
		// Only one yoga course exists at the second club.
		waitUntil(() -> courses(app).equals(List.of("阴瑜伽@晨星海珠店")));
		assertEquals("晨星海珠店", ((TextView) app.findViewById(R.id.change_text)).getText().toString());
		assertTrue(app.findViewById(R.id.course_table_layout).isShown());

		// Picking the first club again keeps the yoga type, giving two yoga courses there.
		pickClub(app, 0);
		waitUntil(() -> courses(app).size() == 2 && courses(app).contains("流瑜伽@晨星福田店"));
	}

	@Test
	public void searchShowsTheMatchingCoursesWithTheirClubs() {
		MainFragmentActivity app = startApp();
		click(app, R.id.center_page_buttom_view_service);
		click(app, R.id.server_search);
		// The service tab's search button opens the timetable as its own activity.
		CourseTableActivity table = next(app, CourseTableActivity.class);
		waitUntil(() -> courses(table).size() == 3);

		// A blank query leaves all three courses and shows no toast.
		type(table, R.id.course_table_search_input, "   ");
		click(table, R.id.course_table_search_btn);
		// An always-true wait only lets queued work run before checking that nothing changed.
		waitUntil(() -> true);
		assertEquals(3, courses(table).size());
		assertNull(ShadowToast.getLatestToast());

		// A partial name matches the course at two clubs; in results the cell shows its club,
		// which is why courses() appends it.
		type(table, R.id.course_table_search_input, "单车");
		click(table, R.id.course_table_search_btn);
		waitUntil(() -> courses(table).size() == 2);
		assertTrue(courses(table).containsAll(List.of("动感单车@晨星福田店", "动感单车@晨星天河店")));
		GridView grid = (GridView) table.findViewById(R.id.course_table_view);
		TextView club = (TextView) grid.getAdapter().getView(cellOf(table, "动感单车"), null, grid).findViewById(R.id.item_caurse_club);
		assertEquals(View.VISIBLE, club.getVisibility());

		type(table, R.id.course_table_search_input, "拳击");
		click(table, R.id.course_table_search_btn);
		// A query matching nothing is reported by a toast.
		waitForToast("暂无课程安排！");
	}

	@Test
	public void aCoursesDetailsShowItsClubAndOpenIt() {
		MainFragmentActivity app = startApp();
		click(app, R.id.center_page_buttom_view_activitys);
		waitUntil(() -> courses(app).size() == 3);
		// Picking a club shows the grid layout, which tap needs to be laid out.
		pickClub(app, 0);
		waitUntil(() -> app.findViewById(R.id.course_table_layout).isShown());
		// cellOf gives the adapter position, and getChildAt the laid-out child at that index; the
		// two agree because the grid sits at its top.
		tap(app, ((GridView) app.findViewById(R.id.course_table_view)).getChildAt(cellOf(app, "搏击操")));
		Dialog dialog = waitForDialog(R.id.dialog_course_name);
		assertEquals("搏击操", ((TextView) dialog.findViewById(R.id.dialog_course_name)).getText().toString());
		assertEquals("王教练", ((TextView) dialog.findViewById(R.id.dialog_course_coach)).getText().toString());
		// contains, not equals, since the time text holds more than the hour range.
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_course_time)).getText().toString().contains("19:00 - 20:00"));

		// The dialog button starts the club details screen, passing the club as a Serializable
		// extra named "club".
		dialog.findViewById(R.id.dialog_course_btn).performClick();
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(ClubDetailsActivity.class.getName(), details.getComponent().getClassName());
		AppoinmentClubInfo club = (AppoinmentClubInfo) details.getSerializableExtra("club");
		assertEquals("1", club.getClubID());
		assertEquals("福田旗舰店，器械区、泳池、瑜伽室和美容中心齐全。", club.getClubDES());
		// the location stand-in's fix is about 1.1 km from the club
		assertTrue(club.getDistance(), club.getDistance().startsWith("1.1"));
	}

	@Test
	public void theFirstCellOpensTodaysFirstCourse() {
		// A course for today's first slot is put at the head of the server's course list before
		// the app starts, so the first load includes it.
		JSONObject early = new JSONObject();
		early.put("clubID", "1");
		early.put("courseType", "1");
		// getValue() runs from 1 for Monday to 7 for Sunday, so subtracting one gives a 0-based
		// day; a Wednesday gives 2.
		early.put("day", LocalDate.now().getDayOfWeek().getValue() - 1);
		early.put("slot", 0);
		early.put("courseName", "晨练");
		early.put("coachName", "王教练");
		server.state().getJSONArray("courses").add(0, early);
		MainFragmentActivity app = startApp();
		click(app, R.id.center_page_buttom_view_activitys);
		waitUntil(() -> courses(app).contains("晨练@晨星福田店"));
		pickClub(app, 0);
		waitUntil(() -> app.findViewById(R.id.course_table_layout).isShown());
		// Child 0 is the first slot of the first column, which must open the course just added for
		// today.
		tap(app, ((GridView) app.findViewById(R.id.course_table_view)).getChildAt(0));
		Dialog dialog = waitForDialog(R.id.dialog_course_name);
		assertEquals("晨练", ((TextView) dialog.findViewById(R.id.dialog_course_name)).getText().toString());
	}
}
