/*
 * Lets the user pick one of nine options (0–8) for a camera module and save it through the shared
 * cam control client. onCreate reads the camera, account, module and current choice from the
 * intent extras, checks the matching radio button, and wires each button to clear the others and
 * record jqType; only option 7 shows a free-text field. OnClickSave shows a blocking progress
 * dialog and runs the request on a worker thread that posts the result code, tagged with
 * requestSeq, to handler on the main thread. The handler drops replies whose tag no longer
 * matches, copies the saved values into AccountAccessorySettingActivity on success, and otherwise
 * shows an error or session-timeout dialog.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralnoria.cam_ctrl.ERROR_CODE;

public class AccountAccessoryJQActivity extends Activity {
	/**
	 * Static, so it outlives this instance; while a request is pending it stays true, and onResume
	 * uses it to show the progress dialog again after onPause removed it.
	 */
	private static boolean isProgress = false;
	/**
	 * Static counter shared by all instances: the worker increments it before each request and the
	 * back key increments it to cancel, so only the newest request's reply matches in the handler.
	 */
	static int requestSeq = 0;
	String cameraID="",account="",password="";
	long moduleID=0;
	String jqOther = "";
	private ProgressDialog progressDialog = null;
	/**
	 * Value of Message.what for the save reply; the handler's switch acts only on this code.
	 */
	final int MY_MESSAGE_SET_JQ_TYPE = 85853333;

 
	RadioButton radioJQ0 = null;
	RadioButton radioJQ1 = null;
	RadioButton radioJQ2 = null;
	RadioButton radioJQ3 = null;
	RadioButton radioJQ4 = null;
	RadioButton radioJQ5 = null;
	RadioButton radioJQ6 = null;
	RadioButton radioJQ7 = null;
	RadioButton radioJQ8 = null;
	/**
	 * Stays -1 until onCreate reads the extras; after that a radio listener overwrites it whenever
	 * a button becomes checked.
	 */
	int jqType = -1;
	  
	private void setUIToWait(boolean isWait) {
		ValtaBexApplication.MyLog("e","myu","setUIToWait: "+isWait + " " + progressDialog);
		if( isWait ) {

			// Dismissing first means repeated calls, such as onResume after a pause, replace the
			// dialog instead of stacking a second one.
			if( progressDialog != null ) {progressDialog.dismiss();}
			
	        LinearLayout tmpLayout = new LinearLayout(this);
	        tmpLayout.setOrientation(LinearLayout.VERTICAL);
	        tmpLayout.addView(new ProgressBar(this));
	        progressDialog = ProgressDialog.show(this, null, null);
	        progressDialog.setContentView(tmpLayout);
	        // back key cancels the pending request by invalidating its sequence number
	        progressDialog.setOnKeyListener(new OnKeyListener() {

	            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	                if (keyCode == KeyEvent.KEYCODE_BACK
	                        && event.getRepeatCount() == 0) {
		        		ValtaBexApplication.MyLog("e","myu","Cancel Request " + requestSeq);
	    	        	// A reply still in flight carries the old number in arg2, so it no longer
	    	        	// equals requestSeq and the handler ignores it. For example, request 4 is
	    	        	// sent, back makes the counter 5, and reply 4 is dropped.
	    	        	requestSeq += 1;
	    	        	isProgress = false;
	                	progressDialog.dismiss();
	                    return true;
	                }
	                return false;
	            }
	        });

		} else {
			if( progressDialog != null ) {progressDialog.dismiss();}
		}
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Only the dialog window is removed; isProgress is left as it is, so a pending request
		// shows its dialog again on resume.
		setUIToWait(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if( isProgress ) {
			setUIToWait(true);
		}
	}	
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValtaBexApplication.MyLog("e","myu","handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));			
		
		// When the send-log flag is 1, it is reset to 0 and the activity closes at once without
		// building any UI.
		if( SystemParameterUtil.getSendLog(getApplicationContext()) == 1 ) {
			ValtaBexApplication.MyLog("e","myu","handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
			
		} else {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			 
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			  WindowManager.LayoutParams.FLAG_FULLSCREEN);
			 
			setContentView(R.layout.account_accessory_jq);
			
		    // The caller must supply these extras; if getExtras returns null, the getString call
		    // below throws NullPointerException.
		    Bundle extras = this.getIntent().getExtras();
		    cameraID = extras.getString("cameraID");
		    account = extras.getString("account");
		    password = extras.getString("password");
		    moduleID = extras.getLong("moduleID");
		    jqType = extras.getInt("jqType");
		    jqOther = extras.getString("jqOther");
		    
			radioJQ0 = (RadioButton) this.findViewById(R.id.radioButton);
			radioJQ1 = (RadioButton) this.findViewById(R.id.radioButton7);
			radioJQ2 = (RadioButton) this.findViewById(R.id.radioButton8);
			radioJQ3 = (RadioButton) this.findViewById(R.id.radioButton9);
			radioJQ4 = (RadioButton) this.findViewById(R.id.radioButton10);
			radioJQ5 = (RadioButton) this.findViewById(R.id.radioButton11);
			radioJQ6 = (RadioButton) this.findViewById(R.id.radioButton12);
			radioJQ7 = (RadioButton) this.findViewById(R.id.radioButton14);
			// The view ids are not in option order: option 7 uses radioButton14 and option 8 uses
			// radioButton13.
			radioJQ8 = (RadioButton) this.findViewById(R.id.radioButton13);   
			 
			EditText editJQOther = (EditText) this.findViewById(R.id.editText11);
			// Hidden by default; only option 7 shows it, prefilled with the jqOther value passed
			// in.
			editJQOther.setVisibility(View.GONE);
			if( jqType == 0 ) {
				radioJQ0.setChecked(true);
			} else if( jqType == 1 ) {
				radioJQ1.setChecked(true);
			} else if( jqType == 2 ) {
				radioJQ2.setChecked(true);
			} else if( jqType == 3 ) {
				radioJQ3.setChecked(true);
			} else if( jqType == 4 ) {
				radioJQ4.setChecked(true);
			} else if( jqType == 5 ) {
				radioJQ5.setChecked(true);
			} else if( jqType == 6 ) {
				radioJQ6.setChecked(true);
			} else if( jqType == 7 ) {
				radioJQ7.setChecked(true);
				editJQOther.setVisibility(View.VISIBLE);
				editJQOther.setText(jqOther);
			} else if( jqType == 8 ) {
				radioJQ8.setChecked(true);
			} else { radioJQ0.setChecked(true); }
			
			// Listeners are attached after the initial setChecked above, so that first check does
			// not fire them and jqType keeps the value from the extras. Each listener acts only
			// when its button becomes checked: it sets jqType and unchecks the other eight. Those
			// unchecks fire the other listeners with isChecked false, which do nothing, so there
			// is no loop.
			radioJQ0.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if( isChecked ) {
						final EditText editJQOther = (EditText) findViewById(R.id.editText11);
						editJQOther.setVisibility(View.GONE);
						
						jqType = 0;
						radioJQ1.setChecked(false);
						radioJQ2.setChecked(false);
						radioJQ3.setChecked(false);
						radioJQ4.setChecked(false);
						radioJQ5.setChecked(false);
						radioJQ6.setChecked(false);
						radioJQ7.setChecked(false);
						radioJQ8.setChecked(false);
					}
				}
			});		
			radioJQ1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if( isChecked ) {
						final EditText editJQOther = (EditText) findViewById(R.id.editText11);
						editJQOther.setVisibility(View.GONE);
						
						jqType = 1;
						radioJQ0.setChecked(false);
						radioJQ2.setChecked(false);
						radioJQ3.setChecked(false);
						radioJQ4.setChecked(false);
						radioJQ5.setChecked(false);
						radioJQ6.setChecked(false);
						radioJQ7.setChecked(false);
						radioJQ8.setChecked(false);
					}
				}
			});		
			radioJQ2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if( isChecked ) {
						final EditText editJQOther = (EditText) findViewById(R.id.editText11);
						editJQOther.setVisibility(View.GONE);

						jqType = 2;
						radioJQ0.setChecked(false);
						radioJQ1.setChecked(false);
						radioJQ3.setChecked(false);
						radioJQ4.setChecked(false);
						radioJQ5.setChecked(false);
						radioJQ6.setChecked(false);
						radioJQ7.setChecked(false);
						radioJQ8.setChecked(false);
					}
				}
			});		
			radioJQ3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if( isChecked ) {
						final EditText editJQOther = (EditText) findViewById(R.id.editText11);
						editJQOther.setVisibility(View.GONE);

						jqType = 3;
						radioJQ0.setChecked(false);
						radioJQ1.setChecked(false);
						radioJQ2.setChecked(false);
						radioJQ4.setChecked(false);
						radioJQ5.setChecked(false);
						radioJQ6.setChecked(false);
						radioJQ7.setChecked(false);
						radioJQ8.setChecked(false);
					}
				}
			});		
			radioJQ4.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if( isChecked ) {
						final EditText editJQOther = (EditText) findViewById(R.id.editText11);
						editJQOther.setVisibility(View.GONE);
						
						jqType = 4;
						radioJQ0.setChecked(false);
						radioJQ1.setChecked(false);
						radioJQ2.setChecked(false);
						radioJQ3.setChecked(false);
						radioJQ5.setChecked(false);
						radioJQ6.setChecked(false);
						radioJQ7.setChecked(false);
						radioJQ8.setChecked(false);
					}
				}
			});		
			radioJQ5.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if( isChecked ) {
						final EditText editJQOther = (EditText) findViewById(R.id.editText11);
						editJQOther.setVisibility(View.GONE);
						
						jqType = 5;
						radioJQ0.setChecked(false);
						radioJQ1.setChecked(false);
						radioJQ2.setChecked(false);
						radioJQ3.setChecked(false);
						radioJQ4.setChecked(false);
						radioJQ6.setChecked(false);
						radioJQ7.setChecked(false);
						radioJQ8.setChecked(false);
					}
				}
			});		
			radioJQ6.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if( isChecked ) {
						final EditText editJQOther = (EditText) findViewById(R.id.editText11);
						editJQOther.setVisibility(View.GONE);
						
						jqType = 6;
						radioJQ0.setChecked(false);
						radioJQ1.setChecked(false);
						radioJQ2.setChecked(false);
						radioJQ3.setChecked(false);
						radioJQ4.setChecked(false);
						radioJQ5.setChecked(false);
						radioJQ7.setChecked(false);
						radioJQ8.setChecked(false);
					}
				}
			});		
			// Option 7 is the only choice that makes the free-text field visible; every other
			// listener hides it again.
			radioJQ7.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if( isChecked ) {
						final EditText editJQOther = (EditText) findViewById(R.id.editText11);
						editJQOther.setVisibility(View.VISIBLE);
						
						jqType = 7;
						radioJQ0.setChecked(false);
						radioJQ1.setChecked(false);
						radioJQ2.setChecked(false);
						radioJQ3.setChecked(false);
						radioJQ4.setChecked(false);
						radioJQ5.setChecked(false);
						radioJQ6.setChecked(false);
						radioJQ8.setChecked(false);
					}
				}
			});		 
			radioJQ8.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if( isChecked ) {
						final EditText editJQOther = (EditText) findViewById(R.id.editText11);
						editJQOther.setVisibility(View.GONE);
						
						jqType = 8;
						radioJQ0.setChecked(false);
						radioJQ1.setChecked(false);
						radioJQ2.setChecked(false);
						radioJQ3.setChecked(false);
						radioJQ4.setChecked(false);
						radioJQ5.setChecked(false);
						radioJQ6.setChecked(false);
						radioJQ7.setChecked(false);
					}
				}
			});	
		}
	}

	/**
	 * Closes without sending anything, so AccountAccessorySettingActivity's static values stay
	 * unchanged.
	 */
	public void OnClickBack(View v) {
		
		finish();
	}

	/**
	 * Same as back: no request is made and nothing is written.
	 */
	public void OnClickCancel(View v) {
		
		finish();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the activity, so
	 * handleMessage runs on the UI thread and may touch views and dialogs.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			ValtaBexApplication.MyLog("mlog","myu","handleMessage "+msg.what + " " + msg.arg2 + " " + requestSeq );


			ValtaBexApplication.MyLog("e","myu","account accessory jq handleMessage isFinishing"+isFinishing() );
			// The worker thread is never joined, so a reply can arrive after the activity has
			// started closing; in that case it is ignored.
			if(!isFinishing()){
				// session and transport errors send the user back to the login screen
				if (
					msg.arg1 == -147  || 
					msg.arg1 == -148  ||
					msg.arg1 == -134 ||
					msg.arg1 == -146  ||
					msg.arg1 == -113 ||
					msg.arg1 == -114  ||
					msg.arg1 == -1113  ||
					msg.arg1 == -1114 

				      ) {
					// These codes are checked before requestSeq, so even a reply the user
					// cancelled with back still leads to the timeout dialog.
					isProgress = false;
					setUIToWait(false);
					
					final Dialog dialogView = new Dialog(AccountAccessoryJQActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);

					TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
					final Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);

					buttonCancel.setOnClickListener(new Button.OnClickListener()
					{
						public void onClick(View arg0)
						{
							dialogView.dismiss();
							Intent intent = new Intent(AccountAccessoryJQActivity.this,AccountLoginActivity.class);    	        
							// NEW_TASK together with CLEAR_TASK removes the existing back stack,
							// so the login screen becomes the only activity and back cannot return
							// here.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					    	AccountAccessoryJQActivity.this.startActivity(intent); 
						}
					});
					textView.setText(getString(R.string.SessionTimeout));
					dialogView.show();
				} else 
				if (msg.arg2 == requestSeq) {
					// Replies are handled only when arg2 equals the current requestSeq; a cancel
					// or a newer save makes older replies fall through silently.
					switch (msg.what) {

					case MY_MESSAGE_SET_JQ_TYPE:
						
						isProgress = false;
						setUIToWait(false);
						// A result of 0 means success: the chosen values are written into
						// AccountAccessorySettingActivity's static fields before this screen
						// closes.
						if( msg.arg1 == 0 ) {
							AccountAccessorySettingActivity.jqType = jqType;
							AccountAccessorySettingActivity.jqOther = jqOther;
							finish();
		
						} else {
							final Dialog dialogView = new Dialog(AccountAccessoryJQActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialogView.setContentView(R.layout.account_dialog);
							dialogView.setCancelable(false);

							TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
							final Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);

							buttonCancel.setOnClickListener(new Button.OnClickListener()
							{
								public void onClick(View arg0)
								{
									dialogView.dismiss();
								}
							});
							// The code is turned into text by ERROR_CODE.CodeMessage; the dialog
							// only dismisses itself, so the user stays here and can press save
							// again.
							textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
							dialogView.show();
						}
						break;
					} 
				}
			}
		}
	};
	/**
	 * The text field is read only for option 7; for any other option jqOther keeps the value from
	 * the extras and is sent unchanged.
	 */
	public void OnClickSave(View v){
		
		if( jqType == 7 ) {
			final EditText editJQOther = (EditText) findViewById(R.id.editText11);
			jqOther = editJQOther.getText().toString();
		}
		// A final copy is needed for the Runnable to capture. jqType is instead read from the
		// field when the thread runs.
		final String jqOtherF = jqOther;
		  
		isProgress = true;
		setUIToWait(true);
		
		Thread thread = new Thread( new Runnable() {
    	    
    		public void run(){
    	    	int retValue = 0;
    	    	Message msg = new Message();
    	    	// The increment happens on the worker thread, and the new value becomes this
    	    	// reply's tag in arg2.
    	    	requestSeq++;
    	    	msg.arg2 = requestSeq;
    	    	
    			// Called before each use of the shared mCamCtrlClient in this method, including
    			// before the login and the retry below.
    			ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
    			retValue = ValtaBexApplication.mCamCtrlClient.RequestSetRFModuleJQType(cameraID, moduleID, jqType, jqOtherF);

    			// center transport failures log in again before retrying; -1117 retries directly.
    			// This happens once; a second failure goes to the handler.
    			if( retValue == -1113
    				 ||retValue == -1114
    				 ||retValue == -1117 ) {
    				if( retValue == -1117 ) {
    					retValue = 0;
    				} else {

    					ValtaBexApplication.MyLog("e","myu","ValtaBexApplication.mCamCtrlClient.RequestLogin b");
    	    			ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
    	    			retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));   
    				}
    				
    	    		// The retry runs only if the login succeeded, or if the code was -1117, which
    	    		// was set to 0 above. If the login fails, its own code is posted instead; for
    	    		// example, a -1113 from the login reaches the handler and opens the
    	    		// session-timeout dialog.
    	    		if( retValue == 0 ) {

    	    			ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
    	    			retValue = ValtaBexApplication.mCamCtrlClient.RequestSetRFModuleJQType(cameraID, moduleID, jqType, jqOtherF);
    	    			
    	    		}
    			}
    	        
    			// arg1 carries the final code, which is either the first attempt, the login result
    			// or the retry result.
    			msg.what = MY_MESSAGE_SET_JQ_TYPE;
    	    	msg.arg1 = retValue;
    	    	handler.sendMessage(msg);
    	    }
    	});
		// The thread is started and not kept, so the only path back to the UI is the message
		// posted to handler.
		thread.start();  		
		
		
		
	}
}
