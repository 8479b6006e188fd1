package com.example.androidalarmtarget_account;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import com.ralnoria.usersysclient.SystemMessage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import my.fun.cam.thinkure.AccountLoginActivity;
import my.fun.cam.thinkure.R;
import my.fun.cam.thinkure.SystemParameterUtil;
import my.fun.cam.thinkure.ValtaBexApplication;
import my.fun.cam.thinkure.dbHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends Activity implements AbsListView.OnScrollListener { 
	
	dbHelper SQLHelper;
	SQLiteDatabase db = null;
	String account="",password="";
	int isNewMosquitto=0;
	
	private static boolean isProgress = false;
	static int requestSeq = 0;
	
	private int preLast = -1;
	private int preLastAlarm = -1;
	private int preLastWarning=-1;
	
	private int pageSize = 10;
	private int isChangePosAlarm=0;
	private int offset = 0;
	private int allGet=0;
	
	
	private int pageSizeAlarm = 10;
	private int offsetAlarm = 0;
	private int allGetAlarm=0;
	
	private int pageSizeWarning = 10;
	private int offsetWarning = 0;
	private int allGetWarning=0;  
	
	
	public void OnClickAlarmList(View v)
	{
		
		if(v!=null){
			isChangePosAlarm=0;
		}
		
		int isNewMosquittoTmp=isNewMosquitto;
		isNewMosquitto=0;
		
		
		allGetAlarm=0;
		offsetAlarm = 0;
		preLastAlarm = -1;
		Button ButtonB1 = (Button)findViewById(R.id.button1);  
		Button ButtonB2 = (Button)findViewById(R.id.button2); 
		Button ButtonB3 = (Button)findViewById(R.id.button3); 
		Button ButtonB4 = (Button)findViewById(R.id.Button02); 
		
		ListView lv1 = (ListView)findViewById(R.id.listView1); 
		ListView lv2 = (ListView)findViewById(R.id.ListView01); 
		ListView lv3 = (ListView)findViewById(R.id.ListView02); 
		
		ButtonB2.setTextColor(0xFF000000);;   
		ButtonB3.setTextColor(0xFF000000);;   
		ButtonB4.setTextColor(0xFF000000);;  
		
		ButtonB2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		ButtonB3.getPaint().setFlags(0);
		ButtonB4.getPaint().setFlags(0);
		
		
		ButtonB2.setTextColor(0xFFFFFFFF);;   
		ButtonB3.setTextColor(0xFFFFFFFF);;   
		ButtonB4.setTextColor(0xFFFFFFFF);;  
		
		
		lv2.setVisibility(View.GONE);   
		lv3.setVisibility(View.GONE); 
		lv1.setVisibility(View.VISIBLE); 
		
		
		RefreshList(1);
		
		
		isProgress = true;
		setUIToWait(true);

		Thread mThread = new Thread(new Runnable() {
			public void run() {
			
			Message msg = new Message();
			requestSeq++;
			msg.arg2=requestSeq;

			ArrayList<SystemMessage> listTmp = new ArrayList<SystemMessage>();
			StringBuffer username = new StringBuffer();
	    	AccountLoginActivity.ReadLastLoginCC(username);
			account = username.toString();
	    	Cursor c;
	    	try{
	        	c = SQLHelper.GetAccountPassword(db,account);
	        	ValtaBexApplication.MyLog("i", "myu", "GetAccountPassword c getColumnCount:"+c.getColumnCount());
	        	boolean ismoved = c.moveToNext(); 
	        	ValtaBexApplication.MyLog("i", "myu", "GetAccountPassword c getPosition :"+c.getPosition()+" ismoved: "+ismoved);
	        	if(ismoved){
	        		
	        			if(c.getString(0)==null || c.getString(0).length()==0){
	        				password="";
	        			}else{
	        				password=c.getString(0);
	        			}
	        		
	        	}
	        	c.close();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	   
			
	    	if(isNewMosquittoTmp==1){
	    		try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	    	}
		
			ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());

			int filter=3;
			ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM get "+ offsetAlarm + " " + pageSizeAlarm+ " " + filter);
			int retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(0, 30, filter, listTmp);
			ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM ret "+retValue);

			while((retValue==-113)||(retValue==-114))// log in again and retry the query
			{
				ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
				int	retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password,ValtaBexApplication.getLocaldeviceId(getApplicationContext()), SystemParameterUtil.getCountry(getApplicationContext())).getResult();
					retValue = retValueLogin;
					if (retValue == 0)// login succeeded, query again
					{
						retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(0, 30, filter, listTmp);
					}
			}

				
			for(int i=0;i<listTmp.size();i++){
				SystemMessage tmpMessage=listTmp.get(i);
				String sNFlag="";
				Long timestamp=0L;
			
				try {
					JSONObject jsonObject;
					 
					jsonObject = new JSONObject(tmpMessage.getMsg_content());
					long msgID=-1;
					ValtaBexApplication.MyLog("e", "myu", "tmpMessage.getMsg_id() "+tmpMessage.getMsg_id());
					if(tmpMessage.getMsg_id()>0){
						msgID=tmpMessage.getMsg_id();
					}
					String live_m=	jsonObject.getString("_msg");
					int msg_code=	jsonObject.getInt("_msg_code");
					if(msg_code==0x0102){
							String alarmRecord="", alarmDevID="",alarmVideo="",alarmSnap="",alarmExternalID="",alarmData="";
							int alarmType=-1,alarmChannel=-1,alarmCategory=-1,alarmCloudFlag=-1;;
							long alarmTime = 0;
							
							JSONObject jsonObjectMsg = new JSONObject(live_m);
							alarmDevID=jsonObjectMsg.getString("dev_id");
							String moduleID=jsonObjectMsg.getString("module_id");
							timestamp=jsonObjectMsg.getLong("timestamp");
							Long tmpTimestamp=timestamp*1000;
							int assist=jsonObjectMsg.getInt("assist");
							int category=jsonObjectMsg.getInt("category");
							String data=jsonObjectMsg.getString("data");
							String alarm_file=jsonObjectMsg.getString("alarm_file");
							int proof=jsonObjectMsg.getInt("proof");
							if(proof==0)
								alarm_file="";
							int alarmreserverd=jsonObjectMsg.getInt("channel");
		
							alarmChannel=alarmreserverd;
							alarmCategory=category;
							alarmTime=timestamp;
							alarmData=data;
							ValtaBexApplication.MyLog("e", "myu", "server list alarmTime " +alarmTime);
							Long tmpLong = Long.valueOf(tmpTimestamp);
							Calendar calendar = Calendar.getInstance();
							int year=calendar.getTime().getYear()+1900;
							int month=calendar.getTime().getMonth()+1;
							int day=calendar.getTime().getDate();
							calendar.setTimeInMillis(tmpLong);
							year=calendar.getTime().getYear()+1900;
							month=calendar.getTime().getMonth()+1;
						    day=calendar.getTime().getDate();
						    day=calendar.getTime().getHours();
						    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
						    String s = df.format(calendar.getTime());
						    ValtaBexApplication.MyLog("e", "myu", "server list alarmTime s" +s);
						    if (alarm_file.length()>0){
						    	alarmCloudFlag=99;
						    	alarmVideo=alarm_file;
						    	alarmSnap=alarm_file;
						    	alarmSnap=alarmSnap.replace(".avi", ".jpg");
						    }
							switch(category){
							case 1:
							case 23:
							case 41:
								alarmType = 1;
								getText(R.string.PIRMotionSensor).toString();
								break;
							case 2:
							case 22:
								if(data.equals("door_opend")){  //在門開時傳送，表示目前門是開著的
									alarmType = 2;
									getText(R.string.DoorSensor1).toString();
								}else if(data.equals("door_closed")){  //在門關時傳送，表示目前門是關著的
									alarmType = 16;
									getText(R.string.DoorSensor2).toString();
								}
							break;                                 
							
							case 3:
							case 27:
							case 42:
								alarmType = 3;
								getText(R.string.SmokeDetector).toString();
							break;                                 
							case 4:
							case 24:
							case 48:
								alarmType = 8;
								getText(R.string.RCSOSKey).toString();
							break;   
							case 29:
							case 47:
								alarmType = 8;
								getText(R.string.PanicButton).toString();
							break;   
							case 8:
								alarmType = 8;
								getText(R.string.PanicButton).toString();
							break;   
							case 9:
								alarmType = 9;
								getText(R.string.SOSMedicalHelp).toString();
							break;   
							case 17:
								alarmType = 8;
								getText(R.string.Keyboard).toString();
								
							break;   
							case 25 :
							case 44:
								alarmType = 25;
								getText(R.string.GasDetector).toString();
							break;                                 
							case 26:
							case 51:
								alarmType = 26;
								getText(R.string.Water_Detector).toString();
							break;
							case 62:
								alarmType = 62;
								getString(R.string.my_sensor_lock).toString();
							break;
							case 40:
							case 32:
								alarmType = 32;
								getText(R.string.DoorSensor1).toString();
							break;     
							case 30:
							case 52:
								alarmType = 30;
								getText(R.string.GlassBrokenSensor).toString();
								break;
							default:
							}
							// module id as upper-case hex, padded to at least 6 digits
							moduleID=Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
							while(moduleID.length()<6)
								moduleID="0"+moduleID;
							 alarmExternalID=moduleID;

							// insert, retrying up to two more times on failure
							int isOK=0;
									try{
										SQLHelper.insertAlarmRecord(db, alarmRecord, alarmDevID,  alarmType, alarmChannel,  alarmCategory,  alarmExternalID, alarmVideo,  alarmSnap, alarmData,  alarmTime,  alarmCloudFlag,account,msgID,sNFlag);
										isOK=1;
							    	}catch(Exception e){
							    	}
									if(isOK==0){
							    		try{
							    			Thread.sleep(100);
										SQLHelper.insertAlarmRecord(db, alarmRecord, alarmDevID,  alarmType, alarmChannel,  alarmCategory,  alarmExternalID, alarmVideo,  alarmSnap, alarmData,  alarmTime,  alarmCloudFlag,account,msgID,sNFlag);
										isOK=1;
							    	}catch(Exception e){
							    	}
									}
									if(isOK==0){
							    		try{
							    				Thread.sleep(100);
										      	SQLHelper.insertAlarmRecord(db, alarmRecord, alarmDevID,  alarmType, alarmChannel,  alarmCategory,  alarmExternalID, alarmVideo,  alarmSnap, alarmData,  alarmTime,  alarmCloudFlag,account,msgID,sNFlag);
							    	}catch(Exception e){
							    	}
									}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
	    	msg.what=9987656;
			msg.arg1 = retValue;
			msg.obj = listTmp;
			myHandler.sendMessage(msg);

		}
		});
		mThread.start();
		
	}
	
	public void OnClickWarningList(View v)
	{
		
		allGetWarning=0;
		offsetWarning = 0;
		preLastWarning = -1;
		Button ButtonB1 = (Button)findViewById(R.id.button1);  
		Button ButtonB2 = (Button)findViewById(R.id.button2); 
		Button ButtonB3 = (Button)findViewById(R.id.button3); 
		Button ButtonB4 = (Button)findViewById(R.id.Button02); 
		
		ListView lv1 = (ListView)findViewById(R.id.listView1); 
		ListView lv2 = (ListView)findViewById(R.id.ListView01); 
		ListView lv3 = (ListView)findViewById(R.id.ListView02); 
		
		ButtonB2.setTextColor(0xFF000000);;   
		ButtonB3.setTextColor(0xFF000000);;   
		ButtonB4.setTextColor(0xFF000000);;  
		
		ButtonB4.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		ButtonB2.getPaint().setFlags(0);
		ButtonB3.getPaint().setFlags(0);
		
		
		ButtonB2.setTextColor(0xFFFFFFFF);;   
		ButtonB3.setTextColor(0xFFFFFFFF);;   
		ButtonB4.setTextColor(0xFFFFFFFF);;  
		
		
		lv2.setVisibility(View.GONE);   
		lv1.setVisibility(View.GONE); 
		lv3.setVisibility(View.VISIBLE); 
		
		
		isProgress = true;
		setUIToWait(true);

		Thread mThread = new Thread(new Runnable() {
			public void run() {
			
			Message msg = new Message();
			requestSeq++;
			msg.arg2=requestSeq;

			ArrayList<SystemMessage> listTmp = new ArrayList<SystemMessage>();
			StringBuffer username = new StringBuffer();
	    	AccountLoginActivity.ReadLastLoginCC(username);
			account = username.toString();
	    	Cursor c;
	    	try{
	        	c = SQLHelper.GetAccountPassword(db,account);
	        	ValtaBexApplication.MyLog("i", "myu", "GetAccountPassword c getColumnCount:"+c.getColumnCount());
	        	boolean ismoved = c.moveToNext(); 
	        	ValtaBexApplication.MyLog("i", "myu", "GetAccountPassword c getPosition :"+c.getPosition()+" ismoved: "+ismoved);
	        	if(ismoved){
	        		
	        			if(c.getString(0)==null || c.getString(0).length()==0){
	        				password="";
	        			}else{
	        				password=c.getString(0);
	        			}
	        		
	        	}
	        	c.close();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	   

			
			ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());

			int filter=2;
			ValtaBexApplication.MyLog("e", "myu", "MY_MESSAGE_GET_NOTIFICATION_LIST_WARNING get "+ offsetWarning + " " + pageSizeWarning+ " " + filter);
			int retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offsetWarning, pageSizeWarning, filter, listTmp);
			
			while((retValue==-113)||(retValue==-114))// log in again and retry the query
			{
				ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
				int	retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password,ValtaBexApplication.getLocaldeviceId(getApplicationContext()), SystemParameterUtil.getCountry(getApplicationContext())).getResult();
					retValue = retValueLogin;
					if (retValue == 0)// login succeeded, query again
					{
						retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offsetWarning, pageSizeWarning, filter, listTmp);
					}
			}

			msg.what=9987346;
			msg.arg1 = retValue;
			msg.obj = listTmp;
			myHandler.sendMessage(msg);

		}
		});
		mThread.start();
		
	}

	public void OnClickNotificationList(View v)
	{
		
		allGet=0;
		offset = 0;
		preLast = -1;
		
		Button ButtonB0 = (Button)findViewById(R.id.button1); 
		ButtonB0.setVisibility(View.GONE);
		Button ButtonB1 = (Button)findViewById(R.id.button2);  
		Button ButtonB2 = (Button)findViewById(R.id.button3); 
		Button ButtonB3 = (Button)findViewById(R.id.Button02); 
		
		ListView lv1 = (ListView)findViewById(R.id.listView1); 
		ListView lv2 = (ListView)findViewById(R.id.ListView01); 
		ListView lv3 = (ListView)findViewById(R.id.ListView02); 
		
		ButtonB1.setTextColor(0xFF000000);;   
		ButtonB2.setTextColor(0xFF000000);;   
		ButtonB3.setTextColor(0xFF000000);;  
		ButtonB2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		ButtonB3.getPaint().setFlags(0);
		ButtonB1.getPaint().setFlags(0);
		
		
		ButtonB1.setTextColor(0xFFFFFFFF);;   
		ButtonB2.setTextColor(0xFFFFFFFF);;   
		ButtonB3.setTextColor(0xFFFFFFFF);;  
		
		
		lv2.setVisibility(View.VISIBLE);   
		lv1.setVisibility(View.GONE); 
		lv3.setVisibility(View.GONE); 
		
		
		isProgress = true;
		setUIToWait(true);

		Thread mThread = new Thread(new Runnable() {
			public void run() {
			
			Message msg = new Message();
			requestSeq++;
			msg.arg2=requestSeq;

			ArrayList<SystemMessage> listTmp = new ArrayList<SystemMessage>();
			StringBuffer username = new StringBuffer();
	    	AccountLoginActivity.ReadLastLoginCC(username);
			account = username.toString();
	    	Cursor c;
	    	try{
	        	c = SQLHelper.GetAccountPassword(db,account);
	        	ValtaBexApplication.MyLog("i", "myu", "GetAccountPassword c getColumnCount:"+c.getColumnCount());
	        	boolean ismoved = c.moveToNext(); 
	        	ValtaBexApplication.MyLog("i", "myu", "GetAccountPassword c getPosition :"+c.getPosition()+" ismoved: "+ismoved);
	        	if(ismoved){
	        		
	        			if(c.getString(0)==null || c.getString(0).length()==0){
	        				password="";
	        			}else{
	        				password=c.getString(0);
	        			}
	        		
	        	}
	        	c.close();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	   

			
			ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());

			int filter=1;
			if(ValtaBexApplication.isFilterAlarm==0)
				filter=0;
			ValtaBexApplication.MyLog("e", "myu", "MY_MESSAGE_GET_NOTIFICATION_LIST get "+ offset + " " + pageSize+ " " + filter);
			int retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offset, pageSize, filter, listTmp);
			
			while((retValue==-113)||(retValue==-114))// log in again and retry the query
			{
				ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
				int	retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password,ValtaBexApplication.getLocaldeviceId(getApplicationContext()), SystemParameterUtil.getCountry(getApplicationContext())).getResult();
					retValue = retValueLogin;
					if (retValue == 0)// login succeeded, query again
					{
						retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offset, pageSize, filter, listTmp);
					}
			}

			msg.what=99876;
			msg.arg1 = retValue;
			msg.obj = listTmp;
			myHandler.sendMessage(msg);

		}
		});
		mThread.start();
		
	}

}
