package com.ralnoria.usersysclient;

import android.util.Base64;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import my.fun.cam.thinkure.MyHttpClient;
import my.fun.cam.thinkure.ValtaBexApplication;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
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
	private MyHttpClient mHttpClient = null;
	private HttpRequestBase mCurrentRequest = null;
	private String mUserID = null;
	private String mUserPass = null;
	private String mPhoneKey = null;
	private String mCountry = null;
	
	/**
	 * Sends a new device secret for dev_id and returns the server's "result" code, or a local
	 * negative code: -10 for non-200 or a protocol error, -12 for encoding, -14 for I/O, -15 for
	 * unparsable JSON. Retries and re-login follow the rule on the loop condition below.
	 */
	public int RequestModifyDevPass(String dev_id, String new_pass) 
	{
		int re = 0;

		int tmpRetry = 3;
		do 
		{
			String urlstring = getUserSysUrl() + "/update_dev_secret.do";
			
			HttpPost request = new HttpPost(urlstring);
			
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();  
	        params.add(new BasicNameValuePair("dev_id", dev_id));  
	        params.add(new BasicNameValuePair("dev_key", new_pass)); 
	        
	        try 
	        {
	        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				request.setEntity(entity);
				
			    HttpParams http_params = new BasicHttpParams();
			    HttpConnectionParams.setConnectionTimeout(http_params, 30000);
			    HttpConnectionParams.setSoTimeout(http_params, 30000);
			    request.setParams(http_params);

			    // The request being sent is kept in a field so it can be reached from outside this
			    // call while it runs.
			    mCurrentRequest = request;
			    
			    HttpResponse response = null;
			    
			    // One immediate resend on an I/O failure. If the second send also throws, the
			    // outer catch maps it to -14 and the loop decides whether to go again.
			    try { response = mHttpClient.MyExecute(request); } catch(IOException e){ 
					ValtaBexApplication.MyLog("e","myu","retry Request");
			    	response = mHttpClient.MyExecute(request);
			    }
			    
			    if (200 != response.getStatusLine().getStatusCode())
			    {
			    	re = -10;
			    }
			    else
			    {
			    	HttpEntity http_entity = response.getEntity();
			    	
			    	String JsonResult = EntityUtils.toString(http_entity);
			    	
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
			
	        // This must run before the retry decision, so every attempt's code is handled, not
	        // only the last one.
	        _ProcessResult(re);
	        
	        tmpRetry--;
	        
	        // Session token expired or missing: log in again and restart the retries
	        if( ( re == -113 ) || ( re == -114 ) )
	        {
	        	// The pause before logging in again spaces out back-to-back login calls when the
	        	// server keeps rejecting the session.
	        	try{ Thread.sleep(1000);	} catch(Exception ee) {}
	        	int retValueLogin = RequestUserLogin2(mUserID,mUserPass,mPhoneKey,mCountry).getResult();
	        	if( retValueLogin == 0	||
	        		retValueLogin == -129 )
	        	{
	        		tmpRetry = 3;
	        	}
	        }
		}while
		( (tmpRetry == 3) ||
		(	(tmpRetry >= 0) &&
			(	(re == -10) ||
				(re == -14) ||
				(re == -15)
			)
		) ||
		(	(tmpRetry >= 2) &&
			(	(re == -102) ||
				(re == -105) ||
				(re == -106) ||
				(re == -107) ||
				(re == -116) ||
				(re == -118) ||
				(re == -121) ||
				(re == -123) ||
				(re == -124) ||
				(re == -125) ||
				(re == -128) ||
				(re == -130) ||
				(re == -131) ||
				(re == -132) ||
				(re == -137)
			)
		)
		);
		return re;
	}
	/**
	 * Publishes a live share for ctx as a multipart form, with an optional snapshot file. It
	 * returns a result whose code follows the same rules as the other requests. share_id is filled
	 * in only on code 0, and token only when the share type is 0.
	 */
	public SharePublishResult RequestPublishShare(SharePublishContext ctx)
	{
		SharePublishResult result = new SharePublishResult();
		
		int re = 0;
		int tmpRetry = 3;
		do 
		{
			String urlstring = getUserSysUrl() + "/request_live_share.do";
			
			HttpPost request = new HttpPost(urlstring);
			
			MultipartEntityBuilder entity = MultipartEntityBuilder.create();
			entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
	        try 
	        {
	        	entity.addTextBody("dev_id", ctx.getDeviceID());
				entity.addTextBody("descriptor", ctx.getDescriptor());
				entity.addTextBody("share_tye", Integer.toString(ctx.getShareType()));
				// Validation fields are sent only for share type 0. Question id 1 carries no
				// answer field.
				if( 0 == ctx.getShareType() )
				{
					entity.addTextBody("validate_question", Integer.toString(ctx.getValidateQuestionId()));
					if( 1 != ctx.getValidateQuestionId() )
					{
						entity.addTextBody("v_question_answer", ctx.getValidateQuestionAnswer_MD());
					}
				}
				entity.addTextBody("category", Integer.toString(ctx.getCategoryId()));
				entity.addTextBody("duration", Integer.toString(ctx.getDuration()));
				entity.addTextBody("start_time", Long.toString(ctx.getStartTime()));
				entity.addTextBody("share_title", ctx.getShareTitle());
				entity.addTextBody("permissions_desc", ctx.getPermissionsDesc());
				// The signature is keyed with the secret derived from the stored password. A key
				// or algorithm failure lands in the -13 or -11 catch and is not retried, since
				// those codes are not in the retry set.
				entity.addTextBody("signature", ctx.ComputeSignature(compute_pass_secret(mUserPass)));
				entity.addTextBody("timestamp", ctx.getTimeStamp());
				File snap = ctx.getSnapShot();
				if( snap != null )
				{
					// The part is sent only when a snapshot file exists. The request is still
					// valid without it.
					entity.addPart("snap_shot", new FileBody(ctx.getSnapShot()));
				}
				HttpEntity multiPartEntity = entity.build();
				request.setEntity(multiPartEntity);
				
			    HttpParams http_params = new BasicHttpParams();
			    HttpConnectionParams.setConnectionTimeout(http_params, 30000);
			    HttpConnectionParams.setSoTimeout(http_params, 30000);
			    http_params.setParameter("charset", "UTF-8");
			    request.setParams(http_params);
				request.addHeader("charset", "UTF-8");

			    mCurrentRequest = request;

			    HttpResponse response = null;
			    
			    try { response = mHttpClient.MyExecute(request); } catch(IOException e){ 
					ValtaBexApplication.MyLog("e","myu","retry Request");
			    	response = mHttpClient.MyExecute(request);
			    }

			    if (200 != response.getStatusLine().getStatusCode())
			    {
			    	re = -10;
		    		// The body of a non-200 response is read only for logging. Reading it can
		    		// itself throw, which the catch turns into -14.
		    		ValtaBexApplication.MyLog("e","UserSysClient",EntityUtils.toString(response.getEntity()));
			    }
			    else
			    {
			    	HttpEntity http_entity = response.getEntity();
			    	
			    	String JsonResult = EntityUtils.toString(http_entity);
			    	
			    	JSONObject jsonObject = new JSONObject(JsonResult);
			    	
			    	re = jsonObject.getInt("result");

			    	if( re == 0 )
			    	{
			    		result.setShare_id(jsonObject.getInt("share_id"));
				    	// The server returns a token only for type 0 shares, so reading it for
				    	// other types would raise a JSONException (-15).
				    	if( ctx.getShareType() == 0 )
				    	{
				    		String token = jsonObject.getString("token");
				    		result.setToken(token);
				    	}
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
	        catch (InvalidKeyException e)
	        {
				e.printStackTrace();
				re = -13;
	        }
	        catch (NoSuchAlgorithmException e)
	        {
				e.printStackTrace();
				re = -11;
	        }
			// The result is recorded on every attempt, so the caller sees the code from the final
			// one.
			result.setResult(re);
			
	        _ProcessResult(re);
	        
	        tmpRetry--;

	        if( ( re == -113 ) || ( re == -114 ) )
	        {
	        	try{ Thread.sleep(1000);	} catch(Exception ee) {}
	        	int retValueLogin = RequestUserLogin2(mUserID,mUserPass,mPhoneKey,mCountry).getResult();
	        	if( retValueLogin == 0	||
	        		retValueLogin == -129 )
	        	{
	        		tmpRetry = 3;
	        	}
	        }
		}while
		( (tmpRetry == 3) ||
		(	(tmpRetry >= 0) &&
			(	(re == -10) ||
				(re == -14) ||
				(re == -15)
			)
		) ||
		(	(tmpRetry >= 2) &&
			(	(re == -102) ||
				(re == -105) ||
				(re == -106) ||
				(re == -107) ||
				(re == -116) ||
				(re == -118) ||
				(re == -121) ||
				(re == -123) ||
				(re == -124) ||
				(re == -125) ||
				(re == -128) ||
				(re == -130) ||
				(re == -131) ||
				(re == -132) ||
				(re == -137)
			)
		)
		);
		return result;
	}
	/**
	 * Withdraws a published share. A failure to build the signature returns immediately with -13,
	 * -11 or -12, and no request is sent.
	 */
	public int RequestCancelPublishedShare(int share_id, String dev_id)
	{
		int re = 0;
		int tmpRetry = 3;
		do 
		{
			String urlstring = getUserSysUrl() + "/request_live_unshare.do";
			
			HttpPost request = new HttpPost(urlstring);
			
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();  
	        params.add(new BasicNameValuePair("dev_id", dev_id));  
	        params.add(new BasicNameValuePair("share_id", Integer.toString(share_id)));  
	        try 
	        {
	        	// The signed message is share_id followed by dev_id, with no separator. For
	        	// example, share 42 on device "d1" signs "42d1".
	        	params.add(new BasicNameValuePair("signature", _compute_signature(Integer.toString(share_id)+dev_id, compute_pass_secret(mUserPass).getBytes())));
			} 
	        catch (InvalidKeyException e)
	        {
				e.printStackTrace();
				return -13;
	        }
	        catch (NoSuchAlgorithmException e) 
	        {
				e.printStackTrace();
				return -11;
	        }
	        catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				return -12;
			}
	        try 
	        {
	        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				request.setEntity(entity);
				
			    HttpParams http_params = new BasicHttpParams();
			    HttpConnectionParams.setConnectionTimeout(http_params, 30000);
			    HttpConnectionParams.setSoTimeout(http_params, 30000);
			    request.setParams(http_params);

			    mCurrentRequest = request;
			    
			    HttpResponse response = null;
			    
			    try { response = mHttpClient.MyExecute(request); } catch(IOException e){ 
					ValtaBexApplication.MyLog("e","myu","retry Request");
			    	response = mHttpClient.MyExecute(request);
			    }
			    
			    if (200 != response.getStatusLine().getStatusCode())
			    {
			    	re = -10;
			    }
			    else
			    {
			    	HttpEntity http_entity = response.getEntity();
			    	
			    	String JsonResult = EntityUtils.toString(http_entity);
			    	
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
			
	        _ProcessResult(re);
	        
	        tmpRetry--;
	        
	        if( ( re == -113 ) || ( re == -114 ) )
	        {
	        	try{ Thread.sleep(1000);	} catch(Exception ee) {}
	        	int retValueLogin = RequestUserLogin2(mUserID,mUserPass,mPhoneKey,mCountry).getResult();
	        	if( retValueLogin == 0	||
	        		retValueLogin == -129 )
	        	{
	        		tmpRetry = 3;
	        	}
	        }
		}while
		( (tmpRetry == 3) ||
		(	(tmpRetry >= 0) &&
			(	(re == -10) ||
				(re == -14) ||
				(re == -15)
			)
		) ||
		(	(tmpRetry >= 2) &&
			(	(re == -102) ||
				(re == -105) ||
				(re == -106) ||
				(re == -107) ||
				(re == -116) ||
				(re == -118) ||
				(re == -121) ||
				(re == -123) ||
				(re == -124) ||
				(re == -125) ||
				(re == -128) ||
				(re == -130) ||
				(re == -131) ||
				(re == -132) ||
				(re == -137)
			)
		)
		); 
		return re;
	}
	/**
	 * HMAC-SHA1 of msg under key, Base64 encoded. NO_WRAP keeps the value on one line, with no
	 * line breaks inside the form field.
	 */
	private String _compute_signature(String msg, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException
	{
		byte[] md = hash_hmac("HmacSHA1", msg, key);
		return new String(Base64.encode(md, Base64.NO_WRAP));
	}
	/**
	 * Fills list with the caller's added shares of the given type. A reply without a "result"
	 * field is the success case, and re stays 0. The list is cleared only once a "live_list" array
	 * has been read, so a failed call leaves the caller's entries in place.
	 */
	public int RequestUserAddedShareList (List<PublishShareDevice> list, int type)
	{
		int re = 0;
		int tmpRetry = 3;
		do 
		{
	    	String urlstring = getUserSysUrl() + "/request_live_share_list.do";
			
			HttpPost request = new HttpPost(urlstring);
	        
	        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();  
	        params.add(new BasicNameValuePair("share_type", Integer.toString(type)));  
	        
	        try 
	        {
			    HttpParams http_params = new BasicHttpParams();
			    HttpConnectionParams.setConnectionTimeout(http_params, 30000);
			    HttpConnectionParams.setSoTimeout(http_params, 30000);
			    request.setParams(http_params);

			    mCurrentRequest = request;
			    
			    HttpResponse response = null;
			    
			    try { response = mHttpClient.MyExecute(request); } catch(IOException e){ 
					ValtaBexApplication.MyLog("e","myu","retry Request");
			    	response = mHttpClient.MyExecute(request);
			    }

			    if (200 != response.getStatusLine().getStatusCode())
			    {
			    	re = -10;
			    }
			    else
			    {
			    	HttpEntity http_entity = response.getEntity();
			    	
			    	String JsonResult = EntityUtils.toString(http_entity);
			    	
			    	JSONObject jsonObject = new JSONObject(JsonResult);
			    	// A missing "result" field marks a successful listing. When "result" is
			    	// present, it carries an error code instead.
			    	if( jsonObject.opt("result") == null )
			    	{
				    	JSONArray _l = jsonObject.getJSONArray("live_list");
				    	
				    	if( _l!= null )
				    	{
					    	list.clear();
				    		for(int i = 0 ; i < _l.length() ; i++)
				    		{
								JSONObject obj = _l.getJSONObject(i);
								PublishShareDevice n = new PublishShareDevice();
								n.setCategory(obj.getInt("category"));
						        n.setDev_id(obj.getString("dev_id"));
						        n.setDev_name(obj.getString("dev_name"));
						        // Server times use a 'T' between date and time. Replacing it gives
						        // the "yyyy-mm-dd hh:mm:ss" form that Timestamp.valueOf needs. A
						        // value that still does not match throws IllegalArgumentException,
						        // which none of these catches handle.
						        n.setAdd_time(Timestamp.valueOf(obj.getString("join_ts").replace('T',' ')).getTime());
						        n.setShare_from(Timestamp.valueOf(obj.getString("from_ts").replace('T',' ')).getTime());
						        n.setShare_id(obj.getInt("share_id"));
						        n.setShare_type(obj.getInt("share_type"));
						        n.setShare_to(Timestamp.valueOf(obj.getString("to_ts").replace('T',' ')).getTime());
						        n.setUser_id(obj.getString("user_id"));
						        n.setUser_name(obj.getString("user_name"));
						        n.setShare_title(obj.getString("share_title"));
						        n.setToken(obj.getString("token"));
						        n.setValidate_question(obj.getInt("validate_question"));
						        
						        DeviceDiscriptor deviceStatus = new DeviceDiscriptor();
						        JSONObject s = obj.getJSONObject("dev_status");
						        // Flags arrive as integers, and only 1 counts as true.
						        deviceStatus.setDeviceEnable(s.getInt("dev_enable") == 1);
						        deviceStatus.setDeviceNVSAddr(s.getString("dev_login_addr"));
						        deviceStatus.setDeviceNVSId(s.getString("dev_nvs"));
						        deviceStatus.setDeviceOnline(s.getInt("dev_online") == 1);
						        n.setDeviceStatus(deviceStatus);
						        
						        // An entry is added only after every field has parsed. A
						        // JSONException stops the loop part-way, leaving the entries read
						        // before it in the list.
						        list.add(n);
				    		}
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
			
	        _ProcessResult(re);
	        
	        tmpRetry--;
	        
	        if( ( re == -113 ) || ( re == -114 ) )
	        {
	        	try{ Thread.sleep(1000);	} catch(Exception ee) {}
	        	int retValueLogin = RequestUserLogin2(mUserID,mUserPass,mPhoneKey,mCountry).getResult();
	        	if( retValueLogin == 0	||
	        		retValueLogin == -129 )
	        	{
	        		tmpRetry = 3;
	        	}
	        }
		}while
		( (tmpRetry == 3) ||
		(	(tmpRetry >= 0) &&
			(	(re == -10) ||
				(re == -14) ||
				(re == -15)
			)
		) ||
		(	(tmpRetry >= 2) &&
			(	(re == -102) ||
				(re == -105) ||
				(re == -106) ||
				(re == -107) ||
				(re == -116) ||
				(re == -118) ||
				(re == -121) ||
				(re == -123) ||
				(re == -124) ||
				(re == -125) ||
				(re == -128) ||
				(re == -130) ||
				(re == -131) ||
				(re == -132) ||
				(re == -137)
			)
		)
		);
		return re;
	}
	/**
	 * Joins a share published by someone else. The token is sent only when it is not null, but it
	 * is always part of the signed message.
	 */
	public int RequestAddPublishedShare(int share_id, String token, String validate_answer)
	{
		int re = 0;
		int tmpRetry = 3;
		do 
		{
			String urlstring = getUserSysUrl() + "/request_add_live_share.do";
			
			HttpPost request = new HttpPost(urlstring);
			
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();  
			if( token != null )
			{
		        params.add(new BasicNameValuePair("token", token));
			}
	        params.add(new BasicNameValuePair("share_id", Integer.toString(share_id)));  
	        try 
	        {
	        	// The signed message is share_id, then the token, then the MD5 of the validation
	        	// answer, all concatenated in that order. The server has to rebuild the same
	        	// string.
	        	String msg = Integer.toString(share_id)+token+_compute_string_md5(validate_answer);
	        	params.add(new BasicNameValuePair("signature", _compute_signature(msg, compute_pass_secret(mUserPass).getBytes())));
			}
	        catch (InvalidKeyException e)
	        {
				e.printStackTrace();
				return -13;
	        }
	        catch (NoSuchAlgorithmException e) 
	        {
				e.printStackTrace();
				return -11;
			}
	        catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				return -12;
			}
	        
	        try 
	        {
	        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				request.setEntity(entity);
				
			    HttpParams http_params = new BasicHttpParams();
			    HttpConnectionParams.setConnectionTimeout(http_params, 30000);
			    HttpConnectionParams.setSoTimeout(http_params, 30000);
			    request.setParams(http_params);

			    mCurrentRequest = request;
			    
			    HttpResponse response = null;
			    
			    try { response = mHttpClient.MyExecute(request); } catch(IOException e){ 
					ValtaBexApplication.MyLog("e","myu","retry Request");
			    	response = mHttpClient.MyExecute(request);
			    }

			    if (200 != response.getStatusLine().getStatusCode())
			    {
			    	// The status code and body are logged for non-200 replies only. The code is
			    	// still collapsed to -10.
			    	ValtaBexApplication.MyLog("e","UserSysClient","http error:"+response.getStatusLine().getStatusCode());
			    	re = -10;
		    		ValtaBexApplication.MyLog("e","UserSysClient",EntityUtils.toString(response.getEntity()));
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
			
	        _ProcessResult(re);
	        
	        tmpRetry--;
	        
	        if( ( re == -113 ) || ( re == -114 ) )
	        {
	        	try{ Thread.sleep(1000);	} catch(Exception ee) {}
	        	int retValueLogin = RequestUserLogin2(mUserID,mUserPass,mPhoneKey,mCountry).getResult();
	        	if( retValueLogin == 0	||
	        		retValueLogin == -129 )
	        	{
	        		tmpRetry = 3;
	        	}
	        }
		}while
		( (tmpRetry == 3) ||
		(	(tmpRetry >= 0) &&
			(	(re == -10) ||
				(re == -14) ||
				(re == -15)
			)
		) ||
		(	(tmpRetry >= 2) &&
			(	(re == -102) ||
				(re == -105) ||
				(re == -106) ||
				(re == -107) ||
				(re == -116) ||
				(re == -118) ||
				(re == -121) ||
				(re == -123) ||
				(re == -124) ||
				(re == -125) ||
				(re == -128) ||
				(re == -130) ||
				(re == -131) ||
				(re == -132) ||
				(re == -137)
			)
		)
		);
		return re;
	}
	/**
	 * Removes an added share for the current user and returns the result code under the same retry
	 * rules.
	 */
	public int RequestDelAddedShare(int share_id)
	{
		int re = 0;
		int tmpRetry = 3;
		do 
		{
			String urlstring = getUserSysUrl() + "/request_del_live_share.do";
			
			HttpPost request = new HttpPost(urlstring);
			
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();  
	        params.add(new BasicNameValuePair("share_id", Integer.toString(share_id)));  
	        try 
	        {
		        // The signed message is share_id followed by the stored user id. It depends on
		        // mUserID being set by an earlier login.
		        params.add(new BasicNameValuePair("signature", _compute_signature(Integer.toString(share_id)+mUserID, compute_pass_secret(mUserPass).getBytes())));
			} 
	        catch (InvalidKeyException e)
	        {
				e.printStackTrace();
				return -13;
	        }
	        catch (NoSuchAlgorithmException e) 
	        {
				e.printStackTrace();
				return -11;
	        }
	        catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				return -12;
			}
	        try 
	        {
	        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				request.setEntity(entity);
				
			    HttpParams http_params = new BasicHttpParams();
			    HttpConnectionParams.setConnectionTimeout(http_params, 30000);
			    HttpConnectionParams.setSoTimeout(http_params, 30000);
			    request.setParams(http_params);

			    mCurrentRequest = request;
			    
			    HttpResponse response = null;
			    
			    try { response = mHttpClient.MyExecute(request); } catch(IOException e){ 
					ValtaBexApplication.MyLog("e","myu","retry Request");
			    	response = mHttpClient.MyExecute(request);
			    }

			    if (200 != response.getStatusLine().getStatusCode())
			    {
			    	re = -10;
			    }
			    else
			    {
			    	HttpEntity http_entity = response.getEntity();
			    	
			    	String JsonResult = EntityUtils.toString(http_entity);
			    	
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
			
	        _ProcessResult(re);
	        
	        tmpRetry--;
	        
	        if( ( re == -113 ) || ( re == -114 ) )
	        {
	        	try{ Thread.sleep(1000);	} catch(Exception ee) {}
	        	int retValueLogin = RequestUserLogin2(mUserID,mUserPass,mPhoneKey,mCountry).getResult();
	        	if( retValueLogin == 0	||
	        		retValueLogin == -129 )
	        	{
	        		tmpRetry = 3;
	        	}
	        }
		}while
		( (tmpRetry == 3) ||
		(	(tmpRetry >= 0) &&
			(	(re == -10) ||
				(re == -14) ||
				(re == -15)
			)
		) ||
		(	(tmpRetry >= 2) &&
			(	(re == -102) ||
				(re == -105) ||
				(re == -106) ||
				(re == -107) ||
				(re == -116) ||
				(re == -118) ||
				(re == -121) ||
				(re == -123) ||
				(re == -124) ||
				(re == -125) ||
				(re == -128) ||
				(re == -130) ||
				(re == -131) ||
				(re == -132) ||
				(re == -137)
			)
		)
		);
		return re;
	}

}
