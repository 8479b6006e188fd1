package com.ralnoria.cam_ctrl;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.protocol.HTTP;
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

public class CameraCtrlClient{

	private String 		mSecretKey;
	private MyCloseableHttpClient mHttpClient;
	
	private String mUserID;
	private String mUserPass;
	private String mCountry;

	class GetRFModuleListRequest{
		String cameraID;
		int offset;
		int count;

		String jsonResult;
		int result;
		int responseStatus;
		int status;
	}
	
	class GetRFModuleStatusRequest{
		String cameraID;
		long module_id;
		int count;

		String jsonResult;
		int result;
		int responseStatus;
		int status;
	}

	/**
	 * Posts a signed sync_linkage_context request for cam_id. Returns the server "result" (0 on
	 * success) or a negative local code: -10 net/HTTP, -11 or -13 signing, -12 encoding, -14 IO,
	 * -15 JSON.
	 */
	public int RequestSyncLinkageContext(String cam_id, int flag) {

		String urlstring = "";
		int tmpRetry = 3;
		int re;
		do{
			urlstring = getUserSysUrl() + "/camera_control/" + cam_id + "/" +"sync_linkage_context";
			ValtaBexApplication.MyLog("mlog","myu","RequestSyncLinkageContext urlstring "+ urlstring);
			ValtaBexApplication.MyLog("mlog","myu","RequestSyncLinkageContext dev_id "+ cam_id);
			ValtaBexApplication.MyLog("mlog","myu","RequestSyncLinkageContext flag "+ flag);

			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			Date d = new Date();
			params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
			params.add(new BasicNameValuePair("dev_id", cam_id));
			params.add(new BasicNameValuePair("flag", Integer.toString(flag)));

			// The signed message is cam_id, then flag, then the timestamp, joined with no
			// separator. For example, "c1", 2 and 1000 give "c121000". It uses the same Date as
			// the timestamp parameter, so the two values always match. Changing the order or the
			// fields here without matching the form fields would break the signature.
			String msg = cam_id + Integer.toString(flag) + Long.toString(d.getTime());
			re = -13;//net_signature_error
			String sig = "";
			try{ 
				// The key bytes come from the platform default charset. A signing failure returns
				// at once, with no retry and no _ProcessResult call.
				sig = _compute_signature(msg, mSecretKey.getBytes()); 
			}catch(InvalidKeyException e){ 
				return re;
			}catch(NoSuchAlgorithmException e){
				return -11;//net_signature_error
			}

			params.add(new BasicNameValuePair("signature", sig));

			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				request.setEntity(entity);

				// Timeouts are 10 s to connect, 30 s between socket reads, and 30 s to get a
				// pooled connection.
				RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
				request.setConfig(requestConfig);

				// A failed execute gets one immediate second attempt inside the same pass. An
				// IOException from that second attempt falls through to the outer handler as -14,
				// or -10 for a ClientProtocolException. The outer loop may then retry again, so
				// one pass can send the request twice.
				try{
					response = mHttpClient.execute(request);
				}catch(IOException e){
        			ValtaBexApplication.MyLog("e","myu","retry Request");
					response = mHttpClient.execute(request);
				}

				// On a non-200 status the body is still read and logged. The result is -10 no
				// matter what the body says.
				if(HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
					re = -10;//net_error
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog","myu","RequestSyncLinkageContext JsonResult "+ JsonResult);
				} else {
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog","myu","RequestSyncLinkageContext JsonResult "+ JsonResult);
					JSONObject jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
				}

			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
				re = -12;//net_urlencode_error
			}catch(ClientProtocolException e){
				e.printStackTrace();
				re = -10;//net_error
			}catch(IOException e) {
				e.printStackTrace();
				re = -14;//net_io_error
			}catch(JSONException e) {
				e.printStackTrace();
				re = -15;//net_json_error
			}
			finally{
				// This runs on every path, including exceptions, so each retry pass releases its
				// entity and response before the next request.
				close(http_entity, request, response);
			}

			// Every pass reports its code here, including the intermediate codes that lead to a
			// retry.
			_ProcessResult(re);
			tmpRetry--;
			// These codes trigger a fresh login with the stored credentials. If the login returns
			// 0, tmpRetry goes back to 3 and the loop restarts. As long as the server keeps
			// returning these codes and the login keeps succeeding, the loop keeps going. If the
			// login fails, tmpRetry stays at 2, and since these codes are in neither retry list,
			// the loop exits with this code.
			if(re == -1113 || re == -1114 || re == -1116 || re == -1117)
			{
				try
				{
					Thread.sleep(1000);//1秒后重试
				}catch(Exception e){

				}

				int retValueLogin = RequestLogin(mUserID,mUserPass,mCountry);
				if(retValueLogin == 0)
				{
					tmpRetry = 3;//重新登录成功,再重试3次返回数据
				}
			}
		}while(tmpRetry == 3 || (tmpRetry >= 0 && ( re == -10 || re == -14 || re == -15 )) || 
				( tmpRetry >= 2  &&(
										re == -1111 || re == -1112 || re == -1118 || 
										re == -1120 || re == -1122 || re == -1123 || 
										re == -1124 || re == -1127 || re == -1128 || 
										re == -1132 || re == -1133 || re == -1141 || 
										re == -1142 || re == -1146
					)));

