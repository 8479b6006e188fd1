/*
 * Decodes an alarm configuration record from a byte buffer into eight integer settings, six
 * callback numbers and three SMS numbers. The object then travels between Android components as a
 * Parcelable. Parse fills the fields from the device layout. writeToParcel and CREATOR copy them
 * in a fixed order that both sides must share.
 */
package com.ValtaBex.Core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 告警配置
 * */
public class AlarmConfigure implements Parcelable{
	public int ExternalAlarmEnable;
	public int MotionDetectEnable;
	public int MotionDetectLevel;
	public int AlarmFilter;
	public int SoundAlarmEnable;
	public int AutoRecordEnable;
	public int RecordType;
	public int AlarmFirewallEnable;
	
	public String[] CallbackNumber;
	public String[] SmsNumber;
	
	/**
	 * Allocates the arrays at the sizes Parse fills and createFromParcel reads into, so every
	 * instance starts with 6 and 3 slots.
	 */
	public AlarmConfigure(){
		CallbackNumber = new String[6];
		SmsNumber = new String[3];
		
		ExternalAlarmEnable = 0;
		MotionDetectEnable = 0;
		MotionDetectLevel = 0;
		AlarmFilter = 0;
		SoundAlarmEnable = 0;
		AutoRecordEnable = 0;
		RecordType = 0;
		AlarmFirewallEnable = 0;
	}

	/**
	 * Expects eight little-endian 32-bit integers followed by nine 24-byte, zero-terminated UTF-8
	 * strings, which is 32 + 216 = 248 bytes in all. Returns -1 only for a null buffer.
	 */
	public int Parse(byte[] buffer){
		int i;
		int ret = 0;	
		if(buffer != null){
			ByteArrayInputStream input = new ByteArrayInputStream(buffer);
			DataInputStream dis = new DataInputStream(input);
			byte[] str = new byte[24];
			
			try {
				// DataInputStream reads big-endian, so reverseBytes turns the little-endian value
				// around: the bytes 01 00 00 00 give 1 rather than 16777216.
				ExternalAlarmEnable = Integer.reverseBytes(dis.readInt());
				MotionDetectEnable = Integer.reverseBytes(dis.readInt());
				MotionDetectLevel = Integer.reverseBytes(dis.readInt());
				AlarmFilter = Integer.reverseBytes(dis.readInt());
				SoundAlarmEnable = Integer.reverseBytes(dis.readInt());
				AutoRecordEnable = Integer.reverseBytes(dis.readInt());
				RecordType = Integer.reverseBytes(dis.readInt());
				AlarmFirewallEnable = Integer.reverseBytes(dis.readInt());
				
				int n = 0;
				for(i = 0; i < 6; i++){
					n = 0;
					// The same 24-byte buffer is reused for every entry. The scan stops at the
					// first zero, so a slot holding five digits followed by zeros yields a
					// 5-character string.
					dis.read(str);
					for(n = 0; n < str.length; n++){
						if(str[n] == 0) break;
					}
					CallbackNumber[i] = new String(str, 0, n, "utf8");
				}
				for(i = 0; i < 3; i++){
					n = 0;
					dis.read(str);
					for(n = 0; n < str.length; n++){
						if(str[n] == 0) break;
					}
					SmsNumber[i] = new String(str, 0, n, "utf8");
				}
				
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
		dest.writeInt(ExternalAlarmEnable);
		dest.writeInt(MotionDetectEnable);
		dest.writeInt(MotionDetectLevel);
		dest.writeInt(AlarmFilter);
		dest.writeInt(SoundAlarmEnable);
		dest.writeInt(AutoRecordEnable);
		dest.writeInt(RecordType);
		dest.writeInt(AlarmFirewallEnable);
		dest.writeStringArray(CallbackNumber);
		dest.writeStringArray(SmsNumber);
	}
	
	public static final Creator<AlarmConfigure> CREATOR = new Creator<AlarmConfigure>() { 
        public AlarmConfigure createFromParcel(Parcel source) 
        {
        	AlarmConfigure entry = new AlarmConfigure();
        	entry.ExternalAlarmEnable = source.readInt();
        	entry.MotionDetectEnable = source.readInt();
        	entry.MotionDetectLevel = source.readInt();
        	entry.AlarmFilter = source.readInt();
        	entry.SoundAlarmEnable = source.readInt();
        	entry.AutoRecordEnable = source.readInt();
        	entry.RecordType = source.readInt();
        	entry.AlarmFirewallEnable = source.readInt();
        	// readStringArray fills the existing arrays in place. Their lengths of 6 and 3 from
        	// the constructor must therefore equal the lengths that writeStringArray recorded.
        	source.readStringArray(entry.CallbackNumber);
        	source.readStringArray(entry.SmsNumber);

        	return entry;
        } 
        
     
        public AlarmConfigure[] newArray(int size) 
        {
                return new AlarmConfigure[size];
        } 
	};
	

}
