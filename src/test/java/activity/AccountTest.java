/*
 * Drives the account flows through Robolectric: SMS-code registration, password login, password
 * reset, logout, the push switch, the settings screen, feedback, and a chat push opened before
 * login. Tests read the server's state JSON to learn the SMS code it sent and the feedback it
 * received. They then check BaseApplication.user, the "user" and "set" SharedPreferences, whether
 * JPush is stopped, and which intents were started. Each test begins logged out because AppTest
 * clears the user before every test.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.myaccount.FeedBackActivity;
import activity.myaccount.SetActivity;
import activity.services.OnLineActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.example.doemo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import application.BaseApplication;
import util.Utils;

public class AccountTest extends AppTest {

	/**
	 * Casts the found view to TextView, so it fails if the id is missing or names another kind of
	 * view.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * While logged out, the my_coupons entry leads to login. The login screen's view given by
	 * fromLoginId then opens RegisterActivity, which serves both registration and password reset.
	 */
	private RegisterActivity openRegister(MainFragmentActivity app, int fromLoginId) {
		click(app, R.id.my_coupons);
		LoginActivity login = next(app, LoginActivity.class);
		click(login, fromLoginId);
		return next(login, RegisterActivity.class);
	}

	/**
	 * The toast is awaited first so the send request has finished before the code is read. The
	 * code comes from the server's "sms" map keyed by phone, so no real SMS is needed.
	 */
	private String sendCode(RegisterActivity register, String phone) {
		type(register, R.id.register_account, phone);
		click(register, R.id.register_send_code);
		waitForToast("验证码已发送至：" + phone);
		return server.state().getJSONObject("sms").getString(phone);
	}

	/**
	 * All three fields are typed on every call, so values from a previous attempt never carry
	 * over.
	 */
	private void submit(RegisterActivity register, String password, String again, String code, String toast) {
		type(register, R.id.register_password, password);
		type(register, R.id.register_password_again, again);
		type(register, R.id.register_code, code);
		click(register, R.id.register);
		waitForToast(toast);
	}

	@Test
	public void registerWithAnSmsCodeLogsTheMemberIn() {
		MainFragmentActivity app = startApp();
		RegisterActivity register = openRegister(app, R.id.regist_layout);
		// Validation order: an empty phone is refused first, then a 5-digit one as malformed, and
		// only then is a code sent.
		click(register, R.id.register_send_code);
		waitForToast("请输入您的手机号");
		type(register, R.id.register_account, "12345");
		click(register, R.id.register_send_code);
		waitForToast("请输入正确的手机号");

		String code = sendCode(register, "13712345678");
		// A 5-character password fails the 6 to 16 length check before the mismatch or code checks
		// are reached.
		submit(register, "12345", "12345", code, "请输入6-16位的密码");
		submit(register, "abcdef", "abcdeg", code, "两次输入的密码不同！");
		// Picks a code that surely differs from the real one: 111111 if the server sent 000000,
		// otherwise 000000.
		submit(register, "abcdef", "abcdef", "000000".equals(code) ? "111111" : "000000", "验证码错误");
		submit(register, "abcdef", "abcdef", code, "注册成功！");
		waitUntil(() -> register.isFinishing());
		assertEquals(Integer.valueOf(3), BaseApplication.user.getUserType());

		// The finished register screen started the main screen, and startApp builds it from that
		// intent.
		MainFragmentActivity main = startApp(shadowOf(register).getNextStartedActivity());
		click(main, R.id.center_page_buttom_view_more);
		assertEquals("13712345678", text(main, R.id.main_more_name));
		assertEquals(main.getString(R.string.profile_user), text(main, R.id.main_more_profile));

		// a registered phone can't register again
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(main, RegisterActivity.class).putExtra("form", "login")).setup().get();
		// The code is sent successfully, but the submit is refused because the phone already
		// belongs to an account.
		submit(again, "abcdef", "abcdef", sendCode(again, "13712345678"), "该手机号已注册");
	}

	@Test
	public void logInWithPhoneAndPassword() {
		MainFragmentActivity app = startApp();
		click(app, R.id.my_message);
		LoginActivity login = next(app, LoginActivity.class);
		// Login checks run in order: the phone, then an empty password, then the server's
		// rejection of a wrong password, which leaves the user null.
		click(login, R.id.login);
		waitForToast("请输入您的手机号");
		type(login, R.id.login_account, MEMBER);
		click(login, R.id.login);
		waitForToast("请输入密码");
		type(login, R.id.login_password, "wrong1");
		click(login, R.id.login);
		waitForToast("密码错误");
		assertNull(BaseApplication.user);

		type(login, R.id.login_password, PASSWORD);
		click(login, R.id.login);
		waitUntil(() -> login.isFinishing());
		assertEquals("张三", BaseApplication.user.getName());
		// A successful login starts the main screen and stores the account and userID under the
		// "user" preferences.
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		SharedPreferences prefs = login.getSharedPreferences("user", Context.MODE_PRIVATE);
		assertEquals(MEMBER, prefs.getString("account", null));
		assertEquals("1001", prefs.getString("userID", null));
	}

	@Test
	public void resetAForgottenPassword() {
		MainFragmentActivity app = startApp();
		RegisterActivity reset = openRegister(app, R.id.login_forget_password);
		// The forget-password link reuses RegisterActivity, and its title shows that it is in
		// reset mode.
		assertEquals("找回密码", text(reset, R.id.regist_title));
		String code = sendCode(reset, MEMBER);
		submit(reset, "newpass1", "newpass1", "000000".equals(code) ? "111111" : "000000", "验证码错误");
		submit(reset, "newpass1", "newpass1", code, "修改成功！");
		// A successful reset logs the member in, so the wait ends once the user is set.
		waitUntil(() -> BaseApplication.user != null);

		// The user is cleared by hand so that a fresh login screen must accept the new password
		// and refuse the old one.
		BaseApplication.user = null;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_account, MEMBER);
		type(login, R.id.login_password, PASSWORD);
		click(login, R.id.login);
		waitForToast("密码错误");
		type(login, R.id.login_password, "newpass1");
		click(login, R.id.login);
		waitUntil(() -> BaseApplication.user != null);
	}

	@Test
	public void logOutClearsTheUser() {
		MainFragmentActivity app = startLoggedIn(MEMBER);
		click(app, R.id.center_page_buttom_view_more);
		click(app, R.id.set_out);
		assertNull(BaseApplication.user);
		assertTrue(JPushInterface.isPushStopped(app));
		SharedPreferences prefs = app.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Logout writes "" to each key rather than removing it, so reading with a null default
		// must return "".
		for (String key : new String[] { "account", "password", "userID", "userType" }) assertEquals("", prefs.getString(key, null));
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Logs out on the More tab and back in on the login screen that opens. */
	private MainFragmentActivity logOutAndIn(MainFragmentActivity app) {
		click(app, R.id.center_page_buttom_view_more);
		click(app, R.id.set_out);
		assertTrue(JPushInterface.isPushStopped(app));
		// Logout opened the login screen, and the member logs back in there.
		return login(next(app, LoginActivity.class), MEMBER, PASSWORD);
	}

	@Test
	public void loggingInAgainResumesThePushWhileItsSwitchIsOn() {
		MainFragmentActivity app = logOutAndIn(startLoggedIn(MEMBER));
		// With the switch left on, logging in again restarts the push.
		assertFalse(JPushInterface.isPushStopped(app));

		click(app, R.id.center_page_buttom_view_more);
		// Turning the switch off survives logout and login, so the push stays stopped after
		// logging in again.
		click(app, R.id.set_msg_selector);
		app = logOutAndIn(app);
		assertTrue(JPushInterface.isPushStopped(app));
	}

	@Test
	public void thePushSwitchStopsAndResumesThePush() {
		MainFragmentActivity app = startLoggedIn(MEMBER);
		click(app, R.id.center_page_buttom_view_more);
		// Each check reads with the opposite default, so a missing "msg" key fails the assert
		// instead of passing by accident.
		SharedPreferences set = app.getSharedPreferences("set", Context.MODE_PRIVATE);
		click(app, R.id.set_msg_selector);
		assertFalse(set.getBoolean("msg", true));
		assertTrue(JPushInterface.isPushStopped(app));
		click(app, R.id.set_msg_selector);
		assertTrue(set.getBoolean("msg", false));
		assertFalse(JPushInterface.isPushStopped(app));
	}

	@Test
	public void aboutAndTheAgreementShowTheirTexts() {
		MainFragmentActivity app = startLoggedIn(MEMBER);
		click(app, R.id.center_page_buttom_view_more);
		click(app, R.id.set_about);
		Agreement about = next(app, Agreement.class);
		assertEquals(app.getString(R.string.about_us), text(about, R.id.agreement_title));
		// The about text goes through Utils.ToDBC before display, so the expected value goes
		// through it too.
		assertEquals(Utils.ToDBC(app.getString(R.string.about_us_content)), text(about, R.id.agreement_content));

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		click(register, R.id.agreement_text);
		Agreement agreement = next(register, Agreement.class);
		assertEquals(app.getString(R.string.agreement), text(agreement, R.id.agreement_title));
		// Only the start of the agreement text is checked.
		assertTrue(text(agreement, R.id.agreement_content).startsWith("欢迎注册晨星俱乐部"));
	}

	@Test
	public void feedbackReachesTheServer() {
		MainFragmentActivity app = startLoggedIn(MEMBER);
		click(app, R.id.center_page_buttom_view_more);
		click(app, R.id.main_more_feedback);
		FeedBackActivity feedback = next(app, FeedBackActivity.class);
		click(feedback, R.id.feed_back_btn);
		waitForToast("写点什么吧！");
		type(feedback, R.id.feed_back_input, "希望增加夜间课程");
		click(feedback, R.id.feed_back_btn);
		waitUntil(() -> feedback.isFinishing());
		// The first feedback recorded by the server carries the typed text and the member's
		// userID.
		JSONObject sent = (JSONObject) server.state().getJSONArray("feedbacks").get(0);
		assertEquals("希望增加夜间课程", sent.getString("description"));
		assertEquals("1001", sent.getString("userID"));
	}

	@Test
	public void theSettingsScreenSwitchesPushChecksTheVersionAndLogsOut() {
		startLoggedIn(MEMBER);
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		assertEquals("V1.0", text(set, R.id.set_v));
		click(set, R.id.set_msg_selector);
		assertTrue(JPushInterface.isPushStopped(set));
		click(set, R.id.set_msg_selector);
		assertFalse(JPushInterface.isPushStopped(set));

		click(set, R.id.set_v_layout);
		// The version label reads V1.0 while the server offers a newer APK. Answering yes in the
		// dialog opens its download URL under the server's base URL.
		waitForDialog(R.id.dialog_yes).findViewById(R.id.dialog_yes).performClick();
		assertEquals(server.baseUrl() + "download/doemo-1.1.apk", shadowOf(set).getNextStartedActivity().getDataString());

		click(set, R.id.set_out);
		assertNull(BaseApplication.user);
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aChatPushOpenedWhileLoggedOutOpensTheChatAfterLogin() {
		// A push opened while logged out lands on LoginActivity with receiver "1" and the chat
		// extras. After login these pass through the main screen, which starts OnLineActivity with
		// name, coachID taken from askFrom, and free.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("receiver", "1")
				.putExtra("fromName", "王教练").putExtra("askFrom", "2001").putExtra("free", "1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, push).setup().get();
		type(login, R.id.login_account, MEMBER);
		type(login, R.id.login_password, PASSWORD);
		click(login, R.id.login);
		waitUntil(() -> login.isFinishing());
		MainFragmentActivity main = startApp(shadowOf(login).getNextStartedActivity());
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(OnLineActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("王教练", chat.getStringExtra("name"));
		assertEquals("2001", chat.getStringExtra("coachID"));
		assertEquals("1", chat.getStringExtra("free"));
	}
}
