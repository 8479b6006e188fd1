// Stand-in for Google Maps' Marker (a map renderer in Play services, not rebuilt): a marker kept on the stand-in map.
package com.google.android.gms.maps.model;

public final class Marker {
	/** What the map does when a marker is removed or asks for its info window. */
	public interface Host {
		void remove(Marker marker);

		void showInfoWindow(Marker marker);
	}

	private final Host host;
	private final LatLng position;
	private Object tag;

	public Marker(Host host, MarkerOptions options) {
		this.host = host;
		this.position = options.getPosition();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	public void remove() {
		host.remove(this);
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}
}
