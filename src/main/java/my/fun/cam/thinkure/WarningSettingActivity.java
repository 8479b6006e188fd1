/*
 * Settings screen for alarm warnings that, when the user backs out, brings the MQTT alarm service
 * and its server connection into line with the stored preferences. On the first Back press,
 * onKeyDown runs two steps in order. First startOrStopAlarmServer starts or stops the services
 * through starMessagePushService or stopMessagePushService. Then connectOrDisconAlarmCenter
 * records the wanted connect state in shared preferences and asks the service instance to connect
 * or disconnect. Binding uses the static connection held by AccountLoginActivity. onPause posts a
 * background notification and onStart cancels notification 22222.
 */
package my.fun.cam.thinkure;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;

import com.example.androidalarmtarget_account.MQTTService;
import com.example.androidalarmtarget_account.NotificationActivity;

import java.util.List;

public class WarningSettingActivity extends PreferenceActivity{
	
            private CheckBoxPreference inform_warning;
            private CheckBoxPreference warning_sound;
            private CheckBoxPreference warning_vibrate;
            private CheckBoxPreference start_service;
            
        	private MQTTMessageReceiver messageIntentReceiver;
            private StatusUpdateReceiver statusUpdateIntentReceiver;	
            
            /**
             * True only after doBindService got true from bindService and before doUnbindService
             * has released that binding.
             */
            private boolean mIsBound	= false;
            private NotificationManager mNotificationManager;
        	Context mContext = this;
        	/**
        	 * Read from the static once, when this activity object is built, so a service bound
        	 * later through AccountLoginActivity is not seen here; while this is null,
        	 * connectAlarmServer and disconnectAlarmServer only update preferences.
        	 */
        	private MQTTService mBoundService	= AccountLoginActivity.mBoundService;

        	// Removes any typed character that is not a digit or a dot
        	TextWatcher numberTW = new TextWatcher() {
        		// Position and text of the last single character inserted, saved by onTextChanged
        		// for afterTextChanged to check.
        		int location;
        		String n;

        		@Override
        		public void onTextChanged(CharSequence s, int start, int before, int count) {
        			// Only one-character insertions are recorded; pastes and deletions (count
        			// other than 1) leave n as it was, so they are not filtered here.
        			if (count == 1) {
        				n = s.toString().substring(start, start + 1);
        				location = start;
        			}
        		}

        		@Override
        		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        		}

