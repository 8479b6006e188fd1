/*
 * Wraps two cloud backends, Baidu PCS and Dropbox, behind one object. Each instance method
 * branches on cloudStorageFlag to list a camera's alarm files, read the account quota, or download
 * thumbnails and files into SDPath/thinkure_/CloudAlarm/<cameraID>. Callers set the flag, the
 * tokens and the UI Handler/Activity through the setters before calling anything else. Results
 * come back as return codes, MyDownloadState fields, Runnables posted to fill an ImageView, or
 * Messages whose what value combines the MY_MSG_DOWNLOAD_* bases with handlerReturn. Every Dropbox
 * branch first probes a v2 client with getSpaceUsage and falls back to the v1 API with a
 * key/secret token pair when the probe throws. DownloadThumbnail and DownloadFile try the ArpSys
 * client first when given a moduleID, and use the cloud branch only when that path does not return
 * 0.
 */
package com.ValtaBex.CloudStorage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.baidu.pcs.BaiduPCSActionInfo.PCSListInfoResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSSimplefiedResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSThumbnailResponse;
import com.baidu.pcs.BaiduPCSClient;
import com.baidu.pcs.BaiduPCSStatusListener;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.DropboxFileInfo;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.DropboxAPI.ThumbFormat;
import com.dropbox.client2.DropboxAPI.ThumbSize;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.SearchMatch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import my.fun.cam.thinkure.ValtaBexApplication;
import my.fun.cam.thinkure.dbHelper;

public class CloudStorageManager {

    
    /**
     * One remote file collected by GetCloudDataList: filename is the full remote path, size is the
     * byte count the backend reports, and time is the key the list is sorted on, newest first.
     */
    public class MyCloudDataInfo {
        public String filename;
        public long size;
        /**
         * The Dropbox branches store seconds by dividing server milliseconds by 1000, the Baidu
         * branch stores cTime exactly as the service returns it, and a failed date parse leaves it
         * at 0.
         */
        public long time;
        
        public boolean isUsed = false;
    }

    /**
     * Progress record shared between a download method and its caller: the progress callbacks
     * write state 2 plus the byte count, and the end of the download writes 1 or -1.
     */
    public class MyDownloadState {
    	/**
    	 * Besides the listed values, the download methods also write -1 when a download fails.
    	 */
    	public int state = 0; // 0-no download 1-ok 2-ing
    	/**
    	 * Holds the bytes reported by the most recent progress callback; nothing in this class
    	 * resets it between downloads.
    	 */
    	public long downloadSize = 0;
    }
    
    /**
     * Filled by GetCloudQuota: type copies cloudStorageFlag, and used and total are copied from
     * the backend response as returned.
     */
    public class AccountCloudQuotaInfo {
    	public int type;
    	public long used;
    	public long total;
    }
    
    public static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    public static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    
    /**
     * Values of cloudStorageFlag that every instance method compares against; any other value,
     * including the initial -1, makes those methods skip all cloud work.
     */
    public static final int MY_CLOUD_STORAGE_FLAG_BAIDU = 1;
    public static final int MY_CLOUD_STORAGE_FLAG_DROPBOX = 2;
    
    public static final int MY_MSG_CAMERA_PCS_STATUS_ERROR = 1;
    public static final int MY_MSG_CAMERA_PCS_KEY_ERROR = 2;
    public static final int MY_MSG_NOT_EXIST = 3;
    public static final int MY_MSG_TIMESTAMP_ERROR = 4;
    public static final int MY_ACCESS_TOKEN_ERROR = 5;
    
    /**
     * Bases for Message.what: progress uses 1000 plus handlerReturn, success uses 2000, and errors
     * use 3000, 3003 or 3005, always with handlerReturn in arg1.
     */
    public static final int MY_MSG_DOWNLOAD_PROGRESS = 1000;
    public static final int MY_MSG_DOWNLOAD_OK = 2000;
    public static final int MY_MSG_DOWNLOAD_ERROR = 3000;
    
    private static final String mbApiKey = "YOUR_BAIDU_API_KEY";
    /**
     * Remote root for Baidu paths, under which each camera has its own folder:
     * /apps/RalnoRiaStorage/<cameraID>/... CheckDiff also builds its Dropbox path from the same
     * literal text.
     */
    private static final String mbRootPath = "/apps/RalnoRiaStorage";
    
    /**
     * Every v1 AndroidAuthSession in this class is opened with app-folder access, so v1 paths
     * resolve inside the app's folder.
     */
    private static final Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;
    /**
     * Shared by every v1 fallback session; only the per-account token pair changes between calls.
     */
    static AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
    /**
     * Read once when the class loads; every local target path in the download methods is built
     * below it.
     */
    private static final String SDPath = ValtaBexApplication.getSDcardPath();

    private static String currentCursor = "";
    
    /**
     * The download and thumbnail methods reach the UI thread through this handler: thumbnails use
     * post(), file downloads use sendMessage(). DownloadThumbnail posts to it without a null
     * check, so it must be set before that call.
     */
    Handler mbUiThreadHandler = null;
    /**
     * Each posted Runnable checks this Activity and isFinishing() before touching an ImageView or
     * dialog, so nothing is drawn into a screen that is closing.
     */
    private Activity activityUI = null;
    /**
     * Caller-chosen tag. DownloadFile adds it to progress codes and puts it in arg1 of the OK and
     * error messages, so the receiver can tell which request reported. With the default -1, a
     * progress message has what 999.
     */
    int handlerReturn = -1;
    
    /**
     * Holds the Baidu access token or the Dropbox v2 access token. When the v2 probe fails, it and
     * mbOauth2 become the key and secret of a v1 AccessTokenPair.
     */
    private String mbOauth1 = "";
    private String mbOauth2 = "";
    
    /**
     * Starts at -1, which matches no backend, until setCloudStorageFlag stores 1 or 2.
     */
    private int cloudStorageFlag = -1;
    
    public int getCloudStorageFlag() {
		return cloudStorageFlag;
	}
	public void setCloudStorageFlag(int cloudStorageFlag) {
		this.cloudStorageFlag = cloudStorageFlag;
	}
	public String getMbOauth1() {
		return mbOauth1;
	}
	public void setMbOauth1(String mbOauth1) {
		this.mbOauth1 = mbOauth1;
	}
	public String getMbOauth2() {
		return mbOauth2;
	}
	public void setMbOauth2(String mbOauth2) {
		this.mbOauth2 = mbOauth2;
	}
	public Handler getMbUiThreadHandler() {
		return mbUiThreadHandler;
	}
	/**
	 * The handler and the Activity are stored together because every Runnable posted to the
	 * handler checks activityUI before touching views.
	 */
	public void setMbUiThreadHandler(Handler mbUiThreadHandler,
			Activity tmpActivity) {
		this.mbUiThreadHandler = mbUiThreadHandler;
		this.activityUI = tmpActivity;
	}
	public int getHandlerReturn() {
		return handlerReturn;
	}
	public void setHandlerReturn(int handlerReturn) {
		this.handlerReturn = handlerReturn;
	}
    
    /**
     * Clears camProofInfoList, then always adds exactly one CamProofInfo with a fixed camera ID
     * and pcsType 1. Its keys are filled from the first row returned by GetCloudKeyInfo when there
     * is one; otherwise they stay as constructed. deviceID is not read.
     */
    public static void GetRegCamera(dbHelper SQLHelper, SQLiteDatabase db, String deviceID, ArrayList<CamProofInfo> camProofInfoList) {
        camProofInfoList.clear();

        CamProofInfo camProofInfo = new CamProofInfo();
        camProofInfo.cameraID = "1109290115";
        camProofInfo.pcsType = 1;
        // Integer.valueOf needs the ID to fit in an int. 1109290115 is below 2147483647 and
        // parses, but a ten-digit ID above that limit would throw NumberFormatException.
        Cursor cursor = SQLHelper.GetCloudKeyInfo(db, Integer.valueOf(camProofInfo.cameraID));
        if (cursor != null && cursor.getCount() > 0){
            // Only the first row counts. Columns 1 and 2 are copied into key1 and key2, while
            // type, time and alarm count go into locals only.
            cursor.moveToFirst();
            int type = cursor.getInt(0);
            String key1 = cursor.getString(1);
            String key2 = cursor.getString(2);
            int time = cursor.getInt(3);
            int alarmCount = cursor.getInt(4);
            Date now = new Date();

            camProofInfo.key1 = key1;
            camProofInfo.key2 = key2;
            
        } 
        camProofInfoList.add(camProofInfo);
    }
    /**
     * Maps a file type to the subfolder name used in both remote and local paths. Any type other
     * than 0 or 1 yields "", which leaves a double slash in the built paths, for example
     * .../<cameraID>//name.
     */
    public static String GetFolderByFileType(int fileType) {
    	if (fileType == MY_FILE_TYPE_VIDEO)
    		return "video";
    	else if (fileType == MY_FILE_TYPE_SNAPSHOT)
    		return "picture";
    	else
    		return "";
    }
    
    /**
     * These are the values that GetFolderByFileType and the download progress listeners compare
     * fileType against.
     */
    private static final int MY_FILE_TYPE_VIDEO = 0;
    private static final int MY_FILE_TYPE_SNAPSHOT = 1;
    
