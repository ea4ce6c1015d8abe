/*
 * Application-wide state and helpers for the app: onCreate starts a single Baidu location request,
 * creates the shared FinalBitmap loader, initialises JPush and installs the CrashHandler.
 * MyLocationListener writes each fix into the coordinates array and then stops the client, so
 * startLo must be called again to refresh it. The other methods hold session values (choices,
 * client flag, countdown, the static user), read the device IP and MAC, and decode a content Uri
 * into a downscaled Bitmap.
 */
package application;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.doemo.R;

import info.ClubInfo;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import util.CrashHandler;
import util.User;

public class BaseApplication extends Application {

	public static boolean hasNewV = false;
	public static  int width, 
	 		month, day, hour, min, year;
	
	private LocationClient mLocationClient;
	public  MyLocationListener mMyLocationListener;
	
	public static FinalBitmap finalBitmap;
	private long Countdown = 0;
	
	private boolean isClient = false;
	
	public static final String MY_APP_NAME = "com.example.doemo";

	
	/**
	 * Replaced wholesale by setChoices, so clearChoices empties whichever list was last set,
	 * including one the caller still holds.
	 */
	private List<Integer> choices = new ArrayList<Integer>();
	private List<ClubInfo> clubs = new ArrayList<ClubInfo>();
	/**
	 * Index 0 holds longitude and index 1 latitude; both stay empty strings until the first
	 * location callback arrives.
	 */
	private String[] coordinates = {"", ""};
	
	
	public void setChoices(List<Integer> choices) {
		this.choices = choices;
	}


	public List<Integer> getChoices() {
		return choices;
	}
	
	public void clearChoices(){
		choices.clear();
	}
	

	public void setIsClient(boolean isClient) {
		this.isClient = isClient;
	}
	
	public boolean getIsClient(){
		return isClient;
	}
	
	
	public String getLongitude() {return coordinates[0];}
	public String getLatitude() {return coordinates[1];}
	public void setLongitude(String longitude) {this.coordinates[0] = longitude;}
	public void setLatitude(String latitude) {this.coordinates[1] = latitude;}
	
	/**
	 * Uses the Wi-Fi address when it is non-empty; otherwise falls back to the first non-loopback
	 * address of any interface, and returns null if none is found.
	 */
	public String getIp(){
		String Ip = getLocalWifiGetIpAddress(this);
		if(Ip == null || Ip.equals("")) Ip = getLocal3GGetIpAddress();
		return Ip;
	}
	
