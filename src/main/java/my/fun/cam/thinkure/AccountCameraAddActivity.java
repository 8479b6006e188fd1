/*
 * Drives the screens for adding a camera to the signed-in account, either by picking one found on
 * the local network or by typing or scanning its ID and password. Network and camera calls run on
 * short-lived worker threads that post Messages to the UI-thread handler; each worker stamps its
 * message with the shared requestSeq counter, and handler drops results whose stamp no longer
 * matches. LAN discovery fills the shared cameraListAll through OnNewCameraDetected, and the list
 * adapter copies the chosen camera's ID and address into static fields that the add flow reads
 * later. After a successful add of a LAN-picked camera, a second worker connects to the camera
 * directly, sets its server host, waits for handlerCamera to report each step and then loads a
 * reboot page. The same MD5-based routine derives a default password from the camera ID in four
 * places.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.ValtaBex.Core.CameraDetect;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.CameraInfo;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ralnoria.usersysclient.AlarmRegisterContext;
import com.ralnoria.usersysclient.DeviceDiscriptor;
import com.ralnoria.usersysclient.ERROR_CODE;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the CameraDetect notification target in OnClickNextNew, so detected cameras arrive
 * through OnNewCameraDetected; the outcome goes back to the caller through setResult codes.
 */
public class AccountCameraAddActivity extends Activity implements CameraDetect.INotification {
	/**
	 * Message codes for handler. Each worker sets what to one of these, arg1 to a result code
	 * where 0 means success, and arg2 to the requestSeq value it drew.
	 */
	final int MY_MESSAGE_ADD_CAMERA_RESULT = 3001;
	final int MY_MESSAGE_SET_CAMERA_SERVER_RESULT = 89934753;
	final int MY_MESSAGE_GET_VIDEO_CAMERA_LIST_FOR_LAN = 77353534;
	final int MY_MESSAGE_GET_VIDEO_CAMERA_LIST_FOR_LAN_2 = 77353234;
    final int MY_MESSAGE_SEARCH_LAN_CAMERA = 4385345;
    
    /**
     * Only one progress dialog exists at a time; setUIToWait dismisses the old one before it shows
     * a new one.
     */
    private ProgressDialog progressDialog = null;
	ListView listLanDevice = null;
	/**
	 * Camera chosen in the LAN list. When the adapter draws the matching row, it marks the row and
	 * copies that camera's ID and address into myLanCameraSelect and myLanCameraAddress.
	 */
	CameraInfo selectedLanCamera = null;
	AccountLanCameraListItemAdapter adapter = null;
	private static final int MY_MESSAGE_DISPLAY_CAMERA_LIST = 33001;
	/**
	 * Guards cameraListAll, which detection callbacks write while the UI thread and the search
	 * worker read it.
	 */
	private static final Object cameraListLock = new Object();
	/**
	 * Static, so every instance shares it. OnClickNextNew clears it before each search, and the
	 * adapter shows this same list object, so changes appear after notifyDataSetChanged.
	 */
	public static ArrayList<CameraInfo> cameraListAll = new ArrayList<CameraInfo>();
	
	/**
	 * IDs of devices already in the account. The adapter uses them to label rows as already added,
	 * and the LAN_2 message refills them.
	 */
	public ArrayList<String> tmplistUserCamera = new ArrayList<String>();
	
	/**
	 * Preset names offered by OnClickCameraNameList, read from application-context strings when
	 * the activity object is constructed.
	 */
	private final String[] cameraTmpName = {ValtaBexApplication.mContext.getString(R.string.Living_room), ValtaBexApplication.mContext.getString(R.string.bedroom), ValtaBexApplication.mContext.getString(R.string.balcony),
			ValtaBexApplication.mContext.getString(R.string.corridor), ValtaBexApplication.mContext.getString(R.string.Hall)};

	/**
	 * Parallel arrays that share one index. OnClickCountryList shows listCountry and takes the
	 * code and time zone at the chosen position.
	 */
	String[] listCountryCode = null;
	String[] listCountry = null;
	Double[] listTimezone = null;
	double[] listTimeZone = null;
	
	String selectedCountryCode = "";
	/**
	 * Holds the last country pick; 999.0 is the value until a pick is made.
	 */
	Double selectedTimezone = 999.0;
	
	/**
	 * Static, so the wait state outlives onPause. onResume shows the dialog again while this is
	 * still true, and each result branch in handler sets it back to false.
	 */
	private static boolean isProgress = false;
	public static AccountCameraListActivity parentThis = null;
	/**
	 * Counter shared by all workers. Each worker increments it and stamps its message, so only the
	 * newest request's result passes the check in handler. The back key in the progress dialog
	 * also increments it, which discards the pending request.
	 */
	static int requestSeq = 0;	

