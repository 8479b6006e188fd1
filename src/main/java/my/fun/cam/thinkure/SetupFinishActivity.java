/*
 * Final setup screen: it shows the setup_wizard_turn_to_work text and a button that opens
 * SystemSettingActivity and closes this screen. onCreate first reads the stored send-log flag.
 * When the flag is 1, it resets it to 0 and finishes before any view exists. onStart cancels
 * notification 22222. onPause hands a sounding notification that opens AccountLoginActivity to
 * ValtaBexApplication.notifyInBackground, unless isSystemActivtiy accepts the activity now on top.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class SetupFinishActivity extends Activity{
	private NotificationManager mNotificationManager;
	private TextView setup_finish_view;
	private Button setup_finish_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValtaBexApplication.MyLog("e","myu","handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
		// A flag of 1 is consumed once: it goes back to 0 so the next launch builds the screen.
		// Because finish() comes before setContentView, the view fields stay null.
		if(SystemParameterUtil.getSendLog(getApplicationContext())==1)
		{
			ValtaBexApplication.MyLog("e","myu","handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
		}
		else
		{
			setContentView(R.layout.setup_finish);
			setup_finish_view = (TextView)findViewById(R.id.setup_finish_text);
			setup_finish_btn = (Button)findViewById(R.id.setup_finish_btn);
			setup_finish_view.setText(R.string.setup_wizard_turn_to_work);
			setup_finish_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The next screen starts before finish(), so pressing Back from it does not
					// return here.
					startActivity(new Intent(SetupFinishActivity.this, SystemSettingActivity.class));
					finish();
				}
			});
		}
		
	}
	
	@Override
	public void onStart()
	{
		mNotificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// This runs on every return to the foreground, not only on the first start.
		mNotificationManager.cancel(22222);
		super.onStart();
	}
	@Override
    public void onPause(){
		mNotificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	ActivityManager am=(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    	// getRunningTasks(1) lists at most the single foremost task, and get(0) relies on it
    	// holding that one entry.
    	ComponentName cn=(am.getRunningTasks(1)).get(0).topActivity;
    	if(!ValtaBexApplication.isSystemActivtiy(cn))
    	{
    		 Notification notification=new Notification(R.drawable.icon72, getText(R.string.app_name),System.currentTimeMillis());
    		 notification.defaults=Notification.DEFAULT_SOUND;
    		 Intent NotifyIntent=new Intent(Intent.ACTION_MAIN);
         	 NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
             if(new String("RalnoRia").equals("AlarmSecur") || new String("RalnoRia").equals("CloudAlarmCam"))
             {
            	 NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
             }
             else
             {
            	 NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
	         }
             NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             // With request code 0 and an equal launcher intent, the same PendingIntent built by
             // the other setup screens resolves to one shared token.
             PendingIntent contentIntent = PendingIntent.getActivity(this, 0, NotifyIntent, PendingIntent.FLAG_IMMUTABLE);
             ValtaBexApplication.notifyInBackground(notification, contentIntent);
    	}
    	
    	super.onPause();
	}

}
