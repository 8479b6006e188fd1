/*
 * Drives the accessory screens under Robolectric against a local stub server, checking what each
 * screen shows and what ends up stored on the server. setUp gives every test a new account with
 * its own online camera and a separate CameraCtrlClient, cam. The helpers use cam to seed sensors
 * and to read results back outside the UI. Screens are built from intents that carry the camera,
 * account and password, and their clicks run server calls in the background, so checks wait
 * through TestSupport.waitFor before asserting. Dialogs are driven by button id: button2 confirms,
 * and button1 closes an error message.
 */
package my.fun.cam.thinkure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.ralnoria.cam_ctrl.CameraCtrlClient;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.usersysclient.UserSysClient;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.CameraSide;
import stubserver.LockSide;
import stubserver.SensorSide;
import stubserver.StubServer;

/** Accessories and sensors: list, pair, NB-IoT add, settings, linkage, delete. */
@RunWith(RobolectricTestRunner.class)
public class AccessoryTest {
	/**
	 * Static, so it keeps counting across the test instances that JUnit creates, and each test
	 * gets a different camera serial.
	 */
	private static int cameras;
	/**
	 * Set anew for each test by setUp.
	 */
	private String account, camera;
	/**
	 * The test's own camera-control login, separate from any client that the screens use.
	 */
	private CameraCtrlClient cam;

	/** A new user with one camera of their own, online, as the main screen leaves them. */
	@Before
	public void setUp() throws Exception {
		// Calls TestSupport.server() before anything else. Both account-server addresses point at
		// the stub, so every client the app makes reaches it.
		TestSupport.server();
		Context ctx = TestSupport.context();
		SystemParameterUtil.setAccountServerIP(ctx, StubServer.HOST);
		SystemParameterUtil.setAccountServerIP2(ctx, StubServer.HOST);
		// CN is the country sent with each login below.
		SystemParameterUtil.setCountry(ctx, "CN");
		// A new account per test, so sensors and rules never carry over from one test to another.
		account = TestSupport.register(TestSupport.PASSWORD);
		// Stored in the app's shared fields as well as being passed in each intent.
		ValtaBexApplication.currentAccount = account;
		ValtaBexApplication.currentPassword = TestSupport.PASSWORD;
		// String.format pads the counter to six digits, so the first test's camera is 1120000001
		// and the second's is 1120000002.
		camera = String.format("1120%06d", ++cameras);
		// The device is added through a separate user login that sends the phone id "t12".
		UserSysClient user = new UserSysClient(StubServer.HOST, StubServer.HOST, null, null);
		assertEquals(0, user.RequestUserLogin2(account, TestSupport.PASSWORD, "t12", "CN").getResult());
		assertEquals(0, user.RequestAddDevice(camera, "Hall camera", "k", 0));
		// The camera reports firmware V912.03.15 for both values and is marked online before the
		// logins.
		CameraSide.firmware(TestSupport.server(), camera, "V912.03.15", "V912.03.15");
		TestSupport.server().deviceOnline(camera, true);
		cam = new CameraCtrlClient(StubServer.HOST, StubServer.HOST, null, null);
		assertEquals(0, cam.RequestLogin(account, TestSupport.PASSWORD, "CN"));
		// Waits for the main screen's background work, then clears the shared clients so that no
		// client from an earlier test, or from that work, is reused.
		TestSupport.waitForMainScreenWorkers();
		ValtaBexApplication.mUserSysClient = null;
		ValtaBexApplication.mCamCtrlClient = null;
		ValtaBexApplication.mArpSysClient = null;
	}

	/**
	 * The extras the screens under test are given. Callers add screen-specific ones, such as
	 * selectedVirtualGW or tmpSensorID.
	 */
	private Intent intent(Class<? extends Activity> screen) {
		Intent i = new Intent(TestSupport.context(), screen);
		i.putExtra("cameraID", camera);
		i.putExtra("account", account);
		i.putExtra("password", TestSupport.PASSWORD);
		return i;
	}

	/** A sensor the camera has learned, with its alarm channel (its name). */
	private void addSensor(long id, int category, String model, String name) throws Exception {
		// The alarm channel comes first: the channel number the camera returns, asserted positive,
		// is what ties the module to its name.
		com.ralnoria.cam_ctrl.AlarmChannelInfo ch = new com.ralnoria.cam_ctrl.AlarmChannelInfo();
		ch.setChannel_title(name);
		ch.setChannel_desc(name);
		int channel = cam.RequestAddAlarmChannel(camera, ch);
		assertTrue(channel > 0);
		RFModuleInfo m = new RFModuleInfo();
		m.setID(id);
		m.setCategory(category);
		m.setModel(model);
		// Enable 1 here. disablingASensorOnEmergencyKeepsItDisabled writes other values.
		m.setEnable(1);
		m.setChannel(channel);
		assertEquals(0, cam.RequestAddRFModule(camera, m));
	}

