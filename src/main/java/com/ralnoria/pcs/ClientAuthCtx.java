/*
 * Mutable holder for a group ID, camera ID, user name and password. Every field starts null, and
 * the setters store values without checking them.
 */
package com.ralnoria.pcs;

public class ClientAuthCtx {


	private String mGroupID;
	private String mCamID;
	private String mUserName;
	private String mPasswd;
	
	public String getGroupID() {
		return mGroupID;
	}
	public void setGroupID(String mGroupID) {
		this.mGroupID = mGroupID;
	}
	public String getCamID() {
		return mCamID;
	}
	public void setCamID(String mCamID) {
		this.mCamID = mCamID;
	}
	public String getUserName() {
		return mUserName;
	}
	public void setUserName(String mUserName) {
		this.mUserName = mUserName;
	}
	/**
	 * The password accessors are named Pass but read and write mPasswd.
	 */
	public String getPass() {
		return mPasswd;
	}
	public void setPass(String mPass) {
		this.mPasswd = mPass;
	}

	
}
