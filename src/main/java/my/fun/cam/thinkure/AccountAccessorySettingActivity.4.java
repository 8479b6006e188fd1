package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralnoria.cam_ctrl.AlarmChannelInfo;
import com.ralnoria.cam_ctrl.AlarmGlobalConfigureResult;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Settings screen for one accessory on a camera. It offers delete, rename, alarm email, a PTZ link
 * and a snapshot view. Each change runs on a worker thread and reports back to the handler through
 * a Message.
 */
public class AccountAccessorySettingActivity extends Activity 
{
	public static int jqType = 0;
	public static String jqOther = "";

	static int requestSeq = 0;

	String cameraID;
	String account;
	String password;

	public static RFModuleCustomInfo customInfo = null;
	public static RFModuleInfo info = null;
	AlarmGlobalConfigureResult.AlarmGlobalConfigure alarmGlobalConfig;
	
	private static boolean isProgress = false;
	
	private final Handler handler;

    public void OnClickShowSnap(View view)
    {
    	if (Build.VERSION.SDK_INT >= 24) {
    	    try {
    	        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
    	        m.invoke(null);
    	    } catch (Exception e) {
    	        e.printStackTrace();
    	    }
    	}

    	File sdCardDir = Environment.getExternalStorageDirectory();
		// This path must match the one built in onActivityResult, or the thumbnail and the full
		// view will show different files. It reads info, so info must be non-null here.
		final String targetJPG = sdCardDir.getPath() + "/thinkure_/snap/"+ cameraID + "_"+ info.getID() + "_ptz"+ ".jpg";

		File fileTargetJPG = new File( targetJPG );
		
    	if( fileTargetJPG.exists() )
    	{
    		Intent intent = new Intent();
    		intent.setAction(android.content.Intent.ACTION_VIEW);
    		File file = new File(targetJPG);
    		
    		MimeTypeMap mime = MimeTypeMap.getSingleton();
    		// The extension is everything after the first dot, for example "cam_5_ptz.jpg" gives
    		// "jpg" and a MIME type of image/jpeg.
    		String ext = file.getName().substring(file.getName().indexOf(".")+1);
    		String type = mime.getMimeTypeFromExtension(ext);

    		intent.setDataAndType(Uri.fromFile(file),type);

    		try 
    		{
    			startActivity(intent);
    		} 
    		catch (ActivityNotFoundException e) 
    		{
    		}
    	}
    }

    public void OnClickBack(View v) 
    {
    	finish();
    }

