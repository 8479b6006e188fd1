// Stand-in for the Baidu PCS SDK's BaiduPCSClient (not rebuilt: an outside cloud-disk service that can't be reached here): every call answers with an error status and no data.
package com.baidu.pcs;

import com.baidu.pcs.BaiduPCSActionInfo.PCSListInfoResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSQuotaResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSSimplefiedResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSThumbnailResponse;

public class BaiduPCSClient {
	/** The error code the stand-in answers with: the service can't be reached. */
	private static final int UNREACHABLE = -1;

	private String accessToken;

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	private static PCSSimplefiedResponse unreachable() {
		PCSSimplefiedResponse status = new PCSSimplefiedResponse();
		status.errorCode = UNREACHABLE;
		status.message = "Baidu PCS can't be reached";
		return status;
	}

	public PCSQuotaResponse quota() {
		PCSQuotaResponse r = new PCSQuotaResponse();
		r.status = unreachable();
		return r;
	}

	public PCSListInfoResponse list(String path, String by, String order) {
		PCSListInfoResponse r = new PCSListInfoResponse();
		r.status = unreachable();
		return r;
	}

	public PCSListInfoResponse search(String path, String key, boolean recursive) {
		return list(path, null, null);
	}

	public PCSThumbnailResponse thumbnail(String path, int quality, int width, int height) {
		PCSThumbnailResponse r = new PCSThumbnailResponse();
		r.status = unreachable();
		return r;
	}

	public PCSSimplefiedResponse downloadFile(String source, String target, BaiduPCSStatusListener listener) {
		return unreachable();
	}
}
