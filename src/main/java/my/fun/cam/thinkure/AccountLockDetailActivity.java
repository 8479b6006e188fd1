/*
 * Shows one lock module's details and lets the user change its settings through
 * ValtaBexApplication.myLockClient. Every request takes the same path: a click method sets
 * isProgress, shows a spinner through setUIToWait, and starts a worker thread that bumps
 * requestSeq, calls the client, and posts a Message stamped with that sequence to handler. The
 * handler runs on the main thread, drops any reply whose stamp no longer matches requestSeq, then
 * fills the fields, shows an error dialog, or, after a successful change, starts a fresh read from
 * the device. The decoded setting bits are shared: the read path fills them from work_mode_mark,
 * and the setting dialogs overwrite them and send them back.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.lockclient.MyLockClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AccountLockDetailActivity extends Activity {
	
	/**
	 * Message ids for handler's switch; each worker thread sets msg.what to one of them so the
	 * handler knows how to treat arg1 and obj.
	 */
	static final int MY_MESSAGE_GET_DEVICE_INFO = 89345354;
	static final int MY_MESSAGE_SYNC_TIME = 87934534;
	static final int MY_MESSAGE_LOCK_CHANGE_WORK_MODE = 885804043;
	static final int MY_MESSAGE_LOCK_CHANGE_VOICE = 98349534;
	static final int MY_MESSAGE_LOCK_CHANGE_LANG = 84938534;
	static final int MY_MESSAGE_LOCK_CHANGE_IR = 5654643;
	static final int MY_MESSAGE_LOCK_CHANGE_BT = 565464443;
	
	/**
	 * The order of each list is the bit value it stands for. Index 0 and 1 match the bit read from
	 * work_mode_mark, so reordering an entry changes what is shown and what is sent. These arrays
	 * are built when the class loads, so ValtaBexApplication.mContext must already be set by then.
	 */
	public static final String[] listWorkMode = {ValtaBexApplication.mContext.getString(R.string.my_lock_work_normal),ValtaBexApplication.mContext.getString(R.string.my_lock_work_save)};
	
	public static final String[] listVoice = {ValtaBexApplication.mContext.getString(R.string.my_lock_voice_off),ValtaBexApplication.mContext.getString(R.string.my_lock_voice_on)};
	
	/**
	 * Four entries, one for each value of the two-bit language field read from work_mode_mark, so
	 * indices 0 to 3 are all reachable.
	 */
	public static final String[] listLang = {ValtaBexApplication.mContext.getString(R.string.my_lock_spanish), ValtaBexApplication.mContext.getString(R.string.my_lock_portuguese),ValtaBexApplication.mContext.getString(R.string.my_lock_chinese),ValtaBexApplication.mContext.getString(R.string.my_lock_english)};
	
	/**
	 * Here index 0 is the "on" text, unlike listVoice where index 0 is "off", so bitIR 0 displays
	 * as on.
	 */
	public static final String[] listIR = {ValtaBexApplication.mContext.getString(R.string.my_lock_ir_on),ValtaBexApplication.mContext.getString(R.string.my_lock_ir_off)};
	
	public static final String[] listBT = {ValtaBexApplication.mContext.getString(R.string.my_lock_bt_on),ValtaBexApplication.mContext.getString(R.string.my_lock_bt_off)};
	
	/**
	 * Static, so it outlives a single activity instance; onResume reads it to put the spinner back
	 * after a pause while a request is still outstanding.
	 */
	private static boolean isProgress=false;
	
	/**
	 * Each request increments this on its worker thread and copies the new value into msg.arg2;
	 * the handler acts only when arg2 still equals it, so a newer request or a Back press on the
	 * spinner makes any earlier reply be ignored.
	 */
	static int requestSeq = 0;
	
	String account="";
	
	String password="";
	
	String deviceID="";
	
	/**
	 * Filled from the "moduleID" extra in onCreate and passed with deviceID to every client call;
	 * it is also shown as eight hex digits.
	 */
	Long moduleID=(long) (-1);
	
	String moduleName="";
	
	/**
	 * The read-only detail fields below are looked up once in onCreate and written only by the
	 * MY_MESSAGE_GET_DEVICE_INFO branch of handler.
	 */
	EditText editModel=null;
	
	EditText editVersion=null;
	
	EditText editUpdate=null;
	
	EditText editBatt=null;
	
	EditText editWork=null;
	
	EditText editVoice=null;
	
	EditText editLang=null;
	
	EditText editBT=null;
	
	EditText editIR=null;
	
	/**
	 * Current index of each setting within its list array. The device read sets all five from
	 * work_mode_mark; a picker sets one at once when an item is tapped, even if its dialog is then
	 * cancelled, and every later settings request sends the current bitBT and bitIR.
	 */
	int bitWork=0;
	
	int bitVoice=0;
	
	int bitLang=0;
	
	int bitIR=0;
	
	int bitBT=0;
	
	/**
	 * At most one spinner is held here; setUIToWait dismisses the old one before it makes a new
	 * one.
	 */
	private ProgressDialog progressDialog = null;
    
    /**
     * Created on the main thread with no looper argument, so handleMessage runs on the main thread
     * and may touch views even though the messages come from worker threads.
     */
    private final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        	ValtaBexApplication.MyLog("mlog", "myu", "AccountLockDetail handleMessage "+msg.what+" "+msg.arg2+" "+msg.arg1+" "+msg.obj+" "+requestSeq);
        	ValtaBexApplication.MyLog("e", "myu", "AccountLockDetail handleMessage isFinishing"+isFinishing());
        	// A reply that arrives after finish() is dropped, so no dialog or view update is
        	// attempted on a closing activity.
        	if (!isFinishing())
        	{
        		// Stale-reply filter: for example, a refresh stamps arg2 = 5; if the user then
        		// presses Back on the spinner, requestSeq becomes 6 and this reply is skipped,
        		// leaving isProgress as it was.
        		if (msg.arg2==requestSeq)
        		{
		        	switch(msg.what)
			        {
		        		// Every case first clears isProgress and hides the spinner, whatever arg1
		        		// holds.
		        		case MY_MESSAGE_SYNC_TIME:
			    		{
			    			isProgress=false;
			    			setUIToWait(false);
			    			// A result of 0 counts as success and starts OnClickRefresh, which
			    			// reads fresh values from the device and shows a new spinner with a
			    			// new sequence number.
			    			if (msg.arg1==0)
			    				OnClickRefresh(null);
			    			else
			    			{
			    				// On failure a full-screen dialog that cannot be cancelled shows
			    				// the text from ERROR_CODE.CodeMessage for arg1; only its button
			    				// closes it.
			    				final Dialog dialogView = new Dialog(AccountLockDetailActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			    				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    				dialogView.setContentView(R.layout.account_dialog);
			    				dialogView.setCancelable(false);
			    				TextView textView2=(TextView) dialogView.findViewById(R.id.textView2);
			    				Button buttonCancel=(Button) dialogView.findViewById(R.id.button1);
			    				buttonCancel.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialogView.dismiss();
									}
								});
			    				textView2.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
			    				dialogView.show();
			    			}
		    			}
			    		break;
			    		// The settings cases below follow the same steps as the time-sync case: on
			    		// success reload from the device, otherwise show the error text.
			    		case MY_MESSAGE_LOCK_CHANGE_WORK_MODE:
			    		{
			    			isProgress=false;
			    			setUIToWait(false);
			    			if (msg.arg1==0)
			    				OnClickRefresh(null);
			    			else
			    			{
			    				final Dialog dialogView = new Dialog(AccountLockDetailActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			    				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    				dialogView.setContentView(R.layout.account_dialog);
			    				dialogView.setCancelable(false);
			    				TextView textView2=(TextView) dialogView.findViewById(R.id.textView2);
			    				Button buttonCancel=(Button) dialogView.findViewById(R.id.button1);
			    				buttonCancel.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialogView.dismiss();
									}
								});
			    				textView2.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
			    				dialogView.show();
			    			}
		    			}
		    			break;
		    			case MY_MESSAGE_LOCK_CHANGE_VOICE:
			    		{
			    			isProgress=false;
			    			setUIToWait(false);
			    			if (msg.arg1==0)
			    				OnClickRefresh(null);
			    			else
			    			{
			    				final Dialog dialogView = new Dialog(AccountLockDetailActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			    				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    				dialogView.setContentView(R.layout.account_dialog);
			    				dialogView.setCancelable(false);
			    				TextView textView2=(TextView) dialogView.findViewById(R.id.textView2);
			    				Button buttonCancel=(Button) dialogView.findViewById(R.id.button1);
			    				buttonCancel.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialogView.dismiss();
									}
								});
			    				textView2.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
			    				dialogView.show();
			    			}
		    			}
		    			break;
		    			case MY_MESSAGE_LOCK_CHANGE_LANG:
			    		{
			    			isProgress=false;
			    			setUIToWait(false);
			    			if (msg.arg1==0)
			    				OnClickRefresh(null);
			    			else
			    			{
			    				final Dialog dialogView = new Dialog(AccountLockDetailActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			    				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    				dialogView.setContentView(R.layout.account_dialog);
			    				dialogView.setCancelable(false);
			    				TextView textView2=(TextView) dialogView.findViewById(R.id.textView2);
			    				Button buttonCancel=(Button) dialogView.findViewById(R.id.button1);
			    				buttonCancel.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialogView.dismiss();
									}
								});
			    				textView2.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
			    				dialogView.show();
			    			}
		    			}
		    			break;
		    			case MY_MESSAGE_LOCK_CHANGE_BT:
			    		{
			    			isProgress=false;
			    			setUIToWait(false);
			    			if (msg.arg1==0)
			    				OnClickRefresh(null);
			    			else
			    			{
			    				final Dialog dialogView = new Dialog(AccountLockDetailActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			    				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    				dialogView.setContentView(R.layout.account_dialog);
			    				dialogView.setCancelable(false);
			    				TextView textView2=(TextView) dialogView.findViewById(R.id.textView2);
			    				Button buttonCancel=(Button) dialogView.findViewById(R.id.button1);
			    				buttonCancel.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialogView.dismiss();
									}
								});
			    				textView2.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
			    				dialogView.show();
			    			}
		    			}
		    			break;
		    			case MY_MESSAGE_LOCK_CHANGE_IR:
			    		{
			    			isProgress=false;
			    			setUIToWait(false);
			    			if (msg.arg1==0)
			    				OnClickRefresh(null);
			    			else
			    			{
			    				final Dialog dialogView = new Dialog(AccountLockDetailActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			    				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    				dialogView.setContentView(R.layout.account_dialog);
			    				dialogView.setCancelable(false);
			    				TextView textView2=(TextView) dialogView.findViewById(R.id.textView2);
			    				Button buttonCancel=(Button) dialogView.findViewById(R.id.button1);
			    				buttonCancel.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialogView.dismiss();
									}
								});
			    				textView2.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
			    				dialogView.show();
			    			}
		    			}
		    			break;
			    		// Reply to both OnClickRefresh and OnClickRefreshCache; obj holds the list
			    		// the worker thread handed to RequestGetLockBaseInfo.
			    		case MY_MESSAGE_GET_DEVICE_INFO:
			    		{
			    			isProgress=false;
			    			setUIToWait(false);
			    			if (msg.arg1==0)
			    			{
				    			// The list is always a new ArrayList made by the worker thread, so
				    			// the null check does not catch an empty list.
				    			ArrayList<MyLockClient.MyLockBaseInfo> tmpInfo=(ArrayList<MyLockClient.MyLockBaseInfo>) msg.obj;
				    			if (tmpInfo!=null)
				    			{
				    				// Only the first entry is used; on a 0 result the client must
				    				// have filled at least one entry, or get(0) throws.
				    				MyLockClient.MyLockBaseInfo tmpInfoN=tmpInfo.get(0);
				    				
				    				// Keeps the low seven bits as the percentage, e.g.
				    				// low_vol_mark 0xE4 (228) gives 0x64, shown as "100%".
				    				int battLevel=tmpInfoN.low_vol_mark&0x7F;
				    				
				    				// The model picture is chosen by a case-insensitive prefix,
				    				// "DB2" or "GY01"; any other model keeps the current image,
				    				// and an exception here, such as a null dev_model, is
				    				// swallowed so the text fields below are still filled.
				    				try
				    				{
					    				ImageView circleImageView=(ImageView) AccountLockDetailActivity.this.findViewById(R.id.circleImageViewDevice2);
					    				if (circleImageView!=null)
					    				{
					    					if (tmpInfoN.dev_model.toUpperCase().startsWith("DB2"))
					    						circleImageView.setImageResource(R.drawable.db2);
							    			else if (tmpInfoN.dev_model.toUpperCase().startsWith("GY01"))
							    				circleImageView.setImageResource(R.drawable.gy01);
					    				}
				    				}
				    				catch(Exception e)
				    				{
				    					
				    				}
				    				
				    				editModel.setText(tmpInfoN.dev_model);
				    				
				    				editVersion.setText(tmpInfoN.dev_firmware);
				    				
				    				// Formats the device time as local "yyyy-MM-dd HH:mm:ss" with
				    				// the default locale.
				    				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				    				String stringTime=df.format(tmpInfoN.dev_time);
				    				
				    				editUpdate.setText(stringTime);
				    				
				    				editBatt.setText(""+battLevel+"%");
				    				
				    				ValtaBexApplication.MyLog("mlog", "myu", "tmpInfoN.work_mode_mark "+tmpInfoN.work_mode_mark);
				    				
				    				// Bit layout of work_mode_mark: bit 0 work mode, bit 1 voice,
				    				// bits 2 to 3 language, bit 4 IR, bit 5 BT. For example 0x2D
				    				// (binary 101101) gives bitWork 1, bitVoice 0, bitLang 3,
				    				// bitIR 0, bitBT 1.
				    				bitWork=tmpInfoN.work_mode_mark&1;
				    				bitVoice=(tmpInfoN.work_mode_mark>>1)&1;
				    				bitLang=(tmpInfoN.work_mode_mark>>2)&3;
				    				bitIR=(tmpInfoN.work_mode_mark>>4)&1;
				    				bitBT=(tmpInfoN.work_mode_mark>>5)&1;
				    				
				    				ValtaBexApplication.MyLog("mlog", "myu", "tmpInfoN.work_mode_mark bitWork "+bitWork);
				    				ValtaBexApplication.MyLog("mlog", "myu", "tmpInfoN.work_mode_mark bitVoice "+bitVoice);
				    				ValtaBexApplication.MyLog("mlog", "myu", "tmpInfoN.work_mode_mark bitLang "+bitLang);
				    				ValtaBexApplication.MyLog("mlog", "myu", "tmpInfoN.work_mode_mark bitIR "+bitIR);
				    				ValtaBexApplication.MyLog("mlog", "myu", "tmpInfoN.work_mode_mark bitBT "+bitBT);
				    				
				    				// Each decoded value is used directly as an index into its
				    				// list, so the one-bit values pick index 0 or 1 and bitLang
				    				// picks 0 to 3.
				    				editWork.setText(listWorkMode[bitWork]);
				    				editVoice.setText(listVoice[bitVoice]);
				    				editLang.setText(listLang[bitLang]);
				    				editIR.setText(listIR[bitIR]);
				    				editBT.setText(listBT[bitBT]);
		    				
				    			}
			    			}
			    			else
			    			{
			    				final Dialog dialogView = new Dialog(AccountLockDetailActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			    				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    				dialogView.setContentView(R.layout.account_dialog);
			    				dialogView.setCancelable(false);
			    				TextView textView2=(TextView) dialogView.findViewById(R.id.textView2);
			    				Button buttonCancel=(Button) dialogView.findViewById(R.id.button1);
			    				buttonCancel.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialogView.dismiss();
									}
								});
			    				textView2.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
			    				dialogView.show();
			    			}
		                }
			            break;
			            default:
			            break;
		            }
			    }
            }
        }
    };
    
    /**
     * Either ends at once after resetting the send-log flag, or builds the screen and starts a
     * cached read of the module.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
		
		// When the send-log flag is 1 it is reset to 0 and the activity finishes without loading a
		// layout, so none of the view fields are set on that path.
		if (SystemParameterUtil.getSendLog(getApplicationContext())==1)
		{
			ValtaBexApplication.MyLog("e","myu", "handleUncaughtException xxx set to 0");
			
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			
			finish();
		}
		else
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除应用菜单栏
			
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
			setContentView(R.layout.account_lock_detail);
			
			// Requires the launching intent to carry extras; getExtras() returning null would
			// throw on the next line.
			Bundle extras = getIntent().getExtras();
	    	
			account=extras.getString("account");
			
			password=extras.getString("password");
	    	
			deviceID=extras.getString("deviceID");
	    	
			moduleID=extras.getLong("moduleID");
	    	
			moduleName=extras.getString("moduleName");
	    	
			EditText editTextName=(EditText) findViewById(R.id.editText12);
	    	
			TextView textviewID=(TextView) findViewById(R.id.textView123);
	    	
			editTextName.setText(moduleName);
	    	
			// Upper-case hex padded to eight digits, e.g. moduleID 255 shows as "000000FF".
			textviewID.setText(String.format("%08X",moduleID));
			
			editModel=(EditText) findViewById(R.id.EditText02);
			
			editVersion=(EditText) findViewById(R.id.EditText08);
			
			editUpdate=(EditText) findViewById(R.id.EditText01);
			
			editBatt=(EditText) findViewById(R.id.EditText05);
			
			editWork=(EditText) findViewById(R.id.EditText02a);
			
			editVoice=(EditText) findViewById(R.id.EditText08a);
			
			editLang=(EditText) findViewById(R.id.EditText01a);
			
			editBT=(EditText) findViewById(R.id.editText13);
			
			editIR=(EditText) findViewById(R.id.EditText05a);
			
			// The first load asks the client for "cache" data; the refresh button and every
			// successful change use "device" instead.
			OnClickRefreshCache(null);
		}
    }
    
    /**
     * Passing true replaces any spinner with a new one that Back can cancel; passing false only
     * dismisses the current one and keeps the reference.
     */
    private void setUIToWait(boolean wait) {
    	ValtaBexApplication.MyLog("e", "myu", "setUIToWait: "+wait+" "+progressDialog);
        if (wait) {
        	if (progressDialog!=null)
        		progressDialog.dismiss();
            LinearLayout tmpLayout = new LinearLayout(this);
            tmpLayout.setOrientation(LinearLayout.VERTICAL);
            tmpLayout.addView(new ProgressBar(this));
            // The dialog is shown with no title or message and its content is then swapped for a
            // layout holding just a ProgressBar.
            progressDialog = ProgressDialog.show(this, null, null );
            progressDialog.setContentView(tmpLayout);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
    	       	 @Override
    	            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
    	       		 // Only the first Back event counts (repeat count 0), so holding the key bumps
    	       		 // requestSeq once.
    	       		 if (( keyCode == KeyEvent.KEYCODE_BACK )&&(event.getRepeatCount() == 0)) {
    	                    // Bumping requestSeq makes the pending response be ignored
    	                    ValtaBexApplication.MyLog("e", "myu", "Cancel Request "+requestSeq);
    	                    requestSeq++;
    	                    progressDialog.dismiss();
    	                    return true;
    	                }
    	                return false;
    	            }
    	        });
        } else if (progressDialog!=null){
            progressDialog.dismiss();
        }
    }
    
    /**
     * Hides the spinner so no dialog is tied to a paused window; isProgress is left as it is so
     * onResume can show it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        setUIToWait(false);
    }

    /**
     * Shows the spinner again if a request started before the pause has not been answered yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isProgress)
        {
        	setUIToWait(true);
        }
    }
	
	/**
	 * Asks the client to set the lock's time, then waits three seconds on the worker thread before
	 * posting the result; on success the handler reloads from the device.
	 */
	public void OnClickSyncTime(View view) {
		isProgress=true;
        
        setUIToWait(true);
        
        Thread workThread = new Thread(new Runnable()
	    {
	        @Override
	        public void run()
	        {
	        	Message msg=new Message();
	        	
	        	// The sequence is bumped on the worker thread, just before the client call, so it
	        	// is this value that the reply must still match.
	        	requestSeq++;
	        	
	        	msg.arg2=requestSeq;
	        	
	        	int retValue=ValtaBexApplication.myLockClient.RequestSetLockTime(deviceID, moduleID);
	        	
	        	// Any exception from the sleep is ignored and the result is posted anyway.
	        	try {
	        		Thread.sleep(3000);
	        	}
	        	catch(Exception e) {}
	        	msg.what=MY_MESSAGE_SYNC_TIME;
	        	msg.arg1=retValue;
	        	handler.sendMessage(msg);
			}
        });
	    workThread.start();
	}
	
	/**
	 * Opens the shared select dialog for the work mode; the list button picks a value, Confirm
	 * sends it, and Cancel only closes the dialog.
	 */
	public void OnClickChangeWorkMode(View view) {
		final Dialog dialogView = new Dialog(AccountLockDetailActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext_select_v2);
		dialogView.setCancelable(false);
		TextView textView=(TextView) dialogView.findViewById(R.id.textView1);
		textView.setText(R.string.my_lock_work_mode);
		// The field is disabled and starts empty; it only shows the text of the item tapped in the
		// list.
		final EditText editText=(EditText) dialogView.findViewById(R.id.editText1);
		editText.setEnabled(false);
		editText.setText("");
		Button buttonList=(Button) dialogView.findViewById(R.id.button3);
		buttonList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(AccountLockDetailActivity.this)  
			    .setTitle("")  
			    .setIcon(R.drawable.ic_launcher)  
			    .setItems(listWorkMode, new DialogInterface.OnClickListener(){  
			        public void onClick(DialogInterface dialog, int which) {  
			        	ValtaBexApplication.MyLog("i", "myu", "i"+which);
			        	editText.setText(listWorkMode[which]);
			        	// The chosen index is stored straight into bitWork, so Confirm without a
			        	// pick sends the value last read from the device.
			        	bitWork=which;
			        }  
			    }).show(); 
			}
		});
		
		Button buttonCancel=(Button) dialogView.findViewById(R.id.button1);
		Button buttonConfirm=(Button) dialogView.findViewById(R.id.button2);
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
		
		// Confirm closes the picker first, then follows the same request pattern as
		// OnClickRefresh, posting MY_MESSAGE_LOCK_CHANGE_WORK_MODE with the client's result.
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
				isProgress=true;
		        
		        setUIToWait(true);
		        
		        Thread workThread = new Thread(new Runnable()
			    {
			        @Override
			        public void run()
			        {
			        	Message msg=new Message();
			        	
			        	requestSeq++;
			        	
			        	msg.arg2=requestSeq;
			        	
			        	// Only the work-mode argument carries the chosen value. The voice and
			        	// language arguments are sent as 255. The last two arguments are the
			        	// current bitBT and bitIR.
			        	int retValue=ValtaBexApplication.myLockClient.RequestSetLockWorkMode(deviceID, moduleID, bitWork, 255, 255, bitBT, bitIR);
			        	
			        	msg.what=MY_MESSAGE_LOCK_CHANGE_WORK_MODE;
			        	msg.arg1=retValue;
			        	handler.sendMessage(msg);
					}
		        });
			    workThread.start();
			}
		});
		
		dialogView.show();
	}
	
	/**
	 * Same flow as the work-mode dialog, for voice; the chosen bitVoice goes in the second setting
	 * argument and work mode and language are sent as 255.
	 */
	public void OnClickChangeVoice(View view) {
		final Dialog dialogView = new Dialog(AccountLockDetailActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext_select_v2);
		dialogView.setCancelable(false);
		TextView textView=(TextView) dialogView.findViewById(R.id.textView1);
		textView.setText(R.string.my_lock_voice_mode);
		final EditText editText=(EditText) dialogView.findViewById(R.id.editText1);
		editText.setEnabled(false);
		editText.setText("");
		Button buttonList=(Button) dialogView.findViewById(R.id.button3);
		buttonList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(AccountLockDetailActivity.this)  
			    .setTitle("")  
			    .setIcon(R.drawable.ic_launcher)  
			    .setItems(listVoice, new DialogInterface.OnClickListener(){  
			        public void onClick(DialogInterface dialog, int which) {  
			        	ValtaBexApplication.MyLog("i", "myu", "i"+which);
			        	editText.setText(listVoice[which]);
			        	// Index 0 of listVoice is the "off" text, so picking it sets bitVoice to
			        	// 0.
			        	bitVoice=which;
			        }  
			    }).show(); 
			}
		});
		
		Button buttonCancel=(Button) dialogView.findViewById(R.id.button1);
		Button buttonConfirm=(Button) dialogView.findViewById(R.id.button2);
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
		
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
				isProgress=true;
		        
		        setUIToWait(true);
		        
		        Thread workThread = new Thread(new Runnable()
			    {
			        @Override
			        public void run()
			        {
			        	Message msg=new Message();
			        	
			        	requestSeq++;
			        	
			        	msg.arg2=requestSeq;
			        	
			        	int retValue=ValtaBexApplication.myLockClient.RequestSetLockWorkMode(deviceID, moduleID, 255, bitVoice, 255, bitBT, bitIR);
			        	
			        	msg.what=MY_MESSAGE_LOCK_CHANGE_VOICE;
			        	msg.arg1=retValue;
			        	handler.sendMessage(msg);
					}
		        });
			    workThread.start();
			}
		});
		
		dialogView.show();
	}
	
	/**
	 * Same flow as the work-mode dialog, for language; the list index is changed before it is
	 * sent.
	 */
	public void OnClickChangeLang(View view) {
		final Dialog dialogView = new Dialog(AccountLockDetailActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext_select_v2);
		dialogView.setCancelable(false);
		TextView textView=(TextView) dialogView.findViewById(R.id.textView1);
		textView.setText(R.string.my_lock_lang_mode);
		final EditText editText=(EditText) dialogView.findViewById(R.id.editText1);
		editText.setEnabled(false);
		editText.setText("");
		Button buttonList=(Button) dialogView.findViewById(R.id.button3);
		buttonList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(AccountLockDetailActivity.this)  
			    .setTitle("")  
			    .setIcon(R.drawable.ic_launcher)  
			    .setItems(listLang, new DialogInterface.OnClickListener(){  
			        public void onClick(DialogInterface dialog, int which) {  
			        	ValtaBexApplication.MyLog("i", "myu", "i"+which);
			        	editText.setText(listLang[which]);
			        	bitLang=which;
			        }  
			    }).show(); 
			}
		});
		
		Button buttonCancel=(Button) dialogView.findViewById(R.id.button1);
		Button buttonConfirm=(Button) dialogView.findViewById(R.id.button2);
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
		
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
				isProgress=true;
		        
		        setUIToWait(true);
		        
		        Thread workThread = new Thread(new Runnable()
			    {
			        @Override
			        public void run()
			        {
			        	Message msg=new Message();
			        	
			        	requestSeq++;
			        	
			        	msg.arg2=requestSeq;
			        	
			        	// Turns the listLang index into the value sent: 0 sends 1, 1 sends 3, 2
			        	// sends 0, 3 sends 2. For example picking the third entry (index 2) sends
			        	// 0. Any other index would leave newLang at 0.
			        	int newLang=0;
			        	
			        	if (bitLang==0)
			        		newLang=1;
			        	else if (bitLang==2)
			        		newLang=0;
			        	else if (bitLang==1)
			        		newLang=3;
			        	else if (bitLang==3)
			        		newLang=2;
			        	
			        	// Language is the third setting argument; work mode and voice go as 255,
			        	// and the current bitBT and bitIR travel with it.
			        	int retValue=ValtaBexApplication.myLockClient.RequestSetLockWorkMode(deviceID, moduleID, 255, 255, newLang, bitBT, bitIR);
			        	
			        	msg.what=MY_MESSAGE_LOCK_CHANGE_LANG;
			        	msg.arg1=retValue;
			        	handler.sendMessage(msg);
					}
		        });
			    workThread.start();
			}
		});
		
		dialogView.show();
	}
	
	/**
	 * Same flow as the work-mode dialog, for the BT setting. The chosen bitBT goes in the
	 * next-to-last argument.
	 */
	public void OnClickChangeBT(View view) {
		final Dialog dialogView = new Dialog(AccountLockDetailActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext_select_v2);
		dialogView.setCancelable(false);
		TextView textView=(TextView) dialogView.findViewById(R.id.textView1);
		textView.setText(R.string.my_lock_bt_mode);
		final EditText editText=(EditText) dialogView.findViewById(R.id.editText1);
		editText.setEnabled(false);
		editText.setText("");
		Button buttonList=(Button) dialogView.findViewById(R.id.button3);
		buttonList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(AccountLockDetailActivity.this)  
			    .setTitle("")  
			    .setIcon(R.drawable.ic_launcher)  
			    .setItems(listBT, new DialogInterface.OnClickListener(){  
			        public void onClick(DialogInterface dialog, int which) {  
			        	ValtaBexApplication.MyLog("i", "myu", "i"+which);
			        	editText.setText(listBT[which]);
			        	// Only bitBT changes here; the request below also carries bitIR, which may
			        	// hold a pick from an IR dialog that was cancelled.
			        	bitBT=which;
			        }  
			    }).show(); 
			}
		});
		
		Button buttonCancel=(Button) dialogView.findViewById(R.id.button1);
		Button buttonConfirm=(Button) dialogView.findViewById(R.id.button2);
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
		
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
				isProgress=true;
		        
		        setUIToWait(true);
		        
		        Thread workThread = new Thread(new Runnable()
			    {
			        @Override
			        public void run()
			        {
			        	Message msg=new Message();
			        	
			        	requestSeq++;
			        	
			        	msg.arg2=requestSeq;
			        	
			        	// BT and IR changes make the same call; they differ only in which bit the
			        	// picker changed and in the message id posted.
			        	int retValue=ValtaBexApplication.myLockClient.RequestSetLockWorkMode(deviceID, moduleID, 255, 255, 255, bitBT, bitIR);
			        	
			        	msg.what=MY_MESSAGE_LOCK_CHANGE_BT;
			        	msg.arg1=retValue;
			        	handler.sendMessage(msg);
					}
		        });
			    workThread.start();
			}
		});
		
		dialogView.show();
	}
	
	/**
	 * Same flow as the work-mode dialog, for IR; the chosen bitIR goes in the last argument, and
	 * listIR index 0 is the "on" text.
	 */
	public void OnClickChangeIR(View view) {
		final Dialog dialogView = new Dialog(AccountLockDetailActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext_select_v2);
		dialogView.setCancelable(false);
		TextView textView=(TextView) dialogView.findViewById(R.id.textView1);
		textView.setText(R.string.my_lock_ir_mode);
		final EditText editText=(EditText) dialogView.findViewById(R.id.editText1);
		editText.setEnabled(false);
		editText.setText("");
		Button buttonList=(Button) dialogView.findViewById(R.id.button3);
		buttonList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(AccountLockDetailActivity.this)  
			    .setTitle("")  
			    .setIcon(R.drawable.ic_launcher)  
			    .setItems(listIR, new DialogInterface.OnClickListener(){  
			        public void onClick(DialogInterface dialog, int which) {  
			        	ValtaBexApplication.MyLog("i", "myu", "i"+which);
			        	editText.setText(listIR[which]);
			        	// Set as soon as an item is tapped; Cancel on the outer dialog does not
			        	// restore the old value.
			        	bitIR=which;
			        }  
			    }).show(); 
			}
		});
		
		Button buttonCancel=(Button) dialogView.findViewById(R.id.button1);
		Button buttonConfirm=(Button) dialogView.findViewById(R.id.button2);
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
		
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
				isProgress=true;
		        
		        setUIToWait(true);
		        
		        Thread workThread = new Thread(new Runnable()
			    {
			        @Override
			        public void run()
			        {
			        	Message msg=new Message();
			        	
			        	requestSeq++;
			        	
			        	msg.arg2=requestSeq;
			        	
			        	// Work mode, voice and language go as 255; the result is posted as
			        	// MY_MESSAGE_LOCK_CHANGE_IR and a 0 result reloads the details from the
			        	// device.
			        	int retValue=ValtaBexApplication.myLockClient.RequestSetLockWorkMode(deviceID, moduleID, 255, 255, 255, bitBT, bitIR);
			        	
			        	msg.what=MY_MESSAGE_LOCK_CHANGE_IR;
			        	msg.arg1=retValue;
			        	handler.sendMessage(msg);
					}
		        });
			    workThread.start();
			}
		});
		
		dialogView.show();
	}
	
	/**
	 * Closes the screen; a reply that arrives later is dropped by the isFinishing check in
	 * handler.
	 */
	public void OnClickBack(View view) {
		finish();
	}
	
	/**
	 * Reads the module's base info with source "device"; also called by handler after every
	 * successful change or time sync.
	 */
	public void OnClickRefresh(View view) {
		isProgress=true;
        
        setUIToWait(true);
        
        Thread workThread = new Thread(new Runnable()
	    {
	        @Override
	        public void run()
	        {
	        	Message msg=new Message();
	        	
	        	requestSeq++;
	        	
	        	msg.arg2=requestSeq;
	        	
	        	ArrayList<MyLockClient.MyLockBaseInfo> tmpResultList=new ArrayList<MyLockClient.MyLockBaseInfo>();
	        	
	        	// The client fills tmpResultList and returns a result code; the list goes to the
	        	// handler as msg.obj even when the code is not 0.
	        	int retValue=ValtaBexApplication.myLockClient.RequestGetLockBaseInfo(deviceID, moduleID, tmpResultList, "device");
	        	
	        	msg.obj=tmpResultList;
	        	msg.what=MY_MESSAGE_GET_DEVICE_INFO;
	        	msg.arg1=retValue;
	        	handler.sendMessage(msg);
			}
        });
	    workThread.start();
	}
	
	/**
	 * Same as OnClickRefresh but with source "cache"; onCreate calls it with a null view for the
	 * first load.
	 */
	public void OnClickRefreshCache(View view) {
		isProgress=true;
        
        setUIToWait(true);
        
        Thread workThread = new Thread(new Runnable()
	    {
	        @Override
	        public void run()
	        {
	        	Message msg=new Message();
	        	
	        	requestSeq++;
	        	
	        	msg.arg2=requestSeq;
	        	
	        	ArrayList<MyLockClient.MyLockBaseInfo> tmpResultList=new ArrayList<MyLockClient.MyLockBaseInfo>();
	        	
	        	// The reply uses the same MY_MESSAGE_GET_DEVICE_INFO id as a device read, so
	        	// handler fills the fields the same way for both sources.
	        	int retValue=ValtaBexApplication.myLockClient.RequestGetLockBaseInfo(deviceID, moduleID, tmpResultList, "cache");
	        	
	        	msg.obj=tmpResultList;
	        	msg.what=MY_MESSAGE_GET_DEVICE_INFO;
	        	msg.arg1=retValue;
	        	handler.sendMessage(msg);
			}
        });
	    workThread.start();
	}
	
	

}
