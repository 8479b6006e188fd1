/*
 * Wraps a native connection object to a server. Requests are forwarded to native methods, and
 * results come back later as events through postEventFromNative. That static callback finds this
 * object through the WeakReference given at creation. It updates the status (0, 1 or 2), the NVT
 * list, the user list and the camera driver map, and then forwards every event to each registered
 * Handler. The NVT and user lists arrive as byte arrays and are parsed field by field into NVTInfo
 * and UserInfo objects.
 */
package com.ValtaBex.Core;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import my.fun.cam.thinkure.ValtaBexApplication;

public class NVSConnection 
{		
	
	static final String LOG_TAG = "NVSCONNECTION";
			
	private String mNvsIP= null;
	private int mNvPort;

	private String mGroupName = null;
	
	
	private Handler mMsgHandler = null;
	
	/**
	 * Camera drivers keyed by NVT id. They are added by AddCamera and dropped on seized or
	 * unreachable events.
	 */
	private Map<Integer, CameraDriver> mCameraDriverMap = new HashMap<Integer, CameraDriver>();
	/**
	 * Iterating a synchronized list needs explicit locking on the list, which postEventFromNative
	 * does while it dispatches.
	 */
	private List <Handler>mMsgHandlerList = Collections.synchronizedList(new LinkedList());
	
	/**
	 * Native code holds only a WeakReference, so this object can still be collected and finalized;
	 * a return of -1 aborts construction.
	 */
	public NVSConnection() throws Exception
	{
		if (native_NVSConnection_Create(new WeakReference<NVSConnection>(this)) == -1)
		{
			throw new Exception("native Object create failed");
		}
		mNVTList = new LinkedList<NVTInfo>();
		mUserList = new Vector<UserInfo>();
		ValtaBexApplication.MyLog("d", LOG_TAG, mContext+"");
	}
	
	public String GetGroupName()
	{
		return mGroupName;
	}
	
	public String GetNVSIp()
	{
		return mNvsIP;
	}
	/**
	 * Asks native code each time and caches the answer in mSessionID.
	 */
	public int GetSessionID()
	{
		mSessionID = native_NVSConnection_GetSessionID();
		return mSessionID;
	}
	
	protected void finalize()
	{
		ValtaBexApplication.MyLog("d", LOG_TAG, "delete NVSConnection");
		native_NVSConnection_Release();
	}
	
	public void SetMessageHandler(Handler h)
	{
		mMsgHandler = h;
	}
	
