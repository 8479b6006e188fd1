/*
 * Keeps a background MQTT subscription open to a push server and turns incoming alarm messages
 * into Android notifications. Startup reads the enable flag and the push-server host, creates the
 * client in defineConnectionToBroker, then on a worker thread handleStart connects, subscribes to
 * a topic built from the device id, and registers receivers for connectivity, ping and PCS
 * broadcasts. Connection state lives in connectionStatus and in the static mqttClient and
 * pingSender, which every reconnect path shares: connectionLost, the connectivity receiver, a
 * failed ping and connect() all reset connectRetry, call connectToBroker, and subscribe only when
 * it returns true. A ping alarm re-armed every keepAliveSeconds keeps the link alive. Each
 * received message is de-duplicated per topic, rebroadcast inside the package and shown as a
 * notification.
 */
package com.example.androidalarmtarget_account;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttNotConnectedException;
import com.ibm.mqtt.MqttPersistence;
import com.ibm.mqtt.MqttPersistenceException;
import com.ibm.mqtt.MqttSimpleCallback;
import com.ralnoria.namesys.ServerListUpdator;
import com.ralnoria.provice_center.UserClientServerCollection;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import my.fun.cam.thinkure.AccountLoginActivity;
import my.fun.cam.thinkure.R;
import my.fun.cam.thinkure.SystemParameterUtil;
import my.fun.cam.thinkure.ValtaBexApplication;
import my.fun.cam.thinkure.dbHelper;


/**
 * Registers itself as the client's MqttSimpleCallback, so connectionLost and publishArrived are
 * invoked by the MQTT client on its own threads rather than the main thread; both take a partial
 * wake lock for their whole body.
 */
public class MQTTService extends Service implements MqttSimpleCallback {
	
	/**
	 * Set in onCreate, onStart and onStartCommand so other classes can reach the running service
	 * without binding.
	 */
	public static MQTTService sInstance = null;
	
	/**
	 * Prefix for every intent action and extra key below, and the name of the SharedPreferences
	 * file read in onCreate and connect.
	 */
	public final static String APP_ID = "useraccount_account.org.mosquitto.android.mqtt";
	
    /**
     * generateClientId cuts the Android ID to this many characters before it is passed to connect.
     */
    public final static int MAX_MQTT_CLIENTID_LENGTH = 22;

	
	// Intent actions
	public final static String MQTT_PING_ACTION = APP_ID + ".PING";
	/**
	 * Action fired by the alarm set in scheduleNextPCS and received by PCSSender.
	 */
	public final static String MQTT_PCS_ACTION = APP_ID + ".PCS";
	/**
	 * Action of the status broadcast; the text is in the MQTT_STATUS_MSG extra.
	 */
	public final static String MQTT_STATUS_INTENT = APP_ID + ".STATUS";
	/**
	 * Action of the received-message broadcast; topic and body travel in the two extras declared
	 * below.
	 */
	public final static String MQTT_MSG_RECEIVED_INTENT = APP_ID + ".MSGRECVD";
	
	// Incoming message types
	public final static String MQTT_STATUS_MSG = APP_ID + ".STATUS_MSG";
	/**
	 * Extra key holding the MQTT topic of a received message.
	 */
	public final static String MQTT_MSG_RECEIVED_TOPIC = APP_ID + ".MSGRECVD_TOPIC";
	/**
	 * Extra key holding the message body decoded from the payload bytes.
	 */
	public final static String MQTT_MSG_RECEIVED_MSG = APP_ID + ".MSGRECVD_MSGBODY";
	
	// Notification constants
	public final static int MQTT_NOTIFICATION_ONGOING = 1;
	/**
	 * Notification id and notifyUser type for status notifications; type 0 in notifyUser means an
	 * alarm message instead.
	 */
	public final static int MQTT_NOTIFICATION_UPDATE = 2;
	
	private static Object mutex = new Object();
	
	// Constants
	private static boolean cleanStart = false;
	/**
	 * One QoS per subscribed topic, passed with the single-topic array in subscribeToTopic; QoS 2
	 * asks the broker for exactly-once delivery.
	 */
	private static int[] qualitiesOfService = { 2 } ;
	
	// Member variables
	private int iMqttServer = -1;
	
	/**
	 * Static, so it survives a recreated service instance; every connect, ping and disconnect path
	 * reads it, and disconnectFromBroker or a failed defineConnectionToBroker set it back to null.
	 */
	private static IMqttClient mqttClient = null;
	/**
	 * Appended after "@" in the connection spec built in defineConnectionToBroker; 1883 is the
	 * standard MQTT TCP port.
	 */
	private int brokerPortNumber = 1883;
	private MqttPersistence usePersistence = null;
	/**
	 * Seconds between ping alarms set by scheduleNextPing.
	 */
	private short keepAliveSeconds = 15;
	private short keepAliveSeconds_PCS = 15;
	/**
	 * Cached result of generateClientId; connect() clears it so the next connection rebuilds it.
	 */
	private String mqttClientId = null;
	
	
	/**
	 * Static and null-checked before registering, so only one ping receiver is registered per
	 * process; disconnectFromBroker unregisters it and nulls it.
	 */
	private static PingSender pingSender;
	private PCSSender pcsSender;
	private NetworkConnectionIntentReceiver netConnReceiver;
	
	// "1" when the MQTT connection is enabled, "0" otherwise
	private static String isConnect = "0";
	
	// Status variable
	public enum MQTTConnectionStatus {
		INITIAL,
		CONNECTING,
		CONNECTED,
		NOTCONNECTED_WAITINGFORINTERNET,
		NOTCONNECTED_USERDISCONNECT,
		NOTCONNECTED_DATADISABLED,
		NOTCONNECTED_UNKNOWNREASON
	}
	
	/**
	 * Written by every connect, disconnect and failure path and read by rebroadcastStatus,
	 * disconnect and connectionLost; it is not synchronized across the worker threads that change
	 * it.
	 */
	private MQTTConnectionStatus connectionStatus = MQTTConnectionStatus.INITIAL;
    
	
	/**
	 * True only when the enable flag is exactly "1"; onCreate turns any stored value other than
	 * "0" into "1".
	 */
	public static boolean isConnect() {
		return isConnect.compareTo("1") == 0 ? true : false;
	}
	
	// Static variables for app name, icon ID and the activity opened from notifications
	private static String appName;
	private static int iconID = 0;
	private static Class<?> notificationActivityClass;
	
	public static String getAppName() {
		return appName;
	}

	public static void setAppName(String appName) {
		MQTTService.appName = appName;
		MQTTService.appName = "Camera Notification Service";
	}

	public static int getIconID() {
		return iconID;
	}

	public static void setIconID(int iconID) {
		MQTTService.iconID = iconID;
	}

	public static Class<?> getNotificationActivityClass() {
		return notificationActivityClass;
	}

	public static void setNotificationActivityClass(
			Class<?> notificationActivityClass) {
		MQTTService.notificationActivityClass = notificationActivityClass;
	}

	/**
	 * Builds the value used as the subscription topic. The telephony device id is tried first; if
	 * it is null or blank, the Wi-Fi MAC address is used with each colon replaced by the letter a.
	 * A non-blank result gets the "thinkure_" prefix, and null is returned when both sources give
	 * nothing.
	 */
	public String getLocaldeviceId(Context _context)
	{
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		try
		{
			// getDeviceId can throw, for example when the phone-state permission is missing, so
			// any exception just leaves deviceId null and the Wi-Fi fallback runs.
			deviceId = tm.getDeviceId();
		}
		catch (Exception e)
		{
		}
		ValtaBexApplication.MyLog("i", "", "Orion-----deviceId-----" + deviceId);
		// A blank telephony id counts as missing, so whitespace-only ids also fall back to the MAC
		// address.
		if (deviceId == null || deviceId.trim().length() == 0) {
			WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			deviceId = wm.getConnectionInfo().getMacAddress();
			if (deviceId != null)
				deviceId = deviceId.replaceAll(":", "a");
		}

		// The prefix is added only to a non-blank id, so a null result stays null rather than
		// becoming the bare prefix.
		if (deviceId != null && deviceId.trim().length() > 0) {
			deviceId = "thinkure_" + deviceId;
		}
		
		return deviceId;
	}
	
	/**
	 * Host of the push server; refreshed from SystemParameterUtil in onCreate and connect, and
	 * overwritten by connectToBroker when it switches servers or falls back to an empty host.
	 */
	private String brokerHostName = "";
	/**
	 * The single topic this service subscribes to, set once in onCreate from getLocaldeviceId.
	 */
	private String topicName = "";
	
