// Stand-in for the Dropbox v1 SDK's AndroidAuthSession (com.dropbox.client2 is not served by any registry): holds the app's keys and the user's token pair.
package com.dropbox.client2.android;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession implements Session {
	public final AppKeyPair appKeyPair;
	public final AccessType accessType;
	public final AccessTokenPair accessTokenPair;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType, AccessTokenPair accessTokenPair) {
		this.appKeyPair = appKeyPair;
		this.accessType = accessType;
		this.accessTokenPair = accessTokenPair;
	}
}
