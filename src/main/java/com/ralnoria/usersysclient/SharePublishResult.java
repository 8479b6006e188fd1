/*
 * Carries the result code, numeric share id and token string of a publish reply, each with a
 * getter and setter; the ints default to 0.
 */
package com.ralnoria.usersysclient;

/**
 * Reply of publishing a share.
 */
public class SharePublishResult {
	private int result;
	private int share_id;
	private String token;

	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public int getShare_id() {
		return share_id;
	}
	public void setShare_id(int share_id) {
		this.share_id = share_id;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
