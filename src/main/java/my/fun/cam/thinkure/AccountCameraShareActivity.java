/*
 * Lets a signed-in user share one camera, either with another account (the family option) or as a
 * live share guarded by a question and answer (the friend option). Each request runs its blocking
 * call on a worker thread and posts its result code to a handler on the UI thread. A static
 * sequence number lets the back key cancel a pending request. A static progress flag keeps the
 * wait spinner across pause and resume. A separate country-list activity supplies the country code
 * used to prefix phone numbers, and onCreate needs the launching intent to carry the camera ID,
 * account and password.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.SharePublishContext;
import com.ralnoria.usersysclient.SharePublishResult;

import java.util.HashMap;
import java.util.Locale;

public class AccountCameraShareActivity extends Activity {	
	/**
	 * Static, so every instance of this activity shares them; each onCreate rebinds them to its
	 * own views, and the listeners and OnClickAddShareUser read them from there.
	 */
	private static RadioButton radioFamily, radioFriend;
	private static TableRow rowFamily, rowFriend;
	
	/**
	 * True from the moment a request starts until its result is handled or the back key cancels
	 * it; being static it outlives a single activity instance, and onResume uses it to show the
	 * spinner again.
	 */
	private static boolean isProgress = false;
	/**
	 * Each worker thread increments this and stamps the new value in arg2, and the handler acts
	 * only on a message whose arg2 still equals it. Example: a request takes 3, the back key
	 * raises the value to 4, and the reply stamped 3 is then dropped.
	 */
	static int requestSeq = 0;
	
	ImageView imageCountry = null;
	HashMap<String, String> countries;
	
	/**
	 * Values of Message.what that tell the handler which of the two requests a result code belongs
	 * to.
	 */
	final int MY_MESSAGE_ADD_SHARE_USER_RESULT = 5000;
	final int MY_MESSAGE_ADD_SHARE_LIVE_RESULT = 5001;
	private ProgressDialog progressDialog = null;
	
	/**
	 * Filled from the intent extras in onCreate; account and password are reused for every
	 * re-login inside AddShareLive and AddShareUser.
	 */
	String cameraID = "";
	String account = "";
	String password = "";
	
    /**
     * Stays empty when no supported country matches; it supplies the phone prefix in AddShareUser
     * and is also sent with the share request.
     */
    String selectedCountryCode = "";
	String[] listCountryCode = null;
	String[] listCountry = null;
	
    /**
     * Passing true replaces any current dialog with a modal spinner that the back key can cancel,
     * and passing false only dismisses it; the progress flag is left to the callers.
     */
    private void setUIToWait(boolean wb) {
    	ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + wb+ " " + progressDialog);
    	
        if (wb) {
        	// Dismissing first keeps repeated true calls, such as onResume during a pending
        	// request, from stacking spinners.
        	if (progressDialog !=null) {
        		progressDialog.dismiss();
        	}
        	LinearLayout tmpLayout = new LinearLayout(this);
        	tmpLayout.setOrientation(LinearLayout.VERTICAL);

        	ProgressBar progressSpinner = new ProgressBar(this);
        	tmpLayout.addView(progressSpinner);

        	// Shown with no title or message, then its content is swapped for a layout holding
        	// only a spinner.
        	progressDialog = ProgressDialog.show(this, null, null);
        	progressDialog.setContentView(tmpLayout);

        	progressDialog.setOnKeyListener(new Dialog.OnKeyListener(){
	      		public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
	      	        // Only the first press of a held back key cancels; the repeats that follow are
	      	        // not handled here.
	      	        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	      	        	ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
	      	        	// Advancing the sequence makes the pending response be ignored
	      	        	requestSeq ++;
	      	        	isProgress = false;
	      	        	progressDialog.dismiss();
	      	            return true;
	      	        }
	      	        return false;
	      	    }
	      	} );

    	} else {
    		if (progressDialog !=null) {
    			progressDialog.dismiss();
    		}
    	}
    }
	
	@Override
	protected void onPause() {
		super.onPause();

		// The dialog goes when the activity leaves the foreground, but isProgress is left set, so
		// onResume restores the spinner if the request is still running.
		setUIToWait(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (isProgress)
			setUIToWait(true);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
		
		
		// When the send-log flag is 1, it is reset to 0 and the activity finishes before any
		// layout is set, so nothing below runs.
		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			this.finish();
			
			return;
		}		
		
		// The no-title feature must be requested before setContentView, which is why both window
		// calls come first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.account_camera_share);
		imageCountry = (ImageView) this.findViewById(R.id.imageView66);

        TableRow rr = (TableRow)this.findViewById(R.id.TableRow01);
	    rr.setVisibility(View.VISIBLE);

		String[] countryCodes = ValtaBexApplication.supportedCoutry;
		ValtaBexApplication.MyLog("e", "myu", "countryCodes " + countryCodes.length);

		// Parallel arrays, where index i in both refers to the same country. The display names
		// come from Locale in the device's current language, and the country list result and the
		// dialog listener both index into them.
		listCountry = new String[countryCodes.length];
		listCountryCode = new String[countryCodes.length];
		for(int i=0;i<countryCodes.length;i++) {
			listCountryCode[i] = countryCodes[i];
			Locale locale = new Locale("", countryCodes[i]);
			
			listCountry[i] = locale.getDisplayCountry();
		}
		
		AutoCompleteTextView textViewCountry = (AutoCompleteTextView) this.findViewById(R.id.autoCompleteTextView1);
        
        // The stored country wins, and the device locale's region is the fallback. Example: with
        // nothing stored and a default locale of en_US, "US" is matched if it is supported.
        String tmpSelectedCountryCode = SystemParameterUtil.getCountry(getApplicationContext());
        if (tmpSelectedCountryCode.length() == 0)
        	tmpSelectedCountryCode = Locale.getDefault().getCountry();
        
		// With no match, selectedCountryCode stays empty and the text and flag keep their layout
		// defaults.
		for(int i=0;i<countryCodes.length;i++) {
			if (listCountryCode[i].equals(tmpSelectedCountryCode) ) { 
				selectedCountryCode = listCountryCode[i];
				textViewCountry.setText("+" + ValtaBexApplication.GetCountryZipCode(selectedCountryCode));
				
				Drawable drawable = this.getResources().getDrawable(ValtaBexApplication.GetCountryDrawable(selectedCountryCode));
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());  
				imageCountry.setImageDrawable(drawable);
	        	break;
	        }
		}
		// The launching intent must carry extras; without them b is null and the next line throws.
		Bundle b = getIntent().getExtras();
		cameraID = b.getString("cameraID");
		account = b.getString("account");
		password = b.getString("password");

		EditText editCameraID = (EditText) findViewById(R.id.editText1);
		EditText editUserName = (EditText) findViewById(R.id.editText3);
		editCameraID.setText(cameraID);
		// The camera ID is shown but locked, and the user-name field is hidden, although
		// OnClickAddShareUser still reads its text.
		editCameraID.setEnabled(false);
		editUserName.setVisibility(View.GONE);

		rowFamily = (TableRow) findViewById(R.id.tableRow2);
		rowFriend = (TableRow) findViewById(R.id.tableRow3);

		radioFamily = (RadioButton) findViewById(R.id.radioButton1);
		radioFriend = (RadioButton) findViewById(R.id.radioButton3);
		
		// These two listeners keep the radios exclusive by unchecking the other one, and they
		// shade the chosen row light gray and the other white; unchecking a radio changes nothing.
		radioFamily.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					radioFriend.setChecked(false);
					rowFriend.setBackgroundColor(Color.WHITE);
					rowFamily.setBackgroundColor(Color.LTGRAY);
				}				
			}			
		});
		radioFriend.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					radioFamily.setChecked(false);
					rowFamily.setBackgroundColor(Color.WHITE);
					rowFriend.setBackgroundColor(Color.LTGRAY);
				}				
			}
		});
	}
	
	public void OnClickCancel(View v) {
		finish();
	}

	/**
	 * Starts one of two requests depending on which radio is checked; with neither checked the
	 * click does nothing.
	 */
	public void OnClickAddShareUser(View v) {
		if (radioFamily.isChecked()) { 
			EditText editCameraID = (EditText) findViewById(R.id.editText1);
			EditText editUserID = (EditText) findViewById(R.id.editText2);
			EditText editUserName = (EditText) findViewById(R.id.editText3);

			final String cameraID = editCameraID.getText().toString().trim().trim();
			final String userID = editUserID.getText().toString().trim().trim(); 
			final String userName = editUserName.getText().toString().trim().trim();

			// Empty input is rejected with a dialog and nothing is sent; the camera ID is checked
			// before the user ID.
			if (cameraID.length() == 0) {
				final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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

			} else if (userID.length() == 0) {
					final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
					
					textView.setText(getString(R.string.account_username_empty));
					dialogView.show();

			} else {
					// The flag and spinner are set on the UI thread before the worker starts, so a
					// fast reply cannot arrive before the spinner exists.
					isProgress = true;
					setUIToWait(true);

					new Thread(new Runnable() {
						public void run() {
							Message m = new Message();
							// The sequence number is taken on the worker thread just before the
							// blocking call, and the result message carries it back.
							requestSeq ++;
							m.arg2 = requestSeq;

							int retValue = AddShareUser(cameraID, userID, userName);

							m.what = MY_MESSAGE_ADD_SHARE_USER_RESULT;
							m.arg1 = retValue;
							handler.sendMessage(m);
						}
					}).start();
			}			
			
		} else if (radioFriend.isChecked()) {

			Spinner choiceQuestion = (Spinner) findViewById(R.id.spinner1);
			Spinner choiceVideoType = (Spinner) findViewById(R.id.spinner2);
			Spinner spinner = (Spinner) findViewById(R.id.spinner3);
			EditText editAnswer = (EditText) findViewById(R.id.editText5);

			final SharePublishContext tmpContext = new SharePublishContext();
			
			// The start time is in whole seconds since the epoch, not milliseconds.
			long times = System.currentTimeMillis()/1000;
	
			String tmpPermissionsDesc = "";
			String tmpDescriptor = "test desc";
			String tmpDeviceID = cameraID;
			// The duration and share type are fixed. The category and question IDs are zero-based
			// spinner positions, so they depend on the order of the spinner items.
			final int tmpDuration = 999999;
			String tmpShareTitle = "test title";
			final int tmpShareType = 0;
			final int tmpCategoryID = choiceVideoType.getSelectedItemPosition();
			
			int tmpQID = choiceQuestion.getSelectedItemPosition();
			
			// The answer is only trimmed; an empty answer is still sent.
			String tmpPin = editAnswer.getText().toString().trim();

			tmpContext.setPermissionsDesc(tmpPermissionsDesc);
			tmpContext.setDescriptor(tmpDescriptor);
			tmpContext.setDeviceID(tmpDeviceID);
			tmpContext.setDuration(tmpDuration);
			tmpContext.setShareTitle(tmpShareTitle);
			tmpContext.setShareType(tmpShareType);
			tmpContext.setStartTime(times);
			tmpContext.setCategoryId(tmpCategoryID);
			tmpContext.setValidateQuestionId(tmpQID);
			tmpContext.setValidateQuestionAnswer(tmpPin);

			isProgress = true;
			setUIToWait(true);

			new Thread(new Runnable() {
				public void run() {
					Message m = new Message();
					requestSeq ++;
					m.arg2 = requestSeq;
					
					SharePublishResult result = new SharePublishResult();
					int retValue = AddShareLive(tmpContext, result);
								
					m.what = MY_MESSAGE_ADD_SHARE_LIVE_RESULT;
					m.arg1 = retValue;
					handler.sendMessage(m);
				}
			}).start();
		}
	}

	/**
	 * Blocking, and called only from the worker thread. It copies the final result code, share ID
	 * and token into the caller's result and returns the code, where 0 is success.
	 */
	int AddShareLive(SharePublishContext ctx, SharePublishResult result) {
		int retValue = 0;
		ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		SharePublishResult tmpResult = ValtaBexApplication.mUserSysClient.RequestPublishShare(ctx);
		// While the publish returns -113 or -114, this logs in again. A login code of 0 retries
		// the publish. Any other login code becomes the result, and the loop ends unless that code
		// is also -113 or -114. Example: the publish gives -113, the login gives 0, the retry
		// gives 0, and 0 is returned.
		while (tmpResult.getResult() == -113 || tmpResult.getResult() == -114) {
			ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
			int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, 
					ValtaBexApplication.getLocaldeviceId(getApplicationContext()),
					SystemParameterUtil.getCountry(getApplicationContext())).getResult();
			tmpResult.setResult(retValueLogin);
			if (tmpResult.getResult() == 0) {
				tmpResult = ValtaBexApplication.mUserSysClient.RequestPublishShare(ctx);
			}
		}
		
		result.setResult(tmpResult.getResult());
		result.setShare_id(tmpResult.getShare_id());
		result.setToken(tmpResult.getToken());
		retValue = result.getResult();
		
		ValtaBexApplication.MyLog("e", "myu", "AddShareLive " + result.getResult() + " " + result.getShare_id());
		return retValue;
	}

	int AddShareUser(String cameraID, String userID, String userName) {
		ValtaBexApplication.MyLog("e", "myu", "AddShareUser " + cameraID + " " + userID);
		int retValue = 0;
		
		String accountNew = userID;
		// Phone numbers are sent with the country calling code instead of a leading zero
		if (AccountRegisterActivity.isValidPhoneNumber(userID)) {
			// Example: if GetCountryZipCode gives 44 for the selected country, "07700900" becomes
			// "447700900"; IDs that fail the phone check are sent unchanged.
			if (accountNew.length() > 0 && accountNew.charAt(0) == '0' ) 
				accountNew = accountNew.substring(1);
			accountNew = ValtaBexApplication.GetCountryZipCode(selectedCountryCode) + accountNew;
		}
		
		ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		retValue = ValtaBexApplication.mUserSysClient.RequestShareDeviceToOther(cameraID, accountNew, selectedCountryCode);
		// Same re-login loop as AddShareLive. A failed login returning a code other than -113 or
		// -114 ends the loop, and that login code is what the handler receives.
		while (retValue == -113 || retValue == -114) {
			ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
			int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, 
					ValtaBexApplication.getLocaldeviceId(getApplicationContext()),
					SystemParameterUtil.getCountry(getApplicationContext())).getResult();
			retValue = retValueLogin;
			if (retValue == 0) {
				retValue = ValtaBexApplication.mUserSysClient.RequestShareDeviceToOther(cameraID, accountNew, selectedCountryCode);
			}
		}
		return retValue;
	}

	/**
	 * Created during field initialisation on the UI thread, so it uses the main looper and
	 * handleMessage can safely show dialogs.
	 */
	final private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("mlog", "myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);
			ValtaBexApplication.MyLog("e", "myu", "accountcamerashare handleMessage isFinishing" + isFinishing());
			
			// Results that arrive while the activity is finishing are dropped without touching the
			// UI.
			if (isFinishing())
				return;
			// Session errors send the user back to the login screen
			if (msg.arg1 == -147 || msg.arg1 == -148  || msg.arg1 == -134  || msg.arg1 == -146 || msg.arg1 == -113 ||
					msg.arg1 == -114 || msg.arg1 == -1113 || msg.arg1 == -1114) {
				// This check comes before the sequence test, so it also fires for a cancelled
				// request. The dialog's button starts login with NEW_TASK and CLEAR_TASK, which
				// clears this activity and the rest of the task.
				isProgress = false;
				setUIToWait(false);

				final Dialog dialogView = new Dialog(AccountCameraShareActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogView.setContentView(R.layout.account_dialog);
				dialogView.setCancelable(false);
				TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
				Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
				
				buttonCancel.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						dialogView.dismiss();
						Intent mainIntent = new Intent(AccountCameraShareActivity.this, AccountLoginActivity.class);
						mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						AccountCameraShareActivity.this.startActivity(mainIntent);			
						
						return;
					}
				});
				
				textView.setText(getString(R.string.my_error_146));
				dialogView.show();
				return;
			}
			
			// Ignore responses to cancelled or superseded requests
			if (msg.arg2 != requestSeq)
				return;
			
			int retValue;
			// Both cases clear the progress state. On success both show the same message, and on
			// failure they show the text from ERROR_CODE.CodeMessage.
			switch (msg.what) {
			case MY_MESSAGE_ADD_SHARE_USER_RESULT:
				isProgress = false;
				setUIToWait(false);
				
				retValue = msg.arg1;
				if (retValue == 0) {
					final Dialog dialogView = new Dialog(AccountCameraShareActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
							
							Intent retIntent = new Intent();
							retIntent.putExtras(bundle); 
							// Confirming success returns RESULT_OK with empty extras to the caller
							// and closes the screen.
							setResult(RESULT_OK, retIntent);
							
							AccountCameraShareActivity.this.finish();
						}
					});
					
					textView.setText(getString(R.string.account_add_share_user_success));
					dialogView.show();
				} else {
					final Dialog dialogView = new Dialog(AccountCameraShareActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
					
					buttonCancel.setOnClickListener(new View.OnClickListener() {				
						@Override
						public void onClick(View v) {
							// After a failure the dialog only closes, leaving the form filled in
							// so the user can try again.
							dialogView.dismiss();
						}
					});
					
					textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			case MY_MESSAGE_ADD_SHARE_LIVE_RESULT:
				isProgress = false;
				setUIToWait(false);
				
				
				retValue = msg.arg1;
				if (retValue == 0) {
					final Dialog dialogView = new Dialog(AccountCameraShareActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
							Intent retIntent = new Intent();
							retIntent.putExtras(bundle); 
							setResult(RESULT_OK, retIntent);
							
							AccountCameraShareActivity.this.finish();
						}
					});
					
					textView.setText(getString(R.string.account_add_share_user_success));
					dialogView.show();
				} else {
					final Dialog dialogView = new Dialog(AccountCameraShareActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
					
					textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			}
		}
	};

	public void OnClickCountryList(View v) {
        Intent mainIntent = new Intent(AccountCameraShareActivity.this, AccountCountryList.class);
        // Request code 66666 is what onActivityResult matches to recognise the country list's
        // reply.
        this.startActivityForResult(mainIntent, 66666);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	    super.onActivityResult(requestCode, resultCode, data);

	    // The country list returns RESULT_FIRST_USER plus the chosen index as the result code;
	    // RESULT_CANCELED (backed out) keeps the country
	    if (requestCode == 66666 && resultCode >= RESULT_FIRST_USER) {
	        AutoCompleteTextView textTmp = (AutoCompleteTextView) this.findViewById(R.id.autoCompleteTextView1);
	        // Example: a result code of RESULT_FIRST_USER + 3, which is 4, selects
	        // listCountryCode[3].
	        selectedCountryCode = listCountryCode[resultCode - RESULT_FIRST_USER];
	        
        	textTmp.setText("+" + ValtaBexApplication.GetCountryZipCode(selectedCountryCode));
        	Drawable drawable = this.getResources().getDrawable(ValtaBexApplication.GetCountryDrawable(selectedCountryCode));
	        imageCountry.setImageDrawable(drawable);
	    }
	    
	}
}
