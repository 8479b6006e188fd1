/*
 * Plain serializable holder for a terminal's descriptive strings: its key, user, model, operating
 * system details, CPU text, and installed software name and version. Each field has a matching
 * getter and setter that do no checks, so any field may be null or empty until it is set.
 */
package com.ralnoria.operation_sys_client;

import java.io.Serializable;

public class TerminalBaseInfo implements Serializable{
	/**
	 * The fixed version ID lets a stream written before a field was added still deserialize, with
	 * the new field left null. Removing a field or changing its type still needs care, because
	 * older streams may no longer match.
	 */
	private static final long serialVersionUID = 1L;
	
	
	private String terminal_key;
	private String user_id;
	private String terminal_model;
	private String os_type;
	private String os_version;
	private String os_firmware_version;
	private String cpu_info;
	private String software_name;
	private String software_version;
	
	public String getTerminal_key() {
		return terminal_key;
	}
	public void setTerminal_key(String terminal_key) {
		this.terminal_key = terminal_key;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getTerminal_model() {
		return terminal_model;
	}
	public void setTerminal_model(String terminal_model) {
		this.terminal_model = terminal_model;
	}
	public String getOs_type() {
		return os_type;
	}
	public void setOs_type(String os_type) {
		this.os_type = os_type;
	}
	public String getOs_version() {
		return os_version;
	}
	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}
	public String getOs_firmware_version() {
		return os_firmware_version;
	}
	public void setOs_firmware_version(String os_firmware_version) {
		this.os_firmware_version = os_firmware_version;
	}
	public String getCpu_info() {
		return cpu_info;
	}
	public void setCpu_info(String cpu_info) {
		this.cpu_info = cpu_info;
	}
	public String getSoftware_name() {
		return software_name;
	}
	public void setSoftware_name(String software_name) {
		this.software_name = software_name;
	}
	public String getSoftware_version() {
		return software_version;
	}
	public void setSoftware_version(String software_version) {
		this.software_version = software_version;
	}
	
	
}
