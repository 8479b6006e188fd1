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

/**
 * Client for the camera_control alarm-channel calls. Each request is signed with mSecretKey, and
 * on a re-login error code it logs in again with the stored user, password and country.
 */
public class CameraCtrlClient {
	private String mSecretKey;
	private MyCloseableHttpClient mHttpClient;
	private String mUserID;
	private String mUserPass;
	private String mCountry;
	
	/**
	 * Adds an alarm channel. On success (result 0) it returns the server's channel_id rather than
	 * 0. Otherwise it returns the server result or a local negative code.
	 */
	public int RequestAddAlarmChannel (String cam_id,AlarmChannelInfo channel)
	{
		int re;
		// The counter drops by one per attempt. Network, status and JSON errors (-10, -14, -15)
		// keep looping while it is still >= 0 afterwards, so up to four attempts. The listed
		// server codes loop only while it is >= 2, so two attempts.
		int tmpRetry = 3;
		do
	    {
			
            String urlstring=getUserSysUrl() + "/camera_control/" + cam_id + "/" + "add_alarm_channel";
    		HttpPost request = new HttpPost(urlstring);
    		
    		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
    		
    		// One Date feeds both the timestamp field and the signed string, so the two always
    		// carry the same millisecond value.
    		Date d = new Date();
    		
    		params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
    		params.add(new BasicNameValuePair("channel_title", channel.getChannel_title()));
    		params.add(new BasicNameValuePair("channel_desc", channel.getChannel_desc()));
    		

	    	// Signed string is cam_id, title, desc and timestamp, joined with no separator.
	    	// Changing this order or content changes the signature.
	    	String msg = cam_id +channel.getChannel_title()+channel.getChannel_desc()+ Long.toString(d.getTime());
	    	
	    	ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRFChannel urlstring "+urlstring);
	    	ValtaBexApplication.MyLog("mlog", "myu", "RequestAddRFChannel msg "+msg);
	    	String sig;
	    	try {
	    		sig = _compute_signature(msg, mSecretKey.getBytes());
	     		ValtaBexApplication.MyLog("e", "myu", "RequestAddRFChannel sig "+sig);
	    	} catch (InvalidKeyException e) {
	    		// Signature failures return at once: no retry and no _ProcessResult.
	    		return -13;
	    	} catch (NoSuchAlgorithmException e) {
	    		return -11;
	    	}
	    	
	    	params.add(new BasicNameValuePair("signature", sig));
	    	
	    	CloseableHttpResponse response = null;
	    	HttpEntity http_entity = null;
	    	try {
	    		
				UrlEncodedFormEntity entity;
				entity = new UrlEncodedFormEntity(params,"UTF-8");
				request.setEntity(entity);

				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(30000)
						.setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000)
						.build();
				request.setConfig(requestConfig);
				
				// A single immediate resend of the same request on IOException. If the resend also
				// fails, the outer catch maps it to -14.
				try{
					response = mHttpClient.execute(request);
				}catch(IOException e){
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					response = mHttpClient.execute(request);
				}

				// Any status other than 200 is treated as -10 and is retried like a network error.
				if (200 != response.getStatusLine().getStatusCode())
				{
					re = -10;
				}
				else
				{
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity); 
					
					JSONObject jsonO = new JSONObject(JsonResult);
					re = jsonO.getInt("result");
					if(re == 0)
					{
						re = jsonO.getInt("channel_id");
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
			}finally{
				// Runs on every path, including failures, so each attempt releases its entity and
				// response before the next one.
				close(http_entity, request, response);
			}
			
			// _ProcessResult sees every attempt's code, not only the last.
			_ProcessResult(re);
			tmpRetry--;
			// on these errors, log in again and restart the retry count
			if ((re == -1113) || (re == -1114) || (re == -1116)
					|| (re == -1117))
			{
				try
				{
					Thread.sleep(1000);
				}
				catch(Exception e)
				{
					
				}
			    // A successful login resets the counter to 3. This forces another attempt and
			    // restarts the retry budget, so each successful re-login grants a fresh set of
			    // attempts. A failed login leaves the counter as is.
			    int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
				if(retValueLogin == 0)
				{
					tmpRetry = 3;
				}
			}
	    }while (((tmpRetry == 3)
	            || ((tmpRetry >= 0) &&((re == -10) || (re == -14)
	            || (re == -15)))) 
	            || ((tmpRetry >= 2) && ((re == -1111) || (re == -1112) 
	            || (re == -1118) || (re == -1120)
	            || (re == -1122) || (re == -1123) 
	            || (re == -1124) || (re == -1127) 
	            || (re == -1128) || (re == -1132)
	            || (re == -1133) || (re == -1141)
	            || (re == -1142) || (re == -1146) )));
		
		return re;
	}
	/**
	 * Modifies a channel and returns the server result code, not an id.
	 */
	public int RequestModifyAlarmChannel (String cam_id,AlarmChannelInfo channel)
	{
		int re;
		int tmpRetry = 3;
		do
	    {
            
            String urlstring=getUserSysUrl() + "/camera_control/" + cam_id + "/" + "modify_alarm_channel";
            ValtaBexApplication.MyLog("mlog", "myu", "RequestModifyAlarmChannel urlstring");
    		HttpPost request = new HttpPost(urlstring);
    		
    		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
    		
    		Date d = new Date();
    		
    		params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
    		params.add(new BasicNameValuePair("channel_id", String.valueOf(channel.getChannel_id())));
    		// A null title or desc is left out of the form. String concatenation still writes
    		// "null" into the signed string for that field.
    		if(channel.getChannel_title() != null)
    		{
    			params.add(new BasicNameValuePair("channel_title", channel.getChannel_title()));
    		}
    		if(channel.getChannel_desc() != null)
    		{
    			params.add(new BasicNameValuePair("channel_desc", channel.getChannel_desc()));
    		}
	    	// Signed string is cam_id, channel_id, title, desc and timestamp, joined with no
	    	// separator.
	    	String msg = cam_id + String.valueOf(channel.getChannel_id()) + channel.getChannel_title()+channel.getChannel_desc()+ Long.toString(d.getTime());
	    	
	    	String sig;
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
	    		
				UrlEncodedFormEntity entity;
				entity = new UrlEncodedFormEntity(params,"UTF-8");
				// Reads the form entity into the log before it is sent. The same entity object is
				// then attached to the request.
				ValtaBexApplication.MyLog("mlog", "myu", "RequestModifyAlarmChannel entity "+EntityUtils.toString(entity));
				request.setEntity(entity);

				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(30000)
						.setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000)
						.build();
				request.setConfig(requestConfig);
				
				// One immediate resend on IOException. A second failure becomes -14.
				try{
					response = mHttpClient.execute(request);
				}catch(IOException e){
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.execute(request);
				}

				if (200 != response.getStatusLine().getStatusCode())
				{
					re = -10;
				}
				else
				{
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
			}finally{
				// Releases this attempt's resources whatever the outcome.
				close(http_entity, request, response);
			}
			
			_ProcessResult(re);
			tmpRetry--;
			// on these errors, log in again and restart the retry count
			if ((re == -1113) || (re == -1114) || (re == -1116)
					|| (re == -1117))
			{
				try
				{
					Thread.sleep(1000);
				}
				catch(Exception e)
				{
					
				}
			    // A successful login restarts the retry budget at 3 and forces another attempt.
			    int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
				if(retValueLogin == 0)
				{
					tmpRetry = 3;
				}
			}
	    }while ((tmpRetry == 3)
	            || ((tmpRetry >= 0) &&((re == -10) || (re == -14)
	            || (re == -15)))
	            || ((tmpRetry >= 2) && ((re == -1111) || (re == -1112) 
	            || (re == -1118) || (re == -1120)
	            || (re == -1122) || (re == -1123) 
	            || (re == -1124) || (re == -1127) 
	            || (re == -1128) || (re == -1132)
	            || (re == -1133) || (re == -1141)
	            || (re == -1142) || (re == -1146) )));
		
