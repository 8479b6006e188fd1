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

public class CameraCtrlClient {
    private String mSecretKey;
    private MyCloseableHttpClient mHttpClient;
    private String mUserID;
    private String mUserPass;
    private String mCountry;

	
   /**
    * This fetches the device power status and appends at most one string per successful attempt to
    * listResult. It returns 0 on success or a negative code.
    */
   public int RequestGetDevPowerStatus(String device_id, List<String> listResult)
   {
 	  int re;
 	  int tmpRetry = 3;

 	  do 
 	  {
 		  String urlstring = getUserSysUrl() + "/camera_control/" + device_id +"/" + "get_dev_power_status";
	  
 		  ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevPowerStatus urlstring "+urlstring.toString());
	        	        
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
	        	        	
	        	// 执行
	            response = mHttpClient.execute(request);       
	            // A non-200 status is mapped to -10 and therefore retried like a network error.
	            // The body is still read, so it can be logged and the entity consumed before
	            // close().
	            if ( 200 != response.getStatusLine().getStatusCode()) {
	            	re = -10;
	                http_entity = response.getEntity();
		            String JsonResult= EntityUtils.toString(http_entity);
		            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevPowerStatus JsonResult "+JsonResult);
	            }
	            else 
	            {
		            http_entity = response.getEntity();
		            String JsonResult= EntityUtils.toString(http_entity);
		            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDevPowerStatus JsonResult "+JsonResult);
        
		            JSONObject  jsonO = new JSONObject(JsonResult);
		            re = jsonO.getInt("result"); 
		            // Every non-negative result is reported as 0, so callers only ever see 0 or a
		            // negative code from this method.
		            if (re >= 0) {
		            	re = 0;
		            	// If either field is null, nothing is added and the method still returns
		            	// 0. Callers must therefore check the list size, not only the return
		            	// value.
		            	if (!jsonO.isNull("power_type") && !jsonO.isNull("power_level")) 
		            	{
		            		int tmpPowerType = jsonO.getInt("power_type");
		            		int tmpPowerLevel = jsonO.getInt("power_level");
					
		            		// The two fields are summed and returned as one decimal string. For
		            		// example, power_type 1 and power_level 50 give "51".
		            		int powerTotal = tmpPowerType + tmpPowerLevel;
					
		            		String tmpPower = powerTotal +"";
		            		listResult.add(tmpPower);           		
		            	}
		            }
	            }	          
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	            re =  -12;
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	            re =  -10;
	        } catch (IOException e) {
	            e.printStackTrace();
	            re =  -14;
	        } catch (JSONException e) {
	            e.printStackTrace();
	            re =  -15;
			} finally {
	        	// This runs on every pass, including after exceptions. Each attempt builds its own
	        	// request, response and entity, so nothing is reused across retries.
	        	close(http_entity, request, response);
			}
	        
	        // _ProcessResult sees the code of every attempt, not just the final one.
	        _ProcessResult(re);    
	        tmpRetry--;
	        
	        // session rejected: log in again and restart the retries on success
	        if (-1113 == re || -1114 == re 
	        		|| -1116 == re || -1117 == re) 
	        {
	        	try {
					// This is a short pause before re-login after the server rejects the session.
					// An interrupt is swallowed and the login is attempted anyway.
					Thread.sleep(1*1000);
				} catch (Exception e) {
				}
	        	
	        	int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
	    	 	if (0 == retValueLogin) {
	    	 		// A successful login sets the counter back to 3 so that the loop condition
	    	 		// "3==tmpRetry" holds and the request runs again with the new session. The
	    	 		// counter is reset here, after the decrement at the end of the pass, so the
	    	 		// reset is not lost.
	    	 		tmpRetry = 3;
	    	 	}
	        }
		
 	  } while (3==tmpRetry
 			  || (tmpRetry >= 0 && ( -10==re  || -14==re || -15==re))
 			  || (tmpRetry >= 2 && (-1111==re  || -1112==re || -1118==re
 					|| -1142==re || -1120==re
 					|| -1123==re || -1122==re
 					|| -15==re || -1146==re
 					|| -1127==re || -1128==re
 					|| -1124==re || -1132==re
 					|| -1133==re || -1141==re
 					)));
 
