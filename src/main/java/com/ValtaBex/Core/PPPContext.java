/*
 * Decodes a fixed-layout PPP record into four strings and carries those strings across Android
 * Parcels. The record holds four zero-padded byte fields of 48, 48, 64 and 48 bytes. Parse fills
 * the fields from raw bytes. writeToParcel and CREATOR write and read the same four strings in the
 * same order, so the two must change together.
 */
package com.ValtaBex.Core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class PPPContext implements Parcelable {
	//typedef struct {
	//	char		username[48];
	//	char		password[48];
	//	char		apn[64];
	//	char		dial[48];
	//}PPP_CONTEXT;
	public String Username;
	public String Password; 
	public String APN;
	public String DialNumber;
	public PPPContext()
	{
		Username = "";
		Password= ""; 
		APN = "";
		DialNumber = "";
	}
	public int Parse(byte[] data)
	{
		int ret = 0;
		if (data != null)
		{
			ByteArrayInputStream ba = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(ba);
			// One 48-byte buffer is reused for the username, password and dial fields, and the
			// 64-byte buffer is used only for the APN.
			byte [] databyte = new byte[48]; 
			byte [] apnbyte = new byte[64]; 
			int i = 0 ;
			
			try {
				dis.read(databyte);
				// Stops at the first zero byte, or at 48 if there is none, so "abc" followed by
				// zeros gives i = 3 and an unterminated field keeps all 48 bytes.
				for (i = 0; i < databyte.length && databyte[i] != 0; i++);
				Username = new String(databyte, 0, i, "utf8");
				i = 0 ;
				dis.read(databyte);
				for (i = 0; i < databyte.length && databyte[i] != 0; i++);
				Password = new String(databyte, 0, i, "utf8");
				i = 0 ;
				dis.read(apnbyte);
				for (i = 0; i < apnbyte.length && apnbyte[i] != 0; i++);
				APN = new String(apnbyte, 0, i, "utf8");
				i = 0;
				dis.read(databyte);
				for (i = 0; i < databyte.length && databyte[i] != 0; i++);
				DialNumber = new String(databyte, 0, i, "utf8");
				
			} catch (IOException e) {
				e.printStackTrace();
				ret = -1;
			}
			
		}else{
			// With null data the fields keep their constructor defaults of "".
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
		// This write order must match the read order in createFromParcel.
		dest.writeString(Username);
		dest.writeString(Password);
		dest.writeString(APN);
		dest.writeString(DialNumber);
	}
	
	public static final Parcelable.Creator<PPPContext> CREATOR = new Creator<PPPContext>() {
		
		@Override
		public PPPContext[] newArray(int size) {
			return new PPPContext[size];
		}
		
		@Override
		public PPPContext createFromParcel(Parcel source) {
			PPPContext ppoe = new PPPContext();
			ppoe.Username = source.readString();
			ppoe.Password = source.readString();
			ppoe.APN = source.readString();
			ppoe.DialNumber = source.readString();
			return ppoe;
		}
	};
	
}