		return re;
	}
	/**
	 * Deletes a channel by id and returns the server result code.
	 */
	public int RequestDelAlarmChannel (String cam_id,int channel_id)
	{
		int re;
		int tmpRetry = 3;
		
		do
	    {
            String urlstring=getUserSysUrl() + "/camera_control/" + cam_id + "/" + "del_alarm_channel";
            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 

            Date d = new Date();
            
            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
            params.add(new BasicNameValuePair("channel_id", String.valueOf(channel_id)));

            // Signed string is cam_id, channel_id and timestamp, joined with no separator.
            String msg = cam_id + String.valueOf(channel_id)+ Long.toString(d.getTime());

            String sig;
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
                
                UrlEncodedFormEntity entity;
                entity = new UrlEncodedFormEntity(params,"UTF-8");
                request.setEntity(entity);

                RequestConfig requestConfig = RequestConfig.custom()
                        .setSocketTimeout(30000)
                        .setConnectTimeout(10000)
                        .setConnectionRequestTimeout(30000)
                        .build();
                request.setConfig(requestConfig);

                // One immediate resend on IOException. A second failure becomes -14.
                try{
					response = mHttpClient.execute(request);
				}catch(IOException e){
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.execute(request);
				}
				
                if (200 != response.getStatusLine().getStatusCode())
                {
                    re = -10;
                }
                else
                {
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
            }finally{
                close(http_entity, request, response);
            }
            
            _ProcessResult(re);
            tmpRetry--;
            // on these errors, log in again and restart the retry count
            if ((re == -1113) || (re == -1114) || (re == -1116)
                    || (re == -1117))
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch(Exception e)
                {
                    
                }
                // A successful login restarts the retry budget at 3 and forces another attempt.
                int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
                if(retValueLogin == 0)
                {
                    tmpRetry = 3;
                }
            }
        }while ((tmpRetry == 3)
                || ((tmpRetry >= 0) &&((re == -10) || (re == -14)
                || (re == -15)))
                || ((tmpRetry >= 2) && ((re == -1111) || (re == -1112) 
                || (re == -1118) || (re == -1120)
                || (re == -1122) || (re == -1123)
                || (re == -1124) || (re == -1127) 
                || (re == -1128) || (re == -1132)
                || (re == -1133) || (re == -1141)
                || (re == -1142) || (re == -1146) )));
        
		return re;
	}
	/**
	 * Appends the camera's channels to channel_list and returns the result code. The list is never
	 * cleared. Entries added before a JSON error in a later element stay in the list, and the
	 * retry that follows appends the channels again.
	 */
	public int RequestGetAlarmChannelList (String cam_id,List<AlarmChannelInfo> channel_list)
	{
		int tmpRetry = 3;
		int re;
		do
	    {
            String urlstring=getUserSysUrl() + "/camera_control/" + cam_id + "/" + "get_alarm_channel";
            // Unsigned GET with no parameters, unlike the add, modify and delete calls.
            HttpGet request = new HttpGet(urlstring);
            CloseableHttpResponse response = null;
        	HttpEntity http_entity = null;
            try {
                
				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(30000)
						.setConnectTimeout(10000)
						.setConnectionRequestTimeout(30000)
						.build();
                request.setConfig(requestConfig);
                
                // One immediate resend on IOException. A second failure becomes -14.
                try{
					response = mHttpClient.execute(request);
				}catch(IOException e){
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.execute(request);
				}
				
                
                if (200 != response.getStatusLine().getStatusCode())
                {
                    re = -10;
                }
                else
                {
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity); 
                    ValtaBexApplication.MyLog("e", "myu", "JsonResult " +JsonResult);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    re = jsonObject.getInt("result");
					if(re == 0)
					{
						// A missing channel_list, or a missing field in any element, throws
						// JSONException and becomes -15, which is retried.
						JSONArray tmp = jsonObject.getJSONArray("channel_list");
						
		                for (int i = 0; i < tmp.length() ; i++)
		                {
		                	AlarmChannelInfo info = new AlarmChannelInfo();
		                    info.setChannel_id(tmp.getJSONObject(i).getInt("channel_id"));
		                    info.setChannel_title (tmp.getJSONObject(i).getString("channel_title"));
		                    info.setChannel_desc(tmp.getJSONObject(i).getString("channel_desc"));
		                    channel_list.add(info);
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
            }finally{
                close(http_entity, request, response);
            }
            
            _ProcessResult(re);
            tmpRetry--;
            // on these errors, log in again and restart the retry count
            if ((re == -1113) || (re == -1114) || (re == -1116)
                    || (re == -1117))
            {
                try{
                    Thread.sleep(1000);
                }
                catch(Exception e){
                     
                }
                // A successful login restarts the retry budget at 3 and forces another attempt.
                int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
                if(retValueLogin == 0)
                {
                    tmpRetry = 3;
                }
            }
        }while ((tmpRetry == 3)
                    || ((tmpRetry >= 0) &&((re == -10) || (re == -14)
	            || (re == -15)))
                    || ((tmpRetry >= 2) && ((re == -1111) || (re == -1112) 
                    || (re == -1118) || (re == -1120)
                    || (re == -1122) || (re == -1123)
                    || (re == -1124) || (re == -1127)
                    || (re == -1128) || (re == -1132)
                    || (re == -1133) || (re == -1141)
                    || (re == -1142) || (re == -1146) )));
        
		return re;
	}
	
}
