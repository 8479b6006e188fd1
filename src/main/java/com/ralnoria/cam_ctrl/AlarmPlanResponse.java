/*
 * Carries a page of plans with its paging data. device_id, module_id and offset have setters only,
 * while total_number and plan_list can be both read and written.
 */
package com.ralnoria.cam_ctrl;

import java.util.List;

/**
 * One page of a module's alarm plans.
 */
public class AlarmPlanResponse {
	private String device_id;
	private long module_id;
	private int offset;
	private int total_number;
	private List<AlarmPlan> plan_list;

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public void setModule_id(long module_id) {
		this.module_id = module_id;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
	public int getTotal_number() {
		return total_number;
	}
	public void setTotal_number(int total_number) {
		this.total_number = total_number;
	}
	public List<AlarmPlan> getPlan_list() {
		return plan_list;
	}
	/**
	 * Stores the given list itself, not a copy.
	 */
	public void setPlan_list(List<AlarmPlan> plan_list) {
		this.plan_list = plan_list;
	}
}