	/**
	 * Runs for every native event. If the weak reference was cleared, it returns before any
	 * handler sees the event. State changes are made before dispatch, so handlers see the updated
	 * status and lists.
	 */
	private static void postEventFromNative(Object ref,
			int what, int arg1, int arg2, Object obj) 
	{
     	NVSConnection e = (NVSConnection) ((WeakReference) ref).get();
    	if (e == null) 
    	{
    		ValtaBexApplication.MyLog("e", LOG_TAG, "Object Ref is NULL...");   	
            return;
    	}
    	
		ValtaBexApplication.MyLog("e", "myuflowx", "message from native: " + what);
    	if (what == 104)	// NVT list arrived
    	{
    		 ValtaBexApplication.MyLog("i", "", "Neo:in NVSConneciton VIFS_MSG_NVT_LIST");
    		 ValtaBexApplication.MyLog("d", LOG_TAG, "Parse NVT List");
    		 e.ParseNVTList((byte[]) obj);
    	}
    	else if (what == 100)	// connect to NVS finished
    	{ 		
    		if (arg1 == 0)
    		{
    			// An arg1 of 0 means success. The connection is registered with NVSManager and
    			// moves to status 1.
    			NVSManager.getInstance().AddNVSConnection(e);
    			ValtaBexApplication.MyLog("d", LOG_TAG, "NVSConnection Connected OK.");
    			e.mStatus = 1;
    		}
    	}
    	else if (what == 101)	// connection went offline
    	{
    		ValtaBexApplication.MyLog("d", LOG_TAG, "Same user login at other place.");
    		// An offline event that arrives when the status is already 0 is dropped before any
    		// handler is notified.
    		if (e.mStatus == 0)
    		{
    			return;
    		}
    		// Only for this arg1 value is the native connection also torn down through DisConnect.
    		if (arg1 == -102)
    		{
    			ValtaBexApplication.MyLog("d", LOG_TAG, "Same user login at other place.");
	    		e.DisConnect();
    		}
    		e.mStatus = 0;
    		e.mNvsIP = null;
    		e.DisConnectAllNvt();
    	}
    	else if (what == 102)	// login finished
    	{
    		if (arg1 == 0)//login successful
    		{
    			e.mStatus = 2;
    			e.mCurrentVIFsUser = e.native_NVSConnection_GetVIFsUserInfo();
    		}
    	
    	}
    	else if (what == 105)	// NVT seized
    	{
    		 ValtaBexApplication.MyLog("i", "", "Neo:VIF_DEF.VIFS_MSG_NVT_SEIZED");
    		int id = arg1;
    		// The map entry is removed even when no driver was registered for the id.
    		CameraDriver d = e.mCameraDriverMap.get(id);
    		if (d != null)
    		{
    			ValtaBexApplication.MyLog("d", LOG_TAG, "NVT"+id+"was seized.");
    			d.DisConnect();
    		}		
    		e.mCameraDriverMap.remove(id);
    	}
    	else if (what == 103)	// NVT unreachable
    	{
    		if (arg1!=0)
    		{
    			// For this event the NVT id is in arg2, while the seized event carries it in arg1.
    			e.mCameraDriverMap.remove(arg2);
			}
    	}
    	else if (what == 113)	// group user list arrived, arg1 is the user count
    	{
    		if (arg1 >= 0)
    		{
    			e.ParseGroupUserList((byte[])obj, arg1);
    		}
    	}
		else if (what == 115)	// relay key
		{
			 ValtaBexApplication.MyLog("i", "", "Neo:receive VIFS_MSG_RELAY_KEY in NVSConnection");
		}
		else if (what == 116)	// same user logged in elsewhere
		{   	
			ValtaBexApplication.MyLog("d", LOG_TAG, "Same user login at other place.");
    		e.DisConnect();
			e.mStatus = 0;
			e.mNvsIP = null;
			e.DisConnectAllNvt();			
		}
    	synchronized (e.mMsgHandlerList) {
    	Iterator<Handler> iter = e.mMsgHandlerList.iterator();  
        while (iter.hasNext()) 
        {  
           Handler element = iter.next();
           if (element != null)
           {
        	   // Each handler gets its own Message carrying the same what, arg1, arg2 and obj;
        	   // null entries are skipped.
        	   Message m = element.obtainMessage(what, arg1, arg2, obj);
               element.sendMessage(m);
           }
        }  
    	}
	}
 	private static void callbackFromNative(Object ref,
			int what, int arg1, int arg2, Object obj)
 	{
 	   	NVSConnection obj0 = (NVSConnection) ((WeakReference) ref).get();
	} 
 	
 	public int GetCurrentStatus()
 	{
 		return mStatus;
 	}
 
 	public LinkedList<NVTInfo> GetNVTList()
 	{
 		return mNVTList;
 	}
 	
 	/**
 	 * Only status 1 is rejected, with -2. The ip and port are stored before the native call, and
 	 * success is reported later by event 100.
 	 */
 	public int ConnectNVS(String ip, int port)
 	{
 		int ret = 0;
 		if (mStatus == 1)
 		{
 			ValtaBexApplication.MyLog("d", LOG_TAG, "NVSConnection Already Connected");		
 			ret = -2;
 		}
 		else
 		{
 			mNvsIP = ip;
 			mNvPort = port;
 			ret = native_NVSConnection_ConnectNVS(ip,port);
 		}
 		return ret;
 	}
 	
