package com.ralnoria.usersysclient;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import my.fun.cam.thinkure.MyCloseableHttpClient;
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
import org.json.JSONException;
import org.json.JSONObject;

public class UserSysClient {
	private static final String USER_CREATE_DEV_GROUP = "request_create_dev_group.do";
	private static final String USER_DEL_DEV_GROUP = "request_del_dev_group.do";
	private static final String USER_GET_DEV_GROUP_LIST = "request_dev_group_list.do";
	private static final String USER_MODIFY_DEV_GROUPID = "request_modify_dev_group.do";
	private static final String USER_REQ_QUERY_COUNTRY = "get_user_country_code.do";
	private static final String USER_REQ_SET_COUNTRY = "set_user_country_code.do";
	private static final String USER_UPDATE_DEV_GROUP_INFO = "request_update_dev_group.do";
	private HttpRequestBase mCurrentRequest;
	private final String SMS_REGISTER_URL = "request_sms.do";
	private final String VALIDATE_PIC_URL = "get_validate_code.do";
	private final String REGISTER_PHONENUMBER_URL = "register_phone.do";
	private final String REGISTER_EMAIL_URL = "register_mailbox.do";
	private final String USER_LOGIN_URL = "user_login.do";
	private final String USER_LOGIN_URL2 = "user_login_ssl.do";
	private final String USER_CHANGE_PASSWD_URL = "user_pass_modify.do"; 
	private final String USER_FINDPWD_URL = "findpwd.do";
	private final String USER_FINDPWD2_URL = "findpwd2.do";
	private final String USER_GET_DEV_URL = "get_dev_list.do";
	private final String USER_ADD_DEV_URL = "add_dev.do";
	private final String USER_DEL_DEV_URL = "del_device.do";
	private final String USER_SHARE_DEV_URL = "dev_share.do";
	private final String USER_UNSHARE_DEV_URL = "dev_share_del.do";
	private final String USER_UNSHARE_OTHERS_DEV_URL = "del_share_dev.do";
	private final String USER_SHARE_USERLIST_URL = "dev_share_list.do";
	private final String USER_QUERY_DETAIL = "user_detail.do";
	private final String USER_DETAIL_UPDATE = "user_detail_update.do";
	private final String USER_REGISTER_ALARM = "request_alarm_register.do";
	private final String USER_REGISTER_ALARM_LIST = "request_alarm_register_list.do";
	private final String USER_DEL_ALARM_TARGET = "request_del_alarm_register.do";
	private final String USER_ALARM_RECORD_LIST = "request_alarm_record_list.do";
	private final String USER_ALARM_RECORD_PUSH_LIST = "request_alarm_push_list.do";
	private final String USER_UPDATE_DEV_EXINFO_URL = "dev_detail_update.do";
	private final String USER_QUERY_DEV_EXINFO_URL = "dev_detail.do";
	private final String USER_LOGOUT = "user_logout.do";
	private final String USER_MODIFY_DEV_KEY = "update_dev_secret.do";
	private final String USER_PUBLISH_LIVE_SHARE = "request_live_share.do";
	private final String USER_CANCEL_LIVE_SHARE = "request_live_unshare.do";
	private final String USER_ADD_LIVE_SHARE = "request_add_live_share.do";
	private final String USER_DEL_LIVE_SHARE = "request_del_live_share.do";
	private final String USER_REQUEST_SHARE_LIST = "request_live_share_list.do";
	private final String USER_UPLOAD_SNAPSHOT = "request_live_share_upload_shot.do";
	private final String USER_DOWNLOAD_SNAPSHOT = "request_live_share_download_shot.do";
	private final String USER_QUERY_OWN_LIVE_SHARE = "request_query_share_published.do";
	private final String USER_UPDATE_LIVE_SHARE = "request_update_share_published.do";
	private final String USER_MARK_LIVE_SHARE = "request_mark_live_share.do";
	private final String USER_COMMENT_LIVE_SHARE = "request_comment_live_share.do";
	private final String USER_MARK_SHARE_COMMENT = "request_mark_comment.do";
	private final String USER_QUERY_SHARE_COMMENT_LIST = "request_query_share_comment_list.do";
	private final String USER_QUERY_SHARE_MARKS = "request_query_share_mark.do";
	private final String USER_QUERY_COMMENT_REPLY_LIST = "request_query_comment_reply_list.do";
	private final String USER_QUERY_IP_LOCATION = "request_ip_location.do";
	private final String USER_QUERY_DEV_STATUS = "get_device_online_status.do";
	private final String USER_CANCEL_PHONE_PUSHALARM = "request_cancel_pushalarm.do";
	private final String USER_GET_SSO_TICKET = "request_other_system_ticket.do";
	private final String USER_BIND_NEW_TERMINAL = "user_bind_terminal.do";
	private final String USER_QUERY_SYSTEM_NOTIFICATION = "user_system_msg_query.do";
	private final String USER_REQ_LOCATE_DEVICE = "req_locate_device.do";
	private final String USER_REQ_EXCHANGE_DEVICE = "req_exchange_device.do";
	private final String USER_DEL_SYSTEM_NOTIFICATION = "user_del_system_msg.do";
	private final String USER_QUERY_SYSTEM_NOTIFICATION2 = "user_system_msg_query2.do";
	private final int HTTP_TIMEOUT = 30;
	private final int MY_RETRY = 3;
	private final int MY_RETRY_INTERVAL = 1000;

