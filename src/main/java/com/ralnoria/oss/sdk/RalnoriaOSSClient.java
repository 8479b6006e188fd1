/*
 * Wraps a remote object-storage HTTP API. Most methods send a form-encoded POST to api_server +
 * "/" + an endpoint name through the one shared OkHttpClient, run it synchronously and read the
 * integer "result" field from the JSON reply; a non-2xx status becomes a negative ERR_ code and
 * transport failures surface as IOException. Object calls carry an access token, while token and
 * authorization-list calls are signed with an HMAC-SHA1 signature built from the app secret key.
 * Uploading takes two calls: UploadObject returns a target URL and callback, then PutFileToOSS
 * sends the file there. Downloading likewise pairs DownloadObject, which returns a URL, with
 * GetFileData, which saves that URL's content to a local file.
 */
package com.ralnoria.oss.sdk;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ralnoria 服务器api封装
 *
 * post错误(IOException)
 * 其他业务逻辑错误JSONObject的"result".
 */
public class RalnoriaOSSClient {
    private static final Logger log = LoggerFactory.getLogger( RalnoriaOSSClient.class);
    /**
     * Base URL that every API endpoint name is appended to after a "/", so a base of A gives
     * A/oss_get_token; a trailing slash on the base produces a doubled slash.
     */
    private String api_server;

    /**
     * Endpoint names relative to api_server; delete, download, metadata and list each serve both
     * their path and their id variants.
     */
    private static final String _URL_GET_ACCESS_TOKEN = "oss_get_token";
    private static final String _URL_CANCEL_ONE_AK = "oss_cancel_ak";
    private static final String _URL_MAKE_DIR = "oss_make_directory";
    private static final String _URL_UPLOAD_OBJECT = "oss_upload_object";
    private static final String _URL_DOWNLOAD_OBJECT = "oss_download_object";
    private static final String _URL_DEL_OBJECT = "oss_delete_object";
    private static final String _URL_GET_OBJECT_META = "oss_get_object_info";
    private static final String _URL_LIST_OBJECT = "oss_list_object";
    private static final String _URL_LIST_AUTH = "oss_list_auth";
    private static final String _URL_LIST_AUTH_RECORD = "oss_list_auth_record";


    private static final String _URL_GET_REFRESH_TOKEN = "oss_refresh_token";



    /**
     * Returned when an API call gets a non-2xx HTTP status; server-side errors instead come back
     * as the server's own "result" value, with 0 meaning success in every check here.
     */
    public static final int ERR_HTTP_FAILED = -10;

	
	/**
	 * PutFileToOSS got a non-2xx status from the storage URL.
	 */
	public static final int ERR_OSS_UPLOAD_FAILED = -11;
	/**
	 * GetFileData got a non-2xx status from the download URL.
	 */
	public static final int ERR_OSS_DOWNLOAD_FAILED = -12;
    /**
     * PutFileToOSS got a 2xx reply whose body did not contain an integer "result".
     */
    public static final int ERR_OSS_UPLOAD_CALLBACK_FAILED = -13;

    /**
     * Created once in the constructor and reused by every request, so connection pooling is shared
     * across calls.
     */
    private OkHttpClient http_client = null;
    /**
     * Only the base URL is kept; app_id is passed again to the methods that need it.
     */
    public RalnoriaOSSClient(String api_url,int app_id) throws Exception {
        api_server = api_url;
        http_client = new OkHttpClient();
    }

