/*
 * Sends the control calls of a camera proxy service over HTTP, one public method per call, and
 * turns each reply into an integer code plus whatever data lands in the caller's list or result
 * object. A login stores the user, password and country, and the secret key the server returns;
 * most later POSTs sign their parameters and a millisecond timestamp with HMAC-SHA1 under that
 * key. Request methods rebuild their URL on every pass from the selected host, which
 * _ProcessResult flips between primary and backup after an I/O failure, and most of them log in
 * again with the stored credentials when the server reports a session error. Two locked lists let
 * concurrent callers reuse one in-flight fetch of an RF module list page or of a module status.
 */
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
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import my.fun.cam.thinkure.MyCloseableHttpClient;
import my.fun.cam.thinkure.ValtaBexApplication;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONArray;
import android.database.sqlite.SQLiteDatabase;
import ch.boye.httpclientandroidlib.HttpStatus;
import my.fun.cam.thinkure.SystemParameterUtil;
import my.fun.cam.thinkure.dbHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import my.fun.cam.thinkure.AccountNewMainActivity;
import android.util.Base64;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import java.security.MessageDigest;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import ch.boye.httpclientandroidlib.protocol.HTTP;

/**
 * Each Request method sends one camera_control call and runs the same retry loop. Negative return
 * codes from -10 to -15 are set here; other values come from the server's "result" field.
 * <p>
 * Client for the camera control calls of the user service. Every request method builds a fresh
 * request each pass, signs it, posts it with fixed timeouts, and returns either the server's
 * "result" code or a local negative code.
 * <p>
 * Client for the camera_control alarm-channel calls. Each request is signed with mSecretKey, and
 * on a re-login error code it logs in again with the stored user, password and country.
 * <p>
 * CameraCtrlClient - camera control client implementation
 * <p>
 * Every Request method retries in the same loop. Transport, status and parse failures (-10, -14,
 * -15) get up to four attempts. The listed server codes get two attempts. A successful re-login
 * after -1113, -1114, -1116 or -1117 restarts the budget.
 * <p>
 * Talks to the camera control service, retries failed calls and logs in again when the session is
 * rejected. listRequest2 must be non-null before RequestGetRFModuleStatus runs, because every
 * access locks on it.
 * <p>
 * Client for the camera_control endpoints. Each request method returns 0 on success or a negative
 * code: -10 for a non-200 status or a protocol error, -11 or -13 for a signing failure, -12 for an
 * encoding failure, -14 for an I/O failure, -15 for a JSON failure, and any other value is the
 * server's "result" field.
 */
public class CameraCtrlClient {

	/**
	 * Shared record for one module status fetch, keyed by cameraID and module_id. The caller that
	 * creates it sends the HTTP request and later moves status from -1 to 0 after filling result,
	 * jsonResult and responseStatus; callers that find the record already present wait for that
	 * change instead of sending a request of their own.
	 */
	class GetRFModuleStatusRequest {
		String cameraID;
		/**
		 * Number of callers waiting on this record. The creating caller is not counted, so the
		 * value starts at 0, and a record nobody else joined is removed as soon as its creator
		 * finishes.
		 */
		int count;
		/**
		 * Raw reply body, kept so that each waiting caller can parse it into its own output list
		 * rather than share objects with the creator.
		 */
		String jsonResult;
		long module_id;
		/**
		 * HTTP status stored by the creator: 200 when the body should be parsed again by waiters,
		 * otherwise the failing status, in which case waiters take result as their code.
		 */
		int responseStatus;
		int result;
		/**
		 * -1 while the creator's request is pending and 0 once its outcome is stored; waiters poll
		 * for 0.
		 */
		int status;
	}

	// Tracks an in-flight RF module list request so that concurrent callers can share its result
	class GetRFModuleListRequest {
		String cameraID;
		int count;
		String jsonResult;
		/**
		 * Page offset of the list request. Together with cameraID it forms the key, so two pages
		 * of one camera are fetched separately while two reads of the same page share one request.
		 */
		int offset;
		int responseStatus;
		int result;
		int status;
	}

	/**
	 * Path segments appended to the proxy URL. Only some methods reference these constants; most
	 * write the same segment as a string literal, so a changed path has to be changed in both
	 * places.
	 */
	private static final String USER_LOGIN = "login";
	private static final String USER_LOGINSSO = "loginSSO";
	private static final String USER_LOGINOUT = "logout";
	/**
	 * The read and the write of media parameters share one path and differ only in using GET or
	 * POST.
	 */
	private static final String USER_GET_MEDIA_PARAMS = "media_params";
	private static final String USER_SET_MEDIA_PARAMS = "media_params";
	private static final String USER_SET_DEVICE_RESTART = "restart";
	/**
	 * Read and write of the alarm switch share this path as well, again told apart by GET versus
	 * POST.
	 */
	private static final String USER_GET_DEVICE_ALARM_SWITCH = "alarm_switch";
	private static final String USER_SET_DEVICE_ALARM_SWITCH = "alarm_switch";

	private static final String USER_SET_DEVICE_UPGRADE = "update";
	private static final String USER_GET_FIRMWARE_VERSION = "firmware_version";

	private static final String USER_REQUEST_GET_VIDEO_TYPE = "get_video_code_format";
	private static final String USER_REQUEST_SET_VIDEO_TYPE = "set_video_code_format";
	private static final String USER_REQUEST_GET_DISARM_PIN = "get_disarm_pin";
	private static final String USER_REQUEST_SET_DISARM_PIN = "set_disarm_pin";
	private static final String USER_REQUEST_ENABLE_DEVICE_MODULE_BY_CHANNEL = "enable_channel_all_module";

	private static final String USER_REQUEST_GET_ALARM_CONFIG = "get_alarm_module_config";
	private static final String USER_REQUEST_SET_ALARM_CONFIG = "set_alarm_module_config";
	private static final String USER_REQUEST_GET_ALARM_SCENE = "get_alarm_scene";
	private static final String USER_REQUEST_ADD_ALARM_SCENE = "add_alarm_scene";
	private static final String USER_REQUEST_UPDATE_ALARM_SCENE = "update_alarm_scene";
	private static final String USER_REQUEST_DEL_ALARM_SCENE = "del_alarm_scene";
	private static final String USER_REQUEST_GET_ALARM_PHONE = "get_alarm_phone";
	private static final String USER_REQUEST_SET_ALARM_PHONE = "set_alarm_phone";
	private static final String USER_REQUEST_GET_ALARM_ACTION = "get_sensor_action";
	private static final String USER_REQUEST_SET_ALARM_ACTION = "set_sensor_action";
	
	private static final String USER_REQUEST_GET_ALARM_DELAY = "get_alarm_delay";
	private static final String USER_REQUEST_SET_ALARM_DELAY = "set_alarm_delay";
	private static final String USER_REQUEST_WLAN_SCAN="scan_wlan";
	private static final String USER_REQUEST_SET_WIFI_STATUS = "set_wifi_status";

	private static final String USER_REQUEST_GET_DEV_ONLINE_STATIS = "get_dev_online_status";
	private static final String USER_REQUEST_GET_DEV_POWER_STATIS = "get_dev_power_status";

	private static final String USER_REQUEST_GET_DEVICE_ABILITY = "dev_ability";
	private static final String USER_REQUEST_GET_DEVICE_LOG = "get_device_op_log";
	private static final String USER_REQUEST_SET_MODULE_JQ_TYPE = "set_module_jq_type";
	private static final String USER_REQUEST_RF_SCAN = "rf_module_scan";
	private static final String USER_REQUEST_RF_ADD = "rf_module_add";
	private static final String USER_REQUEST_RF_DEL = "rf_module_del";
	private static final String USER_REQUEST_RF_LIST = "rf_module_list";
	private static final String USER_REQUEST_RF_CTRL = "rf_module_ctrl";
	private static final String USER_REQUEST_ENABLE_MODULE_OFFLINE_ALARM = "enable_module_offline_alarm";
	
	private static final String USER_REQUEST_GET_DEV_ARM_STATUS = "get_dev_arm_status";
	private static final String USER_REQUEST_SET_DEV_ARM_STATUS = "set_dev_arm_status";
	
	private static final String USER_REQUEST_GET_ASSOCIATE_CAM = "get_associate_camera";
	private static final String USER_REQUEST_SET_ASSOCIATE_CAM = "add_associate_camera";
	private static final String USER_REQUEST_DEL_ASSOCIATE_CAM = "del_associate_camera";
	
	private static final String USER_REQUEST_SYNC_LINK_CONTENT = "sync_linkage_context";
	private static final String USER_REQUEST_GET_LINK_CONFIGURE = "get_linkage_configure";
	private static final String USER_REQUEST_ADD_LINK_CONFIGURE = "add_linkage_configure";
	private static final String USER_REQUEST_DEL_LINK_CONFIGURE = "delete_linkage_configure";
	
	private static final String USER_REQUEST_GET_DEV_EXT_STORAGE = "get_dev_external_storage";

	private static final String USER_REQUEST_GET_RFMODULE_INFO = "get_rf_module_list";
	
	private static final String USER_REQUEST_GET_RFMODULE_STATUS = "get_module_status";
	
	private static final String USER_REQUEST_GET_RFMODULE_PHOTO = "get_rf_module_photo";
	
	private static final String USER_REQUEST_GET_LINK_ABILITY = "get_linkage_ability";
	
	private static final String USER_REQUEST_SET_DEV_COUNTRY_TZONE = "set_dev_country_tzone";
	
	private static final String USER_REQUEST_UPDATE_RFMODULE_INFO = "update_rf_module_info";
	
	private static final String USER_REQUEST_GET_MODULE_CONFIG = "get_module_all_configure";
	
	private static final String USER_REQUEST_GET_DEV_MODULE_FROM_CLOUD = "get_dev_module_from_cloud";
	
	private static final String USER_REQUEST_ADD_ALARM_CHANNEL = "add_alarm_channel";
	private static final String USER_REQUEST_GET_ALARM_CHANNEL = "get_alarm_channel";
	private static final String USER_REQUEST_DEL_ALARM_CHANNEL = "del_alarm_channel";
	private static final String USER_REQUEST_MODIFY_ALARM_CHANNEL = "modify_alarm_channel";
	
	private static final String USER_REQUEST_CLEAR_MODULE_EXCEPTION = "clear_module_exception";

	private static final String USER_REQUEST_SET_RFMODULE_ALARMPLAN = "set_dev_alarm_plan";
	private static final String USER_REQUEST_GET_RFMODULE_ALARMPLAN = "get_dev_alarm_plan";
	private static final String USER_REQUEST_GET_ISP_INFO = "get_isp_info";

	/**
	 * Starting value of the retry counter where the constant is used: login, SSO login, logout and
	 * the media parameter read. The other loops write the literal 3, including in their restart
	 * clause, so changing this constant alone leaves them as they are.
	 */
	private final int MY_RETRY = 3;
	private final int MY_RETRY_INTERVAL = 1000;
	/**
	 * Seconds; multiplied by 1000 where used, which gives the same 30000 ms read timeout that
	 * other methods spell out directly.
	 */
	private final int HTTP_TIMEOUT = 30;
	/**
	 * Connect timeout in seconds, 10000 ms once multiplied, matching the literal used in the other
	 * calls.
	 */
	private final int _HTTP_CONNECT_TIMEOUT = 10;

	private final String _TAG_="CameraCtrlClient";
	/**
	 * Session key from the "secret_key" field of a successful login. Most signed calls pass its
	 * bytes, in the platform default charset, as the HMAC key and call getBytes on it directly, so
	 * a successful login must come before them.
	 */
	private String  mSecretKey;

	/**
	 * Registry of in-flight RF module list fetches keyed by camera and offset. Every read and
	 * change happens inside synchronized(listRequest), which makes the decision to join or own a
	 * fetch, and the final removal, one atomic step each.
	 */
	ArrayList<GetRFModuleListRequest> listRequest = new ArrayList<>();
	/**
	 * Same kind of registry for module status fetches, keyed by camera and module ID and guarded
	 * by synchronized(listRequest2).
	 */
	ArrayList<GetRFModuleStatusRequest> listRequest2 = new ArrayList<>();

	/**
	 * Shared by every call on this client; the constructor refuses to finish without one.
	 */
	private MyCloseableHttpClient mHttpClient=null;
	/**
	 * Index 0 holds the primary host name and index 1 the backup. Only the host part is stored;
	 * scheme, port and path are added by getUserSysUrl and getUserSysUrl4Https.
	 */
	private String[] mUserSysUrl = new String[2];
	/**
	 * Kept with the password and country so request methods can call RequestLogin again on a
	 * session error without asking their caller.
	 */
	private String mUserID=null; // 用户ID
	private String mUserPass=null; // 用户密码
	private String mCountry="";
	/**
	 * Selects the entry of mUserSysUrl in use. _ProcessResult toggles it after each -14, and it is
	 * shared by all calls on this client, so one call's I/O failure also moves the other calls to
	 * the other host.
	 */
	private int mUserUrlIndex = 0;



	public String getmUserID() {
		return mUserID;
	}

	/**
	 * Stores the two host names and obtains the HTTP client from HttpClientHelper, passing the p12
	 * stream and its password. A null client becomes an exception, so an instance never exists
	 * without a client.
	 */
	public CameraCtrlClient(String primary_sysUrl, String back_sysUrl, InputStream p12, String password) throws Exception {
		mUserSysUrl[0] = primary_sysUrl;
		mUserSysUrl[1] = back_sysUrl;
		mHttpClient = HttpClientHelper.CreateHttpClient(p12, password);
		if (mHttpClient == null)
			throw new Exception("http object create failed.\n");
		// Starts logged out; IsAuthencated stays false until a login assigns the user ID.
		mUserID = null;
	}

	/**
	 * Checks only mUserID. RequestLogin assigns it at the start of every pass, before the server
	 * answers, so this turns true even after a failed password login; RequestLoginSSO assigns it
	 * only from a successful reply.
	 */
	public boolean IsAuthencated() {
		return (mUserID !=null);
	}

	public MyCloseableHttpClient getHttpClient() {
		return mHttpClient;
	}

	/**
	 * Later calls, including passes and re-logins of calls already running on other threads, use
	 * the replaced client.
	 */
	public void setHttpClient(MyCloseableHttpClient mHttpClient) {
		this.mHttpClient = mHttpClient;
	}


