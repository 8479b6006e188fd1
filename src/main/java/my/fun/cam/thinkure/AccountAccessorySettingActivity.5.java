package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.ralnoria.cam_ctrl.AlarmGlobalConfigureResult;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.SensorAction;
import com.ralnoria.usersysclient.UserDetail;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountAccessorySettingActivity extends Activity
{
	class MySirenDelay
	{
		long sensorID = 0;
		int delay = 0;
	}
	UserDetail myUserDetail;//宣告使用者
	AlarmGlobalConfigureResult.AlarmGlobalConfigure alarmGlobalConfig;
	int armDelay;
	int isB13 = 0;
	
	private static String[] listDelay = {"15s","30s","60s"};
	private static String[] listDelaySiren = {ValtaBexApplication.mContext.getString(R.string.my_no_delay),"15s","30s","60s"};
	private static boolean isProgress = false;
	
	public static RFModuleCustomInfo customInfo = null;
	
	String cameraID;
	String account;
	String password;
	
	static int requestSeq = 0;
	
	private final Handler handler;
	
	public void OnClickInputSirenDelay(View v)
	{
		if(isB13!=0)
		{
			// The siren delay dialog opens only when isB13 is non-zero; otherwise the click does
			// nothing.
			final Dialog dialogView=new Dialog(AccountAccessorySettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog_one_edittext_select);
			dialogView.setCancelable(false);
			
			TextView textView = (TextView)dialogView.findViewById(R.id.textView1);
			textView.setText(this.getString(R.string.my_input_siren_delay));
			final EditText editText = (EditText)dialogView.findViewById(R.id.editText1);
			// The keyboard is numeric, but the list button can still fill in texts like "15s", so
			// later parsing strips everything except digits.
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			Button buttonList = (Button)dialogView.findViewById(R.id.button3);
			buttonList.setOnClickListener(new View.OnClickListener() {    		
				@Override
				public void onClick(View v) {
					
					new AlertDialog.Builder(AccountAccessorySettingActivity.this)          
			        .setTitle( "" )
			        .setIcon(R.drawable.ic_launcher)          
			        .setItems( listDelaySiren,           
			                   new DialogInterface.OnClickListener(){        
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ValtaBexApplication.MyLog("i", "myu", "i"+which);
							editText.setText(listDelaySiren[which]);
						}
					})
			        .show();
				}
			});
			
			Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
			Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
			
			buttonCancel.setOnClickListener(new View.OnClickListener() {    		
				@Override
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
			
			buttonConfirm.setOnClickListener(new View.OnClickListener() {    		
				@Override
				public void onClick(View v) {
					if(editText.getText().toString().length()==0)
					{
						Dialog dialogView=new Dialog(AccountAccessorySettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						
						TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
						buttonCancel.setOnClickListener(new View.OnClickListener() {    		
							@Override
							public void onClick(View v) {
								dialogView.dismiss();
							}
						});
						textView.setText(R.string.my_error_select_siren_delay);
						dialogView.show();
					}
					else
					{
						dialogView.dismiss();
						// isProgress and setUIToWait are set before the worker starts, so the UI
						// waits until the handler receives the result.
						isProgress = true;
						setUIToWait(true);
						Thread workThread = new Thread(new Runnable()
						{
							public void run()
							{
								Message msg = new Message();
								
						    	// requestSeq is static and is incremented on the worker thread, so
						    	// it is shared by every instance and every request.
						    	requestSeq++;
						    	msg.arg2 = requestSeq;
						    	
						    	ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						    	ArrayList<SensorAction> mySensorAction = new ArrayList<SensorAction>();
						    	int retValue = ValtaBexApplication.mCamCtrlClient.RequestGetSensorAction(cameraID, 1, mySensorAction);
						    	// Retry loop: -1113 and -1114 trigger a fresh login followed by
						    	// one more read, repeating until another code comes back; -1117 is
						    	// treated as success and ends the loop with retValue 0.
						    	while(retValue==-1113||retValue==-1114||retValue==-1117){
									if(retValue == -1117)
										retValue = 0;
									else
									{
										ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
										retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
									}

									if(retValue==0)
									{
										ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
										retValue = ValtaBexApplication.mCamCtrlClient.RequestGetSensorAction(cameraID, 1, mySensorAction);
								    }
								}
								if(retValue == 0)
								{
									boolean isExist = false;
									ArrayList<MySirenDelay> listSirenDelayAll = new ArrayList<MySirenDelay>();
									
									if(mySensorAction.size()>0)
									{
										// Only the first returned SensorAction is read; its action
										// string is expected to be JSON holding a "siren_delay"
										// array of {"s": sensor id, "d": delay} entries.
										String JsonResult = mySensorAction.get(0).getAction();
										
										try {
											
											JSONObject jsonO = new JSONObject(JsonResult);
											JSONArray log_list = jsonO.getJSONArray("siren_delay");
											
											
											for(int i=0;i<log_list.length();i++)
											{
												MySirenDelay tmpDelay = new MySirenDelay();
												JSONObject tmp = log_list.getJSONObject(i);
												tmpDelay.sensorID = tmp.getInt("s");
												tmpDelay.delay = tmp.getInt("d");
												
												// The entry for this accessory is rewritten in place
												// and the others are kept unchanged, so the camera
												// receives the whole list back with only one delay
												// altered.
												if(tmpDelay.sensorID == customInfo.getID())
												{
													isExist = true;
													// Picking the first list item (the localized "no
													// delay" text) stores 0; any other text keeps only
													// its digits, so "30s" becomes 30.
													if(editText.getText().toString().equals((String)listDelaySiren[0]))
														tmpDelay.delay = 0;
													else
														tmpDelay.delay = Integer.valueOf(
																editText.getText().toString().replaceAll("[^0-9]", ""));
												}
												
												listSirenDelayAll.add(tmpDelay);
											}
									    	
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									
									// A sensor not yet in the list, or an empty SensorAction
									// result, gets a new entry appended.
									if(!isExist)
									{
										MySirenDelay tmpDelay = new MySirenDelay();
										tmpDelay.sensorID = customInfo.getID();
										if(editText.getText().toString().equals((String)listDelaySiren[0]))
											tmpDelay.delay = 0;
										else
											tmpDelay.delay = Integer.valueOf(
													editText.getText().toString().replaceAll("[^0-9]", ""));
										
										listSirenDelayAll.add(tmpDelay);
									}
										
									// The JSON is assembled by hand; with two entries it reads
									// {"siren_delay":[{"s":5,"d":0},{"s":7,"d":30}]}. The list
									// always has at least one entry here, so the string is never
									// left empty.
									String tmpDelayString = "";
									if(listSirenDelayAll.size()>0)
									{
										tmpDelayString=tmpDelayString+"{\"siren_delay\":[";
										for(int i=0;i<listSirenDelayAll.size();i++)
										{
											tmpDelayString=tmpDelayString+"{";
											tmpDelayString=tmpDelayString+"\"s\":"+listSirenDelayAll.get(i).sensorID+",";
											tmpDelayString=tmpDelayString+"\"d\":"+listSirenDelayAll.get(i).delay;
											tmpDelayString=tmpDelayString+"}";
											
											if(i!=listSirenDelayAll.size()-1)
												tmpDelayString=tmpDelayString+",";
										}
										tmpDelayString=tmpDelayString+"]}";
									}
									
							    	ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
							    	retValue = ValtaBexApplication.mCamCtrlClient.RequestSetSensorAction(cameraID, customInfo.getID(), tmpDelayString);
									// Same retry rule as for the read: a fresh login on -1113 or
									// -1114, and -1117 counts as success.
									while(retValue==-1113||retValue==-1114||retValue==-1117){
										if(retValue == -1117)
											retValue = 0;
										else
										{
											ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
											retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
										}
	
										if(retValue==0)
										{
											ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
											retValue = ValtaBexApplication.mCamCtrlClient.RequestSetSensorAction(cameraID, customInfo.getID(), tmpDelayString);
									    }
									}
									if(retValue == 0)
									{
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												TextView textSirenDelay = (TextView) findViewById(R.id.TextView24);
												try
												{
													// Shows only the digits of the entered text; the "no
													// delay" text has none, so the parse throws and "0"
													// is shown instead.
													textSirenDelay.setText(""+Integer.valueOf(editText.getText().toString().replaceAll("[^0-9]", "")));
												}
												catch(Exception e)
												{
													textSirenDelay.setText("0");
												}
											}
										});
									}
								}
								
								// Sent even when the read failed, so the handler can always clear
								// the wait state; arg2 carries the sequence number of this
								// request.
								msg.what = 87954673;
								msg.arg1 = retValue;
								handler.sendMessage(msg);
							}
						});
						workThread.start();
					}
				}
			});
			
			dialogView.show();
		}
	}
	public void OnClickInputAlarmDelay(View v)
	{		
		final Dialog dialogView=new Dialog(AccountAccessorySettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext_select);
		dialogView.setCancelable(false);
		
		TextView textView = (TextView)dialogView.findViewById(R.id.textView1);
		textView.setText(this.getString(R.string.my_input_alarm_delay));
		final EditText editText = (EditText)dialogView.findViewById(R.id.editText1);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		Button buttonList = (Button)dialogView.findViewById(R.id.button3);
		buttonList.setOnClickListener(new View.OnClickListener() {    		
			@Override
			public void onClick(View v) {
				
				new AlertDialog.Builder(AccountAccessorySettingActivity.this)          
		        .setTitle( "" )
		        .setIcon(R.drawable.ic_launcher)          
		        .setItems( listDelay,           
		                   new DialogInterface.OnClickListener(){        
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ValtaBexApplication.MyLog("i", "myu", "i"+which);
						editText.setText(listDelay[which]);
					}
				})
		        .show();
			}
		});
		
		Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
		Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {    		
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
		
		buttonConfirm.setOnClickListener(new View.OnClickListener() {    		
			@Override
			public void onClick(View v) {
				if(editText.getText().toString().length()==0)
				{
					Dialog dialogView=new Dialog(AccountAccessorySettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					
					TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
					Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener() {    		
						@Override
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					textView.setText(R.string.my_error_select_arm_delay);
					dialogView.show();
				}
				else
				{
					dialogView.dismiss();
					isProgress = true;
					setUIToWait(true);
					Thread workThread = new Thread(new Runnable()
					{
						public void run()
						{
							Message msg = new Message();
							
					    	requestSeq++;
					    	msg.arg2 = requestSeq;
					    	 	
					    	ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					    	// The delay is the entered text with non-digits removed, e.g. "60s"
					    	// becomes 60; text without digits makes parseInt throw on this worker
					    	// thread.
					    	int retValue = ValtaBexApplication.mCamCtrlClient.RequestSetAlarmDelay(cameraID, customInfo.getID(), 1, Integer.parseInt(editText.getText().toString().replaceAll("[^0-9]", "")));
							// -1113 and -1114 trigger a fresh login and a retry of the set; -1117
							// is treated as success.
							while(retValue==-1113||retValue==-1114||retValue==-1117){
								if(retValue == -1117)
									retValue = 0;
								else
								{
									ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
									retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
								}

								if(retValue==0)
								{
									ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
									retValue = ValtaBexApplication.mCamCtrlClient.RequestSetAlarmDelay(cameraID, customInfo.getID(), 1, Integer.valueOf(editText.getText().toString().replaceAll("[^0-9]", "")));
							    }
							}
							// armDelay is updated whatever the result code is, so it shows the
							// requested value even when the set failed.
							armDelay = Integer.valueOf(editText.getText().toString().replaceAll("[^0-9]", ""));
							
							// The handler uses message code 54541 for the alarm delay result.
							msg.what = 54541;
							msg.arg1 = retValue;
							handler.sendMessage(msg);
						}
					});
					workThread.start();
				}
			}
		});
		
		dialogView.show();
	}
	public void OnClickSMSAlarm(View v)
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
		    	 		
		    	ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());  	
				int retValue = ValtaBexApplication.mUserSysClient.RequestUserDetail(myUserDetail);
				// Log in again while the session is reported as expired, then retry
				while(retValue==-113||retValue==-114){
					ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
					int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password,
							ValtaBexApplication.getLocaldeviceId(getApplicationContext()),SystemParameterUtil.getCountry(getApplicationContext())).getResult(); 
					// If the login fails its code is kept, which ends the loop unless the code is
					// itself -113 or -114.
					retValue = retValueLogin;
					if(retValueLogin==0)
						retValue = ValtaBexApplication.mUserSysClient.RequestUserDetail(myUserDetail);
			    }
				
				// The handler uses message code 54678 for the user detail result.
				msg.what = 54678;
				msg.arg1 = retValue;
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}
	
	public void OnClickBackSMS(View view) {
		// Restores the main settings layout, so the email text has to be filled in again and
		// UpdateLayout called to repopulate the other views.
		setContentView(R.layout.account_accessory_setting);
		
		TextView textEmail = (TextView) findViewById(R.id.textView15);
		textEmail.setText(alarmGlobalConfig.getAlarmEmail());
		
		TextView view1 = (TextView) findViewById(R.id.TextView01);
		UpdateLayout();
	}
}
