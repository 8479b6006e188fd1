/*
 * Holds the fields of one alarm registration and turns the register type and Target into a small
 * JSON descriptor.
 */
package com.ralnoria.usersysclient;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmRegisterContext {
	private String UserID;
    private long AlarmRegisterID;
    
    private int registerType;
    private String DeviceID;
    /**
     * Used until setTarget is called, so a descriptor always has a value for its key.
     */
    private String Target = "Unknown";
    
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public long getAlarmRegisterID() {
		return AlarmRegisterID;
	}
	public void setAlarmRegisterID(long alarmRegisterID) {
		AlarmRegisterID = alarmRegisterID;
	}
	public int getRegisterType() {
		return registerType;
	}
	public void setRegisterType(int registerType) {
		this.registerType = registerType;
	}	
	public String getDeviceID() {
		return DeviceID;
	}
	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}
	public String getTarget() {
		return Target;
	}
	public void setTarget(String target) {
		Target = target;
	}
	/**
	 * Builds a one-field JSON object whose key depends on registerType (1 device_key, 2 apple_id,
	 * 3 phone_number, 4 email) and whose value is Target. For example, type 3 with Target "x"
	 * gives {"phone_number":"x"}, and any other type returns null.
	 */
	public String GetTargetDiscriptor() throws JSONException{
		String re = null;
		JSONObject json = new JSONObject();
		if (registerType == 1) {
			json.put("device_key", Target);
			re = json.toString();
		}else if (registerType == 2) {
			json.put("apple_id", Target);
			re = json.toString();
		}else if (registerType == 3) {
			json.put("phone_number", Target);
			re = json.toString();
		}else if (registerType == 4) {
			json.put("email", Target);
			re = json.toString();
		}
		return re;
	}
}
