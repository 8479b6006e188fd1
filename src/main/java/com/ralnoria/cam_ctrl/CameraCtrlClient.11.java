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
import my.fun.cam.thinkure.MyCloseableHttpClient;
import my.fun.cam.thinkure.ValtaBexApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraCtrlClient {
	private MyCloseableHttpClient mHttpClient;
	private String mSecretKey;
	private String mUserID;
	private String mUserPass;
	private String mCountry;
	
	/**
	 * 查询设备的操作历史记录
	 * module_id:     不为-1时，按该智能模块查询，为-1时，查询整个设备。
	 * from:        起始时间，可为null
	 * to:          截止时间，可为null
	 * req_type:   请求类型，可为null
	 * l:      返回查询结果
	 * @return                0: success；
	 *                        -10: HTTP Respond错误 / ClientProtocolException
 	 *                        -12: UnsupportedEncodingException
	 *                        -14: IOException
	 *                        -15: JSONException
	 *                        其他: 服务器返回的result
	 */
	public int RequestQueryDeviceOperationLog(String device_id, long module_id, Date from, Date to, Integer req_type, List<DeviceOperationLog>l)
	{
		int re = 0;
		int tmpRetry = 3;
		do{
			String urlstring = getUserSysUrl() + "/camera_control/get_device_op_log";
	    // "?t" opens the query string when there is no module_id, so every later parameter can
	    // start with "&".
	    urlstring += (module_id != -1)? "?module_id="+module_id : "?t";
	    // The server takes seconds: 1700000000123 ms becomes 1700000000.
	    urlstring += (from != null)? "&time_from="+from.getTime()/1000 : "";
	    if(from != null)
				ValtaBexApplication.MyLog("e", "myu", "RequestQueryDeviceOperationLog from"+from.toLocaleString());
			urlstring += (to != null)? "&time_to="+to.getTime()/1000 : "";
			if(to != null)
				ValtaBexApplication.MyLog("e", "myu", "RequestQueryDeviceOperationLog to"+to.toLocaleString());
			urlstring += (req_type != null)? "&request_type="+req_type : "";
			urlstring += "&device_id="+device_id;
			
			ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceOperationLog urlstring "+urlstring);
			HttpGet request = new HttpGet(urlstring);
	    /* 设置参数，发出请求并获得返回数据 */
			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;

			try{
        /* 读取请求到的经JSON编码后的字符串，生成JSONObject */
        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
        request.setConfig(requestConfig);      
			  response = mHttpClient.execute(request);
			  // On a non-200 status, the body is read only for logging and is never parsed. -10
			  // then makes the attempt retryable.
			  if(200 != response.getStatusLine().getStatusCode()){
					re = -10;
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceOperationLog JsonResult "+JsonResult);
				}else{
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);   
					ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryDeviceOperationLog JsonResult "+JsonResult);
					JSONObject jsonO = new JSONObject(JsonResult);
					re = jsonO.getInt("result");
					// The log list is appended only on result 0. Result 0 always ends the loop, so
					// entries are added once per call, after anything the caller already put in l.
					if(re == 0)
					{
						JSONArray log_list = jsonO.getJSONArray("log_list");
						for(int i = 0; i < log_list.length(); i++)
						{
							JSONObject tmp = log_list.getJSONObject(i);
							DeviceOperationLog d = new DeviceOperationLog();
							d.setId(tmp.getLong("id"));
							d.setDevice_id(tmp.getString("device_id"));
							d.setModule_id(tmp.getLong("module_id"));
							// The server value is passed to Date unchanged, so it is read as
							// milliseconds. That is a different unit from the time_from/time_to
							// seconds sent above.
							d.setOp_complete_time(new Date(tmp.getLong("op_complete_time")));
							d.setOp_recv_time(new Date(tmp.getLong("op_recv_time")));
							d.setOp_request_type(tmp.getInt("op_request_type"));
							d.setOp_request_detail(tmp.getString("op_request_detail"));
							d.setOp_source_type(tmp.getInt("op_source_type"));
							d.setOp_source_detail(tmp.getString("op_source_detail"));
							d.setOp_result(tmp.getInt("op_result"));
							d.setOp_result_detail(tmp.getString("op_result_detail"));
							l.add(d);
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace(); re = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace(); re = -10;
			} catch (IOException e) {
				e.printStackTrace(); re = -14;
			}catch (JSONException e) {
				e.printStackTrace();  re = -15;
			} finally{
				// Runs on every path, including exceptions, so a response or entity may still be
				// null here.
				close(http_entity, request, response);
			}
			// Called once per attempt with that attempt's code, before the retry decision.
			_ProcessResult(re);
			tmpRetry--;
			// These result codes trigger a re-login. Success resets tmpRetry to 3, so the next
			// pass is guaranteed and the counter restarts. That gives no upper bound if the server
			// keeps answering with these codes.
			if(re == -1113||re == -1114||re == -1116||re == -1117){
				try{
					// The pause before re-login; an interrupt is swallowed and the loop carries
					// on.
					Thread.sleep(1000);
				}catch(Exception e){
				}
				// Re-login uses the stored credentials. Its own result is not returned; only its
				// success decides whether tmpRetry resets.
				int retValueLogin = RequestLogin(mUserID,mUserPass,mCountry);
				if(retValueLogin == 0){
					tmpRetry = 3;
				}
				// In a do-while, continue jumps straight to the loop condition, not to the top of
				// the body.
				continue;
			}
		}while(tmpRetry==3||(tmpRetry>=0&&(re==-10||re==-14||re==-15))||(tmpRetry>=2&&(re==-1111||re==-1112||re==-1118||re == -1120||re==-1122||re==-1123||re==-1124||re==-1127||re==-1128||re==-1132||re==-1133||re==-1141||re==-1142||re==-1146)));
		return re;
	}
	/** 获取手机端取消布防的密码
	 * @param device_id   设备的ID
	 * @param    pin     存放pin码的List
	 * @return          0: success；
	 *                 -10: HTTP Respond错误 / ClientProtocolException
	 *                 -12: UnsupportedEncodingException
	 *                 -14: IOException
	 *                 -15: JSONException
	 *                 其他: 服务器返回的result
	 */

	public int RequestGetDisarmPin(String device_id,List<String>pin)
	{
		int re = 0;
		int tmpRetry = 3;
		do{
		// The URL is rebuilt on every pass, so a re-login that changes getUserSysUrl() takes
		// effect on the retry.
		String urlstring = getUserSysUrl() + "/camera_control/" + device_id + "/get_disarm_pin";
		HttpGet request = new HttpGet(urlstring);	
		/* 设置参数，发出请求并获得返回数据 */
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;

		try{
			/* 读取请求到的经JSON编码后的字符串，生成JSONObject */
			RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
  	  request.setConfig(requestConfig);      
			  response = mHttpClient.execute(request);
			  if(200 != response.getStatusLine().getStatusCode()){
					re = -10;
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
				}else{
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					JSONObject jsonO = new JSONObject(JsonResult);
					re = jsonO.getInt("result");
					// The pin is appended only on result 0, which ends the loop, so at most one
					// pin is added per call.
					if(re == 0){
				    pin.add(jsonO.getString("pin"));
				  }
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace(); re = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace(); re = -10;
			} catch (IOException e) {
				e.printStackTrace(); re = -14;
			}catch (JSONException e) {
				e.printStackTrace();  re = -15;
			} finally{
				close(http_entity, request, response);
			}
			_ProcessResult(re);
			tmpRetry--;
			if(re == -1113||re == -1114||re == -1116||re == -1117){
				try{
					Thread.sleep(1000);
				}catch(Exception e){
				}
				int retValueLogin = RequestLogin(mUserID,mUserPass,mCountry);
				if(retValueLogin == 0){
					tmpRetry = 3;
				}
				continue;
			}
		}while(tmpRetry==3||(tmpRetry>=0&&(re==-10||re==-14||re==-15))||(tmpRetry>=2&&(re==-1111||re==-1112||re==-1118||re == -1120||re==-1122||re==-1123||re==-1124||re==-1127||re==-1128||re==-1132||re==-1133||re==-1141||re==-1142||re==-1146)));
		return re;
	}
	/** 。设置取消布防密码
	 * @param device_id   设备的ID
	 * @param pin         取消布防的密码
	 * @return          0: success；
	 *                 -11: NoSuchAlgorithmException
	 *                 -13: InvalidKeyException
	 *                 -10: HTTP Respond错误 / ClientProtocolException
	 *                 -12: UnsupportedEncodingException
	 *                 -14: IOException
	 *                 -15: JSONException
	 *                 其他: 服务器返回的result     */

	public int RequestSetDisarmPin(String device_id, String pin)
	{
		int re = 0;
		int tmpRetry = 3;
		do{
		String urlstring = getUserSysUrl() + "/camera_control/"+device_id+"/"+"set_disarm_pin";
		HttpPost  request = new HttpPost (urlstring);
		// 建立一个NameValuePair数组，用于存储欲传送的参数
		List<BasicNameValuePair> params=new ArrayList<>();
		// One timestamp feeds both the timestamp field and the signed message. They must match for
		// the signature to cover what is sent.
		Date d = new Date();
		params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
		params.add(new BasicNameValuePair("pin", pin));

    try {
			// The signed message is device_id, then pin, then the timestamp in milliseconds, with
			// no separator. For example, device "A1", pin "1234" and time 1700000000123 give
			// "A112341700000000123".
			String msg = device_id + pin+Long.toString(d.getTime());
			String sig = _compute_signature(msg, mSecretKey.getBytes());
			params.add(new BasicNameValuePair("signature", sig));
		} catch (InvalidKeyException e1) {
			return -13;
		} catch (NoSuchAlgorithmException e1) {
			return -11;
		}		
		/* 添加Post参数 */
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;

		try{
		// Parameters are form-encoded as UTF-8, so non-ASCII pins or JSON text are sent as UTF-8
		// bytes.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8"); 
		request.setEntity(entity); 
		RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
	  request.setConfig(requestConfig);
	  // One immediate resend on an I/O failure during execute. A second failure is rethrown into
	  // the outer catch as -14, which the loop may retry again. A single call can therefore send
	  // this POST many times, each loop pass with a fresh timestamp and signature.
	  try {
			response = mHttpClient.execute(request);
		} catch (IOException e) {
			ValtaBexApplication.MyLog("e", "myu", "retry Request");	
			response = mHttpClient.execute(request);
		}
		if(200 != response.getStatusLine().getStatusCode()){
			re = -10;
			http_entity = response.getEntity();
		    String JsonResult = EntityUtils.toString(http_entity);
		    ValtaBexApplication.MyLog("e", "myu", "JsonResult "+JsonResult);
		}else{
			http_entity = response.getEntity();
			String JsonResult = EntityUtils.toString(http_entity);
			JSONObject jsonO = new JSONObject(JsonResult);
			re = jsonO.getInt("result");
		}

		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace(); re = -12;
	     } catch (ClientProtocolException e) {
	    	 e.printStackTrace(); re = -10;
	     } catch (IOException e) {
	    	 e.printStackTrace(); re = -14;
	     }catch (JSONException e) {
				e.printStackTrace();  re = -15;
		 } finally{
		    close(http_entity, request, response);
	     }
			_ProcessResult(re);
			tmpRetry--;
			if(re == -1113||re == -1114||re == -1116||re == -1117){
				try{
					Thread.sleep(1000);
				}catch(Exception e){
				}
				int retValueLogin = RequestLogin(mUserID,mUserPass,mCountry);
				if(retValueLogin == 0){
					tmpRetry = 3;
				}
				continue;
			}
		}while(tmpRetry==3||(tmpRetry>=0&&(re==-10||re==-14||re==-15))||(tmpRetry>=2&&(re==-1111||re==-1112||re==-1118||re == -1120||re==-1122||re==-1123||re==-1124||re==-1127||re==-1128||re==-1132||re==-1133||re==-1141||re==-1142||re==-1146)));
		return re;

	}
    /** 。获取终端存储设备的信息
	 * @param device_id   设备的ID
	 * @param l           返回查询结果
	 * @return          0: success；
	 *                 -10: HTTP Respond错误 / ClientProtocolException
	 *                 -12: UnsupportedEncodingException
	 *                 -14: IOException
	 *                 -15: JSONException
	 *                 其他: 服务器返回的result     */

	public int RequestGetExtStorage(String device_id, List<DevExternalStorageResult>l)
	{
		int re = 0;
		int tmpRetry = 3;
		do{
		String urlstring = getUserSysUrl() + "/camera_control/"+device_id+"/get_dev_external_storage";	
		ValtaBexApplication.MyLog("mlog", "myu", "RequestGetExtStorage urlstring "+urlstring);
		HttpGet request = new HttpGet(urlstring);	
		/* 设置参数，发出请求并获得返回数据 */
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;

		try{
			RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
  	  request.setConfig(requestConfig);      
			  response = mHttpClient.execute(request);
			  if(200 != response.getStatusLine().getStatusCode()){
					re = -10;
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetExtStorage JsonResult "+JsonResult);
				}else{
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetExtStorage JsonResult "+JsonResult);
					JSONObject jsonO = new JSONObject(JsonResult);
					re = jsonO.getInt("result");
					if(re == 0)
					{
						DevExternalStorageResult tmpResult = new DevExternalStorageResult();
						// result is always 0 here, since this branch runs only when the parsed
						// result is 0.
						tmpResult.result = jsonO.getInt("result");
						tmpResult.LocalStoreStatus = jsonO.getInt("localStoreStatus");
						tmpResult.TotalSize = jsonO.getLong("totalSize");
						tmpResult.FreeSize = jsonO.getLong("freeSize");

						// A single storage record is appended per successful call.
						l.add(tmpResult);
					}
				}
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace(); re = -12;
			} catch (ClientProtocolException e) {
				e.printStackTrace(); re = -10;
			} catch (IOException e) {
				e.printStackTrace(); re = -14;
			}catch (JSONException e) {
				e.printStackTrace();  re = -15;
			} finally{
				close(http_entity, request, response);
			}
			_ProcessResult(re);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetExtStorage re "+re);
			tmpRetry--;
			if(re == -1113||re == -1114||re == -1116||re == -1117){
				try{
					Thread.sleep(1000);
				}catch(Exception e){
				}
				int retValueLogin = RequestLogin(mUserID,mUserPass,mCountry);
				if(retValueLogin == 0){
					tmpRetry = 3;
				}
				continue;
			}
		}while(tmpRetry==3||(tmpRetry>=0&&(re==-10||re==-14||re==-15))||(tmpRetry>=2&&(re==-1111||re==-1112||re==-1118||re == -1120||re==-1122||re==-1123||re==-1124||re==-1127||re==-1128||re==-1132||re==-1133||re==-1141||re==-1142||re==-1146)));
		return re;
	}

	/** 设置报警联系人:
	 * @param device_id   设备的ID
	 * @param phone      报警联系人列表，空号码以"null"上传
	 * @return           0:success;
	 *                   -11: NoSuchAlgorithmException
	 *                   -13: InvalidKeyException
	 *                   -10: HTTP Respond错误 / ClientProtocolException
	 *                   -12: UnsupportedEncodingException
	 *                   -14: IOException
	 *                   -15: JSONException
	 *                   其他: 服务器返回的result
	 */
	 public int RequestSetAlarmPhone(String device_id, List<AlarmPhoneContext>phone) throws JSONException
	{
		int re = 0;
		int tmpRetry = 3;

		do{
		String urlstring = getUserSysUrl() + "/camera_control/"+device_id+"/"+"set_alarm_phone";
		JSONObject obj = new JSONObject();
		JSONArray arr = new JSONArray();	
		int i = 0;
		// JSON building sits outside the try, so a JSONException here propagates to the caller
		// instead of becoming -15.
		for(AlarmPhoneContext c : phone){
			JSONObject tmp = new JSONObject();
			tmp.put("auto_answer", c.getAuto_answer());
			tmp.put("make_call", c.getMake_call());
			tmp.put("make_sms", c.getMake_sms());
			// Empty numbers are sent as the literal "null". RequestGetAlarmPhone maps "null" back
			// to "", so an empty slot survives a set/get round trip.
			if(c.getPhone_number().length() == 0){
				tmp.put("phone_number", "null");
			}else{
				tmp.put("phone_number", c.getPhone_number());
			}			
			// Explicit indices keep the array order identical to the input list order.
			arr.put(i++, tmp);
		}		
		obj.put("phone", arr);
		
		String configure_detail = obj.toString();
		HttpPost  request = new HttpPost (urlstring);
		List<BasicNameValuePair> params=new ArrayList<>();
		Date d = new Date();
		params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
		params.add(new BasicNameValuePair("configure_detail", configure_detail));

    try {
			// The signed message is device_id, then the exact configure_detail JSON string that is
			// sent, then the timestamp in milliseconds. Changing how obj is serialized changes the
			// signature.
			String msg = device_id + configure_detail+ Long.toString(d.getTime());
			String sig = _compute_signature(msg, mSecretKey.getBytes());
			params.add(new BasicNameValuePair("signature", sig));
		} catch (InvalidKeyException e1) {
			return -13;
		} catch (NoSuchAlgorithmException e1) {
			return -11;
		}		
		/* 添加Post参数 */
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;

		try{
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8"); 
		request.setEntity(entity); 
		RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
	  request.setConfig(requestConfig);
	  // Same single inline resend as in RequestSetDisarmPin, before the loop-level retry applies.
	  try {
			response = mHttpClient.execute(request);
		} catch (IOException e) {
			ValtaBexApplication.MyLog("e", "myu", "retry Request");	
			response = mHttpClient.execute(request);
		}
		if(200 != response.getStatusLine().getStatusCode()){
			re = -10;
			http_entity = response.getEntity();
		    String JsonResult = EntityUtils.toString(http_entity);
		    ValtaBexApplication.MyLog("e", "myu", "JsonResult "+JsonResult);
		}else{
			http_entity = response.getEntity();
			String JsonResult = EntityUtils.toString(http_entity);
			JSONObject jsonO = new JSONObject(JsonResult);
			re = jsonO.getInt("result");
		}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace(); re = -12;
	     } catch (ClientProtocolException e) {
	    	 e.printStackTrace(); re = -10;
	     } catch (IOException e) {
	    	 e.printStackTrace(); re = -14;
	     }catch (JSONException e) {
				e.printStackTrace();  re = -15;
		 } finally{
		    close(http_entity, request, response);
	     }
			_ProcessResult(re);
			tmpRetry--;

			if(re == -1113||re == -1114||re == -1116||re == -1117){
				try{
					Thread.sleep(1000);
				}catch(Exception e){
				}
				int retValueLogin = RequestLogin(mUserID,mUserPass,mCountry);
				if(retValueLogin == 0){
					tmpRetry = 3;
				}
				continue;
			}
		}while(tmpRetry==3||(tmpRetry>=0&&(re==-10||re==-14||re==-15))||(tmpRetry>=2&&(re==-1111||re==-1112||re==-1118||re == -1120||re==-1122||re==-1123||re==-1124||re==-1127||re==-1128||re==-1132||re==-1133||re==-1141||re==-1142||re==-1146)));
		return re;

	}
	/** 返回报警联系人列表:
	 * @param   device_id    设备的ID
	 * @param   phone        返回报警联系人列表
	 * @return  0: success
	 *                     -10: HTTP Respond错误 / ClientProtocolException
	 *                     -12: UnsupportedEncodingException
	 *                     -14: IOException
	 *                     -15: JSONException
	 *                     其他: 服务器返回的result
	 */

	public int RequestGetAlarmPhone(String device_id, List<AlarmPhoneContext>phone)
	{
		int re = 0;
		int tmpRetry = 3;
		do{
		String urlstring = getUserSysUrl() + "/camera_control/"+device_id+"/"+"get_alarm_phone";
		ValtaBexApplication.MyLog("mlog", "myu", "RequestGetAlarmPhone urlstring "+urlstring);
		HttpGet request = new HttpGet(urlstring);	
		/* 设置参数，发出请求并获得返回数据 */
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;

		try{
			RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
  	  request.setConfig(requestConfig);      
			  response = mHttpClient.execute(request);
			  if(200 != response.getStatusLine().getStatusCode()){
					re = -10;
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetAlarmPhone JsonResult "+JsonResult);
				}else{
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetAlarmPhone JsonResult "+JsonResult);
					JSONObject jsonO = new JSONObject(JsonResult);
					re = jsonO.getInt("result");
					// Entries are appended only on result 0, which ends the loop. A failed attempt
					// adds nothing, so a retry does not duplicate entries.
					if(re == 0){
						JSONArray tmp = jsonO.getJSONArray("alarm_phone_list");
						for(int i = 0; i < tmp.length(); i++){
							JSONObject t = tmp.getJSONObject(i);
							AlarmPhoneContext info = new AlarmPhoneContext();
							info.setAuto_answer(t.getInt("auto_answer"));
							info.setMake_call(t.getInt("make_call"));
							info.setMake_sms(t.getInt("make_sms"));
							info.setPhone_number(t.getString("phone_number"));
							// Reverses the "null" placeholder written by RequestSetAlarmPhone, so
							// callers see an empty string for an unused slot.
							if(info.getPhone_number().equals("null")){
								info.setPhone_number("");
							}
							phone.add(info);
						}	   
					}
				}
				
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace(); re = -12;
		 } catch (ClientProtocolException e) {
			 e.printStackTrace(); re = -10;
		 } catch (IOException e) {
				e.printStackTrace(); re = -14;
		 }catch (JSONException e) {
			 e.printStackTrace();  re = -15;
		 } finally{
			close(http_entity, request, response);
		}
		_ProcessResult(re);
		tmpRetry--;
		if(re == -1113||re == -1114||re == -1116||re == -1117){
			try{
				Thread.sleep(1000);
			}catch(Exception e){
			}
			int retValueLogin = RequestLogin(mUserID,mUserPass,mCountry);
			if(retValueLogin == 0){
				tmpRetry = 3;
			}
			continue;
		}
		}while(tmpRetry==3||(tmpRetry>=0&&(re==-10||re==-14||re==-15))||(tmpRetry>=2&&(re==-1111||re==-1112||re==-1118||re == -1120||re==-1122||re==-1123||re==-1124||re==-1127||re==-1128||re==-1132||re==-1133||re==-1141||re==-1142||re==-1146)));
		return re;
	}


}
