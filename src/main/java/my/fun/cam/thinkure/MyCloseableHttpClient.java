/*
 * Wraps a CloseableHttpClient so that each execute call also records a runtime entry with the
 * last-login user, terminal key, start time, URL, HTTP code, a result code and elapsed
 * milliseconds. A 200 response body is buffered so its JSON result field can be read here while
 * the caller still gets a readable entity. The entry is saved through the operation-system client
 * before any caught protocol or I/O exception is rethrown, so failed requests are recorded too.
 */
package my.fun.cam.thinkure;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpUriRequest;
import ch.boye.httpclientandroidlib.entity.BufferedHttpEntity;
import ch.boye.httpclientandroidlib.impl.client.CloseableHttpClient;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.ralnoria.operation_sys_client.TerminalRuntimeInfo;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class  MyCloseableHttpClient 
{
	CloseableHttpClient httpClient = null;
	
	public MyCloseableHttpClient(CloseableHttpClient _httpClient)
	{
		httpClient = _httpClient;
	}
	
	public CloseableHttpResponse execute(final HttpUriRequest request)
			throws IOException, ClientProtocolException 
	{
		 CloseableHttpResponse tmpRsp = null;
		 org.apache.http.client.ClientProtocolException tmpExceptionC = null;
		 IOException tmpExceptionIO = null;
		 
		 
		 Date tmpDate = new Date();
		 String tmpURL = request.getURI().toString();
		 ValtaBexApplication.MyLog("mlog", "myu", "MyExecute tmpDate " + tmpDate.toString() );
		 ValtaBexApplication.MyLog("mlog", "myu", "MyExecute tmpURL " + tmpURL );
		 TerminalRuntimeInfo tmpInfo = new TerminalRuntimeInfo();
		 ValtaBexApplication.MyLog("mlog", "myu", "DebugHandlingService handler x run 3" );
		 
			StringBuffer username = new StringBuffer();
			AccountLoginActivity.ReadLastLoginCC(username);
			String account = new String(username);
		 tmpInfo.setUser_id(account);
		 tmpInfo.setStatus_id(0);
		 tmpInfo.setHttp_code(0);
		 tmpInfo.setHttp_response("");
		 tmpInfo.setReq_result(0);
		 tmpInfo.setResponse_time(0L);
		 tmpInfo.setTerminal_key(ValtaBexApplication.getLocaldeviceId(ValtaBexApplication.mContext));
		 tmpInfo.setTimestamp(tmpDate);
		 tmpInfo.setUrl(tmpURL);
		 
		 try
		 {
			  tmpRsp = httpClient.execute(request);
			
			  ValtaBexApplication.MyLog("mlog", "myu", "MyExecute  tmpRsp.getStatusLine().getStatusCode() " + tmpRsp.getStatusLine().getStatusCode() );
			  // Only 200 responses are inspected. Any other status leaves req_result at 0 and
			  // shows up only through http_code.
			  if (200 == tmpRsp.getStatusLine().getStatusCode())
			  {
				  HttpEntity http_entity = tmpRsp.getEntity();
			      // Buffering lets EntityUtils.toString consume the body while setEntity puts back
			      // a copy the caller can read again. This happens before parsing, so even a JSON
			      // failure returns a readable response.
			      BufferedHttpEntity newEntity = new BufferedHttpEntity(http_entity);
			      String JsonResult = EntityUtils.toString(newEntity);
			      tmpRsp.setEntity(newEntity);
			      ValtaBexApplication.MyLog("mlog", "myu", "MyExecute  JsonResult " + JsonResult );
			      JSONObject jsonObject = new JSONObject(JsonResult);

			      if( !jsonObject.isNull("result") )
				  {
					 int re = jsonObject.getInt("result");
					 tmpInfo.setReq_result(re);
					 ValtaBexApplication.MyLog("mlog", "myu", "MyExecute  re " + re );
					 // A non-zero result keeps the whole body in the entry, while a result of 0
					 // leaves the empty string.
					 if( re != 0 )
					 {
						 tmpInfo.setHttp_response(JsonResult);
					 }
				  }
			     
			  }
		 }
		 catch(org.apache.http.client.ClientProtocolException e)
		 {
			 // Result codes tell failures apart: -10 for this protocol exception and -14 for other
			 // I/O errors, and both are rethrown after saving.
			 tmpInfo.setReq_result(-10);
			 tmpExceptionC = e;
		 }
		 catch(IOException e)
		 {
			 tmpInfo.setReq_result(-14);
			 tmpExceptionIO = e;
		 }
		 catch(JSONException e)
		 {
			 // Parse failures are not rethrown and the response is still returned. Outside
			 // validate-code URLs they are marked -15.
			 ValtaBexApplication.MyLog("mlog", "myu", "MyExecute JSONException");
			 if( !tmpURL.contains("get_validate_code") ) //验证码的请求的回应不是JasonObject 
			 {
				tmpInfo.setReq_result(-15);
			 }
		 }
		 
		 if( tmpRsp != null )
		 {
			 tmpInfo.setHttp_code(tmpRsp.getStatusLine().getStatusCode());
		 }
		 
		 Date tmpDateEnd = new Date();
		 // Elapsed wall time in milliseconds, including body buffering. For example, a start at
		 // 1000 and an end at 1350 records 350.
		 long responseTime = tmpDateEnd.getTime() - tmpDate.getTime();
		 tmpInfo.setResponse_time(responseTime);
		 
		 // The entry is saved only when CheckOperationSysClient leaves a client available.
		 ValtaBexApplication.CheckOperationSysClient( ValtaBexApplication.mContext );
		 if( ValtaBexApplication.mOperationSysClient != null )
		 {
			 ValtaBexApplication.mOperationSysClient.SaveWebRuntimeData(tmpInfo);
		 }
		  
		 if( tmpExceptionC != null )
		 {
			 throw  tmpExceptionC;
		 }
		 else
			 if( tmpExceptionIO != null )
			 {
				 // On an I/O failure, any response is closed before rethrowing, and a failure
				 // while closing is ignored.
				 if( tmpRsp != null )
				 {
					 try
					 {
						 tmpRsp.close();
					 }
					 catch(IOException e)
					 {
					 }
				 }
				 throw  tmpExceptionIO;
			 }
	 
	     return tmpRsp;
	}
}
