/*
 * Connects to one camera through an NVS relay either to change its alarm filter or to read its
 * record count, and blocks the calling thread until a reply arrives or a timeout passes. ArmDisarm
 * and GetVideoRecordList each build a new CameraDriver and NVSConnection and register the
 * main-looper handler on both. They fill in camera and user details from cameraInfo and the user
 * client, connect, then poll a shared status field once a second. The handler runs on the main
 * thread and moves the exchange forward: the connect reply starts the alarm or record request
 * chosen by operation, and later replies write the status field the polling loop reads. The
 * handler needs the main looper free, so both calls must run on another thread.
 */
package my.fun.cam.thinkure;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ValtaBex.Core.AlarmConfigure;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.CameraRecordStatistic;
import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.NVTInfo;
import com.ValtaBex.Core.VIFsUserInfo;

import java.util.ArrayList;

class MyCamera 
{
	/**
	 * Source of the id, serial, NVS id, NVS address and direct key. It must be set before either
	 * call, and id must parse as an int or Integer.parseInt throws.
	 */
	public AccountCameraListActivity.AccountCameraInfo cameraInfo = null;

	/**
	 * Each call replaces this driver, and the handler and the alarm worker thread read the driver
	 * of the latest call.
	 */
	private CameraDriver mCameraDriver = null;
	private NVSConnection mNVSConnection = null;
	private AlarmConfigure mAlarmConfigure = null;
	
	
	/**
	 * Copied from the _isArm argument. In the alarm reply, 0 turns both filter bits on and any
	 * other value clears the filter.
	 */
	private int isArm = 0;
	/**
	 * Status polled by ArmDisarm: -999999 while waiting, 0 once the alarm set is acknowledged,
	 * -999992 when the login reply reports a failure.
	 */
	private int okArmDisarm = 0;
	
	/**
	 * Status polled by GetVideoRecordList: -999999 while waiting, 0 after the record statistics
	 * arrive, -999992 when the login reply comes in with no driver.
	 */
	private int  okGetRecordList = 0;
	/**
	 * Record count from the last statistics reply. Each record query resets it to -1, so a timeout
	 * leaves -1.
	 */
	int amount = -1;
	private final int MY_MESSAGE_GET_RECORD_LIST_RESULT = 890983453;

	
	/**
	 * Set at the start of each call, this chooses what the connect reply starts in case 201.
	 */
	int operation = 0;
	