    /**
     * 撤销一个令牌对
     * @param ak 访问令牌
     * @param rk 刷新令牌
     * @param app_id 应用ID
     * @return 服务器返回的result, http失败时为ERR_HTTP_FAILED
     * @throws IOException
     */
    public int CancelOneAccessToken(String ak,String rk,int app_id) throws IOException {
        // Stays 0 when the 2xx body is not JSON or lacks an integer "result", because the
        // JSONException below is swallowed.
        int result=0;

        // Unlike the object calls, this request carries neither a timestamp nor a signature, only
        // the token pair and app id.
        RequestBody body = new FormBody.Builder()
                .add("app_id", String.valueOf(app_id))
                .add("access_token", ak)
                .add("refresh_token", rk)
                .build();

        Request request = new Request.Builder().url(api_server+"/"+_URL_CANCEL_ONE_AK).post(body).build();
        // execute() blocks until the reply arrives and throws IOException on connection failure,
        // so on Android every method here must run off the main thread.
        Response response = http_client.newCall(request).execute();

        if (response.isSuccessful()){
            String res_json = response.body().string();
            try{
                JSONObject obj = new JSONObject(res_json);
                result = obj.getInt("result");
            } catch (JSONException e){

            }
        } else {
            log.warn("CancelOneAccessToken http response not 2XX."+response.code());
            // The error body is read only to log it; string() consumes and closes it.
            log.debug("res:"+response.body().string());
            result = ERR_HTTP_FAILED;
        }


        return result;
    }

    /**
     * Deletes by path, sent as the "path" field; the id overload hits the same endpoint with
     * "object_id" instead.
     */
    public int DeleteObject(String path,String ak) throws IOException {
        log.debug("delete obj:"+path);
        int result=0;
        // ts is the current Unix time in seconds: 1700000000123 ms / 1000 = 1700000000.
        RequestBody body = new FormBody.Builder()
                .add("path", path)
                .add("access_token", ak)
                .add("ts", String.valueOf((new Date()).getTime()/1000))
                .build();

        Request request = new Request.Builder().url(api_server+"/"+_URL_DEL_OBJECT).post(body).build();
        Response response = http_client.newCall(request).execute();

        if (response.isSuccessful()){
            String res_json = response.body().string();
            try{
                JSONObject obj = new JSONObject(res_json);
                result = obj.getInt("result");
            } catch (JSONException e){

            }
        } else {
            log.warn("DeleteObject http response not 2XX."+response.code());
            log.debug("res:"+response.body().string());
            result = ERR_HTTP_FAILED;
        }
        return result;
    }

    /**
     * Same endpoint as the path variant, identifying the object by numeric id; PutFileToOSS uses
     * the path variant to undo failed uploads.
     */
    public int DeleteObject(long object_id,String ak) throws IOException {

        int result = 0;
        RequestBody body = new FormBody.Builder()
                .add("object_id", String.valueOf(object_id))
                .add("access_token", ak)
                .add("ts", String.valueOf((new Date()).getTime()/1000))
                .build();

        Request request = new Request.Builder().url(api_server+"/"+_URL_DEL_OBJECT).post(body).build();
        Response response = http_client.newCall(request).execute();

        if (response.isSuccessful()){
            String res_json = response.body().string();
            try{
                JSONObject obj = new JSONObject(res_json);
                result = obj.getInt("result");
            } catch (JSONException e){

            }
        } else {
            log.warn("DeleteObject http response not 2XX."+response.code());
            log.debug("res:"+response.body().string());
            result = ERR_HTTP_FAILED;

        }
        return result;
    }

    /**
     * Asks the API for a URL the object can be fetched from; the caller then passes getUrl() to
     * GetFileData.
     */
    public DownloadResult DownloadObject(long object_id,String ak) throws IOException {
        DownloadResult re = new DownloadResult();

        int result = 0;
        RequestBody body = new FormBody.Builder()
                .add("ts", String.valueOf((new Date()).getTime()/1000))
                .add("access_token", ak)
                .add("object_id", String.valueOf(object_id))
                .build();

        Request request = new Request.Builder().url(api_server+"/"+_URL_DOWNLOAD_OBJECT).post(body).build();
        Response response = http_client.newCall(request).execute();

        if (response.isSuccessful()){
            String res_json = response.body().string();
            try{
                JSONObject obj = new JSONObject(res_json);
                result = obj.getInt("result");
                // The URL is set only on result 0; if "access_service_url" is missing, getString
                // throws, the catch swallows it, and the caller gets result 0 with no URL.
                if (result==0){
                    re.setUrl(obj.getString("access_service_url"));
                }
            } catch (JSONException e){;}
        } else {
            log.warn("DownloadObject http response not 2XX."+response.code());
            log.debug("res:"+response.body().string());

            result = ERR_HTTP_FAILED;
        }
        re.setResult(result);
        return re;
    }

