package com.ralnoria.cam_ctrl;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a device's RF module list; the client appends to module_list, so it is never null.
 */
public class RFModuleListResponse {
	private List<RFModuleInfo> module_list = new ArrayList<RFModuleInfo>();
	private int total_number;
	private int offset;

	/**
	 * Returns this same list, not a copy, so anything added through it lands in the response.
	 */
	public List<RFModuleInfo> getModule_list() {
		return module_list;
	}
	public int getTotal_number() {
		return total_number;
	}
	public void setTotal_number(int total_number) {
		this.total_number = total_number;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
}