	 /**
	  * Registered on both the driver and the NVS connection of each call, so their messages are
	  * handled one at a time on the main thread.
	  */
	 private final Handler handler = new Handler(Looper.getMainLooper()){//主线程的消息处理器	    
	 	@Override/* 接收消息，并打印 */
	 	public void handleMessage(Message msg) 
	 	{
	 		ValtaBexApplication.MyLog("e", "myu", "MyCamera handleMessage " + msg.what + " " + msg.arg1 + " opreation: " + operation);
	 		switch(msg.what)
	 		{
	 		// Both branches first turn off video and audio data and clear their callbacks, then
	 		// ask for the alarm configuration or the record information. The record branch does
	 		// not look at arg1; there only a missing driver sets the failure code.
	 		case 201:
	 		{
	 			if( operation == 0 ) //开启/关闭报警
	 			{
	 				if( msg.arg1 == 0 )//登录成功
	 				{
	 					if( mCameraDriver != null )
	 					{
	 						mCameraDriver.EnableVideoData(0);
			 				mCameraDriver.EnableAudioData(0);
			 				mCameraDriver.SetVideoCallback(null);
			 				mCameraDriver.SetAudioCallback(null);
	 						mCameraDriver.GetAlarmConfigure();
	 					}
	 				}
	 				else
	 				{
	 					// Ends the ArmDisarm wait early with the failure code.
	 					okArmDisarm = -999992;
	 				}
	 			}
	 			else
	 				if( operation == 1 ) //查询录像列表
	 				{
	 					if( mCameraDriver != null )
	 					{
	 						mCameraDriver.EnableVideoData(0);
			 				mCameraDriver.EnableAudioData(0);
			 				mCameraDriver.SetVideoCallback(null);
			 				mCameraDriver.SetAudioCallback(null);
	 						mCameraDriver.GetCameraRecordInfomation();
	 					}
	 					else
	 					{
	 						okGetRecordList = -999992;
	 					}
	 				}
	 		}
	 		break;
	 		case 230: // VIF_MSG_NVD_SET_ALARMCONFIG_OK
 			{
 				// A 0 here ends the ArmDisarm polling loop, which returns it.
 				okArmDisarm = 0;
 			}
 			break;
	 		case 227://开关报警
	 		{
	 	    	ValtaBexApplication.MyLog("e", "myu", "MyCamera VIF_MSG_NVD_ALARM_CONFIG " + mAlarmConfigure);
	 			// Created once and reused across replies. Parse fills it from the raw reply bytes
	 			// before the filter is overwritten.
	 			if( mAlarmConfigure == null )
	 			{
	 				  mAlarmConfigure = new AlarmConfigure();
	 			}
   	 			  mAlarmConfigure.Parse((byte[]) msg.obj);
   	 			  ValtaBexApplication.MyLog("e", "myu", "MyCamera mAlarmConfigure.AlarmFilter: " + mAlarmConfigure.AlarmFilter );
   	 			  // Example: isArm 0 gives (1 << 0) | (1 << 1) = 1 + 2 = 3, which sets bits 0 and
   	 			  // 1, and any other isArm gives 0. Only AlarmFilter is changed before the
   	 			  // configuration is sent back.
   	 			  if( isArm == 0 )
		 			  mAlarmConfigure.AlarmFilter = ( 1 << 0 ) | ( 1 << 1 );
   	 			  else
   	 				  mAlarmConfigure.AlarmFilter = 0;
   	 			  // SetAlarmConfigure runs on a new thread, so the driver call does not hold the
   	 			  // main looper.
   	 			  Thread workThread = new Thread(new Runnable(){
   	 					@Override
   	 					public void run() 
   	 					{
   	 					    if( mCameraDriver != null )
   	 					    {
   	 					    	ValtaBexApplication.MyLog("e", "myu", "MyCamera SetAlarmConfigure mAlarmConfigure.AlarmFilter: " + mAlarmConfigure.AlarmFilter );
   	 					    	mCameraDriver.SetAlarmConfigure(mAlarmConfigure);
   	 					    }
   	 					}
   					  });
   	 			  workThread.start();

	 		}
	 		break;
	 		case 212://录像统计信息 
	 		{
	 			CameraRecordStatistic mRecordInfomation = new CameraRecordStatistic();
	 			mRecordInfomation = mCameraDriver.GetRecordStatistic();
	 			// amount stays readable after GetVideoRecordList returns. For example, nCount 12
	 			// sets amount to 12 and posts a result message with arg1 0 and obj 12 as an
	 			// Integer.
	 			amount = mRecordInfomation.nCount;
	 			ValtaBexApplication.MyLog("mlog", "myu", "myRecordList mRecordInfomation.nCount "+ mRecordInfomation.nCount);
	 			int count = 0;
				
	 			// the message being handled is still in use, so post a fresh one
	 			Message resultMsg = Message.obtain();
	 			resultMsg.what = MY_MESSAGE_GET_RECORD_LIST_RESULT;
				resultMsg.arg1 = count;
				resultMsg.obj = amount;
				handler.sendMessage(resultMsg);
				// Setting 0 ends the GetVideoRecordList wait within about one second.
				okGetRecordList = 0;
	 		}
	 		break;
	 		default:
	 			break;
	 		}
	 	}
	 };
	 
