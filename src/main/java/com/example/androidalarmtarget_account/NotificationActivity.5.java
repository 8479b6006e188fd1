package com.example.androidalarmtarget_account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.ralnoria.usersysclient.SystemMessage;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import my.fun.cam.thinkure.AccountCameraListActivity;
import my.fun.cam.thinkure.NotificationDetailActivity;
import my.fun.cam.thinkure.R;
import my.fun.cam.thinkure.SystemParameterUtil;
import my.fun.cam.thinkure.ValtaBexApplication;
import my.fun.cam.thinkure.dbHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends Activity implements AbsListView.OnScrollListener {
	SQLiteDatabase db = null;
	dbHelper SQLHelper;
	ArrayList<AccountCameraListActivity.AccountCameraInfo> cameraList;
	private ArrayList<SystemMessage> recordWarnings = new ArrayList<SystemMessage>();

	/**
	 * Deletes files depth first and then the directory itself, since a directory must be empty
	 * before delete can succeed. A path that is not a directory is deleted directly.
	 */
	void DeleteRecursive(File dir)
	{
		Log.d("DeleteRecursive", "DELETEPREVIOUS TOP" + dir.getPath());

	    if (dir.isDirectory())
	    {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++)
	        {
	        	File temp = new File(dir, children[i]);
	            if(temp.isDirectory())
	            {
	                Log.d("DeleteRecursive", "Recursive Call" + temp.getPath());
	                DeleteRecursive(temp);
	            }
	            else
	            {
	                Log.d("DeleteRecursive", "Delete File" + temp.getPath());
	                // Only a failed file delete is logged. Subdirectories report nothing on
	                // failure.
	                boolean b = temp.delete();
	                if(b == false)
	                {
	                    Log.d("DeleteRecursive", "DELETE FAIL");
	                }
	            }
	        }

	    }
	    // The result of deleting the directory is not checked. A leftover file inside makes this
	    // fail silently.
	    dir.delete();
	}
	
	/**
	 * Asks for confirmation before removing locally stored alarm files. The dialog is full screen
	 * and translucent.
	 */
	public void OnClickDeletePhoneAlarmFiles(View v) {
		final Dialog dialogView = new Dialog(NotificationActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_yes_no);
		// Back and outside touches do not close the dialog. Only the two buttons dismiss it.
		dialogView.setCancelable(false);

		TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
		Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
		Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
		buttonConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Everything under the app's CloudAlarm folder on the SD card path is removed,
				// including the folder itself.
				String targetTh = ValtaBexApplication
						.getSDcardPath()+ "/thinkure_/CloudAlarm/";
				File dir = new File(targetTh);			
				DeleteRecursive(dir);
				
				// The dialog closes only after the delete finishes, and the delete runs on the UI
				// thread.
				dialogView.dismiss();
			}
		});
		textView.setText(R.string.my_delete_local_files);

		dialogView.show();
	}

	/***********************************************************************
	 * Layout 解析 class 警告
	 ***********************************************************************/
	class NotificatoinItemAdapterWarning extends ArrayAdapter<SystemMessage> {
		public NotificatoinItemAdapterWarning(Context context,
				int textViewResourceId, List<SystemMessage> objects) {
			super(context, textViewResourceId, objects);
		}

		/**
		 * Builds one row per message. Each message's content is JSON with an integer "_msg_code"
		 * and a nested JSON string "_msg" whose fields depend on the code. A JSONException
		 * anywhere leaves the text and time set so far, so a bad row still shows, with empty text
		 * and an epoch time.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ValtaBexApplication.MyLog("e", "myu", "getView " + position);
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Inflates a row only when there is no recycled view to reuse.
			if (convertView == null)
				convertView = inflater.inflate(
						R.layout.activity_notification_item, null);
			String alarmDetail_cameraID = "";
			String alarmDetail_cameraGroup = "";
			String alarmDetail_type = "";
			String alarmDetail_time = "";
			boolean isAlarmDetail = false;

			// Rows are read from the activity's recordWarnings list by position, not through
			// getItem. The list passed to the constructor is expected to hold the same items.
			SystemMessage tmpMessage = recordWarnings.get(position);
			TextView viewTime = (TextView) convertView.findViewById(R.id.textView2);
			TextView viewCamera = (TextView) convertView.findViewById(R.id.textView1);
			TextView viewName = (TextView) convertView.findViewById(R.id.textView4);
			TextView viewType = (TextView) convertView.findViewById(R.id.textView5);
			ImageView imageAlarmWireless = (ImageView) convertView.findViewById(R.id.imageView1);
			ImageView imageAlarmMotion = (ImageView) convertView.findViewById(R.id.imageView2);
			// The default message icon is set first and overwritten by branches that use another
			// icon, since a recycled row may still show a previous icon.
			imageAlarmWireless.setImageResource(R.drawable.account_icon_message);
			imageAlarmMotion.setImageResource(R.drawable.account_icon_message);

			String myMessage = "";
			String myMessageTop="";
			String myMessageBottom = "";
			// Language selection below only checks whether this string contains "zh_CN". Anything
			// else falls through to English text.
			String Language = getLocalLanguage();
			// Stays 0 when parsing fails or the code matches no branch, so the time column then
			// shows the epoch instant in local time.
			Long tmpLong = (long) 0;
			
			try {
				JSONObject j = null;
				ValtaBexApplication.MyLog("e", "myu", "tmpMessage" + tmpMessage.getMsg_content());
				j = new JSONObject(tmpMessage.getMsg_content());
				
				String live_m = j.getString("_msg");
				if (j.getInt("_msg_code") == 1) {	//live view notification 
					ValtaBexApplication.MyLog("e", "myu", "_msg_code 1");
					JSONObject jLive = new JSONObject(live_m);
					String devID = jLive.getString("dev_id");
					String devName = jLive.getString("dev_name");
					String userID = jLive.getString("user_id");
					String userName = jLive.getString("user_name");
					Long timestamp = jLive.getLong("timestamp");
					// The payload timestamp is in seconds and Timestamp/Calendar need
					// milliseconds, e.g. 1700000000 becomes 1700000000000.
					tmpLong = timestamp*1000;	//timestamp
					ValtaBexApplication.MyLog("e", "myu", "devID"+devID);
					ValtaBexApplication.MyLog("e", "myu", "devName"+devName);
					ValtaBexApplication.MyLog("e", "myu", "userID"+userID);
					ValtaBexApplication.MyLog("e", "myu", "userName"+userName);
					
					ValtaBexApplication.MyLog("e", "myu", "timestamp"+timestamp);
					
					// The top line is the raw device id. The middle line is the resolved device
					// name.
					myMessageTop = devID;
					
					boolean isSet = false;
					// A name from the in-memory camera list wins. The database is queried only
					// when the device id is not in that list, and the name sent in the payload is
					// kept if neither has one.
					for(int z=0; z<cameraList.size(); z++) {
						if(cameraList.get(z).id.equals(devID)) {
							devName = cameraList.get(z).name;
							isSet=true;
							break;
						}
					}
					if(isSet == false) {
						try {	
							// Any failure in the lookup is logged and swallowed so the row still
							// renders with the payload's device name.
							Cursor c = SQLHelper.GetAccountCameraName(db, devID);
							if(c!=null)
							{
								if (c.getCount() > 0)
								{
									c.moveToFirst();
									// Uses column 0 of the first row only. A null value keeps the
									// existing name.
									String tmpName = c.getString(0);
									if(tmpName != null)
										devName = tmpName;
								}
								c.close();
							}
						}
						catch (Exception e){
							e.printStackTrace();
						}
					}
					myMessage = devName;
					
					if (Language.contains("zh_CN")) {
						myMessageBottom = "好友 "+userName + " 正在观看现场视频";
					} else {
						myMessageBottom = userName+" is watching live view";
					}
										
					
				} else if (j.getInt("_msg_code") == 2)	 {	//device connection lose
					JSONObject jLive = new JSONObject(live_m);
					String devID = jLive.getString("dev_id");
					String devName = jLive.getString("dev_name");
					Long timestamp = jLive.getLong("timestamp");
					tmpLong = timestamp*1000;	//timestamp
					myMessageTop = devID;
					
					boolean isSet = false;
					for(int z=0; z<cameraList.size(); z++) {
						if(cameraList.get(z).id.equals(devID)) {
							devName = cameraList.get(z).name;
							isSet=true;
							break;
						}
					}
					if(isSet == false) {
						
						try {	
							Cursor c = SQLHelper.GetAccountCameraName(db, devID);
							if(c!=null)
							{
								if (c.getCount() > 0)
								{
									c.moveToFirst();
									String tmpName = c.getString(0);
									if(tmpName != null)
										devName = tmpName;
								}
								c.close();
							}
						}
						catch (Exception e){
							e.printStackTrace();
						}
					}
					myMessage = devName;
					
					if (Language.contains("zh_CN")) {
						myMessageBottom = "设备视频连接失效，请检查网络";
					} else {
						myMessageBottom = "Device is not connected to network";
					}
					imageAlarmWireless.setImageResource(R.drawable.account_notification_left_2);
					imageAlarmMotion.setImageResource(R.drawable.account_notification_left_2);
										
				} else if (j.getInt("_msg_code") == 6)	 {	//device long time offline
					Log.e("myu", "msg6");
					JSONObject jLive = new JSONObject(live_m);
					String devID = jLive.getString("device_id");
					String devName = jLive.getString("dev_name");
					Long timestamp = jLive.getLong("offline_ts");
					tmpLong = timestamp*1000;	//timestamp
					myMessageTop = devID;
					
					boolean isSet = false;
					for(int z=0; z<cameraList.size(); z++) {
						if(cameraList.get(z).id.equals(devID)) {
							devName = cameraList.get(z).name;
							isSet=true;
							break;
						}
					}
					if(isSet == false) {
						try {	
							Cursor c = SQLHelper.GetAccountCameraName(db, devID);
							if(c!=null)
							{
								if (c.getCount() > 0)
								{
									c.moveToFirst();
									String tmpName = c.getString(0);
									if(tmpName != null)
										devName = tmpName;
								}
								c.close();
							}
						}
						catch (Exception e){
							e.printStackTrace();
						}
					}
					myMessage = devName;

					if (Language.contains("zh_CN")) {
						myMessageBottom = "设备长时间离线，请检查网络";
					} else {
						myMessageBottom = "Device is not connected to network";
					}
					imageAlarmWireless.setImageResource(R.drawable.account_notification_left_2);
					imageAlarmMotion.setImageResource(R.drawable.account_notification_left_2);
									
					
				} else if (j.getInt("_msg_code") == 7)	 {   //SP Live View
					JSONObject jLive = new JSONObject(live_m);
					String devID = jLive.getString("dev_id");
					String devName = jLive.getString("dev_name");
					String userID = jLive.getString("user_id");
					String sp_name = jLive.getString("sp_name");
					Long timestamp = jLive.getLong("timestamp");
					tmpLong = timestamp*1000;	//timestamp
					ValtaBexApplication.MyLog("e", "myu", "devID"+devID);
					ValtaBexApplication.MyLog("e", "myu", "devName"+devName);
					ValtaBexApplication.MyLog("e", "myu", "userID"+userID);
					ValtaBexApplication.MyLog("e", "myu", "sp_name"+sp_name);
					
					ValtaBexApplication.MyLog("e", "myu", "timestamp"+timestamp);
					
					myMessageTop = devID;
					
					boolean isSet = false;
					for(int z=0; z<cameraList.size(); z++) {
						if(cameraList.get(z).id.equals(devID)) {
							devName = cameraList.get(z).name;
							isSet=true;
							break;
						}
					}
					if(isSet == false) {
						try {	
							Cursor c = SQLHelper.GetAccountCameraName(db, devID);
							if(c!=null)
							{
								if (c.getCount() > 0)
								{
									c.moveToFirst();
									String tmpName = c.getString(0);
									if(tmpName != null)
										devName = tmpName;
								}
								c.close();
							}
						}
						catch (Exception e){
							e.printStackTrace();
						}
					}
					myMessage = devName;

					if (Language.contains("zh_CN")) {
						myMessageBottom = "接警中心 "+sp_name + " 正在访问设备";
					} else {
						myMessageBottom = "Alarm Center"+sp_name+" is watching live view";
					}
										
					
				} else if (j.getInt("_msg_code") == 3)	 {   //own account multiple login
					JSONObject jLive = new JSONObject(live_m);
					String userID = jLive.getString("user_id");
					String userName = jLive.getString("user_name");
					String devOS = jLive.getString("dev_os");
					String ip = jLive.getString("ip");
					Long timestamp = jLive.getLong("timestamp");
					tmpLong = timestamp*1000;	//timestamp
					
					myMessageTop = userID;
					myMessage =userName;
					
					if (Language.contains("zh_CN")) {
						if(devOS.equals("android")) {
							myMessageBottom = "使用安卓手机异常登录，如非本人操作，请尽快修改账户密码";
						} else if(devOS.equals("ios")||devOS.equals("iphone")) {
							myMessageBottom = "使用苹果手机异常登录，如非本人操作，请尽快修改账户密码";
						} else {
							myMessageBottom = "使用其他手机异常登录，如非本人操作，请尽快修改账户密码";
						}
						
					} else {
						// Outside zh_CN the device OS is not shown in the text.
						myMessageBottom = "login using different phone";
					}
					
					imageAlarmWireless.setImageResource(R.drawable.account_notification_left_2);
					imageAlarmMotion.setImageResource(R.drawable.account_notification_left_2);
					
				} else if (j.getInt("_msg_code") == 4)	 {   //device bind
					JSONObject jLive = new JSONObject(live_m);
					String userID = jLive.getString("user_id");
					String userName = jLive.getString("user_name");
					String devOS = jLive.getString("dev_os");
					Long timestamp = jLive.getLong("timestamp");
					tmpLong = timestamp*1000;	//timestamp
					myMessageTop = userID;
					myMessage = userName;
					if (Language.contains("zh_CN")) {
						if(devOS.equals("android")) {
							myMessageBottom = "账户绑定到新的安卓设备，作为常用安全终端";
						} else if(devOS.equals("ios")||devOS.equals("iphone")) {
							myMessageBottom = "账户绑定到新的苹果设备，作为常用安全终端";
						} else {
							myMessageBottom = "账户绑定到新的其他设备，作为常用安全终端";
						}
						
					} else {
						myMessageBottom = "Account bind to new deivce";
					}
				} else if (j.getInt("_msg_code") == 5)	 {    //friend share camera
					JSONObject jLive = new JSONObject(live_m);
					String userIDFrom = jLive.getString("user_id_from");
					String userNameFrom = jLive.getString("user_name_from");
					String userIDTo = jLive.getString("user_id_to");
					String devID = jLive.getString("dev_id");
					String devName = jLive.getString("dev_name");
					Long timestamp = jLive.getLong("timestamp");
					tmpLong = timestamp*1000;	//timestamp

					boolean isSet = false;
					for(int z=0; z<cameraList.size(); z++) {
						if(cameraList.get(z).id.equals(devID)) {
							devName = cameraList.get(z).name;
							isSet=true;
							break;
						}
					}
					if(isSet == false) {
						try {	
							Cursor c = SQLHelper.GetAccountCameraName(db, devID);
							if(c!=null)
							{
								if (c.getCount() > 0)
								{
									c.moveToFirst();
									String tmpName = c.getString(0);
									if(tmpName != null)
										devName = tmpName;
								}
								c.close();
							}
						}
						catch (Exception e){
							e.printStackTrace();
						}
					}

					// For shares the top and middle lines show the sender, and the resolved camera
					// name goes into the bottom text.
					myMessageTop =userIDFrom;
					myMessage =userNameFrom;
					
					if (Language.contains("zh_CN")) {
						myMessageBottom = "分享现场"+devName+" 给您，欢迎访问现场";
					} else {
						myMessageBottom = "share "+devName+"to you";
					}
					
				} else if (j.getInt("_msg_code") == 0x101)	{   		
					// Only this code makes the row clickable, opening the alarm detail screen.
					isAlarmDetail=true;
					JSONObject jLive = new JSONObject(live_m);
					String devID = jLive.getString("dev_id");
					Long timestamp = jLive.getLong("timestamp");
					tmpLong = timestamp*1000;	//timestamp
					alarmDetail_cameraID = devID;
					// The detail screen gets the alarm time in seconds, as a decimal string, not
					// the millisecond value used for display.
					alarmDetail_time =""+timestamp;
					alarmDetail_type = "11";
					
					myMessageTop = devID;
					if (Language.contains("zh_CN")) {
						// Both locales use the same resource string here and in the bottom lines
						// below, so the localized resource does the translation.
						myMessageBottom = ""+getText(R.string.MotionDetectionAlarm).toString();
					} else {
						myMessageBottom =""+ getText(R.string.MotionDetectionAlarm).toString();
					}
					imageAlarmWireless.setImageResource(R.drawable.account_notifcation_left_1);
					imageAlarmMotion.setImageResource(R.drawable.account_notifcation_left_1);
					
				}
				else if (j.getInt("_msg_code") == 0x102 || j.getInt("_msg_code") == 0x104)	{   		
					JSONObject jLive = new JSONObject(live_m);
					String devID = jLive.getString("dev_id");
					String moduleID = jLive.getString("module_id");
					Long timestamp = jLive.getLong("timestamp");
					tmpLong = timestamp*1000;	//timestamp
					int assist = jLive.getInt("assist"); 
					int category=jLive.getInt("category");
					
					String data = jLive.getString("data");
					
					String moduleType = "";
					// A category with no matching branch, or a door category whose data is neither
					// open nor closed, leaves moduleType empty.
					if(category==1||category==23||category==0x29) {	//motion
						moduleType = getText(R.string.PIRMotionSensor).toString();
					} else if(category==2||category==22) {	//door
						if(data.equals("door_opend")) {
							moduleType = getText(R.string.DoorSensor1).toString();
						} else if(data.equals("door_closed")) {
							moduleType = getText(R.string.DoorSensor2).toString();
						}
					} else if(category==32||category==0x28) {
						moduleType = getText(R.string.DoorSensor1).toString();
					} else if(category==8) {
						moduleType = getText(R.string.PanicButton).toString();
					}
					else if(category==3||category==27||category==0x2a) {
						moduleType = getText(R.string.SmokeDetector).toString();
					}
					else if(category==48||category==4||category==24) {
						moduleType = getText(R.string.RCSOSKey).toString();
					}
					else if(category==17) {
						moduleType = getText(R.string.Keyboard).toString();
					}
					else if(category==9) {
						moduleType = getText(R.string.SOSMedicalHelp).toString();
					}					
					else if(category==26||category==51) {
						moduleType = getText(R.string.Water_Detector).toString();
					}
					else if(category==30||category==53) {
						moduleType = getText(R.string.GlassBrokenSensor).toString();
					}
					else if(category==25||category==44) {
						moduleType = getText(R.string.GasDetector).toString();
					}
					else if(category==62) {
						moduleType = getString(R.string.my_sensor_lock).toString();
					}
					
					else if(category==29||category==47) {
						moduleType = getText(R.string.PanicButton).toString();
					}

					myMessageTop = devID;
					
					// module_id arrives as a decimal string and is shown as upper-case hex padded
					// to six digits, e.g. "4660" becomes "1234" and then "001234". module_id must
					// parse as a number here.
					String moduleIDNew = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
					while(moduleIDNew.length() < 6) {
						moduleIDNew = "0"+moduleIDNew;
					}
					myMessage = moduleIDNew;
					
					String cameraNameTmp = "";	
					// This lookup is not wrapped in its own try block, unlike the camera-name
					// lookups elsewhere.
					Cursor cursor = SQLHelper.GetAccountCameraName(db, devID);
					if(cursor!=null)
					{
						if (cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							String tmpName = cursor.getString(0);
							if(tmpName != null)
								cameraNameTmp = tmpName;
						}
						cursor.close();
					}
					// This later assignment is the one shown. The middle line ends as the camera
					// name from the database, or empty when it has none.
					myMessage = cameraNameTmp;
	
					if (Language.contains("zh_CN")) {
						myMessageBottom = ""+moduleType;
					} else {
						myMessageBottom = ""+moduleType;
					}
					
					

					// For assist alarms the bottom line becomes the module type, then the channel
					// name in parentheses, then the assist suffix. The channel name is empty if
					// none is stored.
					if(assist == 1)	{
						String channelNameTmp = "";
						// GetChannelName2 takes the module id as an int, so the decimal module_id
						// is parsed again here rather than reusing the hex form.
						Cursor c = SQLHelper.GetChannelName2(db, devID, Integer.parseInt(moduleID));
						if(c!=null)
						{
							if (c.getCount() > 0)
							{
								c.moveToFirst();
								String name = c.getString(0);
								if(name != null)
									channelNameTmp = name;
							}
							c.close();
						}
						myMessageBottom = ""+moduleType+"("+channelNameTmp+")"+getString(R.string.my_assist_alarm);
					}	
					
					imageAlarmWireless.setImageResource(R.drawable.account_notifcation_left_1);
					imageAlarmMotion.setImageResource(R.drawable.account_notifcation_left_1);
					
				}  else if (j.getInt("_msg_code") == 0x103)	{   		//sensor low voltage
					JSONObject jLive = new JSONObject(live_m);
					String devID = jLive.getString("dev_id");
					String moduleID = jLive.getString("module_id");
					Long timestamp = jLive.getLong("timestamp");
					tmpLong = timestamp*1000;	//timestamp
					int excode = jLive.getInt("ex_code");
					
					String exCode = "";
					String sensorName = "";
					// Only these codes build sensorName before the message text, because their
					// exCode strings embed the sensor name between two resource parts. Code 116
					// also embeds it but does not get this lookup.
					if(excode == 118||excode == 111||excode == 112||excode == 113||excode == 114||excode == 115||excode == 117) {
						String moduleIDNew = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
						while(moduleIDNew.length() < 6) {
							moduleIDNew = "0"+moduleIDNew;
						}
						ValtaBexApplication.MyLog("mlog", "myu", "my low voltage "+ devID+" "+moduleID);
						String channelNameTmp = "";
						Cursor c = SQLHelper.GetChannelName2(db, devID, Integer.parseInt(moduleID));
						if(c!=null)
						{
							if (c.getCount() > 0)
							{
								c.moveToFirst();
								String name = c.getString(0);
								if(name != null)
									channelNameTmp = name;
							}
							c.close();
						}
						sensorName = channelNameTmp;
						
						// When the database has no channel name for the module, the padded hex id
						// is used so the message never embeds an empty name.
						if(sensorName.length()==0) {
							sensorName = moduleIDNew;
						}
						ValtaBexApplication.MyLog("mlog", "myu", "smartLockIDName: "+ sensorName);
					}
					
					// When getSensorName returns without throwing, its value replaces the channel
					// name or hex id found above, even for codes not in the list on the earlier
					// check. Only an exception keeps the earlier name.
					try {
						String sensorName1 = SystemParameterUtil.getSensorName(ValtaBexApplication.mContext, devID, Long.parseLong(moduleID));
						sensorName = sensorName1;
					} catch(Exception e) {
						// keep the name found above
					}
					
					// An excode matching none of these leaves exCode empty, and the bottom line is
					// then blank.
					if(excode==4097) {	//low voltage
						exCode = getText(R.string.my_low_voltage).toString();
					} else if(excode==105) {
						exCode = getText(R.string.my_exception_105).toString();
					} else if(excode==102) {
						exCode = getText(R.string.my_exception_102).toString();
					} else if(excode==108) {
						exCode = getText(R.string.my_exception_108).toString();
					} else if(excode==103) {
						exCode = getText(R.string.my_exception_103).toString();
					} else if(excode==107) {
						exCode = getText(R.string.my_exception_107).toString();
					} else if(excode==206) {
						exCode = getText(R.string.my_exception_206).toString();
					} else if(excode==118) {
						exCode = getText(R.string.my_exception_118_1).toString()+sensorName+getText(R.string.my_exception_118_2).toString();
					} else if(excode==111) {
						exCode = getText(R.string.my_exception_111_1).toString()+sensorName+getText(R.string.my_exception_111_2).toString();
					} else if(excode==112) {
						exCode = getText(R.string.my_exception_112_1).toString()+sensorName+getText(R.string.my_exception_112_2).toString();
					} else if(excode==113) {
						exCode = getText(R.string.my_exception_113_1).toString()+sensorName+getText(R.string.my_exception_113_2).toString();
					} else if(excode==114) {
						exCode = getText(R.string.my_exception_114_1).toString()+sensorName+getText(R.string.my_exception_114_2).toString();
					} else if(excode==115) {
						exCode = getText(R.string.my_exception_115_1).toString()+sensorName+getText(R.string.my_exception_115_2).toString();
					} else if(excode==116) {
						exCode = getText(R.string.my_exception_116_1).toString()+sensorName+getText(R.string.my_exception_116_2).toString();
					} else if(excode==117) {
						exCode = getText(R.string.my_exception_117_1).toString()+sensorName+getText(R.string.my_exception_117_2).toString();
					}
					
					
					
					myMessageTop = devID;
					
					
					String tmpName = "";	
					
					// For these exception codes the middle line shows the camera name. Every other
					// code, including 4097, shows the sensor's channel name, or its padded hex id
					// when no name is stored.
					if(excode==102||excode==108||excode==103||excode==107||excode==206||excode==118||excode == 111||excode == 112||excode == 113||excode == 114||excode == 115||excode == 117) {	//set message to camera name
						boolean isSet = false;
						for(int z=0; z<cameraList.size(); z++) {
							if(cameraList.get(z).id.equals(devID)) {
								tmpName = cameraList.get(z).name;
								isSet=true;
								break;
							}
						}
						if(isSet == false) {
							try {	
								Cursor c = SQLHelper.GetAccountCameraName(db, devID);
								if(c!=null)
								{
									if (c.getCount() > 0)
									{
										c.moveToFirst();
										String cameraName = c.getString(0);
										if(cameraName != null)
											tmpName = cameraName;
									}
									c.close();
								}
							}
							catch (Exception e){
								e.printStackTrace();
							}
						}
						
						myMessage = tmpName;
					} else {	//set message to sensor name
						// The padded hex id is kept as the fallback when no channel name is
						// stored.
						String moduleIDNew = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
						while(moduleIDNew.length() < 6) {
							moduleIDNew = "0"+moduleIDNew;
						}
						
						myMessage = moduleIDNew;
						ValtaBexApplication.MyLog("mlog", "myu", "my low voltage "+ devID+" "+moduleID);
						String channelNameTmp = "";
						Cursor c = SQLHelper.GetChannelName2(db, devID, Integer.parseInt(moduleID));
						if(c!=null)
						{
							if (c.getCount() > 0)
							{
								c.moveToFirst();
								String name = c.getString(0);
								if(name != null)
									channelNameTmp = name;
							}
							c.close();
						}
						myMessage = channelNameTmp;
						
						if(myMessage.length()==0) {
							myMessage = moduleIDNew;
						}
					}
					
					
					
	
					if (Language.contains("zh_CN")) {
						myMessageBottom = exCode;
					} else {
						myMessageBottom = exCode;
					}
					imageAlarmWireless.setImageResource(R.drawable.account_notification_left_2);
					imageAlarmMotion.setImageResource(R.drawable.account_notification_left_2);
					
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			ValtaBexApplication.MyLog("e", "mqtt", "tmpLong: "+tmpLong);
			// The built time string depends on the device's default time zone through Calendar and
			// SimpleDateFormat.
			Timestamp timestamp = new Timestamp(tmpLong);
			Calendar calendar=Calendar.getInstance();
			// Today's year, month and day are read before the calendar is moved to the message
			// time, because setTimeInMillis overwrites the current time.
			int yearNow = calendar.getTime().getYear();
			int monthNow = calendar.getTime().getMonth();
			int dateNow = calendar.getTime().getDate();
			calendar.setTimeInMillis(tmpLong);
			int yearTmp = calendar.getTime().getYear();
			int monthTmp = calendar.getTime().getMonth();
			int dateTmp = calendar.getTime().getDate();
			int hoursTmp = calendar.getTime().getHours();
			ValtaBexApplication.MyLog("e", "mqtt", "timestamp: "+ timestamp);
			
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Only the zh_CN locale gets short formats: time only for today, month and day for
			// this year, and full date otherwise. Other locales always use the full yyyy-MM-dd
			// HH:mm:ss pattern.
			if (Language.contains("zh_CN")) {
				if(yearNow == yearTmp) {
					if(monthNow == monthTmp && dateNow  == dateTmp) {
						df = new SimpleDateFormat("HH:mm");
					} else {
						df = new SimpleDateFormat("MM月dd日 HH:mm");
					}
				} else {
					df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
				}
			}
			String str = df.format(timestamp);

			
			viewCamera.setText(myMessageTop);
			viewName.setText(myMessage);
			viewType.setText(myMessageBottom);
			viewTime.setText(str);
			// Rows are recycled through convertView, so the previous row's click handler must be
			// cleared first. Otherwise a non-alarm row reused from an alarm row would still open
			// the detail screen.
			convertView.setOnClickListener(null);
			if(isAlarmDetail){
				// Copies into final locals so the anonymous listener can capture the values for
				// this row.
				final String alarmDetail_cameraID_F = alarmDetail_cameraID;
				final String alarmDetail_cameraGroup_F = alarmDetail_cameraGroup;
				final String alarmDetail_type_F = alarmDetail_type;
				final String alarmDetail_time_F = alarmDetail_time;
								
				convertView.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ValtaBexApplication.MyLog("e", "myu", "On Click Warning");
								// NotificationDetailActivity reads these static fields when it
								// starts, so every one is reset here before startActivity.
								// Otherwise values from an earlier alarm would carry over.
								NotificationDetailActivity.tmpGPSLocation = null;
								NotificationDetailActivity.sDetailAll = "";
								NotificationDetailActivity.sGroupName = new String(alarmDetail_cameraGroup_F);
								NotificationDetailActivity.sCameraID = new String(alarmDetail_cameraID_F);
								NotificationDetailActivity.sAlarmTime = new String(alarmDetail_time_F);
								NotificationDetailActivity.sAlarmType = new String(alarmDetail_type_F);
								// The cloud storage flag is passed as the string "-1".
								NotificationDetailActivity.sCloudStorageFlag = ""+(-1);
								
								NotificationDetailActivity.sProofType.clear();
								NotificationDetailActivity.sProofName.clear();

								Intent intent = new Intent();
								intent.setClass(getApplicationContext(),NotificationDetailActivity.class);
								startActivity(intent);

							}
						});
			}

			return convertView;
		}
	}
}
