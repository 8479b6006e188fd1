/*
 * Shows the home screen for one GPS car device: its name and descriptor, kilometres driven today
 * and yesterday, yesterday's time on the road, and buttons for tracking, route history, editing,
 * live video, SOS and notifications. Loading runs as a chain: ShowDevice fetches the device detail
 * and both GPS histories on a worker thread, the handler's camera-info result starts
 * GetDevList(1), and that list's result fills myDevList, picks currentDeviceInfo and sets
 * devListReady. Worker threads hand their results to the main-thread handler as Messages, and the
 * handler ignores them once the activity is finishing. A modal spinner, driven by setUIToWait and
 * the static isProgress flag, covers each request. A self-rescheduling message refreshes today's
 * distance every minute.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ValtaBex.Core.NVSConnection;
import com.example.androidalarmtarget_account.NotificationActivity;
import com.ralnoria.cam_ctrl.DeviceAbilityResult;
import com.ralnoria.lockclient.MyLockClient.MyGPSLocation;
import com.ralnoria.usersysclient.DeviceDetail;
import com.ralnoria.usersysclient.DeviceDiscriptor;
import com.ralnoria.usersysclient.ERROR_CODE;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import my.fun.cam.thinkure.AccountCameraListActivity.AccountCameraInfo;

public class AccountCarHomeActivity extends Activity {
	/**
	 * ShowDevice reads this field and cameraName, so both must hold the device to show before
	 * onCreate runs. OnClickSelectDevice overwrites both before it calls ShowDevice again.
	 */
	public static String cameraIDtoShow = "";
	public static String cameraName = "";
	/**
	 * Counts the devices whose ability model contains "MB20". GetDevList resets it, and after a
	 * full load it equals the length of each of the three parallel listGPS* lists.
	 */
	public static int numCarDevice = 0;
	/**
	 * Each worker request increments this, and so does cancelling the spinner with the back key.
	 * Every posted Message carries the value in arg2, which handleMessage writes to the log.
	 */
	static int requestSeq = 0;
	static int requestSeqConnect = 0;
	static int requestSeqConnectLast = 0;
	/**
	 * When the video screen returns, onActivityResult disconnects this connection if it is
	 * non-null and clears mNVSConnectionConnecting.
	 */
	public static NVSConnection mNVSConnection = null;
	public static NVSConnection mNVSConnectionConnecting = null;
	/**
	 * Static flag that records whether a request's spinner should be showing. onPause closes the
	 * dialog without touching the flag, so onResume can show it again.
	 */
	private static boolean isProgress = false;
	dbHelper SQLHelper; 
	int isNewHomeUI = 1;
	/**
	 * Stays 0 while a device list load is pending. OnClickCall and OnClickSelectDevice do nothing
	 * until the handler sets it to 1.
	 */
	int devListReady = 0;
	TextView textKMToday = null;
	TextView textKMYesterday = null;
	TextView textOnRoad = null;
	String[] listGPSDevForSelect = null;
	/**
	 * Index-aligned with listGPSDevName and listGPSCarNum: entry i of each list describes the same
	 * car device, as id, name and descriptor.
	 */
	ArrayList<String> listGPSDev = new ArrayList<String>();
	ArrayList<String> listGPSDevName = new ArrayList<String>();
	ArrayList<String> listGPSCarNum = new ArrayList<String>();
	String account = "";
	String password = "";
	String deviceID = "";
	String deviceName = "";
	FrameLayout layoutSelectDevice = null;
	ImageView imageSelectDevice = null;
	/**
	 * Stays null if all four open attempts in onCreate fail.
	 */
	SQLiteDatabase db = null;

	private ProgressDialog progressDialog;

	/**
	 * When wait is true, replaces any current spinner with a new non-titled ProgressDialog holding
	 * a bare ProgressBar. When wait is false, it only dismisses the dialog. The field keeps
	 * pointing at the last dialog either way.
	 */
	private void setUIToWait(boolean wait){
		ValtaBexApplication.MyLog("e","myu","setUIToWait: "+wait+" "+progressDialog);
		
		if(wait == true){
			// Dismissing first leaves at most one spinner on screen, because the field can only
			// track the newest dialog.
			if(progressDialog != null){
				progressDialog.dismiss();
				
			}
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	             @Override
	             public boolean onKey(DialogInterface arg0, int keyCode,
	                     KeyEvent event) {
	                 // The back key (first press, not a repeat) increments requestSeq and closes
	                 // the spinner. It does not stop the worker thread, and isProgress keeps its
	                 // value.
	                 if (keyCode == KeyEvent.KEYCODE_BACK
	                         && event.getRepeatCount() == 0){
	                	 ValtaBexApplication.MyLog("e","myu","Cancel Request "+requestSeq);
	                	 requestSeq++;
	                     progressDialog.dismiss();
	                     return true;
	                 }
	                 else
	                     return false;
	             }
	         });
			
		}else{
			if(progressDialog != null){
				progressDialog.dismiss();
				
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		setUIToWait(false);
		
	}
	@Override
	public void onResume()
	{
		super.onResume();
		if(isProgress == true){
			setUIToWait(true);
		}

	}

	String deviceVersion = "";
	int connectNVSCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		ValtaBexApplication.MyLog("mlog","myu","AccountCarHomeActivity handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
	      // A stored send-log flag of 1 is reset to 0 and the activity finishes without building
	      // any UI, so only the next launch proceeds normally.
	      if(SystemParameterUtil.getSendLog(getApplicationContext())==1){
	        ValtaBexApplication.MyLog("e","myu","handleUncaughtException xxx set to 0"); 
	        SystemParameterUtil.setSendLog(getApplicationContext(), 0);
	        finish();
	      }
	      else{
		// Android requires requestWindowFeature before setContentView, otherwise it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);              
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		// isNewHomeUI is 1 in this class, so the new layout and its three text views are used. The
		// handler's GPS cases write into those views.
		if(isNewHomeUI == 0)
			setContentView(R.layout.account_car_home);
		else{
			setContentView(R.layout.account_car_home_new);
			textKMToday = (TextView) findViewById(R.id.textView215a); 
			textKMYesterday = (TextView) findViewById(R.id.textView215b); 
			textOnRoad = (TextView) findViewById(R.id.textView215c);
		}

		// Extras are optional. Without them, account and password stay "" and are still passed to
		// every login call below.
		Bundle b = getIntent().getExtras();
		if(b != null){
			account = b.getString("account");
			password = b.getString("password");
					
		}
		ValtaBexApplication.MyLog("mlog","myu","AccountCarHomeActivity OnCreate");
		layoutSelectDevice = (FrameLayout) findViewById(R.id.layoutSelectDevice);
		// The device selector stays hidden until the first device list shows more than one car
		// device.
		layoutSelectDevice.setVisibility(View.GONE);
		imageSelectDevice = (ImageView) findViewById(R.id.imageView114);
		imageSelectDevice.setVisibility(View.GONE);
		

		// Opens the helper's database named "db" at schema version 22. A failed open is swallowed
		// and leaves db null.
		SQLHelper = new dbHelper(this, "db", null, 22); 
		try{
			db = SQLHelper.getWritableDatabase(); 
		}
		catch(Exception e){
		}

		// Retry opening the database a few times
		if(db == null){
			// Each retry sleeps 50 ms on the main thread, so the three retries add at most 150 ms
			// before giving up.
			try {
				Thread.sleep(50);
				db = SQLHelper.getWritableDatabase(); 
			} catch (Exception e) {
			}
			
		}
		if(db == null){
			try {
				Thread.sleep(50);
				db = SQLHelper.getWritableDatabase(); 
			} catch (Exception e) {
			}
			
		}
		if(db == null){
			try {
				Thread.sleep(50);
				db = SQLHelper.getWritableDatabase(); 
			} catch (Exception e) {
			}
			
		}
		
		
		// Starts the loading chain. The first today-distance refresh is queued 60 s later, and the
		// handler reschedules each one after it.
		ShowDevice();
		if(isNewHomeUI == 1)
			handler.sendEmptyMessageDelayed(MY_MESSAGE_UPDATE_TODAY_STATUS, 60000);
		
	      }
	  }

	/**
	 * These values only need to be distinct. handleMessage's switch uses them to tell result types
	 * apart.
	 */
	final private int MY_MESSAGE_UPDATE_TODAY_STATUS = 484532223;
	final private int MY_MESSAGE_GET_DEV_LIST_RESULT = 3845345;
	final private int MY_MESSAGE_GET_DEV_LIST_RESULT_FIRST = 384345745;
	final private int MY_MESSAGE_GET_CAMERA_IFNO_RESULT = 48345345;
	final private int MY_MSG_BUTTON_SOS = 483452222;
	final private int MY_MSG_GPS_HISTORY_LOG_TODAY = 84365454;
	final private int MY_MSG_GPS_HISTORY_LOG_YESTERDAY = 84388432;

	
	
	/**
	 * Request code for the video screen. onActivityResult keys its cleanup on it.
	 */
	final int	MY_REQUEST_CODE_CONNECT_CAMERA = 1;
	
	/**
	 * Fetches today's GPS track on a worker thread and posts it as MY_MSG_GPS_HISTORY_LOG_TODAY.
	 * The handler turns it into the kilometre figure, and the 60-second refresh message calls this
	 * method again.
	 */
	public void UpdateTodayStatus(){
        Thread workThread = new Thread(new Runnable() {
            @Override
            public void run() {
			Message msg = new Message();
			msg.arg2 = requestSeq;
			msg.what = MY_MSG_GPS_HISTORY_LOG_TODAY;
			int retValue = 0;

			Date tmpDateTo = new Date();
			Date tmpDateFrom = new Date();

			long tmpTimeFrom = tmpDateFrom.getTime();
			tmpTimeFrom -= 0;
			tmpDateFrom.setTime(tmpTimeFrom);
			long tmpTimeTo = tmpDateTo.getTime();
			tmpTimeTo -= 0;
			tmpDateTo.setTime(tmpTimeTo);
			
			// Clamps the range to the current day in the default time zone, leaving milliseconds
			// unchanged. At 14:37:12.345 the range becomes 00:00:00.345 to 23:59:59.345 of the
			// same day.
			Calendar now = Calendar.getInstance();  
			now.setTime(tmpDateFrom);
			now.set(Calendar.HOUR_OF_DAY, 0);
			now.set(Calendar.MINUTE, 0);
			now.set(Calendar.SECOND, 0);
			tmpDateFrom = now.getTime();

			now = Calendar.getInstance();  
			now.setTime(tmpDateTo);
			now.set(Calendar.HOUR_OF_DAY, 23);
			now.set(Calendar.MINUTE, 59);
			now.set(Calendar.SECOND, 59);
			
			tmpDateTo = now.getTime();

			ArrayList<MyGPSLocation> resultList = new ArrayList<MyGPSLocation>();
			
			// When myLockClient is null, no message is posted and today's label keeps its last
			// value.
			if(ValtaBexApplication.myLockClient != null){
				retValue = ValtaBexApplication.myLockClient.RequestGetDevGPSHistory(deviceID,
						tmpDateFrom, tmpDateTo, resultList, -1);
				// -1002 and -11002 trigger one re-login and, 3 seconds later, one retry; a second
				// failure is posted like any other code.
				if(retValue == -1002 || retValue == -11002){ 
					ValtaBexApplication.myLockClient.RequestLogin(account, password);
					
					try{Thread.sleep(3000);}catch(Exception e){}
					retValue = ValtaBexApplication.myLockClient.RequestGetDevGPSHistory(deviceID,
							tmpDateFrom, tmpDateTo, resultList, -1);
					
				}
				msg.arg1 = retValue;
				ValtaBexApplication.MyLog("mlog","myu","RequestGetDevGPSHistory bg today resultList.size()" + resultList.size());

				msg.obj = resultList;
				handler.sendMessage(msg); 
			}

		
    		}
        });
        workThread.start();

	}

	
	/**
	 * Takes the device from the static cameraIDtoShow and cameraName and shows its name. It then
	 * runs one worker that fetches the device detail, clears the spinner, and, in the new UI,
	 * fetches today's and yesterday's GPS histories in that order. Each result is posted to the
	 * handler.
	 */
	public void ShowDevice(){
		ValtaBexApplication.MyLog("mlog","myu","x ShowDevice cameraIDtoShow "+ cameraIDtoShow);
		ValtaBexApplication.MyLog("mlog","myu","x ShowDevice cameraName "+cameraName);


		devListReady = 0;

		ValtaBexApplication.MyLog("mlog","myu","devListReady = 0");

		deviceName = cameraName;
		deviceID = cameraIDtoShow;
		TextView textName = (TextView) findViewById(R.id.textView177);
		textName.setText(deviceID);

		// A non-empty name replaces the id. The handler later appends the descriptor once the
		// device detail arrives.
		if(deviceName.length()>0){
			textName.setText(deviceName);
		}


		if(tmpDeviceDetail != null){
			

		}

		// The flag is set before the spinner, so a pause and resume during loading brings the
		// spinner back.
		isProgress = true;
		setUIToWait(true);

		Thread workThread = new Thread(new Runnable() {
		    @Override
		    public void run() {
			Message msg = new Message();
			requestSeq++;
			msg.arg2 = requestSeq;
			DeviceDetail d = new DeviceDetail();
			// GetCameraInfo blocks this worker for as long as its re-login loop runs. d is filled
			// in place.
			int retValue = GetCameraInfo(deviceID, d);
				msg.what = MY_MESSAGE_GET_CAMERA_IFNO_RESULT;
				msg.arg1 = retValue;
				msg.obj = d;
				// handleMessage reacts to this result by calling GetDevList(1), whatever the
				// return code.
				handler.sendMessage(msg);
			
			// The spinner is cleared once the detail is back, while the two GPS requests below are
			// still running on this thread.
			runOnUiThread(new Runnable() {
				public void run() {
					isProgress = false;
					setUIToWait(false);
				}
			});
			
				if(isNewHomeUI == 1){
			Message msg1 = new Message();
			requestSeq++;
			msg1.arg2 = requestSeq;
			msg1.what = MY_MSG_GPS_HISTORY_LOG_TODAY;

			Date tmpDateTo = new Date();
			Date tmpDateFrom = new Date();

			long tmpTimeFrom = tmpDateFrom.getTime();
			tmpTimeFrom -= 0;
			tmpDateFrom.setTime(tmpTimeFrom);
			long tmpTimeTo = tmpDateTo.getTime();
			tmpTimeTo -= 0;
			tmpDateTo.setTime(tmpTimeTo);
			
			Calendar now = Calendar.getInstance();  
			now.setTime(tmpDateFrom);
			now.set(Calendar.HOUR_OF_DAY, 0);
			now.set(Calendar.MINUTE, 0);
			now.set(Calendar.SECOND, 0);
			tmpDateFrom = now.getTime();

			now = Calendar.getInstance();  
			now.setTime(tmpDateTo);
			now.set(Calendar.HOUR_OF_DAY, 23);
			now.set(Calendar.MINUTE, 59);
			now.set(Calendar.SECOND, 59);
			
			tmpDateTo = now.getTime();

			ArrayList<MyGPSLocation> resultList = new ArrayList<MyGPSLocation>();
			

				// Uses the same day clamping and the same single re-login-and-retry on -1002 or
				// -11002 as UpdateTodayStatus.
				retValue = ValtaBexApplication.myLockClient.RequestGetDevGPSHistory(deviceID,
						tmpDateFrom, tmpDateTo, resultList, -1);
				if(retValue == -1002 || retValue == -11002){ 
					ValtaBexApplication.myLockClient.RequestLogin(account, password);
					
					try{Thread.sleep(3000);}catch(Exception e){}
					retValue = ValtaBexApplication.myLockClient.RequestGetDevGPSHistory(deviceID,
							tmpDateFrom, tmpDateTo, resultList, -1);
					
				}
				msg1.arg1 = retValue;
				ValtaBexApplication.MyLog("mlog","myu","RequestGetDevGPSHistory today resultList.size()" + resultList.size());

				msg1.obj = resultList;
				handler.sendMessage(msg1); 
			



			Message msg2 = new Message();
			requestSeq++;
			msg2.arg2 = requestSeq;
			msg2.what = MY_MSG_GPS_HISTORY_LOG_YESTERDAY;

			Date tmpDateTo1 = new Date();
			Date tmpDateFrom1 = new Date();

			// Shift both ends back by one day
			tmpTimeFrom = tmpDateFrom1.getTime();
			// Subtracting 86,400,000 ms (24 hours) moves both ends onto the previous calendar day,
			// and the clamping below widens that day to 00:00:00 through 23:59:59.
			tmpTimeFrom -= 86400000;
			tmpDateFrom1.setTime(tmpTimeFrom);
			tmpTimeTo = tmpDateTo1.getTime();
			tmpTimeTo -= 86400000;
			tmpDateTo1.setTime(tmpTimeTo);
			
			now = Calendar.getInstance();  
			now.setTime(tmpDateFrom1);
			now.set(Calendar.HOUR_OF_DAY, 0);
			now.set(Calendar.MINUTE, 0);
			now.set(Calendar.SECOND, 0);
			tmpDateFrom1 = now.getTime();

			now = Calendar.getInstance();  
			now.setTime(tmpDateTo1);
			now.set(Calendar.HOUR_OF_DAY, 23);
			now.set(Calendar.MINUTE, 59);
			now.set(Calendar.SECOND, 59);
			
			tmpDateTo1 = now.getTime();

			
			
			ArrayList<MyGPSLocation> resultList1 = new ArrayList<MyGPSLocation>();
			
				retValue = ValtaBexApplication.myLockClient.RequestGetDevGPSHistory(deviceID,
						tmpDateFrom1, tmpDateTo1, resultList1, -1);
				if(retValue == -1002 || retValue == -11002){ 
					ValtaBexApplication.myLockClient.RequestLogin(account, password);
					
					try{Thread.sleep(3000);}catch(Exception e){}
					retValue = ValtaBexApplication.myLockClient.RequestGetDevGPSHistory(deviceID,
							tmpDateFrom1, tmpDateTo1, resultList1, -1);
					
				}
				msg2.arg1 = retValue;
				ValtaBexApplication.MyLog("mlog","myu","RequestGetDevGPSHistory yesterday resultList.size()" + resultList1.size());

				msg2.obj = resultList1;
				handler.sendMessage(msg2);
				}
		}
	});
	workThread.start();
	}
	/**
	 * Returns result code 112244 to the starting activity and closes this one.
	 */
	public  void OnClickBack(View view) {
		setResult(112244);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first, non-repeat back press goes through OnClickBack, and the key event is still
		// passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			OnClickBack(null);
		}
	
		return super.onKeyDown(keyCode, event);
	}
	
	public  void OnClickTrace(View view) {
		ValtaBexApplication.MyLog("mlog","myu","AccountCarHomeActivity OnClickTrace");
		Intent intent = null;
		intent = new Intent(this, AccountCarActivity.class);
		// Hands the detail over through a static field. It stays null until a camera-info request
		// has succeeded.
		AccountCarActivity.deviceDetail = tmpDeviceDetail;
		Bundle bundle = new Bundle();
		bundle.putString("deviceID", deviceID);
		bundle.putString("account", account);
		bundle.putString("password", password);
		bundle.putString("deviceName", deviceName);
		
		intent.putExtras(bundle);
		startActivity(intent);
		
	}
	/**
	 * Unlike OnClickTrace and OnClickEdit, this passes no deviceName.
	 */
	public  void OnClickRoute(View view) {
		Intent intent = null;
		intent = new Intent(this, AccountCarHistoryList.class);
		Bundle bundle = new Bundle();
		bundle.putString("deviceID", deviceID);
		bundle.putString("account", account);
		bundle.putString("password", password);
		
		intent.putExtras(bundle);
		startActivity(intent);
		
	}
	
	/**
	 * Set when the first device list arrives: the entry matching deviceID, or the first sorted
	 * entry if none matches.
	 */
	AccountCameraListActivity.AccountCameraInfo currentDeviceInfo = null;
	/**
	 * Does nothing until the device list is ready. An online device (status 1) has its video
	 * session details recorded and the video screen opened for a result under a spinner. Any other
	 * status shows a dialog offering to open the error-check screen.
	 */
	public  void OnClickCall(View view) {

		ValtaBexApplication.MyLog("mlog","myu","AccountCarHomeActivity OnClickCall devListReady " + devListReady);
		if(devListReady == 0){

		}else{
			final AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
		       if(tmpCameraMy.status==1){

				ValtaBexApplication.tmpVideoRunTimeInfo.setTimestamp(new Date());
				ValtaBexApplication.tmpVideoRunTimeInfo.setUser_id(account);
				ValtaBexApplication.tmpVideoRunTimeInfo.setTerminal_key(ValtaBexApplication.getLocaldeviceId(ValtaBexApplication.mContext));
				ValtaBexApplication.tmpVideoRunTimeInfo.setUrl("real_video:"+tmpCameraMy.id);

				ValtaBexApplication.tmpVideoRunTimeInfo.setNvs_ip(tmpCameraMy.nvsAddress);
				ValtaBexApplication.tmpVideoRunTimeInfo.setResponse_time(0);
				
				// Both connect sequence fields take a snapshot of the current requestSeq as the
				// video request starts.
				requestSeqConnect = requestSeq;
				requestSeqConnectLast = requestSeqConnect;

				connectNVSCount = 0;
				isProgress = true;
				setUIToWait(true);
				   // The intent is built and the video screen started from this worker thread,
				   // after VideoForMap's static settings are assigned.
				   Thread workThread = new Thread(new Runnable() {
					   @Override
					   public void run() {
						   VideoForMap.deviceVersion = "V904R03B02";
						   VideoForMap.isAudioOnly = 0;
						   VideoForMap.myRetryNVSTime = 2000;
						   AccountCameraVideoActivity.isHD_SD_First = 0;
						   ValtaBexApplication.isMotionDetectChanged = 0;
							Intent internetIntent = new Intent(AccountCarHomeActivity.this,VideoForMap.class); 
							
							// The stored PTZ ability is copied only while abilityUpatated is 0.
							if(tmpCameraMy.abilityUpatated == 0){
								VideoForMap.cameraPTZAbility = tmpCameraMy.cameraPTZAbility;
							}
							Bundle internetBundle = new Bundle();
							internetBundle.putString("mapFlag", "1");	
							// id must be a decimal integer string, because Integer.valueOf parses
							// it here and again for myCameraID.
							internetBundle.putInt("NVTid", Integer.valueOf(tmpCameraMy.id)); 	
							internetBundle.putString("account", "admin"); 
							internetBundle.putString("myNVSIP",tmpCameraMy.nvsAddress); 	
							internetBundle.putString("myCameraSN",tmpCameraMy.sn); 	
							internetBundle.putInt("myCameraID",Integer.valueOf(tmpCameraMy.id)); 	
							internetBundle.putLong("myNVSID",tmpCameraMy.nvsID); 	

							internetBundle.putByteArray("myCameraDirectKey",tmpCameraMy.directKey); 	
							internetBundle.putString("myLocalIP",tmpCameraMy.localIP); 	
							internetBundle.putString("isShare",tmpCameraMy.sharingUser); 	

							AccountCameraRecordListActivity.account = account;
							AccountCameraRecordListActivity.password = password;
							AccountCameraRecordListActivity.cameraID = tmpCameraMy.id;

							try{
								internetBundle.putString("cameraID", tmpCameraMy.id);

								internetBundle.putString("LocalIp", tmpCameraMy.localIP); 	
							} catch (IndexOutOfBoundsException e) {
								ValtaBexApplication.MyLog("i", "","Tomo:cameraID!!!");
							}
							
							internetBundle.putString("account", "admin"); 	
							
							internetBundle.putString("groupID", tmpCameraMy.sn);
							ValtaBexApplication.MyLog("i", "","Rhys-----passwd---" + (tmpCameraMy.adminPassword != null ? "****" : "null"));
							internetBundle.putString("password", tmpCameraMy.adminPassword);
							
							internetIntent.putExtras(internetBundle); 
								
							try {
								// The spinner shown above stays up until onActivityResult clears
								// it after the video screen returns.
								startActivityForResult(internetIntent, MY_REQUEST_CODE_CONNECT_CAMERA);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
					   }
				        });
				 workThread.start();
		       }else{
		       			// Non-cancelable dialog. Only its two buttons close it.
		       			Dialog dialogView = new Dialog(AccountCarHomeActivity.this, 
		       	             android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);  
		       				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		       				dialogView.setContentView(R.layout.account_dialog_yes_no);  
		       				dialogView.setCancelable(false);
		       				TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
		       			
		       				Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
		       				buttonCancel.setOnClickListener(new OnClickListener() {
		       					@Override
		       					public void onClick(View v) {
		       						dialogView.dismiss();
		       					}
		       				});
		       				textView.setText(getString(R.string.my_device_not_online));
		       				Button buttonTestError = (Button) dialogView.findViewById(R.id.button2);
		       				if(buttonTestError != null){
		       					buttonTestError.setText(getString(R.string.my_check_error));
		       					buttonTestError.setOnClickListener(new OnClickListener() {
		       						@Override
		       						public void onClick(View v) {
		       							dialogView.dismiss();
		       							
		       							Intent intent;
		       							intent = new Intent(AccountCarHomeActivity.this, AccountCameraErrorActivity.class);
		       							Bundle bundle = new Bundle();
		       							bundle.putString("account", account);
		       							bundle.putString("password", password);
		       							bundle.putString("deviceID", tmpCameraMy.id);
		       							intent.putExtras(bundle);
		       							
		       							// onActivityResult has no case for 8866, so this result
		       							// only reaches the superclass.
		       							startActivityForResult(intent, 8866);
		       						}
		       					});
		       				}
		       				dialogView.show();
		       }
		}
	}
	
	public  void OnClickNotification(View view) {
		Intent intent = null;
		intent = new Intent(this, NotificationActivity.class);
		startActivity(intent);
	}
	
/**
 * Reloads the account's devices on a worker thread. It caches each device's name in the database,
 * keeps devices whose ability model contains "MB20" as car devices in the parallel lists, and
 * posts the full list. isFirst 1 posts MY_MESSAGE_GET_DEV_LIST_RESULT_FIRST, any other value posts
 * MY_MESSAGE_GET_DEV_LIST_RESULT.
 */
public void GetDevList(int isFirst){



	// The car lists are emptied on the calling thread before the worker refills them, so the
	// selector entries are rebuilt from this load only.
	listGPSDev.clear();
	listGPSDevName.clear();
	listGPSCarNum.clear();
	numCarDevice = 0;
	

	isProgress = true;
	setUIToWait(true);

	Thread workThread = new Thread(new Runnable() {
	@Override
	public void run() {
	Message msg = new Message();
	requestSeq++;
	msg.arg2 = requestSeq;
	
				ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
				int retValue = ValtaBexApplication.mUserSysClient.RequestGetDevList(-1);
				
				// -113 and -114 trigger a re-login followed by a new list request, repeated while
				// either code comes back. Any other failing login code ends the loop and is the
				// code reported.
				while(retValue == -113 || retValue == -114){ 
					ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
							retValue = ValtaBexApplication.mUserSysClient.RequestUserLogin2(
									account
									, password
									, ValtaBexApplication.getLocaldeviceId(getApplicationContext())
									, SystemParameterUtil.getCountry(getApplicationContext())
										).getResult();
	
							if(retValue == 0){
							retValue = ValtaBexApplication.mUserSysClient.RequestGetDevList(-1);
						}
				
				}
				
				ValtaBexApplication.MyLog("e","myu","retValue "+retValue);
	
				
				
				ArrayList<DeviceDiscriptor> l = new ArrayList<DeviceDiscriptor>();
				if(retValue == 0){
				List tmpList = ValtaBexApplication.mUserSysClient.GetDevList();

				if(tmpList != null){
				for(int i=0;i<tmpList.size();i++){
					//Get version and init mCamCtrlClient
				try{
					// Caches each device's name in the local database, keyed by device id.
					SQLHelper.WriteAccountCameraName(db, ((DeviceDiscriptor)tmpList.get(i)).getDeviceId(), ((DeviceDiscriptor)tmpList.get(i)).getDeviceName());
					ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					DeviceAbilityResult tmpResult = ValtaBexApplication.mCamCtrlClient.RequestDeviceAbility(
							((DeviceDiscriptor)tmpList.get(i)).getDeviceId(), ValtaBexApplication.GetVersionCode()+"");

					// -1117 is treated as success and the ability is simply requested again. -1113
					// and -1114 re-login first, and the request is repeated only if the login
					// returned 0.
					while(tmpResult.getResult() == -1113 || tmpResult.getResult() == -1114 || 
							tmpResult.getResult() == -1117){
						if(tmpResult.getResult() == -1117){
							tmpResult.setResult(0);
							
						}else{
							tmpResult.setResult(ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext())));
						}
						if(tmpResult.getResult() == 0){
							tmpResult = ValtaBexApplication.mCamCtrlClient.RequestDeviceAbility(((DeviceDiscriptor)tmpList.get(i)).getDeviceId(), ValtaBexApplication.GetVersionCode()+"");

						}
					}
					
					if(tmpResult.getModel() != null && tmpResult.getModel().contains("MB20")){
						
						DeviceDetail d = new DeviceDetail();
	
							GetCameraInfo(((DeviceDiscriptor)tmpList.get(i)).getDeviceId(), d);
	
						
							// The three adds happen together with the increment, which keeps the
							// lists index-aligned and their length equal to numCarDevice.
							listGPSDev.add(((DeviceDiscriptor)tmpList.get(i)).getDeviceId());
							listGPSDevName.add(((DeviceDiscriptor)tmpList.get(i)).getDeviceName());
							listGPSCarNum.add(d.getDevDiscriptor());
						
							numCarDevice++;
						
					}
					
				}catch(Exception e){

				}
				
				}
	
				// The posted list holds every device on the account, not only the car devices.
				l.addAll(tmpList);
				
				}
				}
				
				msg.what = MY_MESSAGE_GET_DEV_LIST_RESULT;
				if(isFirst == 1){
					msg.what = MY_MESSAGE_GET_DEV_LIST_RESULT_FIRST;
				}
	
				msg.arg1 = retValue;
	
				msg.obj = l;
				handler.sendMessage(msg);
	
		
		}
	});
	workThread.start();


}