	 /**
	  * Sets the alarm filter on (_isArm 0) or off and returns okArmDisarm: 0 on acknowledgement,
	  * -999992 on a connect or login failure, -999999 if nothing arrives within about 15 seconds,
	  * or -999991 when mCameraDriver is null. A non-empty isShare marks a shared user and an empty
	  * one a bound user. isShare must not be null. The method blocks in Thread.sleep, so it must
	  * not run on the main thread.
	  */
	 public int ArmDisarm(String password, int _isArm, String isShare)
	 {
		 operation = 0;
		 int retValue = -999991;
		 isArm = _isArm;
		 try
		    {
		    	// If the constructor throws, the field keeps the driver from an earlier call.
		    	mCameraDriver = new CameraDriver();
		    	mCameraDriver.AddMessageHandle(handler);
		    }
		    catch (Exception e)
		    {
		        e.printStackTrace();
		    }
		    if (mCameraDriver != null)
		    {
		    	NVTInfo mNVTInfo = new NVTInfo();
		    	mNVTInfo.NVTid = Integer.parseInt(cameraInfo.id);
		    	mNVTInfo.GroupName = cameraInfo.sn;
		    	mNVTInfo.NVTsn = cameraInfo.sn;
		    	mNVTInfo.nNVSId = cameraInfo.nvsID;
		    	mNVTInfo.AssociationGroup = mNVTInfo.GroupName;
		    	byte[] myCameraDirectKey = cameraInfo.directKey;
		    	// The direct key is copied byte by byte into TicketUser. Without a key, TicketUser
		    	// is a new 20-byte array.
		    	if (myCameraDirectKey != null)
				{
					mNVTInfo.TicketUser = new byte[myCameraDirectKey.length];
					for (int i = 0; i < myCameraDirectKey.length; i++)
					{
						mNVTInfo.TicketUser[i] = myCameraDirectKey[i];
		    	ValtaBexApplication.MyLog("e", "myu", "MyCamera  mNVTInfo.TicketUser " + i);
					}
		    	}
				else
					mNVTInfo.TicketUser = new byte[20];
		    	ValtaBexApplication.MyLog("e", "myu", "MyCamera  mCameraDriver " + mCameraDriver + " " + cameraInfo.nvsAddress + " " + mNVTInfo.NVTid + " " + mNVTInfo.GroupName + " " + mNVTInfo.NVTsn+ " " + mNVTInfo.nNVSId + " " + mNVTInfo.AssociationGroup);
		    	mCameraDriver.SetRemoteCameraInfo(mNVTInfo);
		    	byte[] ticket = null;
				// If the ticket request throws, ticket stays null and SetRemoteRelayKey receives
				// null.
				try
				{
					ticket = ValtaBexApplication.mUserSysClient.RequestDevAccessTicket(String.valueOf(mNVTInfo.NVTid), mNVTInfo.GroupName);
				}
				catch (Exception ex1)
				{
					ex1.printStackTrace();
					ValtaBexApplication.MyLog("i", "zlch", "MyCamera  EX");
				}
				mCameraDriver.SetRemoteRelayKey(ticket);
				VIFsUserInfo user = new VIFsUserInfo();
				user.mNVSId = cameraInfo.nvsID;
				user.Password = password;
				user.mSessionId = 0;
				user.GroupName = cameraInfo.sn;
				user.UserName = "";
				// User ids longer than 19 characters are cut to their first 19. For example, a
				// 24-character id becomes "@:" plus 19 characters, and a bound user also gets the
				// ":!" suffix.
				if( ValtaBexApplication.mUserSysClient.getmUserID().length() > 19 )
				{
					if( isShare.length() > 0 ) // 共享用户
					{
						user.Userid = "@:"+ ValtaBexApplication.mUserSysClient.getmUserID().substring(0, 19);
					}
					else //绑定用户
					{
						user.Userid = "@:"+ ValtaBexApplication.mUserSysClient.getmUserID().substring(0, 19) +":!";
					}
				}
				else
				{
					if( isShare.length() > 0 ) // 共享用户
					{
						user.Userid = "@:"+ ValtaBexApplication.mUserSysClient.getmUserID();
					}
					else //绑定用户
					{
						user.Userid = "@:"+ ValtaBexApplication.mUserSysClient.getmUserID()+":!";
					}
				}
				ValtaBexApplication.MyLog("e", "myu", "MyCamera  user.Userid " + user.Userid );
				mCameraDriver.SetVIFsUserInfo(user);
				try
				{
					// The connection is registered on the same handler, so its messages also reach
					// handleMessage.
					mNVSConnection = new NVSConnection();
					mNVSConnection.AddMessageHandle(handler);
				}
				catch (Exception ex2)
				{
					ex2.printStackTrace();
				}
				int retConnect = mCameraDriver.ConnectCameraOfNVS(mNVSConnection, cameraInfo.nvsAddress, 500, mNVTInfo.NVTid);
				ValtaBexApplication.MyLog("e", "myuflow", "MyCamera ConnectCameraOfNVS " + retConnect);
				// Only a 0 from ConnectCameraOfNVS starts the wait. Any other value returns
				// -999992 at once.
				if (retConnect == 0)
				{
					ValtaBexApplication.MyLog("e", "myu", "MyCamera n1");
					okArmDisarm = -999999; // 是否等待 
					// Up to 15 one-second sleeps, with the status checked after each one. A reply
					// is noticed within about a second, and the whole wait lasts about 15 seconds
					// at most. An interrupt only cuts one sleep short.
					int count = 15;
					while( count > 0 )
					{
						count --;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if( okArmDisarm != -999999 )
						{
							break;
						}
					}
					ValtaBexApplication.MyLog("e", "myu", "MyCamera n2 " + okArmDisarm );
					retValue = okArmDisarm;
				}
				else
				{
					ValtaBexApplication.MyLog("e", "myu", "MyCamera n3");
					retValue = -999992;

				}
		    }
		 
		 return retValue;
	 }
	 