 	/**
 	 * Clears the local state after the native disconnect and removes the manager entry keyed by
 	 * mGroupName, which is null until Login has been called.
 	 */
 	public void DisConnect()
 	{
 		ValtaBexApplication.MyLog("d", LOG_TAG, "DisConnect.");
 		native_NVSConnection_DisConnect();
 		
 		try
 		{
 			Thread.sleep(30);
 		} catch (InterruptedException e)
 		{
	 		e.printStackTrace();
		}
 	 	DisConnectAllNvt();
 	 	mStatus = 0;
 	 	NVSManager.getInstance().RemoveNVSConnection(mGroupName);
 	}
 	/**
 	 * Being logged in already is only logged, and the native login still runs. The group name is
 	 * stored whatever the return value. Status 2 is set only when event 102 arrives with an arg1
 	 * of 0.
 	 */
 	public int Login(String username, String password, String groupname)
 	{
 		if (mStatus == 2)
 		{
 			ValtaBexApplication.MyLog("d", LOG_TAG, "Already AccountLoginActivity.");
 		}
 		int re=native_NVSConnection_Login(username, password,groupname);
 			ValtaBexApplication.MyLog("e", "myuflow", "ret native_NVSConnection_Login: " + re);
 		mGroupName = groupname;
 		return re;
 	}
 	public int Logout()
 	{
 		// Status drops to 1 before the native call and stays there whatever that call returns.
 		mStatus =1;
 		return native_NVSConnection_Logout();
 	}
 	public int RequestRelayKey(NVTInfo nvt)
	{
		return native_NVSConnection_RequestRelayKey(nvt);
	}
 	public int ConnectNVTDevice(int nvt_id,int stamp)
 	{
 		ValtaBexApplication.MyLog("d", LOG_TAG, "Connect NVT :" + nvt_id + "stamp is" + stamp);
 		return native_NVSConnection_ConnectNVT(nvt_id,stamp);
 	}
 	
 	/**
 	 * Sends the request only at status 2; the reply arrives as event 104 and replaces mNVTList.
 	 */
 	public void UpdateNVTList()
 	{
 		if (mStatus == 2)
 		{
 			native_NVSConnection_UpdateNVTList();
 		}
 	}
 	
 	public int GetNVTCount()
 	{
 		return mNVTList.size();
 	}
 	
 	public int RequestAddGroupUser(UserInfo u)
 	{
 		return native_NVSConnection_AddGroupUser(u);
 	}
 	
 	public int RequestUpdateAllUser()
 	{
 		return native_NVSConnection_GetAllUser();
 	}
 	
 	public int RequestDelGroupUser(String userid, String group)
 	{
 		return native_NVSConnection_DelGroupUser(userid,group);
 	}
 	public int RequestUpdateUserInfo(UserInfo u)
 	{
 		return native_NVSConnection_UpdateGroupUser(u);
 	}
 	
 	public Vector<UserInfo> GetCurrentUserList()
 	{
 		// Locks the same monitor that ParseGroupUserList holds while it rebuilds the list.
 		// Vector.clone is shallow, so the copy shares its UserInfo objects.
 		synchronized (this) 
		{
 			Vector<UserInfo> obj = (Vector<UserInfo>) mUserList.clone();
 			return obj;
 		}
 	}
 	
 	public VIFsUserInfo GetCurrentVIFsUserInfo()
 	{
 		mCurrentVIFsUser = native_NVSConnection_GetVIFsUserInfo();
 		return mCurrentVIFsUser;
 	}
 	
