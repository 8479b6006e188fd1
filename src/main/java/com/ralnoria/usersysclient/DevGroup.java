/*
 * Holds a group's id, name, description, creation time and flag; only name and description have
 * getters, and the rest are write-only here.
 */
package com.ralnoria.usersysclient;

/**
 * A device group.
 */
public class DevGroup {
	private int groupID;
	private String groupName;
	private String groupDesc;
	/**
	 * groupCreateTime is a raw long, and this class does not fix its unit.
	 */
	private long groupCreateTime;
	private int flag;

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getGroupDesc() {
		return groupDesc;
	}
	public void setGroupDesc(String groupDesc) {
		this.groupDesc = groupDesc;
	}
	public void setGroupCreateTime(long groupCreateTime) {
		this.groupCreateTime = groupCreateTime;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
}
