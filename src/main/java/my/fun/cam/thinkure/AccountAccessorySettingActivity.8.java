package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import com.ralnoria.cam_ctrl.AlarmPlan;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.usersysclient.DeviceDiscriptor;
import java.util.ArrayList;
import java.util.List;

public class AccountAccessorySettingActivity extends Activity {

	String account;
	String password;
	String cameraID;
	
	static int requestSeq = 0;
	
	private static boolean isProgress = false;
	

	
	public static int jqType = 0;
	public static String jqOther = "";
	
	class ListLinkCamera
	{
		public ArrayList<String> listVideoLinkageCamera = null;
		public ArrayList<String> listVideoLinkageCameraName = null;
		
		
	}
	
	public static RFModuleCustomInfo customInfo = null;
	public static RFModuleInfo info = null;

	public void OnClickBackSensorPlanWeekday(View v) {
	}
	
	public void OnClickAlwaysDisable(View v) {
		isProgress = true;
		setUIToWait(true);
		Thread workThread = new Thread(new Runnable() {
			int retValue = 0;
			public void run() {
				Message msg = new Message();
				// Each request bumps the shared counter and tags its message with it in arg2, so
				// the handler can tell replies from different requests apart. The counter is
				// static and not synchronized.
				requestSeq ++;
				msg.arg2 = requestSeq;	
				
				// When unsupported functions are not disabled, toggling goes through
				// RequestAddRFModule with the full info object. Otherwise the later branches use
				// RequestCtrlRFModule, so the two paths reach the camera through different calls.
				if(AccountNewMainActivity.isDisableUnsupportedFunction != 1)
				{	
					// Enable value 3 is the stopped state here; this branch re-enables with 0 and
					// reports 99944433, while the else branch stops with 3 and reports 95934534.
					if(info.getEnable() == 3){
						info.setEnable(0);
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
						
						// Retry loop: -1113 and -1114 trigger a fresh login and, on success, a
						// repeat of the request. -1117 is treated as a login success, so the
						// request is simply sent again. The loop has no attempt limit, so a server
						// that keeps returning these codes keeps this thread spinning.
						while(retValue == -1113 || retValue == -1114 || retValue == -1117){
							if(retValue == -1117){
								retValue = 0;
							}else{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if(retValue == 0){
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
							}
						}
						
						ArrayList<String> ids = new ArrayList<String>();
						ids.add(info.getID() + "");
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						// Runs after the add request whatever its outcome; only this control
						// call's result reaches the handler in arg1.
						retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID,ids ,1 , 1);
						
						while(retValue == -1113 || retValue == -1114 || retValue == -1117){
							if(retValue == -1117){
								retValue = 0;
							}else{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if(retValue == 0){
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID,ids ,1 , 1);
							}
						}
						msg.what = 99944433;
						msg.arg1 = retValue;
						handler.sendMessage(msg);
					}else{
						// info is changed locally before the request is sent, so on failure the
						// static info still holds the new value.
						info.setEnable(3);
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
						
						while(retValue == -1113 || retValue == -1114 || retValue == -1117){
							if(retValue == -1117){
								retValue = 0;
							}else{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if(retValue == 0){
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
							}
						}
						msg.what = 95934534;
						msg.arg1 = retValue;
						handler.sendMessage(msg);
					}
					return;
				}
				
				// Enable value 2 is the 24-hour zone. Stopping it first asks for confirmation on
				// the UI thread, and this worker returns without posting a message. The wait state
				// is then cleared either by the dialog's cancel button or by the handler once the
				// second worker reports.
				if(info.getEnable() == 2){ // 24小时防区
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置样式为无标题
							dialogView.setContentView(R.layout.account_dialog_yes_no); 
							dialogView.setCancelable(false);
							TextView txtView = (TextView) dialogView.findViewById(R.id.textView2);
							Button btnNimei = (Button) dialogView.findViewById(R.id.button1);
							Button btnKaiqi = (Button) dialogView.findViewById(R.id.button2);
							btnNimei.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									// Cancelling sends no request, so the wait UI must be reset
									// here. Nothing else would clear it.
									dialogView.dismiss();
									//Close 逻辑
									isProgress = false;
									setUIToWait(false);
								}
							});
							btnKaiqi.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialogView.dismiss();
									Thread workThread = new Thread(new Runnable() {
										int retValue = 0;
										public void run() {
											Message msg = new Message();
											requestSeq ++;
											msg.arg2 = requestSeq;	
											
											// After confirmation the sensor is first switched with
											// action 1 and then stopped with action 3, and the two
											// calls run in that order. Only the second call's
											// result reaches the handler.
											info.setEnable(1);
											
											ArrayList<String> ids = new ArrayList<String>();
											ids.add(info.getID() + "");
											ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
											retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID,ids ,1 , 1);
											
											while(retValue == -1113 || retValue == -1114 || retValue == -1117){
												if(retValue == -1117){
													retValue = 0;
												}else{
													ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
													retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
												}
												if(retValue == 0){
													ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
													retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID,ids ,1 , 1);
												}
											}

											info.setEnable(3);
											
											ArrayList<String> ids1 = new ArrayList<String>();
											ids1.add(info.getID() + "");
											ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
											retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID,ids1 ,3 , 1);
											
											while(retValue == -1113 || retValue == -1114 || retValue == -1117){
												if(retValue == -1117){
													retValue = 0;
												}else{
													ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
													retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
												}
												if(retValue == 0){
													ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
													retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID,ids1 ,3 , 1);
												}
											}
											msg.what = 95934534;
											msg.arg1 = retValue;
											handler.sendMessage(msg);
											
										}
									});
									workThread.start();
								}
							});
							txtView.setText("24小时防区，是否继续停用？");
							dialogView.show();
						}
					});
					return;
				}
				
				//状态为停用时重新启用
				if(info.getEnable() == 3){ 
						info.setEnable(1);
						ArrayList<String> ids = new ArrayList<String>();
						ids.add(info.getID() + "");
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID, ids, 1, 1);
						
						while(retValue == -1113 || retValue == -1114 || retValue == -1117){
							if(retValue == -1117){
								retValue = 0;
							}else{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if(retValue == 0){
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID,ids ,1 , 1);
							}
						}
					
					msg.what = 99944433;
					msg.arg1 = retValue;
					handler.sendMessage(msg);
					return;
				}
				
				//其他状态，停用
				info.setEnable(3);
				ArrayList<String> ids = new ArrayList<String>();
				ids.add(info.getID() + "");
				ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
				retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID,ids ,3 , 1);
				
				while(retValue == -1113 || retValue == -1114 || retValue == -1117){
					if(retValue == -1117){
						retValue = 0;
					}else{
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
					}
					if(retValue == 0){
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID,ids ,3 , 1);
					}
				}
				msg.what = 95934534;
				msg.arg1 = retValue;
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}

	public void OnClickSituation(View v) {
		Intent jqIntent = new Intent(this, AccountAccessoryJQActivity.class);
		Bundle jqBundle = new Bundle();
		jqBundle.putString("cameraID", cameraID);
		jqBundle.putString("password", password);
		jqBundle.putString("account", account);
		jqBundle.putInt("jqType", jqType);
		jqBundle.putString("jqOther", jqOther);
		// 0 is passed as moduleID when no customInfo has been loaded yet.
		long tmpModuleID = 0;
		if (customInfo != null) {
			tmpModuleID = customInfo.getID();
		}
		jqBundle.putLong("moduleID", tmpModuleID);
		jqIntent.putExtras(jqBundle);
		// Request code 777 is the one onActivityResult must match for the result of this screen.
		startActivityForResult(jqIntent, 777);
	}

	public void OnClickVideoLinkage(View v) {
		isProgress = true;
		setUIToWait(true);

		Thread workThread = new Thread(new Runnable() {
			int retValue = 0;
			public void run() {
				Message msg = new Message();
				requestSeq ++;
				msg.arg2 = requestSeq;	

				ListLinkCamera tmpListLinkCamera = new ListLinkCamera();
				tmpListLinkCamera.listVideoLinkageCamera = new ArrayList<String>();
				tmpListLinkCamera.listVideoLinkageCameraName = new ArrayList<String>();

				ValtaBexApplication.MyLog("e", "myu", "CheckSpeed AccountCameraListActivity RequestGetDevList all");
				ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
				retValue = ValtaBexApplication.mUserSysClient.RequestGetDevList(-1);				
				// Only -113 leads to a re-login. If the login fails with any other code, the loop
				// ends and that code is reported as the result.
				while(retValue == -113){
					ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
					retValue = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext()),SystemParameterUtil.getCountry(getApplicationContext())).getResult();
					if(retValue == 0){
						retValue = ValtaBexApplication.mUserSysClient.RequestGetDevList(-1);
					}
				}
				
				if(retValue == 0){
					ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
					List<DeviceDiscriptor> tmpList =ValtaBexApplication.mUserSysClient.GetDevList();
					// 跳过 1212250000 到 1212259999 之间的设备
					if (tmpList.size() > 0) {
						for (int i = 0; i < tmpList.size(); i++) {
							DeviceDiscriptor tmpDev = tmpList.get(i);
							// The device IDs are compared as strings, so the range test is
							// lexicographic. It matches only IDs of the same length, from
							// 1212250000 to 1212259999. For example, "12122500001" also sorts
							// inside the range and is skipped.
							if (!(tmpDev.getDeviceId().compareTo("" + "1212250000") >= 0 && tmpDev.getDeviceId().compareTo("" + "1212259999") <= 0)) {
								ValtaBexApplication.MyLog("mlog", "myu", "listVideoLinkageCamera add " + tmpDev.getDeviceId() + " " + tmpDev.getDeviceName());
								// The two lists are filled together, so index i of the ID list and
								// of the name list always refer to the same device.
								tmpListLinkCamera.listVideoLinkageCamera.add(tmpDev.getDeviceId());
								tmpListLinkCamera.listVideoLinkageCameraName.add(tmpDev.getDeviceName());
							}
						}
					}
							
				}
				msg.what = 85930043;
				msg.arg1 = retValue;
				// The lists are sent even when retValue is not 0, and in that case they are empty.
				msg.obj = tmpListLinkCamera;
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}

	private final Handler handler;
	
	
	/**
	 * The adapter keeps its own reference to the list it was given, so changes to that list are
	 * seen by both.
	 */
	class AccountAccessoryPlanListActivityItemAdapter extends ArrayAdapter<AlarmPlan> {
		List<AlarmPlan> recordList = null;
		AccountAccessoryPlanListActivityItemAdapter myThis = this;
		public AccountAccessoryPlanListActivityItemAdapter(Context context,
				int textViewResourceId, List<AlarmPlan> objects) {
			super(context, textViewResourceId, objects);
			recordList = objects;
		}
	}
}
