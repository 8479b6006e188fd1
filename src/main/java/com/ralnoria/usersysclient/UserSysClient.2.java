package com.ralnoria.usersysclient;
import android.util.Base64;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import my.fun.cam.thinkure.MyHttpClient;
import my.fun.cam.thinkure.ValtaBexApplication;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * user management with server using Java HTTP POST
 */
public class UserSysClient {
    private HttpRequestBase mCurrentRequest;
    private Object mutexLogin;
    private int myLoginResult;
    private int myLoginStatus;
    private MyHttpClient mHttpClient;
    private String mUserID;
    private String mUserPass;
    private String mPhoneKey;
    private String mCountry;

    public synchronized int RequestRegister4Email(UserRegisterInfo r) {
        int re;
        int tmpRetry = 3;
        while (true) {
            String urlstring = this.getUserSysUrl() + "/register_mailbox.do";
            HttpPost request = new HttpPost(urlstring);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("mail_box", r.getUserID()));
            params.add(new BasicNameValuePair("validate_code", r.getValidateCode4Email()));
            params.add(new BasicNameValuePair("country_code", r.getCountryCode()));
            String _p;
            try {
                _p = this.compute_pass_secret(r.getUserPasswd());
            } catch (NoSuchAlgorithmException e3) {
                e3.printStackTrace();
                return -11;
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
                return -12;
            }
            params.add(new BasicNameValuePair("pass", _p));

            while (true) {
                try {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                    request.setEntity(entity);
                    HttpParams http_params = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                    HttpConnectionParams.setSoTimeout(http_params, 30000);
                    request.setParams(http_params);
                    mCurrentRequest = request;

                    HttpResponse response;
        			try {
        				response = mHttpClient.MyExecute(request);
        			} catch (IOException ex) {
        				ValtaBexApplication.MyLog("e", "myu", "retry Request");
        				response = mHttpClient.MyExecute(request);
        			}
                    if (HttpStatus.SC_OK != response.getStatusLine()
                            .getStatusCode()) {
                        re = -10;
                        ValtaBexApplication.MyLog("e", "UserSysClient", "http error:" + response.getStatusLine()
                                .getStatusCode() + EntityUtils.toString(response.getEntity()));
                    } else {
                        String JsonResult = EntityUtils.toString(response
                                .getEntity());
                        JSONObject jsonObject = new JSONObject(JsonResult);
                        re = jsonObject.getInt("result");
                    }
                    break;
                } catch (UnsupportedEncodingException e) {
                    re = -12;
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    re = -10;
                    e.printStackTrace();
                } catch (IOException e) {
                    re = -14;
                    e.printStackTrace();
                } catch (JSONException e) {
                    re = -15;
                    e.printStackTrace();
                }
                break;
            }

            // process result
            this._ProcessResult(re);
            tmpRetry -- ;

            if (re == -113 || re == -114) {
                // log in again before retrying
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                };
                LoginResult loginResult = this.RequestUserLogin2(this.mUserID, this.mUserPass, this.mPhoneKey, this.mCountry);

                int retValueLogin = loginResult.getResult();
                if (retValueLogin == 0 || retValueLogin == -129) {
                    tmpRetry = 3;
                }
            }
           

