/*
 * Shows a six-character temporary lock key for the device and module passed in the launching
 * intent, one character per text view. onCreate reads the extras and starts OnClickGetKey, while
 * OnClickRefresh asks for a new key instead. Each request runs on a worker thread that tags its
 * reply with requestSeq and posts it to handler. On the main thread, handler drops stale replies,
 * hides the spinner, and either fills the six views or shows a dialog. The static isProgress flag
 * lets onResume bring the spinner back while a request is pending, and keyNew keeps the last
 * received key for OnClickCopy.
 */
package my.fun.cam.thinkure;

import static my.fun.cam.thinkure.ValtaBexApplication.MyLog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoria.cam_ctrl.ERROR_CODE;

import java.util.ArrayList;

public class AccountLockOTPasswordActivity extends Activity {
	/**
	 * Shared by every instance of this screen. Each request takes the next value and each Back
	 * cancel bumps it, so only the reply whose arg2 equals the current value is handled.
	 */
	static int requestSeq=0;
	/**
	 * One view per key character, filled left to right from the first six characters of the
	 * received key.
	 */
	TextView textPassword1=null;
	TextView textPassword2=null;
	TextView textPassword3=null;
	TextView textPassword4=null;
	TextView textPassword5=null;
	TextView textPassword6=null;

	/**
	 * Full key string from the last successful reply, and empty while a request is pending;
	 * OnClickCopy puts this on the clipboard.
	 */
	String keyNew="";
	/**
	 * account and password go to RequestLogin when the update request needs a new login; deviceID
	 * and moduleID pick the lock for both requests.
	 */
	String account ="";
	String password="";
	String deviceID="";
	Long moduleID=(long) -1;

	private ProgressDialog progressDialog = null;

	/**
	 * Both get and refresh replies use this what code, so the handler treats them alike.
	 */
	final static int  MY_MESSAGE_REFRESH_PASSWORD=348759345;

