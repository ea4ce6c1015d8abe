/*
 * Stand-in for afinal's FinalBitmap: shows an http(s) URL or a local file in an ImageView.
 * The image loads off the main thread and is set on it, unless the view has since been given another uri;
 * when it can't be loaded the load-fail image shows. A null view or a null or empty uri is ignored.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

	private static final ExecutorService loader = Executors.newFixedThreadPool(2);

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<View, String> pending = new WeakHashMap<View, String>();
	private int loadfailImage;

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public FinalBitmap configLoadfailImage(int resId) {
		loadfailImage = resId;
		return this;
	}

	public void display(final View imageView, final String uri) {
		if (imageView == null || uri == null || uri.length() == 0) return;
		pending.put(imageView, uri);
		loader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(pending.get(imageView))) return;
						pending.remove(imageView);
						if (!(imageView instanceof ImageView)) return;
						if (bitmap != null) ((ImageView) imageView).setImageBitmap(bitmap);
						else if (loadfailImage != 0) ((ImageView) imageView).setImageResource(loadfailImage);
					}
				});
			}
		});
	}

	private static Bitmap load(String uri) {
		try {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				try {
					if (conn.getResponseCode() != 200) return null;
					InputStream in = conn.getInputStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} finally {
					conn.disconnect();
				}
			}
			return BitmapFactory.decodeFile(uri);
		} catch (Exception e) {
			return null;
		}
	}
}
