/*
 * Shows the accessories of one camera in a list and lets the user add, configure or operate them,
 * switch this device's alarm push registration on or off, and switch a siren delay setting. Each
 * network call runs on a short-lived worker thread that stamps its reply with a new value of the
 * static requestSeq and posts it to the handler, which drops replies whose stamp is no longer
 * current. A refresh runs as a chain through the handler: query this device's push registration,
 * fetch the custom module list into the shared display list, then post a siren delay message.
 * Static fields carry the selected camera, the detailed module records and the wait state across
 * screens and lifecycle callbacks.
 */
package my.fun.cam.thinkure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoria.cam_ctrl.AlarmGlobalConfigureResult;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.cam_ctrl.FirmwareVersionResult;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.cam_ctrl.RFModuleListResponse;
import com.ralnoria.usersysclient.AlarmRegisterContext;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AccountAccessoryListActivity extends Activity {

	/**
	 * Only read in this file: each path that opens the settings screen copies it into
	 * AccountAccessorySettingActivity.camInfo before starting it.
	 */
	public static AccountCameraListActivity.AccountCameraInfo camInfo = null;	// the current selected camera
	/**
	 * Detailed module records of the selected camera, filled page by page from
	 * RequestGetRFModuleList and searched by module ID to find the record the settings screen
	 * needs. A successful result from the settings screen removes the matching entry. Static, so
	 * it outlives this activity instance and is reused on the next opening.
	 */
	public static ArrayList<RFModuleInfo> list1 = null;						// all module list of the current selected camera
	
	/**
	 * Static flag meaning a request is in flight. onPause dismisses the wait dialog without
	 * touching it, so onResume can read it and put the dialog back. Paths that start a request set
	 * it true; result cases that end a chain set it false, and the back key on the dialog clears
	 * it.
	 */
	private static boolean isProgress = false;		// control the progress bar 
	/**
	 * Staleness counter. Each worker increments it and copies the new value into msg.arg2, and the
	 * handler acts on a message only while arg2 still equals it. Pressing back on the wait dialog
	 * increments it too, so a reply stamped before the press no longer matches. Example: a worker
	 * stamps 7, the user presses back and the counter becomes 8, and the reply carrying 7 is
	 * ignored.
	 */
	static int requestSeq = 0;
	
	/**
	 * Recreated in onCreate around myRecordListDisplay, so after that list is changed in place, a
	 * call to notifyDataSetChanged on this adapter redraws the rows.
	 */
	static AccountAccessoryListActivityItemAdapter adapter = null;
	/**
	 * Rows shown in the list view. The adapter holds this same list object, so it is changed in
	 * place with clear and add rather than replaced. Entries with model "ST00" are filtered out
	 * before they are added. Its size drives the sensor limit checks in OnClickAdd.
	 */
	public static ArrayList<RFModuleCustomInfo> myRecordListDisplay = new ArrayList<RFModuleCustomInfo>();
	
	// get information passed by the last activity
	String cameraID = "";
	/**
	 * Together with cameraID these are read from the launching intent's extras in onCreate and
	 * passed unchanged to every client call, every re-login and each child screen's bundle.
	 */
	String password = "";
	String account = "";

	/**
	 * Notify box (this device's alarm push registration) and assist alarm box. StartRefreshList
	 * hides both, and each is made visible again only when its matching result arrives in the
	 * handler.
	 */
	CheckBox 	checkNotify 				= null;
	CheckBox 	checkAssist 				= null;
	
	// message typees operated in this activity
	final int MY_MESSAGE_SET_SIREN 			= 879454342;
	/**
	 * Message codes routed by the handler's switch; they only need to differ from each other.
	 * GET_SIREN_DELAY is posted by the list step and GET_SIREN_DELAY_2 by a siren delay toggle;
	 * the handler treats the two alike except on failure.
	 */
	final int MY_MESSAGE_GET_SIREN_DELAY 	= 8497535;
	final int MY_MESSAGE_GET_SIREN_DELAY_2 	= 34985909;
	final int MY_MESSAGE_DEL_MODULE 		= 5432145;
	
	final int MY_MESSAGE_GET_ACCESSORY_LIST = 2024;
	
	/**
	 * GET_CONFIG and SET_CONFIG drive the assist box. GET_ALARM_NOTIFY starts the full refresh
	 * chain, while GET_ALARM_NOTIFY_ONLY updates the notify box without reloading the list, after
	 * a register or unregister succeeded.
	 */
	final int MY_MESSAGE_GET_CONFIG = 2015;
	final int MY_MESSAGE_SET_CONFIG = 2016;	
	final int MY_GET_ALARM_NOTIFY = 2017;	
	final int MY_GET_ALARM_NOTIFY_ONLY = 2020;	
	final int MY_MESSAGE_REGISTER_ALARM_RESULT = 2018;	
	final int MY_MESSAGE_UNREGISTER_ALARM_RESULT = 2019;
	
	// progress bar
	private ProgressDialog progressDialog = null;
	
	/**
	 * Read by the GET_CONFIG case to set the assist box; the box's listener changes its assist
	 * flag in place and sends the whole object back with RequestSetAlarmConfigure.
	 */
	AlarmGlobalConfigureResult.AlarmGlobalConfigure alarmGlobalConfig = null;			// contain the alarm configure of the camera
	
	/**
	 * Shows or hides the single modal wait dialog. Showing first dismisses any dialog still held
	 * in progressDialog, so repeated calls do not stack dialogs, then replaces the content with a
	 * bare ProgressBar because no title or message is given. Hiding only dismisses and leaves
	 * isProgress alone, so callers keep that flag in step themselves.
	 */
	private void setUIToWait(boolean bWait)
	{
		ValtaBexApplication.MyLog("e","myu", "setUIToWait: "+bWait+" "+progressDialog);
		
		if(bWait)
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
			
			LinearLayout tmpLayout = new LinearLayout(this);							
			tmpLayout.setOrientation(LinearLayout.VERTICAL); 
			
			tmpLayout.addView(new ProgressBar(this));
			
			progressDialog = ProgressDialog.show(this,null, null);
			
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
			{				
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) 
				{					
					// back key cancels the pending request
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
					{
						ValtaBexApplication.MyLog("e","myu", "Cancel Request "+requestSeq);
						// Bumping requestSeq voids the stamp of the reply now awaited, and
						// clearing isProgress keeps onResume from reopening the dialog. The worker
						// thread is not stopped; its late reply is dropped by the handler's
						// sequence check.
						requestSeq++;
						isProgress = false;
						
						progressDialog.dismiss();
						
						return true;
					}					
					return false;
				}
			});			
		}
		else
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
		}
	}
	
	@Override
	protected void onPause ()
	{
		super.onPause ();
		
		// The dialog is dismissed so it is not left on a paused window; isProgress is kept so
		// onResume can show it again.
		setUIToWait(false);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Puts the wait dialog back when a request that started before the pause has not yet
		// delivered its result.
		if(isProgress)
		{
			setUIToWait(true);
		}
	}
	
	// register this device to receive the alarms of the camera
	private int RegisterAlarm(String cameraID)
	{
		// Registers this device, by its local device ID as target, for the camera's alarm pushes
		// under the current account. It blocks, so callers run it on a worker thread. On -113 or
		// -114 it logs in again with RequestUserLogin2 and, only if that returns 0, retries; the
		// loop ends with the first code that is neither. Example: register gives -113, login gives
		// 0, register gives 0, so 0 is returned.
		ValtaBexApplication.MyLog("e","myu", "RegisterAlarm "+cameraID);
						
		AlarmRegisterContext ctx = new AlarmRegisterContext();
					
		ctx.setRegisterType(1);
		ctx.setDeviceID(cameraID);
		ctx.setTarget(ValtaBexApplication.getLocaldeviceId(getApplicationContext()));
		ctx.setUserID(account);
		
		ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
		int retValue = ValtaBexApplication.mUserSysClient.RequestAlarmRegister(ctx);
		while(retValue == -113 || retValue == -114)
		{
			ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
			int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account,password,ValtaBexApplication.getLocaldeviceId(getApplicationContext()),SystemParameterUtil.getCountry(getApplicationContext())).getResult();
			retValue = retValueLogin;
			if(retValue == 0)
			{
				retValue = ValtaBexApplication.mUserSysClient.RequestAlarmRegister(ctx);
			}
		}
		
		return retValue;
	}
		
	// cancel the alarm registration of this device
	private int UnRegisterAlarm(long alarmRegisterID)
	{
		ValtaBexApplication.MyLog("e","myu", "UnRegisterAlarm alarmRegisterID "+alarmRegisterID);
			
		ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
		// Cancels the registration with the ID the query returned, using the same re-login loop as
		// RegisterAlarm. The request is sent for whatever ID it is given, including -1 when no
		// registration was found. Returns 0 or the final error code.
		int retValue = ValtaBexApplication.mUserSysClient.RequestCancelAlarmRegister(alarmRegisterID, 1);
		while(retValue == -113 || retValue == -114)
		{
			ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
			int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account,password,ValtaBexApplication.getLocaldeviceId(getApplicationContext()),SystemParameterUtil.getCountry(getApplicationContext())).getResult();
			retValue = retValueLogin;
			if(retValue == 0)
			{
				retValue = ValtaBexApplication.mUserSysClient.RequestCancelAlarmRegister(alarmRegisterID, 1);
			}
		}		
					
		return retValue;
	}
	
	// set key back be able to close this activity
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// make back button  do the same function as clicking "back" button
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// Routes the hardware back key through OnClickBack, so it and the on-screen back
			// button both just finish the screen; repeat events from a held key fall through to
			// the default handling.
			OnClickBack(null);
			return true;
		} else {			
			return super.onKeyDown(keyCode, event);
		}

	}
	
	public String getLocalLanguage() {
	    // Returns the default locale's string form, for example "en_US" for English in the US, and
	    // logs it.
	    Locale mLocale = Locale.getDefault();
	    ValtaBexApplication.MyLog("i", "","xxDraco-----------mLocale.toString():---"+mLocale.toString());
	    return mLocale.toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		
		ValtaBexApplication.MyLog("e","myu", "handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
		
		// When the SendLog flag is 1 the flag is reset to 0 and the activity finishes without
		// building its layout; on that path no views, adapter or refresh are set up.
		if(SystemParameterUtil.getSendLog(getApplicationContext()) == 1)
		{	
			ValtaBexApplication.MyLog("e","myu", "handleUncaughtException xxx set to 0");
			
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);											
			
			finish();
		}
		else
		{
			Calendar calendar =Calendar.getInstance();
			// Creation time in milliseconds since the epoch, stored in the application-wide
			// lastLoginTime.
			ValtaBexApplication.lastLoginTime = calendar.getTimeInMillis();
			
			ValtaBexApplication.MyLog("e","myu", "AccountAccessoryListActivity onCreate lastLoginTime "+ValtaBexApplication.lastLoginTime);
			
			// no title bar
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	
			// Both window settings are applied before setContentView, which Android needs for the
			// no-title request to take effect.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
			setContentView(R.layout.account_accessory_list);
			
			// The intent must carry extras with cameraID, account and password; without extras
			// getExtras returns null and the getString calls below would throw.
			Bundle b = getIntent().getExtras();
			
			// get cameraID, account, password
			cameraID = b.getString("cameraID");
			account = b.getString("account");
			password = b.getString("password");
	
			checkNotify = (CheckBox) findViewById(R.id.CheckBox01);
			checkAssist  = (CheckBox) findViewById(R.id.CheckBox04);
			
			// The static list is cleared before the new adapter wraps it, so rows of an earlier
			// camera are not shown while the first refresh runs.
			myRecordListDisplay.clear();
			adapter = new AccountAccessoryListActivityItemAdapter(this,R.layout.account_accessory_listitem,myRecordListDisplay);
			
			ListView listView = (ListView) findViewById(R.id.listView1);
	
			listView.setAdapter(adapter);		
			
			// Starts the refresh chain at once; the list fills when its result reaches the
			// handler.
			StartRefreshList();
		}
	}
	
	// start refresh list, include: put  notification information, dealing  with alarm if no this alarm-push-registration , 
	// get list of sensor, show list, check if display siren delay check box or not
	public void StartRefreshList()
	{
		// Runs on the UI thread: hides both boxes, shows the wait dialog and starts the worker
		// that queries this device's push registration. The chain continues in the handler's
		// MY_GET_ALARM_NOTIFY case, which leaves the dialog up until the accessory list result
		// clears it.
		checkNotify.setVisibility(View.GONE);
		checkAssist.setVisibility(View.GONE);
		
		// show progress bar
		isProgress = true;
		setUIToWait(true);
		
		Thread tmpThread = new Thread(new Runnable() 
		{										
			@Override
			public void run() 
			{
				Message msg = new Message();
                requestSeq++;
                msg.arg2 = requestSeq;
                
                ArrayList<AlarmRegisterContext> l = new ArrayList<AlarmRegisterContext>();
                        					                
                // first checking whether this alarm-push is registered by local device and store info in variable l, 
                // then get alarmRegisterID of this alarm-push from l and put in msg.obj to send to the later Handler
    			ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());				    					
    			// Asks the user system for registrations of this camera whose target is this
    			// device, appending them to l; on -113 or -114 it logs in again and repeats the
    			// query, as RegisterAlarm does.
    			int retValue = ValtaBexApplication.mUserSysClient.RequestQueryAlarmRegister(cameraID, ValtaBexApplication.getLocaldeviceId(getApplicationContext()), 1, l);
    			ValtaBexApplication.MyLog("e","myu", "RequestQueryAlarmRegister " + "devid"+cameraID+" "+l.size());    			    				
    			while(retValue == -113 || retValue == -114)
    			{
    				ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
    				int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account,password,ValtaBexApplication.getLocaldeviceId(getApplicationContext()),SystemParameterUtil.getCountry(getApplicationContext())).getResult();
    				retValue = retValueLogin;
    				if(retValue == 0)
    				{
    					retValue = ValtaBexApplication.mUserSysClient.RequestQueryAlarmRegister(cameraID, ValtaBexApplication.getLocaldeviceId(getApplicationContext()), 1, l);
    				}
    			}    			

    			// Only the first registration's ID is used; -1 means none was found, and the
    			// handler shows that as an unchecked box. The ID travels boxed as a Long in
    			// msg.obj and the query result in arg1.
    			long alarmRegisterID = -1l;
    			
    			if(l.size()>0)
    			{
    				alarmRegisterID = l.get(0).getAlarmRegisterID();
    				ValtaBexApplication.MyLog("e","myu", "RequestQueryAlarmRegister alarmRegisterID "+alarmRegisterID);
    			}
    			msg.what = MY_GET_ALARM_NOTIFY;
    			msg.arg1 = retValue;
    			msg.obj = alarmRegisterID;
    			
    			handler.sendMessage(msg);
			}
		});
		tmpThread.start();		
	}
	
	private void hideKeyboard()
    {
        // The soft keyboard is hidden only when some view has focus, because its window token is
        // needed for the call.
        View view = AccountAccessoryListActivity.this.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
	
	// make back button get this activity destroyed
	public void OnClickBack(View  view)
	{
		// Any result set earlier with setResult(54321) is delivered to the caller when this
		// finishes.
		finish();
	}

	// refresh  list of sensors
	public void OnClickRefreshList(View  view)
	{
		// Same path as the initial load; the new refresh bumps requestSeq when its worker runs, so
		// replies of a refresh still running that were stamped earlier are dropped.
		StartRefreshList();	
	}
	
	// click add module
	public void OnClickAdd(View  view)
	{
		ValtaBexApplication.MyLog("e","myu", "myRecordListDisplay size "+myRecordListDisplay.size());
		
		// Below 16 rows the add screen opens at once. From 16 rows on the camera firmware is
		// checked first: a version part below "15" refuses any more sensors, and a higher one
		// allows adding until 50 rows. Example: 20 rows with version part "16" opens the add
		// screen; 20 rows with "14" shows the limit dialog.
		if(myRecordListDisplay.size()>=16)
		{			
			isProgress = true;
			setUIToWait(true);
			
			Thread workThread = new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					Message msg = new Message();
		            requestSeq++;
		            msg.arg2 = requestSeq;
		            
		            // get camera firmware version
		            ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
		   			// Firmware query on the worker; the result object keeps both the code and the
		   			// version string used below.
		   			FirmwareVersionResult retVersion = ValtaBexApplication.mCamCtrlClient.RequestQueryCameraFirmware(cameraID);
		   			int retValue = retVersion.getResult();
					// Camera control retry: -1113 or -1114 log in again with RequestLogin, while
					// -1117 skips the login and retries at once. A retry happens only when the
					// step before gave 0, and the loop ends with the first code outside those
					// three. Example: -1117, retry gives 0, so the loop ends with 0.
					while(retValue == -1113 || retValue == -1114 || retValue == -1117)
					{
						if(retValue == -1117)
						{
							retValue = 0;
						}
						else
						{
							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
							retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account,password,SystemParameterUtil.getCountry(getApplicationContext()));
						}						
						
						if(retValue == 0)
						{
							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
							retVersion = ValtaBexApplication.mCamCtrlClient.RequestQueryCameraFirmware(cameraID);
							retValue = retVersion.getResult();							
						}
					}
					
		   			// Copied into a final local because the error dialog's runnable below must
		   			// capture it.
		   			final int retValueFirmware = retValue;
		   			
		   			runOnUiThread(new Runnable()
	    			{
	    				public void run() 
	    				{	    					
	    					// The wait dialog is cleared on the UI thread before any outcome is
	    					// shown, whichever branch follows.
	    					isProgress = false;
	    					setUIToWait(false);
	    				}
	    			});								
					
					if(retValue == 0)
					{
						// Characters 8 and 9 of the current version string are compared as text
						// with "15", so the string needs at least ten characters or substring
						// throws. Example: "14" sorts before "15" and takes this branch; "15" or
						// "16" take the next one.
						if(retVersion.getCur_ver().substring(8,10).compareTo("15")<0)
						{
							runOnUiThread(new Runnable()
							{
								public void run() 
								{
									// if  firmware version of camera is earlier than 15, show this infomation
									final Dialog dialogView = new Dialog(AccountAccessoryListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
									 
					               	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					               	dialogView.setContentView(R.layout.account_dialog);
					               	
					               	dialogView.setCancelable(false);
					       
					               	final TextView textView 		= (TextView) dialogView.findViewById(R.id.textView2);
					               	final Button   buttonCancel 	= (Button)   dialogView.findViewById(R.id.button1);					               	
					               	
					               	buttonCancel.setOnClickListener(new View.OnClickListener()
						            {
										@Override
										public void onClick(View v) 
										{
											dialogView.dismiss();
										}					            	
						            });
					               	            	              	
					            	textView.setText(
					            			getString(R.string.my_max_sensor)
					            			);
							
					            	dialogView.show();												
								}
							});
						}
						else if(retVersion.getCur_ver().substring(8,10).compareTo("15")>=0)
						{
							// if ever too many sensors added, show this information, otherwise go to add next activity								
							runOnUiThread(new Runnable()
							{
								public void run() 
								{
									// The row count is read again on the UI thread, where the list
									// is changed; on this path 50 rows is the upper limit.
									if(myRecordListDisplay.size()>=50)
									{										
										final Dialog dialogView = new Dialog(AccountAccessoryListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
										 
						               	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						               	dialogView.setContentView(R.layout.account_dialog);
						               	
						               	dialogView.setCancelable(false);
						       
						               	final TextView textView 		= (TextView) dialogView.findViewById(R.id.textView2);
						               	final Button   buttonCancel 	= (Button)   dialogView.findViewById(R.id.button1);					               	
						               	
						               	buttonCancel.setOnClickListener(new View.OnClickListener()
							            {
											@Override
											public void onClick(View v) 
											{
												dialogView.dismiss();
											}					            	
							            });
						               	            	              	
						            	textView.setText(
						            			getString(R.string.my_max_sensor)
						            			);
								
						            	dialogView.show();															
									}
									else
									{
										Intent intent = new Intent(AccountAccessoryListActivity.this, AccountAccessoryAddActivity.class);
										
										Bundle bundle = new Bundle();
										bundle.putString("cameraID", cameraID);
										bundle.putString("account", account);
										bundle.putString("password", password);
										
										intent.putExtras(bundle);
										
										// Request code 1 marks the add screen; onActivityResult
										// refreshes and remembers the new sensor ID when it
										// returns 99999.
										startActivityForResult(intent, 1);
									}
								}
							});
							
						}
					}
					else
					{
						runOnUiThread(new Runnable()
						{
							public void run() 
							{
								final Dialog dialogView = new Dialog(AccountAccessoryListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								 
				               	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				               	dialogView.setContentView(R.layout.account_dialog);
				               	
				               	dialogView.setCancelable(false);
				       
				               	final TextView textView 		= (TextView) dialogView.findViewById(R.id.textView2);
				               	final Button   buttonCancel 	= (Button)   dialogView.findViewById(R.id.button1);					               	
				               	
				               	buttonCancel.setOnClickListener(new View.OnClickListener()
					            {
									@Override
									public void onClick(View v) 
									{
										dialogView.dismiss();
									}					            	
					            });
				               	            	              	
				               	// this error code is for camera error
				            	textView.setText(
				            			"" + ERROR_CODE.CodeMessage(retValueFirmware)
				            			);
						
				            	dialogView.show();												
							}
						});
					}
				}
			}
			);					
			workThread.start();
		}
		else
		{
			Intent intent = new Intent(this, AccountAccessoryAddActivity.class);
			
			Bundle bundle = new Bundle();
			bundle.putString("cameraID", cameraID);
			bundle.putString("account", account);
			bundle.putString("password", password);
			
			intent.putExtras(bundle);
			
			startActivityForResult(intent, 1);
		}
	}
	
	/**
	 * ID of a sensor just added, carried from onActivityResult to the next list result, which
	 * offers to configure it; -1 means no prompt is pending.
	 */
	Long sensorIDAdd = -1l;										// adding sensor id		
	
	/**
	 * Dispatches on the request code used to start the child screen: 1 for add, 2 for settings and
	 * 6789 for action. Each success path starts a refresh and sets result 54321, so the screen
	 * that opened this one learns that the camera's accessories changed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		ValtaBexApplication.MyLog("mlog","myu", "onActivityResult "+requestCode+" "+resultCode);
		
		super.onActivityResult(requestCode, resultCode, data);
		// check the button to add sensors or sensor info modification
		if(requestCode == 1)
		{
			if(resultCode == 99999)
			{
				// adding sensor successfully
				OnClickRefreshList(null);
				
				setResult(54321);				// return to the last layer activity to refresh list of devices
				
                // Reset first, so a result without extras leaves no prompt pending from an earlier
                // add.
                sensorIDAdd = -1l;
								
				// The refresh above only starts a worker; its list result is handled on this same
				// UI thread after this method returns, so sensorIDAdd is already set when the
				// handler reads it. A bundle without the sensorID key makes getLong return 0, not
				// -1.
				if(data!=null)
				{
					Bundle tmpBundle = data.getExtras();
					if(tmpBundle != null)
					{
						sensorIDAdd = tmpBundle.getLong("sensorID");
					}
				}
				
				ValtaBexApplication.MyLog("mlog","myu", "sensorIDAdd "+sensorIDAdd);
			}
		}
		else if(requestCode == 2)
		{
			if(resultCode == 99999)
			{
				// delete sensor
				if(AccountAccessorySettingActivity.info!=null)
				{
					// Removes the module the settings screen worked on from list1, matched by ID
					// through the static info field this screen set before opening it; only the
					// first match is removed. Skipped when info is null.
					for(int i = 0;i<list1.size();i++)
					{
						if(list1.get(i).getID() == AccountAccessorySettingActivity.info.getID())
						{
							ValtaBexApplication.MyLog("mlog","myu", "delete sensor AccountAccessorySettingActivity.info.getID()"+AccountAccessorySettingActivity.info.getID());
							list1.remove(i);																
							break;
						}
					}
				}
												
				OnClickRefreshList(null);
				
				setResult(54321);				// return to the last layer activity to refresh sensor
			}
		}
		else if(requestCode == 6789)     //  from AccountAccessoryActionActivity
		{
			// The action screen reports a change with 54321 instead of 99999.
			if(resultCode == 54321)
			{				
				OnClickRefreshList(null);	

				setResult(54321);				// return to the last layer activity to refresh sensor
			}
		}
	}
	
	// scan for RF modules (siren)
	public void OnClickSiren(View  view)
	{
		// Asks the camera to scan for RF modules, with argument 2, on a worker using the camera
		// control retry; the handler's MY_MESSAGE_SET_SIREN case only clears the wait dialog,
		// whatever the result.
		ValtaBexApplication.MyLog("mlog","myu", "OnClickSiren");
		// show progress bar
		isProgress = true;
		setUIToWait(true);
		
		Thread workThread = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				Message msg = new Message();
	            requestSeq++;
	            msg.arg2 = requestSeq;
	            
	            ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
	            int retValue = ValtaBexApplication.mCamCtrlClient.RequestScanRFModule(cameraID,2);
	            while(retValue == -1113 || retValue == -1114 || retValue == -1117)
				{
					if(retValue == -1117)
					{
						retValue = 0;
					}
					else
					{
						ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account,password,SystemParameterUtil.getCountry(getApplicationContext()));
					}						
					
					if(retValue == 0)
					{
						ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestScanRFModule(cameraID,2);
					}
				}

				msg.what = MY_MESSAGE_SET_SIREN;
				msg.arg1 = retValue;
				msg.obj = null;
				
				handler.sendMessage(msg);
			}
		}
		);					
		workThread.start();
	}
	
	// some handling after receiving message type, return value or so
	@SuppressLint("HandlerLeak") 
	private final Handler handler = new Handler()
	{
    	@Override
        public void handleMessage(Message msg) 
    	{    		
    		// Created on the UI thread, so each message is handled there and may touch views
    		// directly. arg1 carries the result code, arg2 the sequence stamp and obj any payload.
    		ValtaBexApplication.MyLog("mlog", "myu", "AccountAccessoryListActivity handlerRecord Message "+msg.what +" "+msg.arg2+" "+requestSeq+" "+msg.arg1);
    		
    		ValtaBexApplication.MyLog("e", "myu", "AccountAccessoryListActivity  handleMessage isFinishing"+isFinishing());
    		
    		// Replies that arrive once the activity is finishing are ignored, so no dialog is
    		// shown on a closing window.
    		if(!isFinishing())
    		{
    			// These codes end the session: the dialog's button sends the user to the login
    			// screen. The check runs before the sequence check, so a reply that is already
    			// stale still raises this dialog.
    			if(msg.arg1 == -147 || msg.arg1 == -148 || msg.arg1 == -134 || msg.arg1 == -146
    					|| msg.arg1 == -113 || msg.arg1 == -114 || msg.arg1 == -1113 || msg.arg1 == -1114
				)
	    		{
    				isProgress = false;
	                setUIToWait(false);	                                	                
	                
	                final Dialog dialogView = new Dialog(AccountAccessoryListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					 
	               	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
	               	dialogView.setContentView(R.layout.account_dialog);
	               	
	               	dialogView.setCancelable(false);
	       
	               	final TextView textView 		= (TextView) dialogView.findViewById(R.id.textView2);
	               	final Button   buttonCancel 	= (Button)   dialogView.findViewById(R.id.button1);
	               	
	               	buttonCancel.setOnClickListener(new View.OnClickListener()
		            {
						@Override
						public void onClick(View v) 
						{
							dialogView.dismiss();
							
							Intent intent = new Intent(AccountAccessoryListActivity.this, AccountLoginActivity.class);
					        // NEW_TASK with CLEAR_TASK removes every activity of the task, this
					        // one included, before the login screen starts.
					        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					            Intent.FLAG_ACTIVITY_CLEAR_TASK); 
					        
							startActivity(intent);
						}					            	
		            });
	               	
	            	textView.setText(getString(R.string.my_error_146));
			
	            	dialogView.show();	                
	    		}
    			else
    			{
    		// From here on only the reply to the latest stamped request is handled; the session
    		// codes above are the exception.
    		if(msg.arg2 == requestSeq)
            {
        		switch(msg.what)
        		{	
				case MY_GET_ALARM_NOTIFY_ONLY:
				{
					// Result of the re-query after a register or unregister succeeded. It ends the
					// wait, sets the box from the registration ID and writes that ID into the
					// matching camera entry's alarmRegistered so the camera list shows the change
					// without its own reload. The accessory list is not fetched again.
					isProgress = false;
	                setUIToWait(false);
	                
					if(msg.arg1 == 0)
					{
						Long tmpID = (Long)msg.obj;
						
						if(tmpID != -1l)
						{
							checkNotify.setVisibility(View.VISIBLE);
							checkNotify.setChecked(true);
						}
						else
						{
							checkNotify.setVisibility(View.VISIBLE);
							checkNotify.setChecked(false);
						}
						
						// Matches by camera ID string and stops at the first hit; with a null list
						// or no matching entry nothing is written.
						if(AccountCameraListActivity.cameraListDisplay!=null)
						{
							for(int i = 0;i<AccountCameraListActivity.cameraListDisplay.size();i++)
							{
								ValtaBexApplication.MyLog("e","myu", "Change alarm register check "+AccountCameraListActivity.cameraListDisplay.get(i).id+" "+cameraID+" "+tmpID);
								if(AccountCameraListActivity.cameraListDisplay.get(i).id.equals(cameraID))
								{
									ValtaBexApplication.MyLog("e","myu", "Change alarm register "+cameraID+" "+tmpID);
									AccountCameraListActivity.cameraListDisplay.get(i).alarmRegistered = tmpID;
									break;
								}
							}
						}
							
						// Attached after setChecked, so that programmatic change is not handled by
						// this new listener. It captures tmpID, which the unchecked branch passes
						// to UnRegisterAlarm.
						checkNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			            {
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
							{			
								if(isChecked)
								{																	
									Toast.makeText(AccountAccessoryListActivity.this, getString(R.string.my_enable_alarm_hint), Toast.LENGTH_SHORT).show();
									
									// show progress bar
									isProgress = true;
									setUIToWait(true);
									
									Thread workThread = new Thread(new Runnable() 
									{
										@Override
										public void run() 
										{
											Message msg = new Message();
								            requestSeq++;
								            msg.arg2 = requestSeq;
								            
								            // Blocking call with its own re-login loop; the code
								            // goes to MY_MESSAGE_REGISTER_ALARM_RESULT.
								            int retValue = RegisterAlarm(cameraID);
								            
											msg.what = MY_MESSAGE_REGISTER_ALARM_RESULT;
											msg.arg1 = retValue;
											msg.obj = null;
											
											handler.sendMessage(msg);
										}
									}
									);					
									workThread.start();
								}	
								else
								{
									// show progress bar
									isProgress = true;
									setUIToWait(true);
									
									Thread workThread = new Thread(new Runnable() 
									{
										@Override
										public void run() 
										{
											Message msg = new Message();
								            requestSeq++;
								            msg.arg2 = requestSeq;
								            
								            // tmpID is the registration ID from this query; the
								            // code goes to MY_MESSAGE_UNREGISTER_ALARM_RESULT.
								            int retValue = UnRegisterAlarm(tmpID);
								            
											msg.what = MY_MESSAGE_UNREGISTER_ALARM_RESULT;
											msg.arg1 = retValue;
											msg.obj = null;
											
											handler.sendMessage(msg);
										}
									}
									);					
									workThread.start();
								}											
							}
			            }
						);
					}										
				}
				break;	
        		case MY_GET_ALARM_NOTIFY:
        		{	
        			// First reply of a full refresh. The wait dialog stays up because the list
        			// fetch below starts in any case; when the query failed with a code not in the
        			// session list, the notify box just stays hidden.
        			if(msg.arg1 == 0)
					{
        				Long tmpID = (Long)msg.obj;
					
        				if(tmpID != -1l)
        				{
        					checkNotify.setVisibility(View.VISIBLE);
        					checkNotify.setChecked(true);
        				}
        				else
        				{
        					checkNotify.setVisibility(View.VISIBLE);
        					checkNotify.setChecked(false);
        				}
        			
        				// Same register and unregister wiring as the GET_ALARM_NOTIFY_ONLY case,
        				// with the new listener attached after the initial setChecked.
        				checkNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        				{
        					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        					{			
        						if(isChecked)
        						{																	
        							Toast.makeText(AccountAccessoryListActivity.this, getString(R.string.my_enable_alarm_hint), Toast.LENGTH_SHORT).show();
        							
        							// show progress bar
        							isProgress = true;
        							setUIToWait(true);
        							
        							Thread workThread = new Thread(new Runnable() 
        							{
        								@Override
        								public void run() 
        								{
        									Message msg = new Message();
        						            requestSeq++;
        						            msg.arg2 = requestSeq;
        						            
        						            int retValue = RegisterAlarm(cameraID);
        						            
        									msg.what = MY_MESSAGE_REGISTER_ALARM_RESULT;
        									msg.arg1 = retValue;
        									msg.obj = null;
        									
        									handler.sendMessage(msg);
        								}
        							}
        							);					
        							workThread.start();
        						}	
        						else
        						{
        							// show progress bar
        							isProgress = true;
        							setUIToWait(true);
        							
        							Thread workThread = new Thread(new Runnable() 
        							{
        								@Override
        								public void run() 
        								{
        									Message msg = new Message();
        						            requestSeq++;
        						            msg.arg2 = requestSeq;
        						            
        						            int retValue = UnRegisterAlarm(tmpID);
        						            
        									msg.what = MY_MESSAGE_UNREGISTER_ALARM_RESULT;
        									msg.arg1 = retValue;
        									msg.obj = null;
        									
        									handler.sendMessage(msg);
        								}
        							}
        							);					
        							workThread.start();
        						}											
        					}
        				}
        				);
        			}
        			
        			// Second refresh step, on its own worker with a fresh stamp.
        			new Thread(new Runnable() 
    				{
    					@Override
    					public void run() 
    					{    						    						    						    						
    						Message msg = new Message();
    			            requestSeq++;
    			            msg.arg2 = requestSeq;
    						
    						int downloadSTpng = 0;
    						
    						// When downloadSTpng is 1, each model image still null in
    						// ValtaBexApplication is requested once with RequestRFModulePhoto and
    						// kept as a copy, so later refreshes skip models already cached; the
    						// adapter reads these fields when drawing rows.
    						if(downloadSTpng == 1)
    						{
    							ArrayList<Bitmap> tmpBitmap = new ArrayList<Bitmap>();
    							int retGetBitmap = 0;
    							
    							tmpBitmap.clear();
    							// tmpBitmap is cleared before each request so index 0 holds that
    							// model's image. A missing or null image leaves the field null, so
    							// the model is requested again next time.
    							if(ValtaBexApplication.bitmapST01 == null)
	    						{
	    							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
	    							ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("ST01",tmpBitmap);
	    							
	    							ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.size());
	    							
	    							if(tmpBitmap.size()>0)
	    							{
	    								ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.get(0));
	    								
	    								if(tmpBitmap.get(0)!=null)
	    								{
	    									ValtaBexApplication.bitmapST01 = Bitmap.createBitmap(tmpBitmap.get(0));
	    								}
	    							}	    							
	    						}
    							
    							tmpBitmap.clear();
    							if(ValtaBexApplication.bitmapST11 == null)
	    						{
	    							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
	    							retGetBitmap = ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("ST11",tmpBitmap);
	    							
	    							ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.size());
	    							
	    							if(tmpBitmap.size()>0)
	    							{
	    								ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.get(0));
	    								
	    								if(tmpBitmap.get(0)!=null)
	    								{
	    									ValtaBexApplication.bitmapST11 = Bitmap.createBitmap(tmpBitmap.get(0));
	    								}
	    							}	    							
	    						}
    							
    							tmpBitmap.clear();
    							if(ValtaBexApplication.bitmapST03 == null)
	    						{
	    							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
	    							retGetBitmap = ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("ST03",tmpBitmap);
	    							
	    							ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.size());
	    							
	    							if(tmpBitmap.size()>0)
	    							{
	    								ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.get(0));
	    								
	    								if(tmpBitmap.get(0)!=null)
	    								{
	    									ValtaBexApplication.bitmapST03 = Bitmap.createBitmap(tmpBitmap.get(0));
	    								}
	    							}	    							
	    						}
    							
    							tmpBitmap.clear();
    							if(ValtaBexApplication.bitmapST04 == null)
	    						{
	    							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
	    							retGetBitmap = ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("ST04",tmpBitmap);
	    							
	    							ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.size());
	    							
	    							if(tmpBitmap.size()>0)
	    							{
	    								ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.get(0));
	    								
	    								if(tmpBitmap.get(0)!=null)
	    								{
	    									ValtaBexApplication.bitmapST04 = Bitmap.createBitmap(tmpBitmap.get(0));
	    								}
	    							}	    							
	    						}
    							
    							tmpBitmap.clear();
    							if(ValtaBexApplication.bitmapST83 == null)
	    						{
	    							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
	    							retGetBitmap = ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("ST83",tmpBitmap);
	    							
	    							ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.size());
	    							
	    							if(tmpBitmap.size()>0)
	    							{
	    								ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.get(0));
	    								
	    								if(tmpBitmap.get(0)!=null)
	    								{
	    									ValtaBexApplication.bitmapST83 = Bitmap.createBitmap(tmpBitmap.get(0));
	    								}
	    							}	    							
	    						}
    							
    							tmpBitmap.clear();
    							if(ValtaBexApplication.bitmapST13 == null)
	    						{
	    							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
	    							retGetBitmap = ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("ST13",tmpBitmap);
	    							
	    							ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.size());
	    							
	    							if(tmpBitmap.size()>0)
	    							{
	    								ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.get(0));
	    								
	    								if(tmpBitmap.get(0)!=null)
	    								{
	    									ValtaBexApplication.bitmapST13 = Bitmap.createBitmap(tmpBitmap.get(0));
	    								}
	    							}	    							
	    						}
    							
    							tmpBitmap.clear();
    							if(ValtaBexApplication.bitmapST23 == null)
	    						{
	    							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
	    							retGetBitmap = ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("ST23",tmpBitmap);
	    							
	    							ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.size());
	    							
	    							if(tmpBitmap.size()>0)
	    							{
	    								ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.get(0));
	    								
	    								if(tmpBitmap.get(0)!=null)
	    								{
	    									ValtaBexApplication.bitmapST23 = Bitmap.createBitmap(tmpBitmap.get(0));
	    								}
	    							}	    							
	    						}
    							
    							tmpBitmap.clear();
    							if(ValtaBexApplication.bitmapST24 == null)
	    						{
	    							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
	    							retGetBitmap = ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("ST24",tmpBitmap);
	    							
	    							ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.size());
	    							
	    							if(tmpBitmap.size()>0)
	    							{
	    								ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.get(0));
	    								
	    								if(tmpBitmap.get(0)!=null)
	    								{
	    									ValtaBexApplication.bitmapST24 = Bitmap.createBitmap(tmpBitmap.get(0));
	    								}
	    							}	    							
	    						}
    							
    							tmpBitmap.clear();
    							if(ValtaBexApplication.bitmapST12 == null)
	    						{
	    							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
	    							retGetBitmap = ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("ST12",tmpBitmap);
	    							
	    							ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.size());
	    							
	    							if(tmpBitmap.size()>0)
	    							{
	    								ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.get(0));
	    								
	    								if(tmpBitmap.get(0)!=null)
	    								{
	    									ValtaBexApplication.bitmapST12 = Bitmap.createBitmap(tmpBitmap.get(0));
	    								}
	    							}	    							
	    						}
    							
    							tmpBitmap.clear();
    							if(ValtaBexApplication.bitmapST21 == null)
	    						{
	    							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
	    							retGetBitmap = ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("ST21",tmpBitmap);
	    							
	    							ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.size());
	    							
	    							if(tmpBitmap.size()>0)
	    							{
	    								ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.get(0));
	    								
	    								if(tmpBitmap.get(0)!=null)
	    								{
	    									ValtaBexApplication.bitmapST21 = Bitmap.createBitmap(tmpBitmap.get(0));
	    								}
	    							}	    							
	    						}
    							
    							tmpBitmap.clear();
    							if(ValtaBexApplication.bitmapST31 == null)
	    						{
	    							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
	    							retGetBitmap = ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("ST31",tmpBitmap);
	    							
	    							ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.size());
	    							
	    							if(tmpBitmap.size()>0)
	    							{
	    								ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.get(0));
	    								
	    								if(tmpBitmap.get(0)!=null)
	    								{
	    									ValtaBexApplication.bitmapST31 = Bitmap.createBitmap(tmpBitmap.get(0));
	    								}
	    							}	    							
	    						}
    							
    							tmpBitmap.clear();
    							if(ValtaBexApplication.bitmapST81 == null)
	    						{
	    							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
	    							retGetBitmap = ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("ST81",tmpBitmap);
	    							
	    							ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.size());
	    							
	    							if(tmpBitmap.size()>0)
	    							{
	    								ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.get(0));
	    								
	    								if(tmpBitmap.get(0)!=null)
	    								{
	    									ValtaBexApplication.bitmapST81 = Bitmap.createBitmap(tmpBitmap.get(0));
	    								}
	    							}	    							
	    						}
    							
    							tmpBitmap.clear();
    							if(ValtaBexApplication.bitmapST82 == null)
	    						{
	    							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
	    							retGetBitmap = ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("ST82",tmpBitmap);
	    							
	    							ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.size());
	    							
	    							if(tmpBitmap.size()>0)
	    							{
	    								ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.get(0));
	    								
	    								if(tmpBitmap.get(0)!=null)
	    								{
	    									ValtaBexApplication.bitmapST82 = Bitmap.createBitmap(tmpBitmap.get(0));
	    								}
	    							}	    							
	    						}
    							
    							tmpBitmap.clear();
    							if(ValtaBexApplication.bitmapST71 == null)
	    						{
	    							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
	    							retGetBitmap = ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("ST71",tmpBitmap);
	    							
	    							ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.size());
	    							
	    							if(tmpBitmap.size()>0)
	    							{
	    								ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.get(0));
	    								
	    								if(tmpBitmap.get(0)!=null)
	    								{
	    									ValtaBexApplication.bitmapST71 = Bitmap.createBitmap(tmpBitmap.get(0));
	    								}
	    							}	    							
	    						}
    							
    							tmpBitmap.clear();
    							if(ValtaBexApplication.bitmapSTA1 == null)
	    						{
	    							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
	    							retGetBitmap = ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("STA1",tmpBitmap);
	    							
	    							ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.size());
	    							
	    							if(tmpBitmap.size()>0)
	    							{
	    								ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.get(0));
	    								
	    								if(tmpBitmap.get(0)!=null)
	    								{
	    									ValtaBexApplication.bitmapSTA1 = Bitmap.createBitmap(tmpBitmap.get(0));
	    								}
	    							}	    							
	    						}
    							
    							tmpBitmap.clear();
    							if(ValtaBexApplication.bitmapST90 == null)
	    						{
	    							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
	    							retGetBitmap = ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("ST90",tmpBitmap);
	    							
	    							ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.size());
	    							
	    							if(tmpBitmap.size()>0)
	    							{
	    								ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.get(0));
	    								
	    								if(tmpBitmap.get(0)!=null)
	    								{
	    									ValtaBexApplication.bitmapST90 = Bitmap.createBitmap(tmpBitmap.get(0));
	    								}
	    							}	    							
	    						}
    							
    							tmpBitmap.clear();
    							if(ValtaBexApplication.bitmapST51 == null)
	    						{
	    							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
	    							retGetBitmap = ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("ST51",tmpBitmap);
	    							
	    							ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.size());
	    							
	    							if(tmpBitmap.size()>0)
	    							{
	    								ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.get(0));
	    								
	    								if(tmpBitmap.get(0)!=null)
	    								{
	    									ValtaBexApplication.bitmapST51 = Bitmap.createBitmap(tmpBitmap.get(0));
	    								}
	    							}	    							
	    						}
    							
    							tmpBitmap.clear();
    							if(ValtaBexApplication.bitmapST91 == null)
	    						{
	    							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
	    							retGetBitmap = ValtaBexApplication.mCamCtrlClient.RequestRFModulePhoto("ST91",tmpBitmap);
	    							
	    							ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.size());
	    							
	    							if(tmpBitmap.size()>0)
	    							{
	    								ValtaBexApplication.MyLog("e","myu", "retGetBitmap "+retGetBitmap+" "+tmpBitmap.get(0));
	    								
	    								if(tmpBitmap.get(0)!=null)
	    								{
	    									ValtaBexApplication.bitmapST91 = Bitmap.createBitmap(tmpBitmap.get(0));
	    								}
	    							}	    							    							
	    						}
    						}
    						
    						// Custom info for each module (title, category, model, ID), fetched
    						// into list with the camera control retry.
    						ArrayList<RFModuleCustomInfo> list = new ArrayList<RFModuleCustomInfo>();
    						
    						ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());						
    						int retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleCustomInfo(cameraID,null,list);						
    						while(retValue == -1113 || retValue == -1114 || retValue == -1117)
    						{
    							if(retValue == -1117)
    							{
    								retValue = 0;
    							}
    							else
    							{
    								ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
    								retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account,password,SystemParameterUtil.getCountry(getApplicationContext()));
    							}						
    							
    							if(retValue == 0)
    							{
    								ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
    								retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleCustomInfo(cameraID,null,list);
    							}
    						}
    						
    						// When myAccessoryHC is 1 the result is forced to 0 and three fixed
    						// entries are appended to list, so the screen can be drawn without a
    						// camera.
    						if(ValtaBexApplication.myAccessoryHC == 1)
    						{
    							retValue = 0;
    							
    							RFModuleCustomInfo tmpMod1 = new RFModuleCustomInfo();
    							tmpMod1.setChannel_title("test1");
    							tmpMod1.setCategory(1);
    							tmpMod1.setModel("ST01");
    							tmpMod1.setID(1);
    							
    							RFModuleCustomInfo tmpMod2 = new RFModuleCustomInfo();
    							tmpMod2.setChannel_title("test2");
    							tmpMod2.setCategory(2);
    							tmpMod2.setModel("ST11");
    							tmpMod2.setID(2);
    							
    							RFModuleCustomInfo tmpMod3 = new RFModuleCustomInfo();
    							tmpMod3.setChannel_title("test3");
    							tmpMod3.setCategory(3);
    							tmpMod3.setModel("ST21");
    							tmpMod3.setID(3);
    							
    							list.add(tmpMod1);
    							list.add(tmpMod2);
    							list.add(tmpMod3);    						
    							
    							RFModuleInfo tmpInfo1 = new RFModuleInfo();
    							tmpInfo1.setID(1);
    							tmpInfo1.setModel("ST01");
    							RFModuleInfo.PTZTrack ptztrack1 = new RFModuleInfo.PTZTrack();
    							tmpInfo1.setPtztrack(ptztrack1);
    							
    							RFModuleInfo tmpInfo2 = new RFModuleInfo();
    							tmpInfo2.setID(2);
    							tmpInfo2.setModel("ST11");
    							RFModuleInfo.PTZTrack ptztrack2 = new RFModuleInfo.PTZTrack();
    							tmpInfo2.setPtztrack(ptztrack2);
    							
    							RFModuleInfo tmpInfo3 = new RFModuleInfo();
    							tmpInfo3.setID(3);
    							tmpInfo3.setModel("ST21");
    							RFModuleInfo.PTZTrack ptztrack3 = new RFModuleInfo.PTZTrack();
    							tmpInfo3.setPtztrack(ptztrack3);    						
    						}
    											            
    						// The list travels in msg.obj and the handler casts it back, so the
    						// type must stay ArrayList<RFModuleCustomInfo>.
    						msg.what = MY_MESSAGE_GET_ACCESSORY_LIST;
    						msg.arg1 = retValue;
    						msg.obj = list;
    						
    						handler.sendMessage(msg);
    					}
    				}).start();						
        		}
				break;
				
        		case MY_MESSAGE_REGISTER_ALARM_RESULT:
        		case MY_MESSAGE_UNREGISTER_ALARM_RESULT:
        		{
        			isProgress = false;
                    setUIToWait(false);
                    
        			// On success the registration is queried again and the answer comes back as
        			// MY_GET_ALARM_NOTIFY_ONLY, so the box matches the server and the new
        			// registration ID is the one used by a later unregister.
        			if(msg.arg1 == 0)
        			{
        				ValtaBexApplication.MyLog("e","myu", "MY_MESSAGE_REGISTER_ALARM_RESULT ok");
        				
        				// query the registration again to refresh the notify check box
        				isProgress = true;
        				setUIToWait(true);
        				
        				new Thread(new Runnable() 
        				{
        					@Override
        					public void run() 
        					{
        						Message msg = new Message();
        			            requestSeq++;
        			            msg.arg2 = requestSeq;
        			            
        			            ArrayList<AlarmRegisterContext> l = new ArrayList<AlarmRegisterContext>();
        			            
        						ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
        						int retValue = ValtaBexApplication.mUserSysClient.RequestQueryAlarmRegister(cameraID, ValtaBexApplication.getLocaldeviceId(getApplicationContext()), 1, l);
        						ValtaBexApplication.MyLog("e","myu", "RequestQueryAlarmRegister devid"+cameraID+" "+l.size());
        						while(retValue == -113 || retValue == -114)
        						{
        							ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
        							int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account,password,ValtaBexApplication.getLocaldeviceId(getApplicationContext()),SystemParameterUtil.getCountry(getApplicationContext())).getResult();
        							retValue = retValueLogin;
        							if(retValue == 0)
        							{
        								retValue = ValtaBexApplication.mUserSysClient.RequestQueryAlarmRegister(cameraID, ValtaBexApplication.getLocaldeviceId(getApplicationContext()), 1, l);
        							}
        						}
        						
        						long alarmRegisterID = -1l;
        						
        						if(l.size()>0)
        						{
        							alarmRegisterID = l.get(0).getAlarmRegisterID();
        							ValtaBexApplication.MyLog("e","myu", "RequestQueryAlarmRegister alarmRegisterID "+alarmRegisterID);
        						}
        						msg.what = MY_GET_ALARM_NOTIFY_ONLY;
        						msg.arg1 = retValue;
        						msg.obj = alarmRegisterID;
        						
        						handler.sendMessage(msg);
        					}
        				}).start();
        			}
        			else
        			{
        				// Failure text comes from the user system's error table, not the camera
        				// one used elsewhere in this handler.
        				final Dialog dialogView = new Dialog(AccountAccessoryListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        				
        				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        				dialogView.setContentView(R.layout.account_dialog);
        				
        				dialogView.setCancelable(false);
        				
        				final TextView textView 		= (TextView) dialogView.findViewById(R.id.textView2);
        				final Button   buttonCancel 	= (Button)   dialogView.findViewById(R.id.button1);
        				
        				buttonCancel.setOnClickListener(new View.OnClickListener()
        				{
        					@Override
        					public void onClick(View v) 
        					{
        						dialogView.dismiss();
        					}
        				});
        				
        				// this error code is for user system error
        				textView.setText(
        						"" + com.ralnoria.usersysclient.ERROR_CODE.CodeMessage(msg.arg1)
        						);
        				
        				dialogView.show();
        			}
        		}
        		break;

            case MY_MESSAGE_GET_ACCESSORY_LIST:
            	isProgress = false;
                setUIToWait(false);
                
                ValtaBexApplication.MyLog("e", "myu", "MY_MESSAGE_GET_ACCESSORY_LIST "+msg.arg1);
                
            	if(msg.arg1 == 0)
            	{
            		// Only read when the fetch succeeded; the worker always puts a list in obj.
            		ArrayList<RFModuleCustomInfo> list = (ArrayList<RFModuleCustomInfo>)msg.obj;
	                
	                ValtaBexApplication.MyLog("e", "myu", "MY_MESSAGE_GET_ACCESSORY_LIST list "+list.size()); 
	                
	                // Rebuilds the shared display list in place; on failure the else branch leaves
	                // the old rows as they are.
	                myRecordListDisplay.clear();
	                
	                for(int i = 0;i<list.size();i++)
	                {
	                	// remove ST00
	                	if(!list.get(i).getModel().equals("ST00"))
	                	{
	                		myRecordListDisplay.add(list.get(i));
	                	}
	                }            
	                adapter.notifyDataSetChanged();                
	                
	                // post a siren delay result without querying the camera
	                isProgress = true;
	                setUIToWait(true);
	                
	                new Thread(new Runnable() 
					{
						@Override
						public void run() 
						{
							Message msg = new Message();
				            requestSeq++;
				            msg.arg2 = requestSeq;
				            
			    			// A nonzero code is posted, so the siren delay case only clears the
			    			// wait dialog: its success branch is skipped, and its failure branch
			    			// acts only for MY_MESSAGE_GET_SIREN_DELAY_2. No obj is set.
			    			int retValue = -99999998;
																					
							msg.what = MY_MESSAGE_GET_SIREN_DELAY;
							msg.arg1 = retValue;
							
							handler.sendMessage(msg);
						}
					}).start();
	                
	                // Offers to configure a sensor just added. The ID is copied and sensorIDAdd
	                // reset before anything else, so the prompt shows at most once per add even
	                // when later refreshes run.
	                if(sensorIDAdd != -1L)
	                {
	                	Long sensorIDAdd_ = sensorIDAdd;
	                	sensorIDAdd  = -1l;
	                	
	                	final Long tmpIDTmp = sensorIDAdd_;
	                	
	                	RFModuleCustomInfo tmpInfo_ = null;
	                	
	                	for(int i = 0; i<myRecordListDisplay.size(); i++)
	                	{
	                		if(myRecordListDisplay.get(i).getID() == tmpIDTmp)
	                		{
	                			tmpInfo_ = myRecordListDisplay.get(i);
	                			break;
	                		}
	                	}
	                	
	                	final RFModuleCustomInfo tmpInfo = tmpInfo_;						                		                	
	                	
	                	ValtaBexApplication.MyLog("mlog", "myu", "sensorIDAdd tmpInfo "+ tmpIDTmp + " " + (tmpInfo != null ? tmpInfo.getCategory() : null));
	                	
	                	// No prompt when the new ID is not in the list or its category is 5 or 6.
	                	if(tmpInfo == null || tmpInfo.getCategory() == 5 || tmpInfo.getCategory() == 6)
	                	{
	                		
	                	}
	                	else
	                	{
		                	final Dialog dialogView = new Dialog(AccountAccessoryListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							 
		                	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		                	dialogView.setContentView(R.layout.account_dialog_yes_no);
		                	
		                	dialogView.setCancelable(false);
		            
		                	final TextView textView 			= (TextView) dialogView.findViewById(R.id.textView2);
		                	final Button   buttonCancel 	= (Button)   dialogView.findViewById(R.id.button1);
		                	final Button   buttonConfirm 	= (Button)   dialogView.findViewById(R.id.button2);
		                	
		                	buttonCancel.setOnClickListener(new View.OnClickListener()
		                	{
								@Override
								public void onClick(View v) 
								{
									dialogView.dismiss();
								}
								            	
		                	});
		                	
		                	// Mirrors the row's Next button: fills the settings screen's static
		                	// inputs, looks for the detailed record in list1 and opens the screen
		                	// with request code 2, reloading list1 first when no record is found.
		                	buttonConfirm.setOnClickListener(new View.OnClickListener()
		            		{
		            			@Override
		            			public void onClick(View v) 
		            			{
		            				dialogView.dismiss();
		            				
		            			  	Intent intent = new Intent(AccountAccessoryListActivity.this, AccountAccessorySettingActivity.class);
		                	    	
		                	    	AccountAccessorySettingActivity.camInfo = camInfo;
		                	    	AccountAccessorySettingActivity.customInfo = tmpInfo;
		                	    	AccountAccessorySettingActivity.info = null;
		                	    	
		                	    	// list1 is created here if needed, so the worker below can
		                	    	// clear and fill it.
		                	    	if(list1 == null)
		                	    	{
		                	    		list1 = new ArrayList<RFModuleInfo>();
		                	    	}
		                	    	ValtaBexApplication.MyLog("e","myu", "AccountAccessorySettingActivity list1.size() "+list1.size());
		                	    	
		                	    	for(int i = 0;i<list1.size();i++)
		                	    	{
		                	    		ValtaBexApplication.MyLog("e","myu", "tmpInfo.getID() AccountAccessorySettingActivity list1.get(i).getID() "+tmpInfo.getID()+" "+list1.get(i).getID());
		                	    		// No break, so when several records share the ID the last
		                	    		// one wins.
		                	    		if(tmpInfo.getID() == list1.get(i).getID())
		                	    		{
		                	    			AccountAccessorySettingActivity.info = list1.get(i);
		                	    			
		                	    			ValtaBexApplication.MyLog("e","myu", "AccountAccessorySettingActivity.info "+AccountAccessorySettingActivity.info);
		                	    		}
		                	    	}
		                	    	
		                	    	Bundle bundle = new Bundle();
		                	    	bundle.putString("cameraID", cameraID);
		                	    	bundle.putString("password", password);
		                	    	bundle.putString("account", account);
		                	    	
		                	    	intent.putExtras(bundle);
		                	    	
		                	    	if(AccountAccessorySettingActivity.info == null)
		                	    	{
		                	    		ValtaBexApplication.MyLog("e","myu", "AccountAccessorySettingActivity.info null");
		                	    		
		                	    		// show progress bar
		                				isProgress = true;
		                				setUIToWait(true);

		                				Thread tmpThread = new Thread(new Runnable() 
		                				{
		                					@Override
		                					public void run() 
		                					{
		                						list1.clear();
		                						
		                						// Reloads list1 page by page. The total is taken
		                						// from the first successful page, and a total of 0
		                						// ends the loop. Each page advances offset by its
		                						// size and the loop stops once offset reaches the
		                						// total. Example: total 25 in pages of 10, 10 and 5
		                						// gives offsets 10, 20 and 25, then stops. A failed
		                						// page ends the loop with its code.
		                						int totalModuleNum = -1;
		                						int offset = 0;
		                						int retValue;
		                						do
		                						{
										    		RFModuleListResponse tmpRes = new RFModuleListResponse();
										    		
										    		ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());				    		
										    		retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID,tmpRes,false,offset);
										    		while(retValue == -1113 || retValue == -1114 || retValue == -1117)
										    		{
										    			if(retValue == -1117)
										    			{
										    				retValue = 0;
										    			}
										    			else
										    			{
										    				ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
										    				retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account,password,SystemParameterUtil.getCountry(getApplicationContext()));
										    			}
										    			
										    			if(retValue == 0)
										    			{
										    				ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
										    				retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID,tmpRes,false,offset);
										    			}
										    		}
										    		
										    		// After -1112 or -1122 one more request is made with
										    		// offset -1, and its code replaces retValue.
										    		if(retValue == -1112 || retValue == -1122)
										    		{
										    			ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
										    			retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID,tmpRes,false,-1);
										    		}
										    		
										    		// Any returned page is appended, also when retValue
										    		// is not 0.
										    		if(tmpRes.getModule_list() != null)
										    		{
										    			list1.addAll(tmpRes.getModule_list());
										    		}
										    		
										    		ValtaBexApplication.MyLog("e","myu", "RequestGetRFModuleList retValue "+retValue);
										    		
										    		if(retValue == 0)
										    		{
										    			if(totalModuleNum == -1)
										    			{
										    				totalModuleNum = tmpRes.getTotal_number();
										    				
										    				ValtaBexApplication.MyLog("e","myu", "RequestGetRFModuleList totalModuleNum "+totalModuleNum);
										    				
										    				if(totalModuleNum == 0)
										    				{
										    					break;
										    				}
										    			}
										    						    							    						    		
										    			// A successful page without a module list jumps to
										    			// the while(true) test, so the same offset is
										    			// requested again.
										    			if(tmpRes.getModule_list() == null)
										    			{
										    				continue;
										    			}
										    			
										    			offset += tmpRes.getModule_list().size();
										    			ValtaBexApplication.MyLog("e","myu", "RequestGetRFModuleList offset "+offset);
										    			
										    			if(offset>=totalModuleNum)
										    			{
										    				break;
										    			}
										    		}
										    		else
										    		{
										    			break;
										    		}
		                						}
		                						while(true);
										    		
										    	ValtaBexApplication.MyLog("e","myu", "AccountAccessorySettingActivity.info null ret "+retValue);
										    	
										    	// The fresh list1 is searched only when the last
										    	// page succeeded; otherwise info stays null.
										    	if(retValue == 0)
										    	{
										    		ValtaBexApplication.MyLog("e","myu", "AccountAccessorySettingActivity list1.size() "+list1.size());
				                	    	
						                	    	for(int i = 0;i<list1.size();i++)
						                	    	{
						                	    		ValtaBexApplication.MyLog("e","myu", "tmpInfo.getID() AccountAccessorySettingActivity list1.get(i).getID() "+tmpInfo.getID()+" "+list1.get(i).getID());
						                	    		if(tmpInfo.getID() == list1.get(i).getID())
						                	    		{
						                	    			AccountAccessorySettingActivity.info = list1.get(i);
						                	    			
						                	    			ValtaBexApplication.MyLog("e","myu", "AccountAccessorySettingActivity.info "+AccountAccessorySettingActivity.info);
						                	    		}
						                	    	}
										    	}
		                						
		                						// The settings screen opens on the UI thread whether
		                						// or not a record was found; with no match it gets a
		                						// null info.
		                						runOnUiThread(new Runnable()
											    {
													@Override
													public void run() 
													{
														isProgress = false;
								                        setUIToWait(false);	 								                        
								                        
								                        startActivityForResult(intent, 2);
													}
											    }
											    );
		                					}
		                				}
		                				);
		                				tmpThread.start();
		                						                	    		
		                	    	}
		                	    	else
		                	    	{
		                	    		startActivityForResult(intent, 2);
		                	    	}
		            			}
		            		}
		            		);
		                	
		                	buttonCancel.setText(R.string.my_set_later);
		                	buttonConfirm.setText(R.string.my_set_now);
		                	
		                	textView.setText(R.string.my_set_sensor);
		            		
		                	dialogView.show();
	                	}
	                }
            	}
            	else
            	{
            		// List fetch failed with a code outside the session list; the old rows stay
            		// and the camera error table supplies the text.
            		final Dialog dialogView = new Dialog(AccountAccessoryListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					 
	               	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
	               	dialogView.setContentView(R.layout.account_dialog);
	               	
	               	dialogView.setCancelable(false);
	       
	               	final TextView textView 		= (TextView) dialogView.findViewById(R.id.textView2);
	               	final Button   buttonCancel 	= (Button)   dialogView.findViewById(R.id.button1);					               	
	               	
	               	buttonCancel.setOnClickListener(new View.OnClickListener()
		            {
						@Override
						public void onClick(View v) 
						{
							dialogView.dismiss();
						}					            	
		            });
	               	
	               	// this error code is for camera error
	            	textView.setText(
	            			"" + ERROR_CODE.CodeMessage(msg.arg1)
	            			);
			
	            	dialogView.show();
            	}    
                break;                
                
            case MY_MESSAGE_GET_SIREN_DELAY:
            case MY_MESSAGE_GET_SIREN_DELAY_2:
            	isProgress = false;
                setUIToWait(false);
                
            	// Shared by the first siren delay result and by toggle results; CheckBox02 is
            	// looked up on each message.
            	final CheckBox checkSirenDelay = (CheckBox) findViewById(R.id.CheckBox02);
            	
	            if(msg.arg1 == 0)
	            {
	            	FrameLayout layout = (FrameLayout) findViewById(R.id.layoutSirenDelay);
	                
	                // obj carries the delay as an Integer; only a positive value checks the box.
	                Integer sirendelay = (Integer)msg.obj;
	                
	                ValtaBexApplication.MyLog("e","myu", "Get sirendelay "+sirendelay);
	                
	                if(sirendelay>0)
	                {	                    
	                	checkSirenDelay.setChecked(true);
	                }
	                else
	                {	                    
	                	checkSirenDelay.setChecked(false);
	                }
	                
	                // A click listener, not a checked-change one, so only user taps send requests;
	                // Android flips the box before onClick runs. The tap sends 15 when the
	                // captured delay is 0, else 0, and posts the sent value as GET_SIREN_DELAY_2;
	                // on success this case runs again and captures the new value. Example: delay 0
	                // sends 15, the box stays checked and the next tap sends 0.
	                checkSirenDelay.setOnClickListener(new View.OnClickListener()
                	{

						@Override
						public void onClick(View arg0) 
						{
		                    isProgress = true;
		                    setUIToWait(true);
		                    
		                    Thread tmpThread = new Thread(new Runnable() 
		    				{
		    					@Override
		    					public void run() 
		    					{
		    						Message msg = new Message();
		    			            requestSeq++;
		    			            msg.arg2 = requestSeq;
		    			            
		    			            ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());						
		    			            ArrayList<String> ids = new ArrayList<String>();
		    			        	
		    			        	// One fixed module ID in the list, and the same delay value in
		    			        	// both numeric arguments.
		    			        	ids.add("99999998");
		    			        	
		    			        	int delayOnOff = 0;
		    			            
		    			            if(sirendelay == 0)
		    			            {
		    			            	delayOnOff = 15;
		    			            }
		    			            
		    			            ValtaBexApplication.MyLog("e","myu", "delayOnOff "+delayOnOff);
		    			            
		    			            int retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID,ids,delayOnOff,delayOnOff);
		    			            while(retValue == -1113 || retValue == -1114 || retValue == -1117)
		    						{
		    							if(retValue == -1117)
		    							{
		    								retValue = 0;
		    							}
		    							else
		    							{
		    								ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
		    								retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account,password,SystemParameterUtil.getCountry(getApplicationContext()));
		    							}						
		    							
		    							if(retValue == 0)
		    							{
		    								ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
		    								retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID,ids,delayOnOff,delayOnOff);
		    							}
		    						}
		    			            	            
		    						// Boxed so the handler can read it back as the Integer delay.
		    						Integer delayOnOff_ = delayOnOff;
		    						
		    						msg.what = MY_MESSAGE_GET_SIREN_DELAY_2;
		    						msg.arg1 = retValue;
		    						msg.obj = delayOnOff_;
		    						
		    						handler.sendMessage(msg);
		    					}
		    				});						
		    				tmpThread.start();					
						}});	            
	            }
	            else
	            {
	            	// A failed toggle flips the box back, undoing the flip made by the tap, then
	            	// shows the camera error; a failed first read shows nothing.
	            	if(msg.what == MY_MESSAGE_GET_SIREN_DELAY_2)
	            	{
	            		
	                	checkSirenDelay.setChecked(!checkSirenDelay.isChecked());
	            	
	            		final Dialog dialogView = new Dialog(AccountAccessoryListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						 
		               	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		               	dialogView.setContentView(R.layout.account_dialog);
		               	
		               	dialogView.setCancelable(false);
		       
		               	final TextView textView 		= (TextView) dialogView.findViewById(R.id.textView2);
		               	final Button   buttonCancel 	= (Button)   dialogView.findViewById(R.id.button1);					               	
		               	
		               	buttonCancel.setOnClickListener(new View.OnClickListener()
			            {
							@Override
							public void onClick(View v) 
							{
								dialogView.dismiss();
							}					            	
			            });
		               	
		               	// this error code is for camera error
		            	textView.setText(
		            			"" + ERROR_CODE.CodeMessage(msg.arg1)
		            			);
				
		            	dialogView.show();
	            	}		            	
	            }    	                
                break;
                
            case MY_MESSAGE_SET_SIREN:
            	// A scan result only ends the wait; neither success nor error is shown.
            	isProgress = false;
                setUIToWait(false);
            	break;  
                
            case MY_MESSAGE_DEL_MODULE:
            	isProgress = false;
                setUIToWait(false);
                
                // A successful delete refreshes and sets result 54321; -1115 fails without a
                // dialog, and other codes show the camera error.
                if(msg.arg1 == 0)
                {
                	OnClickRefreshList(null);
                	
    				setResult(54321);     
                }
                else
                {
                	if(msg.arg1 != -1115)
            		{
		            	final Dialog dialogView = new Dialog(AccountAccessoryListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						 
		               	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		               	dialogView.setContentView(R.layout.account_dialog);
		               	
		               	dialogView.setCancelable(false);
		       
		               	final TextView textView 		= (TextView) dialogView.findViewById(R.id.textView2);
		               	final Button   buttonCancel 	= (Button)   dialogView.findViewById(R.id.button1);					               	
		               	
		               	buttonCancel.setOnClickListener(new View.OnClickListener()
			            {
							@Override
							public void onClick(View v) 
							{
								dialogView.dismiss();
							}					            	
			            });
		               	
		               	// this error code is for camera error
		            	textView.setText(
		            			"" + ERROR_CODE.CodeMessage(msg.arg1)
		            			);
				
		            	dialogView.show();
		            }
                }                
            	break;
            	
            case MY_MESSAGE_GET_CONFIG:            	
            	isProgress = false;
                setUIToWait(false);
                  
                // The box is made visible only when a configuration object is present. Its
                // listener writes the new state into alarmGlobalConfig and sends the whole object
                // to the camera, and the result comes back as MY_MESSAGE_SET_CONFIG.
                if(msg.arg1 == 0)
                {
                	if(alarmGlobalConfig != null)
                	{
                		if(alarmGlobalConfig.getAssistAlarmEnable() == 1)
                		{
                			checkAssist.setVisibility(View.VISIBLE);
                			checkAssist.setChecked(true);
                		}
                		else
                		{
                			checkAssist.setVisibility(View.VISIBLE);
                			checkAssist.setChecked(false);
                		}
                	}   
                	
                	checkAssist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			        {
			        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			        	{			
			        		// The flag is changed before sending, so the object already holds the
			        		// new state when the request goes out.
			        		if(isChecked)
			        		{																	
			        			alarmGlobalConfig.setAssistAlarmEnable(1);
			        		}	
			        		else
			        		{
			        			alarmGlobalConfig.setAssistAlarmEnable(0);
			        		}											
			        		
			        		// show progress bar
			        		isProgress = true;
			        		setUIToWait(true);
						
			        		Thread workThread = new Thread(new Runnable() 
			        		{
			        			@Override
			        			public void run() 
			        			{
			        				Message msg = new Message();
			        	            requestSeq++;
			        	            msg.arg2 = requestSeq;
			        	            
			        	            ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
			        	            int retValue = ValtaBexApplication.mCamCtrlClient.RequestSetAlarmConfigure(cameraID, alarmGlobalConfig);
			        	            while(retValue == -1113 || retValue == -1114 || retValue == -1117)
			        				{
			        					if(retValue == -1117)
			        					{
			        						retValue = 0;
			        					}
			        					else
			        					{
			        						ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
			        						retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account,password,SystemParameterUtil.getCountry(getApplicationContext()));
			        					}						
			        					
			        					if(retValue == 0)
			        					{
			        						ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
			        						retValue = ValtaBexApplication.mCamCtrlClient.RequestSetAlarmConfigure(cameraID, alarmGlobalConfig);
			        					}
			        				}
						            					            
			        				msg.what = MY_MESSAGE_SET_CONFIG;
			        				msg.arg1 = retValue;
			        				        				
			        				handler.sendMessage(msg);			        				
			        			}
			        		});					
			        		workThread.start();
			        	}											
			        }
					);
                }
                else
                {
                	// -1115 gets no dialog here, as in the delete case.
                	if(msg.arg1 != -1115)
            		{
		            	final Dialog dialogView = new Dialog(AccountAccessoryListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						 
		               	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		               	dialogView.setContentView(R.layout.account_dialog);
		               	
		               	dialogView.setCancelable(false);
		       
		               	final TextView textView 		= (TextView) dialogView.findViewById(R.id.textView2);
		               	final Button   buttonCancel 	= (Button)   dialogView.findViewById(R.id.button1);					               	
		               	
		               	buttonCancel.setOnClickListener(new View.OnClickListener()
			            {
							@Override
							public void onClick(View v) 
							{
								dialogView.dismiss();
							}					            	
			            });
		               	
		               	// this error code is for camera error
		            	textView.setText(
		            			"" + ERROR_CODE.CodeMessage(msg.arg1)
		            			);
				
		            	dialogView.show();
            		}
                }                           	
            	break;
            	
            case MY_MESSAGE_SET_CONFIG:            	
            	isProgress = false;
                setUIToWait(false);
                  
                // Only a failure is reported, and dismissing its dialog closes this screen as
                // well.
                if(msg.arg1 != 0)
                {
	            	final Dialog dialogView = new Dialog(AccountAccessoryListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					 
	               	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
	               	dialogView.setContentView(R.layout.account_dialog);
	               	
	               	dialogView.setCancelable(false);
	       
	               	final TextView textView 		= (TextView) dialogView.findViewById(R.id.textView2);
	               	final Button   buttonCancel 	= (Button)   dialogView.findViewById(R.id.button1);					               	
	               	
	               	buttonCancel.setOnClickListener(new View.OnClickListener()
		            {
						@Override
						public void onClick(View v) 
						{
							dialogView.dismiss();								
							
							finish();
						}					            	
		            });
	               	
	               	// this error code is for camera error
	            	textView.setText(
	            			"" + ERROR_CODE.CodeMessage(msg.arg1)
	            			);
			
	            	dialogView.show();
                }                           	
            	break;            	
        	}		    
        }
    		}	    			
      }  
    	}
    };
	
	/**
	 * Row renderer for the display list: picks an image by model, shows the title, a category
	 * label and the module ID as eight hex digits, and wires the Next button to the settings or
	 * action screen.
	 */
	class AccountAccessoryListActivityItemAdapter extends ArrayAdapter<RFModuleCustomInfo>
	{
		
		/**
		 * The same list object given to super, which is myRecordListDisplay, so get(position)
		 * reads the shared rows directly.
		 */
		List<RFModuleCustomInfo> recordList = null;
		AccountAccessoryListActivityItemAdapter myThis = this;
		
		public AccountAccessoryListActivityItemAdapter(Context context, int textViewResourceId,List<RFModuleCustomInfo> objects) 
		{
			super(context, textViewResourceId, objects);
		
			recordList = objects;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			
			LayoutInflater inflater = LayoutInflater.from(getContext());
	      	View view = convertView;
	      	
	      	// A recycled row is reused; each field below is set again, except the image when the
	      	// model matches none of the branches.
	      	if(view == null)
	      	{
	      		view = inflater.inflate(R.layout.account_accessory_listitem, null);
	      	}
	      	
	      	// position indexes the shared list, which only the UI thread changes, so it matches
	      	// what the list view counted.
	      	final RFModuleCustomInfo tmpInfo = recordList.get(position);
	      	
			ImageView image1 	= (ImageView) view.findViewById(R.id.imageView1);
			TextView text1 		= (TextView)  view.findViewById(R.id.textView1);
			TextView text2 		= (TextView)  view.findViewById(R.id.textView2);
			TextView text3 		= (TextView)  view.findViewById(R.id.textView3);
			
			final Button   buttonDelete = (Button)   view.findViewById(R.id.button1);
			final Button   buttonNext = (Button)   view.findViewById(R.id.button2);
			
			// The icon layout is hidden on every row in this list.
			LinearLayout  layoutNewGWIcon = (LinearLayout )  view.findViewById(R.id.layoutNewGWIcon);
			
			layoutNewGWIcon.setVisibility(View.GONE);									
			
			// getChannel_title must not be null; surrounding spaces are removed before display.
			text1.setText(tmpInfo.getChannel_title().trim());
			
			// Exact model matches use the bitmaps kept in ValtaBexApplication, and the last two
			// branches match a "DB2" or "GY01" prefix with bundled drawables. A model found in no
			// branch leaves the image view as it was.
			if(tmpInfo.getModel().equals("ST01"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapST01);
			}
			else if(tmpInfo.getModel().equals("ST11"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapST11);
			}
			else if(tmpInfo.getModel().equals("ST03"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapST03);
			}
			else if(tmpInfo.getModel().equals("ST04"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapST04);
			}
			else if(tmpInfo.getModel().equals("ST83"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapST83);
			}
			else if(tmpInfo.getModel().equals("ST13"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapST13);
			}
			else if(tmpInfo.getModel().equals("ST23"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapST23);
			}
			else if(tmpInfo.getModel().equals("ST24"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapST24);
			}
			else if(tmpInfo.getModel().equals("ST12"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapST12);
			}
			else if(tmpInfo.getModel().equals("ST21"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapST21);
			}
			else if(tmpInfo.getModel().equals("ST22"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapST22);
			}
			else if(tmpInfo.getModel().equals("ST31"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapST31);
			}
			else if(tmpInfo.getModel().equals("ST81"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapST81);
			}
			else if(tmpInfo.getModel().equals("ST82"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapST82);
			}
			else if(tmpInfo.getModel().equals("ST91"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapST91);
			}
			else if(tmpInfo.getModel().equals("ST51"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapST51);
			}
			else if(tmpInfo.getModel().equals("ST90"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapST90);
			}
			else if(tmpInfo.getModel().equals("ST71"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapST71);
			}
			else if(tmpInfo.getModel().equals("STA1"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapSTA1);
			}
			else if(tmpInfo.getModel().equals("EB30"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapEB30);
			}	
			else if(tmpInfo.getModel().equals("GD10"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapGD10);
			}	
			else if(tmpInfo.getModel().equals("MS10"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapMS10);
			}
			else if(tmpInfo.getModel().equals("PD20"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapPD20);
			}
			else if(tmpInfo.getModel().equals("PD50"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapPD50);
			}
			else if(tmpInfo.getModel().equals("RC10"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapRC10);
			}
			else if(tmpInfo.getModel().equals("SD50"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapSD50);
			}
			else if(tmpInfo.getModel().equals("SK01"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapSK01);
			}
			else if(tmpInfo.getModel().equals("SR30"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapSR30);
			}
			else if(tmpInfo.getModel().equals("ST02"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapST02);
			}
			else if(tmpInfo.getModel().equals("ST32"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapST32);
			}
			else if(tmpInfo.getModel().equals("ST61"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapST61);
			}
			else if(tmpInfo.getModel().equals("WD10"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapWD10);
			}	
			else if(tmpInfo.getModel().equals("E8"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapE8);
			}
			else if(tmpInfo.getModel().equals("GD33"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapGD33);
			}
			else if(tmpInfo.getModel().equals("SD05"))
			{
				image1.setImageBitmap(ValtaBexApplication.bitmapSD05);
			}
			else if(tmpInfo.getModel().startsWith("DB2"))
			{				
				// Prefix match, so any model starting with "DB2" gets this drawable.
				image1.setImageResource(R.drawable.db2);
			}
			else if(tmpInfo.getModel().startsWith("GY01"))
			{				
				image1.setImageResource(R.drawable.gy01);
			}
			
			// Delete is hidden and Next shown on every row.
			buttonDelete.setVisibility(View.GONE);
			buttonNext.setVisibility(View.VISIBLE);
			
			// Upper-case hex of the ID, left-padded with zeros to eight characters or cut to its
			// last eight. Example: ID 255 gives "FF", padded to "000000FF"; ID -1 gives sixteen
			// Fs, cut to "FFFFFFFF".
			String moduleID = Long.toHexString(tmpInfo.getID()).toUpperCase();
	        while(moduleID.length()<8)
	        {
	        	moduleID = "0" + moduleID;
	        }
	        
	        if(moduleID.length()>8)
	        {
	        	moduleID = moduleID.substring(moduleID.length()-8);
	        }
	        
			text3.setText(moduleID);
			
			text3.setText(moduleID);
			
			// The category is matched as its decimal string, and several codes share one label,
			// for example 2, 22, 32 and 40 all map to DoorSensor. A category not listed leaves the
			// label empty.
			String sAlarmType = "" + tmpInfo.getCategory();							
            
			ValtaBexApplication.MyLog("e","myu", "sAlarmType"+sAlarmType);
			
			String alarmSource = "";
			// show different information under different alarm type
			if(sAlarmType.equals("0") || sAlarmType.equals("24") || sAlarmType.equals("48"))
			{
				alarmSource = getText(R.string.RCSOSKey).toString();
			}
			else if(sAlarmType.equals("1") || sAlarmType.equals("23") || sAlarmType.equals("41"))
			{
				alarmSource = getText(R.string.PIRMotionSensor).toString();
			}
			else if(sAlarmType.equals("2") || sAlarmType.equals("22") || sAlarmType.equals("32") || sAlarmType.equals("40"))
			{
				alarmSource = getText(R.string.DoorSensor).toString();
			}
			else if(sAlarmType.equals("3") || sAlarmType.equals("27") || sAlarmType.equals("42"))
			{
				alarmSource = getText(R.string.SmokeDetector).toString();
			}
			else if(sAlarmType.equals("4"))
			{
				alarmSource = getText(R.string.RCSOSKey).toString();
			}
			else if(sAlarmType.equals("5") || sAlarmType.equals("43"))
			{
				alarmSource = getText(R.string.my_socket).toString();
			}
			else if(sAlarmType.equals("6") || sAlarmType.equals("49"))
			{
				alarmSource = getText(R.string.my_siren).toString();
			}
			else if(sAlarmType.equals("7") || sAlarmType.equals("50"))
			{
				alarmSource = getText(R.string.WaterSensor).toString();
			}
			else if(sAlarmType.equals("29") || sAlarmType.equals("47"))
			{
				alarmSource = getText(R.string.PanicButton).toString();
			}
			else if(sAlarmType.equals("8"))
			{
				alarmSource = getText(R.string.PanicButton).toString();
			}
			else if(sAlarmType.equals("9"))
			{
				alarmSource = getText(R.string.SOSMedicalHelp).toString();
			}
			else if(sAlarmType.equals("10"))
			{
				alarmSource = getText(R.string.HijackAlarm).toString();
			}
			else if(sAlarmType.equals("11"))
			{
				alarmSource = getText(R.string.MotionDetectionAlarm).toString();
			}	
			else if(sAlarmType.equals("12") || sAlarmType.equals("26") || sAlarmType.equals("51"))
			{
				alarmSource = getText(R.string.Water_Detector).toString();
			}
			else if(sAlarmType.equals("13"))
			{
				alarmSource = getText(R.string.Vibration_Detector).toString();
			}
			else if(sAlarmType.equals("14"))
			{
				alarmSource = getText(R.string.CID_Detector).toString();
			}
			else if(sAlarmType.equals("15") || sAlarmType.equals("53"))
			{
				alarmSource = getText(R.string.TEMP_Detector).toString();
			}						
			else if(sAlarmType.equals("25") || sAlarmType.equals("44"))
			{
				alarmSource = getText(R.string.GasDetector).toString();
			}			
			else if(sAlarmType.equals("30") || sAlarmType.equals("52"))
			{
				alarmSource = getText(R.string.GlassBrokenSensor).toString();
			}							
			else if(sAlarmType.equals("31") || sAlarmType.equals("45"))
			{
				alarmSource = getText(R.string.my_led).toString();
			}					
			else if(sAlarmType.equals("62"))
			{
				alarmSource = getText(R.string.my_sensor_lock).toString();
			}		
			text2.setText(alarmSource);
			
			// Categories 5, 43 and 31 open the action screen; every other category opens the
			// settings screen.
			if(tmpInfo.getCategory()!= 5 && tmpInfo.getCategory()!= 43 && tmpInfo.getCategory()!= 31)
			{
				buttonNext.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						ValtaBexApplication.MyLog("mlog","myu", "AccessoryListActivity buttonNext onTouch tmpInfo"+String.valueOf(tmpInfo));
						
						if(tmpInfo!=null)
						{
							ValtaBexApplication.MyLog("mlog","myu", "AccessoryListActivity buttonNext onTouch"+tmpInfo.getCategory());
						}
						
						Intent intent = new Intent(AccountAccessoryListActivity.this, AccountAccessorySettingActivity.class);
						
						AccountAccessorySettingActivity.camInfo = camInfo;
						AccountAccessorySettingActivity.customInfo = tmpInfo;
						// The settings screen reads its input from static fields. info is reset so
						// a record from an earlier row does not carry over, then set from list1 by
						// ID.
						AccountAccessorySettingActivity.info = null;
						
						if(list1!=null)
						{
							ValtaBexApplication.MyLog("e","myu", "AccountAccessorySettingActivity list1.size() "+list1.size());
							
	                    	for(int i = 0;i<list1.size();i++)
	                    	{
	                    		ValtaBexApplication.MyLog("e","myu", "tmpInfo.getID() AccountAccessorySettingActivity list1.get(i).getID() "+tmpInfo.getID()+" "+list1.get(i).getID());
	                    		if(tmpInfo.getID() == list1.get(i).getID())
	                    		{
	                    			AccountAccessorySettingActivity.info = list1.get(i);
	                    			
	                    			ValtaBexApplication.MyLog("e","myu", "AccountAccessorySettingActivity.info "+AccountAccessorySettingActivity.info);
	                    		}
	                    	}
						}                     	
						
						Bundle bundle = new Bundle();
						bundle.putString("cameraID", cameraID);
						bundle.putString("password", password);
						bundle.putString("account", account);
						
						intent.putExtras(bundle);
						
						// With no match in list1, or no list1 at all, the module list is reloaded
						// on a worker before the settings screen opens; the paging loop is the
						// same as in the new sensor prompt.
						if(AccountAccessorySettingActivity.info == null)
						{
							ValtaBexApplication.MyLog("e","myu", "AccountAccessorySettingActivity.info null");
							// show progress bar
							isProgress = true;
							setUIToWait(true);
							
							Thread tmpThread = new Thread(new Runnable() 
							{
								@Override
								public void run() 
								{
									// Here list1 is created first when the lookup above found it
									// null.
									if(list1 == null)
									{
										list1 = new ArrayList<RFModuleInfo>();
									}
									// Cleared so the reload replaces the old records instead of
									// adding to them.
									list1.clear();
									
									int totalModuleNum = -1;
									int offset = 0;
									int retValue;
									do
									{
							    		RFModuleListResponse tmpRes = new RFModuleListResponse();
							    		
							    		ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());				    		
							    		retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID,tmpRes,false,offset);
							    		while(retValue == -1113 || retValue == -1114 || retValue == -1117)
							    		{
							    			if(retValue == -1117)
							    			{
							    				retValue = 0;
							    			}
							    			else
							    			{
							    				ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
							    				retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account,password,SystemParameterUtil.getCountry(getApplicationContext()));
							    			}
							    			
							    			if(retValue == 0)
							    			{
							    				ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
							    				retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID,tmpRes,false,offset);
							    			}
							    		}
							    		
							    		// As in the prompt's loop, -1112 or -1122 trigger a single
							    		// request with offset -1.
							    		if(retValue == -1112 || retValue == -1122)
							    		{
							    			ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
							    			retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID,tmpRes,false,-1);
							    		}
							    		
							    		if(tmpRes.getModule_list() != null)
							    		{
							    			list1.addAll(tmpRes.getModule_list());
							    		}
							    		
							    		ValtaBexApplication.MyLog("e","myu", "RequestGetRFModuleList retValue "+retValue);
							    		
							    		if(retValue == 0)
							    		{
							    			if(totalModuleNum == -1)
							    			{
							    				totalModuleNum = tmpRes.getTotal_number();
							    				
							    				ValtaBexApplication.MyLog("e","myu", "RequestGetRFModuleList totalModuleNum "+totalModuleNum);
							    				
							    				if(totalModuleNum == 0)
							    				{
							    					break;
							    				}
							    			}
							    						    							    						    		
							    			if(tmpRes.getModule_list() == null)
							    			{
							    				continue;
							    			}
							    			
							    			offset += tmpRes.getModule_list().size();
							    			ValtaBexApplication.MyLog("e","myu", "RequestGetRFModuleList offset "+offset);
							    			
							    			if(offset>=totalModuleNum)
							    			{
							    				break;
							    			}
							    		}
							    		else
							    		{
							    			break;
							    		}
									}
									while(true);
		    						
							    	ValtaBexApplication.MyLog("e","myu", "AccountAccessorySettingActivity.info null ret "+retValue);
							    	
							    	// The search runs only when the last page succeeded; the
							    	// screen opens either way.
							    	if(retValue == 0)
							    	{
							    		ValtaBexApplication.MyLog("e","myu", "AccountAccessorySettingActivity list1.size() "+list1.size());
	                    		    	
	    		                	    	for(int i = 0;i<list1.size();i++)
	    		                	    	{
	    		                	    		ValtaBexApplication.MyLog("e","myu", "tmpInfo.getID() AccountAccessorySettingActivity list1.get(i).getID() "+tmpInfo.getID()+" "+list1.get(i).getID());
	    		                	    		if(tmpInfo.getID() == list1.get(i).getID())
	    		                	    		{
	    		                	    			AccountAccessorySettingActivity.info = list1.get(i);
	    		                	    			
	    		                	    			ValtaBexApplication.MyLog("e","myu", "AccountAccessorySettingActivity.info "+AccountAccessorySettingActivity.info);
	    		                	    		}
	    		                	    	}
							    	}
									
									// Back on the UI thread the wait is ended and the intent built
									// before the thread started is used.
									runOnUiThread(new Runnable()
								    {
										@Override
										public void run() 
										{
											isProgress = false;
					                        setUIToWait(false);
					                        
					                        startActivityForResult(intent, 2);
										}
								    }
								    );
								}
							}
							);
							tmpThread.start();							
						}
						else
						{
							startActivityForResult(intent, 2);
						}
					}
				});
			}
			else
			{
				// sockets and LEDs open the action screen instead of the settings screen
				buttonNext.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						ValtaBexApplication.MyLog("mlog","myu", "AccessoryListActivity socket buttonNext onClick "+tmpInfo.getCategory());
						
						// The action screen takes the sensor ID, channel and category from the
						// bundle instead of static fields, and reports a change with 54321 under
						// request code 6789.
						Intent intent = new Intent(AccountAccessoryListActivity.this, AccountAccessoryActionActivity.class);
						
						Bundle bundle = new Bundle();
						bundle.putString("cameraID", cameraID);						
						bundle.putString("password", password);
						bundle.putString("account", account);
						
						bundle.putLong("sensorID", tmpInfo.getID());
						bundle.putInt("channelID", tmpInfo.getChannel_id());
						bundle.putInt("category", tmpInfo.getCategory());
						
						intent.putExtras(bundle);
						
						startActivityForResult(intent, 6789);
					}
				});
			}
			
			if(tmpInfo.getCategory()== 4 ||
			   tmpInfo.getCategory()== 5 ||
			   tmpInfo.getCategory()== 6 || 
			   tmpInfo.getCategory()== 43)
			{
				// clear the touch listener for these categories
				view.setOnTouchListener(null);
			}
			
			return view;
		}
	}
}
