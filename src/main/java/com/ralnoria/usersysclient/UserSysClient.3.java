package com.ralnoria.usersysclient;

import com.ralnoria.arpclient.ARDeviceInfo;
import com.ralnoria.arpclient.user_info_extra;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import my.fun.cam.thinkure.MyHttpClient;
import my.fun.cam.thinkure.ValtaBexApplication;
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

	private String mUserID;
	private String mUserPass;
	private String mPhoneKey;
	private String mCountry;

	private MyHttpClient mHttpClient;
	private HttpRequestBase mCurrentRequest;

	private List<DeviceDiscriptor> m_DevList;

	public synchronized int RequestSetNewPassword(String userid,String validate_code,
			String pass, String country)
	{
		int re = 0;
		int tmpRetry = 3;
		do{
			String urlstring = getUserSysUrl()+ "/findpwd2.do";
			ValtaBexApplication.MyLog("mlog", "myu", "RequestSetNewPassword "+urlstring+" "+userid+" "+validate_code);
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("validate_code2", validate_code));
			params.add(new BasicNameValuePair("country", country));
			String _new ;
			try {
				_new = compute_pass_secret(pass);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
				return -11;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return -12;
			}
			params.add(new BasicNameValuePair("new_pass", _new));

			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity( params, "UTF-8");
				request.setEntity(entity);
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, 30000);
				HttpConnectionParams.setSoTimeout(http_params, 30000);
				request.setParams(http_params);
				mCurrentRequest = request;
				HttpResponse response;
				try{
					response = mHttpClient.MyExecute(request);
				}catch(IOException e){
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
				if(200 != response.getStatusLine().getStatusCode()){
					re = -10;
				}else{
					String JsonResult = EntityUtils.toString(response.getEntity());
					JSONObject jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				re = -12;   //encode exception
			}catch (ClientProtocolException e) {
				e.printStackTrace();
				re = -10;  // process protocol error
			}catch(IOException e){
				e.printStackTrace();
				re = -14;  //exception when request
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15; //parse json error
			}
			_ProcessResult(re);
			tmpRetry--;
			if(re == -113 || re == -114)
			{
				try { Thread.sleep(1000); } catch(Exception e) { }

				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(retValueLogin == 0 || retValueLogin == -129) tmpRetry = 3;
			}
		}while(tmpRetry == 3 || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) 
				|| (tmpRetry >= 2 && (re == -102 || re == -105 || re == -106 
				|| re == -107 || re==-116 || re==-118 || re==-121 
				|| re==-123 || re==-124 || re==-125 || re==-128 
				|| re==-130 || re==-131 || re==-132 || re==-137)));

		return re;
	}

	public synchronized int RequestGetDevList(int group_id)
	{
		int re = 0;
		int tmpRetry = 3;
		do{
			String urlstring = getUserSysUrl() + "/get_dev_list.do";
			ValtaBexApplication.MyLog("mlog", "myu", "CheckSpeed RequestGetDevList urlstring"+urlstring);
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("group_id", String.valueOf(group_id)));

			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity( params, "UTF-8");
				request.setEntity(entity);
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, 30000);
				HttpConnectionParams.setSoTimeout(http_params, 30000);
				request.setParams(http_params);
				mCurrentRequest = request;
				HttpResponse response;
				try{
					response = mHttpClient.MyExecute(request);
				}catch(IOException e){
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
				if(200 != response.getStatusLine().getStatusCode()){
					ValtaBexApplication.MyLog("mlog", "UserSysClient", "get dev list failed."+response.getStatusLine().getStatusCode());
					
					int code = response.getStatusLine().getStatusCode();
					if(code == 500 )  //internal error
					{
						re = -131;
						String JsonResult = EntityUtils
								.toString(response.getEntity());
						ValtaBexApplication.MyLog("mlog", "UserSysClient", JsonResult);
					}else if (code  == 401)
					{
						re = -113;
					}else if (code == 411)
					{
						re = -114;
					}else
					{
						re = -131;
					}
				}else{
					String JsonResult = EntityUtils
							.toString(response.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu", "CheckSpeed RequestGetDevList JsonResult"+JsonResult);
					JSONObject jsonObject = new JSONObject(JsonResult);
					JSONArray _list = jsonObject.getJSONArray("dev_list");
					if(_list != null)
					{
						re = 0;
						m_DevList.clear();
						for(int i = 0; i < _list.length();i++)
						{
							JSONObject obj = _list.getJSONObject(i);
							DeviceDiscriptor dev = new DeviceDiscriptor();
							dev.setDeviceId(obj.getString("dev_id"));
							dev.setDeviceName(obj.getString("dev_name"));
							dev.setDeviceEnable(obj.getInt("dev_enable")==1);
							dev.setDeviceNVSId(obj.getString("dev_nvs"));
							dev.setDeviceNVSAddr(obj.getString("dev_login_addr"));
							dev.setDeviceOnline(obj.getInt("dev_online")==1);
							dev.setDeviceSn(obj.getString("dev_sn"));
							dev.setOp_type(obj.getInt("op_type"));
							dev.setOwnerLastAccessTime(obj.getLong("lastmonitorTime"));
							//解析分享源用户
							if (dev.getOp_type() == 1)
							{
								JSONObject src_user=obj.getJSONObject("src_user");
								UserDetail d=new UserDetail();
								d.setUser_id(src_user.getString("userId"));
								d.setUser_name(src_user.getString("userName"));
								dev.setShareSourceUser(d);
							}

							String _tmp_pass = obj.getString("admin_pass");
							if(!_tmp_pass.equalsIgnoreCase("null"))
							{
								String _re = compute_pass_secret(mUserPass);
								if(_re.endsWith("\n"))
								{
									_re = _re.substring(0, _re.length()-1);
									ValtaBexApplication.MyLog("d", "UserSysClient", "omitt");
								}
								ValtaBexApplication.MyLog("d", "UserSysClient", "decrypt key len:"+_re.length());

								String result = "";
								try {
									result = AESPlus.decrypt(_re, _tmp_pass);
								} catch (InvalidKeyException e) {
									e.printStackTrace();
								} catch (NoSuchPaddingException e) {
									e.printStackTrace();
								} catch (InvalidAlgorithmParameterException e) {
									e.printStackTrace();
								} catch (IllegalBlockSizeException e) {
									e.printStackTrace();
								} catch (BadPaddingException e) {
									e.printStackTrace();
								}

								ValtaBexApplication.MyLog("d", "UserSysClient", "decrypt key result len: "+result.length());
								dev.setDeviceAdminPass(result);
							}

							else dev.setDeviceAdminPass(_tmp_pass);

							if(obj.opt("userDirectConnectkey")!=null)
							{
								dev.setDirectConnectKey(obj.getString("userDirectConnectkey"));
							}

							if(obj.opt("localip")!=null)
							{
								dev.setLocalip(obj.getString("localip"));
							}


							if(obj.opt("gpsinfoLatitude")!=null)
							{
								dev.setLatitude(obj.getInt("gpsinfoLatitude")/1000000.0f);

							}
							if(obj.opt("gpsinfoLongitude")!=null)
							{
								dev.setLongitude(obj.getInt("gpsinfoLongitude")/1000000.0f);
							}
							m_DevList.add(dev);
						}

						if(group_id==-1)
						{
							//update the list of own devices
							synchronized(ValtaBexApplication.myListOwnDevice)
							{
								ValtaBexApplication.myListOwnDevice.clear();
								for(int i=0;i<m_DevList.size();i++)
								{
									if(m_DevList.get(i).getOp_type()==0)
									{							
										ValtaBexApplication.myListOwnDevice.add(m_DevList.get(i).getDeviceId());
									}
								}
							}
						}
						
					}
					else
					{
						ValtaBexApplication.MyLog("mlog", "UserSysClient", "json error. in get dev list.");
						re = -15;
					}
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				re = -12;
			}catch (ClientProtocolException e) {
				e.printStackTrace();
				re = -10;
			}catch(IOException e){
				e.printStackTrace();
				re = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				re = -11;
			}
			_ProcessResult(re);
			tmpRetry--;
			if(re == -113 || re == -114)
			{
				try { Thread.sleep(1000); } catch(Exception e) { }

				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(retValueLogin == 0 || retValueLogin == -129) tmpRetry = 3;
			}
		}while(tmpRetry == 3 || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) 
				|| (tmpRetry >= 2 && (re == -102 || re == -105 || re == -106 
				|| re == -107 || re==-116 || re==-118 || re==-121 
				|| re==-123 || re==-124 || re==-125 || re==-128 
				|| re==-130 || re==-131 || re==-132 || re==-137)));
		
		return re;
	}

	public List<DeviceDiscriptor> GetDevList()
	{
		return m_DevList;
	}

	public synchronized int RequestAddDevice(String dev_id, String dev_name, String dev_key, int force)
	{
		int re = 0;
		int tmpRetry = 8;
		do{
			String urlstring = getUserSysUrl() + "/add_dev.do";
			ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDevice urlstring "+urlstring);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDevice dev_id "+dev_id);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDevice dev_name "+dev_name);
			ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDevice force "+force);
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("dev_id", dev_id));
			params.add(new BasicNameValuePair("dev_name", dev_name));
			params.add(new BasicNameValuePair("dev_key", dev_key));
			params.add(new BasicNameValuePair("force", String.valueOf(force)));
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity( params, "UTF-8");
				ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDevice entity "+EntityUtils.toString(entity));
				request.setEntity(entity);
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, 30000);
				HttpConnectionParams.setSoTimeout(http_params, 30000);
				request.setParams(http_params);
				mCurrentRequest = request;
				HttpResponse response;
				try{
					response = mHttpClient.MyExecute(request);
				}catch(IOException e){
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
				if(200 != response.getStatusLine().getStatusCode()){
					re = -10;
					String JsonResult = EntityUtils.toString(response.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDevice JsonResult "+JsonResult);
				}else{
					String JsonResult = EntityUtils.toString(response.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDevice JsonResult "+JsonResult);
					JSONObject jsonObject = new JSONObject(JsonResult);
					re = jsonObject.getInt("result");
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				re = -12;
			}catch (ClientProtocolException e) {
				e.printStackTrace();
				re = -10;
			}catch(IOException e){
				e.printStackTrace();
				re = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15;
			}
			_ProcessResult(re);
			tmpRetry--;
			if(re == -113 || re == -114)
			{
				try { Thread.sleep(1000); } catch(Exception e) { }

				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(retValueLogin == 0 || retValueLogin == -129) tmpRetry = 8;
			}
			try { Thread.sleep(1000); } catch(Exception e) { }
		}while(tmpRetry == 8 || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) 
				|| (tmpRetry >= 7 && (re == -102 || re == -105 || re == -106 
				|| re == -107 || re==-116 || re==-118 || re==-121 
				|| re==-123 || re==-124 || re==-125 || re==-128 
				|| re==-130 || re==-131 || re==-132 || re==-137)));
		
		String account=mUserID;
		String password=mUserPass;
		int myCompnayIDAddDev = 0;
		ValtaBexApplication.MyLog("mlog", "myu", "Add Device CheckArpSysClient");
		ValtaBexApplication.CheckArpSysClient(account, password,
				ValtaBexApplication.mContext);
		ArrayList<user_info_extra> lUser = new ArrayList<user_info_extra>();
		List<String> groups = new ArrayList<String>();
		int retValue = ValtaBexApplication.mArpSysClient.QueryUserContext(null, lUser);
		while (retValue == -113
				|| retValue == -114 || retValue == -1002) {
			ValtaBexApplication.CheckArpSysClient(account, password,
					ValtaBexApplication.mContext);
			int retValueLogin = ValtaBexApplication.mArpSysClient.RequestLogin(account,
					password);
			retValue = retValueLogin;
			if (retValue == 0) {
				retValue = ValtaBexApplication.mArpSysClient.QueryUserContext(null, lUser);
			}
		}
		ValtaBexApplication.MyLog("mlog", "myu", "Add Device lUser.size()" + lUser.size());

		if(lUser.size() > 0){
			myCompnayIDAddDev = lUser.get(0).getCompany_id();
		}
		ValtaBexApplication.MyLog("mlog", "myu", "Add Device myCompnayIDAddDev"+myCompnayIDAddDev);
		ARDeviceInfo info = new ARDeviceInfo();
		info.setCompany_id(myCompnayIDAddDev);
		info.setDevice_id(dev_id);
		info.setDevice_alias(dev_name);
		ValtaBexApplication.MyLog("mlog", "myu", "Add Device RequestAddServiceDevice");
		int retValue1 = ValtaBexApplication.mArpSysClient.RequestAddServiceDevice(info);
		while (retValue1 == -113
				|| retValue1 == -114 || retValue1 == -1002) {
			ValtaBexApplication.MyLog("mlog", "myu", "Add Device CheckArpSysClient 2");
			ValtaBexApplication.CheckArpSysClient(account, password,
					ValtaBexApplication.mContext);
			int retValueLogin=ValtaBexApplication.mArpSysClient.RequestLogin(account,
					password);
			retValue1 = retValueLogin;
			if (retValue1 == 0) {
				ValtaBexApplication.MyLog("mlog", "myu", "Add Device RequestAddServiceDevice 2");
				retValue1 = ValtaBexApplication.mArpSysClient.RequestAddServiceDevice(info);
			}
		}
		return re;
	}

	public synchronized int RequestDeviceDetail(String dev_id, DeviceDetail d)
	{
		int re = 0;
		int tmpRetry = 3;
		do{
			String urlstring = getUserSysUrl() + "/dev_detail.do";
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDeviceDetail dev_id "+dev_id);
			HttpPost request = new HttpPost(urlstring);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("dev_id", dev_id));
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity( params, "UTF-8");
				request.setEntity(entity);
				HttpParams http_params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(http_params, 30000);
				HttpConnectionParams.setSoTimeout(http_params, 30000);
				request.setParams(http_params);
				mCurrentRequest = request;
				HttpResponse response;
				try{
					response = mHttpClient.MyExecute(request);
				}catch(IOException e){
					ValtaBexApplication.MyLog("e", "myu", "retry Request");
					response = mHttpClient.MyExecute(request);
				}
				if(200 != response.getStatusLine().getStatusCode()){
					re = -10;
					String JsonResult = EntityUtils.toString(response.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu", "RequestDeviceDetail JsonResult "+JsonResult);
				}else{

					String JsonResult = EntityUtils.toString(response.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu", "RequestDeviceDetail JsonResult "+JsonResult);
					JSONObject jsonObject = new JSONObject(JsonResult);
					if(jsonObject.opt("result") == null)
					{
						jsonObject = jsonObject.getJSONObject("detail");
						d.setDevDiscriptor(jsonObject.getString("dev_discriptor"));
						d.setDevEnable(jsonObject.getInt("dev_enable") == 1);
						d.setDevLocation(jsonObject.getString("dev_address"));
						d.setExternalIP(jsonObject.getString("external_ip"));
						d.setFirmvareVersion(jsonObject.getString("soft_version"));
						d.setLoginTime(jsonObject.getLong("login_time"));
						d.setOfflineAlarm(jsonObject.getInt("offline_alarm") == 1);
						d.setVendor(jsonObject.getString("vendor"));
					}else
					{
						re = jsonObject.getInt("result");
					}
				}
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				re = -12;
			}catch (ClientProtocolException e) {
				e.printStackTrace();
				re = -10;
			}catch(IOException e){
				e.printStackTrace();
				re = -14;
			} catch (JSONException e) {
				e.printStackTrace();
				re = -15;
			}
			_ProcessResult(re);
			tmpRetry--;
			if(re == -113 || re == -114)
			{
				try { Thread.sleep(1000); } catch(Exception e) { }

				int retValueLogin = RequestUserLogin2(mUserID, mUserPass, mPhoneKey, mCountry).getResult();
				if(retValueLogin == 0 || retValueLogin == -129) tmpRetry = 3;
			}
		}while(tmpRetry == 3 || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) 
				|| (tmpRetry >= 2 && (re == -102 || re == -105 || re == -106 
				|| re == -107 || re==-116 || re==-118 || re==-121 
				|| re==-123 || re==-124 || re==-125 || re==-128 
				|| re==-130 || re==-131 || re==-132 || re==-137)));
		
		return re;
	}

}
