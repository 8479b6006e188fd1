// Stand-in for the Baidu Map SDK's Marker (not served by any registry): a marker kept on the stand-in map.
package com.baidu.mapapi.map;

import android.os.Bundle;
import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	private final LatLng position;
	public final BitmapDescriptor icon;
	private float rotate;
	private Bundle extraInfo;

	Marker(LatLng position, BitmapDescriptor icon) {
		this.position = position;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setRotate(float rotate) {
		this.rotate = rotate;
	}

	public float getRotate() {
		return rotate;
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
