package my.fun.cam.thinkure;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralnoria.cam_ctrl.ERROR_CODE;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Device error check, opened from the offline dialog of the main screen and the car home ("Check
 * error", request 8866) with the extras account, password and deviceID. It asks the cloud for the
 * device's online status (CameraCtrlClient.RequestGetDevOnlineStatus, read as
 * AccountCameraInfoActivity reads it) and shows its online state (network type 0: offline), network,
 * external address and last login time, or what the request answered.
 */
public class AccountCameraErrorActivity extends Activity {
	/**
	 * Empty defaults keep the request strings non-null when extras are missing.
	 */
	private String account = "", password = "", deviceID = "";

	private final Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// The reply can arrive after the screen is closing, and then nothing is drawn.
			if (isFinishing()) return;
			ArrayList<String>[] l = (ArrayList<String>[]) msg.obj;
			// A nonzero code, or success with an empty status list, shows the text for that code
			// instead of the fields.
			if (msg.arg1 != 0 || l[0].size() == 0) {
				setText(R.id.textView2, ERROR_CODE.CodeMessage(msg.arg1));
				return;
			}
			// A time in seconds, multiplied by 1000 below: 1700000000 becomes 1700000000000 ms. A
			// non-numeric value throws NumberFormatException here.
			long loginTime = Long.parseLong(l[4].get(0));
			// Network type "0" shows as offline, and any other value as online.
			setText(R.id.textView2, getString(l[0].get(0).equals("0") ? R.string.DeviceOffline : R.string.my_new_online));
			setText(R.id.textView3, getString(R.string.my_check_error_net, l[0].get(0), l[1].get(0), l[2].get(0)));
			setText(R.id.textView4, getString(R.string.my_check_error_addr, l[3].get(0)));
			// SimpleDateFormat uses the device's default time zone.
			setText(R.id.textView5, getString(R.string.my_check_error_login,
					loginTime == 0 ? "-" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(loginTime * 1000))));
		}
	};

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_camera_error);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			account = bundle.getString("account", "");
			password = bundle.getString("password", "");
			deviceID = bundle.getString("deviceID", "");
		}
		setText(R.id.textView1, getString(R.string.account_check_camera_error) + " " + deviceID);
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			public void run() {
				// Five lists filled by the request: l[0] network type, l[3] external address, l[4]
				// login time, as the handler reads them.
				ArrayList<String>[] l = new ArrayList[5];
				for (int i = 0; i < l.length; i++)
					l[i] = new ArrayList<String>();
				// The network calls run off the main thread, and the result returns through
				// myHandler.
				int retValue = ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
				// The status is queried only when the client check returns 0; otherwise that
				// check's code is shown.
				if (retValue == 0)
					retValue = ValtaBexApplication.mCamCtrlClient.RequestGetDevOnlineStatus(deviceID, l[0], l[1], l[2], l[3], l[4]);
				// arg1 carries the result code and obj carries the lists.
				myHandler.sendMessage(myHandler.obtainMessage(0, retValue, 0, l));
			}
		}).start();
	}

	public void OnClickBack(View v) {
		finish();
	}
}
