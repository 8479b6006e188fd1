/*
 * Shows a static fullscreen layout with a back handler that closes the screen. When the stored
 * send-log flag is 1, onCreate resets it to 0 and finishes at once without building its views.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import static my.fun.cam.thinkure.ValtaBexApplication.MyLog;

public class AccountLockUserListFinger extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
        if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
            MyLog("e", "myu", "handleUncaughtException xxx set to 0");
            SystemParameterUtil.setSendLog(getApplicationContext(), 0);
            this.finish();
        } else {

            // Window features must be requested before setContentView, so this setup comes first.
            requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN); //设置全屏

            setContentView(R.layout.account_lock_user_list_finger);
        }
    }
    public void OnClickBack(View view){
        this.finish();
    }
    public void OnClickAdd(View view){


    }



}
