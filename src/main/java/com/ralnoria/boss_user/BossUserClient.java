/*
 * Client for a remote user and billing service. It returns only integer codes: the server's
 * "result" value, or a local negative code on failure. RequestLogin posts the user id and a hashed
 * password over HTTPS and, on result 0, keeps a secret key. The logout, exchange and charge
 * requests later sign their form fields with that key using HMAC-SHA1 and post them over plain
 * HTTP. The two device queries send unsigned GETs. Every request passes its code to
 * _ProcessResult, which switches between the two configured hosts after an I/O failure.
 */
package com.ralnoria.boss_user;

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
import java.io.InputStream;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*user接口
 * 
 * 对外接口,只返回错误码
 * 
 * 内部处理
 * 
 * 凭用户user_id和password及其他接口参数去服务器获取信息
 */

public class BossUserClient {
	/**
	 * Endpoint names, each appended after the base URL and a "/", for example getUserSysUrl() +
	 * "/login".
	 */
	private static final String USER_LOGIN = "login";
	private static final String USER_LOGINOUT = "logout";
	private static final String USER_QUERY_DEV_STATUS = "user_query_dev_status";
	private static final String USER_QUERY_DEV_SERVICE = "query_device_service_list";
	private static final String USER_EXCHANGE_DEVICE = "request_exchange_device";
	private static final String USER_CHARGE_DEVICE = "request_device_charge";
	
	private MyCloseableHttpClient mHttpClient = null;
	/**
	 * Two host names: index 0 is the primary, index 1 the alternate. mUserUrlIndex picks which one
	 * getUserSysUrl and getUserSysUrl4Https build on.
	 */
	private String mUserSysUrl[] = new String[2];
	/**
	 * Assigned only by a successful RequestLogin. The signed requests return -13 without sending
	 * anything while it is null, and otherwise use its default-charset bytes as the HMAC key.
	 */
	private String mSecretKey;
	/**
	 * Cleared at the start of every login attempt and set only when the server answers result 0,
	 * so IsAuthencated reflects the most recent login attempt.
	 */
	private String mUserID = null;
	private String mUserPass = null;
	/**
	 * Only _ProcessResult changes this value, flipping it between 0 and 1.
	 */
	private int mUserUrlIndex = 0;
	
	
	/**
	 * Both values are in seconds and are multiplied by 1000 for RequestConfig. That gives 30000 ms
	 * for the socket and connection-pool waits and 10000 ms for connecting.
	 */
	private final int HTTP_TIMEOUT = 30;  
	private final int _HTTP_CONNECT_TIMEOUT = 10;
	private final String _TAG_ = "BossUserClient";

