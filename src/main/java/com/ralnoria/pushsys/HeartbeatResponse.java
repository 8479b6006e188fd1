/*
 * Holds the timestamp parsed from a heartbeat reply's JSON body.
 */
package com.ralnoria.pushsys;

public class HeartbeatResponse
{
    private long TimeStamp;

	public long getTimeStamp() 
	{
		return TimeStamp;
	}

	public void setTimeStamp(long timeStamp) 
	{
		TimeStamp = timeStamp;
	}
}
