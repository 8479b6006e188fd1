/*
 * Keeps the app's shared state in static fields: the context, the cloud clients, the signed-in
 * account, feature flags and decoded sensor pictures. onCreate must run first, because it stores
 * mContext, which getSDcardPath, GetVersionCode, isSystemActivtiy, notifyInBackground and isOnline
 * read. Each Check method creates its client only while the field is null, and logs in only when
 * the client reports no session, so later calls reuse the same instance. The methods that return a
 * code give -1 when an exception is thrown. A default crash handler set in onCreate sends stack
 * traces to the SendLog screen and then passes them on.
 */
package my.fun.cam.thinkure;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.ralnoria.arp.admin.AdminClient;
import com.ralnoria.arpclient.ARPSysClient;
import com.ralnoria.cam_ctrl.CameraCtrlClient;
import com.ralnoria.doorbellclient.doorbellclient;
import com.ralnoria.lockclient.MyLockClient;
import com.ralnoria.operation_sys_client.OperationSysClient;
import com.ralnoria.operation_sys_client.TerminalVideoRuntimeInfo;
import com.ralnoria.usersysclient.LoginResult;
import com.ralnoria.usersysclient.UserSysClient;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Surface;

/**
 * The application: holds the clients of the cloud servers and the state that the screens share.
 */
public class ValtaBexApplication extends Application {

	/**
	 * Null until onCreate runs, so the static helpers below need the application to have started.
	 */
	public static Context mContext;

	/**
	 * Each client stays null until something creates it, such as its Check method. The tests set
	 * these back to null to force a fresh instance.
	 */
	public static CameraCtrlClient mCamCtrlClient = null;
	public static UserSysClient mUserSysClient = null;
	public static ARPSysClient mArpSysClient = null;
	public static AdminClient mArpAdminClient = null;
	public static OperationSysClient mOperationSysClient = null;
	public static MyLockClient myLockClient = null;
	public static doorbellclient mydoorbellclient = null;
	public static final Object mutexLockClient = new Object();

	/**
	 * Filled from the stored settings in onCreate.
	 */
	public static String serverAddress = "";
	public static String currentAccount = "";
	public static String currentPassword = "";
	public static String apiKey_google_direction = "";
	public static String tokenHuawai = "";
	public String localVersionName = null;
	/**
	 * Stays null until learnServerVersion reads a non-empty version list, and a failed check
	 * leaves it unchanged.
	 */
	public String serverVersionName = null;

	/**
	 * Every two-letter ISO 3166 country code that the Java runtime knows.
	 */
	public static String[] supportedCoutry = Locale.getISOCountries();
	public static List<String> myListOwnDevice = new ArrayList<String>();
	public static TerminalVideoRuntimeInfo tmpVideoRunTimeInfo = new TerminalVideoRuntimeInfo();
	public static Surface currentSurface = null;
	public static long lastLoginTime = 0;
	static boolean crashHandlerSet = false;
	/**
	 * Drawn once, when the class loads, from 0 up to but not including Integer.MAX_VALUE, because
	 * Math.random is below 1.
	 */
	public static int randomID = (int) (Math.random() * Integer.MAX_VALUE);

	public static int enablePushService = 1, serviceMerged = 0, huawaiPush = 0, isGooglePush = 0;
	public static int isGoogleAPI = 1, isFilterAlarm = 0, isLockSupported = 1, myAccessoryHC = 0, isShowDebug = 0;
	public static int isHardwareDecode = 0, isSplitDecode = 0, isHardwareOpen = 0;
	public static int isMotionDetectChanged = 0, isLoginBadgeCountAdd = 0, isDeviceGPSSupported = 0, isGPSHardcoded = 0,
			isHideAlarmCenter = 0;

