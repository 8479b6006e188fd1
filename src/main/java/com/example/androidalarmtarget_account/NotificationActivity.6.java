package com.example.androidalarmtarget_account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import com.ralnoria.usersysclient.SystemMessage;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import my.fun.cam.thinkure.AccountCameraListActivity;
import my.fun.cam.thinkure.NotificationDetailActivity;
import my.fun.cam.thinkure.R;
import my.fun.cam.thinkure.ValtaBexApplication;
import my.fun.cam.thinkure.dbHelper;

public class NotificationActivity extends Activity 
					implements AbsListView.OnScrollListener{
	dbHelper  SQLHelper;
	String account = "";
	String password = "";
	ArrayList<AccountCameraListActivity.AccountCameraInfo> cameraList;
	static int requestSeq = 0;
	private static boolean isProgress = false;
	SQLiteDatabase db = null;
	private ArrayList<dbHelper.MyAlarmStruct> records;
	
	class NotificatoinItemAdapter extends ArrayAdapter<dbHelper.MyAlarmStruct>{

		public NotificatoinItemAdapter(Context context, int textViewResourceId,
				List<dbHelper.MyAlarmStruct> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ValtaBexApplication.MyLog("e","myu","getView "+position);
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			
			View item=convertView;
			if(item==null){
				item=layoutInflater.inflate(R.layout.activity_notification_item, null);
			}

			final TextView viewTime = (TextView)item.findViewById(R.id.textView2);
			final TextView viewCamera = (TextView)item.findViewById(R.id.textView1);
			final TextView viewName = (TextView)item.findViewById(R.id.textView4);
			final TextView viewType = (TextView)item.findViewById(R.id.textView5);
			final ImageView imageAlarmWireless = (ImageView)item.findViewById(R.id.imageView1);
			final ImageView imageAlarmMotion = (ImageView)item.findViewById(R.id.imageView2);
			// Every field of a recycled row is reset first so text and icons from its earlier
			// position never show through.
			imageAlarmWireless.setImageResource(R.drawable.account_notification_cell_alarm);
			imageAlarmMotion.setImageResource(R.drawable.account_notification_cell_md);
			viewTime.setText("");
			viewCamera.setText("");
			viewName.setText("");
			viewType.setText("");
			
			// The record is captured per call because convertView reuse rebinds the same row view
			// to other positions; listeners are replaced on every bind for the same reason.
			final dbHelper.MyAlarmStruct tmpRecord = records.get(position);
			item.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					ValtaBexApplication.MyLog("mlog","myu","tmpRecord: "+tmpRecord+" moduleID"+tmpRecord.alarmExternalID);
					TextView view = (TextView)v.findViewById(R.id.textView2);	
					dbHelper.MyAlarmStruct tmpTextAll = records.get(position);
					long tmpModuleID = 0;
					try {
						// alarmExternalID is read as hexadecimal, so "1A" gives 26; any parse
						// failure, including null, leaves moduleID at 0 rather than aborting the
						// click.
						tmpModuleID = Long.parseLong(tmpRecord.alarmExternalID,16);
					} catch (Exception e) {
					}
					ValtaBexApplication.MyLog("mlog","myu","tmpRecord tmpModuleID"+tmpModuleID);

					// The record is flagged read in memory and then in the database by its ID,
					// before the detail screen opens.
					records.get(position).isRead = 1;

					AlarmRecordFileManager recordManager = new AlarmRecordFileManager();
					recordManager.UpdateRecord(SQLHelper, db, tmpTextAll.ID);
					
					// The detail screen takes its input from static fields, so every field is
					// reset or overwritten here; otherwise values from the previously opened alarm
					// would carry over.
					NotificationDetailActivity.tmpGPSLocation = null;
					NotificationDetailActivity.sDetailAll = "";
					NotificationDetailActivity.sGroupName = "";
					NotificationDetailActivity.sCameraID = tmpTextAll.alarmDevID;
					NotificationDetailActivity.sAlarmTime = ""+tmpTextAll.alarmTime;
					NotificationDetailActivity.sAlarmType = ""+tmpTextAll.alarmType;
					NotificationDetailActivity.sCloudStorageFlag = "-1";
					NotificationDetailActivity.moduleID = tmpModuleID;

					NotificationDetailActivity.sProofType.clear();
					NotificationDetailActivity.sProofName.clear();
					NotificationDetailActivity.sCloudStorageFlag = ""+tmpTextAll.cloudFlag;;
					NotificationDetailActivity.sProofType.clear();
					NotificationDetailActivity.sProofName.clear();
					ValtaBexApplication.MyLog("mlig", "myu", " tmpTextAll.alarmVideo "+tmpTextAll.alarmVideo);
					ValtaBexApplication.MyLog("mlig", "myu", " tmpTextAll.alarmSnap "+tmpTextAll.alarmSnap);
					
					// Video and snapshot names count as proof only when non-empty and not the
					// literal text "null"; a video, when present, is always added before the
					// snapshot.
					if(tmpTextAll.alarmVideo.length()>0&&
							!tmpTextAll.alarmVideo.equals("null")){
						NotificationDetailActivity.sProofType.add("0");
						NotificationDetailActivity.sProofName.add(tmpTextAll.alarmVideo);
					}
					if(tmpTextAll.alarmSnap.length()>0&&
							!tmpTextAll.alarmSnap.equals("null")){
						NotificationDetailActivity.sProofType.add("1");
						NotificationDetailActivity.sProofName.add(tmpTextAll.alarmSnap);
					}
					NotificationDetailActivity.sAlarmZone = ""+tmpTextAll.alarmChannel;
					NotificationDetailActivity.sNFlag = ""+tmpTextAll.sNFlag;
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), NotificationDetailActivity.class);
					// The intent is started from the application context, which has no task of its
					// own, so NEW_TASK is required.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}});
			
			Button buttonDelete = (Button) item.findViewById(R.id.button1);
			// The delete button starts hidden and stays hidden in this method; a listener is still
			// attached for records with a server messageID, and -1 marks a record without one.
			buttonDelete.setVisibility(View.GONE);
			if(tmpRecord.messageID!=-1){
				buttonDelete.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						ValtaBexApplication.MyLog("e","myu","buttonDelete "+tmpRecord.messageID);
						final Dialog dialogView = new Dialog(NotificationActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog_yes_no);
						dialogView.setCancelable(false);
						TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
						Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
						buttonCancel.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View arg0) {
								dialogView.dismiss();
							}});
						buttonConfirm.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View arg0) {
								dialogView.dismiss();
								isProgress = true;
								setUIToWait(true);
								// The delete runs off the UI thread; the outcome reaches myHandler
								// as what=2957036, arg1 the server return code and arg2 a fresh
								// requestSeq value, so a reply can be matched to its request.
								Thread g=new Thread(new Runnable() {
					                public void run() {
					                	Message msg=new Message();
					                	msg.arg2 = ++requestSeq;
					                	ValtaBexApplication.CheckmUserSysClient(account,password, getApplicationContext());
										int retValue = ValtaBexApplication.mUserSysClient.RequestDeleteSystemMessage(tmpRecord.messageID);
										// The local row is removed only when the server reports 0,
										// so a failed server delete leaves the record in the list
										// and the database.
										if(retValue == 0){
											SQLHelper.DeleteAlarmRecord(db, tmpRecord.messageID);
										}
					                	msg.what = 2957036;
					                	msg.arg1 = retValue;
					                	myHandler.sendMessage(msg); 
					                }
					            });
					            g.start();
							}});
						textView.setText(NotificationActivity.this.getString(R.string.my_delete)+"?");
						dialogView.show();
					}});
			}
			
			// alarmTime holds seconds since the epoch; for example 1000 seconds becomes 1000000
			// milliseconds.
			Long tmpLong = tmpRecord.alarmTime*1000L;
			
			ValtaBexApplication.MyLog("e","mqtt","tmpLong: "+tmpLong);
			Timestamp timestamp = new Timestamp(tmpLong);
			
			// Today's year, month and day are read before the calendar is moved to the alarm time,
			// so the two sets can be compared.
			Calendar calendar = Calendar.getInstance();
			int yearNow = calendar.getTime().getYear();
			int monthNow = calendar.getTime().getMonth();
			int dateNow = calendar.getTime().getDate();
			calendar.setTimeInMillis(tmpLong);
			int yearTmp = calendar.getTime().getYear();
			int monthTmp = calendar.getTime().getMonth();
			int dateTmp = calendar.getTime().getDate();
			calendar.getTime().getHours();
			ValtaBexApplication.MyLog("e","mqtt","timestamp: "+timestamp);

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String Language= getLocalLanguage();
			// Only a zh_CN locale gets the shortened forms: time alone for today, month and day
			// for this year, full date otherwise; other locales always show the full yyyy-MM-dd
			// HH:mm:ss.
			if (Language.contains("zh_CN")) {
				if(yearNow==yearTmp){
					if(monthNow==monthTmp && dateNow == dateTmp){
						df = new SimpleDateFormat("HH:mm");
					}else{
						df = new SimpleDateFormat("MM月dd日 HH:mm");
					}
				}else{
					df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
				}
			}
			String str = df.format(timestamp);
			
			viewTime.setText(str);
			viewCamera.setText(tmpRecord.alarmDevID);
			boolean isSet = false;
			// The in-memory camera list is searched first; the database lookup runs only when no
			// camera id matches.
			for(int i=0;i<cameraList.size();i++){
				if(cameraList.get(i).id.equals(tmpRecord.alarmDevID)){
					viewName.setText(cameraList.get(i).name);
					isSet = true;
					break;
				}
			}
			if(!isSet){
				try {
					Cursor cursor = SQLHelper.GetAccountCameraName(db, tmpRecord.alarmDevID);
					if(cursor!=null){
						if(cursor.getCount()>0){
							cursor.moveToFirst();
							String cameraName = cursor.getString(0);
							if(cameraName!=null){
								viewName.setText(cameraName);
							}
						}
						// The cursor is closed whether or not it held a row.
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if(tmpRecord.isRead == 0){
			}
			
			imageAlarmWireless.setVisibility(View.GONE);
			imageAlarmMotion.setVisibility(View.GONE);
			ValtaBexApplication.MyLog("mlog","myu","tmpRecord.alarmType"+tmpRecord.alarmType);
			String myTmpAlarmType = ""+tmpRecord.alarmType;
			// Type 11 shows the motion icon and its own label; every other type goes through the
			// sensor table below with the wireless icon.
			if(myTmpAlarmType.equals("11")){
				imageAlarmMotion.setVisibility(View.VISIBLE);
				if("RalnoRia".equals("AlarmSecur")||
						"RalnoRia".equals("CloudAlarmCam")){
					viewType.setText(getText(R.string.MotionDetectionAlarm).toString());	
				}else{
					viewType.setText(getString(R.string.my_picture_change));
				}
						
			}else{
				
				String sAlarmType = myTmpAlarmType;
				String alarmSource = "";
				// Several codes map to one sensor label; earlier branches win, so a code listed
				// twice keeps its first match, and an unknown code leaves the label empty.
				if(sAlarmType.equals("0") ||sAlarmType.equals("24")||sAlarmType.equals("48")){
					alarmSource = getText(R.string.RCSOSKey).toString();
				}
				else if(sAlarmType.equals("1")||sAlarmType.equals("23")||sAlarmType.equals("41")){
					alarmSource = getText(R.string.PIRMotionSensor).toString();
				}
				else if(sAlarmType.equals("2")||sAlarmType.equals("22")||sAlarmType.equals("40")){
					alarmSource = getText(R.string.DoorSensor1).toString();
				}
				else if(sAlarmType.equals("3")||sAlarmType.equals("27")||sAlarmType.equals("42")){
					alarmSource = getText(R.string.SmokeDetector).toString();
				}
				else if(sAlarmType.equals("4")){
					alarmSource = getText(R.string.RCSOSKey).toString();
				}
				else if(sAlarmType.equals("5")){
					alarmSource = getText(R.string.IRPhotoBeamDetector).toString();
				}
				else if(sAlarmType.equals("6")||sAlarmType.equals("52")){
					alarmSource = getText(R.string.GlassBrokenSensor).toString();
				}
				else if(sAlarmType.equals("7")||sAlarmType.equals("50")){
					alarmSource = getText(R.string.WaterSensor).toString();
				}
				else if(sAlarmType.equals("29")||sAlarmType.equals("47")){
					alarmSource = getText(R.string.PanicButton).toString();
				}
				else if(sAlarmType.equals("8")){
					alarmSource = getText(R.string.PanicButton).toString();
				}
				else if(sAlarmType.equals("9")){
					alarmSource = getText(R.string.SOSMedicalHelp).toString();
				}
				else if(sAlarmType.equals("10")){
					alarmSource = getText(R.string.HijackAlarm).toString();
				}
				else if(sAlarmType.equals("11")){
					alarmSource = getText(R.string.MotionDetectionAlarm).toString();
				}
				else if(sAlarmType.equals("12") || sAlarmType.equals("26") || sAlarmType.equals("51")){
					alarmSource = getText(R.string.Water_Detector).toString();
				}
				else if(sAlarmType.equals("13")){
					alarmSource = getText(R.string.Vibration_Detector).toString();
				}
				else if(sAlarmType.equals("14")){
					alarmSource = getText(R.string.CID_Detector).toString();
				}
				else if(sAlarmType.equals("15") || sAlarmType.equals("53")){
					alarmSource = getText(R.string.TEMP_Detector).toString();
				}
				else if(sAlarmType.equals("16")){
					alarmSource = getText(R.string.DoorSensor2).toString();
				}
				else if(sAlarmType.equals("25")||sAlarmType.equals("44")){
					alarmSource = getText(R.string.GasDetector).toString();
				}
				else if(sAlarmType.equals("26")||sAlarmType.equals("51")){
					alarmSource = getText(R.string.Water_Detector).toString();
				}
				else if(sAlarmType.equals("30")||sAlarmType.equals("52")){
					alarmSource = getText(R.string.GlassBrokenSensor).toString();
				}
				else if(sAlarmType.equals("32")||sAlarmType.equals("40")){
					alarmSource = getText(R.string.DoorSensor1).toString();
				}
				else if(sAlarmType.equals("62")){
					alarmSource = getString(R.string.my_sensor_lock).toString();
				}
				imageAlarmWireless.setVisibility(View.VISIBLE);
				viewType.setText(alarmSource);
				int tmpNumProof = 0;
				
				if(tmpRecord.alarmVideo.length()>0){
					tmpNumProof++;
				}
				if(tmpRecord.alarmSnap.length()>0){
					tmpNumProof++;
				}
				ValtaBexApplication.MyLog("e","myu","Num of Proof:"+tmpNumProof);
				String sAlarmZone ="";
				sAlarmZone = ""+tmpRecord.alarmChannel;
				// alarmChannel converted to text is never empty, so the zone is always shown,
				// first as the raw number and then replaced by a stored channel name when one
				// exists.
				if(sAlarmZone.length()>0){
					viewType.setText(alarmSource+" ("+sAlarmZone+")");
					Cursor cursor = SQLHelper.GetChannelName(db, tmpRecord.alarmDevID, Integer.parseInt(sAlarmZone));
					if(cursor!=null){
						if(cursor.getCount()>0){
							cursor.moveToFirst();
							String channelName = cursor.getString(0);
							if(channelName!=null){
								viewType.setText(alarmSource+" ("+channelName.trim()+")");
							}
						}
						cursor.close();
					}
				}
			}
			return item;
		}
		
	}
	
	
	class NotificatoinItemAdapter2 extends ArrayAdapter<SystemMessage>{

		public NotificatoinItemAdapter2(Context context, int textViewResourceId,
				List<SystemMessage> objects) {
			super(context, textViewResourceId, objects);
		}
		
	}

}
