package com.ralnoria.cam_ctrl;

import android.database.sqlite.SQLiteDatabase;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpStatus;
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
import my.fun.cam.thinkure.SystemParameterUtil;
import my.fun.cam.thinkure.ValtaBexApplication;
import my.fun.cam.thinkure.dbHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CameraCtrlClient - camera control client implementation
 */
public class CameraCtrlClient {

    private MyCloseableHttpClient mHttpClient;
    private String mSecretKey;
    private String mUserID;
    private String mUserPass;
    private String mCountry;

    /**
     * Get Module Custom Information
     */
    public int RequestGetRFModuleCustomInfo(
            String cam_id,		                    // Camera ID
            Long ID,				                            // null means no RF module ID
            List<RFModuleCustomInfo> rf_module_custom_info_list	// RF Module Custom information list; cannot be null
    ) {
        String urlstring;
        int re = -10;
        int tmpRetry = 3;		//重试次数
        do {
            urlstring = getUserSysUrl() + "/camera_control/" + cam_id + "/get_rf_module_list";
            ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleCustomInfo " + urlstring);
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
                    if (0 == re) {
                        JSONArray module_list = jsonObject.getJSONArray("module_list");
                        for (int i =0 ; i < module_list.length(); i++) {
                            JSONObject tmp = module_list.getJSONObject(i);
                            RFModuleCustomInfo curInfo = new RFModuleCustomInfo();
                            curInfo.setID(tmp.getInt("id"));
                            curInfo.setModule_alias(tmp.getString("module_alias"));
                            curInfo.setModule_desc(tmp.getString("module_desc"));
                            curInfo.setCategory(tmp.getInt("category"));
                            curInfo.setModel(tmp.getString("model"));
                            curInfo.setChannel_id(tmp.getInt("channel_id"));
                            curInfo.setChannel_title(tmp.getString("channel_title"));
                            curInfo.setAlarm_method(tmp.getInt("alarm_method"));
                            if (tmp.opt("offline_alarm") != null) {
                                curInfo.setOffline_alarm(tmp.getInt("offline_alarm"));
                            }
                            rf_module_custom_info_list.add(curInfo);

                            try {
                                SystemParameterUtil.setSensorName(ValtaBexApplication.mContext, cam_id
                                        , curInfo.getID(), curInfo.getChannel_title());
                            } catch (Exception e1) {
                            }

                            dbHelper SQLHelper = new dbHelper(ValtaBexApplication.mContext, "db", null, 22);
                            SQLiteDatabase db = null;
                            try {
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

                            SQLHelper.WriteChannelName(db, cam_id, curInfo.getChannel_id(), curInfo.getChannel_title());
                            SQLHelper.WriteChannelName2(db, cam_id, curInfo.getID(), curInfo.getChannel_title(), curInfo.getCategory());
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
        String urlstring;
        int re = -10;
        int tmpRetry = 3;		//重试次数

        do {
            urlstring = getUserSysUrl() + "/" + "camera_control" + "/" + "user_context" + "/" + "del_alarm_scene";
            HttpPost request = new HttpPost(urlstring);
            final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            Date d = new Date();
            params.add( new BasicNameValuePair("timestamp", Long.toString(d.getTime())));

            params.add(new BasicNameValuePair("scene_id", String.valueOf(scene_id)));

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
        String urlstring;
        int re = -10;
        int tmpRetry = 3;		//重试次数

        do {

            urlstring = getUserSysUrl() + "/" + "camera_control" + "/" + "user_context" + "/" + "add_alarm_scene";
            HttpPost request = new HttpPost(urlstring);
            final List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            Date d = new Date();
            params.add( new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
            params.add(new BasicNameValuePair("scene_alias", alarm_scene_info.getScene_alias()));
            params.add(new BasicNameValuePair("scene_desc", alarm_scene_info.getScene_desc()));
            params.add(new BasicNameValuePair("module_status", alarm_scene_info.getModule_status()));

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
}
