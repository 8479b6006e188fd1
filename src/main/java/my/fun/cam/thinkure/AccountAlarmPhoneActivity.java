/*
 * Lets the user view and edit up to three alarm phone entries for one camera; each entry has a
 * number and three on/off flags for call, SMS and auto-answer. onCreate reads the camera ID and
 * credentials from the intent extras, shows a spinner and fetches the entries on a worker thread.
 * OnClickSave sends the edited entries the same way. Both worker threads post their result code to
 * the handler, which fills the form, closes the screen, or shows an error dialog. The static
 * isProgress flag tells onResume whether to bring the spinner back after the spinner was dismissed
 * in onPause.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.cam_ctrl.AlarmPhoneContext;
import com.ralnoria.cam_ctrl.ERROR_CODE;

import java.util.ArrayList;

import org.json.JSONException;

public class AccountAlarmPhoneActivity extends Activity {
	
	/**
	 * Static, so it is shared by every instance of this screen. It is set true just before a
	 * request starts and cleared when the result is handled or the user cancels with the back key.
	 */
	private static boolean isProgress = false;
	/**
	 * Static counter. Each worker thread increments it and stamps the new value into msg.arg2, and
	 * the back-key cancel increments it too; handleMessage writes it to the log next to the
	 * message's value.
	 */
	static int requestSeq = 0;
	
	/**
	 * Labels for msg.what so that handleMessage can tell a read result from a write result.
	 */
	final int MY_MESSAGE_GET_PHONE_RESULT = 98902434;
	final int MY_MESSAGE_SET_PHONE_RESULT = 96702434; 
	
	/**
	 * Rebuilt on each save from the three form rows and read by the save worker thread.
	 */
	ArrayList<AlarmPhoneContext> listAlarmPhone = new ArrayList<AlarmPhoneContext>();
	String cameraID = "" , account  = "" ,password = "";
	
	EditText editPhone1 = null;
	CheckBox checkCall1 = null;
	CheckBox checkSMS1 = null;
	CheckBox checkATA1 = null;
	
	EditText editPhone2 = null;
	CheckBox checkCall2 = null;
	CheckBox checkSMS2 = null;
	CheckBox checkATA2 = null;
	
	EditText editPhone3 = null;
	CheckBox checkCall3 = null;
	CheckBox checkSMS3 = null;
	CheckBox checkATA3 = null;
	
	/**
	 * At most one spinner dialog is held here; setUIToWait replaces or dismisses it.
	 */
	private ProgressDialog progressDialog = null;
	
	  /**
	   * isWait true shows a modal spinner and false dismisses it. Any spinner already showing is
	   * dismissed before a new one is made, so repeated calls never stack dialogs.
	   */
	  private void setUIToWait(boolean isWait){
	    	ValtaBexApplication.MyLog("e","myu","setUIToWait: " + isWait + " "+ this.progressDialog);
	    	if(isWait){
	    		if(this.progressDialog != null){
	    			this.progressDialog.dismiss();
	    		}
	    		LinearLayout tmpLayout = new LinearLayout(this);
	            tmpLayout.setOrientation(LinearLayout.VERTICAL);
	            ProgressBar tmpProgressBar = new ProgressBar(this);
	            tmpLayout.addView(tmpProgressBar);
	            // ProgressDialog.show is given no title or message, and its content is then
	            // replaced by a layout that holds only a bare ProgressBar.
	            progressDialog= ProgressDialog.show(this, null, null);
	            progressDialog.setContentView(tmpLayout);
	            progressDialog.setOnKeyListener(new  DialogInterface.OnKeyListener() {
		  			@Override
		  			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		  				boolean bDone = false;
		  				// Only the first press of the back key counts, because key repeats are
		  				// ignored. It cancels the wait from the screen's side: the sequence number
		  				// moves on and isProgress is cleared, so onResume will not show the
		  				// spinner again. Returning true consumes the key.
		  				if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){					
		  					bDone = true;
		  					ValtaBexApplication.MyLog("e","myu","Cancel Request " + requestSeq);
		  					requestSeq++;
		  					isProgress = false;
		  					progressDialog.dismiss();					
		  				}
		  				return bDone;
		  			}
	    		 });                    
	    	}else{
	    		if(this.progressDialog != null){
	    			this.progressDialog.dismiss();
	    		}
	    	}
	    }
    
    /**
     * The dialog is dismissed here so it is not left attached to a paused window; isProgress is
     * left unchanged so onResume can restore it.
     */
    @Override  
    protected void onPause() {
    	super.onPause();
    	setUIToWait(false);
    }
    
    /**
     * If a request is still running when the activity comes back to the foreground, the spinner is
     * shown again.
     */
    @Override
	public void onResume(){
		super.onResume();
		if(isProgress){
			setUIToWait(true);
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ValtaBexApplication.MyLog("e","myu","handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
	       // When the send-log setting is 1, it is reset to 0 and the activity finishes at once,
	       // without building any UI or starting a request.
	       if(SystemParameterUtil.getSendLog(getApplicationContext()) == 1){
	    	   
	    	   ValtaBexApplication.MyLog("e","myu","handleUncaughtException xxx set to 0");
	    	   SystemParameterUtil.setSendLog(getApplicationContext(),0);
	    	   finish();
	       }else{
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		    WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	    	setContentView(R.layout.account_alarm_phone);
	    	
            // When the flag is 1, the nine frames for call, SMS and auto-answer are hidden, three
            // of each. The null checks let a layout that lacks any of these frames still work.
            if(AccountNewMainActivity.isDisableUnsupportedFunction == 1){
          	  FrameLayout layoutPhoneAlarm1 = (FrameLayout) findViewById(R.id.layoutPhoneAlarm1);
          	  FrameLayout layoutPhoneAlarm2 = (FrameLayout) findViewById(R.id.layoutPhoneAlarm2);
          	  FrameLayout layoutPhoneAlarm3 = (FrameLayout) findViewById(R.id.layoutPhoneAlarm3);
          	  FrameLayout layoutSMSAlarm1 = (FrameLayout) findViewById(R.id.layoutSMSAlarm1);
          	  FrameLayout layoutSMSAlarm2 = (FrameLayout) findViewById(R.id.layoutSMSAlarm2);
          	  FrameLayout layoutSMSAlarm3 = (FrameLayout) findViewById(R.id.layoutSMSAlarm3);
          	  FrameLayout layoutAutoAnswer1 = (FrameLayout) findViewById(R.id.layoutAutoAnswer1);
          	  FrameLayout layoutAutoAnswer2 = (FrameLayout) findViewById(R.id.layoutAutoAnswer2);
          	  FrameLayout layoutAutoAnswer3 = (FrameLayout) findViewById(R.id.layoutAutoAnswer3);
            
          	  if(layoutPhoneAlarm1 != null){layoutPhoneAlarm1.setVisibility(View.GONE);}
          	  if(layoutPhoneAlarm2 != null){layoutPhoneAlarm2.setVisibility(View.GONE);}
          	  if(layoutPhoneAlarm3 != null){layoutPhoneAlarm3.setVisibility(View.GONE);}
          	  if(layoutSMSAlarm1 != null){layoutSMSAlarm1.setVisibility(View.GONE);}
          	  if(layoutSMSAlarm2 != null){layoutSMSAlarm2.setVisibility(View.GONE);}
          	  if(layoutSMSAlarm3 != null){layoutSMSAlarm3.setVisibility(View.GONE);}
          	  if(layoutAutoAnswer1 != null){layoutAutoAnswer1.setVisibility(View.GONE);}
          	  if(layoutAutoAnswer2 != null){layoutAutoAnswer2.setVisibility(View.GONE);}
          	  if(layoutAutoAnswer3 != null){layoutAutoAnswer3.setVisibility(View.GONE);}
            }
	    	
	    	// The caller must supply cameraID, account and password as extras; all three are used
	    	// by each request this screen sends.
	    	Bundle bundleRet = getIntent().getExtras();
	    	 cameraID = bundleRet.getString("cameraID");
	    	 account = bundleRet.getString("account");
	    	 password = bundleRet.getString("password");
	    	 
	    	 // The rows pair up with resource IDs by position in the layout, not by name. For
	    	 // example, row 1 uses EditText05, checkBox1, CheckBox01 and CheckBox02.
	    	 editPhone1 = (EditText) findViewById(R.id.EditText05);
	    	 checkCall1  = (CheckBox)findViewById(R.id.checkBox1);
	    	 checkSMS1  = (CheckBox)findViewById(R.id.CheckBox01);
	    	 checkATA1  = (CheckBox)findViewById(R.id.CheckBox02);
	    	 
	    	 editPhone2 = (EditText) findViewById(R.id.EditText01);
	    	 checkCall2  = (CheckBox)findViewById(R.id.CheckBox05);
	    	 
	    	 checkSMS2  = (CheckBox)findViewById(R.id.CheckBox03);
	    	 checkATA2  = (CheckBox)findViewById(R.id.CheckBox04);
	    	 
	    	 editPhone3 = (EditText) findViewById(R.id.EditText02);
	    	 checkCall3  = (CheckBox)findViewById(R.id.CheckBox08);
	    	 checkSMS3  = (CheckBox)findViewById(R.id.CheckBox06);
	    	 checkATA3  = (CheckBox)findViewById(R.id.CheckBox07);
	    	 
           // The flag is set before the spinner is shown and before the thread starts, so a pause
           // and resume during the fetch brings the spinner back.
           isProgress = true;
           setUIToWait(true);
	    	 
	    	Thread workThread = new Thread(
	                new Runnable()
	                {
	                    public void run()
	                    {
	                    	// The message is built on the worker thread and handed to the UI
	                    	// thread's handler only once the request, and any retry, has finished.
	                    	Message msg = new Message();
	                    	int ret = -1;
	                    	requestSeq ++;
	                    	msg.arg2 = requestSeq;
	                    	// CheckmCamCtrlClient is called before every use of the shared client
	                    	// in this file, including before the login and before the retry.
	                    	ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
	                    	// The list is filled in by RequestGetAlarmPhone and is reused by the
	                    	// single retry below.
	                    	ArrayList<AlarmPhoneContext> listPhones = new ArrayList<AlarmPhoneContext>();
	                    	
	                    	 ret = ValtaBexApplication.mCamCtrlClient.RequestGetAlarmPhone(cameraID, listPhones);
	                         // Codes -1113 and -1114 lead to a fresh login and a retry of the same
	                         // request; -1117 counts as a successful login, so the request is
	                         // simply retried. This happens once; a second failure goes to the
	                         // handler.
	                         if ((ret == -1113)||(ret == -1114)||(ret == -1117)) {
	                             if (ret == -1117) {
	                           	 ret = 0;
	                             } else {
	                           	  ValtaBexApplication.MyLog("e","myu" , "ValtaBexApplication.mCamCtrlClient.RequestLogin b");
	                           	  ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());         		
	                           	  ret = ValtaBexApplication.mCamCtrlClient.RequestLogin(account,password,SystemParameterUtil.getCountry(getApplicationContext()));              	
	                             }
	                             if (ret == 0) {
	                             ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
	                            	 ret = ValtaBexApplication.mCamCtrlClient.RequestGetAlarmPhone(cameraID, listPhones);
	                            }
	                         }
	                         	// The list goes with the message even when the request failed; the
	                         	// handler only reads it when arg1 is 0.
	                         	msg.what = MY_MESSAGE_GET_PHONE_RESULT;
                                msg.arg1 = ret;
                                msg.obj = listPhones;
                                handler.sendMessage(msg);
	                    }
	                });
	        workThread.start();
	       }
	}

	 /**
	  * Created when the activity's fields are set up, so the handler is bound to the looper of the
	  * thread that builds the activity, and handleMessage runs there, where touching views is
	  * allowed.
	  */
	 private final Handler handler = new Handler()
	    {
	        public void handleMessage(Message msg)
	        {
	            ValtaBexApplication.MyLog("mlog" , "myu", "handleMessage " + msg.what + " " + msg.arg2 + " " +requestSeq);
	            ValtaBexApplication.MyLog("e","myu", "account camera info handleMessage isFinishing" + isFinishing());
	            // A result that arrives after the screen has started finishing, for example after
	            // OnClickBack, is dropped.
	            if (isFinishing() == false) {
	            // These codes send the user back to login, whatever the request was. For example,
	            // a read returns -1113, the new login returns 0, and the retry returns -1114: arg1
	            // is then -1114, so this dialog is shown instead of the generic error dialog.
	            if ((msg.arg1 == -147)||(msg.arg1 == -148)||(msg.arg1 == -134)||(msg.arg1 == -146)||(msg.arg1 == -113)||(msg.arg1 == -114)||(msg.arg1 == -1113)||(msg.arg1 == -1114)		  ) {
            	isProgress = false;
 		    	setUIToWait(false);
				Dialog dialogView = new Dialog(AccountAlarmPhoneActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogView.setContentView(R.layout.account_dialog);
				// The dialog cannot be cancelled, so only its button can close it.
				dialogView.setCancelable(false);
				
				TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
				Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
            	buttonCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {						
						dialogView.dismiss();
						Intent intentReturn = new Intent(AccountAlarmPhoneActivity.this,
								AccountLoginActivity.class);
							// CLEAR_TASK together with NEW_TASK starts the login screen as the
							// root of a new task and removes this activity and every one below it.
							intentReturn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);                    
							startActivity(intentReturn);
					}
				});
				// Every code in the list above shows the same fixed message.
				textView.setText(getString(R.string.my_error_146));
				dialogView.show();
			}else{
	            // This point is only reached for codes outside the login list. Both branches below
	            // clear isProgress and the spinner before they act on the code.
	            switch (msg.what)
	            {
	            case MY_MESSAGE_SET_PHONE_RESULT:
	            	isProgress = false;
	 		    	setUIToWait(false);
	                    // A save that succeeds closes the screen. A failed save shows the code's
	                    // message, and its button also closes the screen, so the edits are lost.
	                    if(msg.arg1 == 0)
	                    {
	                    	finish();
	                    }
	                    else
	                    {
	                    	Dialog dialogView = new Dialog(AccountAlarmPhoneActivity.this,
	                    			android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	            			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            			dialogView.setContentView(R.layout.account_dialog);
	            			dialogView.setCancelable(false);
	            			
	            			TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
	            			Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
		                	buttonCancel.setOnClickListener(new View.OnClickListener() {
	            				@Override
	            				public void onClick(View arg0) {						
	            					dialogView.dismiss();
	            					finish();
	            				}
	            			});
	            			// ERROR_CODE.CodeMessage turns the numeric result into the text shown;
	            			// concatenating with an empty string gives the setText call a string.
	            			textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
	            			dialogView.show();
	                    }
	                    break;
	            // A successful read fills form rows in list order, one entry per row. Entries
	            // beyond the third are ignored. Rows with no matching entry keep their layout
	            // defaults. An empty list leaves the whole form as laid out.
	            case MY_MESSAGE_GET_PHONE_RESULT:
	            	isProgress = false;
	 		    	setUIToWait(false);
	                	if(msg.arg1 == 0)
	                	{
	                		ArrayList<AlarmPhoneContext> tmpListPhones = (ArrayList<AlarmPhoneContext>)msg.obj;
	                		if(tmpListPhones.size() >= 1)
	                		{
	                			AlarmPhoneContext tmpAlarmPhone = tmpListPhones.get(0);
	                			editPhone1.setText(tmpAlarmPhone.getPhone_number());
	                			// A flag value of exactly 1 checks the box; any other value, such
	                			// as 0 or 2, clears it.
	                			if(tmpAlarmPhone.getMake_call() == 1)
	                				checkCall1.setChecked(true);
	                			else
	                				checkCall1.setChecked(false);
	    
	                			if(tmpAlarmPhone.getMake_sms() == 1)
	                				checkSMS1.setChecked(true);
	                			else
	                				checkSMS1.setChecked(false);
	              
	                			if(tmpAlarmPhone.getAuto_answer() == 1)
	                				checkATA1.setChecked(true);
	                			else
	                				checkATA1.setChecked(false);
	                		}
	                		if(tmpListPhones.size() >= 2)
	                		{
	                			AlarmPhoneContext tmpAlarmPhone = tmpListPhones.get(1);
	                			editPhone2.setText(tmpAlarmPhone.getPhone_number());
	                			if(tmpAlarmPhone.getMake_call() == 1)
	                				checkCall2.setChecked(true);
	                			else
	                				checkCall2.setChecked(false);
	                			if(tmpAlarmPhone.getMake_sms() == 1)
	                				checkSMS2.setChecked(true);
	                			else
	                				checkSMS2.setChecked(false);
	                			if(tmpAlarmPhone.getAuto_answer() == 1)
	                				checkATA2.setChecked(true);
	                			else
	                				checkATA2.setChecked(false);
	                		}
	                		if(tmpListPhones.size() >= 3)
	                		{
	                			AlarmPhoneContext tmpAlarmPhone = tmpListPhones.get(2);
	                			editPhone3.setText(tmpAlarmPhone.getPhone_number());
	                			if(tmpAlarmPhone.getMake_call() == 1)
	                				checkCall3.setChecked(true);
	                			else
	                				checkCall3.setChecked(false);
	                			if(tmpAlarmPhone.getMake_sms() == 1)
	                				checkSMS3.setChecked(true);
	                			else
	                				checkSMS3.setChecked(false);
	                			if(tmpAlarmPhone.getAuto_answer() == 1)
	                				checkATA3.setChecked(true);
	                			else
	                				checkATA3.setChecked(false);
	                		}                		
	                	}
	                	else
	                	{
	            	    	Dialog dialogView = new Dialog(AccountAlarmPhoneActivity.this,
	                    			android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	            			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            			dialogView.setContentView(R.layout.account_dialog);
	            			dialogView.setCancelable(false);
	            			
	            			TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
	            			Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
		                	buttonCancel.setOnClickListener(new View.OnClickListener() {
	            				@Override
	            				public void onClick(View arg0) {						
	            					dialogView.dismiss();
	            					finish();
	            				}
	            			});
	            			// A failed read closes the screen through the dialog button, so no
	            			// form based on missing data is ever left open for editing.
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
	 * Closes the screen without saving. A request that is still running keeps going, but its
	 * result is dropped by the isFinishing check.
	 */
	public void OnClickCancel(View view) {
		finish();
	}
	
	public void OnClickBack(View view) {
		finish();
	}
	
	/**
	 * Always sends all three rows, even those with an empty number, so a row the user cleared is
	 * sent with an empty phone string and flags set from its boxes.
	 */
	public void OnClickSave(View view) {
		// Entries from an earlier save attempt are removed first; otherwise the list would grow to
		// six or more entries.
		listAlarmPhone.clear();
		final AlarmPhoneContext tmp1 = new AlarmPhoneContext();
		final AlarmPhoneContext tmp2 = new AlarmPhoneContext();
		final AlarmPhoneContext tmp3 = new AlarmPhoneContext();
	
		
		tmp1.setPhone_number(editPhone1.getText().toString());
		tmp2.setPhone_number(editPhone2.getText().toString());
		tmp3.setPhone_number(editPhone3.getText().toString());
	
		// Each box becomes 1 when checked and 0 when not, the same encoding the read path uses to
		// set the boxes.
		if(checkCall1.isChecked())
			tmp1.setMake_call(1);
		else
			tmp1.setMake_call(0);
		
		if(checkCall2.isChecked())
			tmp2.setMake_call(1);
		else
			tmp2.setMake_call(0);
		
		if(checkCall3.isChecked())
			tmp3.setMake_call(1);
		else
			tmp3.setMake_call(0);
		
		if(checkSMS1.isChecked())
			tmp1.setMake_sms(1);
		else
			tmp1.setMake_sms(0);	
		
		if(checkSMS2.isChecked())
			tmp2.setMake_sms(1);
		else
			tmp2.setMake_sms(0);
		
		if(checkSMS3.isChecked())
			tmp3.setMake_sms(1);
		else
			tmp3.setMake_sms(0);
		
		if(checkATA1.isChecked())
			tmp1.setAuto_answer(1);
		else
			tmp1.setAuto_answer(0);
		
		if(checkATA2.isChecked())
			tmp2.setAuto_answer(1);
		else
			tmp2.setAuto_answer(0);
		
		if(checkATA3.isChecked())
			tmp3.setAuto_answer(1);
		else
			tmp3.setAuto_answer(0);
		
		// The order of the list matches the row order, so entry i maps back to row i+1 on the next
		// read.
		listAlarmPhone.add(tmp1);
		listAlarmPhone.add(tmp2);
		listAlarmPhone.add(tmp3);

		// The flag is set before the thread starts, the same way as for the read in onCreate.
		isProgress = true;
		setUIToWait(true);
		Thread workThread = new Thread(
                new Runnable()
                {
                    public void run()
                    {
                        // Stays at -1 only if nothing is assigned. Every path in the try block or
                        // the catch block assigns it, so the handler always gets a real result
                        // code.
                        int retValue = -1;    

                        Message msg = new Message();
                        requestSeq ++;
                        msg.arg2 = requestSeq;
                        try{
                        	ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
                            retValue = ValtaBexApplication.mCamCtrlClient.RequestSetAlarmPhone(cameraID, listAlarmPhone);
                            // Same login-and-retry rule as the read in onCreate: -1113 and -1114
                            // log in again, -1117 goes straight to a retry, and any other code
                            // skips the single retry.
                            if ((retValue == -1113)||(retValue == -1114)||(retValue == -1117)) {
                                if (retValue == -1117) {
                              	  retValue = 0;
                                } else {
                              	  ValtaBexApplication.MyLog("e","myu" , "ValtaBexApplication.mCamCtrlClient.RequestLogin b");
                              	  ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());         		
                              	  retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account,password,SystemParameterUtil.getCountry(getApplicationContext()));              	
                                }
                                if (retValue == 0) {
                                	 ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
                                	 retValue = ValtaBexApplication.mCamCtrlClient.RequestSetAlarmPhone(cameraID, listAlarmPhone);
                               }
                            }
                        }catch(JSONException e){
                        	e.printStackTrace();
                        	// A JSONException from either set request ends the attempt with -15.
                        	// The handler then shows that code's message through the generic error
                        	// dialog, because -15 is not in the login list.
                        	retValue = -15;
                        }
                        // No obj is attached; the handler's save branch reads only arg1.
                        msg.what  = MY_MESSAGE_SET_PHONE_RESULT;
                        msg.arg1  = retValue;
                        handler.sendMessage(msg);
                     }
                });
		workThread.start();
	}
}
