/*
 * Shows the server address preference screen and keeps the name-server address stored with it. On
 * create, a pending send-log flag of 1 is reset to 0 and the screen closes at once. Otherwise the
 * preferences from server_ip_setting are loaded, and only the ns_server_ip entry gets a listener.
 * Editing that entry stores the new name-server address and overwrites the push, update, cloud and
 * both account server addresses with one fixed host. onStart and onPause clear and post the
 * background notification in the same way as Settings does.
 */
package my.fun.cam.thinkure;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Editable;
import android.text.TextWatcher;

public class ServerSettingActivity extends PreferenceActivity 
{
	//NVP IP list
	private EditTextPreference server_setting;
	private EditTextPreference push_server_setting;
	private EditTextPreference update_server_setting;
	private EditTextPreference cloud_server_setting;
	private EditTextPreference account_server_setting;
	private EditTextPreference ns_server_setting;
	private EditTextPreference alarm_server_setting;
	private NotificationManager mNotificationManager;
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        ValtaBexApplication.MyLog("e","myu","handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
        if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1)//reflesh current activity
        {
        	ValtaBexApplication.MyLog("e","myu","handleUncaughtException xxx set to 0");
    		SystemParameterUtil.setSendLog(getApplicationContext(), 0);
    		// finish() skips building the screen, and with the flag back at 0 the next launch
    		// shows the preferences.
    		finish();
        }
        else
        {
        	addPreferencesFromResource(R.xml.server_ip_setting);

        	account_server_setting = (EditTextPreference)findPreference("ns_server_ip");
        	// The summary starts as the stored text, so the current address is visible before any
        	// edit.
        	account_server_setting.setSummary(account_server_setting.getText());
        	account_server_setting.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
    			public boolean onPreferenceChange(Preference preference, Object newValue) 
    			{
    				account_server_setting.setSummary(newValue.toString());
    				// newValue is the text the user confirmed, and returning true below also lets
    				// the preference persist it under ns_server_ip.
    				SystemParameterUtil.SetNameServerAddress(getApplicationContext(), newValue.toString());
    				ValtaBexApplication.MyLog("e","myu","change server list");
    				// Every dependent server address is overwritten with the same fixed host
    				// whenever the name server is changed, even if the new value equals the old
    				// one.
    				SystemParameterUtil.setPushServerIP(getApplicationContext(),"www.qq.com");
    		        SystemParameterUtil.setUpdateServerIP(getApplicationContext(),"www.qq.com");
    		        SystemParameterUtil.setCloudServerIP(getApplicationContext(),"www.qq.com");
    		        SystemParameterUtil.setAccountServerIP(getApplicationContext(),"www.qq.com");  
    		        SystemParameterUtil.setAccountServerIP2(getApplicationContext(),"www.qq.com");  
    				return true;
    			}
    		});
        }
	}
	@Override
	public void onStart()
	{
		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Clears notification 22222 when the screen comes back to the foreground.
		mNotificationManager.cancel(22222);
		super.onStart();
	}
	@Override
	public void onPause()
	{
		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		// Reads the top activity of the most recent task, and expects getRunningTasks(1) to hold
		// at least one entry.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        boolean isSystemActivty = ValtaBexApplication.isSystemActivtiy(cn);
        // A notification is posted only when isSystemActivtiy reports the top activity as not a
        // system one.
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
			// Both branches target AccountLoginActivity, and NEW_TASK is needed because the intent
			// is started from a notification rather than from an existing activity.
			NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_IMMUTABLE yields a PendingIntent whose wrapped intent
			// cannot be filled in by the sender.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, NotifyIntent, PendingIntent.FLAG_IMMUTABLE);
			ValtaBexApplication.notifyInBackground(notification, pendingIntent);
        }
		super.onPause();
	}
	// Removes any typed character that is not a digit or a dot
	TextWatcher numberTW = new TextWatcher()
	{
		String n;
		int location;
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			// Only single-character insertions are recorded. A paste of several characters or a
			// deletion (count 0) leaves n unchanged.
			if ( count == 1)
			{
				// n is the inserted character and location is its index, and afterTextChanged
				// reads both back.
				n = s.toString().substring(start, start + 1);
				location = start;
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		public void afterTextChanged(Editable s) 
		{
			if ( n != null && !n.equals("0") && !n.equals("1") && !n.equals("2") && !n.equals("3") 
					&& !n.equals("4") && !n.equals("5") && !n.equals("6") && !n.equals("7") 
					&& !n.equals("8") && !n.equals("9") && !n.equals("."))
			{
				// n must be cleared before deleting, because the delete triggers afterTextChanged
				// again and a stale n would remove another character at the same index. For
				// example, typing "a" at index 3 of "1.2." sets n to "a" and location to 3, and
				// the delete restores "1.2.".
				n = null;
				s.delete(location, location+1);
			}
		}
	};
}
