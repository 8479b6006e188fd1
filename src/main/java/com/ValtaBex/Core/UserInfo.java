/*
 * Plain holder for one user's name, password, group and id strings.
 */
package com.ValtaBex.Core;

public class UserInfo {
	public String UserName;
	public String Password;
	public String GroupName;
	public String Userid;
}
