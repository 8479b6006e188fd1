package com.ralnoria.usersysclient;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import my.fun.cam.thinkure.MyHttpClient;
import my.fun.cam.thinkure.ValtaBexApplication;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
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

/**
 * 实现用户云的主要接口，即通过 HTTP 协议与服务器交互、通过 Java JSON API 解析 JSON 数据 <br>
 * 联网操作是同步的，请在子线程中调用，不要在主线程中调用 <br>
 */
public class UserSysClient {
	private String mUserID;
	private String mUserPass;
	private String mPhoneKey;
	private String mCountry;
	private List<UserDetail> m_SharedUserList;
	private MyHttpClient mHttpClient;// Use HTTP Client
	private HttpRequestBase mCurrentRequest;

    /**
     * Sends the device's name, address and descriptor as one JSON string in the "dev_ex_info" form
     * field, next to "dev_id". Only non-null arguments become JSON keys, so passing all three as
     * null sends "{}". Returns the server's "result" code or a local negative code, and retries
     * with the same rules as the other requests.
     */
    public synchronized int RequestUpdateDeviceExInfo(String dev_id, String dev_name, String dev_addr, String dev_backup){
		int tmpRetry = 3;
		int re;
		do {
			String urlstring = getUserSysUrl() + "/dev_detail_update.do";
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("dev_id", dev_id));
			JSONObject json = new JSONObject();
			try{
				if(dev_name != null){
					json.put("dev_name", dev_name);
				}
				if(dev_addr != null){
					json.put("dev_address", dev_addr);
				}
				if (dev_backup != null){
					json.put("dev_discriptor", dev_backup);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return -15;
			}
			String dev_ex_info = json.toString();
			params.add(new BasicNameValuePair("dev_ex_info", dev_ex_info));
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						HTTP.UTF_8);
				// UrlEncodedFormEntity holds its body as a string and is repeatable, so reading it
				// for the log leaves it usable for setEntity.
				ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateDeviceExInfo entity " + EntityUtils.toString(entity));
				request.setEntity(entity);
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, 30 * 1000);
				HttpConnectionParams.setSoTimeout(http_params, 30 * 1000);
				request.setParams(http_params);
				mCurrentRequest = request;
				HttpResponse response = null;
				try{
					// One immediate resend on IOException, inside the same attempt. If the resend
					// also throws, the outer catch turns it into -14 for this attempt.
					response = mHttpClient.MyExecute(request);
				}catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
				// Any non-200 status counts as -10 here, so it takes the network retry path rather
				// than the single-retry path.
				if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
						re = -10;
				} else {
					String JsonResult = EntityUtils.toString(response.getEntity());
					JSONObject jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re = -12;
			} catch (ClientProtocolException e) {
				re = -10;
				e.printStackTrace();
			} catch (IOException e) {
				re = -14;
				e.printStackTrace();
			} catch (JSONException e) {
				re = -15;
				e.printStackTrace();
			}
			// Every attempt's code goes through _ProcessResult, including failed ones and ones
			// that will be retried.
			_ProcessResult(re);
			// The count drops before the loop test, so after the first attempt tmpRetry is 2. The
			// "tmpRetry == 3" clause is therefore true only after a relogin reset it.
			tmpRetry--;
			// -113 and -114 trigger a relogin after a 1 s pause. Only a login result of 0 or -129
			// resets the count and forces another attempt. Otherwise the loop ends, because
			// neither code is in the retry lists.
			if((re == -113) || (re == -114)){
				try {
					Thread.sleep(1000);
				}catch (Exception e){;}
				// The relogin reuses the credentials held in the fields. It runs on the same
				// thread, and the method is synchronized, so the login call happens under the same
				// lock.
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(retValueLogin == 0 || retValueLogin == -129) {
					tmpRetry = 3;//发送登录请求成功则重置重发次数
				}
			}

		}while((tmpRetry == 3)//第一次或者登录成功重置重发次数、或者
				|| ((tmpRetry >= 0) && ((re == -10) || (re == -14) || (re == -15) ))//网络问题、数据解析问题重发三次
				|| ((tmpRetry >= 2) && ((re == -102) || (re == -105) || (re == -106) || (re == -107)
						|| (re == -116) || (re == -118) || (re == -121) || (re == -123)
						|| (re == -124) || (re == -125) || (re == -128)  || (re == -130)
						|| (re == -131) || (re == -132) || (re == -137)))//这些错误码再重发一次
		);
		// The last attempt's code is returned as is. 0 means success.
		return re;
	};

	/**
	 * 向服务器发送删除设备的请求
	 * @param dev_id
	 * @param dev_key
	 * @return 0:成功，其他为错误码
	 */
	public synchronized int RequestDelDevice(String dev_id, String dev_key){
		int tmpRetry = 3;
		int re;
		do {
			String urlstring = getUserSysUrl() + "/del_device.do";
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("dev_id", dev_id));
			params.add(new BasicNameValuePair("dev_key", dev_key));
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						HTTP.UTF_8);
				request.setEntity(entity);
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, 30 * 1000);
				HttpConnectionParams.setSoTimeout(http_params, 30 * 1000);
				request.setParams(http_params);
				mCurrentRequest = request;
				HttpResponse response = null;
				try{
					response = mHttpClient.MyExecute(request);
				}catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
				if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
					//服务器问题
					re = -10;
				} else {
					String JsonResult = EntityUtils.toString(response.getEntity());
					JSONObject jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re = -12;
			} catch (ClientProtocolException e) {
				re = -10;
				e.printStackTrace();
			} catch (IOException e) {
				re = -14;
				e.printStackTrace();
			} catch (JSONException e) {
				re = -15;
				e.printStackTrace();
			}
			_ProcessResult(re);
			tmpRetry--;
			if((re == -113) || (re == -114)){
				try {
				// Any exception from the sleep, including interruption, is swallowed, and the
				// relogin still runs.
				Thread.sleep(1000);}catch (Exception e){;}
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(retValueLogin == 0 || retValueLogin == -129) {
					tmpRetry = 3;//发送登录请求成功则重置重发次数
				}
			}

		}while((tmpRetry == 3)//第一次或者登录成功重置重发次数、或者
				|| ((tmpRetry >= 0) && ((re == -10) || (re == -14) || (re == -15) ))//网络问题、数据解析问题重发三次
				|| ((tmpRetry >= 2) && ((re == -102) || (re == -105) || (re == -106) || (re == -107)
						|| (re == -116) || (re == -118) || (re == -121) || (re == -123)
						|| (re == -124) || (re == -125) || (re == -128)  || (re == -130)
						|| (re == -131) || (re == -132) || (re == -137)))//这些错误码再重发一次
		);
		return re;
	};

	/**
	 * 向服务器发送分享设备给其他用户的请求
	 * @param dev_id
	 * @param user_id
	 * @param country
	 * @return 0:成功，其他为错误码
	 */
	public synchronized int RequestShareDeviceToOther(String dev_id, String user_id, String country){
		int tmpRetry = 3;
		int re;
		do {
			String urlstring = getUserSysUrl() + "/dev_share.do";
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("dev_id", dev_id));
			params.add(new BasicNameValuePair("user_id", user_id));
			params.add(new BasicNameValuePair("country", country));
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						HTTP.UTF_8);
				request.setEntity(entity);
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, 30 * 1000);
				HttpConnectionParams.setSoTimeout(http_params, 30 * 1000);
				request.setParams(http_params);
				mCurrentRequest = request;
				HttpResponse response = null;
				try{
					response = mHttpClient.MyExecute(request);
				}catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
				if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
					re = -10;
				} else {
					String JsonResult = EntityUtils.toString(response.getEntity());
					JSONObject jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re = -12;
			} catch (ClientProtocolException e) {
				re = -10;
				e.printStackTrace();
			} catch (IOException e) {
				re = -14;
				e.printStackTrace();
			} catch (JSONException e) {
				re = -15;
				e.printStackTrace();
			}
			_ProcessResult(re);
			tmpRetry--;
			if((re == -113) || (re == -114)){
				try {
					Thread.sleep(1000);
				}catch (Exception e){;}
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(retValueLogin == 0 || retValueLogin == -129) {
					tmpRetry = 3;//发送登录请求成功则重置重发次数
				}
			}

		}while((tmpRetry == 3)//第一次或者登录成功重置重发次数、或者
				|| ((tmpRetry >= 0) && ((re == -10) || (re == -14) || (re == -15) ))//网络问题、数据解析问题重发三次
				|| ((tmpRetry >= 2) && ((re == -102) || (re == -105) || (re == -106) || (re == -107)
						|| (re == -116) || (re == -118) || (re == -121) || (re == -123)
						|| (re == -124) || (re == -125) || (re == -128)  || (re == -130)
						|| (re == -131) || (re == -132) || (re == -137)))//这些错误码再重发一次
		);
		// -145 is turned into 0 only after the loop. Inside the loop it is neither retried nor a
		// success, so it ends the loop on the first attempt and is then reported as success.
		if(re == -145){//视为成功
			re = 0;
		}
		return re;
	};

	/**
	 * 向服务器发送取消分享设备给其他用户的请求
	 * @param dev_id
	 * @param user_id
	 * @return 0:成功，其他为错误码
	 */
	public synchronized int RequestUnShareDeviceToOther(String dev_id, String user_id){
		int tmpRetry = 3;
		int re;
		do {
			String urlstring = getUserSysUrl() + "/dev_share_del.do";
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("dev_id", dev_id));
			params.add(new BasicNameValuePair("user_id", user_id));
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						HTTP.UTF_8);
				request.setEntity(entity);
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, 30 * 1000);
				HttpConnectionParams.setSoTimeout(http_params, 30 * 1000);
				request.setParams(http_params);
				mCurrentRequest = request;
				HttpResponse response = null;
				try{
					response = mHttpClient.MyExecute(request);
				}catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
				if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
					re = -10;
				} else {
					String JsonResult = EntityUtils.toString(response.getEntity());
					JSONObject jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
				}
			} catch (UnsupportedEncodingException e) {
				re = -12;
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				re = -10;
				e.printStackTrace();
			} catch (IOException e) {
				re = -14;
				e.printStackTrace();
			} catch (JSONException e) {
				re = -15;
				e.printStackTrace();
			}
			_ProcessResult(re);
			tmpRetry--;
			if((re == -113) || (re == -114)){
				try {
					Thread.sleep(1000);
				}catch (Exception e){;}
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(retValueLogin == 0 || retValueLogin == -129) {
					tmpRetry = 3;//发送登录请求成功则重置重发次数
				}
			}

		}while((tmpRetry == 3)//第一次或者登录成功重置重发次数、或者
				|| ((tmpRetry >= 0) && ((re == -10) || (re == -14) || (re == -15) ))//网络问题、数据解析问题重发三次
				|| ((tmpRetry >= 2) && ((re == -102) || (re == -105) || (re == -106) || (re == -107)
						|| (re == -116) || (re == -118) || (re == -121) || (re == -123)
						|| (re == -124) || (re == -125) || (re == -128)  || (re == -130)
						|| (re == -131) || (re == -132) || (re == -137)))//这些错误码再重发一次
		);
		return re;
	};

	/**
	 * 接收删除设备分享给自己的请求
	 * @param dev_id
	 * @return 0:成功，其他为错误码
	 */
	public synchronized int RequestUnShareDeviceFromOther(String dev_id){
		int tmpRetry = 3;
		int re;
		do {
			String urlstring = getUserSysUrl() + "/del_share_dev.do";
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("dev_id", dev_id));
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						HTTP.UTF_8);
				request.setEntity(entity);
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, 30 * 1000);
				HttpConnectionParams.setSoTimeout(http_params, 30 * 1000);
				request.setParams(http_params);
				mCurrentRequest = request;
				HttpResponse response = null;
				try{
					response = mHttpClient.MyExecute(request);
				}catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
				if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
					re = -10;
				} else {
					String JsonResult = EntityUtils.toString(response.getEntity());
					JSONObject jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
				}
			} catch (UnsupportedEncodingException e) {
				re = -12;
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				re = -10;
				e.printStackTrace();
			} catch (IOException e) {
				re = -14;
				e.printStackTrace();
			} catch (JSONException e) {
				re = -15;
				e.printStackTrace();
			}
			_ProcessResult(re);
			tmpRetry--;
			if((re == -113) || (re == -114)){
				try {
					Thread.sleep(1000);
				}catch (Exception e){;}
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(retValueLogin == 0 || retValueLogin == -129) {
					tmpRetry = 3;//发送登录请求成功则重置重发次数
				}
			}

		}while((tmpRetry == 3)//第一次或者登录成功重置重发次数、或者
				|| ((tmpRetry >= 0) && ((re == -10) || (re == -14) || (re == -15) ))//网络问题、数据解析问题重发三次
				|| ((tmpRetry >= 2) && ((re == -102) || (re == -105) || (re == -106) || (re == -107)
						|| (re == -116) || (re == -118) || (re == -121) || (re == -123)
						|| (re == -124) || (re == -125) || (re == -128)  || (re == -130)
						|| (re == -131) || (re == -132) || (re == -137)))//这些错误码再重发一次
		);
		return re;
	};

	/**
	 * 请求己方拥有的设备的分享用户列表
	 * @param dev_id
	 * @return 0:成功，其他为错误码
	 */
	public synchronized int RequestDeviceSharedUserList(String dev_id){
		int tmpRetry = 3;
		// Initialised because every path below assigns re, but the structure differs from the
		// other methods.
		int re = 0;
		do{
			String urlstring = getUserSysUrl() + "/dev_share_list.do";
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("dev_id", dev_id));

			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						HTTP.UTF_8);
				request.setEntity(entity);
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, 30 * 1000);
				HttpConnectionParams.setSoTimeout(http_params, 30 * 1000);
				request.setParams(http_params);
				mCurrentRequest = request;
				HttpResponse response = null;
				try{
					response = mHttpClient.MyExecute(request);
				}catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
				// Unlike the other requests, HTTP status codes are mapped to server-style codes.
				// 401 and 411 become -113 and -114, so they reach the relogin branch. 500, 412 and
				// anything else land in the single-retry list.
				if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
					int code = response.getStatusLine().getStatusCode();
					if (code == 500){
						re = -131;//internal server error
					}else if(code == 401){
						re = -113;//UNAUTHORIZED
					}else if(code == 411){
						re = -114;
					}else if (code == 412){
						re = -132;
					} else {
						re = -131;
					}
				} else {
					String JsonResult = EntityUtils.toString(response.getEntity());
					JSONObject jsonObject = new JSONObject(JsonResult);
					JSONArray _list = jsonObject.getJSONArray("user_list");
					if(_list != null){
						// The list is cleared only once a 200 response has parsed as far as the
						// array. A failed request leaves the previous contents untouched.
						m_SharedUserList.clear();
						// Each entry needs "userId", "userName" and "lastmonitorTime". A missing
						// key throws JSONException (-15), leaving the entries added before it in
						// the list while the request is retried.
						for(int i = 0; i < _list.length(); i ++){
							JSONObject obj = (JSONObject)_list.getJSONObject(i);
							UserDetail u = new UserDetail();
							u.setUser_id(obj.getString("userId"));
							u.setUser_name(obj.getString("userName"));
							// The server sends seconds and UserDetail stores milliseconds. For
							// example, 1500000000 becomes 1500000000000.
							u.setUser_access_time(obj.getLong("lastmonitorTime")*1000);
							m_SharedUserList.add(u);
						}
						re = 0;
					}else{
						re = -15;
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re = -12;
			} catch (ClientProtocolException e) {
				re = -10;
				e.printStackTrace();
			} catch (IOException e) {
				re = -14;
				e.printStackTrace();
			} catch (JSONException e) {
				re = -15;
				e.printStackTrace();
			}
			_ProcessResult(re);
			tmpRetry --;
			if((re == -113) || (re == -114)){
				try {
					Thread.sleep(1000);
				}catch (Exception e){;}
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(retValueLogin == 0 || retValueLogin == -129) {
					tmpRetry = 3;//发送登录请求成功则重置重发次数
				}
			}

		}while((tmpRetry == 3)//第一次或者登录成功重置重发次数、或者
				|| ((tmpRetry >= 0) && ((re == -10) || (re == -14) || (re == -15) ))//网络问题、数据解析问题重发三次
				|| ((tmpRetry >= 2) && ((re == -102) || (re == -105) || (re == -106) || (re == -107)
						|| (re == -116) || (re == -118) || (re == -121) || (re == -123)
						|| (re == -124) || (re == -125) || (re == -128)  || (re == -130)
						|| (re == -131) || (re == -132) || (re == -137)))//这些错误码再重发一次
		);
		return re;
	};

	/*******************************用户告警信息相关*********************************/
	/**
	 * 向服务器发送告警注册请求
	 * @param ctx 注册类型、被注册设备ID及告警描述
	 * @return 0:成功(-141 与 142 也视为成功)，其他为错误码
	 */
	public int RequestAlarmRegister(AlarmRegisterContext ctx){
		int tmpRetry = 3;
		int re;
		do {
			String urlstring = getUserSysUrl() + "/request_alarm_register.do";
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// The register type is sent as a base-10 decimal string, for example 3 becomes "3".
			params.add(new BasicNameValuePair("notify_type", Integer
					.toString(ctx.getRegisterType(), 10)));// 注册类型
			params.add(new BasicNameValuePair("dev_id", ctx.getDeviceID()));// 设备ID
			try {
				// The descriptor is built inside the loop, so it is rebuilt on every attempt. A
				// JSONException returns -15 without retrying and without _ProcessResult.
				params.add(new BasicNameValuePair("detail", ctx
						.GetTargetDiscriptor()));// 相关告警任务相关项目描述
			} catch (JSONException e1) {
				e1.printStackTrace();
				return -15;
			}
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				request.setEntity(entity);
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, 30 * 1000);
				HttpConnectionParams.setSoTimeout(http_params, 30 * 1000);
				request.setParams(http_params);
				mCurrentRequest = request;
				HttpResponse response = null;
				try{
					response = mHttpClient.MyExecute(request);
				}catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
				if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
					re = -10;
				} else {
					// Only the "result" integer is read from the body. Any other fields in the
					// response are ignored.
					HttpEntity http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					JSONObject jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re = -12;
			} catch (ClientProtocolException e) {
				re = -10;
				e.printStackTrace();
			} catch (IOException e) {
				re = -14;
				e.printStackTrace();
			} catch (JSONException e) {
				re = -15;
				e.printStackTrace();
			}

			_ProcessResult(re);
			tmpRetry--;
			if((re == -113) || (re == -114)){
				try {
					Thread.sleep(1000);
				}catch (Exception e){;}
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(retValueLogin == 0 || retValueLogin == -129) {
					tmpRetry = 3;//发送登录请求成功则重置重发次数
				}
			}

		}while((tmpRetry == 3)//第一次或者登录成功重置重发次数、或者
				|| ((tmpRetry >= 0) && ((re == -10) || (re == -14) || (re == -15) ))//网络问题、数据解析问题重发三次
				|| ((tmpRetry >= 2) && ((re == -102) || (re == -105) || (re == -106) || (re == -107)
						|| (re == -116) || (re == -118) || (re == -121) || (re == -123)
						|| (re == -124) || (re == -125) || (re == -128)  || (re == -130)
						|| (re == -131) || (re == -132) || (re == -137)))//这些错误码再重发一次
		);

		// Both listed codes are reported as success after the loop. Neither is in the retry lists,
		// so either ends the loop after one attempt.
		if(re == -141 ||
				re == 142){

			re = 0;
		}
		return re;
	}


}
