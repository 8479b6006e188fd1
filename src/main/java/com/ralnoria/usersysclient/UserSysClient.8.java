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

/**
 * Request methods that post to the user system server, read the JSON replies,
 * and retry after a failed request or an expired login.
 */
public class UserSysClient {

	private MyHttpClient mHttpClient;

	private String mUserID;
	private String mUserPass;
	private String mCountry;

	private HttpRequestBase mCurrentRequest;

	private String mPhoneKey;

    /**
     * Posts comment_id to request_mark_comment.do and returns the server's "result" value, or -10
     * for a non-200 status or protocol error, -12 for an encoding error, -14 for an I/O error and
     * -15 for a reply that is not the expected JSON. An expired login triggers a re-login and
     * restarts the whole retry cycle, so the call can block for several 30 second timeouts.
     */
    public int Request_mark_comment(int comment_id){
    	int re = 0;
		int tmpRetry = 3;
		do {
			String urlstring = getUserSysUrl() + "/request_mark_comment.do";
            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("comment_id", Integer.toString(comment_id))); 
            try{
            	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                
                HttpParams http_params= new BasicHttpParams(); 
                HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                HttpConnectionParams.setSoTimeout(http_params, 30000);
                request.setParams(http_params);
                
                // The request is stored in this field before it is sent; the field holds only the
                // latest request and is overwritten on every attempt.
                mCurrentRequest = request;
                
                HttpResponse response ;
                try{
                	 // One I/O failure is retried at once with the same request object; a second
                	 // failure throws to the outer handler and becomes -14, which the loop may
                	 // then retry again.
                	 response = mHttpClient.MyExecute(request);
                }
                catch(IOException e1){
                	ValtaBexApplication.MyLog("e", "myu", "retry Request");
                	response = mHttpClient.MyExecute(request);
                }
 
                // Any status other than 200 is reported as -10 without reading the body, so that
                // case falls under the network retry clause.
                if(200 != response.getStatusLine().getStatusCode()){
                	ValtaBexApplication.MyLog("e", "UserSysClient", "" +response.getStatusLine().getStatusCode());
                	re = -10;
                }else{
                	HttpEntity http_entity = response.getEntity();
    				String JsonResult = EntityUtils.toString(http_entity);
    				JSONObject jsonObject = new JSONObject(JsonResult);
    				// A reply without an integer "result" throws JSONException and becomes -15.
    				re = jsonObject.getInt("result");
                }

            }catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    			re = -12;
    		}catch (ClientProtocolException e) {
    			e.printStackTrace();
    			re = -10;
    		}catch (IOException e) {
    			e.printStackTrace();
    			re = -14;
    			
    		}catch(JSONException e){
    			e.printStackTrace();
    			re = -15;	
    		}
            
            // _ProcessResult sees the outcome of every attempt, including the ones that are
            // retried.
            _ProcessResult(re);
            
