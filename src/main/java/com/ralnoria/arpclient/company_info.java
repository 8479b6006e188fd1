/*
 * Serializable record of one company: name, contacts, address, founding time, staff count, admin
 * id, business sphere, three boss_ fields and an authorization status. Every member besides the
 * constants is a private field with a plain getter and setter that store and return values
 * unchanged.
 */
package com.ralnoria.arpclient;

import java.io.Serializable;
import java.util.Date;

public class company_info implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Integer fields start null; unboxing one into an int, e.g. int s = getCompany_status(),
	 * throws NullPointerException until a value is set.
	 */
	private Integer company_id;
    private String  company_name;
    private Integer company_status;  
    private String  company_address;
    private String  company_linkman;
    private String  company_phonenumber;
    private String  company_email;
    /**
     * Date is mutable and the getter and setter pass the same object, so changing it elsewhere
     * changes this record too.
     */
    private Date    company_establish_time;
    private Integer company_employee_number;
    private String  admin_id;
    private String  company_business_sphere;	
    /**
     * These fields are not transient, so default serialization writes them along with the rest.
     */
    private String boss_secret_id;
    private String boss_secret_key;
    private String boss_sp_id;
    
	/**
	 * Values for company_status: 0, 1 and 2; nothing in this class checks that the stored status
	 * is one of them.
	 */
	public static  final int STATUS_NOT_AUTHED = 0;
	public static  final int STATUS_AUTHING    = 1;
	public static  final int STATUS_AUTHED     = 2;
	
	public Integer getCompany_id()
	{
		return company_id;
	}
	
	public void setCompany_id(Integer companyId)
	{
		company_id = companyId;
	}
	
	public String getCompany_name() 
	{
		return company_name;
	}
	
	public void setCompany_name(String companyName)
	{
		company_name = companyName;
	}
	
	public String getCompany_address() 
	{
		return company_address;
	}
	
	public void setCompany_address(String companyAddress)
	{
		company_address = companyAddress;
	}
	
	public String getCompany_linkman()
	{
		return company_linkman;
	}
	
	public void setCompany_linkman(String companyLinkman) 
	{
		company_linkman = companyLinkman;
	}
	
	public String getCompany_phonenumber() 
	{
		return company_phonenumber;
	}
	
	public void setCompany_phonenumber(String companyPhonenumber)
	{
		company_phonenumber = companyPhonenumber;
	}
	
	public String getCompany_email() 
	{
		return company_email;
	}
	
	public void setCompany_email(String companyEmail) 
	{
		company_email = companyEmail;
	}
	
	public Date getCompany_establish_time()
	{
		return company_establish_time;
	}
	
	public void setCompany_establish_time(Date companyEstablishTime)
	{
		company_establish_time = companyEstablishTime;
	}
	
	public Integer getCompany_employee_number() 
	{
		return company_employee_number;
	}
	
	public void setCompany_employee_number(Integer companyEmployeeNumber) 
	{
		company_employee_number = companyEmployeeNumber;
	}
	
	public String getAdmin_id() 
	{
		return admin_id;
	}
	
	public void setAdmin_id(String adminId) 
	{
		admin_id = adminId;
	}

	public Integer getCompany_status()
	{
		return company_status;
	}

	public void setCompany_status(Integer companyStatus)
	{
		company_status = companyStatus;
	}

	public String getCompany_business_sphere() {
		return company_business_sphere;
	}

	public void setCompany_business_sphere(String company_business_sphere) {
		this.company_business_sphere = company_business_sphere;
	}

	public String getBoss_secret_id() {
		return boss_secret_id;
	}

	public void setBoss_secret_id(String boss_secret_id) {
		this.boss_secret_id = boss_secret_id;
	}

	public String getBoss_secret_key() {
		return boss_secret_key;
	}

	public void setBoss_secret_key(String boss_secret_key) {
		this.boss_secret_key = boss_secret_key;
	}

	public String getBoss_sp_id() {
		return boss_sp_id;
	}

	public void setBoss_sp_id(String boss_sp_id) {
		this.boss_sp_id = boss_sp_id;
	}
}
