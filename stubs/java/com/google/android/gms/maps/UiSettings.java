// Stand-in for Google Maps' UiSettings (a map renderer in Play services, not rebuilt).
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean zoomControlsEnabled;

	/**
	 * The flag is only kept, since no zoom buttons are drawn, unlike Google Maps.
	 */
	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
