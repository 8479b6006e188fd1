/*
 * Plain holder of one device's descriptive, network and location values, which callers fill and
 * read directly through public fields.
 */
package com.ValtaBex.Core;

public class NVTInfo 
{
	public int NVTid;
	public String GroupName;
	public String NVTname;
	public String NVTVendor;
	public String NVTModel;
	public String NVTsn;
	public short NVTType;
	public short NVTStatus;
	public int LocalIp;
	public int ExternalIp;
	public int flag;
	public int mnc;
	public int mcc;
	public int lac;
	public int cid;
	public int latitude;
	public int longitude;
	public String AssociationGroup;
	public long LoginTime;
	
	/**
	 * These byte arrays start at fixed lengths of 16 and 6.
	 */
	public byte[] TicketUser = new byte[16];

	public byte[] mac_address=new byte[6];
	public long nNVSId;

	
}
