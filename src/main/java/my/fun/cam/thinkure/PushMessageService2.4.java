package my.fun.cam.thinkure;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttPersistence;
import com.ibm.mqtt.MqttSimpleCallback;

@SuppressLint("HandlerLeak")
@TargetApi(9)
public class PushMessageService2 extends Service implements MqttSimpleCallback {
    private static PingSender pingSender;
    private static IMqttClient mqttClient = null;
    private NetworkConnectionIntentReceiver netConnReceiver;
    private PCSSender pcsSender;

    int isTestHuaweiPushOnly = 0;
    int isMosquittoConnecting = 1;

    private MQTTConnectionStatus connectionStatus = MQTTConnectionStatus.INITIAL;

    // broker connection parameters
    private String brokerHostName = "";
    private String topicName = "";
    private int brokerPortNumber = 1883;
    private MqttPersistence usePersistence = null;
    private String mqttClientId = null;

    int connectRetry = 0;

    public class PCSSender extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public enum MQTTConnectionStatus {
        INITIAL,
        CONNECTING,
        CONNECTED,
        NOTCONNECTED_WAITINGFORINTERNET,
        NOTCONNECTED_USERDISCONNECT,
        NOTCONNECTED_DATADISABLED,
        NOTCONNECTED_UNKNOWNREASON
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

    public void connect() {
        getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt", 0);

        brokerHostName = SystemParameterUtil.getPushServerIP(getApplicationContext());
        ValtaBexApplication.MyLogS("mlog", "myu", "brokerHostName connect: " + brokerHostName);

        ValtaBexApplication.MyLogS("e", "mqtt", "connect");

        if (connectionStatus != MQTTConnectionStatus.CONNECTED) {

            defineConnectionToBroker(brokerHostName);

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
            scheduleNextPingNow();
        }
    }

    public boolean isUserDisconnected() {
        return (connectionStatus == MQTTConnectionStatus.NOTCONNECTED_USERDISCONNECT);
    }

    public void disconnect() {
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
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
        wl.acquire();

        ValtaBexApplication.MyLogS("mlog", "myu", "connectionLost connectionStatus" + mqttClient + " " + connectionStatus);

        //if already trying to connectToBroker Ignore
        if (connectionStatus == MQTTConnectionStatus.CONNECTING) {
            wl.release();
            return;
        }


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
        if (isTestHuaweiPushOnly == 1)
            return;

        String msg = "";
        try {
            // acquire wake lock
            PowerManager pm = (PowerManager) getSystemService(Service.POWER_SERVICE);
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
            wl.acquire();

            msg = new String(payload);

            ValtaBexApplication.MyLog("mlog", "myu", "publishArrived " + msg);

            if (ValtaBexApplication.isDeviceGPSSupported == 1) {
                ValtaBexApplication.MyLog("mlog", "myu", "publishArrived skip for GPS demo" + msg);
            } else {
                boolean storeRes = addReceivedMessageToStore(topicName, msg);
                if (storeRes) {
                    //Send the message to Activities
                    broadcastReceivedMessage(topicName, msg);

                    notifyUser(getText(R.string.camera_alarm_received).toString(), getText(R.string.camera_notification_service).toString(), msg, 0);
                }
            }

            wl.release();
        } catch (Exception e) {

            ValtaBexApplication.MyLog("mlog", "myu", "Exception001 ", e);

        }
    } //end of publishArrived


    private void defineConnectionToBroker(String brokerHostName) {
        String mqttConnSpec = "tcp://" + brokerHostName + "@" + brokerPortNumber;

        ValtaBexApplication.MyLogS("mlog", "mqtt", mqttConnSpec);

        try {
            // drop any previous client before defining the new connection
            if (mqttClient != null) {
                mqttClient.disconnect();
                if (mqttClient != null)
                    mqttClient.terminate();
            }

            mqttClient = null;
            mqttClient = MqttClient.createMqttClient(mqttConnSpec, usePersistence);
            // register this client app has being able to receive messages
            mqttClient.registerSimpleHandler(this);
        } catch (Exception e) {
            // something went wrong!
            mqttClient = null;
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

            isMosquittoConnecting = 1;
            ValtaBexApplication.MyLogS("mlog", "myu", "isMosquittoConnecting = 1 b");

            try {
                nm.notify(3, n);
            } catch (Exception e1) {
                ValtaBexApplication.MyLogS("mlog", "myu", "notify exception " + Log.getStackTraceString(e1));
            }
        }
    }

}
