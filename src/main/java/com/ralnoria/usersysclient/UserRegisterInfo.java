/*
 * Holds the values a registration request needs: user id, password, SMS validation code, email
 * validation code and country code. All five fields are Strings with plain getters and setters and
 * no checks, so any unset field reads as null.
 */
package com.ralnoria.usersysclient;

public class UserRegisterInfo {
	private String UserID;
	private String UserPasswd;
	private String SmsValidateCode;
	private String ValidateCode4Email;
	private String CountryCode;
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getSmsValidateCode() {
		return SmsValidateCode;
	}
	public void setSmsValidateCode(String smsValidateCode) {
		SmsValidateCode = smsValidateCode;
	}
	public String getUserPasswd() {
		return UserPasswd;
	}
	public void setUserPasswd(String userPasswd) {
		UserPasswd = userPasswd;
	}
	public String getValidateCode4Email() {
		return ValidateCode4Email;
	}
	public void setValidateCode4Email(String validateCode4Email) {
		ValidateCode4Email = validateCode4Email;
	}
	public String getCountryCode() {
		return CountryCode;
	}
	public void setCountryCode(String countryCode) {
		CountryCode = countryCode;
	}
}
