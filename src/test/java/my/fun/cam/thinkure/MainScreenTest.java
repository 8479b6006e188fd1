/*
 * Drives the main screen and the device screens under Robolectric. logIn makes a fresh user who is
 * signed in through the app, plus a UserSysClient for the same account. Tests use that client to
 * add devices on the server side and to read back the device list through serverDevices.
 * CameraCtrlClient and ARPSysClient logins read arm status, RF modules and operation logs, and
 * StubServer toggles devices online. A test starts the main screen, waits for a device name in
 * textView67, then calls OnClick handlers directly or clicks views by their text. Screens are
 * chained by taking each started intent and handing results back with receiveResult.
 * announceCamera sends UDP packets on loopback so that LAN searches find cameras.
 */
package my.fun.cam.thinkure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoria.arpclient.ARDeviceInfo;
import com.ralnoria.arpclient.ARPSysClient;
import com.ralnoria.cam_ctrl.CameraCtrlClient;
import com.ralnoria.cam_ctrl.DeviceOperationLog;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.usersysclient.DeviceDiscriptor;
import com.ralnoria.usersysclient.UserSysClient;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.SensorSide;
import stubserver.StubServer;

/** Main screen and devices: device list, arm/disarm, add a camera, LAN search, delete. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private String account, password = TestSupport.PASSWORD;
	private Intent mainIntent;
	private UserSysClient user;

	/** A new user logged in on the login screen; user is a client of the same account for the server side. */
	@Before
	public void logIn() throws Exception {
		mainIntent = TestSupport.newUserLoggedIn();
		account = mainIntent.getStringExtra("account");
		user = new UserSysClient(StubServer.HOST, StubServer.HOST, null, null);
		assertEquals(0, user.RequestUserLogin2(account, password, "t9", "US").getResult());
	}

	private AccountNewMainActivity startMain() {
		return Robolectric.buildActivity(AccountNewMainActivity.class, mainIntent).setup().get();
	}

	private static void waitFor(String what, BooleanSupplier done) {
		TestSupport.waitFor(what, done);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns "" rather than failing when no dialog is showing, so waitFor lambdas can compare on
	 * every poll.
	 */
	private static String dialogText() {
		Dialog d = TestSupport.dialog();
		return d == null ? "" : ((TextView) d.findViewById(R.id.textView2)).getText().toString();
	}

	private static void clickDialog(int id) {
		TestSupport.dialog().findViewById(id).performClick();
	}

	/** Shows the device named name on the main screen, of two devices. */
	private static void show(AccountNewMainActivity main, String name) {
		TestSupport.waitWhileBusy();
		// Going left then, if needed, right once reaches either of exactly two devices. With more
		// devices the name may not be found, and the assert fails.
		main.OnClickDeviceLeft(null);
		if (!text(main, R.id.textView67).equals(name))
			main.OnClickDeviceRight(null);
		assertEquals(name, text(main, R.id.textView67));
		TestSupport.waitWhileBusy();
	}

	private List<String> serverDevices() {
		List<String> ids = new ArrayList<>();
		// The device list is read fresh from the server on every call.
		assertEquals(0, user.RequestGetDevList(-1));
		for (DeviceDiscriptor d : user.GetDevList())
			ids.add(d.getDeviceId());
		return ids;
	}

	@Test
	public void listsTheUsersDevicesAndSensors() throws Exception {
		assertEquals(0, user.RequestAddDevice("1109090001", "Hall camera", "k", 0));
		CameraCtrlClient cam = new CameraCtrlClient(StubServer.HOST, StubServer.HOST, null, null);
		assertEquals(0, cam.RequestLogin(account, password, "US"));
		RFModuleInfo door = new RFModuleInfo();
		door.setID(7);
		door.setCategory(1);
		door.setEnable(1);
		door.setModel("st01");
		assertEquals(0, cam.RequestAddRFModule("1109090001", door));

		final AccountNewMainActivity main = startMain();
		waitFor("the device", () -> text(main, R.id.textView67).equals("Hall camera"));
		// a camera that never reported itself online is offline
		assertEquals(main.getString(R.string.my_new_offline), text(main, R.id.textView66));
		final ListView sensors = (ListView) main.findViewById(R.id.listSensor);
		waitFor("the sensor", () -> sensors.getAdapter().getCount() == 1);
	}

	@Test
	public void offlineCameraShowsOfflineUntilItReportsOnline() throws Exception {
		assertEquals(0, user.RequestAddDevice("1109090007", "Porch camera", "k", 0));
		final AccountNewMainActivity main = startMain();
		waitFor("the device", () -> text(main, R.id.textView67).equals("Porch camera"));
		TestSupport.waitWhileBusy();
		// its firmware query answers that it is offline
		assertEquals(main.getString(R.string.my_new_offline), text(main, R.id.textView66));
		// Tapping an offline device shows the not-online dialog, and button1 closes it.
		main.OnClickDevice(null);
		assertEquals(main.getString(R.string.my_device_not_online), dialogText());
		clickDialog(R.id.button1);

		TestSupport.server().deviceOnline("1109090007", true);
		// Refresh makes the screen read the state again after the server marks the device online.
		TestSupport.click(main.getWindow().getDecorView(), "Refresh");
		waitFor("online", () -> text(main, R.id.textView66).equals(main.getString(R.string.my_new_online)));
		TestSupport.waitWhileBusy();
	}

	@Test
	public void armsAndDisarmsTheDevice() throws Exception {
		assertEquals(0, user.RequestAddDevice("1212259091", "Hub", "k", 0));
		TestSupport.server().deviceOnline("1212259091", true);
		final AccountNewMainActivity main = startMain();
		waitFor("the device", () -> text(main, R.id.textView67).equals("Hub"));
		TestSupport.waitWhileBusy();
		CameraCtrlClient cam = new CameraCtrlClient(StubServer.HOST, StubServer.HOST, null, null);
		assertEquals(0, cam.RequestLogin(account, password, "US"));
		final int armed = main.getResources().getColor(R.color.color_new_main_top);
		final int disarmed = main.getResources().getColor(R.color.color_new_main_top_green);
		final View top = main.findViewById(R.id.layoutTop1);

		main.OnClickDeviceArm(null);
		clickDialog(R.id.button2);
		// Both the server's arm status and the top bar's color must change, so the wait covers the
		// request and the redraw.
		waitFor("armed", () -> armStatus(cam, "1212259091").equals("1") && color(top) == armed);

		main.OnClickDeviceDisarm(null);
		clickDialog(R.id.button2);
		waitFor("disarmed", () -> armStatus(cam, "1212259091").equals("0") && color(top) == disarmed);
	}

	@Test
	public void opLogListsWhatWasDoneOnTheAccountsDevices() throws Exception {
		for (String id : new String[] {"1212259007", "1212259008"}) {
			assertEquals(0, user.RequestAddDevice(id, "Cam " + id.substring(8), "k", 0));
			TestSupport.server().deviceOnline(id, true);
		}
		final AccountNewMainActivity main = startMain();
		// currentDeviceInfo is set once the list loads. shown is whichever of the two devices is
		// on screen.
		waitFor("the devices", () -> main.currentDeviceInfo != null);
		TestSupport.waitWhileBusy();
		final String shown = main.currentDeviceInfo.id;
		final CameraCtrlClient cam = new CameraCtrlClient(StubServer.HOST, StubServer.HOST, null, null);
		assertEquals(0, cam.RequestLogin(account, password, "US"));
		main.OnClickDeviceArm(null);
		clickDialog(R.id.button2);
		waitFor("armed", () -> armStatus(cam, shown).equals("1"));
		main.OnClickDeviceDisarm(null);
		clickDialog(R.id.button2);
		waitFor("disarmed", () -> armStatus(cam, shown).equals("0"));

		main.OnClickOpLog(null);
		final AccountOPLogActivity log = TestSupport.next(main, AccountOPLogActivity.class);
		final ListView list = (ListView) log.findViewById(R.id.listView1);
		waitFor("the log", () -> list.getAdapter() != null);
		// The count is 2, one arm and one disarm, listed in that order.
		assertEquals(log.getString(R.string.my_new_op_log) + ": 2", text(log, R.id.textView1));
		String armed = (String) list.getAdapter().getItem(0), disarmed = (String) list.getAdapter().getItem(1);
		// Names are "Cam " plus the ID from index 8: "1212259007" becomes "Cam 07".
		assertTrue(armed, armed.startsWith("Cam " + shown.substring(8) + " (" + shown + ")"));
		assertTrue(armed, armed.contains("set_dev_arm_status arm=1\nSource 1: " + account + "\nResult 0"));
		assertTrue(disarmed, disarmed.contains("set_dev_arm_status arm=0"));
		log.OnClickBack(null);
		// Back ends the log screen with result code 54321.
		assertEquals(54321, shadowOf(log).getResultCode());
	}

	/** The check reads the device's state from the server: offline, then online after the main screen read its list. */
	@Test
	public void checkErrorReadsTheDevicesStateOfflineThenOnline() throws Exception {
		assertEquals(0, user.RequestAddDevice("1109090009", "Gone camera", "k", 0));
		// The time is rounded down to whole seconds because the shown time has no milliseconds.
		// For example, 1,700,000,000,789 becomes 1,700,000,000,000.
		long before = System.currentTimeMillis() / 1000 * 1000;
		// Going online then offline gives the device a last login time and leaves it offline.
		TestSupport.server().deviceOnline("1109090009", true);
		TestSupport.server().deviceOnline("1109090009", false);
		final AccountNewMainActivity main = startMain();
		waitFor("the device", () -> text(main, R.id.textView67).equals("Gone camera"));
		TestSupport.waitWhileBusy();

		main.OnClickDevice(null);
		assertEquals(main.getString(R.string.my_device_not_online), dialogText());
		// button2 on the not-online dialog opens the check screen.
		clickDialog(R.id.button2);
		final AccountCameraErrorActivity check = TestSupport.next(main, AccountCameraErrorActivity.class);
		waitFor("the check", () -> text(check, R.id.textView2).length() > 0);
		assertEquals(check.getString(R.string.DeviceOffline), text(check, R.id.textView2));
		// Offline, every network field is 0 and the external address is empty.
		assertEquals("Network type 0, mobile network 0, phone network 0", text(check, R.id.textView3));
		assertEquals("External address ", text(check, R.id.textView4));
		String login = text(check, R.id.textView5).substring("Last login ".length());
		long at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(login).getTime();
		assertTrue(login, at >= before && at <= System.currentTimeMillis());
		check.OnClickBack(null);

		// Marked online again, the second check shows type 1 and the server's host as the external
		// address.
		TestSupport.server().deviceOnline("1109090009", true);
		main.OnClickDevice(null);
		clickDialog(R.id.button2);
		final AccountCameraErrorActivity again = TestSupport.next(main, AccountCameraErrorActivity.class);
		waitFor("the check", () -> text(again, R.id.textView2).length() > 0);
		assertEquals(again.getString(R.string.my_new_online), text(again, R.id.textView2));
		assertEquals("Network type 1, mobile network 0, phone network 0", text(again, R.id.textView3));
		assertEquals("External address " + StubServer.HOST, text(again, R.id.textView4));
	}

	private static String armStatus(CameraCtrlClient cam, String device) {
		ArrayList<String> status = new ArrayList<>();
		cam.RequestDevArmStatus(device, status);
		// Returns "" when the request fills nothing, so comparisons with "1" or "0" simply keep
		// waiting.
		return status.isEmpty() ? "" : status.get(0);
	}

	private static int color(View v) {
		return v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : 0;
	}

	private AccountCameraAddActivity startAdd() {
		// Built without an intent and switched to manual entry, so tests can type an ID and
		// password straight away.
		AccountCameraAddActivity add = Robolectric.buildActivity(AccountCameraAddActivity.class).setup().get();
		add.OnClickNewAddManually(null);
		return add;
	}

	private void typeAndAdd(AccountCameraAddActivity add, String id, String pass) {
		((EditText) add.findViewById(R.id.editText1)).setText(id);
		((EditText) add.findViewById(R.id.editText)).setText(pass);
		add.OnClickAdd(add.findViewById(R.id.editText1));
	}

	@Test
	public void addsACameraByTypedIdAndPassword() throws Exception {
		// from the main screen: add, then "add on the LAN" in the chooser opens the add screen
		AccountNewMainActivity main = startMain();
		TestSupport.waitWhileBusy();
		// Add sits below the window until the screen's scroll view scrolls to it
		ArrayList<View> found = new ArrayList<>();
		main.getWindow().getDecorView().findViewsWithText(found, "Add", View.FIND_VIEWS_WITH_TEXT);
		View addButton = found.get(0);
		// Add starts out of view, and the asserts prove it must be scrolled into the window.
		// Idling the looper lets the scroll take effect before the second check.
		assertFalse(addButton.getGlobalVisibleRect(new Rect()));
		main.findViewById(R.id.myScrollView).scrollTo(0, addButton.getTop());
		ShadowLooper.idleMainLooper();
		assertTrue(addButton.getGlobalVisibleRect(new Rect()));
		addButton.performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		AccountDeviceAddActivity deviceAdd = Robolectric.buildActivity(AccountDeviceAddActivity.class, chooser).setup().get();
		deviceAdd.OnClickLanAdd(null);
		// Handing back the chooser's result is what makes main start the add screen.
		shadowOf(main).receiveResult(chooser, shadowOf(deviceAdd).getResultCode(), null);
		Intent addIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(AccountCameraAddActivity.class.getName(), addIntent.getComponent().getClassName());
		final AccountCameraAddActivity add = Robolectric.buildActivity(AccountCameraAddActivity.class, addIntent).setup().get();
		add.OnClickNewAddManually(null);
		typeAndAdd(add, "1109090002", "abc123");
		final String done = add.getString(R.string.account_add_camera_success);
		waitFor("the result", () -> dialogText().equals(done));
		assertTrue(serverDevices().contains("1109090002"));
		clickDialog(R.id.button1);
		// The add screen returns RESULT_OK with the new ID in cameraID.
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals("1109090002", shadowOf(add).getResultIntent().getStringExtra("cameraID"));
		// back on the main screen the new camera's check counts down: a tick each 1.6 s redraws its bar
		shadowOf(main).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		waitFor("the camera on the main screen", () -> text(main, R.id.textView67).equals("1109090002"));
		// Three ticks of 1.6 s advance the looper 4.8 s.
		for (int tick = 0; tick < 3; tick++)
			ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
		View bar = main.findViewById(R.id.layoutChecking);
		assertTrue(bar.isShown());
		// The bar's width must be 117/120 of the full bar in integer math: with a bar 1200 wide it
		// is 1170.
		assertEquals(117 * bar.getWidth() / 120, main.findViewById(R.id.layoutCameraProgress).getWidth());
		// the camera comes online; its check first gives it 60 s to start: that wait is cut short
		TestSupport.server().deviceOnline("1109090002", true);
		// The check is found by its thread name. Interrupting it while it is in its timed wait
		// cuts that wait short so the test goes on.
		waitFor("the check to wait", () -> TestSupport.worker("CheckCameraOnline") != null
				&& TestSupport.worker("CheckCameraOnline").getState() == Thread.State.TIMED_WAITING);
		TestSupport.worker("CheckCameraOnline").interrupt();
		// After a successful check, the set-location dialog shows and the progress bar hides.
		waitFor("the check", () -> dialogText().equals(main.getString(R.string.my_set_device_location)));
		assertFalse(bar.isShown());
		assertFalse(main.isFinishing());
		// The send-log flag being set to 1 would mean a crash report.
		assertFalse(SystemParameterUtil.getSendLog(main) == 1); // no crash report
	}

	@Test
	public void addsACameraFromAScannedQrCode() throws Exception {
		final AccountCameraAddActivity add = startAdd();
		// The scanned text has the ID before a space, and only the ID fills the ID field.
		Intent scan = new Intent().putExtra("SCAN_RESULT", "1109090003 model-x").putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
		// onActivityResult is called directly with the zxing request code, just as the scanner's
		// answer would arrive.
		add.onActivityResult(com.google.zxing.integration.android.IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scan);
		assertEquals("1109090003", text(add, R.id.editText1));
		((EditText) add.findViewById(R.id.editText)).setText("abc123");
		add.OnClickAdd(add.findViewById(R.id.editText1));
		final String done = add.getString(R.string.account_add_camera_success);
		waitFor("the result", () -> dialogText().equals(done));
		assertTrue(serverDevices().contains("1109090003"));
	}

	@Test
	public void addScreenRefusesEmptyIdWrongIdLengthAndEmptyPassword() throws Exception {
		AccountCameraAddActivity add = startAdd();
		typeAndAdd(add, "", "abc123");
		assertEquals(add.getString(R.string.account_camera_id_empty), dialogText());
		clickDialog(R.id.button1);
		// A five-digit ID is refused with the ID-length message.
		typeAndAdd(add, "12345", "abc123");
		assertEquals(add.getString(R.string.account_camera_id_integer), dialogText());
		clickDialog(R.id.button1);
		typeAndAdd(add, "1109090004", "");
		assertEquals(add.getString(R.string.account_password_empty), dialogText());
		// Nothing was added by any of the three refused tries.
		assertTrue(serverDevices().isEmpty());
	}

	/** A stand-in camera on loopback: it announces itself the way CameraDetect reads a camera's packet. */
	static Thread announceCamera(final long id, final int ip) {
		// The packet is 68 bytes: type 1 at 0, zeros to 16, the IP at 16, zeros to 40, the ID at
		// 40. The remaining 20 bytes stay zero. 0x7f000001 is 127.0.0.1.
		final ByteBuffer b = ByteBuffer.allocate(68).order(ByteOrder.LITTLE_ENDIAN);
		// type, 2 bytes, 2 MACs, IP, 5 unused ints, the camera ID, 5 unused ints; little-endian
		b.putShort((short) 1).put(new byte[14]).putInt(ip).put(new byte[20]).putLong(id);
		Thread t = new Thread(() -> {
			try (DatagramSocket s = new DatagramSocket()) {
				while (!Thread.currentThread().isInterrupted()) {
					// The packet goes to loopback port 51010 every 200 ms until the thread is
					// interrupted.
					s.send(new DatagramPacket(b.array(), 68, InetAddress.getLoopbackAddress(), 51010));
					Thread.sleep(200);
				}
			} catch (Exception e) {
			}
		});
		t.start();
		return t;
	}

	@Test
	public void lanSearchShowsACameraThatAnswers() throws Exception {
		Thread camera = announceCamera(1109090005L, 0x7f000001);
		try {
			final AccountLanCameraListActivity lan = Robolectric.buildActivity(AccountLanCameraListActivity.class).setup().get();
			final ListView list = (ListView) lan.findViewById(R.id.listView1);
			waitFor("the camera on the LAN", () -> list.getAdapter().getCount() > 0);
			View row = list.getAdapter().getView(0, null, list);
			assertEquals("1109090005", ((TextView) row.findViewById(R.id.textView3)).getText().toString());
			assertTrue(((TextView) row.findViewById(R.id.textView2)).getText().toString().contains("127.0.0.1"));
			lan.OnClickBack(null);
		} finally {
			// The finally block stops the announcing so it does not outlive the test.
			camera.interrupt();
		}
	}

	/** Main screen: Add, then "Lan Add" in the chooser opens the add screen: its intent. */
	static Intent lanAdd(AccountNewMainActivity main) {
		TestSupport.waitWhileBusy();
		main.OnClickAdd(null);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		AccountDeviceAddActivity deviceAdd = Robolectric.buildActivity(AccountDeviceAddActivity.class, chooser).setup().get();
		// "Lan Add" sets the chooser's result, and main acts on it only once the result is handed
		// back below.
		TestSupport.click(deviceAdd.getWindow().getDecorView(), "Lan Add");
		shadowOf(main).receiveResult(chooser, shadowOf(deviceAdd).getResultCode(), null);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Types the password, taps Add and waits for success; the main screen then shows the camera. */
	private void addAndShow(AccountNewMainActivity main, Intent addIntent, AccountCameraAddActivity add, String id) {
		((EditText) add.findViewById(R.id.editText)).setText("7k2");
		TestSupport.click(add.getWindow().getDecorView(), "Add");
		final String done = add.getString(R.string.account_add_camera_success);
		waitFor("the result", () -> dialogText().equals(done));
		assertTrue(serverDevices().contains(id));
		clickDialog(R.id.button1);
		// The add screen's result goes back to main, which then shows the new camera.
		shadowOf(main).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitFor("the camera on the main screen", () -> text(main, R.id.textView67).equals(id));
	}

	@Test
	public void addsACameraPickedFromTheLanSearchWithItsPassword() throws Exception {
		// Both cameras announce the same loopback IP and differ only by ID.
		Thread[] cameras = {announceCamera(1109090007L, 0x7f000001), announceCamera(1109090008L, 0x7f000001)};
		try {
			AccountNewMainActivity main = startMain();
			Intent addIntent = lanAdd(main);
			final AccountCameraAddActivity add = TestSupport.open(AccountCameraAddActivity.class, addIntent);

			// "Search" lists the cameras answering on the LAN; tap the second one
			TestSupport.click(add.getWindow().getDecorView(), "Search");
			// Search starts the LAN list screen. The intent is peeked so that it stays available
			// for TestSupport.next and is kept for routing the result.
			waitFor("the LAN list", () -> shadowOf(add).peekNextStartedActivity() != null);
			Intent lanIntent = shadowOf(add).peekNextStartedActivity();
			AccountLanCameraListActivity lan = TestSupport.next(add, AccountLanCameraListActivity.class);
			final ListView list = (ListView) lan.findViewById(R.id.listView1);
			waitFor("both cameras", () -> list.getAdapter().getCount() == 2);
			for (int i = 0; i < 2; i++) {
				// Row order is not fixed, so the row is matched by its ID.
				View row = list.getAdapter().getView(i, null, list);
				if (((TextView) row.findViewById(R.id.textView3)).getText().toString().equals("1109090008"))
					row.performClick();
			}
			assertTrue(lan.isFinishing());
			// The LAN list's result, handed back, fills the add screen's ID field.
			shadowOf(add).receiveResult(lanIntent, shadowOf(lan).getResultCode(), null);
			assertEquals("1109090008", text(add, R.id.editText1));

			// its password, then Add: the camera is added, pointed at the server and rebooted
			addAndShow(main, addIntent, add, "1109090008");
		} finally {
			for (Thread t : cameras)
				t.interrupt();
			// the LAN list opens in its own mode again, as the camera info screen opens it
			AccountLanCameraListActivity.isAddSearch = 0;
		}
	}

	@Test
	public void nextNewListsTheLanCamerasAndAddsThePickedOne() throws Exception {
		Thread[] cameras = {announceCamera(1109090011L, 0x7f000001), announceCamera(1109090012L, 0x7f000001)};
		try {
			AccountNewMainActivity main = startMain();
			Intent addIntent = lanAdd(main);
			final AccountCameraAddActivity add = TestSupport.open(AccountCameraAddActivity.class, addIntent);
			// "Next New" searches the LAN for 35 s, then draws a row for each camera found
			TestSupport.click(add.getWindow().getDecorView(), "Next New");
			final ListView list = (ListView) add.findViewById(R.id.listLanDevice);
			// The search runs for 35 s, so the loop retries the shorter waitFor for up to 50 s,
			// swallowing each timeout.
			for (long end = System.currentTimeMillis() + 50000; !list.isShown() && System.currentTimeMillis() < end;)
				try {
					waitFor("the search", list::isShown);
				} catch (AssertionError e) {
					// go on waiting
				}
			waitFor("both rows drawn", () -> list.getChildCount() == 2);
			List<String> ids = new ArrayList<>();
			for (int i = 0; i < 2; i++)
				ids.add(((TextView) list.getChildAt(i).findViewById(R.id.textView2)).getText().toString());
			assertTrue(ids.toString(), ids.contains("1109090011") && ids.contains("1109090012"));
			// The picked row's index comes from the drawn IDs because the order of discovery
			// varies.
			final int picked = ids.indexOf("1109090012");
			list.getChildAt(picked).performClick();
			waitFor("the pick marked", () -> list.getChildAt(picked).findViewById(R.id.imageView47).isShown());
			// Next copies the marked camera's ID into the ID field.
			TestSupport.click(add.getWindow().getDecorView(), "Next");
			assertEquals("1109090012", text(add, R.id.editText1));
			addAndShow(main, addIntent, add, "1109090012");
		} finally {
			for (Thread t : cameras)
				t.interrupt();
		}
	}

	@Test
	public void deletesADeviceAfterTheRestOfItsIdIsTyped() throws Exception {
		assertEquals(0, user.RequestAddDevice("1109090006", "Old camera", "k", 0));
		final AccountNewMainActivity main = startMain();
		waitFor("the device", () -> text(main, R.id.textView67).equals("Old camera"));
		TestSupport.waitWhileBusy();

		main.OnClickDelete(null);
		Dialog confirm = TestSupport.dialog();
		// The dialog shows the ID's first six digits, "110909". The user must type the remaining
		// four.
		assertEquals("110909", ((TextView) confirm.findViewById(R.id.textView3)).getText().toString());
		((EditText) confirm.findViewById(R.id.editText1)).setText("9999");
		confirm.findViewById(R.id.button2).performClick();
		assertEquals(main.getString(R.string.my_error_deivce_id), dialogText());
		assertTrue(serverDevices().contains("1109090006"));
		clickDialog(R.id.button1);

		((EditText) confirm.findViewById(R.id.editText1)).setText("0006");
		confirm.findViewById(R.id.button2).performClick();
		final String done = main.getString(R.string.account_delete_camera_success);
		waitFor("the result", () -> dialogText().equals(done));
		assertTrue(serverDevices().isEmpty());
		clickDialog(R.id.button1);
		// the list is loaded again: with no device left, the device menu hides
		final View menu = main.findViewById(R.id.layoutMenuTop);
		waitFor("the list again", () -> menu.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void addsNbIotSensorsByImeiAndSetsTheOneAbove2To31ByItsId() throws Exception {
		assertEquals(0, user.RequestAddDevice("1109090030", "Home", "k", 0));
		// The device is made a virtual gateway on the server for the sensors below.
		SensorSide.virtualGateway(TestSupport.server(), "1109090030");
		TestSupport.server().arpSubscribe(account, 7, "Guard Co"); // an alarm company watches the gateway
		ARPSysClient arp = new ARPSysClient(StubServer.HOST, StubServer.HOST, null, null);
		assertEquals(0, arp.RequestLogin(account, password));
		// The gateway is registered for service with company 7 through the ARP client.
		ARDeviceInfo watched = new ARDeviceInfo();
		watched.setDevice_id("1109090030");
		watched.setCompany_id(7);
		assertEquals(0, arp.RequestAddServiceDevice(watched));
		final AccountNewMainActivity main = startMain();
		waitFor("the device", () -> text(main, R.id.textView67).equals("Home"));
		TestSupport.waitWhileBusy();
		// ids FD1140D2 (2^31 and more), 76C61C02, and a PD20 on a new place, made from the place dialog
		for (String[] sensor : new String[][] {{"866104023456781", "Shed door", "Home"}, {"867726030123456", "Gate", "Home"}, {"359881234567890", "Pump", "Orchard"}}) {
			main.OnClickAdd(null);
			AccountDeviceAddActivity chooser = TestSupport.next(main, AccountDeviceAddActivity.class);
			chooser.OnClickAddNBIOT(null);
			AccountNBAddNew nb = TestSupport.next(chooser, AccountNBAddNew.class);
			nb.OnClickAddress(null);
			waitFor("the gateways", () -> TestSupport.dialog() != null && TestSupport.dialog().findViewById(R.id.listAddress) != null);
			if (sensor[2].equals("Orchard")) {
				// buttonC opens the new-place screen. Once it finishes, its result goes back and
				// the dialog must list two places.
				clickDialog(R.id.buttonC);
				AccountNBAddNew2 place = TestSupport.next(nb, AccountNBAddNew2.class);
				((EditText) place.findViewById(R.id.editText16)).setText(sensor[2]);
				place.OnClickAdd(null);
				waitFor("the place made", place::isFinishing);
				shadowOf(nb).receiveResult(place.getIntent(), shadowOf(place).getResultCode(), null);
				waitFor("the places again", () -> TestSupport.dialog() != null && TestSupport.dialog().findViewById(R.id.listAddress) != null
						&& ((ListView) TestSupport.dialog().findViewById(R.id.listAddress)).getAdapter().getCount() == 2);
			}
			ListView gateways = (ListView) TestSupport.dialog().findViewById(R.id.listAddress);
			// The gateway row whose text contains the place is the one picked, by its button109.
			for (int i = 0; i < gateways.getAdapter().getCount(); i++) {
				View row = gateways.getAdapter().getView(i, null, gateways);
				if (TestSupport.texts(row).contains(sensor[2]))
					row.findViewById(R.id.button109).performClick();
			}
			clickDialog(R.id.button2);
			nb.OnClickSensorType(null);
			// Entry 1 is picked for the Home sensors and entry 0 for the other.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(sensor[2].equals("Home") ? 1 : 0); // MS10, PD20
			((EditText) nb.findViewById(R.id.editText20)).setText(sensor[0]);
			((EditText) nb.findViewById(R.id.editText22)).setText(sensor[1]);
			nb.OnClickAdd(null);
			waitFor("the sensor to be added", nb::isFinishing);
			// Handing the chooser's result back returns main to its normal state before the next
			// sensor.
			shadowOf(main).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), null);
		}
		// The dialog already showing is remembered, so any dialog that appears later shows as a
		// different object.
		Dialog before = TestSupport.dialog(); // the place screen's, if any
		// without a new login the main screen shows the new place and its sensor, whose settings open
		show(main, "Orchard");
		ListView onMain = (ListView) main.findViewById(R.id.listSensor);
		waitFor("its sensor", () -> onMain.getAdapter().getCount() == 1);
		// going back and forth between the places redraws their rows and controls no sensor
		show(main, "Home");
		show(main, "Orchard");
		assertTrue(TestSupport.dialogTexts(), TestSupport.dialog() == before); // no error shown
		CameraCtrlClient cam = new CameraCtrlClient(StubServer.HOST, StubServer.HOST, null, null);
		assertEquals(0, cam.RequestLogin(account, password, "US"));
		// No device in the account may have an rf_module_ctrl operation, which means switching
		// places sent no command to any sensor.
		for (String place : serverDevices()) {
			List<DeviceOperationLog> ops = new ArrayList<>();
			assertEquals(0, cam.RequestQueryDeviceOperationLog(place, -1, null, null, null, ops));
			for (DeviceOperationLog op : ops)
				assertFalse(op.getOp_request_detail(), op.getOp_request_detail().startsWith("rf_module_ctrl"));
		}
		main.OnClickSensorList(null);
		AccountAccessoryListActivity orchard = TestSupport.next(main, AccountAccessoryListActivity.class);
		ListView pumps = (ListView) orchard.findViewById(R.id.listView1);
		waitFor("the pump", () -> pumps.getAdapter() != null && pumps.getAdapter().getCount() == 1);
		// button2 on the pump's row opens its settings. Building that screen must not leave a
		// crash report.
		pumps.getAdapter().getView(0, null, pumps).findViewById(R.id.button2).performClick();
		waitFor("the settings screen", () -> shadowOf(orchard).peekNextStartedActivity() != null);
		Robolectric.buildActivity(AccountAccessorySettingActivity.class, shadowOf(orchard).getNextStartedActivity()).setup();
		TestSupport.waitWhileBusy();
		assertFalse(SystemParameterUtil.getSendLog(main) == 1); // no crash report
		show(main, "Home");
		main.OnClickSensorList(null);
		AccountAccessoryListActivity list = TestSupport.next(main, AccountAccessoryListActivity.class);
		assertFalse(list.isFinishing()); // no crash report closed it
		ListView sensors = (ListView) list.findViewById(R.id.listView1);
		waitFor("the sensors", () -> sensors.getAdapter() != null && sensors.getAdapter().getCount() == 2);
		// Row 1 shows 76C61C02 and row 0 FD1140D2. 0xFD1140D2 is above 0x7FFFFFFF, so that ID does
		// not fit a signed int.
		assertTrue(TestSupport.texts(sensors.getAdapter().getView(1, null, sensors)).contains("76C61C02"));
		View big = sensors.getAdapter().getView(0, null, sensors);
		assertTrue(TestSupport.texts(big), TestSupport.texts(big).contains("FD1140D2"));
		big.findViewById(R.id.button2).performClick();
		waitFor("the settings screen", () -> shadowOf(list).peekNextStartedActivity() != null);
		AccountAccessorySettingActivity set = Robolectric.buildActivity(AccountAccessorySettingActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("Shed door", text(set, R.id.textView4));
		// The name change is saved and shown; the delete then closes the screen.
		set.OnClickChangeName(null);
		((EditText) TestSupport.dialog().findViewById(R.id.editText1)).setText("Back door");
		clickDialog(R.id.button2);
		waitFor("the new name", () -> text(set, R.id.textView4).equals("Back door"));
		set.OnClickDelete(null);
		clickDialog(R.id.button2);
		waitFor("the screen to close", set::isFinishing);
		ArrayList<RFModuleCustomInfo> left = new ArrayList<>();
		// Only 0x76C61C02 remains among the gateway's modules, so the delete removed the large ID
		// and nothing else.
		assertEquals(0, cam.RequestGetRFModuleCustomInfo("1109090030", null, left));
		assertEquals(1, left.size());
		assertEquals(0x76C61C02L, left.get(0).getID());
	}
}
