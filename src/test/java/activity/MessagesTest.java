/*
 * Tests the logged-in member's messages and coupons against the server's data. Messages are
 * fetched by type a page at a time. Clicking the last row of a page loads the next one, and the
 * title opens a popup of message types whose choice reloads the list. Coupons show used ones in
 * grey and reload on a pull-down gesture driven by raw touch events.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.home.MyCouponsActivity;
import activity.home.MyMessageActivity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.doemo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MessagesTest extends AppTest {

	private static String content(ListView list, int row) {
		return text(row(list, row), R.id.message_content);
	}

	@Test
	public void myMessagesByTypeAndPage() {
		// Nine type-3 messages for the member at hours 00 to 08, added to the server's own
		// messages.
		for (int i = 0; i < 9; i++) {
			JSONObject m = new JSONObject();
			m.put("userId", "1001");
			m.put("msgType", "3");
			m.put("time", "2026-12-12 0" + i + ":00");
			m.put("content", "预约提醒" + i);
			server.state().getJSONArray("messages").add(m);
		}
		// An extra entry in the server's message types.
		server.state().getJSONObject("msgTypes").put("5", "活动消息");
		MainFragmentActivity app = startLoggedIn(MEMBER);
		click(app, R.id.my_message);
		MyMessageActivity messages = next(app, MyMessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.my_message_list);
		// The first page holds eight rows, latest first: the message at hour 08 is on top.
		waitUntil(() -> rows(list) == 8);
		assertEquals("预约提醒8", content(list, 0));
		assertEquals("2026-12-12 08:00", text(row(list, 0), R.id.message_time));

		// Clicking the adapter's last row loads the next page; the list grows to eleven, ending
		// with one of the server's own messages.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitUntil(() -> rows(list) == 11);
		assertEquals("您预约的王教练私教课已确认。", content(list, 10));

		click(messages, R.id.me_message_title_layout);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView types = (ListView) popup.getContentView().findViewById(R.id.pop_msg_list);
		assertEquals("系统消息", text(types.getAdapter().getView(1, null, types), R.id.club_country_text));
		noPhotoIsLeftOver(types, 0, 2, R.id.club_country_img);
		// Choosing the second type reloads the list with that type's single message.
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		waitUntil(() -> rows(list) == 1);
		assertEquals("晨星俱乐部冬季会员活动开始啦！", content(list, 0));
	}

	@Test
	public void aMessagesPushOpensMyMessages() {
		startLoggedIn(MEMBER);
		// With a user logged in, a start intent carrying "receiver" goes straight to the messages
		// screen, which gets the value as its "type" extra.
		MainFragmentActivity app = startApp(new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class).putExtra("receiver", "3"));
		MyMessageActivity messages = next(app, MyMessageActivity.class);
		assertEquals("3", messages.getIntent().getStringExtra("type"));

		// Built directly with type "4", the screen lists only that type's message.
		MyMessageActivity system = Robolectric.buildActivity(MyMessageActivity.class,
				new Intent(app, MyMessageActivity.class).putExtra("type", "4")).setup().get();
		ListView list = (ListView) system.findViewById(R.id.my_message_list);
		waitUntil(() -> rows(list) == 1);
		assertEquals("晨星俱乐部冬季会员活动开始啦！", content(list, 0));
	}

	private static void pullDown(ListView list) {
		// All events share one timestamp. The finger goes down at y 10, moves from 60 to 360 in
		// steps of 50, and lifts at 400, a drag of 390 pixels from the list's top.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 400; y += 50) list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	@Test
	public void myCouponsAndPullingDownReloadsThem() {
		MainFragmentActivity app = startLoggedIn(MEMBER);
		click(app, R.id.my_coupons);
		MyCouponsActivity coupons = next(app, MyCouponsActivity.class);
		ListView list = (ListView) coupons.findViewById(R.id.digital_coupons_listview);
		// Two coupons, the first valid and the second used.
		waitUntil(() -> rows(list) == 2);
		View valid = row(list, 0), used = row(list, 1);
		assertEquals("50", text(valid, R.id.coupons_price));
		assertEquals("私教体验券", text(valid, R.id.coupons_name));
		assertEquals("开始时间  2026-12-01", text(valid, R.id.coupons_start));
		assertEquals("使用说明  预约私教课时抵扣50元", text(valid, R.id.coupons_explain));
		// A used coupon's price is drawn in the grey colour and a valid one's is not.
		int grey = coupons.getResources().getColor(R.color.change);
		assertEquals(grey, ((TextView) used.findViewById(R.id.coupons_price)).getCurrentTextColor());
		assertTrue(grey != ((TextView) valid.findViewById(R.id.coupons_price)).getCurrentTextColor());

		// A new unused coupon, added after the list loaded, appears only once the pull-down reload
		// fetches it.
		JSONObject gift = new JSONObject();
		gift.put("userId", "1001");
		gift.put("price", "20");
		gift.put("name", "新年礼券");
		gift.put("startDate", "2027-01-01");
		gift.put("endDate", "2027-01-31");
		gift.put("describtion", "全场通用");
		gift.put("status", "0");
		server.state().getJSONArray("coupons").add(gift);
		pullDown(list);
		waitUntil(() -> rows(list) == 3);
		assertEquals("新年礼券", text(row(list, 2), R.id.coupons_name));
	}
}
