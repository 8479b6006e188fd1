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

public class CameraCtrlClient {

	class GetRFModuleStatusRequest {
		String cameraID;
		int count;
		String jsonResult;
		long module_id;
		int responseStatus;
		int result;
		int status;
	}

	class GetRFModuleListRequest {
		String cameraID;
		int count;
		String jsonResult;
		int offset;
		int responseStatus;
		int result;
		int status;
	}

	private static final String USER_LOGIN = "login";
	private static final String USER_LOGINSSO = "loginSSO";
	private static final String USER_LOGINOUT = "logout";
	private static final String USER_GET_MEDIA_PARAMS = "media_params";
	private static final String USER_SET_MEDIA_PARAMS = "media_params";
	private static final String USER_SET_DEVICE_RESTART = "restart";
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
	 * MY_RETRY sets the starting count for every retry loop in this class.
	 */
	private final int MY_RETRY = 3;
	/**
	 * MY_RETRY_INTERVAL is not read by the methods here. The re-login pause uses a literal 1000
	 * ms.
	 */
	private final int MY_RETRY_INTERVAL = 1000;
	private final int HTTP_TIMEOUT = 30;
	private final int _HTTP_CONNECT_TIMEOUT = 10;

	private final String _TAG_="CameraCtrlClient";
	private String  mSecretKey;

	ArrayList<GetRFModuleListRequest> listRequest = new ArrayList<>();
	ArrayList<GetRFModuleStatusRequest> listRequest2 = new ArrayList<>();

	private MyCloseableHttpClient mHttpClient=null;
	/**
	 * Index 0 holds the primary URL and index 1 the backup URL. Requests build their address from
	 * getUserSysUrl rather than from either slot directly.
	 */
	private String[] mUserSysUrl = new String[2];
	private String mUserID=null;
	private String mUserPass=null;
	private String mCountry="";
	private int mUserUrlIndex = 0;



	public String getmUserID() {
		return mUserID;
	}

	public CameraCtrlClient(String primary_sysUrl, String back_sysUrl, InputStream p12, String password) throws Exception {
		mUserSysUrl[0] = primary_sysUrl;
		mUserSysUrl[1] = back_sysUrl;
		// Creation fails with an exception when no client can be built from the supplied PKCS#12
		// stream and password. This means a constructed instance always starts with a client, and
		// mUserID is null until a login.
		mHttpClient = HttpClientHelper.CreateHttpClient(p12, password);
		if (mHttpClient == null)
			throw new Exception("http object create failed.\n");
		mUserID = null;
	}

	/**
	 * This checks only that a user id has been stored. It does not check whether the session or
	 * the secret key is still valid.
	 */
	public boolean IsAuthencated() {
		return (mUserID !=null);
	}

	public MyCloseableHttpClient getHttpClient() {
		return mHttpClient;
	}

	/**
	 * The replacement client is used by every later request, including the retry passes of a call
	 * that is already running.
	 */
	public void setHttpClient(MyCloseableHttpClient mHttpClient) {
		this.mHttpClient = mHttpClient;
	}