 	// Each user record: userid[24], group[32], password[20], name[32], null-terminated utf8
 	private void ParseGroupUserList(byte[] data, int count)
 	{
 		// Each record is 24+32+20+32 = 108 bytes, and count comes from the event's arg1. Each
 		// field is cut at its first zero byte; for example, a userid field starting "ab" followed
 		// by 0 gives "ab". If a read throws, the record keeps the fields read so far and is still
 		// added.
 		ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
 		DataInputStream dataIn = new DataInputStream(byteStream);
 		synchronized (this)
 		{
 			mUserList.clear();
 			// 64 bytes holds the largest field, which is 32 bytes.
 			byte[] mStringBuffer = new byte[64];
 			for (int i = 0; i < count; i++)
 			{
 				UserInfo u = new UserInfo();
 				int cnt = 0;
 				try
 				{
 					dataIn.read(mStringBuffer, 0, 24);
 					while (cnt < 24 && mStringBuffer[cnt] != 0)
 					{
 						cnt ++;
 					}
 					u.Userid = new String(mStringBuffer, 0, cnt, "utf8");
 					
 					cnt = 0;
 					dataIn.read(mStringBuffer, 0, 32);
 					while (cnt < 32 && mStringBuffer[cnt] != 0)
 					{
 						cnt ++;
 					}
 					u.GroupName = new String(mStringBuffer, 0, cnt, "utf8");
 					
 					cnt = 0;
 					dataIn.read(mStringBuffer, 0, 20);
 					while (cnt < 20 && mStringBuffer[cnt] != 0)
 					{
 						cnt ++;
 					}
 					u.Password = new String(mStringBuffer, 0, cnt, "utf8");
 					
 					cnt = 0;
 					dataIn.read(mStringBuffer, 0, 32);
 					while (cnt < 32 && mStringBuffer[cnt] != 0)
 					{
 						cnt ++;
 					}
 					u.UserName = new String(mStringBuffer, 0, cnt, "utf8");
 				} catch (IOException e)
 				{
 					e.printStackTrace();
 				}
 				mUserList.add(u);
 			}
 		}
 	}
 	
 	/**
 	 * With null data the previous list is kept; otherwise the list is cleared and rebuilt.
 	 * DataInputStream reads big-endian, so reverseBytes yields little-endian values: the bytes 02
 	 * 00 00 00 read as 0x02000000 and reverse to a count of 2.
 	 */
 	private void ParseNVTList(byte[] data)
 	{
 		if (data != null)
 		{
 			mNVTList.clear();
 			ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
 			DataInputStream dataIn = new DataInputStream(byteStream);
 			int count = 0;
 			try
 			{
 				count = Integer.reverseBytes(dataIn.readInt());
 			} catch (IOException e1)
 			{
 				e1.printStackTrace();
 			}
 			// The buffer's 32-byte size fixes the width of both the GroupName and AssociationGroup
 			// fields.
 			byte[] mStringBuffer = new byte[32];
 			for (int i = 0; i < count; i++)
 			{
 				int cnt = 0;
 				NVTInfo info = new NVTInfo();
 				try
 				{
 					info.NVTid = Integer.reverseBytes(dataIn.readInt());
 					dataIn.read(mStringBuffer);
 					while (cnt < mStringBuffer.length && mStringBuffer[cnt] != 0)
 					{
 						cnt ++;
 					}
 					info.GroupName = new String(mStringBuffer, 0, cnt, "utf8");
 					// type in the high half, status in the low byte
 					int type_status = dataIn.readInt();
 					info.NVTType = (short) (type_status >> 16);
 					info.NVTStatus = (short) (type_status & 0xff);
 					info.LocalIp = Integer.reverseBytes(dataIn.readInt());
 					// Kept in stream byte order, unlike LocalIp, which is reversed.
 					info.ExternalIp = dataIn.readInt();
 					info.flag = Integer.reverseBytes(dataIn.readInt());
 					info.mnc = Integer.reverseBytes(dataIn.readInt());
 					info.mcc = Integer.reverseBytes(dataIn.readInt());
 					info.lac = Integer.reverseBytes(dataIn.readInt());
 					info.cid = Integer.reverseBytes(dataIn.readInt());
 					ValtaBexApplication.MyLog("d", LOG_TAG, "Got Location MNC " + info.mnc + " MCC " + info.mcc + " LAC " + info.lac + " CID " + info.cid);
 					info.latitude = Integer.reverseBytes(dataIn.readInt());
 					info.longitude = Integer.reverseBytes(dataIn.readInt());
 					// Each read fills at most the length of the array it is given.
 					dataIn.read(info.mac_address);
 					dataIn.read(info.TicketUser);
 					info.nNVSId = Integer.reverseBytes(dataIn.readInt());
 					dataIn.read(mStringBuffer);
 					cnt = 0;
 					while (cnt < mStringBuffer.length && mStringBuffer[cnt] != 0)
 					{
 						cnt ++;
 					}
 					info.AssociationGroup = new String(mStringBuffer, 0, cnt, "utf8");
 					byte[] int_tmp = new byte[4];
 					dataIn.read(int_tmp);
 					// Read as unsigned so that values above 2^31 stay positive in the long.
 					info.LoginTime = ReadUnsignedInt(int_tmp);
 				} catch (UnsupportedEncodingException e)
 				{
 					e.printStackTrace();
 				} catch (IOException e)
 				{
 					e.printStackTrace();
 				}
 				// An entry is added even when parsing threw part-way, with the fields read up to
 				// that point.
 				mNVTList.add(info);
 			}
 		}
 	}
 	
