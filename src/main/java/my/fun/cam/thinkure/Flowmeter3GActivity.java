/*
 * Shows a camera's 3G status on a preference screen built from R.xml.flowmeter, parsed from the
 * "3GStatusByte" extra of the launching intent. Each numeric state is turned into a string
 * resource summary, and traffic counters are shown in KB or MB. onStart cancels notification
 * 22222. onPause posts a background notification that opens AccountLoginActivity, unless a system
 * activity is on top.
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
import android.view.KeyEvent;

import com.ValtaBex.Core._3GStatus;

public class Flowmeter3GActivity extends PreferenceActivity {
	Preference Location;
    Preference n3GPhoneState;
    Preference nSimState;
    Preference NetworkType;
    Preference n3GnetState;
    Preference nSignalState;
    Preference n3GFlowCount;
    Preference n3GFlowCount_Day;
    Preference n3GFlowCount_Month;
    NotificationManager mNotificationManager;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.flowmeter);
        
		Intent intent = getIntent();
		// The intent must carry extras with this byte array, because _3GStatus.Parse fills every
		// field read below.
		byte[] m3GStatusByte=intent.getExtras().getByteArray("3GStatusByte");
		_3GStatus m3GStatus=new _3GStatus();
		m3GStatus.Parse(m3GStatusByte);
		
		nSimState= findPreference("SIMCardState");
	    n3GPhoneState= findPreference("ThreeGTelephoneState");
	    NetworkType= findPreference("ThreeGNetworkType");
	    n3GnetState= findPreference("ThreeGDialNetwork");
	    nSignalState= findPreference("ThreeGSignal");
	    Location= (Preference) findPreference("ThreeGStationInfo");
	    n3GFlowCount=findPreference("current_link_flow");
	    n3GFlowCount_Day=findPreference("current_day_flow");
	    n3GFlowCount_Month=findPreference("current_month_flow");
	    
        // A value with no case leaves the summary from the XML unchanged.
        switch (m3GStatus.nSimState) {
        	case 0: nSimState.setSummary(R.string.Status_Abnormal);break;
        	case 1: nSimState.setSummary(R.string.Status_Normal);break;
        }
        switch (m3GStatus.n3GPhoneState) {
	    	case 0: n3GPhoneState.setSummary(R.string.Status_Unregistered);break;
	    	case 1: n3GPhoneState.setSummary(R.string.Status_Registered_3G);break;
	    	case 2: n3GPhoneState.setSummary(R.string.Status_Registered_2G);break;
	    	case 3: n3GPhoneState.setSummary(R.string.Status_Registered_Only_Network);break;
	    }
	    switch (m3GStatus.n3GnetState) {
	    	case 0: n3GnetState.setSummary(R.string.Status_Disconnected);break;
	    	case 1: n3GnetState.setSummary(R.string.Status_Connected);break;
	    }
	    switch (m3GStatus.nSignalState) {
	    	case 0: nSignalState.setSummary(R.string.Quality_VeryBad);break;
	    	case 1: nSignalState.setSummary(R.string.Quality_Bad);break;
	    	case 2: nSignalState.setSummary(R.string.Quality_Normal);break;
	    	case 3: nSignalState.setSummary(R.string.Quality_Good);break;
	    	case 4: nSignalState.setSummary(R.string.Quality_Error);break;
	    }
	    NetworkType.setSummary(m3GStatus.NetworkType);
	    Location.setSummary(m3GStatus.Location);
	    // Counters are in KB, and from 1024 up they are shown in MB with two decimals. For
	    // example, 1536 is shown as "1.50MB".
	    if (m3GStatus.n3GFlowCount_Month<1024)
	    	n3GFlowCount_Month.setSummary(m3GStatus.n3GFlowCount_Month+"KB");
	    else
	    	n3GFlowCount_Month.setSummary(String.format("%.2f", m3GStatus.n3GFlowCount_Month/1024.0)+"MB");
	    if (m3GStatus.n3GFlowCount_Day<1024)
	    	n3GFlowCount_Day.setSummary(m3GStatus.n3GFlowCount_Day+"KB");
	    else
	    	n3GFlowCount_Day.setSummary(String.format("%.2f", m3GStatus.n3GFlowCount_Day/1024.0)+"MB");
	    if (m3GStatus.n3GFlowCount<1024)
	    	n3GFlowCount.setSummary(m3GStatus.n3GFlowCount+"KB");
	    else
	    	n3GFlowCount.setSummary(String.format("%.2f", m3GStatus.n3GFlowCount/1024.0)+"MB");
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first Back press finishes the activity, and the
        // default handling still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	finish();
    	}
        return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onStart(){
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(22222);
	    super.onStart();
    }
	@Override
	public void onPause(){
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);  
        // Checks the top activity of the most recent task, and notifies only when it is not a
        // system activity.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;  
        boolean bool = ValtaBexApplication.isSystemActivtiy(cn);
        if(!bool){
        Notification notification = new Notification(
                R.drawable.icon72,
                this.getText(R.string.app_name),
                System.currentTimeMillis());
		notification.defaults=Notification.DEFAULT_SOUND;

        Intent NotifyIntent=new Intent(Intent.ACTION_MAIN);
        NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        if("RalnoRia".equals("AlarmSecur")||"RalnoRia".equals("CloudAlarmCam")) NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
    	else NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
        // NEW_TASK is set because the intent is started from a notification outside any activity
        // task.
        NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, NotifyIntent, PendingIntent.FLAG_IMMUTABLE);
		ValtaBexApplication.notifyInBackground(notification, contentIntent);
        }
		super.onPause();
	}
	
}