	private Object mutexLogin = new Object();
	private int myLoginResult = 0;
	private int myLoginStatus = 0;
	private final String _TAG_ = "UserSysClient";
	private final int MY_RETRY_ADD = 8;
	private MyHttpClient mHttpClient = null;
	MyCloseableHttpClient mHttpClientGet = null;
	private String[] mUserSysUrl = new String[2];
	private List<DeviceDiscriptor> m_DevList = null;
	private List<UserDetail> m_SharedUserList = null;
	private String mUserID = null;
	private String mUserPass = null;
	private String mPhoneKey = "";
	private String mCountry = "";
	private int mUserUrlIndex = 0;

	/**
	 * url and url2 fill the two base-URL slots. A null main client makes the constructor throw, so
	 * a constructed instance always has mHttpClient set.
	 */
	public UserSysClient(String url, String url2, InputStream key, String pass) throws Exception {
		mUserSysUrl[0] = url;
		mUserSysUrl[1] = url2;
		mHttpClient = (MyHttpClient) HttpClientHelper.CreateHttpClient(key, pass);
		mHttpClientGet = HttpClientHelperGet.CreateHttpClient(key, pass);
		if (mHttpClient == null) {
			throw new Exception("http object create failed.\n");
		}
		// Synchronized wrappers let the device and shared-user lists be reached from threads that
		// do not hold this object's monitor.
		m_DevList = Collections.synchronizedList(new ArrayList<DeviceDiscriptor>());
		m_SharedUserList = Collections.synchronizedList(new ArrayList<UserDetail>());
	}

	public MyHttpClient getHttpClient() {
		return mHttpClient;
	}

	public void setHttpClient(MyHttpClient mHttpClient) {
		this.mHttpClient = mHttpClient;
	}

