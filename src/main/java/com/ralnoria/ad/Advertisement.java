/*
 * Carries one advertisement identifier, filled from the server's ad_id field.
 */
package com.ralnoria.ad;

public class Advertisement {
	
	private String AdID;

	public String getAdID() {
		return AdID;
	}

	public void setAdID(String adID) {
		AdID = adID;
	}
	
}
