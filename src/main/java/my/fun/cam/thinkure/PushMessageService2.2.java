package my.fun.cam.thinkure;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttSimpleCallback;
import com.ralnoria.pushsys.AccessNodeClient2;
import com.ralnoria.pushsys.NioEngine;

/**
 * Keeps the push link through AccessNodeClient2 and the MQTT client alive. Whenever the service is
 * destroyed or its task removed, it schedules its own restart 5 s later.
 */
@SuppressLint("HandlerLeak")
@TargetApi(9)
public class PushMessageService2 extends Service implements MqttSimpleCallback
{
	public class NioSender extends BroadcastReceiver
	{
		int count;
		public NioSender()
		{
			super();
			count = 0;
		}
		
        @Override
		public void onReceive(Context context, Intent intent)
		{
    		if(NioEngine.Instance().selector != null)
    		{
    			int retValue;
    			// Drains the NIO engine until _do_process returns a negative value. A zero or
    			// positive result means another pass is needed.
    			do 
    			{
    				ValtaBexApplication.MyLogS("e", "myu", "NioSender _do_process start");
    	    		retValue = NioEngine.Instance()._do_process();
    	    		ValtaBexApplication.MyLogS("e", "myu", "NioSender _do_process end " + retValue);
    			}while(retValue >= 0);
     		}
	   		// Re-armed even when the selector is null, so the NIO alarm chain started in
	   		// handleStart keeps running.
	   		scheduleNextNio();
		}
	}
	
	public class PCSSender extends BroadcastReceiver
	{
        @Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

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
	 * Static fields outlive a single service instance and persist for the whole process, across
	 * restarts.
	 */
	private static Thread threadMqttPing = null ;
	private static NioSender	nioSender;
	private PCSSender			pcsSender;
	int isSystemPushConnecting = 1;
	int isMosquittoConnecting = 1;
	private static PingSender	pingSender;
	private Object mutexMClient = new Object();
	private AccessNodeClient2 mClient;
	private _EventHandler mEventSink;
	/**
	 * Holds the primary and secondary push server; mServerIndex selects one of these two slots.
	 */
	private static String[] mServerUrl = new String[2];
	private int mServerIndex = 0;
	private static String mDevKey;
	private static String mAppChannel;
    private static String appName;
	public static PushMessageService2 sInstance = null;
    private static Class<?> notificationActivityClass;
    private static IMqttClient mqttClient = null ;
    private static int iconID = 0;
    private static String isConnect = "0";
	dbHelper SQLHelper;
	private BackgroundDataChangeIntentReceiver dataEnabledReceiver;
	private NetworkConnectionIntentReceiver netConnReceiver;
	private MQTTConnectionStatus connectionStatus = MQTTConnectionStatus.INITIAL;
	private String topicName = "";
	int connectRetry = 0;