    /**
     * The path goes in the "object_path" field here, not "path" as in DeleteObject and
     * MakeDirectory.
     */
    public DownloadResult DownloadObject(String object_path,String ak) throws IOException {
        DownloadResult re = new DownloadResult();

        int result = 0;
        RequestBody body = new FormBody.Builder()
                .add("ts", String.valueOf((new Date()).getTime()/1000))
                .add("object_path", object_path)
                .add("access_token", ak)
                .build();

        Request request = new Request.Builder().url(api_server+"/"+_URL_DOWNLOAD_OBJECT).post(body).build();
        Response response = http_client.newCall(request).execute();

        if (response.isSuccessful()){
            String res_json = response.body().string();
            try{
                JSONObject obj = new JSONObject(res_json);
                result = obj.getInt("result");
                if (result==0){
                    re.setUrl(obj.getString("access_service_url"));
                }
            } catch (JSONException e){;}
        } else {
                log.warn("DownloadObject http response not 2XX."+response.code());
                log.debug("res:"+response.body().string());

                result = ERR_HTTP_FAILED;

        }
        re.setResult(result);
        return re;
    }


    /**
     * Creates a directory at the given path, sent as "path"; the return value is the server's
     * result or ERR_HTTP_FAILED.
     */
    public int MakeDirectory(String object_path,String ak) throws IOException {

        int result = 0;
        RequestBody body = new FormBody.Builder()
                .add("ts", String.valueOf((new Date()).getTime()/1000))
                .add("path", object_path)
                .add("access_token", ak)
                .build();

        Request request = new Request.Builder().url(api_server+"/"+_URL_MAKE_DIR).post(body).build();
        Response response = http_client.newCall(request).execute();

        if (response.isSuccessful()){
            String res_json = response.body().string();
            try{
                JSONObject obj = new JSONObject(res_json);
                result = obj.getInt("result");
            } catch (JSONException e){;}
        } else {
            log.warn("MakeDirectory http response not 2XX."+response.code());
            log.debug("res:"+response.body().string());

            result = ERR_HTTP_FAILED;
        }

        return result;
    }


    /**
     * Unlike the delete and download calls, JSON errors are not caught here and propagate to the
     * caller.
     */
    public ObjectMetaResult GetObjectMeta(String object_path,String ak) throws Exception {
        ObjectMetaResult re = new ObjectMetaResult();
        RequestBody body = new FormBody.Builder()
                .add("ts", String.valueOf((new Date()).getTime()/1000))
                .add("object_path", object_path)
                .add("access_token", ak)
                .build();

        Request request = new Request.Builder().url(api_server+"/"+_URL_GET_OBJECT_META).post(body).build();
        Response response = http_client.newCall(request).execute();
        int result = 0;

        if (response.isSuccessful()){
            String res_json = response.body().string();
            JSONObject obj = new JSONObject(res_json);
            result = obj.getInt("result");
            // A successful reply with a null or absent "object_info" leaves the result object
            // without metadata instead of throwing.
            if (result==0&&!obj.isNull("object_info")){
                re.ObjectMetaFromJson(obj.getJSONObject("object_info").toString());
            }
        } else {
            log.warn("GetObjectMeta http response not 2XX."+response.code());
            log.debug("res:"+response.body().string());

            result = ERR_HTTP_FAILED;
        }

        re.setResult(result);

        return re;
    }

    /**
     * The id variant has no isNull check, so result 0 without "object_info" makes getJSONObject
     * throw JSONException.
     */
    public ObjectMetaResult GetObjectMeta(long object_id,String ak) throws Exception {
        ObjectMetaResult re = new ObjectMetaResult();
        RequestBody body = new FormBody.Builder()
                .add("ts", String.valueOf((new Date()).getTime()/1000))
                .add("object_id", String.valueOf(object_id))
                .add("access_token", ak)
                .build();

        Request request = new Request.Builder().url(api_server+"/"+_URL_GET_OBJECT_META).post(body).build();
        Response response = http_client.newCall(request).execute();
        int result = 0;
        if (response.isSuccessful()){
            String res_json = response.body().string();
            JSONObject obj = new JSONObject(res_json);
            result = obj.getInt("result");
            if (result==0){
                re.ObjectMetaFromJson(obj.getJSONObject("object_info").toString());
            }
        } else {
            log.warn("GetObjectMeta http response not 2XX."+response.code());
            log.debug("res:"+response.body().string());

            result = ERR_HTTP_FAILED;
        }
        re.setResult(result);

        return  re;
    }

