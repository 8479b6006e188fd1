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

    /**
     * Sends a signed POST that turns the offline alarm of one module on or off. Returns the
     * server's "result" on a 200 reply, or a local code: -10 for a non-200 reply or a protocol
     * error, -11 when the signing algorithm is missing, -12 for an encoding failure, -13 for a
     * rejected key, -14 for an I/O failure and -15 for unparseable JSON.
     */
    public int RequestSetOfflineAlarmSwitch(String DevID, long ModuleID, boolean enable) {
        // Retry budget, counted down once per pass. Network and parse failures (-10, -14, -15) run
        // the loop while the count after the decrement is still >= 0, so there are up to 4 passes
        // (3→2, 1, 0, -1). The listed server codes only continue at >= 2, so they get one extra
        // pass.
        int tmpRetry = 3;
        String actionBase = "/camera_control/" + DevID + "/";
        int re;
        do {
            String urlstring = getUserSysUrl() + actionBase + "enable_module_offline_alarm";
            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetOfflineAlarmSwitch " + urlstring + " " + DevID + " " + ModuleID + " " + enable);
            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            Date d = new Date();
            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
            params.add(new BasicNameValuePair("module_id", Long.toString(ModuleID)));
            params.add(new BasicNameValuePair("enable", enable ? "1" : "0"));
            // Set before signing so that an InvalidKeyException returns -13 at once, with no
            // retry.
            re = -13;
            String sig;
            try {
                // The server checks this exact concatenation, so the order (device, module, flag,
                // timestamp) and the timestamp value must match the form fields. No separators are
                // used; for example "cam1" + 7 + "1" + 1700000000000 becomes "cam171700000000000"
                // followed by the rest of the digits.
                String msg = DevID
                        + Long.toString(ModuleID)
                        + (enable ? "1" : "0")
                        + Long.toString(d.getTime());
                // getBytes() uses the platform default charset, so a non-ASCII key gives bytes
                // that depend on the device.
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                // Signing failures return straight out of the loop and skip both _ProcessResult
                // and the retry logic.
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
                // One immediate resend on any IOException, which includes ClientProtocolException.
                // An exception from the second attempt reaches the outer catches.
                try {
                    response = mHttpClient.execute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.execute(request);
                }
                // Any non-200 status maps to -10 whatever the body says. The body is still read so
                // the connection can be released and the reply logged.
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
                    // getInt throws JSONException when "result" is missing or not numeric. That
                    // becomes -15 and is retried like a network failure.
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
                // Runs on every path. http_entity and response may still be null here if execute
                // or the status branch never assigned them.
                close(http_entity, request, response);
            }
            // Every outcome that reaches this point is passed on, including retried failures,
            // before the retry decision is made.
            _ProcessResult(re);
            tmpRetry--;
            // session errors: log in again and restart the retry count
            if (re == -1113 || re == -1114 || re == -1116 || re == -1117) {
                try {
                    // A short pause before logging in again. An interrupt is swallowed and the
                    // login goes ahead anyway.
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
                if (retValueLogin == 0) {
                    // A successful login resets the budget to 3. That keeps the loop going through
                    // the first condition, so repeated session errors that are followed by
                    // successful logins have no upper bound.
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
        // Holds the outcome of the last pass only.
        return re;
    }

    /**
     * Sets the device's country and time zone through a signed POST. It uses the same result codes
     * and retry rules as RequestSetOfflineAlarmSwitch.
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
            params.add(new BasicNameValuePair("country", country));
            params.add(new BasicNameValuePair("auto_tz", String.valueOf(auto_timezone)));
            // A null tzone leaves out the "tzone" field, but the signed message below still gets
            // the literal text "null" in that position.
            if (tzone != null) {
                params.add(new BasicNameValuePair("tzone", String.valueOf(tzone)));
            }
            re = -13;
            String sig;
            try {
                // The signature order is device, tzone, country, timestamp. This differs from the
                // order of the form fields, and auto_tz is not signed.
                String msg = DevID
                        + (tzone != null ? String.valueOf(tzone) : tzone)
                        + country
                        + Long.toString(d.getTime());
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                // -13 comes back directly, with no retry or result processing.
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
                // A single immediate resend on an IOException before the outer handlers map it to
                // -14, or to -10 for a protocol error.
                try {
                    response = mHttpClient.execute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.execute(request);
                }
                // A non-200 reply is -10 whatever its body contains. The body is read only so it
                // can be logged and the connection released.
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
                // close gets the entity only if it was read, and null otherwise.
                close(http_entity, request, response);
            }
            _ProcessResult(re);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetDeviceCountAndTimeZone re " + re);
            tmpRetry--;
            // session errors: log in again and restart the retry count
            if (re == -1113 || re == -1114 || re == -1116 || re == -1117) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                // Logs in again with the stored credentials. Only a result of 0 restores the retry
                // budget.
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
     * Fetches one page of alarm plans for a module with an unsigned GET, with module_id and offset
     * in the query. Fills r only when the server's result is 0. The retry rules and local codes
     * are the same as for the signed calls.
     */
    public int RequestGetRFModuleAlarmPlan(String DevID, long module_id, int offset, AlarmPlanResponse r) {
        int tmpRetry = 3;
        int re;
        do {
            // The query values are numeric and DevID is inserted without encoding.
            String urlstring = getUserSysUrl() + "/camera_control/" + DevID + "/"
                    + "get_dev_alarm_plan"
                    + "?module_id=" + module_id;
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
                // Unlike the POST calls, a non-200 reply here is not read. http_entity stays null
                // for close.
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                } else {
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleAlarmPlan JsonResult" + JsonResult);
                    JSONObject jsonO = new JSONObject(JsonResult);
                    re = jsonO.getInt("result");
                    if (re == 0) {
                        JSONArray arr = jsonO.getJSONArray("plan_list");
                        List<AlarmPlan> l = new ArrayList<AlarmPlan>();
                        // The plans are collected before r is touched. A bad entry throws
                        // JSONException (-15) and leaves r unchanged by this pass.
                        for (int i = 0; i < arr.length(); ++i) {
                            JSONObject tmp = arr.getJSONObject(i);
                            AlarmPlan info = new AlarmPlan();
                            info.setWeekDay(tmp.getInt("weekDay"));
                            info.setTime(tmp.getString("time"));
                            info.setOnOff(tmp.getInt("onOff"));
                            info.setPlanState(tmp.getInt("planState"));
                            info.setID(tmp.getInt("id"));
                            // A missing or JSON-null module_id on a plan is stored as -1.
                            if (!tmp.isNull("module_id")) {
                                info.module_id = tmp.getLong("module_id");
                            } else {
                                info.module_id = -1;
                            }
                            l.add(info);
                        }

                        // A missing device_id or module_id at the top level throws after the list
                        // is built, so r may be partly filled on a -15 result.
                        r.setDevice_id(jsonO.getString("device_id"));
                        r.setModule_id(jsonO.getLong("module_id"));
                        // opt returns null only when the key is absent. An explicit JSON null
                        // passes this check, and getInt then throws, which gives -15. Paging
                        // fields are set only when offset is present, and total_number must then
                        // exist too.
                        if (jsonO.opt("offset") != null) {
                            r.setOffset(jsonO.getInt("offset"));
                            r.setTotal_number(jsonO.getInt("total_number"));
                        }
                        // On a retried pass r is filled again from scratch, so the last successful
                        // pass wins.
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
     * Creates or changes one alarm plan through a signed POST. op_flag is passed through to the
     * server unchanged. It uses the same result codes and retry rules as the other setters.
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
                // The signed order is device, module, ID, weekday, time, on/off, plan state,
                // op_flag, timestamp. This differs from the order of the form fields, and each
                // piece must match the value that is sent.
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
                // The rejected-key code -13 is returned before any request is made.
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
                // One immediate resend on an IOException. A second failure is mapped by the outer
                // catches.
                try {
                    response = mHttpClient.execute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.execute(request);
                }
                // A non-200 status is -10. The body is read for logging and release.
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
                // Releases the entity and response whether the request succeeded or failed.
                close(http_entity, request, response);
            }
            _ProcessResult(re);
            tmpRetry--;
            // session errors: log in again and restart the retry count
            if (re == -1113 || re == -1114 || re == -1116 || re == -1117) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                // Only a successful login (0) gives the call a fresh retry budget.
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
     * Sets a module's type and "module_jq_other" text through a signed POST. It uses the same
     * result codes and retry rules as the other setters.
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
            params.add(new BasicNameValuePair("dev_id", String.valueOf(DevID)));
            params.add(new BasicNameValuePair("jq_type", String.valueOf(jq_type)));
            // A null jqOther is added as a null value, and the signed message below gets "null"
            // for it.
            params.add(new BasicNameValuePair("module_jq_other", jqOther));
            params.add(new BasicNameValuePair("module_id", String.valueOf(module_id)));
            re = -13;
            String sig;
            try {
                // The signed order is device, module, type, the other text, timestamp. dev_id is
                // sent as a field as well as in the URL.
                String msg = DevID
                        + module_id
                        + String.valueOf(jq_type)
                        + jqOther
                        + Long.toString(d.getTime());
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                // The signing failure code goes back without a network call or a retry.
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
                // One immediate resend on an IOException. A second failure falls through to the
                // outer catches.
                try {
                    response = mHttpClient.execute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.execute(request);
                }
                // Non-200 means -10. The body is consumed for logging and release.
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
                // Runs on every path, with nulls for anything that was never assigned.
                close(http_entity, request, response);
            }
            _ProcessResult(re);
            tmpRetry--;
            // session errors: log in again and restart the retry count
            if (re == -1113 || re == -1114 || re == -1116 || re == -1117) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                // Uses the stored credentials. A failed login leaves the budget as it is, so the
                // loop ends unless another condition holds.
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
     * The HMAC key for _compute_signature. It must be set before any signed request, or getBytes
     * throws a NullPointerException that none of the catches handle.
     */
    private String mSecretKey;
    private MyCloseableHttpClient mHttpClient;
    /**
     * Credentials and country used to log in again automatically after a session error.
     */
    private String mUserID;
    private String mUserPass;
    private String mCountry;
}
