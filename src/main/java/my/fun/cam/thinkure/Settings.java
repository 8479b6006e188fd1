/*
 * Runs the camera settings menu: each entry asks the connected camera for its current
 * configuration, opens an editor screen with the reply, and sends the edited result back. Work is
 * split over two handlers. mEventHandler runs on its own HandlerThread and handles requests,
 * driver replies and apply steps, while mHandler runs on the main thread and only drives the
 * waiting dialog. A click posts a MSG_GET_* message, and the driver's reply (207, 226, 227, 231)
 * reaches mEventHandler because it is registered with the static settingsCameraDriver.
 * onActivityResult turns editor results into MSG_SET_* messages, and the back key unregisters the
 * handler.
 */
package my.fun.cam.thinkure;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.ValtaBex.Core.AlarmConfigure;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.VideoSettings;
import com.ValtaBex.Core.WifiConfigure;

public class Settings extends PreferenceActivity {
    /**
     * Shared static driver. onCreate registers mEventHandler on it and the back key removes it, so
     * it must be non-null for the whole life of this screen.
     */
    public static CameraDriver settingsCameraDriver;
    AlarmConfigure mAlarmConfigure;
    WifiConfigure mWIFIConfigure;
    /**
     * Holds the video settings last read from the driver, which the editor's result overwrites
     * before MSG_SET_VIDEO_SETTING sends them.
     */
    VideoSettings mVideoSettings = new VideoSettings();
    /**
     * Raw reply payloads from the driver, passed unchanged to the editor screens as byte-array
     * extras.
     */
    byte[] m3GStatusByte;
    byte[] mAlarmConfigByte;
    byte[] mWIFIConfigByte;
    private NotificationManager mNotificationManager;
    CameraMsgHandler mEventHandler;
   	HandlerThread mHandlerThread;
    /**
     * True while the WIFI editor is open, so later WIFI replies do not open a second copy of it.
     */
    boolean isToWIFISettings = false;
    Bundle bundle;
    Functions functions;

    /**
     * The video and date-time cases act only on result code 1. The WIFI editor uses 10000 instead,
     * and the alarm case ignores the code.
     */
    private final int RESULT_CHANGED = 1;
    private final int REQUEST_TO_VIDEOSETTING = 10;
    private final int REQUEST_TO_DATAANDTIME = 11;
    private final int REQUEST_TO_FLOWMETER = 12;
    private final int REQUEST_TO_ALARMSETTING = 13;
    private final int REQUEST_TO_WIFISETTING = 14;
    /**
     * Main-thread codes handled by mHandler, kept distinct from the event-handler codes below and
     * from the driver's reply codes.
     */
    private final int MSG_WAITTING_DLG_SHOW = 1000;
    private final int MSG_WAITTING_DLG_HIDE = 1001;
    private final int MSG_WAITTING_ANIM_SHOW = 1002; 
	
	private final int MSG_GETTING_VIDEO_TEXTTING = 1020;
	private final int MSG_GETTING_3GFLOW_TEXTTING = 1021;
	private final int MSG_GETTING_ALARM_TEXT = 1022;
	private final int MSG_GETTING_WIFI_TEXT = 1023;
	/**
	 * Apply codes, posted from onActivityResult to mEventHandler.
	 */
	private final int MSG_SET_VIDEO_SETTING = 1030;
	private final int MSG_SET_DATETIME_SETTING = 1031;
	private final int MSG_SET_ALARM_SETTING = 1032;
	private final int MSG_SET_WIFI_SETTING = 1033;

    /**
     * Request codes, posted by preference clicks and, for WIFI, by onLooperPrepared.
     */
    private final int MSG_GET_VIDEO_SETTINGS = 2001;
    private final int MSG_GET_3GFLOW_SETTINGS = 2002;
    private final int MSG_GET_ALARM_SETTINGS = 2003;
    private final int MSG_GET_WIFI_SETTINGS = 2004;
    private DialogUtil dlgUtil;
    
