/*
 * Decodes a relay key reply and passes it through Parcels. The reply is a little-endian int32
 * error code, a 48-byte ticket, an int32 address and a uint16 port. Parse fills the preallocated
 * Ticket in place. The parcel form writes the port before the address, and createFromParcel reads
 * them in that same order.
 */
package com.ValtaBex.Core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class RelayUserKey implements Parcelable {
	
	//	int32_t		errcode;
	//	char		ticket[RELAY_KEY_LEN];
	//	uint32_t	nvs_ip;
	//	uint16_t	nvs_port;
	public static final int RELAY_KEY_LEN = 48;
	public int ErrorCode;   
	public byte Ticket[]; 
	public int Nvs_Ip;
	public int Nvs_Port;
	public RelayUserKey(){
		// Ticket is allocated at RELAY_KEY_LEN so that Parse and createFromParcel can fill it in
		// place. readByteArray throws if the parceled array has a different length.
		Ticket = new byte[RELAY_KEY_LEN];
	}
	public int Parse(byte [] data)
	{
		int ret = 0;
		ByteArrayInputStream ba = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(ba);
		try {
			ErrorCode = Integer.reverseBytes(dis.readInt());
			dis.read(Ticket);
			Nvs_Ip = Integer.reverseBytes(dis.readInt());
			// The & 0xFFFF mask keeps the port unsigned, so bytes 90 1F give 0x1F90 = 8080 and FF
			// FF give 65535 rather than -1.
			Nvs_Port = Short.reverseBytes(dis.readShort()) & 0xFFFF;
			
		} catch (IOException e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ErrorCode);
		dest.writeByteArray(Ticket);
		// Port is written before IP, and createFromParcel must keep that same order.
		dest.writeInt(Nvs_Port);
		dest.writeInt(Nvs_Ip);
		
		
	}
	public static final Parcelable.Creator<RelayUserKey> CREATOR = new Creator<RelayUserKey>() {
		
		@Override
		public RelayUserKey[] newArray(int size) {
			return new RelayUserKey[size];
		}
		
		@Override
		public RelayUserKey createFromParcel(Parcel source) {
			RelayUserKey relaykey= new RelayUserKey();
			relaykey.ErrorCode = source.readInt();
			source.readByteArray(relaykey.Ticket);
			relaykey.Nvs_Port = source.readInt();
			relaykey.Nvs_Ip = source.readInt();
			return relaykey;
		}
	};
}
