/*
 * Data holder for one device's details: descriptor, location, external IP, login time, firmware
 * version, vendor, and two flags for offline alarm and enabled. Each field has a plain getter and
 * setter with no checks, and fields not set keep Java defaults of null, 0 or false.
 */
package com.ralnoria.usersysclient;

public class DeviceDetail {
	private String DevDiscriptor;
	private String DevLocation;
	private String ExternalIP;
	/**
	 * Stored as a raw long; the setter does not convert or check it.
	 */
	private long LoginTime;
	private String FirmvareVersion;
	/**
	 * Both flags stay false until their setters are called.
	 */
	private boolean OfflineAlarm;
	private boolean DevEnable;
	private String Vendor;
	public String getVendor() {
		return Vendor;
	}
	public void setVendor(String vendor) {
		Vendor = vendor;
	}
	public boolean isDevEnable() {
		return DevEnable;
	}
	public void setDevEnable(boolean devEnable) {
		DevEnable = devEnable;
	}
	public boolean isOfflineAlarm() {
		return OfflineAlarm;
	}
	public void setOfflineAlarm(boolean offlineAlarm) {
		OfflineAlarm = offlineAlarm;
	}	
	public String getFirmvareVersion() {
		return FirmvareVersion;
	}
	public void setFirmvareVersion(String firmvareVersion) {
		FirmvareVersion = firmvareVersion;
	}
	public long getLoginTime() {
		return LoginTime;
	}
	public void setLoginTime(long loginTime) {
		LoginTime = loginTime;
	}
	public String getExternalIP() {
		return ExternalIP;
	}
	public void setExternalIP(String externalIP) {
		ExternalIP = externalIP;
	}
	public String getDevLocation() {
		return DevLocation;
	}
	public void setDevLocation(String devLocation) {
		DevLocation = devLocation;
	}
	public String getDevDiscriptor() {
		return DevDiscriptor;
	}
	public void setDevDiscriptor(String devDiscriptor) {
		DevDiscriptor = devDiscriptor;
	}
	
}
