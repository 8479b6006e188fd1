/*
 * Data holder for a device's online state: a result code starting at 0, an online flag kept as an
 * int, the last login timestamp, nvs_id and the external IP, all set and read through plain
 * accessors with no checks.
 */
package com.ralnoria.usersysclient;

public class DeviceOnlineStatus {
	private int result = 0;
	private int online;
	private long last_login_ts;
	private int nvs_id;
	private String external_ip;
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public int getOnline() {
		return online;
	}
	public void setOnline(int online) {
		this.online = online;
	}
	public long getLast_login_ts() {
		return last_login_ts;
	}
	public void setLast_login_ts(long last_login_ts) {
		this.last_login_ts = last_login_ts;
	}
	public int getNvs_id() {
		return nvs_id;
	}
	public void setNvs_id(int nvs_id) {
		this.nvs_id = nvs_id;
	}
	public String getExternal_ip() {
		return external_ip;
	}
	public void setExternal_ip(String external_ip) {
		this.external_ip = external_ip;
	}
}
