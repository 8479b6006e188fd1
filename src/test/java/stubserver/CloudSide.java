package stubserver;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cloud storage side of the stand-in server in the cloud tests: the payment (a billing service,
 * whose stand-in answers unpaid) is made here by the test's own call, and what the cloud alarm
 * centre was asked for is read back; a camera uploads its alarms to its cloud disk.
 */
public final class CloudSide {
	private CloudSide() {}

	/** The user has paid a cloud storage plan of this cloud disk type (1 Baidu, 2 Dropbox) for the camera. */
	public static void paidPlan(StubServer s, String dev, int type) {
		// A fresh group replaces any earlier plan outright, so a second payment changes the type
		// rather than merging with the first.
		Map<String, String> plan = new ConcurrentHashMap<>();
		plan.put("type", String.valueOf(type));
		s.devs.get(dev).cfg.put("cloud", plan);
	}

	/** Whether the camera has a cloud storage plan. */
	public static boolean hasPlan(StubServer s, String dev) {
		// Any plan counts, whatever its type.
		return s.devs.get(dev).cfg.containsKey("cloud");
	}

	/**
	 * The camera uploads an alarm to its cloud disk as a device does: its video and snapshot, named after
	 * the alarm, under the day's folder /apps/RalnoRiaStorage/{camera}/{day}/video and /picture.
	 */
	public static void uploadAlarm(StubServer s, String dev, String day, String alarm, byte[] video, byte[] snapshot) {
		// For camera c1, day d1 and alarm a1, the video lands at
		// /apps/RalnoRiaStorage/c1/d1/video/a1.avi.
		String folder = "/apps/RalnoRiaStorage/" + dev + "/" + day;
		// Both files share one time in whole seconds, so 5999 ms gives 5.
		long now = System.currentTimeMillis() / 1000;
		s.disk(dev).put(folder + "/video/" + alarm + ".avi", new StubServer.PcsFile(video, now));
		s.disk(dev).put(folder + "/picture/" + alarm + ".jpg", new StubServer.PcsFile(snapshot, now));
	}

	/** The files on the camera's cloud disk. */
	public static Set<String> cloudFiles(StubServer s, String dev) {
		return s.disk(dev).keySet();
	}

	/** The access-token requests for the camera's cloud disk, as (user_id, accepted). */
	public static List<Map<String, String>> tokenRequests(StubServer s, String dev) {
		return s.devs.get(dev).list("cloud_token");
	}
}
