package com.ralnoria.cam_ctrl;

/**
 * Fields start at empty string or 0, so none is null on construction.
 */
public class DevModuleFromCloud{
	public String deviceID = "";
	public long moduleID = 0;
	public int exceptionFlag = 0;		//0----normal, other----exception;
	public int jqType = 0;				//0----jq;   2-----serial port change;
	public String jqOther = "";			//more information;
}