/**
 * Only the video request code is handled. The live connection is dropped at once, and the spinner
 * is kept until the video screen signals it has cleaned up.
 */
@Override  
protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	super.onActivityResult(requestCode, resultCode, data);

	
	switch(requestCode){
	case MY_REQUEST_CODE_CONNECT_CAMERA:

		
		ValtaBexApplication.MyLog("mlog","myu","MY_REQUEST_CODE_CONNECT_CAMERA "+mNVSConnection);
		if(mNVSConnection != null){
			mNVSConnection.DisConnect();

		}
		mNVSConnectionConnecting = null;

		
		Thread workThread = new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	// Wait up to 5 seconds for the video screen to clean up
		    	for(int count = 50;count > 0;count--){
		    		
        			ValtaBexApplication.MyLog("mlog","myu","VideoForMap isClear "+VideoForMap.isClear +" "+count);
        			if(VideoForMap.isClear != 0)
        				break;
        			try{Thread.sleep(100);}catch(Exception e){}
		    	}
				
				// Runs on the UI thread whether the wait succeeded or timed out. It skips the UI
				// update if the activity is already finishing.
				runOnUiThread(new Runnable(){  
					public void run() {
						if(!isFinishing()){
							ValtaBexApplication.MyLog("mlog","myu","VideoForMap isClear "+VideoForMap.isClear +"isProgress false");
							isProgress = false;
							setUIToWait(false);
						}
					}
				});
					
		    }
		});
		workThread.start();


	

		break;

	}
}

