/*
 * Full-screen, title-less screen that only shows the car detail layout. Like the other account
 * screens, it finishes at once when the send-log flag is set.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class AccountCarDetail extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ValtaBexApplication.MyLog("mlog", "myu", "AccountCarDetail handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
		
		// A flag of 1 is reset to 0 and the activity finishes before any layout is set.
		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			this.finish();
			
			return;
		}

		// The no-title request must come before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.account_car_detail);
	}
}
