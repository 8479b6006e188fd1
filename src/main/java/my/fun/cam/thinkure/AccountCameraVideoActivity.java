package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ValtaBex.Core.CameraDriver;

/**
 * Live view of a camera found on the LAN: the same screen as VideoForMap, with the session opened
 * directly to the camera's address instead of through the NVS relay. The LAN list sets the static
 * fields before it starts the screen: connectMode 0 is the camera's LAN address, 1 the camera's
 * own access point cameraAP. The camera's password comes in the extra "password", as for
 * VideoForMap, or, when none is given, is asked for before the first connection; a camera that
 * holds another one refuses the session.
 */
public class AccountCameraVideoActivity extends VideoForMap {
	public static String cameraAP = "";
	public static String cameraID = "";
	public static String cameraIP = "";
	public static String cameraSelectedCapabilities = "";
	public static int connectMode = 0;
	/** 0 until StreamPlayer has set isHD from the first key frame of a session. */
	public static int isHD_SD_First = 0;

	/**
	 * This copies the static into VideoForMap's own cameraID at construction, so the LAN list must
	 * set it before it starts the screen; a later change does not reach this instance.
	 */
	public AccountCameraVideoActivity() {
		super.cameraID = cameraID;
	}

	/** Without a password given, the first connection waits for the one typed; Cancel closes the screen. */
	@Override
	public void StartConnect(final int first) {
		// Only a first connection without a password extra asks for one; a call with first 0 goes
		// on with the password already held.
		if (first == 0 || getIntent().hasExtra("password")) {
			super.StartConnect(first);
			return;
		}
		final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);
		TextView textView = (TextView) dialogView.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_password));
		final EditText editText = (EditText) dialogView.findViewById(R.id.editText1);
		dialogView.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogView.dismiss();
				OnClickBack(null);
			}
		});
		dialogView.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogView.dismiss();
				// The password is set before the connection starts, because ConnectCamera reads
				// it.
				password = editText.getText().toString();
				AccountCameraVideoActivity.super.StartConnect(first);
			}
		});
		dialogView.show();
	}

	@Override
	protected void ConnectCamera(CameraDriver driver) {
		// Only the access-point mode (1) counts as an SSID connection.
		Video_UI.isSSIDConnect = connectMode == 1;
		// The port is fixed at 9996; the result is only logged.
		int ret = driver.ConnectCameraDirectly(cameraIP, 9996, password, null, 0);
		ValtaBexApplication.MyLog("e", "myuflow", "AccountCameraVideoActivity ConnectCameraDirectly " + ret);
	}
}
