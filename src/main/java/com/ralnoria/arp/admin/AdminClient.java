/*
 * Talks HTTPS to one of two configured hosts to fetch a validation-code image and to register an
 * admin account with a signed form POST. The constructor stores both host names and builds the
 * shared HTTP client. Both request methods build their URL through getUserSysUrl4Https, which
 * picks the host by mUserUrlIndex. Registration hashes the password, signs the fields with
 * HMAC-SHA1 keyed by the validation code, posts them and maps failures to negative codes. An I/O
 * failure during registration flips mUserUrlIndex, so the next call uses the other host, and every
 * request is released through close in a finally block.
 */
package com.ralnoria.arp.admin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.ralnoria.cam_ctrl.HttpClientHelper;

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

import org.json.JSONException;
import org.json.JSONObject;

public class AdminClient
{
  /**
   * Shared client built in the constructor; both request methods execute on it, and it is non-null
   * once construction completes.
   */
  private MyCloseableHttpClient mHttpClient = null;
  /**
   * Two host names; mUserUrlIndex picks which one the URL getters use.
   */
  private String[]        mARPSysUrl = new String[2];
  private String          mUserID = null;
  private String          mUserPass = null;
  /**
   * Holds only 0 or 1; _ProcessResult toggles it after an I/O failure during registration.
   */
  private int             mUserUrlIndex = 0;
  private final int       HTTP_TIMEOUT = 30;
  private final int       _HTTP_CONNECT_TIMEOUT	 = 10;
  
  private String          mSecretKey;

  private final String    _TAG_ = "CameraCtrlClient";
  
  private static final String  VALIDATE_CODE = "/admin/restful/validate_code";
  private static final String  USER_REGISTER  = "/admin/restful/register";
  
  /**
   * is and password go straight to HttpClientHelper.CreateHttpClient; the constructor throws if
   * that call fails or returns null, so a constructed AdminClient always has a client.
   */
  public AdminClient(String arp_sys_url, String arp_sys_url2, InputStream is, String password) throws Exception
  {
	  mARPSysUrl[0] = arp_sys_url;
	  mARPSysUrl[1] = arp_sys_url2;
	  
	  try
	  {
		  mHttpClient = HttpClientHelper.CreateHttpClient(is, password);
	  }
	  catch(Exception e)
	  {
		  throw e;
	  }

	  if(mHttpClient == null)
	  {
		  throw new Exception("http object create failed.\n");
	  }
	  
	  mUserID = null;
  }
  
  /**
   * Returns the decoded image on a 200 response, or null when the status is not 200, when an
   * IOException occurs, or when BitmapFactory cannot decode the body; failures here do not switch
   * hosts.
   */
  public Bitmap RequestValidatePic4Register()
  {
	  Bitmap re = null;
	  String urlstring = this.getUserSysUrl4Https() + "/" + VALIDATE_CODE;
	  
	  ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic4Register urlstring " + urlstring);
	 
	  HttpGet request =  new HttpGet(urlstring);
	  CloseableHttpResponse response = null;
	  HttpEntity http_entity = null;
	  try
	  {
		  // Socket and connection-request timeouts are 30000 ms and the connect timeout is 10000
		  // ms; registration uses the same values.
		  RequestConfig requestConfig = RequestConfig.custom()
 		.setSocketTimeout(30000)
	    .setConnectTimeout(10000)
	    .setConnectionRequestTimeout(30000)
	    .build();
 		
     request.setConfig(requestConfig);
     
	    response = mHttpClient.execute(request);
      
      if(HttpStatus.SC_OK != response.getStatusLine().getStatusCode())
      {
        // On a non-200 reply the body is read only so it can be logged, and re stays null.
        http_entity = response.getEntity();
        String JsonResult = EntityUtils.toString(http_entity);
        
        ValtaBexApplication.MyLog("e", _TAG_, "status:" + response.getStatusLine().getStatusCode());
        ValtaBexApplication.MyLog("e", _TAG_, "result:" + JsonResult);
        
        ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic4Register JsonResult " + JsonResult);
      }
      else
      {
      	  http_entity = response.getEntity();
      	  
          InputStream is = http_entity.getContent();
          // The stream must be decoded here, before close in the finally block releases the
          // connection and closes the content.
          re = BitmapFactory.decodeStream(is);
      }
      
	  }
	  catch (IOException e) 
	  {
      e.printStackTrace();
	  } 
	  finally
	  {
		  // Runs on every path, including when response or entity is still null.
		  close(http_entity, request, response);
	  }
	  
	  ValtaBexApplication.MyLog("mlog", "myu", "RequestValidatePic4Register re " + re);
	  
	  return re;
  }
  
