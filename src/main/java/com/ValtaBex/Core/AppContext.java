/*
 * Static entry points that load the CameraControl_jni library when the class is first initialised,
 * then forward start-up and close to native calls and return their int results as given.
 */
package com.ValtaBex.Core;

public class AppContext {
	public static final int IDLE = 0;
	public static final int START = 1;
	
	static{
		System.loadLibrary("CameraControl_jni");
	}
	
	private static int Status=IDLE;
	private static int WorkingFlag=0;
	
	public static int ValtaBexStartUp()
	{
		int ret = 0;
		ret = native_AppContext_StartUp();		
		return ret;
	}
	
	public static int ValtaBexClose()
	{
		int ret = 0;
		ret = native_AppContext_Close();		
		return ret;
	}
	
	private static native int native_AppContext_StartUp();
	private static native int native_AppContext_Close();
}