/**
 * Sends an SOS command for deviceID under a spinner. The handler clears the spinner and shows an
 * error dialog for any nonzero result.
 */
public void OnClickSOS(View view) {
	isProgress = true;
	setUIToWait(true);

	Thread workThread = new Thread(new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			requestSeq++;
			msg.arg2 = requestSeq; 
			msg.what = MY_MSG_BUTTON_SOS;
			int retValue = ValtaBexApplication.myLockClient.RequestSOSButton(deviceID, 13107, "");
				msg.arg1 = retValue;
				msg.obj = null;
				handler.sendMessage(msg); 
		}
	});
	workThread.start();

}




/**
 * Has an empty body, so clicks on it do nothing.
 */
public  void OnClickSOSList(View view) {
}
	
/**
 * Opens the edit screen with the same four extras as OnClickTrace.
 */
public  void OnClickEdit(View view) {
	Intent intent = null;
	intent = new Intent(this, AccountCarEdit.class);
	Bundle bundle = new Bundle();
	bundle.putString("deviceID", deviceID);
	bundle.putString("account", account);
	bundle.putString("password", password);
	bundle.putString("deviceName", deviceName);
	
	intent.putExtras(bundle);
	startActivity(intent);
	
}


/**
 * Set on the main thread by a successful camera-info result. It is read by OnClickTrace.
 */
