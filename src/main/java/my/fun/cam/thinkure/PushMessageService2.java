package my.fun.cam.thinkure;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;
import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttPersistence;
import com.ibm.mqtt.MqttSimpleCallback;
import com.ralnoria.pushsys.AccessNodeClient2;
import com.ralnoria.pushsys.NioEngine;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Background service that starts the NIO push engine and, when serviceMerged is 1, an MQTT
 * connection. It posts alarm notifications with the ringer raised for a short time and then
 * restored. Most of its state is static, so it is shared by every instance of the service.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
@SuppressLint("HandlerLeak")
public class PushMessageService2 extends Service implements MqttSimpleCallback
{

    static PushMessageService2 instance=null;
    private static Thread threadMqttPing = null;
    private static Thread threadNioPing = null;

    private static NioSender nioSender;
    private static PingSender pingSender;

    public static final String MQTT_PING_ACTION = "useraccount_account.org.mosquitto.android.mqtt.PING";

    // MQTT constants
    public static final int MAX_MQTT_CLIENTID_LENGTH = 22;
    // Defaults
    public static final String _TAG_ ="PushMessageService2";

    public static final String APP_ID = "useraccount_account.org.mosquitto.android.mqtt";
    public static final String MQTT_STATUS_INTENT = "useraccount_account.org.mosquitto.android.mqtt.STATUS";
    public static final String MQTT_STATUS_MSG = "useraccount_account.org.mosquitto.android.mqtt.STATUS_MSG";
    public static final String MQTT_PCS_ACTION = "useraccount_account.org.mosquitto.android.mqtt.PCS";
    public static final String MQTT_NIO_ACTION = "useraccount_account.nio";

    public static final String MQTT_MSG_RECEIVED_INTENT = "useraccount_account.org.mosquitto.android.mqtt.MSGRECVD";
    public static final String MQTT_MSG_RECEIVED_TOPIC = "useraccount_account.org.mosquitto.android.mqtt.MSGRECVD_TOPIC";
    public static final String MQTT_MSG_RECEIVED_MSG = "useraccount_account.org.mosquitto.android.mqtt.MSGRECVD_MSGBODY";

    public static final String PUSH_STATUS_INTENT ="android.intent.action.MY_BROADCAST";

    public static final int MQTT_NOTIFICATION_ONGOING = 1;
    public static final int MQTT_NOTIFICATION_UPDATE = 2;

    public static final int _ON_CONNECTION_FAILED =0;
    private static final int _DO_CONNECT =1;
    private static final int _PUSH_MSG =2;
    private static final int _ON_LOGIN_OK =3;

    private static String mDevKey;
    private static String mAppChannel;
    private static String appName;

    private static String[] mServerUrl = new String[2];

    public static  PushMessageService2 sInstance = null;
    // for maintaining the access connection
    private static Object mutex =new Object();

    private static boolean cleanStart = false;
    /**
     * A value of 2 is MQTT's exactly-once delivery level.
     */
    private static int[] qualitiesOfService = { 2 };

    private static IMqttClient mqttClient = null;

    private static int iconID=0;
    private static String isConnect = "0";

    static private  Notification notificationLast = null;

    private static boolean isNotificationThread = false;
    private static Object mutexNotification =new Object();
    private static Notification notificationLast_sjkd = null;
    private static boolean isNotificationThread_sjkd = false;
    private static Class<?> notificationActivityClass;

    int isTestHuaweiPushOnly = 0;
    int isSystemPushConnecting = 1;
    int isMosquittoConnecting = 1;
    String modelPhone = android.os.Build.MANUFACTURER;

    private Object mutexMClient =new Object();

    private int mServerIndex = 0;
    private int iMqttServer = -1;

    // status of MQTT client connection
    public enum MQTTConnectionStatus
    {
        INITIAL, CONNECTING, CONNECTED, NOTCONNECTED_WAITINGFORINTERNET, NOTCONNECTED_USERDISCONNECT, NOTCONNECTED_DATADISABLED, NOTCONNECTED_UNKNOWNREASON
    }