	 /**
	  * Connects the same way as ArmDisarm but asks for record statistics, waits up to about 60
	  * seconds and returns okGetRecordList: 0 once the count arrives, -999992 on a connect failure
	  * or when the login reply finds no driver, -999999 on timeout. The count is left in amount.
	  */
	 int GetVideoRecordList(String password, String isShare, final ArrayList<AccountCameraRecordListActivity.AccountCameraRecord> listTmp)
	 {
		 operation = 1;
		 amount = -1;
		 int retValue = -999991;
		 try
		    {
		    	mCameraDriver = new CameraDriver();
		    	mCameraDriver.AddMessageHandle(handler);
		    }
		    catch (Exception e)
		    {
		        e.printStackTrace();
		    }
		    if (mCameraDriver != null)
		    {
		    	NVTInfo mNVTInfo = new NVTInfo();
		    	mNVTInfo.NVTid = Integer.parseInt(cameraInfo.id);
		    	mNVTInfo.GroupName = cameraInfo.sn;
		    	mNVTInfo.NVTsn = cameraInfo.sn;
		    	mNVTInfo.nNVSId = cameraInfo.nvsID;
		    	mNVTInfo.AssociationGroup = mNVTInfo.GroupName;
		    	byte[] myCameraDirectKey = cameraInfo.directKey;
		    	if (myCameraDirectKey != null)
				{
					mNVTInfo.TicketUser = new byte[myCameraDirectKey.length];
					for (int i = 0; i < myCameraDirectKey.length; i++)
					{
						mNVTInfo.TicketUser[i] = myCameraDirectKey[i];
		    	ValtaBexApplication.MyLog("e", "myu", "MyCamera  mNVTInfo.TicketUser " + i);
					}
		    	}
				else
					mNVTInfo.TicketUser = new byte[20];
		    	ValtaBexApplication.MyLog("e", "myu", "MyCamera  mCameraDriver " + mCameraDriver + " " + cameraInfo.nvsAddress + " " + mNVTInfo.NVTid + " " + mNVTInfo.GroupName + " " + mNVTInfo.NVTsn + " " +  mNVTInfo.nNVSId + " " +  mNVTInfo.AssociationGroup);
		    	mCameraDriver.SetRemoteCameraInfo(mNVTInfo);
		    	byte[] ticket = null;
				try
				{
					ticket = ValtaBexApplication.mUserSysClient.RequestDevAccessTicket(String.valueOf(mNVTInfo.NVTid), mNVTInfo.GroupName);
				}
				catch (Exception ex1)
				{
					ex1.printStackTrace();
					ValtaBexApplication.MyLog("i", "zlch", "MyCamera  EX");
				}
				mCameraDriver.SetRemoteRelayKey(ticket);
				VIFsUserInfo user = new VIFsUserInfo();
				user.mNVSId = cameraInfo.nvsID;
				user.Password = password;
				user.mSessionId = 0;
				user.GroupName = cameraInfo.sn;
				user.UserName = "";
				if( ValtaBexApplication.mUserSysClient.getmUserID().length() > 19 )
				{
					if( isShare.length() > 0 ) // 共享用户
					{
						user.Userid = "@:"+ ValtaBexApplication.mUserSysClient.getmUserID().substring(0, 19);
					}
					else //绑定用户
					{
						user.Userid = "@:"+ ValtaBexApplication.mUserSysClient.getmUserID().substring(0, 19) +":!";
					}
				}
				else
				{
					if( isShare.length() > 0 ) // 共享用户
					{
						user.Userid = "@:"+ ValtaBexApplication.mUserSysClient.getmUserID();
					}
					else //绑定用户
					{
						user.Userid = "@:"+ ValtaBexApplication.mUserSysClient.getmUserID()+":!";
					}
				}
				ValtaBexApplication.MyLog("e", "myu", "MyCamera  user.Userid " + user.Userid );
				mCameraDriver.SetVIFsUserInfo(user);
				try
				{
					mNVSConnection = new NVSConnection();
					mNVSConnection.AddMessageHandle(handler);
				}
				catch (Exception ex2)
				{
					ex2.printStackTrace();
				}
				// Any non-zero result skips the wait and returns -999992.
				int retConnect = mCameraDriver.ConnectCameraOfNVS(mNVSConnection, cameraInfo.nvsAddress, 500, mNVTInfo.NVTid);
				ValtaBexApplication.MyLog("e", "myuflow", "MyCamera ConnectCameraOfNVS " + retConnect);
				if (retConnect == 0)
				{
					ValtaBexApplication.MyLog("e", "myu", "MyCamera n1");
					okGetRecordList = -999999; // 是否等待 
					// 60 one-second checks, four times the alarm wait.
					int count = 60;
					while( count > 0 )
					{
						count --;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The record statistic message or a failed login with no driver writes
						// okGetRecordList and ends the wait.
						if( okGetRecordList != -999999 )
						{
							break;
						}
					}
					ValtaBexApplication.MyLog("e", "myu", "MyCamera n2 " + okGetRecordList );
					retValue = okGetRecordList;
				}
				else
				{
					ValtaBexApplication.MyLog("e", "myu", "MyCamera n3");
					retValue = -999992;

				}
		    }
		 
		 return retValue;
	 }

}
