/*
 * Public-field link between a module id and a camera id, both empty strings by default, with index
 * starting at -1.
 */
package com.ralnoria.cam_ctrl;

public class LinkageInfo {
	public String moduleID = "";
	public String cameraID = "";
	public long index = -1;
	
}
