/*
 * Checks the main screen's bottom tabs, the home banners, the new-version prompt and the home
 * shortcuts with Robolectric. assertTab is the common check: the tab's content view is shown and
 * its label takes the selected colour. It also checks that the title bar shows either the logo,
 * for home, or the given title. Several tests edit the server's state before startApp, and two
 * read BaseApplication's static hasNewV, which stays set across activities.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.home.BannerWebViewActivity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.example.doemo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import application.BaseApplication;

public class HomeTest extends AppTest {

	private static int color(int id) {
		// Reads the colour from the application's resources, so assertions compare against the
		// values the app actually uses.
		return org.robolectric.RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	private static void assertTab(MainFragmentActivity app, int textId, int contentId, String title) {
		assertTrue(app.findViewById(contentId).isShown());
		assertEquals(color(R.color.main_icon_sele), ((TextView) app.findViewById(textId)).getCurrentTextColor());
		TextView titleView = (TextView) app.findViewById(R.id.title_name);
		// A null title means the home tab: no title text, with the logo layout shown in its place.
		if (title == null) {
			assertEquals(View.GONE, titleView.getVisibility());
			assertEquals(View.VISIBLE, app.findViewById(R.id.logo_layout).getVisibility());
		} else {
			assertEquals(title, titleView.getText().toString());
			assertEquals(View.GONE, app.findViewById(R.id.logo_layout).getVisibility());
		}
	}

	@Test
	public void theAppStartsOnHomeAndEachTabShowsItsFragment() {
		MainFragmentActivity app = startApp();
		assertTab(app, R.id.center_page_buttom_view_home_text, R.id.my_viewpage, null);

		click(app, R.id.center_page_buttom_view_service);
		assertTab(app, R.id.center_page_buttom_view_service_text, R.id.server_search, "服务");
		// After switching, the home label returns to the normal colour.
		assertEquals(color(R.color.main_icon_normal), ((TextView) app.findViewById(R.id.center_page_buttom_view_home_text)).getCurrentTextColor());

		click(app, R.id.center_page_buttom_view_activitys);
		assertTab(app, R.id.center_page_buttom_view_activitys_text, R.id.course_table_search_input, "课程表");
		android.widget.GridView grid = (android.widget.GridView) app.findViewById(R.id.course_table_view);
		// The timetable loads asynchronously; waiting for a non-empty adapter makes sure the load
		// finished before the tab is left.
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);

		click(app, R.id.center_page_buttom_view_more);
		assertTab(app, R.id.center_page_buttom_view_more_text, R.id.main_more_user, "更多");

		click(app, R.id.center_page_buttom_view_home);
		assertTab(app, R.id.center_page_buttom_view_home_text, R.id.my_viewpage, null);
		// keys other than back, such as volume, are left to the system
		android.view.KeyEvent volume = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP);
		assertFalse(app.onKeyDown(volume.getKeyCode(), volume));
	}

	@Test
	public void leavingAtOnceOrWhileTheTimetableLoadsBreaksNothing() {
		// A main activity is created and torn down at once; the half-second wait gives any work it
		// started time to finish after destroy, which must not crash.
		Robolectric.buildActivity(android.app.Activity.class).setup();
		Robolectric.buildActivity(MainFragmentActivity.class).setup().pause().stop().destroy();
		long later = System.currentTimeMillis() + 500;
		waitUntil(() -> System.currentTimeMillis() > later);

		MainFragmentActivity app = startApp();
		// the timetable's replies come after the tab is left
		app.findViewById(R.id.center_page_buttom_view_activitys).performClick();
		app.findViewById(R.id.center_page_buttom_view_home).performClick();
		long loaded = System.currentTimeMillis() + 1000;
		waitUntil(() -> System.currentTimeMillis() > loaded);
		// Coming back to the tab must still fill the grid.
		click(app, R.id.center_page_buttom_view_activitys);
		android.widget.GridView grid = (android.widget.GridView) app.findViewById(R.id.course_table_view);
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
	}

	@Test
	public void tappingTheTabThatShowsKeepsItsPage() {
		MainFragmentActivity app = startApp();
		click(app, R.id.center_page_buttom_view_home);
		assertTab(app, R.id.center_page_buttom_view_home_text, R.id.my_viewpage, null);

		click(app, R.id.center_page_buttom_view_more);
		// A second tap on More keeps the More page shown.
		click(app, R.id.center_page_buttom_view_more);
		assertTab(app, R.id.center_page_buttom_view_more_text, R.id.main_more_user, "更多");

		click(app, R.id.center_page_buttom_view_service);
		assertTab(app, R.id.center_page_buttom_view_service_text, R.id.server_search, "服务");
		click(app, R.id.center_page_buttom_view_home);
		assertTab(app, R.id.center_page_buttom_view_home_text, R.id.my_viewpage, null);
		// After leaving the service tab its view is gone from the hierarchy, so tabs replace one
		// another rather than hide.
		assertNull(app.findViewById(R.id.server_search));
	}

	@Test
	public void bannersComeFromTheServerAndOpenTheirLinks() {
		MainFragmentActivity app = startApp();
		ViewPager pager = (ViewPager) app.findViewById(R.id.my_viewpage);
		// The server gives three banners, and the indicator row holds one dot per banner.
		waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		assertEquals(3, ((android.view.ViewGroup) app.findViewById(R.id.my_radius)).getChildCount());
		View first = pager.getChildAt(0);
		// Each page carries its link as its tag, and clicking it opens the web view on that link.
		assertEquals("https://www.example.com/summer", first.getTag());
		first.performClick();
		BannerWebViewActivity web = next(app, BannerWebViewActivity.class);
		assertEquals("https://www.example.com/summer", shadowOf((android.webkit.WebView) web.findViewById(R.id.banner_webview)).getLastLoadedUrl());

		// Jumps without animation to the second banner, whose tag is "N"; clicking it starts
		// nothing.
		pager.setCurrentItem(1, false);
		View second = pager.findViewWithTag("N");
		second.performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void withoutBannersTheBundledOnesShow() {
		// An empty banners array makes the home page fall back to two bundled banners, which start
		// nothing when clicked.
		server.state().put("banners", new JSONArray());
		MainFragmentActivity app = startApp();
		ViewPager pager = (ViewPager) app.findViewById(R.id.my_viewpage);
		waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		pager.getChildAt(0).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aNewerVersionShowsTheDialogOnceAndMarksMore() {
		MainFragmentActivity app = startApp();
		// At start the server's latest version is newer, so the dialog appears and the static flag
		// is set.
		Dialog dialog = waitForDialog(R.id.dialog_content);
		assertEquals(app.getString(R.string.new_version), ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
		assertTrue(BaseApplication.hasNewV);

		dialog.findViewById(R.id.dialog_yes).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		// Yes starts a VIEW intent on the download address; No then closes the dialog.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.baseUrl() + "download/doemo-1.1.apk", view.getDataString());
		dialog.findViewById(R.id.dialog_no).performClick();
		assertFalse(dialog.isShowing());

		// the next check, when the home tab comes back, shows no dialog
		click(app, R.id.center_page_buttom_view_service);
		click(app, R.id.center_page_buttom_view_home);
		waitUntil(() -> true);
		assertFalse(dialog.isShowing());
		// Exactly one version dialog was ever shown, so the check on returning home showed no
		// second one.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.dialog_content) != null).count());
	}

	@Test
	public void moreMarksANewVersionAndChecksItOnATap() {
		MainFragmentActivity app = startLoggedIn(MEMBER);
		// When logged in, the More page marks the new version and tapping the version row checks
		// again.
		waitUntil(() -> BaseApplication.hasNewV);
		click(app, R.id.center_page_buttom_view_more);
		assertEquals(View.VISIBLE, app.findViewById(R.id.has_new_view).getVisibility());
		assertEquals("V1.0", ((TextView) app.findViewById(R.id.set_v)).getText().toString());
		click(app, R.id.set_v_layout);
		// The re-check is asynchronous, so the test waits until an intent is queued.
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(server.baseUrl() + "download/doemo-1.1.apk", shadowOf(app).getNextStartedActivity().getDataString());

		// With the server's latest lowered to the installed version, the next tap toasts instead
		// of starting a download.
		server.state().getJSONObject("version").put("latest", "1.0");
		click(app, R.id.set_v_layout);
		waitForToast("当前已是最新版本");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void loggedOutEachShortcutOpensLogin() {
		MainFragmentActivity app = startApp();
		// Each shortcut needs a login; getNextStartedActivity consumes the intent, so every pass
		// sees only its own tap.
		for (int id : new int[] { R.id.my_message, R.id.my_appointment, R.id.my_consultation, R.id.my_coupons }) {
			click(app, id);
			assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		assertNull(ShadowToast.getLatestToast());
	}
}
