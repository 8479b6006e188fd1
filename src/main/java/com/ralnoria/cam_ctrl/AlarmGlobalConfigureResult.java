/*
 * Holds a result code together with one nested alarm configuration record, each reached only
 * through plain getters and setters with no checks.
 */
package com.ralnoria.cam_ctrl;

public class AlarmGlobalConfigureResult {
	/**
	 * Result code set by whoever fills this object; nothing here interprets it, and it stays 0
	 * until set.
	 */
	private int result;
	/**
	 * Stays null until setAlarmcfg is called, so callers reading getAlarmcfg must handle a missing
	 * configuration.
	 */
	private AlarmGlobalConfigure alarmcfg;

	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	
	public AlarmGlobalConfigure getAlarmcfg() {
		return alarmcfg;
	}
	public void setAlarmcfg(AlarmGlobalConfigure alarmcfg) {
		this.alarmcfg = alarmcfg;
	}
	/**
	 * Static nested type, so it can be created without an outer instance; its four int fields
	 * default to 0 and AlarmEmail to null until set.
	 */
	public static class AlarmGlobalConfigure {
		private int AssistAlarmEnable;
		private int AlarmDelay;
		private int MotionDetectEnable;
		private int RFModuleEnable;
		private String AlarmEmail;
		public int getRFModuleEnable() {
			return RFModuleEnable;
		}
		public void setRFModuleEnable(int rFModuleEnable) {
			RFModuleEnable = rFModuleEnable;
		}
		public int getMotionDetectEnable() {
			return MotionDetectEnable;
		}
		public void setMotionDetectEnable(int motionDetectEnable) {
			MotionDetectEnable = motionDetectEnable;
		}
		public int getAlarmDelay() {
			return AlarmDelay;
		}
		public void setAlarmDelay(int alarmDelay) {
			AlarmDelay = alarmDelay;
		}
		public String getAlarmEmail() {
			return AlarmEmail;
		}
		public void setAlarmEmail(String alarmEmail) {
			AlarmEmail = alarmEmail;
		}
		public int getAssistAlarmEnable() {
			return AssistAlarmEnable;
		}
		public void setAssistAlarmEnable(int assistAlarmEnable) {
			AssistAlarmEnable = assistAlarmEnable;
		}

	}
	
}
