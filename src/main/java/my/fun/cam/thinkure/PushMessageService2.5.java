package my.fun.cam.thinkure;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttNotConnectedException;
import com.ibm.mqtt.MqttPersistenceException;
import com.ibm.mqtt.MqttSimpleCallback;
import com.ralnoria.namesys.ServerListUpdator;
import com.ralnoria.provice_center.UserClientServerCollection;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("HandlerLeak")
@TargetApi(9)
public class PushMessageService2 extends Service implements MqttSimpleCallback {
	/**
	 * Static, so they are shared by every instance of the service; disconnectFromBroker
	 * unregisters them and sets them to null.
	 */
	private static PingSender pingSender;
	private static NioSender nioSender;
	private static boolean cleanStart = false;

	private int iMqttServer = -1;

	// 当前连接状态
	private MQTTConnectionStatus connectionStatus = MQTTConnectionStatus.INITIAL;
	// 连接的地址信息
	private String brokerHostName = "";
	/**
	 * Delay in seconds between ping alarms; scheduleNextPing adds it to the current time.
	 */
	private short keepAliveSeconds = 15;

	/**
	 * 1 means still connecting and 0 means done. Notification id 3 is cancelled only when both
	 * flags are 0.
	 */
	int isSystemPushConnecting = 1;
	int isMosquittoConnecting = 1;

	// 感兴趣的消息 QoS
	// The QOS to use when subscribing to message topics
	private static int[] qualitiesOfService = { 2 };

	// This is the instance of an MQTT connection.
	private static IMqttClient mqttClient = null;

	private NetworkConnectionIntentReceiver netConnReceiver;

	// PCS transmission
	private PCSSender pcsSender;

	private boolean isSubscribeError = false;

	public enum MQTTConnectionStatus {
		INITIAL, CONNECTING, CONNECTED, NOTCONNECTED_WAITINGFORINTERNET, NOTCONNECTED_USERDISCONNECT, NOTCONNECTED_DATADISABLED, NOTCONNECTED_UNKNOWNREASON
	}

	int connectRetry = 0;

