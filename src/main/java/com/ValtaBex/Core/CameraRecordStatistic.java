/*
 * Decodes a little-endian record summary made of two 16-bit counts, a 32-bit record size and two
 * unsigned 32-bit times, and returns 0, or -1 on an IOException.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class CameraRecordStatistic {
	public int nCount;
	public int nGroupSize;
	public int nRecordSize;
	public long nMinTime;
	public long nMaxTime;
		
	/**
	 * Assembles four little-endian bytes into a long so the result stays unsigned; FF FF FF FF
	 * gives 4294967295 rather than -1.
	 */
	public static long ReadUnsignedInt(byte[] b){
		return ( b[0] & 0xffL ) | ( (b[1] & 0xffL) << 8L ) | ( (b[2] & 0xffL) << 16L ) | ( (b[3] & 0xffL) << 24L );
	}
	
	public int Parse( byte[ ] buffer)
	{
		int ret = 0;

		ByteArrayInputStream input = new ByteArrayInputStream(buffer);
		DataInputStream dis = new DataInputStream(input);
		
		try
		{
			byte[] b = new byte[4];
			
			// The short is sign-extended into the int, so 0xFFFF reads as -1.
			nCount = Short.reverseBytes(dis.readShort());
			
			nGroupSize = Short.reverseBytes(dis.readShort());
			
			nRecordSize = Integer.reverseBytes(dis.readInt());
			
			dis.read(b);
			nMinTime = ReadUnsignedInt(b);
			
			dis.read(b);
			nMaxTime = ReadUnsignedInt(b);
		}
		catch ( IOException e )
		{
			e.printStackTrace();
			ret = -1;
		}

		return ret;
	}
}
