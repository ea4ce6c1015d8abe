/* Stand-in for the Baidu location SDK: the options of a location request. */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

	LocationMode mode = LocationMode.Hight_Accuracy;
	String coorType = "gcj02";
	int scanSpan;
	boolean needAddress, openGps, locationNotify, ignoreKillProcess, simulateGps, locationDescribe, poiList;

	public void setLocationMode(LocationMode mode) { this.mode = mode; }
	public void setCoorType(String coorType) { this.coorType = coorType; }
	public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
	public void setIsNeedAddress(boolean b) { needAddress = b; }
	public void setOpenGps(boolean b) { openGps = b; }
	public void setLocationNotify(boolean b) { locationNotify = b; }
	public void setIgnoreKillProcess(boolean b) { ignoreKillProcess = b; }
	public void setEnableSimulateGps(boolean b) { simulateGps = b; }
	public void setIsNeedLocationDescribe(boolean b) { locationDescribe = b; }
	public void setIsNeedLocationPoiList(boolean b) { poiList = b; }
}
