/*
 * Runs the last step of phone-number registration. It reads the account, a code and a country code
 * from the launching intent, and it lets the user type and confirm a password and the SMS
 * validation code. The register and SMS-code requests run on worker threads, and their results
 * come back to the UI thread through one Handler. Each result is tagged with the static
 * requestSeq, and any result whose tag no longer matches is ignored. The same Handler drives a
 * 120-second countdown that keeps the request-code button disabled.
 */
package my.fun.cam.thinkure;

import static my.fun.cam.thinkure.ValtaBexApplication.GetCountryZipCode;
import static my.fun.cam.thinkure.ValtaBexApplication.MyLog;
import static my.fun.cam.thinkure.ValtaBexApplication.mUserSysClient;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.UserRegisterInfo;

public class AccountRegisterSMSActivity extends Activity {
	
	/**
	 * Values of Message.what that the handler switches on: one for each kind of worker result, and
	 * one for a countdown tick.
	 */
	final int MY_MESSAGE_REGISTER_PHONE_RESULT = 3003;
	final int MY_MESSAGE_COUNTING = 2342556;
	final int MY_MESSAGE_REQUEST_SMS_CODE_RESULT = 345356;
	
	/**
	 * Static, so it outlives this instance. It stays true from the start of a request until that
	 * request's result is handled or the user presses back on the progress dialog, and onResume
	 * uses it to show the dialog again.
	 */
	private static boolean isProgress=false;
	
	/**
	 * Request generation number. Each worker bumps it and stamps the new value into its message,
	 * and a back press on the progress dialog bumps it again. A result whose stamp differs from
	 * the current value is dropped.
	 */
	static int requestSeq = 0;
	
	/**
	 * Taken from the intent extras. It is used to build the full phone number, is stored with
	 * SystemParameterUtil, and is sent with both requests.
	 */
	private String selectedCountryCode = "";
	
	private String account="";
	
	/**
	 * Filled from the "code" intent extra and passed as the second argument of RequestSMSCode.
	 * OnClickRegister declares its own local code from the text field, so registration sends the
	 * typed code and not this one.
	 */
	String code="";
	
	private ProgressDialog progressDialog = null;
	
