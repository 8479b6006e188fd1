/*
 * Decodes the service configuration record laid out in the comment below, 694 bytes in all. Its
 * int32 and uint16 fields are little-endian, and its text fields are zero-padded to 256, 32 and 64
 * bytes. Parse reads the fields strictly in that order and cuts each text field at its first zero
 * byte. It has no Parcel support.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ServiceConfigure {
	//		|	int32_t		nService_on
	//		|	char		nvs[256]
	//		|	char		nvs_addr2[256]
	//		|	uint16_t	nvs_port
	//		|	char		device_id[32]
	//		|	char		related_device_id[32]
	//		|	int32_t		nvs_route
	//		|	int32_t		upnp_on
	//		|	int32_t		ap_on
	//		|	char		ap_ssid[64]
	//		|	char		ap_key[32]
	//		|	int32_t		ap_wan_if


	public int nServiceSwitch;
	public String NvsAddress;
	public String NvsAddress2;
	public int nNVSPort;
	public String DeviceID;
	public String RelatedDevice;
	public int NvsRoute;
	public int UpnpSwitch;
	public int ApSwitch;
	public String SSID; 
	public String Apkey;
	public int ApWanInterface;
	
	public int Parse(byte [] data)
	{
		// Only null data returns -1. When an IOException is caught, ret stays 0 and the fields not
		// yet reached keep their earlier values, which are null or 0 on a fresh object.
		int ret = 0;
		if (data != null)
		{
			ByteArrayInputStream ba = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(ba);
			// nvsbuf is reused for both 256-byte addresses. dstbuf is reused for the two ID fields
			// and the AP key, which are all 32 bytes.
			byte [] nvsbuf = new byte[256]; 
			byte [] dstbuf = new byte[32]; 
			byte [] ssidbuf = new byte[64];
			int i = 0 ;
			
			try {
				nServiceSwitch =Integer.reverseBytes(dis.readInt());
				i = 0 ;
				dis.read(nvsbuf);
				for (i = 0; nvsbuf[i] != 0; i++);
				NvsAddress = new String(nvsbuf, 0, i, "utf8");
				i = 0 ;
				dis.read(nvsbuf);
				for (i = 0; nvsbuf[i] != 0; i++);
				NvsAddress2 = new String(nvsbuf, 0, i, "utf8");
				// little-endian uint16 port
				byte a1,a2;
				a1 = dis.readByte();
				a2 = dis.readByte();
				// Bytes 50 00 give 80, and bytes 90 1F give 0x1F90 = 8080, because the second byte
				// is the high byte.
				nNVSPort = ( (a2 & 0xff) << 8 ) + (a1 & 0xff);
				i = 0 ;
				dis.read(dstbuf);
				for (i = 0; i < dstbuf.length && dstbuf[i] != 0; i++);
				DeviceID = new String(dstbuf, 0, i, "utf8");
				i = 0 ;
				dis.read(dstbuf);
				for (i = 0; i < dstbuf.length && dstbuf[i] != 0; i++);
				RelatedDevice = new String(dstbuf, 0, i, "utf8");
				// Three little-endian int32 values follow the two ID fields.
				NvsRoute =Integer.reverseBytes(dis.readInt());
				UpnpSwitch =Integer.reverseBytes(dis.readInt());
				ApSwitch =Integer.reverseBytes(dis.readInt());
				i = 0 ;
				dis.read(ssidbuf);
				for (i = 0; i < ssidbuf.length && ssidbuf[i] != 0; i++);
				SSID = new String(ssidbuf, 0, i, "utf8");
				i = 0 ;
				dis.read(dstbuf);
				for (i = 0; i < dstbuf.length && dstbuf[i] != 0; i++);
				Apkey = new String(dstbuf, 0, i, "utf8");
				// This is the final field, at offset 690.
				ApWanInterface = Integer.reverseBytes(dis.readInt());
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}else{
			ret = -1;
		}
		return ret;
	}
}
