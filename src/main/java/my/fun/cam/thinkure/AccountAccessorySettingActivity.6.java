package my.fun.cam.thinkure;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import com.ralnoria.cam_ctrl.AlarmGlobalConfigureResult;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;

import java.io.File;
import java.util.ArrayList;

public class AccountAccessorySettingActivity extends Activity
{
    // 處理訊息的物件
	private final Handler handler;
	
    public static RFModuleCustomInfo customInfo = null;
    public static RFModuleInfo info = null;
    private static boolean isProgress = false;	
    
	String cameraID;
	String password;
	String account;
	CheckBox checkEmergency;
	CheckBox checkSoundLight;
	CheckBox checkEmail;
	CheckBox checkAssist;
	
	static int requestSeq = 0;
    AlarmGlobalConfigureResult.AlarmGlobalConfigure alarmGlobalConfig;
    
    /**
     * 更新畫面
     */
    public void UpdateLayout()
    {
        final FrameLayout layoutSnap = (FrameLayout)findViewById(R.id.layoutSnap);
		final FrameLayout layoutAlarmDelay = (FrameLayout)findViewById(R.id.layoutAlarmDelay);
		
		// customInfo must be non-null here. info may be null, and then the whole block below is
		// skipped.
		if (customInfo.getCategory() == 2)
		{
		    layoutAlarmDelay.setVisibility(View.GONE);
		}
		else
		{
            layoutAlarmDelay.setVisibility(View.GONE);		    
		}
		
		// Only the values 1 and 0 are handled. Any other value leaves checkAssist as it is in the
		// layout.
		if (customInfo.getOffline_alarm() == 1)
		{
		    checkAssist.setVisibility(View.VISIBLE);
		    checkAssist.setChecked(true);
		}
		else if (customInfo.getOffline_alarm() == 0)
		{
            checkAssist.setChecked(false);
            checkAssist.setVisibility(View.VISIBLE);		
		}
		
		// Checked state and visibility are set above before this listener is attached. On the
		// first call those setChecked calls therefore send no request.
		checkAssist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
            public void onCheckedChanged(
                    CompoundButton buttonView, final boolean isChecked) 
            {
                ValtaBexApplication.MyLog("e","myu","checkAssist click");
                isProgress = true;
                setUIToWait(true);
                Thread workThread = new Thread(new Runnable() {
                    public void run()
                    {
        
                        // The reply always goes through the handler, so the UI thread can undo
                        // setUIToWait. arg1 carries the final result code.
                        Message msg = new Message();
                        // requestSeq is static and is bumped on the worker thread. Each request
                        // carries its own number in arg2, so the handler can tell replies from
                        // different taps apart.
                        requestSeq++;
                        msg.arg2 = requestSeq;
                        
                        if (isChecked)
                        {
                            // The local model is updated before the request is sent and is not
                            // changed back if the request fails.
                            customInfo.setOffline_alarm(1);
                            msg.what = 2374923;
                        }
                        else
                        {
                            customInfo.setOffline_alarm(0);
                            msg.what = 2374923;
                        }
                        
                        ValtaBexApplication.MyLog("e","myu","checkAssist click2");

                        ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

                        // The toggle sends only the new switch state and the module ID, not the
                        // whole customInfo object.
                        int retValue = ValtaBexApplication.mCamCtrlClient.RequestSetOfflineAlarmSwitch(cameraID, customInfo.getID(), isChecked);

                        
                        // The loop ends only when the result is none of -1113, -1114 or -1117.
                        // -1113 and -1114 lead to a reconnect and a fresh login. -1117 skips the
                        // login and goes straight to resending the request.
                        while (retValue == -1113 || retValue == -1114||retValue==-1117)
                        {
                            if(retValue==-1117)
                                retValue = 0;
                            else
                            {
                                // 檢查連線
                                ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                
                                // 重新登入
                                retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
                            }
                            
                            // The request is resent only when the login succeeded or the code was
                            // -1117. Any other login result leaves the loop with that login code
                            // as the final result.
                            if (retValue == 0)
                            {
                                ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

                                retValue = ValtaBexApplication.mCamCtrlClient.RequestSetOfflineAlarmSwitch(cameraID, customInfo.getID(),isChecked);
                            }
                        }
                        ValtaBexApplication.MyLog("e","myu","checkAssist click3 " + retValue);
                        msg.arg1 = retValue;
        
                        handler.sendMessage(msg);
                    }
                 });
    
                 workThread.start();
            }
        });
		
		// The snap row is always hidden, whatever info holds.
		layoutSnap.setVisibility(View.GONE);
		// All listeners for the sound, email and emergency boxes need info, so they are attached
		// only when info exists.
		if (info != null)
		{
		    if(info.getPtztrack().getEnable() == 1)
	        {
	            Button buttonConnect = (Button)findViewById(R.id.button4);    
	        
	            File sdCardDir = Environment.getExternalStorageDirectory();
	            // The snapshot is looked up per camera and module. For example, camera "C1" with
	            // module ID 7 gives <sd>/thinkure_/snap/C1_7_ptz.jpg.
	            String tmpImagePath = sdCardDir.getPath() + "/" + "thinkure_"
	                    + "/snap/" + cameraID + "_" + info.getID() + "_ptz" +".jpg";
	           
	            ValtaBexApplication.MyLog("e","myu", "tmpImagePath: " + tmpImagePath);
	            
	            if ((new File(tmpImagePath)).exists()) {
	                ValtaBexApplication.MyLog("e","myu", "tmpImagePath exist: " + tmpImagePath);
	                
	                // createFromPath returns null when the file cannot be decoded. That case is
	                // checked before the cast.
	                Drawable d = Drawable.createFromPath(tmpImagePath);
	                if (d != null) {
	                    Bitmap bm = ((BitmapDrawable) d).getBitmap(); 
	                    if (bm != null) {
	                       // The image is scaled to a fixed 120x120 with no filtering, whatever
	                       // its aspect ratio.
	                       Bitmap bitmapResized = Bitmap.createScaledBitmap(bm, 120, 120, false);
	                       if (bitmapResized != null) {
	                           buttonConnect.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapResized));
	                       }
	                    }
	                }
	            }
	        }
	   
            
	        // 顯示聲光告警開啟或關閉
	        if (info.getAlarmVoice() == 1)
	        {
	            checkSoundLight.setVisibility(View.VISIBLE);
	            checkSoundLight.setChecked(true);
	        }
	        else{
	            checkSoundLight.setVisibility(View.VISIBLE);
	            checkSoundLight.setChecked(false);
	        }
	        
	        // 顯示 email 開啟或關閉
	        if (info.getEmail() == 1)
	        {
	            checkEmail.setVisibility(View.VISIBLE);
	            checkEmail.setChecked(true);
	        }
	        else{
	            checkEmail.setVisibility(View.VISIBLE);
	            checkEmail.setChecked(false);
	        }
			
			// 顯示緊急通知
	        if (info.getEnable() == 2)
	        {
	            checkEmergency.setVisibility(View.VISIBLE);
                checkEmergency.setChecked(true);
                
                final FrameLayout layoutAlarmPlan = (FrameLayout)findViewById(R.id.layoutAlarmPlan);
                
                layoutAlarmPlan.setBackgroundColor(0xFFFFFFFF);
                TextView textAlarmPlan = (TextView)findViewById(R.id.TextView20);
                textAlarmPlan.setTextColor(0xFF888888);
                final ImageButton buttonAlarmPlanNext = (ImageButton)findViewById(R.id.ImageButton02);
                buttonAlarmPlanNext.setVisibility(View.GONE);

                layoutAlarmPlan.setEnabled(false);	            
	        }
	        else
	        {
	            checkEmergency.setVisibility(View.VISIBLE);
	            checkEmergency.setChecked(false);

	            final FrameLayout layoutAlarmPlan = (FrameLayout)findViewById(R.id.layoutAlarmPlan);
	            
                layoutAlarmPlan.setBackgroundColor(0xFFFFFFFF);
                TextView textAlarmPlan = (TextView)findViewById(R.id.TextView20);
                textAlarmPlan.setTextColor(0xFF000000);
                final ImageButton buttonAlarmPlanNext = (ImageButton)findViewById(R.id.ImageButton02);
                buttonAlarmPlanNext.setVisibility(View.VISIBLE);
                layoutAlarmPlan.setEnabled(true);	    
	        }
			
	        // 緊急通知
	        checkEmergency.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
	        {
				public void onCheckedChanged(
						CompoundButton buttonView, final boolean isChecked) 
				{
				    // This mirrors the row styling above so the screen matches the box before the
				    // server replies.
				    if (isChecked)
	                {
					    final FrameLayout layoutAlarmPlan = (FrameLayout)findViewById(R.id.layoutAlarmPlan);
					    
	                    layoutAlarmPlan.setBackgroundColor(0xFFFFFFFF);
	                    TextView textAlarmPlan = (TextView)findViewById(R.id.TextView20);
	                    textAlarmPlan.setTextColor(0xFF888888);
	                    final ImageButton buttonAlarmPlanNext = (ImageButton)findViewById(R.id.ImageButton02);
	                    buttonAlarmPlanNext.setVisibility(View.GONE);
	                    layoutAlarmPlan.setEnabled(false);	                    
	                    
	                }
	                else{
	                    checkEmergency.setVisibility(View.VISIBLE);
	                    checkEmergency.setChecked(false);
	                    
	                    final FrameLayout layoutAlarmPlan = (FrameLayout)findViewById(R.id.layoutAlarmPlan);
	                    
	                    layoutAlarmPlan.setBackgroundColor(0xFFFFFFFF);
	                    TextView textAlarmPlan = (TextView)findViewById(R.id.TextView20);
	                    textAlarmPlan.setTextColor(0xFF000000);
	                    final ImageButton buttonAlarmPlanNext = (ImageButton)findViewById(R.id.ImageButton02);
	                    buttonAlarmPlanNext.setVisibility(View.VISIBLE);
	                    layoutAlarmPlan.setEnabled(true);	    
	                }
	                
	                // When the flag is 1, only the enable value is sent for a list holding this
	                // one module ID. Otherwise the whole info object is resent through
	                // RequestAddRFModule.
	                if (AccountNewMainActivity.isDisableUnsupportedFunction == 1)
		            {
				        isProgress = true;
				        setUIToWait(true);
				        Thread workThread = new Thread(new Runnable() {
	                         public void run()
	                         {
	                             Message msg = new Message();
	                             requestSeq++;
	                             msg.arg2 = requestSeq;
	                             
	                             int retValue = 0;
	                             int tmpEnable = 0;
	                             if (isChecked)
	                             {
	                                 info.setEnable(2);
	                                 // tmpEnable keeps the value for the retry inside the loop, so
	                                 // each retry sends the same value.
	                                 tmpEnable = 2;
	                             }
	                             else
	                             {
	                                 info.setEnable(1);
	                                 tmpEnable = 1;
	                             }
	                             
	                             ArrayList<String> ids = new ArrayList<String>();
	                             // The ID is sent as a string in a list. With ID 7 the list is
	                             // ["7"].
	                             ids.add("" + info.getID());
	                             
	                             ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

	                             // The final argument is always 1 here.
	                             retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID, ids, tmpEnable, 1);
	                             
	                             while (retValue == -1113 || retValue == -1114||retValue==-1117)
	                             {
	                                 if(retValue==-1117)
	                                     retValue = 0;
	                                 else
	                                 {
	                                     // 檢查連線
	                                     ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	                                     
	                                     // 重新登入
	                                     retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
	                                 }
	                                 
	                                 if (retValue == 0)
	                                 {
	                                     ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	                                     retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID, ids, tmpEnable, 1);
	                                 }
	                             }
	                              
				                 msg.what = 54323;
				                 msg.arg1 = retValue;
				        
				                 handler.sendMessage(msg);
	                         }
	                     });
				    	  workThread.start();
		            }
		            else
		            {
				        isProgress = true;
				        setUIToWait(true);
				        Thread workThread = new Thread(new Runnable() {
	                         public void run()
	                         {
	                             Message msg = new Message();
	                             requestSeq++;
	                             msg.arg2 = requestSeq;
	                             
	                             int retValue = 0;
	                             if (isChecked)
	                                 info.setEnable(2);
	                             else
	                                 info.setEnable(1);
	                             
	                             ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

	                             // The full module record is resent, so any field changed earlier
	                             // on info goes out with it.
	                             retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
	                             
	                             while (retValue == -1113 || retValue == -1114||retValue==-1117)
	                             {
	                                 if(retValue==-1117)
	                                     retValue = 0;
	                                 else
	                                 {
	                                     // 檢查連線
	                                     ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	                                     
	                                     // 重新登入
	                                     retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
	                                 }
	                                 
	                                 if (retValue == 0)
	                                 {
	                                     ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	                                     retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
	                                 }
	                             }
	                              
				                 msg.what = 54323;
				                 msg.arg1 = retValue;
				        
				                 handler.sendMessage(msg);
	                         }
	                     });
				    	  workThread.start();	               
		            }
				}
	        });
	        
	        // 聲光告警
	        checkSoundLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
            {
                public void onCheckedChanged(CompoundButton buttonView,
                                             final boolean isChecked) 
                {
                    isProgress = true;
                    setUIToWait(true);
                    Thread workThread = new Thread(new Runnable() {
                         public void run()
                         {
                             Message msg = new Message();
                             requestSeq++;
                             msg.arg2 = requestSeq;
                             
                             int retValue = 0;
                             if (isChecked)
                                 info.setAlarmVoice(1);
                             else
                                 info.setAlarmVoice(0);
                             
                             ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

                             
                             retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
                             
                             while (retValue == -1113 || retValue == -1114||retValue==-1117)
                             {
                                 if(retValue==-1117)
                                     retValue = 0;
                                 else
                                 {
                                     // 檢查連線
                                     ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                     
                                     // 重新登入
                                     retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
                                 }
                                 
                                 if (retValue == 0)
                                 {
                                     ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

                                     retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
                                 }
                             }
                              
                             // Turning sound and light on posts a different message code than
                             // turning it off. The handler can react to the two cases separately.
                             if (isChecked)
                             {
                                 msg.what = 93485768;
                                 
                             }
                             else
                             {
                                 msg.what = 54323;
                             }
                             
                             msg.arg1 = retValue;
                    
                             handler.sendMessage(msg);
                         }
                     });
                      workThread.start();
                    
                }
            });
	        
	        // email 通知
	        checkEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
            {
                public void onCheckedChanged(CompoundButton buttonView,
                                             final boolean isChecked) 
                {
                    isProgress = true;
                    setUIToWait(true);
                    Thread workThread = new Thread(new Runnable() {
                         public void run()
                         {
                             Message msg = new Message();
                             requestSeq++;
                             msg.arg2 = requestSeq;
                             
                             int retValue = 0;
                             if (isChecked)
                             {
                                 info.setEmail(1);
                                 
                                 // alarmGlobalConfig must be set before the email box is tapped.
                                 // An empty alarm email address posts 54325 instead of 54323. The
                                 // module email flag is still set and sent.
                                 if (alarmGlobalConfig.getAlarmEmail().length() == 0)
                                 {
                                     msg.what = 54325;
                                 }
                                 else{
                                     msg.what = 54323;
                                 }
                                 
                             }
                             else
                             {
                                 info.setEmail(0);
                                 // Turning email off always posts the normal code, whatever the
                                 // address.
                                 msg.what = 54323;
                             }

                             ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

                             
                             retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
                             
                             while (retValue == -1113 || retValue == -1114||retValue==-1117)
                             {
                                 if(retValue==-1117)
                                     retValue = 0;
                                 else
                                 {
                                     // 檢查連線
                                     ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                     
                                     // 重新登入
                                     retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
                                 }
                                 
                                 if (retValue == 0)
                                 {
                                     ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

                                     retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
                                 }
                             }
                              
                             msg.arg1 = retValue;
                    
                             handler.sendMessage(msg);
                         }
                     });
                      workThread.start();
                    
                }
            });
		}
		
		TextView text1 = (TextView)findViewById(R.id.textView4);
		
		// The title is trimmed before it is shown. A null title would throw here.
		text1.setText(customInfo.getChannel_title().trim());
		
		TextView text2 = (TextView)findViewById(R.id.textView5);
		
		// The category is compared as text. Several category numbers share one label, for example
		// 2, 22, 32 and 40 all show the door sensor.
		String sAlarmType = "" + customInfo.getCategory();
		ValtaBexApplication.MyLog("e", "myu", "sAlarmType" + sAlarmType);
		String alarmSource = "";
		
		// Category 0, and any number not listed below, leaves the source text empty.
		if (sAlarmType.equals("0"))
        {
            // 類別 0 不顯示來源
        }
        else if (sAlarmType.equals("1") || sAlarmType.equals("23") || sAlarmType.equals("41"))
        {
            alarmSource = getText(R.string.PIRMotionSensor).toString();
        }
        else if (sAlarmType.equals("2") || sAlarmType.equals("22") || sAlarmType.equals("32") || sAlarmType.equals("40"))
        {
            alarmSource = getText(R.string.DoorSensor).toString();
        }
        else if (sAlarmType.equals("3") || sAlarmType.equals("27") || sAlarmType.equals("42"))
        {
            alarmSource = getText(R.string.SmokeDetector).toString();
        }
        else if (sAlarmType.equals("4") || sAlarmType.equals("24") || sAlarmType.equals("48"))
        {
            alarmSource = getText(R.string.RCSOSKey).toString();
        }
        else if (sAlarmType.equals("5") || sAlarmType.equals("43"))
        {
        	alarmSource = getText(R.string.my_socket).toString();
        }
        else if (sAlarmType.equals("6") || sAlarmType.equals("49"))
        {
        	alarmSource = getText(R.string.my_siren).toString();
        }
        else if (sAlarmType.equals("7") || sAlarmType.equals("50"))
        {
            alarmSource = getText(R.string.WaterSensor).toString();
        }
        else if (sAlarmType.equals("29") || sAlarmType.equals("47"))
        {
            // 29, 47 and 8 all map to the same panic button label, through two separate branches.
            alarmSource = getText(R.string.PanicButton).toString();
        }
        else if (sAlarmType.equals("8"))
        {
            alarmSource = getText(R.string.PanicButton).toString();
        }
        else if (sAlarmType.equals("9"))
        {
            alarmSource = getText(R.string.SOSMedicalHelp).toString();
        }
        else if (sAlarmType.equals("10"))
        {
            alarmSource = getText(R.string.HijackAlarm).toString();
        }
        else if (sAlarmType.equals("11"))
        {
            alarmSource = getText(R.string.MotionDetectionAlarm).toString();
        }
        else if (sAlarmType.equals("12") || sAlarmType.equals("26")||sAlarmType.equals("51"))
        {
            alarmSource = getText(R.string.Water_Detector).toString();
        }
        else if (sAlarmType.equals("13"))
        {
            alarmSource = getText(R.string.Vibration_Detector).toString();
        }
        else if (sAlarmType.equals("14"))
        {
            alarmSource = getText(R.string.CID_Detector).toString();
        }
        else if (sAlarmType.equals("15") || sAlarmType.equals("53"))
        {
            alarmSource = getText(R.string.TEMP_Detector).toString();
        }
        else if (sAlarmType.equals("25") || sAlarmType.equals("44"))
        {
            alarmSource = getText(R.string.GasDetector).toString();
        }
        else if (sAlarmType.equals("30") || sAlarmType.equals("52"))
        {
            alarmSource = getText(R.string.GlassBrokenSensor).toString();
        }
        else if(sAlarmType.equals("31")|| sAlarmType.equals("45")){
        	alarmSource=getText(R.string.my_led).toString();
        }
        else if(sAlarmType.equals("62")){
        	alarmSource=getText(R.string.my_sensor_lock).toString();
        }
		
		text2.setText(alarmSource);
    }
}

// vim600:set fdm=marker fdl=1 fdn=0 et sw=4 sts=4 ts=4 tw=0:
