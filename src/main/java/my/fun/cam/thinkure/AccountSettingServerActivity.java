/*
 * Lets the user pick one of five regional account servers, measure latency to each of them, and
 * fetch the server list for the current region. onCreate builds five check boxes that act as a
 * single-choice group and shows a wait dialog. A worker thread then posts the stored server index
 * to the handler, which ticks the matching box. Background work for the ping test, the list test
 * and the save flow reports back in one of two ways: through the handler, whose messages are
 * stamped with the static requestSeq so that stale results are dropped, or through runOnUiThread.
 * Saving writes the new index and name-server address into SystemParameterUtil, clears local group
 * and alarm data, and fetches the server collection. On success it stores every endpoint and
 * finishes with result 77777; on failure it restores the previous index and address and shows the
 * error.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.googlecode.jpingy.Ping;
import com.googlecode.jpingy.PingArguments;
import com.googlecode.jpingy.PingResult;
import com.ralnoria.provice_center.ProviceCenterClient;
import com.ralnoria.provice_center.UserClientServerCollection;
import com.ralnoria.usersysclient.ERROR_CODE;

public class AccountSettingServerActivity extends Activity {
	/**
	 * Static flag set to true before background work starts and back to false when its result is
	 * handled. onResume reads it to reopen the wait dialog that onPause dismissed. Being static,
	 * it outlives any single activity instance.
	 */
	private static boolean isProgress = false;
	/**
	 * Stamp of the latest request. Workers increment it and copy it into each message's arg2, and
	 * the Back key in a wait dialog increments it again. Example: a worker sets it to 5 and posts
	 * arg2=5, then the user presses Back, making it 6; the handler sees 5 != 6 and ignores the
	 * message.
	 */
	static int requestSeq = 0;
	/**
	 * Opened in onCreate and kept for the activity's lifetime; the save confirmation uses it to
	 * wipe the stored groups and alarm records.
	 */
	dbHelper SQLHelper;
	SQLiteDatabase db;

	/**
	 * The handler switch only compares these message codes, so all that matters is that they are
	 * distinct.
	 */
	final int MY_MESSAGE_SELECT_SERVER = 34278934;
	final int MY_MESSAGE_SHOW_PING = 56452354;
	/**
	 * Each of the PING0..PING4 codes refreshes a single server's grade as its ping finishes, so
	 * the labels fill in one by one.
	 */
	final int MY_MESSAGE_SHOW_PING0 = 56452355;
	final int MY_MESSAGE_SHOW_PING1 = 56452356;
	final int MY_MESSAGE_SHOW_PING2 = 56452357;
	final int MY_MESSAGE_SHOW_PING3 = 56452358;
	final int MY_MESSAGE_SHOW_PING4 = 56455648;

	/**
	 * Not read anywhere in the code here.
	 */
	private ValtaBexApplication mValtaBexApplication;
	private Context mContext = this;
	/**
	 * Box i stands for server index i, matching the index stored by SystemParameterUtil and the
	 * branches in OnClickSave.
	 */
	CheckBox checkBox0 = null;
	CheckBox checkBox1 = null;
	CheckBox checkBox2 = null;
	CheckBox checkBox3 = null;
	CheckBox checkBox4 = null;
	/**
	 * Receive display names from one of the serverName arrays in the SELECT_SERVER handler case.
	 */
	TextView textServer0 = null;
	TextView textServer1 = null;
	TextView textServer2 = null;
	TextView textServer3 = null;
	TextView textServer4 = null;

	/**
	 * The single tracked wait dialog, shared by both setUIToWait variants. Each show first
	 * dismisses the existing one, so only the newest dialog is referenced.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Display names in server-index order 0..4, resolved while the activity is constructed through
	 * the application's static context, which must already be set at that point. The five arrays
	 * list the same names in the same order.
	 */
	private final String serverName0[] = {
			ValtaBexApplication.mContext.getString(R.string.my_china_server).toString(),
			ValtaBexApplication.mContext.getString(R.string.my_europe_server).toString(),		
			ValtaBexApplication.mContext.getString(R.string.my_india_server).toString(),
			ValtaBexApplication.mContext.getString(R.string.my_hk_server).toString(),
			ValtaBexApplication.mContext.getString(R.string.my_se_asia).toString()
	};
	private final String serverName1[] = {
			ValtaBexApplication.mContext.getString(R.string.my_china_server).toString(),
			ValtaBexApplication.mContext.getString(R.string.my_europe_server).toString(),		
			ValtaBexApplication.mContext.getString(R.string.my_india_server).toString(),
			ValtaBexApplication.mContext.getString(R.string.my_hk_server).toString(),
			ValtaBexApplication.mContext.getString(R.string.my_se_asia).toString()
	};
	private final String serverName2[] = {
			ValtaBexApplication.mContext.getString(R.string.my_china_server).toString(),
			ValtaBexApplication.mContext.getString(R.string.my_europe_server).toString(),		
			ValtaBexApplication.mContext.getString(R.string.my_india_server).toString(),
			ValtaBexApplication.mContext.getString(R.string.my_hk_server).toString(),
			ValtaBexApplication.mContext.getString(R.string.my_se_asia).toString()
	};
	private final String serverName3[] = {
			ValtaBexApplication.mContext.getString(R.string.my_china_server).toString(),
			ValtaBexApplication.mContext.getString(R.string.my_europe_server).toString(),		
			ValtaBexApplication.mContext.getString(R.string.my_india_server).toString(),
			ValtaBexApplication.mContext.getString(R.string.my_hk_server).toString(),
			ValtaBexApplication.mContext.getString(R.string.my_se_asia).toString()
	};
	private final String serverName4[] = {
			ValtaBexApplication.mContext.getString(R.string.my_china_server).toString(),
			ValtaBexApplication.mContext.getString(R.string.my_europe_server).toString(),		
			ValtaBexApplication.mContext.getString(R.string.my_india_server).toString(),
			ValtaBexApplication.mContext.getString(R.string.my_hk_server).toString(),
			ValtaBexApplication.mContext.getString(R.string.my_se_asia).toString()
	};

	/**
	 * Shows a modal spinner with the "selecting server" caption, or dismisses the dialog when wait
	 * is false. onResume uses this variant to restore any pending wait, whichever variant was
	 * showing before.
	 */
	private void setUIToWait_Text(boolean wait)
	{
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait_Text: "+wait+" "+progressDialog);

		if (wait)
		{	
			// Dismiss any dialog still on screen before replacing the reference; otherwise it
			// would stay visible with nothing pointing at it.
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			} 
			LinearLayout tmpLayout = new LinearLayout(AccountSettingServerActivity.this);
			// Orientation 1 is LinearLayout.VERTICAL, which stacks the caption under the spinner.
			tmpLayout.setOrientation(1);

			ProgressBar progressbar = new ProgressBar(AccountSettingServerActivity.this);
			tmpLayout.addView(progressbar);

			TextView tmpTextView = new TextView(AccountSettingServerActivity.this);
			tmpTextView.setText(R.string.my_selecting_server);
			tmpLayout.addView(tmpTextView);

			// Shown with no title or message, then its content is replaced with the custom spinner
			// layout.
			progressDialog = ProgressDialog.show(AccountSettingServerActivity.this, null, null);
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{				
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

					// Only the first Back event counts, not auto-repeats. Bumping requestSeq makes
					// the handler drop the pending result, and returning true consumes the key so
					// the activity itself does not close.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
					{
						ValtaBexApplication.MyLog("e", "myu", "Cancel Request "+requestSeq);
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
			// Hiding does not clear the reference, so a later dismiss may run on a dialog that is
			// already closed.
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
		}		
	}

	/**
	 * Same as setUIToWait_Text but shows the spinner alone; the ping, list-test, save and result
	 * paths use this variant.
	 */
	private void setUIToWait(boolean wait)
	{
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: "+wait+" "+progressDialog);

		if (wait)
		{	
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			} 
			LinearLayout tmpLayout = new LinearLayout(AccountSettingServerActivity.this);
			tmpLayout.setOrientation(1);

			ProgressBar progressbar = new ProgressBar(AccountSettingServerActivity.this);
			tmpLayout.addView(progressbar);

			progressDialog = ProgressDialog.show(AccountSettingServerActivity.this, null, null);
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{				
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
					{
						ValtaBexApplication.MyLog("e", "myu", "Cancel Request "+requestSeq);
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
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
		}		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the wait dialog so it is not left attached to a paused window. isProgress is
		// left unchanged so onResume can bring the dialog back.
		setUIToWait(false);
	}	

	@Override
	public void onResume() 
	{
		super.onResume();
		{
			// Restores the wait dialog only while background work is still pending.
			if (isProgress)
			{
				setUIToWait_Text(true);
			}
		}
	}

	/**
	 * Created during activity construction, so it delivers messages on the main thread. All view
	 * updates from the worker threads that use messages pass through here.
	 */
	private final Handler handler = new Handler()
	{
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("mlog", "myu", "handleMessage "+msg.what+" "+msg.arg2+" "+requestSeq);

			ValtaBexApplication.MyLog("e", "myu", "accountsetting handleMessage isFinishing"+isFinishing());

			// Skips any late results that arrive after finish() has been called.
			if (!isFinishing())
			{
				// Results of cancelled or outdated requests are ignored
				if (msg.arg2 == requestSeq)
				{

					// Only SELECT_SERVER and the ping codes are handled; any other what value
					// falls through silently.
					switch (msg.what)
					{
					// arg1 carries the stored server index. Exactly one box is ticked for 0..4;
					// any other value leaves the boxes unchanged and keeps serverName0.
					case MY_MESSAGE_SELECT_SERVER:
					{
						isProgress = false;
						setUIToWait(false);									

						// Default names, used when arg1 is 0 or out of range.
						String[] serverName = serverName0;

						if (msg.arg1 == 0)
						{
							checkBox0.setChecked(true);
							checkBox1.setChecked(false);
							checkBox2.setChecked(false);
							checkBox3.setChecked(false);
							checkBox4.setChecked(false);
						} 

						if (msg.arg1 == 1)
						{
							checkBox1.setChecked(true);
							checkBox0.setChecked(false);
							checkBox2.setChecked(false);
							checkBox3.setChecked(false);
							checkBox4.setChecked(false);
							serverName = serverName1;
						}

						if (msg.arg1 == 2)
						{
							checkBox1.setChecked(false);
							checkBox0.setChecked(false);
							checkBox2.setChecked(true);
							checkBox3.setChecked(false);
							checkBox4.setChecked(false);
							serverName = serverName2;
						}

						if (msg.arg1 == 3)
						{
							checkBox1.setChecked(false);
							checkBox0.setChecked(false);
							checkBox2.setChecked(false);
							checkBox3.setChecked(true);
							checkBox4.setChecked(false);
							serverName = serverName3;
						}

						if (msg.arg1 == 4)
						{
							checkBox1.setChecked(false);
							checkBox0.setChecked(false);
							checkBox2.setChecked(false);
							checkBox3.setChecked(false);
							checkBox4.setChecked(true);
							serverName = serverName4;
						}

						textServer0.setText(serverName[0]);
						textServer1.setText(serverName[1]);
						textServer2.setText(serverName[2]);
						textServer3.setText(serverName[3]);
						textServer4.setText(serverName[4]);
					}
					break;

					// Grades the latencies of servers 0..3 with one ladder: above 500 poor, above
					// 200 not good, above 100 normal, above 50 good, above 0 very good. A value of
					// 0 or below matches no branch and leaves the label as it was. Example: 120
					// fails the 500 and 200 tests and passes 100, so it shows "(normal)"; the
					// initial 999 shows "(poor)".
					case MY_MESSAGE_SHOW_PING:
					{
						isProgress = false;
						setUIToWait(false);	


						TextView textPing0 = (TextView) findViewById(R.id.textView62);
						TextView textPing1 = (TextView) findViewById(R.id.textView61);
						TextView textPing2 = (TextView) findViewById(R.id.textView63);
						TextView textPing3 = (TextView) findViewById(R.id.textView64);


						if (pingServer0 > 500)
						{
							textPing0.setText("("+getString(R.string.my_poor)+")");
						}	
						else if (pingServer0 > 200)
						{
							textPing0.setText("("+getString(R.string.my_not_good)+")");
						}	
						else if (pingServer0 > 100)
						{
							textPing0.setText("("+getString(R.string.my_normal)+")");
						}	
						else if (pingServer0 > 50)
						{
							textPing0.setText("("+getString(R.string.my_good)+")");
						}	
						else if (pingServer0 > 0)
						{
							textPing0.setText("("+getString(R.string.my_very_good)+")");
						}

						if (pingServer1 > 500)
						{
							textPing1.setText("("+getString(R.string.my_poor)+")");
						}	
						else if (pingServer1 > 200)
						{
							textPing1.setText("("+getString(R.string.my_not_good)+")");
						}	
						else if (pingServer1 > 100)
						{
							textPing1.setText("("+getString(R.string.my_normal)+")");
						}	
						else if (pingServer1 > 50)
						{
							textPing1.setText("("+getString(R.string.my_good)+")");
						}	
						else if (pingServer1 > 0)
						{
							textPing1.setText("("+getString(R.string.my_very_good)+")");
						}

						if (pingServer2 > 500)
						{
							textPing2.setText("("+getString(R.string.my_poor)+")");
						}	
						else if (pingServer2 > 200)
						{
							textPing2.setText("("+getString(R.string.my_not_good)+")");
						}	
						else if (pingServer2 > 100)
						{
							textPing2.setText("("+getString(R.string.my_normal)+")");
						}	
						else if (pingServer2 > 50)
						{
							textPing2.setText("("+getString(R.string.my_good)+")");
						}	
						else if (pingServer2 > 0)
						{
							textPing2.setText("("+getString(R.string.my_very_good)+")");
						}

						if (pingServer3 > 500)
						{
							textPing3.setText("("+getString(R.string.my_poor)+")");
						}	
						else if (pingServer3 > 200)
						{
							textPing3.setText("("+getString(R.string.my_not_good)+")");
						}	
						else if (pingServer3 > 100)
						{
							textPing3.setText("("+getString(R.string.my_normal)+")");
						}	
						else if (pingServer3 > 50)
						{
							textPing3.setText("("+getString(R.string.my_good)+")");
						}	
						else if (pingServer3 > 0)
						{
							textPing3.setText("("+getString(R.string.my_very_good)+")");
						}	
					}
					break;

					// Grades server 0 only and leaves the wait dialog up, because the later pings
					// are still running.
					case MY_MESSAGE_SHOW_PING0:
					{
						TextView textPing0 = (TextView) findViewById(R.id.textView62);
						TextView textPing1 = (TextView) findViewById(R.id.textView61);
						TextView textPing2 = (TextView) findViewById(R.id.textView63);
						TextView textPing3 = (TextView) findViewById(R.id.textView64);
						
						if (pingServer0 > 500)
						{
							textPing0.setText("("+getString(R.string.my_poor)+")");
						}	
						else if (pingServer0 > 200)
						{
							textPing0.setText("("+getString(R.string.my_not_good)+")");
						}	
						else if (pingServer0 > 100)
						{
							textPing0.setText("("+getString(R.string.my_normal)+")");
						}	
						else if (pingServer0 > 50)
						{
							textPing0.setText("("+getString(R.string.my_good)+")");
						}	
						else if (pingServer0 > 0)
						{
							textPing0.setText("("+getString(R.string.my_very_good)+")");
						}
					}
					break;

					// Grades server 1 only; the wait dialog stays up.
					case MY_MESSAGE_SHOW_PING1:
					{
						TextView textPing0 = (TextView) findViewById(R.id.textView62);
						TextView textPing1 = (TextView) findViewById(R.id.textView61);
						TextView textPing2 = (TextView) findViewById(R.id.textView63);
						TextView textPing3 = (TextView) findViewById(R.id.textView64);
						
						
						if (pingServer1 > 500)
						{
							textPing1.setText("("+getString(R.string.my_poor)+")");
						}	
						else if (pingServer1 > 200)
						{
							textPing1.setText("("+getString(R.string.my_not_good)+")");
						}	
						else if (pingServer1 > 100)
						{
							textPing1.setText("("+getString(R.string.my_normal)+")");
						}	
						else if (pingServer1 > 50)
						{
							textPing1.setText("("+getString(R.string.my_good)+")");
						}	
						else if (pingServer1 > 0)
						{
							textPing1.setText("("+getString(R.string.my_very_good)+")");
						}
					}
					break;

					// Grades server 2 only; the wait dialog stays up.
					case MY_MESSAGE_SHOW_PING2:
					{
						TextView textPing0 = (TextView) findViewById(R.id.textView62);
						TextView textPing1 = (TextView) findViewById(R.id.textView61);
						TextView textPing2 = (TextView) findViewById(R.id.textView63);
						TextView textPing3 = (TextView) findViewById(R.id.textView64);
						
						if (pingServer2 > 500)
						{
							textPing2.setText("("+getString(R.string.my_poor)+")");
						}	
						else if (pingServer2 > 200)
						{
							textPing2.setText("("+getString(R.string.my_not_good)+")");
						}	
						else if (pingServer2 > 100)
						{
							textPing2.setText("("+getString(R.string.my_normal)+")");
						}	
						else if (pingServer2 > 50)
						{
							textPing2.setText("("+getString(R.string.my_good)+")");
						}	
						else if (pingServer2 > 0)
						{
							textPing2.setText("("+getString(R.string.my_very_good)+")");
						}
					}
					break;

					// Unlike PING0..PING2, this case clears isProgress and closes the spinner, so
					// the dialog disappears once server 3 is graded, before the fifth ping
					// returns.
					case MY_MESSAGE_SHOW_PING3:
					{
						isProgress = false;
						setUIToWait(false);	

						TextView textPing0 = (TextView) findViewById(R.id.textView62);
						TextView textPing1 = (TextView) findViewById(R.id.textView61);
						TextView textPing2 = (TextView) findViewById(R.id.textView63);
						TextView textPing3 = (TextView) findViewById(R.id.textView64);
						
						
						if (pingServer3 > 500)
						{
							textPing3.setText("("+getString(R.string.my_poor)+")");
						}	
						else if (pingServer3 > 200)
						{
							textPing3.setText("("+getString(R.string.my_not_good)+")");
						}	
						else if (pingServer3 > 100)
						{
							textPing3.setText("("+getString(R.string.my_normal)+")");
						}	
						else if (pingServer3 > 50)
						{
							textPing3.setText("("+getString(R.string.my_good)+")");
						}	
						else if (pingServer3 > 0)
						{
							textPing3.setText("("+getString(R.string.my_very_good)+")");
						}	
					}
					break;

					// Grades the fifth server into its own label and closes the spinner again.
					// Because PING3 already dismissed it, this call dismisses a dialog that is
					// already closed.
					case MY_MESSAGE_SHOW_PING4:
					{
						isProgress = false;
						setUIToWait(false);	


						TextView textPing4 = (TextView) findViewById(R.id.textView65);
						
						if (pingServer4 > 500)
						{
							textPing4.setText("("+getString(R.string.my_poor)+")");
						}	
						else if (pingServer4 > 200)
						{
							textPing4.setText("("+getString(R.string.my_not_good)+")");
						}	
						else if (pingServer4 > 100)
						{
							textPing4.setText("("+getString(R.string.my_normal)+")");
						}	
						else if (pingServer4 > 50)
						{
							textPing4.setText("("+getString(R.string.my_good)+")");
						}	
						else if (pingServer4 > 0)
						{
							textPing4.setText("("+getString(R.string.my_very_good)+")");
						}	
					}
					break;
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reads the send-log flag. When it equals 1, the activity resets it to 0 and closes at
		// once without building any UI.
		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(this.getApplicationContext()));

		if (SystemParameterUtil.getSendLog(this.getApplicationContext()) == 1)
		{
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(this.getApplicationContext(), 0);
			finish();
		}
		else
		{
			// Window features must be requested before setContentView; Android throws if they are
			// requested after content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);


			setContentView(R.layout.account_setting_select_server);

			// The helper is created once here, and the writable database is reused by the save
			// confirmation.
			SQLHelper = new dbHelper(AccountSettingServerActivity.this, "db", null, 22);
			db = SQLHelper.getWritableDatabase();


			TextView textCurrentServer = (TextView) findViewById(R.id.textView3);
			// Shows the name of the currently saved server. An index outside 0..4 leaves the
			// layout's default text.
			if (SystemParameterUtil.getServerIndex(this.getApplicationContext()) == 0)
			{
				textCurrentServer.setText(R.string.my_china_server);
			}
			else if (SystemParameterUtil.getServerIndex(this.getApplicationContext()) == 1)
			{
				textCurrentServer.setText(R.string.my_europe_server);
			}
			else if (SystemParameterUtil.getServerIndex(this.getApplicationContext()) == 2)
			{
				textCurrentServer.setText(R.string.my_india_server);
			}
			else if (SystemParameterUtil.getServerIndex(this.getApplicationContext()) == 3)
			{
				textCurrentServer.setText(R.string.my_hk_server);
			}
			else if (SystemParameterUtil.getServerIndex(this.getApplicationContext()) == 4)
			{
				textCurrentServer.setText(R.string.my_se_asia);
			}

			// The label and box ids do not follow index order (box 0 is R.id.checkBox1, box 2 is
			// R.id.checkBox), so keep these bindings in step with the layout.
			textServer0 = (TextView) findViewById(R.id.textView4);
			textServer1 = (TextView) findViewById(R.id.textView9);
			textServer2 = (TextView) findViewById(R.id.textView24);
			textServer3 = (TextView) findViewById(R.id.textView49);
			textServer4 = (TextView) findViewById(R.id.textView49a);

			checkBox0 = (CheckBox) findViewById(R.id.checkBox1);
			checkBox1 = (CheckBox) findViewById(R.id.checkBox2);
			checkBox2 = (CheckBox) findViewById(R.id.checkBox);
			checkBox3 = (CheckBox) findViewById(R.id.checkBox3);
			checkBox4 = (CheckBox) findViewById(R.id.checkBox4);


			// Every listener forces its own box checked and clears the other four. Tapping a box
			// that is already checked therefore keeps it checked, and exactly one box stays
			// selected after any tap.
			checkBox0.setOnClickListener(new View.OnClickListener() {		

				public void onClick(View v) {

					checkBox0.setChecked(true);
					checkBox1.setChecked(false);
					checkBox2.setChecked(false);
					checkBox3.setChecked(false);
					checkBox4.setChecked(false);
				}
			});


			checkBox1.setOnClickListener(new View.OnClickListener() {		

				public void onClick(View v) {

					checkBox1.setChecked(true);
					checkBox0.setChecked(false);
					checkBox2.setChecked(false);
					checkBox3.setChecked(false);
					checkBox4.setChecked(false);
				}
			});

			checkBox2.setOnClickListener(new View.OnClickListener() {		

				public void onClick(View v) {

					checkBox2.setChecked(true);
					checkBox1.setChecked(false);
					checkBox0.setChecked(false);
					checkBox3.setChecked(false);
					checkBox4.setChecked(false);
				}
			});

			checkBox3.setOnClickListener(new View.OnClickListener() {		

				public void onClick(View v) {

					checkBox2.setChecked(false);
					checkBox1.setChecked(false);
					checkBox0.setChecked(false);
					checkBox3.setChecked(true);
					checkBox4.setChecked(false);
				}
			});

			checkBox4.setOnClickListener(new View.OnClickListener() {		

				public void onClick(View v) {

					checkBox2.setChecked(false);
					checkBox1.setChecked(false);
					checkBox0.setChecked(false);
					checkBox3.setChecked(false);
					checkBox4.setChecked(true);
				}
			});

			// Set before the worker starts so the SELECT_SERVER handler case can clear both the
			// flag and the dialog when it runs.
			isProgress = true;
			setUIToWait_Text(true);

			final Thread workThread = new Thread(new Runnable() {		
				public void run() {				

					Message msg = new Message();
					// The increment happens on the worker thread, and the same value is copied
					// into arg2 below, so only a Back press made after this point cancels the
					// result.
					requestSeq++;
					// arg1 keeps its default 0 when the stored index is outside 0..4, which the
					// handler treats as server 0.
					if (SystemParameterUtil.getServerIndex(getApplicationContext()) == 0)
					{
						msg.arg1 = 0;
					}
					else if (SystemParameterUtil.getServerIndex(getApplicationContext()) == 1)
					{
						msg.arg1 = 1;
					}
					else if (SystemParameterUtil.getServerIndex(getApplicationContext()) == 2)
					{
						msg.arg1 = 2;
					}
					else if (SystemParameterUtil.getServerIndex(getApplicationContext()) == 3)
					{
						msg.arg1 = 3;
					}
					else if (SystemParameterUtil.getServerIndex(getApplicationContext()) == 4)
					{
						msg.arg1 = 4;
					}
					msg.arg2 = requestSeq;
					msg.what = MY_MESSAGE_SELECT_SERVER;
					msg.obj = 0;
					handler.sendMessage(msg);

				}
			});
			workThread.start();
		}
	}

	public void OnClickBack(View v)
	{
		// Leaves without saving; the stored server index is not touched.
		finish();
	}

	/**
	 * Opens a non-cancelable confirmation dialog that names the checked server. Only its Confirm
	 * button changes the stored server, clears local data and fetches the new region's endpoints.
	 */
	public void OnClickSave(View v)
	{
		final Dialog dialogView = new Dialog(AccountSettingServerActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_confirm_server);
		dialogView.setCancelable(false);

		TextView textView = (TextView) dialogView.findViewById(R.id.TextView01);

		Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
		Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
		buttonCancel.setOnClickListener(new View.OnClickListener() {	

			public void onClick(View v) {

				dialogView.dismiss();
			}
		});

		buttonConfirm.setOnClickListener(new View.OnClickListener() {	

			public void onClick(View v) {
				
				
				// These clears run before the server list is fetched and are not undone on
				// failure, so the current account, runtime data, groups and alarm records are lost
				// even if the switch is rolled back.
				ValtaBexApplication.currentAccount = "";
				ValtaBexApplication.MyLog("mlog", "myu", "ValtaBexApplication.currentAccount clear2 "+ValtaBexApplication.currentAccount);
				if (ValtaBexApplication.mOperationSysClient != null) {
					ValtaBexApplication.mOperationSysClient.video_runtime_data.clear();
					ValtaBexApplication.mOperationSysClient.web_runtime_data.clear();
				}

				SQLHelper.clearGroup(db);
				SQLHelper.DeleteAlarmRecordAll(db);
				
				// The previous address and index are captured for rollback. On failure the saved
				// address is written back as both the application's server address and the
				// name-server address.
				final String serverAddressLast = ValtaBexApplication.serverAddress;
				final int serverIndexLast = SystemParameterUtil.getServerIndex(AccountSettingServerActivity.this.getApplicationContext());
				SystemParameterUtil.setCameraGroupID(AccountSettingServerActivity.this.getApplicationContext(), -1L);
				
				// Only the first checked box applies. If none is checked, the index and address
				// stay the same, but the data above has already been cleared. Each branch also
				// nulls both static client references.
				if (checkBox0.isChecked())
				{
					ValtaBexApplication.serverAddress = "account-cn.example";
					SystemParameterUtil.setServerIndex(AccountSettingServerActivity.this.getApplicationContext(), 0);
					SystemParameterUtil.SetNameServerAddress(AccountSettingServerActivity.this.getApplicationContext(), "account-cn.example");
					ValtaBexApplication.mArpAdminClient = null;
					ValtaBexApplication.mArpSysClient = null;
				}
				else if (checkBox1.isChecked())
				{
					ValtaBexApplication.serverAddress = "account-eu.example";
					SystemParameterUtil.setServerIndex(AccountSettingServerActivity.this.getApplicationContext(), 1);
					SystemParameterUtil.SetNameServerAddress(AccountSettingServerActivity.this.getApplicationContext(), "account-eu.example");
					ValtaBexApplication.mArpAdminClient = null;
					ValtaBexApplication.mArpSysClient = null;
				}
				else if (checkBox2.isChecked())
				{
					ValtaBexApplication.serverAddress = "account-in.example";
					SystemParameterUtil.setServerIndex(AccountSettingServerActivity.this.getApplicationContext(), 2);
					SystemParameterUtil.SetNameServerAddress(AccountSettingServerActivity.this.getApplicationContext(), "account-in.example");
					ValtaBexApplication.mArpAdminClient = null;
					ValtaBexApplication.mArpSysClient = null;
				}
				else if (checkBox3.isChecked())
				{
					ValtaBexApplication.serverAddress = "account-hk.example";
					SystemParameterUtil.setServerIndex(AccountSettingServerActivity.this.getApplicationContext(), 3);
					SystemParameterUtil.SetNameServerAddress(AccountSettingServerActivity.this.getApplicationContext(), "account-hk.example");
					ValtaBexApplication.mArpAdminClient = null;
					ValtaBexApplication.mArpSysClient = null;
				}
				else if (checkBox4.isChecked())
				{
					ValtaBexApplication.serverAddress = "account-sea.example";
					SystemParameterUtil.setServerIndex(AccountSettingServerActivity.this.getApplicationContext(), 4);
					SystemParameterUtil.SetNameServerAddress(AccountSettingServerActivity.this.getApplicationContext(), "account-sea.example");
					ValtaBexApplication.mArpAdminClient = null;
					ValtaBexApplication.mArpSysClient = null;
				}

				// Shows the spinner while the worker fetches the collection. Pressing Back only
				// hides it, because the results here go through runOnUiThread and are not checked
				// against requestSeq.
				isProgress = true;
				setUIToWait(true);

				final Thread workThread = new Thread(new Runnable() {		
					public void run() {				

						UserClientServerCollection set = new UserClientServerCollection();
						// Uses the name-server address stored just above. A return value of 0
						// means the collection was filled; any other value is an error code for
						// ERROR_CODE.CodeMessage.
						final int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(AccountSettingServerActivity.this.getApplicationContext()), set);										


						if (retTmp == 0)
						{
							ValtaBexApplication.MyLog("mlog", "myu", "server setting update server list"+SystemParameterUtil.getNameServerAddress(AccountSettingServerActivity.this.getApplicationContext()));
							ValtaBexApplication.MyLog("mlog", "myu", "server setting update server list setPushServerIP "+set.getmAlarmPushServer().getmMasterServerUrl());
							ValtaBexApplication.MyLog("mlog", "myu", "server setting update server list setPushServerIP2 "+set.getmAlarmPushServer().getmBackupServerUrl());
							ValtaBexApplication.MyLog("mlog", "myu", "server setting update server list setUpdateServerIP "+set.getmSoftUpdateServer().getServerUrl());
							ValtaBexApplication.MyLog("mlog", "myu", "server setting update server list setCloudServerIP "+set.getUserSysServer().getServerUrl());
							ValtaBexApplication.MyLog("mlog", "myu", "server setting update server list setAccountServerIP "+set.getUserSysServer().getServerUrl());
							ValtaBexApplication.MyLog("mlog", "myu", "server setting update server list setAccountServerIP2 "+set.getmUserSysServer2().getServerUrl());
							// The TURN entry is read as an array of at least two elements, both
							// here and when it is stored below.
							ValtaBexApplication.MyLog("mlog", "myu", "server setting update server list setTurnServerIP "+set.getmTurnServer()[0]+" "+set.getmTurnServer()[1]);
							ValtaBexApplication.MyLog("mlog", "myu", "server setting update server list setP2PPlatformIP "+set.getmP2PPlatformEntry());


							// Saves every endpoint from the collection; the account and cloud
							// entries both take the user-system server URL.
							SystemParameterUtil.setPushServerIP(getApplicationContext(), set.getmAlarmPushServer().getmMasterServerUrl());
							SystemParameterUtil.setPushServerIP2(getApplicationContext(), set.getmAlarmPushServer().getmBackupServerUrl());
							SystemParameterUtil.setUpdateServerIP(getApplicationContext(), set.getmSoftUpdateServer().getServerUrl());
							SystemParameterUtil.setCloudServerIP(getApplicationContext(), set.getUserSysServer().getServerUrl());
							SystemParameterUtil.setAccountServerIP(getApplicationContext(), set.getUserSysServer().getServerUrl());
							SystemParameterUtil.setAccountServerIP2(getApplicationContext(), set.getmUserSysServer2().getServerUrl());

							SystemParameterUtil.setTurnServerIP(getApplicationContext(), set.getmTurnServer()[0], set.getmTurnServer()[1]);
							SystemParameterUtil.setP2PPlatformIP(getApplicationContext(), set.getmP2PPlatformEntry());


							// UI work has to return to the main thread. It closes the spinner and
							// the confirmation dialog and hands result 77777 to the caller before
							// finishing.
							AccountSettingServerActivity.this.runOnUiThread(new Runnable() { 
								public void run() {

									isProgress = false;

									setUIToWait(false);	

									dialogView.dismiss();
									setResult(77777);
									finish();
								}
							});
						}
						else
						{
							// Rolls the stored server back on the worker thread before the error
							// is shown, so the previous server remains active.
							ValtaBexApplication.serverAddress = serverAddressLast;
							SystemParameterUtil.setServerIndex(AccountSettingServerActivity.this.getApplicationContext(), serverIndexLast);
							SystemParameterUtil.SetNameServerAddress(AccountSettingServerActivity.this.getApplicationContext(), serverAddressLast);

							AccountSettingServerActivity.this.runOnUiThread(new Runnable() { 
								public void run() {
									isProgress = false;
									setUIToWait(false);	


									// Skips the error dialog if the activity is closing, since a
									// dialog cannot be shown on a window that is going away.
									if (!isFinishing())
									{
										final Dialog dialogView = new Dialog(AccountSettingServerActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
										dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
										dialogView.setContentView(R.layout.account_dialog);
										dialogView.setCancelable(false);

										TextView textView = (TextView) dialogView.findViewById(R.id.textView2);

										Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
										buttonCancel.setOnClickListener(new View.OnClickListener() {	

											public void onClick(View v) {

												dialogView.dismiss();
											}
										});
										// Displays the text that ERROR_CODE maps for the failing
										// return code.
										textView.setText(""+ERROR_CODE.CodeMessage(retTmp));

										dialogView.show();
									}
								}
							});
						}
					}
				});
				workThread.start();
			}
		});

		// Fills the confirmation text with the checked server's name. If no box is checked, the
		// layout's default text remains.
		if (checkBox0.isChecked())
		{
			textView.setText(R.string.my_china_server);
		}
		else if (checkBox1.isChecked())
		{
			textView.setText(R.string.my_europe_server);
		}
		else if (checkBox2.isChecked())
		{
			textView.setText(R.string.my_india_server);
		}
		else if (checkBox3.isChecked())
		{
			textView.setText(R.string.my_hk_server);
		}
		else if (checkBox4.isChecked())
		{
			textView.setText(R.string.my_se_asia);
		}

		dialogView.show();
	}

	/**
	 * Fetches the server collection for the current name server without changing the selected
	 * index. On success it stores the endpoints and shows the raw
	 * ProviceCenterClient.resServerList; on failure it shows the error message followed by that
	 * same raw text.
	 */
	public void OnClickTestServerList(View v)
	{
		ValtaBexApplication.MyLog("e", "myu", "OnClickTestServerList");

		isProgress = true;
		// Results come back through runOnUiThread without a requestSeq stamp, so pressing Back
		// hides the spinner while the result dialog still appears later.
		setUIToWait(true);

		Thread workThread = new Thread(new Runnable() {		
			public void run() {				

				UserClientServerCollection set = new UserClientServerCollection();
				final int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(getApplicationContext()), set);										


				if (retTmp == 0)
				{
					ValtaBexApplication.MyLog("e", "myu", "server setting update server list");
					SystemParameterUtil.setPushServerIP(getApplicationContext(), set.getmAlarmPushServer().getmMasterServerUrl());
					SystemParameterUtil.setPushServerIP2(getApplicationContext(), set.getmAlarmPushServer().getmBackupServerUrl());
					SystemParameterUtil.setUpdateServerIP(getApplicationContext(), set.getmSoftUpdateServer().getServerUrl());
					SystemParameterUtil.setCloudServerIP(getApplicationContext(), set.getUserSysServer().getServerUrl());
					SystemParameterUtil.setAccountServerIP(getApplicationContext(), set.getUserSysServer().getServerUrl());
					SystemParameterUtil.setAccountServerIP2(getApplicationContext(), set.getmUserSysServer2().getServerUrl());

					SystemParameterUtil.setTurnServerIP(getApplicationContext(), set.getmTurnServer()[0], set.getmTurnServer()[1]);
					SystemParameterUtil.setP2PPlatformIP(getApplicationContext(), set.getmP2PPlatformEntry());


					AccountSettingServerActivity.this.runOnUiThread(new Runnable() { 
						public void run() {

							isProgress = false;
							setUIToWait(false);	

							// Skips the dialog if the activity is already closing.
							if (!isFinishing())
							{
								final Dialog dialogView = new Dialog(AccountSettingServerActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialogView.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView.findViewById(R.id.textView2);

								Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
								buttonCancel.setOnClickListener(new View.OnClickListener() {	

									public void onClick(View v) {

										dialogView.dismiss();
									}
								});
								textView.setText(""+SystemParameterUtil.getNameServerAddress(AccountSettingServerActivity.this.getApplicationContext())+" return:"+"\r\n"+ProviceCenterClient.resServerList);

								dialogView.show();
							}
						}
					});
				}
				else
				{

					AccountSettingServerActivity.this.runOnUiThread(new Runnable() { 
						public void run() {

							isProgress = false;
							setUIToWait(false);	


							if (!isFinishing())
							{
								final Dialog dialogView = new Dialog(AccountSettingServerActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialogView.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);

								TextView textView = (TextView) dialogView.findViewById(R.id.textView2);

								Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
								buttonCancel.setOnClickListener(new View.OnClickListener() {	

									public void onClick(View v) {

										dialogView.dismiss();
									}
								});

								// The failure text joins the name server, the error message and
								// the raw response with CRLF line breaks.
								textView.setText(""+SystemParameterUtil.getNameServerAddress(AccountSettingServerActivity.this.getApplicationContext())+" return:"+"\r\n"+ERROR_CODE.CodeMessage(retTmp)+"\r\n"+ProviceCenterClient.resServerList);

								dialogView.show();
							}
						}
					});
				}
			}
		});
		workThread.start();
	}

	/**
	 * Latest average round-trip times, one per server. They are written by the ping worker thread
	 * and read by the handler on the main thread. The start value of 999 grades as poor until a
	 * ping replaces it, and a null ping result keeps the previous value.
	 */
	private double pingServer0 = 999;
	private double pingServer1 = 999;
	private double pingServer2 = 999;
	private double pingServer3 = 999;
	private double pingServer4 = 999;

	/**
	 * Pings the five servers in turn on a single thread, each with 3 packets of 32 bytes and a
	 * timeout of 2000, through the Unix ping backend. After each ping it posts that server's
	 * message so its label updates while the rest are still running.
	 */
	public void OnClickTestNetwork(View v)
	{
		isProgress = true;
		setUIToWait(true);

		Thread workThread= new Thread(new Runnable() {		
			public void run() {	


				Message msg = new Message();

				// Incremented once per run, and all five messages carry this value. A Back press
				// during the run therefore makes the handler drop every update that has not
				// arrived yet.
				requestSeq ++;


				PingArguments arguments0 = new PingArguments.Builder().url("account-cn.example").timeout(2000L).count(3).bytes(32).build();
				// A null result leaves pingServer0 unchanged, so its label shows the old grade or
				// the initial "poor".
				PingResult results0 = Ping.ping(arguments0, Ping.Backend.UNIX);

				if (results0 != null)
				{
					ValtaBexApplication.MyLog("e", "myu", "server0 results0.rtt_avg() "+results0.rtt_avg());
					pingServer0 = results0.rtt_avg();
				}
				else
				{
					ValtaBexApplication.MyLog("e", "myu", "server0 results0 null ");
				}

				// A queued Message cannot be sent again, so each later server builds a fresh one
				// instead of reusing this one.
				msg.obj = null;
				msg.arg1 = 0;
				msg.arg2 = requestSeq;
				msg.what = MY_MESSAGE_SHOW_PING0;
				handler.sendMessage(msg);


				// The same arguments variable is reused for each server. Only the host changes,
				// and the timeout, count and size stay as above.
				arguments0 = new PingArguments.Builder().url("account-eu.example").timeout(2000L).count(3).bytes(32).build();
				results0 = Ping.ping(arguments0, Ping.Backend.UNIX);

				if (results0 != null)
				{
					ValtaBexApplication.MyLog("e", "myu", "server1 results0.rtt_avg() "+results0.rtt_avg());
					pingServer1 = results0.rtt_avg();
				}
				else
				{
					ValtaBexApplication.MyLog("e", "myu", "server1 results0 null ");
				}

				Message msg1 = new Message();
				msg1.obj = null;
				msg1.arg1 = 0;
				msg1.arg2 = requestSeq;
				msg1.what = MY_MESSAGE_SHOW_PING1;
				handler.sendMessage(msg1);

				
				arguments0 = new PingArguments.Builder().url("account-in.example").timeout(2000L).count(3).bytes(32).build();
				results0 = Ping.ping(arguments0, Ping.Backend.UNIX);

				if (results0 != null)
				{
					ValtaBexApplication.MyLog("e", "myu", "server2 results0.rtt_avg() "+results0.rtt_avg());
					pingServer2 = results0.rtt_avg();
				}
				else
				{
					ValtaBexApplication.MyLog("e", "myu", "server2 results0 null ");
				}

				Message msg2 = new Message();
				msg2.obj = null;
				msg2.arg1 = 0;
				msg2.arg2 = requestSeq;
				msg2.what = MY_MESSAGE_SHOW_PING2;
				handler.sendMessage(msg2);
				
				
				arguments0 = new PingArguments.Builder().url("account-hk.example").timeout(2000L).count(3).bytes(32).build();
				results0 = Ping.ping(arguments0, Ping.Backend.UNIX);

				if (results0 != null)
				{
					ValtaBexApplication.MyLog("e", "myu", "server3 results0.rtt_avg() "+results0.rtt_avg());
					pingServer3 = results0.rtt_avg();
				}
				else
				{
					ValtaBexApplication.MyLog("e", "myu", "server3 results0 null ");
				}

				Message msg3 = new Message();
				msg3.obj = null;
				msg3.arg1 = 0;
				msg3.arg2 = requestSeq;
				msg3.what = MY_MESSAGE_SHOW_PING3;
				handler.sendMessage(msg3);


				// The fifth server's result goes to pingServer4 and its own label, which the PING4
				// handler case grades.
				arguments0 = new PingArguments.Builder().url("account-sea.example").timeout(2000L).count(3).bytes(32).build();
				results0 = Ping.ping(arguments0, Ping.Backend.UNIX);

				if (results0 != null)
				{
					ValtaBexApplication.MyLog("e", "myu", "server4 results0.rtt_avg() "+results0.rtt_avg());
					pingServer4 = results0.rtt_avg();
				}
				else
				{
					ValtaBexApplication.MyLog("e", "myu", "server4 results0 null ");
				}

				Message msg4 = new Message();
				msg4.obj = null;
				msg4.arg1 = 0;
				msg4.arg2 = requestSeq;
				msg4.what = MY_MESSAGE_SHOW_PING4;
				handler.sendMessage(msg4);


			}
		});
		workThread.start();
	}
}
