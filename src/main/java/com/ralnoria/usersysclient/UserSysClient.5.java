package com.ralnoria.usersysclient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import my.fun.cam.thinkure.MyHttpClient;
import my.fun.cam.thinkure.ValtaBexApplication;

import org.apache.http.HttpEntity;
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

public class UserSysClient
{
    private HttpRequestBase mCurrentRequest = null;
    private MyHttpClient mHttpClient;
    
    private String mUserID = null;
    private String mUserPass = null;
    private String mPhoneKey = null;
    private String mCountry = null;
    
    /**
     * This queries the alarm registrations of a device and fills _l with them. It returns 0 on
     * success or a negative local or server code.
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
            // A type of 0 and a null target mean no filter, and the matching field is left out of
            // the form.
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
                // Both the connect and read timeouts are 30000 ms. Together with the resend and
                // the retries, one call can block for several minutes.
                HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                HttpConnectionParams.setSoTimeout(http_params, 30000);
                request.setParams(http_params);
                
                // This is overwritten on every attempt, so the field always refers to the most
                // recent request sent.
                mCurrentRequest = request;
                HttpResponse response;
                try
                {
                    // On an IOException the same request is resent once at once, inside the same
                    // attempt. A second IOException falls to the outer catch and becomes -14.
                    response = mHttpClient.MyExecute(request);
                }
                catch(IOException ex)
                {
                    ValtaBexApplication.MyLog("e", "myu", "retry Request");
                    response = mHttpClient.MyExecute(request);
                }
                
                // Any HTTP status other than 200 is reported as -10 and is retried like a network
                // failure. The body is not read.
                if (200 != response.getStatusLine().getStatusCode())
                {
                    re = -10;   // network error.
                }
                else
                {
                    String JsonResult = EntityUtils.toString(response.getEntity());
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    // A reply without a "result" key is the success form and carries the data. A
                    // reply with "result" carries a server code and no list.
                    if(jsonObject.opt("result") == null)
                    {
                        re = 0;
                        
                        JSONArray _list = jsonObject.getJSONArray("register_list");

                        if(_list != null)
                        {   // parse the json result to register list here.
                            // The caller's list is cleared only after a successful reply, so on
                            // any failure it keeps its earlier contents.
                            _l.clear();
                            for (int i = 0; i < _list.length(); i++)
                            {
                                JSONObject obj = _list.getJSONObject(i);
                                AlarmRegisterContext u = new AlarmRegisterContext();
                                // The register id comes back as a decimal string, not a number. A
                                // non-numeric value throws NumberFormatException, which no catch
                                // here handles.
                                u.setAlarmRegisterID(Long.parseLong(obj.getString("id"), 10));
                                u.setDeviceID(device_id);
                                u.setRegisterType(obj.getInt("type"));
                                u.setUserID(obj.getString("user_id"));

                                // The JSON key for the target depends on the type. Types 1 and 2
                                // read "device_key", 3 reads "sms" and 4 reads "email". Any other
                                // type leaves the target unset.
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
            
            // _ProcessResult sees the result of every attempt, including ones that will be
            // retried, before the retry decision is made.
            _ProcessResult(re);
            
            tmpRetry--;
            
            ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryAlarmRegister re" + re);
            
            // case result = -113 || -114: relogin here.
            if(re == -113 || re == -114)
            {
                try
                {
                    // This waits before relogging after a -113 or -114 session result. This method
                    // waits 3000 ms; the other request methods wait 1000 ms.
                    Thread.sleep(3000);
                }
                catch (Exception e)
                {
                }
                // A relogin answer of 0 or -129 counts as success here. It restores a full retry
                // budget, so the next check passes through tmpRetry == 3.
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
     * This deletes one alarm registration by id and notify type. It returns the server result,
     * with the same retry and relogin rules as the query.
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

                    // The delete reply must contain "result". If it is missing, the result is -15.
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

        // The result -141 is mapped to 0 before returning. The check against positive 142 only
        // matches if the server sends that value.
        if( re == -141 || re == 142 ) re = 0;
        
        return re;
    }
    
    /**
     * This fetches the alarm records of a device between two dates into _l. Both dates must be
     * non-null.
     */
    public int RequestQueryAlarmRecord(String device_id, Date from, Date to, List<AlarmRecord> _l)
    {
        // This starts at 0 only so the variable is definitely assigned. Every path through the
        // loop body sets it again.
        int re = 0;
        int tmpRetry = 3;
        
        do
        {
            
            String urlstring = getUserSysUrl() + "/request_alarm_record_list.do";
            HttpPost request = new HttpPost(urlstring);
            
            List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("dev_id", device_id));
            // The times are sent as whole seconds since the epoch. The division truncates the
            // milliseconds, so 1500 ms becomes 1.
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
                                // The alarm id arrives as a decimal string and is parsed.
                                // "alarm_time" is read as a number with no unit conversion.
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
     * This lists the push notifications sent for one alarm into _l. Unlike the other lists, the
     * push "id" is read as a JSON number.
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
     * This sends the non-null fields of d as one JSON string in the "user_detail" form field.
     * Fields that are null are left out rather than sent as null.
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
                if(d.getUser_id() != null) json.put("user_id", d.getUser_id());
                if(d.getUser_name() != null) json.put("user_name", d.getUser_name());
                // The request keys "phone" and "email" differ from the "user_phone" and
                // "user_email" keys read back in RequestUserDetail.
                if(d.getUser_phone() != null) json.put("phone", d.getUser_phone());
                if(d.getUser_email() != null) json.put("email", d.getUser_email());
                if(d.getDescriptor() != null) json.put("descriptor", d.getDescriptor());
                detail = json.toString();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // A failure while building the JSON returns at once. It skips _ProcessResult and
                // the retry loop.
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
     * This fills d with the current user's details. The POST has no body, so the server must
     * identify the user from the session.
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
                    if(jsonObject.opt("result") == null)
                    {
                        re = 0;
                        // Every detail field is required. One missing key throws JSONException,
                        // which becomes -15 and is retried, and d may already be partly filled.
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
     * This ends the session on the server. A -113 or -114 result here still triggers a relogin
     * followed by another logout attempt.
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
                    
                    // A logout reply must contain "result". A missing key becomes -15 and is
                    // retried.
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
    
}
