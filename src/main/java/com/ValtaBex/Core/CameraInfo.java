package com.ValtaBex.Core;

/**
 * A camera found on the LAN (broadcast packet) or as a camera access point (Wi-Fi scan).
 */
public class CameraInfo 
{
	public long mCameraID;
	public short mCameraType;
	public int mIpAddress0;
	public int mIpAddress1;
	public int mNVSAddress;
	public int mLocal;
	public String apCap;
	public int apMode;

	/**
	 * Dotted form of an address held with its first part in the high byte.
	 */
	public static String IntToIP(int intIP)
	{
		return (intIP >>> 24) + "." + ((intIP >>> 16) & 0xFF) + "." + ((intIP >>> 8) & 0xFF) + "." + (intIP & 0xFF);
	}
}
