/*
 * Serializable holder for one device record: ids, alias, company and three contact name and
 * contact pairs.
 */
package com.ralnoria.arpclient;

import java.io.Serializable;

public class ARDeviceInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String device_id;
    private String user_id;
    private String device_alias;
    private Integer company_id;
    
    /**
     * Contact fields are public and used directly; the constructor sets all six to "", so they
     * start non-null, while device_id, user_id, device_alias and company_id start null.
     */
    public String contactName1;
    public String contactName2;
    public String contactName3;
    
    public String contact1;
    public String contact2;
    public String contact3;
    
    
    public ARDeviceInfo()
    {
        contactName1=""; contactName2=""; contactName3="";
        contact1="";  contact2=""; contact3="";
    }
    
	public String getDevice_id() 
	{
		return device_id;
	}
	
	public void setDevice_id(String deviceId)
	{
		device_id = deviceId;
	}
	
	public String getUser_id() 
	{
		return user_id;
	}
	
	public void setUser_id(String userId) 
	{
		user_id = userId;
	}
	
	public String getDevice_alias()
	{
		return device_alias;
	}
	
	public void setDevice_alias(String deviceAlias) 
	{
		device_alias = deviceAlias;
	}

	public Integer getCompany_id()
	{
		return company_id;
	}

	public void setCompany_id(Integer company_id)
	{
		this.company_id = company_id;
	}

}
