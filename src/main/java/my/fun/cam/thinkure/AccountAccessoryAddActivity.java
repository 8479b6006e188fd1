/*
 * Pairs a wireless accessory with a camera and registers it as an alarm channel, calling the
 * shared mCamCtrlClient from worker threads and handing most results to a main-thread Handler. In
 * one mode the user types or scans a sensor ID and picks a model. In the other, the activity puts
 * the camera into scan mode, counts down 120 seconds and polls the camera's module list until an
 * accepted module appears. Adding creates an alarm channel, renames it when no nickname was given,
 * adds the module under that channel, ends scan mode and, on success, returns the sensor ID to the
 * caller. Each worker stamps its message with requestSeq, and the handler applies start, stop and
 * add replies only while that stamp is still current. A separate chain of dialogs walks the user
 * through pairing a siren.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ralnoria.cam_ctrl.AlarmChannelInfo;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.cam_ctrl.RFModuleListResponse;

import java.util.ArrayList;

public class AccountAccessoryAddActivity extends Activity {

    /**
     * Labels for the manual model picker. The index chosen in OnClickSensorModelList selects the
     * model code, category and enable value, so reordering entries here changes what each index
     * configures. The array is built once at class load from the application context, so that
     * context must already be set by then.
     */
    public static final String modelTypeList[] = { 
    	ValtaBexApplication.mContext.getString(R.string.RCSOSKey),
    	ValtaBexApplication.mContext.getString(R.string.PIRMotionSensor),
    	ValtaBexApplication.mContext.getString(R.string.my_pir_2),
    	ValtaBexApplication.mContext.getString(R.string.DoorSensor),
    	ValtaBexApplication.mContext.getString(R.string.SmokeDetector),
    	ValtaBexApplication.mContext.getString(R.string.GasDetector),
    	ValtaBexApplication.mContext.getString(R.string.my_siren),
    	ValtaBexApplication.mContext.getString(R.string.PanicButton),
    	ValtaBexApplication.mContext.getString(R.string.Water_Detector),
    	ValtaBexApplication.mContext.getString(R.string.my_socket),
    	
    };	
	
	
	/**
	 * Static, so it outlives this instance. It is true while a worker request is pending. onResume
	 * uses it to show the spinner again, and the handlers set it false when a reply arrives;
	 * hiding the spinner alone does not clear it.
	 */
	private static boolean isProgress = false;
	
	
	/**
	 * Stamp for the latest request. Workers increment it, copy it into msg.arg2, and the handler
	 * applies start, stop and add replies only while arg2 still equals it. Example: a scan is
	 * stamped 5, Back on the spinner raises the stamp to 6, and the scan's reply is then ignored.
	 */
	static int requestSeq = 0;
	
    /**
     * Camera and login values copied from the launching intent's extras in onCreate; every client
     * call and re-login below uses them.
     */
    String cameraID = "";
    String account = "";
    String password = "";
    
    /**
     * Manual sensor-ID field. It is bound only in the layout used when
     * isDisableUnsupportedFunction is 1, and it is also filled from a QR scan in onActivityResult.
     */
    AutoCompleteTextView sensorIDInput = null;
    
    /**
     * Preset nicknames offered by OnClickCameraNameList; the chosen one becomes the channel title
     * in OnClickAdd.
     */
    private final String[] cameraTmpName = {
    		ValtaBexApplication.mContext.getString(R.string.Living_room),
    		ValtaBexApplication.mContext.getString(R.string.bedroom),
    		ValtaBexApplication.mContext.getString(R.string.balcony),
    		ValtaBexApplication.mContext.getString(R.string.corridor),
    		ValtaBexApplication.mContext.getString(R.string.Hall),
    };
    
    /**
     * Module to register. Manual mode creates it in onCreate and fills in ID, model, category and
     * enable from the user's input. Scan mode replaces it with the first accepted module from the
     * polled list. OnClickAdd sets its channel and sends it, and the success handler reads its ID.
     */
    RFModuleInfo modulteAdd = null;

    private ProgressDialog progressDialog = null;    
    
    /**
     * Set to 1 when the scanned module reports model ST00. OnClickAdd then refuses to go on until
     * the model picker has filled modelUnknownType. Both are reset whenever an accepted module is
     * shown.
     */
    int isUnknownType = 0;
    String modelUnknownType = "";
    
    
    /**
     * Shows or hides the single modal spinner. Any existing dialog is dismissed first, so repeated
     * calls never stack spinners. The dialog's content is swapped for a bare ProgressBar, which
     * drops the title and message. On Back, the worker thread is not stopped: its reply still
     * arrives but fails the sequence check.
     */
    private void setUIToWait(boolean isWait) {
		ValtaBexApplication.MyLog("e", "myu","setUIToWait: " + isWait + " " + progressDialog);
		if(isWait == true) {
			if (progressDialog != null) progressDialog.dismiss();
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			ProgressBar tmpProgress = new ProgressBar(this);
			tmpLayout.addView(tmpProgress);	
			// ProgressDialog.show needs the activity as context to attach its window; the null
			// title and message are replaced by setContentView right after.
			progressDialog = ProgressDialog.show(AccountAccessoryAddActivity.this, null, null);
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					 // Back cancels the pending request by invalidating its sequence number
					 if (keyCode == KeyEvent.KEYCODE_BACK
		                        && event.getRepeatCount() == 0) {
						 ValtaBexApplication.MyLog("e", "myu","Cancel Request " + requestSeq);
						 requestSeq++;
						 // isProgress is cleared too, so onResume will not bring the spinner back
						 // for the abandoned request.
						 isProgress = false;
						 progressDialog.dismiss();
						 return true;
					 }							
					 return false;
				}
			});
		}else 
		{
			// The reference is kept after dismissal, and the next show dismisses it again before
			// creating a new dialog.
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
		}
		
	
	}   
    

    
    
    
    
	/**
	 * Hides the spinner while paused so no dialog window stays attached to a screen leaving the
	 * foreground. isProgress is left as it is so onResume can restore the spinner.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		setUIToWait(false);
	}
	
	/**
	 * Restores the spinner if a request started before the pause has not reported back yet.
	 */
	@Override
    public void onResume() {
        super.onResume();
        if(isProgress == true) setUIToWait(true);
    }      
    
    /**
     * Countdown state for the scan flow. isStoped at 1 makes COUNTING ticks do nothing and is set
     * when siren pairing starts. count is the number of seconds left shown on screen, starting at
     * 120. isSearched becomes 1 once an accepted module has been shown, which also ends the
     * countdown.
     */
    int isStoped = 0;
    int count = 120;
    int isSearched = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ValtaBexApplication.MyLog("e", "myu","handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
        // A SendLog value of 1 is reset to 0 and the activity closes at once without building its
        // UI, so the next launch goes ahead normally.
        if(SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
        	ValtaBexApplication.MyLog("e", "myu","handleUncaughtException xxx set to 0");        	
        	SystemParameterUtil.setSendLog(getApplicationContext(), 0);
        	finish();
        }else {
			// Window features must be requested before setContentView, which is why this comes
			// ahead of both layout choices.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);         
            // Manual mode uses a layout with an ID field and a model picker, plus an empty
            // RFModuleInfo that OnClickAdd and the model picker fill in.
            if(AccountNewMainActivity.isDisableUnsupportedFunction == 1) 
            {
            	setContentView(R.layout.account_accessory_add_ok_new);
            	modulteAdd = new RFModuleInfo();   
            	sensorIDInput = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView2); 
            }
            else setContentView(R.layout.account_accessory_add);           
            // The extras must carry cameraID, account and password; they are read in both modes.
            Bundle b = getIntent().getExtras();
            cameraID = b.getString("cameraID");
            account = b.getString("account");
            password = b.getString("password");
            // Scan mode underlines the siren link, clears isStoped so the countdown may run, and
            // starts scanning straight away.
            if(AccountNewMainActivity.isDisableUnsupportedFunction != 1) 
            {
                Button button = (Button) findViewById(R.id.Button01);
                
                TextView textConnectSiren = (TextView) findViewById(R.id.textView70);
                textConnectSiren.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                
		        isStoped = 0;
		        OnClickScan(null);            	
            }
        }

    }
    
	/**
	 * Closes without setting a result, so the caller gets the platform's default canceled result.
	 */
	public void OnClickBack(View view) {	
		finish();
	}
	
	/**
	 * Starts or restarts a scan. It restores the scan layout, resets the 120-second count and the
	 * found flag, and shows the spinner. A worker thread then asks the camera to enter scan mode
	 * with argument 1. The START_SCAN reply starts the countdown on success, or shows the error
	 * and closes on failure.
	 */
	public void OnClickScan(View view) {	
        setContentView(R.layout.account_accessory_add);
        count = 120;
        isSearched = 0;
        
        isProgress = true;
        setUIToWait(true);            
    	Thread workThread = new Thread(new Runnable() {
            public void run() {     	
        		Message msg = new Message();    
        		// The stamp is incremented and copied on the worker thread; if another request
        		// starts after this one, the stamp moves on again and this reply is ignored.
        		requestSeq++;	
        		msg.arg2 = requestSeq;
        		           
        		// CheckmCamCtrlClient is invoked with the stored credentials before every client
        		// call in this file, retries included.
        		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
				int retValue = ValtaBexApplication.mCamCtrlClient.RequestScanRFModule(cameraID,1);
				// Retry pattern shared by every request here. -1113 or -1114 trigger a fresh
				// RequestLogin with the stored credentials and country, while -1117 skips the
				// login and goes straight to a retry. When that step ends at 0, the request is
				// sent again. If the login returns any code outside those three, the loop ends and
				// that login code is what reaches the handler.
				while (retValue == -1113 || retValue == -1114 || retValue == -1117) {
					if (retValue == -1117) {
						retValue = 0;
					} else {
						ValtaBexApplication.MyLog("e", "myu",
								"ValtaBexApplication.mCamCtrlClient.RequestLogin b");
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(
								account, password,
								SystemParameterUtil.getCountry(getApplicationContext()));
					}
					if (retValue == 0) {	
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						ValtaBexApplication.mCamCtrlClient.RequestScanRFModule(cameraID,1);
					}
				}  			
				// When myAccessoryHC is 1 the outcome is forced to 0, so the handler proceeds as
				// if the camera had accepted the request.
				if(ValtaBexApplication.myAccessoryHC == 1) retValue = 0;
            	
            	// The Handler was created on the main thread, so handleMessage runs there even
            	// though this message is sent from the worker.
            	msg.what = MY_MESSAGE_START_SCAN;
            	msg.arg1 = retValue;
                handler.sendMessage(msg);  	
        	}
        });

		workThread.start();             
    }
	
	/**
	 * Offers the preset room names and copies the chosen one into the nickname field, which
	 * OnClickAdd reads as the channel title.
	 */
	public void OnClickCameraNameList(View view) {	
		new AlertDialog.Builder(this)
        .setTitle("")
        .setIcon(R.drawable.ic_launcher)
        .setItems(cameraTmpName, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
                  ValtaBexApplication.MyLog("i", "myu", "i" + which);                  
                  AutoCompleteTextView textTmp = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
                  textTmp.setText(cameraTmpName[which]);
             }
        })
        .show();    
	}   

	/**
	 * Registers the module. Manual mode first converts the typed ID, and a module that reported
	 * ST00 must have a model chosen or an error is shown. Otherwise a worker thread adds an alarm
	 * channel named after the nickname and renames it if the nickname is empty. It then adds the
	 * module under the returned channel, ends scan mode and posts ADD_MODULE with the outcome.
	 */
	public void OnClickAdd(View view) {	
		
		if(AccountNewMainActivity.isDisableUnsupportedFunction == 1) 
        {
			// The typed ID is three decimal groups, each converted to hex and joined
			try {
				// Example: "012345678" is split into 012, 345 and 678. These become hex "c", "159"
				// and "2a6", joined as "c1592a6", which is 202740390 in decimal. Input shorter
				// than nine characters, or with non-digits, throws. An error is then shown and
				// nothing is sent.
				String newSensorID = sensorIDInput.getText().toString().trim();
				// An empty field skips the conversion, so the add goes ahead with whatever ID
				// modulteAdd already holds.
				if(newSensorID.length() > 0) 
				{
					String tmpS1 = newSensorID.substring(0,3);
					String tmpS2 = newSensorID.substring(3,6);
					String tmpS3 = newSensorID.substring(6,9);
	                ValtaBexApplication.MyLog("mlog", "myu","tmpS1 " + tmpS1);
	                ValtaBexApplication.MyLog("mlog", "myu","tmpS2 " + tmpS2);
	                ValtaBexApplication.MyLog("mlog", "myu","tmpS3 " + tmpS3);
	                Long tmpL1 = Long.parseLong(tmpS1);
	                Long tmpL2 = Long.parseLong(tmpS2);
	                Long tmpL3 = Long.parseLong(tmpS3);
	                ValtaBexApplication.MyLog("mlog", "myu","tmpL1 " + tmpL1);
	                ValtaBexApplication.MyLog("mlog", "myu","tmpL2 " + tmpL2);
	                ValtaBexApplication.MyLog("mlog", "myu","tmpL3 " + tmpL3);	                
	                String tmpH1 = Long.toHexString(tmpL1);
	                String tmpH2 = Long.toHexString(tmpL2);
	                String tmpH3 = Long.toHexString(tmpL3);
	                ValtaBexApplication.MyLog("mlog", "myu","tmpH1 " + tmpH1);
	                ValtaBexApplication.MyLog("mlog", "myu","tmpH2 " + tmpH2);
	                ValtaBexApplication.MyLog("mlog", "myu","tmpH3 " + tmpH3);
			        String wholeHexString = tmpH1 + tmpH2 + tmpH3;	            
	                ValtaBexApplication.MyLog("mlog", "myu","wholeHexString " + wholeHexString);
	                // Each group loses its leading zeros when it becomes hex, so group boundaries
	                // are not kept. Example: "000000001" gives "0", "0" and "1", joined as "001",
	                // which parses to 1.
	                Long tmpConvertID = Long.parseLong(wholeHexString,16);
	                ValtaBexApplication.MyLog("mlog", "myu","tmpConvertID " + tmpConvertID);
	                modulteAdd.setID(tmpConvertID);
				}
			}catch(Exception ex) {
				// Any substring or parse failure lands here. A one-button error dialog is shown
				// and the method returns before any request is sent.
				Dialog dialogView = new Dialog(AccountAccessoryAddActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogView.setContentView(R.layout.account_dialog);
				dialogView.setCancelable(false);
				TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
				Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
				buttonCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogView.dismiss();
					}
				});
				textView.setText(R.string.my_error_deivce_id);
				dialogView.show();
				return;
			}
        }		
		
		// Only an ST00 module sets isUnknownType, and only the model picker fills
		// modelUnknownType, so this blocks adding such a module until its model is chosen.
		if(isUnknownType == 1 && modelUnknownType.length() == 0) 
        {
     	   Dialog dialogView = new Dialog(AccountAccessoryAddActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
           dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
           dialogView.setContentView(R.layout.account_dialog);
           dialogView.setCancelable(false);
           
           TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
           Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);  
           buttonCancel.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
               	dialogView.dismiss();
               }
           });  		   
           textView.setText(R.string.my_error_select_sensor_model);
           dialogView.show();        		
        }
        else 
        {	
        	// The nickname is read on the UI thread before the worker starts, because the worker
        	// must not touch views.
        	AutoCompleteTextView textTmp = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        	String nickname = textTmp.getText().toString().trim();
        	isProgress = true;
    		setUIToWait(true); 	            	
        	// The nickname is captured as an effectively final local, so the worker uses the value
        	// read here even if the field changes later.
        	new Thread(new Runnable() {
	            public void run() {         		
	        		Message msg = new Message();        		
	        		requestSeq++;	
	        		msg.arg2 = requestSeq;
	        		int retValue;	       	
	        		
	        		// The nickname becomes both the title and the description. If it is empty, a
	        		// generated name replaces it after the channel is created.
	        		AlarmChannelInfo channel = new AlarmChannelInfo();
	        		channel.setChannel_title(nickname);
	        		channel.setChannel_desc(nickname);
	        		

	        		
	        		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	        		// A non-negative return is used as the new channel's ID. A negative return
	        		// skips module registration and is reported as the error.
	        		retValue = ValtaBexApplication.mCamCtrlClient.RequestAddAlarmChannel(cameraID, channel);
	        		ValtaBexApplication.MyLog("e", "myu","RequestAddAlarmChannel retValue " + retValue);        		
	  			  	while ((retValue == -1113) || (retValue == -1114) || (retValue == -1117)) {
	  			  		if (retValue == -1117) {
	  			  			retValue = 0;			
	  			  		} else {
	  			  			ValtaBexApplication.MyLog("e", "myu","ValtaBexApplication.mCamCtrlClient.RequestLogin c");
	  			  			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	  			  			retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(
	  			  					account, 
	  			  					password, 
	  			  					SystemParameterUtil.getCountry(getApplicationContext()));       		
	  			  		}				
	  			  		if (retValue == 0) {	
	  			  			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	  			  			retValue = ValtaBexApplication.mCamCtrlClient.RequestAddAlarmChannel(cameraID, channel);      		
	  			  		}
	  			  	}  	
	  			  	
	  			  	// Module registration runs only when the channel was created; otherwise
	  			  	// retValue keeps the channel error for the handler.
	  			  	if(retValue >= 0)
	  			  	{
  			  			// The generated name is the picked model label plus the channel ID: label
  			  			// L with channel 3 gives "L 3". sensorTypeSelect stays empty unless a
  			  			// model was picked, which gives " 3".
  			  			if(nickname.length() == 0) {
  			  				int channelID = retValue;
  			  				String sensorType = sensorTypeSelect;
  			  				String nickname_n = sensorType + " " + retValue;
  			        		channel.setChannel_title(nickname_n);
  			        		channel.setChannel_desc(nickname_n);
  			        		channel.setChannel_id(retValue);  			
  			        		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
  			        		// The rename's outcome is only logged; it does not stop the module
  			        		// from being added.
  			        		retValue = ValtaBexApplication.mCamCtrlClient.RequestModifyAlarmChannel(cameraID, channel);
  			        		ValtaBexApplication.MyLog("e", "myu","RequestModifyAlarmChannel retValue " + retValue);        		
  			  			  	while ((retValue == -1113) || (retValue == -1114) || (retValue == -1117)) {
  			  			  		if (retValue == -1117) {
  			  			  			retValue = 0;			
  			  			  		} else {
  			  			  			ValtaBexApplication.MyLog("e", "myu","ValtaBexApplication.mCamCtrlClient.RequestLogin c");
  			  			  			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
  			  			  			retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(
  			  			  					account, 
  			  			  					password, 
  			  			  					SystemParameterUtil.getCountry(getApplicationContext()));       		
  			  			  		}				
  			  			  		if (retValue == 0) {	
  			  			  			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
  			  			  			retValue = ValtaBexApplication.mCamCtrlClient.RequestModifyAlarmChannel(cameraID, channel);      		
  			  			  		}
  			  			  	}  	  			        		
  			        			// The rename overwrote retValue, so after a two-second pause the
  			        			// saved channel ID is restored for setChannel below.
  			        			try {
  			        				Thread.sleep(2000);
  			        			}catch(Exception ex) {}
  			        		retValue = channelID;
  			  			}

	  			  		// The module is tied to the channel just created, and RequestAddRFModule's
	  			  		// result becomes the value reported to the handler.
	  			  		modulteAdd.setChannel(retValue);  		
	  			  		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());	
	  			  		retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, modulteAdd); 
	  			  		
	  			  		while ((retValue == -1113) || (retValue == -1114) || (retValue == -1117)) {
	  			  			if (retValue == -1117) {
	  			  				retValue = 0;              			
	  			  			} else {
	  			  				ValtaBexApplication.MyLog("e", "myu","ValtaBexApplication.mCamCtrlClient.RequestLogin d");
	  			  				ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	  			  				retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(
	  			  						account, 
	  			  						password, 
	  			  						SystemParameterUtil.getCountry(getApplicationContext()));       		
	  			  			}	           			
	  			  			if (retValue == 0) {	
	  			  				ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	  			  				retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, modulteAdd);            			
	  			  			}
	  			  		}  				  	  	
	  			  	}
  			  		
	  			  	// Scan mode is ended with argument 0 whether or not the channel or module add
	  			  	// succeeded. retScan is not reported, so only retValue reaches the handler.
	  			  	ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());	
	  			  	int retScan = ValtaBexApplication.mCamCtrlClient.RequestScanRFModule(cameraID,0);
	  			  	while ((retScan == -1113) || (retScan == -1114) || (retScan == -1117)) {
	  			  		if (retScan == -1117) {
	  			  			retScan = 0;              			
	  			  		} else {
	  			  			ValtaBexApplication.MyLog("e", "myu","ValtaBexApplication.mCamCtrlClient.RequestLogin e");
	  			  			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	  			  			retScan = ValtaBexApplication.mCamCtrlClient.RequestLogin(
	  			  					account, 
	  			  					password, 
	  			  					SystemParameterUtil.getCountry(getApplicationContext()));       		
	  			  		}	           			
	  			  		if (retScan == 0) {	
	  			  			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	  			  			retScan = ValtaBexApplication.mCamCtrlClient.RequestScanRFModule(cameraID,0);            			
	  			  		}
	  			  	}			  	  			  	  			  				
	  				
					if(ValtaBexApplication.myAccessoryHC == 1) retValue = 0;
	  			  					  				  				  			
					msg.what = MY_MESSAGE_ADD_MODULE;
					msg.arg1 = retValue;
		        	handler.sendMessage(msg);        		
        		}
        	}).start();   		
        }

	}	
	
	
	
	/**
	 * Starts siren pairing. It sets isStoped so any remaining COUNTING ticks do nothing, shows the
	 * spinner, sends the scan request with argument 1 on a worker thread, and posts STOP_SCAN,
	 * whose handler offers to pair now.
	 */
	public void OnClickConnectSiren(View view) {	
		
		isStoped = 1;
        isProgress = true;
        setUIToWait(true);            
    	Thread workThread = new Thread(new Runnable() {
            public void run() {     	
        		Message msg = new Message();    
        		requestSeq++;	
        		msg.arg2 = requestSeq;
        		           
        		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
				int retValue = ValtaBexApplication.mCamCtrlClient.RequestScanRFModule(cameraID,1);
				while (retValue == -1113 || retValue == -1114 || retValue == -1117) {
					if (retValue == -1117) {
						retValue = 0;
					} else {
						ValtaBexApplication.MyLog("e", "myu",
								"ValtaBexApplication.mCamCtrlClient.RequestLogin b");
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(
								account, password,
								SystemParameterUtil.getCountry(getApplicationContext()));
					}
					if (retValue == 0) {	
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						ValtaBexApplication.mCamCtrlClient.RequestScanRFModule(cameraID,0);
					}
				}  			
				if(ValtaBexApplication.myAccessoryHC == 1) retValue = 0;
            	
            	msg.what = MY_MESSAGE_STOP_SCAN;
            	msg.arg1 = retValue;
                handler.sendMessage(msg);  	
        	}
        });

		workThread.start();             
	}		

	/**
	 * Opens the help screen for this camera with request code 1. Its result reaches
	 * onActivityResult, where the ZXing parser returns null for that code, so nothing further
	 * happens.
	 */
	public void OnClickShowHow(View view) {	
		Intent intent = new Intent(this, AccountAccessoryHelpActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cameraID",cameraID);
        intent.putExtras(bundle);           
        startActivityForResult(intent, 1);
        
	}	

	
	/**
	 * Label of the last model picked in the manual list; OnClickAdd uses it to build a channel
	 * name when the nickname is empty.
	 */
	String sensorTypeSelect = "";
	/**
	 * Shows modelTypeList and applies the choice to the label field, the preview image and
	 * modulteAdd's model, category and enable value. The branches are not in list order, but each
	 * index from 0 to 9 has exactly one. Example: index 3 sets model MS10, category 40 and enable
	 * 1, and the scan handler also labels category 40 with the DoorSensor string.
	 */
	public void OnClickSensorModelList(View view) {
		new AlertDialog.Builder(this)
        .setTitle("")
        .setIcon(R.drawable.ic_launcher)
        .setItems(modelTypeList, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
                  ValtaBexApplication.MyLog("i", "myu", "i" + which);                  
                  AutoCompleteTextView textTmp = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
                  textTmp.setText(modelTypeList[which]);
                  sensorTypeSelect = modelTypeList[which];
                  ImageView imageViewSensor = (ImageView) findViewById(R.id.imageView2);
                  
                  // For categories 42, 44 and 47 and model PD20, the enable values set here match
                  // the rules the scan handler applies to the same modules.
                  if(which == 0) {
                	  modelUnknownType = "RC10";
                	  modulteAdd.setModel(modelUnknownType);
                	  modulteAdd.setCategory(48);
                	  modulteAdd.setEnable(2);                	
                	  imageViewSensor.setImageResource(R.drawable.rc10);
                  }
                  else if(which == 1) {
                	  modelUnknownType = "PD20";
                	  modulteAdd.setModel(modelUnknownType);
                	  modulteAdd.setCategory(41);
                	  modulteAdd.setEnable(0);                	
                	  imageViewSensor.setImageResource(R.drawable.pd20);
                  }     
                  else if(which == 3) {
                	  modelUnknownType = "MS10";
                	  modulteAdd.setModel(modelUnknownType);
                	  modulteAdd.setCategory(40);
                	  modulteAdd.setEnable(1);                	
                	  imageViewSensor.setImageResource(R.drawable.ms10);
                  }
                  else if(which == 4) {
                	  modelUnknownType = "SD50";
                	  modulteAdd.setModel(modelUnknownType);
                	  modulteAdd.setCategory(42);
                	  modulteAdd.setEnable(2);                	
                	  imageViewSensor.setImageResource(R.drawable.sd50);
                  }
                  else if(which == 5) {
                	  modelUnknownType = "GD10";
                	  modulteAdd.setModel(modelUnknownType);
                	  modulteAdd.setCategory(44);
                	  modulteAdd.setEnable(2);                	
                	  imageViewSensor.setImageResource(R.drawable.gd10);
                  }  
                  else if(which == 6) {
                	  modelUnknownType = "SR30";
                	  modulteAdd.setModel(modelUnknownType);
                	  modulteAdd.setCategory(49);
                	  modulteAdd.setEnable(0);                	
                	  imageViewSensor.setImageResource(R.drawable.sr30);
                  }     
                  else if(which == 7) {
                	  modelUnknownType = "EB30";
                	  modulteAdd.setModel(modelUnknownType);
                	  modulteAdd.setCategory(47);
                	  modulteAdd.setEnable(2);                	
                	  imageViewSensor.setImageResource(R.drawable.eb30);
                  } 
                  else if(which == 8) {
                	  modelUnknownType = "WD10";
                	  modulteAdd.setModel(modelUnknownType);
                	  modulteAdd.setCategory(51);
                	  modulteAdd.setEnable(1);                	
                	  imageViewSensor.setImageResource(R.drawable.wd10);
                  }
                  else if(which == 9) {
                	  modelUnknownType = "SK01";
                	  modulteAdd.setModel(modelUnknownType);
                	  modulteAdd.setCategory(43);
                	  modulteAdd.setEnable(0);                	
                	  imageViewSensor.setImageResource(R.drawable.sk01);
                  } 
                  else if(which == 2) {
                	  // Two models share category 41: PD20 gets enable 0 and PD50 gets 1.
                	  modelUnknownType = "PD50";
                	  modulteAdd.setModel(modelUnknownType);
                	  modulteAdd.setCategory(41);
                	  modulteAdd.setEnable(1);                	
                	  imageViewSensor.setImageResource(R.drawable.pd50);
                  }                   
             }
        })
        .show();			
    }
	/**
	 * Launches the ZXing scanner for any barcode type; the contents come back through
	 * onActivityResult.
	 */
	public void OnClickQR(View view) {   
		IntentIntegrator integrator = new IntentIntegrator(this);		
		integrator.initiateScan(IntentIntegrator.ALL_CODE_TYPES);

	}	
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// parseActivityResult returns null for results that do not come from the scanner, and
		// getContents is null when the scan was cancelled; either case leaves the field untouched.
		IntentResult tmpResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if(tmpResult != null)
		{
			String tmpQR = tmpResult.getContents();
			ValtaBexApplication.MyLog("mlog", "myu","tmpQR " + tmpQR);
			if(tmpQR != null)
			{
				// The text is cut at the first space, so "012345678 XYZ" becomes "012345678",
				// which is then placed in the ID field for OnClickAdd to convert.
				int indexSpace = tmpQR.indexOf(" ");
		    	if(indexSpace >= 0) tmpQR = tmpQR.substring(0, indexSpace);				
				sensorIDInput.setText(tmpQR);
			}			
		}
	}
	/**
	 * Message kinds for the handler; only their distinctness matters. COUNTING, SCAN_RESULT and
	 * CONNECT_SIREN are handled whatever requestSeq holds, while STOP_SCAN, START_SCAN and
	 * ADD_MODULE pass through the sequence check.
	 */
	final int MY_MESSAGE_COUNTING = 12345;
	final int MY_MESSAGE_START_SCAN = 12346;
	final int MY_MESSAGE_SCAN_RESULT = 12347;
	final int MY_MESSAGE_ADD_MODULE = 12348;
	final int MY_MESSAGE_CONNECT_SIREN = 837495;
	
	final int MY_MESSAGE_STOP_SCAN = 8795345;
	
	
	/**
	 * Runs on the main thread and is where replies change the UI. Messages are dropped once the
	 * activity is finishing. Session error codes take precedence over every message kind. After
	 * that, each kind is tested in turn: the ungated kinds first and the gated switch last.
	 */
	private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        	ValtaBexApplication.MyLog("mlog", "myu","handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);
        	
        	ValtaBexApplication.MyLog("e", "myu","account camera info handleMessage isFinishing" + isFinishing());
        	if(isFinishing() == false) {
        		// Session errors send the user back to the login screen
        		if(msg.arg1 == -147 || msg.arg1 == -148 || msg.arg1 == -134 || msg.arg1 == -146
        				|| msg.arg1 == -113 || msg.arg1 == -114 || msg.arg1 == -1113 || msg.arg1 == -1114) 
				{
        			// These codes end the pending request whatever the message kind, so no other
        			// branch runs for that reply.
        			isProgress = false;
        			setUIToWait(false);
    	       		Dialog dialogView = new Dialog(AccountAccessoryAddActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    	            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	            dialogView.setContentView(R.layout.account_dialog);
    	            dialogView.setCancelable(false);
    	            
    	            TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
    	            Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);    	           

    	            buttonCancel.setOnClickListener(new OnClickListener() {
    	                @Override
    	                public void onClick(View v) {
    	                	dialogView.dismiss();               	
    	                	// NEW_TASK with CLEAR_TASK removes this screen and every earlier one,
    	                	// so Back cannot return here from the login screen.
    	                	Intent intent = new Intent(AccountAccessoryAddActivity.this, AccountLoginActivity.class);       
    	        	       	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	        	       	startActivity(intent);            	 
    	                }
    	            });  
    	            textView.setText(getString(R.string.my_error_146));          
    	            dialogView.show();
				} 
				else {
			    	// Reply to "pair now". A yes/no dialog follows: "no" restarts pairing through
			    	// OnClickConnectSiren, and "yes" opens a dialog with stop, start and done
			    	// buttons.
			    	if(msg.what == MY_MESSAGE_CONNECT_SIREN)
					{
			    		isProgress = false;
		        		setUIToWait(false);
		        		
		        		Dialog dialogView = new Dialog(AccountAccessoryAddActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		                dialogView.setContentView(R.layout.account_dialog_yes_no_v2);
		                dialogView.setCancelable(false);
		                
		                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
		                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
		                Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);	                

		                buttonCancel.setText(R.string.my_pair_siren_no);
		                buttonConfirm.setText(R.string.my_pair_siren_yes);		                
		                
		                buttonCancel.setOnClickListener(new OnClickListener() {
		                    @Override
		                    public void onClick(View v) {
		                    	dialogView.dismiss();		                    	
		                    	// Restarting sends the scan request again and leads back to the
		                    	// pair-now dialog.
		                    	OnClickConnectSiren(null);	                	   	
		                    }
		                });
		                buttonConfirm.setOnClickListener(new OnClickListener() {
		                    @Override
		                    public void onClick(View v) {
		                    	dialogView.dismiss();		                    	
				        		
				        		Dialog dialogView = new Dialog(AccountAccessoryAddActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				                dialogView.setContentView(R.layout.account_dialog_yes_no_confirm);
				                dialogView.setCancelable(false);
				                
				                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
				                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
				                Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);	
				                Button buttonNext = (Button) dialogView.findViewById(R.id.button58);	                

				                buttonCancel.setText(R.string.my_pair_siren_stop);
				                buttonConfirm.setText(R.string.my_pair_siren_start);
				                buttonNext.setText(R.string.my_pair_siren_ok);
				                
				                buttonCancel.setOnClickListener(new OnClickListener() {
				                    @Override
				                    public void onClick(View v) {				                    	
				                    	// Sends RequestCtrlRFModule for the single id "99999999"
				                    	// with arguments 0 and 0, then hides the spinner; the
				                    	// outcome is not shown to the user.
				                    	isProgress = true;
				                        setUIToWait(true);            
				                    	Thread tmpThread = new Thread(new Runnable() {
					        	            public void run() {     	
					        	        		
					        	        		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					        	        		
					        	        		ArrayList<String> ids = new ArrayList<String>();
					        	        		ids.add("99999999");
					        					
					        					int retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID, ids, 0, 0);
					        					while (retValue == -1113 || retValue == -1114 || retValue == -1117) {
					        						if (retValue == -1117) {
					        							retValue = 0;
					        						} else {				      	          		
					        							ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					        							retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(
					        									account, password,
					        									SystemParameterUtil.getCountry(getApplicationContext()));
					        						}
					        						if (retValue == 0) {
					        							ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					        							retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID, ids, 0, 0);
					        						}
					        					}	
					        					
					        					// Posted back to the UI thread because the spinner
					        					// belongs to it.
					        					runOnUiThread(new Runnable() {
					                                public void run() {								    
					                            		isProgress = false;
					                        			setUIToWait(false);  
					                                }
					                            });			  					        					
					        	        	}
					        	        });

				                    	tmpThread.start();		                    	                	
				                    }
				                });
				                
				                buttonConfirm.setOnClickListener(new OnClickListener() {
				                    @Override
				                    public void onClick(View v) {				                    	
				                    	// Same as the stop button, but with arguments 1 and 1.
				                    	isProgress = true;
				                        setUIToWait(true);            
				                    	Thread tmpThread = new Thread(new Runnable() {
					        	            public void run() {     	
					        	        		
					        	        		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					        	        		
					        	        		ArrayList<String> ids = new ArrayList<String>();
					        	        		ids.add("99999999");
					        					
					        	        		int retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID, ids, 1, 1);
					        					while (retValue == -1113 || retValue == -1114 || retValue == -1117) {
					        						if (retValue == -1117) {
					        							retValue = 0;
					        						} else {				      	          		
					        							ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					        							retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(
					        									account, password,
					        									SystemParameterUtil.getCountry(getApplicationContext()));
					        						}
					        						if (retValue == 0) {
					        							ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					        							retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID, ids, 1, 1);
					        						}
					        					}	
					        					
					        					runOnUiThread(new Runnable() {
					                                public void run() {								    
					                            		isProgress = false;
					                        			setUIToWait(false);  
					                                }
					                            });			  					        					
					        	        	}
					        	        });

				                    	tmpThread.start();		
				                	   	
				                    }
				                });

				                
		                    	// Done closes this dialog and shows a final one whose two buttons
		                    	// both close the activity without setting a result.
		                    	buttonNext.setOnClickListener(new OnClickListener() {
		        		            @Override
		        		            public void onClick(View v2) {		        		            	
		        	                	dialogView.dismiss();		
		        	                	
		        	                			        	                	
		        			        		Dialog dialogView2 = new Dialog(AccountAccessoryAddActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		        			                dialogView2.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        			                dialogView2.setContentView(R.layout.account_dialog_yes_no_v2);
		        			                dialogView2.setCancelable(false);
		        			                
		        			                TextView textView = (TextView) dialogView2.findViewById(R.id.textView2);
		        			                Button buttonCancel = (Button) dialogView2.findViewById(R.id.button1);
		        			                Button buttonConfirm = (Button) dialogView2.findViewById(R.id.button2);	                


		        			                buttonConfirm.setText(R.string.my_pair_siren_got_it);
		        			                
		        			                buttonCancel.setOnClickListener(new OnClickListener() {
		        			                    @Override
		        			                    public void onClick(View v3) {
		        			                    	dialogView2.dismiss();		
		        			                    	finish();               	 	
		        			                    }
		        			                });
		        			                buttonConfirm.setOnClickListener(new OnClickListener() {
		        			                    @Override
		        			                    public void onClick(View v3) {
		        			                    	dialogView2.dismiss();		
		        			                    	finish();               	 	
		        			                    }
		        			                });
		        			                
		        			                
		        			                textView.setText(getString(R.string.my_pair_siren4));
		        			                
		        			                dialogView2.show();      
		        	                	                	                	

		        		            }
		    			        });
		                    	
		                    	
		                    	textView.setText(getString(R.string.my_pair_siren3));             
		                    	dialogView.show();       		
		                    }
		                });  
		                textView.setText(getString(R.string.my_pair_siren2));          
		                dialogView.show();        		
					}
					// Poll reply. It is ignored on error, on an empty list, or once a module has
					// already been shown. The first module whose category is 1 to 6, 8, 9, 17, 25,
					// 26, 30, 32, 99, or 40 to 98 is taken, shown on the success layout and kept
					// as modulteAdd.
					if(msg.what == MY_MESSAGE_SCAN_RESULT)
					{  	
						if(msg.arg1 == 0)
						{
							ArrayList<RFModuleInfo> list = (ArrayList) msg.obj;
							if(list.size() > 0 && isSearched == 0)
							{
								for(int i = 0;i < list.size();i++) {   
	                            	
	                            	RFModuleInfo tmpInfo = list.get(i);
	                            	if(tmpInfo.getCategory() == 1 || tmpInfo.getCategory() == 2 
	                            			|| tmpInfo.getCategory() == 3 || tmpInfo.getCategory() == 4   
	                            			|| tmpInfo.getCategory() == 5 || tmpInfo.getCategory() == 6   
	                            	 		|| tmpInfo.getCategory() == 8 || tmpInfo.getCategory() == 9 
	                            	 		|| tmpInfo.getCategory() == 17 || tmpInfo.getCategory() == 25
	                            	 		|| tmpInfo.getCategory() == 30 || tmpInfo.getCategory() == 26 
	                            	 		|| tmpInfo.getCategory() == 32 || tmpInfo.getCategory() == 62
	                            	 		|| tmpInfo.getCategory() == 99
	                            	 		|| (tmpInfo.getCategory() >= 40 && tmpInfo.getCategory() < 99))
	                            	{
	                            		
	                            		// Setting isSearched here also ends the countdown, because
	                            		// COUNTING reschedules itself only while isSearched is not
	                            		// 1.
	                            		isSearched = 1;
	                            		ValtaBexApplication.MyLog("e", "myu","set isSearched" + isSearched);
	                					modulteAdd = tmpInfo;
	                					// The enable value is 1 by default, 2 for categories 3, 8,
	                					// 9, 42, 44 and 47, and 0 for 5 and 6. Model PD20 gets 0
	                					// whatever its category, since that check comes last.
	                					// Example: category 41 with model PD20 ends at 0, while
	                					// category 41 with another model stays at 1.
	                					modulteAdd.setEnable(1);  
	                					if(tmpInfo.getCategory() == 3) 
	                						modulteAdd.setEnable(2);
	                					if(tmpInfo.getCategory() == 8) 
	                						modulteAdd.setEnable(2);
	                					if(tmpInfo.getCategory() == 9) 
	                						modulteAdd.setEnable(2);
	                					if(tmpInfo.getCategory() == 5 || tmpInfo.getCategory() == 6) 
	                						modulteAdd.setEnable(0);
	                					
	                					if(tmpInfo.getCategory() == 47 || tmpInfo.getCategory() == 42 
	                							|| tmpInfo.getCategory() == 44) 
	                						modulteAdd.setEnable(2);
	                					if(tmpInfo.getModel().equals("PD20")) 
	                						modulteAdd.setEnable(0);
	                					
	    				            	// Switching layout replaces every view, so the views below
	    				            	// are looked up fresh from the success layout.
	    				            	setContentView(R.layout.account_accessory_add_ok);	   
	    				            	
	    				                ImageView imageView = (ImageView) findViewById(R.id.imageView2);    
	    				                
	    				                FrameLayout frameSensorModel = (FrameLayout) findViewById(R.id.frameSensorModel);
	    				                frameSensorModel.setVisibility(View.GONE);
	    				                // ST00 reports no specific model, so it shows the model
	    				                // picker frame and sets isUnknownType, which makes
	    				                // OnClickAdd require a choice. Other known models only
	    				                // change the image, and an unmatched model keeps the
	    				                // layout's default image.
	    				                modelUnknownType = "";
	    				                isUnknownType = 0;
	    				                
	    				                if(tmpInfo.getModel().equals("ST00")) {
	    				                	isUnknownType = 1;
	                                		imageView.setImageResource(R.drawable.st00);
	    				                	frameSensorModel.setVisibility(View.VISIBLE);
	                                	} 
	                                	else if(tmpInfo.getModel().equals("ST01"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapST01);
	                                	else if(tmpInfo.getModel().equals("ST02"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapST02);	
	                                	else if(tmpInfo.getModel().equals("ST11"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapST11);	                                	
	                                	else if(tmpInfo.getModel().equals("ST03"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapST03);	  		
	                                	else if(tmpInfo.getModel().equals("ST04"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapST04);
	                                	else if(tmpInfo.getModel().equals("ST83"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapST83);	
	                                	else if(tmpInfo.getModel().equals("ST13"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapST13);                                	
	                                	else if(tmpInfo.getModel().equals("ST23"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapST23);   
	                                	else if(tmpInfo.getModel().equals("ST24"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapST24);    		
	                                	else if(tmpInfo.getModel().equals("ST12"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapST12);	
	                                	else if(tmpInfo.getModel().equals("ST21"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapST21);	
	                                	else if(tmpInfo.getModel().equals("ST22"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapST22);	                                	
	                                	else if(tmpInfo.getModel().equals("ST31"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapST31);	
	                                	else if(tmpInfo.getModel().equals("ST81"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapST81);	
	                                	else if(tmpInfo.getModel().equals("ST82"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapST82);	
	                                	else if(tmpInfo.getModel().equals("ST91"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapST91);		
	                                	else if(tmpInfo.getModel().equals("ST51"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapST51);	
	                                	else if(tmpInfo.getModel().equals("ST90"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapST90);	
	                                	else if(tmpInfo.getModel().equals("ST71"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapST71);	  
	                                	else if(tmpInfo.getModel().equals("STA1"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapSTA1);
	                                	else if(tmpInfo.getModel().equals("E8"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapE8);	
	                                	else if(tmpInfo.getModel().equals("GD33"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapGD33);	
	                                	else if(tmpInfo.getModel().equals("SD05"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapSD05);	
	                                	else if(tmpInfo.getModel().equals("MS10"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapMS10);
	                                	else if(tmpInfo.getModel().equals("PD20"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapPD20);
	                                	else if(tmpInfo.getModel().equals("SD50"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapSD50);	
	                                	else if(tmpInfo.getModel().equals("SK01"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapSK01);	
	                                	else if(tmpInfo.getModel().equals("GD10"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapGD10);
	                                	else if(tmpInfo.getModel().equals("EB30"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapEB30);
	                                	else if(tmpInfo.getModel().equals("SR30"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapSR30);	
	                                	else if(tmpInfo.getModel().equals("WD10"))
	                                		imageView.setImageBitmap(ValtaBexApplication.bitmapWD10);		                                	
		                                else if (tmpInfo.getModel().startsWith("DB2"))
		                                	imageView.setImageResource(R.drawable.db2);
		                                else if (tmpInfo.getModel().startsWith("GY01"))
		                                	imageView.setImageResource(R.drawable.gy01);	                                
	    				                
	    				                TextView text1 = (TextView) findViewById(R.id.TextView02); 
	    				                TextView text2 = (TextView) findViewById(R.id.textView4); 
	    				                TextView text3 = (TextView) findViewById(R.id.TextView03); 
	                                	
	                        			// The ID is shown as eight upper-case hex digits: shorter
	                        			// values are left-padded with zeros, and longer ones keep
	                        			// their last eight. Example: ID 202740390 is C1592A6 and
	                        			// is shown as 0C1592A6.
	                        			String moduleID = Long.toHexString(tmpInfo.getID()).toUpperCase();	
	            		                while(moduleID.length() < 8) moduleID = "0" + moduleID;
	            		                if(moduleID.length() > 8) 
	            		                	moduleID = moduleID.substring(moduleID.length() - 8); 	
	        		                	text1.setText(moduleID);				        		                	
	        		                	text2.setText(R.string.my_associate_ok);

	        		                	// The category is compared as text to pick a label.
	        		                	// Categories without a branch, such as 99, leave the label
	        		                	// empty. Several categories share one label: 1, 23 and 41
	        		                	// all show the PIR string.
	        		                	String sAlarmType =  tmpInfo.getCategory() + "";
	        		    	    		ValtaBexApplication.MyLog("e", "myu","sAlarmType" + sAlarmType);
	        		    	    		String alarmSource = "";
	        		    	    		
	        		    	    		if(sAlarmType.equals("0") || sAlarmType.equals("24") || sAlarmType.equals("48")) 	
	        		    	    			alarmSource = getText(R.string.RCSOSKey).toString();
	        		    	    		else if(sAlarmType.equals("1") || sAlarmType.equals("23") || sAlarmType.equals("41")) 	
	        		    	    			alarmSource = getText(R.string.PIRMotionSensor).toString();
	        		    	    		else if(sAlarmType.equals("2") || sAlarmType.equals("22") || sAlarmType.equals("32") || sAlarmType.equals("40")) 	
	        		    	    		alarmSource = getText(R.string.DoorSensor).toString();
	        		    	    		else if(sAlarmType.equals("3") || sAlarmType.equals("27") || sAlarmType.equals("42")) 	
	        		    	    		alarmSource = getText(R.string.SmokeDetector).toString();	
	        		    	    		else if(sAlarmType.equals("4")) 	
	        		    	    			alarmSource = getText(R.string.RCSOSKey).toString();
	        		    	    		else if(sAlarmType.equals("5"))
	        		    	    			alarmSource = getText(R.string.my_socket).toString();
	        		    	    		else if(sAlarmType.equals("6")) 
	        		    	    			alarmSource = getText(R.string.my_siren).toString();
	        		    	    		else if(sAlarmType.equals("7")) 
	        		    	    			alarmSource = getText(R.string.WaterSensor).toString();
	        		    	    		else if(sAlarmType.equals("8") || sAlarmType.equals("47"))	
	        		    	    			alarmSource = getText(R.string.PanicButton).toString();
	        		    	    		else if(sAlarmType.equals("9"))	
	        		    	    			alarmSource = getText(R.string.SOSMedicalHelp).toString();
	        		    	    		else if(sAlarmType.equals("10")) 
	        		    	    			alarmSource = getText(R.string.HijackAlarm).toString();
	        		    	    		else if(sAlarmType.equals("11")) 
	        		    	    			alarmSource = getText(R.string.MotionDetectionAlarm).toString();
	        		    	    		else if(sAlarmType.equals("12") || sAlarmType.equals("26")) 
	        		    	    			alarmSource = getText(R.string.Water_Detector).toString();
	        		    	    		else if(sAlarmType.equals("13")) 
	        		    	    			alarmSource = getText(R.string.Vibration_Detector).toString();
	        		    	    		else if(sAlarmType.equals("14")) 
	        		    	    			alarmSource = getText(R.string.CID_Detector).toString();
	        		    	    		else if(sAlarmType.equals("15")) 
	        		    	    			alarmSource = getText(R.string.TEMP_Detector).toString();
	        		    	    		else if(sAlarmType.equals("17")) 
	        		    	    			alarmSource = getText(R.string.Keyboard).toString();	
	        		    	    		else if(sAlarmType.equals("25") || sAlarmType.equals("44")) 
	        		    	    			alarmSource = getText(R.string.GasDetector).toString();
	        		    	    		else if(sAlarmType.equals("26")) 
	        		    	    			alarmSource = getText(R.string.Water_Detector).toString();
	        		    	    		else if(sAlarmType.equals("30")) 
	        		    	    			alarmSource = getText(R.string.GlassBrokenSensor).toString();
	        		    	    		else if(sAlarmType.equals("62"))
	        		    	    			alarmSource = getText(R.string.my_sensor_lock).toString();
	        		    	    		text3.setText(alarmSource);
	    				                
	    				                
	    				                
	    				                
	    				                
	                            		// Only the first accepted module is used; later ones in
	                            		// the same list are ignored.
	                            		break;
	                            	}
								}
								 								
							}
							
						}

					}
			    					
					// Once-per-second tick. While not stopped, it shows count, decrements it,
					// polls when the new count is a multiple of five, and schedules the next tick.
					// From 120, the first poll comes on the fifth tick, when count drops to 115,
					// then every five ticks down to 0, for 24 polls. The tick showing 0 leaves
					// count at -1, and the next tick shows the timeout layout and schedules
					// nothing more.
					if(msg.what == MY_MESSAGE_COUNTING ) {
						ValtaBexApplication.MyLog("e", "myu","isSearched isStoped " + isSearched + " " + isStoped);
						if(isStoped == 0) {
							if(count >= 0 && isSearched != 1)
							{
			                	TextView textCount = (TextView) findViewById(R.id.textView1);	
			                	textCount.setText("" + count);
			                	count--;
			                	// Poll the module list every five seconds of the countdown
			                	if(count%5 == 0) {
			                		new Thread(new Runnable() {
					        	        public void run() { 
										Message msg = new Message();
										
										// Each poll also advances requestSeq, so any gated reply
										// stamped before it no longer matches.
										requestSeq++;
										msg.arg2 = requestSeq;
										
										ArrayList<RFModuleInfo> list = new ArrayList<RFModuleInfo>();
										ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
										
										RFModuleListResponse tmpRes = new RFModuleListResponse();
										int retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID, tmpRes,true,-1);
										ValtaBexApplication.MyLog("e", "myu","ValtaBexApplication.mCamCtrlClient.RequestLogin Check: " + retValue);
										while (retValue == -1113 || retValue == -1114 || retValue == -1117) {
											if (retValue == -1117) {
												retValue = 0;
											} else {
												ValtaBexApplication.MyLog("e", "myu","ValtaBexApplication.mCamCtrlClient.RequestLogin a");
												ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
												retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(
														account, password,
														SystemParameterUtil.getCountry(getApplicationContext()));
											}
											if (retValue == 0) {
												ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
												retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID, tmpRes,true,-1);
											}
										}
										// -1112 and -1122 get one extra attempt, without a login,
										// outside the retry loop.
										if(retValue == -1112 || retValue == -1122) {
											ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
											retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID, tmpRes,true,-1);
										}
										// The list is taken from tmpRes even when the request
										// failed; the handler reads it only when arg1 is 0.
										list.addAll(tmpRes.getModule_list());
										
										// With myAccessoryHC at 1, a bare module of category 1 is
										// appended and success is forced, so the handler finds an
										// accepted module even when the camera returned none.
										if(ValtaBexApplication.myAccessoryHC == 1) 
										{
											retValue = 0;	
											RFModuleInfo info1 = new RFModuleInfo();
											info1.setCategory(1);
											
											list.add(info1);	
										}
										msg.what = MY_MESSAGE_SCAN_RESULT;
										msg.arg1 = retValue;
										msg.obj = list;
										handler.sendMessage(msg);																	
					        	        }
			        				}).start();			              
			                	}
								// Rescheduling only inside this branch means the countdown ends by
								// itself once a module is found or count goes negative.
								handler.sendEmptyMessageDelayed(MY_MESSAGE_COUNTING , 1000);	 
							}
							else
							{
								if(count < 0)
								{
				       				// Timeout shows the fail layout with an empty ID and the
				       				// timeout texts; nothing is retried.
				       				setContentView(R.layout.account_accessory_add_fail);
				       				
				       				TextView text1 = (TextView) findViewById(R.id.TextView02); 
				        			TextView text2 = (TextView) findViewById(R.id.textView4); 
				        			TextView text3 = (TextView) findViewById(R.id.TextView03); 
				        			
				        			text1.setText("");	        		                	
				        			text2.setText(R.string.my_accessory_timeout);
				        			text3.setText(R.string.my_accessory_120);
								}
							}		
						}
					}
			
					// Only the reply whose stamp still matches requestSeq gets past here.
					if(msg.arg2 == requestSeq) {
						switch (msg.what) {
						// Reply to OnClickConnectSiren; its code is not checked beyond the session
						// errors above. The dialog's first button closes the activity. The second,
						// relabelled "pair now", sends scan request 2 and posts CONNECT_SIREN.
						case MY_MESSAGE_STOP_SCAN: {		
							isProgress = false;
							setUIToWait(false);
							Dialog dialogView = new Dialog(AccountAccessoryAddActivity.this,
									android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialogView.setContentView(R.layout.account_dialog_yes_no_v2);
							dialogView.setCancelable(false);
							TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
							Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
							Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
			
			                buttonCancel.setOnClickListener(new OnClickListener() {
			                    @Override
			                    public void onClick(View v) {
			                    	dialogView.dismiss();
			                    	finish();
			                    }
			                });

			                buttonConfirm.setText(R.string.my_pair_now);
			                
			                buttonConfirm.setOnClickListener(new OnClickListener() {
			                    @Override
			                    public void onClick(View v) {
			                    	dialogView.dismiss();
			                    	
									isProgress = true;
									setUIToWait(true);            
	    	                    	Thread workThread = new Thread(new Runnable() {
	    	        	            public void run() {     	
	    	        	        		Message msg = new Message();  
	    	        	        		// Stamped with the current sequence without advancing it;
	    	        	        		// CONNECT_SIREN is handled before the sequence check in
	    	        	        		// any case.
	    	        	        		msg.arg2 = requestSeq;
	    	        	        		
	    	                			ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	    	                			int retValue = ValtaBexApplication.mCamCtrlClient.RequestScanRFModule(cameraID,2);
	    	                			while (retValue == -1113 || retValue == -1114 || retValue == -1117) {
	    	                				if (retValue == -1117) {
	    	                					retValue = 0;
	    	                				} else {
	    	                					ValtaBexApplication.MyLog("e", "myu",
	    	    										"ValtaBexApplication.mCamCtrlClient.RequestLogin b");
	    	                					ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	    	                					retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(
	    	                							account, password,
	    	                							SystemParameterUtil.getCountry(getApplicationContext()));
	    	                				}
	    	                				if (retValue == 0) {	
	    	                					ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	    	                					ValtaBexApplication.mCamCtrlClient.RequestScanRFModule(cameraID,2);
	    	                				}
	    	                			}  					
	    	        	
	    	        	            	msg.what = MY_MESSAGE_CONNECT_SIREN;
	    	        	            	msg.arg1 = retValue;
	    	        	                handler.sendMessage(msg);   
	    	                    	}
	    	                    });

	    	                	workThread.start();
			                   }
			                });			
							
							textView.setText(getString(R.string.my_pair_siren1));
							dialogView.show();
						}
						break;
						
						// On success, the first COUNTING tick runs at once and starts the
						// 120-second countdown. On failure, the error text is shown and OK closes
						// the activity.
						case MY_MESSAGE_START_SCAN: {
							isProgress = false;
							setUIToWait(false);
							ValtaBexApplication.MyLog("e", "myu", "MY_MESSAGE_START_SCAN " + msg.arg1);
							if (msg.arg1 == 0) {
								handler.sendEmptyMessage(MY_MESSAGE_COUNTING);
							} else {
								Dialog dialogView = new Dialog(AccountAccessoryAddActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialogView.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);
								TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
								buttonCancel.setOnClickListener(new OnClickListener() {
				                    @Override
				                    public void onClick(View v) {
				                    	dialogView.dismiss();
				                    	finish();
				                    }
				                });	
								
								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}
						}
						break;
						case MY_MESSAGE_ADD_MODULE: {							
							isProgress = false;
							setUIToWait(false);                		
							ValtaBexApplication.MyLog("e", "myu","MY_MESSAGE_ADD_MODULE " + msg.arg1);
							
							// Success returns result code 99999 with the module ID under the key
							// sensorID. Failure shows the error text, and OK closes the activity
							// without a result.
							if(msg.arg1 == 0) {
								   Bundle bundle = new Bundle();
								   bundle.putLong("sensorID", modulteAdd.getID());           
								   Intent intent = new Intent();
								   intent.putExtras(bundle);
								   setResult(99999, intent);								
								finish();
							} else {
								Dialog dialogView = new Dialog(AccountAccessoryAddActivity.this,
										android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialogView.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);
								TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

								buttonCancel.setOnClickListener(new OnClickListener() {
				                    @Override
				                    public void onClick(View v) {
				                    	dialogView.dismiss();
				                    	finish();
				                    }
				                });														
	
								textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
								dialogView.show();
							}
						}
						break;
						default:
							break;
						}
					}         		
        		}
        	}
        }
    };
	
  
}
