/*
 * Holds one scene's alias, description, module status text and numeric id through plain accessors.
 */
package com.ralnoria.cam_ctrl;

public class AlarmSceneInfo {
	/**
	 * Starts as an empty string rather than null, unlike scene_desc and module_status, so
	 * getScene_alias returns non-null until a setter passes null.
	 */
	private String scene_alias = "";
	private String scene_desc;
	private String module_status;
	private int scene_id;
	public String getScene_alias() {
		return scene_alias;
	}
	public void setScene_alias(String scene_alias) {
		this.scene_alias = scene_alias;
	}
	public String getScene_desc() {
		return scene_desc;
	}
	public void setScene_desc(String scene_desc) {
		this.scene_desc = scene_desc;
	}
	public String getModule_status() {
		return module_status;
	}
	public void setModule_status(String module_status) {
		this.module_status = module_status;
	}
	public int getScene_id() {
		return scene_id;
	}
	public void setScene_id(int scene_id) {
		this.scene_id = scene_id;
	}
}