	/**
	 * Each pass sends at most two HTTP attempts, because the inner catch reissues the same request
	 * once after an IOException. The loop condition decrements tmpRetry before testing it.
	 * Starting from 3, codes -10, -14 and -15 are retried while the count stays at 0 or above,
	 * which allows 4 passes in total. The listed server codes need the count to be at least 2, so
	 * they get only one retry. Any other code ends the loop at once.
	 */
	public  synchronized int RequestLogin(String user_id, String pass,String country  )
    {

        int re;
        int tmpRetry = MY_RETRY;
        do{

            String urlstring = this.getUserSysUrl() + "/" + USER_LOGIN;
            ValtaBexApplication.MyLog("mlog","myu","RequestLogin urlstring "+urlstring);
            HttpPost request = new HttpPost(urlstring);
            List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("user_id", user_id));
            params.add(new BasicNameValuePair("country", country));
            String _new  = null;
            try {
                // The password is never sent as given, only as compute_pass_secret's output.
                // Hashing or encoding failures return immediately without retrying: -11 for a
                // missing algorithm, -12 for an unsupported encoding.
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
            // The user id, password and country are stored before the request goes out, so
            // IsAuthencated returns true from here on whatever the server answers.
            // RequestGetCameraMedisParam reuses these stored values to log in again.
            mUserID = user_id;
            mUserPass =pass;
            mCountry = country ;

            String JsonResult = "";
            try
            {

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                // The socket read timeout is 30 s, the connect timeout is 10 s, and waiting for a
                // pooled connection is limited to 30 s. A single attempt can therefore block for
                // up to about 70 s, and the inner reissue can double that.
                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(HTTP_TIMEOUT * 1000)
                        .setConnectTimeout(_HTTP_CONNECT_TIMEOUT * 1000)
                        .setConnectionRequestTimeout(30 * 1000).build();
                request.setConfig(requestConfig);

                try {
                    response = mHttpClient.execute(request);
                }catch(IOException e){
                    ValtaBexApplication.MyLog("mlog","myu","retry Request");
                    response = mHttpClient.execute(request);
                }
                // A non-200 status is reported as -10 whatever the body says. The body is read
                // only so it can be logged, and -10 is a code the loop retries.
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
                    re = jsonObject.getInt("result");
                    if(re == 0){
                        // The secret key is kept only when result is 0. RequestLogout signs its
                        // timestamp with this key, so logout depends on a successful login having
                        // happened first.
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

                re= -14;
            }
            finally
            {
                // This runs on every path, including parse failures, so the response is released
                // before the next pass or the return.
                close(http_entity,request,response);
            }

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
        return re;
    }

    /**
     * This follows the same retry rules as RequestLogin: up to 4 passes for -10/-14/-15 and one
     * retry for the listed server codes. Unlike RequestLogin, the user id comes from the server
     * reply, and only when result is 0. The stored password and country are left unchanged.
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
	 * The request is signed with _compute_signature over the current time in milliseconds, using
	 * the stored secret key. The timestamp and the signature are sent as a form.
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
            // -13 is preset so the InvalidKeyException branch can return it directly. Signature
            // failures end the call without any retry.
            re = -13;
            String sig = null;
            try {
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
	 * The fields of result are filled only from a 200 response. If the reply lacks any of the read
	 * keys, getInt/getLong throws JSONException and the code becomes -15, which is retried, so
	 * partly filled values can be overwritten on the next pass.
	 */
	public MediaParamResult RequestGetCameraMedisParam(String cam_id, int channel, int stream_type)
	{
		int re;
        MediaParamResult result = new MediaParamResult();
        int tmpRetry = MY_RETRY;
        do{
            String urlstring = this.getUserSysUrl() + "/camera_control/"+cam_id+"/"+USER_GET_MEDIA_PARAMS;
            // For example, channel 1 and stream_type 0 give "?channel=1&stream_type=0" after the
            // camera path.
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


            // The code is stored on every pass, so the returned object always carries the outcome
            // of the last attempt.
            result.setResult(re);
            // Here the count is decremented before the session check and before the loop test,
            // unlike in the login loops. With the same start of 3, transport codes still allow 4
            // passes and the listed server codes allow one retry.
            --tmpRetry;
            // session errors: log in again and, on success, restart the retry count
            if (re == -1113 ||
                    re == -1114 ||
                    re == -1116 ||
                    re == -1117) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e1) {
                }

                int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
                if (retValueLogin == 0) {
                    // Restoring the count to MY_RETRY is what makes the tmpRetry==MY_RETRY test in
                    // the loop condition true, so the request is sent again with the new session.
                    // Each successful re-login restarts the count, so the number of passes has no
                    // fixed limit while session errors keep coming and re-login keeps succeeding.
                    // If the re-login fails, the loop falls back to the ordinary retry rules.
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


}
