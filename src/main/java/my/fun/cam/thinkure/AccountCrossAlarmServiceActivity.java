/*
 * Signs in to the alarm service system on a worker thread, queries the user's service records into
 * a list, and hands that list with the result code to a main-thread handler. The handler prints
 * one "company: status" line per record, or the error code. The account and password come from the
 * intent extras and stay empty when none are given.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralnoria.arpclient.user_info_extra;

import java.util.ArrayList;

/**
 * The user's alarm-receiving (cross alarm) services, from the user centre: logs in to the alarm
 * service system with the account and password it is given and lists each service's company and
 * status.
 */
public class AccountCrossAlarmServiceActivity extends Activity {
	private String account = "", password = "";
	private TextView textList;

	private final Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// The worker may answer after the screen was left; then nothing is shown.
			if (isFinishing()) return;
			if (msg.arg1 != 0) {
				textList.setText(getString(R.string.account_connect_server_error) + " (" + msg.arg1 + ")");
				return;
			}
			StringBuilder s = new StringBuilder();
			for (user_info_extra u : (ArrayList<user_info_extra>) msg.obj)
				s.append(u.getCompany_id()).append(": ").append(u.getService_status()).append('\n');
			textList.setText(s.toString());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_cross_alarm_service);
		textList = (TextView) findViewById(R.id.textView1);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			account = bundle.getString("account", "");
			password = bundle.getString("password", "");
		}
		new Thread(new Runnable() {
			public void run() {
				ArrayList<user_info_extra> lUser = new ArrayList<user_info_extra>();
				// The query runs only when the client check returned 0; otherwise that code is
				// what the handler shows.
				int retValue = ValtaBexApplication.CheckArpSysClient(account, password, getApplicationContext());
				if (retValue == 0)
					retValue = ValtaBexApplication.mArpSysClient.QueryUserContext(null, lUser);
				Message msg = myHandler.obtainMessage(0, retValue, 0, lUser);
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	public void OnClickBack(View v) {
		finish();
	}
}