            // The decrement comes before the re-login check so that a successful login can put
            // tmpRetry back to 3 and force another pass through the first clause of the loop
            // condition.
            tmpRetry--;
            // on an expired or missing login, log in again and restart the retry count
    		if (re == -113 || re == -114) {
    			try{
    				// A one-second pause before logging in again; an interrupt is swallowed and
    				// the login goes ahead at once.
    				Thread.sleep(1000);
    			}catch(Exception e){
    				
    			}
    			// The saved user id, password, phone key and country are sent again, so these
    			// fields must already be set by an earlier login or the re-login uses whatever
    			// they currently hold.
    			LoginResult rsp = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
    			int retValueLogin = rsp.getResult();
    			// A login result of 0 or -129 counts as logged in; any other login result leaves
    			// tmpRetry as it was, so the expired-login code alone does not keep the loop
    			// running.
    			if (retValueLogin == 0 || retValueLogin == -129) {
    				tmpRetry = 3;
    			}
    		}
    		
		}while ((tmpRetry == 3)
				|| (tmpRetry >= 0 && (re == -10
						|| re == -14 || re == -15))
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
						|| re == -137))
		);
        return re;
    }
    
    
    /**
     * Posts share_id and fills a ShareMark with mark and mark_count. A reply with no "result" key
     * counts as success and leaves re at 0; a reply that has the key carries an error code in it.
     */
    public ShareMark Request_query_share_mark(int share_id){
    	ShareMark result = new ShareMark();
    	int re = 0;
		int tmpRetry = 3;
		do {
			String urlstring = getUserSysUrl() + "/request_query_share_mark.do";
            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("share_id", Integer.toString(share_id))); 
            try{
            	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                
                HttpParams http_params= new BasicHttpParams(); 
                HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                HttpConnectionParams.setSoTimeout(http_params, 30000);
                request.setParams(http_params);
                
                mCurrentRequest = request;
                
                HttpResponse response ;
                try{
                	 response = mHttpClient.MyExecute(request);
                }
                catch(IOException e1){
                	ValtaBexApplication.MyLog("e", "myu", "retry Request");
                	response = mHttpClient.MyExecute(request);
                }
 
                if(200 != response.getStatusLine().getStatusCode()){
                	ValtaBexApplication.MyLog("e", "UserSysClient", "" +response.getStatusLine().getStatusCode());
                	re = -10;
                }else{
                	HttpEntity http_entity = response.getEntity();
    				String JsonResult = EntityUtils.toString(http_entity);
    				JSONObject jsonObject = new JSONObject(JsonResult);
    				// opt returns null only when the key is absent, so the presence of "result"
    				// alone marks an error reply.
    				if( jsonObject.opt("result") == null)
    				{
    					result.setMark(jsonObject.getInt("mark"));
    					result.setMark_count(jsonObject.getInt("mark_count"));
    				}
    				else
    				{
    					re = jsonObject.getInt("result");
    				}
                }

            }catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    			re = -12;
    		}catch (ClientProtocolException e) {
    			e.printStackTrace();
    			re = -10;
    		}catch (IOException e) {
    			e.printStackTrace();
    			re = -14;
    			
    		}catch(JSONException e){
    			e.printStackTrace();
    			re = -15;	
    		}
            // The result object is reused across attempts, so fields set on an earlier pass remain
            // when a later pass fails; the returned code is that of the last attempt.
            result.setResult(re);
            _ProcessResult(re);
            
            tmpRetry--;
    		if (re == -113 || re == -114) {
    			try{
    				Thread.sleep(1000);
    			}catch(Exception e){
    				
    			}
    			LoginResult rsp = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
    			int retValueLogin = rsp.getResult();
    			if (retValueLogin == 0 || retValueLogin == -129) {
    				tmpRetry = 3;
    			}
    		}
    		
		}while ((tmpRetry == 3)
				|| (tmpRetry >= 0 && (re == -10
						|| re == -14 || re == -15))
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
						|| re == -137))
		);
        return result;
    }
    
    /**
     * Posts share_id with paging values and collects the comments in share_comment_list. The same
     * ShareComments is reused on every attempt, so a successful pass that runs again, for example
     * after a re-login reset, adds its comments a second time.
     */
    public ShareComments Request_query_share_comment_list(int share_id, int page_num, int page_size){
    	ShareComments result = new ShareComments();
    	int re = 0;
		int tmpRetry = 3;
		do {
			String urlstring = getUserSysUrl() + "/request_query_share_comment_list.do";
            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("share_id", Integer.toString(share_id))); 
            params.add(new BasicNameValuePair("page_num", Integer.toString(page_num))); 
            params.add(new BasicNameValuePair("page_size", Integer.toString(page_size))); 
            try{
            	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                
                HttpParams http_params= new BasicHttpParams(); 
                HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                HttpConnectionParams.setSoTimeout(http_params, 30000);
                request.setParams(http_params);
                
                mCurrentRequest = request;
                
                HttpResponse response ;
                try{
                	 response = mHttpClient.MyExecute(request);
                }
                catch(IOException e1){
                	ValtaBexApplication.MyLog("e", "myu", "retry Request");
                	response = mHttpClient.MyExecute(request);
                }
 
                if(200 != response.getStatusLine().getStatusCode()){
                	ValtaBexApplication.MyLog("e", "UserSysClient", "" +response.getStatusLine().getStatusCode());
                	re = -10;
                }else{
                	
                	String JsonResult = EntityUtils.toString(response.getEntity());
    				JSONObject jsonObject = new JSONObject(JsonResult);
    				if( jsonObject.opt("result") == null)
    				{
    					result.setShare_id(jsonObject.getInt("share_id"));
    					JSONArray array = null;
    					array = jsonObject.getJSONArray("share_comment_list");
    					// An empty array leaves the list empty and still counts as success; a
    					// missing field in any one item throws and turns the whole reply into -15.
    					for (int i = 0; i < array.length(); i++) {
    						Comment c = new Comment();
    						c.setAgreement(array.getJSONObject(i).getInt("support"));
    						c.setComment_id(array.getJSONObject(i).getInt("comment_id"));
    						c.setContent(array.getJSONObject(i).getString("content"));
    						c.setUser_id(array.getJSONObject(i).getString("user_id"));
    						c.setUser_name(array.getJSONObject(i).getString("user_name"));
    						Date d =new Date();
    						// r_time is taken as seconds and multiplied by 1000 to get
    						// milliseconds for Date, so 1500000000 becomes 1500000000000 ms.
    						d.setTime(array.getJSONObject(i).getLong("r_time")*1000);
    						c.setPublish_time(d);
    						
    						result.AddComment(c);
    						
    						
    					}
    				}
    				else
    				{
    					re = jsonObject.getInt("result");
    				}
                }

            }catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    			re = -12;
    		}catch (ClientProtocolException e) {
    			e.printStackTrace();
    			re = -10;
    		}catch (IOException e) {
    			e.printStackTrace();
    			re = -14;
    			
    		}catch(JSONException e){
    			e.printStackTrace();
    			re = -15;	
    		}
            result.setResult(re);
            _ProcessResult(re);
            
            tmpRetry--;
    		if (re == -113 || re == -114) {
    			try{
    				Thread.sleep(1000);
    			}catch(Exception e){
    				
    			}
    			LoginResult rsp = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
    			int retValueLogin = rsp.getResult();
    			if (retValueLogin == 0 || retValueLogin == -129) {
    				tmpRetry = 3;
    			}
    		}
    		
		}while ((tmpRetry == 3)
				|| (tmpRetry >= 0 && (re == -10
						|| re == -14 || re == -15))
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
						|| re == -137))
		);
        return result;
    }
    
    /**
     * Same as the share comment list, but the id is sent under the key "comment" and read back
     * from "comment", with items taken from reply_comment_list.
     */
    public CommentReplys Request_query_comment_reply_list(int comment_id, int page_num, int page_size){
    	CommentReplys result = new CommentReplys();
    	int re = 0;
		int tmpRetry = 3;
		do {
			String urlstring = getUserSysUrl() + "/request_query_comment_reply_list.do";
            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("comment", Integer.toString(comment_id))); 
            params.add(new BasicNameValuePair("page_num", Integer.toString(page_num))); 
            params.add(new BasicNameValuePair("page_size", Integer.toString(page_size))); 
            try{
            	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                
                HttpParams http_params= new BasicHttpParams(); 
                HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                HttpConnectionParams.setSoTimeout(http_params, 30000);
                request.setParams(http_params);
                
                mCurrentRequest = request;
                
                HttpResponse response ;
                try{
                	 response = mHttpClient.MyExecute(request);
                }
                catch(IOException e1){
                	ValtaBexApplication.MyLog("e", "myu", "retry Request");
                	response = mHttpClient.MyExecute(request);
                }
 
                if(200 != response.getStatusLine().getStatusCode()){
                	ValtaBexApplication.MyLog("e", "UserSysClient", "" +response.getStatusLine().getStatusCode());
                	re = -10;
                }else{
                	
                	String JsonResult = EntityUtils.toString(response.getEntity());
    				JSONObject jsonObject = new JSONObject(JsonResult);
    				if( jsonObject.opt("result") == null)
    				{
    					result.setComment_id(jsonObject.getInt("comment"));
    					JSONArray array = null;
    					array = jsonObject.getJSONArray("reply_comment_list");
    					for (int i = 0; i < array.length(); i++) {
    						Comment c = new Comment();
    						c.setAgreement(array.getJSONObject(i).getInt("support"));
    						c.setComment_id(array.getJSONObject(i).getInt("comment_id"));
    						c.setContent(array.getJSONObject(i).getString("content"));
    						c.setUser_id(array.getJSONObject(i).getString("user_id"));
    						c.setUser_name(array.getJSONObject(i).getString("user_name"));
    						Date d =new Date();
    						d.setTime(array.getJSONObject(i).getLong("r_time")*1000);
    						c.setPublish_time(d);
    						
    						result.AddComment(c);
    						
    						
    					}
    				}
    				else
    				{
    					re = jsonObject.getInt("result");
    				}
                }

            }catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    			re = -12;
    		}catch (ClientProtocolException e) {
    			e.printStackTrace();
    			re = -10;
    		}catch (IOException e) {
    			e.printStackTrace();
    			re = -14;
    			
    		}catch(JSONException e){
    			e.printStackTrace();
    			re = -15;	
    		}
            result.setResult(re);
            _ProcessResult(re);
            
            tmpRetry--;
    		if (re == -113 || re == -114) {
    			try{
    				Thread.sleep(1000);
    			}catch(Exception e){
    				
    			}
    			LoginResult rsp = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
    			int retValueLogin = rsp.getResult();
    			if (retValueLogin == 0 || retValueLogin == -129) {
    				tmpRetry = 3;
    			}
    		}
    		
		}while ((tmpRetry == 3)
				|| (tmpRetry >= 0 && (re == -10
						|| re == -14 || re == -15))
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
						|| re == -137))
		);
        return result;
    }
    
    /**
     * Posts ip_address and fills city, country, isp and province; all four must be present
     * strings, or the reply becomes -15.
     */
    public IPLocation Request_query_IPlocation (String ip){
    	IPLocation result = new IPLocation();
    	int re = 0;
		int tmpRetry = 3;
		do {
			String urlstring = getUserSysUrl() + "/request_ip_location.do";
            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // A null ip is passed on to the form entity as it is; this method does not check it.
            params.add(new BasicNameValuePair("ip_address", ip)); 
            try{
            	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                
                HttpParams http_params= new BasicHttpParams(); 
                HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                HttpConnectionParams.setSoTimeout(http_params, 30000);
                request.setParams(http_params);
                
                mCurrentRequest = request;
                
                HttpResponse response ;
                try{
                	 response = mHttpClient.MyExecute(request);
                }
                catch(IOException e1){
                	ValtaBexApplication.MyLog("e", "myu", "retry Request");
                	response = mHttpClient.MyExecute(request);
                }
 
                if(200 != response.getStatusLine().getStatusCode()){
                	ValtaBexApplication.MyLog("e", "UserSysClient", "" +response.getStatusLine().getStatusCode());
                	re = -10;
                }else{
                	
                	String JsonResult = EntityUtils.toString(response.getEntity());
    				JSONObject jsonObject = new JSONObject(JsonResult);
    				if( jsonObject.opt("result") == null)
    				{
    					result.setCity(jsonObject.getString("city"));
    					result.setCountry(jsonObject.getString("country"));
    					result.setIsp(jsonObject.getString("isp"));
    					result.setProvince(jsonObject.getString("province"));
    				}
    				else
    				{
    					re = jsonObject.getInt("result");
    				}
                }

            }catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    			re = -12;
    		}catch (ClientProtocolException e) {
    			e.printStackTrace();
    			re = -10;
    		}catch (IOException e) {
    			e.printStackTrace();
    			re = -14;
    			
    		}catch(JSONException e){
    			e.printStackTrace();
    			re = -15;	
    		}
            result.setResult(re);
            _ProcessResult(re);
            
            tmpRetry--;
    		if (re == -113 || re == -114) {
    			try{
    				Thread.sleep(1000);
    			}catch(Exception e){
    				
    			}
    			LoginResult rsp = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
    			int retValueLogin = rsp.getResult();
    			if (retValueLogin == 0 || retValueLogin == -129) {
    				tmpRetry = 3;
    			}
    		}
    		
		}while ((tmpRetry == 3)
				|| (tmpRetry >= 0 && (re == -10
						|| re == -14 || re == -15))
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
						|| re == -137))
		);
        return result;
    }
    
    /**
     * Posts dev_id and reads the nested "status" object; the outer object is replaced by that
     * nested object, so later reads use the inner fields.
     */
    public DeviceOnlineStatus RequestGetDeviceOnlineStatus(String dev_id){
    	DeviceOnlineStatus result = new DeviceOnlineStatus();
    	int re = 0;
		int tmpRetry = 3;
		do {
			String urlstring = getUserSysUrl() + "/get_device_online_status.do";
			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceOnlineStatus urlstring " + urlstring);

            HttpPost request = new HttpPost(urlstring);
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("dev_id", dev_id)); 
            try{
            	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
                request.setEntity(entity);
                
                HttpParams http_params= new BasicHttpParams(); 
                HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                HttpConnectionParams.setSoTimeout(http_params, 30000);
                request.setParams(http_params);
                
                mCurrentRequest = request;
                
                HttpResponse response ;
                try{
                	 response = mHttpClient.MyExecute(request);
                }
                catch(IOException e1){
                	ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
                	response = mHttpClient.MyExecute(request);
                }
 
                if(200 != response.getStatusLine().getStatusCode()){
                	ValtaBexApplication.MyLog("mlog", "UserSysClient", "" +response.getStatusLine().getStatusCode());
                	re = -10;
                }else{

                	String JsonResult = EntityUtils.toString(response.getEntity());
    				// The full JSON reply is written to the log on each attempt.
    				ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceOnlineStatus JsonResult " + JsonResult);
    				JSONObject jsonObject = new JSONObject(JsonResult);
    				
    				if( jsonObject.opt("result") == null)
    				{
						jsonObject = jsonObject.getJSONObject("status");
						result.setExternal_ip(jsonObject.getString("external_ip"));
						// last_login_ts is stored as it arrives, with no conversion to
						// milliseconds here, unlike r_time in the comment lists.
						result.setLast_login_ts(jsonObject.getLong("last_login_ts"));
						result.setNvs_id(jsonObject.getInt("nvs_id"));
						result.setOnline(jsonObject.getInt("online"));
    				}
    				else
    				{
    					re = jsonObject.getInt("result");
    				}
                }

            }catch (UnsupportedEncodingException e) {
    			e.printStackTrace();
    			re = -12;
    		}catch (ClientProtocolException e) {
    			e.printStackTrace();
    			re = -10;
    		}catch (IOException e) {
    			e.printStackTrace();
    			re = -14;
    			
    		}catch(JSONException e){
    			e.printStackTrace();
    			re = -15;	
    		}
            result.setResult(re);
            _ProcessResult(re);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceOnlineStatus re " + re);
            tmpRetry--;
    		if (re == -113 || re == -114) {
    			try{
    				Thread.sleep(1000);
    			}catch(Exception e){
    				
    			}
    			LoginResult rsp = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry);
    			int retValueLogin = rsp.getResult();
    			if (retValueLogin == 0 || retValueLogin == -129) {
    				tmpRetry = 3;
    			}
    		}
    		
		}while ((tmpRetry == 3)
				|| (tmpRetry >= 0 && (re == -10
						|| re == -14 || re == -15))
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
						|| re == -137))
		);
        return result;
    }

	public String getmUserID() {
		return mUserID;
	}
}
