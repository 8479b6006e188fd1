/*
 * Pairs a numeric channel id with a title and a description, each with its own getter and setter;
 * the id defaults to 0 and the strings to null.
 */
package com.ralnoria.cam_ctrl;

/**
 * An alarm channel of a device.
 */
public class AlarmChannelInfo {
	private int channel_id;
	private String channel_title;
	private String channel_desc;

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
	public String getChannel_desc() {
		return channel_desc;
	}
	public void setChannel_desc(String channel_desc) {
		this.channel_desc = channel_desc;
	}
}
