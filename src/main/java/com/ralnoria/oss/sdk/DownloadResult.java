package com.ralnoria.oss.sdk;

/**
 * Download reply: result code and the object's URL.
 */
public class DownloadResult {
	/**
	 * Setters only. result reads as 0 and url stays null until set.
	 */
	private int result;
	private String url;

	public void setResult(int result) {
		this.result = result;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
