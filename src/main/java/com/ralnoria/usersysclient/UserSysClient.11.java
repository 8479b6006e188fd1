package com.ralnoria.usersysclient;
import android.util.Base64;

import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import my.fun.cam.thinkure.MyCloseableHttpClient;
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
import org.json.JSONException;
import org.json.JSONObject;

public class UserSysClient {

	private MyHttpClient mHttpClient;

	MyCloseableHttpClient mHttpClientGet;
	private HttpRequestBase mCurrentRequest;

	private List<UserDetail> m_SharedUserList;
	private String mUserID;
	private String mUserPass;

	private String mPhoneKey;
	private String mCountry;
	
	private String[] mUserSysUrl;

	private int mUserUrlIndex;
	
	/**
	 * 设备交换
	 * @param dev_src_id
	 * 			源id
	 * @param dev_dst_id
	 * 			目的id
	 * @param dev_key
	 *			对应设备的key
	 * @return			
	 *			服务器返回的result，或本地错误码
	 */
	public int RequestExChangeDevice(String dev_src_id, String dev_dst_id, String dev_key) {
		int tmpRetry = 3;
		int re = 0;
	
		// 网络或解析错误时最多重试3次，部分服务器错误只重试1次；会话失效时重新登录后重新计数
		do{
			String urlstring = getUserSysUrl() + "/req_exchange_device.do";
	
			HttpPost request = new HttpPost(urlstring);
			// 设置参数
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			
			params.add(new BasicNameValuePair("dev_src_id", dev_src_id));
			params.add(new BasicNameValuePair("dev_dst_id", dev_dst_id));
			params.add(new BasicNameValuePair("dev_key", dev_key));
	
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						"UTF-8");
				request.setEntity(entity);
	
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, 30*1000);
				HttpConnectionParams.setSoTimeout(http_params, 30*1000);
				request.setParams(http_params);
	
				HttpResponse response = null;
				mCurrentRequest = request;
				// retry
				try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
	
