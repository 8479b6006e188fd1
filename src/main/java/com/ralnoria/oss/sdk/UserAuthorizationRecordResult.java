/*
 * Holds a result code and a list of authorization history records, each with ids, a timestamp,
 * access and refresh tokens, a backup string and an operation code. DataFromJson fills the list
 * from a JSON array with Jackson. The result code is only set through its setter.
 */
package com.ralnoria.oss.sdk;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.type.TypeReference;

public class UserAuthorizationRecordResult {
	private int result;
	/**
	 * Null until DataFromJson or the setter assigns it, so callers must check it before iterating.
	 */
	private List<UserAuthorizationRecord> user_auth_record_list;

	public static class UserAuthorizationRecord {
		private long authorization_record_id;
		private String user_id;
		private int app_id;
		private Date timestamp;
		private String access_token;
		private String refresh_token;
		private String backup;
		private int operation;

		public long getAuthorization_record_id() {
			return authorization_record_id;
		}

		public void setAuthorization_record_id(long authorization_record_id) {
			this.authorization_record_id = authorization_record_id;
		}

		public String getUser_id() {
			return user_id;
		}

		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}

		public int getApp_id() {
			return app_id;
		}

		public void setApp_id(int app_id) {
			this.app_id = app_id;
		}

		public Date getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(Date timestamp) {
			this.timestamp = timestamp;
		}

		public String getAccess_token() {
			return access_token;
		}

		public void setAccess_token(String access_token) {
			this.access_token = access_token;
		}

		public String getRefresh_token() {
			return refresh_token;
		}

		public void setRefresh_token(String refresh_token) {
			this.refresh_token = refresh_token;
		}

		public String getBackup() {
			return backup;
		}

		public void setBackup(String backup) {
			this.backup = backup;
		}

		public int getOperation() {
			return operation;
		}

		public void setOperation(int operation) {
			this.operation = operation;
		}

	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public List<UserAuthorizationRecord> getUser_auth_record_list() {
		return user_auth_record_list;
	}

	public void setUser_auth_record_list(
			List<UserAuthorizationRecord> user_auth_record_list) {
		this.user_auth_record_list = user_auth_record_list;
	}

	/**
	 * Expects a JSON array whose elements map onto UserAuthorizationRecord through its setters,
	 * with dates parsed into Date. A JSON property with no matching setter makes readValue throw
	 * under Jackson's default settings. On success the field points at a new list, while result
	 * stays untouched. If parsing fails, the exception propagates and the previous list remains.
	 */
	public void DataFromJson(String json) throws Exception {
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
		user_auth_record_list = objectMapper.readValue(json, new TypeReference<List<UserAuthorizationRecord>>(){});
	}

}
