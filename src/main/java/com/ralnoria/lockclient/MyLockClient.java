/*
 * Wraps one HTTP service that manages smart locks, device GPS history, video codec settings,
 * module status and VGW allocation, turning each remote operation into one blocking method call.
 * Every Request method builds a URL from the stored host, sends a GET with a query string or a
 * POST with a form or JSON body through the shared mHttpClientN, and returns the int "result"
 * field of the JSON reply. Transport and parse failures become fixed negative codes: -10 for a
 * non-200 status or ClientProtocolException, -12 for encoding, -14 for other IOException and -15
 * for JSON errors. Parsed records are appended to lists the caller passes in, and those lists are
 * never cleared first. Login, codec change and VGW calls sign a message with HMAC-SHA1, keyed by
 * the Base64 SHA-1 of the password.
 */
package com.ralnoria.lockclient;

import android.util.Base64;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.ralnoria.cam_ctrl.HttpClientHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import my.fun.cam.thinkure.MyCloseableHttpClient;
import my.fun.cam.thinkure.ValtaBexApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the host names, the host index and one HTTP client, all set in the constructor. The
 * request methods share no other state, so they can be called in any order once an instance
 * exists. Most result holder classes are inner (non-static) classes, so callers create them
 * through an instance, as in client.new MyKey().
 */
public class MyLockClient {

    /**
     * Value is in seconds. Every request multiplies it by 1000, so the socket read timeout, the
     * connect timeout and the wait for a pooled connection are each 30000 ms. Because a request
     * that throws IOException is sent once more, a failing call can block for roughly twice these
     * limits.
     */
    private final int HTTP_TIMEOUT = 30;

    private final int MY_RETRY = 3;

    private static final String LOGIN = "login";

    /**
     * Each constant is a path segment appended after getSysUrl() and a slash. For example,
     * GET_LOCK_BASE_INFO gives the lock base path followed by /get_lock_base_info.
     */
    private final static String GET_LOCK_INFO = "query_lock_system_info";
    private final static String GET_LOCK_BASE_INFO = "get_lock_base_info";
    private final static String GET_LOCK_EVENT_RECORD = "get_lock_event_record";
    private final static String GET_LOCK_SECRET_PROPERTY = "get_lock_secret_property";
    private final static String SET_LOCK_SECRET_PROPERTY = "set_lock_secret_property";
    private final static String GET_LOCK_TMP_KEY = "get_lock_temp_key";
    private final static String SET_LOCK_WORK_MODE = "set_lock_work_mode";
    private final static String SET_LOCK_TIME = "set_lock_time";
    private final static String ADD_LOCK_SECRET = "add_lock_secret";
    private final static String GET_LOCK_SECRET_CONTEXT = "get_lock_secret_context";
    private final static String MODIFY_LOCK_SECRET = "modify_lock_secret";
    private final static String DEL_LOCK_SECRET = "del_lock_secret";
    private final static String UPDATE_LOCK_TMP_KEY = "update_lock_temp_key";
    private final static String GET_LOCK_ALARM_RECORD = "get_lock_alarm_record";

    private final static String GET_UNLOCK_RECORD = "get_unlock_record";

    /**
     * Appended to getSysUrl_gps() rather than getSysUrl(), so this endpoint sits under the shorter
     * base path without the s_lock segment.
     */
    private final static String GET_DEVICE_GPS_HISTORY = "get_device_gps_history";

    /**
     * Also resolved against the getSysUrl_gps() base, and sent as a POST with a JSON body.
     */
    private final static String REQUEST_SOS_BUTTON = "sos_btn";

    private String mSysUrl[] = new String[2];

    /**
     * Created once in the constructor and reused by every request. A constructed instance never
     * holds null here, because the constructor throws instead.
     */
    private MyCloseableHttpClient mHttpClientN = null;
    /**
     * Selects which of the two hosts the URL getters use. Nothing in this class changes it, so the
     * first host passed to the constructor is always the one contacted.
     */
    private int mUrlIndex = 0;

    /**
     * Stores both hosts, then asks HttpClientHelper to build the client from the given stream and
     * password. If the helper returns null the constructor throws a plain Exception, so callers
     * must handle construction failure instead of checking the client later.
     */
    public MyLockClient(String SysUrl0, String SysUrl1, InputStream instream, String caPass)
            throws Exception {
        ValtaBexApplication.MyLog("mlog", "myu", "MyLockClient" + SysUrl0 + "xxx" + SysUrl1);
        mSysUrl[0] = SysUrl0;
        mSysUrl[1] = SysUrl1;
        mHttpClientN = HttpClientHelper.CreateHttpClient(instream, caPass);
        if (mHttpClientN == null) {
            throw new Exception("http object create failed.\n");
        }
    }

    /**
     * Base for lock operations: scheme, the selected host, port 8080 and the
     * UserWebClient/shw/s_lock path. Endpoint names and query strings are appended to it.
     */
    public String getSysUrl() {
        return "http://" + mSysUrl[mUrlIndex] + ":8080/UserWebClient/shw/s_lock";
    }

    /**
     * Same host and port as getSysUrl() but ending at UserWebClient/shw. GPS, SOS, codec, module
     * status and VGW calls build on this base.
     */
    public String getSysUrl_gps() {
        return "http://" + mSysUrl[mUrlIndex] + ":8080/UserWebClient/shw";
    }

    /**
     * Login goes to the auth/login path on the same host and port, not under the shw path used by
     * all other calls.
     */
    public String getLoginUrl() {
        return "http://" + mSysUrl[mUrlIndex] + ":8080/UserWebClient/auth/login";
    }


    /**
     * Uses the algorithm name type both to obtain the Mac and to label the key. Key and message
     * are converted with String.getBytes() in the platform default charset. For "HmacSHA1" the
     * digest is 20 bytes, and each byte is logged as two hex digits. Throws
     * NoSuchAlgorithmException for an unknown name and InvalidKeyException if the key is rejected.
     * All callers pass "HmacSHA1" and the stripped Base64 text as the key.
     */
    private static byte[] hash_hmac(String type, String value, String key) throws NoSuchAlgorithmException, InvalidKeyException {

        ValtaBexApplication.MyLog("mlog", "myu", "hash_hmac type " + type);
        ValtaBexApplication.MyLog("mlog", "myu", "hash_hmac value " + value);
        ValtaBexApplication.MyLog("mlog", "myu", "hash_hmac value length " + value.length());
        ValtaBexApplication.MyLog("mlog", "myu", "hash_hmac key length" + key.length());
        Mac mac = Mac.getInstance(type);
        // The key bytes are the ASCII characters of the Base64 text, not the raw SHA-1 digest. A
        // server checking the signature must derive its key the same way.
        SecretKeySpec secret = new SecretKeySpec(key.getBytes(), type);
        mac.init(secret);
        byte[] digest = mac.doFinal(value.getBytes());
        ValtaBexApplication.MyLog("mlog", "myu", "hash_hmac digest length" + digest.length);
        for (int i = 0; i < digest.length; i++)
            ValtaBexApplication.MyLog("mlog", "myu", "hash_hmac digest " + i + " " + String.format("%02X", digest[i]));
        return digest;
    }

    // Base64 of the SHA-1 of the password; the DEFAULT flag leaves a trailing line break that callers strip
    private String compute_pass_secret(String pass) throws NoSuchAlgorithmException, UnsupportedEncodingException {

        // SHA-1 always yields 20 bytes. Base64 turns these into 28 characters, ending in one '='
        // pad character.
        MessageDigest md = MessageDigest.getInstance("SHA-1");

        // Hashes the UTF-8 bytes of the password, so non-ASCII passwords hash the same on every
        // device regardless of its default charset.
        md.update(pass.getBytes("utf-8"));

        byte[] tmp = md.digest();

        // Flag 0 is Base64.DEFAULT, which ends the output with a newline. The result is therefore
        // 29 characters, and each caller checks for and drops that final newline before use.
        return new String(Base64.encode(tmp, 0));
    }


