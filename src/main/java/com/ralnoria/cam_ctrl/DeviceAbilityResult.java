/*
 * Describes a device's capabilities: model, device type, connection quality, time zone, country, a
 * result code, and flags for pan-tilt, modules and local storage, all held through getters and
 * setters with no validation.
 */
package com.ralnoria.cam_ctrl;

public class DeviceAbilityResult {
	private String model;//型号
	private int auto_timezone =1;//自动设置时区，1：不使用，2：使用，当不使用自动时区的时候，使用timezone传给的值
	private int device_type;

	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public int getDevice_type() {
		return device_type;
	}
	public void setDevice_type(int device_type) {
		this.device_type = device_type;
	}

	private int ConnectionQuality;
	/**
	 * Boxed Double, so it stays null until setTimeZone is called; unboxing the result of
	 * getTimeZone into a double before then throws a NullPointerException.
	 */
	private Double TimeZone;
	/**
	 * Defaults differ: PTZFlag starts at 1 while ModuleFlag and LocalStoreFlag start at 0, so an
	 * object left unfilled reports pan-tilt present and the other two absent.
	 */
	private int PTZFlag=1;   //1:有，0：无
	private int ModuleFlag=0;//1：有，0：无
	private int LocalStoreFlag=0;//1：有，0：无
	private int result =0;
	private String Country;
	public int getConnectionQuality() {
		return ConnectionQuality;
	}
	public void setConnectionQuality(int connectionQuality) {
		ConnectionQuality = connectionQuality;
	}
	public Double getTimeZone() {
		return TimeZone;
	}
	public void setTimeZone(Double timeZone) {
		TimeZone = timeZone;
	}
	public int getPTZFlag() {
		return PTZFlag;
	}
	public void setPTZFlag(int pTZFlag) {
		PTZFlag = pTZFlag;
	}
	public int getModuleFlag() {
		return ModuleFlag;
	}
	public void setModuleFlag(int moduleFlag) {
		ModuleFlag = moduleFlag;
	}
	public int getLocalStoreFlag() {
		return LocalStoreFlag;
	}
	public void setLocalStoreFlag(int localStoreFlag) {
		LocalStoreFlag = localStoreFlag;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public int getResult() {
		return result;
	}
	public String getCountry() {
		return Country;
	}
	public void setCountry(String country) {
		Country = country;
	}
	public int getAuto_timezone() {
		return auto_timezone;
	}
	public void setAuto_timezone(int auto_timezone) {
		this.auto_timezone = auto_timezone;
	}
}
