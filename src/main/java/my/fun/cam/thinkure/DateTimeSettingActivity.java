/*
 * A preference screen with a "synLocalTime" checkbox. On back it finishes with code 1 and a bundle
 * extra when the box is checked, and with code 0 otherwise. onStart cancels notification 22222.
 * onPause checks the foreground task's top activity and, if isSystemActivtiy says it is not a
 * system one, posts a notification through ValtaBexApplication.notifyInBackground that opens
 * AccountLoginActivity.
 */
package my.fun.cam.thinkure;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

public class DateTimeSettingActivity extends PreferenceActivity {

	/**
	 * 0 has the same value as Activity.RESULT_CANCELED, and 1 the same as RESULT_FIRST_USER, so
	 * callers that test for RESULT_CANCELED also see "no change".
	 */
	private final int RESULT_NO_CHANGE = 0;
	private final int RESULT_CHANGED = 1;	
	private CheckBoxPreference synLocalTimeCBox;
	
	NotificationManager mNotificationManager;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.date_time_setting);
		synLocalTimeCBox = (CheckBoxPreference) this.findPreference("synLocalTime");	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The checkbox state is read only at the moment back is pressed.
			if(synLocalTimeCBox.isChecked()){
				bundle.putInt("synLocalTime", RESULT_CHANGED);
				ValtaBexApplication.MyLog("i", "dt", "set synLocalTime"+RESULT_CHANGED);
				intent.putExtras(bundle);
				setResult(RESULT_CHANGED, intent);
				this.finish();
			}else{
				ValtaBexApplication.MyLog("i", "dt", "not syn");
				setResult(RESULT_NO_CHANGE);
				this.finish();	
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void onStart() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(22222);
		super.onStart();
	}	
	
	public void onPause() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Takes the top activity of the single most recent running task at the time of the pause.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;

		if (!ValtaBexApplication.isSystemActivtiy(cn)) {
			Notification notification = new Notification(R.drawable.icon72, getText(R.string.app_name), System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_SOUND;
			// A launcher-style MAIN intent aimed at AccountLoginActivity, started in a new task
			// from the notification.
			Intent notificationIntent = new Intent("android.intent.action.MAIN");
			notificationIntent.addCategory("android.intent.category.LAUNCHER");
			if ("RalnoRia".equals("AlarmSecur") || "RalnoRia".equals("CloudAlarmCam")) {
				notificationIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			}else{
				notificationIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			}		
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_IMMUTABLE, so the intent cannot be changed once it is
			// wrapped.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			ValtaBexApplication.notifyInBackground(notification, contentIntent);
		}			
		super.onPause();
	}	


	
}
