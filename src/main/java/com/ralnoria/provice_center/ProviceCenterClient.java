/*
 * Asks a ProviceCenter endpoint over HTTPS for the server addresses a client should use, and
 * copies them into a UserClientServerCollection. The constructor builds the HTTP client from a
 * certificate stream and password through HttpClientHelper. RequestAccessProviceCenter then POSTs
 * the OS type and country code, keeps the raw body in the static resServerList, persists 200
 * replies through SystemParameterUtil and parses their JSON into the collection's setters. Each
 * request is parked in mCurrentRequest so that AbortCurrentRequest can cancel it from another
 * thread. Failures come back as integer codes rather than as exceptions.
 */
package com.ralnoria.provice_center;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import my.fun.cam.thinkure.SystemParameterUtil;
import my.fun.cam.thinkure.ValtaBexApplication;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ProviceCenterClient {

	/**
	 * Static, so every instance shares it. It is cleared at the start of each attempt and then
	 * holds the last response body received, including bodies from non-200 replies.
	 */
	public static String resServerList = "";
	private final String PROVICE_ACCESS_URL = "user_request_access.do";// 获取用户接入信息URL
	private final String _TAG_ = "UserSysClient";
	private final int HTTP_TIMEOUT = 30;// 超时30s
	/**
	 * With the do-while below and the predecrement in its condition, a value of 1 allows at most
	 * two passes through the loop.
	 */
	private final int MY_RETRY = 1;
	private final int MY_RETRY_INTERVAL = 1000; // 1s
	private HttpClient mHttpClient = null; // http client
	/**
	 * Null until the first request is built. Each new request then replaces it, so an abort only
	 * reaches the most recent one.
	 */
	private HttpRequestBase mCurrentRequest; // 当前请求
	/**
	 * Host name only; the URL getters wrap it with a scheme, a port and a path.
	 */
	private String mUserSysUrl = null; // 用户子系统接入地址

	
	

	/**
	 * Throws if HttpClientHelper returns null, so a constructed instance always holds a non-null
	 * mHttpClient.
	 */
	public ProviceCenterClient(String url, InputStream cer, String pwd)
			throws Exception {
		mUserSysUrl = url;
		mHttpClient = HttpClientHelper.CreateHttpClient(cer, pwd);
		if (mHttpClient == null) {
			throw new Exception("http object create failed.\n");
		}
	}

	/**
	 * 请求接入省中心
	 * 
	 * @param set
	 * @param countryCode
	 * @return 0:成功,-10:http错误。 -12 编码转换错误; -14：http连接错误; -15:json解析错误;
	 */
	public int RequestAccessProviceCenter(UserClientServerCollection set,
			String countryCode) {

		// The result is 0 on success, one of this package's negative ERROR_CODE values for a local
		// failure, or the integer the server put in the JSON result field.
		int ret = 0; // 错误码
		int tmpRetry = MY_RETRY; // 重试次数
		// Another pass runs only on HttpError or NetworkError, including when the server itself
		// sends -10 or -14 as its result. Parse errors and other server codes return at once.
		// Worst case for the fallback host: 2 passes, each with a first attempt and a fallback of
		// 2 execute calls apiece, gives 8 HTTP calls.
		do {
			resServerList = "";
			// The URL comes from getUserSysUrl4Https, so the request always goes over HTTPS on
			// port 443, with the access path appended after a slash.
			String urlstring = getUserSysUrl4Https() + "/" + PROVICE_ACCESS_URL;
			ValtaBexApplication.MyLog("mlog", "myu",
					"RequestAccessProviceCenter urlstring " + urlstring + " "
							+ countryCode);

			HttpPost request = new HttpPost(urlstring);

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

			params.add(new BasicNameValuePair("os_type", "android")); // 设置操作系统类型
			params.add(new BasicNameValuePair("country_code", countryCode)); // 设置国家码
			try {
				// Form fields are encoded as UTF-8; an encoding failure maps to
				// CharactorEncodingError.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						HTTP.UTF_8);
				request.setEntity(entity);
				HttpParams http_params = new BasicHttpParams();
				// The connect and read timeouts are each 30 seconds and are set on this request's
				// own parameters.
				HttpConnectionParams.setConnectionTimeout(http_params, 30 * 1000);// 设置连接超时时间
				HttpConnectionParams.setSoTimeout(http_params, 30 * 1000);// 设置请求超时时间
				request.setParams(http_params);

				mCurrentRequest = request; // 设置对象便于其它线程关闭
				HttpResponse response = null;
				try {
					// On IOException the call is retried once at once; ClientProtocolException is
					// a subclass, so it is retried too. If the second execute also throws, the
					// outer catches take it: ClientProtocolException gives HttpError and other
					// IOExceptions give NetworkError.
					response = mHttpClient.execute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					response = mHttpClient.execute(request);
				}
				// A non-200 status yields HttpError. The body is still read into resServerList,
				// but it is neither persisted nor parsed.
				if (HttpStatus.SC_OK != response.getStatusLine()
						.getStatusCode()) { // 如果状态码不对
					ret = ERROR_CODE.HttpError;
					ValtaBexApplication.MyLog("i", _TAG_,
							"http status:"
									+ response.getStatusLine().getStatusCode());
					String result = EntityUtils
							.toString(response.getEntity());
					resServerList = result;
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestAccessProviceCenter JsonResult " + result);
				} else {
					// 读请求响应
					String JsonResult = EntityUtils.toString(response
							.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestAccessProviceCenter JsonResult "
									+ JsonResult);
					resServerList = JsonResult;
					// The body is persisted before it is parsed, so a reply carrying a server
					// error code or malformed JSON is stored as well.
					SystemParameterUtil.SetServerList(ValtaBexApplication.mContext, resServerList);
					JSONObject jsonObject = new JSONObject(JsonResult);
					// Success means there is no result key. An explicit JSON null there is not
					// treated as missing: it takes the failure branch, where getInt throws and the
					// code becomes JsonParseError.
					if (null == jsonObject.opt("result")) { // 成功
						JSONObject root = jsonObject;
						// user_op
						UserSysServerInfo user_sys_info = new UserSysServerInfo();
						// user_op, soft_update and alarm_push are required. A missing one throws
						// JSONException and returns JsonParseError, but setters already called on
						// set keep their new values, so the collection can end up partly updated.
						JSONObject user_op = root.getJSONObject("user_op");
						user_sys_info.setServerID(user_op.getString("id"));
						user_sys_info.setServerUrl(user_op.getString("url"));
						set.setUserSysServer(user_sys_info);

						// user_op_2
						if (null != root.opt("user_op_2")) {
							JSONObject user_op_2 = root
									.getJSONObject("user_op_2");
							user_sys_info = new UserSysServerInfo();
							user_sys_info.setServerID(user_op_2
									.getString("id"));
							user_sys_info.setServerUrl(user_op_2
									.getString("url"));
						}
						// When user_op_2 is absent, user_sys_info still refers to the primary
						// object, so the secondary setter receives the same instance as the
						// primary.
						set.setmUserSysServer2(user_sys_info);

						// soft_update
						SoftUpdateServerInfo soft_update_info = new SoftUpdateServerInfo();
						JSONObject soft_update = root
								.getJSONObject("soft_update");
						soft_update_info.setServerID(soft_update
								.getString("id"));
						soft_update_info.setServerUrl(soft_update
								.getString("url"));
						set.setmSoftUpdateServer(soft_update_info);

						// soft_update_2
						if (null != root.opt("soft_update_2")) {
							JSONObject soft_update_2 = root
									.getJSONObject("soft_update_2");
							soft_update_info = new SoftUpdateServerInfo();
							soft_update_info.setServerID(soft_update_2
									.getString("id"));
							soft_update_info.setServerUrl(soft_update_2
									.getString("url"));
						}
						// Same fallback as for user_op_2: without soft_update_2, the primary
						// soft_update object is stored twice.
						set.setmSoftUpdateServer2(soft_update_info);

						// alarm_push
						AlarmPushServerInfo alarm_push_info = new AlarmPushServerInfo();
						JSONArray alarm_push = root.getJSONArray("alarm_push");
						// Zero entries leave all four alarm fields null, and one entry fills only
						// the master pair. Entries past the second are ignored.
						if (alarm_push.length() > 0) {
							JSONObject alarm_push_master = alarm_push
									.getJSONObject(0);
							alarm_push_info.setmMasterServerID(alarm_push_master
									.getString("id"));
							alarm_push_info.setmMasterServerUrl(alarm_push_master
									.getString("url"));
						}

						if (alarm_push.length() > 1) {
							JSONObject alarm_push_backup = alarm_push
									.getJSONObject(1);
							alarm_push_info.setmBackupServerID(alarm_push_backup
									.getString("id"));
							alarm_push_info.setmBackupServerUrl(alarm_push_backup
									.getString("url"));
						}
						set.setmAlarmPushServer(alarm_push_info);

						// turn server info
						if (null != root.opt("turn_server")) {
							JSONArray turn_server = root
									.getJSONArray("turn_server");
							String[] turns = new String[turn_server.length()];
							for (int i = 0; i < turn_server.length(); ++i) {
								turns[i] = turn_server.getString(i);
							}
							set.setmTurnServer(turns);
						}

						// p2p platform entry
						if (null != root.opt("p2p_plat_entry")) {
							JSONArray p2p_plat_entry = root
									.getJSONArray("p2p_plat_entry");
							String[] p2p_plats = new String[p2p_plat_entry
									.length()];
							for (int i = 0; i < p2p_plat_entry.length(); ++i) {
								p2p_plats[i] = p2p_plat_entry.getString(i);
							}
							set.setmP2PPlatformEntry(p2p_plats);
						}

					} else { // 失败，返回错误码
						// The server's code is returned as is; for example, {"result":-207}
						// returns -207, the value of ParametersInvalidate.
						ret = jsonObject.getInt("result");
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = ERROR_CODE.CharactorEncodingError;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				ret = ERROR_CODE.HttpError;
			} catch (IOException e) {
				// Reached when the retried execute, or reading the body, fails with an I/O error.
				e.printStackTrace();
				ret = ERROR_CODE.NetworkError;
			} catch (JSONException e) {
				e.printStackTrace();
				ret = ERROR_CODE.JsonParseError;
			}
			// Idle connections are closed after every attempt; the connection manager stays usable
			// for later requests on this client.
			mHttpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);

			// Only when the configured host equals this exact literal is the whole request
			// repeated once after any failure. ret is reset to 0, and the repeat's outcome
			// replaces the first.
			if( ret != 0 && mUserSysUrl.equals("access-node.example") ) // 该站点连接失败后，再来一次。
			{
				ret=0;
				
				resServerList = "";
				ValtaBexApplication.MyLog("mlog", "myu",
						"RequestAccessProviceCenter urlstring " + urlstring + " "
								+ countryCode);
				
				// This block repeats the first attempt's request and parsing step for step, so any
				// change to fields, timeouts or parsing must be made in both places.
				HttpPost request2 = new HttpPost(urlstring);
				
				List<BasicNameValuePair> params2 = new ArrayList<BasicNameValuePair>();
				params2.add(new BasicNameValuePair("os_type", "android")); // 设置操作系统类型
				params2.add(new BasicNameValuePair("country_code", countryCode)); // 设置国家码
				try {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params2,
							HTTP.UTF_8);
					request2.setEntity(entity);
					HttpParams http_params = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(http_params, 30 * 1000);// 设置连接超时时间
					HttpConnectionParams.setSoTimeout(http_params, 30 * 1000);// 设置请求超时时间
					request2.setParams(http_params);

					mCurrentRequest = request2; // 设置对象便于其它线程关闭
					HttpResponse response = null;
					try {
						response = mHttpClient.execute(request2);
					} catch (IOException e) {
						ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
						response = mHttpClient.execute(request2);
					}
					if (HttpStatus.SC_OK != response.getStatusLine()
							.getStatusCode()) { // 如果状态码不对
						ret = ERROR_CODE.HttpError;
						ValtaBexApplication.MyLog("i", _TAG_,
								"http status:"
										+ response.getStatusLine().getStatusCode());
						String result = EntityUtils
								.toString(response.getEntity());
						resServerList = result;
						ValtaBexApplication.MyLog("mlog", "myu",
								"RequestAccessProviceCenter JsonResult " + result);
					} else {
						// 读请求响应
						String JsonResult = EntityUtils.toString(response
								.getEntity());
						ValtaBexApplication.MyLog("mlog", "myu",
								"RequestAccessProviceCenter JsonResult "
										+ JsonResult);
						resServerList = JsonResult;
						SystemParameterUtil.SetServerList(ValtaBexApplication.mContext, resServerList);
						JSONObject jsonObject = new JSONObject(JsonResult);
						if (null == jsonObject.opt("result")) { // 成功
							JSONObject root = jsonObject;
							// user_op
							UserSysServerInfo user_sys_info = new UserSysServerInfo();
							JSONObject user_op = root.getJSONObject("user_op");
							user_sys_info.setServerID(user_op.getString("id"));
							user_sys_info.setServerUrl(user_op.getString("url"));
							set.setUserSysServer(user_sys_info);

							// user_op_2
							if (null != root.opt("user_op_2")) {
								JSONObject user_op_2 = root
										.getJSONObject("user_op_2");
								user_sys_info = new UserSysServerInfo();
								user_sys_info.setServerID(user_op_2
										.getString("id"));
								user_sys_info.setServerUrl(user_op_2
										.getString("url"));
							}
							set.setmUserSysServer2(user_sys_info);

							// soft_update
							SoftUpdateServerInfo soft_update_info = new SoftUpdateServerInfo();
							JSONObject soft_update = root
									.getJSONObject("soft_update");
							soft_update_info.setServerID(soft_update
									.getString("id"));
							soft_update_info.setServerUrl(soft_update
									.getString("url"));
							set.setmSoftUpdateServer(soft_update_info);

							// soft_update_2
							if (null != root.opt("soft_update_2")) {
								JSONObject soft_update_2 = root
										.getJSONObject("soft_update_2");
								soft_update_info = new SoftUpdateServerInfo();
								soft_update_info.setServerID(soft_update_2
										.getString("id"));
								soft_update_info.setServerUrl(soft_update_2
										.getString("url"));
							}
							set.setmSoftUpdateServer2(soft_update_info);

							// alarm_push
							AlarmPushServerInfo alarm_push_info = new AlarmPushServerInfo();
							JSONArray alarm_push = root.getJSONArray("alarm_push");
							if (alarm_push.length() > 0) {
								JSONObject alarm_push_master = alarm_push
										.getJSONObject(0);
								alarm_push_info.setmMasterServerID(alarm_push_master
										.getString("id"));
								alarm_push_info.setmMasterServerUrl(alarm_push_master
										.getString("url"));
							}

							if (alarm_push.length() > 1) {
								JSONObject alarm_push_backup = alarm_push
										.getJSONObject(1);
								alarm_push_info.setmBackupServerID(alarm_push_backup
										.getString("id"));
								alarm_push_info.setmBackupServerUrl(alarm_push_backup
										.getString("url"));
							}
							set.setmAlarmPushServer(alarm_push_info);

							// turn server info
							if (null != root.opt("turn_server")) {
								JSONArray turn_server = root
										.getJSONArray("turn_server");
								String[] turns = new String[turn_server.length()];
								for (int i = 0; i < turn_server.length(); ++i) {
									turns[i] = turn_server.getString(i);
								}
								set.setmTurnServer(turns);
							}

							// p2p platform entry
							if (null != root.opt("p2p_plat_entry")) {
								JSONArray p2p_plat_entry = root
										.getJSONArray("p2p_plat_entry");
								String[] p2p_plats = new String[p2p_plat_entry
										.length()];
								for (int i = 0; i < p2p_plat_entry.length(); ++i) {
									p2p_plats[i] = p2p_plat_entry.getString(i);
								}
								set.setmP2PPlatformEntry(p2p_plats);
							}

						} else { // 失败，返回错误码
							ret = jsonObject.getInt("result");
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					ret = ERROR_CODE.CharactorEncodingError;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					ret = ERROR_CODE.HttpError;
				} catch (IOException e) {
					e.printStackTrace();
					ret = ERROR_CODE.NetworkError;
				} catch (JSONException e) {
					e.printStackTrace();
					ret = ERROR_CODE.JsonParseError;
				}
				mHttpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
				
				
			}
			

		} while (--tmpRetry >= 0
				&& ((ret == ERROR_CODE.HttpError) || ret == ERROR_CODE.NetworkError));

		return ret;
	}

	/**
	 * 获取户系统的接入地址
	 * 
	 * @return 用户系统接入地址
	 */
	public String getUserSysUrl() {
		// Plain HTTP on port 8080; RequestAccessProviceCenter builds its URL from
		// getUserSysUrl4Https instead.
		return "http://" + mUserSysUrl + ":8080/ProviceCenter";
	}
	
	public String getUserSysUrl4Https() {
		return "https://" + mUserSysUrl + ":443/ProviceCenter";
	}

	/**
	 * 设置用户系统接入地址
	 * 
	 * @param mUserSysUrl
	 *            用户系统接入地址
	 */
	public void setUserSysUrl(String mUserSysUrl) {
		// Takes effect on the next pass of RequestAccessProviceCenter, both for the URL and for
		// the fallback host check.
		this.mUserSysUrl = mUserSysUrl;
	}

	/**
	 * 关掉当前的请求HTTP
	 */
	public void AbortCurrentRequest() {
		// Call this only after RequestAccessProviceCenter has stored a request, since
		// mCurrentRequest starts null.
		mCurrentRequest.abort();
	}

}
