/*
 * Holds the outcome of an object-metadata request: an integer result code plus a list of
 * ObjectMeta beans describing each object's id, path, size, timestamps, owner and link ids. The
 * two parse methods fill that list from JSON using Jackson. One replaces the list's contents with
 * a single parsed record, and the other replaces the list reference with a parsed array. Neither
 * parse method sets result, so callers must set it separately.
 */
package com.ralnoria.oss.sdk;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.type.TypeReference;

public class ObjectMetaResult {
	private int result;
	/**
	 * Starts as an empty list so ObjectMetaFromJson can add to it at once; setObj_meta_info may
	 * replace it with null, which ObjectMetaFromJson guards against.
	 */
	private List<ObjectMeta> obj_meta_info = new ArrayList<ObjectMeta>();

	public static class ObjectMeta {
		private long object_id;
		private String object_path;
		private long object_size;
		private Date object_create_time;
		private Date object_last_time;
		private String user_id;
		private int app_id = 0;
		private int object_type;
		/**
		 * Boxed Long, so a parent or link id absent from the JSON stays null instead of reading as
		 * 0.
		 */
		private Long object_parent_id;
		private Long physical_object_link_id;
		private Long soft_link_object_id;
		public long getObject_id() {
			return object_id;
		}
		public void setObject_id(long object_id) {
			this.object_id = object_id;
		}
		public String getObject_path() {
			return object_path;
		}
		public void setObject_path(String object_path) {
			this.object_path = object_path;
		}
		public long getObject_size() {
			return object_size;
		}
		public void setObject_size(long object_size) {
			this.object_size = object_size;
		}
		public Date getObject_create_time() {
			return object_create_time;
		}
		public void setObject_create_time(Date object_create_time) {
			this.object_create_time = object_create_time;
		}
		public Date getObject_last_time() {
			return object_last_time;
		}
		public void setObject_last_time(Date object_last_time) {
			this.object_last_time = object_last_time;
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
		public int getObject_type() {
			return object_type;
		}
		public void setObject_type(int object_type) {
			this.object_type = object_type;
		}
		public Long getObject_parent_id() {
			return object_parent_id;
		}
		public void setObject_parent_id(Long object_parent_id) {
			this.object_parent_id = object_parent_id;
		}
		public Long getPhysical_object_link_id() {
			return physical_object_link_id;
		}
		public void setPhysical_object_link_id(Long physical_object_link_id) {
			this.physical_object_link_id = physical_object_link_id;
		}
		public Long getSoft_link_object_id() {
			return soft_link_object_id;
		}
		public void setSoft_link_object_id(Long soft_link_object_id) {
			this.soft_link_object_id = soft_link_object_id;
		}		
	}
	
	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public List<ObjectMeta> getObj_meta_info() {
		return obj_meta_info;
	}

	public void setObj_meta_info(List<ObjectMeta> obj_meta_info) {
		this.obj_meta_info = obj_meta_info;
	}

	/**
	 * Parses json as one object, not an array; clear runs only after readValue succeeds, so a
	 * parse failure leaves the old list intact, and on success the list holds exactly one entry.
	 */
	public void ObjectMetaFromJson(String json) throws Exception {
		ObjectMapper objectMapper = new ObjectMapper();  
		// This option only shapes serialized output; both methods here only read JSON.
		objectMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
		ObjectMeta obj = objectMapper.readValue(json, ObjectMeta.class);
		if (obj_meta_info == null) {
			obj_meta_info = new ArrayList<ObjectMeta>();
		}
		obj_meta_info.clear();
		obj_meta_info.add(obj);
	}
	
	/**
	 * Expects a JSON array and swaps in the list Jackson builds, so a list obtained earlier from
	 * getObj_meta_info keeps its old contents.
	 */
	public void ObjectMetaListFromJson(String json) throws Exception {
		ObjectMapper objectMapper = new ObjectMapper();  
		objectMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
		obj_meta_info = objectMapper.readValue(json, new TypeReference <List<ObjectMeta>>(){});
	}
	
}
