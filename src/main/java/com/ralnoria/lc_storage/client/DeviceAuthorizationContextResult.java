/*
 * Holds the outcome of a device-authorization query: an integer result code and a list of
 * per-device authorization records. The client sets the result code itself and, only when that
 * code is zero, fills the list by handing a JSON array to DeviceAuthorizationFromJson. That method
 * parses the array with a Jackson 1 ObjectMapper into DeviceAuthorization beans, matching JSON
 * properties through the beans' getter and setter pairs.
 */
package com.ralnoria.lc_storage.client;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.type.TypeReference;

public class DeviceAuthorizationContextResult {
	private List<DeviceAuthorization> device_authorization;
	/**
	 * Never parsed from JSON here; the client stores either the server's "result" value or
	 * ERR_HTTP_FAILED (-10).
	 */
	private int result;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * Replaces the whole list rather than merging. The field is assigned only after readValue
	 * returns, so a parse exception leaves the previous list untouched and propagates to the
	 * caller.
	 */
	public void DeviceAuthorizationFromJson(String json) throws Exception {
		ObjectMapper objectMapper = new ObjectMapper();
		// Serialization inclusion only governs writing, so it has no effect on this read.
		objectMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
		// The anonymous TypeReference subclass keeps the generic element type at runtime, so each
		// array element becomes a DeviceAuthorization instead of a generic map.
		this.device_authorization = objectMapper.readValue(json,
				new TypeReference<List<DeviceAuthorization>>() {
				});
	}

	public List<DeviceAuthorization> getDevice_authorization() {
		return device_authorization;
	}

	public void setDevice_authorization(
			List<DeviceAuthorization> device_authorization) {
		this.device_authorization = device_authorization;
	}
	
	/**
	 * One authorization record per array element. Boxed fields stay null when the JSON omits them,
	 * while the primitive NVTID falls back to 0, so a missing id cannot be told apart from an id
	 * of 0.
	 */
	public static class DeviceAuthorization {
		private long NVTID;
		private String userID;
		private Date LastUpdateTime;
		private Date ExpiryTime;
		private Integer CloudStorageFlag;
		private String accessToken;
		private String refreshToken;
		private String Session_Key;
		private String Session_Secret;
		private Integer Key_disableFlag;
		private Integer Auth_statu;
		private Integer Get_key_num;	
		private Long TotalStorage;
		
		public long getNVTID() {
			return NVTID;
		}

		public void setNVTID(long nVTID) {
			this.NVTID = nVTID;
		}

		public String getUserID() {
			return userID;
		}

		public void setUserID(String userID) {
			this.userID = userID;
		}

		public Date getLastUpdateTime() {
			return LastUpdateTime;
		}

		public void setLastUpdateTime(Date lastUpdateTime) {
			LastUpdateTime = lastUpdateTime;
		}

		public Date getExpiryTime() {
			return ExpiryTime;
		}

		public void setExpiryTime(Date expiryTime) {
			ExpiryTime = expiryTime;
		}

		public Integer getCloudStorageFlag() {
			return CloudStorageFlag;
		}

		public void setCloudStorageFlag(Integer cloudStorageFlag) {
			CloudStorageFlag = cloudStorageFlag;
		}

		public String getAccessToken() {
			return accessToken;
		}

		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}

		public String getRefreshToken() {
			return refreshToken;
		}

		public void setRefreshToken(String refreshToken) {
			this.refreshToken = refreshToken;
		}

		public String getSession_Key() {
			return Session_Key;
		}

		public void setSession_Key(String session_Key) {
			Session_Key = session_Key;
		}

		public String getSession_Secret() {
			return Session_Secret;
		}

		public void setSession_Secret(String session_Secret) {
			Session_Secret = session_Secret;
		}

		public Integer getKey_disableFlag() {
			return Key_disableFlag;
		}

		public void setKey_disableFlag(Integer key_disableFlag) {
			Key_disableFlag = key_disableFlag;
		}

		public Integer getAuth_statu() {
			return Auth_statu;
		}

		public void setAuth_statu(Integer auth_statu) {
			Auth_statu = auth_statu;
		}

		public Integer getGet_key_num() {
			return Get_key_num;
		}

		public void setGet_key_num(Integer get_key_num) {
			Get_key_num = get_key_num;
		}

		public Long getTotalStorage() {
			return TotalStorage;
		}

		public void setTotalStorage(Long totalStorage) {
			TotalStorage = totalStorage;
		}
		
		
	}
}
