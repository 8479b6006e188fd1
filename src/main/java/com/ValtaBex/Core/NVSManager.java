/*
 * Keeps one process-wide list of NVS connections. Callers add connections, remove every connection
 * in a group, or look one up by its IP string. Only getInstance is synchronized; the list methods
 * share an unsynchronized LinkedList.
 */
package com.ValtaBex.Core;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import my.fun.cam.thinkure.ValtaBexApplication;

public class NVSManager 
{
	private static NVSManager instance = null;
	private NVSManager()
	{
		mNVSList = new LinkedList<NVSConnection>();
	}
	public static synchronized NVSManager getInstance()
	{
		if (instance == null)
		{
			instance = new NVSManager();
		}
		return instance;
	}
	private LinkedList<NVSConnection> mNVSList = null;
	
	public void AddNVSConnection(NVSConnection conn)
	{
		
		mNVSList.add(conn);
	}
	
	public void RemoveNVSConnection(String group)
	{
		ListIterator <NVSConnection>iterator = mNVSList.listIterator();
		while(iterator.hasNext())
		{
			NVSConnection conn = iterator.next();
			// Null entries and entries with no group name are dropped during every removal pass,
			// whatever group is asked for.
			if (conn == null || conn.GetGroupName() == null)
			{
				iterator.remove();
				continue;
			}
			if (conn.GetGroupName().equals(group))
			{
				iterator.remove();
			}
		}
	}
	
	public NVSConnection FindNVS(String nvs_ip)
	{
		NVSConnection ret_conn = null;
		Iterator<NVSConnection> it = mNVSList.iterator();
		while(it.hasNext())
		{
			NVSConnection conn = it.next();		
			ValtaBexApplication.MyLog("i", "NvsManager","neo: conn.GetNVSIp()" + conn.GetNVSIp());
			// Returns the first match in insertion order, or null when no connection matches.
			if (conn.GetNVSIp() != null && conn.GetNVSIp().equals(nvs_ip))
			{
				ret_conn = conn;
				break;
			}
		}		
		return ret_conn;
	}
}
