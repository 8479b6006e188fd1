// Stand-in for the Baidu Map SDK's TransitRouteResult (not served by any registry).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
	TransitRouteResult(ERRORNO error) {
		super(error);
	}
}
