/*
 * Drives startup and login. onCreate may finish at once when a log send is pending; otherwise it
 * fills the country list and the remembered account, shows the guide for a new version, then
 * reports no network, asks for a server, or refreshes the server list on a worker. OnClickLogin
 * and StartRequestCode run their network calls on threads and post results tagged with a fresh
 * requestSeq to AccountLoginHandler. LoginSucceeded saves the account and opens the main screen,
 * whose result code decides between logout, a new login and exit. isProgress keeps the wait dialog
 * across pause and resume.
 */
package my.fun.cam.thinkure;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import com.example.androidalarmtarget_account.MQTTService;
import com.example.androidalarmtarget_account.NotificationActivity;
import com.example.demotest.GuideActivity;
import com.ralnoria.lockclient.MyLockClient;
import com.ralnoria.provice_center.ProviceCenterClient;
import com.ralnoria.provice_center.UserClientServerCollection;
import com.ralnoria.usersysclient.LoginResult;
import com.ralnoria.usersysclient.UserSysClient;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The launcher: chooses the server, refreshes the server list, logs in and opens the main screen.
 * The last account is kept in LastLogin.txt (as typed) and LastLogin.txtCC (as sent, with the
 * country's dial prefix for a phone number); its password in the database.
 */
public class AccountLoginActivity extends Activity {

	/**
	 * Message codes for AccountLoginHandler; the bind classes reuse MY_MESSAGE_LOGIN_RESULT to
	 * continue a login.
	 */
	static final int MY_MESSAGE_SELECT_SERVER = 1000;
	static final int MY_MESSAGE_LOGIN_RESULT = 1001;
	static final int MY_MESSAGE_REQUEST_CODE_RESULT = 1002;
	static final int MY_MESSAGE_NO_NETWORK = 1003;
	/**
	 * Request code of the main screen; onActivityResult ignores results for any other request.
	 */
	static final int MY_REQUEST_CODE_MAIN = 1;

	/**
	 * Built once when the class loads; the prefixed copy of the account uses this path with CC
	 * appended.
	 */
	static final String AutoPath = ValtaBexApplication.getSDcardPath() + "/thinkure_/LastLogin.txt";

	/**
	 * True while a background call is pending. onPause always dismisses the wait dialog, and
	 * onResume shows it again when this flag is set.
	 */
	public static boolean isProgress = false;
	/**
	 * Incremented on the UI thread before each login or picture-code request and sent as arg2, so
	 * each reply names the request that produced it.
	 */
	public static int requestSeq = 0;
	/**
	 * Records the sequence of the last login sent without a picture code; a login with a code
	 * leaves it unchanged.
	 */
	public static int requestSeqLogin2 = 0;
	// When this screen last started; a screen opened from a notification compares it.
	public static long isStart = 0;
	/**
	 * Set when the MQTT binding connects and cleared on disconnect; it is static, so it outlives
	 * this activity.
	 */
	public static MQTTService mBoundService = null;
	public static boolean mIsBound = false;
	/**
	 * Static, so every bind made from starMessagePushService uses this one connection, whatever
	 * context made the call.
	 */
	public static ServiceConnection mConnection = new ServiceConnection() {
		@SuppressWarnings("unchecked")
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundService = ((MQTTService.LocalBinder<MQTTService>) service).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			mBoundService = null;
		}
	};

	/**
	 * Resolved through the application context when the activity is built. onCreate suggests index
	 * 0 for a zh_CN locale and 1 otherwise, which matches this order.
	 */
	final String[] serverName = { ValtaBexApplication.mContext.getString(R.string.my_china_server),
			ValtaBexApplication.mContext.getString(R.string.my_europe_server) };
	/**
	 * The chosen country code, empty until a pick; accountWithCountryCode and the login thread
	 * read it.
	 */
	String selectedCountryCode = "";
	String accountLogin = "";
	String passwordLogin = "";
	String[] listCountryCode;
	String[] listCountry;
	ImageView imageCountry;
	int mywhichserver = -1;
	int countRequestUpdateThirdPass = 0;
	int countRequestUpdateThirdPass_firebase = 0;
	/**
	 * Holds this activity, so the bind listeners reach it as handler.activity.
	 */
	final AccountLoginHandler handler = new AccountLoginHandler(this);
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A pending send-log flag is cleared and the screen closes before any layout is set, so
		// nothing else in onCreate runs.
		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
			return;
		}
		isStart = System.currentTimeMillis();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_login);

		// listCountry holds the display names in the same order as the codes, so a pick at index i
		// maps to listCountryCode[i].
		listCountryCode = ValtaBexApplication.supportedCoutry;
		listCountry = new String[listCountryCode.length];
		for (int i = 0; i < listCountryCode.length; i++)
			listCountry[i] = new Locale("", listCountryCode[i]).getDisplayCountry();
		imageCountry = (ImageView) findViewById(R.id.imageView52);
		// A saved country wins; with none saved, the locale's country is used. A matching code is
		// applied through the same picker item that a click in the list uses; with no match
		// nothing is applied.
		String country = SystemParameterUtil.getCountry(getApplicationContext());
		if (country.length() == 0)
			country = Locale.getDefault().getCountry();
		for (int i = 0; i < listCountryCode.length; i++)
			if (listCountryCode[i].equals(country))
				new AccountLoginCountryPickerItem(this).onClick(null, i);

		StringBuffer username = new StringBuffer();
		// Reads the account as typed, not the prefixed CC form, so the field shows what the user
		// entered last.
		ReadLastLogin(username);
		((EditText) findViewById(R.id.editText1)).setText(username);
		ShowRememberedPassword();
		((CheckBox) findViewById(R.id.checkBox1)).setChecked(SystemParameterUtil.isAutoLogin(getApplicationContext()));

		// The first start of a version shows the guide.
		StringBuffer lastVersion = new StringBuffer();
		GuideActivity.ReadLastVersion(lastVersion);
		if (!lastVersion.toString().equals("" + ValtaBexApplication.GetVersionCode()))
			startActivity(new Intent(this, GuideActivity.class));

		// With no network only the message is sent. With no saved server index the handler gets a
		// suggested index; otherwise the server list is refreshed.
		if (!ValtaBexApplication.isOnline()) {
			handler.sendEmptyMessage(MY_MESSAGE_NO_NETWORK);
		} else if (SystemParameterUtil.getServerIndex(getApplicationContext()) == -1) {
			Message msg = new Message();
			msg.what = MY_MESSAGE_SELECT_SERVER;
			// For example, a locale of zh_CN gives 0 and en_GB gives 1.
			msg.arg1 = Locale.getDefault().toString().contains("zh_CN") ? 0 : 1;
			handler.sendMessage(msg);
		} else {
			// The server list is refreshed from the name server on every start.
			isProgress = true;
			setUIToWait(true);
			new Thread(new AccountLoginServerListWorker(handler)).start();
		}
	}

	/** Shows the password that the database remembers for the last account. */
	void ShowRememberedPassword() {
		// The lookup key is the prefixed account from the CC file, the form LoginSucceeded stores
		// the password under, so a number typed without its prefix still finds its password.
		StringBuffer usernameCC = new StringBuffer();
		ReadLastLoginCC(usernameCC);
		SQLiteDatabase db = new dbHelper(this, "db", null, 22).getWritableDatabase();
		Cursor c = new dbHelper(this, "db", null, 22).GetAccountPassword(db, usernameCC.toString());
		// Only the first row is read; no row or a null password leaves the field as it was.
		if (c.moveToNext() && c.getString(0) != null)
			((EditText) findViewById(R.id.editText2)).setText(c.getString(0));
		c.close();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dismissed so it does not outlive the paused window; isProgress stays set,
		// so onResume brings it back.
		setUIToWait(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isProgress)
			setUIToWait(true);
	}

	/**
	 * Any earlier dialog is dismissed before a new one is shown, so only one wait dialog is
	 * tracked at a time.
	 */
	final void setUIToWait(boolean wait) {
		if (progressDialog != null)
			progressDialog.dismiss();
		if (wait)
			progressDialog = ProgressDialog.show(this, null, null);
	}

	/** After the server list: logs in at once when the user chose to log in automatically. */
	void createStart2(int autoLogin) {
		EditText password = (EditText) findViewById(R.id.editText2);
		// All three must hold: autoLogin is 1, the saved auto-login switch is on, and the password
		// field is not empty. OnClickLogin then runs with a null view.
		if (autoLogin == 1 && SystemParameterUtil.isAutoLogin(getApplicationContext()) && password.getText().length() > 0)
			OnClickLogin(null);
	}

	/**
	 * The account as the server knows it: a phone number gets the country's dial prefix, one
	 * leading 0 dropped, as the register screens send it.
	 */
	String accountWithCountryCode(String account) {
		// An email address or an unset country passes through unchanged.
		if (account.contains("@") || selectedCountryCode.length() == 0)
			return account;
		String prefix = ValtaBexApplication.GetCountryZipCode(selectedCountryCode);
		// An account that already starts with the prefix is left as it is.
		if (account.startsWith(prefix))
			return account;
		// For example, if the prefix is 44, a typed 07700900123 becomes 447700900123, and
		// 7700900123 gives the same result.
		return prefix + (account.startsWith("0") ? account.substring(1) : account);
	}

	public void OnClickLogin(View view) {
		final String typed = ((EditText) findViewById(R.id.editText1)).getText().toString().trim();
		passwordLogin = ((EditText) findViewById(R.id.editText2)).getText().toString();
		// An empty account or password stops here with a dialog, before any state or request
		// sequence changes.
		if (typed.length() == 0 || passwordLogin.length() == 0) {
			new AlertDialog.Builder(this).setMessage(R.string.account_password_empty).setPositiveButton(android.R.string.ok, null).show();
			return;
		}
		accountLogin = accountWithCountryCode(typed);
		final LinearLayout layoutCode = (LinearLayout) findViewById(R.id.layoutRequestCode);
		// The code is read only while its row is visible; a null code selects RequestUserLogin2,
		// and a value selects RequestUserLogin.
		final String code = layoutCode.getVisibility() == View.VISIBLE ? ((EditText) findViewById(R.id.editText3)).getText().toString() : null;
		ValtaBexApplication.currentAccount = accountLogin;
		ValtaBexApplication.currentPassword = passwordLogin;
		isProgress = true;
		setUIToWait(true);
		// The sequence is taken on the UI thread and captured as final, so the reply carries this
		// click's value even if another request bumps requestSeq meanwhile.
		final int seq = ++requestSeq;
		if (code == null)
			requestSeqLogin2 = seq;
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.what = MY_MESSAGE_LOGIN_RESULT;
				msg.arg2 = seq;
				try {
					// Every login builds a new client from the saved server addresses, replacing
					// the shared client that other screens use.
					ValtaBexApplication.mUserSysClient = new UserSysClient(SystemParameterUtil.getAccountServerAddress(getApplicationContext()),
							SystemParameterUtil.getAccountServerAddress2(getApplicationContext()), null, null);
					String deviceId = ValtaBexApplication.getLocaldeviceId(getApplicationContext());
					String country = selectedCountryCode;
					LoginResult result = code == null
							? ValtaBexApplication.mUserSysClient.RequestUserLogin2(accountLogin, passwordLogin, deviceId, country)
							: ValtaBexApplication.mUserSysClient.RequestUserLogin(accountLogin, passwordLogin, code, deviceId, country);
					// obj carries the abnormal-login value for the handler alongside the result
					// code.
					msg.arg1 = result.getResult();
					msg.obj = Integer.valueOf(result.getAbnormalLogin());
					// Logged in: the update checks of the settings compare with the server's version.
					if (msg.arg1 == 0)
						((ValtaBexApplication) getApplication()).learnServerVersion();
				} catch (Exception e) {
					ValtaBexApplication.MyLog("e", "myu", "login", e);
					// Any exception, including one from building the client, is reported as -14.
					msg.arg1 = -14;
				}
				if (msg.arg1 == 0)
					synchronized (ValtaBexApplication.mutexLockClient) {
						try {
							// The lock client is made and logged in with the account, as the user client above,
							// before the main screen opens.
							ValtaBexApplication.myLockClient = new MyLockClient(SystemParameterUtil.getAccountServerAddress(getApplicationContext()),
									SystemParameterUtil.getAccountServerAddress2(getApplicationContext()), null, null);
							ValtaBexApplication.myLockClient.RequestLogin(accountLogin, passwordLogin);
						} catch (Exception e) {
							ValtaBexApplication.MyLog("e", "myu", "MyLockClient", e);
						}
					}
				// The message is sent after the lock client step, so the handler sees a success
				// only once both logins have run.
				handler.sendMessage(msg);
			}
		}).start();
		// The typed account is written at once on the UI thread, even before the reply comes; the
		// prefixed form is saved only on success.
		WriteLastLogin(AutoPath, typed);
	}

	/** The login was accepted: keep the account and open the main screen. */
	void LoginSucceeded() {
		Context ctx = getApplicationContext();
		// The prefixed account goes to the CC file and is the database key, which matches what
		// ShowRememberedPassword looks up.
		WriteLastLogin(AutoPath + "CC", accountLogin);
		SQLiteDatabase db = new dbHelper(this, "db", null, 22).getWritableDatabase();
		new dbHelper(this, "db", null, 22).WriteAccountPassword(db, accountLogin, passwordLogin);
		SystemParameterUtil.setCountry(ctx, selectedCountryCode);
		SystemParameterUtil.setAccount(ctx, accountLogin);
		SystemParameterUtil.setAutoLogin(ctx, ((CheckBox) findViewById(R.id.checkBox1)).isChecked());
		ValtaBexApplication.lastLoginTime = System.currentTimeMillis();
		// The camera list's static account is set before the main screen opens, because its
		// workers read it for every request.
		AccountCameraListActivity.account = accountLogin;
		((LinearLayout) findViewById(R.id.layoutRequestCode)).setVisibility(View.GONE);
		if (SystemParameterUtil.isStartAlarmCenterService(ctx))
			starMessagePushService(this);
		Intent intent = new Intent(this, AccountNewMainActivity.class);
		intent.putExtra("account", accountLogin);
		intent.putExtra("password", passwordLogin);
		// Started for a result, so onActivityResult can act on how the main screen closed.
		startActivityForResult(intent, MY_REQUEST_CODE_MAIN);
	}

	/**
	 * Starts the alarm services that do not run yet (a login and the settings' switch call it): the
	 * MQTT service, its server and device id in its preferences, its icon, notification screen and
	 * name set, bound with mConnection; and the TCP push service.
	 */
	static void starMessagePushService(Context context) {
		ValtaBexApplication.MyLog("mlog", "mqtt", "StartAlarmService");
		// The MQTT service starts only when serviceMerged is 0 and the service is not already
		// running. Its preferences are committed synchronously before the service is started.
		if (ValtaBexApplication.serviceMerged == 0 && !isServiceRunning(context, MQTTService.class)) {
			SharedPreferences.Editor editor = context.getSharedPreferences("useraccount_account.org.mosquitto.android.mqtt", Context.MODE_PRIVATE).edit();
			editor.putString("mqttServerIP", SystemParameterUtil.getAlarmServerIP(context));
			editor.putString("deviceID", ValtaBexApplication.getLocaldeviceId(context));
			editor.commit();
			MQTTService.setIconID(R.drawable.ic_launcher);
			MQTTService.setNotificationActivityClass(NotificationActivity.class);
			MQTTService.setAppName("AndroidAlarmApp");
			context.startService(new Intent(context, MQTTService.class));
			// mIsBound records whether the bind request was accepted.
			mIsBound = context.bindService(new Intent(context, MQTTService.class), mConnection, Context.BIND_AUTO_CREATE);
		}
		// The push service is checked on its own, so either service can start without the other.
		if (ValtaBexApplication.enablePushService == 1 && !isServiceRunning(context, PushMessageService2.class))
			context.startService(new Intent(context, PushMessageService2.class));
	}

	static boolean isServiceRunning(Context context, Class<?> service) {
		// Matches by class name among the running services that the system reports;
		// Integer.MAX_VALUE asks for all of them.
		for (ActivityManager.RunningServiceInfo info : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE))
			if (info.service.getClassName().equals(service.getName()))
				return true;
		return false;
	}

	/** The picture code that the server asks for after wrong logins. */
	void StartRequestCode() {
		isProgress = true;
		setUIToWait(true);
		// Takes a new sequence but leaves requestSeqLogin2 alone, so the sequence identifies the
		// picture-code reply only.
		final int seq = ++requestSeq;
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.what = MY_MESSAGE_REQUEST_CODE_RESULT;
				msg.arg2 = seq;
				// Uses the shared client as the last login or forget-password click built it, and
				// passes the returned picture on to the handler in obj.
				msg.obj = ValtaBexApplication.mUserSysClient.RequestValidatePic4Login();
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Replaces the image in imageView1; a null bitmap clears it.
	 */
	void ShowRequestCode(Bitmap code) {
		((ImageView) findViewById(R.id.imageView1)).setImageBitmap(code);
	}

	public void OnClickRequestCode(View view) {
		StartRequestCode();
	}

	public void OnClickCountry(View view) {
		// Each item click reaches AccountLoginCountryPickerItem with its index into listCountry,
		// the same path that onCreate uses for the saved country.
		new AlertDialog.Builder(this).setItems(listCountry, new AccountLoginCountryPickerItem(this)).show();
	}

	public void OnClickRegister(View view) {
		startActivity(new Intent(this, AccountRegisterActivity.class));
	}

	public void OnClickForgetPassword(View view) {
		// The screen asks its picture code of the shared client at once; before any login there is none.
		if (ValtaBexApplication.mUserSysClient == null) {
			try {
				// A failure is only logged; the screen still opens.
				ValtaBexApplication.mUserSysClient = new UserSysClient(SystemParameterUtil.getAccountServerAddress(getApplicationContext()),
						SystemParameterUtil.getAccountServerAddress2(getApplicationContext()), null, null);
			} catch (Exception e) {
				ValtaBexApplication.MyLog("e", "myu", "forget password", e);
			}
		}
		startActivity(new Intent(this, AccountForgetPasswordActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != MY_REQUEST_CODE_MAIN)
			return;
		// 9999 logs out, 112244 logs in again with the current fields, and any other result,
		// including a back press, closes this screen too.
		if (resultCode == 9999) {
			// Logged out (or the password changed): no automatic login happens; the field shows the
			// password that the database remembers for the account, as the next start does.
			SystemParameterUtil.setAutoLogin(getApplicationContext(), false);
			((CheckBox) findViewById(R.id.checkBox1)).setChecked(false);
			ShowRememberedPassword();
			// Both shared clients are cleared, so the next login builds a new user client.
			ValtaBexApplication.mUserSysClient = null;
			ValtaBexApplication.mCamCtrlClient = null;
		} else if (resultCode == 112244) {
			OnClickLogin(null);
		} else {
			finish();
		}
	}

	public String getLocaldeviceId(Context _context) {
		return ValtaBexApplication.getLocaldeviceId(_context);
	}

	/** The server list from the provisioning centre of the name server ns; 0 when it came. */
	public static int GetServerCollection(String ns, UserClientServerCollection set) {
		try {
			// A new provisioning client is made for each call; the country comes from the saved
			// setting, not the current pick.
			return new ProviceCenterClient(ns, null, null).RequestAccessProviceCenter(set,
					SystemParameterUtil.getCountry(ValtaBexApplication.mContext));
		} catch (Exception e) {
			ValtaBexApplication.MyLog("e", "myu", "GetServerCollection", e);
			// Any exception gives -14, the same code that the login thread uses for its failures.
			return -14;
		}
	}

	static void WriteLastLogin(String path, String account) {
		try {
			// Missing parent folders are created first; an IOException is only logged, so callers
			// never see a failure.
			new File(path).getParentFile().mkdirs();
			FileWriter writer = new FileWriter(path);
			// FileWriter replaces the file's contents, so the file holds only the latest account.
			writer.write(account);
			writer.close();
		} catch (IOException e) {
			ValtaBexApplication.MyLog("e", "myu", "WriteLastLogin", e);
		}
	}

	/**
	 * Every line is appended with no separators, so a file with line breaks yields one joined
	 * string. A missing file leaves the buffer unchanged, so callers pass an empty one.
	 */
	static void ReadLastLogin(String path, StringBuffer username) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			String str;
			while ((str = reader.readLine()) != null)
				username.append(str);
			reader.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Reads the account as it was typed.
	 */
	public static void ReadLastLogin(StringBuffer username) {
		ReadLastLogin(AutoPath, username);
	}

	/**
	 * Reads the account as it was sent, with its country prefix.
	 */
	public static void ReadLastLoginCC(StringBuffer username) {
		ReadLastLogin(AutoPath + "CC", username);
	}
}
