package com.ralnoria.usersysclient;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import my.fun.cam.thinkure.MyHttpClient;
import my.fun.cam.thinkure.ValtaBexApplication;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the user-system HTTP endpoints. Each Request method runs the same retry loop: network
 * and parse failures are retried up to four attempts, the listed server codes up to two, and -113
 * or -114 trigger a re-login that resets the budget.
 */
public class UserSysClient {

	private MyHttpClient mHttpClient;

	private HttpRequestBase mCurrentRequest;

	private String mUserID;

	private String mUserPass;

	private String mPhoneKey;
	
	private String mCountry;

	/**
	 * Returns the ticket together with a result code. Signature failures return at once without
	 * any network call or retry.
	 */
	public SSOTicket RequestSSOTicket(String service_name) {
		SSOTicket result = new SSOTicket();
		// Set by every attempt, so after the loop it holds the code of the last attempt only.
		int re = 0;
		// Decremented once per attempt: 2 after the first, then 1, 0, -1. The loop condition reads
		// this value to decide how many more attempts are allowed.
		int tmpRetry = 3;
		do {
			String urlstring = getUserSysUrl() + "/request_other_system_ticket.do";
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("service_name", service_name));
			// Taken once per attempt so the timestamp sent and the one signed are the same second.
			// For example, 1700000000123 ms gives "1700000000".
			Date d = new Date();
			params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime()/1000)));

			try {
				// The server checks the signature over service_name, then seconds, then user id,
				// in this order. Changing the order or the time unit breaks verification.
				String signature_data = service_name + Long.toString(d.getTime()/1000) + mUserID;
				params.add(new BasicNameValuePair("signature", 
						_compute_signature(signature_data, compute_pass_secret(mUserPass).getBytes())));
			} catch (InvalidKeyException e1) {
				e1.printStackTrace();
				// Key or algorithm problems will not go away on retry, so they end the call here
				// as -13.
				result.setResult(-13);
				return result;
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
				result.setResult(-13);
				return result;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				result.setResult(-12);
				return result;
			}
			

			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				request.setEntity(entity);

				HttpParams http_params = new BasicHttpParams();

				// 30 s to connect and 30 s per read, so a single attempt can block for about a
				// minute.
				HttpConnectionParams.setConnectionTimeout(http_params, 30000 );
				HttpConnectionParams.setSoTimeout(http_params, 30000);
				request.setParams(http_params);

				// Overwritten on every attempt, so it always refers to the latest request sent by
				// this client.
				mCurrentRequest = request;

				HttpResponse response;
				// One extra execute on an IOException, so one attempt can send the request twice.
				// A second IOException falls through to the outer handler as -14.
				try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}

				// Any non-200 status is treated like a network failure (-10), so it gets the
				// longest retry budget.
				if( 200 != response.getStatusLine().getStatusCode() ) {
					ValtaBexApplication.MyLog("e", "UserSysClient",""+response.getStatusLine().getStatusCode());
					re = -10;
				} else {
					String JsonResult = EntityUtils.toString(response.getEntity());
					JSONObject jsonObject = new JSONObject(JsonResult);
					// Read before "result": a reply without "ticket" throws, which makes the
					// attempt -15 even if "result" is present.
					result.setTicket(jsonObject.getString("ticket"));
					re = jsonObject.getInt("result");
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
			}
			// Stored on every attempt, so the caller sees the code from the final attempt.
			result.setResult(re);
			_ProcessResult(re);

			// Must run before the -113/-114 check, because that branch sets the counter back to 3
			// and the loop test depends on the final value.
			tmpRetry = tmpRetry - 1;


			// -113 and -114 lead to a fresh login with the stored credentials, waiting 1 s first.
			// Login results 0 or -129 restore the counter to 3, which forces another round with a
			// full budget. This can repeat for as long as the server keeps answering this way and
			// login keeps succeeding.
			if (( re == -113) || (re == -114)) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				// The login result is only inspected here. Its code does not replace re.
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,mCountry).getResult();
				if ((retValueLogin == 0) || (retValueLogin == -129)) {
					tmpRetry = 3;
				} else {
					// In a do-while, continue jumps to the loop condition. With re at -113/-114
					// and the counter below 3, that condition is false, so a failed re-login ends
					// the call.
					continue;
				}
			}
		} while (
				// tmpRetry 为 3 时说明进入退让模式，需要重试
				(tmpRetry == 3)
				// 当允许重试次数大于等于0时，网络问题需要重试
				|| ( tmpRetry >= 0 && ((re == -10 ) || (re == -14) || (re == -15)  ))
				// 当允许重试次数大于等于2时，服务器回错需要重试
				|| ( tmpRetry >= 2 && (   
					( re == -102  ) || ( re == -105  ) || ( re == -106  ) || ( re == -107  ) || ( re == -116  ) 
						|| ( re == -118  ) || ( re == -121  ) || ( re == -123  ) || ( re == -124  ) || ( re == -125  )
						|| ( re == -128  ) || ( re == -130  ) || ( re == -131  ) || ( re == -132  ) || ( re == -137  )
								) )
				);
		// Can hold a ticket even when the result is nonzero, if the final reply carried both.
		return result;
	}

	/**
	 * Sent to the HTTPS base URL, unlike the other group calls here. Returns the final result
	 * code.
	 */
	public int Request_cancel_pushalarm_for_phone(String phone_id, String dev_id, int type) {
		int re = 0;
		int tmpRetry = 3;
		do {
			String urlstring = getUserSysUrl4Https() + "/request_cancel_pushalarm.do";
			ValtaBexApplication.MyLog("mlog", "myu", "Request_cancel_pushalarm_for_phone urlstring "+urlstring);
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("dev_id", dev_id));
			params.add(new BasicNameValuePair("target_id", phone_id));
			params.add(new BasicNameValuePair("notify_type", String.valueOf(type)));

			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				// Reading a UrlEncodedFormEntity for logging does not use it up. The same entity
				// can still be attached and sent afterwards.
				ValtaBexApplication.MyLog("mlog", "myu", "Request_cancel_pushalarm_for_phone entity "+EntityUtils.toString(entity));
				
				request.setEntity(entity);

				HttpParams http_params = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(http_params, 30000 );
				HttpConnectionParams.setSoTimeout(http_params, 30000);
				request.setParams(http_params);

				mCurrentRequest = request;

				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}

				if( 200 != response.getStatusLine().getStatusCode() ) {
					ValtaBexApplication.MyLog("e", "UserSysClient",""+response.getStatusLine().getStatusCode());
					re = -10;
				} else {
					HttpEntity http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog", "myu", "Request_cancel_pushalarm_for_phone JsonResult "+JsonResult);
					JSONObject jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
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
			}

			// Called for every outcome, including success and local error codes, before any retry
			// decision is made.
			_ProcessResult(re);

			// After the first attempt the counter is 2. This still allows one retry for the server
			// codes listed in the loop condition, and three retries for -10, -14 and -15.
			tmpRetry = tmpRetry - 1;


			if (( re == -113) || (re == -114)) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,mCountry).getResult();
				if ((retValueLogin == 0) || (retValueLogin == -129)) {
					tmpRetry = 3;
				} else {
					continue;
				}
			}
		} while (
				// tmpRetry 为 3 时说明进入退让模式，需要重试
				(tmpRetry == 3)
				// 当允许重试次数大于等于0时，网络问题需要重试
				|| ( tmpRetry >= 0 && ((re == -10 ) || (re == -14) || (re == -15)  ))
				// 当允许重试次数大于等于2时，服务器回错需要重试
				|| ( tmpRetry >= 2 && (   
					( re == -102  ) || ( re == -105  ) || ( re == -106  ) || ( re == -107  ) || ( re == -116  ) 
						|| ( re == -118  ) || ( re == -121  ) || ( re == -123  ) || ( re == -124  ) || ( re == -125  )
						|| ( re == -128  ) || ( re == -130  ) || ( re == -131  ) || ( re == -132  ) || ( re == -137  )
								) )
				);
		return re;
	}
	
	/**
	 * Creates a group from a name and description and returns the final result code. No group id
	 * is read from the reply.
	 */
	public int Request_create_device_group(String group_name, String group_desc) {
		int re = 0;
		int tmpRetry = 3;
		do {
			String urlstring = getUserSysUrl() + "/request_create_dev_group.do";
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("group_name", group_name));
			params.add(new BasicNameValuePair("group_desc", group_desc));

			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				request.setEntity(entity);

				HttpParams http_params = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(http_params, 30000 );
				HttpConnectionParams.setSoTimeout(http_params, 30000);
				request.setParams(http_params);

				mCurrentRequest = request;

				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}

				if( 200 != response.getStatusLine().getStatusCode() ) {
					ValtaBexApplication.MyLog("e", "UserSysClient",""+response.getStatusLine().getStatusCode());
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
				e.printStackTrace();
				re = -10;
			} catch (IOException e) {
				e.printStackTrace();
				re = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15;
			}

			_ProcessResult(re);

			tmpRetry = tmpRetry - 1;


			if (( re == -113) || (re == -114)) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,mCountry).getResult();
				if ((retValueLogin == 0) || (retValueLogin == -129)) {
					tmpRetry = 3;
				} else {
					continue;
				}
			}
		} while (
				// tmpRetry 为 3 时说明进入退让模式，需要重试
				(tmpRetry == 3)
				// 当允许重试次数大于等于0时，网络问题需要重试
				|| ( tmpRetry >= 0 && ((re == -10 ) || (re == -14) || (re == -15)  ))
				// 当允许重试次数大于等于2时，服务器回错需要重试
				|| ( tmpRetry >= 2 && (   
					( re == -102  ) || ( re == -105  ) || ( re == -106  ) || ( re == -107  ) || ( re == -116  ) 
						|| ( re == -118  ) || ( re == -121  ) || ( re == -123  ) || ( re == -124  ) || ( re == -125  )
						|| ( re == -128  ) || ( re == -130  ) || ( re == -131  ) || ( re == -132  ) || ( re == -137  )
								) )
				);
		return re;
	}
	
	/**
	 * Appends the groups it receives to l and returns 0 on success. l is never cleared here, so a
	 * retry after a parse failure partway through the array adds entries again on top of those
	 * already added.
	 */
	public int Request_device_group_list(List<DevGroup> l) {
		ValtaBexApplication.MyLog("mlog", "myu", "CheckSpeed Request_device_group_list");
		int re = 0;
		int tmpRetry = 3;
		do {
			String urlstring = getUserSysUrl() + "/request_dev_group_list.do";
			// This request is posted with no form body.
			HttpPost request = new HttpPost(urlstring);

			try {
				HttpParams http_params = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(http_params, 30000 );
				HttpConnectionParams.setSoTimeout(http_params, 30000);
				request.setParams(http_params);

				mCurrentRequest = request;

				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}

				if( 200 != response.getStatusLine().getStatusCode() ) {
					ValtaBexApplication.MyLog("mlog", "UserSysClient",""+response.getStatusLine().getStatusCode());
					re = -10;
				} else {
					HttpEntity http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					JSONObject jsonObject = new JSONObject(JsonResult);
					// Success is signalled by the absence of "result", not by a zero value. Any
					// "result" field present is taken as the code.
					if (jsonObject.opt("result") == null) {
						// a successful reply clears the code left by an earlier failed attempt
						re = 0;
						JSONArray arry = jsonObject.getJSONArray("group_list");
						for(int i=0; i<arry.length();i++) {
							DevGroup g = new DevGroup();
							// Each element must carry all five fields. A missing one throws, the
							// attempt becomes -15, and any groups already added stay in l.
							g.setGroupCreateTime(arry.getJSONObject(i).getLong("group_create_ts"));
							g.setGroupDesc(arry.getJSONObject(i).getString("group_desc"));
							g.setGroupName(arry.getJSONObject(i).getString("group_name"));
							g.setGroupID(arry.getJSONObject(i).getInt("group_id"));
							g.setFlag(arry.getJSONObject(i).getInt("flag"));
							l.add(g);
						}
					} else {
						// Server-reported codes here reach the same retry rules as the other
						// calls.
						re = jsonObject.getInt("result");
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
			}

			_ProcessResult(re);

			tmpRetry = tmpRetry - 1;


			if (( re == -113) || (re == -114)) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,mCountry).getResult();
				if ((retValueLogin == 0) || (retValueLogin == -129)) {
					tmpRetry = 3;
				} else {
					continue;
				}
			}
		} while (
				// tmpRetry 为 3 时说明进入退让模式，需要重试
				(tmpRetry == 3)
				// 当允许重试次数大于等于0时，网络问题需要重试
				|| ( tmpRetry >= 0 && ((re == -10 ) || (re == -14) || (re == -15)  ))
				// 当允许重试次数大于等于2时，服务器回错需要重试
				|| ( tmpRetry >= 2 && (   
					( re == -102  ) || ( re == -105  ) || ( re == -106  ) || ( re == -107  ) || ( re == -116  ) 
						|| ( re == -118  ) || ( re == -121  ) || ( re == -123  ) || ( re == -124  ) || ( re == -125  )
						|| ( re == -128  ) || ( re == -130  ) || ( re == -131  ) || ( re == -132  ) || ( re == -137  )
								) )
				);
		return re;
	}
	
	/**
	 * The long id is sent as its decimal string. Returns the final result code.
	 */
	public int Request_del_device_group(long group_id) {
		int re = 0;
		int tmpRetry = 3;
		do {
			String urlstring = getUserSysUrl() + "/request_del_dev_group.do";
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("group_id", String.valueOf(group_id)));

			try {

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				request.setEntity(entity);

				HttpParams http_params = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(http_params, 30000 );
				HttpConnectionParams.setSoTimeout(http_params, 30000);
				request.setParams(http_params);

				mCurrentRequest = request;

				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}

				if( 200 != response.getStatusLine().getStatusCode() ) {
					ValtaBexApplication.MyLog("e", "UserSysClient",""+response.getStatusLine().getStatusCode());
					re = -10;
				} else {
					HttpEntity http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					JSONObject jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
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
			}

			// Runs before the counter update, so it sees every attempt, not just the last one.
			_ProcessResult(re);

			tmpRetry = tmpRetry - 1;

			if (( re == -113) || (re == -114)) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,mCountry).getResult();
				if ((retValueLogin == 0) || (retValueLogin == -129)) {
					tmpRetry = 3;
				} else {
					continue;
				}
			}
		} while (
				// tmpRetry 为 3 时说明进入退让模式，需要重试
				(tmpRetry == 3)
				// 当允许重试次数大于等于0时，网络问题需要重试
				|| ( tmpRetry >= 0 && ((re == -10 ) || (re == -14) || (re == -15)  ))
				// 当允许重试次数大于等于2时，服务器回错需要重试
				|| ( tmpRetry >= 2 && (   
					( re == -102  ) || ( re == -105  ) || ( re == -106  ) || ( re == -107  ) || ( re == -116  ) 
						|| ( re == -118  ) || ( re == -121  ) || ( re == -123  ) || ( re == -124  ) || ( re == -125  )
						|| ( re == -128  ) || ( re == -130  ) || ( re == -131  ) || ( re == -132  ) || ( re == -137  )
								) )
				);
		return re;
	}
	
	/**
	 * Moves dev_id into group group_id. Only the result code is read from the reply.
	 */
	public int Request_modify_device_group(String dev_id, long group_id) {
		int re = 0;
		int tmpRetry = 3;
		do {
			String urlstring = getUserSysUrl() + "/request_modify_dev_group.do";
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("group_id", String.valueOf(group_id)));
			params.add(new BasicNameValuePair("dev_id", dev_id));

			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				request.setEntity(entity);

				HttpParams http_params = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(http_params, 30000 );
				HttpConnectionParams.setSoTimeout(http_params, 30000);
				request.setParams(http_params);

				mCurrentRequest = request;

				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}

				if( 200 != response.getStatusLine().getStatusCode() ) {
					ValtaBexApplication.MyLog("e", "UserSysClient",""+response.getStatusLine().getStatusCode());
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
				e.printStackTrace();
				re = -10;
			} catch (IOException e) {
				e.printStackTrace();
				re = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15;
			}

			_ProcessResult(re);

			tmpRetry = tmpRetry - 1;


			if (( re == -113) || (re == -114)) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,mCountry).getResult();
				if ((retValueLogin == 0) || (retValueLogin == -129)) {
					tmpRetry = 3;
				} else {
					continue;
				}
			}
		} while (
				// tmpRetry 为 3 时说明进入退让模式，需要重试
				(tmpRetry == 3)
				// 当允许重试次数大于等于0时，网络问题需要重试
				|| ( tmpRetry >= 0 && ((re == -10 ) || (re == -14) || (re == -15)  ))
				// 当允许重试次数大于等于2时，服务器回错需要重试
				|| ( tmpRetry >= 2 && (   
					( re == -102  ) || ( re == -105  ) || ( re == -106  ) || ( re == -107  ) || ( re == -116  ) 
						|| ( re == -118  ) || ( re == -121  ) || ( re == -123  ) || ( re == -124  ) || ( re == -125  )
						|| ( re == -128  ) || ( re == -130  ) || ( re == -131  ) || ( re == -132  ) || ( re == -137  )
								) )
				);
		return re;
	}
	
	/**
	 * Only the name and description from group_info are sent. The id comes from group_id, not from
	 * group_info. A null name or description is passed to the form as it is.
	 */
	public int Request_update_device_group_info(long group_id, DevGroup group_info) {
		int re = 0;
		int tmpRetry = 3;
		do {
			String urlstring = getUserSysUrl() + "/request_update_dev_group.do";
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("group_id", String.valueOf(group_id)));
			params.add(new BasicNameValuePair("group_name", group_info.getGroupName()));
			params.add(new BasicNameValuePair("group_desc", group_info.getGroupDesc()));

			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				request.setEntity(entity);

				HttpParams http_params = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(http_params, 30000 );
				HttpConnectionParams.setSoTimeout(http_params, 30000);
				request.setParams(http_params);

				mCurrentRequest = request;

				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}

				if( 200 != response.getStatusLine().getStatusCode() ) {
					ValtaBexApplication.MyLog("e", "UserSysClient",""+response.getStatusLine().getStatusCode());
					re = -10;
				} else {
					HttpEntity http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					JSONObject jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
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
			}

			_ProcessResult(re);

			// The counter path is the same as in the other calls: 3, 2, 1, 0, -1. So at most four
			// attempts for network or parse errors and two for the listed server codes, unless a
			// re-login resets it.
			tmpRetry = tmpRetry - 1;


			if (( re == -113) || (re == -114)) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,mCountry).getResult();
				if ((retValueLogin == 0) || (retValueLogin == -129)) {
					tmpRetry = 3;
				} else {
					continue;
				}
			}
		} while (
				// tmpRetry 为 3 时说明进入退让模式，需要重试
				(tmpRetry == 3)
				// 当允许重试次数大于等于0时，网络问题需要重试
				|| ( tmpRetry >= 0 && ((re == -10 ) || (re == -14) || (re == -15)  ))
				// 当允许重试次数大于等于2时，服务器回错需要重试
				|| ( tmpRetry >= 2 && (   
					( re == -102  ) || ( re == -105  ) || ( re == -106  ) || ( re == -107  ) || ( re == -116  ) 
						|| ( re == -118  ) || ( re == -121  ) || ( re == -123  ) || ( re == -124  ) || ( re == -125  )
						|| ( re == -128  ) || ( re == -130  ) || ( re == -131  ) || ( re == -132  ) || ( re == -137  )
								) )
				);
		return re;
	}
	
}
