/*
 * Holds a delay setting for one module of one device: an enable_delay flag and a delay_time value
 * beside the device and module ids, all passed through accessors without checks or unit
 * conversion.
 */
package com.ralnoria.cam_ctrl;

public class SensorAlarmDelay {
	private String device_id;
	private long module_id;
	private int enable_delay;
	private int delay_time;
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
	public int getEnable_delay() {
		return enable_delay;
	}
	public void setEnable_delay(int enable_delay) {
		this.enable_delay = enable_delay;
	}
	public int getDelay_time() {
		return delay_time;
	}
	public void setDelay_time(int delay_time) {
		this.delay_time = delay_time;
	}

	
}
