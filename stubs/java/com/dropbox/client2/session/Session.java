// Stand-in for the Dropbox v1 SDK's Session (com.dropbox.client2 is not served by any registry).
package com.dropbox.client2.session;

public interface Session {
	enum AccessType { DROPBOX, APP_FOLDER }
}
