/*
 * Decodes a 16-byte playback-start reply in fixed order: unsigned transid, signed pid and errcode,
 * then unsigned playtime, all little-endian. The unsigned fields go through ReadUnsignedInt into
 * longs, so values at or above 2^31 stay positive; Parse returns 0, or -1 on an IOException.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class RecPlaybackStartResponse {
	public long transid;
	public int pid;
	public int errcode;
	public long playtime;
	
	public int Parse(byte [] data)
	{
		
		int ret = 0;
		ByteArrayInputStream ba = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(ba);
		byte u32Buf[] = new byte[4];
		try {
			dis.read(u32Buf);
			transid = ReadUnsignedInt(u32Buf);
			pid = Integer.reverseBytes(dis.readInt());
			errcode = Integer.reverseBytes(dis.readInt());
			// The 4-byte buffer can be reused because transid was already converted to a long.
			dis.read(u32Buf);
			playtime = ReadUnsignedInt(u32Buf);
			
		} catch (IOException e) {
			e.printStackTrace();
			ret = -1;
		}
		
		
		return ret;
	}
	// little-endian unsigned 32-bit value
	public static long ReadUnsignedInt(byte []sinbuf)
	{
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
}
