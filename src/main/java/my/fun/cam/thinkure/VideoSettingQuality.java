/*
 * A preference screen for editing video settings that arrive as intent extras: bit rate, frame
 * rate, resolution height and width, and a dynamic-adjust flag. onCreate loads the extras into
 * mVideoSettings and copies the two rates into settingbite and settingframe. A resolution list, a
 * dynamic-adjust checkbox and an advanced dialog (radio buttons, seek bars, text fields, OK and
 * cancel) then change that shared state. Pressing back commits the pending rates, compares all
 * five fields with the original extras and returns result 0 if nothing changed, or result 1 with
 * the new values. If the send-log flag is 1 at creation, the flag is reset and the screen closes
 * without building anything.
 */
package my.fun.cam.thinkure;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ValtaBex.Core.VideoSettings;

public class VideoSettingQuality extends PreferenceActivity{
	private Context mContext;
	CheckBoxPreference adv_setting_checked;
	CheckBoxPreference checkedImageFlip;
	ListPreference VGA;
	Bundle bundle;
	/**
	 * Working copy of the settings. Listeners write resolution and dynamic adjust straight into
	 * it, but the two rates only reach it from settingbite and settingframe in onKeyDown.
	 */
	VideoSettings mVideoSettings = new VideoSettings();
	Dialog Setting_List_Dialog;
	/**
	 * Pending bit rate and frame rate. They start from the extras, are replaced by presets when a
	 * resolution is picked from the list, and are overwritten by a valid OK in the dialog.
	 */
	int settingbite=0;
	int settingframe=0;
  private CheckBox adv_clear_mode;
  private CheckBox adv_smooth_mode;
  private RadioButton AD_QVGA;
  private RadioButton AD_VGA;
  private RadioButton AD_P720;
  private SeekBar bitseekbar;
  private SeekBar frameseekbar;
  private EditText bitedit;
  private EditText frameedit;
  private ImageButton settingOk;
  private ImageButton settingcancel;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mContext = this;
    ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx"+
        SystemParameterUtil.getSendLog(getApplicationContext()));

    if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
            ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
                SystemParameterUtil.setSendLog(getApplicationContext(), 0);
                finish();
                }else{
		addPreferencesFromResource(R.xml.videoquality_setting);
		
		VGA = (ListPreference)findPreference("VGA");
		checkedImageFlip  = (CheckBoxPreference)findPreference("image_orientation");
		adv_setting_checked  = (CheckBoxPreference)findPreference("advanced_settings");
		
    // The box starts unchecked so that a tap moves it to true, the only value whose listener opens
    // the dialog.
    adv_setting_checked.setChecked(false);
		Intent intent = this.getIntent();
		bundle = intent.getExtras();
		// Bundle.getInt returns 0 for a missing key, so any absent extra reads as 0.
		mVideoSettings.mBitRate = bundle.getInt("mBitRate");
		mVideoSettings.mFrameRate = bundle.getInt("mFrameRate") ;
		mVideoSettings.mResHeight = bundle.getInt("mResHeight") ;
		mVideoSettings.mResWidth  = bundle.getInt("mResWidth");
		mVideoSettings.mDynamicAdjust  = bundle.getInt("mDynamicAdjust") ;
    
    settingbite=mVideoSettings.mBitRate;
    settingframe=mVideoSettings.mFrameRate;
		// Only 1 checks the box. Any other value, including the 0 from a missing key, leaves it
		// unchecked.
		if(mVideoSettings.mDynamicAdjust==1) {
      checkedImageFlip.setChecked(true);
    } else {
      checkedImageFlip.setChecked(false);
    }
      
		checkedImageFlip.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The change listener runs before the preference stores the new state, so
				// isChecked() still gives the old one. Checked now means it is being cleared,
				// which sets the flag to 0.
				if(checkedImageFlip.isChecked()){
					ValtaBexApplication.MyLog("e", "myu", "mVideoSettings.mDynamicAdjust = 0");
					mVideoSettings.mDynamicAdjust = 0;
				} else {
					ValtaBexApplication.MyLog("e", "myu", "mVideoSettings.mDynamicAdjust = 1");
					mVideoSettings.mDynamicAdjust = 1;
				}
				return true;
			}
		});

		// Height maps to a list index: 240 gives 0 (QVGA) and 480 gives 1. Any other height,
		// including 720 or a missing 0, gives index 2 (720P).
		if(mVideoSettings.mResHeight == 240) {
			VGA.setValueIndex(0);
			VGA.setSummary("QVGA");
		} else if(mVideoSettings.mResHeight == 480) {
			VGA.setValueIndex(1);
			VGA.setSummary("VGA/D1");
		} else {
			VGA.setValueIndex(2);
			VGA.setSummary("720P");
		}
	
		VGA.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is the chosen entry value as a string. "1" sets 640x480 with 256 and
				// 15, "0" sets 320x240 with 128 and 10, and anything else sets 1280x720 with 512
				// and 5. These presets replace any rates accepted earlier in the dialog.
				if(newValue.toString().equals("1")) {
					settingbite=256;
					settingframe=15;
					mVideoSettings.mResHeight = 480;
					mVideoSettings.mResWidth = 640;
					VGA.setSummary("VGA/D1");
				} else if(newValue.toString().equals("0")) {
					settingbite=128;
          settingframe=10;
					mVideoSettings.mResHeight = 240;
					mVideoSettings.mResWidth = 320;
					VGA.setSummary("QVGA");
				} else {
          settingbite=512;
          settingframe=5;
					mVideoSettings.mResHeight = 720;
					mVideoSettings.mResWidth = 1280;
					VGA.setSummary("720P");
				}
				return true;
			}
		});
	
		adv_setting_checked.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(final Preference preference, Object newValue) {
				// Only a change to true opens the dialog. The dialog and back key uncheck the box
				// with setChecked, which does not pass through this listener.
				if(newValue.toString().equals("true")){
				  ValtaBexApplication.MyLog("i", "", "Draco-----adv_setting---checked---");
          Setting_List_Dialog = new Dialog(mContext);
          Setting_List_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
          Setting_List_Dialog.show();
          init();
          setVideoQuality();
					}
				return true;
			}
		});
	}
			
	}
  /**
   * Fills the dialog controls from the current state and attaches their listeners. The radio
   * button is chosen by height, in the same way as the list. The seek bars are positioned through
   * the converters; for example, 256 gives bit progress 3 and 15 fps gives frame progress 15.
   */
  private void setVideoQuality() {
    if(mVideoSettings.mResHeight == 240) {
      AD_QVGA.setChecked(true); 
    }else if(mVideoSettings.mResHeight == 480) {
      AD_VGA.setChecked(true);
    } else { 
      AD_P720.setChecked(true);
    }
    bitedit.setText(""+settingbite);
    frameedit.setText(""+settingframe);
    bitseekbar.setProgress(BitrateToSeekBar(settingbite));
    frameseekbar.setProgress(FramerateToSeekBar(settingframe));
    
    // Each radio handler clears the other two itself and loads that resolution's preset. Here bit
    // progress 2 reads back as "128" through SeekBarToBitrate, and frame progress 10 reads back as
    // "10", so the seek bar listeners rewrite the same text.
    AD_QVGA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(AD_QVGA.isChecked()){
          AD_VGA.setChecked(false);
          AD_P720.setChecked(false);
          bitedit.setText("128");
          bitseekbar.setProgress(2);
          frameedit.setText("10");
          frameseekbar.setProgress(10);
          mVideoSettings.mResHeight = 240;
          mVideoSettings.mResWidth = 320;
          
        }
      }
      
    });
    AD_VGA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(AD_VGA.isChecked()){
          AD_QVGA.setChecked(false);
          AD_P720.setChecked(false);
          bitedit.setText("256");
          bitseekbar.setProgress(3);
          frameedit.setText("15");
          frameseekbar.setProgress(15);
          mVideoSettings.mResHeight = 480;
          mVideoSettings.mResWidth = 640;
        }
      }
      
    });
    // Frame progress 5 displays as "5" because seekBarToFramerate maps every progress up to 5 to
    // "5".
    AD_P720.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(AD_P720.isChecked()){
          AD_QVGA.setChecked(false);
          AD_VGA.setChecked(false);
          bitedit.setText("512");
          bitseekbar.setProgress(4);
          frameedit.setText("5");
          frameseekbar.setProgress(5);
          mVideoSettings.mResHeight = 720;
          mVideoSettings.mResWidth = 1280;
        }
      }
      
    });
    bitseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
      
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        
      }
      
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
          boolean fromUser) {
        // Progress outside 0 to 6 gives an empty string, which OK then rejects.
        bitedit.setText(SeekBarToBitrate(progress));
      }
    });
    frameseekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
      
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        
      }
      
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress,
          boolean fromUser) {
        frameedit.setText(seekBarToFramerate(progress));
      }
    });
    
    // Clear and smooth mode work as a pair: checking one unchecks the other, and unchecking one
    // checks the other. Clear mode fixes the frame text at 6. Smooth mode shows the raw frame seek
    // bar progress, so progress 3 shows "3", which OK rejects as below 5.
    adv_clear_mode.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton compoundbutton, boolean check)
          {
        if(check){
          adv_smooth_mode.setChecked(false);
          bitedit.setText(SeekBarToBitrate(bitseekbar.getProgress()));
          frameedit.setText("6");
        }else{
          adv_smooth_mode.setChecked(true);
          bitedit.setText(SeekBarToBitrate(bitseekbar.getProgress()));
          frameedit.setText(frameseekbar.getProgress()+"");
        }
      }
    });

    adv_smooth_mode.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton compoundbutton, boolean check)
          {
        if(check){
          adv_clear_mode.setChecked(false);
          bitedit.setText(SeekBarToBitrate(bitseekbar.getProgress()));
          frameedit.setText(frameseekbar.getProgress()+"");
        }else{
          adv_clear_mode.setChecked(true);
          bitedit.setText(SeekBarToBitrate(bitseekbar.getProgress()));
          frameedit.setText("6");
        }
      }
    });

    settingOk.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // The resolution is reapplied from the radio buttons even when the rates below fail
        // validation. With no button checked, the 720P branch is taken.
        if(AD_QVGA.isChecked()){
          mVideoSettings.mResHeight = 240;
          mVideoSettings.mResWidth = 320;
          VGA.setSummary("QVGA");
          
        }else if(AD_VGA.isChecked()){
          mVideoSettings.mResHeight = 480;
          mVideoSettings.mResWidth = 640;
          VGA.setSummary("VGA/D1");
        }else{
          mVideoSettings.mResHeight = 720;
          mVideoSettings.mResWidth = 1280;
          VGA.setSummary("720P");
        }
        // Empty or non-numeric text reads as -1, which fails the range checks below.
        int bitrate=parseRate(bitedit);
        int framerate=parseRate(frameedit);
        // Both ranges are inclusive: 30 to 2048 for bit rate and 5 to 30 for frame rate. Bit rate
        // is checked first, so at most one toast appears.
        if(bitrate<30 || bitrate>2048){
          Toast.makeText(mContext,R.string.Bitrate_Error, Toast.LENGTH_SHORT).show();
        }else if(framerate<5 || framerate>30){
          Toast.makeText(mContext, R.string.Frame_Error, Toast.LENGTH_SHORT).show();
        }else{
          // Only validated values become pending. Unchecking the advanced box lets a later tap
          // open the dialog again.
          settingbite=bitrate;
          settingframe=framerate; 
          adv_setting_checked.setChecked(false);
          Setting_List_Dialog.dismiss();
        }
      }
    });
    settingcancel.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // Cancel discards the typed rates, but resolution chosen through the radio buttons has
        // already been written into mVideoSettings and stays.
        adv_setting_checked.setChecked(false);
        Setting_List_Dialog.dismiss();
      }
    });
  }
  private void init() {
  }
  /**
   * Surrounding spaces are trimmed first, so " 256 " parses as 256.
   */
  private int parseRate(EditText edit) {
    try {
      return Integer.parseInt(edit.getText().toString().trim());
    } catch (NumberFormatException e) {
      return -1;
    }
  }
  /**
   * Only the first back event (repeat count 0) is handled here; every other key goes to the
   * superclass. Pending rates are copied in before the comparison. For example, toggling only
   * dynamic adjust makes that one field differ, which gives result 1 with all five values.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event){
    boolean bb = true;
    if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
      adv_setting_checked.setChecked(false);
      Intent tmpIntent = new Intent();
      ValtaBexApplication.MyLog("i", "", "Draco-----bitrate---framerate--");
      mVideoSettings.mBitRate=settingbite;
      mVideoSettings.mFrameRate=settingframe;

      if(bundle.getInt("mBitRate") == mVideoSettings.mBitRate 
          && bundle.getInt("mFrameRate") == mVideoSettings.mFrameRate
          && bundle.getInt("mResHeight") == mVideoSettings.mResHeight
          && bundle.getInt("mResWidth") == mVideoSettings.mResWidth
          && bundle.getInt("mDynamicAdjust") == mVideoSettings.mDynamicAdjust
          ) {  
        setResult(0);
        finish();
      } else {
        Bundle tmpBundle = new Bundle();
        ValtaBexApplication.MyLog("i", "", "Draco-----bitrate---framerate---"+mVideoSettings.mBitRate+"--"+mVideoSettings.mFrameRate);
        tmpBundle.putInt("mBitRate", mVideoSettings.mBitRate);
        tmpBundle.putInt("mFrameRate", mVideoSettings.mFrameRate);
        tmpBundle.putInt("mResHeight", mVideoSettings.mResHeight);
        tmpBundle.putInt("mResWidth", mVideoSettings.mResWidth);
        tmpBundle.putInt("mDynamicAdjust", mVideoSettings.mDynamicAdjust);
        tmpIntent.putExtras(tmpBundle);
        setResult(1, tmpIntent);
        finish();
      }
    }else{
      bb = super.onKeyDown(keyCode, event);
    }
    return bb;
  }
  /**
   * Maps indices 0 to 6 onto 32 through 2048, doubling at each step, as text. Any other index
   * returns an empty string.
   */
  public String SeekBarToBitrate(int progress){
    String bitrate="";
    switch (progress) {
    case 0:
      bitrate="32";
      break;
    case 1:
      bitrate="64";
      break;
    case 2:
      bitrate="128";
      break;
    case 3:
      bitrate="256";
      break;   
    case 4:
      bitrate="512";
      break;
    case 5:
      bitrate="1024";
      break;   
    case 6:
      bitrate="2048";
      break;
    default:
      break;
    }
    return bitrate;
    
  }
  /**
   * Progress 0 to 5 all read as "5". Higher progress is shown unchanged.
   */
  public String seekBarToFramerate(int progress){
    String framerate="";
    if(progress<=5){
      framerate="5";
    }else{
      framerate=progress+"";
    }
    return framerate;    
  }
  /**
   * Rates of 5 or less go to progress 0, which seekBarToFramerate shows as "5". Above 5, progress
   * equals the rate, so 15 gives 15.
   */
  public int FramerateToSeekBar(int Framerate){
    int progress=0;
    if(Framerate<=5){
      progress=0;
    }else{
      progress=Framerate;
    }
    return progress;
  }
  /**
   * Rounds up to the next step: 100 gives 2 ("128") and 32 gives 0. Values above 2048 keep the
   * starting 0, so 3000 shows as "32".
   */
  public int BitrateToSeekBar(int Bitrate){
    int progress=0;
    if(Bitrate<=32){
      progress=0;
    }else if(Bitrate<=64){
      progress=1;
    }else if(Bitrate<=128){
      progress=2;
    }else if(Bitrate<=256){
      progress=3;
    }else if(Bitrate<=512){
      progress=4;
    }else if(Bitrate<=1024){
      progress=5;
    }else if(Bitrate<=2048){
      progress=6;
    }
    return progress;
    
  }

}
