/*
 * Implements a client for an HTTPS user service. Each public request method builds a GET query or
 * a POST form, sends it through the shared MyCloseableHttpClient, and turns the outcome into an
 * int code. A code of 0 or any other server "result" value comes back as is; negative local codes
 * come from HTTP or parsing failures, and list arguments are filled from the JSON reply. A
 * successful login or SSO login stores mUserID and mSecretKey. Most later POSTs and the record
 * downloads sign their parameters with mSecretKey through _compute_signature, so a login must come
 * first. An I/O failure makes _ProcessResult switch mUserUrlIndex, which moves every later URL,
 * retries included, to the other configured server address.
 */
package com.ralnoria.arpclient;

import android.util.Base64;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.config.RequestConfig;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.CloseableHttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.ralnoria.cam_ctrl.HttpClientHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import my.fun.cam.thinkure.MyCloseableHttpClient;
import my.fun.cam.thinkure.ValtaBexApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request method follows one pattern: a do-while loop that rebuilds the URL from
 * getUserSysUrl() on each pass, a fresh request object, a try/catch that maps exceptions to codes,
 * close() in finally, then _ProcessResult. Local codes are -10 for a non-200 status or a
 * ClientProtocolException, -11 for a missing algorithm, -12 for an unsupported encoding, -13 for
 * an invalid key, -14 for any other IOException and -15 for a JSON error. Any other value is the
 * server's own "result" field.
 */
public class ARPSysClient
{
    /**
     * Takes a primary and a backup host, which are kept as the two entries that mUserUrlIndex
     * picks between, plus an InputStream and a password that go unchanged to
     * HttpClientHelper.CreateHttpClient. The object only works if that factory returns a client;
     * otherwise construction fails and no instance exists.
     */
    public ARPSysClient(String url, String urlbak, InputStream ins, String pass) throws Exception
    {
        // Slot 0 is used first, because mUserUrlIndex starts at 0. Slot 1 is used only after an
        // I/O failure flips the index.
        mARPSysUrl[0] = url;
        mARPSysUrl[1] = urlbak;
        
        // The stream and password are not stored here; only the client built from them is kept, so
        // every request shares this one client and its connection handling.
        mHttpClient = HttpClientHelper.CreateHttpClient(ins, pass);
        if( mHttpClient == null )
        {
            // Throwing instead of keeping a null client means every request method can call
            // mHttpClient.execute without a null check.
            throw new Exception("http object create failed.\n");
        }
        // A new client starts unauthenticated; only a login reply with result 0 sets the user id.
        mUserID = null;
    }
    /**
     * True only after RequestLogin or RequestLoginSSO got result 0 and stored a user id. It does
     * not contact the server, so an expired session still reads as authenticated.
     */
    public boolean IsAuthencated()
    {
        return (mUserID != null);
    }
    
    /**
     * Used by the plain request loops as "0 <= --tmpRetry". The first pass lowers it to 0, which
     * still allows one repeat, and the second pass lowers it to -1. So each call makes at most two
     * attempts, and it repeats only when the code is -10 or -14.
     */
    private final int MY_RETRY = 1;
    /**
     * The download loops decrement after each pass and go on while the counter is still 0 or more.
     * Starting from 2 that gives the values 1, 0, -1, so a download makes at most three attempts.
     */
    private final int MY_RETRY_DOWNLOAD = 2;
    private final int MY_RETRY_INTERVAL = 1000;
    
    /**
     * Exposes the shared client so other code can issue its own requests over the same connection
     * setup.
     */
    public MyCloseableHttpClient getHttpClient() {
		return mHttpClient;
	}
    /**
     * Replaces the client used by every later request. Nothing here checks for null, so the caller
     * must pass a working client.
     */
    public void setHttpClient(MyCloseableHttpClient httpClient) {
		mHttpClient = httpClient;
	}
    
    /**
     * Created in the constructor and used by every request method. No lock guards it outside the
     * two synchronized login methods.
     */
    private MyCloseableHttpClient mHttpClient = null;
    
    /**
     * Holds only host names, and possibly ports or path prefixes. getUserSysUrl4Https adds the
     * scheme, port and service path around the chosen entry.
     */
    private String[] mARPSysUrl = new String[2];
    
    /**
     * Set only from a successful login reply. It becomes part of the signed message for device
     * authorization changes and is sent as the user_id query value in QueryDeviceAlarmTask2.
     */
    private String mUserID = null;
    /**
     * Stored by RequestLogin before signing, whether or not the login then succeeds. Nothing else
     * in this class reads it.
     */
    private String mUserPass = null;
    /**
     * Always 0 or 1, because _ProcessResult is the only writer and flips it between those values.
     * Because each loop pass asks getUserSysUrl() again, a flip takes effect on the very next
     * retry.
     */
    private int mUserUrlIndex = 0;

    //http请求超时时间，单位秒
    private final int HTTP_TIMEOUT = 30;
    /**
     * Multiplied by 1000 in every RequestConfig, so connecting may take up to 10000 ms, while
     * reading and waiting for a pooled connection each get HTTP_TIMEOUT * 1000 = 30000 ms.
     */
    private final int _HTTP_CONNECT_TIMEOUT = 10;
    /**
     * Log tag used for status and error-body logging in some methods; other lines log under the
     * literal tag "myu".
     */
    private final String _TAG_ = "CameraCtrlClient";
    
    /**
     * HMAC key for every signed request after login. A successful login or SSO reply replaces it
     * with the reply's "secret_key" string, and its platform-default bytes are used as the key.
     */
    private String mSecretKey = "";
    
