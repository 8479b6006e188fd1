// Stand-in for Google Maps' CameraPosition (a map renderer in Play services, not rebuilt): where the stand-in map looks.
package com.google.android.gms.maps.model;

public final class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
