// Stand-in for the Baidu Map SDK's PolylineOptions (not served by any registry).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.List;

/**
 * Accepts any number of points, while the real builder rejects fewer than two with
 * IllegalArgumentException.
 */
public final class PolylineOptions extends OverlayOptions {
	int width;
	int color;
	final List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		this.points.clear();
		this.points.addAll(points);
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Polyline(new ArrayList<LatLng>(points), width, color);
	}
}
