/*
 * Holds one device's identity, server, access, network and location data, plus a direct-connect
 * key kept as a hexadecimal string. Apart from accessors, the only logic is the conversion in
 * getDirectConnectKey2, where hexStringToBytes turns each pair of characters into one byte using
 * charToByte. Latitude and longitude are boxed Floats that stay null until set.
 */
package com.ralnoria.usersysclient;

import android.annotation.SuppressLint;

import my.fun.cam.thinkure.ValtaBexApplication;

/**
 * The DefaultLocale lint warning is suppressed for the toUpperCase() call in hexStringToBytes,
 * which uses the default locale.
 */
@SuppressLint("DefaultLocale")
public class DeviceDiscriptor {
	
	private long ownerLastAccessTime;
	public long getOwnerLastAccessTime() {
		return ownerLastAccessTime;
	}
	public void setOwnerLastAccessTime(long ownerLastAccessTime) {
		this.ownerLastAccessTime = ownerLastAccessTime;
	}
	public UserDetail getShareSourceUser() {
		return shareSourceUser;
	}
	public void setShareSourceUser(UserDetail shareSourceUser) {
		this.shareSourceUser = shareSourceUser;
	}
	private UserDetail shareSourceUser;
	public int getOp_type() {
		return op_type;
	}
	public void setOp_type(int op_type) {
		this.op_type = op_type;
	}
	private int op_type;
	private String deviceId;
	private String deviceSn;
	private String deviceName;
	private boolean deviceEnable;
	private boolean deviceOnline;
	private String deviceNVSId;
	private String deviceNVSAddr;
	private String deviceAdminPass;
	/**
	 * Used until setDirectConnectKey is called; at 32 characters it converts to 16 bytes.
	 */
	private String directConnectKey = "00010001000100010001000100010001";
	private String localip = "0.0.0.0";
	/**
	 * Boxed so that null can mean no position has been set.
	 */
	private Float latitude = null;
	private Float longitude = null;
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getDeviceSn() {
		return deviceSn;
	}
	public void setDeviceSn(String deviceSn) {
		this.deviceSn = deviceSn;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public boolean isDeviceEnable() {
		return deviceEnable;
	}
	public void setDeviceEnable(boolean deviceEnable) {
		this.deviceEnable = deviceEnable;
	}
	public boolean isDeviceOnline() {
		return deviceOnline;
	}
	public void setDeviceOnline(boolean deviceOnline) {
		this.deviceOnline = deviceOnline;
	}
	public String getDeviceNVSId() {
		return deviceNVSId;
	}
	public void setDeviceNVSId(String deviceNVSId) {
		this.deviceNVSId = deviceNVSId;
	}
	public String getDeviceNVSAddr() {
		return deviceNVSAddr;
	}
	public void setDeviceNVSAddr(String deviceNVSAddr) {
		this.deviceNVSAddr = deviceNVSAddr;
	}
	public String getDeviceAdminPass() {
		return deviceAdminPass;
	}
	public void setDeviceAdminPass(String deviceAdminPass) {
		this.deviceAdminPass = deviceAdminPass;
	}
	public String getDirectConnectKey() {
		return directConnectKey;
	}
	/**
	 * Returns null for a null or empty key, otherwise half as many bytes as the key has
	 * characters.
	 */
	public byte[] getDirectConnectKey2() {
		ValtaBexApplication.MyLog("e", "myu", "directConnectKey");
		return hexStringToBytes(this.directConnectKey);
	}
	public void setDirectConnectKey(String directConnectKey) {
		this.directConnectKey = directConnectKey;
	}	
	
	private byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.equals(""))  
            return null; 
        // Upper-casing lets lower-case hex digits match the upper-case table in charToByte.
        hexString = hexString.toUpperCase();  
        // Integer division drops a trailing character on odd-length input, so 5 characters give 2
        // bytes.
        int length = hexString.length() / 2;  
        char[] hexChars = hexString.toCharArray();  
        byte[] d = new byte[length];   
        for (int i = 0; i < length; i++) {  
            int pos = i * 2;   
            // The first character gives the high four bits and the second the low four: "A1" gives
            // (10 << 4) | 1 = 161, stored as byte -95.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));  
        }  
        return d; 
	}
	
	/**
	 * Returns the character's position in the table, 0 to 15, or -1 for any other character, whose
	 * all-ones bits then carry into the combined byte.
	 */
	private byte charToByte(char c) {  
	    return (byte) "0123456789ABCDEF".indexOf(c); 
	} 
	public String getLocalip() {
		return localip;
	}
	public void setLocalip(String localip) {
		this.localip = localip;
	}
	public Float getLatitude() {
		return latitude;
	}
	public void setLatitude(Float latitude) {
		this.latitude = latitude;
	}
	public Float getLongitude() {
		return longitude;
	}
	public void setLongitude(Float longitude) {
		this.longitude = longitude;
	}
	
	
}
