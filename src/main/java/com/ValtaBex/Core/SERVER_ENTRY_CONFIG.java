/*
 * Decodes a server entry reply: a little-endian int32 result and, only when it is 0, a 1024-byte
 * field holding a zero-terminated UTF-8 string.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class SERVER_ENTRY_CONFIG {
	private int result;
	private String server_entry;
	
	public SERVER_ENTRY_CONFIG(){
		// Starts empty, and keeps its previous value when data is null or result is nonzero, so it
		// is null only if set to null.
		server_entry = "";
	}
	
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public String getServer_entry() {
		return server_entry;
	}
	public void setServer_entry(String server_entry) {
		this.server_entry = server_entry;
	}
	
	public void parse( byte[] data )
	{
		if(data != null){
			ByteArrayInputStream ba = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(ba);
			
			try {
				setResult(Integer.reverseBytes(dis.readInt()));
				if (getResult() == 0)
				{
					byte[] server_entrybuf = new byte[1024];
					dis.read(server_entrybuf, 0, 1024);
					int i;
					for (i = 0; server_entrybuf[i] != 0; i++);
					setServer_entry(new String(server_entrybuf, 0, i, "utf-8"));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}
	
}
