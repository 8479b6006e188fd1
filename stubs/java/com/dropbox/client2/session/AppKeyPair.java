// Stand-in for the Dropbox v1 SDK's AppKeyPair (com.dropbox.client2 is not served by any registry).
package com.dropbox.client2.session;

public class AppKeyPair {
	public final String key;
	public final String secret;

	public AppKeyPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
