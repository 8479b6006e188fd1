package my.fun.cam.thinkure;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.search.route.DrivingRouteLine;

/**
 * The driving route that Baidu's route search found, for the car screen's Baidu map. The route
 * line gives only its length (which the car screen logs), so no shape is drawn for it.
 */
public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {
	final BaiduMap map;
	DrivingRouteLine route;

	/**
	 * The overlay only keeps the map; nothing is drawn on it.
	 */
	public DrivingRouteOverlay(BaiduMap map) {
		this.map = map;
	}

	public void setData(DrivingRouteLine route) {
		this.route = route;
	}

	/**
	 * Nothing is added: the route line has no shape to draw.
	 */
	public void addToMap() {
	}

	/**
	 * This only drops the route; the map is kept.
	 */
	public void removeFromMap() {
		route = null;
	}

	/**
	 * Returns false, so the click is not consumed and the map's own handling goes on.
	 */
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
