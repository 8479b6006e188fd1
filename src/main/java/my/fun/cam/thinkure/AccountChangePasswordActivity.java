/*
 * Runs a change-password screen. The user fills in old, new and confirm fields, and local checks
 * reject bad input with a message dialog. Valid input starts a worker thread that calls the
 * user-system client and posts the result code to the handler, tagged with the current request
 * number. The handler drops results that are stale or that arrive while the activity is finishing.
 * On success it saves the new password in the local database, shows a dialog and, when that dialog
 * is closed, finishes with result 44444; on failure it shows the client's error message.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.usersysclient.ERROR_CODE;

public class AccountChangePasswordActivity extends Activity {
	/**
	 * Static, so it outlives one activity instance; it is true from the moment a valid request
	 * starts until its result is handled or the user cancels, and onResume uses it to bring back
	 * the wait dialog.
	 */
	private static boolean isProgress = false;
	/**
	 * Static request counter; a result is only handled if its tag still equals this value, so any
	 * later increment (a new request or a back-key cancel) makes older results stale.
	 */
	static int requestSeq = 0;
	dbHelper SQLHelper;
	SQLiteDatabase db;
	
	/**
	 * Message code the worker thread uses to deliver the change-password result; arg1 carries the
	 * result code and arg2 the request number.
	 */
	final int MY_MESSAGE_CHANGE_PASSWORD_RESULT = 7000;
	
	private String userID="";
	private String account="";
	private String password="";
	private ProgressDialog progressDialog = null;

	/**
	 * Runs on the main thread, so dialogs and views can be touched here; worker threads reach it
	 * only through sendMessage.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("mlog", "myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);
			ValtaBexApplication.MyLog("e", "myu", "accountchangepassword handleMessage isFinishing"+ isFinishing());
			// ignore results of cancelled or outdated requests
			if(!isFinishing() && msg.arg2 == requestSeq) {
				switch(msg.what) {
	            case MY_MESSAGE_CHANGE_PASSWORD_RESULT:
	            	// Clears the flag before hiding the wait dialog so that a later onResume does
	            	// not show it again.
	            	isProgress = false;
	            	setUIToWait(false);
	            	// Zero is the only value treated as success; any other code goes to the error
	            	// dialog.
	            	if(msg.arg1 == 0)
	            	{
	            		// Reads the new password again from the field at result time instead of
	            		// using the value captured when the request was sent.
	            		EditText editPasswordNew = (EditText) findViewById(R.id.editText2);            		
	            		String passwordNew = editPasswordNew.getText().toString().trim();
	            		// Keeps the stored password in step with the server, so later logins from
	            		// the stored account use the new value.
	            		SQLHelper.WriteAccountPassword(db, account, passwordNew);
	            		
	            		final Dialog dialogView = new Dialog(AccountChangePasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		       			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		       			dialogView.setContentView(R.layout.account_dialog);
		       			// Not cancelable, so the button is the only way out and the
		       			// finish-with-result step below always runs.
		       			dialogView.setCancelable(false);
		       			TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
		       			Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
		       			buttonCancel.setOnClickListener(new View.OnClickListener() {
		       				@Override
		       				public void onClick(View v) {
		       					dialogView.dismiss();
		       					// Result code 44444 tells the calling activity that the password
		       					// was changed.
		       					AccountChangePasswordActivity.this.setResult(44444);
		       					AccountChangePasswordActivity.this.finish();
							}
						});
		       			textView.setText(getString(R.string.account_change_password_success));
		       			dialogView.show();
	            	} else {	            		
	            		final Dialog dialogView = new Dialog(AccountChangePasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		       			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		       			dialogView.setContentView(R.layout.account_dialog);
		       			dialogView.setCancelable(false);
		       			TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
		       			Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
		       			buttonCancel.setOnClickListener(new View.OnClickListener() {
		       				@Override
		       				public void onClick(View v) {
		       					dialogView.dismiss();
							}
						});
		       			// Turns the server or client error code into user-facing text.
		       			textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
		       			dialogView.show();	            		
	            	}
					break;
	            }
			}
		}
	};
	
	/**
	 * With true, it replaces any existing wait dialog with a new one that the back key can cancel;
	 * with false, it only dismisses the current one.
	 */
	private void setUIToWait(boolean wait) {
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: "+wait+" "+progressDialog);
		if(wait){
			// Dismissing first means at most one progress dialog exists, for example when onResume
			// calls this while an old one is still open.
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
				
			LinearLayout tmpLayout = new LinearLayout(AccountChangePasswordActivity.this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			ProgressBar bar = new ProgressBar(AccountChangePasswordActivity.this);
			tmpLayout.addView(bar);
						
			// Shows an empty dialog and then replaces its content with a bare spinner, so no title
			// or message text appears.
			progressDialog = ProgressDialog.show(AccountChangePasswordActivity.this, null, null);
			progressDialog.setContentView(tmpLayout);
			
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					// Acts only on the first back event, so a held key does not raise the counter
					// more than once.
					if(keyCode==KeyEvent.KEYCODE_BACK&&(event.getRepeatCount()==0)){
						ValtaBexApplication.MyLog("e", "myu", "Cancel Request "+requestSeq);
						// Cancels by making the in-flight result stale rather than stopping the
						// worker thread; the network call still finishes, but the handler ignores
						// it.
						requestSeq++;
						isProgress = false;
						progressDialog.dismiss();
						return true;
					}else{
						return false;
					}
				}
			});
		}else{
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
		}
	}
	
	@Override
    protected void onPause() {
		super.onPause();
		// Dialogs must not stay attached to a paused window; the isProgress flag is left alone so
		// onResume can show the dialog again.
		setUIToWait(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Shows the wait dialog again after a pause while a request is still outstanding.
		if(isProgress)setUIToWait(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
        // If the send-log flag is 1, the flag is reset to 0 and the activity closes before any
        // layout or database is set up, so no other method here may run on that path.
        if(SystemParameterUtil.getSendLog(getApplicationContext()) == 1) //exception happened. reset flag and exit
        {
                ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
                SystemParameterUtil.setSendLog(getApplicationContext(), 0);
                this.finish();
        } else {
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.account_change_password);

            // Opens the local database named "db" at schema version 22; the handler uses this
            // handle to store the new password.
            SQLHelper = new dbHelper(this, "db", null, 22);
            db = SQLHelper.getWritableDatabase();
            
            final EditText textpassword = (EditText)findViewById(R.id.editText1);
    		textpassword.setTypeface(Typeface.DEFAULT);
    		Button buttonShowPassword = (Button)findViewById(R.id.Button01);
    		// Press-and-hold reveal: ACTION_DOWN shows the old password as plain text, and
    		// ACTION_UP masks it again.
    		buttonShowPassword.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Button pressed
						ValtaBexApplication.MyLog("e", "myu", "MotionEvent.ACTION_DOWN");
						textpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						textpassword.setTransformationMethod(null);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						// Button released
						ValtaBexApplication.MyLog("e", "myu", "MotionEvent.ACTION_UP");
						textpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						textpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
					// Returning false leaves the event unconsumed, so the button's normal touch
					// handling still runs.
					return false;
				}
            });
    		
    		final EditText textpassword2 = (EditText)findViewById(R.id.editText2);
    		textpassword2.setTypeface(Typeface.DEFAULT);
    		Button buttonShowPassword2 = (Button)findViewById(R.id.Button02);
    		buttonShowPassword2.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Button pressed
						ValtaBexApplication.MyLog("e", "myu", "MotionEvent.ACTION_DOWN");
						textpassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						textpassword2.setTransformationMethod(null);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						// Button released
						ValtaBexApplication.MyLog("e", "myu", "MotionEvent.ACTION_UP");
						textpassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						textpassword2.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
					return false;
				}
            });
    		
    		final EditText textpassword3 = (EditText)findViewById(R.id.editText3);
    		textpassword3.setTypeface(Typeface.DEFAULT);
    		Button buttonShowPassword3 = (Button)findViewById(R.id.Button03);
    		buttonShowPassword3.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Button pressed
						ValtaBexApplication.MyLog("e", "myu", "MotionEvent.ACTION_DOWN");
						textpassword3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						textpassword3.setTransformationMethod(null);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP) {
						// Button released
						ValtaBexApplication.MyLog("e", "myu", "MotionEvent.ACTION_UP");
						textpassword3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						textpassword3.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
					return false;
				}
            });
    		
    		// The launching intent must carry "account" and "password" extras; ChangePassword uses
    		// them to set up the client and to log in again.
    		Bundle b = getIntent().getExtras();
    		account = b.getString("account");
    		password = b.getString("password");
        }
	}

    /**
     * Checks run in a fixed order and only the first failure is reported; input is trimmed first,
     * so " abc " counts as "abc" and a field holding only spaces counts as empty.
     */
    public void OnClickChangePassword(View view)
    {
    	EditText editPasswordOld = (EditText) findViewById(R.id.editText1);
		EditText editPasswordNew = (EditText) findViewById(R.id.editText2);
		EditText editPasswordNew2 = (EditText) findViewById(R.id.editText3);
		
		final String passwordOld = editPasswordOld.getText().toString().trim();
		final String passwordNew = editPasswordNew.getText().toString().trim();
		final String passwordNew2 = editPasswordNew2.getText().toString().trim();
		
		if (passwordOld.length() == 0) {
			final Dialog dialogView = new Dialog(AccountChangePasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
           	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
           	dialogView.setContentView(R.layout.account_dialog);
           	dialogView.setCancelable(false);
           	TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
           	Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
           	buttonCancel.setOnClickListener(new View.OnClickListener() {
    		   	@Override
    		   	public void onClick(View v) {
    		        dialogView.dismiss();
    		    }
    		});
           	textView.setText(getString(R.string.account_old_password_empty));
           	dialogView.show();
		} else if (passwordNew.length() == 0) {
			final Dialog dialogView = new Dialog(AccountChangePasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
           	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
           	dialogView.setContentView(R.layout.account_dialog);
           	dialogView.setCancelable(false);
           	TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
           	Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
           	buttonCancel.setOnClickListener(new View.OnClickListener() {
    		   	@Override
    		   	public void onClick(View v) {
    		        dialogView.dismiss();
    		    }
    		});
           	textView.setText(getString(R.string.account_new_password_empty));
           	dialogView.show();
		} else if (passwordNew2.length() == 0) {
			final Dialog dialogView = new Dialog(AccountChangePasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
           	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
           	dialogView.setContentView(R.layout.account_dialog);
           	dialogView.setCancelable(false);
           	TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
           	Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
           	buttonCancel.setOnClickListener(new View.OnClickListener() {
    		   	@Override
    		   	public void onClick(View v) {
    		        dialogView.dismiss();
    		    }
    		});
           	textView.setText(getString(R.string.account_new_confirm_password_empty));
           	dialogView.show();
		} else if (passwordNew2.compareTo(passwordNew)!=0) {
			final Dialog dialogView = new Dialog(AccountChangePasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
           	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
           	dialogView.setContentView(R.layout.account_dialog);
           	dialogView.setCancelable(false);
           	TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
           	Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
           	buttonCancel.setOnClickListener(new View.OnClickListener() {
    		   	@Override
    		   	public void onClick(View v) {
    		        dialogView.dismiss();
    		    }
    		});
           	textView.setText(getString(R.string.account_new_confirm_password_not_match));
           	dialogView.show();
		} else if (passwordNew2.compareTo(passwordOld)==0) {
			final Dialog dialogView = new Dialog(AccountChangePasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
           	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
           	dialogView.setContentView(R.layout.account_dialog);
           	dialogView.setCancelable(false);
           	TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
           	Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
           	buttonCancel.setOnClickListener(new View.OnClickListener() {
    		   	@Override
    		   	public void onClick(View v) {
    		        dialogView.dismiss();
    		    }
    		});
           	textView.setText(getString(R.string.account_new_old_password_same));
           	dialogView.show();
		} else {
			// Set before the thread starts so a pause and resume during the request brings back
			// the wait dialog.
			isProgress = true;
			setUIToWait(true);
			Thread workThread = new Thread(new Runnable() {
				public void run() {
					Message msg = new Message();
					// The worker itself raises the counter and tags its message with it, so any
					// earlier request still running becomes stale.
					requestSeq++;
					msg.arg2 = requestSeq;					
					// Blocking network call, which is why it runs on this thread and not on the
					// main thread.
					int retValue = ChangePassword(userID, passwordOld, passwordNew);

					msg.what = MY_MESSAGE_CHANGE_PASSWORD_RESULT;
					msg.arg1 = retValue;
					// Hands the result to the main-thread handler, which compares arg2 with
					// requestSeq before acting.
					handler.sendMessage(msg);
				}
			});
			workThread.start();
		}
    }
    
    /**
     * Returns the result code from the change request, with one login retry. The userID argument
     * is only written to the log; the request goes through the shared client's session.
     */
    int ChangePassword(String userID, String passwordOld, String passwordNew)
    {
    	ValtaBexApplication.MyLog("e", "myu", "ChangePassword "+userID);
    	// Called before the request so the shared client exists and is set up for this account and
    	// password.
    	ValtaBexApplication.CheckmUserSysClient(account, password, this.getApplicationContext());
		int retValue = ValtaBexApplication.mUserSysClient.RequestModifyPassword(passwordOld, passwordNew);
		// session expired: log in again and retry
		 if(retValue == -113 || retValue == -114) {
         	ValtaBexApplication.CheckmUserSysClient(account, password, this.getApplicationContext());
             retValue = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext()), SystemParameterUtil.getCountry(getApplicationContext())).getResult();
             if(retValue == 0) {
            	 retValue = ValtaBexApplication.mUserSysClient.RequestModifyPassword(passwordOld, passwordNew);
             }
         }
		return retValue;
    }
    
    /**
     * Closes the screen without setting a result, so the caller cannot tell a back press from any
     * other exit without a result.
     */
    public void OnClickBack(View view)
    {
    	finish();
    }
}
