// Stand-in for the Baidu Map SDK's InfoWindow (not served by any registry): a view shown over the stand-in map.
package com.baidu.mapapi.map;

import android.view.View;
import com.baidu.mapapi.model.LatLng;

public final class InfoWindow {
	final View view;
	public final LatLng position;
	public final int yOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
	}
}
