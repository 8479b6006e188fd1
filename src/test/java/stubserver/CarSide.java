package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The car tracker's side of the stand-in server in the car tests: what the tracker is, and the SOS the cloud got for it. */
public final class CarSide {
	private CarSide() {}

	/** The device is a car tracker: its ability names model MB20. */
	public static void tracker(StubServer s, String dev) {
		// A later CameraSide.ability call with the name model overwrites this.
		s.devs.get(dev).cfg.computeIfAbsent("dev_country_tzone", k -> new ConcurrentHashMap<>()).put("model", "MB20");
	}

	/** The SOS requests the cloud got for the device. */
	public static int sos(StubServer s, String dev) {
		return s.devs.get(dev).list("sos").size();
	}

	/** The tracker reports a GPS fix: heading in degrees, speed in km/h, time in seconds. */
	public static void fix(StubServer s, String dev, double lat, double lng, double heading, long time) {
		// Speed and angle are fixed at 36 and 0, and the heading goes under direction.
		s.deviceReport(dev, "gps_history", Map.of("lat", "" + lat, "lng", "" + lng, "speed", "36", "direction", "" + heading,
				"angle", "0", "timestamp", "" + time));
	}
}
