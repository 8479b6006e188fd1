/*
 * Shows one device's ID, name, descriptor and last login time, and lets the user edit the
 * descriptor or send a restart command. onCreate, OnClickSave and the reboot confirm each start a
 * worker thread that makes a blocking client call. Each worker increments the static requestSeq,
 * tags its Message with that value in arg2 and posts it to handler. The handler runs on the main
 * thread and acts only on a reply whose arg2 still equals requestSeq, so a request cancelled with
 * the back key is ignored. The static isProgress flag tells onResume whether a wait dialog must be
 * shown again.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoria.usersysclient.DeviceDetail;
import com.ralnoria.usersysclient.ERROR_CODE;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class AccountCarEdit extends Activity {
	/**
	 * True while a background request is outstanding. It is static, so it is shared by every
	 * instance of this screen; onResume reads it to bring back the wait dialog.
	 */
	private static boolean isProgress = false;
	/**
	 * Sequence number of the latest request. Workers increment it before tagging their reply, and
	 * the back-key handler increments it to invalidate the pending reply.
	 */
	static int requestSeq = 0;
	AccountCameraListActivity.AccountCameraInfo camInfo = null;
	String account = "";
	String password = "";
	String deviceID = "";
	String deviceName = "";
	
	/**
	 * The three message codes only need to differ from one another, because the handler switch
	 * matches on them.
	 */
	private final int MY_MESSAGE_REBOOT = 89345343;
	private final int MY_MESSAGE_GET_CAMERA_IFNO_RESULT = 48345345;
	final int MY_MESSAGE_UPDATE_CAMERA_IFNO_RESULT = 11002;
	private ProgressDialog progressDialog = null;
	/**
	 * Filled by the handler after a successful fetch. OnClickSave does nothing while it is null,
	 * and the descriptor dialog only copies text into it when it is set.
	 */
	DeviceDetail tmpDeviceDetail = null;
	
	/**
	 * Assigned in onCreate; the descriptor dialog reads and writes this label.
	 */
	TextView textCarNumber = null;
	
	/**
	 * With true, any existing dialog is dismissed first, so only one wait dialog is shown; its
	 * content is replaced by a vertical layout holding a spinner. With false, the dialog is only
	 * dismissed and isProgress is left to the caller.
	 */
	private void setUIToWait(boolean wait) {
		ValtaBexApplication.MyLog("e","myu","setUIToWait: " + wait + " " + progressDialog);
		if (wait == true) {
			if (progressDialog != null)
				progressDialog.dismiss();
			
            LinearLayout tmpLayout = new LinearLayout(this);      
            tmpLayout.setOrientation(LinearLayout.VERTICAL);
            tmpLayout.addView(new ProgressBar(this));
            
		 progressDialog = (ProgressDialog) ProgressDialog.show(this,
		         null, 
		         null);
		 progressDialog.setContentView(tmpLayout);
		 progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			        // Only the first back press (repeat count 0) cancels. Bumping requestSeq makes
			        // the pending reply stale: a worker that tagged arg2 = 3 finds requestSeq at 4
			        // and is dropped. Returning true consumes the key, so the dialog does not
			        // handle it again.
			        if ((keyCode ==  KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			        	ValtaBexApplication.MyLog("e","myu","Cancel Request " + requestSeq);
			        	requestSeq++;
			        	isProgress = false;
			            progressDialog.dismiss();
			            return true; // pretend we've processed it
			        } else 
			            return false; // pass on to be processed as normal
				}
			});
		} else {
			if (progressDialog != null)
				progressDialog.dismiss();
			 
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing here keeps the dialog from outliving the paused window. isProgress is not
		// cleared, so onResume shows the dialog again if the request is still running.
		setUIToWait(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (isProgress == true) {
			setUIToWait(true);
		}
	}
	
	private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	ValtaBexApplication.MyLog("mlog","myu","account car handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);
        	ValtaBexApplication.MyLog("mlog","myu","account car handleMessage isFinishing" + AccountCarEdit.this.isFinishing());
            // Replies that arrive while the activity is finishing are ignored entirely, so no
            // dialog or toast is shown on a closing screen.
            if (!AccountCarEdit.this.isFinishing()) {
            	int what = msg.what;
            	// Ignore replies to requests that were cancelled or superseded
            	if (msg.arg2 == requestSeq) {	        	
                    switch(msg.what)  {	
                    // arg1 holds the client's return code: 0 shows a short toast, and any other
                    // value opens a non-cancelable dialog with the text from
                    // ERROR_CODE.CodeMessage.
                    case MY_MESSAGE_REBOOT:
                        {
                        	isProgress = false;
                        	setUIToWait(false);
                            if (msg.arg1 == 0)
                            {
                            	Toast.makeText(AccountCarEdit.this, R.string.my_reboot_ok, Toast.LENGTH_SHORT).show();
                            }
                            else {
                                final Dialog dialogView = new Dialog(AccountCarEdit.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            	dialogView.setContentView(R.layout.account_dialog);
                            	dialogView.setCancelable(false);
                            	TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                            	Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                            	
                            	buttonCancel.setOnClickListener(new View.OnClickListener() {
            						@Override
            						public void onClick(View arg0) {
            							dialogView.dismiss();
            						}});

                            	textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                            	dialogView.show();
                            }
                        }
                        break;
                    case MY_MESSAGE_GET_CAMERA_IFNO_RESULT:
                        {
                        	isProgress = false;
                        	setUIToWait(false);
                            if (msg.arg1 == 0)
                            {
                            	// obj is the DeviceDetail instance that the worker passed to
                            	// GetCameraInfo and filled in.
                            	DeviceDetail tmpDetail = (DeviceDetail) msg.obj;
                            	tmpDeviceDetail = tmpDetail;
                            	if (tmpDeviceDetail != null) {
                            		TextView textCarNumber = (TextView) findViewById(R.id.textView201);
                            		textCarNumber.setText("");
                            		// The label stays empty when the descriptor is null or is the
                            		// literal string "null".
                            		if (tmpDeviceDetail.getDevDiscriptor() != null && !tmpDeviceDetail.getDevDiscriptor().equals("null"))
                                		textCarNumber.setText(tmpDeviceDetail.getDevDiscriptor());
                            		TextView textCarOnline = (TextView) findViewById(R.id.textView201c);
                            		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            		// The login time is treated as seconds and multiplied by 1000L
                            		// into milliseconds, and the long literal keeps the product in
                            		// long arithmetic. For example, 1,700,000,000 becomes
                            		// 1,700,000,000,000 ms before formatting.
                            		String dateString = formatter.format(new java.sql.Date(tmpDeviceDetail.getLoginTime() * 1000L));
                            		textCarOnline.setText(dateString);
                            	}
                            }
                        }
                        break;
                    case MY_MESSAGE_UPDATE_CAMERA_IFNO_RESULT:
                    	{
                        	isProgress = false;
                        	setUIToWait(false);
                            // A successful update shows nothing; only a nonzero code opens the
                            // error dialog.
                            if (msg.arg1 != 0)
                            {
                                final Dialog dialogView = new Dialog(AccountCarEdit.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            	dialogView.setContentView(R.layout.account_dialog);
                            	dialogView.setCancelable(false);
                            	TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                            	Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                            	
                            	buttonCancel.setOnClickListener(new View.OnClickListener() {
            						@Override
            						public void onClick(View arg0) {
            							dialogView.dismiss();
            						}});

                            	textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                            	dialogView.show();
                            }
                    	}
                    	break;
                    }
                }
            }
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ValtaBexApplication.MyLog("mlog","myu","AccountCarHomeActivity handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
		// When the stored send-log flag is 1, it is reset to 0 and the screen closes without
		// building its UI or starting a request.
		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
			ValtaBexApplication.MyLog("e","myu","handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
		}
		else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        setContentView(R.layout.account_car_edit);
	        
	        Bundle extras = getIntent().getExtras();
	
			// Without extras, the four fields keep their empty-string defaults; a missing key
			// would instead set the field to null.
			if(extras != null)
			{
				account = extras.getString("account");	
				password = extras.getString("password");
				deviceID = extras.getString("deviceID");
				deviceName = extras.getString("deviceName");
			}
			
			TextView textDeviceID = (TextView) findViewById(R.id.textView199);
			textDeviceID.setText(deviceID);
			
			TextView textDeviceName = (TextView) findViewById(R.id.textView198);
			textDeviceName.setText(deviceName);
	    	
			textCarNumber = (TextView) findViewById(R.id.textView201);
			
			// The flag is set before the dialog is shown, so a pause and resume before the reply
			// still restores the wait dialog.
			isProgress = true;
			setUIToWait(true);
			
            Thread workThread = new Thread(new Runnable() {
            	@Override
        		public void run() {
                	Message msg = new Message();
                	// The counter is incremented on the worker thread just before tagging, so this
                	// reply carries the newest sequence value.
                	requestSeq++;
                	msg.arg2 = requestSeq;
                	
                	DeviceDetail deviceDetail = new DeviceDetail();
                	int retValue = GetCameraInfo(deviceID, deviceDetail);
                	msg.what = MY_MESSAGE_GET_CAMERA_IFNO_RESULT;
                	msg.arg1 = retValue;
                	msg.obj = deviceDetail;
                	handler.sendMessage(msg); 
        		}
        	});
        	workThread.start();
		}
	}
	/**
	 * Runs on a worker thread because the client calls block. Return codes -113 and -114 trigger a
	 * login through RequestUserLogin2. If the login returns 0, the detail request is repeated. If
	 * the login fails with any other code, that code is returned. The loop has no retry limit and
	 * ends only when a call returns something other than -113 or -114.
	 */
	int GetCameraInfo(String cameraID, DeviceDetail d) {
    	ValtaBexApplication.CheckmUserSysClient(account, password, this.getApplicationContext());

    	int retValue = ValtaBexApplication.mUserSysClient.RequestDeviceDetail(cameraID, d);
    	// Log in again and retry while the session is reported invalid
    	while (retValue == -113 || retValue == -114) {
    		ValtaBexApplication.CheckmUserSysClient(account, password, this.getApplicationContext());
    		int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(this.getApplicationContext()), SystemParameterUtil.getCountry(this.getApplicationContext())).getResult();
    		retValue = retValueLogin;
	        if (retValue == 0) {
	        	retValue = ValtaBexApplication.mUserSysClient.RequestDeviceDetail(cameraID, d);
	        }
    	}

        return retValue;
	}
	
	public void OnClickBack(View view) { 
		finish();
    }
	
	public void OnClickChangeDeviceName(View view) {
	}
	
	/**
	 * Opens an edit dialog prefilled with the current descriptor label. Confirm updates the label,
	 * copies the text into tmpDeviceDetail and calls OnClickSave. If the detail was never fetched,
	 * only the label changes and nothing is sent.
	 */
	public void OnClickChangeCarNumber(View view) {
		final Dialog dialogView = new Dialog(AccountCarEdit.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialogView.setContentView(R.layout.account_dialog_one_edittext);
    	dialogView.setCancelable(false);
    	
    	TextView textView = (TextView) dialogView.findViewById(R.id.textView1);
    	textView.setText(getString(R.string.my_camera_remark));
    	
    	final EditText editText = (EditText) dialogView.findViewById(R.id.editText1);
    	editText.setText(textCarNumber.getText());

    	Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
    	Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
    	
    	buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogView.dismiss();
			}});

    	buttonConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogView.dismiss();
				textCarNumber.setText(editText.getText());
				if (tmpDeviceDetail != null)
					tmpDeviceDetail.setDevDiscriptor(editText.getText().toString());
				OnClickSave(null);
			}});

    	dialogView.show();
	}
	
	/**
	 * Asks for confirmation first; only the confirm button starts the restart request, and it goes
	 * through mCamCtrlClient rather than the user-system client.
	 */
	public void OnClickReboot(View view) {
    	final Dialog dialogView = new Dialog(AccountCarEdit.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialogView.setContentView(R.layout.account_dialog_yes_no);
    	dialogView.setCancelable(false);
    	TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
    	Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
    	Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
    	
    	buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogView.dismiss();
			}});

    	buttonConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogView.dismiss();
		        isProgress = true;
		        setUIToWait(true);
		         
		        // The reply is tagged like the other requests, so a back press during the restart
		        // also discards its result.
		        Thread workThread = new Thread(new Runnable() {
		        	@Override
					public void run() {
			        	Message msg = new Message();
			        	requestSeq++;
			        	msg.arg2 = requestSeq;
			        	
			        	ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
			        	int retValue = ValtaBexApplication.mCamCtrlClient.RequestSetCameraRestart(deviceID);
			        	
			        	// Return -1117 is treated as success and the restart request is sent
			        	// again. Returns -1113 and -1114 trigger a login first. This happens
			        	// once; a second failure goes to the handler.
			        	if (retValue == -1113 || retValue == -1114 ||
			        			retValue == -1117) {
			        		if (retValue == -1117)
			        			retValue = 0;
			        		else {
				        		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					        	retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(AccountCarEdit.this.getApplicationContext()));
			        		}
				        	// This is reached after a successful login or after a -1117 result;
				        	// either way the restart request is sent one more time, and its code
				        	// is final.
				        	if (retValue == 0) {
				        		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
				        		retValue = ValtaBexApplication.mCamCtrlClient.RequestSetCameraRestart(deviceID);
				        	}
			        	}
			        	msg.what = MY_MESSAGE_REBOOT;
			        	msg.arg1 = retValue;
			        	handler.sendMessage(msg); 
					}
			    });
				workThread.start();
			}});

    	textView.setText(getString(R.string.my_reboot_confirm));
    	dialogView.show();
    }
	
	/**
	 * Blocking call for a worker thread. An address containing "[IP]" is sent as an empty string.
	 * Session errors -113 and -114 go through the same unbounded login-and-retry loop as
	 * GetCameraInfo, and the update is repeated only after a login returns 0.
	 */
	public int UpdateCameraInfo(final String cameraID, final String dev_name, final String dev_addr, final String dev_backup) {
		String newAddr = dev_addr;
		if (newAddr.contains("[IP]"))
			newAddr = "";
    	ValtaBexApplication.CheckmUserSysClient(account, password, this.getApplicationContext());

    	int retValue = ValtaBexApplication.mUserSysClient.RequestUpdateDeviceExInfo(cameraID, dev_name, newAddr, dev_backup);
    	// Log in again and retry while the session is reported invalid
    	while (retValue == -113 || retValue == -114) {
    		ValtaBexApplication.CheckmUserSysClient(account, password, this.getApplicationContext());
    		int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(this.getApplicationContext()), SystemParameterUtil.getCountry(this.getApplicationContext())).getResult();
    		retValue = retValueLogin;
	        if (retValue == 0) {
	        	retValue = ValtaBexApplication.mUserSysClient.RequestUpdateDeviceExInfo(cameraID, dev_name, newAddr, dev_backup);
	        }
    	}

        return retValue;
	}
	
	/**
	 * The view parameter is unused; the descriptor dialog calls this with null. It sends the name
	 * received in the intent together with the fetched detail's location and its current
	 * descriptor, so a descriptor edited in the dialog is the value saved.
	 */
	public void OnClickSave(View view) { 
		if (tmpDeviceDetail != null) {
	        isProgress = true;
	        setUIToWait(true);
	         
	        Thread workThread = new Thread(new Runnable() {
	        	@Override
				public void run() {
		        	Message msg = new Message();
		        	requestSeq++;
		        	msg.arg2 = requestSeq;
		        	
		        	// tmpDeviceDetail is read on the worker thread at the moment it runs, not when
		        	// the button was pressed.
		        	int retValue = UpdateCameraInfo(deviceID, deviceName, tmpDeviceDetail.getDevLocation(), tmpDeviceDetail.getDevDiscriptor());
		        	msg.what = MY_MESSAGE_UPDATE_CAMERA_IFNO_RESULT;
		        	msg.arg1 = retValue;
		        	handler.sendMessage(msg); 
				}
		    });
			workThread.start();
		}
    }
}
