/*
 * Talks to a doorbell service over HTTP, using one of two configured hosts, and returns an int
 * from each public request: 0 for success, a negative local code for a transport or parse failure,
 * or the server's JSON "result" value. Most calls send a form POST signed with an HMAC-SHA1
 * signature. The key for that signature is a Base64 SHA-1 digest of the password. The push-binding
 * flows first log in, then bind the terminal, then register a push token, and each step runs only
 * if the one before it returned 0. The shared mUrlIndex is flipped by _ProcessResult on a -14
 * result, so every URL built afterwards points at the other host. Retrying calls loop with a
 * bounded retry, and the two download calls run once each.
 */
package com.ralnoria.doorbellclient;

import android.util.Base64;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;

import com.ralnoria.usersysclient.HttpClientHelper;

import java.io.FileOutputStream;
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
import my.fun.cam.thinkure.MyHttpClient;
import my.fun.cam.thinkure.SystemParameterUtil;
import my.fun.cam.thinkure.ValtaBexApplication;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds two HTTP client objects built from the same key material, plus a primary and a backup
 * host. mHttpClient runs the org.apache.http requests, and mHttpClientN runs the ch.boye request
 * used by the unsigned download.
 */
public class doorbellclient
{
	/**
	 * Set to each request just before it is handed to the client, so it always refers to the most
	 * recent request in flight or finished.
	 */
	private HttpRequestBase mCurrentRequest;
	
    /**
     * Timeout in seconds; every use multiplies it by 1000 because the HTTP parameters expect
     * milliseconds, giving 30000 ms for connect and socket reads.
     */
    private final  int HTTP_TIMEOUT = 30;
    /**
     * Starting value of each retrying method's local counter; the loop conditions compare the
     * decremented counter against 0 and 2 to bound the number of passes.
     */
    private final  int MY_RETRY = 3;
    /**
     * Index 0 holds the primary host and index 1 the backup host; mUrlIndex chooses which one
     * getSysUrl and getSysUrlDev use.
     */
    private String[] mSysUrl = new String[2];
    /**
     * Client for the ch.boye request API, used only by RequestDownloadAlarmRecordFile, whose
     * responses must be released through close.
     */
    private MyCloseableHttpClient mHttpClientN = null;
    /**
     * Client for the org.apache.http API; every signed POST and the two-step download go through
     * its MyExecute.
     */
    private MyHttpClient mHttpClient = null;
    
    /**
     * Path segments appended to the user or device base URL to form request endpoints.
     */
    private static final String ANSWER_DOOR_BELL="answer_door_bell";
	private static final String DOOR_BELL_UNLOCK = "door_bell_unlock";   
	private static final String UPDATE_THIRD_PART_PUSH = "update_third_part_push.do";
	private static final String DOWNLOAD_ALARM_RECORD_FILE = "download_alarm_record_file";
			
	/**
	 * Either 0 or 1; _ProcessResult is the only method that changes it, toggling it whenever a
	 * request ends with -14.
	 */
	private int mUrlIndex = 0;	
     
	/**
	 * Stores both hosts, then builds the two clients from keyStream and keyPWD. If either factory
	 * returns null, the constructor throws, so a constructed instance always has both clients set.
	 */
	public doorbellclient (String url, String urlbackup, InputStream keyStream, String keyPWD) throws Exception
	{
		mSysUrl[0] = url;
		mSysUrl[1] = urlbackup;
		mHttpClient = (MyHttpClient) HttpClientHelper.CreateHttpClient(keyStream, keyPWD);
        if (null == mHttpClient)
        {
        	throw new Exception("http object create failed.\n");
        }
        
		// The second client comes from a different helper class than the first, but it receives
		// the same stream and password.
		mHttpClientN = com.ralnoria.cam_ctrl.HttpClientHelper.CreateHttpClient(keyStream, keyPWD);
        if (null == mHttpClientN)
        {
        	throw new Exception("http object create failed.\n");
        }
	}
			
	public String getSysUrl()
	{
		return "http://" + mSysUrl[mUrlIndex] + ":8080/VisualDoorBell/user";
	} 
	
	/**
	 * Same as getSysUrl but ending in "/dev". The download endpoints are built from this one.
	 */
	public String getSysUrlDev()
	{
		return "http://" + mSysUrl[mUrlIndex] + ":8080/VisualDoorBell/dev";
	} 		
	 
	/**
	 * Computes a raw MAC of value with the named algorithm, taking the key from the string's bytes
	 * in the platform default charset. It logs the inputs, the digest length and each digest byte
	 * as two hex digits. Unknown algorithms or bad keys propagate as exceptions, and every caller
	 * swallows them, which leaves its buffer null.
	 */
	private static byte[] hash_hmac(String algorithm, String value,
			String secretKey) throws NoSuchAlgorithmException,
			InvalidKeyException {
        ValtaBexApplication.MyLog("mlog", "myu",  "hash_hmac type " + algorithm);
        ValtaBexApplication.MyLog("mlog", "myu",  "hash_hmac value " + value);
        ValtaBexApplication.MyLog("mlog", "myu",  "hash_hmac value length " + value.length());
        ValtaBexApplication.MyLog("mlog", "myu",  "hash_hmac key length" + secretKey.length());
		Mac mac = Mac.getInstance(algorithm);
		// The key string is used as is, including any trailing newline, so the server must derive
		// the key byte for byte the same way for signatures to match.
		SecretKeySpec secret = new SecretKeySpec(secretKey.getBytes(), algorithm);
		mac.init(secret);
		byte[] digest = mac.doFinal(value.getBytes());
        ValtaBexApplication.MyLog("mlog", "myu",  "hash_hmac digest length" + digest.length);
		
		for (int i = 0; i < digest.length; i++)
        {
            ValtaBexApplication.MyLog("mlog", "myu",  "hash_hmac digest " + i + " " + String.format("%02X", digest[i]));
        }		
		return digest;
	}	
	
