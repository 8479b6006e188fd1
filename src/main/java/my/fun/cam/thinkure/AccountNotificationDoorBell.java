/*
 * Shows one doorbell alarm event, plays its recorded clip and can open the live view of the same
 * camera. onCreate reads the event from the Intent extras and fills in the screen. If the clip is
 * already on storage it plays it through a VLC MediaPlayer on the surface view; otherwise it
 * starts a download. Downloads and device-list lookups run on worker threads, and each posts a
 * Message to handler with the current requestSeq in arg2. The handler acts only when that stamp
 * still equals requestSeq and the activity is not finishing, so pressing back in the wait dialog
 * cancels a request by bumping the counter. isProgress and setUIToWait keep the progress dialog in
 * step across pause and resume.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoria.doorbellclient.doorbellclient;
import com.ralnoria.usersysclient.DeviceDiscriptor;
import com.ralnoria.usersysclient.ERROR_CODE;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import my.fun.cam.util.VLCInstance;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class AccountNotificationDoorBell extends Activity {
	private SurfaceView mSurfaceView;
	private MediaPlayer mMediaPlayerVLC = null;
	/**
	 * Resolved once, when the class loads, and shared by every path built below.
	 */
	private static final String SDPath = ValtaBexApplication.getSDcardPath();
	/**
	 * 0 while the clip is not on storage. 1 once it is, after which the video button opens the
	 * file in an external player instead of downloading.
	 */
	int isVideoDownload = 0;
	/** Failed downloads in a row; the handler tries once more after the first. */
	int downloadTries = 0;
	/**
	 * Filled from the Intent extras in onCreate. These values name the clip file and are sent with
	 * the download and login requests.
	 */
	String device_id = "";
	String event_id = "";
	String event_ts = "";
	String event_code = "";
	String stringType = "";
	String account = "";
	String password = "";

	Button buttonVideo;

	/**
	 * Static, so the flag outlives a single instance. It is true from the start of a request until
	 * its result is handled or it is cancelled, and onResume uses it to show the spinner again.
	 */
	private static boolean isProgress = false;
	/**
	 * what-code of the download result; arg1 carries the client's return value, where 0 is
	 * success.
	 */
	private final int MY_MESSAGE_GET_VIDEO_RECORD = 384579834;
	/**
	 * Each worker thread increments it when it starts and stamps the new value into arg2. The back
	 * key also increments it, so any result already in flight no longer matches.
	 */
	static int requestSeq = 0;	//	request sequence standsfor the sequence of Request

	/**
	 * The only dialog setUIToWait tracks; each call with true dismisses the old one before
	 * replacing it.
	 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * Builds the screen from the extras. It then either starts playing the stored clip or starts a
	 * download.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
		// While the send-log flag is 1, the flag is reset to 0 and the activity closes at once
		// without inflating any layout.
		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_notification_detail_new);
		// The extras are read without a null check, so the starting Intent must carry them.
		Bundle b = getIntent().getExtras();
		
		account = b.getString("account");
		password = b.getString("password");
		device_id = b.getString("device_id");
		event_id = b.getString("event_id");
		event_code = b.getString("event_code");
		event_ts = b.getString("event_ts");
		stringType = b.getString("stringType");
		
		buttonVideo = (Button) findViewById(R.id.button3);

		TextView textDeviceID = (TextView) findViewById(R.id.textView1);
		TextView textType = (TextView) findViewById(R.id.textView5);
		TextView textTime = (TextView) findViewById(R.id.textView3);

		// event_ts holds epoch milliseconds as text and is formatted in the device's default time
		// zone. A value that is not numeric makes Long.valueOf throw here.
		Timestamp timestamp = new Timestamp(Long.valueOf(event_ts));
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String str = df.format(timestamp);
		textTime.setText(str);
		textType.setText(stringType);
		textDeviceID.setText(device_id);

		// check if the video is downloaded, if yes, play the video, if not,
		// download it
		String destFile = SDPath + File.separator + "thinkure_/CloudAlarm" + File.separator + device_id + File.separator + "video" + File.separator + event_id + "_" + event_ts + ".avi";
		ValtaBexApplication.MyLog("mlog", "myu", "AccountNotificationDoorBell destFile" + destFile);
		// The path has the form
		// SDPath/thinkure_/CloudAlarm/<device_id>/video/<event_id>_<event_ts>.avi. For example,
		// device 12, event 7 and time 1000 give .../12/video/7_1000.avi. DownloadVideoClick and
		// the handler build the same string, and all of them must stay identical.
		File fileTarget = new File(destFile);
		if (fileTarget.exists()) {
			isVideoDownload = 1;
			buttonVideo.setText(R.string.PlayVideo);
			mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView2);
			mSurfaceView.setVisibility(View.VISIBLE);

			// This player is freed by releasePlayer, either in onDestroy or before the handler
			// builds a new one.
			mMediaPlayerVLC = new MediaPlayer(VLCInstance.get());

			final IVLCVout vlcVout = mMediaPlayerVLC.getVLCVout();
			// The video output is detached before a new surface is set and attached again
			// afterwards.
			vlcVout.detachViews();
			vlcVout.setVideoView(mSurfaceView);
			vlcVout.attachViews();

			mSurfaceView.setKeepScreenOn(true);

			String destFile2 = SDPath + File.separator + "thinkure_/CloudAlarm" + File.separator + device_id + File.separator + "video" + File.separator + event_id + "_" + event_ts + ".avi";

			String mUrl = "file://" + destFile2;

			play(mUrl);
		}
		else 
		{
			// isVideoDownload is still 0 here, so this call takes the download branch. The null
			// view is never read.
			DownloadVideoClick(null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the looping clip and frees the native player when the screen goes away.
		releasePlayer();
	}

	/**
	 * The event listener is removed before stop() so that the Stopped event does not reach the
	 * replay listener set in play(). Setting the field to null makes a second call do nothing.
	 */
	private void releasePlayer() {
		if (mMediaPlayerVLC != null) {
			mMediaPlayerVLC.setEventListener(null);
			mMediaPlayerVLC.stop();
			mMediaPlayerVLC.getVLCVout().detachViews();
			mMediaPlayerVLC.release();
			mMediaPlayerVLC = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the dialog is dismissed; isProgress is left alone, so onResume can show it again
		// while the request is still pending.
		setUIToWait(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isProgress) {
			setUIToWait(true);
		}
	}

	/**
	 * With true, it replaces any existing dialog with a ProgressDialog whose whole content is a
	 * single spinner, and the back key cancels the request. With false, it only dismisses the
	 * current dialog.
	 */
	private void setUIToWait(boolean wait) 
	{
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + wait + " " + progressDialog);
		if (wait) {
			if (progressDialog != null)
				progressDialog.dismiss();
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			ProgressBar bar1 = new ProgressBar(this);
			tmpLayout.addView(bar1);
			// The title and message are null because setContentView swaps in the spinner layout
			// right after.
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					boolean rc = false;
					// A repeat count of 0 skips the auto-repeated events sent while the key is
					// held down.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						// Cancel
						ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
						// The worker keeps running. Bumping the counter only makes its result
						// stale, so the handler ignores it when it arrives.
						requestSeq++;
						isProgress = false;
						progressDialog.dismiss();
						rc = true;
					}
					return rc;
				}
			});
		} else {
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}
	

	public void OnClickBack(View view) {
		finish();
	}

	public void ThumbnailClick(View view) {

	}

	/**
	 * what-code of the device-list result; arg1 is the server code and obj an ArrayList of
	 * DeviceDiscriptor.
	 */
	private final int MY_MESSAGE_GET_DEV_LIST_RESULT_CONNECT = 895234234;
	
	/**
	 * Called by the button and from code with a null view. Before the clip exists it downloads it
	 * on a worker thread; afterwards it hands the file to another app.
	 */
	public void DownloadVideoClick(View view) {
		String destFile = SDPath + File.separator + "thinkure_/CloudAlarm" + File.separator + device_id + File.separator + "video" + File.separator + event_id + "_" + event_ts + ".avi";
		if (isVideoDownload == 0) 
		{
			
			// The button text and the spinner both show that a download is pending until the
			// handler gets MY_MESSAGE_GET_VIDEO_RECORD.
			buttonVideo.setText(R.string.Downloading);
			isProgress = true;
			setUIToWait(true);
			Thread workThread = new Thread(new Runnable() {
				@Override
				public void run() 
				{
					// If the client throws, the exception is swallowed and retValue stays -1, which
					// the handler reads as a failed download.
					int retValue = -1;
					Message msg = new Message();
					// The stamp is taken on the worker thread, so it becomes the newest value and
					// any earlier request's result turns stale.
					requestSeq++;
					msg.arg2 = requestSeq;
					try 
					{
						// A new client replaces the shared one in ValtaBexApplication each time a
						// download starts.
						ValtaBexApplication.mydoorbellclient = new doorbellclient(SystemParameterUtil.getAccountServerAddress(getApplicationContext()),  SystemParameterUtil.getAccountServerAddress2(getApplicationContext()), null, null);
						
						File tmpFile = new File(SDPath + File.separator + "thinkure_/CloudAlarm" + File.separator + device_id + File.separator + "video");
						// The folder must exist before the client writes destFile into it.
						tmpFile.mkdirs();
						
						retValue = ValtaBexApplication.mydoorbellclient.RequestDownloadAlarmRecordFile2(account, password, device_id, event_id, event_ts, event_code, destFile);
					} catch (Exception ex) 
					{
						
					}
					msg.what = MY_MESSAGE_GET_VIDEO_RECORD;
					msg.arg1 = retValue;
					msg.obj = null;
					// The result reaches handler on the main thread after a 1000 ms delay, whether
					// the request succeeded or failed.
					handler.sendMessageDelayed(msg, 1000);
					
				}
			});
			workThread.start();

		} else {
			// The clip is already stored, so it is opened with ACTION_VIEW. The MIME type comes
			// from the text after the first dot in the file name, for example "7_1000.avi" gives
			// "avi".
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			File file = new File(destFile);
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			String ext = file.getName().substring(file.getName().indexOf(".") + 1);
			String type = mime.getMimeTypeFromExtension(ext);
			intent.setDataAndType(Uri.fromFile(file), type);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException anfe) {
				Toast.makeText(this, "No App to play avi", Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * Fetches the account's device list on a worker thread so the handler can find this event's
	 * camera and open its live view.
	 */
	public void RealTimeVideo(View view) 
	{
		isProgress = true;
		setUIToWait(true);
		Thread workThread = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				Message msg = new Message();
				requestSeq++;
				msg.arg2 = requestSeq;							
				int retValue = 0;
				// Called before the list request and again before each login attempt below.
				ValtaBexApplication.CheckmUserSysClient(account, password,getApplicationContext());
				retValue = ValtaBexApplication.mUserSysClient.RequestGetDevList(-1);
				// -113 / -114: session lost, log in again and retry
				while (retValue == -113 || retValue == -114) 
				{
					ValtaBexApplication.CheckmUserSysClient(account, password,getApplicationContext());
					retValue =  ValtaBexApplication.mUserSysClient.RequestUserLogin2(account,password, ValtaBexApplication.getLocaldeviceId(getApplicationContext()),SystemParameterUtil.getCountry(getApplicationContext())).getResult();
					if (retValue == 0)	// Re-Login
					{
						retValue = ValtaBexApplication.mUserSysClient.RequestGetDevList(-1);
					}
				}
				ValtaBexApplication.MyLog("e", "myu", "retValue " + retValue);
				List<DeviceDiscriptor> tmpList = null;
				// The list stays empty when the request fails or GetDevList returns null, so the
				// handler always receives a list and never null.
				ArrayList<DeviceDiscriptor> l = new ArrayList<DeviceDiscriptor>();
				if (retValue == 0) 
				{
					tmpList = ValtaBexApplication.mUserSysClient.GetDevList();
					if (tmpList != null) 
						l.addAll(tmpList);
				}
				msg.what = MY_MESSAGE_GET_DEV_LIST_RESULT_CONNECT;
				msg.arg1 = retValue;
				msg.obj = l;
				// Unlike the download result, this one is posted without delay.
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}

	/**
	 * Loads the file URL into mMediaPlayerVLC, which the caller must have created and bound to the
	 * surface first. Any exception is logged and playback does not start.
	 */
	private void play(String path) {
		ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification play " + path);
		try {

			Media media = new Media(VLCInstance.get(), Uri.parse(path));
			mMediaPlayerVLC.setMedia(media);

			mMediaPlayerVLC.setEventListener(new MediaPlayer.EventListener() {

				@Override
				public void onEvent(MediaPlayer.Event event) {
					ValtaBexApplication.MyLog("mlog", "myu", "mMediaPlayerVLC onEvent " + event.type);

					// loop the clip: restart it when playback stops
					if (event.type == MediaPlayer.Event.Stopped) {
						if (!isFinishing()) {
							ValtaBexApplication.MyLog("mlog", "myu", "mMediaPlayerVLC onEvent try replay");
							// The same Media object is captured by the listener and set again
							// before each restart.
							mMediaPlayerVLC.setMedia(media);
							mMediaPlayerVLC.play();
						}
					}
				}
			});
			mMediaPlayerVLC.play();
		} catch (Exception e) {
			ValtaBexApplication.MyLog("mlog", "myu", "VLC play e" + Log.getStackTraceString(e));

		}
	}

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread. That lets it touch views and start dialogs.
     */
    Handler handler = new Handler() {			
		@Override
	    public void handleMessage(Message msg) 
	    { 
			ValtaBexApplication.MyLog("mlog", "myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + msg.arg1 + " " + msg.obj + " " + requestSeq);
			ValtaBexApplication.MyLog("e", "myu", "AccountNotifictionDoorBell handleMessage isFinishing" + isFinishing()); 
		    // A result is dropped if back was pressed, if a newer request started (its arg2 is
		    // then smaller than requestSeq), or if the activity is finishing.
		    if (!isFinishing() && msg.arg2 == requestSeq)
			{
			    switch(msg.what)
			    {
			    case MY_MESSAGE_GET_DEV_LIST_RESULT_CONNECT:
			    	
			        // On success every returned device is turned into an AccountCameraInfo, but
			        // only the one whose id equals device_id is acted on.
			        if (msg.arg1 == 0) 
					{			
						@SuppressWarnings("unchecked")
						ArrayList<DeviceDiscriptor> l = (ArrayList<DeviceDiscriptor>) msg.obj;
						// The spinner goes away before the loop. If no device matches, the loop
						// ends with nothing else shown.
						isProgress = false;
						setUIToWait(false);
						for (int i = 0; i < l.size(); i++) 
						{
							AccountCameraListActivity.AccountCameraInfo tmpCam = new AccountCameraListActivity.AccountCameraInfo();
							DeviceDiscriptor tmpDev = l.get(i);
							// The key is copied byte by byte into the new camera record.
							byte[] tmpKey = tmpDev.getDirectConnectKey2();
							ValtaBexApplication.MyLog("e", "myu", "tmpKey.length " + tmpKey.length);
							tmpCam.directKey = new byte[tmpKey.length];
							for (int j = 0; j < tmpKey.length; j++) 
							{
								tmpCam.directKey[j] = tmpKey[j];
								ValtaBexApplication.MyLog("e", "myu", "getDirectConnectKey2 " + j);
							}
							tmpCam.nvsID = Integer.valueOf(tmpDev.getDeviceNVSId());
							tmpCam.isPasswordChanged = null;
							tmpCam.sn = tmpDev.getDeviceSn();
							tmpCam.id = tmpDev.getDeviceId();
							tmpCam.name = tmpDev.getDeviceName();
                            tmpCam.localIP = tmpDev.getLocalip();
                            tmpCam.latitude = tmpDev.getLatitude();
                            tmpCam.longitude = tmpDev.getLongitude();
							ValtaBexApplication.MyLog("e", "myu", "tmpCam.latitude, tmpCam.longitude: " + tmpCam.latitude + " " + tmpCam.longitude);
							ValtaBexApplication.MyLog("e", "myu", "tmpDev.getLocalip() " + tmpDev.getLocalip());
							// status is 1 for an online device and 0 otherwise; the branch below
							// only opens the live view for 1.
							if (tmpDev.isDeviceOnline())
								tmpCam.status = 1;
							else
								tmpCam.status = 0;
							tmpCam.type = tmpDev.getOp_type();
							
							// for liveview use
							tmpCam.adminPassword = tmpDev.getDeviceAdminPass();
							tmpCam.nvsAddress = tmpDev.getDeviceNVSAddr();
							tmpCam.sharingUser = "";
							tmpCam.alarmRegistered = -1;
							
							tmpCam.lastAccessTime = tmpDev.getOwnerLastAccessTime();
							// The label uses the sharing user's name when it is non-empty and
							// falls back to the user id otherwise. It reads as from-text, a space,
							// the user, then share-of text.
							if(tmpDev.getShareSourceUser() != null){
								tmpCam.sharingUser = getString(R.string.my_from) + " " + tmpDev.getShareSourceUser().getUser_id() + getString(R.string.my_share_of);							
								if (tmpDev.getShareSourceUser().getUser_name() != null && tmpDev.getShareSourceUser().getUser_name().length() > 0){
									tmpCam.sharingUser = getString(R.string.my_from) + " " + tmpDev.getShareSourceUser().getUser_name() + getString(R.string.my_share_of);
								}
							}
							
							ValtaBexApplication.MyLog("e", "myu", "tmpCam.sn " + tmpCam.sn);
							ValtaBexApplication.MyLog("e", "myu", "tmpCam.id " + tmpCam.id);
							ValtaBexApplication.MyLog("e", "myu", "tmpCam.name " + tmpCam.name);
							ValtaBexApplication.MyLog("e", "myu", "tmpCam.status " + tmpCam.status);
							ValtaBexApplication.MyLog("e", "myu", "tmpCam.type " + tmpCam.type);
							ValtaBexApplication.MyLog("e", "myu", "tmpCam.adminPassword set " + (tmpCam.adminPassword != null));
							ValtaBexApplication.MyLog("e", "myu", "tmpCam.nvsAddress " + tmpCam.nvsAddress);
							ValtaBexApplication.MyLog("e", "myu", "tmpCam.sharingUser " + tmpCam.sharingUser);
							
							
							// The break below stops the loop at the first device whose id matches
							// device_id.
							if (tmpCam.id.equals(device_id)) 
							{
								// The online case records the viewing attempt in the shared
								// tmpVideoRunTimeInfo and then starts VideoForMap from a new
								// thread.
								if (tmpCam.status == 1)
								{
									AccountCameraListActivity.AccountCameraInfo tmpCameraMy = tmpCam;
									ValtaBexApplication.tmpVideoRunTimeInfo.setTimestamp(new Date());
									ValtaBexApplication.tmpVideoRunTimeInfo.setUser_id(account);
									ValtaBexApplication.tmpVideoRunTimeInfo.setTerminal_key(ValtaBexApplication.getLocaldeviceId(ValtaBexApplication.mContext));
									ValtaBexApplication.tmpVideoRunTimeInfo.setUrl("real_video:" + tmpCameraMy.id);
									ValtaBexApplication.tmpVideoRunTimeInfo.setNvs_ip(tmpCameraMy.nvsAddress);
									ValtaBexApplication.tmpVideoRunTimeInfo.setResponse_time(0);
									isProgress = false;
									setUIToWait(false);
									new Thread(new Runnable() {
										@Override
										public void run() {
								            // Static settings on the target activities are written
								            // before the Intent is sent.
								            VideoForMap.isAudioOnly = 0;
								            VideoForMap.myRetryNVSTime = 2000;
								            AccountCameraVideoActivity.isHD_SD_First = 0;
											Intent internetIntent = new Intent(AccountNotificationDoorBell.this, VideoForMap.class);
											if (tmpCameraMy.abilityUpatated == 0)
												VideoForMap.cameraPTZAbility = tmpCameraMy.cameraPTZAbility;
								            
								            Bundle internetBundle = new Bundle();
								            internetBundle.putString("mapFlag", "1");
								            // The device id is parsed as an integer for NVTid and
								            // myCameraID, so a non-numeric id throws here on this
								            // thread.
								            internetBundle.putInt("NVTid", Integer.valueOf(tmpCameraMy.id));
								            internetBundle.putString("account", "admin");
								            internetBundle.putString("myNVSIP", tmpCameraMy.nvsAddress);
								            internetBundle.putString("myCameraSN", tmpCameraMy.sn);
								            internetBundle.putInt("myCameraID", Integer.valueOf(tmpCameraMy.id));
								            internetBundle.putLong("myNVSID", tmpCameraMy.nvsID);
								            internetBundle.putByteArray("myCameraDirectKey", tmpCameraMy.directKey);
								            internetBundle.putString("myLocalIP", tmpCameraMy.localIP);
								            internetBundle.putString("isShare", tmpCameraMy.sharingUser);
								            
											// Static fields of AccountCameraRecordListActivity
											// receive this account, password and camera id.
											AccountCameraRecordListActivity.account = account;
											AccountCameraRecordListActivity.password = password;
											AccountCameraRecordListActivity.cameraID = tmpCameraMy.id;
											try 
											{
												internetBundle.putString("cameraID", tmpCameraMy.id);
												internetBundle.putString("LocalIp", tmpCameraMy.localIP);
											} catch (IndexOutOfBoundsException e) {

														ValtaBexApplication.MyLog("i", "", "Kai:cameraID!!!");
											}

											internetBundle.putString("account", "admin");
											internetBundle.putString("groupID", tmpCameraMy.sn);
											
											ValtaBexApplication.MyLog("i", "" ,"Orin-----passwd---");
											
											internetBundle.putString("password", tmpCameraMy.adminPassword);
											internetIntent.putExtras(internetBundle);
											try { 
												startActivity(internetIntent); 
											} catch (Exception e) { 
												e.printStackTrace(); 
											} 
										}
									}
									).start();
								}
								else
								{
									isProgress = false;
									setUIToWait(false);
									final Dialog dialogView = new Dialog(AccountNotificationDoorBell.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
									dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);		
									dialogView.setContentView(R.layout.account_dialog);
									dialogView.setCancelable(false);
									TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
									Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
									buttonCancel.setOnClickListener(new View.OnClickListener() 
									{
										@Override
										public void onClick(View v) 
										{
											dialogView.dismiss();
										}
									});
									textView.setText(R.string.my_device_not_online);
									dialogView.show();
								}
								break;
							}
						}
					}
					else
					{
						isProgress = false;
						setUIToWait(false);
						final Dialog dialogView = new Dialog(AccountNotificationDoorBell.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);		
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
						buttonCancel.setOnClickListener(new View.OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								dialogView.dismiss();
							}
						});
						textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
						dialogView.show();
					}
					break;
			    // The spinner is cleared for every download result, whether it succeeded or
			    // failed.
			    case MY_MESSAGE_GET_VIDEO_RECORD:
			    	isProgress = false;
			    	setUIToWait(false);
				    // The retry flow works like this. The first failure sets downloadTries to 1
				    // and calls DownloadVideoClick again, which shows a new spinner and a new
				    // worker. A second failure brings it to 2, so the else branch reports the
				    // error and resets it to 0.
				    if (msg.arg1 == 0) 
					{
			        	isVideoDownload = 1;
			        	buttonVideo.setText(R.string.PlayVideo);

			        	mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView2);
			        	mSurfaceView.setVisibility(View.VISIBLE);

			        	// Any player left from earlier is freed before a fresh one is bound to the
			        	// surface.
			        	releasePlayer();
			        	mMediaPlayerVLC = new MediaPlayer(VLCInstance.get());

			        	final IVLCVout vlcVout = mMediaPlayerVLC.getVLCVout();
			        	vlcVout.detachViews();
			        	vlcVout.setVideoView(mSurfaceView);
			        	vlcVout.attachViews();

			        	mSurfaceView.setKeepScreenOn(true);

			        	String destFile3 = SDPath + File.separator + "thinkure_/CloudAlarm" + File.separator + device_id + File.separator + "video" + File.separator + event_id + "_" + event_ts + ".avi";

			        	String mUrl = "file://" + destFile3;
			        	play(mUrl);
					}
					else if (++downloadTries < 2)
					{
						// download failed: try once more
						DownloadVideoClick(null);
					}
					else
					{
						// the retry failed too: say so; the download button starts over
						downloadTries = 0;
						buttonVideo.setText(R.string.video_download_error);
						// arg1 is -1 when the client threw before returning a value.
						Toast.makeText(AccountNotificationDoorBell.this, ERROR_CODE.CodeMessage(msg.arg1), Toast.LENGTH_SHORT).show();
					}
					break;
			    }
			}
		}
	};
		
}
