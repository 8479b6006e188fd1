package my.fun.cam.thinkure;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import com.ibm.mqtt.MqttSimpleCallback;
import com.ralnoria.pushsys.AccessNodeClient2;

@SuppressLint("HandlerLeak")
@TargetApi(9)
public class PushMessageService2 extends Service implements MqttSimpleCallback {
    int isTestHuaweiPushOnly = 0;

    // notification status management.
    int isSystemPushConnecting = 1;
    int isMosquittoConnecting = 1;
    private _EventHandler mEventSink;

    /**
     * Every failure path posts what 0 to mEventSink with the error code in arg1, after a delay.
     * Success paths post nothing here, except login, which posts what 3.
     */
    public class CommunicationCallback implements AccessNodeClient2.CommCallback {

        private int count = 0;

        /**
         * 连接结果
         */
        @Override
        public void OnConnectionFinish(int err) {
            ValtaBexApplication.MyLogS("mlog", "myu", "OnConnectionFinish " + err);
            if (err != 0) {
                Message m = new Message();
                m.what = 0;
                m.arg1 = err;
                // Waits 10 s before posting the failure.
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
            if (err != 0) {
                Message m = new Message();
                m.what = 0;
                m.arg1 = err;
                // Login failures wait longer, 20 s, than connection and communication failures.
                mEventSink.sendMessageDelayed(m, 20000);
                ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "login failed.");
            } else {

                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                Intent notificationIntent = new Intent();
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT means the connected and disconnected
                // notices share one PendingIntent, which is updated on each call.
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
                    // Same channel id as the disconnected notice. Creating an existing channel
                    // again does not change its importance, so the settings here only take effect
                    // the first time.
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
                    // Repeated notify calls on id 3 update the notice without alerting again.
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
                // On API 26 and later the channel's low importance applies instead of this
                // priority.
                notification.priority = Notification.PRIORITY_MAX;

                // Outside debug mode no connected notice is shown. Instead this channel is marked
                // connected, and the existing notice is cleared only if the other channel is
                // connected too.
                if (ValtaBexApplication.isShowDebug != 1) {
                    isSystemPushConnecting = 0;
                    ValtaBexApplication.MyLogS("mlog", "myu", "try nm.cancel 3  " + isSystemPushConnecting + " " + isMosquittoConnecting);
                    if (isSystemPushConnecting == 0 && isMosquittoConnecting == 0)
                        nm.cancel(3);
                } else {
                    // A failing notify is only logged, so the what 3 message below is still sent.
                    try {
                        nm.notify(3, notification);
                    } catch (Exception e) {
                        ValtaBexApplication.MyLogS("mlog", "myu", "notify exception " + Log.getStackTraceString(e));
                    }
                }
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

            // Marking the channel connecting again means a later successful login must clear this
            // flag before notification 3 can be cancelled.
            isSystemPushConnecting = 1;
            ValtaBexApplication.MyLogS("mlog", "myu", "isSystemPushConnecting = 1 a");
            try
            {
                // This is posted whatever isShowDebug is, and it replaces any connected notice,
                // since it uses the same id 3.
                nm.notify(3, notification);
            }
            catch(Exception e)
            {
                ValtaBexApplication.MyLogS("mlog", "myu", "notify exception "+ Log.getStackTraceString(e));
            }

            Message m = new Message();
            m.what = 0;
            m.arg1 = err;
            // Reports the failure as what 0 after 10 s, the same as a failed connection.
            mEventSink.sendMessageDelayed(m, 10000);
        }

        /**
         * 收到推送消息的回调，在有push消息时这个方法会被调用
         */
        @Override
        public void OnRecvPushMessage(String msg, int seq) {

            // With the flag at 1, messages are dropped before logging and counting, and nothing is
            // forwarded.
            if (isTestHuaweiPushOnly == 1)
                return;

            if (ValtaBexApplication.isShowDebug == 1)
                extractLogToFile(msg);

            // The count belongs to this callback instance and is used only in the log line.
            count++;
            ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "total:[" + count + "]Rece Push Message:" + msg + "seq:" + seq);

            Message m = new Message();
            m.what = 2;
            // The message text travels in obj under what 2.
            m.obj = msg;
            mEventSink.sendMessage(m);
        }

        @Override
        public void onAppChannelSetFinish(int result) {
            ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "app set:." + result);

            // A result of 0 posts nothing.
            if (result != 0) {
                Message m = new Message();
                m.what = 0;
                m.arg1 = result;
                mEventSink.sendMessageDelayed(m, 10000);
            }
        }
    }
}