    /**
     * Exchanges a single sign-on ticket for a session. It posts only service_ticket, with no
     * signature, and on result 0 stores secret_key and user_id just as RequestLogin does. Being
     * synchronized, it cannot run alongside RequestLogin on the same instance, so the two can't
     * interleave their writes to the session fields.
     */
    synchronized public int RequestLoginSSO(String ticket) {
        int re;
        String urlstring = null;
        // A local copy of the retry budget, so each call starts with the full count no matter how
        // earlier calls ended.
        int tmpRetry = MY_RETRY;
        do
        {
        	// Rebuilt inside the loop so a retry after an I/O error goes to whichever host
        	// _ProcessResult has just selected.
        	urlstring = getUserSysUrl() + "/loginSSO";
        	
        	ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginSSO urlstring " + urlstring);
            // A new request is made on each pass, because close() in finally releases the previous
            // one's connection.
            HttpPost request = new HttpPost(urlstring);
            List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            params.add(new BasicNameValuePair("service_ticket", ticket));
            HttpEntity http_entity = null;
            CloseableHttpResponse  response = null;
            try {
                // Sends the parameters as application/x-www-form-urlencoded in UTF-8, so the
                // ticket is percent-encoded on the wire.
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
                request.setEntity(entity);
                // Per-request timeouts: 30000 ms read, 10000 ms connect, 30000 ms to lease a
                // pooled connection. Any of them timing out raises an IOException, which becomes
                // -14 and therefore a host switch plus a retry.
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
                request.setConfig(requestConfig);
                response = mHttpClient.execute(request);
                // Any status except 200 counts as -10 whatever the body says. The body is still
                // read here, for the log and so the entity is consumed before close().
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    http_entity =response.getEntity();
                    ValtaBexApplication.MyLog("mlog", _TAG_, "status:" + response.getStatusLine().getStatusCode() + EntityUtils.toString(http_entity));
                } else {
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestLoginSSO JsonResult " + JsonResult);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    // getInt throws JSONException if "result" is missing or not a number. That
                    // lands in the -15 branch, and -15 is never retried.
                    re = jsonObject.getInt("result");
                    
                    // Both fields are read before either is stored. If "secret_key" is missing the
                    // exception leaves the old session untouched, but if only "user_id" is missing
                    // the secret key has already been replaced.
                    if( re == 0 )
                    {
                        mSecretKey = jsonObject.getString("secret_key");
                        mUserID = jsonObject.getString("user_id");
                    }
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // UnsupportedEncodingException and ClientProtocolException are both subclasses of
                // IOException, so they must be caught before it. Otherwise they would all map to
                // -14 and set off a host switch.
                re = -12;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                re = -10;
            } catch (IOException e) {
                e.printStackTrace();
                re = -14;
            } catch( JSONException e ) {
                e.printStackTrace();
                re = -15;
            }finally{
                // Runs on every path, including exceptions. It releases the connection back to the
                // client and closes the body stream and the response.
                close(http_entity, request, response);
            }
            // Called for every outcome. Only -14 changes state, by flipping to the other host
            // before the loop condition decides on a retry.
            _ProcessResult(re);

        }while(0<=--tmpRetry && (-10 == re || -14 == re));
        
        return re;
    }
    /**
     * Password login. It signs user_id plus the current Unix time in seconds with a key derived
     * from the password, and on result 0 stores the session secret and user id. Local failures
     * while signing return at once, with no network call and no retry. Network and HTTP failures
     * follow the usual single retry.
     */
    synchronized public int RequestLogin(String user_id, String pass)
    {
        int re;
        String urlstring = null;
        int tmpRetry = MY_RETRY;
        do
        {
            urlstring = getUserSysUrl() + "/login";
            ValtaBexApplication.MyLog("mlog", "myu", "RequestLogin urlstring " + urlstring);
            HttpPost request = new HttpPost(urlstring);
            List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            // One Date serves as both the sent timestamp and the signed one, so the two values
            // always match even if the second ticks over between uses.
            Date d = new Date();
            
            params.add(new BasicNameValuePair("user_id", user_id));
            // Seconds since the epoch: a time of 1700000000123 ms is sent as "1700000000".
            params.add(new BasicNameValuePair("timestamp", String.valueOf((d.getTime()/1000))));
            mUserPass = pass;
            // Preset so the InvalidKeyException branch can return it; any code that reaches the
            // network overwrites it.
            re = -13;

            try
            {
                // The HMAC key is the Base64 text of SHA-1 over the UTF-8 password, so the server
                // must derive the same text from its stored password to check the signature.
                String _new = compute_pass_secret(pass);
                // The signed message is user id and seconds joined without a separator: user "u1"
                // at 1700000000 signs "u11700000000". The server has to build the exact same
                // string.
                String msg = "" + user_id + String.valueOf((d.getTime()/1000));
    
                // The key is turned into bytes with the platform default charset. That matters
                // little here, because the key string is pure Base64 text.
                String sig = _compute_signature(msg,_new.getBytes());
                params.add(new BasicNameValuePair("signature", sig ));
            }
            catch(NoSuchAlgorithmException nae)
            {
                nae.printStackTrace();
                // These returns leave the loop straight from inside it, so _ProcessResult is not
                // called and the retry budget is not used.
                return -11;
            }
            catch(UnsupportedEncodingException upe)
            {
                upe.printStackTrace();
                return -12;
            }catch (InvalidKeyException e) {
                return re;
            }
            HttpEntity http_entity = null;
            CloseableHttpResponse  response = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
                request.setEntity(entity);
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
                request.setConfig(requestConfig);
                // Sends the signed form. Both the timestamp and the signature must reach the
                // server together, since the signature covers the timestamp value.
                response = mHttpClient.execute(request);
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    http_entity =response.getEntity();
                    ValtaBexApplication.MyLog("mlog", _TAG_, "status:" + response.getStatusLine().getStatusCode() + EntityUtils.toString(http_entity));
                } else {
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestLogin JsonResult " + JsonResult);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    re = jsonObject.getInt("result");
                    
                    if( re == 0 )
                    {
                        mSecretKey = jsonObject.getString("secret_key");
                        mUserID = jsonObject.getString("user_id");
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
                // Also logs the failing URL with the exception, which shows which host failed
                // before _ProcessResult switches to the other.
                ValtaBexApplication.MyLog("mlog", "myu", "RequestLogin urlstring " + urlstring, e);
                re = -14;
            } catch( JSONException e ) {
                e.printStackTrace();
                re = -15;
            }
            finally{
                close(http_entity, request, response);
            }
            // On -14 this flips the host, so the loop's second try signs again with a fresh
            // timestamp against the other address.
            _ProcessResult(re);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestLogin re " + re);
        }while(0<=--tmpRetry && (-10 == re || -14 == re));
        
        return re;
    }
    /**
     * Ends the session on the server by posting a signed timestamp. The signature here covers the
     * timestamp alone, and the method does not change mUserID or mSecretKey.
     */
    public int RequestLogout()
    {
        int re;
        String urlstring = null;
        int tmpRetry = MY_RETRY;
        do
        {
            urlstring = getUserSysUrl() + "/logout";
            
            HttpPost request = new HttpPost(urlstring);
            List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            Date  d = new Date();
            // This is kept in milliseconds and not divided by 1000, so logout sends and signs a
            // 13-digit value where the other signed requests use seconds.
            long __t = d.getTime();
            params.add(new BasicNameValuePair("timestamp", Long.toString(__t)));
            re = -13;
            
            String sig = "";
            try {
                // Signs just the millisecond timestamp string with the session key.
                // InvalidKeyException returns -13 and NoSuchAlgorithmException returns -11, both
                // without any request.
                sig = _compute_signature(Long.toString(__t), mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return re;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            params.add(new BasicNameValuePair("signature", sig ));
            HttpEntity http_entity = null;
            CloseableHttpResponse  response = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
                request.setEntity(entity);
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
                request.setConfig(requestConfig);
                response = mHttpClient.execute(request);
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    // Logs the non-200 body under the "e" level, so the server's error text shows
                    // up in the log.
                    ValtaBexApplication.MyLog("e", _TAG_, JsonResult);
                } else {
                    http_entity = response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    // Only the result code is taken from a 200 reply; the body carries nothing
                    // else this method uses.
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
            } catch( JSONException e ) {
                e.printStackTrace();
                re = -15;
            }finally{
                close(http_entity, request, response);
            }

            _ProcessResult(re);

        }while(0<=--tmpRetry && (-10 == re || -14 == re));
        
        return re;
    }
    
    private static final String USER_GET_SP_INFO = "query_service_provider_service_info";
    /**
     * Fetches the service details of one provider company by id and appends at most one
     * company_business_context to the caller's list. The list is not cleared first, and a retry
     * after a failed pass can add a second entry only if an earlier pass had already reached the
     * append.
     */
    public int QueryServiceProviderServiceInfo(int company_id, List<company_business_context> l)
    {
        int re;
        String urlstring = null;
        int tmpRetry = MY_RETRY;
        do
        {
            urlstring = getUserSysUrl() + "/" + USER_GET_SP_INFO;
            
            // The id is an int, so its decimal text needs no escaping in the query.
            urlstring = urlstring + "?" + "company_id=" + company_id;

            ValtaBexApplication.MyLog("mlog", "myu", "QueryServiceProviderServiceInfo urlstring " + urlstring);

            HttpGet request = new HttpGet(urlstring);
            

            HttpEntity http_entity = null;
            CloseableHttpResponse  response = null;
            try {
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
                request.setConfig(requestConfig);
                response = mHttpClient.execute(request);
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    http_entity =response.getEntity();
                    
                    String JsonResult = EntityUtils.toString(http_entity);
                    
                    ValtaBexApplication.MyLog("mlog", "myu", "QueryServiceProviderServiceInfo urlstring " + JsonResult);
                    
                } else {
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "QueryServiceProviderServiceInfo JsonResult " + JsonResult);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    re = jsonObject.getInt("result");

                    if( 0 == re )
                    {
                        // A missing or JSON-null "com_business_ctx" leaves the list unchanged
                        // while the method still returns 0, so callers must check the list size as
                        // well as the code.
                        if( !jsonObject.isNull("com_business_ctx"))
                        {
                            JSONObject ctx = jsonObject.getJSONObject("com_business_ctx");
                            company_business_context tmp = new company_business_context();
                            // opt returns null only for an absent key, so each setter runs only
                            // when the reply has that field; absent fields keep whatever default
                            // company_business_context gives them.
                            if (ctx.opt("company_ad") != null) {
                            	tmp.setCompany_ad(ctx.getString("company_ad"));
                            }
                            if (ctx.opt("company_id") != null) {
                            	tmp.setCompany_id(ctx.getInt("company_id"));
                            }
                            if (ctx.opt("company_introduction") != null) {
                            	tmp.setCompany_introduction(ctx.getString("company_introduction"));
                            }
                            if (ctx.opt("company_notice") != null) {
                            	tmp.setCompany_notice(ctx.getString("company_notice"));
                            }
                            if (ctx.opt("company_service_introduction") != null) {
                            	tmp.setCompany_service_introduction(ctx.getString("company_service_introduction"));
                            }
                            if (ctx.opt("company_service_linkman") != null) {
                            	tmp.setCompany_service_linkman(ctx.getString("company_service_linkman"));
                            }
                            if (ctx.opt("company_service_linkman_phonenumber") != null) {
                            	tmp.setCompany_service_linkman_phonenumber(ctx.getString("company_service_linkman_phonenumber"));
                            }
                            if (ctx.opt("company_service_price") != null) {
                            	tmp.setCompany_service_price(ctx.getString("company_service_price"));
                            }
                            
                            // Added only after all present fields have been copied. A
                            // JSONException in any getter skips this line and returns -15.
                            l.add(tmp);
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
            } catch( JSONException e ) {
                e.printStackTrace();
                re = -15;
            }finally{
                close(http_entity, request, response);
            }
            _ProcessResult(re);

        }while(0<=--tmpRetry && (-10 == re || -14 == re));
        
        return re;
    }
    
    private static final String USER_QUERY_SERVICE_PROVIDER = "query_service_provider";
    /**
     * Lists provider companies for a region and appends one company_info per entry of
     * "company_list". Every listed field is required: one missing field in any entry aborts
     * parsing with -15, and the entries appended before it stay in the caller's list.
     */
    public int QueryARPServiceProvider(String city_code, String province_code, String country_code,
            List<company_info> l)
    {
        int re;
        String urlstring = null;
        int tmpRetry = MY_RETRY;
        do
        {
            urlstring = getUserSysUrl() + "/" + USER_QUERY_SERVICE_PROVIDER;
            
            // The three codes are appended as given, without URL encoding, so callers must pass
            // text that is already valid in a query string. A null argument is sent as the text
            // "null".
            urlstring = urlstring + "?" + "city_code=" + city_code;
            urlstring = urlstring + "&" + "province_code=" + province_code;
            urlstring = urlstring + "&" + "country_code=" + country_code;

            ValtaBexApplication.MyLog("mlog", "myu", "QueryARPServiceProvider urlstring " + urlstring);

            HttpGet request = new HttpGet(urlstring);
            HttpEntity http_entity = null;
            CloseableHttpResponse  response = null;
            try {
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
                request.setConfig(requestConfig);
                response = mHttpClient.execute(request);
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    // Logs the status and the body separately under _TAG_, for diagnosing non-200
                    // replies.
                    ValtaBexApplication.MyLog("mlog", _TAG_, "status:" + response.getStatusLine().getStatusCode());
                    ValtaBexApplication.MyLog("mlog", _TAG_, "result:" + JsonResult);
                    
                } else {
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "QueryARPServiceProvider JsonResult " + JsonResult);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    re = jsonObject.getInt("result");
                    
                    if( 0 == re )
                    {
                        // getJSONArray throws if "company_list" is missing on a result-0 reply, so
                        // an empty region must come back as an empty array and not as an absent
                        // key.
                        JSONArray arr = jsonObject.getJSONArray("company_list");
                        for( int i = 0; i < arr.length(); i++ )
                        {
                            JSONObject tmp = arr.getJSONObject(i);
                            
                            company_info info = new company_info();
                            
                            info.setCompany_address(tmp.getString("company_address"));
                            info.setCompany_business_sphere(tmp.getString("company_business_sphere"));
                            info.setCompany_email(tmp.getString("company_email"));
                            info.setCompany_employee_number(tmp.getInt("company_employee_number"));
                            // The value goes straight into Date, which reads it as milliseconds
                            // since the epoch; a seconds value from the server would land in
                            // January 1970.
                            info.setCompany_establish_time(new Date(tmp.getLong("company_establish_time")));
                            info.setCompany_id(tmp.getInt("company_id"));
                            info.setCompany_linkman(tmp.getString("company_linkman"));
                            info.setCompany_name(tmp.getString("company_name"));
                            info.setCompany_phonenumber(tmp.getString("company_phonenumber"));
                            
                            // Entries are appended in server order, after any already in the list.
                            l.add(info);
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
            } catch( JSONException e ) {
                e.printStackTrace();
                re = -15;
            }finally{
                close(http_entity, request, response);
            }
            _ProcessResult(re);

            ValtaBexApplication.MyLog("mlog", "myu", "QueryARPServiceProvider re " + re);
        }while(0<=--tmpRetry && (-10 == re || -14 == re));
        
        return re;
    }
    private static final String USER_REQUEST_APPLY_SERVICE = "service_application";
    /**
     * Submits a service application, made of a company, a service, a type and the applicant's
     * name, phone and address, as a signed POST. Only the result code comes back. The application
     * id and user id are logged but neither sent nor signed.
     */
    public int RequestApplyService(user_service_application app)
    {
        int re;
        String urlstring = null;
        int tmpRetry = MY_RETRY;
        do
        {
            urlstring = getUserSysUrl() + "/" + USER_REQUEST_APPLY_SERVICE;
            
            ValtaBexApplication.MyLog("mlog", "myu", "RequestApplyService urlstring " + urlstring);
            // These log lines print the applicant's personal fields at the "e" level on every
            // attempt.
            ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getCompany_id() " + app.getCompany_id());
            ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getApplication_id() " + app.getApplication_id());
            ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getService_id() " + app.getService_id());
            ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getService_type() " + app.getService_type());
            ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getUser_id() " + app.getUser_id());
            ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getUser_name() " + app.getUser_name());
            ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getUser_phonenumber() " + app.getUser_phonenumber());
            ValtaBexApplication.MyLog("e", "myu", "RequestApplyService app.getUser_address() " + app.getUser_address());
            
            HttpPost request = new HttpPost(urlstring);
            List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            Date  d = new Date();
            // Seconds since the epoch, used both as the form's timestamp and as the last part of
            // the signed message.
            long __t = d.getTime() / 1000;
            params.add(new BasicNameValuePair("timestamp", Long.toString(__t)));

            params.add(new BasicNameValuePair("company_id", Integer.toString(app.getCompany_id())));
            params.add(new BasicNameValuePair("service_id", app.getService_id()));
            params.add(new BasicNameValuePair("service_type", String.valueOf(app.getService_type())));
            params.add(new BasicNameValuePair("user_name", app.getUser_name()));
            params.add(new BasicNameValuePair("user_phonenumber", app.getUser_phonenumber()));
            params.add(new BasicNameValuePair("user_address", app.getUser_address()));
            
            // The signed message concatenates company id, service id, service type, name, phone,
            // address and timestamp, in that order and with no separators. Example: 7, "S1", 2,
            // "Li", "123", "Rd" at 1700000000 sign "7S12Li123Rd1700000000". The form may list
            // fields in any order, but this sequence must match the server's.
            String msg = String.valueOf(app.getCompany_id()) + app.getService_id()
                    + String.valueOf(app.getService_type()) + app.getUser_name()
                    + app.getUser_phonenumber() + app.getUser_address()
                    + Long.toString(__t);

            re = -13;
            String sig = "";
            try
            {
                // Signed with the session secret from login, so calling this before a successful
                // login signs with whatever key is in mSecretKey at that time.
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return re;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            params.add(new BasicNameValuePair("signature", sig ));
            HttpEntity http_entity = null;
            CloseableHttpResponse  response = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
                request.setEntity(entity);
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
                request.setConfig(requestConfig);
                response = mHttpClient.execute(request);
                // On a non-200 status the body is neither read nor logged and http_entity stays
                // null; close() still releases the connection through the request.
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    
                } else {
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestApplyService JsonResult " + JsonResult);
                    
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
            } catch( JSONException e ) {
                e.printStackTrace();
                re = -15;
            }finally{
                close(http_entity, request, response);
            }
            _ProcessResult(re);

            ValtaBexApplication.MyLog("mlog", "myu", "RequestApplyService re " + re);
        }while(0<=--tmpRetry && (-10 == re || -14 == re));
        
        return re;
    }
    
    private static final String USER_QUERY_APPLICATION_RECORD = "get_application_records";
    /**
     * Lists the user's service applications, optionally narrowed to one company, and appends a
     * user_service_application per record. A null company_id sends the request without any query
     * string.
     */
    public int QueryUserServiceApplicationRecords(Integer company_id, List<user_service_application> l)
    {
        int re;
        String urlstring = null;
        int tmpRetry = MY_RETRY;
        do
        {
            urlstring = getUserSysUrl() + "/" + USER_QUERY_APPLICATION_RECORD;
            
            // Logged before the optional company_id is appended, so this line shows only the base
            // endpoint.
            ValtaBexApplication.MyLog("mlog", "myu", "QueryUserServiceApplicationRecords urlstring " + urlstring);
            
            // The Integer is boxed so that null can mean "all companies"; a value such as 5 gives
            // "?company_id=5".
            if( null != company_id )
            {
                urlstring = urlstring + "?" + "company_id=" + company_id;
            }
            
            HttpGet request = new HttpGet(urlstring);
            HttpEntity http_entity = null;
            CloseableHttpResponse  response = null;
            try {
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
                request.setConfig(requestConfig);
                response = mHttpClient.execute(request);
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "QueryUserServiceApplicationRecords JsonResult " + JsonResult);
                    ValtaBexApplication.MyLog("e", _TAG_, "status:" + response.getStatusLine().getStatusCode());
                    ValtaBexApplication.MyLog("e", _TAG_, "result:" + JsonResult);
                    
                } else {
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    
                    ValtaBexApplication.MyLog("mlog", "myu", "QueryUserServiceApplicationRecords JsonResult " + JsonResult);
                    
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    re = jsonObject.getInt("result");
                    
                    if( 0 == re )
                    {
                        JSONArray arr = jsonObject.getJSONArray("app_record_list");

                        for( int i = 0; i < arr.length(); i++ )
                        {
                            JSONObject tmp = arr.getJSONObject(i);
                            
                            user_service_application info = new user_service_application();
                            
                            info.setApplication_id(tmp.getLong("application_id"));
                            // The millisecond value from the reply is passed unchanged to Date.
                            info.setApplication_time(new Date(tmp.getLong("application_time")));
                            
                            // A missing or JSON-null backup becomes an empty string, so callers
                            // never get null from this field.
                            if( tmp.isNull("backup"))
                            {
                                info.setBackup("");
                            }
                            else 
                            {
                                info.setBackup(tmp.getString("backup"));
                            }

                            // Unlike backup, these four fields are required; one missing in any
                            // record gives -15 and stops parsing.
                            info.setCompany_id(tmp.getInt("company_id"));
                            info.setService_id(tmp.getString("service_id"));
                            info.setService_type(tmp.getInt("service_type"));
                            info.setStatus_code(tmp.getInt("status_code"));

                            // The nested company object is optional. Its absence or a missing
                            // company_name only logs, and company_name keeps its default.
                            JSONObject tmpCompany = null;
                            // company
                            if (tmp.isNull("company")) {
                                ValtaBexApplication.MyLog("e", "myu", "null company");
                            } else {
                                // getJSONObject throws when the value is not an object, so the
                                // null check that follows never sees null; a non-object value ends
                                // parsing with -15.
                                tmpCompany = tmp.getJSONObject("company");
                                if (tmpCompany == null) {
                                    ValtaBexApplication.MyLog("e", "myu", "null tmpCompany");
                                } else {
                                    if (tmpCompany.isNull("company_name")) {
                                        ValtaBexApplication.MyLog("e", "myu",
                                                "null company_name");
                                    } else {
                                        // Writes the public field directly, because this is the
                                        // only place the class copies the company's name into a
                                        // record.
                                        info.company_name = tmpCompany
                                                .getString("company_name");
                                        ValtaBexApplication.MyLog("e", "myu",
                                                "set info.company_name "
                                                        + info.company_name);
                                    }
                                }
                            }
                            ValtaBexApplication.MyLog("e", "myu",
                                    "info.company_name " + info.company_name);

                            // The record is appended whether or not a company name was found.
                            l.add(info);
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
            } catch( JSONException e ) {
                e.printStackTrace();
                re = -15;
            }finally{
                close(http_entity, request, response);
            }
            _ProcessResult(re);

            ValtaBexApplication.MyLog("mlog", "myu", "QueryUserServiceApplicationRecords re " + re);
        }while(0<=--tmpRetry && (-10 == re || -14 == re));
        
        return re;
    }

    
    //任务
    private static final String USER_QUERY_DEVICE_ALARM_TASK = "query_device_alarm_task";
    /**
     * Fetches the alarm tasks of one device in a time window and appends a device_alarm_task per
     * entry of "alarm_task_list_simple". Both dates are sent in whole seconds. The request is an
     * unsigned GET, so the session is expected to come from the shared client.
     */
    public int QueryDeviceAlarmTask(String device_id, Date from, Date to, List<device_alarm_task> l)
    {
        int re;
        String urlstring = null;
        int tmpRetry = MY_RETRY;
        do
        {
            urlstring = getUserSysUrl() + "/" + USER_QUERY_DEVICE_ALARM_TASK;
            
            // Logged before the query is appended; the log line a few steps later shows the full
            // URL.
            ValtaBexApplication.MyLog("e", "myu", "QueryDeviceAlarmTask urlstring " + urlstring);
            // Integer division drops the milliseconds: 12:00:00.999 becomes the same second as
            // 12:00:00.000. from and to must not be null.
            urlstring = urlstring + "?" + "task_time_from=" + Long.toString(from.getTime() / 1000);
            urlstring = urlstring + "&" + "task_time_to=" + Long.toString(to.getTime() / 1000);
            // The device id is appended without URL encoding, so it must contain only characters
            // that are valid in a query value.
            urlstring = urlstring + "&" + "device_id=" + device_id;
            
            ValtaBexApplication.MyLog("mlog", "myu", "QueryDeviceAlarmTask urlstring " + urlstring);
            
            HttpGet request = new HttpGet(urlstring);
            HttpEntity http_entity = null;
            CloseableHttpResponse  response = null;
            try {
            	RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
                request.setConfig(requestConfig);
                response = mHttpClient.execute(request);
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "QueryDeviceAlarmTask JsonResult " + JsonResult);
                    ValtaBexApplication.MyLog("e", _TAG_, "status:" + response.getStatusLine().getStatusCode());
                    ValtaBexApplication.MyLog("e", _TAG_, "result:" + JsonResult);
                    
                } else {
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "QueryDeviceAlarmTask JsonResult " + JsonResult);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    re = jsonObject.getInt("result");
                    
                    if( 0 == re )
                    {
            			// Required on a result-0 reply; a missing array gives -15.
            			JSONArray arr = jsonObject.getJSONArray("alarm_task_list_simple");

                        for( int i = 0; i < arr.length(); i++ )
                        {
                        	JSONObject tmp = arr.getJSONObject(i);

                            
                        	device_alarm_task info = new device_alarm_task();
                            
                            info.task_id = tmp.getInt("task_id");
                            info.task_status = tmp.getInt("task_status");
                            // task_time is passed to Date as milliseconds, although the window was
                            // sent in seconds, so the server's reply must use milliseconds for
                            // this field.
                            info.task_time = new Date(tmp.getLong("task_time"));
                            info.device_id = tmp.getString("device_id");
                            info.module_id = tmp.getLong("module_id");

                            ValtaBexApplication.MyLog("e", "myu", 
               				 "QueryDeviceAlarmTask info.task_id info.task_time info.device_id info.module_id " +  info.task_id + " " +  info.task_time + " " +  info.device_id + " " +  info.module_id);

                            // Each task is appended after all five fields have been read, so a
                            // task with a missing field is never half-added.
                            l.add(info);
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
            } catch( JSONException e ) {
                e.printStackTrace();
                re = -15;
            }finally{
                close(http_entity, request, response);
            }
            _ProcessResult(re);

            ValtaBexApplication.MyLog("mlog", "myu", "QueryDeviceAlarmTask re " + re);
        }while(0<=--tmpRetry && (-10 == re || -14 == re));
        
        return re;
    }

    /**
     * Fetches the user's service context records, optionally for one company, and appends a
     * user_info_extra for each. Optional text fields that are missing or JSON null become empty
     * strings, while the required ones abort parsing with -15.
     */
    public int QueryUserContext(Integer company_id, List<user_info_extra> l)
    {
        int re;
        String urlstring = null;
        int tmpRetry = MY_RETRY;
        do
        {
            urlstring = getUserSysUrl() + "/get_user_service_context";
            
            Date d = new Date();
            // The current time in milliseconds is always the first query value, so the URL changes
            // on every call and the optional company_id always follows with "&".
            urlstring = urlstring + "?" + "ts=" + d.getTime();
            
            if( null != company_id )
            {
                // Example URL: ".../get_user_service_context?ts=1700000000123&company_id=5".
                urlstring = urlstring + "&" + "company_id=" + company_id;
            }
            ValtaBexApplication.MyLog("mlog", "myu", "QueryUserContext urlstring" + urlstring);
            
            HttpGet request = new HttpGet(urlstring);
            HttpEntity http_entity = null;
            CloseableHttpResponse  response = null;
            try {
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
                request.setConfig(requestConfig);
                response = mHttpClient.execute(request);
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", _TAG_, "status:" + response.getStatusLine().getStatusCode());
                    ValtaBexApplication.MyLog("mlog", _TAG_, "result:" + JsonResult);
                    
                } else {
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "QueryUserContext JsonResult" + JsonResult);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    re = jsonObject.getInt("result");
                    
                    if( 0 == re )
                    {
                        // Entries in "user_service_context" map one to one to appended records, in
                        // server order.
                        JSONArray arr = jsonObject.getJSONArray("user_service_context");
                        
                        for( int i = 0; i < arr.length(); i++ )
                        {
                            JSONObject tmp = arr.getJSONObject(i);
                            user_info_extra info = new user_info_extra();
                            
                            // address is read without a null check, so it must be present and
                            // non-null in every record, unlike the optional fields handled below.
                            info.setAddress(tmp.getString("address"));
                            

                            if( tmp.isNull("backup"))
                            {
                                info.setBackup("");
                            }
                            else 
                            {
                                info.setBackup(tmp.getString("backup"));
                            }
                            
                            if( tmp.isNull("city"))
                            {
                                info.setCity("");
                            }
                            else {
                                info.setCity(tmp.getString("city"));
                            }
                            info.setCompany_id(tmp.getInt("company_id"));
                            
                            if( tmp.isNull("contact"))
                            {
                                info.setContact("");
                            }
                            else {
                                info.setContact(tmp.getString("contact"));
                            }
                            
                            if( tmp.isNull("district"))
                            {
                                info.setDistrict("");
                            }
                            else {
                                info.setDistrict(tmp.getString("district"));
                            }
                            
                            // expiration_date is required and is read as milliseconds since the
                            // epoch.
                            info.setExpiration_date(new Date(tmp.getLong("expiration_date")));
                            
                            if( tmp.isNull("hijackcode"))
                            {
                                info.setHijackcode("");
                            }
                            else {
                                info.setHijackcode(tmp.getString("hijackcode"));
                            }
                            if( tmp.isNull("pincode"))
                            {
                                info.setPincode("");
                            }
                            else {
                                info.setPincode(tmp.getString("pincode"));
                            }
                            info.setService_id(tmp.getString("service_id"));
                            info.setService_limit(tmp.getString("service_limit"));
                            info.setService_status(tmp.getInt("service_status"));

                            if( tmp.isNull("user_email"))
                            {
                                info.setUser_email("");
                            }
                            else {
                                info.setUser_email(tmp.getString("user_email"));
                            }
                            info.setUser_id(tmp.getString("user_id"));
                            info.setUser_name(tmp.getString("user_name"));
                            info.setUser_phonenumber(tmp.getString("user_phonenumber"));
                            
                            if( tmp.isNull("zipcode"))
                            {
                                info.setZipcode("");
                            }
                            else {
                                info.setZipcode(tmp.getString("zipcode"));
                            }
                            
                            // A nested service_company, if present, is reduced to a company_info
                            // that carries only its id and name; a missing one leaves the record's
                            // service company unset.
                            if( !tmp.isNull("service_company"))
                            {
                                JSONObject c = tmp.getJSONObject("service_company");
                                company_info t = new company_info();
                                t.setCompany_id(c.getInt("company_id"));
                                t.setCompany_name(c.getString("company_name"));
                                
                                info.setService_company(t);
                            }

                            
                            // Appended only after every required field has parsed, so each record
                            // in the list is complete.
                            l.add(info);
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
            } catch( JSONException e ) {
                e.printStackTrace();
                re = -15;
            }finally{
                close(http_entity, request, response);
            }
            
            _ProcessResult(re);

        }while(0<=--tmpRetry && (-10 == re || -14 == re));
        
        return re;
    }
    
    private static final String USER_REQUEST_UPDATE_SERVICE_CONTEXT = "update_user_service_context";
    /**
     * Posts an edited user_info_extra back to the server under a signature over all edited fields.
     * The text fields are read once into locals so that the signed message and the form carry the
     * same values. Only the result code is returned; the object passed in is not changed.
     */
    public int RequestUpdateUserServiceContext(user_info_extra info) {
        int re;
        String urlstring = null;
        int tmpRetry = MY_RETRY;
        do
        {
            urlstring = getUserSysUrl() + "/" + USER_REQUEST_UPDATE_SERVICE_CONTEXT;
            ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateUserServiceContext urlstring " + urlstring);
            HttpPost request = new HttpPost(urlstring);
            List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            // One Date supplies both the signed timestamp and the sent timestamp, so the two
            // seconds values are always equal.
            Date  d = new Date();
            
            String address = info.getAddress();
            String city = info.getCity();
            String district = info.getDistrict();
            String contact = info.getContact();
            String hijackcode = info.getHijackcode();
            String pincode = info.getPincode();
            String user_email = info.getUser_email();
            String user_name = info.getUser_name();
            String user_phonenumber = info.getUser_phonenumber();
            
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext address " + address);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext city " + city);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext district " + district);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext contact " + contact);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext hijackcode " + hijackcode);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext pincode " + pincode);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext user_email " + user_email);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext user_name " + user_name);
            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext user_phonenumber " + user_phonenumber);
            
            
            // Signing order: company id, address, city, district, contact, hijackcode, pincode,
            // user_name, user_email, user_phonenumber, timestamp. Name comes before email here
            // although the form lists email first; only this concatenation order matters to the
            // signature. A null field turns into the text "null" in the message.
            String msg = info.getCompany_id() + address + city + district
                    + contact + hijackcode + pincode
                    + user_name + user_email + user_phonenumber
                    + Long.toString(d.getTime() / 1000);

            ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext msg " + msg);
            
            // Logs every byte of the message's platform-default encoding, which shows how
            // non-ASCII text was turned into the bytes that get signed.
            for( int i = 0; i < msg.getBytes().length; i++ )
            {
                ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext msgi " + msg.getBytes()[i]);
            }
            
            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime() / 1000)));
            // getCompany_id() returns an object here, so a null company id makes toString() throw
            // before any request is sent.
            params.add(new BasicNameValuePair("company_id", info.getCompany_id().toString()));
            params.add(new BasicNameValuePair("address", address));
            params.add(new BasicNameValuePair("city", city));
            params.add(new BasicNameValuePair("district", district));
            params.add(new BasicNameValuePair("contact", contact));
            params.add(new BasicNameValuePair("hijackcode", hijackcode));
            params.add(new BasicNameValuePair("pincode", pincode));

