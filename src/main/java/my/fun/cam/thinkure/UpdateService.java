/*
 * Downloads an update package over an HTTP form POST into FileUtil.updateFile and shows progress
 * in a custom notification and in a dialog owned by the caller. onStartCommand reads the extras,
 * prepares the notification, and then starts a worker thread. That thread runs downloadUpdateFile
 * against the stored update server, and if that fails it asks the name server for a new address
 * and retries once. Results and progress go to a main-thread Handler, which uses the static
 * mContext and alertDialogDownloading, so the caller sets both before starting the service.
 */
package my.fun.cam.thinkure;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.ralnoria.provice_center.UserClientServerCollection;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UpdateService extends Service
{
	public static Context mContext=null;
	private Intent updateIntent;
	private String app_name;
	private String savePath;
	private PendingIntent pendingIntent;
	/**
	 * One id is used both for the initial notify and for every progress refresh, so each call
	 * replaces the same notification.
	 */
	private int  notification_id=9999;
	RemoteViews contentView;
	private static final int DOWN_ERROR = 0;
	private static final int DOWN_OK = 1;
	private static final int DOWN_UPDATE = 2;
	/**
	 * Ten seconds, applied to both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT =10 * 1000;
	/**
	 * Set by the caller. The handler updates its text with the percent, and dismisses it on
	 * success or error.
	 */
	public static AlertDialog alertDialogDownloading;
	/**
	 * Sent to the server as the publicid form field.
	 */
	private String autoSeq;
	private NotificationManager mNotificationManager;
	private Notification mNotification;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// An exception in any setup step, such as a missing intent, skips the remaining steps, so
		// no download thread is started.
		try{
		app_name = intent.getStringExtra("app_name");
		autoSeq =intent.getStringExtra("autoSeq");
		savePath =intent.getStringExtra("savePath");
		// Order matters: the notification is built before createThread because the worker writes
		// into contentView and mNotification.
		FileUtil.createFile(app_name);
		createNotification();
		createThread();
		}catch(Exception e){
			
		}
		return super.onStartCommand(intent, flags, startId);
	}
	public void createThread() {
		// Created with no explicit Looper on the thread that calls createThread, which is the main
		// thread when called from onStartCommand, so the dialog calls below run on the UI thread.
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWN_OK:
					ValtaBexApplication.MyLog("i", "", "Draco------DOWN_OK----");
					alertDialogDownloading.dismiss();			
					//下载完成，点击安装 
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext)
						.setTitle(R.string.software_innovation)
						.setMessage(R.string.msg_download_complete_alert)
						.setCancelable(false)
						.setPositiveButton(R.string.msg_install_update,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Views the downloaded file as an Android package archive.
										// FLAG_ACTIVITY_NEW_TASK is needed because startActivity
										// is called from a Service context.
										Uri uri = Uri.fromFile(FileUtil.updateFile);
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setDataAndType(uri,"application/vnd.android.package-archive");
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
										startActivity(intent);
									}
								});
							mBuilder.setIcon(R.drawable.icon_hint);
							AlertDialog alertDialogInstall = mBuilder.create();
							alertDialogInstall.show();
							Uri uri = Uri.fromFile(FileUtil.updateFile);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(uri,
									"application/vnd.android.package-archive");
							pendingIntent = PendingIntent.getActivity(UpdateService.this, 0,intent,PendingIntent.FLAG_IMMUTABLE);
							ValtaBexApplication.MyLog("i", "", "Draco------mNotification----"+mNotification);
							stopService(updateIntent);
						
					break;
				case DOWN_ERROR:
					alertDialogDownloading.dismiss();
					stopSelf();
					break;
				case DOWN_UPDATE:
					// Appends the percent carried in arg1. For example, arg1 = 15 gives the
					// message text followed by " 15%".
					alertDialogDownloading.setMessage(getText(R.string.msg_no_exit_while_download)+ " "+ msg.arg1 + '%');
					break;
				default:
					stopService(updateIntent);
					break;
				}
			}
		};
		// One Message carries the final result and is sent exactly once, from one of the two
		// branches below.
		final Message message= new Message();
		new Thread(new Runnable() {
			public void run() {
				long downloadSize = downloadUpdateFile(SystemParameterUtil
						.getUpdateServerIP(mContext),
						FileUtil.updateFile.toString(), mHandler);
				ValtaBexApplication.MyLog("i", "", "Draco------downloadSize----"+downloadSize);
				// Both -1 (any exception) and 0 (an empty body) lead to the fallback lookup.
				if (downloadSize<=0){
					UserClientServerCollection mUserClientServerCollection=new UserClientServerCollection();
					int retTmp=AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(getApplicationContext()),mUserClientServerCollection);
					// Only a zero return from the lookup stores the new update server URL and
					// triggers the single retry.
					if (retTmp==0){
						SystemParameterUtil.setUpdateServerIP(
								mContext,
								mUserClientServerCollection.getmSoftUpdateServer().getServerUrl());
						downloadSize = downloadUpdateFile(SystemParameterUtil.getUpdateServerIP(mContext),
									FileUtil.updateFile.toString(), mHandler);
					}
				}

				if (downloadSize>0){
					// The literals 1 and 0 match DOWN_OK and DOWN_ERROR.
					message.what = 1;
					mHandler.sendMessage(message);
				}
				else{
					message.what = 0;
					mHandler.sendMessage(message);
				}	
			}
		}).start();
	   }
	 /**
	  * Posts a notification with a custom layout at "0%" and a progress bar of max 100; tapping it
	  * opens SystemSettingActivity single-top. The manager, view and notification stay in fields
	  * so downloadUpdateFile can refresh them.
	  */
	 public void createNotification() {
		ValtaBexApplication.MyLog("i", "", "Draco-----createNotification()-----");
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		mNotification = new Notification();
		
		//创建自定义View对象
		contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
		//对contentView设置层文本框等控件的值
		contentView.setTextViewText(R.id.notificationTitle, getText(R.string.downloading));
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress,100,0,false);
		mNotification.contentView = contentView;
		
		updateIntent = new Intent(this,SystemSettingActivity.class);
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, PendingIntent.FLAG_IMMUTABLE);
		mNotification.contentIntent=pendingIntent;
		ValtaBexApplication.MyLog("i", "", "Draco------notification_id-----"+notification_id);
		mNotificationManager.notify(notification_id,mNotification);
		
	 }
	 /**
	  * Posts four form fields to port 8080 of serverIP and overwrites file with the response body.
	  * It returns the number of bytes written, or -1 on any exception, including a 404 response.
	  */
	 public long downloadUpdateFile(String serverIP, String file,Handler mHandler) {
		String down_url="http://"+serverIP+":8080/SoftUpdate/DownLoadSoftPacketAction.action";
		ValtaBexApplication.MyLog("i", "", "Draco-------down_url----"+down_url);
		// Percent step between visible progress updates when the length is known, and the read
		// count between updates when it is not.
		int down_step =5;
		int  downloadCount = 0;
		int  updateCount = 0;
		int totalSize=-1;
		long receiveSize = 0;
		try {	
			URL mURL = new URL(down_url);
			HttpURLConnection mHttpURLConnection = (HttpURLConnection) mURL.openConnection();
			mHttpURLConnection.setConnectTimeout(TIMEOUT);
			mHttpURLConnection.setReadTimeout(TIMEOUT);
			mHttpURLConnection.setDefaultUseCaches(false);
            mHttpURLConnection.setUseCaches(false); 
            mHttpURLConnection.setDoInput(true);
			mHttpURLConnection.setDoOutput(true);
			
			// Only the last path segment of savePath is sent as softfilename.
			String softfilename=splitString(savePath);
			ValtaBexApplication.MyLog("i", "", "Draco-----softfilename----"+softfilename);
			Map<String,String> map=new HashMap<String,String>();	
			map.put("softfilename",softfilename);
			map.put("savepath", savePath);
			map.put("publicid",autoSeq);
			map.put("type","1");
			
			StringBuffer stringBuffer=new StringBuffer();
			// HashMap order is unspecified, so the field order can vary. Values are URL-encoded as
			// UTF-8 and keys are sent as-is. A null autoSeq or savePath throws here, which returns
			// -1.
			for (Map.Entry<String,String> entry:map.entrySet()){
				stringBuffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(),"utf-8")).append("&");
			}
			// Drops the trailing '&'. The map always has four entries, so there is always one to
			// remove.
			stringBuffer.deleteCharAt(stringBuffer.length()-1);
			ValtaBexApplication.MyLog("i", "", "Draco----mustringBuffer----"+stringBuffer);
			byte[] data=stringBuffer.toString().getBytes(); 
			ValtaBexApplication.MyLog("i", "", "Draco-----mudata----"+data.length);
			mHttpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			mHttpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream out=mHttpURLConnection.getOutputStream();
			out.write(data);
			
			// getContentLength sends the request and returns -1 when the server gives no length,
			// which selects the byte-count branch below.
			totalSize = mHttpURLConnection.getContentLength();
			ValtaBexApplication.MyLog("i", "", "Draco-----totalSize----"+totalSize);
			// Other error statuses make getInputStream throw instead, so they also end in the
			// catch and return -1.
			if (mHttpURLConnection.getResponseCode() == 404) 
			  {
			 	throw new Exception("fail!");
			  }
			InputStream inputStream = mHttpURLConnection.getInputStream();
			
			OutputStream outputStream = new FileOutputStream(file, false);
			byte buffer[] = new byte[1024];
			int readsize = 0;
			
	    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE); 
			// A partial wake lock keeps the CPU running while reading. The finally block releases
			// it even if a read fails.
			PowerManager.WakeLock  wl= pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT"); 
			wl.acquire();
			try {
	
			while ((readsize = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, readsize);
				downloadCount += readsize;
				ValtaBexApplication.MyLog("i", "", "Draco-----downloadCount*100/totalSize---"+downloadCount+" "+totalSize+" "+(downloadCount * 100 / totalSize-down_step)+"-----"+updateCount);
				// With unknown length, every fifth read shows the byte total, and the bar stays at
				// 0.
				if(totalSize==-1){ // length unknown: show received bytes every few reads
				 updateCount++;
				    if((updateCount == down_step)){
					updateCount=0;
					contentView.setTextViewText(R.id.notificationPercent, downloadCount+"bytes");
					contentView.setProgressBar(R.id.notificationProgress,100,0,false);
					mNotificationManager.notify(notification_id, mNotification);
					}
				  }
				else{
					
					// updateCount is the last percent shown, and it advances at most 5 per read.
					// Trace with totalSize 100000 and 1024-byte reads: the first read shows 5%.
					// The next update needs 1024*n*100/100000 - 5 >= 5, so it comes at read 10
					// (10%) and shows 10%.
					if((updateCount==0 || (downloadCount * 100 / totalSize-down_step) >= updateCount )){ 
						updateCount += down_step; 
						ValtaBexApplication.MyLog("i", "", "Draco------updateCount-----"+updateCount);
						contentView.setTextViewText(R.id.notificationPercent, updateCount+"%");
						contentView.setProgressBar(R.id.notificationProgress,100,updateCount,false);
						mNotificationManager.notify(notification_id, mNotification);
						Message tmpMsg = new Message();
						tmpMsg.what = DOWN_UPDATE;
						// The shown percent goes to the handler as arg1 for DOWN_UPDATE.
						tmpMsg.arg1 = updateCount;
						mHandler.sendMessage(tmpMsg);
					  }
					}
			}
			} finally {
				wl.release();
			}
				
			if (mHttpURLConnection != null) {
				mHttpURLConnection.disconnect();
			}
			out.close();
			inputStream.close();
			outputStream.close();
			// The int byte count is widened to long. Closing happens only on this success path.
			return downloadCount;
		} catch (Exception e) {
			e.printStackTrace();
			receiveSize=-1;
		}
		return receiveSize;

	} 
	/**
	 * Returns the text after the last '/'. The loop only logs each part. Examples: "/a/b/app.apk"
	 * gives "app.apk", "a/b/" gives "b" because split drops trailing empty strings, and "" gives
	 * "".
	 */
	public String splitString(String str){
		String result="";
		String[] names = str.split("\\/");
	    for(int i=0;i<names.length;i++)
	    {
	    	ValtaBexApplication.MyLog("i", "", "Draco-----names---"+names[i]);
	    	
	    	result= names[names.length-1];
	    }
	    ValtaBexApplication.MyLog("i", "", "Draco----resultnames---"+result);
	    return result;
	}
	}
