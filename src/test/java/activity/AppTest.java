package activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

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

	protected static final String MEMBER = "13800000001", COACH = "13900000001", EXPERT = "13900000021", PASSWORD = "123456";

	protected ClubServer server;

	@Before
	public void startServer() throws Exception {
		server = ClubServer.start(0);
		ServiceUtil.WEBSERVICE_IP = server.baseUrl();
		BaseApplication.user = null;
		BaseApplication.hasNewV = false;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, while the server's replies come in. */
	protected static void waitUntil(BooleanSupplier condition) {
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

	protected static void waitForToast(String text) {
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().toString().contains(text));
	}

	/** The app's start: the manifest's launcher, once its home tab shows. */
	protected MainFragmentActivity startApp(Intent intent) {
		// The home tab comes 300 ms after the pager is built, by the app's own timer; a first window
		// in this JVM takes Robolectric longer than that to lay out, so one is shown beforehand.
		Robolectric.buildActivity(Activity.class).setup();
		ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup();
		MainFragmentActivity activity = controller.get();
		waitUntil(() -> activity.findViewById(com.example.doemo.R.id.my_viewpage) != null);
		return activity;
	}

	protected MainFragmentActivity startApp() {
		return startApp(new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class));
	}

	/** Logs in through a shortcut icon's LoginActivity; returns the main screen the login opens. */
	protected MainFragmentActivity login(MainFragmentActivity app, String account, String password) {
		click(app, com.example.doemo.R.id.my_message);
		LoginActivity login = next(app, LoginActivity.class);
		type(login, com.example.doemo.R.id.login_account, account);
		type(login, com.example.doemo.R.id.login_password, password);
		click(login, com.example.doemo.R.id.login);
		waitUntil(() -> login.isFinishing());
		return startApp(shadowOf(login).getNextStartedActivity());
	}

	protected MainFragmentActivity startLoggedIn(String account) {
		return login(startApp(), account, PASSWORD);
	}

	protected static void type(Activity activity, int id, String text) {
		((android.widget.TextView) activity.findViewById(id)).setText(text);
	}

	/** The Activity the given one started last, built and shown. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no Activity started", intent);
		if (!type.getName().equals(intent.getComponent().getClassName())) fail("started " + intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
