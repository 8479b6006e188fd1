package com.ralnoria.cam_ctrl;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import my.fun.cam.thinkure.AccountNewMainActivity;
import my.fun.cam.thinkure.MyCloseableHttpClient;
import my.fun.cam.thinkure.ValtaBexApplication;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the camera_control endpoints. Each request method returns 0 on success or a negative
 * code: -10 for a non-200 status or a protocol error, -11 or -13 for a signing failure, -12 for an
 * encoding failure, -14 for an I/O failure, -15 for a JSON failure, and any other value is the
 * server's "result" field.
 */
public class CameraCtrlClient{

	private String mSecretKey;

	private String mUserID;
	private String mUserPass;
	private String mCountry;

	private MyCloseableHttpClient mHttpClient;


	/**
	 * 返回值：
	 * 		0：成功
	 * 		<0：失败
	 */
	public int RequestSetAlarmDelay(String device_id, long module_id, int enable, int delay_time) {
		int re;

		// When unsupported functions are disabled, no request is sent and 0 is returned, so
		// callers cannot tell this apart from a real success.
		if (AccountNewMainActivity.isDisableUnsupportedFunction == 1) {
			return 0;
		}

		// Retry budget. It is decremented after every attempt, so the first attempt leaves 2.
		int tmpRetry = 3;
		do {
			String urlstring = getUserSysUrl() + "/camera_control/" + device_id + "/" + "set_alarm_delay";
			ValtaBexApplication.MyLog("mlog","myu", "RequestSetAlarmDelay urlstring " + urlstring);
			HttpPost request = new HttpPost(urlstring);
			List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

			Date d = new Date();

	        params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
	        params.add(new BasicNameValuePair("module_id", String.valueOf(module_id)));
	        params.add(new BasicNameValuePair("enable", String.valueOf(enable)));
	        params.add(new BasicNameValuePair("delay_time", String.valueOf(delay_time)));

			String sig = "";
			try {
				// The signed string joins the fields with no separators, in this order: device_id,
				// module_id, enable, delay_time, then the same timestamp sent as a parameter. For
				// example, "abc", 5, 1, 30 and 1000 give "abc51301000". The server has to rebuild
				// exactly this string, so changing the order or the timestamp breaks the
				// signature.
				String strToBeSign = device_id + module_id + String.valueOf(enable) + String.valueOf(delay_time) + Long.toString(d.getTime());

				sig = this._compute_signature(strToBeSign, this.mSecretKey.getBytes());
			} catch (InvalidKeyException e) {
				// Signing errors return at once and skip the retry loop and _ProcessResult.
				return -13;
			} catch (NoSuchAlgorithmException e) {
				return -11;
			}
			params.add(new BasicNameValuePair("signature", sig));

			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				request.setEntity(entity);
				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(30000)
						.setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000)
						.build();
				request.setConfig(requestConfig);

				// One immediate resend on any I/O failure, which includes ClientProtocolException.
				// A second failure goes to the outer catches as -10 or -14.
				try {
					response = mHttpClient.execute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog","myu", "retry Request");
					response = mHttpClient.execute(request);
				}

				// On a non-200 status the body is only logged and is never parsed for a result.
				if (200 != response.getStatusLine().getStatusCode()) {  //服务器返回错误
					re = -10;

					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);

					ValtaBexApplication.MyLog("mlog","myu", "RequestSetAlarmDelay JsonResult " + JsonResult);
				} else {
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog","myu", "RequestSetAlarmDelay JsonResult " + JsonResult);
					JSONObject jsonO = new JSONObject(JsonResult);
					re = jsonO.getInt("result");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				re = -10;
			} catch (IOException e) {
				e.printStackTrace();
				re = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15;
			} finally{
				// Runs on every path, including when response or http_entity is still null.
				this.close(http_entity, request, response);
			}

			// Every code, including 0, passes through _ProcessResult before the retry decision.
			this._ProcessResult(re);