	private ArrayList<RFModuleCustomInfo> sensors() {
		ArrayList<RFModuleCustomInfo> l = new ArrayList<>();
		// Reads the custom info, which carries each sensor's channel title, straight from the
		// camera. A non-zero code fails the test.
		assertEquals(0, cam.RequestGetRFModuleCustomInfo(camera, null, l));
		return l;
	}

	private AccountAccessoryListActivity startList() {
		// The list screen takes its camera from static fields, so they are set before the activity
		// is built. list1 is replaced so that rows from an earlier test do not carry over.
		AccountCameraListActivity.AccountCameraInfo info = new AccountCameraListActivity.AccountCameraInfo();
		info.id = camera;
		info.sn = camera;
		AccountAccessoryListActivity.camInfo = info;
		AccountAccessoryListActivity.list1 = new ArrayList<>();
		AccountAccessoryListActivity list = Robolectric.buildActivity(AccountAccessoryListActivity.class,
				intent(AccountAccessoryListActivity.class)).setup().get();
		ListView view = (ListView) list.findViewById(R.id.listView1);
		// Needs at least one sensor added first, since it waits for a non-empty list.
		TestSupport.waitFor("the sensor list", () -> view.getAdapter().getCount() > 0);
		return list;
	}

	@Test
	public void listsTheCamerasSensors() throws Exception {
		// Category 2 with model ST11 is shown as a door sensor, as the last check shows for row 0,
		// the first sensor added.
		addSensor(1001, 2, "ST11", "Front door");
		addSensor(1002, 1, "ST01", "Hall PIR");
		AccountAccessoryListActivity list = startList();
		ListView view = (ListView) list.findViewById(R.id.listView1);
		// Waits again for exactly two rows, since startList returns as soon as the first row
		// appears.
		TestSupport.waitFor("the sensor list", () -> view.getAdapter().getCount() == 2);
		String row = TestSupport.texts(view.getAdapter().getView(0, null, view));
		assertTrue(row, row.contains("Front door"));
		assertTrue(row, row.contains(list.getString(R.string.DoorSensor)));
	}

	/** Taps a row's "next" button on the sensor list: the screen that it opens, started. */
	private <T extends Activity> T openFromList(Class<T> screen) {
		return openFromList(screen, 0);
	}

	private <T extends Activity> T openFromList(Class<T> screen, int row) {
		AccountAccessoryListActivity list = startList();
		ListView view = (ListView) list.findViewById(R.id.listView1);
		// Clicks button2 on a fresh row view that the adapter builds for the given row.
		view.getAdapter().getView(row, null, view).findViewById(R.id.button2).performClick();
		// The next screen may start only after background work, so the test waits for it before
		// taking the intent.
		TestSupport.waitFor("the next screen", () -> shadowOf(list).peekNextStartedActivity() != null);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// Built from the list's own intent, so it gets the extras that the list passed.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void renamesASensor() throws Exception {
		// openSettings names every sensor "Front door", which the first check confirms before the
		// rename.
		AccountAccessorySettingActivity set = openSettings(1003);
		assertEquals("Front door", text(set, R.id.textView4));
		// Opens the rename dialog, where editText1 takes the new name and button2 confirms it.
		set.OnClickChangeName(null);
		android.app.Dialog d = TestSupport.dialog();
		((android.widget.EditText) d.findViewById(R.id.editText1)).setText("Back door");
		d.findViewById(R.id.button2).performClick();
		TestSupport.waitFor("the new name", () -> text(set, R.id.textView4).equals("Back door"));
		// The new name is stored as the channel title on the camera, not only shown on screen.
		assertEquals("Back door", sensors().get(0).getChannel_title());
	}

	@Test
	public void deletesASensor() throws Exception {
		AccountAccessorySettingActivity set = openSettings(1004);
		set.OnClickDelete(null);
		// Confirms the delete. The screen then finishes with result code 99999, and the camera has
		// no sensors left.
		TestSupport.dialog().findViewById(R.id.button2).performClick();
		TestSupport.waitFor("the screen to close", set::isFinishing);
		assertEquals(99999, shadowOf(set).getResultCode());
		assertEquals(0, sensors().size());
	}

