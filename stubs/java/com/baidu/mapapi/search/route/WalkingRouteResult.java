// Stand-in for the Baidu Map SDK's WalkingRouteResult (not served by any registry).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
	WalkingRouteResult(ERRORNO error) {
		super(error);
	}
}
