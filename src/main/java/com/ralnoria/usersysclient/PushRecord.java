/*
 * Holds one push event: the alarm id, a push type number, a target string, when the push happened
 * and the user id. Each field has a plain getter and setter with no validation, so unset numbers
 * read as 0 and unset strings as null.
 */
package com.ralnoria.usersysclient;

public class PushRecord {
	private long PushAlarmID; // alarm id
	private int PushType;
	private String PushTarget;
	private long PushTime;// 推送发生时间
	private String UserID;// 用户id

	public long getPushAlarmID() {
		return PushAlarmID;
	}
	public void setPushAlarmID(long pushAlarmID) {
		PushAlarmID = pushAlarmID;
	}
	public int getPushType() {
		return PushType;
	}
	public void setPushType(int pushType) {
		PushType = pushType;
	}
	public String getPushTarget() {
		return PushTarget;
	}
	public void setPushTarget(String pushTarget) {
		PushTarget = pushTarget;
	}
	public long getPushTime() {
		return PushTime;
	}
	public void setPushTime(long pushTime) {
		PushTime = pushTime;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
}
