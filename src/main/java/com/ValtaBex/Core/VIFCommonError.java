/*
 * Decodes a 5-byte error report: one byte for ReqMsgType, then a little-endian int32 ErrorCode;
 * Parse returns -1 on an IOException.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class VIFCommonError {
	int ReqMsgType;
	int ErrorCode;
	public int Parse(byte [] data)
	{
		int ret = 0;
		ByteArrayInputStream ba = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(ba);
		
		try {
			// readByte sign-extends, so 0x80 becomes -128.
			ReqMsgType = dis.readByte();
			ErrorCode = Integer.reverseBytes(dis.readInt());
			
		} catch (IOException e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}
}
