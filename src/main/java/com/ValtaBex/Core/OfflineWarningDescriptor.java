/*
 * Parses a fixed-layout little-endian record into public fields: an unsigned id, two zero-padded
 * 32-byte UTF-8 strings, then five 32-bit values, of which the second is read as unsigned. Parse
 * returns 0 on success and -1 if a read throws.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class OfflineWarningDescriptor 
{
	public long NVTid = 0;
	public String GroupName;
	public String log_name;
	public int in_port = 0;
	public long time = 0;
	public int id = 0;
	public int channel = 0;
	public int echo = 0;
	
    public int Parse(byte[] data)
	{
		int ret = 0;
		ByteArrayInputStream byteStream = new ByteArrayInputStream(data); 
        DataInputStream dataIn = new DataInputStream(byteStream);
        byte[] int_tmp = new byte[4]; 
        byte[] mStringBuffer = new byte[32];
        try {
        	
        	int cnt = 0;
        	dataIn.read(int_tmp);
        	NVTid = ReadUnsignedInt(int_tmp);
        	// The string ends at the first zero byte, or after all 32 bytes if there is none. The
        	// same buffer is reused for log_name.
        	dataIn.read(mStringBuffer,0,32);
        	cnt = 0;
        	while (cnt < mStringBuffer.length && mStringBuffer[cnt] != 0)
        	{
        		cnt ++;
        	}
        	GroupName = new String(mStringBuffer,0,cnt,"utf8");
        	
        	dataIn.read(mStringBuffer,0,32);
        	cnt = 0;
        	while (cnt < mStringBuffer.length && mStringBuffer[cnt] != 0)
        	{
        		cnt ++;
        	}
        	log_name = new String(mStringBuffer,0,cnt,"utf8");
        	
        	in_port = Integer.reverseBytes(dataIn.readInt());
        	dataIn.read(int_tmp);
        	time = ReadUnsignedInt(int_tmp);
        	id = Integer.reverseBytes(dataIn.readInt());
        	channel = Integer.reverseBytes(dataIn.readInt());
        	echo = Integer.reverseBytes(dataIn.readInt());
        	
		} catch (IOException e) {
			e.printStackTrace();
			ret = -1;
		}
        return ret;

	}
    /**
     * Assembles four bytes, least significant first, into a non-negative long, so bytes FF FF FF
     * FF give 4294967295 instead of -1.
     */
    public static long ReadUnsignedInt(byte[] b)
    {
    	return (long)(b[0]&0xff)|(long)(b[1]&0xff) << 8|(long)(b[2]&0xff) << 16| (long)(b[3]&0xff) << 24;
    } 
}