            params.add(new BasicNameValuePair("user_email", user_email));
            params.add(new BasicNameValuePair("user_name", user_name));
            params.add(new BasicNameValuePair("user_phonenumber", user_phonenumber));
            
            re = -13;
            String sig = "";
            try
            {
                // The HMAC covers msg.getBytes() in the platform charset while the form is sent in
                // UTF-8, so both sides agree on non-ASCII text only where the platform charset is
                // UTF-8.
                sig = _compute_signature(msg, mSecretKey.getBytes());
                ValtaBexApplication.MyLog("e", "myu", "RequestUpdateUserServiceContext sig " + sig);
            } catch (InvalidKeyException e) {
                return re;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            params.add(new BasicNameValuePair("signature", sig ));
            HttpEntity http_entity = null;
            CloseableHttpResponse  response = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
                request.setEntity(entity);
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
                request.setConfig(requestConfig);
                response = mHttpClient.execute(request);
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateUserServiceContext JsonResult " + JsonResult);
                } else {
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestUpdateUserServiceContext JsonResult " + JsonResult);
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
            } catch( JSONException e ) {
                e.printStackTrace();
                re = -15;
            }finally{
                close(http_entity, request, response);
            }

            _ProcessResult(re);

        }while(0<=--tmpRetry && (-10 == re || -14 == re));
        
        return re;
    }
    
    private static final String USER_REQUEST_ADD_SERVICE_DEV = "add_service_device";
    /**
     * Registers a device with a provider company through a signed POST built from the
     * ARDeviceInfo's id, alias and company id. The alias is sent under the form name device_name.
     */
    public int RequestAddServiceDevice(ARDeviceInfo info)
    {
        int re;
        String urlstring = null;
        int tmpRetry = MY_RETRY;
        do
        {
            urlstring = getUserSysUrl() + "/" + USER_REQUEST_ADD_SERVICE_DEV;
            
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddServiceDevice urlstring " + urlstring);

            HttpPost request = new HttpPost(urlstring);
            List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            Date  d = new Date();

            String sig = null;
            
            String device_id = info.getDevice_id();
            String device_name = info.getDevice_alias();
            String company_id = String.valueOf(info.getCompany_id());

            // Signed order: device id, alias, company id, timestamp seconds. Example: "D1",
            // "Door", "7" at 1700000000 gives "D1Door71700000000".
            String msg = device_id + device_name + company_id + Long.toString(d.getTime() / 1000);

            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime() / 1000)));
            params.add(new BasicNameValuePair("device_id", device_id));
            params.add(new BasicNameValuePair("device_name", device_name));
            params.add(new BasicNameValuePair("company_id", company_id));
            
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddServiceDevice urlstring " +  urlstring + " " + device_id + " " + device_name + " " + company_id);

            re = -13;
            try
            {
                // Besides the two mapped exceptions, any other exception is caught silently and
                // leaves sig null.
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return re;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            } catch (Exception e) {
                
            }
            
            // With sig still null the form is posted without a signature field, and the server's
            // result code decides the outcome.
            if( null != sig )
            {
                params.add(new BasicNameValuePair("signature", sig ));
            }

            HttpEntity http_entity = null;
            CloseableHttpResponse  response = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
                request.setEntity(entity);
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
                request.setConfig(requestConfig);
                response = mHttpClient.execute(request);
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddServiceDevice JsonResult " + JsonResult);
                } else {
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddServiceDevice JsonResult " + JsonResult);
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
            } catch( JSONException e ) {
                e.printStackTrace();
                re = -15;
            }finally{
                close(http_entity, request, response);
            }

            _ProcessResult(re);

        }while(0<=--tmpRetry && (-10 == re || -14 == re));
        
        return re;
    }
    private static final String USER_REQUEST_DEL_SERVICE_DEV = "del_service_device";
    /**
     * Removes a device from a company's service through a signed POST. The signature covers the
     * device id, the company id and the timestamp, in that order.
     */
    public int RequestDeleteServiceDevice(int company_id, String device_id)
    {
        int re;
        String urlstring = null;
        int tmpRetry = MY_RETRY;
        do
        {
            urlstring = getUserSysUrl() + "/" + USER_REQUEST_DEL_SERVICE_DEV;
            
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteServiceDevice urlstring " + urlstring + " " + company_id + " " + device_id);

            HttpPost request = new HttpPost(urlstring);
            List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            Date  d = new Date();

            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime() / 1000)));
            // Device id comes first here, then the int company id: "D1" and 7 at 1700000000 sign
            // "D171700000000". This is the reverse of the form's field order, which does not
            // matter.
            String msg = device_id + company_id + Long.toString(d.getTime() / 1000);
            params.add(new BasicNameValuePair("device_id", device_id));
            params.add(new BasicNameValuePair("company_id", String.valueOf(company_id)));

            re = -13;
            String sig = "";
            try
            {
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return re;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            params.add(new BasicNameValuePair("signature", sig ));
            HttpEntity http_entity = null;
            CloseableHttpResponse  response = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
                request.setEntity(entity);
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
                request.setConfig(requestConfig);
                response = mHttpClient.execute(request);
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteServiceDevice JsonResult " + JsonResult);
                } else {
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteServiceDevice JsonResult " + JsonResult);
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
            } catch( JSONException e ) {
                e.printStackTrace();
                re = -15;
            }finally{
                close(http_entity, request, response);
            }

            _ProcessResult(re);

            ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteServiceDevice re" + re);
        }while(0<=--tmpRetry && (-10 == re || -14 == re));
        
        return re;
    }
    private static final String USER_REQUEST_QUERY_SERVICE_DEV = "get_service_device";
    /**
     * Lists service devices, optionally filtered by company and by device id, and appends an
     * ARDeviceInfo for each with up to three alarm contacts. Both filters are optional, which
     * gives four URL shapes.
     */
    public int RequestQueryServiceDevice(Integer company_id, List<ARDeviceInfo> l, String deviceID)
    {
        int re;
        String urlstring = null;
        int tmpRetry = MY_RETRY;
        do
        {
            urlstring = getUserSysUrl() + "/" + USER_REQUEST_QUERY_SERVICE_DEV;
            if( null != company_id )
            {
                urlstring = urlstring + "?" + "company_id=" + company_id;
            }
            if( deviceID != null )
            {
            	// The separator depends on whether a company filter was added: with company 5 and
            	// device "D1" it gives "?company_id=5&device_id=D1"; with no company it gives
            	// "?device_id=D1".
            	urlstring = urlstring + (null != company_id ? "&" : "?") + "device_id=" + deviceID;
            }
            ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryServiceDevice urlstring " + urlstring);
            
            HttpGet request = new HttpGet(urlstring);
            HttpEntity http_entity = null;
            CloseableHttpResponse  response = null;
            try {
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
                request.setConfig(requestConfig);
                response = mHttpClient.execute(request);
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);

                    ValtaBexApplication.MyLog("e", _TAG_, "status:" + response.getStatusLine().getStatusCode());
                    ValtaBexApplication.MyLog("e", _TAG_, "result:" + JsonResult);
                    
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryServiceDevice JsonResult " + JsonResult);
                } else {
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryServiceDevice JsonResult " + JsonResult);
                    
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    re = jsonObject.getInt("result");
                    
                    if( 0 == re )
                    {
                        // Required on a result-0 reply; a missing array gives -15 for the whole
                        // call.
                        JSONArray arr = jsonObject.getJSONArray("ardevice_list");
                        
                        for( int i = 0; i < arr.length(); i++ )
                        {
                            JSONObject tmp = arr.getJSONObject(i);
                            
                            ARDeviceInfo info = new ARDeviceInfo();
                            
                            // These four fields are required for each device; a missing one ends
                            // parsing with -15, with earlier devices already appended.
                            info.setCompany_id(tmp.getInt("company_id"));
                            info.setDevice_alias(tmp.getString("device_alias"));
                            info.setDevice_id(tmp.getString("device_id"));
                            info.setUser_id(tmp.getString("user_id"));
                          
                            // the contact context is optional; parsing failures leave the contacts unset
                            try{
                            	// The context is optional, and opt returns null only when the key
                            	// is absent.
                            	if (tmp.opt("device_service_context") != null) {
                            	// The context value is a string that itself holds JSON, so it is
                            	// parsed a second time into an object with an "alarm_contact"
                            	// array.
                            	String stringDeviceContect = tmp.getString("device_service_context");
	                            if (stringDeviceContect != null) {
	                            	JSONObject jsonObjDeviceContext = new JSONObject(stringDeviceContect);
	                            	if (jsonObjDeviceContext != null) {
	                            		JSONArray arrContact = jsonObjDeviceContext.getJSONArray("alarm_contact");
	                            		for( int j = 0; j < arrContact.length(); j++ )
	                                    {
	                            			JSONObject tmpContect = arrContact.getJSONObject(j);
	                            			if (tmpContect != null) {
	                            				String tmpCallNumber = tmpContect.getString("call_number");
	                            				String tmpCallPerson = tmpContect.getString("call_person_name");
	                            				ValtaBexApplication.MyLog("mlog", "myu", "tmpCallNumber " + tmpCallNumber);
	                            				ValtaBexApplication.MyLog("mlog", "myu", "tmpCallPerson " + tmpCallPerson);
	                            				// Only array positions 0, 1 and 2 are kept, in
	                            				// contact1 to contact3; further contacts are read
	                            				// and logged but dropped.
	                            				if (j == 0) {
	                            					// Contacts are set as they are parsed, so a failure
	                            					// on the second contact leaves the first one filled
	                            					// in.
	                            					info.contact1 = tmpCallNumber;
	                            					info.contactName1 = tmpCallPerson;
	                            				}
	                            				if (j == 1) {
	                            					info.contact2 = tmpCallNumber;
	                            					info.contactName2 = tmpCallPerson;
	                            				}
	                            				if (j == 2) {
	                            					info.contact3 = tmpCallNumber;
	                            					info.contactName3 = tmpCallPerson;
	                            				}
	                            			}
	                                    }
	                            	}
	                            }
                            	}
                            }catch(Exception exx)
                            {
                            	
                            }
                            
                            // The device is appended whether or not its contacts could be parsed.
                            l.add(info);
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
            } catch( JSONException e ) {
                e.printStackTrace();
                re = -15;
            }finally{
                close(http_entity, request, response);
            }

            _ProcessResult(re);

            ValtaBexApplication.MyLog("mlog", "myu", "RequestQueryServiceDevice re " + re);
        }while(0<=--tmpRetry && (-10 == re || -14 == re));
        
        return re;
    }
    private static final String USER_DEL_DEVICE_AUTHORIZATION = "del_authorization_to_device";
    /**
     * Withdraws a company's authorization for one function and event on a device, through a signed
     * POST. The signature includes the logged-in user id even though the form does not send it, so
     * a successful login must come first.
     */
    public int RequestDeleteDeviceAuthorization(int company_id, String device_id, String func, String event)
    {
        int re;
        String urlstring = null;
        int tmpRetry = MY_RETRY;
        do
        {
            urlstring = getUserSysUrl() + "/" + USER_DEL_DEVICE_AUTHORIZATION;
            
            ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteDeviceAuthorization urlstring " + urlstring);

            HttpPost request = new HttpPost(urlstring);
            List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            Date  d = new Date();

            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime() / 1000)));
            // Signed order: device id, company id, user id, func, event, timestamp. Example: "D1",
            // 7, "u1", "v", "e" at 1700000000 give "D17u1ve1700000000".
            String msg = device_id + company_id + mUserID + func + event+  Long.toString(d.getTime() / 1000);
            params.add(new BasicNameValuePair("device_id", device_id));
            params.add(new BasicNameValuePair("company_id", String.valueOf(company_id)));
            params.add(new BasicNameValuePair("func", func));
            params.add(new BasicNameValuePair("event", event));

            re = -13;
            String sig = "";
            try
            {
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return re;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            // Added last; the server must rebuild msg from the fields above plus its own record of
            // the user id to check it.
            params.add(new BasicNameValuePair("signature", sig ));
            HttpEntity http_entity = null;
            CloseableHttpResponse  response = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
                request.setEntity(entity);
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
                request.setConfig(requestConfig);
                response = mHttpClient.execute(request);
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteDeviceAuthorization JsonResult " + JsonResult);
                } else {
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteDeviceAuthorization JsonResult " + JsonResult);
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
            } catch( JSONException e ) {
                e.printStackTrace();
                re = -15;
            }finally{
                close(http_entity, request, response);
            }

            _ProcessResult(re);

            ValtaBexApplication.MyLog("mlog", "myu", "RequestDeleteDeviceAuthorization re " + re);
        }while(0<=--tmpRetry && (-10 == re || -14 == re));
        
        return re;
    }
    
    private static final String USER_ADD_DEVICE_AUTHORIZATION = "add_authorization_to_device";
    /**
     * Grants a company authorization for one function and event on a device. The request,
     * signature and retries are the same as RequestDeleteDeviceAuthorization; only the endpoint
     * differs.
     */
    public int RequestAddDeviceAuthorization(int company_id, String device_id, String func, String event)
    {
        int re;
        String urlstring = null;
        int tmpRetry = MY_RETRY;
        do
        {
            urlstring = getUserSysUrl() + "/" + USER_ADD_DEVICE_AUTHORIZATION;
            
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceAuthorization urlstring " + urlstring);

            HttpPost request = new HttpPost(urlstring);
            List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            Date  d = new Date();

            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime() / 1000)));
            // Same signing order as the delete request: device id, company id, user id, func,
            // event, timestamp.
            String msg = device_id + company_id + mUserID + func + event + Long.toString(d.getTime() / 1000);
            params.add(new BasicNameValuePair("device_id", device_id));
            params.add(new BasicNameValuePair("company_id", String.valueOf(company_id)));
            params.add(new BasicNameValuePair("func", func));
            params.add(new BasicNameValuePair("event", event));

            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceAuthorization device_id " + device_id );
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceAuthorization company_id " + company_id);
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceAuthorization func " + func );
            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceAuthorization event " + event);
            
            re = -13;
            String sig = "";
            try
            {
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return re;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            params.add(new BasicNameValuePair("signature", sig ));
            HttpEntity http_entity = null;
            CloseableHttpResponse  response = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
                request.setEntity(entity);
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
                request.setConfig(requestConfig);
                response = mHttpClient.execute(request);
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceAuthorization JsonResult " + JsonResult);
                } else {
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceAuthorization JsonResult " + JsonResult);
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
            } catch( JSONException e ) {
                e.printStackTrace();
                re = -15;
            }finally{
                close(http_entity, request, response);
            }

            _ProcessResult(re);

            ValtaBexApplication.MyLog("mlog", "myu", "RequestAddDeviceAuthorization re " + re);
        }while(0<=--tmpRetry && (-10 == re || -14 == re));
        
        return re;
    }

    private static final String USER_DOWNLOAD_ALARM_FILE = "download_user_device_record";
    /**
     * Downloads one alarm recording straight into destFile through a signed GET. Besides the HTTP
     * status, the server can report a result in the X-LC-RESULT header, and that header decides
     * whether the body is written. A nonzero header value or a non-200 status leaves destFile
     * untouched.
     */
    public int RequestDownloadAlarmFile(String device_id, Long module_id, Date alarm_time, String rec_type, String destFile)
    {
        int re;
        String urlstring = null;
        // Downloads get a larger budget than plain requests, up to three attempts, and -1041 is
        // retryable as well as -10 and -14.
        int tmpRetry = MY_RETRY_DOWNLOAD;
        do
        {
            // Reset on each pass, so a retried attempt does not keep the previous attempt's code
            // unless it fails again.
            re = 0;
	        urlstring = getUserSysUrl() + "/" + USER_DOWNLOAD_ALARM_FILE;
	        
	        Date d = new Date();
	    	// Signed order: device id, module id, alarm time in seconds, record type, current
	    	// seconds. String.valueOf turns a null device or module id into the text "null" both
	    	// here and in the query.
	    	String msg = String.valueOf(device_id) + String.valueOf(module_id)+String.valueOf(alarm_time.getTime()/1000)+ rec_type + 
	    			Long.toString(d.getTime() / 1000);

	        ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile msg " + msg);
	        String sig = "";
	        try
	        {
	            sig = _compute_signature(msg, mSecretKey.getBytes());
	        } catch (InvalidKeyException e) {
	            // Returns at once, before any request is made and without using the retry budget.
	            return -13;
	        } catch (NoSuchAlgorithmException e) {
	            return -11;
	        }
	        
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile sig " + sig);

	        try {
	        	// The signature is Base64 and may contain '+', '/' and '=', so it is URL-encoded;
	        	// the other values are appended unencoded.
	        	urlstring = urlstring + "?" + "alarm_time=" + Long.toString(alarm_time.getTime() / 1000)
	            + "&" + "device_id=" + device_id
		   		 + "&" + "module_id=" + String.valueOf(module_id)
		   		 + "&" + "rec_type=" + String.valueOf(rec_type)
	            + "&" + "timestamp=" +  Long.toString(d.getTime() / 1000)
	            + "&" + "signature=" + URLEncoder.encode(sig, "utf-8");
			} catch (Exception e) {
			}
	        
	       	ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile urlstring " + urlstring + " " + device_id + " " + module_id + " " + alarm_time.toLocaleString() + " " + Long.toString(alarm_time.getTime() / 1000));
	       	
	        HttpGet request = new HttpGet(urlstring);
	        HttpEntity http_entity = null;
	        CloseableHttpResponse  response = null;
	        try {
	        	RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
	            request.setConfig(requestConfig);
	            response = mHttpClient.execute(request);
	            
	           	ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode());
	           	
	            // All headers are scanned, because the server's result code comes back as a header
	            // on a binary body instead of as JSON.
	            Header[] allHeader = response.getAllHeaders();
	            
	           	ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile allHeader" + allHeader);
	           	ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile allHeader.length" + allHeader.length);
	           	// the server reports its own result code in the X-LC-RESULT header
	           	int tmpRe = 0;
	           	for( int i = 0; i < allHeader.length; i++)
	           	{
	           		ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile header " + i + " " + allHeader[i].getName() + ":"+ allHeader[i].getValue());
	           		// Matches any header whose name contains the text, with case significant, and
	           		// parses its value as an integer; with several matches the last one wins.
	           		if (allHeader[i].getName().contains("X-LC-RESULT")) {
	           			ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile X-LC-RESULT " + Integer.valueOf(allHeader[i].getValue()));
	           			tmpRe = Integer.valueOf(allHeader[i].getValue());
	           		}
	           	}
	            
	            // A non-200 status gives -10 unless the header carried a nonzero code, which is
	            // then returned in its place. The error body is read into memory for logging.
	            if (200 != response.getStatusLine().getStatusCode()) {
	                re = -10;
	                if (tmpRe != 0) {
	                	re = tmpRe;
					}
	                
	                http_entity =response.getEntity();
	                
	                String JsonResult = EntityUtils.toString(http_entity);
	                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile JsonResult.length() " + JsonResult.length());
	                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile JsonResult " + JsonResult);
	            } else {
	                // Writes the file only when the status is 200 and the header was absent or 0.
	                if (tmpRe == 0)
	                {
	                	re = tmpRe;
	                	
		                http_entity =response.getEntity();
		               
		               	ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile http_entity.getContentLength() " + http_entity.getContentLength());

		               	InputStream inputStream = http_entity.getContent();
		                // false means overwrite, so an existing destFile is truncated even if the
		                // transfer later fails partway.
		                FileOutputStream outputStream = new FileOutputStream(destFile, false);
		                
	
		                // specify write buffer size 1024
		                final int BUFFER_SIZE = 1024;
		                int bytesRead = -1;
		                byte[] buffer = new byte[BUFFER_SIZE];
		                int totalPacketSize = 0;
		                // Copies the body in 1024-byte chunks until read returns -1, keeping a
		                // running total for the log. A 3000-byte body takes three reads of 1024,
		                // 1024 and 952.
		                while ((bytesRead = inputStream.read(buffer)) != -1) {
		                	outputStream.write(buffer, 0, bytesRead);
		                	totalPacketSize += bytesRead;
		                	
		       	           	ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile totalRead " + totalPacketSize);
		                }
		                inputStream.close();
		                outputStream.close();
	                }
	                else
	                {
	                	// A 200 reply with a nonzero header result is treated as a failure with
	                	// that code, and the body is never read.
	                	re = tmpRe;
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
		            // Errors while writing the file are IOExceptions too, so a local disk failure
		            // also becomes -14, flips the host and is retried.
		            re = -14;
	        }
	        finally{
	            close(http_entity, request, response);
	        }
	        
	        _ProcessResult(re);
        	
	        // Counted down after the attempt, unlike the plain loops' pre-decrement; with a start
	        // of 2 the loop runs while the counter is 1 or 0.
	        tmpRetry--;
	       	ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile re a  " + re + " " + tmpRetry);
	       	
	       	// Waits 10 seconds before retrying -1041; an interrupt during the wait is swallowed
	       	// and the loop goes straight on.
	       	if (re == -1041)
	       	{
	       		try {
					Thread.sleep(10*1000);
				} catch (Exception e) {
				}
	       	}
        }while(0<=tmpRetry && (-10 == re || -14 == re || re == -1041));
       		
       	ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile re  " + re);
        return re;
    }
    
    private static final String USER_DOWNLOAD_ALARM_FILE_NEW = "req_download_user_device_record";
    /**
     * Downloads an absolute URL given by the caller into destFile, using the same header check,
     * overwrite and retry rules as RequestDownloadAlarmFile but without a signature.
     * RequestDownloadAlarmFileNew uses it for the link the server hands back.
     */
    public int RequestDownloadUrl(String url, String destFile)
    {
        int re;
        String urlstring = null;
        int tmpRetry = MY_RETRY_DOWNLOAD;
        do
        {
            re = 0;
	        // The URL is used as given, and getUserSysUrl is not used; a retry after a host switch
	        // therefore still requests the same URL.
	        urlstring = url;
	        
	       	ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl urlstring " + urlstring);
	       	
	        HttpGet request = new HttpGet(urlstring);
	        HttpEntity http_entity = null;
	        CloseableHttpResponse  response = null;
	        try {
	        	RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
	            request.setConfig(requestConfig);
	            response = mHttpClient.execute(request);
	            
	           	ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode());
	           	
	            Header[] allHeader = response.getAllHeaders();
	            
	           	ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl allHeader" + allHeader);
	           	ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl allHeader.length" + allHeader.length);
	           	// the server reports its own result code in the X-LC-RESULT header
	           	int tmpRe = 0;
	           	for( int i = 0; i < allHeader.length; i++)
	           	{
	           		ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl header " + i + " " + allHeader[i].getName() + ":"+ allHeader[i].getValue());
	           		if (allHeader[i].getName().contains("X-LC-RESULT")) {
	           			ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile X-LC-RESULT " + Integer.valueOf(allHeader[i].getValue()));
	           			tmpRe = Integer.valueOf(allHeader[i].getValue());
	           		}
	           	}

	            // Same decision table as the other download: a non-200 status gives -10 or the
	            // nonzero header code, a 200 with header 0 writes the file, and a 200 with a
	            // nonzero header returns that code.
	            if (200 != response.getStatusLine().getStatusCode()) {
	                re = -10;
	                if (tmpRe != 0) {
	                	re = tmpRe;
					}
	                
	                http_entity =response.getEntity();
	                
	                String JsonResult = EntityUtils.toString(http_entity);
	                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl JsonResult.length() " + JsonResult.length());
	                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl JsonResult " + JsonResult);
	            } else {
	                if (tmpRe == 0)
	                {
	                	re = tmpRe;
	                	
		                http_entity =response.getEntity();
		               
		               	ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl http_entity.getContentLength() " + http_entity.getContentLength());

		               	InputStream inputStream = http_entity.getContent();
		                // Opens destFile for overwrite only once a 200 reply with no error header
		                // has arrived.
		                FileOutputStream outputStream = new FileOutputStream(destFile, false);
		                
	
		                // specify write buffer size 1024
		                final int BUFFER_SIZE = 1024;
		                int bytesRead = -1;
		                byte[] buffer = new byte[BUFFER_SIZE];
		                int totalPacketSize = 0;
		                while ((bytesRead = inputStream.read(buffer)) != -1) {
		                	outputStream.write(buffer, 0, bytesRead);
		                	totalPacketSize += bytesRead;
		                	
		       	           	ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl totalRead " + totalPacketSize);
		                }
		                inputStream.close();
		                outputStream.close();
	                }
	                else
	                {
	                	re = tmpRe;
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
	        }
	        finally{
	            close(http_entity, request, response);
	        }
	        
	        // Even though the URL is external, an I/O failure here still flips mUserUrlIndex for
	        // every later request on this client.
	        _ProcessResult(re);
        	
	        tmpRetry--;
	       	ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl re a  " + re + " " + tmpRetry);
	       	
	       	if (re == -1041)
	       	{
	       		try {
					Thread.sleep(10*1000);
				} catch (Exception e) {
				}
	       	}
        }while(0<=tmpRetry && (-10 == re || -14 == re || re == -1041));
       		
       	ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFile RequestDownloadUrl re  " + re);
        return re;
    }
    /**
     * Two-step download: a signed GET asks the server for a download URL for the recording, then
     * RequestDownloadUrl fetches it into destFile. The inner call's code becomes this method's
     * code, so its failures can set off this loop's retries as well.
     */
    public int RequestDownloadAlarmFileNew(String device_id, Long module_id, Date alarm_time, String rec_type, String destFile)
    {
        int re;
        String urlstring = null;
        int tmpRetry = MY_RETRY_DOWNLOAD;
        do
        {
	        urlstring = getUserSysUrl() + "/" + USER_DOWNLOAD_ALARM_FILE_NEW;
	        
	        Date d = new Date();
	    	String msg = String.valueOf(device_id) + String.valueOf(module_id)+String.valueOf(alarm_time.getTime()/1000)+ rec_type + 
	    			Long.toString(d.getTime() / 1000);

	        ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew msg " + msg);
	        // Preset so the InvalidKeyException branch returns -13 without sending anything.
	        re = -13;
	        String sig = "";
	        try
	        {
	            sig = _compute_signature(msg, mSecretKey.getBytes());
	        } catch (InvalidKeyException e) {
	            return re;
	        } catch (NoSuchAlgorithmException e) {
	            return -11;
	        }
	        
			ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew sig " + sig);

	        try {
	        	urlstring = urlstring + "?" + "alarm_time=" + Long.toString(alarm_time.getTime() / 1000)
	            + "&" + "device_id=" + device_id
		   		 + "&" + "module_id=" + String.valueOf(module_id)
		   		 + "&" + "rec_type=" + String.valueOf(rec_type)
	            + "&" + "timestamp=" +  Long.toString(d.getTime() / 1000)
	            + "&" + "signature=" + URLEncoder.encode(sig, "utf-8");
			} catch (Exception e) {
			}
	        
	       	ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew urlstring " + urlstring + " " + device_id + " " + module_id + " " + alarm_time.toLocaleString() + " " + Long.toString(alarm_time.getTime() / 1000));
	       	
	        HttpGet request = new HttpGet(urlstring);
	        HttpEntity http_entity = null;
	        CloseableHttpResponse  response = null;
	        try {
	        	RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
	            request.setConfig(requestConfig);
	            response = mHttpClient.execute(request);
	            
	           	ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode());
	           	
	            if (200 != response.getStatusLine().getStatusCode()) {
	                re = -10;
	                
	                http_entity =response.getEntity();
	                
	                String JsonResult = EntityUtils.toString(http_entity);
	                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew JsonResult.length() " + JsonResult.length());
	                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew JsonResult " + JsonResult);
	            } else {
	            	http_entity = response.getEntity();
	                String JsonResult = EntityUtils.toString(http_entity);
	                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew JsonResult.length() " + JsonResult.length());
	                ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew JsonResult " + JsonResult);
	            	JSONObject jsonObject = new JSONObject(JsonResult);
	                // On 200 the body is JSON; its "result" is taken as the code before any
	                // download starts.
	                re = jsonObject.getInt("result");
	                
	                if( re == 0 )
	                {
	                	// getString throws if download_url is missing, which gives -15; an empty
	                	// URL leaves re at 0, so the method returns success without writing
	                	// destFile.
	                	String url = jsonObject.getString("download_url");
	                	if (url.length() > 0) {
	                		// The nested call makes up to three attempts of its own, so an outer
	                		// retry on -10, -14 or -1041 can lead to as many as nine fetches of
	                		// the file URL.
	                		re = RequestDownloadUrl(url, destFile);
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
	        } catch( JSONException e ) {
	            e.printStackTrace();
	            re = -15;
	        }
	        finally{
	            close(http_entity, request, response);
	        }
	        
	        _ProcessResult(re);
        	
	        tmpRetry--;
	       	ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew re a  " + re + " " + tmpRetry);
	       	
	       	// The inner call has already slept on its own -1041 results, so a -1041 handed back
	       	// from it adds another 10-second wait at this level.
	       	if (re == -1041)
	       	{
	       		try {
					Thread.sleep(10*1000);
				} catch (Exception e) {
				}
	       	}
        }while(0<=tmpRetry && (-10 == re || -14 == re || re == -1041));
       		
       	ValtaBexApplication.MyLog("mlog", "myu", "RequestDownloadAlarmFileNew re  " + re);
        return re;
    }
    
    private static final String USER_CANCEL_ALARM = "notify_alarm_wrong";
    /**
     * Reports an alarm as wrong, with an optional module, channel and cancel password, through a
     * signed POST. Only device id, module id, alarm time and timestamp are signed; channel_id and
     * password travel unsigned.
     */
    public int RequestNotifyCancelAlarm(String device_id, Long module_id, Integer channel_id, Date alarm_time,
            String passwordCancel)
    {
        int re;
        String urlstring = null;
        int tmpRetry = MY_RETRY;
        do
        {
            urlstring = getUserSysUrl() + "/" + USER_CANCEL_ALARM;
            
            ValtaBexApplication.MyLog("mlog", "myu", "RequestNotifyCancelAlarm urlstring " + urlstring + " " + device_id + " " + module_id + " " + channel_id + " " + alarm_time.toLocaleString() + " " + Long.toString(alarm_time.getTime() / 1000));

            HttpPost request = new HttpPost(urlstring);
            List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            Date  d = new Date();

            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime() / 1000)));
            // The alarm time is divided with integer arithmetic and added as a number: "D1",
            // module 3, alarm at 1700000000999 ms, now 1700000100 give "D131700000000" followed by
            // "1700000100".
            String msg = device_id + module_id + alarm_time.getTime() / 1000 + Long.toString(d.getTime() / 1000);

            params.add(new BasicNameValuePair("device_id", device_id));
            // Optional values are added to the form only when given, while module_id is always
            // part of the signed message.
            if( null != module_id )
            {
                params.add(new BasicNameValuePair("module_id", String.valueOf(module_id)));
            }
            if( null != channel_id )
            {
                params.add(new BasicNameValuePair("channel_id", String.valueOf(channel_id)));
            }
            params.add(new BasicNameValuePair("alarm_time", String.valueOf(alarm_time.getTime() / 1000)));
            
            // Sent as plain form text, not hashed, unlike the login password.
            if( null != passwordCancel )
            {
                params.add(new BasicNameValuePair("password", passwordCancel));
            }

            re = -13;
            String sig = "";
            try
            {
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return re;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            params.add(new BasicNameValuePair("signature", sig ));
            HttpEntity http_entity = null;
            CloseableHttpResponse  response = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
                request.setEntity(entity);
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
                request.setConfig(requestConfig);
                response = mHttpClient.execute(request);
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestNotifyCancelAlarm JsonResult " + JsonResult);
                } else {
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    re = jsonObject.getInt("result");
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestNotifyCancelAlarm JsonResult " + JsonResult);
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
            } catch( JSONException e ) {
                e.printStackTrace();
                re = -15;
            }finally{
                close(http_entity, request, response);
            }

            _ProcessResult(re);

        }while(0<=--tmpRetry && (-10 == re || -14 == re));
        
        return re;
    }
    
    private static final String USER_CANCEL_USER_SERVICE_APPLICATION = "cancel_user_service_application";
    /**
     * Withdraws a service application by id through a signed POST; the signature covers the app id
     * followed by the timestamp in seconds.
     */
    public int RequestCancelUserServiceApplication(String appID)
    {
        int re;
        String urlstring = null;
        int tmpRetry = MY_RETRY;
        do
        {
            urlstring = getUserSysUrl() + "/" + USER_CANCEL_USER_SERVICE_APPLICATION;
            
            ValtaBexApplication.MyLog("mlog", "myu", "RequestCancelUserServiceApplication urlstring " + urlstring + " " + appID);
            
            HttpPost request = new HttpPost(urlstring);
            List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            Date  d = new Date();

            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime() / 1000)));
            // Example: app id "42" at 1700000000 signs "421700000000".
            String msg = appID + Long.toString(d.getTime() / 1000);

            params.add(new BasicNameValuePair("app_id", appID));
            
            re = -13;
            String sig = "";
            try
            {
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return re;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            params.add(new BasicNameValuePair("signature", sig ));
            HttpEntity http_entity = null;
            CloseableHttpResponse  response = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");
                request.setEntity(entity);
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
                request.setConfig(requestConfig);
                response = mHttpClient.execute(request);
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestCancelUserServiceApplication JsonResult " + JsonResult);
                } else {
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    re = jsonObject.getInt("result");
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestCancelUserServiceApplication JsonResult " + JsonResult);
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
            } catch( JSONException e ) {
                e.printStackTrace();
                re = -15;
            }finally{
                close(http_entity, request, response);
            }

            _ProcessResult(re);

        }while(0<=--tmpRetry && (-10 == re || -14 == re));
        
        return re;
    }

    //查询设备的紧急联系人
    private static final String USER_GET_DEVICE_CONTACT = "get_service_device";
    /**
     * Fetches the device list for one device id, or for all devices if the id is null, and
     * collects every alarm contact's call_number into the caller's list. It uses the same endpoint
     * as RequestQueryServiceDevice, but hands the caller only the phone numbers.
     */
    public int RequestGetDeviceContact(String device_id, List<String> device_contact)
    {
        int re;
        String urlstring = null;
        int tmpRetry = MY_RETRY;
        do
        {
            // Points at the same "get_service_device" endpoint as USER_REQUEST_QUERY_SERVICE_DEV.
            urlstring = getUserSysUrl() + "/" + USER_GET_DEVICE_CONTACT;
            
            // Without a device id the request carries no query string, so numbers from all
            // returned devices end up in one list.
            if( device_id != null )
            {
                urlstring = urlstring + "?" + "device_id=" + device_id; 
            }
            
            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceContact urlstring " + urlstring);
            
            HttpGet request = new HttpGet(urlstring);
            HttpEntity http_entity = null;
            CloseableHttpResponse  response = null;
            try {
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
                request.setConfig(requestConfig);
                response = mHttpClient.execute(request);
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);

                    ValtaBexApplication.MyLog("e", _TAG_, "status:" + response.getStatusLine().getStatusCode());
                    ValtaBexApplication.MyLog("e", _TAG_, "result:" + JsonResult);
                    
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceContact JsonResult " + JsonResult);
                } else {
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceContact JsonResult " + JsonResult);
                    
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    re = jsonObject.getInt("result");
                    if( 0 == re )
                    {
                        JSONArray arr = jsonObject.getJSONArray("ardevice_list");
                        
                        for( int i = 0; i < arr.length(); i++ )
                        {
                            JSONObject tmp = arr.getJSONObject(i);
                            
                            ARDeviceInfo info = new ARDeviceInfo();
                            
                            // The device fields are still read and must be present; a missing one
                            // ends parsing with -15 even though only contacts are returned.
                            info.setCompany_id(tmp.getInt("company_id"));
                            info.setDevice_alias(tmp.getString("device_alias"));
                            info.setDevice_id(tmp.getString("device_id"));
                            info.setUser_id(tmp.getString("user_id"));
                            // the contact context is optional; parsing failures leave the contacts unset
                            try{
                                // optJSONArray returns null when "alarm_contact" is absent, and
                                // the loop condition guards that case. A missing context string
                                // throws JSONException, which the inner catch swallows.
                                JSONArray arrContact = new JSONObject(tmp.getString("device_service_context")).optJSONArray("alarm_contact");
                                for( int j = 0; arrContact != null && j < arrContact.length(); j++ )
                                {
                                    // Every contact of every device is added in order, with no
                                    // limit and no removal of duplicates, unlike the three-slot
                                    // copy in RequestQueryServiceDevice.
                                    device_contact.add(arrContact.getJSONObject(j).getString("call_number"));
                                }
                            }catch(JSONException e){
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
            } catch( JSONException e ) {
                e.printStackTrace();
                re = -15;
            }finally{
                close(http_entity, request, response);
            }

            _ProcessResult(re);

            ValtaBexApplication.MyLog("mlog", "myu", "RequestGetDeviceContact re " + re);
        }while(0<=--tmpRetry && (-10 == re || -14 == re));
        
        return re;
    }

    private static final String USER_SET_DEVICE_CONTACT = "req_set_dev_contact";
    /**
     * Replaces a device's contact list through a signed POST. The contacts arrive as one
     * preformatted string, which is both signed and sent unchanged, so its format is agreed with
     * the server and not checked here.
     */
    public int RequestSetDeviceContact(String device_id, String contacts, int company_id)
    {
        int re;
        String urlstring = null;
        int tmpRetry = MY_RETRY;
        do
        {
            urlstring = getUserSysUrl() + "/" + USER_SET_DEVICE_CONTACT;
            
            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetDeviceContact urlstring " + urlstring + " " + device_id + " " + contacts + " " + company_id);
            
            HttpPost request = new HttpPost(urlstring);
            List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            Date  d = new Date();
            params.add(new BasicNameValuePair("timestamp", Long.toString(d.getTime() / 1000)));
            // Signed order: device id, contacts string, company id, timestamp seconds.
            String msg = device_id + contacts + company_id + Long.toString(d.getTime() / 1000);

            params.add(new BasicNameValuePair("device_id", device_id));
            params.add(new BasicNameValuePair("contact", contacts));
            params.add(new BasicNameValuePair("company_id", Integer.toString(company_id)));
            
            re = -13;
            String sig = "";
            try
            {
                sig = _compute_signature(msg, mSecretKey.getBytes());
            } catch (InvalidKeyException e) {
                return re;
            } catch (NoSuchAlgorithmException e) {
                return -11;
            }
            params.add(new BasicNameValuePair("signature", sig ));
            
            String urlstring_GET = "timestamp=" + Long.toString(d.getTime() / 1000)
                    + "?" + "device_id=" + device_id
                    + "&" + "contact=" + contacts
                    + "signature=" + sig;
            HttpEntity http_entity = null;
            CloseableHttpResponse  response = null;
            try {
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params,"UTF-8");

                // UrlEncodedFormEntity keeps its content in memory and can be read more than once,
                // so reading it here for the log still leaves the body intact for execute().
                ValtaBexApplication.MyLog("mlog", "myu", "RequestSetDeviceContact entity " + EntityUtils.toString(entity));
                request.setEntity(entity);
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
                request.setConfig(requestConfig);
                response = mHttpClient.execute(request);
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetDeviceContact JsonResult " + JsonResult);
                } else {
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    re = jsonObject.getInt("result");
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestSetDeviceContact JsonResult " + JsonResult);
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
            } catch( JSONException e ) {
                e.printStackTrace();
                re = -15;
            }finally{
                close(http_entity, request, response);
            }

            _ProcessResult(re);
            
            ValtaBexApplication.MyLog("mlog", "myu", "RequestSetDeviceContact re " + re);

        }while(0<=--tmpRetry && (-10 == re || -14 == re));
        
        return re;
    }

    //检查设备用户是否存在
    private static final String USER_CHECK_DEV_ON_SERVICE = "check_device_on_service";
    /**
     * Asks whether a device is registered for service, through an unsigned GET; the server's
     * result code is the whole answer, and no body fields are read.
     */
    public int RequestCheckDeviceOnService(String device_id)
    {
        int re;
        String urlstring = null;
        int tmpRetry = MY_RETRY;
        do
        {
            urlstring = getUserSysUrl() + "/" + USER_CHECK_DEV_ON_SERVICE;
            
            // The device id is appended without encoding; a null id is sent as the text "null".
            urlstring = urlstring + "?" + "device_id=" + device_id;
            
            ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceOnService urlstring " + urlstring);
            
            HttpGet request = new HttpGet(urlstring);
            HttpEntity http_entity = null;
            CloseableHttpResponse  response = null;
            try {
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
                request.setConfig(requestConfig);
                response = mHttpClient.execute(request);
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceOnService JsonResult " + JsonResult);
                } else {
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "RequestCheckDeviceOnService JsonResult " + JsonResult);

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
            } catch( JSONException e ) {
                e.printStackTrace();
                re = -15;
            }finally{
                close(http_entity, request, response);
            }

            _ProcessResult(re);

        }while(0<=--tmpRetry && (-10 == re || -14 == re));
        
        return re;
    }
    
    private static final String USER_QUERY_DEVICE_ALARM_TASK_DETAIL = "get_alarm_detail";
    /**
     * Fetches the alarm tasks matching one alarm of a device, including the user cancel flag, and
     * appends them to the caller's list. The query carries the stored user id, so a successful
     * login must come before this call.
     */
    public int QueryDeviceAlarmTask2(String device_id, Long module_id, Integer channel_id, Date alarm_time, List<device_alarm_task> l)
    {
        int re;
        String urlstring = null;
        int tmpRetry = MY_RETRY;
        do
        {
            urlstring = getUserSysUrl() + "/" + USER_QUERY_DEVICE_ALARM_TASK_DETAIL;
            // Before login mUserID is null, and concatenation would send the text "null" as the
            // user id.
            urlstring = urlstring + "?" + "user_id=" + mUserID;
            urlstring = urlstring + "&" + "device_id=" + device_id;
            if (null != module_id)
            {
                urlstring = urlstring + "&" + "module_id=" + String.valueOf(module_id);
            	
            }
            if (null != channel_id)
            {
                urlstring = urlstring + "&" + "channel_id=" + String.valueOf(channel_id);
            	
            }
            // Sent in whole seconds; module and channel are added above only when not null.
            urlstring = urlstring + "&" + "alarm_time=" + String.valueOf(alarm_time.getTime() / 1000);
            
            ValtaBexApplication.MyLog("mlog", "myu", "QueryDeviceAlarmTask2 urlstring " + urlstring);
            
            HttpGet request = new HttpGet(urlstring);
            HttpEntity http_entity = null;
            CloseableHttpResponse  response = null;
            try {
            	RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
                request.setConfig(requestConfig);
                response = mHttpClient.execute(request);
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    ValtaBexApplication.MyLog("mlog", "myu", "QueryDeviceAlarmTask2 JsonResult " + JsonResult);
                    ValtaBexApplication.MyLog("e", _TAG_, "status:" + response.getStatusLine().getStatusCode());
                    ValtaBexApplication.MyLog("e", _TAG_, "result:" + JsonResult);
                    
                } else {
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    
                    ValtaBexApplication.MyLog("mlog", "myu", "QueryDeviceAlarmTask2 JsonResult " + JsonResult);
                    
                    JSONObject jsonObject = new JSONObject(JsonResult);
                    re = jsonObject.getInt("result");
                    
                    if( 0 == re )
                    {
            			JSONArray arr = jsonObject.getJSONArray("alarm_task_list_simple");

                        for( int i = 0; i < arr.length(); i++ )
                        {
                        	JSONObject tmp = arr.getJSONObject(i);

                        	device_alarm_task info = new device_alarm_task();
                            
                            info.task_id = tmp.getInt("task_id");
                            info.task_status = tmp.getInt("task_status");
                            info.task_time = new Date(tmp.getLong("task_time"));
                            info.device_id = tmp.getString("device_id");
                            info.module_id = tmp.getLong("module_id");
                            // Required here though not read by QueryDeviceAlarmTask; a reply
                            // without user_cancel_flag ends parsing with -15.
                            info.user_cancel_flag = tmp.getInt("user_cancel_flag");

                            ValtaBexApplication.MyLog("e", "myu", 
                				 "QueryDeviceAlarmTask info.task_id info.task_time info.device_id info.module_id " +  info.task_id + " " +  info.task_time + " " +  info.device_id + " " +  info.module_id);

                            l.add(info);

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
            } catch( JSONException e ) {
                e.printStackTrace();
                re = -15;
            }finally{
                close(http_entity, request, response);
            }
            _ProcessResult(re);

        }while(0<=--tmpRetry && (-10 == re || -14 == re));
        
        return re;
    }
    
    private static final String USER_QUERY_DEVICE_AUTHORIZATION = "query_device_video_authorization";
    /**
     * Lists which functions and events a company is authorized for on a device, appending a
     * user_device_authorization per entry. Both device id and company id are always sent.
     */
    public int QueryDeviceAuthorization(String device_id, int company_id, List<user_device_authorization> l)
    {
        int re;
        String urlstring = null;
        int tmpRetry = MY_RETRY;
        do
        {
            urlstring = getUserSysUrl() + "/" + USER_QUERY_DEVICE_AUTHORIZATION;
            
            urlstring = urlstring + "?" + "device_id=" + device_id;
            urlstring = urlstring + "&" + "company_id=" + company_id;
            
            ValtaBexApplication.MyLog("mlog", "myu", "QueryDeviceAuthorization urlstring " + urlstring);
            
            HttpGet request = new HttpGet(urlstring);
            HttpEntity http_entity = null;
            CloseableHttpResponse  response = null;
            try {
                RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_TIMEOUT*1000).setConnectTimeout(_HTTP_CONNECT_TIMEOUT*1000).setConnectionRequestTimeout(HTTP_TIMEOUT * 1000).build();
                request.setConfig(requestConfig);
                response = mHttpClient.execute(request);
                if (200 != response.getStatusLine().getStatusCode()) {
                    re = -10;
                    
                    // The error body is read so the entity is consumed before close(), but it is
                    // not logged here.
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                } else {
                    http_entity =response.getEntity();
                    String JsonResult = EntityUtils.toString(http_entity);
                    JSONObject jsonObject = new JSONObject(JsonResult);
					ValtaBexApplication.MyLog("mlog", "myu", "QueryDeviceAuthorization jsonObject " + jsonObject);

                    re = jsonObject.getInt("result");
                    if( re == 0 )
                    {
                        // Required on a result-0 reply, and each entry needs all five fields or
                        // parsing stops with -15.
                        JSONArray arr = jsonObject.getJSONArray("user_device_authorization");

                        for( int i = 0; i < arr.length(); i++ )
                        {
                            JSONObject tmp = arr.getJSONObject(i);

                            
                            user_device_authorization info = new user_device_authorization();
                            info.setCompany_id(tmp.getInt("company_id"));
                            info.setCompany_name(tmp.getString("company_name"));
                            info.setDevice_id(tmp.getString("device_id"));
                            info.setEvent_id(tmp.getString("event_id"));
                            info.setShare_constraint(tmp.getString("share_constraint"));

                            
                            l.add(info);
                           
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
            } catch( JSONException e ) {
                e.printStackTrace();
                re = -15;
            }finally{
                close(http_entity, request, response);
            }
            _ProcessResult(re);

        }while(0<=--tmpRetry && (-10 == re || -14 == re));
        
        return re;
    }
    
    //辅助函数
    public String getUserSysUrl()
    {
        // Every request method calls this on each loop pass, so the host switch made by
        // _ProcessResult shows up at once in the next URL.
        return getUserSysUrl4Https();
    }
    
    public String getUserSysUrl4Https()
    {
        return "https://" + mARPSysUrl[mUserUrlIndex] + ":443/ARPForRalnoRiaUser";
    }

    /**
     * Called after every attempt in every request method; any code except -14 leaves the state as
     * it is.
     */
    private void _ProcessResult(int re)
    {
        // on an I/O error switch to the other server address
        if( re == -14 )
        {
                // Toggles between the two hosts: 0 becomes 1 and 1 becomes 0. Two I/O failures in
                // a row therefore return to the first host.
                mUserUrlIndex = mUserUrlIndex == 0 ? 1 : 0;
        }
    }
    
    //签名和密码计算
    private String _compute_signature(String msg, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException
    {
        // Returns the Base64 text of an HMAC-SHA1 over msg. The 20-byte digest always gives 28
        // characters ending in one '=', with no line breaks because of NO_WRAP.
        byte[]  md = hash_hmac("HmacSHA1", msg, key);
        return new String(Base64.encode(md, Base64.NO_WRAP));
    }
    
    /**
     * Generic helper: type names both the Mac algorithm and the key algorithm.
     * NoSuchAlgorithmException and InvalidKeyException pass to the caller, which maps them to -11
     * and -13.
     */
    private byte[] hash_hmac(String type, String value, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException
    {
        Mac mac = Mac.getInstance(type);  
        SecretKeySpec secret = new SecretKeySpec(key, type);  
        mac.init(secret);  
        // value.getBytes() uses the platform default charset, so the bytes signed for non-ASCII
        // text depend on the device setting.
        byte[] digest = mac.doFinal(value.getBytes());
        return digest;
    }
    
    /**
     * Derives the login HMAC key as the Base64 of a SHA-1 over the password's UTF-8 bytes. The
     * same password always gives the same key text.
     */
    private String compute_pass_secret(String pass) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(pass.getBytes("utf-8"));
        byte [] tmp = md.digest();
        // Base64.DEFAULT, unlike NO_WRAP, ends the output with a line terminator, so the key is
        // the 28 Base64 characters of the 20-byte digest followed by a newline, and the server
        // must derive its key the same way.
        return new String(Base64.encode(tmp, Base64.DEFAULT));
    }
    /**
     * Cleans up after every request whatever its outcome, and accepts null for any argument.
     * Errors while closing are only printed, so a failed cleanup never changes the result code.
     */
    private void close(HttpEntity entity, HttpRequestBase request, CloseableHttpResponse  response) {
            // Releases the connection through the request first; this is the only cleanup step
            // when no entity was read and the response is null.
            if(request != null)
                    request.releaseConnection();
            
            if(entity != null){
                    try {
                            // Closes the body stream if one was taken, so a partly read download
                            // does not keep the stream open. An entity whose content cannot be
                            // fetched again throws IllegalStateException, which is caught.
                            entity.getContent().close();
                    } catch (IllegalStateException e) {
                            e.printStackTrace();
                    } catch (IOException e) {
                            e.printStackTrace();
                    }
            }
            if(response !=null){
                    try {
                            // Closes the response last, after the connection and the body stream
                            // have been dealt with.
                            response.close();
                    } catch (IOException e) {
                            e.printStackTrace();
                    }
            }
    }
}
