package my.fun.cam.thinkure;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.example.androidalarmtarget_account.AlarmRecordFileManager;
import com.example.androidalarmtarget_account.NotificationActivity;
import com.ibm.mqtt.MqttSimpleCallback;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

@SuppressLint("HandlerLeak") 
@TargetApi(9)
public class PushMessageService2 extends Service implements MqttSimpleCallback {

	private static Notification notificationLast = null;
	private static boolean isNotificationThread = false;
	private static Object mutexNotification = new Object(); 
	private static Notification notificationLast_sjkd = null;
	dbHelper SQLHelper;
	SQLiteDatabase db;
	
    int isSystemPushConnecting =1;
	int isMosquittoConnecting = 1;

	private static int parseCount(String[] fields, int index)
	{
		if (index < 0 || index >= fields.length)
			return 0;
		try
		{
			return Integer.parseInt(fields[index]);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

private void notifyUser(String alert,String title,String body,int notificationType)
{
	
	NotificationManager nm = (NotificationManager) getSystemService(
	Context.NOTIFICATION_SERVICE);
	
	Notification notification = null ;
	
	if(notificationType == 1)
	{
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
		{
			Builder notificationBuilder ;
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			String NOTIFICATION_CHANNEL_ID = "channel_2";
			String channelName = ValtaBexApplication.mContext.getString(R.string.my_channel_connection_status);
			int importance = NotificationManager.IMPORTANCE_LOW;

			NotificationChannel mChannel =
					new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
			mChannel.setDescription(channelName);
			mChannel.enableLights(false);
			mChannel.setSound(null,null);
			mChannel.enableVibration(false);
			mChannel.setBypassDnd(false);
			notificationManager.createNotificationChannel(mChannel);
			notificationBuilder = new Builder(getApplicationContext(),NOTIFICATION_CHANNEL_ID)
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.drawable.disconnected)
					.setContentTitle(title)
					.setContentText(body);
			notificationBuilder.setOnlyAlertOnce(true);
			notification = notificationBuilder.build();

		}
		else 
		{
			notification = new Notification.Builder(getApplicationContext())
			.setWhen(System.currentTimeMillis())
			.setSmallIcon(R.drawable.disconnected)
			.setContentTitle(title)
			.setContentText(body)
			.build();
		}

		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
	}
	else if(notificationType == 2)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			Builder notificationBuilder ;
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			String NOTIFICATION_CHANNEL_ID = "channel_2";
			String channelName = ValtaBexApplication.mContext.getString(R.string.my_channel_connection_status);
			int importance = NotificationManager.IMPORTANCE_LOW;

			NotificationChannel mChannel =
					new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
			mChannel.setDescription(channelName);
			mChannel.enableLights(false);
			mChannel.setSound(null,null);
			mChannel.enableVibration(false);
			mChannel.setBypassDnd(false);
			notificationManager.createNotificationChannel(mChannel);
			notificationBuilder = new Builder(getApplicationContext(),NOTIFICATION_CHANNEL_ID)
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.drawable.connected)
					.setContentTitle(title)
					.setContentText(body);
			notificationBuilder.setOnlyAlertOnce(true);
			notification = notificationBuilder.build();
	
		}
		else 
		{
			notification = new Notification.Builder(getApplicationContext())
							.setWhen(System.currentTimeMillis())
							.setSmallIcon(R.drawable.connected)
							.setContentTitle(title)
							.setContentText(body)
							.build();
		}

		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
	}
	
	if(notificationType == 0) 
	{
		isMosquittoConnecting = 0;
		ValtaBexApplication.MyLogS("mlog","myu","try nm.cancel 3 a " + isSystemPushConnecting + " " + isMosquittoConnecting );
		if( isSystemPushConnecting==0&&isMosquittoConnecting==0)
			nm.cancel(3);
		
		NotificationDetailActivity.sNFlag = "";
		
		AlarmRecordFileManager recordManager = new AlarmRecordFileManager() ;
		int isSkip = 0;
		
		isSkip =recordManager.NewRecord(SQLHelper,db,body);
		
		ValtaBexApplication.MyLogS("mlog","myu","recordManager.NewRecord isSkip " + isSkip );
		
		int isMD = 0;
		// fields of the alarm message are separated by '&'
		String[] tmpText = body.split("&");

		ValtaBexApplication.MyLogS("mlog","mqtt","body: " + body);		
        
		Long tmpLong = Long.valueOf(0);
		
		if (tmpText.length >= 4 ) if(tmpText[0].equals("CameraAlarm")) 
		{
			try
			{
				tmpLong = Long.parseLong(tmpText[3])*1000;
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
			}
			ValtaBexApplication.MyLogS("e","myu","mqtt alarmTime " + tmpLong);
	

			ValtaBexApplication.MyLogS("e","mqtt","tmpLong: " + tmpLong);		

			Timestamp timestamp = new Timestamp(tmpLong);
			
			Long timestampNow = Calendar.getInstance().getTime().getTime();
			ValtaBexApplication.MyLogS("mlog","mqtt","timestamp alarm and now : " + tmpLong + " " + timestampNow );		
			if( timestampNow > tmpLong + (5*60*1000) )
			{
				isSkip = 1;
				ValtaBexApplication.MyLogS("mlog","mqtt","timestamp alarm skip alarm > 300s");		
	   		}

			int tmpCount = SystemParameterUtil.getBadgeCount( getApplicationContext() );
			tmpCount++;

			boolean addCount = false; 
			
			try
			{
		     	addCount =	ShortcutBadger.applyCount(this, tmpCount);

			}
			catch(Exception e)
			{

			}
	
			SystemParameterUtil.SetBadgeCount( getApplicationContext() , tmpCount );
			ValtaBexApplication.MyLog("mlog","myu","PushMessage Badge a addCount " + addCount );
			
			SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");
		    String str = df.format(timestamp);
		    String strFull;
		    
		    if(tmpText.length >= 7)
		    {
			    int numProof = parseCount(tmpText, 6);
		    
			    if(numProof > 0 && tmpText.length >= 7 + (long)numProof*2)
			    {
			    	for( int i = 0 ; i < numProof ; i++)
			    	{
			    		String proof = tmpText[2] + "/" + tmpText[8+i*2];
			    		ValtaBexApplication.MyLogS("e","myu","proof: " + proof);
						
						try
						{
							SQLHelper.WriteCameraAlarmProof( db , Integer.valueOf(tmpText[2]), tmpText[8+i*2]);
						}
						catch(NumberFormatException e)
						{
							e.printStackTrace();
						}
			    	}
			    
			    }
		    }	
			
			String alarmSource = "" ;
			
			if(tmpText.length >= 5)
			{
				for(int i = 5 ; i < tmpText.length ; i ++)
				{
					String tmpSplit = (String)(tmpText[i]);
					ValtaBexApplication.MyLog("e","myu","tmpSplit" + tmpSplit);
					if(tmpSplit.startsWith("n")) 
					{
						break;
					}
				}

				if(tmpText[4].equals("11"))
				{
					
					isMD = 1;
					
					if(    "AlarmSecur".equals("RalnoRia")
						|| "CloudAlarmCam".equals("RalnoRia")    )
					{
						alarmSource = getText(R.string.MotionDetectionAlarm).toString();
					}
					else
					{
						alarmSource = getString(R.string.my_picture_change);
					}
				
				}
				else
				{
					String sAlarmType = tmpText[4];
					
					if (sAlarmType.equals("0") || sAlarmType.equals("24") || sAlarmType.equals("48"))
					{	//SOS Key							
						alarmSource = getText(R.string.RCSOSKey).toString();					
					} 
					else if(sAlarmType.equals("1") || sAlarmType.equals("23") || sAlarmType.equals("41"))
					{		//PIR Sensor				
						alarmSource = getText(R.string.PIRMotionSensor).toString();		
					} 
					else if(sAlarmType.equals("2") || sAlarmType.equals("22") || sAlarmType.equals("32") || sAlarmType.equals("40"))
					{  //Door Sensor
						alarmSource = getText(R.string.DoorSensor1).toString();				
					} 
					else if(sAlarmType.equals("3") || sAlarmType.equals("27") || sAlarmType.equals("42"))
					{  //Smoke Sensor	
						alarmSource = getText(R.string.SmokeDetector).toString();
					} 
					else if (sAlarmType.equals("4") || sAlarmType.equals("44"))
					{  // Gas Sensor						
						alarmSource = getText(R.string.GasDetector).toString();
					}
					else if (sAlarmType.equals("5"))
					{  //IR Photo Beam detector
						alarmSource = getText(R.string.IRPhotoBeamDetector).toString();
					}
					else if (sAlarmType.equals("6") || sAlarmType.equals("52"))
					{   //Glass Broken Sensor						
						alarmSource = getText(R.string.GlassBrokenSensor).toString();
					} 
					else if (sAlarmType.equals("7") || sAlarmType.equals("50"))
					{  //Water Sensor						
						alarmSource = getText(R.string.WaterSensor).toString();							
					} 
					else if (sAlarmType.equals("29") || sAlarmType.equals("47"))
					{  //Panic Button						
						alarmSource = getText(R.string.PanicButton).toString();							
					}
					else if (sAlarmType.equals("8"))
					{  //Panic Button						
						alarmSource = getText(R.string.PanicButton).toString();							
					}
					else if (sAlarmType.equals("9"))
					{   //SOS Medical Help 						
						alarmSource = getText(R.string.SOSMedicalHelp).toString();	
					}
					else if (sAlarmType.equals("10"))
					{   //Hijack Alarm						
						alarmSource = getText(R.string.HijackAlarm).toString();							
					} 
					else if (sAlarmType.equals("11"))
					{   //Motion Detection Alarm 	
						alarmSource = getText(R.string.MotionDetectionAlarm).toString();							
					}
					else if (sAlarmType.equals("12") || sAlarmType.equals("26") || sAlarmType.equals("51"))
					{   
						//WaterDetector
						alarmSource = getText(R.string.Water_Detector).toString();							
					}						
					else if (sAlarmType.equals("13"))
					{   
						//Vibration Detector
						alarmSource = getText(R.string.Vibration_Detector).toString();							
					}						
					else if (sAlarmType.equals("14"))
					{   
						//CID Detector
						alarmSource = getText(R.string.CID_Detector).toString();							
					}						
					else if (sAlarmType.equals("15") || sAlarmType.equals("53"))
					{  
						//TEMP Detector
						alarmSource = getText(R.string.TEMP_Detector).toString();							
					}						
					else if (sAlarmType.equals("16"))
					{  
						//DoorSensor2
						alarmSource = getText(R.string.DoorSensor2).toString();							
					}	
					else if (sAlarmType.equals("25") || sAlarmType.equals("44"))
					{  
						alarmSource = getText(R.string.GasDetector).toString();							
					}													
					else if (sAlarmType.equals("30") || sAlarmType.equals("52"))
					{  
						alarmSource = getText(R.string.GlassBrokenSensor).toString();							
					}
					else if (sAlarmType.equals("62"))
					{  
						alarmSource = getString(R.string.my_sensor_lock).toString();							
					}																					
					int tmpNumProof = parseCount(tmpText, 6);
					
					ValtaBexApplication.MyLogS("e","myu","Num of Proof:" + tmpNumProof);
					String sAlarmZone = new String("") ;
					
					if(tmpNumProof >= 0 && tmpText.length > (7+(long)tmpNumProof*2))
					{
						String zone = tmpText[7+tmpNumProof*2];
						if(zone.startsWith("z"))
						{
							ValtaBexApplication.MyLogS("e","myu","zone exista: " + zone);
			
							sAlarmZone = new String(zone.substring(1));
						}
						for( int j = 7+tmpNumProof*2 ; j < tmpText.length ; j++)
						{
							String tmpSplit = (String)(tmpText[j]);
							ValtaBexApplication.MyLog("e","myu","tmpSplit" + tmpSplit);
							if(tmpSplit.startsWith("n")) 
							{
								break;
							}
						}						
					}
					

		        		        
					if (sAlarmZone.length()>0)
					{
						String alarmSourceNew = alarmSource + " (" + sAlarmZone + ")";

						Cursor cursor = null;
						try
						{
							cursor = SQLHelper.GetChannelName( db ,tmpText[2],Integer.parseInt(sAlarmZone));
						}
						catch(NumberFormatException e)
						{
							e.printStackTrace();
						}
			    		
			    		if(cursor!=null)
			    		{
			    			if(cursor.getCount() > 0)
			    			{	
			    				cursor.moveToFirst();
		
			    				String channelName = cursor.getString(0);
			    				
			    				if( channelName != null )
			    				{
			    					alarmSourceNew = alarmSource + " (" + channelName + ")";
			    				}
			    			}
	 		    			cursor.close();
			    		}
			    		alarmSource = alarmSourceNew ;
					}
				}
			
			
			}
			
			String Language = getLocalLanguage();
			
			if(Language.contains("zh_CN"))
			{
				SimpleDateFormat df2 = new SimpleDateFormat("HH时mm分ss秒");
	    		df2.format(timestamp);
		    	strFull = "" + alarmSource;
	    		
	    		
			}
			else
			{
				strFull = alarmSource;
			}

			if(isSkip != 1)
	    	synchronized (mutexNotification) 
	    	{
		    	if(notificationLast != null)
		    	{
		    		ValtaBexApplication.MyLogS("e","myu","notificationLast last exist");
		    		
		    		notificationLast = null;
		    		
		    	}
	
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					Builder notificationBuilder;
					NotificationManager notificationManager = (NotificationManager) ValtaBexApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);

					String NOTIFICATION_CHANNEL_ID = "channel_2";
					String channelName = ValtaBexApplication.mContext.getString(R.string.my_channel_connection_status);
					int importance = NotificationManager.IMPORTANCE_LOW;

					NotificationChannel mChannel =
							new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
					mChannel.setDescription(channelName);
					mChannel.enableLights(false);
					mChannel.setSound(null, null);
					mChannel.enableVibration(false);
					mChannel.setBypassDnd(false);
					notificationManager.createNotificationChannel(mChannel);
					notificationBuilder = new Builder(ValtaBexApplication.mContext, NOTIFICATION_CHANNEL_ID)
									.setWhen(System.currentTimeMillis())
									.setContentText(alert)
									.setSmallIcon(R.drawable.icon72);
					notificationBuilder.setOnlyAlertOnce(true);
					notificationLast = notificationBuilder.build();
				}
				else
				{
					notificationLast = new Notification(R.drawable.icon72,alert,System.currentTimeMillis());
				}
		        notificationLast.defaults |= Notification.DEFAULT_LIGHTS;
		        notificationLast.defaults ^= Notification.DEFAULT_SOUND;
		        notificationLast.defaults |= Notification.DEFAULT_VIBRATE;
		    	notificationLast.flags |= Notification.FLAG_AUTO_CANCEL;
		    	notificationLast.ledARGB = 0xffff00ff;
		    	
		        String MyAlarmFile = "android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.alarmsound;
		    	
		        
		        if(SystemParameterUtil.getAlarmSound(getApplicationContext())==0)
		        {
		        	MyAlarmFile = "android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.alarmsound60;
		
		        	notificationLast.sound = Uri.parse(MyAlarmFile);
					notificationLast.priority = (Notification.PRIORITY_MAX); 
					
						grantUriPermission("com.android.systemui", notificationLast_sjkd.sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);            
						ValtaBexApplication.MyLogS("mlog","myu","grantUriPermission 4");
		        }
		        else if(SystemParameterUtil.getAlarmSound(getApplicationContext())==1)
		        {
					MyAlarmFile = "android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.alarmbeep;
		        	
					notificationLast.sound = Uri.parse(MyAlarmFile);
					notificationLast.priority = (Notification.PRIORITY_MAX); 
				
					grantUriPermission("com.android.systemui", notificationLast_sjkd.sound, Intent.FLAG_GRANT_READ_URI_PERMISSION);            
					ValtaBexApplication.MyLogS("mlog","myu","grantUriPermission 5");
		        }
		        else if(SystemParameterUtil.getAlarmSound(getApplicationContext())==2)
		        {
					
		        	notificationLast.defaults |= Notification.DEFAULT_SOUND;
		        	notificationLast.priority = (Notification.PRIORITY_MAX);
			
			        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			        ValtaBexApplication.mContext.getApplicationContext().grantUriPermission("com.android.systemui", uri , Intent.FLAG_GRANT_READ_URI_PERMISSION);            
			        ValtaBexApplication.MyLogS("mlog","myu","grantUriPermission 5a " + uri.toString());
					
		        	
		        }

				ValtaBexApplication.MyLogS("e","mqtt","tmpLong: " + tmpLong);		
				Timestamp timestamp1 = new Timestamp(tmpLong);
	
				Calendar calendar = Calendar.getInstance();
				@SuppressWarnings("deprecation")
				int yearNow = calendar.getTime().getYear();

				@SuppressWarnings("deprecation")
				int monthNow = calendar.getTime().getMonth();

				@SuppressWarnings("deprecation")
				int dateNow = calendar.getTime().getDate();
				
				calendar.setTimeInMillis(tmpLong);
				@SuppressWarnings("deprecation")
				int yearTmp = calendar.getTime().getYear();

				@SuppressWarnings("deprecation")
				int monthTmp = calendar.getTime().getMonth();

				@SuppressWarnings("deprecation")
				int dateTmp = calendar.getTime().getDate();

				calendar.getTime().getHours();
					
		
				ValtaBexApplication.MyLogS("e","mqtt","timestamp: " + timestamp1);		
				SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String Language1 = getLocalLanguage();
				if(Language1.contains("zh_CN"))
				{
					if(yearNow == yearTmp)
					{
						if(monthNow == monthTmp && dateNow == dateTmp)
						{
							df1 = new SimpleDateFormat("HH:mm");
						}
						else
						{
							df1 = new SimpleDateFormat("MM月dd日");
						}
						
					}
					else
					{
						df1 = new SimpleDateFormat("yyyy年MM月dd日");
					}
					
				}
			    String str1 = df1.format(timestamp1);
	
			    String strCameraName = "";
		        
	    		try
	    		{
	    			Cursor cursor = SQLHelper.GetAccountCameraName( db ,tmpText[2]);
	    		
	    			if(cursor!=null)
	    			{
	    				if(cursor.getCount() > 0)
	    				{
	    					cursor.moveToFirst();

		    				String tmpItemText = cursor.getString(0);
		    				
		    				if( tmpItemText != null )
		    				{
		    					strCameraName = tmpItemText;
		    				}
	    				}
	    				cursor.close();
	    			}
		        }
			     catch(Exception e)
		         {
			    	 e.printStackTrace();
			    	 ValtaBexApplication.MyLogS("mlog","myu","exception10",e);
		         }	
		        
		        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.account_system_notification);
		        if(isMD == 1)
		        {
			        contentView.setImageViewResource(R.id.imageView1, R.drawable.account_notification_left_2);
		        }
		        else	
		        {
			        contentView.setImageViewResource(R.id.imageView1, R.drawable.account_notifcation_left_1);
		        }
		        contentView.setTextViewText(R.id.textView1, tmpText[2]);
		        contentView.setTextViewText(R.id.textView2, strCameraName);
		        contentView.setTextViewText(R.id.textView3, strFull);
		        contentView.setTextViewText(R.id.textView4, str1);
			    
		        notificationLast.contentView = contentView;
	
		        {
		        	{
		        		contentView.setTextColor(R.id.textView1, 0xff888888);
		        		contentView.setTextColor(R.id.textView2, 0xff888888);
		        		contentView.setTextColor(R.id.textView3, 0xff888888);
		        		contentView.setTextColor(R.id.textView4, 0xff888888);
		           
		        		SetBigView(notificationLast,contentView);
					}
		         }
		        
		        Intent intentFull = new Intent(this, NotificationActivity.class);
		        
		        intentFull.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				intentFull.putExtra("msg1" , tmpText[2] );
				intentFull.putExtra("msg2" , strCameraName );
				intentFull.putExtra("msg3" , strFull );
				intentFull.putExtra("msg4" , str1 );
				intentFull.putExtra("body" , body );
				
				ValtaBexApplication.MyLog("mlog","myu","PushMessageService2 a setAction " + body );
				intentFull.setAction(body);
				
				PendingIntent pendingIntentFull = PendingIntent.getActivity(this, 0, intentFull, PendingIntent.FLAG_UPDATE_CURRENT);
		        
		        notificationLast.fullScreenIntent = pendingIntentFull;

				ValtaBexApplication.MyLog("mlog","myu","notificationLast.fullScreenIntent " + notificationLast.fullScreenIntent);
				
				Intent notificationIntent = new Intent(this, NotificationActivity.class);

				notificationIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
				ValtaBexApplication.MyLog("mlog","myu","PushMessageService2 a setAction " + body );
		   
				notificationIntent .setAction(body);

				ValtaBexApplication.MyLogS("e","mqtt","x notificationIntent:" + notificationIntent + " " + this);

				PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
				
				ValtaBexApplication.MyLog("mlog","myu","x contentIntent:" + contentIntent );
		        notificationLast.contentIntent = contentIntent;
		        
				notificationLast.priority = (Notification.PRIORITY_MAX); 
			
		        {
			        Random rand = new Random();
			        rand.nextInt(999999);
				    
				    if(isNotificationThread == false)
				    {
						isNotificationThread = true;
				    	Thread thread = new Thread( notifyDelay );
				    	thread.start();
				    }
		        }
	    	}
		}
	}
	else
	{	
		Intent notificationIntent = new Intent(this, NotificationActivity.class);

		notificationIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ValtaBexApplication.MyLogS("e","mqtt","notificationIntent:" + notificationIntent + " " + this);
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		ValtaBexApplication.MyLogS("e","mqtt","contentIntent:" + contentIntent);
		
		notification.contentIntent = contentIntent;
		
		if ("AlarmSecur".equals("RalnoRia") == false) if (notificationType == 2)
		{
			ValtaBexApplication.MyLogS("e","myu","Cancel MQTT_NOTIFICATION_UPDATE");
			nm.cancel(2);
		}
	}
}
    
}
