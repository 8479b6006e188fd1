// Stand-in for the Baidu PCS SDK's BaiduPCSClient (an outside cloud-disk service, not served by any registry): the app
// names no host for the service, so this stand-in talks HTTP to this machine's stand-in of it, the stand-in server's
// cloud disk at http://127.0.0.1:8080/rest/2.0/pcs/ (the disk of the camera whose access token the cloud alarm centre issued).
package com.baidu.pcs;

import android.graphics.BitmapFactory;
import com.baidu.pcs.BaiduPCSActionInfo.PCSCommonFileInfo;
import com.baidu.pcs.BaiduPCSActionInfo.PCSListInfoResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSQuotaResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSSimplefiedResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSThumbnailResponse;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public class BaiduPCSClient {
	/** This machine's stand-in of the service. */
	private static final String SERVICE = "http://127.0.0.1:8080/rest/2.0/pcs/";
	/** The error code when the service can't be reached or its answer can't be read. */
	private static final int UNREACHABLE = -1;
	private static final int TIMEOUT = 20000;

	private String accessToken;

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Calls the service's op (quota, file, thumbnail) with method and the name/value pairs: the connection to read the answer from,
	 * or null when the service answers an error, whose error_code and error_msg then go into status.
	 */
	private HttpURLConnection call(PCSSimplefiedResponse status, String op, String method, String... kv) throws Exception {
		StringBuilder url = new StringBuilder(SERVICE + op + "?method=" + method + "&access_token=" + URLEncoder.encode(String.valueOf(accessToken), "UTF-8"));
		for (int i = 0; i < kv.length; i += 2)
			url.append('&').append(kv[i]).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		if (connection.getResponseCode() < 400)
			return connection;
		JSONObject error = json(connection.getErrorStream());
		status.errorCode = error.getInt("error_code");
		status.message = error.getString("error_msg");
		return null;
	}

	private static JSONObject json(InputStream in) throws Exception {
		try (InputStream i = in) {
			return new JSONObject(new String(i.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static PCSSimplefiedResponse unreachable(PCSSimplefiedResponse status, Exception e) {
		status.errorCode = UNREACHABLE;
		status.message = "Baidu PCS can't be reached: " + e;
		return status;
	}

	public PCSQuotaResponse quota() {
		PCSQuotaResponse r = new PCSQuotaResponse();
		r.status = new PCSSimplefiedResponse();
		try {
			HttpURLConnection c = call(r.status, "quota", "info");
			if (c != null) {
				JSONObject o = json(c.getInputStream());
				r.total = o.getLong("quota");
				r.used = o.getLong("used");
			}
		} catch (Exception e) {
			unreachable(r.status, e);
		}
		return r;
	}

	/** The files and folders right under path, by name (by) in order asc or desc. */
	public PCSListInfoResponse list(String path, String by, String order) {
		return files("list", "path", path, "by", by, "order", order);
	}

	/** The files under path (in its sub-folders too if recursive) whose name holds key ("*": any name). */
	public PCSListInfoResponse search(String path, String key, boolean recursive) {
		return files("search", "path", path, "wd", key, "re", recursive ? "1" : "0");
	}

	private PCSListInfoResponse files(String method, String... kv) {
		PCSListInfoResponse r = new PCSListInfoResponse();
		r.status = new PCSSimplefiedResponse();
		try {
			HttpURLConnection c = call(r.status, "file", method, kv);
			if (c != null) {
				JSONArray list = json(c.getInputStream()).getJSONArray("list");
				r.list = new ArrayList<>();
				for (int i = 0; i < list.length(); i++) {
					PCSCommonFileInfo f = new PCSCommonFileInfo();
					f.path = list.getJSONObject(i).getString("path");
					f.cTime = list.getJSONObject(i).getLong("ctime");
					f.size = list.getJSONObject(i).getLong("size");
					r.list.add(f);
				}
			}
		} catch (Exception e) {
			unreachable(r.status, e);
		}
		return r;
	}

	/** The picture at path as a JPEG within width x height (the stand-in server leaves the quality aside). */
	public PCSThumbnailResponse thumbnail(String path, int quality, int width, int height) {
		PCSThumbnailResponse r = new PCSThumbnailResponse();
		r.status = new PCSSimplefiedResponse();
		try {
			HttpURLConnection c = call(r.status, "thumbnail", "generate", "path", path, "quality", String.valueOf(quality),
					"width", String.valueOf(width), "height", String.valueOf(height));
			if (c != null)
				try (InputStream in = c.getInputStream()) {
					r.bitmap = BitmapFactory.decodeStream(in);
				}
		} catch (Exception e) {
			unreachable(r.status, e);
		}
		return r;
	}

	/** Writes the file at source into the local file target; listener hears the bytes so far every progressInterval() ms. */
	public PCSSimplefiedResponse downloadFile(String source, String target, BaiduPCSStatusListener listener) {
		PCSSimplefiedResponse status = new PCSSimplefiedResponse();
		try {
			HttpURLConnection c = call(status, "file", "download", "path", source);
			if (c == null)
				return status;
			long total = c.getContentLengthLong(), done = 0, reported = 0;
			try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(target)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					done += n;
					if (listener != null && System.currentTimeMillis() - reported >= listener.progressInterval()) {
						reported = System.currentTimeMillis();
						listener.onProgress(done, total);
					}
				}
			}
		} catch (Exception e) {
			unreachable(status, e);
		}
		return status;
	}
}