    /**
     * Trades an authorization code for an access/refresh token pair, signing the request with the
     * app secret key instead of sending the key itself.
     */
    public TokenResult GetAccessToken(String app_sec_id,String app_sec_key,String code,int app_id) throws Exception {
        TokenResult re = new TokenResult();
        int result = 0;
        // With app_sec_id "s1", app_id 7 and code "abc" the signed text is "s17abcAuthCode"; the
        // server must rebuild the same string, so field order matters.
        String msg = app_sec_id + app_id + code + "AuthCode";
        String signature = _compute_msg_signature(msg,app_sec_key);

        // grant_type is the same "AuthCode" literal appended to the signed message, so the two
        // must change together.
        RequestBody body = new FormBody.Builder()
                .add("app_secret_id", app_sec_id)
                .add("code", code)
                .add("app_id", String.valueOf(app_id))
                .add("grant_type", "AuthCode")
                .add("signature", signature)
                .build();

        Request request = new Request.Builder().url(api_server+"/"+_URL_GET_ACCESS_TOKEN).post(body).build();
        Response response = http_client.newCall(request).execute();
        if (response.isSuccessful()){
            String res_json = response.body().string();
            JSONObject obj = new JSONObject(res_json);
            result = obj.getInt("result");
            if (result==0){
                re.setAccess_token(obj.getString("access_token"));
                re.setRefresh_token(obj.getString("refresh_token"));
                // expire_in is read with getInt, so a non-numeric value throws JSONException out
                // of this method.
                re.setExpire_in(obj.getInt("expire_in"));
            }
        } else {
            log.warn("GetAccessToken http response not 2XX."+response.code());
            log.debug("res:"+response.body().string());

            result = ERR_HTTP_FAILED;
        }

        re.setResult(result);
        return re;
    }

    /**
     * Returns the Base64 text of the HMAC-SHA1 of msg keyed with app_sec_key; all signed calls
     * share it.
     */
    private String _compute_msg_signature(String msg,String app_sec_key) throws Exception
    {
        byte[] buf = hash_hmac("HmacSHA1",msg,app_sec_key);
        // A SHA-1 HMAC is 20 bytes, giving 28 Base64 characters; NO_WRAP keeps a line break out of
        // the form field.
        String sig = new String(Base64.encode(buf, Base64.NO_WRAP));

        return sig;
    }
    /**
     * type names both the Mac algorithm and the key's algorithm; an unknown name makes
     * Mac.getInstance throw NoSuchAlgorithmException.
     */
    private byte[] hash_hmac(String type,String msg,String key) throws Exception{

        Mac mac = Mac.getInstance(type);

        // getBytes() uses the platform default charset, so a key with non-ASCII characters signs
        // correctly only if the server encodes it the same way.
        SecretKeySpec  secret = new SecretKeySpec(key.getBytes(), type);

        mac.init(secret);

        // The message bytes also use the default charset, so the same rule applies to non-ASCII
        // user ids or codes.
        byte[] digest = mac.doFinal(msg.getBytes());


        return digest;
    }

