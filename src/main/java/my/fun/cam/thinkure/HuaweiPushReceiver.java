/*
 * Turns incoming push messages into Android notifications, using callbacks from the push SDK's
 * PushReceiver. onToken stores the registration token. onPushMsg reads a JSON payload. Codes 258
 * and 260 are sensor alarms: each is written to the local SQLite alarm table, laid out in a custom
 * RemoteViews notification, and handed through a static slot guarded by mutexNotification to the
 * notifyDelay_sjkd worker thread. That worker raises the ring volume, posts the notification, then
 * restores the volume. Any other message, or one whose parsing fails before the code check, goes
 * down the call-event path instead: it is deduplicated, filtered, posted as notification id 1, and
 * cancelled by a 60 s handler timer keyed on notificationCount.
 */
package my.fun.cam.thinkure;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.example.androidalarmtarget_account.NotificationActivity;
import com.huawei.hms.support.api.push.PushReceiver;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

/**
 * TargetApi only silences lint's API-level warnings for the class. It adds no run-time guard, so
 * onPushMsg checks SDK_INT itself before using Android O channel APIs.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class HuaweiPushReceiver extends PushReceiver {
    private static Notification notificationLast = null;
    private static boolean isNotificationThread = false;
    /**
     * Guards notificationLast_sjkd and isNotificationThread_sjkd. onPushMsg takes it to hand an
     * alarm over, and the worker takes it to clear the slot after posting.
     */
    private static Object mutexNotification = new Object();
    /**
     * Held by a worker from reading the original ring volume until it has written that volume
     * back. A second worker therefore blocks until the first restores, and cannot capture the
     * raised volume as the one to restore.
     */
    private static Object mutexVolume = new Object();
    /**
     * Alarm notification waiting for the worker. It is set by onPushMsg under mutexNotification
     * and reset to null by the worker once it has been posted.
     */
    private static Notification notificationLast_sjkd = null;
    /**
     * True from the hand-off until the worker has posted. While it is true, onPushMsg does not
     * hand over a new alarm, so that alarm is never posted.
     */
    private static boolean isNotificationThread_sjkd = false;
    /**
     * Worker that posts the pending alarm notification in notificationLast_sjkd. It waits 2.5 s
     * first, then does all its work while holding mutexVolume, including the long sleep
     * before the ring volume is restored. mutexNotification is held only while the slot and flag
     * are cleared, so onPushMsg does not wait for the previous alarm's volume to be put back.
     */
    Runnable notifyDelay_sjkd = new Runnable() {
        public void run() {
            try {
                // This sleep happens before mutexVolume is taken. If it is interrupted, the
                // interruption is only logged and the worker goes on to post.
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                e.printStackTrace();
                ValtaBexApplication.MyLogS("mlog","myu","exception8",e);
            }
            // The Runnable cannot reach the context argument of onPushMsg, so it uses the static
            // application context for every system service.
            NotificationManager nm = (NotificationManager) ValtaBexApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            synchronized (mutexVolume) {
                // Raise the ring volume while the alarm notification plays, then restore it
                AudioManager alarm = (AudioManager) ValtaBexApplication.mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                // Mode and volume are captured before anything is changed, so they can be written
                // back after the hold period further down.
                int currentVolume = alarm.getStreamVolume(AudioManager.STREAM_RING);
                int currentMode = alarm.getRingerMode();
                ValtaBexApplication.MyLogS("mlog","myu","h currentMode before "+currentMode+"XXX"+currentVolume);
                // The maximum is read for STREAM_NOTIFICATION and then applied to STREAM_RING in
                // the next try block.
                int max = alarm.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);

                // On newer Android versions, changing the ringer mode can throw SecurityException
                // when Do Not Disturb access is not granted. The failure is logged and the
                // notification is still posted.
                try {
                    alarm.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    alarm.setStreamVolume(AudioManager.STREAM_RING, max, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                } catch (Exception e) {
                    ValtaBexApplication.MyLog("mlog","myu","setRingerMode exception "+ Log.getStackTraceString(e));
                }

                // XOR flips the DEFAULT_SOUND bit. onPushMsg already flipped it once while
                // building, so this second flip returns the bit to its value as built. Setting 2
                // then ORs the bit back in.
                notificationLast_sjkd.defaults ^= Notification.DEFAULT_SOUND;

                // This URI is the fallback for any sound setting other than 0, 1 or 2. In that
                // case it stays only in MyAlarmFile, and the notification's sound field is left as
                // it was built.
                String MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getApplicationContext().getPackageName() + "/2131492865";
                // getAlarmSound is read again for each test. Settings 0 and 1 put a packaged sound
                // URI into notification.sound. Setting 2 relies on the DEFAULT_SOUND bit instead.
                if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext.getApplicationContext())==0) {
                    MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getApplicationContext().getPackageName() + "/2131492866";
                    notificationLast_sjkd.sound = Uri.parse(MyAlarmFile);
                    notificationLast_sjkd.priority = Notification.PRIORITY_MAX;
                    // Gives the system UI package read access to the app's sound URI, so it can
                    // play the sound when it shows the notification.
                    ValtaBexApplication.mContext.getApplicationContext().grantUriPermission("com.android.systemui", notificationLast_sjkd.sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    ValtaBexApplication.MyLogS("mlog", "myu", "grantUriPermission 6");
                }
                else if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext.getApplicationContext())==1) {
                    MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getApplicationContext().getPackageName() + "/2131492864";
                    notificationLast_sjkd.sound = Uri.parse(MyAlarmFile);
                    notificationLast_sjkd.priority = Notification.PRIORITY_MAX;
                    ValtaBexApplication.mContext.getApplicationContext().grantUriPermission("com.android.systemui", notificationLast_sjkd.sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    ValtaBexApplication.MyLogS("mlog", "myu", "grantUriPermission 7");
                }
                else if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext.getApplicationContext())==2) {
                    notificationLast_sjkd.defaults |= Notification.DEFAULT_SOUND;
                    notificationLast_sjkd.priority = Notification.PRIORITY_MAX;
                    // ringURI is used only for the permission grant and the log line. The sound
                    // that actually plays comes from the DEFAULT_SOUND bit set just above.
                    Uri ringURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ValtaBexApplication.mContext.getApplicationContext().grantUriPermission("com.android.systemui", ringURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    ValtaBexApplication.MyLogS("mlog", "myu", "grantUriPermission 7a "+ringURI.toString());
                }

                ValtaBexApplication.MyLogS("mlog","myu", "HuaweiPushReceiver push: SystemParameterUtil.getAlarmSound(getApplicationContext()" + SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext.getApplicationContext()));

                Random rand = new Random();
                // nextInt(999999) yields 0..999998, so n lies in 10..1000008. Alarms therefore get
                // separate entries rather than replacing one another, and n never equals 1, the
                // fixed id used by call notifications.
                int n = rand.nextInt(999999) + 10;

                try {
                    // A posting failure is only logged. The slot is cleared below in either case,
                    // so a failed post does not block the next alarm.
                    nm.notify(n,notificationLast_sjkd);
                }
                catch (Exception e) {
                    ValtaBexApplication.MyLogS("mlog","myu", "notify exception " + Log.getStackTraceString(e));
                }

                // The hand-off is cleared before the long sleep. From this point onPushMsg can
                // start another worker, which then waits on mutexVolume until this one has
                // restored the volume.
                synchronized (mutexNotification) {
                    notificationLast_sjkd = null;
                    isNotificationThread_sjkd = false;
                }

                // With sound setting 0 the boosted volume is held for 60 s. Otherwise it is held
                // for 3 s. Any later worker waits on mutexVolume meanwhile.
                try {
                    if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 0)
                        Thread.sleep(60000);
                    else
                        Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    ValtaBexApplication.MyLogS("mlog","myu","HuaweiPushReceiver exception9",e);
                }

                try {
                    // Writes back the mode and volume captured before the change. The values read
                    // again afterwards are used only for the log line.
                    alarm.setRingerMode(currentMode);
                    alarm.setStreamVolume(AudioManager.STREAM_RING, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                } catch (Exception e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "setRingerMode exception " + Log.getStackTraceString(e));
                }
                currentMode=alarm.getRingerMode();
                currentVolume = alarm.getStreamVolume(AudioManager.STREAM_RING);
                ValtaBexApplication.MyLogS("mlog","myu","HuaweiPushReceiver currentMode after "+currentMode+"XXX"+currentVolume);

                return;
            }
        }
    };

    /**
     * Static counter, bumped once for each call notification posted. Each timeout Runnable keeps
     * the value current when it was created and acts only if the counter still matches.
     */
    static int notificationCount = 0;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the receiver, so that
     * thread must have one. Wake-lock releases and call-notification timeouts run on it.
     */
    Handler handler = new Handler();


    /**
     * A non-empty token is kept in memory and persisted through SystemParameterUtil. An empty
     * token leaves the previously stored one in place, and a null token throws at length().
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        ValtaBexApplication.MyLog("mlog","myu","HuaweiPushReceiver onToken");

        if (token.length() > 0) {
            ValtaBexApplication.tokenHuawai = token;
            SystemParameterUtil.setHuaweiToken(ValtaBexApplication.mContext,token);
        }
    }

    /**
     * Returns Locale.toString() of the default locale, for example "zh_CN" or "en_US". onPushMsg
     * only tests whether it contains "zh_CN" when choosing a date format.
     */
    public String getLocalLanguage() {
        Locale mLocale = Locale.getDefault();
        ValtaBexApplication.MyLogS("i", "", "xxOrion-----------mLocale.toString():---" + mLocale.toString());
        return mLocale.toString();
    }

    /**
     * Reuses the collapsed RemoteViews as the expanded layout and raises priority. If either
     * assignment throws, the exception is logged and the notification keeps only its collapsed
     * view.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void SetBigView ( Notification tmpNotification,  RemoteViews tmpRemoteView) {
        try {
            tmpNotification.bigContentView = tmpRemoteView;
            tmpNotification.priority = Notification.PRIORITY_MAX;
        }catch (Exception ee) {
            ValtaBexApplication.MyLogS("mlog","myu","exception3",ee);
        }
    }

    /**
     * Every exit returns true. The alarm path runs first. isAlarmMessageHandled becomes true only
     * after the code check passes, so any other code, or an exception before that check, sends the
     * same bytes through the call-event path below.
     */
    @Override
    public boolean onPushMsg(final Context context, byte[] msg, Bundle bundle) {
        ValtaBexApplication.MyLog("mlog","myu","HuaweiPushReceiver onPushMsgx ");
        boolean isAlarmMessageHandled = false;
        try {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            // The lock wakes the screen and keeps it bright. Its release is posted to the handler
            // before anything else can throw, so the lock is let go after 10 s even if the rest of
            // this block fails.
            final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "thinkure_");
            wakeLock.acquire();
            handler.postDelayed(new Runnable() {
                                    public void run() {
                                        ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg wakeLock.release");

                                        wakeLock.release();
                                    }
                                },
                    10000
            );

            // The payload is decoded as UTF-8 and parsed as JSON a few lines down. Malformed JSON
            // lands in the catch at the end of this try, leaving isAlarmMessageHandled false.
            String content = new String(msg, "UTF-8");
            ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg 消息内容为:" + content);

            NotificationManager nm0 = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = null;
            // On Android O and later, the channel decides sound, lights and vibration. Once a
            // channel id exists, creating it again only updates its name and description; the
            // sound and vibration set here apply only on first creation.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel mChannel;
                NotificationManager notificationManager = (NotificationManager) ValtaBexApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // Create a NotificationChannel
                String MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/2131492865";
                // Each sound setting gets its own channel id: 0 gives channel_3, 1 gives
                // channel_4, 2 gives channel_6. Any other value keeps channel_3 with the fallback
                // file, which differs from the sound setting 0 uses.
                String id = "channel_3";

                if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 0) {
                    id = "channel_3";
                    MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/2131492866";
                } else if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 1) {
                    id = "channel_4";
                    MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/2131492864";
                } else if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 2) {
                    id = "channel_6";
                    MyAlarmFile = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
                }

                String description = ValtaBexApplication.mContext.getString(R.string.my_channel_message_push);
                int importance = NotificationManager.IMPORTANCE_HIGH;

                mChannel = new NotificationChannel(id, description, importance);
                mChannel.setDescription(description);
                mChannel.setSound(Uri.parse(MyAlarmFile), new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                        .build());
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.BLUE);
                mChannel.enableVibration(true);
                // The array alternates off and on durations in milliseconds: wait 100, vibrate
                // 200, wait 300, vibrate 400, and so on.
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mChannel.setBypassDnd(true);
                notificationManager.createNotificationChannel(mChannel);

                notification = new Notification.Builder(ValtaBexApplication.mContext, id)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.icon72).build();

            } else {
                // Before Android O there is no channel. Sound and priority come from the
                // notification's own fields, which are set below and in the worker.
                notification = new Notification(R.drawable.icon72, "", System.currentTimeMillis());
            }
            // First of two XOR flips of DEFAULT_SOUND; the worker applies the second before
            // choosing the sound.
            notification.defaults ^= Notification.DEFAULT_SOUND;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Opaque ARGB value with full red and blue and no green.
            notification.ledARGB = 0xffff00ff;

            Intent notificationIntent = new Intent(ValtaBexApplication.mContext, NotificationActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra("NewSystemMessage", "1");

            // Request code 0 with FLAG_UPDATE_CURRENT means all alarms share one PendingIntent for
            // this target, and the latest extras overwrite the earlier ones.
            PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            ValtaBexApplication.MyLogS("mlog", "mqtt", "HuaweiPushReceiver xxx contentIntent:" + contentIntent);

            notification.contentIntent = contentIntent;

            notification.priority = Notification.PRIORITY_MAX;
            String myMessage = "";
            String myMessageTop = "";
            String myMessageBottom = "";

            // Alarm time in milliseconds, used for the date label. For codes other than 258 and
            // 260 it stays 0, so the label shows the epoch.
            Long tmpLong = 0L;

            String Language = getLocalLanguage();
            int iconDraw = R.drawable.account_notification_left_3;

            // isShow decides whether the alarm is handed to the worker; isFull decides whether a
            // full-screen intent is attached. Both stay 0 unless the code is 258 or 260.
            int isShow = 0;
            int isFull = 0;

            JSONObject jsonObject = new JSONObject(content);
            long msgID = -1;
            JSONObject live_m = jsonObject.getJSONObject("_msg");
            // The payload timestamp is in seconds. Multiplying by 1000 brings it into the same
            // milliseconds as system time.
            long timestampAlarm = live_m.getLong("timestamp") * 1000;
            long timestampNow = Calendar.getInstance().getTime().getTime();
            ValtaBexApplication.MyLogS("mlog", "myu", "HuaweiPushReceiver timestamp alarm and now system : " + timestampAlarm + " " + timestampNow);
            // An alarm more than 300 s older than the device clock is only logged; processing
            // continues either way.
            if (timestampNow > timestampAlarm + 300 * 1000) {
                ValtaBexApplication.MyLogS("mlog", "myu", "HuaweiPushReceiver timestamp alarm system skip alarm > 300s");
            }

            int isNotificationActivityAction = 0;
            String notificationActivityAction = "";
            ValtaBexApplication.MyLogS("mlog", "myu", "HuaweiPushReceiver onPushMsg _msg_code" + jsonObject.getInt("_msg_code"));

            // Codes 258 and 260 are alarms. Any other code skips this block and reaches
            // notification building with empty texts and isShow 0.
            if ((jsonObject.getInt("_msg_code") == 258) || (jsonObject.getInt("_msg_code") == 260)) {
                isAlarmMessageHandled = true;
                // Opens the database named "db" at schema version 22. The writable handle is used
                // for both the duplicate check and the insert below.
                dbHelper SQLHelper = new dbHelper(context.getApplicationContext(), "db", null, 22);
                SQLiteDatabase db = SQLHelper.getWritableDatabase();
                SystemParameterUtil.setLastAlarmType(context.getApplicationContext(), "0");

                String devID = live_m.getString("dev_id");
                String moduleID = live_m.getString("module_id");
                Long timestamp = live_m.getLong("timestamp");
                int assist = live_m.getInt("assist");
                String channel = live_m.getString("channel");
                tmpLong = timestamp * 1000;
                SystemParameterUtil.setChannelSensorID(context.getApplicationContext(), devID, channel, moduleID);

                // Alarms start out shown and full-screen. A duplicate record clears isShow below,
                // and assist == 1 sets it back.
                isFull = 1;
                isShow = 1;

                String alarmRecord = "";
                String alarmDevID = devID;
                int alarmType = -1;
                String alarmVideo = "";
                String alarmSnap = "";
                int alarmCloudFlag = -1;
                String sNFlag = "";
                int b2_assistCategory = live_m.getInt("category");
                String b2_assistData = live_m.getString("data");
                String alarmFile = live_m.getString("alarm_file");
                int proof = live_m.getInt("proof");
                // A proof value of 0 discards the reported file name, so no video or snapshot is
                // attached and numAlarmProof stays 0.
                if (proof == 0)
                    alarmFile = "";
                int alarmChannel = live_m.getInt("channel");
                int alarmCategory = b2_assistCategory;
                long alarmTime = timestamp;
                String alarmData = b2_assistData;
                ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver push message service gateway alarmTime " + alarmTime);

                // A file name marks the alarm as cloud-backed with flag 99. The snapshot name is
                // the video name with every ".avi" replaced by ".jpg", so "c1.avi" becomes
                // "c1.jpg".
                if (alarmFile.length() > 0) {
                    alarmCloudFlag = 99;
                    alarmVideo = alarmFile;
                    alarmSnap = alarmFile;
                    alarmSnap = alarmSnap.replace(".avi", ".jpg");
                }

                // Map the sensor category to the stored alarm type
                if ((b2_assistCategory == 1) || (b2_assistCategory == 23) || (b2_assistCategory == 41)) {
                    myMessageBottom = context.getApplicationContext().getText(R.string.PIRMotionSensor).toString();
                    alarmType = 1;
                } else if ((b2_assistCategory == 2) || (b2_assistCategory == 22)) {
                    // The text is matched exactly as the payload sends it. Category 2 or 22 with
                    // any other data leaves alarmType at -1 and the bottom text empty.
                    if (b2_assistData.equals("door_opend")) {
                        myMessageBottom = context.getApplicationContext().getText(R.string.DoorSensor1).toString();
                        alarmType = 2;
                    } else if (b2_assistData.equals("door_closed")) {
                        myMessageBottom = context.getApplicationContext().getText(R.string.DoorSensor2).toString();
                        alarmType = 16;
                    }
                } else if ((b2_assistCategory == 3) || (b2_assistCategory == 27) || (b2_assistCategory == 42)) {
                    myMessageBottom = context.getApplicationContext().getText(R.string.SmokeDetector).toString();
                    alarmType = 3;
                } else if ((b2_assistCategory == 4) || (b2_assistCategory == 24) || (b2_assistCategory == 48)) {
                    myMessageBottom = context.getApplicationContext().getText(R.string.RCSOSKey).toString();
                    alarmType = 8;
                } else if ((b2_assistCategory == 29) || (b2_assistCategory == 47)) {
                    myMessageBottom = context.getApplicationContext().getText(R.string.PanicButton).toString();
                    alarmType = 8;
                } else if (b2_assistCategory == 8) {
                    myMessageBottom = context.getApplicationContext().getText(R.string.PanicButton).toString();
                    alarmType = 8;
                } else if (b2_assistCategory == 17) {
                    myMessageBottom = context.getApplicationContext().getText(R.string.Keyboard).toString();
                    alarmType = 8;
                } else if (b2_assistCategory == 9) {
                    myMessageBottom = context.getApplicationContext().getText(R.string.SOSMedicalHelp).toString();
                    alarmType = 9;
                } else if ((b2_assistCategory == 25) || (b2_assistCategory == 44)) {
                    myMessageBottom = context.getApplicationContext().getText(R.string.GasDetector).toString();
                    alarmType = 25;
                } else if ((b2_assistCategory == 26) || (b2_assistCategory == 51)) {
                    myMessageBottom = context.getApplicationContext().getText(R.string.Water_Detector).toString();
                    alarmType = 26;
                } else if ((b2_assistCategory == 30) || (b2_assistCategory == 52)) {
                    myMessageBottom = context.getApplicationContext().getText(R.string.GlassBrokenSensor).toString();
                    alarmType = 30;
                } else if ((b2_assistCategory == 32) || (b2_assistCategory == 40)) {
                    myMessageBottom = context.getApplicationContext().getText(R.string.DoorSensor1).toString();
                    alarmType = 32;
                } else if (b2_assistCategory == 62) {
                    myMessageBottom = context.getApplicationContext().getString(R.string.my_sensor_lock).toString();
                    alarmType = 62;
                }

                // Module ID as upper-case hex, zero-padded to 6 digits
                String strModuleID = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
                while (strModuleID.length() < 6) {
                    strModuleID = "0" + strModuleID;
                }
                String alarmExternalID = strModuleID;

                // Duplicates are matched on device, channel and time in seconds. The record is
                // inserted either way; a duplicate only suppresses display.
                if (SQLHelper.CheckAlarmRecordExist(db, alarmDevID, alarmChannel, alarmTime)) {
                    ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver alarm exists.  push skip");
                    isShow = 0;
                } else {
                    ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver alarm not exists. push show");
                }
                // alarmRecord and sNFlag are empty and msgID is -1 for every push-delivered alarm.
                SQLHelper.insertAlarmRecord(db, alarmRecord, alarmDevID, alarmType, alarmChannel, alarmCategory,
                        alarmExternalID, alarmVideo, alarmSnap, alarmData, alarmTime, alarmCloudFlag,
                        SystemParameterUtil.getAccount(context.getApplicationContext()), msgID, sNFlag);

                String tmpGroupName = ValtaBexApplication.camID2GroupName(alarmDevID);
                // Masking keeps the low 16 bits. Every type assigned above is below 65536 and
                // passes unchanged, while an unmatched -1 becomes 65535.
                int tmpAlarmSourceType = alarmType & 0xffff;
                int numAlarmProof = 0;
                if (alarmFile.length() > 0)
                    numAlarmProof = 2;
                // With group G, device D, time 1000, type 1, no proof, channel 3 and account A,
                // the finished action is "CameraAlarm&G&D&1000&1&99&0&z3&aA".
                String notificationActivityActionTmp = "CameraAlarm&" + tmpGroupName + "&" + alarmDevID + "&"
                        + alarmTime + "&" + tmpAlarmSourceType + "&99&" + numAlarmProof;
                // With a proof file, the video and snapshot names are inserted before the channel
                // part, as "&0&video&1&snap".
                if (numAlarmProof > 0)
                    notificationActivityActionTmp = notificationActivityActionTmp + "&0&" + alarmVideo + "&1&" + alarmSnap;
                notificationActivityActionTmp = notificationActivityActionTmp + "&z" + alarmChannel + "&a"
                        + SystemParameterUtil.getAccount(context.getApplicationContext());
                ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver notificationActivityActionTmp " + notificationActivityActionTmp);
                isNotificationActivityAction = 1;
                notificationActivityAction = notificationActivityActionTmp;

                // The category mapping is repeated here for the display label. Unlike the
                // alarmType mapping above, this one labels category 4 as PanicButton rather than
                // RCSOSKey.
                b2_assistCategory = live_m.getInt("category");
                b2_assistData = live_m.getString("data");
                String moduleType = "";
                if ((b2_assistCategory == 1) || (b2_assistCategory == 23) || (b2_assistCategory == 41)) {
                    moduleType = context.getApplicationContext().getText(R.string.PIRMotionSensor).toString();
                } else if ((b2_assistCategory == 2) || (b2_assistCategory == 22)) {
                    if (b2_assistData.equals("door_opend")) {
                        moduleType = context.getApplicationContext().getText(R.string.DoorSensor1).toString();
                    } else if (b2_assistData.equals("door_closed")) {
                        moduleType = context.getApplicationContext().getText(R.string.DoorSensor2).toString();
                    }
                } else if ((b2_assistCategory == 3) || (b2_assistCategory == 27) || (b2_assistCategory == 42)) {
                    moduleType = context.getApplicationContext().getText(R.string.SmokeDetector).toString();
                } else if ((b2_assistCategory == 24) || (b2_assistCategory == 48)) {
                    moduleType = context.getApplicationContext().getText(R.string.RCSOSKey).toString();
                } else if ((b2_assistCategory == 29) || (b2_assistCategory == 47)) {
                    moduleType = context.getApplicationContext().getText(R.string.PanicButton).toString();
                } else if ((b2_assistCategory == 4) || (b2_assistCategory == 8)) {
                    moduleType = context.getApplicationContext().getText(R.string.PanicButton).toString();
                } else if (b2_assistCategory == 17) {
                    moduleType = context.getApplicationContext().getText(R.string.Keyboard).toString();
                } else if (b2_assistCategory == 9) {
                    moduleType = context.getApplicationContext().getText(R.string.SOSMedicalHelp).toString();
                } else if ((b2_assistCategory == 25) || (b2_assistCategory == 44)) {
                    moduleType = context.getApplicationContext().getText(R.string.GasDetector).toString();
                } else if ((b2_assistCategory == 26) || (b2_assistCategory == 51)) {
                    moduleType = context.getApplicationContext().getText(R.string.Water_Detector).toString();
                } else if ((b2_assistCategory == 30) || (b2_assistCategory == 52)) {
                    moduleType = context.getApplicationContext().getText(R.string.GlassBrokenSensor).toString();
                } else if ((b2_assistCategory == 32) || (b2_assistCategory == 40)) {
                    moduleType = context.getApplicationContext().getText(R.string.DoorSensor1).toString();
                } else if (b2_assistCategory == 62) {
                    moduleType = context.getApplicationContext().getString(R.string.my_sensor_lock).toString();
                }

                {
                    // The device ID becomes the first text line of the notification.
                    myMessageTop = devID;
                    strModuleID = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
                    while (strModuleID.length() < 6) {
                        strModuleID = "0" + strModuleID;
                    }

                    String channelNameTmp = "";
                    // Camera name for the device. It stays empty when the cursor is null, has no
                    // rows, or holds a null first column; the cursor is closed whenever it is
                    // non-null.
                    Cursor cursor = SQLHelper.GetAccountCameraName(db, devID);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            String strTemp = cursor.getString(0);
                            if (strTemp != null) {
                                channelNameTmp = strTemp;
                            }
                        }
                        cursor.close();
                    }
                    myMessage = channelNameTmp;

                    String myMessageTmp = "";
                    // Sensor name for this device and module, read the same way as the camera
                    // name. Integer.parseInt throws if moduleID is not a valid int.
                    Cursor cursorA = SQLHelper.GetChannelName2(db, devID, Integer.parseInt(moduleID));
                    if (cursorA != null) {
                        if (cursorA.getCount() > 0) {
                            cursorA.moveToFirst();
                            String strTemp = cursorA.getString(0);
                            if (strTemp != null) {
                                myMessageTmp = strTemp;
                            }
                        }
                        cursorA.close();
                    }
                    if (Language.contains("zh_CN"))
                        myMessageBottom = moduleType + "(" + myMessageTmp + ")";
                    else
                        myMessageBottom = moduleType + "(" + myMessageTmp + ")";
                }
                // An assist alarm appends the assist text to the bottom line and forces isShow
                // back to 1. It is shown even when the record already existed.
                if (assist == 1) {
                    String myMessageTmp = "";
                    Cursor cursorA = SQLHelper.GetChannelName2(db, devID, Integer.parseInt(moduleID));
                    if (cursorA != null) {
                        if (cursorA.getCount() > 0) {
                            cursorA.moveToFirst();
                            String strTemp = cursorA.getString(0);
                            if (strTemp != null) {
                                myMessageTmp = strTemp;
                            }
                        }
                        cursorA.close();
                    }
                    myMessageBottom = moduleType + "(" + myMessageTmp + ")" + context.getApplicationContext().getString(R.string.my_assist_alarm);
                    isShow = 1;
                }
                iconDraw = R.drawable.account_notifcation_left_1;
            }

            ValtaBexApplication.MyLogS("e", "mqtt", "tmpLong: " + tmpLong);
            Timestamp timestamp = new Timestamp(tmpLong);
            Calendar c_alarm = Calendar.getInstance();
            // The deprecated Date getters give year, month and day in local time: first for now,
            // then for the alarm time after setTimeInMillis.
            int yearNow = c_alarm.getTime().getYear();
            int monthNow = c_alarm.getTime().getMonth();
            int dateNow = c_alarm.getTime().getDate();

            c_alarm.setTimeInMillis(tmpLong);
            int yearTmp = c_alarm.getTime().getYear();
            int monthTmp = c_alarm.getTime().getMonth();
            int dateTmp = c_alarm.getTime().getDate();
            int hoursAlarm = c_alarm.getTime().getHours();
            ValtaBexApplication.MyLogS("e", "mqtt", "timestamp: " + timestamp);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Only zh_CN uses compact formats: HH:mm for today, MM月dd日 for another day this year,
            // the full date otherwise. An alarm at 09:05 today shows "09:05". Every other locale
            // always gets yyyy-MM-dd HH:mm:ss.
            if (Language.contains("zh_CN")) {
                if (yearNow == yearTmp) {
                    if ((monthNow == monthTmp) && (dateNow == dateTmp))
                        df = new SimpleDateFormat("HH:mm");
                    else
                        df = new SimpleDateFormat("MM月dd日");
                } else {
                    df = new SimpleDateFormat("yyyy年MM月dd日");
                }
            }
            String date = df.format(timestamp);

            // The custom layout replaces the standard one. The texts set here are copied into
            // intent1 as extras so the opened activity can show the same values.
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.account_system_notification);

            contentView.setImageViewResource(R.id.imageView1, iconDraw);
            contentView.setTextViewText(R.id.textView1, myMessageTop);
            contentView.setTextViewText(R.id.textView2, myMessage);
            contentView.setTextViewText(R.id.textView3, myMessageBottom);
            contentView.setTextViewText(R.id.textView4, date);

            notification.contentView = contentView;

            Intent intent1 = new Intent(ValtaBexApplication.mContext, NotificationActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.putExtra("msg1", myMessageTop);
            intent1.putExtra("msg2", myMessage);
            intent1.putExtra("msg3", myMessageBottom);
            intent1.putExtra("msg4", date);

            intent1.putExtra("NewSystemMessage", "1");
            ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver isNotificationActivityAction " + isNotificationActivityAction);
            if (isNotificationActivityAction == 1) {
                ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver notificationActivityAction " + notificationActivityAction);
                // Intent.filterEquals compares the action but not extras. A distinct action per
                // alarm therefore gives each alarm its own PendingIntent under request code 0,
                // instead of one that FLAG_UPDATE_CURRENT keeps overwriting.
                intent1.setAction(notificationActivityAction);
            }
            PendingIntent pendingIntent1 = PendingIntent.getActivity(ValtaBexApplication.mContext, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

            // The full-screen intent is attached only for alarm codes, where isFull is 1.
            if (isFull == 1)
                notification.fullScreenIntent = pendingIntent1;
            ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver notification.fullScreenIntent " + notification.fullScreenIntent);

            // All four text lines use the same opaque grey.
            contentView.setTextColor(R.id.textView1, 0xff888888);
            contentView.setTextColor(R.id.textView2, 0xff888888);
            contentView.setTextColor(R.id.textView3, 0xff888888);
            contentView.setTextColor(R.id.textView4, 0xff888888);

            // Called after contentView is fully set up, because the same RemoteViews object is
            // reused as the expanded view.
            SetBigView(notification, contentView);

            ValtaBexApplication.MyLogS("mlog", "myu", "HuaweiPushReceiver notification isShow" + notification + " " + isShow);

            Random rand = new Random();
            int n = rand.nextInt(999999) + 10;

            // Handed off when the alarm is meant to be shown, or regardless of isShow when
            // ValtaBexApplication.isFilterAlarm is 0.
            if ((isShow == 1) || (ValtaBexApplication.isFilterAlarm == 0)) {

                synchronized (mutexNotification) {
                    ValtaBexApplication.MyLogS("mlog", "myu", "HuaweiPushReceiver notification isNotificationThread_sjkd" + isNotificationThread_sjkd);
                    // Only one alarm can be pending or inside its 2.5 s delay at a time. An alarm
                    // that arrives meanwhile is not handed off.
                    if (isNotificationThread_sjkd == false) {
                        if (notificationLast_sjkd != null) {
                            ValtaBexApplication.MyLogS("mlog", "myu", "HuaweiPushReceiver notificationLast last exist");
                            notificationLast_sjkd = null;
                        }

                        notificationLast_sjkd = notification;
                        isNotificationThread_sjkd = true;
                        // A new thread is started for each hand-off, so the long volume hold never
                        // runs on the receiver's thread.
                        new Thread(notifyDelay_sjkd).start();
                    }
                }

            }
        } catch (Exception e) {
            // The exception is logged and execution falls through to the isAlarmMessageHandled
            // check below.
            ValtaBexApplication.MyLog("mlog","myu", "HuaweiPushReceiver onPushMsg exception x " + Log.getStackTraceString(e));
        }
        // Call-event path. It is reached for codes other than 258 and 260, and for payloads that
        // failed before the code check.
        if (!isAlarmMessageHandled)
        {
            Runnable runnable;
            try {
                PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                // A separate wake lock with its own 10 s release, independent of any lock taken in
                // the alarm block.
                final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "thinkure_");
                wakeLock.acquire();
                handler.postDelayed(new Runnable() {
                                        public void run() {
                                            ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg wakeLock.release");

                                            wakeLock.release();
                                        }
                                    },
                        10000
                );

                String content = new String(msg, "UTF-8");
                ValtaBexApplication.MyLog("mlog","myu", "HuaweiPushReceiver onPushMsg 消息内容为:" + content);

                int isTimeSkip = 0;
                int isShow = 0;
                int eventSN = -1;
                int ringEventID = -1;
                String stringShow = "";

                // getJSONObject throws JSONException for a missing key rather than returning null.
                // A payload without _msg or event_content therefore ends in the catch below.
                JSONObject jsonObject = new JSONObject(content);
                JSONObject jsonContent = jsonObject.getJSONObject("_msg");
                if (jsonContent != null) {
                    JSONObject jsonObject2 = jsonContent.getJSONObject("event_content");
                    if (jsonObject2 != null) {
                        // event_time is compared directly with millisecond time, so it is taken to
                        // be milliseconds already. Events more than 30 s old set isTimeSkip, and
                        // the method returns early.
                        long dataEventTimeStr = jsonContent.getLong("event_time");
                        long c_now = Calendar.getInstance().getTimeInMillis();

                        ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg time " + dataEventTimeStr + " " + c_now);

                        if (c_now > dataEventTimeStr + 30 * 1000) {
                            isTimeSkip = 1;
                            ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg time isTimeSkip" + dataEventTimeStr + " " + c_now);
                        }

                        if (isTimeSkip == 0) {
                            int dataMsgCode = jsonObject.getInt("_msg_code");
                            // A missing or JSON-null field keeps the default of -1.
                            if (!jsonObject2.isNull("event_sn"))
                                eventSN = jsonObject2.getInt("event_sn");
                            if (!jsonObject2.isNull("ring_event_id"))
                                ringEventID = jsonObject2.getInt("ring_event_id");

                            // Skip messages already received with the same event time and code
                            String msgCompare=dataEventTimeStr+"";
                            msgCompare += dataMsgCode;
                            ValtaBexApplication.MyLog("mlog","myu","HuaweiPushReceiver onPushMsg msgCompare:"+msgCompare);
                            String msgAll = SystemParameterUtil.getMsgReceived(ValtaBexApplication.mContext);
                            ValtaBexApplication.MyLog("mlog","myu","HuaweiPushReceiver onPushMsg msgAll:"+msgAll);
                            // The key is the event time followed by the code, so 1000 and 261 give
                            // "1000261". The lookup is a substring search over all earlier keys
                            // concatenated, and the stored string grows by one key for each
                            // message not seen before.
                            if (msgAll.contains(msgCompare)) {
                                ValtaBexApplication.MyLog("mlog","myu","HuaweiPushReceiver onPushMsg msgAll SKIP");
                            } else {
                                msgAll=msgAll+msgCompare;
                                SystemParameterUtil.setMsgReceived(ValtaBexApplication.mContext, msgAll);
                                isShow = 1;
                            }
                        }
                    }
                }

                ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver isTimeSkip" + isTimeSkip + "isShow" + isShow);
                if (isTimeSkip != 0)
                    return true;

                if (isShow == 1) {
                    // Device IDs with disabled ringing, 10 characters each
                    String textRingDisable = SystemParameterUtil.getRingDisable(ValtaBexApplication.mContext);
                    ValtaBexApplication.MyLog("mlog","myu","HuaweiPushReceiver onPushMsg textRingDisable"+textRingDisable);
                    // The list is read in 10-character steps, so a 20-character string yields IDs
                    // at offsets 0 and 10. Its length must be a multiple of 10, or the last
                    // substring throws.
                    for (int j=0;j<textRingDisable.length();j+=10) {
                        String tmpDev=textRingDisable.substring(j,j+10);
                        ValtaBexApplication.MyLog("mlog","myu", "HuaweiPushReceiver onPushMsg tmpDev" + tmpDev);
                        // Matches the device ID anywhere in the raw payload text, not only in a
                        // specific field.
                        if (content.contains(tmpDev)) {
                            isShow = 0;
                        }
                    }
                }

                if (isShow == 1) {
                    // Both tests search the raw payload. If it contains both "RING" and "HANG",
                    // the ring still plays but the HANG text wins because it is set later.
                    if (content.contains("RING")) {
                        AccountCallNotification.playRing(ValtaBexApplication.mContext);
                        stringShow = ValtaBexApplication.mContext.getString(R.string.my_doorbell_call);
                    }
                    if (content.contains("HANG")) {
                        SystemParameterUtil.setLastHang(ValtaBexApplication.mContext,""+eventSN);
                        stringShow = ValtaBexApplication.mContext.getString(R.string.my_new_call_hang);
                    }
                    String ringState = SystemParameterUtil.getRingState(ValtaBexApplication.mContext);
                    ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg ringState:" + ringState);
                    // While the stored ring state is not "1", only RING messages are shown; HANG
                    // and other events are dropped.
                    if (!ringState.equals("1") && !content.contains("RING")) {
                        ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg ringState !1 skip");
                        isShow = 0;
                    }
                }

                if (isShow != 1)
                    return true;

                if (stringShow.length() == 0)
                    stringShow = ValtaBexApplication.mContext.getString(R.string.my_new_call_received);
                ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver stringShow" + stringShow);
                // Generic call messages are dropped when ring_event_id equals the last accepted
                // event ID; a missing ID compares as "-1". Otherwise the ring is stopped and the
                // ring state reset to "0" before posting.
                if (stringShow.compareTo(ValtaBexApplication.mContext.getString(R.string.my_new_call_received))==0) {
                    boolean skipStopRing=false;
                    String strLastAcceptRingID=SystemParameterUtil.getAcceptEventID(ValtaBexApplication.mContext);
                    ValtaBexApplication.MyLog("mlog","myu", "HuaweiPushReceiver lastAcceptRingID "+strLastAcceptRingID+"ringEventID"+ringEventID);
                    if (strLastAcceptRingID.compareTo(ringEventID+"")==0) {
                        ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver skip my_new_call_received");
                        skipStopRing = true;
                    }

                    if (skipStopRing)
                        return true;

                    ValtaBexApplication.MyLog("mlog","myu","HuaweiPushReceiver my_new_call_received stop Ring");
                    AccountCallNotification.stopRing(ValtaBexApplication.mContext);
                    SystemParameterUtil.setRingState(ValtaBexApplication.mContext,"0");
                }

                Notification mBuilderNotificatoin = null;

                // Uses the same channel ids as the alarm path. Whichever path creates a channel
                // first fixes its sound and vibration, and this path sets no vibration pattern.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    NotificationChannel mChannel;
                    NotificationManager notificationManager = (NotificationManager) ValtaBexApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Create a NotificationChannel
                    String MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/2131492865";
                    String id = "channel_3";

                    if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 0) {
                        id = "channel_3";
                        MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/2131492866";
                    } else if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 1) {
                        id = "channel_4";
                        MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/2131492864";
                    } else if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 2) {
                        id = "channel_6";
                        MyAlarmFile = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
                    }

                    String description = ValtaBexApplication.mContext.getString(R.string.my_channel_message_push);
                    int importance = NotificationManager.IMPORTANCE_HIGH;

                    mChannel = new NotificationChannel(id, description, importance);
                    mChannel.setDescription(description);
                    mChannel.setSound(Uri.parse(MyAlarmFile), new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                            .build());
                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.BLUE);
                    mChannel.enableVibration(true);
                    mChannel.setBypassDnd(true);
                    notificationManager.createNotificationChannel(mChannel);

                    Notification.Builder mBuilder = new Notification.Builder(ValtaBexApplication.mContext, id)
                                                            .setSmallIcon(R.drawable.icon72)
                                                            .setContentTitle(ValtaBexApplication.mContext.getString(R.string.app_name))
                                                            .setContentText(stringShow);
                    Intent resultIntent = new Intent(ValtaBexApplication.mContext, AccountCallNotification.class);
                    // The raw payload, prefixed with "H", becomes the intent action and is also
                    // persisted as the call alarm action. The timeout below clears the persisted
                    // copy.
                    resultIntent.setAction("H" + content);
                    SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "H" + content);

                    PendingIntent resultPendingIntent = PendingIntent.getActivity(ValtaBexApplication.mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(resultPendingIntent);

                    Intent intent1 = new Intent(ValtaBexApplication.mContext, AccountCallNotification.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.setAction("H" + content);
                    SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "H" + content);
                    // Flags are not part of Intent.filterEquals, so this intent matches
                    // resultIntent. With the same request code, both resolve to one PendingIntent.
                    PendingIntent pendingIntent1 = PendingIntent.getActivity(ValtaBexApplication.mContext, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

                    // The second argument marks the notification as high priority for the
                    // full-screen intent.
                    mBuilder.setFullScreenIntent(pendingIntent1, true);
                    mBuilderNotificatoin = mBuilder.build();
                }
                else {
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ValtaBexApplication.mContext)
                            .setSmallIcon(R.drawable.icon72)
                            .setContentTitle(ValtaBexApplication.mContext.getString(R.string.app_name))
                            .setContentText(stringShow);

                    Intent resultIntent = new Intent(ValtaBexApplication.mContext, AccountCallNotification.class);
                    resultIntent.setAction("H" + content);
                    SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "H" + content);
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(ValtaBexApplication.mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(resultPendingIntent);

                    Intent intent1 = new Intent(ValtaBexApplication.mContext, AccountCallNotification.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.setAction("H" + content);
                    SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "H" + content);
                    PendingIntent pendingIntent1 = PendingIntent.getActivity(ValtaBexApplication.mContext, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setFullScreenIntent(pendingIntent1, true);
                    // The pre-O branch builds the same content and intents through
                    // NotificationCompat, without a channel.
                    mBuilderNotificatoin = mBuilder.build();

                }

                NotificationManager mNotifyMgr = (NotificationManager) ValtaBexApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                try {
                    // Fixed id 1: each call notification replaces the previous one, and the
                    // timeout cancels exactly this id.
                    mNotifyMgr.notify(1, mBuilderNotificatoin);
                }
                catch (Exception e) {
                    ValtaBexApplication.MyLogS("mlog","myu", "notify exception " + Log.getStackTraceString(e));
                }

                // Cancel the call notification after a minute unless a newer one arrived
                notificationCount++;
                // Snapshot of the counter for this call, compared with the live static counter
                // when the timer fires.
                final int notificationCountTmp=notificationCount;
                runnable = new Runnable() {
                    public void run() {
                        try {
                            ValtaBexApplication.MyLog("mlog", "myu", "HuaweiPushReceiver onPushMsg timeout notificationCountTmp " + notificationCountTmp+"notificationCount"+notificationCount);
                            // Only the latest call's timer clears the action, stops the ring and
                            // cancels id 1. With calls at 0 s and 30 s (counts 1 and 2), the first
                            // timer sees 1 ≠ 2 and posts itself again; the second, at 90 s,
                            // cancels.
                            if (notificationCountTmp == notificationCount) {
                                SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "");
                                AccountCallNotification.stopRing(ValtaBexApplication.mContext);
                                NotificationManager nm = (NotificationManager) ValtaBexApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                                nm.cancel(1);
                            } else if (handler != null) {
                                handler.postDelayed(this, 60000);
                            }
                        }catch (Exception ee) {
                        }
                    }
                };
            } catch (Exception e) {
                // Parsing or posting failures are logged. The method returns before any timeout is
                // scheduled.
                ValtaBexApplication.MyLog("mlog","myu", "HuaweiPushReceiver onPushMsg exception " + Log.getStackTraceString(e));
                e.printStackTrace();
                return true;
            }
            try {
                // runnable is assigned on every route that reaches this point without returning,
                // so a timer is posted only after a call notification was posted.
                handler.postDelayed(runnable, 60000);
            }
            catch (Exception e) {

            }
        }

        // true is returned for handled, skipped and failed messages alike.
        return true;
    }



    /**
     * Only logs the callback; the event and extras are not read.
     */
    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        ValtaBexApplication.MyLog("mlog","myu", "HuaweiPushReceiver onEvent");
    }

    /**
     * Only logs the callback; pushState is not stored or acted on.
     */
    @Override
    public void onPushState(Context context, boolean pushState) {
        ValtaBexApplication.MyLog("mlog","myu", "HuaweiPushReceiver onPushState");
    }

}
