/*
 * Talks to a cloud storage service over HTTP, appending an endpoint name to service_url for each
 * request. Most requests are signed: a message is built by concatenating fields with a
 * Unix-seconds timestamp, then HMAC-SHA1 is applied and the result Base64-encoded. User-level
 * calls use a SHA-1 digest of the password as the key, while the token refresh uses the device key
 * directly. For requests that are sent, a 2xx reply is parsed as JSON for its "result" code, and
 * any other status becomes ERR_HTTP_FAILED. Every call runs synchronously through execute() and
 * blocks the calling thread.
 */
package com.ralnoria.lc_storage.client;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LCCloudStorageClient {
	
	private static final String CLEAR_CLOUD_STORAGE = "request_clear_cloud_storage";
	private static final String GET_DEVICE_STORAGE_AUTHORIZATION = "get_device_storage_authorization_for_user";
	private static final String GET_CLOUD_ISP_LIST = "get_cloud_isp_list";
	private static final String OPEN_CLOUD_STORAGE = "request_open_cloud_storage";
	private static final String OPEN_CLOUD_STORAGE_LC = "request_open_cloud_storage_lc";
	private static final String REFRESH_DEVICE_TOKEN = "refresh_access_token";
	
	/**
	 * Returned, or stored via setResult, in place of the server's code whenever the HTTP status is
	 * outside 2xx.
	 */
	public static final int ERR_HTTP_FAILED = -10;

	
	private static final Logger log = LoggerFactory
			.getLogger(LCCloudStorageClient.class);

	/**
	 * A single OkHttpClient is shared by every request this instance makes.
	 */
	private OkHttpClient http_client = null;

	private String service_url = null;

	/**
	 * The url should have no trailing slash, because each request appends "/" plus the endpoint
	 * name.
	 */
	public LCCloudStorageClient(String url) throws Exception {
		service_url = url;

		// Default client verifies server certificates and host names for https
		this.http_client = new OkHttpClient();
	}
	
	/**
	 * Signs user_id+device_id+storage+ts. For example, "u1", "d9", 2 and 1700000000 give
	 * "u1d921700000000". The same values are posted as form fields, and the method returns the
	 * server's result or ERR_HTTP_FAILED.
	 */
	public int RequestOpenCloudStorageLC(String user_id,
			String user_pass, String device_id, int storage) throws Exception {

		// The same seconds value goes into both the signed message and the ts field, so the two
		// must come from this one variable.
		long ts = (new Date()).getTime() / 1000;
		String msg = user_id + device_id + storage + ts;
		String pwd = compute_pass_secret(user_pass);

		String signature = _compute_msg_signature(msg, pwd);

		FormBody.Builder request_builder = new FormBody.Builder()
				.add("storage_type", String.valueOf(storage))
				.add("device_id", device_id).add("user_id", user_id)
				.add("ts", String.valueOf(ts)).add("signature", signature);
		RequestBody body = request_builder.build();

		Request request = new Request.Builder().url(this.getService_url()
				+ "/" + OPEN_CLOUD_STORAGE_LC).post(body).build();

		Response response = this.http_client.newCall(request).execute();
		int result;
		if (response.isSuccessful() == true) {
			String res_json = response.body().string();
			JSONObject obj = new JSONObject(res_json);

			// getInt throws a JSONException when "result" is missing or not numeric, and that
			// exception propagates to the caller.
			result = obj.getInt("result");
		} else {
			this.log.warn("RequestOpenCloudStorageLC http response not 2XX."
					+ response.code());
			// Reading the body here consumes it; it is read only so it can be logged.
			this.log.debug("res:" + response.body().string());

			result = LCCloudStorageClient.ERR_HTTP_FAILED;
		}

		return result;
	}

	public String getService_url() {
		return service_url;
	}

	public void setService_url(String service_url) {
		this.service_url = service_url;
	}
	
	/**
	 * Builds a signed GET URL for the open-storage endpoint without sending it. Only the signature
	 * is percent-encoded, because Base64 output can contain '+', '/' and '='.
	 */
	public String RequestOpenPublicStorage(String user_id, String pass,
			String device_id, int storage) throws Exception {

		long ts = (new Date()).getTime() / 1000;
		String msg = user_id + device_id + storage + ts;
		String p = compute_pass_secret(pass);

		String signature = _compute_msg_signature(msg, p);

		String url = this.getService_url() + "/" + OPEN_CLOUD_STORAGE + "?";
		url += "user_id=" + user_id + "&";
		url += "device_id=" + device_id + "&";
		url += "storage_type=" + storage + "&";
		url += "ts=" + ts + "&";

		url += "signature=" + URLEncoder.encode(signature, "utf-8");

		return url;
	}

	/**
	 * This call is unsigned. The storage list is parsed only when the result is 0; on any other
	 * result, the list in the returned object stays null.
	 */
	public StorageISPListResult RequestQueryPublicStorageList() throws Exception {

		StorageISPListResult re = new StorageISPListResult();

		Request request = new Request.Builder()
				.url(this.getService_url() + "/" + GET_CLOUD_ISP_LIST).build();

		Response response = this.http_client.newCall(request).execute();
		int result;
		if (response.isSuccessful() == true) {
			String res_json = response.body().string();
			JSONObject obj = new JSONObject(res_json);

			result = obj.getInt("result");
			if (result == 0) {
				re.StorageListFromJson(obj.getJSONArray("storage_type_list")
						.toString());
			}
		} else {
			this.log.warn("RequestQueryPublicStorageList http response not 2XX."
					+ response.code());
			this.log.debug("res:" + response.body().string());

			result = LCCloudStorageClient.ERR_HTTP_FAILED;
		}

		re.setResult(result);

		return re;
	}

	/**
	 * Uses the same message and key scheme as RequestOpenCloudStorageLC but posts to the clear
	 * endpoint. The password is the last parameter here, unlike in the other user calls.
	 */
	public int RequestCancelDeviceAuthorizationContext(String user_id,
			String device_id, int storage, String user_pass) throws Exception {

		long ts = (new Date()).getTime() / 1000;
		String msg = user_id + device_id + storage + ts;
		String pwd = compute_pass_secret(user_pass);

		String signature = _compute_msg_signature(msg, pwd);

		FormBody.Builder request_builder = new FormBody.Builder()
				.add("storage_type", String.valueOf(storage))
				.add("device_id", device_id).add("user_id", user_id)
				.add("ts", String.valueOf(ts)).add("signature", signature);
		RequestBody body = request_builder.build();

		Request request = new Request.Builder()
				.url(this.getService_url() + "/" + CLEAR_CLOUD_STORAGE).post(body).build();

		Response response = this.http_client.newCall(request).execute();
		int result;
		if (response.isSuccessful() == true) {
			String res_json = response.body().string();
			JSONObject obj = new JSONObject(res_json);

			result = obj.getInt("result");
		} else {
			this.log.warn("RequestCancelDeviceAuthorizationContext http response not 2XX."
							+ response.code());
			this.log.debug("res:" + response.body().string());

			result = LCCloudStorageClient.ERR_HTTP_FAILED;
		}

		return result;
	}

	public DeviceAuthorizationContextResult RequestGetDeviceAuthorizationContext(
			String user_id, String device_id, String user_pass) throws Exception {

		DeviceAuthorizationContextResult re = new DeviceAuthorizationContextResult();

		long ts = (new Date()).getTime() / 1000;

		String url = this.getService_url() + "/"
				+ GET_DEVICE_STORAGE_AUTHORIZATION;

		// Storage type is not part of this message, so the signed string is just
		// user_id+device_id+ts.
		String msg = user_id + device_id + ts;
		String pwd = compute_pass_secret(user_pass);
		String signature = _compute_msg_signature(msg, pwd);

		url += "?user_id=" + user_id;
		url += "&device_id=" + device_id;
		url += "&ts=" + ts;
		url += "&signature=" + URLEncoder.encode(signature, "utf-8");

		Request request = new Request.Builder().url(url).build();

		Response response = this.http_client.newCall(request).execute();
		int result;
		if (response.isSuccessful() == true) {
			String res_json = response.body().string();
			JSONObject obj = new JSONObject(res_json);

			result = obj.getInt("result");
			if (result == 0) {
				// The "data_cloud_auth" array is re-serialized to a string so Jackson can parse it
				// into the result's list.
				re.DeviceAuthorizationFromJson(obj.getJSONArray(
						"data_cloud_auth").toString());
			}
		} else {
			this.log.warn("RequestGetDeviceAuthorizationContext http response not 2XX."
					+ response.code());
			this.log.debug("res:" + response.body().string());

			result = LCCloudStorageClient.ERR_HTTP_FAILED;
		}

		re.setResult(result);

		return re;
	}

	
	/**
	 * Signs device_id+storage_type+ts with device_key used as the raw HMAC key, not hashed like a
	 * user password, and sends no user id.
	 */
	public int RefreshDeviceAccesstoken(String device_id, String device_key, int storage_type) throws Exception {
		long ts = (new Date()).getTime() / 1000;

		String msg = device_id +  storage_type + ts;
		String signature = _compute_msg_signature(msg, device_key);

		FormBody.Builder request_builder = new FormBody.Builder()
				.add("storage_type", String.valueOf(storage_type))
				.add("device_id", device_id)
				.add("ts", String.valueOf(ts)).add("signature", signature);
		RequestBody body = request_builder.build();

		Request request = new Request.Builder()
				.url(this.getService_url() + "/" + REFRESH_DEVICE_TOKEN).post(body).build();

		Response response = this.http_client.newCall(request).execute();
		int result;
		if (response.isSuccessful() == true) {
			String res_json = response.body().string();
			JSONObject obj = new JSONObject(res_json);

			result = obj.getInt("result");
		} else {
			this.log.warn("RequestCancelDeviceAuthorizationContext http response not 2XX."
					+ response.code());
			this.log.debug("res:" + response.body().string());

			result = LCCloudStorageClient.ERR_HTTP_FAILED;
		}

		return result;

	}
	
	/**
	 * HMAC-SHA1 produces 20 bytes, which NO_WRAP Base64 turns into 28 characters ending in one '='
	 * with no line breaks.
	 */
	private String _compute_msg_signature(String msg, String app_sec_key)
			throws Exception {
		byte[] buf = hash_hmac("HmacSHA1", msg, app_sec_key);

		String sig = new String(Base64.encode(buf, Base64.NO_WRAP));

		return sig;
	}

	private byte[] hash_hmac(String type, String msg, String key)
			throws Exception {
		Mac mac = Mac.getInstance(type);
		// Both key and msg are converted with the platform default charset, not an explicit one.
		SecretKeySpec secret = new SecretKeySpec(key.getBytes(), type);
		mac.init(secret);
		byte[] digest = mac.doFinal(msg.getBytes());
		return digest;
	}

	/**
	 * Returns the Base64 of SHA-1 over the UTF-8 password: 28 characters plus a trailing '\n', so
	 * 29 in total. The newline is part of the HMAC key bytes, so dropping it would change every
	 * user-signed request's signature.
	 */
	private String compute_pass_secret(String pass) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");

		md.update(pass.getBytes("utf-8"));

		byte[] tmp = md.digest();

		return new String(Base64.encode(tmp, Base64.NO_WRAP))+'\n';
	}
}
