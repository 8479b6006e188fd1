/*
 * Collects one terminal's status data in private fields exposed only through getters. No setter
 * exists in this class, so every field except timestamp stays null unless it is assigned by other
 * means.
 */
package com.ralnoria.operation_sys_client;

import java.util.Date;

/**
 * Status part of a runtime report, written by Jackson; unset fields are left out.
 */
public class TerminalStatusInfo {
	private String user_id;
	private String terminal_key;
	/**
	 * The numeric fields use boxed types (Long, Integer, Double), so each can be null rather than
	 * defaulting to 0.
	 */
	private Long status_id;
	/**
	 * Filled with the moment the object is created, so timestamp is the only field that has a
	 * value from construction.
	 */
	private Date timestamp = new Date();
	private String country;
	private String province;
	private String city;
	private String isp;
	private String external_ip;
	private String network_type;
	private Integer signal_strength;
	private String lang;
	private String timezone;
	private String server_list;
	private Double latitude;
	private Double longitude;
	private Long memory_available;
	private Long memory_total;

	public String getUser_id() {
		return user_id;
	}
	public String getTerminal_key() {
		return terminal_key;
	}
	public Long getStatus_id() {
		return status_id;
	}
	public Date getTimestamp() {
		return timestamp;
	}
	public String getCountry() {
		return country;
	}
	public String getProvince() {
		return province;
	}
	public String getCity() {
		return city;
	}
	public String getIsp() {
		return isp;
	}
	public String getExternal_ip() {
		return external_ip;
	}
	public String getNetwork_type() {
		return network_type;
	}
	public Integer getSignal_strength() {
		return signal_strength;
	}
	public String getLang() {
		return lang;
	}
	public String getTimezone() {
		return timezone;
	}
	public String getServer_list() {
		return server_list;
	}
	public Double getLatitude() {
		return latitude;
	}
	public Double getLongitude() {
		return longitude;
	}
	public Long getMemory_available() {
		return memory_available;
	}
	public Long getMemory_total() {
		return memory_total;
	}
}
