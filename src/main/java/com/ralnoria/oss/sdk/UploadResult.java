/*
 * A plain bean carrying an upload response: an integer result code and the access_callback and
 * access_service_url strings, each with a getter and setter.
 */
package com.ralnoria.oss.sdk;

public class UploadResult {
	private String access_callback;
	private String access_service_url;
	private int result;
	public String getAccess_callback() {
		return access_callback;
	}
	public void setAccess_callback(String access_callback) {
		this.access_callback = access_callback;
	}
	public String getAccess_service_url() {
		return access_service_url;
	}
	public void setAccess_service_url(String access_service_url) {
		this.access_service_url = access_service_url;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	
}
