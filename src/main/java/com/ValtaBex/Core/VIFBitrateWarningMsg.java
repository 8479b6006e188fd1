/*
 * Decodes an 8-byte bitrate warning: a signed little-endian int32 limitation, then NvtId read as
 * an unsigned little-endian 32-bit value into a long; Parse returns 0, or -1 on an IOException.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class VIFBitrateWarningMsg {
	public int limitation;
	public long NvtId;

	// little-endian unsigned 32-bit value
	public long ReadUnsignedInt(byte []sinbuf)
	{
		// Masking each byte to 0..255 keeps the sum positive, so FF FF FF FF yields 4294967295.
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
		try {
			byte [] u32Buf = new byte[4];
			limitation = Integer.reverseBytes(dis.readInt());
			dis.read(u32Buf);
			NvtId = ReadUnsignedInt(u32Buf);
		} catch (IOException e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}
}
