/*
 * Holds one plan entry: a weekday number, a time string, on/off and state values, an ID, and a
 * module_id, with all but module_id kept private behind accessors.
 */
package com.ralnoria.cam_ctrl;

public class AlarmPlan {
	private int WeekDay;
	private String Time;
	private int OnOff;
	private int PlanState;
	private int ID;
	/**
	 * Public with no accessor, so it is read and written directly; defaults to 0.
	 */
	public  long module_id;
	public int getWeekDay() {
		return WeekDay;
	}
	public void setWeekDay(int weekDay) {
		WeekDay = weekDay;
	}
	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		Time = time;
	}
	public int getOnOff() {
		return OnOff;
	}
	public void setOnOff(int onOff) {
		OnOff = onOff;
	}
	public int getPlanState() {
		return PlanState;
	}
	public void setPlanState(int planState) {
		PlanState = planState;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}

}
