// Stand-in for the Baidu Map SDK's MapStatusUpdateFactory (not served by any registry).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {
	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status.target, status.zoom);
	}

	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
		// Size is ignored and zoom kept here, while Baidu's factory picks a zoom that fits the
		// bounds to the size.
		return new MapStatusUpdate(bounds.getCenter(), Float.NaN);
	}
}
