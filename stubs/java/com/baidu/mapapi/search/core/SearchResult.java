// Stand-in for the Baidu Map SDK's SearchResult (not served by any registry): the outcome of a search.
package com.baidu.mapapi.search.core;

public class SearchResult {
	/**
	 * Only three of the SDK's error codes exist here; Baidu's enum has many more.
	 */
	public enum ERRORNO { NO_ERROR, AMBIGUOUS_ROURE_ADDR, NETWORK_ERROR }

	public ERRORNO error;

	protected SearchResult(ERRORNO error) {
		this.error = error;
	}
}
