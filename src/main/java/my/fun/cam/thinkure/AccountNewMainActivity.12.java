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
import com.ralnoria.usersysclient.DeviceOnlineStatus;
import java.util.ArrayList;

/**
 * 
 * Show one of our device's status. Include arm status of video, contain one picture. Have many device and have one button to close other device.
 *
 */
public class AccountNewMainActivity extends Activity {
    /**
     * Device ID used for every arm and RF request below. The range check in OnClickAccessoryOff
     * compares it as a string, not as a number.
     */
    String cameraShowAdvance; //the camera need to show
    FrameLayout layoutTop1;
    FrameLayout layoutTop2;
    FrameLayout layoutTop3;
    FrameLayout layoutTop4;
    FrameLayout layoutTop5;
    FrameLayout layoutTop6;
    String account;
    String password;
    
    /**
     * Static, so the count is shared by all instances of this activity. It is incremented on
     * worker threads and sent as arg2 of the result message.
     */
    static int requestSeq = 0;
    
    /**
     * Set to true before the disarm work starts. Nothing in this class resets it.
     */
    private static boolean isProgress = false;

    ImageButton buttonDeviceArm;
    ImageButton buttonDeviceDisarm;
    ImageButton buttonDeviceStay;

    /**
     * Static list shared with other screens. The disarm worker reads it from a background thread.
     */
    public static ArrayList<AccountCameraListActivity.MY_MODULE> moduleListDisplay = new ArrayList<AccountCameraListActivity.MY_MODULE>();

    private final Handler handler;

