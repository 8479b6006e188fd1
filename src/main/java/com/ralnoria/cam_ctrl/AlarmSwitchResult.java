/*
 * Holds a result code and an alarm flag, both write-only here and 0 by default.
 */
package com.ralnoria.cam_ctrl;

/**
 * Alarm switch query reply.
 */
public class AlarmSwitchResult {
	private int result;
	private int alarm_flag;

	public void setResult(int result) {
		this.result = result;
	}
	public void setAlarm_flag(int alarm_flag) {
		this.alarm_flag = alarm_flag;
	}
}
