/*
 * Shows a camera's gateway settings screen. onCreate reads the account, password and camera ID
 * from the launching intent, shows a blocking spinner and starts a worker thread. That thread asks
 * the shared camera-control client for the camera's WLAN scan, logging in again and rescanning
 * when needed. The result code and list go to the handler on the UI thread, which clears the
 * spinner and then either copies the list into the static wifiList and shows the SSID marked as in
 * use, or shows an error dialog. The static isProgress flag lets onResume bring the spinner back
 * after onPause dismissed it.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.cam_ctrl.WifiDescriptor;

import java.util.ArrayList;

public class AccountGWSettingActivity extends Activity {
	
	/**
	 * True from the start of the scan until its result is handled. It is static, so it holds
	 * across instances, and onResume reads it to redraw the spinner.
	 */
	private static boolean isProgress = false;
	

	/**
	 * Replaced whole by each successful scan result; public and static so other screens can read
	 * it without it being passed in an intent.
	 */
	public static ArrayList<WifiDescriptor> wifiList = new ArrayList<WifiDescriptor>();	
	/**
	 * Bumped once by the worker thread per request and again when the user backs out of the
	 * spinner. The value rides in msg.arg2 and is logged, but this handler does not compare it.
	 */
	static int requestSeq = 0;
	final int MY_MESSAGE_GET_WIFI_SETTING = 85726633;
	String account = "", password = "", cameraID = "";
	
	private ProgressDialog progressDialog = null;
	/**
	 * Any existing dialog is dismissed before a new one is made, so repeated calls such as the one
	 * from onResume leave one spinner. Back on the spinner dismisses it and bumps requestSeq, but
	 * the scan thread keeps running and its result still reaches the handler. Passing false only
	 * dismisses.
	 */
	private void setUIToWait(boolean wait) {
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + wait + " " + progressDialog);
		if (wait) {
			if (progressDialog != null) {
			  progressDialog.dismiss();
			}
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));      
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener( ) {
				@Override
				public boolean onKey(DialogInterface dialog,
						int keyCode, KeyEvent event) {
					boolean bResult = false;
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
						requestSeq++;			
						progressDialog.dismiss();
						bResult = true;
					}
					return bResult;
				}

			});           
		}
		else {
			if (progressDialog != null)
				progressDialog.dismiss();
		}		
	} 

	
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("mlog", "myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);
			
			ValtaBexApplication.MyLog("e", "myu", "account gw setting handleMessage isFinishing" + isFinishing());
			// A result that arrives after the screen began finishing is dropped, so no dialog is
			// attached to a closing window.
			if (isFinishing() == true) {
				return; 
			}
					
			// These codes are checked before the switch on what, so they apply to any message.
			// They end the request with a fixed message and a button that restarts at the login
			// screen, and the new-task and clear-task flags clear the existing task. -1113 and
			// -1114 can still land here when the retry loop runs out of rounds.
			if (msg.arg1 == -147 || msg.arg1 == -148 || msg.arg1 == -134
					|| msg.arg1 == -146 || msg.arg1 == -113
					|| msg.arg1 == -114
					|| msg.arg1 == -1113 || msg.arg1 == -1114) {
				isProgress = false;	
				setUIToWait(false);
				// Show a Dialog
				final Dialog dialogView = new Dialog(
						AccountGWSettingActivity.this,
						android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogView.setContentView(R.layout.account_dialog);
				dialogView.setCancelable(false);				
				TextView textView = (TextView) dialogView
						.findViewById(R.id.textView2);

				Button buttonCancel = (Button) dialogView
						.findViewById(R.id.button1);
				buttonCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogView.dismiss();
						Intent intent = new Intent(
								AccountGWSettingActivity.this,
								AccountLoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				});
				textView.setText(getString(R.string.my_error_146));
				dialogView.show();
				return;
			}
			
			switch (msg.what) {
				case MY_MESSAGE_GET_WIFI_SETTING: {
					// Remove wait progress
					isProgress = false;	
					setUIToWait(false);					
		
					// An arg1 of 0 is success. The list is copied into wifiList, and the first
					// entry whose in-user value is 1 supplies the SSID shown in textView26; with
					// no such entry that view is left as the layout set it.
					if (msg.arg1 == 0) {		
						ArrayList<WifiDescriptor> list = (ArrayList<WifiDescriptor>) msg.obj;
						if (list != null) {
							AccountGWSettingActivity.wifiList.clear();;
							AccountGWSettingActivity.wifiList.addAll(list);
							for (int i = 0; i < list.size(); ++i) {
								if (list.get(i).getIn_user() == 1) {
									TextView textCurrentWifi = (TextView) findViewById(R.id.textView26);
									textCurrentWifi.setText(getString(R.string.my_current_wifi)
											+ " WiFi: " + list.get(i).getSsid());
									textCurrentWifi.setVisibility(View.VISIBLE);
									break;
								}
							}
							
						}
					}
					else {
						// Show a Dialog
						final Dialog dialogView = new Dialog(
								AccountGWSettingActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);									
						TextView textView = (TextView) dialogView
								.findViewById(R.id.textView2);

						Button buttonCancel = (Button) dialogView
								.findViewById(R.id.button1);
						buttonCancel.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogView.dismiss();
							}
						});
						// Any other nonzero code is turned into text by the library's code table,
						// and this dialog only closes itself, leaving the user on this screen.
						textView.setText(""
								+ ERROR_CODE.CodeMessage(msg.arg1));
						dialogView.show();
					}
					
					break;
				}
			}
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only dismisses the dialog; isProgress stays set so onResume can show it again if the
		// scan has not finished.
		setUIToWait(false);
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		if (isProgress) {
			setUIToWait(true);
		}
	}	
		
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));		
		// When the send-log flag is 1, it is reset to 0 and the screen closes at once, without
		// building its UI or starting a request.
		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
		}
		else {
		
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	        		WindowManager.LayoutParams.FLAG_FULLSCREEN);	
			setContentView(R.layout.account_gw_setting);
			
			// These values are kept in fields because the worker thread and both child-screen
			// launches reuse them.
			Bundle b = getIntent().getExtras();
			account = b.getString("account");
			password = b.getString("password");
			cameraID = b.getString("cameraID");
					
			isProgress = true;
			setUIToWait(true);
			Thread workThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					Message msg = new Message();
					requestSeq++;
					msg.arg2 = requestSeq;
					int retValue = 0;
					
					// CheckmCamCtrlClient is called before each use of the shared client in this
					// thread, including the retries below.
					ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					
					ArrayList<WifiDescriptor> list = new ArrayList<WifiDescriptor>();
				    retValue = ValtaBexApplication.mCamCtrlClient.RequestScanWlan(cameraID, list);
					
				    // -1113 and -1114 trigger a re-login and then a rescan; -1117 rescans with no
				    // login after a short pause. The loop keeps going while either step returns one
				    // of these three codes, for at most 3 rounds.
				    int retryCount = 0;
				    // Example: the scan returns -1117, so round 1 sleeps one second, sets 0 and
				    // rescans. If that gives -1113, round 2 logs in and rescans on 0. A third
				    // failing round leaves its code for the handler. An interrupted sleep leaves
				    // -1117, and a login error outside the three codes ends the loop with that
				    // code.
				    while((retValue == -1113 || retValue == -1114 || retValue == -1117) && retryCount < 3)
					{
				    	retryCount++;
				    	if(retValue == -1117)
				    	{
				    		try {
				    			Thread.sleep(1000);
				    		} catch (InterruptedException e) {
				    			break;
				    		}
				    		// Zeroing here sends this case through the shared rescan below, the
				    		// same path a successful login takes.
				    		retValue = 0;
				    	}
				    	else
				    	{
				    		ValtaBexApplication.MyLog("e", "myu", "ValtaBexApplication.mCamCtrlClient.RequestLogin b");
					    	ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
							retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
				    	}
				    	if(retValue == 0)
				    	{
				    		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
				    		retValue = ValtaBexApplication.mCamCtrlClient.RequestScanWlan(cameraID, list);
				    	}
					}
					
					// The list is sent even on failure; the handler reads it only when arg1 is 0.
					msg.what = MY_MESSAGE_GET_WIFI_SETTING;
					msg.arg1 = retValue;
					msg.obj = list;
					handler.sendMessage(msg);
				}
			});
			workThread.start();
		}
	}
	
	public void OnClickBack(View view) {
		finish();
	}	
	
	/**
	 * Passes the same three values on so the child screen can make its own requests.
	 */
	public void OnClickAlarmPhone(View view) {
		Intent intent = new Intent(this, AccountAlarmPhoneActivity.class);
		Bundle b = new Bundle();
		b.putString("cameraID", cameraID);
		b.putString("password", password);
		b.putString("account", account);
		intent.putExtras(b);
		startActivity(intent);	
	}
	
	public void OnClickWifi(View view) {
		Intent intent = new Intent(this, AccountGWWifiActivity.class);
		Bundle b = new Bundle();
		b.putString("cameraID", cameraID);
		b.putString("password", password);
		b.putString("account", account);
		intent.putExtras(b);
		// Request code 12345 ties the Wi-Fi screen's reply to onActivityResult.
		startActivityForResult(intent, 12345);
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 99999 from the Wi-Fi screen closes this screen as well.
		if (requestCode == 12345 && resultCode == 99999) {
			finish();
		}
	}	
}