    /**
     * Signs userID followed by the current Unix time in seconds, and posts user_id, timestamp and
     * signature as a form. Returns the server's result code, or a negative local code on failure.
     * No session token or cookie is read here; any session state lives in whatever mHttpClientN
     * keeps. For example, user "u1" at second 1000 gives the signed message "u11000".
     */
    public int RequestLogin(String userID, String pass) {

        String urlstring = getLoginUrl();

        ValtaBexApplication.MyLog("mlog", "myu", "Lock RequestLogin login urlstring " + urlstring);
        ValtaBexApplication.MyLog("mlog", "myu", "Lock RequestLogin login userID " + userID);


        HttpPost request = new HttpPost(urlstring);

        List <BasicNameValuePair> params = new ArrayList <BasicNameValuePair>();

        params.add(new BasicNameValuePair("user_id", userID));

        // Dividing milliseconds by 1000 truncates to whole seconds. The same string is both sent
        // and signed, so the server can rebuild the message from the form fields.
        String stringTimestamp = String.valueOf(new Date().getTime() / 1000);
        params.add(new BasicNameValuePair("timestamp", stringTimestamp));


        String msg = userID + stringTimestamp;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestLogin login msg " + msg);

        String key = null;
        try {
            // The key is the 29-character Base64 SHA-1 text of the password, including the
            // trailing newline described at compute_pass_secret.
            key = compute_pass_secret(pass);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ValtaBexApplication.MyLog("mlog", "myu", "Lock RequestLogin login x key.length " + key.length());

        // Drops the newline added by Base64.DEFAULT, turning 29 characters into 28. If it were
        // kept, the HMAC key would gain an extra byte and the signature would no longer match.
        if (key.charAt(key.length() - 1) == '\n') {
            key = key.substring(0, key.length() - 1);
        }
        ValtaBexApplication.MyLog("mlog", "myu", "Lock RequestLogin 2 login x key.length " + key.length());

        byte[] buf = null;
        try {
            buf =  hash_hmac("HmacSHA1", msg, key);
        } catch (Exception e) {
        }

        // NO_WRAP keeps the 28-character Base64 signature of the 20-byte HMAC free of line breaks,
        // so the form value carries no stray newline.
        String sig = new String(Base64.encode(buf, Base64.NO_WRAP));

        params.add(new BasicNameValuePair("signature", sig  ));

        ValtaBexApplication.MyLog("mlog", "myu", "Lock RequestLogin login sig " + sig);


        int re = -1;
        try {
            // Form-encodes the parameters as UTF-8. The entity is converted to a string for the
            // log before being attached; this does not use up the body, because a form entity can
            // be read more than once.
            UrlEncodedFormEntity entity =  new UrlEncodedFormEntity(params, "UTF-8");
            ValtaBexApplication.MyLog("mlog", "myu", "Lock RequestLogin login entity " + EntityUtils.toString(entity));

            request.setEntity(entity);
            // Applies the 30-second socket, connect and connection-pool timeouts to this request
            // only.
            RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_TIMEOUT * 1000)
                .setConnectTimeout(HTTP_TIMEOUT * 1000)
                .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();

            request.setConfig(requestConfig);

            HttpResponse response = null;

            // A first IOException triggers exactly one resend of the same request object. If the
            // resend also fails, its exception reaches the outer catch blocks. A
            // ClientProtocolException is caught first and maps to -10; any other IOException maps
            // to -14.
            try {
                response = mHttpClientN.execute(request);
            } catch (IOException ex) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClientN.execute(request);
            }

            // On a non-200 status the code is -10 and the body is read only so it can be logged.
            // Reading the body to the end also lets the connection be reused.
            if (200 != response.getStatusLine().getStatusCode()) {
                re = -10;
                HttpEntity http_entity = response.getEntity();
                String JsonResult = EntityUtils.toString(http_entity);

                ValtaBexApplication.MyLog("mlog", "myu", "Lock RequestLogin login JsonResult " + JsonResult);
            } else{

                String JsonResult = EntityUtils.toString(response.getEntity());

                ValtaBexApplication.MyLog("mlog", "myu", "Lock RequestLogin login JsonResult " + JsonResult);

                // A body that is not a JSON object, or that lacks an integer "result", throws
                // JSONException and ends in -15. Elsewhere in this class a result of 0 is treated
                // as success.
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

        ValtaBexApplication.MyLog("mlog", "myu", "Lock RequestLogin re " + re);

        return re;
    }


    /**
     * Posts device_id, module_id and timestamp, and returns only the server's result code. No lock
     * data is parsed from the reply, even on success.
     */
    public int RequestGetLockInfo(String deviceID, Long moduleID) {

        String urlstring = getSysUrl() + "/" + GET_LOCK_INFO;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLockInfo urlstring " + urlstring);

        HttpPost request = new HttpPost(urlstring);

        List <BasicNameValuePair> params = new ArrayList <BasicNameValuePair>();

        params.add(new BasicNameValuePair("device_id", deviceID));
        // String concatenation turns a null moduleID into the text "null" rather than throwing, so
        // that text is what gets sent.
        params.add(new BasicNameValuePair("module_id", moduleID + ""));

        // Unix seconds, computed at the moment the form is built.
        params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));


        String s =  deviceID + moduleID +  String.valueOf(new Date().getTime() / 1000);

        int re = -1;
        try {
            UrlEncodedFormEntity entity=  new UrlEncodedFormEntity(params, "UTF-8");
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLockInfo entity " + EntityUtils.toString(entity));

            request.setEntity(entity);

            RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_TIMEOUT * 1000)
                .setConnectTimeout(HTTP_TIMEOUT * 1000)
                .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();

            request.setConfig(requestConfig);

            HttpResponse response = null;

