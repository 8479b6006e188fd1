/*
 * Activity that loads the signed-in user's profile (ID, name, email, phone, description and, on
 * some servers, country) into editable fields and saves the edits back. onCreate and OnClickSave
 * each start a worker thread that calls GetUserInfo or UpdateUserInfo on the shared user-system
 * client. Each worker posts its result code and request number to the handler, which runs on the
 * thread that created the activity. The handler fills the form, closes the screen, or shows an
 * error dialog. The static requestSeq and isProgress counters link the workers, the cancellable
 * progress dialog and the onPause/onResume pair, so late or cancelled replies are ignored and the
 * spinner comes back after the screen is resumed.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralnoria.usersysclient.CountryInfo;
import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.UserDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class AccountUserInfoActivity extends Activity 
{
	/**
	 * Each worker takes the next number and puts it in its reply's arg2, and the handler drops any
	 * reply whose number is no longer current; pressing back on the progress dialog bumps it so
	 * the pending reply is thrown away. Being static, it is shared by every instance of this
	 * activity.
	 */
	static int requestSeq = 0;
	/**
	 * True while a load or save is in flight. Being static, it outlives pause/resume and instance
	 * re-creation, so onResume knows to show the spinner again.
	 */
	private static boolean isProgress = false;
	private String account = "";
	private String password = "";
	private ProgressDialog progressDialog = null;
	EditText editUserID = null;
	EditText editUserName = null;
	EditText editUserEmail = null;
	EditText editUserPhone = null;
	EditText editUserDesc = null;
	String userIDOriginal = "";
	String userNameOriginal = "";
	String userEmailOriginal = "";
	String userPhoneOriginal = "";
	String userDescOriginal = "";
	/**
	 * ISO country code sent with RequestSetUserCountry. It is set from the stored or locale
	 * country in onCreate, from the server inside GetUserInfo (on the worker thread), and from the
	 * country picker.
	 */
	String selectedCountryCode = "";
	HashMap<String, String> countries; 
	 /**
	  * Kept parallel to listCountry: index i in both refers to the same supported country, so a
	  * picker index maps straight to its code.
	  */
	 String[] listCountryCode = null;
	  String[] listCountry = null;
	TextView textUserID = null;
	/**
	 * Values put in Message.what so the handler can tell a load reply from a save reply.
	 */
	final int MY_MESSAGE_GET_USER_IFNO_RESULT = 12001;
	final int MY_MESSAGE_UPDATE_USER_IFNO_RESULT = 12002;
	/**
	 * Shows (true) or hides (false) a modal spinner. Any earlier dialog is dismissed before a new
	 * one is made, so calls from onCreate and a later onResume do not stack two spinners.
	 */
	private void setUIToWait(boolean isWait)
	{
		
		
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: "+isWait+" "+progressDialog);
		if ( isWait)
		{
			if (progressDialog != null)
	        {
	            {
	                progressDialog.dismiss();
	            }
	        }
            LinearLayout tmpLayout = new LinearLayout(this);
            tmpLayout.setOrientation(LinearLayout.VERTICAL);
            tmpLayout.addView(new ProgressBar(this));
            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.setContentView(tmpLayout);
            progressDialog.setOnKeyListener( new DialogInterface.OnKeyListener() 
                { 
                    @Override 
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) 
                    { 
                         
                        boolean result = false; 
                         

                        // Only the first back press is acted on, not auto-repeats. The key is
                        // consumed and the dialog closed, and bumping requestSeq makes the handler
                        // treat the in-flight reply as stale.
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && 
                                (event.getRepeatCount() == 0) ) 
                        { 
                            ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
                            requestSeq++;
                            progressDialog.dismiss();
                            result = true; 
                        } 
                         
                        return result; 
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
    protected void onPause()  {
        super.onPause();
        // The dialog is dismissed but isProgress is left as it is, so onResume can rebuild the
        // spinner if the request has not answered yet.
        setUIToWait(false);
    }
	@Override
    public void onResume()  {
        super.onResume();
        
        if (isProgress)
        {
        	setUIToWait(true);
        }
    }
	 /**
	  * The default Handler constructor binds to the looper of the creating thread, which is the UI
	  * thread here, so workers can touch views only by going through this handler.
	  */
	 private final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg)
			{
		        ValtaBexApplication.MyLog("e", "myu", "accountuserinfo handleMessage isFinishing" + AccountUserInfoActivity.this.isFinishing());
		        // A reply that arrives after finish() or a back/cancel tap is dropped, so no
		        // dialog is shown on a closing window.
		        if (AccountUserInfoActivity.this.isFinishing()) {
		            return;
		        }
		        ValtaBexApplication.MyLog("mlog", "myu", "handleMessage "+msg.what + " "+msg.arg2 + " "+requestSeq);
		        // This check comes before the switch and before the requestSeq check, so a
		        // matching code forces the re-login dialog even for a stale reply.
		        if (msg.arg1 == -147 || msg.arg1 == -148 || 
		        		msg.arg1 == -134 ||
		        		msg.arg1 == -146 || msg.arg1 == -113 ||
		        		msg.arg1 == -114 || msg.arg1 == -1113 ||
		        		msg.arg1 == -1114  ) 
		        {
		        	// session is no longer valid, ask the user to log in again
		        	isProgress = false;
		        	setUIToWait(false);
		        	final Dialog dialogView = new Dialog(AccountUserInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		        	
		        	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        	dialogView.setContentView(R.layout.account_dialog);
		        	// The dialog cannot be dismissed with back; its only way out is the button,
		        	// which leads to the login screen.
		        	dialogView.setCancelable(false);
		        	TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
		        	
		        	Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
		        	buttonCancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialogView.dismiss();
							Intent intent = new Intent(AccountUserInfoActivity.this, AccountLoginActivity.class);
							// NEW_TASK together with CLEAR_TASK empties the current task before
							// starting the login screen, so this screen and those under it are no
							// longer in the back stack.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
							AccountUserInfoActivity.this.startActivity(intent);
						}
					});
		        	textView.setText(getString(R.string.my_error_146));
		        	dialogView.show();
		        }
		        else
		        {
					switch(msg.what)
					{
				
						case MY_MESSAGE_GET_USER_IFNO_RESULT:
						{
							// A reply whose number is not the current requestSeq has been
							// overtaken or cancelled and is ignored, and the spinner state is left
							// untouched.
							if (msg.arg2 != requestSeq)
								break;
							isProgress = false;
				        	setUIToWait(false);
							if ( msg.arg1 == 0)
							{
								
								AutoCompleteTextView textTmp = (AutoCompleteTextView)findViewById(R.id.AutoCompleteTextView01);
								
								// selectedCountryCode may have been replaced on the worker thread
								// by the server's country, so the country field is refreshed from
								// it here.
								textTmp.setText(new Locale("", selectedCountryCode).getDisplayCountry());
								UserDetail detail = (UserDetail) msg.obj;
								// The edit fields are looked up only on a successful load. While
								// they are still null, OnClickSave closes the screen without
								// saving.
								editUserID = (EditText) findViewById(R.id.editText1);
								editUserName = (EditText) findViewById(R.id.EditText01);
								editUserEmail = (EditText) findViewById(R.id.EditText02);
								editUserPhone = (EditText) findViewById(R.id.EditText03);
								editUserDesc = (EditText) findViewById(R.id.EditText04);
								editUserID.setText(detail.getUser_id());
								editUserName.setText(detail.getUser_name());
								editUserEmail.setText(detail.getUser_email());
								editUserPhone.setText(detail.getUser_phone());
								editUserDesc.setText(detail.getDescriptor());
								
								textUserID = (TextView)findViewById(R.id.textView2);
								textUserID.setText("| "+detail.getUser_id());
								// A missing descriptor, or a description or email whose text reads
								// "null", is cleared so that word is neither shown nor sent back
								// on save.
								if (detail.getDescriptor() == null)
									editUserDesc.setText("");
								if (editUserDesc.getText().toString().trim().equals("null"))
									editUserDesc.setText("");
								if (editUserEmail.getText().toString().trim().equals("null"))
									editUserEmail.setText("");
								// The originals are stored trimmed and after the cleanup above, so
								// they match what OnClickSave reads back from the fields.
								userIDOriginal = editUserID.getText().toString().trim();
								userNameOriginal = editUserName.getText().toString().trim();
								userEmailOriginal = editUserEmail.getText().toString().trim();
								userPhoneOriginal = editUserPhone.getText().toString().trim();
								userDescOriginal = editUserDesc.getText().toString().trim();
								
							}
							else
							{
								final Dialog dialogView = new Dialog(AccountUserInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					        	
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
					        	textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
					        	dialogView.show();
							}
							break;
						}
						case MY_MESSAGE_UPDATE_USER_IFNO_RESULT:
						{
							if (msg.arg2 != requestSeq)
								break;
							isProgress = false;
				        	setUIToWait(false);
							if ( msg.arg1 == 0)
							{
								// A successful save closes the screen. Any other code keeps it
								// open and shows the code's message text.
								finish();
							}
							else
							{
								final Dialog dialogView = new Dialog(AccountUserInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					        	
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
					        	textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
					        	dialogView.show();
							}
							break;
						}
					}
			    }
			}
	};
    @Override 
    protected void onCreate(Bundle savedInstanceState) 
    { 
        super.onCreate(savedInstanceState);
        
        ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
        // When the stored send-log flag equals 1, the screen resets the flag to 0 and closes at
        // once, without building any UI or loading data.
        if ( SystemParameterUtil.getSendLog(getApplicationContext()) != 1)
        {
	        requestWindowFeature(Window.FEATURE_NO_TITLE);   //隱藏標題列 
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   //設置成全螢幕 
	        		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	        setContentView(R.layout.account_user_info);
	        TableRow tableRow = (TableRow)findViewById(R.id.TableRow02); 
	    	// set to visibility
	        tableRow.setVisibility(View.VISIBLE);
	        // set hint string
	        EditText editViewID = (EditText) findViewById(R.id.editText1);
	        editViewID.setHint(R.string.phone_or_email_new);
	        // Builds the two parallel arrays from the supported codes. For example, codes
	        // {"TW","US"} give display names such as {"Taiwan","United States"} in an English
	        // locale, in the same order.
	        String[] countryCodes = ValtaBexApplication.supportedCoutry;
	    	 ValtaBexApplication.MyLog("e", "myu", "countryCodes "+countryCodes.length);
	    	 listCountry = new String[countryCodes.length];
	    	 listCountryCode = new String[countryCodes.length];
	    	for(int i = 0; i < countryCodes.length; i++)
	    	{
	    		listCountryCode[i] = countryCodes[i];
	    		listCountry[i] = new Locale("", countryCodes[i]).getDisplayCountry();
	    	}
	    	
	    	 AutoCompleteTextView textViewCountry = (AutoCompleteTextView)findViewById(R.id.AutoCompleteTextView01);
	    	 // to check which country you select
	    	 String tmpSelectedCountryCode = SystemParameterUtil.getCountry(getApplicationContext());
	    	 // With no stored country, the device locale's country is used. If that code is not in
	    	 // the supported list, the loop below finds no match and the country field stays
	    	 // blank.
	    	 if ( tmpSelectedCountryCode.length() == 0)
	    	{
	    		 tmpSelectedCountryCode = Locale.getDefault().getCountry();
	    	}
	    	for(int i = 0; i < countryCodes.length; i++)
	    	{
	    		if ( listCountryCode[i].equals(tmpSelectedCountryCode))
				{
	    			selectedCountryCode = listCountryCode[i];
	    			textViewCountry.setText(new Locale("", countryCodes[i]).getDisplayCountry());
	    			break;
				}
	    	}
	    	
	        // The screen must be started with "account" and "password" extras. They are used to
	        // set up the client and to log in again when the session expires.
	        Bundle bundle = this.getIntent().getExtras(); 
	        account = bundle.getString("account");
	        password = bundle.getString("password");
	        // start to load user information
	        isProgress = true;
	        setUIToWait(true);
	    	Thread workThread = new Thread(new Runnable() 
			{		
					@Override
		 			public void run()
		 			{
		 				 Message msg = new Message();
		 				// The request number is taken on the worker thread just before the call. A
		 				// back press after this point makes arg2 stale for the handler.
		 				requestSeq++;
		 				msg.arg2 = requestSeq;
		 				UserDetail detail = new UserDetail();
		 				int retValue = GetUserInfo(detail);
		 				
		 				msg.what =MY_MESSAGE_GET_USER_IFNO_RESULT; 
		 				msg.arg1 = retValue;
		 				msg.obj = detail;
		 				handler.sendMessage(msg);
		 			}
			});
	    	workThread.start();
	    }
        else
        {
        	ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
        	SystemParameterUtil.setSendLog(getApplicationContext(), 0);
        	finish();
        }
    } 
    /**
     * Runs on a worker thread and returns a user-system result code, where 0 means success; on
     * success d has been filled by the server. On a non-zero server index a successful detail
     * fetch also asks for the user's country, and the first entry replaces selectedCountryCode, so
     * that call's code becomes the result.
     */
    public int GetUserInfo(UserDetail d)
    {
    	ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
        int RetValue = ValtaBexApplication.mUserSysClient.RequestUserDetail(d);
        if ( SystemParameterUtil.getServerIndex(getApplicationContext()) != 0)
        {
	        if (RetValue == 0)
	        {
	        	ArrayList<CountryInfo> output = new ArrayList<CountryInfo>();
	        	RetValue = ValtaBexApplication.mUserSysClient.RequestQueryUserCountry(output);
	        	if (output.size() > 0)
	        	{
	        		selectedCountryCode = output.get(0).getCountryCode();
	        	}
	        }
        }
        // try to login again
        while(RetValue == -113 || RetValue == -114)
        {
        	ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
        	int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext()),SystemParameterUtil.getCountry(getApplicationContext())).getResult();
    	   	RetValue = retValueLogin;
        	if ( RetValue == 0)
        	{
        		RetValue = ValtaBexApplication.mUserSysClient.RequestUserDetail(d);
    	        if ( SystemParameterUtil.getServerIndex(getApplicationContext()) != 0)
    	        {
    		        if (RetValue == 0)
    		        {
    		        	ArrayList<CountryInfo> output = new ArrayList<CountryInfo>();
    		        	RetValue = ValtaBexApplication.mUserSysClient.RequestQueryUserCountry(output);
    		        	if (output.size() > 0)
    		        	{
    		        		selectedCountryCode = output.get(0).getCountryCode();
    		        	}
    		        }
    	        }
        	}
        }
    	return RetValue ;
    }
    /**
     * Same shape as GetUserInfo, for saving: it sends d and then, on a non-zero server index, sets
     * the country. It returns the last code obtained.
     */
    public int UpdateUserInfo(UserDetail d)
    {
    	ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
        int RetValue = ValtaBexApplication.mUserSysClient.RequestUpdateUserDetail(d);
        if ( SystemParameterUtil.getServerIndex(getApplicationContext()) != 0)
        {
	        if (RetValue == 0)
	        {
	        	RetValue = ValtaBexApplication.mUserSysClient.RequestSetUserCountry(selectedCountryCode);
	        }
        }
        // On -113 or -114 it logs in again. After a successful login it repeats the detail update
        // and, when that gives 0, the country update; it loops again if any of these returns -113
        // or -114.
        while(RetValue == -113 || RetValue == -114)
        {
        	ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
        	int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext()), SystemParameterUtil.getCountry(getApplicationContext())).getResult();
    	   	RetValue = retValueLogin;
        	if ( RetValue == 0)
        	{
        		RetValue = ValtaBexApplication.mUserSysClient.RequestUpdateUserDetail(d);
    	        if ( RetValue == 0)
    	        {
    	        	RetValue = ValtaBexApplication.mUserSysClient.RequestSetUserCountry(selectedCountryCode);
    	        }
        	}
        }
    	return RetValue ;
    }
    /**
     * This and the other public void(View) methods have the shape that a layout's android:onClick
     * attribute needs. Closing here saves nothing, and a load still running is dropped by the
     * handler's isFinishing check.
     */
    public void OnClickCancel (View view )  {
    	finish();
    }
    public void OnClickSave (View view )  {
    	// The fields are only bound after a successful load, so with no loaded profile there is
    	// nothing to save and the screen just closes.
    	if( editUserID == null || editUserName == null || editUserEmail == null || editUserPhone == null || editUserDesc == null)
    	{
    		finish();
    		return;
    	}
    	if(userIDOriginal.compareTo(editUserID.getText().toString().trim()) == 0 &&
        userNameOriginal.compareTo(editUserName.getText().toString().trim()) == 0 &&
        userEmailOriginal.compareTo(editUserEmail.getText().toString().trim()) == 0 &&
        userPhoneOriginal.compareTo(editUserPhone.getText().toString().trim()) == 0 &&
        userDescOriginal.compareTo(editUserDesc.getText().toString().trim()) == 0 )
    	{

    	}

		// verify phone number
		if ( editUserPhone.getText().toString().trim().length() > 0 && !isValidPhoneNumber(editUserPhone.getText().toString().trim()))
		{
			final Dialog dialogView = new Dialog(AccountUserInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        	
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
        	textView.setText(getString(R.string.account_not_phone));
        	dialogView.show();
			
			return;
		}
		// verify email format
		if ( editUserEmail.getText().toString().trim().length() > 0 &&  !isValidEmail(editUserEmail.getText().toString().trim()))
		{
			final Dialog dialogView = new Dialog(AccountUserInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        	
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
        	textView.setText(getString(R.string.account_not_email));
        	dialogView.show();
			
			return;
		}
		// to save user infomation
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
					UserDetail detail = new UserDetail();
					// The trimmed field texts are read on the worker thread at the moment it runs
					// and are sent as the whole new profile.
					detail.setUser_id(editUserID.getText().toString().trim());
					detail.setUser_name(editUserName.getText().toString().trim());
					detail.setUser_email(editUserEmail.getText().toString().trim());
					detail.setUser_phone(editUserPhone.getText().toString().trim());
					detail.setDescriptor(editUserDesc.getText().toString().trim());
		 			int retValue = UpdateUserInfo(detail);
		 			
		 			// No obj is attached to this reply; the handler only needs the result code and
		 			// the request number.
		 			msg.what = MY_MESSAGE_UPDATE_USER_IFNO_RESULT;; 
		 			msg.arg1 = retValue;
		 			
		 			handler.sendMessage(msg);
	 			}
		});
    	workThread.start();
    	
    }
    public void OnClickBack (View view )  {
    	finish();
    }
    /**
     * Null or empty gives false; otherwise the whole text must match Android's built-in
     * phone-number pattern, not just a part of it.
     */
    public final static boolean isValidPhoneNumber(CharSequence target) {
    	    if (target == null || TextUtils.isEmpty(target)) {
    	        return false;
    	    } else {
    	        return android.util.Patterns.PHONE.matcher(target).matches();
    	    }
    	}
    /**
     * Null or empty gives false; otherwise the whole text must match Android's built-in
     * email-address pattern.
     */
    public final static boolean isValidEmail(CharSequence target) {
	    if (target == null || TextUtils.isEmpty(target)) {
	        return false;
	    } else {
	        return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	    }
	}
    @SuppressWarnings("deprecation")
	public void OnClickCountryList  (View view )  {
      	
        AlertDialog ad = new AlertDialog.Builder(this)
        .setTitle("")
        .setIcon(R.drawable.ic_launcher)
        .setItems(listCountry, new DialogInterface.OnClickListener() 
        {
             public void onClick(DialogInterface dialog, int which)
             {
                 ValtaBexApplication.MyLog("i", "myu", "i"+which);
                AutoCompleteTextView textTmp = (AutoCompleteTextView)findViewById(R.id.AutoCompleteTextView01);
 				textTmp.setText(listCountry[which]);
 		    	selectedCountryCode = listCountryCode[which];
             }
        }).show();
        
	    	
   }
}
