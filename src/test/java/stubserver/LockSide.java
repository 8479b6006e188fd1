package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The smart lock's side of the stand-in server in the lock tests: what only the lock reports, and the keys it holds. */
public final class LockSide {
	private LockSide() {}

	/** The lock reports its model, firmware and battery mark (bit 7 low voltage, bits 0-6 the level). */
	public static void baseInfo(StubServer s, String dev, long module, String model, String firmware, int lowVolMark) {
		Map<String, String> m = s.devs.get(dev).cfg.computeIfAbsent("lock#" + module, k -> new ConcurrentHashMap<>());
		m.put("dev_model", model);
		m.put("dev_firmware", firmware);
		m.put("low_vol_mark", "" + lowVolMark);
	}

	/** The content of the lock's key of this number and type, or null. */
	public static String key(StubServer s, String dev, long module, int num, int type) {
		for (Map<String, String> k : s.devs.get(dev).list("lockkey#" + module))
			if (k.get("key_num").equals("" + num) && k.get("key_type").equals("" + type))
				return k.get("key_content");
		return null;
	}
}
