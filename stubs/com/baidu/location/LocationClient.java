/*
 * Stand-in for the Baidu location SDK's LocationClient, which needs the device and Baidu's servers.
 * start() delivers one fix at the stand-in's fixed position to every
 * registered listener on the main thread; stop() ends the request and may be called from the callback.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	/** The stand-in's fixed position. */
	public static final double LATITUDE = 22.5333, LONGITUDE = 114.0553;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) return;
				BDLocation location = new BDLocation(LATITUDE, LONGITUDE, 30f);
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
				if (option.scanSpan >= 1000 && started) handler.postDelayed(this, option.scanSpan);
			}
		});
	}

	public void stop() {
		started = false;
	}
}