    /**
     * Disarm many device
     * @param view
     */
    public void OnClickAccessoryOff(View view) {

        final Dialog dialogViewTmp = new Dialog(
                this,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogViewTmp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogViewTmp.setContentView(R.layout.account_dialog_yes_no);
        dialogViewTmp.setCancelable(false);
        TextView textView = (TextView) dialogViewTmp
                .findViewById(R.id.textView2);
        Button buttonCancel = (Button) dialogViewTmp
                .findViewById(R.id.button1);
        Button buttonConfirm = (Button) dialogViewTmp
                .findViewById(R.id.button2);
        textView.setText(R.string.my_disarm_all_one);

        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialogViewTmp.dismiss();

            }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialogViewTmp.dismiss();

                // These are set on the UI thread before the worker starts, so the wait state is
                // shown before any network call.
                isProgress = true;
                setUIToWait(true);
                
                Thread workThread = new Thread(new Runnable() {

                    @Override
                    public void run() {

                    	// The sequence number is taken once, before any request, so arg2 matches
                    	// this click even if retries happen.
                    	Message msg = new Message();
                    	requestSeq++;
                    	msg.arg2 = requestSeq;

                        ArrayList<String> ids = new ArrayList<String>();
                        
                        // Entries with null info are skipped. Modules with enable value 2, or with
                        // one of the listed categories, are left out of the RF request.
                        for(int i=0; i<moduleListDisplay.size(); i++){
                        	if(moduleListDisplay.get(i).info == null)
                        		continue;
                        	
                        	if(moduleListDisplay.get(i).info.getEnable() != 2 && 
                        			moduleListDisplay.get(i).info.getCategory() != 31 &&
                        			moduleListDisplay.get(i).info.getCategory() != 4 &&
                        			moduleListDisplay.get(i).info.getCategory() != 48 && 
                        			moduleListDisplay.get(i).info.getCategory() != 5 && 
                        			moduleListDisplay.get(i).info.getCategory() != 6 && 
                        			moduleListDisplay.get(i).info.getCategory() != 49){
                        		ids.add(""+moduleListDisplay.get(i).customInfo.getID());
                        	}
                        }
                        
                        // Stays 0 if the device ID is outside the range and no module qualifies.
                        // The handler then gets 3001 with arg1 0 without any request having been
                        // sent.
                        int retValue = 0;
                        // This is a lexicographic comparison. "12122500001" also passes, because
                        // '0' < '5' at the seventh character, even though it is longer than ten
                        // digits.
                        if(cameraShowAdvance.compareTo("1212250000")>=0 && cameraShowAdvance.compareTo("1212259999")<=0){
                            ValtaBexApplication.CheckmCamCtrlClient(account,
                                    password, getApplicationContext());

                            retValue = ValtaBexApplication.mCamCtrlClient
                                    .RequestSetArmStatus(cameraShowAdvance, 0);
                            // The loop runs for as long as the call keeps returning one of these
                            // three codes. For -1113 or -1114, it logs in again and retries only
                            // after a successful login. For -1117, it treats the status as 0 and
                            // sends the same request again.
                            while (retValue == -1113 || retValue == -1114|| retValue == -1117) {
                            	if(retValue == -1117)
                            		retValue = 0;
                            	else{
                            		ValtaBexApplication.CheckmCamCtrlClient(account,
                            				password, getApplicationContext());

                            		retValue = ValtaBexApplication.mCamCtrlClient
                            				.RequestLogin(account, password,
                            						SystemParameterUtil
                            						.getCountry(getApplicationContext()));
                            	}

                                if (retValue == 0) {
                                    ValtaBexApplication.CheckmCamCtrlClient(account,
                                            password, getApplicationContext());

                                    retValue = ValtaBexApplication.mCamCtrlClient
                                            .RequestSetArmStatus(cameraShowAdvance, 0);
                                }
                            }
                            
                            try {
								// Fixed 5 s pause on the worker thread before the buttons are
								// updated. Because it runs in both the success and failure cases,
								// it also delays the 3001 message.
								Thread.sleep(5000);
							} catch (Exception e) {
								
							}

                            // The UI is changed only on success, and always through runOnUiThread,
                            // because views must not be touched from this worker thread.
                            if (retValue == 0) {
                            	runOnUiThread(new Runnable(){

                            		@Override
                            		public void run() {
                            			if("0".equals("0")){
                            				buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
                            				buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_on);
                            				buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_0);

                            				layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
                            				layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
                            				layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
                            				layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
                            				layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
                            				layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
                            			}else if("0".equals("1")){
                            				buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_on);
                            				buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_off);
                            				buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_0);

                            				layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
                            				layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
                            				layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
                            				layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
                            				layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
                            				layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
                            			}else if("0".equals("2")){
                            				buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
                            				buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_off);
                            				buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_1);

                            				layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
                            				layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
                            				layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
                            				layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
                            				layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
                            				layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
                            			}
                            		}});
                            }
                        } else if(ids.size() != 0){
                            ValtaBexApplication.CheckmCamCtrlClient(account,
                                    password, getApplicationContext());
                            
                            retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance,ids, 0, 0);
                            // Same retry rule as for the arm request: re-login on -1113 or -1114,
                            // immediate resend on -1117.
                            while (retValue == -1113 || retValue == -1114|| retValue == -1117) {
                            	if(retValue == -1117)
                            		retValue = 0;
                            	else{
                            		ValtaBexApplication.CheckmCamCtrlClient(account,
                            				password, getApplicationContext());

                            		retValue = ValtaBexApplication.mCamCtrlClient
                            				.RequestLogin(account, password,
                            						SystemParameterUtil
                            						.getCountry(getApplicationContext()));
                            	}

                                if (retValue == 0) {
                                    ValtaBexApplication.CheckmCamCtrlClient(account,
                                            password, getApplicationContext());

                                    retValue = ValtaBexApplication.mCamCtrlClient
                                            .RequestCtrlRFModule(cameraShowAdvance,ids, 0, 0);
                                }
                            }
                        }
                        
                        // arg1 holds the last return code, either from the request or from a login
                        // that failed.
                        msg.what = 3001;
                        msg.arg1 = retValue;
                        
                        handler.sendMessage(msg);

                    }
                });
                workThread.start();

            }
        });
        dialogViewTmp.show();
    }

    public void OnClickSwitchList(View view) {

        // Returns this result code to the caller, then closes the screen.
        setResult(112244);
        finish();
    }

    public void OnClickRefresh(View view) {

    	UpdateCurrentDevice();
    }

    // Polls the device's online status, returns 0 once it reports online, -1 otherwise
    int CheckCameraOnline(String cameraIDAdd, int isAgain) {

        if (isAgain == 0) {
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        int result;

        result = -1;
        int tmpCount = 12;

        // Only offline answers use up attempts. An online answer sets result to 0, and the
        // continue skips the sleep, which ends the loop at once.
        while (tmpCount > 0 && result != 0) {	
            ValtaBexApplication.MyLog("e", "myu",
                    "tmpCount check camera online last" + tmpCount + " " + cameraIDAdd);

            // The client is checked again on every pass, because a long wait may have left it
            // needing a new session.
            ValtaBexApplication.CheckmUserSysClient(this.account,
                    this.password, getApplicationContext());

            DeviceOnlineStatus tmpRet = ValtaBexApplication.mUserSysClient.RequestGetDeviceOnlineStatus(cameraIDAdd);

            ValtaBexApplication.MyLog("e", "myu",
                    "tmpCount check camera online last result" + tmpCount + " "
                            + cameraIDAdd + " " + tmpRet.getResult() + " "
                            + tmpRet.getOnline());

            // Only online value 1 counts. The result code of the status request is logged but does
            // not affect the outcome.
            if (tmpRet.getOnline() == 1) {
                ValtaBexApplication.MyLog("e", "myu",
                        "tmpCount check camera online last ok " + tmpCount + " "
                                + cameraIDAdd);

                result = 0;
                continue;
            } else {
                tmpCount--;
            }

            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
