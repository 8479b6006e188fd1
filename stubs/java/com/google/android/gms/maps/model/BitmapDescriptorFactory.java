// Stand-in for Google Maps' BitmapDescriptorFactory (a map renderer in Play services, not rebuilt).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
