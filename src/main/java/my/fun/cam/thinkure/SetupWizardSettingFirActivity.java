/*
 * First setup wizard screen: it shows the setup_wizard_turn_to_ap text and a next button that
 * opens SetupWizardSettingOneActivity and closes this screen. onCreate checks the stored send-log
 * flag first. A value of 1 is reset to 0 and the screen finishes without a layout. onStart cancels
 * notification 22222, and onPause passes a sounding notification toward AccountLoginActivity to
 * ValtaBexApplication.notifyInBackground when isSystemActivtiy rejects the top activity.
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

public class SetupWizardSettingFirActivity extends Activity{
	private TextView text_view;
	private Button next_btn;
	private NotificationManager mNotificationManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValtaBexApplication.MyLog("e","myu","handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
		// When the flag is 1, it is cleared so the next launch shows the layout. finish() runs
		// before setContentView, so text_view and next_btn are never assigned.
		if(SystemParameterUtil.getSendLog(getApplicationContext())==1)
		{
			ValtaBexApplication.MyLog("e","myu","handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
		}
		else
		{
			setContentView(R.layout.setup_first);
			text_view = (TextView)findViewById(R.id.setup_first_text);
			text_view.setText(R.string.setup_wizard_turn_to_ap);
			next_btn = (Button)findViewById(R.id.setup_first_next);
			next_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Starting the next step before finish() drops this screen from the back
					// stack.
					startActivity(new Intent(SetupWizardSettingFirActivity.this, SetupWizardSettingOneActivity.class));
					finish();
				}
			});
		}
		
	}
	
	@Override
	public void onStart()
	{
		mNotificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// This cancels on each onStart, so the notification is gone whenever the screen is visible
		// again.
		mNotificationManager.cancel(22222);
		super.onStart();
	}
	@Override
    public void onPause(){
		mNotificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	ActivityManager am=(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    	// Only the single foremost task is requested; get(0) assumes the list is not empty.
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
             // The intent starts its activity in a new task when the notification is tapped.
             NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             PendingIntent contentIntent = PendingIntent.getActivity(this, 0, NotifyIntent, PendingIntent.FLAG_IMMUTABLE);
             ValtaBexApplication.notifyInBackground(notification, contentIntent);
    	}
    	
    	super.onPause();
	}

}