  /**
   * Returns the server's "result" value on a 200 reply, else a local code: -10 non-200 or protocol
   * error, -11 missing SHA-1 or HmacSHA1, -12 encoding error, -13 invalid key, -14 I/O error, -15
   * unparsable JSON. The password in info is replaced by its hash, so the caller's object changes
   * and a second call would hash the hash.
   */
  public int RegisterForPlatformAdmin(user_register_info info, String validate_code)
  {
	String urlstring = this.getUserSysUrl4Https() + "/" + USER_REGISTER;
	
	ValtaBexApplication.MyLog("mlog", "myu", "RegisterForPlatformAdmin urlstring " + urlstring);
	
	ValtaBexApplication.MyLog("e", "myu", "RegisterForPlatformAdmin info.getAdmin_id " + info.getAdmin_id());
	ValtaBexApplication.MyLog("e", "myu", "RegisterForPlatformAdmin info.getAdmin_name " + info.getAdmin_name());
	ValtaBexApplication.MyLog("e", "myu", "RegisterForPlatformAdmin info.getAdmin_company " + info.getAdmin_company());
	ValtaBexApplication.MyLog("e", "myu", "RegisterForPlatformAdmin info.getAdmin_phone " + info.getAdmin_phone());
	ValtaBexApplication.MyLog("e", "myu", "RegisterForPlatformAdmin info.getAdmin_position " + info.getAdmin_position());
	  
	HttpPost request =  new HttpPost(urlstring);
	
	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
	 
	// One Date feeds both the timestamp parameter and the signed message, so the two always match;
	// seconds are milliseconds divided by 1000, e.g. 12345678 ms gives "12345".
	Date d = new Date();
	
	params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime()/1000 ) ));
	
	String sig = null;
	
	try
	{
		// Must run before msg is built so the signature and the admin_pass parameter both carry
		// the hash, not the plain password.
		info.setAdmin_pass(compute_pass_secret(info.getAdmin_pass()));
	
		// The signed message concatenates the fields in this fixed order with the timestamp last;
		// the validation code is left out of it and used as the HMAC key instead.
		String msg = info.getAdmin_id() + info.getAdmin_pass() + info.getAdmin_name() + info.getAdmin_phone() + info.getAdmin_company() + info.getAdmin_position() + Long.toString(d.getTime()/1000 );
		
		params.add(new BasicNameValuePair("admin_id", info.getAdmin_id()));
		params.add(new BasicNameValuePair("admin_pass", info.getAdmin_pass()));
		params.add(new BasicNameValuePair("admin_name", info.getAdmin_name()));
		params.add(new BasicNameValuePair("admin_phone", info.getAdmin_phone()));
		params.add(new BasicNameValuePair("admin_company", info.getAdmin_company()));
		params.add(new BasicNameValuePair("admin_position", info.getAdmin_position()));
		params.add(new BasicNameValuePair("validate_code", validate_code));
		
		sig = _compute_signature(msg, validate_code.getBytes());
	}
	catch (InvalidKeyException e)
	{
		// These early returns skip _ProcessResult, so they never switch hosts.
		return -13;
	}
	catch (NoSuchAlgorithmException e)
	{
		return -11;
	}
	catch (UnsupportedEncodingException e)
	{
		return -12;
	}
	
	// Added after the try because sig is only set when signing succeeded.
	params.add(new BasicNameValuePair("signature", sig));
	
	int re = 0;
	
	CloseableHttpResponse response = null;
	HttpEntity http_entity = null;
	  
	try
	{
		// Form-encodes all parameters as UTF-8 into the POST body.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
	    
		request.setEntity(entity);
		
		RequestConfig requestConfig = RequestConfig.custom()
			.setSocketTimeout(30000)
	  		.setConnectTimeout(10000)
	  		.setConnectionRequestTimeout(30000)
	  		.build();
    	request.setConfig(requestConfig);
    		
	    response = mHttpClient.execute(request);
       
        if(HttpStatus.SC_OK != response.getStatusLine().getStatusCode())
        {
        	// Non-200 gives -10 whatever the body says; the body is only logged.
        	re = -10;
  
        	http_entity = response.getEntity();
        	String JsonResult = EntityUtils.toString(http_entity);
  
        	ValtaBexApplication.MyLog("mlog", "myu", "RegisterForPlatformAdmin JsonResult " + JsonResult);
        }
        else
        {
        	http_entity = response.getEntity();
        	String JsonResult = EntityUtils.toString(http_entity);
  
        	ValtaBexApplication.MyLog("mlog", "myu", "RegisterForPlatformAdmin JsonResult " + JsonResult);
        	
        	JSONObject jsonObject = new JSONObject(JsonResult);  
        	// A missing or non-integer "result" key throws JSONException and gives -15.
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
        re = -10;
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
	finally
	{
		close(http_entity, request, response);
	}
  
    // Only -14 switches hosts, so the next request from either method targets the other URL.
    _ProcessResult(re);
    
    ValtaBexApplication.MyLog("mlog", "myu", "RegisterForPlatformAdmin re " + re);
    
	return re;
  }
  public String getUserSysUrl()
  {
	  return "http://" + mARPSysUrl[mUserUrlIndex] + ":8080/" + "AlarmServiceProviderAdmin";
  }
  
  /**
   * Same as getUserSysUrl but HTTPS on port 443; both request methods use this one.
   */
  public String getUserSysUrl4Https()
  {
	  return "https://" + mARPSysUrl[mUserUrlIndex] + ":443/" +  "AlarmServiceProviderAdmin";
  }
  
  private void _ProcessResult(int re)
  {
 	 // -14 comes from an IOException during registration.
 	 if(re == -14)
 	 {
 		 mUserUrlIndex = (mUserUrlIndex == 0)? 1: 0;
 	 }
  }
  
  /**
   * SHA-1 of the UTF-8 bytes gives 20 bytes; Base64 with DEFAULT flags turns them into 28
   * characters plus a trailing line break, and that line break is part of the value signed and
   * sent.
   */
  private String compute_pass_secret(String pass) throws NoSuchAlgorithmException, UnsupportedEncodingException
  {
  	 MessageDigest md =  MessageDigest.getInstance("SHA-1");
  	 md.update(pass.getBytes("utf-8"));
  	 byte[] tmp = md.digest();
  	 return new String(Base64.encode(tmp, Base64.DEFAULT));
  }

  /**
   * HMAC-SHA1 of msg under key, Base64-encoded with NO_WRAP so the signature has no line breaks.
   */
  private String _compute_signature(String msg, byte[] key)
     throws InvalidKeyException, NoSuchAlgorithmException
  {
	  byte[] md = hash_hmac("HmacSHA1", msg, key);
	  return  new String(Base64.encode(md, Base64.NO_WRAP));
  }
  
  private byte[] hash_hmac(String key_type, String value, byte[] key) throws NoSuchAlgorithmException,InvalidKeyException
  {
	    Mac mac = Mac.getInstance(key_type);
	    SecretKeySpec secret = new SecretKeySpec(key, key_type);
	    mac.init(secret);
	    // value.getBytes() uses the platform default charset, as does the key taken from
	    // validate_code.getBytes().
	    byte[] digest = mac.doFinal(value.getBytes());
	    
	    return digest;
  }
  
  /**
   * Each argument is null-checked, so callers can pass whatever was created before a failure;
   * errors while closing are only printed.
   */
  private void close(HttpEntity entity, HttpRequestBase request, CloseableHttpResponse response)
  {
  	// Releasing the request hands its connection back to the client before the stream and response
  	// are closed.
  	if(request != null)
  		request.releaseConnection();
  	if(entity != null)
  	{
    	try
      	{
      		entity.getContent().close();
      	}	
      	catch (IllegalStateException e)
      	{
  			e.printStackTrace();
      	}
      	catch (IOException e)
      	{
  			e.printStackTrace();
      	}
  	}
  	if(response != null)
  	{
  		try
  		{
  			response.close();
  		}
  		catch (IOException e)
  		{
  			e.printStackTrace();
  		}
  	}
  }
}
