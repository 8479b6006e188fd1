// Stand-in for Firebase Messaging's RemoteMessage (not rebuilt: an outside push service): a push message read from an Intent's extras.
package com.google.firebase.messaging;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	public static class Notification {
		private final String body;

		Notification(String body) {
			this.body = body;
		}

		public String getBody() {
			return body;
		}
	}

	private final String from;
	private final Map<String, String> data = new HashMap<String, String>();
	private final Notification notification;

	/** "from" and "notification.body" are the sender and the shown text; every other string extra is a data field. */
	public RemoteMessage(Bundle extras) {
		from = extras.getString("from");
		String body = extras.getString("notification.body");
		notification = body != null ? new Notification(body) : null;
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			if (value instanceof String && !key.equals("from") && !key.equals("notification.body"))
				data.put(key, (String) value);
		}
	}

	public String getFrom() {
		return from;
	}

	public Map<String, String> getData() {
		return data;
	}

	public Notification getNotification() {
		return notification;
	}
}
