/*
 * Edits the video settings passed in the intent extras and returns any changes to the caller.
 * Three resolution buttons apply fixed presets, seek bars map positions to bitrate and frame rate
 * text, and two mode checkboxes exclude each other. On the first Back press it parses the edit
 * fields and compares every value with the original extras to choose RESULT_CANCELED or
 * RESULT_FIRST_USER. If the send-log flag is 1 at creation, it resets the flag and finishes
 * without setting up the screen.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.ValtaBex.Core.VideoSettings;

public class VideoQualitySetting extends Activity{
	private RadioButton QVGA,VGA,P720;
	private CheckBox adv_setting;
	private CheckBox adv_clear_mode;
	private CheckBox adv_smooth_mode;
	private EditText bitedit,frameedit;
	private SeekBar bitseekbar;
	private SeekBar frameseekbar;
	private LinearLayout mLinearLayout; 

	/**
	 * The original extras, kept so onKeyDown can detect changes.
	 */
	Bundle bundle;
	private Context mContext=this;

	private NotificationManager mNotificationManager=null;
	/**
	 * Working copy: the radio listeners change the resolution, and onKeyDown fills the rates from
	 * the edit fields.
	 */
	VideoSettings mVideoSettings=new VideoSettings();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
		if( SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			
			this.finish();
			
		}
		else {
			init();

			Intent intent=getIntent();
			bundle=intent.getExtras();	
			// Keys that are missing from the extras read as 0.
			mVideoSettings.mBitRate=bundle.getInt("mBitRate");
			mVideoSettings.mFrameRate=bundle.getInt("mFrameRate");
			mVideoSettings.mResHeight=bundle.getInt("mResHeight");
			mVideoSettings.mResWidth=bundle.getInt("mResWidth");
			mVideoSettings.mDynamicAdjust=bundle.getInt("mDynamicAdjust");
			// Only 240 and 480 select QVGA or VGA; any other height, including 0, selects 720p.
			if ( mVideoSettings.mResHeight==240){
				QVGA.setChecked(true);
			} else if ( mVideoSettings.mResHeight==480){
				VGA.setChecked(true);
			} else {
				P720.setChecked(true);
			}
			bitedit.setText(""+mVideoSettings.mBitRate);
			frameedit.setText(""+mVideoSettings.mFrameRate);
			// For example, a bitrate of 200 maps to position 3, which SeekBarToBitrate shows as
			// "256".
			bitseekbar.setProgress(BitrateToSeekBar(mVideoSettings.mBitRate));
			frameseekbar.setProgress(FramerateToSeekBar(mVideoSettings.mFrameRate));	
			// The listeners are attached after the initial setChecked, so the starting selection
			// keeps the passed-in rates instead of a preset.
			QVGA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// The preset positions match the texts (2 gives "128", and 10 gives "10"), so
					// the seek bar listeners write back the same values. Unchecking the other
					// buttons fires their listeners, but those only act when checked.
					if ( QVGA.isChecked()){
						VGA.setChecked(false);
						P720.setChecked(false);
						bitedit.setText("128");

						bitseekbar.setProgress(2);

						frameedit.setText("10");
						frameseekbar.setProgress(10);

						VideoQualitySetting.this.mVideoSettings.mResHeight=240;
						VideoQualitySetting.this.mVideoSettings.mResWidth=320;
					}

				}
			});

			VGA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if ( VGA.isChecked()){
						QVGA.setChecked(false);
						P720.setChecked(false);

						bitedit.setText("256");

						bitseekbar.setProgress(3);


						frameedit.setText("15");
						frameseekbar.setProgress(15);

						VideoQualitySetting.this.mVideoSettings.mResHeight=480;
						VideoQualitySetting.this.mVideoSettings.mResWidth=640;

					}
				}

			});
			P720.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if ( P720.isChecked()){
						QVGA.setChecked(false);
						VGA.setChecked(false);

						bitedit.setText("512");

						bitseekbar.setProgress(4);


						// Position 5 maps to "5" in seekBarToFramerate, which matches this text.
						frameedit.setText("5");
						frameseekbar.setProgress(5);

						VideoQualitySetting.this.mVideoSettings.mResHeight=720;
						VideoQualitySetting.this.mVideoSettings.mResWidth=1280;

					}


				}
			});


			bitseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) { 
					// Positions outside 0–6 give "", and onKeyDown then keeps the previous
					// bitrate.
					bitedit.setText(SeekBarToBitrate(progress)); 

				} 
				public void onStartTrackingTouch(SeekBar seekBar) { 
				} 
				public void onStopTrackingTouch(SeekBar seekBar) { 
				} 

			}); 
			frameseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) { 
					// Every position from 0 to 5 reads as "5".
					frameedit.setText(seekBarToFramerate(progress));
				} 
				public void onStartTrackingTouch(SeekBar seekBar) { 
				} 
				public void onStopTrackingTouch(SeekBar seekBar) { 
				} 

			}); 

			// The two mode listeners call each other, but setChecked fires only on a real change,
			// so one round ends the exchange. Clear mode forces frame rate 6; smooth mode uses the
			// raw seek bar progress, so position 3 shows "3", not "5".
			adv_clear_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if ( isChecked){
						adv_smooth_mode.setChecked(false);
						 bitedit.setText(SeekBarToBitrate(bitseekbar.getProgress()));
						 frameedit.setText("6");
					}else{		
						adv_smooth_mode.setChecked(true);
						 bitedit.setText(SeekBarToBitrate(bitseekbar.getProgress()));
						 frameedit.setText(""+frameseekbar.getProgress());
				    }
				}

			});
			adv_smooth_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if ( isChecked){
						adv_clear_mode.setChecked(false);
						 bitedit.setText(SeekBarToBitrate(bitseekbar.getProgress()));
						 frameedit.setText(""+frameseekbar.getProgress());
					}else{
						adv_clear_mode.setChecked(true);
						 bitedit.setText(SeekBarToBitrate(bitseekbar.getProgress()));
						 frameedit.setText("6");
				    }
				}

			});
		}
	}
	private void init(){
	}
	/**
	 * Empty or non-numeric text returns the fallback, so "" or "abc" keeps the value from before.
	 */
	private static int parseIntOr(String text, int fallback){
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
	/**
	 * Positions 0 to 6 double from 32 to 2048; any other position gives "".
	 */
	public String SeekBarToBitrate(int seekbarpos){
		String result="";
		switch(seekbarpos){
		case 0:
			result="32";
			break;
		case 1:
			result="64";
			break;
		case 2:
			result="128";
			break;
		case 3:
			result="256";
			break;
		case 4:
			result="512";
			break;
		case 5:
			result="1024";
			break;
		case 6:
			result="2048";
			break;
		default:
			break;
		}
		return result;
	}
	public String seekBarToFramerate(int seekbarpos){
		String result=(seekbarpos<=5)?"5":(""+seekbarpos);
		return result;
	}
	public int FramerateToSeekBar(int framerate){
		// Rates up to 5 map to position 0 and higher rates map to their own value: 5 gives 0,
		// which shows "5", and 12 gives 12.
		int result=(framerate<=5)?0:(framerate);
		return result;
	}
	/**
	 * Picks the smallest tier at least as large as the bitrate, so 100 gives 2 ("128"). Above 2048
	 * no branch matches, so 3000 gives 0.
	 */
	public int BitrateToSeekBar(int bitrate){
		int result=0;
		if (bitrate<=32){
			result=0;
		} else if (bitrate<=64){
			result=1;
		}else if (bitrate<=128){
			result=2;
		}else if (bitrate<=256){
			result=3;
		}else if (bitrate<=512){
			result=4;
		}else if (bitrate<=1024){
			result=5;
		}else if (bitrate<=2048){
			result=6;
		}
		return result;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 
		boolean result=false;
		// Only the first Back event counts; repeats from a held key go to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0)
		{
			Intent tmpIntent=new Intent();
			ValtaBexApplication.MyLog("i", "", "Draco-----bitrate---framerate--"); 	
			mVideoSettings.mBitRate=parseIntOr(bitedit.getText().toString().trim(), mVideoSettings.mBitRate);
			mVideoSettings.mFrameRate=parseIntOr(frameedit.getText().toString().trim(), mVideoSettings.mFrameRate);
			// Resolution and dynamic adjust also count, so choosing a different preset returns a
			// result even if the rates end up the same.
			if ( bundle.getInt("mBitRate")==mVideoSettings.mBitRate
				 && bundle.getInt("mFrameRate")==mVideoSettings.mFrameRate 
				 && bundle.getInt("mResHeight")==mVideoSettings.mResHeight
				 && bundle.getInt("mResWidth")==mVideoSettings.mResWidth 
				 && bundle.getInt("mDynamicAdjust")==mVideoSettings.mDynamicAdjust ){
				this.setResult(RESULT_CANCELED  );
				this.finish(); 
				result=true;
			}else{
				Bundle tmpBundle=new Bundle();    		
				ValtaBexApplication.MyLog("i", "", "Draco-----bitrate---framerate---"+mVideoSettings.mBitRate+"--"+mVideoSettings.mFrameRate);  
				tmpBundle.putInt("mBitRate",mVideoSettings.mBitRate); 
				tmpBundle.putInt("mFrameRate",mVideoSettings.mFrameRate);
				tmpBundle.putInt("mResHeight",mVideoSettings.mResHeight);
				tmpBundle.putInt("mResWidth",mVideoSettings.mResWidth);
				tmpBundle.putInt("mDynamicAdjust",mVideoSettings.mDynamicAdjust);
				tmpIntent.putExtras(tmpBundle);
				// The new values go back under the same keys they were read from.
				this.setResult(RESULT_FIRST_USER,tmpIntent);
				this.finish(); 
				result=true;

			}

		}
		else{
			result=super.onKeyDown(keyCode, event);
		}
		return result; 
	} 
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears notification 22222 every time the activity becomes visible.
		mNotificationManager.cancel(22222); 	
		super.onStart();
	}
	@Override
	protected void onPause() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);	        
		// A notification is posted only when isSystemActivtiy returns false for the current top
		// task's activity.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if (!ValtaBexApplication.isSystemActivtiy(cn)){
			Notification notification = new Notification(R.drawable.icon72, getText(R.string.app_name),
					System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_SOUND;

			Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
			NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Both branches target AccountLoginActivity, so a tap opens it as a launcher MAIN
			// intent in a new task.
			if(("RalnoRia".equals("AlarmSecur"))||("RalnoRia".equals("CloudAlarmCam"))){
				NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			}else{
				NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			}
			NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,NotifyIntent,PendingIntent.FLAG_IMMUTABLE);
			ValtaBexApplication.notifyInBackground(notification, contentIntent);

		}
		super.onPause();
	}

}
