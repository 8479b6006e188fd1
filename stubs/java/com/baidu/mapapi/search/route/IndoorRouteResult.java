// Stand-in for the Baidu Map SDK's IndoorRouteResult (not served by any registry).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {
	IndoorRouteResult(ERRORNO error) {
		super(error);
	}
}
