package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import com.ralnoria.cam_ctrl.AlarmGlobalConfigureResult;
import com.ralnoria.doorbellclient.doorbellclient;
import com.ralnoria.usersysclient.DeviceDiscriptor;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This screen shows one camera and runs its motion-detection toggle, call, unlock and device-list
 * requests on background threads. Each request reports back through the handler.
 */
public class AccountNewMainActivity extends Activity
{
	private final Handler handler;
	AlarmGlobalConfigureResult.AlarmGlobalConfigure alarmGlobalConf;
	
    
	String deviceVersion;
    AccountCameraListActivity.AccountCameraInfo currentDeviceInfo;
    
	dbHelper SQLHelper;
	SQLiteDatabase db;
	
	int connectNVSCount;
	
	String account;
	String password;
	
	static int requestSeqConnect=0;
	static int requestSeqConnectLast=0;

	private static boolean isProgress= false;
	
	static int requestSeq = 0;

	
	
	/**
	 * This asks for confirmation, then flips motion detection on the device's global alarm
	 * configuration. It does nothing if that configuration has not been loaded yet.
	 */
	public void OnClickMotiionDetect(View v)
    {
    	final Dialog dialogView;
    	
    	dialogView = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialogView.setContentView(R.layout.account_dialog_yes_no);   
    	dialogView.setCancelable(false);
        TextView  textView=(TextView)dialogView.findViewById(R.id.textView2); 
        Button button1=(Button)dialogView.findViewById(R.id.button1); 
        Button button2=(Button)dialogView.findViewById(R.id.button2); 

        button1.setOnClickListener(new View.OnClickListener() 
        {
                public void onClick(View v)
                {
                        dialogView.dismiss();
                }
        });
        button2.setOnClickListener(new View.OnClickListener() 
        {
                public void onClick(final View v)
                {
                	dialogView.dismiss();
                	
                	// currentDeviceInfo is read once, so the background request uses this device
                	// even if the field changes before the thread runs.
                	final AccountCameraListActivity.AccountCameraInfo tmpCameraMy;
                	tmpCameraMy=currentDeviceInfo;
                	
            		ValtaBexApplication.MyLog("mlog", "myu", "OnClickMotiionDetect "+alarmGlobalConf);
                	
                	if(alarmGlobalConf!=null)
                	{
                	
                		Thread getListThread;
                		final AlarmGlobalConfigureResult.AlarmGlobalConfigure m;
                	
                		m = alarmGlobalConf;
                
                		ValtaBexApplication.MyLog("mlog", "myu", "OnClickMotiionDetect m "+alarmGlobalConf.getMotionDetectEnable());
                		// This toggles between 0 and 1. Any other value is left unchanged but is
                		// still sent to the device.
                		if(m.getMotionDetectEnable()==0)
                		{
                			m.setMotionDetectEnable(1);
                		}
                		else
                		{
                		
                			if(m.getMotionDetectEnable()==1)
                			{
                				m.setMotionDetectEnable(0);
                			}
                		}
                	
                	
	        			// The final alias lets the anonymous Runnable capture the configuration.
	        			// It is the same object, not a copy.
	        			final AlarmGlobalConfigureResult.AlarmGlobalConfigure m2;
	        			m2 = m;
	    
	    	            // The wait UI is shown before the thread starts. The handler receives a
	    	            // message on both success and failure, so it can clear this state.
	    	            isProgress = true;
	    	            setUIToWait(true);
	    
	    	            getListThread = new Thread(new Runnable() 
	                	{
	                		public void run()
	                		{
	                			Message msg = new Message();
	                        	
	                        	int retValue;
	                        	
	        	
	            				// The static counter is bumped on the worker thread and its value
	            				// travels in arg2. This lets the handler tell replies apart. It is
	            				// shared with the other requests here, and increments from
	            				// parallel threads are not synchronized.
	            				requestSeq++;
	            				msg.arg2 = requestSeq;
	        	

	            				ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	                        	retValue = ValtaBexApplication.mCamCtrlClient.RequestSetAlarmConfigure(tmpCameraMy.id, m2);
	                        	// retry after re-login while the server is not logged in / not connected
	                        	while((retValue==-1113)||(retValue==-1114)||(retValue==-1117))
	                        	{
	                        		if(retValue==-1117)
	                        		{
	                        			retValue = 0;
	                        		}
	                        		else
	                        		{
		                        		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
		                        		retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
	                        		}
	        	
	        	        			if(retValue==0)
	        	                	{
	        	        				ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	        	                    	retValue = ValtaBexApplication.mCamCtrlClient.RequestSetAlarmConfigure(tmpCameraMy.id, m2);
	        	                	}
	        	                
	                        	}

	                        	if(retValue==0)
	                        	{
	                        		// The cached configuration is updated only after the server
	                        		// accepts the change. m2 is the same object as
	                        		// alarmGlobalConf, so it already holds the toggled value even
	                        		// when the request fails.
	                        		alarmGlobalConf.setMotionDetectEnable(m2.getMotionDetectEnable());
		                        }
	                        	
	                        	// This is sent whatever the result, so failures also reach the
	                        	// handler with the error code in arg1.
	                        	msg.what = 845994509;
	                        	msg.arg1 = retValue;
	                        	handler.sendMessage(msg);
	                		}
	                	});

	                	getListThread.start();
            		}
                }
        });
        
        
        // The dialog text starts with the label currently on the motion detection button, if that
        // view exists in this layout. Otherwise it is empty.
        String stringMDOp="";
		TextView textButtonMD = (TextView) this.findViewById(R.id.textView704);
		if(textButtonMD!=null)
		{
			
			stringMDOp = textButtonMD.getText().toString();
		}

        textView.setText(stringMDOp+getString(R.string.my_new_motion_detect)+"?");
        dialogView.show();
        
    }

