// Stand-in for Google Maps' GoogleMap (a map renderer in Play services, not rebuilt): draws no tiles, keeps the markers, lines and camera set on it.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.FrameLayout;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

public final class GoogleMap implements Marker.Host {
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraMoveListener {
		void onCameraMove();
	}

	private final FrameLayout view;
	public final List<Marker> markers = new ArrayList<Marker>();
	public final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition position = new CameraPosition(new LatLng(0, 0), 2);
	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraMoveListener cameraMoveListener;
	private View infoWindow;

	GoogleMap(FrameLayout view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(options);
		polylines.add(line);
		return line;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		hideInfoWindow();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public CameraPosition getCameraPosition() {
		return position;
	}

	public void moveCamera(CameraUpdate update) {
		position = update.applyTo(position);
		if (cameraMoveListener != null)
			cameraMoveListener.onCameraMove();
	}

	/**
	 * Jumps at once to the new position and fires the move listener once, while Google Maps
	 * animates over time.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnCameraMoveListener(OnCameraMoveListener listener) {
		cameraMoveListener = listener;
	}

	public void remove(Marker marker) {
		markers.remove(marker);
	}

	/** Shows the adapter's view for the marker over the placeholder, as the real map shows it over the marker. */
	public void showInfoWindow(Marker marker) {
		hideInfoWindow();
		if (infoWindowAdapter == null)
			return;
		View window = infoWindowAdapter.getInfoWindow(marker);
		if (window == null)
			window = infoWindowAdapter.getInfoContents(marker);
		// Adds the adapter's view itself to the placeholder box, while Google Maps draws a still
		// snapshot of it.
		if (window != null && view != null) {
			infoWindow = window;
			view.addView(window);
		}
	}

	private void hideInfoWindow() {
		if (infoWindow != null)
			view.removeView(infoWindow);
		infoWindow = null;
	}
}
