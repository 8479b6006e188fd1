// Stand-in for Google Maps' Polyline (a map renderer in Play services, not rebuilt): a line kept on the stand-in map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	public final List<LatLng> points;

	public Polyline(PolylineOptions options) {
		points = new ArrayList<LatLng>(options.getPoints());
	}
}
