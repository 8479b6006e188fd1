package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The camera's side of the stand-in server in the camera settings tests: what a device reports to
 * the cloud (its firmware versions) and what the cloud has been asked to pass on to it.
 */
public final class CameraSide {
	private CameraSide() {}

	/** The camera reports the firmware it runs and the newest one the cloud offers it. */
	public static void firmware(StubServer s, String dev, String running, String newest) {
		// The firmware group is made on the first report, and later reports overwrite both
		// versions.
		Map<String, String> m = s.devs.get(dev).cfg.computeIfAbsent("firmware_version", k -> new ConcurrentHashMap<>());
		m.put("cur_ver", running);
		m.put("new_ver", newest);
	}

	/** The camera reports its storage card in use (localStoreStatus 0), its size and free space in MB. */
	public static void card(StubServer s, String dev, long total, long free) {
		Map<String, String> m = s.devs.get(dev).cfg.computeIfAbsent("dev_external_storage", k -> new ConcurrentHashMap<>());
		// noCard writes "1" to this same key and leaves totalSize and freeSize as an earlier
		// card() call set them.
		m.put("localStoreStatus", "0");
		m.put("totalSize", "" + total);
		m.put("freeSize", "" + free);
	}

	/** The camera reports it has no storage card (a localStoreStatus other than 0). */
	public static void noCard(StubServer s, String dev) {
		s.devs.get(dev).cfg.computeIfAbsent("dev_external_storage", k -> new ConcurrentHashMap<>()).put("localStoreStatus", "1");
	}

	/** The camera reports an ability of its own to the cloud (ptzflag 1: it has a PTZ head). */
	public static void ability(StubServer s, String dev, String name, String value) {
		// Abilities share the dev_country_tzone group with the model that CarSide sets and the
		// device type that SensorSide sets, so an ability of the same name overwrites them.
		s.devs.get(dev).cfg.computeIfAbsent("dev_country_tzone", k -> new ConcurrentHashMap<>()).put(name, value);
	}

	/** Whether the cloud was asked to send this command (restart, update...) to the camera. */
	public static boolean asked(StubServer s, String dev, String command) {
		// This is true once a group named after the command exists, whatever that group holds.
		return s.devs.get(dev).cfg.containsKey(command);
	}
}
