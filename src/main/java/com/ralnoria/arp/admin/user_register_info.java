/*
 * Holds six administrator registration strings, all null until assigned; callers read them through
 * getters, and only the password has a setter.
 */
package com.ralnoria.arp.admin;

/**
 * Registration data of a platform administrator.
 */
public class user_register_info {
	private String admin_id;
	private String admin_pass;
	private String admin_name;
	private String admin_phone;
	private String admin_company;
	private String admin_position;

	public String getAdmin_id() {
		return admin_id;
	}
	public String getAdmin_pass() {
		return admin_pass;
	}
	/**
	 * Replaces the stored password exactly as given, with no check for null or empty values.
	 */
	public void setAdmin_pass(String admin_pass) {
		this.admin_pass = admin_pass;
	}
	public String getAdmin_name() {
		return admin_name;
	}
	public String getAdmin_phone() {
		return admin_phone;
	}
	public String getAdmin_company() {
		return admin_company;
	}
	public String getAdmin_position() {
		return admin_position;
	}
}
