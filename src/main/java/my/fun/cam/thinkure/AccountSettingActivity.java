/*
 * Shows the account settings screen as a list of rows: alarm service toggle, notification sound,
 * P2P toggle, update check, server selection and map choice, each wired by position in the inner
 * adapter's getView. Choices are saved through SystemParameterUtil. Toggling the alarm service
 * starts, stops or restarts the push and MQTT services, and it reconnects the alarm center through
 * the bound service borrowed from AccountLoginActivity. The update row opens the upgrade screen
 * for an already downloaded newer APK, or otherwise compares version strings and queries the
 * update server on a background thread. A Handler, guarded by the static requestSeq counter that
 * the back key bumps to cancel, shows the server picker and stores the chosen host in each server
 * setting.
 */
package my.fun.cam.thinkure;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.androidalarmtarget_account.MQTTService;
import com.example.androidalarmtarget_account.NotificationActivity;
import com.ralnoria.provice_center.UserClientServerCollection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the settings list plus the service, version-check and server-selection helpers that the
 * list rows call into.
 */
public class AccountSettingActivity extends Activity {
    private Context mContext = this;
	/**
	 * Static, so it outlives this activity instance; while true, onResume re-shows the wait
	 * dialog, and the server-select message sets it back to false.
	 */
	private static boolean isProgress = false;
	private ProgressDialog progressDialog = null;
	
	/**
	 * The only message code the handler acts on; any other what value falls to the default case
	 * and is ignored.
	 */
	final int MY_MESSAGE_SELECT_SERVER = 34278934;
	
    /**
     * These labels are built at field initialisation from the application context, so
     * ValtaBexApplication.mContext must already be set when this activity is constructed.
     * serverName0 marks the first server as recommended and serverName1 marks the second; the
     * handler picks between them by msg.arg1.
     */
    private final String[] serverName0 = {
			ValtaBexApplication.mContext.getString(R.string.my_china_server).toString() + ValtaBexApplication.mContext.getString(R.string.my_recommend).toString(),
			ValtaBexApplication.mContext.getString(R.string.my_europe_server).toString(),
			};
    private final String[] serverName1 = {
    		ValtaBexApplication.mContext.getString(R.string.my_china_server).toString(),
    		ValtaBexApplication.mContext.getString(R.string.my_europe_server).toString() + ValtaBexApplication.mContext.getString(R.string.my_recommend).toString(),
    		};
    /**
     * The order fixes the stored sound index: sound_1 is 0, sound_2 is 1 and sound_0 is 2,
     * matching the OK button mapping. The picker plays index which+1, so only the first two
     * entries play a sample.
     */
    private final String[] alarmSoundList = {
			ValtaBexApplication.mContext.getString(R.string.sound_1),
			ValtaBexApplication.mContext.getString(R.string.sound_2), 
			ValtaBexApplication.mContext.getString(R.string.sound_0)
    		};
	
