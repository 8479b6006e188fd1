/*
 * Sends terminal telemetry over HTTP to one of two configured servers: a base-info report, runtime
 * status reports, crash reports and crash data file uploads. Web and video runtime samples pile up
 * through synchronized save methods and are drained into one RuntimeStatusReport per status
 * request. Status reports that fail are cached and resent, oldest first, before the next fresh
 * one. Each request builds a JSON or file body, applies the same timeouts, runs on the shared
 * client made in the constructor, turns the HTTP status, server result or exception into an int,
 * and always frees its resources in close. A -14 result switches every later request to the other
 * server address.
 */
package com.ralnoria.operation_sys_client;

import android.util.Log;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpPut;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.entity.FileEntity;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.impl.client.CloseableHttpClient;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import my.fun.cam.thinkure.ValtaBexApplication;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationSysClient {
	
	/**
	 * Path segments appended after getUserSysUrl(); each picks the report endpoint for one request
	 * method.
	 */
	private static final String USER_REPORT_BASEINFO = "report_base_info";
	private static final String USER_REPORT_RUNTIME_STAUTS = "report_runtime_status";
	private static final String USER_REPORT_EXCEPTION = "report_exception";
	
	private CloseableHttpClient mHttpClient = null;
	/**
	 * Two server hosts given to the constructor; getUserSysUrl and getUploadUrl add the scheme,
	 * port and path around the chosen entry.
	 */
	private String[] mOperationSysUrl = new String[2];
	/**
	 * Always 0 or 1, since only _ProcessResult changes it and it only toggles between the two; it
	 * selects the entry of mOperationSysUrl used for every URL.
	 */
	private int mUserUrlIndex = 0;
	/**
	 * Seconds; multiplied by 1000 where the RequestConfig is built, giving a 30000 ms socket and
	 * connection-pool timeout and a 10000 ms connect timeout.
	 */
	private final int HTTP_TIMEOUT = 30;
	private final int _HTTP_CONNECT_TIMEOUT = 10;
	private final String _TAG_ ="OperationSysClient";
	
	/**
	 * Filled by SaveWebRuntimeData and emptied by _construct_status_data; both hold the object's
	 * monitor, so a sample is never added between the copy and the clear.
	 */
	public List<TerminalRuntimeInfo> web_runtime_data;
	public List<TerminalVideoRuntimeInfo> video_runtime_data;
	/**
	 * Reports whose send returned nonzero, in the order they failed;
	 * RequestRuntimeStatus(TerminalStatusInfo) resends them before each new report.
	 */
	private List<RuntimeStatusReport> cache_data_list;
	
	public OperationSysClient(String url, String url2, InputStream key, String pass) throws Exception
	{
		 mOperationSysUrl[0] = url;
		 mOperationSysUrl[1] = url2;
	     mHttpClient = HttpClientHelper.CreateHttpClient(key, pass);
	     if(null == mHttpClient)
	    	 throw new Exception("http object create failed.\n");
	     
	     web_runtime_data= new ArrayList<TerminalRuntimeInfo>();
	     video_runtime_data = new ArrayList<TerminalVideoRuntimeInfo>();
	     cache_data_list = new ArrayList<RuntimeStatusReport>();
	    
	 }
	
	
	public synchronized void SaveWebRuntimeData( TerminalRuntimeInfo info)
	{
		web_runtime_data.add(info);
	}
	
	public synchronized void SaveVideoRuntimeData( TerminalVideoRuntimeInfo info)
	{
		video_runtime_data.add(info);
	}
	
	/**
	 * Snapshots both sample lists into a new report and then clears them, so each sample is sent
	 * at most once by this path. Example: 3 web samples and 1 video sample give a report holding 3
	 * and 1 entries, and both fields are empty afterwards.
	 */
	private synchronized RuntimeStatusReport _construct_status_data() 
	{
		 RuntimeStatusReport tmp = new RuntimeStatusReport();
		 List<TerminalRuntimeInfo> t1 = new ArrayList<TerminalRuntimeInfo>();
		 t1.addAll(web_runtime_data);
		 tmp.setWeb_runtime_data(t1);
		 
		 List<TerminalVideoRuntimeInfo> t2 = new ArrayList<TerminalVideoRuntimeInfo>();
		 t2.addAll(video_runtime_data);
	
		 tmp.setVideo_runtime_data(t2);

		 video_runtime_data.clear();
		 web_runtime_data.clear();
		 
		 return tmp;
	}
	
	/**
	 * Resends cached reports first, then posts a new report built from the drained samples plus
	 * info; the return value reflects only that new report.
	 */
	public int RequestRuntimeStatus(TerminalStatusInfo info )
	{
		 RuntimeStatusReport t= _construct_status_data();
		 t.setStatus_data(info);
		 
		 // The cache is copied and cleared before resending because the overload called below
		 // appends its own failures back into cache_data_list.
		 List<RuntimeStatusReport> l = new ArrayList<RuntimeStatusReport>();
		 l.addAll(cache_data_list);
		 cache_data_list.clear();
		 for(int i = 0; i < l.size(); i++)
		 {
			 // Stops at the first failure. Example: cache A,B,C; A succeeds, B fails, so the inner
			 // call re-caches B, then C is appended, leaving B,C in their old order without trying
			 // C.
			 if(RequestRuntimeStatus(l.get(i)) != 0)
			 {
				 cache_data_list.addAll(l.subList(i + 1, l.size()));
				 break;
			 }
		 }
		 l.clear();
		 
		 // Sent last, so if it fails too the overload caches it behind any older reports still
		 // waiting.
		 int re1 = RequestRuntimeStatus(t);
		 
		 return re1;
		
	}
	
	/**
	 * Posts the crash info as JSON. On a server result of 0 it appends the returned
	 * crash_data_path to data_file_destination, a caller-owned list that must not be null, for use
	 * as the destination of RequestUploadCrashDataFile.
	 */
	public int RequestReportCrash(TerminalCrashInfo info, List<String> data_file_destination)
	{
		int re = 0;
		
		String urlstring = getUserSysUrl() + "/"+ USER_REPORT_EXCEPTION;
		ValtaBexApplication.MyLog("mlog", "myu", "RequestReportCrash urlstring "+urlstring);
		 
        HttpPost request = new HttpPost(urlstring);
       
        CloseableHttpResponse response = null;
        HttpEntity http_entity= null;
        try {
        	ObjectMapper mapper = new ObjectMapper();
    		// NON_NULL leaves null fields out of the JSON entirely instead of sending them as
    		// null.
    		mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
    		String tmpString = mapper.writeValueAsString(info);
    		StringEntity entity = new StringEntity(tmpString, "utf-8");
    		ValtaBexApplication.MyLog("mlog", "myu", "RequestReportCrash entity "+tmpString);
        	request.setEntity(entity);  		  
        	
        	RequestConfig requestConfig = RequestConfig.custom()
        	        .setSocketTimeout(HTTP_TIMEOUT * 1000)
        	        .setConnectTimeout(_HTTP_CONNECT_TIMEOUT * 1000)
        	        .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000)
        	        .build();
        	request.setConfig(requestConfig);
       
        	request.addHeader("Content-Type", "application/json");
        	response = mHttpClient.execute(request);
        	
        	ValtaBexApplication.MyLog("mlog", "myu", "RequestReportCrash response.getStatusLine().getStatusCode() "+response.getStatusLine().getStatusCode());
        	
        	// Only exactly 200 counts as success here, while the file upload accepts any 2xx.
        	if( 200 != response.getStatusLine().getStatusCode())
        	{
        		ValtaBexApplication.MyLog("mlog", "myu", "RequestReportCrashX");
        		
        		re = -10;
        		
        		ValtaBexApplication.MyLog("mlog", "myu", "RequestReportCrashX1");
        		// Storing the entity in http_entity lets close() release its content stream in the
        		// finally block.
        		http_entity= response.getEntity();
        		ValtaBexApplication.MyLog("mlog", "myu", "RequestReportCrashX2");
        		String tmpResult = EntityUtils.toString(http_entity);
        		
        		ValtaBexApplication.MyLog("mlog", "myu", "RequestReportCrashX3 "+tmpResult.length() );
        		for(int i=0;i< tmpResult.length();i++)
        		{
        			ValtaBexApplication.MyLog("mlog", "myu", "RequestReportCrashX4"+tmpResult.charAt(i));
        		}
        		ValtaBexApplication.MyLog("mlog", "myu", "RequestReportCrashX JsonResult "+tmpResult);
        		Log.e("myu", "RequestReportCrashX JsonResult "+tmpResult);
        	}
        	else
        	{
        		ValtaBexApplication.MyLog("mlog", "myu", "RequestReportCrashY");
        		 http_entity= response.getEntity();
        		String JsonResult = EntityUtils.toString(http_entity) ;   
        		ValtaBexApplication.MyLog("mlog", "myu", "RequestReportCrash JsonResult "+JsonResult);
        		// A body that is not a JSON object, or that lacks an int "result", throws
        		// JSONException and yields -15.
        		JSONObject jsonObject=new JSONObject(JsonResult);
        		re = jsonObject.getInt("result");
        		if(re == 0)
        		{
        			data_file_destination.add(jsonObject.getString("crash_data_path"));
        		}
        	}
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace(); 
            re = -12;
        } catch (ClientProtocolException e1) { 
            e1.printStackTrace();
            re = -10;
        } catch (IOException e1) {
            e1.printStackTrace();   
            re = -14;
        }catch (JSONException e2) {
        	re = -15;
            e2.printStackTrace();
        }
        finally{
        	// Runs on success and after every caught exception; close() skips whichever of the
        	// three values is still null.
        	close(http_entity, request, response);
        }
        
        // Called after cleanup so that a -14 from this call moves the next request, not this one,
        // to the other host.
        _ProcessResult(re);
        ValtaBexApplication.MyLog("mlog", "myu", "RequestReportCrash re "+re);
		return re;
		
	}
	
	/**
	 * PUTs the raw bytes of crash_file to getUploadUrl()/destination. On a 2xx reply the body is
	 * never read and the result stays 0.
	 */
	public int RequestUploadCrashDataFile(String crash_file, String destination)
	{
		int re = 0;
		
		String urlstring = getUploadUrl()+ "/"+destination;
		ValtaBexApplication.MyLog("mlog", "myu", "RequestUploadCrashDataFile urlstring "+urlstring);
		 
        HttpPut request = new HttpPut(urlstring);
       
        CloseableHttpResponse response = null;
        HttpEntity http_entity= null;
        try {
        	File file = new File(crash_file);
        	FileEntity entity = new FileEntity(file, "binary/octet-stream");
        	request.setEntity(entity);  		  
        	
        	RequestConfig requestConfig = RequestConfig.custom()
        	        .setSocketTimeout(HTTP_TIMEOUT * 1000)
        	        .setConnectTimeout(_HTTP_CONNECT_TIMEOUT * 1000)
        	        .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000)
        	        .build();
        	request.setConfig(requestConfig);
       
        	response = mHttpClient.execute(request);
        	
        	ValtaBexApplication.MyLog("mlog", "myu", "RequestUploadCrashDataFile response.getStatusLine().getStatusCode() "+response.getStatusLine().getStatusCode());
        	
        	// Any status from 200 to 299 is success; anything else returns -10 after logging the
        	// body.
        	if( response.getStatusLine().getStatusCode() < 200 || response.getStatusLine().getStatusCode() >= 300)
        	{
        		re = -10;
        		
        		http_entity= response.getEntity();
        		String JsonResult = EntityUtils.toString(http_entity) ;   
        		ValtaBexApplication.MyLog("mlog", "myu", "RequestUploadCrashDataFileX  "+JsonResult.length() );
        		for(int i=0;i<JsonResult.length();i++)
        		{
        			ValtaBexApplication.MyLog("mlog", "myu", "RequestUploadCrashDataFileB"+JsonResult.charAt(i));
        		}
        		ValtaBexApplication.MyLog("mlog", "myu", "RequestUploadCrashDataFile JsonResult "+JsonResult);
        		Log.e("myu", "RequestUploadCrashDataFile JsonResult "+JsonResult);
        	}
        	
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace(); 
            re = -12;
        } catch (ClientProtocolException e1) { 
            e1.printStackTrace();
            re = -10;
        } catch (IOException e1) {
            e1.printStackTrace();   
            re = -14;
        }
        finally{
        	close(http_entity, request, response);
        }
        
        _ProcessResult(re);
        ValtaBexApplication.MyLog("mlog", "myu", "RequestUploadCrashDataFile re "+re);
		return re;
		
	}
	
	/**
	 * Posts a complete report. The logging below calls getStatus_data() and
	 * getTimestamp().toString(), so info must carry status data with a non-null timestamp or this
	 * throws before any request is made.
	 */
	public int RequestRuntimeStatus( RuntimeStatusReport info)
	{
		int re = 0;
		
		String urlstring = getUserSysUrl()+ "/"+ USER_REPORT_RUNTIME_STAUTS;
		ValtaBexApplication.MyLog("mlog", "myu", "RequestRuntimeStatus urlstring "+urlstring);
		ValtaBexApplication.MyLog("mlog", "myu", "RequestRuntimeStatus getCity "+info.getStatus_data().getCity());
		ValtaBexApplication.MyLog("mlog", "myu", "RequestRuntimeStatus getCountry "+info.getStatus_data().getCountry());
		ValtaBexApplication.MyLog("mlog", "myu", "RequestRuntimeStatus getExternal_ip "+info.getStatus_data().getExternal_ip());
		ValtaBexApplication.MyLog("mlog", "myu", "RequestRuntimeStatus getIsp "+info.getStatus_data().getIsp());
		ValtaBexApplication.MyLog("mlog", "myu", "RequestRuntimeStatus getLang "+info.getStatus_data().getLang());
		ValtaBexApplication.MyLog("mlog", "myu", "RequestRuntimeStatus getNetwork_type "+info.getStatus_data().getNetwork_type());
		ValtaBexApplication.MyLog("mlog", "myu", "RequestRuntimeStatus getProvince "+info.getStatus_data().getProvince());
		ValtaBexApplication.MyLog("mlog", "myu", "RequestRuntimeStatus getServer_list "+info.getStatus_data().getServer_list());
		ValtaBexApplication.MyLog("mlog", "myu", "RequestRuntimeStatus getSignal_strength "+info.getStatus_data().getSignal_strength());
		ValtaBexApplication.MyLog("mlog", "myu", "RequestRuntimeStatus getTerminal_key "+info.getStatus_data().getTerminal_key());
		ValtaBexApplication.MyLog("mlog", "myu", "RequestRuntimeStatus getTimezone "+info.getStatus_data().getTimezone());
		ValtaBexApplication.MyLog("mlog", "myu", "RequestRuntimeStatus getUser_id "+info.getStatus_data().getUser_id());
		ValtaBexApplication.MyLog("mlog", "myu", "RequestRuntimeStatus getLatitude "+info.getStatus_data().getLatitude());
		ValtaBexApplication.MyLog("mlog", "myu", "RequestRuntimeStatus getLongitude "+info.getStatus_data().getLongitude());
		ValtaBexApplication.MyLog("mlog", "myu", "RequestRuntimeStatus getMemory_available "+info.getStatus_data().getMemory_available());
		ValtaBexApplication.MyLog("mlog", "myu", "RequestRuntimeStatus getMemory_total "+info.getStatus_data().getMemory_total());
		ValtaBexApplication.MyLog("mlog", "myu", "RequestRuntimeStatus getStatus_id "+info.getStatus_data().getStatus_id());
		ValtaBexApplication.MyLog("mlog", "myu", "RequestRuntimeStatus getTimestamp "+info.getStatus_data().getTimestamp().toString());
		 
		
		
        HttpPost request = new HttpPost(urlstring);
       
        CloseableHttpResponse response = null;
        HttpEntity http_entity= null;
        try {
        	ObjectMapper mapper = new ObjectMapper();
    		mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
    		
    		String tmpString = mapper.writeValueAsString(info);
    		StringEntity entity = new StringEntity(tmpString, "utf-8");
    		ValtaBexApplication.MyLog("mlog", "myu", "RequestRuntimeStatus entity string: "+tmpString);
        	request.setEntity(entity);  		  
        	
        	RequestConfig requestConfig = RequestConfig.custom()
        	        .setSocketTimeout(HTTP_TIMEOUT * 1000)
        	        .setConnectTimeout(_HTTP_CONNECT_TIMEOUT * 1000)
        	        .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000)
        	        .build();
        	request.setConfig(requestConfig);
       
        	request.addHeader("Content-Type", "application/json");
        	response = mHttpClient.execute(request);
        	
        	
        	// A non-200 reply gives -10 without parsing; a 200 reply passes through the server's
        	// own "result" value, which may itself be nonzero.
        	if( 200 != response.getStatusLine().getStatusCode())
        	{
        		re = -10;
        		
        		http_entity= response.getEntity();
        		String JsonResult = EntityUtils.toString(http_entity) ;   
        		ValtaBexApplication.MyLog("mlog", "myu", "RequestRuntimeStatus JsonResult "+JsonResult);
        	}
        	else
        	{

        		 http_entity= response.getEntity();
        		String JsonResult = EntityUtils.toString(http_entity) ;   
        		ValtaBexApplication.MyLog("mlog", "myu", "RequestRuntimeStatus JsonResult "+JsonResult);
        		JSONObject jsonObject=new JSONObject(JsonResult);
        		re = jsonObject.getInt("result");
        	}
        	
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace(); 
            re = -12;
        } catch (ClientProtocolException e1) { 
            e1.printStackTrace();
            re = -10;
        } catch (IOException e1) {
            e1.printStackTrace();   
            re = -14;
        }catch (JSONException e2) {
        	re = -15;
            e2.printStackTrace();
        }
        finally{
        	close(http_entity, request, response);
        }
        
        // Any nonzero outcome caches the report for resending, whether it was a transport error, a
        // bad status, a parse failure or a nonzero server result.
        if(re != 0)
        {
        	cache_data_list.add(info);
        }
       
        _ProcessResult(re);
        ValtaBexApplication.MyLog("mlog", "myu", "RequestRuntimeStatus re "+re);
		return re;
	}
	
	/**
	 * Same request flow as the crash report, but the result is only returned and nothing is
	 * cached, so a failed base-info report is not resent by this class.
	 */
	public int RequestTerminalBaseInfo(TerminalBaseInfo info )
	{
		int re = 0;
		
		String urlstring = getUserSysUrl()+ "/"+ USER_REPORT_BASEINFO;
		ValtaBexApplication.MyLog("mlog", "myu", "RequestTerminalBaseInfo urlstring "+urlstring);
		 
        HttpPost request = new HttpPost(urlstring);
       
        CloseableHttpResponse response = null;
        HttpEntity http_entity= null;
        try {
        	ObjectMapper mapper = new ObjectMapper();
    		mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
    		String tmpString = mapper.writeValueAsString(info);
    		StringEntity entity = new StringEntity(tmpString, "utf-8");
    		ValtaBexApplication.MyLog("mlog", "myu", "RequestTerminalBaseInfo entity "+tmpString);
        	request.setEntity(entity);  		  
        	
        	RequestConfig requestConfig = RequestConfig.custom()
        	        .setSocketTimeout(HTTP_TIMEOUT * 1000)
        	        .setConnectTimeout(_HTTP_CONNECT_TIMEOUT * 1000)
        	        .setConnectionRequestTimeout(HTTP_TIMEOUT * 1000)
        	        .build();
        	request.setConfig(requestConfig);
       
        	request.addHeader("Content-Type", "application/json");
        	response = mHttpClient.execute(request);
        	
        	if( 200 != response.getStatusLine().getStatusCode())
        	{
        		re = -10;
        		
        		http_entity= response.getEntity();
        		String JsonResult = EntityUtils.toString(http_entity) ;   
        		ValtaBexApplication.MyLog("mlog", "myu", "RequestTerminalBaseInfo JsonResult "+JsonResult);
        	}
        	else
        	{
        		
        		 http_entity= response.getEntity();
        		String JsonResult = EntityUtils.toString(http_entity) ;   
        		ValtaBexApplication.MyLog("mlog", "myu", "RequestTerminalBaseInfo JsonResult "+JsonResult);
        		JSONObject jsonObject=new JSONObject(JsonResult);
        		re = jsonObject.getInt("result");
        	}
        	
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace(); 
            re = -12;
        } catch (ClientProtocolException e1) { 
            e1.printStackTrace();
            re = -10;
        } catch (IOException e1) {
            e1.printStackTrace();   
            re = -14;
        }catch (JSONException e2) {
        	re = -15;
            e2.printStackTrace();
        }
        finally{
        	close(http_entity, request, response);
        }
        
        _ProcessResult(re);
        return re;
		
	}
	
	/**
	 * Frees a request's resources in a fixed order: release the connection, close the entity
	 * content, then close the response. Each step is null-checked and its exceptions only printed,
	 * so cleanup never throws out of a finally block.
	 */
	private void close(HttpEntity entity, HttpRequestBase request,
			CloseableHttpResponse response) {
		if(null != request)
    		request.releaseConnection();
        
        if (entity != null) 
        {
        	try {
				// getContent declares IllegalStateException, which is caught separately from the
				// IOException that closing the stream may throw.
				entity.getContent().close();
			} catch (IllegalStateException e3) {
				e3.printStackTrace();
			} catch (IOException e3) {
				e3.printStackTrace();
			}
        }
        if(response != null)
        {
        	try {
				response.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
	}
	
	/**
	 * Rebuilt on each call from the current mUserUrlIndex, so a toggle in _ProcessResult takes
	 * effect on the very next request.
	 */
	public String getUserSysUrl()
	{
		return "http://"+mOperationSysUrl[mUserUrlIndex]+":8080/OperationSys/terminal";
	}
	
	public String getUploadUrl()
	{
		return "http://"+mOperationSysUrl[mUserUrlIndex]+":8080/crash_data";
	}
	
	
	/**
	 * Only -14 flips the server. Example: with index 0, a -14 sets it to 1 and a later -14 sets it
	 * back to 0; -10, -12, -15 and server results leave it unchanged.
	 */
	private void _ProcessResult(int re)
	{
		if(re == -14)  //链接失败
		{
			mUserUrlIndex = mUserUrlIndex == 0?1:0;
		}
	}

}
