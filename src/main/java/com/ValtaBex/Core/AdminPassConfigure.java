/*
 * Holds a user name and password decoded from a raw byte buffer, and carries them between Android
 * components as a Parcelable.
 */
package com.ValtaBex.Core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class AdminPassConfigure implements Parcelable{
	public String UserName;
	public String Password;
	
	/**
	 * Reads two fixed 32-byte fields in order, user name first and then password. Each field is
	 * cut at its first zero byte and decoded as UTF-8, and a field with no zero byte keeps all 32
	 * bytes. Returns -1 only for a null buffer and 0 otherwise.
	 */
	public int Parse(byte[] buffer){
		int ret = 0;	
		if(buffer != null){
			ByteArrayInputStream input = new ByteArrayInputStream(buffer);
			DataInputStream dis = new DataInputStream(input);
			byte[] str = new byte[32];
			
			try {
				int n = 0;
				dis.read(str);
				for(n = 0; n < str.length; n++){
					if(str[n] == 0) break;
				}
				
				UserName = new String(str, 0, n, "utf8");
				
				n = 0;
				dis.read(str);
				for(n = 0; n < str.length; n++){
					if(str[n] == 0) break;
				}
				
				Password = new String(str, 0, n, "utf8");
				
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
		dest.writeString(UserName);
		dest.writeString(Password);		
	}
	/**
	 * Reads the two strings back in the same order writeToParcel wrote them, so changing one order
	 * without the other would swap user name and password.
	 */
	public static final Creator<AdminPassConfigure> CREATOR = new Creator<AdminPassConfigure>() { 
        public AdminPassConfigure createFromParcel(Parcel source) 
        {
        	AdminPassConfigure conf = new AdminPassConfigure();
        	conf.UserName = source.readString();
        	conf.Password = source.readString();
        	return conf;
        } 

        public AdminPassConfigure[] newArray(int size) {
                return new AdminPassConfigure[size];
        } 
	};	
}
