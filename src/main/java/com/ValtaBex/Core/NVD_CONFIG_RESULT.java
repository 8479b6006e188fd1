/*
 * Decodes a configuration reply into a message code and a return code, each a little-endian 32-bit
 * integer, which callers then read through the getters.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class NVD_CONFIG_RESULT {

	private int nMessageCode;
	private int nRetCode;
	
	public int Parse(byte[] data)
	{
		int ret = -1;
		if (data != null)
		{
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data); 
            DataInputStream dataIn = new DataInputStream(byteStream);
            
            try {
            	// DataInputStream reads big-endian, so reverseBytes turns bytes 01 00 00 00 into
            	// 1. If the array is too short, the read throws, the exception is caught, and
            	// Parse still returns 0.
            	setnMessageCode(Integer.reverseBytes(dataIn.readInt()));
            	setnRetCode(Integer.reverseBytes(dataIn.readInt()));
			} catch (IOException e) {
				e.printStackTrace();
			}
            ret = 0;
       	}
		return ret;
	}

	public int getnMessageCode() {
		return nMessageCode;
	}

	public void setnMessageCode(int nMessageCode) {
		this.nMessageCode = nMessageCode;
	}

	public int getnRetCode() {
		return nRetCode;
	}

	public void setnRetCode(int nRetCode) {
		this.nRetCode = nRetCode;
	}
}
