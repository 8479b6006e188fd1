// Stand-in for the Baidu Map SDK's BitmapDescriptor (not served by any registry): names the drawable a marker shows.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
