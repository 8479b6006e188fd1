/*
 * Holds a record schedule: a delete flag, plan_count and 96 preallocated plan entries.
 */
package com.ValtaBex.Core;

public class RecordPlan {
	public int nIsDel;
	public int plan_count;
	public RECORD_PLAN_ENTRY plan[] = new RECORD_PLAN_ENTRY[96];
	public RecordPlan()
	{
		
		for (int i = 0; i<96; i++)
		{
			plan[i] = new RECORD_PLAN_ENTRY();
		}
	}
}
