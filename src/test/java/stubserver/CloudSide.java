package stubserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cloud storage side of the stand-in server in the cloud tests: the payment (a billing service,
 * whose stand-in answers unpaid) is made here by the test's own call, and what the cloud alarm
 * centre was asked for is read back.
 */
public final class CloudSide {
	private CloudSide() {}

	/** The user has paid a cloud storage plan of this cloud disk type (1 Baidu, 2 Dropbox) for the camera. */
	public static void paidPlan(StubServer s, String dev, int type) {
		Map<String, String> plan = new ConcurrentHashMap<>();
		plan.put("type", String.valueOf(type));
		s.devs.get(dev).cfg.put("cloud", plan);
	}

	/** Whether the camera has a cloud storage plan. */
	public static boolean hasPlan(StubServer s, String dev) {
		return s.devs.get(dev).cfg.containsKey("cloud");
	}

	/** The access-token requests for the camera's cloud disk, as (user_id, accepted). */
	public static List<Map<String, String>> tokenRequests(StubServer s, String dev) {
		return s.devs.get(dev).list("cloud_token");
	}
}