	@Override
	public void onDestroy()
	{
		ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "onDestroy");
        NioEngine.Instance().Stop();
		ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "onDestroy1");
		// The callback is detached before the client is closed.
		if(mClient != null)
		{
			mClient.setmCommCallback(null);
			ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "onDestroy2");
			mClient.CloseClient();
		}
		ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "onDestroy3");
		mEventSink = null;
		// mClient is cleared under mutexMClient, so code holding that lock sees either the client
		// or null.
		synchronized(mutexMClient)
		{
			mClient = null;
		}
		ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "onDestroy4");

		if(threadMqttPing != null)
		{
			ValtaBexApplication.MyLogS("mlog", "myu", "onDestroy threadMqttPing alive" + threadMqttPing.isAlive() + " " + threadMqttPing.isDaemon() + " " + threadMqttPing.isInterrupted());

			try
			{
				// Only a live ping thread is interrupted. Any exception is logged so the rest of
				// the teardown still runs.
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
		// The broker link and the data-enabled receiver are torn down only when serviceMerged is
		// 1.
		if(ValtaBexApplication.serviceMerged == 1)
		{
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
        // Request code 1 and this intent match the restart alarm set in onTaskRemoved, so both
        // build the same PendingIntent and the later set replaces the earlier alarm rather than
        // adding a second restart.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(
                this.getApplicationContext(), 
                1,
                restartServiceIntent, 
                PendingIntent.FLAG_ONE_SHOT);
        
        AlarmManager alarmService = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
        // From M, setExactAndAllowWhileIdle lets the alarm fire during Doze. On KitKat and later,
        // plain set may be deferred, so setExact keeps the 5000 ms delay close to exact.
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

		// Cleared after super.onDestroy, while onStartCommand sets it again on the next start.
		ForegroundEnablingService.pushInstance = null;
		ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "onDestroy End");
	}

	// the status text is not sent; only a MY_BROADCAST intent goes out
	private void broadcastServiceStatus(String statusDescription) 
	{
		ValtaBexApplication.MyLogS("e", "PushMessageService2", "broadcast");
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("android.intent.action.MY_BROADCAST");
		sendBroadcast(broadcastIntent);
    }
	
	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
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
		ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "onStartCommand");

		sInstance = this;
		ForegroundEnablingService.pushInstance = this;
		ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "onStartCommand " + ForegroundEnablingService.pushInstance + " " + sInstance);
		// start ForegroundEnablingService
		if (startService(new Intent(this, ForegroundEnablingService.class)) == null)
		{
			throw new RuntimeException("Couldn't find " + ForegroundEnablingService.class.getSimpleName());
		}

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
			// The client is built once per service instance. Later starts only reset its address
			// to the first server and the port to 1902.
			if(mClient == null)
			{
				mClient = new AccessNodeClient2(mDevKey, null);
				AccessNodeClient2.CommCallback c = new CommunicationCallback();
				mClient.setmCommCallback(c);
				ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "server:" + mServerUrl[0]+"###"+mServerUrl[1]+"###"+mDevKey+"$$$"+mAppChannel);

				// wait for the event handler to become available
				for(int retry = 10; mEventSink == null && retry >= 0; --retry)
				{
					try
					{
						Thread.sleep(200);
					} 
					catch (InterruptedException e)
					{
						e.printStackTrace();
						ValtaBexApplication.MyLogS("mlog", "myu", "exception7", e);
					}
				}

				// The wait above sleeps at most 11 times 200 ms, about 2.2 s. If the handler is
				// still missing, no start message is queued and only a log line records it.
				if(mEventSink != null)
				{
					Message msg = new Message();
					msg.what = 1;
					// Dropping any pending what=1 message first means repeated starts leave just
					// one, due 1000 ms later.
					mEventSink.removeMessages(1);
					mEventSink.sendMessageDelayed(msg, 1000L);
				}
				else
				{
					ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "Service start failed.");
				}
			}
			mClient.setmAccessNodeURI(mServerUrl[0]);
			mClient.setmAccessNodePort(1902);
		}
		return super.onStartCommand(intent, 1, startId);
	}

	private void _onConnectFailed()
	{
		mServerUrl[0] = SystemParameterUtil.getPushServerIP(getApplicationContext());
		mServerUrl[1] = SystemParameterUtil.getPushServerIP2(getApplicationContext());
		// Alternates between the two servers: index 0 goes to 1, and 1 wraps back to 0. Both
		// addresses are reloaded first, so the retry uses current settings. mClient must be
		// non-null here.
		mServerIndex++;
		if(mServerIndex == 2)
			mServerIndex = 0;
		ValtaBexApplication.MyLogS("mlog", "myu", "_onConnectFailed " + mServerUrl[0] + " " + mServerUrl[1] + " " + mServerIndex);
		mClient.setmAccessNodeURI(mServerUrl[mServerIndex]);
	}
	
	/**
	 * Connected means the flag string equals exactly "1".
	 */
	public static boolean isConnect()
	{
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
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		try
		{
			// Any failure reading the telephony id is swallowed, leaving deviceId null so the
			// fallback applies.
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
			deviceId = wm.getConnectionInfo().getMacAddress().replaceAll(":", "a");
		}
		// A non-empty id gets the "thinkure_" prefix. An empty result is returned as it is.
		if (deviceId != null && deviceId.trim().length() > 0)
		{
			deviceId = "thinkure_" + deviceId;
		}
		return deviceId;
	}
	
	SQLiteDatabase db;
	
	/**
	 * Synchronized, so concurrent starts run one at a time. The database helper is recreated on
	 * every call.
	 */
	synchronized void handleStart() 
	{
		ValtaBexApplication.MyLogS("mlog","mqtt","handleStart Start");
		
   		SQLHelper = new dbHelper(this.getApplicationContext(),"db",null,22);
  		db = SQLHelper.getWritableDatabase();	

		// Without an MQTT client there is nothing to start, so the service stops itself.
		if (mqttClient == null)
		{
			this.stopSelf();
		}
		else
		{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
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
				this.rebroadcastStatus();
				this.rebroadcastReceivedMessages();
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
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					{
						NotificationManager	notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						// Recreating the channel with the same id on each start is allowed. It is
						// kept low importance with no sound, lights or vibration.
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
					// The status notification uses fixed id 3, so each start replaces it rather
					// than stacking. A failure to post it is only logged.
					notification.flags |= Notification.FLAG_ONGOING_EVENT;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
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
						// A broker connection is attempted only while the connect flag is "1",
						// even when the device is online.
						if(isConnect.compareTo("1") == 0)
						{
							ValtaBexApplication.MyLogS("mlog","mqtt","handleStart 2");
							Thread tmpThread = new Thread(new Runnable()
									{
										@Override
										public void run() 
										{
											scheduleNextPCS(1);
											ValtaBexApplication.MyLogS("mlog","myu","connectToBroker 3");
											// The retry count is reset before every attempt, and
											// the topic is subscribed only after connectToBroker
											// reports success.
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
										// The join makes handleStart wait for the whole
										// connect-and-subscribe attempt. Only the network work
										// moves to the other thread; the caller still blocks and
										// still holds this object's lock.
										tmpThread.join();
									} 
									catch (InterruptedException e)
									{
									}
						}
					}
					else
					{
						connectionStatus = MQTTConnectionStatus.NOTCONNECTED_WAITINGFORINTERNET;
						broadcastServiceStatus(getText(R.string.waiting_for_network_connection).toString());
					}
				}  
				// The connectivity receiver is registered once per service instance.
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
				// Priority 999 places this receiver ahead of lower-priority ones when the ping
				// action arrives as an ordered broadcast.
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
				
				// The PCS receiver is registered only when it is first created.
				if(pcsSender == null)
				{
					pcsSender = new PCSSender();
					registerReceiver(pcsSender, new IntentFilter("useraccount_account.org.mosquitto.android.mqtt.PCS"));
				}
				// Starts the NIO and ping alarm chains. NioSender re-arms its own chain after
				// every run.
				scheduleNextNio();
				scheduleNextPing(); 
				ValtaBexApplication.MyLogS("mlog","mqtt","handleStart End");
			} 
		}   
	}   
	
	
	private void broadcastReceivedMessage(String topic, String message) 
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("useraccount_account.org.mosquitto.android.mqtt.MSGRECVD");
		// The package is set so that only this app receives the topic and body.
		broadcastIntent.setPackage(getPackageName());
		broadcastIntent.putExtra("useraccount_account.org.mosquitto.android.mqtt.MSGRECVD_TOPIC", topic);
		broadcastIntent.putExtra("useraccount_account.org.mosquitto.android.mqtt.MSGRECVD_MSGBODY", message);
		sendBroadcast(broadcastIntent);

}   
	
}
