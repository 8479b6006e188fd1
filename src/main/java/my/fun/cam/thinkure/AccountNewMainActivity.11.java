package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import java.util.ArrayList;

public class AccountNewMainActivity extends Activity{
	

	public static ArrayList<AccountCameraListActivity.MY_MODULE> moduleListDisplay = new ArrayList<AccountCameraListActivity.MY_MODULE>();

	private static boolean isProgress = false;
	static int requestSeq = 0;
	String cameraShowAdvance;
	ImageButton buttonDeviceArm;
	ImageButton buttonDeviceDisarm;
	ImageButton buttonDeviceStay;
	String account;
	String password;
	private final Handler handler;
	FrameLayout layoutTop1;
	FrameLayout layoutTop2;
	FrameLayout layoutTop3;
	FrameLayout layoutTop4;
	FrameLayout layoutTop5;
	FrameLayout layoutTop6;

	/* Click Listener */

	public void OnClickAccessoryOn(View view) {
		
		// This asks for confirmation, then arms the shown camera, or all eligible RF modules, on a
		// worker thread and reports the result code to the handler as message 3001.
		final Dialog dialogViewTmp = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		/* No Title */
		dialogViewTmp.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogViewTmp.setContentView(R.layout.account_dialog_yes_no);
		// The dialog cannot be cancelled, so it closes only through the Yes or No buttons.
		dialogViewTmp.setCancelable(false);
		
		/* All components */
		final TextView dialogTextView = (TextView)dialogViewTmp.findViewById(R.id.textView2);
		final Button dialogButtonNo = (Button)dialogViewTmp.findViewById(R.id.button1);
		final Button dialogButtonYes = (Button)dialogViewTmp.findViewById(R.id.button2);
		
		/* Text Description */
		dialogTextView.setText(R.string.my_arm_all_one);
		
		/* Register Listener */
		dialogButtonNo.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogViewTmp.dismiss();
						}
					}
			);
		dialogButtonYes.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogViewTmp.dismiss();
							// The progress flag is static and shared by all instances, and the
							// wait UI is shown before the background request starts.
							isProgress = true;
							setUIToWait(isProgress);
							Thread tmpThread;
							
							tmpThread = new Thread(new Runnable(){

								@Override
								public void run() {
									Message msg = new Message();
									int ret;
									// The sequence number is bumped on the worker thread and
									// copied into arg2, so the handler can match a reply to the
									// request that produced it.
									requestSeq ++;

									msg.arg2 = requestSeq;
									/* Call API */
									ret = 0;
									/* Camera */
									if((cameraShowAdvance.compareTo("1212250000") >= 0) && 
											(cameraShowAdvance.compareTo("1212259999") <= 0)
											){
										
										// The client is checked again before every request and
										// login. This lets a re-login replace it between calls.
										ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
										ret = ValtaBexApplication.mCamCtrlClient.RequestSetArmStatus(
														cameraShowAdvance, 1);

										/* Re-login and retry on login errors */
										while ((ret == -1113)||
											(ret == -1114)||
											(ret == -1117)
											){
											if(ret == -1117){
												ret = 0;
											}else{
												ValtaBexApplication.CheckmCamCtrlClient(
														account, password, getApplicationContext());
												ret = ValtaBexApplication.mCamCtrlClient.RequestLogin(
														account, password,
														SystemParameterUtil.getCountry(getApplicationContext()));
											}
											if(ret == 0){
												ValtaBexApplication.CheckmCamCtrlClient(
														account, password, getApplicationContext());
												ret = ValtaBexApplication.mCamCtrlClient.RequestSetArmStatus(
														cameraShowAdvance, 1);
											}
										}
										// The UI is updated only after this fixed 5000 ms pause,
										// whatever the request returned.
										try {
											Thread.sleep(5000L);
										} catch (Exception e) {
										}
										// The button lights and top bar colours change only on
										// success. A failure reaches the UI only through the
										// handler message below.
										if(ret == 0){
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													if ("1".equals("0")){
														/* Disarm's Light */
														buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
														buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_on);
														buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_0);
														/* Background for Camera Only */
														layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
														layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
														layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
														layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
														layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
														layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
													} else if ("1".equals("1")){
														/* Arm's Light */
														buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_on);
														buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_off);
														buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_0);
														/* Background for Camera Only */
														layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
														layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
														layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
														layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
														layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
														layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
													} else if ("1".equals("2")){
														/* Stay's Light */
														buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
														buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_off);
														buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_1);
														/* Background for Camera Only */
														layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
														layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
														layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
														layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
														layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
														layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
													}
												}
												
											});
										}
									/* For RF Module, Control Them. */
									}else{
										// Module IDs are sent as decimal strings built from
										// customInfo, not from info.
										ArrayList<String> aaModuleList = new ArrayList<String>();
										/* Make Module IDs */
										for(int iIndex = 0; iIndex < moduleListDisplay.size(); iIndex ++){
											/* Skip no-member modules and excluded categories */
											if(moduleListDisplay.get(iIndex).info.getEnable() == 2){
												continue;
											}
											if(moduleListDisplay.get(iIndex).info.getCategory() == 31){
												continue;
											}
											if(moduleListDisplay.get(iIndex).info.getCategory() == 4){
												continue;
											}
											if(moduleListDisplay.get(iIndex).info.getCategory() == 48){
												continue;
											}
											if(moduleListDisplay.get(iIndex).info.getCategory() == 5){
												continue;
											}
											if(moduleListDisplay.get(iIndex).info.getCategory() == 6){
												continue;
											}
											if(moduleListDisplay.get(iIndex).info.getCategory() == 49){
												continue;
											}
											aaModuleList.add(""+moduleListDisplay.get(iIndex).customInfo.getID());
										}
										// If every module was filtered out, no request is sent and
										// ret stays 0, so the handler sees this as success.
										if(aaModuleList.size() != 0){
											ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
											ret = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, aaModuleList, 1, 1);
											while ((ret == -1113)||
												(ret == -1114)||
												(ret == -1117)
												){
												if(ret == -1117){
													ret = 0;
												}else{
													ValtaBexApplication.CheckmCamCtrlClient(
															account, password, getApplicationContext());
													ret = ValtaBexApplication.mCamCtrlClient.RequestLogin(
															account, password,
															SystemParameterUtil.getCountry(getApplicationContext()));
												}
												if(ret == 0){
													ValtaBexApplication.CheckmCamCtrlClient(
															account, password, getApplicationContext());
													ret = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, aaModuleList, 1, 1);
												}
											}
										}
									}
									
									/* For UI, Handler It. */
									msg.what = 3001;
									msg.arg1 = ret;
									handler.sendMessage(msg);
								}
								
							});

							tmpThread.start();
						}
					}
			);
		dialogViewTmp.show();
	}


}