	/**
	 * Clears the last accept and hang markers, then either opens live video for an online camera
	 * or shows the offline dialog.
	 */
	public void OnClickCall(View v)
	{
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickCall");

		SystemParameterUtil.setLastAccept(ValtaBexApplication.mContext, "");
		SystemParameterUtil.setLastHang(ValtaBexApplication.mContext, "");

	            		
	            		final AccountCameraListActivity.AccountCameraInfo tmpCameraMy;
	            		
	            		tmpCameraMy = currentDeviceInfo;
	            		// Only status 1 starts the video flow. Any other status shows the offline
	            		// dialog, which offers an error-check screen.
	            		if(tmpCameraMy.status==1)
	            		{
				
	            			ValtaBexApplication.tmpVideoRunTimeInfo.setTimestamp(new Date());
	            			ValtaBexApplication.tmpVideoRunTimeInfo.setUser_id(account);
	            			ValtaBexApplication.tmpVideoRunTimeInfo.setTerminal_key(ValtaBexApplication.getLocaldeviceId(ValtaBexApplication.mContext));
	            			ValtaBexApplication.tmpVideoRunTimeInfo.setUrl("real_video:"+tmpCameraMy.id);
	            			ValtaBexApplication.tmpVideoRunTimeInfo.setNvs_ip(tmpCameraMy.nvsAddress);
	            			ValtaBexApplication.tmpVideoRunTimeInfo.setResponse_time(0);

				
	            			// The current sequence number is captured here without being
	            			// incremented. The connect attempt is therefore tagged with the latest
	            			// request issued so far.
	            			requestSeqConnect = requestSeq;
	            			requestSeqConnectLast = requestSeqConnect;
				
	            			connectNVSCount=0;

	            			isProgress = true;
	            			setUIToWait(true);

	            			Thread getListThread;

	            			getListThread = new Thread(new Runnable() 
	            			{
	            				public void run()
	            				{
	            						// These static fields of other activities are set before
	            						// the intent is built, because the started activity reads
	            						// them rather than the bundle.
	            						VideoForMap.deviceVersion = deviceVersion;
					
	            						VideoForMap.isAudioOnly = 0;
					

	            						VideoForMap.myRetryNVSTime = 2000;
					
	            						AccountCameraVideoActivity.isHD_SD_First = 0;
					
					
	            						ValtaBexApplication.isMotionDetectChanged = 0;
	            						Intent internetIntent = new Intent(AccountNewMainActivity.this,VideoForMap.class);
		        		      		
	            						// The PTZ ability is copied only when abilityUpatated is
	            						// 0. Otherwise VideoForMap keeps whatever value it already
	            						// holds.
	            						if(tmpCameraMy.abilityUpatated==0)
	            						{
	            							VideoForMap.cameraPTZAbility = tmpCameraMy.cameraPTZAbility;
	            						}
				
	            						Bundle internetBundle = new Bundle();  
		                      		
		    						internetBundle.putString("mapFlag", "1");
		        				
		    						// Integer.valueOf throws NumberFormatException if the id is
		    						// not numeric. That exception is not caught here and would end
		    						// this thread.
		    						internetBundle.putInt("NVTid", Integer.valueOf(tmpCameraMy.id));
	            						internetBundle.putString("account", "admin");
	            						internetBundle.putString("myNVSIP", tmpCameraMy.nvsAddress);
	            						internetBundle.putString("myCameraSN", tmpCameraMy.sn);
	            						internetBundle.putInt("myCameraID", Integer.valueOf(tmpCameraMy.id));
	            						internetBundle.putLong("myNVSID", tmpCameraMy.nvsID);
	            						internetBundle.putByteArray("myCameraDirectKey", tmpCameraMy.directKey);
		        					
	            						internetBundle.putString("myLocalIP", tmpCameraMy.localIP);
	            						internetBundle.putString("isShare", tmpCameraMy.sharingUser);
	            						
		        				
	            						AccountCameraRecordListActivity.account = account;
	            						AccountCameraRecordListActivity.password = password;
		        					
	            						AccountCameraRecordListActivity.cameraID = tmpCameraMy.id;
		        					
	            						try 
	            						{  
	            							internetBundle.putString("cameraID", tmpCameraMy.id);
	            							internetBundle.putString("LocalIp", tmpCameraMy.localIP);  
	            						}  
	            						catch (IndexOutOfBoundsException e)  
	            						{  
	            							ValtaBexApplication.MyLog("i", "", "Ivo:cameraID!!!");
	            						}  
	            						// "account" is written again with the same value, so the
	            						// earlier put has no separate effect.
	            						internetBundle.putString("account", "admin"); 
	            						
	            						internetBundle.putString("groupID", tmpCameraMy.sn);  
	            						
		                      		
	            						ValtaBexApplication.MyLog("i", "", "Brix-----passwd---");
	            						internetBundle.putString("password", tmpCameraMy.adminPassword);
	            						
	            						
	            						internetIntent.putExtras(internetBundle);      
		                      		
			                    try
			                    {
	            						// The activity is started from the worker thread. Any
	            						// exception is only printed, and the wait UI set above is
	            						// left showing.
	            						AccountNewMainActivity.this.startActivityForResult(internetIntent, 1);    			         
			                    }  
			                    catch (Exception e)  
			                    {  
			                            e.printStackTrace();  
			                    }
	            				}
	            			});

	            			getListThread.start();
	            		}
	            		else
	            		{
	            			final Dialog dialogView;
	            			
	            			dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	            			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            			dialogView.setContentView(R.layout.account_dialog_yes_no);
	            			dialogView.setCancelable(false);
	            			TextView  textView=(TextView)dialogView.findViewById(R.id.textView2); 
	            			Button button1=(Button)dialogView.findViewById(R.id.button1); 

	            			button1.setOnClickListener(new View.OnClickListener() 
	                {
	                        public void onClick(View v) 
	                        {
	                                dialogView.dismiss();
	                        }
	                });
	            			textView.setText(getString(R.string.my_device_not_online));
	            			Button buttonTestError;
	            			buttonTestError = (Button)dialogView.findViewById(R.id.button2); 
	            			if(buttonTestError!=null)
	            			{
	            				buttonTestError.setText(getString(R.string.my_check_error)); 
	            				buttonTestError.setOnClickListener(new View.OnClickListener() 
	          	{
	          		public void onClick(View v) 
	          		{
	          			dialogView.dismiss();
	          			
	          			Intent intent = new Intent(AccountNewMainActivity.this,AccountCameraErrorActivity.class);      
	          			Bundle bundle = new Bundle();
	          			bundle.putString("account", account);
	          			bundle.putString("password", password);
	          			bundle.putString("deviceID", tmpCameraMy.id);
	          			
	          			intent.putExtras(bundle);         
	          			
	          			// Request code 8866 lets onActivityResult recognise a return from the
	          			// error screen.
	          			AccountNewMainActivity.this.startActivityForResult(intent, 8866);
	          		}
	          	});
	            			}
	            			dialogView.show();
	            		}    	            	
	}

