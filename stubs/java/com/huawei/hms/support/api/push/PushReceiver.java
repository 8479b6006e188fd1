// Stand-in for Huawei HMS Push's PushReceiver (not rebuilt: an outside push service): a broadcast receiver that hands a token, a message or a state on to the app's overrides.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
	public enum Event { NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN }

	public void onToken(Context context, String token, Bundle extras) {
	}

	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		return false;
	}

	public void onEvent(Context context, Event event, Bundle extras) {
	}

	public void onPushState(Context context, boolean pushState) {
	}

	/** Extras: "token" (String), "msg" (byte[]), "event" (an Event name) or "pushState" (boolean). */
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		if (extras.containsKey("token"))
			onToken(context, extras.getString("token"), extras);
		if (extras.containsKey("msg"))
			onPushMsg(context, extras.getByteArray("msg"), extras);
		if (extras.containsKey("event"))
			onEvent(context, Event.valueOf(extras.getString("event")), extras);
		if (extras.containsKey("pushState"))
			onPushState(context, extras.getBoolean("pushState"));
	}
}
