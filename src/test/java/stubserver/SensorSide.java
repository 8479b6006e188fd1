package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The devices' side of the stand-in server in the accessory tests: what a camera in pairing mode hears, what a gateway is. */
public final class SensorSide {
	private SensorSide() {}

	/** A sensor near the camera sends its code: the camera lists it as new until it is added. */
	public static void heard(StubServer s, String dev, long id, int category, String model) {
		// Each call adds an entry, so a code heard twice is listed twice.
		s.devs.get(dev).list("new").add(new ConcurrentHashMap<>(Map.of("ID", "" + id, "Category", "" + category, "Model", model)));
	}

	/** The device is one of the cloud's virtual gateways (device type 4), which NB-IoT sensors report to; the cloud keeps it online. */
	public static void virtualGateway(StubServer s, String dev) {
		// The type shares the dev_country_tzone group with abilities, so an ability named
		// device_type overwrites it.
		s.devs.get(dev).cfg.computeIfAbsent("dev_country_tzone", k -> new ConcurrentHashMap<>()).put("device_type", "4");
		s.deviceOnline(dev, true);
	}
}