	// The sensor pictures, decoded by AccountNewMainActivity.onCreate.
	public static Bitmap bitmapST01, bitmapST02, bitmapST03, bitmapST04, bitmapST11, bitmapST12, bitmapST13, bitmapST21,
			bitmapST22, bitmapST23, bitmapST24, bitmapST31, bitmapST32, bitmapST51, bitmapST61, bitmapST71, bitmapST81,
			bitmapST82, bitmapST83, bitmapST90, bitmapST91, bitmapSTA1, bitmapE8, bitmapEB30, bitmapGD10, bitmapGD33,
			bitmapMS10, bitmapPD20, bitmapPD50, bitmapRC10, bitmapSD05, bitmapSD50, bitmapSK01, bitmapSR30, bitmapWD10;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored before anything else so that the static helpers and the crash handler can use it.
		mContext = this;
		serverAddress = SystemParameterUtil.getNameServerAddress(this);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			localVersionName = info.versionName;
		} catch (Exception e) {
			// The failure is only logged, and localVersionName stays null.
			MyLog("e", "myu", "version name", e);
		}
		// Skipped when getSDcardPath gives "", and mkdirs just returns false when the folder
		// already exists.
		if (getSDcardPath().length() > 0)
			new File(getSDcardPath() + "/thinkure_").mkdirs();

		// A crash is reported on the next start: SendLog takes the stack trace and sends it.
		if (crashHandlerSet)
			return;
		// The flag is static, so a second onCreate in the same process returns above and never
		// wraps the handler around itself.
		crashHandlerSet = true;
		// Kept so that the platform's own crash handling, which normally ends the process, still
		// runs after the log screen has been started.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable ex) {
				StringWriter trace = new StringWriter();
				ex.printStackTrace(new PrintWriter(trace));
				// Marks in the settings that a log is waiting, then starts SendLog with the trace
				// text.
				SystemParameterUtil.setSendLog(mContext, 1);
				Intent intent = new Intent(mContext, SendLog.class);
				intent.putExtra("logException", trace.toString());
				// Needed because mContext is the application, not an activity, and Android refuses
				// to start an activity from such a context without a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
				if (previous != null)
					previous.uncaughtException(thread, ex);
			}
		});
	}

	/**
	 * Learns the newest version that the update server holds: the serverVersionName that the
	 * update checks of the settings compare the local version with. Network: not on the UI thread.
	 */
	public void learnServerVersion() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://" + SystemParameterUtil.getUpdateServerIP(this)
					+ ":8080/SoftUpdate/MobileSoftwareVersionQueryAction.action").openConnection();
			// Three seconds each for connecting and reading, so an unreachable server fails within
			// seconds, but the call still blocks the calling thread until then.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			// Enabling output makes HttpURLConnection send a POST that carries the form body
			// written below.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Only versionid varies, and it is URL-encoded: a version "2.1 beta" is sent as
			// "2.1+beta".
			conn.getOutputStream().write(("osid=android&downloadcount=-1&vendorid=AlarmSecur&baseversionid=AlarmPanel&versionid="
					+ URLEncoder.encode(localVersionName, "utf-8")).getBytes());
			// Any status other than 200 leaves serverVersionName as it was.
			if (conn.getResponseCode() != 200)
				return;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Copies the whole body in reads of up to 1 KB until read returns -1 at the end of the
			// stream.
			for (int len; (len = in.read(buffer)) != -1;)
				body.write(buffer, 0, len);
			in.close();
			// As the checks read the list: its last packet is the newest.
			JSONArray list = new JSONObject(body.toString()).getJSONArray("list");
			// An empty list also leaves serverVersionName unchanged.
			if (list.length() > 0)
				serverVersionName = list.getJSONObject(list.length() - 1).getString("updateVersion");
		} catch (Exception e) {
			// Timeouts, malformed JSON and a missing "list" or "updateVersion" key all end here
			// and are only logged.
			MyLog("e", "myu", "learnServerVersion", e);
		}
	}

	/**
	 * The same as the four-argument form with no throwable, so no stack trace is logged.
	 */
	public static void MyLog(String level, String tag, String msg) {
		MyLog(level, tag, msg, null);
	}

	public static void MyLog(String level, String tag, String msg, Throwable tr) {
		// "e" logs as an error, "i" as info, and any other string, such as "w", as debug.
		// Prefixing "" turns a null msg into the text "null".
		if (level.equals("e"))
			Log.e(tag, "" + msg, tr);
		else if (level.equals("i"))
			Log.i(tag, "" + msg, tr);
		else
			Log.d(tag, "" + msg, tr);
	}

	// The services' log.
	public static void MyLogS(String level, String tag, String msg) {
		// Writes to the same log as MyLog and adds nothing of its own.
		MyLog(level, tag, msg, null);
	}

	public static void MyLogS(String level, String tag, String msg, Throwable tr) {
		MyLog(level, tag, msg, tr);
	}

	/**
	 * The SD card, or the program's own storage when there is none. "" before the application
	 * starts: SystemParameterUtil then keeps its values in the preferences.
	 */
	public static String getSDcardPath() {
		// Only the MEDIA_MOUNTED state counts, so a card mounted read-only falls through to the
		// internal files folder.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return Environment.getExternalStorageDirectory().getPath();
		return mContext == null ? "" : mContext.getFilesDir().getPath();
	}

	/**
	 * Gives a per-device id for logins: the telephony device id if there is one, else the Wi-Fi
	 * MAC with each colon turned into "a", prefixed with "thinkure_". A MAC "00:1A:2B" becomes
	 * "thinkure_00a1Aa2B". Returns null when both sources give null, and returns a blank value
	 * without the prefix.
	 */
	public static String getLocaldeviceId(Context _context) {
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		try {
			// Any exception here, such as a missing phone permission, is swallowed and treated as
			// no id.
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
		}
		// A blank telephony id counts as none, so it falls back to the MAC as well.
		if (deviceId == null || deviceId.trim().length() == 0) {
			WifiManager wm = (WifiManager) _context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			deviceId = wm.getConnectionInfo().getMacAddress();
			if (deviceId != null)
				deviceId = deviceId.replaceAll(":", "a");
		}
		if (deviceId != null && deviceId.trim().length() > 0) {
			deviceId = "thinkure_" + deviceId;
		}
		return deviceId;
	}

	/** Creates the camera-control client when there is none, and logs it in when it is not. */
	public static int CheckmCamCtrlClient(String account, String password, Context context) {
		try {
			// Both the primary and the secondary account-server addresses come from the stored
			// settings.
			if (mCamCtrlClient == null)
				mCamCtrlClient = new CameraCtrlClient(SystemParameterUtil.getAccountServerAddress(context),
						SystemParameterUtil.getAccountServerAddress2(context), null, null);
			// Returns RequestLogin's code only when a login was tried. An already authenticated
			// client falls through to 0, the same value the tests expect from a successful login.
			if (!mCamCtrlClient.IsAuthencated())
				return mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(context));
		} catch (Exception e) {
			MyLog("e", "myu", "CheckmCamCtrlClient", e);
			// -1 marks a thrown exception, as opposed to a code that the server returned from the
			// login.
			return -1;
		}
		return 0;
	}

	/** Creates the user-system client when there is none, and logs it in when it has no user. */
	public static int CheckmUserSysClient(String account, String password, Context context) {
		try {
			if (mUserSysClient == null)
				mUserSysClient = new UserSysClient(SystemParameterUtil.getAccountServerAddress(context),
						SystemParameterUtil.getAccountServerAddress2(context), null, null);
			// A null or empty user id means no login yet; any other id is reused without asking
			// the server.
			if (mUserSysClient.getmUserID() == null || mUserSysClient.getmUserID().length() == 0) {
				// Sends this phone's id from getLocaldeviceId together with the stored country.
				LoginResult result = mUserSysClient.RequestUserLogin2(account, password, getLocaldeviceId(context),
						SystemParameterUtil.getCountry(context));
				return result.getResult();
			}
		} catch (Exception e) {
			MyLog("e", "myu", "CheckmUserSysClient", e);
			return -1;
		}
		return 0;
	}

	/** 0 when the alarm-service client is there and logged in. */
	public static int CheckArpSysClient(String account, String password, Context context) {
		try {
			if (mArpSysClient == null)
				mArpSysClient = new ARPSysClient(SystemParameterUtil.getAccountServerAddress(context),
						SystemParameterUtil.getAccountServerAddress2(context), null, null);
			// Unlike the camera and user logins, this one passes no country.
			if (!mArpSysClient.IsAuthencated())
				return mArpSysClient.RequestLogin(account, password);
		} catch (Exception e) {
			MyLog("e", "myu", "CheckArpSysClient", e);
			return -1;
		}
		return 0;
	}

	public static void CheckOperationSysClient(Context context) {
		try {
			// Only creates the client and never logs in. A failure leaves the field null, with
			// only a log line.
			if (mOperationSysClient == null)
				mOperationSysClient = new OperationSysClient(SystemParameterUtil.getAccountServerAddress(context),
						SystemParameterUtil.getAccountServerAddress2(context), null, null);
		} catch (Exception e) {
			MyLog("e", "myu", "CheckOperationSysClient", e);
		}
	}

	/** The telephone country code of an ISO 3166 country, e.g. "86" for "CN". */
	public static String GetCountryZipCode(String countryCode) {
		// libphonenumber returns 0 for a region it does not know, such as "ZZ", and that 0 becomes
		// "".
		int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode);
		return code == 0 ? "" : "" + code;
	}

	public static int GetCountryDrawable(String countryCode) {
		// The argument is ignored, so every country gets the same flag picture.
		return R.drawable.country_flag;
	}

	public static int GetVersionCode() {
		try {
			// Gives 0 when the package lookup fails, including before onCreate has set mContext.
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** A device's group (its serial, the name it is known by on the relay server) is its id. */
	public static String camID2GroupName(String devId) {
		return devId;
	}

	/** Whether the activity is one of this program's own. */
	public static boolean isSystemActivtiy(ComponentName cn) {
		// A null component gives false. Otherwise only the package names are compared, so any
		// class under this package matches.
		return cn != null && cn.getPackageName().equals(mContext.getPackageName());
	}

	/**
	 * Posts the notification that a screen leaves when another program comes on top, opening
	 * contentIntent. Its id is 22222, which each screen clears when it is shown again. From
	 * Android 8 it goes to the push service's connection-status channel.
	 */
	public static void notifyInBackground(Notification notification, PendingIntent contentIntent) {
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Set before the rebuild below so that the recovered builder keeps it.
		notification.contentIntent = contentIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists does not add a second channel, so this
			// runs on every call.
			nm.createNotificationChannel(new NotificationChannel("channel_2", mContext.getString(R.string.my_channel_connection_status), NotificationManager.IMPORTANCE_LOW));
			// From Android 8 on, an app targeting that version must give each notification a
			// channel, so it is rebuilt with channel_2 and uses its ticker text as the title.
			notification = Notification.Builder.recoverBuilder(mContext, notification).setChannelId("channel_2").setContentTitle(notification.tickerText).build();
		}
		// The id is fixed, so each call replaces the previous notification instead of adding
		// another.
		nm.notify(22222, notification);
	}

	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that exists but is not connected, counts as offline.
		return info != null && info.isAvailable() && info.isConnected();
	}
}
