/*
 * Exercises the camera detail, settings, sharing, gateway Wi-Fi and clock screens end to end
 * against StubServer under Robolectric. Each test logs a fresh account in, puts devices on the
 * server through the same client libraries the app uses, then drives the activities by clicking
 * labelled controls and dialog buttons. Activities are never launched by the framework here; a
 * screen is started from the intent the previous screen fired, and a result is fed back with
 * receiveResult. Outcomes are checked in two ways: by reopening a screen with the same intent, or
 * by asking the server through a freshly logged-in client.
 */
package my.fun.cam.thinkure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ValtaBex.Core.CameraDriver;
import com.ralnoria.arpclient.ARDeviceInfo;
import com.ralnoria.arpclient.ARPSysClient;
import com.ralnoria.cam_ctrl.CameraCtrlClient;
import com.ralnoria.cam_ctrl.SensorAction;
import com.ralnoria.usersysclient.UserSysClient;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.CameraSide;
import stubserver.StubServer;

/** Camera info and settings, sharing, gateway, from the main screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
	/**
	 * Static, so it keeps counting across the per-test instances JUnit creates; it supplies both
	 * the device-id suffix and the direct-connection port, so no two tests in a run reuse either.
	 */
	private static int cameras;
	private StubServer server;
	/**
	 * Login result intent that started the main screen; every main screen built here is started
	 * from it, and the NB-IoT test replaces it after a second login.
	 */
	private Intent main;
	private String account;

	/** Each test is a new user on a freshly started app: no client of an earlier test's user. */
	@Before
	public void logIn() throws Exception {
		ValtaBexApplication.mUserSysClient = null;
		ValtaBexApplication.mCamCtrlClient = null;
		ValtaBexApplication.mArpSysClient = null;
		server = TestSupport.server();
		main = TestSupport.newUserLoggedIn();
		// The account name is read back from the login intent so the helper clients below log in
		// as the same user the screens show.
		account = main.getStringExtra("account");
	}

	/** A camera of this account (added as the add screen does) that is online and reports its firmware; returns its id. */
	private String addCamera(String prefix, String name, String running, String newest) throws Exception {
		// The suffix is 1000 plus the incremented counter, so the first call with prefix "130000"
		// yields "1300001001", ten digits in all.
		String id = prefix + (1000 + ++cameras);
		// A zero result is the success code throughout these clients; any other value fails the
		// test at once instead of later on a screen that never shows the device.
		assertEquals(0, users().RequestAddDevice(id, name, "k", 0));
		CameraSide.firmware(server, id, running, newest);
		// The firmware is set before the device is marked online, so the detail screen finds both
		// when it opens.
		server.deviceOnline(id, true);
		return id;
	}

	private UserSysClient users() throws Exception {
		// A new client is built and logged in on every call, so what it reports reflects the
		// server's current state, not a cached list.
		UserSysClient c = new UserSysClient(StubServer.HOST, StubServer.HOST, null, null);
		ValtaBexApplication.currentAccount = account;
		assertEquals(0, c.RequestUserLogin2(account, TestSupport.PASSWORD, "t10", "US").getResult());
		return c;
	}

	private CameraCtrlClient cameraControl() throws Exception {
		CameraCtrlClient c = new CameraCtrlClient(StubServer.HOST, StubServer.HOST, null, null);
		assertEquals(0, c.RequestLogin(account, TestSupport.PASSWORD, "US"));
		return c;
	}

	private static String text(Activity a, int id) {
		// EditText extends TextView, so this reads input fields as well as labels; a missing id
		// throws rather than returning an empty string.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static View root(Activity a) {
		// The decor view is the root TestSupport searches for visible texts and clickable labels,
		// dialogs not included.
		return a.getWindow().getDecorView();
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		// setup() takes the activity through create, start and resume, so its loading work has
		// begun before the test touches it.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The main screen once it shows the device. */
	private AccountNewMainActivity mainScreen(String name) {
		AccountNewMainActivity m = start(AccountNewMainActivity.class, main);
		// Waiting on the label, not asserting at once, lets the device list finish loading before
		// the screen is used.
		TestSupport.waitFor("the device on the main screen", () -> text(m, R.id.textView67).equals(name));
		return m;
	}

	/** Opens the device's details from the main screen, and waits until its firmware shows. */
	private AccountCameraInfoActivity openInfo(String name) {
		AccountNewMainActivity m = mainScreen(name);
		// The click only records an intent; the detail screen is built here from that intent
		// because Robolectric does not launch it.
		m.OnClickDetail(null);
		AccountCameraInfoActivity info = start(AccountCameraInfoActivity.class, shadowOf(m).getNextStartedActivity());
		// The firmware field shows the running version in parentheses, e.g. "(V912.02.11)", or
		// "()" when the device has reported none, so the opening bracket marks that loading has
		// finished in both cases.
		TestSupport.waitFor("the camera info", () -> text(info, R.id.EditText06).startsWith("("));
		return info;
	}

	private static void confirm() {
		// In these dialogs button2 is the confirming button and button1 the one that dismisses a
		// message.
		TestSupport.dialog().findViewById(R.id.button2).performClick();
	}

	@Test
	public void renamesTheCamera() throws Exception {
		addCamera("130000", "Hall", "V912.02.11", "V912.02.11");
		AccountCameraInfoActivity info = openInfo("Hall");
		assertEquals("Hall", text(info, R.id.editText12));
		// A device with the "130000" prefix and an ordinary firmware shows the Wi-Fi entry but no
		// virtual gateway contact entry.
		assertFalse(TestSupport.texts(root(info)).contains("Virtual GWContact"));
		assertTrue(TestSupport.texts(root(info)).contains("Device Wifi"));
		TestSupport.click(root(info), "Change Device Name");
		((EditText) TestSupport.dialog().findViewById(R.id.editText1)).setText("Porch");
		confirm();
		// Saving the name closes the screen with RESULT_OK; reopening from the main screen, which
		// now has to show "Porch", proves the server kept the new name.
		TestSupport.waitFor("the save", info::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
		assertEquals("Porch", text(openInfo("Porch"), R.id.editText12));
	}

	@Test
	public void checksTheFirmwareAndStartsAnUpgrade() throws Exception {
		String id = addCamera("130000", "Hall", "V912.02.11", "V912.02.15");
		AccountCameraInfoActivity info = openInfo("Hall");
		// Only the running version is shown; the newer one appears in the second dialog.
		assertEquals("(V912.02.11)", text(info, R.id.EditText06));
		// A newer version on the server makes the screen offer the upgrade by itself, with no
		// click from the test.
		assertTrue(TestSupport.waitForDialog().contains(info.getString(R.string.my_confirm_device_upgrade)));
		confirm();
		assertTrue(TestSupport.dialogTexts().contains("V912.02.15"));
		confirm();
		// Two confirmations are needed before the device is asked to "update": the first accepts
		// the offer, the second follows the dialog naming the target version.
		TestSupport.waitFor("the upgrade request", () -> CameraSide.asked(server, id, "update"));
		TestSupport.waitFor("the countdown", () -> info.findViewById(R.id.textView5) != null);
		// The countdown view is added only once the upgrade is under way, hence the wait for it to
		// exist before its text is read.
		assertEquals("600 s", text(info, R.id.textView5));
		AccountCameraInfoActivity again = openInfo("Hall");
		// A second detail screen shows the upgrading state on its button, so that state outlives
		// the screen that started the upgrade.
		assertEquals(again.getString(R.string.my_state_upgrading), text(again, R.id.button4));
	}

	/** An NB-IoT place (a new place on the NB-IoT add screen) never reports a version: its details show none, with the default image. */
	@Test
	public void showsTheDetailsOfAnNbIotPlaceWithNoVersion() throws Exception {
		AccountNewMainActivity m = start(AccountNewMainActivity.class, main);
		// Adding needs the main screen idle first, or the add click could land while it is still
		// loading.
		TestSupport.waitWhileBusy();
		m.OnClickAdd(null);
		AccountDeviceAddActivity chooser = TestSupport.next(m, AccountDeviceAddActivity.class);
		chooser.OnClickAddNBIOT(null);
		AccountNBAddNew nb = TestSupport.next(chooser, AccountNBAddNew.class);
		nb.OnClickAddress(null);
		// The place list is shown in a dialog that fills in later, so the wait checks both that a
		// dialog exists and that it holds the buttonC entry.
		TestSupport.waitFor("the places", () -> TestSupport.dialog() != null && TestSupport.dialog().findViewById(R.id.buttonC) != null);
		TestSupport.dialog().findViewById(R.id.buttonC).performClick();
		AccountNBAddNew2 place = TestSupport.next(nb, AccountNBAddNew2.class);
		((EditText) place.findViewById(R.id.editText16)).setText("Garden shed");
		place.OnClickAdd(null);
		TestSupport.waitFor("the place made", place::isFinishing);
		// The main intent from the first login predates the place, so a fresh login supplies one
		// whose list includes it.
		main = TestSupport.logIn(TestSupport.startLogin(), account, TestSupport.PASSWORD); // lists the new place
		AccountCameraInfoActivity info = openInfo("Garden shed");
		// "()" is the empty-version form, and the image is the default drawable used for a device
		// with no known version.
		assertEquals("()", text(info, R.id.EditText06));
		assertEquals(R.drawable.th661, shadowOf(((ImageView) info.findViewById(R.id.circleImageViewDevice2)).getDrawable()).getCreatedFromResId());
	}

	/** A camera with a ten-digit id gives no key to sign its association, and an empty password does not pass. */
	@Test
	public void refusesToAssociateACameraThatGivesNoKey() throws Exception {
		addCamera("121225", "Hub", "V912.02.11", "V912.02.11");
		AccountCameraInfoActivity info = openInfo("Hub");
		TestSupport.click(root(info), "Camera List");
		// The camera picker's result is simulated by delivering a CameraID extra to the intent the
		// screen started for a result.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, 99999, new Intent().putExtra("CameraID", "1300009999"));
		confirm();
		confirm();
		TestSupport.waitFor("the refusal", () -> TestSupport.dialog() != null && text(TestSupport.dialog(), R.id.textView2).equals(info.getString(R.string.PasswordError)));
	}

	@Test
	public void restartsTheCamera() throws Exception {
		String id = addCamera("130000", "Hall", "V912.02.11", "V912.02.11");
		AccountCameraInfoActivity info = openInfo("Hall");
		TestSupport.click(root(info), "Reboot");
		// Restart is guarded by a confirmation whose text is checked before it is accepted.
		assertEquals(info.getString(R.string.my_reboot_confirm), text(TestSupport.dialog(), R.id.textView2));
		confirm();
		// The success toast shows up only after the request returns, so the test waits for it and
		// only then checks that the server was asked to "restart".
		TestSupport.waitFor("the restart", () -> info.getString(R.string.my_reboot_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(CameraSide.asked(server, id, "restart"));
	}

	@Test
	public void setsTheCountryAndTimeZone() throws Exception {
		addCamera("130000", "Hall", "V912.02.11", "V912.02.11");
		AccountCameraInfoActivity info = openInfo("Hall");
		TestSupport.click(root(info), "Country List");
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Item 9 of the country list is the one chosen; its label gives the offset as a whole
		// number.
		assertEquals("Germany (GMT 1)", list.getItems()[9].toString());
		list.clickOnItem(9);
		TestSupport.waitFor("the save", info::isFinishing);
		// Saving the country shows the same success toast text as a reboot.
		assertEquals(info.getString(R.string.my_reboot_ok), ShadowToast.getTextOfLatestToast());
		// The detail screen writes the saved offset with one decimal place, "GMT 1.0", unlike the
		// list label "GMT 1".
		assertEquals("Germany (GMT 1.0)", text(openInfo("Hall"), R.id.EditText08));
	}

	@Test
	public void setsTheDisarmPin() throws Exception {
		String id = addCamera("130000", "Hall", "V912.02.11", "V912.02.11");
		AccountCameraInfoActivity info = openInfo("Hall");
		((EditText) info.findViewById(R.id.EditText09)).setText("4321");
		TestSupport.click(root(info), "Save");
		TestSupport.waitFor("the save", info::isFinishing);
		ArrayList<String> pin = new ArrayList<>();
		// The PIN is read back from the server through camera control, not from the screen; the
		// client fills the list and its first entry is the PIN.
		assertEquals(0, cameraControl().RequestGetDisarmPin(id, pin));
		assertEquals("4321", pin.get(0));
	}

	/** Without a card the details say so, with no bars; a card shows its used part of the total bar and the days it records, laid out; the user formats it. */
	@Test
	public void formatsTheSdCard() throws Exception {
		String id = addCamera("130000", "Hall", "V912.02.11", "V912.02.11");
		// With no card reported, the details show the no-card text and hide the total bar.
		CameraSide.noCard(server, id);
		AccountCameraInfoActivity none = openInfo("Hall");
		assertTrue(TestSupport.texts(root(none)).contains(none.getString(R.string.my_no_sd)));
		assertFalse(none.findViewById(R.id.layoutSDTotal).isShown());
		CameraSide.card(server, id, 30720, 23040);
		AccountCameraInfoActivity info = openInfo("Hall");
		// Bar widths stay zero until a layout pass runs, so the looper is idled before they are
		// measured.
		shadowOf(info.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // the layout passes
		View used = info.findViewById(R.id.layoutSDUsed), total = info.findViewById(R.id.layoutSDTotal);
		assertTrue(used.getWidth() > 0);
		// 30720 - 23040 = 7680 and 7680 / 30720 is a quarter, so the used bar must be a quarter of
		// the total bar's width, with integer division rounding down.
		assertEquals(total.getWidth() * (30720 - 23040) / 30720, used.getWidth());
		// 30720 / 3840 = 8, so the days line is the format string filled with 8.
		assertEquals(String.format(info.getString(R.string.my_storage_card_day), 30720 / 3840), text(info, R.id.textView16));
		TestSupport.click(root(info), "Format");
		assertEquals(info.getString(R.string.my_format_sd_confirm), text(TestSupport.dialog(), R.id.textView2));
		confirm();
		CameraCtrlClient control = cameraControl();
		// The format request reaches the device as a sensor action; action.get(0) runs only after
		// a zero result, since && stops on a failed request.
		TestSupport.waitFor("the format request", () -> {
			ArrayList<SensorAction> action = new ArrayList<>();
			return control.RequestGetSensorAction(id, 99999999L, action) == 0 && "myformatsd".equals(action.get(0).getAction());
		});
	}

	@Test
	public void setsTheAlarmPhoneNumbers() throws Exception {
		addCamera("121225", "Hub", "V912.02.11", "V912.02.11");
		AccountCameraInfoActivity info = openInfo("Hub");
		TestSupport.click(root(info), "Alarm Phone");
		Intent phones = shadowOf(info).getNextStartedActivity();
		AccountAlarmPhoneActivity screen = start(AccountAlarmPhoneActivity.class, phones);
		// Fields are typed only once the latest dialog is no longer showing, so the values the
		// screen loads cannot replace the typed ones.
		TestSupport.waitFor("the numbers", () -> !ShadowDialog.getLatestDialog().isShowing());
		((EditText) screen.findViewById(R.id.EditText05)).setText("5550101");
		((CheckBox) screen.findViewById(R.id.checkBox1)).setChecked(true);
		((EditText) screen.findViewById(R.id.EditText01)).setText("5550102");
		((CheckBox) screen.findViewById(R.id.CheckBox03)).setChecked(true);
		TestSupport.click(root(screen), "Save");
		TestSupport.waitFor("the save", screen::isFinishing);
		AccountAlarmPhoneActivity again = start(AccountAlarmPhoneActivity.class, phones);
		TestSupport.waitFor("the numbers", () -> text(again, R.id.EditText05).equals("5550101"));
		assertTrue(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
		assertEquals("5550102", text(again, R.id.EditText01));
		assertTrue(((CheckBox) again.findViewById(R.id.CheckBox03)).isChecked());
		// CheckBox01 was never ticked and comes back clear, so only the chosen boxes are stored.
		assertFalse(((CheckBox) again.findViewById(R.id.CheckBox01)).isChecked());
	}

	@Test
	public void setsMotionDetection() throws Exception {
		String id = addCamera("130000", "Hall", "V912.02.11", "V912.02.11");
		AccountNewMainActivity m = mainScreen("Hall");
		// The motion toggle needs the alarm configuration the main screen loads; clicking before
		// alarmGlobalConf is set would act on nothing.
		TestSupport.waitFor("the alarm settings", () -> m.alarmGlobalConf != null);
		TestSupport.click(root(m), "Motiion Detect");
		confirm();
		String off = m.getString(R.string.my_disable_md);
		// Once detection is on, the label offers to disable it, so the disable text marks the
		// enabled state.
		TestSupport.waitFor("motion detection on", () -> text(m, R.id.textView704).equals(off));
		// On the server the flag is 1, and a new main screen reads the same state back.
		assertEquals(1, cameraControl().RequestGetAlarmConfigure(id).getAlarmcfg().getMotionDetectEnable());
		AccountNewMainActivity again = mainScreen("Hall");
		TestSupport.waitFor("the setting read back", () -> text(again, R.id.textView704).equals(off));
	}

	/** The account shares a camera that never came online (no version known) with two accounts, lists the shares, and cancels one. */
	@Test
	public void sharesTheCameraListsAndCancelsTheShare() throws Exception {
		// Built by hand, not with addCamera, so the camera gets no firmware and is never put
		// online, leaving it with the default image.
		String id = "130000" + (1000 + ++cameras);
		assertEquals(0, users().RequestAddDevice(id, "Hall", "k", 0));
		String friend = TestSupport.register(TestSupport.PASSWORD), other = TestSupport.register(TestSupport.PASSWORD);
		AccountNewMainActivity m = mainScreen("Hall");
		m.OnClickShare(null);
		Intent shares = shadowOf(m).getNextStartedActivity();
		AccountCameraShareListActivity list = start(AccountCameraShareListActivity.class, shares);
		assertEquals(R.drawable.th661, shadowOf(((ImageView) list.findViewById(R.id.imageView65)).getDrawable()).getCreatedFromResId());
		ListView users = (ListView) list.findViewById(R.id.listView1);
		// The list adapter appears only after loading, so an empty adapter, not a null one, shows
		// that there are no shares yet.
		TestSupport.waitFor("the share list", () -> users.getAdapter() != null && users.getAdapter().isEmpty());

		// friend and other are two newly registered accounts, shared one after the other through
		// the same screen sequence.
		for (String who : new String[] {friend, other}) {
			TestSupport.click(root(list), "Share Add");
			AccountCameraShareActivity share = start(AccountCameraShareActivity.class, shadowOf(list).getNextStartedActivity());
			assertEquals(id, text(share, R.id.editText1));
			share.findViewById(R.id.radioButton1).performClick();
			TestSupport.click(root(share), "Add Share User");
			// A blank user name is refused with a message dialog before any request is made.
			assertEquals(share.getString(R.string.account_username_empty), text(TestSupport.dialog(), R.id.textView2));
			TestSupport.dialog().findViewById(R.id.button1).performClick();
			((EditText) share.findViewById(R.id.editText2)).setText(who);
			TestSupport.click(root(share), "Add Share User");
			String done = share.getString(R.string.account_add_share_user_success);
			TestSupport.waitFor("the share", () -> TestSupport.dialog() != null && text(TestSupport.dialog(), R.id.textView2).equals(done));
			TestSupport.dialog().findViewById(R.id.button1).performClick();
			assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
			// Feeding the share screen's result back into the list screen triggers its reload;
			// without it the count would not change.
			shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(share).getResultIntent());
			// == compares the String references taken from the same array, so it picks friend on
			// the first pass and other on the second.
			int shared = who == friend ? 1 : 2;
			TestSupport.waitFor("the new share in the list", () -> users.getAdapter().getCount() == shared);
		}

		AccountCameraShareListActivity again = start(AccountCameraShareListActivity.class, shares);
		ListView listed = (ListView) again.findViewById(R.id.listView1);
		// Row views exist only after layout, so the wait also needs at least one child before row
		// 0 is read.
		TestSupport.waitFor("the share rows", () -> listed.getAdapter() != null && listed.getAdapter().getCount() == 2 && listed.getChildCount() > 0);
		View row = listed.getChildAt(0);
		String first = ((TextView) row.findViewById(R.id.textView1)).getText().toString();
		// Row order is not fixed, so the first row may be either account; the later check picks
		// the one expected to remain from this.
		assertTrue(first, first.equals(friend) || first.equals(other));
		row.findViewById(R.id.button1).performClick();
		confirm();
		String removed = again.getString(R.string.account_remove_share_user_success);
		TestSupport.waitFor("the cancel", () -> TestSupport.dialog() != null && text(TestSupport.dialog(), R.id.textView2).equals(removed));
		TestSupport.dialog().findViewById(R.id.button1).performClick();
		TestSupport.waitFor("the one share left", () -> listed.getAdapter().getCount() == 1);
		UserSysClient owner = users();
		assertEquals(0, owner.RequestDeviceSharedUserList(id));
		assertEquals(1, owner.GetSharedUserList().size());
		// The server's list keeps exactly the account whose row was not cancelled.
		assertEquals(first.equals(friend) ? other : friend, owner.GetSharedUserList().get(0).getUser_id());
	}

	/** Video settings of a camera reached by the live view (its session with the device stand-in). */
	@Test
	public void setsTheVideoQuality() throws Exception {
		CameraDriver camera = new CameraDriver();
		// The port comes from the shared counter, so each direct session uses a distinct port.
		camera.ConnectCameraDirectly("127.0.0.1", 9000 + ++cameras, "pass", null, 0);
		// These statics are read when the menu starts, so they must be set first, and they stay
		// set for later tests.
		AccountSettingAdvanceActivity.isLAN = 0;
		AccountSettingAdvanceActivity.isShare = "";
		AccountSettingAdvanceActivity.mCameraDriver = camera;
		AccountSettingAdvanceActivity menu = start(AccountSettingAdvanceActivity.class, new Intent());
		ListView items = (ListView) menu.findViewById(R.id.listView1);
		// Row 0 of the menu is the video settings entry; it is built from the adapter and then
		// clicked directly.
		View row = items.getAdapter().getView(0, null, items);
		assertEquals(menu.getString(R.string.VIDEO_SETTINGS), ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		row.performClick();
		Intent open = shadowOf(menu).getNextStartedActivity();
		AccountSettingVideoActivity video = start(AccountSettingVideoActivity.class, open);
		TestSupport.waitFor("the camera's settings", () -> text(video, R.id.editText1).length() > 0);
		((EditText) video.findViewById(R.id.editText1)).setText(""); // a cleared bitrate is not saved
		TestSupport.click(root(video), "Save");
		// With the bitrate field blank, Save leaves the screen open.
		assertFalse(video.isFinishing());
		video.findViewById(R.id.CheckBox03).performClick();
		video.findViewById(R.id.ImageButton01).performClick();
		// An item is picked from the list each image button opens; the latest alert dialog is the
		// one just shown.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		video.findViewById(R.id.imageButton1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		TestSupport.click(root(video), "Save");
		TestSupport.waitFor("the save", video::isFinishing);

		AccountSettingVideoActivity again = start(AccountSettingVideoActivity.class, open);
		TestSupport.waitFor("the camera's settings", () -> text(again, R.id.editText1).length() > 0);
		// After saving, a reopened screen reads 1024 and 15 from the camera, with CheckBox03
		// ticked and CheckBox01 clear.
		assertEquals("1024", text(again, R.id.editText1));
		assertEquals("15", text(again, R.id.editText2));
		assertTrue(((CheckBox) again.findViewById(R.id.CheckBox03)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.CheckBox01)).isChecked());
		again.OnClickBack(null);
	}

	@Test
	public void setsTheCameraClockFromThePhone() {
		DateTimeSettingActivity screen = start(DateTimeSettingActivity.class, new Intent());
		CheckBoxPreference sync = (CheckBoxPreference) screen.findPreference("synLocalTime");
		// The sync preference starts out unchecked; clicking list row 0 toggles it.
		assertFalse(sync.isChecked());
		ListView prefs = screen.getListView();
		prefs.performItemClick(prefs.getAdapter().getView(0, null, prefs), 0, 0);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Pressing back finishes the screen with result code 1 and the synLocalTime extra set to
		// 1.
		assertEquals(1, shadowOf(screen).getResultCode());
		assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("synLocalTime", 0));
		DateTimeSettingActivity again = start(DateTimeSettingActivity.class, new Intent());
		// A CheckBoxPreference persists its value, so a new instance of the screen starts checked.
		assertTrue(((CheckBoxPreference) again.findPreference("synLocalTime")).isChecked());
	}
	/** The gateway reports the networks it sees; the user joins one, and the gateway is on it when the screen is reopened. */
	@Test
	public void scansAndJoinsAWifiNetworkWithTheGateway() throws Exception {
		String id = addCamera("121225", "Hub", "V912.02.11", "V912.02.11");
		// Cafe is reported before Home, but Home has the stronger signal, 80 against 40.
		server.deviceReport(id, "wlan", Map.of("ssid", "Cafe", "bssid", "02:00:00:00:00:02", "signal", "40", "security", "3"));
		server.deviceReport(id, "wlan", Map.of("ssid", "Home", "bssid", "02:00:00:00:00:01", "signal", "80", "security", "3"));
		AccountCameraInfoActivity info = openInfo("Hub");
		TestSupport.click(root(info), "Device Wifi");
		AccountGWWifiActivity wifi = start(AccountGWWifiActivity.class, shadowOf(info).getNextStartedActivity());
		// The first network row shows Home and the second Cafe, so the list is ordered by signal
		// and not by report order.
		TestSupport.waitFor("the scan", () -> text(wifi, R.id.textView25).equals("Home"));
		assertEquals("Cafe", text(wifi, R.id.textView27));
		// "Wifi Set 1" joins the network in the first row, Home, with the password typed into its
		// dialog.
		TestSupport.click(root(wifi), "Wifi Set 1");
		((EditText) TestSupport.dialog().findViewById(R.id.editText1)).setText("home-secret");
		confirm();
		TestSupport.waitFor("the join", wifi::isFinishing);
		// A successful join closes the screen with result code 99999.
		assertEquals(99999, shadowOf(wifi).getResultCode());

		TestSupport.click(root(info), "Device Wifi");
		AccountGWWifiActivity again = start(AccountGWWifiActivity.class, shadowOf(info).getNextStartedActivity());
		// A reopened screen shows the network the gateway is now on.
		TestSupport.waitFor("the gateway's network", () -> text(again, R.id.textView33).equals("Home"));
	}

	/** The contacts a virtual gateway's alarm-receiving company calls. */
	@Test
	public void setsTheVirtualGatewayContacts() throws Exception {
		String id = addCamera("121225", "Hub", "V800.02.11", "V800.02.11");
		// The account is subscribed to company 7, then the device is added to that company's
		// service, so its detail screen offers virtual gateway contacts.
		server.arpSubscribe(account, 7, "Guard Co");
		ARPSysClient arp = new ARPSysClient(StubServer.HOST, StubServer.HOST, null, null);
		assertEquals(0, arp.RequestLogin(account, TestSupport.PASSWORD));
		ARDeviceInfo onService = new ARDeviceInfo();
		onService.setDevice_id(id);
		onService.setDevice_alias("Hub");
		onService.setCompany_id(7);
		assertEquals(0, arp.RequestAddServiceDevice(onService));
		AccountCameraInfoActivity info = openInfo("Hub");
		TestSupport.click(root(info), "Virtual GWContact");
		// For this device the detail screen shows neither the Wi-Fi entry nor the alarm phone
		// entry.
		assertFalse(TestSupport.texts(root(info)).contains("Device Wifi"));
		assertFalse(TestSupport.texts(root(info)).contains("Alarm Phone"));
		Intent open = shadowOf(info).getNextStartedActivity();
		AccountVirtualGWContactActivity contacts = start(AccountVirtualGWContactActivity.class, open);
		TestSupport.waitFor("the contacts", () -> !ShadowDialog.getLatestDialog().isShowing());
		((EditText) contacts.findViewById(R.id.EditText05)).setText("5550111");
		((EditText) contacts.findViewById(R.id.EditText01)).setText("5550112");
		TestSupport.click(root(contacts), "Save");
		TestSupport.waitFor("the save", contacts::isFinishing);
		AccountVirtualGWContactActivity again = start(AccountVirtualGWContactActivity.class, open);
		TestSupport.waitFor("the contacts", () -> text(again, R.id.EditText05).equals("5550111"));
		assertEquals("5550112", text(again, R.id.EditText01));
	}
	/** The camera's own Wi-Fi address (a camera on the phone's network): a malformed address is refused. */
	@Test
	public void setsTheCameraWifiAddressAndRefusesAMalformedOne() throws Exception {
		CameraDriver camera = new CameraDriver();
		camera.ConnectCameraDirectly("127.0.0.1", 9000 + ++cameras, "pass", null, 0);
		// With isLAN set to 1, row 0 of the menu opens the camera's Wi-Fi settings.
		AccountSettingAdvanceActivity.isLAN = 1;
		AccountSettingAdvanceActivity.mCameraDriver = camera;
		AccountSettingAdvanceActivity menu = start(AccountSettingAdvanceActivity.class, new Intent());
		ListView items = (ListView) menu.findViewById(R.id.listView1);
		items.getAdapter().getView(0, null, items).performClick();
		// The flag is reset at once, since it is static and would otherwise carry into other
		// tests.
		AccountSettingAdvanceActivity.isLAN = 0;
		Intent open = shadowOf(menu).getNextStartedActivity();
		AccountSettingWifiActivity wifi = start(AccountSettingWifiActivity.class, open);
		TestSupport.waitFor("the camera's Wi-Fi settings", () -> text(wifi, R.id.textView6).equals("0.0.0.0"));
		TestSupport.click(root(wifi), "Set IP");
		Dialog edit = TestSupport.dialog();
		((EditText) edit.findViewById(R.id.editText1)).setText("192.168.1.300");
		edit.findViewById(R.id.button2).performClick();
		assertEquals(wifi.getString(R.string.account_not_ip), text(TestSupport.dialog(), R.id.textView2));
		TestSupport.dialog().findViewById(R.id.button1).performClick();
		((EditText) edit.findViewById(R.id.editText1)).setText("192.168.1.30");
		edit.findViewById(R.id.button2).performClick();
		assertEquals("192.168.1.30", text(wifi, R.id.textView6));
		TestSupport.click(root(wifi), "Save");
		// Save closes the screen at once with result code 9999, and a reopened screen reads the
		// new address back from the camera.
		assertEquals(9999, shadowOf(wifi).getResultCode());
		AccountSettingWifiActivity again = start(AccountSettingWifiActivity.class, open);
		TestSupport.waitFor("the camera's Wi-Fi settings", () -> text(again, R.id.textView6).equals("192.168.1.30"));
	}
}
