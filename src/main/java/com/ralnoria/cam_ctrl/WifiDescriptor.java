/*
 * Describes one scanned access point. ssid, in_user and signal can be read back, while bssid and
 * security have setters only.
 */
package com.ralnoria.cam_ctrl;

/**
 * One access point from a camera's Wi-Fi scan.
 */
public class WifiDescriptor {
	private String ssid;
	private String bssid;
	private int security;
	private int in_user;
	/**
	 * signal is a plain int, stored as received with no range applied here.
	 */
	private int signal;

	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public void setBssid(String bssid) {
		this.bssid = bssid;
	}
	public void setSecurity(int security) {
		this.security = security;
	}
	public int getIn_user() {
		return in_user;
	}
	public void setIn_user(int in_user) {
		this.in_user = in_user;
	}
	public int getSignal() {
		return signal;
	}
	public void setSignal(int signal) {
		this.signal = signal;
	}
}
