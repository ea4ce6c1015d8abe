/*
 * Helpers that drive the app's screens in Robolectric. click idles the main looper. waitUntil
 * polls with real sleeps so replies from server threads can arrive. next turns the last started
 * intent into a built activity. The navigation helpers chain these to reach login, the main
 * screen, the club list, club details, a coach and a project.
 */
package activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import activity.services.AppoinmentClubActivity;
import activity.services.AppoinmentClubCoachActivity;
import activity.services.AppoinmentClubProjectActivity;
import activity.services.ClubDetailsActivity;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.doemo.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import application.BaseApplication;
import server.ClubServer;
import util.ServiceUtil;

/**
 * Runs each test against a fresh server stand-in on a free port of this machine, with the app
 * pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Accounts the server knows, all with PASSWORD; in these tests MEMBER has userID 1001 and
	 * COACH receives bookings made to 2001.
	 */
	protected static final String MEMBER = "13800000001", COACH = "13900000001", EXPERT = "13900000021", PASSWORD = "123456";

	protected ClubServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server pick a free port, and baseUrl reflects the one chosen.
		server = ClubServer.start(0);
		ServiceUtil.WEBSERVICE_IP = server.baseUrl();
		// Static fields outlive a test in the same JVM, so the user and the new-version flag are
		// reset each time.
		BaseApplication.user = null;
		BaseApplication.hasNewV = false;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, while the server's replies come in. */
	protected static void waitUntil(BooleanSupplier condition) {
		// Waits at most 10 seconds. Each round advances the looper clock by 10 ms so delayed tasks
		// such as timers run, then sleeps 20 ms of real time so network threads can progress.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** The dialog showing the view, once it shows (a progress dialog may show in between). */
	protected static android.app.Dialog waitForDialog(int viewId) {
		// A one-slot array lets the lambda hand back its result; if several showing dialogs hold
		// the view, the last one found wins.
		android.app.Dialog[] found = new android.app.Dialog[1];
		waitUntil(() -> {
			for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(viewId) != null) found[0] = d;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Waits for a toast with the text, which later toasts may already have covered. */
	protected static void waitForToast(String text) {
		// showedToast matches the exact text of any toast shown so far; the substring check on the
		// latest toast also accepts a toast with text around the expected part.
		waitUntil(() -> ShadowToast.showedToast(text)
				|| ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text));
	}

	/** The app's start: the manifest's launcher, once its home tab shows. */
	protected MainFragmentActivity startApp(Intent intent) {
		// The home tab comes 300 ms after the pager is built, by the app's own timer; a first window
		// in this JVM takes Robolectric longer than that to lay out, so one is shown beforehand.
		Robolectric.buildActivity(Activity.class).setup();
		// setup takes the activity through create, start and resume.
		ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup();
		MainFragmentActivity activity = controller.get();
		waitUntil(() -> activity.findViewById(R.id.my_viewpage) != null);
		return activity;
	}

	protected MainFragmentActivity startApp() {
		return startApp(new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class));
	}

	/** Logs in through a shortcut icon's LoginActivity; returns the main screen the login opens. */
	protected MainFragmentActivity login(MainFragmentActivity app, String account, String password) {
		click(app, R.id.my_message);
		return login(next(app, LoginActivity.class), account, password);
	}

	/** Logs in on the login screen; returns the main screen the login opens. */
	protected MainFragmentActivity login(LoginActivity login, String account, String password) {
		type(login, R.id.login_account, account);
		type(login, R.id.login_password, password);
		click(login, R.id.login);
		waitUntil(() -> login.isFinishing());
		// The finishing login screen started the main screen, which is built from that intent.
		return startApp(shadowOf(login).getNextStartedActivity());
	}

	protected MainFragmentActivity startLoggedIn(String account) {
		// Reuses the session only when the same account is already logged in; since the user is
		// null at each test's start, the first call always logs in.
		if (BaseApplication.user != null && account.equals(BaseApplication.user.getAccount())) return startApp();
		return login(startApp(), account, PASSWORD);
	}

	/**
	 * Sets the text directly, with no key events, so only text watchers see the change.
	 */
	protected static void type(Activity activity, int id, String text) {
		((android.widget.TextView) activity.findViewById(id)).setText(text);
	}

	/** The Activity the given one started last, built and shown. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// Each call takes the next started intent from Robolectric's queue, so it is consumed and
		// later calls see the ones after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no Activity started", intent);
		// Fails with the class actually started when it is not the expected one.
		if (!type.getName().equals(intent.getComponent().getClassName())) fail("started " + intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		view.performClick();
		// Runs the tasks the click posted, but does not wait for network replies; use waitUntil
		// for those.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The rows of a list, as the app's adapter builds them (headers and footers left out). */
	protected static View row(ListView list, int i) {
		ListAdapter adapter = list.getAdapter();
		// The adapter's positions include header views, so i is offset by the header count; with
		// one header, row 0 is adapter position 1.
		return adapter.getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** Binds the row that shows a photo again to the row without one: its photo must go. */
	protected static void noPhotoIsLeftOver(ListView list, int withPhoto, int withoutPhoto, int imageId) {
		View row = row(list, withPhoto);
		android.widget.ImageView image = (android.widget.ImageView) row.findViewById(imageId);
		waitUntil(() -> image.getDrawable() != null);
		list.getAdapter().getView(withoutPhoto + list.getHeaderViewsCount(), row, list);
		// Fails only if a bitmap is still attached; the cast assumes the leftover drawable is a
		// BitmapDrawable.
		if (image.getDrawable() != null && ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap() != null) {
			fail("row " + withoutPhoto + " shows row " + withPhoto + "'s photo");
		}
	}

	protected static int rows(ListView list) {
		// Counts data rows only; a null adapter gives 0, and a count of 9 with one header and one
		// footer gives 7.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Service → appointment, as a logged-in member. */
	protected AppoinmentClubActivity browseClubs() {
		MainFragmentActivity app = startLoggedIn(MEMBER);
		click(app, R.id.center_page_buttom_view_service);
		click(app, R.id.server_appoinment);
		return next(app, AppoinmentClubActivity.class);
	}

	protected void pickArea(AppoinmentClubActivity clubs, int position, String name) {
		click(clubs, R.id.appoinment_club_are_name);
		// The area picker is shown as a PopupWindow, so the most recent one holds the list.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView areas = (ListView) popup.getContentView().findViewById(R.id.club_country_list);
		areas.performItemClick(areas.getAdapter().getView(position, null, areas), position, position);
		// The item is clicked with a view built by the adapter, then the wait holds until the area
		// label shows the chosen name.
		waitUntil(() -> name.equals(text(clubs.getWindow().getDecorView(), R.id.appoinment_club_are_name)));
	}

	protected ClubDetailsActivity openClub(String area, int areaPosition) {
		return openClubFrom(browseClubs(), area, areaPosition);
	}

	protected ClubDetailsActivity openClubFrom(AppoinmentClubActivity clubs, String area, int areaPosition) {
		ListView list = (ListView) clubs.findViewById(R.id.appionment_list);
		// Two clubs are expected before filtering and one after, and the first row is then opened.
		waitUntil(() -> rows(list) == 2);
		pickArea(clubs, areaPosition, area);
		waitUntil(() -> rows(list) == 1);
		row(list, 0).performClick();
		return next(clubs, ClubDetailsActivity.class);
	}

	protected AppoinmentClubCoachActivity openCoach(ClubDetailsActivity club, int position) {
		ListView list = (ListView) club.findViewById(R.id.club_details_appoinment_list);
		// The club's list must hold both coaches before the one at position is clicked.
		waitUntil(() -> rows(list) == 2);
		row(list, position).performClick();
		return next(club, AppoinmentClubCoachActivity.class);
	}

	/** Opens the beauty project at position on the Shenzhen club's beauty tab, once its name is shown. */
	protected AppoinmentClubProjectActivity openProject(int position, String name) {
		ClubDetailsActivity club = openClub("深圳", 0);
		ListView list = (ListView) club.findViewById(R.id.club_details_appoinment_list);
		waitUntil(() -> rows(list) == 2);
		// The beauty tab swaps the content of the same list. Waiting for the expected name at
		// position ensures the click lands on a project row, not on the earlier content.
		click(club, R.id.club_details_beauty);
		waitUntil(() -> name.equals(text(row(list, position), R.id.item_club_details_project_name)));
		row(list, position).performClick();
		return next(club, AppoinmentClubProjectActivity.class);
	}

}
