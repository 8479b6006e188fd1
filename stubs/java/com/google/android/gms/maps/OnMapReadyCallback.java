// Stand-in for Google Maps' OnMapReadyCallback (a map renderer in Play services, not rebuilt).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