	/** Picks row which of the list dialog that the screen shows last. */
	private static void pick(int which) {
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	private static void setText(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	@Test
	public void pairsASensorTheCameraHearsWhileScanning() throws Exception {
		AccountAccessoryAddActivity add = Robolectric.buildActivity(AccountAccessoryAddActivity.class,
				intent(AccountAccessoryAddActivity.class)).setup().get();
		// The stub camera reports sensor 4660, with category 1 and model ST01, for the add
		// screen's scan to find.
		SensorSide.heard(TestSupport.server(), camera, 4660, 1, "ST01");
		// the countdown ticks once a second and asks the camera for new sensors every five
		for (int i = 0; i < 20 && add.findViewById(R.id.frameSensorModel) == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
		}
		setText(add, R.id.autoCompleteTextView1, "Hall PIR");
		// Pairs with the heard sensor's id, so the stored sensor has id 4660 and the typed name.
		add.OnClickAdd(null);
		TestSupport.waitFor("the pairing", add::isFinishing);
		assertEquals(99999, shadowOf(add).getResultCode());
		RFModuleCustomInfo s = sensors().get(0);
		assertEquals(4660, s.getID());
		assertEquals("Hall PIR", s.getChannel_title());
	}

	@Test
	public void pairsASensorFromAScannedQrCode() throws Exception {
		// The flag is static, so it is reset in finally and later tests in the same JVM see 0.
		AccountNewMainActivity.isDisableUnsupportedFunction = 1; // a gateway that pairs by typed or scanned ID
		try {
			AccountAccessoryAddActivity add = Robolectric.buildActivity(AccountAccessoryAddActivity.class,
					intent(AccountAccessoryAddActivity.class)).setup().get();
			// Fakes a barcode scan with the request code and extras of an IntentIntegrator result;
			// the text holds an id and a model separated by a space.
			Intent scan = new Intent().putExtra("SCAN_RESULT", "012345678 MS10").putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
			add.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scan);
			// Only the part before the space goes into the id field.
			assertEquals("012345678", text(add, R.id.autoCompleteTextView2));
			add.OnClickSensorModelList(null);
			// Picks item 3 of the model list; the stored model checked below is MS10.
			pick(3);
			setText(add, R.id.autoCompleteTextView1, "Garage door");
			add.OnClickAdd(null);
			TestSupport.waitFor("the pairing", add::isFinishing);
			assertEquals(99999, shadowOf(add).getResultCode());
			// The new id comes back both in the result intent and on the camera.
			assertEquals(202740390L, shadowOf(add).getResultIntent().getLongExtra("sensorID", 0));
			RFModuleCustomInfo s = sensors().get(0);
			assertEquals(202740390L, s.getID());
			assertEquals("MS10", s.getModel());
			assertEquals("Garage door", s.getChannel_title());
		} finally {
			AccountNewMainActivity.isDisableUnsupportedFunction = 0;
		}
	}

	@Test
	public void addsAnNbIotSensorByImei() throws Exception {
		// selectedVirtualGW names the gateway the NB-IoT sensor is added to, here the test camera.
		Intent i = intent(AccountAddNBSensor.class).putExtra("selectedVirtualGW", camera);
		AccountAddNBSensor imei = Robolectric.buildActivity(AccountAddNBSensor.class, i).setup().get();
		setText(imei, R.id.editText1, "867726030123456");
		// A 15-digit IMEI moves on to the next screen with its last ten digits, 6030123456, as
		// tmpSensorID.
		imei.OnClickNextAddSensor(null);
		Intent next = shadowOf(imei).getNextStartedActivity();
		assertEquals("6030123456", next.getStringExtra("tmpSensorID"));
		AccountAddNBSensor2 add = Robolectric.buildActivity(AccountAddNBSensor2.class, next).setup().get();
		assertEquals("76C61C0", text(add, R.id.TextView02));
		add.OnClickSensorModelList(null);
		// Picks item 1 of the model list, which the checks below show is stored as MS10.
		pick(1);
		setText(add, R.id.autoCompleteTextView1, "Shed door");
		add.OnClickAdd(null);
		TestSupport.waitFor("the sensor to be added", add::isFinishing);
		assertEquals(99999, shadowOf(add).getResultCode());
		RFModuleCustomInfo s = sensors().get(0);
		assertEquals(1992694786L, s.getID());
		assertEquals("MS10", s.getModel());
		assertEquals("Shed door", s.getChannel_title());
		// Hands the second screen's result back to the first, which then finishes with its own
		// code 81234, so both screens close together.
		shadowOf(imei).receiveResult(next, 99999, shadowOf(add).getResultIntent());
		assertTrue(imei.isFinishing()); // the whole add flow closes
		assertEquals(81234, shadowOf(imei).getResultCode());
	}

	/** A door sensor's settings, opened from the sensor list, once they have loaded. */
	private AccountAccessorySettingActivity openSettings(long id) throws Exception {
		addSensor(id, 2, "ST11", "Front door");
		AccountAccessorySettingActivity set = openFromList(AccountAccessorySettingActivity.class);
		// The visible checkSMS box serves as the sign that the settings have loaded.
		TestSupport.waitFor("the settings", () -> set.checkSMS.getVisibility() == View.VISIBLE);
		return set;
	}

	private RFModuleInfo module() {
		com.ralnoria.cam_ctrl.RFModuleListResponse r = new com.ralnoria.cam_ctrl.RFModuleListResponse();
		// The first module in the camera's RF module list; its callers have added a single sensor.
		assertEquals(0, cam.RequestGetRFModuleList(camera, r, false, 0));
		return r.getModule_list().get(0);
	}

	/** The message of the dialog showing last. */
	private static String message() {
		// textView2 of the latest dialog, which holds the error text that the screens show.
		return ((TextView) TestSupport.dialog().findViewById(R.id.textView2)).getText().toString();
	}

	/** Types text into the edit dialog showing last and confirms it. */
	private static void answer(String text) {
		android.app.Dialog d = TestSupport.dialog();
		((TextView) d.findViewById(R.id.editText1)).setText(text);
		// button2 confirms. On bad input the screen shows an error dialog instead, which message()
		// reads.
		d.findViewById(R.id.button2).performClick();
	}

	@Test
	public void setsTheAlarmWaysEmailSmsAndPhone() throws Exception {
		AccountAccessorySettingActivity set = openSettings(1005);
		// Each check waits on the server, because a box click saves in the background.
		set.checkEmail.performClick();
		TestSupport.waitFor("e-mail alarms", () -> module().getEmail() == 1);
		set.OnClickChangeEmail(null);
		answer("alarm@example.com");
		TestSupport.waitFor("the address", () -> "alarm@example.com".equals(cam.RequestGetAlarmConfigure(camera).getAlarmcfg().getAlarmEmail()));
		set.checkSMS.performClick();
		// SMS is bit value 2 of alarm_method, tested with & 2 so that other bits set alongside it
		// do not matter.
		TestSupport.waitFor("SMS alarms", () -> (sensors().get(0).getAlarm_method() & 2) != 0);
		set.OnClickChangePhone(null);
		// Text that is not a phone number is refused with account_not_phone, and button1 closes
		// that error before the real number is typed.
		answer("not a phone");
		assertEquals(set.getString(R.string.account_not_phone), message());
		TestSupport.dialog().findViewById(R.id.button1).performClick();
		answer("+8613800138000");
		TestSupport.waitFor("the phone", () -> text(set, R.id.TextView16).equals("+8613800138000"));
		// The phone number belongs to the user account, so it is read back through a fresh
		// user-system login rather than from the camera.
		UserSysClient user = new UserSysClient(StubServer.HOST, StubServer.HOST, null, null);
		assertEquals(0, user.RequestUserLogin2(account, TestSupport.PASSWORD, "t12", "CN").getResult());
		com.ralnoria.usersysclient.UserDetail detail = new com.ralnoria.usersysclient.UserDetail();
		assertEquals(0, user.RequestUserDetail(detail));
		assertEquals("+8613800138000", detail.getUser_phone());
	}

	@Test
	public void setsArmAndSirenDelaysAndRefusesEmptyOnes() throws Exception {
		AccountAccessorySettingActivity set = openSettings(1006);
		set.OnClickInputAlarmDelay(null);
		// An empty arm delay is refused with its own message, which button1 closes.
		answer("");
		assertEquals(set.getString(R.string.my_error_select_arm_delay), message());
		TestSupport.dialog().findViewById(R.id.button1).performClick();
		answer("30");
		TestSupport.waitFor("the arm delay", () -> text(set, R.id.TextView01).equals("30"));
		ArrayList<com.ralnoria.cam_ctrl.SensorAlarmDelay> delays = new ArrayList<>();
		// The arm delay is kept per sensor id, 1006 here.
		assertEquals(0, cam.RequestGetAlarmDelay(camera, 1006, delays));
		assertEquals(30, delays.get(0).getDelay_time());

		set.OnClickInputSirenDelay(null);
		answer("");
		assertEquals(set.getString(R.string.my_error_select_siren_delay), message());
		TestSupport.dialog().findViewById(R.id.button1).performClick();
		answer("15");
		TestSupport.waitFor("the siren delay", () -> text(set, R.id.TextView24).equals("15"));
		ArrayList<com.ralnoria.cam_ctrl.SensorAction> actions = new ArrayList<>();
		// The siren delay is stored as action JSON, fetched with 1, where each entry pairs a
		// sensor id s with its delay d.
		assertEquals(0, cam.RequestGetSensorAction(camera, 1, actions));
		assertEquals("{\"siren_delay\":[{\"s\":1006,\"d\":15}]}", actions.get(0).getAction());
	}

	@Test
	public void switchesTheOfflineAlarm() throws Exception {
		AccountAccessorySettingActivity set = openSettings(1007);
		// checkAssist is the offline-alarm box, and clicking it sets offline_alarm to 1 on the
		// camera.
		set.checkAssist.performClick();
		TestSupport.waitFor("the offline alarm", () -> sensors().get(0).getOffline_alarm() == 1);
	}

	@Test
	public void addsAWeeklyAlarmPlan() throws Exception {
		AccountAccessorySettingActivity set = openSettings(1008);
		set.OnClickSensorPlan(null);
		// The plan list sits in a dialog view that the activity holds, and its adapter appears
		// once the plans have loaded.
		ListView plans = (ListView) set.dialogViewPlanList.findViewById(R.id.listView1);
		TestSupport.waitFor("the plan list", () -> plans.getAdapter() != null);
		// A new sensor starts with no plans.
		assertEquals(0, plans.getAdapter().getCount());
		set.OnClickAddSensorPlan(null);
		android.widget.TimePicker time = (android.widget.TimePicker) set.dialogViewPlanAdd.findViewById(R.id.timePicker1);
		// 07:30 is stored as the four-character string "0730".
		time.setCurrentHour(7);
		time.setCurrentMinute(30);
		((android.widget.CheckBox) set.dialogViewPlanAdd.findViewById(R.id.CheckBox03)).setChecked(true);
		// Button01 saves the plan, after which the list shows one row and the camera holds one
		// plan that is switched on.
		set.dialogViewPlanAdd.findViewById(R.id.Button01).performClick();
		TestSupport.waitFor("the new plan", () -> plans.getAdapter() != null && plans.getAdapter().getCount() == 1);
		com.ralnoria.cam_ctrl.AlarmPlanResponse r = new com.ralnoria.cam_ctrl.AlarmPlanResponse();
		assertEquals(0, cam.RequestGetRFModuleAlarmPlan(camera, 1008, 0, r));
		assertEquals("0730", r.getPlan_list().get(0).getTime());
		assertEquals(1, r.getPlan_list().get(0).getOnOff());
		assertEquals(1111111, r.getPlan_list().get(0).getWeekDay());
	}

	@Test
	public void setsTheSituationType() throws Exception {
		AccountAccessorySettingActivity set = openSettings(1009);
		set.OnClickSituation(null);
		Intent next = shadowOf(set).getNextStartedActivity();
		AccountAccessoryJQActivity jq = Robolectric.buildActivity(AccountAccessoryJQActivity.class, next).setup().get();
		((android.widget.RadioButton) jq.findViewById(R.id.radioButton14)).setChecked(true);
		// radioButton14 is stored as situation type 7, with this text as its note.
		setText(jq, R.id.editText11, "Back garden");
		jq.OnClickSave(null);
		TestSupport.waitFor("the situation to be saved", jq::isFinishing);
		ArrayList<com.ralnoria.cam_ctrl.DevModuleFromCloud> l = new ArrayList<>();
		assertEquals(0, cam.RequestGetDevModuleFromCloud(camera, l));
		assertEquals(7, l.get(0).jqType);
		assertEquals("Back garden", l.get(0).jqOther);
		// Even a cancelled result makes the settings screen show the new type, as my_jq_7 followed
		// by the note in brackets.
		shadowOf(set).receiveResult(next, Activity.RESULT_CANCELED, null);
		assertEquals(set.getString(R.string.my_jq_7) + "(Back garden)", text(set, R.id.textView43));
	}

	@Test
	public void setsThePtzPresetTracking() throws Exception {
		AccountAccessorySettingActivity set = openSettings(1010);
		set.OnClickChangePTZ(null);
		AccountAccessoryPTZActivity ptz = Robolectric.buildActivity(AccountAccessoryPTZActivity.class,
				shadowOf(set).getNextStartedActivity()).setup().get();
		// OnClickTrace turns preset tracking on for this sensor, and the preset's x is stored as
		// 99999.
		ptz.OnClickTrace(null);
		TestSupport.waitFor("the preset", () -> module().getPtztrack().getEnable() == 1);
		assertEquals(99999, module().getPtztrack().getX());
		ptz.OnClickBack(null);
	}

	@Test
	public void setsSocketLinkageRulesAndReadsThemBack() throws Exception {
		addSensor(2000, 2, "ST11", "Front door");
		addSensor(2010, 5, "ST51", "Lamp");
		// Row 1 is the second sensor added, the category 5 ST51 lamp, whose next button opens the
		// action screen.
		AccountAccessoryActionActivity action = openFromList(AccountAccessoryActionActivity.class, 1);
		action.OnClickAddEvent(null);
		android.app.Dialog rule = TestSupport.dialog();
		// Confirming a rule with nothing picked is refused with my_event_select_1.
		rule.findViewById(R.id.button2).performClick();
		assertEquals(action.getString(R.string.my_event_select_1), message());
		TestSupport.dialog().findViewById(R.id.button1).performClick();
		// Button01 to Button03 each open a list dialog to pick from. The rule's summary text is
		// kept to compare with the linkage list later.
		rule.findViewById(R.id.Button01).performClick();
		pick(0); // the door opens
		rule.findViewById(R.id.Button02).performClick();
		pick(1);
		rule.findViewById(R.id.Button03).performClick();
		pick(0);
		String picked = ((TextView) rule.findViewById(R.id.editText2)).getText().toString();
		rule.findViewById(R.id.button2).performClick();
		ListView rules = (ListView) action.findViewById(R.id.listView1);
		TestSupport.waitFor("the rule's row", () -> rules.getChildCount() == 1);

		// The linkage list screen reads the rules back from the camera and must show the same
		// summary.
		action.OnClickLinkageList(null);
		AccountAccessoryLinkageListActivity linkage = Robolectric.buildActivity(AccountAccessoryLinkageListActivity.class,
				shadowOf(action).getNextStartedActivity()).setup().get();
		ListView read = (ListView) linkage.findViewById(R.id.listView1);
		TestSupport.waitFor("the rules read back", () -> read.getAdapter() != null && read.getAdapter().getCount() == 1);
		assertEquals(picked, ((TextView) read.getAdapter().getView(0, null, read).findViewById(R.id.TextView01)).getText().toString());
		ArrayList<com.ralnoria.cam_ctrl.SensorAction> actions = new ArrayList<>();
		assertEquals(0, cam.RequestGetSensorAction(camera, 0, actions));
		// Stored under action type 0 as socket_trigger, starting with the lamp's id 2010.
		assertTrue(actions.get(0).getAction(), actions.get(0).getAction().startsWith("{\"socket_trigger\":[{\"s\":2010,\"i\":2002,\"o\":1,"));
	}

	@Test
	public void disablingASensorOnEmergencyKeepsItDisabled() throws Exception {
		addSensor(1012, 2, "ST11", "Front door");
		// Writing the module back through the same add call replaces the stored one with enable 2.
		RFModuleInfo m = module();
		m.setEnable(2);
		assertEquals(0, cam.RequestAddRFModule(camera, m));
		AccountAccessorySettingActivity set = openFromList(AccountAccessorySettingActivity.class);
		// Enable 2 shows as a checked emergency box.
		TestSupport.waitFor("the settings", () -> set.checkEmergency.isChecked());
		set.OnClickAlwaysDisable(null);
		TestSupport.waitFor("the disable", () -> !set.checkEmergency.isChecked());
		// Lets the background save finish before the camera is read, so the stored value is final.
		TestSupport.waitWhileBusy();
		assertEquals(3, module().getEnable());
	}

	@Test
	public void anAddedLinkageRuleKeepsTheRulesAlreadySet() throws Exception {
		addSensor(2000, 2, "ST11", "Front door");
		addSensor(2010, 5, "ST51", "Lamp");
		// A rule for sensor 2011 that only the server holds. The screen must keep it when it saves
		// a new rule, not replace the list.
		String fan = "{\"s\":2011,\"i\":2000,\"o\":0,\"d\":0}";
		assertEquals(0, cam.RequestSetSensorAction(camera, 2011, "{\"socket_trigger\":[" + fan + "]}"));
		AccountAccessoryActionActivity action = openFromList(AccountAccessoryActionActivity.class, 1);
		action.OnClickAddEvent(null); // at once, before the rules were fetched
		android.app.Dialog rule = TestSupport.dialog();
		rule.findViewById(R.id.Button01).performClick();
		pick(0);
		rule.findViewById(R.id.Button02).performClick();
		pick(1);
		rule.findViewById(R.id.Button03).performClick();
		pick(0);
		rule.findViewById(R.id.button2).performClick();
		ListView rules = (ListView) action.findViewById(R.id.listView1);
		TestSupport.waitFor("the rule's row", () -> rules.getChildCount() == 1);
		ArrayList<com.ralnoria.cam_ctrl.SensorAction> actions = new ArrayList<>();
		assertEquals(0, cam.RequestGetSensorAction(camera, 0, actions));
		// The stored action still holds the earlier rule after the new one is added.
		assertTrue(actions.get(0).getAction(), actions.get(0).getAction().contains(fan));
	}

	@Test
	public void aTypedSensorIdTooShortIsRefused() throws Exception {
		AccountNewMainActivity.isDisableUnsupportedFunction = 1;
		try {
			AccountAccessoryAddActivity add = Robolectric.buildActivity(AccountAccessoryAddActivity.class,
					intent(AccountAccessoryAddActivity.class)).setup().get();
			// Eight digits are refused, while the nine-digit scanned id 012345678 in the QR test
			// is accepted.
			setText(add, R.id.autoCompleteTextView2, "12345678");
			add.OnClickSensorModelList(null);
			pick(3);
			setText(add, R.id.autoCompleteTextView1, "Garage door");
			add.OnClickAdd(null);
			assertEquals(add.getString(R.string.my_error_deivce_id), message());
			// Nothing reaches the camera.
			assertEquals(0, sensors().size());
		} finally {
			AccountNewMainActivity.isDisableUnsupportedFunction = 0;
		}
	}

	@Test
	public void nbSensorScreensRefuseAMissingImeiAndModel() throws Exception {
		AccountAddNBSensor imei = Robolectric.buildActivity(AccountAddNBSensor.class,
				intent(AccountAddNBSensor.class).putExtra("selectedVirtualGW", camera)).setup().get();
		// An empty IMEI and one containing a letter get the same prompt, and no next screen
		// starts.
		imei.OnClickNextAddSensor(null);
		assertEquals("请输入NB-IoT设备IMEI码", message());
		TestSupport.dialog().findViewById(R.id.button1).performClick();
		setText(imei, R.id.editText1, "86772603x123456");
		imei.OnClickNextAddSensor(null);
		assertEquals("请输入NB-IoT设备IMEI码", message());
		assertEquals(null, shadowOf(imei).getNextStartedActivity());
		AccountAddNBSensor2 add = Robolectric.buildActivity(AccountAddNBSensor2.class,
				intent(AccountAddNBSensor2.class).putExtra("tmpSensorID", "6030123456")).setup().get();
		add.OnClickAdd(null);
		assertEquals(add.getString(R.string.my_error_select_sensor_model), message());
		assertEquals(0, sensors().size());
	}

	@Test
	public void addsAnNbIotSensorToAVirtualGatewayByImei() throws Exception {
		// Makes the camera a virtual gateway and subscribes alarm company 7 to this account. The
		// gateway is then registered with the alarm service under that company.
		SensorSide.virtualGateway(TestSupport.server(), camera);
		TestSupport.server().arpSubscribe(account, 7, "Guard Co"); // an alarm company watches the gateway
		com.ralnoria.arpclient.ARPSysClient arp = new com.ralnoria.arpclient.ARPSysClient(StubServer.HOST, StubServer.HOST, null, null);
		assertEquals(0, arp.RequestLogin(account, TestSupport.PASSWORD));
		com.ralnoria.arpclient.ARDeviceInfo watched = new com.ralnoria.arpclient.ARDeviceInfo();
		watched.setDevice_id(camera);
		watched.setDevice_alias("Hall camera");
		watched.setCompany_id(7);
		assertEquals(0, arp.RequestAddServiceDevice(watched));
		// Logs in the app's shared user client, which setUp cleared, before the screen starts.
		ValtaBexApplication.CheckmUserSysClient(account, TestSupport.PASSWORD, TestSupport.context());
		AccountNBAddNew nb = Robolectric.buildActivity(AccountNBAddNew.class, intent(AccountNBAddNew.class)).setup().get();
		nb.OnClickAdd(null);
		// Adding before a place is chosen is refused.
		assertEquals("请选择设备地点", message());
		TestSupport.dialog().findViewById(R.id.button1).performClick();
		nb.OnClickAddress(null);
		TestSupport.waitFor("the gateways", () -> TestSupport.dialog() != null && TestSupport.dialog().findViewById(R.id.listAddress) != null);
		android.app.Dialog where = TestSupport.dialog();
		ListView gateways = (ListView) where.findViewById(R.id.listAddress);
		assertEquals(1, gateways.getAdapter().getCount());
		// button109 on the gateway row selects it and button2 confirms, after which the screen
		// shows the gateway's alias.
		gateways.getAdapter().getView(0, null, gateways).findViewById(R.id.button109).performClick();
		where.findViewById(R.id.button2).performClick();
		assertEquals("Hall camera", text(nb, R.id.textView223));
		nb.OnClickAdd(null);
		// With a place chosen but no sensor type, the add is refused next.
		assertEquals(nb.getString(R.string.my_error_select_sensor_model), message());
		TestSupport.dialog().findViewById(R.id.button1).performClick();
		nb.OnClickSensorType(null);
		// Picks item 1 of the type list, which is stored as MS10.
		pick(1);
		setText(nb, R.id.editText20, "867726030123456");
		setText(nb, R.id.editText22, "Shed door");
		nb.OnClickAdd(null);
		TestSupport.waitFor("the sensor to be added", nb::isFinishing);
		RFModuleCustomInfo s = sensors().get(0);
		assertEquals(1992694786L, s.getID()); // a door sensor's id ends in 2, as on the sensor screen
		assertEquals("MS10", s.getModel());
		assertEquals("Shed door", s.getChannel_title());
	}

	@Test
	public void aNewPlaceShowsInThePlaceList() throws Exception {
		ValtaBexApplication.myLockClient = null; // the screen logs this user in to the lock service
		// Logs in the app's shared user client before the screen starts, as in the test above.
		ValtaBexApplication.CheckmUserSysClient(account, TestSupport.PASSWORD, TestSupport.context());
		AccountNBAddNew nb = Robolectric.buildActivity(AccountNBAddNew.class, intent(AccountNBAddNew.class)).setup().get();
		nb.OnClickAddress(null);
		TestSupport.waitFor("the places", () -> TestSupport.dialog() != null && TestSupport.dialog().findViewById(R.id.listAddress) != null);
		// A new account starts with no places.
		assertEquals(0, ((ListView) TestSupport.dialog().findViewById(R.id.listAddress)).getAdapter().getCount());
		// buttonC in the place dialog opens the add-place screen.
		TestSupport.dialog().findViewById(R.id.buttonC).performClick();
		Intent i = shadowOf(nb).getNextStartedActivity();
		AccountNBAddNew2 place = TestSupport.open(AccountNBAddNew2.class, i);
		setText(place, R.id.editText16, "Garden shed");
		setText(place, R.id.editText18, "12 Elm Road");
		place.OnClickAdd(null);
		TestSupport.waitFor("the place made", place::isFinishing);
		// The add-place screen finishes with 8888, and handing that back to the first screen
		// reloads the place list.
		assertEquals(8888, shadowOf(place).getResultCode());
		shadowOf(nb).receiveResult(i, 8888, null);
		TestSupport.waitFor("the places again", () -> TestSupport.dialog() != null && TestSupport.dialog().findViewById(R.id.listAddress) != null
				&& ((ListView) TestSupport.dialog().findViewById(R.id.listAddress)).getAdapter().getCount() == 1);
		ListView places = (ListView) TestSupport.dialog().findViewById(R.id.listAddress);
		View row = places.getAdapter().getView(0, null, places);
		assertEquals("Garden shed", ((TextView) row.findViewById(R.id.textView148)).getText().toString());
		assertEquals("12 Elm Road", ((TextView) row.findViewById(R.id.textView149)).getText().toString());

		// the password is changed on another phone and the lock session ends: logging in again fails too,
		// so deleting the place and adding another each end with the refusal
		assertEquals(0, ValtaBexApplication.mUserSysClient.RequestModifyPassword(TestSupport.PASSWORD, "other1"));
		LockSide.sessionsEnd(TestSupport.server(), account);
		// button110 on the place row deletes it once button2 confirms. The refusal shows as the
		// ERROR_CODE text for -1002.
		row.findViewById(R.id.button110).performClick();
		TestSupport.dialog().findViewById(R.id.button2).performClick();
		TestSupport.waitWhileBusy();
		assertEquals(ERROR_CODE.CodeMessage(-1002), message());
		// Opens the same add-place intent again for a second try, which ends with the same
		// message.
		AccountNBAddNew2 another = TestSupport.open(AccountNBAddNew2.class, i);
		setText(another, R.id.editText16, "Barn");
		another.OnClickAdd(null);
		TestSupport.waitWhileBusy();
		assertEquals(ERROR_CODE.CodeMessage(-1002), message());
	}
}
