/*
 * Menu screen for one lock that passes the account, password, deviceID and moduleID from its own
 * launching intent on to four screens: card users, fingerprint users, password users and the
 * temporary key. onCreate reads those extras, and each OnClick handler copies them into a new
 * bundle under the same keys before starting its screen. The spinner and request-sequence members
 * mirror those of the temporary key screen, and onResume shows the spinner only when the static
 * isProgress flag is set.
 */
package my.fun.cam.thinkure;

import static my.fun.cam.thinkure.ValtaBexApplication.MyLog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class AccountLockUserActivity extends Activity {
	/**
	 * Static and shared by instances of this screen; Back on the spinner bumps it to mark the
	 * current request as cancelled.
	 */
	static int requestSeq=0;
	String account ="";
	String password="";
	String deviceID="";
	Long moduleID=(long) -1;
	private ProgressDialog progressDialog = null;
	private static boolean isProgress=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog("e", "myu", "handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
		// A send-log flag of 1 is cleared and the screen closes before any layout or extras are
		// loaded.
		if(SystemParameterUtil.getSendLog(getApplicationContext())==1)
		{
			MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
		}
		else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.account_lock_user);
			// The extras must be present; every OnClick handler below writes the same four keys
			// back out.
			Bundle b = this.getIntent().getExtras();
			account = b.getString("account");
			password = b.getString("password");
			deviceID = b.getString("deviceID");
			moduleID = b.getLong("moduleID");
		}
	}
	/**
	 * At most one spinner is held: the old one is dismissed before a new one is shown.
	 */
	private void setUIToWait(boolean wait) {
		MyLog("e", "myu", "setUIToWait: "+wait+" "+progressDialog);
		if(wait)
		{
			if(progressDialog!=null)
				progressDialog.dismiss();
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			ProgressBar progressBar=new ProgressBar(this);
			tmpLayout.addView(progressBar);
			progressDialog=ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface arg0, int keyCode,
									 KeyEvent event) {
					// Back only bumps requestSeq and hides the spinner, leaving isProgress as it
					// is, so onResume can show the spinner again.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						MyLog("e","myu","Cancel Request "+requestSeq);
						requestSeq++;
						progressDialog.dismiss();
						return true;
					}
					return false;
				}
			});
		}
		else
		{
			if(progressDialog!=null)
				progressDialog.dismiss();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Hidden while paused; onResume shows it again only if isProgress is set.
		setUIToWait(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(isProgress)
		{
			setUIToWait(true);
		}
	}

	public void OnClickBack(View view)
	{
		finish();
	}

	/**
	 * Each of the four handlers builds the same bundle, so every target screen can read deviceID,
	 * moduleID, account and password under these keys.
	 */
	public void OnClickUserCard(View view)
	{
		Intent intent=new Intent(this,AccountLockUserListCard.class);
		Bundle bundle = new Bundle();
		bundle.putString("deviceID", deviceID);
		bundle.putLong("moduleID", moduleID);
		bundle.putString("account", account);
		bundle.putString("password", password);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void OnClickUserFinger(View view)
	{
		Intent intent=new Intent(this,AccountLockUserListFinger.class);
		Bundle bundle = new Bundle();
		bundle.putString("deviceID", deviceID);
		bundle.putLong("moduleID", moduleID);
		bundle.putString("account", account);
		bundle.putString("password", password);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void OnClickPasswordUser(View view)
	{
		Intent intent=new Intent(this,AccountLockUserListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("deviceID", deviceID);
		bundle.putLong("moduleID", moduleID);
		bundle.putString("account", account);
		bundle.putString("password", password);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Opens the temporary key screen, whose onCreate reads all four of these extras and fetches a
	 * key right away.
	 */
	public void OnClickOTPassword(View view)
	{
		Intent intent=new Intent(this,AccountLockOTPasswordActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("deviceID", deviceID);
		bundle.putLong("moduleID", moduleID);
		bundle.putString("account", account);
		bundle.putString("password", password);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