	/**
	 * Synchronized on this client, so re-logins started by several request methods at once run one
	 * after another. Each pass hashes the password, posts user ID, country and hash to the login
	 * path, and on result 0 keeps the returned secret key. The return is 0, a server code, or a
	 * local negative code; this method never starts a re-login itself.
	 */
	public  synchronized int RequestLogin(String user_id, String pass,String country  )
    {

        int re;
        // Unlike most loops, this one lowers the counter inside the condition with --tmpRetry, so
        // after the first pass it already reads 2, and there is no clause that restarts the
        // budget.
        int tmpRetry = MY_RETRY;
        do{

            // Built inside the loop because a -14 on the previous pass has switched getUserSysUrl
            // to the other host.
            String urlstring = this.getUserSysUrl() + "/" + USER_LOGIN;
            ValtaBexApplication.MyLog("mlog","myu","RequestLogin urlstring "+urlstring);
            HttpPost request = new HttpPost(urlstring);
            List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("user_id", user_id));
            params.add(new BasicNameValuePair("country", country));
            String _new  = null;
            try {
                // The password leaves the device only as a Base64 SHA-1 digest.
                // compute_pass_secret catches its own failures and returns an empty string instead
                // of throwing.
                _new = compute_pass_secret(pass);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return -11;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return -12;
            }
            params.add(new BasicNameValuePair("password", _new));

            CloseableHttpResponse  response = null;
            HttpEntity http_entity = null;
            // Stored before the request goes out, so even a failed attempt replaces the
            // credentials that later session-error re-logins reuse, and it makes IsAuthencated
            // true.
            mUserID = user_id;
            mUserPass =pass;
            mCountry = country ;

            String JsonResult = "";
            try
            {

                // The form is encoded as UTF-8; an UnsupportedEncodingException from the encoder
                // ends up as -12, which the loop does not retry.
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                // Read timeout 30 s, connect timeout 10 s, and 30 s to lease a connection from the
                // client's pool; most calls below use these same three values.
                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(HTTP_TIMEOUT * 1000)
                        .setConnectTimeout(_HTTP_CONNECT_TIMEOUT * 1000)
                        .setConnectionRequestTimeout(30 * 1000).build();
                request.setConfig(requestConfig);

                // One immediate resend of the same request after an I/O failure, before the loop
                // counts a pass. If the resend fails too, the exception reaches the outer catches:
                // ClientProtocolException, listed first, gives -10, and any other IOException
                // gives -14.
                try {
                    response = mHttpClient.execute(request);
                }catch(IOException e){
                    ValtaBexApplication.MyLog("mlog","myu","retry Request");
                    response = mHttpClient.execute(request);
                }
                // A status other than 200 gives -10 without parsing; the body is still read so it
                // can be logged, and close then releases the connection.
                if(200 != response.getStatusLine().getStatusCode())
                {
                    re = -10;
                    http_entity = response.getEntity();
                    JsonResult =  EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog",_TAG_,JsonResult);

                }
                else
                {
                    http_entity = response.getEntity();
                    JsonResult =  EntityUtils.toString(http_entity);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    // A body that is not JSON, or lacks an integer "result", throws JSONException
                    // and becomes -15, which the loop retries like a transport failure.
                    re = jsonObject.getInt("result");
                    if(re == 0){
                        // Only a 0 result replaces the session key; on any other result the key
                        // from an earlier login stays.
                        mSecretKey = jsonObject.getString("secret_key");

                    }

                }

            }
            catch(UnsupportedEncodingException e)
            {
                e.printStackTrace();
                re = -12;
            }
            catch(ClientProtocolException e)
            {
                e.printStackTrace();
                re = -10;
            }
            catch(IOException e)
            {
                e.printStackTrace();
                re = -14;
            }
            catch(JSONException e)
            {
                e.printStackTrace();
                re = -15;
            }catch(IllegalArgumentException e){
                e.printStackTrace();

                // An IllegalArgumentException thrown inside the try is mapped to -14, so it also
                // flips the host and is retried like an I/O failure.
                re= -14;
            }
            finally
            {
                // Runs on every path, exceptions included, so the connection is released before
                // the next pass or the return.
                close(http_entity,request,response);
            }

            // On -14 this selects the other host before the loop condition is tested, so the
            // following pass goes there. Four I/O failures in a row, starting on the primary, go
            // primary, backup, primary, backup, and the loop ends with the primary selected again.
            this._ProcessResult(re);
            ValtaBexApplication.MyLog("mlog","myu","RequestLogin re "+re);



        }while(--tmpRetry>=0 && ((re == -10) || (re == -14) || (re == -15)) ||
                tmpRetry>=2 && ((re == -1111) ||
                        (re == -1112) ||
                        (re == -1118) ||
                        (re == -1120) ||
                        (re == -1122) ||
                        (re == -1123) ||
                        (re == -1124) ||
                        (re == -1127) ||
                        (re == -1128) ||
                        (re == -1132) ||
                        (re == -1133) ||
                        (re == -1141) ||
                        (re == -1142) ||
                        (re == -1146)));
        // The code of the last pass; a listed server code such as -1120 stops after the second
        // pass because --tmpRetry has reached 1 and the tmpRetry >= 2 clause fails.
        return re;
    }

    /**
     * Logs in with a ticket instead of a password. On result 0 the reply supplies both the session
     * key and the user ID; the stored password and country are not touched, and they are what
     * later session-error re-logins pass to RequestLogin. Unlike RequestLogin this method is not
     * synchronized.
     */
    public int RequestLoginSSO(String ticket)
    {
        int re;
        int tmpRetry = MY_RETRY;
        do{

            String urlstring = this.getUserSysUrl() + "/" + USER_LOGINSSO;
            ValtaBexApplication.MyLog("mlog","myu","RequestLoginSSO urlstring "+urlstring);
            HttpPost request = new HttpPost(urlstring);
            List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // The ticket is the only form field: no password hash, timestamp or signature is sent.
            params.add(new BasicNameValuePair("service_ticket", ticket));

            CloseableHttpResponse  response = null;
            HttpEntity http_entity = null;


            String JsonResult = "";
            try
            {

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(HTTP_TIMEOUT * 1000)
                        .setConnectTimeout(_HTTP_CONNECT_TIMEOUT * 1000)
                        .setConnectionRequestTimeout(30 * 1000).build();
                request.setConfig(requestConfig);

                try {
                    response = mHttpClient.execute(request);
                }catch(IOException e){
                    ValtaBexApplication.MyLog("e","myu","retry Request");
                    response = mHttpClient.execute(request);
                }
                if(200 != response.getStatusLine().getStatusCode())
                {
                    re = -10;
                    http_entity = response.getEntity();
                    JsonResult =  EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("e",_TAG_,"status:"+response.getStatusLine().getStatusCode()+JsonResult);

                }
                else
                {
                    http_entity = response.getEntity();
                    JsonResult =  EntityUtils.toString(http_entity);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    re = jsonObject.getInt("result");
                    if(re == 0){
                        mSecretKey = jsonObject.getString("secret_key");
                        // The user ID comes from the reply rather than from an argument, and
                        // assigning it is what makes IsAuthencated true after an SSO login.
                        mUserID = jsonObject.getString("user_id");

                    }

                }

            }
            catch(UnsupportedEncodingException e)
            {
                e.printStackTrace();
                re = -12;
            }
            catch(ClientProtocolException e)
            {
                e.printStackTrace();
                re = -10;
            }
            catch(IOException e)
            {
                e.printStackTrace();
                re = -14;
            }
            catch(JSONException e)
            {
                e.printStackTrace();
                re = -15;
            }
            finally
            {
                close(http_entity,request,response);
            }

            // Same host switch as in RequestLogin: a -14 here sends the next pass and every later
            // call to the other host.
            this._ProcessResult(re);
            ValtaBexApplication.MyLog("mlog","myu","RequestLoginSSO re "+re);
        }while(--tmpRetry>=0 && ((re == -10) || (re == -14) || (re == -15)) ||
                tmpRetry>=2 && ((re == -1111) ||
                        (re == -1112) ||
                        (re == -1118) ||
                        (re == -1120) ||
                        (re == -1122) ||
                        (re == -1123) ||
                        (re == -1124) ||
                        (re == -1127) ||
                        (re == -1128) ||
                        (re == -1132) ||
                        (re == -1133) ||
                        (re == -1141) ||
                        (re == -1142) ||
                        (re == -1146)));
        return re;
    }

	/**
	 * Signs only the timestamp with the session key and posts both. getBytes is called on
	 * mSecretKey outside the caught exceptions, so a logout needs a key from an earlier successful
	 * login; the stored user, password and key are left as they are whatever the server answers.
	 */
	public int RequestLogout()
	{
		int re;
		int tmpRetry = MY_RETRY;
        do {
            String urlstring = this.getUserSysUrl() + "/" + USER_LOGINOUT;
            HttpPost request = new HttpPost(urlstring);

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            Date d = new Date();
            long __t = d.getTime();

            params.add(new BasicNameValuePair("timestamp", Long.toString(__t)));
            // Preset so the InvalidKeyException branch can return it unchanged.
            re = -13;
            String sig = null;
            try {
                // The same millisecond value is posted as timestamp and is the whole signed
                // message, so the form and the signature always carry one value.
                sig = _compute_signature(Long.toString(__t), mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return re;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            params.add(new BasicNameValuePair("signature", sig));


            CloseableHttpResponse response = null;
            HttpEntity http_entity = null;

            String JsonResult = "";
            try {

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(HTTP_TIMEOUT * 1000)
                        .setConnectTimeout(_HTTP_CONNECT_TIMEOUT * 1000)
                        .setConnectionRequestTimeout(30 * 1000).build();
                request.setConfig(requestConfig);

                try {
                    response = mHttpClient.execute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");

                    response = mHttpClient.execute(request);
                }

                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    http_entity = response.getEntity();
                    JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("e", _TAG_, JsonResult);

                } else {
                    http_entity = response.getEntity();
                    JsonResult = EntityUtils.toString(http_entity);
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
            } finally {
                close(http_entity, request, response);
            }

            // Logout never logs in again: session codes end the loop after one pass, since they
            // are in neither retry list.
            this._ProcessResult(re);

        }while(--tmpRetry>=0 && ((re == -10) || (re == -14) || (re == -15)) ||
                tmpRetry>=2 && ((re == -1111) ||
                        (re == -1112) ||
                        (re == -1118) ||
                        (re == -1120) ||
                        (re == -1122) ||
                        (re == -1123) ||
                        (re == -1124) ||
                        (re == -1127) ||
                        (re == -1128) ||
                        (re == -1132) ||
                        (re == -1133) ||
                        (re == -1141) ||
                        (re == -1142) ||
                        (re == -1146)));
		return re;
	}

	/**
	 * Reads the media parameters of one channel and stream type with a GET that carries both as
	 * query values, and returns them in a new MediaParamResult. On any 200 reply the six fields
	 * are copied before the result code is looked at, so a reply lacking one of them becomes -15
	 * and is retried.
	 */
	public MediaParamResult RequestGetCameraMedisParam(String cam_id, int channel, int stream_type)
	{
		int re;
        // One result object lives across all passes; each pass overwrites the fields it reaches,
        // and setResult records that pass's code, so the caller sees the last pass.
        MediaParamResult result = new MediaParamResult();
        int tmpRetry = MY_RETRY;
        do{
            // The camera ID is placed in the path as given, followed by the query, e.g. channel 1
            // and stream_type 0 give "?channel=1&stream_type=0".
            String urlstring = this.getUserSysUrl() + "/camera_control/"+cam_id+"/"+USER_GET_MEDIA_PARAMS;
            urlstring +="?channel="+String.valueOf(channel);
            urlstring +="&stream_type="+String.valueOf(stream_type);
            HttpGet request = new HttpGet(urlstring);
            CloseableHttpResponse  response = null;
            HttpEntity http_entity = null;
            String JsonResult = "";
            try
            {
                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(HTTP_TIMEOUT * 1000)
                        .setConnectTimeout(_HTTP_CONNECT_TIMEOUT * 1000)
                        .setConnectionRequestTimeout(30 * 1000).build();
                request.setConfig(requestConfig);

                try {
                    response = mHttpClient.execute(request);
                }catch(IOException e){
                    ValtaBexApplication.MyLog("e","myu","retry Request");

                    response = mHttpClient.execute(request);
                }
                if(200 != response.getStatusLine().getStatusCode())
                {

                    re = -10;
                    http_entity = response.getEntity();
                    JsonResult =  EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("e",_TAG_,"status:"+response.getStatusLine().getStatusCode());
                    ValtaBexApplication.MyLog("e",_TAG_,"result:"+JsonResult);

                }
                else
                {
                    http_entity = response.getEntity();
                    JsonResult =  EntityUtils.toString(http_entity);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    // The code is read first, but the field copies below run even when it is not
                    // 0.
                    re = jsonObject.getInt("result");

                    result.setAudio_input(jsonObject.getInt("audio_input"));
                    result.setBitrate(jsonObject.getInt("bitrate"));
                    result.setDevice_id(jsonObject.getLong("device_id"));
                    result.setFrame_rate(jsonObject.getInt("frame_rate"));
                    result.setFrame_size(jsonObject.getInt("frame_size"));
                    result.setRate_type(jsonObject.getInt("rate_type"));
                }

            }
            catch(UnsupportedEncodingException e)
            {
                e.printStackTrace();
                re = -12;
            }
            catch(ClientProtocolException e)
            {
                e.printStackTrace();
                re = -10;
            }
            catch(IOException e)
            {
                e.printStackTrace();
                re = -14;
            }
            catch(JSONException e)
            {
                e.printStackTrace();
                re = -15;
            }
            finally
            {
                close(http_entity,request,response);
            }

            this._ProcessResult(re);


            // Set after every pass so the returned object carries the final code even when no 200
            // reply ever arrived.
            result.setResult(re);
            // The counter is lowered here rather than in the condition, so a successful re-login
            // below can set it back to MY_RETRY, and the tmpRetry == MY_RETRY clause then forces
            // one more pass with a full budget.
            --tmpRetry;
            // session errors: log in again and, on success, restart the retry count
            if (re == -1113 ||
                    re == -1114 ||
                    re == -1116 ||
                    re == -1117) {
                try {
                    // A one-second pause before logging in again; an interruption is ignored and
                    // the login proceeds at once.
                    Thread.sleep(1000);
                } catch (Exception e1) {
                }

                // Uses the credentials stored by the last login. RequestLogin never re-logs in
                // itself, so this nests one level at most. If the login fails the counter keeps
                // its lowered value, and since these four session codes are in neither retry list
                // the loop then ends with the session code.
                int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
                if (retValueLogin == 0) {
                    tmpRetry = MY_RETRY;
                }
            }
        }while(tmpRetry==MY_RETRY || tmpRetry>=0 && ((re == -10) || (re == -14) || (re == -15)) ||
                tmpRetry>=2 && ((re == -1111) ||
                        (re == -1112) ||
                        (re == -1118) ||
                        (re == -1120) ||
                        (re == -1122) ||
                        (re == -1123) ||
                        (re == -1124) ||
                        (re == -1127) ||
                        (re == -1128) ||
                        (re == -1132) ||
                        (re == -1133) ||
                        (re == -1141) ||
                        (re == -1142) ||
                        (re == -1146)));
        return result;
	}





    /**
     * Reads the current and available firmware version strings of a camera with a GET and returns
     * them with the final code. Both strings are read on any 200 reply, so a reply without them
     * becomes -15 and is retried.
     */
    public FirmwareVersionResult RequestQueryCameraFirmware(String cam_id)
    {
        FirmwareVersionResult result = new FirmwareVersionResult();
        int ret = -13;
        // The literal 3 plays the part of MY_RETRY here; the restart clause in the loop condition
        // compares against the same literal.
        int tmpRetry = 3;

        // Repeats on connection errors, after a successful re-login, and once on request errors reported by the server
        do {
            // Rebuilt on every pass, because the previous pass may have switched hosts.
            String urlstring = getUserSysUrl();
            urlstring += "/camera_control/" + cam_id + "/firmware_version";
            ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryCameraFirmware " + urlstring);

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

                try {
                    response = mHttpClient.execute(request);
                }
                catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.execute(request);
                }

                // On a non-200 reply the body is read only for the log; the code is -10 either
                // way.
                if (200 != response.getStatusLine().getStatusCode()) {
                    ret = -10;
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryCameraFirmware JsonResult " + JsonResult);
                }
                else {
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryCameraFirmware JsonResult " + JsonResult);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    // result is read before the version strings, but a missing cur_ver or new_ver
                    // still turns the whole pass into -15.
                    ret = jsonObject.getInt("result");
                    result.setCur_ver(jsonObject.getString("cur_ver"));
                    result.setNew_ver(jsonObject.getString("new_ver"));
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
            } catch(JSONException e) {
                e.printStackTrace();
                ret = -15;
            }
            finally {
                close(http_entity, request, response);
            }

            _ProcessResult(ret);
            // The result object is reused across passes, so version strings copied by an earlier
            // 200 reply stay set if a later pass fails before overwriting them.
            result.setResult(ret);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryCameraFirmware re: " + result.getResult());

            // Example: -1116 lowers the counter to 2, a successful login sets it to 3, and the
            // tmpRetry == 3 clause repeats the query with a fresh budget of four transport
            // attempts.
            tmpRetry--;

            if (ret == -1113 || ret == -1114 || ret == -1116 || ret == -1117) {
                try {
                    Thread.sleep(1000); //sleep 1 sec
                } catch (Exception e) {
                }

                int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);

                if (retValueLogin == 0) {
                    tmpRetry = 3;
                }
            }

        } while ((tmpRetry == 3) || (tmpRetry >= 0 && (ret == -10 || ret == -14 || ret == -15)) ||
                (tmpRetry >= 2 && (ret == -1111 || ret == -1112 ||
                        ret == -1118 || ret == -1120 || ret == -1122 ||
                        ret == -1123 || ret == -1124 || ret == -1127 ||
                        ret == -1128 || ret == -1132 || ret == -1133 ||
                        ret == -1141 || ret == -1142 || ret == -1146)));

        return result;
    }

    /**
     * Posts an upgrade command for the camera, signed over the camera ID followed by the
     * timestamp. An InvalidKeyException leaves through break with -13 and skips the loop
     * condition; NoSuchAlgorithmException returns -11 directly.
     */
    public int RequestUpgradeCameraFirmware(String cam_id)
    {
        int ret = -13;
        int tmpRetry = 3;

        do {
            String urlstring = getUserSysUrl();
            urlstring += "/camera_control/" + cam_id + "/" + "update";

            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpgradeCameraFirmware urlstring " + urlstring);

            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // One Date per pass, used for both the posted timestamp and the signed message so the
            // two carry the same value.
            Date d = new Date();

            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));

            // Signed text is the camera ID then the timestamp digits: camera "C1" at 1000 ms gives
            // "C11000".
            String msg = cam_id;
            msg += Long.toString(d.getTime());


            try {
                String SIG = _compute_signature(msg, mSecretKey.getBytes());
                params.add(new BasicNameValuePair("signature", SIG));
            }
            catch (InvalidKeyException e) {
                ret = -13;
                // break leaves the do-while at once, so this failure is neither retried nor
                // followed by a re-login.
                break;
            }
            catch (NoSuchAlgorithmException e)
            {
                return -11;
            }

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

                try {
                    response = mHttpClient.execute(request);
                }
                catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.execute(request);
                }

                // A non-200 body is read for the log only; the result stays -10.
                if (200 != response.getStatusLine().getStatusCode()) {
                    ret = -10;
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestUpgradeCameraFirmware JsonResult " + JsonResult);
                    ValtaBexApplication.MyLog("d", "CameraCtrlClient", JsonResult);
                }
                else {
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestUpgradeCameraFirmware JsonResult " + JsonResult);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    ret = jsonObject.getInt("result");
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
            } catch(JSONException e) {
                e.printStackTrace();
                ret = -15;
            }
            finally {
                close(http_entity, request, response);
            }

            // Only -14 switches hosts; a -10 from a bad status is retried on the same host.
            _ProcessResult(ret);

            tmpRetry--;

            if (ret == -1113 || ret == -1114 || ret == -1116 || ret == -1117) {
                try {
                    Thread.sleep(1000); //sleep 1 sec
                } catch (Exception e) {
                }

                // Re-login with the stored user, password and country; on success the upgrade
                // command is posted again with a newly signed timestamp.
                int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);

                if (retValueLogin == 0) {
                    tmpRetry = 3;
                }
            }

        } while ((tmpRetry == 3) || (tmpRetry >= 0 && (ret == -10 || ret == -14 || ret == -15)) ||
                (tmpRetry >= 2 && (ret == -1111 || ret == -1112 ||
                        ret == -1118 || ret == -1120 || ret == -1122 ||
                        ret == -1123 || ret == -1124 || ret == -1127 ||
                        ret == -1128 || ret == -1132 || ret == -1133 ||
                        ret == -1141 || ret == -1142 || ret == -1146)));

        return ret;
    }

    /**
     * Reads one alarm flag chosen by channel, alarm type and dido_number, passed as query values.
     * A non-200 reply is not read, so close receives a null entity and only releases the request
     * and closes the response.
     */
    public AlarmSwitchResult RequestQueryAlarmSwitch(String cam_id, int channel, int alarm_type, int dido_number)
    {
        AlarmSwitchResult result = new AlarmSwitchResult();
        int ret = -13;
        int tmpRetry = 3;

        do {
            String urlstring = getUserSysUrl();
            urlstring += "/camera_control/" + cam_id + "/alarm_switch";

            // Example query for channel 1, alarm type 2, dido_number 0:
            // "?channel=1&alarm_type=2&dido_number=0".
            urlstring += "?channel=" + String.valueOf(channel);
            urlstring += "&alarm_type=" + String.valueOf(alarm_type);
            urlstring += "&dido_number=" + String.valueOf(dido_number);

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

                try {
                    response = mHttpClient.execute(request);
                }
                catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.execute(request);
                }

                // No body is fetched for a non-200 status here, unlike calls that log it.
                if (200 != response.getStatusLine().getStatusCode())
                    ret = -10;
                else {
                    http_entity = response.getEntity();

                    String JsonResult = EntityUtils.toString(http_entity);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    ret = jsonObject.getInt("result");
                    // alarm_flag is read on every 200 reply whatever the result; if it is missing
                    // the pass becomes -15.
                    result.setAlarm_flag(jsonObject.getInt("alarm_flag"));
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
            } catch(JSONException e) {
                e.printStackTrace();
                ret = -15;
            }
            finally {
                close(http_entity, request, response);
            }

            _ProcessResult(ret);
            // Records each pass's code in the reused result object; the object returned holds the
            // last.
            result.setResult(ret);
            // Trace for a persistent -15: the counter reads 2, 1, 0 and -1 after passes one to
            // four, and the loop stops after the fourth, returning -15.
            tmpRetry--;

            if (ret == -1113 || ret == -1114 || ret == -1116 || ret == -1117) {
                try {
                    Thread.sleep(1000); //sleep 1 sec
                } catch (Exception e) {
                }

                int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);

                if (retValueLogin == 0) {
                    tmpRetry = 3;
                }
            }

        } while ((tmpRetry == 3) || (tmpRetry >= 0 && (ret == -10 || ret == -14 || ret == -15)) ||
                (tmpRetry >= 2 && (ret == -1111 || ret == -1112 ||
                        ret == -1118 || ret == -1120 || ret == -1122 ||
                        ret == -1123 || ret == -1124 || ret == -1127 ||
                        ret == -1128 || ret == -1132 || ret == -1133 ||
                        ret == -1141 || ret == -1142 || ret == -1146)));

        return result;
    }

    /**
     * Posts a new alarm flag for one channel, alarm type and dido_number. The signed text is the
     * camera ID, the four integers in that order and the timestamp: camera "C1", channel 1, type
     * 2, dido_number 0, flag 1 at 1000 ms give "C112011000".
     */
    public int RequestSetAlarmSwitch(String cam_id, int channel, int alarm_type, int dido_number, int alarm_flag)
    {
        int ret = -13;
        int tmpRetry = 3;

        do {
            String urlstring = getUserSysUrl();
            urlstring += "/camera_control/" + cam_id + "/" + "alarm_switch";

            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // One Date per pass: the same millisecond value is posted as timestamp and appended to
            // the signed text, and each retry pass signs a fresh value.
            Date d = new Date();

            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
            params.add(new BasicNameValuePair("channel", Integer.toString(channel)));
            params.add(new BasicNameValuePair("alarm_type", Integer.toString(alarm_type)));
            params.add(new BasicNameValuePair("dido_number", Integer.toString(dido_number)));
            params.add(new BasicNameValuePair("alarm_flag", Integer.toString(alarm_flag)));

            String msg = cam_id;
            msg += Integer.toString(channel);
            msg += Integer.toString(alarm_type);
            msg += Integer.toString(dido_number);
            msg += Integer.toString(alarm_flag);
            msg += Long.toString(d.getTime());

            try {
                String SIG = _compute_signature(msg, mSecretKey.getBytes());
                params.add(new BasicNameValuePair("signature", SIG));
            }
            catch (InvalidKeyException e) {
                ret = -13;
                // Ends the loop with -13 without a retry or re-login; the NoSuchAlgorithmException
                // branch below returns instead.
                break;
            }
            catch (NoSuchAlgorithmException e)
            {
                return -11;
            }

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

                try {
                    response = mHttpClient.execute(request);
                }
                catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.execute(request);
                }

                // A non-200 reply is not read, so only the response and the request are closed in
                // the finally block.
                if (200 != response.getStatusLine().getStatusCode()) {
                    ret = -10;
                }
                else {
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    ret = jsonObject.getInt("result");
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
            } catch(JSONException e) {
                e.printStackTrace();
                ret = -15;
            }
            finally {
                close(http_entity, request, response);
            }

            _ProcessResult(ret);

            // Trace for -1111: the counter drops to 2, the tmpRetry >= 2 clause repeats once, the
            // second pass drops it to 1, and a second -1111 is returned.
            tmpRetry--;

            if (ret == -1113 || ret == -1114 || ret == -1116 || ret == -1117) {
                try {
                    Thread.sleep(1000); //sleep 1 sec
                } catch (Exception e) {
                }

                int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);

                if (retValueLogin == 0) {
                    tmpRetry = 3;
                }
            }

        } while ((tmpRetry == 3) || (tmpRetry >= 0 && (ret == -10 || ret == -14 || ret == -15)) ||
                (tmpRetry >= 2 && (ret == -1111 || ret == -1112 ||
                        ret == -1118 || ret == -1120 || ret == -1122 ||
                        ret == -1123 || ret == -1124 || ret == -1127 ||
                        ret == -1128 || ret == -1132 || ret == -1133 ||
                        ret == -1141 || ret == -1142 || ret == -1146)));

        return ret;
    }

    /**
     * Posts new media parameters for a channel and stream type, signed over all posted values.
     * Here the timestamp is second in the signed text, right after the camera ID, not last as in
     * most calls; keep that order when editing.
     */
    public int RequestSetCameraMedisParam(String cam_id, MediaParamResult param, int channel, int stream_type)
    {
        int ret = -13;
        int tmpRetry = 3;

        do {
            String urlstring = getUserSysUrl();
            urlstring += "/camera_control/" + cam_id + "/" + "media_params";

            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            Date d = new Date();

            // The same Date supplies the posted timestamp and the one placed in the signed text.
            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
            params.add(new BasicNameValuePair("channel", String.valueOf(channel)));
            params.add(new BasicNameValuePair("stream_type", String.valueOf(stream_type)));
            params.add(new BasicNameValuePair("frame_size", String.valueOf(param.getFrame_size())));
            params.add(new BasicNameValuePair("frame_rate", String.valueOf(param.getFrame_rate())));
            params.add(new BasicNameValuePair("rate_type", String.valueOf(param.getRate_type())));
            params.add(new BasicNameValuePair("bitrate", String.valueOf(param.getBitrate())));
            params.add(new BasicNameValuePair("audio_input", String.valueOf(param.getAudio_input())));

            // Signed order: camera ID, timestamp, channel, stream type, frame size, frame rate,
            // rate type, bitrate, audio input. param must be non-null, since its getters feed both
            // the form and this text.
            String msg = cam_id;
            msg += Long.toString(d.getTime());
            msg += String.valueOf(channel);
            msg += String.valueOf(stream_type);
            msg += String.valueOf(param.getFrame_size());
            msg += String.valueOf(param.getFrame_rate());
            msg += String.valueOf(param.getRate_type());
            msg += String.valueOf(param.getBitrate());
            msg += String.valueOf(param.getAudio_input());

            try {
                String SIG = _compute_signature(msg, mSecretKey.getBytes());
                params.add(new BasicNameValuePair("signature", SIG));
            }
            catch (InvalidKeyException e) {
                ret = -13;
                // Same early exit as the other signed POSTs that use break: -13, no retry.
                break;
            }
            catch (NoSuchAlgorithmException e)
            {
                return -11;
            }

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

                try {
                    response = mHttpClient.execute(request);
                }
                catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.execute(request);
                }

                if (200 != response.getStatusLine().getStatusCode()) {
                    ret = -10;
                }
                else {
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    ret = jsonObject.getInt("result");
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
            } catch(JSONException e) {
                e.printStackTrace();
                ret = -15;
            }
            finally {
                close(http_entity, request, response);
            }

            _ProcessResult(ret);

            // The counter is lowered after each pass; only a successful re-login raises it back to
            // 3.
            tmpRetry--;

            if (ret == -1113 || ret == -1114 || ret == -1116 || ret == -1117) {
                try {
                    Thread.sleep(1000); //sleep 1 sec
                } catch (Exception e) {
                }

                int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);

                if (retValueLogin == 0) {
                    tmpRetry = 3;
                }
            }

        } while ((tmpRetry == 3) || (tmpRetry >= 0 && (ret == -10 || ret == -14 || ret == -15)) ||
                (tmpRetry >= 2 && (ret == -1111 || ret == -1112 ||
                        ret == -1118 || ret == -1120 || ret == -1122 ||
                        ret == -1123 || ret == -1124 || ret == -1127 ||
                        ret == -1128 || ret == -1132 || ret == -1133 ||
                        ret == -1141 || ret == -1142 || ret == -1146)));

        return ret;
    }

    /**
     * Posts a restart command for the camera, signed over camera ID and timestamp only, like the
     * upgrade call.
     */
    public int RequestSetCameraRestart(String cam_id)
    {
        int ret = -13;
        int tmpRetry = 3;

        do {
            String urlstring = getUserSysUrl();
            urlstring += "/camera_control/" + cam_id + "/" + "restart";

            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            Date d = new Date();

            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));

            // Example: camera "C1" at 1000 ms signs "C11000"; the camera ID is also in the path.
            String msg = cam_id;
            msg += Long.toString(d.getTime());

            try {
                String SIG = _compute_signature(msg, mSecretKey.getBytes());
                params.add(new BasicNameValuePair("signature", SIG));
            }
            catch (InvalidKeyException e) {
                ret = -13;
                // break ends the loop with -13; no login is attempted for a bad key.
                break;
            }
            catch (NoSuchAlgorithmException e)
            {
                return -11;
            }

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

                try {
                    response = mHttpClient.execute(request);
                }
                catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.execute(request);
                }

                // No body is read on a non-200 status; close still closes the response.
                if (200 != response.getStatusLine().getStatusCode()) {
                    ret = -10;
                }
                else {
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    ret = jsonObject.getInt("result");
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
            } catch(JSONException e) {
                e.printStackTrace();
                ret = -15;
            }
            finally {
                close(http_entity, request, response);
            }

            _ProcessResult(ret);

            // Trace for session code -1113 with a failed re-login: the counter is 2, stays 2, and
            // the loop ends since -1113 is in neither retry list.
            tmpRetry--;

            if (ret == -1113 || ret == -1114 || ret == -1116 || ret == -1117) {
                try {
                    Thread.sleep(1000); //sleep 1 sec
                } catch (Exception e) {
                }

                int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);

                if (retValueLogin == 0) {
                    tmpRetry = 3;
                }
            }

        } while ((tmpRetry == 3) || (tmpRetry >= 0 && (ret == -10 || ret == -14 || ret == -15)) ||
                (tmpRetry >= 2 && (ret == -1111 || ret == -1112 ||
                        ret == -1118 || ret == -1120 || ret == -1122 ||
                        ret == -1123 || ret == -1124 || ret == -1127 ||
                        ret == -1128 || ret == -1132 || ret == -1133 ||
                        ret == -1141 || ret == -1142 || ret == -1146)));

        return ret;
    }

    /**
     * Asks the camera to scan for Wi-Fi networks. On result 0 each "wifi_list" entry becomes a
     * WifiDescriptor appended to the caller's list, which is not cleared here, so entries already
     * in it stay in front.
     */
    public int RequestScanWlan(String cam_id, List<WifiDescriptor> list) {
        int re;
        int tmpRetry = 3;
		do
		{

	    	String urlstring =getUserSysUrl() + "/camera_control/" + cam_id + "/" + "scan_wlan";
			ValtaBexApplication.MyLog("mlog", "myu", "RequestScanWlan urlstring "+urlstring);
	
	    	HttpPost request=new HttpPost(urlstring);
	    	//配置数据
	    	List <BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
	    	Date d = new Date();
	        
	
	        params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())) );
	    	// Signed text is the camera ID followed by the timestamp, the same form as restart and
	    	// upgrade.
	    	String msg = cam_id + Long.toString(d.getTime());
	    	// Preset so the InvalidKeyException branch returns -13.
	    	re = -13;
	    	String sig;
	    	try {
				sig = _compute_signature(msg, mSecretKey.getBytes());
			} catch (InvalidKeyException e) {
				return re;
			} catch (NoSuchAlgorithmException e) {
				return -11;
			}
	        params.add(new BasicNameValuePair("signature", sig));
	
	        CloseableHttpResponse response = null;
			HttpEntity http_entity = null;		
			try {
	            UrlEncodedFormEntity entity=new UrlEncodedFormEntity(params,"UTF-8");
	            
	            request.setEntity(entity);

				RequestConfig requestConfig = RequestConfig.custom()
				        .setSocketTimeout(30000)
				        .setConnectTimeout(10000)
				        .setConnectionRequestTimeout(30000)
				        .build();
				request.setConfig(requestConfig);
				try
				{
					response = mHttpClient.execute(request);
				}catch(IOException e)
				{
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.execute(request);
				}
	            // Tests for 200 first, the reverse of most calls; the else branch below gives -10
	            // and logs the body.
	            if(200 == response.getStatusLine().getStatusCode()) 
	            {
	            	http_entity = response.getEntity();
		        	String JsonResult=EntityUtils.toString(http_entity);
		        	ValtaBexApplication.MyLog("mlog", "myu", "RequestScanWlan JsonResult "+JsonResult);
	        		JSONObject jsonObject = new JSONObject(JsonResult);
	        		re = jsonObject.getInt("result");
	        		// The list is only read on result 0; any other result leaves the caller's list
	        		// unchanged.
	        		if(re == 0)
	        		{
	        			JSONArray arr = jsonObject.getJSONArray("wifi_list");
	        			for(int i = 0; i < arr.length();++i)
	        			{
	        				JSONObject tmp = arr.getJSONObject(i);
	        				WifiDescriptor dis = new WifiDescriptor();
	        				dis.setSsid(tmp.getString("ssid"));
	        				dis.setBssid(tmp.getString("bssid"));
	        				dis.setSignal(tmp.getInt("signal"));
	        				dis.setIn_user(tmp.getInt("inuse"));
	        				dis.setSecurity(tmp.getInt("security"));
	                		list.add(dis);
	        			}	        			
	        		}
	            }
	            else
	            {
	            	re = -10;
	            	http_entity = response.getEntity();
		        	String JsonResult=EntityUtils.toString(http_entity);
		        	ValtaBexApplication.MyLog("mlog", "myu", "RequestScanWlan JsonResult "+JsonResult);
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
				close(http_entity,request,response);
			}
	
			_ProcessResult(re);		
			ValtaBexApplication.MyLog("mlog", "myu", "RequestScanWlan re "+re);
			// Counter logic as elsewhere: transport codes retry while it is 0 or more, the listed
			// server codes only while it is 2 or more.
			tmpRetry --;
			if(re == -1113 || re == -1114 || re == -1116 || re == -1117)
			{
				try
				{
					Thread.sleep(1000);
				}catch(Exception e)
				{					
				}
				// A successful login resets the counter to 3, so the scan is sent again with a
				// full budget.
				int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
				if(retValueLogin == 0)
				{
					tmpRetry = 3;
				}
			}
		}while( tmpRetry == 3 || 
				(tmpRetry >=0 && (re == -10 || re == -14 || re == -15)) || 
				(tmpRetry >=2 && (re == -1111 || re == -1112 || re == -1118 ||
				re == -1120 || re == -1122 || re == -1123 ||
				re == -1124 || re == -1127 || re == -1128 ||
				re == -1132 || re == -1133 || re == -1141 || re == -1142 ||
						re == -1146)));

        return re;
    }
	
	/**
	 * Posts only the switch value to the RF module scan path, with no timestamp or signature, so
	 * this call does not read mSecretKey. A non-200 reply gives -10 without reading the body.
	 */
	public int RequestScanRFModule(String cam_id, int _switch)
	{
        int re;
        int tmpRetry = 3;
		do
		{
			String urlstring =getUserSysUrl() + "/camera_control/" + cam_id + "/" + "rf_module_scan";
			
			HttpPost request=new HttpPost(urlstring);
			//配置数据
			List <BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
			// The switch integer goes out as its decimal text, e.g. 1 becomes "1".
			params.add(new BasicNameValuePair("switch", Integer.toString(_switch)) );

			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;		
			try {
            UrlEncodedFormEntity entity=new UrlEncodedFormEntity(params,"UTF-8");
            
            request.setEntity(entity);

			RequestConfig requestConfig = RequestConfig.custom()
			        .setSocketTimeout(30000)
			        .setConnectTimeout(10000)
			        .setConnectionRequestTimeout(30000)
			        .build();
			request.setConfig(requestConfig);
			try
			{
				response = mHttpClient.execute(request);
			}catch(IOException e)
			{
				ValtaBexApplication.MyLog("e", "myu", "retry Request");
				response = mHttpClient.execute(request);
			}
            // On 200 only the result code is taken from the reply; nothing else is parsed.
            if(200 == response.getStatusLine().getStatusCode()) 
            {
            	http_entity = response.getEntity();
	        	String JsonResult=EntityUtils.toString(http_entity);
        		JSONObject jsonObject = new JSONObject(JsonResult);
        		re = jsonObject.getInt("result");
            }
            else
            {
            	re = -10;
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
				close(http_entity,request,response);
			}
	
			_ProcessResult(re);				
			// Same budget as the signed calls, since the retry test depends only on the code.
			tmpRetry --;
			if(re == -1113 || re == -1114 || re == -1116 || re == -1117)
			{
				try
				{
					Thread.sleep(1000);
				}catch(Exception e)
				{					
				}
				int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
				if(retValueLogin == 0)
				{
					tmpRetry = 3;
				}
			}		
		}while( tmpRetry == 3 || 
				(tmpRetry >=0 && (re == -10 || re == -14 || re == -15)) || 
				(tmpRetry >=2 && (re == -1111 || re == -1112 || re == -1118 ||
				re == -1120 || re == -1122 || re == -1123 ||
				re == -1124 || re == -1127 || re == -1128 ||
				re == -1132 || re == -1133 || re == -1141 || re == -1142 ||
						re == -1146)));
        return re;		
	}

	/**
	 * Reads one page of the RF module list of a camera into r. When new_scan is false, callers
	 * asking for the same camera and offset at the same time share one HTTP request through
	 * listRequest: the first becomes the owner and sends it, later ones wait for its stored reply
	 * and parse it into their own r. When new_scan is true the request is always sent and no
	 * record is added.
	 */
	public int RequestGetRFModuleList(String cam_id, RFModuleListResponse r, boolean new_scan, int offset) {
        int re = 0;
        int tmpRetry = 3;
        
		do
		{

	    	String urlstring =getUserSysUrl() + "/camera_control/" + cam_id + "/" + "rf_module_list";
	    	
	    	// The new flag and the offset travel as query values: new_scan false with offset 20
	    	// gives "?new=0&offset=20".
	    	if(new_scan)
	    	{
	    		urlstring = urlstring + "?new=1";
	    	}
	    	else
	    	{
	    		urlstring = urlstring + "?new=0";
	    	}
	    	// The offset is appended as given, and it is also half of the sharing key.
	    	urlstring = urlstring + "&offset=" + offset;
	    	
			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList "+urlstring);
			// 1 means this call joined another caller's fetch; 0 means it owns its fetch or, for a
			// new scan, bypasses sharing.
			int isAlreadyRequest = 0;
			if(!new_scan)
			{
				ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleList check request " + cam_id);
				// Join or own in one locked step: a record for the same camera and offset gets its
				// count raised and this call waits on it; otherwise this call adds a pending
				// record (status -1, count 0) and sends the request itself. Holding the lock
				// across both checks keeps two callers from both becoming owner.
				synchronized(listRequest)
				{
					for(int i = 0; i < listRequest.size(); ++i)
					{
						if(listRequest.get(i).cameraID.equals(cam_id) && listRequest.get(i).offset == offset)
						{
							isAlreadyRequest = 1;
							listRequest.get(i).count++;
							break;
						}
						
					}
					// No match found, so this call becomes the owner and its record is visible to
					// others as soon as the lock is released.
					if(isAlreadyRequest == 0)
					{
						GetRFModuleListRequest tmpResult = new GetRFModuleListRequest();
						tmpResult.cameraID = cam_id;
						tmpResult.status = -1;
						tmpResult.count = 0;
						tmpResult.offset = offset;
						listRequest.add(tmpResult); 
						ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList add request " + cam_id);
					}
				}			
				ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList isAlreadyRequest " + cam_id + " "+isAlreadyRequest);
			}
	    	
	    	// Waiter path: no HTTP request, no host switch, and no call to _ProcessResult.
	    	if(isAlreadyRequest == 1)
	    	{
	    		ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList duplicate request " + cam_id);
	    		int statusTmp = -1;
	    	    int reTmp = -1;
	    	    String jsonResultTmp = "";
	    	    int responseStatusTmp = -1;
	    		// Polls every 100 ms, taking the lock only while scanning, until the owner's
	    		// record shows status 0; the wait has no time limit of its own, and an interrupt
	    		// is only printed.
	    		while(statusTmp != 0)
	    		{
	    			synchronized(listRequest)
	    			{
	    				for(int i = 0; i < listRequest.size(); ++i)
	    				{
	    					if(listRequest.get(i).cameraID.equals(cam_id) 
	    							&& listRequest.get(i).offset == offset 
	    							&& listRequest.get(i).status == 0)
	    					{
	    						statusTmp = 0;
	    						reTmp = listRequest.get(i).result;
	    						jsonResultTmp = listRequest.get(i).jsonResult;
	    						responseStatusTmp = listRequest.get(i).responseStatus;
	    						break;
	    					}
	    				}
	    			}
	    			// The copy of the owner's outcome was taken under the lock, so parsing below
	    			// works on local values only.
	    			if(statusTmp == 0)
	    			{
	    				break;
	    			}
	    			try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	    		}
				ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList duplicate request wait completed " + cam_id + " "+statusTmp);
	    		// The wait loop exits only when statusTmp is 0, so this branch always runs.
	    		if(statusTmp == 0)
	    		{
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList reTmp "+cam_id+" " + reTmp);
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList jsonResultTmp "+cam_id+" " + jsonResultTmp);
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList responseStatusTmp "+cam_id+" " + responseStatusTmp);
	    			// A stored 200 reply is parsed again so this caller fills its own r with its
	    			// own RFModuleInfo objects; for any other stored status the owner's code, -10,
	    			// is used as is.
	    			if(200 == responseStatusTmp)
	    			{
	    				try {
			        		JSONObject jsonObject = new JSONObject(jsonResultTmp);
			        		re = jsonObject.getInt("result");
			        		if(re == 0)
			        		{
			        			JSONArray l = jsonObject.getJSONArray("module_list");
			        			// offset and total_number are copied only when offset is present
			        			// and not null; otherwise r keeps whatever values it held before.
			        			if(!jsonObject.isNull("offset"))
			        			{
			        				r.setOffset(jsonObject.getInt("offset"));
			        				r.setTotal_number(jsonObject.getInt("total_number"));
			        			}
			        			for(int i = 0; i < l.length();++i)
			        			{
			        				JSONObject tmp = l.getJSONObject(i);
			        				RFModuleInfo info = new RFModuleInfo();
			        				info.setAlarmVoice(tmp.getInt("alarmVoice"));
			        				info.setChannel(tmp.getInt("channel"));
			        				info.setEmail(tmp.getInt("email"));
			        				info.setEnable(tmp.getInt("enable"));
			        				info.setID(tmp.getLong("id"));
			        				info.setOnOff(tmp.getInt("onOff"));
			        				info.setRecord(tmp.getInt("record"));
			        				info.setCategory(tmp.getInt("type"));
			        				info.setModel(tmp.getString("model"));
			        				// delay, plan and ptztrack are optional: opt returns null only
			        				// when the key is missing, so an absent key skips the setter.
			        				if(tmp.opt("delay") != null)
			        				{
			        					info.setDelay(tmp.getInt("delay"));
			        				}
			        				if(tmp.opt("plan") != null)
			        				{
			        					info.setPlan(tmp.getInt("plan"));
			        				}
			        				if(tmp.opt("ptztrack") != null)
			        				{
			        					RFModuleInfo.PTZTrack ptztrack = new RFModuleInfo.PTZTrack();
			        					ptztrack.setEnable(tmp.getJSONObject("ptztrack").getInt("enable"));
			        					ptztrack.setX(tmp.getJSONObject("ptztrack").getInt("x"));
			        					ptztrack.setY(tmp.getJSONObject("ptztrack").getInt("y"));
			        					info.setPtztrack(ptztrack);			        					
			        				}
			        				// Appended to the list held by r, which this method does not
			        				// clear.
			        				r.getModule_list().add(info);
			        			}	        			
			        		}
						} catch (JSONException e) {
							e.printStackTrace();
							re = -15;
						}	    				
	    			}
	    			else
	    			{
	    				re = reTmp;
	    			}
	    		}
	    	}
	    	else
	    	{
				ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList NO duplicate request " + cam_id);
				// Owner or new-scan path: this call sends the GET itself.
				HttpGet request = new HttpGet(urlstring);
				CloseableHttpResponse response = null;
				HttpEntity http_entity = null;		
				
				try {        
		            // 40 s for read, connect and pool lease, longer than the 30/10/30 used by most
		            // calls.
		            RequestConfig requestConfig = RequestConfig.custom()
		                    .setSocketTimeout(40000)
		                    .setConnectTimeout(40000)
		                    .setConnectionRequestTimeout(40000)
		                    .build();
		            request.setConfig(requestConfig);
					try
					{
						response = mHttpClient.execute(request);
					}catch(IOException e)
					{
						ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
						response = mHttpClient.execute(request);
					}					
					ValtaBexApplication.MyLog("mlog", "myu", "response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode());
		            if(200 == response.getStatusLine().getStatusCode()) 
		            {
		            	http_entity = response.getEntity();
			        	String JsonResult=EntityUtils.toString(http_entity);
		        		JSONObject jsonObject = new JSONObject(JsonResult);
		        		re = jsonObject.getInt("result");
			        	ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList JsonResult "+cam_id+" " + JsonResult);
			        	// The owner stores body, code and status 200 before it parses the module
			        	// list, so waiters are released even if the parse below throws; each
			        	// waiter then repeats the parse on its own copy.
			        	synchronized(listRequest)
						{
							for(int i = 0; i < listRequest.size(); ++i)
							{
								if(listRequest.get(i).cameraID.equals(cam_id) && listRequest.get(i).offset == offset)
								{
									ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList update request result2 "+cam_id);

			        				listRequest.get(i).result = re;
			        				listRequest.get(i).jsonResult = JsonResult;
			        				listRequest.get(i).responseStatus = 200;
			        				listRequest.get(i).status = 0;
									break;
								}
								
							}
						}	        		
		        		// Module entries are parsed only on result 0, field for field the same as
		        		// in the waiter branch above.
		        		if(re == 0)
		        		{
		        			JSONArray l = jsonObject.getJSONArray("module_list");
		        			if(!jsonObject.isNull("offset"))
		        			{
		        				r.setOffset(jsonObject.getInt("offset"));
		        				r.setTotal_number(jsonObject.getInt("total_number"));
		        			}
		        			for(int i = 0; i < l.length();++i)
		        			{
		        				JSONObject tmp = l.getJSONObject(i);
		        				RFModuleInfo info = new RFModuleInfo();
		        				info.setAlarmVoice(tmp.getInt("alarmVoice"));
		        				info.setChannel(tmp.getInt("channel"));
		        				info.setEmail(tmp.getInt("email"));
		        				info.setEnable(tmp.getInt("enable"));
		        				info.setID(tmp.getLong("id"));
		        				info.setOnOff(tmp.getInt("onOff"));
		        				info.setRecord(tmp.getInt("record"));
		        				info.setCategory(tmp.getInt("type"));
		        				info.setModel(tmp.getString("model"));
		        				if(tmp.opt("delay") != null)
		        				{
		        					info.setDelay(tmp.getInt("delay"));
		        				}
		        				if(tmp.opt("plan") != null)
		        				{
		        					info.setPlan(tmp.getInt("plan"));
		        				}
		        				if(tmp.opt("ptztrack") != null)
		        				{
		        					RFModuleInfo.PTZTrack ptztrack = new RFModuleInfo.PTZTrack();
		        					ptztrack.setEnable(tmp.getJSONObject("ptztrack").getInt("enable"));
		        					ptztrack.setX(tmp.getJSONObject("ptztrack").getInt("x"));
		        					ptztrack.setY(tmp.getJSONObject("ptztrack").getInt("y"));
		        					info.setPtztrack(ptztrack);			        					
		        				}
		        				r.getModule_list().add(info);
		        			}	        			
		        		}
		            }
		            else
		            {
		            	// A non-200 status: the body is read for the log and handed to waiters
		            	// along with the real status.
		            	re = -10;
		            	http_entity = response.getEntity();
			        	String JsonResult=EntityUtils.toString(http_entity);
			        	ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList JsonResult "+cam_id+" " + JsonResult);
			        	// Stored with its real status so waiters stop polling and take -10 instead
			        	// of parsing.
			        	synchronized(listRequest)
						{
							for(int i = 0; i < listRequest.size(); ++i)
							{
								if(listRequest.get(i).cameraID.equals(cam_id) && listRequest.get(i).offset == offset)
								{
									ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList update request result1 "+cam_id);

			        				listRequest.get(i).result = re;
			        				listRequest.get(i).jsonResult = JsonResult;
			        				listRequest.get(i).responseStatus = response.getStatusLine().getStatusCode();
			        				listRequest.get(i).status = 0;
									break;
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
				} finally {
					close(http_entity,request,response);
				}
		
				// Only the path that sent the request reports to _ProcessResult, so a waiter never
				// switches hosts on the owner's behalf.
				_ProcessResult(re);
	    	}
	    	// Every caller leaves through this block. A waiter lowers count, and whichever caller
	    	// then sees count at 0 or below removes the record. Example: an owner and two waiters
	    	// give count 2; the owner leaves it at 2, the first waiter lowers it to 1, the second
	    	// to 0 and removes it. With no waiters the owner removes it at once.
	    	synchronized(listRequest)
			{
				for(int i = 0; i < listRequest.size(); ++i)
				{
					if(listRequest.get(i).cameraID.equals(cam_id) && listRequest.get(i).offset == offset)
					{
						if(isAlreadyRequest == 1)
						{
							listRequest.get(i).count--;
						}
						ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList count "+cam_id+" "+isAlreadyRequest+" "+listRequest.get(i).count);
						// A count at 0 or below means no one else still needs this outcome.
						if(listRequest.get(i).count <= 0)
						{
							listRequest.remove(i);
							ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList remove "+cam_id+" "+isAlreadyRequest);
						}
						break;
					}
					
				}
			}
			// A retried pass goes through the join-or-own step again, so it may join a fetch
			// another caller has started meanwhile.
			tmpRetry --;
			if(re == -1113 || re == -1114 || re == -1116 || re == -1117)
			{
				try
				{
					Thread.sleep(1000);
				}catch(Exception e)
				{					
				}
				// Re-login for the list read; on success the page is requested again and the
				// sharing step repeats.
				int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
				if(retValueLogin == 0)
				{
					tmpRetry = 3;
				}
			}		
		}while( tmpRetry == 3 || 
				(tmpRetry >=0 && (re == -10 || re == -14 || re == -15)) || 
				(tmpRetry >=2 && (re == -1111 || re == -1112 || re == -1118 ||
				re == -1120 || re == -1122 || re == -1123 ||
				re == -1124 || re == -1127 || re == -1128 ||
				re == -1132 || re == -1133 || re == -1141 || re == -1142 ||
						re == -1146)));

        return re;
	}

    /**
     * Posts one RF module's settings to add it to the camera. The signed text is the camera ID,
     * the module's ID, category, channel, enable, record, alarm voice and email values, the PTZ
     * track JSON and the timestamp; Model is posted but not signed.
     */
    public int RequestAddRFModule(String cam_id, RFModuleInfo m) {

        int re = -1;

        int tmpRetry = 3;
        do {
            String urlstring = getUserSysUrl() + "/camera_control/"
                    + cam_id + "/" + "rf_module_add";

            ValtaBexApplication.MyLog("mlog","myu", "RequestAddRFModule urlstring " + urlstring);
            ValtaBexApplication.MyLog("mlog","myu", "RequestAddRFModule ID " + m.getID());
            ValtaBexApplication.MyLog("mlog","myu", "RequestAddRFModule Category " + m.getCategory());
            ValtaBexApplication.MyLog("mlog","myu", "RequestAddRFModule Channel " + m.getChannel());
            ValtaBexApplication.MyLog("mlog","myu", "RequestAddRFModule Model " + m.getModel());

            HttpPost httpRequest = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            Date d = new Date();
            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
            // The module ID is a long and is posted as its decimal text under the field name ID.
            params.add(new BasicNameValuePair("ID", Long.toString(m.getID())));
            params.add(new BasicNameValuePair("Category", Integer.toString(m.getCategory())));
            params.add(new BasicNameValuePair("Channel", Integer.toString(m.getChannel())));
            params.add(new BasicNameValuePair("Enable", Integer.toString(m.getEnable())));
            params.add(new BasicNameValuePair("Record", Integer.toString(m.getRecord())));
            params.add(new BasicNameValuePair("AlarmVoice", Integer.toString(m.getAlarmVoice())));
            params.add(new BasicNameValuePair("Email", Integer.toString(m.getEmail())));
            params.add(new BasicNameValuePair("Model", m.getModel()));

            // When the module has no PTZ track the PtzTrack field is left out of the form, but ptz
            // stays null, and string concatenation signs the four characters "null" in its place.
            String ptz = null;
            if (m.getPtztrack() != null) {
                ptz = m.getPtztrack().toJson();
                params.add(new BasicNameValuePair("PtzTrack", ptz));
            }

            // Example without a PTZ track: camera "C1", ID 7, category 2, channel 1, enable 1,
            // record 0, voice 1, email 0 at 1000 ms sign "C17211010null1000".
            String msg = cam_id
                           + Long.toString(m.getID())
                           + Integer.toString(m.getCategory())
                           + Integer.toString(m.getChannel())
                           + Integer.toString(m.getEnable())
                           + Integer.toString(m.getRecord())
                           + Integer.toString(m.getAlarmVoice())
                           + Integer.toString(m.getEmail())
                           + ptz
                           + Long.toString(d.getTime());

            ValtaBexApplication.MyLog("e", "myu", "RequestAddRFModule msg " + msg);

            re = -13;
            String sig = null;
            try {
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return re;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }

            params.add(new BasicNameValuePair("signature", sig));
            CloseableHttpResponse response = null;
            HttpEntity http_entity = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
                        "UTF-8");
                // A UrlEncodedFormEntity is a repeatable string entity, so reading it for the log
                // does not empty what is sent afterwards.
                ValtaBexApplication.MyLog("mlog","myu", "RequestAddRFModule entity "+ EntityUtils.toString(entity));

                httpRequest.setEntity(entity);

                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(30000)
                        .setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build();
                httpRequest.setConfig(requestConfig);

                try {
                    response = mHttpClient.execute(httpRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog","myu", "retry Request");
                    response = mHttpClient.execute(httpRequest);
                }
                // No body is read on a non-200 reply; -10 is retried like other transport
                // failures.
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                } else {
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog","myu", "RequestAddRFModule JsonResult " + JsonResult);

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
            } finally {
                close(http_entity, httpRequest, response);
            }

            _ProcessResult(re);

            // Same counter rules: -10, -14 and -15 up to four passes in total, the listed server
            // codes two.
            tmpRetry--;
            if(re == -1113 || re == -1114 || re == -1116 || re == -1117){
                try{
                    Thread.sleep(1000L);
                }catch (Exception e) {}
                int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
                if(retValueLogin == 0){
                    tmpRetry = 3;
                }
            }
        } while (tmpRetry == 3
                || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15))
                || (tmpRetry >= 2 && (re == -1111 || re == -1112 || re == -1118 || re == -1120
                || re == -1122 || re == -1123 || re == -1124 || re == -1127 || re == -1128
                || re == -1132 || re == -1133 || re == -1141 || re == -1142 || re == -1146)));

        return re;
    }

    /**
     * Posts a delete for the given module IDs, sent as the JSON text {"id":[...]} in the IDs field
     * and signed with the camera ID in front and the timestamp behind. Example: ids "5" and "9"
     * give {"id":["5","9"]}.
     */
    public int RequestDelRFModule(String cam_id, List<String> ids) {

        int re = -1;

        int tmpRetry = 3;
        do {
            String urlstring = getUserSysUrl() + "/camera_control/"
                    + cam_id + "/" + "rf_module_del";

            HttpPost httpRequest = new HttpPost(urlstring);

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            Date d = new Date();
            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));

            // Built fresh on every pass from ids, which must be non-null; an empty list gives
            // {"id":[]}.
            String _json_id = null;
            JSONObject jsonObject = new JSONObject();
            JSONArray id_list = new JSONArray();
            // -17 is returned if the JSON cannot be built; it is set before the attempt and
            // replaced by the signing preset afterwards.
            re = -17;
            try {
                for (int i = 0; i < ids.size(); ++i)
                    id_list.put(i, ids.get(i));
                jsonObject.put("id", id_list);
                _json_id = jsonObject.toString();
            } catch (JSONException e) {
                return re;
            }
            params.add(new BasicNameValuePair("IDs", _json_id));

            // The signed text repeats the exact JSON posted, because both come from the same
            // _json_id string.
            String msg = cam_id
                    + _json_id
                    + Long.toString(d.getTime());

            // Preset for the InvalidKeyException branch, which returns it directly.
            re = -13;
            String sig = null;
            try {
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return re;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }

            params.add(new BasicNameValuePair("signature", sig));
            CloseableHttpResponse response = null;
            HttpEntity http_entity = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
                        "UTF-8");
                httpRequest.setEntity(entity);

                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(30000)
                        .setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build();
                httpRequest.setConfig(requestConfig);

                try {
                    response = mHttpClient.execute(httpRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.execute(httpRequest);
                }

                // A non-200 reply is not read; only the code -10 is kept.
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                } else {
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
            } finally {
                close(http_entity, httpRequest, response);
            }

            _ProcessResult(re);

            // After each pass the counter drops by one; a successful re-login below lifts it back
            // to 3.
            tmpRetry--;
            if(re == -1113 || re == -1114 || re == -1116 || re == -1117){
                try{
                    Thread.sleep(1000L);
                }catch (Exception e) {}
                int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
                if(retValueLogin == 0){
                    tmpRetry = 3;
                }
            }
        } while (tmpRetry == 3
                || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15))
                || (tmpRetry >= 2 && (re == -1111 || re == -1112 || re == -1118 || re == -1120
                || re == -1122 || re == -1123 || re == -1124 || re == -1127 || re == -1128
                || re == -1132 || re == -1133 || re == -1141 || re == -1142 || re == -1146)));

        return re;
    }

    /**
     * Posts Enable and On_Off values for a list of modules. IDs are packed as in the delete call,
     * and the signed text is camera ID, ID JSON, Enable, OnOff and timestamp.
     */
    public int RequestCtrlRFModule(String cam_id, List<String> ids, int Enable, int OnOff) {

        int re = -1;

        int tmpRetry = 3;
        do {
            String urlstring = getUserSysUrl() + "/camera_control/"
                    + cam_id + "/" + "rf_module_ctrl";

            ValtaBexApplication.MyLog("mlog","myu", "RequestCtrlRFModule " + urlstring);

            HttpPost httpRequest = new HttpPost(urlstring);

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            Date d = new Date();
            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));

            String _json_id = null;
            JSONObject jsonObject = new JSONObject();
            JSONArray id_list = new JSONArray();
            re = -17;
            try {
                for (int i = 0; i < ids.size(); ++i)
                    id_list.put(i, ids.get(i));
                jsonObject.put("id", id_list);
                _json_id = jsonObject.toString();
            } catch (JSONException e) {
                return re;
            }
            params.add(new BasicNameValuePair("IDs", _json_id));
            // Enable is posted under "Enable" and OnOff under "On_Off"; the signed text uses the
            // same two values in that order.
            params.add(new BasicNameValuePair("Enable", String.valueOf(Enable)));
            params.add(new BasicNameValuePair("On_Off", String.valueOf(OnOff)));

            // Example: camera "C1", ids ["5"], Enable 1, OnOff 0 at 1000 ms sign
            // "C1{"id":["5"]}101000".
            String msg = cam_id
                    + _json_id
                    + String.valueOf(Enable)
                    + String.valueOf(OnOff)
                    + Long.toString(d.getTime());

            re = -13;
            String sig = null;
            try {
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return re;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }catch(Exception e){
                return re;
            }

            params.add(new BasicNameValuePair("signature", sig));
            CloseableHttpResponse response = null;
            HttpEntity http_entity = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
                        "UTF-8");
                ValtaBexApplication.MyLog("mlog","myu", "RequestCtrlRFModule entity "+ EntityUtils.toString(entity));

                httpRequest.setEntity(entity);

                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(30000)
                        .setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build();
                httpRequest.setConfig(requestConfig);

                try {
                    response = mHttpClient.execute(httpRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.execute(httpRequest);
                }

                // The non-200 body is read so it can be logged as an HTTP error.
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    http_entity = response.getEntity();
                    ValtaBexApplication.MyLog("e", "CameraCtrlClient", "http error:" + EntityUtils.toString(http_entity));
                } else {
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
            } finally {
                close(http_entity, httpRequest, response);
            }

            _ProcessResult(re);

            ValtaBexApplication.MyLog("mlog", "myu", "RequestCtrlRFModule " + re);
            // Same counter and re-login rules as the other module calls.
            tmpRetry--;
            if(re == -1113 || re == -1114 || re == -1116 || re == -1117){
                try{
                    Thread.sleep(1000L);
                }catch (Exception e) {}
                int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
                if(retValueLogin == 0){
                    tmpRetry = 3;
                }
            }
        } while (tmpRetry == 3
                || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15))
                || (tmpRetry >= 2 && (re == -1111 || re == -1112 || re == -1118 || re == -1120
                || re == -1122 || re == -1123 || re == -1124 || re == -1127 || re == -1128
                || re == -1132 || re == -1133 || re == -1141 || re == -1142 || re == -1146)));

        return re;
    }

    /**
     * Reads the camera's alarm module configuration with a GET. On result 0 the five values of the
     * "alarmcfg" object are copied into a new AlarmGlobalConfigure attached to the result.
     */
    public AlarmGlobalConfigureResult RequestGetAlarmConfigure(String cam_id)
    {
        AlarmGlobalConfigureResult result = new AlarmGlobalConfigureResult();

        int re = -1;

        int tmpRetry = 3;
        do {
            String urlstring = getUserSysUrl() + "/camera_control/"
                    + cam_id + "/" + "get_alarm_module_config";
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetAlarmConfigure " + urlstring);

            HttpGet httpRequest = new HttpGet(urlstring);
            CloseableHttpResponse response = null;
            HttpEntity http_entity = null;
            try {
                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(30000)
                        .setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build();
                httpRequest.setConfig(requestConfig);

                try {
                    response = mHttpClient.execute(httpRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.execute(httpRequest);
                }
                // A non-200 reply is not read, and the result object's configuration stays as it
                // was.
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                } else {
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    ValtaBexApplication.MyLog("mlog", "CameraCtrlClient", "" + JsonResult);

                    re = jsonObject.getInt("result");

                    // alarmcfg is read only on result 0, so a failure code leaves the
                    // configuration unset.
                    if(re == 0)
                    {
                        // A missing alarmcfg, or any of its five keys, turns the pass into -15.
                        JSONObject tmp = jsonObject.getJSONObject("alarmcfg");

                        AlarmGlobalConfigureResult.AlarmGlobalConfigure alarmcfg = new AlarmGlobalConfigureResult.AlarmGlobalConfigure();
                        alarmcfg.setAlarmDelay(tmp.getInt("alarmDelay"));
                        alarmcfg.setMotionDetectEnable(tmp.getInt("motionDetectEnable"));
                        alarmcfg.setAlarmEmail(tmp.getString("alarmEmail"));
                        alarmcfg.setRFModuleEnable(tmp.getInt("rfmoduleEnable"));
                        alarmcfg.setAssistAlarmEnable(tmp.getInt("assistAlarmEnable"));
                        result.setAlarmcfg(alarmcfg);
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
                close(http_entity, httpRequest, response);
            }

            _ProcessResult(re);

            // Records each pass's code; the returned object carries the last one.
            result.setResult(re);

            // Counter as elsewhere: four passes for transport codes, two for the listed server
            // codes, restart after a successful re-login.
            tmpRetry--;
            if(re == -1113 || re == -1114 || re == -1116 || re == -1117){
                try{
                    Thread.sleep(1000L);
                }catch (Exception e) {}
                int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
                if(retValueLogin == 0){
                    tmpRetry = 3;
                }
            }
        } while (tmpRetry == 3
                || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15))
                || (tmpRetry >= 2 && (re == -1111 || re == -1112 || re == -1118 || re == -1120
                || re == -1122 || re == -1123 || re == -1124 || re == -1127 || re == -1128
                || re == -1132 || re == -1133 || re == -1141 || re == -1142 || re == -1146)));

        return result;
    }

    // Posts the alarm module configuration of a camera; returns the server result code.
    public int RequestSetAlarmConfigure(String cam_id, AlarmGlobalConfigureResult.AlarmGlobalConfigure cfg) {

        // Initial value only; every pass overwrites it before the loop test.
        int re = -1;

        int tmpRetry = 3;
        do {
            String urlstring = getUserSysUrl() + "/camera_control/"
                    + cam_id + "/" + "set_alarm_module_config";

            HttpPost httpRequest = new HttpPost(urlstring);

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            Date d = new Date();
            // The timestamp is the first posted field but the last part of the signed text.
            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
            params.add(new BasicNameValuePair("RFModuleEnable", String.valueOf(cfg.getRFModuleEnable())));
            params.add(new BasicNameValuePair("MotionDetectEnable", String.valueOf(cfg.getMotionDetectEnable())));
            params.add(new BasicNameValuePair("AlarmDelay", String.valueOf(cfg.getAlarmDelay())));
            params.add(new BasicNameValuePair("AlarmEmail", cfg.getAlarmEmail()));
            params.add(new BasicNameValuePair("AssistAlarmEnable", String.valueOf(cfg.getAssistAlarmEnable())));

            // Signed order: camera ID, RFModuleEnable, MotionDetectEnable, AlarmDelay, AlarmEmail,
            // AssistAlarmEnable, timestamp. A null AlarmEmail would be signed as "null".
            String msg = cam_id
                    + String.valueOf(cfg.getRFModuleEnable())
                    + String.valueOf(cfg.getMotionDetectEnable())
                    + String.valueOf(cfg.getAlarmDelay())
                    + cfg.getAlarmEmail()
                    + String.valueOf(cfg.getAssistAlarmEnable())
                    + Long.toString(d.getTime());

            // Preset for the InvalidKeyException branch.
            re = -13;
            String sig = null;
            try {
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return re;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }

            params.add(new BasicNameValuePair("signature", sig));
            CloseableHttpResponse response = null;
            HttpEntity http_entity = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
                        "UTF-8");
                httpRequest.setEntity(entity);

                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(30000)
                        .setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build();
                httpRequest.setConfig(requestConfig);

                try {
                    response = mHttpClient.execute(httpRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.execute(httpRequest);
                }

                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                } else {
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
            } finally {
                close(http_entity, httpRequest, response);
            }

            _ProcessResult(re);

            // Same counter handling as the other configuration calls.
            tmpRetry--;
            if(re == -1113 || re == -1114 || re == -1116 || re == -1117){
                try{
                    Thread.sleep(1000L);
                }catch (Exception e) {}
                int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
                if(retValueLogin == 0){
                    tmpRetry = 3;
                }
            }
        } while (tmpRetry == 3
                || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15))
                || (tmpRetry >= 2 && (re == -1111 || re == -1112 || re == -1118 || re == -1120
                || re == -1122 || re == -1123 || re == -1124 || re == -1127 || re == -1128
                || re == -1132 || re == -1133 || re == -1141 || re == -1142 || re == -1146)));

        return re;
    }
	
	/**
	 * Posts a title and description for a new alarm channel of the camera, signed as camera ID,
	 * title, description and timestamp. On result 0 the reply's channel_id becomes the return
	 * value, so callers must read a successful return as the new channel ID rather than as 0.
	 */
	public int RequestAddAlarmChannel (String cam_id,AlarmChannelInfo channel)
	{
		int re;
		int tmpRetry = 3;
		do
	    {
			
            String urlstring=getUserSysUrl() + "/camera_control/" + cam_id + "/" + "add_alarm_channel";
    		HttpPost request = new HttpPost(urlstring);
    		
    		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
    		
    		Date d = new Date();
    		
    		params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
    		params.add(new BasicNameValuePair("channel_title", channel.getChannel_title()));
    		params.add(new BasicNameValuePair("channel_desc", channel.getChannel_desc()));
    		

	    	// Example: camera "C1", title "Hall", description "Front" at 1000 ms sign
	    	// "C1HallFront1000".
	    	String msg = cam_id +channel.getChannel_title()+channel.getChannel_desc()+ Long.toString(d.getTime());
	    	
	    	ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRFChannel urlstring "+urlstring);
	    	ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRFChannel msg "+msg);
	    	String sig;
	    	try {
	    		sig = _compute_signature(msg, mSecretKey.getBytes());
	     		ValtaBexApplication.MyLog("e", "myu", "RequestAddRFChannel sig "+sig);
	    	} catch (InvalidKeyException e) {
	    		return -13;
	    	} catch (NoSuchAlgorithmException e) {
	    		return -11;
	    	}
	    	
	    	params.add(new BasicNameValuePair("signature", sig));
	    	
	    	CloseableHttpResponse response = null;
	    	HttpEntity http_entity = null;
	    	try {
	    		
				UrlEncodedFormEntity entity;
				entity = new UrlEncodedFormEntity(params,"UTF-8");
				request.setEntity(entity);

				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(30000)
						.setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000)
						.build();
				request.setConfig(requestConfig);
				
				try{
					response = mHttpClient.execute(request);
				}catch(IOException e){
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					response = mHttpClient.execute(request);
				}

				// No body is read on a non-200 reply.
				if (200 != response.getStatusLine().getStatusCode())
				{
					re = -10;
				}
				else
				{
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity); 
					
					JSONObject jsonO = new JSONObject(JsonResult);
					re = jsonO.getInt("result");
					if(re == 0)
					{
						// Replaces 0 with the new channel ID; a reply lacking channel_id turns the
						// pass into -15, which is retried.
						re = jsonO.getInt("channel_id");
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
			}finally{
				close(http_entity, request, response);
			}
			
			_ProcessResult(re);
			// Counter lowered after each pass; reset below only when re-login succeeds.
			tmpRetry--;
			// on these errors, log in again and restart the retry count
			if ((re == -1113) || (re == -1114) || (re == -1116)
					|| (re == -1117))
			{
				try
				{
					Thread.sleep(1000);
				}
				catch(Exception e)
				{
					
				}
			    // Re-login with stored credentials; the channel is then posted again with a new
			    // timestamp and signature.
			    int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
				if(retValueLogin == 0)
				{
					tmpRetry = 3;
				}
			}
	    }while (((tmpRetry == 3)
	            || ((tmpRetry >= 0) &&((re == -10) || (re == -14)
	            || (re == -15)))) 
	            || ((tmpRetry >= 2) && ((re == -1111) || (re == -1112) 
	            || (re == -1118) || (re == -1120)
	            || (re == -1122) || (re == -1123) 
	            || (re == -1124) || (re == -1127) 
	            || (re == -1128) || (re == -1132)
	            || (re == -1133) || (re == -1141)
	            || (re == -1142) || (re == -1146) )));
		
		return re;
	}
	/**
	 * Posts changes to an existing alarm channel. A null title or description is left out of the
	 * form, but string concatenation still signs it as "null", so the signed text always has the
	 * channel ID and two text parts between camera ID and timestamp.
	 */
	public int RequestModifyAlarmChannel (String cam_id,AlarmChannelInfo channel)
	{
		int re;
		int tmpRetry = 3;
		do
	    {
            
            String urlstring=getUserSysUrl() + "/camera_control/" + cam_id + "/" + "modify_alarm_channel";
            ValtaBexApplication.MyLog("mlog", "myu", "RequestModifyAlarmChannel urlstring");
    		HttpPost request = new HttpPost(urlstring);
    		
    		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
    		
    		Date d = new Date();
    		
    		params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
    		params.add(new BasicNameValuePair("channel_id", String.valueOf(channel.getChannel_id())));
    		// Optional fields: only non-null values are posted.
    		if(channel.getChannel_title() != null)
    		{
    			params.add(new BasicNameValuePair("channel_title", channel.getChannel_title()));
    		}
    		if(channel.getChannel_desc() != null)
    		{
    			params.add(new BasicNameValuePair("channel_desc", channel.getChannel_desc()));
    		}
	    	// Example: channel 4, title "Hall", description null, camera "C1" at 1000 ms sign
	    	// "C14Hallnull1000".
	    	String msg = cam_id + String.valueOf(channel.getChannel_id()) + channel.getChannel_title()+channel.getChannel_desc()+ Long.toString(d.getTime());
	    	
	    	String sig;
	    	try {
	    		sig = _compute_signature(msg, mSecretKey.getBytes());
	    	} catch (InvalidKeyException e) {
	    		return -13;
	    	} catch (NoSuchAlgorithmException e) {
	    		return -11;
	    	}
	    	
	    	params.add(new BasicNameValuePair("signature", sig));
	    	
	    	CloseableHttpResponse response = null;
	    	HttpEntity http_entity = null;
	    	try {
	    		
				UrlEncodedFormEntity entity;
				entity = new UrlEncodedFormEntity(params,"UTF-8");
				// The form is logged before it is attached; reading this repeatable entity for the
				// log leaves it intact.
				ValtaBexApplication.MyLog("mlog", "myu", "RequestModifyAlarmChannel entity "+EntityUtils.toString(entity));
				request.setEntity(entity);

				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(30000)
						.setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000)
						.build();
				request.setConfig(requestConfig);
				
				try{
					response = mHttpClient.execute(request);
				}catch(IOException e){
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.execute(request);
				}

				if (200 != response.getStatusLine().getStatusCode())
				{
					re = -10;
				}
				else
				{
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
			}finally{
				close(http_entity, request, response);
			}
			
			_ProcessResult(re);
			// Counter rules as in the add call.
			tmpRetry--;
			// on these errors, log in again and restart the retry count
			if ((re == -1113) || (re == -1114) || (re == -1116)
					|| (re == -1117))
			{
				try
				{
					Thread.sleep(1000);
				}
				catch(Exception e)
				{
					
				}
			    int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
				if(retValueLogin == 0)
				{
					tmpRetry = 3;
				}
			}
	    }while ((tmpRetry == 3)
	            || ((tmpRetry >= 0) &&((re == -10) || (re == -14)
	            || (re == -15)))
	            || ((tmpRetry >= 2) && ((re == -1111) || (re == -1112) 
	            || (re == -1118) || (re == -1120)
	            || (re == -1122) || (re == -1123) 
	            || (re == -1124) || (re == -1127) 
	            || (re == -1128) || (re == -1132)
	            || (re == -1133) || (re == -1141)
	            || (re == -1142) || (re == -1146) )));
		
		return re;
	}
	/**
	 * Posts the deletion of one alarm channel, signed as camera ID, channel ID and timestamp.
	 */
	public int RequestDelAlarmChannel (String cam_id,int channel_id)
	{
		int re;
		int tmpRetry = 3;
		
		do
	    {
            String urlstring=getUserSysUrl() + "/camera_control/" + cam_id + "/" + "del_alarm_channel";
            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 

            Date d = new Date();
            
            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
            params.add(new BasicNameValuePair("channel_id", String.valueOf(channel_id)));

            // Example: camera "C1", channel 4 at 1000 ms sign "C141000".
            String msg = cam_id + String.valueOf(channel_id)+ Long.toString(d.getTime());

            String sig;
            try {
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return -13;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            
            params.add(new BasicNameValuePair("signature", sig));
            
            CloseableHttpResponse response = null;
            HttpEntity http_entity = null;
            try {
                
                UrlEncodedFormEntity entity;
                entity = new UrlEncodedFormEntity(params,"UTF-8");
                request.setEntity(entity);

                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(30000)
                        .setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build();
                request.setConfig(requestConfig);

                try{
					response = mHttpClient.execute(request);
				}catch(IOException e){
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.execute(request);
				}
				
                if (200 != response.getStatusLine().getStatusCode())
                {
                    re = -10;
                }
                else
                {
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
            }finally{
                close(http_entity, request, response);
            }
            
            _ProcessResult(re);
            // After each pass the counter is lowered; transport errors can repeat until it passes
            // below 0.
            tmpRetry--;
            // on these errors, log in again and restart the retry count
            if ((re == -1113) || (re == -1114) || (re == -1116)
                    || (re == -1117))
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch(Exception e)
                {
                    
                }
                int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
                if(retValueLogin == 0)
                {
                    tmpRetry = 3;
                }
            }
        }while ((tmpRetry == 3)
                || ((tmpRetry >= 0) &&((re == -10) || (re == -14)
                || (re == -15)))
                || ((tmpRetry >= 2) && ((re == -1111) || (re == -1112) 
                || (re == -1118) || (re == -1120)
                || (re == -1122) || (re == -1123)
                || (re == -1124) || (re == -1127) 
                || (re == -1128) || (re == -1132)
                || (re == -1133) || (re == -1141)
                || (re == -1142) || (re == -1146) )));
        
		return re;
	}
	/**
	 * Reads the camera's alarm channels and, on result 0, appends one AlarmChannelInfo per entry
	 * of "channel_list" to the caller's list.
	 */
	public int RequestGetAlarmChannelList (String cam_id,List<AlarmChannelInfo> channel_list)
	{
		int tmpRetry = 3;
		int re;
		do
	    {
            String urlstring=getUserSysUrl() + "/camera_control/" + cam_id + "/" + "get_alarm_channel";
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
                
                try{
					response = mHttpClient.execute(request);
				}catch(IOException e){
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.execute(request);
				}
				
                
                if (200 != response.getStatusLine().getStatusCode())
                {
                    re = -10;
                }
                else
                {
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity); 
                    ValtaBexApplication.MyLog("e", "myu", "JsonResult " +JsonResult);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    re = jsonObject.getInt("result");
					if(re == 0)
					{
						// Read only on result 0; each entry must have channel_id, channel_title
						// and channel_desc, or the pass becomes -15.
						JSONArray tmp = jsonObject.getJSONArray("channel_list");
						
		                for (int i = 0; i < tmp.length() ; i++)
		                {
		                	AlarmChannelInfo info = new AlarmChannelInfo();
		                    info.setChannel_id(tmp.getJSONObject(i).getInt("channel_id"));
		                    info.setChannel_title (tmp.getJSONObject(i).getString("channel_title"));
		                    info.setChannel_desc(tmp.getJSONObject(i).getString("channel_desc"));
		                    // Appended in reply order; the list is not cleared here.
		                    channel_list.add(info);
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
            }finally{
                close(http_entity, request, response);
            }
            
            _ProcessResult(re);
            // Same budget as the other alarm channel calls.
            tmpRetry--;
            // on these errors, log in again and restart the retry count
            if ((re == -1113) || (re == -1114) || (re == -1116)
                    || (re == -1117))
            {
                try{
                    Thread.sleep(1000);
                }
                catch(Exception e){
                     
                }
                int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
                if(retValueLogin == 0)
                {
                    tmpRetry = 3;
                }
            }
        }while ((tmpRetry == 3)
                    || ((tmpRetry >= 0) &&((re == -10) || (re == -14)
	            || (re == -15)))
                    || ((tmpRetry >= 2) && ((re == -1111) || (re == -1112) 
                    || (re == -1118) || (re == -1120)
                    || (re == -1122) || (re == -1123)
                    || (re == -1124) || (re == -1127)
                    || (re == -1128) || (re == -1132)
                    || (re == -1133) || (re == -1141)
                    || (re == -1142) || (re == -1146) )));
        
		return re;
	}

    /**
     * Get Module Custom Information
     */
    public int RequestGetRFModuleCustomInfo(
            String cam_id,		                    // Camera ID
            Long ID,				                            // null means no RF module ID
            List<RFModuleCustomInfo> rf_module_custom_info_list	// RF Module Custom information list; cannot be null
    ) {
        // Reads custom information for the camera's RF modules, optionally for one module ID. On
        // result 0 each module is appended to the caller's list, its channel title is passed to
        // SystemParameterUtil, and its channel and module names are written into the local SQLite
        // database "db".
        String urlstring;
        // Starting value only; each caught path through a pass assigns its own code before the
        // loop test.
        int re = -10;
        int tmpRetry = 3;		//重试次数
        do {
            urlstring = getUserSysUrl() + "/camera_control/" + cam_id + "/get_rf_module_list";
            ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleCustomInfo " + urlstring);
            // A null ID means no query string; otherwise "?ID=" and the number, e.g. "?ID=42".
            if (null != ID) {
                urlstring += "?ID=" + ID;
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleCustomInfo " + urlstring);
            HttpGet request = new HttpGet(urlstring);
            CloseableHttpResponse response = null;
            HttpEntity http_entity = null;
            try {
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000)
                        .setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
                request.setConfig(requestConfig);

                try {
                    response = mHttpClient.execute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.execute(request);
                }

                // The non-200 body is logged with the camera ID; the code is -10.
                if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleCustomInfo JsonResult " + cam_id + " " + JsonResult);
                    re = -10;
                } else {
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);

                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleCustomInfo JsonResult " + cam_id + " " + JsonResult);
                    JSONObject jsonObject = new JSONObject(JsonResult);

                    re = jsonObject.getInt("result");
                    // Modules are processed only on result 0; the list and local stores are
                    // untouched otherwise.
                    if (0 == re) {
                        JSONArray module_list = jsonObject.getJSONArray("module_list");
                        for (int i =0 ; i < module_list.length(); i++) {
                            JSONObject tmp = module_list.getJSONObject(i);
                            RFModuleCustomInfo curInfo = new RFModuleCustomInfo();
                            curInfo.setID(tmp.getLong("id"));
                            curInfo.setModule_alias(tmp.getString("module_alias"));
                            curInfo.setModule_desc(tmp.getString("module_desc"));
                            curInfo.setCategory(tmp.getInt("category"));
                            curInfo.setModel(tmp.getString("model"));
                            curInfo.setChannel_id(tmp.getInt("channel_id"));
                            curInfo.setChannel_title(tmp.getString("channel_title"));
                            curInfo.setAlarm_method(tmp.getInt("alarm_method"));
                            // offline_alarm is optional: a missing key leaves the setter uncalled.
                            if (tmp.opt("offline_alarm") != null) {
                                curInfo.setOffline_alarm(tmp.getInt("offline_alarm"));
                            }
                            rf_module_custom_info_list.add(curInfo);

                            // Any failure while storing the sensor name is swallowed, so the
                            // database writes and the remaining modules still run.
                            try {
                                SystemParameterUtil.setSensorName(ValtaBexApplication.mContext, cam_id
                                        , curInfo.getID(), curInfo.getChannel_title());
                            } catch (Exception e1) {
                            }

                            // A new helper is created for every module, naming database "db" at
                            // version 22; it is opened for this module's two writes and closed
                            // before the next one.
                            dbHelper SQLHelper = new dbHelper(ValtaBexApplication.mContext, "db", null, 22);
                            SQLiteDatabase db = null;
                            try {
                                // Up to three attempts to open the database, the second and third
                                // each after a 100 ms pause; failures are swallowed.
                                db = SQLHelper.getWritableDatabase();
                            } catch(Exception e1){
                            }

                            if(null == db){
                                try{
                                    Thread.sleep(100);
                                    db = SQLHelper.getWritableDatabase();
                                }catch (Exception e1){}
                            }
                            if(null == db){
                                try{
                                    Thread.sleep(100);
                                    db = SQLHelper.getWritableDatabase();
                                }catch (Exception e1){}
                            }

                            // Writes the title twice: keyed by channel ID, and keyed by module ID
                            // together with its category.
                            SQLHelper.WriteChannelName(db, cam_id, curInfo.getChannel_id(), curInfo.getChannel_title());
                            SQLHelper.WriteChannelName2(db, cam_id, curInfo.getID(), curInfo.getChannel_title(), curInfo.getCategory());
                            // Closed before the next module, which opens its own helper again.
                            db.close();
                        }// endfor
                    }// end if if (0 == re)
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
                close(http_entity, request, response);
            }
            _ProcessResult(re);
            // Counter rules as elsewhere; a retried pass repeats the database writes for every
            // module it returns.
            tmpRetry--;
            if (re == -1113 || re == -1114 || re == -1116 || re == -1117) {
                try {
                    Thread.sleep(1 * 1000);
                } catch (Exception e) {
                }
                if (0 == RequestLogin(mUserID, mUserPass, mCountry)) {
                    tmpRetry = 3;
                }
            }
        }while( (tmpRetry == 3)
                ||(tmpRetry >= 0 &&( re == -10||re == -14||re == -15) )
                ||(tmpRetry >= 2 &&( re == -1111||re == -1112||re == -1118||re == -1120  ||re == -1122 ||
                re ==-1123||re == -1124||re == -1127||re == -1128||re == -1132 ||re == -1133||re == -1141||re == -1142
                ||re == -1146))
                );

        return re;
    }

    /**
     * Modify Module Custom Information
     */
    public int RequestModifyRFModuleCustomInfo(
            String cam_id,		                        // Camera ID
            RFModuleCustomInfo rf_module_custom_info	// RF Module Custom information; cannot be null
    ) {
        // Posts changed custom information for one RF module. channel_id is posted only when it is
        // 0 or more, and module_alias and module_desc only when non-null, while ID, alarm_method
        // and timestamp are always sent.
        String urlstring;
        int re = -10;
        int tmpRetry = 3;		//重试次数

        do {
            urlstring = getUserSysUrl() + "/" + "camera_control/" + cam_id + "/" + "update_rf_module_info";
            ValtaBexApplication.MyLog("mlog", "myu", "RequestModifyRFModuleCustomInfo " + urlstring + " info alarm_method" + rf_module_custom_info.getAlarm_method());
            HttpPost request = new HttpPost(urlstring);
            final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            Date d = new Date();
            params.add( new BasicNameValuePair("timestamp", Long.toString(d.getTime())));

            params.add(new BasicNameValuePair("ID", String.valueOf(rf_module_custom_info.getID())));
            // A negative channel ID means the channel is left out of the form.
            if (rf_module_custom_info.getChannel_id() >= 0) {
                params.add(new BasicNameValuePair("channel_id", String.valueOf(rf_module_custom_info.getChannel_id())));
            }
            if (rf_module_custom_info.getModule_alias() != null) {
                params.add(new BasicNameValuePair("module_alias", rf_module_custom_info.getModule_alias()));
            }
            if (rf_module_custom_info.getModule_desc() != null) {
                params.add(new BasicNameValuePair("module_desc", rf_module_custom_info.getModule_desc()));
            }
            params.add(new BasicNameValuePair("alarm_method", String.valueOf(rf_module_custom_info.getAlarm_method())));

            // Signed order: camera ID, module ID, channel ID, alias, description, alarm method,
            // timestamp. Omitted values are still signed as "null": camera "C1", ID 7, channel -1,
            // alias "Door", no description, method 2 at 1000 ms sign "C17nullDoornull21000".
            String msg = cam_id + String.valueOf(rf_module_custom_info.getID())
                    + ((rf_module_custom_info.getChannel_id() >= 0) ? String.valueOf(rf_module_custom_info.getChannel_id()) : (null))
                    + rf_module_custom_info.getModule_alias() + rf_module_custom_info.getModule_desc()
                    + String.valueOf(rf_module_custom_info.getAlarm_method()) + Long.toString(d.getTime());
            String sig;
            try {
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e1) {
                return -13;
            } catch (NoSuchAlgorithmException e1) {
                return -11;
            }
            params.add(new BasicNameValuePair("signature", sig));

            CloseableHttpResponse response = null;
            HttpEntity http_entity = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);

                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000)
                        .setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
                request.setConfig(requestConfig);

                try {
                    response = mHttpClient.execute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.execute(request);
                }

                if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                    re = -10;
                } else {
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
            } finally {
                close(http_entity, request, response);
            }
            _ProcessResult(re);
            // Counter handling as in the other module calls.
            tmpRetry--;
            if (re == -1113 || re == -1114 || re == -1116 || re == -1117) {
                try {
                    Thread.sleep(1 * 1000);
                } catch (Exception e) {
                }
                if (0 == RequestLogin(mUserID, mUserPass, mCountry)) {
                    tmpRetry = 3;
                }
            }
        }while( (tmpRetry == 3)
                ||(tmpRetry >= 0 &&( re == -10||re == -14||re == -15) )
                ||(tmpRetry >= 2 &&( re == -1111||re == -1112||re == -1118||re == -1120  ||re == -1122 ||
                re ==-1123||re == -1124||re == -1127||re == -1128||re == -1132 ||re == -1133||re == -1141||re == -1142
                ||re == -1146))
                );

        return re;
    }

    /**
     * Delete an alarm scene
     */
    public int RequestDelAlarmScene(
            int scene_id	// Alarm Scene ID
    ) {
        // Deletes an alarm scene by ID. The path sits under user_context rather than under a
        // camera, and the signed text has only the scene ID and the timestamp, e.g. scene 3 at
        // 1000 ms signs "31000".
        String urlstring;
        int re = -10;
        int tmpRetry = 3;		//重试次数

        do {
            // No device ID in the path; scenes are addressed by the session alone.
            urlstring = getUserSysUrl() + "/" + "camera_control" + "/" + "user_context" + "/" + "del_alarm_scene";
            HttpPost request = new HttpPost(urlstring);
            final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            Date d = new Date();
            params.add( new BasicNameValuePair("timestamp", Long.toString(d.getTime())));

            params.add(new BasicNameValuePair("scene_id", String.valueOf(scene_id)));

            // No camera or device ID is signed here.
            String msg = String.valueOf(scene_id) + Long.toString(d.getTime());
            String sig;
            try {
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e1) {
                return -13;
            } catch (NoSuchAlgorithmException e1) {
                return -11;
            }
            params.add(new BasicNameValuePair("signature", sig));

            CloseableHttpResponse response = null;
            HttpEntity http_entity = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);

                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000)
                        .setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
                request.setConfig(requestConfig);

                try {
                    response = mHttpClient.execute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e","myu","retry Request");
                    response = mHttpClient.execute(request);
                }

                if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                    re = -10;
                } else {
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
            } finally {
                close(http_entity, request, response);
            }
            _ProcessResult(re);
            // Same counter and re-login rules as the camera calls.
            tmpRetry--;
            if (re == -1113 || re == -1114 || re == -1116 || re == -1117) {
                try {
                    Thread.sleep(1 * 1000);
                } catch (Exception e) {
                }
                if (0 == RequestLogin(mUserID, mUserPass, mCountry)) {
                    tmpRetry = 3;
                }
            }
        }while( (tmpRetry == 3)
                ||(tmpRetry >= 0 &&( re == -10||re == -14||re == -15) )
                ||(tmpRetry >= 2 &&( re == -1111||re == -1112||re == -1118||re == -1120  ||re == -1122 ||
                re ==-1123||re == -1124||re == -1127||re == -1128||re == -1132 ||re == -1133||re == -1141||re == -1142
                ||re == -1146))
                );



        return re;
    }

    /**
     * Add an alarm scene
     */
    public int RequestAddAlarmScene(
            AlarmSceneInfo alarm_scene_info    // cannot be null
    ) {
        // Adds an alarm scene under user_context, posting alias, description and module status and
        // signing those three followed by the timestamp.
        String urlstring;
        int re = -10;
        int tmpRetry = 3;		//重试次数

        do {

            // Same user_context base as the delete and update scene calls.
            urlstring = getUserSysUrl() + "/" + "camera_control" + "/" + "user_context" + "/" + "add_alarm_scene";
            HttpPost request = new HttpPost(urlstring);
            final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            Date d = new Date();
            params.add( new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
            params.add(new BasicNameValuePair("scene_alias", alarm_scene_info.getScene_alias()));
            params.add(new BasicNameValuePair("scene_desc", alarm_scene_info.getScene_desc()));
            params.add(new BasicNameValuePair("module_status", alarm_scene_info.getModule_status()));

            // Example: alias "Night", description "All", module status "S" at 1000 ms sign
            // "NightAllS1000".
            String msg = alarm_scene_info.getScene_alias() + alarm_scene_info.getScene_desc()
                    + alarm_scene_info.getModule_status() + Long.toString(d.getTime());

            String sig;
            try {
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e1) {
                return -13;
            } catch (NoSuchAlgorithmException e1) {
                return -11;
            }
            params.add(new BasicNameValuePair("signature", sig));

            CloseableHttpResponse response = null;
            HttpEntity http_entity = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);

                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000)
                        .setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
                request.setConfig(requestConfig);

                try {
                    response = mHttpClient.execute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e","myu","retry Request");
                    response = mHttpClient.execute(request);
                }

                if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
                    re = -10;
                } else {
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
            } finally {
                close(http_entity, request, response);
            }
            _ProcessResult(re);
            // Counter rules as in the other scene calls.
            tmpRetry--;
            if (re == -1113 || re == -1114 || re == -1116 || re == -1117) {
                try {
                    Thread.sleep(1 * 1000);
                } catch (Exception e) {
                }
                if (0 == RequestLogin(mUserID, mUserPass, mCountry)) {
                    tmpRetry = 3;
                }
            }
        }while( (tmpRetry == 3)
                ||(tmpRetry >= 0 &&( re == -10||re == -14||re == -15) )
                ||(tmpRetry >= 2 &&( re == -1111||re == -1112||re == -1118||re == -1120  ||re == -1122 ||
                re ==-1123||re == -1124||re == -1127||re == -1128||re == -1132 ||re == -1133||re == -1141||re == -1142
                ||re == -1146))
                );



        return re;
    }
	
	/**
	 * Posts changes to an existing alarm scene. Null alias, description or module status are left
	 * out of the form but signed as "null", and the scene ID always leads the signed text.
	 */
	public int RequestUpdateAlarmScene(AlarmSceneInfo alarmScene) {
		int        ret;
		int      sig_ret;
		int      retry_cnt=3;
		do {
			// The format string places the current base URL before the fixed user_context path.
			String urlstring = String.format("%s" + "/camera_control/user_context/update_alarm_scene", getUserSysUrl());
			HttpPost request = new HttpPost(urlstring);

			List <BasicNameValuePair> params = new ArrayList <BasicNameValuePair>(); 
			Date d=new Date();
			params.add(new BasicNameValuePair("timestamp",Long.toString(d.getTime())));

			params.add(new BasicNameValuePair("scene_id", String.valueOf(alarmScene.getScene_id())));
			// Each optional field is posted only when non-null.
			if (alarmScene.getScene_alias() != null)
				params.add(new BasicNameValuePair("scene_alias", alarmScene.getScene_alias()));
			if (alarmScene.getScene_desc() != null)
				params.add(new BasicNameValuePair("scene_desc", alarmScene.getScene_desc()));
			if (alarmScene.getModule_status() != null)
				params.add(new BasicNameValuePair("module_status", alarmScene.getModule_status()));

			//计算签名
			String msg = String.valueOf(alarmScene.getScene_id())+alarmScene.getScene_alias()+alarmScene.getScene_desc()+alarmScene.getModule_status()+Long.toString(d.getTime());
			// Preset; the request code is set by every path once signing has succeeded.
			ret=-13;
			// sig_ret keeps signing failures apart from the request code: a nonzero value returns
			// at once with -13 or -11, skipping the retry loop.
			sig_ret = 0;
			try {
				String signature = _compute_signature(msg, mSecretKey.getBytes());
				params.add(new BasicNameValuePair("signature", signature)); // 签名
			} catch (InvalidKeyException e1) {
				sig_ret = -13;
			} catch (NoSuchAlgorithmException e1) {
				sig_ret = -11;
			}
			// Only a successful signature lets the pass go on to the request.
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
				close(http_entity, request, response);
			}
			_ProcessResult(ret);
			// Counter handling matches the other scene calls.
			retry_cnt -- ;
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
	 * Reads every alarm scene of the user and, on result 0, appends one AlarmSceneInfo per entry
	 * of "scene_list" to the caller's list.
	 */
	public int RequestGetAlarmSceneList(List<AlarmSceneInfo> list) {
		int      ret;
		int      retry_cnt=3;
		do{
			// No camera in the path; the list belongs to the logged-in user.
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
					// Entries are read only on result 0; each needs scene_id, scene_alias,
					// scene_desc and module_status.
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
			// Counter lowered after each pass; the loop test follows the same codes as elsewhere.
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
	 * Downloads the picture for an RF module model. A 200 reply is image bytes rather than JSON;
	 * its stream is decoded straight into a Bitmap that is appended to bitmaps.
	 */
	public int RequestRFModulePhoto(String model,List<Bitmap> bitmaps) {
		ValtaBexApplication.MyLog("e", "myu", "CheckSpeed RequestRFModulePhoto");
		int      retry_cnt=3;
		int      ret = 0;
		do{
			String urlstring = String.format(
					"%s" + "/camera_control/get_rf_module_photo",
					getUserSysUrl());
			// The model string is appended to the query as given.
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
				// A non-200 reply gives -10 and adds nothing to bitmaps.
				if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
					ret = -10;
				} else {
					http_entity = response.getEntity();

					InputStream is = http_entity.getContent();
					// BitmapFactory.decodeStream returns null for data it cannot decode, and that
					// null is still appended.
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
			// No JSON is parsed, so this method never sets -15; only -10, -12 and -14 are
			// assigned.
			_ProcessResult(ret);
			ValtaBexApplication.MyLog("mlog", "myu", "CheckSpeed RequestRFModulePhoto re" + ret);
			// Counter rules as elsewhere, applied to the codes above.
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
	 * Reads the device's ability flags for the given version string, passed as a query value.
	 * ptzflag, moduleFlag and localStoreFlag are required on any 200 reply; the other fields are
	 * copied only when present.
	 */
	public DeviceAbilityResult RequestDeviceAbility(String camId, String version) {
		DeviceAbilityResult result = new DeviceAbilityResult();
		int ret;
		int      retry_cnt=3;
		do{
			// The version string is appended to the query as given.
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
					// Read on every 200 reply whatever the result; any of these three missing
					// turns the pass into -15.
					result.setPTZFlag(jsonO.getInt("ptzflag"));
					result.setModuleFlag(jsonO.getInt("moduleFlag"));
					result.setLocalStoreFlag(jsonO.getInt("localStoreFlag"));
					// connectionQuality gates two more fields: when it is present, country is
					// required and a null or missing timeZone is stored as 0.0.
					if(jsonO.opt("connectionQuality")!=null){
						result.setConnectionQuality(jsonO.getInt("connectionQuality"));
						if(jsonO.isNull("timeZone"))
							result.setTimeZone(0.0);
						else
							result.setTimeZone(jsonO.getDouble("timeZone"));
						result.setCountry(jsonO.getString("country"));
					}
					// model, device_type and auto_timezone are each optional on their own.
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
		    // Records each pass's code; the object returned holds the last.
		    result.setResult(ret);
			// Same budget as the other GET calls.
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
	 * Reads the device's arm status and appends it, as a decimal string, to arm_status. The value
	 * is read on every 200 reply, whatever the result code.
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
					// If arm_status is missing the pass becomes -15 and is retried, even when
					// result was nonzero.
					int jsonArmStatus = jsonO.getInt("arm_status");
					// Example: an arm_status of 1 is appended as "1".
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
			// Counter lowered after each pass; session codes trigger a re-login below.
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
		// Enables or disables all modules of one channel. With shared_userid set, the call is made
		// for that user: user_id is posted and the HMAC key is compute_pass_secret(shared_passwd)
		// instead of the session key; otherwise the session key is used.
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

			// The channel is posted as decimal text and enable as "1" or "0".
			params.add(new BasicNameValuePair("channel", String.valueOf(channel)));
			params.add(new BasicNameValuePair("enable", enable ? "1" : "0"));
			// The user_id field appears only for the shared case.
			if(shared_userid!= null)
				params.add(new BasicNameValuePair("user_id", shared_userid));

			// 计算签名
			ret = -13;
			// 0 means signing succeeded; any other value is returned at once.
			sig_ret = 0;
			try {
				// Signed order is camera ID, enable flag, channel, timestamp, which differs from
				// the posted order: camera "C1" enabling channel 2 at 1000 ms signs "C1121000".
				String msg = cam_id + (enable ? "1" : "0") + String.valueOf(channel)
						+ Long.toString(d.getTime());
				String secretKey;
				if(shared_userid!= null)
				{
					// The shared password's Base64 SHA-1 text, which ends with the newline
					// Base64.DEFAULT adds, is used as the HMAC key, newline included.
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
			// Returns -13, -11 or -12 before any request is sent.
			if (0 != sig_ret) {
				return sig_ret;
			}

			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						"UTF-8");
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
			// Counter handling as in the other module calls.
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
     * Switches the offline alarm of one module on or off. The signed text is device ID, module ID,
     * the "1" or "0" flag and the timestamp: "D1", module 5, enabled, at 1000 ms sign "D1511000".
     */
    public int RequestSetOfflineAlarmSwitch(String DevID, long ModuleID, boolean enable) {
        int tmpRetry = 3;
        // Built once outside the loop; only the host part changes between passes.
        String actionBase = "/camera_control/" + DevID + "/";
        int re;
        do {
            String urlstring = getUserSysUrl() + actionBase + "enable_module_offline_alarm";
            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetOfflineAlarmSwitch " + urlstring + " " + DevID + " " + ModuleID + " " + enable);
            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            Date d = new Date();
            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
            // The module ID is a long, posted as its decimal text.
            params.add(new BasicNameValuePair("module_id", Long.toString(ModuleID)));
            params.add(new BasicNameValuePair("enable", enable ? "1" : "0"));
            re = -13;
            String sig;
            try {
                // DevID is a String, so + appends the module ID digits rather than adding numbers.
                String msg = DevID
                        + Long.toString(ModuleID)
                        + (enable ? "1" : "0")
                        + Long.toString(d.getTime());
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return re;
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
                        .setSocketTimeout(30000)//readtimeout
                        .setConnectTimeout(10000)//timeout
                        .setConnectionRequestTimeout(30000)//take connection from pool timeout
                        .build();
                request.setConfig(requestConfig);
                try {
                    response = mHttpClient.execute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.execute(request);
                }
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "JsonResult " + JsonResult);
                } else {
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetOfflineAlarmSwitch JsonResult " + JsonResult);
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
            } finally {
                close(http_entity, request, response);
            }
            _ProcessResult(re);
            // Counter lowered after each pass; successful re-login restarts it at 3.
            tmpRetry--;
            // session errors: log in again and restart the retry count
            if (re == -1113 || re == -1114 || re == -1116 || re == -1117) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
                if (retValueLogin == 0) {
                    tmpRetry = 3;
                }
            }
        } while (tmpRetry == 3
                || ((tmpRetry >= 0) && ((re == -10)
                || (re == -14)
                || (re == -15)
        ))
                || ((tmpRetry >= 2) && ((re == -1111)
                || (re == -1112)
                || (re == -1118)
                || (re == -1120)
                || (re == -1122)
                || (re == -1123)
                || (re == -1124)
                || (re == -1127)
                || (re == -1128)
                || (re == -1132)
                || (re == -1133)
                || (re == -1141)
                || (re == -1142)
                || (re == -1146))));
        return re;
    }

    /**
     * Posts country, timezone and an auto-timezone flag for the device. tzone is optional: a null
     * tzone is left out of the form and signed as "null". auto_tz is always posted but not part of
     * the signed text.
     */
    public int RequestSetDeviceCountAndTimeZone(String DevID, String country, Double tzone, int auto_timezone) {
        int tmpRetry = 3;
        String actionBase = "/camera_control/" + DevID + "/";
        int re;
        do {
            String urlstring = getUserSysUrl() + actionBase + "set_dev_country_tzone";
            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetDeviceCountAndTimeZone urlstring " + urlstring + " " + country + " " + tzone + " " + auto_timezone);

            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            Date d = new Date();
            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
            // country is always posted and always signed.
            params.add(new BasicNameValuePair("country", country));
            params.add(new BasicNameValuePair("auto_tz", String.valueOf(auto_timezone)));
            // Only a non-null tzone is posted, as Double text such as "8.0".
            if (tzone != null) {
                params.add(new BasicNameValuePair("tzone", String.valueOf(tzone)));
            }
            re = -13;
            String sig;
            try {
                // Signed order: device ID, timezone text, country, timestamp; tzone 8.0 and
                // country "XX" on "D1" at 1000 ms sign "D18.0XX1000".
                String msg = DevID
                        + (tzone != null ? String.valueOf(tzone) : tzone)
                        + country
                        + Long.toString(d.getTime());
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return re;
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
                        .setSocketTimeout(30000)//readtimeout
                        .setConnectTimeout(10000)//timeout
                        .setConnectionRequestTimeout(30000)//take connection from pool timeout
                        .build();
                request.setConfig(requestConfig);
                try {
                    response = mHttpClient.execute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.execute(request);
                }
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetDeviceCountAndTimeZone JsonResult " + JsonResult);
                } else {
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetDeviceCountAndTimeZone JsonResult " + JsonResult);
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
            } finally {
                close(http_entity, request, response);
            }
            _ProcessResult(re);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetDeviceCountAndTimeZone re " + re);
            // Same counter handling as the other device settings.
            tmpRetry--;
            // session errors: log in again and restart the retry count
            if (re == -1113 || re == -1114 || re == -1116 || re == -1117) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
                if (retValueLogin == 0) {
                    tmpRetry = 3;
                }
            }
        } while (tmpRetry == 3
                || ((tmpRetry >= 0) && ((re == -10)
                || (re == -14)
                || (re == -15)
        ))
                || ((tmpRetry >= 2) && ((re == -1111)
                || (re == -1112)
                || (re == -1118)
                || (re == -1120)
                || (re == -1122)
                || (re == -1123)
                || (re == -1124)
                || (re == -1127)
                || (re == -1128)
                || (re == -1132)
                || (re == -1133)
                || (re == -1141)
                || (re == -1142)
                || (re == -1146))));
        return re;
    }

    /**
     * Reads one page of alarm plans for a module, with module_id and offset as query values. On
     * result 0 a new list replaces r's plan list, and device_id and module_id are copied; offset
     * and total_number only when offset is present.
     */
    public int RequestGetRFModuleAlarmPlan(String DevID, long module_id, int offset, AlarmPlanResponse r) {
        int tmpRetry = 3;
        int re;
        do {
            String urlstring = getUserSysUrl() + "/camera_control/" + DevID + "/"
                    + "get_dev_alarm_plan"
                    + "?module_id=" + module_id;
            // Example query: module 5, offset 0 gives "?module_id=5&offset=0".
            urlstring += "&offset=" + offset;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleAlarmPlan urlstring" + urlstring);
            HttpGet request = new HttpGet(urlstring);
            CloseableHttpResponse response = null;
            HttpEntity http_entity = null;
            try {
                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(30000)//readtimeout
                        .setConnectTimeout(10000)//timeout
                        .setConnectionRequestTimeout(30000)//take connection from pool timeout
                        .build();
                request.setConfig(requestConfig);
                try {
                    response = mHttpClient.execute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.execute(request);
                }
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                } else {
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleAlarmPlan JsonResult" + JsonResult);
                    JSONObject jsonO = new JSONObject(JsonResult);
                    re = jsonO.getInt("result");
                    // r is changed only on result 0; otherwise it keeps earlier values.
                    if (re == 0) {
                        JSONArray arr = jsonO.getJSONArray("plan_list");
                        // A fresh list each time, so r never mixes plans from two passes.
                        List<AlarmPlan> l = new ArrayList<AlarmPlan>();
                        for (int i = 0; i < arr.length(); ++i) {
                            JSONObject tmp = arr.getJSONObject(i);
                            AlarmPlan info = new AlarmPlan();
                            info.setWeekDay(tmp.getInt("weekDay"));
                            info.setTime(tmp.getString("time"));
                            info.setOnOff(tmp.getInt("onOff"));
                            info.setPlanState(tmp.getInt("planState"));
                            info.setID(tmp.getInt("id"));
                            // An entry whose module_id is null or missing gets -1.
                            if (!tmp.isNull("module_id")) {
                                info.module_id = tmp.getLong("module_id");
                            } else {
                                info.module_id = -1;
                            }
                            l.add(info);
                        }

                        r.setDevice_id(jsonO.getString("device_id"));
                        r.setModule_id(jsonO.getLong("module_id"));
                        // offset present means the reply is paged, and total_number is then
                        // required.
                        if (jsonO.opt("offset") != null) {
                            r.setOffset(jsonO.getInt("offset"));
                            r.setTotal_number(jsonO.getInt("total_number"));
                        }
                        r.setPlan_list(l);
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
                close(http_entity, request, response);
            }
            _ProcessResult(re);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleAlarmPlan re" + re);
            // Counter rules as elsewhere.
            tmpRetry--;
            // session errors: log in again and restart the retry count
            if (re == -1113 || re == -1114 || re == -1116 || re == -1117) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
                if (retValueLogin == 0) {
                    tmpRetry = 3;
                }
            }
        } while (tmpRetry == 3
                || ((tmpRetry >= 0) && ((re == -10)
                || (re == -14)
                || (re == -15)
        ))
                || ((tmpRetry >= 2) && ((re == -1111)
                || (re == -1112)
                || (re == -1118)
                || (re == -1120)
                || (re == -1122)
                || (re == -1123)
                || (re == -1124)
                || (re == -1127)
                || (re == -1128)
                || (re == -1132)
                || (re == -1133)
                || (re == -1141)
                || (re == -1142)
                || (re == -1146))));
        return re;
    }

    /**
     * Posts one alarm plan entry for a module together with an op_flag. Signed order: device ID,
     * module ID, plan ID, weekday, time, on/off, plan state, op_flag, timestamp, which is not the
     * order of the form fields.
     */
    public int RequestSetRFModuleAlarmPlan(String DevID, long module_id, AlarmPlan p, int op_flag) {
        int tmpRetry = 3;
        String actionBase = "/camera_control/" + DevID + "/";
        int re;
        do {
            String urlstring = getUserSysUrl() + actionBase + "set_dev_alarm_plan";
            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetRFModuleAlarmPlan " + urlstring);
            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            Date d = new Date();
            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
            // Values come from p, which must be non-null; its time is a string posted and signed
            // as is.
            params.add(new BasicNameValuePair("WeekDay", String.valueOf(p.getWeekDay())));
            params.add(new BasicNameValuePair("Time", p.getTime()));
            params.add(new BasicNameValuePair("OnOff", String.valueOf(p.getOnOff())));
            params.add(new BasicNameValuePair("PlanState", String.valueOf(p.getPlanState())));
            params.add(new BasicNameValuePair("op_flag", String.valueOf(op_flag)));
            params.add(new BasicNameValuePair("ID", String.valueOf(p.getID())));
            params.add(new BasicNameValuePair("module_id", String.valueOf(module_id)));
            re = -13;
            String sig;
            try {
                // module_id is a long, but DevID is a String in front of it, so + concatenates its
                // digits rather than adding.
                String msg = DevID
                        + module_id
                        + String.valueOf(p.getID())
                        + String.valueOf(p.getWeekDay())
                        + p.getTime()
                        + String.valueOf(p.getOnOff())
                        + String.valueOf(p.getPlanState())
                        + String.valueOf(op_flag)
                        + Long.toString(d.getTime());
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return re;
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
                        .setSocketTimeout(30000)//readtimeout
                        .setConnectTimeout(10000)//timeout
                        .setConnectionRequestTimeout(30000)//take connection from pool timeout
                        .build();
                request.setConfig(requestConfig);
                try {
                    response = mHttpClient.execute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.execute(request);
                }
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "JsonResult " + JsonResult);
                } else {
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetOfflineAlarmSwitch JsonResult " + JsonResult);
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
            } finally {
                close(http_entity, request, response);
            }
            _ProcessResult(re);
            // Counter lowered after each pass; same restart on successful re-login.
            tmpRetry--;
            // session errors: log in again and restart the retry count
            if (re == -1113 || re == -1114 || re == -1116 || re == -1117) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
                if (retValueLogin == 0) {
                    tmpRetry = 3;
                }
            }
        } while (tmpRetry == 3
                || ((tmpRetry >= 0) && ((re == -10)
                || (re == -14)
                || (re == -15)
        ))
                || ((tmpRetry >= 2) && ((re == -1111)
                || (re == -1112)
                || (re == -1118)
                || (re == -1120)
                || (re == -1122)
                || (re == -1123)
                || (re == -1124)
                || (re == -1127)
                || (re == -1128)
                || (re == -1132)
                || (re == -1133)
                || (re == -1141)
                || (re == -1142)
                || (re == -1146))));
        return re;
    }

    /**
     * Sets the jq type and jq other text of one module. The signed text is device ID, module ID,
     * jq type, jqOther and timestamp; a null jqOther is signed as "null".
     */
    public int RequestSetRFModuleJQType(String DevID, long module_id, int jq_type, String jqOther) {
        int tmpRetry = 3;
        String actionBase = "/camera_control/" + DevID + "/";
        int re;
        do {
            String urlstring = getUserSysUrl() + actionBase + "set_module_jq_type";
            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetRFModuleJQType " + urlstring);
            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            Date d = new Date();
            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
            // The device ID is posted in the form as well as in the path.
            params.add(new BasicNameValuePair("dev_id", String.valueOf(DevID)));
            params.add(new BasicNameValuePair("jq_type", String.valueOf(jq_type)));
            // jqOther is posted as given.
            params.add(new BasicNameValuePair("module_jq_other", jqOther));
            params.add(new BasicNameValuePair("module_id", String.valueOf(module_id)));
            re = -13;
            String sig;
            try {
                // Example: "D1", module 5, type 2, jqOther "x" at 1000 ms sign "D152x1000".
                String msg = DevID
                        + module_id
                        + String.valueOf(jq_type)
                        + jqOther
                        + Long.toString(d.getTime());
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return re;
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
                        .setSocketTimeout(30000)//readtimeout
                        .setConnectTimeout(10000)//timeout
                        .setConnectionRequestTimeout(30000)//take connection from pool timeout
                        .build();
                request.setConfig(requestConfig);
                try {
                    response = mHttpClient.execute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.execute(request);
                }
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetRFModuleJQType JsonResult " + JsonResult);
                } else {
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetRFModuleJQType JsonResult " + JsonResult);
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
            } finally {
                close(http_entity, request, response);
            }
            _ProcessResult(re);
            // Counter handling as in the other module calls.
            tmpRetry--;
            // session errors: log in again and restart the retry count
            if (re == -1113 || re == -1114 || re == -1116 || re == -1117) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
                if (retValueLogin == 0) {
                    tmpRetry = 3;
                }
            }
        } while (tmpRetry == 3
                || ((tmpRetry >= 0) && ((re == -10)
                || (re == -14)
                || (re == -15)
        ))
                || ((tmpRetry >= 2) && ((re == -1111)
                || (re == -1112)
                || (re == -1118)
                || (re == -1120)
                || (re == -1122)
                || (re == -1123)
                || (re == -1124)
                || (re == -1127)
                || (re == -1128)
                || (re == -1132)
                || (re == -1133)
                || (re == -1141)
                || (re == -1142)
                || (re == -1146))));
        return re;
    }

	
	/**
	 * Reads the status string of one module of a camera. Callers asking for the same camera and
	 * module at the same time share one GET through listRequest2, using the same owner-and-waiter
	 * scheme as the RF module list read but keyed by module ID.
	 */
	public int RequestGetRFModuleStatus(String cam_id,long module_id,List<String> moduleStatusList)
	{
	    int re = 0;
		int tmpRetry=3;
		do{
		// The module ID goes into the query, e.g. "?module_id=5".
		String urlstring=  getUserSysUrl()+"/camera_control/" +cam_id+"/"+ "get_module_status" +"?module_id="+module_id ;

		ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus urlstring"+urlstring);
		// 1 means this call waits on another caller's fetch; 0 means it owns the fetch.
		int isAlreadyRequest=0;
		ValtaBexApplication.MyLog("mlog", "myu","RequestGetRFModuleStatus check request "+cam_id+" "+module_id);
		// Join or own in one locked step: an existing record gets its count raised; otherwise a
		// pending record with status -1 and count 0 is added.
		synchronized(listRequest2)
		{
		for(int i=0;i<listRequest2.size();i++)
		{
			if(listRequest2.get(i).cameraID.equals(cam_id) && listRequest2.get(i).module_id==module_id)
			{
				isAlreadyRequest=1;
				listRequest2.get(i).count++;
				break;
			}
		}
		// Becoming owner: this call sends the GET and later publishes the outcome.
		if(isAlreadyRequest==0)
		{
			GetRFModuleStatusRequest tmpResult=new GetRFModuleStatusRequest();
			tmpResult.cameraID=cam_id;
			tmpResult.module_id=module_id;
			tmpResult.status=-1;
			tmpResult.count=0;
			listRequest2.add(tmpResult);
			ValtaBexApplication.MyLog("mlog", "myu","RequestGetRFModuleStatus add request "+cam_id+" "+module_id);
		}
		}
		ValtaBexApplication.MyLog("mlog", "myu","RequestGetRFModuleStatus isAlreadyRequest "+cam_id+" "+module_id+" "+isAlreadyRequest);
		
		// Waiter path: no HTTP request and no call to _ProcessResult.
		if(isAlreadyRequest==1)
		{
			// another call is already fetching this module: wait for its result
			ValtaBexApplication.MyLog("mlog", "myu","RequestGetRFModuleStatus duplicate request "+cam_id+" "+module_id);
			int statusTmp=-1;
			int reTmp = -1;
			String jsonResultTmp="";
			int responseStatusTmp=-1;
			// Polls every 100 ms until the owner's record reaches status 0, taking the lock only
			// while scanning.
			while(statusTmp!=0)
			{
				synchronized(listRequest2)
				{
				for(int i=0;i<listRequest2.size();i++)
				{
					if(listRequest2.get(i).cameraID.equals(cam_id) && listRequest2.get(i).module_id==module_id)
					{
						if(listRequest2.get(i).status==0)
						{
							statusTmp=0;
							reTmp=listRequest2.get(i).result;
							jsonResultTmp=listRequest2.get(i).jsonResult;
							responseStatusTmp=listRequest2.get(i).responseStatus;
							break;
						}
					}
				}
				}
				if(statusTmp==0)
				{
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			ValtaBexApplication.MyLog("mlog", "myu","RequestGetRFModuleStatus duplicate request wait completed "+cam_id+" "+module_id+" "+statusTmp);
			// Always true once the wait loop has exited.
			if(statusTmp==0)
			{
				ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus reTmp "+cam_id+" "+module_id+" "+reTmp);
				ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus jsonResultTmp "+cam_id+" "+module_id+" "+jsonResultTmp);
				ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus responseStatusTmp "+cam_id+" "+module_id+" "+responseStatusTmp);
					
				// The stored code is taken first; a stored 200 reply then overrides it with the
				// result parsed from the body.
				re=reTmp;
				// Only a 200 reply is parsed again; on result 0 the status string goes into this
				// caller's list.
				if(200 == responseStatusTmp)
				{
					try{
						
						JSONObject jsonO = new JSONObject(jsonResultTmp);
						re = jsonO.getInt("result");
						if(re==0)
						{
							moduleStatusList.add(jsonO.getString("status"));
						}
						}
						catch(JSONException e)
						{
							e.printStackTrace();
							re = -15;
						}
				}
			}
			
		}
		else
		{

			// Owner path: sends the GET and publishes the outcome.
			ValtaBexApplication.MyLog("mlog", "myu","RequestGetRFModuleStatus NO duplicate request "+cam_id+" "+module_id);
			
			HttpGet request = new HttpGet(urlstring);

			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
	try {
		// both get and post time out
		RequestConfig requestConfig = RequestConfig.custom()
				.setSocketTimeout(30000).setConnectTimeout(10000)
				.setConnectionRequestTimeout(30000).build();

		request.setConfig(requestConfig);
		try {
			response = mHttpClient.execute(request);
		} catch (IOException e) {
			ValtaBexApplication.MyLog("mlog", "myu","retry Request");
			response = mHttpClient.execute(request);
		}
		
		ValtaBexApplication.MyLog("mlog", "myu","response.getStatusLine().getStatusCode() "+response.getStatusLine().getStatusCode());
		if(200 != response.getStatusLine().getStatusCode())
		{
			// A non-200 status: the body is read and published along with the real status.
			re=-10;
			http_entity = response.getEntity();
			
			String JsonResult = EntityUtils.toString(http_entity);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus JsonResult "+cam_id+" "+module_id+" "+JsonResult);
			// Published so waiters stop polling and take -10.
			synchronized(listRequest2)
			{
			for(int i=0;i<listRequest2.size();i++)
			{
				if(listRequest2.get(i).cameraID.equals(cam_id) && listRequest2.get(i).module_id==module_id)
				{
					ValtaBexApplication.MyLog("mlog", "myu","RequestGetRFModuleStatus update request result1 "+cam_id+" "+module_id );
					listRequest2.get(i).result=re;
					listRequest2.get(i).jsonResult=JsonResult;
					listRequest2.get(i).responseStatus=response.getStatusLine().getStatusCode();
					listRequest2.get(i).status=0;
					break;
				}
			}
			}
		}
		else
		{
		http_entity = response.getEntity();
		String JsonResult = EntityUtils.toString(http_entity);
			JSONObject jsonObject = new JSONObject(JsonResult);
			re = jsonObject.getInt("result");
			ValtaBexApplication.MyLog("mlog", "myu","RequestGetRFModuleStatus JsonResult "+cam_id+" "+module_id+" "+JsonResult);
			// The owner publishes before appending to its own list, so waiters are released even
			// if reading "status" below fails.
			synchronized(listRequest2)
			{
			for(int i=0;i<listRequest2.size();i++)
			{
				if(listRequest2.get(i).cameraID.equals(cam_id) && listRequest2.get(i).module_id==module_id)
				{
					ValtaBexApplication.MyLog("mlog", "myu","RequestGetRFModuleList update request result2 "+cam_id+" "+module_id );
					listRequest2.get(i).result=re;
					listRequest2.get(i).jsonResult=JsonResult;
					listRequest2.get(i).responseStatus=200;
					listRequest2.get(i).status=0;
					break;
				}
			}
			}
			// The status string is added only on result 0.
			if(re==0)
			{
				moduleStatusList.add(jsonObject.getString("status"));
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
		close(http_entity, request, response);
	}
	// process status code
	_ProcessResult(re);
		
		}
		// Same exit bookkeeping as the list call: a waiter lowers count, and the caller that sees
		// count at 0 or below removes the record.
		synchronized(listRequest2)
		{
		for(int i=0;i<listRequest2.size();i++)
		{
			if(listRequest2.get(i).cameraID.equals(cam_id) && listRequest2.get(i).module_id==module_id)
			{
				
				if(isAlreadyRequest==1)
				{
					listRequest2.get(i).count--;
				}
				ValtaBexApplication.MyLog("mlog", "myu","RequestGetRFModuleStatus count "+cam_id+" "+module_id+" "+isAlreadyRequest+" "+listRequest2.get(i).count );
				// A count at 0 or below means no other caller still waits on this record.
				if(listRequest2.get(i).count<=0)
				{
					listRequest2.remove(i);
					ValtaBexApplication.MyLog("mlog", "myu","RequestGetRFModuleStatus remove "+cam_id+" "+module_id+" "+isAlreadyRequest );
				}
				break;
			}
		}
		}
		// A retried pass goes through the join-or-own step again.
		tmpRetry--;
		if(re==-1113 || re == -1114 || re == -1116 || re == -1117)
		{
			try{Thread.sleep(1000);}catch(Exception e){}
			int retValueLogin = RequestLogin( mUserID,  mUserPass,  mCountry);
			if(retValueLogin==0)
				tmpRetry=3;
		}
		}while(tmpRetry==3 || (tmpRetry>=0 && (re == -10 || re == -14 || re == -15)) || (tmpRetry>=2 && (re == -1111 || re == -1112 || re == -1118 || re == -1120 || re == -1122 || re == -1123 || re == -1124 || re == -1127 || re == -1128 || re == -1132 || re == -1133 || re == -1141 || re == -1142 || re == -1146)));

		return re;
	}


	/**
	 * Lists the cameras associated with a device; on result 0 each string of the "cameraID" array
	 * is appended to camera_list. No immediate resend on an I/O failure in this method.
	 */
	public int RequestGetDeviceAssociateCamera(String device_id,List<String> camera_list)
	{
		int re;
		int tmpRetry=3;
		do{
		String urlstring=getUserSysUrl()+"/camera_control/" +device_id+"/"+ "get_associate_camera";

		ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceAssociateCamera urlstring"+urlstring);

		HttpGet request = new HttpGet(urlstring);

		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			// both get and post time out
			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(10000)
					.setConnectionRequestTimeout(30000).build();

			request.setConfig(requestConfig);

			// Executed once per pass; an I/O failure goes straight to -14 and the outer loop.
			response = mHttpClient.execute(request);
			
			if(200 != response.getStatusLine().getStatusCode())
			{
				re = -10;
			}
			else
			{
			http_entity = response.getEntity();
			
			String JsonResult = EntityUtils.toString(http_entity);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceAssociateCamera JsonResult"+JsonResult);
				JSONObject jsonO = new JSONObject(JsonResult);
				re = jsonO.getInt("result");
				// The array is read only on result 0.
				if(re==0)
				{
					JSONArray arr=jsonO.getJSONArray("cameraID");
					for(int i=0;i<arr.length();i++)
					{
						String tmp=arr.getString(i);
						camera_list.add(tmp);
						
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
		} finally {
			close(http_entity, request, response);
		}
		// process status code
		_ProcessResult(re);
		ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleAlarmPlan re"+re);
		// Counter rules as elsewhere.
		tmpRetry--;
		if(re==-1113 || re == -1114 || re == -1116 || re == -1117)
		{
			// try login again
			try{Thread.sleep(1000);}catch(Exception e){}
			int retValueLogin = RequestLogin( mUserID,  mUserPass,  mCountry);
			if(retValueLogin==0)
				tmpRetry=3;
		}
		
		}while(tmpRetry==3 || (tmpRetry>=0 && (re == -10 || re == -14 || re == -15)) || (tmpRetry>=2 && (re == -1111 || re == -1112 || re == -1118 || re == -1120 || re == -1122 || re == -1123 || re == -1124 || re == -1127 || re == -1128 || re == -1132 || re == -1133 || re == -1141 || re == -1142 || re == -1146)));

		return re;
	}
	/**
	 * Adds or removes an association between a device and a camera: op 0 posts to
	 * del_associate_camera, any other op to add_associate_camera. Both sign device ID, camera ID
	 * and timestamp.
	 */
	public int RequestCtrlDeviceAssociateCamera(String device_id,String camera_id,int op,String cam_key)
	{
		int re;
		int tmpRetry=3;
		
		do{
		String urlstring=getUserSysUrl()+"/camera_control/" +device_id+"/";

		ValtaBexApplication.MyLog("mlog", "myu", "RequestCtrlDeviceAssociateCamera urlstring "+urlstring);

		// Only 0 selects deletion; every other op value adds.
		if(op == 0)
		{
			urlstring += "del_associate_camera";
		}
		else
		{
			urlstring += "add_associate_camera";
		}
		HttpPost request = new HttpPost(urlstring);

		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		Date d = new Date();
		params.add(new BasicNameValuePair("timestamp", Long.toString(d
				.getTime())));
		params.add(new BasicNameValuePair("camera_id", camera_id));
		// Example signed text: device "D1", camera "C1" at 1000 ms give "D1C11000".
		try 
		{
			String msg=device_id+camera_id+Long.toString(d.getTime());
			String sig=null;
			// removing signs with the account key, adding with the camera key
			if(op == 0)
			{
				sig=_compute_signature(msg, mSecretKey.getBytes());
			}
			else
			{
				// cam_key must be non-null when op is not 0, since getBytes is called on it.
				sig=_compute_signature(msg, cam_key.getBytes());
			}
			params.add(new BasicNameValuePair("signature", sig));
		} catch (InvalidKeyException e) {
			return -13;
		} catch (NoSuchAlgorithmException e) {
			return -11;
		}
		
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					params, "UTF-8");

			request.setEntity(entity);

			// both get and post time out
			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(10000)
					.setConnectionRequestTimeout(30000).build();

			request.setConfig(requestConfig);

			
			
			// Executed once per pass, without the immediate resend used elsewhere.
			response = mHttpClient.execute(request);
			
			if(200 != response.getStatusLine().getStatusCode())
			{
				re=-10;
				http_entity = response.getEntity();
				
				String JsonResult = EntityUtils.toString(http_entity);
				ValtaBexApplication.MyLog("mlog", "myu", "RequestCtrlDeviceAssociateCamera JsonResult "+JsonResult);
			}
			else
			{
			http_entity = response.getEntity();

			String JsonResult = EntityUtils.toString(http_entity);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestCtrlDeviceAssociateCamera JsonResult "+JsonResult);
			JSONObject jsonO = new JSONObject(JsonResult);
			re = jsonO.getInt("result");
			}

		} 
		catch (UnsupportedEncodingException e) {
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
			close(http_entity, request, response);
		}
		// process status code
		_ProcessResult(re);

		// Counter lowered after each pass; re-login on session codes.
		tmpRetry--;
		if(re==-1113 || re == -1114 || re == -1116 || re == -1117)
		{
			// try login again
			try{Thread.sleep(1000);}catch(Exception e){}
			int retValue2 = RequestLogin( mUserID,  mUserPass,  mCountry);
			if(retValue2==0)
				tmpRetry=3;
		}
		
		}while(tmpRetry==3 || (tmpRetry>=0 && (re == -10 || re == -14 || re == -15)) || (tmpRetry>=2 && (re == -1111 || re == -1112 || re == -1118 || re == -1120 || re == -1122 || re == -1123 || re == -1124 || re == -1127 || re == -1128 || re == -1132 || re == -1133 || re == -1141 || re == -1142 || re == -1146)));
		return re;
	}


	/**
	 * 返回值：
	 * 		0：成功
	 * 		<0：失败
	 */
	public int RequestSetAlarmDelay(String device_id, long module_id, int enable, int delay_time) {
		// Posts the delay setting of one module, signed as device ID, module ID, enable, delay
		// time and timestamp.
		int re;

		// When isDisableUnsupportedFunction is 1 the call reports success without contacting the
		// server.
		if (AccountNewMainActivity.isDisableUnsupportedFunction == 1) {
			return 0;
		}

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
				// Example: "D1", module 5, enable 1, delay 30 at 1000 ms sign "D151301000".
				String strToBeSign = device_id + module_id + String.valueOf(enable) + String.valueOf(delay_time) + Long.toString(d.getTime());

				sig = this._compute_signature(strToBeSign, this.mSecretKey.getBytes());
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
				this.close(http_entity, request, response);
			}

			this._ProcessResult(re);

			// Counter handling as in the other module settings.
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
	public int RequestGetAlarmDelay(String device_id, long module_id, List<SensorAlarmDelay> l) {
		// Reads a module's delay setting; on result 0 one SensorAlarmDelay built from the reply is
		// appended to l.
		int re;

		// With isDisableUnsupportedFunction set to 1 this returns 0 and l stays untouched.
		if (AccountNewMainActivity.isDisableUnsupportedFunction == 1) {
			return 0;
		}

		int tmpRetry = 3;
		do {
			String urlstring = this.getUserSysUrl() + "/camera_control/" + device_id + "/get_alarm_delay";
			// The module ID travels as a query value.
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
				// Executed once per pass; no immediate resend here.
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

					// Device ID, module ID, enable_delay and delay_time are all required on result
					// 0.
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

			ValtaBexApplication.MyLog("mlog","myu", "RequestGetRFModuleAlarmPlan re"+re);

			// Counter rules as elsewhere.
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
		// Posts the action text for a module, signed as device ID, module ID, action and
		// timestamp.
		int re;

		// Short-circuits to 0 when unsupported functions are disabled.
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
				// Example: "D1", module 5, action "a" at 1000 ms sign "D15a1000".
				String strToBeSign = device_id + module_id + action + Long.toString(d.getTime());
				// Without a session key the signature field is posted empty instead of the call
				// failing.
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

			// Counter handling as in the delay setting call.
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
		// Reads a module's action; on result 0 one SensorAction built from device_id, module_id
		// and action is appended to l.
		int re;

		if (AccountNewMainActivity.isDisableUnsupportedFunction == 1) {
			return 0;
		}

		// Short-circuits to 0 with l untouched when unsupported functions are disabled.
		int tmpRetry = 3;
		do {
			String urlstring = this.getUserSysUrl() + "/camera_control/" + device_id + "/" + "get_sensor_action";
			// The module ID goes into the query.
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
				// Executed once per pass without an immediate resend.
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

					// All three fields are required on result 0.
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

			ValtaBexApplication.MyLog("mlog","myu", "RequestGetRFModuleAlarmPlan re" + re);

			// Counter rules as elsewhere.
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

	public int RequestGetSensorAllConfigure(String device_id, long module_id, List<RFModuleInfo> l)
	{
		// Reads the full configuration of one module and, on result 0, appends one RFModuleInfo
		// built from the top-level reply fields to l, using the same field names as the entries of
		// the RF module list.
		int re;
		int tmpRetry = 3;
		do {
			// The module ID is added as "?module_id=" plus its digits.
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
				// Executed once per pass; no immediate resend.
				response = mHttpClient.execute(request);

				if (200 != response.getStatusLine().getStatusCode()) {  //服务器返回错误
					re = -10;
				} else {
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					JSONObject jsonO = new JSONObject(JsonResult);
					re = jsonO.getInt("result");
					// Required fields are read first; ptztrack, delay and plan follow only when
					// present.
					if (re == 0) {
						RFModuleInfo info = new RFModuleInfo();
						info.setAlarmVoice(jsonO.getInt("alarmVoice"));
						info.setChannel(jsonO.getInt("channel"));
						info.setEmail(jsonO.getInt("email"));
						info.setEnable(jsonO.getInt("enable"));
						info.setID(jsonO.getLong("id"));
						info.setOnOff(jsonO.getInt("onOff"));
						info.setRecord(jsonO.getInt("record"));
						info.setCategory(jsonO.getInt("type"));
						info.setModel(jsonO.getString("model"));

						// The ptztrack object, when present, must contain enable, x and y.
						if (jsonO.opt("ptztrack") != null) {
							RFModuleInfo.PTZTrack ptztrack = new RFModuleInfo.PTZTrack();
							ptztrack.setEnable(jsonO.getJSONObject("ptztrack").getInt("enable"));
							ptztrack.setX(jsonO.getJSONObject("ptztrack").getInt("x"));
							ptztrack.setY(jsonO.getJSONObject("ptztrack").getInt("y"));
							info.setPtztrack(ptztrack);
						}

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

			// Counter lowered after each pass; session codes trigger a re-login.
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
		// Queries a device's operation log, optionally for one module and a time range and request
		// type, and on result 0 appends one DeviceOperationLog per entry of "log_list" to l.
		int re = 0;
		int tmpRetry = 3;
		do{
			String urlstring = getUserSysUrl() + "/camera_control/get_device_op_log";
	    // "?t" opens the query when no module filter is given, so later parameters can always
	    // begin with "&". Example: module_id -1, no dates, req_type 3, device "D1" give
	    // "?t&request_type=3&device_id=D1".
	    urlstring += (module_id != -1)? "?module_id="+module_id : "?t";
	    // Times are sent in whole seconds: a Date at 90500 ms becomes time_from=90.
	    urlstring += (from != null)? "&time_from="+from.getTime()/1000 : "";
	    if(from != null)
				ValtaBexApplication.MyLog("e", "myu", "RequestQueryDeviceOperationLog from"+from.toLocaleString());
			urlstring += (to != null)? "&time_to="+to.getTime()/1000 : "";
			if(to != null)
				ValtaBexApplication.MyLog("e", "myu", "RequestQueryDeviceOperationLog to"+to.toLocaleString());
			// req_type is added only when non-null.
			urlstring += (req_type != null)? "&request_type="+req_type : "";
			// The device ID always closes the query.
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
			  // Executed once per pass without an immediate resend.
			  response = mHttpClient.execute(request);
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
							// The op times are passed to Date(long), which reads them as
							// milliseconds since the epoch.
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
				close(http_entity, request, response);
			}
			_ProcessResult(re);
			// Counter lowered after each pass.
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
				// continue in a do-while jumps to the loop condition, so it behaves the same as
				// reaching the end of the body.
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
		// Reads the disarm PIN of the device and adds it to pin on result 0. This GET is not
		// signed.
		int re = 0;
		int tmpRetry = 3;
		do{
		// The device ID is placed in the path as given.
		String urlstring = getUserSysUrl() + "/camera_control/" + device_id + "/get_disarm_pin";
		HttpGet request = new HttpGet(urlstring);	
		/* 设置参数，发出请求并获得返回数据 */
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;

		try{
			/* 读取请求到的经JSON编码后的字符串，生成JSONObject */
			RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
  	  request.setConfig(requestConfig);      
			  // Executed once per pass without an immediate resend.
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
					// Only result 0 adds the PIN.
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
			// Counter rules as elsewhere.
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
				// Goes to the loop condition, same as falling through.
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
		// Posts a new disarm PIN, signed as device ID, PIN and timestamp.
		int re = 0;
		int tmpRetry = 3;
		do{
		String urlstring = getUserSysUrl() + "/camera_control/"+device_id+"/"+"set_disarm_pin";
		HttpPost  request = new HttpPost (urlstring);
		// 建立一个NameValuePair数组，用于存储欲传送的参数
		List<BasicNameValuePair> params=new ArrayList<>();
		Date d = new Date();
		params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
		// The PIN is posted as given.
		params.add(new BasicNameValuePair("pin", pin));

    try {
			// Example: "D1", PIN "1234" at 1000 ms sign "D112341000".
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
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8"); 
		request.setEntity(entity); 
		RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
	  request.setConfig(requestConfig);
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
			// Counter lowered after each pass; re-login on session codes.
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
		// Reads the device's external storage information; on result 0 one
		// DevExternalStorageResult is appended to l.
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
					// Only result 0 builds an entry.
					if(re == 0)
					{
						DevExternalStorageResult tmpResult = new DevExternalStorageResult();
						// result is copied into the entry as well, so it reads 0 there.
						tmpResult.result = jsonO.getInt("result");
						tmpResult.LocalStoreStatus = jsonO.getInt("localStoreStatus");
						tmpResult.TotalSize = jsonO.getLong("totalSize");
						tmpResult.FreeSize = jsonO.getLong("freeSize");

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
			// Counter rules as elsewhere.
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
		// Rebuilds the contact list as JSON on every pass and posts it as configure_detail, signed
		// as device ID, that JSON text and timestamp. JSON building happens outside any catch, so
		// a JSONException there leaves through the throws clause.
		int re = 0;
		int tmpRetry = 3;

		do{
		// Everything below is rebuilt on each pass from the phone list.
		String urlstring = getUserSysUrl() + "/camera_control/"+device_id+"/"+"set_alarm_phone";
		JSONObject obj = new JSONObject();
		JSONArray arr = new JSONArray();	
		int i = 0;
		// Each contact becomes an object with auto_answer, make_call, make_sms and phone_number.
		for(AlarmPhoneContext c : phone){
			JSONObject tmp = new JSONObject();
			tmp.put("auto_answer", c.getAuto_answer());
			tmp.put("make_call", c.getMake_call());
			tmp.put("make_sms", c.getMake_sms());
			// An empty number is sent as the text "null", which RequestGetAlarmPhone turns back
			// into an empty string; getPhone_number must be non-null since length is called on it.
			if(c.getPhone_number().length() == 0){
				tmp.put("phone_number", "null");
			}else{
				tmp.put("phone_number", c.getPhone_number());
			}			
			// Indexes run from 0, so two contacts give {"phone":[{...},{...}]}.
			arr.put(i++, tmp);
		}		
		obj.put("phone", arr);
		
		// The same text is posted and signed.
		String configure_detail = obj.toString();
		HttpPost  request = new HttpPost (urlstring);
		List<BasicNameValuePair> params=new ArrayList<>();
		Date d = new Date();
		params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
		params.add(new BasicNameValuePair("configure_detail", configure_detail));

    try {
			// Example: device "D1", JSON J at 1000 ms sign "D1" followed by J and "1000".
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
			// Counter lowered after each pass.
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
				// Behaves the same as reaching the end of the body.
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
		// Reads the alarm contacts of the device and, on result 0, appends one AlarmPhoneContext
		// per entry of "alarm_phone_list" to phone.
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
					// Entries are read only on result 0.
					if(re == 0){
						JSONArray tmp = jsonO.getJSONArray("alarm_phone_list");
						for(int i = 0; i < tmp.length(); i++){
							JSONObject t = tmp.getJSONObject(i);
							AlarmPhoneContext info = new AlarmPhoneContext();
							info.setAuto_answer(t.getInt("auto_answer"));
							info.setMake_call(t.getInt("make_call"));
							info.setMake_sms(t.getInt("make_sms"));
							info.setPhone_number(t.getString("phone_number"));
							// The text "null" marks an empty number and is turned back into "".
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
		// Counter rules as elsewhere.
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
	
	
	public String getUserSysUrl() {
		 return "http://" + mUserSysUrl[mUserUrlIndex] + ":8080/CameraControlProxy";
	}
	/**
	 * HTTPS variant on port 8443, used by the Wi-Fi, module exception, arm status and online
	 * status calls.
	 */
	public String getUserSysUrl4Https() {
		return "https://" + mUserSysUrl[mUserUrlIndex] + ":8443/CameraControlProxy";
	}
	
	/**
	 * Only -14 switches the host; -10, -15 and server codes keep it.
	 */
	private void _ProcessResult(int re) {
		if(re == -14) {
			// Flips 0 to 1 and 1 to 0 without a lock, for all calls on this client.
			mUserUrlIndex = (mUserUrlIndex==0)?1:0;
		}
	}
	/**
	 * HMAC-SHA1 of msg under key, Base64 without line breaks: the 20-byte HMAC gives 28 characters
	 * ending in one "=".
	 */
	private String _compute_signature(String msg, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] md;
        md = hash_hmac("HmacSHA1", msg, key);
        // NO_WRAP keeps the result on one line, as the form field needs.
        return new String(Base64.encode(md, Base64.NO_WRAP));
    }
    /**
     * Computes the raw MAC of value under key with the named algorithm; Mac.getInstance raises
     * NoSuchAlgorithmException and init raises InvalidKeyException, which callers map to -11 and
     * -13.
     */
    private byte[] hash_hmac(String type, String value, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac hash = Mac.getInstance(type);
        // The key bytes are used as given, with the algorithm name attached.
        SecretKeySpec secret = new SecretKeySpec(key, type);   
        hash.init(secret);
        return hash.doFinal(value.getBytes());
    }
    /**
     * SHA-1 over the UTF-8 bytes of pass, Base64 with DEFAULT flags, which ends the 28 characters
     * with a newline, 29 characters in all. Any exception returns an empty string.
     */
    private String compute_pass_secret(String pass) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        try{
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // A null pass throws inside the try and so also yields "".
            md.update(pass.getBytes("utf-8"));
            byte[] tmp = md.digest();
            return new String(Base64.encode(tmp, Base64.DEFAULT));
        }
        catch(Exception e){
        	return new String("");
        }

    }
    /**
     * Releases the request's connection, closes the entity's content stream and closes the
     * response; null arguments are skipped, and each failure is only printed, so the later steps
     * still run.
     */
    private void close(HttpEntity entity, HttpRequestBase request, CloseableHttpResponse response) {
        //释放链接
        if(request != null){
            // Done first so the connection goes back to the pool even if the closes below fail.
            request.releaseConnection();
        }
        if(entity!=null){
            try {
                // getContent can throw IllegalStateException for an already consumed stream, which
                // is caught here.
                entity.getContent().close();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The response may be non-null while the entity is null when a non-200 body was never
        // fetched.
        if(response != null){
            try {
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }    
    // signature = HmacSHA1(device_id + ssid + password + timestamp)
    public int RequestSetWifiStaus(String cam_id, String ssid, String password) {
        // Sends new Wi-Fi credentials to the camera over the HTTPS base URL, posting device ID,
        // SSID, password and a fixed security value "0"; the password is masked in the log.
        int re = 0;
        int tmpRetry = 3;
        do {
	    	/*
	         1. timestamp
	         2. device_id
	         3. ssid
	         4. password
	         5. security
	         6. signature
	         */
	        String urlstring = getUserSysUrl4Https() + "/camera_control/" + cam_id + "/" + "set_wifi_status";
	        ValtaBexApplication.MyLog("mlog", "myu", "RequestSetWifiStaus urlstring " + urlstring);
	        ValtaBexApplication.MyLog("mlog", "myu", "RequestSetWifiStaus ssid " + ssid);
	        ValtaBexApplication.MyLog("mlog", "myu", "RequestSetWifiStaus password ***");
	        HttpPost request = new HttpPost(urlstring);
	        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	        Date d = new Date();
	        params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
	        // The device ID is posted in addition to being in the path.
	        params.add(new BasicNameValuePair("device_id", cam_id));
	        params.add(new BasicNameValuePair("ssid", ssid));
	        params.add(new BasicNameValuePair("password", password));
	        // security is always "0" and is not part of the signed text.
	        params.add(new BasicNameValuePair("security", "0"));
	        //计算出signature
	        String sig;
	        // Example: camera "C1", SSID "net", password "pw" at 1000 ms sign "C1netpw1000".
	        String msg = cam_id + ssid + password + Long.toString(d.getTime());
	        try {
	            sig = _compute_signature(msg, mSecretKey.getBytes());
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
	            request.setEntity(entity); //设置参数到请求对象中
	            //设置超时时间
	            RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
	            request.setConfig(requestConfig);
	            try{
	            	response = mHttpClient.execute(request); //执行post请求
	            }catch(IOException e) {
	            	ValtaBexApplication.MyLog("e", "myu", "retry Request");
	            	response = mHttpClient.execute(request);
	            }
	            if (200 != response.getStatusLine().getStatusCode()) {
	                re = -10;
	                http_entity = response.getEntity();
	                String JsonResult = EntityUtils.toString(http_entity);
	                ValtaBexApplication.MyLog("mlog", "myu", "RequestSetWifiStaus JsonResult " + JsonResult); 
	            } else {
	                http_entity = response.getEntity();
	                String JsonResult = EntityUtils.toString(http_entity);
	                ValtaBexApplication.MyLog("mlog", "myu", "RequestSetWifiStaus JsonResult " + JsonResult); 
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
	        } finally {
	        	close(http_entity, request, response);
	        }
	        _ProcessResult(re);
	        // Counter lowered after each pass; -14 also moves this HTTPS call to the other host.
	        tmpRetry--;
	        if(re == -1113 || re == -1114 || re == -1116 || re == -1117) {
	        	try {Thread.sleep(1000);	} catch(Exception e) {}
	        	int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry); 
	        	if( retValueLogin == 0) {
	        		tmpRetry = 3;
	        	}
	        }
        }while(  (  tmpRetry == 3  )
	            || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) 
	            || (tmpRetry >= 2 
	            	&& (re == -1111
		            	|| re == -1112 
		            	|| re == -1118 
		            	|| re == -1120 
		            	|| re == -1122 
		            	|| re == -1123 
		            	|| re == -1124
		            	|| re == -1127 
		            	|| re == -1128 
		            	|| re == -1132 
		            	|| re == -1133 
		            	|| re == -1141 
		            	|| re == -1142 
		            	|| re == -1146)) );
        return re;
    }

    // signature = HmacSHA1(ex_code + module_id + timestamp)
    public int RequestClearModuleException(String cam_id, long module_id, int ex_code) {
        // Clears one exception code of a module over the HTTPS base URL, posting module ID,
        // exception code and timestamp with a signature.
        int re = 0;
        int tmpRetry = 3;
        do{
        /*
         module_id
         ex_code
         timestamp
         signature
        */
        String urlstring = getUserSysUrl4Https() + "/camera_control/" + cam_id + "/" + "clear_module_exception";
        // The module ID and exception code are logged before sending.
        ValtaBexApplication.MyLog("mlog", "myu", "RequestClearModuleException urlstring " + urlstring);
        ValtaBexApplication.MyLog("mlog", "myu", "RequestClearModuleException module_id " + module_id);
        ValtaBexApplication.MyLog("mlog", "myu", "RequestClearModuleException ex_code " + ex_code);
        HttpPost request = new HttpPost(urlstring);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        Date d = new Date();
        params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
        params.add(new BasicNameValuePair("module_id", Long.toString(module_id)));
        // The exception code goes out as its decimal text.
        params.add(new BasicNameValuePair("ex_code", Integer.toString(ex_code)));
        //计算出signature
        String sig;
        // ex_code (int) and module_id (long) are added numerically before the timestamp text is
        // appended: ex_code 2 and module_id 100 give "102" followed by the timestamp digits.
        String msg = ex_code + module_id + Long.toString(d.getTime());
        try {
            sig = _compute_signature(msg, mSecretKey.getBytes());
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
            request.setEntity(entity); //设置参数到请求对象中
            //设置超时时间
            RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
            request.setConfig(requestConfig);
            try{
            	response = mHttpClient.execute(request); //执行post请求
            }catch(IOException e) {
            	ValtaBexApplication.MyLog("e", "myu", "retry Request");
            	response = mHttpClient.execute(request);
            }
            if (200 != response.getStatusLine().getStatusCode()) {
                re = -10;
                http_entity = response.getEntity();
                String JsonResult = EntityUtils.toString(http_entity);
                ValtaBexApplication.MyLog("mlog", "myu", "RequestClearModuleException JsonResult " + JsonResult);
            } else {
                http_entity = response.getEntity();
                String JsonResult = EntityUtils.toString(http_entity);
                ValtaBexApplication.MyLog("mlog", "myu", "RequestClearModuleException JsonResult " + JsonResult);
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
        } finally {
        	close(http_entity, request, response);
        }
        _ProcessResult(re);
        // Counter rules as elsewhere.
        tmpRetry--;
        if(re == -1113 || re == -1114 || re == -1116 || re == -1117) {
        	try {Thread.sleep(1000);	} catch(Exception e) {}
        	int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry); 
        	if( retValueLogin == 0) {
        		tmpRetry = 3;
        	}
        }
        }while(  (  tmpRetry == 3  )
	            || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) 
	            || (tmpRetry >= 2 
	            	&& (re == -1111
		            	|| re == -1112 
		            	|| re == -1118 
		            	|| re == -1120 
		            	|| re == -1122 
		            	|| re == -1123 
		            	|| re == -1124
		            	|| re == -1127 
		            	|| re == -1128 
		            	|| re == -1132 
		            	|| re == -1133 
		            	|| re == -1141 
		            	|| re == -1142 
		            	|| re == -1146)) );
       return re;
    }

    /**
     * Posts an arm value over the HTTPS base URL, signed as the arm value followed by the
     * timestamp, with no device ID in the signed text.
     */
    public int RequestSetArmStatus(String cam_id, int arm) {
        int re = 0;
        int tmpRetry = 3;
        do {
	    	/*
	         1. timestamp
	         2. arm
	         3. signature
	         */
	        String urlstring = getUserSysUrl4Https() + "/camera_control/" + cam_id + "/" + "set_dev_arm_status";
	        ValtaBexApplication.MyLog("mlog", "myu", "RequestSetArmStatus urlstring " + urlstring);
	        ValtaBexApplication.MyLog("mlog", "myu", "RequestSetArmStatus arm " + arm);
	        HttpPost request = new HttpPost(urlstring);
	        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
	        Date d = new Date();
	        params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
	        // The arm value is posted as decimal text.
	        params.add(new BasicNameValuePair("arm", Integer.toString(arm)));
	        //计算出signature
	        String sig;
	        // arm is an int followed by a String, so + concatenates: arm 1 at 1000 ms signs
	        // "11000".
	        String msg = arm + Long.toString(d.getTime());
	        try {
	            sig = _compute_signature(msg, mSecretKey.getBytes());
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
	            // Reading the repeatable form entity for the log leaves it intact.
	            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetArmStatus entity " + EntityUtils.toString(entity));
	            request.setEntity(entity); //设置参数到请求对象中
	            //设置超时时间
	            RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
	            request.setConfig(requestConfig);
	            try{
	            	response = mHttpClient.execute(request); //执行post请求
	            }catch(IOException e) {
	            	ValtaBexApplication.MyLog("e", "myu", "retry Request");
	            	response = mHttpClient.execute(request);
	            }
	            if (200 != response.getStatusLine().getStatusCode()) {
	                re = -10;
	                http_entity = response.getEntity();
	                String JsonResult = EntityUtils.toString(http_entity);
	                ValtaBexApplication.MyLog("mlog", "myu", "RequestSetArmStatus JsonResult " + JsonResult);
	            } else {
	                http_entity = response.getEntity();
	                String JsonResult = EntityUtils.toString(http_entity);
	                ValtaBexApplication.MyLog("mlog", "myu", "RequestSetArmStatus JsonResult " + JsonResult);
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
	        } finally {
	        	close(http_entity, request, response);
	        }
	        _ProcessResult(re);
	        // Counter lowered after each pass.
	        tmpRetry--;
	        if(re == -1113 || re == -1114 || re == -1116 || re == -1117) {
	        	try {Thread.sleep(1000);	} catch(Exception e) {}
	        	int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry); 
	        	if( retValueLogin == 0) {
	        		tmpRetry = 3;
	        	}
	        }
        }while(  (  tmpRetry == 3  )
	            || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) 
	            || (tmpRetry >= 2 
	            	&& (re == -1111
		            	|| re == -1112 
		            	|| re == -1118 
		            	|| re == -1120 
		            	|| re == -1122 
		            	|| re == -1123 
		            	|| re == -1124
		            	|| re == -1127 
		            	|| re == -1128 
		            	|| re == -1132 
		            	|| re == -1133 
		            	|| re == -1141 
		            	|| re == -1142 
		            	|| re == -1146)) );
       return re;
    }
    /*"status": {
        "net_type": 1,
        "mobile_net_id": 796,
        "phone_net_status": 0,
        "dev_external_addr": "203.0.113.35",
        "login_time": 1482831609
               }*/
    public int RequestGetDevOnlineStatus(String device_id, List<String> listResult, List<String> listResultNetID, List<String> listResultPhoneNetStatus, List<String> listResultExternalIP, List<String> listResultOnlineTime) {
        // Reads the device's online status over HTTPS. On result 0 with a status object present,
        // one value is appended to each of the five lists: net type, mobile net ID, phone net
        // status, external address and login time, all as strings.
        int re = 0;
        int tmpRetry = 3;
        do {
	        // The device ID is in the path; no query values are sent.
	        String urlstring = getUserSysUrl4Https() + "/camera_control/" + device_id + "/get_dev_online_status";
	        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevOnlineStatus urlstring " + urlstring);
	        HttpGet request = new HttpGet(urlstring);
	        CloseableHttpResponse response = null;
	        HttpEntity http_entity = null;
	        try {
		    	//设置超时时间
		        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
		        request.setConfig(requestConfig);
	            // Executed once per pass without an immediate resend.
	            response = mHttpClient.execute(request); //3.执行get请求，相当于在输入地址栏中敲了回车键
	            if (200 != response.getStatusLine().getStatusCode()) {
	                re = -10;
	                http_entity = response.getEntity();
	                String JsonResult = EntityUtils.toString(http_entity);
	                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevOnlineStatus JsonResult " + JsonResult);
	            } else {
	                http_entity = response.getEntity();
	                String JsonResult = EntityUtils.toString(http_entity);
	                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevOnlineStatus JsonResult " + JsonResult);
                	JSONObject jsonO = new JSONObject(JsonResult);
                	re = jsonO.getInt("result");
                	// A null or missing status leaves every list untouched while the call still
                	// returns 0.
                	if(re == 0 && !jsonO.isNull("status")) {
                		JSONObject jsonStatus = jsonO.getJSONObject("status");
                		// A null listResult skips all five lists; when it is non-null the other
                		// four must be too.
                		if(jsonStatus != null && listResult != null) {
	                    	String tmpOnline = "" + jsonStatus.getInt("net_type");
	                    	listResult.add(tmpOnline);
	                    	String tmpNetID = "" + jsonStatus.getInt("mobile_net_id");
	                    	listResultNetID.add(tmpNetID);
	                    	String tmpPhoneNetStatus = "" + jsonStatus.getInt("phone_net_status");
	                    	listResultPhoneNetStatus.add(tmpPhoneNetStatus);
	                    	String tmpExternalIP = "" + jsonStatus.getString("dev_external_addr");
	                    	listResultExternalIP.add(tmpExternalIP);
	                    	// The login time is a long rendered as decimal text.
	                    	String tmpLoginTime = "" + jsonStatus.getLong("login_time");
	                    	listResultOnlineTime.add(tmpLoginTime);
	                    	 ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevOnlineStatus JsonResult tmpLoginTime " + tmpLoginTime);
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
	        } finally {
	        	close(http_entity, request, response);
	        }
	        _ProcessResult(re);
	        // Counter rules as elsewhere.
	        tmpRetry--;
	        if(re == -1113 || re == -1114 || re == -1116 || re == -1117) {
	        	try {Thread.sleep(1000);	} catch(Exception e) {}
	        	int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry); 
	        	if( retValueLogin == 0) {
	        		tmpRetry = 3;
	        	}
	        }
        }while(  (  tmpRetry == 3  )
	            || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) 
	            || (tmpRetry >= 2 
	            	&& (re == -1111
		            	|| re == -1112 
		            	|| re == -1118 
		            	|| re == -1120 
		            	|| re == -1122 
		            	|| re == -1123 
		            	|| re == -1124
		            	|| re == -1127 
		            	|| re == -1128 
		            	|| re == -1132 
		            	|| re == -1133 
		            	|| re == -1141 
		            	|| re == -1142 
		            	|| re == -1146)) );
       return re;
    }

	
   /**
    * Reads the device's power status and, when both power_type and power_level are present,
    * appends their sum as a decimal string to listResult.
    */
   public int RequestGetDevPowerStatus(String device_id, List<String> listResult)
   {
 	  int re;
 	  int tmpRetry = 3;

 	  do 
 	  {
 		  // The device ID is placed in the path.
 		  String urlstring = getUserSysUrl() + "/camera_control/" + device_id +"/" + "get_dev_power_status";
	  
 		  ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevPowerStatus urlstring "+urlstring.toString());
	        	        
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
	        	        	
	        	// 执行
	            response = mHttpClient.execute(request);       
	            if ( 200 != response.getStatusLine().getStatusCode()) {
	            	re = -10;
	                http_entity = response.getEntity();
		            String JsonResult= EntityUtils.toString(http_entity);
		            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevPowerStatus JsonResult "+JsonResult);
	            }
	            else 
	            {
		            http_entity = response.getEntity();
		            String JsonResult= EntityUtils.toString(http_entity);
		            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevPowerStatus JsonResult "+JsonResult);
        
		            JSONObject  jsonO = new JSONObject(JsonResult);
		            // Any non-negative result is turned into 0 below, so a positive server code
		            // counts as success here.
		            re = jsonO.getInt("result"); 
		            // Example: result 2 becomes 0.
		            if (re >= 0) {
		            	re = 0;
		            	// Both fields must be present and non-null, or nothing is added.
		            	if (!jsonO.isNull("power_type") && !jsonO.isNull("power_level")) 
		            	{
		            		int tmpPowerType = jsonO.getInt("power_type");
		            		int tmpPowerLevel = jsonO.getInt("power_level");
					
		            		// power_type and power_level are added: 1 and 80 give the string "81".
		            		int powerTotal = tmpPowerType + tmpPowerLevel;
					
		            		String tmpPower = powerTotal +"";
		            		listResult.add(tmpPower);           		
		            	}
		            }
	            }	          
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	            re =  -12;
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	            re =  -10;
	        } catch (IOException e) {
	            e.printStackTrace();
	            re =  -14;
	        } catch (JSONException e) {
	            e.printStackTrace();
	            re =  -15;
			} finally {
	        	close(http_entity, request, response);
			}
	        
	        _ProcessResult(re);    
	        // Counter lowered after each pass.
	        tmpRetry--;
	        
	        // session rejected: log in again and restart the retries on success
	        if (-1113 == re || -1114 == re 
	        		|| -1116 == re || -1117 == re) 
	        {
	        	try {
					Thread.sleep(1*1000);
				} catch (Exception e) {
				}
	        	
	        	int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
	    	 	if (0 == retValueLogin) {
	    	 		tmpRetry = 3;
	    	 	}
	        }
		
 	  } while (3==tmpRetry
 			  || (tmpRetry >= 0 && ( -10==re  || -14==re || -15==re))
 			  || (tmpRetry >= 2 && (-1111==re  || -1112==re || -1118==re
 					|| -1142==re || -1120==re
 					|| -1123==re || -1122==re
 					|| -15==re || -1146==re
 					|| -1127==re || -1128==re
 					|| -1124==re || -1132==re
 					|| -1133==re || -1141==re
 					)));
 
	   return re;
   }
   
	
   /**
    * Reads the device's linkage ability and, on result 0, appends the op_code string to
    * listResult.
    */
   public int RequestGetLinkageAbility(String device_id, List<String> listResult)
   {
 	  int re;
 	  int tmpRetry = 3;

 	  do 
 	  {
 		  // The device ID travels as the dev_id query value rather than in the path.
 		  String urlstring = getUserSysUrl() + "/camera_control/" + "get_linkage_ability" + "?dev_id=" + device_id;
	  
 		  ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageAbility urlstring "+urlstring.toString());
	        	        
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
	        	        	
	        	// 执行
	            response = mHttpClient.execute(request);       
	            if ( 200 != response.getStatusLine().getStatusCode()) {
	            	re = -10;
	                http_entity = response.getEntity();
		            String JsonResult= EntityUtils.toString(http_entity);
		            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageAbility JsonResult "+JsonResult);
	            }
	            else 
	            {
		            http_entity = response.getEntity();
		            String JsonResult= EntityUtils.toString(http_entity);
		            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageAbility JsonResult "+JsonResult);
        
		            JSONObject  jsonO = new JSONObject(JsonResult);
		            // Only result 0 adds the op code.
		            re = jsonO.getInt("result"); 
		            if (re == 0) {
		            	// op_code must be present on result 0, or the pass becomes -15.
		            	String tmpOP = jsonO.getString("op_code");
		            	listResult.add(tmpOP);
		            	
		            }
	            }	          
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	            re =  -12;
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	            re =  -10;
	        } catch (IOException e) {
	            e.printStackTrace();
	            re =  -14;
	        } catch (JSONException e) {
	            e.printStackTrace();
	            re =  -15;
			} finally {
	        	close(http_entity, request, response);
			}
	        
	        _ProcessResult(re);    
	        // Counter rules as elsewhere.
	        tmpRetry--;
	        
	        // session rejected: log in again and restart the retries on success
	        if (-1113 == re || -1114 == re 
	        		|| -1116 == re || -1117 == re) 
	        {
	        	try {
					Thread.sleep(1*1000);
				} catch (Exception e) {
				}
	        	
	        	int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
	    	 	if (0 == retValueLogin) {
	    	 		tmpRetry = 3;
	    	 	}
	        }
		
 	  } while (3==tmpRetry
 			  || (tmpRetry >= 0 && ( -10==re  || -14==re || -15==re))
 			  || (tmpRetry >= 2 && (-1111==re  || -1112==re || -1118==re
 					|| -1142==re || -1120==re
 					|| -1123==re || -1122==re
 					|| -15==re || -1146==re
 					|| -1127==re || -1128==re
 					|| -1124==re || -1132==re
 					|| -1133==re || -1141==re
 					)));
 
	   return re;
   }
   
	
   /**
    * Reads the device's linkage entries and appends a LinkageInfo to listResult for each operation
    * whose "i" is 100, taking the module ID from the entry and the camera ID from the operation's
    * "a".
    */
   public int RequestGetLinkageConfigure(String device_id, List<LinkageInfo> listResult)
   {
 	  int re;
 	  int tmpRetry = 3;

 	  do 
 	  {
 		  // The device ID is passed as the dev_id query value.
 		  String urlstring = getUserSysUrl() + "/camera_control/" + "get_linkage_configure" + "?dev_id=" + device_id;
	  
 		  ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure urlstring "+urlstring.toString());
	        	        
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
	        	        	
	        	// 执行
	            response = mHttpClient.execute(request);       
	            if ( 200 != response.getStatusLine().getStatusCode()) {
	            	re = -10;
	                http_entity = response.getEntity();
		            String JsonResult= EntityUtils.toString(http_entity);
		            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure JsonResult "+JsonResult);
	            }
	            else 
	            {
		            http_entity = response.getEntity();
		            String JsonResult= EntityUtils.toString(http_entity);
		            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure JsonResult "+JsonResult);
      
		            JSONObject  jsonO = new JSONObject(JsonResult);
		            re = jsonO.getInt("result"); 
		            if (re == 0) {
		            	// Walked only on result 0.
		            	JSONArray arr = jsonO.getJSONArray("linkage_entry_list");
		            	for (int i = 0; i < arr.length(); i++) {
		            	    JSONObject tmp = arr.getJSONObject(i);
		            	    // Each entry's index is stored so the entry can later be deleted by
		            	    // RequestDelLinkageConfigure.
		            	    long indexLink = tmp.getLong("index");
		            	    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure indexLink  "+ indexLink);
		            	    // The entry's "i" holds the module ID as a string.
		            	    String moduleID = tmp.getString("i");
		            	    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure moduleID  "+ moduleID);
		            	    
		            	    // One entry can hold several operations; each is checked on its own.
		            	    JSONArray arrOp = tmp.getJSONArray("o");
		            	    for (int iOp = 0; iOp < arrOp.length(); iOp++) {
		            	    	JSONObject tmpOp = arrOp.getJSONObject(iOp);
		            	    	int opType = tmpOp.getInt("i");
		            	    	ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure opType  "+ opType);
		            	    	
		            	    	// Example: an entry with index 2, "i" "M9" and operations
		            	    	// {"i":100,"a":"C1"} and {"i":5} yields one LinkageInfo (M9, C1,
		            	    	// 2).
		            	    	if (100 == opType)
		            	    	{
		            	    		String cameraID = tmpOp.getString("a");
				            	    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure cameraID  "+ cameraID);
				            	    
				            	    // moduleID, cameraID and index are set directly on the
				            	    // object's fields.
				            	    LinkageInfo tmpInfo = new LinkageInfo();
				            	    tmpInfo.moduleID = moduleID;
				            	    tmpInfo.cameraID = cameraID;
				            	    tmpInfo.index = indexLink;
		            	    	
		            	    		listResult.add(tmpInfo);
		            	    	}
		            	    }
		            	}
		            }
	            }	          
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	            re =  -12;
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	            re =  -10;
	        } catch (IOException e) {
	            e.printStackTrace();
	            re =  -14;
	        } catch (JSONException e) {
	            e.printStackTrace();
	            re =  -15;
			} finally {
	        	close(http_entity, request, response);
			}
	        
	        _ProcessResult(re);    
	        // Counter lowered after each pass.
	        tmpRetry--;
	        
	        // session rejected: log in again and restart the retries on success
	        if (-1113 == re || -1114 == re 
	        		|| -1116 == re || -1117 == re) 
	        {
	        	try {
					Thread.sleep(1*1000);
				} catch (Exception e) {
				}
	        	
	        	int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
	    	 	if (0 == retValueLogin) {
	    	 		tmpRetry = 3;
	    	 	}
	        }
		
 	  } while (3==tmpRetry
 			  || (tmpRetry >= 0 && ( -10==re  || -14==re || -15==re))
 			  || (tmpRetry >= 2 && (-1111==re  || -1112==re || -1118==re
 					|| -1142==re || -1120==re
 					|| -1123==re || -1122==re
 					|| -15==re || -1146==re
 					|| -1127==re || -1128==re
 					|| -1124==re || -1132==re
 					|| -1133==re || -1141==re
 					)));
 
	   return re;
   }
   
	
   /**
    * Reads the device's video code format; only the result code is returned, and listResult is not
    * filled by this method.
    */
   public int RequestGetVideoCodeFormat(String device_id, List<String> listResult)
   {
 	  int re;
 	  int tmpRetry = 3;

 	  do 
 	  {
 		  // The device ID is passed as dev_id in the query.
 		  String urlstring = getUserSysUrl() + "/camera_control/" + "get_video_code_format" + "?dev_id=" + device_id;
	  
 		  ValtaBexApplication.MyLog("mlog", "myu", "RequestGetVideoCodeFormat urlstring "+urlstring.toString());
	        	        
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
	        	        	
	        	// 执行
	            response = mHttpClient.execute(request);       
	            if ( 200 != response.getStatusLine().getStatusCode()) {
	 		        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetVideoCodeFormat !200 status " + response.getStatusLine().getStatusCode());

	            	re = -10;
	                http_entity = response.getEntity();
		            String JsonResult= EntityUtils.toString(http_entity);
		            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetVideoCodeFormat !200 JsonResult "+JsonResult);
	            }
	            else 
	            {
		            http_entity = response.getEntity();
		            String JsonResult= EntityUtils.toString(http_entity);
		            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetVideoCodeFormat JsonResult "+JsonResult);
        
		            JSONObject  jsonO = new JSONObject(JsonResult);
		            // Only "result" is read from the reply.
		            re = jsonO.getInt("result"); 
	            }	          
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	            re =  -12;
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	            re =  -10;
	        } catch (IOException e) {
	            e.printStackTrace();
	            re =  -14;
	        } catch (JSONException e) {
	            e.printStackTrace();
	            re =  -15;
			} finally {
	        	close(http_entity, request, response);
			}
	        
	        _ProcessResult(re);    
	        // Counter rules as elsewhere.
	        tmpRetry--;
	        
	        // session rejected: log in again and restart the retries on success
	        if (-1113 == re || -1114 == re 
	        		|| -1116 == re || -1117 == re) 
	        {
	        	try {
					Thread.sleep(1*1000);
				} catch (Exception e) {
				}
	        	
	        	int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
	    	 	if (0 == retValueLogin) {
	    	 		tmpRetry = 3;
	    	 	}
	        }
		
 	  } while (3==tmpRetry
 			  || (tmpRetry >= 0 && ( -10==re  || -14==re || -15==re))
 			  || (tmpRetry >= 2 && (-1111==re  || -1112==re || -1118==re
 					|| -1142==re || -1120==re
 					|| -1123==re || -1122==re
 					|| -15==re || -1146==re
 					|| -1127==re || -1128==re
 					|| -1124==re || -1132==re
 					|| -1133==re || -1141==re
 					)));
 
	   return re;
   }
	
	
   /**
    * Posts a linkage rule for a device: module ID, type, condition and operation, signed as device
    * ID, module ID, type, condition, operation and timestamp.
    */
   public int RequestAddLinkageConfigure(String cam_id, String moduleID, int type, String cond, String op)
   {
 	  int re;
 	  int tmpRetry = 3;

 	  do 
 	  {
 		  // The device goes in the form, not in the path.
 		  String urlstring = getUserSysUrl() + "/camera_control/" + "add_linkage_configure";
	  
 		  ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure urlstring "+urlstring.toString());
	        	        
 		  ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure dev_id "+cam_id);
 		  ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure module_id "+moduleID);
 		  ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure type "+type);
 		  ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure condition "+cond);
 		  ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure op "+op);
	        
	        // 创建httppost    
	        HttpPost request = new HttpPost(urlstring); 
	        
	        // 参数列表 
	        List<BasicNameValuePair> params =  new ArrayList<BasicNameValuePair>();
	        Date d = new Date();
	        // The posted field order differs from the signed order, which leads with dev_id.
	        params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())) );
	        params.add(new BasicNameValuePair("dev_id", cam_id) );
	        params.add(new BasicNameValuePair("module_id", moduleID) );
	        params.add(new BasicNameValuePair("type", Integer.toString(type)) );
	        params.add(new BasicNameValuePair("condition", cond) );
	        params.add(new BasicNameValuePair("op", op) );

	        
	        // cam_id is a String first, so type is appended as digits: "D1", "M9", 1, "c", "o" at
	        // 1000 ms sign "D1M91co1000".
	        String msg = cam_id + moduleID + type + cond + op +
	        		 Long.toString(d.getTime());
	        String sig;
	        try {
	        	sig = _compute_signature(msg, mSecretKey.getBytes());
	        }
	        catch(InvalidKeyException e) {
	        	return -13;
	        }
	        catch(NoSuchAlgorithmException e)
	        {
	        	return -11;
	        }
	  
	        params.add(new BasicNameValuePair("signature", sig) );      
	        
	        CloseableHttpResponse response = null;
		    HttpEntity http_entity = null;
	        
	        try {
	            
	            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8"); 
	            
	            // Logging the repeatable form entity leaves it intact.
	            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure entity "+EntityUtils.toString(entity));

	            request.setEntity(entity); 
	        	
	            RequestConfig requestConfig = RequestConfig.custom()
	        	    .setSocketTimeout(30000)
	        	    .setConnectTimeout(10000)
	        	    .setConnectionRequestTimeout(30000)
	        	    .build();
	        	request.setConfig(requestConfig);
	        	        	
	        	// 执行
	            
	        	
	        	try {
	            response = mHttpClient.execute(request);
	        	} catch(IOException e) {
	        		ValtaBexApplication.MyLog("e", "myu","retry Request");
	        		response = mHttpClient.execute(request);

	        	}
	        	
	            if ( 200 != response.getStatusLine().getStatusCode()) {
	            	re = -10;
	                http_entity = response.getEntity();
		            String JsonResult= EntityUtils.toString(http_entity);
		            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure JsonResult "+JsonResult);
	            }
	            else 
	            {
		            http_entity = response.getEntity();
		            String JsonResult= EntityUtils.toString(http_entity);
		            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure JsonResult "+JsonResult);
        
		            JSONObject  jsonObject = new JSONObject(JsonResult);

		            re = jsonObject.getInt("result"); 
	            }	          
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	            re =  -12;
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	            re =  -10;
	        } catch (IOException e) {
	            e.printStackTrace();
	            re =  -14;
	        } catch (JSONException e) {
	            e.printStackTrace();
	            re =  -15;
			} finally {
	        	close(http_entity, request, response);
			}
	        
	        _ProcessResult(re);    
	        // Counter lowered after each pass.
	        tmpRetry--;
	        
	        // session rejected: log in again and restart the retries on success
	        if (-1113 == re || -1114 == re 
	        		|| -1116 == re || -1117 == re) 
	        {
	        	try {
					Thread.sleep(1*1000);
				} catch (Exception e) {
				}
	        	
	        	int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
	    	 	if (0 == retValueLogin) {
	    	 		tmpRetry = 3;
	    	 	}
	        }
		
 	  } while (3==tmpRetry
 			  || (tmpRetry >= 0 && ( -10==re  || -14==re || -15==re))
 			  || (tmpRetry >= 2 && (-1111==re  || -1112==re || -1118==re
 					|| -1142==re || -1120==re
 					|| -1123==re || -1122==re
 					|| -15==re || -1146==re
 					|| -1127==re || -1128==re
 					|| -1124==re || -1132==re
 					|| -1133==re || -1141==re
 					)));
 
	   return re;
   }

	/**
	 * Posts a sync request for the device's linkage context with a flag, signed as device ID, flag
	 * and timestamp.
	 */
	public int RequestSyncLinkageContext(String cam_id, int flag) {

		String urlstring = "";
		int tmpRetry = 3;
		int re;
		do{
			// The device ID appears in the path and again in the form.
			urlstring = getUserSysUrl() + "/camera_control/" + cam_id + "/" +"sync_linkage_context";
			ValtaBexApplication.MyLog("mlog","myu","RequestSyncLinkageContext urlstring "+ urlstring);
			ValtaBexApplication.MyLog("mlog","myu","RequestSyncLinkageContext dev_id "+ cam_id);
			ValtaBexApplication.MyLog("mlog","myu","RequestSyncLinkageContext flag "+ flag);

			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			Date d = new Date();
			params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
			params.add(new BasicNameValuePair("dev_id", cam_id));
			// The flag is posted as decimal text.
			params.add(new BasicNameValuePair("flag", Integer.toString(flag)));

			// Example: "D1", flag 1 at 1000 ms sign "D111000".
			String msg = cam_id + Integer.toString(flag) + Long.toString(d.getTime());
			re = -13;//net_signature_error
			String sig = "";
			try{ 
				sig = _compute_signature(msg, mSecretKey.getBytes()); 
			}catch(InvalidKeyException e){ 
				return re;
			}catch(NoSuchAlgorithmException e){
				return -11;//net_signature_error
			}

			params.add(new BasicNameValuePair("signature", sig));

			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
			try {
				// HTTP.UTF_8 is the same "UTF-8" charset name used elsewhere.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				request.setEntity(entity);

				RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
				request.setConfig(requestConfig);

				try{
					response = mHttpClient.execute(request);
				}catch(IOException e){
        			ValtaBexApplication.MyLog("e","myu","retry Request");
					response = mHttpClient.execute(request);
				}

				if(HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
					re = -10;//net_error
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog","myu","RequestSyncLinkageContext JsonResult "+ JsonResult);
				} else {
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog","myu","RequestSyncLinkageContext JsonResult "+ JsonResult);
					JSONObject jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
				}

			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
				re = -12;//net_urlencode_error
			}catch(ClientProtocolException e){
				e.printStackTrace();
				re = -10;//net_error
			}catch(IOException e) {
				e.printStackTrace();
				re = -14;//net_io_error
			}catch(JSONException e) {
				e.printStackTrace();
				re = -15;//net_json_error
			}
			finally{
				close(http_entity, request, response);
			}

			_ProcessResult(re);
			// Counter rules as elsewhere.
			tmpRetry--;
			if(re == -1113 || re == -1114 || re == -1116 || re == -1117)
			{
				try
				{
					Thread.sleep(1000);//1秒后重试
				}catch(Exception e){

				}

				int retValueLogin = RequestLogin(mUserID,mUserPass,mCountry);
				if(retValueLogin == 0)
				{
					tmpRetry = 3;//重新登录成功,再重试3次返回数据
				}
			}
		}while(tmpRetry == 3 || (tmpRetry >= 0 && ( re == -10 || re == -14 || re == -15 )) || 
				( tmpRetry >= 2  &&(
										re == -1111 || re == -1112 || re == -1118 || 
										re == -1120 || re == -1122 || re == -1123 || 
										re == -1124 || re == -1127 || re == -1128 || 
										re == -1132 || re == -1133 || re == -1141 || 
										re == -1142 || re == -1146
					)));

		return re;
	}

	/**
	 * Posts the video code format for the device, sent in the form field "format" and signed as
	 * device ID, format and timestamp.
	 */
	public int RequestSetVideoCodeFormat(String cam_id, int flag) {

		String urlstring = "";
		int tmpRetry = 3;
		int re;
		do{
			// Device ID in the path and in the form.
			urlstring = getUserSysUrl() + "/camera_control/" + cam_id + "/" +"set_video_code_format";
			ValtaBexApplication.MyLog("mlog","myu","RequestSetVideoCodeFormat urlstring "+ urlstring);
			ValtaBexApplication.MyLog("mlog","myu","RequestSetVideoCodeFormat dev_id "+ cam_id);
			ValtaBexApplication.MyLog("mlog","myu","RequestSetVideoCodeFormat format "+ flag);

			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			Date d = new Date();
			params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
			params.add(new BasicNameValuePair("dev_id", cam_id));
			// The flag argument is posted under the field name "format".
			params.add(new BasicNameValuePair("format", Integer.toString(flag)));

			// Example: "D1", format 2 at 1000 ms sign "D121000".
			String msg = cam_id + Integer.toString(flag) + Long.toString(d.getTime());
			re = -13;//net_signature_error
			String sig = "";
			try{ 
				sig = _compute_signature(msg, mSecretKey.getBytes()); 
			}catch(InvalidKeyException e){ 
				return re;
			}catch(NoSuchAlgorithmException e){
				return -11;//net_signature_error
			}

			params.add(new BasicNameValuePair("signature", sig));

			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				request.setEntity(entity);

				RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
				request.setConfig(requestConfig);

				try{
					response = mHttpClient.execute(request);
				}catch(IOException e){
        			ValtaBexApplication.MyLog("e","myu","retry Request");
					response = mHttpClient.execute(request);
				}

				if(HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
					re = -10;//net_error
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog","myu","RequestSetVideoCodeFormat JsonResult "+ JsonResult);
				} else {
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog","myu","RequestSetVideoCodeFormat JsonResult "+ JsonResult);
					JSONObject jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
				}

			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
				re = -12;//net_urlencode_error
			}catch(ClientProtocolException e){
				e.printStackTrace();
				re = -10;//net_error
			}catch(IOException e) {
				e.printStackTrace();
				re = -14;//net_io_error
			}catch(JSONException e) {
				e.printStackTrace();
				re = -15;//net_json_error
			}
			finally{
				close(http_entity, request, response);
			}

			_ProcessResult(re);
			// Counter lowered after each pass.
			tmpRetry--;
			if(re == -1113 || re == -1114 || re == -1116 || re == -1117)
			{
				try
				{
					Thread.sleep(1000);//1秒后重试
				}catch(Exception e){

				}

				int retValueLogin = RequestLogin(mUserID,mUserPass,mCountry);
				if(retValueLogin == 0)
				{
					tmpRetry = 3;//重新登录成功,再重试3次返回数据
				}
			}
		}while(tmpRetry == 3 || (tmpRetry >= 0 && ( re == -10 || re == -14 || re == -15 )) || 
				( tmpRetry >= 2  &&(
										re == -1111 || re == -1112 || re == -1118 || 
										re == -1120 || re == -1122 || re == -1123 || 
										re == -1124 || re == -1127 || re == -1128 || 
										re == -1132 || re == -1133 || re == -1141 || 
										re == -1142 || re == -1146
					)));

		return re;
	}

	/**
	 * Deletes one linkage entry by its index, signed as device ID, index and timestamp.
	 */
	public int RequestDelLinkageConfigure(String cam_id, long index) {

		String urlstring = "";
		int tmpRetry = 3;
		int re;
		do{
			// The device is in the form, not in the path.
			urlstring = getUserSysUrl() + "/camera_control/delete_linkage_configure";
			ValtaBexApplication.MyLog("mlog","myu","RequestDelLinkageConfigure urlstring "+ urlstring);
			ValtaBexApplication.MyLog("mlog","myu","RequestDelLinkageConfigure index "+ index);

			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			Date d = new Date();
			params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
			params.add(new BasicNameValuePair("dev_id", cam_id));
			// The index comes from the linkage entries read by RequestGetLinkageConfigure.
			params.add(new BasicNameValuePair("index", Long.toString(index)));

			// Example: "D1", index 2 at 1000 ms sign "D121000".
			String msg = cam_id + Long.toString(index) + Long.toString(d.getTime());
			re = -13;//net_signature_error
			String sig = "";
			try{ 
				sig = _compute_signature(msg, mSecretKey.getBytes()); 
			}catch(InvalidKeyException e){ 
				return re;
			}catch(NoSuchAlgorithmException e){
				return -11;//net_signature_error
			}

			params.add(new BasicNameValuePair("signature", sig));

			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				request.setEntity(entity);

				RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
				request.setConfig(requestConfig);

				try{
					response = mHttpClient.execute(request);
				}catch(IOException e){
        			ValtaBexApplication.MyLog("e","myu","retry Request");
					response = mHttpClient.execute(request);
				}

				if(HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
					re = -10;//net_error
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog","myu","RequestDelLinkageConfigure JsonResult "+ JsonResult);
				} else {
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog","myu","RequestDelLinkageConfigure JsonResult "+ JsonResult);
					JSONObject jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
				}

			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
				re = -12;//net_urlencode_error
			}catch(ClientProtocolException e){
				e.printStackTrace();
				re = -10;//net_error
			}catch(IOException e) {
				e.printStackTrace();
				re = -14;//net_io_error
			}catch(JSONException e) {
				e.printStackTrace();
				re = -15;//net_json_error
			}
			finally{
				close(http_entity, request, response);
			}

			_ProcessResult(re);
			// Counter rules as elsewhere.
			tmpRetry--;
			if(re == -1113 || re == -1114 || re == -1116 || re == -1117)
			{
				try
				{
					Thread.sleep(1000);//1秒后重试
				}catch(Exception e){

				}

				int retValueLogin = RequestLogin(mUserID,mUserPass,mCountry);
				if(retValueLogin == 0)
				{
					tmpRetry = 3;//重新登录成功,再重试3次返回数据
				}
			}
		}while(tmpRetry == 3 || (tmpRetry >= 0 && ( re == -10 || re == -14 || re == -15 )) || 
				( tmpRetry >= 2  &&(
										re == -1111 || re == -1112 || re == -1118 || 
										re == -1120 || re == -1122 || re == -1123 || 
										re == -1124 || re == -1127 || re == -1128 || 
										re == -1132 || re == -1133 || re == -1141 || 
										re == -1142 || re == -1146
					)));

		return re;
	}

	/**
	 * Fetches the whole ISP list and filters it locally: net_id appears only in the log, not in
	 * the request. On result 0 the first entry whose isp_id equals net_id adds two strings to
	 * listResult, the zh name first and the en name second.
	 */
	public int RequestGetISPInfo(String net_id, List<String> listResult) {

		String urlstring = "";
		int tmpRetry = 3;
		int re = -13;//net_signature_error
		do{
			// The path sits directly under the proxy base, not under camera_control.
			urlstring = getUserSysUrl() + "/get_isp_info";
			ValtaBexApplication.MyLog("mlog","myu","RequestGetISPInfo urlstring "+ urlstring + "?isp_id="+net_id);

			HttpGet request = new HttpGet(urlstring);
			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
			try {
				RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
				request.setConfig(requestConfig);

				response = mHttpClient.execute(request);
				if(HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
					re = -10;//net_error
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog","myu","RequestGetISPInfo JsonResult "+ JsonResult);
				} else {
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog","myu","RequestGetISPInfo JsonResult "+ JsonResult);
					JSONObject jsonO = new JSONObject(JsonResult);
					re = jsonO.getInt("result");
					if(re == 0)
					{
						// Walked only on result 0; the loop stops at the first match.
						JSONArray arr = jsonO.getJSONArray("isp_list");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject tmp = arr.getJSONObject(i);

							String stringISPID = tmp.getString("isp_id");
							// A direct string comparison, so net_id must match the isp_id text
							// exactly.
							if(stringISPID.equals(net_id))
							{
								String ispData = tmp.getString("isp_name");
								// isp_name is itself JSON text and is parsed a second time to get
								// the two names.
								JSONObject jsoniSPData = new JSONObject(ispData);
	
								String stringISPNameZH = jsoniSPData.getString("zh");
								String stringISPNameEN = jsoniSPData.getString("en");
	
								// Index 0 holds the zh name and index 1 the en name.
								listResult.add(stringISPNameZH);
								listResult.add(stringISPNameEN);
								
								ValtaBexApplication.MyLog("mlog","myu","RequestGetISPInfo stringISPName  " + stringISPNameZH + " " + stringISPNameEN);
	
								break;
							}
						}
					}
				}
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
				re = -12;//net_urlencode_error
			}catch(ClientProtocolException e){
				e.printStackTrace();
				re = -10;//net_error
			}catch(IOException e) {
				e.printStackTrace();
				re = -14;//net_io_error
			}catch(JSONException e) {
				e.printStackTrace();
				re = -15;//net_json_error
			}
			finally{
				close(http_entity, request, response);
			}

			_ProcessResult(re);
			// Counter lowered after each pass.
			tmpRetry--;
			if(re == -1113 || re == -1114 || re == -1116 || re == -1117)
			{
				try
				{
					Thread.sleep(1000);//1秒后重试
				}catch(Exception e){

				}

				int retValueLogin = RequestLogin(mUserID,mUserPass,mCountry);
				if(retValueLogin == 0)
				{
					tmpRetry = 3;//重新登录成功,再重试3次返回数据
				}
			}
		}while(tmpRetry == 3 || (tmpRetry >= 0 && ( re == -10 || re == -14 || re == -15 )) || 
				( tmpRetry >= 2  &&(
										re == -1111 || re == -1112 || re == -1118 || 
										re == -1120 || re == -1122 || re == -1123 || 
										re == -1124 || re == -1127 || re == -1128 || 
										re == -1132 || re == -1133 || re == -1141 || 
										re == -1142 || re == -1146
					)));

		return re;
	}

	/**
	 * Reads the modules the cloud holds for a device and, on result 0, appends one
	 * DevModuleFromCloud per entry of "module_list" to listResult.
	 */
	public int RequestGetDevModuleFromCloud(String dev_id, List<DevModuleFromCloud> listResult) {

		String urlstring = "";
		int tmpRetry = 3;
		int re = -13;//net_signature_error
		do{
			// The device ID is in the path; the logged query is only part of the log message.
			urlstring = getUserSysUrl() + "/camera_control/" + dev_id + "/" +"get_dev_module_from_cloud";
			ValtaBexApplication.MyLog("mlog","myu","RequestGetDevModuleFromCloud urlstring "+ urlstring + "?dev_id="+dev_id);

			HttpGet request = new HttpGet(urlstring);
			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
			try {
				RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
				request.setConfig(requestConfig);

				response = mHttpClient.execute(request);
				if(HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
					re = -10;//net_error
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog","myu","RequestGetDevModuleFromCloud JsonResult "+ JsonResult);
				} else {
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog","myu","RequestGetDevModuleFromCloud JsonResult "+ JsonResult);
					JSONObject jsonO = new JSONObject(JsonResult);
					re = jsonO.getInt("result");
					if(re == 0)
					{
						JSONArray arr = jsonO.getJSONArray("module_list");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject tmp = arr.getJSONObject(i);

							// deviceID is copied from the argument, not from the reply.
							DevModuleFromCloud tmpData = new DevModuleFromCloud();
							tmpData.deviceID = dev_id;
							tmpData.moduleID = tmp.getLong("module_id");
							tmpData.exceptionFlag = tmp.getInt("module_exception_flag");
							// A missing or null module_jq_type leaves jqType at 0.
							tmpData.jqType = 0;
							if(!tmp.isNull("module_jq_type"))
							{
								tmpData.jqType = tmp.getInt("module_jq_type");
							}
							// A missing or null module_jq_other leaves jqOther empty.
							tmpData.jqOther = "";
							if(!tmp.isNull("module_jq_other"))
							{
								tmpData.jqOther = tmp.getString("module_jq_other");
							}

							listResult.add(tmpData);
						}
					}
				}
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
				re = -12;//net_urlencode_error
			}catch(ClientProtocolException e){
				e.printStackTrace();
				re = -10;//net_error
			}catch(IOException e) {
				e.printStackTrace();
				re = -14;//net_io_error
			}catch(JSONException e) {
				e.printStackTrace();
				re = -15;//net_json_error
			}
			finally{
				close(http_entity, request, response);
			}

			_ProcessResult(re);
			// Counter rules as elsewhere; a successful re-login restarts the budget.
			tmpRetry--;
			if(re == -1113 || re == -1114 || re == -1116 || re == -1117)
			{
				try
				{
					Thread.sleep(1000);//1秒后重试
				}catch(Exception e){

				}

				int retValueLogin = RequestLogin(mUserID,mUserPass,mCountry);
				if(retValueLogin == 0)
				{
					tmpRetry = 3;//重新登录成功,再重试3次返回数据
				}
			}
		}while(tmpRetry == 3 || (tmpRetry >= 0 && ( re == -10 || re == -14 || re == -15 )) || 
				( tmpRetry >= 2  &&(
										re == -1111 || re == -1112 || re == -1118 || 
										re == -1120 || re == -1122 || re == -1123 || 
										re == -1124 || re == -1127 || re == -1128 || 
										re == -1132 || re == -1133 || re == -1141 || 
										re == -1142 || re == -1146
					)));

		return re;
	}
}