	/**
	 * The order matters here: the client must exist before handleStart runs, because handleStart
	 * stops the service when mqttClient is still null.
	 */
	@Override
    public void onCreate() 
    {
		ValtaBexApplication.MyLog("e", "mqtt", "onCreate Start: " + sInstance);
		super.onCreate();

		connectionStatus = MQTTConnectionStatus.INITIAL;
		mBinder = new LocalBinder<MQTTService>(this);
        
		// Only the "isConnect" key is read from this preferences file here.
		SharedPreferences settings = getSharedPreferences(MQTTService.APP_ID, MODE_PRIVATE);
		brokerHostName = SystemParameterUtil.getPushServerIP(getApplicationContext());
		// Topic per device: each install subscribes to its own device-id topic, so the server must
		// publish to that id.
		topicName = getLocaldeviceId(getApplicationContext());

        // An empty default means that with no stored value the flag ends up "1", so the connection
        // is enabled by default.
        isConnect = settings.getString("isConnect", "");
        ValtaBexApplication.MyLog("e", "mqtt", "isConnect:" + isConnect);
        // Normalises the flag to "0" or "1"; for example a stored "" or "true" becomes "1", and
        // only "0" stays disabled.
        if (isConnect.compareTo("0")!=0)
        {
        	isConnect = "1";
        }
        
        //Register for Intents
        dataEnabledReceiver = new BackgroundDataChangeIntentReceiver();
        // Re-runs setup or tears down the connection when the user toggles background data;
        // onDestroy unregisters it.
        registerReceiver(dataEnabledReceiver, new IntentFilter(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED));
        
		// Creates the client for the current host; if this fails, mqttClient stays null and
		// handleStart later calls stopSelf.
		defineConnectionToBroker(brokerHostName);
				
		// handleStart blocks on network work and joins further threads, so it runs off the main
		// thread; sInstance is assigned below while it may still be running.
		new Thread(new Runnable() {
			public void run() {
				handleStart();
			}
		}, "MQTTservice").start();
		sInstance = this;
		ValtaBexApplication.MyLog("e", "mqtt", "onCreate Start End" + sInstance);
    }
    
	@Override
    public void onStart(Intent intent, int startId) 
    {
		sInstance = this;
		ValtaBexApplication.MyLog("e", "mqtt", "onStart");
    }
	
