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
	private String mCountry;

	private String mUserPass;
	private String mUserID;
	private String mSecretKey;
	
	private MyCloseableHttpClient mHttpClient;
	
	// Tracks an in-flight RF module list request so that concurrent callers can share its result
	class GetRFModuleListRequest{
		String cameraID;
		int status;
		int result;
		String jsonResult;
		int responseStatus;
		int count;
		int offset;
	}
	
	/**
	 * Every read and write of this list and its entries is done inside synchronized(listRequest),
	 * because several threads can register, poll and remove slots at once.
	 */
	ArrayList<GetRFModuleListRequest> listRequest;

    public int RequestScanWlan(String cam_id, List<WifiDescriptor> list) {
        int re;
        int tmpRetry = 3;
		// Each pass decrements tmpRetry from 3. Network or parse errors (-10, -14, -15) repeat
		// until it drops below 0, which gives up to 4 passes (3, 2, 1, 0). The listed server codes
		// repeat only while it is at least 2, so they get 2 passes. A successful re-login resets
		// it to 3, which forces another pass and restarts the count.
		do
		{

	    	String urlstring =getUserSysUrl() + "/camera_control/" + cam_id + "/" + "scan_wlan";
			ValtaBexApplication.MyLog("mlog", "myu", "RequestScanWlan urlstring "+urlstring);
	
	    	HttpPost request=new HttpPost(urlstring);
	    	//配置数据
	    	List <BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
	    	Date d = new Date();
	        
	
	        params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())) );
	    	// The signature covers cam_id followed by the same millisecond timestamp sent in the
	    	// "timestamp" field. For example, cam_id "abc" with time 1000 signs "abc1000". Both
	    	// values must come from the same Date object.
	    	String msg = cam_id + Long.toString(d.getTime());
	    	re = -13;
	    	String sig;
	    	try {
				// A key or algorithm failure returns -13 or -11 at once and skips both the retry
				// loop and _ProcessResult.
				sig = _compute_signature(msg, mSecretKey.getBytes());
			} catch (InvalidKeyException e) {
				return re;
			} catch (NoSuchAlgorithmException e) {
				return -11;
			}
	        params.add(new BasicNameValuePair("signature", sig));
	
	        CloseableHttpResponse response = null;
			HttpEntity http_entity = null;		
			try {
	            UrlEncodedFormEntity entity=new UrlEncodedFormEntity(params,"UTF-8");
	            
	            request.setEntity(entity);

				RequestConfig requestConfig = RequestConfig.custom()
				        .setSocketTimeout(30000)
				        .setConnectTimeout(10000)
				        .setConnectionRequestTimeout(30000)
				        .build();
				request.setConfig(requestConfig);
				// A single immediate resend on IOException. If the second attempt also throws, the
				// exception reaches the outer catch and the pass yields -14.
				try
				{
					response = mHttpClient.execute(request);
				}catch(IOException e)
				{
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.execute(request);
				}
	            if(200 == response.getStatusLine().getStatusCode()) 
	            {
	            	http_entity = response.getEntity();
		        	String JsonResult=EntityUtils.toString(http_entity);
		        	ValtaBexApplication.MyLog("mlog", "myu", "RequestScanWlan JsonResult "+JsonResult);
	        		JSONObject jsonObject = new JSONObject(JsonResult);
	        		// Any HTTP 200 response must carry "result". Its absence throws JSONException
	        		// and gives -15, which is retried.
	        		re = jsonObject.getInt("result");
	        		if(re == 0)
	        		{
	        			JSONArray arr = jsonObject.getJSONArray("wifi_list");
	        			for(int i = 0; i < arr.length();++i)
	        			{
	        				JSONObject tmp = arr.getJSONObject(i);
	        				WifiDescriptor dis = new WifiDescriptor();
	        				dis.setSsid(tmp.getString("ssid"));
	        				dis.setBssid(tmp.getString("bssid"));
	        				dis.setSignal(tmp.getInt("signal"));
	        				dis.setIn_user(tmp.getInt("inuse"));
	        				dis.setSecurity(tmp.getInt("security"));
	                		// Entries are appended to the caller's list. If a later pass repeats
	                		// the scan, it appends again to the same list.
	                		list.add(dis);
	        			}	        			
	        		}
	            }
	            else
	            {
	            	// A non-200 status is reported as -10 and is therefore retried like a network
	            	// error.
	            	re = -10;
	            	http_entity = response.getEntity();
		        	String JsonResult=EntityUtils.toString(http_entity);
		        	ValtaBexApplication.MyLog("mlog", "myu", "RequestScanWlan JsonResult "+JsonResult);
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
				close(http_entity,request,response);
			}
	
			_ProcessResult(re);		
			ValtaBexApplication.MyLog("mlog", "myu", "RequestScanWlan re "+re);
			tmpRetry --;
			// These codes trigger a one-second pause and a fresh login with the stored credentials
			// before the loop condition is checked.
			if(re == -1113 || re == -1114 || re == -1116 || re == -1117)
			{
				try
				{
					Thread.sleep(1000);
				}catch(Exception e)
				{					
				}
				int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
				if(retValueLogin == 0)
				{
					tmpRetry = 3;
				}
			}
		}while( tmpRetry == 3 || 
				(tmpRetry >=0 && (re == -10 || re == -14 || re == -15)) || 
				(tmpRetry >=2 && (re == -1111 || re == -1112 || re == -1118 ||
				re == -1120 || re == -1122 || re == -1123 ||
				re == -1124 || re == -1127 || re == -1128 ||
				re == -1132 || re == -1133 || re == -1141 || re == -1142 ||
						re == -1146)));

        return re;
    }
	
	public int RequestScanRFModule(String cam_id, int _switch)
	{
        int re;
        int tmpRetry = 3;
		do
		{
			String urlstring =getUserSysUrl() + "/camera_control/" + cam_id + "/" + "rf_module_scan";
			
			HttpPost request=new HttpPost(urlstring);
			//配置数据
			List <BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
			// This endpoint sends only the switch value, with no timestamp or signature fields.
			params.add(new BasicNameValuePair("switch", Integer.toString(_switch)) );

			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;		
			try {
            UrlEncodedFormEntity entity=new UrlEncodedFormEntity(params,"UTF-8");
            
            request.setEntity(entity);

			RequestConfig requestConfig = RequestConfig.custom()
			        .setSocketTimeout(30000)
			        .setConnectTimeout(10000)
			        .setConnectionRequestTimeout(30000)
			        .build();
			request.setConfig(requestConfig);
			try
			{
				response = mHttpClient.execute(request);
			}catch(IOException e)
			{
				ValtaBexApplication.MyLog("e", "myu", "retry Request");
				response = mHttpClient.execute(request);
			}
            if(200 == response.getStatusLine().getStatusCode()) 
            {
            	http_entity = response.getEntity();
	        	String JsonResult=EntityUtils.toString(http_entity);
        		JSONObject jsonObject = new JSONObject(JsonResult);
        		re = jsonObject.getInt("result");
            }
            else
            {
            	re = -10;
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
				close(http_entity,request,response);
			}
	
			_ProcessResult(re);				
			tmpRetry --;
			if(re == -1113 || re == -1114 || re == -1116 || re == -1117)
			{
				try
				{
					Thread.sleep(1000);
				}catch(Exception e)
				{					
				}
				int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
				if(retValueLogin == 0)
				{
					tmpRetry = 3;
				}
			}		
		}while( tmpRetry == 3 || 
				(tmpRetry >=0 && (re == -10 || re == -14 || re == -15)) || 
				(tmpRetry >=2 && (re == -1111 || re == -1112 || re == -1118 ||
				re == -1120 || re == -1122 || re == -1123 ||
				re == -1124 || re == -1127 || re == -1128 ||
				re == -1132 || re == -1133 || re == -1141 || re == -1142 ||
						re == -1146)));
        return re;		
	}

	public int RequestGetRFModuleList(String cam_id, RFModuleListResponse r, boolean new_scan, int offset) {
        int re = 0;
        int tmpRetry = 3;
        
		do
		{

	    	String urlstring =getUserSysUrl() + "/camera_control/" + cam_id + "/" + "rf_module_list";
	    	
	    	// The "new" flag and the offset are both passed in the query string of a GET request.
	    	if(new_scan)
	    	{
	    		urlstring = urlstring + "?new=1";
	    	}
	    	else
	    	{
	    		urlstring = urlstring + "?new=0";
	    	}
	    	urlstring = urlstring + "&offset=" + offset;
	    	
			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList "+urlstring);
			// Deduplication applies only when new_scan is false. A new scan always goes to the
			// network, but it still writes its result into any matching pending slot.
			int isAlreadyRequest = 0;
			if(!new_scan)
			{
				ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleList check request " + cam_id);
				synchronized(listRequest)
				{
					for(int i = 0; i < listRequest.size(); ++i)
					{
						// A slot matches when both cam_id and offset are equal, so different pages
						// of the same camera are fetched independently.
						if(listRequest.get(i).cameraID.equals(cam_id) && listRequest.get(i).offset == offset)
						{
							isAlreadyRequest = 1;
							listRequest.get(i).count++;
							break;
						}
						
					}
					if(isAlreadyRequest == 0)
					{
						// The first caller owns the request. It registers with count 0, which
						// means only later callers are counted.
						GetRFModuleListRequest tmpResult = new GetRFModuleListRequest();
						tmpResult.cameraID = cam_id;
						tmpResult.status = -1;
						tmpResult.count = 0;
						tmpResult.offset = offset;
						listRequest.add(tmpResult); 
						ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList add request " + cam_id);
					}
				}			
				ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList isAlreadyRequest " + cam_id + " "+isAlreadyRequest);
			}
	    	
	    	if(isAlreadyRequest == 1)
	    	{
	    		ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList duplicate request " + cam_id);
	    		int statusTmp = -1;
	    	    int reTmp = -1;
	    	    String jsonResultTmp = "";
	    	    int responseStatusTmp = -1;
	    		// A waiting caller polls every 100 ms until the owner marks the slot with status
	    		// 0, and has no upper bound on the wait.
	    		while(statusTmp != 0)
	    		{
	    			synchronized(listRequest)
	    			{
	    				for(int i = 0; i < listRequest.size(); ++i)
	    				{
	    					if(listRequest.get(i).cameraID.equals(cam_id) 
	    							&& listRequest.get(i).offset == offset 
	    							&& listRequest.get(i).status == 0)
	    					{
	    						statusTmp = 0;
	    						reTmp = listRequest.get(i).result;
	    						jsonResultTmp = listRequest.get(i).jsonResult;
	    						responseStatusTmp = listRequest.get(i).responseStatus;
	    						break;
	    					}
	    				}
	    			}
	    			if(statusTmp == 0)
	    			{
	    				break;
	    			}
	    			try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	    		}
				ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList duplicate request wait completed " + cam_id + " "+statusTmp);
	    		if(statusTmp == 0)
	    		{
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList reTmp "+cam_id+" " + reTmp);
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList jsonResultTmp "+cam_id+" " + jsonResultTmp);
					ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList responseStatusTmp "+cam_id+" " + responseStatusTmp);
	    			// Each waiter parses the shared JSON text separately, so every caller fills
	    			// its own response object.
	    			if(200 == responseStatusTmp)
	    			{
	    				try {
			        		JSONObject jsonObject = new JSONObject(jsonResultTmp);
			        		re = jsonObject.getInt("result");
			        		if(re == 0)
			        		{
			        			JSONArray l = jsonObject.getJSONArray("module_list");
			        			// offset and total_number are set only when the server sends a
			        			// non-null "offset". Otherwise r keeps its previous values.
			        			if(!jsonObject.isNull("offset"))
			        			{
			        				r.setOffset(jsonObject.getInt("offset"));
			        				r.setTotal_number(jsonObject.getInt("total_number"));
			        			}
			        			for(int i = 0; i < l.length();++i)
			        			{
			        				JSONObject tmp = l.getJSONObject(i);
			        				RFModuleInfo info = new RFModuleInfo();
			        				info.setAlarmVoice(tmp.getInt("alarmVoice"));
			        				info.setChannel(tmp.getInt("channel"));
			        				info.setEmail(tmp.getInt("email"));
			        				info.setEnable(tmp.getInt("enable"));
			        				info.setID(tmp.getInt("id"));
			        				info.setOnOff(tmp.getInt("onOff"));
			        				info.setRecord(tmp.getInt("record"));
			        				info.setCategory(tmp.getInt("type"));
			        				info.setModel(tmp.getString("model"));
			        				// delay, plan and ptztrack are optional per module and are
			        				// read only when present. The remaining fields are required,
			        				// and a missing one ends the whole parse with -15.
			        				if(tmp.opt("delay") != null)
			        				{
			        					info.setDelay(tmp.getInt("delay"));
			        				}
			        				if(tmp.opt("plan") != null)
			        				{
			        					info.setPlan(tmp.getInt("plan"));
			        				}
			        				if(tmp.opt("ptztrack") != null)
			        				{
			        					RFModuleInfo.PTZTrack ptztrack = new RFModuleInfo.PTZTrack();
			        					ptztrack.setEnable(tmp.getJSONObject("ptztrack").getInt("enable"));
			        					ptztrack.setX(tmp.getJSONObject("ptztrack").getInt("x"));
			        					ptztrack.setY(tmp.getJSONObject("ptztrack").getInt("y"));
			        					info.setPtztrack(ptztrack);			        					
			        				}
			        				r.getModule_list().add(info);
			        			}	        			
			        		}
						} catch (JSONException e) {
							e.printStackTrace();
							re = -15;
						}	    				
	    			}
	    			else
	    			{
	    				// For a non-200 response the owner stores -10, so waiters receive -10 as
	    				// well.
	    				re = reTmp;
	    			}
	    		}
	    	}
	    	else
	    	{
				ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList NO duplicate request " + cam_id);
				HttpGet request = new HttpGet(urlstring);
				CloseableHttpResponse response = null;
				HttpEntity http_entity = null;		
				
				try {        
		            // List requests use 40-second timeouts for connect, socket and pool wait,
		            // which are longer than the 10 s and 30 s used for the POST calls.
		            RequestConfig requestConfig = RequestConfig.custom()
		                    .setSocketTimeout(40000)
		                    .setConnectTimeout(40000)
		                    .setConnectionRequestTimeout(40000)
		                    .build();
		            request.setConfig(requestConfig);
					try
					{
						response = mHttpClient.execute(request);
					}catch(IOException e)
					{
						ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
						response = mHttpClient.execute(request);
					}					
					ValtaBexApplication.MyLog("mlog", "myu", "response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode());
		            if(200 == response.getStatusLine().getStatusCode()) 
		            {
		            	http_entity = response.getEntity();
			        	String JsonResult=EntityUtils.toString(http_entity);
		        		JSONObject jsonObject = new JSONObject(JsonResult);
		        		re = jsonObject.getInt("result");
			        	ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList JsonResult "+cam_id+" " + JsonResult);
			        	// The owner publishes the raw JSON and the result before parsing
			        	// module_list. Waiters are released even if this caller's own parse later
			        	// fails.
			        	synchronized(listRequest)
						{
							for(int i = 0; i < listRequest.size(); ++i)
							{
								if(listRequest.get(i).cameraID.equals(cam_id) && listRequest.get(i).offset == offset)
								{
									ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList update request result2 "+cam_id);

			        				listRequest.get(i).result = re;
			        				listRequest.get(i).jsonResult = JsonResult;
			        				listRequest.get(i).responseStatus = 200;
			        				// status is set last, so a waiter that sees 0 also sees the
			        				// filled fields, since both happen under the same lock.
			        				listRequest.get(i).status = 0;
									break;
								}
								
							}
						}	        		
		        		if(re == 0)
		        		{
		        			JSONArray l = jsonObject.getJSONArray("module_list");
		        			if(!jsonObject.isNull("offset"))
		        			{
		        				r.setOffset(jsonObject.getInt("offset"));
		        				r.setTotal_number(jsonObject.getInt("total_number"));
		        			}
		        			for(int i = 0; i < l.length();++i)
		        			{
		        				JSONObject tmp = l.getJSONObject(i);
		        				RFModuleInfo info = new RFModuleInfo();
		        				info.setAlarmVoice(tmp.getInt("alarmVoice"));
		        				info.setChannel(tmp.getInt("channel"));
		        				info.setEmail(tmp.getInt("email"));
		        				info.setEnable(tmp.getInt("enable"));
		        				info.setID(tmp.getInt("id"));
		        				info.setOnOff(tmp.getInt("onOff"));
		        				info.setRecord(tmp.getInt("record"));
		        				info.setCategory(tmp.getInt("type"));
		        				info.setModel(tmp.getString("model"));
		        				if(tmp.opt("delay") != null)
		        				{
		        					info.setDelay(tmp.getInt("delay"));
		        				}
		        				if(tmp.opt("plan") != null)
		        				{
		        					info.setPlan(tmp.getInt("plan"));
		        				}
		        				if(tmp.opt("ptztrack") != null)
		        				{
		        					RFModuleInfo.PTZTrack ptztrack = new RFModuleInfo.PTZTrack();
		        					ptztrack.setEnable(tmp.getJSONObject("ptztrack").getInt("enable"));
		        					ptztrack.setX(tmp.getJSONObject("ptztrack").getInt("x"));
		        					ptztrack.setY(tmp.getJSONObject("ptztrack").getInt("y"));
		        					info.setPtztrack(ptztrack);			        					
		        				}
		        				r.getModule_list().add(info);
		        			}	        			
		        		}
		            }
		            else
		            {
		            	re = -10;
		            	http_entity = response.getEntity();
			        	String JsonResult=EntityUtils.toString(http_entity);
			        	ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList JsonResult "+cam_id+" " + JsonResult);
			        	synchronized(listRequest)
						{
							for(int i = 0; i < listRequest.size(); ++i)
							{
								if(listRequest.get(i).cameraID.equals(cam_id) && listRequest.get(i).offset == offset)
								{
									ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList update request result1 "+cam_id);

			        				listRequest.get(i).result = re;
			        				listRequest.get(i).jsonResult = JsonResult;
			        				listRequest.get(i).responseStatus = response.getStatusLine().getStatusCode();
			        				listRequest.get(i).status = 0;
									break;
								}
								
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
					close(http_entity,request,response);
				}
		
				_ProcessResult(re);
	    	}
	    	// Waiters release their share by decrementing count. The slot is removed once count is
	    	// at most 0. The owner never decrements, so a slot with no waiters is removed as soon
	    	// as the owner reaches this point.
	    	synchronized(listRequest)
			{
				for(int i = 0; i < listRequest.size(); ++i)
				{
					if(listRequest.get(i).cameraID.equals(cam_id) && listRequest.get(i).offset == offset)
					{
						if(isAlreadyRequest == 1)
						{
							listRequest.get(i).count--;
						}
						ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList count "+cam_id+" "+isAlreadyRequest+" "+listRequest.get(i).count);
						if(listRequest.get(i).count <= 0)
						{
							listRequest.remove(i);
							ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleList remove "+cam_id+" "+isAlreadyRequest);
						}
						break;
					}
					
				}
			}
			tmpRetry --;
			if(re == -1113 || re == -1114 || re == -1116 || re == -1117)
			{
				try
				{
					Thread.sleep(1000);
				}catch(Exception e)
				{					
				}
				int retValueLogin = RequestLogin(mUserID, mUserPass, mCountry);
				if(retValueLogin == 0)
				{
					tmpRetry = 3;
				}
			}		
		}while( tmpRetry == 3 || 
				(tmpRetry >=0 && (re == -10 || re == -14 || re == -15)) || 
				(tmpRetry >=2 && (re == -1111 || re == -1112 || re == -1118 ||
				re == -1120 || re == -1122 || re == -1123 ||
				re == -1124 || re == -1127 || re == -1128 ||
				re == -1132 || re == -1133 || re == -1141 || re == -1142 ||
						re == -1146)));

        return re;
	}
}