 	/**
 	 * Assembles 4 bytes little-endian into a non-negative long; for example, ff ff ff ff gives
 	 * 4294967295.
 	 */
 	public static long ReadUnsignedInt(byte[] b)
 	{
 		return (long)(b[0]&0xff)|(long)(b[1]&0xff) << 8|(long)(b[2]&0xff) << 16| (long)(b[3]&0xff) << 24;
 	}
 	
 	/**
 	 * Replaces any driver already stored for the same nvt_id and always returns 0.
 	 */
 	public int AddCamera(int nvt_id, CameraDriver d)
 	{
 		mCameraDriverMap.put(nvt_id, d);
 		return 0;
 	}
 	
 	public int RemoveCamera(int nvt_id)
 	{
 		mCameraDriverMap.remove(nvt_id);
 		return 0;
 	}
 	
 	//////////////////////////////////Internal////////////////////////////////////////////////////
 	private native int native_NVSConnection_Create(Object obj);
 	private native int native_NVSConnection_Release();
 	
 	private native int native_NVSConnection_AddGroupUser(UserInfo u);
 	private native int native_NVSConnection_GetAllUser();
 	private native int native_NVSConnection_DelGroupUser(String userid, String groupname);
 	private native int native_NVSConnection_UpdateGroupUser(UserInfo u);
 	
 	private native int native_NVSConnection_ConnectNVS(String ip,int port);
 	private native int native_NVSConnection_DisConnect();
 	private native void native_NVSConnection_UpdateNVTList();
 	private native int native_NVSConnection_Login(String username, String password,String groupname);
 	private native int native_NVSConnection_Logout();
 	private native int native_NVSConnection_ConnectNVT(int nvt_id,int stamp);
 
 	private native int native_NVSConnection_GetUserListData(byte[] data);
 	private native VIFsUserInfo native_NVSConnection_GetVIFsUserInfo();
 	private native int native_NVSConnection_GetSessionID();
 	private native int native_NVSConnection_RequestRelayKey(NVTInfo nvt);
 	private void DisConnectAllNvt()
 	{
 	}

	public void AddMessageHandle(Handler h)
	{
		mMsgHandlerList.add(h);
		  ValtaBexApplication.MyLog("i", "", "Neo:NVS AddMessageHandle size:" + mMsgHandlerList.size());
	}
	public void RemoveMessageHandle(Handler h)
	{
		mMsgHandlerList.remove(h);
	}

 	/**
 	 * The status gates ConnectNVS and UpdateNVTList, and native events change it.
 	 */
 	private int mStatus = 0;	//0 - no connected, 1 -	connected but no login, 2- Login successfully 
 		
 	private LinkedList<NVTInfo> mNVTList;
 	private Vector<UserInfo> mUserList;
 	
 	private VIFsUserInfo mCurrentVIFsUser = null;
 	
 	@SuppressWarnings("unused")
	private int mContext;
 	@SuppressWarnings("unused")
	private int mSessionID;
 	
}
