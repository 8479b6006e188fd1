/*
 * Runs the forgotten-password screen. On start it fetches a verification picture through
 * ValtaBexApplication.mUserSysClient and shows it on a button; the user then enters an email or
 * phone number with the picture's code and asks for a reset code. Every client call runs on its
 * own worker thread, which stamps its result Message with the incremented static requestSeq and
 * posts it to handler; handler drops any message whose stamp is no longer current, so a newer
 * request or a Back press on the spinner cancels the older one. A successful code request opens a
 * full-screen dialog that collects the received code and a new password twice, then starts the
 * reset call. The static isProgress flag lets onResume bring back the spinner that onPause
 * removed, and selectedCountryCode, chosen at start or from the country list, prefixes phone
 * numbers.
 */
package my.fun.cam.thinkure;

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
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.usersysclient.ERROR_CODE;

import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class AccountForgetPasswordActivity extends Activity {
	/**
	 * These four values travel as Message.what from worker threads and pick the branch of
	 * handleMessage that shows each result; arg1 carries the status, where 0 means success.
	 */
	final int MY_MESSAGE_REQUEST_CODE_EMAIL_RESULT = 6000;
	final int MY_MESSAGE_REQUEST_CODE_PHONE_RESULT = 6001;
	final int MY_MESSAGE_REQUEST_CODE_RESULT = 6002;
    final int MY_MESSAGE_RESET_PASSWORD_RESULT = 6003;
    
	/**
	 * Mutable holder that lets RequestCode return a status int while handing back the fetched
	 * bitmap through its argument; the holder then travels to handleMessage in msg.obj.
	 */
	public class MyBitmap {
		public Bitmap tmpBMP = null;
	}
	/**
	 * The one spinner dialog of this screen; setUIToWait replaces or dismisses it, and its Back
	 * listener closes it.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * True from the moment a worker is started until handleMessage takes its result; onResume
	 * reads it to show the spinner again after onPause hid it. Being static, it outlives this
	 * activity instance.
	 */
	private static boolean isProgress = false;
	
	/**
	 * With wait true, any existing spinner is dismissed first so only one is on screen, then a new
	 * ProgressDialog is shown whose content is replaced by a bare ProgressBar. Pressing Back on it
	 * cancels the pending request rather than only hiding the spinner. With wait false the spinner
	 * is just dismissed.
	 */
	private void setUIToWait(boolean wait) {
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + wait + " " + progressDialog);
		if (wait == true) {
			if (progressDialog != null)
				progressDialog.dismiss();
		    LinearLayout tmpLayout = new LinearLayout(this);
		    tmpLayout.setOrientation(LinearLayout.VERTICAL);
		    tmpLayout.addView(new ProgressBar(this));
		    progressDialog = ProgressDialog.show(this, null, null);
		    progressDialog.setContentView(tmpLayout);
		    progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		           @Override
		           public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
		               // Only the first Back event counts; auto-repeat events from a held key have
		               // a nonzero repeat count and fall through.
		               if ((keyCode ==  KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
		                   ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
		                   // Advancing the counter makes the pending worker's stamp stale: if the
		                   // worker stamped 5, the counter becomes 6 and handleMessage ignores its
		                   // message when it arrives.
		                   requestSeq++;
		                   progressDialog.dismiss();
		                   return true;
	               }
	              // Returning false leaves every other key to the dialog's normal handling.
	              return false;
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
		// Only the dialog is dismissed; isProgress is left set so onResume can show the spinner
		// again while a worker is still pending.
		setUIToWait(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Brings back the spinner if a worker was still pending when the screen was paused; the
		// worker's result clears it again when it arrives.
		if (isProgress == true) {
			setUIToWait(true);
		}
	}
	
	/**
	 * Shared sequence number for cancelling: each worker increments it and copies it into
	 * msg.arg2, Back on the spinner increments it, and handleMessage acts only on a message whose
	 * arg2 still equals it.
	 */
	static int requestSeq = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
	   	
    	// When the stored send-log value is 1, the else branch resets it to 0 and closes this
    	// screen without building any UI; any other value shows the screen normally.
    	if (SystemParameterUtil.getSendLog(getApplicationContext()) != 1) {
	    	// requestWindowFeature has to come before setContentView, since Android rejects window
	    	// features once content has been set.
	    	requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	    	WindowManager.LayoutParams.FLAG_FULLSCREEN);    
			setContentView(R.layout.account_forget_password);
			
            EditText editAccount = (EditText)findViewById(R.id.editText1);
            editAccount.setHint(R.string.phone_or_email_new);

            // Fills two parallel arrays from the supported country codes so that index i holds
            // both a code and its display name; onActivityResult and CountrySelectListener look
            // countries up by that same index. Locale("", code).getDisplayCountry() names the
            // country in the device language, so "DE" shows as "Germany" on an English device.
            String [] tmpCountryCode = ValtaBexApplication.supportedCoutry;
            ValtaBexApplication.MyLog("e", "myu", "countryCodes " + tmpCountryCode.length);
            listCountry = new String [tmpCountryCode.length];
            listCountryCode = new String [tmpCountryCode.length];
            for (int i = 0; i < tmpCountryCode.length; i++) {
            	listCountryCode[i] = tmpCountryCode[i];
            	Locale obj = new Locale("", tmpCountryCode[i]);
            	listCountry[i] = obj.getDisplayCountry();
            }
            AutoCompleteTextView textViewCountry = (AutoCompleteTextView)findViewById(R.id.autoCompleteTextView1);
            // Preselects the saved country, falling back to the device locale's country when
            // nothing is saved. If that code is not in the supported list, the loop finds no
            // match, selectedCountryCode stays empty and the prefix field and flag keep their
            // layout contents.
            String tmpSelectedCountryCode = SystemParameterUtil.getCountry(getApplicationContext());
            if (tmpSelectedCountryCode.length()==0)
        		tmpSelectedCountryCode = Locale.getDefault().getCountry();
            for (int i = 0; i < tmpCountryCode.length; i++) {
            	if (listCountryCode[i].equals(tmpSelectedCountryCode)) {
            		selectedCountryCode = listCountryCode[i];
            		// Shows "+" followed by whatever GetCountryZipCode returns for the code,
            		// beside that country's flag.
            		textViewCountry.setText("+" + ValtaBexApplication.GetCountryZipCode(selectedCountryCode));
                	Drawable drawable = getResources().getDrawable(ValtaBexApplication.GetCountryDrawable(selectedCountryCode));
                    ImageView imageCountry = (ImageView)findViewById(R.id.imageView53);
                    imageCountry.setImageDrawable(drawable);
                	break;
                }
            }
            
            // button1 shows the verification picture; it stays plain white until StartRequestCode
            // delivers the first image.
            Button btn = (Button)findViewById(R.id.button1);
            btn.setBackgroundColor(Color.WHITE);
            // Fetches the first picture right away, which also puts up the spinner.
            StartRequestCode();
    	} else {
    		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
        	SystemParameterUtil.setSendLog(getApplicationContext(), 0);
    		finish();
            return;
    	}
	}

	public void OnClickBack(View view) {
        finish();
	}
	
	/**
	 * Fetches a fresh picture; since the new worker bumps requestSeq, a fetch still running from
	 * before is ignored when it reports.
	 */
	public void OnClickRequestCode(View view) {
		StartRequestCode();
	}
	
	/**
	 * Null or empty input is rejected before the regex runs. Patterns.PHONE must match the whole
	 * text because matches() is used, so "0912 345 678" passes while "call 0912345678" fails.
	 */
	public final static boolean isValidPhoneNumber(CharSequence target) {
	    if (target == null || TextUtils.isEmpty(target))
	        return false;
	    else
	    	return Patterns.PHONE.matcher(target).matches();
	}

	public final static boolean isValidEmail(CharSequence target) {
	    if (target == null || TextUtils.isEmpty(target))
	        return false;
	    else
	        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
	/**
	 * Trimmed account text from the last submit; the reset dialog copies it into its own account
	 * field.
	 */
	String accountTmp = "";
	/**
	 * Checks run in a fixed order and only the first failure is reported: empty account, empty
	 * picture code, then the email pattern before the phone pattern, and text matching neither
	 * gets the not-email-or-phone message. Input that passes starts one worker whose result comes
	 * back through handler.
	 */
	public void OnClickForgetPassword(View view) {
        EditText editAccount = (EditText)findViewById(R.id.editText1);
        EditText editCode = (EditText)findViewById(R.id.editText2);
        
        final String account = editAccount.getText().toString().trim().trim();
        final String code = editCode.getText().toString().trim();
        accountTmp = account;
        
        if (account.length()==0) {
        	// Message dialog pattern used throughout: full-screen translucent theme, text in
        	// textView2 and button1 closing it; setCancelable(false) means the Back key cannot
        	// close it, only that button.
        	final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialogView.setContentView(R.layout.account_dialog);
	        dialogView.setCancelable(false);
	        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
	        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
	        buttonCancel.setOnClickListener(new Button.OnClickListener(){
               @Override
               public void onClick(View v) {
                   dialogView.dismiss();
               }
	        });
	        textView.setText(getString(R.string.account_username_empty));
	        dialogView.show();
        } else
        if (code.length()==0) {
        	final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialogView.setContentView(R.layout.account_dialog);
	        dialogView.setCancelable(false);
	        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
	        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
	        buttonCancel.setOnClickListener(new Button.OnClickListener(){
               @Override
               public void onClick(View v) {
                   dialogView.dismiss();
               }
	        });
	        textView.setText(getString(R.string.account_validation_code_empty));
	        dialogView.show();
        } else
        if (isValidEmail(account)) {
			// The flag is set and the spinner shown before the worker starts, so the spinner is up
			// even if the result arrives at once.
			isProgress = true;
			setUIToWait(true);
            Thread workThread = new Thread(new Runnable() {
                public void run() {
                	Message msg = new Message();
                	// The stamp is taken when the worker begins; any request or Back press after
                	// this point raises requestSeq again and makes this result stale.
                	requestSeq++;
                	msg.arg2 = requestSeq;
                	
                	// The client call runs here, off the main thread, so the spinner keeps
                	// animating while it waits.
                	int retValue = RequestCodeEmail(account, code);
                	
                	msg.what = MY_MESSAGE_REQUEST_CODE_EMAIL_RESULT;
                	msg.arg1 = retValue;
                	handler.sendMessage(msg);
                }
            });
            workThread.start();
        } else
        if (isValidPhoneNumber(account)) {
			isProgress = true;
			setUIToWait(true);
            Thread workThread = new Thread(new Runnable() {
                public void run() {
                	Message msg = new Message();
                	requestSeq++;
                	msg.arg2 = requestSeq;
                	
                	int retValue = RequestCodePhone(account, code);
                	
                	msg.what = MY_MESSAGE_REQUEST_CODE_PHONE_RESULT;
                	msg.arg1 = retValue;
                	handler.sendMessage(msg);
                }
            });
            workThread.start();
        } else {
        	final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialogView.setContentView(R.layout.account_dialog);
	        dialogView.setCancelable(false);
	        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
	        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
	        buttonCancel.setOnClickListener(new Button.OnClickListener(){
               @Override
               public void onClick(View v) {
                   dialogView.dismiss();
               }
	        });
	        textView.setText(getString(R.string.account_username_not_email_phone));
	        dialogView.show();
        }
        return;
	}

	/**
	 * Shows the spinner and fetches a verification picture on a worker thread; RequestCode fills
	 * the MyBitmap holder, which is posted as msg.obj with the status in arg1.
	 */
	public void StartRequestCode() {
		isProgress = true;
		setUIToWait(true);
        Thread workThread = new Thread(new Runnable() {
            public void run() {
            	Message msg = new Message();
            	requestSeq++;
            	msg.arg2 = requestSeq;
            	
            	MyBitmap code = new MyBitmap();
        		int retValue = RequestCode(code);
        		
        		ValtaBexApplication.MyLog("e", "myu", "code: " + code);
        		
                msg.what = MY_MESSAGE_REQUEST_CODE_RESULT;
        		msg.obj = code;
            	msg.arg1 = retValue;
            	handler.sendMessage(msg);
            }
        });
        workThread.start();
	}
	/**
	 * Built while the activity is constructed on the main thread, so it is bound to the main
	 * looper and handleMessage runs there; that is what lets worker results update views and show
	 * dialogs.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("mlog", "myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);
			ValtaBexApplication.MyLog("e", "myu", "accountforget handleMessage isFinishing" + isFinishing());
			// A closing activity gets no more dialogs or view updates from late results.
			if (isFinishing())
				return;
			// Ignore results of cancelled or superseded requests
			if (msg.arg2 != requestSeq)
				return;
    		switch (msg.what) {
    			// Picture result: status 0 puts the bitmap behind button1, any other status shows
    			// a generic error; both clear the spinner first.
    			case MY_MESSAGE_REQUEST_CODE_RESULT:
    				isProgress = false;
    				setUIToWait(false);
    				if (msg.arg1 == 0) {
    					MyBitmap code = (MyBitmap)msg.obj;
                		ValtaBexApplication.MyLog("e", "myu", "validation code: " + code.tmpBMP);
                		Button btn = (Button)findViewById(R.id.button1);
                		btn.setBackgroundColor(Color.WHITE);
                		Drawable d = new BitmapDrawable(code.tmpBMP);
                		btn.setBackgroundDrawable(d);
    				} else {
    					final Dialog dialogView = new Dialog(AccountForgetPasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    			        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			        dialogView.setContentView(R.layout.account_dialog);
    			        dialogView.setCancelable(false);
    			        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
    			        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
    			        buttonCancel.setOnClickListener(new Button.OnClickListener(){
    		                @Override
    		                public void onClick(View v) {
    		                   dialogView.dismiss();
    		                }
    			        });
    			        textView.setText(getString(R.string.my_get_error_code));
    			        dialogView.show();
    				}
    				break;
    			// Phone result: on success a second full-screen dialog asks for the SMS code, a
    			// new password and its confirmation; on failure the client's status is shown as
    			// text.
    			case MY_MESSAGE_REQUEST_CODE_PHONE_RESULT:
    				isProgress = false;
    				setUIToWait(false);
    				if (msg.arg1 == 0) {
    			        final Dialog d = new Dialog(AccountForgetPasswordActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    			        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			        d.setContentView(R.layout.account_forget_password2);
    			        d.setTitle("");
    			        
    			        EditText editAccount2 = (EditText)d.findViewById(R.id.editText123);
			            // Prefills the dialog's account field with the account submitted from the
			            // main screen.
			            editAccount2.setText(accountTmp);
			            
			            final EditText textpassword2 = (EditText)d.findViewById(R.id.editText2);
			            textpassword2.setTypeface(Typeface.DEFAULT);
			            
			            FrameLayout buttonBack = (FrameLayout)d.findViewById(R.id.buttonBack);
				        buttonBack.setOnClickListener(new View.OnClickListener() {
				            Dialog tmpDialog = d;
				            @Override
				        	public void onClick(View v) {
					        	tmpDialog.dismiss();
					        }
				        });
				        
				        Button buttonShowPassword2 = (Button)d.findViewById(R.id.Button02);
				        // Press-and-hold reveal: ACTION_DOWN shows the password as plain text,
				        // ACTION_UP masks it again. Returning false leaves the button's own touch
				        // handling in place.
				        buttonShowPassword2.setOnTouchListener(new Button.OnTouchListener() {
				            @Override
				            public boolean onTouch(View v, MotionEvent event) {
				                switch (event.getAction())
				                {
					                case MotionEvent.ACTION_DOWN:
					                    ValtaBexApplication.MyLog("e", "myu", "MotionEvent.ACTION_DOWN");
					                    textpassword2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						                textpassword2.setTransformationMethod(null);
					                    break;
					                case MotionEvent.ACTION_UP:
					                    ValtaBexApplication.MyLog("e", "myu", "MotionEvent.ACTION_UP");
					                    textpassword2.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
						                textpassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());
					                    break;
				                }
				                return false;
				            }
				        });
				        
			            final EditText textpassword3 = (EditText)d.findViewById(R.id.editText3);
			            textpassword3.setTypeface(Typeface.DEFAULT);
			            Button buttonShowPassword3 = (Button)d.findViewById(R.id.Button03);
			            buttonShowPassword3.setOnTouchListener(new Button.OnTouchListener() {
				            @Override
				            public boolean onTouch(View v, MotionEvent event) {
				                switch (event.getAction())
				                {
					                case MotionEvent.ACTION_DOWN:
					                    ValtaBexApplication.MyLog("e", "myu", "MotionEvent.ACTION_DOWN");
					                    textpassword3.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						                textpassword3.setTransformationMethod(null);
					                    break;
					                case MotionEvent.ACTION_UP:
					                    ValtaBexApplication.MyLog("e", "myu", "MotionEvent.ACTION_UP");
					                    textpassword3.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
						                textpassword3.setTransformationMethod(PasswordTransformationMethod.getInstance());
					                    break;
				                }
				                return false;
				            }
				        });
			            
				        // The account is read from the main screen when the dialog is built and
				        // kept as final, so the reset worker later sends this value.
				        EditText editAccount = (EditText)findViewById(R.id.editText1);
				        final String account = editAccount.getText().toString().trim().trim();
				        
                        // These lookups go through d, so editText1 and editText2 here are the
                        // dialog's code and password fields, not the main screen's fields with the
                        // same ids.
                        final EditText input = (EditText)d.findViewById(R.id.editText1);
                        final EditText input2 = (EditText)d.findViewById(R.id.editText2);
                        final EditText input3 = (EditText)d.findViewById(R.id.editText3);
				        // The submit button's click listener is attached when the dialog is shown.
				        d.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                 Button b = (Button) d.findViewById(R.id.button3);
                                 b.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View view) {
                                         // Checks the SMS code, the new password, the
                                         // confirmation, and then that the two passwords match;
                                         // the first failure shows a message and leaves this
                                         // dialog open for correction.
                                         if (input.getText().toString().trim().length()==0) {
                                         	final Dialog dialogView = new Dialog(AccountForgetPasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                          			        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                          			        dialogView.setContentView(R.layout.account_dialog);
                          			        dialogView.setCancelable(false);
                          			        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                          			        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                          			        buttonCancel.setOnClickListener(new Button.OnClickListener(){
                          		                @Override
                          		                public void onClick(View v) {
                          		                   dialogView.dismiss();
                          		                }
                          			        });
                          			        textView.setText(getString(R.string.account_sms_validation_code_empty));
                          			        dialogView.show();
                                         } else
                                         if (input2.getText().toString().trim().length()==0) {
                                         	final Dialog dialogView = new Dialog(AccountForgetPasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                          			        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                          			        dialogView.setContentView(R.layout.account_dialog);
                          			        dialogView.setCancelable(false);
                          			        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                          			        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                          			        buttonCancel.setOnClickListener(new Button.OnClickListener(){
                          		                @Override
                          		                public void onClick(View v) {
                          		                   dialogView.dismiss();
                          		                }
                          			        });
                          			        textView.setText(getString(R.string.account_new_password_empty));
                          			        dialogView.show();
                                         } else
                                         if (input3.getText().toString().trim().length()==0) {
                                         	final Dialog dialogView = new Dialog(AccountForgetPasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                          			        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                          			        dialogView.setContentView(R.layout.account_dialog);
                          			        dialogView.setCancelable(false);
                          			        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                          			        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                          			        buttonCancel.setOnClickListener(new Button.OnClickListener(){
                          		                @Override
                          		                public void onClick(View v) {
                          		                   dialogView.dismiss();
                          		                }
                          			        });
                          			        textView.setText(getString(R.string.account_new_confirm_password_empty));
                          			        dialogView.show();
                                         } else
                                         if (input3.getText().toString().trim().compareTo(input2.getText().toString().trim())!=0) {
                                         	final Dialog dialogView = new Dialog(AccountForgetPasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                          			        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                          			        dialogView.setContentView(R.layout.account_dialog);
                          			        dialogView.setCancelable(false);
                          			        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                          			        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                          			        buttonCancel.setOnClickListener(new Button.OnClickListener(){
                          		                @Override
                          		                public void onClick(View v) {
                          		                   dialogView.dismiss();
                          		                }
                          			        });
                          			        textView.setText(getString(R.string.account_new_confirm_password_not_match));
                          			        dialogView.show();
                                         } else {
	                                    	 
	                                		// All checks passed: the spinner goes up, a worker
	                                		// sends the reset and this dialog is closed at once,
	                                		// so a failed reset leaves the user on the main screen
	                                		// with an error message.
	                                		isProgress = true;
	                            			setUIToWait(true);
	                            			
	                                        Thread workThread = new Thread(new Runnable() {
			                                     public void run() {
			                                     	Message msg = new Message();
			                                     	requestSeq++;
			                                     	msg.arg2 = requestSeq;
			                                     	
			                						// Argument order is account, new password, then the
			                						// code typed in the dialog; ResetPassword passes
			                						// them on to the client in its own order.
			                						int retValue = ResetPassword(account, input2.getText().toString().trim(), input.getText().toString().trim());
			                                    	
			                                    	msg.what = MY_MESSAGE_RESET_PASSWORD_RESULT;
			                                    	msg.arg1 = retValue;
			                                    	handler.sendMessage(msg);
			                                     }
			                                 });
			                                 workThread.start();

                                         	 d.dismiss();
                                         }
                                     }
                                 });
                            }
                        });
				        d.show();
    				} else {
    					final Dialog dialogView = new Dialog(AccountForgetPasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				        dialogView.setContentView(R.layout.account_dialog);
				        dialogView.setCancelable(false);
				        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
				        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
				        buttonCancel.setOnClickListener(new Button.OnClickListener(){
			                @Override
			                public void onClick(View v) {
			                   dialogView.dismiss();
			                }
				        });
				        // ERROR_CODE.CodeMessage turns the status into the message shown; the
				        // leading "" makes the result a String for setText.
				        textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
				        dialogView.show();
    				}
    				break;
    			// Email result: same flow as the phone case, but the heading and code hint ask for
    			// the code sent by email, and this branch attaches no reveal handlers to the
    			// password fields.
    			case MY_MESSAGE_REQUEST_CODE_EMAIL_RESULT:
    				isProgress = false;
    				setUIToWait(false);
    				if (msg.arg1 == 0) {
    			        final Dialog d = new Dialog(AccountForgetPasswordActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    			        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
    			        d.setContentView(R.layout.account_forget_password2);
    			        d.setTitle("");
    			        
    			        TextView textEnterCode = (TextView)d.findViewById(R.id.textView1);
    			        textEnterCode.setText(R.string.my_please_enter_code_email);

    			        EditText editAccount2 = (EditText)d.findViewById(R.id.editText123);
			            editAccount2.setText(accountTmp);
			        	
				        EditText editAccount = (EditText)findViewById(R.id.editText1);
				        final String account = editAccount.getText().toString().trim().trim();
				        
				        FrameLayout buttonBack = (FrameLayout)d.findViewById(R.id.buttonBack);
				        buttonBack.setOnClickListener(new View.OnClickListener() {
				            Dialog tmpDialog = d;
				            @Override
				        	public void onClick(View v) {
					        	tmpDialog.dismiss();
					        }
				        });
				        
                        final EditText input = (EditText)d.findViewById(R.id.editText1);
                        final EditText input2 = (EditText)d.findViewById(R.id.editText2);
                        final EditText input3 = (EditText)d.findViewById(R.id.editText3);
                        

			            input.setHint(R.string.my_validation_code_email);
				        d.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                 Button b = (Button) d.findViewById(R.id.button3);
                                 b.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View view) {
                                         // Same checks as the phone dialog, with an email-specific
                                         // message for an empty code.
                                         if (input.getText().toString().trim().length()==0) {
                                         	final Dialog dialogView = new Dialog(AccountForgetPasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                          			        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                          			        dialogView.setContentView(R.layout.account_dialog);
                          			        dialogView.setCancelable(false);
                          			        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                          			        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                          			        buttonCancel.setOnClickListener(new Button.OnClickListener(){
                          		                @Override
                          		                public void onClick(View v) {
                          		                   dialogView.dismiss();
                          		                }
                          			        });
                          			        textView.setText(getString(R.string.account_email_validation_code_empty));
                          			        dialogView.show();
                                         } else
                                         if (input2.getText().toString().trim().length()==0) {
                                         	final Dialog dialogView = new Dialog(AccountForgetPasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                          			        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                          			        dialogView.setContentView(R.layout.account_dialog);
                          			        dialogView.setCancelable(false);
                          			        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                          			        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                          			        buttonCancel.setOnClickListener(new Button.OnClickListener(){
                          		                @Override
                          		                public void onClick(View v) {
                          		                   dialogView.dismiss();
                          		                }
                          			        });
                          			        textView.setText(getString(R.string.account_new_password_empty));
                          			        dialogView.show();
                                         } else
                                         if (input3.getText().toString().trim().length()==0) {
                                         	final Dialog dialogView = new Dialog(AccountForgetPasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                          			        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                          			        dialogView.setContentView(R.layout.account_dialog);
                          			        dialogView.setCancelable(false);
                          			        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                          			        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                          			        buttonCancel.setOnClickListener(new Button.OnClickListener(){
                          		                @Override
                          		                public void onClick(View v) {
                          		                   dialogView.dismiss();
                          		                }
                          			        });
                          			        textView.setText(getString(R.string.account_new_confirm_password_empty));
                          			        dialogView.show();
                                         } else
                                         if (input3.getText().toString().trim().compareTo(input2.getText().toString().trim())!=0) {
                                         	final Dialog dialogView = new Dialog(AccountForgetPasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                          			        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                          			        dialogView.setContentView(R.layout.account_dialog);
                          			        dialogView.setCancelable(false);
                          			        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                          			        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                          			        buttonCancel.setOnClickListener(new Button.OnClickListener(){
                          		                @Override
                          		                public void onClick(View v) {
                          		                   dialogView.dismiss();
                          		                }
                          			        });
                          			        textView.setText(getString(R.string.account_new_confirm_password_not_match));
                          			        dialogView.show();
                                         } else {
	                                    	 
	                                		isProgress = true;
	                            			setUIToWait(true);
	                            			
	                                        Thread workThread = new Thread(new Runnable() {
			                                     public void run() {
			                                     	Message msg = new Message();
			                                     	requestSeq++;
			                                     	msg.arg2 = requestSeq;
			                                     	
			                						int retValue = ResetPassword(account, input2.getText().toString().trim(), input.getText().toString().trim());
			                                    	
			                                    	msg.what = MY_MESSAGE_RESET_PASSWORD_RESULT;
			                                    	msg.arg1 = retValue;
			                                    	handler.sendMessage(msg);
			                                     }
			                                 });
			                                 workThread.start();

                                         	 d.dismiss();
                                         }
                                     }
                                 });
                            }
                        });
				        d.show();
    				} else {
    					final Dialog dialogView = new Dialog(AccountForgetPasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				        dialogView.setContentView(R.layout.account_dialog);
				        dialogView.setCancelable(false);
				        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
				        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
				        buttonCancel.setOnClickListener(new Button.OnClickListener(){
			                @Override
			                public void onClick(View v) {
			                   dialogView.dismiss();
			                }
				        });
				        textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
				        dialogView.show();
    				}
    				break;
    			// Reset result: on success the message button also finishes this activity; on
    			// failure only the message closes and the user stays on this screen.
    			case MY_MESSAGE_RESET_PASSWORD_RESULT:
    				isProgress = false;
    				setUIToWait(false);
    				if (msg.arg1 == 0) {
    					final Dialog dialogView = new Dialog(AccountForgetPasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				        dialogView.setContentView(R.layout.account_dialog);
				        dialogView.setCancelable(false);
				        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
				        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
				        buttonCancel.setOnClickListener(new Button.OnClickListener(){
			                @Override
			                public void onClick(View v) {
			                   dialogView.dismiss();
			                   // finish() follows dismiss, so the screen closes only once the user
			                   // acknowledges the success.
			                   finish();
			                }
				        });
				        textView.setText(getString(R.string.reset_password_success));
				        dialogView.show();
    				} else {
    					final Dialog dialogView = new Dialog(AccountForgetPasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				        dialogView.setContentView(R.layout.account_dialog);
				        dialogView.setCancelable(false);
				        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
				        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
				        buttonCancel.setOnClickListener(new Button.OnClickListener(){
			                @Override
			                public void onClick(View v) {
			                   dialogView.dismiss();
			                }
				        });
				        textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
				        dialogView.show();
    				}
    				break;
			}
		}
	};

	/**
	 * Unit conversions that round to the nearest whole pixel by adding 0.5 before the int cast
	 * truncates; dip2px(11, 1.5f) gives 16.5 + 0.5 = 17.0, so 17.
	 */
	public static class DisplayUtil {

		// Converts dp to px for the given screen density
		public static int dip2px(float dpValue, float density) {
			return (int) (dpValue * density + 0.5f);
		}
		// Converts px to dp for the given screen density
		public static int px2dip(float pxValue, float density) {
			return (int) (pxValue / density + 0.5f);
		}
		/**
		 * px2sp divides by the font scale: px2sp(30, 1.3f) is about 23.08 + 0.5, truncated to 23.
		 */
		public static int px2sp(float pxValue, float fontScale) {
			return (int) (pxValue / fontScale + 0.5f);
		}   
		public static int sp2px(float spValue, float fontScale) {
			return (int) (spValue * fontScale + 0.5f);
		}
	}
	
	
	/**
	 * Draws the code on a white ARGB_8888 bitmap one character at a time, each character centred
	 * textSize pixels right of the previous, then adds five random lines. With width 300, height
	 * 100 and a scaled text size of 40, margin1 = (300 - 120) / 2 = 90 and margin2 = (100 + 40) /
	 * 2 = 70, so characters centre at x = 90, 130, 170 on baseline y = 70.
	 */
	public Bitmap createSecurityCodeBitmap(int width, int height, int textSize, float scale,  String securityCode) {
		// textSize arrives in sp and becomes pixels, with scale used as the font scale.
		textSize = DisplayUtil.sp2px(textSize, scale);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas localCanvas = new Canvas(bitmap);
		int margin1 = 0;
		int margin2 = 0;
		margin1 = (width - textSize * 3) / 2;
		margin2 = (height + textSize) / 2;
		localCanvas.drawColor(Color.WHITE);
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(1);
		// STROKE with width 1 draws the glyphs as thin outlines; CENTER alignment makes each x
		// passed to drawText the character's centre.
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextAlign(Paint.Align.CENTER);
        
		
		for (int i = 0; i < securityCode.length(); i++) {
			// Each character gets its own dark random colour.
			paint.setColor(randomColor(1));
			
			char tmpCh = securityCode.charAt(i);
			localCanvas.drawText("" + tmpCh, margin1 + textSize * i, margin2, paint);
		}
		Random random = new Random();
		// Endpoints come from nextInt(width) and nextInt(height), so they stay inside the bitmap;
		// createBitmap and nextInt both need width and height above 0.
		for (int j = 0; j < 5; j++) {
		    int startX = random.nextInt(width);
	        int startY = random.nextInt(height);
	        int stopX = random.nextInt(width);
	        int stopY = random.nextInt(height);
	        paint.setStrokeWidth(1);
			paint.setColor(randomColor(1));
	        localCanvas.drawLine(startX, startY, stopX, stopY, paint);
		}
		
		localCanvas.save(Canvas.ALL_SAVE_FLAG);
		localCanvas.restore();
		return bitmap;
	}
    
	/**
	 * Each channel is random in 0 to 127 and then divided by rate, so colours stay dark: rate 1
	 * allows up to 127, rate 2 up to 63, and rate 0 throws ArithmeticException.
	 */
	private int randomColor(int rate) {
		Random random = new Random();
		
		int red = random.nextInt(128) / rate;
		int green = random.nextInt(128) / rate;
		int blue = random.nextInt(128) / rate;
		return Color.rgb(red, green, blue);
	}
	
	/**
	 * Returns 0 and stores Bitmap.createBitmap(tmpBMP) in the holder when the client yields a
	 * picture; returns -1 and leaves the holder's bitmap null when it yields null.
	 */
	private int RequestCode(MyBitmap code) {
		Bitmap tmpBMP = ValtaBexApplication.mUserSysClient.RequestValidatePic4GetPassback();
		if (tmpBMP != null)
			code.tmpBMP = Bitmap.createBitmap(tmpBMP);
		int retValue = 0;
		if (tmpBMP == null) {
			retValue = -1;
		}
		return retValue;
	}


	HashMap<String,String> countries;
    /**
     * Country code sent with every client request; empty until the preselect in onCreate matches
     * or a country is picked.
     */
    String selectedCountryCode = "";
	String [] listCountryCode = null;
	String [] listCountry = null;

	/**
	 * The email address goes to the client unchanged, together with the selected country code.
	 */
	int RequestCodeEmail(String userID, String code) {
		return ValtaBexApplication.mUserSysClient.RequestUserValidateCode4GetPassBack(userID, code, selectedCountryCode);
	}
	/**
	 * Drops one leading '0' and prepends the prefix GetCountryZipCode gives for the selected
	 * country: with prefix P, "0912345678" becomes P followed by "912345678", while "00912" keeps
	 * one zero.
	 */
	int RequestCodePhone(String userID, String code) {
		String accountNew = userID;
		if (accountNew.length()>0) {
			if (accountNew.charAt(0)=='0')
				accountNew = accountNew.substring(1);
		}
		accountNew = ValtaBexApplication.GetCountryZipCode(selectedCountryCode) + accountNew;
		return ValtaBexApplication.mUserSysClient.RequestUserValidateCode4GetPassBack(accountNew, code, selectedCountryCode);
	}
	
	/**
	 * Applies the same leading-zero and prefix rewrite only when
	 * AccountRegisterActivity.isValidPhoneNumber accepts the account; other accounts pass
	 * unchanged. The client call takes the code before the password, the reverse of this method's
	 * parameters.
	 */
	int ResetPassword(String userID, String Password, String validationCode) {
		ValtaBexApplication.MyLog("e", "myu", "ResetPassword " + userID);
		String accountNew = userID;
		if (AccountRegisterActivity.isValidPhoneNumber(userID)) {
			if (accountNew.length()>0) {
				if (accountNew.charAt(0)=='0')
					accountNew = accountNew.substring(1);
			}
			accountNew = ValtaBexApplication.GetCountryZipCode(selectedCountryCode) + accountNew;
		}

		return ValtaBexApplication.mUserSysClient.RequestSetNewPassword(accountNew, validationCode, Password, selectedCountryCode);
	}
    

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode) {
	    	case 66666:
			     // The country list returns RESULT_FIRST_USER plus the chosen index as its
			     // resultCode; RESULT_CANCELED (backed out) keeps the country.
			     if (resultCode < RESULT_FIRST_USER)
			    	 break;
			     AutoCompleteTextView textTmp = (AutoCompleteTextView)findViewById(R.id.autoCompleteTextView1);
			     // The index is resultCode minus RESULT_FIRST_USER: with RESULT_FIRST_USER at 1, a
			     // resultCode of 3 picks listCountryCode[2]. The index must fall inside the array
			     // built in onCreate.
			     selectedCountryCode = listCountryCode[resultCode - RESULT_FIRST_USER];

		         // Refreshes the prefix text and flag the same way the preselect in onCreate does.
		         textTmp.setText("+" + ValtaBexApplication.GetCountryZipCode(selectedCountryCode));
	                	        
	             Drawable drawable = getResources().getDrawable(ValtaBexApplication.GetCountryDrawable(selectedCountryCode));
	             ImageView imageCountry = (ImageView)findViewById(R.id.imageView53);
	             imageCountry.setImageDrawable(drawable);
			     break;
	    }
	}


	/**
	 * Opens the country list with request code 66666, the value onActivityResult matches to apply
	 * the choice.
	 */
	public void OnClickCountryList(View view) {
		
		Intent intent = new Intent(this, AccountCountryList.class);
		startActivityForResult(intent, 66666);
	}

	
}
