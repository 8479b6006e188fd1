package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import com.ralnoria.cam_ctrl.AlarmPlan;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import java.util.List;

public class AccountAccessorySettingActivity extends Activity {
	static int requestSeq = 0;
	private static boolean isProgress = false;
	String cameraID;
	String password;
	String account;
	Dialog dialogViewSetting;
	private final Handler handler;
	public static RFModuleCustomInfo customInfo = null;

	/**
	 * Lists the accessory's alarm plans and opens the dialogs for enabling, editing and deleting a plan.
	 */
    class AccountAccessoryPlanListActivityItemAdapter extends ArrayAdapter<AlarmPlan>{
		List<AlarmPlan> recordList = null;

		/**
		 * The adapter reads rows from the list it is given, not from a copy. Changes made to that
		 * list elsewhere show up the next time a row is drawn.
		 */
		public AccountAccessoryPlanListActivityItemAdapter(Context context, int textViewResourceId, List<AlarmPlan> objects) {
			super(context, textViewResourceId, objects);
			recordList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Rows are reused through convertView. Every view in the row and every listener is
			// reassigned on each call, so a row never keeps the previous plan's values.
			LayoutInflater inflater = LayoutInflater.from(this.getContext());
			if(convertView == null)
				convertView = inflater.inflate(R.layout.account_sensor_alarmplan_listitem, null);
			// Every closure below captures this exact AlarmPlan object. Edits made in the dialogs
			// change the list's own element.
			final AlarmPlan tmpInfo = recordList.get(position);
			LinearLayout layoutAll = (LinearLayout)convertView.findViewById(R.id.layoutPlanItem);
			TextView textTime = (TextView)convertView.findViewById(R.id.textView1);
			TextView textArmDisarm = (TextView)convertView.findViewById(R.id.textView2);
			ImageView view=(ImageView)convertView.findViewById(R.id.imageView2);
			final CheckBox checkEnable = (CheckBox)convertView.findViewById(R.id.CheckBox03);
			final TextView textwd0 = (TextView)convertView.findViewById(R.id.TextView01);
			final TextView textwd1 = (TextView)convertView.findViewById(R.id.TextView02);
			final TextView textwd2 = (TextView)convertView.findViewById(R.id.TextView03);
			final TextView textwd3 = (TextView)convertView.findViewById(R.id.TextView04);
			final TextView textwd4 = (TextView)convertView.findViewById(R.id.TextView05);
			final TextView textwd5 = (TextView)convertView.findViewById(R.id.TextView06);
			final TextView textwd6 = (TextView)convertView.findViewById(R.id.TextView07);
			// The time is stored as four digits, HHMM. For example, "0730" is shown as "07:30". A
			// string shorter than four characters would throw here.
			textTime.setText(tmpInfo.getTime().substring(0, 2)+":"+tmpInfo.getTime().substring(2, 4));
			if(tmpInfo.getOnOff()==1){
				textArmDisarm.setText(R.string.my_arm_plan);
			}else{
				textArmDisarm.setText(R.string.my_disarm_plan);
			}
			if(tmpInfo.getPlanState()==1){
				checkEnable.setChecked(true);
			}else{
				checkEnable.setChecked(false);
			}
			// The weekday is stored as a decimal number with one 0/1 digit per day. Zero-padding
			// to seven places keeps the leading days in position. For example, 101 becomes
			// "0000101", so only the fifth and seventh labels are shown in black.
			String tmpWD = String.format("%07d", tmpInfo.getWeekDay());
			ValtaBexApplication.MyLog("e", "myu", "tmpWD "+tmpWD);
			if(tmpWD.charAt(0)=='1'){
				textwd0.setTextColor(Color.BLACK);
			}else{
				textwd0.setTextColor(Color.LTGRAY);
			}
			if(tmpWD.charAt(1)=='1'){
				textwd1.setTextColor(Color.BLACK);
			}else{
				textwd1.setTextColor(Color.LTGRAY);
			}
			if(tmpWD.charAt(2)=='1'){
				textwd2.setTextColor(Color.BLACK);
			}else{
				textwd2.setTextColor(Color.LTGRAY);
			}
			if(tmpWD.charAt(3)=='1'){
				textwd3.setTextColor(Color.BLACK);
			}else{
				textwd3.setTextColor(Color.LTGRAY);
			}
			if(tmpWD.charAt(4)=='1'){
				textwd4.setTextColor(Color.BLACK);
			}else{
				textwd4.setTextColor(Color.LTGRAY);
			}
			if(tmpWD.charAt(5)=='1'){
				textwd5.setTextColor(Color.BLACK);
			}else{
				textwd5.setTextColor(Color.LTGRAY);
			}
			if(tmpWD.charAt(6)=='1'){
				textwd6.setTextColor(Color.BLACK);
			}else{
				textwd6.setTextColor(Color.LTGRAY);
			}
			checkEnable.setOnCheckedChangeListener(new OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(checkEnable.isChecked()){
						tmpInfo.setPlanState(1);
					}else{
						tmpInfo.setPlanState(0);
					}
					isProgress = true;
					setUIToWait(true);
					Thread workThread = new Thread(new Runnable(){
						
						@Override
						public void run() {
							Message msg = new Message();
							// requestSeq is static and shared by every request thread started from
							// this adapter.
							requestSeq++;
							msg.arg2 = requestSeq;
							ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
							 // Toggling the checkbox sends the whole plan with action code 2, the
							 // same code the save dialog uses; only delete uses 1. The plan state
							 // was already written into tmpInfo above, so the server receives the
							 // new value.
							 int retValue = ValtaBexApplication.mCamCtrlClient.RequestSetRFModuleAlarmPlan(cameraID, customInfo.getID(), tmpInfo, 2);
							 // re-login and retry while the session is reported as invalid
							 while(retValue == -1113 || retValue == -1114 || retValue == -1117){
								 // -1117 skips the login step and goes straight to resending the
								 // request. -1113 and -1114 log in again first. The loop ends on
								 // any other code, including a failed login, and a successful
								 // resend ends it with 0.
								 if(retValue == -1117){
									 retValue = 0;
								 }else{
									 ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
									 retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
								 }
								 if(retValue == 0){
									 ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
									 retValue = ValtaBexApplication.mCamCtrlClient.RequestSetRFModuleAlarmPlan(cameraID, customInfo.getID(), tmpInfo, 2);
								}
							}
							
							// If the request still failed, the checkbox is put back to its old
							// state on the UI thread. The listener is removed first so that this
							// setChecked call does not start another request.
							if(retValue != 0){
								runOnUiThread(new Runnable(){

									@Override
									public void run() {
										// Only the listener is removed here. tmpInfo keeps the
										// plan state that was set before the request.
										checkEnable.setOnCheckedChangeListener(null);
										checkEnable.setChecked(!checkEnable.isChecked());
									}});
							}
							// The handler tells this result apart from other messages by what.
							// arg1 carries the final return code and arg2 the sequence number
							// taken when the request started.
							msg.what = 345893;
							msg.arg1 = retValue;
							handler.sendMessage(msg);
						}
						
					});
					workThread.start();
				}
			});
			layoutAll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ValtaBexApplication.MyLog("e", "myu", "layoutAll onClick");
					// A new settings dialog is built on each tap and stored in the activity field.
					// The cancel icon dismisses whichever dialog was created last.
					dialogViewSetting = new Dialog(
							AccountAccessorySettingActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogViewSetting.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogViewSetting.setContentView(R.layout.account_accessory_alarmplan_setting);
					ImageView imageViewCancel = (ImageView)dialogViewSetting.findViewById(R.id.ImageView02);
					imageViewCancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialogViewSetting.dismiss();
						}
					});
					String tmpWD = String.format("%07d", tmpInfo.getWeekDay());
					ValtaBexApplication.MyLog("e", "myu", "tmpWD "+tmpWD);
					final CheckBox checkEnableS = (CheckBox)dialogViewSetting.findViewById(R.id.CheckBox03);
					final TextView textArmDisarmC = (TextView)dialogViewSetting.findViewById(R.id.textView3);
					// This listener must be set before checkEnableS is initialised further down.
					// That way the arm/disarm label follows the initial checked state as well as
					// later taps.
					checkEnableS.setOnCheckedChangeListener(new OnCheckedChangeListener(){
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if(isChecked){
								textArmDisarmC.setText(R.string.my_arm_plan);
							}else{
								textArmDisarmC.setText(R.string.my_disarm_plan);
							}
						}
					});
					
					// The view ids here are not in numeric order. Each label is matched to its
					// digit position in the weekday string, from first to seventh.
					final TextView textwd0S = (TextView)dialogViewSetting.findViewById(R.id.TextView08);
					final TextView textwd1S = (TextView)dialogViewSetting.findViewById(R.id.TextView07);
					final TextView textwd2S = (TextView)dialogViewSetting.findViewById(R.id.TextView06);
					final TextView textwd3S = (TextView)dialogViewSetting.findViewById(R.id.TextView02);
					final TextView textwd4S = (TextView)dialogViewSetting.findViewById(R.id.TextView11);
					final TextView textwd5S = (TextView)dialogViewSetting.findViewById(R.id.TextView10);
					final TextView textwd6S = (TextView)dialogViewSetting.findViewById(R.id.TextView09);
					final TimePicker timePicker = (TimePicker)dialogViewSetting.findViewById(R.id.timePicker1);
					timePicker.setIs24HourView(true);
					Button buttonDelete = (Button)dialogViewSetting.findViewById(R.id.button1);
					// The delete button is made visible here because this dialog edits an existing
					// plan.
					buttonDelete.setVisibility(View.VISIBLE);
					FrameLayout layoutWeekday = (FrameLayout)dialogViewSetting.findViewById(R.id.layoutWeekday);
					layoutWeekday.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this,
									android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialogView.setContentView(R.layout.account_accessory_alarmplan_weekday);
							final CheckBox box1 = (CheckBox)dialogView.findViewById(R.id.CheckBox01);
							final CheckBox box2 = (CheckBox)dialogView.findViewById(R.id.CheckBox02);
							final CheckBox box3 = (CheckBox)dialogView.findViewById(R.id.CheckBox03);
							final CheckBox box4 = (CheckBox)dialogView.findViewById(R.id.CheckBox04);
							final CheckBox box5 = (CheckBox)dialogView.findViewById(R.id.CheckBox05);
							final CheckBox box6 = (CheckBox)dialogView.findViewById(R.id.CheckBox06);
							final CheckBox box7 = (CheckBox)dialogView.findViewById(R.id.CheckBox07);
							box1.setChecked(false);
							box2.setChecked(false);
							box3.setChecked(false);
							box4.setChecked(false);
							box5.setChecked(false);
							box6.setChecked(false);
							box7.setChecked(false);
							// The boxes are filled from tmpWD, which was read when the settings
							// dialog opened. They are not filled from a weekday chosen in an
							// earlier pass of this dialog.
							if(tmpWD.charAt(0)=='1'){
								box1.setChecked(true);
							}
							if(tmpWD.charAt(1)=='1'){
								box2.setChecked(true);
							}
							if(tmpWD.charAt(2)=='1'){
								box3.setChecked(true);
							}
							if(tmpWD.charAt(3)=='1'){
								box4.setChecked(true);
							}
							if(tmpWD.charAt(4)=='1'){
								box5.setChecked(true);
							}
							if(tmpWD.charAt(5)=='1'){
								box6.setChecked(true);
							}
							if(tmpWD.charAt(6)=='1'){
								box7.setChecked(true);
							}
							ImageView imageViewCancel = (ImageView)dialogView.findViewById(R.id.ImageView02);
							Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
							Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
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
									// one decimal digit per weekday, first box is the leading digit
									int weekdayI =0;
									if(box1.isChecked()){
										weekdayI+=1000000;
									}
									if(box2.isChecked()){
										weekdayI+=100000;
									}
									if(box3.isChecked()){
										weekdayI+=10000;
									}
									if(box4.isChecked()){
										weekdayI+=1000;
									}
									if(box5.isChecked()){
										weekdayI+=100;
									}
									if(box6.isChecked()){
										weekdayI+=10;
									}
									if(box7.isChecked()){
										weekdayI+=1;
									}
									// The weekday is written into tmpInfo as soon as this dialog
									// is confirmed, before Save is pressed. Closing the settings
									// dialog without saving leaves the changed weekday in the list
									// item's plan.
									tmpInfo.setWeekDay(weekdayI);
									String tmpWDN = String.format("%07d", tmpInfo.getWeekDay());
									ValtaBexApplication.MyLog("e", "myu", "tmpWDN "+tmpWDN);
									if(tmpWDN.charAt(0)=='1'){
										textwd0S.setTextColor(Color.BLACK);
									}else{
										textwd0S.setTextColor(Color.LTGRAY);
									}
									if(tmpWDN.charAt(1)=='1'){
										textwd1S.setTextColor(Color.BLACK);
									}else{
										textwd1S.setTextColor(Color.LTGRAY);
									}
									if(tmpWDN.charAt(2)=='1'){
										textwd2S.setTextColor(Color.BLACK);
									}else{
										textwd2S.setTextColor(Color.LTGRAY);
									}
									if(tmpWDN.charAt(3)=='1'){
										textwd3S.setTextColor(Color.BLACK);
									}else{
										textwd3S.setTextColor(Color.LTGRAY);
									}
									if(tmpWDN.charAt(4)=='1'){
										textwd4S.setTextColor(Color.BLACK);
									}else{
										textwd4S.setTextColor(Color.LTGRAY);
									}
									if(tmpWDN.charAt(5)=='1'){
										textwd5S.setTextColor(Color.BLACK);
									}else{
										textwd5S.setTextColor(Color.LTGRAY);
									}
									if(tmpWDN.charAt(6)=='1'){
										textwd6S.setTextColor(Color.BLACK);
									}else{
										textwd6S.setTextColor(Color.LTGRAY);
									}
								}
							});
							dialogView.show();
							
						}
					});
					
					Button buttonSave = (Button)dialogViewSetting.findViewById(R.id.Button01);
					buttonSave.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this,
									android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialogView.setContentView(R.layout.account_dialog_yes_no);
							// The confirmation dialog cannot be cancelled with the back key. Only
							// the two buttons close it.
							dialogView.setCancelable(false);
							TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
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
									dialogView.dismiss();
									// Arm/disarm and time are copied into tmpInfo only when the
									// save is confirmed. Cancelling the yes/no dialog leaves them
									// unchanged.
									if(checkEnableS.isChecked()){
										tmpInfo.setOnOff(1);
										textArmDisarmC.setText(R.string.my_arm_plan);
									}else{
										tmpInfo.setOnOff(0);
										textArmDisarmC.setText(R.string.my_disarm_plan);
									}
									// Hour and minute are padded to two digits so the stored time
									// is always four characters. For example, 9 and 5 give "0905".
									String tmpH = String.format("%02d", timePicker.getCurrentHour());
									String tmpM = String.format("%02d", timePicker.getCurrentMinute());
									tmpInfo.setTime(tmpH+tmpM);
									// The wait state is set on the UI thread before the worker
									// starts. The handler message sent at the end is what follows
									// it up.
									isProgress = true;
									setUIToWait(true);
									Thread workThread = new Thread(new Runnable(){
										
										@Override
										public void run() {
											Message msg = new Message();
											requestSeq++;
											msg.arg2 = requestSeq;
											ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
											 int retValue = ValtaBexApplication.mCamCtrlClient.RequestSetRFModuleAlarmPlan(cameraID, customInfo.getID(), tmpInfo, 2);
											 while(retValue == -1113 || retValue == -1114 || retValue == -1117){
												 if(retValue == -1117){
													 retValue = 0;
												 }else{
													 ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
													 retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
												 }
												 if(retValue == 0){
													 ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
													 retValue = ValtaBexApplication.mCamCtrlClient.RequestSetRFModuleAlarmPlan(cameraID, customInfo.getID(), tmpInfo, 2);
												}
											}
											
											msg.what = 345893;
											msg.arg1 = retValue;
											handler.sendMessage(msg);
										}
										
									});
									workThread.start();
								}
							});

							textView.setText(getString(R.string.Save_Settings)+"?");

							dialogView.show();
						}
					});

					buttonDelete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							final Dialog dialogView = new Dialog(
									AccountAccessorySettingActivity.this,
									android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialogView.setContentView(R.layout.account_dialog_yes_no);
							dialogView.setCancelable(false);
							TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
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
									dialogView.dismiss();
									isProgress = true;
									setUIToWait(true);
									Thread workThread = new Thread(new Runnable(){
										
										@Override
										public void run() {
											Message msg = new Message();
											requestSeq++;
											msg.arg2 = requestSeq;
											ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
											 // Delete sends the same plan with action code 1. The
											 // retry rules are the same as for saving.
											 int retValue = ValtaBexApplication.mCamCtrlClient.RequestSetRFModuleAlarmPlan(cameraID, customInfo.getID(), tmpInfo, 1);
											 while(retValue == -1113 || retValue == -1114 || retValue == -1117){
												 if(retValue == -1117){
													 retValue = 0;
												 }else{
													 ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
													 retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
												 }
												 if(retValue == 0){
													 ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
													 retValue = ValtaBexApplication.mCamCtrlClient.RequestSetRFModuleAlarmPlan(cameraID, customInfo.getID(), tmpInfo, 1);
												}
											}
											
											msg.what = 345893;
											msg.arg1 = retValue;
											handler.sendMessage(msg);
										}
										
									});
									workThread.start();
								}
							});

							textView.setText(getString(R.string.my_confirm_delete)+ "?");

							dialogView.show();
						}
					});
					
					// The time picker, checkbox and labels are filled last. By then every listener
					// in the dialog is attached, so checkEnableS updates its label while it is
					// being set.
					timePicker.setCurrentHour(Integer.valueOf(tmpInfo.getTime().substring(0, 2)));
					timePicker.setCurrentMinute(Integer.valueOf(tmpInfo.getTime().substring(2, 4)));
					if(tmpInfo.getOnOff()==1){
						checkEnableS.setChecked(true);
					}else{
						checkEnableS.setChecked(false);
					}
					if(tmpWD.charAt(0)=='1'){
						textwd0S.setTextColor(Color.BLACK);
					}else{
						textwd0S.setTextColor(Color.LTGRAY);
					}
					if(tmpWD.charAt(1)=='1'){
						textwd1S.setTextColor(Color.BLACK);
					}else{
						textwd1S.setTextColor(Color.LTGRAY);
					}
					if(tmpWD.charAt(2)=='1'){
						textwd2S.setTextColor(Color.BLACK);
					}else{
						textwd2S.setTextColor(Color.LTGRAY);
					}
					if(tmpWD.charAt(3)=='1'){
						textwd3S.setTextColor(Color.BLACK);
					}else{
						textwd3S.setTextColor(Color.LTGRAY);
					}
					if(tmpWD.charAt(4)=='1'){
						textwd4S.setTextColor(Color.BLACK);
					}else{
						textwd4S.setTextColor(Color.LTGRAY);
					}
					if(tmpWD.charAt(5)=='1'){
						textwd5S.setTextColor(Color.BLACK);
					}else{
						textwd5S.setTextColor(Color.LTGRAY);
					}
					if(tmpWD.charAt(6)=='1'){
						textwd6S.setTextColor(Color.BLACK);
					}else{
						textwd6S.setTextColor(Color.LTGRAY);
					}
					dialogViewSetting.show();
				}});
		return convertView;
	}}
}
