// Stand-in for the Baidu Map SDK's Polyline (not served by any registry): a line kept on the stand-in map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import java.util.List;

public final class Polyline extends Overlay {
	public final List<LatLng> points;
	public final int width;
	public final int color;

	Polyline(List<LatLng> points, int width, int color) {
		this.points = points;
		this.width = width;
		this.color = color;
	}
}
