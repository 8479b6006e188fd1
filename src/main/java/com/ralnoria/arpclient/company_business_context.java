/*
 * Serializable holder for a company's business texts: introduction, service description, notice,
 * ad, price, and contact person with phone number, keyed by company_id. Each value has a plain
 * getter and setter, and no method checks or changes its input.
 */
package com.ralnoria.arpclient;

import java.io.Serializable;

public class company_business_context implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Primitive int, so an unset id reads as 0.
	 */
	private int		company_id;
	/**
	 * Text fields start as "", so getters return "" rather than null unless a setter is given
	 * null.
	 */
	private String  company_introduction = "";
	private String  company_service_introduction = "";
	private String  company_notice = "";
	private String  company_ad = "";
	private String  company_service_price = "";
	private String  company_service_linkman = "";
	private String  company_service_linkman_phonenumber = "";
	
	public String getCompany_service_linkman() 
	{
		return company_service_linkman;
	}
	
	public void setCompany_service_linkman(String company_service_linkman)
	{
		this.company_service_linkman = company_service_linkman;
	}
	
	public String getCompany_service_linkman_phonenumber() 
	{
		return company_service_linkman_phonenumber;
	}
	
	public void setCompany_service_linkman_phonenumber(String company_service_linkman_phonenumber)
	{
		this.company_service_linkman_phonenumber = company_service_linkman_phonenumber;
	}
	
	public int getCompany_id()
	{
		return company_id;
	}
	
	public void  setCompany_id(int company_id)
	{
		this.company_id = company_id;
	}
	
	public String getCompany_introduction() 
	{
		return company_introduction;
	}
	
	public void setCompany_introduction(String company_introduction)
	{
		this.company_introduction = company_introduction;
	}
	
	public String getCompany_service_introduction() 
	{
		return company_service_introduction;
	}
	
	public void setCompany_service_introduction(String company_service_introduction)
	{
		this.company_service_introduction = company_service_introduction;
	}
	
	public String getCompany_notice() 
	{
		return company_notice;
	}
	
	public void setCompany_notice(String company_notice)
	{
		this.company_notice = company_notice;
	}
	
	public String getCompany_ad()
	{
		return company_ad;
	}
	
	public void setCompany_ad(String company_ad)
	{
		this.company_ad = company_ad;
	}
	
	public String getCompany_service_price() 
	{
		return company_service_price;
	}
	
	public void setCompany_service_price(String company_service_price)
	{
		this.company_service_price = company_service_price;
	}
	
}
