/*
 * Describes one service application. Identifiers and status are written through setters, and the
 * applicant's details are read through getters. The applicant's id, name, phone and address have
 * getters only, and no method here assigns them.
 */
package com.ralnoria.arpclient;

import java.util.Date;

/**
 * A user's application for an alarm service.
 */
public class user_service_application {
	/**
	 * application_id is a long and company_id an int, and both read 0 until their setters run.
	 */
	private long application_id;
	private Date application_time;
	private String backup;
	private int company_id;
	private String service_id;
	private int service_type;
	private int status_code;
	private String user_id;
	private String user_name;
	private String user_phonenumber;
	private String user_address;
	/**
	 * company_name is a public field with no accessors, so callers read and write it directly.
	 */
	public String company_name;

	public long getApplication_id() {
		return application_id;
	}
	public void setApplication_id(long application_id) {
		this.application_id = application_id;
	}
	public void setApplication_time(Date application_time) {
		this.application_time = application_time;
	}
	public void setBackup(String backup) {
		this.backup = backup;
	}
	public int getCompany_id() {
		return company_id;
	}
	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}
	public String getService_id() {
		return service_id;
	}
	public void setService_id(String service_id) {
		this.service_id = service_id;
	}
	public int getService_type() {
		return service_type;
	}
	public void setService_type(int service_type) {
		this.service_type = service_type;
	}
	public void setStatus_code(int status_code) {
		this.status_code = status_code;
	}
	public String getUser_id() {
		return user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public String getUser_phonenumber() {
		return user_phonenumber;
	}
	public String getUser_address() {
		return user_address;
	}
}
