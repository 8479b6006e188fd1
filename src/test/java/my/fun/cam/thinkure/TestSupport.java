package my.fun.cam.thinkure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.demotest.GuideActivity;
import com.ralnoria.usersysclient.UserRegisterInfo;
import com.ralnoria.usersysclient.UserSysClient;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * What the tests of every part share: the stand-in server (started once per JVM, never stopped:
 * use {@link #server()}, not StubServer.start()), the app pointed at it through its own settings,
 * a user registered and logged in through the app's own code, a bounded wait, and the texts a
 * screen or dialog shows. Files that SystemParameterUtil keeps outlive a test (its path is fixed
 * when the class loads), so each helper sets what it relies on.
 */
public final class TestSupport {
	public static final String PASSWORD = "secret1";
	private static StubServer server;
	private static int users;

	private TestSupport() {}

	/** The stand-in server on 127.0.0.1. */
	public static synchronized StubServer server() throws Exception {
		if (server == null)
			server = StubServer.start();
		return server;
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Points the app at the stand-in server as a user would: name server 127.0.0.1 (server index 1). */
	public static void useServer() throws Exception {
		server();
		// the two facts a phone gives that Robolectric does not: background data on, and the device
		// id in the system settings (a phone forwards it from Secure); the MQTT service reads both
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
		Settings.System.putString(context().getContentResolver(), Settings.System.ANDROID_ID, "a15b15c15d15");
		SystemParameterUtil.SetNameServerAddress(context(), StubServer.HOST);
		SystemParameterUtil.setServerIndex(context(), 1);
	}

	/**
	 * Opens the login screen after the first-run guide was seen, and waits until it has refreshed
	 * the server list from the name server (which stores 127.0.0.1 for every service).
	 */
	public static AccountLoginActivity startLogin() throws Exception {
		useServer();
		waitForMainScreenWorkers();
		// A new start of the app: no client of an earlier test's session.
		ValtaBexApplication.mUserSysClient = null;
		ValtaBexApplication.mCamCtrlClient = null;
		ValtaBexApplication.myLockClient = null;
		ValtaBexApplication.mArpSysClient = null;
		AccountNewMainActivity.listCameraChecking.clear();
		GuideActivity.WriteLastVersion("" + ValtaBexApplication.GetVersionCode());
		Dialog before = dialog();
		AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
		waitFor("the server list", () -> !AccountLoginActivity.isProgress);
		assertSame("refresh failed: " + dialogTexts(), before, dialog());
		assertEquals(StubServer.HOST, SystemParameterUtil.getAccountServerAddress(context()));
		return login;
	}

	/**
	 * Waits until no worker of an earlier test's main screen runs (handling the messages they post):
	 * they log the shared camera client in again, for their own user, once a new login drops it.
	 * None may run for 200 ms: the last message of one that ended, handled meanwhile, may start others.
	 */
	static void waitForMainScreenWorkers() {
		long[] noneSince = {Long.MAX_VALUE};
		waitFor("the workers of an earlier main screen", () -> {
			noneSince[0] = worker(null) != null ? Long.MAX_VALUE : Math.min(noneSince[0], System.currentTimeMillis());
			return System.currentTimeMillis() - noneSince[0] >= 200;
		});
	}

	/** Another thread that runs the main screen's method (any of its code when null), or null. */
	static Thread worker(String method) {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			if (t.getKey() != Thread.currentThread())
				for (StackTraceElement e : t.getValue())
					if (e.getClassName().startsWith(AccountNewMainActivity.class.getName()) && (method == null || e.getMethodName().equals(method)))
						return t.getKey();
		return null;
	}

	/** Starts the screen with the intent and waits while it is busy. */
	public static <T extends Activity> T open(Class<T> screen, Intent i) {
		T a = Robolectric.buildActivity(screen, i).setup().get();
		waitWhileBusy();
		return a;
	}

	/** Starts the screen that the other one started last (asserting that it is this one). */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return open(screen, i);
	}

	/** A new account registered by e-mail with the picture code, as the register screen does it. */
	public static String register(String password) throws Exception {
		String account = "user" + (++users) + "@example.com";
		UserSysClient client = new UserSysClient(SystemParameterUtil.getAccountServerAddress(context()),
				SystemParameterUtil.getAccountServerAddress2(context()), null, null);
		client.RequestValidatePic4Register();
		UserRegisterInfo info = new UserRegisterInfo();
		info.setUserID(account);
		info.setUserPasswd(password);
		info.setValidateCode4Email(server().lastPictureCode());
		info.setCountryCode("US");
		assertEquals(0, client.RequestRegister4Email(info));
		// A test that then logs in with its own client names the account first, as the login screen does.
		ValtaBexApplication.currentAccount = account;
		return account;
	}

	/**
	 * Types the account and password on the login screen and taps log in; returns the intent of the
	 * main screen it opens (extras "account" and "password"), to start it with Robolectric.buildActivity.
	 */
	public static Intent logIn(AccountLoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.editText1)).setText(account);
		((EditText) login.findViewById(R.id.editText2)).setText(password);
		login.findViewById(R.id.button1).performClick();
		// (a crash report that a worker left behind by an earlier test may be started too: it is passed over)
		Intent[] main = new Intent[1];
		try {
			waitFor("the main screen", () -> {
				for (Intent i; main[0] == null && (i = shadowOf(login).getNextStartedActivity()) != null;)
					if (i.getComponent().getClassName().equals(AccountNewMainActivity.class.getName()))
						main[0] = i;
				return main[0] != null;
			});
		} catch (AssertionError e) {
			throw new AssertionError("no main screen after logging in; shown: " + dialogTexts());
		}
		return main[0];
	}

	/** A new user, registered and logged in on the login screen: the intent of the main screen. */
	public static Intent newUserLoggedIn() throws Exception {
		AccountLoginActivity login = startLogin();
		return logIn(login, register(PASSWORD), PASSWORD);
	}

	/**
	 * Menu (the user centre, as the main screen of that intent opens it) -> system setting: the
	 * account settings. The main screen itself is not started: its workers outlive a test.
	 */
	public static AccountSettingActivity accountSettings(Intent main) {
		Intent menu = new Intent(context(), AccountUserCenterActivity.class).putExtras(main.getExtras());
		AccountUserCenterActivity center = open(AccountUserCenterActivity.class, menu);
		row(center, center.getString(R.string.my_system_setting)).performClick();
		return next(center, AccountSettingActivity.class);
	}

	/** The row of the screen's list (listView1) that shows text. */
	public static View row(Activity screen, String text) {
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text.equals(list.getAdapter().getItem(i)))
				return list.getAdapter().getView(i, null, list);
		throw new AssertionError("no row " + text);
	}

	/** Idles the main looper while the app's worker threads run, until done holds (at most 10 s). */
	public static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until no progress dialog shows: the screens show one while their worker runs. */
	public static void waitWhileBusy() {
		waitFor("the work behind the progress dialog", () -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof ProgressDialog && d.isShowing())
					return false;
			return true;
		});
	}

	/** The dialog shown last that is still showing, progress dialogs aside; null if none. */
	public static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog))
				return shown.get(i);
		return null;
	}

	/** The texts of {@link #dialog()}, or null. */
	public static String dialogTexts() {
		Dialog d = dialog();
		return d == null ? null : texts(d.getWindow().getDecorView());
	}

	/** Waits until a dialog shows, and returns its texts. */
	public static String waitForDialog() {
		waitFor("a dialog", () -> dialog() != null);
		return dialogTexts();
	}

	/** Taps the visible view under root that shows text (a button without an id, say). */
	public static void click(View root, String text) {
		View v = find(root, text);
		if (v == null)
			throw new AssertionError("nothing shows " + text + " in\n" + texts(root));
		v.performClick();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View v = find(((ViewGroup) view).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	/** The texts that the visible views under view show (an empty field its hint), one a line. */
	public static String texts(View view) {
		StringBuilder b = new StringBuilder();
		texts(view, b);
		return b.toString();
	}

	private static void texts(View view, StringBuilder b) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0)
				b.append(shown).append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), b);
	}
}
