package my.fun.cam.thinkure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.example.androidalarmtarget_account.AlarmRecordFileManager;
import com.ralnoria.usersysclient.SystemMessage;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AccountNewMainActivity extends Activity {
	SQLiteDatabase db;
	dbHelper SQLHelper;

	private ArrayList<dbHelper.MyAlarmStruct> records;
	ArrayList<AccountCameraListActivity.AccountCameraInfo> myDevList;
	
	
	@SuppressWarnings("unused")
	class NotificatoinItemAdapterNew extends ArrayAdapter<SystemMessage>{

		public NotificatoinItemAdapterNew(Context context,
				int textViewResourceId, List<SystemMessage> objects) {
			super(context, textViewResourceId, objects);
		}
	}
	
	/**
	 * Adapter for alarm records that also reads the enclosing activity's records, myDevList, db
	 * and SQLHelper, so these must be set before rows are drawn.
	 */
	class NotificatoinItemAdapterAlarmNew extends ArrayAdapter<dbHelper.MyAlarmStruct>{

		public NotificatoinItemAdapterAlarmNew(Context context,
				int textViewResourceId, List<dbHelper.MyAlarmStruct> objects) {
			super(context, textViewResourceId, objects);
			
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ValtaBexApplication.MyLog("e", "myu" , "getView "+position);
			LayoutInflater inflater = LayoutInflater.from(this.getContext());
			ArrayList<AccountCameraListActivity.AccountCameraInfo> cameraList = myDevList;
			// A recycled row is reused as it is; only a new row is inflated, with no parent.
			if(convertView == null) {
					convertView = inflater.inflate(R.layout.activity_notification_item_new, null);
			}

			final TextView tv_time = (TextView) convertView.findViewById(R.id.textView5);
			final TextView tv_nickname = (TextView) convertView.findViewById(R.id.textView2);
			final TextView tv_name = (TextView) convertView.findViewById(R.id.textView4);
			final TextView tv_type = (TextView) convertView.findViewById(R.id.textView1);
			final ImageView iv_alarm1 = (ImageView) convertView.findViewById(R.id.imageView1);
			final ImageView iv_alarm2 = (ImageView) convertView.findViewById(R.id.imageView2);
			
			iv_alarm1.setImageResource(R.drawable.account_notification_cell_alarm);
			iv_alarm2.setImageResource(R.drawable.account_notification_cell_md);
			
			
			// Recycled rows keep the old row's text, so every field is cleared before it is filled
			// for this position.
			tv_nickname.setVisibility(View.GONE);
			tv_time.setText("");
			tv_nickname.setText("");
			tv_name.setText("");
			tv_type.setText("");
			// The row's record is captured here, while the click handler fetches
			// records.get(position) again when it is tapped.
			final dbHelper.MyAlarmStruct tmpRecord = records.get(position);
			ValtaBexApplication.MyLog("e", "mqtt" , "tmpRecord: "+tmpRecord);
				
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					long tmpModuleID = 0;
					TextView tv_text_show_already_read = (TextView) v.findViewById(R.id.textView1);
					tv_text_show_already_read.setTextColor(Color.GRAY);
					final dbHelper.MyAlarmStruct tmpTextAll = records.get(position);
					try {
						// The external ID is read as hex, so "1A" gives moduleID 26; an unparsable
						// or null value leaves moduleID at 0.
						tmpModuleID = Long.parseLong(tmpRecord.alarmExternalID, 16);
					} catch (Exception e) {
					}
					//update flags
					records.get(position).isRead = 1;
					
					// The read flag is also written to the database by record ID, so it is still
					// set the next time the list is loaded.
					AlarmRecordFileManager recordManager = new AlarmRecordFileManager();
					recordManager.UpdateRecord(SQLHelper, db, tmpTextAll.ID);
					
					// The detail screen reads these static fields rather than Intent extras, so
					// each one is reset before being filled and nothing is carried over from an
					// earlier alarm.
					NotificationDetailActivity.tmpGPSLocation = null;
					NotificationDetailActivity.sDetailAll = "";
					NotificationDetailActivity.sGroupName = "";
					NotificationDetailActivity.sCameraID = tmpTextAll.alarmDevID;
					NotificationDetailActivity.sAlarmTime = ""+tmpTextAll.alarmTime;
					NotificationDetailActivity.sAlarmType = ""+tmpTextAll.alarmType;
					NotificationDetailActivity.sCloudStorageFlag = "-1";
					NotificationDetailActivity.sProofType.clear();
					NotificationDetailActivity.sProofName.clear();
					
					NotificationDetailActivity.moduleID = tmpModuleID;
					NotificationDetailActivity.sCloudStorageFlag = ""+tmpTextAll.cloudFlag;
					NotificationDetailActivity.sProofType.clear();
					NotificationDetailActivity.sProofName.clear();

					ValtaBexApplication.MyLog("mlig", "myu", " tmpTextAll.alarmVideo "+tmpTextAll.alarmVideo);
					ValtaBexApplication.MyLog("mlig", "myu", " tmpTextAll.alarmSnap "+tmpTextAll.alarmSnap);
					// Video and snapshot become proof entries only when non-empty and not the
					// literal text "null"; type "0" marks a video and "1" a snapshot, and the two
					// lists stay index-aligned.
					if( tmpTextAll.alarmVideo.length()>0 && (!tmpTextAll.alarmVideo.equals("null"))){
						NotificationDetailActivity.sProofType.add("0");
						NotificationDetailActivity.sProofName.add(tmpTextAll.alarmVideo);
					}
					if( tmpTextAll.alarmSnap.length()>0 && (!tmpTextAll.alarmSnap.equals("null"))){
						NotificationDetailActivity.sProofType.add("1");
						NotificationDetailActivity.sProofName.add(tmpTextAll.alarmSnap);
					}

					NotificationDetailActivity.sAlarmZone = ""+tmpTextAll.alarmChannel;
					NotificationDetailActivity.sNFlag = ""+tmpTextAll.sNFlag;

					// go to NotificationDetailActivity
					
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), NotificationDetailActivity.class);
					// This starts from the application context rather than an Activity, and such a
					// start requires FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					
				}
			});
			
			
			// alarmTime holds seconds and Timestamp takes milliseconds, so 1700000000 becomes
			// 1700000000000L; a product outside the long range would wrap silently.
			Long tmpLong = tmpRecord.alarmTime *1000L;
			ValtaBexApplication.MyLog("e", "mqtt" , "tmpLong: "+tmpLong);
			Timestamp timestamp = new Timestamp(tmpLong);
			Calendar calendar = Calendar.getInstance();  
			int yearNow = calendar.getTime().getYear();
			int monthNow = calendar.getTime().getMonth();
			int dateNow = calendar.getTime().getDate();
			
			
			// The same Calendar is reused, so "now" must be read into yearNow/monthNow/dateNow
			// before it is moved to the alarm time.
			calendar.setTimeInMillis(tmpLong);
			int yearTmp = calendar.getTime().getYear();
			int monthTmp = calendar.getTime().getMonth();
			int dateTmp = calendar.getTime().getDate();
			int hoursTmp = calendar.getTime().getHours();
			

			ValtaBexApplication.MyLog("e", "mqtt" , "timestamp: "+timestamp);
			
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			// Only a zh_CN locale gets the shorter formats; every other language keeps the full
			// "yyyy-MM-dd HH:mm:ss" pattern set above.
			String Language = getLocalLanguage();
			if(Language.contains("zh_CN"))
			{
				// For zh_CN, an alarm from today shows only "HH:mm", one from earlier this year
				// shows month and day, and one from another year shows the full date.
				if(yearNow == yearTmp)
				{
					if(monthNow == monthTmp && dateNow == dateTmp)
					{
						df = new SimpleDateFormat("HH:mm");
					}
					else
					{
						df = new SimpleDateFormat("MM月dd日 HH:mm");
					}
				}
				else
				{
					df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
				}
			}
			
			String str = df.format(timestamp);
			tv_time.setText(str);
			
			tv_nickname.setText(tmpRecord.alarmDevID);
			
			boolean isSet = false;
			// The camera name is looked up first in the in-memory device list; the database query
			// below runs only when no entry's id matches.
			for(int i=0; i< cameraList.size(); i++)	
			{
				if(cameraList.get(i).id.equals(tmpRecord.alarmDevID)){
					
					
					
					tv_name.setText(cameraList.get(i).name);
					isSet = true;
					break;
				}
			}
			
			if(isSet == false)
			{
				try 
				{
					// Database errors while looking up the name are caught, so the row still
					// renders with an empty name.
					Cursor cursor = SQLHelper.GetAccountCameraName(db, tmpRecord.alarmDevID);
					if(cursor != null)
					{
						if(cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							String name = cursor.getString(0);
							// A stored null name leaves the cleared text in place instead of
							// showing "null".
							if (name != null) {
								tv_name.setText(name);
							}
						}
						cursor.close();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
			if(tmpRecord.isRead == 0)
				tv_type.setTextColor(Color.GRAY);
			else
				tv_type.setTextColor(Color.GRAY);
			iv_alarm1.setVisibility(View.GONE);
			iv_alarm2.setVisibility(View.GONE);
			
			
			ValtaBexApplication.MyLog("mlog", "myu", "tmpRecord.alarmType"+tmpRecord.alarmType);
			String myTmpAlarmType = ""+tmpRecord.alarmType;
			
			// Type 11 uses the second icon; all other types use the first icon and get their label
			// from the table below.
			if(myTmpAlarmType.equals("11") ) // 移动侦测
			{
				iv_alarm2.setVisibility(View.VISIBLE);
				if("RalnoRia".equals("AlarmSecur") || "RalnoRia".equals("CloudAlarmCam")){
					tv_type.setText(getText(R.string.MotionDetectionAlarm).toString());
				}else{
					tv_type.setText(getString( R.string.my_picture_change));
				}
						
			}
			else{
				String sAlarmType = myTmpAlarmType;
				String sType = "";

				// Several numeric codes share one label, so "0", "24" and "48" all show the SOS
				// key text; an unlisted code leaves sType empty.
				if( sAlarmType.equals("0") || sAlarmType.equals("24") || sAlarmType.equals("48")) // 遥控SOS按钮
				{
					sType = getText(R.string.RCSOSKey).toString();
				}else if( sAlarmType.equals("1") || sAlarmType.equals("23") || sAlarmType.equals("41")) // 人体感应器
				{
					sType = getText(R.string.PIRMotionSensor).toString();
				}else if( sAlarmType.equals("2") || sAlarmType.equals("22") || sAlarmType.equals("40")) // 门磁感应器
				{
					sType = getText(R.string.DoorSensor1).toString();
				}else if( sAlarmType.equals("3") || sAlarmType.equals("27") || sAlarmType.equals("42")) // 烟雾侦测器
				{
					sType = getText(R.string.SmokeDetector).toString();
				}else if( sAlarmType.equals("4") )
				{
					sType = getText(R.string.RCSOSKey).toString();
				}else if( sAlarmType.equals("5") ) // IR线
				{
					sType = getText(R.string.IRPhotoBeamDetector).toString();
				}else if( sAlarmType.equals("6") || sAlarmType.equals("52")) //玻璃破碎侦测器
				{
					sType = getText(R.string.GlassBrokenSensor).toString();
				}else if( sAlarmType.equals("7") || sAlarmType.equals("50")) //漏水侦测器
				{
					sType = getText(R.string.WaterSensor).toString();
				}else if( sAlarmType.equals("29") || sAlarmType.equals("47")) //紧急按钮
				{
					sType = getText(R.string.PanicButton).toString();
				}else if( sAlarmType.equals("8") ) //紧急按钮
				{
					sType = getText(R.string.PanicButton).toString();
				}else if( sAlarmType.equals("9") ) //SOS求救按钮
				{
					sType = getText(R.string.SOSMedicalHelp).toString();
				}else if( sAlarmType.equals("10") ) //劫持语音
				{
					sType = getText(R.string.HijackAlarm).toString();
				}else if( sAlarmType.equals("11") ) // 移动
				{
					sType = getText(R.string.MotionDetectionAlarm).toString();
				}else if( sAlarmType.equals("12") || sAlarmType.equals("51") || sAlarmType.equals("26")) // 漏水 "Water Detector"
				{
					sType = getText(R.string.Water_Detector).toString();
				}else if( sAlarmType.equals("13") ) // "Vibration Detector"
				{
					sType = getText(R.string.Vibration_Detector).toString();
				}else if( sAlarmType.equals("44") || sAlarmType.equals("25")) // 漏气（天然气）"Gas Detector"
				{
					sType = getText(R.string.GasDetector).toString();
				}else if( sAlarmType.equals("15") || sAlarmType.equals("53")) // 温度 "TEMP Detector"
				{
					sType = getText(R.string.TEMP_Detector).toString();
				}else if( sAlarmType.equals("14")) // "CID Detector"
				{
					sType = getText(R.string.CID_Detector).toString();
				}else if( sAlarmType.equals("62") ) // 智慧锁
				{
					sType = getString(R.string.my_sensor_lock).toString();
				} else if (sAlarmType.equals("16") ) {
					sType = getText(R.string.DoorSensor2).toString();
				}else if( sAlarmType.equals("30") ) //玻璃破碎侦测器
				{
					sType = getText(R.string.GlassBrokenSensor).toString();
				}else if( sAlarmType.equals("32") )
				{
					sType = getText(R.string.DoorSensor1).toString();
				}
				
				iv_alarm1.setVisibility(View.VISIBLE); //第一个图片
				
				tv_type.setText(sType);
				
				// tmpNumProof is only logged here and does not change what the row shows.
				int tmpNumProof = 0;
				if( tmpRecord.alarmVideo.length()>0 ) tmpNumProof++;
				if( tmpRecord.alarmSnap.length()>0 ) tmpNumProof++;
				ValtaBexApplication.MyLog("e", "myu", "Num of Proof:"+tmpNumProof);
				String sZone = "";
				// Appending "" always gives a non-empty string, so this branch always runs and
				// shows the zone number, for example "Door (3)".
				sZone = tmpRecord.alarmChannel+"";
				if( sZone.length()>0 ){
					tv_type.setText(sType+" ("+sZone+")");
					// Integer.parseInt works here because sZone is built from alarmChannel; a
					// stored channel name then replaces the number in the brackets.
					Cursor cursor = SQLHelper.GetChannelName(db, tmpRecord.alarmDevID, Integer.parseInt(sZone));
					if(cursor != null)
					{
						if(cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							String name = cursor.getString(0);
							if (name != null) {
								tv_type.setText(sType+" ("+name.trim()+")");
							}
						}
						cursor.close();
					}
					
				}
				
				
			}
			
			
			return convertView;
		}
	
	}
		
		
	
	
}
