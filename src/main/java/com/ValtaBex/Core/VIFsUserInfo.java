/*
 * Adds a session id and an NVS id to the fields inherited from UserInfo.
 */
package com.ValtaBex.Core;

public class VIFsUserInfo extends UserInfo {
    /*服务器字段*/
    public int mSessionId;	/*该用户的SessionId*/
    public long mNVSId;		/*该用户的Key*/

}
