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
import android.util.Base64;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import org.apache.http.NameValuePair;
import com.ralnoria.arpclient.ARDeviceInfo;
import com.ralnoria.arpclient.user_info_extra;
import java.security.InvalidAlgorithmParameterException;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import org.json.JSONArray;
import java.util.Date;
import java.io.File;
import java.sql.Timestamp;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import android.annotation.SuppressLint;
import java.io.FileInputStream;
import com.ralnoria.lockclient.MyLockClient;
import my.fun.cam.thinkure.SystemParameterUtil;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * user management with server using Java HTTP POST
 * <p>
 * 实现用户云的主要接口，即通过 HTTP 协议与服务器交互、通过 Java JSON API 解析 JSON 数据 <br>
 * 联网操作是同步的，请在子线程中调用，不要在主线程中调用 <br>
 * <p>
 * Request methods that post to the user system server, read the JSON replies,
 * and retry after a failed request or an expired login.
 * <p>
 * Client for the user-system HTTP endpoints. Each Request method runs the same retry loop: network
 * and parse failures are retried up to four attempts, the listed server codes up to two, and -113
 * or -114 trigger a re-login that resets the budget.
 * <p>
 * Sends HTTP requests to the user system server, such as binding a terminal,
 * querying system notifications and locating a device, with retry and
 * re-login handling.
 */
public class UserSysClient {
	/**
	 * Endpoint paths for the device-group and country-code calls, relative to the base URL that
	 * getUserSysUrl() builds for the host currently selected by mUserUrlIndex.
	 */
	private static final String USER_CREATE_DEV_GROUP = "request_create_dev_group.do";
	private static final String USER_DEL_DEV_GROUP = "request_del_dev_group.do";
	private static final String USER_GET_DEV_GROUP_LIST = "request_dev_group_list.do";
	private static final String USER_MODIFY_DEV_GROUPID = "request_modify_dev_group.do";
	private static final String USER_REQ_QUERY_COUNTRY = "get_user_country_code.do";
	private static final String USER_REQ_SET_COUNTRY = "set_user_country_code.do";
	private static final String USER_UPDATE_DEV_GROUP_INFO = "request_update_dev_group.do";
	/**
	 * Request most recently handed to the HTTP client. Every request method except
	 * CheckDeviceStorageContext overwrites it just before executing, and AbortCurrentRequest
	 * aborts whatever it holds. It is null until the first request. Because unsynchronized methods
	 * write it too, it holds whichever request was assigned last, which is not necessarily the one
	 * a particular caller started.
	 */
	private HttpRequestBase mCurrentRequest = null;
	/**
	 * Relative paths; RequestSms4Register, RequestValidatePic and RequestRegister4PhoneNumber
	 * build their URLs from these constants, joined to the base URL with a slash.
	 */
	private final String SMS_REGISTER_URL = "request_sms.do";
	private final String VALIDATE_PIC_URL = "get_validate_code.do";
	private final String REGISTER_PHONENUMBER_URL = "register_phone.do";
	private final String REGISTER_EMAIL_URL = "register_mailbox.do";
	private final String USER_LOGIN_URL = "user_login.do";
	/**
	 * Login paths: user_login_ssl.do is the one RequestUserLogin2 posts to under the HTTPS base on
	 * port 443, and user_login.do is the one RequestUserLogin posts to under the plain HTTP base
	 * on port 8080.
	 */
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
	/**
	 * Seconds. Multiplied by 1000, it gives the 30000 ms connection and socket timeouts, the same
	 * value most methods pass directly as 30000 or 30 * 1000.
	 */
	private final int HTTP_TIMEOUT = 30;
	/**
	 * Starting retry count. After the first attempt it drops to 2, so -10, -14 and -15 keep the
	 * loop going at 2, 1 and 0 for four attempts in all, while the listed server codes need a
	 * count of at least 2 and so get exactly one repeat. RequestAddDevice also uses it to cap each
	 * of its mArpSysClient re-login loops at three rounds.
	 */
	private final int MY_RETRY = 3;
	/**
	 * Milliseconds. RequestSms4Register and RequestRegister4PhoneNumber sleep this long before a
	 * re-login, and RequestAddDevice sleeps it between its mArpSysClient re-login rounds; the
	 * other methods sleep a literal 1000 instead.
	 */
	private final int MY_RETRY_INTERVAL = 1000;

	/**
	 * Lock guarding myLoginStatus and myLoginResult, the two fields through which a running
	 * RequestUserLogin2 hands its outcome to a call that found it in progress.
	 */
	private Object mutexLogin = new Object();
	/**
	 * Code left by the last RequestUserLogin2 request loop, written together with the status reset
	 * at the end of that loop. A call that waited for a running login returns this value instead
	 * of sending its own request.
	 */
	private int myLoginResult = 0;
	/**
	 * Set to 1 when RequestUserLogin2 decides to send a login request, and back to 0 when its
	 * request loop finishes; a call that sees a non-zero value waits instead of logging in.
	 */
	private int myLoginStatus = 0;
	private final String _TAG_ = "UserSysClient";
	/**
	 * Eight, the same retry count that RequestAddDevice writes as the literal 8 for its add-device
	 * loop.
	 */
	private final int MY_RETRY_ADD = 8;
	/**
	 * Client for every form and multipart POST, always called through MyExecute. It is created in
	 * the constructor and can be replaced with setHttpClient.
	 */
	private MyHttpClient mHttpClient = null; // Use HTTP Client
	/**
	 * Client from httpclientandroidlib, used only by CheckDeviceStorageContext for its GET request
	 * with a RequestConfig.
	 */
	MyCloseableHttpClient mHttpClientGet = null;
	/**
	 * The two server hosts. mUserUrlIndex picks which one every URL builder uses, and
	 * _ProcessResult switches between them after an I/O failure, so both entries must be set.
	 */
	private String[] mUserSysUrl = new String[2];
	/**
	 * Device list that RequestGetDevList clears and refills; GetDevList hands out this same
	 * object.
	 */
	private List<DeviceDiscriptor> m_DevList = null;
	/**
	 * Users a device is shared with, refilled by RequestDeviceSharedUserList and exposed as is by
	 * GetSharedUserList.
	 */
	private List<UserDetail> m_SharedUserList = null;
	/**
	 * User id saved by RequestUserLogin and RequestUserLogin2 on each attempt, even one that
	 * fails. Every retry loop resends it on re-login, and RequestDelAddedShare and
	 * RequestSSOTicket include it in their signed text. It is null before the first login call.
	 */
	private String mUserID = null;
	private String mUserPass = null;
	/**
	 * Phone key and country, empty until a login call stores them, then resent unchanged on every
	 * automatic re-login.
	 */
	private String mPhoneKey = "";
	private String mCountry = "";
	/**
	 * Index into mUserSysUrl, always 0 or 1. It is read by getUserSysUrl, getCloudStorageUrl and
	 * getUserSysUrl4Https, and flipped by _ProcessResult whenever an attempt ends with -14.
	 */
	private int mUserUrlIndex = 0;

	/**
	 * Stores the two hosts and builds both HTTP clients from the same key stream and pass through
	 * the helper classes. Only the POST client is checked, and a null one aborts construction with
	 * an Exception. Both lists start empty, so GetDevList and GetSharedUserList return a list,
	 * never null.
	 */
	public UserSysClient(String url, String url2, InputStream key, String pass) throws Exception {
		mUserSysUrl[0] = url;
		mUserSysUrl[1] = url2;
		// The helper's return value is cast to MyHttpClient, so the helper must produce that type
		// for the cast to succeed.
		mHttpClient = (MyHttpClient) HttpClientHelper.CreateHttpClient(key, pass);
		mHttpClientGet = HttpClientHelperGet.CreateHttpClient(key, pass);
		if (mHttpClient == null) {
			throw new Exception("http object create failed.\n");
		}
		// synchronizedList makes each single call on the list atomic. RequestGetDevList still
		// clears and refills m_DevList in many separate calls, so a reader on another thread can
		// see the list partway through a refresh.
		m_DevList = Collections.synchronizedList(new ArrayList<DeviceDiscriptor>());
		m_SharedUserList = Collections.synchronizedList(new ArrayList<UserDetail>());
	}

	public MyHttpClient getHttpClient() {
		return mHttpClient;
	}

	/**
	 * Replaces the POST client for all later requests. With null, the next request throws
	 * NullPointerException when it calls MyExecute, since no method checks the field.
	 */
	public void setHttpClient(MyHttpClient mHttpClient) {
		this.mHttpClient = mHttpClient;
	}

	/**
	 * Asks the server to send a registration SMS to phone_number, along with the picture
	 * validation code and the country code, and returns the server's result or a local code. Being
	 * synchronized, it never overlaps another synchronized request on the same client, but it can
	 * run alongside the later unsynchronized ones.
	 */
	public synchronized int RequestSms4Register(String phone_number,
			String validate_code, String country) {

		ValtaBexApplication.MyLog("e", "myu", "RequestSms4Register " + phone_number + " " + validate_code + " " + country);
		int re;
		int tmpRetry = MY_RETRY;
		do {
			// The URL is rebuilt on every pass because _ProcessResult may have switched
			// mUserUrlIndex after an I/O failure, so a retry can go to the other host.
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
				// The timeouts are set on this request's own parameters: HTTP_TIMEOUT of 30
				// becomes 30000 ms both for connecting and for waiting on data.
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT * 1000);
				HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT * 1000);
				request.setParams(http_params);
				// Stored before executing, so AbortCurrentRequest called from another thread can
				// cancel this request while it blocks.
				mCurrentRequest = request;
				HttpResponse response;
				// one immediate retry on a transport failure
				try {
					// ClientProtocolException extends IOException, so a protocol failure on this
					// first call is also retried once. If the second call fails too, the exception
					// falls through to the outer catches.
					response = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                	ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }

				// Any status other than 200 counts as -10 without looking for a result field; the
				// body is read only so it can be logged.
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
					// getInt throws JSONException when result is missing or is not a number, and
					// the catch below turns that into -15, which is retried.
					JSONObject jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// The catch order matters: UnsupportedEncodingException and
				// ClientProtocolException both extend IOException, so they are caught first to
				// keep their own codes, -12 and -10; everything else from the I/O layer becomes
				// -14.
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
			// Runs after every attempt. Only -14 changes any state: it switches the host for the
			// next pass and for every later request on this client.
			_ProcessResult(re);
			// Trace of the count: it is 2 after attempt 1, 1 after attempt 2, 0 after attempt 3
			// and -1 after attempt 4. So -10, -14 and -15 stop after four attempts, and a listed
			// server code stops after two, because a count of 1 fails the >= 2 test.
			tmpRetry--;
			// the server wants a fresh login; a successful one restarts the retry count
			if(re == -113 || re == -114) {
         try {
		  Thread.sleep(MY_RETRY_INTERVAL);
         }catch (Exception e) {
         }
          // Logs in again with the credentials the last login stored. A result of 0 or -129 resets
          // the count to MY_RETRY, which the first clause of the loop test treats as a reason to
          // repeat with a fresh budget. Any other login result leaves -113 or -114 in re, and
          // since neither code is in the retry lists, the loop ends and returns it.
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

		// Returns the code of the last attempt: the server's result, one of -10, -12, -14 or -15,
		// or -113 or -114 when the re-login did not succeed.
		return re;
	}

	/**
	 * Requests the validation picture with op_type 1; the two wrappers below differ only in
	 * sending 2 and 3. All three return null when no image could be decoded.
	 */
	public Bitmap RequestValidatePic4Register() {
		return RequestValidatePic(1);
	}
	
	/**
	 * op_type 2, the value RequestValidatePic sends for this wrapper.
	 */
	public Bitmap RequestValidatePic4Login() {
		return RequestValidatePic(2);
	}
	
	/**
	 * op_type 3, the value RequestValidatePic sends for this wrapper.
	 */
	public Bitmap RequestValidatePic4GetPassback() {
		return RequestValidatePic(3);
	}

	/**
	 * Posts op_type and decodes the reply body as a Bitmap, repeating while the result is still
	 * null. The pre-decrement test lets counts 2, 1 and 0 pass, so there are at most four
	 * attempts. A non-200 reply, an exception, or a body BitmapFactory cannot decode all leave re
	 * null. There is no result code and no re-login branch.
	 */
	private synchronized Bitmap RequestValidatePic(int op_type) {
		Bitmap re = null;
		int tmpRetry = MY_RETRY;
		do {
			String urlstring = getUserSysUrl() + "/" + VALIDATE_PIC_URL;

			ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic urlstring " + urlstring + "?op_type=" + op_type);

			HttpPost request = new HttpPost(urlstring);

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// Radix 10 gives the plain decimal text, for example "2" for RequestValidatePic4Login.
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

				// A null response is handled like an I/O failure and switches hosts through
				// _ProcessResult(-14).
				if (response != null) {
                	// A non-200 status is only logged: it does not switch hosts, and re stays
                	// null, so the loop tries again on the same host.
                	if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
	                	ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic !200 " + response.getStatusLine().getStatusCode());
	                } else {
						HttpEntity http_entity = response.getEntity();
						// toString on the entity object describes the object without reading its
						// body, so the content stream is still unread when decodeStream gets it.
						String tmpString = http_entity.toString();
						ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic tmpString: " + tmpString);
						InputStream is = http_entity.getContent();
				        // decodeStream returns null for bytes it cannot decode, and that null
				        // keeps the loop going until the count runs out.
				        re = BitmapFactory.decodeStream(is);
				        is.close();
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
				// An I/O failure, including one raised while opening or reading the content
				// stream, switches the host for the next attempt.
				_ProcessResult(-14);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic IllegalArgumentException re " + re, e);
				// IllegalArgumentException raised inside the try is handled like an I/O failure
				// here: it is logged and switches the host.
				_ProcessResult(-14);
			}
			ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic re " + re);
		} while (--tmpRetry >= 0 && re == null);

		return re;
	}

	/**
	 * Registers an account by phone number with the SMS code, the country and the hashed password,
	 * over the HTTPS base, and returns the server result or a local code. A hashing failure
	 * returns -11 or -12 at once, before any request and without retrying.
	 */
	public synchronized int RequestRegister4PhoneNumber(UserRegisterInfo info) {
		int re;
		int tmpRetry = MY_RETRY;
		do {
			// getUserSysUrl4Https builds an https URL on port 443 from the same host index, so an
			// I/O failure here also flips the host used by the plain HTTP methods.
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
				// The server receives compute_pass_secret's Base64 SHA-1 digest instead of the
				// password. Its Base64.DEFAULT text ends with a line break, which is sent
				// URL-encoded as part of the value.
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
          // Registration can run before any login call. With null stored credentials,
          // RequestUserLogin2 returns -113 without a request, and the loop ends with that code.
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



    /**
     * Registers by mailbox with the e-mail validation code, the country and the hashed password
     * over HTTPS. It applies the same retry rule as the do-while methods, written as nested
     * while(true) loops, and returns -11 or -12 at once when hashing fails.
     */
    public synchronized int RequestRegister4Email(UserRegisterInfo r) {
        int re;
        int tmpRetry = 3;
        // Outer loop, one pass per attempt. It is left either through the break in the final test
        // or through the early hashing returns.
        while (true) {
            String urlstring = this.getUserSysUrl4Https() + "/register_mailbox.do";
            HttpPost request = new HttpPost(urlstring);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mail_box", r.getUserID()));
            params.add(new BasicNameValuePair("validate_code", r.getValidateCode4Email()));
            params.add(new BasicNameValuePair("country_code", r.getCountryCode()));
            String _p;
            try {
                _p = this.compute_pass_secret(r.getUserPasswd());
            } catch (NoSuchAlgorithmException e3) {
                e3.printStackTrace();
                return -11;
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
                return -12;
            }
            params.add(new BasicNameValuePair("pass", _p));

            // The inner loop runs exactly once: the normal path and every catch all reach a break,
            // so it serves only as a block to leave.
            while (true) {
                try {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                    request.setEntity(entity);
                    HttpParams http_params = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                    HttpConnectionParams.setSoTimeout(http_params, 30000);
                    request.setParams(http_params);
                    mCurrentRequest = request;

                    HttpResponse response;
        			try {
        				response = mHttpClient.MyExecute(request);
        			} catch (IOException ex) {
        				ValtaBexApplication.MyLog("e", "myu", "retry Request");
        				response = mHttpClient.MyExecute(request);
        			}
                    if (HttpStatus.SC_OK != response.getStatusLine()
                            .getStatusCode()) {
                        re = -10;
                        // This log line reads the error body. If that read throws, the IOException
                        // catch replaces the -10 just set with -14, which also switches the host.
                        ValtaBexApplication.MyLog("e", "UserSysClient", "http error:" + response.getStatusLine()
                                .getStatusCode() + EntityUtils.toString(response.getEntity()));
                    } else {
                        String JsonResult = EntityUtils.toString(response
                                .getEntity());
                        JSONObject jsonObject = new JSONObject(JsonResult);
                        re = jsonObject.getInt("result");
                    }
                    break;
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
                break;
            }

            // process result
            this._ProcessResult(re);
            // After successive failed attempts the count reads 2, 1, 0 and then -1; the test below
            // compares against these values.
            tmpRetry -- ;

            if (re == -113 || re == -114) {
                // log in again before retrying
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                };
                // A re-login returning 0 or -129 sets the count back to 3, and the first clause of
                // the test below then repeats the request with a full budget.
                LoginResult loginResult = this.RequestUserLogin2(this.mUserID, this.mUserPass, this.mPhoneKey, this.mCountry);

                int retValueLogin = loginResult.getResult();
                if (retValueLogin == 0 || retValueLogin == -129) {
                    tmpRetry = 3;
                }
            }
           

            // The empty statement means repeat, and the else ends the outer loop. The loop repeats
            // after a re-login reset, on -10, -14 or -15 while the count is 0 or more, and on the
            // listed server codes while the count is still 2, which is only true after the first
            // attempt.
            if (tmpRetry == 3 || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) || (tmpRetry >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 || re == -118 || re == -121 || re == -123 || re == -124 || re == -125 || re == -128 || re == -130 || re == -131 || re == -132 || re == -137))) {
            	;
            } else {
                break;
            }
        }
        return re;
    }

