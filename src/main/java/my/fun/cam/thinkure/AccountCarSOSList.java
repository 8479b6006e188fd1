/*
 * Same flag check as the notification list screen, but with the car SOS list layout: a send-log
 * flag of 1 is reset to 0 and the activity finishes, and any other value gives a full-screen,
 * untitled view.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class AccountCarSOSList extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ValtaBexApplication.MyLog("mlog", "myu", "AccountCarHomeActivity handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
		if(SystemParameterUtil.getSendLog(getApplicationContext()) == 1) //exception happened. reset flag and exit
		{
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			this.finish();
		} else {
			// Window features must be requested before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			setContentView(R.layout.account_car_sos_list);
		}	
	}
}
