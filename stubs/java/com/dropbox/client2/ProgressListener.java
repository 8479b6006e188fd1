// Stand-in for the Dropbox v1 SDK's ProgressListener (com.dropbox.client2 is not served by any registry).
package com.dropbox.client2;

public abstract class ProgressListener {
	public abstract void onProgress(long bytes, long total);

	public long progressInterval() {
		return 500;
	}
}
