/*
 * Integer command codes, shared as constants with any class that implements or references this
 * interface.
 */
package com.ValtaBex.Core;

public interface CAMERA_COMMAND {
	/**
	 * The codes from Up through SRTPKey run consecutively from 0x33 to 0x40, and Reset stands
	 * apart at 0x45, leaving 0x41 to 0x44 unused here.
	 */
	public static final int CAM_COMMAND_Up = 0x33;
	public static final int CAM_COMMAND_Down = 0x34;
	public static final int CAM_COMMAND_Left = 0x35;
	public static final int CAM_COMMAND_Right = 0x36;
	public static final int CAM_COMMAND_ZoomOut = 0x37;
	public static final int CAM_COMMAND_ZoomIn = 0x38;
	public static final int CAM_COMMAND_Forward = 0x39;
	public static final int CAM_COMMAND_Backward = 0x3a;
	public static final int CAM_COMMAND_Snapshot = 0x3b;
	public static final int CAM_COMMAND_Power = 0x3c;
	public static final int CAM_COMMAND_Browse = 0x3d;
	public static final int CAM_COMMAND_RsrvMon = 0x3e;
	public static final int CAM_COMMAND_MonList = 0x3f;
	public static final int CAM_COMMAND_SRTPKey = 0x40;
	public static final int CAM_COMMAND_Reset = 0x45;
}