    public void OnClickDelete(View v) 
    {
    	// Only info is checked here, but the worker below reads customInfo, so both are expected
    	// to be set together.
    	if (info != null) 
    	{
    		final Dialog dialogView = new Dialog(this,
    				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		dialogView.setContentView(R.layout.account_dialog_yes_no);
    		dialogView.setCancelable(false);

    		TextView textView = (TextView) dialogView
    				.findViewById(R.id.textView2);
    		Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
    		Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);

    		
    		buttonCancel.setOnClickListener(new View.OnClickListener() 
    		{
    			@Override
    			public void onClick(View v) 
    			{
    				dialogView.dismiss();
    			}
    		});

    		buttonConfirm.setOnClickListener(new View.OnClickListener() 
    		{
    			@Override
    			public void onClick(View v) 
    			{
    				dialogView.dismiss();

    				// isProgress is static, so the wait state is shared by every instance of this
    				// screen.
    				isProgress = true;
    				setUIToWait(isProgress);
    				
    				Thread workThread = new Thread(new Runnable() 
    				{
    					@Override
    					public void run() 
    					{
    						Message msg = new Message();
    						
    						// requestSeq is a static counter bumped on the worker thread. Its
    						// value travels in arg2 so each reply carries the number of the
    						// request that produced it.
    						requestSeq++;
    						msg.arg2 = requestSeq;
    						
    						ArrayList<String> tmpList = new ArrayList<String>();
    						tmpList.add(""+ customInfo.getID());
    						
    						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

    						int retValue = ValtaBexApplication.mCamCtrlClient.RequestDelRFModule(cameraID,	tmpList);
    						
    						// retry after a fresh login while the session is reported as invalid
    						while( ( retValue == -1113 ) || ( retValue == -1114 ) || ( retValue == -1117 ) )
    						{
    							// -1117 skips the login and goes straight to repeating the
    							// request. -1113 and -1114 log in first.
    							if( retValue == -1117 )
    							{
    								retValue = 0;
    							}
    							else
    							{
    								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
    								retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(AccountAccessorySettingActivity.this.getApplicationContext()));
    							}
    							
    							// The request is repeated only after a login returns 0. If the
    							// login returns any other code, the loop ends and that code is
    							// reported. If the repeated request returns one of the three codes
    							// again, the loop keeps going.
    							if( retValue == 0 )
    							{
    								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
    		    					retValue = ValtaBexApplication.mCamCtrlClient.RequestDelRFModule(cameraID,	tmpList);
    							}
    						}
    						
    						
    						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

    						// The alarm channel is removed whatever the module delete returned.
    						// Its own result is discarded, and only the module delete result is
    						// reported.
    						ValtaBexApplication.mCamCtrlClient.RequestDelAlarmChannel(cameraID, customInfo.getChannel_id());
    						
    						// When myAccessoryHC is 1, the reported result is forced to 0 no
    						// matter what the requests returned.
    						if( ValtaBexApplication.myAccessoryHC == 1 )
    						{
    							retValue = 0;
    						}
    						
    						// Each action uses its own "what" code (delete 54321, rename 54326,
    						// email 54324), which is how the handler tells the replies apart.
    						msg.what = 54321;
    						msg.arg1 = retValue;
    						handler.sendMessage(msg);
    					}
    				});
    				
    				workThread.start();
    			}
    		});

    		textView.setText(getString(R.string.my_delete_accessory));
    		dialogView.show();

    	}
    }

    public void OnClickChangeName(View v) 
    {
    	final Dialog dialogView = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);

		TextView textView = (TextView) dialogView.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_enter_accessory_name));
		
		final EditText editText = (EditText) dialogView.findViewById(R.id.editText1);
		// customInfo must be non-null here, because its current title fills the edit box.
		editText.setText(customInfo.getChannel_title().trim());
		
		Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
		Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);

		buttonCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialogView.dismiss();
			}
		});

		buttonConfirm.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialogView.dismiss();

				// The local title changes before the server confirms. If the request fails,
				// customInfo still holds the new name.
				customInfo.setChannel_title(editText.getText().toString().trim());
				
				isProgress = true;
				setUIToWait(isProgress);
				
				
				Thread workThread = new Thread(new Runnable() 
				{
					@Override
					public void run() 
					{
						Message msg = new Message();
						
						requestSeq++;
						msg.arg2 = requestSeq;
						
						AlarmChannelInfo channel = new AlarmChannelInfo();
						channel.setChannel_id(customInfo.getChannel_id());
						// The same trimmed text is sent as both the channel title and the
						// description.
						channel.setChannel_title(editText.getText().toString().trim());
						channel.setChannel_desc(editText.getText().toString().trim());

						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

						int retValue = ValtaBexApplication.mCamCtrlClient.RequestModifyAlarmChannel(cameraID, channel);

						while( ( retValue == -1113 ) || ( retValue == -1114 ) || ( retValue == -1117 ) )
						{
							if( retValue == -1117 )
							{
								retValue = 0;
							}
							else
							{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(AccountAccessorySettingActivity.this.getApplicationContext()));
							}
							
							if( retValue == 0 )
							{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestModifyAlarmChannel(cameraID, channel);
							}
						}
						
						msg.what = 54326;
						msg.arg1 = retValue;
						handler.sendMessage(msg);
					}
				});
				
				workThread.start();
			}
		});
		
		dialogView.show();
    }

    public void OnClickChangeEmail(View v) 
    {
    	// The email dialog is not shown until the alarm configuration has been loaded.
    	if( null == alarmGlobalConfig )
    	{
    		return;
    	}
    	
		final Dialog dialogView = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);

		TextView textView = (TextView) dialogView.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_enter_alarm_email));
		
		final EditText editText = (EditText) dialogView.findViewById(R.id.editText1);
		editText.setText(alarmGlobalConfig.getAlarmEmail());

		Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
		Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);

		buttonCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialogView.dismiss();
			}
		});

		buttonConfirm.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
						// If the address is not valid, an error dialog opens on top of the input
						// dialog and nothing is sent. The input dialog stays open so the user can
						// correct the address. Inside this block, dialogView refers to the error
						// dialog.
						if( true != isValidEmail(editText.getText().toString().trim().trim()) )
						{
							final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this,
									android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialogView.setContentView(R.layout.account_dialog);
							dialogView.setCancelable(false);

							TextView textView = (TextView) dialogView
									.findViewById(R.id.textView2);
							Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

							buttonCancel.setOnClickListener(new View.OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{
									dialogView.dismiss();
								}
							});
							
							
							textView.setText(AccountAccessorySettingActivity.this.getString(R.string.account_not_email));
							dialogView.show();
							
							return;
						}
						
						dialogView.dismiss();

						// The shared configuration is changed before the request, so it holds the
						// new email even if the server rejects it.
						alarmGlobalConfig.setAlarmEmail(editText.getText().toString().trim().trim());
						
						isProgress = true;
						setUIToWait(isProgress);
						
						
						Thread workThread = new Thread(new Runnable() 
						{
							@Override
							public void run() 
							{
								Message msg = new Message();
								
								requestSeq++;
								msg.arg2 = requestSeq;
								
								
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

								// The whole global alarm configuration is sent, not just the email
								// field.
								int retValue = ValtaBexApplication.mCamCtrlClient.RequestSetAlarmConfigure(cameraID, alarmGlobalConfig);
								
								while( ( retValue == -1113 ) || ( retValue == -1114 ) || ( retValue == -1117 ) )
								{
									if( retValue == -1117 )
									{
										retValue = 0;
									}
									else
									{
										ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
										retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(AccountAccessorySettingActivity.this.getApplicationContext()));
									}
		    						
		    						if( retValue == 0 )
									{
		    							ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
		    							retValue = ValtaBexApplication.mCamCtrlClient.RequestSetAlarmConfigure(cameraID, alarmGlobalConfig);
									}
								}
								
								msg.what = 54324;
								msg.arg1 = retValue;
								handler.sendMessage(msg);
							}
						});
						
						workThread.start();	
					}
				});
				
				dialogView.show();
    	
    }

    public void OnClickChangePTZ(View v) 
    {
    	if( null == info )
    	{
    		return;
    	}
    	
    	Intent intent = new Intent(this, AccountAccessoryPTZActivity.class);
        Bundle bundle = new Bundle();
        
        bundle.putString("cameraID", cameraID);
        bundle.putString("password", password);
        
        bundle.putString("account", account);
        
        intent.putExtras(bundle);
        
        // Request code 1 is matched in onActivityResult to refresh the PTZ thumbnail when the PTZ
        // screen returns.
        startActivityForResult(intent, 1);
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
		// This branch runs whatever result code the PTZ screen returned.
		if ( requestCode == 1 ) 
		{
			FrameLayout layoutSnap = (FrameLayout) findViewById(R.id.layoutSnap); 
	    	layoutSnap.setVisibility(View.GONE);
			
			// The snapshot is used as the button background only when PTZ tracking is enabled.
			// Otherwise the button keeps its existing background.
			if( info.getPtztrack().getEnable() == 1 )
	        {
				Button buttonConnect = (Button) findViewById(R.id.button4);
				
				File sdCardDir = Environment.getExternalStorageDirectory();
	    		String tmpImagePath = sdCardDir.getPath() + "/thinkure_/snap/"+ cameraID + "_"+ info.getID() + "_ptz"+ ".jpg";
	    		
	    		ValtaBexApplication.MyLog("e", "myu", "tmpImagePath: "+ tmpImagePath);
	    		
	    		File f = new File( tmpImagePath );
	    		if(f.exists())
	    		{
	    			ValtaBexApplication.MyLog("e", "myu", "tmpImagePath exist: "+ tmpImagePath);
	    			
	    			Drawable d = Drawable.createFromPath(tmpImagePath);
	    			if( null != d )
	    			{
	    				// Drawable.createFromPath gives a BitmapDrawable for a JPEG file, which is
	    				// what this cast relies on.
	    				Bitmap bm = ((BitmapDrawable) d).getBitmap();
	    				if( null != bm )
	    				{
	    					// The snapshot is scaled to a fixed 120 x 120, so its aspect ratio is
	    					// not kept.
	    					Bitmap	bitmapResizedPTZ = Bitmap.createScaledBitmap(bm, 120, 120, false);
	    					if( null != bitmapResizedPTZ )
	    		        	{
	    						buttonConnect.setBackgroundDrawable( new BitmapDrawable(getResources(), bitmapResizedPTZ) );
	    		        	}
	    				}
	    			}
	    		}
	        }
		}
		else if( requestCode == 777 )
		{
			// jqType and jqOther are static and are set by whichever screen was launched with code
			// 777. Values outside 0 to 8 leave the text unchanged.
			TextView textJQ = (TextView) findViewById(R.id.textView43);

			if (jqType == 0) 
			{
				textJQ.setText(R.string.my_jq_0);
			} 
			else if (jqType == 1) 
			{
				textJQ.setText(R.string.my_jq_1);
			} 
			else if (jqType == 2) 
			{
				textJQ.setText(R.string.my_jq_2);
			} 
			else if (jqType == 3) 
			{
				textJQ.setText(R.string.my_jq_3);
			} 
			else if (jqType == 4) 
			{
				textJQ.setText(R.string.my_jq_4);
			} 
			else if (jqType == 5) 
			{
				textJQ.setText(R.string.my_jq_5);
			} 
			else if (jqType == 6) 
			{
				textJQ.setText(R.string.my_jq_6);
			} 
			else if (jqType == 7) 
			{
				// Type 7 is the only one that shows extra text: the user's entry in jqOther, in
				// parentheses.
				String tmpText = getString(R.string.my_jq_7) + "(" + jqOther + ")";
				textJQ.setText(tmpText);
			} 
			else if (jqType == 8) 
			{
				textJQ.setText(R.string.my_jq_8);
			}
		}
    }

}
