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

/**
 * Client for the camera control calls of the user service. Every request method builds a fresh
 * request each pass, signs it, posts it with fixed timeouts, and returns either the server's
 * "result" code or a local negative code.
 */
public class CameraCtrlClient {
    private MyCloseableHttpClient mHttpClient;
    private String mUserID;
    private String mUserPass;
    private String mSecretKey;
    private String mCountry;

    /**
     * Registers an RF module on the camera. Local codes: -10 for a non-200 status or protocol
     * error, -11 when the signing algorithm is missing, -13 for a bad key, -14 for I/O failure,
     * -15 for an unparsable reply.
     */
    public int RequestAddRFModule(String cam_id, RFModuleInfo m) {

        int re = -1;

        // tmpRetry starts at 3 and drops by one after each pass, so it equals 3 at the loop test
        // only after a successful re-login. Transport codes (-10, -14, -15) may run up to four
        // passes. The listed server codes get one extra pass. A re-login code with a successful
        // login resets the count, so the loop keeps going for as long as the server returns that
        // code and login succeeds.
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
            // The same Date is used for the form field and for the signed string below, so the
            // signed timestamp matches the one sent.
            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
            params.add(new BasicNameValuePair("ID", Long.toString(m.getID())));
            params.add(new BasicNameValuePair("Category", Integer.toString(m.getCategory())));
            params.add(new BasicNameValuePair("Channel", Integer.toString(m.getChannel())));
            params.add(new BasicNameValuePair("Enable", Integer.toString(m.getEnable())));
            params.add(new BasicNameValuePair("Record", Integer.toString(m.getRecord())));
            params.add(new BasicNameValuePair("AlarmVoice", Integer.toString(m.getAlarmVoice())));
            params.add(new BasicNameValuePair("Email", Integer.toString(m.getEmail())));
            params.add(new BasicNameValuePair("Model", m.getModel()));

            // ptz stays null when there is no track. String concatenation then puts the four
            // characters "null" into the signed text, while no PtzTrack field is sent.
            String ptz = null;
            if (m.getPtztrack() != null) {
                ptz = m.getPtztrack().toJson();
                params.add(new BasicNameValuePair("PtzTrack", ptz));
            }

            // The signed text is the field values joined with no separators, in a fixed order. A
            // change here must match the server's order exactly, or the signature will not verify.
            // For example, cam "c1", ID 5, Category 2, Channel 1, Enable 1, Record 0, AlarmVoice
            // 0, Email 1, no track, time 1000 gives "c15211001null1000".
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

            // re is preset to -13 so the bad-key path returns it. Both signing failures return at
            // once and skip the retry loop.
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
                // A form entity can be read more than once, so reading it for the log still leaves
                // the body intact for sending.
                ValtaBexApplication.MyLog("mlog","myu", "RequestAddRFModule entity "+ EntityUtils.toString(entity));

                httpRequest.setEntity(entity);

                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(30000)
                        .setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build();
                httpRequest.setConfig(requestConfig);

                // One immediate resend on an I/O error. If the second attempt also fails, the
                // outer catch maps it to -10 or -14.
                try {
                    response = mHttpClient.execute(httpRequest);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog","myu", "retry Request");
                    response = mHttpClient.execute(httpRequest);
                }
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
                // Runs on every path, including non-200 replies, where http_entity is still null.
                close(http_entity, httpRequest, response);
            }

            // _ProcessResult sees every pass's code, including the ones that will be retried.
            _ProcessResult(re);

            tmpRetry--;
            // After these codes the client waits one second and logs in again with the stored
            // credentials before the loop test.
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
     * Deletes RF modules by ID. The IDs are sent as the JSON text {"id":[...]}. For example,
     * ["7","9"] gives {"id":["7","9"]}, and an empty list gives {"id":[]}.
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

            String _json_id = null;
            JSONObject jsonObject = new JSONObject();
            JSONArray id_list = new JSONArray();
            // -17 is returned at once if the ID JSON cannot be built, with no retry.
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

            // The signed text is cam_id + the exact JSON string sent as IDs + the timestamp. Both
            // must come from the same _json_id string so the server's concatenation matches.
            String msg = cam_id
                    + _json_id
                    + Long.toString(d.getTime());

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

                // Same single immediate resend as in the other requests.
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

            // Retry rules are the same as in RequestAddRFModule: up to four passes for transport
            // codes, two for the listed server codes, and a reset after a successful re-login.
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
     * Switches RF modules by ID. Enable and OnOff are sent and signed as their decimal text, after
     * the ID JSON and before the timestamp.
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
            params.add(new BasicNameValuePair("Enable", String.valueOf(Enable)));
            params.add(new BasicNameValuePair("On_Off", String.valueOf(OnOff)));

            // For example, cam "c1", IDs ["7"], Enable 1, OnOff 0 and time 1000 give
            // "c1{"id":["7"]}101000".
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

                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    // On a non-200 reply the body is read only for the log. It is kept in
                    // http_entity so the finally block releases it.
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
     * Reads the camera's alarm configuration. The result code of the last pass is stored in the
     * returned object. The alarmcfg part is filled only when the server returns 0.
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

            // A plain GET carries no timestamp or signature, unlike the POST requests.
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
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                } else {
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    ValtaBexApplication.MyLog("mlog", "CameraCtrlClient", "" + JsonResult);

                    re = jsonObject.getInt("result");

                    if(re == 0)
                    {
                        // If any of the five fields is missing from alarmcfg, a JSONException is
                        // thrown and the pass ends with -15, which is retried.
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

            // Set on every pass, so the caller sees the code from the final pass.
            result.setResult(re);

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

        int re = -1;

        int tmpRetry = 3;
        do {
            String urlstring = getUserSysUrl() + "/camera_control/"
                    + cam_id + "/" + "set_alarm_module_config";

            HttpPost httpRequest = new HttpPost(urlstring);

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            Date d = new Date();
            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
            params.add(new BasicNameValuePair("RFModuleEnable", String.valueOf(cfg.getRFModuleEnable())));
            params.add(new BasicNameValuePair("MotionDetectEnable", String.valueOf(cfg.getMotionDetectEnable())));
            params.add(new BasicNameValuePair("AlarmDelay", String.valueOf(cfg.getAlarmDelay())));
            params.add(new BasicNameValuePair("AlarmEmail", cfg.getAlarmEmail()));
            params.add(new BasicNameValuePair("AssistAlarmEnable", String.valueOf(cfg.getAssistAlarmEnable())));

            // Signed order is RFModuleEnable, MotionDetectEnable, AlarmDelay, AlarmEmail,
            // AssistAlarmEnable, then the timestamp. This differs from the order of the form
            // fields, and the server's order is the one that counts.
            String msg = cam_id
                    + String.valueOf(cfg.getRFModuleEnable())
                    + String.valueOf(cfg.getMotionDetectEnable())
                    + String.valueOf(cfg.getAlarmDelay())
                    + cfg.getAlarmEmail()
                    + String.valueOf(cfg.getAssistAlarmEnable())
                    + Long.toString(d.getTime());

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

                // Same single immediate resend as in the other requests.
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

            // Retry rules are the same as in RequestAddRFModule.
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
}