            try {
                response = mHttpClientN.execute(request);
            } catch (IOException ex) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClientN.execute(request);
            }

            if (200 != response.getStatusLine().getStatusCode()) {
                re = -10;
                HttpEntity http_entity = response.getEntity();
                String JsonResult = EntityUtils.toString(http_entity);

                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLockInfo JsonResult " + JsonResult);
            } else{

                HttpEntity http_entity = response.getEntity();
                String JsonResult = EntityUtils.toString(http_entity);

                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLockInfo JsonResult " + JsonResult);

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

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLockInfo re " + re);

        return re;
    }


    /**
     * Posts device_id, module_id, key_num, key_type, key and timestamp as a form, and returns the
     * server's result code. Numbers are sent as decimal strings; a null key is sent as the text
     * "null".
     */
    public int RequestDeleteKey (String deviceID, Long moduleID, int key_num, int key_type, String key) {

        String urlstring = getSysUrl() + "/" + DEL_LOCK_SECRET;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteKey urlstring " + urlstring);

        HttpPost request = new HttpPost(urlstring);

        List <BasicNameValuePair> params = new ArrayList <BasicNameValuePair>();

        params.add(new BasicNameValuePair("device_id", deviceID));
        params.add(new BasicNameValuePair("module_id", moduleID + ""));

        params.add(new BasicNameValuePair("key_num", key_num + ""));
        params.add(new BasicNameValuePair("key_type", key_type + ""));

        params.add(new BasicNameValuePair("key", key + ""));



        params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));


        String s =  deviceID + moduleID +  String.valueOf(new Date().getTime() / 1000);


        int re = -1;
        try {
            // Form encoding escapes characters such as & and = inside key, so they reach the
            // server as data and do not split the form into extra fields.
            UrlEncodedFormEntity entity=  new UrlEncodedFormEntity(params, "UTF-8");
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteKey entity " + EntityUtils.toString(entity));

            request.setEntity(entity);

            RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_TIMEOUT * 1000)
                .setConnectTimeout(HTTP_TIMEOUT * 1000)
                .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();

            request.setConfig(requestConfig);

            HttpResponse response = null;

            try {
                response = mHttpClientN.execute(request);
            } catch (IOException ex) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClientN.execute(request);
            }

            if (200 != response.getStatusLine().getStatusCode()) {
                re = -10;
                HttpEntity http_entity = response.getEntity();
                String JsonResult = EntityUtils.toString(http_entity);

                ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteKey JsonResult " + JsonResult);
            } else{

                HttpEntity http_entity = response.getEntity();
                String JsonResult = EntityUtils.toString(http_entity);

                ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteKey JsonResult " + JsonResult);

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

        ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteKey re " + re);

        return re;

    }

    /**
     * Holds the lock_result from an add-key reply. The default of -1 is only ever seen if a caller
     * builds one itself, because RequestAddKey always overwrites it before adding.
     */
    public class MyResultAddKey {
        public int lock_result = -1;
    }

    /**
     * Posts the key slot, type and content, and appends one MyResultAddKey to _MyResultAddKey.
     * Unlike the GET helpers, it appends even when result is non-zero, as long as the reply is
     * HTTP 200 and holds both "result" and "lock_result". If lock_result is missing, the return is
     * -15 and nothing is appended.
     */
    public int RequestAddKey (String deviceID, Long moduleID, int key_num, int key_type, String key_content, List <MyResultAddKey> _MyResultAddKey ) {

        String urlstring = getSysUrl() + "/" + ADD_LOCK_SECRET;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestAddKey urlstring " + urlstring);

        HttpPost request = new HttpPost(urlstring);

        List <BasicNameValuePair> params = new ArrayList <BasicNameValuePair>();

        params.add(new BasicNameValuePair("device_id", deviceID));
        params.add(new BasicNameValuePair("module_id", moduleID + ""));

        params.add(new BasicNameValuePair("key_num", key_num + ""));
        params.add(new BasicNameValuePair("key_type", key_type + ""));

        params.add(new BasicNameValuePair("key_content", key_content + ""));

        params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));


        String s =  deviceID + moduleID +  String.valueOf(new Date().getTime() / 1000);


        int re = -1;
        try {
            UrlEncodedFormEntity entity=  new UrlEncodedFormEntity(params, "UTF-8");
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddKey entity " + EntityUtils.toString(entity));

            request.setEntity(entity);

            RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_TIMEOUT * 1000)
                .setConnectTimeout(HTTP_TIMEOUT * 1000)
                .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();

            request.setConfig(requestConfig);

            HttpResponse response = null;

            try {
                response = mHttpClientN.execute(request);
            } catch (IOException ex) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClientN.execute(request);
            }

            if (200 != response.getStatusLine().getStatusCode()) {
                re = -10;
                HttpEntity http_entity = response.getEntity();
                String JsonResult = EntityUtils.toString(http_entity);

                ValtaBexApplication.MyLog("mlog", "myu", "RequestAddKey JsonResult " + JsonResult);
            } else{

                HttpEntity http_entity = response.getEntity();
                String JsonResult = EntityUtils.toString(http_entity);

                ValtaBexApplication.MyLog("mlog", "myu", "RequestAddKey JsonResult " + JsonResult);

                JSONObject jsonObject = new JSONObject(JsonResult);

                // This value is kept as the return code even if the following lock_result read
                // throws; the catch then replaces it with -15.
                re = jsonObject.getInt("result");

                MyResultAddKey tmpLockResult = new MyResultAddKey();
                tmpLockResult.lock_result = jsonObject.getInt("lock_result");

                // Appended, never replacing earlier entries, so a reused list builds up one entry
                // per successful call.
                _MyResultAddKey.add(tmpLockResult);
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

        ValtaBexApplication.MyLog("mlog", "myu", "RequestAddKey re " + re);

        return re;
    }

    /**
     * Same form as RequestAddKey, carrying device, module, key_num, key_type, key_content and
     * timestamp. It returns only the result code and reads no lock_result.
     */
    public int RequestModifyKey (String deviceID, Long moduleID, int key_num, int key_type, String key_content ) {

        String urlstring = getSysUrl() + "/" + MODIFY_LOCK_SECRET;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestModifyKey urlstring " + urlstring);

        HttpPost request = new HttpPost(urlstring);

        List <BasicNameValuePair> params = new ArrayList <BasicNameValuePair>();

        params.add(new BasicNameValuePair("device_id", deviceID));
        params.add(new BasicNameValuePair("module_id", moduleID + ""));

        params.add(new BasicNameValuePair("key_num", key_num + ""));
        params.add(new BasicNameValuePair("key_type", key_type + ""));

        params.add(new BasicNameValuePair("key_content", key_content + ""));

        params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));


        String s =  deviceID + moduleID +  String.valueOf(new Date().getTime() / 1000);


        int re = -1;
        try {
            UrlEncodedFormEntity entity=  new UrlEncodedFormEntity(params, "UTF-8");
            ValtaBexApplication.MyLog("mlog", "myu", "RequestModifyKey entity " + EntityUtils.toString(entity));

            request.setEntity(entity);

            RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_TIMEOUT * 1000)
                .setConnectTimeout(HTTP_TIMEOUT * 1000)
                .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();

            request.setConfig(requestConfig);

            HttpResponse response = null;

            try {
                response = mHttpClientN.execute(request);
            } catch (IOException ex) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClientN.execute(request);
            }

            if (200 != response.getStatusLine().getStatusCode()) {
                re = -10;
                HttpEntity http_entity = response.getEntity();
                String JsonResult = EntityUtils.toString(http_entity);

                ValtaBexApplication.MyLog("mlog", "myu", "RequestModifyKey JsonResult " + JsonResult);
            } else{

                HttpEntity http_entity = response.getEntity();
                String JsonResult = EntityUtils.toString(http_entity);

                ValtaBexApplication.MyLog("mlog", "myu", "RequestModifyKey JsonResult " + JsonResult);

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

        ValtaBexApplication.MyLog("mlog", "myu", "RequestModifyKey re " + re);

        return re;
    }
    /**
     * Sends only the device, the module and the phone's current Unix seconds. The timestamp field
     * is the only time value in the request.
     */
    public int RequestSetLockTime(String deviceID, Long moduleID) {

        String urlstring = getSysUrl() + "/" + SET_LOCK_TIME;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestSetLockTime urlstring " + urlstring);

        HttpPost request = new HttpPost(urlstring);

        List <BasicNameValuePair> params = new ArrayList <BasicNameValuePair>();

        params.add(new BasicNameValuePair("device_id", deviceID));
        params.add(new BasicNameValuePair("module_id", moduleID + ""));

        params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));


        String s =  deviceID + moduleID +  String.valueOf(new Date().getTime() / 1000);


        int re = -1;
        try {
            UrlEncodedFormEntity entity=  new UrlEncodedFormEntity(params, "UTF-8");
            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetLockTime entity " + EntityUtils.toString(entity));

            request.setEntity(entity);

            RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_TIMEOUT * 1000)
                .setConnectTimeout(HTTP_TIMEOUT * 1000)
                .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();

            request.setConfig(requestConfig);

            HttpResponse response = null;

            try {
                response = mHttpClientN.execute(request);
            } catch (IOException ex) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClientN.execute(request);
            }

            if (200 != response.getStatusLine().getStatusCode()) {
                re = -10;
                HttpEntity http_entity = response.getEntity();
                String JsonResult = EntityUtils.toString(http_entity);

                ValtaBexApplication.MyLog("mlog", "myu", "RequestSetLockTime JsonResult " + JsonResult);
            } else{

                HttpEntity http_entity = response.getEntity();
                String JsonResult = EntityUtils.toString(http_entity);

                ValtaBexApplication.MyLog("mlog", "myu", "RequestSetLockTime JsonResult " + JsonResult);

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

        ValtaBexApplication.MyLog("mlog", "myu", "RequestSetLockTime re " + re);

        return re;
    }
    /**
     * The five mode arguments go out unchanged as decimal strings. No range check is done here, so
     * any int value reaches the server.
     */
    public int RequestSetLockWorkMode(String deviceID, Long moduleID, int sec_mode,
                                      int voice_mode, int lang_mode, int bt_mode, int ir_mode) {

        String urlstring = getSysUrl() + "/" + SET_LOCK_WORK_MODE;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestSetLockWorkMode urlstring " + urlstring);

        HttpPost request = new HttpPost(urlstring);

        List <BasicNameValuePair> params = new ArrayList <BasicNameValuePair>();

        params.add(new BasicNameValuePair("device_id", deviceID));
        params.add(new BasicNameValuePair("module_id", moduleID + ""));

        params.add(new BasicNameValuePair("sec_mode", sec_mode + ""));
        params.add(new BasicNameValuePair("voice_mode", voice_mode + ""));

        params.add(new BasicNameValuePair("lang_mode", lang_mode + ""));
        params.add(new BasicNameValuePair("bt_mode", bt_mode + ""));
        params.add(new BasicNameValuePair("ir_mode", ir_mode + ""));

        params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));


        String s =  deviceID + moduleID +  String.valueOf(new Date().getTime() / 1000);


        int re = -1;
        try {
            UrlEncodedFormEntity entity=  new UrlEncodedFormEntity(params, "UTF-8");
            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetLockWorkMode entity " + EntityUtils.toString(entity));

            request.setEntity(entity);

            RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_TIMEOUT * 1000)
                .setConnectTimeout(HTTP_TIMEOUT * 1000)
                .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();

            request.setConfig(requestConfig);

            HttpResponse response = null;

            try {
                response = mHttpClientN.execute(request);
            } catch (IOException ex) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClientN.execute(request);
            }

            if (200 != response.getStatusLine().getStatusCode()) {
                re = -10;
                HttpEntity http_entity = response.getEntity();
                String JsonResult = EntityUtils.toString(http_entity);

                ValtaBexApplication.MyLog("mlog", "myu", "RequestSetLockWorkMode JsonResult " + JsonResult);
            } else{

                HttpEntity http_entity = response.getEntity();
                String JsonResult = EntityUtils.toString(http_entity);

                ValtaBexApplication.MyLog("mlog", "myu", "RequestSetLockWorkMode JsonResult " + JsonResult);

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

        ValtaBexApplication.MyLog("mlog", "myu", "RequestSetLockWorkMode re " + re);

        return re;
    }


    /**
     * Values are copied from the smart_lock_base_info object of a successful reply. The defaults,
     * dev_time -1 and empty strings, remain only in instances the caller builds.
     */
    public class MyLockBaseInfo {
        public String dev_firmware = "";
        public String dev_model = "";
        public Long dev_time = -1L;
        public int func_mark = 0;
        public int low_vol_mark = 0;
        public int work_mode_mark = 0;
    }

    /**
     * Uses a GET. device_id, module_id and the cacheDevice value (sent as where) are concatenated
     * into the query without URL encoding, so callers must pass values that are already URL-safe.
     * Appends at most one MyLockBaseInfo, and only when result is 0.
     */
    public int RequestGetLockBaseInfo(String deviceID, Long moduleID, List <MyLockBaseInfo> resultList, String cacheDevice) {

        String urlstring = getSysUrl() + "/" + GET_LOCK_BASE_INFO + "?device_id=" + deviceID + "&module_id=" + moduleID + "&where=" + cacheDevice;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLockBaseInfo urlstring " + urlstring);

        HttpGet request = new HttpGet(urlstring);


        int re = -1;
        try {
            RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_TIMEOUT * 1000)
                .setConnectTimeout(HTTP_TIMEOUT * 1000)
                .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();

            request.setConfig(requestConfig);

            CloseableHttpResponse response = null;

            try {
                response = mHttpClientN.execute(request);
            } catch (IOException ex) {
                ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                response = mHttpClientN.execute(request);
            }

            if (200 != response.getStatusLine().getStatusCode()) {
                re = -10;
                // consume() drains and releases the body without building a string, so the
                // connection returns to the pool. Unlike the POST methods, this body is not
                // logged.
                EntityUtils.consume(response.getEntity());
            } else{

                String JsonResult = EntityUtils.toString(response.getEntity());

                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLockBaseInfo JsonResult " + JsonResult);

                JSONObject jsonObject = new JSONObject(JsonResult);

                re = jsonObject.getInt("result");

                // A non-zero result leaves resultList untouched. If any of the six fields is
                // missing, JSONException gives -15; no partial record is added, because the add
                // comes last.
                if (re == 0) {

                    MyLockBaseInfo tmpInfo = new MyLockBaseInfo();
                    JSONObject smart_lock_base_info = jsonObject.getJSONObject("smart_lock_base_info");
                    tmpInfo.dev_firmware = smart_lock_base_info.getString("dev_firmware");
                    tmpInfo.dev_model = smart_lock_base_info.getString("dev_model");
                    tmpInfo.dev_time = smart_lock_base_info.getLong("dev_time");
                    tmpInfo.func_mark = smart_lock_base_info.getInt("func_mark");
                    tmpInfo.low_vol_mark = smart_lock_base_info.getInt("low_vol_mark");
                    tmpInfo.work_mode_mark = smart_lock_base_info.getInt("work_mode_mark");
                    resultList.add(tmpInfo);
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

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLockBaseInfo re " + re);

        return re;
    }




    /**
     * GET with device and module in the query. On result 0, appends the key_content string taken
     * from smart_lock_secret_info, so one successful call adds exactly one string.
     */
    public int RequestGetLockTmpKey(String deviceID, Long moduleID, List <String> listKey) {

        String urlstring = getSysUrl() + "/" + GET_LOCK_TMP_KEY + "?device_id=" + deviceID + "&module_id=" + moduleID;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLockTmpKey urlstring " + urlstring);

        HttpGet request = new HttpGet(urlstring);


        int re = -1;
        try {
            RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_TIMEOUT * 1000)
                .setConnectTimeout(HTTP_TIMEOUT * 1000)
                .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();

            request.setConfig(requestConfig);

            CloseableHttpResponse response = null;

            try {
                response = mHttpClientN.execute(request);
            } catch (IOException ex) {
                ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                response = mHttpClientN.execute(request);
            }

            if (200 != response.getStatusLine().getStatusCode()) {
                re = -10;
                EntityUtils.consume(response.getEntity());
            } else{

                String JsonResult = EntityUtils.toString(response.getEntity());

                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLockTmpKey JsonResult " + JsonResult);

                JSONObject jsonObject = new JSONObject(JsonResult);

                re = jsonObject.getInt("result");

                if (re == 0) {

                    JSONObject smart_lock_secret_info = jsonObject.getJSONObject("smart_lock_secret_info");

                    String key_content = smart_lock_secret_info.getString("key_content");

                    listKey.add(key_content);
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

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLockTmpKey re " + re);

        return re;
    }


    /**
     * Mirrors the key_type, key_num and key_property integers of one smart_lock_secret_info reply
     * object.
     */
    public class MyUserProperty {
        public int key_num;
        public int key_type;
        public int key_property;
    }


    /**
     * Queries one key slot by key_num and key_type. On result 0 it appends a MyUserProperty built
     * from the reply, which echoes the slot and adds its key_property.
     */
    public int RequestGetLockUserProperty(String deviceID, Long moduleID, List <MyUserProperty> listKey, int key_num, int key_type) {

        String urlstring = getSysUrl() + "/" + GET_LOCK_SECRET_PROPERTY + "?device_id=" + deviceID + "&module_id=" + moduleID  + "&key_num=" + key_num  + "&key_type=" + key_type;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLockUserProperty urlstring " + urlstring);

        HttpGet request = new HttpGet(urlstring);


        int re = -1;
        try {

            RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_TIMEOUT * 1000)
                .setConnectTimeout(HTTP_TIMEOUT * 1000)
                .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();

            request.setConfig(requestConfig);

            CloseableHttpResponse response = null;

            try {
                response = mHttpClientN.execute(request);
            } catch (IOException ex) {
                ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                response = mHttpClientN.execute(request);
            }

            if (200 != response.getStatusLine().getStatusCode()) {
                re = -10;
                EntityUtils.consume(response.getEntity());
            } else{

                String JsonResult = EntityUtils.toString(response.getEntity());

                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLockUserProperty JsonResult " + JsonResult);

                JSONObject jsonObject = new JSONObject(JsonResult);


                re = jsonObject.getInt("result");

                if (re == 0) {

                    JSONObject smart_lock_secret_info = jsonObject.getJSONObject("smart_lock_secret_info");

                    MyUserProperty tmpObj = new MyUserProperty();

                    tmpObj.key_type = smart_lock_secret_info.getInt("key_type");
                    tmpObj.key_num = smart_lock_secret_info.getInt("key_num");
                    tmpObj.key_property = smart_lock_secret_info.getInt("key_property");

                    listKey.add(tmpObj);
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

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLockUserProperty re " + re);

        return re;
    }

    /**
     * POST counterpart of RequestGetLockUserProperty: it sends the new key_property for the slot
     * given by key_num and key_type, and returns only the result code.
     */
    public int RequestSetLockUserProperty (String deviceID, Long moduleID, int key_num, int key_type, int key_property ) {

        String urlstring = getSysUrl() + "/" + SET_LOCK_SECRET_PROPERTY;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestSetLockUserProperty urlstring " + urlstring);

        HttpPost request = new HttpPost(urlstring);

        List <BasicNameValuePair> params = new ArrayList <BasicNameValuePair>();

        params.add(new BasicNameValuePair("device_id", deviceID));
        params.add(new BasicNameValuePair("module_id", moduleID + ""));

        params.add(new BasicNameValuePair("key_num", key_num + ""));
        params.add(new BasicNameValuePair("key_type", key_type + ""));

        params.add(new BasicNameValuePair("key_property", key_property + ""));

        params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));


        String s =  deviceID + moduleID +  String.valueOf(new Date().getTime() / 1000);


        int re = -1;
        try {
            UrlEncodedFormEntity entity=  new UrlEncodedFormEntity(params, "UTF-8");
            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetLockUserProperty entity " + EntityUtils.toString(entity));

            request.setEntity(entity);

            RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_TIMEOUT * 1000)
                .setConnectTimeout(HTTP_TIMEOUT * 1000)
                .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();

            request.setConfig(requestConfig);

            HttpResponse response = null;

            try {
                response = mHttpClientN.execute(request);
            } catch (IOException ex) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClientN.execute(request);
            }

            if (200 != response.getStatusLine().getStatusCode()) {
                re = -10;
                HttpEntity http_entity = response.getEntity();
                String JsonResult = EntityUtils.toString(http_entity);

                ValtaBexApplication.MyLog("mlog", "myu", "RequestSetLockUserProperty JsonResult " + JsonResult);
            } else{

                HttpEntity http_entity = response.getEntity();
                String JsonResult = EntityUtils.toString(http_entity);

                ValtaBexApplication.MyLog("mlog", "myu", "RequestSetLockUserProperty JsonResult " + JsonResult);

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

        ValtaBexApplication.MyLog("mlog", "myu", "RequestSetLockUserProperty re " + re);

        return re;
    }

    /**
     * Although this is a POST carrying only the ids and timestamp, on result 0 it reads the same
     * smart_lock_secret_info.key_content as RequestGetLockTmpKey and appends it to listKey.
     */
    public int RequestUpdateLockTmpKey(String deviceID, Long moduleID, List <String> listKey) {

        String urlstring = getSysUrl() + "/" + UPDATE_LOCK_TMP_KEY;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateLockTmpKey urlstring " + urlstring);

        HttpPost request = new HttpPost(urlstring);

        List <BasicNameValuePair> params = new ArrayList <BasicNameValuePair>();

        params.add(new BasicNameValuePair("device_id", deviceID));
        params.add(new BasicNameValuePair("module_id", moduleID + ""));

        params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));


        String s =  deviceID + moduleID +  String.valueOf(new Date().getTime() / 1000);


        int re = -1;
        try {
            UrlEncodedFormEntity entity=  new UrlEncodedFormEntity(params, "UTF-8");
            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateLockTmpKey entity " + EntityUtils.toString(entity));

            request.setEntity(entity);

            RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_TIMEOUT * 1000)
                .setConnectTimeout(HTTP_TIMEOUT * 1000)
                .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();

            request.setConfig(requestConfig);

            HttpResponse response = null;

            try {
                response = mHttpClientN.execute(request);
            } catch (IOException ex) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClientN.execute(request);
            }

            if (200 != response.getStatusLine().getStatusCode()) {
                re = -10;
                HttpEntity http_entity = response.getEntity();
                String JsonResult = EntityUtils.toString(http_entity);

                ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateLockTmpKey JsonResult " + JsonResult);
            } else{

                HttpEntity http_entity = response.getEntity();
                String JsonResult = EntityUtils.toString(http_entity);

                ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateLockTmpKey JsonResult " + JsonResult);

                JSONObject jsonObject = new JSONObject(JsonResult);


                re = jsonObject.getInt("result");

                if (re == 0) {

                    JSONObject smart_lock_secret_info = jsonObject.getJSONObject("smart_lock_secret_info");

                    String key_content = smart_lock_secret_info.getString("key_content");

                    listKey.add(key_content);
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

        ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateLockTmpKey re " + re);

        return re;
    }


    /**
     * One key slot from the secret list. Slots whose key_num is 0 are never added by
     * RequestGetKeyList.
     */
    public class MyKey {
        public int key_type = 0;
        public int key_num = 0;
    }

    /**
     * Unlike the other methods, this wraps the whole request in a loop. The request is resent only
     * when the server's result is -1110, and at most two requests are made. Trace: the first reply
     * is -1110, countRetry drops from 2 to 1 and the loop runs again; a second -1110 drops it to 0
     * and -1110 is returned. Entries are added only when result is 0, so a retried round adds
     * nothing twice. The method does not write to the log after the loop.
     */
    public int RequestGetKeyList(String deviceID, Long moduleID, List <MyKey> listKey, int key_type, int key_num) {

        int countRetry = 2;

        int re = -1;

        do {

            // The URL is rebuilt on each round, so each attempt uses whatever getSysUrl() returns
            // at that moment.
            String urlstring = getSysUrl() + "/" + GET_LOCK_SECRET_CONTEXT + "?device_id=" + deviceID + "&module_id=" + moduleID + "&key_num=" + key_num + "&key_type=" + key_type;

            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetKeyList urlstring " + urlstring);

            HttpGet request = new HttpGet(urlstring);

            try {
                RequestConfig requestConfig = RequestConfig.custom()
                    .setSocketTimeout(HTTP_TIMEOUT * 1000)
                    .setConnectTimeout(HTTP_TIMEOUT * 1000)
                    .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();

                request.setConfig(requestConfig);

                CloseableHttpResponse response = null;

                try {
                    response = mHttpClientN.execute(request);
                } catch (IOException ex) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClientN.execute(request);
                }

                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    EntityUtils.consume(response.getEntity());
                } else {

                    String JsonResult = EntityUtils.toString(response.getEntity());

                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetKeyList JsonResult " + JsonResult);

                    JSONObject jsonObject = new JSONObject(JsonResult);

                    re = jsonObject.getInt("result");

                    if (re == 0) {

                        // If smart_lock_secret_context or its secret_list is missing,
                        // JSONException is thrown and the method returns -15.
                        JSONObject smart_lock_secret_context = jsonObject.getJSONObject("smart_lock_secret_context");
                        if (smart_lock_secret_context != null) {

                            JSONArray secret_list = smart_lock_secret_context.getJSONArray("secret_list");
                            for (int i = 0; i < secret_list.length(); i++) {
                                JSONObject tmpOBj = secret_list.getJSONObject(i);
                                MyKey myKey = new MyKey();
                                myKey.key_num = tmpOBj.getInt("key_num");
                                myKey.key_type = tmpOBj.getInt("key_type");
                                // Entries with key_num 0 are skipped. For example, a list holding
                                // {1,type 2}, {0,type 2} and {3,type 1} adds two MyKey objects,
                                // for slots 1 and 3.
                                if (myKey.key_num != 0) {
                                    listKey.add(myKey);
                                }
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
            // The counter drops after every round, whatever the result, so the loop condition
            // bounds the total number of rounds at two.
            countRetry--;

        } while (re == -1110 && countRetry > 0);

        return re;
    }


    /**
     * One entry of the smart_lock_event array. All six fields are required; a missing one turns
     * the whole call into -15.
     */
    public class MyLockEvent {
        public String device_id = "";
        public Long module_id = 0L;
        public int event_code = 0;
        public Long event_time = 0L;
        public int key1_type = 0;
        public int key1_num = 0;
    }

    /**
     * Pages through lock events with event_code, page_num and page_size in the query, all
     * unencoded. On result 0, every element of smart_lock_event is appended in array order. An
     * empty array returns 0 with nothing added.
     */
    public int RequestGetLockEventRecord(String deviceID, Long moduleID,String event_code, int page_num, int page_size, List <MyLockEvent> listResult) {

        String urlstring = getSysUrl() + "/" + GET_LOCK_EVENT_RECORD + "?device_id=" + deviceID + "&module_id=" + moduleID + "&event_code=" + event_code +  "&page_num=" + page_num + "&page_size=" + page_size;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLockEventRecord urlstring " + urlstring);

        HttpGet request = new HttpGet(urlstring);


        int re = -1;
        try {
            RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_TIMEOUT * 1000)
                .setConnectTimeout(HTTP_TIMEOUT * 1000)
                .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();

            request.setConfig(requestConfig);

            CloseableHttpResponse response = null;

            try {
                response = mHttpClientN.execute(request);
            } catch (IOException ex) {
                ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                response = mHttpClientN.execute(request);
            }

            if (200 != response.getStatusLine().getStatusCode()) {
                re = -10;
                EntityUtils.consume(response.getEntity());
            } else{

                String JsonResult = EntityUtils.toString(response.getEntity());

                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLockEventRecord JsonResult " + JsonResult);

                JSONObject jsonObject = new JSONObject(JsonResult);

                re = jsonObject.getInt("result");

                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLockEventRecord JsonResult result " + re);

                if (re == 0) {
                    JSONArray smart_lock_event = jsonObject.getJSONArray("smart_lock_event");

                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLockEventRecord JsonResult smart_lock_event.length() " + smart_lock_event.length());

                    // If element i lacks a field, the events before it stay in listResult while
                    // the method returns -15. Callers cannot treat a failure as "nothing added".
                    for(int i=0;i<smart_lock_event.length();i++){
                        JSONObject tmpOBj = smart_lock_event.getJSONObject(i);
                        MyLockEvent myRecord = new MyLockEvent();
                        myRecord.device_id = tmpOBj.getString("device_id");
                        myRecord.module_id = tmpOBj.getLong("module_id");
                        myRecord.event_code = tmpOBj.getInt("event_code");
                        myRecord.event_time = tmpOBj.getLong("event_time");
                        myRecord.key1_num = tmpOBj.getInt("key1_num");
                        myRecord.key1_type = tmpOBj.getInt("key1_type");


                        listResult.add(myRecord);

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

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLockEventRecord re" + re);

        return re;
    }

    /**
     * One entry of the smart_lock_alarm array; device and module are echoed back for each alarm.
     */
    public class MyLockAlarm {
        public String device_id = "";
        public Long module_id = 0L;
        public int alarm_code = 0;
        public Long alarm_time = 0L;
    }

    /**
     * Same paging scheme as RequestGetLockEventRecord, but without an event filter, and it does
     * not log its final result code. On result 0, alarms are appended in array order.
     */
    public int RequestGetLockAlarmRecord(String deviceID, Long moduleID, int page_num, int page_size, List <MyLockAlarm> listResult) {

        String urlstring = getSysUrl() + "/" + GET_LOCK_ALARM_RECORD + "?device_id=" + deviceID + "&module_id=" + moduleID + "&page_num=" + page_num + "&page_size=" + page_size;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLockAlarmRecord urlstring " + urlstring);

        HttpGet request = new HttpGet(urlstring);


        int re = -1;
        try {
            RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_TIMEOUT * 1000)
                .setConnectTimeout(HTTP_TIMEOUT * 1000)
                .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();

            request.setConfig(requestConfig);

            CloseableHttpResponse response = null;

            try {
                response = mHttpClientN.execute(request);
            } catch (IOException ex) {
                ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                response = mHttpClientN.execute(request);
            }

            if (200 != response.getStatusLine().getStatusCode()) {
                re = -10;
                EntityUtils.consume(response.getEntity());
            } else{

                String JsonResult = EntityUtils.toString(response.getEntity());

                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLockAlarmRecord JsonResult " + JsonResult);

                JSONObject jsonObject = new JSONObject(JsonResult);

                re = jsonObject.getInt("result");

                if (re == 0) {
                    // Despite the variable name, this is the smart_lock_alarm array.
                    JSONArray secret_list = jsonObject.getJSONArray("smart_lock_alarm");
                    for(int i=0;i<secret_list.length();i++){
                        JSONObject tmpOBj = secret_list.getJSONObject(i);

                        MyLockAlarm myRecord = new MyLockAlarm();
                        myRecord.device_id = tmpOBj.getString("device_id");
                        myRecord.module_id = tmpOBj.getLong("module_id");
                        myRecord.alarm_code = tmpOBj.getInt("alarm_code");
                        myRecord.alarm_time = tmpOBj.getLong("alarm_time");

                        listResult.add(myRecord);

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

        return re;
    }

    /**
     * Declared static, unlike the other holders, so instances can be created without a
     * MyLockClient. Only timestamp and deviceID have non-zero-like defaults.
     */
    public static class MyGPSLocation {
        public double latitude = 0;
        public double longitude = 0;
        public double speed = 0;
        public double direction = 0;
        public double angle = 0;
        public Long timestamp = 0L;
        public String deviceID = "";
    }


    /**
     * Fetches GPS points for one device between two dates, using the getSysUrl_gps() base. A limit
     * of -1 leaves out the limit parameter, so the server's own default applies. Points are
     * appended in reply order.
     */
    public int RequestGetDevGPSHistory(String deviceID, java.util.Date from, java.util.Date to, ArrayList <MyGPSLocation> resultList, int limit ) {

        // Both dates become whole Unix seconds by truncating division. For example, getTime() of
        // 1999 ms gives "1", so points in the last partial second before from may be included.
        String urlstring = getSysUrl_gps() + "/" + GET_DEVICE_GPS_HISTORY + "?device_id=" + deviceID + "&from=" + Long.toString(from.getTime() / 1000,10) + "&to=" + Long.toString(to.getTime() / 1000,10);

        if (limit != -1) {
            urlstring += "&limit=" + limit;
        }

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevGPSHistory urlstring " + urlstring);

        HttpGet request = new HttpGet(urlstring);



        int re = -1;
        try {
            RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_TIMEOUT * 1000)
                .setConnectTimeout(HTTP_TIMEOUT * 1000)
                .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();

            request.setConfig(requestConfig);

            CloseableHttpResponse response = null;

            try {
                response = mHttpClientN.execute(request);
            } catch (IOException ex) {
                ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                response = mHttpClientN.execute(request);
            }

            if (200 != response.getStatusLine().getStatusCode()) {
                re = -10;

                String JsonResult = EntityUtils.toString(response.getEntity());

                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevGPSHistory JsonResult " + JsonResult);

            } else{

                String JsonResult = EntityUtils.toString(response.getEntity());
                int maxLength = JsonResult.length();
                // Only the first 300 characters of a success body are logged, which keeps long
                // point lists out of the log. The full body is still parsed.
                if (maxLength > 300)
                    maxLength = 300;
                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevGPSHistory JsonResult " + JsonResult.substring(0, maxLength));

                JSONObject jsonObject = new JSONObject(JsonResult);

                re = jsonObject.getInt("result");

                if (re == 0) {
                    JSONArray gpsList = jsonObject.getJSONArray("gps_history");
                    for(int i=0;i<gpsList.length();i++){
                        JSONObject tmpOBj = gpsList.getJSONObject(i);

                        MyGPSLocation tmpObj = new MyGPSLocation();

                        tmpObj.angle = tmpOBj.getDouble("angle");
                        tmpObj.direction = tmpOBj.getDouble("direction");
                        // The reply uses the short keys lat and lng, and they are mapped to
                        // latitude and longitude here.
                        tmpObj.latitude = tmpOBj.getDouble("lat");

                        tmpObj.longitude = tmpOBj.getDouble("lng");
                        tmpObj.speed = tmpOBj.getDouble("speed");
                        tmpObj.timestamp = tmpOBj.getLong("timestamp");
                        tmpObj.deviceID = tmpOBj.getString("device_id");

                        resultList.add(tmpObj);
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

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevGPSHistory re " + re);
        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevGPSHistory a " + "resultList.size()" + resultList.size());
        // When the application flag isGPSHardcoded equals 1, whatever the server returned is
        // discarded. The list is refilled with ten points, each 0.001 lower in both latitude and
        // longitude: i=0 gives 22.44,114.01 and i=9 gives 22.431,114.001. The other fields keep
        // their defaults, and the return code is left unchanged.
        if (ValtaBexApplication.isGPSHardcoded == 1 ) {
            resultList.clear();
            double testLat = 22.44;
            double testLong = 114.01;
            for (int i = 0; i < 10; i++)
           {
                MyGPSLocation tmpObj = new MyGPSLocation();
                tmpObj.latitude = testLat - i * 0.001;
                tmpObj.longitude = testLong - i * 0.001;
                         resultList.add(tmpObj);
           }
       }
        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevGPSHistory b " + "resultList.size()" + resultList.size());
        return re;
    }


    /**
     * Puts the device id in the path instead of the query. On result 0 it appends the
     * vcodec.codec_id integer as a decimal string, so one success adds one entry.
     */
    public int RequestGetVideoCodeFormat(String deviceID, ArrayList <String> resultList ) {

        String urlstring = getSysUrl_gps() + "/" + deviceID + "/get_video_code_format";

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetVideoCodeFormat urlstring " + urlstring);

        HttpGet request = new HttpGet(urlstring);


        int re = -1;
        try {

            RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_TIMEOUT * 1000)
                .setConnectTimeout(HTTP_TIMEOUT * 1000)
                .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();

            request.setConfig(requestConfig);

            CloseableHttpResponse response = null;

            try {
                response = mHttpClientN.execute(request);
            } catch (IOException ex) {
                ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                response = mHttpClientN.execute(request);
            }

            if (200 != response.getStatusLine().getStatusCode()) {
                re = -10;

                String JsonResult = EntityUtils.toString(response.getEntity());

                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetVideoCodeFormat JsonResult " + JsonResult);

            } else{

                String JsonResult = EntityUtils.toString(response.getEntity());
                // maxLength is the full length, so unlike the GPS method the whole body is logged.
                int maxLength = JsonResult.length();

                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetVideoCodeFormat JsonResult " + JsonResult.substring(0, maxLength));

                JSONObject jsonObject = new JSONObject(JsonResult);

                re = jsonObject.getInt("result");

                if (re == 0) {
                    // A missing vcodec object throws JSONException and gives -15 before the null
                    // check is reached.
                    JSONObject objVcodec = jsonObject.getJSONObject("vcodec");
                    if (objVcodec != null) {
                        int codecID = objVcodec.getInt("codec_id");
                        String codecID_s = codecID + "";
                        resultList.add(codecID_s);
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

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetVideoCodeFormat re " + re);

        return re;
    }

    /**
     * Posts a JSON body holding dev_id and module_id. The X-DEV-AUTH header carries the plain
     * concatenation of deviceID, moduleID, alarmData and Unix seconds, with no hashing. alarmData
     * travels only in that header. For example, device "d", module 5, alarm "a" at second 1000
     * give the header "d5a1000".
     */
    public int RequestSOSButton(String deviceID, long moduleID, String alarmData ) {


        String urlstring = getSysUrl_gps() + "/" + REQUEST_SOS_BUTTON;

        ValtaBexApplication.MyLog("mlog", "myu", "RequestSOSButton urlstring " + urlstring);

        HttpPost request = new HttpPost(urlstring);


        String msg = deviceID + moduleID + alarmData + String.valueOf(new Date().getTime() / 1000);

        request.addHeader("X-DEV-AUTH", msg);

        // String.format inserts deviceID between quotes as-is, so it must not contain quote or
        // backslash characters, or the body would not be valid JSON. %d writes the long moduleID
        // in decimal.
        String jsonParams = String.format("{\"dev_id\":\"%s\",\"module_id\":%d}", deviceID ,moduleID);

        int re = -1;
        try {
            // This StringEntity constructor labels the body as text/plain with UTF-8, because no
            // other content type is given.
            StringEntity entity = new StringEntity(jsonParams,"UTF-8");


            ValtaBexApplication.MyLog("mlog", "myu", "RequestSOSButton entity " + EntityUtils.toString(entity));


            request.setEntity(entity);

            RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_TIMEOUT * 1000)
                .setConnectTimeout(HTTP_TIMEOUT * 1000)
                .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();

            request.setConfig(requestConfig);

            HttpResponse response = null;

            try {
                response = mHttpClientN.execute(request);
            } catch (IOException ex) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClientN.execute(request);
            }

            if (200 != response.getStatusLine().getStatusCode()) {
                re = -10;
                HttpEntity http_entity = response.getEntity();
                String JsonResult = EntityUtils.toString(http_entity);

                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLockInfo JsonResult " + JsonResult);
            } else {

                HttpEntity http_entity = response.getEntity();
                String JsonResult = EntityUtils.toString(http_entity);

                ValtaBexApplication.MyLog("mlog", "myu", "RequestSOSButton JsonResult " + JsonResult);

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

        ValtaBexApplication.MyLog("mlog", "myu", "RequestSOSButton re " + re);
        return re;
    }





    /**
     * Changes a device's codec setting. format 0 selects "H264" and any other value selects
     * "H265". It signs deviceID + format name + seconds with the password-derived key, the same
     * way RequestLogin does, and posts device_id, format, timestamp and signature. For example,
     * device "d", format 1 at second 1000 signs "dH2651000".
     */
    public int RequestSetVideoCodeFormat (String deviceID, int format, String pass) {

        String urlstring = getSysUrl_gps() + "/" + deviceID + "/set_video_code_format";

        ValtaBexApplication.MyLog("mlog", "myu", "RequestSetVideoCodeFormat urlstring " + urlstring);


        HttpPost request = new HttpPost(urlstring);

        String formatString = "H265";

        if (format == 0) formatString = "H264";


        String msg = deviceID + formatString +  String.valueOf(new Date().getTime() / 1000);

        ValtaBexApplication.MyLog("mlog", "myu", "RequestSetVideoCodeFormat msg " + msg);

        List <BasicNameValuePair> params = new ArrayList <BasicNameValuePair>();

        params.add(new BasicNameValuePair("device_id", deviceID));

        params.add(new BasicNameValuePair("format", formatString + ""));

        // The timestamp is read from the clock again here, separately from the one placed in msg
        // above.
        params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));


        String key = null;

        try {
            key = compute_pass_secret(pass);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ValtaBexApplication.MyLog("mlog", "myu", "RequestSetVideoCodeFormat key.length" + key.length());

        // Strips the newline that Base64.DEFAULT appends, giving a 28-character key. This matches
        // the login key derivation, so the same password yields the same key.
        if (key.charAt(key.length()-1) == '\n') {
            key = key.substring(0, key.length()-1);
        }

        ValtaBexApplication.MyLog("mlog", "myu", "RequestSetVideoCodeFormat key.length" + key.length());

        byte[] buf = null;
        try {
            buf =  hash_hmac("HmacSHA1", msg, key);
        } catch (Exception e) {
        }

        // The 20-byte HMAC becomes a 28-character unwrapped Base64 signature.
        String sig = new String(Base64.encode(buf, Base64.NO_WRAP));

        params.add(new BasicNameValuePair("signature", sig  ));

        ValtaBexApplication.MyLog("mlog", "myu", "RequestSetVideoCodeFormat sig " + sig);


        int re = -1;
        try {
            UrlEncodedFormEntity entity =  new UrlEncodedFormEntity(params, "UTF-8");
            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetVideoCodeFormat entity " + EntityUtils.toString(entity));

            request.setEntity(entity);
            RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_TIMEOUT * 1000)
                .setConnectTimeout(HTTP_TIMEOUT * 1000)
                .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();

            request.setConfig(requestConfig);

            HttpResponse response = null;

            try {
                response = mHttpClientN.execute(request);
            } catch (IOException ex) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClientN.execute(request);
            }

            if (200 != response.getStatusLine().getStatusCode()) {
                re = -10;

                String JsonResult = EntityUtils.toString(response.getEntity());

                ValtaBexApplication.MyLog("mlog", "myu", "RequestSetVideoCodeFormat JsonResult " + JsonResult);

            } else{

                String JsonResult = EntityUtils.toString(response.getEntity());

                ValtaBexApplication.MyLog("mlog", "myu", "RequestSetVideoCodeFormat JsonResult " + JsonResult);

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

        ValtaBexApplication.MyLog("mlog", "myu", "RequestSetVideoCodeFormat re " + re);

        return re;
    }

    /**
     * 2^64, added to a negative long to get its unsigned value.
     */
    private static final BigInteger TWO_64 = BigInteger.ONE.shiftLeft(64);

    /**
     * Reads the 64 bits of l as an unsigned number. Non-negative values print unchanged; negative
     * ones get 2^64 added. For example, -1 becomes 18446744073709551615 and Long.MIN_VALUE becomes
     * 9223372036854775808.
     */
    public String asUnsignedDecimalString(long l) {
        BigInteger b = BigInteger.valueOf(l);
        if( b.signum() < 0 )
        {
            b = b.add(TWO_64);
        }
        return b.toString();
    }

    /**
     * Keeps only the low 32 bits as a non-negative long. For example, -1 gives 4294967295, and
     * 0x100000005 gives 5.
     */
    public static long getUnsignedInt(long x) {
        return x & (0xffffffffL);
    }


    /**
     * Status of one module, taken from one element of the module_status array. timestamp is filled
     * from an int field and widened to long.
     */
    public class MyVGWModuleStatus {
        public long moduleID = 0;
        public String imei = "";
        public int signal = 0;
        public int power = 0;
        public int online = 0;
        public long timestamp = 0;
    }


    /**
     * Requests the status of one module, or of every module when moduleID is -1. On result 0, each
     * module_status element becomes a MyVGWModuleStatus appended in reply order.
     */
    public int RequestGetDeviceModuleStatusInfo(String DeviceID, long moduleID, ArrayList <MyVGWModuleStatus> listResult ) {

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceModuleStatusInfo start" );

        // The path uses the unsigned low 32 bits of moduleID. For example, -2 becomes 4294967294,
        // and the -1 case below replaces its 4294967295 with "all".
        String tmpID = getUnsignedInt(moduleID) + "";

        if (moduleID == -1)
            tmpID = "all";

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceModuleStatusInfo tmpID " + tmpID);

        String urlstring = getSysUrl_gps() + "/" + DeviceID + "/" + tmpID + "/get_device_module_status_info";

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceModuleStatusInfo urlstring " + urlstring);

        HttpGet request = new HttpGet(urlstring);


        int re = -1;
        try {

            RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_TIMEOUT * 1000)
                .setConnectTimeout(HTTP_TIMEOUT * 1000)
                .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();

            request.setConfig(requestConfig);

            CloseableHttpResponse response = null;

            try {
                response = mHttpClientN.execute(request);
            } catch (IOException ex) {
                ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                response = mHttpClientN.execute(request);
            }

            if (200 != response.getStatusLine().getStatusCode()) {
                re = -10;

                String JsonResult = EntityUtils.toString(response.getEntity());

                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceModuleStatusInfo JsonResult " + JsonResult);

            } else {

                String JsonResult = EntityUtils.toString(response.getEntity());
                int maxLength = JsonResult.length();



                // substring(0, length) is the whole body, so the full reply is logged.
                ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceModuleStatusInfo JsonResult " + JsonResult.substring(0, maxLength));

                JSONObject jsonObject = new JSONObject(JsonResult);

                re = jsonObject.getInt("result");

                if (re == 0) {
                    JSONArray module_status = jsonObject.getJSONArray("module_status");

                    for (int i = 0; i < module_status.length(); i++) {
                        JSONObject tmpOBj = module_status.getJSONObject(i);

                        MyVGWModuleStatus myStatus = new MyVGWModuleStatus();

                        myStatus.imei = tmpOBj.getString("imei");

                        myStatus.moduleID = tmpOBj.getLong("module_id");
                        myStatus.online = tmpOBj.getInt("online");
                        myStatus.power = tmpOBj.getInt("power");
                        myStatus.timestamp = tmpOBj.getInt("timestamp");
                        myStatus.signal = tmpOBj.getInt("signal_strength");

                        listResult.add(myStatus);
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

        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceModuleStatusInfo re " + re);

        return re;
    }



    /**
     * Requests a VGW allocation, signing only the current Unix seconds with the password-derived
     * key. On result 0 it appends the returned vgw_id string. Only timestamp and signature are
     * posted; no user or device id goes with the request.
     */
    public int RequestApplyVGW(String pass, ArrayList <String> resultList ) {

        String urlstring = getSysUrl_gps() + "/apply_vgw";

        ValtaBexApplication.MyLog("mlog", "myu", "RequestApplyVGW urlstring " + urlstring);

        HttpPost request = new HttpPost(urlstring);

        // The signed message is taken here. The timestamp parameter below reads the clock again,
        // so both come from separate clock reads.
        String msg = String.valueOf(new Date().getTime() / 1000);
        List <BasicNameValuePair> params = new ArrayList <BasicNameValuePair>();


        params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));


        String key = null;

        try {
            key = compute_pass_secret(pass);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ValtaBexApplication.MyLog("mlog", "myu", "RequestApplyVGW key.length" + key.length());

        if (key.charAt(key.length()-1) == '\n') {
            key = key.substring(0, key.length() - 1);
        }

        ValtaBexApplication.MyLog("mlog", "myu", "RequestApplyVGW key.length" + key.length());

        byte[] buf = null;
        try {
            buf =  hash_hmac("HmacSHA1", msg, key);
        } catch (Exception e) {
        }

        String sig = new String(Base64.encode(buf, Base64.NO_WRAP));

        params.add(new BasicNameValuePair("signature", sig  ));

        ValtaBexApplication.MyLog("mlog", "myu", "RequestApplyVGW " + sig);


        int re = -1;
        try {
            UrlEncodedFormEntity entity =  new UrlEncodedFormEntity(params, "UTF-8");
            ValtaBexApplication.MyLog("mlog", "myu", "RequestApplyVGW entity " + EntityUtils.toString(entity));

            request.setEntity(entity);
            RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_TIMEOUT * 1000)
                .setConnectTimeout(HTTP_TIMEOUT * 1000)
                .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();

            request.setConfig(requestConfig);

            HttpResponse response = null;

            try {
                response = mHttpClientN.execute(request);
            } catch (IOException ex) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClientN.execute(request);
            }

            if (200 != response.getStatusLine().getStatusCode()) {
                re = -10;
                String JsonResult = EntityUtils.toString(response.getEntity());

                ValtaBexApplication.MyLog("mlog", "myu", "RequestApplyVGW JsonResult " + JsonResult);
            } else {
                String JsonResult = EntityUtils.toString(response.getEntity());

                ValtaBexApplication.MyLog("mlog", "myu", "RequestApplyVGW JsonResult " + JsonResult);

                JSONObject jsonObject = new JSONObject(JsonResult);

                re = jsonObject.getInt("result");




                // vgw_id is read only on success. Its absence then gives -15 with nothing added.
                if (re == 0) {
                    String vgwID = jsonObject.getString("vgw_id");
                    resultList.add(vgwID);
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

        ValtaBexApplication.MyLog("mlog", "myu", "RequestApplyVGW re " + re);

        return re;
    }


    /**
     * Releases the VGW given by vgwID, signing vgwID + Unix seconds and posting vgw_id, timestamp
     * and signature. For example, id "v1" at second 1000 signs "v11000". Only the result code is
     * returned.
     */
    public int RequestReleaseVGW(String pass, String vgwID) {

        String urlstring = getSysUrl_gps() + "/release_vgw";

        ValtaBexApplication.MyLog("mlog", "myu", "RequestReleaseVGW urlstring " + urlstring);

        HttpPost request = new HttpPost(urlstring);

        String msg = vgwID + String.valueOf(new Date().getTime() / 1000);
        List <BasicNameValuePair> params = new ArrayList <BasicNameValuePair>();

        params.add(new BasicNameValuePair("vgw_id", vgwID ));
        params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime() / 1000)));


        String key = null;

        try {
            key = compute_pass_secret(pass);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // Same trailing-newline removal as the other signed calls, keeping the HMAC key at 28
        // characters.
        if (key.charAt(key.length()-1) == '\n') {
            key = key.substring(0, key.length() - 1);
        }

        byte[] buf = null;
        try {
            buf =  hash_hmac("HmacSHA1", msg, key);
        } catch (Exception e) {
        }

        // The NO_WRAP encoding keeps the signature on one line for the form field.
        String sig = new String(Base64.encode(buf, Base64.NO_WRAP));

        params.add(new BasicNameValuePair("signature", sig  ));

        ValtaBexApplication.MyLog("mlog", "myu", "RequestReleaseVGW " + sig);


        int re = -1;
        try {
            UrlEncodedFormEntity entity =  new UrlEncodedFormEntity(params, "UTF-8");
            ValtaBexApplication.MyLog("mlog", "myu", "RequestReleaseVGW entity " + EntityUtils.toString(entity));

            request.setEntity(entity);
            RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_TIMEOUT * 1000)
                .setConnectTimeout(HTTP_TIMEOUT * 1000)
                .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();

            request.setConfig(requestConfig);

            HttpResponse response = null;

            try {
                response = mHttpClientN.execute(request);
            } catch (IOException ex) {
                ValtaBexApplication.MyLog("e", "myu", "retry Request");
                response = mHttpClientN.execute(request);
            }

            if (200 != response.getStatusLine().getStatusCode()) {
                re = -10;
                String JsonResult = EntityUtils.toString(response.getEntity());

                ValtaBexApplication.MyLog("mlog", "myu", "RequestReleaseVGW JsonResult " + JsonResult);
            } else {
                String JsonResult = EntityUtils.toString(response.getEntity());

                ValtaBexApplication.MyLog("mlog", "myu", "RequestReleaseVGW JsonResult " + JsonResult);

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

        ValtaBexApplication.MyLog("mlog", "myu", "RequestReleaseVGW re " + re);

        return re;
    }



}