	/**
	 * Built on the main thread with the default constructor, so replies posted from worker threads
	 * are handled there, where the views can be touched.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg)
		{
			MyLog("mlog", "myu", "AccountLockOTPasswordActivity handleMessage "+msg.what+" "+msg.arg2+" "+msg.arg1+" "+requestSeq);
			MyLog("e", "myu", "AccountLockOTPasswordActivity handleMessage isFinishing"+isFinishing());

			// Replies that arrive after the screen starts finishing, or that carry an older
			// sequence number, are ignored. Back clears isProgress when it cancels a request.
			if(isFinishing() ==false && msg.arg2==requestSeq)
			{
				switch (msg.what) {
					case MY_MESSAGE_REFRESH_PASSWORD:
					{
						isProgress= false;
						setUIToWait(false);
						// arg1 is the return code of the lock client call; 0 means success, and
						// obj then holds the key list the call filled.
						if(msg.arg1==0 )
						{
							ArrayList<String> listKey=(ArrayList<String>) msg.obj;
							if(listKey.size()>0)
							{
								// A first entry shorter than six characters can't fill the six
								// views, so the user is offered a refresh, and the confirm button
								// calls OnClickRefresh.
								if (listKey.get(0).length() < 6) {
									final Dialog dialogView = new Dialog(AccountLockOTPasswordActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
									dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
									dialogView.setContentView(R.layout.account_dialog_yes_no);
									dialogView.setCancelable(false);
									TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
									Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
									buttonCancel.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											dialogView.dismiss();
										}
									});
									Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
									buttonConfirm.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											dialogView.dismiss();
											OnClickRefresh(null);
										}
									});
									textView.setText(R.string.my_lock_no_temp_password);
									buttonConfirm.setText(R.string.my_button_update);
									dialogView.show();
								}
								else {
									// Example: "482913" puts "4" in the first view through "3" in
									// the sixth. With a longer string, only its first six
									// characters are shown, while keyNew and the copy keep the
									// whole string.
									keyNew=listKey.get(0);
									MyLog("mlog", "myu", "MY_MESSAGE_REFRESH_PASSWORD keyNew received");
									String tmpKey1=listKey.get(0).substring(0,1);
									String tmpKey2=listKey.get(0).substring(1,2);
									String tmpKey3=listKey.get(0).substring(2,3);
									String tmpKey4=listKey.get(0).substring(3,4);
									String tmpKey5=listKey.get(0).substring(4,5);
									String tmpKey6=listKey.get(0).substring(5,6);
									textPassword1.setText(tmpKey1);
									textPassword2.setText(tmpKey2);
									textPassword3.setText(tmpKey3);
									textPassword4.setText(tmpKey4);
									textPassword5.setText(tmpKey5);
									textPassword6.setText(tmpKey6);
								}
							}
							else
							{
								// An empty list after success gets the same refresh offer as a
								// short key.
								final Dialog dialogView = new Dialog(AccountLockOTPasswordActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialogView.setContentView(R.layout.account_dialog_yes_no);
								dialogView.setCancelable(false);
								TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
								Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
								buttonCancel.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View arg0) {
										dialogView.dismiss();
									}
								});
								Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
								buttonConfirm.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View arg0) {
										dialogView.dismiss();
										OnClickRefresh(null);
									}
								});
								textView.setText(R.string.my_lock_no_temp_password);
								buttonConfirm.setText(R.string.my_button_update);
								dialogView.show();
							}
						}
						else if(msg.arg1==-15)
						{
							final Dialog dialogView = new Dialog(AccountLockOTPasswordActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialogView.setContentView(R.layout.account_dialog_yes_no);
							dialogView.setCancelable(false);
							TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
							Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
							buttonCancel.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View arg0) {
									dialogView.dismiss();
								}
							});
							Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
							buttonConfirm.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View arg0) {
									dialogView.dismiss();
									OnClickRefresh(null);
								}
							});
							textView.setText(R.string.my_lock_no_temp_password);
							buttonConfirm.setText(R.string.my_button_update);
							dialogView.show();
						}
						else{
							// Any other code shows its ERROR_CODE message in a one-button dialog
							// with no refresh option.
							final Dialog dialogView = new Dialog(AccountLockOTPasswordActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialogView.setContentView(R.layout.account_dialog);
							dialogView.setCancelable(false);
							TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
							Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
							buttonCancel.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View arg0) {
									dialogView.dismiss();
								}
							});
							textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
							dialogView.show();
						}
					}
					break;
				}
			}
		}
	};

	/**
	 * Static, so it outlives a recreated screen. It is true from the start of a request until the
	 * reply is handled or Back cancels it.
	 */
	private static boolean isProgress=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog("e", "myu", "handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
		// A send-log flag of 1 is reset to 0 and the screen closes at once, without loading the
		// layout or starting a request.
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
			setContentView(R.layout.account_lock_ot_password);
			// The extras must be present, since b is used without a null check. Missing strings
			// come back as null and a missing moduleID as 0.
			Bundle b = this.getIntent().getExtras();
			account = b.getString("account");
			password = b.getString("password");
			deviceID = b.getString("deviceID");
			moduleID = b.getLong("moduleID");
			textPassword1 = (TextView) findViewById(R.id.textView156);
			textPassword2 = (TextView) findViewById(R.id.textView157);
			textPassword3 = (TextView) findViewById(R.id.textView158);
			textPassword4 = (TextView) findViewById(R.id.textView159);
			textPassword5 = (TextView) findViewById(R.id.textView160);
			textPassword6 = (TextView) findViewById(R.id.textView161);
			// The first key is fetched once the views are bound, because OnClickGetKey clears them
			// before its request.
			OnClickGetKey(null);
		}
	}
	/**
	 * Shows or hides a full-screen spinner. Any old dialog is dismissed first, so progressDialog
	 * holds at most one.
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
					// Back cancels the pending request: bumping requestSeq makes its reply fail
					// the handler's arg2 check, and the refresh retry loop stops at its next
					// check.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						MyLog("e","myu","Cancel Request "+requestSeq);
						requestSeq++;
						isProgress = false;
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
		// The spinner is dropped while paused; onResume rebuilds it if isProgress is still set.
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

	public void OnClickBack(View view) {
		finish();
	}

	/**
	 * Copies keyNew, which is empty while a request is pending or after a failed or short-key
	 * reply.
	 */
	public void OnClickCopy(View view) {
		ClipboardManager myClipboard;
		myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		String text;
		text = keyNew;
		ClipData myClip = ClipData.newPlainText("text", text);
		myClipboard.setPrimaryClip(myClip);
		Toast.makeText(getApplicationContext(), "复制成功", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Asks the lock client to issue a new temporary key, unlike OnClickGetKey, which fetches the
	 * current one. Both clear the views and keyNew first, so a stale key is neither shown nor
	 * copied.
	 */
	public void OnClickRefresh(View view) {
		MyLog("mlog", "myu", "AccountLockOTPassword OnClickRefresh");
		keyNew="";
		textPassword1.setText("");
		textPassword2.setText("");
		textPassword3.setText("");
		textPassword4.setText("");
		textPassword5.setText("");
		textPassword6.setText("");
		isProgress = true;
		setUIToWait(true);
		Thread workThread = new Thread(new  Runnable() {
			public void run() {
				Message msg = new Message();
				// The sequence number is taken on the worker thread, after the spinner is up.
				requestSeq++;
				msg.arg2=requestSeq;
				ArrayList<String> listKey=new ArrayList<String>();
				// The client call blocks and fills listKey; its return code becomes arg1.
				int retValue=ValtaBexApplication.myLockClient.RequestUpdateLockTmpKey(deviceID, moduleID, listKey);
				// -1002 leads to a new login, a wait of three seconds and another try; this
				// repeats while that code keeps coming back, until the request is cancelled or
				// the screen is finishing.
				while (retValue==-1002 && msg.arg2==requestSeq && !isFinishing()) {
					ValtaBexApplication.myLockClient.RequestLogin(account, password);
					try {
						Thread.sleep(3000);
					} catch (Exception e) {
					}
					retValue = ValtaBexApplication.myLockClient.RequestUpdateLockTmpKey(deviceID, moduleID, listKey);
				}
				msg.what=MY_MESSAGE_REFRESH_PASSWORD;
				msg.obj=listKey;
				msg.arg1=retValue;
				// listKey is posted as obj even on failure, and the handler reads it only when
				// arg1 is 0.
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}

	/**
	 * Fetches the current temporary key with one call and no login retry, so a -1002 reaches the
	 * handler as a generic error message.
	 */
	public void OnClickGetKey(View view) {
		MyLog("mlog", "myu", "AccountLockOTPassword OnClickGetKey");
		keyNew="";
		textPassword1.setText("");
		textPassword2.setText("");
		textPassword3.setText("");
		textPassword4.setText("");
		textPassword5.setText("");
		textPassword6.setText("");
		isProgress = true;
		setUIToWait(true);
		Thread workThread = new Thread(new  Runnable() {
			public void run() {
				Message msg = new Message();
				requestSeq++;
				msg.arg2=requestSeq;
				ArrayList<String> listKey=new ArrayList<String>();
				int retValue=ValtaBexApplication.myLockClient.RequestGetLockTmpKey(deviceID, moduleID, listKey);
				msg.what=MY_MESSAGE_REFRESH_PASSWORD;
				msg.obj=listKey;
				msg.arg1=retValue;
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}
}
