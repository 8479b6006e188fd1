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
 * Talks to the camera control service, retries failed calls and logs in again when the session is
 * rejected. listRequest2 must be non-null before RequestGetRFModuleStatus runs, because every
 * access locks on it.
 */
public class CameraCtrlClient {


	private MyCloseableHttpClient mHttpClient;
	private String mUserID;
	private String mUserPass;

	private String mSecretKey;
	private String mCountry;
	/**
	 * One entry per in-flight (cameraID, module_id) fetch. Every thread touches it only while
	 * holding its lock.
	 */
	ArrayList<GetRFModuleStatusRequest> listRequest2;

	/**
	 * status is -1 while the fetch runs and 0 once result, jsonResult and responseStatus are
	 * filled in. count is the number of threads still waiting on this entry.
	 */
	class  GetRFModuleStatusRequest
	{
		String cameraID;
		long module_id;
		int status;
		int count;
		int result;
		String jsonResult;
		int responseStatus;
		
	}

	
	/**
	 * Concurrent calls for the same camera and module share one HTTP request. The first caller
	 * does the fetch and later callers poll for its result. The status string is added to
	 * moduleStatusList only when result is 0.
	 */
	public int RequestGetRFModuleStatus(String cam_id,long module_id,List<String> moduleStatusList)
	{
	    int re = 0;
		// Starts at 3 and drops by one each pass. So the first pass leaves 2, and tmpRetry == 3 in
		// the loop condition only holds after a successful re-login.
		int tmpRetry=3;
		do{
		String urlstring=  getUserSysUrl()+"/camera_control/" +cam_id+"/"+ "get_module_status" +"?module_id="+module_id ;

		ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus urlstring"+urlstring);
		int isAlreadyRequest=0;
		ValtaBexApplication.MyLog("mlog", "myu","RequestGetRFModuleStatus check request "+cam_id+" "+module_id);
		synchronized(listRequest2)
		{
		for(int i=0;i<listRequest2.size();i++)
		{
			if(listRequest2.get(i).cameraID.equals(cam_id) && listRequest2.get(i).module_id==module_id)
			{
				isAlreadyRequest=1;
				listRequest2.get(i).count++;
				break;
			}
		}
		// The fetching thread starts count at 0 and never adds itself. Only waiters raise count.
		if(isAlreadyRequest==0)
		{
			GetRFModuleStatusRequest tmpResult=new GetRFModuleStatusRequest();
			tmpResult.cameraID=cam_id;
			tmpResult.module_id=module_id;
			tmpResult.status=-1;
			tmpResult.count=0;
			listRequest2.add(tmpResult);
			ValtaBexApplication.MyLog("mlog", "myu","RequestGetRFModuleStatus add request "+cam_id+" "+module_id);
		}
		}
		ValtaBexApplication.MyLog("mlog", "myu","RequestGetRFModuleStatus isAlreadyRequest "+cam_id+" "+module_id+" "+isAlreadyRequest);
		
		if(isAlreadyRequest==1)
		{
			// another call is already fetching this module: wait for its result
			ValtaBexApplication.MyLog("mlog", "myu","RequestGetRFModuleStatus duplicate request "+cam_id+" "+module_id);
			int statusTmp=-1;
			int reTmp = -1;
			String jsonResultTmp="";
			int responseStatusTmp=-1;
			// Polls every 100 ms with no timeout. It ends only when the fetching thread sets
			// status to 0 on this entry.
			while(statusTmp!=0)
			{
				synchronized(listRequest2)
				{
				for(int i=0;i<listRequest2.size();i++)
				{
					if(listRequest2.get(i).cameraID.equals(cam_id) && listRequest2.get(i).module_id==module_id)
					{
						if(listRequest2.get(i).status==0)
						{
							statusTmp=0;
							reTmp=listRequest2.get(i).result;
							jsonResultTmp=listRequest2.get(i).jsonResult;
							responseStatusTmp=listRequest2.get(i).responseStatus;
							break;
						}
					}
				}
				}
				if(statusTmp==0)
				{
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			ValtaBexApplication.MyLog("mlog", "myu","RequestGetRFModuleStatus duplicate request wait completed "+cam_id+" "+module_id+" "+statusTmp);
			if(statusTmp==0)
			{
				ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus reTmp "+cam_id+" "+module_id+" "+reTmp);
				ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus jsonResultTmp "+cam_id+" "+module_id+" "+jsonResultTmp);
				ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus responseStatusTmp "+cam_id+" "+module_id+" "+responseStatusTmp);
					
				// On a non-200 response the owner's stored -10 is returned as is. Only a 200 body
				// is parsed again here.
				re=reTmp;
				if(200 == responseStatusTmp)
				{
					try{
						
						JSONObject jsonO = new JSONObject(jsonResultTmp);
						re = jsonO.getInt("result");
						if(re==0)
						{
							moduleStatusList.add(jsonO.getString("status"));
						}
						}
						catch(JSONException e)
						{
							e.printStackTrace();
							re = -15;
						}
				}
			}
			
		}
		else
		{

			ValtaBexApplication.MyLog("mlog", "myu","RequestGetRFModuleStatus NO duplicate request "+cam_id+" "+module_id);
			
			HttpGet request = new HttpGet(urlstring);

			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
	try {
		// both get and post time out
		RequestConfig requestConfig = RequestConfig.custom()
				.setSocketTimeout(30000).setConnectTimeout(10000)
				.setConnectionRequestTimeout(30000).build();

		request.setConfig(requestConfig);
		// A single immediate resend on an I/O failure. If that also throws, the outer handler maps
		// it to -14.
		try {
			response = mHttpClient.execute(request);
		} catch (IOException e) {
			ValtaBexApplication.MyLog("mlog", "myu","retry Request");
			response = mHttpClient.execute(request);
		}
		
		ValtaBexApplication.MyLog("mlog", "myu","response.getStatusLine().getStatusCode() "+response.getStatusLine().getStatusCode());
		// The body is still read for non-200 responses so it can be logged and stored for waiters.
		// The result is always -10 here.
		if(200 != response.getStatusLine().getStatusCode())
		{
			re=-10;
			http_entity = response.getEntity();
			
			String JsonResult = EntityUtils.toString(http_entity);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleStatus JsonResult "+cam_id+" "+module_id+" "+JsonResult);
			synchronized(listRequest2)
			{
			for(int i=0;i<listRequest2.size();i++)
			{
				if(listRequest2.get(i).cameraID.equals(cam_id) && listRequest2.get(i).module_id==module_id)
				{
					ValtaBexApplication.MyLog("mlog", "myu","RequestGetRFModuleStatus update request result1 "+cam_id+" "+module_id );
					listRequest2.get(i).result=re;
					listRequest2.get(i).jsonResult=JsonResult;
					listRequest2.get(i).responseStatus=response.getStatusLine().getStatusCode();
					// status is set last, after the other fields, so a waiter that sees 0 reads a
					// complete result.
					listRequest2.get(i).status=0;
					break;
				}
			}
			}
		}
		else
		{
		// If the body is not valid JSON, the exception skips the entry update below. status then
		// stays -1 for this entry.
		http_entity = response.getEntity();
		String JsonResult = EntityUtils.toString(http_entity);
			JSONObject jsonObject = new JSONObject(JsonResult);
			re = jsonObject.getInt("result");
			ValtaBexApplication.MyLog("mlog", "myu","RequestGetRFModuleStatus JsonResult "+cam_id+" "+module_id+" "+JsonResult);
			synchronized(listRequest2)
			{
			for(int i=0;i<listRequest2.size();i++)
			{
				if(listRequest2.get(i).cameraID.equals(cam_id) && listRequest2.get(i).module_id==module_id)
				{
					ValtaBexApplication.MyLog("mlog", "myu","RequestGetRFModuleList update request result2 "+cam_id+" "+module_id );
					listRequest2.get(i).result=re;
					listRequest2.get(i).jsonResult=JsonResult;
					listRequest2.get(i).responseStatus=200;
					listRequest2.get(i).status=0;
					break;
				}
			}
			}
			if(re==0)
			{
				moduleStatusList.add(jsonObject.getString("status"));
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
		close(http_entity, request, response);
	}
	// process status code
	_ProcessResult(re);
		
		}
		// Waiters decrement count after reading, and the fetcher does not. The entry is removed by
		// whichever thread leaves count at 0 or below. That is the fetcher when nobody waited,
		// otherwise the last waiter to finish.
		synchronized(listRequest2)
		{
		for(int i=0;i<listRequest2.size();i++)
		{
			if(listRequest2.get(i).cameraID.equals(cam_id) && listRequest2.get(i).module_id==module_id)
			{
				
				if(isAlreadyRequest==1)
				{
					listRequest2.get(i).count--;
				}
				ValtaBexApplication.MyLog("mlog", "myu","RequestGetRFModuleStatus count "+cam_id+" "+module_id+" "+isAlreadyRequest+" "+listRequest2.get(i).count );
				if(listRequest2.get(i).count<=0)
				{
					listRequest2.remove(i);
					ValtaBexApplication.MyLog("mlog", "myu","RequestGetRFModuleStatus remove "+cam_id+" "+module_id+" "+isAlreadyRequest );
				}
				break;
			}
		}
		}
		// With the loop condition below, transport, HTTP and parse errors (-10, -14, -15) are
		// retried while tmpRetry >= 0, giving up to 4 attempts. Each listed -11xx code gets one
		// retry. Any other code ends the loop.
		tmpRetry--;
		// These codes trigger a new login after a 1 s pause. A successful login resets the count
		// to 3, so the request runs again with a full retry budget. This repeats for as long as
		// login succeeds and the same code comes back.
		if(re==-1113 || re == -1114 || re == -1116 || re == -1117)
		{
			try{Thread.sleep(1000);}catch(Exception e){}
			int retValueLogin = RequestLogin( mUserID,  mUserPass,  mCountry);
			if(retValueLogin==0)
				tmpRetry=3;
		}
		}while(tmpRetry==3 || (tmpRetry>=0 && (re == -10 || re == -14 || re == -15)) || (tmpRetry>=2 && (re == -1111 || re == -1112 || re == -1118 || re == -1120 || re == -1122 || re == -1123 || re == -1124 || re == -1127 || re == -1128 || re == -1132 || re == -1133 || re == -1141 || re == -1142 || re == -1146)));

		return re;
	}


	/**
	 * Fills camera_list with the IDs in the "cameraID" array, only when result is 0. Entries
	 * already in the list are kept. The retry rules match RequestGetRFModuleStatus.
	 */
	public int RequestGetDeviceAssociateCamera(String device_id,List<String> camera_list)
	{
		int re;
		int tmpRetry=3;
		do{
		String urlstring=getUserSysUrl()+"/camera_control/" +device_id+"/"+ "get_associate_camera";

		ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceAssociateCamera urlstring"+urlstring);

		HttpGet request = new HttpGet(urlstring);

		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			// both get and post time out
			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(10000)
					.setConnectionRequestTimeout(30000).build();

			request.setConfig(requestConfig);

			// Unlike RequestGetRFModuleStatus, there is no immediate resend here. An I/O failure
			// goes straight to -14 and the outer retry loop.
			response = mHttpClient.execute(request);
			
			if(200 != response.getStatusLine().getStatusCode())
			{
				re = -10;
			}
			else
			{
			http_entity = response.getEntity();
			
			String JsonResult = EntityUtils.toString(http_entity);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceAssociateCamera JsonResult"+JsonResult);
				JSONObject jsonO = new JSONObject(JsonResult);
				re = jsonO.getInt("result");
				if(re==0)
				{
					JSONArray arr=jsonO.getJSONArray("cameraID");
					for(int i=0;i<arr.length();i++)
					{
						String tmp=arr.getString(i);
						camera_list.add(tmp);
						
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
			close(http_entity, request, response);
		}
		// process status code
		_ProcessResult(re);
		ValtaBexApplication.MyLog("mlog", "myu", "RequestGetRFModuleAlarmPlan re"+re);
		tmpRetry--;
		if(re==-1113 || re == -1114 || re == -1116 || re == -1117)
		{
			// try login again
			try{Thread.sleep(1000);}catch(Exception e){}
			int retValueLogin = RequestLogin( mUserID,  mUserPass,  mCountry);
			if(retValueLogin==0)
				tmpRetry=3;
		}
		
		}while(tmpRetry==3 || (tmpRetry>=0 && (re == -10 || re == -14 || re == -15)) || (tmpRetry>=2 && (re == -1111 || re == -1112 || re == -1118 || re == -1120 || re == -1122 || re == -1123 || re == -1124 || re == -1127 || re == -1128 || re == -1132 || re == -1133 || re == -1141 || re == -1142 || re == -1146)));

		return re;
	}
	/**
	 * op 0 removes the association and any other value adds it.
	 */
	public int RequestCtrlDeviceAssociateCamera(String device_id,String camera_id,int op,String cam_key)
	{
		int re;
		int tmpRetry=3;
		
		do{
		String urlstring=getUserSysUrl()+"/camera_control/" +device_id+"/";

		ValtaBexApplication.MyLog("mlog", "myu", "RequestCtrlDeviceAssociateCamera urlstring "+urlstring);

		if(op == 0)
		{
			urlstring += "del_associate_camera";
		}
		else
		{
			urlstring += "add_associate_camera";
		}
		HttpPost request = new HttpPost(urlstring);

		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// One Date value feeds both the timestamp parameter and the signed message, so the two
		// always match.
		Date d = new Date();
		params.add(new BasicNameValuePair("timestamp", Long.toString(d
				.getTime())));
		params.add(new BasicNameValuePair("camera_id", camera_id));
		try 
		{
			// The signed message is device_id, camera_id and the millisecond timestamp joined with
			// no separator. For example, "d1", "c2" and 1700000000000 give "d1c21700000000000".
			String msg=device_id+camera_id+Long.toString(d.getTime());
			String sig=null;
			// removing signs with the account key, adding with the camera key
			if(op == 0)
			{
				// The account secret key signs removal and the camera key signs addition.
				sig=_compute_signature(msg, mSecretKey.getBytes());
			}
			else
			{
				sig=_compute_signature(msg, cam_key.getBytes());
			}
			params.add(new BasicNameValuePair("signature", sig));
		} catch (InvalidKeyException e) {
			// Key or algorithm errors return at once without the retry loop or _ProcessResult.
			return -13;
		} catch (NoSuchAlgorithmException e) {
			return -11;
		}
		
		CloseableHttpResponse response = null;
		HttpEntity http_entity = null;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					params, "UTF-8");

			request.setEntity(entity);

			// both get and post time out
			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(30000).setConnectTimeout(10000)
					.setConnectionRequestTimeout(30000).build();

			request.setConfig(requestConfig);

			
			
			response = mHttpClient.execute(request);
			
			// Any non-200 status becomes -10 whatever the body says, so it is retried like a
			// transport error.
			if(200 != response.getStatusLine().getStatusCode())
			{
				re=-10;
				http_entity = response.getEntity();
				
				String JsonResult = EntityUtils.toString(http_entity);
				ValtaBexApplication.MyLog("mlog", "myu", "RequestCtrlDeviceAssociateCamera JsonResult "+JsonResult);
			}
			else
			{
			http_entity = response.getEntity();

			String JsonResult = EntityUtils.toString(http_entity);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestCtrlDeviceAssociateCamera JsonResult "+JsonResult);
			JSONObject jsonO = new JSONObject(JsonResult);
			re = jsonO.getInt("result");
			}

		} 
		catch (UnsupportedEncodingException e) {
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
			close(http_entity, request, response);
		}
		// process status code
		_ProcessResult(re);

		tmpRetry--;
		if(re==-1113 || re == -1114 || re == -1116 || re == -1117)
		{
			// try login again
			try{Thread.sleep(1000);}catch(Exception e){}
			int retValue2 = RequestLogin( mUserID,  mUserPass,  mCountry);
			if(retValue2==0)
				tmpRetry=3;
		}
		
		}while(tmpRetry==3 || (tmpRetry>=0 && (re == -10 || re == -14 || re == -15)) || (tmpRetry>=2 && (re == -1111 || re == -1112 || re == -1118 || re == -1120 || re == -1122 || re == -1123 || re == -1124 || re == -1127 || re == -1128 || re == -1132 || re == -1133 || re == -1141 || re == -1142 || re == -1146)));
		return re;
	}

}
