/*
 * Shows a screen of ways to add a device and answers the calling activity through result codes,
 * either by finishing at once or by opening the NB-IoT add screen with the forwarded account and
 * password. Choosing Wi-Fi first checks whether Wi-Fi is on. If it is off, a yes/no dialog either
 * turns it on and shows a spinner for ten seconds, or falls back to the LAN choice. The static
 * isProgress flag lets onResume bring the spinner back after onPause has dismissed it.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

public class AccountDeviceAddActivity extends Activity
{
	/**
	 * Static, so it is shared by every instance. It stays true while the ten-second Wi-Fi wait
	 * runs, which lets onResume restore the spinner.
	 */
	private static boolean isProgress = false;
	/**
	 * Bumped and logged each time Back cancels the wait dialog.
	 */
	static int requestSeq = 0;
	FrameLayout layoutNBAdd = null;
	final int MY_REQUEST_CODE_ADD_CAMERA_WIFI = 8980345;
	final int MY_REQUEST_CODE_ADD_CAMERA = 9039453;
	final int MY_REQUEST_CODE_ADD_VIRTUAL_GW = 839485033;
	String account = "", password = "";
	private ProgressDialog progressDialog = null;

	private void setUIToWait(boolean isWait)
	{
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + isWait + " " + progressDialog);
		if (isWait)
		{
			// Dismissing any earlier dialog first keeps repeated waits from stacking spinners on
			// screen.
			if (progressDialog != null)
				progressDialog.dismiss();
	
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			ProgressBar progressBar = new ProgressBar(this);
			tmpLayout.addView(progressBar);
	
			// The dialog is shown with no title or message, and its content is then replaced by
			// the bare spinner layout.
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
	
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
				{
					boolean isHandled = false;
	
					// A repeat count of zero means a held Back key cancels only once, not on every
					// repeated event.
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
					{
						ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
						requestSeq++;
						progressDialog.dismiss();
						isHandled = true;
					}
					return isHandled;
				}
			});
		}
		else
		{
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// The dialog is dismissed on pause, and onResume shows it again only if isProgress is
		// still true.
		setUIToWait(false);
	}
	@Override
	public void onResume() {
		super.onResume();
		if (isProgress)
			setUIToWait(true);
	}
	public String getLocalLanguage() {
		String lan = "";
		Locale mLocale = Locale.getDefault();
		ValtaBexApplication.MyLog("i", "","xxDraco-----------mLocale.toString():---"+mLocale.toString());
		lan = mLocale.toString();
		return lan;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
		// When the send-log flag is 1, it is reset to 0 and the activity closes without building
		// any UI.
		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
		}
		else
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.account_device_add);
			
			layoutNBAdd = (FrameLayout)this.findViewById(R.id.layoutNBIOT);
			// The NB-IoT entry is shown only when the default locale string contains zh_CN, as in
			// "zh_CN"; for "en_US" it stays in its layout default.
			if (getLocalLanguage().contains("zh_CN"))
			{
				layoutNBAdd.setVisibility(View.VISIBLE);
			} 
			// The caller must supply extras. getExtras returns null when there are none, and the
			// reads below depend on it.
			Bundle b = this.getIntent().getExtras();
			account = b.getString("account");
			password = b.getString("password");
		}
	}

	public void OnClickBack(View view)
	{
		finish();
	}

	public void OnClickWifiAdd(View view)
	{
		final WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		if (wifi.isWifiEnabled() == false)
		{
			final Dialog dialogView = new Dialog(AccountDeviceAddActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog_yes_no);
			dialogView.setCancelable(false);

			TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
			Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
			Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);

			// Declining to enable Wi-Fi is treated the same as choosing LAN add.
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogView.dismiss();
					OnClickLanAdd(null);
				}
			});

			buttonConfirm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Wi-Fi is turned on and isProgress is set before the spinner appears, so a
					// pause during the wait does not lose it.
					wifi.setWifiEnabled(true);
					isProgress = true;
					setUIToWait(true);
					// give Wi-Fi time to come up before closing the dialog
					Thread workThread = new Thread(new Runnable() {

						public void run() {
							try {
								// If the sleep is interrupted, the trace is printed and the dialog
								// is still dismissed.
								Thread.sleep(10000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// The dialog and spinner are views, so they are changed only on the UI
							// thread.
							runOnUiThread(new Runnable() {
								public void run() {
									dialogView.dismiss();
									isProgress = false;
									setUIToWait(false);
								}
							});
						}
					});
					workThread.start();
				}
			});
			textView.setText(getString(R.string.my_wifi_off));
			buttonCancel.setText(getString(R.string.my_wifi_off_1));
			buttonConfirm.setText(getString(R.string.my_wifi_off_2));
			dialogView.show();
		}
		else
		{
			// The caller tells the two choices apart by code: 12345 for Wi-Fi that is already on,
			// 12346 for LAN.
			setResult(12345);
			finish();
		}	
	}

	public void OnClickLanAdd(View view)
	{
		setResult(12346);
		finish();
	}
	public void OnClickHelp(View view)
	{
		Intent intent = new Intent(this, AccountHelpActivity.class);
		startActivity(intent);
	}
	public void OnClickAddNBIOT(View view)
	{
		Intent intent = new Intent(this, AccountNBAddNew.class);
		Bundle bundle = new Bundle();
		bundle.putString("account", account);
		bundle.putString("password", password);
		intent.putExtras(bundle);
		startActivityForResult(intent, MY_REQUEST_CODE_ADD_VIRTUAL_GW);
		// The result is set before the child returns, so the caller still gets 55555 even if this
		// screen closes some other way.
		setResult(55555);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ValtaBexApplication.MyLog("e", "myu", "AccountDeviceAddActivity onActivityResult " + requestCode + " " + resultCode);
		switch(requestCode)
		{
			case (MY_REQUEST_CODE_ADD_VIRTUAL_GW):
				// Code 55555 is passed on, while 81234 also passes on 55555 and closes this
				// screen. Any other code leaves the 55555 set at launch.
				if (resultCode == 55555)
					setResult(55555);
				else if (resultCode == 81234) {
					setResult(55555);
					finish();
				}
				break;
		}

	}
}