        		@Override
        		public void afterTextChanged(Editable s) {
        			// For example, typing "a" at index 3 stores n as "a" and location as 3; "a"
        			// matches none of the allowed values, so the character from index 3 to 4 is
        			// deleted, while "7" or "." would be kept.
        			if (n != null && !n.equals("0") && !n.equals("1") && !n.equals("2") && !n.equals("3") && !n.equals("4")
        					&& !n.equals("5") && !n.equals("6") && !n.equals("7") && !n.equals("8") && !n.equals("9")
        					&& !n.equals(".")) {
        				// n is cleared before delete because deleting edits the text again and
        				// re-enters these callbacks; with n null, that nested pass removes nothing
        				// more.
        				n = null;
        				s.delete(location, location + 1);
        			}
        		}
        	};
        	
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                ValtaBexApplication.MyLog("e","myu","handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));  				
        		// A stored send-log flag of 1 is reset to 0 and the screen closes at once without
        		// loading preferences, so the checkbox fields stay null on that path.
        		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1)
        		{
        			ValtaBexApplication.MyLog("e","myu","handleUncaughtException xxx set to 0"); 
        			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
        			finish();
        		}
        		else
        		{
                    // The keys looked up below must exist in the warning_setting XML;
                    // findPreference returns null for a key it does not find.
                    addPreferencesFromResource(R.xml.warning_setting);
                    
                    inform_warning = (CheckBoxPreference)findPreference("inform_warning");
                    warning_sound = (CheckBoxPreference)findPreference("warning_sound");
                    warning_vibrate = (CheckBoxPreference)findPreference("warning_vibrate");    
                    start_service = (CheckBoxPreference)findPreference("start_alarm_center_service");  

        		}
            }
            
   		 @Override
	    public void onStart()  
			        {  
			 mNotificationManager = (NotificationManager) this
						.getSystemService(Context.NOTIFICATION_SERVICE); 
			 // Runs on every return of this screen to the front, clearing notification 22222
			 // whenever it is showing.
			 mNotificationManager.cancel(22222);
			        super.onStart();  

			        }
   		
	    @Override
	    public void onPause() {
			mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);        
			ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
			// Takes the top activity of the most recent task; the notification is posted only when
			// isSystemActivtiy does not recognise that activity.
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			if (!ValtaBexApplication.isSystemActivtiy(cn)) {
				CharSequence text = getText(R.string.app_name);

				// Set the icon, scrolling text and timestamp
				Notification notification = new Notification(R.drawable.icon72, text,
						System.currentTimeMillis());
				// The notification shows the app name as its ticker text and plays the default
				// sound; tapping it starts AccountLoginActivity as a launcher entry.
				notification.defaults = Notification.DEFAULT_SOUND;
				Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);   
				NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				
				if ("RalnoRia".equals("AlarmSecur") || "RalnoRia".equals("CloudAlarmCam"))
				{
					NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
				}
				else
				{
					NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
				}
				// NEW_TASK is needed because the intent is fired from a PendingIntent, outside any
				// existing activity task.
				NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// FLAG_IMMUTABLE stops the intent from being changed after it is handed to the
				// notification; recent Android versions require every PendingIntent to declare its
				// mutability.
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, NotifyIntent, PendingIntent.FLAG_IMMUTABLE);
				ValtaBexApplication.notifyInBackground(notification, contentIntent);
			}
    		super.onPause();
    }
    
    /**
     * When MQTTService is not running, the server address and device ID are written to its
     * preferences and its static icon, notification activity and app name are set, all before
     * startService, so they are in place as the service starts; it is then bound.
     */
    private void starMessagePushService(){
    	ValtaBexApplication.MyLog("e","mqtt","StartAlarmService"); 

    	if (!isServiceRunning(MQTTService.class.getName())){
			ValtaBexApplication.MyLog("e","mqtt","isServiceRunning == false");                                                                        
			SharedPreferences settings =
		            getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			ValtaBexApplication.MyLog("i","","Bram-----alarmserverip-----"+SystemParameterUtil.getAlarmServerIP(mContext));			
			editor.putString("mqttServerIP", SystemParameterUtil.getAlarmServerIP(mContext));
			editor.putString("deviceID", getLocaldeviceId(mContext));
			// commit writes synchronously, so both values are stored before the service is started
			// below.
			editor.commit();
			MQTTService.setIconID(R.drawable.ic_launcher);
			MQTTService.setNotificationActivityClass(NotificationActivity.class);
			MQTTService.setAppName("AndroidAlarmApp");
			Intent svc = new Intent(this, MQTTService.class);
			startService(svc);
			// Binding comes after startService, so the service keeps running after an unbind until
			// stopService is called.
			doBindService();
    	}
    	
    	if ( ValtaBexApplication.enablePushService == 1 && ("RalnoRia".equals("RalnoRia")    ||      
                "RalnoRia".equals("Wiseye")          
                     )
				){
			 // The second push service is started only when enablePushService is 1 and it is not
			 // already running.
			 if (!isServiceRunning(PushMessageService2.class.getName())){
					Intent servicePush = new Intent(this, PushMessageService2.class);
					startService(servicePush);			
			 }
		}
    }
    void doBindService() {
    	ValtaBexApplication.MyLog("i", "", "Bram-------mBoundService----doBindService--");
    	// Flag 1 is Context.BIND_AUTO_CREATE, so binding creates the service if needed; mIsBound
    	// records whether bindService returned true.
    	mIsBound = bindService(new Intent(this, MQTTService.class), AccountLoginActivity.mConnection, 1);
    	ValtaBexApplication.MyLog("e","myu","mIsBound"+mIsBound+" "+AccountLoginActivity.mConnection);            	
    }
    
    void doUnbindService() {
    	// doBindService runs first, so mIsBound holds the result of that bind, and the unbind
    	// below happens only when that bind returned true.
    	doBindService();
    	ValtaBexApplication.MyLog("e","myu","unbind AccountLoginActivity.mIsBound: "+mIsBound);
        if (mIsBound) {
            // Detach our existing connection.
            unbindService(AccountLoginActivity.mConnection);
            mIsBound = false;
        }
    }
    
    private void stopMessagePushService(){
    	ValtaBexApplication.MyLog("e","mqtt","StopAlarmService"); 
	    if (isServiceRunning(MQTTService.class.getName())) {
	    	ValtaBexApplication.MyLog("e","mqtt","isServiceRunning == true");
	    	Intent svc = new Intent(this, MQTTService.class);
	    	// The binding is released before stopService; a service still bound with
	    	// BIND_AUTO_CREATE is not destroyed by stopService alone.
	    	doUnbindService();
	    	stopService(svc);
	    	
	    }   	
	    
	    if ( ValtaBexApplication.enablePushService == 1 && ("RalnoRia".equals("RalnoRia")    ||      
	                					"RalnoRia".equals("Wiseye")          
	                                  )
			){
			// No running check here; stopService on a service that is not running just returns
			// false.
			Intent servicePush = new Intent(this, PushMessageService2.class);
			stopService(servicePush);	
		}
    }
    /**
     * Uses the telephony device ID when it is non-blank, otherwise the Wi-Fi MAC address with each
     * ':' replaced by 'a', then prefixes "thinkure_" to any non-blank result; returns null when
     * neither source gives a value.
     */
    public String getLocaldeviceId(Context _context)
    {
        TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        // getDeviceId can throw, for example a SecurityException when the phone-state permission
        // is missing; the exception is dropped, deviceId stays null and the MAC fallback runs.
        try {
          deviceId = tm.getDeviceId();
        } catch (Exception e) {
        }
        
        ValtaBexApplication.MyLog("i","","Bram-----deviceId-----"+deviceId);            
          //Try using IMEI
        if (deviceId != null && !(deviceId.trim().length() == 0) ) {
        }
        else
        {
          // No IMEI available, fall back to the Wi-Fi MAC address
	    	WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	        deviceId = wm.getConnectionInfo().getMacAddress();
	        if (deviceId != null) {
	        	// For example, "00:11:22:33:44:55" becomes "00a11a22a33a44a55", and then
	        	// "thinkure_00a11a22a33a44a55" after the prefix step.
	        	deviceId = deviceId.replaceAll(":", "a");
	        }
      	}
        if (deviceId != null && deviceId .trim().length()>0){
        	deviceId = "thinkure_" + deviceId;
        }
          return deviceId;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Only the first key-down event of a Back press has repeat count 0, so holding the key
            // does not repeat the sync; start or stop runs before connect, so the service is
            // running by the time a connect is tried.
            if (event.getRepeatCount() == 0) {
            	startOrStopAlarmServer();
            	connectOrDisconAlarmCenter();
            }
            break;
        default:
            break;
        }
        // After the sync, the default Back handling still runs and closes the screen.
        return super.onKeyDown(keyCode, event);
    }
    
    public void connectAlarmServer(){
        ValtaBexApplication.MyLog("e","mqtt","ConnectAlarmServer"); 

        SharedPreferences settings =
                getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // isConnect is stored as "1" even when no service is available, so the wanted state is
        // kept in preferences.
        editor.putString("isConnect", "1");
		editor.commit(); 
		ValtaBexApplication.MyLog("i","","Bram-------warningsetting----2--"+mBoundService);            		
		// Connect is requested only when a service instance was captured and MQTTService shows up
		// among the running services.
		if  ( (mBoundService != null) && isServiceRunning(MQTTService.class.getName())){
			ValtaBexApplication.MyLog("i","","Bram--------connect----");
			mBoundService.connect();
	    }
    }
    
    public void disconnectAlarmServer(){
		ValtaBexApplication.MyLog("e","mqtt","DisconnectAlarmServer"); 
		SharedPreferences settings =
	            getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("isConnect", "0");
		editor.commit(); 
		ValtaBexApplication.MyLog("i","","Bram-------warningsetting----3--"+mBoundService);            		
		if 
		( (mBoundService != null) && isServiceRunning(MQTTService.class.getName())){
			ValtaBexApplication.MyLog("i","","Bram--------disconnect----");            		
			mBoundService.disconnect();
		}
    }
    
    public boolean isServiceRunning(String serviceClassName){
        final ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE); 
        // Integer.MAX_VALUE asks for every running service; the loop returns true on the first
        // entry whose class name equals the given fully qualified name.
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE); 

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) { 
            if (runningServiceInfo.service.getClassName().equals(serviceClassName)){
                return true;
            }
        }
        return false;
    }
    
    public void startOrStopAlarmServer(){
    	//start or end camera server
    	boolean isStartAlarmCenterService = SystemParameterUtil.isStartAlarmCenterService(this);
		ValtaBexApplication.MyLog("i","","Bram----isStartAlarmCenterService-----"+isStartAlarmCenterService);
		if (isStartAlarmCenterService)
		{
			ValtaBexApplication.MyLog("i","","Bram-----startalarmservice-----"+isServiceRunning(MQTTService.class.getName()));
			//avoid duplicate start service.
			if ( !isServiceRunning(MQTTService.class.getName())){
		    	ValtaBexApplication.MyLog("i","","Bram-------isServiceRunning----false");
				starMessagePushService();
            }
		}
		else
		{
            if ( isServiceRunning(MQTTService.class.getName())){
            	ValtaBexApplication.MyLog("i","","Bram-------isServiceRunning----true");
            	stopMessagePushService();
            }	
		}
    }
    
    public void connectOrDisconAlarmCenter(){
    	boolean isConnectAlarmCenter = SystemParameterUtil.isConnectAlarmCenter(this);
		ValtaBexApplication.MyLog("i","","Bram----isConnectAlarmCenter----"+isConnectAlarmCenter);
		if (isConnectAlarmCenter)
		{
			ValtaBexApplication.MyLog("e","myu","warning setting connectAlarmServer");   
			SharedPreferences settings =
	                getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// When connecting, the device ID is stored again first, and the disconnect before
			// connect drops any existing session before a new one is opened.
			editor.putString("deviceID", getLocaldeviceId(mContext));
			editor.commit();
			disconnectAlarmServer();
            connectAlarmServer();
		}
		else
		{
            disconnectAlarmServer();
		}
    }
    
    /**
     * Receiver for message broadcasts from the MQTT service.
     */
    public class MQTTMessageReceiver extends BroadcastReceiver {

    	@Override
    	public void onReceive(Context context, Intent intent) {
            Bundle notificationData = intent.getExtras();
            String newData =
                notificationData.getString("useraccount_account.org.mosquitto.android.mqtt.MSGRECVD_MSGBODY");            
    	}
    }
    
    /**
     * Receiver for status broadcasts from the MQTT service.
     */
    public class StatusUpdateReceiver extends BroadcastReceiver {

    	@Override
    	public void onReceive(Context context, Intent intent) {
            String newStatus =
                intent.getExtras().getString("useraccount_account.org.mosquitto.android.mqtt.STATUS_MSG");
    	}
    }

}
