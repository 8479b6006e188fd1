// Stand-in for the Baidu Map SDK's RoutePlanSearch (not served by any registry): Baidu's route service can't be reached, so a driving search answers with a network error, on the main thread as the real one does.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;
import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetDrivingRouteResult(new DrivingRouteResult(SearchResult.ERRORNO.NETWORK_ERROR, null));
			}
		});
		return true;
	}
}
