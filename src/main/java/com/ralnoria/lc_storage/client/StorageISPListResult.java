package com.ralnoria.lc_storage.client;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Holds the server result code and the public cloud storage types. storage_type_list stays null
 * until StorageListFromJson runs, and the client calls that only when result is 0.
 */
public class StorageISPListResult {
	private List<Map<String, Object>> storage_type_list;
	private int result;

	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * Parses the JSON array of storage types and replaces any previous list.
	 */
	public void StorageListFromJson(String json) throws Exception {
		// If parsing fails, readValue throws before the assignment, so the previous list stays
		// unchanged.
		ObjectMapper objectMapper = new ObjectMapper();
		// Each element is a map from JSON keys to Jackson's default value types.
		this.storage_type_list = objectMapper.readValue(json,
				new TypeReference<List<Map<String, Object>>>() {
				});
	}
}
