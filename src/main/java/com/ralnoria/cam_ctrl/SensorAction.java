/*
 * Pairs a device id and a module id with an action string, all set and read through plain
 * accessors; module_id defaults to 0 and the two strings to null.
 */
package com.ralnoria.cam_ctrl;

public class SensorAction {
	private String device_id;
	private long module_id;
	private String action;
	public String getDevice_id() {
		return device_id;
	}
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public long getModule_id() {
		return module_id;
	}
	public void setModule_id(long module_id) {
		this.module_id = module_id;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}

	
}