	/**
	 * Shows the "disconnected" notification (id 3) first, then connects if a client exists.
	 * Returns true if already connected or the connect succeeds, and false if there is no client
	 * or retries run out. Each exception counts as one retry: the first failure moves connectRetry
	 * from 0 to 1 and loops, the second moves it to 2 and returns false. Only a successful connect
	 * resets it, so after a failed run the next call gives up on its first failure.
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
					// subscribeToTopic uses the same channel ID but asks for high importance.
					// Android does not raise an existing channel's importance when it is created
					// again, so whichever call creates it first sets the level.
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
					// Notification id 3 is posted again on every attempt, and this keeps repeat
					// posts from alerting again.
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

				// Keeps id 3 showing until this connect succeeds.
				isMosquittoConnecting = 1;
				ValtaBexApplication.MyLogS("mlog", "myu", "isMosquittoConnecting = 1 c");

				try {
					// Caught here so a notification error does not reach the outer catch, where it
					// would count as a failed connect and fetch a new broker address.
					nm.notify(3, myNot);
				} catch (Exception ee) {
					ValtaBexApplication.MyLogS("mlog", "myu", "notify exception " + Log.getStackTraceString(ee));
				}

				ValtaBexApplication.MyLogS("mlog", "mqtt", "connect 1 connectRetry " + connectRetry);
				// Without a client this returns false with no retry; defineConnectionToBroker
				// creates the client.
				if (mqttClient != null) {
					ValtaBexApplication.MyLogS("mlog", "mqtt", "connect 2" + mqttClient);

					if (mqttClient.isConnected()) {
						ValtaBexApplication.MyLogS("mlog", "mqtt", "connect 2 connected");

						//如果已经连接，不继续连接
						isMosquittoConnecting = 0;
						ValtaBexApplication.MyLogS("mlog", "myu", "try nm.cancel 3 f " + isSystemPushConnecting + " " + isMosquittoConnecting);
						// The system push side must also be finished before the shared
						// "disconnected" notice is removed.
						if (isSystemPushConnecting == 0 && isMosquittoConnecting == 0) {
							nm.cancel(3);
						}
						return true;
					}
					// now we will connect to the broker
					connectionStatus = MQTTConnectionStatus.CONNECTING;
					// Keepalive is 30 s while the ping alarm fires every keepAliveSeconds (15 s),
					// so a ping goes out well inside each keepalive window. Because cleanStart is
					// false, the broker keeps the session between connects.
					mqttClient.connect(generateClientId(), cleanStart, (short) 30);
					ValtaBexApplication.MyLogS("mlog", "mqtt", "connect 3");

					// we are connected, broadcast the status
					broadcastServiceStatus(getText(R.string.connected).toString());
					ValtaBexApplication.MyLogS("mlog", "mqtt", "connect 4");

					// update our own internal status
					connectionStatus = MQTTConnectionStatus.CONNECTED;

					ValtaBexApplication.MyLogS("mlog", "mqtt", "connect 5");

					// Retries are reset only here, on a successful connect.
					connectRetry = 0;
					return true;
				}
				return false;

			} catch (Exception e) {

				ValtaBexApplication.MyLogS("mlog", "mqtt", "connect err exception " + Log.getStackTraceString(e));

				boolean isGetServerList = false;
				if ("RalnoRia".equals("AlarmSecur") || "RalnoRia".equals("CloudAlarmCam")) {
					ValtaBexApplication.MyLogS("e", "myu", "UpdateServiceConfigure iMqttServer:" + iMqttServer);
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
					if (retStatusUpdate != -1) {
						ServerListUpdator.GetServerList(1L, tmplist1, tmplist2, tmplist3, tmplist4, tmplist5);
					}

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
						connectRetry++;

						if (connectRetry >= 2) {
							return false;
						}

						// 如果当前地址连不上，尝试更换其他地址
						continue;
					}

				} else {
					UserClientServerCollection set = new UserClientServerCollection();
					int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(getApplicationContext()), set);

					ValtaBexApplication.MyLogS("mlog", "myu", "X GetServerCollection " + SystemParameterUtil.getNameServerAddress(getApplicationContext()) + " " + retTmp);
					// Zero means the server collection was fetched. The new push address is stored
					// and a connection to it is defined, so the next loop pass connects to that
					// address.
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

				// Failing to get a new address still counts toward the two-retry limit.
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
	 * Subscribes one topic. If the client is not connected or the subscribe throws, it sets the
	 * error state and reposts the "disconnected" notification (id 3). On success it posts the
	 * connected notice as id 2.
	 */
	private void subscribeToTopic(String topicName) {
		ValtaBexApplication.MyLogS("mlog", "mqtt", "subscribeToTopic:" + topicName);

		boolean subscribed = false;

		if (isAlreadyConnected() == false) {
			// quick sanity check - don't try and subscribe if we
			// don't have
			// a connection

			ValtaBexApplication.MyLogS("mlog", "mqtt", "Unable to subscribe as we are not connected");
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

		// Every exception above is only logged and leaves subscribed false, so it ends up here.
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

			// Set back to connecting so id 3 is not cancelled while the subscription is missing.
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
	 * The cleanup runs on its own thread, but the caller waits on join, so the method returns only
	 * after cleanup ends. An interrupt only stops the wait; the thread carries on.
	 */
	private void disconnectFromBroker(final boolean isCancelAll) {

		Thread tmpThread = new Thread(new Runnable() {

			@Override
			public void run() {

				// One try covers every unregister call, so if one throws, the receivers after it
				// stay registered. The MQTT disconnect below still runs.
				try {
					// unregister receivers
					if (netConnReceiver != null) {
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
					// Cleared even when disconnect throws, so connectToBroker returns false until
					// a new client is defined.
					mqttClient = null;
				}

				if (isCancelAll) {
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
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

	/**
	 * A missing client counts as not connected.
	 */
	private boolean isAlreadyConnected() {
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

		// Both schedule methods build this PendingIntent with the same action, request code 0 and
		// FLAG_UPDATE_CURRENT, so each alarm replaces the other. For example, scheduleNextPingNow
		// turns a pending 15 s ping into a 1 s one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("useraccount_account.org.mosquitto.android.mqtt.PING"), PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar wakeUpTime = Calendar.getInstance();
		wakeUpTime.add(Calendar.SECOND, keepAliveSeconds);

		AlarmManager aMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// From M on, setExactAndAllowWhileIdle lets the ping fire in Doze. From KitKat, set() is
		// inexact, so setExact keeps the timing.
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

}
