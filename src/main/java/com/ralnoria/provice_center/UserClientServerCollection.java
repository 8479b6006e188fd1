/*
 * Holds the server endpoints a client uses: primary and second user-system and software-update
 * servers, an alarm-push server, and two-element arrays of TURN and P2P entry addresses. The
 * object fields stay null until a setter fills them. The arrays get default addresses at
 * construction. Getters and setters pass references straight through with no checks.
 */
package com.ralnoria.provice_center;

public class UserClientServerCollection {
	
	private UserSysServerInfo mUserSysServer;
	
	private SoftUpdateServerInfo mSoftUpdateServer;
	
	private AlarmPushServerInfo mAlarmPushServer;
	
	private String[] mTurnServer;
	
	{
		// Instance initializer, run on each construction before any constructor body; both slots
		// get the same default address.
		mTurnServer = new String[2];
		mTurnServer[1] = "203.0.113.10";
		mTurnServer[0] = "203.0.113.10";
	}
	
	private String[] mP2PPlatformEntry;
	
	{
		// Unlike the TURN pair, the two P2P entry slots get different default addresses.
		mP2PPlatformEntry = new String[2];
		mP2PPlatformEntry[0] = "203.0.113.11";	
		mP2PPlatformEntry[1] = "203.0.113.12";
	}

	public String[] getmTurnServer() {
		// Returns the live array, so a caller writing into it changes this collection's entries.
		return mTurnServer;
	}

	public void setmTurnServer(String[] mTurnServer) {
		// Any array, null or of any length, replaces the reference, so readers cannot rely on two
		// entries.
		this.mTurnServer = mTurnServer;
	}
	
	public String[] getmP2PPlatformEntry() {
		return mP2PPlatformEntry;
	}

	public void setmP2PPlatformEntry(String[] mP2PPlatformEntry) {
		this.mP2PPlatformEntry = mP2PPlatformEntry;
	}
	
	private UserSysServerInfo mUserSysServer2;
	
	public UserSysServerInfo getmUserSysServer2() {
		return mUserSysServer2;
	}

	public void setmUserSysServer2(UserSysServerInfo mUserSysServer2) {
		this.mUserSysServer2 = mUserSysServer2;
	}

	public SoftUpdateServerInfo getmSoftUpdateServer2() {
		return mSoftUpdateServer2;
	}

	public void setmSoftUpdateServer2(SoftUpdateServerInfo mSoftUpdateServer2) {
		this.mSoftUpdateServer2 = mSoftUpdateServer2;
	}

	private SoftUpdateServerInfo mSoftUpdateServer2;

	public UserSysServerInfo getUserSysServer() {
		return mUserSysServer;
	}

	public void setUserSysServer(UserSysServerInfo mUserSysServer) {
		this.mUserSysServer = mUserSysServer;
	}

	public SoftUpdateServerInfo getmSoftUpdateServer() {
		return mSoftUpdateServer;
	}

	public void setmSoftUpdateServer(SoftUpdateServerInfo mSoftUpdateServer) {
		this.mSoftUpdateServer = mSoftUpdateServer;
	}

	public AlarmPushServerInfo getmAlarmPushServer() {
		return mAlarmPushServer;
	}

	public void setmAlarmPushServer(AlarmPushServerInfo mAlarmPushServer) {
		this.mAlarmPushServer = mAlarmPushServer;
	}
}
