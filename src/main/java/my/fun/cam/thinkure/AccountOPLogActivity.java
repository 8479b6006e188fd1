/*
 * Gathers the operation logs on a worker thread and passes the formatted rows with the last result
 * code to a main-thread handler that fills the list. The worker signs in to the user system,
 * reloads the device list, signs in to camera control, then asks for each device's log in turn.
 * Each step runs only while every earlier one returned 0.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoria.cam_ctrl.DeviceOperationLog;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.usersysclient.DeviceDiscriptor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Operation log of the account's devices, opened from the main screen ("Op Log", request 6) with
 * the extras account and password. It lists what the cloud logged for each device of the account
 * (CameraCtrlClient.RequestQueryDeviceOperationLog, whole device, no time or type filter), one row
 * per DeviceOperationLog. Back ends it with result 54321, on which the main screen reloads its
 * sensor lists.
 */
public class AccountOPLogActivity extends Activity {
	private String account = "", password = "";
	private TextView textCount;
	private ListView listLog;

	private final Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (isFinishing()) return;
			ArrayList<String> rows = (ArrayList<String>) msg.obj;
			// A non-zero code shows its message instead of the count, but the rows gathered before
			// the failure are still listed.
			textCount.setText(msg.arg1 != 0 ? ERROR_CODE.CodeMessage(msg.arg1) : getString(R.string.my_new_op_log) + ": " + rows.size());
			listLog.setAdapter(new ArrayAdapter<String>(AccountOPLogActivity.this, android.R.layout.simple_list_item_1, rows));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_op_log);
		textCount = (TextView) findViewById(R.id.textView1);
		listLog = (ListView) findViewById(R.id.listView1);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			account = bundle.getString("account", "");
			password = bundle.getString("password", "");
		}
		new Thread(new Runnable() {
			public void run() {
				ArrayList<String> rows = new ArrayList<String>();
				int retValue = ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
				if (retValue == 0)
					retValue = ValtaBexApplication.mUserSysClient.RequestGetDevList(-1);
				if (retValue == 0)
					retValue = ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
				// Made inside the worker because SimpleDateFormat holds state and is not meant to
				// be shared between threads.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The loop stops at the first device whose query fails, so a failure on the third
				// device of five keeps the rows of the first two and shows the third device's
				// error code.
				for (int i = 0; retValue == 0 && i < ValtaBexApplication.mUserSysClient.GetDevList().size(); i++) {
					DeviceDiscriptor dev = ValtaBexApplication.mUserSysClient.GetDevList().get(i);
					ArrayList<DeviceOperationLog> l = new ArrayList<DeviceOperationLog>();
					retValue = ValtaBexApplication.mCamCtrlClient.RequestQueryDeviceOperationLog(dev.getDeviceId(), -1, null, null, null, l);
					for (DeviceOperationLog o : l)
						rows.add(getString(R.string.my_op_log_row, dev.getDeviceName() + " (" + o.getDevice_id() + ")", o.getModule_id(),
								formatter.format(o.getOp_recv_time()), formatter.format(o.getOp_complete_time()),
								o.getOp_request_type(), o.getOp_request_detail(), o.getOp_source_type(), o.getOp_source_detail(),
								o.getOp_result(), o.getOp_result_detail()));
				}
				// The rows go with the code even on failure; the handler decides what to show.
				myHandler.sendMessage(myHandler.obtainMessage(0, retValue, 0, rows));
			}
		}).start();
	}

	public void OnClickBack(View v) {
		setResult(54321);
		finish();
	}

	/**
	 * Routes the back key through OnClickBack so that it also returns 54321.
	 */
	@Override
	public void onBackPressed() {
		OnClickBack(null);
	}
}
