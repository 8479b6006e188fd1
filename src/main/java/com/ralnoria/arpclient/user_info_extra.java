/*
 * Gathers one user's contact details, alarm codes and service state in plain fields that start
 * null or 0. Some fields, namely user_id, zipcode, backup, service_id, service_limit,
 * expiration_date and service_company, have setters but no getters here.
 */
package com.ralnoria.arpclient;

import java.util.Date;

/**
 * A user's alarm-service context (contact data, codes and the serving company).
 */
public class user_info_extra {
	private String user_id;
	private String user_name;
	private String user_email;
	private String user_phonenumber;
	private String address;
	private String city;
	private String district;
	private String zipcode;
	private String contact;
	/**
	 * pincode and hijackcode are plain strings, stored and returned exactly as given, with no
	 * format check.
	 */
	private String pincode;
	private String hijackcode;
	private String backup;
	/**
	 * A boxed Integer, so company_id can stay null when unset; unboxing a null from getCompany_id
	 * into an int throws NullPointerException.
	 */
	private Integer company_id;
	private String service_id;
	private String service_limit;
	/**
	 * A primitive that reads 0 until setService_status runs, so an unset status looks the same as
	 * an explicit 0.
	 */
	private int service_status;
	/**
	 * setExpiration_date stores the caller's Date object itself, so later changes to that Date
	 * show through here.
	 */
	private Date expiration_date;
	/**
	 * Holds the company object that setService_company receives, by reference.
	 */
	private company_info service_company;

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
	public String getUser_phonenumber() {
		return user_phonenumber;
	}
	public void setUser_phonenumber(String user_phonenumber) {
		this.user_phonenumber = user_phonenumber;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getPincode() {
		return pincode;
	}
	public void setPincode(String pincode) {
		this.pincode = pincode;
	}
	public String getHijackcode() {
		return hijackcode;
	}
	public void setHijackcode(String hijackcode) {
		this.hijackcode = hijackcode;
	}
	public void setBackup(String backup) {
		this.backup = backup;
	}
	public Integer getCompany_id() {
		return company_id;
	}
	public void setCompany_id(Integer company_id) {
		this.company_id = company_id;
	}
	public void setService_id(String service_id) {
		this.service_id = service_id;
	}
	public void setService_limit(String service_limit) {
		this.service_limit = service_limit;
	}
	public int getService_status() {
		return service_status;
	}
	public void setService_status(int service_status) {
		this.service_status = service_status;
	}
	public void setExpiration_date(Date expiration_date) {
		this.expiration_date = expiration_date;
	}
	public void setService_company(company_info service_company) {
		this.service_company = service_company;
	}
}
