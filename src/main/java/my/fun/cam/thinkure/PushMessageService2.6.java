package my.fun.cam.thinkure;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttPersistenceException;
import com.ibm.mqtt.MqttSimpleCallback;
import com.ralnoria.pushsys.AccessNodeClient2;
import com.ralnoria.pushsys.NioEngine;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressLint("HandlerLeak")
@TargetApi(9)
public class PushMessageService2 extends Service
implements MqttSimpleCallback {
	/**
	 * Static, so each PingSender tick sees the threads started by earlier ticks.
	 */
	private static Thread threadMqttPing=null; //MQTT ping
	private static Thread threadNioPing=null; //nio heartbeat
	
	/**
	 * 1 means still connecting, 0 means connected. Notification 3 is only cancelled when both are
	 * 0.
	 */
	int isSystemPushConnecting=1;
	int isMosquittoConnecting=1;
	
	//mqtt
	private static  IMqttClient mqttClient = null;
	/**
	 * "1" means a broker connection is wanted. The receivers and ping threads only reconnect in
	 * that case.
	 */
	private static String isConnect = "0";
	
	//nio
    private AccessNodeClient2 mClient;
    
    
    private Object mutexMClient = new Object();
    
	public static enum MQTTConnectionStatus {
		INITIAL,
		CONNECTING,
		CONNECTED,
		NOTCONNECTED_WAITINGFORINTERNET,
		NOTCONNECTED_USERDISCONNECT,
		NOTCONNECTED_DATADISABLED,
		NOTCONNECTED_UNKNOWNREASON
	}
	
	private MQTTConnectionStatus connectionStatus = MQTTConnectionStatus.INITIAL;


	private String brokerHostName ="";
	private String topicName = "";
	private String mqttClientId = null;
	
	int connectRetry = 0;
	private boolean isSubscribeError = false;

	
	private _EventHandler mEventSink;

	private void scheduleNextPCS(int time)
	{
		ValtaBexApplication.MyLogS("mlog", "myu", "scheduleNextPCS " + time );
		Intent intent = new Intent("useraccount_account.org.mosquitto.android.mqtt.PCS");
		PendingIntent pendingIntent =
		PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar wakeUpTime = Calendar.getInstance();
		// time is in seconds from now. RTC_WAKEUP uses wall-clock time and wakes the device.
		wakeUpTime.add(Calendar.SECOND, time);
		AlarmManager aMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		
		if (android.os.Build.VERSION.SDK_INT >= 23)
		{
			// From API 23 this alarm also fires while the device is in Doze idle.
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
			// Offline when there is no active network, or it is not available, or not connected.
			// Also offline when no ConnectivityManager is returned.
			if(tmpNetworkInfo == null || !tmpNetworkInfo.isAvailable() || !tmpNetworkInfo.isConnected()) {return false;}
			return true;
		}
		return false;
	}


	private Hashtable<String, String> dataCache = new  Hashtable<String, String>();
	
	
	private boolean addReceivedMessageToStore(String key, String value) {
		String previousValue;
		// An empty value deletes the key instead of storing "". The value must not be null, since
		// length() is called on it.
		if (value.length() == 0) {
			previousValue = dataCache.remove(key);
		}
		else {
			previousValue = dataCache.put(key, value);
		}
		
		// Returns true when the key is new, its value changed, or an empty value removed a key
		// that held something. Putting "a"="x" twice gives true, then false.
		return ((previousValue == null) || (!previousValue.equals(value)));
	}
	
	// Re-sends every cached message to the listeners
	public void rebroadcastReceivedMessages() {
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
			String android_id = android.provider.Settings.System.getString(getContentResolver(), "android_id");
			mqttClientId = "thinkure_" + android_id;
			
			// "thinkure_" is 9 characters, so at most 13 characters of the android id are kept.
			// The id is built once and reused for the service's lifetime.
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
			ValtaBexApplication.MyLogS("mlog","myu", "NetworkConnectionIntentReceiver onReceive start");
			if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
			{
				
				
				ValtaBexApplication.MyLogS("mlog", "myu", "netWork has lost");
				ValtaBexApplication.MyLogS("m", "myu", "netWork has lost");
			}
			
			NetworkInfo tmpInfo = (NetworkInfo)intent.getExtras().get( ConnectivityManager.EXTRA_NETWORK_INFO );
			ValtaBexApplication.MyLogS("mlog", "myu",tmpInfo.toString() + " {isConnected = "+tmpInfo.isConnected()+"}" );
			
			// Work runs on its own thread under a partial wake lock, so the CPU stays on while
			// connectivity is checked. When online, what=0 and arg1=9999 are posted to mEventSink
			// after 500 ms.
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
						// A reconnect is only tried when a connection is wanted and no subscribe
						// error is flagged. When no connection is wanted, the flag is cleared so a
						// later broadcast can try again.
						if(isConnect.compareTo("1")==0)
						{
							if(!isSubscribeError){
								
							
								{
									ValtaBexApplication.MyLogS("mlog", "myu", "connectToBroker 1");
									
									if(connectToBroker()) {
										// Subscribe only after connectToBroker() reports success.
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
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
			wl.acquire();
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// Background data on: connect and start. Background data off: disconnect but keep this
			// receiver registered.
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


	public class _EventHandler extends Handler {

		public _EventHandler(Looper looper) {
		super(looper);
		}
		
	}
	


	public class PCSSender extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context arg0, Intent arg1) {
		}	
	}
	
	
    public class NioSender extends BroadcastReceiver { 
    	int count=0;
        @Override       
        public void onReceive(Context context, Intent intent) { 
        			// Drains NioEngine until _do_process() returns a negative value. If there is
        			// no selector nothing is processed, but the next run is still scheduled.
        			if(NioEngine.Instance().selector != null) {
        				int retValue=0;
        				do{
        					ValtaBexApplication.MyLogS("e", "myu", "NioSender _do_process start");
        					retValue = NioEngine.Instance()._do_process();
        					ValtaBexApplication.MyLogS("e", "myu", "NioSender _do_process end " + retValue);
    	
        				}while(retValue>=0);
        			}
        			
        		
        		scheduleNextNio();
        }
    } 
    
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
	    		
	    		// A ping thread still alive from the last tick gets two interrupts, 2 s apart,
	    		// which blocks this receiver for up to about 4 s. If it survives both, only the
	    		// reference is dropped so a new thread can start below. The old thread keeps
	    		// running.
	    		try {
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
			// The next tick is scheduled before any ping thread starts, so a failed start below
			// cannot break the alarm chain.
			scheduleNextPing();
			
			
			// Only one NIO heartbeat thread at a time. It is only started while online, and start
			// errors are ignored. A created but unstarted thread is never alive, so the next tick
			// replaces it.
			if((threadNioPing==null) || (!threadNioPing.isAlive()))
			{
				threadNioPing = new Thread(new Runnable()
				{
					public void run()
					{
						ValtaBexApplication.MyLogS("mlog", "myu", "scheduleNextPing check Ping threadNioPing" + threadNioPing + " " +threadMqttPing);
						try{
							// mutexMClient is held for the whole heartbeat, including the check of
							// mClient and isConnected.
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
										// On a heartbeat failure the wifi lock is released before
										// rethrowing. The IOException is then handled below by
										// ProcessCommError(-1).
										try
										{
											mClient.SendHeartBeat();    
										}catch( Exception e)
										{
											try{
												wifiLock.release();
											}catch( Exception e1)
											{
											}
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
				try{if(ValtaBexApplication.isOnline()) threadNioPing.start();}catch( Exception e)
				{
					
				}
			}
			
			// Same single-thread rule as the NIO heartbeat. A thread dropped above after ignoring
			// interrupts is replaced here.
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
								if(mqttClient!=null) mqttClient.disconnect();
							} catch (MqttPersistenceException e1) {
								ValtaBexApplication.MyLogS("mlog","mqtt", "disconnect failed - persistence exception", e1);
							}
							
							// After an MQTT failure, a reconnect starting from connectRetry 0 is
							// tried only while isConnect is "1".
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
    
}
