/*
 * Shows a live video stream from a remote camera and lets the user send pan/tilt commands and
 * toggle a tracking setting on a shared accessory record. onCreate builds the UI and, when that
 * record exists, calls StartConnect, which configures a camera driver on a worker thread and
 * connects. The main-thread handler then starts the stream player on message 201 and polls once a
 * second for the first frame, rebuilding the whole connection a limited number of times.
 * OnClickTrace and OnClickChange send the record to a control client on worker threads, re-logging
 * in on some codes, and post results tagged with a sequence number so canceled requests are
 * ignored. After tracking is enabled, snapshot asks for screen-capture permission and writes one
 * captured screen image to external storage.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ValtaBex.AV.VideoForPhone;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.NVTInfo;
import com.ValtaBex.Core.StreamPlayer;
import com.ValtaBex.Core.VIF_DEF;
import com.ValtaBex.Core.VIFsUserInfo;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.usersysclient.DeviceDiscriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class AccountAccessoryPTZActivity extends Activity implements VIF_DEF, SurfaceHolder.Callback{
	/**
	 * Static, so it outlives this instance; true while a connection or config request is pending,
	 * and onResume uses it to reshow the wait dialog that onPause dismissed.
	 */
	private static boolean isProgress =false;
	private static final String STATE_RESULT_CODE = "result_code";
	private static final String STATE_RESULT_DATA = "result_data";

	private static final String TAG = "ScreenCaptureFragment";
	/**
	 * Request code that onActivityResult matches to pick out the screen-capture permission result.
	 */
	private static final int REQUEST_MEDIA_PROJECTION = 1;

	/**
	 * Permission result stored by onActivityResult and handed to the projection manager in
	 * setUpMediaProjection.
	 */
	private int mResultCode;
	private Intent mResultData;

	private MediaProjectionManager mMediaProjectionManager;
	private MediaProjection mMediaProjection;
	private VirtualDisplay mVirtualDisplay;


	/**
	 * Screen density in dpi from the default display, passed to createVirtualDisplay.
	 */
	private int mScreenDensity;
	String cameraID = "";
	String password = "";
	String account = "";

	/**
	 * Budget of connection attempts: each failed polling round decrements it and StartConnect(0)
	 * runs again while it stays above zero, so starting at 4 the camera is tried four times in
	 * total before the failure dialog.
	 */
	int totalCount = 4;
	/**
	 * Remaining one-second checks for the first video frame; StartConnect sets it to 5 before each
	 * attempt, so a failed attempt is declared about five seconds after the connect call returns.
	 */
	int count = 6;
	/**
	 * Local message ids share the handler's what values with driver messages such as 201.
	 */
	final int MY_MESSAGE_SET_CONFIG = 44321;
	final int MY_MESSAGE_CHECKING_VIDEO = 44534;
	 /**
	  * Only the latest wait dialog is kept here; setUIToWait dismisses the old one before
	  * replacing it.
	  */
	 private ProgressDialog progressDialog = null;

	/**
	 * Created on the StartConnect worker thread and passed to ConnectCameraOfNVS.
	 */
	public NVSConnection mNVSConnection = null;
	public CameraDriver mCameraDriver = null;
	/**
	 * The driver feeds video into mStreamPlay, which hands frames to mVideoProcess for drawing on
	 * the surface; both are set to null on teardown and rebuilt by StartConnect.
	 */
	private StreamPlayer mStreamPlay = null;
	private VideoForPhone mVideoProcess = null;


	/**
	 * mLocalVideoSurfaceHolder tracks the current holder through StartConnect and the surface
	 * callbacks and is null after surfaceDestroyed.
	 */
	private SurfaceView mVideoLocal = null;
	private SurfaceHolder mLocalVideoSurfaceHolder = null;


	/**
	 * With true, shows a modal spinner dialog that replaces any earlier one; with false, only
	 * dismisses. Pressing back on the dialog cancels the wait: requestSeq is bumped so the handler
	 * drops the pending config result whose arg2 no longer matches, and isProgress is cleared so
	 * onResume will not reshow it.
	 */
	private void setUIToWait(boolean bWait)
	{
		ValtaBexApplication.MyLog("e","myu","setUIToWait: "+bWait+" "+(progressDialog));
		if(bWait)
		{
			// Dismissing first keeps a repeated call from leaving an earlier dialog on screen with
			// no reference to it.
			if (progressDialog != null)
				progressDialog.dismiss();
		    // The dialog content is replaced by a layout holding only a ProgressBar, so it shows
		    // no title or message.
		    LinearLayout tmpLayout = new  LinearLayout(this);
		    tmpLayout.setOrientation(LinearLayout.VERTICAL);
		    tmpLayout.addView(new  ProgressBar(this));

			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);

			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					// Only a first back press is consumed (repeats and other keys return false and
					// fall through to default dialog handling).
					boolean bRet = false;
					// 按下返回鍵
					if(keyCode == KeyEvent.KEYCODE_BACK &&
					event.getRepeatCount() == 0)
					{
						ValtaBexApplication.MyLog("e","myu","Cancel Request "+requestSeq);
						// Moving the counter on makes the sequence stamped on any in-flight
						// request stale.
						requestSeq++;
						isProgress = false;
						progressDialog.dismiss();
						bRet = true;
					}
					return bRet;
				}
			});
		}
		else
		{
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}
	/**
	 * The dialog is dismissed without touching isProgress, so onResume can show a fresh one if
	 * work is still pending.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		setUIToWait(false);
	}
	@Override
    public void onResume() {
        super.onResume();
        if(isProgress)
        	setUIToWait(true);


    }
	/**
	 * Quitting the snapshot looper ends the mHandlerLoop thread; the null check covers the case
	 * where that thread has not yet assigned mHandlerSnap.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mHandlerSnap != null)
			mHandlerSnap.getLooper().quit();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);

		ValtaBexApplication.MyLog("e","myu","handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
		// When the stored send-log flag is 1, it is reset to 0 and the activity closes at once
		// without building any UI.
		if(SystemParameterUtil.getSendLog(getApplicationContext())==1)
		{
			ValtaBexApplication.MyLog("e","myu","handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish(); 
			return;
		}


		// requestWindowFeature has to run before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.account_accessory_ptz);

		// Screen size in pixels; snapshot sizes the ImageReader and the virtual display from these
		// values.
		Point mPoint = new Point();
		Display mDisplay = getWindowManager().getDefaultDisplay();
		mDisplay.getSize(mPoint);
		mWidth = mPoint.x;
		mHeight = mPoint.y;

		ValtaBexApplication.MyLog("mlog","myu","snapshot width height "+mWidth+" "+mHeight);
		
		if(mHandlerLoop == null)
		{
			// background looper thread that receives the captured screen images
			mHandlerLoop = new Thread()
		    {	 
		        @Override
		        public void run() {
		        	Looper.prepare();
		        	 // Created after Looper.prepare so the handler binds to this thread;
		        	 // ImageReader callbacks registered with it in snapshot run here, off the main
		        	 // thread.
		        	 mHandlerSnap = new Handler();
		            Looper.loop();
		        }
		    };
		    mHandlerLoop.start();
		}
		
	    // Used later both to build the capture permission intent and to turn its result into a
	    // projection.
	    mMediaProjectionManager = (MediaProjectionManager)
	            getSystemService(Context.MEDIA_PROJECTION_SERVICE);
	    
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    mScreenDensity = metrics.densityDpi;
	    
		ImageButton btn_ptz1 = (ImageButton)findViewById(R.id.imageButton1);
		ImageButton btn_ptz2 = (ImageButton)findViewById(R.id.imageButton2);
		ImageButton btn_ptz3 = (ImageButton)findViewById(R.id.imageButton3);
		ImageButton btn_ptz4 = (ImageButton)findViewById(R.id.imageButton4);
		Button btn_change = (Button)findViewById(R.id.button1);

		// These touch listeners only tint the button: dark grey on press, then white replaced at
		// once by transparent on release; returning false lets the onClick handler still run.
		btn_change.setOnTouchListener(new View.OnTouchListener() {


	        public boolean onTouch(View v, MotionEvent event) {    
	             if (event.getAction() == MotionEvent.ACTION_DOWN) {    
	            	 btn_change.setBackgroundColor(Color.DKGRAY);    
	                  
	             } 
	             else if (event.getAction() == MotionEvent.ACTION_UP) {    
	            	 btn_change.setBackgroundColor(Color.WHITE); 
	                  btn_change.setBackgroundColor(Color.TRANSPARENT);    
	             }    
	               
	             return false;    
	        } 
		});
		
		// Same press tint as the change button, for the first direction button; the next three
		// buttons repeat it.
		btn_ptz1.setOnTouchListener(new View.OnTouchListener() {


	        public boolean onTouch(View v, MotionEvent event) {    
	             if (event.getAction() == MotionEvent.ACTION_DOWN) {    
	            	 btn_ptz1.setBackgroundColor(Color.DKGRAY);    
	                  
	             } 
	             else if (event.getAction() == MotionEvent.ACTION_UP) {    
	            	 btn_ptz1.setBackgroundColor(Color.WHITE); 
	                  btn_ptz1.setBackgroundColor(Color.TRANSPARENT);    
	             }    
	               
	             return false;    
	        } 
		});
		btn_ptz2.setOnTouchListener(new View.OnTouchListener() {


	        public boolean onTouch(View v, MotionEvent event) {    
	             if (event.getAction() == MotionEvent.ACTION_DOWN) {    
	            	 btn_ptz2.setBackgroundColor(Color.DKGRAY);    
	                  
	             } 
	             else if (event.getAction() == MotionEvent.ACTION_UP) {    
	            	 btn_ptz2.setBackgroundColor(Color.WHITE); 
	                  btn_ptz2.setBackgroundColor(Color.TRANSPARENT);    
	             }    
	               
	             return false;    
	        } 
		});		
		btn_ptz3.setOnTouchListener(new View.OnTouchListener() {


	        public boolean onTouch(View v, MotionEvent event) {    
	             if (event.getAction() == MotionEvent.ACTION_DOWN) {    
	            	 btn_ptz3.setBackgroundColor(Color.DKGRAY);    
	                  
	             } 
	             else if (event.getAction() == MotionEvent.ACTION_UP) {    
	            	 btn_ptz3.setBackgroundColor(Color.WHITE); 
	                  btn_ptz3.setBackgroundColor(Color.TRANSPARENT);    
	             }    
	               
	             return false;    
	        } 
		});		
		btn_ptz4.setOnTouchListener(new View.OnTouchListener() {


	        public boolean onTouch(View v, MotionEvent event) {    
	             if (event.getAction() == MotionEvent.ACTION_DOWN) {    
	            	 btn_ptz4.setBackgroundColor(Color.DKGRAY);    
	                  
	             } 
	             else if (event.getAction() == MotionEvent.ACTION_UP) {    
	            	btn_ptz4.setBackgroundColor(Color.WHITE); 
	            	btn_ptz4.setBackgroundColor(Color.TRANSPARENT);    
	             }    
	               
	             return false;    
	        } 
		});		
		// Registering this activity as the holder callback keeps mLocalVideoSurfaceHolder and the
		// renderer in step with the surface's lifetime.
		mVideoLocal = (SurfaceView) findViewById(R.id.surfaceView1);
		SurfaceHolder mSurfaceHolder = mVideoLocal.getHolder();
		mSurfaceHolder.addCallback(this);
		// The starting intent must carry extras; cameraID goes into control requests and snapshot
		// file names, account and password into the client checks and the camera login.
		Bundle b = getIntent().getExtras();
		cameraID = b.getString("cameraID");
		password = b.getString("password");
		account = b.getString("account");

		// info is the accessory record shared from the settings screen; only when it exists is the
		// trace button labeled and the connection started, otherwise no stream is opened.
		if(AccountAccessorySettingActivity.info != null)
		{
			ValtaBexApplication.MyLog("e","myu","ptz trace xy "+AccountAccessorySettingActivity.info.getPtztrack().getX()+" "+
					AccountAccessorySettingActivity.info.getPtztrack().getY());
			Button btn_trace = (Button)findViewById(R.id.button2);
			// When tracking is enabled the button shows the disable text on white, otherwise the
			// enable text on green; the handler repeats this after each successful change.
			if(AccountAccessorySettingActivity.info.getPtztrack().getEnable() == 1)
			{
				btn_trace.setText(getString(R.string.my_accessory_ptz_disable));
				btn_trace.setBackgroundResource(R.drawable.account_button_white);
				btn_trace.setTextColor(Color.BLACK);
			}
			else
			{
				btn_trace.setText(getString(R.string.my_accessory_ptz_enable));
				btn_trace.setBackgroundResource(R.drawable.account_button_green);
				btn_trace.setTextColor(Color.WHITE);
			}
			// first = 1 skips the device-list reload, which only retries (first = 0) perform.
			StartConnect(1);
		}
	}

	int isImageOK = 0;
	Thread mHandlerLoop = null;
	Handler mHandlerSnap = null;
	ImageReader mImageReader = null;
	int mWidth;
	int mHeight;
	/**
	 * Builds a fresh player and renderer, shows the wait dialog, then on a worker thread creates
	 * the driver, registers the handler, fills camera and user info from the shared camInfo,
	 * fetches an access ticket and connects; only after the connect call returns does it post
	 * MY_MESSAGE_CHECKING_VIDEO to start the first-frame poll.
	 */
	public void StartConnect(final int first)
	{
			// Reset per attempt so each connection gets its own set of checks.
			count =5;
			mStreamPlay = new StreamPlayer();
			mVideoProcess = new VideoForPhone();
			
			mVideoLocal = (SurfaceView) findViewById(R.id.surfaceView1);
			SurfaceHolder mSurfaceHolder = mVideoLocal.getHolder();
			mSurfaceHolder.addCallback(this);
			// Renderer and player are wired to the surface before any video can arrive from the
			// connection.
			mLocalVideoSurfaceHolder = mSurfaceHolder;
			if(mVideoProcess!=null)
				mVideoProcess.setSurfaceHolder(mLocalVideoSurfaceHolder);	

			if(mStreamPlay!=null)
				mStreamPlay.SetVideoDisplayCallback(mVideoProcess);
			isProgress = true;
			setUIToWait(true);
			Thread workThread = new Thread(new Runnable() {
			public void run()
			{

				try {
					
					mCameraDriver = new CameraDriver();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The handler is registered before connecting so the driver's 201 message reaches
				// this activity.
				mCameraDriver.AddMessageHandle(handler);
				// On a retry the device list is reloaded and the first entry whose id equals
				// cameraID refreshes camInfo's address, NVS id and key, so the next connect uses
				// current values.
				if(first == 0)
				{
					if(ValtaBexApplication.mUserSysClient != null)
					{
						ValtaBexApplication.MyLog("e","","Reload Camera List");
						ValtaBexApplication.mUserSysClient.RequestGetDevList(-1);


						List<DeviceDiscriptor> tmpList = ValtaBexApplication.mUserSysClient.GetDevList();
						for(int x=0;x<tmpList.size();x++)
						{
							if(tmpList.get(x).getDeviceId().equals(cameraID))
							{
								AccountAccessoryListActivity.camInfo.nvsAddress = tmpList.get(x).getDeviceNVSAddr();
								// The id string is parsed as a long then cast, keeping only the
								// low 32 bits: "4294967297" becomes 1.
								AccountAccessoryListActivity.camInfo.nvsID = (int)Long.parseLong(tmpList.get(x).getDeviceNVSId());
								byte[] tmpKey = tmpList.get(x).getDirectConnectKey2();
								ValtaBexApplication.MyLog("e","myu","tmpKey.length "+tmpKey.length);
								// The key bytes are copied element by element into a new array
								// before being stored on camInfo.
								byte[] tmpKey2 = new byte[tmpKey.length];
								for(int y=0;y<tmpKey.length;y++)
								{
									tmpKey2[y] = tmpKey[y];
								}
								AccountAccessoryListActivity.camInfo.directKey = tmpKey2;
								break;
							}
						}
					}
				}
				// Both GroupName and NVTsn take the serial, and AssociationGroup then copies
				// GroupName.
				NVTInfo mNVTInfo = new NVTInfo();
				mNVTInfo.NVTid = Integer.valueOf(AccountAccessoryListActivity.camInfo.id);
				mNVTInfo.GroupName = AccountAccessoryListActivity.camInfo.sn;
				mNVTInfo.NVTsn = AccountAccessoryListActivity.camInfo.sn;
				mNVTInfo.nNVSId= AccountAccessoryListActivity.camInfo.nvsID;

				mNVTInfo.AssociationGroup = mNVTInfo.GroupName;
				// TicketUser receives a copy of the stored key, or a new 20-byte array when
				// camInfo has no key.
				if(AccountAccessoryListActivity.camInfo.directKey != null)
				{					
					mNVTInfo.TicketUser = new byte[AccountAccessoryListActivity.camInfo.directKey.length];
					for(int x = 0; x < AccountAccessoryListActivity.camInfo.directKey.length;x++)
					{
						mNVTInfo.TicketUser[x] = AccountAccessoryListActivity.camInfo.directKey[x];
					}
				}
				else
					mNVTInfo.TicketUser = new byte[20];
	

				ValtaBexApplication.MyLog("e","myu","xx mCameraDriver "+mCameraDriver+" "+mNVTInfo.NVTid+" "+mNVTInfo.GroupName+" "+mNVTInfo.NVTsn+" "+mNVTInfo.nNVSId+" "+mNVTInfo.AssociationGroup);
				mCameraDriver.SetRemoteCameraInfo(mNVTInfo);
				
				// ticket stays null when the client check or the ticket request throws, and that
				// null is passed to SetRemoteRelayKey.
				byte[] ticket = null;
				try 
				{				
					ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
					ticket = ValtaBexApplication.mUserSysClient.RequestDevAccessTicket(String.valueOf(mNVTInfo.NVTid), mNVTInfo.GroupName);
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
				mCameraDriver.SetRemoteRelayKey(ticket);
				
				VIFsUserInfo user = new VIFsUserInfo();
				user.mNVSId = AccountAccessoryListActivity.camInfo.nvsID;

				user.Password = password;
				user.mSessionId = 0;
				user.GroupName = AccountAccessoryListActivity.camInfo.sn;
				user.UserName = "";
				ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
				// User IDs longer than 19 characters are cut to their first 19; type 1 cameras get
				// "@:" plus the ID, others also get ":!" appended. A 25-character ID on a type 2
				// camera gives 2 + 19 + 2 = 23 characters.
				if(ValtaBexApplication.mUserSysClient.getmUserID().length()>19)
				{
					if(AccountAccessoryListActivity.camInfo.type == 1)
						user.Userid = "@:"+ValtaBexApplication.mUserSysClient.getmUserID().substring(0, 19);
					else				
						user.Userid = "@:"+ValtaBexApplication.mUserSysClient.getmUserID().substring(0, 19)+":!";
				}				
				else
				{
					if(AccountAccessoryListActivity.camInfo.type == 1)
						user.Userid = "@:"+ValtaBexApplication.mUserSysClient.getmUserID();
					else				
						user.Userid = "@:"+ValtaBexApplication.mUserSysClient.getmUserID()+":!";
				}

				ValtaBexApplication.MyLog("e","myu","user.Userid "+user.Userid);
				mCameraDriver.SetVIFsUserInfo(user);
				try {
					mNVSConnection = new NVSConnection();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The connect call blocks this worker thread, so the frame poll posted next starts
				// only after it returns.
				mCameraDriver.ConnectCameraOfNVS(mNVSConnection, AccountAccessoryListActivity.camInfo.nvsAddress, 500, mNVTInfo.NVTid);
				handler.sendEmptyMessage(MY_MESSAGE_CHECKING_VIDEO);        
			}	
		});
		workThread.start();
		
	}
	/**
	 * A first back press goes through OnClickBack so the driver is torn down along with finishing;
	 * repeated presses are not handled here and fall through to the default behavior.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			ValtaBexApplication.MyLog("e","myu","onKeyDown "+keyCode+" "+event);
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				OnClickBack(null);
				return true;
			}
	    return super.onKeyDown(keyCode, event);
	}
	/**
	 * Built while the activity is constructed on the main thread, so every message, whether from
	 * the driver or from the worker threads, is handled on the UI thread.
	 */
	private final Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			ValtaBexApplication.MyLog("e","myu","account accessory ptz handleMessage "+msg.what+" "+msg.arg2+" "+requestSeq);				
			ValtaBexApplication.MyLog("e","myu","account accessory ptz handleMessage isFinishing"+isFinishing());
			// Once finishing, every message is ignored so no dialog is raised on a closing screen.
			if(isFinishing())
			{ 			
				return;
			}
			// Any of these arg1 values, on any message kind, ends the wait and shows a fixed error
			// dialog whose button opens the login screen.
			if(msg.arg1 == -147 || msg.arg1 == -148
					|| msg.arg1 == -134 || msg.arg1 == -146
					|| msg.arg1 == -113 || msg.arg1 == -114
					|| msg.arg1 == -1113|| msg.arg1 == -1114)
			{
				isProgress = false;
				setUIToWait(false);
				final Dialog dialog = new Dialog(AccountAccessoryPTZActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);  
		        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		        dialog.setContentView(R.layout.account_dialog);  
		        dialog.setCancelable(false);
		        TextView tv = (TextView)dialog.findViewById(R.id.textView2);
		        Button btnCancel = (Button)dialog.findViewById(R.id.button1);

				btnCancel.setOnClickListener(new View.OnClickListener() {
						
					@Override
					public void onClick(View v) {
						 dialog.dismiss();
						 Intent intent = new Intent(AccountAccessoryPTZActivity.this, AccountLoginActivity.class);
		        		 // NEW_TASK with CLEAR_TASK empties the current task, so back from the
		        		 // login screen cannot return here.
		        		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		        		 startActivity(intent);
						
					}
				});

		        tv.setText(getString(R.string.my_error_146));
				
		        dialog.show(); 
		        return;
			}
			
			switch(msg.what)
			{
				// camera reports the video session; on success start feeding the stream player
				case 201:
					// On arg1 0, video is enabled and audio disabled, video data is routed to the
					// stream player and the player is started; other results are only logged.
					if(msg.arg1 == 0)
					{
						if(mCameraDriver != null)
						{
							mCameraDriver.EnableVideoData(1);
							mCameraDriver.EnableAudioData(0);
							mCameraDriver.SetVideoCallback(mStreamPlay);
							mCameraDriver.SetAudioCallback(null);
							try {
								if(mStreamPlay!=null)
									mStreamPlay.Start();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return;
					}
					ValtaBexApplication.MyLog("mlog","myu","account accessory ptz handleMessage msg.arg1 "+msg.arg1+" "+ValtaBexApplication.mUserSysClient);
					return;
				// Each check either ends the wait when the player reports its first video or
				// decrements count and rechecks after 1000 ms; at zero the attempt is torn down
				// and retried while totalCount allows, otherwise a failure dialog whose button
				// finishes the activity.
				case MY_MESSAGE_CHECKING_VIDEO:	
						if(count >0)
						{
							if(mStreamPlay!=null && mStreamPlay.isfirstvideo)
							{
								isProgress = false;
								setUIToWait(false);			
							}
							else
							{
								count--;
								handler.sendEmptyMessageDelayed(MY_MESSAGE_CHECKING_VIDEO, 1000);
							}
						}
						else
						{
							if(mCameraDriver!=null)
							{
								// Teardown matches OnClickBack: session id set, data switched off,
								// player stopped, and the handler unregistered before DisConnect.
								mCameraDriver.SetSessionID(999999);
								mCameraDriver.EnableVideoData(0);
								mCameraDriver.EnableAudioData(0);
								if(mStreamPlay!=null)
									mStreamPlay.Stop();
								// References are dropped; the next StartConnect creates new ones.
								mVideoProcess = null;
								mStreamPlay = null;
								mCameraDriver.RemoveMessageHandle(handler);
								mCameraDriver.DisConnect();

							}
							// Decremented before the check, so with 1 left this attempt was the
							// last and the failure dialog follows.
							totalCount--;
							ValtaBexApplication.MyLog("mlog","myu","PTZ connect camera totalCount "+totalCount);
							if(totalCount > 0)
								StartConnect(0);
							else
							{
								isProgress = false;
								setUIToWait(false);
								final Dialog dialog = new Dialog(AccountAccessoryPTZActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);  
						        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
						        dialog.setContentView(R.layout.account_dialog);  
						        dialog.setCancelable(false); 
						        TextView tv = (TextView)dialog.findViewById(R.id.textView2);
						        Button btnCancel = (Button)dialog.findViewById(R.id.button1);

								btnCancel.setOnClickListener(new View.OnClickListener() {
										
									@Override
									public void onClick(View v) {
										 dialog.dismiss();
										 finish();
									}
								});
						        tv.setText(getString(R.string.NVT_connection_failed));
						        dialog.show();
								
							}
							
						}
						break;
			}
			// Message 201 returns and the frame check breaks out of the first switch, so only
			// config results are acted on in this second switch.
			switch(msg.what)			
			{	
			case MY_MESSAGE_SET_CONFIG:
				// arg2 carries requestSeq as it was when the request started; canceling the dialog
				// or a newer request moves the counter on, so a result stamped 3 arriving when
				// requestSeq is 4 is dropped.
				if(msg.arg2 != requestSeq)
						return;			
				if(msg.arg1 == 0)
				{
					Button btn_trace = (Button)findViewById(R.id.button2);
					// The enable flag was already changed by the OnClickTrace worker, and put back
					// there on failure, so on success it holds the new state; enabling also
					// triggers a screen snapshot.
					if(AccountAccessorySettingActivity.info.getPtztrack().getEnable() == 1)
					{
						if(mVideoProcess != null)
							snapshot(mVideoProcess.getCurrentVideoFrame());
						btn_trace.setText(getString(R.string.my_accessory_ptz_disable));
						btn_trace.setBackgroundResource(R.drawable.account_button_white);
						btn_trace.setTextColor(Color.BLACK);
					}
					else
					{
						btn_trace.setText(getString(R.string.my_accessory_ptz_enable));
						btn_trace.setBackgroundResource(R.drawable.account_button_green);
						btn_trace.setTextColor(Color.WHITE);
					}
					isProgress = false;
					setUIToWait(false);
					
				}
				else
				{
					// Any non-zero result ends the wait and shows the text that
					// ERROR_CODE.CodeMessage gives for the code; the button only closes the
					// dialog.
					isProgress = false;
					setUIToWait(false);
			        final Dialog dialog = new Dialog(AccountAccessoryPTZActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);  
			        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
			        dialog.setContentView(R.layout.account_dialog);  
			        dialog.setCancelable(false);
			        TextView tv = (TextView)dialog.findViewById(R.id.textView2);
			        Button btnCancel = (Button)dialog.findViewById(R.id.button1);

					btnCancel.setOnClickListener(new View.OnClickListener() {
							
						@Override
						public void onClick(View v) {
							 dialog.dismiss();
						}
					});

			        tv.setText(ERROR_CODE.CodeMessage(msg.arg1)+"");
			        dialog.show(); 
					
				}
				break;						
				
		}
  
	}};
  	
	/**
	 * finish only schedules the close, so the driver teardown below still runs in this call.
	 */
	public void OnClickBack(View v)
	{
     	finish();
     	if(mCameraDriver!=null)
     	{
     		mCameraDriver.SetSessionID(999999);
     		mCameraDriver.EnableVideoData(0);
     		mCameraDriver.EnableAudioData(0);
     		if(mStreamPlay!=null)
     			mStreamPlay.Stop();
     		mVideoProcess = null;     		
     		mStreamPlay = null;
     		mCameraDriver.RemoveMessageHandle(handler);
        	mCameraDriver.DisConnect();
     	}
	}

	/**
	 * Static counter shared by all request workers and the wait dialog's cancel; the handler
	 * compares it with each result's arg2.
	 */
	static int requestSeq = 0;
	/**
	 * On a worker thread, flips the shared record's enable flag (enabling also sets X and Y to
	 * 99999) and sends the record. Results -1113 and -1114 cause a login and, when that returns 0,
	 * a resend; -1117 resends without login; any other result, including a failed login, leaves
	 * the loop. Example: send gives -1113, login gives 0, resend gives 0, so 0 is posted.
	 */
	public void OnClickTrace(View v)
	{
		
		isProgress = true;
		setUIToWait(true);
		Thread workThread = new Thread(new Runnable() {
		public void run()
		{
			Message msg = new Message();
			requestSeq++;
			msg.arg2 = requestSeq;
			
			// Captured before the flip so the previous value can be put back.
			final boolean wasEnabled = AccountAccessorySettingActivity.info.getPtztrack().getEnable() == 1;
			if(AccountAccessorySettingActivity.info.getPtztrack().getEnable() == 1)
				AccountAccessorySettingActivity.info.getPtztrack().setEnable(0);
			else
			{
				AccountAccessorySettingActivity.info.getPtztrack().setEnable(1);
				AccountAccessorySettingActivity.info.getPtztrack().setX(99999);
				AccountAccessorySettingActivity.info.getPtztrack().setY(99999);
			}
			ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
			int ret = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, AccountAccessorySettingActivity.info);
			// The loop repeats as long as a resend or login keeps returning one of these three
			// codes.
			while(ret == -1113 || ret == -1114 || ret == -1117)
			{
				if(ret == -1117)
					ret = 0;
				else
				{
					ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
					ret = ValtaBexApplication.mCamCtrlClient.RequestLogin(account,password,SystemParameterUtil.getCountry(getApplicationContext()));
				}
				if(ret == 0)
				{
					ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
					ret = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, AccountAccessorySettingActivity.info);
				}
			}
			// When the request failed or was superseded (requestSeq moved on), the record gets its
			// earlier flag back.
			if(ret != 0 || msg.arg2 != requestSeq)
				AccountAccessorySettingActivity.info.getPtztrack().setEnable(wasEnabled ? 1 : 0);
			msg.what = MY_MESSAGE_SET_CONFIG;
			msg.arg1 = ret;
			handler.sendMessage(msg);
		}	
	});
	workThread.start();

	}
	/**
	 * Same send-and-retry as OnClickTrace, but only X and Y are reset to 99999; the enable flag is
	 * unchanged and nothing is restored on failure.
	 */
	public void OnClickChange(View v)
	{
		
		isProgress = true;
		setUIToWait(true);
		Thread workThread = new Thread(new Runnable() {
		public void run()
		{
			Message msg = new Message();
			requestSeq++;
			msg.arg2 = requestSeq;
			AccountAccessorySettingActivity.info.getPtztrack().setX(99999);
			AccountAccessorySettingActivity.info.getPtztrack().setY(99999);
			ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
			int ret = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, AccountAccessorySettingActivity.info);
			while(ret == -1113 || ret == -1114 || ret == -1117)
			{
				if(ret == -1117)
					ret = 0;
				else
				{
					ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
					ret = ValtaBexApplication.mCamCtrlClient.RequestLogin(account,password,SystemParameterUtil.getCountry(getApplicationContext()));
				}
				if(ret == 0)
				{
					ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
					ret = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, AccountAccessorySettingActivity.info);
				}
			}
			msg.what = MY_MESSAGE_SET_CONFIG;
			msg.arg1 = ret;
			handler.sendMessage(msg);
		}	
	});
	workThread.start();
		
	
	}

	/**
	 * Left, right, up and down each send one fixed command number through the driver and do
	 * nothing until StartConnect has created it.
	 */
	public void OnClickLeft(View v)
	{
		if(mCameraDriver!=null)
		{
			mCameraDriver.SendCameraCommand(3);
		}
	}
	public void OnClickRight(View v)
	{
		if(mCameraDriver!=null)
		{
			mCameraDriver.SendCameraCommand(4);
		}
	}

	public void OnClickUp(View v)
	{
		if(mCameraDriver!=null)
		{
			mCameraDriver.SendCameraCommand(1);
		}	
	}
	public void OnClickDown(View v)
	{
		if(mCameraDriver!=null)
		{
			mCameraDriver.SendCameraCommand(2);
		}	
	}
	/**
	 * The renderer is pointed at the holder reported for the changed surface.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		ValtaBexApplication.MyLog("i","","Neo:surfaceChanged");
		mLocalVideoSurfaceHolder = holder;
		if(mVideoProcess!=null)
			mVideoProcess.setSurfaceHolder(mLocalVideoSurfaceHolder);	

	}
	/**
	 * If surfaceDestroyed dropped the renderer while a player still exists, a new one is made and
	 * handed to the player; the surface is also published on the application class.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		ValtaBexApplication.MyLog("i","","Neo:surfaceCreated");
		mLocalVideoSurfaceHolder = holder;

		ValtaBexApplication.MyLog("i","","Neo:mVideoProcess:"+mVideoProcess);		
		ValtaBexApplication.MyLog("i","","holder:"+holder);
		if(mVideoProcess==null && mStreamPlay!=null)
			mVideoProcess = new VideoForPhone();
		if(mVideoProcess!=null)
			mVideoProcess.setSurfaceHolder(mLocalVideoSurfaceHolder);


		if(mStreamPlay!=null)
					mStreamPlay.SetVideoDisplayCallback(mVideoProcess);
		ValtaBexApplication.currentSurface = holder.getSurface();
	}
	/**
	 * mStreamPlay is left alone here; surfaceCreated later gives it a renderer again.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mLocalVideoSurfaceHolder = null;
		mVideoProcess = null;

	}
	/**
	 * Needs mResultCode and mResultData from a granted permission, so it runs only from
	 * onActivityResult.
	 */
	private void setUpMediaProjection() {
		ValtaBexApplication.MyLog("mlog","myu","snapshot setUpMediaProjection");
	    mMediaProjection = mMediaProjectionManager.getMediaProjection(mResultCode, mResultData);
	    ValtaBexApplication.MyLog("mlog","myu","snapshot setUpMediaProjection result "+mMediaProjection);
	}
	/**
	 * Called from the image callback so the projection stops after the first image is read.
	 */
	private void tearDownMediaProjection() {
		ValtaBexApplication.MyLog("mlog","myu","snapshot tearDownMediaProjection");
	    if (mMediaProjection != null) {
	        mMediaProjection.stop();
	        mMediaProjection = null;
	    }
	}
	/**
	 * Mirrors the screen at full size and density into the ImageReader's surface; requires
	 * mMediaProjection and mImageReader, which exist only after snapshot and a granted permission.
	 */
	private void setUpVirtualDisplay() {
		ValtaBexApplication.MyLog("mlog","myu","snapshot setUpVirtualDisplay");
	    Log.i(TAG, "Setting up a VirtualDisplay: " +
	            mWidth + "x" + mHeight +
	            " (" + mScreenDensity + ")");
	    mVirtualDisplay = mMediaProjection.createVirtualDisplay("ScreenCapture",
	                                            mWidth, mHeight, mScreenDensity,
	                                            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
	                                            mImageReader.getSurface(), null, null);
	}
	/**
	 * Releasing the virtual display stops output into the reader; no-op when none exists.
	 */
	private void stopScreenCapture() {
		ValtaBexApplication.MyLog("mlog","myu","snapshot stopScreenCapture");
	    if (mVirtualDisplay == null) {
	        return;
	    }
	    mVirtualDisplay.release();
	    mVirtualDisplay = null;
	}
	/**
	 * Returns 1 at once while the activity is finishing or a capture is pending (isImageOK == 2).
	 * Otherwise creates the reader once (screen size, RGBA, up to 2 images), installs a listener
	 * on the snapshot thread and asks for capture permission; capture itself starts in
	 * onActivityResult. Every path returns 1.
	 */
	public int snapshot(Bitmap videoFrame)
	{
		
		ValtaBexApplication.MyLog("mlog","myu","snapshot start  "+isImageOK+" finish"+isFinishing());
		if(isFinishing() || isImageOK == 2)
			return 1;
		// 2 marks a capture in progress; the listener sets 1 when an image arrives, allowing the
		// next snapshot.
		isImageOK = 2;
		if(mImageReader == null)
			mImageReader = ImageReader.newInstance(mWidth, mHeight, PixelFormat.RGBA_8888, 2);
		mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener(){
             @Override
             public void onImageAvailable(ImageReader reader){
            	 ValtaBexApplication.MyLog("mlog","myu","snapshot onImageAvailable ");
            	 
            	 // Projection and display are stopped before reading, so only the latest image
            	 // from this capture is used.
            	 tearDownMediaProjection();
            	 stopScreenCapture();
         	    Image tmpImage = mImageReader.acquireLatestImage();
        	    ValtaBexApplication.MyLog("mlog","myu","snapshot tmpImage"+tmpImage);
                Bitmap videoFrame = null;
                if(tmpImage != null)
                {
                	final Image.Plane[] planes = tmpImage.getPlanes();
                	final ByteBuffer buffer = planes[0].getBuffer();
                	int pixelStride = planes[0].getPixelStride();
                	int rowStride = planes[0].getRowStride();
                	// Rows may carry padding beyond width times pixelStride: width 1080,
                	// pixelStride 4, rowStride 4352 gives 32 bytes of padding, so the bitmap is
                	// 1080 + 8 = 1088 pixels wide and copyPixelsFromBuffer consumes each padded
                	// row.
                	int rowPadding = rowStride - tmpImage.getWidth() * pixelStride;

                	// widen the bitmap so that the padded rows fit
	                Bitmap bmp = Bitmap.createBitmap(tmpImage.getWidth() + rowPadding / pixelStride, tmpImage.getHeight(), Bitmap.Config.ARGB_8888);
	                bmp.copyPixelsFromBuffer(buffer);
	                videoFrame = bmp;
	                tmpImage.close();
                }
				// Set before saving, so a save that returns early still frees the next snapshot.
				isImageOK = 1;
				if(videoFrame != null)
				{
					FileOutputStream fos = null;
					try
					{
						// Saves only when external storage is mounted, into a snap folder created
						// on demand.
						if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
						{
							File sdCardDir = Environment.getExternalStorageDirectory();
							StatFs statFs = new StatFs(sdCardDir.getPath());
							long blockSize = statFs.getBlockSize();
							long blocks = statFs.getAvailableBlocks();
							long availSize = blockSize * blocks;
							
							// Needs at least 1 MiB free: 4096-byte blocks with 200 available give
							// 819200 bytes, so nothing is written.
							if(availSize < 1024 * 1024)
							{
								return ;
							}
							String dirString = sdCardDir.getPath() + "/thinkure_/snap/";
							File dirFile = new File(dirString);
							if(!dirFile.exists())
							{
							    if(!dirFile.mkdirs())
								{
									ValtaBexApplication.MyLog("i","snap","snap x create dir failure");
									return ;
								}
							}
							ValtaBexApplication.MyLog("i","snap","snap dir:"+dirString);
							String picType = SystemParameterUtil.getSnapFormat(AccountAccessoryPTZActivity.this);
							// The name depends only on cameraID and the accessory's ID, so a new
							// snapshot of the same pair overwrites the earlier file.
							String filename = cameraID+"_"+AccountAccessorySettingActivity.info.getID()+"_ptz"+"."+picType;
							ValtaBexApplication.MyLog("i","snap","snap filename:\u9286\u20ac"+filename);
							fos = new FileOutputStream(new File(dirFile,filename));
							// The stored snap format chooses PNG for "png" and JPEG at quality 100
							// for anything else.
							if(picType.equals("png"))
							{
								videoFrame.compress(Bitmap.CompressFormat.PNG,100,fos);
							}
							else
							{
								videoFrame.compress(Bitmap.CompressFormat.JPEG,100,fos);
							}
						}
					}catch(FileNotFoundException e)
					{
						
					}
					finally
					{
						// The stream is closed whether or not writing succeeded; a
						// FileNotFoundException above is swallowed.
						try {
							if(fos != null)
								fos.close();
						} catch (IOException e) {
						}
					}
				
				}
             }
        }, mHandlerSnap);
		// startActivityForResult runs on the UI thread because snapshot may be called from
		// elsewhere; the user's answer arrives in onActivityResult.
		ValtaBexApplication.MyLog("mlog","myu","snapshot start3");
      Log.i(TAG, "Requesting confirmation");
      // This initiates a prompt dialog for the user to confirm screen projection.
      runOnUiThread(new Runnable() {
          @Override
          public void run() {
              startActivityForResult(
                      mMediaProjectionManager.createScreenCaptureIntent(),
                      REQUEST_MEDIA_PROJECTION);
          }
      });
      return 1;
		
	}
  /**
   * On REQUEST_MEDIA_PROJECTION, a cancel leaves the capture unstarted; OK stores the result,
   * builds the projection and starts the virtual display, whose first image fires the reader
   * listener.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      ValtaBexApplication.MyLog("e","myu","onActivityResult "+requestCode+" "+resultCode);
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == REQUEST_MEDIA_PROJECTION) {
          if (resultCode != RESULT_OK) {
              Log.i(TAG, "User cancelled");
              return;
          }
          else
          {
         	 Log.i(TAG, "Starting screen capture");
              mResultCode = resultCode;
              mResultData = data;
              setUpMediaProjection();
              setUpVirtualDisplay();
          }
      }
  }
	/**
	 * Writes the given bitmap synchronously with the same folder, name and format rules as
	 * snapshot and returns a status: 1 saved, -2 under 1 MiB free, -1 folder creation failure or
	 * file not found, 0 when storage is not mounted. An IOException on close returns the status
	 * reached so far.
	 */
	public int snapshot_(Bitmap videoFrame)
	{
		FileOutputStream fos = null;
		int status=0;
		try
		{
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				File sdCardDir = Environment.getExternalStorageDirectory();
				StatFs statFs = new StatFs(sdCardDir.getPath());
				long blockSize = statFs.getBlockSize();
				long blocks = statFs.getAvailableBlocks();
				long availSize = blockSize * blocks;
				
				if(availSize < 1024 * 1024)
				{
					status= -2;
					return status;
				}
				String dirString = sdCardDir.getPath() + "/thinkure_/snap/";
				File dirFile = new File(dirString);
				if(!dirFile.exists())
				{
				    if(!dirFile.mkdirs())
					{
						ValtaBexApplication.MyLog("i","snap","snap x create dir failure");
						status= -1;
						return status;
					}
				}
				ValtaBexApplication.MyLog("i","snap","snap dir:"+dirString);
				String picType = SystemParameterUtil.getSnapFormat(this);
				String filename = cameraID+"_"+AccountAccessorySettingActivity.info.getID()+"_ptz"+"."+picType;
				ValtaBexApplication.MyLog("i","snap","snap filename:\u3000"+filename);
				fos = new FileOutputStream(new File(dirFile,filename));
				if(picType.equals("png"))
				{
					videoFrame.compress(Bitmap.CompressFormat.PNG,100,fos);
				}
				else
				{
					videoFrame.compress(Bitmap.CompressFormat.JPEG,100,fos);
				}
				status = 1;
				return status;
			}
		}catch(FileNotFoundException e)
		{
			status = -1;
		}
		finally
		{
			try {
				if(fos != null)
					fos.close();
			} catch (IOException e) {
				return status;
			}
		}
	
		return status;		
	}	
}
