/*
 * Talks to an ad service over HTTP POST: RequestAdvertisement asks for an ad ID for a user and
 * software ID, and RequestAdContent fetches an ad's content as a zip and unpacks it under a local
 * directory. Both build their URL through gethttpUrl from one of two configured hosts. Both pass
 * their result to _ProcessResult, which flips the shared mUrlIndex to the other host after a
 * network error, so the next call tries that host. Results are ints: 0 for success, a code sent by
 * the server, or an ERROR_CODE constant.
 */
package com.ralnoria.ad;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import my.fun.cam.thinkure.ValtaBexApplication;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AdPlatformClient {
	private final String _TAG_ = "AdPlatformClient";	
	private HttpClient mHttpClient = null; 
	/**
	 * Seconds; each request multiplies it by 1000, giving 30000 ms for both the connect timeout
	 * and the socket-read timeout.
	 */
	private final int HTTP_TIMEOUT = 30;
	private static final String _URI_REQUEST_AD_ID = "request_ad_id.action";
	private static final String _URI_REQUEST_AD_CONTENT = "request_ad_content.action";
	/**
	 * Index 0 holds the primary host and index 1 the spare; gethttpUrl picks one of them by
	 * mUrlIndex.
	 */
	private String mUserSysUrl[] = new String[2];
	/**
	 * Selects the entry of mUserSysUrl to use; only _ProcessResult changes it, flipping it between
	 * 0 and 1.
	 */
	private int mUrlIndex = 0;

	/**
	 * Throws if HttpClientHelper yields no client, so a constructed instance always has a non-null
	 * mHttpClient.
	 */
	public AdPlatformClient(String userSysUrl, String spareUserSysUrl) throws Exception
	{
		mUserSysUrl[0] = userSysUrl;
		mUserSysUrl[1] = spareUserSysUrl;
		mHttpClient = HttpClientHelper.CreateHttpClient(null, null);
		
		if (null == mHttpClient)
		{
			throw new Exception("http object create failed.\n");	
		}
	}
	
	/**
	 * Returns 0 and appends one Advertisement to ad on success. It returns -1 without any request
	 * when both hosts are empty, the server's code when the JSON carries "result", or an
	 * ERROR_CODE value on failure.
	 */
	public synchronized int RequestAdvertisement(String userId, String softId, List<Advertisement> ad, String lang)
	{
		int re = 0;
		// English variants such as "en-US" are sent as plain "en"; other language tags pass
		// unchanged.
		if (lang.startsWith("en")) {
			lang = "en";
		}
		
		ValtaBexApplication.MyLog("mlog", "myu", "RequestAdvertisement " + mUserSysUrl[0]+" "+mUserSysUrl[1]);
		if (mUserSysUrl[0].length() == 0 && mUserSysUrl[1].length() == 0)
		{
			re = -1;
		}
		if (re == 0) {
			String urlstring = gethttpUrl() + "/" + _URI_REQUEST_AD_ID;
			
			ValtaBexApplication.MyLog("mlog", "myu", "RequestAdvertisement urlstring " + urlstring);
			HttpPost request = new HttpPost(urlstring);
	
			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("user_id", userId));
			pairs.add(new BasicNameValuePair("soft_id", softId));
			pairs.add(new BasicNameValuePair("lang", lang));
			
			try {
				UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
				
				ValtaBexApplication.MyLog("mlog", "myu", "RequestAdvertisement entity " + EntityUtils.toString(p_entity));
	
				request.setEntity(p_entity);
				
				HttpParams httpParameters = new BasicHttpParams();
		
				// Set the timeout in milliseconds until a connection is established.
				
				HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIMEOUT * 1000);
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIMEOUT * 1000);
				request.setParams(httpParameters);
				
				HttpResponse response = null;
				// A first attempt that throws any IOException, including ClientProtocolException,
				// is retried once; if the retry throws, the outer catches map it to HttpError or
				// NetworkError.
				try {
					response = mHttpClient.execute(request);
				} catch (java.io.IOException e) {
					ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
					/** Retry the request once. **/
					response = mHttpClient.execute(request);
				}
				
				if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode())
				{
					HttpEntity resultEntity = response.getEntity();
					String jsonResult = EntityUtils.toString(resultEntity);
				
					ValtaBexApplication.MyLog("mlog", "myu", "RequestAdvertisement JsonResult " + jsonResult);
					
					JSONObject jsonObject = new JSONObject(jsonResult);
					// opt returns null when the key is absent, so a body without "result" counts
					// as success and must carry "ad_id"; otherwise getString throws and the call
					// returns JsonParseError.
					if (jsonObject.opt("result") == null) {
						Advertisement ad_ = new Advertisement();
						ad_.setAdID(jsonObject.getString("ad_id"));
						ad.add(ad_);
					} else {
						re = jsonObject.getInt("result");
					}
				}
				else
				{
					re = ERROR_CODE.HttpError;
					ValtaBexApplication.MyLog("mlog", _TAG_, "http status:" + response.getStatusLine().getStatusCode());
					HttpEntity resultEntity = response.getEntity();
					String jsonResult = EntityUtils.toString(resultEntity);
					ValtaBexApplication.MyLog("mlog", "myu", "RequestAdvertisement JsonResult " + jsonResult);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				re = ERROR_CODE.CharactorEncodingError;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				re =ERROR_CODE.HttpError;
			} catch (IOException e) {
				e.printStackTrace();
				re = ERROR_CODE.NetworkError;
			} catch (JSONException e) {
				e.printStackTrace();
				re = ERROR_CODE.JsonParseError;
			}
			
			// Runs for every outcome once a request was attempted, so a NetworkError here sends
			// the next call to the other host.
			_ProcessResult(re);
		}
		return re;
	}
	
	/**
	 * Only NetworkError moves the index: with mUrlIndex 0 the next URL uses mUserSysUrl[1], and a
	 * second network failure sends it back to 0. All other codes, including success, leave the
	 * index as it is.
	 */
	private void _ProcessResult(int result)
	{
		switch (result)
		{
			case ERROR_CODE.NetworkError:
				mUrlIndex = mUrlIndex == 0 ? 1 : 0;
			break;
			default:
			break;
		}
	}
	
	/**
	 * Status 200 means a zip to unpack, and 201 means the stored content is current, which returns
	 * 0. Status 405 carries a JSON "result" code that is returned as is, and any other status
	 * gives HttpError.
	 */
	public int RequestAdContent(String id, String store_directory, String lang)
	{	
		String urlstring = gethttpUrl() + "/" + _URI_REQUEST_AD_CONTENT;
		
		ValtaBexApplication.MyLog("mlog", "myu", "RequestAdContent urlstring " + urlstring);
		ValtaBexApplication.MyLog("mlog", "myu", "RequestAdContent store_directory " + store_directory);
		HttpPost request = new HttpPost(urlstring);

		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("ad_id", id));
		pairs.add(new BasicNameValuePair("lang", lang));
		
		// Sending the stored digest lets the server answer 201 instead of resending content; when
		// no digest file exists, the md parameter is left out.
		String md = read_ad_md(id, store_directory);
		if (md != null) {
			pairs.add(new BasicNameValuePair("md", md));
		}

		int re = 0;
		try {
			
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(pairs, HTTP.UTF_8);
			
			ValtaBexApplication.MyLog("mlog", "myu", "RequestAdContent entity " + EntityUtils.toString(p_entity));

			request.setEntity(p_entity);
			
			HttpParams httpParameters = new BasicHttpParams();

			// Set the timeout in milliseconds until a connection is established.
			
			HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIMEOUT * 1000);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			
			HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIMEOUT * 1000);
			request.setParams(httpParameters);
			
			HttpResponse response = null;
			try {
				response = mHttpClient.execute(request);
			} catch (java.io.IOException e) {
				
				ValtaBexApplication.MyLog("mlog", "myu", "retry Request");
				/** Retry the request once. **/
				response = mHttpClient.execute(request);
			}
			
			int http_code = response.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK ==  http_code) {
				
				ValtaBexApplication.MyLog("mlog", "myu", "RequestAdContent download");
				HttpEntity resultEntity = response.getEntity();
				InputStream is = resultEntity.getContent();
				
				ValtaBexApplication.MyLog("mlog", "myu", "RequestAdContent http_entity.getContentLength" + resultEntity.getContentLength());
				
				// A trailing separator is added because _unzip_ad builds each output path by plain
				// concatenation with the entry name.
				if (_unzip_ad(is, store_directory + File.separator) != 0) {
					re = ERROR_CODE.DownloadFailed;
				}
			} else if (HttpStatus.SC_CREATED == http_code) {
				re = 0;
				ValtaBexApplication.MyLog("mlog", _TAG_, "ad is newest nothing to do.");
			} else if (HttpStatus.SC_METHOD_NOT_ALLOWED == http_code) {
					String jsonResult = EntityUtils.toString(response.getEntity());
					ValtaBexApplication.MyLog("mlog", "myu", "RequestAdContent JsonResult" + jsonResult);
					JSONObject jsonObject = new JSONObject(jsonResult);
					re = jsonObject.getInt("result");
			} else {
				ValtaBexApplication.MyLog("mlog", _TAG_, "http status:" + response.getStatusLine().getStatusCode());
				
				re = ERROR_CODE.HttpError;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			re = ERROR_CODE.CharactorEncodingError;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re = ERROR_CODE.HttpError;
		} catch (IOException e) {
			e.printStackTrace();
			re = ERROR_CODE.NetworkError;
		} catch (JSONException e) {
			e.printStackTrace();
			re = ERROR_CODE.JsonParseError;
		}
		
		_ProcessResult(re);
		
		ValtaBexApplication.MyLog("mlog", "myu", "RequestAdContent re" + re);
		return re;
	}

	/**
	 * Reads only the first line of store_directory/id/_ad_md.md5; a missing or unreadable file is
	 * logged and gives null.
	 */
	private String read_ad_md(String id, String store_directory) {
		/** Read the ad md file. **/
		String md = null;
		try {
			FileInputStream fIn = new FileInputStream(new File(store_directory + File.separator + id + File.separator + "_ad_md.md5"));
			InputStreamReader isr = new InputStreamReader(fIn);
			BufferedReader bufferedReader = new BufferedReader(isr);
			md = bufferedReader.readLine();
			isr.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return md;
	}
	
	private static int _unzip_ad(InputStream is, String unzipfileDir) {
		
		ValtaBexApplication.MyLog("mlog", "myu", "RequestAdContent _unzip_ad " + unzipfileDir);
		int re = 0;
		
		ZipInputStream Zin = new ZipInputStream(is);
		BufferedInputStream Bin = new BufferedInputStream(Zin);
		String Parent = unzipfileDir; // 输出路径（文件夹目录）
		File Fout = null;
		ZipEntry entry;
		try {
			String basePath = new File(Parent).getCanonicalPath();
			while ((entry = Zin.getNextEntry()) != null) {
				String zipEntryName = entry.getName();
				// Each asterisk becomes a slash; with directory "/data/ads/" and entry "7/a.png"
				// the path is "/data/ads/7/a.png".
				String outPath = (Parent + zipEntryName).replaceAll("\\*", "/");;
				// Entries whose canonical path resolves outside the canonical base directory, for
				// example through "../", are skipped rather than written.
				if (!_isInsideDir(basePath, new File(outPath).getCanonicalPath())) {
					ValtaBexApplication.MyLog("mlog", "myu", "RequestAdContent skip entry " + zipEntryName);
					continue;
				}
				// 判断路径是否存在,不存在则创建文件路径
				File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
				// The parent folder is everything before the last '/', "/data/ads/7" in the
				// example above. Directory entries such as "7/" end in '/', so they only create
				// that folder and are then skipped by the isDirectory check.
				if (!file.exists()) {
					file.mkdirs();
				}
				// 判断文件全路径是否为文件夹,如果是上面已经上传,不需要解压
				if (new File(outPath).isDirectory()) {
					continue;
				}
				// 输出文件路径信息
				Fout = new File(outPath);
				FileOutputStream out = new FileOutputStream(Fout);
				BufferedOutputStream Bout = new BufferedOutputStream(out);
				byte[] buf1 = new byte[1024];
				int len;
				// ZipInputStream reports end of data at the end of each entry, so this loop copies
				// exactly one entry before getNextEntry moves on.
				while ((len = Bin.read(buf1)) != -1) {
					Bout.write(buf1, 0, len);
				}
				Bout.close();
				out.close();
			}
			Bin.close();
			Zin.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Any IOException stops extraction and returns -1; files already written stay on disk.
			re = -1;
		}
		return re;
	}
	
	/**
	 * Comparing against basePath plus a separator keeps sibling folders out: with base
	 * "/data/ads", "/data/ads/x" passes while "/data/ads2/x" fails.
	 */
	private static boolean _isInsideDir(String basePath, String targetPath) {
		if (targetPath.equals(basePath)) {
			return true;
		}
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}
	
	private String gethttpUrl()
	{
		return "http://" + mUserSysUrl[mUrlIndex] + ":" + 8080 + "/"  + "AdService";
	}

}
