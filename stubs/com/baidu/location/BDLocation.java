/* Stand-in for the Baidu location SDK: one position fix. */
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BDLocation {

	/** The SDK's code for a fix taken from the network. */
	public static final int TypeNetWorkLocation = 161;

	private final double latitude, longitude;
	private final float radius;
	private final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

	public BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public String getTime() { return time; }
	public int getLocType() { return TypeNetWorkLocation; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }
	public float getRadius() { return radius; }
}