	public void OnClickLockCode(View v)
	{
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickLockCode");
		
		final AccountCameraListActivity.AccountCameraInfo tmpCameraMy;
		
		tmpCameraMy = currentDeviceInfo;
		


        isProgress = true;
        setUIToWait(true);

        Thread getListThread;
        // Unlocking takes two calls with steps 1 and 2. The second runs only if the first returns
        // 0, so retValue reports the first failing step.
        getListThread = new Thread(new Runnable() 
    	{
    		public void run()
    		{
    			Message msg = new Message();
            	
            	int retValue = 0;
            	
    

				requestSeq++;
				msg.arg2 = requestSeq;
				
				
    	        try {
    				// A new client is created for every unlock and replaces the shared instance in
    				// ValtaBexApplication.
    				ValtaBexApplication.mydoorbellclient = new doorbellclient(SystemParameterUtil.getAccountServerAddress(getApplicationContext()), SystemParameterUtil.getAccountServerAddress2(getApplicationContext()),null, null);
    	        	
    				retValue = ValtaBexApplication.mydoorbellclient.RequestUnlock(account, password, tmpCameraMy.id, 1);
    	        	
    				if(retValue==0)
    				{
    					
    					retValue = ValtaBexApplication.mydoorbellclient.RequestUnlock(account, password, tmpCameraMy.id, 2);
    				}
    				
    			} catch (Exception e) {
    			}
    	       
            	
            	msg.what = 88893453;
            	msg.arg1 = retValue;
            	msg.obj = null;
            	handler.sendMessage(msg);

    		}
    	});
    	
    	getListThread.start();
		
	}
	
	
	/**
	 * When isFirst is 1, the result is posted with a different message code so the handler can
	 * treat the first load separately from a refresh.
	 */
	public void GetDevList(final int isFirst)
    {
    	
        
        isProgress = true;
        setUIToWait(true);

        Thread getListThread;
        getListThread = new Thread(new Runnable() 
    	{
    		public void run()
    		{
    			Message msg = new Message();
            	
            	int retValue;
            	
    

				requestSeq++;
				msg.arg2 = requestSeq;
				
		        ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
            	retValue = ValtaBexApplication.mUserSysClient.RequestGetDevList(-1);
            	// retry after re-login while the server is not logged in / not connected
            	while((retValue==-113)||(retValue==-114))
            	{
            		ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
                	retValue = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext()), SystemParameterUtil.getCountry(getApplicationContext())).getResult();

                	if(retValue==0)
                	{
                		retValue = ValtaBexApplication.mUserSysClient.RequestGetDevList(-1);
                	}            		
            	}
            	
    	       
            	ValtaBexApplication.MyLog("e", "myu", "retValue "+retValue);
            	
            	List<DeviceDiscriptor> tmpList;
            	// The list is always non-null, even on failure or when the client returns null.
            	// The handler then receives an empty list rather than null.
            	ArrayList<DeviceDiscriptor> l = new ArrayList<DeviceDiscriptor>();
            	if(retValue==0)
            	{
            		tmpList = ValtaBexApplication.mUserSysClient.GetDevList();
            	
            		if(tmpList!=null)
            		{
            			// Each device name is saved to the local database before the list is
            			// handed to the UI thread. This write happens on the worker thread.
            			for(int i=0;i<tmpList.size();i++)
            			{
            				SQLHelper.WriteAccountCameraName(db, tmpList.get(i).getDeviceId(),tmpList.get(i).getDeviceName());
            			}

            	        l.addAll(tmpList);
            		}
        		}

            	msg.what = 3845345;
            	if(isFirst==1)
            	{
            		msg.what = 384345745;
            	}
            	
            	msg.arg1 = retValue;
            	msg.obj = l;
            	handler.sendMessage(msg);

    		}
    	});
    	
    	getListThread.start();
    }
	
}
