package my.fun.cam.thinkure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Wi-Fi setup of a new camera, opened from the device-add chooser (request 6) and the LAN list
 * (request 223344) with the extras account and password. It leads into the setup wizard
 * (SetupWizardSettingFirActivity: join the camera's access point, connect to it, choose its Wi-Fi
 * network), handing on the extras, and ends with result 54321: the main screen reads it when the
 * wizard is closed and reloads its sensor lists.
 */
public class AccountCameraAddWifiActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// putExtras copies every extra of this intent, including account and password, into the
		// wizard's intent.
		startActivity(new Intent(this, SetupWizardSettingFirActivity.class).putExtras(getIntent()));
		// setResult must come before finish(), or the caller receives RESULT_CANCELED instead.
		setResult(54321);
		finish();
	}
}