    /**
     * Static database handles used by MSG_SET_VIDEO_SETTING and keyed by currentconnCamID. They
     * stay null unless assigned, so they must be set before a video change is applied.
     */
    public static dbHelper SQLHelper=null;
	public static SQLiteDatabase db = null;
	public static String currentconnCamID = "";

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ValtaBexApplication.MyLog("e","myu","handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
        if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1)//reflesh current activity
        {
        	ValtaBexApplication.MyLog("e","myu","handleUncaughtException xxx set to 0");
    		// The flag is reset before finish(), so only this one launch is skipped.
    		SystemParameterUtil.setSendLog(getApplicationContext(), 0);
    		finish();
        }
        else
        {
        	addPreferencesFromResource(R.xml.settings);

        	// create a thread for receiving messages sent to me
        	mHandlerThread = new HandlerThread("Message Handler Thread") 
        	{
        		protected void onLooperPrepared() {
        			Looper looper = getLooper();
        			ValtaBexApplication.MyLog("i", "", "Draco======");
        			if ( looper != null ) 
        			{
        				mEventHandler = new CameraMsgHandler(looper);
        				// When isSSIDConnect is set, the screen asks for the WIFI configuration at
        				// once, so the WIFI editor opens without a click.
        				if(Video_UI.isSSIDConnect == true)
        				{
        					mEventHandler.sendEmptyMessage(MSG_GET_WIFI_SETTINGS);
        				}
        			} 
        			else 
        			{
        				ValtaBexApplication.MyLog("d", "test_map", "Draco=======Looper is null");
        			}
        			// Registering with the driver is what routes its replies to mEventHandler.
        			// Clicks handled before this callback runs would find mEventHandler still
        			// null.
        			settingsCameraDriver.AddMessageHandle(mEventHandler);
        			ValtaBexApplication.MyLog("d", "test_map", "Looper is ok");
        		}
        	};
        	mHandlerThread.start();
        	dlgUtil = new DialogUtil(Settings.this, null);


        	Preference videoSettings = (Preference)findPreference("videoSettings");
        	// Each entry gets its own row layout in place of the default preference row.
        	videoSettings.setLayoutResource(R.layout.setting_video_settings);

        	Preference alarmSettings = (Preference)findPreference("alarmSettings");
        	alarmSettings.setLayoutResource(R.layout.setting_alarm2);

        	Preference WifiSettings = (Preference)findPreference("wifiSettings");
        	WifiSettings.setLayoutResource(R.layout.setting_wifi);

        	videoSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        		public boolean onPreferenceClick(Preference preference) {
        			// A click only posts a request, and the editor opens later when the driver's
        			// reply reaches CameraMsgHandler. Returning false leaves the default click
        			// handling in place.
        			mEventHandler.sendEmptyMessage(MSG_GET_VIDEO_SETTINGS);
        			return false;
        		}
        	});

        	alarmSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
        		public boolean onPreferenceClick(Preference preference) {
        			mEventHandler.sendEmptyMessage(MSG_GET_ALARM_SETTINGS);
        			return false;
        		}
        	});
        	WifiSettings.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
        		public boolean onPreferenceClick(Preference preference) {
        			mEventHandler.sendEmptyMessage(MSG_GET_WIFI_SETTINGS);
        			return false;
        		}
        	});
        }
    }

    /**
     * Created on the main thread, so dialog updates happen there, and messages are dropped once
     * the activity is finishing.
     */
    private Handler mHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		ValtaBexApplication.MyLog("e","myu","settings2 handleMessage isFinishing"+isFinishing());
    		if (!isFinishing())
    		{
	    		switch(msg.what) {
	    		case MSG_WAITTING_DLG_SHOW :
	    			dlgUtil.showWaittingDlg();
	    			// The animation is queued as a separate message so it starts only after the
	    			// dialog is shown.
	    			mHandler.sendEmptyMessage(MSG_WAITTING_ANIM_SHOW);
	    			break;
	    		case MSG_WAITTING_DLG_HIDE :
	    			dlgUtil.hideWaittingDlg();
	    			break;
	    		case MSG_WAITTING_ANIM_SHOW :
	    			dlgUtil.startWaiteAnim();
	    			break;
	    		case MSG_GETTING_VIDEO_TEXTTING :
					dlgUtil.setWaittingText(getText(R.string.getting_video_setting).toString());
					break;
	    		case MSG_GETTING_3GFLOW_TEXTTING :
	    			dlgUtil.setWaittingText(getText(R.string.getting_3gflow_setting).toString());
					break;
	    		case MSG_GETTING_ALARM_TEXT :
					dlgUtil.setWaittingText(getText(R.string.getting_alarm_setting).toString());
					break;
	    		case MSG_GETTING_WIFI_TEXT :
					dlgUtil.setWaittingText(getText(R.string.getting_wifi_setting).toString());
					break;
	    		}
    		}
    	}
    };

    /**
     * The video reply's payload is not used. The values are read from the driver with
     * GetVideoSettings and passed as five int extras.
     */
    private void jumpToVideoSettingActivity() {
    	mHandler.sendEmptyMessage(MSG_WAITTING_DLG_HIDE);
		mVideoSettings = settingsCameraDriver.GetVideoSettings();
    	Intent intent = new Intent(this, VideoSettingQuality.class);
    	    Bundle bundle = new Bundle();
    	    bundle.putInt("mBitRate",mVideoSettings.mBitRate);
    	    bundle.putInt("mFrameRate",mVideoSettings.mFrameRate);
    	    bundle.putInt("mResHeight",mVideoSettings.mResHeight);
    	    bundle.putInt("mResWidth",mVideoSettings.mResWidth);
    	    bundle.putInt("mDynamicAdjust",mVideoSettings.mDynamicAdjust);
    	    intent.putExtras(bundle);
    	    startActivityForResult(intent, REQUEST_TO_VIDEOSETTING);
    }
    private void jumpToFlowmeter3GActivity() {
	   	 // Each jump hides the waiting dialog before starting its editor, and the request code
	   	 // selects the branch in onActivityResult.
	   	 mHandler.sendEmptyMessage(MSG_WAITTING_DLG_HIDE);
    	 Intent intent = new Intent(this, Flowmeter3GActivity.class);
    	 Bundle bundle = new Bundle();
    	 bundle.putByteArray("3GStatusByte",m3GStatusByte);
		 intent.putExtras(bundle);
		 startActivityForResult(intent, REQUEST_TO_FLOWMETER);
    }
    private void jumpToDateTimeSettingActivity() {
   	 	mHandler.sendEmptyMessage(MSG_WAITTING_DLG_HIDE);
   	 	startActivityForResult(new Intent(this, DateTimeSettingActivity.class), REQUEST_TO_DATAANDTIME);
    }
    private void jumpToAlarmSettingActivity() {
        mHandler.sendEmptyMessage(MSG_WAITTING_DLG_HIDE);
        Intent intent = new Intent(this,AlarmConfigurations.class);
        Bundle bundle = new Bundle();
        bundle.putByteArray("AlarmConfigByte",mAlarmConfigByte);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_TO_ALARMSETTING);
    }
    private void jumpToWIFISettingActivity() {
        mHandler.sendEmptyMessage(MSG_WAITTING_DLG_HIDE);
        Intent intent = new Intent(this,WIFIConfigurations.class);
        Bundle bundle = new Bundle();
        bundle.putByteArray("WIFIConfigByte",mWIFIConfigByte);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_TO_WIFISETTING);
        // Set after the editor is started and cleared again in onActivityResult.
        isToWIFISettings = true;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	ValtaBexApplication.MyLog("i", "", "Neo: onActivityResult: " + resultCode);
    	switch(requestCode){
    	case REQUEST_TO_VIDEOSETTING :
    		// Only result code 1 copies the five values back. Any other code leaves mVideoSettings
    		// as read from the driver and sends nothing.
    		if (resultCode == RESULT_CHANGED) 
    		{
    			mVideoSettings.mBitRate = data.getExtras().getInt("mBitRate");
    			mVideoSettings.mFrameRate = data.getExtras().getInt("mFrameRate");
    			mVideoSettings.mResHeight = data.getExtras().getInt("mResHeight");
    			mVideoSettings.mResWidth = data.getExtras().getInt("mResWidth");
    			mVideoSettings.mDynamicAdjust = data.getExtras().getInt("mDynamicAdjust");
    			mEventHandler.sendEmptyMessage(MSG_SET_VIDEO_SETTING);
            }
    		break;
    	case REQUEST_TO_DATAANDTIME :
    		ValtaBexApplication.MyLog("i", "dt", "datetime" + resultCode);
    		if (resultCode == RESULT_CHANGED) 
    		{
    			int synLocalTime = data.getExtras().getInt("synLocalTime");
    			// The time is synced only when the editor returns synLocalTime 1, and the time
    			// sent is the phone's clock at the moment the message is handled.
    			if (synLocalTime==1)
    			{
    				mEventHandler.sendEmptyMessage(MSG_SET_DATETIME_SETTING);
    			}
    		}
    		break;
    	case REQUEST_TO_FLOWMETER :
    		
    		break;
    	case REQUEST_TO_ALARMSETTING:
            // No result code is checked here, so whatever configuration the editor returns is sent
            // to the camera.
            mAlarmConfigure= (AlarmConfigure)data.getExtras().getParcelable("AlarmConfigure");
                mEventHandler.sendEmptyMessage(MSG_SET_ALARM_SETTING);
    		break;
    	case REQUEST_TO_WIFISETTING:
    		// Cleared first so that a later WIFI reply can open the editor again.
    		isToWIFISettings = false;
    		// 10000 means a WIFI change was applied. Otherwise, in SSID-connect mode, this
    		// settings screen closes together with the editor.
    		if(resultCode == 10000)
    		{
    			ValtaBexApplication.MyLog("i", "", "Neo:REQUEST_TO_WIFISETTING 10000");	
    			mWIFIConfigure = (WifiConfigure)data.getExtras().getParcelable("WIFIConfigure");
    			mEventHandler.sendEmptyMessage(MSG_SET_WIFI_SETTING);
    		}
    		else if(Video_UI.isSSIDConnect)
    		{
    			finish();
    		}
    		break;
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) 
        {
        	// Unregistering before finish stops the driver from delivering replies to the handler
        	// of a closed screen.
        	settingsCameraDriver.RemoveMessageHandle(mEventHandler);
        	finish();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    public void onStart()
    {
		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Clears notification 22222 when the screen returns to the foreground.
		mNotificationManager.cancel(22222);
		super.onStart();
    }
	@Override
	public void onPause()
	{
		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		// Reads the top activity of the most recent task, and expects at least one running task.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        boolean isSystemActivty = ValtaBexApplication.isSystemActivtiy(cn);
        if (!isSystemActivty)
        {
			// 1. Create a notification
			Notification notification = new Notification(R.drawable.icon72, getText(R.string.app_name),
					System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_SOUND;
			// 2. Set the call of the notification to an Intent
			Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
			NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			//set which class
			if("RalnoRia".equals("AlarmSecur")||"RalnoRia".equals("CloudAlarmCam"))
			{ 
				NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			}
			else
			{
				NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			}
			NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, NotifyIntent, PendingIntent.FLAG_IMMUTABLE);
			ValtaBexApplication.notifyInBackground(notification, pendingIntent);
        }
		super.onPause();
	}
    //=========================================================================
    //* Description: Handler of incoming messages from CameraDriver.
  	//=========================================================================
    class CameraMsgHandler extends Handler implements Runnable{
		/**
		 * Bound to the HandlerThread's Looper, so driver calls and database writes run on that
		 * thread.
		 */
		public CameraMsgHandler(Looper looper) {
			super(looper);
		}

		public void run() {
	
		}

		@Override
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("e","myu","settings handleMessage isFinishing"+isFinishing());
    		// Messages that arrive after finishing has begun are ignored.
    		if (!isFinishing())
    		{
    			switch(msg.what) {
    			case 207: // video settings response
    				ValtaBexApplication.MyLog("i","", "Neo: video setting response");
    				jumpToVideoSettingActivity();
    				break;
    			case 226: // wifi configuration response
    				ValtaBexApplication.MyLog("i", "", "Neo:In Settings, VIF_MSG_NVD_WIFI_CONFIG");	
    				// A WIFI reply that arrives while the editor is open is ignored and not
    				// stored.
    				if(!isToWIFISettings)
    				{
    					ValtaBexApplication.MyLog("i", "", "Neo:In Settings, VIF_MSG_NVD_WIFI_CONFIG, Step Into");	
	    				mWIFIConfigByte = (byte[])msg.obj;
	    				jumpToWIFISettingActivity();
    				}
    				break;
    			case 227: // alarm configuration response
    				mAlarmConfigByte = (byte[])msg.obj;
    				jumpToAlarmSettingActivity();
    				break;
    			case 231: // 3G status response
    				m3GStatusByte = (byte[])msg.obj;    				
    				jumpToFlowmeter3GActivity();
    				break;
    			case MSG_SET_VIDEO_SETTING :
    				// store the chosen video quality for this camera, then apply it
    				boolean isexist = Settings.SQLHelper.hasVideoQualityCamID(Settings.db,currentconnCamID);
    				if(isexist)
    				{
    					Settings.SQLHelper.deleteVideoQuality(Settings.db,currentconnCamID);
    				}
    				String rp;
    				// The label depends on height alone: 240 gives QVGA, 480 gives VGA/D1, and any
    				// other height, such as 720 or 1080, is stored as 720P.
    				if(mVideoSettings.mResHeight == 240)
    				{
    					rp = "QVGA";
    				}
    				else if(mVideoSettings.mResHeight == 480)
    				{
    					rp = "VGA/D1";
    				}
    				else 
    				{
    					rp = "720P";
    				}
    				int Framerate;
    				int Bitrate;
    				Framerate = mVideoSettings.mFrameRate;
    				Bitrate = mVideoSettings.mBitRate;
    				
    				Settings.SQLHelper.insertVideoQuality(Settings.db,currentconnCamID,Bitrate,Framerate,mVideoSettings.mDynamicAdjust,rp);
    				// The database is written before the driver call, so the stored values do not
    				// depend on SetVideoSettings' return code, which is only logged.
    				int tt = settingsCameraDriver.SetVideoSettings(mVideoSettings);
    				ValtaBexApplication.MyLog("i","", "SetVideoSettings :" + tt);
    				break;
    			case MSG_SET_DATETIME_SETTING :
    				settingsCameraDriver.SynLocalTime(System.currentTimeMillis());
    				break;
    			case MSG_SET_ALARM_SETTING :
    				ValtaBexApplication.MyLog("e","myu","motion detection: "+mAlarmConfigure.MotionDetectEnable);
					settingsCameraDriver.SetAlarmConfigure(mAlarmConfigure);
					break;
    			case MSG_SET_WIFI_SETTING :
    				settingsCameraDriver.SetWifiConfig(mWIFIConfigure);
    				// In SSID-connect mode the screen closes right after the WIFI configuration is
    				// sent.
    				if(Video_UI.isSSIDConnect)
    				{
    					finish();
    				}
    				break;
    				
    			case MSG_GET_VIDEO_SETTINGS :
    				// The text message is queued ahead of the show message on the same main-thread
    				// queue, so the dialog appears with the right text. The reply to the driver
    				// request later hides the dialog through the jump methods.
    				mHandler.sendEmptyMessage(MSG_GETTING_VIDEO_TEXTTING);
    		        mHandler.sendEmptyMessage(MSG_WAITTING_DLG_SHOW);
    				settingsCameraDriver.RequestVideoSettings();
    				break;
    			case MSG_GET_3GFLOW_SETTINGS :
    				mHandler.sendEmptyMessage(MSG_GETTING_3GFLOW_TEXTTING);
    		        mHandler.sendEmptyMessage(MSG_WAITTING_DLG_SHOW);
    				settingsCameraDriver.Get3GStatus();
    				break;
    			case MSG_GET_ALARM_SETTINGS :
    				mHandler.sendEmptyMessage(MSG_GETTING_ALARM_TEXT);
    		        mHandler.sendEmptyMessage(MSG_WAITTING_DLG_SHOW);
    				settingsCameraDriver.GetAlarmConfigure();
    				break;
    			case MSG_GET_WIFI_SETTINGS :
    				mHandler.sendEmptyMessage(MSG_GETTING_WIFI_TEXT);
    				mHandler.sendEmptyMessage(MSG_WAITTING_DLG_SHOW);
    				settingsCameraDriver.GetWifiConfig();
    				break;
    			}
    		}
		}

	}
}
