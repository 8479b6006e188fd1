/*
 * Holds a result code and a list of current user authorizations, each with ids, access and refresh
 * tokens, creation and expiry times, a backup string and a read/write flag. DataFromJson replaces
 * the list with one parsed from a JSON array using Jackson. The result code is independent and
 * must be set through its setter.
 */
package com.ralnoria.oss.sdk;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.type.TypeReference;

public class UserAuthorizationResult {
	private int result;
	/**
	 * Null until DataFromJson or setUser_auth_list assigns it, and getUser_auth_list returns it as
	 * is.
	 */
	private List<UserAuthorization> user_auth_list;

	public static class UserAuthorization {
		private long authorization_id;
		private String user_id;
		private int app_id;
		private String access_token;
		private String refresh_token;
		private Date token_create_time;
		private Date token_expire_time;
		private String backup;
		private int token_rw_flag;

		public long getAuthorization_id() {
			return authorization_id;
		}

		public void setAuthorization_id(long authorization_id) {
			this.authorization_id = authorization_id;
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

		public Date getToken_create_time() {
			return token_create_time;
		}

		public void setToken_create_time(Date token_create_time) {
			this.token_create_time = token_create_time;
		}

		public Date getToken_expire_time() {
			return token_expire_time;
		}

		public void setToken_expire_time(Date token_expire_time) {
			this.token_expire_time = token_expire_time;
		}

		public String getBackup() {
			return backup;
		}

		public void setBackup(String backup) {
			this.backup = backup;
		}

		public int getToken_rw_flag() {
			return token_rw_flag;
		}

		public void setToken_rw_flag(int token_rw_flag) {
			this.token_rw_flag = token_rw_flag;
		}

	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public List<UserAuthorization> getUser_auth_list() {
		return user_auth_list;
	}

	public void setUser_auth_list(List<UserAuthorization> user_auth_list) {
		this.user_auth_list = user_auth_list;
	}
	
	/**
	 * Expects a JSON array; each element is bound to UserAuthorization through its setters. Under
	 * Jackson's defaults, an unknown property throws. A successful call replaces the list
	 * reference, and a failing one leaves the previous list and propagates the exception.
	 */
	public void DataFromJson(String json) throws Exception {
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
		user_auth_list = objectMapper.readValue(json, new TypeReference<List<UserAuthorization>>(){});
	}
}