    /**
     * Logs in over HTTPS with the user id, the hashed password, the phone key and the country,
     * storing all four for later automatic re-logins. It returns a LoginResult with the final code
     * and, when a reply carries normal_dev, that flag. Every retry loop calls it on -113 or -114.
     * A call that finds another login in progress waits for it and returns that login's code
     * instead of sending its own request.
     */
    public synchronized LoginResult RequestUserLogin2(String user_id,
                                              String pass,
                                              String phone_key,
                                              String country) {
        ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 ValtaBexApplication.currentAccount " + ValtaBexApplication.currentAccount);
        
    	ValtaBexApplication.MyLog("e", "myu", "RequestUserLogin2 " + user_id + " " + country);
    	
        String urlstring;
        String JsonResult;
        int re;
        LoginResult _result = new LoginResult();

        // Missing credentials, as before any login has stored them, are reported as -113 without
        // contacting the server, which makes the calling retry loop stop.
        if (user_id == null || pass == null) {
        	ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 yyy" + user_id + " " + country);
        	_result.setResult(-113);
            return _result;
        }
        
        // The user id must contain ValtaBexApplication.currentAccount, otherwise -113 is returned
        // with no request. contains is a substring test, not an equality test.
        if (!user_id.contains(ValtaBexApplication.currentAccount)) {
        	ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 xxx" + user_id + " " + country);
        	_result.setResult(-113);
        	return _result;
        }
        
        // isLoginWait means another login was running when this call arrived; isLoginLast means
        // that login finished during the wait, and resultLastLogin then holds its code.
        boolean isLoginWait = false, isLoginLast = false;
        int resultLastLogin = 0, countLoginWait = 0;
        
        // Checking the status and claiming it happen under one lock, so of the callers that reach
        // this block, only one sets myLoginStatus to 1 and goes on to send a request.
        synchronized(mutexLogin) {   
	        ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 myLoginStatus " + myLoginStatus);
	    	if (myLoginStatus != 0) {
	    		// login is in process
	    	  isLoginWait = true;
	    	  // Twenty polls of 500 ms give the running login about 10 seconds. mutexLogin stays
	    	  // held while this thread sleeps between polls.
	    	  countLoginWait = 20;
	    	  
	    	  while (countLoginWait > 0) {
	    		  try {
	    		    Thread.sleep(500);
	    		    
	    		    // A status of 0 means the running login has reached its final block, so
	    		    // myLoginResult now holds its result.
	    		    if (myLoginStatus == 0) {
	    		    	// get last login result
	    		    	isLoginLast = true;
	    		    	resultLastLogin = myLoginResult;
	    		    	break;
	    		    }
	    		  } catch(Exception e){};
	    		  countLoginWait--;
	    	  }	    		  
	    	} else {
	    	  // first login request
              myLoginStatus = 1;    		  
	    	}
            }	    	
        
        if (isLoginWait == true) {
        	// If the wait ran out without the status clearing, -113 is returned. Calling retry
        	// loops treat that as a failed login and stop.
        	if (isLoginLast == false) {
        		// return error result because of no login result
                ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 wait last login result fail");
        	   _result.setResult(-113);
        	    return _result;
        	}
        	
        	ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 wait last login result " + resultLastLogin);
        	// Reusing the other login's code lets the caller's retry loop reset its count on 0 or
        	// -129 without sending a second login request.
        	_result.setResult(resultLastLogin);
        	return _result;
        }

        // Retry count for the login itself. Unlike the request methods, there is no re-login
        // branch here; -129 is handled instead by logging out and trying again.
        int tmpRetry = 3;
        while (true) {
            int isLogout = 0;
            // The credentials are stored before the request is sent, so they are kept even when
            // this login fails.
            mUserID = user_id;
            mUserPass = pass;
            mPhoneKey = phone_key;
            mCountry = country;
            // Always the HTTPS base of the current host; an I/O failure flips the host before the
            // next attempt.
            urlstring = this.getUserSysUrl4Https() + "/user_login_ssl.do";
            ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 urlstring " + urlstring + " " + user_id + country);
            HttpPost request = new HttpPost(urlstring);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userid", user_id));
            params.add(new BasicNameValuePair("os_type", "android"));
            params.add(new BasicNameValuePair("country", country));
            String _new;
            try {
                // The password travels as compute_pass_secret's Base64 SHA-1 digest, the same form
                // the registration and password-change calls send.
                _new = this.compute_pass_secret(pass);
            } catch (NoSuchAlgorithmException e3) {
                e3.printStackTrace();
                _result.setResult(-11);
                return _result;
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
                _result.setResult(-12);
                return _result;
            }

            params.add(new BasicNameValuePair("pass", _new));
            params.add(new BasicNameValuePair("phone_key", phone_key));

            while (true) {
                try {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                    request.setEntity(entity);
                    HttpParams http_params = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                    HttpConnectionParams.setSoTimeout(http_params, 30000);
                    request.setParams(http_params);
                    mCurrentRequest = request;
                    HttpResponse response;
        			try {
        				response = mHttpClient.MyExecute(request);
        			} catch (IOException ex) {
        				ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
        				response = mHttpClient.MyExecute(request);
        			}
                    if (HttpStatus.SC_OK != response.getStatusLine()
                            .getStatusCode()) {
                        re = -10;
                    } else {
                        JsonResult = EntityUtils.toString(response
                                .getEntity());
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 JsonResult " + JsonResult);
                        JSONObject jsonObject = new JSONObject(JsonResult);
                        re = jsonObject.getInt("result");
                        // normal_dev is optional: opt returns null when the key is absent, and
                        // only then is setAbnormalLogin skipped.
                        if (jsonObject.opt("normal_dev") != null) {
                            int abnormal = jsonObject.getInt("normal_dev");
                            _result.setAbnormalLogin(abnormal);
                        }
                    }
                    break;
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
                } catch (IllegalArgumentException e) {
                	// IllegalArgumentException maps to -10 here rather than -14, so it is retried
                	// as a transport error but does not switch hosts.
                	re = -10;
                    e.printStackTrace();
				}
                break;
            }

            // process result
            this._ProcessResult(re);
            // on -129 log out, then log in again
            ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 re " + re);
            // -129 leads to a pause, a logout, another pause, and another login pass; isLogout
            // forces the loop to repeat whatever the count is.
            if (re == -129) {
                try {
  				    Thread.sleep(1000);
  			    } catch (Exception e) {};

                // RequestLogout runs its own retry loop on the current host before this method
                // sends the next login request.
                RequestLogout();
                isLogout = 1;

                try {
    				Thread.sleep(1000);
    			} catch (Exception e) {};
            }
            
            // The LoginResult keeps the code of the last pass. A normal_dev value taken from an
            // earlier pass stays set if a later reply lacks the field.
            _result.setResult(re);
            tmpRetry -- ;
            
            // The loop repeats after a logout, on -10, -14 or -15 while the count is 0 or more,
            // and on the listed server codes only after the first pass, when the count is still 2.
            if (isLogout == 1 || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) || (tmpRetry >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 || re == -118 || re == -121 || re == -123 || re == -124 || re == -125 || re == -128 || re == -130 || re == -131 || re == -132 || re == -137))) {
            	;
            } else {
                break;
            }
        }

        // The result is published and the status cleared together under mutexLogin, so a waiting
        // call never sees status 0 alongside a stale result.
        synchronized(mutexLogin) {
        	myLoginResult = re;
        	myLoginStatus = 0;
	        ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 myLoginStatus set " + myLoginStatus + " " + myLoginResult);	        
        }

        return _result;
    }

    /**
     * Logs in over plain HTTP with a picture validation code, sending an HMAC signature instead of
     * the password digest. The key is the Base64.DEFAULT text of SHA-1(password), trailing line
     * break included, and the signed message is user_id followed by validate_code. Like
     * RequestUserLogin2 it stores the credentials, but it does not use mutexLogin or the login
     * status.
     */
    public synchronized LoginResult RequestUserLogin(String user_id,
                                              String pass,
                                              String validate_code,
                                              String phone_key,
                                              String country) {
        String urlstring;
        String JsonResult;
        int re;
        LoginResult _result = new LoginResult();

        int tmpRetry = 3;
        while (true) {
            int isLogout = 0;
            mUserID = user_id;
            mUserPass = pass;
            mPhoneKey = phone_key;
            mCountry = country;
            urlstring = this.getUserSysUrl() + "/user_login.do";
            ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin urlstring " + urlstring + " " + user_id + " " + country);
            HttpPost request = new HttpPost(urlstring);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userid", user_id));
            params.add(new BasicNameValuePair("validate_code", validate_code));
            params.add(new BasicNameValuePair("phone_key", phone_key));
            params.add(new BasicNameValuePair("os_type", "android"));
            params.add(new BasicNameValuePair("country", country));
            byte[] tmp;
            try {
                // Example: user "u" with code "42" signs the bytes of "u42" with HMAC-SHA1, keyed
                // by the 29-byte Base64 text of the 20-byte SHA-1 digest; the 20-byte MAC is then
                // Base64-encoded again below.
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(pass.getBytes("utf-8"));
                byte[] key = md.digest();
                byte[] k = Base64.encode(key, Base64.DEFAULT);
                tmp = this.hash_hmac("HmacSHA1", user_id + validate_code, k);
            } catch (NoSuchAlgorithmException e3) {
                e3.printStackTrace();
                _result.setResult(-11);
                return _result;
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
                _result.setResult(-12);
                return _result;
            }  catch (InvalidKeyException e1) {
                e1.printStackTrace();
                _result.setResult(-13);
                return _result;
            }

            // Base64.DEFAULT appends a line break here too, so the signature field ends with one
            // when it is URL-encoded.
            String _p = Base64.encodeToString(tmp, Base64.DEFAULT);
            params.add(new BasicNameValuePair("signature", _p));

            while (true) {
                try {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                    request.setEntity(entity);
                    HttpParams http_params = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                    HttpConnectionParams.setSoTimeout(http_params, 30000);
                    request.setParams(http_params);

                    // Logging reads the form entity's content. UrlEncodedFormEntity is repeatable,
                    // so the request can still send the same fields afterwards.
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin entity " + EntityUtils.toString(entity));

                    mCurrentRequest = request;
                    HttpResponse response;
        			try {
        				response = mHttpClient.MyExecute(request);
        			} catch (IOException ex) {
        				ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
        				response = mHttpClient.MyExecute(request);
        			}
                    if (HttpStatus.SC_OK != response.getStatusLine()
                            .getStatusCode()) {
                        re = -10;

                        JsonResult = EntityUtils.toString(response
                                .getEntity());
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin JsonResult " + JsonResult);
                    } else {
                        JsonResult = EntityUtils.toString(response
                                .getEntity());
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin JsonResult " + JsonResult);
                        ValtaBexApplication.MyLog("e", "myu", "JsonResult " + JsonResult);
                        JSONObject jsonObject = new JSONObject(JsonResult);
                        re = jsonObject.getInt("result");
                        if (jsonObject.opt("normal_dev") != null) {
                            int abnormal = jsonObject.getInt("normal_dev");
                            _result.setAbnormalLogin(abnormal);
                        }
                    }
                    break;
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
                break;
            }

            // process result
            this._ProcessResult(re);
            // on -129 log out
            if (re == -129) {
                // -129 is in neither retry list, so after this logout the loop ends and the caller
                // receives -129.
                RequestLogout();
            }
            
            _result.setResult(re);
            tmpRetry -- ;


            // Transport and parse errors repeat while the count is 0 or more, and the listed
            // server codes only after the first attempt; this method has no re-login branch for
            // -113 or -114.
            if (isLogout == 1 || tmpRetry == 3 || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) || (tmpRetry >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 || re == -118 || re == -121 || re == -123 || re == -124 || re == -125 || re == -128 || re == -130 || re == -131 || re == -132 || re == -137))) {
            	;
            } else {
                break;
            }
        }

        return _result;
    }

    /**
     * Hashes the UTF-8 bytes of pass with SHA-1 and returns the Base64.DEFAULT text: the 20-byte
     * digest becomes 28 characters plus the line break DEFAULT appends, 29 in all. Callers send it
     * as a password field and use its bytes as an HMAC key or pass it to AESPlus as a key, so
     * changing these flags changes what every one of those server calls sees. A null pass throws
     * NullPointerException.
     */
    private String compute_pass_secret(String pass)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(pass.getBytes("utf-8"));
        byte[] tmp = md.digest();

        return new String(Base64.encode(tmp, Base64.DEFAULT));
    }

    /**
     * Changes the password over HTTPS, sending both the old and the new password as digests from
     * compute_pass_secret, and returns the server result or a local code. It does not update
     * mUserPass, so later automatic re-logins and signatures keep using the password stored by the
     * last login call.
     */
    public synchronized int RequestModifyPassword(String old_pass, String new_pass) {
        String JsonResult;
        int re = 0;
        int tmpRetry = 3;
        while (true) {
            String urlstring = this.getUserSysUrl4Https() + "/user_pass_modify.do";
            HttpPost request = new HttpPost(urlstring);
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            String _old;
            String _new;
            try {
                // Both digests are computed before any request; if either fails, -11 or -12 is
                // returned at once.
                _old = this.compute_pass_secret(old_pass);
                _new = this.compute_pass_secret(new_pass);
            } catch (NoSuchAlgorithmException e2) {
                e2.printStackTrace();
                re = -11;
                return re;
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                re = -12;
                return re;
            }

            params.add(new BasicNameValuePair("old_pass", _old));
            params.add(new BasicNameValuePair("new_pass", _new));

            while (true) {
                try {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                            params, HTTP.UTF_8);
                    request.setEntity(entity);

                    JSONObject jsonObject;
                    HttpParams http_params = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                    HttpConnectionParams.setSoTimeout(http_params, 30000);
                    request.setParams(http_params);
                    mCurrentRequest = request;
                    HttpResponse response;
        			try {
        				response = mHttpClient.MyExecute(request);
        			} catch (IOException ex) {
        				ValtaBexApplication.MyLog("e", "myu", "retry Request");
        				response = mHttpClient.MyExecute(request);
        			}
                    if (HttpStatus.SC_OK != response.getStatusLine()
                            .getStatusCode()) {
                        re = -10;
                        ValtaBexApplication.MyLog("e", "UserSysClient",
                                "http failed." + response.getStatusLine()
                                        .getStatusCode());

                    } else {
                        JsonResult = EntityUtils.toString(response
                                .getEntity());
                        jsonObject = new JSONObject(JsonResult);
                        re = jsonObject.getInt("result");
                    }
                    break;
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
                break;
            }

            // process result
            this._ProcessResult(re);
            tmpRetry -- ;


            if (re == -113 || re == -114) {
                // log in again before retrying
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                };
                // The re-login sends the stored password, which at this point is still the one
                // saved by the last login call, not new_pass.
                LoginResult loginResult = this.RequestUserLogin2(this.mUserID, this.mUserPass, this.mPhoneKey, this.mCountry);

                int retValueLogin = loginResult.getResult();
                if (retValueLogin == 0 || retValueLogin == -129) {
                    tmpRetry = 3;
                }
            }
           
            
            if (tmpRetry == 3 || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) || (tmpRetry >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 || re == -118 || re == -121 || re == -123 || re == -124 || re == -125 || re == -128 || re == -130 || re == -131 || re == -132 || re == -137))) {
            	;
            } else {
                break;
            }
        }

        return re;
    }

    /**
     * First step of password recovery: posts the user id, the picture validation code and the
     * country to findpwd.do over plain HTTP, and returns the server result or a local code using
     * the nested-loop form of the shared retry rule.
     */
    public synchronized int RequestUserValidateCode4GetPassBack(String userid, String validate_pic_code, String country) {
        String JsonResult;
        int re;

        int tmpRetry = 3;
        while (true) {
            String urlstring = this.getUserSysUrl() + "/findpwd.do";
            ValtaBexApplication.MyLog("mlog", "myu", "RequestUserValidateCode4GetPassBack urlstring " + urlstring);
            HttpPost request = new HttpPost(urlstring);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userid", userid));
            params.add(new BasicNameValuePair("validate_code", validate_pic_code));
            params.add(new BasicNameValuePair("country", country));

            while (true) {
                try {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestUserValidateCode4GetPassBack entity " + EntityUtils.toString(entity));
                    request.setEntity(entity);
                    HttpParams http_params = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                    HttpConnectionParams.setSoTimeout(http_params, 30000);
                    request.setParams(http_params);
                    mCurrentRequest = request;
                    HttpResponse response;
        			try {
        				response = mHttpClient.MyExecute(request);
        			} catch (IOException ex) {
        				ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
        				response = mHttpClient.MyExecute(request);
        			}
                    if (HttpStatus.SC_OK != response.getStatusLine()
                            .getStatusCode()) {
                        re = -10;
                        JsonResult = EntityUtils.toString(response
                                .getEntity());
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestUserValidateCode4GetPassBack JsonResult " + JsonResult);
                    } else {
                        JsonResult = EntityUtils.toString(response
                                .getEntity());
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestUserValidateCode4GetPassBack JsonResult " + JsonResult);
                        JSONObject jsonObject = new JSONObject(JsonResult);
                        re = jsonObject.getInt("result");
                    }
                    break;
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
                break;
            }

            // process result
            this._ProcessResult(re);
            tmpRetry -- ;


            if (re == -113 || re == -114) {
                // log in again before retrying
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                };
                // If no login has stored credentials, RequestUserLogin2 returns -113 at once, and
                // the loop ends with -113.
                LoginResult loginResult = this.RequestUserLogin2(this.mUserID, this.mUserPass, this.mPhoneKey, this.mCountry);

                int retValueLogin = loginResult.getResult();
                if (retValueLogin == 0 || retValueLogin == -129) {
                    tmpRetry = 3;
                }
            }
            
            
            if (tmpRetry == 3 || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) || (tmpRetry >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 || re == -118 || re == -121 || re == -123 || re == -124 || re == -125 || re == -128 || re == -130 || re == -131 || re == -132 || re == -137))) {
            	;
            } else {
                break;
            }
        }

        return re;
    }

	/**
	 * Second step of recovery: sends the user id, the validate_code argument under the name
	 * validate_code2, the country and the new password digest to findpwd2.do. Hashing failures
	 * return -11 or -12 immediately; other failures go through the shared retry loop.
	 */
	public synchronized int RequestSetNewPassword(String userid,String validate_code,
			String pass, String country)
	{
		int re = 0;
		int tmpRetry = 3;
		do{
			String urlstring = getUserSysUrl()+ "/findpwd2.do";
			ValtaBexApplication.MyLog("mlog", "myu", "RequestSetNewPassword "+urlstring+" "+userid+" "+validate_code);
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("validate_code2", validate_code));
			params.add(new BasicNameValuePair("country", country));
			String _new ;
			try {
				_new = compute_pass_secret(pass);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
				return -11;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return -12;
			}
			params.add(new BasicNameValuePair("new_pass", _new));

			try {
				// The charset is the string "UTF-8" here instead of HTTP.UTF_8; both name the same
				// encoding.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity( params, "UTF-8");
				request.setEntity(entity);
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, 30000);
				HttpConnectionParams.setSoTimeout(http_params, 30000);
				request.setParams(http_params);
				mCurrentRequest = request;
				HttpResponse response;
				try{
					response = mHttpClient.MyExecute(request);
				}catch(IOException e){
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
				if(200 != response.getStatusLine().getStatusCode()){
					re = -10;
				}else{
					String JsonResult = EntityUtils.toString(response.getEntity());
					JSONObject jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				re = -12;   //encode exception
			}catch (ClientProtocolException e) {
				e.printStackTrace();
				re = -10;  // process protocol error
			}catch(IOException e){
				e.printStackTrace();
				re = -14;  //exception when request
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15; //parse json error
			}
			_ProcessResult(re);
			tmpRetry--;
			if(re == -113 || re == -114)
			{
				try { Thread.sleep(1000); } catch(Exception e) { }

				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(retValueLogin == 0 || retValueLogin == -129) tmpRetry = 3;
			}
		}while(tmpRetry == 3 || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) 
				|| (tmpRetry >= 2 && (re == -102 || re == -105 || re == -106 
				|| re == -107 || re==-116 || re==-118 || re==-121 
				|| re==-123 || re==-124 || re==-125 || re==-128 
				|| re==-130 || re==-131 || re==-132 || re==-137)));

		return re;
	}

	/**
	 * Fetches the device list for group_id, rebuilds m_DevList from it and, for group -1, rebuilds
	 * ValtaBexApplication.myListOwnDevice from the entries with op_type 0. Each admin password is
	 * decrypted with the stored password's digest, and the GPS fields arrive as integer millionths
	 * of a degree. It returns 0, a code mapped from the HTTP status, or a local code, with the
	 * shared retry loop around it.
	 */
	public synchronized int RequestGetDevList(int group_id)
	{
		int re = 0;
		int tmpRetry = 3;
		do{
			String urlstring = getUserSysUrl() + "/get_dev_list.do";
			ValtaBexApplication.MyLog("mlog", "myu", "CheckSpeed RequestGetDevList urlstring"+urlstring);
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// String.valueOf(-1) sends "-1", the same value that triggers the own-device refresh
			// below.
			params.add(new BasicNameValuePair("group_id", String.valueOf(group_id)));

			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity( params, "UTF-8");
				request.setEntity(entity);
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, 30000);
				HttpConnectionParams.setSoTimeout(http_params, 30000);
				request.setParams(http_params);
				mCurrentRequest = request;
				HttpResponse response;
				try{
					response = mHttpClient.MyExecute(request);
				}catch(IOException e){
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
				if(200 != response.getStatusLine().getStatusCode()){
					ValtaBexApplication.MyLog("mlog", "UserSysClient", "get dev list failed."+response.getStatusLine().getStatusCode());
					
					// Non-200 statuses are mapped: 401 becomes -113 and 411 becomes -114, and both
					// start the re-login below; 500 and every other status become -131, which is
					// repeated once after the first attempt.
					int code = response.getStatusLine().getStatusCode();
					if(code == 500 )  //internal error
					{
						re = -131;
						String JsonResult = EntityUtils
								.toString(response.getEntity());
						ValtaBexApplication.MyLog("mlog", "UserSysClient", JsonResult);
					}else if (code  == 401)
					{
						re = -113;
					}else if (code == 411)
					{
						re = -114;
					}else
					{
						re = -131;
					}
				}else{
					String JsonResult = EntityUtils
							.toString(response.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu", "CheckSpeed RequestGetDevList JsonResult"+JsonResult);
					JSONObject jsonObject = new JSONObject(JsonResult);
					// getJSONArray throws JSONException when dev_list is absent, so a reply
					// without the array becomes -15 through the catch.
					JSONArray _list = jsonObject.getJSONArray("dev_list");
					if(_list != null)
					{
						re = 0;
						// The list is cleared only once a dev_list array is in hand. A
						// JSONException while reading the entries leaves it holding the devices
						// added before the entry that failed.
						m_DevList.clear();
						for(int i = 0; i < _list.length();i++)
						{
							JSONObject obj = _list.getJSONObject(i);
							DeviceDiscriptor dev = new DeviceDiscriptor();
							dev.setDeviceId(obj.getString("dev_id"));
							dev.setDeviceName(obj.getString("dev_name"));
							// dev_enable and dev_online are integers on the wire, and only 1
							// becomes true.
							dev.setDeviceEnable(obj.getInt("dev_enable")==1);
							dev.setDeviceNVSId(obj.getString("dev_nvs"));
							dev.setDeviceNVSAddr(obj.getString("dev_login_addr"));
							dev.setDeviceOnline(obj.getInt("dev_online")==1);
							dev.setDeviceSn(obj.getString("dev_sn"));
							dev.setOp_type(obj.getInt("op_type"));
							// lastmonitorTime is read with getLong, so it is required; a missing
							// field fails the whole reply with -15.
							dev.setOwnerLastAccessTime(obj.getLong("lastmonitorTime"));
							//解析分享源用户
							if (dev.getOp_type() == 1)
							{
								// An entry with op_type 1 must carry src_user with userId and
								// userName; they become the share source user on the descriptor.
								JSONObject src_user=obj.getJSONObject("src_user");
								UserDetail d=new UserDetail();
								d.setUser_id(src_user.getString("userId"));
								d.setUser_name(src_user.getString("userName"));
								dev.setShareSourceUser(d);
							}

							// The text null, compared ignoring case, is stored unchanged as the
							// admin password; any other value is decrypted first.
							String _tmp_pass = obj.getString("admin_pass");
							if(!_tmp_pass.equalsIgnoreCase("null"))
							{
								// compute_pass_secret ends with a line break, which is cut here so
								// the key is exactly the 28 Base64 characters of the 20-byte
								// digest.
								String _re = compute_pass_secret(mUserPass);
								if(_re.endsWith("\n"))
								{
									_re = _re.substring(0, _re.length()-1);
									ValtaBexApplication.MyLog("d", "UserSysClient", "omitt");
								}
								ValtaBexApplication.MyLog("d", "UserSysClient", "decrypt key len:"+_re.length());

								// If decryption throws one of the listed crypto exceptions, the
								// trace is printed and result stays empty, so the device gets an
								// empty admin password and the attempt still counts as a success.
								String result = "";
								try {
									result = AESPlus.decrypt(_re, _tmp_pass);
								} catch (InvalidKeyException e) {
									e.printStackTrace();
								} catch (NoSuchPaddingException e) {
									e.printStackTrace();
								} catch (InvalidAlgorithmParameterException e) {
									e.printStackTrace();
								} catch (IllegalBlockSizeException e) {
									e.printStackTrace();
								} catch (BadPaddingException e) {
									e.printStackTrace();
								}

								ValtaBexApplication.MyLog("d", "UserSysClient", "decrypt key result len: "+result.length());
								dev.setDeviceAdminPass(result);
							}

							else dev.setDeviceAdminPass(_tmp_pass);

							// Optional fields are tested with opt, so a missing key is skipped
							// instead of failing the parse.
							if(obj.opt("userDirectConnectkey")!=null)
							{
								dev.setDirectConnectKey(obj.getString("userDirectConnectkey"));
							}

							if(obj.opt("localip")!=null)
							{
								dev.setLocalip(obj.getString("localip"));
							}


							if(obj.opt("gpsinfoLatitude")!=null)
							{
								// Integer millionths of a degree: 22500000 becomes 22.5f.
								// RequestLocateDevice encodes its coordinates the same way.
								dev.setLatitude(obj.getInt("gpsinfoLatitude")/1000000.0f);

							}
							if(obj.opt("gpsinfoLongitude")!=null)
							{
								dev.setLongitude(obj.getInt("gpsinfoLongitude")/1000000.0f);
							}
							m_DevList.add(dev);
						}

						// Only a query for group -1 refreshes the application-wide list. It locks
						// on that list while clearing it and refilling it with the ids of the
						// op_type 0 entries in m_DevList.
						if(group_id==-1)
						{
							//update the list of own devices
							synchronized(ValtaBexApplication.myListOwnDevice)
							{
								ValtaBexApplication.myListOwnDevice.clear();
								for(int i=0;i<m_DevList.size();i++)
								{
									if(m_DevList.get(i).getOp_type()==0)
									{							
										ValtaBexApplication.myListOwnDevice.add(m_DevList.get(i).getDeviceId());
									}
								}
							}
						}
						
					}
					else
					{
						ValtaBexApplication.MyLog("mlog", "UserSysClient", "json error. in get dev list.");
						re = -15;
					}
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				re = -12;
			}catch (ClientProtocolException e) {
				e.printStackTrace();
				re = -10;
			}catch(IOException e){
				e.printStackTrace();
				re = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				// NoSuchAlgorithmException can only come from compute_pass_secret in the admin
				// password step; it is reported as -11, which is not retried.
				re = -11;
			}
			_ProcessResult(re);
			tmpRetry--;
			if(re == -113 || re == -114)
			{
				try { Thread.sleep(1000); } catch(Exception e) { }

				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(retValueLogin == 0 || retValueLogin == -129) tmpRetry = 3;
			}
		}while(tmpRetry == 3 || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) 
				|| (tmpRetry >= 2 && (re == -102 || re == -105 || re == -106 
				|| re == -107 || re==-116 || re==-118 || re==-121 
				|| re==-123 || re==-124 || re==-125 || re==-128 
				|| re==-130 || re==-131 || re==-132 || re==-137)));
		
		return re;
	}

	/**
	 * Returns m_DevList itself, not a copy, so a later RequestGetDevList clears and refills the
	 * same object the caller holds.
	 */
	public List<DeviceDiscriptor> GetDevList()
	{
		return m_DevList;
	}

	/**
	 * Adds a device to the account. If the server returns 0, it also registers the device with
	 * mArpSysClient under the company id from the user's context. The user-system call has a retry
	 * count of 8 and sleeps one second after every attempt. The mArpSysClient steps log in again
	 * up to MY_RETRY times on -113, -114 or -1002. Only the user-system code is returned.
	 */
	public synchronized int RequestAddDevice(String dev_id, String dev_name, String dev_key, int force)
	{
		int re = 0;
		// Count of 8: it is 7 after the first attempt, so -10, -14 and -15 get nine attempts
		// (counts 7 down to -1), and the listed server codes get two, because their test is >= 7.
		int tmpRetry = 8;
		do{
			String urlstring = getUserSysUrl() + "/add_dev.do";
			ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDevice urlstring "+urlstring);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDevice dev_id "+dev_id);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDevice dev_name "+dev_name);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDevice force "+force);
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("dev_id", dev_id));
			params.add(new BasicNameValuePair("dev_name", dev_name));
			params.add(new BasicNameValuePair("dev_key", dev_key));
			// force is sent as its decimal text.
			params.add(new BasicNameValuePair("force", String.valueOf(force)));
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity( params, "UTF-8");
				ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDevice entity "+EntityUtils.toString(entity));
				request.setEntity(entity);
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, 30000);
				HttpConnectionParams.setSoTimeout(http_params, 30000);
				request.setParams(http_params);
				mCurrentRequest = request;
				HttpResponse response;
				try{
					response = mHttpClient.MyExecute(request);
				}catch(IOException e){
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
				if(200 != response.getStatusLine().getStatusCode()){
					re = -10;
					String JsonResult = EntityUtils.toString(response.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDevice JsonResult "+JsonResult);
				}else{
					String JsonResult = EntityUtils.toString(response.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDevice JsonResult "+JsonResult);
					JSONObject jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				re = -12;
			}catch (ClientProtocolException e) {
				e.printStackTrace();
				re = -10;
			}catch(IOException e){
				e.printStackTrace();
				re = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15;
			}
			_ProcessResult(re);
			tmpRetry--;
			if(re == -113 || re == -114)
			{
				try { Thread.sleep(1000); } catch(Exception e) { }

				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				// A successful re-login restores the count to 8, which the first clause of the
				// loop test then treats as a reason to repeat.
				if(retValueLogin == 0 || retValueLogin == -129) tmpRetry = 8;
			}
			// This pause follows every attempt, including a successful one and the last one, so
			// even a first-try success takes at least a second.
			try { Thread.sleep(1000); } catch(Exception e) { }
		}while(tmpRetry == 8 || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) 
				|| (tmpRetry >= 7 && (re == -102 || re == -105 || re == -106 
				|| re == -107 || re==-116 || re==-118 || re==-121 
				|| re==-123 || re==-124 || re==-125 || re==-128 
				|| re==-130 || re==-131 || re==-132 || re==-137)));
		
		// Any user-system failure returns here, before mArpSysClient is touched.
		if (re != 0) {
			return re;
		}
		// The stored login credentials are reused to log in to mArpSysClient.
		String account=mUserID;
		String password=mUserPass;
		int myCompnayIDAddDev = 0;
		ValtaBexApplication.MyLog("mlog", "myu", "Add Device CheckArpSysClient");
		// CheckArpSysClient is called before each use of ValtaBexApplication.mArpSysClient,
		// including inside both re-login loops.
		ValtaBexApplication.CheckArpSysClient(account, password,
				ValtaBexApplication.mContext);
		ArrayList<user_info_extra> lUser = new ArrayList<user_info_extra>();
		List<String> groups = new ArrayList<String>();
		// QueryUserContext with null fills lUser; only the company id of its first entry is used.
		int retValue = ValtaBexApplication.mArpSysClient.QueryUserContext(null, lUser);
		int loginTries = MY_RETRY;
		// At most three rounds, since loginTries-- > 0 holds for 3, 2 and 1. Each round sleeps,
		// logs mArpSysClient in, and repeats the query only when the login returns 0. A failed
		// login's code replaces retValue, and the loop continues only while that code is one of
		// the three.
		while ((retValue == -113
				|| retValue == -114 || retValue == -1002) && loginTries-- > 0) {
			try { Thread.sleep(MY_RETRY_INTERVAL); } catch(Exception e) { }
			ValtaBexApplication.CheckArpSysClient(account, password,
					ValtaBexApplication.mContext);
			int retValueLogin = ValtaBexApplication.mArpSysClient.RequestLogin(account,
					password);
			retValue = retValueLogin;
			if (retValue == 0) {
				retValue = ValtaBexApplication.mArpSysClient.QueryUserContext(null, lUser);
			}
		}
		ValtaBexApplication.MyLog("mlog", "myu", "Add Device lUser.size()" + lUser.size());

		// With an empty context list, the company id stays 0.
		if(lUser.size() > 0){
			myCompnayIDAddDev = lUser.get(0).getCompany_id();
		}
		ValtaBexApplication.MyLog("mlog", "myu", "Add Device myCompnayIDAddDev"+myCompnayIDAddDev);
		ARDeviceInfo info = new ARDeviceInfo();
		info.setCompany_id(myCompnayIDAddDev);
		info.setDevice_id(dev_id);
		info.setDevice_alias(dev_name);
		ValtaBexApplication.MyLog("mlog", "myu", "Add Device RequestAddServiceDevice");
		// The registration result only drives the re-login loop below; it does not change the
		// value this method returns.
		int retValue1 = ValtaBexApplication.mArpSysClient.RequestAddServiceDevice(info);
		loginTries = MY_RETRY;
		while ((retValue1 == -113
				|| retValue1 == -114 || retValue1 == -1002) && loginTries-- > 0) {
			try { Thread.sleep(MY_RETRY_INTERVAL); } catch(Exception e) { }
			ValtaBexApplication.MyLog("mlog", "myu", "Add Device CheckArpSysClient 2");
			ValtaBexApplication.CheckArpSysClient(account, password,
					ValtaBexApplication.mContext);
			int retValueLogin=ValtaBexApplication.mArpSysClient.RequestLogin(account,
					password);
			retValue1 = retValueLogin;
			if (retValue1 == 0) {
				ValtaBexApplication.MyLog("mlog", "myu", "Add Device RequestAddServiceDevice 2");
				retValue1 = ValtaBexApplication.mArpSysClient.RequestAddServiceDevice(info);
			}
		}
		// re is 0 here, because every non-zero user-system result returned earlier.
		return re;
	}

	/**
	 * Reads a device's detail record into d. A reply without a result field counts as success and
	 * must carry a detail object containing every field read below; a reply with result returns
	 * that code. It uses the shared retry loop.
	 */
	public synchronized int RequestDeviceDetail(String dev_id, DeviceDetail d)
	{
		int re = 0;
		int tmpRetry = 3;
		do{
			String urlstring = getUserSysUrl() + "/dev_detail.do";
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDeviceDetail dev_id "+dev_id);
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("dev_id", dev_id));
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity( params, "UTF-8");
				request.setEntity(entity);
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, 30000);
				HttpConnectionParams.setSoTimeout(http_params, 30000);
				request.setParams(http_params);
				mCurrentRequest = request;
				HttpResponse response;
				try{
					response = mHttpClient.MyExecute(request);
				}catch(IOException e){
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
				if(200 != response.getStatusLine().getStatusCode()){
					re = -10;
					String JsonResult = EntityUtils.toString(response.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu", "RequestDeviceDetail JsonResult "+JsonResult);
				}else{

					String JsonResult = EntityUtils.toString(response.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu", "RequestDeviceDetail JsonResult "+JsonResult);
					JSONObject jsonObject = new JSONObject(JsonResult);
					// The presence of result signals a failure code. Its absence means the detail
					// object follows, and any missing field in it fails the parse with -15.
					if(jsonObject.opt("result") == null)
					{
						jsonObject = jsonObject.getJSONObject("detail");
						d.setDevDiscriptor(jsonObject.getString("dev_discriptor"));
						d.setDevEnable(jsonObject.getInt("dev_enable") == 1);
						d.setDevLocation(jsonObject.getString("dev_address"));
						d.setExternalIP(jsonObject.getString("external_ip"));
						d.setFirmvareVersion(jsonObject.getString("soft_version"));
						// login_time is read as a long, and the dev_enable and offline_alarm flags
						// become true only for 1.
						d.setLoginTime(jsonObject.getLong("login_time"));
						d.setOfflineAlarm(jsonObject.getInt("offline_alarm") == 1);
						d.setVendor(jsonObject.getString("vendor"));
					}else
					{
						re = jsonObject.getInt("result");
					}
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				re = -12;
			}catch (ClientProtocolException e) {
				e.printStackTrace();
				re = -10;
			}catch(IOException e){
				e.printStackTrace();
				re = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15;
			}
			_ProcessResult(re);
			tmpRetry--;
			if(re == -113 || re == -114)
			{
				try { Thread.sleep(1000); } catch(Exception e) { }

				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(retValueLogin == 0 || retValueLogin == -129) tmpRetry = 3;
			}
		}while(tmpRetry == 3 || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) 
				|| (tmpRetry >= 2 && (re == -102 || re == -105 || re == -106 
				|| re == -107 || re==-116 || re==-118 || re==-121 
				|| re==-123 || re==-124 || re==-125 || re==-128 
				|| re==-130 || re==-131 || re==-132 || re==-137)));
		
		return re;
	}

    /**
     * Updates a device's name, address and description by sending them as one JSON text in
     * dev_ex_info. Null arguments are left out of that JSON, so only the supplied fields are sent.
     * A JSONException while building it returns -15 at once.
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
			// Example: passing only dev_name "Door" sends dev_ex_info as {"dev_name":"Door"}.
			String dev_ex_info = json.toString();
			params.add(new BasicNameValuePair("dev_ex_info", dev_ex_info));
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						HTTP.UTF_8);
				ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateDeviceExInfo entity " + EntityUtils.toString(entity));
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
		return re;
	};

	/**
	 * 向服务器发送删除设备的请求
	 * @param dev_id
	 * @param dev_key
	 * @return 0:成功，其他为错误码
	 */
	public synchronized int RequestDelDevice(String dev_id, String dev_key){
		// Sends dev_id and dev_key to del_device.do and returns the server result or a local code
		// after the shared retry loop.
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
				// Any non-200 status becomes -10 here, unlike RequestGetDevList and
				// RequestDeviceSharedUserList. An HTTP 401 is therefore retried as a transport
				// error; only a JSON result of -113 or -114 starts a re-login.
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
		// Shares dev_id with user_id in the given country. The loop is the shared one, and -145 is
		// turned into 0 only after it.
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
		// Because this mapping comes after the loop, and -145 is in neither retry list, the loop
		// ends the first time the server returns it.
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
		// Revokes user_id's access to dev_id through dev_share_del.do, with the shared retry loop
		// and no extra codes mapped to success.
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
		// Removes a device shared with the current user; only dev_id is sent, and the shared retry
		// loop applies.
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
		// Refills m_SharedUserList with the users dev_id is shared with; callers read the result
		// through GetSharedUserList. HTTP statuses are mapped as in RequestGetDevList, plus 412,
		// and lastmonitorTime is converted from seconds to milliseconds.
		int tmpRetry = 3;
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
				if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
					// 401 and 411 become -113 and -114 and so start a re-login; 500, 412 and any
					// other status become -131 or -132, which are repeated once after the first
					// attempt.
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
						// The list is cleared only when user_list is present. If an entry fails to
						// parse, the list keeps the entries read before it.
						m_SharedUserList.clear();
						for(int i = 0; i < _list.length(); i ++){
							JSONObject obj = (JSONObject)_list.getJSONObject(i);
							UserDetail u = new UserDetail();
							u.setUser_id(obj.getString("userId"));
							u.setUser_name(obj.getString("userName"));
							// Seconds to milliseconds: 60 becomes 60000.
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
		// Not synchronized, unlike the methods above, so it can run alongside them on the same
		// client while still writing mCurrentRequest and possibly flipping mUserUrlIndex. It sends
		// the register type, device id and target descriptor from ctx.
		int tmpRetry = 3;
		int re;
		do {
			String urlstring = getUserSysUrl() + "/request_alarm_register.do";
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("notify_type", Integer
					.toString(ctx.getRegisterType(), 10)));// 注册类型
			params.add(new BasicNameValuePair("dev_id", ctx.getDeviceID()));// 设备ID
			try {
				// GetTargetDiscriptor may throw JSONException; that returns -15 at once, before
				// any request and without a retry.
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

		// Applied after the loop. Neither code is in a retry list, so either one ends the loop the
		// first time it is returned.
		if(re == -141 ||
				re == 142){

			re = 0;
		}
		return re;
	}
    
    /**
     * Lists the alarm registrations of device_id into _l, optionally filtered by notify type and
     * target. Each entry's target is read from the field that matches its type. This method sleeps
     * three seconds, not one, before a re-login.
     */
    public int RequestQueryAlarmRegister(String device_id, String target, int type, List<AlarmRegisterContext> _l)
    {
        int re;
        int tmpRetry = 3;
        
        do
        {
            
            String urlstring = getUserSysUrl() + "/request_alarm_register_list.do";
            HttpPost request = new HttpPost(urlstring);
            
            List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("dev_id", device_id));
            // Type 0 sends no notify_type, and a null target sends no target field, so either
            // filter can be left out.
            if(type != 0)
            {
                params.add(new BasicNameValuePair("notify_type", String.valueOf(type)));
            }
            if(target != null)
            {
                params.add(new BasicNameValuePair("target", target));
            }
            
            try
            {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
    
                HttpParams http_params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                HttpConnectionParams.setSoTimeout(http_params, 30000);
                request.setParams(http_params);
                
                mCurrentRequest = request;
                HttpResponse response;
                try
                {
                    response = mHttpClient.MyExecute(request);
                }
                catch(IOException ex)
                {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }
                
                if (200 != response.getStatusLine().getStatusCode())
                {
                    re = -10;   // network error.
                }
                else
                {
                    String JsonResult = EntityUtils.toString(response.getEntity());
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    if(jsonObject.opt("result") == null)
                    {
                        re = 0;
                        
                        JSONArray _list = jsonObject.getJSONArray("register_list");

                        if(_list != null)
                        {   // parse the json result to register list here.
                            // _l is cleared only after register_list has been read, so a failure
                            // reply leaves the caller's previous contents in place.
                            _l.clear();
                            for (int i = 0; i < _list.length(); i++)
                            {
                                JSONObject obj = _list.getJSONObject(i);
                                AlarmRegisterContext u = new AlarmRegisterContext();
                                // The id arrives as a string and is parsed with Long.parseLong. A
                                // non-numeric value throws NumberFormatException, which none of
                                // the catches here handle, so it leaves the method.
                                u.setAlarmRegisterID(Long.parseLong(obj.getString("id"), 10));
                                u.setDeviceID(device_id);
                                u.setRegisterType(obj.getInt("type"));
                                u.setUserID(obj.getString("user_id"));

                                // Types 1 and 2 read device_key, 3 reads sms and 4 reads email;
                                // any other type leaves the target unset.
                                if (u.getRegisterType() == 1 || u.getRegisterType() == 2) {
                                    u.setTarget(obj.getString("device_key"));
                                } else if (u.getRegisterType() == 3) {
                                    u.setTarget(obj.getString("sms"));
                                } else if (u.getRegisterType() == 4) {
                                    u.setTarget(obj.getString("email"));
                                }

                                _l.add(u);
                            }
                        }
                        else
                        {
                            ValtaBexApplication.MyLog("e", "UserSysClient", "json error. in get dev list.");
                            re = -15;
                        }
                    }
                    else
                    {
                        re = jsonObject.getInt("result");
                    }
                }
                
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                re = -12;
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
                re = -10;   // network error.
            }
            catch (IOException e)
            {
                e.printStackTrace();
                re = -14;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                re = -15;
            }
            
            _ProcessResult(re);
            
            tmpRetry--;
            
            ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryAlarmRegister re" + re);
            
            // case result = -113 || -114: relogin here.
            if(re == -113 || re == -114)
            {
                try
                {
                    // Three seconds here, against one second in the other methods.
                    Thread.sleep(3000);
                }
                catch (Exception e)
                {
                }
                int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
                if(retValueLogin == 0 || retValueLogin == -129)
                {
                    // login succ, retry again.
                    tmpRetry = 3;
                }
            }
            
            // retry once when result = -102 and the like
        }while (tmpRetry == 3 || (tmpRetry >= 0 && ( re == -10 || re == -14 || re == -15 ) )
                || (tmpRetry >= 2 && ( re == -102 || re == -105 || re == -106 || re == -107 || re == -116 || re == -118 || re == -121 || re == -123 || re == -124 || re == -125 || re == -128 || re == -130 || re == -131 || re == -132 || re == -137 ) ));

        return re;
    }
    
    /**
     * Deletes the alarm registration with the given id and notify type. As in
     * RequestAlarmRegister, a final -141 or 142 is returned as 0.
     */
    public int RequestCancelAlarmRegister(long id, int alarm_type)
    {
        int re;
        int tmpRetry = 3;
        
        do
        {
            String urlstring = getUserSysUrl() + "/request_del_alarm_register.do";
            HttpPost request = new HttpPost(urlstring);
            
            List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // The id is sent in decimal, the same form RequestQueryAlarmRegister parsed it from.
            params.add(new BasicNameValuePair("alarm_register_id", Long.toString(id, 10)));
            params.add(new BasicNameValuePair("notify_type", Integer.toString(alarm_type, 10)));
            
            try
            {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
    
                HttpParams http_params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                HttpConnectionParams.setSoTimeout(http_params, 30000);
                request.setParams(http_params);
                
                mCurrentRequest = request;
                HttpResponse response;
                try
                {
                    response = mHttpClient.MyExecute(request);
                }
                catch(IOException ex)
                {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }
                if (200 != response.getStatusLine().getStatusCode())
                {
                    re = -10;   // network error.
                }
                else
                {
                    HttpEntity http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    JSONObject jsonObject = new JSONObject(JsonResult);

                    re = jsonObject.getInt("result");
                }
                
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                re = -12;
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
                re = -10;   // network error.
            }
            catch (IOException e)
            {
                e.printStackTrace();
                re = -14;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                re = -15;
            }
            
            _ProcessResult(re);
            
            tmpRetry--;
            
            // case result = -113 || -114: relogin here.
            if(re == -113 || re == -114)
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (Exception e)
                {
                }
                int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
                if(retValueLogin == 0 || retValueLogin == -129)
                {
                    // login succ, retry again.
                    tmpRetry = 3;
                }
            }
            
            // retry once when result = -102 and the like
        }while (tmpRetry == 3 || (tmpRetry >= 0 && ( re == -10 || re == -14 || re == -15 ) )
                || (tmpRetry >= 2 && ( re == -102 || re == -105 || re == -106 || re == -107 || re == -116 || re == -118 || re == -121 || re == -123 || re == -124 || re == -125 || re == -128 || re == -130 || re == -131 || re == -132 || re == -137 ) ));

        // Same post-loop mapping as RequestAlarmRegister, and for the same reason it ends the loop
        // on first sight.
        if( re == -141 || re == 142 ) re = 0;
        
        return re;
    }
    
    /**
     * Lists the alarm records of device_id between two dates into _l, clearing the list once
     * alarm_list has been read. The dates are sent as whole seconds since the epoch.
     */
    public int RequestQueryAlarmRecord(String device_id, Date from, Date to, List<AlarmRecord> _l)
    {
        int re = 0;
        int tmpRetry = 3;
        
        do
        {
            
            String urlstring = getUserSysUrl() + "/request_alarm_record_list.do";
            HttpPost request = new HttpPost(urlstring);
            
            List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("dev_id", device_id));
            // getTime()/1000 truncates: 90500 ms becomes 90. A null from or to throws
            // NullPointerException before any request is made.
            params.add(new BasicNameValuePair("time_from", Long.toString((from.getTime()/1000), 10)));
            params.add(new BasicNameValuePair("time_to", Long.toString( (to.getTime()/1000), 10)));
            
            try
            {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
    
                HttpParams http_params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                HttpConnectionParams.setSoTimeout(http_params, 30000);
                request.setParams(http_params);
                
                mCurrentRequest = request;
                HttpResponse response;
                try
                {
                    response = mHttpClient.MyExecute(request);
                }
                catch(IOException ex)
                {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }
                if (200 != response.getStatusLine().getStatusCode())
                {
                    re = -10;   // network error.
                }
                else
                {
                    String JsonResult = EntityUtils.toString(response.getEntity());
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    if(jsonObject.opt("result") == null)
                    {
                        re = 0;
                        
                        JSONArray _list = jsonObject.getJSONArray("alarm_list");

                        if(_list != null)
                        {   // parse the json result to alarm record list here.
                            _l.clear();
                            for (int i = 0; i < _list.length(); i++)
                            {
                                JSONObject obj = _list.getJSONObject(i);
                                AlarmRecord u = new AlarmRecord();
                                // alarm_id arrives as a string; a non-numeric value throws
                                // NumberFormatException out of the method.
                                u.setAlarm_id(Long.parseLong(obj.getString("alarm_id"), 10));
                                u.setDeviceId(device_id);
                                u.setAlarm_source(obj.getInt("alarm_source"));
                                u.setAlarm_time(obj.getLong("alarm_time"));

                                _l.add(u);
                            }
                        }
                        else
                        {
                            re = -15;
                        }
                    }
                    else
                    {
                        re = jsonObject.getInt("result");
                    }
                }
                
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                re = -12;
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
                re = -10;   // network error.
            }
            catch (IOException e)
            {
                e.printStackTrace();
                re = -14;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                re = -15;
            }
            
            _ProcessResult(re);
            
            tmpRetry--;
            
            // case result = -113 || -114: relogin here.
            if(re == -113 || re == -114)
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (Exception e)
                {
                }
                int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
                if(retValueLogin == 0 || retValueLogin == -129)
                {
                    // login succ, retry again.
                    tmpRetry = 3;
                }
            }
            
            // retry once when result = -102 and the like
        }while (tmpRetry == 3 || (tmpRetry >= 0 && ( re == -10 || re == -14 || re == -15 ) )
                || (tmpRetry >= 2 && ( re == -102 || re == -105 || re == -106 || re == -107 || re == -116 || re == -118 || re == -121 || re == -123 || re == -124 || re == -125 || re == -128 || re == -130 || re == -131 || re == -132 || re == -137 ) ));

        return re;
    }
    
    /**
     * Lists the push records of one alarm into _l, clearing the list once push_list has been read.
     * id and push_time are longs, type is an int, and target and user_id are strings.
     */
    public int RequestQueryPushRecord(long alarm_id, List<PushRecord> _l)
    {
        int re = 0;
        int tmpRetry = 3;
        
        do
        {
            
            String urlstring = getUserSysUrl() + "/request_alarm_push_list.do";
            HttpPost request = new HttpPost(urlstring);
            
            List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("alarm_id", String.valueOf(alarm_id)));
            
            try
            {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
    
                HttpParams http_params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                HttpConnectionParams.setSoTimeout(http_params, 30000);
                request.setParams(http_params);
                
                mCurrentRequest = request;
                HttpResponse response;
                try
                {
                    response = mHttpClient.MyExecute(request);
                }
                catch(IOException ex)
                {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }
                if (200 != response.getStatusLine().getStatusCode())
                {
                    re = -10;   // network error.
                }
                else
                {
                    String JsonResult = EntityUtils.toString(response.getEntity());
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    if(jsonObject.opt("result") == null)
                    {
                        re = 0;
                        
                        JSONArray _list = jsonObject.getJSONArray("push_list");

                        if(_list != null)
                        {   // parse the json result to push record list here.
                            _l.clear();
                            for (int i = 0; i < _list.length(); i++)
                            {
                                JSONObject obj = _list.getJSONObject(i);
                                PushRecord u = new PushRecord();
                                // Every field of each entry is required; a missing one fails the
                                // parse with -15 and leaves the entries added before it.
                                u.setPushAlarmID(obj.getLong("id"));
                                u.setPushTarget(obj.getString("target"));
                                u.setPushType(obj.getInt("type"));
                                u.setUserID(obj.getString("user_id"));
                                u.setPushTime(obj.getLong("push_time"));

                                _l.add(u);
                            }
                        }
                        else
                        {
                            ValtaBexApplication.MyLog("e", "UserSysClient", "json error. in get dev list.");
                            re = -15;
                        }
                    }
                    else
                    {
                        re = jsonObject.getInt("result");
                    }
                }
                
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                re = -12;
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
                re = -10;   // network error.
            }
            catch (IOException e)
            {
                e.printStackTrace();
                re = -14;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                re = -15;
            }
            
            _ProcessResult(re);
            
            tmpRetry--;
            
            // case result = -113 || -114: relogin here.
            if(re == -113 || re == -114)
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (Exception e)
                {
                }
                int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
                if(retValueLogin == 0 || retValueLogin == -129)
                {
                    // login succ, retry again.
                    tmpRetry = 3;
                }
            }
            
            // retry once when result = -102 and the like
        }while (tmpRetry == 3 || (tmpRetry >= 0 && ( re == -10 || re == -14 || re == -15 ) )
                || (tmpRetry >= 2 && ( re == -102 || re == -105 || re == -106 || re == -107 || re == -116 || re == -118 || re == -121 || re == -123 || re == -124 || re == -125 || re == -128 || re == -130 || re == -131 || re == -132 || re == -137 ) ));

        return re;
    }
    
    /**
     * Sends the non-null fields of d as one JSON text in user_detail. The keys sent are phone and
     * email, while RequestUserDetail reads user_phone and user_email.
     */
    public int RequestUpdateUserDetail(UserDetail d)
    {
        int re;
        int tmpRetry = 3;
        
        do
        {
            
            String urlstring = getUserSysUrl() + "/user_detail_update.do";
            HttpPost request = new HttpPost(urlstring);
            
            List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            JSONObject json = new JSONObject();
            String detail;
            try
            {
                // Only non-null getters become keys, so a field left null is omitted rather than
                // sent empty.
                if(d.getUser_id() != null) json.put("user_id", d.getUser_id());
                if(d.getUser_name() != null) json.put("user_name", d.getUser_name());
                if(d.getUser_phone() != null) json.put("phone", d.getUser_phone());
                if(d.getUser_email() != null) json.put("email", d.getUser_email());
                if(d.getDescriptor() != null) json.put("descriptor", d.getDescriptor());
                // The JSON is rebuilt on every attempt, so it reflects d as it is at that attempt.
                detail = json.toString();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return -15;
            }
            
            params.add(new BasicNameValuePair("user_detail", detail));
            
            try
            {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
    
                HttpParams http_params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                HttpConnectionParams.setSoTimeout(http_params, 30000);
                request.setParams(http_params);
                
                mCurrentRequest = request;
                HttpResponse response;            
                try
                {
                    response = mHttpClient.MyExecute(request);
                }
                catch(IOException ex)
                {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }
                if (200 != response.getStatusLine().getStatusCode())
                {
                    re = -10;   // network error.
                }
                else
                {
                    String JsonResult = EntityUtils.toString(response.getEntity());
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    re = jsonObject.getInt("result");
                }
                
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                re = -12;
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
                re = -10;   // network error.
            }
            catch (IOException e)
            {
                e.printStackTrace();
                re = -14;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                re = -15;
            }
            
            _ProcessResult(re);
            
            tmpRetry--;
            
            // case result = -113 || -114: relogin here.
            if(re == -113 || re == -114)
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (Exception e)
                {
                }
                int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
                if(retValueLogin == 0 || retValueLogin == -129)
                {
                    // login succ, retry again.
                    tmpRetry = 3;
                }
            }
            
            // retry once when result = -102 and the like
        }while (tmpRetry == 3 || (tmpRetry >= 0 && ( re == -10 || re == -14 || re == -15 ) )
                || (tmpRetry >= 2 && ( re == -102 || re == -105 || re == -106 || re == -107 || re == -116 || re == -118 || re == -121 || re == -123 || re == -124 || re == -125 || re == -128 || re == -130 || re == -131 || re == -132 || re == -137 ) ));

        return re;
    }
    
    /**
     * Reads the current user's detail into d. The POST carries no form entity, and all five fields
     * must be present on success or the parse fails with -15.
     */
    public int RequestUserDetail(UserDetail d)
    {
        int re = 0;
        int tmpRetry = 3;
        
        do
        {
            
            String urlstring = getUserSysUrl() + "/user_detail.do";
            HttpPost request = new HttpPost(urlstring);
            
            try
            {
                HttpParams http_params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                HttpConnectionParams.setSoTimeout(http_params, 30000);
                request.setParams(http_params);
                
                mCurrentRequest = request;
                HttpResponse response;
                try
                {
                    response = mHttpClient.MyExecute(request);
                }
                catch(IOException ex)
                {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }
                
                if (200 != response.getStatusLine().getStatusCode())
                {
                    re = -10;   // network error.
                }
                else
                {
                    HttpEntity http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    // A result field signals a failure code; its absence means detail holds the
                    // fields read below.
                    if(jsonObject.opt("result") == null)
                    {
                        re = 0;
                        jsonObject = jsonObject.getJSONObject("detail");
                        d.setUser_id(jsonObject.getString("user_id"));
                        d.setUser_name(jsonObject.getString("user_name"));
                        d.setUser_email(jsonObject.getString("user_email"));
                        d.setUser_phone(jsonObject.getString("user_phone"));
                        d.setDescriptor(jsonObject.getString("descriptor"));
                    }
                    else
                    {
                        re = jsonObject.getInt("result");
                    }
                }
                
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                re = -12;
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
                re = -10;   // network error.
            }
            catch (IOException e)
            {
                e.printStackTrace();
                re = -14;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                re = -15;
            }
            
            _ProcessResult(re);
            
            tmpRetry--;
            // case result = -113 || -114: relogin here.
            if(re == -113 || re == -114)
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (Exception e)
                {
                }
                int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
                if(retValueLogin == 0 || retValueLogin == -129)
                {
                    // login succ, retry again.
                    tmpRetry = 3;
                }
            }
            
            // retry once when result = -102 and the like
        }while (tmpRetry == 3 || (tmpRetry >= 0 && ( re == -10 || re == -14 || re == -15 ) )
                || (tmpRetry >= 2 && ( re == -102 || re == -105 || re == -106 || re == -107 || re == -116 || re == -118 || re == -121 || re == -123 || re == -124 || re == -125 || re == -128 || re == -130 || re == -131 || re == -132 || re == -137 ) ));

        return re;
    }
    
    /**
     * Posts an empty request to user_logout.do with the shared retry loop. RequestUserLogin and
     * RequestUserLogin2 call it after -129. It can itself log in again when the server answers
     * -113 or -114, and it leaves the stored credentials in place, so later automatic re-logins
     * still work.
     */
    public int RequestLogout()
    {
        int re;
        int tmpRetry = 3;
        do
        {
            String urlstring = getUserSysUrl() + "/user_logout.do";
            HttpPost request = new HttpPost(urlstring);
            
            try
            {
                HttpParams http_params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                HttpConnectionParams.setSoTimeout(http_params, 30000);
                request.setParams(http_params);
                
                mCurrentRequest = request;
                HttpResponse response;
                try
                {
                    response = mHttpClient.MyExecute(request);
                }
                catch(IOException ex)
                {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }
                if (200 != response.getStatusLine().getStatusCode())
                {
                    re = -10;   // network error.
                }
                else
                {
                    HttpEntity http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    
                    re = jsonObject.getInt("result");
                }
                
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                re = -12;
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
                re = -10;   // network error.
            }
            catch (IOException e)
            {
                e.printStackTrace();
                re = -14;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                re = -15;
            }
            
            _ProcessResult(re);
            
            tmpRetry--;
            
            // case result = -113 || -114: relogin here.
            if(re == -113 || re == -114)
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (Exception e)
                {
                }
                int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
                if(retValueLogin == 0 || retValueLogin == -129)
                {
                    // login succ, retry again.
                    tmpRetry = 3;
                }
            }
            
            // retry once when result = -102 and the like
        }while (tmpRetry == 3 || (tmpRetry >= 0 && ( re == -10 || re == -14 || re == -15 ) )
                || (tmpRetry >= 2 && ( re == -102 || re == -105 || re == -106 || re == -107 || re == -116 || re == -118 || re == -121 || re == -123 || re == -124 || re == -125 || re == -128 || re == -130 || re == -131 || re == -132 || re == -137 ) ));

        return re;
    }
	
	/**
	 * Sets a device's key: dev_id and new_pass go to update_dev_secret.do as dev_id and dev_key,
	 * with the shared retry loop.
	 */
	public int RequestModifyDevPass(String dev_id, String new_pass) 
	{
		int re = 0;

		int tmpRetry = 3;
		do 
		{
			String urlstring = getUserSysUrl() + "/update_dev_secret.do";
			
			HttpPost request = new HttpPost(urlstring);
			
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();  
	        params.add(new BasicNameValuePair("dev_id", dev_id));  
	        // The new key is sent exactly as given, while account passwords in this class go
	        // through compute_pass_secret first.
	        params.add(new BasicNameValuePair("dev_key", new_pass)); 
	        
	        try 
	        {
	        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				request.setEntity(entity);
				
			    HttpParams http_params = new BasicHttpParams();
			    HttpConnectionParams.setConnectionTimeout(http_params, 30000);
			    HttpConnectionParams.setSoTimeout(http_params, 30000);
			    request.setParams(http_params);

			    mCurrentRequest = request;
			    
			    HttpResponse response = null;
			    
			    try { response = mHttpClient.MyExecute(request); } catch(IOException e){ 
					ValtaBexApplication.MyLog("e","myu","retry Request");
			    	response = mHttpClient.MyExecute(request);
			    }
			    
			    if (200 != response.getStatusLine().getStatusCode())
			    {
			    	re = -10;
			    }
			    else
			    {
			    	HttpEntity http_entity = response.getEntity();
			    	
			    	String JsonResult = EntityUtils.toString(http_entity);
			    	
			    	JSONObject jsonObject = new JSONObject(JsonResult);
			    	
			    	re = jsonObject.getInt("result");
			    }
		    } 
	        catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				re = -12;
			}
	        catch (ClientProtocolException e)
	        {
				e.printStackTrace();
				re = -10;
			}
	        catch (IOException e) 
			{
				e.printStackTrace();
				re = -14;
			}
	        catch (JSONException e) 
	        {
				e.printStackTrace();
				re = -15;
			}
			
	        _ProcessResult(re);
	        
	        tmpRetry--;
	        
	        // Session token expired or missing: log in again and restart the retries
	        if( ( re == -113 ) || ( re == -114 ) )
	        {
	        	try{ Thread.sleep(1000);	} catch(Exception ee) {}
	        	int retValueLogin = RequestUserLogin2(mUserID,mUserPass,mPhoneKey,mCountry).getResult();
	        	if( retValueLogin == 0	||
	        		retValueLogin == -129 )
	        	{
	        		tmpRetry = 3;
	        	}
	        }
		}while
		( (tmpRetry == 3) ||
		(	(tmpRetry >= 0) &&
			(	(re == -10) ||
				(re == -14) ||
				(re == -15)
			)
		) ||
		(	(tmpRetry >= 2) &&
			(	(re == -102) ||
				(re == -105) ||
				(re == -106) ||
				(re == -107) ||
				(re == -116) ||
				(re == -118) ||
				(re == -121) ||
				(re == -123) ||
				(re == -124) ||
				(re == -125) ||
				(re == -128) ||
				(re == -130) ||
				(re == -131) ||
				(re == -132) ||
				(re == -137)
			)
		)
		);
		return re;
	}
	/**
	 * Publishes a live share of a device as a multipart form signed with the stored password's
	 * digest. On result 0 it fills share_id and, for share type 0, the token into the returned
	 * SharePublishResult, whose result field tracks the last attempt. Signing failures become -13
	 * or -11 inside the loop, and since neither is retried, they end it.
	 */
	public SharePublishResult RequestPublishShare(SharePublishContext ctx)
	{
		SharePublishResult result = new SharePublishResult();
		
		int re = 0;
		int tmpRetry = 3;
		do 
		{
			String urlstring = getUserSysUrl() + "/request_live_share.do";
			
			HttpPost request = new HttpPost(urlstring);
			
			MultipartEntityBuilder entity = MultipartEntityBuilder.create();
			entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
	        try 
	        {
	        	entity.addTextBody("dev_id", ctx.getDeviceID());
				entity.addTextBody("descriptor", ctx.getDescriptor());
				entity.addTextBody("share_tye", Integer.toString(ctx.getShareType()));
				// Share type 0 adds validate_question, and the answer field is added only when the
				// question id is not 1.
				if( 0 == ctx.getShareType() )
				{
					entity.addTextBody("validate_question", Integer.toString(ctx.getValidateQuestionId()));
					if( 1 != ctx.getValidateQuestionId() )
					{
						entity.addTextBody("v_question_answer", ctx.getValidateQuestionAnswer_MD());
					}
				}
				entity.addTextBody("category", Integer.toString(ctx.getCategoryId()));
				entity.addTextBody("duration", Integer.toString(ctx.getDuration()));
				entity.addTextBody("start_time", Long.toString(ctx.getStartTime()));
				entity.addTextBody("share_title", ctx.getShareTitle());
				entity.addTextBody("permissions_desc", ctx.getPermissionsDesc());
				// The context computes the signature from the Base64 digest text, trailing line
				// break included; the timestamp sent next also comes from the context.
				entity.addTextBody("signature", ctx.ComputeSignature(compute_pass_secret(mUserPass)));
				entity.addTextBody("timestamp", ctx.getTimeStamp());
				File snap = ctx.getSnapShot();
				if( snap != null )
				{
					entity.addPart("snap_shot", new FileBody(ctx.getSnapShot()));
				}
				HttpEntity multiPartEntity = entity.build();
				request.setEntity(multiPartEntity);
				
			    HttpParams http_params = new BasicHttpParams();
			    HttpConnectionParams.setConnectionTimeout(http_params, 30000);
			    HttpConnectionParams.setSoTimeout(http_params, 30000);
			    http_params.setParameter("charset", "UTF-8");
			    request.setParams(http_params);
				request.addHeader("charset", "UTF-8");

			    mCurrentRequest = request;

			    HttpResponse response = null;
			    
			    try { response = mHttpClient.MyExecute(request); } catch(IOException e){ 
					ValtaBexApplication.MyLog("e","myu","retry Request");
			    	response = mHttpClient.MyExecute(request);
			    }

			    if (200 != response.getStatusLine().getStatusCode())
			    {
			    	re = -10;
		    		ValtaBexApplication.MyLog("e","UserSysClient",EntityUtils.toString(response.getEntity()));
			    }
			    else
			    {
			    	HttpEntity http_entity = response.getEntity();
			    	
			    	String JsonResult = EntityUtils.toString(http_entity);
			    	
			    	JSONObject jsonObject = new JSONObject(JsonResult);
			    	
			    	re = jsonObject.getInt("result");

			    	if( re == 0 )
			    	{
			    		result.setShare_id(jsonObject.getInt("share_id"));
				    	if( ctx.getShareType() == 0 )
				    	{
				    		String token = jsonObject.getString("token");
				    		result.setToken(token);
				    	}
			    	}
			    }
		    } 
	        catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				re = -12;
			}
	        catch (ClientProtocolException e)
	        {
				e.printStackTrace();
				re = -10;
			}
	        catch (IOException e) 
			{
				e.printStackTrace();
				re = -14;
			}
	        catch (JSONException e) 
	        {
				e.printStackTrace();
				re = -15;
			}
	        catch (InvalidKeyException e)
	        {
				e.printStackTrace();
				re = -13;
	        }
	        catch (NoSuchAlgorithmException e)
	        {
				e.printStackTrace();
				re = -11;
	        }
			// Set on every attempt, so the returned object carries the final code even when the
			// loop ends on a failure.
			result.setResult(re);
			
	        _ProcessResult(re);
	        
	        tmpRetry--;

	        if( ( re == -113 ) || ( re == -114 ) )
	        {
	        	try{ Thread.sleep(1000);	} catch(Exception ee) {}
	        	int retValueLogin = RequestUserLogin2(mUserID,mUserPass,mPhoneKey,mCountry).getResult();
	        	if( retValueLogin == 0	||
	        		retValueLogin == -129 )
	        	{
	        		tmpRetry = 3;
	        	}
	        }
		}while
		( (tmpRetry == 3) ||
		(	(tmpRetry >= 0) &&
			(	(re == -10) ||
				(re == -14) ||
				(re == -15)
			)
		) ||
		(	(tmpRetry >= 2) &&
			(	(re == -102) ||
				(re == -105) ||
				(re == -106) ||
				(re == -107) ||
				(re == -116) ||
				(re == -118) ||
				(re == -121) ||
				(re == -123) ||
				(re == -124) ||
				(re == -125) ||
				(re == -128) ||
				(re == -130) ||
				(re == -131) ||
				(re == -132) ||
				(re == -137)
			)
		)
		);
		return result;
	}
	/**
	 * Withdraws a published share. The request is signed with HMAC-SHA1 over the share id followed
	 * by the device id, keyed by the stored password's digest; signing failures return -13, -11 or
	 * -12 at once.
	 */
	public int RequestCancelPublishedShare(int share_id, String dev_id)
	{
		int re = 0;
		int tmpRetry = 3;
		do 
		{
			String urlstring = getUserSysUrl() + "/request_live_unshare.do";
			
			HttpPost request = new HttpPost(urlstring);
			
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();  
	        params.add(new BasicNameValuePair("dev_id", dev_id));  
	        params.add(new BasicNameValuePair("share_id", Integer.toString(share_id)));  
	        try 
	        {
	        	// Example: share 57 on device "1001" signs "571001". The key is the bytes of the
	        	// 29-character Base64.DEFAULT text, line break included.
	        	params.add(new BasicNameValuePair("signature", _compute_signature(Integer.toString(share_id)+dev_id, compute_pass_secret(mUserPass).getBytes())));
			} 
	        catch (InvalidKeyException e)
	        {
				e.printStackTrace();
				return -13;
	        }
	        catch (NoSuchAlgorithmException e) 
	        {
				e.printStackTrace();
				return -11;
	        }
	        catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				return -12;
			}
	        try 
	        {
	        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				request.setEntity(entity);
				
			    HttpParams http_params = new BasicHttpParams();
			    HttpConnectionParams.setConnectionTimeout(http_params, 30000);
			    HttpConnectionParams.setSoTimeout(http_params, 30000);
			    request.setParams(http_params);

			    mCurrentRequest = request;
			    
			    HttpResponse response = null;
			    
			    try { response = mHttpClient.MyExecute(request); } catch(IOException e){ 
					ValtaBexApplication.MyLog("e","myu","retry Request");
			    	response = mHttpClient.MyExecute(request);
			    }
			    
			    if (200 != response.getStatusLine().getStatusCode())
			    {
			    	re = -10;
			    }
			    else
			    {
			    	HttpEntity http_entity = response.getEntity();
			    	
			    	String JsonResult = EntityUtils.toString(http_entity);
			    	
			    	JSONObject jsonObject = new JSONObject(JsonResult);
			    	
			    	re = jsonObject.getInt("result");
			    }
		    } 
	        catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				re = -12;
			}
	        catch (ClientProtocolException e)
	        {
				e.printStackTrace();
				re = -10;
			}
	        catch (IOException e) 
			{
				e.printStackTrace();
				re = -14;
			}
	        catch (JSONException e) 
	        {
				e.printStackTrace();
				re = -15;
			}
			
	        _ProcessResult(re);
	        
	        tmpRetry--;
	        
	        if( ( re == -113 ) || ( re == -114 ) )
	        {
	        	try{ Thread.sleep(1000);	} catch(Exception ee) {}
	        	int retValueLogin = RequestUserLogin2(mUserID,mUserPass,mPhoneKey,mCountry).getResult();
	        	if( retValueLogin == 0	||
	        		retValueLogin == -129 )
	        	{
	        		tmpRetry = 3;
	        	}
	        }
		}while
		( (tmpRetry == 3) ||
		(	(tmpRetry >= 0) &&
			(	(re == -10) ||
				(re == -14) ||
				(re == -15)
			)
		) ||
		(	(tmpRetry >= 2) &&
			(	(re == -102) ||
				(re == -105) ||
				(re == -106) ||
				(re == -107) ||
				(re == -116) ||
				(re == -118) ||
				(re == -121) ||
				(re == -123) ||
				(re == -124) ||
				(re == -125) ||
				(re == -128) ||
				(re == -130) ||
				(re == -131) ||
				(re == -132) ||
				(re == -137)
			)
		)
		); 
		return re;
	}
	/**
	 * HMAC of msg keyed by key, Base64-encoded with NO_WRAP. Unlike compute_pass_secret, there is
	 * no line break: an HMAC-SHA1 result of 20 bytes becomes exactly 28 characters.
	 */
	private String _compute_signature(String msg, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException
	{
		byte[] md = hash_hmac("HmacSHA1", msg, key);
		return new String(Base64.encode(md, Base64.NO_WRAP));
	}
	/**
	 * Lists the live shares of the given type that the user has added into list, with each
	 * device's status. The join, from and to times are converted from text to milliseconds.
	 */
	public int RequestUserAddedShareList (List<PublishShareDevice> list, int type)
	{
		int re = 0;
		int tmpRetry = 3;
		do 
		{
	    	String urlstring = getUserSysUrl() + "/request_live_share_list.do";
			
			HttpPost request = new HttpPost(urlstring);
	        
	        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();  
	        params.add(new BasicNameValuePair("share_type", Integer.toString(type)));  
	        
	        try 
	        {
	        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				request.setEntity(entity);
			    HttpParams http_params = new BasicHttpParams();
			    HttpConnectionParams.setConnectionTimeout(http_params, 30000);
			    HttpConnectionParams.setSoTimeout(http_params, 30000);
			    request.setParams(http_params);

			    mCurrentRequest = request;
			    
			    HttpResponse response = null;
			    
			    try { response = mHttpClient.MyExecute(request); } catch(IOException e){ 
					ValtaBexApplication.MyLog("e","myu","retry Request");
			    	response = mHttpClient.MyExecute(request);
			    }

			    if (200 != response.getStatusLine().getStatusCode())
			    {
			    	re = -10;
			    }
			    else
			    {
			    	HttpEntity http_entity = response.getEntity();
			    	
			    	String JsonResult = EntityUtils.toString(http_entity);
			    	
			    	JSONObject jsonObject = new JSONObject(JsonResult);
			    	// No result field means success; only then is live_list read and list cleared.
			    	if( jsonObject.opt("result") == null )
			    	{
				    	JSONArray _l = jsonObject.getJSONArray("live_list");
				    	
				    	if( _l!= null )
				    	{
					    	list.clear();
				    		for(int i = 0 ; i < _l.length() ; i++)
				    		{
								JSONObject obj = _l.getJSONObject(i);
								PublishShareDevice n = new PublishShareDevice();
								n.setCategory(obj.getInt("category"));
						        n.setDev_id(obj.getString("dev_id"));
						        n.setDev_name(obj.getString("dev_name"));
						        // The server's time text has a T between the date and the time.
						        // Replacing it gives the yyyy-mm-dd hh:mm:ss form that
						        // Timestamp.valueOf accepts, read in the default time zone. Any
						        // other form makes valueOf throw IllegalArgumentException, which
						        // no catch here handles.
						        n.setAdd_time(Timestamp.valueOf(obj.getString("join_ts").replace('T',' ')).getTime());
						        n.setShare_from(Timestamp.valueOf(obj.getString("from_ts").replace('T',' ')).getTime());
						        n.setShare_id(obj.getInt("share_id"));
						        n.setShare_type(obj.getInt("share_type"));
						        n.setShare_to(Timestamp.valueOf(obj.getString("to_ts").replace('T',' ')).getTime());
						        n.setUser_id(obj.getString("user_id"));
						        n.setUser_name(obj.getString("user_name"));
						        n.setShare_title(obj.getString("share_title"));
						        n.setToken(obj.getString("token"));
						        n.setValidate_question(obj.getInt("validate_question"));
						        
						        DeviceDiscriptor deviceStatus = new DeviceDiscriptor();
						        // dev_status is required on every entry, and its enable and online
						        // flags are true only for 1.
						        JSONObject s = obj.getJSONObject("dev_status");
						        deviceStatus.setDeviceEnable(s.getInt("dev_enable") == 1);
						        deviceStatus.setDeviceNVSAddr(s.getString("dev_login_addr"));
						        deviceStatus.setDeviceNVSId(s.getString("dev_nvs"));
						        deviceStatus.setDeviceOnline(s.getInt("dev_online") == 1);
						        n.setDeviceStatus(deviceStatus);
						        
						        list.add(n);
				    		}
				    	}
			    	}
			    	else
			    	{
						re = jsonObject.getInt("result");
			    	}
			    }
		    } 
	        catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				re = -12;
			}
	        catch (ClientProtocolException e)
	        {
				e.printStackTrace();
				re = -10;
			}
	        catch (IOException e) 
			{
				e.printStackTrace();
				re = -14;
			}
	        catch (JSONException e) 
	        {
				e.printStackTrace();
				re = -15;
			}
			
	        _ProcessResult(re);
	        
	        tmpRetry--;
	        
	        if( ( re == -113 ) || ( re == -114 ) )
	        {
	        	try{ Thread.sleep(1000);	} catch(Exception ee) {}
	        	int retValueLogin = RequestUserLogin2(mUserID,mUserPass,mPhoneKey,mCountry).getResult();
	        	if( retValueLogin == 0	||
	        		retValueLogin == -129 )
	        	{
	        		tmpRetry = 3;
	        	}
	        }
		}while
		( (tmpRetry == 3) ||
		(	(tmpRetry >= 0) &&
			(	(re == -10) ||
				(re == -14) ||
				(re == -15)
			)
		) ||
		(	(tmpRetry >= 2) &&
			(	(re == -102) ||
				(re == -105) ||
				(re == -106) ||
				(re == -107) ||
				(re == -116) ||
				(re == -118) ||
				(re == -121) ||
				(re == -123) ||
				(re == -124) ||
				(re == -125) ||
				(re == -128) ||
				(re == -130) ||
				(re == -131) ||
				(re == -132) ||
				(re == -137)
			)
		)
		);
		return re;
	}
	/**
	 * Joins a published share by id. token is sent only when it is not null. The signed message is
	 * the share id, the token and the Base64 MD5 of validate_answer, keyed by the stored
	 * password's digest.
	 */
	public int RequestAddPublishedShare(int share_id, String token, String validate_answer)
	{
		int re = 0;
		int tmpRetry = 3;
		do 
		{
			String urlstring = getUserSysUrl() + "/request_add_live_share.do";
			
			HttpPost request = new HttpPost(urlstring);
			
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();  
			if( token != null )
			{
		        params.add(new BasicNameValuePair("token", token));
			}
	        params.add(new BasicNameValuePair("share_id", Integer.toString(share_id)));  
	        try 
	        {
	        	// A null token still enters the message as the four characters null, and
	        	// validate_answer must not be null, since _compute_string_md5 calls getBytes on
	        	// it. Example: share 9, token "t" and answer "a" sign "9t" followed by the
	        	// 24-character MD5 text of "a".
	        	String msg = Integer.toString(share_id)+token+_compute_string_md5(validate_answer);
	        	params.add(new BasicNameValuePair("signature", _compute_signature(msg, compute_pass_secret(mUserPass).getBytes())));
			}
	        catch (InvalidKeyException e)
	        {
				e.printStackTrace();
				return -13;
	        }
	        catch (NoSuchAlgorithmException e) 
	        {
				e.printStackTrace();
				return -11;
			}
	        catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				return -12;
			}
	        
	        try 
	        {
	        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				request.setEntity(entity);
				
			    HttpParams http_params = new BasicHttpParams();
			    HttpConnectionParams.setConnectionTimeout(http_params, 30000);
			    HttpConnectionParams.setSoTimeout(http_params, 30000);
			    request.setParams(http_params);

			    mCurrentRequest = request;
			    
			    HttpResponse response = null;
			    
			    try { response = mHttpClient.MyExecute(request); } catch(IOException e){ 
					ValtaBexApplication.MyLog("e","myu","retry Request");
			    	response = mHttpClient.MyExecute(request);
			    }

			    if (200 != response.getStatusLine().getStatusCode())
			    {
			    	ValtaBexApplication.MyLog("e","UserSysClient","http error:"+response.getStatusLine().getStatusCode());
			    	re = -10;
		    		ValtaBexApplication.MyLog("e","UserSysClient",EntityUtils.toString(response.getEntity()));
			    }
			    else
			    {
			    	String JsonResult = EntityUtils.toString(response.getEntity());
			    	
			    	JSONObject jsonObject = new JSONObject(JsonResult);
			    	
			    	re = jsonObject.getInt("result");
			    }
		    } 
	        catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				re = -12;
			}
	        catch (ClientProtocolException e)
	        {
				e.printStackTrace();
				re = -10;
			}
	        catch (IOException e) 
			{
				e.printStackTrace();
				re = -14;
			}
	        catch (JSONException e) 
	        {
				e.printStackTrace();
				re = -15;
			}
			
	        _ProcessResult(re);
	        
	        tmpRetry--;
	        
	        if( ( re == -113 ) || ( re == -114 ) )
	        {
	        	try{ Thread.sleep(1000);	} catch(Exception ee) {}
	        	int retValueLogin = RequestUserLogin2(mUserID,mUserPass,mPhoneKey,mCountry).getResult();
	        	if( retValueLogin == 0	||
	        		retValueLogin == -129 )
	        	{
	        		tmpRetry = 3;
	        	}
	        }
		}while
		( (tmpRetry == 3) ||
		(	(tmpRetry >= 0) &&
			(	(re == -10) ||
				(re == -14) ||
				(re == -15)
			)
		) ||
		(	(tmpRetry >= 2) &&
			(	(re == -102) ||
				(re == -105) ||
				(re == -106) ||
				(re == -107) ||
				(re == -116) ||
				(re == -118) ||
				(re == -121) ||
				(re == -123) ||
				(re == -124) ||
				(re == -125) ||
				(re == -128) ||
				(re == -130) ||
				(re == -131) ||
				(re == -132) ||
				(re == -137)
			)
		)
		);
		return re;
	}
	/**
	 * Removes a share the user had added, signing the share id followed by the stored user id.
	 */
	public int RequestDelAddedShare(int share_id)
	{
		int re = 0;
		int tmpRetry = 3;
		do 
		{
			String urlstring = getUserSysUrl() + "/request_del_live_share.do";
			
			HttpPost request = new HttpPost(urlstring);
			
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();  
	        params.add(new BasicNameValuePair("share_id", Integer.toString(share_id)));  
	        try 
	        {
		        // Example: share 9 for stored user "u1" signs "9u1" with the digest text as key.
		        params.add(new BasicNameValuePair("signature", _compute_signature(Integer.toString(share_id)+mUserID, compute_pass_secret(mUserPass).getBytes())));
			} 
	        catch (InvalidKeyException e)
	        {
				e.printStackTrace();
				return -13;
	        }
	        catch (NoSuchAlgorithmException e) 
	        {
				e.printStackTrace();
				return -11;
	        }
	        catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				return -12;
			}
	        try 
	        {
	        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				request.setEntity(entity);
				
			    HttpParams http_params = new BasicHttpParams();
			    HttpConnectionParams.setConnectionTimeout(http_params, 30000);
			    HttpConnectionParams.setSoTimeout(http_params, 30000);
			    request.setParams(http_params);

			    mCurrentRequest = request;
			    
			    HttpResponse response = null;
			    
			    try { response = mHttpClient.MyExecute(request); } catch(IOException e){ 
					ValtaBexApplication.MyLog("e","myu","retry Request");
			    	response = mHttpClient.MyExecute(request);
			    }

			    if (200 != response.getStatusLine().getStatusCode())
			    {
			    	re = -10;
			    }
			    else
			    {
			    	HttpEntity http_entity = response.getEntity();
			    	
			    	String JsonResult = EntityUtils.toString(http_entity);
			    	
			    	JSONObject jsonObject = new JSONObject(JsonResult);
			    	
			    	re = jsonObject.getInt("result");
			    }
		    } 
	        catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				re = -12;
			}
	        catch (ClientProtocolException e)
	        {
				e.printStackTrace();
				re = -10;
			}
	        catch (IOException e) 
			{
				e.printStackTrace();
				re = -14;
			}
	        catch (JSONException e) 
	        {
				e.printStackTrace();
				re = -15;
			}
			
	        _ProcessResult(re);
	        
	        tmpRetry--;
	        
	        if( ( re == -113 ) || ( re == -114 ) )
	        {
	        	try{ Thread.sleep(1000);	} catch(Exception ee) {}
	        	int retValueLogin = RequestUserLogin2(mUserID,mUserPass,mPhoneKey,mCountry).getResult();
	        	if( retValueLogin == 0	||
	        		retValueLogin == -129 )
	        	{
	        		tmpRetry = 3;
	        	}
	        }
		}while
		( (tmpRetry == 3) ||
		(	(tmpRetry >= 0) &&
			(	(re == -10) ||
				(re == -14) ||
				(re == -15)
			)
		) ||
		(	(tmpRetry >= 2) &&
			(	(re == -102) ||
				(re == -105) ||
				(re == -106) ||
				(re == -107) ||
				(re == -116) ||
				(re == -118) ||
				(re == -121) ||
				(re == -123) ||
				(re == -124) ||
				(re == -125) ||
				(re == -128) ||
				(re == -130) ||
				(re == -131) ||
				(re == -132) ||
				(re == -137)
			)
		)
		);
		return re;
	}
    
    /**
     * Digests a file with MD5 in 2048-byte reads and returns the 16-byte digest as 24 Base64
     * characters with NO_WRAP. It returns null when MD5 is unavailable or the file cannot be read,
     * and closes the stream in every case.
     */
    private String _compute_file_md5(File file)
    {
    	MessageDigest digest=null;
    	FileInputStream file_in=null;
    	boolean bErr=false;
    	try {
    		  digest = MessageDigest.getInstance("MD5");  
    		  file_in= new FileInputStream(file); 
    		  byte[]buffer=new byte[2048];
	        int len=0;
	        // read returns -1 at end of file, and each chunk updates the digest with only the len
	        // bytes actually read.
	        while((len=file_in.read(buffer))!=-1)
	        {
	            digest.update(buffer, 0, len);
	        } 
    	} catch (NoSuchAlgorithmException ex) {
    		ValtaBexApplication.MyLog("e","UserSysClient","NoSuchAlgorithmException");
    		bErr=true;
    	}  catch (IOException e) {
    		e.printStackTrace();
    		bErr=true;
    	} finally {
    		if (file_in!=null) {
				try {
					file_in.close();
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e","UserSysClient","can not close file.");
				}
			}
    	}
    	// digest is non-null here, because bErr stays false only when getInstance succeeded.
    	if (!bErr) {
			return new String(Base64.encode(digest.digest(), Base64.NO_WRAP));
		} else {
			return null;			
		}
    }
    
    /**
     * Downloads snapshot number index of a share and decodes it as a Bitmap. Unlike the other
     * requests it makes one attempt, with no immediate retry and no re-login. It returns null on a
     * non-200 status, on an exception, or when BitmapFactory cannot decode the bytes.
     */
    public Bitmap RequestDownloadShareSnapshot(int share_id,int index)
    {
    	Bitmap re = null;
    	String urlstring=getUserSysUrl()+"/request_live_share_download_shot.do";
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
    	params.add(new BasicNameValuePair("share_id", Integer.toString(share_id,10))); 
    	params.add(new BasicNameValuePair("num", Integer.toString(index,10))); 
    	try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
        	request.setEntity(entity);
        	
        	HttpParams http_params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(http_params, 30*1000);
            HttpConnectionParams.setSoTimeout(http_params, 30*1000);
            request.setParams(http_params);
            
        	mCurrentRequest=request;
        	HttpResponse httpResponse;
        	// A single MyExecute call. An IOException from it or from getContent switches the host
        	// through _ProcessResult(-14) and returns null.
        	httpResponse = mHttpClient.MyExecute(request);
        	if( 200==httpResponse.getStatusLine().getStatusCode())
        	{
        		HttpEntity http_entity = httpResponse.getEntity();
        		InputStream is=http_entity.getContent();
        		re= BitmapFactory.decodeStream(is);
        	}
        	else
        	{
        		re= null;
        	}           	
        	
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        } catch (ClientProtocolException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        	_ProcessResult(-14);
        } 
    	return re;
    }
    
    /**
     * Lists the user's own published shares into list, filtered by share type and by the overdue
     * flag, which is sent as type. Unlike RequestUserAddedShareList, the from and to times are
     * stored in seconds; that is the unit Request_update_user_published_share then sends as
     * duration.
     */
    @SuppressLint("SimpleDateFormat")
	public int Request_query_user_published_share(int share_type,int overdue,List<PublishShareDevice> list)
    {
    	int re=0;
    	int tmpRetry=3;
    	do
    	{
    	String urlstring=getUserSysUrl()+"/request_query_share_published.do";
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
    	params.add(new BasicNameValuePair("share_type", Integer.toString(share_type))); 
    	params.add(new BasicNameValuePair("type", Integer.toString(overdue))); 
    	try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
        	request.setEntity(entity);
        	HttpParams http_params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(http_params, 30*1000);
            HttpConnectionParams.setSoTimeout(http_params, 30*1000);
            request.setParams(http_params);
            
        	mCurrentRequest=request;
        	HttpResponse httpResponse;
        	try {
            	httpResponse = mHttpClient.MyExecute(request);
        	} catch (IOException e) {
        		ValtaBexApplication.MyLog("e","myu","retry Request");
        		httpResponse = mHttpClient.MyExecute(request);
			}
        	if( 200==httpResponse.getStatusLine().getStatusCode())
        	{
        		String JsonResult = EntityUtils.toString(httpResponse.getEntity());
        		JSONObject jsonObject = new JSONObject(JsonResult);
        		// a "result" field is only present on failure
        		if (jsonObject.opt("result") == null) {
        			JSONArray shareArray = jsonObject.getJSONArray("share_list");
        			if (shareArray != null) {
						list.clear();
						for (int i = 0; i < shareArray.length(); i++) {
							JSONObject obj = shareArray.getJSONObject(i);
							PublishShareDevice share = new PublishShareDevice();
							share.setCategory(obj.getInt("category"));
							share.setDev_id(obj.getString("dev_id"));
							share.setDev_name(obj.getString("dev_name"));
							// The parsed milliseconds are divided by 1000 to give seconds. The
							// text must match yyyy-mm-dd hh:mm:ss once T is replaced.
							share.setShare_from(Timestamp.valueOf(obj.getString("from_ts").replace('T', ' ')).getTime()/1000);
							share.setShare_to(Timestamp.valueOf(obj.getString("to_ts").replace('T', ' ')).getTime()/1000);
							share.setShare_id(obj.getInt("share_id"));
							share.setShare_type(obj.getInt("share_type"));
							share.setShare_title(obj.getString("share_title"));
							share.setToken(obj.getString("token"));
							share.setValidate_question(obj.getInt("validate_question"));
							share.setShare_discription(obj.getString("descriptor"));
							list.add(share);
						}
					}
        		} else {
        			re = jsonObject.getInt("result");
				}
        	}
        	else
        	{
        		re= -10;
        	}           	
        	
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        	re= -12;
        } catch (ClientProtocolException e) {
        	e.printStackTrace();
        	re= -10;
        } catch (IOException e) {
        	e.printStackTrace();
        	re= -14;
        } catch (JSONException e) {
        	e.printStackTrace();
        	re= -15;
        } 
    	_ProcessResult(re);
    	tmpRetry--;
    	    	
    	// session lost: log in again and, if that works, restart the retries
    	if (re==-113 || re== -114) {
    		try {
        		Thread.sleep(1000);
        	} catch (Exception e) {
        	}
	    		
			LoginResult retinfo=RequestUserLogin2(mUserID,mUserPass,mPhoneKey,mCountry);
			int retValueLogin = retinfo.getResult();
	    		
    		if ( retValueLogin==0 || retValueLogin==-129) {
				tmpRetry=3;
			}
    	}
    	
    	} while (tmpRetry==3 || (tmpRetry>=0 && (re== -10 || re== -14 || re== -15)) || (tmpRetry>=2 && (re==-102 || re== -105 ||
				re== -106 || re== -107 ||
				re== -116 || re== -118 || re== -121 ||
				re== -123 || re== -124 ||re== -125 || re== -128 ||
				re== -130 || re== -131 || re== -132 || re== -137)));
    	
    	return re;
    }
    
    /**
     * Updates a published share's category, duration, description and title, signing their
     * concatenation with the stored password's digest; signing failures return -13, -11 or -12 at
     * once.
     */
    public int Request_update_user_published_share(PublishShareDevice share)
    {
    	int re=0;
    	int tmpRetry=3;
    	do 
    	{	
	    	String urlstring=getUserSysUrl()+"/request_update_share_published.do";
	    	HttpPost request = new HttpPost(urlstring);
	    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
	    	params.add(new BasicNameValuePair("share_id", Integer.toString(share.getShare_id()))); 
	    	params.add(new BasicNameValuePair("category", Integer.toString(share.getCategory()))); 
	    	// duration is share_to minus share_from: with from 1000 and to 4600, 3600 is sent, in
	    	// whatever unit the share's times hold.
	    	params.add(new BasicNameValuePair("duration", Long.toString(share.getShare_to()-share.getShare_from()))); 
	    	params.add(new BasicNameValuePair("descriptor", share.getShare_discription()));
	    	params.add(new BasicNameValuePair("share_title",share.getShare_title()));
	    	try {
				// Example: share 7, category 2, duration 3600, description "d" and title "t" sign
				// "723600dt"; a null description or title enters the text as null.
				String msg=Integer.toString(share.getShare_id())+Integer.toString(share.getCategory())
						+Long.toString(share.getShare_to()-share.getShare_from())+share.getShare_discription()
						+share.getShare_title();
				params.add(new BasicNameValuePair("signature",_compute_signature(msg, compute_pass_secret(mUserPass).getBytes())));
				ValtaBexApplication.MyLog("i","UserSysClient","update msg:"+msg);
			} catch (InvalidKeyException e2) {
				e2.printStackTrace();
				return -13;
			} catch (NoSuchAlgorithmException e2) {
				e2.printStackTrace();
				return -11;
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
				return -12;
			}
	    	try {
	        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
	        	request.setEntity(entity);
	        	HttpParams http_params = new BasicHttpParams();
	            HttpConnectionParams.setConnectionTimeout(http_params, 30*1000);
	            HttpConnectionParams.setSoTimeout(http_params, 30*1000);
	            request.setParams(http_params);
	            
	        	mCurrentRequest=request;
	        	HttpResponse httpResponse;
	        	try {
	            	httpResponse = mHttpClient.MyExecute(request);
	        	} catch (IOException e) {
	        		ValtaBexApplication.MyLog("e","myu","retry Request");
	        		httpResponse = mHttpClient.MyExecute(request);
				}
	        	if( 200==httpResponse.getStatusLine().getStatusCode())
	        	{
	        		HttpEntity http_entity = httpResponse.getEntity();
	        		String JsonResult = EntityUtils.toString(http_entity);
	        		JSONObject jsonObject = new JSONObject(JsonResult);
	        		re = jsonObject.getInt("result");
	        	}
	        	else
	        	{
	        		re= -10;
	        	}           	
	        } catch (UnsupportedEncodingException e) {
	        	e.printStackTrace();
	        	re= -12;
	        } catch (ClientProtocolException e) {
	        	e.printStackTrace();
	        	re= -10;
	        } catch (IOException e) {
	        	e.printStackTrace();
	        	re= -14;
	        } catch (JSONException e) {
	        	e.printStackTrace();
	        	re= -15;
	        } 
	    	_ProcessResult(re);
	    	
	    	tmpRetry--;
	    	
	    	// session lost: log in again and, if that works, restart the retries
	    	if (re==-113 || re== -114) {
	    		try {
	        		Thread.sleep(1000);
	        	} catch (Exception e) {
	        	}
		    		
				LoginResult retinfo=RequestUserLogin2(mUserID,mUserPass,mPhoneKey,mCountry);
				int retValueLogin = retinfo.getResult();
		    		
	    		if ( retValueLogin==0 || retValueLogin==-129) {
					tmpRetry=3;
				}
	    	} 
    	} while (tmpRetry==3 || (tmpRetry>=0 && (re== -10 || re== -14 || re== -15)) || (tmpRetry>=2 && (re==-102 || re== -105 ||
				re== -106 || re== -107 ||
				re== -116 || re== -118 || re== -121 ||
				re== -123 || re== -124 ||re== -125 || re== -128 ||
				re== -130 || re== -131 || re== -132 || re== -137)));
	    	
    	return re;
    }
    
    /**
     * Sends a mark value for a share and returns the server result or a local code.
     */
    public int Request_mark_live_share(int share_id,int mark)
    {
    	int re=0;
    	int tmpRetry=3;
    	do
    	{
    	String urlstring=getUserSysUrl()+"/request_mark_live_share.do";
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
    	params.add(new BasicNameValuePair("share_id", Integer.toString(share_id))); 
    	params.add(new BasicNameValuePair("mark", Integer.toString(mark))); 
    	try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
        	request.setEntity(entity);
        	HttpParams http_params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(http_params, 30*1000);
            HttpConnectionParams.setSoTimeout(http_params, 30*1000);
            request.setParams(http_params);
            
        	mCurrentRequest=request;
        	HttpResponse httpResponse;
        	try {
            	httpResponse = mHttpClient.MyExecute(request);
        	} catch (IOException e) {
        		ValtaBexApplication.MyLog("e","myu","retry Request");
        		httpResponse = mHttpClient.MyExecute(request);
			}
        	if( 200==httpResponse.getStatusLine().getStatusCode())
        	{
        		HttpEntity http_entity = httpResponse.getEntity();
        		String JsonResult = EntityUtils.toString(http_entity);
        		JSONObject jsonObject = new JSONObject(JsonResult);
        		re = jsonObject.getInt("result");
        	}
        	else
        	{
        		// The body is read before re is set, so a failing read ends this attempt as -14
        		// instead of -10 and switches the host.
        		String body=EntityUtils.toString(httpResponse.getEntity());
        		ValtaBexApplication.MyLog("e","UserSysClient",""+body);
        		re= -10;
        	}           	
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        	re= -12;
        } catch (ClientProtocolException e) {
        	e.printStackTrace();
        	re= -10;
        } catch (IOException e) {
        	e.printStackTrace();
        	re= -14;
        } catch (JSONException e) {
        	e.printStackTrace();
        	re= -15;
        } 
    	_ProcessResult(re);
    	
    	tmpRetry--;
    	
    	// session lost: log in again and, if that works, restart the retries
    	if (re==-113 || re== -114) {
    		try {
        		Thread.sleep(1000);
        	} catch (Exception e) {
        	}
    		
			LoginResult retinfo=RequestUserLogin2(mUserID,mUserPass,mPhoneKey,mCountry);
			int retValueLogin = retinfo.getResult();
    		
    		if ( retValueLogin==0 || retValueLogin==-129) {
				tmpRetry=3;
			}
    	} 		
    	} while (tmpRetry==3 || (tmpRetry>=0 && (re== -10 || re== -14 || re== -15)) || (tmpRetry>=2 && (re==-102 || re== -105 ||
				re== -106 || re== -107 ||
				re== -116 || re== -118 || re== -121 ||
				re== -123 || re== -124 ||re== -125 || re== -128 ||
				re== -130 || re== -131 || re== -132 || re== -137)));
    	
    	return re;
    }
    
    /**
     * Comments on a share: comment_id is passed as -1, so that field is left out and "0" takes its
     * place in the signed text.
     */
    public int Request_comment_live_share(int share_id,String content)
    {
    	return _requset_pub_liveshare_or_comment(share_id,-1, content);    	
    }
    
    /**
     * Replies to a comment: share_id is passed as -1, so only comment_id is sent.
     */
    public int Request_reply_share_comment(int comment_id,String content)
    {
    	return _requset_pub_liveshare_or_comment(-1,comment_id, content);    	
    }
    
    /**
     * Posts a comment or reply, signing the share id (or 0), the comment id (or 0), the content
     * and a timestamp in seconds, all concatenated, with the stored password's digest. The
     * timestamp is taken on each attempt, so a retry sends a fresh, freshly signed one.
     */
    private int _requset_pub_liveshare_or_comment(int share_id,int comment_id,String content)
    {
    	int re=0;
    	int tmpRetry=3;
    	do 
    	{
	    	String urlstring=getUserSysUrl()+"/request_comment_live_share.do";
	    	HttpPost request = new HttpPost(urlstring);
	    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
	    	// signed message: share id (or "0"), comment id (or "0"), content, timestamp
	    	String msg="";
				// Example: a comment on share 12 with "hi" at second 500 signs "120hi500"; a reply
				// to comment 34 with "ok" signs "034ok500".
				if (share_id!=-1) {
			    	params.add(new BasicNameValuePair("share_id", Integer.toString(share_id))); 
					msg+=Integer.toString(share_id);
				} else {
	    			msg+="0";
				}
				if (comment_id!=-1) {
					params.add(new BasicNameValuePair("comment_id", Integer.toString(comment_id)));
					msg+=Integer.toString(comment_id);
				} else {
	    			msg+="0";
				}
	    	msg+=content;
	    	
			// Milliseconds divided by 1000 give whole seconds, and the same text is both signed
			// and sent.
			String ts=Long.toString((new Date()).getTime()/1000);
			msg+=ts;		
	    	params.add(new BasicNameValuePair("timestamp",ts));
	    	params.add(new BasicNameValuePair("comment", content));
	    	try {
				params.add(new BasicNameValuePair("signature",_compute_signature(msg, compute_pass_secret(mUserPass).getBytes())));
				ValtaBexApplication.MyLog("i","UserSysClient","pub comment msg:"+msg);
			} catch (InvalidKeyException e2) {
				e2.printStackTrace();
				return -13;
			} catch (NoSuchAlgorithmException e2) {
				e2.printStackTrace();
				return -11;
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
				return -12;
			}
	    	try {
	        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
	        	request.setEntity(entity);
	        	HttpParams http_params = new BasicHttpParams();
	            HttpConnectionParams.setConnectionTimeout(http_params, 30*1000);
	            HttpConnectionParams.setSoTimeout(http_params, 30*1000);
	            request.setParams(http_params);
	            
	        	mCurrentRequest=request;
	        	HttpResponse httpResponse;
	        	try {
	            	httpResponse = mHttpClient.MyExecute(request);
	        	} catch (IOException e) {
	        		ValtaBexApplication.MyLog("e","myu","retry Request");
	        		httpResponse = mHttpClient.MyExecute(request);
				}
	        	if( 200==httpResponse.getStatusLine().getStatusCode())
	        	{
	        		String JsonResult = EntityUtils.toString(httpResponse.getEntity());
	        		JSONObject jsonObject = new JSONObject(JsonResult);
	        		re = jsonObject.getInt("result");
	        	}
	        	else
	        	{
	        		re= -10;
	        	}           	
	        } catch (UnsupportedEncodingException e) {
	        	e.printStackTrace();
	        	re= -12;
	        } catch (ClientProtocolException e) {
	        	e.printStackTrace();
	        	re= -10;
	        } catch (IOException e) {
	        	e.printStackTrace();
	        	re= -14;
	        } catch (JSONException e) {
	        	e.printStackTrace();
	        	re= -15;
	        } 
	    	_ProcessResult(re);
	    	
	    	tmpRetry--;
	    	
	    	// session lost: log in again and, if that works, restart the retries
	    	if (re==-113 || re== -114) {
	    		try {
	        		Thread.sleep(1000);
	        	} catch (Exception e) {
	        	}
		    		
				LoginResult retinfo=RequestUserLogin2(mUserID,mUserPass,mPhoneKey,mCountry);
				int retValueLogin = retinfo.getResult();
		    		
	    		if ( retValueLogin==0 || retValueLogin==-129) {
					tmpRetry=3;
				}
	    	} 
    	} while (tmpRetry==3 || (tmpRetry>=0 && (re== -10 || re== -14 || re== -15)) || (tmpRetry>=2 && (re==-102 || re== -105 ||
				re== -106 || re== -107 ||
				re== -116 || re== -118 || re== -121 ||
				re== -123 || re== -124 ||re== -125 || re== -128 ||
				re== -130 || re== -131 || re== -132 || re== -137)));
    	
    	return re;
    }

    /**
     * Marks a comment by id: one plain form field, with the shared retry loop.
     */
    public int Request_mark_comment(int comment_id){
    	int re = 0;
		int tmpRetry = 3;
		do {
			String urlstring = getUserSysUrl() + "/request_mark_comment.do";
            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("comment_id", Integer.toString(comment_id))); 
            try{
            	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                
                HttpParams http_params= new BasicHttpParams(); 
                HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                HttpConnectionParams.setSoTimeout(http_params, 30000);
                request.setParams(http_params);
                
                mCurrentRequest = request;
                
                HttpResponse response ;
                try{
                	 response = mHttpClient.MyExecute(request);
                }
                catch(IOException e1){
                	ValtaBexApplication.MyLog("e", "myu", "retry Request");
                	response = mHttpClient.MyExecute(request);
                }
 
                if(200 != response.getStatusLine().getStatusCode()){
                	ValtaBexApplication.MyLog("e", "UserSysClient", "" +response.getStatusLine().getStatusCode());
                	re = -10;
                }else{
                	HttpEntity http_entity = response.getEntity();
    				String JsonResult = EntityUtils.toString(http_entity);
    				JSONObject jsonObject = new JSONObject(JsonResult);
    				re = jsonObject.getInt("result");
                }

            }catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    			re = -12;
    		}catch (ClientProtocolException e) {
    			e.printStackTrace();
    			re = -10;
    		}catch (IOException e) {
    			e.printStackTrace();
    			re = -14;
    			
    		}catch(JSONException e){
    			e.printStackTrace();
    			re = -15;	
    		}
            
            _ProcessResult(re);
            
            tmpRetry--;
            // on an expired or missing login, log in again and restart the retry count
    		if (re == -113 || re == -114) {
    			try{
    				Thread.sleep(1000);
    			}catch(Exception e){
    				
    			}
    			LoginResult rsp = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
    			int retValueLogin = rsp.getResult();
    			if (retValueLogin == 0 || retValueLogin == -129) {
    				tmpRetry = 3;
    			}
    		}
    		
		}while ((tmpRetry == 3)
				|| (tmpRetry >= 0 && (re == -10
						|| re == -14 || re == -15))
				|| (tmpRetry >= 2 && (re == -102
						|| re == -105
						|| re == -106
						|| re == -107
					    || re == -116
						|| re == -118
						|| re == -121
						|| re == -123
						|| re == -124
						|| re == -125
						|| re == -128
						|| re == -130
						|| re == -131
						|| re == -132
						|| re == -137))
		);
        return re;
    }
    
    
    /**
     * Reads a share's mark and mark count into a ShareMark. A reply with result returns that code,
     * and the object's result field holds the code of the last attempt.
     */
    public ShareMark Request_query_share_mark(int share_id){
    	ShareMark result = new ShareMark();
    	int re = 0;
		int tmpRetry = 3;
		do {
			String urlstring = getUserSysUrl() + "/request_query_share_mark.do";
            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("share_id", Integer.toString(share_id))); 
            try{
            	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                
                HttpParams http_params= new BasicHttpParams(); 
                HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                HttpConnectionParams.setSoTimeout(http_params, 30000);
                request.setParams(http_params);
                
                mCurrentRequest = request;
                
                HttpResponse response ;
                try{
                	 response = mHttpClient.MyExecute(request);
                }
                catch(IOException e1){
                	ValtaBexApplication.MyLog("e", "myu", "retry Request");
                	response = mHttpClient.MyExecute(request);
                }
 
                if(200 != response.getStatusLine().getStatusCode()){
                	ValtaBexApplication.MyLog("e", "UserSysClient", "" +response.getStatusLine().getStatusCode());
                	re = -10;
                }else{
                	HttpEntity http_entity = response.getEntity();
    				String JsonResult = EntityUtils.toString(http_entity);
    				JSONObject jsonObject = new JSONObject(JsonResult);
    				if( jsonObject.opt("result") == null)
    				{
    					// mark and mark_count are both required integers on success.
    					result.setMark(jsonObject.getInt("mark"));
    					result.setMark_count(jsonObject.getInt("mark_count"));
    				}
    				else
    				{
    					re = jsonObject.getInt("result");
    				}
                }

            }catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    			re = -12;
    		}catch (ClientProtocolException e) {
    			e.printStackTrace();
    			re = -10;
    		}catch (IOException e) {
    			e.printStackTrace();
    			re = -14;
    			
    		}catch(JSONException e){
    			e.printStackTrace();
    			re = -15;	
    		}
            result.setResult(re);
            _ProcessResult(re);
            
            tmpRetry--;
    		if (re == -113 || re == -114) {
    			try{
    				Thread.sleep(1000);
    			}catch(Exception e){
    				
    			}
    			LoginResult rsp = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
    			int retValueLogin = rsp.getResult();
    			if (retValueLogin == 0 || retValueLogin == -129) {
    				tmpRetry = 3;
    			}
    		}
    		
		}while ((tmpRetry == 3)
				|| (tmpRetry >= 0 && (re == -10
						|| re == -14 || re == -15))
				|| (tmpRetry >= 2 && (re == -102
						|| re == -105
						|| re == -106
						|| re == -107
					    || re == -116
						|| re == -118
						|| re == -121
						|| re == -123
						|| re == -124
						|| re == -125
						|| re == -128
						|| re == -130
						|| re == -131
						|| re == -132
						|| re == -137))
		);
        return result;
    }
    
    /**
     * Reads one page of a share's comments into a ShareComments, sending page_num and page_size as
     * given. Each comment's r_time is in seconds and becomes a Date in milliseconds.
     */
    public ShareComments Request_query_share_comment_list(int share_id, int page_num, int page_size){
    	ShareComments result = new ShareComments();
    	int re = 0;
		int tmpRetry = 3;
		do {
			String urlstring = getUserSysUrl() + "/request_query_share_comment_list.do";
            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("share_id", Integer.toString(share_id))); 
            params.add(new BasicNameValuePair("page_num", Integer.toString(page_num))); 
            params.add(new BasicNameValuePair("page_size", Integer.toString(page_size))); 
            try{
            	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                
                HttpParams http_params= new BasicHttpParams(); 
                HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                HttpConnectionParams.setSoTimeout(http_params, 30000);
                request.setParams(http_params);
                
                mCurrentRequest = request;
                
                HttpResponse response ;
                try{
                	 response = mHttpClient.MyExecute(request);
                }
                catch(IOException e1){
                	ValtaBexApplication.MyLog("e", "myu", "retry Request");
                	response = mHttpClient.MyExecute(request);
                }
 
                if(200 != response.getStatusLine().getStatusCode()){
                	ValtaBexApplication.MyLog("e", "UserSysClient", "" +response.getStatusLine().getStatusCode());
                	re = -10;
                }else{
                	
                	String JsonResult = EntityUtils.toString(response.getEntity());
    				JSONObject jsonObject = new JSONObject(JsonResult);
    				if( jsonObject.opt("result") == null)
    				{
    					result.setShare_id(jsonObject.getInt("share_id"));
    					JSONArray array = null;
    					array = jsonObject.getJSONArray("share_comment_list");
    					// Every entry must carry support, comment_id, content, user_id, user_name
    					// and r_time. A missing field ends the parse as -15, with the comments
    					// before it already added to result.
    					for (int i = 0; i < array.length(); i++) {
    						Comment c = new Comment();
    						c.setAgreement(array.getJSONObject(i).getInt("support"));
    						c.setComment_id(array.getJSONObject(i).getInt("comment_id"));
    						c.setContent(array.getJSONObject(i).getString("content"));
    						c.setUser_id(array.getJSONObject(i).getString("user_id"));
    						c.setUser_name(array.getJSONObject(i).getString("user_name"));
    						Date d =new Date();
    						// Seconds to milliseconds: 90 becomes a Date at 90000 ms.
    						d.setTime(array.getJSONObject(i).getLong("r_time")*1000);
    						c.setPublish_time(d);
    						
    						result.AddComment(c);
    						
    						
    					}
    				}
    				else
    				{
    					re = jsonObject.getInt("result");
    				}
                }

            }catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    			re = -12;
    		}catch (ClientProtocolException e) {
    			e.printStackTrace();
    			re = -10;
    		}catch (IOException e) {
    			e.printStackTrace();
    			re = -14;
    			
    		}catch(JSONException e){
    			e.printStackTrace();
    			re = -15;	
    		}
            result.setResult(re);
            _ProcessResult(re);
            
            tmpRetry--;
    		if (re == -113 || re == -114) {
    			try{
    				Thread.sleep(1000);
    			}catch(Exception e){
    				
    			}
    			LoginResult rsp = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
    			int retValueLogin = rsp.getResult();
    			if (retValueLogin == 0 || retValueLogin == -129) {
    				tmpRetry = 3;
    			}
    		}
    		
		}while ((tmpRetry == 3)
				|| (tmpRetry >= 0 && (re == -10
						|| re == -14 || re == -15))
				|| (tmpRetry >= 2 && (re == -102
						|| re == -105
						|| re == -106
						|| re == -107
					    || re == -116
						|| re == -118
						|| re == -121
						|| re == -123
						|| re == -124
						|| re == -125
						|| re == -128
						|| re == -130
						|| re == -131
						|| re == -132
						|| re == -137))
		);
        return result;
    }
    
    /**
     * Same paging as the comment list, but for the replies to one comment, collected into a
     * CommentReplys.
     */
    public CommentReplys Request_query_comment_reply_list(int comment_id, int page_num, int page_size){
    	CommentReplys result = new CommentReplys();
    	int re = 0;
		int tmpRetry = 3;
		do {
			String urlstring = getUserSysUrl() + "/request_query_comment_reply_list.do";
            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // The request field is named comment, not comment_id, and the reply returns the id
            // under that same key.
            params.add(new BasicNameValuePair("comment", Integer.toString(comment_id))); 
            params.add(new BasicNameValuePair("page_num", Integer.toString(page_num))); 
            params.add(new BasicNameValuePair("page_size", Integer.toString(page_size))); 
            try{
            	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                
                HttpParams http_params= new BasicHttpParams(); 
                HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                HttpConnectionParams.setSoTimeout(http_params, 30000);
                request.setParams(http_params);
                
                mCurrentRequest = request;
                
                HttpResponse response ;
                try{
                	 response = mHttpClient.MyExecute(request);
                }
                catch(IOException e1){
                	ValtaBexApplication.MyLog("e", "myu", "retry Request");
                	response = mHttpClient.MyExecute(request);
                }
 
                if(200 != response.getStatusLine().getStatusCode()){
                	ValtaBexApplication.MyLog("e", "UserSysClient", "" +response.getStatusLine().getStatusCode());
                	re = -10;
                }else{
                	
                	String JsonResult = EntityUtils.toString(response.getEntity());
    				JSONObject jsonObject = new JSONObject(JsonResult);
    				if( jsonObject.opt("result") == null)
    				{
    					result.setComment_id(jsonObject.getInt("comment"));
    					JSONArray array = null;
    					array = jsonObject.getJSONArray("reply_comment_list");
    					for (int i = 0; i < array.length(); i++) {
    						Comment c = new Comment();
    						c.setAgreement(array.getJSONObject(i).getInt("support"));
    						c.setComment_id(array.getJSONObject(i).getInt("comment_id"));
    						c.setContent(array.getJSONObject(i).getString("content"));
    						c.setUser_id(array.getJSONObject(i).getString("user_id"));
    						c.setUser_name(array.getJSONObject(i).getString("user_name"));
    						Date d =new Date();
    						d.setTime(array.getJSONObject(i).getLong("r_time")*1000);
    						c.setPublish_time(d);
    						
    						result.AddComment(c);
    						
    						
    					}
    				}
    				else
    				{
    					re = jsonObject.getInt("result");
    				}
                }

            }catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    			re = -12;
    		}catch (ClientProtocolException e) {
    			e.printStackTrace();
    			re = -10;
    		}catch (IOException e) {
    			e.printStackTrace();
    			re = -14;
    			
    		}catch(JSONException e){
    			e.printStackTrace();
    			re = -15;	
    		}
            result.setResult(re);
            _ProcessResult(re);
            
            tmpRetry--;
    		if (re == -113 || re == -114) {
    			try{
    				Thread.sleep(1000);
    			}catch(Exception e){
    				
    			}
    			LoginResult rsp = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
    			int retValueLogin = rsp.getResult();
    			if (retValueLogin == 0 || retValueLogin == -129) {
    				tmpRetry = 3;
    			}
    		}
    		
		}while ((tmpRetry == 3)
				|| (tmpRetry >= 0 && (re == -10
						|| re == -14 || re == -15))
				|| (tmpRetry >= 2 && (re == -102
						|| re == -105
						|| re == -106
						|| re == -107
					    || re == -116
						|| re == -118
						|| re == -121
						|| re == -123
						|| re == -124
						|| re == -125
						|| re == -128
						|| re == -130
						|| re == -131
						|| re == -132
						|| re == -137))
		);
        return result;
    }
    
    /**
     * Looks up the city, country, ISP and province for an IP address; all four are required
     * strings on success.
     */
    public IPLocation Request_query_IPlocation (String ip){
    	IPLocation result = new IPLocation();
    	int re = 0;
		int tmpRetry = 3;
		do {
			String urlstring = getUserSysUrl() + "/request_ip_location.do";
            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("ip_address", ip)); 
            try{
            	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                
                HttpParams http_params= new BasicHttpParams(); 
                HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                HttpConnectionParams.setSoTimeout(http_params, 30000);
                request.setParams(http_params);
                
                mCurrentRequest = request;
                
                HttpResponse response ;
                try{
                	 response = mHttpClient.MyExecute(request);
                }
                catch(IOException e1){
                	ValtaBexApplication.MyLog("e", "myu", "retry Request");
                	response = mHttpClient.MyExecute(request);
                }
 
                if(200 != response.getStatusLine().getStatusCode()){
                	ValtaBexApplication.MyLog("e", "UserSysClient", "" +response.getStatusLine().getStatusCode());
                	re = -10;
                }else{
                	
                	String JsonResult = EntityUtils.toString(response.getEntity());
    				JSONObject jsonObject = new JSONObject(JsonResult);
    				if( jsonObject.opt("result") == null)
    				{
    					result.setCity(jsonObject.getString("city"));
    					result.setCountry(jsonObject.getString("country"));
    					result.setIsp(jsonObject.getString("isp"));
    					result.setProvince(jsonObject.getString("province"));
    				}
    				else
    				{
    					re = jsonObject.getInt("result");
    				}
                }

            }catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    			re = -12;
    		}catch (ClientProtocolException e) {
    			e.printStackTrace();
    			re = -10;
    		}catch (IOException e) {
    			e.printStackTrace();
    			re = -14;
    			
    		}catch(JSONException e){
    			e.printStackTrace();
    			re = -15;	
    		}
            result.setResult(re);
            _ProcessResult(re);
            
            tmpRetry--;
    		if (re == -113 || re == -114) {
    			try{
    				Thread.sleep(1000);
    			}catch(Exception e){
    				
    			}
    			LoginResult rsp = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
    			int retValueLogin = rsp.getResult();
    			if (retValueLogin == 0 || retValueLogin == -129) {
    				tmpRetry = 3;
    			}
    		}
    		
		}while ((tmpRetry == 3)
				|| (tmpRetry >= 0 && (re == -10
						|| re == -14 || re == -15))
				|| (tmpRetry >= 2 && (re == -102
						|| re == -105
						|| re == -106
						|| re == -107
					    || re == -116
						|| re == -118
						|| re == -121
						|| re == -123
						|| re == -124
						|| re == -125
						|| re == -128
						|| re == -130
						|| re == -131
						|| re == -132
						|| re == -137))
		);
        return result;
    }
    
    /**
     * Reads a device's online status: external IP, last login timestamp, nvs_id and the online
     * flag as an integer.
     */
    public DeviceOnlineStatus RequestGetDeviceOnlineStatus(String dev_id){
    	DeviceOnlineStatus result = new DeviceOnlineStatus();
    	int re = 0;
		int tmpRetry = 3;
		do {
			String urlstring = getUserSysUrl() + "/get_device_online_status.do";
			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceOnlineStatus urlstring " + urlstring);

            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("dev_id", dev_id)); 
            try{
            	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                
                HttpParams http_params= new BasicHttpParams(); 
                HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                HttpConnectionParams.setSoTimeout(http_params, 30000);
                request.setParams(http_params);
                
                mCurrentRequest = request;
                
                HttpResponse response ;
                try{
                	 response = mHttpClient.MyExecute(request);
                }
                catch(IOException e1){
                	ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                	response = mHttpClient.MyExecute(request);
                }
 
                if(200 != response.getStatusLine().getStatusCode()){
                	ValtaBexApplication.MyLog("mlog", "UserSysClient", "" +response.getStatusLine().getStatusCode());
                	re = -10;
                }else{

                	String JsonResult = EntityUtils.toString(response.getEntity());
    				ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceOnlineStatus JsonResult " + JsonResult);
    				JSONObject jsonObject = new JSONObject(JsonResult);
    				
    				if( jsonObject.opt("result") == null)
    				{
						// status is a nested object, and all four of its fields are required on
						// success.
						jsonObject = jsonObject.getJSONObject("status");
						result.setExternal_ip(jsonObject.getString("external_ip"));
						result.setLast_login_ts(jsonObject.getLong("last_login_ts"));
						result.setNvs_id(jsonObject.getInt("nvs_id"));
						result.setOnline(jsonObject.getInt("online"));
    				}
    				else
    				{
    					re = jsonObject.getInt("result");
    				}
                }

            }catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    			re = -12;
    		}catch (ClientProtocolException e) {
    			e.printStackTrace();
    			re = -10;
    		}catch (IOException e) {
    			e.printStackTrace();
    			re = -14;
    			
    		}catch(JSONException e){
    			e.printStackTrace();
    			re = -15;	
    		}
            result.setResult(re);
            _ProcessResult(re);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceOnlineStatus re " + re);
            tmpRetry--;
    		if (re == -113 || re == -114) {
    			try{
    				Thread.sleep(1000);
    			}catch(Exception e){
    				
    			}
    			LoginResult rsp = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
    			int retValueLogin = rsp.getResult();
    			if (retValueLogin == 0 || retValueLogin == -129) {
    				tmpRetry = 3;
    			}
    		}
    		
		}while ((tmpRetry == 3)
				|| (tmpRetry >= 0 && (re == -10
						|| re == -14 || re == -15))
				|| (tmpRetry >= 2 && (re == -102
						|| re == -105
						|| re == -106
						|| re == -107
					    || re == -116
						|| re == -118
						|| re == -121
						|| re == -123
						|| re == -124
						|| re == -125
						|| re == -128
						|| re == -130
						|| re == -131
						|| re == -132
						|| re == -137))
		);
        return result;
    }

	/**
	 * Returns the user id stored by the last login call, or null before any.
	 */
	public String getmUserID() {
		return mUserID;
	}

	/**
	 * Asks for a ticket for another service, signing service_name, the current time in seconds and
	 * the stored user id. The returned SSOTicket carries the final code, and holds a ticket only
	 * when that code is 0. A missing hash algorithm is reported as -13 here, where the other
	 * methods use -11.
	 */
	public SSOTicket RequestSSOTicket(String service_name) {
		SSOTicket result = new SSOTicket();
		int re = 0;
		int tmpRetry = 3;
		do {
			String urlstring = getUserSysUrl() + "/request_other_system_ticket.do";
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("service_name", service_name));
			Date d = new Date();
			// The same Date d feeds the timestamp field and the signed text, so both carry the
			// same second.
			params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime()/1000)));

			try {
				String signature_data = service_name + Long.toString(d.getTime()/1000) + mUserID;
				params.add(new BasicNameValuePair("signature", 
						_compute_signature(signature_data, compute_pass_secret(mUserPass).getBytes())));
			} catch (InvalidKeyException e1) {
				e1.printStackTrace();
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
					// The ticket is read only when "result" is 0. A successful reply without
					// "ticket" throws, which makes the attempt -15.
					re = jsonObject.getInt("result");
					if (re == 0) {
						result.setTicket(jsonObject.getString("ticket"));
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
			result.setResult(re);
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
					// In a do-while, continue jumps to the loop test. With -113 or -114, which are
					// in neither list, that test ends the loop.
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
		// Holds a ticket only when the final result is 0.
		return result;
	}

	/**
	 * Stops alarm pushes of one type from dev_id to the terminal phone_id, sent as target_id, and
	 * returns the server result or a local code.
	 */
	public int Request_cancel_pushalarm_for_phone(String phone_id, String dev_id, int type) {
		int re = 0;
		int tmpRetry = 3;
		do {
			// This call goes over HTTPS on port 443, while the other alarm calls use plain HTTP on
			// port 8080.
			String urlstring = getUserSysUrl4Https() + "/request_cancel_pushalarm.do";
			ValtaBexApplication.MyLog("mlog", "myu", "Request_cancel_pushalarm_for_phone urlstring "+urlstring);
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("dev_id", dev_id));
			params.add(new BasicNameValuePair("target_id", phone_id));
			params.add(new BasicNameValuePair("notify_type", String.valueOf(type)));

			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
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
	 * Creates a device group with the given name and description, using the shared retry loop.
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
	 * Appends the user's device groups to l. The list is not cleared here, so callers pass an
	 * empty one. A reply with result returns that code instead.
	 */
	public int Request_device_group_list(List<DevGroup> l) {
		ValtaBexApplication.MyLog("mlog", "myu", "CheckSpeed Request_device_group_list");
		int re = 0;
		int tmpRetry = 3;
		do {
			String urlstring = getUserSysUrl() + "/request_dev_group_list.do";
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
					if (jsonObject.opt("result") == null) {
						// a successful reply clears the code left by an earlier failed attempt
						re = 0;
						// group_list and every field read from it are required: group_create_ts is
						// a long, and group_id and flag are integers.
						JSONArray arry = jsonObject.getJSONArray("group_list");
						for(int i=0; i<arry.length();i++) {
							DevGroup g = new DevGroup();
							g.setGroupCreateTime(arry.getJSONObject(i).getLong("group_create_ts"));
							g.setGroupDesc(arry.getJSONObject(i).getString("group_desc"));
							g.setGroupName(arry.getJSONObject(i).getString("group_name"));
							g.setGroupID(arry.getJSONObject(i).getInt("group_id"));
							g.setFlag(arry.getJSONObject(i).getInt("flag"));
							l.add(g);
						}
					} else {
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
	 * Deletes a device group; the long id is sent in decimal.
	 */
	public int Request_del_device_group(long group_id) {
		int re = 0;
		int tmpRetry = 3;
		do {
			String urlstring = getUserSysUrl() + "/request_del_dev_group.do";
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// String.valueOf on the long gives plain decimal digits with a leading minus sign for
			// negative ids.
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
	 * Moves dev_id into group_id, with the shared retry loop.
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
	 * Renames a group and updates its description from group_info; both are read from group_info
	 * on every attempt.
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
     * Binds the phone_key terminal to the account, sending os_type android and a fixed
     * push_app_id. re starts at -1, but every attempt assigns it before it is read.
     */
    public int Request_update_bind_terminal(String phone_key) {
        ValtaBexApplication.MyLog("mlog", "myu", "Request_update_bind_terminal "
                + phone_key + " "
                + "10002");
        int tmpRetry = 3;
        int re = -1;
        do {
            String urlstring = getUserSysUrl() + "/user_bind_terminal.do";
            ValtaBexApplication.MyLog("mlog", "myu", "Request_update_bind_terminal url"
                    + urlstring);
            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("phone_key", phone_key));
            params.add(new BasicNameValuePair("os_type", "android"));
            // push_app_id is a fixed literal, and os_type is android, the same value the login
            // calls send.
            params.add(new BasicNameValuePair("push_app_id", "10002"));

            HttpResponse response = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                ValtaBexApplication.MyLog("mlog", "myu", "Request_update_bind_terminal entity " + EntityUtils.toString(entity));
                request.setEntity(entity);
                HttpParams http_params = new BasicHttpParams();
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(http_params,
                        timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(http_params, timeoutSocket);
                request.setParams(http_params);

                mCurrentRequest = request;

                try {
                    response = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }

                if (200 != response.getStatusLine().getStatusCode()) {
                    String JsonResultNew = EntityUtils.toString(response.getEntity());
                    ValtaBexApplication.MyLog("mlog", "myu", "Request_update_bind_terminal JsonResultNew " + JsonResultNew);
                    ValtaBexApplication.MyLog("e", "UserSysClient", ""
                            + response.getStatusLine().getStatusCode());
                    re = -10;
                } else {
                    String JsonResult = EntityUtils
                            .toString(response.getEntity());
                    ValtaBexApplication.MyLog("mlog", "myu", "Request_update_bind_terminal JsonResult" + phone_key + " " + JsonResult);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    int result = jsonObject.getInt("result");
                    re = result;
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
            if (re == -113 || re == -114) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                LoginResult loginr = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
                int retValueLogin = loginr.getResult();
                if ((retValueLogin == 0)
                        || (retValueLogin == -129)) {
                    tmpRetry = 3;
                }
            }
            // Repeat after a successful re-login, and retry on transport/parse errors or the listed server errors
        } while (tmpRetry == 3
                || (tmpRetry >= 0 && (re == -10
                    || re == -14
                    || re == -15))
                || (tmpRetry >= 2 && (re == -102
                    || re == -105
                    || re == -106
                    || re == -107
                    || re == -116
                    || re == -118
                    || re == -121
                    || re == -123
                    || re == -124
                    || re == -125
                    || re == -128
                    || re == -130
                    || re == -131
                    || re == -132
                    || re == -137)));


        return re;
    }

    /**
     * Reads a page of system messages into l, which is appended to and never cleared. When a
     * message's msg text is JSON whose _msg text contains gps_status, the GPS data is stored
     * through SystemParameterUtil.setAlarmGPS and also parsed onto the SystemMessage. After a
     * successful re-login this method waits a further two seconds before retrying.
     */
    public int Request_query_system_notification(int offset, int count, int flag, List<SystemMessage> l) {
        // re starts at -15, but every attempt assigns it before the retry test reads it.
        int re = -15;
        int tmpRetry = 3;
        do {
            String urlstring = getUserSysUrl() + "/user_system_msg_query.do";
            ValtaBexApplication.MyLog("mlog", "myu", "NList Request_query_system_notification "
                    + urlstring + " "
                    + offset + " " + count + " " + flag);
            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
            params.add(new BasicNameValuePair("count", String.valueOf(count)));
            params.add(new BasicNameValuePair("flag", String.valueOf(flag)));

            HttpResponse response = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                HttpParams http_params = new BasicHttpParams();
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(http_params,
                        timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(http_params, timeoutSocket);
                request.setParams(http_params);

                mCurrentRequest = request;

                try {
                    response = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }

                if (200 != response.getStatusLine().getStatusCode()) {
                    ValtaBexApplication.MyLog("e", "UserSysClient", ""
                            + response.getStatusLine().getStatusCode());
                    re = -10;
                } else {
                    String JsonResult = EntityUtils
                            .toString(response.getEntity());
                    ValtaBexApplication.MyLog("mlog", "myu", "NList Request_query_system_notification " +
                            urlstring + " " + offset + " " + count + " " + flag + " JsonResult" + JsonResult);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    // A result field means the server reported a code, which is returned;
                    // otherwise msg_list must be present.
                    if (jsonObject.opt("result") != null) {
                        int result = jsonObject.getInt("result");
                        re = result;
                    } else {
                        re = 0;
                        JSONArray array = jsonObject.getJSONArray("msg_list");
                        for (int i = 0; i < array.length(); i++) {
                            ValtaBexApplication.MyLog("mlog", "myu", "Request_query_system_notification msgdetail " +
                                    array.getJSONObject(i).toString());
                            SystemMessage g = new SystemMessage();
                            g.setUser_id(array.getJSONObject(i).getString("userid"));
                            Date d = new Date();
                            d.setTime(array.getJSONObject(i).getLong("time") * 1000);
                            g.setMsg_time(d);
                            g.setTerminal_key(array.getJSONObject(i).getString("terminal"));
                            g.setMsg_content(array.getJSONObject(i).getString("msg"));
                            // msgid is optional and is read only when present.
                            if (array.getJSONObject(i).opt("msgid") != null) {
                                g.setMsg_id(array.getJSONObject(i).getLong("msgid"));
                            }
                            String tmpMsgString = array.getJSONObject(i).getString("msg");
                            ValtaBexApplication.MyLog("mlog", "myu",
                                    "Request_query_system_notification msgdetail gps tmpMsgString " + tmpMsgString);

                            // msg is parsed as JSON. A message whose msg is not JSON text throws
                            // JSONException, ending this attempt as -15 with the earlier messages
                            // already in l.
                            if (tmpMsgString != null) {
                                JSONObject jsonObjectMsg = new JSONObject(tmpMsgString);
                                // _msg and gps_status are each JSON text nested inside a JSON
                                // string, so every level is parsed on its own.
                                if (jsonObjectMsg.opt("_msg") != null) {
                                    String tmpMsg2 = jsonObjectMsg.getString("_msg");
                                    if (tmpMsg2 != null) {
                                        JSONObject jsonObjectMsg2 = new JSONObject(tmpMsg2);
                                        if (jsonObjectMsg2.opt("gps_status") != null) {
                                            long alarmTimeStamp = jsonObjectMsg2.getLong("timestamp");
                                            String alarmDevID = jsonObjectMsg2.getString("dev_id");
                                            ValtaBexApplication.MyLog("mlog", "myu",
                                                    "Request_query_system_notification msgdetail gps_status exist alarmTimeStamp alarmDevID " +
                                                            alarmTimeStamp + " " + alarmDevID);
                                            String tmpMsgGPS = jsonObjectMsg2.getString("gps_status");
                                            ValtaBexApplication.MyLog("mlog", "myu",
                                                    "Request_query_system_notification msgdetail gps_status tmpMsgGPS " + tmpMsgGPS);
                                            if (tmpMsgGPS != null) {
                                                try {
                                                    // An empty gps_status is stored as nodata. Either
                                                    // way, the value is stored before the parse below,
                                                    // so what is stored does not depend on that parse
                                                    // succeeding.
                                                    if (tmpMsgGPS.length() == 0) {
                                                        SystemParameterUtil.setAlarmGPS(ValtaBexApplication.mContext,
                                                                alarmDevID, alarmTimeStamp,
                                                                "nodata");
                                                    } else {
                                                        SystemParameterUtil.setAlarmGPS(ValtaBexApplication.mContext,
                                                                alarmDevID, alarmTimeStamp,
                                                                tmpMsgGPS);
                                                    }
                                                    // Every exception from here on is swallowed. If the
                                                    // GPS text is not JSON, neither stringGPSStatus nor
                                                    // gpsStatus is set; if a field is missing, gpsStatus
                                                    // keeps only the fields read before it.
                                                    JSONObject jsonObjectGps = new JSONObject(tmpMsgGPS);
                                                    g.stringGPSStatus = tmpMsgGPS;
                                                    g.gpsStatus = new MyLockClient.MyGPSLocation();
                                                    g.gpsStatus.latitude = jsonObjectGps.getDouble("latitude");
                                                    g.gpsStatus.longitude = jsonObjectGps.getDouble("longitude");
                                                    g.gpsStatus.speed = jsonObjectGps.getDouble("speed");
                                                    g.gpsStatus.direction = jsonObjectGps.getDouble("direction");
                                                    g.gpsStatus.angle = jsonObjectGps.getDouble("angle");
                                                    g.gpsStatus.timestamp = jsonObjectGps.getLong("timestamp");
                                                    g.gpsStatus.deviceID = jsonObjectGps.getString("device_id");
                                                    ValtaBexApplication.MyLog("mlog", "myu",
                                                            "Request_query_system_notification msgdetail gps_status tmpMsgGPS OK");
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The message is added whether or not its GPS part parsed.
                            l.add(g);
                        }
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
            ValtaBexApplication.MyLog("mlog", "myu", "Request_query_system_notification re "
                    + re);
            tmpRetry--;
            if (re == -113 || re == -114) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                LoginResult loginr = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
                        mCountry);
                int retValueLogin = loginr.getResult();
                if ((retValueLogin == 0)
                        || (retValueLogin == -129)) {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                    }
                    tmpRetry = 3;
                }
            }
            // Repeat after a successful re-login, and retry on transport/parse errors or the listed server errors
        } while (tmpRetry == 3
                || (tmpRetry >= 0 && (re == -10
                    || re == -14
                    || re == -15))
                || (tmpRetry >= 2 && (re == -102
                    || re == -105
                    || re == -106
                    || re == -107
                    || re == -116
                    || re == -118
                    || re == -121
                    || re == -123
                    || re == -124
                    || re == -125
                    || re == -128
                    || re == -130
                    || re == -131
                    || re == -132
                    || re == -137)));


        return re;
    }

    /**
     * Reads messages into l as raw JSON strings, one per message, filtered by level, device and
     * message codes; l is appended to, not cleared.
     */
    public int Request_query_system_notification2(int offset, int count,int level, String msgCode, String deviceID, List<String> l) {
        int re = 0;
        int tmpRetry = 3;
        do {
            String urlstring = getUserSysUrl() + "/user_system_msg_query2.do";
            ValtaBexApplication.MyLog("mlog", "myu", "NList Request_query_system_notification2 "
                     + urlstring + " "
                    + offset + " " + count + " "+level+" "+deviceID+" "+msgCode);
            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
            params.add(new BasicNameValuePair("count", String.valueOf(count)));
            // Each filter is sent only when set: -1 for level and null for deviceID or msgCode
            // leave that filter out.
            if( level != -1 ){
                params.add(new BasicNameValuePair("level", String.valueOf(level)));
            }
            if( deviceID != null ){
                params.add(new BasicNameValuePair("device_id", deviceID));
            }
            if( msgCode != null ){
                params.add(new BasicNameValuePair("msg_codes", msgCode));
            }
            HttpResponse response = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                ValtaBexApplication.MyLog("mlog", "myu", "NList Request_query_system_notification2 entity"+EntityUtils.toString(entity));
                request.setEntity(entity);
                HttpParams http_params = new BasicHttpParams();
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(http_params,
                        timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(http_params, timeoutSocket);
                request.setParams(http_params);

                mCurrentRequest = request;

                try {
                    response = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }

                if (200 != response.getStatusLine().getStatusCode()) {
                    ValtaBexApplication.MyLog("e", "UserSysClient", ""
                            + response.getStatusLine().getStatusCode());
                    re = -10;
                } else {
                    String JsonResult = EntityUtils
                            .toString(response.getEntity());
                    ValtaBexApplication.MyLog("mlog", "myu", "NList Request_query_system_notification2 " +
                            urlstring + " " + offset + " " + count + " " + " JsonResult" + JsonResult);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    // isNull is true for a missing key or a JSON null. In that case a non-null
                    // result becomes the code; if there is no result either, re keeps its earlier
                    // value, which is 0 on the first attempt.
                    if( jsonObject.isNull("msg_list") )
                    {
                        if( !jsonObject.isNull("result") ) {
                            int result = jsonObject.getInt("result");
                            re = result;
                        }
                    }
                    else {
                        JSONArray array = jsonObject.getJSONArray("msg_list");
                        if( array != null ){
                            re = 0;
                            for (int i = 0; i < array.length(); i++) {
                                // Each message object is serialized back to text, so the caller
                                // parses the JSON itself.
                                String tmpString = new String(array.getJSONObject(i).toString());
                                l.add(tmpString);

                            }
                        }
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
            ValtaBexApplication.MyLog("mlog", "myu", "Request_query_system_notification2 re "
                    + re);
            tmpRetry--;
            if (re == -113 || re == -114) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                LoginResult loginr = RequestUserLogin2(mUserID, mUserPass, mPhoneKey,
                        mCountry);
                int retValueLogin = loginr.getResult();
                if ((retValueLogin == 0)
                        || (retValueLogin == -129)) {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                    }
                    tmpRetry = 3;
                }
            }
            // Repeat after a successful re-login, and retry on transport/parse errors or the listed server errors
        } while (tmpRetry == 3
                || (tmpRetry >= 0 && (re == -10
                    || re == -14
                    || re == -15))
                || (tmpRetry >= 2 && (re == -102
                    || re == -105
                    || re == -106
                    || re == -107
                    || re == -116
                    || re == -118
                    || re == -121
                    || re == -123
                    || re == -124
                    || re == -125
                    || re == -128
                    || re == -130
                    || re == -131
                    || re == -132
                    || re == -137)));


        return re;
    }

    /**
     * Sends a device's location as integer millionths of a degree and returns the server result or
     * a local code.
     */
    public int RequestLocateDevice(String dev_id, float latitude, float longitude) {
        int tmpRetry = 3;
        int re = -1;
        do {
            String urlstring = getUserSysUrl() + "/req_locate_device.do";
            ValtaBexApplication.MyLog("mlog", "myu",
                    "RequestLocateDevice " + urlstring + " " + dev_id + " " + latitude + " " + longitude);
            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("dev_id", dev_id));
            // Multiplying by 1e6f and casting truncates toward zero: 22.5 gives 22500000, which
            // RequestGetDevList turns back into 22.5 by dividing by 1000000.0f.
            int latitude_int = (int) (1e6f * latitude);
            int longitude_int = (int) (1e6f * longitude);
            params.add(new BasicNameValuePair("gpsinfoLatitude", String.valueOf(latitude_int)));
            params.add(new BasicNameValuePair("gpsinfoLongitude", String.valueOf(longitude_int)));

            HttpResponse response = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                HttpParams http_params = new BasicHttpParams();
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(http_params,
                        timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(http_params, timeoutSocket);
                request.setParams(http_params);

                mCurrentRequest = request;

                try {
                    response = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }

                if (200 != response.getStatusLine().getStatusCode()) {
                    String JsonResultNew = EntityUtils.toString(response.getEntity());
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestLocateDevice JsonResultNew " + JsonResultNew);
                    ValtaBexApplication.MyLog("e", "UserSysClient", ""
                            + response.getStatusLine().getStatusCode());
                    re = -10;
                } else {
                    String JsonResult = EntityUtils
                            .toString(response.getEntity());
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestLocateDevice JsonResult:" + JsonResult);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    int result = jsonObject.getInt("result");
                    re = result;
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
            if (re == -113 || re == -114) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                LoginResult loginr = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
                int retValueLogin = loginr.getResult();
                if ((retValueLogin == 0)
                        || (retValueLogin == -129)) {
                    tmpRetry = 3;
                }
            }
            // Repeat after a successful re-login, and retry on transport/parse errors or the listed server errors
        } while (tmpRetry == 3
                || (tmpRetry >= 0 && (re == -10
                    || re == -14
                    || re == -15))
                || (tmpRetry >= 2 && (re == -102
                    || re == -105
                    || re == -106
                    || re == -107
                    || re == -116
                    || re == -118
                    || re == -121
                    || re == -123
                    || re == -124
                    || re == -125
                    || re == -128
                    || re == -130
                    || re == -131
                    || re == -132
                    || re == -137)));


        return re;
    }
	
	/**
	 * 设备交换
	 * @param dev_src_id
	 * 			源id
	 * @param dev_dst_id
	 * 			目的id
	 * @param dev_key
	 *			对应设备的key
	 * @return			
	 *			服务器返回的result，或本地错误码
	 */
	public int RequestExChangeDevice(String dev_src_id, String dev_dst_id, String dev_key) {
		// The three fields are sent as given, with no hashing or signing, and the result is the
		// server's code or a local one.
		int tmpRetry = 3;
		int re = 0;
	
		// 网络或解析错误时最多重试3次，部分服务器错误只重试1次；会话失效时重新登录后重新计数
		do{
			String urlstring = getUserSysUrl() + "/req_exchange_device.do";
	
			HttpPost request = new HttpPost(urlstring);
			// 设置参数
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			
			params.add(new BasicNameValuePair("dev_src_id", dev_src_id));
			params.add(new BasicNameValuePair("dev_dst_id", dev_dst_id));
			params.add(new BasicNameValuePair("dev_key", dev_key));
	
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						"UTF-8");
				request.setEntity(entity);
	
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, 30*1000);
				HttpConnectionParams.setSoTimeout(http_params, 30*1000);
				request.setParams(http_params);
	
				HttpResponse response = null;
				mCurrentRequest = request;
				// retry
				try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
	
				if (200 != response.getStatusLine().getStatusCode())
					re = -10;
				else {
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
			tmpRetry--;
			if(-113==re || -114==re) {
				try {
					Thread.sleep(1000);
				} catch (Exception e2) {
				}
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(0==retValueLogin || -129 == retValueLogin) {
					tmpRetry = 3;
				}
			}
		}while(3 == tmpRetry || (tmpRetry >= 0&&((-10 == re)||(-14==re)||(-15 == re)))
				|| (tmpRetry >= 2&&((-102 == re)||(-105 == re)||(-106 == re)||(-107 == re)||(-116 == re)||(-118 == re)||(-121 == re)||(-123 == re)||(-124 == re)||(-125 == re)||(-128 == re)||(-130 == re)||(-131 == re)||(-132 == re)||(-137 == re))));
	
		return re;
	}

    /**
     * Reads the user's country code and name and, on result 0, appends one CountryInfo to output;
     * output is not cleared.
     */
    public int RequestQueryUserCountry(List<CountryInfo> output) {
	
		int tmpRetry = 3;
		int re = 0;
		
		do{
			String urlstring = getUserSysUrl() + "/get_user_country_code.do";
			ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryUserCountry urlstring " + urlstring);
			HttpPost request = new HttpPost(urlstring);
		
			try {
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, 30*1000);
				HttpConnectionParams.setSoTimeout(http_params, 30*1000);
				request.setParams(http_params);
				
				HttpResponse response = null;
				mCurrentRequest = request;
				// retry
				try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
		
				if (200 != response.getStatusLine().getStatusCode()) {
					re = -10;
					HttpEntity http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryUserCountry JsonResult " + JsonResult);
				} else {
					HttpEntity http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryUserCountry JsonResult " + JsonResult);
						
					JSONObject jsonObject;
					jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
						
					if(re == 0) {
						CountryInfo info = new CountryInfo();
						// The cast requires info to be a JSON object. Any other type throws
						// ClassCastException, which no catch here handles.
						JSONObject tmpInfo = (JSONObject)jsonObject.get("info");
						info.setCountryCode(tmpInfo.getString("countryCode"));
						info.setCountryName(tmpInfo.getString("countryName"));
						output.add(info);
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
			tmpRetry--;
			if(-113==re || -114==re) {
				try {
					Thread.sleep(1000);
				} catch (Exception e2) {
				}
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(0==retValueLogin || -129 == retValueLogin) {
					tmpRetry = 3;
				}
			}
		}while(3 == tmpRetry || (tmpRetry >= 0&&((-10 == re)||(-14==re)||(-15 == re)))
				|| (tmpRetry >= 2&&((-102 == re)||(-105 == re)||(-106 == re)||(-107 == re)||(-116 == re)||(-118 == re)||(-121 == re)||(-123 == re)||(-124 == re)||(-125 == re)||(-128 == re)||(-130 == re)||(-131 == re)||(-132 == re)||(-137 == re))));
	
		return re;
	}

	/**
	 * Stores code as the user's country on the server. It does not change mCountry, which
	 * automatic re-logins keep sending.
	 */
	public int RequestSetUserCountry(String code) {
	
		int tmpRetry = 3;
		int re = 0;
	
		do{
			String urlstring = getUserSysUrl() + "/set_user_country_code.do";
			ValtaBexApplication.MyLog("mlog", "myu", "RequestSetUserCountry urlstring " + urlstring + " " + code);
			HttpPost request = new HttpPost(urlstring);

			// 设置参数
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				
			// The field name is countrycode, all lower case, unlike country_code in the
			// registration calls.
			params.add(new BasicNameValuePair("countrycode", code));
		
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						"UTF-8");
				request.setEntity(entity);
				
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, 30*1000);
				HttpConnectionParams.setSoTimeout(http_params, 30*1000);
				request.setParams(http_params);
				
				HttpResponse response = null;
				mCurrentRequest = request;
				// retry
				try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
		
				if (200 != response.getStatusLine().getStatusCode()) {
					re = -10;
					String JsonResult = EntityUtils.toString(response.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu", "RequestSetUserCountry JsonResult " + JsonResult);
				} else {
					String JsonResult = EntityUtils.toString(response.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu", "RequestSetUserCountry JsonResult " + JsonResult);
					JSONObject jsonObject;
					jsonObject = new JSONObject(JsonResult);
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

			if(-113==re || -114==re) {
				try {
					Thread.sleep(1000);
				} catch (Exception e2) {
				}
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(0==retValueLogin || -129 == retValueLogin) {
					tmpRetry = 3;
				}
			}
		}while(3 == tmpRetry || (tmpRetry >= 0&&((-10 == re)||(-14==re)||(-15 == re)))
				|| (tmpRetry >= 2&&((-102 == re)||(-105 == re)||(-106 == re)||(-107 == re)||(-116 == re)||(-118 == re)||(-121 == re)||(-123 == re)||(-124 == re)||(-125 == re)||(-128 == re)||(-130 == re)||(-131 == re)||(-132 == re)||(-137 == re))));
	
		return re;
	}

	/**
	 * Deletes one system message by id, such as a msgid read by Request_query_system_notification.
	 */
	public int RequestDeleteSystemMessage(long msg_id) {	
		int tmpRetry = 3;
		int re = 0;
	
		do{
			String urlstring = getUserSysUrl() + "/user_del_system_msg.do";
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteSystemMessage urlstring " + urlstring);
			HttpPost request = new HttpPost(urlstring);
			
			// 设置参数
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			
			params.add(new BasicNameValuePair("msg_id", String.valueOf(msg_id)));
			
		
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						"UTF-8");
				request.setEntity(entity);
				
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, 30*1000);
				HttpConnectionParams.setSoTimeout(http_params, 30*1000);
				request.setParams(http_params);
				
				HttpResponse response = null;
				mCurrentRequest = request;
				// retry
				try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
		
				if (200 != response.getStatusLine().getStatusCode()) {
					re = -10;
					HttpEntity http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteSystemMessage JsonResult " + JsonResult);
				} else {
					HttpEntity http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteSystemMessage JsonResult " + JsonResult);
					JSONObject jsonObject;
					jsonObject = new JSONObject(JsonResult);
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

			if(-113==re || -114==re) {
				try {
					Thread.sleep(1000);
				} catch (Exception e2) {
				}
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(0==retValueLogin || -129 == retValueLogin) {
					tmpRetry = 3;
				}
			}
		}while(3 == tmpRetry || (tmpRetry >= 0&&((-10 == re)||(-14==re)||(-15 == re)))
				|| (tmpRetry >= 2&&((-102 == re)||(-105 == re)||(-106 == re)||(-107 == re)||(-116 == re)||(-118 == re)||(-121 == re)||(-123 == re)||(-124 == re)||(-125 == re)||(-128 == re)||(-130 == re)||(-131 == re)||(-132 == re)||(-137 == re))));
	
		return re;
	}

	/**
	 * Queries the cloud storage service with a GET on the current host's LCCloudStorage base,
	 * through mHttpClientGet and a RequestConfig instead of HttpParams. The raw body of each 200
	 * reply is appended to tmpResult, so a repeated attempt can leave several bodies there. It
	 * does not set mCurrentRequest, so AbortCurrentRequest cannot cancel it.
	 */
	public int CheckDeviceStorageContext(String device_id, ArrayList<String> tmpResult) {
	
		int tmpRetry = 3;
		int re = 0;
	
		do{
			// device_id is appended to the query string as given, without URL encoding.
			String urlstring = getCloudStorageUrl() + "/check_device_storage_context?device_id=" + device_id;
			ValtaBexApplication.MyLog("mlog", "myu", "CheckDeviceStorageContext urlstring " + urlstring);
			HttpGet request = new HttpGet(urlstring);
		
			
			try {
				// Socket reads, connecting and waiting for a pooled connection each get 30
				// seconds.
				RequestConfig requestConfig = RequestConfig.custom()  
					    .setSocketTimeout(30*1000)  
					    .setConnectTimeout(30*1000)  
					    .setConnectionRequestTimeout(30*1000) 
					    .build();  
					request.setConfig(requestConfig);
										
				CloseableHttpResponse response = null;
				// retry
				try {
					response = mHttpClientGet.execute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClientGet.execute(request);
				}
		
				// Status, entity and EntityUtils come from httpclientandroidlib here, not
				// org.apache.http, to match this client.
				if (200 != response.getStatusLine().getStatusCode()) {
					re = -10;
					String JsonResult = ch.boye.httpclientandroidlib.util.EntityUtils.toString(response.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu", "CheckDeviceStorageContext JsonResult " + JsonResult);
				} else {
					String JsonResult = ch.boye.httpclientandroidlib.util.EntityUtils.toString(response.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu", "CheckDeviceStorageContext JsonResult " + JsonResult);
					
					// Added before parsing, so tmpResult receives the body even when it is not
					// JSON or carries a failure code.
					tmpResult.add(JsonResult);
						
					JSONObject jsonObject;
					jsonObject = new JSONObject(JsonResult);
					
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
			if(-113==re || -114==re) {
				try {
					Thread.sleep(1000);
				} catch (Exception e2) {
				}
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(0==retValueLogin || -129 == retValueLogin) {
					tmpRetry = 3;
				}
			}
		}while(3 == tmpRetry || (tmpRetry >= 0&&((-10 == re)||(-14==re)||(-15 == re)))
				|| (tmpRetry >= 2&&((-102 == re)||(-105 == re)||(-106 == re)||(-107 == re)||(-116 == re)||(-118 == re)||(-121 == re)||(-123 == re)||(-124 == re)||(-125 == re)||(-128 == re)||(-130 == re)||(-131 == re)||(-132 == re)||(-137 == re))));
	
		return re;
	}

	/**
	 * Switches between the two hosts after an I/O failure: with index 0, a -14 makes it 1, and the
	 * next -14 makes it 0 again. Other codes, including -10 for a non-200 reply, leave the host
	 * unchanged.
	 */
	private void _ProcessResult(int re) {
		// 网络错误时切换到另一个服务器地址
		if((-14 == re)) {
			mUserUrlIndex = (0 == mUserUrlIndex)? 1:0;
		}
	}
	
	/**
	 * MD5 of the text's bytes, Base64-encoded with NO_WRAP: 16 bytes become 24 characters ending
	 * in ==. It returns null if MD5 is unavailable.
	 */
	private String _compute_string_md5(String validate_answer) {
		String re = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// getBytes without a charset uses the platform default, which is UTF-8 on Android.
			messageDigest.update(validate_answer.getBytes());
			
			re = new String(Base64.encode(messageDigest.digest(), Base64.NO_WRAP));
		} catch (NoSuchAlgorithmException e) {
		}
	
		return re;
	}
	/**
	 * Builds a binary ticket for a device and returns it encrypted by AESPlus.encrypt, keyed by
	 * the stored password's digest text. The layout is the device id and the current time in
	 * seconds as 4-byte little-endian integers, then dev_sn zero-padded to 32 bytes, then a fixed
	 * text zero-padded to 8: 48 bytes when dev_sn has at most 32 characters. Exceptions, such as
	 * one from a non-numeric dev_id, reach the caller.
	 */
	public byte[] RequestDevAccessTicket(String dev_id, String dev_sn)
			throws Exception {
		String key = compute_pass_secret(mUserPass);

		// 票据: 设备id、时间戳(小端)、sn补齐到32字节、版本串补齐到8字节
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		// The id is parsed as a long and cast to int, which keeps its low 32 bits.
		int id = (int) Long.parseLong(dev_id);
		// DataOutputStream writes big-endian, so reverseBytes is applied first: id 258 (0x102)
		// goes out as the bytes 02 01 00 00.
		d.writeInt(Integer.reverseBytes(id));
		long ts = new Date().getTime() / 1000;
		// Seconds since the epoch, cast to int before the bytes are reversed.
		d.writeInt(Integer.reverseBytes((int) ts));
		// writeBytes keeps only the low byte of each char. A dev_sn longer than 32 characters is
		// written whole, and the padding loop adds nothing, so the ticket grows beyond 48 bytes.
		d.writeBytes(dev_sn);
		int i = dev_sn.length();
		for (; i < 32; ++i)
			d.writeByte(0);
		// The fixed text takes 6 of its 8 bytes, and the loop below writes the remaining 2 as
		// zeros.
		String temp = "NVS2.0";
		d.writeBytes(temp);
		for (i = temp.length(); i < 8; ++i)
			d.writeByte(0);
		// The stored password must have been set by a login call, or compute_pass_secret throws
		// NullPointerException before any bytes are encrypted.
		return AESPlus.encrypt(key, b.toByteArray());
	}

	/**
	 * Returns m_SharedUserList itself, the list that RequestDeviceSharedUserList clears and
	 * refills.
	 */
	public List<UserDetail> GetSharedUserList() {
		return m_SharedUserList;
	}

	/**
	 * Computes the MAC named by type over value's bytes in the default charset; every caller
	 * passes HmacSHA1. An unusable key raises InvalidKeyException from init.
	 */
	private byte[] hash_hmac(String type, String value, byte[] key)
			throws NoSuchAlgorithmException, InvalidKeyException {
		Mac mac = Mac.getInstance(type);
		SecretKeySpec secret = new SecretKeySpec(key, type);
		mac.init(secret);

		// doFinal returns the whole MAC at once; for HmacSHA1 that is 20 bytes, which Base64 turns
		// into 28 characters.
		byte[] digest = mac.doFinal(value.getBytes());
		return digest;
	}

	/**
	 * Builds the plain HTTP base on port 8080 from the selected host. mUserUrlIndex is read on
	 * every call, so a URL built after a -14 uses the other host.
	 */
	public String getUserSysUrl() {
		return "http://"+mUserSysUrl[mUserUrlIndex]+":8080/User-Sys"; 
	}
	
	/**
	 * Same host and port as getUserSysUrl, with the LCCloudStorage path used by
	 * CheckDeviceStorageContext.
	 */
	public String getCloudStorageUrl() {
		return "http://"+mUserSysUrl[mUserUrlIndex]+":8080/LCCloudStorage"; 
	}
	
	/**
	 * HTTPS on port 443, used by phone and mailbox registration, RequestUserLogin2,
	 * RequestModifyPassword and Request_cancel_pushalarm_for_phone.
	 */
	public String getUserSysUrl4Https(){
		return "https://"+mUserSysUrl[mUserUrlIndex]+":443/User-Sys"; 
	}
	
	/**
	 * Replaces the host array by reference and keeps the current index. The array needs at least
	 * two entries, because _ProcessResult toggles the index between 0 and 1.
	 */
	public void setUserSysUrl(String[] UserSysUrl) {
		mUserSysUrl = UserSysUrl;
	}
	
	/**
	 * Aborts whatever request mCurrentRequest holds and throws NullPointerException if no request
	 * has been made yet. It is not synchronized, so it can run while a synchronized request method
	 * holds the instance lock.
	 */
	public void AbortCurrentRequest() {
		mCurrentRequest.abort();
	}
}
