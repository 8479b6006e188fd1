package my.fun.cam.thinkure;

import android.app.Activity;
import android.os.Bundle;

/**
 * Device error check, opened from the main screen and the car home with the extras account, password and deviceID. Callers only start it; no result is read.
 */
public class AccountCameraErrorActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