    private MQTTConnectionStatus connectionStatus = MQTTConnectionStatus.INITIAL;

    private BackgroundDataChangeIntentReceiver dataEnabledReceiver; // Broadcast

    private NetworkConnectionIntentReceiver netConnReceiver; // Broadcast
    private PCSSender pcsSender; // Broadcast

    private AccessNodeClient2 mClient;
    private _EventHandler mEventSink;
    private HandlerThread mHandlerThread;

    private String brokerHostName = "";
    private String topicName = "";
    private int brokerPortNumber = 1883;
    private MqttPersistence usePersistence = null;
    private short keepAliveSeconds = 15;
    private short keepAliveSeconds_PCS = 15;
    private String mqttClientId = null;

    int connectRetry=0;

    @Override
    public IBinder onBind(Intent arg0)
    {
        // Binding is not supported; returning null gives binding clients no interface.
        return null;
    }

    public String getLocalLanguage() {
        // Locale.toString gives forms such as "en_US" or just "en".
        Locale mLocale = Locale.getDefault();
        ValtaBexApplication.MyLogS("i", "", "xxOrlan-----------mLocale.toString():---"
                + mLocale.toString());
        return mLocale.toString();

    }

    // set the big content view
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void SetBigView(Notification tmpNotification,  RemoteViews tmpRemoteView )
    {
        // bigContentView and priority exist from API 16 onward. Any exception is logged and
        // ignored.
        try {
            tmpNotification.bigContentView = tmpRemoteView;
            tmpNotification.priority = Notification.PRIORITY_MAX;
        } catch (Exception e) {
            ValtaBexApplication.MyLogS("mlog", "myu","exception3",e);
        }
    }

    // Service start
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate()
    {

        ValtaBexApplication.MyLogS("mlog", _TAG_, "onCreate");

        // When the alarm service is disabled, onCreate returns before the NIO engine, the handler
        // thread and the receivers are set up, so those fields stay null.
        if (!SystemParameterUtil.isStartAlarmCenterService(getApplicationContext()))
        {
            ValtaBexApplication.MyLogS("mlog", _TAG_, "onCreate isStartAlarmCenterService false");
            return;
        }

        int tmpCount = SystemParameterUtil.getBadgeCount(this.getApplicationContext());
        try
        {
            // Badge failures are swallowed so that start-up continues.
            ShortcutBadger.applyCount(this, tmpCount);
        }
        catch (Exception e)
        {
        }

        try {
            // An IOException here is logged and start-up continues.
            NioEngine.Instance().Start(this);
        } catch (IOException e) {
            e.printStackTrace();
            ValtaBexApplication.MyLogS("mlog", "myu","exception6",e);
        }

        mHandlerThread = new HandlerThread("Message Handler Thread")
        {
            @Override
            protected void onLooperPrepared()
            {
                // mEventSink is assigned on the handler thread once its looper is ready, so it can
                // still be null for a short time after start() returns.
                Looper looper = getLooper();
                if (looper != null)
                    mEventSink = new _EventHandler(looper);
                else
                    ValtaBexApplication.MyLogS("d", "test_map", "Looper is null");
            }
        };
        mHandlerThread.start();

        // The MQTT broker connection and the background data receiver are set up only when
        // serviceMerged is 1.
        if (ValtaBexApplication.serviceMerged==1) {
            connectionStatus = MQTTConnectionStatus.INITIAL;

            SharedPreferences settings = getSharedPreferences(APP_ID, MODE_PRIVATE);

            brokerHostName = SystemParameterUtil.getPushServerIP(getApplicationContext());

            topicName =getLocaldeviceId(this.getApplicationContext());

            // A missing key gives "", which is normalised to "1" like every value other than "0".
            // For example, "0" stays "0", while "", "1" or "yes" become "1".
            isConnect = settings.getString("isConnect", "");
            ValtaBexApplication.MyLogS("mlog", "mqtt", "isConnect:"+isConnect);
            if (isConnect.compareTo("0") != 0)
                isConnect = "1";

            dataEnabledReceiver = new BackgroundDataChangeIntentReceiver();
            registerReceiver(dataEnabledReceiver, new IntentFilter(
                    ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED));

            defineConnectionToBroker(brokerHostName);

            // handleStart runs on its own thread, so onCreate returns without waiting on it.
            new Thread(new Runnable() {
                @Override
                public void run()
                {
                    handleStart();
                }
            }, "MQTTservice").start();

        }

        super.onCreate();
    }

