/*
 * Holds the master and backup alarm-push server IDs and URLs. ProviceCenterClient fills the master
 * pair from the first entry of the alarm_push JSON array and the backup pair from the second,
 * leaving fields null when the array is shorter.
 */
package com.ralnoria.provice_center;

public class AlarmPushServerInfo {

	private String mMasterServerID;
	private String mBackupServerID;
	private String mMasterServerUrl;
	private String mBackupServerUrl;
	public String getmMasterServerID() {
		return mMasterServerID;
	}
	public void setmMasterServerID(String mMasterServerID) {
		this.mMasterServerID = mMasterServerID;
	}
	public String getmBackupServerID() {
		return mBackupServerID;
	}
	public void setmBackupServerID(String mBackupServerID) {
		this.mBackupServerID = mBackupServerID;
	}
	public String getmMasterServerUrl() {
		return mMasterServerUrl;
	}
	public void setmMasterServerUrl(String mMasterServerUrl) {
		this.mMasterServerUrl = mMasterServerUrl;
	}
	public String getmBackupServerUrl() {
		return mBackupServerUrl;
	}
	public void setmBackupServerUrl(String mBackupServerUrl) {
		this.mBackupServerUrl = mBackupServerUrl;
	}
	  /**
	   * Fields that were never set print as null; a one-entry array gives "alarm
	   * server:[id][url][null][null]".
	   */
	  public String toString(){
			     String str = "alarm server:[" + getmMasterServerID()+ "][" + getmMasterServerUrl() +
			        "][" + getmBackupServerID()+ "][" + getmBackupServerUrl()+ "]";
			     return str;
			  }
	
	
}
