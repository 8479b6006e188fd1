// Stand-in for the Baidu PCS SDK's BaiduPCSStatusListener (not served by any registry): transfer progress callbacks.
package com.baidu.pcs;

public abstract class BaiduPCSStatusListener {
	public abstract void onProgress(long bytes, long total);

	public long progressInterval() {
		return 1000;
	}
}
