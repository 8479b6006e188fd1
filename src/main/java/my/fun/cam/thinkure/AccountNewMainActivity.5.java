package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ralnoria.cam_ctrl.DevExternalStorageResult;
import com.ralnoria.pcs.ClientAuthCtx;
import com.ralnoria.pcs.CloudDiskType;
import com.ralnoria.pcs.PCSKeyManager;
import com.ralnoria.provice_center.UserClientServerCollection;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class AccountNewMainActivity extends Activity {
	private static boolean isProgress = false;
	static int requestSeq = 0;
	
	String account;
	String password;
	AccountCameraListActivity.AccountCameraInfo currentDeviceInfo;
	
	int isDoorbell = 0;
	int isDeviceGetVersionOnline = 0;		
	ImageButton buttonAcceptCall;			
	ImageButton buttonNoDisturb;
	FrameLayout layoutTop1;
	FrameLayout layoutTop2;
	FrameLayout layoutTop3;
	FrameLayout layoutTop4;
	FrameLayout layoutTop5;
	FrameLayout layoutTop6;
	
	public void OnClickCloud(View v){
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickCloud");
		
		isProgress = true;
		setUIToWait(true);
		
		final AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
		Thread workThreadCloud = new Thread(new Runnable() {
			@Override
			public void run() {
				if(tmpCameraMy.cloudStorageOpened == -999 || tmpCameraMy.cloudStorageOpened == -1){
					ClientAuthCtx ctx = new ClientAuthCtx();
					ctx.setCamID(tmpCameraMy.id);
					ctx.setGroupID(tmpCameraMy.sn);
					ctx.setUserName(account);
					ctx.setPass(password);

					Map<String,String> pcsStatus = null;
					try{
						if(SystemParameterUtil.getCloudServerIP(getApplicationContext()).length() == 0){
							UserClientServerCollection set = new UserClientServerCollection();
							int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(getApplicationContext()), set);
							if (retTmp == 0)
							{
								SystemParameterUtil.setCloudServerIP(getApplicationContext(), set.getUserSysServer().getServerUrl());
							}
						}
						if(SystemParameterUtil.getCloudServerIP(getApplicationContext()).length() > 0){
							PCSKeyManager pcsKeyManager = new PCSKeyManager();
							pcsStatus = pcsKeyManager.CheckCameraPCSStatus("http://" + SystemParameterUtil.getCloudServerIP(getApplicationContext()) + ":8080/CloudAlarmCenter/GetAuthstatusAction.action", ctx);
						}
					}catch(ClientProtocolException e){
		            	e.printStackTrace();
		            }catch(IOException e){
		            	e.printStackTrace();
		            }catch(JSONException e){
		            	e.printStackTrace();
		            }
					
					ValtaBexApplication.MyLog("e","myu","pcsStatus " + pcsStatus);
					if(pcsStatus != null && pcsStatus.get("pcs_register") != null && pcsStatus.get("pcs_type") != null){
						tmpCameraMy.cloudStorageOpened = Integer.parseInt(pcsStatus.get("pcs_type"));
					}
				}
				
				runOnUiThread(new Runnable() { 
					@Override
					public void run() {	
						isProgress = false;
						setUIToWait(false);
					}
				});
				
				if(tmpCameraMy.cloudStorageOpened == 0){
					if(tmpCameraMy.type == 0){
						runOnUiThread(new Runnable() { 
							@Override
							public void run() {	
								isProgress = true;
								setUIToWait(true);
							}
						});
						
						Thread workThread = new Thread(new Runnable() {   
			                @Override
			                public void run() {   
			                	if (tmpCameraMy.cloudStorageOpened <= 0) {
			                		Message msg = new Message();
			                		requestSeq++;
			                		msg.arg2 = requestSeq; 
			                		
			    					ArrayList<CloudDiskType> diskList = new ArrayList<CloudDiskType>();
			    					int retValue = GetCloudStorageList(tmpCameraMy.id, diskList);
			    					
			                		msg.what = 2010;
			                		msg.arg1 = retValue;
			                		msg.obj = diskList;
			            			handler.sendMessage(msg);
			                	}
			                } 
						});   
						workThread.start();
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() { 
								final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialogView.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);
								
								TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
								
								Button buttonCancel = (Button) dialogView.findViewById(R.id.button1); 
								
					            buttonCancel.setOnClickListener(new View.OnClickListener() {
					                public void onClick(View v) {
					                	dialogView.dismiss();
					                }
					            });
					            
					            textView.setText(getString(R.string.no_cloud_storage));
					            
					            dialogView.show();
							}
						});
						
					}
				}else if(tmpCameraMy.cloudStorageOpened > 0){
					runOnUiThread(new Runnable() { 
						@Override
						public void run() {	
							Intent intent = new Intent(AccountNewMainActivity.this, AccountCloudDataListActivity.class);
							Bundle bundle = new Bundle();
				    		bundle.putString("cameraSN", tmpCameraMy.sn);
				    		bundle.putString("cameraID", tmpCameraMy.id);
				    		bundle.putString("cameraName", tmpCameraMy.name);
				    		bundle.putString("account", account);
				    		bundle.putString("password", password); 
	
				    		bundle.putInt("cameraType", tmpCameraMy.type);
				    		bundle.putInt("cloudStorageOpened", tmpCameraMy.cloudStorageOpened);
				    		intent.putExtras(bundle);
				    		startActivityForResult(intent, 4);
						}
					});
				}
			}
		});
		workThreadCloud.start();
	}
	
	public void OnClickRecord(View v){
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickRecord " + isDeviceGetVersionOnline + " " + isDoorbell);
		
		if(this.isDoorbell != 1){
			LinearLayout layoutVideoRecord = (LinearLayout) findViewById(R.id.layoutVideoRecord);
			double HiddenValue = layoutVideoRecord.getAlpha(); 
			if(HiddenValue == 1.0 && currentDeviceInfo != null && this.isDeviceGetVersionOnline == 1){
				//--------check to see whether sdcard exist
				isProgress = true;
				setUIToWait(true);
				
				Thread workThread = new Thread(new Runnable() {   
	                @Override
	                public void run() {   
	                	Message msg = new Message();
	                	requestSeq++;
	            		msg.arg2 = requestSeq;
	            		
		            	int retValueExtStorage = 0; //0:no sdcard,1:sdcard ok,2:sdcard status error
		                ArrayList<DevExternalStorageResult> extStorage = new ArrayList<DevExternalStorageResult>();
		                int retExtStorage = ValtaBexApplication.mCamCtrlClient.RequestGetExtStorage(currentDeviceInfo.id, extStorage);
		                int retValue = retExtStorage;
		                // log in again while the session is reported as logged out
		                while (retValue == -113 || retValue == -114) 
		                {
		                	ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
		                	int retValueLogin = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
							retValue = retValueLogin;
		                	if (retValueLogin == 0){
		                		retExtStorage = ValtaBexApplication.mCamCtrlClient.RequestGetExtStorage(currentDeviceInfo.id, extStorage);
		                		retValue = retExtStorage;
		                	}
		                }
		                if (retExtStorage == 0 && extStorage.size() > 0) 
		                {
		                	if (extStorage.get(0).LocalStoreStatus == 0)
		                		retValueExtStorage = 1;
		                	else
		                		retValueExtStorage = 2;
		                } 
		                
	                	msg.what = 87983535;
	                	msg.arg1 = retValueExtStorage;
	        			handler.sendMessage(msg);
	                } 
				});   
				workThread.start();
			}
		}
	}
	
	public void OnClickDetail(View v){
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickDetail");
		
		if(currentDeviceInfo != null){
			Intent intent = new Intent(this, AccountCameraInfoActivity.class);
			AccountCameraInfoActivity.camInfo = currentDeviceInfo;
			Bundle bundle = new Bundle();
    		bundle.putString("cameraID", currentDeviceInfo.id);
    		bundle.putString("cameraName", currentDeviceInfo.name);
    		bundle.putInt("cameraType", currentDeviceInfo.type);
    		bundle.putString("account", account);
    		bundle.putString("password", password);
    		if(currentDeviceInfo.latitude == null) bundle.putFloat("latitude", 0);
    		else bundle.putFloat("latitude", currentDeviceInfo.latitude);
    		if(currentDeviceInfo.longitude == null) bundle.putFloat("longitude", 0);
    		else bundle.putFloat("longitude", currentDeviceInfo.longitude);
    		
    		intent.putExtras(bundle);
    		startActivityForResult(intent, 2);
		}
	}
	
	public void OnClickDelete(View v){
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickDelete");
		
		if(currentDeviceInfo != null){
			if(currentDeviceInfo.type == 0){ 
				final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogView.setContentView(R.layout.account_dialog_yes_no_delete_device);
				dialogView.setCancelable(false);
				
				TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
				final TextView textViewIDPrefix = (TextView) dialogView.findViewById(R.id.textView3);
				final EditText editIDSuffix = (EditText) dialogView.findViewById(R.id.editText1); 
				textViewIDPrefix.setText(currentDeviceInfo.id.trim().substring(0, 6));
				
				Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
				Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
				
				buttonCancel.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	dialogView.dismiss();
	                }
	            });
	            buttonConfirm.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	// the user has to type the rest of the device id to confirm
                		if(editIDSuffix.getText() != null && editIDSuffix.getText().toString() != null 
                				&& editIDSuffix.getText().toString().equals(currentDeviceInfo.id.trim().substring(6, 10))){
		                	dialogView.dismiss();
		                	isProgress = true;
							setUIToWait(true);
		                
		                	Thread workThread = new Thread(new Runnable() {   
				                @Override
				                public void run() {   
				                	Message msg = new Message();
				                	requestSeq++;
				            		msg.arg2 = requestSeq;
				            		
				                	int retValue = DeleteCamera(currentDeviceInfo.id.trim(), currentDeviceInfo.adminPassword);
				                	
				                	msg.what = 2004;
				                	msg.arg1 = retValue;
			            			handler.sendMessage(msg);
				                } 
							});   
							workThread.start();
                		}
                		else{
                			final Dialog dialogViewError = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        					dialogViewError.requestWindowFeature(Window.FEATURE_NO_TITLE);
        					dialogViewError.setContentView(R.layout.account_dialog);
        					dialogViewError.setCancelable(false);
        					
        					TextView textView = (TextView) dialogViewError.findViewById(R.id.textView2);
        					
        					Button buttonCancel = (Button) dialogViewError.findViewById(R.id.button1); 
        					
        		            buttonCancel.setOnClickListener(new View.OnClickListener() {
        		                public void onClick(View v) {
        		                	dialogViewError.dismiss();
        		                }
        		            });
        		            
        		            textView.setText(getString(R.string.my_error_deivce_id));
        		            
        		            dialogViewError.show();
                		}
	                }
	            });
	            
	            textView.setText(getString(R.string.account_delete_camera_input));
	            
	            dialogView.show();
			}else{
				final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogView.setContentView(R.layout.account_dialog_yes_no);
				dialogView.setCancelable(false);
				
				TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
				
				Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
				Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
				
				buttonCancel.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	dialogView.dismiss();
	                }
	            });
	            buttonConfirm.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	dialogView.dismiss();
	                	isProgress = true;
						setUIToWait(true);
		                
	                	Thread workThread = new Thread(new Runnable() {   
			                @Override
			                public void run() {   
			                	Message msg = new Message();
			                	requestSeq++;
			            		msg.arg2 = requestSeq;
			            		
			                	int retValue = RemoveShareCamera(currentDeviceInfo.id.trim());
			                	
			                	msg.what = 2001;
			                	msg.arg1 = retValue;
		            			handler.sendMessage(msg);
			                } 
						});   
						workThread.start();
	                }
	            });
	            
	            textView.setText(getString(R.string.account_remove_share_camera));
	            
	            dialogView.show();
			}
		}
	}
	
	public void OnClickArm(View v){
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickArm");
		
		AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
		String textRingDisable = SystemParameterUtil.getRingDisable(getApplicationContext());
		if(textRingDisable.contains(tmpCameraMy.id)){
			String tmpNewString = textRingDisable.replace(tmpCameraMy.id, "");
			SystemParameterUtil.setRingDisable(getApplicationContext(), tmpNewString);
		}else{
			textRingDisable = textRingDisable + tmpCameraMy.id;
			SystemParameterUtil.setRingDisable(getApplicationContext(), textRingDisable);
		}
		textRingDisable = SystemParameterUtil.getRingDisable(getApplicationContext());
		
		if(!textRingDisable.contains(tmpCameraMy.id)){
			buttonAcceptCall.setBackgroundResource(R.drawable.account_button_accept_ring);
			buttonNoDisturb.setBackgroundResource(R.drawable.account_new_button_no_alarm_off);
			layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
		}else{
			buttonAcceptCall.setBackgroundResource(R.drawable.account_button_accept_ring_off);
			buttonNoDisturb.setBackgroundResource(R.drawable.account_new_button_no_alarm);
			layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
		}
	}

	private final Handler handler;

}
