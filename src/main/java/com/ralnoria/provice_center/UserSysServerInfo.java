/*
 * Value holder for a user-system server's identifier and URL, with a bracketed text form.
 */
package com.ralnoria.provice_center;

public class UserSysServerInfo {
	
	private String ServerID;
	
	private String ServerUrl;

	public String getServerID() {
		return ServerID;
	}

	public void setServerID(String serverID) {
		ServerID = serverID;
	}

	public String getServerUrl() {
		return ServerUrl;
	}

	public void setServerUrl(String serverUrl) {
		ServerUrl = serverUrl;
	}
	
	public String toString()
	{
        // Unset fields print as null, e.g. ID "7" with no URL gives User sys:[7][null].
        String info = "User sys:[" + getServerID() + "][" + getServerUrl() + "]";
		return info;		
	}

}