				if (200 != response.getStatusLine().getStatusCode())
					re = -10;
				else {
					String JsonResult = EntityUtils.toString(response.getEntity());
	
					JSONObject jsonObject = new JSONObject(JsonResult);
	
					re = jsonObject.getInt("result");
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
			}
			_ProcessResult(re);
			tmpRetry--;
			if(-113==re || -114==re) {
				try {
					Thread.sleep(1000);
				} catch (Exception e2) {
				}
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(0==retValueLogin || -129 == retValueLogin) {
					tmpRetry = 3;
				}
			}
		}while(3 == tmpRetry || (tmpRetry >= 0&&((-10 == re)||(-14==re)||(-15 == re)))
				|| (tmpRetry >= 2&&((-102 == re)||(-105 == re)||(-106 == re)||(-107 == re)||(-116 == re)||(-118 == re)||(-121 == re)||(-123 == re)||(-124 == re)||(-125 == re)||(-128 == re)||(-130 == re)||(-131 == re)||(-132 == re)||(-137 == re))));
	
		return re;
	}

    public int RequestQueryUserCountry(List<CountryInfo> output) {
	
		int tmpRetry = 3;
		int re = 0;
		
		do{
			String urlstring = getUserSysUrl() + "/get_user_country_code.do";
			ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryUserCountry urlstring " + urlstring);
			HttpPost request = new HttpPost(urlstring);
		
			try {
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, 30*1000);
				HttpConnectionParams.setSoTimeout(http_params, 30*1000);
				request.setParams(http_params);
				
				HttpResponse response = null;
				mCurrentRequest = request;
				// retry
				try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
		
				if (200 != response.getStatusLine().getStatusCode()) {
					re = -10;
					HttpEntity http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryUserCountry JsonResult " + JsonResult);
				} else {
					HttpEntity http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryUserCountry JsonResult " + JsonResult);
						
					JSONObject jsonObject;
					jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
						
					if(re == 0) {
						CountryInfo info = new CountryInfo();
						JSONObject tmpInfo = (JSONObject)jsonObject.get("info");
						info.setCountryCode(tmpInfo.getString("countryCode"));
						info.setCountryName(tmpInfo.getString("countryName"));
						output.add(info);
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
			}
			_ProcessResult(re);
			tmpRetry--;
			if(-113==re || -114==re) {
				try {
					Thread.sleep(1000);
				} catch (Exception e2) {
				}
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(0==retValueLogin || -129 == retValueLogin) {
					tmpRetry = 3;
				}
			}
		}while(3 == tmpRetry || (tmpRetry >= 0&&((-10 == re)||(-14==re)||(-15 == re)))
				|| (tmpRetry >= 2&&((-102 == re)||(-105 == re)||(-106 == re)||(-107 == re)||(-116 == re)||(-118 == re)||(-121 == re)||(-123 == re)||(-124 == re)||(-125 == re)||(-128 == re)||(-130 == re)||(-131 == re)||(-132 == re)||(-137 == re))));
	
		return re;
	}

	public int RequestSetUserCountry(String code) {
	
		int tmpRetry = 3;
		int re = 0;
	
		do{
			String urlstring = getUserSysUrl() + "/set_user_country_code.do";
			ValtaBexApplication.MyLog("mlog", "myu", "RequestSetUserCountry urlstring " + urlstring + " " + code);
			HttpPost request = new HttpPost(urlstring);

			// 设置参数
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				
			params.add(new BasicNameValuePair("countrycode", code));
		
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						"UTF-8");
				request.setEntity(entity);
				
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, 30*1000);
				HttpConnectionParams.setSoTimeout(http_params, 30*1000);
				request.setParams(http_params);
				
				HttpResponse response = null;
				mCurrentRequest = request;
				// retry
				try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
		
				if (200 != response.getStatusLine().getStatusCode()) {
					re = -10;
					String JsonResult = EntityUtils.toString(response.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu", "RequestSetUserCountry JsonResult " + JsonResult);
				} else {
					String JsonResult = EntityUtils.toString(response.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu", "RequestSetUserCountry JsonResult " + JsonResult);
					JSONObject jsonObject;
					jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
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
			}
			_ProcessResult(re);
			tmpRetry--;

			if(-113==re || -114==re) {
				try {
					Thread.sleep(1000);
				} catch (Exception e2) {
				}
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(0==retValueLogin || -129 == retValueLogin) {
					tmpRetry = 3;
				}
			}
		}while(3 == tmpRetry || (tmpRetry >= 0&&((-10 == re)||(-14==re)||(-15 == re)))
				|| (tmpRetry >= 2&&((-102 == re)||(-105 == re)||(-106 == re)||(-107 == re)||(-116 == re)||(-118 == re)||(-121 == re)||(-123 == re)||(-124 == re)||(-125 == re)||(-128 == re)||(-130 == re)||(-131 == re)||(-132 == re)||(-137 == re))));
	
		return re;
	}

	public int RequestDeleteSystemMessage(long msg_id) {	
		int tmpRetry = 3;
		int re = 0;
	
		do{
			String urlstring = getUserSysUrl() + "/user_del_system_msg.do";
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteSystemMessage urlstring " + urlstring);
			HttpPost request = new HttpPost(urlstring);
			
			// 设置参数
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			
			params.add(new BasicNameValuePair("msg_id", String.valueOf(msg_id)));
			
		
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,
						"UTF-8");
				request.setEntity(entity);
				
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, 30*1000);
				HttpConnectionParams.setSoTimeout(http_params, 30*1000);
				request.setParams(http_params);
				
				HttpResponse response = null;
				mCurrentRequest = request;
				// retry
				try {
					response = mHttpClient.MyExecute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
		
				if (200 != response.getStatusLine().getStatusCode()) {
					re = -10;
					HttpEntity http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteSystemMessage JsonResult " + JsonResult);
				} else {
					HttpEntity http_entity = response.getEntity();
					String JsonResult = EntityUtils.toString(http_entity);
					ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteSystemMessage JsonResult " + JsonResult);
					JSONObject jsonObject;
					jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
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
			}
			_ProcessResult(re);
			tmpRetry--;

			if(-113==re || -114==re) {
				try {
					Thread.sleep(1000);
				} catch (Exception e2) {
				}
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(0==retValueLogin || -129 == retValueLogin) {
					tmpRetry = 3;
				}
			}
		}while(3 == tmpRetry || (tmpRetry >= 0&&((-10 == re)||(-14==re)||(-15 == re)))
				|| (tmpRetry >= 2&&((-102 == re)||(-105 == re)||(-106 == re)||(-107 == re)||(-116 == re)||(-118 == re)||(-121 == re)||(-123 == re)||(-124 == re)||(-125 == re)||(-128 == re)||(-130 == re)||(-131 == re)||(-132 == re)||(-137 == re))));
	
		return re;
	}

	public int CheckDeviceStorageContext(String device_id, ArrayList<String> tmpResult) {
	
		int tmpRetry = 3;
		int re = 0;
	
		do{
			String urlstring = getCloudStorageUrl() + "/check_device_storage_context?device_id=" + device_id;
			ValtaBexApplication.MyLog("mlog", "myu", "CheckDeviceStorageContext urlstring " + urlstring);
			HttpGet request = new HttpGet(urlstring);
		
			
			try {
				RequestConfig requestConfig = RequestConfig.custom()  
					    .setSocketTimeout(30*1000)  
					    .setConnectTimeout(30*1000)  
					    .setConnectionRequestTimeout(30*1000) 
					    .build();  
					request.setConfig(requestConfig);
										
				CloseableHttpResponse response = null;
				// retry
				try {
					response = mHttpClientGet.execute(request);
				} catch (IOException e) {
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClientGet.execute(request);
				}
		
				if (200 != response.getStatusLine().getStatusCode()) {
					re = -10;
					String JsonResult = ch.boye.httpclientandroidlib.util.EntityUtils.toString(response.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu", "CheckDeviceStorageContext JsonResult " + JsonResult);
				} else {
					String JsonResult = ch.boye.httpclientandroidlib.util.EntityUtils.toString(response.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu", "CheckDeviceStorageContext JsonResult " + JsonResult);
					
					tmpResult.add(JsonResult);
						
					JSONObject jsonObject;
					jsonObject = new JSONObject(JsonResult);
					
					re = jsonObject.getInt("result");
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
			}
			_ProcessResult(re);
			tmpRetry--;
			if(-113==re || -114==re) {
				try {
					Thread.sleep(1000);
				} catch (Exception e2) {
				}
				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(0==retValueLogin || -129 == retValueLogin) {
					tmpRetry = 3;
				}
			}
		}while(3 == tmpRetry || (tmpRetry >= 0&&((-10 == re)||(-14==re)||(-15 == re)))
				|| (tmpRetry >= 2&&((-102 == re)||(-105 == re)||(-106 == re)||(-107 == re)||(-116 == re)||(-118 == re)||(-121 == re)||(-123 == re)||(-124 == re)||(-125 == re)||(-128 == re)||(-130 == re)||(-131 == re)||(-132 == re)||(-137 == re))));
	
		return re;
	}

	private void _ProcessResult(int re) {
		// 网络错误时切换到另一个服务器地址
		if((-14 == re)) {
			mUserUrlIndex = (0 == mUserUrlIndex)? 1:0;
		}
	}
	
	private String _compute_string_md5(String validate_answer) {
		String re = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(validate_answer.getBytes(), 0, validate_answer.length());
			
			re = new String(Base64.encode(messageDigest.digest(), Base64.NO_WRAP));
		} catch (NoSuchAlgorithmException e) {
		}
	
		return re;
	}
	public byte[] RequestDevAccessTicket(String dev_id, String dev_sn)
			throws Exception {
		String key = compute_pass_secret(mUserPass);

		// 票据: 设备id、时间戳(小端)、sn补齐到32字节、版本串补齐到8字节
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		int id = (int) Long.parseLong(dev_id);
		d.writeInt(Integer.reverseBytes(id));
		long ts = new Date().getTime() / 1000;
		d.writeInt(Integer.reverseBytes((int) ts));
		d.writeBytes(dev_sn);
		int i = dev_sn.length();
		for (; i < 32; ++i)
			d.writeByte(0);
		String temp = "NVS2.0";
		d.writeBytes(temp);
		for (i = temp.length(); i < 8; ++i)
			d.writeByte(0);
		return AESPlus.encrypt(key, b.toByteArray());
	}

	public List<UserDetail> GetSharedUserList() {
		return m_SharedUserList;
	}

	private byte[] hash_hmac(String type, String value, byte[] key)
			throws NoSuchAlgorithmException, InvalidKeyException {
		Mac mac = Mac.getInstance(type);
		SecretKeySpec secret = new SecretKeySpec(key, type);
		mac.init(secret);

		byte[] digest = mac.doFinal(value.getBytes());
		return digest;
	}

	public String getUserSysUrl() {
		return "http://"+mUserSysUrl[mUserUrlIndex]+":8080/User-Sys"; 
	}
	
	public String getCloudStorageUrl() {
		return "http://"+mUserSysUrl[mUserUrlIndex]+":8080/LCCloudStorage"; 
	}
	
	public String getUserSysUrl4Https(){
		return "https://"+mUserSysUrl[mUserUrlIndex]+":443/User-Sys"; 
	}
	
	public void setUserSysUrl(String[] UserSysUrl) {
		mUserSysUrl = UserSysUrl;
	}
	
	public void AbortCurrentRequest() {
		mCurrentRequest.abort();
	}

}