    /**
     * Gets a new token pair from a refresh token, signed the same way as GetAccessToken.
     */
    public TokenResult RefreshAccessToken(String app_secret_id,String app_sec_key,String refresh_token,int app_id) throws Exception {
        TokenResult re = new TokenResult();
        int result = 0;

        // The order differs from GetAccessToken: app_id 7, "s1", "r9" gives "7s1r9", with no
        // grant-type suffix.
        String msg = app_id + app_secret_id + refresh_token;
        String signature = _compute_msg_signature(msg,app_sec_key);

        RequestBody body = new FormBody.Builder()
                .add("app_secret_id", app_secret_id)
                .add("refresh_token", refresh_token)
                .add("app_id", String.valueOf(app_id))
                .add("signature", signature)
                .build();

        Request request = new Request.Builder().url(api_server+"/"+_URL_GET_REFRESH_TOKEN).post(body).build();
        Response response = http_client.newCall(request).execute();

        if (response.isSuccessful()){
            String res_json = response.body().string();
            JSONObject obj = new JSONObject(res_json);
            result = obj.getInt("result");

            if (result==0){
                re.setAccess_token(obj.getString("access_token"));
                re.setRefresh_token(obj.getString("refresh_token"));
                re.setExpire_in(obj.getInt("expire_in"));
            }
        }   else {
            log.warn("RefreshAccessToken http response not 2XX."+response.code());
            log.debug("res:"+response.body().string());

            result = ERR_HTTP_FAILED;
        }

        re.setResult(result);
        return re;
    }

    /**
     * First step of an upload: registers the path, size and optional MD5 and returns the storage
     * URL and callback that PutFileToOSS needs.
     */
    public UploadResult UploadObject(String object_path,String md5,long size,String ak) throws IOException {
        UploadResult re = new UploadResult();
        int result = 0;

        // String.valueOf turns a null path into the text "null" instead of failing.
        FormBody.Builder builder = new FormBody.Builder()
                .add("ts", String.valueOf((new Date()).getTime()/1000))
                .add("path", String.valueOf(object_path))
                .add("size", String.valueOf(size))
                .add("access_token", ak);
        // md5 is optional; when null the field is left out entirely rather than sent empty.
        if (md5!=null){
            builder.add("md5",md5);
        }

        RequestBody body = builder.build();

        Request request = new Request.Builder().url(api_server+"/"+_URL_UPLOAD_OBJECT).post(body).build();
        Response response = http_client.newCall(request).execute();

        if (response.isSuccessful()){
            String res_json = response.body().string();
            try{
                JSONObject obj = new JSONObject(res_json);
                result = obj.getInt("result");
                // Both values are needed by PutFileToOSS; a missing one makes getString throw,
                // leaving result 0 with the fields unset.
                if (result==0){
                    re.setAccess_callback(obj.getString("access_callback"));
                    re.setAccess_service_url(obj.getString("access_service_url"));
                }
            } catch (JSONException e){;}
        } else {

            log.warn("UploadObject http response not 2XX."+response.code());
            log.debug("res:"+response.body().string());

            result = ERR_HTTP_FAILED;
        }
        re.setResult(result);
        return re;
    }

    /**
     * Second step of an upload: PUTs the file to the url from UploadObject and, on failure,
     * deletes oss_path through the API. Returns 0, the server's nonzero result, or one of the
     * ERR_OSS_ codes.
     */
    public int PutFileToOSS(String oss_path,String ak,String url,String callback,String md5,File f) throws IOException {
        int result =0;

        MediaType mediaType = MediaType.parse("application/octet-stream");
        // The file body is read when the request is sent, so f must exist and be readable at
        // execute time.
        RequestBody body = RequestBody.create(mediaType, f);

        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("x-oss-callback",callback)
                .put(body);

        Request request = builder.build();
        Response response = http_client.newCall(request).execute();

        if (response.isSuccessful()){

            String res = response.body().string();
            log.debug("res:"+res);
            // Preset so that a 2xx body without an integer "result" counts as a callback failure
            // rather than success.
            result=ERR_OSS_UPLOAD_CALLBACK_FAILED;
            try{
                JSONObject rs = new JSONObject(res);
                result = rs.getInt("result");
            } catch (Exception ee){}

            // Any nonzero result, including the preset -13, triggers deletion of oss_path; the
            // delete's result is only logged, and its IOException would escape this method.
            if (result != 0){
                log.debug("put failed. delete it."+this.DeleteObject(oss_path,ak));
            }
        } else {
            log.warn("PutFileToOSS http response not 2XX."+response.code());
            log.debug("res:"+response.body().string());
            result = ERR_OSS_UPLOAD_FAILED;
            // A non-2xx PUT also deletes oss_path, so ERR_OSS_UPLOAD_FAILED is returned only after
            // that extra API call.
            log.debug("put failed. delete it."+this.DeleteObject(oss_path,ak));
        }

        return result;
    }
    /**
     * Downloads url with a plain GET and writes the body to filename, returning 0 or
     * ERR_OSS_DOWNLOAD_FAILED.
     */
    public int GetFileData(String url,String filename) throws IOException {
        int result=0;
        Request req = new Request.Builder().url(url).build();
        Response response = http_client.newCall(req).execute();
        if (response.isSuccessful()){
            InputStream is = null;
            is = response.body().byteStream();
            int current = 0;
            File file = new File(filename);
            byte buf[] = new byte[2048];
            // FileOutputStream creates the file or truncates an existing one; on a non-2xx status
            // no file is touched.
            FileOutputStream fos = new FileOutputStream(file);


            // read may return fewer than 2048 bytes, so only len bytes are written each pass: a
            // 5000-byte body goes 2048, 2048, 904, then -1 ends the loop with current 5000.
            while (true)
            {
                int len = is.read(buf);
                if (len == -1)break;
                current+=len;
                fos.write(buf, 0, len);
            }
            log.info("total download."+current);

            // current is only logged; the method does not compare it with any expected size.
            fos.flush();

            if (is != null)
                is.close();
            if (fos != null)
                fos.close();
        } else {
            // The status code and error body are logged together at debug level.
            result = ERR_OSS_DOWNLOAD_FAILED;
            log.debug("res:"+response.code()+response.body().string());
        }


        return result;
    }


