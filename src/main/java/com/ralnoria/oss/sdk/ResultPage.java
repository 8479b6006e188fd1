package com.ralnoria.oss.sdk;

/**
 * Page of a list query.
 */
public class ResultPage {
	/**
	 * Getters only. Both ints read as 0 until something sets the fields.
	 */
	private int page_num;
	private int page_size;

	public int getPage_num() {
		return page_num;
	}
	public int getPage_size() {
		return page_size;
	}
}
