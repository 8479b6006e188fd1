/*
 * Carries one RF module's identity and settings as plain fields, each with a getter and setter and
 * no validation, so any value passed in is stored unchanged.
 */
package com.ralnoria.cam_ctrl;

/**
 * User settings of one RF module (name, description, channel, alarm method).
 */
public class RFModuleCustomInfo {
	/**
	 * ID is a long, while category, channel_id, alarm_method and offline_alarm are ints; every
	 * numeric field reads 0 until set.
	 */
	private long ID;
	private int category;
	private String model;
	private int channel_id;
	/**
	 * channel_title sits beside channel_id, and nothing here keeps the two consistent: setting one
	 * does not change the other.
	 */
	private String channel_title;
	private String module_alias;
	private String module_desc;
	private int alarm_method;
	private int offline_alarm;

	public long getID() {
		return ID;
	}
	public void setID(long ID) {
		this.ID = ID;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public int getChannel_id() {
		return channel_id;
	}
	public void setChannel_id(int channel_id) {
		this.channel_id = channel_id;
	}
	public String getChannel_title() {
		return channel_title;
	}
	public void setChannel_title(String channel_title) {
		this.channel_title = channel_title;
	}
	public String getModule_alias() {
		return module_alias;
	}
	public void setModule_alias(String module_alias) {
		this.module_alias = module_alias;
	}
	public String getModule_desc() {
		return module_desc;
	}
	public void setModule_desc(String module_desc) {
		this.module_desc = module_desc;
	}
	public int getAlarm_method() {
		return alarm_method;
	}
	public void setAlarm_method(int alarm_method) {
		this.alarm_method = alarm_method;
	}
	public int getOffline_alarm() {
		return offline_alarm;
	}
	public void setOffline_alarm(int offline_alarm) {
		this.offline_alarm = offline_alarm;
	}
}
