/*
 * Decodes a configuration record of seven little-endian int32 settings followed by 12-byte preset
 * entries, and passes it through Parcels. Parse reads each int with reverseBytes, because
 * DataInputStream reads big-endian. It then reads up to five preset slots through
 * PTZ_PRESET_POINT.Parse and keeps only the non-empty ones. The parcel form writes the ints and
 * then the preset array, and createFromParcel reads them back in that order.
 */
package com.ValtaBex.Core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

public class PTZConfigure implements Parcelable {
	//typedef struct _PTZ_PRESET_POINT {
	//	int nIndex;
	//	int x_off;
	//	int y_off;
	//}PTZ_PRESET_POINT;
	
	public int nPTZLock;
	public int nLR;
	public int nUD;
	public int nRotateSpeed;
	public int nChangeSelection;
	public int nDefaultLocation;
	public int PrepointCount;
	public PTZ_PRESET_POINT PreSetPoint[];
	public PTZConfigure(){
		PreSetPoint = null;
	}
	public int Parse(byte [] data)
	{
		// ret starts at -1, so both null data and an IOException return -1, and only a full pass
		// reaches 0.
		int ret = -1;
		if (data != null)
		{
			ByteArrayInputStream ba = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(ba);
			try {
				// reverseBytes turns the big-endian readInt into the little-endian value, so bytes
				// 01 00 00 00 give 1 rather than 16777216.
				nPTZLock = Integer.reverseBytes(dis.readInt());
				nLR = Integer.reverseBytes(dis.readInt());
				nUD = Integer.reverseBytes(dis.readInt());
				nRotateSpeed  = Integer.reverseBytes(dis.readInt());
				nChangeSelection = Integer.reverseBytes(dis.readInt());
 				nDefaultLocation = Integer.reverseBytes(dis.readInt());
				PrepointCount = Integer.reverseBytes(dis.readInt());
				byte[] PreSetPointBuf = new byte[12];
				// The array size is the count clamped to 0..5, so a count of 7 gives 5 slots and a
				// count of -2 gives none.
				PreSetPoint = new PTZ_PRESET_POINT[Math.max(0, Math.min(PrepointCount, 5))];
				// at most 5 slots are read; slots with index 0 are empty and skipped
				int j = 0;
				// The loop ends once j stored presets reach the count, or after five slots. Empty
				// slots still use up 12 bytes. With a count of 3 and slot indices 1, 0, 2, 0, 0,
				// all five slots are read and the array ends up as [p1, p2, null].
				for (int i = 0; j< PrepointCount; i++)
				{
					if (i>4)
					{
						break;
					}
					dis.read(PreSetPointBuf);
					PTZ_PRESET_POINT PreTemp = new PTZ_PRESET_POINT();
					PreTemp.Parse(PreSetPointBuf);
					if (PreTemp.nIndex != 0)
					{
						PreSetPoint[j] = PreTemp;
						j++;
					}
				}
				ret = 0;
			} catch (IOException e) {
				e.printStackTrace();
			}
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
		dest.writeInt(nPTZLock);
		dest.writeInt(nLR);
		dest.writeInt(nUD);
		dest.writeInt(nRotateSpeed);
		dest.writeInt(nChangeSelection);
		dest.writeInt(nDefaultLocation);
		dest.writeInt(PrepointCount);
		dest.writeParcelableArray(PreSetPoint, 0);
	}
	public static final Parcelable.Creator<PTZConfigure> CREATOR = new Creator<PTZConfigure>() {
		
		@Override
		public PTZConfigure[] newArray(int size) {
			return new PTZConfigure[size];
		}
		
		@Override
		public PTZConfigure createFromParcel(Parcel source) {
			PTZConfigure PTZSet = new PTZConfigure();
			PTZSet.nPTZLock = source.readInt();
			PTZSet.nLR = source.readInt();
			PTZSet.nUD = source.readInt();
			PTZSet.nRotateSpeed = source.readInt();
			PTZSet.nChangeSelection = source.readInt();
			PTZSet.nDefaultLocation = source.readInt();
			PTZSet.PrepointCount = source.readInt();
			Parcelable[] points = source.readParcelableArray(PTZ_PRESET_POINT.class.getClassLoader());
			// Copies the untyped Parcelable[] into a typed array, and a null array stays null.
			PTZSet.PreSetPoint = points == null ? null : Arrays.copyOf(points, points.length, PTZ_PRESET_POINT[].class);
			return PTZSet;
		}
	};
	
	/**
	 * One 12-byte preset entry made of three little-endian int32 values. An nIndex of 0 marks an
	 * empty slot, which PTZConfigure.Parse skips.
	 */
	public static class PTZ_PRESET_POINT implements Parcelable {
		public int nIndex;
		public int x_off;
		public int y_off;
		public PTZ_PRESET_POINT(){};
		/**
		 * With null data the fields are left unchanged. With fewer than 12 bytes, readInt throws
		 * EOFException to the caller.
		 */
		public void Parse(byte[] data) throws IOException{
			if (data != null)
			{
				ByteArrayInputStream ba = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(ba);
				nIndex = Integer.reverseBytes(dis.readInt());
				x_off = Integer.reverseBytes(dis.readInt());
				y_off = Integer.reverseBytes(dis.readInt());
			}
		}
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			
		}
	};
	
}
