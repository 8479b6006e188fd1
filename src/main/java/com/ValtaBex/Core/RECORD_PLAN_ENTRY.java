/*
 * Decodes one 16-byte schedule entry: four int32 values are read big-endian and byte-reversed into
 * little-endian order, stored as nID, nStartHour, nEndHour and nWeekDay.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class RECORD_PLAN_ENTRY {
	//int32_t mid;
	//int32_t ms;
	//int32_t me;
	//int32_t dw;
	public int nID;
	public int nStartHour;
	public int nEndHour;
	public int nWeekDay;
	public int Parse(byte [] data)
	{
		int ret = 0;
		if (data != null)
		{
			ByteArrayInputStream ba = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(ba);
			try {
 				nID = Integer.reverseBytes(dis.readInt());
				nStartHour = Integer.reverseBytes(dis.readInt());
				nEndHour = Integer.reverseBytes(dis.readInt());
				nWeekDay = Integer.reverseBytes(dis.readInt());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			// Null data leaves every field untouched and returns -1.
			ret = -1;
		}
		return ret;
	}
}