public DeviceDetail tmpDeviceDetail = null;

/**
 * Created with the no-argument constructor on the thread that builds the activity, so messages are
 * handled on the main looper. That makes it the one place where worker results reach the views.
 */
final private Handler handler = new Handler(){
	public void handleMessage(android.os.Message msg){
		ValtaBexApplication.MyLog("mlog","myu","account car handleMessage " + msg.what +" " + msg.arg2+" "+requestSeq+" "+msg.arg1);
		ValtaBexApplication.MyLog("mlog","myu","account car handleMessage isFinishing" + isFinishing());
		// Returning here also stops the 60-second refresh chain, because the refresh message is
		// not rescheduled.
		if(isFinishing())
			return;
		
		switch(msg.what){

		case MY_MSG_GPS_HISTORY_LOG_TODAY:
			ValtaBexApplication.MyLog("mlog","myu","MY_MSG_GPS_HISTORY_LOG_TODAY " + msg.arg1+" " + msg.obj);
			if(msg.arg1 == 0){
				ArrayList<MyGPSLocation> tmpResultList = (ArrayList<MyGPSLocation>) msg.obj;
				if(tmpResultList != null){
					//distanceInKM
					float distanceInMeterAll = 0;
					// Sums the straight-line distance between consecutive points. For points 400 m
					// then 700 m apart the total is 1,100 m, giving 1.1 km, which is shown as "1"
					// after truncation.
					if(tmpResultList.size()>0){
						Location loc1 = new Location("");  
						Location loc2 = new Location("");  
						loc1.setLatitude(tmpResultList.get(0).latitude);  
						loc1.setLongitude(tmpResultList.get(0).longitude);  
						for(int count = 1;count < tmpResultList.size();count++){
							loc2.setLatitude(tmpResultList.get(count).latitude);  
							loc2.setLongitude(tmpResultList.get(count).longitude);  
							float distanceInMeters = loc1.distanceTo(loc2);  
							distanceInMeterAll = distanceInMeterAll + distanceInMeters;
							loc1.setLatitude(tmpResultList.get(count).latitude);  
							loc1.setLongitude(tmpResultList.get(count).longitude);  
							
						}
					}
					float distanceInKM = distanceInMeterAll/1000;
					DecimalFormat df = new DecimalFormat(".##");
					// The cast truncates toward zero, so anything under 1 km shows "0" and an
					// empty track shows "0" too.
					int distanceInKM_i = (int)distanceInKM;
					
					textKMToday.setText(""+distanceInKM_i);
				}
			}
			
			break;
		case MY_MSG_GPS_HISTORY_LOG_YESTERDAY:
			ValtaBexApplication.MyLog("mlog","myu","MY_MSG_GPS_HISTORY_LOG_YESTERDAY " + msg.arg1+" " + msg.obj);
			if(msg.arg1 == 0){
				ArrayList<MyGPSLocation> tmpResultList = (ArrayList<MyGPSLocation>) msg.obj;
				if(tmpResultList != null){
					//distanceInKM
					int onRoadTime = 0;
					float distanceInMeterAll = 0;
					if(tmpResultList.size()>0){
						Location loc1 = new Location("");  
						Location loc2 = new Location("");  
						loc1.setLatitude(tmpResultList.get(0).latitude);  
						loc1.setLongitude(tmpResultList.get(0).longitude);  
						for(int count = 1;count < tmpResultList.size();count++){
							// each GPS point counts as 30 seconds on the road
							onRoadTime = onRoadTime + 30;
							loc2.setLatitude(tmpResultList.get(count).latitude);  
							loc2.setLongitude(tmpResultList.get(count).longitude);  
							float distanceInMeters = loc1.distanceTo(loc2);  
							distanceInMeterAll = distanceInMeterAll + distanceInMeters;
							loc1.setLatitude(tmpResultList.get(count).latitude);  
							loc1.setLongitude(tmpResultList.get(count).longitude);  
							
						}
					}
					float distanceInKM = distanceInMeterAll/1000;
					DecimalFormat df = new DecimalFormat(".##");
					int distanceInKM_i = (int)distanceInKM;
					
					textKMYesterday.setText(""+distanceInKM_i);

					//textOnRoad

					int second = onRoadTime%60;
					int minute = (onRoadTime/60)%60;
					int hour = onRoadTime/60/60;
					String stringOnRoad = ""+hour+":"+minute+":"+second;
					
					textOnRoad.setText(stringOnRoad);
				}
			}
			
			break;

		
		// Clears the spinner first. A nonzero code is shown through ERROR_CODE.CodeMessage in a
		// non-cancelable dialog, and success shows nothing.
		case MY_MSG_BUTTON_SOS:
			isProgress = false;
			setUIToWait(false);
			if(msg.arg1 == 0){
				
			}
			else{
				Dialog dialogView = new Dialog(AccountCarHomeActivity.this, 
	             android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);  
				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);  
				dialogView.setContentView(R.layout.account_dialog);  
				dialogView.setCancelable(false);
				TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			
				Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
				buttonCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogView.dismiss();
					}
				});
				
				textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
				dialogView.show();
			}
			
			break;
		// Refreshes today's distance, then queues the next refresh 60 s later, which keeps a
		// one-minute cycle going while the activity is alive.
		case MY_MESSAGE_UPDATE_TODAY_STATUS:
			ValtaBexApplication.MyLog("mlog","myu","MY_MESSAGE_UPDATE_TODAY_STATUS");
			UpdateTodayStatus();
			handler.sendEmptyMessageDelayed(MY_MESSAGE_UPDATE_TODAY_STATUS, 60000);
			break;
		// On success, stores the detail and appends its descriptor to the name. Either way,
		// loading continues with GetDevList(1).
		case MY_MESSAGE_GET_CAMERA_IFNO_RESULT:
			if(msg.arg1 == 0){
				DeviceDetail tmpDetail = (DeviceDetail) msg.obj;
				tmpDeviceDetail = tmpDetail;
				
				// Skips the suffix when the descriptor is null or is the literal string "null".
				if(tmpDeviceDetail != null && tmpDeviceDetail.getDevDiscriptor() != null && !tmpDeviceDetail.getDevDiscriptor().equals("null")){
					TextView textName = (TextView) findViewById(R.id.textView177);
					
					textName.setText(deviceName+"("+tmpDeviceDetail.getDevDiscriptor()+")");
		
				}
				
			}
			
			GetDevList(1);
			break;

		// On success: shows the selector when more than one car device was found, clears the
		// spinner, rebuilds myDevList from the posted descriptors, picks currentDeviceInfo and
		// sets devListReady. On failure: falls through to the error dialog below.
		case MY_MESSAGE_GET_DEV_LIST_RESULT_FIRST:
			if(msg.arg1 == 0){
				ValtaBexApplication.MyLog("mlog","myu","MY_MESSAGE_GET_DEV_LIST_RESULT_FIRST numCarDevice "+numCarDevice);
				if(numCarDevice > 1){
					layoutSelectDevice.setVisibility(View.VISIBLE);
					imageSelectDevice.setVisibility(View.VISIBLE);
				}
			
			if(MY_MESSAGE_GET_DEV_LIST_RESULT == msg.what){
				isProgress = false;
				setUIToWait(false);
			}
			
			if(MY_MESSAGE_GET_DEV_LIST_RESULT_FIRST == msg.what){
				isProgress = false;
				setUIToWait(false);
			}
			ArrayList<DeviceDiscriptor> l = (ArrayList<DeviceDiscriptor>) msg.obj;
			myDevList.clear();
		
			if(MY_MESSAGE_GET_DEV_LIST_RESULT_FIRST == msg.what){
				if(l.size() == 0){
					isProgress = false;
					setUIToWait(false);
				}
			}
			if(l.size()>0){
				for(int i=0;i<l.size();i++){
					AccountCameraInfo tmpCam = new AccountCameraInfo();
					DeviceDiscriptor tmpDev = l.get(i);
					// The connect key is copied into a new array byte by byte, so each entry owns
					// its own key.
					byte[] tmpKey = tmpDev.getDirectConnectKey2();
					ValtaBexApplication.MyLog("e", "myu", "tmpKey.length "+tmpKey.length);
					tmpCam.directKey = new byte[tmpKey.length];
					for(int j=0;j<tmpKey.length;j++){
						tmpCam.directKey[j] = tmpKey[j];
						ValtaBexApplication.MyLog("e", "myu", "getDirectConnectKey2 "+j);
					}
					tmpCam.nvsID = Integer.valueOf(tmpDev.getDeviceNVSId());
					tmpCam.isPasswordChanged = null;
					tmpCam.sn = tmpDev.getDeviceSn();
					tmpCam.id = tmpDev.getDeviceId();
					tmpCam.name = tmpDev.getDeviceName();
					tmpCam.localIP = tmpDev.getLocalip();
					tmpCam.latitude = tmpDev.getLatitude();
					tmpCam.longitude = tmpDev.getLongitude();
					ValtaBexApplication.MyLog("e", "myu", "tmpCam.latitude, tmpCam.longitude: "+tmpCam.latitude+" "+tmpCam.longitude);
					ValtaBexApplication.MyLog("e", "myu", "tmpDev.getLocalip() "+tmpDev.getLocalip());
					// Online devices get status 1 and offline ones status 0. OnClickCall allows
					// video only for status 1.
					if(tmpDev.isDeviceOnline() == true){
						tmpCam.status = 1;
					}else{
						tmpCam.status = 0;
					}
					tmpCam.type = tmpDev.getOp_type();
					tmpCam.adminPassword = tmpDev.getDeviceAdminPass();
					tmpCam.nvsAddress = tmpDev.getDeviceNVSAddr();
					tmpCam.sharingUser = "";
					tmpCam.alarmRegistered = -1;
					tmpCam.lastAccessTime = tmpDev.getOwnerLastAccessTime();
					// Shared devices get a "from … share" label. It uses the sharer's user name
					// when that is non-empty, otherwise the sharer's user id.
					if(tmpDev.getShareSourceUser() != null){
						tmpCam.sharingUser = getString(R.string.my_from)+" "+tmpDev.getShareSourceUser().getUser_id()+getString(R.string.my_share_of);
						if(tmpDev.getShareSourceUser().getUser_name() != null && tmpDev.getShareSourceUser().getUser_name().length()>0){
							tmpCam.sharingUser = getString(R.string.my_from)+" "+tmpDev.getShareSourceUser().getUser_name()+getString(R.string.my_share_of);
						}
					}
					
					ValtaBexApplication.MyLog("e", "myu", "tmpCam.sn "+tmpCam.sn);
					ValtaBexApplication.MyLog("e", "myu", "tmpCam.id "+tmpCam.id);
					ValtaBexApplication.MyLog("e", "myu", "tmpCam.name "+tmpCam.name);
					ValtaBexApplication.MyLog("e", "myu", "tmpCam.status "+tmpCam.status);
					ValtaBexApplication.MyLog("e", "myu", "tmpCam.type "+tmpCam.type);
					ValtaBexApplication.MyLog("e", "myu", "tmpCam.adminPassword "+(tmpCam.adminPassword != null ? "****" : "null"));
					ValtaBexApplication.MyLog("e", "myu", "tmpCam.nvsAddress "+tmpCam.nvsAddress);
					ValtaBexApplication.MyLog("e", "myu", "tmpCam.sharingUser "+tmpCam.sharingUser);
							
					myDevList.add(tmpCam);
				
					
					// online devices first, then by type
					Collections.sort(myDevList, new Comparator() {
						// Higher status sorts first, so online devices come before offline ones.
						// Ties are broken by ascending type. Sorting after every add keeps the
						// list ordered at each step.
						public int compare(Object o1, Object o2) {
							

							if(((AccountCameraInfo)o1).status > ((AccountCameraInfo)o2).status)
								return -1;
							else if(((AccountCameraInfo)o1).status < ((AccountCameraInfo)o2).status)
								return 1;

							if(((AccountCameraInfo)o1).type > ((AccountCameraInfo)o2).type)
								return 1;
							else if(((AccountCameraInfo)o1).type < ((AccountCameraInfo)o2).type)
								return -1;
							
							return 0;
						}
					});
					
				}

				if(MY_MESSAGE_GET_DEV_LIST_RESULT_FIRST == msg.what){
					//also select first device, must wait myDevList ready  
					currentDeviceInfo = myDevList.get(0);
					// The last entry whose id equals deviceID wins. If none matches, the first
					// sorted entry, an online one when any exists, stays selected.
					for(int i=0;i<myDevList.size();i++){
						if(deviceID.equals(myDevList.get(i).id)){
							currentDeviceInfo = myDevList.get(i);
						}
					}
					ValtaBexApplication.MyLog("mlog","myu","currentDeviceInfo deviceID cmp"+currentDeviceInfo.id+" "+deviceID);
				}

			}
			// Set only on the success path. It unlocks OnClickCall and OnClickSelectDevice.
			devListReady = 1;

			ValtaBexApplication.MyLog("mlog","myu","devListReady = 1");
				
			break;
			}
			
			// Error path for a failed list request: clears the spinner and shows the code's
			// message in a non-cancelable dialog.
			if(MY_MESSAGE_GET_DEV_LIST_RESULT == msg.what){
				isProgress = false;
				setUIToWait(false);
			
			}
			if(MY_MESSAGE_GET_DEV_LIST_RESULT_FIRST == msg.what){
				isProgress = false;
				setUIToWait(false);
				}
			final Dialog dialogView = new Dialog(AccountCarHomeActivity.this, 
		             android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);  
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);  
					dialogView.setContentView(R.layout.account_dialog);  
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
				
					Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
					dialogView.show();
			
			break;
		
		}
	}
};

