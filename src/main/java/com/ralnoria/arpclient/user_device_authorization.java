/*
 * Holds one device authorization entry (device, event, share constraint, company id and name),
 * each with a plain getter and setter. Unlike the sibling classes it does not implement
 * Serializable.
 */
package com.ralnoria.arpclient;

public class user_device_authorization 
{
       private String device_id;
       private String event_id;
       private String share_constraint;
       /**
        * Primitive int, so it reads 0 until set, while the string fields read null.
        */
       private int company_id;
	   private String company_name;
       
       public String getDevice_id()
       {
    	   return device_id;
       }
       
       public void setDevice_id(String device_id)
       {
    	   this.device_id = device_id;
       }
       

       public String getEvent_id()
       {
    	   return event_id;
       }
       
       public void setEvent_id(String event_id)
       {
    	   this.event_id = event_id;
       }
       

       public String getShare_constraint()
       {
    	   return share_constraint;
       }
       
       public void setShare_constraint(String share_constraint)
       {
    	   this.share_constraint = share_constraint;
       }
       
       public int getCompany_id() {
		return company_id;
       }

		public void setCompany_id(int company_id) {
			this.company_id = company_id;
		}

		public String getCompany_name() {
			return company_name;
		}

		public void setCompany_name(String company_name) {
			this.company_name = company_name;
		}


}