            if (tmpRetry == 3 || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) || (tmpRetry >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 || re == -118 || re == -121 || re == -123 || re == -124 || re == -125 || re == -128 || re == -130 || re == -131 || re == -132 || re == -137))) {
            	;
            } else {
                break;
            }
        }
        return re;
    }

    public synchronized LoginResult RequestUserLogin2(String user_id,
                                              String pass,
                                              String phone_key,
                                              String country) {
        ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 ValtaBexApplication.currentAccount " + ValtaBexApplication.currentAccount);
        
    	ValtaBexApplication.MyLog("e", "myu", "RequestUserLogin2 " + user_id + " " + country);
    	
        String urlstring;
        String JsonResult;
        int re;
        LoginResult _result = new LoginResult();

        if (user_id == null || pass == null) {
        	ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 yyy" + user_id + " " + country);
        	_result.setResult(-113);
            return _result;
        }
        
        if (!user_id.contains(ValtaBexApplication.currentAccount)) {
        	ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 xxx" + user_id + " " + country);
        	_result.setResult(-113);
        	return _result;
        }
        
        boolean isLoginWait = false, isLoginLast = false;
        int resultLastLogin = 0, countLoginWait = 0;
        
        synchronized(mutexLogin) {   
	        ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 myLoginStatus " + myLoginStatus);
	    	if (myLoginStatus != 0) {
	    		// login is in process
	    	  isLoginWait = true;
	    	  countLoginWait = 20;
	    	  
	    	  while (countLoginWait > 0) {
	    		  try {
	    		    Thread.sleep(500);
	    		    
	    		    if (myLoginStatus == 0) {
	    		    	// get last login result
	    		    	isLoginLast = true;
	    		    	resultLastLogin = myLoginResult;
	    		    	break;
	    		    }
	    		  } catch(Exception e){};
	    		  countLoginWait--;
	    	  }	    		  
	    	} else {
	    	  // first login request
              myLoginStatus = 1;    		  
	    	}
            }	    	
        
        if (isLoginWait == true) {
        	if (isLoginLast == false) {
        		// return error result because of no login result
                ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 wait last login result fail");
        	   _result.setResult(-113);
        	    return _result;
        	}
        	
        	ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 wait last login result " + resultLastLogin);
        	_result.setResult(resultLastLogin);
        	return _result;
        }

        int tmpRetry = 3;
        while (true) {
            int isLogout = 0;
            mUserID = user_id;
            mUserPass = pass;
            mPhoneKey = phone_key;
            mCountry = country;
            urlstring = this.getUserSysUrl4Https() + "/user_login_ssl.do";
            ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 urlstring " + urlstring + " " + user_id + country);
            HttpPost request = new HttpPost(urlstring);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userid", user_id));
            params.add(new BasicNameValuePair("os_type", "android"));
            params.add(new BasicNameValuePair("country", country));
            String _new;
            try {
                _new = this.compute_pass_secret(pass);
            } catch (NoSuchAlgorithmException e3) {
                e3.printStackTrace();
                _result.setResult(-11);
                return _result;
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
                _result.setResult(-12);
                return _result;
            }

            params.add(new BasicNameValuePair("pass", _new));
            params.add(new BasicNameValuePair("phone_key", phone_key));

            while (true) {
                try {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                    request.setEntity(entity);
                    HttpParams http_params = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                    HttpConnectionParams.setSoTimeout(http_params, 30000);
                    request.setParams(http_params);
                    mCurrentRequest = request;
                    HttpResponse response;
        			try {
        				response = mHttpClient.MyExecute(request);
        			} catch (IOException ex) {
        				ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
        				response = mHttpClient.MyExecute(request);
        			}
                    if (HttpStatus.SC_OK != response.getStatusLine()
                            .getStatusCode()) {
                        re = -10;
                    } else {
                        JsonResult = EntityUtils.toString(response
                                .getEntity());
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 JsonResult " + JsonResult);
                        JSONObject jsonObject = new JSONObject(JsonResult);
                        re = jsonObject.getInt("result");
                        if (jsonObject.opt("normal_dev") != null) {
                            int abnormal = jsonObject.getInt("normal_dev");
                            _result.setAbnormalLogin(abnormal);
                        }
                    }
                    break;
                } catch (UnsupportedEncodingException e) {
                    re = -12;
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    re = -10;
                    e.printStackTrace();
                } catch (IOException e) {
                    re = -14;
                    e.printStackTrace();
                } catch (JSONException e) {
                    re = -15;
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                	re = -10;
                    e.printStackTrace();
				}
                break;
            }

            // process result
            this._ProcessResult(re);
            // on -129 log out, then log in again
            ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 re " + re);
            if (re == -129) {
                try {
  				    Thread.sleep(1000);
  			    } catch (Exception e) {};

                RequestLogout();
                isLogout = 1;

                try {
    				Thread.sleep(1000);
    			} catch (Exception e) {};
            }
            
            _result.setResult(re);
            tmpRetry -- ;
            
            if (isLogout == 1 || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) || (tmpRetry >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 || re == -118 || re == -121 || re == -123 || re == -124 || re == -125 || re == -128 || re == -130 || re == -131 || re == -132 || re == -137))) {
            	;
            } else {
                break;
            }
        }

        synchronized(mutexLogin) {
        	myLoginResult = re;
        	myLoginStatus = 0;
	        ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin2 myLoginStatus set " + myLoginStatus + " " + myLoginResult);	        
        }

        return _result;
    }

    public synchronized LoginResult RequestUserLogin(String user_id,
                                              String pass,
                                              String validate_code,
                                              String phone_key,
                                              String country) {
        String urlstring;
        String JsonResult;
        int re;
        LoginResult _result = new LoginResult();

        int tmpRetry = 3;
        while (true) {
            int isLogout = 0;
            mUserID = user_id;
            mUserPass = pass;
            mPhoneKey = phone_key;
            mCountry = country;
            urlstring = this.getUserSysUrl() + "/user_login.do";
            ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin urlstring " + urlstring + " " + user_id + " " + country);
            HttpPost request = new HttpPost(urlstring);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userid", user_id));
            params.add(new BasicNameValuePair("validate_code", validate_code));
            params.add(new BasicNameValuePair("phone_key", phone_key));
            params.add(new BasicNameValuePair("os_type", "android"));
            params.add(new BasicNameValuePair("country", country));
            byte[] tmp;
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(pass.getBytes("utf-8"));
                byte[] key = md.digest();
                byte[] k = Base64.encode(key, Base64.DEFAULT);
                tmp = this.hash_hmac("HmacSHA1", user_id + validate_code, k);
            } catch (NoSuchAlgorithmException e3) {
                e3.printStackTrace();
                _result.setResult(-11);
                return _result;
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
                _result.setResult(-12);
                return _result;
            }  catch (InvalidKeyException e1) {
                e1.printStackTrace();
                _result.setResult(-13);
                return _result;
            }

            String _p = Base64.encodeToString(tmp, Base64.DEFAULT);
            params.add(new BasicNameValuePair("signature", _p));

            while (true) {
                try {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                    request.setEntity(entity);
                    HttpParams http_params = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                    HttpConnectionParams.setSoTimeout(http_params, 30000);
                    request.setParams(http_params);

                    ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin entity " + EntityUtils.toString(entity));

                    mCurrentRequest = request;
                    HttpResponse response;
        			try {
        				response = mHttpClient.MyExecute(request);
        			} catch (IOException ex) {
        				ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
        				response = mHttpClient.MyExecute(request);
        			}
                    if (HttpStatus.SC_OK != response.getStatusLine()
                            .getStatusCode()) {
                        re = -10;

                        JsonResult = EntityUtils.toString(response
                                .getEntity());
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin JsonResult " + JsonResult);
                    } else {
                        JsonResult = EntityUtils.toString(response
                                .getEntity());
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestUserLogin JsonResult " + JsonResult);
                        ValtaBexApplication.MyLog("e", "myu", "JsonResult " + JsonResult);
                        JSONObject jsonObject = new JSONObject(JsonResult);
                        re = jsonObject.getInt("result");
                        if (jsonObject.opt("normal_dev") != null) {
                            int abnormal = jsonObject.getInt("normal_dev");
                            _result.setAbnormalLogin(abnormal);
                        }
                    }
                    break;
                } catch (UnsupportedEncodingException e) {
                    re = -12;
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    re = -10;
                    e.printStackTrace();
                } catch (IOException e) {
                    re = -14;
                    e.printStackTrace();
                } catch (JSONException e) {
                    re = -15;
                    e.printStackTrace();
				}
                break;
            }

            // process result
            this._ProcessResult(re);
            // on -129 log out
            if (re == -129) {
                RequestLogout();
            }
            
            _result.setResult(re);
            tmpRetry -- ;


            if (isLogout == 1 || tmpRetry == 3 || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) || (tmpRetry >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 || re == -118 || re == -121 || re == -123 || re == -124 || re == -125 || re == -128 || re == -130 || re == -131 || re == -132 || re == -137))) {
            	;
            } else {
                break;
            }
        }

        return _result;
    }

    private String compute_pass_secret(String pass)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(pass.getBytes("utf-8"));
        byte[] tmp = md.digest();

        return new String(Base64.encode(tmp, Base64.DEFAULT));
    }

    public synchronized int RequestModifyPassword(String old_pass, String new_pass) {
        String JsonResult;
        int re = 0;
        int tmpRetry = 3;
        while (true) {
            String urlstring = this.getUserSysUrl() + "/user_pass_modify.do";
            HttpPost request = new HttpPost(urlstring);
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            String _old;
            String _new;
            try {
                _old = this.compute_pass_secret(old_pass);
                _new = this.compute_pass_secret(new_pass);
            } catch (NoSuchAlgorithmException e2) {
                e2.printStackTrace();
                re = -11;
                return re;
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                re = -12;
                return re;
            }

            params.add(new BasicNameValuePair("old_pass", _old));
            params.add(new BasicNameValuePair("new_pass", _new));

            while (true) {
                try {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                            params, HTTP.UTF_8);
                    request.setEntity(entity);

                    JSONObject jsonObject;
                    HttpParams http_params = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                    HttpConnectionParams.setSoTimeout(http_params, 30000);
                    request.setParams(http_params);
                    mCurrentRequest = request;
                    HttpResponse response;
        			try {
        				response = mHttpClient.MyExecute(request);
        			} catch (IOException ex) {
        				ValtaBexApplication.MyLog("e", "myu", "retry Request");
        				response = mHttpClient.MyExecute(request);
        			}
                    if (HttpStatus.SC_OK != response.getStatusLine()
                            .getStatusCode()) {
                        re = -10;
                        ValtaBexApplication.MyLog("e", "UserSysClient",
                                "http failed." + response.getStatusLine()
                                        .getStatusCode());

                    } else {
                        JsonResult = EntityUtils.toString(response
                                .getEntity());
                        jsonObject = new JSONObject(JsonResult);
                        re = jsonObject.getInt("result");
                    }
                    break;
                } catch (UnsupportedEncodingException e) {
                    re = -12;
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    re = -10;
                    e.printStackTrace();
                } catch (IOException e) {
                    re = -14;
                    e.printStackTrace();
                } catch (JSONException e) {
                    re = -15;
                    e.printStackTrace();
				}
                break;
            }

            // process result
            this._ProcessResult(re);
            tmpRetry -- ;


            if (re == -113 || re == -114) {
                // log in again before retrying
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                };
                LoginResult loginResult = this.RequestUserLogin2(this.mUserID, this.mUserPass, this.mPhoneKey, this.mCountry);

                int retValueLogin = loginResult.getResult();
                if (retValueLogin == 0 || retValueLogin == -129) {
                    tmpRetry = 3;
                }
            }
           
            
            if (tmpRetry == 3 || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) || (tmpRetry >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 || re == -118 || re == -121 || re == -123 || re == -124 || re == -125 || re == -128 || re == -130 || re == -131 || re == -132 || re == -137))) {
            	;
            } else {
                break;
            }
        }

        return re;
    }

    public synchronized int RequestUserValidateCode4GetPassBack(String userid, String validate_pic_code, String country) {
        String JsonResult;
        int re;

        int tmpRetry = 3;
        while (true) {
            String urlstring = this.getUserSysUrl() + "/findpwd.do";
            ValtaBexApplication.MyLog("mlog", "myu", "RequestUserValidateCode4GetPassBack urlstring " + urlstring);
            HttpPost request = new HttpPost(urlstring);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userid", userid));
            params.add(new BasicNameValuePair("validate_code", validate_pic_code));
            params.add(new BasicNameValuePair("country", country));

            while (true) {
                try {
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestUserValidateCode4GetPassBack entity " + EntityUtils.toString(entity));
                    request.setEntity(entity);
                    HttpParams http_params = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(http_params, 30000);
                    HttpConnectionParams.setSoTimeout(http_params, 30000);
                    request.setParams(http_params);
                    mCurrentRequest = request;
                    HttpResponse response;
        			try {
        				response = mHttpClient.MyExecute(request);
        			} catch (IOException ex) {
        				ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
        				response = mHttpClient.MyExecute(request);
        			}
                    if (HttpStatus.SC_OK != response.getStatusLine()
                            .getStatusCode()) {
                        re = -10;
                        JsonResult = EntityUtils.toString(response
                                .getEntity());
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestUserValidateCode4GetPassBack JsonResult " + JsonResult);
                    } else {
                        JsonResult = EntityUtils.toString(response
                                .getEntity());
                        ValtaBexApplication.MyLog("mlog", "myu", "RequestUserValidateCode4GetPassBack JsonResult " + JsonResult);
                        JSONObject jsonObject = new JSONObject(JsonResult);
                        re = jsonObject.getInt("result");
                    }
                    break;
                } catch (UnsupportedEncodingException e) {
                    re = -12;
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    re = -10;
                    e.printStackTrace();
                } catch (IOException e) {
                    re = -14;
                    e.printStackTrace();
                } catch (JSONException e) {
                    re = -15;
                    e.printStackTrace();
				}
                break;
            }

            // process result
            this._ProcessResult(re);
            tmpRetry -- ;


            if (re == -113 || re == -114) {
                // log in again before retrying
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                };
                LoginResult loginResult = this.RequestUserLogin2(this.mUserID, this.mUserPass, this.mPhoneKey, this.mCountry);

                int retValueLogin = loginResult.getResult();
                if (retValueLogin == 0 || retValueLogin == -129) {
                    tmpRetry = 3;
                }
            }
            
            
            if (tmpRetry == 3 || (tmpRetry >= 0 && (re == -10 || re == -14 || re == -15)) || (tmpRetry >= 2 && (re == -102 || re == -105 || re == -106 || re == -107 || re == -116 || re == -118 || re == -121 || re == -123 || re == -124 || re == -125 || re == -128 || re == -130 || re == -131 || re == -132 || re == -137))) {
            	;
            } else {
                break;
            }
        }

        return re;
    }

}
