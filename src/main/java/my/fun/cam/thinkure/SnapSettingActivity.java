/*
 * Preference screen for snapshot settings, loaded from R.xml.snap_setting. Its "snap_format" list
 * holds "0" for PNG and "1" for JPEG, and its summary shows the chosen name. onCreate sets the
 * initial summary from the stored value, and a change listener keeps it current. onStart and
 * onPause manage the background notification as the other snapshot screens do.
 */
package my.fun.cam.thinkure;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class SnapSettingActivity extends PreferenceActivity  {

    private NotificationManager mNotificationManager;
    private ListPreference snap_format;

    @Override
    protected void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" +
                SystemParameterUtil.getSendLog(getApplicationContext()));
        // When the stored send-log flag is 1, it is reset to 0 and the activity finishes without
        // loading preferences.
        if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
            ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
            SystemParameterUtil.setSendLog(getApplicationContext(), 0);
            finish();
        } else {
            addPreferencesFromResource(R.xml.snap_setting);

            snap_format = (ListPreference) findPreference("snap_format");
            // Any value other than "0" or "1" leaves the summary defined in the XML unchanged.
            // Note the trailing space in "JPEG ", which the listener also uses.
            if (snap_format.getValue().equals("0")) {
                snap_format.setSummary("PNG");
            } else if (snap_format.getValue().equals("1")) {
                snap_format.setSummary("JPEG ");
            }

            snap_format.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    if (newValue.toString().equals("1")) {
                        snap_format.setSummary("JPEG ");
                    } else {
                        snap_format.setSummary("PNG");
                    }

                    return true;
                }
            });
        }
    }

    @Override
    public void onStart() {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels notification ID 22222 whenever this screen becomes visible.
        mNotificationManager.cancel(22222);
        super.onStart();
    }

    @Override
    public void onPause() {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Checks the most recent task's top activity. When isSystemActivtiy returns false, a
        // notification is posted that opens AccountLoginActivity in a new task.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        boolean flag = ValtaBexApplication.isSystemActivtiy(cn);

        if (flag == false) {
            Notification notification = new Notification(R.drawable.icon72, getText(R.string.app_name),
                    System.currentTimeMillis());
            notification.defaults = Notification.DEFAULT_SOUND;

            final Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
            NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            if ("RalnoRia".equals("AlarmSecur") ||
                    "RalnoRia".equals("CloudAlarmCam")) {
                NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
            } else {
                NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
            }

            NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final PendingIntent intent = PendingIntent.getActivity(this, 0,
                    NotifyIntent, PendingIntent.FLAG_IMMUTABLE);
            ValtaBexApplication.notifyInBackground(notification, intent);
        }

        super.onPause();
    }


}
