// Stand-in for the Dropbox v1 SDK's DropboxException (com.dropbox.client2 is not served by any registry).
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
	public DropboxException(String message) {
		super(message);
	}
}
