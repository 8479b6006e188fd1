package my.fun.cam.thinkure;

import android.app.Activity;
import android.os.Bundle;

/**
 * Operation log of a device, opened from the main screen with the extras account and password. Callers only start it; no result is read.
 */
public class AccountOPLogActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