    /**
     * Lists one page of a directory by path; page number and size come from page, so a null page
     * throws NullPointerException before any request is sent.
     */
    public ObjectMetaResult ListDirectoryObject(String object_path,String ak,ResultPage page) throws Exception {
        ObjectMetaResult re = new ObjectMetaResult();
        int result = 0;

        RequestBody body = new FormBody.Builder()
                .add("ts", String.valueOf((new Date()).getTime()/1000))
                .add("object_path", String.valueOf(object_path))
                .add("access_token", ak)
                .add("page_num", String.valueOf(page.getPage_num()))
                .add("page_size", String.valueOf(page.getPage_size()))
                .build();

        Request request = new Request.Builder().url(api_server+"/"+_URL_LIST_OBJECT).post(body).build();
        Response response = http_client.newCall(request).execute();

        if (response.isSuccessful()){

            String res_json = response.body().string();
            JSONObject obj = new JSONObject(res_json);
            result = obj.getInt("result");
            if (result==0){
                // The array is passed on as JSON text; a missing "object_list" throws
                // JSONException out of this method.
                re.ObjectMetaListFromJson(obj.getJSONArray("object_list").toString());
            }
        } else {
            log.warn("ListDirectoryObject http response not 2XX."+response.code());
            log.debug("res:"+response.body().string());

            result = ERR_HTTP_FAILED;
        }
        re.setResult(result);
        return re;
    }

    /**
     * Same listing, identifying the directory by numeric id in the "object_id" field.
     */
    public ObjectMetaResult ListDirectoryObject(long object_id,String ak,ResultPage page) throws Exception {
        ObjectMetaResult re = new ObjectMetaResult();
        int result = 0;

        RequestBody body = new FormBody.Builder()
                .add("ts", String.valueOf((new Date()).getTime()/1000))
                .add("object_id", String.valueOf(object_id))
                .add("access_token", ak)
                .add("page_num", String.valueOf(page.getPage_num()))
                .add("page_size", String.valueOf(page.getPage_size()))
                .build();

        Request request = new Request.Builder().url(api_server+"/"+_URL_LIST_OBJECT).post(body).build();
        Response response = http_client.newCall(request).execute();

        if (response.isSuccessful()){

            String res_json = response.body().string();
            JSONObject obj = new JSONObject(res_json);
            result = obj.getInt("result");
            if (result==0){
                re.ObjectMetaListFromJson(obj.getJSONArray("object_list").toString());
            }
        } else {
            log.warn("ListDirectoryObject http response not 2XX."+response.code());
            log.debug("res:"+response.body().string());

            result = ERR_HTTP_FAILED;
        }
        re.setResult(result);
        return re;
    }



