/*
 * Exercises the settings screens under Robolectric against the local test server. Preference
 * screens are driven by tapping list rows by key or title, and their choices are checked by
 * opening a fresh screen and reading SystemParameterUtil. The wizard tests first write Wi-Fi
 * settings into the camera over a direct connection, then walk from the main screen's Add through
 * each wizard step, switching the phone's reported Wi-Fi between the home network and the camera's
 * access point. Other tests cover the help page, crash reports, update checks with download, and
 * the notification shown while another program is on top. Reflection reads the wizard's handler
 * and thread and the server's uploaded files.
 */
package my.fun.cam.thinkure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.WifiConfigure;
import com.example.androidalarmtarget_account.MQTTService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import stubserver.StubServer;

/** System settings, preference screens, setup wizard, help, send log and update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private StubServer server;
	private Application app;

	/** The app's own server settings point at the stand-in server. */
	@Before
	public void pointAtServer() throws Exception {
		server = TestSupport.server();
		TestSupport.useServer();
		app = RuntimeEnvironment.getApplication();
		SystemParameterUtil.setAccountServerIP(app, StubServer.HOST);
		SystemParameterUtil.setAccountServerIP2(app, StubServer.HOST);
		SystemParameterUtil.setUpdateServerIP(app, StubServer.HOST);
		// Cleared so the next screen that needs the operation client makes one against this
		// server.
		ValtaBexApplication.mOperationSysClient = null;
	}

	private static void waitFor(BooleanSupplier condition) {
		TestSupport.waitFor("the screen", condition);
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup() runs create, start, post-create and resume; idling the main looper then runs
		// whatever those steps posted.
		T a = Robolectric.buildActivity(c, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	private <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent(app, c));
	}

	/** Taps the preference with this key (or else title) in the screen's list, as a user does. */
	private static void tap(PreferenceActivity a, String key) {
		// Matches each row's key first and then its title, and clicks the first match; if no row
		// matches, the test fails with the key in the message.
		ListView list = a.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof Preference && (key.equals(((Preference) adapter.getItem(i)).getKey())
					|| key.equals(String.valueOf(((Preference) adapter.getItem(i)).getTitle())))) {
				list.performItemClick(null, i, adapter.getItemId(i));
				ShadowLooper.idleMainLooper();
				return;
			}
		fail("no preference " + key);
	}

	private static void back(Activity a) {
		// Both the down and the up events are sent, as a real key press delivers them.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	/** The activity that a starts next, checked to be of class c, started as the system would. */
	private static <T extends Activity> T follow(Activity a, Class<T> c) {
		// getNextStartedActivity removes the intent from the queue, so each call follows the next
		// screen in turn.
		return follow(a, shadowOf(a).getNextStartedActivity(), c);
	}

	private static <T extends Activity> T follow(Activity a, Intent next, Class<T> c) {
		// Checks the started class before building it, so a wrong screen fails here rather than at
		// a cast.
		assertEquals(c.getName(), next.getComponent().getClassName());
		return start(c, next);
	}

	private static boolean checked(PreferenceActivity a, String key) {
		return ((CheckBoxPreference) a.findPreference(key)).isChecked();
	}

	@Test
	public void warningSettingsAreKeptAndApplied() {
		SystemSettingActivity system = start(SystemSettingActivity.class);
		tap(system, "warning");
		WarningSettingActivity warning = follow(system, WarningSettingActivity.class);
		// Push starts out checked for a new install.
		assertTrue(checked(warning, "start_alarm_center_service"));
		tap(warning, "start_alarm_center_service");
		tap(warning, "warning_sound");
		back(warning);
		assertTrue(warning.isFinishing());
		// Turning push off starts no service.
		assertEquals(null, shadowOf(app).getNextStartedService());

		// A new screen, as after a restart, reads the choices back; the services follow them.
		tap(system, "warning");
		warning = follow(system, WarningSettingActivity.class);
		assertFalse(checked(warning, "start_alarm_center_service"));
		assertFalse(checked(warning, "warning_sound"));
		// Vibrate was not tapped, so it keeps its default of on.
		assertTrue(checked(warning, "warning_vibrate"));
		assertFalse(SystemParameterUtil.isStartAlarmCenterService(app));
		assertFalse(SystemParameterUtil.isHomeWarningSound(app));
		// Push on again starts the MQTT service (its binding is the push part's, left out here).
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, MQTTService.class));
		tap(warning, "start_alarm_center_service");
		back(warning);
		// Turning push back on starts the MQTT service when the screen is left.
		assertEquals(MQTTService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void snapFormatIsKept() {
		SnapSettingActivity snap = start(SnapSettingActivity.class);
		// The default summary reads "JPEG " with a trailing space.
		assertEquals("JPEG ", snap.findPreference("snap_format").getSummary().toString());
		tap(snap, "snap_format");
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// The first item of the choice list is PNG, stored as the value "0".
		choice.getListView().performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals("PNG", snap.findPreference("snap_format").getSummary().toString());

		// A new screen reads the stored value back.
		snap = start(SnapSettingActivity.class);
		assertEquals("0", ((ListPreference) snap.findPreference("snap_format")).getValue());
		assertEquals("PNG", snap.findPreference("snap_format").getSummary().toString());
		// The value "0" is kept as the format "png".
		assertEquals("png", SystemParameterUtil.getSnapFormat(app));
	}

	@Test
	public void flowmeterShowsTheCamerasStatusAndLocalManagerItsEntries() {
		// The buffer is 140 bytes, little-endian: 16 leading bytes, two ints, a 16-byte network
		// name, three ints, a 64-byte station text and three longs.
		ByteBuffer status = ByteBuffer.allocate(16 + 8 + 16 + 12 + 64 + 24).order(ByteOrder.LITTLE_ENDIAN);
		// "UNICOM" is 6 bytes, padded with 10 zeros to fill its 16.
		status.put(new byte[16]).putInt(1).putInt(1).put("UNICOM".getBytes()).put(new byte[10]).putInt(3).putInt(20).putInt(1);
		// "cell 4217" is 9 bytes plus 55 zeros, making 64; the longs are in KB, so 100 shows as
		// "100KB", 1536/1024 as "1.50MB" and 2048/1024 as "2.00MB".
		status.put("cell 4217".getBytes()).put(new byte[55]).putLong(100).putLong(1536).putLong(2048);
		Intent intent = new Intent(app, Flowmeter3GActivity.class).putExtra("3GStatusByte", status.array());
		Flowmeter3GActivity flow = start(Flowmeter3GActivity.class, intent);
		assertEquals(app.getString(R.string.Status_Normal), flow.findPreference("SIMCardState").getSummary());
		assertEquals(app.getString(R.string.Quality_Good), flow.findPreference("ThreeGSignal").getSummary());
		assertEquals("UNICOM", flow.findPreference("ThreeGNetworkType").getSummary());
		assertEquals("cell 4217", flow.findPreference("ThreeGStationInfo").getSummary());
		assertEquals("100KB", flow.findPreference("current_link_flow").getSummary());
		assertEquals("1.50MB", flow.findPreference("current_day_flow").getSummary());
		assertEquals("2.00MB", flow.findPreference("current_month_flow").getSummary());

		LocalManagerSettingActivity local = start(LocalManagerSettingActivity.class);
		// The local manager lists three entries.
		assertEquals(3, local.getListView().getAdapter().getCount());
	}

	@Test
	public void wifiAddRunsTheSetupWizardAndTheCameraKeepsTheChosenNetwork() throws Exception {
		cameraHears("Home", "Cafe", "Office");
		AccountNewMainActivity main = Robolectric.buildActivity(AccountNewMainActivity.class, TestSupport.newUserLoggedIn()).setup().get();
		TestSupport.waitWhileBusy();
		SetupWizardSettingActivity wifiStep = wizardFromMain(main);
		// The camera's Wi-Fi was seeded off, so the step opens with it unchecked.
		assertFalse(checked(wifiStep, "EnableWIFI"));
		tap(wifiStep, "EnableWIFI");
		// Tapping a network row by its title opens the key dialog.
		tap(wifiStep, "Office");
		Dialog key = TestSupport.dialog();
		((EditText) key.findViewById(R.id.Password)).setText("pw-4217 ");
		key.findViewById(R.id.SavePassword).performClick();
		tap(wifiStep, "EnableDHCP");
		wifiStep.findViewById(R.id.finish_btn).performClick();
		waitFor(() -> wifiStep.isFinishing());
		SetupFinishActivity finish = follow(wifiStep, SetupFinishActivity.class);
		finish.findViewById(R.id.setup_finish_btn).performClick();
		assertTrue(finish.isFinishing());
		// After the finish screen closes, system settings opens next.
		assertEquals(SystemSettingActivity.class.getName(),
				shadowOf(finish).getNextStartedActivity().getComponent().getClassName());

		// Read back through the wizard: the chosen network in use with its key, DHCP on, each network once.
		SetupWizardSettingActivity again = wizardFromMain(main);
		assertTrue(checked(again, "EnableWIFI"));
		assertTrue(checked(again, "EnableDHCP"));
		assertEquals(app.getString(R.string.Already_Connect_To) + "Office", again.findPreference("EnableWIFI").getSummary().toString());
		PreferenceGroup networks = (PreferenceGroup) again.findPreference("ActiveAPList");
		assertEquals(3, networks.getPreferenceCount());
		// Seeded as Home, Cafe, Office, the networks are listed as Office, Cafe, Home, and each
		// appears once.
		assertEquals("Office Cafe Home", networks.getPreference(0).getTitle() + " " + networks.getPreference(1).getTitle() + " "
				+ networks.getPreference(2).getTitle());
		tap(again, "Office");
		assertEquals("pw-4217", ((EditText) TestSupport.dialog().findViewById(R.id.Password)).getText().toString());
	}

	/** The camera remembers Home; the user turns its Wi-Fi on and finishes without picking a network again. */
	@Test
	public void wizardFinishedWithoutPickingKeepsTheCamerasNetwork() throws Exception {
		cameraHears("Home", "Cafe");
		AccountNewMainActivity main = Robolectric.buildActivity(AccountNewMainActivity.class, TestSupport.newUserLoggedIn()).setup().get();
		TestSupport.waitWhileBusy();
		SetupWizardSettingActivity wifiStep = wizardFromMain(main);
		tap(wifiStep, "EnableWIFI");
		wifiStep.findViewById(R.id.finish_btn).performClick();
		waitFor(() -> wifiStep.isFinishing());
		// Home, the remembered first network, stays in use after finishing.
		assertEquals(app.getString(R.string.Already_Connect_To) + "Home", wizardFromMain(main).findPreference("EnableWIFI").getSummary().toString());
	}

	/** A half-typed address is refused in the wizard, and the camera's address stays. */
	@Test
	public void wizardRefusesAHalfTypedAddress() throws Exception {
		cameraHears("Home");
		AccountNewMainActivity main = Robolectric.buildActivity(AccountNewMainActivity.class, TestSupport.newUserLoggedIn()).setup().get();
		TestSupport.waitWhileBusy();
		SetupWizardSettingActivity wifiStep = wizardFromMain(main);
		tap(wifiStep, "IPAddress");
		EditTextPreference ip = (EditTextPreference) wifiStep.findPreference("IPAddress");
		// An address with only three parts is refused.
		ip.getEditText().setText("192.168.1");
		((AlertDialog) ip.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.account_not_ip), ShadowToast.getTextOfLatestToast());
		// The summary keeps the camera's address of 0.0.0.0.
		assertEquals("0.0.0.0", ip.getSummary().toString());
	}

	/** The wizard's steps end their worker threads when they are closed. */
	@Test
	public void wizardStepsEndTheirWorkerThreadsWhenClosed() throws Exception {
		ActivityController<SetupWizardSettingOneActivity> one = Robolectric.buildActivity(SetupWizardSettingOneActivity.class).setup();
		// The first step's worker must have made its handler before the thread field is read.
		waitFor(() -> handlerReady(one.get()));
		// An empty configuration array is enough to open the Wi-Fi step.
		Intent config = new Intent(app, SetupWizardSettingActivity.class).putExtra("WIFIConfigByte", new byte[0]);
		ActivityController<SetupWizardSettingActivity> wifiStep = Robolectric.buildActivity(SetupWizardSettingActivity.class, config).setup();
		waitFor(() -> handlerReady(wifiStep.get()));
		// The private worker threads are read before destroy, because the screens are gone
		// afterwards.
		Thread first = (Thread) field(one.get(), "mHandlerThread"), second = (Thread) field(wifiStep.get(), "mHandlerThread");
		one.destroy();
		wifiStep.destroy();
		// Each join waits at most 5 s, so a thread that does not end fails the assertion instead
		// of hanging the test.
		first.join(5000);
		second.join(5000);
		assertFalse(first.isAlive() || second.isAlive());
	}

	/** The wizard's Wi-Fi step, left for another program, leaves a notification that leads back to the login. */
	@Test
	public void wizardLeftForAnotherProgramLeavesANotification() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		// With the launcher as the top task, pausing the step looks as if the user left for
		// another program.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		Intent config = new Intent(app, SetupWizardSettingActivity.class).putExtra("WIFIConfigByte", new byte[0]);
		Robolectric.buildActivity(SetupWizardSettingActivity.class, config).setup().pause();
		// The notification is looked up by id 22222, and its tap leads to the login screen.
		Notification left = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(22222);
		assertEquals(AccountLoginActivity.class.getName(), shadowOf(left.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/**
	 * The camera behind the access point 3gcam_4217 (the native stand-in keeps its Wi-Fi settings):
	 * it hears these networks, the first one remembered, open the second, WPA2 the others; its Wi-Fi
	 * and DHCP are off.
	 */
	private static void cameraHears(String... ssid) throws Exception {
		CameraDriver camera = new CameraDriver();
		// Connects straight to the camera's address on the access point, with no cloud login.
		camera.ConnectCameraDirectly("192.168.78.1", 9996, "admin", null, 0);
		WifiConfigure c = new WifiConfigure();
		// Only the first ApCount entries of ApList are filled.
		c.ApCount = ssid.length;
		for (int i = 0; i < ssid.length; i++) {
			c.ApList[i].id = i;
			c.ApList[i].SSID = ssid[i];
			// Index 1 gets auth mode 0 and every other index gets mode 4.
			c.ApList[i].AuthMode = i == 1 ? 0 : 4;
		}
		assertEquals(0, camera.SetWifiConfig(c));
		// Disconnects before the wizard makes its own connection later in the test.
		camera.DisConnect();
	}

	/**
	 * Main screen, Add, "Wifi Add": the Wi-Fi add leads into the setup wizard, which asks to join the
	 * camera's access point, connects to the camera and shows its Wi-Fi settings (returned, ready).
	 */
	private SetupWizardSettingActivity wizardFromMain(AccountNewMainActivity main) {
		main.OnClickAdd(null);
		// Add opens the device-add chooser; its intent is kept to return the result to it.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		AccountDeviceAddActivity add = start(AccountDeviceAddActivity.class, chooser);
		add.OnClickWifiAdd(null);
		// The chooser's result is handed back to the main screen, which then starts the Wi-Fi add
		// screen.
		shadowOf(main).receiveResult(chooser, shadowOf(add).getResultCode(), null);
		Intent wifiAddIntent = shadowOf(main).getNextStartedActivity();
		AccountCameraAddWifiActivity wifiAdd = follow(main, wifiAddIntent, AccountCameraAddWifiActivity.class);
		SetupWizardSettingFirActivity first = follow(wifiAdd, SetupWizardSettingFirActivity.class);
		first.findViewById(R.id.setup_first_next).performClick();
		assertTrue(first.isFinishing());
		// On the home Wi-Fi the next step asks the user to join the camera's access point first.
		joinWifi("home");
		final SetupWizardSettingOneActivity one = follow(first, SetupWizardSettingOneActivity.class);
		// While the phone is on the home Wi-Fi, this step asks the user to join the camera's
		// access point.
		assertEquals(app.getString(R.string.setup_wizard_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Switches the reported Wi-Fi to the camera's access point before the connection check.
		joinWifi("3gcam_4217");
		waitFor(() -> handlerReady(one));
		one.findViewById(R.id.check_connect).performClick();
		// Next is enabled only after the connection check has succeeded.
		waitFor(() -> one.findViewById(R.id.next).isEnabled());
		one.findViewById(R.id.next).performClick();
		waitFor(() -> one.isFinishing());
		final SetupWizardSettingActivity wifiStep = follow(one, SetupWizardSettingActivity.class);
		waitFor(() -> handlerReady(wifiStep));
		// the main screen reads the Wi-Fi add's result when the wizard is closed
		shadowOf(main).receiveResult(wifiAddIntent, shadowOf(wifiAdd).getResultCode(), null);
		// The Wi-Fi add screen has set its result code to 54321 by now.
		assertEquals(54321, shadowOf(wifiAdd).getResultCode());
		return wifiStep;
	}

	/** Whether the screen's worker thread has made its handler (the screen's buttons post to it). */
	private static boolean handlerReady(Activity a) {
		try {
			// The handler exists only once the worker thread has started, and taps before then
			// would find nothing to post to.
			return field(a, "mEventHandler") != null;
		} catch (Exception e) {
			// Reflection errors become an unchecked error, because the waiting lambda cannot throw
			// checked exceptions.
			throw new AssertionError(e);
		}
	}

	private void joinWifi(String ssid) {
		// Replaces the connection info the Wi-Fi manager reports, which the wizard reads to tell
		// which network the phone is on.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID(ssid);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	@Test
	public void helpPageOpensOrOffersRefresh() throws Exception {
		final AccountHelpActivity help = start(AccountHelpActivity.class);
		final WebView page = (WebView) help.findViewById(R.id.webView1);
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		// The help page is loaded from the account server's help_en_and.html with a query string.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:8080/User-Sys/help_en_and.html?"));
		// what the web view shows there: the help page, without a session
		java.net.URLConnection c = new java.net.URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		assertTrue(c.getContentType().startsWith("text/html"));
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("<title>Usage help</title>"));

		// No account server answers: the screen offers Refresh instead of the page.
		SystemParameterUtil.setAccountServerIP(app, "127.0.0.2");
		final AccountHelpActivity offline = start(AccountHelpActivity.class);
		waitFor(() -> offline.findViewById(R.id.button1).getVisibility() == View.VISIBLE);
		// With no server reachable, no URL is loaded into the web view.
		assertEquals(null, shadowOf((WebView) offline.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void crashIsReportedToTheOperationServer() throws Exception {
		// The exception is uncaught on a new thread, so the app's default uncaught-exception
		// handler deals with it.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash-17");
		});
		crashing.start();
		crashing.join();
		// The handler sets the send-log flag to 1 and starts SendLog with the exception text.
		assertEquals(1, SystemParameterUtil.getSendLog(app));
		Intent report = shadowOf(app).getNextStartedActivity();
		assertEquals(SendLog.class.getName(), report.getComponent().getClassName());
		assertTrue(report.getStringExtra("logException").contains("crash-17"));
		// SendLog uploads the zipped log to the operation server.
		start(SendLog.class, report);
		// The stand-in keeps uploaded crash files by path; the zipped log names the exception.
		@SuppressWarnings("unchecked")
		Map<String, byte[]> files = (Map<String, byte[]>) field(server, "files");
		// Waits until any uploaded file is a zip whose myerror.log names the exception.
		waitFor(() -> files.values().stream().anyMatch(zip -> log(zip).contains("crash-17")));

		// The next screen opened after the crash only clears the flag and closes.
		SystemSettingActivity next = start(SystemSettingActivity.class);
		assertTrue(next.isFinishing());
		// The flag is back to 0 after that screen.
		assertEquals(0, SystemParameterUtil.getSendLog(app));
	}

	/** The text of the zip's entry myerror.log, "" if it has none. */
	private static String log(byte[] zip) {
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			// Reads entries in order and returns the text of the first one named myerror.log.
			for (ZipEntry e; (e = in.getNextEntry()) != null;)
				if (e.getName().equals("myerror.log"))
					return new String(in.readAllBytes());
		} catch (IOException e) {
			// not a zip
		}
		// Returns "" when the bytes are not a zip or the zip has no myerror.log.
		return "";
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's runtime class, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void accountSettingsUpdateOffersOnlyANewerVersion() throws Exception {
		// 2.0.2 is newer than the app's 1.0, so an upgrade is offered.
		server.publishSoftware("2.0.2", "quicker start", new byte[] {2});
		AccountSettingActivity settings = TestSupport.accountSettings(TestSupport.newUserLoggedIn());
		TestSupport.row(settings, app.getString(R.string.MenuUpdate)).performClick();
		// the tap returns before the server answers: the check runs off the UI thread
		assertEquals(null, shadowOf(settings).peekNextStartedActivity());
		// settings is reassigned below, so the lambda is given this effectively-final copy.
		AccountSettingActivity checking = settings;
		waitFor(() -> shadowOf(checking).peekNextStartedActivity() != null);
		AccountUpgradeActivity upgrade = TestSupport.next(settings, AccountUpgradeActivity.class);
		assertTrue(TestSupport.texts(upgrade.getWindow().getDecorView()).contains("quicker start"));

		// The next login learns that the server's newest is older than this one (1.0).
		server.publishSoftware("0.9", "older", new byte[] {1});
		settings = TestSupport.accountSettings(TestSupport.newUserLoggedIn());
		TestSupport.row(settings, app.getString(R.string.MenuUpdate)).performClick();
		// The older release only shows a toast saying this version is the latest.
		assertEquals(app.getString(R.string.the_latest_version), ShadowToast.getTextOfLatestToast());
		// No upgrade screen is started for the older release.
		assertEquals(null, shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void updateCheckFindsAndDownloadsANewerVersion() throws Exception {
		byte[] apk = new byte[5000];
		// The bytes cycle through 0 to 255 after the cast, so a misplaced or truncated byte in the
		// download shows up in the comparison.
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) i;
		server.publishSoftware("2.0.1", "faster video", apk);
		// the login learns the server's version
		TestSupport.newUserLoggedIn();
		shadowOf(app).clearStartedServices(); // (the alarm services that the login started)
		SystemSettingActivity system = start(SystemSettingActivity.class);
		// Recorded before the tap, so the wait below can tell when a new dialog has appeared.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(system, "version_update");
		// the tap returns before the server answers: the check runs off the UI thread
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().contains("2.0.1"));
		assertTrue(shadowOf(offer).getMessage().toString().contains("faster video"));
		// Accepting the offer starts the download service.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		// The started service is built and its start command is run here, so the download happens
		// inside the test.
		ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
		String done = app.getString(R.string.msg_download_complete_alert);
		waitFor(() -> done.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		File file = FileUtil.updateFile;
		// The download is saved under the app's name with ".apk".
		assertEquals(app.getString(R.string.app_name) + ".apk", file.getName());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// Destroys the service so it ends along with the test.
		service.destroy();
	}

	@Test
	public void anotherProgramOnTopLeavesANotificationUntilTheScreenIsBack() {
		ActivityController<SystemSettingActivity> system = Robolectric.buildActivity(SystemSettingActivity.class,
				new Intent(app, SystemSettingActivity.class)).setup();
		ShadowLooper.idleMainLooper();
		// the user goes to the launcher, which is now the top activity
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// Pausing while the launcher is on top leaves the notification.
		system.pause();
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification shown = notifications.getNotification(22222);
		// The notification is posted on "channel_2", and its tap leads to the login screen.
		assertEquals("channel_2", shown.getChannelId());
		assertEquals(AccountLoginActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		// back on the screen, the notification goes
		system.stop().restart().resume();
		assertEquals(null, notifications.getNotification(22222));
	}
}
