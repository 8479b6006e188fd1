/*
 * Holds the group name, camera number, device ID and user ID of an alarm target behind plain
 * getters and setters with no checks, so any field may be null.
 */
package com.example.androidalarmtarget_account;

public class AlarmTargetAndroid {

	private String groupName;
	private Integer cameraID;
	private String DeviceID;
	private String userID;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public Integer getCameraID() {
		return cameraID;
	}

	public void setCameraID(Integer cameraID) {
		this.cameraID = cameraID;
	}

	public String getDeviceID() {
		return DeviceID;
	}

	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

}
