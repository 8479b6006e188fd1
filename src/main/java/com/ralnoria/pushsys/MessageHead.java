/*
 * Decodes the fixed 8-byte frame header read by the client. Fields are big-endian: version,
 * sequence and body length are unsigned 16-bit values (0 to 65535), while command and remark are
 * signed bytes.
 */
package com.ralnoria.pushsys;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class MessageHead 
{
	public int version;
	public byte command;
	public int seq;
	public byte remark;
	public int msg_len;
	
	public String toString()
	{
		String re = "version:" + version + "cmd:" + command + "seq:" + seq + "msg length:" + msg_len;
		return re;
	}

	/**
	 * Expects at least 8 bytes; fewer make DataInputStream throw EOFException.
	 */
	public void fromByteArray(byte[] dst) throws IOException 
	{
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(dst));
	    version = dis.readUnsignedShort();
	    command = dis.readByte();
	    seq = dis.readUnsignedShort();
	    remark = dis.readByte();
	    msg_len = dis.readUnsignedShort();
	}
}
