package com.ralnoria.usersysclient;

/**
 * Login reply: result code and the abnormal-login flag.
 */
public class LoginResult {
	private int result;
	/**
	 * An int flag that reads as 0 until it is set.
	 */
	private int abnormalLogin;

	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public int getAbnormalLogin() {
		return abnormalLogin;
	}
	public void setAbnormalLogin(int abnormalLogin) {
		this.abnormalLogin = abnormalLogin;
	}
}