			tmpRetry--;
			// session errors: log in again and restart the retries
			if (	(re == -1113)
				||	(re == -1114)
				|| 	(re == -1116)
				|| 	(re == -1117) 	)
			{
				try {
					// Waits 1 second before logging in again.
					Thread.sleep(1000);   // 休眠1秒
				} catch (Exception e) {
				}

				int retValueLogin = this.RequestLogin(mUserID, mUserPass, mCountry);
				if (retValueLogin == 0) {
					tmpRetry = 3;
				}
			}
		}while ((tmpRetry == 3) || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) || (tmpRetry >= 2 && (re == -1111 || re == -1112 || re == -1118 || re == -1120 || re == -1122
			|| re == -1123 || re == -1124 || re == -1127 || re == -1128 || re == -1132 || re == -1133
					|| re == -1141 || re == -1142 || re == -1146)));

		return re;
	}

	/**
	 * 返回值：
	 * 		0：成功
	 * 		<0：失败
	 */
	public int RequestGetAlarmDelay(String device_id, long module_id, List<SensorAlarmDelay> l) {
		// Returns the same codes as RequestSetAlarmDelay. On success it appends one
		// SensorAlarmDelay to l. Because the loop stops at 0, it appends at most once per call.
		int re;

		if (AccountNewMainActivity.isDisableUnsupportedFunction == 1) {
			// Returns 0 without touching l.
			return 0;
		}

		int tmpRetry = 3;
		do {
			String urlstring = this.getUserSysUrl() + "/camera_control/" + device_id + "/get_alarm_delay";
			urlstring += "?module_id="+ module_id;
			ValtaBexApplication.MyLog("mlog","myu", "RequestGetAlarmDelay urlstring" + urlstring);
			HttpGet request = new HttpGet(urlstring);

			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
			try {
				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(30000)
						.setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000)
						.build();
				request.setConfig(requestConfig);
				// Unlike the set methods, there is no inner resend here. An I/O failure goes
				// straight to the outer retry loop.
				response = mHttpClient.execute(request);

				if (200 != response.getStatusLine().getStatusCode()) {  //服务器返回错误
					re = -10;

					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);

					ValtaBexApplication.MyLog("mlog","myu", "RequestGetAlarmDelay JsonResult " + JsonResult);
				} else {
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog","myu", "RequestGetAlarmDelay JsonResult " + JsonResult);
					JSONObject jsonO = new JSONObject(JsonResult);
					re = jsonO.getInt("result");

					// The entry is built only after "result" is 0. A missing field then throws
					// JSONException, which gives -15 and adds nothing to l.
					if (re == 0) {
						SensorAlarmDelay d = new SensorAlarmDelay();
						d.setDevice_id(jsonO.getString("device_id"));
						d.setModule_id(jsonO.getLong("module_id"));
						d.setEnable_delay(jsonO.getInt("enable_delay"));
						d.setDelay_time(jsonO.getInt("delay_time"));

						l.add(d);
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				re = -10;
			} catch (IOException e) {
				e.printStackTrace();
				re = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15;
			} finally{
				this.close(http_entity, request, response);
			}

			this._ProcessResult(re);

			// This log text names a different method than the one running.
			ValtaBexApplication.MyLog("mlog","myu", "RequestGetRFModuleAlarmPlan re"+re);

			tmpRetry--;
			// session errors: log in again and restart the retries
			if (	(re == -1113)
					||	(re == -1114)
					|| 	(re == -1116)
					|| 	(re == -1117) 	)
			{
				try {
					Thread.sleep(1000);   // 休眠1秒
				} catch (Exception e) {
				}

				int retValueLogin = this.RequestLogin(mUserID, mUserPass, mCountry);
				if (retValueLogin == 0) {
					tmpRetry = 3;
				}
			}
		}while ((tmpRetry == 3) || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) || (tmpRetry >= 2 && (re == -1111 || re == -1112 || re == -1118 || re == -1120 || re == -1122
				|| re == -1123 || re == -1124 || re == -1127 || re == -1128 || re == -1132 || re == -1133
				|| re == -1141 || re == -1142 || re == -1146)));

		return re;
	}

	/**
	 * 返回值：
	 * 		0：成功
	 * 		<0：失败
	 */
	public int RequestSetSensorAction(String device_id, long module_id, String action) {
		// Returns the same codes as RequestSetAlarmDelay.
		int re;

		if (AccountNewMainActivity.isDisableUnsupportedFunction == 1) {
			return 0;
		}

		int tmpRetry = 3;
		do {
			String urlstring = this.getUserSysUrl() + "/camera_control/" + device_id + "/" + "set_sensor_action";
			ValtaBexApplication.MyLog("mlog","myu", "RequestSetSensorAction  " + module_id + " " + action);
			HttpPost request = new HttpPost(urlstring);
			List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

			Date d = new Date();

	        params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
	        params.add(new BasicNameValuePair("module_id", String.valueOf(module_id)));
			params.add(new BasicNameValuePair("action", action));

			String sig = "";
			try {
				// The signed string is device_id, module_id, action and timestamp, joined with no
				// separators. For example, "abc", 5, "on" and 1000 give "abc5on1000".
				String strToBeSign = device_id + module_id + action + Long.toString(d.getTime());
				// With no secret key, the request is still sent, with an empty signature.
				if (null == this.mSecretKey) {
					sig = "";
				} else {
					sig = this._compute_signature(strToBeSign, this.mSecretKey.getBytes());
				}
			} catch (InvalidKeyException e) {
				return -13;
			} catch (NoSuchAlgorithmException e) {
				return -11;
			}
			params.add(new BasicNameValuePair("signature", sig));

			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				request.setEntity(entity);
				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(30000)
						.setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000)
						.build();
				request.setConfig(requestConfig);

				// One immediate resend on I/O failure, as in RequestSetAlarmDelay.
				try {
					response = mHttpClient.execute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog","myu", "retry Request");
					response = mHttpClient.execute(request);
				}

				if (200 != response.getStatusLine().getStatusCode()) {  //服务器返回错误
					re = -10;

					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);

					ValtaBexApplication.MyLog("mlog","myu", "JsonResult " + JsonResult);
				} else {
					// On success the body is parsed but not logged.
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);

					JSONObject jsonO = new JSONObject(JsonResult);
					re = jsonO.getInt("result");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				re = -10;
			} catch (IOException e) {
				e.printStackTrace();
				re = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15;
			} finally{
				this.close(http_entity, request, response);
			}

			this._ProcessResult(re);

			tmpRetry--;
			// session errors: log in again and restart the retries
			if (	(re == -1113)
				||	(re == -1114)
				|| 	(re == -1116)
				|| 	(re == -1117) 	)
			{
				try {
					Thread.sleep(1000);   // 休眠1秒
				} catch (Exception e) {
				}

				int retValueLogin = this.RequestLogin(mUserID, mUserPass, mCountry);
				if (retValueLogin == 0) {
					tmpRetry = 3;
				}
			}
		}while ((tmpRetry == 3) || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) || (tmpRetry >= 2 && (re == -1111 || re == -1112 || re == -1118 || re == -1120 || re == -1122
			|| re == -1123 || re == -1124 || re == -1127 || re == -1128 || re == -1132 || re == -1133
					|| re == -1141 || re == -1142 || re == -1146)));

		return re;
	}

	/**
	 * 返回值：
	 * 		0：成功
	 * 		<0：失败
	 */
	public int RequestGetSensorAction(String device_id, long module_id, List<SensorAction> l) {
		// Returns the same codes as RequestGetAlarmDelay. On success it appends at most one
		// SensorAction to l.
		int re;

		if (AccountNewMainActivity.isDisableUnsupportedFunction == 1) {
			return 0;
		}

		int tmpRetry = 3;
		do {
			String urlstring = this.getUserSysUrl() + "/camera_control/" + device_id + "/" + "get_sensor_action";
			urlstring += "?module_id="+ module_id;
			ValtaBexApplication.MyLog("mlog","myu", "RequestGetSensorAction urlstring " + urlstring + " " + device_id + " " + module_id);
			HttpGet request = new HttpGet(urlstring);

			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
			try {
				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(30000)
						.setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000)
						.build();
				request.setConfig(requestConfig);
				// There is no inner resend. Retries come only from the outer loop.
				response = mHttpClient.execute(request);

				if (200 != response.getStatusLine().getStatusCode()) {  //服务器返回错误
					re = -10;

					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);

					ValtaBexApplication.MyLog("mlog","myu", "RequestGetSensorAction JsonResult " + JsonResult);
				} else {
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog","myu", "RequestGetSensorAction JsonResult " + JsonResult);
					JSONObject jsonO = new JSONObject(JsonResult);
					re = jsonO.getInt("result");

					// The entry is added only when "result" is 0 and device_id, module_id and
					// action are all present. Otherwise the code is -15 and l is unchanged.
					if (re == 0) {
						SensorAction d = new SensorAction();
						d.setDevice_id(jsonO.getString("device_id"));
						d.setModule_id(jsonO.getLong("module_id"));
						d.setAction(jsonO.getString("action"));

						l.add(d);
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				re = -10;
			} catch (IOException e) {
				e.printStackTrace();
				re = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15;
			} finally{
				this.close(http_entity, request, response);
			}

			this._ProcessResult(re);

			// This log text names a different method than the one running.
			ValtaBexApplication.MyLog("mlog","myu", "RequestGetRFModuleAlarmPlan re" + re);

			tmpRetry--;
			// session errors: log in again and restart the retries
			if (	(re == -1113)
					||	(re == -1114)
					|| 	(re == -1116)
					|| 	(re == -1117) 	)
			{
				try {
					Thread.sleep(1000);   // 休眠1秒
				} catch (Exception e) {
				}

				int retValueLogin = this.RequestLogin(mUserID, mUserPass, mCountry);
				if (retValueLogin == 0) {
					tmpRetry = 3;
				}
			}
		}while ((tmpRetry == 3) || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) || (tmpRetry >= 2 && (re == -1111 || re == -1112 || re == -1118 || re == -1120 || re == -1122
				|| re == -1123 || re == -1124 || re == -1127 || re == -1128 || re == -1132 || re == -1133
				|| re == -1141 || re == -1142 || re == -1146)));

		return re;
	}

	/**
	 * Fetches every setting of one module and appends at most one RFModuleInfo to l. This method
	 * does not check isDisableUnsupportedFunction, so it always sends a request.
	 */
	public int RequestGetSensorAllConfigure(String device_id, long module_id, List<RFModuleInfo> l)
	{
		int re;
		int tmpRetry = 3;
		do {
			String urlstring = this.getUserSysUrl() + "/camera_control/" + device_id + "/" + "get_module_all_configure";
			urlstring += "?";
			urlstring += "module_id=" + module_id;

			HttpGet request = new HttpGet(urlstring);

			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
			try {
				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(30000)
						.setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000)
						.build();
				request.setConfig(requestConfig);
				response = mHttpClient.execute(request);

				// The body is not read on a non-200 status, so http_entity stays null when close
				// runs.
				if (200 != response.getStatusLine().getStatusCode()) {  //服务器返回错误
					re = -10;
				} else {
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					JSONObject jsonO = new JSONObject(JsonResult);
					re = jsonO.getInt("result");
					// The fields from alarmVoice through model are required. Any missing one
					// yields -15 and nothing is added.
					if (re == 0) {
						RFModuleInfo info = new RFModuleInfo();
						info.setAlarmVoice(jsonO.getInt("alarmVoice"));
						info.setChannel(jsonO.getInt("channel"));
						info.setEmail(jsonO.getInt("email"));
						info.setEnable(jsonO.getInt("enable"));
						info.setID(jsonO.getInt("id"));
						info.setOnOff(jsonO.getInt("onOff"));
						info.setRecord(jsonO.getInt("record"));
						// The JSON key "type" fills the category.
						info.setCategory(jsonO.getInt("type"));
						info.setModel(jsonO.getString("model"));

						// opt only returns null for an absent key. An explicit JSON null makes
						// getJSONObject throw, which gives -15. Inside ptztrack, enable, x and y
						// are all required.
						if (jsonO.opt("ptztrack") != null) {
							RFModuleInfo.PTZTrack ptztrack = new RFModuleInfo.PTZTrack();
							ptztrack.setEnable(jsonO.getJSONObject("ptztrack").getInt("enable"));
							ptztrack.setX(jsonO.getJSONObject("ptztrack").getInt("x"));
							ptztrack.setY(jsonO.getJSONObject("ptztrack").getInt("y"));
							info.setPtztrack(ptztrack);
						}

						// delay and plan are optional and are left unset when absent. An explicit
						// null for either throws, giving -15.
						if (jsonO.opt("delay") != null) {
							info.setDelay(jsonO.getInt("delay"));
						}
						if (jsonO.opt("plan") != null) {
							info.setPlan(jsonO.getInt("plan"));
						}

						l.add(info);
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				re = -10;
			} catch (IOException e) {
				e.printStackTrace();
				re = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15;
			} finally {
				this.close(http_entity, request, response);
			}

			this._ProcessResult(re);

			tmpRetry--;
			// session errors: log in again and restart the retries
			if ((re == -1113)
					|| (re == -1114)
					|| (re == -1116)
					|| (re == -1117)) {
				try {
					Thread.sleep(1000);   // 休眠1秒
				} catch (Exception e) {
				}

				int retValueLogin = this.RequestLogin(mUserID, mUserPass, mCountry);
				if (retValueLogin == 0) {
					tmpRetry = 3;
				}
			}
		} while ((tmpRetry == 3) || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) || (tmpRetry >= 2 && (re == -1111 || re == -1112 || re == -1118 || re == -1120 || re == -1122
				|| re == -1123 || re == -1124 || re == -1127 || re == -1128 || re == -1132 || re == -1133
				|| re == -1141 || re == -1142 || re == -1146)));

		return re;
	}
}
