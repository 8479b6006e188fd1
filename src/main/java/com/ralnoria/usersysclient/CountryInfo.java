/*
 * Pairs a country code with its name; only the code can be read back here, and both start null.
 */
package com.ralnoria.usersysclient;

/**
 * A country code and name.
 */
public class CountryInfo {
	private String countryCode;
	private String countryName;

	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
}
