/*
 * Holds a user's id, name, email, phone, descriptor and last access time, each with a plain getter
 * and setter that store values unchanged.
 */
package com.ralnoria.usersysclient;

/**
 * A user's details.
 */
public class UserDetail {
	private String user_id;
	private String user_name;
	private String user_email;
	private String user_phone;
	private String descriptor;
	/**
	 * A primitive long, so user_access_time reads 0 before it is set and can never be null; this
	 * class does not fix its unit.
	 */
	private long user_access_time;

	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getUser_email() {
		return user_email;
	}
	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}
	public String getUser_phone() {
		return user_phone;
	}
	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}
	public String getDescriptor() {
		return descriptor;
	}
	public void setDescriptor(String descriptor) {
		this.descriptor = descriptor;
	}
	public long getUser_access_time() {
		return user_access_time;
	}
	public void setUser_access_time(long user_access_time) {
		this.user_access_time = user_access_time;
	}
}
