package my.fun.cam.thinkure;

import android.app.Activity;
import android.os.Bundle;

/**
 * Wi-Fi setup of a new camera, opened from the device-add chooser and the LAN list with the extras account and password. Callers only start it; no result is read.
 */
public class AccountCameraAddWifiActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