    /**
     * Fills tmpInfo for the current backend. For Baidu it returns the status error code when the
     * quota response carries a status, and 0 otherwise. In the Dropbox branches, errors are only
     * printed: the method returns 0 and leaves used and total unchanged.
     */
    public int GetCloudQuota(AccountCloudQuotaInfo tmpInfo) {
    	int retValue = 0;
    	tmpInfo.type = cloudStorageFlag;
    	
    	if (cloudStorageFlag == CloudStorageManager.MY_CLOUD_STORAGE_FLAG_BAIDU) {
			BaiduPCSClient api = new BaiduPCSClient();
			
			api.setAccessToken(mbOauth1);
      	  
			ValtaBexApplication.MyLog("mlog", "myu", "GetCloudQuota api.quota"+api.quota().total+" "+api.quota().total);
			
      	  
			// Even when a status is present, used and total are still copied from the same
			// response below.
			if (api.quota().status != null) {
			  ValtaBexApplication.MyLog("mlog", "myu", "GetCloudQuota api.quota().status"+
        		api.quota().status.message+"XXX"+api.quota().status.errorCode);
			  
			   retValue = api.quota().status.errorCode;
			} 
      	  
			tmpInfo.used = api.quota().used;
			tmpInfo.total = api.quota().total;
			
		} else if (cloudStorageFlag == CloudStorageManager.MY_CLOUD_STORAGE_FLAG_DROPBOX) {
			// The string is the v2 client identifier; every Dropbox branch in this class builds
			// the same config.
			DbxRequestConfig config = new DbxRequestConfig("dropbox/java-tutorial");
			DbxClientV2 client = new DbxClientV2(config, mbOauth1); 
			
			// Probe call: any exception from getSpaceUsage, such as a rejected token or a network
			// error, sets client to null, and a null client selects the v1 fallback below. Every
			// Dropbox branch in this class repeats this probe.
			try {
				client.users().getSpaceUsage(); 
			} catch (Exception e) {
				client = null; 
			} 
			
			
			if (client == null) {
				// In the fallback, mbOauth1 and mbOauth2 are used as the key and secret of a v1
				// token pair instead of a v2 bearer token.
				AccessTokenPair accessToken = new AccessTokenPair(mbOauth1, mbOauth2);
				AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, accessToken);
				DropboxAPI<AndroidAuthSession> mApi = new DropboxAPI<AndroidAuthSession>(session);
				try {
					// The v1 quotaNormal field is reported as used, and quota as total.
					tmpInfo.used = mApi.accountInfo().quotaNormal;
					tmpInfo.total = mApi.accountInfo().quota;
					
					ValtaBexApplication.MyLog("mlog", "myu", "dropboxv1 tmpInfo.used tmpInfo.total "+tmpInfo.used+" "+tmpInfo.total);
					
				} catch (DropboxException e1) { 
					e1.printStackTrace();
				}
			} else { 
				ValtaBexApplication.MyLog("mlog", "myu", " DbxClientV2 client "+client);
				
				try {
					// getSpaceUsage is called again for each field. used is the usage figure and
					// total comes from the individual allocation.
					tmpInfo.used = client.users().getSpaceUsage().getUsed();
					tmpInfo.total = client.users().getSpaceUsage().getAllocation().getIndividualValue().getAllocated();
					
					ValtaBexApplication.MyLog("mlog", "myu", " tmpInfo.used tmpInfo.total "+tmpInfo.used+" "+tmpInfo.total);
	    		} catch (DbxException e1) {
	    			e1.printStackTrace();
	    		} 
			} 
		}
    	
