package com.ralnoria.cam_ctrl;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import my.fun.cam.thinkure.MyCloseableHttpClient;
import my.fun.cam.thinkure.ValtaBexApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every Request method retries in the same loop. Transport, status and parse failures (-10, -14,
 * -15) get up to four attempts. The listed server codes get two attempts. A successful re-login
 * after -1113, -1114, -1116 or -1117 restarts the budget.
 */
public class CameraCtrlClient {
	private String mSecretKey;
	private MyCloseableHttpClient mHttpClient;
	private String mUserID;         // 用户ID
	private String mUserPass;         // 用户密码
	private String mCountry;
	
	/**
	 * Posts a signed form update for one alarm scene and returns the server "result" code, or a
	 * negative local code. Signature failures return at once, without any retry.
	 */
	public int RequestUpdateAlarmScene(AlarmSceneInfo alarmScene) {
		int        ret;
		int      sig_ret;
		int      retry_cnt=3;
		do {
			String urlstring = String.format("%s" + "/camera_control/user_context/update_alarm_scene", getUserSysUrl());
			HttpPost request = new HttpPost(urlstring);

			List <BasicNameValuePair> params = new ArrayList <BasicNameValuePair>(); 
			// The same timestamp goes into the form field and into the signed message, so the
			// server can recompute the signature; both must come from this one Date.
			Date d=new Date();
			params.add(new BasicNameValuePair("timestamp",Long.toString(d.getTime())));

			params.add(new BasicNameValuePair("scene_id", String.valueOf(alarmScene.getScene_id())));
			// The optional fields are sent only when they are non-null.
			if (alarmScene.getScene_alias() != null)
				params.add(new BasicNameValuePair("scene_alias", alarmScene.getScene_alias()));
			if (alarmScene.getScene_desc() != null)
				params.add(new BasicNameValuePair("scene_desc", alarmScene.getScene_desc()));
			if (alarmScene.getModule_status() != null)
				params.add(new BasicNameValuePair("module_status", alarmScene.getModule_status()));

			//计算签名
			String msg = String.valueOf(alarmScene.getScene_id())+alarmScene.getScene_alias()+alarmScene.getScene_desc()+alarmScene.getModule_status()+Long.toString(d.getTime());
			// The value here is only a placeholder. Every path below either returns or assigns ret
			// before it is read.
			ret=-13;
			sig_ret = 0;
			try {
				// The key bytes use the platform default charset.
				String signature = _compute_signature(msg, mSecretKey.getBytes());
				params.add(new BasicNameValuePair("signature", signature)); // 签名
			} catch (InvalidKeyException e1) {
				sig_ret = -13;
			} catch (NoSuchAlgorithmException e1) {
				sig_ret = -11;
			}
			if (0 != sig_ret) {
				return sig_ret;
			}
			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				request.setEntity(entity);
				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(30000).setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000).build();
				request.setConfig(requestConfig);
				// One immediate resend on a connection error. If the second attempt also throws,
				// it falls through to the outer catch blocks.
				try {
					response = mHttpClient.execute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.execute(request);
				}
				if (HttpStatus.SC_OK != response.getStatusLine()
						.getStatusCode()) {
					ret = -10;
				} else {
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("e", "myu",
							"CheckSpeed RequestRFModulePhoto JsonResult"
									+ JsonResult);
					JSONObject jsonO = new JSONObject(JsonResult);
					// A 200 response still carries the server's own code in "result". 0 means
					// success, and it drives the retry loop like a local code.
					ret = jsonO.getInt("result");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				ret = -10;
			} catch (IOException e) {
				e.printStackTrace();
				ret = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				ret = -15;
			} finally {
				// Releases the entity, request and response on every path, including when response
				// is still null.
				close(http_entity, request, response);
			}
			_ProcessResult(ret);
			// The budget starts at 3 and is decremented after each attempt. 3 then only reappears
			// when a re-login resets it. For example, a -14 loops at 2, 1 and 0, and stops at -1,
			// which is four attempts.
			retry_cnt -- ;
			// These codes lead to a pause and a fresh login with the stored credentials. If the
			// login returns 0, retry_cnt goes back to 3, and the condition below always loops
			// again.
			if ((ret == -1113) || (ret == -1114) || (ret == -1116)|| (ret == -1117)) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {

				}
				int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
				if (retValueLogin == 0)
					retry_cnt = 3;
			}
		} while ((retry_cnt == 3) || ((retry_cnt>=0) && ((ret==-10)||(ret ==-14) || (ret==-15)))
			|| ((retry_cnt>=2) && ((ret == -1111) || (ret == -1112) || (ret == -1118) || (ret == -1120) || (ret == -1122) ||
			(ret == -1123) || (ret == -1124) || (ret == -1127) || (ret == -1128) || (ret == -1132) || (ret == -1133) || (ret == -1141)|| (ret == -1142)||(ret ==-1146)))
			);
		return ret;

	}
	
	/**
	 * Fetches the alarm scenes and appends one AlarmSceneInfo per entry to the caller's list. The
	 * list is only added to, never cleared here, on every attempt that gets result 0.
	 */
	public int RequestGetAlarmSceneList(List<AlarmSceneInfo> list) {
		int      ret;
		int      retry_cnt=3;
		do{
			String urlstring = String.format("%s" + "/camera_control/user_context/get_alarm_scene", getUserSysUrl());
			HttpGet request = new HttpGet(urlstring);
			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
			try {
				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(30000).setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000).build();
				request.setConfig(requestConfig);
				try {
					response = mHttpClient.execute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response=mHttpClient.execute(request);
				}
				if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
					ret = -10;
				} else {				
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					JSONObject jsonO = new JSONObject(JsonResult);
					ret = jsonO.getInt("result");
					// "scene_list" and each entry's four fields are required when result is 0. A
					// missing key raises JSONException, which gives -15 and a retry.
					if(ret==0){
						JSONArray arr = jsonO.getJSONArray("scene_list");
						int len=arr.length();
						for (int i=0;i<len;i++){
							JSONObject tmp  = arr.getJSONObject(i);
							AlarmSceneInfo info = new AlarmSceneInfo();
							info.setScene_id(tmp.getInt("scene_id"));
							info.setScene_alias(tmp.getString("scene_alias"));
							info.setScene_desc(tmp.getString("scene_desc"));
							info.setModule_status(tmp.getString("module_status"));
							list.add(info);
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				ret = -10;
			} catch (IOException e) {
				e.printStackTrace();
				ret = -14;
			}catch (JSONException e) {
				e.printStackTrace();
				ret = -15;
			} finally {
				close(http_entity, request, response);
			}
			_ProcessResult(ret);
			retry_cnt--;
			if ((ret == -1113) || (ret == -1114) || (ret == -1116)|| (ret == -1117)) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {

				}
				int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
				if (retValueLogin == 0)
					retry_cnt = 3;
			}
		}while ((retry_cnt == 3) || ((retry_cnt>=0) && ((ret==-10)||(ret ==-14) || (ret==-15)))
			|| ((retry_cnt>=2) && ((ret == -1111) || (ret == -1112) || (ret ==-1118) || (ret == -1120) || (ret == -1122) ||
			(ret == -1123) || (ret == -1124) || (ret == -1127) || (ret == -1128) || (ret == -1132) || (ret == -1133) || (ret == -1141) || (ret == -1142)
			|| (ret ==-1146)))
			);
		return ret;
	}

	/**
	 * Downloads one RF module photo for the model and appends the decoded Bitmap to bitmaps. ret
	 * stays 0 unless an error path sets it, because this endpoint returns image bytes, not a JSON
	 * result.
	 */
	public int RequestRFModulePhoto(String model,List<Bitmap> bitmaps) {
		ValtaBexApplication.MyLog("e", "myu", "CheckSpeed RequestRFModulePhoto");
		int      retry_cnt=3;
		int      ret = 0;
		do{
			String urlstring = String.format(
					"%s" + "/camera_control/get_rf_module_photo",
					getUserSysUrl());
			// model is appended raw, without URL encoding.
			urlstring += "?model="
					+ model;
			ValtaBexApplication.MyLog("mlog", "myu", "CheckSpeed RequestRFModulePhoto urlstring" + urlstring);
			HttpGet request = new HttpGet(urlstring);
			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
			try {
				RequestConfig requestConfig = RequestConfig
						.custom()
						.setSocketTimeout(30000).setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000).build();
				request.setConfig(requestConfig);
				try {
					response = mHttpClient.execute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.execute(request);
				}
				if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
					ret = -10;
				} else {
					http_entity = response.getEntity();

					InputStream is = http_entity.getContent();
					// BitmapFactory.decodeStream returns null for data it cannot decode. That null
					// is still added to the list.
					Bitmap tmp = BitmapFactory.decodeStream(is);
					bitmaps.add(tmp);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				ret = -10;
			} catch (IOException e) {
				e.printStackTrace();
				ret = -14;
			}  finally {
				close(http_entity, request, response);
			}
			_ProcessResult(ret);
			ValtaBexApplication.MyLog("mlog", "myu", "CheckSpeed RequestRFModulePhoto re" + ret);
			retry_cnt--;
			if ((ret == -1113) || (ret == -1114) || (ret == -1116)|| (ret == -1117)) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {

				}
				int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
				if (retValueLogin == 0)
					retry_cnt = 3;
			}
		}while((retry_cnt == 3) || ((retry_cnt>=0) && ((ret==-10)||(ret ==-14) || (ret==-15)))
			|| ((retry_cnt>=2) && ((ret == -1111) || (ret == -1112) || (ret ==-1118) || (ret == -1120) || (ret == -1122) ||
			(ret == -1123) || (ret == -1124) || (ret == -1127) || (ret == -1128) || (ret == -1132) || (ret == -1133) || (ret == -1141) || (ret == -1142)
			|| (ret ==-1146)))
			);
	    return ret;
	}

	/**
	 * Returns a DeviceAbilityResult whose result field holds the last attempt's code. The
	 * capability fields are filled only on a 200 response.
	 */
	public DeviceAbilityResult RequestDeviceAbility(String camId, String version) {
		DeviceAbilityResult result = new DeviceAbilityResult();
		int ret;
		int      retry_cnt=3;
		do{
			String urlstring = getUserSysUrl() + "/camera_control/" + camId + "/dev_ability?version=" + version;
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDeviceAbility " + urlstring);
			HttpGet request = new HttpGet(urlstring);
			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
			try {
				// 通过设置请求参数超时根据情况设置
				RequestConfig requestConfig = RequestConfig
						.custom()
						.setSocketTimeout(30000).setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000).build();
				request.setConfig(requestConfig);
				try {
					response = mHttpClient.execute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					response = mHttpClient.execute(request);
				}
				// On a non-200 response the body is read only for logging. The outcome is always
				// -10.
				if (HttpStatus.SC_OK != response.getStatusLine()
						.getStatusCode()) {

					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestDeviceAbility camId JsonResult "
									+ JsonResult);

					ret = -10;
				} else {
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestDeviceAbility  JsonResult " + camId + " "
									+ JsonResult);

					JSONObject jsonO = new JSONObject(JsonResult);
					ret = jsonO.getInt("result");
					// ptzflag, moduleFlag and localStoreFlag are required. Any one missing turns
					// the whole call into -15.
					result.setPTZFlag(jsonO.getInt("ptzflag"));
					result.setModuleFlag(jsonO.getInt("moduleFlag"));
					result.setLocalStoreFlag(jsonO.getInt("localStoreFlag"));
					// The presence of connectionQuality gates timeZone and country. A null
					// timeZone becomes 0.0, but country is then required.
					if(jsonO.opt("connectionQuality")!=null){
						result.setConnectionQuality(jsonO.getInt("connectionQuality"));
						if(jsonO.isNull("timeZone"))
							result.setTimeZone(0.0);
						else
							result.setTimeZone(jsonO.getDouble("timeZone"));
						result.setCountry(jsonO.getString("country"));
					}
					// The remaining fields are optional. When a field is absent, its setter is not
					// called.
					if(jsonO.opt("model")!=null){
						result.setModel(jsonO.getString("model"));
					}
					if(jsonO.opt("device_type")!=null){
						result.setDevice_type(jsonO.getInt("device_type"));
					}
					if (jsonO.opt("auto_timezone")!=null)
						result.setAuto_timezone(jsonO.getInt("auto_timezone"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				ret = -10;
			} catch (IOException e) {
				e.printStackTrace();
				ret = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				ret = -15;
			} finally {
				close(http_entity, request, response);
			}
			_ProcessResult(ret);
		    // This is set on every attempt, so the returned object reflects only the final
		    // attempt.
		    result.setResult(ret);
			retry_cnt--;
			if ((ret == -1113) || (ret == -1114) || (ret == -1116)|| (ret == -1117)) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {

				}
				int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
				if (retValueLogin == 0)
					retry_cnt = 3;
			}
		}while((retry_cnt == 3) || ((retry_cnt>=0) && ((ret==-10)||(ret ==-14) || (ret==-15)))
			|| ((retry_cnt>=2) && ((ret == -1111) || (ret == -1112) || (ret ==-1118) || (ret == -1120) || (ret == -1122) ||
			(ret == -1123) || (ret == -1124) || (ret == -1127) || (ret == -1128) || (ret == -1132) || (ret == -1133) || (ret == -1141) || (ret == -1142)
			|| (ret ==-1146)))
			);
		return result;
	}
	
	/**
	 * Reads the device arm status and appends it to arm_status as a decimal string. Every
	 * successful attempt adds one entry.
	 */
	public int RequestDevArmStatus(final String camId, ArrayList<String> arm_status) {
		int ret;
		int      retry_cnt=3;
		do {
			String urlstring = this.getUserSysUrl() + "/camera_control/" + camId
					+ "/" + "get_dev_arm_status";
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDevArmStatus " + urlstring);
			HttpGet request = new HttpGet(urlstring);
			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
			try {
				// 通过设置请求参数超时根据情况设置
				RequestConfig requestConfig = RequestConfig
						.custom()
						.setSocketTimeout(30000).setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000).build();
				request.setConfig(requestConfig);
				try {
					response = mHttpClient.execute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					response = mHttpClient.execute(request);
				}
				if (HttpStatus.SC_OK != response.getStatusLine()
						.getStatusCode()) {

					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestDevArmStatus camId JsonResult "
									+ JsonResult);

					ret = -10;
				} else {
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog", "myu",
							"RequestDevArmStatus  JsonResult " + camId + " "
									+ JsonResult);

					JSONObject jsonO = new JSONObject(JsonResult);
					ret = jsonO.getInt("result");
					// arm_status must be an integer in the JSON. If it is missing or not numeric,
					// the call gives -15.
					int jsonArmStatus = jsonO.getInt("arm_status");
					String stringArmStatus = jsonArmStatus + "";
					arm_status.add(stringArmStatus);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				ret = -10;
			} catch (IOException e) {
				e.printStackTrace();
				ret = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				ret = -15;
			} finally {
				close(http_entity, request, response);
			}
			_ProcessResult(ret);
			retry_cnt--;
			if ((ret == -1113) || (ret == -1114) || (ret == -1116)|| (ret == -1117)) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {

				}
				int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
				if (retValueLogin == 0)
					retry_cnt = 3;
			}
		}while((retry_cnt == 3) || ((retry_cnt>=0) && ((ret==-10)||(ret ==-14) || (ret==-15)))
			|| ((retry_cnt>=2) && ((ret == -1111) || (ret == -1112) || (ret ==-1118) || (ret == -1120) || (ret == -1122) ||
			(ret == -1123) || (ret == -1124) || (ret == -1127) || (ret == -1128) || (ret == -1132) || (ret == -1133) || (ret == -1141) || (ret == -1142)
			|| (ret ==-1146)))
			);
		return ret;
	}

	// cam_id 摄像机的ID，也就是设备ID
	public int RequestEnableDeviceChannelModule(String cam_id, int channel,
											  boolean enable, String shared_userid, String shared_passwd ) {
		int sig_ret;
		int ret;
		ValtaBexApplication.MyLog("e","myu","RequestEnableDeviceChannelModule "+cam_id+" "+channel);
		int      retry_cnt=3;
		do {
			String urlstring = this.getUserSysUrl() + "/camera_control/"
					+ cam_id + "/" + "enable_channel_all_module";
			ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceChannelModule urlstring " + urlstring);
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			Date d = new Date();
			params.add(new BasicNameValuePair("timestamp", Long
					.toString(d.getTime())));

			params.add(new BasicNameValuePair("channel", String.valueOf(channel)));
			params.add(new BasicNameValuePair("enable", enable ? "1" : "0"));
			if(shared_userid!= null)
				params.add(new BasicNameValuePair("user_id", shared_userid));

			// 计算签名
			ret = -13;
			sig_ret = 0;
			try {
				// The signed message is cam_id, then enable as 1 or 0, then channel, then the
				// timestamp, in that order. user_id is sent but is not part of the signature.
				String msg = cam_id + (enable ? "1" : "0") + String.valueOf(channel)
						+ Long.toString(d.getTime());
				String secretKey;
				if(shared_userid!= null)
				{
					// An encoding failure inside compute_pass_secret comes out as -12 through the
					// catch below.
					secretKey = compute_pass_secret(shared_passwd);
				}else{
					secretKey = mSecretKey;
				}
				String signature = _compute_signature(msg,
						secretKey.getBytes());
				params.add(new BasicNameValuePair("signature", signature)); // 签名
			} catch (InvalidKeyException e1) {
				sig_ret = -13;
			} catch (NoSuchAlgorithmException e1) {
				sig_ret = -11;
			} catch (UnsupportedEncodingException e) {
				sig_ret = -12;
			}
			if (0 != sig_ret) {
				return sig_ret;
			}

			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						"UTF-8");
				// EntityUtils.toString reads the form entity here only to log it. A
				// UrlEncodedFormEntity can be read repeatedly, so the request still sends the full
				// body.
				ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceChannelModule urlstring entity " + urlstring + " " + EntityUtils.toString(entity));
				request.setEntity(entity);
				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(30000).setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000).build();
				request.setConfig(requestConfig);
				try {
					response = mHttpClient.execute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					response=mHttpClient.execute(request);
				}
				// A non-200 response is logged and reported as -10. Its body is not parsed for a
				// result code.
				if (HttpStatus.SC_OK != response.getStatusLine()
						.getStatusCode()) {
					ret = -10;
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog", "myu", "JsonResult " + JsonResult);
				} else {
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					JSONObject jsonO = new JSONObject(JsonResult);
					ret = jsonO.getInt("result");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ret = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				ret = -10;
			} catch (IOException e) {
				e.printStackTrace();
				ret = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				ret = -15;
			}
			finally {
				close(http_entity, request, response);
			}
			_ProcessResult(ret);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestEnableDeviceChannelModule ret " + cam_id + " " + channel + " " + ret);
			retry_cnt--;
			if ((ret == -1113) || (ret == -1114) || (ret == -1116)|| (ret == -1117)) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {

				}
				int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
				if (retValueLogin == 0)
					retry_cnt = 3;
			}
		}while((retry_cnt == 3) || ((retry_cnt>=0) && ((ret==-10)||(ret ==-14) || (ret==-15)))
			|| ((retry_cnt>=2) && ((ret == -1111) || (ret == -1112) || (ret ==-1118) || (ret == -1120) || (ret == -1122) ||
			(ret == -1123) || (ret == -1124) || (ret == -1127) || (ret == -1128) || (ret == -1132) || (ret == -1133) || (ret == -1141) || (ret == -1142)
			|| (ret ==-1146)))
			);
		return ret;
	}

}
