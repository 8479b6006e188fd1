/*
 * Shows a preference screen built from R.xml.local_manager_setting and looks up three entries by
 * key. onCreate checks a crash flag first: when it is set, the flag is reset and the screen closes
 * without loading. onStart cancels a notification, and onPause posts a sound notification leading
 * to AccountLoginActivity unless the top activity is a system one.
 */
package my.fun.cam.thinkure;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class LocalManagerSettingActivity extends PreferenceActivity{
	/**
	 * These hold the three entries found by key. Each is null if its key is absent from the XML,
	 * and all stay null when onCreate takes the crash branch.
	 */
	private Preference local_record_manager;
	private Preference local_snap_manager;
	private Preference local_recoder_history_manager;
	NotificationManager mNotificationManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValtaBexApplication.MyLog("e","myu","handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
		//表明在app crash后，清除activity相关
		if(SystemParameterUtil.getSendLog(getApplicationContext())==1){
			ValtaBexApplication.MyLog("e","myu","handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(),0);
			LocalManagerSettingActivity.this.finish();
		}else{
		// The resource must be added before the findPreference calls, which search only the
		// preferences already loaded.
		addPreferencesFromResource(R.xml.local_manager_setting);
		local_record_manager=(Preference)findPreference("local_record_manager");
		local_snap_manager=(Preference)findPreference("local_snap_manager");
		local_recoder_history_manager=(Preference)findPreference("local_recoder_history_manager");
		}
	}
	@Override 
    public void onStart() { 
        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);            
        // Cancels the notification with this id each time the screen starts.
        mNotificationManager.cancel(22222);
        super.onStart(); 
     }
	@Override 
    public void onPause() { 
		 mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);       	    
	     ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    // Only the top activity of the most recently running task is checked.
	    ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
	   	if(!ValtaBexApplication.isSystemActivtiy(cn)){   //系统关于锁屏界面不退出登录
        // When the user leaves for a non-system screen, a sound notification is posted. Tapping it
        // starts AccountLoginActivity as a launcher entry in a new task.
        Notification notification = new Notification(R.drawable.icon72, getText(R.string.app_name), System.currentTimeMillis());
        notification.defaults = Notification.DEFAULT_SOUND;
        Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
         NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
         if("RalnoRia".equals("AlarmSecur")||"RalnoRia".equals("CloudAlarmCam"))
             NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
         else
				NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
         
         NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The PendingIntent is marked FLAG_IMMUTABLE; newer Android targets require an explicit
        // mutability flag.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, NotifyIntent, PendingIntent.FLAG_IMMUTABLE);
        ValtaBexApplication.notifyInBackground(notification, contentIntent);
	} 
      super.onPause();
      
    }

}
