/*
 * Runs the account registration screen. On first use it picks and configures a name server, then
 * fetches a picture validation code. If the user enters an e-mail address it shows a password form
 * and submits an e-mail registration; if a phone number, it requests an SMS code and hands over to
 * AccountRegisterSMSActivity. Network calls run on worker threads and report back either through
 * the Handler or through runOnUiThread. A Handler message's what names the step, arg1 carries the
 * result code (0 meaning success) and arg2 carries the request sequence. The static requestSeq and
 * isProgress are shared by the UI thread, the workers, the wait dialog and the listener classes
 * beside this activity, which reach into its package-visible fields.
 */
package my.fun.cam.thinkure;

import static my.fun.cam.thinkure.ValtaBexApplication.MyLog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralnoria.provice_center.UserClientServerCollection;
import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.UserRegisterInfo;
import com.ralnoria.usersysclient.UserSysClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class AccountRegisterActivity extends Activity{
	HashMap<String, String> countries;
	
	/**
	 * Values for Message.what; handleMessage switches on them to tell which worker has finished.
	 */
	final int MY_MESSAGE_REGISTER_EMAIL_RESULT = 3000;
	final int MY_MESSAGE_REQUEST_CODE_RESULT = 3001;
	final int MY_MESSAGE_REQUEST_SMS_CODE_RESULT = 3002;
	final int MY_MESSAGE_REGISTER_PHONE_RESULT = 3003;
	
	/**
	 * Posted from onCreate when no server index is stored yet; arg1 then carries the chosen server
	 * index.
	 */
	final int MY_MESSAGE_SELECT_SERVER = 3453724;
	
	/**
	 * The single wait dialog; setUIToWait dismisses the old one before building a new one, so at
	 * most one is held here.
	 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * Static so the SMS-code reply in the Handler can read the account field; it is assigned in
	 * OnClickRegister and stays null until the user has tapped Register.
	 */
	static EditText editAccount = null;
	
	/**
	 * Holder that lets RequestCode hand its bitmap back to the worker thread, which passes it on
	 * to the Handler as msg.obj.
	 */
	public class MyBitmap
	{
		public Bitmap tmpBMP= null;
	}
	
	/**
	 * Request sequence: each worker increments it and stamps the new value into arg2, and
	 * handleMessage drops any reply whose stamp no longer matches. As a result, only the newest
	 * request that has not been cancelled with Back is acted on. Being static, it carries over
	 * between instances of the activity.
	 */
	static int requestSeq = 0;
	/**
	 * True while a request is in flight; onPause hides the wait dialog without clearing this, so
	 * onResume can show the dialog again.
	 */
	static boolean isProgress = false;
	
	/**
	 * Filled by OnClickRegister and read later by worker threads and RegisterEmail, so
	 * OnClickRegister must run before OnClickRegisterEmail.
	 */
	String account = "";
	String code = "";
	String selectedCountryCode = "";
	/**
	 * Parallel arrays built in onCreate in the order of ValtaBexApplication.supportedCoutry. Index
	 * i holds a country code and its display name, and the country list activity and
	 * CountryItemListener both hand back such an index.
	 */
	String[] listCountryCode = null;
	String[] listCountry = null;
	
	/**
	 * Server name lists that mark the recommended entry: index 0 in serverName0, index 1 in
	 * serverName1.
	 */
	final  String[] serverName0 = {
			ValtaBexApplication.mContext.getString(R.string.my_china_server).toString() + ValtaBexApplication.mContext.getString(R.string.my_recommend).toString(), 
			ValtaBexApplication.mContext.getString(R.string.my_europe_server).toString(),
	};
	final  String[] serverName1 = {
			ValtaBexApplication.mContext.getString(R.string.my_china_server).toString(), 
			ValtaBexApplication.mContext.getString(R.string.my_europe_server).toString() + ValtaBexApplication.mContext.getString(R.string.my_recommend).toString() 
	};
	/**
	 * Index of the chosen name server, -1 until the Handler or ServerNameListener sets it; values
	 * 0 to 4 map to a name server address, and any other value stores nothing.
	 */
	int mywhichserver = -1;
	
	/**
	 * Created without a Looper, so it binds to the thread that builds the activity, the main
	 * thread, and every case below runs on the UI thread.
	 */
	private final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			MyLog("mlog", "myu", "handleMessage " + msg.what
					+ " " +  msg.arg2 + " " + requestSeq);
			MyLog("e", "myu", "accountregister handleMessage isFinishing" + 
					AccountRegisterActivity.this.isFinishing());
			if (AccountRegisterActivity.this.isFinishing())
			{
				// the activity is finishing
				return;
			}
			if (msg.arg2 != requestSeq)
			{
				// the message comes from an expired request
				return;
			}

			switch (msg.what) {
			case MY_MESSAGE_SELECT_SERVER:{
				// Reports result code 77777 to whichever activity started this one for a result.
				AccountRegisterActivity.this.setResult(77777);
				isProgress = false;
				setUIToWait(false);
			
				// arg1 is 0 when the locale string contains zh_CN and 1 otherwise, so from
				// onCreate only the first two branches below are reached.
				mywhichserver = msg.arg1;
				String[] serverName = serverName0;
				if (msg.arg1 == 1)
					serverName = serverName1;
				// Each branch stores both the index and the name server address in
				// SystemParameterUtil; the worker below reads the address back from there.
				if (mywhichserver == 0) {
			        ValtaBexApplication.serverAddress = "nameserver-a.example";
			        SystemParameterUtil.setServerIndex(AccountRegisterActivity.this.getApplicationContext(), mywhichserver);
					SystemParameterUtil.SetNameServerAddress(AccountRegisterActivity.this.getApplicationContext(), ValtaBexApplication.serverAddress);
				}
				else if (mywhichserver == 1){
			        ValtaBexApplication.serverAddress = "nameserver-b.example";
			        SystemParameterUtil.setServerIndex(AccountRegisterActivity.this.getApplicationContext(), mywhichserver);
					SystemParameterUtil.SetNameServerAddress(AccountRegisterActivity.this.getApplicationContext(), ValtaBexApplication.serverAddress);
				}  
				else if (mywhichserver == 2){
			        ValtaBexApplication.serverAddress = "nameserver-c.example";
			        SystemParameterUtil.setServerIndex(AccountRegisterActivity.this.getApplicationContext(), mywhichserver);
					SystemParameterUtil.SetNameServerAddress(AccountRegisterActivity.this.getApplicationContext(), ValtaBexApplication.serverAddress);
				}
				else if (mywhichserver == 3){
			        ValtaBexApplication.serverAddress = "nameserver-d.example";
			        SystemParameterUtil.setServerIndex(AccountRegisterActivity.this.getApplicationContext(), mywhichserver);
					SystemParameterUtil.SetNameServerAddress(AccountRegisterActivity.this.getApplicationContext(), ValtaBexApplication.serverAddress);
				}
				else if (mywhichserver == 4){
			        ValtaBexApplication.serverAddress = "nameserver-e.example";
			        SystemParameterUtil.setServerIndex(AccountRegisterActivity.this.getApplicationContext(), mywhichserver);
					SystemParameterUtil.SetNameServerAddress(AccountRegisterActivity.this.getApplicationContext(), ValtaBexApplication.serverAddress);
				}
				
				
				// Shows the wait dialog again for the server-list fetch.
				isProgress = true;
				setUIToWait(true);
				// Snapshot of the sequence at the moment the fetch starts; this worker never posts
				// through handleMessage, so it must compare this copy itself.
				final int serverSeq = requestSeq;
				Thread workThread = new Thread(new Runnable() {					
					@Override
					public void run() {
						UserClientServerCollection set = new UserClientServerCollection();
						// A return code of 0 means the collection was filled. Each server URL is
						// then persisted, so a client built later, such as the one in RequestCode,
						// reads the new account servers.
						int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(AccountRegisterActivity.this.getApplicationContext()), set);					
						if (retTmp == 0) {
							MyLog("e", "myu", "server setting update server list");
							SystemParameterUtil.setPushServerIP(AccountRegisterActivity.this.getApplicationContext(), set.getmAlarmPushServer().getmMasterServerUrl());
							SystemParameterUtil.setPushServerIP2(AccountRegisterActivity.this.getApplicationContext(), set.getmAlarmPushServer().getmBackupServerUrl());			
							SystemParameterUtil.setUpdateServerIP(AccountRegisterActivity.this.getApplicationContext(), set.getmSoftUpdateServer().getServerUrl());
							
							SystemParameterUtil.setCloudServerIP(AccountRegisterActivity.this.getApplicationContext(), set.getUserSysServer().getServerUrl());
							SystemParameterUtil.setAccountServerIP(AccountRegisterActivity.this.getApplicationContext(), set.getUserSysServer().getServerUrl());
							SystemParameterUtil.setAccountServerIP2(AccountRegisterActivity.this.getApplicationContext(), set.getmUserSysServer2().getServerUrl());
							
							// The turn server entry is read as a two-element array, and elements 0
							// and 1 are stored together.
							SystemParameterUtil.setTurnServerIP(AccountRegisterActivity.this.getApplicationContext(), set.getmTurnServer()[0], set.getmTurnServer()[1]);
							SystemParameterUtil.setP2PPlatformIP(AccountRegisterActivity.this.getApplicationContext(), set.getmP2PPlatformEntry());
							
							// The request sequence is checked here, so this stops if Back was
							// pressed in the meantime.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {	
									isProgress = false;
									setUIToWait(false);
									if (serverSeq != requestSeq || AccountRegisterActivity.this.isFinishing())
										return;
									createStart2();
								}
							});
						}
						else{
							// Any non-zero code shows its ERROR_CODE message; the user stays on
							// the screen and no validation picture is requested.
							final int retTmp1 = retTmp;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {	
									isProgress = false;
									setUIToWait(false);
									final Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);	
									dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);	
									dialogView.setContentView(R.layout.account_dialog);			
									dialogView.setCancelable(false);
								
									TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
								
									Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
									buttonCancel.setOnClickListener(new OnClickListener()
									{
										@Override
										public void onClick(View v)
										{	
											dialogView.dismiss();
										}
									});						
									textView.setText(""+ERROR_CODE.CodeMessage(retTmp1));
									dialogView.show();
								}
							});
						}
					}							
				});
				workThread.start();				
			}
				break;
			// Success shows a message whose button also closes the activity; failure shows the
			// error text and keeps the form open.
			case MY_MESSAGE_REGISTER_PHONE_RESULT:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					final Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);	
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);	
					dialogView.setContentView(R.layout.account_dialog);			
					dialogView.setCancelable(false);
				
					TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
				
					Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
						buttonCancel.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{	
							dialogView.dismiss();
							AccountRegisterActivity.this.finish();
						}
					});						
					textView.setText(getString(R.string.account_register_success));
					dialogView.show();
				} else {
					final Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);	
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);	
					dialogView.setContentView(R.layout.account_dialog);			
					dialogView.setCancelable(false);
				
					TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
				
					Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{	
							dialogView.dismiss();
						}
					});						
					textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			// Same dialog flow as the phone result, with the activation-mail-sent text on success.
			case MY_MESSAGE_REGISTER_EMAIL_RESULT:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					final Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);	
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);	
					dialogView.setContentView(R.layout.account_dialog);			
					dialogView.setCancelable(false);
				
					TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
				
					Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{	
							dialogView.dismiss();
							AccountRegisterActivity.this.finish();
						}
					});						
					textView.setText(getString(R.string.account_activate_email_sent));
					dialogView.show();
				} else {
					final Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);	
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);	
					dialogView.setContentView(R.layout.account_dialog);			
					dialogView.setCancelable(false);
				
					TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
				
					Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{	
							dialogView.dismiss();
						}
					});						
					textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			// On success the picture from RequestCode becomes the background of button3, replacing
			// the white fill set in onCreate; any failure code shows the generic get-code error
			// instead of an ERROR_CODE message.
			case MY_MESSAGE_REQUEST_CODE_RESULT:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					MyBitmap code = (MyBitmap)msg.obj;
					MyLog("e", "myu", "validation code: " + code + " " + code.tmpBMP);
					Button textCode = (Button)findViewById(R.id.button3);
					textCode.setBackgroundColor(Color.WHITE);
					Drawable d = new BitmapDrawable(code.tmpBMP);    
					textCode.setBackgroundDrawable(d);					
				} else {
					final Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);	
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);	
					dialogView.setContentView(R.layout.account_dialog);			
					dialogView.setCancelable(false);
				
					TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
				
					Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{	
							dialogView.dismiss();
						}
					});						
					textView.setText(getString(R.string.my_get_error_code));
					dialogView.show();
				}
				break;
			// On success the account, the typed validation code and the country go to
			// AccountRegisterSMSActivity with request code 0; onActivityResult closes this screen
			// if that activity answers 9999.
			case MY_MESSAGE_REQUEST_SMS_CODE_RESULT:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					Intent intent = new Intent(AccountRegisterActivity.this, AccountRegisterSMSActivity.class);
					Bundle bundle = new Bundle(); 
					bundle.putString("account", editAccount.getText().toString().trim().trim());
					bundle.putString("code", code);
					bundle.putString("selectedCountryCode", selectedCountryCode);					
					intent.putExtras(bundle);
					AccountRegisterActivity.this.startActivityForResult(intent, 0);			
				} else {
					final Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);	
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);	
					dialogView.setContentView(R.layout.account_dialog);			
					dialogView.setCancelable(false);
				
					TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
				
					Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{	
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
	};
	
	private final String[] serverName = {
			ValtaBexApplication.mContext.getString(R.string.my_china_server).toString(), 
			ValtaBexApplication.mContext.getString(R.string.my_europe_server).toString()
	};
	
	/**
	 * Shows (true) or hides (false) the modal wait dialog; it never touches isProgress, so callers
	 * set that flag themselves.
	 */
	final void setUIToWait(boolean wait)
	{
		MyLog("e", "myu", "setUIToWait: " + wait + " " + progressDialog);
		if (wait)
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
			// Replaces the dialog's default content with a bare spinner.
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			// Back is handled only on its first key event, not on auto-repeats; other keys return
			// false and get the default handling.
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean ret = false;
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& event.getRepeatCount() == 0) {
						MyLog("e", "myu", "Cancel Request " + requestSeq);
						// Invalidates the request in flight, so its reply gets dropped in
						// handleMessage, and clears isProgress so onResume does not show the
						// dialog again.
						requestSeq++;
						isProgress = false;
						progressDialog.dismiss();
						ret = true;
					}
					return ret;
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
	
    /**
     * Hides the dialog without clearing isProgress, so a request still in flight shows it again in
     * onResume.
     */
    protected void onPause() {
    	super.onPause();
    	setUIToWait(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (isProgress)
        	setUIToWait(true);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog (this.getApplicationContext()));
		// If the stored send-log flag is 1, the screen is not built: the flag is reset to 0 and
		// the activity closes at once.
		if (SystemParameterUtil.getSendLog (this.getApplicationContext()) != 1) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.account_register);
			
			TableRow rowCountry = (TableRow)findViewById(R.id.tableRow2);
			rowCountry.setVisibility(View.INVISIBLE);
			rowCountry.setVisibility(View.VISIBLE);
			
			EditText autoCompleteTextViewPhoneNumber = (EditText)findViewById(R.id.editText1);
			autoCompleteTextViewPhoneNumber.setHint(R.string.phone_or_email_new);
			
			// new Locale("", code).getDisplayCountry() gives the name in the device language, for
			// example Germany for DE on an English device.
			String[] countryCodes = ValtaBexApplication.supportedCoutry;
			
			MyLog("e", "myu", "countryCodes " + countryCodes.length);
			listCountry = new String[countryCodes.length]; 
			listCountryCode = new String[countryCodes.length];
			for (int i = 0; i < countryCodes.length; i++) { 
				listCountryCode[i] = countryCodes[i]; 
				Locale locale = new Locale("", countryCodes[i]); 
				listCountry[i] = locale.getDisplayCountry(); 
			} 

			final AutoCompleteTextView textViewCountry = (AutoCompleteTextView)findViewById(R.id.autoCompleteTextView1);		
			
			// Preselects the stored country, or the device locale's country if none is stored. The
			// first matching code fills in the dialing prefix and the flag; with no match,
			// selectedCountryCode stays empty and the field is left as it is.
			String tmpSelectedCountryCode = SystemParameterUtil.getCountry (this.getApplicationContext());
    	    if (tmpSelectedCountryCode.length() == 0)
    	    	tmpSelectedCountryCode = Locale.getDefault().getCountry();
			for (int i = 0; i < countryCodes.length; i++) {
    	    	if (listCountryCode[i].equals(tmpSelectedCountryCode)) {
        			selectedCountryCode = listCountryCode[i];
    				textViewCountry.setText("+" + ValtaBexApplication.GetCountryZipCode(selectedCountryCode));
					Drawable drawable = getResources().getDrawable(ValtaBexApplication.GetCountryDrawable(selectedCountryCode));	
					ImageView imageCountry = (ImageView)findViewById(R.id.imageView52);
					imageCountry.setImageDrawable(drawable);	
    				break;
    	    	}
			} 
			
			Button textCode = (Button)findViewById(R.id.button3);
			textCode.setBackgroundColor(Color.WHITE);		
			
			if("RalnoRia".equals("RalnoRia")) {
				// With no stored server index (-1), a worker posts MY_MESSAGE_SELECT_SERVER, so
				// the Handler picks and configures a server before createStart2 runs. Otherwise
				// the validation picture is requested at once.
				if (SystemParameterUtil.getServerIndex(this.getApplicationContext()) == -1) {
					isProgress = true;
					setUIToWait(true);
	
					Thread workThread = new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();
							// Stamps a new sequence, so the Handler accepts this message as the
							// current one.
							requestSeq++;
							msg.arg2 = requestSeq;
							msg.what = MY_MESSAGE_SELECT_SERVER;
							if(getLocalLanguage().contains("zh_CN")) {
								msg.arg1 = 0;
							} else {
								msg.arg1 = 1;
							}
							
							handler.sendMessage(msg);
						}
					});
					workThread.start();
				} else {
					createStart2();
				}				
			} else {
				createStart2();
			}			
		} else {
			MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog (this.getApplicationContext(), 0);
			finish();
		}
	}	
	
	/**
	 * Continuation once a server is configured; it ends by requesting a fresh validation picture.
	 */
	public void createStart2() {
		TableRow rowCountry = (TableRow)findViewById(R.id.tableRow2);
		rowCountry.setVisibility(View.INVISIBLE);
		rowCountry.setVisibility(View.VISIBLE);		
		
		OnClickRequestCode(null);			
	}
	
	/**
	 * Also wired as a click handler, so tapping it again fetches a new picture; a still-pending
	 * earlier reply is then dropped by the sequence check.
	 */
	public void OnClickRequestCode(View view) {				
		isProgress = true;
		setUIToWait(true);

		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				requestSeq++;
				msg.arg2 = requestSeq; 
				MyBitmap code = new MyBitmap();
				int retValue = RequestCode(code);
				MyLog("e", "myu", "code: " + code + " " + code.tmpBMP);
				msg.what = MY_MESSAGE_REQUEST_CODE_RESULT;
				msg.arg1 = retValue;
				msg.obj = code;
				handler.sendMessage(msg);
			}
		});
		workThread.start();	
	}
	
	/**
	 * Uses the platform PHONE pattern, which accepts runs of digits with an optional plus sign,
	 * parentheses, spaces, dots and dashes; null or empty input gives false.
	 */
	public final static boolean isValidPhoneNumber(CharSequence target) {
	    if (target == null || TextUtils.isEmpty(target)) {
	        return false;
	    } else {
	        return android.util.Patterns.PHONE.matcher(target).matches();
	    }
	}
	
	public final static boolean isValidEmail(CharSequence target) {
	    if (target == null || TextUtils.isEmpty(target)) {
	        return false;
	    } else {
	        return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	    }
	}
	
	/**
	 * Submit handler of the password form that OnClickRegister shows for an e-mail account,
	 * reusing the account and code stored there. Both password fields are trimmed and must be
	 * non-empty and identical before the worker calls RegisterEmail.
	 */
	public void OnClickRegisterEmail(View view) {
		final EditText editPassword = (EditText)findViewById(R.id.editText2);
		final EditText editPassword2 = (EditText)findViewById(R.id.editText3);
		
		final String password = editPassword.getText().toString().trim();
		final String password2 = editPassword2.getText().toString().trim();
			
		if (password.length() == 0) {
			final Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);	
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);	
			dialogView.setContentView(R.layout.account_dialog);			
			dialogView.setCancelable(false);
		
			TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
		
			Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
			buttonCancel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{	
					dialogView.dismiss();
				}
			});						
			textView.setText(getString(R.string.account_password_empty));
			dialogView.show();
		} else if (password2.length() == 0) {
			final Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);	
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);	
			dialogView.setContentView(R.layout.account_dialog);			
			dialogView.setCancelable(false);
		
			TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
		
			Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
			buttonCancel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{	
					dialogView.dismiss();
				}
			});						
			textView.setText(getString(R.string.account_confirm_password_empty));
			dialogView.show();
		} else if (password2.compareTo(password) != 0) {
			final Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);	
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);	
			dialogView.setContentView(R.layout.account_dialog);			
			dialogView.setCancelable(false);
		
			TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
		
			Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
			buttonCancel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{	
					dialogView.dismiss();
				}
			});						
			textView.setText(getString(R.string.account_confirm_password_not_match));
			dialogView.show();
		} else {
			isProgress = true;
			setUIToWait(true);
			Thread workThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					requestSeq++;
					msg.arg2 = requestSeq; 
					int retValue = RegisterEmail(account, password, code);
					msg.what = MY_MESSAGE_REGISTER_EMAIL_RESULT;
					msg.arg1 = retValue;
					handler.sendMessage(msg);
				}
			});
			workThread.start();						
		}		
	}
	
    /**
     * Returns the default locale as text, for example zh_CN; callers only test whether it contains
     * zh_CN.
     */
    public String getLocalLanguage()  
    {  
        Locale mLocale = Locale.getDefault();  
        MyLog("i", "", "xxAlex-----------mLocale.toString():---" + mLocale.toString());  
        return mLocale.toString();  
    } 
    
	/**
	 * Validates that the account and the validation code are non-empty, then branches. An e-mail
	 * address swaps in the password form, a phone number requests an SMS code, and anything else
	 * shows an error. The e-mail test runs first.
	 */
	public void OnClickRegister(View view) {			
		MyLog("e", "myu", "country " + selectedCountryCode + " " + ValtaBexApplication.GetCountryZipCode(selectedCountryCode));
		
		editAccount = (EditText)findViewById(R.id.editText1);		
		final EditText editCode = (EditText)findViewById(R.id.editText4);
		
		account = editAccount.getText().toString().trim().trim();
		code = editCode.getText().toString().trim();
		String Language=getLocalLanguage();
		if (account.length() == 0) {
			final Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);	
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);	
			dialogView.setContentView(R.layout.account_dialog);			
			dialogView.setCancelable(false);
		
			TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
		
			Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
			buttonCancel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{	
					dialogView.dismiss();
				}
			});						
			textView.setText(getString(R.string.account_username_empty));
			dialogView.show();
		} else if (code.length() == 0) {
			final Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);	
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);	
			dialogView.setContentView(R.layout.account_dialog);			
			dialogView.setCancelable(false);
		
			TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
		
			Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
			buttonCancel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{	
					dialogView.dismiss();
				}
			});						
			textView.setText(getString(R.string.account_validation_code_empty));
			dialogView.show();
		} else if (isValidEmail(account)) {
			if(Language.contains("zh_CN")){
			}
			// Replaces the whole content view: fields and buttons looked up after this belong to
			// the e-mail layout, and the register form is gone until the activity is recreated.
			setContentView(R.layout.account_register_email);
	
			final EditText textpassword2= (EditText)findViewById(R.id.editText2);
			textpassword2.setTypeface(Typeface.DEFAULT);
			Button buttonShowPassword2 = (Button)findViewById(R.id.Button02);
			// Holding the button shows the password as plain text, and releasing it masks the
			// password again; returning false lets the button still process the touch itself.
			buttonShowPassword2.setOnTouchListener(new Button.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if(event.getAction() == MotionEvent.ACTION_DOWN){
					  	MyLog("e", "myu", "MotionEvent.ACTION_DOWN");
					    textpassword2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						textpassword2.setTransformationMethod(null);	
					 }	
					 else if(event.getAction() == MotionEvent.ACTION_UP){
					  	MyLog("e", "myu", "MotionEvent.ACTION_UP");
					    textpassword2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					    textpassword2.setTransformationMethod(android.text.method.PasswordTransformationMethod.getInstance());
          
					 }
					return false;
				}
			}); 
			final EditText textpassword3= (EditText)findViewById(R.id.editText3);
			textpassword3.setTypeface(Typeface.DEFAULT);
			Button buttonShowPassword3 = (Button)findViewById(R.id.Button03);
			buttonShowPassword3.setOnTouchListener(new Button.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 if(event.getAction() == MotionEvent.ACTION_DOWN){
					  	MyLog("e", "myu", "MotionEvent.ACTION_DOWN");
					    textpassword3.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						textpassword3.setTransformationMethod(null);	
					 }	
					 else if(event.getAction() == MotionEvent.ACTION_UP){
					  	MyLog("e", "myu", "MotionEvent.ACTION_UP");
					    textpassword3.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
					    textpassword3.setTransformationMethod(android.text.method.PasswordTransformationMethod.getInstance());
          
					 }
					return false;
				}
			});
			
		} else if (isValidPhoneNumber(account)) {
			if(!Language.contains("zh_CN")){
				
			}
			// Phone path: the worker asks the server to send an SMS code, and the reply comes back
			// as MY_MESSAGE_REQUEST_SMS_CODE_RESULT.
			isProgress = true;
			setUIToWait(true);
			Thread workThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					requestSeq++;
					msg.arg2 = requestSeq; 
					int retValue = RequestSMSCode(account, code);	
					msg.what = MY_MESSAGE_REQUEST_SMS_CODE_RESULT;
					msg.arg1 = retValue;
					handler.sendMessage(msg);
				}
			});
			workThread.start();
		} else {
			final Dialog dialogView = new Dialog(AccountRegisterActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);	
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);	
			dialogView.setContentView(R.layout.account_dialog);			
			dialogView.setCancelable(false);
		
			TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
		
			Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
			buttonCancel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{	
					dialogView.dismiss();
				}
			});						
			textView.setText(getString(R.string.account_username_not_email_phone));
			textView.setText(getString(R.string.account_username_not_email_phone_new));
			dialogView.show();
		}
		
	}
	
	/**
	 * Unit conversions that round to the nearest integer by adding 0.5 before truncating; for
	 * example px2dip(31, 2) gives 15.5 + 0.5 = 16. For negative values the truncation goes toward
	 * zero instead.
	 */
	public static class DisplayUtil {
		public static int px2dip(float pxValue, float scale) {
			return (int) (pxValue / scale + 0.5f);
		}

		/**
		 * according to the resolution of android devices into pixels dip
		 */
		public static int dip2px(float dipValue, float scale) {
			return (int) (dipValue * scale + 0.5f);
		}

		/**
		 * according to the resolution of android devices into pixels sp
		 */
		public static int px2sp(float pxValue, float fontScale) {
			return (int) (pxValue / fontScale + 0.5f);
		}

		/**
		 * according to the resolution of android devices into pixels sp
		 */
		public static int sp2px(float spValue, float fontScale) {
			return (int) (spValue * fontScale + 0.5f);
		}
	}
	
	/**
	 * Draws securityCode onto a white ARGB bitmap in random dark colors, then adds five random
	 * lines. The start position assumes three characters: with width 200 and a 40 px font, x
	 * starts at (200 - 120) / 2 = 40 and each character sits 40 px further right. With height 80
	 * the baseline is (80 + 40) / 2 = 60.
	 */
	public Bitmap createSecurityCodeBitmap(int width, int height, int fontSize, float density, String securityCode) {
		
		// fontSize is converted by sp2px with density as the scale, so 20 at density 2 gives 40
		// px.
		int fontSizePixels = DisplayUtil.sp2px(fontSize, density);
		
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

	    final Canvas canvas = new Canvas(bmp);
	    canvas.drawColor(Color.WHITE);
	    TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(fontSizePixels);
		textPaint.setStrokeWidth(1f);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		int startTextPos = (width - fontSizePixels * 3) / 2;
		int startTextHeight = (height + fontSizePixels) / 2;
		for (int i = 0; i < securityCode.length(); i++) {
			textPaint.setColor(randomColor(1));
			canvas.drawText("" + securityCode.charAt(i), startTextPos + fontSizePixels * i, startTextHeight, textPaint);
		}
		
		Random random = new Random();
		int numLines = 5;
		for (int i = 0; i < numLines; i++) {
			textPaint.setStrokeWidth(1f);
			
			textPaint.setColor(randomColor(1));
			canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height), textPaint);
		}		
	    canvas.save(Canvas.ALL_SAVE_FLAG);
	    canvas.restore();

		return bmp;
	}	
	
	/**
	 * Each channel is a value from 0 to 127 divided by rate, so rate 1 gives dark colors and
	 * larger rates darker ones; rate must not be 0, or the integer division throws.
	 */
	private int randomColor(int rate){
		Random random=new Random();
		int red=random.nextInt(128)/rate;
		int green=random.nextInt(128)/rate;
		int blue=random.nextInt(128)/rate;
		return Color.rgb(red, green, blue);
	} 
	
	/**
	 * Sends the e-mail registration together with the selected country code and returns the
	 * client's result code, which the Handler treats as success when it is 0.
	 */
	private int RegisterEmail(String account, String password, String code) {
		int ret = -1;
		UserRegisterInfo info = new UserRegisterInfo();
		info.setUserID(account);
		info.setUserPasswd(password);
		info.setValidateCode4Email(code);
		info.setCountryCode(selectedCountryCode);
		ret = ValtaBexApplication.mUserSysClient.RequestRegister4Email(info);
		return ret;
	}
	
	/**
	 * Builds the phone user ID by dropping one leading zero and prefixing the country's dialing
	 * code: 0712345 with code 44 becomes 44712345. An empty account becomes the dialing code
	 * alone.
	 */
	private int RegisterPhone(String account, String password, String code) {		
		MyLog("e", "myu", "RegisterPhone " + account + " " + code);
		int ret = -1;
		UserRegisterInfo info = new UserRegisterInfo();

		String accountNew = account;
		if (accountNew.length() > 0) {
			if (accountNew.charAt(0) == '0')
				accountNew = accountNew.substring(1);
		}
		accountNew = (ValtaBexApplication.GetCountryZipCode(selectedCountryCode) + accountNew);
		MyLog("e", "myu", "phoneWithCode" + accountNew);
		
		info.setUserID(accountNew);
		info.setUserPasswd(password);
		info.setSmsValidateCode(code);
		info.setCountryCode(selectedCountryCode);
		ret = ValtaBexApplication.mUserSysClient.RequestRegister4PhoneNumber(info);
		MyLog("e", "myu", "RequestRegister4PhoneNumber " + ret);
		return ret;
	}
	
	/**
	 * Returns 0 and fills code.tmpBMP with a copy of the server's picture; returns -1 if no client
	 * can be built or no picture comes back.
	 */
	private int RequestCode(MyBitmap code) {
		int ret = -1;
		
		// Builds the client lazily from the stored account servers; if the constructor throws, the
		// field is still null and -1 is returned.
		if (ValtaBexApplication.mUserSysClient == null) {			
			MyLog("e", "myu", "reg SystemParameterUtil.getAccountServerAddress(this): " + SystemParameterUtil.getAccountServerAddress(this.getApplicationContext()));
			MyLog("e", "myu", "ret SystemParameterUtil.getAccountServerAddress2(this): " + SystemParameterUtil.getAccountServerAddress2(this.getApplicationContext()));
			try
			{
				ValtaBexApplication.mUserSysClient = new UserSysClient(SystemParameterUtil.getAccountServerAddress(this.getApplicationContext()), SystemParameterUtil.getAccountServerAddress2(this.getApplicationContext()), null, null);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			MyLog("e", "myu", "ret ValtaBexApplication.mUserSysClient = new 3" + ValtaBexApplication.mUserSysClient);			
			if (ValtaBexApplication.mUserSysClient == null)
				return ret;
		}

		Bitmap tmpBMP = ValtaBexApplication.mUserSysClient.RequestValidatePic4Register();
		MyLog("e", "myu", "tmpBMP " + tmpBMP);
		if (tmpBMP != null) {
			code.tmpBMP = Bitmap.createBitmap(tmpBMP);
			ret = 0;
		}			
		return ret;
	}
	
	/**
	 * Formats the number the same way as RegisterPhone and asks the client to send an SMS code; it
	 * relies on mUserSysClient having been built earlier by RequestCode.
	 */
	private int RequestSMSCode(String account, String code) {
		String accountNew = account;
		if (accountNew.length() > 0) {
			if (accountNew.charAt(0) == '0')
				accountNew = accountNew.substring(1);
		}
		accountNew = (ValtaBexApplication.GetCountryZipCode(selectedCountryCode) + accountNew);
		MyLog("e", "myu", "phoneNew 1:" + accountNew);
		
		return ValtaBexApplication.mUserSysClient.RequestSms4Register(accountNew, code, selectedCountryCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		// 66666 is the country list request; resultCode carries RESULT_FIRST_USER plus the chosen
		// index into listCountryCode, and RESULT_CANCELED (backed out) keeps the country.
		if (requestCode == 66666 && resultCode >= RESULT_FIRST_USER) {
			AutoCompleteTextView textTmp = (AutoCompleteTextView)findViewById(R.id.autoCompleteTextView1);
			selectedCountryCode = listCountryCode[resultCode - RESULT_FIRST_USER];
			textTmp.setText("+" + ValtaBexApplication.GetCountryZipCode(selectedCountryCode));

			Drawable drawable = getResources().getDrawable(ValtaBexApplication.GetCountryDrawable(selectedCountryCode));	
			ImageView imageCountry = (ImageView)findViewById(R.id.imageView52);
			imageCountry.setImageDrawable(drawable);					
		} else if (resultCode == 9999) {
			finish();
		}		
	}

	/**
	 * The country list answers through onActivityResult with request code 66666.
	 */
	public void OnClickCountryList(View view) {
		Intent intent = new Intent(AccountRegisterActivity.this, AccountCountryList.class);
		startActivityForResult(intent, 66666);
	}
	
	public void OnClickBack(View view) {
		finish();
	}
}
