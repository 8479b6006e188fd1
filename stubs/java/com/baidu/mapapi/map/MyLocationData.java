// Stand-in for the Baidu Map SDK's MyLocationData (not served by any registry).
package com.baidu.mapapi.map;

/**
 * Keeps only latitude and longitude; the real builder also takes accuracy and direction.
 */
public final class MyLocationData {
	public final double latitude;
	public final double longitude;

	MyLocationData(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public static final class Builder {
		private double latitude, longitude;

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(latitude, longitude);
		}
	}
}