	/*
	 * request_user_url 用户接口地址
	 * request_uploadsrv_url 备用用户接口地址,连接失败时切换使用
	 * inpuputstream 传入的证书内容流
	 * key 读取证书的密码
	 */
	public BossUserClient(String request_user_url, String request_uploadsrv_url, 
			InputStream inpuputstream, String key) throws Exception{
		// The primary address goes in slot 0, so the first request always targets request_user_url
		// until an I/O failure flips the index.
		mUserSysUrl[0] = request_user_url;
		mUserSysUrl[1] = request_uploadsrv_url;
		mHttpClient = com.ralnoria.cam_ctrl.HttpClientHelper.CreateHttpClient(inpuputstream, key);
		// The client is built from the supplied certificate stream and password. A null result
		// aborts construction, so every instance that is created holds a non-null client.
		if(null == mHttpClient){
			throw new Exception("http object create failed.\n");
		}
		mUserID = null;
	}
	/*------------检查并流转  用户登录 请求------------
	 * 	user_id 用户id
	 * 	pass 用户密码
	 */
	public synchronized int RequestLogin(String user_id, String pass) {
		// Return codes: 0 or another server "result" value; -10 for a non-200 status or a protocol
		// error; -11 or -12 when hashing fails; -14 for I/O errors; -15 for malformed JSON. Only
		// login uses the HTTPS base URL; every other request uses HTTP.
		int re;
		//URL拼装
		String urlstring  = getUserSysUrl4Https() + "/" + USER_LOGIN;
		ValtaBexApplication.MyLog("e","myu","urlstring "+urlstring);
		HttpPost request = new HttpPost(urlstring);
		//密码处理，需要转为sha1后再转base64
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();  
		 params.add(new BasicNameValuePair("user_id", user_id));
		 try {
			// The password is hashed with SHA-1 and encoded with Base64.DEFAULT. That flag ends
			// the output with a newline, so the 20-byte digest is sent as 28 characters plus "\n".
			// The signatures use NO_WRAP and carry no newline.
			params.add(new BasicNameValuePair("password", compute_pass_secret(pass)));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return -11;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -12;
		}
		 
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		// Clearing the user id before sending means any failure below leaves IsAuthencated false.
		mUserID = null;
		mUserPass = pass;
		try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");                       
            request.setEntity(entity);
            RequestConfig requestConfig = RequestConfig.custom()
            		.setSocketTimeout(HTTP_TIMEOUT * 1000)
            		.setConnectTimeout(_HTTP_CONNECT_TIMEOUT * 1000)
            		.setConnectionRequestTimeout(HTTP_TIMEOUT * 1000)
            		.build();
            request.setConfig(requestConfig);
            //提交请求
            response = mHttpClient.execute(request);
            // This return still runs the finally block, which closes the request. It skips
            // _ProcessResult, though, so an HTTP error status never switches hosts.
            if(200 != response.getStatusLine().getStatusCode()){ 
            	re = -10;
            	http_entity = response.getEntity();
            	String JsonResult = EntityUtils.toString(http_entity);
                ValtaBexApplication.MyLog("d",_TAG_, JsonResult);
            	return re;
            }
            //处理结果
            http_entity = response.getEntity();
            String JsonResult = EntityUtils.toString(http_entity);
            JSONObject jsonObject = new JSONObject(JsonResult);
            // A missing or non-integer "result" throws JSONException and the method returns -15.
            // The secret key is read only when the result is 0.
            re = jsonObject.getInt("result");  
            if(re == 0){
            	mSecretKey = jsonObject.getString("secret_key");
            	mUserID = user_id;
            	ValtaBexApplication.MyLog("e","myu","mSecretKey received");
            }
        } catch (UnsupportedEncodingException e) {
        	re = -12;
            e.printStackTrace();
        } catch (ClientProtocolException e) {
        	re = -10;
            e.printStackTrace();
        } catch (IOException e) {
        	re = -14;
            e.printStackTrace();
        } catch (JSONException e) {
        	re = -15;
			e.printStackTrace();
		} finally { 
       		// Runs on every path, including the early non-200 return, so the connection goes back
       		// to the client.
       		close(http_entity, request, response);
		} 
		// When the code is -14, the next request goes to the other host. The failed request itself
		// is not retried.
		_ProcessResult(re);
        return re;
	}

	/*------------检查并转发  用户登出请求------------*/
	public int RequestLogout() {
		// The default -13 covers both "not logged in" (no secret key) and a key rejected by
		// Mac.init.
		int re = -13;
		//URL拼装
		String urlstring  = getUserSysUrl() + "/" + USER_LOGINOUT;
		HttpPost request = new HttpPost(urlstring);
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		//计算签名
		 Date d = new Date();
		 long __t = d.getTime();
		 params.add(new BasicNameValuePair("timestamp", Long.toString(__t)));
		 String sig;
		// The key is checked after the timestamp parameter is built, so nothing is sent without a
		// key.
		if(mSecretKey == null){
			return re;
		}
		try {
			sig = _compute_signature(Long.toString(__t),mSecretKey.getBytes());
		} catch (InvalidKeyException e1) {
			return re;  
		} catch (NoSuchAlgorithmException e1) {
			return -11;  
		}  
		 params.add(new BasicNameValuePair("signature", sig));
		 CloseableHttpResponse response = null;
		 HttpEntity http_entity = null; 
		//提交请求
		try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");                       
            request.setEntity(entity);
            RequestConfig requestConfig = RequestConfig.custom()
            		.setSocketTimeout(HTTP_TIMEOUT * 1000)
            		.setConnectTimeout(_HTTP_CONNECT_TIMEOUT * 1000)
            		.setConnectionRequestTimeout(HTTP_TIMEOUT * 1000)
            		.build();
            request.setConfig(requestConfig);
            //提交请求
            response = mHttpClient.execute(request);
            if(200 != response.getStatusLine().getStatusCode()){ 
            	re = -10;
            	http_entity = response.getEntity();
            	String JsonResult = EntityUtils.toString(http_entity);
                ValtaBexApplication.MyLog("e",_TAG_, JsonResult);
            	return re;
            }
            //处理结果
            http_entity = response.getEntity();
            String JsonResult = EntityUtils.toString(http_entity);
            JSONObject jsonObject = new JSONObject(JsonResult);
            // On success the server's result code is returned unchanged. Nothing local, including
            // the secret key or user id, is cleared here.
            re = jsonObject.getInt("result");  
		} catch (UnsupportedEncodingException e) {
        	re = -12;
            e.printStackTrace();
        } catch (ClientProtocolException e) {
        	re = -10;
            e.printStackTrace();
        } catch (IOException e) {
        	re = -14;
            e.printStackTrace();
        } catch (JSONException e) {
        	re = -15;
			e.printStackTrace();
		} finally { 
       		close(http_entity, request, response);
		} 
		_ProcessResult(re);
        return re;
	}

	/*------------检查并转发  查询设备状态请求------------
	 * 	参数	dev_id 	设备id
	 * 		res_dev_status	成功时添加查询到的设备状态
	 */
	public int RequestQueryDeviceStatus(String dev_id, List<BossDeviceStatus> res_dev_status) {
		// Unsigned GET. dev_id is concatenated into the query string exactly as given. At most one
		// element is appended to res_dev_status, and only when the result is 0. The caller's list
		// is never cleared.
		BossDeviceStatus result = new BossDeviceStatus();
		int re;
		//URL拼装
		String urlstring  = getUserSysUrl() + "/" + USER_QUERY_DEV_STATUS;
		urlstring += "?dev_id=" + dev_id;
		HttpGet request = new HttpGet(urlstring);
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		//提交请求
		try {
            RequestConfig requestConfig = RequestConfig.custom()
            		.setSocketTimeout(HTTP_TIMEOUT * 1000)
            		.setConnectTimeout(_HTTP_CONNECT_TIMEOUT * 1000)
            		.setConnectionRequestTimeout(HTTP_TIMEOUT * 1000)
            		.build();
            request.setConfig(requestConfig);
            //提交请求
            response = mHttpClient.execute(request);
            if(200 != response.getStatusLine().getStatusCode()){ 
            	re = -10;
            	http_entity = response.getEntity();
            	String JsonResult = EntityUtils.toString(http_entity);
                // Both the status code and the body are logged before returning -10.
                ValtaBexApplication.MyLog("e",_TAG_,"status:"+response.getStatusLine().getStatusCode());
            	ValtaBexApplication.MyLog("e",_TAG_,"result:"+JsonResult);
            	return re;
            }
            //处理结果
            http_entity = response.getEntity();
            String JsonResult = EntityUtils.toString(http_entity);
            JSONObject jsonObject = new JSONObject(JsonResult);
            re = jsonObject.getInt("result");  
            if(re == 0){
            	// Any missing field throws before the add below, so on a -15 return the list is
            	// left as it was.
            	result.setDev_id(jsonObject.getString("dev_id"));
            	result.setDev_active_time(jsonObject.getLong("dev_active_time"));
            	result.setDev_status(jsonObject.getInt("dev_status"));
            	result.setDev_type(jsonObject.getInt("dev_type"));
            	result.setVendor(jsonObject.getString("vendor"));
            	result.setUser_id(jsonObject.getString("user_id"));
            	res_dev_status.add(result);
            }
        } catch (UnsupportedEncodingException e) {
        	re = -12;
            e.printStackTrace();
        } catch (ClientProtocolException e) {
        	re = -10;
            e.printStackTrace();
        } catch (IOException e) {
        	re = -14;
            e.printStackTrace();
        } catch (JSONException e) {
        	re = -15;
			e.printStackTrace();
		} finally { 
       		close(http_entity, request, response);
		} 
		_ProcessResult(re);
        return re;
	}

	/*------------检查并转发  查询设备服务列表------------*/
	public int RequestQueryDeviceServiceList(String dev_id, List<BossDevServiceDesc> service_list) {
		// Every entry in "dev_service" is appended to service_list, which is not cleared first.
		int re;
		//URL拼装
		String urlstring  = getUserSysUrl() + "/" + USER_QUERY_DEV_SERVICE;
		urlstring += "?dev_id=" + dev_id;
		HttpGet request = new HttpGet(urlstring);
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		//提交请求
		try {
			RequestConfig requestConfig = RequestConfig.custom()
            		.setSocketTimeout(HTTP_TIMEOUT * 1000)
            		.setConnectTimeout(_HTTP_CONNECT_TIMEOUT * 1000)
            		.setConnectionRequestTimeout(HTTP_TIMEOUT * 1000)
            		.build();
            request.setConfig(requestConfig);
            //提交请求
            response = mHttpClient.execute(request);
            if(200 != response.getStatusLine().getStatusCode()){ 
            	re = -10;
            	http_entity = response.getEntity();
            	String JsonResult = EntityUtils.toString(http_entity);
                ValtaBexApplication.MyLog("e",_TAG_,"status:"+response.getStatusLine().getStatusCode());
            	ValtaBexApplication.MyLog("e",_TAG_,"result:"+JsonResult);
            	return re;
            }
            //处理结果
            http_entity = response.getEntity();
            String JsonResult = EntityUtils.toString(http_entity);
            JSONObject jsonObject = new JSONObject(JsonResult);
            re = jsonObject.getInt("result");
            if(re == 0){
            	JSONArray arr = jsonObject.getJSONArray("dev_service");
            	// If entry i fails to parse, entries 0 to i-1 have already been added. The method
            	// then returns -15 with those entries still in the caller's list.
            	for(int i = 0; i < arr.length(); ++i){
            		BossDevServiceDesc result = new BossDevServiceDesc();
            		JSONObject item = arr.getJSONObject(i);
	            	result.setDev_id(item.getString("dev_id"));
	            	// next_time_stop, service_count_unit, service_resource, service_status and
	            	// try_mode are read as ints. The open and expire times are read as longs.
	            	result.setNext_time_stop(item.getInt("next_time_stop"));
	            	result.setService_count_unit(item.getInt("service_count_unit"));
	            	result.setService_id(item.getString("service_id"));
	            	result.setService_name(item.getString("service_name"));
	            	result.setService_open_time(item.getLong("service_open_time"));
	            	result.setService_expire_time(item.getLong("service_expire_time"));
	            	result.setService_resource(item.getInt("service_resource"));
	            	result.setService_status(item.getInt("service_status"));
	            	result.setTry_mode(item.getInt("try_mode"));
	            	service_list.add(result);
            	}
            }
        } catch (UnsupportedEncodingException e) {
        	re = -12;
            e.printStackTrace();
        } catch (ClientProtocolException e) {
        	re = -10;
            e.printStackTrace();
        } catch (IOException e) {
        	re = -14;
            e.printStackTrace();
        } catch (JSONException e) {
        	re = -15;
			e.printStackTrace();
		} finally { 
       		close(http_entity, request, response);
		} 
		_ProcessResult(re);
        return re;
	}

	/*------------检查并转发  设备交换请求------------*/
	public int RequestExchangeDevice(String dev_src_id, String dev_dst_id) {
		// Like logout, this returns -13 before any network call when there is no key. The signed
		// fields are the source id, the destination id and the timestamp.
		int re = -13;
		//URL拼装
		String urlstring  = getUserSysUrl() + "/" + USER_EXCHANGE_DEVICE;
		HttpPost request = new HttpPost(urlstring);
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		//计算签名
		 Date d = new Date();
		 params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
		 params.add(new BasicNameValuePair("dev_src_id", dev_src_id));
		 params.add(new BasicNameValuePair("dev_dst_id", dev_dst_id));
		 // The message is the plain concatenation src + dst + timestamp with no separators. For
		 // example "A1", "B2" and timestamp T give "A1B2T". d.getTime() returns the same value
		 // both times, so the message matches the "timestamp" field.
		 String msg = dev_src_id + dev_dst_id + Long.toString(d.getTime());
		 String sig;
		if(mSecretKey == null){
			return re;
		}
		try {
			sig = _compute_signature(msg,mSecretKey.getBytes());
		} catch (InvalidKeyException e1) {
			return re;  
		} catch (NoSuchAlgorithmException e1) {
			return -11;  
		}  
		 params.add(new BasicNameValuePair("signature", sig));
		 CloseableHttpResponse response = null;
		 HttpEntity http_entity = null; 
		//提交请求
		try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");                       
            request.setEntity(entity);
            RequestConfig requestConfig = RequestConfig.custom()
            		.setSocketTimeout(HTTP_TIMEOUT * 1000)
            		.setConnectTimeout(_HTTP_CONNECT_TIMEOUT * 1000)
            		.setConnectionRequestTimeout(HTTP_TIMEOUT * 1000)
            		.build();
            request.setConfig(requestConfig);
            //提交请求
            response = mHttpClient.execute(request);
            // Here the body is not read on a non-200 status. http_entity stays null and close
            // skips it.
            if(200 != response.getStatusLine().getStatusCode()){ 
            	re = -10;
            	return re;
            }
            //处理结果
            http_entity = response.getEntity();
            String JsonResult = EntityUtils.toString(http_entity);
            JSONObject jsonObject = new JSONObject(JsonResult);
            re = jsonObject.getInt("result"); 
            
        }catch (UnsupportedEncodingException e) {
        	re = -12;
            e.printStackTrace();
        } catch (ClientProtocolException e) {
        	re = -10;
            e.printStackTrace();
        } catch (IOException e) {
        	re = -14;
            e.printStackTrace();
        } catch (JSONException e) {
        	re = -15;
			e.printStackTrace();
		} finally { 
       		close(http_entity, request, response);
		} 
		_ProcessResult(re);
        return re;
	}

	/*------------检查并转发  计费请求------------
	 * dev_id 设备id
	 * service_id	服务id
	 * count	计费单位数
	 */
	public int RequestChargeDevice(String dev_id, String service_id, int count) {
		// Charging uses the same signing scheme as the device exchange, with the count included
		// both as a field and in the signed text.
		int re = -13;
		//URL拼装
		String urlstring  = getUserSysUrl() + "/" + USER_CHARGE_DEVICE;
		HttpPost request = new HttpPost(urlstring);
			
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		//计算签名
		 Date d = new Date();
		 params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
		 params.add(new BasicNameValuePair("dev_id", dev_id));
		 params.add(new BasicNameValuePair("service_id", service_id));
		 params.add(new BasicNameValuePair("count",Integer.toString(count)));
		 // For dev_id "D1", service_id "S9", count 3 and timestamp T, the signed text is "D1S93T".
		 // The separate fields are not delimited inside the signature.
		 String msg = dev_id + service_id + Integer.toString(count) + Long.toString(d.getTime());
		 String sig;
		if(mSecretKey == null){
			return re;
		}
		try {
			sig = _compute_signature(msg,mSecretKey.getBytes());
		} catch (InvalidKeyException e1) {
			return re;  
		} catch (NoSuchAlgorithmException e1) {
			return -11;  
		}  
		 params.add(new BasicNameValuePair("signature", sig));
		 CloseableHttpResponse response = null;
		 HttpEntity http_entity = null; 
		//提交请求
		try {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");                       
            request.setEntity(entity);
            RequestConfig requestConfig = RequestConfig.custom()
            		.setSocketTimeout(HTTP_TIMEOUT * 1000)
            		.setConnectTimeout(_HTTP_CONNECT_TIMEOUT * 1000)
            		.setConnectionRequestTimeout(HTTP_TIMEOUT * 1000)
            		.build();
            request.setConfig(requestConfig);
            //提交请求
            response = mHttpClient.execute(request);
            // Returns -10 without reading the body and without switching hosts.
            if(200 != response.getStatusLine().getStatusCode()){ 
            	re = -10;
            	return re;
            }
            //处理结果
            http_entity = response.getEntity();
            String JsonResult = EntityUtils.toString(http_entity);
            JSONObject jsonObject = new JSONObject(JsonResult);
            re = jsonObject.getInt("result");  
        }catch (UnsupportedEncodingException e) {
        	re = -12;
            e.printStackTrace();
        } catch (ClientProtocolException e) {
        	re = -10;
            e.printStackTrace();
        } catch (IOException e) {
        	re = -14;
            e.printStackTrace();
        } catch (JSONException e) {
        	re = -15;
			e.printStackTrace();
		} finally { 
       		close(http_entity, request, response);
		} 
		_ProcessResult(re);
        return re;
	}

	/**
	 * True only after a login attempt that got result 0. It reads mUserID only and does not check
	 * mSecretKey.
	 */
	public boolean IsAuthencated(){
	    return (mUserID!=null);	
	}
	public MyCloseableHttpClient getHttpClient() {
		return mHttpClient;
	}
	/**
	 * Replaces the client used by every later request. The previous client is not closed here.
	 */
	public void setHttpClient(MyCloseableHttpClient mHttpClient) {
		this.mHttpClient = mHttpClient;
	}
	public String getUserSysUrl() {
		return  "http://" + mUserSysUrl[mUserUrlIndex] + ":8080/BossSupporter" ;
	}
	public String getUserSysUrl4Https() {
		return  "https://" + mUserSysUrl[mUserUrlIndex] + ":443/BossSupporter" ;
	}
	/*------------Private------------*/
	//连接失败时切换到另一个地址
	private void _ProcessResult(int re) { 
        // Every code except -14 leaves the index unchanged. Two -14 failures in a row return to
        // the original host.
        if(re == -14){
        		mUserUrlIndex = (mUserUrlIndex == 0 ? 1 : 0); 
        } 
	}
	private String _compute_signature(String msg, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException{
		// HMAC-SHA1 produces 20 bytes, which Base64 with NO_WRAP turns into 28 characters with no
		// line break.
		byte[] md = hash_hmac("HmacSHA1",msg,key);
		return new String(Base64.encode(md, Base64.NO_WRAP)); 
	}
	
	private byte[] hash_hmac(final String algorithm, final String data, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException
	{
		 // A new Mac is created per call, so concurrent signing shares no Mac state. The message
		 // is encoded with the platform default charset.
		 Mac mac = Mac.getInstance(algorithm);
		 SecretKeySpec secret = new SecretKeySpec(key, algorithm);
		 mac.init(secret);
		 byte[] digest = mac.doFinal(data.getBytes());
		 return digest;
	}
	
	private String compute_pass_secret(String pass) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// Unlike the HMAC message, the password is explicitly encoded as UTF-8 before hashing.
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(pass.getBytes("utf-8"));
    	byte[] tmp =  md.digest();
		return new String(Base64.encode(tmp, Base64.DEFAULT));
	}
	
	/**
	 * Order: the request releases its connection, then the entity stream closes, then the response
	 * closes. Each step checks for null, because an early return or exception can leave the entity
	 * or response unset.
	 */
	private void close(HttpEntity entity, HttpRequestBase request, CloseableHttpResponse response) { 
		if(request != null)
		 request.releaseConnection();
		
		if(entity != null){
	   		 try {
				// Exceptions are caught and printed here so that the response close below still
				// runs.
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
}
