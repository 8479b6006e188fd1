/*
 * Decodes a 12-byte record of three little-endian unsigned 32-bit counters into month_val, day_val
 * and cur_val, in that order; Parse returns 0, or -1 if the stream throws.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class PppFlowCount {

	
	public long month_val;
	public long day_val;
	public long cur_val;
	public PppFlowCount() {
		month_val = 0;
		day_val = 0;
		cur_val = 0;
	}
	// little-endian unsigned 32-bit value
	public static long ReadUnsignedInt(byte []sinbuf)
	{
		// Each byte is masked to 0..255 and shifted into place, so bytes 01 02 00 00 give 1 + (2
		// << 8) = 513, and FF FF FF FF give 4294967295 rather than -1.
		int i = 0;
		long rslt;
		i = sinbuf[0] & 0xff;
		rslt = i;
		i = sinbuf[1] & 0xff;
		rslt += ((long)i) << 8;
		i = sinbuf[2] & 0xff;
		rslt += ((long)i) << 16;
		i = sinbuf[3] & 0xff;
		rslt += ((long)i) << 24;
		return rslt;
	}
	public int Parse(byte [] data)
	{
	
		int ret = 0;
		ByteArrayInputStream ba = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(ba);
		byte U32buf []= new byte[4];
		try {
			
			dis.read(U32buf);
			month_val = ReadUnsignedInt(U32buf);
			dis.read(U32buf);
			day_val = ReadUnsignedInt(U32buf);
			dis.read(U32buf);
			cur_val = ReadUnsignedInt(U32buf);
			
		} catch (IOException e) {
			e.printStackTrace();
			ret = -1;
		}
		
		
		return ret;
	}
}
