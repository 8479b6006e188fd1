/*
 * Edits a camera's Wi-Fi settings through a shared CameraDriver and sends them back. The config
 * arrives either as bytes in the launching intent or, when those are absent, from a background
 * GetWifiConfig call; a config that reaches handlerCameraDriver is parsed, and handlerCameraDriver
 * posts MSG_UPDATE_APLIST to handler so UpdateAPList can refresh the checkboxes, address fields
 * and access-point list. User edits go into the cameraWifi* fields and cameraSelectedAPID rather
 * than into mWIFIConfigure; OnClickSave copies them over, picks the server domain and calls
 * SetWifiConfig before finishing. The static isOpen, isProgress and requestSeq are shared across
 * instances, and apList is shared with the list adapter under apListLock.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ValtaBex.Core.CamApEntry;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.VIF_DEF;
import com.ValtaBex.Core.WifiConfigure;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AccountSettingWifiActivity extends Activity implements VIF_DEF
{
	private static final String TAG = "myu";
	/**
	 * Set to 1 once onCreate builds the screen and back to 0 in MyFinish; MyFinish returns result
	 * 9999, and OnClickSave calls MyFinish, only while it is 1.
	 */
	public static int isOpen = 0;
	private Context mContext = this;
	public static CameraDriver mCameraDriver = null;
	private final int MSG_UPDATE_APLIST = 555;
	/**
	 * Backing list of the adapter. UpdateAPList empties and refills this same object so the
	 * adapter keeps seeing it, and it holds the same CamApEntry references as
	 * mWIFIConfigure.ApList, so editing an entry here edits the config.
	 */
	ArrayList<CamApEntry> apList = new ArrayList<CamApEntry>();
	Object apListLock = new Object();
	AccountSettingWifiListItemAdapter adapter = null;
	private ValtaBexApplication mValtaBexApplication;
	private ProgressDialog progressDialog = null;
	
	/**
	 * Working copies of the static addresses as dotted strings; the set dialogs change only these,
	 * and OnClickSave converts them back with IpToInt.
	 */
	String cameraWifiIP = "";
	String cameraWifiMask = "";
	String cameraWifiGateway = "";
	/**
	 * -1 means no config has been loaded yet, otherwise 0 or 1 as set from the config or the
	 * checkboxes. OnClickSave closes without sending when both are -1.
	 */
	int cameraWifiSwitch = -1;
	int cameraWifiDHCP = -1;
	String cameraWifiPassword = "";
	/**
	 * Holds the id, not the array index, of the chosen access point, or -1 for none; OnClickSave
	 * searches ApList for this id.
	 */
	int cameraSelectedAPID = -1;
	
	WifiConfigure mWIFIConfigure;
	TextView textIP;
	TextView textMask;
	TextView textGateway;
	FrameLayout layoutWifi1;
	FrameLayout layoutWifi2;
	FrameLayout layoutWifi3;
	/**
	 * Static, so a wait state started before the activity is paused is shown again by onResume;
	 * cleared only when MSG_UPDATE_APLIST is handled.
	 */
	private static boolean isProgress = false;
	
	
	/**
	 * Shows or hides one modal spinner; with true any existing dialog is dismissed first, so this
	 * method never leaves two spinners showing.
	 */
	private void setUIToWait(boolean bool){ 
		ValtaBexApplication.MyLog("e", TAG,"setUIToWait: "+bool+ " " + progressDialog);
	    if(bool){ 
	    	if(progressDialog != null)
	    		progressDialog.dismiss();
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));
			
			// ProgressDialog.show with a null title and message, followed by replacing its
			// content, leaves only the ProgressBar visible.
			progressDialog = ProgressDialog.show(this, null, null);
	    	progressDialog.setContentView(tmpLayout);
			
			// Back on the spinner cancels the wait: requestSeq is bumped, and handler compares it
			// with msg.arg2, then the dialog is dismissed. The repeat-count check ignores
			// auto-repeat events. isProgress stays set.
			progressDialog.setOnKeyListener(new OnKeyListener() {
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					boolean ret = false;
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

						ValtaBexApplication.MyLog("e", TAG,"Cancel Request " + requestSeq);
	                    requestSeq++;
						progressDialog.dismiss();
						ret = true;
					} else {
						ret = false;
					}
					return ret;
				}
	
			});
		} else if (progressDialog != null)
			progressDialog.dismiss();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing here keeps the dialog from outliving the window; isProgress is left unchanged
		// so onResume can show it again.
		setUIToWait(false);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (isProgress)
			setUIToWait(true);
	}

	@Override
	protected void onDestroy() {
		// Detaches this instance's handler from the shared driver so its messages stop reaching a
		// destroyed activity.
		if (mCameraDriver != null)
			mCameraDriver.RemoveMessageHandle(handlerCameraDriver);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ValtaBexApplication.MyLog("e", TAG,"handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
		// A stored send-log flag of 1 is reset to 0 and the activity closes at once, without
		// building its views, registering a handler or setting isOpen.
		if(SystemParameterUtil.getSendLog(getApplicationContext())==1){
			ValtaBexApplication.MyLog("e", TAG,"handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(),0);
			finish();
			
		}else{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
			setContentView(R.layout.account_setting_wifi);
	
			layoutWifi1 = (FrameLayout) findViewById(R.id.layoutWifi1);
			layoutWifi2 = (FrameLayout) findViewById(R.id.layoutWifi2);
			layoutWifi3 = (FrameLayout) findViewById(R.id.layoutWifi3);

			isOpen = 1;
			// mCameraDriver is static and must be assigned before this activity starts; the
			// handler is removed in MyFinish and onDestroy.
			mCameraDriver
					.AddMessageHandle(handlerCameraDriver);

			// The adapter is built on apList under the same lock UpdateAPList uses when refilling
			// it.
			synchronized (apListLock) {
				adapter = new AccountSettingWifiListItemAdapter(this,
						R.layout.account_wifi_setting_listitem, apList);
				ListView listView = (ListView) findViewById(R.id.listView1);
				listView.setAdapter(adapter);
			}

			mWIFIConfigure = new WifiConfigure();

			byte[] mWIFIConfigByte = null;
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				mWIFIConfigByte = bundle.getByteArray("WIFIConfigByte");
			}
			// Without config bytes the spinner is shown and GetWifiConfig runs on a new thread so
			// the UI thread is not blocked; the spinner stays until handler processes
			// MSG_UPDATE_APLIST, which handlerCameraDriver posts when a config arrives.
			if (mWIFIConfigByte == null) {
				
				isProgress = true;
				setUIToWait(true);
				Thread workThread = new Thread(new Runnable() {
					public void run() {
						mCameraDriver.GetWifiConfig();
					}
				});
				workThread.start();
			}
			// With config bytes the same setup as UpdateAPList is done inline, and then
			// UpdateAPList runs again on the parsed config.
			if (mWIFIConfigByte != null) {
				mWIFIConfigure.Parse(mWIFIConfigByte);

				CheckBox checkboxWifi = (CheckBox) findViewById(R.id.checkBox1);
				CheckBox checkboxDHCP = (CheckBox) findViewById(R.id.CheckBox01);
				textIP = (TextView) findViewById(R.id.textView6);
				textMask = (TextView) findViewById(R.id.textView8);
				textGateway = (TextView) findViewById(R.id.textView10);
				
				cameraWifiSwitch = mWIFIConfigure.WifiSwitch;
				if (mWIFIConfigure.WifiSwitch == 1) {
					checkboxWifi.setChecked(true);
				} else
					checkboxWifi.setChecked(false);
				
				cameraWifiDHCP = mWIFIConfigure.nDHCP;
				if (mWIFIConfigure.nDHCP == 1) {
					checkboxDHCP.setChecked(true);

					layoutWifi1.setVisibility(View.GONE);
					layoutWifi2.setVisibility(View.GONE);
					layoutWifi3.setVisibility(View.GONE);

				} else {
					checkboxDHCP.setChecked(false);

					layoutWifi1.setVisibility(View.VISIBLE);
					layoutWifi2.setVisibility(View.VISIBLE);
					layoutWifi3.setVisibility(View.VISIBLE);
				}

				// Checkbox changes only update the working fields; nothing is sent until
				// OnClickSave.
				checkboxWifi
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									cameraWifiSwitch = 1;
								} else {
									cameraWifiSwitch = 0;
								}
							}
						});

				// Checking DHCP hides the three static-address rows and unchecking shows them,
				// matching what is done when a config is loaded.
				checkboxDHCP
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								if (isChecked) {
									cameraWifiDHCP = 1;

									layoutWifi1.setVisibility(View.GONE);
									layoutWifi2.setVisibility(View.GONE);
									layoutWifi3.setVisibility(View.GONE);

								} else {
									cameraWifiDHCP = 0;

									layoutWifi1.setVisibility(View.VISIBLE);
									layoutWifi2.setVisibility(View.VISIBLE);
									layoutWifi3.setVisibility(View.VISIBLE);
								}
							}
						});

				textIP.setText(IntToIP(mWIFIConfigure.nIP));
				textMask.setText(IntToIP(mWIFIConfigure.nNetMask));
				textGateway.setText(IntToIP(mWIFIConfigure.nGateWay));
				
				cameraWifiIP = textIP.getText().toString().trim();
				cameraWifiMask = textMask.getText().toString().trim();
				cameraWifiGateway = textGateway.getText().toString().trim();
				
				ValtaBexApplication.MyLog(
						"e",
						TAG,
						"mWIFIConfigure.ApCount: " + mWIFIConfigure.ApCount);
				ValtaBexApplication
						.MyLog(
								"e",
								TAG,
								"mWIFIConfigure.ApSelectID: "
										+ mWIFIConfigure.ApSelectID);
				
				UpdateAPList();
			}
		}
	}

	/**
	 * Cancel counter shared by all instances; incremented by the spinner's back key and compared
	 * with msg.arg2 in handler.
	 */
	static int requestSeq = 0;
	/**
	 * Created with no looper argument, so it is bound to the thread that constructs the activity;
	 * it receives MSG_UPDATE_APLIST from handlerCameraDriver and refreshes the screen.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog(
					"e",
					TAG,
					"accountsettingwifi2 handleMessage isFinishing"
							+ isFinishing());
			// Messages that arrive after finish() has been called are dropped, so no views of a
			// closing activity are touched.
			if (isFinishing())
				return;
			ValtaBexApplication.MyLog("mlog", TAG, "handleMessage " + msg.what
					+ " " + msg.arg2 + " " + requestSeq);
			switch (msg.what) {

			// The config was already replaced by handlerCameraDriver; this redraws from it and
			// ends the wait state.
			case MSG_UPDATE_APLIST: {
				UpdateAPList();
				
				isProgress = false;
				setUIToWait(false);
				break;
			}

			default: {

				break;
			}

			}
			if (msg.arg2 == requestSeq) {

				switch (msg.what) {

				default: {

					break;
				}

				}
			}
		}
	};
	
	/**
	 * Registered with the shared driver in onCreate and removed in MyFinish and onDestroy; it
	 * receives the driver's messages.
	 */
	private final Handler handlerCameraDriver = new Handler() {
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("e", TAG, "accountsettingwifi handleMessage isFinishing" + isFinishing());
			if (isFinishing())
				return;
			ValtaBexApplication.MyLog("e", TAG, "cameraDriver WifiSetting handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);
			
			switch (msg.what) {

			// The case logged as VIF_MSG_NVD_CONFIG_RES asks the driver for the Wi-Fi config
			// again.
			case 230:
				ValtaBexApplication.MyLog("i", "", 
						"Neo:In WIFI, VIF_MSG_NVD_CONFIG_RES");
				
				mCameraDriver.GetWifiConfig();
				break;
				
			case 226:
				ValtaBexApplication.MyLog("i", "", 
						"Neo:In WIFI, VIF_MSG_NVD_WIFI_CONFIG");
				// A fresh WifiConfigure replaces the old one, so edits already copied into
				// mWIFIConfigure are dropped; UpdateAPList then resets the working fields from it.
				mWIFIConfigure = new WifiConfigure();
				mWIFIConfigure.Parse((byte[]) msg.obj);
				
				// The refresh goes through handler as a separate message instead of running here.
				handler.sendEmptyMessage(MSG_UPDATE_APLIST);
				break;


			default: {

				break;
			}

			}
		}
	};
	
	
	public String IntToIP(int i) {
		StringBuilder IP = new StringBuilder();
		IP.append(String.valueOf((i & 0x000000ff)) + ".");
		IP.append(String.valueOf((i & 0x0000ffff) >>> 8) + ".");
		IP.append(String.valueOf((i & 0x00ffffff) >>> 16) + ".");
		IP.append(String.valueOf(i >>> 24));
		return IP.toString();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with repeat count 0 opens the save prompt instead of closing; other keys and
		// repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			OnClickBack(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Ends the screen. An isSave of 1 sets result 9999 only if isOpen is still 1; isOpen is then
	 * cleared, so a second call sets no result.
	 */
	public void MyFinish(int isSave) {
		mCameraDriver
				.RemoveMessageHandle(handlerCameraDriver);
		
		if(isOpen==1&&isSave==1)
			setResult(9999);
		
		isOpen = 0;
		
		finish();
	}
	
	/**
	 * Asks whether to save before leaving. The dialog cannot be cancelled by back or an outside
	 * touch, so one of its two buttons must close it: Cancel finishes without saving, and Confirm
	 * runs OnClickSave.
	 */
	public void OnClickBack(View view) {
		
		final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_yes_no);
		dialogView.setCancelable(false);

    	TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
    	final Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
    	final Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
    	
    	buttonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogView.dismiss();
				MyFinish(0);
			}
		});
    	
    	buttonConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogView.dismiss();
				OnClickSave(null);
			}
		});
    	
    	buttonConfirm.setText(getString(R.string.my_confirm));
    	buttonCancel.setText(getString(R.string.cancel));
    	textView.setText(getString(R.string.Save_Settings));

		dialogView.show();
		
	}
	
	/**
	 * Shows the spinner and asks the driver to rescan; the spinner stays until handler processes
	 * MSG_UPDATE_APLIST or the user presses back on it. With no driver the spinner is shown
	 * anyway.
	 */
	public void OnClickSearch(View view) {
		
		isProgress = true;
		setUIToWait(true);
if(mCameraDriver!=null)
			mCameraDriver.UpdateApList();
	}
	
	public void OnClickSave(View view) {
		
		// When neither field was ever set from a loaded config there is nothing to send, so the
		// screen just closes.
		if (cameraWifiSwitch == -1 && cameraWifiDHCP == -1) {
			MyFinish(0);
			return;
		}
		mWIFIConfigure.nDHCP = cameraWifiDHCP;
		mWIFIConfigure.WifiSwitch = cameraWifiSwitch;
		// Static addresses are written only when DHCP is off; IpToInt expects the dotted form that
		// validateIP accepted or IntToIP produced.
		if (mWIFIConfigure.nDHCP == 0) {
			mWIFIConfigure.nIP = IpToInt(cameraWifiIP);
			mWIFIConfigure.nNetMask = IpToInt(cameraWifiMask);
			mWIFIConfigure.nGateWay = IpToInt(cameraWifiGateway);
		}
		// Turning Wi-Fi off clears the selection. With Wi-Fi on and no chosen id, ApSelectID keeps
		// the value parsed from the camera.
		if (mWIFIConfigure.WifiSwitch == 0) {
			mWIFIConfigure.ApSelectID = -1;
		} else if (cameraSelectedAPID != -1) {
			// Matches by id rather than by position in apList, since apList puts the connected
			// entry first and its order can differ from ApList. Example: apList [A1, A0, A2] with
			// cameraSelectedAPID equal to A0's id gives i = 0.
			for (int i = 0; i < mWIFIConfigure.ApCount; i++) {
				if (mWIFIConfigure.ApList[i].id == cameraSelectedAPID) {
					mWIFIConfigure.ApSelectID = i;
					
					// The password is stored both in the config token and on the chosen entry.
					mWIFIConfigure.wifi_encoding_token = cameraWifiPassword;
					mWIFIConfigure.ApList[i].Key = cameraWifiPassword;
					
					ValtaBexApplication.MyLog("e", TAG,
							"selected ap ssid "
							+ mWIFIConfigure.ApList[i].SSID);
					// The entry found at the loop index i is copied into slot 0.
					CopyToFirst(mWIFIConfigure.ApList[i]);
					break;
				}
			}
		}
		
		// Before sending, the stored server index picks the domain passed to
		// SetServerPlatformEntryDN; -1 or any index outside 0 to 4 leaves the driver's domain as
		// it was.
		if("VendorOne".equals("VendorTwo")){

		}else if(SystemParameterUtil.getServerIndex(getApplicationContext())==-1){

			
		}else{
			if(SystemParameterUtil.getServerIndex(getApplicationContext())==0){
				mCameraDriver.SetServerPlatformEntryDN("server-a.example");
			}else if(SystemParameterUtil.getServerIndex(getApplicationContext())==1){
				mCameraDriver.SetServerPlatformEntryDN("server-b.example");
			}else if(SystemParameterUtil.getServerIndex(getApplicationContext())==2){
				mCameraDriver.SetServerPlatformEntryDN("server-c.example");
			}else if(SystemParameterUtil.getServerIndex(getApplicationContext())==3){
				mCameraDriver.SetServerPlatformEntryDN("server-d.example");
			}else if(SystemParameterUtil.getServerIndex(getApplicationContext())==4){
				mCameraDriver.SetServerPlatformEntryDN("server-e.example");
			}
		
		}
		
		
		
		// Sends the config with the edits applied; MyFinish(1) then returns result 9999 while
		// isOpen is 1.
		mCameraDriver.SetWifiConfig(mWIFIConfigure);
		if(isOpen==1)
			MyFinish(1);
	}
	
	/**
	 * Opens an edit box pre-filled with the current IP string. Confirm takes only text that
	 * validateIP accepts; otherwise an error dialog opens on top and the edit box stays open for
	 * correction. Cancel drops the typed text.
	 */
	public void OnClickSetIP(View view) {
		final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);

    	TextView textView = (TextView)dialogView.findViewById(R.id.textView1);
    	textView.setText(getString(R.string.Wireless_IP_Address));
    	final EditText editText = (EditText)dialogView.findViewById(R.id.editText1);
    	editText.setText(cameraWifiIP);
    	final Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
    	final Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
    	
    	buttonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
    	
    	buttonConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!validateIP(editText.getText().toString().trim())){
					final Dialog dialogView = new Dialog(AccountSettingWifiActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					
			    	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    	dialogView.setContentView(R.layout.account_dialog);
			    	dialogView.setCancelable(false);

			    	TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
			    	final Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
			    	
			    	buttonCancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});						    	
			    	textView.setText(getString(R.string.account_not_ip));
					dialogView.show();		    	
		            
			    	 
		    	}else{
		    		// Only the working string and its label change; mWIFIConfigure gets the value
		    		// in OnClickSave.
		    		cameraWifiIP = editText.getText().toString().trim();
		    		textIP.setText(cameraWifiIP);
					dialogView.dismiss();
			        
		    	
				}
			}
		});

		dialogView.show();
	}
	
	/**
	 * Same flow as OnClickSetIP, for the subnet mask stored in cameraWifiMask.
	 */
	public void OnClickSetMask(View view) {
		final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);

    	TextView textView = (TextView)dialogView.findViewById(R.id.textView1);
    	textView.setText(getString(R.string.Net_Mask));
    	final EditText editText = (EditText)dialogView.findViewById(R.id.editText1);
    	editText.setText(cameraWifiMask);
    	final Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
    	final Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
    	
    	buttonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
    	
    	buttonConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!validateIP(editText.getText().toString().trim())){
					final Dialog dialogView = new Dialog(AccountSettingWifiActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					
			    	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    	dialogView.setContentView(R.layout.account_dialog);
			    	dialogView.setCancelable(false);

			    	TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
			    	final Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
			    	
			    	buttonCancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});						    	
			    	textView.setText(getString(R.string.account_not_ip));
					dialogView.show();		    	
		            
			    	 
		    	}else{
					cameraWifiMask = editText.getText().toString().trim();
					textMask.setText(cameraWifiMask);
					dialogView.dismiss();
				}
			}
		});

		dialogView.show();
		
	}  
	
	/**
	 * Same flow as OnClickSetIP, for the gateway stored in cameraWifiGateway.
	 */
	public void OnClickSetGateway(View view) {
		final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);

    	TextView textView = (TextView)dialogView.findViewById(R.id.textView1);
    	textView.setText(getString(R.string.Default_Gateway));
    	final EditText editText = (EditText)dialogView.findViewById(R.id.editText1);
    	editText.setText(cameraWifiGateway);
    	final Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
    	final Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
    	
    	buttonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
    	
    	buttonConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!validateIP(editText.getText().toString().trim())){
					final Dialog dialogView = new Dialog(AccountSettingWifiActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					
			    	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    	dialogView.setContentView(R.layout.account_dialog);
			    	dialogView.setCancelable(false);

			    	TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
			    	final Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
			    	
			    	buttonCancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});						    	
			    	textView.setText(getString(R.string.account_not_ip));
					dialogView.show();		    	
		            
			    	 
		    	}else{
					cameraWifiGateway = editText.getText().toString().trim();
					textGateway.setText(cameraWifiGateway);
					dialogView.dismiss();
					
				}
			}
		});

		dialogView.show();
	}
	
	/**
	 * Redraws the whole screen from mWIFIConfigure and resets every working field from it, so
	 * edits not yet saved are replaced. Called from onCreate when config bytes were passed, and
	 * from handler after each new config arrives.
	 */
	void UpdateAPList() {
		CheckBox checkboxWifi = (CheckBox) findViewById(R.id.checkBox1);
		CheckBox checkboxDHCP = (CheckBox) findViewById(R.id.CheckBox01);
		textIP = (TextView) findViewById(R.id.textView6);
		textMask = (TextView) findViewById(R.id.textView8);
		textGateway = (TextView) findViewById(R.id.textView10);
		
		// setChecked runs before the listeners below are attached; a listener attached by an
		// earlier call may fire here, but it sets the same values.
		cameraWifiSwitch = mWIFIConfigure.WifiSwitch;
		if (mWIFIConfigure.WifiSwitch == 1) {
			checkboxWifi.setChecked(true);
		} else
			checkboxWifi.setChecked(false);

		cameraWifiDHCP = mWIFIConfigure.nDHCP;
		if (mWIFIConfigure.nDHCP == 1) {
			checkboxDHCP.setChecked(true);

			layoutWifi1.setVisibility(View.GONE);
			layoutWifi2.setVisibility(View.GONE);
			layoutWifi3.setVisibility(View.GONE);

		} else {
			checkboxDHCP.setChecked(false);

			layoutWifi1.setVisibility(View.VISIBLE);
			layoutWifi2.setVisibility(View.VISIBLE);
			layoutWifi3.setVisibility(View.VISIBLE);
		}

		checkboxWifi
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cameraWifiSwitch = 1;
						} else {
							cameraWifiSwitch = 0;
						}
					}
				});

		checkboxDHCP
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							cameraWifiDHCP = 1;

							layoutWifi1.setVisibility(View.GONE);
							layoutWifi2.setVisibility(View.GONE);
							layoutWifi3.setVisibility(View.GONE);

						} else {
							cameraWifiDHCP = 0;

							layoutWifi1.setVisibility(View.VISIBLE);
							layoutWifi2.setVisibility(View.VISIBLE);
							layoutWifi3.setVisibility(View.VISIBLE);
						}
					}
				});

		textIP.setText(IntToIP(mWIFIConfigure.nIP));
		textMask.setText(IntToIP(mWIFIConfigure.nNetMask));
		textGateway.setText(IntToIP(mWIFIConfigure.nGateWay));
		
		cameraWifiIP = textIP.getText().toString().trim();
		cameraWifiMask = textMask.getText().toString().trim();
		cameraWifiGateway = textGateway.getText().toString().trim();

		// The password starts as the config's current token, so saving without entering a new one
		// sends that token back.
		cameraWifiPassword = mWIFIConfigure.wifi_encoding_token;
		
		ValtaBexApplication.MyLog("e", TAG,
				"mWIFIConfigure.ApCount: " + mWIFIConfigure.ApCount);
		ValtaBexApplication.MyLog("e", TAG,
				"mWIFIConfigure.ApSelectID: " + mWIFIConfigure.ApSelectID);
		
		
		// Rebuilt under apListLock; the selection is reset first and set again only if the config
		// names a valid entry.
		synchronized (apListLock) {
			cameraSelectedAPID = -1;
			apList.clear();
			ValtaBexApplication.MyLog("e", TAG,
		"mWIFIConfigure.ApSelectID: " + mWIFIConfigure.ApSelectID);

		// An ApSelectID from 0 to ApCount-1 puts that entry first and marks its id as selected; -1
		// or an out-of-range index adds nothing here, and the loop below then adds every entry in
		// order.
		if (mWIFIConfigure.ApSelectID >= 0
				&& mWIFIConfigure.ApSelectID < mWIFIConfigure.ApCount) {
			cameraSelectedAPID = mWIFIConfigure.ApList[mWIFIConfigure.ApSelectID].id;
			apList.add(mWIFIConfigure.ApList[mWIFIConfigure.ApSelectID]);
		}

		ValtaBexApplication.MyLog("e", TAG,
				"cameraSelectedAPID: " + cameraSelectedAPID);

		// Example: ApCount 3 with ApSelectID 1 gives apList [A1, A0, A2].
		for (int i = 0; i < mWIFIConfigure.ApCount; i++) {

			ValtaBexApplication.MyLog("e", TAG,
							"mWIFIConfigure.ApList[i] "
									+ mWIFIConfigure.ApList[i].SSID + " "
									+ mWIFIConfigure.ApList[i].id);
			// The connected entry was already added first, so its index in ApList is skipped.
			if (i == mWIFIConfigure.ApSelectID)
				continue;
			apList.add(mWIFIConfigure.ApList[i]);
		}

		// The adapter wraps apList itself, so after the in-place refill it only needs notifying.
		adapter.notifyDataSetChanged();
		// A Toast duration of 0 is Toast.LENGTH_SHORT.
		if (apList.size() == 0) {
			Toast.makeText(mContext,
					R.string.Fails_Search_WIFI_Networks, 0).show();
		}
	}
	
	ListView listView = (ListView) findViewById(R.id.listView1);
		setListViewHeightBasedOnItems(listView);
	}
	
	/**
	 * Overwrites the six fields of slot 0 with those of Ap, so the entry formerly in slot 0 loses
	 * its values; when Ap is already slot 0 nothing changes.
	 */
	private void CopyToFirst(CamApEntry Ap) {
		mWIFIConfigure.ApList[0].id = Ap.id;
		mWIFIConfigure.ApList[0].AuthMode = Ap.AuthMode;
		mWIFIConfigure.ApList[0].Key = Ap.Key;
		mWIFIConfigure.ApList[0].SSID = Ap.SSID;
		mWIFIConfigure.ApList[0].KeyID = Ap.KeyID;
		mWIFIConfigure.ApList[0].EncryptType = Ap.EncryptType;
	}
	
	public int IpToInt(String strIp) {
		int[] ip = new int[4];


		int position1 = strIp.indexOf(".");
		int position2 = strIp.indexOf(".", position1 + 1);
		int position3 = strIp.indexOf(".", position2 + 1);
		ip[3] = Integer.parseInt(strIp.substring(0, position1));
		ip[2] = Integer.parseInt(strIp.substring(position1 + 1, position2));
		ip[1] = Integer.parseInt(strIp.substring(position2 + 1, position3));
		ip[0] = Integer.parseInt(strIp.substring(position3 + 1));

		return (ip[0] << 24) + (ip[1] << 16) + (ip[2] << 8) + ip[3];
	}

	/**
	 * Sets the ListView height to the sum of all its rows, so it shows every row without scrolling
	 * inside itself. Each row is built and measured at its natural size, and dividers are added
	 * between rows. Example: three rows of 40 px with 2 px dividers give 120 + 2*2 = 124 px.
	 * Returns false when there is no adapter.
	 */
	public static boolean setListViewHeightBasedOnItems(ListView listView) {

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {

			int numberOfItems = listAdapter.getCount();

			int totalItemsHeight = 0;
			for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
				View item = listAdapter.getView(itemPos, null, listView);
				item.measure(0, 0);
				totalItemsHeight += item.getMeasuredHeight();
			}

			int totalDividersHeight = listView.getDividerHeight()
					* (numberOfItems - 1);

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalItemsHeight + totalDividersHeight;
			listView.setLayoutParams(params);
			listView.requestLayout();
			return true;
		} else {
			return false;
		}
	}
	
	
	private static final Pattern PATTERN = Pattern
			.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");

	public static boolean validateIP(final String ip) {
		return PATTERN.matcher(ip).matches();
	}

	
	/**
	 * Draws the apList rows; tmpList is the same list object passed in, so it sees every refill of
	 * apList.
	 */
	class AccountSettingWifiListItemAdapter extends ArrayAdapter<CamApEntry> {
		List<CamApEntry> tmpList = null;

		public AccountSettingWifiListItemAdapter(Context context,
				int textViewResourceId, List<CamApEntry> objects) {
			super(context, textViewResourceId, objects);
			tmpList = objects;
		}

		public View getView(final int position, View convertView,ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Rows are reused when the list passes in a convertView, so every label, marker and
			// click listener below is set again on each call.
			if (convertView == null)
				convertView = inflater.inflate(R.layout.account_wifi_setting_listitem, null);

			TextView textApName = (TextView) convertView.findViewById(R.id.textView1);
			boolean isHidden = false;
			
			// Entries whose SSID starts with the 12-character prefix "Hidden-ESSID" show a
			// localized label plus the rest of the name: "Hidden-ESSID3" shows as that label
			// followed by "(3)".
			if (tmpList.get(position).SSID.startsWith("Hidden-ESSID")) {
				isHidden = true;
				textApName.setText(getText(R.string.my_hidden_ssid)
						+ "(" + tmpList.get(position).SSID.substring(12) + ")");
			} else {
				textApName.setText(tmpList.get(position).SSID);
			}

			TextView textSave = (TextView) convertView.findViewById(R.id.textView2);
			// Reset first because a reused row may still show the marker; the marker is shown only
			// on the entry whose id equals cameraSelectedAPID.
			textSave.setVisibility(View.INVISIBLE);
			if (tmpList.get(position).id == cameraSelectedAPID) {
				textSave.setVisibility(View.VISIBLE);
			}
			
			// A hidden entry asks for both an SSID and a password; any other entry asks only for a
			// password.
			if(isHidden){
				convertView.setOnClickListener(new OnClickListener() {
					
					public void onClick(View arg0) {
						ValtaBexApplication.MyLog("e", TAG,
								"On Click " + position);
						final Dialog dialogView = new Dialog(AccountSettingWifiActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						
				    	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				    	dialogView.setContentView(R.layout.account_dialog_two_edittext);
				    	dialogView.setCancelable(false);

				    	TextView textView = (TextView)dialogView.findViewById(R.id.textView1);
				    	textView.setText(getString(R.string.my_input_wifi_ssid_password));
				    	final EditText editText = (EditText)dialogView.findViewById(R.id.editText1);
				    	editText.setHint(R.string.SSID);
				    	editText.setText("");
				    	final EditText editText2 = (EditText)dialogView.findViewById(R.id.editText2);
				    	editText2.setHint(R.string.my_password);
				    	editText2.setText("");
				    	final Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
				    	final Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
				    	
				    	buttonCancel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialogView.dismiss();
							}
						});
				    	
				    	buttonConfirm.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
					        	// The typed SSID is written into the shared CamApEntry, which is
					        	// also in mWIFIConfigure.ApList, so OnClickSave sends it. These
					        	// three assignments run before the length check, so with an empty
					        	// SSID they still take effect while the dialog stays open.
					        	cameraSelectedAPID = tmpList.get(position).id;
					        	tmpList.get(position).SSID = editText.getText().toString().trim();
					        	cameraWifiPassword = editText2.getText().toString().trim();
					        	
					        	if(tmpList.get(position).SSID.length()>0){
							    	dialogView.dismiss();
									adapter.notifyDataSetChanged();
									OnClickBack(null);
					        	}
							}
						});

						dialogView.show();
					}
				});
			}else
			convertView.setOnClickListener(new OnClickListener() {
				
				public void onClick(View arg0) {
					ValtaBexApplication.MyLog("e", TAG,
							"On Click " + position);
					final Dialog dialogView = new Dialog(AccountSettingWifiActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					
			    	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    	dialogView.setContentView(R.layout.account_dialog_one_edittext);
			    	dialogView.setCancelable(false);

			    	TextView textView = (TextView)dialogView.findViewById(R.id.textView1);
			    	textView.setText(getString(R.string.my_input_wifi_password));
			    	final EditText editText = (EditText)dialogView.findViewById(R.id.editText1);
			    	editText.setText("");
			    	final Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
			    	final Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
			    	
			    	buttonCancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
			    	
			    	buttonConfirm.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Confirming records the choice and password, redraws the row markers,
							// then opens the save prompt so the user can send the change at once.
							cameraSelectedAPID = tmpList.get(position).id;
				        	cameraWifiPassword = editText.getText().toString().trim();
				        	dialogView.dismiss();
							adapter.notifyDataSetChanged();
							OnClickBack(null);
						}
					});

					dialogView.show();
				}
			});

			return convertView;			
		}
	}}
