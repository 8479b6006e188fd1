/*
 * Shows and edits a camera's video settings (bitrate, frame rate, resolution and one on/off flag)
 * through the shared static CameraDriver. On create, a worker thread asks the driver for the
 * settings. The driver replies with message 207 to handlerCameraDriver, which parses the bytes
 * into mVideoSettings and forwards a get-result message to handler, which then fills the form.
 * Save copies the form back into mVideoSettings and sends it from another worker thread, whose
 * result also goes through handler. A wait dialog covers each request, and the static requestSeq
 * and isProgress let handler drop stale results and let onResume show the dialog again.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.VIF_DEF;
import com.ValtaBex.Core.VideoSettings;
import com.ralnoria.usersysclient.ERROR_CODE;

public class AccountSettingVideoActivity extends Activity implements VIF_DEF 
{
	/**
	 * Message codes handled only by handler; arg1 carries the driver's result code, where 0 is
	 * success, and arg2 carries the request number.
	 */
	final int MY_MESSAGE_GET_VIDEO_SETTING_RESULT = 11001;
	final int MY_MESSAGE_UPDATE_VIDEO_SETTING_RESULT = 11002;
	
	/**
	 * Choices offered by the picker buttons in VideoSettingGot; each entry is copied as text into
	 * its field, so it must parse as an int on save.
	 */
	private static final String [] videoBitrate=  {"128","256","512","1024"};	
	private static final String [] videoFramerate=  {"10","12","15","20"};
	
	/**
	 * Must be assigned before this activity is created, since onCreate registers
	 * handlerCameraDriver on it.
	 */
	public static CameraDriver mCameraDriver = null;
	/**
	 * Static, so it outlives this instance; it is true while a request is pending, and onResume
	 * uses it to bring the wait dialog back.
	 */
	private static boolean isProgress=false;
	
	VideoSettings mVideoSettings = new VideoSettings();
	
	/**
	 * Request counter shared by both handlers and the worker threads; a result is acted on only if
	 * its arg2 equals the current value, so any later increment, from a new request or a back-key
	 * cancel, makes earlier results stale.
	 */
	static int requestSeq = 0;	
	private ProgressDialog progressDialog = null;;
	
	private final Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			ValtaBexApplication.MyLog("mlog", "myu", "accountsettingvideo2 handleMessage "+" isFinishing"+isFinishing());
			// Results arriving after finish are dropped, so no dialog is shown on a closing
			// activity.
			if( isFinishing() == true )
					return;					
			ValtaBexApplication.MyLog("e","myu","handleMessage "+msg.what+" "+msg.arg2+" "+requestSeq);
			// Example: a save takes requestSeq from 4 to 5 and tags its result 5; if back is
			// pressed on the wait dialog, requestSeq becomes 6 and the late result with arg2 5 is
			// ignored.
			if (msg.arg2 == requestSeq) 
			{
				switch (msg.what) 
				{
					case MY_MESSAGE_GET_VIDEO_SETTING_RESULT:
					{
						isProgress=false; 
						setUIToWait(false);
						// On a failed read, the error dialog's only button closes the whole
						// screen, since there are no settings to edit.
						if (msg.arg1 == 0) 
						{
							VideoSettingGot();
						} 
						else 
						{
							final Dialog dialogView = new Dialog(AccountSettingVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);   
							dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);   
							dialogView.setContentView(R.layout.account_dialog);
							dialogView.setCancelable(false);
							
							TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
							Button buttonCancel=(Button)dialogView.findViewById(R.id.button1);
							buttonCancel.setOnClickListener(new View.OnClickListener() 
							{	
								public void onClick(View v) 
								{
									dialogView.dismiss();
									MyFinish();									
								}
							});							
							textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
							dialogView.show();
						}
						break;
					}			
					case MY_MESSAGE_UPDATE_VIDEO_SETTING_RESULT: 
					{
						isProgress=false;
						setUIToWait(false);
						if (msg.arg1 == 0) 
						{
							// Success reports RESULT_OK to the caller and closes; on failure the
							// dialog button only dismisses, so the user can edit and save again.
							setResult(RESULT_OK);				
							MyFinish();
						} 
						else 
						{
							final Dialog dialogView = new Dialog(AccountSettingVideoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);   
							dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);   
							dialogView.setContentView(R.layout.account_dialog);
							dialogView.setCancelable(false);
							
							TextView textView = (TextView) dialogView.findViewById(R.id.textView2);				
							Button buttonCancel=(Button)dialogView.findViewById(R.id.button1);
							buttonCancel.setOnClickListener(new View.OnClickListener() 
							{
								public void onClick(View v) 
								{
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
	
	/**
	 * Receives raw messages from CameraDriver once registered in onCreate; only code 207 leads to
	 * any action here, and 230 is just logged.
	 */
	private final Handler handlerCameraDriver = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			ValtaBexApplication.MyLog("e", "myu", "accountsettingvideo handleMessage "+" isFinishing"+isFinishing());
			if( isFinishing() == true )
					return;									
			ValtaBexApplication.MyLog("e", "myu", "cameraDriver VideoSetting handleMessage "+msg.what+" "+msg.arg2+" "+requestSeq);
						
			switch (msg.what) 
			{
				case 230:
				{					
					ValtaBexApplication.MyLog("i","","Pat:In video setting, VIF_MSG_NVD_CONFIG_RES");										
					break;
				}
				case 207:
				{
					ValtaBexApplication.MyLog("i","","Pat:In WIFI, VIF_MSG_NVT_VIDEO_SETTING");					
					// A fresh VideoSettings is filled from the byte array in msg.obj, replacing
					// anything the form wrote earlier.
					mVideoSettings = new VideoSettings();
					mVideoSettings.ParseSettings((byte[])msg.obj);;
					
					Message msg2 = new Message();					
					// The forwarded result takes a new request number, so it matches requestSeq
					// unless something increments it before handler runs; the driver's result code
					// passes through in arg1.
					msg2.arg2 = ++requestSeq;
					msg2.what = MY_MESSAGE_GET_VIDEO_SETTING_RESULT;
					msg2.arg1 = msg.arg1;					
					handler.sendMessage(msg2);				
					break;
				}
			}
		}
	};	
	
	/**
	 * Keeps at most one wait dialog in progressDialog: showing dismisses any earlier one first,
	 * and false only dismisses it.
	 */
	private void setUIToWait(boolean isWait) 
	{		
		ValtaBexApplication.MyLog("e","myu","setUIToWait: "+isWait+" "+progressDialog);
		if (isWait) 
		{
			if (progressDialog != null)
				progressDialog.dismiss();
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
			{
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				{
					boolean bRet = false;				
					// Back on the wait dialog cancels the request as far as the UI goes. Bumping
					// requestSeq makes its result stale, and clearing isProgress keeps onResume
					// from showing the dialog again. Key repeats are ignored, so a held key
					// cancels once.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
					{
						ValtaBexApplication.MyLog("e","myu","Cancel Request "+requestSeq);
						++requestSeq;
						isProgress = false;
						progressDialog.dismiss();
						bRet = true;
					}				
					return bRet;
				}
			});
		} 
		else 
		{
			if (progressDialog != null)
				progressDialog.dismiss();
		}	
	}
		
	/**
	 * Only the dialog is dismissed here; isProgress is left as is, so onResume can show the dialog
	 * again if the request is still pending.
	 */
	protected void onPause() 
	{
		super.onPause();		
		setUIToWait(false);
	}
	
	public void onResume() 
	{
		super.onResume();
		if(isProgress)
			setUIToWait(true);
	}
		
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		ValtaBexApplication.MyLog("e", "myu","handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
		
		// When the send-log flag is 1, it is reset to 0 and the activity closes at once, with no
		// layout, no driver handler and no request.
		if(SystemParameterUtil.getSendLog(getApplicationContext()) == 1)
		{
			ValtaBexApplication.MyLog("e", "myu","handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
		}
		else
		{		
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	        
	        setContentView(R.layout.account_setting_video);                
	        // Registered here and removed in MyFinish, or in onDestroy for any other way out.
	        mCameraDriver.AddMessageHandle(handlerCameraDriver);
	        
			// The wait dialog goes up before the worker starts, so it is already showing when the
			// driver's reply leads handler to hide it.
			isProgress = true;
			setUIToWait(true);
			// The request runs off the main thread; the settings arrive later as message 207 on
			// handlerCameraDriver.
			Thread workThread = new Thread(new Runnable() 
			{			
				@Override
				public void run() 
				{
					GetVideoSetting();		
				}
			});
			workThread.start();
		}		
	}
		
	/**
	 * Unregisters from the driver before finishing, so no further driver messages reach this
	 * closing instance.
	 */
	public void MyFinish()
	{
		mCameraDriver.RemoveMessageHandle(handlerCameraDriver);
		finish();
	}
	
	protected void onDestroy()
	{
		if (mCameraDriver != null)
			mCameraDriver.RemoveMessageHandle(handlerCameraDriver);
		super.onDestroy();
	}
	
	public void OnClickCancel(View v)
	{
		MyFinish();
	}
	
	
	/**
	 * Copies the form into mVideoSettings and, if both numbers parse, sends it from a worker
	 * thread.
	 */
	public void OnClickSave(View v)
	{				
		final EditText editBitrate = (EditText) findViewById(R.id.editText1);
		final EditText editFramerate = (EditText) findViewById(R.id.editText2);
		final CheckBox checkQVGA=(CheckBox)findViewById(R.id.CheckBox01);
		final CheckBox checkVGA=(CheckBox)findViewById(R.id.CheckBox02);
		final CheckBox check720P=(CheckBox)findViewById(R.id.CheckBox03);
		CheckBox checkFlip=(CheckBox)findViewById(R.id.checkBox1);
			
		if (checkFlip.isChecked())
			mVideoSettings.mDynamicAdjust = 1;
		else
			mVideoSettings.mDynamicAdjust = 0;
			
		// The first checked box wins; if none is checked, the width and height from the last read
		// stay as they were.
		if (checkQVGA.isChecked()) 
		{				
			mVideoSettings.mResWidth = 320;
			mVideoSettings.mResHeight = 240;
		} 
		else if (checkVGA.isChecked()) 
		{				
			mVideoSettings.mResWidth = 640;
			mVideoSettings.mResHeight = 480;
		} 
		else if (check720P.isChecked()) 
		{				
			mVideoSettings.mResWidth = 1280;
			mVideoSettings.mResHeight = 720;
		}		
		
		// Example: a bitrate field of "512 " trims to 512. A value of "abc" throws, and save
		// returns with no request and no wait dialog, though the flag and resolution are already
		// written to mVideoSettings.
		try
		{
			mVideoSettings.mBitRate = Integer.parseInt(editBitrate.getText().toString().trim());
			mVideoSettings.mFrameRate = Integer.parseInt(editFramerate.getText().toString().trim());
		}
		catch (NumberFormatException e)
		{
			return;
		}
		isProgress = true;
		setUIToWait(true);
		Thread workThread = new Thread(new Runnable() 
		{			
			@Override
			public void run() 
			{
				Message msg=new Message();
				// The request number is taken before the driver call, so a back-key cancel during
				// the call or the sleep makes this result stale.
				msg.arg2 = ++requestSeq;		        
		        int retValue=UpdateVideoSetting();
		        try 
		        {
					// Waits two seconds after the update before reporting, so the wait dialog
					// stays up at least that long.
					Thread.sleep(2000);
				} 
		        catch (InterruptedException e) 
				{					
					e.printStackTrace();
				}		        
		        msg.what = MY_MESSAGE_UPDATE_VIDEO_SETTING_RESULT;
				msg.arg1 = retValue;					
				handler.sendMessage(msg);				
			}
		});
		workThread.start();				
	}	
	/**
	 * Asks the driver to send the settings; the reply comes asynchronously through
	 * handlerCameraDriver.
	 */
	public int GetVideoSetting() 
	{			
		return mCameraDriver.RequestVideoSettings();
	}
	
	public int UpdateVideoSetting() 
	{
		// Sends the whole mVideoSettings; the returned code becomes arg1 of the update result.
		return mCameraDriver.SetVideoSettings(mVideoSettings);
	}
	
	public void OnClickBack(View v)
	{			
		MyFinish();
	}
	
	/**
	 * Called from handler once the settings are parsed; it fills the form, and the picker buttons
	 * and resolution boxes get their listeners only here.
	 */
	public void VideoSettingGot()
	{
		final EditText editBitrate = (EditText) findViewById(R.id.editText1);
		final EditText editFramerate = (EditText) findViewById(R.id.editText2);
		ImageButton buttonBitrate=(ImageButton)findViewById(R.id.ImageButton01);		
		ImageButton buttonFramerate=(ImageButton)findViewById(R.id.imageButton1);
		
		buttonBitrate.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) 
			{			
				new AlertDialog.Builder(AccountSettingVideoActivity.this).setTitle("").setIcon(R.drawable.ic_launcher)
				.setItems(videoBitrate, new DialogInterface.OnClickListener(){
					
					public void onClick(DialogInterface dialog, int which)
					{
						ValtaBexApplication.MyLog("i", "myu", "i"+which);
						// Example: which is 2 for the third item, putting "512" in the bitrate
						// field.
						editBitrate.setText(videoBitrate[which]);					
					}				
				}).show();				
			}
		});
		
		buttonFramerate.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) 
			{			
				new AlertDialog.Builder(AccountSettingVideoActivity.this).setTitle("").setIcon(R.drawable.ic_launcher)
				.setItems(videoFramerate, new DialogInterface.OnClickListener(){
					
					public void onClick(DialogInterface dialog, int which)
					{
						ValtaBexApplication.MyLog("i", "myu", "i"+which);
						editFramerate.setText(videoFramerate[which]);					
					}				
				}).show();				
			}
		});
				
		editBitrate.setText(""+mVideoSettings.mBitRate);
		editFramerate.setText(""+mVideoSettings.mFrameRate);				
		final CheckBox checkQVGA=(CheckBox)findViewById(R.id.CheckBox01);
		final CheckBox checkVGA=(CheckBox)findViewById(R.id.CheckBox02);
		final CheckBox check720P=(CheckBox)findViewById(R.id.CheckBox03);
		final CheckBox checkFlip=(CheckBox)findViewById(R.id.checkBox1);
			
		if (mVideoSettings.mDynamicAdjust == 1)
			checkFlip.setChecked(true);
		else
			checkFlip.setChecked(false);
			
		// All three are cleared first; a width other than 320, 640 or 1280 leaves none checked,
		// and save then keeps the resolution that was read.
		checkQVGA.setChecked(false);
		checkVGA.setChecked(false);
		check720P.setChecked(false);
		if (mVideoSettings.mResWidth == 320)
			checkQVGA.setChecked(true);
		else if (mVideoSettings.mResWidth == 640)
			checkVGA.setChecked(true);
		else if (mVideoSettings.mResWidth == 1280)
			check720P.setChecked(true);
		
		// the three resolution boxes act as a single choice
		checkQVGA.setOnClickListener(new View.OnClickListener() 
		{					
			@Override
			public void onClick(View v) 
			{
				// The click has already toggled this box, so it is set back to checked; clicking a
				// checked box therefore cannot clear it.
				checkQVGA.setChecked(true);
				checkVGA.setChecked(false);
				check720P.setChecked(false);
			}
		});
			
		checkVGA.setOnClickListener(new View.OnClickListener() 
		{					
			@Override
			public void onClick(View v) 
			{
				checkQVGA.setChecked(false);
				checkVGA.setChecked(true);
				check720P.setChecked(false);
			}
		});
			
		check720P.setOnClickListener(new View.OnClickListener() 
		{					
			@Override
			public void onClick(View v) 
			{
				checkQVGA.setChecked(false);
				checkVGA.setChecked(false);
				check720P.setChecked(true);
			}
		});
	}
	
}
