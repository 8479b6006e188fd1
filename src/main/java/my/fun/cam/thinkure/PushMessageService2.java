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
import android.app.AlarmManager;
import android.app.Notification.Builder;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import com.example.androidalarmtarget_account.AlarmRecordFileManager;
import com.example.androidalarmtarget_account.NotificationActivity;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttNotConnectedException;
import com.ibm.mqtt.MqttPersistenceException;
import com.ralnoria.namesys.ServerListUpdator;
import com.ralnoria.provice_center.UserClientServerCollection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import org.json.JSONObject;

/**
 * Implements MqttSimpleCallback so that the MQTT client built in defineConnectionToBroker can call
 * connectionLost and publishArrived on this service once registerSimpleHandler(this) has run. Most
 * fields below are static, so they stay in the process across service instances and are shared
 * with the next instance that the restart alarm starts.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
@SuppressLint("HandlerLeak")
public class PushMessageService2 extends Service implements MqttSimpleCallback
{

    static PushMessageService2 instance=null;
    /**
     * Last thread PingSender started for an MQTT ping. It is static so that the next PING
     * broadcast can see whether it is still running and interrupt it, and a new one starts only
     * when this is null or no longer alive. onDestroy also interrupts it.
     */
    private static Thread threadMqttPing = null;
    /**
     * Last NIO heartbeat thread started by PingSender. A new one starts only when this is null or
     * has finished, so only one heartbeat thread held in this field runs at a time.
     */
    private static Thread threadNioPing = null;

    /**
     * Receiver for the NIO action. handleStart creates it lazily, and disconnectFromBroker
     * unregisters it and sets it back to null, so a later handleStart builds and registers a fresh
     * one.
     */
    private static NioSender nioSender;
    /**
     * Receiver for the PING action. The null checks in handleStart and connect reuse an existing
     * instance, and disconnectFromBroker unregisters it and clears it.
     */
    private static PingSender pingSender;

    /**
     * The same action text is written out literally in handleStart, connect, scheduleNextPing and
     * scheduleNextPingNow. Changing it here alone would leave the alarm and the receiver filter
     * out of step.
     */
    public static final String MQTT_PING_ACTION = "useraccount_account.org.mosquitto.android.mqtt.PING";

    // MQTT constants
    public static final int MAX_MQTT_CLIENTID_LENGTH = 22;
    // Defaults
    public static final String _TAG_ ="PushMessageService2";

    /**
     * Name of the SharedPreferences file from which onCreate reads the stored isConnect value;
     * connect() opens the same file using the literal text.
     */
    public static final String APP_ID = "useraccount_account.org.mosquitto.android.mqtt";
    public static final String MQTT_STATUS_INTENT = "useraccount_account.org.mosquitto.android.mqtt.STATUS";
    public static final String MQTT_STATUS_MSG = "useraccount_account.org.mosquitto.android.mqtt.STATUS_MSG";
    /**
     * Action for the alarm set by scheduleNextPCS and received by PCSSender. The registration uses
     * the literal text, not this constant.
     */
    public static final String MQTT_PCS_ACTION = "useraccount_account.org.mosquitto.android.mqtt.PCS";
    /**
     * Action for which handleStart registers NioSender.
     */
    public static final String MQTT_NIO_ACTION = "useraccount_account.nio";

    /**
     * Action and extra keys of the in-package broadcast that broadcastReceivedMessage sends for
     * each new or changed MQTT message, and again for each cached one when messages are
     * rebroadcast.
     */
    public static final String MQTT_MSG_RECEIVED_INTENT = "useraccount_account.org.mosquitto.android.mqtt.MSGRECVD";
    public static final String MQTT_MSG_RECEIVED_TOPIC = "useraccount_account.org.mosquitto.android.mqtt.MSGRECVD_TOPIC";
    public static final String MQTT_MSG_RECEIVED_MSG = "useraccount_account.org.mosquitto.android.mqtt.MSGRECVD_MSGBODY";

    /**
     * Same action text that broadcastServiceStatus sends; receivers get the intent without any
     * status text in it.
     */
    public static final String PUSH_STATUS_INTENT ="android.intent.action.MY_BROADCAST";

    /**
     * Notification ids. notifyUser cancels id 2 for type 2. The connection-status notification
     * uses id 3, and alarm notifications use id 1 or a random id.
     */
    public static final int MQTT_NOTIFICATION_ONGOING = 1;
    public static final int MQTT_NOTIFICATION_UPDATE = 2;

    /**
     * Named values for the handler's what-codes. _EventHandler and the code that posts to it write
     * them as literals: 0 reconnect, 1 connect, 2 push message, 3 set app channel.
     */
    public static final int _ON_CONNECTION_FAILED =0;
    private static final int _DO_CONNECT =1;
    private static final int _PUSH_MSG =2;
    private static final int _ON_LOGIN_OK =3;

    /**
     * Device key passed to AccessNodeClient2; onStartCommand fills it in from the application's
     * device id.
     */
    private static String mDevKey;
    /**
     * App channel sent by the what-3 handler message. Every onStartCommand sets it to the fixed
     * text "10002".
     */
    private static String mAppChannel;
    private static String appName;

    /**
     * The two push server addresses, refreshed from settings by onStartCommand and
     * _onConnectFailed. mServerIndex selects which one AccessNodeClient2 uses.
     */
    private static String[] mServerUrl = new String[2];

    /**
     * Set to the running instance on every onStartCommand so that other classes can reach the
     * service.
     */
    public static  PushMessageService2 sInstance = null;
    // for maintaining the access connection
    private static Object mutex =new Object();

    /**
     * Passed as the clean-start argument of the MQTT connect, so the broker is asked to keep the
     * session between connections.
     */
    private static boolean cleanStart = false;
    /**
     * One QoS entry for the single topic that subscribeToTopic passes. The two arrays are matched
     * by position, so each added topic needs its own QoS entry.
     */
    private static int[] qualitiesOfService = { 2 };

    /**
     * Shared MQTT client. defineConnectionToBroker replaces it, disconnectFromBroker sets it to
     * null, and handleStart stops the service when it is null.
     */
    private static IMqttClient mqttClient = null;

    private static int iconID=0;
    /**
     * String flag "0" or "1", read from preferences in onCreate. handleStart, the network receiver
     * and the MQTT ping thread connect to the broker only when it is "1".
     */
    private static String isConnect = "0";

    /**
     * Pending MQTT alarm notification handed to the notifyDelay thread. notifyUser writes it, and
     * notifyDelay reads and clears it, both under mutexNotification.
     */
    static private  Notification notificationLast = null;

    /**
     * True from the moment notifyUser starts a notifyDelay thread until that thread posts.
     * notifyUser starts a new thread only while this is false.
     */
    private static boolean isNotificationThread = false;
    /**
     * Lock for both pending-notification slots and their flags. The delayed posting threads hold
     * it through their sound period, which can last about a minute.
     */
    private static Object mutexNotification =new Object();
    /**
     * Pending notification for the access-node path, which handler message 2 hands to
     * notifyDelay_sjkd.
     */
    private static Notification notificationLast_sjkd = null;
    /**
     * True from the moment handler message 2 starts notifyDelay_sjkd until that thread posts.
     * While it is true, new push notifications are not stored.
     */
    private static boolean isNotificationThread_sjkd = false;
    private static Class<?> notificationActivityClass;

    /**
     * When this is 1, publishArrived and OnRecvPushMessage drop every incoming message.
     */
    int isTestHuaweiPushOnly = 0;
    /**
     * Each of these two flags is 1 while its connection (access-node client or MQTT client) is
     * treated as not yet up. The shared status notification id 3 is cancelled only when both are
     * 0.
     */
    int isSystemPushConnecting = 1;
    int isMosquittoConnecting = 1;
    String modelPhone = android.os.Build.MANUFACTURER;

    /**
     * Guards mClient between onDestroy, which sets it to null, and the NIO heartbeat thread, which
     * checks it before calling SendHeartBeat.
     */
    private Object mutexMClient =new Object();

    /**
     * Index of the mServerUrl entry the access-node client targets; _onConnectFailed flips it
     * between 0 and 1.
     */
    private int mServerIndex = 0;
    /**
     * Position in the fetched push-server list, used by connectToBroker's list branch. -1 means
     * the list has not been refreshed yet or has been used up.
     */
    private int iMqttServer = -1;

	/**
	 * Connection state of the MQTT side; rebroadcastStatus maps each value to a status text.
	 */
	public static enum MQTTConnectionStatus 
	{
		INITIAL,							// initial status
		CONNECTING,							// attempting to connect
		CONNECTED,							// connected
		NOTCONNECTED_WAITINGFORINTERNET,   	// can't connect because the phone
											// does not have Internet access
		NOTCONNECTED_USERDISCONNECT, 		// user has explicitly disconnected
		NOTCONNECTED_DATADISABLED, 			// can't connect because the user
											// has disabled data access
		NOTCONNECTED_UNKNOWNREASON			// failed to connect for some reason
	}   

    /**
     * Set to CONNECTING just before each broker connect and to CONNECTED after it succeeds.
     * connectionLost ignores a lost connection while the value is CONNECTING.
     */
    private MQTTConnectionStatus connectionStatus = MQTTConnectionStatus.INITIAL;

    private BackgroundDataChangeIntentReceiver dataEnabledReceiver; // Broadcast

    private NetworkConnectionIntentReceiver netConnReceiver; // Broadcast
    /**
     * Registered for the PCS action; scheduleNextPCS sets the alarm that fires it.
     */
    private PCSSender pcsSender; // Broadcast

    /**
     * Access-node client. onStartCommand creates it once per service instance and onDestroy sets
     * it to null; _EventHandler ignores every message while it is null.
     */
    private AccessNodeClient2 mClient;
    /**
     * Created on the handler thread in onLooperPrepared, so it stays null for a short time after
     * onCreate. onStartCommand waits for it, and the callbacks post to it without checking for
     * null.
     */
    private _EventHandler mEventSink;
    private HandlerThread mHandlerThread;

    /**
     * Broker host. onCreate and connect read it from settings, and connectToBroker replaces it
     * when it fetches a new server address.
     */
    private String brokerHostName = "";
    /**
     * Topic name equal to the value returned by getLocaldeviceId; it is subscribed after every
     * successful connect.
     */
    private String topicName = "";
    /**
     * Port that defineConnectionToBroker joins to the host with '@'.
     */
    private int brokerPortNumber = 1883;
    private MqttPersistence usePersistence = null;
    /**
     * Seconds between PING alarms, as set by scheduleNextPing.
     */
    private short keepAliveSeconds = 15;
    private short keepAliveSeconds_PCS = 15;
    /**
     * Cached MQTT client id. When it is null, generateClientId builds it again; connect() forces
     * this by clearing it.
     */
    private String mqttClientId = null;

    /**
     * Counts failed connect passes inside connectToBroker, which returns false once the count
     * reaches 2. Every caller resets it to 0 first.
     */
    int connectRetry=0;

    @Override
    public IBinder onBind(Intent arg0)
    {
        // Binding is not supported; the service is controlled through startService and broadcasts.
        return null;
    }

    public String getLocalLanguage() {
        // Returns the default locale as text such as "zh_CN" or "en_US". Callers only test whether
        // it contains "zh_CN", to pick Chinese date formats and texts.
        Locale mLocale = Locale.getDefault();
        ValtaBexApplication.MyLogS("i", "", "xxOrlan-----------mLocale.toString():---"
                + mLocale.toString());
        return mLocale.toString();

    }

    // set the big content view
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void SetBigView(Notification tmpNotification,  RemoteViews tmpRemoteView )
    {
        // Sets the expanded view and maximum priority on a notification that is already built. An
        // exception here is logged and the notification keeps only its normal view.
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

        // Sets up in a fixed order: badge, NIO engine, database and handler thread first. Only
        // when serviceMerged is 1 does it then define the MQTT client and start the handleStart
        // thread.
        ValtaBexApplication.MyLogS("mlog", _TAG_, "onCreate");

        // When the alarm-center setting is off, the method returns before any setup: mEventSink
        // stays null and the database is not opened. onStartCommand checks the same setting and
        // then skips the access-node client.
        if (!SystemParameterUtil.isStartAlarmCenterService(getApplicationContext()))
        {
            ValtaBexApplication.MyLogS("mlog", _TAG_, "onCreate isStartAlarmCenterService false");
            return;
        }

        // Restores the launcher badge to the stored count. Any exception from the badge library is
        // ignored, so a launcher without badge support does not stop startup.
        int tmpCount = SystemParameterUtil.getBadgeCount(this.getApplicationContext());
        try
        {
            ShortcutBadger.applyCount(this, tmpCount);
        }
        catch (Exception e)
        {
        }

        try {
            // Starts the NIO engine with this context. An IOException is logged and setup
            // continues without the engine.
            NioEngine.Instance().Start(this);
        } catch (IOException e) {
            e.printStackTrace();
            ValtaBexApplication.MyLogS("mlog", "myu","exception6",e);
        }

        // The push messages' handler stores and names the alarms in the database, whether or not
        // handleStart (MQTT, serviceMerged 1) runs here.
        SQLHelper = new dbHelper(this.getApplicationContext(),"db",null,22);
        // Writable handle shared by notifyUser and handler message 2 for alarm records, proofs and
        // channel names.
        db = SQLHelper.getWritableDatabase();

        // A dedicated looper thread runs _EventHandler, so connects, reconnects and push parsing
        // happen off the main thread and in the order the messages are posted.
        mHandlerThread = new HandlerThread("Message Handler Thread")
        {
            @Override
            protected void onLooperPrepared()
            {
                // getLooper can return null if the thread quit before preparing. In that case no
                // handler is made, and every caller that checks mEventSink skips its message.
                Looper looper = getLooper();
                if (looper != null)
                    mEventSink = new _EventHandler(looper);
                else
                    ValtaBexApplication.MyLogS("d", "test_map", "Looper is null");
            }
        };
        mHandlerThread.start();

        // The MQTT part runs only when serviceMerged is 1; otherwise only the access-node client
        // from onStartCommand is used.
        if (ValtaBexApplication.serviceMerged==1) {
            connectionStatus = MQTTConnectionStatus.INITIAL;

            // Private preferences file named by APP_ID, which holds the saved isConnect flag.
            SharedPreferences settings = getSharedPreferences(APP_ID, MODE_PRIVATE);

            brokerHostName = SystemParameterUtil.getPushServerIP(getApplicationContext());

            // The MQTT topic is the device id with the fixed prefix, so each device listens on its
            // own topic.
            topicName =getLocaldeviceId(this.getApplicationContext());

            isConnect = settings.getString("isConnect", "");
            ValtaBexApplication.MyLogS("mlog", "mqtt", "isConnect:"+isConnect);
            // Normalises the flag so that only a stored "0" keeps MQTT off. A missing value is
            // read as "" and becomes "1", as does any other text.
            if (isConnect.compareTo("0") != 0)
                isConnect = "1";

            dataEnabledReceiver = new BackgroundDataChangeIntentReceiver();
            // Listens for changes to the background-data setting so the broker connection is
            // dropped or restored; onDestroy unregisters it.
            registerReceiver(dataEnabledReceiver, new IntentFilter(
                    ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED));

            // Must run before handleStart, which stops the service if mqttClient is still null.
            defineConnectionToBroker(brokerHostName);

            // handleStart joins connect threads and does network I/O, so it runs on its own named
            // thread instead of the main thread that calls onCreate.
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

    /**
     * Receives the PCS alarm set by scheduleNextPCS; its onReceive takes no action.
     */
    public class PCSSender extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Registered for the NIO action. Each broadcast calls NioEngine._do_process repeatedly until
     * it returns a negative value, provided the engine's selector has been created.
     */
    public class NioSender extends BroadcastReceiver
    {
        int count=0;
		
        @Override
		public void onReceive(Context context, Intent intent)
		{
    		if(NioEngine.Instance().selector != null)
    		{
    			int retValue;
    			do 
    			{
    				ValtaBexApplication.MyLogS("e", "myu", "NioSender _do_process start");
    	    		retValue = NioEngine.Instance()._do_process();
    	    		ValtaBexApplication.MyLogS("e", "myu", "NioSender _do_process end " + retValue);
    			}while(retValue >= 0);
     		}
	   		scheduleNextNio();
		}
		public NioSender()
		{
			super();
			count = 0;
		}

    }

    private String extractLogToFile(String logdata)
    {
        // Appends one line to mypush.log in the folder under external storage and returns the file
        // path, or null when writing fails. It is called only for the debug copy of access-node
        // push messages.
        String fullName = null;
        String path = Environment.getExternalStorageDirectory() + "/thinkure_/";
        fullName = path + "mypush.log";
        File file = new File(fullName);
        {
            FileWriter fileOutputStream = null;
            try
            {
                // Opens the file in append mode, so each call adds a CRLF-terminated line after
                // the earlier ones.
                fileOutputStream = new FileWriter(file, true);
                fileOutputStream.write(logdata + "\r\n");
                fileOutputStream.close();
            }
            catch (IOException e)
            {
                // On failure the writer is closed if it was opened, and the method returns null
                // instead of the path.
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

    /**
     * Database helper and handle. onCreate opens them, and handleStart opens them again and
     * replaces these references.
     */
    dbHelper SQLHelper;
    SQLiteDatabase db;
    // Posts the pending notification with the ringer forced to normal and loud, then restores the previous audio settings.
    Runnable notifyDelay_sjkd =new Runnable() {
        @Override
        public void run() {

            try {
                // Waits 2.5 s before taking the lock. During this time isNotificationThread_sjkd
                // is true, so handler message 2 stores no further notifications, and the one
                // already in notificationLast_sjkd is the one that gets posted.
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                e.printStackTrace();
                ValtaBexApplication.MyLogS("mlog", "myu","exception8",e);
            }

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The lock is held through the later 3 s or 60 s wait until the audio settings are
            // restored. notifyUser and handler message 2 block on mutexNotification for that whole
            // time.
            synchronized(mutexNotification)
            {
                AudioManager audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                // Saves the ring volume and ringer mode so they can be put back after the sound
                // period.
                int currentVolume = audio.getStreamVolume(AudioManager.STREAM_RING);

                int currentMode = audio.getRingerMode();
                ValtaBexApplication.MyLogS("mlog", "myu","a currentMode before "+currentMode+ "XXX"+currentVolume);
                int iMaxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
                try
                {
                    // Forces normal ringer mode and full ring volume so the alarm can be heard in
                    // silent or vibrate mode. If the system refuses, for example without
                    // do-not-disturb access, the failure is logged and posting continues.
                    audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    audio.setStreamVolume(AudioManager.STREAM_RING, iMaxVolume, 8);
                }
                catch(Exception e)
                {
                    ValtaBexApplication.MyLog("mlog", "myu","setRingerMode exception "+Log.getStackTraceString(e) );
                }

                // Toggles the default-sound bit. For a notification built without it, handler
                // message 2 already toggled it on, so this toggle turns it off. Only sound setting
                // 2 below sets it again; settings 0 and 1 use an explicit sound URI instead.
                notificationLast_sjkd.defaults ^= Notification.DEFAULT_SOUND;
                String s="android.resource://"+ getApplicationContext().getPackageName()+"/2131492865";

                // Sound settings 0 and 1 point the notification at packaged raw resources by id
                // and grant system UI read access to that URI so it can play the sound. Setting 2
                // uses the default notification tone, and any other value leaves no sound set.
                if(SystemParameterUtil.getAlarmSound(getApplicationContext()) == 0)
                {
                    String MyAlarmFile = "android.resource://"+ getApplicationContext().getPackageName()+"/2131492866";
                    notificationLast_sjkd.sound = Uri.parse(MyAlarmFile);
                    notificationLast_sjkd.priority = Notification.PRIORITY_MAX;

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
                // Random id from 10 to 1000008 (nextInt returns 0 to 999998, then 10 is added), so
                // each access-node alarm normally gets its own notification instead of replacing
                // the previous one.
                int iID = 9+randomInt+1;
                try{

                    nm.notify(iID, notificationLast_sjkd);
                }catch(Exception e){
                    ValtaBexApplication.MyLogS("mlog", "myu", "notify exception "+Log.getStackTraceString(e) );
                }
                // The slot and flag are cleared before the sound wait, but the lock is still held,
                // so a new notification can only be stored after this run ends.
                notificationLast_sjkd = null;
                isNotificationThread_sjkd = false;
                try {
                    // Keeps the forced ringer settings for 60 s with sound setting 0 and for 3 s
                    // otherwise, then restores them.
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
                    // Restores the saved mode and volume; a failure is logged in the same way as
                    // in the forcing step.
                    audio.setRingerMode(currentMode);
                    audio.setStreamVolume(AudioManager.STREAM_RING, currentVolume, 8);
                }
                catch(Exception e)
                {
                    ValtaBexApplication.MyLog("mlog", "myu","setRingerMode exception "+Log.getStackTraceString(e) );
                }

                // Reads the values again only to log what the system actually applied.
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
                // Same toggle as in notifyDelay_sjkd: notifyUser toggled the default-sound bit on,
                // so this clears it unless sound setting 2 below sets it again.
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
                    // Uses the fixed id 1, so each MQTT alarm replaces the previous one in the
                    // notification shade. The access-node call notification also uses id 1.
                    nm.notify(1, notificationLast);
                }catch(Exception e){
                    ValtaBexApplication.MyLogS("mlog", "myu", "notify exception "+Log.getStackTraceString(e) );
                }
                // Cleared before the sound wait. notifyUser waits on the lock, then stores a new
                // notification and starts a new thread because the flag is false.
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

    /**
     * Set when a subscribe was attempted without a connection. The network receiver does not
     * reconnect while it is true, and clears it only when isConnect is not "1".
     */
    private boolean isSubscribeError =false;

    /**
     * Last payload for each topic. addReceivedMessageToStore uses it to suppress repeats and
     * rebroadcastReceivedMessages uses it to resend them. Hashtable methods are synchronized, so
     * the receiving and resending threads can share it.
     */
    private Hashtable<String, String> dataCache = new Hashtable<String, String>();

	@Override
	public void onDestroy()
	{
		ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "onDestroy");
        // Stops the NIO engine before the access-node client is closed.
        NioEngine.Instance().Stop();
		ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "onDestroy1");
		if(mClient != null)
		{
			// Detaches the callback before closing, so any events raised by the close do not reach
			// CommunicationCallback, whose methods post to mEventSink without checking for null.
			mClient.setmCommCallback(null);
			ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "onDestroy2");
			mClient.CloseClient();
		}
		ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "onDestroy3");
		// Clearing the handler reference, and the client under mutexMClient, makes later handler
		// messages return early and keeps the NIO heartbeat thread from using the closed client.
		mEventSink = null;
		synchronized(mutexMClient)
		{
			mClient = null;
		}
		ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "onDestroy4");

		// Interrupts an MQTT ping thread that is still running so it does not keep pinging after
		// shutdown; failures are only logged.
		if(threadMqttPing != null)
		{
			ValtaBexApplication.MyLogS("mlog", "myu", "onDestroy threadMqttPing alive" + threadMqttPing.isAlive() + " " + threadMqttPing.isDaemon() + " " + threadMqttPing.isInterrupted());

			try
			{
				if(threadMqttPing.isAlive())
				{
					ValtaBexApplication.MyLogS("mlog", "myu", "onDestroy threadMqttPing.interrupt");
					threadMqttPing.interrupt();
				}
			}
			catch(Exception e)
			{
				ValtaBexApplication.MyLogS("mlog", "myu", "onDestroy threadMqttPing.interrupt exception " + Log.getStackTraceString(e));
			}
		}

		ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "onDestroy5");
		// Applies MQTT teardown only when serviceMerged is 1, matching the setup in onCreate.
		if(ValtaBexApplication.serviceMerged == 1)
		{
			// The sequence disconnects the MQTT client, cancels all of this app's notifications
			// (argument true), then unregisters the background-data receiver.
			broadcastServiceStatus("destroy");
			// Disconnect from the broker
			this.disconnectFromBroker(true);   
			// Inform the app that the app has successfully disconnected
			broadcastServiceStatus(getText(R.string.disconnected).toString());
			if (dataEnabledReceiver != null)
			{
				unregisterReceiver(dataEnabledReceiver);
				dataEnabledReceiver = null;
			}
		}
		Log.w("myu", "On Destroy: FLAG_STOP_WITH_TASK - 1");
        // schedule a restart of this service in 5 seconds
        final Intent restartServiceIntent = new Intent(this.getApplicationContext(),this.getClass());
        restartServiceIntent.setPackage(this.getPackageName());
        // Request code 1 and the same explicit intent as in onTaskRemoved produce an equal
        // PendingIntent, so a second call replaces the pending restart alarm instead of adding
        // another.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(
                this.getApplicationContext(), 
                1,
                restartServiceIntent, 
                PendingIntent.FLAG_ONE_SHOT);
        
        AlarmManager alarmService = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
        // From API 23 the Doze-exempt exact call is used; from API 19, where set became inexact,
        // setExact is used; older versions use plain set. ELAPSED_REALTIME_WAKEUP counts time
        // since boot, so changes to the wall clock do not move the alarm.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            alarmService.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 5000,
                    restartServicePendingIntent);
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            alarmService.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
            		SystemClock.elapsedRealtime() + 5000,
                    restartServicePendingIntent);
        }
        else
        {
            alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
            		SystemClock.elapsedRealtime() + 5000,
                    restartServicePendingIntent);
        }         

        Log.w("myu", "End on Destroy");
		super.onDestroy();

		// Cleared after super.onDestroy so that ForegroundEnablingService no longer holds this
		// instance.
		ForegroundEnablingService.pushInstance = null;
		ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "onDestroy End");
	}

	// the status text is not sent; only a MY_BROADCAST intent goes out
	private void broadcastServiceStatus(String statusDescription) 
	{
		ValtaBexApplication.MyLogS("e", "PushMessageService2", "broadcast");
		// The intent has no package set, so any registered receiver for this action may receive
		// it.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("android.intent.action.MY_BROADCAST");
		sendBroadcast(broadcastIntent);
    }
	
	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		// Runs when the app's task is removed from recents. It sets the same five-second restart
		// alarm as onDestroy with an equal PendingIntent, so both calls together leave a single
		// alarm.
		Log.w("myu", "On Task Remove: FLAG_STOP_WITH_TASK - 1");
		 
	        final Intent restartServiceIntent = new Intent(this.getApplicationContext(),
	                this.getClass());
	        restartServiceIntent.setPackage(this.getPackageName());

	        PendingIntent restartServicePendingIntent = PendingIntent.getService(
	                this.getApplicationContext(), 
	                1,
	                restartServiceIntent, 
	                PendingIntent.FLAG_ONE_SHOT);
	        AlarmManager alarmService = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
	        {
	            alarmService.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
	                    SystemClock.elapsedRealtime() + 5000,
	                    restartServicePendingIntent);
	        }
	        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	        {
	            alarmService.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
	            		SystemClock.elapsedRealtime() + 5000,
	                    restartServicePendingIntent);
	        }
	        else
	        {
	            alarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
	            		SystemClock.elapsedRealtime() + 5000,
	                    restartServicePendingIntent);
	        }     
		Log.w("myu", "End on task removed");

		super.onTaskRemoved(rootIntent);
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Every start refreshes the static references, the server addresses and the device key
		// before deciding whether to create the access-node client.
		ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "onStartCommand");

		sInstance = this;
		ForegroundEnablingService.pushInstance = this;
		ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "onStartCommand " + ForegroundEnablingService.pushInstance + " " + sInstance);
		// start ForegroundEnablingService
		if (startService(new Intent(this, ForegroundEnablingService.class)) == null)
		{
			// startService returns null when ForegroundEnablingService cannot be found, and this
			// exception then stops the start.
			throw new RuntimeException("Couldn't find " + ForegroundEnablingService.class.getSimpleName());
		}

		// Reloaded on every start so that changed server settings reach _onConnectFailed and the
		// URI set below.
		mServerUrl[0] = SystemParameterUtil.getPushServerIP(getApplicationContext());
		mServerUrl[1] = SystemParameterUtil.getPushServerIP2(getApplicationContext());
		mDevKey = ValtaBexApplication.getLocaldeviceId(this.getApplicationContext());
		mAppChannel = "10002";

		if(SystemParameterUtil.isStartAlarmCenterService(getApplicationContext()) == false)
		{
			ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "onStartCommand isStartAlarmCenterService false");
		}
		else
		{
			// The client is built only once per instance; later starts only update its URI and
			// port.
			if(mClient == null)
			{
				mClient = new AccessNodeClient2(mDevKey, null);
				AccessNodeClient2.CommCallback c = new CommunicationCallback();
				// The callback is attached before the first connect message is posted, so connect
				// and login results reach the handler.
				mClient.setmCommCallback(c);
				ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "server:" + mServerUrl[0]+"###"+mServerUrl[1]+"###"+mDevKey+"$$$"+mAppChannel);

				// wait for the event handler to become available
				for(int retry = 10; mEventSink == null && retry >= 0; --retry)
				{
					try
					{
						// The retry count runs from 10 down to 0: at most 11 waits of 200 ms,
						// about 2.2 s in all. The loop stops early once onLooperPrepared has set
						// mEventSink.
						Thread.sleep(200);
					} 
					catch (InterruptedException e)
					{
						e.printStackTrace();
						ValtaBexApplication.MyLogS("mlog", "myu", "exception7", e);
					}
				}

				if(mEventSink != null)
				{
					Message msg = new Message();
					msg.what = 1;
					// Removes any pending connect before posting a new one 1 s later, so at most
					// one what-1 message waits in the queue.
					mEventSink.removeMessages(1);
					mEventSink.sendMessageDelayed(msg, 1000L);
				}
				else
				{
					// Without a handler, no connect message is posted. Because mClient is now set,
					// later starts skip this block and only update the URI and port.
					ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "Service start failed.");
				}
			}
			// Each start points the client back at the first server, on the fixed port 1902.
			mClient.setmAccessNodeURI(mServerUrl[0]);
			mClient.setmAccessNodePort(1902);
		}
		// The flags argument does not change the result: Service.onStartCommand returns
		// START_STICKY (or the compatibility value for old target SDKs), so the system restarts
		// the service after killing it.
		return super.onStartCommand(intent, 1, startId);
	}

	private void _onConnectFailed()
	{
		// Reloads both addresses, then advances the index in a cycle: 0 becomes 1, and 1 becomes
		// 2, which wraps to 0. The next StartClient then uses the other server.
		mServerUrl[0] = SystemParameterUtil.getPushServerIP(getApplicationContext());
		mServerUrl[1] = SystemParameterUtil.getPushServerIP2(getApplicationContext());
		mServerIndex++;
		if(mServerIndex == 2)
			mServerIndex = 0;
		ValtaBexApplication.MyLogS("mlog", "myu", "_onConnectFailed " + mServerUrl[0] + " " + mServerUrl[1] + " " + mServerIndex);
		mClient.setmAccessNodeURI(mServerUrl[mServerIndex]);
	}
	
	public static boolean isConnect()
	{
		// True only when the flag read in onCreate is exactly "1".
		return (isConnect.compareTo("1") == 0);
	}

    public static String getAppName()
    {
        return appName;
    }

    public static void setAppName(String appName)
    {
    	PushMessageService2.appName = appName;

    	PushMessageService2.appName = "Camera Notification Service";
    }

	public static int getIconID()
	{
		return iconID;
	}

	public static void setIconID(int iconID)
	{
		PushMessageService2.iconID = iconID;
	}

	public static Class<?> getNotificationActivityClass()
	{
		return notificationActivityClass;
	}

	public static void setNotificationActivityClass(Class<?> notificationActivityClass)
	{
		PushMessageService2.notificationActivityClass = notificationActivityClass;
	}

	@TargetApi(9)
	public String getLocaldeviceId(Context _context)
	{
		// Prefers the telephony device id. Any exception, such as a missing phone permission,
		// leaves it null.
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		try
		{
			deviceId = tm.getDeviceId();
		}
		catch (Exception e)
		{
		}
		ValtaBexApplication.MyLogS("mlog", "", "Lumen-----deviceId-----" + deviceId);
		// fall back to the Wi-Fi MAC address when there is no telephony id
		if (deviceId == null || deviceId.trim().length() == 0)
		{
			WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			deviceId = wm.getConnectionInfo().getMacAddress();
			// Colons in the MAC address are replaced by the letter 'a', so "ab:cd" becomes
			// "abacd".
			if (deviceId != null)
				deviceId = deviceId.replaceAll(":", "a");
		}
		if (deviceId != null && deviceId.trim().length() > 0)
		{
			// Only a non-blank id gets the fixed prefix. Otherwise null or the blank value is
			// returned, and callers use it as the topic or key unchanged.
			deviceId = "thinkure_" + deviceId;
		}
		return deviceId;
	}
	
	/**
	 * synchronized on the service, so the onCreate thread and the background-data receiver cannot
	 * run it at the same time. It opens the database and stops the service when no MQTT client was
	 * defined; otherwise it connects, subscribes, registers the receivers and arms the first ping.
	 */
	synchronized void handleStart() 
	{
		ValtaBexApplication.MyLogS("mlog","mqtt","handleStart Start");
		
   		// Opens the helper again, replacing the handle created in onCreate.
   		SQLHelper = new dbHelper(this.getApplicationContext(),"db",null,22);
  		db = SQLHelper.getWritableDatabase();	

		if (mqttClient == null)
		{
			// A null client means defineConnectionToBroker failed, so the whole service stops.
			this.stopSelf();
		}
		else
		{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			// getBackgroundDataSetting is deprecated and returns true from API 14 on, so this
			// branch is not taken on those devices.
			if (!cm.getBackgroundDataSetting()) 
			{
				// respect the user's request not to
				//use data!
				connectionStatus = MQTTConnectionStatus.NOTCONNECTED_DATADISABLED;
				// update the app to show that the connection has been disabled
				broadcastServiceStatus(getText(R.string.not_connected_background_data_disabled).toString());

			}   
			else 
			{   // let the app know we are connecting...
				// Sends the current status to listeners and replays cached messages before
				// connecting.
				this.rebroadcastStatus();
				this.rebroadcastReceivedMessages();
				// Only when not already connected: the status goes to CONNECTING and the shared
				// "disconnected (M)" notification id 3 is posted, to be cancelled once both
				// connections are up.
				if (!isAlreadyConnected()) 
				{   
					// if we are not already connected, start the connection
					connectionStatus = MQTTConnectionStatus.CONNECTING;
					NotificationManager nm = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
					Intent notificationIntent = new Intent();
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PendingIntent contentIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					//notification

					Notification.Builder builder;
					// Creating channel_2 again is harmless: for an existing id only the name and
					// description are updated, not its importance or sound.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					{
						NotificationManager	notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						String id = "channel_2";
						String description = ValtaBexApplication.mContext.getString(R.string.my_channel_connection_status);
						int importance = NotificationManager.IMPORTANCE_LOW;
						NotificationChannel mChannel = new NotificationChannel(id, description, importance);
						// Configure the notification channel.
						mChannel.setDescription(description);

						mChannel.enableLights(false);
						mChannel.setSound(null,null);

						mChannel.enableVibration(false);
						mChannel.setBypassDnd(false);

						notificationManager.createNotificationChannel(mChannel);

						builder = new Notification.Builder(this.getApplicationContext(),id)
								.setWhen(System.currentTimeMillis())
								.setSmallIcon(R.drawable.disconnected)
								.setContentTitle(getString(R.string.my_system_message_service))
								.setContentText(getString(R.string.disconnected)	+ "(M)")
								.setContentIntent(contentIntent);
						builder.setOnlyAlertOnce(true);
					}
					else
					{
						builder = new Notification.Builder(this.getApplicationContext())
								.setWhen(System.currentTimeMillis())
								.setSmallIcon(R.drawable.disconnected)
								.setContentTitle(getString(R.string.my_system_message_service))
								.setContentText(getString(R.string.disconnected)	+ "(M)")
								.setContentIntent(contentIntent);
					}
					Notification notification = builder.build();
					// With ongoing and auto-cancel together, the notification cannot be swiped
					// away but is dismissed when tapped.
					notification.flags |= Notification.FLAG_ONGOING_EVENT;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					// Both flags go back to 1, so id 3 stays until each connection reports success
					// again.
					isSystemPushConnecting = 1;
					isMosquittoConnecting = 1;
					ValtaBexApplication.MyLogS("mlog","myu","isSystemPushConnecting = 1 isMosquittoConnecting = 1 xx");
					try 
					{
						nm.notify(3, notification);
					}
					catch (Exception e)
					{
						ValtaBexApplication.MyLogS("mlog", "myu", "notify exception " + Log.getStackTraceString(e));
					}

					
					if (isOnline()) 
					{
						ValtaBexApplication.MyLogS("mlog","mqtt","handleStart 1");
						// Connects only when the saved flag allows it. Otherwise the receivers and
						// the ping alarm below are still set up.
						if(isConnect.compareTo("1") == 0)
						{
							ValtaBexApplication.MyLogS("mlog","mqtt","handleStart 2");
							// scheduleNextPCS(1) arms the PCS alarm one second ahead. The connect
							// and subscribe run on a new thread that this thread joins, so
							// handleStart returns only after the attempt ends.
							Thread tmpThread = new Thread(new Runnable()
									{
										@Override
										public void run() 
										{
											scheduleNextPCS(1);
											ValtaBexApplication.MyLogS("mlog","myu","connectToBroker 3");
											connectRetry = 0;
											if(connectToBroker() == true)
											{
												subscribeToTopic(topicName);
											}
										}
									});
									tmpThread.start();
									try
									{
										tmpThread.join();
									} 
									catch (InterruptedException e)
									{
									}
						}
					}
					else
					{
						// Offline: the state records the wait, and the network receiver registered
						// below triggers the connect later.
						connectionStatus = MQTTConnectionStatus.NOTCONNECTED_WAITINGFORINTERNET;
						broadcastServiceStatus(getText(R.string.waiting_for_network_connection).toString());
					}
				}  
				// Registered once per instance; disconnectFromBroker unregisters it and sets it to
				// null.
				if (netConnReceiver == null) 
				{
					// register to listen to network connectivity changes
					netConnReceiver = new NetworkConnectionIntentReceiver();
					registerReceiver(netConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				}   
				ValtaBexApplication.MyLogS("mlog","myu","pingSender " + pingSender);
				if(pingSender == null)
				{
					pingSender = new PingSender();
					ValtaBexApplication.MyLogS("mlog","myu","pingSender " + pingSender);
				}
				IntentFilter tmpFilter = new IntentFilter("useraccount_account.org.mosquitto.android.mqtt.PING");
				ValtaBexApplication.MyLogS("mlog","myu","pingSender tmpFilter.getPriority() " + pingSender + " " + tmpFilter.getPriority());
				// Priority 999 places this receiver ahead of lower-priority receivers for the PING
				// action when the broadcast is delivered in order.
				tmpFilter.setPriority(999);
				ValtaBexApplication.MyLogS("mlog","myu","pingSender tmpFilter.getPriority() n " + pingSender + " " + tmpFilter.getPriority());
				registerReceiver(pingSender, tmpFilter);
				
				ValtaBexApplication.MyLogS("mlog","myu","nioSender " + nioSender);
				if(nioSender == null)
				{
					nioSender = new NioSender();
					ValtaBexApplication.MyLogS("mlog","myu","nioSender " + nioSender);
				}
				registerReceiver(nioSender, new IntentFilter("useraccount_account.nio"));
				
				if(pcsSender == null)
				{
					pcsSender = new PCSSender();
					registerReceiver(pcsSender, new IntentFilter("useraccount_account.org.mosquitto.android.mqtt.PCS"));
				}
				// scheduleNextPing arms the first PING alarm keepAliveSeconds ahead, and
				// PingSender re-arms it every time it fires, which keeps the ping cycle going.
				scheduleNextNio();
				scheduleNextPing(); 
				ValtaBexApplication.MyLogS("mlog","mqtt","handleStart End");
			} 
		}   
	}   
	
	
	private void broadcastReceivedMessage(String topic, String message) 
	{
		// setPackage limits delivery to this app's own receivers.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("useraccount_account.org.mosquitto.android.mqtt.MSGRECVD");
		broadcastIntent.setPackage(getPackageName());
		broadcastIntent.putExtra("useraccount_account.org.mosquitto.android.mqtt.MSGRECVD_TOPIC", topic);
		broadcastIntent.putExtra("useraccount_account.org.mosquitto.android.mqtt.MSGRECVD_MSGBODY", message);
		sendBroadcast(broadcastIntent);

}   

	private static int parseCount(String[] fields, int index)
	{
		// Returns 0 for an index outside the array or for text that is not an integer, so callers
		// treat a missing count as zero. For example, fields {"a","b"} with index 6 give 0.
		if (index < 0 || index >= fields.length)
			return 0;
		try
		{
			return Integer.parseInt(fields[index]);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

/**
 * Types 1 and 2 build an ongoing status notification with a disconnected or connected icon and
 * give it a tap intent; type 2 also cancels id 2. Type 0 parses an MQTT alarm body, records it and
 * queues an alarm notification for notifyDelay. The body is '&'-separated: 0 "CameraAlarm", 2
 * device id, 3 time in seconds, 4 alarm type, 6 proof count, then proof pairs at 7 and 8, 9 and 10
 * and so on, then a zone field starting with 'z'.
 */
private void notifyUser(String alert,String title,String body,int notificationType)
{
	
	NotificationManager nm = (NotificationManager) getSystemService(
	Context.NOTIFICATION_SERVICE);
	
	Notification notification = null ;
	
	if(notificationType == 1)
	{
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
		{
			Builder notificationBuilder ;
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			String NOTIFICATION_CHANNEL_ID = "channel_2";
			String channelName = ValtaBexApplication.mContext.getString(R.string.my_channel_connection_status);
			int importance = NotificationManager.IMPORTANCE_LOW;

			NotificationChannel mChannel =
					new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
			mChannel.setDescription(channelName);
			mChannel.enableLights(false);
			mChannel.setSound(null,null);
			mChannel.enableVibration(false);
			mChannel.setBypassDnd(false);
			notificationManager.createNotificationChannel(mChannel);
			notificationBuilder = new Builder(getApplicationContext(),NOTIFICATION_CHANNEL_ID)
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.drawable.disconnected)
					.setContentTitle(title)
					.setContentText(body);
			notificationBuilder.setOnlyAlertOnce(true);
			notification = notificationBuilder.build();

		}
		else 
		{
			notification = new Notification.Builder(getApplicationContext())
			.setWhen(System.currentTimeMillis())
			.setSmallIcon(R.drawable.disconnected)
			.setContentTitle(title)
			.setContentText(body)
			.build();
		}

		// Ongoing and no-clear together mean the user cannot dismiss it.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
	}
	else if(notificationType == 2)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			Builder notificationBuilder ;
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			String NOTIFICATION_CHANNEL_ID = "channel_2";
			String channelName = ValtaBexApplication.mContext.getString(R.string.my_channel_connection_status);
			int importance = NotificationManager.IMPORTANCE_LOW;

			NotificationChannel mChannel =
					new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
			mChannel.setDescription(channelName);
			mChannel.enableLights(false);
			mChannel.setSound(null,null);
			mChannel.enableVibration(false);
			mChannel.setBypassDnd(false);
			notificationManager.createNotificationChannel(mChannel);
			notificationBuilder = new Builder(getApplicationContext(),NOTIFICATION_CHANNEL_ID)
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.drawable.connected)
					.setContentTitle(title)
					.setContentText(body);
			notificationBuilder.setOnlyAlertOnce(true);
			notification = notificationBuilder.build();
	
		}
		else 
		{
			notification = new Notification.Builder(getApplicationContext())
							.setWhen(System.currentTimeMillis())
							.setSmallIcon(R.drawable.connected)
							.setContentTitle(title)
							.setContentText(body)
							.build();
		}

		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
	}
	
	if(notificationType == 0) 
	{
		// An MQTT alarm arriving shows the broker link is up, so the MQTT flag drops to 0 and id 3
		// is removed if the access-node link is also up.
		isMosquittoConnecting = 0;
		ValtaBexApplication.MyLogS("mlog","myu","try nm.cancel 3 a " + isSystemPushConnecting + " " + isMosquittoConnecting );
		if( isSystemPushConnecting==0&&isMosquittoConnecting==0)
			nm.cancel(3);
		
		// Resets the static flag in NotificationDetailActivity before a new record is made.
		NotificationDetailActivity.sNFlag = "";
		
		AlarmRecordFileManager recordManager = new AlarmRecordFileManager() ;
		int isSkip = 0;
		
		// NewRecord is given the body and the database; its result becomes the skip flag, and 1
		// suppresses the notification.
		isSkip =recordManager.NewRecord(SQLHelper,db,body);
		
		ValtaBexApplication.MyLogS("mlog","myu","recordManager.NewRecord isSkip " + isSkip );
		
		int isMD = 0;
		// fields of the alarm message are separated by '&'
		String[] tmpText = body.split("&");

		ValtaBexApplication.MyLogS("mlog","mqtt","body: " + body);		
        
		Long tmpLong = Long.valueOf(0);
		
		// Nothing more happens unless the body has at least four fields and the first is
		// "CameraAlarm".
		if (tmpText.length >= 4 ) if(tmpText[0].equals("CameraAlarm")) 
		{
			try
			{
				// Converts seconds to milliseconds. Text that cannot be parsed leaves 0, which the
				// age check below treats as far in the past.
				tmpLong = Long.parseLong(tmpText[3])*1000;
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
			}
			ValtaBexApplication.MyLogS("e","myu","mqtt alarmTime " + tmpLong);
	

			ValtaBexApplication.MyLogS("e","mqtt","tmpLong: " + tmpLong);		

			Timestamp timestamp = new Timestamp(tmpLong);
			
			Long timestampNow = Calendar.getInstance().getTime().getTime();
			ValtaBexApplication.MyLogS("mlog","mqtt","timestamp alarm and now : " + tmpLong + " " + timestampNow );		
			// Alarms more than 5 min (300000 ms) old are not shown. For example, an alarm sent at
			// t=1000 s gives tmpLong 1000000 ms, and a clock reading of 1300001 ms skips it.
			if( timestampNow > tmpLong + (5*60*1000) )
			{
				isSkip = 1;
				ValtaBexApplication.MyLogS("mlog","mqtt","timestamp alarm skip alarm > 300s");		
	   		}

			// The badge is raised for every CameraAlarm body, including skipped ones, and the new
			// count is saved even when the launcher rejects it.
			int tmpCount = SystemParameterUtil.getBadgeCount( getApplicationContext() );
			tmpCount++;

			boolean addCount = false; 
			
			try
			{
		     	addCount =	ShortcutBadger.applyCount(this, tmpCount);

			}
			catch(Exception e)
			{

			}
	
			SystemParameterUtil.SetBadgeCount( getApplicationContext() , tmpCount );
			ValtaBexApplication.MyLog("mlog","myu","PushMessage Badge a addCount " + addCount );
			
			SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");
		    String str = df.format(timestamp);
		    String strFull;
		    
		    if(tmpText.length >= 7)
		    {
			    // Proof entries are written only when the count is positive and the body is long
			    // enough for all pairs: a count of 2 needs at least 11 fields and reads the files
			    // at 8 and 10. The long cast stops a huge count from overflowing the bound.
			    int numProof = parseCount(tmpText, 6);
		    
			    if(numProof > 0 && tmpText.length >= 7 + (long)numProof*2)
			    {
			    	for( int i = 0 ; i < numProof ; i++)
			    	{
			    		String proof = tmpText[2] + "/" + tmpText[8+i*2];
			    		ValtaBexApplication.MyLogS("e","myu","proof: " + proof);
						
						try
						{
							// The device id must be numeric here; a NumberFormatException skips
							// only that proof.
							SQLHelper.WriteCameraAlarmProof( db , Integer.valueOf(tmpText[2]), tmpText[8+i*2]);
						}
						catch(NumberFormatException e)
						{
							e.printStackTrace();
						}
			    	}
			    
			    }
		    }	
			
			String alarmSource = "" ;
			
			if(tmpText.length >= 5)
			{
				for(int i = 5 ; i < tmpText.length ; i ++)
				{
					String tmpSplit = (String)(tmpText[i]);
					ValtaBexApplication.MyLog("e","myu","tmpSplit" + tmpSplit);
					if(tmpSplit.startsWith("n")) 
					{
						break;
					}
				}

				// Type "11" marks a picture-change alarm (isMD 1, different icon) and skips the
				// zone lookup. Any other code is mapped to a sensor label below.
				if(tmpText[4].equals("11"))
				{
					
					isMD = 1;
					
					if(    "AlarmSecur".equals("RalnoRia")
						|| "CloudAlarmCam".equals("RalnoRia")    )
					{
						alarmSource = getText(R.string.MotionDetectionAlarm).toString();
					}
					else
					{
						alarmSource = getString(R.string.my_picture_change);
					}
				
				}
				else
				{
					String sAlarmType = tmpText[4];
					
					// The first matching branch wins. Codes not listed leave the label empty, and
					// some codes share a label.
					if (sAlarmType.equals("0") || sAlarmType.equals("24") || sAlarmType.equals("48"))
					{	//SOS Key							
						alarmSource = getText(R.string.RCSOSKey).toString();					
					} 
					else if(sAlarmType.equals("1") || sAlarmType.equals("23") || sAlarmType.equals("41"))
					{		//PIR Sensor				
						alarmSource = getText(R.string.PIRMotionSensor).toString();		
					} 
					else if(sAlarmType.equals("2") || sAlarmType.equals("22") || sAlarmType.equals("32") || sAlarmType.equals("40"))
					{  //Door Sensor
						alarmSource = getText(R.string.DoorSensor1).toString();				
					} 
					else if(sAlarmType.equals("3") || sAlarmType.equals("27") || sAlarmType.equals("42"))
					{  //Smoke Sensor	
						alarmSource = getText(R.string.SmokeDetector).toString();
					} 
					else if (sAlarmType.equals("4") || sAlarmType.equals("44"))
					{  // Gas Sensor						
						alarmSource = getText(R.string.GasDetector).toString();
					}
					else if (sAlarmType.equals("5"))
					{  //IR Photo Beam detector
						alarmSource = getText(R.string.IRPhotoBeamDetector).toString();
					}
					else if (sAlarmType.equals("6") || sAlarmType.equals("52"))
					{   //Glass Broken Sensor						
						alarmSource = getText(R.string.GlassBrokenSensor).toString();
					} 
					else if (sAlarmType.equals("7") || sAlarmType.equals("50"))
					{  //Water Sensor						
						alarmSource = getText(R.string.WaterSensor).toString();							
					} 
					else if (sAlarmType.equals("29") || sAlarmType.equals("47"))
					{  //Panic Button						
						alarmSource = getText(R.string.PanicButton).toString();							
					}
					else if (sAlarmType.equals("8"))
					{  //Panic Button						
						alarmSource = getText(R.string.PanicButton).toString();							
					}
					else if (sAlarmType.equals("9"))
					{   //SOS Medical Help 						
						alarmSource = getText(R.string.SOSMedicalHelp).toString();	
					}
					else if (sAlarmType.equals("10"))
					{   //Hijack Alarm						
						alarmSource = getText(R.string.HijackAlarm).toString();							
					} 
					else if (sAlarmType.equals("11"))
					{   //Motion Detection Alarm 	
						alarmSource = getText(R.string.MotionDetectionAlarm).toString();							
					}
					else if (sAlarmType.equals("12") || sAlarmType.equals("26") || sAlarmType.equals("51"))
					{   
						//WaterDetector
						alarmSource = getText(R.string.Water_Detector).toString();							
					}						
					else if (sAlarmType.equals("13"))
					{   
						//Vibration Detector
						alarmSource = getText(R.string.Vibration_Detector).toString();							
					}						
					else if (sAlarmType.equals("14"))
					{   
						//CID Detector
						alarmSource = getText(R.string.CID_Detector).toString();							
					}						
					else if (sAlarmType.equals("15") || sAlarmType.equals("53"))
					{  
						//TEMP Detector
						alarmSource = getText(R.string.TEMP_Detector).toString();							
					}						
					else if (sAlarmType.equals("16"))
					{  
						//DoorSensor2
						alarmSource = getText(R.string.DoorSensor2).toString();							
					}	
					else if (sAlarmType.equals("25") || sAlarmType.equals("44"))
					{  
						alarmSource = getText(R.string.GasDetector).toString();							
					}													
					else if (sAlarmType.equals("30") || sAlarmType.equals("52"))
					{  
						alarmSource = getText(R.string.GlassBrokenSensor).toString();							
					}
					else if (sAlarmType.equals("62"))
					{  
						alarmSource = getString(R.string.my_sensor_lock).toString();							
					}																					
					// The zone field sits right after the proof pairs, at 7 + 2 × count. With
					// count 2 and "z3" at index 11, sAlarmZone becomes "3". A missing count (0)
					// puts it at index 7, and a negative count skips the zone.
					int tmpNumProof = parseCount(tmpText, 6);
					
					ValtaBexApplication.MyLogS("e","myu","Num of Proof:" + tmpNumProof);
					String sAlarmZone = new String("") ;
					
					if(tmpNumProof >= 0 && tmpText.length > (7+(long)tmpNumProof*2))
					{
						String zone = tmpText[7+tmpNumProof*2];
						if(zone.startsWith("z"))
						{
							ValtaBexApplication.MyLogS("e","myu","zone exista: " + zone);
			
							sAlarmZone = new String(zone.substring(1));
						}
						for( int j = 7+tmpNumProof*2 ; j < tmpText.length ; j++)
						{
							String tmpSplit = (String)(tmpText[j]);
							ValtaBexApplication.MyLog("e","myu","tmpSplit" + tmpSplit);
							if(tmpSplit.startsWith("n")) 
							{
								break;
							}
						}						
					}
					

		        		        
					// With a zone, the zone is added to the label in brackets, and replaced by the
					// channel's stored name when the database has one: "Door (3)" becomes "Door
					// (Hall)". A non-numeric zone leaves the cursor null and keeps the number.
					if (sAlarmZone.length()>0)
					{
						String alarmSourceNew = alarmSource + " (" + sAlarmZone + ")";

						Cursor cursor = null;
						try
						{
							cursor = SQLHelper.GetChannelName( db ,tmpText[2],Integer.parseInt(sAlarmZone));
						}
						catch(NumberFormatException e)
						{
							e.printStackTrace();
						}
			    		
			    		if(cursor!=null)
			    		{
			    			if(cursor.getCount() > 0)
			    			{	
			    				cursor.moveToFirst();
		
			    				String channelName = cursor.getString(0);
			    				
			    				if( channelName != null )
			    				{
			    					alarmSourceNew = alarmSource + " (" + channelName + ")";
			    				}
			    			}
	 		    			cursor.close();
			    		}
			    		alarmSource = alarmSourceNew ;
					}
				}
			
			
			}
			
			String Language = getLocalLanguage();
			
			if(Language.contains("zh_CN"))
			{
				SimpleDateFormat df2 = new SimpleDateFormat("HH时mm分ss秒");
	    		df2.format(timestamp);
		    	strFull = "" + alarmSource;
	    		
	    		
			}
			else
			{
				strFull = alarmSource;
			}

			// Stale or skipped alarms stop here. Otherwise this thread waits for
			// mutexNotification, which a running notifyDelay may hold for up to a minute.
			if(isSkip != 1)
	    	synchronized (mutexNotification) 
	    	{
		    	// A notification from an earlier message that was not yet posted is dropped, so a
		    	// burst of messages within notifyDelay's 2.5 s wait produces only the newest one.
		    	if(notificationLast != null)
		    	{
		    		ValtaBexApplication.MyLogS("e","myu","notificationLast last exist");
		    		
		    		notificationLast = null;
		    		
		    	}
	
				// On API 26 and later the alarm uses channel_2, which is created with low
				// importance and no channel sound.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					Builder notificationBuilder;
					NotificationManager notificationManager = (NotificationManager) ValtaBexApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);

					String NOTIFICATION_CHANNEL_ID = "channel_2";
					String channelName = ValtaBexApplication.mContext.getString(R.string.my_channel_connection_status);
					int importance = NotificationManager.IMPORTANCE_LOW;

					NotificationChannel mChannel =
							new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
					mChannel.setDescription(channelName);
					mChannel.enableLights(false);
					mChannel.setSound(null, null);
					mChannel.enableVibration(false);
					mChannel.setBypassDnd(false);
					notificationManager.createNotificationChannel(mChannel);
					notificationBuilder = new Builder(ValtaBexApplication.mContext, NOTIFICATION_CHANNEL_ID)
									.setWhen(System.currentTimeMillis())
									.setContentText(alert)
									.setSmallIcon(R.drawable.icon72);
					notificationBuilder.setOnlyAlertOnce(true);
					notificationLast = notificationBuilder.build();
				}
				else
				{
					notificationLast = new Notification(R.drawable.icon72,alert,System.currentTimeMillis());
				}
		        // Lights and vibration on, the default-sound bit toggled (notifyDelay toggles it
		        // again), auto-cancel, and a magenta LED colour, 0xffff00ff in ARGB.
		        notificationLast.defaults |= Notification.DEFAULT_LIGHTS;
		        notificationLast.defaults ^= Notification.DEFAULT_SOUND;
		        notificationLast.defaults |= Notification.DEFAULT_VIBRATE;
		    	notificationLast.flags |= Notification.FLAG_AUTO_CANCEL;
		    	notificationLast.ledARGB = 0xffff00ff;
		    	
		        String MyAlarmFile = "android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.alarmsound;
		    	
		        
		        // Sound settings 0 and 1 select a raw resource URI and grant system UI read access
		        // so it can play it. Setting 2 turns on the default tone and grants access to the
		        // default notification URI.
		        if(SystemParameterUtil.getAlarmSound(getApplicationContext())==0)
		        {
		        	MyAlarmFile = "android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.alarmsound60;
		
		        	notificationLast.sound = Uri.parse(MyAlarmFile);
					notificationLast.priority = (Notification.PRIORITY_MAX); 
					
						grantUriPermission("com.android.systemui", notificationLast.sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);            
						ValtaBexApplication.MyLogS("mlog","myu","grantUriPermission 4");
		        }
		        else if(SystemParameterUtil.getAlarmSound(getApplicationContext())==1)
		        {
					MyAlarmFile = "android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.alarmbeep;
		        	
					notificationLast.sound = Uri.parse(MyAlarmFile);
					notificationLast.priority = (Notification.PRIORITY_MAX); 
				
					grantUriPermission("com.android.systemui", notificationLast.sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);            
					ValtaBexApplication.MyLogS("mlog","myu","grantUriPermission 5");
		        }
		        else if(SystemParameterUtil.getAlarmSound(getApplicationContext())==2)
		        {
					
		        	notificationLast.defaults |= Notification.DEFAULT_SOUND;
		        	notificationLast.priority = (Notification.PRIORITY_MAX);
			
			        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			        ValtaBexApplication.mContext.getApplicationContext().grantUriPermission("com.android.systemui", uri , Intent.FLAG_GRANT_READ_URI_PERMISSION);            
			        ValtaBexApplication.MyLogS("mlog","myu","grantUriPermission 5a " + uri.toString());
					
		        	
		        }

				ValtaBexApplication.MyLogS("e","mqtt","tmpLong: " + tmpLong);		
				Timestamp timestamp1 = new Timestamp(tmpLong);
	
				// Compares the alarm's year, month and day with today's using the deprecated Date
				// getters. Only equality matters, so their offsets (years from 1900, months from
				// 0) do not.
				Calendar calendar = Calendar.getInstance();
				@SuppressWarnings("deprecation")
				int yearNow = calendar.getTime().getYear();

				@SuppressWarnings("deprecation")
				int monthNow = calendar.getTime().getMonth();

				@SuppressWarnings("deprecation")
				int dateNow = calendar.getTime().getDate();
				
				calendar.setTimeInMillis(tmpLong);
				@SuppressWarnings("deprecation")
				int yearTmp = calendar.getTime().getYear();

				@SuppressWarnings("deprecation")
				int monthTmp = calendar.getTime().getMonth();

				@SuppressWarnings("deprecation")
				int dateTmp = calendar.getTime().getDate();

				calendar.getTime().getHours();
					
		
				ValtaBexApplication.MyLogS("e","mqtt","timestamp: " + timestamp1);		
				SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String Language1 = getLocalLanguage();
				// Chinese locale: the same day shows HH:mm, the same year shows month and day, and
				// other years show the full date. Other locales keep yyyy-MM-dd HH:mm:ss.
				if(Language1.contains("zh_CN"))
				{
					if(yearNow == yearTmp)
					{
						if(monthNow == monthTmp && dateNow == dateTmp)
						{
							df1 = new SimpleDateFormat("HH:mm");
						}
						else
						{
							df1 = new SimpleDateFormat("MM月dd日");
						}
						
					}
					else
					{
						df1 = new SimpleDateFormat("yyyy年MM月dd日");
					}
					
				}
			    String str1 = df1.format(timestamp1);
	
			    String strCameraName = "";
		        
	    		// The camera name comes from the account table. No row, a null value or any
	    		// exception leaves it empty.
	    		try
	    		{
	    			Cursor cursor = SQLHelper.GetAccountCameraName( db ,tmpText[2]);
	    		
	    			if(cursor!=null)
	    			{
	    				if(cursor.getCount() > 0)
	    				{
	    					cursor.moveToFirst();

		    				String tmpItemText = cursor.getString(0);
		    				
		    				if( tmpItemText != null )
		    				{
		    					strCameraName = tmpItemText;
		    				}
	    				}
	    				cursor.close();
	    			}
		        }
			     catch(Exception e)
		         {
			    	 e.printStackTrace();
			    	 ValtaBexApplication.MyLogS("mlog","myu","exception10",e);
		         }	
		        
		        // Layout fields: textView1 device id, textView2 camera name, textView3 alarm
		        // label, textView4 time. The left image marks picture-change alarms.
		        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.account_system_notification);
		        if(isMD == 1)
		        {
			        contentView.setImageViewResource(R.id.imageView1, R.drawable.account_notification_left_2);
		        }
		        else	
		        {
			        contentView.setImageViewResource(R.id.imageView1, R.drawable.account_notifcation_left_1);
		        }
		        contentView.setTextViewText(R.id.textView1, tmpText[2]);
		        contentView.setTextViewText(R.id.textView2, strCameraName);
		        contentView.setTextViewText(R.id.textView3, strFull);
		        contentView.setTextViewText(R.id.textView4, str1);
			    
		        notificationLast.contentView = contentView;
	
		        {
		        	{
		        		// Sets grey text (0xff888888) on all four fields before the same view also
		        		// becomes the expanded view.
		        		contentView.setTextColor(R.id.textView1, 0xff888888);
		        		contentView.setTextColor(R.id.textView2, 0xff888888);
		        		contentView.setTextColor(R.id.textView3, 0xff888888);
		        		contentView.setTextColor(R.id.textView4, 0xff888888);
		           
		        		SetBigView(notificationLast,contentView);
					}
		         }
		        
		        Intent intentFull = new Intent(this, NotificationActivity.class);
		        
		        intentFull.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				intentFull.putExtra("msg1" , tmpText[2] );
				intentFull.putExtra("msg2" , strCameraName );
				intentFull.putExtra("msg3" , strFull );
				intentFull.putExtra("msg4" , str1 );
				intentFull.putExtra("body" , body );
				
				ValtaBexApplication.MyLog("mlog","myu","PushMessageService2 a setAction " + body );
				// The action is set to the whole body, so intents for different alarms differ
				// under Intent.filterEquals. With the shared request code 0 and
				// FLAG_UPDATE_CURRENT, equal intents would share one PendingIntent and overwrite
				// its extras.
				intentFull.setAction(body);
				
				PendingIntent pendingIntentFull = PendingIntent.getActivity(this, 0, intentFull, PendingIntent.FLAG_UPDATE_CURRENT);
		        
		        notificationLast.fullScreenIntent = pendingIntentFull;

				ValtaBexApplication.MyLog("mlog","myu","notificationLast.fullScreenIntent " + notificationLast.fullScreenIntent);
				
				Intent notificationIntent = new Intent(this, NotificationActivity.class);

				notificationIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
				ValtaBexApplication.MyLog("mlog","myu","PushMessageService2 a setAction " + body );
		   
				// The same body-as-action rule applies to the tap intent, keeping it separate from
				// the tap intents of other alarms.
				notificationIntent .setAction(body);

				ValtaBexApplication.MyLogS("e","mqtt","x notificationIntent:" + notificationIntent + " " + this);

				PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
				
				ValtaBexApplication.MyLog("mlog","myu","x contentIntent:" + contentIntent );
		        notificationLast.contentIntent = contentIntent;
		        
				notificationLast.priority = (Notification.PRIORITY_MAX); 
			
		        {
			        Random rand = new Random();
			        rand.nextInt(999999);
				    
				    // Starts notifyDelay only if none is pending. A thread that is already running
				    // posts whatever notificationLast holds when it takes the lock.
				    if(isNotificationThread == false)
				    {
						isNotificationThread = true;
				    	Thread thread = new Thread( notifyDelay );
				    	thread.start();
				    }
		        }
	    	}
		}
	}
	else
	{	
		// Types 1 and 2: the built status notification gets a tap intent that opens
		// NotificationActivity.
		Intent notificationIntent = new Intent(this, NotificationActivity.class);

		notificationIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ValtaBexApplication.MyLogS("e","mqtt","notificationIntent:" + notificationIntent + " " + this);
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		ValtaBexApplication.MyLogS("e","mqtt","contentIntent:" + contentIntent);
		
		notification.contentIntent = contentIntent;
		
		if ("AlarmSecur".equals("RalnoRia") == false) if (notificationType == 2)
		{
			ValtaBexApplication.MyLogS("e","myu","Cancel MQTT_NOTIFICATION_UPDATE");
			// Type 2 removes notification id 2.
			nm.cancel(2);
		}
	}
}

    public MQTTConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }


    public void rebroadcastStatus() {
        String status = "";

        switch (connectionStatus) {
            case INITIAL:
                status = getText(R.string.please_wait).toString();
                break;
            case CONNECTING:
                status = getText(R.string.connecting).toString();
                break;
            case CONNECTED:
                status = getText(R.string.connected).toString();
                break;
            case NOTCONNECTED_UNKNOWNREASON:
                status = getText(R.string.not_connected_waiting_for_network_connection).toString();
                break;
            case NOTCONNECTED_USERDISCONNECT:
                status = getText(R.string.disconnected).toString();
                break;
            case NOTCONNECTED_DATADISABLED:
                status = getText(R.string.not_connected_background_data_disabled).toString();
                break;
            case NOTCONNECTED_WAITINGFORINTERNET:
                status = getText(R.string.unable_to_connect).toString();
                break;
        }

        broadcastServiceStatus(status);
    }

    /**
     * Reconnects only when the status is not CONNECTED. It redefines the client, clears the cached
     * client id so generateClientId rebuilds it, connects on a joined thread and registers the
     * receivers. When already connected, it only requests a ping about one second later.
     */
    public void connect() {
        getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt", 0);

        // Re-reads the broker host so that a changed setting is used.
        brokerHostName = SystemParameterUtil.getPushServerIP(getApplicationContext());
        ValtaBexApplication.MyLogS("mlog", "myu", "brokerHostName connect: " + brokerHostName);

        ValtaBexApplication.MyLogS("e", "mqtt", "connect");

        if (connectionStatus != MQTTConnectionStatus.CONNECTED) {

            defineConnectionToBroker(brokerHostName);

            // Makes generateClientId read the device's android_id again on the next connect.
            mqttClientId = null;

            if (isOnline()) {
                Thread tmpThread = new Thread(new Runnable() {
                    public void run() {
                        ValtaBexApplication.MyLogS("mlog", "myu", "connectToBroker 4");

                        connectRetry = 0;
                        if (connectToBroker()) {
                            subscribeToTopic(topicName);
                        }
                    }
                });
                tmpThread.start();
                try {
                    tmpThread.join();
                } catch (InterruptedException e) {
                }
            } else {
                // reach here when there is no internet
                connectionStatus = MQTTConnectionStatus.NOTCONNECTED_WAITINGFORINTERNET;

                broadcastServiceStatus(getText(R.string.waiting_for_network_connection).toString());
            }

            if (netConnReceiver == null) {
                netConnReceiver = new NetworkConnectionIntentReceiver();
                registerReceiver(netConnReceiver, new IntentFilter(
                        ConnectivityManager.CONNECTIVITY_ACTION));
            }

            ValtaBexApplication.MyLogS("mlog", "myu", "pingSender2 " + pingSender);
            if (pingSender == null) {
                pingSender = new PingSender();

                ValtaBexApplication.MyLogS("mlog", "myu", "pingSender2 " + pingSender);
            }
            IntentFilter tmpFilter = new IntentFilter("useraccount_account.org.mosquitto.android.mqtt.PING");

            ValtaBexApplication.MyLogS("mlog", "myu", "pingSender2 tmpFilter.getPriority() " + pingSender + " " + tmpFilter.getPriority());
            tmpFilter.setPriority(999);
            ValtaBexApplication.MyLogS("mlog", "myu", "pingSender2 tmpFilter.getPriority() n " + pingSender + " " + tmpFilter.getPriority());
            registerReceiver(pingSender, tmpFilter);

            if (pcsSender == null) {
                pcsSender = new PCSSender();
                registerReceiver(pcsSender, new IntentFilter(
                        "useraccount_account.org.mosquitto.android.mqtt.PCS"));
            }
        } else {
            // Already connected: a ping alarm one second ahead lets PingSender check the link.
            scheduleNextPingNow();
        }
    }

    public boolean isUserDisconnected() {
        return (connectionStatus == MQTTConnectionStatus.NOTCONNECTED_USERDISCONNECT);
    }

    public void disconnect() {
        // User-initiated disconnect. The false argument keeps other notifications, and the state
        // check stops repeated calls from disconnecting again.
        if (connectionStatus != MQTTConnectionStatus.NOTCONNECTED_USERDISCONNECT) {
            disconnectFromBroker(false);

            connectionStatus = MQTTConnectionStatus.NOTCONNECTED_USERDISCONNECT;

            broadcastServiceStatus(getText(R.string.disconnected).toString());
        }
    }

    ////////////////////////////////////////////////////////
    //                  MQTT Callbacks                   //
    ///////////////////////////////////////////////////////
    /**
     * connectionLost
     * called when the connection to the server has been lost.
     * Without a network the user is notified; otherwise a reconnect is attempted.
     */
    public void connectionLost() throws Exception {

        // acquire wake lock
        PowerManager pm = (PowerManager) getSystemService(Service.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the lost connection is handled; both
        // return paths release it.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
        wl.acquire();

        // Returns at once while the status is CONNECTING, leaving the running connect attempt to
        // finish.
        ValtaBexApplication.MyLogS("mlog", "myu", "connectionLost connectionStatus" + mqttClient + " " + connectionStatus);

        //if already trying to connectToBroker Ignore
        if (connectionStatus == MQTTConnectionStatus.CONNECTING) {
            wl.release();
            return;
        }


        // Offline: waits for the network receiver, shows the disconnected notification id 3 and
        // marks MQTT as not up.
        if (!isOnline()) {
            connectionStatus = MQTTConnectionStatus.NOTCONNECTED_WAITINGFORINTERNET;

            broadcastServiceStatus(getText(R.string.connection_lost_no_network_connection).toString());

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            final Intent notificationIntent = new Intent();
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
                    0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                final String CHANNEL_ID = "channel_2";
                String name = ValtaBexApplication.mContext.getString(R.string.my_channel_connection_status);
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                String description = name;
                mChannel.setDescription(description);
                mChannel.enableLights(false);
                mChannel.setSound(null, null);
                mChannel.enableVibration(false);
                mChannel.setBypassDnd(false);

                notificationManager.createNotificationChannel(mChannel);

                builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.disconnected)
                        .setContentTitle(getString(R.string.my_system_message_service))
                        .setContentText(getString(R.string.disconnected) + "(M)")
                        .setContentIntent(contentIntent);
                builder.setOnlyAlertOnce(true);
            } else {
                builder = new Notification.Builder(getApplicationContext())
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.disconnected)
                        .setContentTitle(getString(R.string.my_system_message_service))
                        .setContentText(getString(R.string.disconnected) + "(M)")
                        .setContentIntent(contentIntent);
            }
            Notification n = builder.build();

            n.flags |= Notification.FLAG_ONGOING_EVENT;

            //make this transient in the sense the notification is cleared
            //when the user opens the notification
            n.flags |= Notification.FLAG_AUTO_CANCEL;

            isMosquittoConnecting = 1;
            ValtaBexApplication.MyLogS("mlog", "myu", "isMosquittoConnecting = 1 a");
            try {
                nm.notify(3, n);
            } catch (Exception e) {
                ValtaBexApplication.MyLogS("mlog", "myu", "notify exception " + Log.getStackTraceString(e));
            }
        } else {
            // reach here when network is available but the connection was lost
            // for some other reason: reconnect.
            connectionStatus = MQTTConnectionStatus.NOTCONNECTED_UNKNOWNREASON;

            broadcastServiceStatus(getText(R.string.connection_lost_reconnecting).toString());

            // Resets the retry count so connectToBroker gets its full two passes.
            connectRetry = 0;

            ValtaBexApplication.MyLogS("mlog", "myu", "connectToBroker 5");
            if (connectToBroker()) {
                subscribeToTopic(topicName);
            }
        }
        wl.release();
    }

    /**
     * publishArrived
     * called when a message arrives from the server that matches any
     * subscription made by the client
     */
    public void publishArrived(String topicName, byte[] payload, int qos, boolean retained) {
        // Drops every message while the test flag is 1.
        if (isTestHuaweiPushOnly == 1)
            return;

        String msg = "";
        PowerManager.WakeLock wl = null;
        try {
            // acquire wake lock
            PowerManager pm = (PowerManager) getSystemService(Service.POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
            wl.acquire();

            // Decodes with the platform default charset, which is UTF-8 on Android.
            msg = new String(payload);

            ValtaBexApplication.MyLog("mlog", "myu", "publishArrived " + msg);

            // When GPS support is flagged, messages are logged and otherwise ignored.
            if (ValtaBexApplication.isDeviceGPSSupported == 1) {
                ValtaBexApplication.MyLog("mlog", "myu", "publishArrived skip for GPS demo" + msg);
            } else {
                // Only a payload that differs from the last one stored for the topic is broadcast
                // and shown, so the same text delivered twice is notified once.
                boolean storeRes = addReceivedMessageToStore(topicName, msg);
                if (storeRes) {
                    //Send the message to Activities
                    broadcastReceivedMessage(topicName, msg);

                    // Type 0 makes notifyUser parse the payload as an alarm body.
                    notifyUser(getText(R.string.camera_alarm_received).toString(), getText(R.string.camera_notification_service).toString(), msg, 0);
                }
            }

        } catch (Exception e) {

            ValtaBexApplication.MyLog("mlog", "myu", "Exception001 ", e);

        } finally {
            // Released in finally, and only if held, so an exception after acquire does not leave
            // the wake lock held.
            if (wl != null && wl.isHeld()) {
                wl.release();
            }
        }
    } //end of publishArrived


    private void defineConnectionToBroker(String brokerHostName) {
        String mqttConnSpec = "tcp://" + brokerHostName + "@" + brokerPortNumber;

        ValtaBexApplication.MyLogS("mlog", "mqtt", mqttConnSpec);

        try {
            // drop any previous client before defining the new connection
            if (mqttClient != null) {
                // Disconnects and terminates any previous client before replacing it. If the
                // disconnect throws, the catch below clears the client and reports invalid
                // parameters.
                mqttClient.disconnect();
                if (mqttClient != null)
                    mqttClient.terminate();
            }

            mqttClient = null;
            // usePersistence is null, so the client is created without a persistence store.
            mqttClient = MqttClient.createMqttClient(mqttConnSpec, usePersistence);
            // register this client app has being able to receive messages
            mqttClient.registerSimpleHandler(this);
        } catch (Exception e) {
            // something went wrong!
            mqttClient = null;
            // On failure the client stays null, which makes handleStart stop the service and
            // connectToBroker return false.
            connectionStatus = MQTTConnectionStatus.NOTCONNECTED_UNKNOWNREASON;

            broadcastServiceStatus(getText(R.string.invalid_connection_parameters).toString());

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            final Intent notificationIntent = new Intent();
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),
                    0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                final String CHANNEL_ID = "channel_2";
                String name = ValtaBexApplication.mContext.getString(R.string.my_channel_connection_status);
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                String description = name;
                mChannel.setDescription(description);
                mChannel.enableLights(false);
                mChannel.setSound(null, null);
                mChannel.enableVibration(false);
                mChannel.setBypassDnd(false);

                notificationManager.createNotificationChannel(mChannel);

                builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.disconnected)
                        .setContentTitle(getString(R.string.my_system_message_service))
                        .setContentText(getString(R.string.disconnected) + "(M)")
                        .setContentIntent(contentIntent);
                builder.setOnlyAlertOnce(true);
            } else {
                builder = new Notification.Builder(getApplicationContext())
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.disconnected)
                        .setContentTitle(getString(R.string.my_system_message_service))
                        .setContentText(getString(R.string.disconnected) + "(M)")
                        .setContentIntent(contentIntent);
            }
            Notification n = builder.build();

            n.flags |= Notification.FLAG_ONGOING_EVENT;

            //make this transient in the sense the notification is cleared
            //when the user opens the notification
            n.flags |= Notification.FLAG_AUTO_CANCEL;

            // Marks MQTT as not up, so the other connection alone cannot cancel id 3.
            isMosquittoConnecting = 1;
            ValtaBexApplication.MyLogS("mlog", "myu", "isMosquittoConnecting = 1 b");

            try {
                nm.notify(3, n);
            } catch (Exception e1) {
                ValtaBexApplication.MyLogS("mlog", "myu", "notify exception " + Log.getStackTraceString(e1));
            }
        }
    }

	/**
	 * Each pass posts the disconnected notification id 3. It returns true at once if the client is
	 * already connected, and otherwise connects with the cached client id, cleanStart and a 30 s
	 * keep-alive; a null client returns false. On any exception the broker address is refreshed
	 * and the loop retries. With connectRetry starting at 0, there are at most two connect
	 * attempts before it returns false.
	 */
	private boolean connectToBroker() {
		// retry with a refreshed broker address until connectRetry reaches 2
		while (true) {
			try {

				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				Intent notificationIntent = new Intent();
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				Notification myNot;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// 初始化通知管理器
					NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					String CHANNEL_ID = "channel_2";
					String CHANNEL_NAME = ValtaBexApplication.mContext.getString(R.string.my_channel_connection_status);
					int importance = NotificationManager.IMPORTANCE_LOW;
					NotificationChannel mChannel = new NotificationChannel(
							CHANNEL_ID, CHANNEL_NAME, importance);
					// 配置通知渠道的属性
					mChannel.setDescription(CHANNEL_NAME);
					// 设置通知出现时的闪灯（如果 android 设备支持的话）
					mChannel.enableLights(false);
					mChannel.setSound(null, null);
					// 设置通知出现时的震动（如果 android 设备支持的话）
					mChannel.enableVibration(false);
					mChannel.setBypassDnd(false);
					// 最后在notificationmanager中创建该通知渠道
					notificationManager.createNotificationChannel(mChannel);
					Notification.Builder builder1 = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
							.setWhen(System.currentTimeMillis())
							.setSmallIcon(R.drawable.disconnected)
							.setContentTitle(getString(R.string.my_system_message_service))
							.setContentText(getString(R.string.disconnected) + "(M)")
							.setContentIntent(contentIntent);
					builder1.setOnlyAlertOnce(true);

					myNot = builder1.build();
				} else {
					Notification.Builder builder = new Notification.Builder(getApplicationContext())
							.setWhen(System.currentTimeMillis())
							.setSmallIcon(R.drawable.disconnected)
							.setContentTitle(getString(R.string.my_system_message_service))
							.setContentText(getString(R.string.disconnected) + "(M)")
							.setContentIntent(contentIntent);
					myNot = builder.build();
				}
				myNot.flags |= Notification.FLAG_ONGOING_EVENT;
				myNot.flags |= Notification.FLAG_AUTO_CANCEL;

				isMosquittoConnecting = 1;
				ValtaBexApplication.MyLogS("mlog", "myu", "isMosquittoConnecting = 1 c");

				try {
					nm.notify(3, myNot);
				} catch (Exception ee) {
					ValtaBexApplication.MyLogS("mlog", "myu", "notify exception " + Log.getStackTraceString(ee));
				}

				ValtaBexApplication.MyLogS("mlog", "mqtt", "connect 1 connectRetry " + connectRetry);
				if (mqttClient != null) {
					ValtaBexApplication.MyLogS("mlog", "mqtt", "connect 2" + mqttClient);

					// Already connected: MQTT counts as up, id 3 is cleared if the access-node
					// link is also up, and no new connect is made.
					if (mqttClient.isConnected()) {
						ValtaBexApplication.MyLogS("mlog", "mqtt", "connect 2 connected");

						//如果已经连接，不继续连接
						isMosquittoConnecting = 0;
						ValtaBexApplication.MyLogS("mlog", "myu", "try nm.cancel 3 f " + isSystemPushConnecting + " " + isMosquittoConnecting);
						if (isSystemPushConnecting == 0 && isMosquittoConnecting == 0) {
							nm.cancel(3);
						}
						return true;
					}
					// now we will connect to the broker
					connectionStatus = MQTTConnectionStatus.CONNECTING;
					// The keep-alive is 30 s, separate from the 15 s PING alarm interval.
					mqttClient.connect(generateClientId(), cleanStart, (short) 30);
					ValtaBexApplication.MyLogS("mlog", "mqtt", "connect 3");

					// we are connected, broadcast the status
					broadcastServiceStatus(getText(R.string.connected).toString());
					ValtaBexApplication.MyLogS("mlog", "mqtt", "connect 4");

					// update our own internal status
					connectionStatus = MQTTConnectionStatus.CONNECTED;

					ValtaBexApplication.MyLogS("mlog", "mqtt", "connect 5");

					// A successful connect resets the retry count.
					connectRetry = 0;
					return true;
				}
				return false;

			} catch (Exception e) {

				ValtaBexApplication.MyLogS("mlog", "mqtt", "connect err exception " + Log.getStackTraceString(e));

				boolean isGetServerList = false;
				if ("RalnoRia".equals("AlarmSecur") || "RalnoRia".equals("CloudAlarmCam")) {
					ValtaBexApplication.MyLogS("e", "myu", "UpdateServiceConfigure iMqttServer:" + iMqttServer);
					// The first failure in this branch asks the update service for a fresh
					// configuration and starts the server index at 0.
					if (iMqttServer == -1) {
						ValtaBexApplication.MyLogS("e", "myu", "UpdateServiceConfigure");
						ServerListUpdator.UpdateServiceConfigure(SystemParameterUtil.getNameServerAddress(getApplicationContext()), "fnc");
						iMqttServer = 0;
					}

					List<String> tmplist1 = new LinkedList<>();
					List<String> tmplist2 = new LinkedList<>();
					List<String> tmplist3 = new LinkedList<>();
					List<String> tmplist4 = new LinkedList<>();
					List<String> tmplist5 = new LinkedList<>();

					int retStatusUpdate = ServerListUpdator.GetStatusUpdateServerList();
					ValtaBexApplication.MyLogS("e", "myu", "retStatusUpdate " + retStatusUpdate);
					// The lists are filled only when the update status is not -1. Otherwise they
					// stay empty, and the index check below resets iMqttServer.
					if (retStatusUpdate != -1) {
						ServerListUpdator.GetServerList(1L, tmplist1, tmplist2, tmplist3, tmplist4, tmplist5);
					}

					// Each non-empty list saves its first entry as the matching server address:
					// update, main, alarm, push and cloud.
					if (tmplist1 != null) {
						for (int tmpI = 0; tmpI < tmplist1.size(); tmpI++) {
							ValtaBexApplication.MyLogS("e", "myu", "tmplist1 " + tmpI + ": " + tmplist1.get(tmpI));
							SystemParameterUtil.setUpdateServerIP(getApplicationContext(), tmplist1.get(0));
						}
					}

					if (tmplist2 != null) {
						for (int tmpI = 0; tmpI < tmplist2.size(); tmpI++) {
							ValtaBexApplication.MyLogS("e", "myu", "tmplist2 " + tmpI + ": " + tmplist2.get(tmpI));
							SystemParameterUtil.setServerIP(getApplicationContext(), tmplist2.get(0));
						}
					}

					if (tmplist3 != null) {
						for (int tmpI = 0; tmpI < tmplist3.size(); tmpI++) {
							ValtaBexApplication.MyLogS("e", "myu", "tmplist3 " + tmpI + ": " + tmplist3.get(tmpI));
							SystemParameterUtil.setAlarmServerIP(getApplicationContext(), tmplist3.get(0));
						}
					}

					if (tmplist4 != null) {
						for (int tmpI = 0; tmpI < tmplist4.size(); tmpI++) {
							ValtaBexApplication.MyLogS("e", "myu", "tmplist4 " + tmpI + ": " + tmplist4.get(tmpI));
							SystemParameterUtil.setPushServerIP(getApplicationContext(), tmplist4.get(0));
						}

					}

					if (tmplist5 != null) {
						for (int tmpI = 0; tmpI < tmplist5.size(); tmpI++) {
							ValtaBexApplication.MyLogS("e", "myu", "tmplist5 " + tmpI + ": " + tmplist5.get(tmpI));
							SystemParameterUtil.setCloudServerIP(getApplicationContext(), tmplist5.get(0));
						}
					}

					int tmpIndex = -1;
					ValtaBexApplication.MyLogS("e", "myu", "iMqttServer:" + iMqttServer);
					// Moves through the push list one entry per failure. With two entries,
					// failures use index 0 and then 1; the third finds the index past the end and
					// resets it to -1, so the configuration is fetched again.
					if (iMqttServer < tmplist4.size()) {
						tmpIndex = iMqttServer;
						iMqttServer++;
						isGetServerList = true;
					} else {
						//从第一个服务器循环
						iMqttServer = -1;
					}
					ValtaBexApplication.MyLogS("e", "myu", "tmpI" + tmpIndex);
					if (isGetServerList && tmpIndex != -1) {
						SystemParameterUtil.setPushServerIP(getApplicationContext(), tmplist4.get(tmpIndex));
						brokerHostName = tmplist4.get(tmpIndex);
						defineConnectionToBroker(SystemParameterUtil.getPushServerIP(getApplicationContext()));
						// Retries with the new address; the second failed pass returns false.
						connectRetry++;

						if (connectRetry >= 2) {
							return false;
						}

						// 如果当前地址连不上，尝试更换其他地址
						continue;
					}

				} else {
					UserClientServerCollection set = new UserClientServerCollection();
					// Asks the name server for the server collection. On success, its alarm push
					// master URL becomes both the push server and the broker host, and the loop
					// retries with a new client.
					int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(getApplicationContext()), set);

					ValtaBexApplication.MyLogS("mlog", "myu", "X GetServerCollection " + SystemParameterUtil.getNameServerAddress(getApplicationContext()) + " " + retTmp);
					if (retTmp == 0) {
						SystemParameterUtil.setPushServerIP(getApplicationContext(), set.getmAlarmPushServer().getmMasterServerUrl());
						SystemParameterUtil.setPushServerIP(getApplicationContext(), set.getmAlarmPushServer().getmMasterServerUrl());

						brokerHostName = set.getmAlarmPushServer().getmMasterServerUrl();
						defineConnectionToBroker(SystemParameterUtil.getPushServerIP(getApplicationContext()));
						connectRetry++;

						if (connectRetry >= 2) {
							return false;
						}

						// 如果当前地址连不上，尝试更换其他地址
						continue;
					} else {
						isOnline();
					}

				}

				// When no new address was found, the same client is retried until connectRetry
				// reaches 2.
				if (!isGetServerList) {
					connectRetry++;

					if (connectRetry >= 2) {
						return false;
					}

					continue;
				}

				return true;
			}
		}
	}

	/**
	 * Subscribes to the topic with QoS 2 when connected. Any failure sends the unable-to-subscribe
	 * status and posts the disconnected notification id 3; success makes notifyUser build the
	 * connected status (type 2).
	 */
	private void subscribeToTopic(String topicName) {
		ValtaBexApplication.MyLogS("mlog", "mqtt", "subscribeToTopic:" + topicName);

		boolean subscribed = false;

		if (isAlreadyConnected() == false) {
			// quick sanity check - don't try and subscribe if we
			// don't have
			// a connection

			ValtaBexApplication.MyLogS("mlog", "mqtt", "Unable to subscribe as we are not connected");
			// Recorded so that the network receiver stops reconnecting until isConnect is no
			// longer "1".
			isSubscribeError = true;
		} else {
			try {
				String[] topics = { topicName };
				int retSubscribe = mqttClient.subscribe(topics, qualitiesOfService);
				ValtaBexApplication.MyLogS("mlog", "mqtt", "subscribe return " + retSubscribe);

				subscribed = true;
			} catch (MqttNotConnectedException e) {
				ValtaBexApplication.MyLogS("mlog", "mqtt", "subscribe failed - MQTT not connected", e);

			} catch (IllegalArgumentException e) {
				ValtaBexApplication.MyLogS("mlog", "mqtt", "subscribe failed - illegal argument", e);

			} catch (MqttException e) {
				ValtaBexApplication.MyLogS("mlog", "mqtt", "subscribe failed - MQTT exception", e);

			} catch (Exception e) {
				ValtaBexApplication.MyLogS("mlog", "mqtt", "subscribe - MQTT exception", e);

			}
		}

		if (!subscribed) {
			// unable to establish a subscription
			broadcastServiceStatus(getText(R.string.unable_to_subscribe).toString());

			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notificationIntent = new Intent();
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Notification myNot;
			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// 初始化通知管理器
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				String CHANNEL_ID = "channel_2";
				String CHANNEL_NAME = ValtaBexApplication.mContext.getString(R.string.my_channel_connection_status);
				// Every caller runs connectToBroker first, which creates channel_2 with low
				// importance. An existing channel keeps its importance, so this value does not
				// raise it.
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
				// 配置通知渠道的属性
				mChannel.setDescription(CHANNEL_NAME);
				// 设置通知出现时的闪灯（如果 android 设备支持的话）
				mChannel.enableLights(false);
				mChannel.setSound(null, null);
				// 设置通知出现时的震动（如果 android 设备支持的话）
				mChannel.enableVibration(false);
				mChannel.setBypassDnd(false);
				// 最后在notificationmanager中创建该通知渠道
				notificationManager.createNotificationChannel(mChannel);
				Notification.Builder builder1 = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
						.setWhen(System.currentTimeMillis())
						.setSmallIcon(R.drawable.disconnected)
						.setContentTitle(getString(R.string.my_system_message_service))
						.setContentText(getString(R.string.disconnected) + "(M)")
						.setContentIntent(contentIntent);
				builder1.setOnlyAlertOnce(true);
				myNot = builder1.build();
			} else {
				Notification.Builder builder = new Notification.Builder(getApplicationContext())
						.setWhen(System.currentTimeMillis())
						.setSmallIcon(R.drawable.disconnected)
						.setContentTitle(getString(R.string.my_system_message_service))
						.setContentText(getString(R.string.disconnected) + "(M)")
						.setContentIntent(contentIntent);
				myNot = builder.build();
			}
			myNot.flags |= Notification.FLAG_ONGOING_EVENT;
			myNot.flags |= Notification.FLAG_AUTO_CANCEL;

			isMosquittoConnecting = 1;
			ValtaBexApplication.MyLogS("mlog", "myu", "isMosquittoConnecting = 1 d");
			try {
				nm.notify(3, myNot);
			} catch (Exception ee) {
				ValtaBexApplication.MyLogS("mlog", "myu", "notify exception " + Log.getStackTraceString(ee));
			}

		} else {
			notifyUser(getText(R.string.camera_notification_service).toString(), getText(R.string.camera_notification_service).toString(), getText(R.string.connected)
					.toString(), 2);

		}
	}

	/**
	 * Does its work on its own thread and waits for that thread, so socket work stays off the
	 * caller's thread (the main thread when called from onDestroy and the receivers) while the
	 * call still finishes before it returns.
	 */
	private void disconnectFromBroker(final boolean isCancelAll) {

		Thread tmpThread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// unregister receivers
					if (netConnReceiver != null) {
						// All receivers are unregistered in one try block. If one unregister
						// throws, the ones after it stay registered and their fields keep their
						// values.
						unregisterReceiver(netConnReceiver);
						netConnReceiver = null;
					}

					ValtaBexApplication.MyLogS("mlog", "myu", "pingSender3 " + pingSender);

					if (pingSender != null) {
						unregisterReceiver(pingSender);
						pingSender = null;
						ValtaBexApplication.MyLogS("mlog", "myu", "pingSender3 " + pingSender);
					}

					ValtaBexApplication.MyLogS("mlog", "myu", "nioSender3 " + nioSender);
					if (nioSender != null) {
						unregisterReceiver(nioSender);
						nioSender = null;
						ValtaBexApplication.MyLogS("mlog", "myu", "nioSender3 " + nioSender);

					}

					if (pcsSender != null) {
						unregisterReceiver(pcsSender);
						pcsSender = null;
					}

				} catch (Exception eee) {
					ValtaBexApplication.MyLogS("mlog", "mqtt", "unregister failed", eee);

				}

				try {

					if (mqttClient != null) {
						mqttClient.disconnect();
					}

				} catch (MqttPersistenceException e) {
					ValtaBexApplication.MyLogS("mlog", "mqtt", "disconnect failed - persistence exception", e);

				} finally {
					// The client is cleared in finally, so mqttClient is null after this even when
					// the disconnect failed.
					mqttClient = null;
				}

				if (isCancelAll) {
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// cancelAll removes every notification of this app, alarms included.
					nm.cancelAll();
				}

			}
		});

		tmpThread.start();
		try {
			tmpThread.join();
		} catch (InterruptedException ee) {

		}

	}

	private boolean isAlreadyConnected() {
		// Counts as connected only when there is a client and it reports isConnected.
		if (mqttClient != null) {
			if (mqttClient.isConnected()) {
				return true;
			}
		}
		return false;
	}

	private void scheduleNextNio() {
		ValtaBexApplication.MyLogS("mlog", "myu", "scheduleNextNio: " + nioSender);
	}

	private void scheduleNextPing() {
		ValtaBexApplication.MyLogS("mlog", "myu", "scheduleNextPingX: " + pingSender + " " + isOnline());

		// Request code 0, the PING action and FLAG_UPDATE_CURRENT produce an equal PendingIntent
		// on every call, so the new alarm replaces the pending one and only one PING alarm exists
		// at a time.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("useraccount_account.org.mosquitto.android.mqtt.PING"), PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar wakeUpTime = Calendar.getInstance();
		// Sets the alarm keepAliveSeconds ahead on the wall clock: with the default of 15, an
		// alarm set at time t fires at t + 15 s.
		wakeUpTime.add(Calendar.SECOND, keepAliveSeconds);

		AlarmManager aMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device. API 23 and later use the Doze-exempt exact call, API 19 and
		// later use setExact, and older versions use set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			aMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), pendingIntent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			aMgr.setExact(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), pendingIntent);
		} else {
			aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), pendingIntent);
		}

	}

	public void scheduleNextPingNow() {
		ValtaBexApplication.MyLogS("mlog", "myu", "scheduleNextPingNow");

		// Uses the same PendingIntent as scheduleNextPing, so this replaces the pending ping alarm
		// with one about a second away.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("useraccount_account.org.mosquitto.android.mqtt.PING"), PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar wakeUpTime = Calendar.getInstance();
		wakeUpTime.add(Calendar.SECOND, 1);

		AlarmManager aMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			aMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), pendingIntent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			aMgr.setExact(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), pendingIntent);
		} else {
			aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), pendingIntent);
		}

	}

	private void scheduleNextPCS(int time)
	{
		ValtaBexApplication.MyLogS("mlog", "myu", "scheduleNextPCS " + time );
		Intent intent = new Intent("useraccount_account.org.mosquitto.android.mqtt.PCS");
		// Request code 0 and FLAG_UPDATE_CURRENT make each call replace the previous PCS alarm.
		// The time is in seconds, so scheduleNextPCS(1) fires about one second later.
		PendingIntent pendingIntent =
		PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar wakeUpTime = Calendar.getInstance();
		wakeUpTime.add(Calendar.SECOND, time);
		AlarmManager aMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		
		// API 23 and above use the Doze-exempt exact alarm; all lower versions reach plain set.
		if (android.os.Build.VERSION.SDK_INT >= 23)
		{
			aMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(),
					pendingIntent);
		} else if (android.os.Build.VERSION.SDK_INT >= 23)
		{
			aMgr.setExact(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(),
					pendingIntent);
		} else
		{
			aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(),
					pendingIntent);
		}
	}
	
	// Checks whether there is an active, available and connected network
	private boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null)
		{
			NetworkInfo tmpNetworkInfo = cm.getActiveNetworkInfo();
			ValtaBexApplication.MyLogS("mlog", "myu", "cm.getActiveNetworkInfo() " + tmpNetworkInfo);
			if(tmpNetworkInfo != null){
				ValtaBexApplication.MyLogS("mlog", "myu", "cm.getActiveNetworkInfo().isAvailable()" + tmpNetworkInfo.isAvailable());
				ValtaBexApplication.MyLogS("mlog", "myu", "cm.getActiveNetworkInfo().isConnected()" + tmpNetworkInfo.isConnected());
			}
			// Counts as offline when there is no active network (for example in airplane mode) or
			// the network is not available or not connected.
			if(tmpNetworkInfo == null || !tmpNetworkInfo.isAvailable() || !tmpNetworkInfo.isConnected()) {return false;}
			return true;
		}
		return false;
	}
	
	
	private boolean addReceivedMessageToStore(String key, String value) {
		String previousValue;
		// An empty value deletes the topic's entry. The result is true when nothing was stored or
		// the stored text differs: storing "A" twice returns true and then false, and an empty
		// value after "A" returns true.
		if (value.length() == 0) {
			previousValue = dataCache.remove(key);
		}
		else {
			previousValue = dataCache.put(key, value);
		}
		
		return ((previousValue == null) || (!previousValue.equals(value)));
	}
	
	// Re-sends every cached message to the listeners
	public void rebroadcastReceivedMessages() {
		// Hashtable enumeration has no defined order, so topics may be resent in any order.
		Enumeration<String> e = dataCache.keys();
		while (e.hasMoreElements()) {
			String nextKey = e.nextElement();
			String nextValue = dataCache.get(nextKey);
			
			broadcastReceivedMessage(nextKey, nextValue);
		}
	}
	
	// Builds the client id from the device id, limited to 22 characters
	private String generateClientId() {
		if (mqttClientId == null) {
			String s = "" + new Date().getTime();
			// The device's android_id setting, read by its key through Settings.System.
			String android_id = android.provider.Settings.System.getString(getContentResolver(), "android_id");
			mqttClientId = "thinkure_" + android_id;
			
			// The prefix takes nine characters, leaving 13 for the id: a 16-character id gives 25
			// characters, which are cut to the first 22.
			if (mqttClientId.length() > 22) {
				mqttClientId = mqttClientId.substring(0, 22);
			}
		}
		ValtaBexApplication.MyLogS("mlog", "myu", "mqttClientId " + mqttClientId);
		return mqttClientId;
	}

	// Broadcast receiver to determine if the network has changed
	private class NetworkConnectionIntentReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(final Context ctx, final Intent intent)
		{
			// Each connectivity broadcast starts two threads, each holding a wake lock. One posts
			// a reconnect (what 0, arg1 9999) to the access-node handler after 500 ms, and the
			// other reconnects MQTT; both act only when isOnline reports a connected network.
			ValtaBexApplication.MyLogS("mlog","myu", "NetworkConnectionIntentReceiver onReceive start");
			if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
			{
				
				
				ValtaBexApplication.MyLogS("mlog", "myu", "netWork has lost");
				ValtaBexApplication.MyLogS("m", "myu", "netWork has lost");
			}
			
			// The network info extra is read without checks and logged; it describes the network
			// this broadcast is about.
			NetworkInfo tmpInfo = (NetworkInfo)intent.getExtras().get( ConnectivityManager.EXTRA_NETWORK_INFO );
			ValtaBexApplication.MyLogS("mlog", "myu",tmpInfo.toString() + " {isConnected = "+tmpInfo.isConnected()+"}" );
			
			Thread tmpThread2 = new Thread(new Runnable()
			{
				public void run()
				{
					PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
					PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
					wl.acquire();
					
					
					if (isOnline() ) 
					{
						Message m=new Message();
						m.what=0; 
						m.arg1=9999;  
						if(mEventSink!=null)
							mEventSink.sendMessageDelayed(m, 500);
						ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "my connect failed.");
						
					}
					
					wl.release();
						
				}
			});
			tmpThread2.start(); 
		
			//try to connect

			Thread tmpThread = new Thread(new Runnable()
			{
				public void run()
				{
					PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
					PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
					wl.acquire();
					

					// we protect against the phone switching off
					if (isOnline() ) 
					{
						// MQTT reconnects only when isConnect is "1" and no subscribe error was
						// recorded.
						if(isConnect.compareTo("1")==0)
						{
							if(!isSubscribeError){
								
							
								{
									ValtaBexApplication.MyLogS("mlog", "myu", "connectToBroker 1");
									
									if(connectToBroker()) {
										subscribeToTopic(topicName);
									}
								} 
							}
						}
						else
							isSubscribeError=false;
					}
					
					wl.release();
				}
			});
			
			ValtaBexApplication.MyLogS("mlog", "myu", "NetworkConnectionIntentReceiver thread start");
			tmpThread.start(); 
			ValtaBexApplication.MyLogS("mlog", "myu", "NetworkConnectionIntentReceiver onReceive end");
		}
	}

	// Broadcast receiver to determine if BackgroundData has been enabled/disabled
	private class BackgroundDataChangeIntentReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context ctx, Intent intent)
		{
			// Runs on the main thread under a partial wake lock. Enabling background data
			// redefines the client and runs handleStart again; disabling it records the state and
			// disconnects, cancelling every notification.
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
			wl.acquire();
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm.getBackgroundDataSetting())
			{
				// if background data is enabled we should try and connect to the broker if we arent already

				defineConnectionToBroker(brokerHostName);		
				// and register a notification broadcast receiver
				handleStart();
			}

			else
			{
				// the user has disabled background data, so we reflect this and stop MQTT

				connectionStatus = MQTTConnectionStatus.NOTCONNECTED_DATADISABLED;
				broadcastServiceStatus(getText(R.string.not_connected_background_data_disabled).toString());

				// we dont unregister the BackgroundDataChangeIntentReceiver in-case the user enables bg data
				// again

				disconnectFromBroker(true);
			}
			wl.release();
		}
	}

	/**
	 * Runs on the handler thread and serialises access-node work: what 1 connect, 0 reconnect, 2
	 * push message, 3 set app channel. Each message runs under a partial wake lock and a Wi-Fi
	 * lock that are released after the switch, and nothing runs once mClient is null.
	 */
	public class _EventHandler extends Handler {

		public _EventHandler(Looper looper) {
		super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLogS("mlog", "myu", "PushMessageService handleMessage: "+this + " " + msg.what+" "+mClient );
			// Returns before acquiring any lock, so there is nothing to release.
			if (mClient == null)
				return;

			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NioEngine");
			wl.acquire();
			WifiManager manager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
			WifiManager.WifiLock wifiLock = manager.createWifiLock("NioEngine");
			try{
				// A Wi-Fi lock failure is only logged; the message is still handled.
				wifiLock.acquire();
			}catch (Exception e){
				ValtaBexApplication.MyLogS("mlog", "myu", "PushMessageService handleMessage exc"+ Log.getStackTraceString(e));
			}


			switch (msg.what) {
				case 1: { // connect
					ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "do connect to " + mServerUrl[mServerIndex]);
					try {
						// A non-zero StartClient result switches to the other server and retries
						// after 5 s when online or 60 s when offline. A zero result leaves the
						// rest to OnConnectionFinish and OnLoginFinish.
						if( mClient.StartClient()!=0) {
							_onConnectFailed();

							Message m = new Message();
							m.what = 1;
							// Removing pending connects first keeps a single retry in the queue.
							mEventSink.removeMessages(1);
							ValtaBexApplication.MyLogS("mlog", "myu", "ValtaBexApplication.isOnline() " +ValtaBexApplication.isOnline() );
							if(ValtaBexApplication.isOnline()){
								mEventSink.sendMessageDelayed(m, 5 * 1000L);
							}else{
								mEventSink.sendMessageDelayed(m, 60 * 1000L);
							}
						}


					}
					catch(Exception e){
						ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "_DO_CONNECT exception "+ Log.getStackTraceString(e));
					}

				}
				break;

				// Posted by the callbacks on connection, login, communication or app-channel
				// errors, and by the network receiver. It closes the client, switches servers and
				// connects again after 1 s.
				case 0:{ // reconnect

					try{
						if(mClient != null){
							mClient.CloseClient();
							_onConnectFailed();



							Message m = new Message();
							m.what = 1;
							mEventSink.removeMessages(1);
							mEventSink.sendMessageDelayed(m, 1 * 1000);

							ValtaBexApplication.MyLogS("mlog", "PushMessageService2","try to reconnect. "+msg.arg1);
						}else{
							return;
						}
					}catch (Exception e){
						ValtaBexApplication.MyLogS("mlog", "myu", "exception4"+Log.getStackTraceString(e));
					}
				}
				break;

				case 2:{ // push message

					ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "push:"+(String)msg.obj);

					NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					Notification notification;
					// On API 26 and later the channel depends on the sound setting (channel_3,
					// channel_4 or channel_6). A channel's sound is fixed once it is created, so
					// each sound gets its own high-importance channel that bypasses
					// do-not-disturb.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						NotificationManager notificationManager = (NotificationManager) ValtaBexApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
						String MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/2131492865";
						String Channel = "channel_3";
						if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 0){
							Channel = "channel_3";
							MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/2131492866";
						}
						else if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 1){
							Channel = "channel_4";
							MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/2131492864";
						}
						else if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 2){
							Channel = "channel_6";
							MyAlarmFile = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
						}

						CharSequence name = ValtaBexApplication.mContext.getString(R.string.my_channel_message_push);
						String description = ValtaBexApplication.mContext.getString(R.string.my_channel_message_push);
						int importance = NotificationManager.IMPORTANCE_HIGH;
						NotificationChannel mChannel = new NotificationChannel(Channel, name, importance);
						// Configure the notification channel.
						mChannel.setDescription(description);
						mChannel.setSound(Uri.parse(MyAlarmFile), new AudioAttributes.Builder()
								.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
								.setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
								.setUsage(10)
								.build());

						mChannel.enableLights(true);
						mChannel.setLightColor(Color.BLUE);
						mChannel.enableVibration(true);
						mChannel.setBypassDnd(true);
						notificationManager.createNotificationChannel(mChannel);


						Notification notificationC = new Notification.Builder(ValtaBexApplication.mContext,Channel)
								.setWhen(System.currentTimeMillis())
								.setSmallIcon(R.drawable.icon72)
								.build();
						notification = notificationC;
					} else {
						Notification notificationC = new Notification(R.drawable.icon72, "", System.currentTimeMillis());
						notification = notificationC;
					}

					// Toggles the default-sound bit, which notifyDelay_sjkd toggles back before
					// posting.
					notification.defaults ^= Notification.DEFAULT_SOUND;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					notification.ledARGB = 0xffff00ff;
					Intent notificationIntent = new Intent(PushMessageService2.this, NotificationActivity.class);
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					notificationIntent.putExtra("NewSystemMessage", "1");
					ValtaBexApplication.MyLogS("e", "PushMessageService2","notificationIntent:"+notificationIntent + " "+this);
					PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					ValtaBexApplication.MyLogS("mlog","mqtt","xxx contentIntent:"+contentIntent);
					notification.contentIntent = contentIntent;
					notification.priority = Notification.PRIORITY_MAX;

					String myMessage = "";
					String myMessageTop = "";
					String myMessageBottom = "";
					Long tmpTimestamp = Long.valueOf(0);
					String Language = getLocalLanguage();
					int iconDraw = R.drawable.account_notification_left_3;
					int isShow = 0;
					int isFull = 0;
					Long timestampAlarm = Long.valueOf(0);
					Long timestampNow = Long.valueOf(0);
					try {

						ValtaBexApplication.MyLogS("mlog","PushMessageService2","(String)msg.obj) " + (String)msg.obj );
						// The payload is JSON with "msg" (itself a JSON string), "app_id" and
						// "timestamp" in seconds. A missing key throws JSONException, which is
						// caught at the end of this case, and nothing is shown.
						JSONObject jsonObject = new JSONObject((String)msg.obj);
						String m = jsonObject.getString("msg");
						ValtaBexApplication.MyLogS("mlog","PushMessageService2","msg" + msg);
						String app = jsonObject.getString("app_id");
						ValtaBexApplication.MyLogS("e","PushMessageService2","app" + app);
						timestampAlarm = Long.valueOf(jsonObject.getLong("timestamp")) * 1000L;
						timestampNow = Calendar.getInstance().getTime().getTime();
						ValtaBexApplication.MyLogS("mlog","mqtt","timestamp alarm and now system : "+timestampAlarm+" "+timestampNow);
						int isSkip = 0;
						// A message more than 5 min old skips the badge and all parsing below. The
						// notification is still built with empty texts, and it is shown only if
						// isFilterAlarm is 0.
						if(timestampNow > (timestampAlarm + 5 * 60 *1000)){
							isSkip = 1;
							ValtaBexApplication.MyLogS("mlog","mqtt","timestamp alarm system skip alarm > 300s");
						}


						if(isSkip == 0) {
							int tmpCount = 1 + SystemParameterUtil.getBadgeCount(getApplicationContext());
							boolean addCount = false;
							try {
								addCount = ShortcutBadger.applyCount(PushMessageService2.this, tmpCount);
							} catch (Exception e) {
							}

							SystemParameterUtil.SetBadgeCount(getApplicationContext(), tmpCount);
							ValtaBexApplication.MyLog("mlog", "myu", "PushMessage Badge addCount " + addCount);
						}


						long msgID = -1;
						int isNotificationActivityAction = 0;
						String notificationActivityAction = "";
						if(isSkip == 0){
							// "_msg_code" selects the kind of message and "_msg" holds another
							// JSON string with its details. Any exception inside is swallowed, and
							// the notification is built from whatever texts were set up to that
							// point.
							JSONObject j = new JSONObject(m);
							try{
								// doorbell call notification
								{
									String stringShow = "";
									int isShowNew = 0;
									int msgCode = j.getInt("_msg_code");
									ValtaBexApplication.MyLog("mlog","myu","PushMessageService2 msgCode " + msgCode );
									int ringEventID = -1;
									String stringMsg = j.getString("_msg");
									ValtaBexApplication.MyLog("mlog","myu","PushMessageService2 stringMsg " + stringMsg );
									int isTimeSkip = 0;
									int isRingDisable = 0;
									JSONObject jsonMsg = new JSONObject(stringMsg);
									if (jsonMsg != null)
									{
										ValtaBexApplication.MyLog("mlog","myu","PushMessageService2 msgCode " + msgCode );
										String stringEventContect = jsonMsg.getString("event_content");
										ValtaBexApplication.MyLog("mlog","myu","PushMessageService2 stringEventContect " + stringEventContect );
										JSONObject jsonEventContent = new JSONObject(stringEventContect);
										if (jsonEventContent != null)
										{
											long dataEventTime = jsonMsg.getLong("event_time");
											long currentTime = Calendar.getInstance().getTimeInMillis();
											ValtaBexApplication.MyLog("mlog","myu","PushMessageService2 onPushMsg time " + dataEventTime+ " "+currentTime);
											// Call events older than 30 s are ignored, and so are
											// their call notifications.
											if (currentTime - dataEventTime > 30000)
											{
												isTimeSkip = 1;
												ValtaBexApplication.MyLog("mlog","myu","PushMessageService2 onPushMsg time isTimeSkip " + dataEventTime+ " "+currentTime);
											}
											if (isTimeSkip == 0) {
												if (!jsonEventContent.isNull("ring_event_id"))
													ringEventID = jsonEventContent.getInt("ring_event_id");
												if (!jsonEventContent.isNull("event_sn")) {
													int eventSN = jsonEventContent.getInt("event_sn");

													// Duplicates are found by appending the event time
													// and code to a stored string and testing whether it
													// already contains them: time 1000 with code 513
													// adds "1000513", and a second such event finds it
													// and is not shown.
													String msgCompare = "" + dataEventTime + msgCode;
													ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 HuaweiPushReceiver onPushMsg msgCompare:" + msgCompare);
													String msgAll = SystemParameterUtil.getMsgReceived(ValtaBexApplication.mContext);
													ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 HuaweiPushReceiver onPushMsg msgAll:" + msgAll);
													if (!msgAll.contains(msgCompare)) {
														msgAll += msgCompare;
														SystemParameterUtil.setMsgReceived(ValtaBexApplication.mContext, msgAll);
														isShowNew = 1;
													}

													if (isShowNew == 1) {
														String textRingDisable = SystemParameterUtil.getRingDisable(ValtaBexApplication.mContext);
														ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 HuaweiPushReceiver onPushMsg textRingDisable" + textRingDisable);
														// The ring-disable setting is read as 10-character
														// device ids, and any id found in the message text
														// suppresses the call. A length that is not a
														// multiple of 10 makes substring throw, which ends
														// the parsing through the catch.
														for (int i = 0; i < textRingDisable.length(); i += 10) {
															String tmpDev = textRingDisable.substring(i, i + 10);
															ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 HuaweiPushReceiver onPushMsg tmpDev" + tmpDev);
															if (stringMsg.contains(tmpDev)) {
																isShowNew = 0;
																isRingDisable = 1;
															}
														}
													}

													if (isShowNew == 1) {
														// A RING event plays the ring and starts a watcher
														// that polls every 500 ms. The watcher stops the
														// ring and clears the stored call action when the
														// stored ring context changes, or after 120 polls
														// (about 60 s).
														if (stringMsg.contains("RING")) {
															stringShow = ValtaBexApplication.mContext.getString(R.string.my_doorbell_call);
															String ringContext = AccountCallNotification.playRing(ValtaBexApplication.mContext);
															ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 HuaweiPushReceiver onPushMsg ringContext: " + ringContext);
															if (ringContext.length() > 0) {
																final String ringContextTmp2 = ringContext;
																new Thread(new Runnable() {
																	@Override
																	public void run() {
																		int count60Seconds = 30 * 4;
																		while (true) {
																			count60Seconds--;
																			try {
																				Thread.sleep(500);
																				String ringContextTmp = SystemParameterUtil.getRingContext(ValtaBexApplication.mContext);
																				ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 HuaweiPushReceiver onPushMsg ringContextTmp:" + ringContextTmp + " " + ringContextTmp2 + "count60Seconds" + count60Seconds);
																				if (!ringContextTmp.equals(ringContextTmp2)) {
																					SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "");
																					AccountCallNotification.stopRing(ValtaBexApplication.mContext);
																					return;
																				} else {
																					if (count60Seconds <= 0) {
																						SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "");
																						AccountCallNotification.stopRing(ValtaBexApplication.mContext);
																						return;
																					}
																				}
																			} catch (Exception e) {
																				ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 HuaweiPushReceiver onPushMsg threadcheck e:" + Log.getStackTraceString(e));
																			}
																		}


																	}
																}).start();
															}
														}

														// A HANG event stores its event sn as the last hang
														// and uses the hang text.
														if (stringMsg.contains("HANG")) {
															SystemParameterUtil.setLastHang(ValtaBexApplication.mContext, "" + eventSN);
															stringShow = ValtaBexApplication.mContext.getString(R.string.my_new_call_hang);
														}

														String ringState = SystemParameterUtil.getRingState(ValtaBexApplication.mContext);
														ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 onPushMsg ringState:" + ringState);
														// When the ring state is not "1", only RING events
														// stay visible.
														if (!ringState.equals("1") && !stringMsg.contains("RING")) {
															ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 onPushMsg ringState !1 skip");
															isShowNew = 0;
														}
													}
												}
											}
										}
									}
									ValtaBexApplication.MyLog("mlog","myu","PushMessageService2 HuaweiPushReceiver onPushMsg isShowNew:"+ isShowNew + " " + msgCode + " isTimeSkip " +isTimeSkip+ "isRingDisable"+isRingDisable);
									if (isTimeSkip == 0) {
										// Code 516 is shown whenever it is recent and its device
										// is not ring-disabled, overriding the duplicate check.
										if (msgCode == 516 && isRingDisable == 0) {
											isShowNew = 1;
										}
										// Codes 513 and 516 end with the call notification below.
										// The break leaves the switch, so the system-message
										// notification is not built for them.
										if (msgCode == 513 || msgCode == 516) {
											if (isShowNew == 1) {
												if (stringShow.length() == 0)
													stringShow = ValtaBexApplication.mContext.getString(R.string.my_new_call_received);
												// For the new-call text, a ring event id that
												// matches the stored accepted event id leaves the
												// switch through the break, with no notification.
												// Otherwise the ring stops and the ring state
												// becomes "0".
												if (stringShow.compareTo(ValtaBexApplication.mContext.getString(R.string.my_new_call_received)) == 0) {
													boolean isSkipRingAccepted = false;
													String lastAcceptRingID = SystemParameterUtil.getAcceptEventID(ValtaBexApplication.mContext);
													ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 lastAcceptRingID " + lastAcceptRingID+"ringEventID"+ringEventID);
													if (lastAcceptRingID.compareTo("" + ringEventID) == 0) {
														ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 skip my_new_call_received");
														isSkipRingAccepted = true;
													}
													if (isSkipRingAccepted == true) {
														break;
													}
													ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 my_new_call_received stop Ring");
													AccountCallNotification.stopRing(ValtaBexApplication.mContext);

													SystemParameterUtil.setRingState(getApplicationContext(), "0");
												}

												//create misc notification
												Notification mBuilderNotificatoin;
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
													{
														NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
														String MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/2131492865";
														String Channel = "channel_3";
														if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 0){
															Channel = "channel_3";
															MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/2131492866";
														}
														else if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 1){
															Channel = "channel_4";
															MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/2131492864";
														}
														else if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 2){
															Channel = "channel_6";
															MyAlarmFile = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
														}

														CharSequence name = ValtaBexApplication.mContext.getString(R.string.my_channel_message_push);
														String description = ValtaBexApplication.mContext.getString(R.string.my_channel_message_push);
														int importance = NotificationManager.IMPORTANCE_HIGH;
														NotificationChannel mChannel = new NotificationChannel(Channel, name, importance);
														// Configure the notification channel.
														mChannel.setDescription(description);
														mChannel.setSound(Uri.parse(MyAlarmFile), new AudioAttributes.Builder()
																.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
																.setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
																.setUsage(10)
																.build());
														mChannel.enableLights(true);
														mChannel.setLightColor(Color.BLUE);
														mChannel.enableVibration(true);
														mChannel.setBypassDnd(true);
														notificationManager.createNotificationChannel(mChannel);

														Notification.Builder mBuilder = new Notification.Builder(ValtaBexApplication.mContext,Channel)
																.setSmallIcon(R.drawable.icon72)
																.setContentTitle(ValtaBexApplication.mContext.getString(R.string.app_name))
																.setContentText(stringShow);

														Intent resultIntent = new Intent(ValtaBexApplication.mContext, my.fun.cam.thinkure.AccountCallNotification.class);
														// The action "O" plus the raw message makes the
														// PendingIntent unique to each message, and the same
														// text is saved as the current call action.
														resultIntent.setAction("O" + m);
														SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext,"O" + m);
														PendingIntent resultPendingIntent = PendingIntent.getActivity(ValtaBexApplication.mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
														mBuilder.setContentIntent(resultPendingIntent);


														Intent intentFull = new Intent(ValtaBexApplication.mContext, AccountCallNotification.class);
														intentFull.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
														intentFull.setAction("O" + m);
														SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "O" + m);
														PendingIntent pendingIntentFull = PendingIntent.getActivity(ValtaBexApplication.mContext, 0, intentFull, PendingIntent.FLAG_UPDATE_CURRENT);
														// setFullScreenIntent with the high-priority
														// argument true lets the call screen open over the
														// lock screen or appear as heads-up.
														mBuilder.setFullScreenIntent(pendingIntentFull, true);

														mBuilderNotificatoin = mBuilder.build();
													}
												} else {
													// Before API 26, the support-library builder sets
													// the same content, tap and full-screen intents
													// without a channel.
													NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ValtaBexApplication.mContext)
															.setSmallIcon(R.drawable.icon72)
															.setContentTitle(ValtaBexApplication.mContext.getString(R.string.app_name))
															.setContentText(stringShow);

													Intent resultIntent = new Intent(ValtaBexApplication.mContext, my.fun.cam.thinkure.AccountCallNotification.class);
													resultIntent.setAction("O" + m);
													SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext,"O" + m);
													PendingIntent resultPendingIntent = PendingIntent.getActivity(ValtaBexApplication.mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
													mBuilder.setContentIntent(resultPendingIntent);


													Intent intentFull = new Intent(ValtaBexApplication.mContext, AccountCallNotification.class);
													intentFull.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
													intentFull.setAction("O" + m);
													SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "O" + m);
													PendingIntent pendingIntentFull = PendingIntent.getActivity(ValtaBexApplication.mContext, 0, intentFull, PendingIntent.FLAG_UPDATE_CURRENT);
													mBuilder.setFullScreenIntent(pendingIntentFull, true);

													mBuilderNotificatoin = mBuilder.build();
												}

												// Sets an ID for the notification
												int mNotificationId = 1;
												// Gets an instance of the NotificationManager service
												NotificationManager mNotifyMgr = (NotificationManager) ValtaBexApplication.mContext.getSystemService(NOTIFICATION_SERVICE);
												try {
													// Id 1 is shared with notifyDelay's MQTT alarms, so
													// each replaces the other.
													mNotifyMgr.notify(mNotificationId, mBuilderNotificatoin);
												} catch (Exception e2) {
													ValtaBexApplication.MyLogS("mlog", "myu", "notify exception " + Log.getStackTraceString(e2));
												}
											}
											break;
										}
									}
								}

								String live_m = j.getString("_msg");
								if (live_m != null) {
									try {
										JSONObject jsonObjectMsg3 = new JSONObject(live_m);
										// A "gps_status" in the detail JSON is saved for the
										// device and timestamp; errors here are ignored.
										if (jsonObjectMsg3.opt("gps_status") != null) {
											long alarmTimeStamp = jsonObjectMsg3.getLong("timestamp");
											String alarmDevID = jsonObjectMsg3.getString("dev_id");
											ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 msgdetail gps_status exist alarmTimeStamp alarmDevID " + alarmTimeStamp + " " + alarmDevID);

											String tmpMsgGPS = jsonObjectMsg3.getString("gps_status");
											ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 msgdetail gps_status tmpMsgGPS " + tmpMsgGPS);
											if (tmpMsgGPS != null) {
												SystemParameterUtil.setAlarmGPS(ValtaBexApplication.mContext, alarmDevID, alarmTimeStamp, tmpMsgGPS);
											}
										}
									}
									catch (Exception e){

									}
								}
								ValtaBexApplication.MyLogS("mlog","PushMessageService2","_msg_code"+j.getInt("_msg_code") );
								// Each code below sets the last alarm type ("2" for codes 1, 3, 4,
								// 5, 7; "1" for 2, 6, 259; "0" for 257, 258, 260), the three
								// texts, the time and the icon. isShow decides whether the
								// notification is shown when alarms are filtered.
								if(j.getInt("_msg_code") == 1){ // friend watching live view
									SystemParameterUtil.setLastAlarmType(getApplicationContext(),"2");
									isShow = 1;
									ValtaBexApplication.MyLogS("e","PushMessageService2","_msg_code 1" );

									JSONObject jsonObjectMsg = new JSONObject(live_m);
									String devID = jsonObjectMsg.getString("dev_id");
									String devName = jsonObjectMsg.getString("dev_name");
									String userID = jsonObjectMsg.getString("user_id");
									String userName = jsonObjectMsg.getString("user_name");
									Long timestamp = jsonObjectMsg.getLong("timestamp");
									tmpTimestamp = timestamp * 1000;
									ValtaBexApplication.MyLogS("e","PushMessageService2","devID"+devID );
									ValtaBexApplication.MyLogS("e","PushMessageService2","devName"+devName );
									ValtaBexApplication.MyLogS("e","PushMessageService2","userID"+userID );
									ValtaBexApplication.MyLogS("e","PushMessageService2","userName"+userName );
									ValtaBexApplication.MyLogS("e","PushMessageService2","timestamp"+timestamp );
									myMessageTop = devID;
									myMessage = devName;
									if(Language.contains("zh_CN")){
										myMessageBottom = "好友 "+userName+" 正在观看现场视频";
									}else{
										myMessageBottom = "Friend "+userName+" is watching live view";
									}
								}else if(j.getInt("_msg_code") == 7){ // alarm center watching live view
									SystemParameterUtil.setLastAlarmType(getApplicationContext(),"2");
									isShow = 1;
									ValtaBexApplication.MyLogS("e","PushMessageService2","_msg_code 7" );

									JSONObject jsonObjectMsg = new JSONObject(live_m);
									String devID = jsonObjectMsg.getString("dev_id");
									String devName = jsonObjectMsg.getString("dev_name");
									String userID = jsonObjectMsg.getString("user_id");
									String sp_name = jsonObjectMsg.getString("sp_name");
									Long timestamp = jsonObjectMsg.getLong("timestamp");
									tmpTimestamp = timestamp * 1000L;
									ValtaBexApplication.MyLogS("e","PushMessageService2","devID"+devID );
									ValtaBexApplication.MyLogS("e","PushMessageService2","devName"+devName );
									ValtaBexApplication.MyLogS("e","PushMessageService2","userID"+userID );
									ValtaBexApplication.MyLogS("e","PushMessageService2","userName"+sp_name );
									ValtaBexApplication.MyLogS("e","PushMessageService2","timestamp"+timestamp );
									myMessageTop = devID;
									myMessage = devName;
									if(Language.contains("zh_CN")){
										myMessageBottom = "接警中心 "+sp_name+" 正在观看现场视频";
									}else{
										myMessageBottom = "Alarm Center"+sp_name+" is watching live view";
									}
								}else if(j.getInt("_msg_code") == 2) { // device video connection lost
									SystemParameterUtil.setLastAlarmType(getApplicationContext(),"1");
									isShow = 1;
									JSONObject jsonObjectMsg = new JSONObject(live_m);
									String devID = jsonObjectMsg.getString("dev_id");
									String devName = jsonObjectMsg.getString("dev_name");
									tmpTimestamp = jsonObjectMsg.getLong("timestamp")*1000L;
									myMessageTop = devID;
									myMessage = devName;
									if(Language.contains("zh_CN")){
										myMessageBottom = "设备视频连接失效，请检查网络";
									}else{
										myMessageBottom = "Device is not connected to network";
									}
									iconDraw = R.drawable.account_notification_left_2;
								}
								else if(j.getInt("_msg_code") == 6) { // device offline for a long time
									Log.e("myu","msg6 push");
									SystemParameterUtil.setLastAlarmType(getApplicationContext(),"1");
									isShow = 1;
									JSONObject jsonObjectMsg = new JSONObject(live_m);
									// This code names the device "device_id" and its time
									// "offline_ts", unlike the other codes.
									String devID = jsonObjectMsg.getString("device_id");
									String devName = jsonObjectMsg.getString("dev_name");
									tmpTimestamp = jsonObjectMsg.getLong("offline_ts")*1000L;
									myMessageTop = devID;
									myMessage = devName;
									if(Language.contains("zh_CN")){
										myMessageBottom = "设备长时间离线，请检查网络";
									}else{
										myMessageBottom = "Device is not connected to network";
									}
									iconDraw = R.drawable.account_notification_left_2;
								}
								else if(j.getInt("_msg_code") == 3) { // login from another phone
									SystemParameterUtil.setLastAlarmType(getApplicationContext(),"2");
									isShow = 1;
									JSONObject jsonObjectMsg = new JSONObject(live_m);
									String userID = jsonObjectMsg.getString("user_id");
									String userName = jsonObjectMsg.getString("user_name");
									String devOS = jsonObjectMsg.getString("dev_os");
									String ip = jsonObjectMsg.getString("ip");
									tmpTimestamp = jsonObjectMsg.getLong("timestamp")*1000L;
									myMessageTop = userID;
									myMessage = userName;
									if(Language.contains("zh_CN")){
										if(devOS.equals("android")){
											myMessageBottom = "使用安卓手机异常登录，如非本人操作，请尽快修改账户密码";
										}
										else if(devOS.equals("ios") || devOS.equals("iphone") ){
											myMessageBottom = "使用苹果手机异常登录，如非本人操作，请尽快修改账户密码";
										}else{
											myMessageBottom = "使用其他手机异常登录，如非本人操作，请尽快修改账户密码";
										}
									}else{
										myMessageBottom = "login using different phone";
									}
									iconDraw = R.drawable.account_notification_left_2;
								}
								else if(j.getInt("_msg_code") == 4) { // account bound to a new device
									SystemParameterUtil.setLastAlarmType(getApplicationContext(),"2");
									isShow = 1;
									JSONObject jsonObjectMsg = new JSONObject(live_m);
									String userID = jsonObjectMsg.getString("user_id");
									String userName = jsonObjectMsg.getString("user_name");
									String devOS = jsonObjectMsg.getString("dev_os");
									tmpTimestamp = jsonObjectMsg.getLong("timestamp")*1000L;
									myMessageTop = userID;
									myMessage = userName;
									if(Language.contains("zh_CN")){
										if(devOS.equals("android")){
											myMessageBottom = "账户绑定到新的安卓设备，作为常用安全终端";
										}
										else if(devOS.equals("ios") || devOS.equals("iphone")){
											myMessageBottom = "账户绑定到新的苹果设备，作为常用安全终端";
										}else{
											myMessageBottom = "账户绑定到新的其他设备，作为常用安全终端";
										}
									}else{
										myMessageBottom = "Account bind to new deivce";
									}
								}
								else if(j.getInt("_msg_code") == 5) { // device shared to this account
									SystemParameterUtil.setLastAlarmType(getApplicationContext(),"2");
									isShow = 1;
									JSONObject jsonObjectMsg = new JSONObject(live_m);
									String userID = jsonObjectMsg.getString("user_id_from");
									String userName = jsonObjectMsg.getString("user_name_from");
									String userIDTo = jsonObjectMsg.getString("user_id_to");
									String devID = jsonObjectMsg.getString("dev_id");
									String devName = jsonObjectMsg.getString("dev_name");
									tmpTimestamp = jsonObjectMsg.getLong("timestamp")*1000L;
									myMessageTop = userID;
									myMessage = userName;
									if(Language.contains("zh_CN")){
										myMessageBottom ="分享现场"+devName+" 给您，欢迎访问现场";
									}else{
										myMessageBottom = "share "+devName + "to you";
									}
								}
								else if(j.getInt("_msg_code") == 257) { // MOTION DETECTION
									// Motion detection leaves isShow at 0, so it is shown only
									// when alarm filtering is off.
									SystemParameterUtil.setLastAlarmType(getApplicationContext(),"0");

									JSONObject jsonObjectMsg = new JSONObject(live_m);
									String devID = jsonObjectMsg.getString("dev_id");
									tmpTimestamp = jsonObjectMsg.getLong("timestamp")*1000L;
									myMessageTop = devID;
									if(Language.contains("zh_CN")){
										myMessageBottom = ""+getText(R.string.MotionDetectionAlarm).toString();
									}else{
										myMessageBottom = ""+getText(R.string.MotionDetectionAlarm).toString();
									}
									iconDraw = R.drawable.account_notifcation_left_1;
								}
								else if(j.getInt("_msg_code") == 258 || j.getInt("_msg_code") == 260) { // sensor alarm
									// Sensor alarms are stored as an alarm record, linked to a
									// CameraAlarm action string, and shown full screen.
									SystemParameterUtil.setLastAlarmType(getApplicationContext(),"0");

									JSONObject jsonObjectMsg = new JSONObject(live_m);
									String devID = jsonObjectMsg.getString("dev_id");
									String moduleID = jsonObjectMsg.getString("module_id");
									Long timestamp = jsonObjectMsg.getLong("timestamp");
									int assist = jsonObjectMsg.getInt("assist");
									String channel = jsonObjectMsg.getString("channel");
									tmpTimestamp = timestamp * 1000L;
									// Stores the module id for this device and channel before the
									// record is built.
									SystemParameterUtil.setChannelSensorID(getApplicationContext(),devID,channel,moduleID);
									isShow = 1;
									isFull = 1;
									String alarmRecord = "";
									String alarmDevID = devID;
									int alarmType = -1;
									String alarmVideo = "";
									String alarmSnap = "";
									int alarmCloudFlag = -1;
									String sNFlag = "";

									int category = jsonObjectMsg.getInt("category");
									String data = jsonObjectMsg.getString("data");

									String alarmFile = jsonObjectMsg.getString("alarm_file");
									// proof 0 means there is no alarm file. Otherwise the video
									// name is used, and the snapshot name is the same with .avi
									// replaced by .jpg.
									if(jsonObjectMsg.getInt("proof")==0){
										alarmFile = "";
									}
									int alarmChannel = jsonObjectMsg.getInt("channel");
									int alarmCategory = category;
									long alarmTime = timestamp;
									String alarmData = data;
									ValtaBexApplication.MyLog("mlog","myu","push message service gateway alarmTime "+alarmTime );
									if(alarmFile.length() > 0){
										alarmCloudFlag = 99;
										alarmVideo = alarmFile;
										alarmSnap = alarmFile;
										alarmSnap = alarmSnap.replace(".avi", ".jpg");
									}


									// Maps the sensor category to the alarm type stored in the
									// record. Unlisted categories keep -1, and door sensors use 2
									// for opened and 16 for closed.
									if(category==1 ||category==23 ||category==41){
										alarmType = 1;
									}else if(category==2 ||category==22){
										if (data.equals("door_opend")){
											alarmType = 2;
										}else if (data.equals("door_closed")){
											alarmType = 16;
										}
									}else if(category==3 ||category==27 ||category==42){
										alarmType = 3;
									}else if(category==24 ||category==48){
										alarmType = 8;
									}
									else if(category==29 ||category==47){
										alarmType = 8;
									}
									else if(category==4 ||category==8){
										alarmType = 8;
									}
									else if(category==17){
										alarmType = 8;
									}
									else if(category==9){
										alarmType = 9;
									}
									else if(category ==25 || category ==44){
										alarmType = 25;
									}
									else if(category ==26 || category ==51){
										alarmType = 26;
									}
									else if(category ==30 || category ==52){
										alarmType = 30;
									}
									else if(category ==32 || category ==40){
										alarmType = 32;
									}
									else if(category ==62){
										alarmType = 62;
									}
									String alarmExternalID = "";
									{
										{
											// module id as upper-case hex, padded to 6 digits
											String tmpEnd = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
											while(tmpEnd.length()<6){
												tmpEnd = "0"+tmpEnd;
											}
											alarmExternalID = tmpEnd;
										}
									}
									{
										// An alarm already recorded for the same device, channel
										// and time is not shown, but insertAlarmRecord is still
										// called for it.
										if(SQLHelper.CheckAlarmRecordExist(db, alarmDevID,alarmChannel,alarmTime)){
											ValtaBexApplication.MyLog("mlog","myu","alarm exists. our system push skip");
											isShow = 0;
										}else{
											ValtaBexApplication.MyLog("mlog","myu","alarm not exists. our system push show");
										}
										SQLHelper.insertAlarmRecord(db, alarmRecord, alarmDevID, alarmType, alarmChannel, alarmCategory, alarmExternalID, alarmVideo, alarmSnap, alarmData, alarmTime, alarmCloudFlag, SystemParameterUtil.getAccount(getApplicationContext()), msgID,sNFlag);

										String tmpGroupName = ValtaBexApplication.camID2GroupName(alarmDevID);
										int tmpAlarmSourceType = alarmType;
										// Keeps the low 16 bits of the type, so -1 becomes 65535
										// in the action text.
										tmpAlarmSourceType &= 0x0000FFFF;
										int numTimes = 0;
										if (alarmVideo.length() > 0)
											numTimes = 2;
										// Builds the same '&' body that notifyUser parses. With a
										// video it is
										// "CameraAlarm&group&dev&time&type&99&2&0&video&1&snap&z<channel>&a<account>",
										// so the proof count 2 is followed by two pairs and the
										// zone field lands at index 11.
										String notificationActivityActionTmp = "CameraAlarm&" + tmpGroupName + "&" + alarmDevID + "&" + alarmTime + "&" + tmpAlarmSourceType + "&" + 99 + "&"+ numTimes;

										if(numTimes>0){
											notificationActivityActionTmp = notificationActivityActionTmp+"&"+"0"+"&"+alarmVideo+"&"+"1"+"&"+alarmSnap;
										}

										{
											notificationActivityActionTmp = notificationActivityActionTmp+"&"+"z"+alarmChannel;
										}

										{
											notificationActivityActionTmp = notificationActivityActionTmp + "&"+"a"+SystemParameterUtil.getAccount(ValtaBexApplication.mContext.getApplicationContext());
										}
										ValtaBexApplication.MyLog("mlog","myu","alarm not exists notificationActivityActionTmp "+notificationActivityActionTmp );
										isNotificationActivityAction = 1;
										notificationActivityAction = notificationActivityActionTmp;
									}




									{
										category = jsonObjectMsg.getInt("category");
										data = jsonObjectMsg.getString("data");

										String str = "";
										if(category==1 ||category==23 ||category==41){
											str = getText(R.string.PIRMotionSensor).toString();
										}else if(category==2 ||category==22){
											if (data.equals("door_opend"))
												str = getText(R.string.DoorSensor1).toString();
											else if (data.equals("door_closed"))
												str = getText(R.string.DoorSensor2).toString();
										}else if(category==3 ||category==27 ||category==42){
											str = getText(R.string.SmokeDetector).toString();
										}else if(category==24 ||category==48){
											str = getText(R.string.RCSOSKey).toString();
										}
										else if(category==29 ||category==47){
											str = getText(R.string.PanicButton).toString();
										}
										else if(category==4 ||category==8){
											str = getText(R.string.PanicButton).toString();
										}
										else if(category==17){
											str = getText(R.string.Keyboard).toString();
										}
										else if(category==9){
											str = getText(R.string.SOSMedicalHelp).toString();
										}
										else if(category ==25 || category ==44){
											str = getText(R.string.GasDetector).toString();
										}
										else if(category ==26 || category ==51){
											str = getText(R.string.Water_Detector).toString();
										}
										else if(category ==30 || category ==52){
											str = getText(R.string.GlassBrokenSensor).toString();
										}
										else if(category ==32 || category ==40){
											str = getText(R.string.DoorSensor1).toString();
										}
										else if(category ==62){
											str = getString(R.string.my_sensor_lock);
										}

										myMessageTop = devID;

										{
											String cameraName = "";
											Cursor c = SQLHelper.GetAccountCameraName(db, devID);
											if (c != null) {
												if (c.getCount() > 0) {
													c.moveToFirst();
													String channelName = c.getString(0);
													if (channelName != null)
														cameraName = channelName;
												}
												c.close();
											}
											myMessage = cameraName;
										}

										{
											String channelName = "";
											Cursor c2 = SQLHelper.GetChannelName2(db, devID, Integer.parseInt(moduleID));
											if (c2 != null) {
												if (c2.getCount() > 0) {
													c2.moveToFirst();
													String tmpChannelName = c2.getString(0);
													if (tmpChannelName != null)
														channelName = tmpChannelName;
												}
												c2.close();
											}
											if(Language.contains("zh_CN")){
												myMessageBottom = str+ "(" + channelName + ")" ;
											}else{
												myMessageBottom = str+ "(" + channelName + ")" ;
											}

											// assist 1 adds the assist suffix to the label and
											// forces the alarm to be shown.
											if(assist == 1) {
												String channelName2 = "";
												Cursor c3 = SQLHelper.GetChannelName2(db, devID, Integer.parseInt(moduleID));
												if (c3 != null) {
													if (c3.getCount() > 0) {
														c3.moveToFirst();
														String tmpChannelName = c3.getString(0);
														if (tmpChannelName != null)
															channelName2 = tmpChannelName;
													}
													c3.close();
												}
												myMessageBottom = str + "(" + channelName2 + ")" + getString(R.string.my_assist_alarm);
												isShow = 1;
											}
										}

										iconDraw = R.drawable.account_notifcation_left_1;
									}
								}
								else if(j.getInt("_msg_code") == 259) { // sensor or lock exception
									SystemParameterUtil.setLastAlarmType(getApplicationContext(),"1");
									isShow = 1;
									JSONObject jsonObjectMsg = new JSONObject(live_m);
									String devID = jsonObjectMsg.getString("dev_id");
									String moduleID = jsonObjectMsg.getString("module_id");
									tmpTimestamp = jsonObjectMsg.getLong("timestamp")*1000L;
									int excode = jsonObjectMsg.getInt("ex_code");
									String channelName2 = "";
									// For these codes the module's channel name is looked up,
									// falling back to its six-digit hex id.
									if( excode== 118 || excode==111|| excode==112|| excode==113|| excode==114|| excode==115|| excode==117) {
										ValtaBexApplication.MyLog("mlog", "myu", "my low voltage " + devID + " " + moduleID);

										{
											String channelName = "";
											Cursor c2 = SQLHelper.GetChannelName2(db, devID, Integer.parseInt(moduleID));
											if (c2 != null) {
												if (c2.getCount() > 0) {
													c2.moveToFirst();
													String tmpChannelName = c2.getString(0);
													if (tmpChannelName != null)
														channelName = tmpChannelName;
												}
												c2.close();
											}
											channelName2 = channelName;
										}
										if(channelName2.length() == 0) {
											String tmpEnd = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
											while (tmpEnd.length() < 6) {
												tmpEnd = "0" + tmpEnd;
											}
											channelName2 = tmpEnd;
										}
										ValtaBexApplication.MyLog("mlog", "myu", "smartLockIDName: " + channelName2);
									}
									try {
										// A stored sensor name for this device and module replaces
										// the name found above; if the lookup throws, the earlier
										// name stays.
										String moduleID2 = SystemParameterUtil.getSensorName(ValtaBexApplication.mContext,devID,Long.parseLong(moduleID));
										channelName2 = moduleID2;
									}catch (Exception e){

									}
									String str = "";
									if(excode==4097){
										str = getText(R.string.my_low_voltage).toString();
									}else if(excode==105){
										str = getText(R.string.my_exception_105).toString();
									}else if(excode==102){
										str = getText(R.string.my_exception_102).toString();
									}else if(excode==108){
										str = getText(R.string.my_exception_108).toString();
									}
									else if(excode==103){
										str = getText(R.string.my_exception_103).toString();
									}
									else if(excode==107 ){
										str = getText(R.string.my_exception_107).toString();
									}
									else if(excode==206 ){
										str = getText(R.string.my_exception_206).toString();
									}

									else if(excode==118){
										str = getText(R.string.my_exception_118_1).toString()+channelName2+getText(R.string.my_exception_118_2).toString();
									}
									else if(excode==111){
										str = getText(R.string.my_exception_111_1).toString()+getText(R.string.my_exception_111_2).toString();
									}
									else if(excode==112){
										str = getText(R.string.my_exception_112_1).toString()+getText(R.string.my_exception_112_2).toString();
									}
									else if(excode==113){
										str = getText(R.string.my_exception_113_1).toString()+getText(R.string.my_exception_113_2).toString();
									}
									else if(excode==114){
										str = getText(R.string.my_exception_114_1).toString()+getText(R.string.my_exception_114_2).toString();
									}
									else if(excode==115){
										str = getText(R.string.my_exception_115_1).toString()+getText(R.string.my_exception_115_2).toString();
									}
									else if(excode==116){
										str = getText(R.string.my_exception_116_1).toString()+getText(R.string.my_exception_116_2).toString();
									}
									else if(excode==117){
										str = getText(R.string.my_exception_117_1).toString()+getText(R.string.my_exception_117_2).toString();
									}
									boolean isSet = false;
									myMessageTop = devID;
									// Codes listed here show the camera name. The others (4097,
									// 105, 116 and unknown codes) also record a low-voltage entry
									// and show the module's channel name.
									if(excode == 102 || excode==108|| excode==103 || excode==107 || excode==206 || excode==118|| excode==111|| excode==112|| excode==113|| excode==114|| excode==115|| excode==117){
										isSet = true;
									}
									if(isSet == false){
										try{
											{
												// A non-numeric module id or a database error here
												// is ignored.
												SQLHelper.insertSensorLowVoltageNew(db,devID,Integer.parseInt(moduleID));
											}
										}catch (Exception e){

										}
										{
											String channelName = "";
											Cursor c2 = SQLHelper.GetChannelName2(db, devID, Integer.parseInt(moduleID));
											if (c2 != null) {
												if (c2.getCount() > 0) {
													c2.moveToFirst();
													String tmpChannelName = c2.getString(0);
													if (tmpChannelName != null)
														channelName = tmpChannelName;
												}
												c2.close();
											}
											myMessage = channelName;
										}



									}else{
										{
											String cameraName = devID;
											try {
												Cursor c3 = SQLHelper.GetAccountCameraName(db, devID);
												if (c3 != null) {
													if (c3.getCount() > 0) {
														c3.moveToFirst();
														String tmpCamera = c3.getString(0);
														if (tmpCamera != null) {
															cameraName = tmpCamera;
														}
													}
													c3.close();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}

											myMessage = cameraName;
										}
									}
									{

										if(Language.contains("zh_CN")){
											myMessageBottom = str;
										}else{
											myMessageBottom = str;
										}
									}

									iconDraw = R.drawable.account_notification_left_2;
								}

							}catch (Exception e){
							}


						}
						// tmpTimestamp stays 0 when no branch set it, and 0 formats as the epoch
						// time.
						Long tmpLong = tmpTimestamp;
						ValtaBexApplication.MyLogS("e","mqtt","tmpLong: " + tmpLong );
						Timestamp timestamp = new Timestamp(tmpLong.longValue());
						Calendar calendar = Calendar.getInstance();
						int yearNow = calendar.getTime().getYear();
						int monthNow = calendar.getTime().getMonth();
						int dateNow = calendar.getTime().getDate();

						calendar.setTimeInMillis(tmpLong.longValue());
						int yearTmp = calendar.getTime().getYear();
						int monthTmp = calendar.getTime().getMonth();
						int dateTmp = calendar.getTime().getDate();
						ValtaBexApplication.MyLogS("e","mqtt","timestamp: " + timestamp );
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// Applies the same date-format rules for the Chinese locale as notifyUser.
						if(Language.contains("zh_CN")){
							if(yearNow == yearTmp){
								if(monthNow == monthTmp && dateNow == dateTmp){
									df = new SimpleDateFormat("HH:mm");
								}else{
									df = new SimpleDateFormat("MM月dd日");
								}
							}else{
								df = new SimpleDateFormat("yyyy年MM月dd日");
							}

						}

						String str = df.format(timestamp);

						RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.account_system_notification);
						contentView.setImageViewResource(R.id.imageView1,iconDraw);
						contentView.setTextViewText(R.id.textView1,myMessageTop);
						contentView.setTextViewText(R.id.textView2,myMessage);
						contentView.setTextViewText(R.id.textView3,myMessageBottom);
						contentView.setTextViewText(R.id.textView4,str);
						notification.contentView = contentView;
						Intent intentFull = new Intent(PushMessageService2.this, NotificationActivity.class);
						intentFull.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						intentFull.putExtra("msg1", myMessageTop);
						intentFull.putExtra("msg2", myMessage);
						intentFull.putExtra("msg3", myMessageBottom);
						intentFull.putExtra("msg4", str);
						intentFull.putExtra("NewSystemMessage", "1");
						ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 isNotificationActivityAction "+isNotificationActivityAction);
						ValtaBexApplication.MyLog("mlog", "myu", "Our push isNotificationActivityAction "+isNotificationActivityAction);

						// Sensor alarms carry the built action string. It is saved as the alarm
						// body, added as NewBody, and used as the action of both intents, which
						// keeps their PendingIntents distinct.
						if(isNotificationActivityAction==1){

							{
								SystemParameterUtil.setAlarmBody(ValtaBexApplication.mContext,notificationActivityAction);
								intentFull.putExtra("NewBody",notificationActivityAction);
							}
							ValtaBexApplication.MyLog("mlog", "myu", "Our push notificationActivityAction "+notificationActivityAction);
							intentFull.setAction(notificationActivityAction);
							notificationIntent.setAction(notificationActivityAction);
						}
						PendingIntent pendingIntentFull = PendingIntent.getActivity(PushMessageService2.this, 0, intentFull, PendingIntent.FLAG_UPDATE_CURRENT);
						// Only sensor alarms get the full-screen intent.
						if(isFull == 1){
							notification.fullScreenIntent = pendingIntentFull;
						}
						ValtaBexApplication.MyLog("mlog", "myu", "notification.fullScreenIntent "+notification.fullScreenIntent);

						contentView.setTextColor(R.id.textView1, Color.GRAY);
						contentView.setTextColor(R.id.textView2, Color.GRAY);
						contentView.setTextColor(R.id.textView3, Color.GRAY);
						contentView.setTextColor(R.id.textView4, Color.GRAY);
						PushMessageService2.this.SetBigView(notification, contentView);

						ValtaBexApplication.MyLogS("mlog", "myu", "notification isShow"+notification+" "+isShow);
						Random rand = new Random();
						int i = rand.nextInt(999999) + 10;

						// Shown when the message asked for it or alarm filtering is off. If a
						// notifyDelay_sjkd thread is already pending, this notification is
						// dropped.
						if(isShow ==1 || ValtaBexApplication.isFilterAlarm == 0) {
							synchronized (mutexNotification) {
								ValtaBexApplication.MyLogS("mlog", "myu", "notification isNotificationThread_sjkd" + isNotificationThread_sjkd);
								if (isNotificationThread_sjkd == false) {
									if (notificationLast_sjkd != null) {
										ValtaBexApplication.MyLogS("mlog", "myu", "notificationLast last exist");
										notificationLast_sjkd = null;
									}
									notificationLast_sjkd = notification;
									isNotificationThread_sjkd = true;
									new Thread(notifyDelay_sjkd).start();
								}
							}
						}
					} catch (Exception e) {
						ValtaBexApplication.MyLogS("mlog", "myu", "exception1",e);
					}

				}
				break;
				case 3: { // set app channel
					try {
						ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "RequestSetAppChannel");
						// Sends the fixed app channel after login. An IOException closes the
						// client and reconnects to the other server after 1 s.
						mClient.RequestSetAppChannel(PushMessageService2.mAppChannel, "set");
					}
					catch(IOException e){
						e.printStackTrace();
						ValtaBexApplication.MyLogS("mlog", "myu", "exception5"+Log.getStackTraceString(e));
						mClient.CloseClient();
						_onConnectFailed();
						Message m = new Message();
						m.what = 1;
						mEventSink.removeMessages(1);
						mEventSink.sendMessageDelayed(m, 1 * 1000);
						ValtaBexApplication.MyLogS("mlog", "PushMessageService2","x try to reconnect. "+msg.arg1);
					}
				}
				break;

			}
			try {
				wifiLock.release();
			} catch (Exception e1) {
				ValtaBexApplication.MyLogS("mlog", "myu", "pushMessageService  handleMessage exc2"+Log.getStackTraceString(e1));
			}
			wl.release();
			super.handleMessage(msg);
		}
	}
    
    /**
     * Runs on every PING alarm: it checks the previous MQTT ping thread, re-arms the alarm, then
     * starts an NIO heartbeat thread and an MQTT ping thread when the network is up and the
     * previous threads have finished.
     */
    public class PingSender extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			ValtaBexApplication.MyLogS("mlog","myu", "scheduleNextPing check PingX " + threadNioPing + " " +threadMqttPing);
			if (threadNioPing!=null) {
	    		ValtaBexApplication.MyLogS("mlog", "myu", "scheduleNextPing check PingX threadNioPing alive" + threadNioPing.isAlive() + " " + threadNioPing.isDaemon() + " " +  threadNioPing.isInterrupted());
	    	}
	    	if (threadMqttPing!=null) {
	    		ValtaBexApplication.MyLogS("mlog", "myu", "scheduleNextPing check PingX threadMqttPing alive" + threadMqttPing.isAlive() + " " + threadMqttPing.isDaemon() + " " +  threadMqttPing.isInterrupted());
	    		
	    		try {
	        		// A stuck MQTT ping thread is interrupted up to twice, 2 s apart. If it is
	        		// still alive, the field is cleared so a new thread can start. These waits
	        		// block this onReceive, which runs on the main thread, for up to 4 s.
	        		if(threadMqttPing.isAlive()) {
	            		ValtaBexApplication.MyLogS("mlog", "myu", "scheduleNextPing threadMqttPing.interrupt");
	            		threadMqttPing.interrupt();
	            		try {
	        				Thread.sleep(2*1000);
	        			} catch (Exception e) {
	        			}
	            		if(threadMqttPing.isAlive()) {
	                		ValtaBexApplication.MyLogS("mlog", "myu", "scheduleNextPing threadMqttPing interrupt2");
	                		threadMqttPing.interrupt();
	                		try {
	            				Thread.sleep(2*1000);
	            			} catch (Exception e) {
	            			}
	                		if(threadMqttPing.isAlive()) {
	                    		ValtaBexApplication.MyLogS("mlog", "myu", "scheduleNextPing threadMqttPing set null");
	                    		threadMqttPing = null;
	                		}
	            		}
	        		}
	        	} catch (Exception e) {
					ValtaBexApplication.MyLogS("mlog", "myu", "scheduleNextPing threadMqttPing.interrupt exception " + android.util.Log.getStackTraceString(e));
					
				}
	    	}
			// Re-arms the alarm before starting any work, so a failing ping does not end the
			// cycle.
			scheduleNextPing();
			
			
			if((threadNioPing==null) || (!threadNioPing.isAlive()))
			{
				threadNioPing = new Thread(new Runnable()
				{
					public void run()
					{
						ValtaBexApplication.MyLogS("mlog", "myu", "scheduleNextPing check Ping threadNioPing" + threadNioPing + " " +threadMqttPing);
						try{
							// Holds mutexMClient during the heartbeat, so onDestroy cannot clear
							// the client in the middle of a send. Only a client whose isConnected
							// field is 1 gets a heartbeat.
							synchronized(mutexMClient){
								if(mClient!=null) { 
									if(mClient.isConnected==1) {
										ValtaBexApplication.MyLogS("mlog", "myu ", "mClient " + mClient + "  " + mClient.isConnected);
										PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
										PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NioEngine");
										wl.acquire();

										WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
										WifiManager.WifiLock wifiLock = wifiManager.createWifiLock("NioEngine");
										try{
											wifiLock.acquire();
										}catch( Exception e)
										{
											ValtaBexApplication.MyLogS("mlog", "myu", "scheduleNextPing check Ping threadNioPing exc" + android.util.Log.getStackTraceString(e));
										}

										ValtaBexApplication.MyLogS("mlog", "myu ", "mClient.SendHeartBeat");
										try
										{
											// On failure both locks are released before the
											// exception is rethrown. An IOException then reaches
											// the catch below, which reports error -1 to the
											// client.
											mClient.SendHeartBeat();    
										}catch( Exception e)
										{
											try{
												wifiLock.release();
											}catch( Exception e1)
											{
											}
											wl.release();
											throw e;
										}
										try{
											wifiLock.release();
										}catch( Exception e)
										{
											ValtaBexApplication.MyLogS("mlog", "myu", "scheduleNextPing check Ping threadNioPing exc2" + android.util.Log.getStackTraceString(e));
										}


										wl.release();


									}
								}
							}
						}
						catch (IOException e) 
						{
							ValtaBexApplication.MyLogS("mlog", "myu", "exception2", e);
							mClient.ProcessCommError(-1);
						}
						ValtaBexApplication.MyLogS("mlog", "myu", "scheduleNextPing check Ping threadNioPing end" + threadNioPing + " " +threadMqttPing);
					}
				});
				// Started only when the application reports a network. Otherwise the thread object
				// is kept but never run, and the next PING makes a new one because this one is not
				// alive.
				try{if(ValtaBexApplication.isOnline()) threadNioPing.start();}catch( Exception e)
				{
					
				}
			}
			
			if((threadMqttPing==null) || (!threadMqttPing.isAlive())) {
				threadMqttPing = new Thread(new Runnable() {
					public void run() {
						ValtaBexApplication.MyLogS("mlog","myu", "scheduleNextPing check Ping threadMqttPing" + threadNioPing + " " +threadMqttPing);
						PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
						PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NioEngine");
						wl.acquire();

						WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
						WifiManager.WifiLock wifiLock = wifiManager.createWifiLock("NioEngine");
						try{wifiLock.acquire();}catch( Exception e)
						{
							ValtaBexApplication.MyLogS("mlog", "myu", "scheduleNextPing check Ping threadMqttPing wifi exc" + android.util.Log.getStackTraceString(e));
						}
						try{
							// A successful ping marks MQTT as up and cancels id 3 if the
							// access-node link is also up.
							if(mqttClient==null) {ValtaBexApplication.MyLogS("mlog", "myu", "ping mqttClient null");}
							else {ValtaBexApplication.MyLogS("mlog", "myu", "mqttClient.ping"); mqttClient.ping(); isMosquittoConnecting=0; ValtaBexApplication.MyLogS("mlog", "myu", "try nm.cancel 3 b " + isSystemPushConnecting + " " + isMosquittoConnecting); 
								NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); if(isSystemPushConnecting==0 && isMosquittoConnecting==0) {nm.cancel(3);}
							}
						}catch (MqttException e) {
							ValtaBexApplication.MyLogS("mlog","mqtt", "ping failed isOnline " + mqttClient + " " + isOnline());
							ValtaBexApplication.MyLogS("mlog","mqtt", "ping failed - MQTT exception" + android.util.Log.getStackTraceString(e));
							// if some sort of MQTT exception occurred then we should try and reconnect
							// the client - it will fall through and reschedule another ping.
							try {
								// A failed ping disconnects the client. When isConnect is "1", it
								// reconnects with a fresh retry count and subscribes again.
								if(mqttClient!=null) mqttClient.disconnect();
							} catch (MqttPersistenceException e1) {
								ValtaBexApplication.MyLogS("mlog","mqtt", "disconnect failed - persistence exception", e1);
							}
							
							if(isConnect.compareTo("1")==0)
							{
								ValtaBexApplication.MyLogS("mlog","mqtt", "reconnect");
								{
									ValtaBexApplication.MyLogS("mlog", "myu", "connectToBroker 2 connectRetry = 0");
									connectRetry=0;
									if(connectToBroker()) {
										subscribeToTopic(topicName);
									}

								}
							}
						}
						try{wifiLock.release();}catch( Exception e)
						{
							ValtaBexApplication.MyLogS("mlog", "myu", "scheduleNextPing check Ping threadMqttPing wifi exc2" + android.util.Log.getStackTraceString(e));
						}
						wl.release();
						ValtaBexApplication.MyLogS("mlog","myu", "scheduleNextPing check Ping threadMqttPing end" + threadNioPing + " " +threadMqttPing);
					}
				});
				try{if(ValtaBexApplication.isOnline()) threadMqttPing.start();}catch( Exception e)
				{
					
				}
			}
			ValtaBexApplication.MyLogS("mlog","myu", "scheduleNextPing check PingX end " + threadNioPing + " " +threadMqttPing);
		
		}	
	}

    /**
     * Turns access-node client events into handler messages. Errors post a reconnect (what 0)
     * after 10 s, or after 20 s for login; a successful login posts what 3; and each push text
     * becomes what 2.
     */
    public class CommunicationCallback implements AccessNodeClient2.CommCallback {

        private int count = 0;

        /**
         * 连接结果
         */
        @Override
        public void OnConnectionFinish(int err) {
            // A non-zero err schedules a reconnect in 10 s; zero is only logged.
            ValtaBexApplication.MyLogS("mlog", "myu", "OnConnectionFinish " + err);
            if (err != 0) {
                Message m = new Message();
                m.what = 0;
                m.arg1 = err;
                mEventSink.sendMessageDelayed(m, 10000);
                ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "connect failed." + err);
            } else {
                ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "connect OK." + err);
            }
        }

        /**
         * 登录结果
         */
        @Override
        public void OnLoginFinish(int err) {
            ValtaBexApplication.MyLogS("mlog", "myu", "OnLoginFinish " + err);
            // A failed login reconnects after 20 s.
            if (err != 0) {
                Message m = new Message();
                m.what = 0;
                m.arg1 = err;
                mEventSink.sendMessageDelayed(m, 20000);
                ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "login failed.");
            } else {

                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                Intent notificationIntent = new Intent();
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                        notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // 通知标题
                String contentTitle = getString(R.string.my_system_message_service);
                // 通知内容
                String contentText = getString(R.string.connected);

                Notification.Builder builder;
                if (android.os.Build.VERSION.SDK_INT >= 26) {

                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    String id = "channel_2";
                    String description = ValtaBexApplication.mContext.getString(R.string.my_channel_connection_status);
                    int importance = NotificationManager.IMPORTANCE_LOW;
                    NotificationChannel mChannel = new NotificationChannel(id, description, importance);
                    mChannel.setDescription(description);
                    mChannel.enableLights(false);

                    mChannel.setSound(null, null);
                    mChannel.enableVibration(false);
                    mChannel.setBypassDnd(false);
                    notificationManager.createNotificationChannel(mChannel);
                    builder = new Notification.Builder(
                            getApplicationContext(), id)
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.drawable.connected)
                            .setContentTitle(contentTitle)
                            .setContentText(contentText)
                            .setContentIntent(contentIntent);
                    builder.setOnlyAlertOnce(true);
                } else {
                    builder = new Notification.Builder(
                            getApplicationContext())
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.drawable.connected)
                            .setContentTitle(contentTitle)
                            .setContentText(contentText)
                            .setContentIntent(contentIntent);
                }
                Notification notification = builder.build();
                //持续显示
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                //无法清除
                notification.flags |= Notification.FLAG_NO_CLEAR;
                notification.priority = Notification.PRIORITY_MAX;

                // Normally the access-node flag drops to 0 and id 3 is cancelled if MQTT is also
                // up. With debug on, id 3 is replaced by a "connected" notification and the flag
                // keeps its value.
                if (ValtaBexApplication.isShowDebug != 1) {
                    isSystemPushConnecting = 0;
                    ValtaBexApplication.MyLogS("mlog", "myu", "try nm.cancel 3  " + isSystemPushConnecting + " " + isMosquittoConnecting);
                    if (isSystemPushConnecting == 0 && isMosquittoConnecting == 0)
                        nm.cancel(3);
                } else {
                    try {
                        nm.notify(3, notification);
                    } catch (Exception e) {
                        ValtaBexApplication.MyLogS("mlog", "myu", "notify exception " + Log.getStackTraceString(e));
                    }
                }
                // A successful login is followed at once by the app-channel request (what 3).
                Message m = new Message();
                m.what = 3;
                m.arg1 = err;
                mEventSink.sendMessage(m);
                ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "login ok.");
            }
        }

        /**
         * 网络连接被异常断开
         */
        @Override
        public void OnCommunicationError(int err) {
            // A communication error shows "disconnected (L)" on id 3, marks the access-node link
            // as down, and reconnects after 10 s.
            ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "comm err:." + err);

            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent();
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // 通知标题
            String contentTitle = getString(R.string.my_system_message_service);
            // 通知内容
            String contentText = getString(R.string.disconnected)+"(L)";

            Notification.Builder builder;
            if (android.os.Build.VERSION.SDK_INT >= 26) {

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                String id = "channel_2";
                String description = ValtaBexApplication.mContext.getString(R.string.my_channel_connection_status);
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel(id, description, importance);
                mChannel.setDescription(description);
                mChannel.enableLights(false);

                mChannel.setSound(null, null);
                mChannel.enableVibration(false);
                mChannel.setBypassDnd(false);
                notificationManager.createNotificationChannel(mChannel);
                builder = new Notification.Builder(
                        getApplicationContext(), id)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.disconnected)
                        .setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setContentIntent(contentIntent);
                builder.setOnlyAlertOnce(true);
            } else {
                builder = new Notification.Builder(
                        getApplicationContext())
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.drawable.disconnected)
                        .setContentTitle(contentTitle)
                        .setContentText(contentText)
                        .setContentIntent(contentIntent);
            }
            Notification notification = builder.build();
            //持续显示
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            //可点击通知栏删除
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.priority = Notification.PRIORITY_MAX;

            isSystemPushConnecting = 1;
            ValtaBexApplication.MyLogS("mlog", "myu", "isSystemPushConnecting = 1 a");
            try
            {
                nm.notify(3, notification);
            }
            catch(Exception e)
            {
                ValtaBexApplication.MyLogS("mlog", "myu", "notify exception "+ Log.getStackTraceString(e));
            }

            Message m = new Message();
            m.what = 0;
            m.arg1 = err;
            mEventSink.sendMessageDelayed(m, 10000);
        }

        /**
         * 收到推送消息的回调，在有push消息时这个方法会被调用
         */
        @Override
        public void OnRecvPushMessage(String msg, int seq) {

            if (isTestHuaweiPushOnly == 1)
                return;

            // With debug on, each raw message is also appended to the log file.
            if (ValtaBexApplication.isShowDebug == 1)
                extractLogToFile(msg);

            // Running count of the messages this callback has received, used only for the log.
            count++;
            ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "total:[" + count + "]Rece Push Message:" + msg + "seq:" + seq);

            Message m = new Message();
            m.what = 2;
            m.obj = msg;
            // Parsing happens later, on the handler thread, in message 2.
            mEventSink.sendMessage(m);
        }

        @Override
        public void onAppChannelSetFinish(int result) {
            ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "app set:." + result);

            // A failed app-channel request triggers a reconnect after 10 s.
            if (result != 0) {
                Message m = new Message();
                m.what = 0;
                m.arg1 = result;
                mEventSink.sendMessageDelayed(m, 10000);
            }
        }
    }

}
