/*
 * Serializable record of one alarm task for a device, with public fields and no accessors.
 */
package com.ralnoria.arpclient;

import java.io.Serializable;
import java.util.Date;

public class device_alarm_task implements Serializable
{

    public String device_id;
	private static final long serialVersionUID = 1L;
	public  int      task_id;
    public  Date     task_time;
    public  int      task_status;
    public  long     module_id;
    public  int      user_cancel_flag;
    
	/**
	 * Starts task_id and task_status at -1 and user_cancel_flag at 0; device_id and task_time stay
	 * null.
	 */
	public device_alarm_task()
	{
		task_id = -1;
		task_status = -1;
		user_cancel_flag = 0;
	}
	
}
