/*
 * Runs the screen where a logged-in user picks one of their virtual gateways before adding an NB
 * sensor, and where a camera can be added by ID. On start, GetVirtualGatewayList runs a worker
 * thread that fetches the account's devices and probes each one's abilities. It posts the filtered
 * IDs to the handler, which fills the list or shows the empty-state views. Adding a camera turns
 * the typed or scanned ID into a 10-digit camID, then calls AddCamera and RegisterAlarm on a
 * worker thread and posts the outcome to the same handler. Every request takes a new value of the
 * shared requestSeq, and the handler drops any reply whose arg2 no longer matches it. That is how
 * a back-key cancel or a newer request silences an older reply.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ralnoria.cam_ctrl.DeviceAbilityResult;
import com.ralnoria.usersysclient.AlarmRegisterContext;
import com.ralnoria.usersysclient.DeviceDiscriptor;
import com.ralnoria.usersysclient.ERROR_CODE;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class AccountNBAddActivity extends Activity {
	/**
	 * Login credentials read from the launching intent's extras; both are forwarded unchanged to
	 * AccountAddNBSensor.
	 */
	String account = "";
	String password = "";
	/**
	 * Set to the prefix text plus the typed password just before an add request starts; nothing in
	 * this class reads it afterwards.
	 */
	public String cameraPasswordAll = "";
	/**
	 * Static, so every instance of this activity shares one counter. Each worker stamps its reply
	 * with the incremented value, and the back key bumps it to invalidate the pending reply.
	 */
	static int requestSeq = 0;
	AccountVirtualGWListItemAdapter adapter = null;
    /**
     * Gateway ID the user tapped in the list; empty means none chosen. It is cleared on every
     * reload, and OnClickNextAddSensor does nothing while it is empty.
     */
    String selectedVirtualGW = "";
    private ProgressDialog progressDialog = null;
    /**
     * Static flag that is true while a gateway-list or add-camera request is in flight. onResume
     * uses it to put the spinner back after the activity returns to the foreground.
     */
    private static boolean isProgress = false;
	/**
	 * Values put into Message.what and startActivityForResult request codes; the handler and
	 * onActivityResult switch on them.
	 */
	final int MY_MESSAGE_ADD_CAMERA_RESULT = 3001;
	final int MY_MESSAGE_GET_VIRTUAL_GW_LIST = 873495345;
	final int MY_REQUEST_CODE_ADD_NB_SENSOR = 879834533;
	final int MY_REQUEST_CODE_ADD_VIRTUAL_GW = 7364853;
	ListView  listVirtualGW = null;
	TextView  textNoDevice = null;
	Button    buttonNoDevice = null;
	FrameLayout layoutGWList = null;
	/**
	 * Backing list that is shared with the adapter, so its contents must only change on the UI
	 * thread and be followed by notifyDataSetChanged.
	 */
	ArrayList<String> listVirtualGwShow = new ArrayList<String>();
	
    /**
     * Shows or hides a modal spinner. Showing always dismisses any earlier dialog first, so
     * repeated calls never stack spinners.
     */
    private void setUIToWait(boolean iswait)
    {
    	ValtaBexApplication.MyLog("e","myu","setUIToWait: " + iswait + " " + progressDialog);
    	if(iswait)
    	{
    		if(progressDialog != null)
    		{
    			progressDialog.dismiss();
    		}
    		
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			ProgressBar bar = new ProgressBar(this);
			tmpLayout.addView(bar);
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);

			// Back key with repeat count 0 acts as cancel. Bumping requestSeq makes the handler
			// ignore the reply still in flight, and the worker thread itself keeps running to
			// completion.
			progressDialog.setOnKeyListener(new Dialog.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0)
					{
						ValtaBexApplication.MyLog("e","myu","Cancel Request " + requestSeq);
						requestSeq = requestSeq + 1;
						progressDialog.dismiss();
						return true;
					}
					return false;
				}
			});
		}
		else
		{
			// Hiding only dismisses; the dialog object is kept and reused as the "dismiss first"
			// target on the next show.
			if(progressDialog != null)
			{
				progressDialog.dismiss();
			}
		}
	}

    
    /**
     * Drops the spinner when leaving the foreground; isProgress is left unchanged so onResume can
     * restore it.
     */
    @Override
	protected void onPause() {
		super.onPause();
		setUIToWait(false);
	}


    /**
     * If a request was still running when the activity paused, a fresh spinner is shown again.
     */
    @Override
    public void onResume()
    {
        super.onResume(); 
        if(isProgress)
        {
        	setUIToWait(true);
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    ValtaBexApplication.MyLog("e","myu","handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
	    
	    // A stored send-log value of 1 is reset to 0, and the activity finishes immediately
	    // without building any UI or starting a request.
	    if(SystemParameterUtil.getSendLog(getApplicationContext()) == 1)
	    {
	    	ValtaBexApplication.MyLog("e","myu","handleUncaughtException xxx set to 0");
	    	SystemParameterUtil.setSendLog(getApplicationContext(), 0);
	    	finish();
	    }
	    else
	    {
	    	// The title feature must be requested before setContentView, otherwise Android throws.
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	
		    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
							          WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    
		    setContentView(R.layout.account_nb_add);
		    
		    // Assumes the intent carries extras; a launch without them fails on b.getString.
		    Bundle b = getIntent().getExtras();
			account = b.getString("account");
			password = b.getString("password");
			listVirtualGW = (ListView) findViewById(R.id.listVirtualGW);
			layoutGWList = (FrameLayout) findViewById(R.id.layoutGWList);
			textNoDevice = (TextView) findViewById(R.id.textView89);
			buttonNoDevice = (Button) findViewById(R.id.button55);
			// The adapter wraps listVirtualGwShow directly, so later clear/addAll on that list is
			// what the ListView displays.
			adapter = new AccountVirtualGWListItemAdapter(AccountNBAddActivity.this, R.layout.account_virtualgw_item, listVirtualGwShow);
		    listVirtualGW.setAdapter(adapter);
		    
		    // Everything starts hidden; only the handler decides between the list and the "no
		    // device" views once the request completes.
		    listVirtualGW.setVisibility(View.GONE);
		    layoutGWList.setVisibility(View.GONE);
		    textNoDevice.setVisibility(View.GONE);
		    buttonNoDevice.setVisibility(View.GONE);
		    
		    // GetVirtualGatewayList repeats the view lookups above, so this initial setup is
		    // redone there anyway.
		    GetVirtualGatewayList();
	    }
	}
	
	/**
	 * Loads the gateway list asynchronously. Views are looked up again because OnClickBack2 and a
	 * successful add call setContentView first, which replaces the old view objects. Writing to
	 * stale references would update views that are no longer on screen.
	 */
	public void GetVirtualGatewayList()
	{
		listVirtualGW = (ListView) findViewById(R.id.listVirtualGW);
		layoutGWList = (FrameLayout) findViewById(R.id.layoutGWList);
		adapter = new AccountVirtualGWListItemAdapter(AccountNBAddActivity.this, R.layout.account_virtualgw_item, listVirtualGwShow);
	    listVirtualGW.setAdapter(adapter);
	    textNoDevice = (TextView) findViewById(R.id.textView89);
		buttonNoDevice = (Button) findViewById(R.id.button55);
		
		listVirtualGW.setVisibility(View.GONE);
	    layoutGWList.setVisibility(View.GONE);
	    textNoDevice.setVisibility(View.GONE);
	    buttonNoDevice.setVisibility(View.GONE);
	    
	    // Any earlier selection is dropped, since the reloaded list may not contain it.
	    selectedVirtualGW = "";
	    isProgress = true;
	    setUIToWait(true);
	    
	    // Network calls run off the UI thread; only the resulting Message touches views, via the
	    // handler.
	    Thread workThread = new Thread( new Runnable(){
			public void run() {
				Message msg = new Message();
				// This runs on the worker thread, and the value it takes becomes this request's
				// identity for the handler's stale-reply check.
				msg.arg2 = (++requestSeq);
				// Makes sure the shared clients are set up for this account before any request; it
				// runs before the null check on mUserSysClient below.
				ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
				
				int retValueList = 0;

				ArrayList<String> listAddedVirtualGW = new ArrayList<String>();
				if(ValtaBexApplication.mUserSysClient != null)
				{
					// A non-zero result skips the loop, so the handler receives an empty list
					// together with that error code in arg1.
					retValueList = ValtaBexApplication.mUserSysClient.RequestGetDevList(-1);
					if(retValueList == 0)
					{
						List<DeviceDiscriptor>  tmpList = ValtaBexApplication.mUserSysClient.GetDevList();
						for(int i=0;i<tmpList.size();i++)
						{
							DeviceDiscriptor tmpDev = (DeviceDiscriptor)tmpList.get(i);	
							// Only devices with op_type 0 are probed. A device is kept only if
							// RequestDeviceAbility reports device_type 4, which costs one extra
							// request per candidate device.
							if(tmpDev.getOp_type() == 0)
							{
								DeviceAbilityResult retTmpAbility;
								retTmpAbility = ValtaBexApplication.mCamCtrlClient.RequestDeviceAbility(tmpDev.getDeviceId(),""+ValtaBexApplication.GetVersionCode());
								if(retTmpAbility.getDevice_type() == 4)
								{
									listAddedVirtualGW.add(tmpDev.getDeviceId());
								}
							}
						}
					}
				}
				
				// what selects the handler branch, arg1 carries the list-request result, and obj
				// carries the collected IDs.
				msg.what = MY_MESSAGE_GET_VIRTUAL_GW_LIST;
				msg.arg1 = retValueList;
				msg.obj = listAddedVirtualGW;
				handler.sendMessage(msg);
			}
		});
	    workThread.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and may touch views.
	 */
	final private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			ValtaBexApplication.MyLog("mlog","myu","handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);

			ValtaBexApplication.MyLog("e","myu","account gw setting handleMessage isFinishing" + isFinishing());
			// Replies are ignored once the activity is finishing, or if requestSeq has moved on
			// because of a cancel or a newer request. For example, a reply stamped 5 is dropped
			// after the back key has raised requestSeq to 6.
			if(!isFinishing() && (msg.arg2 == requestSeq))
			{
				switch(msg.what)
				{
					case MY_MESSAGE_ADD_CAMERA_RESULT:
					    isProgress = false;
						setUIToWait(false);
					    // Result codes 0 and -117 are both treated as success: the gateway screen
					    // is rebuilt and reloaded, and result code 55555 is set for the caller.
					    // Any other code shows a message dialog.
					    if(msg.arg1 == 0 || msg.arg1 == -117)
					    {
					    	// Returns from the camera-add layout to the gateway layout before
					    	// reloading, because GetVirtualGatewayList expects that layout's
					    	// views.
					    	setContentView(R.layout.account_nb_add);
							GetVirtualGatewayList();
					    	setResult(55555);
					    }
					    else
					    {
					    	ValtaBexApplication.MyLog("mlog","myu","AddCameraResult " + msg.arg1); 
						    final int myArg1 = msg.arg1;
						    ValtaBexApplication.MyLog("mlog","myu","AddCameraResult myArg1 " + myArg1); 
						    final Dialog dialogView = new Dialog(AccountNBAddActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						    dialogView.setContentView(R.layout.account_dialog);
						    dialogView.setCancelable(false);
						    
						    TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
						    Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
						    buttonCancel.setOnClickListener(new View.OnClickListener() 
						    {
									@Override
							    	public void onClick(View v) {
							    		ValtaBexApplication.MyLog("mlog","myu","msg.arg1 == -117 click " + myArg1); 
							    		dialogView.dismiss();
							    	}
						    });
						    // Add-camera errors are translated with the usersysclient ERROR_CODE
						    // table, while gateway-list errors below use the cam_ctrl table.
						    textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
						    dialogView.show();
					    }
					    break;
					// When the list request returns code 0, the list is replaced in full. A
					// non-empty result shows the list; an empty one shows the "no device" text and
					// button.
					case MY_MESSAGE_GET_VIRTUAL_GW_LIST:
					    isProgress = false;
						setUIToWait(false);
						if(msg.arg1 == 0)
						{
							ArrayList<String> tmpVirtualGWList = (ArrayList<String>)msg.obj;
							if(tmpVirtualGWList != null)
							{
								ValtaBexApplication.MyLog("mlog","myu","MY_MESSAGE_GET_VIRTUAL_GW_LIST " + tmpVirtualGWList.size());
								// The list is cleared before adding, so repeated reloads never
								// duplicate entries.
								listVirtualGwShow.clear();
								if(tmpVirtualGWList.size() > 0)
								{
									ValtaBexApplication.MyLog("mlog","myu","MY_MESSAGE_GET_VIRTUAL_GW_LIST > 0");
									textNoDevice.setVisibility(View.GONE);
								    buttonNoDevice.setVisibility(View.GONE);
									listVirtualGW.setVisibility(View.VISIBLE);
								    layoutGWList.setVisibility(View.VISIBLE);
								    listVirtualGwShow.addAll(tmpVirtualGWList);
								    adapter.notifyDataSetChanged();
								}
								else
								{
									ValtaBexApplication.MyLog("mlog","myu","MY_MESSAGE_GET_VIRTUAL_GW_LIST <= 0");
									listVirtualGW.setVisibility(View.GONE);
								    layoutGWList.setVisibility(View.GONE);
								    textNoDevice.setVisibility(View.VISIBLE);
								    buttonNoDevice.setVisibility(View.VISIBLE);
								}
							}
						}
						else
					    {
							// A failed list request leaves all four views hidden, as
							// GetVirtualGatewayList set them, and shows the error code's message
							// in a non-cancelable dialog.
							final Dialog dialogView = new Dialog(AccountNBAddActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							 dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
							 dialogView.setContentView(R.layout.account_dialog);
							 dialogView.setCancelable(false);
							 
							 TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
							 Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
							 buttonCancel.setOnClickListener(new View.OnClickListener() 
							 {
									@Override
							    	public void onClick(View v) {
							    		dialogView.dismiss();
							    	}
							 });
							 textView.setText(""+com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(msg.arg1));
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
	 * Click handlers named in the layouts; Android calls them by name, so renaming one requires
	 * the same change in its XML.
	 */
	public void OnClickBack(View view)
	{
		finish();
	}
	
	/**
	 * Switches to the camera-add form in place, with no new activity. The password field's focus
	 * listener fills the prefix or a default password from the typed ID.
	 */
	public void OnClickNextNew(View view)
	{
		setContentView(R.layout.account_camera_add);
		EditText editPassword3 = (EditText)findViewById(R.id.editText);
	    editPassword3.setOnFocusChangeListener(focusListener);
	}
	
	/**
	 * Returns to the gateway layout and reloads the list, because that layout's views are new
	 * objects.
	 */
	public void OnClickBack2(View view)
	{
		setContentView(R.layout.account_nb_add);
		GetVirtualGatewayList();
	}
	
	/**
	 * Validates the typed camera ID and password, and on success adds the camera on a worker
	 * thread. A null view, as passed by OnClickAddCameraHard, makes the add request forced.
	 */
	public void OnClickAdd(View view)
	{
	    EditText editCameraID = (EditText)findViewById(R.id.editText1);
	    EditText text = (EditText)findViewById(R.id.autoCompleteTextView1);
	    TextView textPassword5 = (TextView)findViewById(R.id.textView40);
	    EditText editPassword3 = (EditText)findViewById(R.id.editText);

		// The camera name is simply the trimmed ID.
		String cameraID = editCameraID.getText().toString().trim();
		String cameraName = cameraID;
		String password = editPassword3.getText().toString().trim();
		String passwordPrefix = textPassword5.getText().toString().trim();
		String camID = "";
		 
		// A 16-character ID keeps characters 4–9 and 12–15. For example, "ABCD123456EF7890"
		// becomes "123456" + "7890" = "1234567890". Longer IDs also get a camID here but are
		// rejected below, because only lengths 16, 10 and 11 pass.
		if(cameraID.length() >= 16)
		{
			camID = new String(cameraID.substring(4, 10))+new String(cameraID.substring(12, 16));
		}
		else if(cameraID.length() == 11)
		{
			// An 11-character ID is mapped by its first seven characters to a six-character
			// prefix, then its last four characters are appended. For example, "21909291234"
			// becomes "1109291234". Any other 11-character ID leaves camID empty, and that later
			// fails the digits check.
			if(cameraID.startsWith("2190929") || cameraID.startsWith("2280929"))
			{
				camID = "110929"+cameraID.substring(7,11);
			}
			else if(cameraID.startsWith("2191225") || cameraID.startsWith("2281225"))
			{
				camID = "121225"+cameraID.substring(7,11);
			}
			else if(cameraID.startsWith("2190128") || cameraID.startsWith("2280128"))
			{
				camID = "140128"+cameraID.substring(7,11);
			}
		}
		else if(cameraID.length() == 10)
		{
			// A 10-character ID is used as typed; it must still be all digits to pass the check
			// below.
			camID = cameraID;
		}
		
		ValtaBexApplication.MyLog("e","myu","camID "+camID);
		
		int isCameraPasswordCorrect = 1;
		
		if(isCameraPasswordCorrect == 0)
		{
			final Dialog dialogView = new Dialog(AccountNBAddActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);
			
			TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
			Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
			textView.setText(getString(R.string.camera_password_incorrect));
			dialogView.show();
		} // if(isCameraPasswordCorrect == 0)
		else if(cameraID.length() == 0)
		{
			final Dialog dialogView = new Dialog(AccountNBAddActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);
			
			TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
			Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
			textView.setText(getString(R.string.account_camera_id_empty));
			dialogView.show();
		} // if(cameraID.length() == 0)
		else if((cameraID.length() == 16) || (cameraID.length() == 10) || (cameraID.length() == 11))
		{
			// Every accepted form must produce exactly 10 digits. Anything else, including an
			// empty camID from an unknown 11-character prefix, shows the "ID must be integer"
			// message.
			if((camID.length() == 10) && (TextUtils.isDigitsOnly(camID) == true))
			{
				if (cameraName.length() == 0)
				{
					final Dialog dialogView = new Dialog(AccountNBAddActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					
					TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
					Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					textView.setText(getString(R.string.account_camera_name_empty));
					dialogView.show();
				}
				else if (password.length() == 0)
				{
					final Dialog dialogView = new Dialog(AccountNBAddActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					
					TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
					Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					textView.setText(getString(R.string.account_password_empty));
					dialogView.show();
				}
				else
				{
					// The shown prefix text is stored in front of the typed password for every
					// camera, even for IDs that AddCamera later sends without it.
					cameraPasswordAll = passwordPrefix + password;
					final String camID_n=camID;
					isProgress = true;
					setUIToWait(true);
					new Thread(new Runnable(){
						public void run() {
							Message msg = new Message();
							// This runs on the worker thread, and the value becomes this add
							// request's identity for the stale-reply check.
							msg.arg2 = (++requestSeq);
							
							int force = 0;
							if (view == null)
							{
								force = 1;
							}
							int retValue;
							// IDs that start with "110929" and sort below "1109298000" send the
							// password without the prefix. This matches the focus listener, which
							// hides the prefix and fills "admin" for those IDs.
							if(camID_n.startsWith("110929") && (camID_n.compareTo("1109298000") < 0))
							{
								retValue = AddCamera(camID_n, cameraName, password, force);
							}
							else
							{
								retValue = AddCamera(camID_n, cameraName, passwordPrefix + password, force);
							}
							// Alarm registration is attempted only after a successful add, and its
							// own result is not reported; arg1 carries only the add result.
							if(retValue == 0)
							{
								RegisterAlarm(camID_n);
							}
							try
							{
								// Delays the reply by 1.5 s, so the spinner stays up at least that
								// long after the requests finish.
								Thread.sleep(1500);
							}
							catch (Exception e)
							{
								
							}
							msg.what = MY_MESSAGE_ADD_CAMERA_RESULT;
							msg.arg1 = retValue;
							handler.sendMessage(msg);
						}
					}).start();
				}
			} // if((camID.length() == 10) && (TextUtils.isDigitsOnly(camID) == true))
			else
			{
				final Dialog dialogView = new Dialog(AccountNBAddActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogView.setContentView(R.layout.account_dialog);
				dialogView.setCancelable(false);
				
				TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
				Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
				buttonCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogView.dismiss();
					}
				});
				textView.setText(getString(R.string.account_camera_id_integer));
				dialogView.show();
			}
		} // if((cameraID.length() == 16) || (cameraID.length() == 10) || (cameraID.length() == 11))
		else
		{
			final Dialog dialogView = new Dialog(AccountNBAddActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);
			
			TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
			Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
			textView.setText(getString(R.string.account_camera_id_integer));
			dialogView.show();
		}
	}
	
	/**
	 * Registers the device for alarms with register type 1. The target is this phone's local
	 * device ID, and the user ID comes from AccountCameraListActivity's static account field
	 * rather than this activity's own account.
	 */
	private int RegisterAlarm(String cameraID)
	{
		ValtaBexApplication.MyLog("e","myu","RegisterAlarm "+cameraID);
		AlarmRegisterContext ctx=new AlarmRegisterContext();
		ctx.setRegisterType(1);
		ctx.setDeviceID(cameraID);
		ctx.setTarget(ValtaBexApplication.getLocaldeviceId(getApplicationContext()));
		ctx.setUserID(AccountCameraListActivity.account);
		return ValtaBexApplication.mUserSysClient.RequestAlarmRegister(ctx);
	}
	
	/**
	 * Adds a camera through the user-system client and returns its result code unchanged. If the
	 * password matches the derived expected password when compared in upper case, the upper-case
	 * form is the one sent. On success, the device's country is set from the stored country
	 * setting.
	 */
	int AddCamera(String cameraID,String cameraName,String password,int force)
	{
		// expected default password derived from the camera's group name
		String PasswordCorrectTmp="";
		String yourString = ValtaBexApplication.camID2GroupName(cameraID);
		ValtaBexApplication.MyLog("mlog","myu","camID2GroupName:"+yourString);
		byte[] bytesOfMessage;
		try {
			bytesOfMessage = yourString.getBytes("UTF-8");
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] thedigest = md.digest(bytesOfMessage);
			// The derived value is built only when the group name encodes to exactly 16 bytes. It
			// consists of four integers, each 57 minus one of bytes 15, 13, 14 and 12 in that
			// order, followed by the first and last digest bytes as two-digit upper-case hex.
			// Otherwise it stays empty and the upper-case comparison below cannot match a
			// non-empty password.
			if(bytesOfMessage.length==16 && thedigest.length>0)
		    {
		    	PasswordCorrectTmp="";
		    	PasswordCorrectTmp += 57-bytesOfMessage[15];
		    	PasswordCorrectTmp += 57-bytesOfMessage[13];
		    	PasswordCorrectTmp += 57-bytesOfMessage[14];
		    	PasswordCorrectTmp += 57-bytesOfMessage[12];
		    	PasswordCorrectTmp += String.format("%02X", thedigest[0]);
		    	PasswordCorrectTmp += String.format("%02X", thedigest[thedigest.length-1]);
		    	ValtaBexApplication.MyLog("mlog","myu","converted PasswordCorrectTmp: "+PasswordCorrectTmp);
		    }
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// The match ignores case; when it succeeds the upper-case form is sent, and any other
		// password is sent as typed.
		if(password.toUpperCase().equals(PasswordCorrectTmp))
		{
			password=password.toUpperCase();
		}
		
		// Makes sure the client exists, using the application's current account, before it is
		// dereferenced on the next line.
		ValtaBexApplication.CheckmUserSysClient(ValtaBexApplication.currentAccount,ValtaBexApplication.currentPassword,getApplicationContext());
		int retValue = ValtaBexApplication.mUserSysClient.RequestAddDevice(cameraID, cameraName, password, force);
		 // The country and time zone are pushed only after a successful add, and the result of
		 // that push is ignored.
		 if(retValue == 0)
		 {
			 String tmpSelectedCountryCode = SystemParameterUtil.getCountry(getApplicationContext());
			 ValtaBexApplication.mCamCtrlClient.RequestSetDeviceCountAndTimeZone(cameraID, tmpSelectedCountryCode, null,1);
		 }
		return retValue;
	}
	
	 /**
	  * Runs when the password field gains focus and uses the ID field's text at that moment. Only
	  * a raw, untrimmed length of exactly 10 triggers any change.
	  */
	 private View.OnFocusChangeListener  focusListener = new View.OnFocusChangeListener()
	 {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus)
			{
				EditText editCamID = (EditText)findViewById(R.id.editText1);
				String tmpCamID = editCamID.getText().toString();
				if((tmpCamID != null) && (tmpCamID.length() == 10))
				{
					TextView textPassword5 = (TextView)findViewById(R.id.textView40);
					textPassword5.setVisibility(View.VISIBLE);
					TableRow row = (TableRow)findViewById(R.id.tableRow4);
					// For IDs that start with "110929" and sort below "1109298000", the prefix is
					// hidden and the password field is pre-filled with "admin".
					if(tmpCamID.startsWith("110929") && (tmpCamID.compareTo("1109298000") < 0))
					{
						ValtaBexApplication.MyLog("mlog","myu","tablePassword.setVisibility(View.INVISIBLE)");  
						textPassword5.setVisibility(View.INVISIBLE);
						EditText editPassword3 = (EditText)findViewById(R.id.editText);
						editPassword3.setText("admin");
					}
					else
					{
						EditText editPassword3 = (EditText)findViewById(R.id.editText);
						// For other IDs the password field is cleared, and the prefix is
						// recomputed with the same derivation as AddCamera.
						editPassword3.setText("");
						
						String PasswordCorrectTmp="";
						String yourString = ValtaBexApplication.camID2GroupName(tmpCamID);
						ValtaBexApplication.MyLog("mlog","myu","camID2GroupName:"+yourString);
						byte[] bytesOfMessage;
						try {
							bytesOfMessage = yourString.getBytes("UTF-8");
							MessageDigest md = MessageDigest.getInstance("MD5");
							byte[] thedigest = md.digest(bytesOfMessage);
							if(bytesOfMessage.length==16 && thedigest.length>0)
						    {
						    	PasswordCorrectTmp="";
						    	PasswordCorrectTmp += 57-bytesOfMessage[15];
						    	PasswordCorrectTmp += 57-bytesOfMessage[13];
						    	PasswordCorrectTmp += 57-bytesOfMessage[14];
						    	PasswordCorrectTmp += 57-bytesOfMessage[12];
						    	PasswordCorrectTmp += String.format("%02X", thedigest[0]);
						    	PasswordCorrectTmp += String.format("%02X", thedigest[thedigest.length-1]);
						    	ValtaBexApplication.MyLog("mlog","myu","converted PasswordCorrectTmp: "+PasswordCorrectTmp);
						    }
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						}
						// The length is 8 only when each of the four integers is a single digit,
						// giving 4 digits plus 4 hex characters. Its first five characters become
						// the displayed prefix; otherwise the previous prefix text stays.
						if(PasswordCorrectTmp.length()==8)
						{
							TextView textPassword5_ = (TextView)findViewById(R.id.textView40);
						    textPassword5_.setText(PasswordCorrectTmp.substring(0, 5));
						}
					}
				}
			}
		}
		 
	 };

	public void OnClickPassword3(View view)
	{

	}
	
	/**
	 * Opens the sensor-add screen for the chosen gateway, passing the same ID both as
	 * selectedVirtualGW and as cameraID. Without a selection the tap is ignored.
	 */
	public void OnClickNextAddSensor(View view)
	{
		ValtaBexApplication.MyLog("mlog","myu","OnClickNextAddSensor selectedVirtualGW:" + selectedVirtualGW);
		if(selectedVirtualGW.length() > 0)
		{
			Intent intent = new Intent();
	        intent.setClass(AccountNBAddActivity.this, AccountAddNBSensor.class);
	        Bundle bundle = new Bundle();
	        bundle.putString("account", account);
	        bundle.putString("password", password);
	        bundle.putString("selectedVirtualGW", selectedVirtualGW);
	        bundle.putString("cameraID", selectedVirtualGW);
	        intent.putExtras(bundle);
	        startActivityForResult(intent, MY_REQUEST_CODE_ADD_NB_SENSOR);
		}
	}
	
	/**
	 * Starts a ZXing QR scan limited to QR codes; the result comes back through onActivityResult.
	 */
	public void OnClickQR(View view)
	{
		IntentIntegrator integrator = new IntentIntegrator(AccountNBAddActivity.this);
        integrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ValtaBexApplication.MyLog("e","myu","AccountNBAddActivity onActivityResult " + requestCode + " " + resultCode);
		// A sensor-add result of 81234 is passed on to this activity's caller, and this screen
		// closes; any other result keeps it open.
		if(MY_REQUEST_CODE_ADD_NB_SENSOR==requestCode)
        {
            if(resultCode==81234)
            {
            	setResult(81234);
            	finish();
            }
        }
		else
		{
			// Every other request code is handed to ZXing's parser, which returns null for results
			// that are not its own.
			IntentResult tmpResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			if(tmpResult != null)
			{
				String tmpQR = tmpResult.getContents();
				ValtaBexApplication.MyLog("e","myu","tmpQR " + tmpQR);
				if(tmpQR != null)
				{
					// Only the text before the first space is kept. For example, "1234567890
					// extra" fills the ID field with "1234567890".
					int indexSpace = tmpQR.indexOf(" ");
					if(indexSpace >= 0)
					{
						tmpQR = tmpQR.substring(0, indexSpace);
					}
					
					EditText editCameraID = (EditText)findViewById(R.id.editText1);
					editCameraID.setText(tmpQR);
				}
			}
		}
	}
	
	/**
	 * Passing null instead of the clicked view makes the add request forced.
	 */
	public void OnClickAddCameraHard(View view)
	{
		OnClickAdd(null);
	}

    /**
     * Shows gateway IDs as rows and marks the row equal to selectedVirtualGW. Tapping a row
     * changes the outer activity's selection and refreshes through the outer adapter field.
     */
    class AccountVirtualGWListItemAdapter extends ArrayAdapter<String>
	{
    	List<String> virtualGWList = null;
    	AccountVirtualGWListItemAdapter myThis = this;
    	public AccountVirtualGWListItemAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
			virtualGWList = objects;
		}
		/**
		 * Rebinds every field on each call, including resetting the selection mark to GONE,
		 * because recycled rows may still show an earlier row's state.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			if (convertView == null) 
		      convertView = inflater.inflate(R.layout.account_lan_camera_new, null);
			final String tmpInfo = (String)virtualGWList.get(position);
			
			TextView textID = (TextView)convertView.findViewById(R.id.textView2);
			
			ImageView imageSelected = (ImageView)convertView.findViewById(R.id.imageView47);
			imageSelected.setVisibility(View.GONE);
			textID.setText(""+tmpInfo);
			// An exact string match with the current selection decides whether the check image is
			// shown, so at most one row per distinct ID is marked.
			if(selectedVirtualGW != null)
			{
				if((tmpInfo.compareTo(selectedVirtualGW) == 0))
				{
					imageSelected.setVisibility(View.VISIBLE);
				}
			}
			
			// A new listener is attached on every bind, so a recycled row always selects the ID it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() 
	 	    {
			  @Override
			  public void onClick(View v) 
			  {
				  selectedVirtualGW = tmpInfo;
				  adapter.notifyDataSetChanged();
			  }
		 	});	
			return convertView;
		}
	}
}
