// Stand-in for the Baidu PCS SDK's BaiduPCSActionInfo (not served by any registry): the answers of the cloud-disk calls.
package com.baidu.pcs;

import android.graphics.Bitmap;
import java.util.List;

public class BaiduPCSActionInfo {
	public static class PCSSimplefiedResponse {
		public int errorCode;
		public String message;
	}

	public static class PCSQuotaResponse {
		public PCSSimplefiedResponse status;
		public long total;
		public long used;
	}

	public static class PCSCommonFileInfo {
		public String path;
		public long cTime;
		public long size;
	}

	public static class PCSListInfoResponse {
		public PCSSimplefiedResponse status;
		public List<PCSCommonFileInfo> list;
	}

	public static class PCSThumbnailResponse {
		public PCSSimplefiedResponse status;
		public Bitmap bitmap;
	}
}
