package com.ralnoria.usersysclient;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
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

public class UserSysClient {
	private HttpRequestBase mCurrentRequest;
	private MyHttpClient mHttpClient;
	private String mUserID;
	private String mUserPass;
    private String mPhoneKey;
    private String mCountry;
    
    /**
     * Returns the Base64 form of the file's MD5 digest, with no line breaks. The 16-byte digest
     * always encodes to 24 characters. Returns null if MD5 is unavailable or the file cannot be
     * read. An empty file still gives a digest, namely that of empty input.
     */
    private String _compute_file_md5(File file)
    {
    	MessageDigest digest=null;
    	FileInputStream file_in=null;
    	boolean bErr=false;
    	try {
    		  digest = MessageDigest.getInstance("MD5");  
    		  file_in= new FileInputStream(file); 
    		  byte[]buffer=new byte[2048];
	        int len=0;
	        // The file is read in 2048-byte chunks, so memory use does not grow with file size.
	        while((len=file_in.read(buffer))!=-1)
	        {
	            digest.update(buffer, 0, len);
	        } 
    	} catch (NoSuchAlgorithmException ex) {
    		ValtaBexApplication.MyLog("e","UserSysClient","NoSuchAlgorithmException");
    		bErr=true;
    	}  catch (IOException e) {
    		e.printStackTrace();
    		bErr=true;
    	} finally {
    		// The stream is closed on every path. A failure to close is only logged and does not
    		// turn a computed digest into null.
    		if (file_in!=null) {
				try {
					file_in.close();
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e","UserSysClient","can not close file.");
				}
			}
    	}
    	if (!bErr) {
			return new String(Base64.encode(digest.digest(), Base64.NO_WRAP));
		} else {
			return null;			
		}
    }
    
