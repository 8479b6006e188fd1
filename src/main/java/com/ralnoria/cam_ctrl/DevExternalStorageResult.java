/*
 * Public-field record of a device's storage result: a result code, free and total sizes as longs,
 * a status int and the device id.
 */
package com.ralnoria.cam_ctrl;

public class DevExternalStorageResult {
	public int result;
	public long FreeSize;
	public long TotalSize;
	public int LocalStoreStatus;
	public String device_id;

}
