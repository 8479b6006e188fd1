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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each Request method sends one camera_control call and runs the same retry loop. Negative return
 * codes from -10 to -15 are set here; other values come from the server's "result" field.
 */
public class CameraCtrlClient {
    private String mSecretKey;

    private MyCloseableHttpClient mHttpClient;
    private String mUserID;
    private String mUserPass;
    private String mCountry;


    public FirmwareVersionResult RequestQueryCameraFirmware(String cam_id)
    {
        FirmwareVersionResult result = new FirmwareVersionResult();
        // -13 is only returned as is if the loop is left before any request is sent. Every
        // completed attempt overwrites it.
        int ret = -13;
        // tmpRetry is 3 before the first attempt and 2 after it. The loop condition relies on
        // these exact values, so the start value and the reset value in the re-login branch must
        // stay equal.
        int tmpRetry = 3;

        // Repeats on connection errors, after a successful re-login, and once on request errors reported by the server
        do {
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
                    // A failed execute is retried once at once inside the same attempt. An
                    // IOException from the second call reaches the outer catch and becomes -14.
                    response = mHttpClient.execute(request);
                }
                catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.execute(request);
                }

                // A non-200 body is read only for logging. The attempt counts as -10, so it
                // retries like a transport error.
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
                    // cur_ver and new_ver are read after "result". If either field is missing, the
                    // JSONException replaces the server code with -15 and the attempt is retried.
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
                // The entity is null when no body was read, for example when execute threw. close
                // receives whatever was acquired.
                close(http_entity, request, response);
            }

            // The code is recorded in result on every pass. The caller therefore sees only the
            // last attempt's code, and version fields left over from an earlier successful parse
            // may still be present.
            _ProcessResult(ret);
            result.setResult(ret);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryCameraFirmware re: " + result.getResult());

            // The decrement comes before the session check. A successful re-login then resets the
            // counter to 3, which forces another pass through the first clause of the while.
            tmpRetry--;

            // These four server codes lead to a new login with the stored credentials after a one
            // second pause. If the login fails, the counter is not reset and the normal limits
            // apply.
            if (ret == -1113 || ret == -1114 || ret == -1116 || ret == -1117) {
                try {
                    // An interrupt during the pause is swallowed and the re-login goes ahead at
                    // once.
                    Thread.sleep(1000); //sleep 1 sec
                } catch (Exception e) {
                }

                // The new login is done with the stored mUserID, mUserPass and mCountry.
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

        // The result always holds the code of the last attempt. Version strings are set only when
        // a 200 body parsed completely.
        return result;
    }

    /**
     * This sends a signed POST asking the camera to update its firmware. It returns the last
     * attempt's code, -11 if the signing algorithm is unavailable, or -13 if the key is rejected.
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
            // A single Date is taken so that the timestamp field and the signed message carry the
            // same milliseconds. Two separate clock reads could differ and break the signature.
            Date d = new Date();

            // A fresh timestamp and signature are built on every pass, so a retry never resends an
            // old signature.
            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));

            // The signed message is cam_id followed by the timestamp with no separator. For
            // example, camera "c1" at 1700000000000 gives "c11700000000000".
            String msg = cam_id;
            msg += Long.toString(d.getTime());


            try {
                // mSecretKey must be non-null here, or getBytes throws a NullPointerException that
                // this method does not catch.
                String SIG = _compute_signature(msg, mSecretKey.getBytes());
                params.add(new BasicNameValuePair("signature", SIG));
            }
            catch (InvalidKeyException e) {
                // A rejected key is not retried. The break leaves the loop with -13 without
                // running _ProcessResult.
                ret = -13;
                break;
            }
            catch (NoSuchAlgorithmException e)
            {
                // A missing algorithm returns at once. It skips _ProcessResult and any retry.
                return -11;
            }

            CloseableHttpResponse response = null;
            HttpEntity http_entity = null;

            try {

                // The form is encoded as UTF-8. UnsupportedEncodingException is mapped to -12
                // below and is not retried.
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

                // Unlike the firmware query, the upgrade logs the non-200 body twice, once under
                // each tag.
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

            // Only "result" is read from a 200 reply, so any server code reaches _ProcessResult
            // and the loop condition unchanged.
            _ProcessResult(ret);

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
     * The query parameters go straight into the URL. channel, alarm_type and dido_number are ints,
     * so they need no escaping.
     */
    public AlarmSwitchResult RequestQueryAlarmSwitch(String cam_id, int channel, int alarm_type, int dido_number)
    {
        AlarmSwitchResult result = new AlarmSwitchResult();
        int ret = -13;
        int tmpRetry = 3;

        do {
            String urlstring = getUserSysUrl();
            urlstring += "/camera_control/" + cam_id + "/alarm_switch";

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

                // A non-200 reply is not read, so http_entity stays null for close. alarm_flag
                // keeps its default and the code -10 is recorded.
                if (200 != response.getStatusLine().getStatusCode())
                    ret = -10;
                else {
                    http_entity = response.getEntity();

                    String JsonResult = EntityUtils.toString(http_entity);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    ret = jsonObject.getInt("result");
                    // alarm_flag is required in a 200 body. If it is missing, the reply is treated
                    // as -15 even when "result" was present.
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
            // As in the firmware query, the result is overwritten on every pass, so only the final
            // code is visible.
            result.setResult(ret);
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
     * This sets one alarm switch with a signed POST. The sent fields and the signed message must
     * contain the same values.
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
            Date d = new Date();

            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
            params.add(new BasicNameValuePair("channel", Integer.toString(channel)));
            params.add(new BasicNameValuePair("alarm_type", Integer.toString(alarm_type)));
            params.add(new BasicNameValuePair("dido_number", Integer.toString(dido_number)));
            params.add(new BasicNameValuePair("alarm_flag", Integer.toString(alarm_flag)));

            // The order of the signed message is cam_id, channel, alarm_type, dido_number,
            // alarm_flag and then the timestamp, concatenated without separators. For example,
            // "c1", 0, 1, 2, 1 and 1700000000000 give "c10121" followed by "1700000000000". The
            // order of the form fields does not matter, but the order of this message does.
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
     * The MediaParamResult fields are sent as their String.valueOf text. param must be non-null,
     * since its getters are called before any request is made.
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

            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
            params.add(new BasicNameValuePair("channel", String.valueOf(channel)));
            params.add(new BasicNameValuePair("stream_type", String.valueOf(stream_type)));
            params.add(new BasicNameValuePair("frame_size", String.valueOf(param.getFrame_size())));
            params.add(new BasicNameValuePair("frame_rate", String.valueOf(param.getFrame_rate())));
            params.add(new BasicNameValuePair("rate_type", String.valueOf(param.getRate_type())));
            params.add(new BasicNameValuePair("bitrate", String.valueOf(param.getBitrate())));
            params.add(new BasicNameValuePair("audio_input", String.valueOf(param.getAudio_input())));

            // Here the timestamp comes second in the signed message, right after cam_id, unlike
            // the alarm and restart messages. Moving it would change the signature.
            String msg = cam_id;
            msg += Long.toString(d.getTime());
            msg += String.valueOf(channel);
            msg += String.valueOf(stream_type);
            // Each media value is appended as decimal text with no delimiter. So frame_size 12
            // followed by frame_rate 5 signs the same as 1 followed by 25.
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
     * This asks for a camera restart. The signed message is cam_id followed by the timestamp, the
     * same form as the firmware update.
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

            // A restart request may be sent more than once. Transport failures and the listed
            // server codes cause resends, each with a new timestamp and signature.
            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));

            String msg = cam_id;
            msg += Long.toString(d.getTime());

            try {
                String SIG = _compute_signature(msg, mSecretKey.getBytes());
                params.add(new BasicNameValuePair("signature", SIG));
            }
            catch (InvalidKeyException e) {
                ret = -13;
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

        // This returns the last attempt's code, or -13 or -11 if signing failed before any request
        // was sent.
        return ret;
    }

}