    public class PCSSender extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * This receiver drains pending NIO work each time it fires, then schedules its next run.
     */
    public class NioSender extends BroadcastReceiver
    {
        int count=0;
        @Override
        public void onReceive(Context context, Intent intent)
        {
            {
                int retValue;

                // drain pending NIO work, then schedule the next run
                if(NioEngine.Instance().selector!=null)
                {
                    // This calls _do_process until it returns a negative value. With a null
                    // selector nothing is processed, but scheduleNextNio still runs, so the
                    // receiver keeps re-arming itself.
                    do {
                        ValtaBexApplication.MyLogS("e", "myu", "NioSender _do_process start");
                        retValue=NioEngine.Instance()._do_process();
                        ValtaBexApplication.MyLogS("e", "myu", "NioSender _do_process end "+retValue);
                    } while (retValue>=0);
                }
            }
            scheduleNextNio();
        }

    }

    private String extractLogToFile(String logdata)
    {
        String fullName = null;
        String path = Environment.getExternalStorageDirectory() + "/thinkure_/";
        fullName = path + "mypush.log";
        File file = new File(fullName);
        {
            FileWriter fileOutputStream = null;
            try
            {
                // The file is opened in append mode, and each call adds one line ending in CRLF.
                // If the directory does not exist or storage is unavailable, the IOException path
                // returns null instead of the file name.
                fileOutputStream = new FileWriter(file, true);
                fileOutputStream.write(logdata + "\r\n");
                fileOutputStream.close();
            }
            catch (IOException e)
            {
                if (fileOutputStream != null)
                {
                    try
                    {
                        fileOutputStream.close();
                    }
                    catch (IOException e_2)
                    {
                    }
                }
                fullName = null;
            }
        }
        return fullName;
    }