	/**
	 * This sends the number, the picture code and the country code so the server can issue a
	 * registration SMS. It returns the server's "result" or a negative local code. Being
	 * synchronized, it is serialized with the other synchronized calls on this client.
	 */
	public synchronized int RequestSms4Register(String phone_number,
			String validate_code, String country) {

		ValtaBexApplication.MyLog("e", "myu", "RequestSms4Register " + phone_number + " " + validate_code + " " + country);
		int re;
		int tmpRetry = MY_RETRY;
		do {
			String urlstring = getUserSysUrl() + "/" + SMS_REGISTER_URL;

			ValtaBexApplication.MyLog("mlog", "myu", "RequestSms4Register urlstring " + urlstring + " " + phone_number + " " + validate_code + " " + country);

			HttpPost request = new HttpPost(urlstring);

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("phone_number", phone_number));
			params.add(new BasicNameValuePair("validate_code", validate_code));
			params.add(new BasicNameValuePair("country_code", country));

			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						HTTP.UTF_8);
				request.setEntity(entity);
				HttpParams http_params = new BasicHttpParams();
				// Both the connect and socket timeouts are HTTP_TIMEOUT seconds converted to
				// milliseconds, 30 * 1000 = 30000 ms.
				HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
				HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
				request.setParams(http_params);
				// mCurrentRequest keeps a reference to the request now in flight. It is
				// overwritten on every attempt.
				mCurrentRequest = request;
				HttpResponse response;
				// one immediate retry on a transport failure
				try {
					// MyExecute can be called twice per pass, so one loop iteration may send the
					// same request two times.
					response = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                	ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }

				// A non-200 status maps to -10, the same code as a protocol exception, so it is
				// retried as a transport error. The body is read here only for logging and is
				// never parsed.
				if (HttpStatus.SC_OK != response.getStatusLine()
						.getStatusCode()) {
					re = -10;
					ValtaBexApplication.MyLog("i", _TAG_, "http status:" + response.getStatusLine().getStatusCode());
					String JsonResult = EntityUtils.toString(response.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu", "RequestSms4Register JsonResult  " + phone_number + " " + validate_code + " " + JsonResult);
				} else {
					String JsonResult = EntityUtils.toString(response
							.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu", "RequestSms4Register JsonResult  " + phone_number + " " + validate_code + " " + JsonResult);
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
			// Every attempt's result goes to _ProcessResult, failed ones included, before the
			// retry decision.
			_ProcessResult(re);
			tmpRetry--;
			// the server wants a fresh login; a successful one restarts the retry count
			if(re == -113 || re == -114) {
         // The loop waits MY_RETRY_INTERVAL ms (1 s) before re-logging in with the stored
         // credentials.
         try {
		  Thread.sleep(MY_RETRY_INTERVAL);
         }catch (Exception e) {
         }
          // This nested call is made while this instance's monitor is held. Java monitors are
          // reentrant, so the call does not block itself. A result of 0 or -129 counts as a usable
          // login.
          int retValueLogin = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry).getResult();
          // No cap limits the number of re-login resets. Every pass that ends in -113 or -114
          // followed by a good login sets the count back to MY_RETRY.
          if(retValueLogin == 0 || retValueLogin == -129) {
           tmpRetry = MY_RETRY;
          }
        }
		// retry on transport and parse errors, and on some server errors only for the first attempt
		} while (tmpRetry == MY_RETRY
				|| tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)
				|| tmpRetry >= 2 && (re == -102 || re == -105 || re == -106 || re == -107
						|| re == -116 || re == -118 || re == -121 || re == -123
						|| re == -124 || re == -125 || re == -128 || re == -130
						|| re == -131 || re == -132 || re == -137));

