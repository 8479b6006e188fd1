package com.ralnoria.cam_ctrl;
import android.util.Base64;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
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
import org.json.JSONException;
import org.json.JSONObject;

public class CameraCtrlClient {
    private String mUserID;
    private String mUserPass;
    private String mSecretKey;
    private String mCountry;

    private MyCloseableHttpClient mHttpClient;

	private int mUserUrlIndex;
    private String[] mUserSysUrl;
	
	
	/**
	 * Plain HTTP on port 8080 to the currently selected host. The request methods shown use the
	 * HTTPS variant on port 8443.
	 */
	public String getUserSysUrl() {
		 return "http://" + mUserSysUrl[mUserUrlIndex] + ":8080/CameraControlProxy";
	}
	public String getUserSysUrl4Https() {
		return "https://" + mUserSysUrl[mUserUrlIndex] + ":8443/CameraControlProxy";
	}
	
	/**
	 * Only -14, the code set when the request fails with an IOException, switches servers. It
	 * flips mUserUrlIndex between 0 and 1, so mUserSysUrl must hold at least two hosts. Every
	 * later request in any method then goes to the other host.
	 */
	private void _ProcessResult(int re) {
		if(re == -14) {
			mUserUrlIndex = (mUserUrlIndex==0)?1:0;
		}
	}
	/**
	 * Returns the Base64 of the HMAC-SHA1 digest without line breaks, so it can be used directly
	 * as a form value.
	 */
	private String _compute_signature(String msg, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] md;
        md = hash_hmac("HmacSHA1", msg, key);
        return new String(Base64.encode(md, Base64.NO_WRAP));
    }
    /**
     * value.getBytes() uses the platform default charset, while the form fields are sent as UTF-8.
     * Non-ASCII ssid or password text is signed with whatever bytes that charset gives.
     */
    private byte[] hash_hmac(String type, String value, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac hash = Mac.getInstance(type);
        SecretKeySpec secret = new SecretKeySpec(key, type);   
        hash.init(secret);
        return hash.doFinal(value.getBytes());
    }
    /**
     * Unlike the signature, this uses Base64.DEFAULT, which ends the text with a line break. Any
     * failure yields an empty string instead of an exception.
     */
    private String compute_pass_secret(String pass) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        try{
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(pass.getBytes("utf-8"));
            byte[] tmp = md.digest();
            return new String(Base64.encode(tmp, Base64.DEFAULT));
        }
        catch(Exception e){
        	return new String("");
        }

    }
    /**
     * The connection is released before the content stream and response are closed. Close errors
     * are only printed, so this never throws.
     */
    private void close(HttpEntity entity, HttpRequestBase request, CloseableHttpResponse response) {
        //释放链接
        if(request != null){
            request.releaseConnection();
        }
        if(entity!=null){
            try {
                entity.getContent().close();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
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
	        params.add(new BasicNameValuePair("device_id", cam_id));
	        params.add(new BasicNameValuePair("ssid", ssid));
	        params.add(new BasicNameValuePair("password", password));
	        // security is always sent as "0" and is not part of the signed message.
	        params.add(new BasicNameValuePair("security", "0"));
	        //计算出signature
	        String sig;
	        // The concatenation order must match the server exactly, or the signature check fails.
	        // The same Date d is used for the timestamp field and the message, so the two always
	        // agree.
	        String msg = cam_id + ssid + password + Long.toString(d.getTime());
	        try {
	            sig = _compute_signature(msg, mSecretKey.getBytes());
	        } catch (InvalidKeyException e) {
	            // Signature failures return at once, without the retry loop or server switching.
	            // -13 means a bad key and -11 means a missing HMAC algorithm.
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
	            // A failed execute is retried once at once on the same request. A second
	            // IOException falls through to the outer catch as -14.
	            try{
	            	response = mHttpClient.execute(request); //执行post请求
	            }catch(IOException e) {
	            	ValtaBexApplication.MyLog("e", "myu", "retry Request");
	            	response = mHttpClient.execute(request);
	            }
	            // For a non-200 status the body is read only so it can be logged. re stays -10
	            // whatever the body says.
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
	        	// This runs on every path after the request is built, including errors thrown by
	        	// the second execute. response and http_entity may still be null here.
	        	close(http_entity, request, response);
	        }
	        // _ProcessResult must run before the loop test so that the next pass already uses the
	        // other host after -14.
	        _ProcessResult(re);
	        tmpRetry--;
	        // These result codes trigger a fresh login with the stored credentials after a one
	        // second pause. When login returns 0, tmpRetry is reset to 3 so the request runs
	        // again.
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
        ValtaBexApplication.MyLog("mlog", "myu", "RequestClearModuleException urlstring " + urlstring);
        ValtaBexApplication.MyLog("mlog", "myu", "RequestClearModuleException module_id " + module_id);
        ValtaBexApplication.MyLog("mlog", "myu", "RequestClearModuleException ex_code " + ex_code);
        HttpPost request = new HttpPost(urlstring);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        Date d = new Date();
        params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
        params.add(new BasicNameValuePair("module_id", Long.toString(module_id)));
        params.add(new BasicNameValuePair("ex_code", Integer.toString(ex_code)));
        //计算出signature
        String sig;
        // ex_code (int) and module_id (long) are added as numbers before the timestamp string is
        // appended. For example, ex_code 3, module_id 5 and timestamp 1000 give "81000". The
        // server must build the same message.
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
     * Sets the arm state of cam_id. The signed message is the decimal arm value followed by the
     * timestamp.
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
	        params.add(new BasicNameValuePair("arm", Integer.toString(arm)));
	        //计算出signature
	        String sig;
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
	            // UrlEncodedFormEntity holds its content in memory and can be read more than once.
	            // Logging it here therefore does not empty the body that is sent next.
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
        int re = 0;
        int tmpRetry = 3;
        do {
	        String urlstring = getUserSysUrl4Https() + "/camera_control/" + device_id + "/get_dev_online_status";
	        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevOnlineStatus urlstring " + urlstring);
	        HttpGet request = new HttpGet(urlstring);
	        CloseableHttpResponse response = null;
	        HttpEntity http_entity = null;
	        try {
		    	//设置超时时间
		        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
		        request.setConfig(requestConfig);
	            // Unlike the POST methods, this GET has no immediate second execute. An
	            // IOException goes straight to -14 and the outer retry.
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
                	// The lists are filled only when result is 0 and "status" is present and not
                	// null. A non-null listResult implies the other four lists are non-null too.
                	// Each successful call appends one entry to each list, all as strings.
                	if(re == 0 && !jsonO.isNull("status")) {
                		JSONObject jsonStatus = jsonO.getJSONObject("status");
                		if(jsonStatus != null && listResult != null) {
	                    	// getInt, getString and getLong throw JSONException when a field is
	                    	// missing or of the wrong type. That becomes -15 and is retried, and
	                    	// lists filled before the failure keep their entries.
	                    	String tmpOnline = "" + jsonStatus.getInt("net_type");
	                    	listResult.add(tmpOnline);
	                    	String tmpNetID = "" + jsonStatus.getInt("mobile_net_id");
	                    	listResultNetID.add(tmpNetID);
	                    	String tmpPhoneNetStatus = "" + jsonStatus.getInt("phone_net_status");
	                    	listResultPhoneNetStatus.add(tmpPhoneNetStatus);
	                    	String tmpExternalIP = "" + jsonStatus.getString("dev_external_addr");
	                    	listResultExternalIP.add(tmpExternalIP);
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
}
