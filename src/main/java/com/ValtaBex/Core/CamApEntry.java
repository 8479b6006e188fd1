/*
 * Represents one access-point entry decoded from a byte record: an id, authentication mode, key,
 * SSID, key index and encryption type. Parse reads the device layout. writeToParcel and the
 * private Parcel constructor copy the same six fields, in the same order, for Android's Parcelable
 * transport.
 */
package com.ValtaBex.Core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

//接入点
public class CamApEntry implements Parcelable{
	public int id;//编号
	public int AuthMode;//接入热点认证方式
	public String Key;//接入点密码
	public String SSID;//接入点名称
	public int KeyID;//密码索引
	public int EncryptType;//密码算法
	
	public CamApEntry(){
		id = 0;
		AuthMode = 0;
		Key = "";
		SSID = "";
		KeyID = 0;
		EncryptType = 0;
	}
	
	/**
	 * The layout is two little-endian ints, a 32-byte key field, a 64-byte SSID field, then two
	 * more little-endian ints: 8 + 32 + 64 + 8 = 112 bytes. Each string runs up to its first zero
	 * byte. Returns -1 only for null input.
	 */
	public int Parse(byte[] buffer){
		int ret = 0;	
		if(buffer != null){
			ByteArrayInputStream input = new ByteArrayInputStream(buffer);
			DataInputStream dis = new DataInputStream(input);
			byte[] str = new byte[32];
			byte[] str1 = new byte[64];
			
			try {
				id = Integer.reverseBytes(dis.readInt());

				AuthMode = Integer.reverseBytes(dis.readInt());

				int n = 0;
				dis.read(str);
				for(n = 0; n < str.length; n++){
					if(str[n] == 0) break;
				}
				Key = new String(str, 0, n, "utf8");
				
				n = 0;
				// The SSID uses the larger 64-byte buffer, so it can hold twice as many bytes as
				// the key.
				dis.read(str1);
				for(n = 0; n < str1.length; n++){
					if(str1[n] == 0) break;
				}
				SSID = new String(str1, 0, n, "utf8");

				KeyID = Integer.reverseBytes(dis.readInt());

				EncryptType = Integer.reverseBytes(dis.readInt());
			
			} catch (IOException e) {
				  e.printStackTrace();
			}
		}
		else
			ret = -1;
	
		return ret;
	}
	
	 @Override
     public int describeContents() {
             return 0;
     }
     
     @Override
     public void writeToParcel(Parcel dest, int flags) {
             dest.writeInt(id);
             dest.writeInt(AuthMode);
             dest.writeString(Key);
             dest.writeString(SSID);
             dest.writeInt(KeyID);
             dest.writeInt(EncryptType);
     }
     
     public static final Creator<CamApEntry> CREATOR = new Creator<CamApEntry>() { 
             public CamApEntry createFromParcel(Parcel source) 
             {
                     return new CamApEntry(source);
             } 
             
             public CamApEntry[] newArray(int size) 
             {
                     return new CamApEntry[size];
             } 
     };
     
     
     /**
      * Must read fields in exactly the order writeToParcel writes them. Ints and strings are
      * interleaved, so swapping any two reads would misplace every later field.
      */
     private CamApEntry(Parcel in) {
             id = in.readInt();
             AuthMode = in.readInt();
             Key = in.readString();
             SSID = in.readString();
             KeyID = in.readInt();
             EncryptType = in.readInt();
     }
}
