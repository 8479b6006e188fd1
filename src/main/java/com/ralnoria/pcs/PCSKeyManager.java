/*
 * Talks to a camera cloud-storage service through HTTP form posts. It checks a camera's storage
 * status, fetches its key pair, lists cloud disk types, opens or cancels a disk and checks
 * authorization, returning either a map of response fields or an integer code. Most calls use one
 * shared legacy client whose redirect handler refuses redirects, so a 302 reaches the caller
 * instead of being followed; three methods build and close their own client from the repackaged
 * library instead. Calls share state: GetCamPCSKey stores the nonce and password key from a 401
 * reply for the next HMAC, cookies stored by RequestGetSystemCloudDiskList feed
 * RequestOpenCloudUrl's session id, and each shared-client call records itself in mCurrentRequest
 * so Clear or AbortCurrentRequest can abort it.
 */
package com.ralnoria.pcs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.impl.client.CloseableHttpClient;
import ch.boye.httpclientandroidlib.impl.client.HttpClients;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import my.fun.cam.thinkure.ValtaBexApplication;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PCSKeyManager
{
	
		
	/**
	 * Installed on the shared client so no redirect is ever followed; this is what lets
	 * RequestOpenCloudDisk see a 302 status and read the Location header itself. Since no redirect
	 * is requested, getLocationURI is left returning null.
	 */
	private	class _custom_redirecthandler implements RedirectHandler{

		@Override
		public URI getLocationURI(HttpResponse response, HttpContext context)
				throws ProtocolException {		
			return null;
		}

		@Override
		public boolean isRedirectRequested(HttpResponse response,
				HttpContext context) {
		
			return false;
		}
		
		
	}
	
	private final String _TAG_="PCSKeyManager";
	/**
	 * Timeout in seconds, multiplied by 1000 wherever it is used, so 15 becomes 15000 ms for
	 * connect and socket reads; getInputStream uses a fixed 30000 ms instead.
	 */
	private final int HTTP_TIMEOUT=15;
	/**
	 * Raw body of the last response read by CheckCameraPCSStatus, getInputStream or
	 * RequestCancelCloudDisk; GetCamPCSKey parses it right after getInputStream fills it.
	 */
	private String mJsonResult=null;

	/**
	 * Last request sent on the shared client, kept only so Clear and AbortCurrentRequest have
	 * something to abort.
	 */
	private HttpRequestBase mCurrentRequest;
	/**
	 * Sent as rnonce and mixed into the HMAC message; GetCamPCSKey replaces it with the server's
	 * tNonce after a 401 reply.
	 */
	private String mNonce="XXXXX";
	/**
	 * Fills the first 16 bytes of the MD5 input for the admin HMAC key; replaced by the server's
	 * tUserpasskey after a 401 reply.
	 */
	private String mAdminPasswdKey="1111111";
	private HttpClient client=null;
	
	
	/**
	 * Cookie segments keyed by name, filled by ProcessCookie; a later cookie with the same name
	 * overwrites the earlier value.
	 */
	private HashMap<String,String> CookieContiner=new HashMap<String,String>();
	
	/**
	 * The cast requires the helper to return a DefaultHttpClient or subclass, otherwise
	 * construction fails with a ClassCastException.
	 */
	public PCSKeyManager()
	{
		
		client=HttpClientHelper.getHttpClient();
		((DefaultHttpClient)client).setRedirectHandler(new _custom_redirecthandler());
	}
	
	/**
	 * Posts the camera id with a private client and 15 s timeouts. It returns null for any non-200
	 * status or any exception, including a reply missing one of the four JSON fields. Otherwise it
	 * returns a map with error_code, pcs_type, pcs_disable and pcs_register taken from the reply.
	 * The declared IOException can still escape from the close call in the catch block.
	 */
	public synchronized Map<String,String> CheckCameraPCSStatus(String urlstring,ClientAuthCtx user) throws ClientProtocolException, IOException, JSONException
	{
		ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager CheckCameraPCSStatus"+urlstring+" "+user.getUserName()+" "+user.getCamID());
		Map<String,String> m=null;		
		HttpPost request=null;		
		CloseableHttpClient httpclient =null;
		httpclient= HttpClients.createDefault();
		request = new HttpPost(urlstring);
		
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("cameraid",user.getCamID()));
		UrlEncodedFormEntity entity=new UrlEncodedFormEntity(params,"UTF-8");
		request.setEntity(entity);	
		RequestConfig requestConfig = RequestConfig.custom()
		      .setSocketTimeout(HTTP_TIMEOUT*1000)
		      .setConnectTimeout(HTTP_TIMEOUT*1000)
		      .setConnectionRequestTimeout(HTTP_TIMEOUT*1000)
		      .build();
		request.setConfig(requestConfig);
		// Reading the form entity for the log does not consume it, because a UrlEncodedFormEntity
		// is repeatable, so the same body is still sent below.
		ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager CheckCameraPCSStatus"+urlstring+"?"+EntityUtils.toString(entity));
		try 
		{		
			CloseableHttpResponse response =httpclient.execute(request);
			ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager CheckCameraPCSStatus response.getStatusLine().getStatusCode() "+user.getCamID()+" "+response.getStatusLine().getStatusCode());
			// The error body is read only so it can be logged; the caller just gets null.
			if (200!=response.getStatusLine().getStatusCode()){
				HttpEntity http_entity=response.getEntity();	
				mJsonResult=EntityUtils.toString(http_entity);
				ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager CheckCameraPCSStatus mJsonResult "+user.getCamID()+" "+mJsonResult);
				httpclient.close();
							
				return m;
			}
			else{
				HttpEntity http_entity=response.getEntity();	
				mJsonResult=EntityUtils.toString(http_entity);
				ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager CheckCameraPCSStatus mJsonResult "+user.getCamID()+" "+mJsonResult);
				// Each getString throws JSONException when its key is absent, which the catch
				// below turns into a null result.
				JSONObject jsonobject=new JSONObject(mJsonResult);
				String tCode=jsonobject.getString("tCode_mReturn");
				String cloudStorage=jsonobject.getString("auth_cloudStorageFlag");
				String keyDisabled=jsonobject.getString("auth_keyDisableFlag");
				String registered=jsonobject.getString("auth_authStatu");
				m=new HashMap<String,String>();
				m.put("error_code", tCode);
				m.put("pcs_type",cloudStorage );
				m.put("pcs_disable",keyDisabled);
				m.put("pcs_register", registered);
				httpclient.close();
			}
		} 
		catch (Exception e) 
		{					
			e.printStackTrace();
			ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager CheckCameraPCSStatus Exception "+user.getCamID()+" ");	
			httpclient.close();
			m=null;
		}
		
					
		return m;
	}
	
	/**
	 * Despite its name, this posts the HMAC-signed key request and returns the HTTP status code.
	 * The response body is left in mJsonResult for GetCamPCSKey to parse.
	 */
	private int getInputStream(String urlstring,ClientAuthCtx user) throws ClientProtocolException, IOException, InvalidKeyException, NoSuchAlgorithmException
	{
		int http_res=0;
		org.apache.http.client.methods.HttpPost request=null;		
		request = new org.apache.http.client.methods.HttpPost(urlstring);
		
		List<org.apache.http.NameValuePair> params=new ArrayList<org.apache.http.NameValuePair>();
		params.add(new org.apache.http.message.BasicNameValuePair("groupID",user.getGroupID()));
		params.add(new org.apache.http.message.BasicNameValuePair("cameraID",user.getCamID()));
		params.add(new org.apache.http.message.BasicNameValuePair("Username",user.getUserName()));
		params.add(new org.apache.http.message.BasicNameValuePair("rnonce",mNonce));
		Date d=new Date();
		// Milliseconds divided by 1000 gives whole seconds, e.g. 5999 ms becomes 5.
		long ts=d.getTime()/1000;
		params.add(new org.apache.http.message.BasicNameValuePair("rtimestamp",Long.toString(ts)));
		String signature=ComputeHMAC(user);
		params.add(new org.apache.http.message.BasicNameValuePair("rhmac",signature));
		org.apache.http.client.entity.UrlEncodedFormEntity entity=new org.apache.http.client.entity.UrlEncodedFormEntity(params,"UTF-8");
		request.setEntity(entity);	
		HttpParams http_params=new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(http_params, 30000);
		HttpConnectionParams.setSoTimeout(http_params, 30000);
		request.setParams(http_params);
		mCurrentRequest=request;
		HttpResponse response;
		try 
		{		
			// A first IOException is logged and the same request is sent exactly once more; a
			// second IOException propagates to the caller.
			response =client.execute(request);
		}
		catch(IOException e) {
			ValtaBexApplication.MyLog("e","myu" ,"retry Request");
			
			response =client.execute(request);
		}

		org.apache.http.HttpEntity http_entity=response.getEntity();	
		// The body is read whatever the status, because GetCamPCSKey needs the error fields and,
		// on 401, the new nonce and key from it.
		mJsonResult=org.apache.http.util.EntityUtils.toString(http_entity);
		http_res=response.getStatusLine().getStatusCode();
		
				
		return http_res;
	}
	
	/**
	 * Both key and data are turned into bytes with the platform default charset; the result is the
	 * raw MAC, 20 bytes for HmacSHA1.
	 */
	private byte[] hash_hmac(String algorithm,String datastr,String key) throws NoSuchAlgorithmException, InvalidKeyException 

	{ 
		Mac mac = Mac.getInstance(algorithm);
		SecretKeySpec secret = new SecretKeySpec(key.getBytes(),algorithm);
		mac.init(secret);		
		byte[] digest = mac.doFinal(datastr.getBytes());
	

		
		return digest;

	}
	
	/**
	 * The message is groupID + camID + userName + nonce + timestamp in seconds. It is signed with
	 * HmacSHA1 using a key from ComputeHMACKey, and the MAC is returned as Base64 text.
	 */
	public String ComputeHMAC(ClientAuthCtx user) throws InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException {
		Date d=new Date();
		long ts=d.getTime()/1000;
		// Example: group "g", camera "c", user "u", nonce "n" and timestamp 42 give the message
		// "gcun42".
		String value=user.getGroupID()+user.getCamID()+user.getUserName()+mNonce+ts;
		String key=null;
		// Only the exact, case-sensitive name admin gets the MD5 key built from the admin key and
		// password; every other user gets the SHA-1 of the password alone.
		if (user.getUserName().equals("admin"))
			key=ComputeHMACKey(user.getPass(),mAdminPasswdKey,0);
		else
			key=ComputeHMACKey(user.getPass(),mAdminPasswdKey,1);
		ValtaBexApplication.MyLog("e","myu" ,"tmpHMAC value"+value);
		
		byte[] buf=hash_hmac("HmacSHA1",value,key);		
		// Base64.DEFAULT ends the string with a newline, which is cut off below
		String str=Base64.encodeToString(buf,Base64.DEFAULT);
		
		
		
		
		// A 20-byte MAC encodes to 28 characters, which fits on one Base64 line, so only the
		// single trailing newline is removed.
		return str.substring(0, str.length()-1);
	}

	/**
	 * Returns a lowercase hex digest string, 32 characters for type 0 (MD5) and 40 for any other
	 * type (SHA-1). The caller uses the hex text itself, not the raw digest, as the HMAC key
	 * bytes.
	 */
	private String ComputeHMACKey(String userPasswd,String adminPasswdKey,int secret_type) throws UnsupportedEncodingException
	{
		String str=null;
		if (secret_type==0)
		{
	    // Fixed 32-byte MD5 input: bytes 0–15 hold the admin key, bytes 16–31 the password.
	    // Shorter inputs leave zero bytes, and anything beyond 16 bytes is dropped.
	    final byte[] given = new byte[32];

	    java.util.Arrays.fill(given, (byte)0); 

	    final byte[] recv_passwd = userPasswd.getBytes("utf-8");
	    final byte[] recv_bbbb = adminPasswdKey.getBytes("utf-8");
	    int i=0;
	    // Example: a 7-character key fills bytes 0–6 and bytes 7–15 stay zero. The bound counts
	    // string characters while copying UTF-8 bytes; the two counts match for ASCII text.
	    for (  i = 0; i < 16 && i < adminPasswdKey.length(); i++) given[i] = recv_bbbb[i];

	    // The password starts at index 16, so a 3-character password "abc" lands in bytes 16, 17
	    // and 18.
	    for (i = 16; i < 32 && i < 16 + userPasswd.length(); i++ ) given[i] = recv_passwd[i - 16];
	    MessageDigest md=null;
	    try {
			md=MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	  
	    
	    md.update(given);
	    byte[] digest=md.digest();
	    StringBuffer buf=new StringBuffer("");
		// Java bytes are signed, so negative values are shifted into 0–255 and values under 16 get
		// a leading zero: byte -1 becomes 255 and prints as "ff", byte 10 prints as "0a".
		for(int offset=0;offset<digest.length;offset++)
		{
			i=digest[offset];
			if (i<0)
				i+=256;
			if (i<16)
				buf.append("0");
			buf.append(Integer.toHexString(i));						
		}
		str=buf.toString();
		}
		else
		{
			MessageDigest  md=null;
			try {
				// Here only the password is hashed; the admin key plays no part.
				md=MessageDigest.getInstance("SHA-1");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			md.update(userPasswd.getBytes("utf-8"));
			byte[] digest=md.digest();
			StringBuffer buf=new StringBuffer("");
			for(int offset=0;offset<digest.length;offset++)
			{
				int i=digest[offset];
				if (i<0)
					i+=256;
				if (i<16)
					buf.append("0");
				buf.append(Integer.toHexString(i));						
			}
			str=buf.toString();
		}
		return str;
	}
	
	/**
	 * Always returns a map holding http-res unless there was no body text to parse. On 200 it adds
	 * pcs_type, key1, key2, expire_time and ts; on any other status it adds error_code and
	 * error_discription. On 401 it also stores the server's tNonce and tUserpasskey, so the next
	 * call signs with them. Network and JSON errors propagate to the caller.
	 */
	public synchronized Map<String,String> GetCamPCSKey(String urlstring,ClientAuthCtx user) throws IOException, JSONException, InvalidKeyException, NoSuchAlgorithmException
	{
		ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager GetCamPCSKey urlstring "+urlstring);
		Map<String,String> m=null;
		int http_res=getInputStream(urlstring,user);
		// With no body text there is nothing to parse, so null is returned instead of a map.
		if (mJsonResult==null){
			ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager GetCamPCSKey return "+urlstring);
			return m;
		}
		
		JSONObject jsonobject=new JSONObject(mJsonResult);
			
		m=new HashMap<String,String>();
		m.put("http-res", Integer.toString(http_res));
			if (http_res==200){
				m.put("pcs_type",jsonobject.getString("tCloudStorageFlag"));
				m.put("key1",jsonobject.getString("tKey1"));
				m.put("key2",jsonobject.getString("tKey2"));
				m.put("expire_time",jsonobject.getString("tExpiryTime"));
				m.put("ts",jsonobject.getString("tTimestamp"));
			}
			else{
				m.put("error_code",jsonobject.getString("error_code"));
				m.put("error_discription",jsonobject.getString("error_describe"));
			}
			if (http_res==401){
				mNonce=jsonobject.getString("tNonce");
				mAdminPasswdKey=jsonobject.getString("tUserpasskey");				
				
				
			}
			ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager GetCamPCSKey return "+urlstring);
		
			
		return m;
	}
	
/**
 * Unlike GetCamPCSKey, this sends no HMAC, only the Base64 SHA-1 of the password, and throws no
 * checked exception. The outcome is read from the map: on 200 it holds http-res, error_code and an
 * empty error_discription, plus the key fields when the reply has no error_code. Other statuses
 * give only http-res, and an exception can leave the map empty. Example: a 200 reply with
 * error_code 5 gives http-res "200" and error_code "5"; a 200 reply without error_code gives
 * error_code "0".
 */
public synchronized  Map<String, String> GetCamPCSKey2(String urlstring,ClientAuthCtx user,String country) {

	ValtaBexApplication.MyLog("mlog", "myu", "PCSKeyManager GetCamPCSKey2 "+urlstring);
		int HTTP_TIMEOUT=15;
		int re=0;
		Map<String, String> m=new HashMap<String, String>();
		HttpRequestBase request=new org.apache.http.client.methods.HttpPost(urlstring);
		
		try {		
			List<org.apache.http.NameValuePair> params=new ArrayList<org.apache.http.NameValuePair>();
			params.add(new org.apache.http.message.BasicNameValuePair("cameraID",user.getCamID()));
			params.add(new org.apache.http.message.BasicNameValuePair("user_id",user.getUserName()));
			params.add(new org.apache.http.message.BasicNameValuePair("country",country));
			String str=compute_pass_secret(user.getPass());
			params.add(new org.apache.http.message.BasicNameValuePair("pass",str));
			org.apache.http.client.entity.UrlEncodedFormEntity entity=new org.apache.http.client.entity.UrlEncodedFormEntity(params,"UTF-8");
			((org.apache.http.client.methods.HttpPost)request).setEntity(entity);	
			HttpParams http_params=new BasicHttpParams();			
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT*1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT*1000);
			request.setParams(http_params);
			
			mCurrentRequest=request;
			HttpResponse response;
			try 
			{		
				response =client.execute(request);
			}
			catch(IOException e) {
				ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
				
				
				// Single retry after the first IOException; a second one falls through to the
				// IOException catch below.
				response =client.execute(request);
				
			}
			
			int http_res=response.getStatusLine().getStatusCode();
			if (200==http_res){
				
				org.apache.http.HttpEntity http_entity=response.getEntity();	
				String JsonResult=org.apache.http.util.EntityUtils.toString(http_entity);
				ValtaBexApplication.MyLog("mlog", "myu", "GetCamPCSKey2 JsonResult: "+JsonResult);
				JSONObject jsonobject=new JSONObject(JsonResult);
				
				m.put("http-res", Integer.toString(http_res));
				
				// opt returns null for an absent key, so a missing error_code marks a successful
				// reply.
				if (jsonobject.opt("error_code")==null){
					m.put("pcs_type", jsonobject.getString("tCloudStorageFlag"));
					m.put("key1", jsonobject.getString("tKey1"));
					m.put("key2", jsonobject.getString("tKey2"));
					m.put("expire_time", jsonobject.getString("tExpiryTime"));
					m.put("ts", jsonobject.getString("tTimestamp"));
					
					
				}
				else {
					re=jsonobject.getInt("error_code");
					
				}
				m.put("error_code", Integer.toString(re));
				m.put("error_discription", "");
				
						
			}
			else {
				m.put("http-res", Integer.toString(http_res));
			
				// This code, like those in the catch blocks, is only logged and never reaches the
				// caller.
				re=-10;
				ValtaBexApplication.MyLog("i", "PCSKeyManager", "http status:"+ response.getStatusLine().getStatusCode());
			}
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re=-12;
		} 
		catch (ClientProtocolException e) 
		{			
			e.printStackTrace();
			re=-10;
		} 
		catch (IOException e) {
			e.printStackTrace();
			re=-14;
		} 
		catch (JSONException e) {
			e.printStackTrace();
			re=-15;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			re=-11;
		}		
		// re is not returned, so callers must judge success from the map's keys.
		ValtaBexApplication.MyLog("mlog", "myu", "PCSKeyManager GetCamPCSKey2 re"+re);
		return m;	
	}

	/**
	 * Returns the Base64 SHA-1 of the UTF-8 password. Base64.DEFAULT leaves a trailing newline
	 * here, unlike ComputeHMAC, and the newline is part of both the pass field and the signing
	 * secret.
	 */
	private synchronized String compute_pass_secret(String pass) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		String ret=null;
		MessageDigest md=null;
		md=MessageDigest.getInstance("SHA-1");
		md.update(pass.getBytes("utf-8"));
		byte[] tmp=md.digest();
		
		ret=new String(Base64.encode(tmp, Base64.DEFAULT));
				
		return ret;
		
	}
	
	/**
	 * Appends one CloudDiskType per element of cloud_disk to the caller's list. It returns 0 on
	 * success, the server's result value when the reply contains one, -10 for a non-200 status,
	 * and -12, -14 or -15 for encoding, I/O or JSON failures. Entries added before a JSON failure
	 * stay in the list.
	 */
	public synchronized int RequestGetSystemCloudDiskList(String urlstring,String cam_id,List<CloudDiskType> disk_list)
	{
		ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager RequestGetSystemCloudDiskList urlstring"+urlstring);
		
		int re=0;
		org.apache.http.client.methods.HttpPost request = new org.apache.http.client.methods.HttpPost(urlstring);
		String JsonResult=null;
		try {
		    // add request parameter, form parameters
		    List<org.apache.http.NameValuePair> params	= new ArrayList<org.apache.http.NameValuePair>();
		    params.add(new org.apache.http.message.BasicNameValuePair("dev_id",cam_id));
		    params.add(new org.apache.http.message.BasicNameValuePair("terminal_type","android"));
		    org.apache.http.client.entity.UrlEncodedFormEntity entity = new org.apache.http.client.entity.UrlEncodedFormEntity(params, "UTF-8"); 
		    request.setEntity(entity);			    
			
			
			HttpParams http_params=new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT*1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT*1000);
			request.setParams(http_params);

			mCurrentRequest=request;
			HttpResponse response=null;
			try 
			{		
				response =client.execute(request);
			}
			catch(IOException e) {
				ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
				
				response =client.execute(request);
				
			}
			
			int http_res=response.getStatusLine().getStatusCode();
			if (200==http_res){							
				JsonResult=org.apache.http.util.EntityUtils.toString(response.getEntity());				
				JSONObject jsonobject=new JSONObject(JsonResult);
				// A result field marks a server-side error; its value is returned and the list is
				// left untouched.
				if (jsonobject.opt("result")==null){
					JSONArray _list=jsonobject.getJSONArray("cloud_disk");
					for(int i=0;i <_list.length();i++){
						JSONObject obj=_list.getJSONObject(i);
						CloudDiskType m=new CloudDiskType();
						m.setTypeDiscriptor(obj.getString("type_discription"));
						m.setTypeID(obj.getInt("type_id"));
						m.setTypeName(obj.getString("type_name"));
						m.setTypeLogo(obj.getString("type_logo"));
						disk_list.add(m);
					}
					
					
				}
				else {
					re=jsonobject.getInt("result");
				}
				// Cookies are recorded only on this 200 path and after parsing succeeds;
				// RequestOpenCloudUrl later reads JSESSIONID from them.
				ProcessCookie(response);
				
				
			}
			else 
			{
				re=-10;				
				ValtaBexApplication.MyLog("i", "PCSKeyManager", "http status:"+ response.getStatusLine().getStatusCode());
				ValtaBexApplication.MyLog("mlog", "PCSKeyManager", ""+org.apache.http.util.EntityUtils.toString(response.getEntity()));
			}
		}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
			re=-12;
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
			re=-10;
		} 
		catch (IOException e) 
		{		
			e.printStackTrace();
			re=-14;
		} 
		catch (JSONException e) 
		{		
			e.printStackTrace();
			re=-15;
		}		
		
		ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager RequestGetSystemCloudDiskList re"+re);
		return re;
	}
	
	
	/**
	 * Splits each Set-Cookie value on ';' and then '=' and stores every segment. For
	 * "JSESSIONID=abc; Path=/; HttpOnly" it stores JSESSIONID→abc, Path→/ and HttpOnly→"". Only
	 * the text between the first and a second '=' is kept as the value.
	 */
	private void ProcessCookie(HttpResponse response)
	{
		ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager ProcessCookie");
		Header[] headers=response.getHeaders("Set-Cookie");
		for(int i=0;i<headers.length;i++){			
			Header item=headers[i];
			String cookie=item.getValue();
			ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager ProcessCookie cookie"+cookie);
			String[] cookievalues=cookie.split(";");
			for(int j=0;j<cookievalues.length;j++){
				String[] keyPair=cookievalues[j].split("=");
				String s=null;
				String key=keyPair[0].trim();
				if (keyPair.length>1)
					s=keyPair[1].trim();
				else
					s="";
				ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager ProcessCookie"+key+" value"+s+"this"+this);
				
				CookieContiner.put(key,s);
				
				
			}
			
			
			
			
		}
		
	}
	
	/**
	 * Returns the JSON result on 200 and -10 for any status other than 200 or 302. On 302 it
	 * returns 0 and appends the Location header to redirect_url; that case is reachable only
	 * because the shared client's handler disables following redirects.
	 */
	public synchronized int RequestOpenCloudDisk(String urlstring,String user_id,String pass,int type_id,List<String> redirect_url)
	{
		int re=0;
		org.apache.http.client.methods.HttpPost request = new org.apache.http.client.methods.HttpPost(urlstring);
		try {
		    // add request parameter, form parameters
		    List<org.apache.http.NameValuePair> params=new ArrayList<org.apache.http.NameValuePair>();
		    params.add(new org.apache.http.message.BasicNameValuePair("user_id",user_id));
		    params.add(new org.apache.http.message.BasicNameValuePair("pass",pass));
		    params.add(new org.apache.http.message.BasicNameValuePair("type",Integer.toString(type_id)));
		    org.apache.http.client.entity.UrlEncodedFormEntity entity=new org.apache.http.client.entity.UrlEncodedFormEntity(params,"UTF-8");
		    request.setEntity(entity);			    
			
			HttpParams http_params=new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT*1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT*1000);
			request.setParams(http_params);
			
			mCurrentRequest=request;
			HttpResponse response;
			try 
			{		
				response =client.execute(request);
			}
			catch(IOException e) {
				ValtaBexApplication.MyLog("e", "myu", "retry Request");
	
				response =client.execute(request);
				
			}
			
			int http_res=response.getStatusLine().getStatusCode();
			if (200==http_res){
				String JsonResult=null;								
				org.apache.http.HttpEntity http_entity=response.getEntity();	
				JsonResult=org.apache.http.util.EntityUtils.toString(http_entity);				
				JSONObject jsonobject=new JSONObject(JsonResult);
				re=jsonobject.getInt("result");
			}
			else if (http_res==302)
			{
				// Header lookup ignores case, so a Location header matches this lower-case name.
				Header location_header=response.getFirstHeader("location");
				redirect_url.add(location_header.getValue());
			}
			else {
				re=-10;
				ValtaBexApplication.MyLog("i", "PCSKeyManager", "http status:"+ response.getStatusLine().getStatusCode());
				ValtaBexApplication.MyLog("e","PCSKeyManager",""+org.apache.http.util.EntityUtils.toString(response.getEntity()));
			}
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re=-12;
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
			re=-10;
		} 
		catch (IOException e) 
		{		
			e.printStackTrace();
			re=-14;
		} 
		catch (JSONException e) 
		{		
			e.printStackTrace();
			re=-15;
		}
	
		
		return re;
	}

	/**
	 * GETs the logo with a private client and decodes the body into a Bitmap. It returns null
	 * after any exception, and BitmapFactory also yields null when the bytes cannot be decoded.
	 */
	public synchronized Bitmap RequestCloudDiskLogo(String urlstring)
	{
		Bitmap re=null;
	
		CloseableHttpClient httpclient=null;
		httpclient= HttpClients.createDefault();
		HttpGet getRequest = new HttpGet(urlstring);
		try {
			ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager RequestCloudDiskLogo"+urlstring);
			CloseableHttpResponse response =httpclient.execute(getRequest);
			ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager RequestCloudDiskLogo response.getStatusLine().getStatusCode() "+response.getStatusLine().getStatusCode());
			if (200!=response.getStatusLine().getStatusCode()){
				httpclient.close();				
			}
			HttpEntity http_entity=response.getEntity();	            
			InputStream input=http_entity.getContent();
			re=BitmapFactory.decodeStream(input);
			 
			httpclient.close();					
					
			
		} catch (Exception e) {
			e.printStackTrace();
			ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager RequestCloudDiskLogo Exception ");	
			
			try {
			httpclient.close();
			} catch (Exception exp) { }
		}
	

		
		return re;
	}
	
	/**
	 * Returns null for a cookie name that ProcessCookie has not stored.
	 */
	public String GetCookieKey(String key)
	{
		ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager GetCookieKey "+key);
		String re=CookieContiner.get(key);
		ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager GetCookieKey "+key+"re"+re+"this"+this);
		return re;
	}
	
	/**
	 * Signs the request with HMAC-SHA1 over user_id + dev_id + timestamp, keyed by the Base64
	 * SHA-1 password text from compute_pass_secret. It returns the server's result field, or -10
	 * after any exception, including a reply that is not JSON.
	 */
	public int RequestCancelCloudDisk(String url,String user_id,String pass,String dev_id,String country) {
		String request_url = url + "/CloudAlarmCenter/user_request_cancel_cloud.action";
		ValtaBexApplication.MyLog("mlog","myu","RequestCancelCloudDisk " + request_url);
		int re = 0;

		CloseableHttpClient httpclient=null;
		httpclient= HttpClients.createDefault();
		HttpPost request=null;
		request = new HttpPost(request_url);
		
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("user_id",user_id));
		params.add(new BasicNameValuePair("dev_id",dev_id));
		params.add(new BasicNameValuePair("country",country));
		
		Date d=new Date();
		long ts=d.getTime()/1000;
		params.add(new BasicNameValuePair("Timestamp",Long.toString(ts)));
		try {
			// Example: user "u", device "d" and timestamp 42 give the signed string "ud42".
			String step1=user_id+dev_id+Long.toString(ts);
			String sign_secret=compute_pass_secret(pass);
			String Signature=_compute_signature(step1,sign_secret);
			params.add(new BasicNameValuePair("Signature",Signature));
			UrlEncodedFormEntity entity=new UrlEncodedFormEntity(params,"UTF-8");
			request.setEntity(entity);	
			RequestConfig requestConfig = RequestConfig.custom()
		      .setSocketTimeout(HTTP_TIMEOUT*1000)
		      .setConnectTimeout(HTTP_TIMEOUT*1000)
		      .setConnectionRequestTimeout(HTTP_TIMEOUT*1000)
		      .build();
			request.setConfig(requestConfig);
			ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager RequestCancelCloudDisk"+request_url+"?"+EntityUtils.toString(entity));
			
			CloseableHttpResponse response =httpclient.execute(request);
			ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager RequestCancelCloudDisk response.getStatusLine().getStatusCode() "+response.getStatusLine().getStatusCode());
			if (200!=response.getStatusLine().getStatusCode()){
				httpclient.close();				
			}
			HttpEntity http_entity=response.getEntity();	
			mJsonResult=EntityUtils.toString(http_entity);
			ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager RequestCancelCloudDisk mJsonResult "+mJsonResult);
			
			JSONObject jsonobject=new JSONObject(mJsonResult);				
			re=jsonobject.getInt("result");		
					
			
			httpclient.close();	
		} catch (Exception e) {
			e.printStackTrace();
			ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager RequestCancelCloudDisk Exception ");	
			re=-10;
			try {
			httpclient.close();
			} catch (Exception exp) { }
		}
	

		return re;
	}

	/**
	 * Returns the reply's error_code on 200, -10 for other statuses, and -12, -14 or -15 for
	 * encoding, I/O or JSON failures.
	 */
	public int RequestCheckAuthorize(String url,String dev_id) {
		String request_url = url + "/CloudAlarmCenter/ReportCheckAuthorize.action";
		org.apache.http.client.methods.HttpPost request = new org.apache.http.client.methods.HttpPost(request_url);
		int re = 0;
		try {
			// add request parameter, form parameters
			List<org.apache.http.NameValuePair> params = new ArrayList<org.apache.http.NameValuePair>();
			params.add(new org.apache.http.message.BasicNameValuePair("dev_id",dev_id));
			org.apache.http.client.entity.UrlEncodedFormEntity entity = new org.apache.http.client.entity.UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);

			HttpParams http_params=new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(http_params, HTTP_TIMEOUT*1000);
			HttpConnectionParams.setSoTimeout(http_params, HTTP_TIMEOUT*1000);
			request.setParams(http_params);
		
			mCurrentRequest=request;
			
			HttpResponse response;
			
			try 
			{		
				response =client.execute(request);
			}
			catch(IOException e) {
				ValtaBexApplication.MyLog("e", "myu", "retry Request");
		
				response =client.execute(request);
				
			}
			
			int http_res=response.getStatusLine().getStatusCode();
			if (200==http_res){
				String JsonResult=null;								
				org.apache.http.HttpEntity http_entity=response.getEntity();	
				JsonResult=org.apache.http.util.EntityUtils.toString(http_entity);				
				JSONObject jsonobject=new JSONObject(JsonResult);
				re=jsonobject.getInt("error_code");
			}
			else {
				re=-10;
			
				ValtaBexApplication.MyLog("i", "PCSKeyManager", "http status:"+ response.getStatusLine().getStatusCode());
				ValtaBexApplication.MyLog("e","PCSKeyManager",""+org.apache.http.util.EntityUtils.toString(response.getEntity()));
			}
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re=-12;
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
			re=-10;
		} 
		catch (IOException e) 
		{		
			e.printStackTrace();
			re=-14;
		} 
		catch (JSONException e) 
		{		
			e.printStackTrace();
			re=-15;
		}
	
		
		return re;
	}

	/**
	 * Same HMAC as hash_hmac, but returned as Base64 text with its trailing newline kept.
	 */
	private String _compute_signature(String str, String key) throws NoSuchAlgorithmException, InvalidKeyException {
		String algorithm="HmacSHA1";
		Mac mac = Mac.getInstance(algorithm);
		SecretKeySpec secret = new SecretKeySpec(key.getBytes(),algorithm);
		mac.init(secret);		
		byte[] digest = mac.doFinal(str.getBytes());
		
		return new String(Base64.encode(digest, Base64.DEFAULT));
		
	}
	/**
	 * Only builds a URL and sends nothing. The jsessionid path parameter comes from the cookie
	 * stored by RequestGetSystemCloudDiskList, so that call must have run first; string
	 * concatenation turns a missing cookie into the text "null". user_id and pass are URL-encoded,
	 * country is appended as given, and "" is returned if encoding fails.
	 */
	public String RequestOpenCloudUrl(String root_url,int type,String user_id,String pass,String country)
	{
		String retURL="";
		try {
			retURL = root_url + "/CloudAlarmCenter/user_request_open_cloud2.action;jsessionid="+GetCookieKey("JSESSIONID") + "?type="+type +"&user_id="+URLEncoder.encode(user_id, "UTF-8") +"&Pass="+URLEncoder.encode(pass, "UTF-8") +"&country="+country;		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return retURL;
	}

	/**
	 * Aborts any in-flight shared-client request, then drops the shared client reference.
	 */
	public void Clear() {
		ValtaBexApplication.MyLog("mlog","myu" ,"PCSKeyManager Clear");
		if (mCurrentRequest!=null)
			mCurrentRequest.abort();
		if (client!=null)
		{
			client=null;
		}
	}
	
	/**
	 * Requires at least one earlier shared-client call, since mCurrentRequest starts as null.
	 */
	public void AbortCurrentRequest()
	{
		mCurrentRequest.abort();
	}
	/**
	 * Releases the request's connection, closes the entity stream, then closes the response; each
	 * step runs only when its argument is non-null, and I/O errors are printed, not thrown.
	 */
	private void close(HttpEntity entity, ch.boye.httpclientandroidlib.client.methods.HttpRequestBase request,CloseableHttpResponse response)
	{

		if (request!=null)
		{
			request.releaseConnection();
			
			
		}
		if (entity!=null)
		{
			try {
				entity.getContent().close();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			
		}
		if (response!=null)
		{
			try {
				response.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			
		}
	}	
}
