/*
 * Carries one device's status as a mutable bean (owner user, vendor, type, status code and
 * activation time), whose getters and setters pass values through unchanged.
 */
package com.ralnoria.boss_user;

public class BossDeviceStatus {//设备状态
	private String dev_id;
	public String getDev_id() {
		return dev_id;
	}

	public void setDev_id(String dev_id) {
		this.dev_id = dev_id;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public int getDev_status() {
		return dev_status;
	}

	public void setDev_status(int dev_status) {
		this.dev_status = dev_status;
	}

	public long getDev_active_time() {
		return dev_active_time;
	}

	public void setDev_active_time(long dev_active_time) {
		this.dev_active_time = dev_active_time;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public int getDev_type() {
		return dev_type;
	}

	public void setDev_type(int dev_type) {
		this.dev_type = dev_type;
	}

	/**
	 * Fields sit below the accessors that use them, which Java allows. Unset int and long fields
	 * read as 0, and unset strings read as null.
	 */
	private String vendor;
	private int dev_status;
	private long dev_active_time;
	private String user_id;
	private int dev_type;

}
