// Stand-in for the Baidu Map SDK's MassTransitRouteResult (not served by any registry).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class MassTransitRouteResult extends SearchResult {
	MassTransitRouteResult(ERRORNO error) {
		super(error);
	}
}
