package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The smart lock's side of the stand-in server in the lock tests: what only the lock reports, and the keys it holds. */
public final class LockSide {
	private LockSide() {}

	/** The lock reports its model, firmware and battery mark (bit 7 low voltage, bits 0-6 the level). */
	public static void baseInfo(StubServer s, String dev, long module, String model, String firmware, int lowVolMark) {
		// Each lock module has its own group, such as lock#3 for module 3.
		Map<String, String> m = s.devs.get(dev).cfg.computeIfAbsent("lock#" + module, k -> new ConcurrentHashMap<>());
		m.put("dev_model", model);
		m.put("dev_firmware", firmware);
		// The mark is stored as a decimal, so low voltage at level 5 is 128 + 5 = 133.
		m.put("low_vol_mark", "" + lowVolMark);
	}

	/** The lock's clock shows this time (ms) now, and runs on from it. */
	public static void clock(StubServer s, String dev, long module, long time) {
		// The time is kept as an offset from the host clock so that it runs on: 10000 set when the
		// host reads 4000 stores 6000.
		s.devs.get(dev).cfg.computeIfAbsent("lock#" + module, k -> new ConcurrentHashMap<>()).put("time_offset", "" + (time - System.currentTimeMillis()));
	}

	/** A key of this number and type is added on the lock's own keypad. */
	public static void addKey(StubServer s, String dev, long module, int num, int type, String content) {
		// Nothing checks for a key of the same number and type, and key() returns the first match.
		s.devs.get(dev).list("lockkey#" + module).add(new ConcurrentHashMap<>(Map.of("key_num", "" + num, "key_type", "" + type, "key_content", content)));
	}

	/** The user's sessions of the lock service end (they time out on the cloud's side). */
	public static void sessionsEnd(StubServer s, String user) {
		s.sessions.values().removeIf(x -> x.user.equals(user) && x.ctx.equals("UserWebClient"));
	}

	/** The content of the lock's key of this number and type, or null. */
	public static String key(StubServer s, String dev, long module, int num, int type) {
		for (Map<String, String> k : s.devs.get(dev).list("lockkey#" + module))
			if (k.get("key_num").equals("" + num) && k.get("key_type").equals("" + type))
				return k.get("key_content");
		return null;
	}
}
