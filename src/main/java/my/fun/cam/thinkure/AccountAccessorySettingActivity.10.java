package my.fun.cam.thinkure;

import android.app.Activity;

public class AccountAccessorySettingActivity extends Activity {

	
	/**
	 * Holds a sensor identifier and its siren delay value.
	 */
	class MySirenDelay {
		/**
		 * Zero until assigned, so an unset entry refers to sensor 0.
		 */
		long sensorID = 0;
		/**
		 * Zero means no siren delay until a value is set.
		 */
		int delay = 0;
	}
	
	
}
