package com.ralnoria.pushsys;

/**
 * Reply of the push server's authentication; redirect is set on -707.
 */
public class AuthenticationResponse {
	private int result;
	/**
	 * Check result before reading redirect; on other codes it may be null.
	 */
	private String redirect;

	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public String getRedirect() {
		return redirect;
	}
	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}
}