ArrayList<AccountCameraInfo> myDevList = new ArrayList<AccountCameraInfo>();



/**
 * Runs on the calling thread and is called only from worker threads in this class. It fills d with
 * the device detail and returns the last code, re-logging and retrying while -113 or -114 comes
 * back. 0 means d is filled.
 */
int GetCameraInfo(String cameraID, DeviceDetail d){
	ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());

	int retValue = ValtaBexApplication.mUserSysClient.RequestDeviceDetail(cameraID, d); 
	while(retValue == -113 || retValue == -114){ 
		ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
				retValue = ValtaBexApplication.mUserSysClient.RequestUserLogin2(
						account
						, password
						, ValtaBexApplication.getLocaldeviceId(getApplicationContext())
						, SystemParameterUtil.getCountry(getApplicationContext())
						).getResult();


				if(retValue == 0){
				retValue = ValtaBexApplication.mUserSysClient.RequestDeviceDetail(cameraID, d); 
			}

	}
	return retValue;
}

/**
 * Works only after the list is ready and while the selector icon is visible, which the first list
 * result allows when there is more than one car device.
 */
public  void OnClickSelectDevice(View view) {
	ValtaBexApplication.MyLog("mlog","myu","OnClickSelectDevice devListReady "+ devListReady);
	if(devListReady == 0){
		

	}else{
		if(imageSelectDevice.getVisibility()!=View.GONE)
		{
			// Each label reads "name(descriptor)" and is built from the first numCarDevice entries
			// of the aligned lists.
			listGPSDevForSelect = new String[numCarDevice];
			for(int i = 0;i<numCarDevice;i++){
				listGPSDevForSelect[i] = listGPSDevName.get(i)+"("+listGPSCarNum.get(i)+")";
				
			}
			new AlertDialog.Builder(this)
			.setTitle("")
			.setIcon(R.drawable.ic_launcher)
			.setItems(listGPSDevForSelect, new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int which) {
				  ValtaBexApplication.MyLog("i","myu","i"+which);
				  // Choosing an entry replaces the static device id and name, then ShowDevice
				  // reloads the detail, GPS histories and device list for that device.
				  AccountCarHomeActivity.cameraIDtoShow = listGPSDev.get(which);
				  AccountCarHomeActivity.cameraName = listGPSDevName.get(which);
				  
				  ShowDevice();
			  }
			})
			.show();
		}
		
	}
}
}