    /**
     * Lists a user's authorizations; it authenticates with an app signature rather than an access
     * token.
     */
    public UserAuthorizationResult QueryUserAuthorizationList(String user_id,Integer app_id,String app_secret_id,String app_secret_key,ResultPage page) throws Exception {
        UserAuthorizationResult re = new UserAuthorizationResult();
        int result = 0;
        // ts is computed once so the signed message and the "ts" field carry the same value.
        String ts = String.valueOf((new Date()).getTime()/1000);

        // With "s1", app_id 7, user "u5" and ts "1700000000" the signed text is "s17u51700000000";
        // a null app_id becomes "null" in both the message and the form.
        String msg = app_secret_id + app_id + user_id + ts;
        String signature = _compute_msg_signature(msg,app_secret_key);

        FormBody.Builder builder = new FormBody.Builder()
                .add("ts", ts)
                .add("user_id", String.valueOf(user_id))
                .add("app_secret_id", app_secret_id)
                .add("page_num", String.valueOf(page.getPage_num()))
                .add("page_size", String.valueOf(page.getPage_size()))
                .add("app_id", String.valueOf(app_id))
                .add("signature", signature);


        RequestBody body = builder.build();

        Request request = new Request.Builder().url(api_server+"/"+_URL_LIST_AUTH).post(body).build();
        Response response = http_client.newCall(request).execute();

        if (response.isSuccessful()){

            String res_json = response.body().string();
            JSONObject obj = new JSONObject(res_json);
            result = obj.getInt("result");
            if (result==0){
                // The array is passed on as JSON text; result 0 without "authorization_list"
                // throws JSONException.
                re.DataFromJson(obj.getJSONArray("authorization_list").toString());
            }
        } else {
            log.warn("ListDirectoryObject http response not 2XX."+response.code());
            log.debug("res:"+response.body().string());

            result = ERR_HTTP_FAILED;
        }
        re.setResult(result);
        return re;
    }

    /**
     * Lists authorization records for a user, optionally limited to a time range; the signature
     * covers the same four values as QueryUserAuthorizationList, not the page or range fields.
     */
    public UserAuthorizationRecordResult QueryUserAuthorizationRecordList(String user_id,Integer app_id,String app_secret_id,String app_secret_key,Date from,Date to,ResultPage page) throws Exception {
        UserAuthorizationRecordResult re = new UserAuthorizationRecordResult();
        int result = 0;
        String ts = String.valueOf((new Date()).getTime()/1000);

        String msg = app_secret_id + app_id + user_id + ts;
        String signature = _compute_msg_signature(msg,app_secret_key);

        FormBody.Builder builder = new FormBody.Builder()
                .add("ts", ts)
                .add("user_id", String.valueOf(user_id))
                .add("app_secret_id", app_secret_id)
                .add("app_id", String.valueOf(app_id))
                .add("page_num", String.valueOf(page.getPage_num()))
                .add("page_size", String.valueOf(page.getPage_size()))
                .add("signature", signature);

        // from and to are each optional, sent in Unix seconds only when non-null, so either end of
        // the range can be left open.
        if (from!=null)
            builder.add("from", String.valueOf(from.getTime()/1000));
        if (to!=null)
            builder.add("to", String.valueOf(to.getTime()/1000));

        RequestBody body = builder.build();

        Request request = new Request.Builder().url(api_server+"/"+_URL_LIST_AUTH_RECORD).post(body).build();
        Response response = http_client.newCall(request).execute();

        if (response.isSuccessful()){

            String res_json = response.body().string();
            JSONObject obj = new JSONObject(res_json);
            result = obj.getInt("result");
            if (result==0){
                // Records are read from "authorization_record_list"; its absence with result 0
                // throws JSONException.
                re.DataFromJson(obj.getJSONArray("authorization_record_list").toString());
            }
        } else {
            log.warn("ListDirectoryObject http response not 2XX."+response.code());
            log.debug("res:"+response.body().string());

            result = ERR_HTTP_FAILED;
        }
        re.setResult(result);
        return re;
    }
}
