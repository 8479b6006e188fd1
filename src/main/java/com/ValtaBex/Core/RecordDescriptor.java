/*
 * Decodes one 48-byte recording entry. The entry holds a 32-byte zero-padded name, a little-endian
 * int32 mark, and two unsigned 32-bit values kept in longs so that they stay non-negative. Two
 * single bytes and two reserved bytes follow. Parse returns 0, or -1 when an IOException is
 * caught.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class RecordDescriptor {
	public String Filename;
	public int mark;
	public long len;
	public long time;
	public byte creater;
	public byte video_pt;
	public byte[] resv;
	public RecordDescriptor() {
		Filename = "";
		mark = 0;
		len = 0;
		time = 0;
		creater = 0;
		video_pt = 0;
		resv = new byte[2];
	}
	
	// little-endian unsigned 32-bit value
	public static long ReadUnsignedInt(byte []sinbuf)
	{
		int i = 0;
		long rslt;
		// Masking with 0xff stops sign extension. Bytes 01 02 00 00 give 1 + (2 << 8) = 513, and
		// FF FF FF FF give 4294967295 rather than -1. The array needs at least four bytes.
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
		// data must not be null, because ByteArrayInputStream rejects a null array.
		ByteArrayInputStream ba = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(ba);
		byte[] u32buf = new byte[4];
		byte[] dstbuf = new byte[32];
		int i = 0 ;
		
		try {
			dis.read(dstbuf, 0, 32);
			for (i = 0; i < dstbuf.length && dstbuf[i] != 0; i++);
			Filename = new String(dstbuf, 0, i, "utf8");
			mark = Integer.reverseBytes(dis.readInt());
			dis.read(u32buf);
			len = ReadUnsignedInt(u32buf);
			dis.read(u32buf);
			time = ReadUnsignedInt(u32buf);
			creater = dis.readByte();
			video_pt = dis.readByte();
			dis.read(resv);
			
		} catch (IOException e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	
	}
	
}
