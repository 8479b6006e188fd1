// Stand-in for Google Maps' BitmapDescriptor (a map renderer in Play services, not rebuilt): names the drawable a marker shows.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
