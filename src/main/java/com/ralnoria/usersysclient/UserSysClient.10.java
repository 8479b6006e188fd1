package com.ralnoria.usersysclient;

import com.ralnoria.lockclient.MyLockClient;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import my.fun.cam.thinkure.MyHttpClient;
import my.fun.cam.thinkure.SystemParameterUtil;
import my.fun.cam.thinkure.ValtaBexApplication;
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
 * Sends HTTP requests to the user system server, such as binding a terminal,
 * querying system notifications and locating a device, with retry and
 * re-login handling.
 */
public class UserSysClient {
    private MyHttpClient mHttpClient;
    private HttpRequestBase mCurrentRequest;


    private String mUserID;
    private String mUserPass;
    private String mPhoneKey;
    private String mCountry;

    /**
     * Binds this phone key to the user system, tagged as android with push app id 10002. Returns
     * the server's "result" value, or a negative local code for transport (-10, -14), encoding
     * (-12) or JSON (-15) failures.
     */
    public int Request_update_bind_terminal(String phone_key) {
        ValtaBexApplication.MyLog("mlog", "myu", "Request_update_bind_terminal "
                + phone_key + " "
                + "10002");
        // Counts down once per attempt. The loop condition compares it with 3, 2 and 0 to tell a
        // fresh budget after re-login from ordinary retries.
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
            params.add(new BasicNameValuePair("push_app_id", "10002"));

            HttpResponse response = null;
            try {
                // The form is encoded as UTF-8, so non-ASCII values reach the server intact.
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                ValtaBexApplication.MyLog("mlog", "myu", "Request_update_bind_terminal entity " + EntityUtils.toString(entity));
                request.setEntity(entity);
                HttpParams http_params = new BasicHttpParams();
                // Both connect and read time out after 30 seconds. With the inner second try and
                // the retries, one call can block for several minutes.
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(http_params,
                        timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(http_params, timeoutSocket);
                request.setParams(http_params);

                // Kept in a field so the request in flight can be reached from outside this call.
                mCurrentRequest = request;

                // An IOException on the first execute gets one immediate second try. If that also
                // fails, the exception goes to the outer handlers and the attempt ends with -10 or
                // -14.
                try {
                    response = mHttpClient.MyExecute(request);
                } catch (IOException e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }

                // Any status other than 200 counts as -10, which the loop condition retries. The
                // body is read only so it can be logged.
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
            // Gets every attempt's result, including the local codes -10, -12, -14 and -15, before
            // the retry decision.
            _ProcessResult(re);
            tmpRetry--;
            // -113 and -114 lead to a re-login with the stored credentials. Only a login result of
            // 0 or -129 restores the retry budget. Any other login result leaves tmpRetry as it
            // is, so the loop condition decides with the -113/-114 value.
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
     * Fills l with parsed system messages and returns 0, or returns the server's "result" when the
     * response has one. Messages added before a failure stay in l, and a retried attempt appends
     * its messages after them. re starts at -15, so that code also stands for "no attempt
     * succeeded".
     */
    public int Request_query_system_notification(int offset, int count, int flag, List<SystemMessage> l) {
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
                    // When "result" is present, the message list is not read at all.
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
                            // The server time is in seconds and Date wants milliseconds; for
                            // example, 1500000000 becomes 1500000000000. Both values are long, so
                            // the product does not overflow.
                            d.setTime(array.getJSONObject(i).getLong("time") * 1000);
                            g.setMsg_time(d);
                            g.setTerminal_key(array.getJSONObject(i).getString("terminal"));
                            g.setMsg_content(array.getJSONObject(i).getString("msg"));
                            if (array.getJSONObject(i).opt("msgid") != null) {
                                g.setMsg_id(array.getJSONObject(i).getLong("msgid"));
                            }
                            String tmpMsgString = array.getJSONObject(i).getString("msg");
                            ValtaBexApplication.MyLog("mlog", "myu",
                                    "Request_query_system_notification msgdetail gps tmpMsgString " + tmpMsgString);

                            // The "msg" field is parsed as JSON text holding a nested "_msg" JSON
                            // string. If either fails to parse, a JSONException ends the attempt
                            // with -15, not just this message.
                            if (tmpMsgString != null) {
                                JSONObject jsonObjectMsg = new JSONObject(tmpMsgString);
                                if (jsonObjectMsg.opt("_msg") != null) {
                                    String tmpMsg2 = jsonObjectMsg.getString("_msg");
                                    if (tmpMsg2 != null) {
                                        JSONObject jsonObjectMsg2 = new JSONObject(tmpMsg2);
                                        if (jsonObjectMsg2.opt("gps_status") != null) {
                                            // timestamp and dev_id are required once gps_status is
                                            // present. If either is missing, the attempt fails
                                            // with -15.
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
                                                    // An empty GPS string is stored as "nodata". The
                                                    // JSONObject parse below then throws, the inner
                                                    // catch swallows it, and gpsStatus stays unset.
                                                    if (tmpMsgGPS.length() == 0) {
                                                        SystemParameterUtil.setAlarmGPS(ValtaBexApplication.mContext,
                                                                alarmDevID, alarmTimeStamp,
                                                                "nodata");
                                                    } else {
                                                        SystemParameterUtil.setAlarmGPS(ValtaBexApplication.mContext,
                                                                alarmDevID, alarmTimeStamp,
                                                                tmpMsgGPS);
                                                    }
                                                    // GPS fields are copied one by one. A missing field
                                                    // throws into the empty catch, so gpsStatus can be
                                                    // left partly filled and stringGPSStatus unset. The
                                                    // message is still added either way.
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
                    // Unlike the bind and locate requests, this one waits two more seconds after a
                    // successful re-login before repeating.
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
     * Returns each message as raw JSON text in l instead of parsing it. A level of -1 and null
     * deviceID or msgCode leave out their form fields, so the server does not filter on them.
     */
    public int Request_query_system_notification2(int offset, int count,int level, String msgCode, String deviceID, List<String> l) {
        // re is not reset at the start of each attempt. A response with neither msg_list nor
        // result keeps the previous attempt's value, which is 0 on the first attempt.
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
                    // isNull is also true when the key is absent, so a missing msg_list falls
                    // through to the result check.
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
                                // Each element is stored as its JSON text, in server order.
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
     * Asks the server to locate dev_id around the given coordinates. Codes and retries follow the
     * same rules as the bind request.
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
            // Degrees are sent as integer microdegrees, truncated toward zero; for example, 31.5
            // becomes 31500000 and -122.25 becomes -122250000. The multiplication is in float, so
            // the last digits can be off by a few units.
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

}
