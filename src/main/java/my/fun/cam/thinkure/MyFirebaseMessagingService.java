/*
 * Receives Firebase Cloud Messaging data messages whose "md" field holds Base64 UTF-8 JSON, and
 * turns each into a sensor alarm notification or a doorbell call notification. onMessageReceived
 * decodes the payload and wakes the screen. For message codes 258 and 260 it stores the alarm in
 * the local database, builds a custom RemoteViews notification and hands it to the
 * notifyDelay_sjkd runnable on a new thread; every other code continues into the call path. Alarm
 * posting goes through the static notificationLast_sjkd slot and isNotificationThread_sjkd flag
 * under mutexNotification, while mutexAlarmSound keeps ringer changes from overlapping. The call
 * path filters stale, duplicate and muted events through values persisted by SystemParameterUtil,
 * posts notification id 1, and uses the Handler to cancel it after a minute with no newer call.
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
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;
import android.widget.RemoteViews;

import com.example.androidalarmtarget_account.NotificationActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Each service object keeps notificationCount and handler as its own state, while the alarm queue
 * fields and both locks are static, so they are shared by every instance and by the
 * notifyDelay_sjkd threads started from them.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static Notification notificationLast = null;
    private static boolean isNotificationThread = false;
    /**
     * Lock for the one-slot alarm queue: onMessageReceived checks the flag, fills
     * notificationLast_sjkd and sets isNotificationThread_sjkd while holding it, and
     * notifyDelay_sjkd clears both while holding it after posting.
     */
    private static Object mutexNotification = new Object();

    String TAG = "MyFirebaseMessagingService";
    /**
     * Counts the call notifications posted by this instance; each call's timeout runnable captures
     * the value at posting time and cancels only if no later call has raised it since.
     */
    int notificationCount = 0;

    /**
     * Callers only test the result with contains("zh_CN") to choose Chinese date patterns, so
     * every other locale, including other Chinese variants, gets the default formats.
     */
    public String getLocalLanguage() {
        Locale mLocale = Locale.getDefault();
        // The result looks like "zh_CN"
        ValtaBexApplication.MyLogS("i", "", "xxNova-----------mLocale.toString():---" + mLocale.toString());
        return mLocale.toString();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void SetBigView (Notification tmpNotification, RemoteViews tmpRemoteView) {
        try {
            tmpNotification.bigContentView = tmpRemoteView;
            tmpNotification.priority = Notification.PRIORITY_MAX;
        } catch (Exception e) {
            ValtaBexApplication.MyLogS("mlog", "myu", "exception3", e);
        }
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The message is handled in one pass: decode, then the alarm path inside its own try,
        // then, unless the code was 258 or 260, the call path. The labelled block lets the call
        // path leave early with break and still reach the notification-payload log at the end.
        ValtaBexApplication.MyLog("mlog", "myu", "MyFirebaseMessagingService From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        messageHandling:
        if (remoteMessage.getData().size() > 0) {
            ValtaBexApplication.MyLog("mlog", "myu", "MyFirebaseMessagingService  Message data payload: " + remoteMessage.getData());
            ValtaBexApplication.MyLog("mlog", "myu", "MyFirebaseMessagingService  Message data payload string: " + remoteMessage.getData().toString());

            // Failures in decoding or anywhere in the call path fall into the catch at the end of
            // this try and are only logged; the alarm path has its own inner try, so its failures
            // do not stop decoding from having happened.
            try {
                final Map<String, String> params = remoteMessage.getData();
                // The data map becomes a JSONObject, so a missing "md" key throws JSONException
                // straight into the outer catch and nothing is shown.
                JSONObject object = new JSONObject(params);
                ValtaBexApplication.MyLog("mlog", "myu", "MyFirebaseMessagingService  Message data object string" + object.toString());

                String msgBase64 = object.getString("md");
                // Base64.DEFAULT decoding followed by UTF-8 gives the inner JSON text, which must
                // carry "_msg_code" and "_msg"; this text is parsed again separately by the alarm
                // path and by the call path.
                byte[] decodedData = Base64.decode(msgBase64, Base64.DEFAULT);
                String content = new String(decodedData, "UTF-8");

                ValtaBexApplication.MyLog("mlog", "myu", "MyFirebaseMessagingService  Message data object decoded" + content);

                // Set to 1 only inside the 258/260 branch. It stays 1 even when a later step of
                // the alarm path throws, so such messages still return before the call path.
                int isAlarmMessageHandled = 0;
                try
                {
                    int iconDraw = R.drawable.account_notification_left_3;
                    PowerManager pm = (PowerManager) ValtaBexApplication.mContext.getApplicationContext().getSystemService(Context.POWER_SERVICE);
                    // SCREEN_BRIGHT_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on as
                    // the message arrives. The lock is taken with no timeout, so its release
                    // depends on the Runnable posted to handler for 10000 ms later.
                    final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "thinkure_");
                    wakeLock.acquire();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ValtaBexApplication.MyLog("mlog", "myu", "Firebase onPushMsg wakeLock.release");
                            wakeLock.release();
                        }
                    }, 10000);

                    String contentX = new String(decodedData, "UTF-8");

                    ValtaBexApplication.MyLog("mlog", "myu", "Firebase onPushMsg 消息内容为:" + contentX);

                    Notification notification;
                    NotificationManager notifyMgr = (NotificationManager) ValtaBexApplication.mContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    // On Android O and later the sound comes from the notification channel, and an
                    // app cannot change a channel's sound once created, so each alarm sound
                    // setting uses its own channel id: 0 gives channel_3, 1 gives channel_4, 2
                    // gives channel_6. Any other value keeps channel_3 with the short_centeral_1_3
                    // file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationManager mNotificationManager = (NotificationManager) ValtaBexApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                        // Pick the channel and sound for the configured alarm sound
                        String MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/" + R.raw.short_centeral_1_3;
                        String my_channel_id = "channel_3";
                        if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 0) {
                            my_channel_id = "channel_3";
                            MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/" + R.raw.clear_short_centeral_3;
                        } else if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 1) {
                            my_channel_id = "channel_4";
                            MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/" + R.raw.beep_alarm;
                        } else if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 2) {
                            my_channel_id = "channel_6";
                            MyAlarmFile = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
                        }

                        CharSequence name = ValtaBexApplication.mContext.getString(R.string.my_channel_message_push);
                        int importance = NotificationManager.IMPORTANCE_HIGH;

                        // Creating a channel whose id already exists leaves its sound and
                        // importance as first set, so the first creation under each id decides
                        // them; repeating the call on each message only refreshes name and
                        // description.
                        NotificationChannel mChannel = new NotificationChannel(my_channel_id, name, importance);


                        // Configure the notification channel.
                        mChannel.setDescription(name.toString());

                        mChannel.setSound(Uri.parse(MyAlarmFile),
                                new AudioAttributes.Builder()
                                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                        .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                                        .build());

                        mChannel.enableLights(true);
                        // Sets the notification light color for notifications posted to this
                        // channel, if the device supports this feature.
                        mChannel.setLightColor(Color.BLUE);

                        mChannel.enableVibration(true);
                        mChannel.setBypassDnd(true);
                        mNotificationManager.createNotificationChannel(mChannel);
                        // Only the time and small icon are set through the builder; content view,
                        // priority and intents are written to the public Notification fields below
                        // so both version branches share that code.
                        notification = new Notification.Builder(ValtaBexApplication.mContext, my_channel_id)
                                .setWhen(System.currentTimeMillis())
                                .setSmallIcon(R.drawable.icon72)
                                .build();
                    } else {
                        // Below O the deprecated constructor is used with an empty ticker text;
                        // sound and priority then come from the fields set later.
                        notification = new Notification(R.drawable.icon72, "", System.currentTimeMillis());
                    }
                    // XOR flips the DEFAULT_SOUND bit, and notifyDelay_sjkd flips it once more, so
                    // the two flips return the bit to its starting state before sound setting 2
                    // ORs it in there.
                    notification.defaults ^= Notification.DEFAULT_SOUND;
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    // Opaque magenta in ARGB for the LED; on O and later the channel's blue light
                    // colour set above applies instead.
                    notification.ledARGB = 0xffff00ff;
                    Intent notificationIntent = new Intent(ValtaBexApplication.mContext, NotificationActivity.class);

                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    notificationIntent.putExtra("NewSystemMessage", "1");

                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per
                    // matching Intent (same component and action; extras are not compared) and
                    // replaces its extras. When no action is set below, this intent and intentFull
                    // match, so both refer to one PendingIntent that ends up with intentFull's
                    // extras.
                    PendingIntent contentIntent = PendingIntent.getActivity(ValtaBexApplication.mContext.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    ValtaBexApplication.MyLogS("mlog", "mqtt", "xxx contentIntent:" + contentIntent);
                    notification.contentIntent = contentIntent;
                    notification.priority = Notification.PRIORITY_MAX;

                    String myMessageTop = "";
                    String myMessage = "", myMessageBottom = "";
                    // tmpTimestamp stays 0 unless the 258/260 branch sets it, so for every other
                    // code the time text below is formatted from epoch millisecond 0.
                    Long tmpLong, tmpTimestamp = Long.valueOf(0);

                    // -- get language
                    String Language = getLocalLanguage();


                    RemoteViews contentView = null;
                    // isShow decides whether the alarm is queued when alarm filtering is on, and
                    // isFull whether the full-screen intent is attached; both start at 0 and only
                    // the 258/260 branch raises them.
                    int isShow = 0;
                    int isFull = 0;
                    JSONObject j = new JSONObject(content);
                    String moduletype = "";
                    // msgID stays -1 and is passed as-is to insertAlarmRecord.
                    long msgID = -1;
                    int category = -1;

                    // _msg is read with getString and parsed again as its own object. Its
                    // "timestamp" is in seconds, so multiplying by 1000 puts it on the same
                    // millisecond scale as timestampNow.
                    String stringLive_n = j.getString("_msg");
                    JSONObject live_m = new JSONObject(stringLive_n);
                    Long timestampAlarm = live_m.getLong("timestamp") * 1000;
                    Long timestampNow = Calendar.getInstance().getTime().getTime();
                    ValtaBexApplication.MyLogS("mlog", "mqtt", "timestamp alarm and now system : " + timestampAlarm + " " + timestampNow);
                    if (timestampNow > timestampAlarm + 30*10000) {
                        ValtaBexApplication.MyLogS("mlog", "mqtt", "timestamp alarm system skip alarm > 300s");
                    }

                    ValtaBexApplication.MyLogS("mlog", "myu", "Firebase onPushMsg _msg_code" + j.getInt("_msg_code"));
                    int isNotificationActivityAction = 0;
                    String notificationActivityAction = "";
                    // Only codes 258 and 260 fill in the alarm record, texts, icon and action;
                    // every other code leaves the defaults declared above.
                    if ((j.getInt("_msg_code") == 258) || (j.getInt("_msg_code") == 260)) {
                        isAlarmMessageHandled = 1;
                        String alarm_snap_file = "";

                        // Opens the local database "db" at schema version 22 through dbHelper. One
                        // handle serves the duplicate check, the insert and both name lookups
                        // below.
                        dbHelper SQLHelper = new dbHelper(ValtaBexApplication.mContext.getApplicationContext(), "db", null, 22);
                        SQLiteDatabase db = SQLHelper.getWritableDatabase();

                        // The last alarm type is reset to "0" on every 258/260 message, before any
                        // field is read.
                        SystemParameterUtil.setLastAlarmType(ValtaBexApplication.mContext.getApplicationContext(), "0");

                        JSONObject jsonObjectMsg = live_m;

                        // Each of these five fields is required: a missing one throws
                        // JSONException, which the inner catch logs, and no notification is queued
                        // for this message.
                        String deviceID = jsonObjectMsg.getString("dev_id");
                        String moduleID = jsonObjectMsg.getString("module_id");
                        Long timestampAlarmTmp = jsonObjectMsg.getLong("timestamp");
                        int assist = jsonObjectMsg.getInt("assist");
                        String channelTmp = jsonObjectMsg.getString("channel");

                        // Java timestamp is milliseconds
                        tmpTimestamp = timestampAlarmTmp * 1000;

                        // Persists the device id, channel and module id of this alarm through
                        // SystemParameterUtil as soon as they are read.
                        SystemParameterUtil.setChannelSensorID(ValtaBexApplication.mContext.getApplicationContext(), deviceID, channelTmp, moduleID);

                        // Both start at 1 for alarms; the duplicate check below may clear isShow,
                        // while isFull stays 1 so the full-screen intent is always attached.
                        isShow = 1;
                        isFull = 1;

                        String alarmRecord = "";
                        String alarmDevID = deviceID;
                        int alarmType = -1;
                        String alarmVideo = "";
                        String alarmSnap = "";
                        String alarmExternalID = moduleID;
                        int alarmCloudFlag = -1;
                        String alarmData = "";
                        String sNFlag = "";
                        int alarmCategory = 0;
                        long alarmTime = 0;
                        int alarmChannel = 0;
                        alarmCategory = jsonObjectMsg.getInt("category");
                        String data = jsonObjectMsg.getString("data");
                        alarm_snap_file = jsonObjectMsg.getString("alarm_file");
                        // A proof value of 0 drops the evidence file, so the record gets no video
                        // or snapshot and the action string gets an evidence count of 0.
                        if (jsonObjectMsg.getInt("proof") == 0)
                            alarm_snap_file = "";
                        alarmChannel = jsonObjectMsg.getInt("channel");
                        alarmTime = timestampAlarmTmp;
                        alarmData = data;

                        ValtaBexApplication.MyLog("mlog", "myu", "push message service gateway alarmTime " + alarmTime);
                        // With an evidence file the record gets cloud flag 99, the file as video
                        // and the same name with ".avi" replaced by ".jpg" as snapshot; for
                        // example "a1.avi" gives the snapshot "a1.jpg". Without one, video and
                        // snap stay empty and the flag stays -1.
                        if (alarm_snap_file.length() > 0) {
                            alarmCloudFlag = 99;
                            alarmVideo = alarm_snap_file;
                            alarmSnap = alarm_snap_file.replace(".avi", ".jpg");
                        }

                        // Map the sensor category to the stored alarm type
                        if ((alarmCategory == 1) || (alarmCategory == 23) || (alarmCategory == 41)) {
                            // Several category numbers fold onto one stored type, for example 1,
                            // 23 and 41 all give type 1; any category not listed leaves alarmType
                            // at -1.
                            alarmType = 1;
                        } else if ((alarmCategory == 2) || (alarmCategory == 22)) {
                            // Categories 2 and 22 depend on the data text: "door_opend" gives 2,
                            // "door_closed" gives 16, and any other text leaves -1.
                            if (data.equals("door_opend"))
                                alarmType = 2;
                            else if (data.equals("door_closed"))
                                alarmType = 16;
                        } else if ((alarmCategory == 3) || (alarmCategory == 27) || (alarmCategory == 42)) {
                            alarmType = 3;
                        }
                        else if ((alarmCategory == 4) || (alarmCategory == 24) || (alarmCategory == 48)) {
                            // Seven categories share type 8: 4, 24 and 48 here, then 29, 47, 8 and
                            // 17 in the next branches.
                            alarmType = 8;
                        }
                        else if ((alarmCategory == 29) || (alarmCategory == 47))
                        {
                            alarmType = 8;
                        }
                        else if (alarmCategory == 8) {
                            alarmType = 8;
                        }
                        else if (alarmCategory == 17) {
                            alarmType = 8;
                        }
                        else if (alarmCategory == 9) {
                            alarmType = 9;
                        }
                        else if ((alarmCategory == 25) || (alarmCategory == 44)) {
                            alarmType = 25;
                        }    // 可燃气体报警
                        else if ((alarmCategory == 26) || (alarmCategory == 51)) {
                            alarmType = 26;
                        }    // 水浸探测器报警
                        else if ((alarmCategory == 30) || (alarmCategory == 52)) {
                            alarmType = 30;
                        }    // 玻璃破碎报警
                        else if ((alarmCategory == 32) || (alarmCategory == 40)) {
                            alarmType = 32;
                        }
                        else if (alarmCategory == 62) {
                            alarmType = 62;
                        }

                        String fixedChannel0000;
                        // The module id is parsed as a decimal long and stored as upper-case hex
                        // left-padded with zeros to six digits; for example "255" gives "FF" and
                        // then "0000FF". Longer hex stays as it is, and a non-numeric id throws
                        // NumberFormatException before the insert.
                        fixedChannel0000 = Long.toHexString(Long.valueOf(alarmExternalID)).toUpperCase();
                        while (fixedChannel0000.length() < 6) {
                            fixedChannel0000 = "0" + fixedChannel0000;
                        }
                        alarmExternalID = fixedChannel0000;
                        // The duplicate check uses device, channel and alarm time in seconds. A
                        // match only clears isShow; insertAlarmRecord below is still called, and
                        // an assist alarm later sets isShow back to 1.
                        if (SQLHelper.CheckAlarmRecordExist(db, alarmDevID, alarmChannel, alarmTime)) {
                            ValtaBexApplication.MyLog("mlog", "myu", "alarm exists. our system push skip");
                            // Already recorded, so the software push is not shown
                            isShow = 0;
                        }else {
                            ValtaBexApplication.MyLog("mlog", "myu", "alarm not exists. our system push show");
                        }
                        SQLHelper.insertAlarmRecord(db, alarmRecord, alarmDevID, alarmType, alarmChannel, alarmCategory, alarmExternalID,
                                alarmVideo, alarmSnap, alarmData, alarmTime, alarmCloudFlag, SystemParameterUtil.getAccount(ValtaBexApplication.mContext.getApplicationContext()), msgID, sNFlag);

                        String notificationActivityActionTmp = "";
                        String tmpGroupName = "";
                        // The group name becomes the second field of the action string that
                        // NotificationActivity receives.
                        tmpGroupName = ValtaBexApplication.camID2GroupName(alarmDevID);

                        // Keeps the low 16 bits: types 1 to 62 pass through unchanged, while the
                        // unset value -1 becomes 65535.
                        int tmpAlarmSourceType = alarmType & 0x0000ffff;
                        int numAlarmProof = 0;
                        if (alarm_snap_file.length() > 0) {
                            // The count is 2 when a file exists, matching the two pairs appended
                            // below, 0 for video and 1 for the snapshot.
                            numAlarmProof = 2;
                        }
                        // The action is an "&"-separated record: tag, group, device, alarm time in
                        // seconds, source type, a fixed 99 and the evidence count, then the
                        // optional video and snapshot pairs, then the channel prefixed with z and
                        // the account prefixed with a. For device D, group G, time 100, type 1,
                        // channel 2 and no file it reads "CameraAlarm&G&D&100&1&99&0&z2&a"
                        // followed by the account.
                        notificationActivityActionTmp = "CameraAlarm" + "&" + tmpGroupName + "&" + alarmDevID + "&" + alarmTime + "&" + tmpAlarmSourceType + "&" + "99" + "&" + numAlarmProof;
                        if (numAlarmProof > 0)
                        {
                            notificationActivityActionTmp += "&" + "0" + "&" + alarmVideo;
                            notificationActivityActionTmp += "&" + "1" + "&" + alarmSnap;
                        }
                        notificationActivityActionTmp += "&" + "z" + alarmChannel;
                        notificationActivityActionTmp += "&a" + SystemParameterUtil.getAccount(ValtaBexApplication.mContext.getApplicationContext());

                        ValtaBexApplication.MyLog("mlog", "myu", "Firebase notificationActivityActionTmp " + notificationActivityActionTmp);

                        isNotificationActivityAction = 1;
                        notificationActivityAction = notificationActivityActionTmp;

                        // The category is read again to pick the localized sensor label. This
                        // table differs from the type mapping above: 4 and 8 both get the
                        // PanicButton label, 32 and 40 reuse the door-open label, and an unlisted
                        // category leaves the label empty.
                        category = jsonObjectMsg.getInt("category");
                        data = jsonObjectMsg.getString("data");
                        moduletype = "";
                        if ((category == 1) || (category == 23) || (category == 41)) {
                            moduletype = ValtaBexApplication.mContext.getApplicationContext().getText(R.string.PIRMotionSensor).toString();
                        } else if ((category == 2) || (category == 22)) {
                            if (data.equals("door_opend"))
                                moduletype = ValtaBexApplication.mContext.getApplicationContext().getText(R.string.DoorSensor1).toString();
                            else if (data.equals("door_closed"))
                                moduletype = ValtaBexApplication.mContext.getApplicationContext().getText(R.string.DoorSensor2).toString();
                        } else if ((category == 3) || (category == 27) || (category == 42)) {
                            moduletype = ValtaBexApplication.mContext.getApplicationContext().getText(R.string.SmokeDetector).toString();
                        }
                        else if ((category == 24) || (category == 48)) {
                            moduletype = ValtaBexApplication.mContext.getApplicationContext().getText(R.string.RCSOSKey).toString();
                        }
                        else if ((category == 29) || (category == 47))
                        {
                            moduletype = ValtaBexApplication.mContext.getApplicationContext().getText(R.string.PanicButton).toString();
                        }
                        else if (category == 8) {
                            moduletype = ValtaBexApplication.mContext.getApplicationContext().getText(R.string.PanicButton).toString();
                        }
                        else if (category == 17) {
                            moduletype = ValtaBexApplication.mContext.getApplicationContext().getText(R.string.Keyboard).toString();
                        }
                        else if (category == 9) {
                            moduletype = ValtaBexApplication.mContext.getApplicationContext().getText(R.string.SOSMedicalHelp).toString();
                        }
                        else if ((category == 25) || (category == 44)) {
                            moduletype = ValtaBexApplication.mContext.getApplicationContext().getText(R.string.GasDetector).toString();
                        }	// 可燃气体报警
                        else if ((category == 26) || (category == 51)) {
                            moduletype = ValtaBexApplication.mContext.getApplicationContext().getText(R.string.Water_Detector).toString();
                        }	// 水浸探测器报警
                        else if ((category == 30) || (category == 52)) {
                            moduletype = ValtaBexApplication.mContext.getApplicationContext().getText(R.string.GlassBrokenSensor).toString();
                        }	// 玻璃破碎报警
                        else if ((category == 32) || (category == 40)) {
                            moduletype = ValtaBexApplication.mContext.getApplicationContext().getText(R.string.DoorSensor1).toString();
                        }
                        else if (category == 62) {
                            moduletype = ValtaBexApplication.mContext.getApplicationContext().getString(R.string.my_sensor_lock).toString();
                        }
                        else if (category == 4) {
                            moduletype = ValtaBexApplication.mContext.getApplicationContext().getText(R.string.PanicButton).toString();
                        }
                        // The device id is the top text line of the notification.
                        myMessageTop = deviceID;
                        String fixedChannel;
                        fixedChannel = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
                        while (fixedChannel.length() < 6) {
                            fixedChannel = "0" + fixedChannel;
                        }

                        Cursor cursor = null;
                        // The first column of the first row is the camera name. No cursor, no row
                        // or a null value leave the name empty, and a non-null cursor is closed in
                        // every case.
                        cursor = SQLHelper.GetAccountCameraName(db, deviceID);
                        String cameraNameTmp = "";
                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                String cameraName = cursor.getString(0);

                                if (cameraName != null) {
                                    cameraNameTmp = cameraName;
                                }
                            }
                            cursor.close();
                        }
                        myMessage = cameraNameTmp;

                        String channelNameTmp = "";
                        Cursor cursor2 = null;
                        // parseInt needs moduleID to fit a decimal int; otherwise
                        // NumberFormatException ends the alarm path after the record has already
                        // been inserted, and no notification is queued.
                        cursor2 = SQLHelper.GetChannelName2(db, deviceID, Integer.parseInt(moduleID));
                        if (cursor2 != null) {
                            if (cursor2.getCount() > 0) {
                                cursor2.moveToFirst();
                                String channelName = cursor2.getString(0);
                                if (channelName != null) {
                                    channelNameTmp = channelName;
                                }
                            }
                            cursor2.close();
                        }

                        // The bottom line is the sensor label followed by the channel name in
                        // brackets; for example label "X" and channel "Y" give "X(Y)".
                        if (Language.contains("zh_CN")) {
                            myMessageBottom = moduletype + "(" + channelNameTmp + ")";
                        } else {
                            myMessageBottom = moduletype + "(" + channelNameTmp + ")";
                        }
                        // Alarm messages switch to the account_notifcation_left_1 icon; other
                        // codes keep account_notification_left_3.
                        iconDraw = R.drawable.account_notifcation_left_1;
                        if (assist == 1) {
                            // An assist alarm appends the my_assist_alarm text and is shown even
                            // if the duplicate check hid it.
                            myMessageBottom = myMessageBottom + ValtaBexApplication.mContext.getApplicationContext().getString(R.string.my_assist_alarm);
                            isShow = 1;
                        }
                    } // end if (j.getInt("_msg_code") == 258)

                    tmpLong = tmpTimestamp;
                    ValtaBexApplication.MyLogS("e", "mqtt", "tmpLong: " + tmpLong);

                    Timestamp timestamp2 = new Timestamp(tmpLong);
                    Calendar calendar2 = Calendar.getInstance();
                    // The deprecated Date getters return the year minus 1900 and a zero-based
                    // month, but the code only tests whether now and the alarm time are equal, so
                    // those offsets cancel out.
                    int yearNow = calendar2.getTime().getYear();
                    int monthNow = calendar2.getTime().getMonth();
                    int dateNow = calendar2.getTime().getDate();

                    calendar2.setTimeInMillis(tmpLong);
                    int yearTmp = calendar2.getTime().getYear();
                    int monthTmp = calendar2.getTime().getMonth();
                    int dateTmp = calendar2.getTime().getDate();

                    int hourTmp = calendar2.getTime().getHours();

                    ValtaBexApplication.MyLogS("e", "mqtt", "timestamp: " + timestamp2);

                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Only zh_CN changes the pattern: the same day shows HH:mm, the same year
                    // shows month and day, and any other year shows the full date. Other locales
                    // keep yyyy-MM-dd HH:mm:ss.
                    if (Language.contains("zh_CN")) {
                        if (yearNow == yearTmp) {
                            if (monthNow == monthTmp && dateNow == dateTmp)
                                df = new SimpleDateFormat("HH:mm");
                            else
                                df = new SimpleDateFormat("MM月dd日");
                        } else
                            df = new SimpleDateFormat("yyyy年MM月dd日");
                    }

                    String str = df.format(timestamp2);

                    // The custom layout holds an icon and four text lines: device id, camera name,
                    // sensor label with channel, and the formatted time.
                    contentView = new RemoteViews(ValtaBexApplication.mContext.getPackageName(), R.layout.account_system_notification);
                    contentView.setImageViewResource(R.id.imageView1, iconDraw);
                    contentView.setTextViewText(R.id.textView1, myMessageTop);
                    contentView.setTextViewText(R.id.textView2, myMessage);
                    contentView.setTextViewText(R.id.textView3, myMessageBottom);
                    contentView.setTextViewText(R.id.textView4, str);
                    notification.contentView = contentView;

                    // Carries the same four texts as extras so NotificationActivity can show them
                    // when started full-screen; NEW_TASK is needed to start an activity from a
                    // context outside an activity.
                    Intent intentFull = new Intent(ValtaBexApplication.mContext, NotificationActivity.class);
                    intentFull.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentFull.putExtra("msg1", myMessageTop);
                    intentFull.putExtra("msg2", myMessage);
                    intentFull.putExtra("msg3", myMessageBottom);
                    intentFull.putExtra("msg4", str);
                    intentFull.putExtra("NewSystemMessage", "1");

                    ValtaBexApplication.MyLog("mlog", "myu", "firebase isNotificationActivityAction " + isNotificationActivityAction);
                    // Only the alarm branch sets the action, so only alarms hand
                    // NotificationActivity the "&"-separated record.
                    if (isNotificationActivityAction == 1) {
                        ValtaBexApplication.MyLog("mlog", "myu", "firebase notificationActivityAction " + notificationActivityAction);
                        intentFull.setAction(notificationActivityAction);
                    }

                    PendingIntent pendingIntentFull = PendingIntent.getActivity(ValtaBexApplication.mContext, 0, intentFull, PendingIntent.FLAG_UPDATE_CURRENT);
                    // The full-screen intent is attached only for 258/260 messages; other codes
                    // keep the plain content intent.
                    if (isFull == 1)
                        notification.fullScreenIntent = pendingIntentFull;
                    ValtaBexApplication.MyLog("mlog", "myu", "notification.fullScreenIntent " + notification.fullScreenIntent);

                    // All four text lines are drawn in gray on the same RemoteViews used for both
                    // collapsed and expanded layouts.
                    contentView.setTextColor(R.id.textView1, Color.GRAY);
                    contentView.setTextColor(R.id.textView2, Color.GRAY);
                    contentView.setTextColor(R.id.textView3, Color.GRAY);
                    contentView.setTextColor(R.id.textView4, Color.GRAY);

                    SetBigView(
                            notification,
                            contentView
                    );

                    ValtaBexApplication.MyLogS("mlog", "myu", "notification isShow" + notification + " " + isShow);
                    Random rand = new Random();
                    int n = rand.nextInt(999999) + 10;

                    // An alarm is queued when it passed the duplicate check, or whenever
                    // ValtaBexApplication.isFilterAlarm is 0, which also lets duplicates and
                    // non-alarm codes through.
                    if ((isShow == 1) || (ValtaBexApplication.isFilterAlarm == 0))
                    {
                        synchronized (mutexNotification) {
                            ValtaBexApplication.MyLogS("mlog", "myu", "notification isNotificationThread_sjkd" + isNotificationThread_sjkd);
                            // notifyDelay_sjkd clears this flag under the same mutex once it has
                            // posted. Its 3 s or 60 s sleep holds a separate lock, so new alarms
                            // arriving then start the next thread, which waits for that lock.
                            if (!isNotificationThread_sjkd) {
                                if (notificationLast_sjkd != null) {
                                    ValtaBexApplication.MyLogS("mlog", "myu", "notificationLast last exist");
                                    notificationLast_sjkd = null;
                                }
                                // While a thread is pending, that is during its 2500 ms wait
                                // before posting, the flag is still set and a new alarm's
                                // notification is not posted; otherwise the notification fills the
                                // slot and a new thread is started.
                                notificationLast_sjkd = notification;
                                isNotificationThread_sjkd = true;
                                new Thread(notifyDelay_sjkd).start();
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    // Logs alarm-path failures with the stack trace; control then reaches the
                    // check below, which still returns for 258/260 messages.
                    ValtaBexApplication.MyLog("mlog", "myu", "Firebase onPushMsg exception x " + Log.getStackTraceString(ex));
                }

                // Alarm codes end here; every other code goes on as a call event.
                if (isAlarmMessageHandled == 1)
                    return;

                PowerManager pm = (PowerManager) ValtaBexApplication.mContext.getSystemService(Context.POWER_SERVICE);
                // The same 10-second screen wake as in the alarm path, taken again for call
                // events.
                final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "thinkure_");
                wakeLock.acquire();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ValtaBexApplication.MyLog("mlog", "myu", "MyFirebaseMessagingService onPushMsg wakeLock.release");
                        wakeLock.release();
                    }
                }, 10000);

                Runnable tmpRun;

                // isShow starts false and only the dedup step below sets it, so skipped, stale or
                // repeated events post nothing.
                boolean isShow = false;
                boolean isTimeSkip = false;

                int ring_event_id = -1;
                int event_sn = -1;

                // _msg may arrive as a nested object or as a JSON string: the first read tries the
                // object, the fallback parses the string, and if neither works the exception goes
                // to the outer catch.
                JSONObject jsonObject = new JSONObject(content);
                JSONObject jsonObjectMsg = null;
                try {
                    jsonObjectMsg = jsonObject.getJSONObject("_msg");
                } catch (Exception ex) {
                    String stringMsg = jsonObject.getString("_msg");
                    jsonObjectMsg = new JSONObject(stringMsg);
                }

                if (jsonObjectMsg != null) {
                    JSONObject jsonObjectEventContent = null;
                    try {
                        // event_content gets the same object-or-string handling; the empty catch
                        // only moves on to the string parse.
                        jsonObjectEventContent = jsonObjectMsg.getJSONObject("event_content");
                    } catch (Exception ex) {
                    }

                    if (jsonObjectEventContent == null) {
                        String stringEventContent = jsonObjectMsg.getString("event_content");
                        jsonObjectEventContent = new JSONObject(stringEventContent);
                    }

                    if (jsonObjectEventContent != null) {
                        // event_time is in milliseconds here, unlike the alarm timestamp. An event
                        // more than 30000 ms old is skipped: event_time 100000 with now 131000
                        // exceeds 130000 and is dropped.
                        long time = jsonObjectMsg.getLong("event_time");
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        ValtaBexApplication.MyLog("mlog", "myu", "MyFirebaseMessagingService onPushMsg time " + time + " " + currentTime);
                        if (currentTime > time + 30 * 1000) {
                            isTimeSkip = true;
                            ValtaBexApplication.MyLog("mlog", "myu", "MyFirebaseMessagingService onPushMsg time isTimeSkip" + time + " " + currentTime);
                        }

                        if (!isTimeSkip) {
                            int msgCode = jsonObject.getInt("_msg_code");
                            // A missing or null event_sn or ring_event_id leaves the value -1.
                            if (!jsonObjectEventContent.isNull("event_sn")) {
                                event_sn = jsonObjectEventContent.getInt("event_sn");
                            }
                            if (!jsonObjectEventContent.isNull("ring_event_id")) {
                                ring_event_id = jsonObjectEventContent.getInt("ring_event_id");
                            }

                            // The dedup key is the event time followed by the message code, for
                            // example time 1000 and code 7 give "10007". Keys are appended to one
                            // persisted string, and an event whose key already appears in it is
                            // not shown again.
                            String msgCompare = "" + time + msgCode;
                            ValtaBexApplication.MyLog("mlog", "myu", "MyFirebaseMessagingService onPushMsg msgCompare:" + msgCompare);
                            String msgAll = SystemParameterUtil.getMsgReceived(ValtaBexApplication.mContext);
                            ValtaBexApplication.MyLog("mlog", "myu", "MyFirebaseMessagingService onPushMsg msgAll:" + msgAll);
                            if (msgAll.contains(msgCompare)) {
                                ValtaBexApplication.MyLog("mlog", "myu", "MyFirebaseMessagingService onPushMsg msgAll SKIP");
                            } else {
                                msgAll = msgAll + msgCompare;
                                SystemParameterUtil.setMsgReceived(ValtaBexApplication.mContext, msgAll);
                                isShow = true;
                            }
                        }
                    }
                }

                ValtaBexApplication.MyLog("mlog", "myu", "MyFirebaseMessagingService isTimeSkip" + (isTimeSkip ? 1 : 0) + "isShow" + (isShow ? 1 : 0));
                // Leaves the whole labelled block, so a stale event posts nothing and only the
                // notification-payload log below runs.
                if(isTimeSkip)
                {
                    // 超时，不显示软件推送
                    break messageHandling;
                }

                if (isShow) {
                    // The ring-disable setting is read as back-to-back 10-character device ids,
                    // and the event is hidden when the decoded payload contains any of them. A
                    // length that is not a multiple of 10 makes substring throw into the outer
                    // catch.
                    String textRingDisable = SystemParameterUtil.getRingDisable(ValtaBexApplication.mContext);
                    ValtaBexApplication.MyLog("mlog", "myu", "MyFirebaseMessagingService onPushMsg textRingDisable" + textRingDisable);

                    for (int i = 0; i < textRingDisable.length(); i = i + 10) {
                        String tmpDev = textRingDisable.substring(i, i + 10);
                        ValtaBexApplication.MyLog("mlog", "myu", "MyFirebaseMessagingService onPushMsg tmpDev" + tmpDev);

                        if (content.contains(tmpDev)) {
                            isShow = false;
                        }
                    }
                }

                String stringShow = "";
                if (isShow) {
                    // 添加来电响玲
                    if (content.contains("RING")) {
                        // A RING event starts the ring sound at once, before the ring-state check
                        // and before the notification is built.
                        AccountCallNotification.playRing(ValtaBexApplication.mContext);
                        stringShow = ValtaBexApplication.mContext.getString(R.string.my_doorbell_call);
                    }
                    if (content.contains("HANG")) {
                        // A HANG event stores its serial number, -1 when absent, as the last hang
                        // and overrides the RING text if both words appear.
                        SystemParameterUtil.setLastHang(ValtaBexApplication.mContext, ""+event_sn);
                        stringShow = ValtaBexApplication.mContext.getString(R.string.my_new_call_hang);
                    }

                    String ringState = SystemParameterUtil.getRingState(ValtaBexApplication.mContext);
                    ValtaBexApplication.MyLog("mlog", "myu", "MyFirebaseMessagingService onPushMsg ringState:" + ringState);
                    // Unless the stored ring state is "1", only events containing RING get
                    // through, so HANG and other events are shown only while that state is "1".
                    if(!ringState.equals("1") && !content.contains("RING")) {
                        ValtaBexApplication.MyLog("mlog", "myu", "MyFirebaseMessagingService onPushMsg ringState !1 skip");
                        isShow = false;
                    }
                }
                if(!isShow)
                {
                    break messageHandling;
                }

                // Events that are neither RING nor HANG get the generic new-call text, which the
                // comparison below uses to pick them out.
                if (stringShow.length() == 0)
                    stringShow = ValtaBexApplication.mContext.getString(R.string.my_new_call_received);

                ValtaBexApplication.MyLog("mlog", "myu", "MyFirebaseMessagingService stringShow" + stringShow);
                // For generic call events, a ring event id equal to the last accepted id returns
                // without a notification; otherwise the ring is stopped and the ring state set to
                // "0" before posting.
                if(stringShow.compareTo(ValtaBexApplication.mContext.getString(R.string.my_new_call_received)) == 0) {
                    String lastAcceptRingID = "";
                    int skip = 0;
                    lastAcceptRingID = SystemParameterUtil.getAcceptEventID(ValtaBexApplication.mContext);
                    ValtaBexApplication.MyLog("mlog", "myu", "MyFirebaseMessagingService lastAcceptRingID "+ lastAcceptRingID + "ringEventID" + ring_event_id);
                    if(lastAcceptRingID.compareTo(""+ring_event_id) == 0) {
                        ValtaBexApplication.MyLog("mlog", "myu", "MyFirebaseMessagingService skip my_new_call_received");
                        skip = 1;
                    }
                    if(skip == 1)
                        return;
                    ValtaBexApplication.MyLog("mlog", "myu", "MyFirebaseMessagingService my_new_call_received stop Ring");
                    AccountCallNotification.stopRing(ValtaBexApplication.mContext);
                    SystemParameterUtil.setRingState(ValtaBexApplication.mContext, "0");
                }

                Notification mBuilderNotificatoin = null;
                // Uses the same sound-to-channel mapping as the alarm path, so alarm and call
                // notifications share channels and sounds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager mNotificationManager =
                            (NotificationManager) ValtaBexApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                    // Pick the channel and sound for the configured alarm sound
                    String MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/" + R.raw.short_centeral_1_3;
                    String my_channel_id = "channel_3";
                    if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 0) {
                        my_channel_id = "channel_3";
                        MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/" + R.raw.clear_short_centeral_3;
                    } else if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 1) {
                        my_channel_id = "channel_4";
                        MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/" + R.raw.beep_alarm;
                    } else if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 2) {
                        my_channel_id = "channel_6";
                        MyAlarmFile = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
                    }

                    CharSequence name = ValtaBexApplication.mContext.getString(R.string.my_channel_message_push);
                    int importance = NotificationManager.IMPORTANCE_HIGH;

                    NotificationChannel mChannel = new NotificationChannel(my_channel_id, name, importance);

                    // Configure the notification channel.
                    mChannel.setDescription(name.toString());

                    mChannel.setSound(Uri.parse(MyAlarmFile),
                            new AudioAttributes.Builder()
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                                    .build());

                    mChannel.enableLights(true);
                    // Sets the notification light color for notifications posted to this
                    // channel, if the device supports this feature.
                    mChannel.setLightColor(Color.BLUE);
                    mChannel.enableVibration(true);
                    mChannel.setBypassDnd(true);

                    mNotificationManager.createNotificationChannel(mChannel);

                    Notification.Builder mBuilder =
                            new Notification.Builder(ValtaBexApplication.mContext, my_channel_id)
                                    .setSmallIcon(R.drawable.icon72)
                                    .setContentTitle(ValtaBexApplication.mContext.getString(R.string.app_name))
                                    .setContentText(stringShow);

                    // The action carries "G" plus the whole decoded payload to
                    // AccountCallNotification, and the same string is saved with
                    // setCallAlarmAction; the timeout below clears it again.
                    Intent resultIntent = new Intent(ValtaBexApplication.mContext, AccountCallNotification.class);
                    resultIntent.setAction("G" + content);
                    SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "G" + content);

                    PendingIntent resultPendingIntent =
                            PendingIntent.getActivity(ValtaBexApplication.mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(resultPendingIntent);

                    Intent intentFull = new Intent(ValtaBexApplication.mContext, AccountCallNotification.class);
                    intentFull.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentFull.setAction("G" + content);
                    SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "G" + content);

                    // The content and full-screen intents match on component and action, so with
                    // request code 0 both refer to one PendingIntent; the true flag asks for a
                    // high-priority full-screen launch.
                    PendingIntent pendingIntentFull = PendingIntent.getActivity(ValtaBexApplication.mContext, 0, intentFull, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setFullScreenIntent(pendingIntentFull, true);

                    mBuilderNotificatoin = mBuilder.build();
                } else {
                    // Below O the compat builder is used with no channel, so the notification gets
                    // no custom sound from this code.
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(ValtaBexApplication.mContext)
                                    .setSmallIcon(R.drawable.icon72)
                                    .setContentTitle(ValtaBexApplication.mContext.getString(R.string.app_name))
                                    .setContentText(stringShow);

                    Intent resultIntent = new Intent(ValtaBexApplication.mContext, AccountCallNotification.class);
                    resultIntent.setAction("G" + content);
                    SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "G" + content);

                    PendingIntent resultPendingIntent =
                            PendingIntent.getActivity(ValtaBexApplication.mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setContentIntent(resultPendingIntent);

                    Intent intentFull = new Intent(ValtaBexApplication.mContext, AccountCallNotification.class);
                    intentFull.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentFull.setAction("G" + content);
                    SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "G" + content);

                    PendingIntent pendingIntentFull = PendingIntent.getActivity(ValtaBexApplication.mContext, 0, intentFull, PendingIntent.FLAG_UPDATE_CURRENT);

                    mBuilder.setFullScreenIntent(pendingIntentFull, true);

                    mBuilderNotificatoin = mBuilder.build();
                }

                NotificationManager mNotifyMgr =
                        (NotificationManager) ValtaBexApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                try
                {
                    // The fixed id 1 makes each new call replace the previous call notification
                    // and lets the timeout cancel it by id; the random alarm ids start at 10, so
                    // they never clash with it.
                    mNotifyMgr.notify(1, mBuilderNotificatoin);
                } catch (Exception ex) {
                    ValtaBexApplication.MyLogS("mlog", "myu", "notify exception " + Log.getStackTraceString(ex));
                }

                // Raising the count makes any pending timeout from an earlier call skip its
                // cancel.
                notificationCount++;
                final int notificationCountTmp = notificationCount;

                // Cancels the call notification once no newer one has arrived within the timeout
                tmpRun = new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                        ValtaBexApplication.MyLog("mlog", "myu", "MyFirebaseMessagingService onPushMsg timeout notificationCountTmp " +
                                notificationCountTmp + "notificationCount" + notificationCount);
                        // For example, call A captures 1 and call B arrives 30 s later with 2. At
                        // 60 s A's check sees 1 against 2 and checks again 60 s later; at 90 s B's
                        // check sees 2 against 2, clears the stored action, stops the ring and
                        // cancels id 1.
                        if (notificationCountTmp == notificationCount) {
                            SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "");
                            AccountCallNotification.stopRing(ValtaBexApplication.mContext);

                            NotificationManager mNotifyMgr2 =
                                    (NotificationManager) ValtaBexApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                            mNotifyMgr2.cancel(1);
                        } else {
                            if (handler != null)
                                handler.postDelayed(this, 60000);
                        }
                        }catch (Exception ex) {}
                    }
                };
                try
                {
                    // The first check runs 60000 ms after posting; a failure to post is swallowed,
                    // leaving the notification until replaced or dismissed.
                    handler.postDelayed(tmpRun, 60000);
                }catch (Exception ex)
                {

                }
            } catch (Exception ex) {
                ValtaBexApplication.MyLog("mlog", "myu", "MyFirebaseMessagingService  Message exception" + Log.getStackTraceString(ex));
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A notification payload is only logged; no notification is built from it here.
            ValtaBexApplication.MyLog("mlog", "myu", "MyFirebaseMessagingService Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Built when the service object is created, so it posts to the thread that created the
     * service, the main looper for services. It runs the 10-second wake-lock releases and the
     * 60-second call timeouts.
     */
    Handler handler = new Handler();
    // Posts the queued alarm notification with the ringer temporarily raised, then restores the ringer
    Runnable notifyDelay_sjkd = new Runnable() {
        public void run() {
            try {
                // During this 2500 ms wait isNotificationThread_sjkd stays true, so alarms
                // arriving meanwhile are not posted; an interrupt is only logged and posting goes
                // on.
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                e.printStackTrace();
                ValtaBexApplication.MyLogS("mlog", "myu", "exception8", e);
            }

            NotificationManager mNotifyMgr =
                    (NotificationManager) ValtaBexApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // mutexAlarmSound is held from saving the ringer state until it is restored, so two
            // posting threads never interleave their save and restore of ringer mode and volume.
            synchronized(mutexAlarmSound)
            {
                AudioManager audioManager = (AudioManager) ValtaBexApplication.mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                // Mode and ring volume are saved first so they can be put back after the sound;
                // the ring stream is then raised to the maximum reported for the notification
                // stream.
                final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                int currentMode = audioManager.getRingerMode();
                ValtaBexApplication.MyLogS("mlog", "myu", "g currentMode before " + currentMode + "XXX" + currentVolume);
                final int mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);

                try {
                    // Failures here are logged and posting goes ahead at the current volume.
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, mMaxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                } catch (Exception e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "setRingerMode exception " + Log.getStackTraceString(e));
                }

                // Second flip of DEFAULT_SOUND, see the one done when the notification was built.
                notificationLast_sjkd.defaults ^= Notification.DEFAULT_SOUND;

                String soundFile = "android.resource://" + ValtaBexApplication.mContext.getApplicationContext().getPackageName() + "/" + R.raw.short_centeral_1_3;
                // Settings 0 and 1 set an explicit raw resource sound, setting 2 uses the default
                // sound flag, and any other value leaves the sound unset. Each grant lets the
                // system UI package read the chosen sound URI.
                if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext.getApplicationContext()) == 0) {
                    soundFile = "android.resource://" + ValtaBexApplication.mContext.getApplicationContext().getPackageName() + "/" + R.raw.clear_short_centeral_3;
                    notificationLast_sjkd.sound = Uri.parse(soundFile);
                    notificationLast_sjkd.priority = Notification.PRIORITY_MAX;
                    ValtaBexApplication.mContext.getApplicationContext().grantUriPermission("com.android.systemui", notificationLast_sjkd.sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    ValtaBexApplication.MyLogS("mlog", "myu", "grantUriPermission 8");
                } else if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext.getApplicationContext()) == 1) {
                    soundFile = "android.resource://" + ValtaBexApplication.mContext.getApplicationContext().getPackageName() + "/" + R.raw.beep_alarm;
                    notificationLast_sjkd.sound = Uri.parse(soundFile);
                    notificationLast_sjkd.priority = Notification.PRIORITY_MAX;
                    ValtaBexApplication.mContext.getApplicationContext().grantUriPermission("com.android.systemui", notificationLast_sjkd.sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    ValtaBexApplication.MyLogS("mlog", "myu", "grantUriPermission 9");
                } else if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext.getApplicationContext()) == 2) {
                    notificationLast_sjkd.defaults |= Notification.DEFAULT_SOUND;
                    notificationLast_sjkd.priority = Notification.PRIORITY_MAX;
                    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ValtaBexApplication.mContext.getApplicationContext().grantUriPermission("com.android.systemui", defaultSoundUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ValtaBexApplication.MyLogS("mlog", "myu", "grantUriPermission 9a " + defaultSoundUri.toString());
                }

                ValtaBexApplication.MyLogS("mlog", "myu", "g push: SystemParameterUtil.getAlarmSound(getApplicationContext()" + SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext.getApplicationContext()));

                Random rand = new Random();
                // nextInt(999999) gives 0 to 999998, so ids run from 10 to 1000008 and successive
                // alarms usually appear as separate notifications.
                int n = rand.nextInt(999999) + 10;
                try
                {
                    mNotifyMgr.notify(n, notificationLast_sjkd);
                } catch (Exception ex) {
                    ValtaBexApplication.MyLogS("mlog", "myu", "notify exception " + Log.getStackTraceString(ex));
                }
                // Free the slot so the next notification can be queued
                synchronized (mutexNotification) {
                    // Cleared right after posting, before the long sleep below, so new alarms can
                    // be queued while this thread still holds the ringer lock.
                    notificationLast_sjkd = null;
                    isNotificationThread_sjkd = false;
                }

                // The ringer stays raised while the sound plays. Setting 0 keeps it raised for 60
                // s and every other setting for 3 s, and the ringer lock stays held throughout.
                try {
                    if(SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 0)
                    {
                        Thread.sleep(60000);
                    }else {
                        Thread.sleep(3000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    ValtaBexApplication.MyLogS("mlog", "myu", "exception9", e);
                }

                try {
                    // Restores the mode and volume saved before posting; a failure is logged and
                    // the raised values stay.
                    audioManager.setRingerMode(currentMode);
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                } catch (Exception e) {
                    ValtaBexApplication.MyLog("mlog", "myu", "setRingerMode exception " + Log.getStackTraceString(e));
                }

                currentMode = audioManager.getRingerMode();
                int currentVolume2 = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                ValtaBexApplication.MyLogS("mlog", "myu", "g currentMode after " + currentMode + "XXX" + currentVolume2);
            }
        }
    };

    /**
     * The single pending alarm notification. onMessageReceived writes it only while
     * isNotificationThread_sjkd is false, so the running thread keeps seeing the same object
     * through its unlocked reads until it clears the slot.
     */
    private static Notification notificationLast_sjkd = null;
    /**
     * True from queuing until notifyDelay_sjkd has posted; while it is true, new alarm
     * notifications are not posted.
     */
    private static boolean isNotificationThread_sjkd = false;
    /**
     * Held for the whole raise, post, sleep and restore sequence in notifyDelay_sjkd, up to about
     * 60 s for sound setting 0.
     */
    private static final Object mutexAlarmSound = new Object();
}