	/**
	 * Shows or hides the modal spinner. Showing first dismisses any existing dialog so that only
	 * one is ever open.
	 */
	private void setUIToWait(boolean isWait){
        MyLog("e","myu","setUIToWait: "+isWait+" "+progressDialog);
		
		if(isWait){
			if(progressDialog!=null)
				progressDialog.dismiss();
	        LinearLayout tmpLayout = new LinearLayout(this);
	        tmpLayout.setOrientation(LinearLayout.VERTICAL);
	        ProgressBar tmpBar = new ProgressBar(this);
	        tmpLayout.addView(tmpBar);
	        
	        progressDialog = ProgressDialog.show(AccountRegisterSMSActivity.this,null, null);
	        progressDialog.setContentView(tmpLayout);
	        
			progressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// A back press with repeat count 0 cancels the wait. Bumping requestSeq makes
					// the pending worker's message stale, so its result is ignored when it
					// arrives.
					if ((keyCode ==  KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
				        {
						MyLog("e","myu","Cancel Request "+requestSeq);
				        	requestSeq++;
				        	isProgress = false;
				          progressDialog.dismiss();
				          return true;
				        }
				        return false;
				}
	         });	
		}else{
			if(progressDialog!=null)
				progressDialog.dismiss();
		}		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		setUIToWait(false);
	}
	
	public void onResume(){	
		super.onResume();
		
		if(isProgress){	
			setUIToWait(true);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyLog("e","myu","handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
		
		// When the send-log flag is 1, it is reset to 0 and the activity finishes without building
		// any UI. No countdown is started in that case.
		if(SystemParameterUtil.getSendLog(getApplicationContext())==1){
			MyLog("e","myu","handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
		}else{
		
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        
	        setContentView(R.layout.account_register_sms);
	        
	        TextView textPhone = (TextView) this.findViewById(R.id.textView3);
	        
	        final EditText textpassword2 = (EditText) this.findViewById(R.id.editText2); 
			textpassword2.setTypeface(Typeface.DEFAULT);
	        final Button buttonShowPassword2 = (Button) this.findViewById(R.id.Button02); 
	        		
	        // Shows the password in plain text while the button is pressed and masks it again on
	        // release. Returning false lets the button handle the touch as usual.
	        buttonShowPassword2.setOnTouchListener(new Button.OnTouchListener(){			
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
				        if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
				        	MyLog("e","myu","MotionEvent.ACTION_DOWN");
				        	textpassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				        	textpassword2.setTransformationMethod(null);
	                    }
	                    else if (arg1.getAction() == MotionEvent.ACTION_UP) {
	                    	MyLog("e","myu","MotionEvent.ACTION_UP");
	                    	textpassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	                    	textpassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());
	                    }
						return false;
					}
	        });	
	        
	        final EditText textpassword3 = (EditText) this.findViewById(R.id.editText3); 
			textpassword3.setTypeface(Typeface.DEFAULT);
	        final Button buttonShowPassword3 = (Button) this.findViewById(R.id.Button03); 
	        		
	        buttonShowPassword3.setOnTouchListener(new Button.OnTouchListener(){			
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
				        if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
				        	MyLog("e","myu","MotionEvent.ACTION_DOWN");
				        	textpassword3.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				        	textpassword3.setTransformationMethod(null);
	                    }
	                    else if (arg1.getAction() == MotionEvent.ACTION_UP) {
	                    	MyLog("e","myu","MotionEvent.ACTION_UP");
	                    	textpassword3.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
	                    	textpassword3.setTransformationMethod(PasswordTransformationMethod.getInstance());
	                    }
						return false;
					}
	        });

	        // Starts the countdown at once. At count 120 the handler disables the request-code
	        // button.
	        handler.sendEmptyMessage(MY_MESSAGE_COUNTING);	 
	        
			 Bundle b = this.getIntent().getExtras();

			 // The extras are read only after the views are set up, so textPhone shows the account
			 // that was passed in.
			 account = b.getString("account");
			 code = b.getString("code");
			 selectedCountryCode = b.getString("selectedCountryCode");
			 
			 textPhone.setText(account);     
		}
	}
	
	/**
	 * The checks run in a fixed order: empty password, empty confirmation, mismatch, empty code.
	 * Only the first one that fails shows a dialog, and a request starts only when all of them
	 * pass.
	 */
	public void OnClickRegister(View view){		
		EditText editPassword = (EditText) findViewById(R.id.editText2); 
		EditText editPassword2 = (EditText) findViewById(R.id.editText3); 
		EditText editCode = (EditText) findViewById(R.id.editText4);   
	        
		final String password = editPassword.getText().toString().trim();
		final String password2= editPassword2.getText().toString().trim();
		// This local shadows the field code, so the value typed by the user is the one registered.
		final String code= editCode.getText().toString().trim();
		
		if(password.length()==0){
			final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 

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
		   		textView.setText(getString(R.string.account_password_empty));
		   		
		   		dialogView.show();
		
		}else if(password2.length()==0){
			final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 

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
		   		textView.setText(getString(R.string.account_confirm_password_empty));
		   		
		   		dialogView.show();
			
		}else if(password2.compareTo(password)!=0){

			final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 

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
		   		textView.setText(getString(R.string.account_confirm_password_not_match));
		   		
		   		dialogView.show();
			
		}else if(code.length()==0){
			final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 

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
		   		textView.setText(getString(R.string.account_validation_code_empty));
		   		
		   		dialogView.show();	
			
	    }else{
	    	// isProgress is set before the thread starts, so a pause and resume during the request
	    	// shows the spinner again.
	    	isProgress = true;
			setUIToWait(true);			

			Thread workThread = new Thread(new Runnable(){
				@Override
				public void run() {
					Message msg = new Message();

	    			// The sequence number is taken before the blocking call. A cancel during the
	    			// call therefore leaves this message's arg2 behind the current requestSeq.
	    			requestSeq++;
	    			
	    			msg.arg2 = requestSeq;
					
					final int retValue = RegisterPhone(account,password,code);
					
					msg.what = MY_MESSAGE_REGISTER_PHONE_RESULT;
					msg.arg1 = retValue;

					handler.sendMessage(msg);
				}
			});
			
			workThread.start();
	    	
		}
	}
	
	public void OnClickBack(View view){		
		finish();
	}
	
	/**
	 * Runs on the worker thread and blocks until the register request returns its code, where 0
	 * means success to the handler.
	 */
	private int RegisterPhone(String account,String password,String code) {
		MyLog("e","myu","RegisterPhone "+account+" "+code);

		UserRegisterInfo info = new UserRegisterInfo();
		
		String accountNew = account;

        // At most one leading '0' is removed before the country prefix is added. For example,
        // "0812" becomes "812" and "00812" becomes "0812", and then GetCountryZipCode's result for
        // the selected country is put in front.
        if (accountNew.length() > 0) {
            if (accountNew.charAt(0) == '0'){
                accountNew = accountNew.substring(1);
            }
        }
        
        accountNew = GetCountryZipCode(this.selectedCountryCode)+ accountNew;
        
        MyLog("e","myu","phoneWithCode"+accountNew);
        
        // The country is saved before the request is sent, so it is stored whether or not
        // registration succeeds.
        SystemParameterUtil.setCountry(getApplicationContext(),this.selectedCountryCode);
        
		info.setUserID(accountNew);
		info.setUserPasswd(password);
		info.setSmsValidateCode(code);
        info.setCountryCode(this.selectedCountryCode);
       
		int retValue = mUserSysClient.RequestRegister4PhoneNumber(info);
		MyLog("e","myu","RequestRegister4PhoneNumber "+retValue);

		return retValue;
	}
	
	private int RequestSMSCode(String account,String lang) {
		int retValue = mUserSysClient.RequestSms4Register(account, lang, this.selectedCountryCode);
		return retValue;
	}
	
	/**
	 * This button does no input checks. It runs the same worker and sequence pattern as
	 * registration, and its result is tagged MY_MESSAGE_REQUEST_SMS_CODE_RESULT.
	 */
	public void OnClickRequestCode(View view){		
		isProgress = true;
		setUIToWait(true);			

		Thread workThread = new Thread(new Runnable(){
			@Override
			public void run() {
				Message msg = new Message();

    			requestSeq++;
    			
    			msg.arg2 = requestSeq;
				
				final int retValue = RequestSMSCode(account,code);
				
				msg.what = MY_MESSAGE_REQUEST_SMS_CODE_RESULT;
				msg.arg1 = retValue;

				handler.sendMessage(msg);
			}
		});
		
		workThread.start();
	}
	
    public class MyBitmap {
		public Bitmap tmpBMP = null;
	}
    
    /**
     * Seconds left on the request-code countdown. Each tick decrements it by one, and it ends at
     * -1 once the button has been enabled again.
     */
    int count=120;
    
    private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			MyLog("mlog", "myu", "handleMessage "+msg.what+" "+msg.arg2+" "+requestSeq);
			
			MyLog("e","myu","accountregister sms handleMessage isFinishing"+isFinishing());
				
			// Once the activity is finishing, every message is dropped. A countdown tick is then
			// not rescheduled, so the countdown stops.
			if(isFinishing())
				return;
			
			switch(msg.what){
				case MY_MESSAGE_COUNTING:
					Button buttonRequestCode = (Button) findViewById(R.id.Button01);
					// The label shows minutes and seconds; for example, count 75 gives "1:15",
					// since 75/60 is 1 and 75%60 is 15.
					buttonRequestCode.setText(String.format("%s %d:%02d",getText(R.string.account_request_code), count/60, count%60));
			
					// At 0 the label goes back to plain text, the button is enabled and no further
					// tick is queued. Above 0, a tick is queued one second later.
					if(count<=0){
						buttonRequestCode.setTextColor(Color.BLACK);
						buttonRequestCode.setText(R.string.account_request_code);	
						buttonRequestCode.setEnabled(true);
					}else{												
						// Only the first tick of a countdown disables and grays the button; the
						// later ticks just update the text.
						if(count==120){
							buttonRequestCode.setEnabled(false);
							buttonRequestCode.setTextColor(Color.GRAY);
						}
						
						handler.sendEmptyMessageDelayed(MY_MESSAGE_COUNTING,1000);
					}
					count--;
			   		break;
				default:
					break;
			}        
			
			// Results of cancelled or superseded requests are ignored
			if(msg.arg2 == requestSeq){
				switch(msg.what){
				case MY_MESSAGE_REGISTER_PHONE_RESULT:
					isProgress = false;
					setUIToWait(false);
					
					// A result of 0 means success. The dialog's button sets result code 9999 and
					// finishes the activity; any other value shows the text from
					// ERROR_CODE.CodeMessage.
					if(msg.arg1==0){

						final Dialog dialogView = new Dialog(AccountRegisterSMSActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 

				    	   dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				    	   dialogView.setContentView(R.layout.account_dialog);
				    	   dialogView.setCancelable(false);
				    	   
					   		TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
					   		
					   		Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
					   		buttonCancel.setOnClickListener(new OnClickListener() {
								 @Override
								 public void onClick(View v) {
									 dialogView.dismiss();
									 setResult(9999);
									 finish();
								 }
					        });
					   		
	                   		textView.setText(AccountRegisterSMSActivity.this.getString(R.string.account_register_success));
					   		
					   		dialogView.show();
					}else{
			 			final Dialog dialogView = new Dialog(AccountRegisterSMSActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 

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
				case MY_MESSAGE_REQUEST_SMS_CODE_RESULT:
					isProgress = false;
					setUIToWait(false);
					
					// On success the countdown restarts from 120, which disables the button again;
					// on failure the error text is shown.
					if(msg.arg1==0){

						count = 120;
						handler.sendEmptyMessage(MY_MESSAGE_COUNTING);	
					}else{
			 			final Dialog dialogView = new Dialog(AccountRegisterSMSActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 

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
	};
}
