package my.fun.cam.thinkure;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Started by PushMessageService2.onStartCommand: puts the push service into the foreground with the
 * connection-status notification (id 3 on channel_2, the one the push service updates), takes the
 * same id itself and leaves again, so the push service keeps running with that one notification.
 */
public class ForegroundEnablingService extends Service {
	public static PushMessageService2 pushInstance = null;
	private static final int NOTIFICATION_ID = 3;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without the push service there is nothing to promote, and this service just stops.
		if (pushInstance != null) {
			startForeground(pushInstance);
			// This service takes the same id 3 and then leaves the foreground, dropping its
			// notification with it. The push service keeps its own.
			startForeground(this);
			stopForeground(true);
		}
		// This always stops, and START_NOT_STICKY keeps the system from restarting it.
		stopSelf();
		return START_NOT_STICKY;
	}

	private static void startForeground(Service service) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String name = service.getString(R.string.my_channel_connection_status);
			NotificationChannel channel = new NotificationChannel("channel_2", name, NotificationManager.IMPORTANCE_LOW);
			// The channel is low importance with no sound, so status updates stay silent. Creating
			// a channel that already exists changes no settings.
			channel.setSound(null, null);
			((NotificationManager) service.getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
			builder = new Notification.Builder(service, "channel_2");
		} else {
			builder = new Notification.Builder(service);
		}
		builder.setSmallIcon(R.drawable.connected).setContentTitle(service.getString(R.string.my_system_message_service));
		service.startForeground(NOTIFICATION_ID, builder.build());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
