/*
 * Holds one software-update server ID and URL. ProviceCenterClient builds one from the soft_update
 * JSON object and, when present, another from soft_update_2.
 */
package com.ralnoria.provice_center;

public class SoftUpdateServerInfo {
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
	  
	  public String toString(){
	     String str = "update server:[" + getServerID()+ "][" + getServerUrl()+ "]";
	     return str;
	  }
	}
