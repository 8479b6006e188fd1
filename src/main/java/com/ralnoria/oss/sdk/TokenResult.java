/*
 * Holds a result code, an access token, a refresh token and an expiry value; all four have setters
 * only, and the ints default to 0.
 */
package com.ralnoria.oss.sdk;

/**
 * Access token reply.
 */
public class TokenResult {
	private int result;
	private String access_token;
	private String refresh_token;
	private int expire_in;

	public void setResult(int result) {
		this.result = result;
	}
	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}
	public void setExpire_in(int expire_in) {
		this.expire_in = expire_in;
	}
}