    /**
     * Returns null on a non-200 reply, on any network or encoding failure, or when the body cannot
     * be decoded as an image. Only an IOException is also reported through _ProcessResult, as -14.
     */
    public Bitmap RequestDownloadShareSnapshot(int share_id,int index)
    {
    	Bitmap re = null;
    	String urlstring=getUserSysUrl()+"/request_live_share_download_shot.do";
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
    	params.add(new BasicNameValuePair("share_id", Integer.toString(share_id,10))); 
    	params.add(new BasicNameValuePair("num", Integer.toString(index,10))); 
    	try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
        	request.setEntity(entity);
        	
        	HttpParams http_params = new BasicHttpParams();
            // Both the connect timeout and the read timeout are 30 seconds, so one attempt that
            // includes the immediate resend can take about a minute or more.
            HttpConnectionParams.setConnectionTimeout(http_params, 30*1000);
            HttpConnectionParams.setSoTimeout(http_params, 30*1000);
            request.setParams(http_params);
            
        	// mCurrentRequest always points to the request most recently sent, and is replaced on
        	// every attempt.
        	mCurrentRequest=request;
        	HttpResponse httpResponse;
        	httpResponse = mHttpClient.MyExecute(request);
        	if( 200==httpResponse.getStatusLine().getStatusCode())
        	{
        		HttpEntity http_entity = httpResponse.getEntity();
        		InputStream is=http_entity.getContent();
        		// The stream is handed straight to the decoder, so a reply that is not an image
        		// yields null, not an exception.
        		re= BitmapFactory.decodeStream(is);
        	}
        	else
        	{
        		re= null;
        	}           	
        	
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        } catch (ClientProtocolException e) {
        	e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        	_ProcessResult(-14);
        } 
    	return re;
    }
    
    @SuppressLint("SimpleDateFormat")
	public int Request_query_user_published_share(int share_type,int overdue,List<PublishShareDevice> list)
    {
    	int re=0;
    	// Retry budget. It drops to 2 after the first attempt, so tmpRetry==3 in the loop
    	// condition holds only after a successful re-login reset it. Codes -10, -14 and -15 repeat
    	// while tmpRetry>=0, which allows up to four attempts. The listed server codes repeat
    	// while tmpRetry>=2, which allows only one extra attempt.
    	int tmpRetry=3;
    	do
    	{
    	String urlstring=getUserSysUrl()+"/request_query_share_published.do";
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
    	params.add(new BasicNameValuePair("share_type", Integer.toString(share_type))); 
    	params.add(new BasicNameValuePair("type", Integer.toString(overdue))); 
    	try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
        	request.setEntity(entity);
        	HttpParams http_params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(http_params, 30*1000);
            HttpConnectionParams.setSoTimeout(http_params, 30*1000);
            request.setParams(http_params);
            
        	mCurrentRequest=request;
        	HttpResponse httpResponse;
        	try {
            	// A single immediate resend on IOException. If the resend also fails, its
            	// IOException reaches the outer catch and becomes -14.
            	httpResponse = mHttpClient.MyExecute(request);
        	} catch (IOException e) {
        		ValtaBexApplication.MyLog("e","myu","retry Request");
        		httpResponse = mHttpClient.MyExecute(request);
			}
        	if( 200==httpResponse.getStatusLine().getStatusCode())
        	{
        		String JsonResult = EntityUtils.toString(httpResponse.getEntity());
        		JSONObject jsonObject = new JSONObject(JsonResult);
        		// a "result" field is only present on failure
        		if (jsonObject.opt("result") == null) {
        			// getJSONArray throws when share_list is missing, so that case ends as -15
        			// rather than passing the null check.
        			JSONArray shareArray = jsonObject.getJSONArray("share_list");
        			if (shareArray != null) {
						list.clear();
						for (int i = 0; i < shareArray.length(); i++) {
							JSONObject obj = shareArray.getJSONObject(i);
							PublishShareDevice share = new PublishShareDevice();
							share.setCategory(obj.getInt("category"));
							share.setDev_id(obj.getString("dev_id"));
							share.setDev_name(obj.getString("dev_name"));
							// The server sends "T" between date and time. Timestamp.valueOf needs
							// a space there, for example "yyyy-mm-dd hh:mm:ss". The value is read
							// in the device's time zone and stored as whole seconds, since
							// milliseconds are divided by 1000.
							share.setShare_from(Timestamp.valueOf(obj.getString("from_ts").replace('T', ' ')).getTime()/1000);
							share.setShare_to(Timestamp.valueOf(obj.getString("to_ts").replace('T', ' ')).getTime()/1000);
							share.setShare_id(obj.getInt("share_id"));
							share.setShare_type(obj.getInt("share_type"));
							share.setShare_title(obj.getString("share_title"));
							share.setToken(obj.getString("token"));
							share.setValidate_question(obj.getInt("validate_question"));
							share.setShare_discription(obj.getString("descriptor"));
							list.add(share);
						}
					}
        		} else {
        			re = jsonObject.getInt("result");
				}
        	}
        	else
        	{
        		re= -10;
        	}           	
        	
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        	re= -12;
        } catch (ClientProtocolException e) {
        	e.printStackTrace();
        	re= -10;
        } catch (IOException e) {
        	e.printStackTrace();
        	re= -14;
        } catch (JSONException e) {
        	e.printStackTrace();
        	re= -15;
        } 
    	// _ProcessResult sees every attempt's code, including those that will be retried.
    	_ProcessResult(re);
    	tmpRetry--;
    	    	
    	// session lost: log in again and, if that works, restart the retries
    	if (re==-113 || re== -114) {
    		try {
        		// A one-second pause before logging in again after a session error.
        		Thread.sleep(1000);
        	} catch (Exception e) {
        	}
	    		
			// Re-login uses the stored credentials. Only 0 or -129 restores the full budget. Any
			// other login result leaves tmpRetry as it is, so a session error is not retried again
			// by itself.
			LoginResult retinfo=RequestUserLogin2(mUserID,mUserPass,mPhoneKey,mCountry);
			int retValueLogin = retinfo.getResult();
	    		
    		if ( retValueLogin==0 || retValueLogin==-129) {
				tmpRetry=3;
			}
    	}
    	
    	} while (tmpRetry==3 || (tmpRetry>=0 && (re== -10 || re== -14 || re== -15)) || (tmpRetry>=2 && (re==-102 || re== -105 ||
				re== -106 || re== -107 ||
				re== -116 || re== -118 || re== -121 ||
				re== -123 || re== -124 ||re== -125 || re== -128 ||
				re== -130 || re== -131 || re== -132 || re== -137)));
    	
    	return re;
    }
    
    /**
     * Sends edited share fields, signed with a key derived from the stored password. Returns the
     * server's "result" code or a negative local code. A signing failure returns at once, without
     * retry and without _ProcessResult.
     */
    public int Request_update_user_published_share(PublishShareDevice share)
    {
    	int re=0;
    	int tmpRetry=3;
    	do 
    	{	
	    	String urlstring=getUserSysUrl()+"/request_update_share_published.do";
	    	HttpPost request = new HttpPost(urlstring);
	    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
	    	params.add(new BasicNameValuePair("share_id", Integer.toString(share.getShare_id()))); 
	    	params.add(new BasicNameValuePair("category", Integer.toString(share.getCategory()))); 
	    	// Duration is sent in seconds as to minus from. For example, from 1000 and to 4600 is
	    	// sent as "3600".
	    	params.add(new BasicNameValuePair("duration", Long.toString(share.getShare_to()-share.getShare_from()))); 
	    	params.add(new BasicNameValuePair("descriptor", share.getShare_discription()));
	    	params.add(new BasicNameValuePair("share_title",share.getShare_title()));
	    	try {
				// The signed text joins share_id, category, duration, descriptor and title with no
				// separators. It must use the same values and order as the form fields above, or
				// the signature will not match.
				String msg=Integer.toString(share.getShare_id())+Integer.toString(share.getCategory())
						+Long.toString(share.getShare_to()-share.getShare_from())+share.getShare_discription()
						+share.getShare_title();
				params.add(new BasicNameValuePair("signature",_compute_signature(msg, compute_pass_secret(mUserPass).getBytes())));
				ValtaBexApplication.MyLog("i","UserSysClient","update msg:"+msg);
			} catch (InvalidKeyException e2) {
				e2.printStackTrace();
				return -13;
			} catch (NoSuchAlgorithmException e2) {
				e2.printStackTrace();
				return -11;
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
				return -12;
			}
	    	try {
	        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
	        	request.setEntity(entity);
	        	HttpParams http_params = new BasicHttpParams();
	            HttpConnectionParams.setConnectionTimeout(http_params, 30*1000);
	            HttpConnectionParams.setSoTimeout(http_params, 30*1000);
	            request.setParams(http_params);
	            
	        	mCurrentRequest=request;
	        	HttpResponse httpResponse;
	        	try {
	            	httpResponse = mHttpClient.MyExecute(request);
	        	} catch (IOException e) {
	        		ValtaBexApplication.MyLog("e","myu","retry Request");
	        		httpResponse = mHttpClient.MyExecute(request);
				}
	        	if( 200==httpResponse.getStatusLine().getStatusCode())
	        	{
	        		HttpEntity http_entity = httpResponse.getEntity();
	        		String JsonResult = EntityUtils.toString(http_entity);
	        		JSONObject jsonObject = new JSONObject(JsonResult);
	        		// On 200 the body must carry an integer "result". If it is missing or not a
	        		// number, the attempt counts as -15 and is retried.
	        		re = jsonObject.getInt("result");
	        	}
	        	else
	        	{
	        		re= -10;
	        	}           	
	        } catch (UnsupportedEncodingException e) {
	        	e.printStackTrace();
	        	re= -12;
	        } catch (ClientProtocolException e) {
	        	e.printStackTrace();
	        	re= -10;
	        } catch (IOException e) {
	        	e.printStackTrace();
	        	re= -14;
	        } catch (JSONException e) {
	        	e.printStackTrace();
	        	re= -15;
	        } 
	    	_ProcessResult(re);
	    	
	    	tmpRetry--;
	    	
	    	// session lost: log in again and, if that works, restart the retries
	    	if (re==-113 || re== -114) {
	    		try {
	        		Thread.sleep(1000);
	        	} catch (Exception e) {
	        	}
		    		
				LoginResult retinfo=RequestUserLogin2(mUserID,mUserPass,mPhoneKey,mCountry);
				int retValueLogin = retinfo.getResult();
		    		
	    		if ( retValueLogin==0 || retValueLogin==-129) {
					tmpRetry=3;
				}
	    	} 
    	} while (tmpRetry==3 || (tmpRetry>=0 && (re== -10 || re== -14 || re== -15)) || (tmpRetry>=2 && (re==-102 || re== -105 ||
				re== -106 || re== -107 ||
				re== -116 || re== -118 || re== -121 ||
				re== -123 || re== -124 ||re== -125 || re== -128 ||
				re== -130 || re== -131 || re== -132 || re== -137)));
	    	
    	return re;
    }
    
    /**
     * Sets a mark value on a share and returns the server's "result" code or a negative local
     * code. The retry and re-login rules are the same as in the query method.
     */
    public int Request_mark_live_share(int share_id,int mark)
    {
    	int re=0;
    	int tmpRetry=3;
    	do
    	{
    	String urlstring=getUserSysUrl()+"/request_mark_live_share.do";
    	HttpPost request = new HttpPost(urlstring);
    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
    	params.add(new BasicNameValuePair("share_id", Integer.toString(share_id))); 
    	params.add(new BasicNameValuePair("mark", Integer.toString(mark))); 
    	try {
        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
        	request.setEntity(entity);
        	HttpParams http_params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(http_params, 30*1000);
            HttpConnectionParams.setSoTimeout(http_params, 30*1000);
            request.setParams(http_params);
            
        	mCurrentRequest=request;
        	HttpResponse httpResponse;
        	try {
            	httpResponse = mHttpClient.MyExecute(request);
        	} catch (IOException e) {
        		ValtaBexApplication.MyLog("e","myu","retry Request");
        		httpResponse = mHttpClient.MyExecute(request);
			}
        	if( 200==httpResponse.getStatusLine().getStatusCode())
        	{
        		HttpEntity http_entity = httpResponse.getEntity();
        		String JsonResult = EntityUtils.toString(http_entity);
        		JSONObject jsonObject = new JSONObject(JsonResult);
        		re = jsonObject.getInt("result");
        	}
        	else
        	{
        		// The body of a non-200 reply is read only so that it can be logged. Failing to
        		// read it ends as -14.
        		String body=EntityUtils.toString(httpResponse.getEntity());
        		ValtaBexApplication.MyLog("e","UserSysClient",""+body);
        		re= -10;
        	}           	
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        	re= -12;
        } catch (ClientProtocolException e) {
        	e.printStackTrace();
        	re= -10;
        } catch (IOException e) {
        	e.printStackTrace();
        	re= -14;
        } catch (JSONException e) {
        	e.printStackTrace();
        	re= -15;
        } 
    	_ProcessResult(re);
    	
    	tmpRetry--;
    	
    	// session lost: log in again and, if that works, restart the retries
    	if (re==-113 || re== -114) {
    		try {
        		Thread.sleep(1000);
        	} catch (Exception e) {
        	}
    		
			LoginResult retinfo=RequestUserLogin2(mUserID,mUserPass,mPhoneKey,mCountry);
			int retValueLogin = retinfo.getResult();
    		
    		if ( retValueLogin==0 || retValueLogin==-129) {
				tmpRetry=3;
			}
    	} 		
    	} while (tmpRetry==3 || (tmpRetry>=0 && (re== -10 || re== -14 || re== -15)) || (tmpRetry>=2 && (re==-102 || re== -105 ||
				re== -106 || re== -107 ||
				re== -116 || re== -118 || re== -121 ||
				re== -123 || re== -124 ||re== -125 || re== -128 ||
				re== -130 || re== -131 || re== -132 || re== -137)));
    	
    	return re;
    }
    
    /**
     * Comments on a share. The -1 comment id means no comment_id field is sent.
     */
    public int Request_comment_live_share(int share_id,String content)
    {
    	return _requset_pub_liveshare_or_comment(share_id,-1, content);    	
    }
    
    /**
     * Replies to a comment. The -1 share id means no share_id field is sent.
     */
    public int Request_reply_share_comment(int comment_id,String content)
    {
    	return _requset_pub_liveshare_or_comment(-1,comment_id, content);    	
    }
    
    /**
     * Exactly one of share_id and comment_id is expected to be -1. That value is left out of the
     * form and appears as "0" in the signed text.
     */
    private int _requset_pub_liveshare_or_comment(int share_id,int comment_id,String content)
    {
    	int re=0;
    	int tmpRetry=3;
    	do 
    	{
	    	String urlstring=getUserSysUrl()+"/request_comment_live_share.do";
	    	HttpPost request = new HttpPost(urlstring);
	    	List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
	    	// signed message: share id (or "0"), comment id (or "0"), content, timestamp
	    	String msg="";
				if (share_id!=-1) {
			    	params.add(new BasicNameValuePair("share_id", Integer.toString(share_id))); 
					msg+=Integer.toString(share_id);
				} else {
	    			msg+="0";
				}
				if (comment_id!=-1) {
					params.add(new BasicNameValuePair("comment_id", Integer.toString(comment_id)));
					msg+=Integer.toString(comment_id);
				} else {
	    			msg+="0";
				}
	    	// Content goes into the signed text as given, before the timestamp. The server must
	    	// join the fields in the same order: share, comment, content, timestamp.
	    	msg+=content;
	    	
			// The timestamp is in epoch seconds and is taken again on every attempt, so each retry
			// is signed over a fresh time.
			String ts=Long.toString((new Date()).getTime()/1000);
			msg+=ts;		
	    	params.add(new BasicNameValuePair("timestamp",ts));
	    	params.add(new BasicNameValuePair("comment", content));
	    	try {
				// A signing failure returns at once with -13, -11 or -12, without retry and
				// without _ProcessResult.
				params.add(new BasicNameValuePair("signature",_compute_signature(msg, compute_pass_secret(mUserPass).getBytes())));
				ValtaBexApplication.MyLog("i","UserSysClient","pub comment msg:"+msg);
			} catch (InvalidKeyException e2) {
				e2.printStackTrace();
				return -13;
			} catch (NoSuchAlgorithmException e2) {
				e2.printStackTrace();
				return -11;
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
				return -12;
			}
	    	try {
	        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
	        	request.setEntity(entity);
	        	HttpParams http_params = new BasicHttpParams();
	            HttpConnectionParams.setConnectionTimeout(http_params, 30*1000);
	            HttpConnectionParams.setSoTimeout(http_params, 30*1000);
	            request.setParams(http_params);
	            
	        	mCurrentRequest=request;
	        	HttpResponse httpResponse;
	        	try {
	            	httpResponse = mHttpClient.MyExecute(request);
	        	} catch (IOException e) {
	        		ValtaBexApplication.MyLog("e","myu","retry Request");
	        		httpResponse = mHttpClient.MyExecute(request);
				}
	        	if( 200==httpResponse.getStatusLine().getStatusCode())
	        	{
	        		String JsonResult = EntityUtils.toString(httpResponse.getEntity());
	        		JSONObject jsonObject = new JSONObject(JsonResult);
	        		re = jsonObject.getInt("result");
	        	}
	        	else
	        	{
	        		re= -10;
	        	}           	
	        } catch (UnsupportedEncodingException e) {
	        	e.printStackTrace();
	        	re= -12;
	        } catch (ClientProtocolException e) {
	        	e.printStackTrace();
	        	re= -10;
	        } catch (IOException e) {
	        	e.printStackTrace();
	        	re= -14;
	        } catch (JSONException e) {
	        	e.printStackTrace();
	        	re= -15;
	        } 
	    	_ProcessResult(re);
	    	
	    	tmpRetry--;
	    	
	    	// session lost: log in again and, if that works, restart the retries
	    	if (re==-113 || re== -114) {
	    		try {
	        		Thread.sleep(1000);
	        	} catch (Exception e) {
	        	}
		    		
				LoginResult retinfo=RequestUserLogin2(mUserID,mUserPass,mPhoneKey,mCountry);
				int retValueLogin = retinfo.getResult();
		    		
	    		if ( retValueLogin==0 || retValueLogin==-129) {
					tmpRetry=3;
				}
	    	} 
    	} while (tmpRetry==3 || (tmpRetry>=0 && (re== -10 || re== -14 || re== -15)) || (tmpRetry>=2 && (re==-102 || re== -105 ||
				re== -106 || re== -107 ||
				re== -116 || re== -118 || re== -121 ||
				re== -123 || re== -124 ||re== -125 || re== -128 ||
				re== -130 || re== -131 || re== -132 || re== -137)));
    	
    	return re;
    }
}
