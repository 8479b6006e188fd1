/*
 * Decodes a recording configuration: eight little-endian int32 header fields, the last being
 * plan_count, followed by plan_count 16-byte entries that RECORD_PLAN_ENTRY.Parse decodes. For
 * example, a plan_count of 3 consumes 32 header bytes plus 48 entry bytes.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class RecordConfigure{
	//typedef struct {
	//	int32_t storage_location;
	//	int32_t auto_record;
	//	int32_t auto_overwrite;
	//	int32_t	record_period;
	//	int32_t del_freesize;
	//	int32_t	use_liveset_when_event;
	//	int32_t record_quality;
	//	int32_t count;
	//	RECORD_PLAN_ENTRY plan[96];
	//}RECORD_CFG_PARAM;
	public int nStorageLocation;
	public int nAutoRecord;
	public int nAutoOverWrite;
	public int nRecordPeriod;
	public int nFreeageToDel;
	public int nUseLive;
	public int nRecordQuality;
	public int plan_count;
	/**
	 * Filled in place by Parse; slots past plan_count keep whatever they held before.
	 */
	RECORD_PLAN_ENTRY plan[] = new RECORD_PLAN_ENTRY[96];
	public RecordConfigure()
	{
		for (int i = 0; i<96; i++)
		{
			plan[i] = new RECORD_PLAN_ENTRY();
		}
	}
	public int Parse(byte [] data)
	{
		// Null data or a failed entry returns -1; an IOException is printed and still reaches ret
		// = 0.
		int ret = -1;
		if (data != null)
		{
			ByteArrayInputStream ba = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(ba);
			try {
				nStorageLocation = Integer.reverseBytes(dis.readInt());
				nAutoRecord = Integer.reverseBytes(dis.readInt());
				nAutoOverWrite = Integer.reverseBytes(dis.readInt());
				nRecordPeriod  = Integer.reverseBytes(dis.readInt());
				nFreeageToDel = Integer.reverseBytes(dis.readInt());
				nUseLive = Integer.reverseBytes(dis.readInt());
				nRecordQuality = Integer.reverseBytes(dis.readInt());
				plan_count = Integer.reverseBytes(dis.readInt());
				byte[] planbuf = new byte[16];
				// Parsing stops at 96 entries even when plan_count is larger, while plan_count
				// keeps the received value.
				for (int i = 0; i < plan_count && i < plan.length; i++)
				{
					dis.read(planbuf);
					if (plan[i].Parse(planbuf)!= 0)
					{
						return ret;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			ret = 0;
			
		}
		return ret;
	}
}