	public String getMac(){
		
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac;
		
	}
	
	
	public static String getLocalWifiGetIpAddress(Context context) {  

		WifiManager wifiManager = (WifiManager) context
		.getSystemService(Context.WIFI_SERVICE);  
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();  
		int ipAddress = wifiInfo.getIpAddress();
		String ip = "";
		if(ipAddress != 0)
			ip = (ipAddress & 0xFF) + "."  
				+ ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF)  
				+ "." + (ipAddress >> 24 & 0xFF);  
		return ip;  
	}  

	public static String getLocal3GGetIpAddress(){  
		String ipaddress = null;  
		try {  
		    // Returns the first non-loopback address in enumeration order, which may be IPv6; a
		    // SocketException is logged and yields null.
		    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en  
		     .hasMoreElements();) {  
		    	NetworkInterface intf = en.nextElement();  
		    	for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();enumIpAddr  
		    			.hasMoreElements();) {  
		    		InetAddress inetAddress = enumIpAddr.nextElement();  
		    		if (!inetAddress.isLoopbackAddress()) {  
		    			ipaddress = inetAddress.getHostAddress();  
		    			return ipaddress;  
		    		}  
		    	}  
		    }  
		}catch (SocketException ex) {  
		    Log.e("WifiPreference IpAddress", ex.toString());          }  
		return null;  
	} 

	
	public User getUser_2() {
		return user;
	}
	
	/**
	 * Writes the static field, so every holder of the Application sees the same user through
	 * getUser_2.
	 */
	public void setUser(User user){
		BaseApplication.user = user;
	}

		
	public static   User user;

	public long getCountdown() {
		return Countdown;
	}

	public void setCountdown(long Countdown) {
		this.Countdown = Countdown;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener() ;
		// The listener is registered before startLo so the first fix is delivered to it.
		mLocationClient.registerLocationListener(mMyLocationListener);
		startLo();
		
		finalBitmap = FinalBitmap.create(this);
		
		JPushInterface.setDebugMode(true); 
	    JPushInterface.init(this);
	    
	    // Must follow FinalBitmap.create, which sets the shared static loader.
	    finalBitmap.configLoadfailImage(R.drawable.appoinment_icon);
	    finalBitmap.configLoadfailImage(R.drawable.appoinment_icon);
	    
	    CrashHandler crashHandler = CrashHandler.getInstance();  
        crashHandler.init(getApplicationContext());  
        
	}
	
	
	
	/**
	 * Options are re-applied on each call, then the client is started.
	 */
	public void startLo(){ 
		initLocation();
		mLocationClient.start(); 
	}
	
	private void stopLo(){
		mLocationClient.stop();
	}
	
	public class MyLocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());
			sb.append("\nradius : ");
			sb.append(location.getRadius());
			// The double values are stored as strings via concatenation.
			BaseApplication.this.setLongitude(location.getLongitude()+"");
			BaseApplication.this.setLatitude(location.getLatitude()+ "");
			// Stopping here makes each startLo produce one coordinate update.
			stopLo();
		}

	}

	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02");
		// A scan span of 0 asks the SDK for a single location rather than periodic updates.
		option.setScanSpan(0);
		option.setIsNeedAddress(false);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIgnoreKillProcess(true);
		option.setEnableSimulateGps(false);
		option.setIsNeedLocationDescribe(true);
		option.setIsNeedLocationPoiList(true);
		mLocationClient.setLocOption(option);
	}

    public static Bitmap getBitpMap(Context context,Uri uri) {
    	Bitmap bm = null;
    	ParcelFileDescriptor pfd;
   
    	// Any failure to open the Uri, including a missing file, returns null without decoding.
    	try {
    		pfd = context.getContentResolver().openFileDescriptor(uri, "r");
    	} catch (IOException e2) {
    		return bm;
    	}
    	FileDescriptor fd = pfd.getFileDescriptor();
        BitmapFactory.Options op = new BitmapFactory.Options();
		op.inSampleSize = 1;
		// The first pass only fills outWidth and outHeight so the sample size can be chosen before
		// any pixels are allocated.
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fd, null, op);
		op.inSampleSize = calculateInSampleSize(op,480,800);
		op.inJustDecodeBounds = false;
		op.inDither = false;
		op.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// The second pass decodes with the computed sample size through the same descriptor, which
		// is closed only afterwards.
		bm = BitmapFactory.decodeFileDescriptor(fd, null, op);
		try {
			pfd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    		
    	return bm;
	}
    
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within the bounds keep a sample size of 1; otherwise the longer side
        // decides.
        if (height > reqHeight || width > reqWidth) {

        	if (width > height) {  
   	    	   // Rounding after adding 0.5 rounds the ratio up, e.g. a 1920x1080 image gives
   	    	   // 1920/480 = 4.0, plus 0.5 is 4.5, rounded to 5.
   	    	   inSampleSize = Math.round((float) width  / (float) reqWidth+0.5f);  
        	} else {  
        		// Portrait or square images compare height with reqHeight, e.g. 1080x2400 gives
        		// 2400/800 = 3.0, plus 0.5 is 3.5, rounded to 4.
        		inSampleSize = Math.round((float) height  / (float) reqHeight+0.5f);  
        	}  
        }
        options.outWidth = options.inSampleSize * width;
        options.outHeight = options.inSampleSize * height;
        return inSampleSize;
    }
	


}