    	return retValue;
    }
    /**
     * Appends to dataList without clearing it first. It walks each subfolder of the camera's
     * folder, lists that subfolder's video and picture folders, keeps entries whose path contains
     * .avi or .jpg, and finally sorts everything newest first.
     */
    public void GetCloudDataList(String cameraID, ArrayList<MyCloudDataInfo> dataList) {
    	
    	if (cloudStorageFlag == CloudStorageManager.MY_CLOUD_STORAGE_FLAG_BAIDU) {
			BaiduPCSClient api = new BaiduPCSClient();
			
			api.setAccessToken(mbOauth1);
			
			   // get list 
		    String source = mbRootPath + "/" + cameraID + "/";

			// Requires cameraID to have at least ten characters, or charAt throws
			// StringIndexOutOfBoundsException. The key is "C" plus characters 6 to 9, so
			// 1109290115 gives C0115; the key is only logged.
			String key = "C"+cameraID.charAt(6)+cameraID.charAt(7)+cameraID.charAt(8)+ cameraID.charAt(9);
		    ValtaBexApplication.MyLog("mlog", "myu", "key"+key);
		    ValtaBexApplication.MyLog("mlog", "myu", "source"+source);
			 
		    // The "name", "desc" arguments are passed so subfolders come back ordered by name, and
		    // they are visited in that order.
		    PCSListInfoResponse rspSearch = api.list(source, "name", "desc");
		    
		    ValtaBexApplication.MyLog("mlog", "myu", "rspSearch.status"+rspSearch.status.message+" "+rspSearch.status.errorCode);
		    // A null response or list skips the walk entirely, but the sort below still runs on
		    // whatever dataList already held.
		    if (rspSearch != null && rspSearch.list != null) {
		    	ValtaBexApplication.MyLog("mlog", "myu", "Camera Proof Num: " + cameraID + " " + rspSearch.list.size());	 
	      
		    	for (int i = 0; i < rspSearch.list.size(); i++) {  
		    			ValtaBexApplication.MyLog("mlog", "myu", "dataList add " + rspSearch.list.get(i).path);
		    			
		    	    	// Each subfolder is listed twice, once for /video/ and once for /picture/.
		    	    	// Both passes accept either extension, so a .jpg inside video is kept too.
		    	    	PCSListInfoResponse rspSearch2 = api.list(rspSearch.list.get(i).path+"/video/", "name", "desc");
		    		    if (rspSearch2 != null && rspSearch2.list != null) { 
		    		    	
		    		    	ValtaBexApplication.MyLog("mlog", "myu", "Camera Proof Num: "+cameraID+" "+rspSearch2.list.size());
		    		    	
		    		    	for (int j = 0; j < rspSearch2.list.size(); j++) {
		    		    		// The test uses contains rather than a suffix match, so a path
		    		    		// such as clip.avi.txt also passes.
		    		    		if (rspSearch2.list.get(j).path.contains(".avi") || rspSearch2.list.get(j).path.contains(".jpg")) {
		    		    			MyCloudDataInfo tmpInfo = new MyCloudDataInfo();
		    		    			tmpInfo.filename = rspSearch2.list.get(j).path;
		    		    			tmpInfo.time = rspSearch2.list.get(j).cTime;
		    		    			tmpInfo.size = rspSearch2.list.get(j).size;
		    		    			dataList.add(tmpInfo); 
		    		    		}
		    		    	}
		    		    } 
		    		    rspSearch2 = api.list(rspSearch.list.get(i).path+"/picture/", "name", "desc");
		    		    if (rspSearch2 != null && rspSearch2.list != null) { 
		    		    	
		    		    	ValtaBexApplication.MyLog("mlog", "myu", "Camera Proof Num: "+cameraID+" "+rspSearch2.list.size());
		    		    	
		    		    	for (int j = 0; j < rspSearch2.list.size(); j++) {
		    		    		if (rspSearch2.list.get(j).path.contains(".avi") || rspSearch2.list.get(j).path.contains(".jpg")) {
		    		    			MyCloudDataInfo tmpInfo = new MyCloudDataInfo();
		    		    			tmpInfo.filename = rspSearch2.list.get(j).path;
		    		    			tmpInfo.time = rspSearch2.list.get(j).cTime;
		    		    			tmpInfo.size = rspSearch2.list.get(j).size;
		    		    			dataList.add(tmpInfo); 
		    		    		}
		    		    	}
		    		    } 
		    		    
		    	    	// The cap is checked only after both folders of a subfolder are added, so
		    	    	// the list can pass 200. For example, 180 entries plus a subfolder with 50
		    	    	// gives 230 before the loop stops. Entries the caller already had count
		    	    	// toward the cap.
		    	    	if (dataList.size() > 200)
		    	    		break;
		    	}
		    }
		    
		  //sort the dataList
			Collections.sort(dataList, new Comparator() {
			 public int compare(Object arg0, Object arg1) {
				 // Comparing arg1 to arg0 sorts by descending time. Collections.sort is stable, so
				 // entries with equal times keep their collection order.
				 return (new Long(((MyCloudDataInfo)arg1).time)).compareTo(((MyCloudDataInfo)arg0).time);
			 }
			});
			
		} else if (cloudStorageFlag == CloudStorageManager.MY_CLOUD_STORAGE_FLAG_DROPBOX) {
			
			ValtaBexApplication.MyLog("e", "myu", "GetCloudDataList dropbox");
			
			DbxRequestConfig config = new DbxRequestConfig("dropbox/java-tutorial");
			DbxClientV2 client = new DbxClientV2(config, mbOauth1); 
			
			try {
				client.users().getSpaceUsage(); 
			} catch (Exception e) {
				client = null; 
			} 
			
		    // The Dropbox path has no mbRootPath prefix, because app-folder access already scopes
		    // paths to the app: cameraID 1109290115 lists /1109290115/.
		    String source = "/" + cameraID + "/"; 

			// Same ten-character requirement and log-only key as in the Baidu branch.
			String key = "C"+cameraID.charAt(6)+cameraID.charAt(7)+cameraID.charAt(8)+ cameraID.charAt(9);
		    ValtaBexApplication.MyLog("mlog", "myu", "key"+key);
		    ValtaBexApplication.MyLog("mlog", "myu", "source"+source);
		    
		    // One try block covers the whole Dropbox walk. Any exception, such as a listing error
		    // or a failed cast to FileMetadata, ends the walk with the entries collected so far,
		    // and the sort after the catch still runs.
		    try {
		    
			if (client != null) {
				ListFolderResult tmpFolderList = client.files().listFolder(source);
				
				ValtaBexApplication.MyLog("mlog", "myu", "tmpFolderList" + tmpFolderList);
				
				if (tmpFolderList != null) { 
					
					ValtaBexApplication.MyLog("mlog", "myu", "Camera Proof Num: " + cameraID + " " + tmpFolderList.getEntries().size());

					// The subfolder paths are collected first so they can be put in a fixed order
					// before the walk descends into them.
					ArrayList<String> tmpPathList = new ArrayList<String>(); 
		    	  
					for (int i = 0; i < tmpFolderList.getEntries().size(); i++) {  
		    		  
	    				ValtaBexApplication.MyLog("mlog", "myu", "dataList add " + tmpFolderList.getEntries().get(i).getPathDisplay());
	    				tmpPathList.add(tmpFolderList.getEntries().get(i).getPathDisplay());
					}
					
					//sort the tmpPathList
					Collections.sort(tmpPathList, new Comparator() {
						public int compare(Object arg0, Object arg1) {
							// Reverse lexicographic order: "/1/b" is visited before "/1/a".
							return ((String)arg1).compareTo((String)arg0);
						}
					});
					
					for (int i = 0; i < tmpPathList.size(); i++) {  
						ValtaBexApplication.MyLog("mlog", "myu", "dataList add " + tmpPathList.get(i));
		    		  
						ListFolderResult rspSearch2 = client.files().listFolder(tmpPathList.get(i)+"/video/");
						if (rspSearch2 != null) { 
		    				  
							ValtaBexApplication.MyLog("mlog", "myu", "Camera Proof Num: "+cameraID+" "+rspSearch2.getEntries().size());
		    				  
							for (int j = 0; j < rspSearch2.getEntries().size(); j++) {
								if (rspSearch2.getEntries().get(j).getPathDisplay().contains(".avi") || rspSearch2.getEntries().get(j).getPathDisplay().contains(".jpg")) {
									MyCloudDataInfo tmpInfo = new MyCloudDataInfo(); 
		
									// The cast assumes the matching entry is a file. A folder
									// whose name contains .avi would throw ClassCastException and
									// end the walk at the outer catch.
									FileMetadata fileMetadata = (FileMetadata)(rspSearch2.getEntries().get(j));	
									tmpInfo.filename = rspSearch2.getEntries().get(j).getPathDisplay();
		
									SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
									try { 
										// getServerModified returns a Date in milliseconds;
										// dividing by 1000 stores seconds, so 1500000000123
										// becomes 1500000000. Values that are not positive are
										// stored unchanged.
										tmpInfo.time = fileMetadata.getServerModified().getTime();
										if (tmpInfo.time > 0)
											tmpInfo.time = tmpInfo.time / 1000;
		    						
                                        ValtaBexApplication.MyLog("mlog", "myu", "rspSearch2.contents.get(j).modified"+ tmpInfo.time);
                                    } catch (Exception e1) {
                                            e1.printStackTrace();
		    						}
		    						
									// For v2, the size comes from the same FileMetadata used for
									// the time.
									tmpInfo.size = fileMetadata.getSize();
		    						
		    						dataList.add(tmpInfo); 
								}
							}		    				  
                        }

						rspSearch2 = client.files().listFolder(tmpPathList.get(i)+"/picture/");
						if (rspSearch2 != null) { 
		    				  
							ValtaBexApplication.MyLog("mlog", "myu", "Camera Proof Num: "+cameraID+" "+rspSearch2.getEntries().size());
		    				  
							for (int j = 0; j < rspSearch2.getEntries().size(); j++) {
								if (rspSearch2.getEntries().get(j).getPathDisplay().contains(".avi") || rspSearch2.getEntries().get(j).getPathDisplay().contains(".jpg")) {
									MyCloudDataInfo tmpInfo = new MyCloudDataInfo();
									tmpInfo.filename = rspSearch2.getEntries().get(j).getPathDisplay();
		
									SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
		    						  
									FileMetadata fileMetadata = (FileMetadata)(rspSearch2.getEntries().get(j));	
									try { 
										tmpInfo.time = fileMetadata.getServerModified().getTime();
										if (tmpInfo.time > 0)
											tmpInfo.time = tmpInfo.time / 1000; 
		    								  
		    						} catch (Exception e1) {
		    							e1.printStackTrace();
		    						}
		    						
		    						tmpInfo.size = fileMetadata.getSize();
		    						dataList.add(tmpInfo); 
								}
							}		    				  
                        }
						
						// Same cap rule as the Baidu branch: it is checked once per subfolder,
						// after both of that subfolder's folders have been added.
						if (dataList.size() > 200)
							break;
					} 
                }
            } else {
				// v1 fallback: the same walk, but through DropboxAPI.metadata with listing enabled
				// and 25000 passed as the entry limit.
				AccessTokenPair accessToken = new AccessTokenPair(mbOauth1, mbOauth2);
				AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, accessToken);
				DropboxAPI<AndroidAuthSession> mApi = new DropboxAPI<AndroidAuthSession>(session);

				Entry tmpMeta = mApi.metadata(source, 25000, null, true, null);
				
                ValtaBexApplication.MyLog("mlog", "myu", "tmpMeta" + tmpMeta);
				
				if (tmpMeta != null) { 
					
                    ValtaBexApplication.MyLog("mlog", "myu", "Camera Proof Num: " + cameraID + " " + tmpMeta.contents.size());

					ArrayList<String> tmpPathList = new ArrayList<String>(); 
		    	  
					for (int i = 0; i < tmpMeta.contents.size(); i++) {  
		    				ValtaBexApplication.MyLog("mlog", "myu", "dataList add " + tmpMeta.contents.get(i).path);
		    				tmpPathList.add(tmpMeta.contents.get(i).path);
					}
					
					//sort the tmpPathList
					Collections.sort(tmpPathList, new Comparator() {
						public int compare(Object arg0, Object arg1) {
							return ((String)arg1).compareTo((String)arg0);
						}
					});
					
					for (int i = 0; i < tmpPathList.size(); i++) {  
						ValtaBexApplication.MyLog("mlog", "myu", "dataList add " + tmpPathList.get(i));
							
						// A missing video or picture folder makes metadata throw DropboxException,
						// which ends the whole walk at the outer catch.
						Entry rspSearch2 = mApi.metadata(tmpPathList.get(i)+"/video/", 25000, null, true, null);
						if (rspSearch2 != null) { 
		    				  
                                ValtaBexApplication.MyLog("mlog", "myu", "Camera Proof Num: "+cameraID+" "+rspSearch2.contents.size());
		    				  
		    				  for (int j = 0; j < rspSearch2.contents.size(); j++) {
		    					  if (rspSearch2.contents.get(j).path.contains(".avi") || rspSearch2.contents.get(j).path.contains(".jpg")) {
		    						  MyCloudDataInfo tmpInfo = new MyCloudDataInfo(); 
			    						
			    						tmpInfo.filename = rspSearch2.contents.get(j).path;
			    						
			    						SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
			    						try { 
		    								  // modified is text in the pattern above. Locale.US
		    								  // lets English day and month names parse whatever
		    								  // the device locale is. On a parse failure time
		    								  // stays 0, the entry is still added, and it sorts to
		    								  // the end.
		    								  tmpInfo.time = df.parse(rspSearch2.contents.get(j).modified).getTime();
		    								  if (tmpInfo.time > 0)
		    									  tmpInfo.time = tmpInfo.time / 1000;

		    								  ValtaBexApplication.MyLog("mlog", "myu", "rspSearch2.contents.get(j).modified"+rspSearch2.contents.get(j).modified+" "+tmpInfo.time);
                                            } catch (ParseException e1) { 
		    								  e1.printStackTrace();
		    							  }
			    						
			    						// bytes is the v1 file size field.
			    						tmpInfo.size = rspSearch2.contents.get(j).bytes;
			    						
			    						dataList.add(tmpInfo); 
		    					  }
		    				  }		    				  
                            } 
		    				  
							rspSearch2 = mApi.metadata(tmpPathList.get(i)+"/picture/", 25000, null, true, null);
							if (rspSearch2 != null) { 
			    				  
                                    ValtaBexApplication.MyLog("mlog", "myu", "Camera Proof Num: "+cameraID+" "+rspSearch2.contents.size());
			    				  
			    				  for (int j = 0; j < rspSearch2.contents.size(); j++) {
			    					  if (rspSearch2.contents.get(j).path.contains(".avi") || rspSearch2.contents.get(j).path.contains(".jpg")) {
			    						  MyCloudDataInfo tmpInfo = new MyCloudDataInfo(); 
				    						
				    						tmpInfo.filename = rspSearch2.contents.get(j).path;
				    						
				    						SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
				    						try { 
			    								  tmpInfo.time = df.parse(rspSearch2.contents.get(j).modified).getTime();
			    								  if (tmpInfo.time > 0)
			    									  tmpInfo.time = tmpInfo.time / 1000;
                                                } catch (ParseException e1) { 
			    								  e1.printStackTrace();
			    							  }
				    						
				    						tmpInfo.size = rspSearch2.contents.get(j).bytes;
				    						
				    						dataList.add(tmpInfo); 
			    					  }
			    				  }		    				  
                                } 
							// Same cap rule as the other branches.
							if (dataList.size() > 200)
								break;
					}
                }
            } 
		    } catch (Exception e) {
		    	
		    }
		    
		  //sort the dataList
			Collections.sort(dataList, new Comparator() {
			 // Same descending-time sort as the Baidu branch, applied after any exception in the
			 // walk as well.
			 public int compare(Object arg0, Object arg1) { 
				 return (new Long(((MyCloudDataInfo)arg1).time)).compareTo(((MyCloudDataInfo)arg0).time);
			 }
			});
		}
    }
    
	/**
	 * Lists the camera's cloud video files using the keys and pcsType stored on camProofInfo, not
	 * this object's settings. It then appends to proofListNew every cloud path that contains none
	 * of the names in proofList. proofListNew is not cleared, so repeated calls append the same
	 * paths again.
	 */
	public static void CheckDiff(CamProofInfo camProofInfo) {
        ArrayList<String> listCloud = new ArrayList<String>();
        // pcsType takes the flag values: 1 for Baidu, 2 for Dropbox. Any other value leaves
        // listCloud empty, so nothing is added.
        if (camProofInfo.pcsType == 1) {
        	BaiduPCSClient api = new BaiduPCSClient();
    		api.setAccessToken(camProofInfo.key1);
    		String source = mbRootPath + "/" + camProofInfo.cameraID + "/Video";
    		// Searches for "*" non-recursively, which returns the entries directly inside the
    		// Video folder.
    		PCSListInfoResponse rspSearch = api.search(source, "*", false);
        	if (rspSearch != null && rspSearch.list != null) {
                ValtaBexApplication.MyLog("e", "myu", "Camera Proof Num: "+camProofInfo.cameraID+" "+rspSearch.list.size());
                for (int i = 0; i < rspSearch.list.size(); i++) {
                    listCloud.add(rspSearch.list.get(i).path);
                }
            }
        } else if (camProofInfo.pcsType == 2){
        	DbxRequestConfig config = new DbxRequestConfig("dropbox/java-tutorial");
			// key1 is tried as a v2 token first. If the probe fails, key1 and key2 become the v1
			// token pair.
			DbxClientV2 client = new DbxClientV2(config, camProofInfo.key1); 
			
			try {
				client.users().getSpaceUsage(); 
			} catch (Exception e) {
				client = null; 
			} 
			
		    // This Dropbox path includes the /apps/RalnoRiaStorage prefix, unlike the paths built
		    // in GetCloudDataList.
		    String source = "/apps/RalnoRiaStorage/" + camProofInfo.cameraID + "/Video";
		    
		    // A v1 DropboxException is swallowed without output and a v2 DbxException is printed.
		    // Either way listCloud keeps only what was added before the error, possibly nothing,
		    // so no new proofs are reported.
		    try {
		    	
		    	if (client == null) {
		    		AccessTokenPair accessToken = new AccessTokenPair(camProofInfo.key1, camProofInfo.key2);
            		AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, accessToken);
            		DropboxAPI<AndroidAuthSession> mApi = new DropboxAPI<AndroidAuthSession>(session);
					// v1 search for "avi" under the Video folder; the display paths of the matches
					// are compared below.
					List<DropboxAPI.Entry> rspSearch = mApi.search(source, "avi", 0, false);
					 ValtaBexApplication.MyLog("e", "myu", "Camera Proof Num: "+camProofInfo.cameraID+" "+rspSearch.size());
				    for (int i = 0; i < rspSearch.size(); i++) {
				    	listCloud.add(rspSearch.get(i).path);
				    }
        	    } else {
        	    	// v2 search for "avi"; each match's display path is collected for the
        	    	// comparison below.
        	    	List<SearchMatch> rspSearch = client.files().search(source, "avi").getMatches();
        	    	ValtaBexApplication.MyLog("e", "myu", "Camera Proof Num: "+camProofInfo.cameraID+" "+rspSearch.size());
				    for (int i = 0; i < rspSearch.size(); i++) {
				    	listCloud.add(rspSearch.get(i).getMetadata().getPathDisplay());
				    }
        	    }
        	    	
            	
			} catch (DropboxException e) {
			} catch (DbxException e) {
				e.printStackTrace();
			}
       }
         
       // Compares every cloud path against every known proof, so the work is the product of the
       // two list sizes.
       for (int j = 0; j < listCloud.size(); j++) {
            boolean isRecv = false;
            for (int i = 0; i < camProofInfo.proofList.size(); i++) {
                // Substring test. With proofList ["a1.avi"], the path .../Video/a1.avi counts as
                // received, and .../Video/a2.avi matches nothing, so it is added. An empty
                // proofList makes every cloud path new.
                if (listCloud.get(j).contains(camProofInfo.proofList.get(i))) {
                    isRecv = true;
                    break;
                }
            }
            
            if (!isRecv) {
                ValtaBexApplication.MyLog("e", "myu", "Cloud Alarm: " + listCloud.get(j));

                camProofInfo.proofListNew.add(listCloud.get(j));
               
            }
        }
    }
	
	/**
	 * Fetches a JPEG thumbnail of the remote path filePath into
	 * CloudAlarm/<cameraID>/Thumbnail/<fileName> and reports the result in downloadState.state as
	 * 1 or -1. It returns 0 only on Baidu success; the Dropbox branch never changes retCode, so
	 * callers must read state there.
	 */
	public int DownloadThumbnail_account(String cameraID, String fileName, String filePath, MyDownloadState downloadState) {
		
		int retCode = -1;
		
		ValtaBexApplication.MyLog("mlog", "myu", "DownloadThumbnail: "+fileName+" "+filePath+" "+cloudStorageFlag);
		
		if (cloudStorageFlag == CloudStorageManager.MY_CLOUD_STORAGE_FLAG_BAIDU) {
			BaiduPCSClient api = new BaiduPCSClient();
    		api.setAccessToken(mbOauth1);
    		
    		String source = filePath;
    		PCSThumbnailResponse rsp = api.thumbnail(source, 20, 640, 480);
    		ValtaBexApplication.MyLog("mlog", "myu", "PCSThumbnailResponse rsp.status.errorCode: "+rsp.status.errorCode);
    		// An errorCode of 0 means success. The bitmap is written on the calling thread as a
    		// quality-100 JPEG.
    		if (rsp.status.errorCode == 0) {
    			
    			File sdDir = new File(SDPath + "/thinkure_/CloudAlarm/" + cameraID + "/Thumbnail");//取得sdcard文件路径
    			sdDir.mkdirs();
    			String target = SDPath + "/thinkure_/CloudAlarm/" + cameraID + "/Thumbnail/" + fileName;
    			// retCode is set to 0 before the file is opened, so a FileNotFoundException still
    			// returns 0 with state 1.
    			retCode = 0;
    			try {
    				FileOutputStream os = new FileOutputStream(target);
    				if (os != null && rsp != null && rsp.bitmap != null) 
    					rsp.bitmap.compress(CompressFormat.JPEG, 100, os);
    			} catch (FileNotFoundException e) { 
    				e.printStackTrace();
    			}

            	downloadState.state = 1;
        	} else {
        		downloadState.state = -1;
        	}
    	} else if (cloudStorageFlag == CloudStorageManager.MY_CLOUD_STORAGE_FLAG_DROPBOX) {
			DbxRequestConfig config = new DbxRequestConfig("dropbox/java-tutorial");
			DbxClientV2 client = new DbxClientV2(config, mbOauth1); 
			
			try {
				client.users().getSpaceUsage(); 
			} catch (Exception e) {
				client = null; 
			} 

			// Unlike DownloadThumbnail, the remote path is taken as given and not built from the
			// camera ID.
			String source = filePath;
    		
			ValtaBexApplication.MyLog("mlog", "myu", "source: "+ source);
			
			// Write the binary file data to a local file.
			File sdDir = new File(SDPath + "/thinkure_/CloudAlarm/" + cameraID + "/Thumbnail");//取得sdcard文件路径
			sdDir.mkdirs();
			
			// The local file keeps the same name as fileName inside the camera's Thumbnail folder,
			// so a later fetch of the same name overwrites it.
			String target = SDPath + "/thinkure_/CloudAlarm/" + cameraID + "/Thumbnail/" + fileName; 
			
			ThumbSize sizeT = DropboxAPI.ThumbSize.BESTFIT_640x480;
			ThumbFormat format = DropboxAPI.ThumbFormat.JPEG;
			
			FileOutputStream os = null;
			// size and fileInfo start empty and are checked in the finally block to decide the
			// result.
			long size = 0;
			DropboxFileInfo fileInfo = null;
			
			try { 
				
				os = new FileOutputStream(target);
			     
                if (os != null) {
                    if (client != null) {
                        // The v2 client fetches the thumbnail with its default size and format,
                        // and the progress callback does nothing. The 640x480 JPEG settings above
                        // apply only to the v1 call.
                        DbxDownloader<FileMetadata> dl = client.files().getThumbnail(source);
                        // size is read from the metadata in the downloader's result before the
                        // transfer runs.
                        size = dl.getResult().getSize();
                        dl.download(new ProgressOutputStream(size, os, new ProgressOutputStream.OutputStreamListener() {
                            @Override
                            public void progress(long bytes, long total) {

                            }
                        }));
                    } else {
                        AccessTokenPair accessToken = new AccessTokenPair(mbOauth1, mbOauth2);
                        AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, accessToken);
                        DropboxAPI<AndroidAuthSession> mApi = new DropboxAPI<AndroidAuthSession>(session);
                        fileInfo = mApi.getThumbnail(source, os, sizeT, format, null);
                    }
                }
            } catch (DropboxException e) {
                e.printStackTrace();
            } catch (DbxException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The success rule runs in finally, so every path sets state, including
                // exceptions. v2 needs a positive size, while v1 needs a thumbnail whose reported
                // size is positive.
                if ((client != null && size > 0) || (client == null && fileInfo != null && fileInfo.getFileSize() > 0)) {
                	downloadState.state = 1;
                } else {
                    downloadState.state = -1;
                }

            }
    	}
		
		// The Dropbox branch always reaches this line with -1.
		return retCode;
	}

	/**
	 * Tries the ArpSys client first and the cloud backend second, and shows the picture in
	 * imageView through the UI handler. It returns 0 when an image was obtained and -1 otherwise.
	 * With forceRedownload 1 the retries sleep on the calling thread, so it must not run on the UI
	 * thread.
	 */
	public int DownloadThumbnail(String cameraID, String fileName, final ImageView imageView, String sAlarmTimeDate, final int forceRedownload,
			Long moduleID, String sAlarmTime, String accountTmp2, String passwordTmp2, int isThirdParty) {
		
		int retCode = -1;
		
		ValtaBexApplication.MyLog("mlog", "myu", "x DownloadThumbnail: "+cloudStorageFlag+" moduleID "+moduleID+" isThirdParty "+isThirdParty);
		
		// The ArpSys path runs only when isThirdParty is 0 or -1 and a moduleID is given. If it
		// does not return 0, execution falls through to the cloud branch.
		if ((isThirdParty == 0 || isThirdParty == -1) && moduleID != null) {
			File sdDir = new File(SDPath + "/thinkure_/CloudAlarm/" + cameraID + "/Thumbnail");//取得sdcard文件路径
			sdDir.mkdirs();
			// The ArpSys client writes straight to the final thumbnail name, with no temporary
			// suffix.
			final String target = SDPath + "/thinkure_/CloudAlarm/" + cameraID + "/Thumbnail/" + fileName;
			
			// sAlarmTime is epoch seconds as text, converted to milliseconds for Date:
			// "1500000000" becomes 1500000000000. Non-numeric text throws NumberFormatException.
			Long tmpLong = Long.parseLong(sAlarmTime) * 1000L;
			Date tmpDate = new Date();
			tmpDate.setTime(tmpLong);
			
			// The download is attempted only when this check returns 0; otherwise retValue stays
			// nonzero and the cloud branch runs.
			int retValue = ValtaBexApplication.CheckArpSysClient(accountTmp2, passwordTmp2, ValtaBexApplication.mContext);
			if (retValue == 0) {
				retValue = ValtaBexApplication.mArpSysClient.RequestDownloadAlarmFileNew(cameraID, moduleID, tmpDate, "picture", target);
				// These codes trigger one re-login and a single retry.
				if (retValue == -1005 || retValue == -1002 || retValue == -11 || retValue == -13) {
					ValtaBexApplication.CheckArpSysClient(accountTmp2, passwordTmp2, ValtaBexApplication.mContext);
					retValue = ValtaBexApplication.mArpSysClient.RequestLogin(accountTmp2, passwordTmp2);
					if (retValue == 0) {
						retValue = ValtaBexApplication.mArpSysClient.RequestDownloadAlarmFileNew(cameraID, moduleID, tmpDate, "picture", target);
					}
				}
			}
			
			// Only a final retValue of 0 counts. Any other code, including a failed re-login,
			// falls through to the cloud backend.
			if (retValue == 0) {
				// The file is decoded on the UI thread after this method has already returned 0; a
				// decode failure is only printed.
				mbUiThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						ValtaBexApplication.MyLog("e", "myu", "Thumbnail post1");

						// If the screen is closing, the Runnable does nothing. The file stays on
						// disk and the return value is unaffected.
						if (activityUI != null && !activityUI.isFinishing()) {
							ValtaBexApplication.MyLog("e", "myu", "Thumbnail post2");
							
							try {
								ValtaBexApplication.MyLog("e", "myu", "imageView "+String.valueOf(imageView));
								
								if (imageView != null) {
									Drawable drawable = Drawable.createFromPath(target);
									imageView.setImageDrawable(drawable);
									imageView.setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							} 
						}
					}
				});
				
				return 0;
			}
		}
		
		// Cloud branch: reached when ArpSys was not tried or did not succeed.
		if (cloudStorageFlag == CloudStorageManager.MY_CLOUD_STORAGE_FLAG_BAIDU) {
			BaiduPCSClient api = new BaiduPCSClient();
    		api.setAccessToken(mbOauth1);
    		
    		// The path is built from the alarm date folder:
    		// mbRootPath/<cameraID>/<sAlarmTimeDate>/picture/<fileName>.
    		String source = mbRootPath + "/" + cameraID + "/" + sAlarmTimeDate + "/picture/" + fileName; 
    		final PCSThumbnailResponse rsp = api.thumbnail(source, 20, 640, 480);
    		ValtaBexApplication.MyLog("mlog", "myu", "PCSThumbnailResponse rsp.status.errorCode: "+rsp.status.errorCode);
    		// On success the bitmap is only held in memory here. Both the file write and the
    		// ImageView update happen later, inside the posted Runnable.
    		if (rsp.status.errorCode == 0) {
    			File sdDir = new File(SDPath + "/thinkure_/CloudAlarm/" + cameraID + "/Thumbnail");//取得sdcard文件路径
    			sdDir.mkdirs();
    			final String target = SDPath + "/thinkure_/CloudAlarm/" + cameraID + "/Thumbnail/" + fileName;
    			retCode = 0;

                ValtaBexApplication.MyLog("e", "myu", "Thumbnail post");
                
                // retCode is already 0 when this Runnable is posted. If the Activity is finishing,
                // neither the file nor the view is written, yet the method still reports success.
                mbUiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    	ValtaBexApplication.MyLog("e", "myu", "Thumbnail post1");

                        if (activityUI != null && !activityUI.isFinishing()) {
                        	ValtaBexApplication.MyLog("e", "myu", "Thumbnail post2");
                        	
                            try {
    							// The JPEG is written on the UI thread, in the same Runnable that
    							// sets the bitmap on the view.
    							FileOutputStream os = new FileOutputStream(target);
    							if (os != null) {
    								ValtaBexApplication.MyLog("e", "myu", "rsp "+String.valueOf(rsp));
    								ValtaBexApplication.MyLog("e", "myu", "rsp.bitmap "+rsp.bitmap);
    								ValtaBexApplication.MyLog("e", "myu", "imageView "+String.valueOf(imageView));
    								
    								if (rsp != null && rsp.bitmap != null) {
    									boolean bitmapCompress = rsp.bitmap.compress(CompressFormat.JPEG, 100, os);
    									ValtaBexApplication.MyLog("e", "myu", "Thumbnail bitmapCompress "+bitmapCompress);
    	    				        	
    									if (imageView != null) {
    										imageView.setImageBitmap(rsp.bitmap);
    		    							imageView.setVisibility(View.VISIBLE);
    		    						}
    								}
    							}
    						} catch (Exception e) {
    							e.printStackTrace();
    						} 
                        }
                    }
                });

    		}
    		
    		// error condition
    		if (rsp.status.errorCode == 31066 && forceRedownload == 1) {
    			// Reached when the first attempt returns 31066 and forceRedownload is 1. It sleeps
    			// 15000 ms and tries again, for at most three attempts, so the caller can block
    			// for up to 30 seconds.
    			ValtaBexApplication.MyLog("e", "myu", "Sleep 10s");
    			try {
    				Thread.sleep(15000);
    			} catch (InterruptedException e1) {
    				e1.printStackTrace();
    			}
    			// The second attempt uses the same source; any error code other than 31066 ends
    			// the retries without posting anything.
    			final PCSThumbnailResponse rsp2 = api.thumbnail(source, 20, 640, 480);
        		ValtaBexApplication.MyLog("mlog", "myu", "PCSThumbnailResponse rsp.status.errorCode: "+rsp.status.errorCode);
        		if (rsp2.status.errorCode == 0) {
        			File sdDir = new File(SDPath + "/thinkure_/CloudAlarm/" + cameraID + "/Thumbnail");//取得sdcard文件路径
    				sdDir.mkdirs();
    				final String target = SDPath + "/thinkure_/CloudAlarm/" + cameraID + "/Thumbnail/" + fileName;
    				retCode = 0;
    				
    				ValtaBexApplication.MyLog("e", "myu", "Thumbnail post");
                    
                    mbUiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        	ValtaBexApplication.MyLog("e", "myu", "Thumbnail post1");

                            if (activityUI != null && !activityUI.isFinishing()) {
                            	ValtaBexApplication.MyLog("e", "myu", "Thumbnail post2");
                            	
                            	FileOutputStream os;
								try {
									os = new FileOutputStream(target);
									if (os != null && rsp2.bitmap != null) {
	        							boolean bitmapCompress = rsp2.bitmap.compress(CompressFormat.JPEG, 100, os);
	        							ValtaBexApplication.MyLog("e", "myu", "Thumbnail bitmapCompress "+bitmapCompress);
	        						}
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}

                                if (imageView != null) {
                                	imageView.setImageBitmap(rsp2.bitmap);
    								imageView.setVisibility(View.VISIBLE);
    							}
                            }
                        }
                    });
        		}
        		
        		// A third attempt is made only when the second also returned 31066.
        		if (rsp2.status.errorCode == 31066) {
        			ValtaBexApplication.MyLog("e", "myu", "Sleep 10s");
        			try {
        				Thread.sleep(15000);
        			} catch (InterruptedException e1) {
        				e1.printStackTrace();
        			}
        			// Last attempt. Whatever it returns, the method goes on to return retCode,
        			// which is 0 only if one of the attempts succeeded.
        			final PCSThumbnailResponse rsp3 = api.thumbnail(source, 20, 640, 480);
            		ValtaBexApplication.MyLog("mlog", "myu", "PCSThumbnailResponse rsp.status.errorCode: "+rsp.status.errorCode);
            		if (rsp3.status.errorCode == 0) {
            			File sdDir = new File(SDPath + "/thinkure_/CloudAlarm/" + cameraID + "/Thumbnail");//取得sdcard文件路径
        				sdDir.mkdirs();
        				final String target = SDPath + "/thinkure_/CloudAlarm/" + cameraID + "/Thumbnail/" + fileName;
        				retCode = 0;

                        mbUiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (activityUI != null && !activityUI.isFinishing()) {
                                	try {
        								FileOutputStream os = new FileOutputStream(target);
        								if (os != null && rsp3.bitmap != null) {
        									rsp3.bitmap.compress(CompressFormat.JPEG, 100, os);
        								}
        							} catch (FileNotFoundException e) {
        								e.printStackTrace();
        							}

                                    if (imageView != null) {
                                        imageView.setImageBitmap(rsp3.bitmap);
        							    imageView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
            		}
        		}
    		}
    	} else if (cloudStorageFlag == CloudStorageManager.MY_CLOUD_STORAGE_FLAG_DROPBOX) {
			// Dropbox branch: the same probe and v1 fallback as elsewhere, plus a polling loop
			// when forceRedownload is 1.
			DbxRequestConfig config = new DbxRequestConfig("dropbox/java-tutorial");
			DbxClientV2 client = new DbxClientV2(config, mbOauth1); 
			
			try {
				client.users().getSpaceUsage(); 
			} catch (Exception e) {
				client = null; 
			} 
			
			// The remote path has no mbRootPath prefix:
			// /<cameraID>/<sAlarmTimeDate>/picture/<fileName>.
			String source = "/" + cameraID + "/" + sAlarmTimeDate + "/picture/" + fileName; 
			
			ValtaBexApplication.MyLog("mlog", "myu", "source: "+ source);
			
			// Write the binary file data to a local file.
			File sdDir = new File(SDPath + "/thinkure_/CloudAlarm/" + cameraID + "/Thumbnail");//取得sdcard文件路径
			sdDir.mkdirs();
			// final because the posted Runnables read this path to decode the image.
			final String target = SDPath + "/thinkure_/CloudAlarm/" + cameraID + "/Thumbnail/" + fileName;
			
			ThumbSize sizeT = DropboxAPI.ThumbSize.BESTFIT_640x480;
			ThumbFormat format = DropboxAPI.ThumbFormat.JPEG;
			
			FileOutputStream os = null;
			long size = 0;
			DropboxFileInfo fileInfo = null;
			// Becomes 1 only on Dropbox API exceptions, not on local file errors, so only an API
			// error starts the polling loop below.
			int fileNotFound = 0;
			
			try {
				// Opening the target truncates any earlier thumbnail with that name before the
				// remote call is made.
				os = new FileOutputStream(target);
			    
                if (os != null) {
                    if (client != null) {
                        DbxDownloader<FileMetadata> dl = client.files().getThumbnail(source);
                        size = dl.getResult().getSize();
                        dl.download(new ProgressOutputStream(size, os, new ProgressOutputStream.OutputStreamListener() {
                            @Override
                            public void progress(long bytes, long total) {

                            }
                        }));
                    } else {
                        AccessTokenPair accessToken = new AccessTokenPair(mbOauth1, mbOauth2);
                        AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, accessToken);
                        DropboxAPI<AndroidAuthSession> mApi = new DropboxAPI<AndroidAuthSession>(session);
                        fileInfo = mApi.getThumbnail(source, os, sizeT, format, null);
                     }
                 }
            } catch (DropboxException e) {
                e.printStackTrace();
                fileNotFound = 1;
            } catch (DbxException e) {
                e.printStackTrace();
                fileNotFound = 1;
            } catch (FileNotFoundException e) {
			    e.printStackTrace();
            } catch (Exception e) {
            	e.printStackTrace();
            }
			finally {
                // Same success rule as DownloadThumbnail_account. On success the Runnable decodes
                // the file from disk instead of using a bitmap in memory.
                if ((client != null && size > 0) || (client == null && fileInfo != null && fileInfo.getFileSize() > 0)) {
                	retCode = 0;
                	
                	mbUiThreadHandler.post(new Runnable() {
        				@Override
        				public void run() {
        					if (activityUI != null && !activityUI.isFinishing()) {
        						Drawable drawable = Drawable.createFromPath(target);
        						if (imageView != null) {
	        						imageView.setImageDrawable(drawable);
	        						imageView.setVisibility(View.VISIBLE);
	        					}
        					}
        				}
        			});
               } 
            }
			
			ValtaBexApplication.MyLog("mlog", "myu", "fileNotFound "+fileNotFound);
			
			// retry while the thumbnail is not available yet
			int myFileNotFoundCount = 60;
			// Polls at most 60 times, 3000 ms apart, so for up to about 180 seconds. Each pass
			// clears fileNotFound, so only a new API error keeps the loop going.
			while (fileNotFound == 1 && myFileNotFoundCount > 0 && forceRedownload == 1) {
				myFileNotFoundCount--;
				fileNotFound = 0;
				
				ValtaBexApplication.MyLog("e", "myu", "Sleep 3s "+source);
    			
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					// Each retry reopens and truncates the target before calling the v2 client
					// again.
					os = new FileOutputStream(target);
				     
	                if (os != null) {
	                    DbxDownloader<FileMetadata> dl = client.files().getThumbnail(source);
                        size = dl.getResult().getSize();
                        dl.download(new ProgressOutputStream(size, os, new ProgressOutputStream.OutputStreamListener() {
                            @Override
                            public void progress(long bytes, long total) {

                            }
                        }));
	                }
	            } catch (DbxException e) {
	                e.printStackTrace();
	                fileNotFound = 1;
	            } catch (FileNotFoundException e) {
	    			    e.printStackTrace();
	            } catch (Exception e) {
					e.printStackTrace();
	            } finally {
					// Every pass that ends with a positive size sets retCode to 0 and posts
					// another Runnable to show the file.
					if (size > 0) { 
						retCode = 0;
						
						mbUiThreadHandler.post(new Runnable() {
	        				@Override
	        				public void run() {
	        					if (activityUI != null && !activityUI.isFinishing()) {
	        						Drawable drawable = Drawable.createFromPath(target);
	        						if (imageView != null) {
		        						imageView.setImageDrawable(drawable);
		        						imageView.setVisibility(View.VISIBLE);
		        					}
	        					}
	        				}
	        			});
					} 
				}
			}
			
    	}
    	
    	// 0 if any Baidu attempt, the Dropbox download or a poll reported a thumbnail; otherwise
    	// -1.
    	return retCode;
	}
	
	/**
	 * Downloads remote filePath to CloudAlarm/<cameraID>/<video|picture>/<fileName> and tracks
	 * progress in downloadState. It returns 0 on success, the Baidu error code on a Baidu failure,
	 * 31066 when a Dropbox error text contains "404 Not Found", and -1 otherwise.
	 */
	public int DownloadFile_account(String cameraID, String fileName, final int fileType, String filePath, final MyDownloadState downloadState) {
		
		ValtaBexApplication.MyLog("mlog", "myu", "DownloadFile_account");
		
		int retCode = -1;
		
		if (cloudStorageFlag == CloudStorageManager.MY_CLOUD_STORAGE_FLAG_BAIDU) {
			BaiduPCSClient api = new BaiduPCSClient();
    		api.setAccessToken(mbOauth1);

    		String source = filePath;
            
            ValtaBexApplication.MyLog("mlog", "myu", "download: "+source);

			// The local folder is chosen by fileType, so a type other than 0 or 1 writes directly
			// into the camera folder.
			File sdDir = new File(SDPath + "/" + "thinkure_" + "/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType));//取得sdcard文件路径
			sdDir.mkdirs();
			
            // The "_" suffix keeps partial data under a temporary name, which is renamed only
            // after success. For example, clip.avi downloads as clip.avi_, so the final name
            // exists only for completed files.
            String target = SDPath + "/" + "thinkure_" + "/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType) + "/" + fileName + "_";

            // downloadFile blocks until the transfer ends and calls onProgress on the way.
            PCSSimplefiedResponse ret = api.downloadFile(source, target, new BaiduPCSStatusListener() {
    				@Override
    				public void onProgress(long bytes, long total) {
    		            long bs = bytes;
    		            long tl = total;
    		            ValtaBexApplication.MyLog("mlog", "myu", "download: "+bs+"/"+tl);
    	            	
    	            	
    		            // Written from the download callback. The caller reads these same fields
    		            // to follow progress.
    		            downloadState.state = 2;
    		            downloadState.downloadSize = bytes;

    		            // realtime
    		            if (fileType == MY_FILE_TYPE_VIDEO) {
    		            if (mbUiThreadHandler != null) {
    		            	Message msg = new Message();
    		            	// For video, each progress step sends what 2016 with no arguments; the
    		            	// progress itself is in downloadState.
    		            	msg.what = 2016;
    		            	mbUiThreadHandler.sendMessage(msg); 
    		            }
    		            }
    		        } 
    				
    				@Override
    				public long progressInterval() {
    					// 500 is returned as the progress callback interval.
    					return 500;
    				}
            });
    		ValtaBexApplication.MyLog("mlog", "myu", "download rsp: "+ret.errorCode +"    "+ ret.message);
    		// The Baidu error code becomes the return value, so 0 here means success.
    		retCode = ret.errorCode;
    		// Only on success is the temporary "_" file renamed to its final name and state set to
    		// 1.
    		if (ret.errorCode == 0) {
    			File tmpFileDownlaoded = new File(target);
	    		String targetDownloaded = SDPath + "/" + "thinkure_" + "/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType) + "/" + fileName;
	    		File tmpFileRename = new File(targetDownloaded);
	    		tmpFileDownlaoded.renameTo(tmpFileRename);
	    		
	    		downloadState.state = 1;
	    		
			} else {
				// On failure, -1 is written only when a UI handler is set; every error code gives
				// the same -1.
				if (mbUiThreadHandler != null) {
	            	if (retCode == 31066) {
	            		downloadState.state = -1;
	            	} else if (retCode == 110) {
	            		downloadState.state = -1;
	            	} else {
	            		downloadState.state = -1;
	            	}
	            }
			}
    	} else if (cloudStorageFlag == CloudStorageManager.MY_CLOUD_STORAGE_FLAG_DROPBOX) {
			DbxRequestConfig config = new DbxRequestConfig("dropbox/java-tutorial");
			// Same v2 probe; a null client below selects the v1 getFile call.
			DbxClientV2 client = new DbxClientV2(config, mbOauth1); 
			
			try {
				client.users().getSpaceUsage(); 
			} catch (Exception e) {
				client = null; 
			}
		   
			   String source = filePath;
		   
			   ValtaBexApplication.MyLog("mlog", "myu", "download: "+source);
			   
			   // Write the binary file data to a local file. 
			   File sdDir = new File(SDPath + "/" + "thinkure_" + "/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType));//取得sdcard文件路径
		       sdDir.mkdirs();
			   
			   String target = SDPath + "/" + "thinkure_" + "/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType) + "/" + fileName + "_";
            
			   // Make your Dropbox API call here.
			   FileOutputStream os = null;
			   // Set only by the catch block; the finally block renames the file and reports
			   // success only while it is false.
			   boolean isDownloadError = false;
			   try {
                    // Don't forget to close your FileOutputStream when you're done.
                    os = new FileOutputStream(target);

                    // Both client paths stream into the same os and update downloadState in the
                    // same way.
                    if (client != null) {
                        // v2 download. The size from the result metadata is passed to
                        // ProgressOutputStream along with the listener.
                        DbxDownloader<FileMetadata> dl = client.files().download(source);
                        long size = dl.getResult().getSize();
                        dl.download(new ProgressOutputStream(size, os, new ProgressOutputStream.OutputStreamListener() {
                            @Override
                            public void progress(long bytes, long total) {

                                long bs = bytes;

                                downloadState.state = 2;
                                downloadState.downloadSize = bs;
                                // realtime
                                if (fileType == MY_FILE_TYPE_VIDEO) {
                                    if (mbUiThreadHandler != null) {
                                        Message msg = new Message();
                                        msg.what = 2016;
                                        mbUiThreadHandler.sendMessage(msg);
                                    }
                                }
                            }
                        }));
                    } else {
                        AccessTokenPair accessToken = new AccessTokenPair(mbOauth1, mbOauth2);
                        AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, accessToken);
                        DropboxAPI<AndroidAuthSession> mApi = new DropboxAPI<AndroidAuthSession>(session);

                        // v1 fallback: getFile streams into os, with null passed as the revision
                        // argument, and reports progress every 500.
                        mApi.getFile(source, null, os, new ProgressListener() {
                            @Override
                            public void onProgress(long bytes, long total) {

                                long bs = bytes;

                                downloadState.state = 2;
                                downloadState.downloadSize = bs;
                                // realtime
                                if (fileType == MY_FILE_TYPE_VIDEO) {
                                    if (mbUiThreadHandler != null) {
                                        Message msg = new Message();
                                        msg.what = 2016;
                                        mbUiThreadHandler.sendMessage(msg);
                                    }
                                }
                            }

                            @Override
                            public long progressInterval() {
                                return 500;
                            }
                        });
                    }
                } catch (Exception e) {
			        // Any exception, including failure to open the target, lands here and marks
			        // the download as failed.
			        e.printStackTrace();
			        isDownloadError = true;

			        ValtaBexApplication.MyLog("mlog", "myu", "download error" + e.toString());

			        // A "404 Not Found" message is mapped to 31066, the same number this class
			        // compares Baidu error codes against, so callers can handle a missing file in
			        // one way.
			        if (e.toString() != null && e.toString().contains("404 Not Found")) {
			        	retCode = 31066;
			        }  
			        
			        // As in the Baidu branch, -1 is written here only when a handler is set; the
			        // finally block also writes -1 whenever the stream was opened.
			        if (mbUiThreadHandler != null) {
		            	if (retCode == 31066) {
		            		downloadState.state = -1;
		            	} else {
		            		downloadState.state = -1;
		            	}
		            }
			    } finally {
                        // The stream is closed first. state is set to -1, then to 1 only when no
                        // exception occurred, so the rename always happens after the file is
                        // closed.
                        if (os != null) {
                            try {
                                os.close();
                                // Without an exception this -1 is immediately replaced by 1; after
                                // an exception it stays.
                                downloadState.state = -1;
                        	
                                if (!isDownloadError) {
                                    ValtaBexApplication.MyLog("mlog", "myu", "download completed");
                                    retCode = 0;
                                    File tmpFileDownlaoded = new File(target);
                            		String targetDownloaded = SDPath + "/" + "thinkure_" + "/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType) + "/" + fileName;
                            		File tmpFileRename = new File(targetDownloaded);
                            		tmpFileDownlaoded.renameTo(tmpFileRename);
                            		
                            		downloadState.state = 1;
                                }
                            } catch (IOException e) {
                    	    // File didn't close and may be corrupt
                    		}
                        }
			    }
           }
           
    	// Still -1 when opening the target failed, because then os is null and the finally block
    	// skips.
    	return retCode;
	}

	/**
	 * Like DownloadFile_account, but builds the remote path from sAlarmTimeDate and reports
	 * through Messages tagged with handlerReturn. For snapshots, myDialog is shown once progress
	 * starts. It returns 0 on success or the Baidu or mapped error code.
	 */
	public int DownloadFile(String cameraID, String fileName, final int fileType, String sAlarmTimeDate, 
			final ProgressDialog myDialog, Long moduleID, String sAlarmTime, String accountTmp2, String passwordTmp2, int isThirdParty) {
		
		ValtaBexApplication.MyLog("mlog", "myu", "x DownloadFile "+moduleID+"  "+cameraID+" "+fileName+" "+fileType+" isThirdParty "+isThirdParty); 
		
		int retCode = -1;
		
		// Here only isThirdParty 0 takes the ArpSys path. If that path does not return 0,
		// execution falls through to the cloud branch.
		if (isThirdParty == 0 && moduleID != null) {
			File sdDir = new File(SDPath + "/thinkure_/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType));//取得sdcard文件路径
			sdDir.mkdirs();
			
			// The ArpSys path also downloads to the "_" name and renames the file only after it
			// returns 0.
			String target = SDPath + "/thinkure_/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType) + "/" + fileName + "_";
			
			// sAlarmTime is epoch seconds: "1500000000" becomes 1500000000000 ms. Non-numeric text
			// throws NumberFormatException.
			Long tmpLong = Long.parseLong(sAlarmTime) * 1000L;
			Date tmpDate = new Date();
			tmpDate.setTime(tmpLong);
			
			int retValue = ValtaBexApplication.CheckArpSysClient(accountTmp2, passwordTmp2, ValtaBexApplication.mContext);
			if (retValue == 0) {
				// The request type comes from the file name: ".jpg" anywhere in it selects
				// picture, and anything else selects video, whatever fileType says.
				if (fileName.contains(".jpg")) {
					retValue = ValtaBexApplication.mArpSysClient.RequestDownloadAlarmFileNew(cameraID, moduleID, tmpDate, "picture", target);
				} else {
					retValue = ValtaBexApplication.mArpSysClient.RequestDownloadAlarmFileNew(cameraID, moduleID, tmpDate, "video", target);
				}
				// These codes trigger one re-login and a single retry.
				if (retValue == -1005 || retValue == -1002 || retValue == -11 || retValue == -13) {
					ValtaBexApplication.CheckArpSysClient(accountTmp2, passwordTmp2, ValtaBexApplication.mContext);
					retValue = ValtaBexApplication.mArpSysClient.RequestLogin(accountTmp2, passwordTmp2);
					if (retValue == 0) {
						if (fileName.contains(".jpg")) {
							retValue = ValtaBexApplication.mArpSysClient.RequestDownloadAlarmFileNew(cameraID, moduleID, tmpDate, "picture", target);
						} else {
							retValue = ValtaBexApplication.mArpSysClient.RequestDownloadAlarmFileNew(cameraID, moduleID, tmpDate, "video", target);
						}
					}
				}
			}
			
			// On success it sends MY_MSG_DOWNLOAD_OK and returns at once; the cloud backend is not
			// contacted.
			if (retValue == 0) {
            	File tmpFileDownlaoded = new File(target);
            	String targetDownloaded = SDPath + "/thinkure_/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType) + "/" + fileName;
            	File tmpFileRename = new File(targetDownloaded);
            	tmpFileDownlaoded.renameTo(tmpFileRename);
            	
            	if (mbUiThreadHandler != null) {
	            	Message msg = new Message();
	            	msg.what = MY_MSG_DOWNLOAD_OK;
	            	// arg1 carries handlerReturn so the receiver can match the message to its
	            	// request.
	            	msg.arg1 = handlerReturn;
	            	mbUiThreadHandler.sendMessage(msg);
	            }
            	
            	return 0;
			}
		}
		
		// Cloud branch: reached when ArpSys was not tried or did not succeed.
		if (cloudStorageFlag == CloudStorageManager.MY_CLOUD_STORAGE_FLAG_BAIDU) {
			BaiduPCSClient api = new BaiduPCSClient();
    		api.setAccessToken(mbOauth1);
    		// The path is built from the alarm date:
    		// mbRootPath/<cameraID>/<sAlarmTimeDate>/<video|picture>/<fileName>.
    		String source = mbRootPath + "/" + cameraID + "/" + sAlarmTimeDate + "/" + GetFolderByFileType(fileType) + "/" + fileName;
            
    		ValtaBexApplication.MyLog("mlog", "myu", "download: "+source);

			File sdDir = new File(SDPath + "/thinkure_/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType));//取得sdcard文件路径
			sdDir.mkdirs();
			
            String target = SDPath + "/thinkure_/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType) + "/" + fileName + "_";
            
            // Blocks until the transfer ends; onProgress runs along the way and sends progress
            // Messages.
            PCSSimplefiedResponse ret = api.downloadFile(source, target, new BaiduPCSStatusListener() {
    				@Override
    				public void onProgress(long bytes, long total) {
    		            long bs = bytes;
    		            long tl = total;
    		            
    		            // realtime
    		            if (mbUiThreadHandler != null) {
        		        	// For snapshots, a show() call is posted on every progress callback,
        		        	// not just the first.
        		        	if (myDialog != null && fileType == MY_FILE_TYPE_SNAPSHOT) {
        		        		mbUiThreadHandler.post(new Runnable() {
        		        			@Override
        		        			public void run() {
        		        				if (activityUI != null && !activityUI.isFinishing()) {
        		        					myDialog.show();
        		        				}
        		        			}
        		        		});
        		        	}
        		        	
        		            Message msg = new Message();
        		            // what is 1000 plus handlerReturn, so handlerReturn 3 gives 1003. The
        		            // int casts truncate byte counts above 2147483647.
        		            msg.what = MY_MSG_DOWNLOAD_PROGRESS + handlerReturn;
        		            msg.arg1 = (int) bs;
        		            msg.arg2 = (int) tl;
        	            	mbUiThreadHandler.sendMessage(msg);
        	            }
    		        } 
    				
    				@Override
    				public long progressInterval() {
    					return 500;
    				}
            });
    		ValtaBexApplication.MyLog("mlog", "myu", "download rsp: "+ret.errorCode +"    "+ ret.message);
    		// The Baidu error code is returned unchanged, and it also decides which message is
    		// sent below.
    		retCode = ret.errorCode;
    		if (ret.errorCode == 0) {
    			File tmpFileDownlaoded = new File(target);
	    		String targetDownloaded = SDPath + "/thinkure_/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType) + "/" + fileName;
	    		File tmpFileRename = new File(targetDownloaded);
	    		tmpFileDownlaoded.renameTo(tmpFileRename);
	    		
	    		if (mbUiThreadHandler != null) {
	            	Message msg = new Message();
	            	msg.what = MY_MSG_DOWNLOAD_OK;
	            	msg.arg1 = handlerReturn;
	            	mbUiThreadHandler.sendMessage(msg);
	            }
			} else {
	            // Failure messages are sent only when a handler is set; the error code is returned
	            // either way.
	            if (mbUiThreadHandler != null) {
	            	if (retCode == 31066) {
	            		Message msg = new Message();
		            	// 31066 maps to 3003, which is MY_MSG_DOWNLOAD_ERROR plus the value of
		            	// MY_MSG_NOT_EXIST. 110 maps to 3005, which is the base plus the value of
		            	// MY_ACCESS_TOKEN_ERROR. Any other code maps to 3000.
		            	msg.what = MY_MSG_DOWNLOAD_ERROR + 3;
		            	msg.arg1 = handlerReturn;
	            		mbUiThreadHandler.sendMessage(msg);
	            	} else if (retCode == 110) {
	            		Message msg = new Message();
		            	msg.what = MY_MSG_DOWNLOAD_ERROR + 5;
		            	msg.arg1 = handlerReturn;
	            		mbUiThreadHandler.sendMessage(msg);
	            	} else {
	            		Message msg = new Message();
		            	msg.what = MY_MSG_DOWNLOAD_ERROR;
		            	msg.arg1 = handlerReturn;
	            		mbUiThreadHandler.sendMessage(msg);
	            	}
	            }
			}
    	} else if (cloudStorageFlag == CloudStorageManager.MY_CLOUD_STORAGE_FLAG_DROPBOX) {
			DbxRequestConfig config = new DbxRequestConfig("dropbox/java-tutorial");
			DbxClientV2 client = new DbxClientV2(config, mbOauth1); 
			
			try {
				client.users().getSpaceUsage(); 
			} catch (Exception e) {
				client = null; 
			}
    		
			   // Dropbox path without mbRootPath:
			   // /<cameraID>/<sAlarmTimeDate>/<video|picture>/<fileName>.
			   String source = "/" + cameraID + "/" + sAlarmTimeDate + "/" + GetFolderByFileType(fileType) + "/" + fileName;
			   ValtaBexApplication.MyLog("mlog", "myu", "download: "+source);
    		
			   // Write the binary file data to a local file. 
			   File sdDir = new File(SDPath + "/thinkure_/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType));//取得sdcard文件路径
		       sdDir.mkdirs();
			   
			   String target = SDPath + "/thinkure_/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType) + "/" + fileName + "_";
            
			   // Make your Dropbox API call here.
			   FileOutputStream os = null;
			   boolean isDownloadError = false;
			   try {
                    // Don't forget to close your FileOutputStream when you're done.
                    os = new FileOutputStream(target);

                    // v2 download, with progress Messages coded the same way as in the Baidu
                    // branch.
                    if (client != null) {
                        DbxDownloader<FileMetadata> dl = client.files().download(source);
                        long size = dl.getResult().getSize();
                        dl.download(new ProgressOutputStream(size, os, new ProgressOutputStream.OutputStreamListener() {
                            @Override
                            public void progress(long bytes, long total) {

                                long bs = bytes;
                                long tl = total;

                                ValtaBexApplication.MyLog("mlog", "myu", "xxx sdownload: " + bs + "/" + tl);

                                // realtime
                                if (mbUiThreadHandler != null) {
                                    Message msg = new Message();
                                    msg.what = MY_MSG_DOWNLOAD_PROGRESS + handlerReturn;
                                    msg.arg1 = (int) bs;
                                    msg.arg2 = (int) tl;
                                    mbUiThreadHandler.sendMessage(msg);
                                }
                            }
                        }));
                    } else {
                        AccessTokenPair accessToken = new AccessTokenPair(mbOauth1, mbOauth2);
                        AndroidAuthSession session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, accessToken);
                        DropboxAPI<AndroidAuthSession> mApi = new DropboxAPI<AndroidAuthSession>(session);
                        mApi.getFile(source, null, os, new ProgressListener() {
                            @Override
                            public void onProgress(long bytes, long total) {
                                long bs = bytes;
                                long tl = total;

                                ValtaBexApplication.MyLog("mlog", "myu", "xxx sdownload: " + bs + "/" + tl);

                                // realtime
                                if (mbUiThreadHandler != null) {
                                    Message msg = new Message();
                                    msg.what = MY_MSG_DOWNLOAD_PROGRESS + handlerReturn;
                                    msg.arg1 = (int) bs;
                                    msg.arg2 = (int) tl;
                                    mbUiThreadHandler.sendMessage(msg);
                                }
                            }

                            @Override
                            public long progressInterval() {
                                return 500;
                            }
                        });
                    }
                } catch (FileNotFoundException e) {
                    // When the target cannot be opened, os stays null and isDownloadError stays
                    // false. The finally block then does nothing, no message is sent, and -1 is
                    // returned.
                    e.printStackTrace();
                } catch (Exception e) {
			        e.printStackTrace();
			        // Every other exception marks the download as failed, so the finally block
			        // neither renames the file nor reports success.
			        isDownloadError = true;

			        ValtaBexApplication.MyLog("mlog", "myu", "download error" + e.toString());

			        // A "404 Not Found" message becomes 31066 and is reported as 3003, the same as
			        // a Baidu 31066.
			        if (e.toString() != null && e.toString().contains("404 Not Found")) {
			        	retCode = 31066;
			        }  
			        
			        if (mbUiThreadHandler != null) {
		            	if (retCode == 31066) {
		            		Message msg = new Message();
			            	msg.what = MY_MSG_DOWNLOAD_ERROR + 3;
			            	msg.arg1 = handlerReturn;
		            		mbUiThreadHandler.sendMessage(msg);
		            	} else {
		            		Message msg = new Message();
			            	msg.what = MY_MSG_DOWNLOAD_ERROR;
			            	msg.arg1 = handlerReturn;
		            		mbUiThreadHandler.sendMessage(msg);
		            	}
		            }
			    } finally {
				// The stream is closed before the rename. Only a download with no exception sets
				// 0, renames the "_" file and sends MY_MSG_DOWNLOAD_OK.
				if (os != null) {
					try {
    								os.close();
    								
    								if (!isDownloadError) {
    									ValtaBexApplication.MyLog("mlog", "myu", "download completed");
    									retCode = 0;
    									File tmpFileDownlaoded = new File(target);
    			                		String targetDownloaded = SDPath + "/thinkure_/CloudAlarm/" + cameraID + "/" + GetFolderByFileType(fileType) + "/" + fileName;
    			                		File tmpFileRename = new File(targetDownloaded);
    			                		tmpFileDownlaoded.renameTo(tmpFileRename);
    			                		if (mbUiThreadHandler != null) {
    			                			Message msg = new Message();
    			                			msg.what = MY_MSG_DOWNLOAD_OK;
    			                			msg.arg1 = handlerReturn;
    			                			mbUiThreadHandler.sendMessage(msg);
    			                		}
    								}
    							} catch (IOException e) {
    								// File didn't close and may be corrupt
    							}
    						}
			    }
    	}
    	
    	// 0 after a successful cloud download; otherwise the Baidu code, 31066, or -1.
    	return retCode;
	}
}