		return re;
	}

	public Bitmap RequestValidatePic4Register() {
		return RequestValidatePic(1);
	}
	
	public Bitmap RequestValidatePic4Login() {
		return RequestValidatePic(2);
	}
	
	public Bitmap RequestValidatePic4GetPassback() {
		return RequestValidatePic(3);
	}

	/**
	 * op_type chooses the picture's purpose: 1 for register, 2 for login, 3 for password recovery,
	 * as the public wrappers above pass.
	 */
	private synchronized Bitmap RequestValidatePic(int op_type) {
		Bitmap re = null;
		int tmpRetry = MY_RETRY;
		do {
			String urlstring = getUserSysUrl() + "/" + VALIDATE_PIC_URL;

			ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic urlstring " + urlstring + "?op_type=" + op_type);

			HttpPost request = new HttpPost(urlstring);

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("op_type",Integer.toString(op_type, 10)));


			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						HTTP.UTF_8);
				request.setEntity(entity);

				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
				HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
				request.setParams(http_params);
				mCurrentRequest = request;
				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                	ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic urlstring exception " + urlstring);
                	ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic urlstring " + urlstring, e);
                	ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }
				ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic  response " + response);

				// A null response is counted as an I/O failure (-14) and the loop tries again.
				if (response != null) {
                	if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
	                	ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic !200 " + response.getStatusLine().getStatusCode());
	                } else {
						HttpEntity http_entity = response.getEntity();
						String tmpString = http_entity.toString();
						ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic tmpString: " + tmpString);
						InputStream is = http_entity.getContent();
				        re = BitmapFactory.decodeStream(is);
					}
				} else {
                	_ProcessResult(-14);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic UnsupportedEncodingException re " + re, e);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic ClientProtocolException re " + re, e);
			} catch (IOException e) {
				e.printStackTrace();
				ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic IOException re " + re, e);
				_ProcessResult(-14);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic IllegalArgumentException re " + re, e);
				_ProcessResult(-14);
			}
			ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic re " + re);
		} while (--tmpRetry >= 0 && re == null);

		return re;
	}

	/**
	 * This registers a phone account through the HTTPS base URL. It returns the server's "result"
	 * or a negative local code and follows the same retry and re-login rules as
	 * RequestSms4Register.
	 */
	public synchronized int RequestRegister4PhoneNumber(UserRegisterInfo info) {
		int re;
		int tmpRetry = MY_RETRY;
		do {
			String urlstring = getUserSysUrl4Https() + "/"
					+ REGISTER_PHONENUMBER_URL;

			HttpPost request = new HttpPost(urlstring);

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("phone_number", info.getUserID()));
			params.add(new BasicNameValuePair("sms_code", info
					.getSmsValidateCode()));
			params.add(new BasicNameValuePair("country", info.getCountryCode()));
			String _p ;
			try {
				// The password goes out only after compute_pass_secret has transformed it. If
				// hashing or encoding fails, the method returns -11 or -12 at once and skips the
				// retry loop.
				_p = this.compute_pass_secret(info.getUserPasswd());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				return -11;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return -12;
			}

			params.add(new BasicNameValuePair("pass", _p));


			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						HTTP.UTF_8);
				ValtaBexApplication.MyLog("mlog", "myu", "RequestRegister4PhoneNumber  entity");
				request.setEntity(entity);

				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
				HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
				request.setParams(http_params);
				mCurrentRequest = request;
				HttpResponse response;
				try {
					response = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                	ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }
				// Non-200 responses become -10 without reading the body, and the loop treats them
				// as retryable.
				if (HttpStatus.SC_OK != response.getStatusLine()
						.getStatusCode()) {
					re = -10;
				} else {
					String JsonResult = EntityUtils.toString(response
							.getEntity());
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
			tmpRetry--;
			// the server wants a fresh login; a successful one restarts the retry count
			if(re == -113 || re == -114) {
         try {
		  Thread.sleep(MY_RETRY_INTERVAL);
         }catch (Exception e) {
         }
          int retValueLogin = RequestUserLogin2(mUserID, mUserPass,mPhoneKey,mCountry).getResult();
          if(retValueLogin == 0 || retValueLogin == -129) {
           tmpRetry = MY_RETRY;
          }
        }
		// retry on transport and parse errors, and on some server errors only for the first attempt
		} while (tmpRetry == MY_RETRY
				|| tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)
				|| tmpRetry >= 2 && (re == -102 || re == -105 || re == -106 || re == -107
						|| re == -116 || re == -118 || re == -121 || re == -123
						|| re == -124 || re == -125 || re == -128 || re == -130
						|| re == -131 || re == -132 || re == -137));

		return re;
	}

}
