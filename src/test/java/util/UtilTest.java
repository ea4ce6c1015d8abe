package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import timepicker.NumericWheelAdapter;
import timepicker.WheelView;

/** The rules the screens rest on: text codecs, files, input checks, the wheel and the failing server. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void textIsEncryptedAndUnescapedBothWays() {
		assertEquals("会员 ok", BlowfishUtils.decryptString(BlowfishUtils.encryptString("会员 ok")));
		assertNull(BlowfishUtils.decryptString("scan_code"));
		assertNull(BlowfishUtils.decryptString(null));
		assertEquals("你好!", UnicodeUtil.decodeUnicode("\\u4f60\\u597d!"));
		assertEquals("\\uZZZZ x", UnicodeUtil.decodeUnicode("\\uZZZZ x"));
		assertNull(UnicodeUtil.decodeUnicode(null));
	}

	@Test
	public void filesTravelAsBase64Text() throws Exception {
		File dir = Files.createTempDirectory("files").toFile();
		assertEquals("", FileUtilStr.getFileStr(new File(dir, "missing.amr").getPath()));
		File voice = new File(dir, "in.amr");
		Files.write(voice.toPath(), new byte[] { 1, 2, 3 });
		String text = FileUtilStr.getFileStr(voice.getPath());
		String copy = new File(dir, "sub/out.amr").getPath();
		assertEquals(copy, FileUtilStr.getFile(copy, text));
		assertEquals(3, Files.readAllBytes(new File(copy).toPath()).length);
		FileUtilStr.getFile(copy, FileUtilStr.getFileStr(new File(dir, "missing.amr").getPath()));
		assertEquals(3, Files.readAllBytes(new File(copy).toPath()).length);
	}

	@Test
	public void inputChecks() {
		assertEquals("ａ　１", Utils.ToDBC("a 1"));
		assertNull(Utils.ToDBC(null));
		assertTrue(Utils.isTel("13800000001"));
		assertFalse(Utils.isTel("1380000000"));
		assertFalse(Utils.isTel("23800000001"));
		assertEquals(6.1, MapUtil.getDistance(114.0, 22.5, 114.0, 22.555), 0.1);
	}

	@Test
	public void theWheelMovesOnlyWithinItsItems() {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
		List<Integer> changes = new ArrayList<Integer>();
		wheel.addChangingListener((w, oldValue, newValue) -> changes.add(newValue));
		wheel.setCurrentItem(3);
		wheel.setAdapter(new NumericWheelAdapter(8, 23));
		wheel.setCurrentItem(-2);
		wheel.setCurrentItem(16);
		wheel.setCurrentItem(15);
		wheel.setCurrentItem(15);
		assertEquals(List.of(15), changes);
		wheel.setAdapter(new NumericWheelAdapter(0, 3));
		assertEquals(3, wheel.getCurrentItem());
		assertEquals("08", new NumericWheelAdapter(8, 23).getItem(0));
	}

	@Test
	public void aDateOnlyPickerGivesTheDayItShows() {
		android.view.View view = android.view.LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(com.example.doemo.R.layout.timepicker, null);
		java.time.LocalDate today = java.time.LocalDate.now();
		// the window of days starts today, as the booking screen sets it
		application.BaseApplication.year = today.getYear();
		application.BaseApplication.month = today.getMonthValue() - 1;
		application.BaseApplication.day = today.getDayOfMonth();
		timepicker.WheelMain picker = new timepicker.WheelMain(view);
		picker.initDateTimePicker(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
		assertEquals(today.toString(), picker.getTime());
	}

	@Test
	public void viewsRedrawAndKeepOneFooter() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view.CircleView circle = new view.CircleView(activity, null);
		circle.setText("1");
		circle.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(80, 80, android.graphics.Bitmap.Config.ARGB_8888)));
		shadowOf(circle).clearWasInvalidated();
		circle.setText("2");
		assertTrue(shadowOf(circle).wasInvalidated());

		view.MyLoadListView list = new view.MyLoadListView(activity, null);
		android.widget.ArrayAdapter<String> rows = new android.widget.ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, List.of("a"));
		list.setAdapter(rows);
		list.setAdapter(rows);
		assertEquals(1, list.getFooterViewsCount());
	}

	@Test
	public void anUnreachableServerToastsAndLeavesTheCallbackUncalled() throws Exception {
		String server = ServiceUtil.WEBSERVICE_IP;
		ServiceUtil.WEBSERVICE_IP = "http://127.0.0.1:1/doemo/";
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			boolean[] called = { false };
			ServiceUtil.post("appinf!checkVersion?", new AjaxParams(), activity, obj -> called[0] = true, true);
			for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
			assertFalse(called[0]);
		} finally {
			ServiceUtil.WEBSERVICE_IP = server;
		}
	}
}