	   return re;
   }
   
	
   /**
    * This fetches the linkage ability and, when the result is 0, appends the returned op_code to
    * listResult.
    */
   public int RequestGetLinkageAbility(String device_id, List<String> listResult)
   {
 	  int re;
 	  int tmpRetry = 3;

 	  do 
 	  {
 		  String urlstring = getUserSysUrl() + "/camera_control/" + "get_linkage_ability" + "?dev_id=" + device_id;
	  
 		  ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageAbility urlstring "+urlstring.toString());
	        	        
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
	        	        	
	        	// 执行
	            response = mHttpClient.execute(request);       
	            if ( 200 != response.getStatusLine().getStatusCode()) {
	            	re = -10;
	                http_entity = response.getEntity();
		            String JsonResult= EntityUtils.toString(http_entity);
		            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageAbility JsonResult "+JsonResult);
	            }
	            else 
	            {
		            http_entity = response.getEntity();
		            String JsonResult= EntityUtils.toString(http_entity);
		            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageAbility JsonResult "+JsonResult);
        
		            JSONObject  jsonO = new JSONObject(JsonResult);
		            re = jsonO.getInt("result"); 
		            // Unlike the power status call, only a result of exactly 0 is treated as
		            // success here. Only then is op_code read, and a missing op_code becomes -15.
		            if (re == 0) {
		            	String tmpOP = jsonO.getString("op_code");
		            	listResult.add(tmpOP);
		            	
		            }
	            }	          
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	            re =  -12;
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	            re =  -10;
	        } catch (IOException e) {
	            e.printStackTrace();
	            re =  -14;
	        } catch (JSONException e) {
	            e.printStackTrace();
	            re =  -15;
			} finally {
	        	close(http_entity, request, response);
			}
	        
	        _ProcessResult(re);    
	        tmpRetry--;
	        
	        // session rejected: log in again and restart the retries on success
	        if (-1113 == re || -1114 == re 
	        		|| -1116 == re || -1117 == re) 
	        {
	        	try {
					Thread.sleep(1*1000);
				} catch (Exception e) {
				}
	        	
	        	int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
	    	 	if (0 == retValueLogin) {
	    	 		tmpRetry = 3;
	    	 	}
	        }
		
 	  } while (3==tmpRetry
 			  || (tmpRetry >= 0 && ( -10==re  || -14==re || -15==re))
 			  || (tmpRetry >= 2 && (-1111==re  || -1112==re || -1118==re
 					|| -1142==re || -1120==re
 					|| -1123==re || -1122==re
 					|| -15==re || -1146==re
 					|| -1127==re || -1128==re
 					|| -1124==re || -1132==re
 					|| -1133==re || -1141==re
 					)));
 
	   return re;
   }
   
	
   /**
    * This fetches the device's linkage configuration and appends one LinkageInfo for each camera
    * operation found.
    */
   public int RequestGetLinkageConfigure(String device_id, List<LinkageInfo> listResult)
   {
 	  int re;
 	  int tmpRetry = 3;

 	  do 
 	  {
 		  String urlstring = getUserSysUrl() + "/camera_control/" + "get_linkage_configure" + "?dev_id=" + device_id;
	  
 		  ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure urlstring "+urlstring.toString());
	        	        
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
	        	        	
	        	// 执行
	            response = mHttpClient.execute(request);       
	            if ( 200 != response.getStatusLine().getStatusCode()) {
	            	re = -10;
	                http_entity = response.getEntity();
		            String JsonResult= EntityUtils.toString(http_entity);
		            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure JsonResult "+JsonResult);
	            }
	            else 
	            {
		            http_entity = response.getEntity();
		            String JsonResult= EntityUtils.toString(http_entity);
		            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure JsonResult "+JsonResult);
      
		            JSONObject  jsonO = new JSONObject(JsonResult);
		            re = jsonO.getInt("result"); 
		            if (re == 0) {
		            	// A JSON object is added only for operations whose "i" is 100. One linkage
		            	// entry can therefore yield several LinkageInfo items, or none.
		            	JSONArray arr = jsonO.getJSONArray("linkage_entry_list");
		            	for (int i = 0; i < arr.length(); i++) {
		            	    JSONObject tmp = arr.getJSONObject(i);
		            	    long indexLink = tmp.getLong("index");
		            	    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure indexLink  "+ indexLink);
		            	    // The module id is read once per entry and copied into every
		            	    // LinkageInfo built from that entry's operations.
		            	    String moduleID = tmp.getString("i");
		            	    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure moduleID  "+ moduleID);
		            	    
		            	    JSONArray arrOp = tmp.getJSONArray("o");
		            	    for (int iOp = 0; iOp < arrOp.length(); iOp++) {
		            	    	JSONObject tmpOp = arrOp.getJSONObject(iOp);
		            	    	int opType = tmpOp.getInt("i");
		            	    	ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure opType  "+ opType);
		            	    	
		            	    	if (100 == opType)
		            	    	{
		            	    		String cameraID = tmpOp.getString("a");
				            	    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure cameraID  "+ cameraID);
				            	    
				            	    LinkageInfo tmpInfo = new LinkageInfo();
				            	    tmpInfo.moduleID = moduleID;
				            	    tmpInfo.cameraID = cameraID;
				            	    tmpInfo.index = indexLink;
		            	    	
		            	    		listResult.add(tmpInfo);
		            	    	}
		            	    }
		            	}
		            }
	            }	          
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	            re =  -12;
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	            re =  -10;
	        } catch (IOException e) {
	            e.printStackTrace();
	            re =  -14;
	        } catch (JSONException e) {
	            e.printStackTrace();
	            re =  -15;
			} finally {
	        	close(http_entity, request, response);
			}
	        
	        _ProcessResult(re);    
	        tmpRetry--;
	        
	        // session rejected: log in again and restart the retries on success
	        if (-1113 == re || -1114 == re 
	        		|| -1116 == re || -1117 == re) 
	        {
	        	try {
					Thread.sleep(1*1000);
				} catch (Exception e) {
				}
	        	
	        	int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
	    	 	if (0 == retValueLogin) {
	    	 		tmpRetry = 3;
	    	 	}
	        }
		
 	  } while (3==tmpRetry
 			  || (tmpRetry >= 0 && ( -10==re  || -14==re || -15==re))
 			  || (tmpRetry >= 2 && (-1111==re  || -1112==re || -1118==re
 					|| -1142==re || -1120==re
 					|| -1123==re || -1122==re
 					|| -15==re || -1146==re
 					|| -1127==re || -1128==re
 					|| -1124==re || -1132==re
 					|| -1133==re || -1141==re
 					)));
 
	   return re;
   }
   
	
   public int RequestGetVideoCodeFormat(String device_id, List<String> listResult)
   {
 	  int re;
 	  int tmpRetry = 3;

 	  do 
 	  {
 		  String urlstring = getUserSysUrl() + "/camera_control/" + "get_video_code_format" + "?dev_id=" + device_id;
	  
 		  ValtaBexApplication.MyLog("mlog", "myu", "RequestGetVideoCodeFormat urlstring "+urlstring.toString());
	        	        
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
	        	        	
	        	// 执行
	            response = mHttpClient.execute(request);       
	            if ( 200 != response.getStatusLine().getStatusCode()) {
	 		        // This logs the status code because this call, unlike the others, reports it
	 		        // before reading the body.
	 		        ValtaBexApplication.MyLog("mlog", "myu", "RequestGetVideoCodeFormat !200 status " + response.getStatusLine().getStatusCode());

	            	re = -10;
	                http_entity = response.getEntity();
		            String JsonResult= EntityUtils.toString(http_entity);
		            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetVideoCodeFormat !200 JsonResult "+JsonResult);
	            }
	            else 
	            {
		            http_entity = response.getEntity();
		            String JsonResult= EntityUtils.toString(http_entity);
		            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetVideoCodeFormat JsonResult "+JsonResult);
        
		            JSONObject  jsonO = new JSONObject(JsonResult);
		            // Only the result code is returned. listResult is never filled by this method.
		            re = jsonO.getInt("result"); 
	            }	          
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	            re =  -12;
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	            re =  -10;
	        } catch (IOException e) {
	            e.printStackTrace();
	            re =  -14;
	        } catch (JSONException e) {
	            e.printStackTrace();
	            re =  -15;
			} finally {
	        	close(http_entity, request, response);
			}
	        
	        _ProcessResult(re);    
	        tmpRetry--;
	        
	        // session rejected: log in again and restart the retries on success
	        if (-1113 == re || -1114 == re 
	        		|| -1116 == re || -1117 == re) 
	        {
	        	try {
					Thread.sleep(1*1000);
				} catch (Exception e) {
				}
	        	
	        	int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
	    	 	if (0 == retValueLogin) {
	    	 		tmpRetry = 3;
	    	 	}
	        }
		
 	  } while (3==tmpRetry
 			  || (tmpRetry >= 0 && ( -10==re  || -14==re || -15==re))
 			  || (tmpRetry >= 2 && (-1111==re  || -1112==re || -1118==re
 					|| -1142==re || -1120==re
 					|| -1123==re || -1122==re
 					|| -15==re || -1146==re
 					|| -1127==re || -1128==re
 					|| -1124==re || -1132==re
 					|| -1133==re || -1141==re
 					)));
 
	   return re;
   }
	
	
   /**
    * This sends a signed POST that adds a linkage between a camera and a module. It returns the
    * server's result code or a local negative code: -10 for a non-200 status or protocol error,
    * -11 or -13 for a signature error, -12 for an encoding error, -14 for I/O and -15 for bad
    * JSON.
    */
   public int RequestAddLinkageConfigure(String cam_id, String moduleID, int type, String cond, String op)
   {
 	  int re;
 	  int tmpRetry = 3;

 	  do 
 	  {
 		  String urlstring = getUserSysUrl() + "/camera_control/" + "add_linkage_configure";
	  
 		  ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure urlstring "+urlstring.toString());
	        	        
 		  ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure dev_id "+cam_id);
 		  ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure module_id "+moduleID);
 		  ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure type "+type);
 		  ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure condition "+cond);
 		  ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure op "+op);
	        
	        // 创建httppost    
	        HttpPost request = new HttpPost(urlstring); 
	        
	        // 参数列表 
	        List<BasicNameValuePair> params =  new ArrayList<BasicNameValuePair>();
	        // The same timestamp is sent as a form field and appended to the signed message. Both
	        // must come from this single Date, or the server's signature check would not match.
	        Date d = new Date();
	        params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())) );
	        params.add(new BasicNameValuePair("dev_id", cam_id) );
	        params.add(new BasicNameValuePair("module_id", moduleID) );
	        params.add(new BasicNameValuePair("type", Integer.toString(type)) );
	        params.add(new BasicNameValuePair("condition", cond) );
	        params.add(new BasicNameValuePair("op", op) );

	        
	        // The signed message is the concatenation, with no separators, of dev_id, module_id,
	        // type, condition, op and the timestamp, in that order. For example, "c1" + "m2" + 3 +
	        // "x" + "y" + 1700000000000 gives "c1m23xy1700000000000". Changing the order or the
	        // fields here breaks the signature.
	        String msg = cam_id + moduleID + type + cond + op +
	        		 Long.toString(d.getTime());
	        String sig;
	        try {
	        	// The key is converted with the platform default charset.
	        	sig = _compute_signature(msg, mSecretKey.getBytes());
	        }
	        catch(InvalidKeyException e) {
	        	// Signature failures return at once, without retrying, logging in again or calling
	        	// _ProcessResult.
	        	return -13;
	        }
	        catch(NoSuchAlgorithmException e)
	        {
	        	return -11;
	        }
	  
	        // The signature must be added after all other fields have been set, because it covers
	        // their values.
	        params.add(new BasicNameValuePair("signature", sig) );      
	        
	        CloseableHttpResponse response = null;
		    HttpEntity http_entity = null;
	        
	        try {
	            
	            // The form is encoded as UTF-8. An unsupported charset maps to -12.
	            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8"); 
	            
	            // The form entity can be read more than once, so logging its content here still
	            // leaves it intact for sending.
	            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure entity "+EntityUtils.toString(entity));

	            request.setEntity(entity); 
	        	
	            RequestConfig requestConfig = RequestConfig.custom()
	        	    .setSocketTimeout(30000)
	        	    .setConnectTimeout(10000)
	        	    .setConnectionRequestTimeout(30000)
	        	    .build();
	        	request.setConfig(requestConfig);
	        	        	
	        	// 执行
	            
	        	
	        	try {
	            // A transport failure here is retried once immediately, with the same request and
	            // the same signature. If the second attempt also fails, the IOException reaches
	            // the outer handler and becomes -14. That code is then eligible for the loop's own
	            // retries, which rebuild the request with a fresh timestamp and signature.
	            response = mHttpClient.execute(request);
	        	} catch(IOException e) {
	        		ValtaBexApplication.MyLog("e", "myu","retry Request");
	        		response = mHttpClient.execute(request);

	        	}
	        	
	            if ( 200 != response.getStatusLine().getStatusCode()) {
	            	re = -10;
	                http_entity = response.getEntity();
		            String JsonResult= EntityUtils.toString(http_entity);
		            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure JsonResult "+JsonResult);
	            }
	            else 
	            {
		            http_entity = response.getEntity();
		            String JsonResult= EntityUtils.toString(http_entity);
		            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddLinkageConfigure JsonResult "+JsonResult);
        
		            JSONObject  jsonObject = new JSONObject(JsonResult);

		            re = jsonObject.getInt("result"); 
	            }	          
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	            re =  -12;
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	            re =  -10;
	        } catch (IOException e) {
	            e.printStackTrace();
	            re =  -14;
	        } catch (JSONException e) {
	            e.printStackTrace();
	            re =  -15;
			} finally {
	        	close(http_entity, request, response);
			}
	        
	        _ProcessResult(re);    
	        tmpRetry--;
	        
	        // session rejected: log in again and restart the retries on success
	        if (-1113 == re || -1114 == re 
	        		|| -1116 == re || -1117 == re) 
	        {
	        	try {
					Thread.sleep(1*1000);
				} catch (Exception e) {
				}
	        	
	        	int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
	    	 	if (0 == retValueLogin) {
	    	 		tmpRetry = 3;
	    	 	}
	        }
		
 	  } while (3==tmpRetry
 			  || (tmpRetry >= 0 && ( -10==re  || -14==re || -15==re))
 			  || (tmpRetry >= 2 && (-1111==re  || -1112==re || -1118==re
 					|| -1142==re || -1120==re
 					|| -1123==re || -1122==re
 					|| -15==re || -1146==re
 					|| -1127==re || -1128==re
 					|| -1124==re || -1132==re
 					|| -1133==re || -1141==re
 					)));
 
	   return re;
   }
}