	/**
	 * Shows or hides the modal progress dialog. true dismisses any open dialog first, then builds
	 * a new one that holds only a ProgressBar; false just dismisses.
	 */
	private void setUIToWait(boolean wait) {
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + wait + " " + progressDialog);
		if(wait){
			if(progressDialog != null){
				progressDialog.dismiss();
			}		
		    LinearLayout tmpLayout = new LinearLayout(this);
		    tmpLayout.setOrientation(LinearLayout.VERTICAL);		
		    tmpLayout.addView(new ProgressBar(this));
	
		    progressDialog = ProgressDialog.show(this, null, null);
		    progressDialog.setContentView(tmpLayout);		
		    // Back cancels only on its first press (repeat count 0). Repeats and other keys return
		    // false, so the dialog handles them as usual.
		    progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {	
					if ((keyCode == KeyEvent.KEYCODE_BACK) 
							&& (event
									.getRepeatCount() == 0)) 
					{				
						ValtaBexApplication.MyLog("e", "myu", "Cancel Request "
								+ requestSeq);
						// invalidates the pending request so its result is ignored
						requestSeq++;
						
						progressDialog.dismiss();					
						return true;
					} else {
						return false;				
					}		
				}
			});
		}else{
			if(progressDialog != null){
				progressDialog.dismiss();			
			}
		}
	}	

    @Override
    protected void onPause(){
        super.onPause();
		// Hides the dialog but keeps isProgress, so onResume can show it again if the request is
		// still running.
		setUIToWait(false);
    }
    
    @Override
    public void onResume(){
    	super.onResume();

		// A wait started before the pause is restored here, because isProgress is still set until
		// handler clears it.
		if(isProgress){
			setUIToWait(true);		
		}
    }
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
		
		// When the send-log flag is 1, the flag is reset to 0 and the activity closes at once,
		// before any UI is built.
		if(SystemParameterUtil.getSendLog(getApplicationContext()) == 1)
		{
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			
			
			finish();
			return;
		}

		
        
		// Window features must be requested before setContentView, so the no-title and fullscreen
		// setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);         
		
		// Clears the static LAN selection left by an earlier instance, so a new add starts with no
		// camera preselected.
		myLanCameraSelect = "";
		myLanCameraAddress = "";
		
		setContentView(R.layout.account_camera_add_new);			
		
		int isNewUI = 1;
		if(isNewUI == 0){
			ShowOldUI();
		}		
		// Flips the tick button once from the enabled state the layout gives it, so Next and the
		// tick image start out in the opposite state.
		this.OnClickTick(null);
			
    }
    
    public void OnClickBack2(View view){
    	this.finish();
    }
    
    /**
     * Switches to the manual-entry layout. Its password field gets focusListener, so the prefix
     * label is filled from the typed ID when the field gains focus.
     */
    public void ShowOldUI(){
		setContentView(R.layout.account_camera_add);

		EditText editPassword3 = (EditText) findViewById(R.id.editText);
		editPassword3.setOnFocusChangeListener(focusListener);
		
		final EditText textpassword = (EditText) findViewById(R.id.editText3);
		textpassword.setTypeface(Typeface.DEFAULT);

		Button buttonShowPassword = (Button) findViewById(R.id.Button02);
		buttonShowPassword.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// shows the password only while the button is held down
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					
					ValtaBexApplication.MyLog("e", "myu", "MotionEvent.ACTION_DOWN");
			        textpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			        textpassword.setTransformationMethod(null);	
					
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					
					ValtaBexApplication.MyLog("e", "myu", "MotionEvent.ACTION_UP");
					
					textpassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			        textpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());	
					
				}
				
				// Returning false leaves the button's normal touch handling in place after the
				// masking change.
				return false;
			}
		});    	
    }
    
    /**
     * Starts LAN discovery on the second layout. It clears the shared list, binds a new adapter to
     * it while the list is hidden, registers this activity for detection callbacks, and starts a
     * worker that first reports the account's devices and then, after the wait, whether any camera
     * was found.
     */
    public void OnClickNextNew(View view){
    	

		setContentView(R.layout.account_camera_add_new_2);
		
		myLanCameraSelect = "";
		myLanCameraAddress = "";

		listLanDevice = (ListView) findViewById(R.id.listLanDevice);	
		listLanDevice.setVisibility(View.GONE);
		
		// Cleared under the same lock that the detection callbacks use.
		synchronized(cameraListLock){
			cameraListAll.clear();
		}
		adapter = new  AccountLanCameraListItemAdapter(this, R.layout.account_lan_camera_new,cameraListAll);
		listLanDevice.setAdapter(adapter);
		adapter.notifyDataSetChanged();		
		
		// Registers this activity before detection starts, so detected cameras go through
		// OnNewCameraDetected into cameraListAll.
		CameraDetect.getInstance().SetCameraNofity(AccountCameraAddActivity.this);
		CameraDetect.getInstance().StartDetect();
		
		final Thread workThread = new Thread(new Runnable(){
			@Override
			public void run(){
				
				// This message draws its sequence number first, and the search result below
				// increments requestSeq again. By the time handler sees this message, its arg2 is
				// already outdated, which is why handler applies the LAN_2 case before the
				// sequence check.
				Message msg2 = new Message();
				requestSeq++;
				msg2.arg2 = requestSeq;			
				
				ArrayList<String> listAddedCamera = new ArrayList<String>();
				
				// The result code travels in arg1, so handler's session-error check sees a failed
				// list call as well.
				int retValueList = ValtaBexApplication.mUserSysClient.RequestGetDevList(-1);
				if(retValueList == 0){
					List<DeviceDiscriptor> tmpList = ValtaBexApplication.mUserSysClient.GetDevList();
					for(int i = 0; i < tmpList.size(); i++){
						DeviceDiscriptor tmpDev = tmpList.get(i);
						// Only devices with op type 0 count as already added for the row labels.
						if(tmpDev.getOp_type() == 0){
							listAddedCamera.add(tmpDev.getDeviceId());
						}					
					}			
				}

				msg2.what = MY_MESSAGE_GET_VIDEO_CAMERA_LIST_FOR_LAN_2;
				msg2.arg1 = retValueList;
				msg2.obj = listAddedCamera;
				handler.sendMessage(msg2);
				
				Message msg = new Message();
				requestSeq++;
				msg.arg2 = requestSeq;			

				
				int retValue = -1;
				// gives the LAN detection time to collect cameras
				int count = 35;
				// Waits 35 steps of one second, about 35 s in all. An interrupt only ends that
				// step early, and the loop keeps counting.
				while(count-- > 0){

					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
				}

				// The result is 0 when at least one camera was detected and stays -1 otherwise;
				// handler then shows either the list or the not-found layout.
				synchronized(cameraListLock){
					if(cameraListAll.size() > 0){
						retValue = 0;
					}
				}
						

				msg.what = MY_MESSAGE_SEARCH_LAN_CAMERA;
				msg.arg1 = retValue;
				handler.sendMessage(msg);
			}
		});
		workThread.start();	
    }
    
    public void OnClickBackNew(View view){
		// Same result code as the first back press in onKeyDown.
		setResult(662211);
    	this.finish();
    }
    
    public void OnClickAddWifi(View view){
		// Leaves with result 999 and adds nothing here.
		setResult(999);
    	this.finish();
    }
    
    /**
     * Validates the manual form, turns the typed ID into a 10-digit camera ID and runs AddCamera
     * on a worker. A null view marks a forced add, which is what OnClickAddCameraHard passes.
     */
    public void OnClickAdd(final View view){
    	
    	EditText editCameraID = (EditText) findViewById(R.id.editText1);
		EditText text = (EditText) findViewById(R.id.autoCompleteTextView1);
		TextView textPassword5 = (TextView) findViewById(R.id.textView40);
		EditText editPassword3 = (EditText) findViewById(R.id.editText);

		String cameraID = editCameraID.getText().toString().trim();
		// The trimmed ID doubles as the camera name, so the empty-name check below passes whenever
		// the ID check has passed.
		final String cameraName = cameraID;
		final String password = editPassword3.getText().toString().trim();
		
		// The full password is the prefix shown in textView40 followed by the typed part; both are
		// trimmed.
		final String passwordPrefix = textPassword5.getText().toString().trim();
		
		String camID = "";
		// Length 16 or more keeps characters 4 to 9 and 12 to 15. For example, "AB12345678CD9012"
		// gives "345678" + "9012" = "3456789012". A longer ID converts here but is rejected by the
		// length check below.
		if(cameraID.length() >= 16){
			
			camID = new String(cameraID.substring(4, 10)) + new String(cameraID.substring(12, 16));
		}else if(cameraID.length() == 11){

			if(cameraID.startsWith("2190929") || cameraID.startsWith("2280929")){
				camID = "110929" + cameraID.substring(7, 11);

			}else if(cameraID.startsWith("2191225") || cameraID.startsWith("2281225")){
				camID = "121225" + cameraID.substring(7, 11);

			}else if(cameraID.startsWith("2190128") || cameraID.startsWith("2280128")){
				camID = "140128" + cameraID.substring(7, 11);
			}

		}else if(cameraID.length() == 10){
			camID = cameraID;
		}
		
		ValtaBexApplication.MyLog("e", "myu", "camID " + camID);
		
		int isCameraPasswordCorrect = 1;		
		if(isCameraPasswordCorrect == 0){
			final Dialog dialogView = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);
			
	        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

			buttonCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
			
			textView.setText(getString(R.string.camera_password_incorrect));
			
			dialogView.show();
			
			return;
		}

		// The checks run in this order, and the first failure shows a one-button dialog and
		// returns: empty ID, length not 10, 11 or 16, converted ID not ten digits, empty name,
		// empty password.
		if (cameraID.length() == 0) {
			
			final Dialog dialogView = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);
			
	        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

			buttonCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
			
			textView.setText(getString(R.string.account_camera_id_empty));
			
			dialogView.show();	
			
			return;
		}
		else if(cameraID.length() != 16 && cameraID.length() != 10 && cameraID.length() != 11)
		{
			final Dialog dialogView = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);
			
	        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

			buttonCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
			
			textView.setText(getString(R.string.account_camera_id_integer));
			
			dialogView.show();	
			
			return;
		}
		else if(camID.length() != 10 || !TextUtils.isDigitsOnly(camID)){
			final Dialog dialogView = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);
			
	        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

			buttonCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
			
			textView.setText(getString(R.string.account_camera_id_integer));
			
			dialogView.show();	
			
			return;
		}
		else if (cameraName.length() == 0) {
			
			final Dialog dialogView = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);
			
	        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

			buttonCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
			
			textView.setText(getString(R.string.account_camera_name_empty));
			
			dialogView.show();				
			
			return;
		}
		else if (password.length() == 0) {
			
			final Dialog dialogView = new Dialog(this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);
			
	        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

			buttonCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
			
			textView.setText(getString(R.string.account_password_empty));
			
			dialogView.show();			
						
			return;
		}
		
		// Kept for the direct connection made after a LAN add; it always includes the prefix,
		// whichever form the server call below uses.
		cameraPasswordAll = passwordPrefix + password;
		final String camID_n = camID;
		isProgress = true;
		setUIToWait(true);		
    	new Thread(new Runnable(){
    		@Override
    		public void run(){
    			Message msg = new Message();
    			requestSeq++;
    			msg.arg2 = requestSeq;			

    			int force = 0;
    			if(view == null){
    				force = 1;
    			}
    			
    			int retValue;
    			// older cameras of this series take the password without prefix
    			if(camID_n.startsWith("110929") && camID_n.compareTo("1109298000") < 0){
    				retValue = AddCamera(camID_n, cameraName, password, force);
    			}
    			else{
	    			retValue = AddCamera(camID_n, cameraName, passwordPrefix + password, force);
    			}
    			
    			// Alarm registration runs only after a successful add, on the same worker and
    			// before the result is posted.
    			if(retValue == 0){
    				RegisterAlarm(camID_n);
    			}
    			
 				msg.what = MY_MESSAGE_ADD_CAMERA_RESULT;
 				msg.arg1 = retValue;
 				handler.sendMessage(msg);    
    		}
    	}).start();
    	
    }    
    
    /**
     * Asks the user service to send this camera's alarms to this phone: register type 1, target
     * the local device ID, and the user from AccountCameraListActivity.account. Returns the
     * service's result code.
     */
    private int RegisterAlarm(String cameraID)
    {
    	ValtaBexApplication.MyLog("e", "myu", "RegisterAlarm " + cameraID);
    	AlarmRegisterContext ctx = new AlarmRegisterContext();
    	ctx.setRegisterType(1);
    	ctx.setDeviceID(cameraID);
    	ctx.setTarget(ValtaBexApplication.getLocaldeviceId(getApplicationContext()));
    	ctx.setUserID(AccountCameraListActivity.account);
    	int retValue = ValtaBexApplication.mUserSysClient.RequestAlarmRegister(ctx);

    	return retValue;
    }
    
    /**
     * Runs on a worker thread. If the typed password matches the derived default apart from case,
     * it is sent upper-cased. The method then makes sure the user client exists, asks it to add
     * the device, and on success sets the camera's country from the saved setting with a null time
     * zone. Returns the add request's code.
     */
    int AddCamera(String cameraID, String cameraName, String password, int force){
    	
    	// default camera password derived from the camera's group name
    	String PasswordCorrectTmp = "";
		final String yourString = ValtaBexApplication.camID2GroupName(cameraID);
		ValtaBexApplication.MyLog("mlog", "myu", "camID2GroupName:" + yourString);
			
		byte[] bytesOfMessage;
		try {
			bytesOfMessage = yourString.getBytes("UTF-8");
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] thedigest = md.digest(bytesOfMessage);
			
			// The derivation applies only when the group name is exactly 16 UTF-8 bytes. Otherwise
			// PasswordCorrectTmp stays empty, and only an empty password could match it, which
			// OnClickAdd already rejects.
			if(bytesOfMessage.length == 16 && thedigest.length > 0) {
				PasswordCorrectTmp = "";
				
				
				// Appends 57 minus bytes 15, 13, 14 and 12, in that order, as decimal numbers,
				// then the first and last MD5 bytes as uppercase hex pairs. For example, a byte
				// value of 52 adds "5", and a first digest byte of 0x0A adds "0A". A byte above 57
				// gives a negative piece with a minus sign. Formatter maps a negative byte into 00
				// to FF, so each hex pair is always two characters.
				PasswordCorrectTmp = PasswordCorrectTmp + (57 - bytesOfMessage[15]);
				PasswordCorrectTmp = PasswordCorrectTmp + (57 - bytesOfMessage[13]);
				PasswordCorrectTmp = PasswordCorrectTmp + (57 - bytesOfMessage[14]);
				PasswordCorrectTmp = PasswordCorrectTmp + (57 - bytesOfMessage[12]);

				PasswordCorrectTmp = PasswordCorrectTmp + String.format("%02X", thedigest[0]);
				PasswordCorrectTmp = PasswordCorrectTmp + String.format("%02X", thedigest[thedigest.length - 1]);
				
				ValtaBexApplication.MyLog("mlog", "myu", "converted PasswordCorrectTmp");
				
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// Lower-case hex letters still match. For example, "1234ab9f" upper-cases to "1234AB9F"
		// and, if that equals the derived value, is sent in the upper-case form.
		if(password.toUpperCase().equals(PasswordCorrectTmp)){
			password = password.toUpperCase();
		}

    	int retValue = -1;
    	// Makes sure the user client exists for the current account and password before the add
    	// request.
    	ValtaBexApplication.CheckmUserSysClient(ValtaBexApplication.currentAccount, ValtaBexApplication.currentPassword, getApplicationContext());
    	retValue = ValtaBexApplication.mUserSysClient.RequestAddDevice(cameraID, cameraName, password, force);
    	if(retValue == 0){
    		String tmpSelectedCountryCode = SystemParameterUtil.getCountry(getApplicationContext());
    		ValtaBexApplication.CheckmCamCtrlClient(ValtaBexApplication.currentAccount, ValtaBexApplication.currentPassword, getApplicationContext());
    		// Runs only after a successful add. The country code comes from the saved setting, and
    		// the time-zone argument is null.
    		ValtaBexApplication.mCamCtrlClient.RequestSetDeviceCountAndTimeZone(cameraID, tmpSelectedCountryCode, null, 1);
    	}    	

    	return retValue;    	
    }
    
	/**
	 * Draws the shared cameraListAll. Clicking a row selects its camera and redraws the list, and
	 * drawing the selected row is what fills the static selection fields.
	 */
	class AccountLanCameraListItemAdapter extends ArrayAdapter<CameraInfo> {
		
		List<CameraInfo> cameraList = null;
		AccountLanCameraListItemAdapter myThis = this;
		
		public AccountLanCameraListItemAdapter(Context context, int textViewResourceId,
				List<CameraInfo> objects) {
			super(context, textViewResourceId, objects);
			cameraList = objects;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			

			LayoutInflater inflater = LayoutInflater.from(getContext());
			// Reuses the recycled row view when one is given. The selection mark is hidden first,
			// so a reused row never keeps a mark from its earlier camera.
			if(convertView == null){ 
				convertView = inflater.inflate(R.layout.account_lan_camera_new ,null);
			}
			final CameraInfo tmpInfo = cameraList.get(position);
			
			TextView textID = (TextView) convertView.findViewById(R.id.textView2);
			ImageView imageSelected = (ImageView) convertView.findViewById(R.id.imageView47);
			imageSelected.setVisibility(View.GONE);
			
			
			textID.setText("" + tmpInfo.mCameraID);
			
			ValtaBexApplication.MyLog("mlog", "myu", "tmplistUserCamera size" + tmplistUserCamera.size()); 
			// Scans the account IDs in order; the first match appends the already-added text and
			// stops.
			for(int i = 0; i < tmplistUserCamera.size(); i++){
				
				ValtaBexApplication.MyLog("mlog", "myu", "tmplistUserCamera.get(i) " + tmplistUserCamera.get(i) + " " + tmpInfo.mCameraID); 
				if(tmplistUserCamera.get(i).equals("" + tmpInfo.mCameraID)){
					textID.setText(tmpInfo.mCameraID + " " + getText(R.string.my_already_added));
					break;
				}
			}

			// Side effect of drawing: myLanCameraSelect and myLanCameraAddress change only when
			// the selected camera's row is rendered. The address is mIpAddress0 turned into text
			// by IntToIP.
			if(selectedLanCamera != null &&  tmpInfo.mCameraID == selectedLanCamera.mCameraID) {
				imageSelected.setVisibility(View.VISIBLE);
				
				myLanCameraSelect = "" + tmpInfo.mCameraID;
				String cameraIP = AccountLanCameraListActivity.IntToIP(tmpInfo.mIpAddress0);
				myLanCameraAddress = cameraIP;
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stores the clicked camera and redraws, which moves the mark and updates the
					// static selection fields through getView.
					selectedLanCamera = tmpInfo;
					adapter.notifyDataSetChanged();
				}
			});				

			return convertView;
		}

	}



	/**
	 * Static selection read by the add result, the Next button and onActivityResult. An empty
	 * string means no LAN camera is chosen, and MY_MESSAGE_ADD_CAMERA_RESULT tests exactly that
	 * through the length.
	 */
	public static String myLanCameraSelect = "";	
	public static String myLanCameraAddress = "";	

	/**
	 * Prefix plus password set by OnClickAdd and passed to every direct connection attempt.
	 */
	public String cameraPasswordAll = "";
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	/**
	 * Flags that handlerCamera writes on the UI thread and the direct-connection worker polls. The
	 * worker resets isCameraServerOK before it starts and isConnectCameraOK before each retry.
	 */
	int cameraConnectError = 0;	
	int isConnectCameraOK = 0;	
	int isCameraServerOK = 0;
	
	/**
	 * Receives CameraDriver events. Message 201 records the connect result and sets
	 * isConnectCameraOK when arg1 is 0, and message 236 sets isCameraServerOK. Other messages, and
	 * any that arrive while the activity is finishing, change nothing.
	 */
	private final Handler handlerCamera = new Handler() {

		@Override
		public void handleMessage(Message msg) {

        	ValtaBexApplication.MyLog("mlog", "myuflow accountCameraAdd", "handlerCamera: " + msg.what + " " + msg.arg1 + " " + mCameraDriver);
         	ValtaBexApplication.MyLog("e", "myu", "accountcameraaddwifi2 handleMessage isFinishing" + isFinishing());     	        	
         	
         	if(!isFinishing()){
			
				switch (msg.what) {			
				
				case 201:
					cameraConnectError = msg.arg1;
					
					if(msg.arg1 == -8)
					{}
					else if(msg.arg1 == 0)
					{
						isConnectCameraOK = 1;						
					}
					break;
				case 236:
					isCameraServerOK = 1; 	
					 
					break;
					
				default:
					break;
				}         	
         	}
		}
	};


	/**
	 * Replaced on each connection attempt; the server host is set on whichever driver was created
	 * last.
	 */
	CameraDriver mCameraDriver = null;
	/**
	 * Enables JavaScript, DOM storage, database and app cache for the reboot page, with the
	 * database and cache paths both under the app's files directory plus /webcache.
	 */
	private void initWebView()  
    {  
		mWebView.getSettings().setJavaScriptEnabled(true); 
        
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT );
        
        mWebView.getSettings().setDomStorageEnabled(true);
        
        
       mWebView.getSettings().setDatabaseEnabled(true);
       String cacheDirPath = getFilesDir().getAbsolutePath()+ APP_CACAHE_DIRNAME;
       mWebView.getSettings().setDatabasePath(cacheDirPath);
       
       mWebView.getSettings().setAppCachePath(cacheDirPath);
       mWebView.getSettings().setAppCacheEnabled(true);
    }
    
    WebView mWebView = null;
	/**
	 * Runs on the UI thread. After the finishing check and the session-error check, a first switch
	 * applies messages that must not be dropped. Results whose arg2 is outdated are then
	 * discarded, and the second switch handles search, add and server-setup results.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

         	ValtaBexApplication.MyLog("mlog", "myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq + " " + msg.arg1);         	
         	ValtaBexApplication.MyLog("e", "myu", "accountcameraadd handleMessage isFinishing" + isFinishing());
         	
         	if(isFinishing()){
         		return;
         	}
			
         	// session and server errors send the user back to the login screen
         	if(msg.arg1 == -147 
         			|| msg.arg1 == -148 
         			|| msg.arg1 == -134 
         			|| msg.arg1 == -146 
         			|| msg.arg1 == -113
         			|| msg.arg1 == -114
         			|| msg.arg1 == -1113
         			|| msg.arg1 == -1114
         			){
				// These codes are checked before the sequence test, so even an outdated result
				// that carries one of them stops the wait and shows this dialog.
				isProgress = false;
				setUIToWait(false);
				
				// The dialog cannot be cancelled. Its button opens the login screen as a new task
				// and clears the existing task, this activity included.
				final Dialog dialogView = new Dialog(AccountCameraAddActivity.this,
						android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogView.setContentView(R.layout.account_dialog);
				dialogView.setCancelable(false);
				
		        TextView textView = (TextView) dialogView.findViewById(R.id.textView2); 
				Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

				buttonCancel.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						dialogView.dismiss();
						Intent intent = new Intent(AccountCameraAddActivity.this, AccountLoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        		| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
               		}
				});
				
				textView.setText(getString(R.string.my_error_146));
				
				dialogView.show();
         	}
         	else{			
         		
				switch (msg.what) {
				
				case MY_MESSAGE_DISPLAY_CAMERA_LIST:
					ValtaBexApplication.MyLog("e", "myu", "MY_MESSAGE_DISPLAY_CAMERA_LIST");
					
					break;
					
				// Replaces the already-added IDs only on success; a failed list keeps the previous
				// contents.
				case MY_MESSAGE_GET_VIDEO_CAMERA_LIST_FOR_LAN_2:
					if(msg.arg1 == 0){
						tmplistUserCamera.clear();
						ArrayList<String> listCamera = (ArrayList<String>) msg.obj;
						ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_VIDEO_CAMERA_LIST_FOR_LAN_2 listCamera.size " + listCamera.size());
         			
						tmplistUserCamera.addAll(listCamera);
					}
					break;
					
				default:
					break;
				}
				
				// results of cancelled or outdated requests are ignored
				if(msg.arg2 != requestSeq){
					return;
				}
				
				switch (msg.what) {

				case MY_MESSAGE_SEARCH_LAN_CAMERA:
					
					// Detection stops when the search wait ends, whether or not a camera was
					// found.
					CameraDetect.getInstance().StopDetect();
					ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_SEARCH_LAN_CAMERA cameraListAll.size()" + cameraListAll.size());
					if(msg.arg1 == 0){

						final Button buttonNext = (Button)findViewById(R.id.button55);
						final TextView textNext= (TextView) findViewById(R.id.textView89);
						final ProgressBar progressBarNext = (ProgressBar) findViewById(R.id.progressBarWaitLan);
						
				 		// The progress bar exists only in the search layout. If the user has
				 		// already switched layouts, findViewById returns null and the update is
				 		// skipped. Otherwise the first camera is preselected, so one row is marked
				 		// as soon as the list appears.
				 		if(progressBarNext != null){
					        
							synchronized(cameraListLock){
								selectedLanCamera = cameraListAll.get(0); 
							}	
							buttonNext.setBackgroundResource(R.drawable.account_button_new_green);
					        buttonNext.setText(R.string.my_next);
					        
					        textNext.setVisibility(View.GONE);					      
					        progressBarNext.setVisibility(View.GONE);	
					        
							adapter.notifyDataSetChanged();				
							listLanDevice.setVisibility(View.VISIBLE);		
					        
							// Next switches to the manual form and fills the ID from the LAN
							// selection. For a 10-character ID, it also fills the password fields
							// from the derived default.
							buttonNext.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {	
									
									setContentView(R.layout.account_camera_add);
									
									EditText editCameraID = (EditText) findViewById(R.id.editText1);
									editCameraID.setText(myLanCameraSelect);			
									
									EditText editCamID = (EditText) findViewById(R.id.editText1);
									String tmpCamID = editCamID.getText().toString();
									
									if(tmpCamID.length() == 10){
								    	String PasswordCorrectTmp = "";
								    	
										final String yourString = ValtaBexApplication.camID2GroupName(tmpCamID);
										
										ValtaBexApplication.MyLog("mlog", "myu", "camID2GroupName:" + yourString);
							    			
							    		byte[] bytesOfMessage;
										try {
											bytesOfMessage = yourString.getBytes("UTF-8");
											MessageDigest md = MessageDigest.getInstance("MD5");
											byte[] thedigest = md.digest(bytesOfMessage);	
											
											if(bytesOfMessage.length == 16 && thedigest.length > 0) {
												PasswordCorrectTmp = "";
												
												
												PasswordCorrectTmp = PasswordCorrectTmp + (57 - bytesOfMessage[15]);
												PasswordCorrectTmp = PasswordCorrectTmp + (57 - bytesOfMessage[13]);
												PasswordCorrectTmp = PasswordCorrectTmp + (57 - bytesOfMessage[14]);
												PasswordCorrectTmp = PasswordCorrectTmp + (57 - bytesOfMessage[12]);

												PasswordCorrectTmp = PasswordCorrectTmp + String.format("%02X", thedigest[0]);
												PasswordCorrectTmp = PasswordCorrectTmp + String.format("%02X", thedigest[thedigest.length - 1]);
												
												ValtaBexApplication.MyLog("mlog", "myu", "converted PasswordCorrectTmp");
												
											}
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										} catch (NoSuchAlgorithmException e) {
											e.printStackTrace();
										}			
								    	
								    	// Length 8 holds only when each of the four decimal pieces
								    	// is a single digit. The first five characters go to the
								    	// prefix label and the last three to the password field;
								    	// any other length leaves both fields as the layout set
								    	// them.
								    	if(PasswordCorrectTmp.length() == 8){
								    		TextView textPassword5 = (TextView) findViewById(R.id.textView40);
								    		textPassword5.setText(PasswordCorrectTmp.substring(0, 5));
								    		
								            EditText editPassword3 = (EditText) findViewById(R.id.editText);
								            editPassword3.setText(PasswordCorrectTmp.substring(5, 8));
								    		
								    	}	
								        								    	
									}
									
									
								}
							});
				 		}						

					}
					else{
						// No camera was found, so the not-found layout replaces the list.
						setContentView(R.layout.account_camera_add_new_3);	
						
					}
					break;
					
				// On success, the account's device IDs go to AccountLanCameraListActivity through
				// its static fields. Request code 67676 is what onActivityResult matches to fill
				// the form afterwards.
				case MY_MESSAGE_GET_VIDEO_CAMERA_LIST_FOR_LAN:
					isProgress = false;
					setUIToWait(false);				
					if(msg.arg1 == 0){
						myLanCameraSelect = "";
						myLanCameraAddress = "";

						AccountLanCameraListActivity.listUserCamera.clear();
					
						ArrayList<String> listCamera = (ArrayList<String>) msg.obj;

						AccountLanCameraListActivity.listUserCamera.addAll(listCamera);

						AccountLanCameraListActivity.isAddSearch = 1;
						AccountLanCameraListActivity.isAssociate = 0;
						
						Intent intent = new Intent(AccountCameraAddActivity.this, AccountLanCameraListActivity.class);
						AccountLanCameraListActivity.isAssociate = 0;
						AccountLanCameraListActivity.isAddSearch = 1;
						startActivityForResult(intent, 67676);						
					}					
					else{
						final Dialog dialogView = new Dialog(AccountCameraAddActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						
				        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

						buttonCancel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialogView.dismiss();
							}
						});
						
						// Any other code shows the text that ERROR_CODE gives for it.
						textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
						
						dialogView.show();
					}
					break;
				case MY_MESSAGE_SET_CAMERA_SERVER_RESULT:
					isProgress = false;
					setUIToWait(false);				
					if(msg.arg1 == 0){
							
						final Dialog dialogView = new Dialog(AccountCameraAddActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						
				        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
		
						buttonCancel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialogView.dismiss();
								
								Bundle bundle = new Bundle();
								
								EditText editCameraID = (EditText) findViewById(R.id.editText1);
								String cameraIDTmp = editCameraID.getText().toString();
								
								// Uses string order: a 10-digit ID from 1212250000 to 1212259999
								// is returned without a cameraID extra, and an ID outside that
								// range is put in the bundle.
								if(cameraIDTmp.compareTo("1212250000") < 0 || cameraIDTmp.compareTo("1212259999") > 0){
									bundle.putString("cameraID", cameraIDTmp);	
								}
								
								Intent intent = new Intent();
								intent.putExtras(bundle);
								setResult(RESULT_OK, intent);
								finish();
							}
						});
						
						textView.setText(getString(R.string.account_add_camera_success));
						
						dialogView.show();					
					}					
					
					else{
						final Dialog dialogView = new Dialog(AccountCameraAddActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						
				        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

						buttonCancel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialogView.dismiss();
								
								Bundle bundle = new Bundle();
								EditText editCameraID = (EditText) findViewById(R.id.editText1);
								String cameraIDTmp = editCameraID.getText().toString();
								if(cameraIDTmp.compareTo("1212250000") < 0 || cameraIDTmp.compareTo("1212259999") > 0){
									bundle.putString("cameraID", cameraIDTmp);	
								}
								
								Intent intent = new Intent();
								intent.putExtras(bundle);
								setResult(RESULT_OK, intent);
								finish();
							}
						});
						
						textView.setText(getString(R.string.account_add_camera_success));
						
						dialogView.show();
					}
					break;
				case MY_MESSAGE_ADD_CAMERA_RESULT:
					
					isProgress = false;
					setUIToWait(false);				
					// Code -117 from the add still continues when a LAN camera is selected.
					// Without a selection, it goes to the error dialog below.
					if(msg.arg1 == 0 || (msg.arg1 == -117 && myLanCameraSelect.length() > 0)){
						
						// a camera picked on the LAN is pointed to the server platform and rebooted
						if(myLanCameraSelect.length() > 0){
							isProgress = true;
							setUIToWait(true);
							
							// Makes up to three direct connection attempts to port 9996 at the
							// selected address, each retry after a 2 s pause with a new driver. It
							// then waits up to 20 s for the connect event, sets the server host
							// from saved index 0 to 4, waits up to 20 s for the confirmation
							// event, and loads the reboot page. retValue stays -1 unless the
							// confirmation arrives.
							Thread workThread = new Thread(new Runnable(){
								@Override
								public void run(){
									
									Message msg = new Message();
				         			requestSeq++;
				         			msg.arg2 = requestSeq;			
				         			             		
				         			int retValue = -1;
				         			
				         			isCameraServerOK = 0;
				         			
				        			// If construction throws, the field keeps its earlier value;
				        			// the null check below skips the connection only while it is
				        			// still null.
				        			try {
				        				mCameraDriver = new CameraDriver();
				        				mCameraDriver.AddMessageHandle(handlerCamera);
				        			} catch (Exception e) {
				        				e.printStackTrace();
				        			}

				             		if(mCameraDriver != null)
				             		{					        				
					        			int retConnect = mCameraDriver.ConnectCameraDirectly(myLanCameraAddress, 9996, cameraPasswordAll, null, 0);
	
					        			ValtaBexApplication.MyLog("mlog", "myu", "retConnect " + retConnect);
					        			
					        			// Each retry discards the previous driver and clears
					        			// isConnectCameraOK, so the wait below counts only events
					        			// that follow the last attempt.
					        			if(retConnect != 0){
						        			try {
												Thread.sleep(2000);
												
												isConnectCameraOK = 0;
						        				mCameraDriver = new CameraDriver();
						        				mCameraDriver.AddMessageHandle(handlerCamera);
						        			} catch (Exception e) {
						        				e.printStackTrace();
						        			}
						        			
						        			if(mCameraDriver != null)
						             		{				        				
							        			retConnect = mCameraDriver.ConnectCameraDirectly(myLanCameraAddress, 9996, cameraPasswordAll, null, 0);
							        			
							        			ValtaBexApplication.MyLog("mlog", "myu", "retConnect " + retConnect);
						             		}					        				
					        			}
					        			
					        			if(retConnect != 0){
						        			try {
												Thread.sleep(2000);
												
												isConnectCameraOK = 0;
						        				mCameraDriver = new CameraDriver();
						        				mCameraDriver.AddMessageHandle(handlerCamera);
												
						        			} catch (Exception e) {
						        				e.printStackTrace();
						        			}
						        			
						        			if(mCameraDriver != null)
						             		{				        				
							        			retConnect = mCameraDriver.ConnectCameraDirectly(myLanCameraAddress, 9996, cameraPasswordAll, null, 0);
							        			
							        			ValtaBexApplication.MyLog("mlog", "myu", "retConnect " + retConnect);
						             		}					        				
					        			}			        			
					        				        		
	
					        			if(retConnect == 0){
					        				int countCameraOK = 20;
					        				// Polls once a second for at most 20 s, and stops
					        				// early once handlerCamera sets the flag after message
					        				// 201 with arg1 0.
					        				while(isConnectCameraOK == 0 && countCameraOK > 0){
					        					countCameraOK--;
					        					
					        					try {
													Thread.sleep(1000);
												} catch (Exception e) {
												}	
												
												ValtaBexApplication.MyLog("mlog", "myu", "isConnectCameraOK countCameraOK " + isConnectCameraOK + " " + countCameraOK);
												
					        				}
					        				ValtaBexApplication.MyLog("mlog", "myu", "isConnectCameraOK " + isConnectCameraOK);
					        				
					        				// A saved index of -1 skips the host step entirely.
					        				// Index 0 to 4 picks one host, and any other index
					        				// sets no host but still waits below.
					        				if(isConnectCameraOK == 1 && SystemParameterUtil.getServerIndex(getApplicationContext()) != -1){

					        					ValtaBexApplication.MyLog("mlog", "myu", "SetServerPlatformEntryDN " + SystemParameterUtil.getServerIndex(getApplicationContext()));
					        					
					        					if (SystemParameterUtil.getServerIndex(getApplicationContext()) == 0)
												{
					        						mCameraDriver.SetServerPlatformEntryDN("server-a.example");
												}
					        					else if(SystemParameterUtil.getServerIndex(getApplicationContext()) == 1)
					        					{
					        						mCameraDriver.SetServerPlatformEntryDN("server-b.example");
					        					}
					        					else if(SystemParameterUtil.getServerIndex(getApplicationContext()) == 2)
					        					{
					        						mCameraDriver.SetServerPlatformEntryDN("server-c.example");
					        					}	
					        					else if(SystemParameterUtil.getServerIndex(getApplicationContext()) == 3)
					        					{
					        						mCameraDriver.SetServerPlatformEntryDN("server-d.example");
					        					}
					        					else if(SystemParameterUtil.getServerIndex(getApplicationContext()) == 4)
					        					{
					        						mCameraDriver.SetServerPlatformEntryDN("server-e.example");
					        					}				        						
					        				
					        					int countCameraSetServerOK = 20;
					        					// Waits at most 20 s, polling once a second, for
					        					// message 236 from the driver.
					        					while(isCameraServerOK == 0 && countCameraSetServerOK > 0){
					        						countCameraSetServerOK--;
					        					
					        						try {
														Thread.sleep(1000);
													} catch (Exception e) {
													}	
												
													ValtaBexApplication.MyLog("mlog", "myu", "isCameraServerOK countCameraSetServerOK " + isCameraServerOK + " " + countCameraSetServerOK);
												
					        					}
					        					ValtaBexApplication.MyLog("mlog", "myu", "isCameraServerOK " + isCameraServerOK);
					        				
					        					if(isCameraServerOK == 1){
					        						retValue = 0;
					        				
					            					// WebView calls must run on the UI thread, so the
					            					// page load is posted there. The view stays
					            					// invisible, and JavaScript alerts are confirmed
					            					// automatically so the page never waits on a dialog.
					            					runOnUiThread(new Runnable(){
					            				
					            						@Override
					            						public void run() {
					            					
					            							mWebView = (WebView)findViewById(R.id.webView2);
					            						
					            							mWebView.setVisibility(View.INVISIBLE);
					            					
					            							final String urlRebootCamera = "http://" + myLanCameraAddress + "/reboot";
					            					
															mWebView.getSettings().setUseWideViewPort(true);
															mWebView.getSettings().setLoadWithOverviewMode(true);
													 
															initWebView();	
															mWebView.setWebChromeClient(new WebChromeClient() {													
																@Override
																public boolean onJsAlert(WebView view, String url, String message,
																		JsResult result) {
																	result.confirm();
																	return true;
																}
														
																@Override
																public boolean onJsConfirm(WebView view, String url, String message,
																		JsResult result) {				
																	return super.onJsConfirm(view, url, message, result);
																}	
														
																@Override
																public boolean onJsPrompt(WebView view, String url, String message,
																		String defaultValue, JsPromptResult result) {				
																	return super.onJsPrompt(view, url, message, defaultValue, result);
																}														
															});

															mWebView.loadUrl(urlRebootCamera);
														}
					            					});
					        				
					            					// Gives the reboot request about 2 s before the
					            					// result message ends the flow.
					            					try {
														Thread.sleep(2000);
													} catch (Exception e) {
													}
					        					}
					             			}					        				
					        			}	
					        		
				        			}
				        			
				        			
				         			// Posts 0 only when the server confirmation arrived; every
				         			// earlier failure posts -1.
				         			msg.what = MY_MESSAGE_SET_CAMERA_SERVER_RESULT;
				         			msg.arg1 = retValue;
				         			handler.sendMessage(msg); 		
								}
							});
							workThread.start();
							// Returns early, so the success dialog below appears only for adds
							// without a LAN selection; the server-result message shows its own
							// dialog.
							return;
						}
						
				
						
						final Dialog dialogView = new Dialog(AccountCameraAddActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						
				        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

						buttonCancel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								dialogView.dismiss();
								
								Bundle bundle = new Bundle();
								
								EditText editCameraID = (EditText) findViewById(R.id.editText1);
								String cameraIDTmp = editCameraID.getText().toString();
								
								if(cameraIDTmp.compareTo("1212250000") < 0 || cameraIDTmp.compareTo("1212259999") > 0){
									bundle.putString("cameraID", cameraIDTmp);	
								}
								
								Intent intent = new Intent();
								intent.putExtras(bundle);
								setResult(RESULT_OK, intent);
								finish();	
							}
						});
						
						textView.setText(getString(R.string.account_add_camera_success));
						
						dialogView.show();
					}
					
					else{
					
						ValtaBexApplication.MyLog("mlog", "myu", "AddCameraResult " + msg.arg1);
						final int myArg1 = msg.arg1;
						ValtaBexApplication.MyLog("mlog", "myu", "AddCameraResult myArg1 " + myArg1);
						
						final Dialog dialogView = new Dialog(AccountCameraAddActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						
				        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

						buttonCancel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								ValtaBexApplication.MyLog("mlog", "myu", "msg.arg1 == -117 click " + myArg1);
								// For -117, the button ends the activity with result 333444. For
								// any other code, it only closes the dialog so the user can edit
								// the form and try again.
								if(myArg1 == -117){									

									setResult(333444);
									finish();
								}
								
								
								dialogView.dismiss();
							}
						});
						
						textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
						
						dialogView.show();
					}
					break;
				default:
					break;
				}
         	}	

		}
	};


	/**
	 * Launches the ZXing scanner limited to QR codes; the result comes back through the else
	 * branch of onActivityResult.
	 */
	public void OnClickQR(View view) {		
		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);				
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	ValtaBexApplication.MyLog("e", "myu", "AccountCameraAddActivity onActivityResult " + requestCode + " " + resultCode);
    	
    	// 67676 is the LAN list screen. The ID comes from the static selection made there, and a
    	// 10-character ID gets the derived password split into prefix label and password field.
    	if(requestCode == 67676){
			EditText editCameraID = (EditText) findViewById(R.id.editText1);
			editCameraID.setText(myLanCameraSelect);	
			
			EditText editCamID = (EditText) findViewById(R.id.editText1);
			String tmpCamID = editCamID.getText().toString();
			
			if(tmpCamID.length() == 10){
		    	String PasswordCorrectTmp = "";
		    	
				final String yourString = ValtaBexApplication.camID2GroupName(tmpCamID);
				
				ValtaBexApplication.MyLog("mlog", "myu", "camID2GroupName:" + yourString);
	    			
	    		byte[] bytesOfMessage;
				try {
					bytesOfMessage = yourString.getBytes("UTF-8");
					MessageDigest md = MessageDigest.getInstance("MD5");
					byte[] thedigest = md.digest(bytesOfMessage);	
					
					if(bytesOfMessage.length == 16 && thedigest.length > 0) {
						PasswordCorrectTmp = "";
						
						
						PasswordCorrectTmp = PasswordCorrectTmp + (57 - bytesOfMessage[15]);
						PasswordCorrectTmp = PasswordCorrectTmp + (57 - bytesOfMessage[13]);
						PasswordCorrectTmp = PasswordCorrectTmp + (57 - bytesOfMessage[14]);
						PasswordCorrectTmp = PasswordCorrectTmp + (57 - bytesOfMessage[12]);

						PasswordCorrectTmp = PasswordCorrectTmp + String.format("%02X", thedigest[0]);
						PasswordCorrectTmp = PasswordCorrectTmp + String.format("%02X", thedigest[thedigest.length - 1]);
						
						ValtaBexApplication.MyLog("mlog", "myu", "converted PasswordCorrectTmp");
						
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}			
		    	
		    	if(PasswordCorrectTmp.length() == 8){
		    		TextView textPassword5 = (TextView) findViewById(R.id.textView40);
		    		textPassword5.setText(PasswordCorrectTmp.substring(0, 5));
		    		
		            EditText editPassword3 = (EditText) findViewById(R.id.editText);
		            editPassword3.setText(PasswordCorrectTmp.substring(5, 8));
		    		
		    	}	
		        								    	
			}
    	}
		else{
			// parseActivityResult returns null for requests that are not its own, so other results
			// are ignored here.
			IntentResult tmpResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

			if (tmpResult != null) {
				String tmpQR = tmpResult.getContents();

				ValtaBexApplication.MyLog("e", "myu", "tmpQR " + tmpQR);

				if (tmpQR != null) {

					// only the part before the first space is the camera ID
					int indexSpace = tmpQR.indexOf(" ");
					// For example, "1234567890 ABC" becomes "1234567890"; with no space, the whole
					// text is used.
					if (indexSpace >= 0) {
						tmpQR = tmpQR.substring(0, indexSpace);
					}

					EditText editCameraID = (EditText) findViewById(R.id.editText1);
					// The field exists only on the manual form, so a scan that returns while
					// another layout is shown changes nothing.
					if (editCameraID != null) {
						editCameraID.setText(tmpQR);
					}
				
				} 
			}  
		}
    }

	
    
    public void OnClickCameraNameList(View view)
    {
    	
    	// Lists the preset names and writes the picked one into the name field.
    	new AlertDialog.Builder(this).setTitle("").setIcon(R.drawable.ic_launcher)
			    	.setItems(cameraTmpName, new DialogInterface.OnClickListener() {    		
			    		
			    		public void onClick(DialogInterface dialog, int which) 
			    		{   					    	
			    			ValtaBexApplication.MyLog("i", "myu", "i" + which);
			    			
			    			AutoCompleteTextView textTmp = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
			    			textTmp.setText(cameraTmpName[which]);
			    		}
			    	}).show();
    }       	 
    
    /**
     * Reads the three country arrays at the same index, so each pick sets the shown name, code and
     * time zone together.
     */
    public void OnClickCountryList(View view)
    {
    	
    	new AlertDialog.Builder(this).setTitle("").setIcon(R.drawable.ic_launcher)
			    	.setItems(listCountry, new DialogInterface.OnClickListener() {    		
			    		
			    		public void onClick(DialogInterface dialog, int which) 
			    		{   					    	
			    			ValtaBexApplication.MyLog("i", "myu", "i" + which);
			    			
			    			AutoCompleteTextView textTmp = (AutoCompleteTextView) findViewById(R.id.AutoCompleteTextView01);
			    			textTmp.setText(listCountry[which]);			    			
			    			
			    			selectedCountryCode = listCountryCode[which];
			    			selectedTimezone = listTimezone[which];
			    		}
			    	}).show();
    }  
    
    /**
     * Passing a null view makes OnClickAdd send force 1.
     */
    public void OnClickAddCameraHard(View view){
    	
    	OnClickAdd(null);
    }
    
    public void OnClickPassword3(View view){
    	
    }    

    /**
     * Unlike OnClickNextNew, this collects every device in the account, whatever its op type.
     * handler then passes the list to AccountLanCameraListActivity or shows the error text.
     */
    public void OnClickSearch(View view){
    	    	
    	
		isProgress = true;
		setUIToWait(true);	       	
    	
    	final Thread workThread = new Thread(new Runnable(){
    		@Override
    		public void run(){
    			Message msg = new Message();
    			requestSeq++;
    			msg.arg2 = requestSeq;			
    					
    			ArrayList<String> listVideoLinkageCamera = new ArrayList<String>();
    			
			
				int retValueList = ValtaBexApplication.mUserSysClient.RequestGetDevList(-1);
				if(retValueList == 0){
					List<DeviceDiscriptor> tmpList = ValtaBexApplication.mUserSysClient.GetDevList();
					if(tmpList.size() > 0){
						
						for(int i = 0; i < tmpList.size(); i++){
							DeviceDiscriptor tmpDev = tmpList.get(i);
							listVideoLinkageCamera.add(tmpDev.getDeviceId());
						}
					}	
				}
    			
    			
    			msg.what = MY_MESSAGE_GET_VIDEO_CAMERA_LIST_FOR_LAN;
    			msg.arg1 = retValueList;
    			msg.obj = listVideoLinkageCamera;
    			handler.sendMessage(msg);
 
    		}
    	});
    	workThread.start();    	    	  	
    	
    }
    

    
    public void OnClickNewAddManually(View view){
    	ShowOldUI();
    }
	
    /**
     * Lost cameras are only logged and stay in cameraListAll.
     */
    @Override
	public void OnCameraLost(CameraInfo info) {
		ValtaBexApplication.MyLog("e", "myu", "OnCameraLost " + info.mCameraID);
		
	}

	@Override
	public void OnNewCameraDetected(CameraInfo info) {
		ValtaBexApplication.MyLog("mlog", "myu", "OnNewCameraDetected " + info.mCameraID);
		boolean isUpdated = false;
		synchronized(cameraListLock){

			if(cameraListAll.size() != 0){	
				for(int i = 0; i < cameraListAll.size(); i++){
					if(cameraListAll.get(i).mCameraID == info.mCameraID){

						CameraInfo listInfo = cameraListAll.get(i);
						
						// cameras in AP mode are moved to the top of the list
						if(listInfo.apMode == 0 && info.apMode != 0){

							ValtaBexApplication.MyLog("e", "myu", "add apmode");
		            		listInfo.apMode = info.apMode;
		            		// Adding at the front shifts the old entry from i to i+1, so that is
		            		// the index removed. For example, [A,B,C] with B at i=1 becomes
		            		// [B,A,B,C] and then [B,A,C].
		            		cameraListAll.add(0, listInfo);
		            		cameraListAll.remove(i + 1);

							isUpdated = true;
							break;
						}
						else if(listInfo.mIpAddress0 == 0 && info.mIpAddress0 != 0){
		            		// The new info replaces the entry but keeps the AP flag already
		            		// recorded.
		            		info.apMode = listInfo.apMode;
		            		cameraListAll.set(i, info);
		            		
							isUpdated = true;
							break;
						}
					}
				}
								
				// A known ID with nothing new leaves the list unchanged, so repeated reports never
				// duplicate an entry.
				if(isUpdated == false){

					boolean isSkip = false;
					for(int i = 0; i < cameraListAll.size(); i++){
						if(cameraListAll.get(i).mCameraID == info.mCameraID){
							ValtaBexApplication.MyLog("mlog", "myu", "OnNewCameraDetected skip" + info.mCameraID);
							isSkip = true;
							break;
						}
					}
					
					if(isSkip == false){
						if(info.apMode != 0){
							cameraListAll.add(0, info);	
						}
						else{
							cameraListAll.add(info);	
						}
					}
				}
			}
			else{
				cameraListAll.add(info);
			}
		}		
		// Sent with only a what code, so arg2 is 0; handler just logs it.
		handler.sendEmptyMessage(MY_MESSAGE_DISPLAY_CAMERA_LIST);
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result = false;
		
		// The first back press stops LAN detection and leaves with result 662211, as
		// OnClickBackNew does. Other keys and repeats go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			
			CameraDetect.getInstance().StopDetect();
		
			setResult(662211);
			finish();
			
			result = true;
		}
		else{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}    
	
	


    /**
     * Toggles Next based on its current state: enabled and green with the ticked icon, or disabled
     * and gray with the empty icon.
     */
    public void OnClickTick(View view){

    	Button buttonNext = (Button)findViewById(R.id.button55);

    	if(buttonNext.isEnabled()){
    		buttonNext.setEnabled(false);
	        buttonNext.setBackgroundResource(R.drawable.account_button_new_gray);	
	        ImageView imageTick = (ImageView)findViewById(R.id.imageView49);
	        imageTick.setImageResource(R.drawable.account_icon_device_tick0);
    	}    
    	else{
    		buttonNext.setEnabled(true);
	        buttonNext.setBackgroundResource(R.drawable.account_button_new_green);	
	        ImageView imageTick = (ImageView)findViewById(R.id.imageView49);
	        imageTick.setImageResource(R.drawable.account_icon_device_tick);
    	}
    }
    

    public void OnClickBack4(View view){
    	this.finish();
    }
    
    /**
     * Runs when the password field gains focus and the ID has 10 characters. Older 110929 IDs
     * below 1109298000 hide the prefix and prefill "admin". Other IDs clear the field and show the
     * first five characters of the derived password as the prefix, leaving the rest for the user
     * to type.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {  
    	  
        public void onFocusChange(View v, boolean hasFocus) {  
            if (hasFocus) {
        		EditText editCamID = (EditText) findViewById(R.id.editText1);
        		String tmpCamID = editCamID.getText().toString();
            	
        		if(tmpCamID.length() == 10){
	                TextView textPassword5 = (TextView) findViewById(R.id.textView40);
	                textPassword5.setVisibility(View.VISIBLE);
	                
	                TableRow row = (TableRow) findViewById(R.id.tableRow4);
	                if(tmpCamID.startsWith("110929") && tmpCamID.compareTo("1109298000") < 0){
	
	                	ValtaBexApplication.MyLog("mlog", "myu", "tablePassword.setVisibility(View.INVISIBLE)");
	                	
	                	
	                	textPassword5.setVisibility(View.INVISIBLE);
	                	
	            		EditText editPassword3 = (EditText) findViewById(R.id.editText);
	                	editPassword3.setText("admin");
	                }    
	                else{
	                	
	                	EditText editPassword3 = (EditText) findViewById(R.id.editText);
	                	editPassword3.setText("");
	                	
				    	String PasswordCorrectTmp = "";
				    	
						final String yourString = ValtaBexApplication.camID2GroupName(tmpCamID);
						
						ValtaBexApplication.MyLog("mlog", "myu", "camID2GroupName:" + yourString);
			    			
			    		byte[] bytesOfMessage;
						try {
							bytesOfMessage = yourString.getBytes("UTF-8");
							MessageDigest md = MessageDigest.getInstance("MD5");
							byte[] thedigest = md.digest(bytesOfMessage);	
							
							if(bytesOfMessage.length == 16 && thedigest.length > 0) {
								PasswordCorrectTmp = "";
								
								
								PasswordCorrectTmp = PasswordCorrectTmp + (57 - bytesOfMessage[15]);
								PasswordCorrectTmp = PasswordCorrectTmp + (57 - bytesOfMessage[13]);
								PasswordCorrectTmp = PasswordCorrectTmp + (57 - bytesOfMessage[14]);
								PasswordCorrectTmp = PasswordCorrectTmp + (57 - bytesOfMessage[12]);
	
								PasswordCorrectTmp = PasswordCorrectTmp + String.format("%02X", thedigest[0]);
								PasswordCorrectTmp = PasswordCorrectTmp + String.format("%02X", thedigest[thedigest.length - 1]);
								
								ValtaBexApplication.MyLog("mlog", "myu", "converted PasswordCorrectTmp");
								
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						}			
								    	
						if(PasswordCorrectTmp.length() == 8){
							TextView textPassword5_ = (TextView) findViewById(R.id.textView40);
							textPassword5_.setText(PasswordCorrectTmp.substring(0, 5));
							
						}	
	                }
        		}
			}
        }
        
    };

    
	public AccountCameraAddActivity(){
	}	

}