    /**
     * Hashes the UTF-8 password with SHA-1 (20 bytes) and Base64-encodes it. Android's
     * Base64.DEFAULT appends a newline, so the result is 28 characters plus '\n', 29 in total.
     * This string, newline included, is the HMAC key for every signed request.
     */
    private String compute_pass_secret(String pass) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
    	MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(pass.getBytes("utf-8"));
        byte[] tmp = md.digest();
        return new String(Base64.encode(tmp, Base64.DEFAULT));
    }
	         
	/**
	 * Logs in, binds the terminal with dev_key, and when the flag allows it registers token with
	 * the push-provider endpoint. Each step is gated on the previous result being 0, and the whole
	 * sequence sits inside the shared retry loop. It returns the last step's code after the final
	 * mapping below.
	 */
	public int RequestUpdateThirdPass(String dev_key, String device_id, String pass, String token) 
	{
		int re = 0;
		
		// An empty token ends the call at once with 0, and no request is made.
		if(token.length() == 0)
		{
	        ValtaBexApplication.MyLog("myu",  "mlog", "RequestUpdateThirdPass skip empty token");
			return re;
		}
		
		
		// Local copy that is decremented once per pass; the while condition reads it to decide how
		// many more passes a given result earns.
		int tmp_MY_RETRY =  MY_RETRY;
		do
		{
			// The URL is rebuilt at the top of every pass. A -14 on the previous pass has already
			// switched hosts through _ProcessResult, so the retry goes to the other host.
			String urlstring = getSysUrl() + "/login";
	        ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass login urlstring " + urlstring);
	        HttpPost request = new HttpPost(urlstring);
		    List <BasicNameValuePair> params = new ArrayList <BasicNameValuePair> ();  	 
	        
	        params.add(new BasicNameValuePair("user_id", device_id));
	        // Fixed application id; the same literal also appears inside the signed message, so
	        // both must change together.
	        params.add(new BasicNameValuePair("app_id", "10002"));
	        
	 		// Whole seconds since the epoch. The exact string sent here is also concatenated into
	 		// the signed message.
	 		String stringTimestamp = String.valueOf(new Date().getTime()/1000);
	        params.add(new BasicNameValuePair("timestamp", stringTimestamp));
	         
	 		// The signed text is user id, app id and timestamp joined with no separators; for
	 		// device_id "abc" and timestamp "1234" it is "abc100021234".
	 		String msg = device_id + "10002" + stringTimestamp;	 		
	        ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass login msg " + msg);

	        String key = null;
			try {
				// Any exception here is only printed, and key stays null.
				key = compute_pass_secret(pass);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}	 
	        ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass login x key.length " + key.length());
	        
	        byte[] buf = null;
	        try
	        {
	        	// Every exception is swallowed, so a failed MAC leaves buf null.
	        	buf = hash_hmac("HmacSHA1", msg, key);
	        }catch (Exception e)
	        {

	        }
	        
	        // NO_WRAP keeps the 20-byte MAC as 28 Base64 characters with no line break, so it can
	        // go into a form field unchanged.
	        String sig = new String(Base64.encode(buf, Base64.NO_WRAP));
	 		params.add(new BasicNameValuePair("signature", sig));
	        ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass login sig " + sig);
	
	 		try
	 		{
		        // The entity is a UrlEncodedFormEntity, which is repeatable, so reading it into
		        // the log line does not consume the body that is sent afterwards.
		        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
		        ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass login entity " + EntityUtils.toString(entity));
		        request.setEntity(entity);
		        
				HttpParams httpParams = new BasicHttpParams();
				// Both the connect timeout and the read timeout are 30000 ms and apply to this
				// request only.
				HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT*1000);
				HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT*1000);
				request.setParams(httpParams);	
				
				mCurrentRequest = request;
	         
		        HttpResponse response = null;
				try {
					// One immediate resend on IOException. If the resend also throws, the
					// exception leaves this inner block and the outer catch turns it into -14.
					response = mHttpClient.MyExecute(request);
				} catch (IOException eee) {
					 ValtaBexApplication.MyLog("e", "myu",  "retry Request");
					 response = mHttpClient.MyExecute(request);

				}
				
		        String JsonResult = "";
				// Any status other than 200 becomes -10. The body is logged but not parsed, so a
				// server error text never sets the result.
				if (HttpStatus.SC_OK !=  response.getStatusLine().getStatusCode())
				{
					re = -10;
					JsonResult = EntityUtils.toString(response.getEntity());
			        ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass login JsonResult " + JsonResult);
				}
				else
				{			 
					JsonResult = EntityUtils.toString(response.getEntity());
			        ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass login JsonResult " + JsonResult);
		    	
			        JSONObject jsonObject = new JSONObject(JsonResult);
	        	
			        // Takes the server's numeric "result". If the field is missing or not an int,
			        // JSONException makes it -15.
			        re = jsonObject.getInt("result");	
				}
	 		}catch(UnsupportedEncodingException e)
			{
				// Result codes for this step: -12 for encoding failure, -10 for protocol failure
				// or a non-200 status, -14 for other I/O, -15 for bad JSON. The two more specific
				// exceptions are caught before IOException because both are subclasses of it.
				e.printStackTrace();
				re = -12;
			}catch(ClientProtocolException e)
			{
				e.printStackTrace();
				re = -10;
			}catch(IOException e)
			{
				e.printStackTrace();
				re = -14;	        	
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				re = -15;
			}

	 		
	 		// The terminal is bound only after a successful login on this same pass.
	 		if(re == 0)
	 		{
				urlstring = getSysUrl() + "/bind_terminal";
		        ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass bind_terminal urlstring " + urlstring);
		        
		        request = new HttpPost(urlstring);	
		        params = new ArrayList <BasicNameValuePair> ();  
		     
		        // The form carries dev_key, OS type and timestamp, but no user id or app id.
		        params.add(new BasicNameValuePair("dev_key", dev_key));
		        params.add(new BasicNameValuePair("os_type", "android"));
		         
		        params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));
		        // The signed text still includes device_id and the app id ahead of dev_key,
		        // "android" and the time. For "abc", key "k" and time "1234" it is
		        // "abc10002kandroid1234".
		        msg = device_id + "10002" + dev_key + "android" + String.valueOf(new Date().getTime()/1000);
		        
		        key = null;
				try {
					key = compute_pass_secret(pass);
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}	        

		        buf = null;
		        try
		        {
		        	buf = hash_hmac("HmacSHA1", msg, key);
		        }catch (Exception e)
		        {

		        }
		        
		        sig = new String(Base64.encode(buf, Base64.NO_WRAP));	        	        
		        params.add(new BasicNameValuePair("signature", sig));
		        
		        ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass bind_terminal sig " + sig);
             
				try
				{
			        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			        ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass bind_terminal entity " + EntityUtils.toString(entity));
			        request.setEntity(entity);
			        
					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT*1000);
					HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT*1000);
					request.setParams(httpParams);
					
					mCurrentRequest = request;
		         
				    HttpResponse response = null;
					try {
						response = mHttpClient.MyExecute(request);
					} catch (IOException eee) {
						 ValtaBexApplication.MyLog("e", "myu",  "retry Request");
						 response = mHttpClient.MyExecute(request);
	
					}
				
					JSONObject jsonObject;  
					String JsonResult = "";
					if (HttpStatus.SC_OK !=  response.getStatusLine().getStatusCode())
					{
						re = -10;
						JsonResult = EntityUtils.toString(response.getEntity());
				        ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass bind_terminal JsonResult " + JsonResult);
					}
					else
					{			 
						JsonResult = EntityUtils.toString(response.getEntity());
				        ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass bind_terminal JsonResult " + JsonResult);
				        jsonObject = new JSONObject(JsonResult);
			        	
				        re = jsonObject.getInt("result");	
					}
				}catch(UnsupportedEncodingException e)
				{	 
					e.printStackTrace();
					re = -12;
				}catch(ClientProtocolException e)
				{	 
					e.printStackTrace();
					re = -10;
		        }catch(IOException e)
				{
					e.printStackTrace();
					re = -14;	        	
				}
				catch(JSONException e)
				{
					e.printStackTrace();
					re = -15;
				}
	 		}	 
	 		
	        // The push token is registered only when ValtaBexApplication.huawaiPush is 1, the
	        // token differs from the literal "XXXXXX", and binding returned 0.
	        if(ValtaBexApplication.huawaiPush == 1 &&! token.equals("XXXXXX") && re == 0)
	        {
				// 绑华为token
				urlstring = getSysUrl() + "/update_third_part_push.do";
		        ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass urlstring " + urlstring);
		        request = new HttpPost(urlstring);	
		        
		        params = new ArrayList <BasicNameValuePair> ();  
		        
		        params.clear();
		        params.add(new BasicNameValuePair("user_id", device_id));
				params.add(new BasicNameValuePair("app_id", "10002"));
		        params.add(new BasicNameValuePair("sp_name", "huawei"));
				params.add(new BasicNameValuePair("token", token));
	
				params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));
		        // The signed text order is user id, provider name, app id, token, time. This
		        // differs from the order of the form fields, so the two cannot be built from one
		        // list.
		        msg = device_id + "huawei" + "10002" + token + String.valueOf(new Date().getTime()/1000);
		        
		        key = null;
				try {
					key = compute_pass_secret(pass);
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}	        
	            
		        buf = null;
		        try
		        {
		        	buf = hash_hmac("HmacSHA1", msg, key);
		        }catch (Exception e)
		        {
	
		        }
		        
		        sig = new String(Base64.encode(buf, Base64.NO_WRAP));	        	        
		        params.add(new BasicNameValuePair("signature", sig));
		        
		        ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass user_id " + device_id);
		        ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass token " + token);
				try
				{
			        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			        
			        ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass entity " + EntityUtils.toString(entity));
			        request.setEntity(entity);
			             
					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT*1000);
					HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT*1000);
					request.setParams(httpParams);	
					
					mCurrentRequest = request;
	         
				    HttpResponse response = null;
					try {
						response = mHttpClient.MyExecute(request);
					} catch (IOException eee) {
						 ValtaBexApplication.MyLog("e", "myu",  "retry Request");
						 response = mHttpClient.MyExecute(request);
	
					}
				
		            JSONObject jsonObject; 
					String JsonResult = "";
					if (HttpStatus.SC_OK !=  response.getStatusLine().getStatusCode())
					{
						re = -10;
						JsonResult = EntityUtils.toString(response.getEntity());
				        ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass JsonResult " + JsonResult);
					}
					else
					{			 
						JsonResult = EntityUtils.toString(response.getEntity());
						ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass JsonResult " + JsonResult);
				        jsonObject = new JSONObject(JsonResult);
				        re = jsonObject.getInt("result");
					}
				}catch(UnsupportedEncodingException e)
				{
					e.printStackTrace();
					re = -12;
				}catch(ClientProtocolException e)
				{
					e.printStackTrace();
					re = -10;
		        }catch(IOException e)
				{
					e.printStackTrace();
					re = -14;	        	
				}
				catch(JSONException e)
				{
					e.printStackTrace();
					re = -15;
				}
	        }
	 		
			// _ProcessResult sees the final code of this pass, so only a -14 from the last step
			// that ran switches the host.
			ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass re " + re);
			_ProcessResult(re);
	        tmp_MY_RETRY--;
		
		} while (tmp_MY_RETRY == MY_RETRY || (tmp_MY_RETRY >= 0 && (re == -10 || re == -14 || re == -15)) || (tmp_MY_RETRY >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 || re == -118 || re == -121 || re == -123 || re == -124 || re == -125 || re == -128 || re == -130 || re == -131 || re == -132 || re == -137)));
		// After the loop, a result of -141 or of 142 is returned to the caller as 0.
		if(re == -141 || re == 142) re = 0;
        return re;
	}
	
	/**
	 * Releases the request's connection, then closes the entity's content stream, then closes the
	 * response. Each argument may be null. Exceptions are printed and swallowed, so a cleanup
	 * failure never overrides the caller's result.
	 */
	private void close(HttpEntity entity, ch.boye.httpclientandroidlib.client.methods.HttpRequestBase request, CloseableHttpResponse response) {
		if (request != null) {
			request.releaseConnection();
		}
		if (entity != null) {
			try {
				entity.getContent().close();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (response != null) {
			try {
				response.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Logs in with the signed POST, then fetches the alarm recording for event_device_id and
	 * event_id. It writes the file to destFile only if the status is 200 and the result header, if
	 * present, says 0. This call runs once, with no retry loop and no _ProcessResult call, so a
	 * -14 here leaves the host unchanged.
	 */
	public int RequestDownloadAlarmRecordFile2(String device_id, String pass, String event_device_id, String event_id, String event_ts, String event_code, String destFile) 
					{
	    		String urlstring;
   				int re;
   				
				// The login step matches the one in RequestUpdateThirdPass: same fields, same
				// signed text and the same result codes.
				urlstring = getSysUrl() + "/login";
				ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 login urlstring " + urlstring);
				HttpPost request = new HttpPost(urlstring);
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

				params.add(new BasicNameValuePair("user_id", device_id));
				params.add(new BasicNameValuePair("app_id", "10002"));

				String stringTimestamp = String.valueOf(new Date().getTime() / 1000);
				params.add(new BasicNameValuePair("timestamp", stringTimestamp));

				String msg = device_id + "10002" + stringTimestamp;
				ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 login msg " + msg);

				String key = null;
				try {
					key = compute_pass_secret(pass);
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 login x key.length " + key.length());

				byte[] buf = null;
				try {
					buf = hash_hmac("HmacSHA1", msg, key);
				} catch (Exception e) {

				}

				String sig = new String(Base64.encode(buf, Base64.NO_WRAP));
				params.add(new BasicNameValuePair("signature", sig));
				ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 login sig " + sig);

				try {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
					ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 login entity "
							+ EntityUtils.toString(entity));
					request.setEntity(entity);

					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT * 1000);
					HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT * 1000);
					request.setParams(httpParams);

					mCurrentRequest = request;

					HttpResponse response = null;
					try {
						response = mHttpClient.MyExecute(request);
					} catch (IOException eee) {
						ValtaBexApplication.MyLog("e", "myu", "retry Request");
						response = mHttpClient.MyExecute(request);

					}

					String JsonResult = "";
					if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
						re = -10;
						JsonResult = EntityUtils.toString(response.getEntity());
						ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 login JsonResult "
								+ JsonResult);
					} else {
						JsonResult = EntityUtils.toString(response.getEntity());
						ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 login JsonResult "
								+ JsonResult);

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



   		        // Download only after a successful login; otherwise the login code is returned.
   		        if(re == 0)
   		        {	   	         	
   		        	urlstring = getSysUrlDev() + "/" +
   		        		DOWNLOAD_ALARM_RECORD_FILE;

   		        	Long longEventTs = Long.valueOf(event_ts);
   		        	longEventTs /= 1000;   	                	
   		        	
   		        	// Only device_id and event_id go into the query string, and the values are
   		        	// appended exactly as given.
   		        	urlstring = urlstring + "?" + "device_id=" + event_device_id + "&" + "event_id=" + event_id;
   		        	
   		        	ValtaBexApplication.MyLog("mlog", "myu",  "RequestDownloadAlarmRecordFile2 urlstring " + urlstring);
   		        	HttpGet request1 = new HttpGet(urlstring);
   		     
   		        	try 
   		        	{   		 
   		        		
   		        		HttpParams httpParams = new BasicHttpParams();
						HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT*1000);
						HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT*1000);
						request1.setParams(httpParams);

						mCurrentRequest = request1;
   		        		
   		        		HttpResponse response = null;
   		        		// One immediate resend on IOException, as in the POST flows; a second
   		        		// failure becomes -14.
   		        		try {
   		        			response = mHttpClient.MyExecute(request1);
   		        		} catch (IOException eee) {
   		        			 ValtaBexApplication.MyLog("e", "myu",  "retry Request");
   		        			 response = mHttpClient.MyExecute(request1);

						}
   		        		ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode());

						org.apache.http.Header[] allHeader = response.getAllHeaders(); 
						ValtaBexApplication.MyLog("mlog", "myu",  "RequestDownloadAlarmRecordFile2 allHeader" + allHeader);   		        		
						ValtaBexApplication.MyLog("mlog", "myu",  "RequestDownloadAlarmRecordFile2 allHeader.length" + allHeader.length);   		        		
						// Any header whose name contains "X-LC-RESULT" overwrites re with its
						// integer value, so if several match, the last one wins. Without such a
						// header, re stays 0 from the login.
						for(int i=0;i<allHeader.length;i++) 
						{   		        		
				        	ValtaBexApplication.MyLog("mlog", "myu",  "RequestDownloadAlarmRecordFile2 header " + i + " " +  allHeader[i].getName() + ":" +allHeader[i].getValue());
				        	if(allHeader[i].getName().contains("X-LC-RESULT"))
				        	{
				        		ValtaBexApplication.MyLog("mlog", "myu",  "RequestDownloadAlarmRecordFile2 X-LC-RESULT " + Integer.valueOf(allHeader[i].getValue()));
								re = Integer.valueOf(allHeader[i].getValue());
				        	}
				        }   		        		  		        		
   		        		
   		        		String json = "";
   		        		// A non-200 status sets -10 after the header scan, so it overrides any
   		        		// header value.
   		        		if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
   		        			re = -10;
   		        			json = EntityUtils.toString(response.getEntity());
   		        			ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 JsonResult " + json);
   		        		} 
   		        		else
   		        		{
   		        			// The body is a file only when the header reported 0 or was absent. A
   		        			// non-zero header result is returned without touching destFile.
   		        			if(re == 0)
   		        			{
   		        				// 统一用 allHeader X-LC-RESULT 判断 
   		        				org.apache.http.HttpEntity http_entity = response.getEntity();
   		        				long contentLength = http_entity.getContentLength();
   		        				ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 contentLength " + contentLength);
   		        				InputStream inputStream = http_entity.getContent();
   		        				// FileOutputStream creates destFile or truncates it, so an
   		        				// existing file is replaced only once the download has started.
   		        				FileOutputStream outputStream = new FileOutputStream(destFile);
   		        				byte[] buffer = new byte[1024];
   		        				int readSize;
   		        				int totalRead = 0;
   		        				// Copies in 1024-byte chunks until read returns -1, logging the
   		        				// running total after each chunk. For 2500 bytes that is chunks of
   		        				// 1024, 1024 and 452, with totals 1024, 2048 and 2500.
   		        				while (true) {
   		        					readSize = inputStream.read(buffer); 		         
   		        					if (readSize == -1) {
   		        						break;
   		        					}
   		         
   		        					outputStream.write(buffer, 0, readSize);
   		        					totalRead += readSize;
   		        					ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile2 totalRead " + totalRead);
   		        				}
   		         
   		        				inputStream.close();
   		        				outputStream.close();
   		        			}
   		        		}   		 
   		        	}catch(UnsupportedEncodingException e)
   		        	{    
   		        		e.printStackTrace();
   		        		re = -12;
   		        	}catch(ClientProtocolException e)
   		        	{	 
   		        		e.printStackTrace();
   		        		re = -10;
   		        	}catch(IOException e)
   		        	{
   		        		e.printStackTrace();
   		        		re = -14;	        	
   		        	}
   		        }
   			
 

		// Returns the header code, a local error code, or 0 after a complete write.
		ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile re " + re);
		return re;
    } 
	
    /**
     * Sends an unsigned GET with all four event fields in the query through mHttpClientN. A 200
     * reply is read as text and logged, and the result stays 0. The finally block always releases
     * the connection and response, and _ProcessResult then applies host switching.
     */
    public int RequestDownloadAlarmRecordFile(String event_device_id, String event_id, String event_ts, String event_code)
    {
		int re = 0;						
        String urlstring = getSysUrlDev() + "/" + DOWNLOAD_ALARM_RECORD_FILE;

        // Example with device "d", id "7", ts "100" and code "3":
        // ".../dev/download_alarm_record_file?device_id=d&event_id=7&event_ts=100&event_code=3".
        urlstring = urlstring + "?" + "device_id=" + event_device_id + "&" + "event_id=" + event_id + "&" + "event_ts=" + event_ts + "&" + "event_code=" + event_code;
        ValtaBexApplication.MyLog("mlog", "myu",  "RequestDownloadAlarmRecordFile urlstring " + urlstring);
        ch.boye.httpclientandroidlib.client.methods.HttpGet request = new  ch.boye.httpclientandroidlib.client.methods.HttpGet(urlstring);

		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
        try 
        {
        	// Sets three 30000 ms limits: socket read, connect, and the wait for a pooled
        	// connection.
        	RequestConfig defaultRequestConfig = RequestConfig.custom()
   			        .setSocketTimeout(HTTP_TIMEOUT*1000)
   			        .setConnectTimeout(HTTP_TIMEOUT*1000)
   			        .setConnectionRequestTimeout(HTTP_TIMEOUT*1000)
   			        .build();     
   		        	request.setConfig(defaultRequestConfig);
   		        	
   		        	response = mHttpClientN.execute(request);
   		        	ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode());
   		        	// On a non-200 status the body is still read into the entity so that close can
   		        	// shut its stream, and the result is -10.
   		        	if (HttpStatus.SC_OK !=  response.getStatusLine().getStatusCode())
   		        	{
   		        		re = -10;
   		        		http_entity = response.getEntity();
   		        		String JsonResult = ch.boye.httpclientandroidlib.util.EntityUtils.toString(http_entity);
   		        		ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmRecordFile JsonResult " + JsonResult);
   		        	}
   		        	else
   		        	{	   		        		
   		        		ch.boye.httpclientandroidlib.Header[] allHeader = response.getAllHeaders(); 
   		        		ValtaBexApplication.MyLog("mlog", "myu",  "RequestDownloadAlarmRecordFile allHeader" + allHeader);   		        		
   		        		ValtaBexApplication.MyLog("mlog", "myu",  "RequestDownloadAlarmRecordFile allHeader.length" + allHeader.length);   		        		
   		        		for(int i=0;i<allHeader.length;i++) 
   		        		{   		        		
   		        			ValtaBexApplication.MyLog("mlog", "myu",  "RequestDownloadAlarmRecordFile header " + i + " " +  allHeader[i].getName() + ":" +allHeader[i].getValue());
   		        		}   		        		
   		        		
						// The body is consumed as a string only for logging. The content is not
						// saved.
						http_entity = response.getEntity();
   		        		String JsonResult = ch.boye.httpclientandroidlib.util.EntityUtils.toString(http_entity);
   		        		
   		        		ValtaBexApplication.MyLog("mlog", "myu",  "RequestDownloadAlarmRecordFile JsonResult size " + JsonResult.length());
   		        		ValtaBexApplication.MyLog("mlog", "myu",  "RequestDownloadAlarmRecordFile JsonResult " + JsonResult);
   		        	}

        	}catch(UnsupportedEncodingException e)
			{    
				e.printStackTrace();
				re = -12;
			}catch(ch.boye.httpclientandroidlib.client.ClientProtocolException e)
			{	 
				e.printStackTrace();
				re = -10;
			}catch(IOException e)
			{
				e.printStackTrace();
				re = -14;	        	
			}
        	finally 
        	{
        		// Runs on success and on every caught failure. http_entity is null if the request
        		// threw before a response was read.
        		close(http_entity, request, response);
            }
        _ProcessResult(re);
		return re;
    }

    
	/**
	 * Same sequence as RequestUpdateThirdPass: login, bind terminal, then register token with the
	 * provider name "google" under the isGooglePush flag. The one change is that a null token and
	 * the text "null" are also skipped.
	 */
	public int RequestUpdateThirdPass_google(String dev_key, String device_id, String pass, String token)
	{
		int re = 0;

		// Null is checked first, so length() and equals() are never called on a null token.
		if(token == null || token.length() == 0 || token.equals("null"))
		{
			ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase skip empty token");
			return re;
		}

		int tmp_MY_RETRY =  MY_RETRY;
		do
		{
			String urlstring = getSysUrl() + "/login";
			ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase login urlstring " + urlstring);
			HttpPost request = new HttpPost(urlstring);
			List <BasicNameValuePair> params = new ArrayList <BasicNameValuePair> ();

			params.add(new BasicNameValuePair("user_id", device_id));
			params.add(new BasicNameValuePair("app_id", "10002"));

			String stringTimestamp = String.valueOf(new Date().getTime()/1000);
			params.add(new BasicNameValuePair("timestamp", stringTimestamp));

			String msg = device_id + "10002" + stringTimestamp;
			ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase login msg " + msg);

			String key = null;
			try {
				key = compute_pass_secret(pass);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase login x key.length " + key.length());

			byte[] buf = null;
			try
			{
				buf = hash_hmac("HmacSHA1", msg, key);
			}catch (Exception e)
			{

			}

			String sig = new String(Base64.encode(buf, Base64.NO_WRAP));
			params.add(new BasicNameValuePair("signature", sig));
			ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase login sig " + sig);

			try
			{
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase login entity " + EntityUtils.toString(entity));
				request.setEntity(entity);

				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT*1000);
				HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT*1000);
				request.setParams(httpParams);

				mCurrentRequest = request;

				HttpResponse response = null;
				try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException eee) {
					ValtaBexApplication.MyLog("e", "myu",  "retry Request");
					response = mHttpClient.MyExecute(request);

				}

				String JsonResult = "";
				if (HttpStatus.SC_OK !=  response.getStatusLine().getStatusCode())
				{
					re = -10;
					JsonResult = EntityUtils.toString(response.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase login JsonResult " + JsonResult);
				}
				else
				{
					JsonResult = EntityUtils.toString(response.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase login JsonResult " + JsonResult);

					JSONObject jsonObject = new JSONObject(JsonResult);

					re = jsonObject.getInt("result");
				}
			}catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
				re = -12;
			}catch(ClientProtocolException e)
			{
				e.printStackTrace();
				re = -10;
			}catch(IOException e)
			{
				e.printStackTrace();
				re = -14;
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				re = -15;
			}


			if(re == 0)
			{
				urlstring = getSysUrl() + "/bind_terminal";
				ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase bind_terminal urlstring " + urlstring);
				request = new HttpPost(urlstring);

				params = new ArrayList <BasicNameValuePair> ();

				params.add(new BasicNameValuePair("dev_key", dev_key));
				params.add(new BasicNameValuePair("os_type", "android"));
				params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));

				msg = device_id + "10002" + dev_key + "android" + String.valueOf(new Date().getTime()/1000);

				key = null;
				try {
					key = compute_pass_secret(pass);
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// With a 29-character DEFAULT-encoded key these logs show 29, and the last
				// character is the trailing newline.
				ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase bind_terminal key.length " + key.length());
				ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase bind_terminal key last " + key.charAt(key.length()-1));
				ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase bind_terminal key.length " + key.length());
				ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase bind_terminal key last " + key.charAt(key.length()-1));

				buf = null;
				try
				{
					buf = hash_hmac("HmacSHA1", msg, key);
				}catch (Exception e)
				{

				}

				sig = new String(Base64.encode(buf, Base64.NO_WRAP));
				params.add(new BasicNameValuePair("signature", sig));
				ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase bind_terminal sig " + sig);

				try
				{
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
					ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase bind_terminal entity " + EntityUtils.toString(entity));
					request.setEntity(entity);

					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT*1000);
					HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT*1000);
					request.setParams(httpParams);

					mCurrentRequest = request;

					HttpResponse response = null;
					try {
						response = mHttpClient.MyExecute(request);
					} catch (IOException eee) {
						ValtaBexApplication.MyLog("e", "myu",  "retry Request");
						response = mHttpClient.MyExecute(request);

					}

					JSONObject jsonObject;
					String JsonResult = "";
					if (HttpStatus.SC_OK !=  response.getStatusLine().getStatusCode())
					{
						re = -10;
						JsonResult = EntityUtils.toString(response.getEntity());
						ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase bind_terminal JsonResult " + JsonResult);
					}
					else
					{
						JsonResult = EntityUtils.toString(response.getEntity());
						ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase bind_terminal JsonResult " + JsonResult);
						jsonObject = new JSONObject(JsonResult);

						re = jsonObject.getInt("result");
					}
				}catch(UnsupportedEncodingException e)
				{
					e.printStackTrace();
					re = -12;
				}catch(ClientProtocolException e)
				{
					e.printStackTrace();
					re = -10;
				}catch(IOException e)
				{
					e.printStackTrace();
					re = -14;
				}
				catch(JSONException e)
				{
					e.printStackTrace();
					re = -15;
				}
			}

			// Registration runs only when ValtaBexApplication.isGooglePush is 1, the token is not
			// the literal "XXXXXX", and binding succeeded.
			if(ValtaBexApplication.isGooglePush == 1 &&! token.equals("XXXXXX") && re == 0)
			{
				// 绑谷歌token
				urlstring = getSysUrl() + "/update_third_part_push.do";
				ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase urlstring " + urlstring);

				request = new HttpPost(urlstring);
				params = new ArrayList <BasicNameValuePair> ();
				params.clear();

				params.add(new BasicNameValuePair("user_id", device_id));
				params.add(new BasicNameValuePair("app_id", "10002"));
				params.add(new BasicNameValuePair("sp_name", "google"));
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));

				// Signed order is user id, "google", app id, token, time, matching the server's
				// order rather than the form's.
				msg = device_id + "google" + "10002" + token + String.valueOf(new Date().getTime()/1000);
				key = null;
				try {
					key = compute_pass_secret(pass);
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				buf = null;
				try
				{
					buf = hash_hmac("HmacSHA1", msg, key);
				}catch (Exception e)
				{

				}

				sig = new String(Base64.encode(buf, Base64.NO_WRAP));
				params.add(new BasicNameValuePair("signature", sig));

				ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase user_id " + device_id);
				ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase token " + token);
				try
				{
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
					ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase entity " + EntityUtils.toString(entity));
					request.setEntity(entity);

					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT*1000);
					HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT*1000);
					request.setParams(httpParams);

					mCurrentRequest = request;

					HttpResponse response = null;
					try {
						response = mHttpClient.MyExecute(request);
					} catch (IOException eee) {
						ValtaBexApplication.MyLog("e", "myu",  "retry Request");
						response = mHttpClient.MyExecute(request);

					}

					JSONObject jsonObject;
					String JsonResult = "";
					if (HttpStatus.SC_OK !=  response.getStatusLine().getStatusCode())
					{
						re = -10;
						JsonResult = EntityUtils.toString(response.getEntity());
						ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase JsonResult " + JsonResult);
					}
					else
					{
						JsonResult = EntityUtils.toString(response.getEntity());
						ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase JsonResult " + JsonResult);
						jsonObject = new JSONObject(JsonResult);
						re = jsonObject.getInt("result");
					}
				}catch(UnsupportedEncodingException e)
				{
					e.printStackTrace();
					re = -12;
				}catch(ClientProtocolException e)
				{
					e.printStackTrace();
					re = -10;
				}catch(IOException e)
				{
					e.printStackTrace();
					re = -14;
				}
				catch(JSONException e)
				{
					e.printStackTrace();
					re = -15;
				}
			}



			ValtaBexApplication.MyLog("mlog", "myu",  "RequestUpdateThirdPass_google firebase re " + re);
			// Only a -14 changes state here, by flipping the host for the next pass or the next
			// call.
			_ProcessResult(re);
			tmp_MY_RETRY--;

		} while (tmp_MY_RETRY == MY_RETRY || (tmp_MY_RETRY >= 0 && (re == -10 || re == -14 || re == -15)) || (tmp_MY_RETRY >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 || re == -118 || re == -121 || re == -123 || re == -124 || re == -125 || re == -128 || re == -130 || re == -131 || re == -132 || re == -137)));
		if(re == -141 || re == 142) re = 0;
		return re;
	}
    
	/**
	 * Sends one signed unlock request for lock_id on unlock_device_id, inside the shared retry
	 * loop. Every pass rebuilds the timestamp and signature, so a resend is never a replay of the
	 * old signature.
	 */
	public int RequestUnlock(String device_id, String pass, String unlock_device_id, int lock_id)
	{
		int re;
		int tmp_MY_RETRY =  MY_RETRY;
		do
		{
	        String urlstring = getSysUrl() + "/" + DOOR_BELL_UNLOCK;
	        ValtaBexApplication.MyLog("mlog", "myu",  "RequestUnlock urlstring " + urlstring);
	        HttpPost request = new HttpPost(urlstring);
		    List <BasicNameValuePair> params = new ArrayList <BasicNameValuePair> ();  	 
	        
	        params.add(new BasicNameValuePair("user_id", device_id));
	        params.add(new BasicNameValuePair("device_id", unlock_device_id));
	        params.add(new BasicNameValuePair("lock_id", String.valueOf(lock_id)));
	        params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));
	        
	 		// lock_id is concatenated as a decimal number. For user "u", device "d", lock 2 and
	 		// time "1234" the signed text is "ud21234".
	 		String msg = device_id + unlock_device_id + lock_id + String.valueOf(new Date().getTime()/1000);	 		
	 		
	        String key = null;
			try {
				key = compute_pass_secret(pass);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}	 	        
	        
	        byte[] buf = null;
	        try
	        {
	        	buf = hash_hmac("HmacSHA1", msg, key);
	        }catch (Exception e)
	        {

	        }
	        
	        String sig = new String(Base64.encode(buf, Base64.NO_WRAP));	        	        
	        params.add(new BasicNameValuePair("signature", sig));
	
	        try
			{
		        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
		        ValtaBexApplication.MyLog("mlog", "myu",  "RequestUnlock entity " + EntityUtils.toString(entity));
		        request.setEntity(entity);
		             
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT*1000);
				HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT*1000);
				request.setParams(httpParams);
				
				// The request is recorded before it is executed, so it is set even when execution
				// throws.
				mCurrentRequest = request;
         
			    HttpResponse response = null;
				try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException eee) {
					 ValtaBexApplication.MyLog("e", "myu",  "retry Request");
					 response = mHttpClient.MyExecute(request);

				}
				
	            String JsonResult = "";
				if (HttpStatus.SC_OK !=  response.getStatusLine().getStatusCode())
				{
					re = -10;
					JsonResult = EntityUtils.toString(response.getEntity());
			        ValtaBexApplication.MyLog("mlog", "myu",  "RequestUnlock JsonResult " + JsonResult);
				}
				else
				{			 
					JsonResult = EntityUtils.toString(response.getEntity());
			        ValtaBexApplication.MyLog("mlog", "myu",  "RequestUnlock JsonResult " + JsonResult);
	                
	                JSONObject jsonObject = new JSONObject(JsonResult);
	                
	                re = jsonObject.getInt("result");
				}
			}catch(UnsupportedEncodingException e)
			{ 
				e.printStackTrace();
				re = -12;
			}catch(ClientProtocolException e)
			{	 
				e.printStackTrace();
				re = -10;
	        }catch(IOException e)
			{
				e.printStackTrace();
				re = -14;	        	
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				re = -15;
			}
	        ValtaBexApplication.MyLog("mlog", "myu",  "RequestUnlock re " + re);
			_ProcessResult(re);
	        tmp_MY_RETRY--;
		
		} while (tmp_MY_RETRY == MY_RETRY || (tmp_MY_RETRY >= 0 && (re == -10 || re == -14 || re == -15)) || (tmp_MY_RETRY >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 || re == -118 || re == -121 || re == -123 || re == -124 || re == -125 || re == -128 || re == -130 || re == -131 || re == -132 || re == -137)));
		// Converts -141 or 142 to 0 after the loop.
		if(re == -141 || re == 142) re = 0;
        return re;
	}
	
  
	/**
	 * Records the answered recording start and clears the hang marker, then sends a signed answer
	 * request for ring_event_id in the shared retry loop. Returns the server result, or a local
	 * error code, after the final mapping.
	 */
	public int RequestAnswerDoorBell(String device_id, String pass, String from_device_id, int ring_event_id, int cur_record_start_ts)
	{ 
		int re; 
		
		int tmp_MY_RETRY =  MY_RETRY;
		// Both values are stored once, before any network call, so they are set even if every
		// attempt fails. The start time is stored as its decimal string.
		SystemParameterUtil.setLastAccept(ValtaBexApplication.mContext, cur_record_start_ts + "");
		SystemParameterUtil.setLastHang(ValtaBexApplication.mContext, "0");
		do
		{
	        String urlstring = getSysUrl() + "/" + ANSWER_DOOR_BELL;
	        ValtaBexApplication.MyLog("mlog", "myu",  "RequestAnswerDoorBell urlstring " + urlstring);
	        HttpPost request = new HttpPost(urlstring);
 
		    List <BasicNameValuePair> params = new ArrayList <BasicNameValuePair> ();
	    
	        
	        params.add(new BasicNameValuePair("user_id", device_id));
	        params.add(new BasicNameValuePair("device_id", from_device_id));
	        params.add(new BasicNameValuePair("ring_event_id", String.valueOf(ring_event_id)));

	        params.add(new BasicNameValuePair("timestamp", String.valueOf(new Date().getTime()/1000)));
	        
	 		// For user "u", device "d", ring id 7 and time "1234" the signed text is "ud71234".
	 		String msg = device_id + from_device_id + ring_event_id + String.valueOf(new Date().getTime()/1000);
	 		
	        String key = null;
			try {
				key = compute_pass_secret(pass);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}	 	        
	        
	        byte[] buf = null;
	        try
	        {
	        	buf = hash_hmac("HmacSHA1", msg, key);
	        }catch (Exception e)
	        {

	        }
	        
	        String sig = new String(Base64.encode(buf, Base64.NO_WRAP));

	        params.add(new BasicNameValuePair("signature", sig));
	        

	
	        
	        try
			{
		        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
		        ValtaBexApplication.MyLog("mlog", "myu",  "RequestAnswerDoorBell entity " + EntityUtils.toString(entity));
		        request.setEntity(entity);
		             
				HttpParams httpParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT*1000);
				HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT*1000);
				request.setParams(httpParams);
				
				// Points at this pass's request; a retry pass replaces it with a new object.
				mCurrentRequest = request;	
	         
			    HttpResponse response = null;
				try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException eee) {
					 ValtaBexApplication.MyLog("e", "myu",  "retry Request");
					 response = mHttpClient.MyExecute(request);

				}
				
	            String JsonResult = "";
				if (HttpStatus.SC_OK !=  response.getStatusLine().getStatusCode())
				{
					re = -10;
					JsonResult = EntityUtils.toString(response.getEntity());
			        ValtaBexApplication.MyLog("mlog", "myu",  "RequestAnswerDoorBell JsonResult " + JsonResult);
				}
				else
				{			 
					JsonResult = EntityUtils.toString(response.getEntity());
			        ValtaBexApplication.MyLog("mlog", "myu",  "RequestAnswerDoorBell JsonResult " + JsonResult);
	                
	                JSONObject jsonObject = new JSONObject(JsonResult);
	                
	                re = jsonObject.getInt("result");
				}
			}catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
				re = -12;
			}catch(ClientProtocolException e)
			{
				e.printStackTrace();
				re = -10;
	        }catch(IOException e)
			{
				e.printStackTrace();
				re = -14;	        	
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				re = -15;
			}
	        ValtaBexApplication.MyLog("mlog", "myu",  "RequestAnswerDoorBell re " + re);
			_ProcessResult(re);
	        tmp_MY_RETRY--;
		
		} while (tmp_MY_RETRY == MY_RETRY || (tmp_MY_RETRY >= 0 && (re == -10 || re == -14 || re == -15)) || (tmp_MY_RETRY >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 || re == -118 || re == -121 || re == -123 || re == -124 || re == -125 || re == -128 || re == -130 || re == -131 || re == -132 || re == -137)));
		if(re == -141 || re == 142) re = 0;
        return re;
	}
	
	
	/**
	 * Only a -14 result changes state: mUrlIndex toggles between 0 and 1, so the next getSysUrl or
	 * getSysUrlDev call uses the other host. Every other code is ignored.
	 */
	private void _ProcessResult(int result) 
	{
		if(result == -14)
		{
			mUrlIndex = (mUrlIndex == 0 ? 1 : 0);
		}
	}	
}
