/*
 * Lets the user pick one of the Wi-Fi networks a camera has scanned and send the camera a password
 * for it, through the shared camera control client. Each request runs on its own worker thread. On
 * certain statuses the worker retries once, logging in again for some of them, and then posts the
 * status to a main-thread Handler. The handler fills up to 16 network rows, shows an error or
 * logout dialog, or finishes with a result code. Scan results live in the static
 * AccountGWSettingActivity.wifiList, and row N sends the SSID at index N-1 of that list. A static
 * isProgress flag and a single progressDialog keep a wait spinner on screen across pause and
 * resume.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.cam_ctrl.WifiDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AccountGWWifiActivity extends Activity {

	/**
	 * Filled from the starting intent's extras in onCreate and read later by the worker threads
	 * for every client check and login. currentWifi is only ever shown as text in the
	 * current-network row.
	 */
	String account = "";
	String password = "";
	String cameraID = "";
	String currentWifi = "";
	/**
	 * Static, so it outlives one instance of the activity. It is set true just before each worker
	 * starts and false when that worker's reply reaches the handler. onResume reads it to bring
	 * the spinner back after a pause.
	 */
	private static boolean isProgress = false;
	/**
	 * Static counter that each worker bumps before its request and that the back key on the
	 * spinner also bumps. Its value travels in arg2 of each reply, but handleMessage only logs
	 * arg2 and handles the reply whatever it holds.
	 */
	static int requestSeq = 0;
	/**
	 * The two what codes the handler switches on. Scan workers post the first with the sorted list
	 * in obj. Set workers post the second with only a status in arg1.
	 */
	final int MY_MESSAGE_GET_WIFI_SETTING = 85726633;
	final int MY_MESSAGE_SET_WIFI = 57303684;
	/**
	 * Holds the one spinner that setUIToWait last showed, so a later call can dismiss it. It is
	 * null until the first wait.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Built on the main thread together with the activity, so it is bound to the main looper and
	 * handleMessage runs there. Workers hand their results over with sendMessage and never touch
	 * views themselves.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("mlog", "myu",
					"handleMessage " + msg.what + " " + msg.arg2 + " "
							+ requestSeq);

			ValtaBexApplication.MyLog("e", "myu", "account gw setting handleMessage isFinishing" + isFinishing());
			// A reply that arrives after finish() has begun is dropped whole, so no dialog opens
			// over a closing window.
			if (!isFinishing()) {
				// These codes are tested on arg1 before msg.what, so they take precedence for scan
				// and set replies alike. A -1113 or -1114 only gets here when the worker's single
				// retry ended on it; for example, the scan gives -1113, login gives 0, and the
				// repeat scan gives -1113 again.
				if (msg.arg1 == -147 || msg.arg1 == -148 || msg.arg1 == -134
						|| msg.arg1 == -146 ||
						msg.arg1 == -113 || msg.arg1 == -114 ||
						msg.arg1 == -1113 || msg.arg1 == -1114) {// logout
					// The spinner and the isProgress flag are cleared first, so the dialog never
					// stacks on top of a spinner.
					isProgress = false;
					setUIToWait(false);
					final Dialog dialogView = new Dialog(
							AccountGWWifiActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					// Not cancelable, so the back key cannot close it; the button is the only way
					// out, and that way leads to the login screen.
					dialogView.setCancelable(false);

					final TextView textView = (TextView) dialogView
						.findViewById(R.id.textView2);
					final Button buttonCancel = (Button) dialogView
						.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							dialogView.dismiss();
							Intent objIntent = new Intent(
									AccountGWWifiActivity.this,
									AccountLoginActivity.class);
							// NEW_TASK together with CLEAR_TASK starts the login activity in a
							// fresh task and removes this activity and everything beneath it from
							// the back stack.
							objIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(objIntent);
						}
					});
					
					// Every code in the list above shows this same string resource, whichever
					// exact code arrived.
					textView.setText(getString(R.string.my_error_146));
					dialogView.show();
				} else {
					switch (msg.what) {
					// Result of a scan, posted either by the worker in onCreate or by
					// OnClickSearchWifi.
					case MY_MESSAGE_GET_WIFI_SETTING:
						isProgress = false;
						setUIToWait(false);
						// Status 0 means the scan or its retry succeeded. By then the worker has
						// already sorted tmpList with the strongest signal first.
						if (msg.arg1 == 0) {
							// The cast matches what both scan workers put in obj, an ArrayList of
							// WifiDescriptor.
							ArrayList<WifiDescriptor> tmpList = (ArrayList<WifiDescriptor>) msg.obj;
							if (tmpList != null) {
								// The shared list receives a copy of the result in sorted order.
								// The OnClickWifiSet handlers later read it by index, so row N
								// must keep meaning entry N-1 of exactly this list.
								AccountGWSettingActivity.wifiList = new ArrayList<WifiDescriptor>();
								AccountGWSettingActivity.wifiList.clear();
								AccountGWSettingActivity.wifiList
										.addAll(tmpList);

								// The views are looked up again on each reply. The ids belong to
								// the layout that onCreate set.
								FrameLayout layoutWifiCurrent = (FrameLayout) findViewById(R.id.layoutWifiCurrent);
								FrameLayout layoutWifi1 = (FrameLayout) findViewById(R.id.layoutWifi1);
								FrameLayout layoutWifi2 = (FrameLayout) findViewById(R.id.layoutWifi2);
								FrameLayout layoutWifi3 = (FrameLayout) findViewById(R.id.layoutWifi3);
								FrameLayout layoutWifi4 = (FrameLayout) findViewById(R.id.layoutWifi4);
								FrameLayout layoutWifi5 = (FrameLayout) findViewById(R.id.layoutWifi5);
								FrameLayout layoutWifi6 = (FrameLayout) findViewById(R.id.layoutWifi6);
								FrameLayout layoutWifi7 = (FrameLayout) findViewById(R.id.layoutWifi7);
								FrameLayout layoutWifi8 = (FrameLayout) findViewById(R.id.layoutWifi8);
								FrameLayout layoutWifi9 = (FrameLayout) findViewById(R.id.layoutWifi9);
								FrameLayout layoutWifi10 = (FrameLayout) findViewById(R.id.layoutWifi10);
								FrameLayout layoutWifi11 = (FrameLayout) findViewById(R.id.layoutWifi11);
								FrameLayout layoutWifi12 = (FrameLayout) findViewById(R.id.layoutWifi12);
								FrameLayout layoutWifi13 = (FrameLayout) findViewById(R.id.layoutWifi13);
								FrameLayout layoutWifi14 = (FrameLayout) findViewById(R.id.layoutWifi14);
								FrameLayout layoutWifi15 = (FrameLayout) findViewById(R.id.layoutWifi15);
								FrameLayout layoutWifi16 = (FrameLayout) findViewById(R.id.layoutWifi16);

								// The SSID text view ids follow no numbering shared with the rows,
								// so each text view is paired with its row by its position in
								// these two lists.
								TextView textSSID1 = (TextView) findViewById(R.id.textView25);
								TextView textSSID2 = (TextView) findViewById(R.id.textView27);
								TextView textSSID3 = (TextView) findViewById(R.id.textView30);
								TextView textSSID4 = (TextView) findViewById(R.id.textView304);
								TextView textSSID5 = (TextView) findViewById(R.id.textView35);
								TextView textSSID6 = (TextView) findViewById(R.id.textView36);
								TextView textSSID7 = (TextView) findViewById(R.id.textView37);
								TextView textSSID8 = (TextView) findViewById(R.id.textView38);
								TextView textSSID9 = (TextView) findViewById(R.id.textView39);
								TextView textSSID10 = (TextView) findViewById(R.id.textView310);
								TextView textSSID11 = (TextView) findViewById(R.id.textView311);
								TextView textSSID12 = (TextView) findViewById(R.id.textView312);
								TextView textSSID13 = (TextView) findViewById(R.id.textView313);
								TextView textSSID14 = (TextView) findViewById(R.id.textView314_);
								TextView textSSID15 = (TextView) findViewById(R.id.textView315_);
								TextView textSSID16 = (TextView) findViewById(R.id.textView316_);
								TextView textSSIDCurrent = (TextView) findViewById(R.id.textView33);
								
								if (AccountGWSettingActivity.wifiList != null){
									// At most 16 rows exist in the layout. Networks beyond the
									// sixteenth are stored in wifiList but never shown. Rows past
									// the end of the list are hidden after the loop, so a shorter
									// rescan leaves no row from an earlier, longer scan.
									for (int i = 0; i < AccountGWSettingActivity.wifiList
										.size() && i < 16; i++) {
										// Each index writes its SSID and reveals its own row. With
										// 5 networks, rows 1 to 5 show entries 0 to 4, strongest
										// first.
										if (i == 0) {
											textSSID1.setText(AccountGWSettingActivity.wifiList
													.get(i).getSsid());
											layoutWifi1.setVisibility(View.VISIBLE);
										} else if (i == 1) {
											textSSID2.setText(AccountGWSettingActivity.wifiList
													.get(i).getSsid());
											layoutWifi2.setVisibility(View.VISIBLE);
										} else if (i == 2) {
											textSSID3.setText(AccountGWSettingActivity.wifiList
													.get(i).getSsid());
											layoutWifi3.setVisibility(View.VISIBLE);
										} else if (i == 3) {
											textSSID4.setText(AccountGWSettingActivity.wifiList
													.get(i).getSsid());
											layoutWifi4.setVisibility(View.VISIBLE);
										} else if (i == 4) {
											textSSID5.setText(AccountGWSettingActivity.wifiList
													.get(i).getSsid());
											layoutWifi5.setVisibility(View.VISIBLE);
										} else if (i == 5) {
											textSSID6.setText(AccountGWSettingActivity.wifiList
													.get(i).getSsid());
											layoutWifi6.setVisibility(View.VISIBLE);
										} else if (i == 6) {
											textSSID7.setText(AccountGWSettingActivity.wifiList
													.get(i).getSsid());
											layoutWifi7.setVisibility(View.VISIBLE);
										} else if (i == 7) {
											textSSID8.setText(AccountGWSettingActivity.wifiList
													.get(i).getSsid());
											layoutWifi8.setVisibility(View.VISIBLE);
										} else if (i == 8) {
											textSSID9.setText(AccountGWSettingActivity.wifiList
													.get(i).getSsid());
											layoutWifi9.setVisibility(View.VISIBLE);
										} else if (i == 9) {
											textSSID10.setText(AccountGWSettingActivity.wifiList
													.get(i).getSsid());
											layoutWifi10.setVisibility(View.VISIBLE);
										} else if (i == 10) {
											textSSID11.setText(AccountGWSettingActivity.wifiList
													.get(i).getSsid());
											layoutWifi11.setVisibility(View.VISIBLE);
										} else if (i == 11) {
											textSSID12.setText(AccountGWSettingActivity.wifiList
													.get(i).getSsid());
											layoutWifi12.setVisibility(View.VISIBLE);
										} else if (i == 12) {
											textSSID13.setText(AccountGWSettingActivity.wifiList
													.get(i).getSsid());
											layoutWifi13.setVisibility(View.VISIBLE);
										} else if (i == 13) {
											textSSID14.setText(AccountGWSettingActivity.wifiList
													.get(i).getSsid());
											layoutWifi14.setVisibility(View.VISIBLE);
										} else if (i == 14) {
											textSSID15.setText(AccountGWSettingActivity.wifiList
													.get(i).getSsid());
											layoutWifi15.setVisibility(View.VISIBLE);
										} else if (i == 15) {
											textSSID16.setText(AccountGWSettingActivity.wifiList
													.get(i).getSsid());
											layoutWifi16.setVisibility(View.VISIBLE);
										}
									}
									// This passes the full list size, not the capped count. A size
									// of 5 hides rows 6 to 16, and a size of 20 hides nothing.
									hideWifiRows(AccountGWSettingActivity.wifiList.size());
								}
								
								// Walks the whole result, not just the first 16 entries, so a
								// flagged network ranked 20th by signal still appears in the
								// current row. If no entry is flagged, the current row keeps
								// whatever state it had, because hideWifiRows does not include it.
								for (int i = 0; i < tmpList.size(); i++) {
									// An entry whose getIn_user is 1 becomes the current network.
									// The break keeps the first such entry when several are
									// flagged.
									if (tmpList.get(i).getIn_user() == 1) {
										layoutWifiCurrent
												.setVisibility(View.VISIBLE);
										// This is the same view as textSSIDCurrent. Its text now
										// comes from the scan rather than from the currentWifi
										// extra that onCreate used.
										TextView textCurrentWifi = (TextView) findViewById(R.id.textView33);
										textCurrentWifi.setText(tmpList.get(i)
												.getSsid());
										textCurrentWifi
												.setVisibility(View.VISIBLE);
										break;
									}
								}
							}
						} else {
							// Any other nonzero status from the scan shows the library's message
							// for that code. Dismissing the dialog leaves the network rows
							// hidden.
							final Dialog dialogView = new Dialog(
									AccountGWWifiActivity.this,
									android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							dialogView
									.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialogView.setContentView(R.layout.account_dialog);
							dialogView.setCancelable(false);

							final TextView textView = (TextView) dialogView
									.findViewById(R.id.textView2);
							final Button buttonCancel = (Button) dialogView
									.findViewById(R.id.button1);
							buttonCancel
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View view) {
											dialogView.dismiss();
										}
									});

							// The library's message for the status code is shown exactly as
							// returned.
							textView.setText("" 
							+ ERROR_CODE.CodeMessage(msg.arg1));
							dialogView.show();
						}

						break;
					// Result of a set request from any of the sixteen OnClickWifiSet handlers.
					case MY_MESSAGE_SET_WIFI:
						isProgress = false;
						setUIToWait(false);
						if (msg.arg1 == 0) {
							// On success the caller receives result code 99999 and this screen
							// closes. The failure branch below keeps the screen open, so the user
							// can pick a row and try again.
							AccountGWWifiActivity.this.setResult(99999);
							finish();
						} else {
							final Dialog dialogView = new Dialog(
									AccountGWWifiActivity.this,
									android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							dialogView
									.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialogView.setContentView(R.layout.account_dialog);
							dialogView.setCancelable(false);

							final TextView textView = (TextView) dialogView
									.findViewById(R.id.textView2);
							final Button buttonCancel = (Button) dialogView
									.findViewById(R.id.button1);
							buttonCancel
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View view) {
											// Dismissing leaves the rows and the shared list
											// untouched, so the same row can be tapped again.
											dialogView.dismiss();
										}
									});

							textView.setText("" 
							+ ERROR_CODE.CodeMessage(msg.arg1));
							dialogView.show();
						}

						break;

					}
				}
			}
		}
	};
	
	/**
	 * Shows a fresh blocking spinner when waiting is true and dismisses the current one when it is
	 * false. Every worker path calls it with true before starting, and the handler calls it with
	 * false on every reply it handles.
	 */
	private void setUIToWait(boolean waiting) {
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + waiting + " " + progressDialog);
		// Any earlier spinner is dismissed first, so progressDialog only ever refers to the newest
		// one.
		if (waiting) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));

			// Shown with a null title and message, after which its content is replaced by the
			// plain ProgressBar built just above.
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			// That show overload makes the dialog non-cancelable, so the back key does nothing by
			// default; this listener is what lets back close it.
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog,
						int keyCode, KeyEvent event) {
					boolean fState = false;

					// Held-key repeats are ignored, and returning true marks the key as handled.
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& (event.getRepeatCount() == 0)) {
						ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
						// This closes only the spinner. The worker keeps running and its reply is
						// still handled when it arrives. isProgress stays true here, so onResume
						// shows the spinner again after a pause.
						requestSeq++;
						progressDialog.dismiss();
						fState = true;
					}

					return fState;
				}

			});
		} else {
			// Dismiss only. progressDialog still points at the closed dialog until the next wait
			// replaces it.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}
	/**
	 * Takes a 0-based index and hides rows from that index through row 16. For example, from = 3
	 * hides rows 4 to 16, from = 0 hides all sixteen, and any value of 16 or more hides nothing.
	 * The current-network row is not among the ids.
	 */
	private void hideWifiRows(int from) {
		int[] ids = { R.id.layoutWifi1, R.id.layoutWifi2, R.id.layoutWifi3, R.id.layoutWifi4,
				R.id.layoutWifi5, R.id.layoutWifi6, R.id.layoutWifi7, R.id.layoutWifi8,
				R.id.layoutWifi9, R.id.layoutWifi10, R.id.layoutWifi11, R.id.layoutWifi12,
				R.id.layoutWifi13, R.id.layoutWifi14, R.id.layoutWifi15, R.id.layoutWifi16 };
		for (int i = from; i < ids.length; i++) {
			findViewById(ids[i]).setVisibility(View.GONE);
		}
	}
	@Override
	protected void onPause()
	{
	     // Dismissing here keeps the spinner's window from outliving the paused screen. isProgress
	     // is left set, so onResume can rebuild the spinner.
	     super.onPause();  // Always call the superclass method first
	     setUIToWait(false);
	}
	@Override
	public void onResume()
	{
	    super.onResume();  // Always call the superclass method first
	    // True means a worker has not replied yet. A new spinner is built because onPause
	    // dismissed the old one.
	    if (isProgress)
			setUIToWait(true);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
		
		// When the stored flag is 1, the flag is reset to 0 and the activity closes at once. In
		// that case no layout is set and no extras are read.
		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1)
		{
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
		}
		else		{
			// Window features must be requested before setContentView, which is why these two
			// calls come first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.account_gw_wifi);

			// The starting intent must carry extras with these four keys. The workers read the
			// first three for every request.
			Bundle extras = getIntent().getExtras();
			account = extras.getString("account");
			password = extras.getString("password");
			cameraID = extras.getString("cameraID");
			currentWifi = extras.getString("currentWifi");

			FrameLayout layoutWifiCurrent = (FrameLayout) findViewById(R.id.layoutWifiCurrent);
			FrameLayout layoutWifi1 = (FrameLayout) findViewById(R.id.layoutWifi1);
			FrameLayout layoutWifi2 = (FrameLayout) findViewById(R.id.layoutWifi2);
			FrameLayout layoutWifi3 = (FrameLayout) findViewById(R.id.layoutWifi3);
			FrameLayout layoutWifi4 = (FrameLayout) findViewById(R.id.layoutWifi4);
			FrameLayout layoutWifi5 = (FrameLayout) findViewById(R.id.layoutWifi5);
			FrameLayout layoutWifi6 = (FrameLayout) findViewById(R.id.layoutWifi6);
			FrameLayout layoutWifi7 = (FrameLayout) findViewById(R.id.layoutWifi7);
			FrameLayout layoutWifi8 = (FrameLayout) findViewById(R.id.layoutWifi8);
			FrameLayout layoutWifi9 = (FrameLayout) findViewById(R.id.layoutWifi9);
			FrameLayout layoutWifi10 = (FrameLayout) findViewById(R.id.layoutWifi10);
			FrameLayout layoutWifi11 = (FrameLayout) findViewById(R.id.layoutWifi11);
			FrameLayout layoutWifi12 = (FrameLayout) findViewById(R.id.layoutWifi12);
			FrameLayout layoutWifi13 = (FrameLayout) findViewById(R.id.layoutWifi13);
			FrameLayout layoutWifi14 = (FrameLayout) findViewById(R.id.layoutWifi14);
			FrameLayout layoutWifi15 = (FrameLayout) findViewById(R.id.layoutWifi15);
			FrameLayout layoutWifi16 = (FrameLayout) findViewById(R.id.layoutWifi16);

			TextView textSSID1 = (TextView) findViewById(R.id.textView25);
			TextView textSSID2 = (TextView) findViewById(R.id.textView27);
			TextView textSSID3 = (TextView) findViewById(R.id.textView30);
			TextView textSSIDCurrent = (TextView) findViewById(R.id.textView33);
			
			
			// All 16 rows and the current row start hidden, so only the rows filled below become
			// visible.
			layoutWifiCurrent.setVisibility(View.GONE);
			layoutWifi1.setVisibility(View.GONE);
			layoutWifi2.setVisibility(View.GONE);
			layoutWifi3.setVisibility(View.GONE);
			layoutWifi4.setVisibility(View.GONE);
			layoutWifi5.setVisibility(View.GONE);
			layoutWifi6.setVisibility(View.GONE);
			layoutWifi7.setVisibility(View.GONE);
			layoutWifi8.setVisibility(View.GONE);
			layoutWifi9.setVisibility(View.GONE);
			layoutWifi10.setVisibility(View.GONE);
			layoutWifi11.setVisibility(View.GONE);
			layoutWifi12.setVisibility(View.GONE);
			layoutWifi13.setVisibility(View.GONE);
			layoutWifi14.setVisibility(View.GONE);
			layoutWifi15.setVisibility(View.GONE);
			layoutWifi16.setVisibility(View.GONE);

			ValtaBexApplication.MyLog("mlog", "myu",
					"AccountGWSettingActivity.wifiList "
							+ AccountGWSettingActivity.wifiList);
			// A non-null shared list is reused as it stands, without any request. Only its first
			// three entries are drawn here, so rows 4 to 16 stay hidden until a new scan, even if
			// the list is longer.
			if (AccountGWSettingActivity.wifiList != null) {
				for (int i = 0; i < AccountGWSettingActivity.wifiList.size()
						&& i < 3; i++) {
					// The first entry controls the current row. That row's text comes from the
					// currentWifi extra, and the row is shown only when entry 0 is flagged 1 by
					// getIn_user. Row 1 becomes visible in either branch.
					if (i == 0) {
						textSSIDCurrent.setText(currentWifi);
						textSSID1.setText(AccountGWSettingActivity.wifiList
								.get(i).getSsid());
						layoutWifi1.setVisibility(View.VISIBLE);
						if (AccountGWSettingActivity.wifiList.get(0).getIn_user() == 1)
						{
							layoutWifiCurrent.setVisibility(View.VISIBLE);
						}
						else
						{
							layoutWifi1.setVisibility(View.VISIBLE);
						}
					} else if (i == 1) {
						textSSID2.setText(AccountGWSettingActivity.wifiList
								.get(i).getSsid());
						layoutWifi2.setVisibility(View.VISIBLE);
					} else if (i == 2) {
						textSSID3.setText(AccountGWSettingActivity.wifiList
								.get(i).getSsid());
						layoutWifi3.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// An empty list is stored before the scan starts, so a later onCreate finds a
				// non-null list and takes the branch above instead of scanning again.
				AccountGWSettingActivity.wifiList = new ArrayList<WifiDescriptor>();
				// The flag is set before the spinner is shown, so a pause before the reply still
				// brings the spinner back in onResume.
				isProgress = true;
				setUIToWait(true);
				// Every client call for the initial scan runs on this thread. The result comes
				// back only through handler.
				Thread workThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						// The counter value is carried in arg2 for the log line in handleMessage.
						requestSeq++;
						msg.arg2 = requestSeq;
						// CheckmCamCtrlClient is called ahead of each mCamCtrlClient call in this
						// file: before the first request, before the login, and before the repeat.
						// Keep that order when adding calls.
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						ArrayList<WifiDescriptor> tmpList = new ArrayList<WifiDescriptor>();

						// The scan fills tmpList in place and returns a status, which the handler
						// treats as success only when it is 0.
						int status = ValtaBexApplication.mCamCtrlClient
								.RequestScanWlan(cameraID, tmpList);

						// Single retry. A -1113 or -1114 status triggers a fresh login and, if that
						// login returns 0, a repeat of the scan. A -1117 status is forced to 0 so
						// the scan is repeated without logging in again. Whatever status the
						// retry ends with is reported. A login failure leaves its own
						// status in place, and that status is reported.
						if (status == -1113 || status == -1114 || status == -1117)// password
																		// expired
						{
							// Mapping -1117 to 0 means the rescan block below runs unconditionally
							// for this code. If the rescan returns -1117 again, that status is
							// reported.
							if (status == -1117)
								status = 0;
							else
							{
								ValtaBexApplication.MyLog("e", "myu",
									"ValtaBexApplication.mCamCtrlClient.RequestLogin b");
								ValtaBexApplication.CheckmCamCtrlClient(account,
									password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
									.RequestLogin(
											account, 
											password, 
											SystemParameterUtil.getCountry(getApplicationContext()));
							}

							// Status 0 is reached here either from the -1117 mapping or from a
							// successful login. The repeat scan is given the same tmpList.
							if (status == 0) {
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
										.RequestScanWlan(cameraID, tmpList);
							}
						}

						// Sorts in descending signal order, because comparing o2 against o1
						// reverses the natural order; signals 30, 70, 50 come out as 70, 50, 30.
						// The sort also runs when the status is a failure, so obj always holds a
						// sorted list.
						Collections.sort(tmpList,
								new Comparator() {
									@Override
									public int compare(Object o1, Object o2) {
										return new Integer(
												((WifiDescriptor) o2)
														.getSignal())
												.compareTo(new Integer(
														((WifiDescriptor) o1)
																.getSignal()));
									}
								});

						// obj carries the list, but the handler copies it into the shared wifiList
						// only when arg1 is 0.
						msg.what = MY_MESSAGE_GET_WIFI_SETTING;
						msg.arg1 = status;
						msg.obj = tmpList;
						handler.sendMessage(msg);
					}
				});

				workThread.start();

			}
		}
	}

	/**
	 * Closes without calling setResult, so the caller sees the activity's default result rather
	 * than 99999.
	 */
	public void OnClickBack(View v) {
		finish();
	}

	/**
	 * Row 1 handler. It asks for a password, then sends the typed text together with the SSID at
	 * wifiList index 0, the strongest network from the last scan. The status comes back as
	 * MY_MESSAGE_SET_WIFI.
	 */
	public void OnClickWifiSet1(View v) {
		final Dialog dialogView = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		// Not cancelable, so only Cancel or Confirm can close the password dialog.
		dialogView.setCancelable(false);

		final TextView textView = (TextView) dialogView
				.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_wifi_password));
		final EditText editText = (EditText) dialogView
				.findViewById(R.id.editText1);

		final Button buttonCancel = (Button) dialogView
				.findViewById(R.id.button1);
		final Button buttonConfirm = (Button) dialogView
				.findViewById(R.id.button2);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
			}
		});

		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
				// The password dialog closes before the spinner opens. isProgress is set first so
				// that a pause during the request restores the spinner.
				isProgress = true;
				setUIToWait(true);
				Thread workThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						requestSeq++;
						msg.arg2 = requestSeq;
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						// The get call expects an entry at index 0; rows are made visible only for
						// entries that exist. The typed text is read on the worker at the moment
						// of the call.
						int status = ValtaBexApplication.mCamCtrlClient
								.RequestSetWifiStaus(
										cameraID,
										AccountGWSettingActivity.wifiList.get(0)
												.getSsid(), editText.getText()
												.toString());
						
						// Same single retry as the scan. -1117 repeats the set call without
						// logging in, while -1113 or -1114 log in first, and the repeat runs only
						// if the status is then 0. The repeat sends the same SSID and reads the
						// text again.
						if (status == -1113 || status == -1114 || status == -1117)// password
																		// expired
						{
							if (status == -1117)
								status = 0;
							else
							{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
									.RequestLogin(
										account, 
										password,
										SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if (status == 0) {
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
										.RequestSetWifiStaus(
												cameraID,
												AccountGWSettingActivity.wifiList.get(0).getSsid(), 
												editText.getText().toString());
							}
						}
						// Only the status is sent; obj stays unset for set replies.
						msg.what = MY_MESSAGE_SET_WIFI;
						msg.arg1 = status;
						handler.sendMessage(msg);
					}
				});
				workThread.start();
			}
		});
		dialogView.show();
	}

	/**
	 * Row 2 handler. It sends the SSID at wifiList index 1, the second strongest network from the
	 * last scan, with the typed password. The flow is the same as row 1.
	 */
	public void OnClickWifiSet2(View v) {
		final Dialog dialogView = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		// Non-cancelable, so back cannot close it and the user must choose Cancel or Confirm.
		dialogView.setCancelable(false);

		final TextView textView = (TextView) dialogView
				.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_wifi_password));
		final EditText editText = (EditText) dialogView
				.findViewById(R.id.editText1);

		final Button buttonCancel = (Button) dialogView
				.findViewById(R.id.button1);
		final Button buttonConfirm = (Button) dialogView
				.findViewById(R.id.button2);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
			}
		});

		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
				isProgress = true;
				setUIToWait(true);
				Thread workThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						requestSeq++;
						msg.arg2 = requestSeq;
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						// Index 1 matches row 2, because the handler filled row 2 from
						// wifiList.get(1).
						int status = ValtaBexApplication.mCamCtrlClient
								.RequestSetWifiStaus(
										cameraID,
										AccountGWSettingActivity.wifiList.get(1)
												.getSsid(), editText.getText()
												.toString());
						// With -1117 the set call is repeated without a login. With -1113 or -1114
						// a login runs first, and a nonzero login status is what gets reported.
						if (status == -1113 || status == -1114 || status == -1117)// password
																		// expired
						{
							if (status == -1117)
								status = 0;
							else
							{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
									.RequestLogin(
										account, 
										password,
										SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if (status == 0) {
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
										.RequestSetWifiStaus(
												cameraID,
												AccountGWSettingActivity.wifiList.get(1).getSsid(), 
												editText.getText().toString());
							}
						}
						// The handler finishes the screen on 0 and shows the library message for
						// anything else.
						msg.what = MY_MESSAGE_SET_WIFI;
						msg.arg1 = status;
						handler.sendMessage(msg);
					}
				});
				workThread.start();
			}
		});
		dialogView.show();
	}

	/**
	 * Row 3 handler. It sends the SSID at index 2 with the typed password. This row is also one of
	 * the three that onCreate fills from a cached list.
	 */
	public void OnClickWifiSet3(View v) {
		final Dialog dialogView = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);

		final TextView textView = (TextView) dialogView
				.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_wifi_password));
		final EditText editText = (EditText) dialogView
				.findViewById(R.id.editText1);

		final Button buttonCancel = (Button) dialogView
				.findViewById(R.id.button1);
		final Button buttonConfirm = (Button) dialogView
				.findViewById(R.id.button2);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
			}
		});

		// Tapping Confirm closes the dialog, marks a request as pending, and shows the spinner
		// before the worker starts.
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
				isProgress = true;
				setUIToWait(true);
				Thread workThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						requestSeq++;
						msg.arg2 = requestSeq;
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						// Index 2 is the third strongest network. After the cached path in
						// onCreate, it is the third entry of the reused list.
						int status = ValtaBexApplication.mCamCtrlClient
								.RequestSetWifiStaus(
										cameraID,
										AccountGWSettingActivity.wifiList.get(2)
												.getSsid(), editText.getText()
												.toString());
						// A single retry: when the repeated set call fails again, its status goes
						// to the handler without a further attempt.
						if (status == -1113 || status == -1114 || status == -1117)// password
																		// expired
						{
							if (status == -1117)
								status = 0;
							else
							{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
									.RequestLogin(
										account, 
										password,
										SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if (status == 0) {
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
										.RequestSetWifiStaus(
												cameraID,
												AccountGWSettingActivity.wifiList.get(2).getSsid(), 
												editText.getText().toString());
							}
						}
						// The reply reaches the main thread through handler, which clears
						// isProgress and the spinner.
						msg.what = MY_MESSAGE_SET_WIFI;
						msg.arg1 = status;
						handler.sendMessage(msg);
					}
				});
				workThread.start();
			}
		});
		dialogView.show();
	}

	/**
	 * Row 4 handler. It sends the SSID at index 3 with the typed password. Row 4 only becomes
	 * visible after a scan reply, never from the cached path in onCreate.
	 */
	public void OnClickWifiSet4(View v) {
		final Dialog dialogView = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);

		final TextView textView = (TextView) dialogView
				.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_wifi_password));
		final EditText editText = (EditText) dialogView
				.findViewById(R.id.editText1);

		final Button buttonCancel = (Button) dialogView
				.findViewById(R.id.button1);
		final Button buttonConfirm = (Button) dialogView
				.findViewById(R.id.button2);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
			}
		});

		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
				isProgress = true;
				setUIToWait(true);
				Thread workThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						requestSeq++;
						msg.arg2 = requestSeq;
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						// Index 3 matches row 4; with signals 90, 80, 70, 60 the network at 60 is
						// sent.
						int status = ValtaBexApplication.mCamCtrlClient
								.RequestSetWifiStaus(
										cameraID,
										AccountGWSettingActivity.wifiList.get(3)
												.getSsid(), editText.getText()
												.toString());
						// -1117 becomes 0, so the block below repeats the set call at once. -1113
						// or -1114 go through RequestLogin with the stored account, password and
						// country.
						if (status == -1113 || status == -1114 || status == -1117)// password
																		// expired
						{
							if (status == -1117)
								status = 0;
							else
							{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
									.RequestLogin(
										account, 
										password,
										SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if (status == 0) {
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
										.RequestSetWifiStaus(
												cameraID,
												AccountGWSettingActivity.wifiList.get(3).getSsid(), 
												editText.getText().toString());
							}
						}
						// The status alone decides the outcome in the handler, where 0 finishes
						// the screen with 99999.
						msg.what = MY_MESSAGE_SET_WIFI;
						msg.arg1 = status;
						handler.sendMessage(msg);
					}
				});
				workThread.start();
			}
		});
		dialogView.show();
	}

	/**
	 * Row 5 handler. It sends the SSID at wifiList index 4 with the typed password. The flow is
	 * the same as the other rows.
	 */
	public void OnClickWifiSet5(View v) {
		final Dialog dialogView = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);

		final TextView textView = (TextView) dialogView
				.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_wifi_password));
		final EditText editText = (EditText) dialogView
				.findViewById(R.id.editText1);

		final Button buttonCancel = (Button) dialogView
				.findViewById(R.id.button1);
		final Button buttonConfirm = (Button) dialogView
				.findViewById(R.id.button2);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
			}
		});

		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
				isProgress = true;
				setUIToWait(true);
				Thread workThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						requestSeq++;
						msg.arg2 = requestSeq;
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						// Index 4 is the fifth entry in descending signal order.
						int status = ValtaBexApplication.mCamCtrlClient
								.RequestSetWifiStaus(
										cameraID,
										AccountGWSettingActivity.wifiList.get(4)
												.getSsid(), editText.getText()
												.toString());
						// After a successful login, the repeated call reuses index 4 and reads the
						// dialog's text again on this thread.
						if (status == -1113 || status == -1114 || status == -1117)// password
																		// expired
						{
							if (status == -1117)
								status = 0;
							else
							{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
									.RequestLogin(
										account, 
										password,
										SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if (status == 0) {
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
										.RequestSetWifiStaus(
												cameraID,
												AccountGWSettingActivity.wifiList.get(4).getSsid(), 
												editText.getText().toString());
							}
						}
						// If the final status is one of the logout codes, the handler shows the
						// dialog that leads back to login instead of the error dialog.
						msg.what = MY_MESSAGE_SET_WIFI;
						msg.arg1 = status;
						handler.sendMessage(msg);
					}
				});
				workThread.start();
			}
		});
		dialogView.show();
	}

	/**
	 * Row 6 handler. It sends the SSID at index 5 with the typed password.
	 */
	public void OnClickWifiSet6(View v) {
		final Dialog dialogView = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);

		final TextView textView = (TextView) dialogView
				.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_wifi_password));
		final EditText editText = (EditText) dialogView
				.findViewById(R.id.editText1);

		final Button buttonCancel = (Button) dialogView
				.findViewById(R.id.button1);
		final Button buttonConfirm = (Button) dialogView
				.findViewById(R.id.button2);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
			}
		});

		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
				isProgress = true;
				setUIToWait(true);
				Thread workThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						requestSeq++;
						msg.arg2 = requestSeq;
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						// Index 5 matches row 6, which the handler filled from wifiList.get(5).
						int status = ValtaBexApplication.mCamCtrlClient
								.RequestSetWifiStaus(
										cameraID,
										AccountGWSettingActivity.wifiList.get(5)
												.getSsid(), editText.getText()
												.toString());
						// Same one-shot retry rule: -1117 retries directly, -1113 or -1114 retry
						// only after a login that returns 0.
						if (status == -1113 || status == -1114 || status == -1117)// password
																		// expired
						{
							if (status == -1117)
								status = 0;
							else
							{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
									.RequestLogin(
										account, 
										password,
										SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if (status == 0) {
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
										.RequestSetWifiStaus(
												cameraID,
												AccountGWSettingActivity.wifiList.get(5).getSsid(), 
												editText.getText().toString());
							}
						}
						// No list goes back with a set reply; the shared wifiList is left as it
						// was.
						msg.what = MY_MESSAGE_SET_WIFI;
						msg.arg1 = status;
						handler.sendMessage(msg);
					}
				});
				workThread.start();
			}
		});
		dialogView.show();
	}

	/**
	 * Row 7 handler. It sends the SSID at index 6 with the typed password.
	 */
	public void OnClickWifiSet7(View v) {
		final Dialog dialogView = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);

		final TextView textView = (TextView) dialogView
				.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_wifi_password));
		final EditText editText = (EditText) dialogView
				.findViewById(R.id.editText1);

		final Button buttonCancel = (Button) dialogView
				.findViewById(R.id.button1);
		final Button buttonConfirm = (Button) dialogView
				.findViewById(R.id.button2);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
			}
		});

		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
				isProgress = true;
				setUIToWait(true);
				Thread workThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						requestSeq++;
						msg.arg2 = requestSeq;
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						// Index 6 is the seventh strongest network; in a list of 7 entries it is
						// the weakest.
						int status = ValtaBexApplication.mCamCtrlClient
								.RequestSetWifiStaus(
										cameraID,
										AccountGWSettingActivity.wifiList.get(6)
												.getSsid(), editText.getText()
												.toString());
						// When the login status is nonzero, no repeat runs and that login status
						// becomes the reported result.
						if (status == -1113 || status == -1114 || status == -1117)// password
																		// expired
						{
							if (status == -1117)
								status = 0;
							else
							{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
									.RequestLogin(
										account, 
										password,
										SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if (status == 0) {
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
										.RequestSetWifiStaus(
												cameraID,
												AccountGWSettingActivity.wifiList.get(6).getSsid(), 
												editText.getText().toString());
							}
						}
						// The handler clears isProgress and dismisses the spinner before acting on
						// the status.
						msg.what = MY_MESSAGE_SET_WIFI;
						msg.arg1 = status;
						handler.sendMessage(msg);
					}
				});
				workThread.start();
			}
		});
		dialogView.show();
	}

	/**
	 * Row 8 handler. It sends the SSID at index 7 with the typed password.
	 */
	public void OnClickWifiSet8(View v) {
		final Dialog dialogView = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);

		final TextView textView = (TextView) dialogView
				.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_wifi_password));
		final EditText editText = (EditText) dialogView
				.findViewById(R.id.editText1);

		final Button buttonCancel = (Button) dialogView
				.findViewById(R.id.button1);
		final Button buttonConfirm = (Button) dialogView
				.findViewById(R.id.button2);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
			}
		});

		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
				isProgress = true;
				setUIToWait(true);
				Thread workThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						requestSeq++;
						msg.arg2 = requestSeq;
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						// Index 7 matches row 8. The text is read from the dialog's field even
						// though the dialog itself is already dismissed.
						int status = ValtaBexApplication.mCamCtrlClient
								.RequestSetWifiStaus(
										cameraID,
										AccountGWSettingActivity.wifiList.get(7)
												.getSsid(), editText.getText()
												.toString());
						// -1117 repeats the call without login. The other two codes log in once
						// before any repeat.
						if (status == -1113 || status == -1114 || status == -1117)// password
																		// expired
						{
							if (status == -1117)
								status = 0;
							else
							{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
									.RequestLogin(
										account, 
										password,
										SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if (status == 0) {
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
										.RequestSetWifiStaus(
												cameraID,
												AccountGWSettingActivity.wifiList.get(7).getSsid(), 
												editText.getText().toString());
							}
						}
						// A reply handled after the back key closed the spinner still finishes the
						// screen on 0.
						msg.what = MY_MESSAGE_SET_WIFI;
						msg.arg1 = status;
						handler.sendMessage(msg);
					}
				});
				workThread.start();
			}
		});
		dialogView.show();
	}

	/**
	 * Row 9 handler. It sends the SSID at index 8 with the typed password.
	 */
	public void OnClickWifiSet9(View v) {
		final Dialog dialogView = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);

		final TextView textView = (TextView) dialogView
				.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_wifi_password));
		final EditText editText = (EditText) dialogView
				.findViewById(R.id.editText1);

		final Button buttonCancel = (Button) dialogView
				.findViewById(R.id.button1);
		final Button buttonConfirm = (Button) dialogView
				.findViewById(R.id.button2);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
			}
		});

		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
				isProgress = true;
				setUIToWait(true);
				Thread workThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						requestSeq++;
						msg.arg2 = requestSeq;
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						// Index 8 is the ninth entry in descending signal order.
						int status = ValtaBexApplication.mCamCtrlClient
								.RequestSetWifiStaus(
										cameraID,
										AccountGWSettingActivity.wifiList.get(8)
												.getSsid(), editText.getText()
												.toString());
						// There is one retry at most. A second -1117 from the repeated call is
						// reported as it stands.
						if (status == -1113 || status == -1114 || status == -1117)// password
																		// expired
						{
							if (status == -1117)
								status = 0;
							else
							{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
									.RequestLogin(
										account, 
										password,
										SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if (status == 0) {
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
										.RequestSetWifiStaus(
												cameraID,
												AccountGWSettingActivity.wifiList.get(8).getSsid(), 
												editText.getText().toString());
							}
						}
						// The counter in arg2 is only logged; the handler acts on what and arg1.
						msg.what = MY_MESSAGE_SET_WIFI;
						msg.arg1 = status;
						handler.sendMessage(msg);
					}
				});
				workThread.start();
			}
		});
		dialogView.show();
	}

	/**
	 * Row 10 handler. It sends the SSID at index 9 with the typed password.
	 */
	public void OnClickWifiSet10(View v) {
		final Dialog dialogView = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);

		final TextView textView = (TextView) dialogView
				.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_wifi_password));
		final EditText editText = (EditText) dialogView
				.findViewById(R.id.editText1);

		final Button buttonCancel = (Button) dialogView
				.findViewById(R.id.button1);
		final Button buttonConfirm = (Button) dialogView
				.findViewById(R.id.button2);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
			}
		});

		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
				isProgress = true;
				setUIToWait(true);
				Thread workThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						requestSeq++;
						msg.arg2 = requestSeq;
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						// Index 9 matches row 10, filled from wifiList.get(9) by the handler.
						int status = ValtaBexApplication.mCamCtrlClient
								.RequestSetWifiStaus(
										cameraID,
										AccountGWSettingActivity.wifiList.get(9)
												.getSsid(), editText.getText()
												.toString());
						// The login uses the same account and password that came in the intent
						// extras, plus the stored country.
						if (status == -1113 || status == -1114 || status == -1117)// password
																		// expired
						{
							if (status == -1117)
								status = 0;
							else
							{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
									.RequestLogin(
										account, 
										password,
										SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if (status == 0) {
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
										.RequestSetWifiStaus(
												cameraID,
												AccountGWSettingActivity.wifiList.get(9).getSsid(), 
												editText.getText().toString());
							}
						}
						// On 0 the handler sets result 99999 and finishes; otherwise it shows the
						// code's message.
						msg.what = MY_MESSAGE_SET_WIFI;
						msg.arg1 = status;
						handler.sendMessage(msg);
					}
				});
				workThread.start();
			}
		});
		dialogView.show();
	}

	/**
	 * Row 11 handler. It sends the SSID at index 10 with the typed password.
	 */
	public void OnClickWifiSet11(View v) {
		final Dialog dialogView = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);

		final TextView textView = (TextView) dialogView
				.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_wifi_password));
		final EditText editText = (EditText) dialogView
				.findViewById(R.id.editText1);

		final Button buttonCancel = (Button) dialogView
				.findViewById(R.id.button1);
		final Button buttonConfirm = (Button) dialogView
				.findViewById(R.id.button2);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
			}
		});

		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
				isProgress = true;
				setUIToWait(true);
				Thread workThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						requestSeq++;
						msg.arg2 = requestSeq;
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						// Index 10 is the eleventh strongest network from the last scan.
						int status = ValtaBexApplication.mCamCtrlClient
								.RequestSetWifiStaus(
										cameraID,
										AccountGWSettingActivity.wifiList.get(10)
												.getSsid(), editText.getText()
												.toString());
						// -1117 maps to 0 so the repeat below runs; -1113 and -1114 depend on the
						// login result.
						if (status == -1113 || status == -1114 || status == -1117)// password
																		// expired
						{
							if (status == -1117)
								status = 0;
							else
							{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
									.RequestLogin(
										account, 
										password,
										SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if (status == 0) {
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
										.RequestSetWifiStaus(
												cameraID,
												AccountGWSettingActivity.wifiList.get(10).getSsid(), 
												editText.getText().toString());
							}
						}
						// The reply goes to the main thread, where a finishing activity ignores
						// it.
						msg.what = MY_MESSAGE_SET_WIFI;
						msg.arg1 = status;
						handler.sendMessage(msg);
					}
				});
				workThread.start();
			}
		});
		dialogView.show();
	}

	/**
	 * Row 12 handler. It sends the SSID at index 11 with the typed password.
	 */
	public void OnClickWifiSet12(View v) {
		final Dialog dialogView = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);

		final TextView textView = (TextView) dialogView
				.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_wifi_password));
		final EditText editText = (EditText) dialogView
				.findViewById(R.id.editText1);

		final Button buttonCancel = (Button) dialogView
				.findViewById(R.id.button1);
		final Button buttonConfirm = (Button) dialogView
				.findViewById(R.id.button2);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
			}
		});

		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
				isProgress = true;
				setUIToWait(true);
				Thread workThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						requestSeq++;
						msg.arg2 = requestSeq;
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						// Index 11 matches row 12.
						int status = ValtaBexApplication.mCamCtrlClient
								.RequestSetWifiStaus(
										cameraID,
										AccountGWSettingActivity.wifiList.get(11)
												.getSsid(), editText.getText()
												.toString());
						// Same retry scheme as the other rows: one login when needed, then one
						// repeat when the status is 0.
						if (status == -1113 || status == -1114 || status == -1117)// password
																		// expired
						{
							if (status == -1117)
								status = 0;
							else
							{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
							status = ValtaBexApplication.mCamCtrlClient
									.RequestLogin(
											account, 
											password,
											SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if (status == 0) {
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
										.RequestSetWifiStaus(
												cameraID,
												AccountGWSettingActivity.wifiList.get(11).getSsid(), 
												editText.getText().toString());
							}
						}
						// The status is passed as is, so any nonzero value other than the logout
						// codes appears in the error dialog.
						msg.what = MY_MESSAGE_SET_WIFI;
						msg.arg1 = status;
						handler.sendMessage(msg);
					}
				});
				workThread.start();
			}
		});
		dialogView.show();
	}

	/**
	 * Row 13 handler. It sends the SSID at index 12 with the typed password.
	 */
	public void OnClickWifiSet13(View v) {
		final Dialog dialogView = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);

		final TextView textView = (TextView) dialogView
				.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_wifi_password));
		final EditText editText = (EditText) dialogView
				.findViewById(R.id.editText1);

		final Button buttonCancel = (Button) dialogView
				.findViewById(R.id.button1);
		final Button buttonConfirm = (Button) dialogView
				.findViewById(R.id.button2);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
			}
		});

		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
				isProgress = true;
				setUIToWait(true);
				Thread workThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						requestSeq++;
						msg.arg2 = requestSeq;
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						// Index 12 is the thirteenth entry in descending signal order.
						int status = ValtaBexApplication.mCamCtrlClient
								.RequestSetWifiStaus(
										cameraID,
										AccountGWSettingActivity.wifiList.get(12)
												.getSsid(), editText.getText()
												.toString());
						// When the status is neither 0 nor one of these three codes, it goes
						// straight to the handler without a retry.
						if (status == -1113 || status == -1114 || status == -1117)// password
																		// expired
						{
							if (status == -1117)
								status = 0;
							else
							{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
							status = ValtaBexApplication.mCamCtrlClient
									.RequestLogin(
											account, 
											password,
											SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if (status == 0) {
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
										.RequestSetWifiStaus(
												cameraID,
												AccountGWSettingActivity.wifiList.get(12).getSsid(), 
												editText.getText().toString());
							}
						}
						// The handler treats this reply like every other set reply, regardless of
						// which row sent it.
						msg.what = MY_MESSAGE_SET_WIFI;
						msg.arg1 = status;
						handler.sendMessage(msg);
					}
				});
				workThread.start();
			}
		});
		dialogView.show();
	}

	/**
	 * Row 14 handler. It sends the SSID at index 13 with the typed password.
	 */
	public void OnClickWifiSet14(View v) {
		final Dialog dialogView = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);

		final TextView textView = (TextView) dialogView
				.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_wifi_password));
		final EditText editText = (EditText) dialogView
				.findViewById(R.id.editText1);

		final Button buttonCancel = (Button) dialogView
				.findViewById(R.id.button1);
		final Button buttonConfirm = (Button) dialogView
				.findViewById(R.id.button2);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
			}
		});

		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
				isProgress = true;
				setUIToWait(true);
				Thread workThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						requestSeq++;
						msg.arg2 = requestSeq;
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						// Index 13 matches row 14, which the handler filled using text view
						// textView314_.
						int status = ValtaBexApplication.mCamCtrlClient
								.RequestSetWifiStaus(
										cameraID,
										AccountGWSettingActivity.wifiList.get(13)
												.getSsid(), editText.getText()
												.toString());
						// -1117 retries the set call without logging in; -1113 or -1114 retry only
						// after a login that returns 0.
						if (status == -1113 || status == -1114 || status == -1117)// password
																		// expired
						{
							if (status == -1117)
								status = 0;
							else
							{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
							status = ValtaBexApplication.mCamCtrlClient
									.RequestLogin(
											account, 
											password,
											SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if (status == 0) {
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
										.RequestSetWifiStaus(
												cameraID,
												AccountGWSettingActivity.wifiList.get(13).getSsid(), 
												editText.getText().toString());
							}
						}
						// Success closes this screen with 99999; failure leaves the rows available
						// for another try.
						msg.what = MY_MESSAGE_SET_WIFI;
						msg.arg1 = status;
						handler.sendMessage(msg);
					}
				});
				workThread.start();
			}
		});
		dialogView.show();
	}

	/**
	 * Row 15 handler. It sends the SSID at index 14 with the typed password.
	 */
	public void OnClickWifiSet15(View v) {
		final Dialog dialogView = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);

		final TextView textView = (TextView) dialogView
				.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_wifi_password));
		final EditText editText = (EditText) dialogView
				.findViewById(R.id.editText1);

		final Button buttonCancel = (Button) dialogView
				.findViewById(R.id.button1);
		final Button buttonConfirm = (Button) dialogView
				.findViewById(R.id.button2);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
			}
		});

		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
				isProgress = true;
				setUIToWait(true);
				Thread workThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						requestSeq++;
						msg.arg2 = requestSeq;
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						// Index 14 is the fifteenth strongest network.
						int status = ValtaBexApplication.mCamCtrlClient
								.RequestSetWifiStaus(
										cameraID,
										AccountGWSettingActivity.wifiList.get(14)
												.getSsid(), editText.getText()
												.toString());
						// The repeated call sends the same index and reads the password field
						// again.
						if (status == -1113 || status == -1114 || status == -1117)// password
																		// expired
						{
							if (status == -1117)
								status = 0;
							else
							{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
							status = ValtaBexApplication.mCamCtrlClient
									.RequestLogin(
											account, 
											password,
											SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if (status == 0) {
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
										.RequestSetWifiStaus(
												cameraID,
												AccountGWSettingActivity.wifiList.get(14).getSsid(), 
												editText.getText().toString());
							}
						}
						// Only arg1 matters to the handler here; obj is not read for this what.
						msg.what = MY_MESSAGE_SET_WIFI;
						msg.arg1 = status;
						handler.sendMessage(msg);
					}
				});
				workThread.start();
			}
		});
		dialogView.show();
	}

	/**
	 * Row 16 handler. It sends the SSID at index 15, the last row the layout offers. Networks past
	 * the sixteenth cannot be chosen here.
	 */
	public void OnClickWifiSet16(View v) {
		final Dialog dialogView = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);

		final TextView textView = (TextView) dialogView
				.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_wifi_password));
		final EditText editText = (EditText) dialogView
				.findViewById(R.id.editText1);

		final Button buttonCancel = (Button) dialogView
				.findViewById(R.id.button1);
		final Button buttonConfirm = (Button) dialogView
				.findViewById(R.id.button2);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
			}
		});

		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialogView.dismiss();
				isProgress = true;
				setUIToWait(true);
				Thread workThread = new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						requestSeq++;
						msg.arg2 = requestSeq;
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						// Index 15 matches row 16. A scan of exactly 16 networks puts the weakest
						// of them here.
						int status = ValtaBexApplication.mCamCtrlClient
								.RequestSetWifiStaus(
										cameraID,
										AccountGWSettingActivity.wifiList.get(15)
												.getSsid(), editText.getText()
												.toString());
						// Same single retry as every other row, with the same login and repeat
						// order.
						if (status == -1113 || status == -1114 || status == -1117)// password
																		// expired
						{
							if (status == -1117)
								status = 0;
							else
							{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
							status = ValtaBexApplication.mCamCtrlClient
									.RequestLogin(
											account, 
											password,
											SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if (status == 0) {
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								status = ValtaBexApplication.mCamCtrlClient
										.RequestSetWifiStaus(
												cameraID,
												AccountGWSettingActivity.wifiList.get(15).getSsid(), 
												editText.getText().toString());
							}
						}
						// The handler finishes the screen on 0 and shows the code's message
						// otherwise.
						msg.what = MY_MESSAGE_SET_WIFI;
						msg.arg1 = status;
						handler.sendMessage(msg);
					}
				});
				workThread.start();
			}
		});
		dialogView.show();
	}

	/**
	 * Starts a new scan on a worker and redraws the rows from its reply. The worker and retry
	 * follow the same path as the initial scan in onCreate.
	 */
	public void OnClickSearchWifi(View v) {
		// While this scan is in flight, wifiList is empty, so the network rows are hidden until
		// the result arrives.
		AccountGWSettingActivity.wifiList = new ArrayList<WifiDescriptor>();
		// Index 0 hides every numbered row. The current-network row is outside hideWifiRows and
		// keeps its state until a reply flags a network.
		hideWifiRows(0);
		// The flag is set before the spinner is shown, so onResume can restore the spinner if the
		// screen pauses mid-scan.
		isProgress = true;
		setUIToWait(true);
		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				requestSeq++;
				msg.arg2 = requestSeq;
				ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
				ArrayList<WifiDescriptor> tmpList = new ArrayList<WifiDescriptor>();

				// The scan fills tmpList, and the returned status reaches the handler as arg1.
				int status = ValtaBexApplication.mCamCtrlClient.RequestScanWlan(
						cameraID, tmpList);

				if (status == -1113 || status == -1114 || status == -1117)// password
																// expired
				{
					// -1117 skips the login and goes straight to the repeat scan below.
					if (status == -1117)
						status = 0;
					else
					{
						ValtaBexApplication.MyLog("e", "myu",
							"ValtaBexApplication.mCamCtrlClient.RequestLogin b");
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						status = ValtaBexApplication.mCamCtrlClient
							.RequestLogin(
								account, 
								password, 
								SystemParameterUtil.getCountry(getApplicationContext()));
					}

					// The repeat scan runs only with status 0, meaning after -1117 or after a
					// successful login.
					if (status == 0) {
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						status = ValtaBexApplication.mCamCtrlClient
								.RequestScanWlan(cameraID, tmpList);
					}
				}

				// Strongest first, exactly as in onCreate's worker, so the row order and the index
				// each row sends stay in step.
				Collections.sort(tmpList, new Comparator() {
					@Override
					public int compare(Object o1, Object o2) {
						return new Integer(((WifiDescriptor) o2).getSignal())
								.compareTo(new Integer(((WifiDescriptor) o1)
										.getSignal()));
					}
				});

				// A failed scan still carries its sorted tmpList, but the handler copies it into
				// wifiList only on status 0.
				msg.what = MY_MESSAGE_GET_WIFI_SETTING;
				msg.arg1 = status;
				msg.obj = tmpList;
				handler.sendMessage(msg);
			}
		});

		workThread.start();
	}
}
