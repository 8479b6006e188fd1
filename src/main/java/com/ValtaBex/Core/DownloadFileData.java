/*
 * Decodes one downloaded chunk: a 20-byte little-endian header (unsigned transfer id, d_id,
 * offset, length, end tag, two reserved bytes), then length payload bytes copied into a fixed
 * buffer that is reused on every Parse.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class DownloadFileData {
	public long trans_id;
	public byte[] resv = new byte[2];
	/**
	 * The capacity is 0xC100, which is 49408 bytes, and Parse rejects any larger length.
	 */
	public byte[] data = new byte[0xC100];
	public int d_id = 0;
	public int offset = 0;
	public int length = 0;
	public short end_tag = 0;
	
	public static long ReadUnsignedInt( byte[] b )
	{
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
	        	dis.read(b);
	        	trans_id = ReadUnsignedInt(b);
	        	
	        	d_id = Integer.reverseBytes(dis.readInt());
	        	
	        	offset = Integer.reverseBytes(dis.readInt());
	        	
	        	length =  Integer.reverseBytes(dis.readInt());
	        	
	        	end_tag = Short.reverseBytes(dis.readShort());
	        	
	        	dis.read(resv);
	        	
	        	// Guards the payload copy: a negative or oversized length returns -1 with length
	        	// reset to 0, while the header fields read before it stay set.
	        	if (length < 0 || length > data.length) {
	        		length = 0;
	        		return -1;
	        	}
	        	
	        	// Only the first length bytes are replaced, so bytes beyond them keep data from an
	        	// earlier Parse.
	        	dis.read(data, 0, length);
	        }
	        catch ( IOException e )
	        {
	               e.printStackTrace();
	               ret = -1;
	        }

	        return  ret;
	}
}
