package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import com.ralnoria.cam_ctrl.AlarmPlan;
import com.ralnoria.cam_ctrl.AlarmPlanResponse;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.usersysclient.UserDetail;
import java.util.ArrayList;
import java.util.Calendar;

public class AccountAccessorySettingActivity extends Activity {
	UserDetail myUserDetail;
	String cameraID;
	String password;
	String account;
	/**
	 * This field is static, so it is shared by every instance of the activity. Worker threads
	 * increment it without synchronization.
	 */
	static int requestSeq = 0;
	private static boolean isProgress = false;
	int alarmPlanSupport;
	public static RFModuleCustomInfo customInfo = null;
	Dialog dialogViewPlanList;
	Dialog dialogViewPlanAdd;
	AlarmPlan planAdd;
	private final Handler handler;

	public void OnClickExchange(View view) {
	}

	public void OnClickChangePhone(View view) {
	    final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);

		dialogView.setCancelable(false);
		TextView textView = (TextView) dialogView.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_enter_alarm_phone));
	    final EditText editText = (EditText) dialogView.findViewById(R.id.editText1);
		editText.setText(myUserDetail.getUser_phone());
	    
	    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
	    Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
        
        buttonCancel.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        dialogView.dismiss();
		    }
		});
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
       			// The number is trimmed before checking. An invalid entry keeps the edit dialog
       			// open and shows an error on top of it.
       			if(!isValidPhoneNumber(editText.getText().toString().trim())) {
	    			final Dialog dialogView2 = new Dialog(AccountAccessorySettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	    			dialogView2.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    			dialogView2.setContentView(R.layout.account_dialog);
	    			
	    			dialogView2.setCancelable(false);
	    			TextView textView = (TextView) dialogView2.findViewById(R.id.textView2);
	    			Button buttonCancel = (Button) dialogView2.findViewById(R.id.button1);
	    			
	    			buttonCancel.setOnClickListener(new View.OnClickListener() {
	    			    @Override
	    			    public void onClick(View v) {
	    			    	dialogView2.dismiss();
	    			    }
	    			});
	    			textView.setText(getString(R.string.account_not_phone));
	    			dialogView2.show();
       			} else {

                    dialogView.dismiss();

    				// The local user detail is changed before the server call, so it keeps the new
    				// number even if the update fails.
    				myUserDetail.setUser_phone(editText.getText().toString().trim());
    				isProgress = true;
    				setUIToWait(true);
    				Thread workThread;
    				workThread = new Thread(new Runnable() {
    					@Override
    					public void run() {
    						Message msg = new Message();
    						
    						requestSeq++;
    						msg.arg2 = requestSeq;
    						// The client is checked before the first call and before every retry,
    						// since a login may replace it.
    						ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
    						int retValue = ValtaBexApplication.mUserSysClient.RequestUpdateUserDetail(myUserDetail);
    						// Session expired: log in again and retry the update
    						while(retValue == -113 || retValue == -114) {
    							ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
    							retValue = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account,password,ValtaBexApplication.getLocaldeviceId(getApplicationContext()),SystemParameterUtil.getCountry(getApplicationContext())).getResult();
    							if(retValue == 0)
    								retValue = ValtaBexApplication.mUserSysClient.RequestUpdateUserDetail(myUserDetail);
    						}
    						msg.what = 54982;
    						msg.arg1 = retValue;
    						AccountAccessorySettingActivity.this.handler.sendMessage(msg);
    					}
    				});
    				workThread.start();
       			}
            }
        });

		dialogView.show();
	}

	/**
	 * Null and empty input both count as invalid without reaching the pattern match.
	 */
	public static final boolean isValidPhoneNumber(CharSequence target) {
		if (target == null || TextUtils.isEmpty(target)) {
			return false;
		} else {
			return android.util.Patterns.PHONE.matcher(target).matches();
		}
	}

	
	/**
	 * Null and empty input both count as invalid, the same as for phone numbers.
	 */
	public static final boolean isValidEmail(CharSequence target) {
		if (target == null || TextUtils.isEmpty(target)) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	public void OnClickSensorPlan(View view) {
		// With alarm plans unsupported the click does nothing, and no request is sent.
		if(alarmPlanSupport == 0) {
			return;
		}
		// A plan list that is already showing is reused rather than stacked with a second dialog.
		// Its listeners are set again either way.
		if(dialogViewPlanList == null || !dialogViewPlanList.isShowing()) {
			dialogViewPlanList = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogViewPlanList.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogViewPlanList.setContentView(R.layout.account_accessory_alarmplan_list);
			
			dialogViewPlanList.setCancelable(true);
		}
		Button buttonAddPlan = (Button) dialogViewPlanList.findViewById(R.id.button1);
		buttonAddPlan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        ValtaBexApplication.MyLog("e", "myu", "buttonAddPlan dismiss");
		        OnClickAddSensorPlan(null);
			}
		});
		ImageView imageViewBack = (ImageView) dialogViewPlanList.findViewById(R.id.ImageView02);
		imageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogViewPlanList.dismiss();
			}
		});
		dialogViewPlanList.show();

		isProgress = true;
		setUIToWait(true);
		
		Thread workThread;
		workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int retValue = 0;
				Message msg = new Message();
				
				requestSeq++;
				// Each request bumps the shared counter and stamps the new value into arg2, so
				// every reply carries the sequence number of the request that produced it.
				msg.arg2 = requestSeq;
				int offset = 0;
				int totalModuleNum = -1;
				ArrayList<AlarmPlan> l =new ArrayList<AlarmPlan>(); 
				// Fetch the plan list page by page until all plans are collected
				while(true) {
					ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
					AlarmPlanResponse tmpRes = new AlarmPlanResponse();

					// customInfo is a static field and must be set before this runs, because its
					// ID selects the module.
					retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleAlarmPlan(cameraID, customInfo.getID(), offset, tmpRes);
					// While the reply is one of these three codes the request is retried. For
					// -1117 the login step is skipped and the fetch repeats at once; for the other
					// two a camera login runs first, and the fetch repeats only if that login
					// returns 0. The loop ends only when the reply is some other code.
					while(retValue == -1113 || retValue == -1114 || retValue == -1117) {
						if(retValue == -1117)
							retValue = 0;
						else {
							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
							retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account,password,SystemParameterUtil.getCountry(getApplicationContext()));
						}
						if(retValue == 0) {
							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
							retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleAlarmPlan(cameraID, customInfo.getID(), offset, tmpRes);
						}
					}
					// Plans from every page, including a retried one, are appended in the order
					// received.
					l.addAll(tmpRes.getPlan_list());
					ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleAlarmPlan retValue " + retValue);
					if(retValue != 0)
						break;
					// The total is read from the first successful page only and kept for later
					// pages. A total of 0 ends the loop before the offset logic runs, so an empty
					// plan list still reaches the handler with result 0.
					if(totalModuleNum == -1) {
						totalModuleNum = tmpRes.getTotal_number();
						ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleAlarmPlan totalModuleNum " + totalModuleNum);
						if(totalModuleNum == 0)
							break;
					}
					// A page with no list does not advance the offset, and the same offset is
					// requested again.
					if(tmpRes.getPlan_list() == null)
						continue;
					// The offset moves by the number of plans actually returned, not by a fixed
					// page size. For example, pages of 10 and 3 with a total of 13 give offsets
					// 10, then 13, which stops the loop.
					offset += tmpRes.getPlan_list().size();
					ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleAlarmPlan offset " + offset);
					if(offset >= totalModuleNum)
						break;
				}

				// The message code tells the handler which request this reply belongs to, and arg1
				// carries the final server result. The same pattern uses 54982 for the phone
				// update and 345893 for saving a plan.
				msg.what = 4234255;
				msg.arg1 = retValue;
				msg.obj = l;
				AccountAccessorySettingActivity.this.handler.sendMessage(msg);
			}
		});
		workThread.start();
		
	}
	public void OnClickBackSensorPlan(View view) {
    	setContentView(R.layout.account_accessory_setting);
	}
	public void OnClickAddSensorPlan(View view) {
        planAdd = new AlarmPlan();
        // Seven ones means a new plan starts with every day selected, which matches the weekday
        // boxes all starting checked.
        planAdd.setWeekDay(1111111);

		dialogViewPlanAdd = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogViewPlanAdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogViewPlanAdd.setContentView(R.layout.account_accessory_alarmplan_setting);
		
		dialogViewPlanAdd.setCancelable(true);

        TimePicker timePicker = (TimePicker) dialogViewPlanAdd.findViewById(R.id.timePicker1);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    	CheckBox checkEnableS = (CheckBox)dialogViewPlanAdd.findViewById(R.id.CheckBox03);
    	final TextView textArmDisarmC = (TextView)dialogViewPlanAdd.findViewById(R.id.textView3);
       	checkEnableS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
       		@Override
       		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
       			if(isChecked) {
       				textArmDisarmC.setText(R.string.my_arm_plan);
       			} else {
       				textArmDisarmC.setText(R.string.my_disarm_plan);
       			}

       		}
       	});
       	Button saveSetting = (Button)dialogViewPlanAdd.findViewById(R.id.button1);
       	saveSetting.setVisibility(View.INVISIBLE);
       	
       	FrameLayout layoutWeekday = (FrameLayout) dialogViewPlanAdd.findViewById(R.id.layoutWeekday);
       	layoutWeekday.setOnClickListener(new FrameLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
		        ValtaBexApplication.MyLog("e", "myu", "OnClickSensorPlanWeekday bef");
		        OnClickSensorPlanWeekday(1);
			}
		});

       	ImageView imageViewCancel = (ImageView) dialogViewPlanAdd.findViewById(R.id.ImageView02);
       	imageViewCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogViewPlanAdd.dismiss();
			}
		});
       	Button buttonAdd = (Button) dialogViewPlanAdd.findViewById(R.id.Button01);
       	buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnClickSaveSetting(null);
			}
		});
        dialogViewPlanAdd.show();
	}

	public void OnClickBackSensorPlanSetting(View view) {
	}
	public void OnClickDeleteSensorPlan(View view) {
	}
	/**
	 * This builds a fresh weekday chooser on each call. All boxes start checked whatever the
	 * current plan holds, and only Confirm writes back to planAdd and recolors the labels in the
	 * add dialog. The add dialog must already exist, because its views are looked up first.
	 */
	public void OnClickSensorPlanWeekday(int isAdd) {
    	final Dialog tmpDialog = dialogViewPlanAdd;
    	final TextView textwd0S = (TextView)tmpDialog.findViewById(R.id.TextView08);
    	final TextView textwd1S = (TextView)tmpDialog.findViewById(R.id.TextView07);
    	final TextView textwd2S = (TextView)tmpDialog.findViewById(R.id.TextView06);
    	final TextView textwd3S = (TextView)tmpDialog.findViewById(R.id.TextView02);
    	final TextView textwd4S = (TextView)tmpDialog.findViewById(R.id.TextView11);
    	final TextView textwd5S = (TextView)tmpDialog.findViewById(R.id.TextView10);
    	final TextView textwd6S = (TextView)tmpDialog.findViewById(R.id.TextView09);
		final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_accessory_alarmplan_weekday);

		
        final CheckBox box1 = (CheckBox) dialogView.findViewById(R.id.CheckBox01);
        final CheckBox box2 = (CheckBox) dialogView.findViewById(R.id.CheckBox02);
        final CheckBox box3 = (CheckBox) dialogView.findViewById(R.id.CheckBox03);
        final CheckBox box4 = (CheckBox) dialogView.findViewById(R.id.CheckBox04);
        final CheckBox box5 = (CheckBox) dialogView.findViewById(R.id.CheckBox05);
        final CheckBox box6 = (CheckBox) dialogView.findViewById(R.id.CheckBox06);
        final CheckBox box7 = (CheckBox) dialogView.findViewById(R.id.CheckBox07);

        // Checking every box mirrors the default of all days set in OnClickAddSensorPlan.
        box1.setChecked(true);
        box2.setChecked(true);
        box3.setChecked(true);
        box4.setChecked(true);
        box5.setChecked(true);
        box6.setChecked(true);
        box7.setChecked(true);

		ImageView imageViewCancel = (ImageView) dialogView.findViewById(R.id.ImageView02);
        Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
        Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
        
        buttonCancel.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        dialogView.dismiss();
		    }
		});
        imageViewCancel.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        dialogView.dismiss();
		    }
		});
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
                // Each decimal digit flags one day, the first box being the highest digit
            	int weekdayI = 0;
            	if(box1.isChecked())
            		weekdayI += 1000000;
            	if(box2.isChecked())
            		weekdayI += 100000;
            	if(box3.isChecked())
            		weekdayI += 10000;
            	if(box4.isChecked())
            		weekdayI += 1000;
            	if(box5.isChecked())
            		weekdayI += 100;
            	if(box6.isChecked())
            		weekdayI += 10;
            	if(box7.isChecked())
            		weekdayI += 1;
            	planAdd.setWeekDay(weekdayI);
            	// Zero-padding restores the leading digits that the integer form drops. For
            	// example, with only the last box checked, 1 becomes "0000001", so character 0
            	// always corresponds to the first box.
            	String tmpWDN = String.format("%07d", planAdd.getWeekDay());
                ValtaBexApplication.MyLog("e", "myu","tmpWDN " + tmpWDN);
            	// Each label in the add dialog is black when its day is selected and light gray
            	// otherwise, following the digit order of the string.
            	if(tmpWDN.charAt(0) == '1')
            		textwd0S.setTextColor(Color.BLACK);
	    		else
	    			textwd0S.setTextColor(Color.LTGRAY);
            	if(tmpWDN.charAt(1) == '1')
            		textwd1S.setTextColor(Color.BLACK);
	    		else
	    			textwd1S.setTextColor(Color.LTGRAY);
            	if(tmpWDN.charAt(2) == '1')
            		textwd2S.setTextColor(Color.BLACK);
	    		else
	    			textwd2S.setTextColor(Color.LTGRAY);
            	if(tmpWDN.charAt(3) == '1')
            		textwd3S.setTextColor(Color.BLACK);
	    		else
	    			textwd3S.setTextColor(Color.LTGRAY);
            	if(tmpWDN.charAt(4) == '1')
            		textwd4S.setTextColor(Color.BLACK);
	    		else
	    			textwd4S.setTextColor(Color.LTGRAY);
            	if(tmpWDN.charAt(5) == '1')
            		textwd5S.setTextColor(Color.BLACK);
	    		else
	    			textwd5S.setTextColor(Color.LTGRAY);
            	if(tmpWDN.charAt(6) == '1')
            		textwd6S.setTextColor(Color.BLACK);
	    		else
	    			textwd6S.setTextColor(Color.LTGRAY);
            }
        });

		dialogView.show();
	}

	/**
	 * This reads its values from the current add dialog and planAdd, so it works only after
	 * OnClickAddSensorPlan has created both.
	 */
	public void OnClickSaveSetting(View view) {
        ValtaBexApplication.MyLog("e", "myu","OnClickSaveSetting");
        Dialog tmpDialog = dialogViewPlanAdd;
    	final CheckBox checkEnableS = (CheckBox)tmpDialog.findViewById(R.id.CheckBox03);
    	final TextView textwd0S = (TextView)tmpDialog.findViewById(R.id.TextView08);
    	final TextView textwd1S = (TextView)tmpDialog.findViewById(R.id.TextView07);
    	final TextView textwd2S = (TextView)tmpDialog.findViewById(R.id.TextView06);
    	final TextView textwd3S = (TextView)tmpDialog.findViewById(R.id.TextView02);
    	final TextView textwd4S = (TextView)tmpDialog.findViewById(R.id.TextView11);
    	final TextView textwd5S = (TextView)tmpDialog.findViewById(R.id.TextView10);
    	final TextView textwd6S = (TextView)tmpDialog.findViewById(R.id.TextView09);
    	final TimePicker timePicker = (TimePicker) tmpDialog.findViewById(R.id.timePicker1);
		timePicker.setIs24HourView(true);

		// Plan state is always set to 1 here. On or off comes only from the checkbox.
		planAdd.setPlanState(1);
		if(checkEnableS.isChecked())
			planAdd.setOnOff(1);
		else
			planAdd.setOnOff(0);
		
		// The time is sent as four digits, hour then minute, each zero-padded. For example, 9:05
		// becomes "0905".
		planAdd.setTime(String.format("%02d", timePicker.getCurrentHour()) + String.format("%02d", timePicker.getCurrentMinute()));
		isProgress = true;
		setUIToWait(true);
		
		Thread workThread;
		workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				
				requestSeq++;
				msg.arg2 = requestSeq;
				ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
				int retValue = ValtaBexApplication.mCamCtrlClient.RequestSetRFModuleAlarmPlan(cameraID, customInfo.getID(),planAdd,0);
				// The same retry rule as the plan fetch applies here. The plan is sent again with
				// the same contents after a re-login.
				while(retValue == -1113 || retValue == -1114 || retValue == -1117) {
					if(retValue == -1117)
						retValue = 0;
					else {
						ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account,password,SystemParameterUtil.getCountry(getApplicationContext()));
					}
					if(retValue == 0) {
						ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestSetRFModuleAlarmPlan(cameraID, customInfo.getID(),planAdd,0);
					}
				}
					
				msg.what = 345893;
				msg.arg1 = retValue;
				AccountAccessorySettingActivity.this.handler.sendMessage(msg);
			}
		});
		workThread.start();

	}

}