    /**
     * Passing true shows a modal dialog that holds only a spinner, dismissing any earlier one
     * first so only one stays referenced; passing false just dismisses the current dialog.
     * Pressing back cancels by bumping requestSeq, so a handler message tagged with the old
     * sequence is then dropped.
     */
    private void setUIToWait(boolean wait) {
    	ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + wait + " " + progressDialog);
		if (wait) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));
			// ProgressDialog.show is called with a null title and message, and its content is then
			// replaced by the bare ProgressBar layout.
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);	
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							boolean ret = false;
							// Only the first back event counts (repeat count 0), so holding the
							// key down bumps requestSeq once rather than many times.
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getRepeatCount() == 0) {
								ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
								requestSeq++;
								progressDialog.dismiss();
								ret = true;
							}
							return ret;
						}
					});
		} else if (progressDialog != null) {
			progressDialog.dismiss(); 
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dismissed so it is not left showing while paused; isProgress lets onResume
		// bring it back.
		setUIToWait(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isProgress) {
			setUIToWait(true);
		}
	}	
	
	/**
	 * Plays a short sample: index 1 plays alarmsound, index 2 plays alarmbeep, and any other index
	 * returns without playing. It forces normal ringer mode, raises the music stream, waits 1.5 s
	 * on the calling thread, then restores the saved volume and mode while the sample keeps
	 * playing.
	 */
	public void playAlarmVoice(int indexAlarm) {
		MediaPlayer mediaPlay = null; 
		if( indexAlarm == 1) {
			mediaPlay = MediaPlayer.create(AccountSettingActivity.this, R.raw.alarmsound);					
		} else if( indexAlarm == 2) {
			mediaPlay = MediaPlayer.create(AccountSettingActivity.this, R.raw.alarmbeep);			
		} else {
			return;
		}
        try {
				if (null != mediaPlay) {
					// MediaPlayer.create returns an already prepared player; stop moves it to the
					// stopped state, from which the prepare call below is legal.
					mediaPlay.stop();
				}
				AudioManager audio =  (AudioManager)getApplicationContext().getSystemService(android.content.Context.AUDIO_SERVICE);
				int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
				int currentMode = audio.getRingerMode();
				ValtaBexApplication.MyLogS("mlog", "myu", "currentMode before " + currentMode);
				// The target level is the notification stream's maximum, applied to the music
				// stream only for the length of the sample.
				int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
				try {
					// A failure to change ringer mode or volume is only logged, so playback still
					// goes ahead at the current level.
					audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					audio.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,AudioManager.FLAG_VIBRATE);
				} catch (Exception e) {
					ValtaBexApplication.MyLog("mlog", "myu", "setRingerMode exception " + Log.getStackTraceString(e));					
				}
					
				mediaPlay.prepare();
			
				mediaPlay.start();

				// Holds the raised volume for 1.5 s before restoring it; this is called from a
				// dialog click, so the wait runs on the UI thread.
				Thread.sleep(1500);		
	
				try {
					audio.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,AudioManager.FLAG_VIBRATE);
					audio.setRingerMode(currentMode);
				} catch (Exception e) {
					ValtaBexApplication.MyLog("mlog", "myu", "setRingerMode exception " + Log.getStackTraceString(e));					
				}			
				currentMode = audio.getRingerMode();
				ValtaBexApplication.MyLogS("mlog", "myu", "currentMode after " + currentMode);
        } catch (Exception e) {
        }
                
        // The player is released when the sample ends, because nothing else keeps a reference to
        // it after this method returns.
        mediaPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					mp.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        	
        });        
        
        mediaPlay.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				try {
					mp.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning false makes MediaPlayer also call the completion listener, which
				// releases again; the try/catch there absorbs any error from that second release.
				return false;
			}
		});        
    }	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the stored send-log flag is 1, it is reset to 0 and the activity closes at once
        // without building its screen; any other value builds the normal list.
        super.onCreate(savedInstanceState);

		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
    	
        if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
    		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
        	SystemParameterUtil.setSendLog(getApplicationContext(), 0);
        	finish();
    	} else {
    	        
	        if ("RalnoRia".equals("AlarmSecur") || "RalnoRia".equals("CloudAlarmCam")) {
	        	// Both branches take the same MQTTService reference from AccountLoginActivity; it
	        	// stays null here if that activity has not bound the service.
	        	mBoundService = AccountLoginActivity.mBoundService;
	        } else {
	        	mBoundService = AccountLoginActivity.mBoundService;
	        }
	        
	        // Window features must be requested before setContentView, otherwise
	        // requestWindowFeature throws.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
	        setContentView(R.layout.account_setting);
	        
	        TextView textDevKey = (TextView)findViewById(R.id.textView82);
	        TextView textHuaweiToken = (TextView)findViewById(R.id.textView83);
	        
	        textDevKey.setVisibility(View.GONE);
	        textHuaweiToken.setVisibility(View.GONE);
	        
	        textDevKey.setText(ValtaBexApplication.getLocaldeviceId(getApplicationContext()));
	        textHuaweiToken.setText(SystemParameterUtil.getHuaweiToken(getApplicationContext()));	        

	        textDevKey.setVisibility(View.VISIBLE);
	        textHuaweiToken.setVisibility(View.VISIBLE);
	        
	        // The order of these rows sets the positions the adapter switches on: 0 alarm service,
	        // 1 sound, 2 P2P, 3 update, 4 server, 5 map. The server row is always added because
	        // the string compare is constant, and removing it would move the map row to position
	        // 4.
	        ArrayList<String> tmpList = (ArrayList<String>)new ArrayList<String>();
	        tmpList.add(getString(R.string.BackgroundNotificationService));
	        tmpList.add(getString(R.string.my_notification_sound));
	        tmpList.add(getString(R.string.P2PConnect));

	        tmpList.add(getString(R.string.MenuUpdate));
	        if ( "RalnoRia".equals("RalnoRia") ) {
	        	tmpList.add(getString(R.string.my_select_server));
	        }
	        tmpList.add(getString(R.string.my_map_select));
	        AccountSettingListItemAdapter adapter = new AccountSettingListItemAdapter(this,R.layout.account_setting_item,tmpList);
	      
	        ListView listView =(ListView)findViewById(R.id.listView1);
	        listView.setAdapter(adapter);
    	}
    }

	public void OnClickBack( View v ) {
		finish();
	}
	
    /**
     * Binds each title to an account_setting_item row and gives it behaviour by position.
     * Positions 0 and 2 act through their checkbox, and the other rows act through a row click.
     */
    class AccountSettingListItemAdapter extends ArrayAdapter<String> {    
    	/**
    	 * This is the same list handed to the superclass; getView reads each row's title from it
    	 * by position.
    	 */
    	List<String> tmpList = null;
    	
		public AccountSettingListItemAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
			tmpList = objects;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	        //判断是否重用视图
	        LayoutInflater inflater = LayoutInflater.from(getContext());
	         
	        // Recycled rows keep their old listeners and visibility, so every listener, visibility
	        // and check state below is reset on each bind.
	        if (convertView == null)
	        	convertView = inflater.inflate(R.layout.account_setting_item, null);
	        
	        ImageView imageIconNext = (ImageView)convertView.findViewById(R.id.imageView1);
	        ImageView imageView1 = (ImageView)convertView.findViewById(R.id.imageView2);
	        // This finds imageView1 again, so imageViewNext and imageIconNext are the same view
	        // and hiding one hides both.
	        ImageView imageViewNext = (ImageView)convertView.findViewById(R.id.imageView1);	 
	        
	        // A fresh click listener is set on every bind and captures this row's position,
	        // replacing the recycled view's old listener.
	        convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ValtaBexApplication.MyLog("e", "myu", "setOnClickListener YYY : " + position);
					
					if( position == 0) {
						// handled by the row's checkbox
					} else if( position == 1) {
						// A full-screen translucent dialog that cannot be cancelled, so only the
						// Cancel or OK button closes it.
						final Dialog dialogView = new Dialog(AccountSettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog_select_notification_sound);		
						dialogView.setCancelable(false);
			            final EditText textSound = (EditText) dialogView.findViewById(R.id.editText1);
	
	    				// The stored index is clamped to 0..2 before it is used as an array index;
	    				// for example, a stored 5 becomes 2 and a stored -1 becomes 0.
	    				if ( SystemParameterUtil.getAlarmSound(getApplicationContext()) < 0) {
	    					SystemParameterUtil.setAlarmSound(getApplicationContext(), 0);
	    				}
	    				if ( SystemParameterUtil.getAlarmSound(getApplicationContext()) >= alarmSoundList.length) {
	    					SystemParameterUtil.setAlarmSound(getApplicationContext(), alarmSoundList.length - 1);
	    				}
			            
			            textSound.setText(alarmSoundList[SystemParameterUtil.getAlarmSound(getApplicationContext())] + "");
			            Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
			            Button buttonOK = (Button)dialogView.findViewById(R.id.button2);
			            buttonCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
			    					dialogView.dismiss();
							}
			            });
	    				// OK reads the choice from the text field and matches it against the three
	    				// sound strings; text that matches none of them leaves the saved setting
	    				// unchanged.
	    				buttonOK.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogView.dismiss();
					
							if ( textSound.getText().toString().trim().equals(getString(R.string.sound_1))) {
								SystemParameterUtil.setAlarmSound(getApplicationContext(), 0);
							} else if ( textSound.getText().toString().trim().equals(getString(R.string.sound_2))) {
								SystemParameterUtil.setAlarmSound(getApplicationContext(), 1);
							} else if ( textSound.getText().toString().trim().equals(getString(R.string.sound_0))) {
								SystemParameterUtil.setAlarmSound(getApplicationContext(), 2);
							}
						}
	    				});
	    				Button buttonList = (Button)dialogView.findViewById(R.id.button3);
	    				// Picking an entry only fills the text field and plays a sample; the
	    				// setting itself is saved only when OK is pressed.
	    				buttonList.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new AlertDialog.Builder(AccountSettingActivity.this)
									.setTitle("")
									.setIcon(R.drawable.ic_launcher)
									.setItems(alarmSoundList, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											ValtaBexApplication.MyLog("i","myu", "i" + which);
					
											textSound.setText(alarmSoundList[which]);
											
											// A choice of 0 plays alarmsound and 1 plays
											// alarmbeep; 2 maps to index 3, which plays nothing.
											playAlarmVoice(which + 1);
										}
						        	}).show();				   
							}
	    				});
	    				
						dialogView.show();
						
					} else if( position == 2) {
						// handled by the row's checkbox
					} else if( position == 3) {	
						ValtaBexApplication.MyLog("e", "myu", "checkVersion");
						// First looks for an APK saved at the downloadPath preference. If that
						// file parses and its versionCode is newer than the installed one, or the
						// installed package info cannot be read, the upgrade screen opens and no
						// online check is made.
						boolean isUpdateDownload = false;
						
						SharedPreferences settings = getSharedPreferences("downloadPath", Context.MODE_PRIVATE);
						String downloadPathS = settings.getString("downloadPath", "");
						ValtaBexApplication.MyLog("mlog", "myu", "downloadmanager downloadPath " + downloadPathS);					
						if (downloadPathS.length() > 0) {
							File file = new File(downloadPathS);
							if (file.exists()) {
								ValtaBexApplication.MyLog("mlog", "myu", "downloadmanager downloadPath file.exists " + downloadPathS);							
								
								PackageManager pm = getApplicationContext().getPackageManager();
								PackageInfo tmpInfo = pm.getPackageArchiveInfo(downloadPathS, 0);
								
								ValtaBexApplication.MyLog("mlog", "myu", "downloadManager tmpInfo " + tmpInfo);
								if (tmpInfo != null) {
									ValtaBexApplication.MyLog("mlog", "myu", "downloadManager apk version " + tmpInfo.versionCode + " " + tmpInfo.versionName);
									boolean versionChange = false;
									PackageInfo packageInfo = null;
									try {
										packageInfo = pm.getPackageInfo(getPackageName(), 0);
									} catch (PackageManager.NameNotFoundException e) {
										e.printStackTrace();
									}
									ValtaBexApplication.MyLog("mlog", "myu", "downloadManager packageInfo " + packageInfo);
									if (packageInfo != null) {
										ValtaBexApplication.MyLog("mlog", "myu", "downloadManager installed version " +packageInfo.versionCode + " " + packageInfo.versionName);
										// For example, a downloaded versionCode of 12 against an
										// installed 11 opens the upgrade screen; an equal or lower
										// versionCode falls through to checkVersion.
										if (tmpInfo.versionCode > packageInfo.versionCode) {
											versionChange = true;
										}
									}
									else {
										versionChange = true;
									}
									if (versionChange == true) {
										isUpdateDownload = true;

										Intent intentone=new Intent(getApplicationContext(),AccountUpgradeActivity.class);
										startActivity(intentone);

									}
								}
							} else {
								ValtaBexApplication.MyLog("e", "myu", "downloadmanager downloadPath file.exists NO " + downloadPathS);							
							}
						}				

						// Reached when no path is stored, the file is missing, it does not parse
						// as a package, or it is not newer than the installed app.
						if (isUpdateDownload == false) {
							checkVersion();
						}						
						
					} else if( position == 4) {
						Intent intentReboot = new Intent(AccountSettingActivity.this, AccountSettingServerActivity.class);
						// Request code 1 lets onActivityResult react when the server screen
						// returns 77777.
						AccountSettingActivity.this.startActivityForResult(intentReboot, 1);
					} else if( position == 5) {
						String mapOption = SystemParameterUtil.getMapOption(getApplicationContext());
                        final Dialog dialogView = new Dialog(AccountSettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogView.setContentView(R.layout.account_dialog);
                        dialogView.setContentView(R.layout.account_setting_select_map);

						final CheckBox checkMap0 = (CheckBox)dialogView.findViewById(R.id.checkBox1);
						final CheckBox checkMap1 = (CheckBox)dialogView.findViewById(R.id.checkBox2);
						final CheckBox checkMap2 = (CheckBox)dialogView.findViewById(R.id.checkBox3);
						
						// A stored "1" or "2" checks the matching box; any other value checks the
						// first box.
						if( mapOption.equals("1")) {
							checkMap0.setChecked(false);
							checkMap1.setChecked(true);
							checkMap2.setChecked(false);
						} else if( mapOption.equals("2")) {
							checkMap0.setChecked(false);
							checkMap1.setChecked(false);
							checkMap2.setChecked(true);
						} else {
							checkMap0.setChecked(true);
							checkMap1.setChecked(false);
							checkMap2.setChecked(false);
						}
						// Checking any box unchecks the other two, so the three act like radio
						// buttons. Unchecking a box leaves all three clear, and Save then keeps
						// the old option.
						checkMap0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if( isChecked ) {
									checkMap1.setChecked(false);
									checkMap2.setChecked(false);
								}
							}
						});
						checkMap1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if( isChecked ) {
									checkMap0.setChecked(false);
									checkMap2.setChecked(false);
								}
							}
						});
						checkMap2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {							
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								if( isChecked ) {
									checkMap0.setChecked(false);
									checkMap1.setChecked(false);
								}
							}
						});

						ImageView imageBack = (ImageView) dialogView.findViewById(R.id.imageView1);
						imageBack.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											dialogView.dismiss();

										}
									});

						Button buttonSaveMap = (Button) dialogView.findViewById(R.id.button6);
						buttonSaveMap.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										
										// Saves the option as "0", "1" or "2" by the first checked
										// box; the dialog is dismissed either way.
										if( checkMap0.isChecked()) {
											SystemParameterUtil.setMapOption(getApplicationContext(), "0");
										} else if( checkMap1.isChecked()) {
											SystemParameterUtil.setMapOption(getApplicationContext(), "1");
										} else if( checkMap2.isChecked()) {
											SystemParameterUtil.setMapOption(getApplicationContext(), "2");
										}
										
										dialogView.dismiss();
									}
								});
						
						dialogView.show();
					}
				}
			});
	        
	        //获取当前得到的数据
	        String s = tmpList.get(position);
	        //获取存放数据的TextView
	        TextView text = (TextView)convertView.findViewById(R.id.textView1);
	        TextView text2 = (TextView)convertView.findViewById(R.id.textView2);
	        TextView info = (TextView)convertView.findViewById(R.id.textView3);
	        CheckBox checkbox1 = (CheckBox)convertView.findViewById(R.id.checkBox1);
	        //为TextView赋值
	        text.setText(tmpList.get(position));
	        
	        imageViewNext.setVisibility(View.VISIBLE);
	        text.setVisibility(View.VISIBLE);
	        imageIconNext.setVisibility(View.VISIBLE);
	        
	        text2.setVisibility(View.GONE);
	        
	        // The old listener is cleared before setChecked, so reusing a row does not fire the
	        // previous row's listener and overwrite its setting.
	        checkbox1.setOnCheckedChangeListener(null);
	        checkbox1.setVisibility(View.GONE);
	        checkbox1.setChecked(false);
			
			// Toggling saves the flag, then starts or stops the services; the alarm-center
			// connection is changed only while serviceMerged is 0.
			if( position == 0) {
				imageViewNext.setVisibility(View.GONE);
				checkbox1.setVisibility(View.VISIBLE);
		        // The checked state is set before the listener is attached, so binding the row
		        // never writes the setting.
		        checkbox1.setChecked(SystemParameterUtil.isStartAlarmCenterService(AccountSettingActivity.this.mContext));
		        checkbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						ValtaBexApplication.MyLog("mlog", "myu", "StartAlarmCenterService isChecked" + isChecked);
						
						SystemParameterUtil.SetStartAlarmCenterService(AccountSettingActivity.this.mContext, isChecked);
						startOrStopAlarmServer();
						if (ValtaBexApplication.serviceMerged == 0) {
							connectOrDisconAlarmCenter();
						}
					}		        	
		        });
				imageView1.setImageResource(R.drawable.icon_setting_alarm);
			} else if( position == 1) {
				imageView1.setImageResource(R.drawable.icon_setting_alarm);
			} else if( position == 2) {
				imageViewNext.setVisibility(View.GONE);
				checkbox1.setVisibility(View.VISIBLE);
				imageView1.setImageResource(R.drawable.account_menu_p2p);
		        // Same order as row 0: the saved P2P state is shown before the listener is
		        // attached, so only a user toggle calls setP2P.
		        checkbox1.setChecked(SystemParameterUtil.isP2P(AccountSettingActivity.this.mContext));
		        checkbox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						ValtaBexApplication.MyLog("e", "myu", "isChecked P2P" + isChecked);
						SystemParameterUtil.setP2P(AccountSettingActivity.this.mContext, isChecked);
					}
		        });
			} else if( position == 3) {
				imageView1.setImageResource(R.drawable.icon_setting_update);
			} else if( position == 4) {
				imageView1.setImageResource(R.drawable.account_cloud_btn2);
			}
	
	        return convertView;
	    }
    }
    
	/**
	 * Packs a dotted version into one int by treating each part as a base-1000 digit. For example,
	 * "1.2.3" becomes (1*1000+2)*1000+3 = 1002003. A null string gives 0, and a non-numeric part
	 * throws NumberFormatException, which checkVersion's catch swallows.
	 */
	public int splitVersionString(String str) {
		int result = 0;
		if (str != null) {
			String[] names = str.split("\\.");
			int i;
			for (i = 0; i < names.length; i++) {
				ValtaBexApplication.MyLog("i", "", "Nemo-----names---" + names[i]);
				result += Integer.parseInt(names[i]);
				if (i < names.length - 1) {
					result *= 1000;
				}
			}
			ValtaBexApplication.MyLog("i", "", "Nemo----resultnames---" + result);
		}
		return result;
	}

	/**
	 * Returns the last '/'-separated segment; the loop only logs each part. For example,
	 * "a/b/app.apk" gives "app.apk", and "a/b/" gives "b" because split drops trailing empty
	 * strings.
	 */
	public String splitString(String str)
	{
		String result = "";
		String[] names = str.split("\\/");
		for (int i = 0;i< names.length;i++){
			ValtaBexApplication.MyLog("i", "", "Nemo-----names---" + names[i]);
			result = names[names.length -1];
		}
		ValtaBexApplication.MyLog("i", "", "Nemo----resultnames---" + result);
		return result;
	}
	
	/**
	 * These three fields are filled by the update-query thread and passed to the upgrade screen as
	 * extras.
	 */
	String autoSeq = "";
	String savepath = "";
	String updatedes = "";
	
	/**
	 * Compares the local and server version names held by the application object. If the server's
	 * is higher, a background thread fetches the update details and starts AccountUpgradeActivity
	 * back on the UI thread; otherwise it shows a latest-version toast. The method must be called
	 * on the UI thread for the toast to show.
	 */
	public void checkVersion() {
		mValtaBexApplication = (ValtaBexApplication) getApplication();
		try {
			ValtaBexApplication.MyLog("mlog", "myu", "Nemo-----localVersionname-----" + mValtaBexApplication.localVersionName + "---serverVersionname---" + mValtaBexApplication.serverVersionName);
			if (splitVersionString(mValtaBexApplication.localVersionName) < splitVersionString(mValtaBexApplication.serverVersionName)) {
				// the server is asked off the UI thread; the upgrade screen is started back on it
				new Thread() {
					public void run() {
						try {
				// A null result means the request threw; the update address is then looked up
				// again from the name server, stored, and the query retried once. An empty list,
				// which comes from a non-200 reply, is not retried.
				List<Map<String, String>> list = getServerversionMessage(SystemParameterUtil.getUpdateServerIP(mContext));
				if(list == null) {
					UserClientServerCollection set = new UserClientServerCollection();
					int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(getApplicationContext()), set);
					if (retTmp == 0) {
						SystemParameterUtil.setUpdateServerIP(mContext,
								set.getmSoftUpdateServer().getServerUrl());
						list = getServerversionMessage(set.getmSoftUpdateServer()
								.getServerUrl());
					}
				}
				// The loop keeps only the last entry's values, and getServerversionMessage returns
				// at most one map anyway.
				if( list != null && list.size() > 0 ) {
					for( int i = 0; i < list.size(); i++ ) {
						String s = list.get(i).get("updateVersion");
						updatedes = list.get(i).get("updateDescribe");
						autoSeq = list.get(i).get("autoSeq");
						savepath = list.get(i).get("savePath");
					}					
					final Intent intent = new Intent(AccountSettingActivity.this, AccountUpgradeActivity.class);
					intent.putExtra("app_name", getResources().getString(R.string.app_name));
					intent.putExtra("autoSeq", autoSeq);
					intent.putExtra("savePath", savepath);
					intent.putExtra("updateDescribe", updatedes);
					runOnUiThread(new Runnable() {
						public void run() {
							// Skips starting the upgrade screen if the user left this activity
							// while the request was running.
							if (!isFinishing()) {
								startActivity(intent);
							}
						}
					});
				}
						} catch (Exception e) {
						}
					}
				}.start();
			} else {
				Toast.makeText(this, getText(R.string.the_latest_version).toString(), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
		}		
	}

	/**
	 * Lower-cases the default locale string, for example "zh_CN" becomes "zh_cn"; it is used only
	 * for the language match in the update query.
	 */
	public String getLocalLanguage_small() {
		Locale mLocale = Locale.getDefault();   
		ValtaBexApplication.MyLog("i", "", "xxNemo-----------mLocale.toString():---" + mLocale.toString().toLowerCase());
		return mLocale.toString().toLowerCase();
	}	
	/**
	 * POSTs a form-encoded query to port 8080 on the given host and parses the JSON reply. It
	 * returns null on any exception and an empty list on a non-200 status. Otherwise it returns a
	 * one-element list whose map holds the last entry of the reply's list array, or no keys if
	 * that array is empty. The call blocks, so callers run it off the UI thread.
	 */
	public List<Map<String, String>> getServerversionMessage( String serverIP ) {
		String url_path = "http://"+ serverIP + ":8080/SoftUpdate/MobileSoftwareVersionQueryAction.action";
		ValtaBexApplication.MyLog("mlog", "myu", "getServerversionMessage url_path" + url_path);
		URL url = null;
		HttpURLConnection conn = null;
		Map<String, String> map = new HashMap<String,String>();
		List<Map<String, String>> messageList = new ArrayList<Map<String,String>>();
		map.put("osid", "android");
		map.put("downloadcount", "-1");
		// mValtaBexApplication must be set before this runs, which checkVersion does.
		map.put("versionid", mValtaBexApplication.serverVersionName);
		map.put("vendorid", "AlarmSecur");
		map.put("baseversionid", "AlarmPanel");
		
		String lang = getLocalLanguage_small();
		// Only zh, de, fr and nl are sent as they are; every other language is sent as en.
		if( lang.contains("zh")) {
			map.put("language", "zh");
		} else if( lang.contains("de")) {
			map.put("language", "de");
		} else if( lang.contains("fr")) {
			map.put("language", "fr");
		} else if( lang.contains("nl")) {
			map.put("language", "nl");
		} else {
			map.put("language", "en");
		}
		
		try {
			url = new URL(url_path);
			conn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set; reading the reply uses the connection's default
			// timeout.
			conn.setConnectTimeout(3000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setDefaultUseCaches(false);
			conn.setUseCaches(false);
			StringBuffer stringBuffer = new StringBuffer();
			for(Map.Entry<String, String> entry : map.entrySet()){
				stringBuffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(),"utf-8")).append("&")
				;
			}stringBuffer.deleteCharAt(stringBuffer.length() - 1);
			ValtaBexApplication.MyLog("mlog", "myu", "Nemo----mstringBuffer----" + stringBuffer);
			// The values are URL-encoded ASCII, so the platform default charset gives exactly the
			// byte count sent as Content-Length.
			byte[] data = stringBuffer.toString().getBytes();
			ValtaBexApplication.MyLog("i", "", "Nemo-----mdata----"+ data.length);
			
			
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream out = conn.getOutputStream();
			out.write(data);
			
			int responseCode = conn.getResponseCode();
			ValtaBexApplication.MyLog("mlog", "myu", "Nemo----mresponseCode----" + responseCode);
			if( responseCode == 200 ) {
				InputStream is = conn.getInputStream();
				ValtaBexApplication.MyLog("i", "", "Nemo-----mis---" + is);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while( (len = is.read(buffer)) !=  -1  ) {
					bos.write(buffer, 0, len);
				}
				is.close();
				bos.close();
				String result = new String(bos.toByteArray());
				ValtaBexApplication.MyLog("mlog", "myu", "Nemo-----mresult---" + result);
				// The reply must be an object with a "list" array whose entries each hold autoSeq,
				// savePath, updateDescribe and updateVersion strings; a missing key throws, and
				// the method then returns null.
				JSONObject jsonobject = new JSONObject(result);
				JSONArray jsonarray = jsonobject.getJSONArray("list");
				ValtaBexApplication.MyLog("i", "", "Nemo-----jsonarraylenth---" + jsonarray.length());
				// One map is reused across the loop, so each entry overwrites the one before and
				// only the last survives.
				Map<String, String> map1 = new HashMap<String, String>();
				for( int i = 0; i < jsonarray.length(); i++ ) {
					
					JSONObject json = (JSONObject) jsonarray.opt(i);
					String autoSeq = json.getString("autoSeq");
					String savePath = json.getString("savePath");
					String updateDescribe = json.getString("updateDescribe");
					String updateVersion = json.getString("updateVersion");
					ValtaBexApplication.MyLog("i", "", "Nemo----autoSeq----" + autoSeq + "----" + savePath + "-----" + updateDescribe + "----" + updateVersion);
				
					map1.put("autoSeq", autoSeq);
					map1.put("savePath", savePath);
					map1.put("updateDescribe", updateDescribe);
					map1.put("updateVersion", updateVersion);
					
				}
				messageList.add( map1 );
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			messageList = null;
		}
		return messageList;
	}
	

	@TargetApi(Build.VERSION_CODES.M)
	public void StartPushService() {
		// Starts PushMessageService2 directly; the annotation only marks the API level for lint
		// and adds no runtime check.
		Intent servicePush = new Intent(this, PushMessageService2.class);
        startService(servicePush); // 开启
	}
	
	private void starMessagePushService() {
		// Delegates to AccountLoginActivity's static starter; startOrStopAlarmServer calls it when
		// the service is enabled.
		AccountLoginActivity.starMessagePushService(this);
	}
	
	public class MQTTMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String messageBody = intent.getExtras()
					.getString("useraccount_account.org.mosquitto.android.mqtt.MSGRECVD_MSGBODY");
		}
	}
	
	public class StatusUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String statusUpdate = intent.getExtras()
					.getString("useraccount_account.org.mosquitto.android.mqtt.STATUS_MSG");
		}
	}
	
	/**
	 * Holds whether the last bindService call succeeded; doUnbindService unbinds only while it is
	 * true.
	 */
	private boolean mIsBound;
	/**
	 * Borrowed from AccountLoginActivity in onCreate; while it is null, connectAlarmServer and
	 * disconnectAlarmServer only store their flag.
	 */
	private MQTTService mBoundService;
	
	private MQTTMessageReceiver messageIntentReceiver;
	private StatusUpdateReceiver statusUpdateIntentReceiver;
	private ValtaBexApplication mValtaBexApplication;

	/**
	 * Binds MQTTService through AccountLoginActivity's shared connection and creates the service
	 * if needed; both branches make the same call.
	 */
	void doBindService() {
		ValtaBexApplication.MyLog("i", "", "Nemo-------mBoundService----doBindService--");  

		if ("RalnoRia".equals("AlarmSecur") || "RalnoRia".equals("CloudAlarmCam")) {
			mIsBound = bindService(new Intent(this, MQTTService.class), AccountLoginActivity.mConnection,Context.BIND_AUTO_CREATE);
			ValtaBexApplication.MyLog("e", "myu", "mIsBound" + mIsBound + " " + AccountLoginActivity.mConnection);
		} else {
			mIsBound = bindService(new Intent(this, MQTTService.class), AccountLoginActivity.mConnection, Context.BIND_AUTO_CREATE);
			ValtaBexApplication.MyLog("e", "myu", "mIsBound" + mIsBound + " " + AccountLoginActivity.mConnection);
		}
	}
	
	void doUnbindService() {
		// Binds first so this context holds the binding that unbindService then releases;
		// unbinding a connection this context never bound throws IllegalArgumentException.
		doBindService();
		if ("RalnoRia".equals("AlarmSecur") || "RalnoRia".equals("CloudAlarmCam")) {
			ValtaBexApplication.MyLog("e", "myu", "unbind Login.mIsBound: " + mIsBound);
		} else {
			ValtaBexApplication.MyLog("e", "myu", "unbind AccountLoginActivity.mIsBound: " + mIsBound);
		}
		if (mIsBound) {
			// Detach our existing connection.
			if ("RalnoRia".equals("AlarmSecur") || "RalnoRia".equals("CloudAlarmCam")) {
				unbindService(AccountLoginActivity.mConnection);
			} else {
				unbindService(AccountLoginActivity.mConnection);
			}
			mIsBound = false;
		}
	}	
		
	/**
	 * When serviceMerged is 0 and MQTTService is running, it unbinds before stopService, because a
	 * service that is still bound keeps running after stopService. PushMessageService2 is then
	 * stopped if push is enabled and that service is running.
	 */
	private void stopMessagePushService() {
		ValtaBexApplication.MyLog("e", "mqtt", "StopAlarmService");
		if (ValtaBexApplication.serviceMerged == 0 ) {
			if (isServiceRunning(MQTTService.class.getName())) {
				ValtaBexApplication.MyLog("e", "mqtt", "isServiceRunning == true");
				Intent svc = new Intent(this, MQTTService.class);
				
		        doUnbindService();
				
				stopService(svc);
			}
		}
		
		if ( ValtaBexApplication.enablePushService == 1
				&& isServiceRunning(PushMessageService2.class.getName()) ) 
		{
			if("RalnoRia".equals("RalnoRia") || "RalnoRia".equals("Wiseye") ) 
			{
				Intent servicePush = new Intent(this, PushMessageService2.class);
				stopService(servicePush);
			}
		}
	}
	
    /**
     * Returns "thinkure_" plus the telephony device id. If that is unavailable or blank, it uses
     * the Wi-Fi MAC with each ':' replaced by 'a', for example "00:11:22:33:44:55" becomes
     * "thinkure_00a11a22a33a44a55". It returns null when both ids are null, and a blank id is
     * returned without the prefix.
     */
    public String getLocaldeviceId(Context _context) {
        String deviceId = null;
        try {
            // The telephony lookup can throw, for example a SecurityException without phone
            // permission; that is swallowed and the Wi-Fi fallback is used.
            TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
            
            deviceId = tm.getDeviceId();//IMEI
        } catch (Exception e) {
            // Handle device specific call failure
        }
        
		ValtaBexApplication.MyLog("i", "", "Nemo-----deviceId-----" + deviceId);
        if (deviceId == null || deviceId.trim().length() == 0) {
	        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE); 
	        deviceId = wm.getConnectionInfo().getMacAddress();
	        if (deviceId != null)
	        	deviceId = deviceId.replaceAll(":", "a");
        }
        
        if( deviceId != null && deviceId.trim().length() > 0 ) {
        	deviceId = "thinkure_" + deviceId;
        }
        
        return deviceId;
    }

	/**
	 * Tags requests: handler messages carry it in arg2 and are dropped once it has changed, and
	 * the back key in the wait dialog increments it to cancel.
	 */
	static int requestSeq = 0;
	/**
	 * Stores isConnect=1 in the shared MQTT preferences before connecting, so the intent is
	 * recorded even when the service is not bound or not running.
	 */
	public void connectAlarmServer() {
		ValtaBexApplication.MyLog("e","mqtt", "ConnectAlarmServer");	
		SharedPreferences settings = getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("isConnect", "1");
		editor.commit();
		
		ValtaBexApplication.MyLog("i","", "Nemo-------warningsetting----2--" + mBoundService);
		if (mBoundService != null && isServiceRunning(MQTTService.class.getName())) {
			ValtaBexApplication.MyLog("i","", "Nemo--------connect----");
			mBoundService.connect();
		}
	}
	
	/**
	 * The mirror of connectAlarmServer: it stores isConnect=0 and then disconnects only if the
	 * bound service exists and is running.
	 */
	public void disconnectAlarmServer() {
		ValtaBexApplication.MyLog("e","mqtt", "DisconnectAlarmServer");	
		SharedPreferences settings = getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("isConnect", "0");
		editor.commit();
		
		ValtaBexApplication.MyLog("i","", "Nemo-------warningsetting----3--" + mBoundService);
		if (mBoundService != null && isServiceRunning(MQTTService.class.getName())) {
			ValtaBexApplication.MyLog("i","", "Nemo--------disconnect----");
			mBoundService.disconnect();
		}	
	}
	
	/**
	 * Matches the fully qualified class name against the running services the ActivityManager
	 * reports; newer Android versions report only this app's own services, which covers the checks
	 * made here.
	 */
	public boolean isServiceRunning(String serviceClassName) {
		final ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			if (runningServiceInfo.service.getClassName().equals(serviceClassName)){
				return true;
			}
		}
		return false;
	}
		
	/**
	 * When connecting, it stores this device's id for the MQTT service, then disconnects before
	 * connecting so an existing session is replaced rather than doubled.
	 */
	public void connectOrDisconAlarmCenter() {
		boolean isConnectAlarmCenter = SystemParameterUtil.isConnectAlarmCenter(mContext);
		ValtaBexApplication.MyLog("i", "", "Nemo----isConnectAlarmCenter----" + isConnectAlarmCenter);
		if ( isConnectAlarmCenter ) {
			ValtaBexApplication.MyLog("e","myu", "warning setting connectAlarmServer");
			SharedPreferences settings = getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("deviceID", getLocaldeviceId(mContext));
			editor.commit();
			
			disconnectAlarmServer();
			connectAlarmServer();
		} else {
			disconnectAlarmServer();
		}
	}
	
	/**
	 * When the service is enabled, it starts the push service, or stops and restarts it if it is
	 * already running so new settings take effect. When disabled, it stops the service only if it
	 * is running.
	 */
	public void startOrStopAlarmServer() {
		boolean isStartAlarmCenterService = SystemParameterUtil.isStartAlarmCenterService(mContext);
		ValtaBexApplication.MyLog("mlog", "", "Nemo----isStartAlarmCenterService-----" + isStartAlarmCenterService);
		if ( isStartAlarmCenterService ) {
			ValtaBexApplication.MyLog("mlog", "", "Nemo-----startalarmservice-----" + isServiceRunning(MQTTService.class.getName()));
			
			if( !isServiceRunning(PushMessageService2.class.getName())) {
				ValtaBexApplication.MyLog("mlog", "", "Nemo-------isServiceRunning----false");
				starMessagePushService();
			} else {
				ValtaBexApplication.MyLog("mlog", "", "Nemo-------isServiceRunning----true restart");
				 stopMessagePushService();
				starMessagePushService();
			}
		} else {
			if (isServiceRunning(PushMessageService2.class.getName())) {
				ValtaBexApplication.MyLog("mlog", "", "Nemo-------isServiceRunning----true");
				 stopMessagePushService();
			}
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent intentData) {	
		ValtaBexApplication.MyLog("e", "myu", "onActivityResult " + requestCode + " " + resultCode);
		super.onActivityResult(requestCode, resultCode, intentData);
		// A 77777 result from the server screen cycles the alarm service off and then on by
		// flipping the stored flag, which leaves the flag true even if it was false before. The
		// same code is then passed back to this activity's caller before it closes.
		if (requestCode == 1 && resultCode == 77777) {
			SystemParameterUtil.SetStartAlarmCenterService(mContext, false);
			startOrStopAlarmServer();
			SystemParameterUtil.SetStartAlarmCenterService(mContext, true);
			startOrStopAlarmServer();
			setResult(77777);
			finish();
		}
	}
	
    /**
     * Runs on the main thread's looper. It drops messages once the activity is finishing, or when
     * their arg2 no longer matches requestSeq.
     */
    private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("mlog", "myu",
					"handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);				
			ValtaBexApplication.MyLog("e", "myu", "accountsetting handleMessage isFinishing" + isFinishing());
			
			if (isFinishing()) {
				return;
			}
			
			if (msg.arg2 != requestSeq)
				return;
			
			switch (msg.what) {
			case MY_MESSAGE_SELECT_SERVER:
				// Clears the wait state first so onResume will not re-show the spinner once the
				// picker is up.
				isProgress = false;
				setUIToWait(false);
				String[] serverName = serverName0;
				// arg1 set to 1 selects the list that marks the second server as recommended; any
				// other value uses serverName0.
				if( msg.arg1 == 1) {
					serverName = serverName1;
				}
			
				new AlertDialog.Builder(AccountSettingActivity.this) 
				.setTitle("") 
				.setCancelable(true)
				.setTitle(R.string.my_select_server) 
				.setItems(serverName, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
				   ValtaBexApplication.MyLog("i","myu", "i" + which);
				   // Each choice sets the in-memory server address, then stores the same host as
				   // the name, push, update, cloud and account server, along with the chosen
				   // index.
				   if( which == 0 ) {
						ValtaBexApplication.serverAddress = "srv1.example";
						SystemParameterUtil.setServerIndex(getApplicationContext(), which);
						SystemParameterUtil.SetNameServerAddress(getApplicationContext(), "srv1.example");
						
						SystemParameterUtil.setPushServerIP(
								getApplicationContext(),"srv1.example");
						SystemParameterUtil.setPushServerIP2(
								getApplicationContext(),"srv1.example");
						
						SystemParameterUtil.setUpdateServerIP(getApplicationContext(), "srv1.example");
						SystemParameterUtil.setCloudServerIP(getApplicationContext(), "srv1.example");
						SystemParameterUtil.setAccountServerIP(getApplicationContext(), "srv1.example");
						SystemParameterUtil.setAccountServerIP2(getApplicationContext(), "srv1.example");
					} else if( which == 1 ) {
						ValtaBexApplication.serverAddress = "srv2.example";
						SystemParameterUtil.setServerIndex(getApplicationContext(), which);
						SystemParameterUtil.SetNameServerAddress(getApplicationContext(), "srv2.example");
						
						SystemParameterUtil.setPushServerIP(
								getApplicationContext(),"srv2.example");
						SystemParameterUtil.setPushServerIP2(
								getApplicationContext(),"srv2.example");
						
						SystemParameterUtil.setUpdateServerIP(getApplicationContext(), "srv2.example");
						SystemParameterUtil.setCloudServerIP(getApplicationContext(), "srv2.example");
						SystemParameterUtil.setAccountServerIP(getApplicationContext(), "srv2.example");
						SystemParameterUtil.setAccountServerIP2(getApplicationContext(), "srv2.example");
					} else if( which == 2 ) {
						ValtaBexApplication.serverAddress = "srv3.example";
						SystemParameterUtil.setServerIndex(getApplicationContext(), which);
						SystemParameterUtil.SetNameServerAddress(getApplicationContext(), "srv3.example");
						
						SystemParameterUtil.setPushServerIP(
								getApplicationContext(),"srv3.example");
						SystemParameterUtil.setPushServerIP2(
								getApplicationContext(),"srv3.example");
						
						SystemParameterUtil.setUpdateServerIP(getApplicationContext(), "srv3.example");
						SystemParameterUtil.setCloudServerIP(getApplicationContext(), "srv3.example");
						SystemParameterUtil.setAccountServerIP(getApplicationContext(), "srv3.example");
						SystemParameterUtil.setAccountServerIP2(getApplicationContext(), "srv3.example");
					} else if( which == 3 ) {
						ValtaBexApplication.serverAddress = "srv4.example";
						SystemParameterUtil.setServerIndex(getApplicationContext(), which);
						SystemParameterUtil.SetNameServerAddress(getApplicationContext(), "srv4.example");
						
						SystemParameterUtil.setPushServerIP(
								getApplicationContext(),"srv4.example");
						SystemParameterUtil.setPushServerIP2(
								getApplicationContext(),"srv4.example");
						
						SystemParameterUtil.setUpdateServerIP(getApplicationContext(), "srv4.example");
						SystemParameterUtil.setCloudServerIP(getApplicationContext(), "srv4.example");
						SystemParameterUtil.setAccountServerIP(getApplicationContext(), "srv4.example");
						SystemParameterUtil.setAccountServerIP2(getApplicationContext(), "srv4.example");
					} else if( which == 4 ) {
						ValtaBexApplication.serverAddress = "srv5.example";
						SystemParameterUtil.setServerIndex(getApplicationContext(), which);
						SystemParameterUtil.SetNameServerAddress(getApplicationContext(), "srv5.example");
						
						SystemParameterUtil.setPushServerIP(
								getApplicationContext(),"srv5.example");
						SystemParameterUtil.setPushServerIP2(
								getApplicationContext(),"srv5.example");
						
						SystemParameterUtil.setUpdateServerIP(getApplicationContext(), "srv5.example");
						SystemParameterUtil.setCloudServerIP(getApplicationContext(), "srv5.example");
						SystemParameterUtil.setAccountServerIP(getApplicationContext(), "srv5.example");
						SystemParameterUtil.setAccountServerIP2(getApplicationContext(), "srv5.example");
					}
				   
			}
			}).show(); 
			
			// The hint toast appears together with the picker, before any server has been chosen.
			Toast.makeText(AccountSettingActivity.this, R.string.my_select_server_hint, Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
    };	
}
