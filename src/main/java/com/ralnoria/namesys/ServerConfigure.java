/*
 * Holds server address settings in memory: one data-service group, one alarm-service group, a list
 * of clusters and a list of software-update servers. Callers fill it by passing
 * semicolon-separated strings to the Add methods. Each of those methods splits the string and
 * appends every piece, in order, to the matching public list. Cluster entries are built separately
 * and appended whole with AddCluster. The constructor creates every list empty, so the Add methods
 * can be called right after construction.
 */
package com.ralnoria.namesys;

import java.util.LinkedList;
import java.util.List;

public class ServerConfigure {

	private DataServiceConfig mDataServiceConfig;
	private AlarmServiceConfig mAlarmServiceConfigure;
	public List<ClusterConfig> mClusterList;
	public List<String> mSoftUpdateServerList;
	
	
	public ServerConfigure() {
		mDataServiceConfig = new DataServiceConfig();
		mAlarmServiceConfigure = new AlarmServiceConfig();
		mClusterList = new LinkedList<ClusterConfig>();
		mSoftUpdateServerList = new LinkedList<String>();
	}

	public DataServiceConfig getmDataServiceConfig() {
		return mDataServiceConfig;
	}

	public void setmDataServiceConfig(DataServiceConfig mDataServiceConfig) {
		this.mDataServiceConfig = mDataServiceConfig;
	}
	
	public void AddCluster(ClusterConfig cfg)
	{
		mClusterList.add(cfg);
	}

	public AlarmServiceConfig getmAlarmServiceConfigure() {
		return mAlarmServiceConfigure;
	}

	public void setmAlarmServiceConfigure(AlarmServiceConfig mAlarmServiceConfigure) {
		this.mAlarmServiceConfigure = mAlarmServiceConfigure;
	}

	public void AddUpdateServiceList(String nodeValue) {
		// String.split drops trailing empty pieces, so "a;b;" adds a and b, while ";a" adds an
		// empty string and then a. Duplicates are kept, and a null argument throws
		// NullPointerException. The same splitting rules apply to the other Add methods that split
		// their input.
		String []m = nodeValue.split(";");
		for(int i=0;i<m.length;i++)
		{
			mSoftUpdateServerList.add(m[i]);
		}
	
	}
	/**
	 * Pair of long bounds whose fields are package-level and have no setters, so only classes in
	 * this package can fill them.
	 */
	public static class CamIDSlice
	{
		long nFrom;
		long nTo;
	}
	
	public static class ClusterConfig
	{
		public long mClusterID;
		public List<String>mNvsAddressList;
		public List<CamIDSlice>mCamIDSliceList;
		
		public ClusterConfig() {
			mNvsAddressList = new LinkedList<String>();
			mCamIDSliceList = new LinkedList<CamIDSlice>();
		}

		public long getmClusterID() {
			return mClusterID;
		}

		public void setmClusterID(long mClusterID) {
			this.mClusterID = mClusterID;
		}
		
		public void AddServerAddress(String addr)
		{
			mNvsAddressList.add(addr);
		}
		
		public void AddCamIDSlice(CamIDSlice s1)
		{
			mCamIDSliceList.add(s1);
		}
	}

	public static class DataServiceConfig
	{
		public List<String>mDataTransServerList;
		
		public DataServiceConfig()
		{
			 mDataTransServerList = new LinkedList<String>();
		}
		
		public void AddPushServer(String nodeValue) 
		{
			String []m = nodeValue.split(";");
			for(int i=0;i<m.length;i++)
			{
				mDataTransServerList.add(m[i]);
			}
		}
	}
	
	public static class AlarmServiceConfig
	{
		public List<String>mAlarmRegisterServerList;
		public List<String>mPushAccessServerList;
		
		public AlarmServiceConfig()
		{
			mAlarmRegisterServerList = new LinkedList<String>();
			mPushAccessServerList = new LinkedList<String>();
		}
		
		public void AddRegisterServer(String nodeValue) 
		{
			String []m = nodeValue.split(";");
			for(int i=0;i<m.length;i++)
			{
				mAlarmRegisterServerList.add(m[i]);
			}
		}
		
		public void AddPushServer(String nodeValue) 
		{
			String []m = nodeValue.split(";");
			for(int i=0;i<m.length;i++)
			{
				mPushAccessServerList.add(m[i]);
			}
		}
	
	}


}