		return re;
	}

	/**
	 * Same signed POST and retry rules as RequestSyncLinkageContext. The value is sent as
	 * "format", and flag is signed in the same position.
	 */
	public int RequestSetVideoCodeFormat(String cam_id, int flag) {

		String urlstring = "";
		int tmpRetry = 3;
		int re;
		do{
			urlstring = getUserSysUrl() + "/camera_control/" + cam_id + "/" +"set_video_code_format";
			ValtaBexApplication.MyLog("mlog","myu","RequestSetVideoCodeFormat urlstring "+ urlstring);
			ValtaBexApplication.MyLog("mlog","myu","RequestSetVideoCodeFormat dev_id "+ cam_id);
			ValtaBexApplication.MyLog("mlog","myu","RequestSetVideoCodeFormat format "+ flag);

			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			Date d = new Date();
			params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
			params.add(new BasicNameValuePair("dev_id", cam_id));
			params.add(new BasicNameValuePair("format", Integer.toString(flag)));

			// Signed as cam_id, format, then timestamp, with no separators.
			String msg = cam_id + Integer.toString(flag) + Long.toString(d.getTime());
			re = -13;//net_signature_error
			String sig = "";
			try{ 
				sig = _compute_signature(msg, mSecretKey.getBytes()); 
			}catch(InvalidKeyException e){ 
				return re;
			}catch(NoSuchAlgorithmException e){
				return -11;//net_signature_error
			}

			params.add(new BasicNameValuePair("signature", sig));

			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				request.setEntity(entity);

				RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
				request.setConfig(requestConfig);

				try{
					response = mHttpClient.execute(request);
				}catch(IOException e){
        			ValtaBexApplication.MyLog("e","myu","retry Request");
					response = mHttpClient.execute(request);
				}

				if(HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
					re = -10;//net_error
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog","myu","RequestSetVideoCodeFormat JsonResult "+ JsonResult);
				} else {
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog","myu","RequestSetVideoCodeFormat JsonResult "+ JsonResult);
					JSONObject jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
				}

			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
				re = -12;//net_urlencode_error
			}catch(ClientProtocolException e){
				e.printStackTrace();
				re = -10;//net_error
			}catch(IOException e) {
				e.printStackTrace();
				re = -14;//net_io_error
			}catch(JSONException e) {
				e.printStackTrace();
				re = -15;//net_json_error
			}
			finally{
				close(http_entity, request, response);
			}

			_ProcessResult(re);
			tmpRetry--;
			if(re == -1113 || re == -1114 || re == -1116 || re == -1117)
			{
				try
				{
					Thread.sleep(1000);//1秒后重试
				}catch(Exception e){

				}

				int retValueLogin = RequestLogin(mUserID,mUserPass,mCountry);
				if(retValueLogin == 0)
				{
					tmpRetry = 3;//重新登录成功,再重试3次返回数据
				}
			}
		}while(tmpRetry == 3 || (tmpRetry >= 0 && ( re == -10 || re == -14 || re == -15 )) || 
				( tmpRetry >= 2  &&(
										re == -1111 || re == -1112 || re == -1118 || 
										re == -1120 || re == -1122 || re == -1123 || 
										re == -1124 || re == -1127 || re == -1128 || 
										re == -1132 || re == -1133 || re == -1141 || 
										re == -1142 || re == -1146
					)));

		return re;
	}

	/**
	 * Signed POST to delete_linkage_configure. cam_id goes only in the form body, not in the path,
	 * unlike the other camera_control calls.
	 */
	public int RequestDelLinkageConfigure(String cam_id, long index) {

		String urlstring = "";
		int tmpRetry = 3;
		int re;
		do{
			urlstring = getUserSysUrl() + "/camera_control/delete_linkage_configure";
			ValtaBexApplication.MyLog("mlog","myu","RequestDelLinkageConfigure urlstring "+ urlstring);
			ValtaBexApplication.MyLog("mlog","myu","RequestDelLinkageConfigure index "+ index);

			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			Date d = new Date();
			params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime())));
			params.add(new BasicNameValuePair("dev_id", cam_id));
			params.add(new BasicNameValuePair("index", Long.toString(index)));

			// Signed as cam_id, index, then timestamp. index is a long, so the whole value is
			// included, e.g. "c1" + 42 + 1000 gives "c1421000".
			String msg = cam_id + Long.toString(index) + Long.toString(d.getTime());
			re = -13;//net_signature_error
			String sig = "";
			try{ 
				sig = _compute_signature(msg, mSecretKey.getBytes()); 
			}catch(InvalidKeyException e){ 
				return re;
			}catch(NoSuchAlgorithmException e){
				return -11;//net_signature_error
			}

			params.add(new BasicNameValuePair("signature", sig));

			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				request.setEntity(entity);

				RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
				request.setConfig(requestConfig);

				try{
					response = mHttpClient.execute(request);
				}catch(IOException e){
        			ValtaBexApplication.MyLog("e","myu","retry Request");
					response = mHttpClient.execute(request);
				}

				if(HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
					re = -10;//net_error
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog","myu","RequestDelLinkageConfigure JsonResult "+ JsonResult);
				} else {
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog","myu","RequestDelLinkageConfigure JsonResult "+ JsonResult);
					JSONObject jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
				}

			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
				re = -12;//net_urlencode_error
			}catch(ClientProtocolException e){
				e.printStackTrace();
				re = -10;//net_error
			}catch(IOException e) {
				e.printStackTrace();
				re = -14;//net_io_error
			}catch(JSONException e) {
				e.printStackTrace();
				re = -15;//net_json_error
			}
			finally{
				close(http_entity, request, response);
			}

			_ProcessResult(re);
			tmpRetry--;
			if(re == -1113 || re == -1114 || re == -1116 || re == -1117)
			{
				try
				{
					Thread.sleep(1000);//1秒后重试
				}catch(Exception e){

				}

				int retValueLogin = RequestLogin(mUserID,mUserPass,mCountry);
				if(retValueLogin == 0)
				{
					tmpRetry = 3;//重新登录成功,再重试3次返回数据
				}
			}
		}while(tmpRetry == 3 || (tmpRetry >= 0 && ( re == -10 || re == -14 || re == -15 )) || 
				( tmpRetry >= 2  &&(
										re == -1111 || re == -1112 || re == -1118 || 
										re == -1120 || re == -1122 || re == -1123 || 
										re == -1124 || re == -1127 || re == -1128 || 
										re == -1132 || re == -1133 || re == -1141 || 
										re == -1142 || re == -1146
					)));

		return re;
	}

	/**
	 * Unsigned GET of the full ISP list, filtered locally by net_id. On a match it appends two
	 * entries to listResult, the zh name then the en name. The list is appended to, not cleared.
	 * With no match the result is still 0 and nothing is added.
	 */
	public int RequestGetISPInfo(String net_id, List<String> listResult) {

		String urlstring = "";
		int tmpRetry = 3;
		// Starts at -13 but is always overwritten inside the pass.
		int re = -13;//net_signature_error
		do{
			urlstring = getUserSysUrl() + "/get_isp_info";
			// The isp_id query text appears only in this log line. The request URL carries no
			// parameters.
			ValtaBexApplication.MyLog("mlog","myu","RequestGetISPInfo urlstring "+ urlstring + "?isp_id="+net_id);

			HttpGet request = new HttpGet(urlstring);
			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
			try {
				RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
				request.setConfig(requestConfig);

				response = mHttpClient.execute(request);
				if(HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
					re = -10;//net_error
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog","myu","RequestGetISPInfo JsonResult "+ JsonResult);
				} else {
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog","myu","RequestGetISPInfo JsonResult "+ JsonResult);
					JSONObject jsonO = new JSONObject(JsonResult);
					re = jsonO.getInt("result");
					// The isp_list is read only when result is 0. A missing key or field raises
					// JSONException and gives -15, which is retried.
					if(re == 0)
					{
						JSONArray arr = jsonO.getJSONArray("isp_list");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject tmp = arr.getJSONObject(i);

							String stringISPID = tmp.getString("isp_id");
							if(stringISPID.equals(net_id))
							{
								String ispData = tmp.getString("isp_name");
								// isp_name holds a JSON string that is parsed again to get the
								// "zh" and "en" fields. A non-JSON value gives -15.
								JSONObject jsoniSPData = new JSONObject(ispData);
	
								String stringISPNameZH = jsoniSPData.getString("zh");
								String stringISPNameEN = jsoniSPData.getString("en");
	
								listResult.add(stringISPNameZH);
								listResult.add(stringISPNameEN);
								
								ValtaBexApplication.MyLog("mlog","myu","RequestGetISPInfo stringISPName  " + stringISPNameZH + " " + stringISPNameEN);
	
								// Only the first entry with the matching isp_id is used.
								break;
							}
						}
					}
				}
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
				re = -12;//net_urlencode_error
			}catch(ClientProtocolException e){
				e.printStackTrace();
				re = -10;//net_error
			}catch(IOException e) {
				e.printStackTrace();
				re = -14;//net_io_error
			}catch(JSONException e) {
				e.printStackTrace();
				re = -15;//net_json_error
			}
			finally{
				close(http_entity, request, response);
			}

			_ProcessResult(re);
			tmpRetry--;
			if(re == -1113 || re == -1114 || re == -1116 || re == -1117)
			{
				try
				{
					Thread.sleep(1000);//1秒后重试
				}catch(Exception e){

				}

				int retValueLogin = RequestLogin(mUserID,mUserPass,mCountry);
				if(retValueLogin == 0)
				{
					tmpRetry = 3;//重新登录成功,再重试3次返回数据
				}
			}
		}while(tmpRetry == 3 || (tmpRetry >= 0 && ( re == -10 || re == -14 || re == -15 )) || 
				( tmpRetry >= 2  &&(
										re == -1111 || re == -1112 || re == -1118 || 
										re == -1120 || re == -1122 || re == -1123 || 
										re == -1124 || re == -1127 || re == -1128 || 
										re == -1132 || re == -1133 || re == -1141 || 
										re == -1142 || re == -1146
					)));

		return re;
	}

	/**
	 * Unsigned GET of the modules of dev_id. It appends one DevModuleFromCloud per module_list
	 * entry and never clears listResult. If JSON parsing fails partway, the entries already added
	 * stay in the list, and a retry pass appends again.
	 */
	public int RequestGetDevModuleFromCloud(String dev_id, List<DevModuleFromCloud> listResult) {

		String urlstring = "";
		int tmpRetry = 3;
		int re = -13;//net_signature_error
		do{
			urlstring = getUserSysUrl() + "/camera_control/" + dev_id + "/" +"get_dev_module_from_cloud";
			ValtaBexApplication.MyLog("mlog","myu","RequestGetDevModuleFromCloud urlstring "+ urlstring + "?dev_id="+dev_id);

			HttpGet request = new HttpGet(urlstring);
			CloseableHttpResponse response = null;
			HttpEntity http_entity = null;
			try {
				RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(30000).setConnectTimeout(10000).setConnectionRequestTimeout(30000).build();
				request.setConfig(requestConfig);

				response = mHttpClient.execute(request);
				if(HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
					re = -10;//net_error
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog","myu","RequestGetDevModuleFromCloud JsonResult "+ JsonResult);
				} else {
					http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog","myu","RequestGetDevModuleFromCloud JsonResult "+ JsonResult);
					JSONObject jsonO = new JSONObject(JsonResult);
					re = jsonO.getInt("result");
					if(re == 0)
					{
						JSONArray arr = jsonO.getJSONArray("module_list");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject tmp = arr.getJSONObject(i);

							DevModuleFromCloud tmpData = new DevModuleFromCloud();
							// deviceID comes from the argument, not the response.
							tmpData.deviceID = dev_id;
							// module_id and module_exception_flag are required. A missing one
							// raises JSONException, which gives -15.
							tmpData.moduleID = tmp.getLong("module_id");
							tmpData.exceptionFlag = tmp.getInt("module_exception_flag");
							// The optional module_jq_type defaults to 0 when it is missing or JSON
							// null.
							tmpData.jqType = 0;
							if(!tmp.isNull("module_jq_type"))
							{
								tmpData.jqType = tmp.getInt("module_jq_type");
							}
							// The optional module_jq_other defaults to the empty string when it is
							// missing or JSON null.
							tmpData.jqOther = "";
							if(!tmp.isNull("module_jq_other"))
							{
								tmpData.jqOther = tmp.getString("module_jq_other");
							}

							listResult.add(tmpData);
						}
					}
				}
			}catch(UnsupportedEncodingException e){
				e.printStackTrace();
				re = -12;//net_urlencode_error
			}catch(ClientProtocolException e){
				e.printStackTrace();
				re = -10;//net_error
			}catch(IOException e) {
				e.printStackTrace();
				re = -14;//net_io_error
			}catch(JSONException e) {
				e.printStackTrace();
				re = -15;//net_json_error
			}
			finally{
				close(http_entity, request, response);
			}

			_ProcessResult(re);
			tmpRetry--;
			if(re == -1113 || re == -1114 || re == -1116 || re == -1117)
			{
				try
				{
					Thread.sleep(1000);//1秒后重试
				}catch(Exception e){

				}

				int retValueLogin = RequestLogin(mUserID,mUserPass,mCountry);
				if(retValueLogin == 0)
				{
					tmpRetry = 3;//重新登录成功,再重试3次返回数据
				}
			}
		}while(tmpRetry == 3 || (tmpRetry >= 0 && ( re == -10 || re == -14 || re == -15 )) || 
				( tmpRetry >= 2  &&(
										re == -1111 || re == -1112 || re == -1118 || 
										re == -1120 || re == -1122 || re == -1123 || 
										re == -1124 || re == -1127 || re == -1128 || 
										re == -1132 || re == -1133 || re == -1141 || 
										re == -1142 || re == -1146
					)));

		return re;
	}

}
