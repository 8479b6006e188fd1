/*
 * Describes one RF alarm module: its ID, model, channel, category, on/off and enable states,
 * recording, voice and email switches, plan and delay values, and an optional pan-tilt target.
 * Only the nested PTZTrack builds output, serializing its three values to a JSON string with
 * org.json.
 */
package com.ralnoria.cam_ctrl;

import org.json.JSONException;
import org.json.JSONObject;

public class RFModuleInfo {
    private int OnOff;
	private String Model;

	private long ID;
	private int Channel;
	private int Enable;
	private int Record;
	private int AlarmVoice;
	private int Email;
	/**
	 * Null until setPtztrack is called; the outer class never builds or reads it itself.
	 */
	private PTZTrack Ptztrack;
	private int plan;	//1:have plan ,0: no plan
	private int delay;	//alarm delay;
	private int Category;
	
	public int getDelay() {
		return delay;
	}
	public void setDelay(int delay) {
		this.delay = delay;
	}
	public int getPlan() {
		return plan;
	}
	public void setPlan(int plan) {
		this.plan = plan;
	}
	public long getID() {
		return ID;
	}
	public void setID(long iD) {
		ID = iD;
	}
	public int getChannel() {
		return Channel;
	}
	public void setChannel(int channel) {
		Channel = channel;
	}
	public int getEnable() {
		return Enable;
	}
	public void setEnable(int enable) {
		Enable = enable;
	}
	public int getRecord() {
		return Record;
	}
	public void setRecord(int record) {
		Record = record;
	}
	public int getAlarmVoice() {
		return AlarmVoice;
	}
	public void setAlarmVoice(int alarmVoice) {
		AlarmVoice = alarmVoice;
	}
	public int getEmail() {
		return Email;
	}
	public void setEmail(int email) {
		Email = email;
	}
	public PTZTrack getPtztrack() {
		return Ptztrack;
	}
	public void setPtztrack(PTZTrack ptztrack) {
		Ptztrack = ptztrack;
	}
	public static class PTZTrack {
		private int X;
		private int Y;
		private int Enable;
		
		public int getEnable() {
			return Enable;
		}
		public void setEnable(int enable) {
			Enable = enable;
		}
		public int getX() {
			return X;
		}
		public void setX(int x) {
			X = x;
		}
		public int getY() {
			return Y;
		}
		public void setY(int y) {
			Y = y;
		}
		/**
		 * Builds a JSON object with keys enable, x and y and returns its text, e.g. enable 1 at x
		 * 10, y 20 gives an object holding those three numbers.
		 */
		public String toJson(){
			JSONObject obj = new JSONObject();
			// Stays null if put throws, so callers get null rather than an exception when
			// serialization fails.
			String tmp = null; 
			try {
				obj.put("enable", getEnable());
				obj.put("x",getX());
				obj.put("y",getY());
				tmp = obj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return tmp;
		}
	}
	/**
	 * Stores the code as given; no range is enforced here.
	 */
	public void setOnOff(int OnOffCode) {
		this.OnOff=OnOffCode;
		
	}
	public int getOnOff() {
	
		return OnOff;
	}
	public int getCategory() {
		return Category;
	}
	public void setCategory(int category) {
		Category = category;
	}
	public String getModel() {
		return Model;
	}
	public void setModel(String model) {
		Model = model;
	}
}
