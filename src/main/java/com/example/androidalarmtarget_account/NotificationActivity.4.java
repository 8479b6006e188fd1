package com.example.androidalarmtarget_account;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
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

/**
 * Activity that pages notifications into three lists (ListView01, ListView02, listView1) as each
 * is scrolled to its end. Each list has its own preLast/pageSize/offset/allGet set, but the
 * isProgress flag is static and shared, so only one page request runs at a time across all lists
 * and all instances.
 */
public class NotificationActivity extends Activity implements AbsListView.OnScrollListener {

	private static boolean isProgress = false;
	static int requestSeq = 0;

	dbHelper SQLHelper;


	String account = "";
	String password = "";

	int isStartWithNotification = 0;
	
	private int preLast = -1;
	private int pageSize = 10;
	private int offset = 0;
	private int allGet = 0;
	
	private int preLastAlarm = -1;
	private int pageSizeAlarm = 10;
	private int offsetAlarm = 0;
	private int allGetAlarm = 0;
	
	private int preLastWarning = -1;
	private int pageSizeWarning = 10;
	private int offsetWarning = 0;
	private int allGetWarning = 0;
	
	SQLiteDatabase db = null;

	long isStartCameraList;

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		ValtaBexApplication.MyLog("e", "myu","onScroll "+firstVisibleItem +" "+ visibleItemCount+" "+totalItemCount);
		switch(view.getId())
		{
		case R.id.ListView01:

			int lastItem = firstVisibleItem + visibleItemCount;

			// Reaching the bottom fires a load once per list length; preLast stops repeats at the
			// same total, and allGet non-zero means everything is loaded.
			if(lastItem == totalItemCount)
			{
				if(preLast != lastItem)
				{
					ValtaBexApplication.MyLog("d","Last","NList Last");
					if (allGet == 0)
					{
						if (isProgress == false)
						{
							// Set before the thread starts so further scroll events are ignored
							// until the result handler clears it.
							isProgress = true;
							setUIToWait(true);	
							Thread workThread = new Thread(new Runnable()
							{
								public void run()
								{
									Message msg = new Message();

									// requestSeq is a static counter incremented on the worker
									// thread and sent in arg2 so the handler can tell responses
									// apart.
									requestSeq++;
									msg.arg2 = requestSeq;

									ArrayList<SystemMessage> listTmp = new ArrayList<SystemMessage>();

									Cursor c;

									StringBuffer username = new StringBuffer();
									// The account is reread from the last login on every request
									// and the password looked up again, so a changed login is
									// picked up.
									AccountLoginActivity.ReadLastLoginCC(username);
									account = username.toString();

									try
									{	
										c=SQLHelper.GetAccountPassword(db, account);
										ValtaBexApplication.MyLog( "i", "myu", "GetAccountPassword c getColumnCount:" + c.getColumnCount());
										boolean ismoved = c.moveToNext();

										ValtaBexApplication.MyLog( "i", "myu", "GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: "+ismoved);
										// With no stored row the password keeps its previous
										// value; a null or empty column sets it to "".
										if(ismoved)
										{
											if(c.getString(0)!=null && c.getString(0).length()!=0)
												password = c.getString(0);
											else
												password ="";
										}	
										// Any failure reading the password is only logged; the
										// query still runs with whatever account and password are
										// held.
										c.close();	//釋放ram,cpu資源記得close 
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}

									ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
									// Filter 1 is used unless isFilterAlarm is 0; the other lists
									// use fixed filters 2 and 3.
									int isFilterAlarm_tmp=1;
									if(ValtaBexApplication.isFilterAlarm == 0)
										isFilterAlarm_tmp = 0;
									int retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offset,pageSize,isFilterAlarm_tmp,listTmp);
									//Session rejected (-113/-114): log in again and retry the query
									while ((retValue == -113) || (retValue == -114))
									{
										ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
										int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password,ValtaBexApplication.getLocaldeviceId(getApplicationContext()),SystemParameterUtil.getCountry(getApplicationContext())).getResult();
										retValue = retValueLogin;
										if(retValue == 0)
										{
											retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offset,pageSize,isFilterAlarm_tmp,listTmp);
										}
									}

									//結果
									msg.what = 99877;
									// arg1 holds the final server or login code, and obj holds
									// whatever entries were collected, possibly none.
									msg.arg1 = retValue;
									msg.obj = listTmp;
									myHandler.sendMessage(msg);		
								}//public void run() 
							});			
							//執行Thread
							workThread.start();
						}
					}
				}
			}
			break;
		case R.id.ListView02:

			int lastItemWarning = firstVisibleItem + visibleItemCount;

			if(lastItemWarning == totalItemCount)
			{
				if(preLastWarning != lastItemWarning)
				{
					ValtaBexApplication.MyLog("d","Last","NList Last Warning");
					if (allGetWarning == 0)
					{
						if (isProgress == false)
						{
							isProgress = true;
							setUIToWait(true);	
							Thread workThread = new Thread(new Runnable()
							{
								public void run()
								{
									Message msg = new Message();

									requestSeq++;
									msg.arg2 = requestSeq;

									ArrayList<SystemMessage> listTmp = new ArrayList<SystemMessage>();

									Cursor c;

									StringBuffer username = new StringBuffer();
									AccountLoginActivity.ReadLastLoginCC(username);
									account = username.toString();

									try
									{	
										c=SQLHelper.GetAccountPassword(db, account);
										ValtaBexApplication.MyLog( "i", "myu", "GetAccountPassword c getColumnCount:" + c.getColumnCount());
										boolean ismoved = c.moveToNext();

										ValtaBexApplication.MyLog( "i", "myu", "GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: "+ismoved);
										if(ismoved)
										{
											if(c.getString(0)!=null && c.getString(0).length()!=0)
												password = c.getString(0);
											else
												password ="";
										}	
										c.close();	//釋放ram,cpu資源記得close 
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}


									ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
									// Filter 2 selects the list shown in ListView02.
									int isFilterAlarm_tmp=2;
									int retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offsetWarning,pageSizeWarning,isFilterAlarm_tmp,listTmp);
									//Session rejected (-113/-114): log in again and retry the query
									while ((retValue == -113) || (retValue == -114))
									{
										ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
										int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password,ValtaBexApplication.getLocaldeviceId(getApplicationContext()),SystemParameterUtil.getCountry(getApplicationContext())).getResult();
										retValue = retValueLogin;
										if(retValue == 0)
										{
											retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offsetWarning,pageSizeWarning,isFilterAlarm_tmp,listTmp);
										}
									}

									//結果
									msg.what = 9983423;
									msg.arg1 = retValue;
									msg.obj = listTmp;
									myHandler.sendMessage(msg);		
								}//public void run() 
							});			
							//執行Thread
							workThread.start();
						}
					}
				}
	
			}
			break;
		case R.id.listView1:

			int lastItemAlarm = firstVisibleItem + visibleItemCount;

			if(lastItemAlarm == totalItemCount)
			{
				if(preLastAlarm != lastItemAlarm)
				{
					ValtaBexApplication.MyLog("d","Last","NList Last Alarm");
					if (allGetAlarm == 0)
					{
						if (isProgress == false)
						{
							isProgress = true;
							setUIToWait(true);	
							Thread workThread = new Thread(new Runnable()
							{
								public void run()
								{
									Message msg = new Message();

									requestSeq++;
									msg.arg2 = requestSeq;

									ArrayList<SystemMessage> listTmp = new ArrayList<SystemMessage>();

									Cursor c;

									StringBuffer username = new StringBuffer();
									AccountLoginActivity.ReadLastLoginCC(username);
									account = username.toString();

									try
									{	
										c=SQLHelper.GetAccountPassword(db, account);
										ValtaBexApplication.MyLog( "i", "myu", "GetAccountPassword c getColumnCount:" + c.getColumnCount());
										boolean ismoved = c.moveToNext();

										ValtaBexApplication.MyLog( "i", "myu", "GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: "+ismoved);
										if(ismoved)
										{
											if(c.getString(0)!=null && c.getString(0).length()!=0)
												password = c.getString(0);
											else
												password ="";
										}	
										c.close();	//釋放ram,cpu資源記得close 
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}

									ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
									int isFilterAlarm_tmp=3;
									// Category 3 selects the alarm list; only this branch parses
									// each returned message and writes alarm rows into SQLite
									// before the result is posted.
									int retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offsetAlarm,pageSizeAlarm,isFilterAlarm_tmp,listTmp);
									//Session rejected (-113/-114): log in again and retry the query
									while ((retValue == -113) || (retValue == -114))
									{
										ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
										int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password,ValtaBexApplication.getLocaldeviceId(getApplicationContext()),SystemParameterUtil.getCountry(getApplicationContext())).getResult();
										retValue = retValueLogin;
										if(retValue == 0)
										{
											retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offsetAlarm,pageSizeAlarm,isFilterAlarm_tmp,listTmp);
										}
									}
									
									//Insert sqlite for Alarm notification
									for (int i = 0; i < listTmp.size(); i++)
									{

										SystemMessage tmpMessage = listTmp.get(i);
										Long tmpTimestamp = Long.valueOf(0);
										try
										{
											JSONObject jsonObject = new JSONObject(tmpMessage.getMsg_content());
											long msgID = -1;
											ValtaBexApplication.MyLog( "e", "myu","tmpMessage.getMsg_id() "+tmpMessage.getMsg_id());
											
											// msgID stays -1 unless the server id is positive, so
											// a zero or negative id is stored as -1.
											if(tmpMessage.getMsg_id() > 0 )
											{
												msgID = tmpMessage.getMsg_id();
											}

											String live_m = jsonObject.getString("_msg");
											int c_code = jsonObject.getInt("_msg_code");
											// Only messages whose _msg_code is 0x102 are stored as
											// alarm records; any other code is skipped without
											// error.
											if(c_code  == 0x102)
											{	
												String alarmRecord = "";
												int alarmType = -1;
												String alarmVideo = "";
												String alarmSnap = "";
												int alarmCloudFlag = -1;
												String alarmDevID = "";
												int alarmCategory = -1; 
												int alarmChannel = -1;
												String alarmExternalID = "";
												String alarmData = "";
												long alarmTime  = -1; 
												String sNFlag = "";
												
												JSONObject jsonObjectMsg = new JSONObject(live_m);
												alarmDevID = jsonObjectMsg.getString("dev_id");
												String moduleID = jsonObjectMsg.getString("module_id");
												Long timestamp = jsonObjectMsg.getLong("timestamp");
												// The server timestamp is in seconds; it is
												// multiplied by 1000 for Calendar, e.g. 1500000000
												// becomes 1500000000000 ms. alarmTime keeps the
												// seconds value for the DB.
												tmpTimestamp = timestamp * 1000;
												int assist = jsonObjectMsg.getInt("assist");
												int category = jsonObjectMsg.getInt("category");
												String data = jsonObjectMsg.getString("data");
												String alarmFile = jsonObjectMsg.getString("alarm_file");
												int proof = jsonObjectMsg.getInt("proof");
												
												// proof 0 clears the file name, so the record gets
												// no video, no snapshot and alarmCloudFlag stays -1.
												if(proof == 0) alarmFile = "";

												alarmChannel = jsonObjectMsg.getInt("channel");
												alarmCategory = category;
												alarmTime = timestamp;
												alarmData = data;
												
												ValtaBexApplication.MyLog( "e", "myu","server list alarmTime "+alarmTime);
												Long tmpLong;
												tmpLong = tmpTimestamp;
												Calendar calendar = Calendar.getInstance();
												int year=calendar.getTime().getYear();
												int month=calendar.getTime().getMonth();
												int day=calendar.getTime().getDate(); 
												
												calendar.setTimeInMillis(tmpLong);
												year=calendar.getTime().getYear();
												month=calendar.getTime().getMonth();
												day=calendar.getTime().getDate();
												int hour=calendar.getTime().getHours();
												SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
												ValtaBexApplication.MyLog( "e", "myu","server list alarmTime s"+df.format(calendar.getTime()));
												
												// A non-empty file marks the record with cloud flag
												// 99; the snapshot name is the video name with
												// ".avi" replaced by ".jpg", e.g. "a.avi" gives
												// "a.jpg".
												if(alarmFile.length() > 0 )
												{
													alarmCloudFlag = 99;
													alarmVideo = alarmFile;
													alarmSnap = alarmFile;
													alarmSnap = alarmSnap.replace(".avi",".jpg");

												}
												// Several category codes map to one alarmType, and
												// RCSOSKey, PanicButton and Keyboard all share type
												// 8. A category with no case leaves alarmType -1 and
												// the row is still inserted.
												switch (category)
												{
												//PIRMotionSensor
												case 0x1: case 0x17: case 0x29:
												{
													String tmpStr = getText(R.string.PIRMotionSensor).toString();
													alarmType = 1;
												}
												break;
												//Door sensor opened / closed
												case 0x2: case 0x16:
												{
													// Only the exact strings "door_opend" and
													// "door_closed" set a type; any other data leaves
													// alarmType -1 for categories 0x2 and 0x16.
													if (data.equals("door_opend"))
													{
														String tmpStr = getText(R.string.DoorSensor1).toString();
														alarmType = 2;

													}
													else if (data.equals("door_closed"))
													{
														String tmpStr = getText(R.string.DoorSensor2).toString();
														alarmType = 16;
													}
												}
												break;
												//SmokeDetector
												case 0x3: case 0x1b: case 0x2a:
												{
													String tmpStr = getText(R.string.SmokeDetector).toString();
													alarmType = 3;
												}
												break;
												//RCSOSKey
                                            	case 0x4: case 0x18: case 0x30:  
                                        		{
                                            	String tmpStr = getText(R.string.RCSOSKey).toString();
												alarmType = 8;
                                        		}
                                            	break;
                                            
                                        		//PanicButton
                                            	case 0x8: case 0x1d: case 0x2f:  
                                        		{
                                            	String tmpStr = getText(R.string.PanicButton).toString();
												alarmType = 8;
                                        		}
                                            	break;
												//Key pad
                                           	 	case 0x11:  
                                        		{
                                            	String tmpStr = getText(R.string.Keyboard).toString();
												alarmType = 8;
                                        		}
                                            	break;
                                            
                                        		//SOSMedicalHelp
                                            	case 0x9:   
                                        		{
                                            	String tmpStr = getText(R.string.SOSMedicalHelp).toString();
												alarmType = 9;
                                        		}
                                            	break;
                                            
                                        		//GasDetector
                                            	case 0x19: case 0x2c:   
                                        		{
                                            	String tmpStr = getText(R.string.GasDetector).toString();
												alarmType = 25;
                                        		}
                                            	break;
                                            
                                        		//Water_Detector
                                            	case 0x1a: case 0x33:  
                                        		{
                                            	String tmpStr = getText(R.string.Water_Detector).toString();
												alarmType = 26;
                                        		}
                                            	break;
                                            
                                        		//GlassBrokenSensor
                                            	case 0x1e: case 0x34:  
                                        		{
                                            	String tmpStr = getText(R.string.GlassBrokenSensor).toString();
												alarmType = 30;
                                        		}
                                            	break;
                                            
                                        		//Door sensor
                                            	case 0x20: case 0x28:  
                                        		{
                                            	String tmpStr = getText(R.string.DoorSensor1).toString();
												alarmType = 32;
                                        		}
                                            	break;
                                            
                                            	//Sensor lock
                                            	case 0x3e:
                                            	{
                                            	String tmpStr = getString(R.string.my_sensor_lock).toString();
												alarmType = 62;
                                            	}
                                            	break;
                                            
												default:
												{

												}
												break;
												}
												
												//module id as upper-case hex, padded to 6 digits
												String moduleIDNew = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
												while( moduleIDNew.length() < 6)
													moduleIDNew = "0" + moduleIDNew;
												
												alarmExternalID = moduleIDNew;
												
												//寫入DB
												SQLHelper.insertAlarmRecord(db, 
														alarmRecord, //alarmRecord
														alarmDevID,  //alarmDevID
														alarmType,//alarmType
														alarmChannel,//alarmChannel
														alarmCategory,//alarmCategory
														alarmExternalID,//alarmExternalId
														alarmVideo,//alarmVideo
														alarmSnap,//alarmSnap
														alarmData,//alarmData
														alarmTime,//alarmTime
														alarmCloudFlag,//alarmCloudFlag
														account,
														msgID,
														sNFlag);

											}

										} 
										catch (JSONException e) {
											e.printStackTrace();
										}
									}//for (int i = 0; i < listTmp.size(); i++)
									
									//結果
									msg.what = 9987723;	
									msg.arg1 = retValue;
									msg.obj = listTmp;
									myHandler.sendMessage(msg);		
								}//public void run() 
							});			
							//執行Thread
							workThread.start();
						}
					}
				}
			}
			break;
		default:
        	break;
		}
	}
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	public void OnClickBack(View v)
	{
		ValtaBexApplication.MyLog( "mlog", "myu", "OnClickBack isStartWithNotification "+isStartWithNotification);
		ValtaBexApplication.MyLog( "mlog", "myu", "OnClickBack AccountCameraListActivity.isStart "+AccountLoginActivity.isStart);
		
		// Records the login activity's isStart value at the time Back was pressed. If it changes
		// during the delay, the login screen is not restarted.
		isStartCameraList = AccountLoginActivity.isStart;
		
		// The UI is blocked for the 500 ms delay so no further scrolling or clicks start work
		// while the activity closes.
		isProgress = true;
		setUIToWait(true);
		Thread workThread = new Thread(new Runnable()
		{
			public void run()
			{
				try { Thread.sleep(500); } catch (Exception e) {}

				runOnUiThread(new Runnable()
				{
					public void run()
					{
						// Skips the work if the activity is already finishing, so a repeated back
						// press cannot restart the login screen twice.
						if (isFinishing() == false)
						{
							isProgress = false;
							setUIToWait(false);
							NotificationActivity.this.finish();
							ValtaBexApplication.MyLog( "mlog", "myu", "b OnClickBack isStartWithNotification "+isStartWithNotification);
							ValtaBexApplication.MyLog( "mlog", "myu", "b OnClickBack AccountCameraListActivity.isStart "+AccountLoginActivity.isStart);
							// Only when the activity was opened from a notification is the badge
							// cleared and the login activity restarted as a fresh task, so Back
							// does not leave an empty stack.
							if(isStartWithNotification == 1)
							{
								if(AccountLoginActivity.isStart == isStartCameraList)
								{
									SystemParameterUtil.SetBadgeCount(getApplicationContext(),0);
									
									ValtaBexApplication.isLoginBadgeCountAdd = 0;
									ValtaBexApplication.MyLog( "mlog", "myu","ValtaBexApplication.isLoginBadgeCountAdd clear");
									
									Intent intent = new Intent(NotificationActivity.this,AccountLoginActivity.class);
							 		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							 		Bundle bundle = new Bundle();
							 		bundle.putString("isStartWithNotification", "isStartWithNotification");
									intent.putExtras(bundle);
							 		startActivity(intent);
								}	
							}
						}
					}//public void run()
				});
			}//public void run() 
		});			
		//執行Thread
		workThread.start();	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean b;

		// Only the first back-key event is handled; auto-repeat events fall through to the default
		// handling, so holding the key does not run OnClickBack more than once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			b = true;
			OnClickBack(null);
		}
		else
		{
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

}
