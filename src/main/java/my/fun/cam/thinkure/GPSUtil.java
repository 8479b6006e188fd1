/*
 * gps84_To_bd09 adds the GCJ-02 offset to the GPS point, then applies the BD-09 shift in polar
 * form. bd09_To_gps84 undoes the shift and subtracts the offset, taking it at the GCJ-02 point
 * because the GPS point is not yet known, so a round trip lands close to the start but not exactly
 * on it. Both take and return latitude first.
 */
package my.fun.cam.thinkure;

/**
 * Converts between the GPS datum (WGS-84) that the devices report and Baidu's map datum (BD-09),
 * through the Chinese GCJ-02 datum.
 */
public class GPSUtil {
	static final double A = 6378245.0, EE = 0.00669342162296594323, X_PI = Math.PI * 3000.0 / 180.0;

	static double[] gcjOffset(double lat, double lon) {
		// The offset is a polynomial and sine series around 35°N 105°E: there x and y are 0, every
		// sine vanishes, and dLat starts at -100 and dLon at 300.
		double x = lon - 105.0, y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = lat / 180.0 * Math.PI, magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
		// Turns the two sums from metres into degrees by dividing by the ellipsoid's curvature
		// radii along the meridian and along the parallel, built from A and EE.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * Math.sqrt(magic)) * Math.PI);
		dLon = (dLon * 180.0) / (A / Math.sqrt(magic) * Math.cos(radLat) * Math.PI);
		return new double[] { dLat, dLon };
	}

	public static double[] gps84_To_bd09(double lat, double lon) {
		double[] d = gcjOffset(lat, lon);
		double x = lon + d[1], y = lat + d[0];
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		return new double[] { z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065 };
	}

	public static double[] bd09_To_gps84(double lat, double lon) {
		double x = lon - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		double gcjLat = z * Math.sin(theta), gcjLon = z * Math.cos(theta);
		double[] d = gcjOffset(gcjLat, gcjLon);
		return new double[] { gcjLat - d[0], gcjLon - d[1] };
	}
}
