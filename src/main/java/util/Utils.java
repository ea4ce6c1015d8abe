package util;

import activity.MainFragmentActivity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import application.BaseApplication;
import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import view.MyImgScroll;

import com.alibaba.fastjson.JSON;

public class Utils {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static long lastClickTime;

	/** Half-width characters to full-width, so mixed Chinese and ASCII text wraps evenly; null stays null. */
	public static String ToDBC(String input) {
		if (input == null) return null;
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') c[i] = '\u3000';
			else if (c[i] > 32 && c[i] < 127) c[i] = (char) (c[i] + 65248);
		}
		return new String(c);
	}

	/** Whether the text is a mainland mobile number. */
	public static boolean isTel(String text) {
		return text != null && MOBILE.matcher(text.trim()).matches();
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Full screen width, and the height that keeps the drawable's aspect. */
	public static LinearLayout.LayoutParams getLinearParams(Context context, int drawableId) {
		int[] size = screenWidthSize(context, drawableId);
		return new LinearLayout.LayoutParams(size[0], size[1]);
	}

	public static FrameLayout.LayoutParams getFrameLayoutParams(Context context, int drawableId) {
		int[] size = screenWidthSize(context, drawableId);
		return new FrameLayout.LayoutParams(size[0], size[1]);
	}

	private static int[] screenWidthSize(Context context, int drawableId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), drawableId, options);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = options.outWidth > 0 ? width * options.outHeight / options.outWidth : width / 2;
		return new int[] { width, height };
	}

	/** True when called again within half a second of the last call. */
	public static boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClickTime < 500;
		lastClickTime = now;
		return fast;
	}

	/** One image a URL in the pager, which then turns by itself; empty URLs are left out. */
	public static void initViewPager(Context context, List<String> urls, MyImgScroll pager) {
		List<View> views = new ArrayList<View>();
		for (String url : urls) {
			if (url == null || url.trim().length() == 0) continue;
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			BaseApplication.finalBitmap.display(imageView, url.trim());
			views.add(imageView);
		}
		pager.start((Activity) context, views, 4000, null, 0, 0, 0, 0);
	}

	/**
	 * Logs in with the account and the plain password. On success the user is kept in the
	 * application and the "user" preferences, then next starts when given, else MainFragmentActivity
	 * when isToMain, and the calling Activity finishes. On failure the server's message shows.
	 */
	public static void Login(final Context context, final String account, String password, final boolean isToMain,
			final Intent next, boolean showDialog) {
		AjaxParams params = new AjaxParams();
		params.put("mobile", account);
		params.put("userPassword", BlowfishUtils.encryptString(password));
		params.put("client", "android");
		ServiceUtil.post("userinf!login?", params, context, new Callback() {
			@Override
			public void done(Object obj) {
				JSONObject json = (JSONObject) obj;
				if (!json.optString("code").equals("0000")) {
					Toast.makeText(context, json.optString("message"), Toast.LENGTH_LONG).show();
					return;
				}
				User user = JSON.parseObject(json.optString("user"), User.class);
				((BaseApplication) context.getApplicationContext()).setUser(user);
				context.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
						.putString("account", account)
						.putString("password", user.getPassword())
						.putString("userID", user.getUserId() + "")
						.putString("userType", user.getUserType() + "").commit();
				// Logging out stopped the push; the More tab's switch (set/msg, on by default) says
				// whether it runs.
				if (context.getSharedPreferences("set", Context.MODE_PRIVATE).getBoolean("msg", true)) {
					JPushInterface.resumePush(context.getApplicationContext());
				}
				if (next != null) {
					context.startActivity(next);
				} else if (isToMain) {
					context.startActivity(new Intent(context, MainFragmentActivity.class));
				}
				if (context instanceof Activity) ((Activity) context).finish();
			}
		}, showDialog);
	}
}
