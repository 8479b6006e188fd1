/*
 * Playback control settings with command codes 0 to 3; the no-argument constructor zeroes every
 * field.
 */
package com.ValtaBex.Core;

public class RecordPlayCtrlParam {
	public long Offset;
	public int  FilterRate;
	public int  Speed;
	public int  PlayMode;
	public static final int CMD_UPDATE = 0;
	public static final int CMD_CANCEL = 1;
	public static final int CMD_PAUSE = 2;
	public static final int CMD_RESUME = 3;
	public RecordPlayCtrlParam(){
		Offset = 0;
		FilterRate = 0;
		Speed = 0;
		PlayMode = 0;
	}
	/**
	 * The argument is ignored; every field is set to -1.
	 */
	public RecordPlayCtrlParam(int n ){
		Offset = -1;
		FilterRate = -1;
		Speed = -1;
		PlayMode = -1;
		
	}
}