	/**
	 * Only records the instance; all connection work is started from onCreate, so repeated starts
	 * do not reconnect.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		sInstance = this;
		ValtaBexApplication.MyLog("e", "mqtt", "onStartCommand");
	  // START_STICKY asks the system to recreate the service after it is killed, which runs
	  // onCreate and the whole connect sequence again.
	  return START_STICKY;
	}
	
	dbHelper SQLHelper;
	SQLiteDatabase db;
	/**
	 * Synchronized because it is reached both from the onCreate thread and from
	 * BackgroundDataChangeIntentReceiver; a second call waits for the first to finish. It opens
	 * the database that notifyUser later uses to record alarms, so alarms can only be stored after
	 * this has run.
	 */
	synchronized void handleStart() 
	{
		ValtaBexApplication.MyLog("e", "mqtt", "handleStart Start");
		// Opens a fresh helper and writable database on every call; SQLHelper and db are the
		// fields notifyUser passes to the alarm record writer and proof writer.
		SQLHelper = new dbHelper(getApplicationContext(), "db", null, 22);
		db = SQLHelper.getWritableDatabase();
		
		// A null client means defineConnectionToBroker failed, so the service stops itself instead
		// of registering receivers.
		if (mqttClient == null) 
		{
			stopSelf();
		}
		else
		{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			// Check whether the background data user preference setting is ticked
			if (!cm.getBackgroundDataSetting()) 
			{
				// With background data off, no connection is tried and no receivers are
				// registered; BackgroundDataChangeIntentReceiver calls this method again when the
				// setting returns.
				connectionStatus = MQTTConnectionStatus.NOTCONNECTED_DATADISABLED;
				broadcastServiceStatus(getText(R.string.not_connected_background_data_disabled).toString());
			}
			else
			{
				// Pushes the current status and every cached message to any listening UI before a
				// new connection is tried.
				rebroadcastStatus();
				rebroadcastReceivedMessages();
				
				// Skips the whole connect step when the static client is already connected, for
				// example when handleStart is re-run by the background-data receiver.
				if (!isAlreadyConnected()) 
				{
					// Update status
					connectionStatus = MQTTConnectionStatus.CONNECTING;
					
	                // Posts the disconnected-icon status notification under
	                // MQTT_NOTIFICATION_UPDATE while the connection is being set up; a later
	                // status notification with the same id replaces it.
	                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	                Notification notification = new Notification(R.drawable.disconnected, getText(R.string.camera_notification_service).toString(), System.currentTimeMillis());
	                notification.flags |= Notification.FLAG_ONGOING_EVENT;
	    			notification.flags |= Notification.FLAG_NO_CLEAR;
	
	    			Intent notificationIntent = new Intent(this, NotificationActivity.class);
	    			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

	                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	                // The notification is posted with no content intent attached.
	                nm.notify(MQTT_NOTIFICATION_UPDATE, notification);

					// Without a network, the status becomes waiting-for-internet and the
					// connectivity receiver registered below makes the later attempt.
					if (isOnline())
					{
						ValtaBexApplication.MyLog("e", "mqtt", "handleStart 1");
						// Check whether the MQTT service must launch
						if (isConnect.compareTo("1")==0) {
							// Only an enabled connection is opened here; with the flag at "0" the
							// receivers are still registered but nothing connects.
							ValtaBexApplication.MyLog("e", "mqtt", "handleStart 2");
							// Connect and subscribe run on their own thread, and join below makes
							// handleStart wait until both have finished before registering
							// receivers.
							Thread tmpThread = new Thread(new Runnable() 
							{
								public void run() 
								{
									// Schedule next PCS
									scheduleNextPCS(1);
									// Establish the MQTT connection
									ValtaBexApplication.MyLog("e", "myu", "connectToBroker 3");
									// Resets the retry counter so connectToBroker gets its full
									// two attempts for this start.
									connectRetry = 0;
									if (connectToBroker())
										subscribeToTopic(topicName);
								}
							});
							// join blocks this worker until connect and subscribe end; an
							// interrupt only cuts the wait short, and the thread keeps running.
							tmpThread.start();
							try {
								tmpThread.join();
							} catch (InterruptedException e) {
							}
						}
					}
					else
					{
						// Update connection status
						connectionStatus = MQTTConnectionStatus.NOTCONNECTED_WAITINGFORINTERNET;
						broadcastServiceStatus(getText(R.string.waiting_for_network_connection).toString());
					}
				}
					
				// Register the connectivity receiver
				if (netConnReceiver == null) 
				{
					// Registered once and kept until disconnectFromBroker, so later network
					// changes can trigger reconnects.
					netConnReceiver = new NetworkConnectionIntentReceiver();
					registerReceiver(netConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				}
				
				
		        // Register the receiver for ping broadcast
				ValtaBexApplication.MyLog("e", "myu", "pingSender " + pingSender);
				// pingSender is static, so a receiver already registered by an earlier instance is
				// not registered a second time.
				if (pingSender == null) 
				{
					pingSender = new PingSender();
					ValtaBexApplication.MyLog("e", "myu", "pingSender " + pingSender);
					registerReceiver(pingSender, new IntentFilter(MQTT_PING_ACTION));
				}
				
		        // Register the receiver for pcs broadcast
				if (pcsSender == null) 
				{
					// Registered once per instance; scheduleNextPCS, called from the connect
					// thread above, fires its action.
					pcsSender = new PCSSender();
					registerReceiver(pcsSender, new IntentFilter(MQTT_PCS_ACTION));
				}
					
				ValtaBexApplication.MyLog("e", "mqtt", "handleStart End");
			}
		}
  	}
	
	/**
	 * Tears down in a fixed order: the broker connection and all receivers it owns, then every
	 * notification, a final status broadcast, the data receiver, and the binder link.
	 */
	@Override
    public void onDestroy() 
    {
		ValtaBexApplication.MyLog("e", "mqtt", "onDestroty");
		super.onDestroy();
		
		// true also cancels every notification of this app, including pending alarm notifications.
		disconnectFromBroker(true);
		broadcastServiceStatus(getText(R.string.disconnected).toString());

		// The data receiver is unregistered here rather than in disconnectFromBroker, because it
		// must stay active while the user disconnects or background data is off.
		if (dataEnabledReceiver != null) 
		{
			unregisterReceiver(dataEnabledReceiver);
			dataEnabledReceiver = null;
		}
		
		// Drops the binder's weak reference so a client still holding the binder can no longer
		// reach this service.
		if (mBinder != null) {
			mBinder.close();
			mBinder = null;
		}
    }

	private BackgroundDataChangeIntentReceiver dataEnabledReceiver;

	// Background data change receiver - used to detect changes in the platform background data setting and, if the setting is disabled, disconnect from the MQTT broker
	private class BackgroundDataChangeIntentReceiver extends BroadcastReceiver 
	{
		/**
		 * getBackgroundDataSetting is deprecated in the platform, hence the suppression; the
		 * receiver still relies on it.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context ctx, Intent intent) 
		{
			// A partial wake lock keeps the CPU running while handleStart connects, which can
			// block for several seconds.
			PowerManager pm = (PowerManager) getSystemService(Service.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
			wl.acquire();

			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);	
			// When data is re-enabled, the client is rebuilt from the stored host and handleStart
			// repeats the full start sequence on this receiver's thread.
			if (cm.getBackgroundDataSetting())
			{
				defineConnectionToBroker(brokerHostName);
				handleStart();
			} 
			else 
			{
				connectionStatus = MQTTConnectionStatus.NOTCONNECTED_DATADISABLED;
				broadcastServiceStatus(getText(R.string.not_connected_background_data_disabled).toString());
				// true also cancels all notifications, so alarms already shown are removed when
				// background data is turned off.
				disconnectFromBroker(true);
			}
			// Released only on normal return; an exception thrown by handleStart or
			// disconnectFromBroker skips this line and the lock stays held.
			wl.release();
		}
	}   
    
	/**
	 * Sends the status text as a broadcast limited to this app's package, so only receivers inside
	 * the app can get it.
	 */
	private void broadcastServiceStatus(String statusDescription) 
	{
		// Inform the app (for times when the Activity UI is running / active) of the current MQTT connection status so that it can update the UI accordingly
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(MQTTService.MQTT_STATUS_INTENT);
		// setPackage keeps the broadcast inside this app.
		broadcastIntent.setPackage(getPackageName());
		broadcastIntent.putExtra(MQTTService.MQTT_STATUS_MSG, statusDescription);
		sendBroadcast(broadcastIntent);	 	
	}

	/**
	 * Same in-package broadcast as the status one, carrying topic and body in separate extras.
	 */
	private void broadcastReceivedMessage(String topic, String message) 
	{
		// Pass a message received from the MQTT server on to the Activity UI (for times when it is running / active) so that it can be displayed in the app GUI
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(MQTTService.MQTT_MSG_RECEIVED_INTENT);
		// Restricted to this package for the same reason as the status broadcast.
		broadcastIntent.setPackage(getPackageName());
		broadcastIntent.putExtra(MQTTService.MQTT_MSG_RECEIVED_TOPIC, topic);
		broadcastIntent.putExtra(MQTTService.MQTT_MSG_RECEIVED_MSG, message);
		
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Returns the default locale in its underscore form; notifyUser looks for "zh_CN" inside it to
	 * pick the Chinese alert text.
	 */
	public String getLocalLanguage()
    {
        Locale mLocale = Locale.getDefault();
        ValtaBexApplication.MyLog("i", "", "xxOrion-----------mLocale.toString():---" + mLocale.toString());
    	return mLocale.toString();
    }
    
    /**
     * Latest alarm notification waiting to be shown; written by notifyUser and read and cleared by
     * notifyDelay, always under mutexNotification.
     */
    private static Notification notificationLast = null;
    /**
     * True while a notifyDelay thread is sleeping, so notifyUser starts at most one such thread at
     * a time.
     */
    private static boolean     isNotificationThread = false;

    /**
     * Guards notificationLast and isNotificationThread between notifyUser and the delayed poster.
     */
    private static Object mutexNotification = new Object();

    // Shows the last alarm notification after a short delay
    Runnable notifyDelay = new Runnable() {
		// Waits one second and then posts whatever notificationLast holds at that moment. For
		// example, three alarms arriving within that second start one thread only, each replaces
		// notificationLast, and only the third is shown.
		public void run() {
		    
			try {
				// If interrupted, the stack trace is printed and the notification is posted at
				// once.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			
			{
			  NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			  // Posting, clearing and resetting the flag under one lock means a notifyUser call
			  // arriving just after this block starts a fresh delayed thread instead of losing its
			  // notification.
			  synchronized(mutexNotification)
			  {
				nm.notify(MQTTService.MQTT_NOTIFICATION_ONGOING, notificationLast);
				notificationLast = null;
				isNotificationThread = false;
			  }
			}
		}
	};
	
	
	/**
	 * Type 0 records an alarm, builds its text from the message body and shows it after a
	 * one-second delay; types ONGOING and UPDATE post a status notification at once under the
	 * MQTT_NOTIFICATION_UPDATE id. For type 0 the title argument is not used, and alert is the
	 * fallback text when the body cannot be parsed.
	 */
	private void notifyUser(String alert, String title, String body, int notificationType) 
	{
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        
        // ONGOING uses the disconnected icon, and UPDATE, below, uses the connected icon; both
        // cannot be swiped away.
        if (notificationType == MQTT_NOTIFICATION_ONGOING)
        {
	        notification = new Notification(R.drawable.disconnected, alert, System.currentTimeMillis());
	        notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
        }
        else if (notificationType == MQTT_NOTIFICATION_UPDATE)
        {
	        // Used for the connected state after a successful subscribe.
	        notification = new Notification(R.drawable.connected, alert, System.currentTimeMillis());
	        notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;        
        }

        
        // Type 0 is a received alarm message
        if ( notificationType == 0)
        {
			// Every received body is stored, whether or not it parses as a camera alarm.
			AlarmRecordFileManager recordManager = new AlarmRecordFileManager();
			recordManager.NewRecord(SQLHelper, db, body);
			
			// The body is an "&"-separated record: field 0 is the kind, 2 the camera id, 3 a time
			// in seconds, 4 the alarm type code, 6 the number of proofs, with proof names at 8, 10
			// and so on.
			String tmpText[]=body.split("&");
			new String(body);
			
			// Bodies with fewer than four fields keep the alert passed in by the caller as the
			// notification text.
			if (tmpText.length >= 4)
			{
				// Only a first field exactly equal to "CameraAlarm" rewrites the alert; any other
				// kind keeps the caller's text.
				if (tmpText[0].equals("CameraAlarm"))
				{
					// Field 3 holds seconds and is turned into milliseconds; non-numeric text
					// there throws NumberFormatException, which ends notifyUser before any
					// notification is built.
					Long tmpLong= Long.parseLong(tmpText[3])*1000;
					ValtaBexApplication.MyLog("e", "mqtt", "tmpLong: "+tmpLong);
					// The formatter below prints month, day and time of this instant in the
					// default time zone, without a year.
					Timestamp timestamp = new Timestamp(tmpLong);	
					ValtaBexApplication.MyLog("e", "mqtt", "timestamp: "+timestamp);
					// MM-dd HH:mm:ss is the date format used in the English alert.
					SimpleDateFormat df=new SimpleDateFormat("MM-dd HH:mm:ss");//设置日期格式
					String str=df.format(timestamp);
					String tmpBody = new String(str);
					
					
					// Write the alarm proofs into the database
					if (tmpText.length >= 7) {
						// Field 6 is the proof count; each proof is written to the database under
						// the camera id parsed from field 2.
						int numProof = Integer.parseInt(tmpText[6]);
						// With numProof 2 the record needs at least 11 fields, and the loop reads
						// fields 8 and 10; a shorter record skips the proofs entirely.
						if (tmpText.length >= numProof*2+7) {
							for (int i=0;i<numProof;i++) {
								// Built only for the log line; the database call receives the
								// camera id and the proof name separately.
								String proof=tmpText[2]+"/"+tmpText[i*2+8];
								ValtaBexApplication.MyLog("e", "myu", "proof: "+proof);
								
								// Integer.valueOf throws NumberFormatException when field 2 is not
								// a number, which stops notifyUser before the notification is
								// built.
								SQLHelper.WriteCameraAlarmProof(db, Integer.valueOf(tmpText[2]), tmpText[i*2+8]);
							}
						}
					}
	
					// Stays empty when there is no type field or the code has no mapping, so the
					// alert then has no source text.
					String alarmSource = "";
					// Field 4 is the alarm type code that selects the source string shown in the
					// alert.
					if (tmpText.length >= 5) 
					{
						if (tmpText[4].equals("11"))
						{
							if ( "RalnoRia".equals("AlarmSecur") || "RalnoRia".equals("CloudAlarmCam") )
								alarmSource = getText(R.string.MotionDetectionAlarm).toString();
							else
								alarmSource = getString(R.string.my_picture_change);
						}
						else
						{
		                    // Several codes share one string; for example "2" and "22" both show
		                    // the DoorSensor text, and "8" and "29" both show PanicButton.
		                    String sAlarmType = tmpText[4];					
							if (sAlarmType.equals("0") || sAlarmType.equals("24"))
	                        {
	                            alarmSource = getText(R.string.RCSOSKey).toString();
	                        }
	                        else if (sAlarmType.equals("1") || sAlarmType.equals("23"))
	                        {
	                            alarmSource = getText(R.string.PIRMotionSensor).toString();
	                        }
	                        else if (sAlarmType.equals("2") || sAlarmType.equals("22"))
	                        {
	                            alarmSource = getText(R.string.DoorSensor).toString();
	                        }
	                        else if (sAlarmType.equals("3") || sAlarmType.equals("27"))
	                        {
	                            alarmSource = getText(R.string.SmokeDetector).toString();
	                        }
	                        else if (sAlarmType.equals("4"))
	                        {
	                            alarmSource = getText(R.string.GasDetector).toString();
	                        }
	                        else if (sAlarmType.equals("5"))
	                        {
	                            alarmSource = getText(R.string.IRPhotoBeamDetector).toString();
	                        }
	                        else if (sAlarmType.equals("6"))
	                        {
	                            alarmSource = getText(R.string.GlassBrokenSensor).toString();
	                        }
	                        else if (sAlarmType.equals("7"))
	                        {
	                            alarmSource = getText(R.string.WaterSensor).toString();
	                        }
	                        else if (sAlarmType.equals("29"))
	                        {
	                            alarmSource = getText(R.string.PanicButton).toString();
	                        }
	                        else if (sAlarmType.equals("8"))
	                        {
	                            alarmSource = getText(R.string.PanicButton).toString();
	                        }
	                        else if (sAlarmType.equals("9"))
	                        {
	                            alarmSource = getText(R.string.SOSMedicalHelp).toString();
	                        }	                        
	                        else if (sAlarmType.equals("10"))
	                        {
	                            alarmSource = getText(R.string.HijackAlarm).toString();
	                        }
	                        else if (sAlarmType.equals("11"))
	                        {
	                            alarmSource = getText(R.string.MotionDetectionAlarm).toString();
	                        }
	                        else if (sAlarmType.equals("12"))
	                        {
	                            alarmSource = getText(R.string.Water_Detector).toString();
	                        }
	                        else if (sAlarmType.equals("13"))
	                        {
	                            alarmSource = getText(R.string.Vibration_Detector).toString();
	                        }
	                        else if (sAlarmType.equals("14"))
	                        {
	                            alarmSource = getText(R.string.CID_Detector).toString();
	                        }
	                        else if (sAlarmType.equals("15"))
	                        {
	                            alarmSource = getText(R.string.TEMP_Detector).toString();
	                        }
	                        else if (sAlarmType.equals("62"))
	                        {
	                            alarmSource = getString(R.string.my_sensor_lock).toString();
	                        }
						}
					}
	
					// The alert wording is chosen by locale; the localized source name is built
					// above in either case.
					String Language=getLocalLanguage();					
					// Matches any locale string that contains zh_CN, such as one with a script or
					// variant suffix.
					if (Language.contains("zh_CN"))//if the language == "zh_CN"
					{
						SimpleDateFormat df2=new SimpleDateFormat("HH时mm分ss秒");//设置日期格式
						String tmpBody2 = df2.format(timestamp);
						// The Chinese alert uses only the time of day, the source name and the
						// camera id from field 2.
						alert = tmpBody2+ alarmSource + "触发报警，请您及时访问设备（"+ tmpText[2]+"）确认现场情况。";
						
					}
	
					else
	
					{
						
					
						// Example: a record with camera id 7 and type code "2" gives the formatted
						// time, the DoorSensor text, then " Check Camera 7".
						alert = tmpBody +" " +alarmSource + " Check Camera " + tmpText[2];
					}
				}
				
			}
			
			
			
			// Only the pending notification is replaced inside the lock; posting happens later in
			// notifyDelay.
			synchronized (mutexNotification) 
			{
			    // An alarm that is still waiting to be posted is dropped in favour of this newer
			    // one.
			    if ( notificationLast != null )
			    {
			    	ValtaBexApplication.MyLog("e", "myu", "notificationLast last exist");
			    	notificationLast = null;
			    }
			    // Built with the alarmed icon and the alert text; notifyDelay posts it under the
			    // MQTT_NOTIFICATION_ONGOING id, so each alarm replaces the previously shown one.
			    notificationLast = new Notification(R.drawable.alarmed, alert, System.currentTimeMillis());
	       	    
			    // To use the default sound/vibrate I need to set the following flags
			    notificationLast.defaults |= Notification.DEFAULT_LIGHTS;
			    notificationLast.defaults |= Notification.DEFAULT_SOUND;
			    notificationLast.defaults |= Notification.DEFAULT_VIBRATE;

			    // Auto-cancel removes the alarm notification when the user taps it, unlike the
			    // status notifications.
			    notificationLast.flags |= Notification.FLAG_AUTO_CANCEL;
		        notificationLast.ledARGB = 0xffff00ff;
		 
				Intent notificationIntent = new Intent(this, NotificationActivity.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The raw body is carried as the intent action so that NotificationActivity
				// receives the alarm record when the notification is tapped.
				notificationIntent.setAction(body);
				
				ValtaBexApplication.MyLog("e", "mqtt", "notificationIntent:" + notificationIntent+" "+this);
				PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				ValtaBexApplication.MyLog("e", "mqtt", "contentIntent:" + contentIntent);
				
				notificationLast.contentIntent = contentIntent;
				Random rand = new Random();
				int tmpInt = rand.nextInt(999999);
				// Starts the delayed poster only if none is waiting; otherwise the sleeping thread
				// picks up this newer notification.
				if ( isNotificationThread == false )
			    {
			      isNotificationThread = true;
			      new Thread(notifyDelay).start();
			    }
			}
        }
        else
        {
			// Status notifications are posted with no content intent attached.
			Intent notificationIntent = new Intent(this, NotificationActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			
			ValtaBexApplication.MyLog("e", "mqtt", "notificationIntent:" + notificationIntent+" "+this);
			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			ValtaBexApplication.MyLog("e", "mqtt", "contentIntent:" + contentIntent);
			// Re-use a single notification ID so that only one app
			// notification is shown at any time
			nm.notify(MQTT_NOTIFICATION_UPDATE, notification);
			// When the type is MQTT_NOTIFICATION_UPDATE the connected notification just posted is
			// cancelled again, so only failure notifications (ONGOING) remain visible under that
			// id.
			if ( "RalnoRia".equals("AlarmSecur") || notificationType != MQTT_NOTIFICATION_UPDATE   )
			{
			}
			else
			{
				// No need to display the 连接成功 notification bar
				ValtaBexApplication.MyLog("e", "myu", "Cancel MQTT_NOTIFICATION_UPDATE");
	            // Removes the connected notification and also the disconnected one that
	            // handleStart posted under the same id.
	            nm.cancel(MQTT_NOTIFICATION_UPDATE);
			}
        }
	}
    
	/**
	 * Created in onCreate and closed and nulled in onDestroy; onBind returns null after that.
	 */
	private LocalBinder<MQTTService> mBinder;

	/**
	 * Binder returned from onBind that lets a bound client in the same process call this service's
	 * public methods directly.
	 */
	public class LocalBinder<S> extends Binder {
        /**
         * Weak, so a client keeping the binder does not keep a destroyed service object reachable.
         */
        private WeakReference<S> mService;

        public LocalBinder(S service) {
            mService = new WeakReference<S>(service);
        }

        /**
         * Returns null once the service object has been collected; after close() the field is null
         * and this call throws NullPointerException.
         */
        public S getService() {
            return mService.get();
        }

        /**
         * Called from onDestroy so the binder no longer leads to the service.
         */
        public void close() {
            mService = null;
        }
    }
    
	// Service binder
	@Override
	public IBinder onBind(Intent intent) 
	{
		// The same binder object is handed to every client.
		ValtaBexApplication.MyLog("e", "mqtt", "onBind");
        return mBinder;
	}
    
	// Public methods - retrieve current connection status and enable, disable, or force reconnect
    public MQTTConnectionStatus getConnectionStatus() 
    {
    	// The last value written by any connect, disconnect or failure path.
    	return connectionStatus;
    }
    
    // Method to determine whether the connection has been disconnected even though the service is running
    public boolean isUserDisconnected() 
    {
    	// True only after disconnect() has run and no later connect has succeeded.
    	return connectionStatus == MQTTConnectionStatus.NOTCONNECTED_USERDISCONNECT;
    }
    
    // Function to update service with connection status by rebroadcasting the current state
    public void rebroadcastStatus() 
    {
		// Stays empty for any status not handled below, and an empty string is then broadcast.
		String status = "";
		
		// Converts the current status enum to its display string and broadcasts it, so a UI that
		// starts late can show the state without waiting for the next change.
		switch (connectionStatus) 
		{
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
		
		// Goes out on the same in-package status broadcast as every other change.
		broadcastServiceStatus(status);
    }

    // Connect
    public void connect()
    {
		// Reads the preferences file, but only the host is refreshed; the isConnect flag is not
		// consulted on this path.
		SharedPreferences settings = getSharedPreferences(MQTTService.APP_ID, MODE_PRIVATE);
		// Picks up a host changed elsewhere, for example by connectToBroker switching servers,
		// before the client is rebuilt.
		brokerHostName = SystemParameterUtil.getPushServerIP(getApplicationContext());
		ValtaBexApplication.MyLog("e", "myu", "brokerHostName connect: " + brokerHostName);
		ValtaBexApplication.MyLog("e", "mqtt", "connect");
    	// When already connected, the only action is a ping one second later; otherwise the client
    	// is rebuilt and connected synchronously.
    	if (connectionStatus != MQTTConnectionStatus.CONNECTED) 
    	{
	    	// Disconnects and replaces any existing client, so a half-open client from an earlier
	    	// attempt is discarded.
	    	defineConnectionToBroker(brokerHostName);
	    		
			// Forces generateClientId to read the Android ID again for this connection.
			mqttClientId = null;
			
			// Offline, the status becomes waiting-for-internet, and the connectivity receiver
			// registered below makes the attempt once a network appears.
			if (isOnline())
			{
				// Runs connect and subscribe on a separate thread and joins it, so connect()
				// returns only after the attempt ends.
				Thread tmpThread = new Thread(new Runnable() 
				{
					public void run() 
					{
						ValtaBexApplication.MyLog("e", "myu", "connectToBroker 4");
						// Gives this attempt its full two tries inside connectToBroker.
						connectRetry = 0;
						if (connectToBroker())
							subscribeToTopic(topicName);
					}
				});
				// The caller blocks until the thread finishes, because join follows immediately.
				tmpThread.start();
				try {
					// An interrupt only ends the wait; the connect thread itself carries on.
					tmpThread.join();
				} catch (InterruptedException e) {
				}
			}
			else
			{
				// Update connection status
				connectionStatus = MQTTConnectionStatus.NOTCONNECTED_WAITINGFORINTERNET;
				// No retry is scheduled here; reconnecting relies on the connectivity receiver
				// below.
				broadcastServiceStatus(getText(R.string.waiting_for_network_connection).toString());
			}
				
			// Register the connectivity receiver
			if (netConnReceiver == null) 
			{
				// Registered again here because disconnect() unregisters it through
				// disconnectFromBroker.
				netConnReceiver = new NetworkConnectionIntentReceiver();
				registerReceiver(netConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			}
			
			
	        // Register the receiver for ping broadcast
			ValtaBexApplication.MyLog("e", "myu", "pingSender2 " + pingSender); 
			// Needed after a user disconnect, which unregisters and nulls the static pingSender.
			if (pingSender == null) 
			{
				pingSender = new PingSender();
				ValtaBexApplication.MyLog("e", "myu", "pingSender2 " + pingSender);
				registerReceiver(pingSender, new IntentFilter(MQTT_PING_ACTION));
			}
			
	        // Register the receiver for pcs broadcast
			if (pcsSender == null) 
			{
				// Restored for the same reason; disconnectFromBroker nulls pcsSender too.
				pcsSender = new PCSSender();
				registerReceiver(pcsSender, new IntentFilter(MQTT_PCS_ACTION));
			}
    	}
    	else
    	{
    		// Connected already? Ping now
    		scheduleNextPingNow();
    	}
    }

    // Disconnect
    public void disconnect() 
    {
    	// Don't disconnect/change the connection status if already disconnected! (As otherwise we will overwrite the connection status message!)
    	if (connectionStatus != MQTTConnectionStatus.NOTCONNECTED_USERDISCONNECT) 
    	{
    		// false keeps the notifications on screen, unlike the teardown in onDestroy.
    		disconnectFromBroker(false);
	    	
	    	// Update the connection status
    		connectionStatus = MQTTConnectionStatus.NOTCONNECTED_USERDISCONNECT;
			// Sent only when the status actually changes, so repeated calls send no extra
			// broadcast.
			broadcastServiceStatus(getText(R.string.disconnected).toString());
    	}
    }

    // Connection lost method (called by the MQTT client)
	@Override
	public void connectionLost() throws Exception 
	{
		// The wake lock covers the reconnect below, which can block on the network.
		PowerManager pm = (PowerManager) getSystemService(Service.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
		wl.acquire();
		
		ValtaBexApplication.MyLog("e", "myu", "connectionLost connectionStatus" + mqttClient + " " + connectionStatus);
		
		// Ignored while CONNECTING, because connectToBroker is then already running and sets the
		// status itself.
		if (connectionStatus != MQTTConnectionStatus.CONNECTING)
		{
			// Have we lost our data connection?
			if (!isOnline()) 
			{
				// No reconnect while offline; NetworkConnectionIntentReceiver reconnects when a
				// connection is back.
				connectionStatus = MQTTConnectionStatus.NOTCONNECTED_WAITINGFORINTERNET;
				broadcastServiceStatus(getText(R.string.connection_lost_no_network_connection).toString());
	
				// Inform the user (for times when the Activity UI isn't running) that we are no longer able to receive messages
				notifyUser(getText(R.string.connection_lost_no_network_connection).toString(), getText(R.string.camera_notification_service).toString(), getText(R.string.connection_lost_no_network_connection).toString(), MQTTService.MQTT_NOTIFICATION_ONGOING); 				
			}
			else 
			{
				// A network is present, so the loss is treated as a server-side drop and a
				// reconnect is tried at once on the client's callback thread.
				connectionStatus = MQTTConnectionStatus.NOTCONNECTED_UNKNOWNREASON;
				broadcastServiceStatus(getText(R.string.connection_lost_reconnecting).toString());
                
				ValtaBexApplication.MyLog("e", "myu", "connectToBroker 5");
				// A fresh retry budget for this reconnect, independent of any earlier attempt.
				connectRetry = 0;
				if (connectToBroker())
					subscribeToTopic(topicName);
			}
		}
		
		wl.release();
	}

	// Received Message method (called by the MQTT client) 
	@Override
	public void publishArrived(String topic, byte[] payloadbytes, int qos, boolean retained) 
	{
		// Held while the message is stored, broadcast and turned into a notification.
		PowerManager pm = (PowerManager) getSystemService(Service.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
		wl.acquire();
		
		// Called when a message has been received on a topic that the client subscribes to. 
		String messageBody = new String(payloadbytes);
		// Only a new or changed value for the topic reaches the UI and the user; a repeat of the
		// last body on the same topic is dropped.
		if (addReceivedMessageToStore(topic, messageBody)) 
		{
	        // Pass a message received from the MQTT server on to the Activity UI
			// (for times when it is running / active) so that it can be displayed in the app GUI
			broadcastReceivedMessage(topic, messageBody);

	        // Inform the user (for times when the Activity UI isn't running) that 
			// there is a new message
			notifyUser(getText(R.string.camera_alarm_received).toString(), getText(R.string.camera_notification_service).toString(), messageBody, 0);
		}
		
		// Received message - restart the ping timer
		scheduleNextPing();
		
		// Released only on normal return; an exception thrown from notifyUser, for example a bad
		// number in the alarm body, skips this line.
		wl.release();
	}    
	
	// Method to create the client for the broker
	private void defineConnectionToBroker(String brokerHostName)
	{
		String mqttConnSpec = "tcp://" + brokerHostName + "@" + brokerPortNumber;

		ValtaBexApplication.MyLog("e", "mqtt", mqttConnSpec);
		try 
		{
			// Create connection spec
			if (mqttClient != null)
			{
				// Any previous client is disconnected and terminated first, so only one client and
				// one callback registration exist at a time.
				mqttClient.disconnect();
				if ( mqttClient != null )
				{
					// Checked again, although nothing between the two checks sets the client to
					// null.
					mqttClient.terminate();
				}
			}
			
			// Cleared first, so if creation throws, the field is null and not the terminated old
			// client.
			mqttClient = null;
			// usePersistence is null here, so no persistence object is passed to the client.
			mqttClient = MqttClient.createMqttClient(mqttConnSpec, usePersistence);

			// Register this instance of MQTTService as the handler
			mqttClient.registerSimpleHandler(this);
		} 
		catch (Exception e) 
		{
			// A null client makes connectToBroker return false and handleStart stop the service.
			mqttClient = null;
			connectionStatus = MQTTConnectionStatus.NOTCONNECTED_UNKNOWNREASON;
			
			// Reported both as a status broadcast and as a lasting notification, so the failure
			// shows even with no UI open.
			broadcastServiceStatus(getText(R.string.invalid_connection_parameters).toString());
				
			// Inform the user (for times when the Activity UI isn't running) that we can't connect
			notifyUser(getText(R.string.unable_to_connect).toString(), getText(R.string.camera_notification_service).toString(), getText(R.string.unable_to_connect).toString(), MQTTService.MQTT_NOTIFICATION_ONGOING);
		}
	}
	
	/**
	 * Counts failed attempts within one connectToBroker call chain; each caller resets it to 0
	 * first, and the second failure ends the recursion.
	 */
	int connectRetry = 0;

	// Method to actually connect to the broker
	private boolean connectToBroker() 
	{
		// Stays true only when the client is connected or the connect succeeds below;
		// MqttException paths overwrite it or return directly.
		boolean bRet = true;
		// Connect to the broker
		try 
		{
			ValtaBexApplication.MyLog("e", "mqtt", "connect 1");
			// No client means defineConnectionToBroker failed, and false stops the caller from
			// subscribing.
			if (mqttClient == null)
			{
				bRet = false;
			}
			else 
			{
				ValtaBexApplication.MyLog("e", "mqtt", "connect 2" + mqttClient);
				// An already connected client counts as success without reconnecting or restarting
				// the ping timer.
				if(mqttClient.isConnected())
				{
					ValtaBexApplication.MyLog("e", "mqtt", "connect 2 connected");
					bRet = true;
				}
				else
				{					
					// Set before the blocking connect so connectionLost, if fired meanwhile, does
					// not start a second reconnect.
					connectionStatus = MQTTConnectionStatus.CONNECTING;
					
					// cleanStart false asks the broker to keep the session and its subscriptions
					// across reconnects; the client id is cached until connect() clears it.
					mqttClient.connect(generateClientId(), cleanStart, (short) 10);			
					ValtaBexApplication.MyLog("e", "mqtt", "connect 3");
					// Only reached when connect did not throw, so the broadcast follows an actual
					// connection.
					broadcastServiceStatus(getText(R.string.connected).toString());
					ValtaBexApplication.MyLog("e", "mqtt", "connect 4");
					
					// Update connection status
					connectionStatus = MQTTConnectionStatus.CONNECTED;
					ValtaBexApplication.MyLog("e", "mqtt", "connect 5");
					// Start the ping timer.
					scheduleNextPing();
					
					// A success in the recursive retry resets the counter for the next failure
					// chain.
					connectRetry = 0;
					bRet = true;
				}
			}
		} 
		catch (MqttException e) 
		{
			// Connection failed - refresh the push server address and retry
			ValtaBexApplication.MyLog("e", "mqtt", "connect err");
			boolean isGetServerList = false;
			if ( "RalnoRia".equals("AlarmSecur") || "RalnoRia".equals("CloudAlarmCam") )
			{
		        ValtaBexApplication.MyLog("e", "myu", "UpdateServiceConfigure iMqttServer:" + iMqttServer);
		        
		        if ( iMqttServer == -1)
		        {
                    ValtaBexApplication.MyLog("e", "myu", "UpdateServiceConfigure");
				    ServerListUpdator.UpdateServiceConfigure(SystemParameterUtil.getNameServerAddress(getApplicationContext()), "fnc");
				    iMqttServer = 0;                         
		        }

                List<String> tmplist1 = new LinkedList<String>();
                List<String> tmplist2 = new LinkedList<String>();
                List<String> tmplist3 = new LinkedList<String>();
                List<String> tmplist4 = new LinkedList<String>();
                List<String> tmplist5 = new LinkedList<String>();  
                

                int retStatusUpdate = ServerListUpdator.GetStatusUpdateServerList();
                ValtaBexApplication.MyLog("e", "myu", "retStatusUpdate " + retStatusUpdate );
                
                if ( retStatusUpdate != -1)
				ServerListUpdator.GetServerList(1L, 
						tmplist1, 
						tmplist2, 
						tmplist3, 
						tmplist4, 
						tmplist5);   

                if (tmplist1!=null)
                {
	                for (int i=0; i<tmplist1.size(); i++)
	                {
	                	ValtaBexApplication.MyLog("e", "myu", "tmplist1 " + i + ": " + tmplist1.get(i));
	                	SystemParameterUtil.setUpdateServerIP(getApplicationContext(), tmplist1.get(0) );
	                }
                }
                if (tmplist2!=null)
                {
	                for (int i=0; i<tmplist2.size(); i++)
	                {
	                	ValtaBexApplication.MyLog("e", "myu", "tmplist2 " + i + ": " + tmplist2.get(i));
	                	SystemParameterUtil.setServerIP(getApplicationContext(), tmplist2.get(0) ); 
	                }
                }
                if (tmplist3!=null)
                {
	                for (int i=0; i<tmplist3.size(); i++)
	                {
	                	ValtaBexApplication.MyLog("e", "myu", "tmplist3 " + i + ": " + tmplist3.get(i));
	                	SystemParameterUtil.setAlarmServerIP(getApplicationContext(), tmplist3.get(0)  );	
	                }
                }
                if (tmplist4!=null)
                {
	                for (int i=0; i<tmplist4.size(); i++)
	                {
	                	ValtaBexApplication.MyLog("e", "myu", "tmplist4 " + i + ": " + tmplist4.get(i));
	                	SystemParameterUtil.setPushServerIP(getApplicationContext(), tmplist4.get(0) );	
	                }
                }
                if (tmplist5!=null)
                {
	                for (int i=0; i<tmplist5.size(); i++)
	                {
	                	ValtaBexApplication.MyLog("e", "myu", "tmplist5 " + i + ": " + tmplist5.get(i));
	                	SystemParameterUtil.setCloudServerIP(getApplicationContext(), tmplist5.get(0) );
	                }
                }

				boolean isGet = false;
				int tmpI = -1;
				ValtaBexApplication.MyLog("e", "myu", "iMqttServer:" + iMqttServer);
                if (iMqttServer < tmplist4.size() )
                {
                	tmpI = iMqttServer;
                	iMqttServer ++;
                	isGet = true;
                }
                else
                {
                	iMqttServer = -1;
                }                
                ValtaBexApplication.MyLog("e", "myu", "tmpI" + tmpI);
                if ( isGet && tmpI != -1 )
                {
                	SystemParameterUtil.setPushServerIP(getApplicationContext(), tmplist4.get(tmpI) );
                    brokerHostName = tmplist4.get(tmpI);
                	defineConnectionToBroker(tmplist4.get(tmpI));
                	
    				ValtaBexApplication.MyLog("e", "myu", "tmplist=null");
    				
    				connectRetry ++;
    				
    				if (connectRetry >= 2)
    					return false;
    				else
    					return connectToBroker();
                }
                else
                {
    				ValtaBexApplication.MyLog("e", "myu", "tmplist=null");
                }
			}
			else
			{
				// Asks the account server for the current server set and, on success, reconnects
				// to its alarm push master URL.
				UserClientServerCollection set = new UserClientServerCollection();
				// A return value of 0 means the lookup succeeded and set was filled.
				int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getAccountServerAddress(getApplicationContext()), set);
				if (retTmp == 0)
				{
					// The new host is saved so that onCreate and connect() use it next time, and
					// it also becomes the current brokerHostName.
					SystemParameterUtil.setPushServerIP(getApplicationContext(), set.getmAlarmPushServer().getmMasterServerUrl());
					SystemParameterUtil.setPushServerIP(getApplicationContext(), set.getmAlarmPushServer().getmMasterServerUrl());
					brokerHostName = set.getmAlarmPushServer().getmMasterServerUrl();
					defineConnectionToBroker(set.getmAlarmPushServer().getmMasterServerUrl());
					
					// Retry trace: the first failure raises connectRetry to 1 and recurses; a
					// second failure raises it to 2 and returns false. One outer call therefore
					// makes at most two connect attempts.
					connectRetry ++;
					
					// The recursive call can fail into this same catch block, which is what bounds
					// the chain at two attempts.
					if (connectRetry >= 2)
						return false;
					else
						return connectToBroker();
				}
			}
			if (!isGetServerList){
		        // The empty host is also kept in brokerHostName, so
		        // BackgroundDataChangeIntentReceiver would rebuild the client with it.
		        brokerHostName  = "";
            	defineConnectionToBroker("");
			
				// Shares the counter with the branches above, so the total stays at two attempts.
				connectRetry ++;
				
				if (connectRetry >= 2)
					bRet = false;
				else
					bRet = connectToBroker();
			}
		}
		
		// Callers subscribe only when this is true.
		return bRet;
	}

	/**
	 * Set when a subscribe is tried without a connection; while true,
	 * NetworkConnectionIntentReceiver does not reconnect, and it is only cleared when a network
	 * change arrives with the flag at "0".
	 */
	private boolean isSubscribeError = false;
    
	// Send a request to the message broker to be sent messages published with 
	// the specified topic name. Wildcards are allowed.	
	private void subscribeToTopic(String topicName) 
	{
		// The topic is the device-id string from getLocaldeviceId.
		ValtaBexApplication.MyLog("e", "mqtt", "subscribeToTopic:" + topicName);
        
        // Subscribes on a separate thread and joins it, so the caller returns only after the
        // result has been broadcast and notified.
        Thread tmpThread = new Thread(new Runnable() 
		{
			public void run() 
			{
				boolean subscribed = false;
                 
				// Checks the static client again, since a lost connection between connect and
				// subscribe would make the subscribe fail.
				if (isAlreadyConnected() == false) {
					// Quick sanity check - don't try and subscribe if we don't 
					// have a connection
					
					ValtaBexApplication.MyLog("e", "mqtt", "Unable to subscribe as we are not connected");
					// Marks the error so later network changes do not reconnect, as described at
					// the field.
					isSubscribeError = true;
				} else {
					try {
						// The single-element topic array lines up with the single QoS in
						// qualitiesOfService.
						String[] tmpList = { topicName };
						// Subscribing again after each reconnect restores the subscription even if
						// the broker did not keep the session.
						mqttClient.subscribe(tmpList, qualitiesOfService);
						subscribed = true;
					} 
					catch (MqttNotConnectedException e) 
					{
						ValtaBexApplication.MyLog("e", "mqtt", "subscribe failed - MQTT not connected", e);
					} 
					catch (IllegalArgumentException e) 
					{
						ValtaBexApplication.MyLog("e", "mqtt", "subscribe failed - illegal argument", e);
					}
					catch (MqttException e) 
					{
						ValtaBexApplication.MyLog("e", "mqtt", "subscribe failed - MQTT exception", e);					
					} 

				}
				// Raise notification and update connection status if subscription failed
				if (!subscribed) 
				{
					broadcastServiceStatus(getText(R.string.unable_to_subscribe).toString());
					notifyUser(getText(R.string.unable_to_subscribe).toString(), getText(R.string.camera_notification_service).toString(), getText(R.string.unable_to_subscribe).toString(), MQTTService.MQTT_NOTIFICATION_ONGOING);
				} else {
					notifyUser(getText(R.string.camera_notification_service).toString(), getText(R.string.camera_notification_service).toString(), getText(R.string.connected).toString(), MQTTService.MQTT_NOTIFICATION_UPDATE);				
				}
			}
		}); 
        
        // Started and then joined right away, so the subscribe is synchronous for the caller.
        tmpThread.start();
		try {
		  	// An interrupt only ends the wait; the subscribe thread keeps running.
		  	tmpThread.join();
		} catch (InterruptedException e) {
		}       
	}

	// Disconnect from the message broker
	private void disconnectFromBroker(boolean isCancelAll) 
	{
		// Runs on its own thread and joins it, so receivers, the client and notifications are all
		// cleared before the caller goes on.
		Thread tmpThread = new Thread(new Runnable() 
		{
			public void run() 
			{
				try 
				{
					// Unregister the broadcast receivers
					try 
					{
						// Unregister the network state broadcast receiver
						if (netConnReceiver != null) 
						{
							// Unregistering first stops connectivity changes from reconnecting
							// while the client is being dropped.
							unregisterReceiver(netConnReceiver);
							netConnReceiver = null;
						}
								        
						// Unregister the ping receiver
						ValtaBexApplication.MyLog("e", "myu", "pingSender3 " + String.valueOf(pingSender) );
						// Clearing the static field lets a later connect() or handleStart register
						// a new ping receiver.
						if (pingSender != null) {
							unregisterReceiver(pingSender);
							pingSender = null;
							ValtaBexApplication.MyLog("e", "myu", "pingSender3 " + String.valueOf(pingSender) );
						}
								        
						// Unregister the pcs receiver
						if (pcsSender != null) 
						{
							unregisterReceiver(pcsSender);
							pcsSender = null;
						}
								    
					} 
					catch (Exception eee) 
					{
						ValtaBexApplication.MyLog("e", "mqtt", "unregister failed", eee);
					}
					
					// A ping alarm already set can still fire, but with the receiver unregistered
					// and the client null nothing acts on it.
					if (mqttClient != null) 
					{
	        			mqttClient.disconnect();
					}
				} 
				catch (MqttPersistenceException e) 
				{
					ValtaBexApplication.MyLog("e", "mqtt", "disconnect failed - persistence exception", e);				
				}
				finally 
				{
					// Cleared in finally, so the client is dropped even when disconnect throws a
					// persistence error.
					mqttClient = null;
	        	}
				
				// Only onDestroy and the background-data receiver pass true; a user disconnect
				// keeps the notifications.
				if (isCancelAll)
				{
			        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        		nm.cancelAll();
				}
			}
		}); 
        
        tmpThread.start();
		try {
		  	tmpThread.join();
		} catch (InterruptedException e) {
		}       
	}

	// Checks if the MQTT client thinks it has an active connection
	private boolean isAlreadyConnected() 
	{
		// Both the null check and the client's own flag are needed; the flag may still be true on
		// a link the client has not yet noticed is broken.
		return ((mqttClient != null) && (mqttClient.isConnected()));
	}

	// Called in response to a change in network connection - after losing a connection to the server, this allows us to wait until we have a usable data connection again
	private class NetworkConnectionIntentReceiver extends BroadcastReceiver 
	{		        
		/**
		 * Works on a new thread, since the reconnect can block and this receiver runs on the main
		 * thread.
		 */
		@Override
		public void onReceive(Context ctx, Intent intent) 
		{
			ValtaBexApplication.MyLog("e", "myu", "NetworkConnectionIntentReceiver onReceive start");

	        // The thread is not joined, so onReceive returns at once and the reconnect runs in the
	        // background.
	        Thread tmpThread = new Thread(new Runnable() 
			{
				public void run() 
				{
					PowerManager pm = (PowerManager) getSystemService(Service.POWER_SERVICE);
					PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
					wl.acquire();
					
					// Only a change that leaves a connected network triggers a reconnect; losing
					// the network does nothing here.
					if (isOnline()) 
					{
						// An enabled connection reconnects; connectToBroker returns true at once
						// when the client is already connected, and the topic is then subscribed
						// again.
						if(isConnect.compareTo("1")==0) 
						{
							// After a failed subscribe, reconnecting is skipped on every later
							// network change until the flag is cleared below.
							if (!isSubscribeError)
							{
								ValtaBexApplication.MyLog("e", "myu", "connectToBroker 1");
								if (connectToBroker()) subscribeToTopic(topicName);
							}
						}
						else
						{
							// Cleared only while the connection is disabled, so the next change
							// after it is enabled again can reconnect.
							isSubscribeError=false;
						}
					}
					wl.release();
				}
			});
			
			ValtaBexApplication.MyLog("e", "myu", "NetworkConnectionIntentReceiver thread start");
			// Started without join; the wake lock inside the thread covers the work after
			// onReceive has returned.
			tmpThread.start();
			ValtaBexApplication.MyLog("e", "myu", "NetworkConnectionIntentReceiver onReceive end");
		}
	}

	// Detect whether an active data connection is available
	private boolean isOnline() 
	{
		// A null ConnectivityManager counts as offline.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) 
		{
			NetworkInfo tmpNetworkInfo = cm.getActiveNetworkInfo();
			
			ValtaBexApplication.MyLog("e", "myu", "cm.getActiveNetworkInfo() " + tmpNetworkInfo);
			if (tmpNetworkInfo != null)
			{
			    ValtaBexApplication.MyLog("e", "myu", "cm.getActiveNetworkInfo().isAvailable()" + tmpNetworkInfo.isAvailable());
			    ValtaBexApplication.MyLog("e", "myu", "cm.getActiveNetworkInfo().isConnected()" + tmpNetworkInfo.isConnected());
			}
			
			// Both checks are required: an available network that is still connecting counts as
			// offline.
			if (tmpNetworkInfo != null && tmpNetworkInfo.isAvailable() && tmpNetworkInfo.isConnected())
			    return true;
		}
		return false;
	}
	
	// Receives the ping alarm and sends a keep-alive ping to the broker
	public class PingSender extends BroadcastReceiver
	{ 					
		// Note that when an instance of this class is instantiated and has its receive method called an Android WakeLock is automatically held that is not released until the receive method finishes so no need to manually handle WakeLocks here. 
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Runs for every ping alarm, including those fired after the client was dropped.
			ValtaBexApplication.MyLog("e", "myu", "check Ping");
			
		    // The ping and any reconnect run on their own thread, which is not joined.
		    Thread tmpThread = new Thread(new Runnable() 
			{
				public void run() 
				{
					try 
					{
						// A null client is only logged; the next ping is still scheduled below.
						if (mqttClient == null)
						{
							ValtaBexApplication.MyLog("e", "myu", "ping mqttClient null");
						}
						else
						{
							// Sends an MQTT ping request; an MqttException here is taken as a
							// broken connection.
							mqttClient.ping();
						}
					}
					catch (MqttException e) 
					{
						ValtaBexApplication.MyLog("e", "mqtt", "ping failed - MQTT exception", e);
						
						// assume the client connection is broken - trash it
						try 
						{
							// The broken client is disconnected and reused by connectToBroker
							// below, not rebuilt.
							if (mqttClient != null) {
								mqttClient.disconnect();
				        	}
						} catch (MqttPersistenceException e1) {
							ValtaBexApplication.MyLog("e", "mqtt", "disconnect failed - persistence exception", e1);
						}
						
						// Reconnects only when the connection is enabled; otherwise the broken
						// client stays disconnected.
						if(isConnect.compareTo("1")==0)
						{
							ValtaBexApplication.MyLog("e", "mqtt", "reconnect");
						
							// reconnect
							ValtaBexApplication.MyLog("e", "myu", "connectToBroker 2");
							connectRetry = 0;
							if (connectToBroker())
								subscribeToTopic(topicName);
						}
					}   
				}
			});
			
			// Started without join, so the ping below is scheduled while this one may still be
			// running.
			tmpThread.start();
			
			// Start the ping timer again.
			scheduleNextPing();
		}   
	};  

	// Schedule the next ping alarm that is used to keep the connection alive - the Android AlarmManager is used to fire a broadcast intent that calls the PingSender
	// to send a keep-alive (ping) MQTT message to the MQTT broker
	private void scheduleNextPing() 
	{
		// Re-arms the ping alarm; called after each connect, each received message and each ping.
		ValtaBexApplication.MyLog("e", "myu", "scheduleNextPing: " + pingSender);
		
		// Same action, request code 0 and FLAG_UPDATE_CURRENT every time, so AlarmManager keeps
		// only one pending ping alarm and each call replaces the previous one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(MQTT_PING_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    // The next ping time is based on the current time
		Calendar wakeUpTime = Calendar.getInstance();
        // Example: with keepAliveSeconds 15, a message arriving at 10:00:00 moves the next ping to
        // 10:00:15.
        wakeUpTime.add(Calendar.SECOND, keepAliveSeconds);			        
        
		AlarmManager aMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
    	// RTC_WAKEUP wakes the device when the alarm fires, so pings keep going while the screen
    	// is off.
    	aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), pendingIntent);
    	
	}

	/**
	 * Called by connect() when already connected; it replaces any pending ping alarm.
	 */
	public void scheduleNextPingNow() 
	{
		ValtaBexApplication.MyLog("e", "myu", "scheduleNextPingNow");
		
		// Matches the PendingIntent in scheduleNextPing, so this replaces the pending 15-second
		// ping with a one-second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(MQTT_PING_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    // Ping in one second
		Calendar wakeUpTime = Calendar.getInstance();
        // One second from now; PingSender then schedules the regular interval again.
        wakeUpTime.add(Calendar.SECOND, 1);			        
        
		AlarmManager aMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
    	aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), pendingIntent);
    	
	}

	
	public class PCSSender extends BroadcastReceiver 
	{ 					
		// Note that when an instance of this class is instantiated and has its
		// receive method called an Android WakeLock is automatically held that
		// is not released until the receive method finishes so no need to
		// manually handle WakeLocks here.
		@Override
		public void onReceive(Context context, Intent intent) 
		{
		}
	};
	
	/**
	 * Schedules the PCS broadcast time seconds from now; handleStart passes 1.
	 */
	private void scheduleNextPCS(int time)
	{
		ValtaBexApplication.MyLog("e", "myu", "scheduleNextPCS " + time);
		
		// Request code 0 with FLAG_UPDATE_CURRENT means only one PCS alarm is pending, and a new
		// call replaces it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(MQTT_PCS_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    // The next PCS time is based on the current time
		Calendar wakeUpTime = Calendar.getInstance();
        wakeUpTime.add(Calendar.SECOND, time);			        
        
		AlarmManager aMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
    	aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), pendingIntent);
	}
	
	/**
	 * Last message body per topic; used to drop repeats and to replay messages in
	 * rebroadcastReceivedMessages. Hashtable methods are synchronized, so the MQTT callback thread
	 * and handleStart can use it at the same time.
	 */
	private Hashtable<String, String> dataCache = new Hashtable<String, String>();
	
	/**
	 * Returns true when the stored value for the key changed. Example: "A" then "A" on one topic
	 * gives true then false; "A" then "B" gives true both times.
	 */
	private boolean addReceivedMessageToStore(String key, String value) 
	{
		String previousValue;
		
		// An empty body removes the topic's entry; because empty values are never stored, this
		// case always returns true.
		if (value.length() == 0) 
		{
			// If the new message is an empty string 
			// then remove the entry from the store
			previousValue = dataCache.remove(key);
		} 
		else 
		{
			// put returns the old value, so comparing it with the new one finds repeats without a
			// separate lookup.
			previousValue = dataCache.put(key, value);
		}

		// If there was no previous value or if the previous value is different
		// then indicate that the store has been updated
		return ((previousValue == null) || (!previousValue.equals(value)));
	}
	
	/**
	 * Broadcasts every cached topic and body, in no fixed order; handleStart calls it so a UI that
	 * starts late sees the last messages.
	 */
	public void rebroadcastReceivedMessages() 
	{
		// Hashtable enumeration does not fail if the cache changes during the loop, although
		// entries added meanwhile may be missed.
		Enumeration<String> e = dataCache.keys();
		
		while (e.hasMoreElements()) 
		{
			String nextKey = e.nextElement();
			String nextValue = dataCache.get(nextKey);
		
			broadcastReceivedMessage(nextKey, nextValue);
		}   
	}
	// Creates a client ID for MQTT connecting purposes from the Android ID,
	// truncated to MAX_MQTT_CLIENTID_LENGTH characters.
	private String generateClientId() {
	     // Built once and reused for every reconnect until connect() clears it.
	     if (mqttClientId == null) {
	    		String s = "" + new Date().getTime();

	         // A null ANDROID_ID would throw NullPointerException at the length check below,
	         // ending the connect attempt with that exception rather than an MqttException.
	         String android_id = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
	         mqttClientId = android_id;
	         // Only longer ids are cut; for example a 16-character id is used as it is.
	         if (mqttClientId.length() > MAX_MQTT_CLIENTID_LENGTH) {
	             mqttClientId = mqttClientId.substring(0,MAX_MQTT_CLIENTID_LENGTH);
	         }
	    }
	     ValtaBexApplication.MyLog("e", "myu", "mqttClientId " + mqttClientId);
	     return mqttClientId; 
	}
}