    dbHelper SQLHelper;
    SQLiteDatabase db;
    // Posts the pending notification with the ringer forced to normal and loud, then restores the previous audio settings.
    Runnable notifyDelay_sjkd =new Runnable() {
        @Override
        public void run() {

            try {
                // This fixed 2.5 s delay runs outside the lock, so it does not hold up a runnable
                // that is already posting.
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                e.printStackTrace();
                ValtaBexApplication.MyLogS("mlog", "myu","exception8",e);
            }

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The lock is held through posting, the wait and the restore, so the two runnables
            // never overlap. The second one reads the ringer mode and volume only after the first
            // has written them back, so it saves the user's settings rather than the raised ones.
            synchronized(mutexNotification)
            {
                AudioManager audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                // The current ringer volume and mode are saved before being raised, so the same
                // values can be written back after the wait.
                int currentVolume = audio.getStreamVolume(AudioManager.STREAM_RING);

                int currentMode = audio.getRingerMode();
                ValtaBexApplication.MyLogS("mlog", "myu","a currentMode before "+currentMode+ "XXX"+currentVolume);
                int iMaxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
                try
                {
                    audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    audio.setStreamVolume(AudioManager.STREAM_RING, iMaxVolume, 8);
                }
                catch(Exception e)
                {
                    ValtaBexApplication.MyLog("mlog", "myu","setRingerMode exception "+Log.getStackTraceString(e) );
                }

                // notificationLast_sjkd must be set before this runs. If it is null, the runnable
                // throws here, after the ringer was raised and before the restore. The XOR flips
                // the DEFAULT_SOUND bit, so the result depends on how the notification was built;
                // alarm sound 2 below sets the bit on in any case.
                notificationLast_sjkd.defaults ^= Notification.DEFAULT_SOUND;
                String s="android.resource://"+ getApplicationContext().getPackageName()+"/2131492865";

                // Alarm sounds 0 and 1 pick a bundled resource, and 2 uses the system default
                // notification sound. Any other value leaves only the bit flipped above.
                if(SystemParameterUtil.getAlarmSound(getApplicationContext()) == 0)
                {
                    String MyAlarmFile = "android.resource://"+ getApplicationContext().getPackageName()+"/2131492866";
                    notificationLast_sjkd.sound = Uri.parse(MyAlarmFile);
                    notificationLast_sjkd.priority = Notification.PRIORITY_MAX;

                    // The sound is a resource URI of this package. The grant lets the system UI
                    // process read it when it plays the notification.
                    grantUriPermission("com.android.systemui", notificationLast_sjkd.sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ValtaBexApplication.MyLogS("mlog", "myu", "grantUriPermission 0");
                }
                else if(SystemParameterUtil.getAlarmSound(getApplicationContext()) == 1)
                {
                    String MyAlarmFile = "android.resource://"+ getApplicationContext().getPackageName()+"/2131492864";
                    notificationLast_sjkd.sound = Uri.parse(MyAlarmFile);
                    notificationLast_sjkd.priority = Notification.PRIORITY_MAX;

                    grantUriPermission("com.android.systemui", notificationLast_sjkd.sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ValtaBexApplication.MyLogS("mlog", "myu", "grantUriPermission 1");
                }
                else if(SystemParameterUtil.getAlarmSound(getApplicationContext()) == 2)//default
                {
                    notificationLast_sjkd.defaults |= Notification.DEFAULT_SOUND;
                    notificationLast_sjkd.priority = Notification.PRIORITY_MAX;
                    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ValtaBexApplication.mContext.getApplicationContext().grantUriPermission("com.android.systemui", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ValtaBexApplication.MyLogS("mlog", "myu", "grantUriPermission 1a "+uri.toString());
                }

                ValtaBexApplication.MyLogS("mlog", "myu", "a push: SystemParameterUtil.getAlarmSound(getApplicationContext()" + SystemParameterUtil.getAlarmSound(getApplicationContext()));
                Random random1 = new Random();
                int randomInt = random1.nextInt(999999);
                // The id falls between 10 and 1000008, since nextInt gives 0 to 999998 and 10 is
                // added. It therefore never equals the fixed id 1 used by notifyDelay, so each
                // alarm normally gets its own entry instead of replacing the last one.
                int iID = 9+randomInt+1;
                try{

                    nm.notify(iID, notificationLast_sjkd);
                }catch(Exception e){
                    ValtaBexApplication.MyLogS("mlog", "myu", "notify exception "+Log.getStackTraceString(e) );
                }
                // These are reset right after posting, not after the restore below. Any other
                // runnable in the meantime blocks on mutexNotification.
                notificationLast_sjkd = null;
                isNotificationThread_sjkd = false;
                // The raised ringer stays for 60 s when the alarm sound is 0 and for 3 s
                // otherwise, and then the saved mode and volume are written back. An interrupt
                // only shortens the wait.
                try {
                    if ((SystemParameterUtil.getAlarmSound(getApplicationContext()) == 0))
                    {
                        Thread.sleep(60000);
                    }
                    else
                    {
                        Thread.sleep(3000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    ValtaBexApplication.MyLogS("mlog", "myu","exception9",e);
                }

                try{
                    audio.setRingerMode(currentMode);
                    audio.setStreamVolume(AudioManager.STREAM_RING, currentVolume, 8);
                }
                catch(Exception e)
                {
                    ValtaBexApplication.MyLog("mlog", "myu","setRingerMode exception "+Log.getStackTraceString(e) );
                }

                currentMode = audio.getRingerMode();
                currentVolume = audio.getStreamVolume(AudioManager.STREAM_RING);
                ValtaBexApplication.MyLogS("mlog", "myu","a currentMode after "+currentMode+ "XXX"+currentVolume);
            }
        }
    };
    // Same as notifyDelay_sjkd, for notificationLast, posted with the fixed id 1.
    Runnable notifyDelay =new Runnable() {
        @Override
        public void run() {

            try {
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                e.printStackTrace();
                ValtaBexApplication.MyLogS("mlog", "myu","exception8",e);
            }

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            synchronized(mutexNotification)
            {
                AudioManager audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                int currentVolume = audio.getStreamVolume(AudioManager.STREAM_RING);

                int currentMode = audio.getRingerMode();
                ValtaBexApplication.MyLogS("mlog", "myu","b currentMode before "+currentMode+ "XXX"+currentVolume);
                int iMaxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
                try
                {
                    audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    audio.setStreamVolume(AudioManager.STREAM_RING, iMaxVolume, 8);
                }
                catch(Exception e)
                {
                    ValtaBexApplication.MyLog("mlog", "myu","setRingerMode exception "+Log.getStackTraceString(e) );
                }
                // The same precondition applies here: notificationLast must be set before this
                // runs, or it throws with the ringer already raised.
                notificationLast.defaults ^= Notification.DEFAULT_SOUND;
                String s="android.resource://"+ getApplicationContext().getPackageName()+"/2131492865";

                if(SystemParameterUtil.getAlarmSound(getApplicationContext()) == 0)
                {
                    String MyAlarmFile = "android.resource://"+ getApplicationContext().getPackageName()+"/2131492866";
                    notificationLast.sound = Uri.parse(MyAlarmFile);
                    notificationLast.priority = Notification.PRIORITY_MAX;

                    grantUriPermission("com.android.systemui", notificationLast.sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ValtaBexApplication.MyLogS("mlog", "myu", "grantUriPermission 2");
                }
                else if(SystemParameterUtil.getAlarmSound(getApplicationContext()) == 1)
                {
                    String MyAlarmFile = "android.resource://"+ getApplicationContext().getPackageName()+"/2131492864";
                    notificationLast.sound = Uri.parse(MyAlarmFile);
                    notificationLast.priority = Notification.PRIORITY_MAX;

                    grantUriPermission("com.android.systemui", notificationLast.sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ValtaBexApplication.MyLogS("mlog", "myu", "grantUriPermission 3");
                }
                else if(SystemParameterUtil.getAlarmSound(getApplicationContext()) == 2)//default
                {
                    notificationLast.defaults |= Notification.DEFAULT_SOUND;
                    notificationLast.priority = Notification.PRIORITY_MAX;
                    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ValtaBexApplication.mContext.getApplicationContext().grantUriPermission("com.android.systemui", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ValtaBexApplication.MyLogS("mlog", "myu", "grantUriPermission 3a "+uri.toString());
                }
                ValtaBexApplication.MyLogS("mlog", "myu","notificationLast "+notificationLast);
                try{
                    // The fixed id 1 means each new notification from this runnable replaces the
                    // previous one.
                    nm.notify(1, notificationLast);
                }catch(Exception e){
                    ValtaBexApplication.MyLogS("mlog", "myu", "notify exception "+Log.getStackTraceString(e) );
                }
                notificationLast = null;
                isNotificationThread = false;
                try {
                    if ((SystemParameterUtil.getAlarmSound(getApplicationContext()) == 0))
                    {
                        Thread.sleep(60000);
                    }
                    else
                    {
                        Thread.sleep(3000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    ValtaBexApplication.MyLogS("mlog", "myu","exception9",e);
                }

                try{
                    audio.setRingerMode(currentMode);
                    audio.setStreamVolume(AudioManager.STREAM_RING, currentVolume, 8);
                }
                catch(Exception e)
                {
                    ValtaBexApplication.MyLog("mlog", "myu","setRingerMode exception "+Log.getStackTraceString(e) );
                }

                currentMode = audio.getRingerMode();
                currentVolume = audio.getStreamVolume(AudioManager.STREAM_RING);
                ValtaBexApplication.MyLogS("mlog", "myu","b currentMode after "+currentMode+ "XXX"+currentVolume);
            }
        }
    };

    private boolean isSubscribeError =false;

    private Hashtable<String, String> dataCache = new Hashtable<String, String>();

}
