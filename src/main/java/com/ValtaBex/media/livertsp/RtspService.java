/*
 * Loads the live555 shared library when the class initializes, then hands start and stop requests
 * to native methods and returns their integer results unchanged.
 */
package com.ValtaBex.media.livertsp;

public class RtspService 
{
	static
	{
		System.loadLibrary("live555");
	}
	 
	 public int RunServer()
	 {
		int res;
		res = native_RtspService_RunService();
		return res;
	 }
	 
	 public int StopServer()
	 {
		int res;
		res = native_RtspService_StopService();
		return res;
	 }

	/*
	 * Native methods implemented in the live555 library
	 */
	private native int native_RtspService_RunService();
	private native int native_RtspService_StopService();
}
