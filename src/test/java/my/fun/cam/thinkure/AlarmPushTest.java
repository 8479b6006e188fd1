/*
 * Robolectric tests cover alarm and push delivery for a newly registered user and device. They use
 * JSON sensor and doorbell messages built here, send them through StubServer, MQTT, Firebase and
 * Huawei intents, and check the alarm lists, notification views, ringing and stored records. The
 * @Before method points every server at StubServer.HOST, registers the account, stores its login
 * state and adds a device with a unique id. Services are started by hand from the intents the app
 * queued, and the main looper is advanced while the tests wait. The alarm list is closed after
 * each test because it keeps polling.
 */
package my.fun.cam.thinkure;

import static my.fun.cam.thinkure.TestSupport.context;
import static my.fun.cam.thinkure.TestSupport.texts;
import static my.fun.cam.thinkure.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.androidalarmtarget_account.AlarmTargetAndroid;
import com.example.androidalarmtarget_account.AlarmTargetManager;
import com.example.androidalarmtarget_account.MQTTService;
import com.example.androidalarmtarget_account.NotificationActivity;
import com.ralnoria.usersysclient.SystemMessage;

import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Alarms, notifications and push. */
@RunWith(RobolectricTestRunner.class)
public class AlarmPushTest {
	/**
	 * This counter is static, so it keeps rising across the tests of one run and keeps the device
	 * ids apart even when the clock reads the same.
	 */
	private static int devices;
	/**
	 * Both are set anew by logIn before each test.
	 */
	private String account, device;

	/**
	 * A new user, logged in as the login screen leaves it (last account, its password in the
	 * database, a logged-in client), owning a new device; every server at 127.0.0.1.
	 */
	@Before
	public void logIn() throws Exception {
		// Every server address, for account, backup account, push and alarm, is set to the same
		// host, so all traffic goes to the test server.
		TestSupport.useServer();
		SystemParameterUtil.setAccountServerIP(context(), StubServer.HOST);
		SystemParameterUtil.setAccountServerIP2(context(), StubServer.HOST);
		SystemParameterUtil.setPushServerIP(context(), StubServer.HOST);
		SystemParameterUtil.setAlarmServerIP(context(), StubServer.HOST);
		account = TestSupport.register(TestSupport.PASSWORD);
		// Together with the stored password and the account parameter below, this reproduces what
		// the login screen leaves behind.
		AccountLoginActivity.WriteLastLogin(AccountLoginActivity.AutoPath + "CC", account);
		dbHelper helper = new dbHelper(context(), "db", null, 22);
		helper.WriteAccountPassword(helper.getWritableDatabase(), account, TestSupport.PASSWORD);
		SystemParameterUtil.setAccount(context(), account);
		// Clearing the shared client makes CheckmUserSysClient build a new one for this account; 0
		// is the result for a successful login.
		ValtaBexApplication.mUserSysClient = null;
		assertEquals(0, ValtaBexApplication.CheckmUserSysClient(account, TestSupport.PASSWORD, context()));
		// With a clock of 1700000012345 ms and the first test, the value is 1700000012345 %
		// 100000000 = 12345, giving the id "15" + "12345" + "1" = "15123451".
		device = "15" + System.currentTimeMillis() % 100000000 + (++devices);
		assertEquals(0, ValtaBexApplication.mUserSysClient.RequestAddDevice(device, "Porch", "k", 0));
	}

	/**
	 * The inner message of a sensor alarm (code 258) of the device now. The TCP push service reads
	 * event_time and event_content of every message before it looks at the code.
	 */
	private String sensorAlarm() throws Exception {
		// The default is category 1 on channel 2 with empty data.
		return sensorAlarm(1, "", 2);
	}

	/** A sensor alarm of the category (1 PIR, 2 door with data door_opend) on the channel. */
	private String sensorAlarm(int category, String data, int channel) throws Exception {
		long now = System.currentTimeMillis();
		// The timestamp is in seconds, while event_time keeps milliseconds.
		JSONObject m = new JSONObject().put("dev_id", device).put("module_id", "4660").put("timestamp", now / 1000)
				.put("assist", 0).put("category", category).put("data", data).put("alarm_file", "").put("proof", 0).put("channel", channel)
				.put("event_time", now).put("event_content", "{}");
		// The inner object is placed under _msg as a JSON string, not as a nested object.
		return new JSONObject().put("_msg_code", 258).put("_msg", m.toString()).toString();
	}

	/** A doorbell event (code 513) whose content data is RING, HANG or RECEIVED. */
	private String doorbell(String data, int eventId) throws Exception {
		JSONObject content = new JSONObject().put("data", data).put("event_sn", 7);
		JSONObject m = new JSONObject().put("device_id", device).put("event_id", eventId).put("event_code", 1)
				.put("event_time", System.currentTimeMillis()).put("event_content", content.toString());
		return new JSONObject().put("_msg_code", 513).put("_msg", m.toString()).toString();
	}

	/** As waitFor, with the clock moving on, for the services' delayed messages and alarms. */
	private static void waitTicking(String what, BooleanSupplier done) {
		// Each poll first runs main-looper work that is due within the next 100 ms, so delayed
		// messages posted by services fire while waiting.
		waitFor(what, () -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return done.getAsBoolean();
		});
	}

	private static NotificationManager notifications() {
		return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Whether an alarm notification shows: one on an alarm-sound channel (channel_2 is the connection status). */
	private static boolean alarmNotified() {
		// A notification whose channel id is null is not counted, nor is one on channel_2.
		for (android.service.notification.StatusBarNotification n : notifications().getActiveNotifications()) {
			String channel = n.getNotification().getChannelId();
			if (channel != null && !channel.equals("channel_2"))
				return true;
		}
		return false;
	}

	private boolean alarmStored(long time, int channel) {
		return alarmStored(device, time, channel);
	}

	/**
	 * A new helper is made on each call, so each check reads the database as it is now.
	 */
	private static boolean alarmStored(String camera, long time, int channel) {
		dbHelper helper = new dbHelper(context(), "db", null, 22);
		return helper.CheckAlarmRecordExist(helper.getWritableDatabase(), camera, channel, time);
	}

	private NotificationActivity alarmList;

	private NotificationActivity startAlarmList() {
		return alarmList = Robolectric.buildActivity(NotificationActivity.class).setup().get();
	}

	/** The list polls its records until it finishes: left open, it would reload with this test's account in the next. */
	@After
	public void closeAlarmList() {
		if (alarmList != null)
			alarmList.finish();
	}

	private static ListView alarms(Activity a) {
		return (ListView) a.findViewById(R.id.listView1);
	}

	@Test
	public void listsAlarmsAndOpensOnesDetail() throws Exception {
		// The alarm is pushed before the login and before the list opens, so the list must load it
		// from the server.
		TestSupport.server().pushAlarm(device, sensorAlarm());
		TestSupport.logIn(TestSupport.startLogin(), account, TestSupport.PASSWORD);
		// as the main screen's Notifications opens it
		NotificationActivity list = startAlarmList();
		// The adapter is set only once loading ends, so it is checked for null before its count.
		waitFor("the alarm row", () -> alarms(list).getAdapter() != null && alarms(list).getAdapter().getCount() == 1);
		ListView lv = alarms(list);
		View row = lv.getAdapter().getView(0, null, lv);
		String type = list.getString(R.string.PIRMotionSensor);
		assertTrue(texts(row), texts(row).contains(type));
		row.performClick();
		// the detail names the type as the list does, not by its code
		Activity shown = TestSupport.next(list, NotificationDetailActivity.class);
		String detail = texts(shown.getWindow().getDecorView());
		assertTrue(detail, detail.contains(device) && detail.contains(type));
	}

	@Test
	public void listsSystemNotifications() throws Exception {
		JSONObject lost = new JSONObject().put("dev_id", device).put("dev_name", "Porch").put("timestamp", System.currentTimeMillis() / 1000);
		TestSupport.server().pushAlarm(device, new JSONObject().put("_msg_code", 2).put("_msg", lost.toString()).toString());
		NotificationActivity list = startAlarmList();
		// Switches the screen to its system-notification list, ListView01, which the next lines
		// read.
		list.OnClickNotificationList(null);
		ListView lv = (ListView) list.findViewById(R.id.ListView01);
		waitFor("the system message", () -> lv.getAdapter().getCount() == 1);
		String row = texts(lv.getAdapter().getView(0, null, lv));
		assertTrue(row, row.contains(device) && row.contains("Porch"));
	}

	@Test
	public void deletesAnAlarm() throws Exception {
		TestSupport.server().pushAlarm(device, sensorAlarm());
		NotificationActivity list = startAlarmList();
		waitFor("the alarm row", () -> alarms(list).getAdapter() != null && alarms(list).getAdapter().getCount() == 1);
		ListView lv = alarms(list);
		// button1 on the row asks for confirmation, and button2 in that dialog confirms the
		// delete.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.button1).performClick();
		TestSupport.dialog().findViewById(R.id.button2).performClick();
		waitFor("the list without it", () -> alarms(list).getAdapter().getCount() == 0);
		ArrayList<SystemMessage> left = new ArrayList<>();
		// Queries the server directly, to show that the delete reached it and not only the list on
		// screen.
		ValtaBexApplication.mUserSysClient.Request_query_system_notification(0, 30, 3, left);
		assertEquals(0, left.size());
	}

	@Test
	public void listsDoorbellEvents() throws Exception {
		TestSupport.server().pushAlarm(device, doorbell("RING", 41));
		Intent intent = new Intent(context(), AccountDoorBellNotificationList.class).putExtra("account", account)
				.putExtra("password", TestSupport.PASSWORD);
		AccountDoorBellNotificationList list = Robolectric.buildActivity(AccountDoorBellNotificationList.class, intent).setup().get();
		ListView lv = alarms(list);
		waitFor("the doorbell row", () -> lv.getAdapter().getCount() == 1);
		String row = texts(lv.getAdapter().getView(0, null, lv));
		assertTrue(row, row.contains(device) && row.contains(list.getString(R.string.my_doorbell_call)));
		lv.getAdapter().getView(0, null, lv).performClick();
		Intent event = shadowOf(list).getNextStartedActivity();
		assertEquals(AccountNotificationDoorBell.class.getName(), event.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(AccountNotificationDoorBell.class, event).setup().get();
		assertTrue(texts(shown.getWindow().getDecorView()).contains(device));
	}

	@Test
	public void aDoorbellClipThatCannotBeDownloadedShowsTheFailure() throws Exception {
		// the stand-in holds no recordings: the download is tried once more, then its failure shows
		Intent intent = new Intent(context(), AccountNotificationDoorBell.class).putExtra("account", account)
				.putExtra("password", TestSupport.PASSWORD).putExtra("device_id", device).putExtra("event_id", "43")
				.putExtra("event_code", "1").putExtra("event_ts", String.valueOf(System.currentTimeMillis()));
		Activity shown = Robolectric.buildActivity(AccountNotificationDoorBell.class, intent).setup().get();
		TextView video = (TextView) shown.findViewById(R.id.button3);
		// The retry is delayed, so the wait has to move the clock forward until the button shows
		// the download error.
		waitTicking("the failed download", () -> video.getText().toString().equals(shown.getString(R.string.video_download_error)));
		assertEquals(com.ralnoria.usersysclient.ERROR_CODE.CodeMessage(-10), ShadowToast.getTextOfLatestToast());
	}

	private AccountCallNotification ring(int eventId) throws Exception {
		// The activity reads the pushed ring from its action: a leading G followed by the doorbell
		// JSON.
		Intent intent = new Intent(context(), AccountCallNotification.class).setAction("G" + doorbell("RING", eventId));
		return Robolectric.buildActivity(AccountCallNotification.class, intent).setup().get();
	}

	private static boolean vibrating() {
		return shadowOf((Vibrator) context().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	@Test
	public void aDoorbellCallRingsAndIsAnswered() throws Exception {
		AccountCallNotification call = ring((int) (System.currentTimeMillis() % 1000000));
		// While ringing, the ring state is "1" and the phone vibrates; answering resets it to "0"
		// and stops vibrating.
		assertEquals("1", SystemParameterUtil.getRingState(context()));
		assertTrue(vibrating());
		call.OnClickAudioAccept(null);
		// The call screen is started asynchronously, so the test waits for it with peek and then
		// takes it.
		waitFor("the call screen", () -> shadowOf(call).peekNextStartedActivityForResult() != null);
		assertEquals(AccountCameraAlarmRealtimeActivity.class.getName(),
				shadowOf(call).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// The call screen learns its device through the static cameraIDToLogin.
		assertEquals(device, AccountCameraAlarmRealtimeActivity.cameraIDToLogin);
		assertEquals("0", SystemParameterUtil.getRingState(context()));
		assertFalse(vibrating());
	}

	@Test
	public void aRejectedCallStopsRingingAndStaysRejected() throws Exception {
		// Adding 1 keeps this event id apart from the answered call's when both tests read the
		// same millisecond.
		int eventId = (int) (System.currentTimeMillis() % 1000000) + 1;
		AccountCallNotification call = ring(eventId);
		call.OnClickReject(null);
		assertTrue(call.isFinishing());
		assertEquals("0", SystemParameterUtil.getRingState(context()));
		assertFalse(vibrating());
		// the same ring pushed again closes at once
		assertTrue(ring(eventId).isFinishing());
	}

	/** The texts of an alarm notification (its own view) that shows text, or null. */
	private static String alarmNotification(String text) {
		for (android.service.notification.StatusBarNotification n : notifications().getActiveNotifications()) {
			// Notifications without a custom content view are skipped, as are those on channel_2.
			if (n.getNotification().contentView == null || "channel_2".equals(n.getNotification().getChannelId()))
				continue;
			// The RemoteViews are applied into a new FrameLayout so that their TextViews can be
			// read.
			String shown = texts(n.getNotification().contentView.apply(context(), new FrameLayout(context())));
			if (shown.contains(text))
				return shown;
		}
		return null;
	}

	/** Starts, as the system would, the TCP push service that the app asked to start. */
	private static ServiceController<PushMessageService2> startTcpPush() {
		Intent push = null;
		// The loop takes started services one by one until the push service is found; any others
		// it passes are used up.
		for (Intent i; push == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().equals(PushMessageService2.class.getName()))
				push = i;
		assertNotNull("the TCP push service was not started", push);
		// The service is created and then started with flags 0 and start id 1.
		return Robolectric.buildService(PushMessageService2.class, push).create().startCommand(0, 1);
	}

	@Test
	public void theSettingsStartTheTcpPushServiceWhichRaisesNotifications() throws Exception {
		// logged in as the login screen leaves it (see logIn); a second login here would wait for a
		// list's late worker of an earlier test, which still logs in with that test's account
		Intent main = new Intent().putExtra("account", account).putExtra("password", TestSupport.PASSWORD);
		AccountSettingActivity settings = TestSupport.accountSettings(main);
		// (the MQTT service that the row starts too is bound in its own test)
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(context(), MQTTService.class));
		CheckBox service = (CheckBox) TestSupport.row(settings, settings.getString(R.string.BackgroundNotificationService))
				.findViewById(R.id.checkBox1);
		// The first click turns the setting off, which the next line checks, and the second click
		// turns it back on, which queues the service start.
		service.performClick();
		assertFalse(SystemParameterUtil.isStartAlarmCenterService(context()));
		service.performClick();
		ServiceController<PushMessageService2> started = startTcpPush();

		// The local device id is the key under which the server pushes to this phone.
		String key = ValtaBexApplication.getLocaldeviceId(context());
		String pir = sensorAlarm(1, "", 2), door = sensorAlarm(2, "door_opend", 3);
		StubServer server = TestSupport.server();
		// pushToTerminal returns more than 0 only once the service is connected, so the push is
		// repeated until then.
		waitTicking("the push connection", () -> server.pushToTerminal(key, pir) > 0);
		String type = context().getString(R.string.PIRMotionSensor);
		waitTicking("the first alarm's notification", () -> alarmNotification(type) != null);
		assertTrue(alarmNotification(type), alarmNotification(type).contains(device));
		// The connection is already up, so this second alarm is pushed once.
		assertTrue(server.pushToTerminal(key, door) > 0);
		String type2 = context().getString(R.string.DoorSensor1);
		waitTicking("the second alarm's notification", () -> alarmNotification(type2) != null);
		started.destroy();
	}

	private static void startMosquitto() throws Exception {
		// If a connection to port 1883 succeeds, the broker is already running and nothing is
		// started.
		try (Socket s = new Socket(StubServer.HOST, 1883)) {
			return;
		} catch (Exception e) {
			// "-d" runs mosquitto in the background, so waitFor only waits for the launcher to
			// return; the loop below waits for the port.
			new ProcessBuilder("mosquitto", "-d").inheritIO().start().waitFor();
		}
		waitFor("mosquitto", () -> {
			try (Socket s = new Socket(StubServer.HOST, 1883)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void aLoginStartsTheAlarmServicesWhichRaiseNotifications() throws Exception {
		startMosquitto();
		// A second device is added so that the MQTT alarm can be told apart from the TCP one,
		// which is sent for the main device.
		String garage = device + "9";
		assertEquals(0, ValtaBexApplication.mUserSysClient.RequestAddDevice(garage, "Garage", "k", 0));
		// The send-log flag is reset here because it carries over between tests; the last line
		// asserts it stayed 0.
		SystemParameterUtil.setSendLog(context(), 0); // (the crash handler's flag outlives a test)
		Intent signedIn = TestSupport.logIn(TestSupport.startLogin(), account, TestSupport.PASSWORD);
		// the main screen's Notifications opens the alarm list, which has the MQTT service connect
		AccountNewMainActivity main = Robolectric.buildActivity(AccountNewMainActivity.class, signedIn).setup().get();
		TestSupport.click(main.getWindow().getDecorView(), "Notifications");
		alarmList = TestSupport.next(main, NotificationActivity.class);

		// MQTT: the service that the login bound with its connection subscribes to this phone's topic
		waitTicking("the subscription", () -> AccountLoginActivity.mBoundService != null
				&& AccountLoginActivity.mBoundService.getConnectionStatus() == MQTTService.MQTTConnectionStatus.CONNECTED);
		long time = System.currentTimeMillis() / 1000;
		String topic = ValtaBexApplication.getLocaldeviceId(context());
		// published again until it arrives: the service subscribes on a thread of its own
		waitTicking("the alarm", () -> {
			try {
				// The fields are joined with "&"; time is in seconds and is matched against the
				// stored record, on channel 3, below.
				StubServer.publishMqtt(topic, "CameraAlarm&Garage&" + garage + "&" + time + "&1&-1&0&z3&a" + account);
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
			return alarmStored(garage, time, 3);
		});
		waitTicking("the alarm in the list", () -> {
			ListView lv = alarms(alarmList);
			for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
				if (texts(lv.getAdapter().getView(i, null, lv)).contains(garage))
					return true;
			return false;
		});
		String received = context().getString(R.string.PIRMotionSensor) + " Check Camera " + garage;
		// The ongoing MQTT notification must exist, have a content intent, and have ticker text
		// ending with the sensor type, "Check Camera" and the garage id.
		waitTicking("its notification", () -> shadowOf(notifications()).getNotification(MQTTService.MQTT_NOTIFICATION_ONGOING) != null
				&& String.valueOf(shadowOf(notifications()).getNotification(MQTTService.MQTT_NOTIFICATION_ONGOING).tickerText).endsWith(received)
				&& shadowOf(notifications()).getNotification(MQTTService.MQTT_NOTIFICATION_ONGOING).contentIntent != null);

		// TCP push (1902): the service that the login started
		ServiceController<PushMessageService2> started = startTcpPush();
		String pir = sensorAlarm();
		StubServer server = TestSupport.server();
		// The MQTT topic and the TCP push key are both the local device id.
		waitTicking("the push connection", () -> server.pushToTerminal(topic, pir) > 0);
		String type = context().getString(R.string.PIRMotionSensor);
		waitTicking("the alarm's notification", () -> alarmNotification(type) != null);
		assertTrue(alarmNotification(type), alarmNotification(type).contains(device));
		started.destroy();
		assertEquals("a crash was reported", 0, SystemParameterUtil.getSendLog(context()));
	}

	@Test
	public void withTheServiceSettingOffALoginStartsNoService() throws Exception {
		SystemParameterUtil.SetStartAlarmCenterService(context(), false);
		TestSupport.logIn(TestSupport.startLogin(), account, TestSupport.PASSWORD);
		// With the setting off, the login queues no service at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	private static Intent firebase(String md) {
		Bundle extras = new Bundle();
		extras.putString("from", "sender");
		extras.putString("md", md);
		return new Intent(context(), MyFirebaseMessagingService.class).putExtras(extras);
	}

	@Test
	public void firebaseAlarmMessageRaisesANotification() throws Exception {
		String alarm = sensorAlarm();
		long time = new JSONObject(new JSONObject(alarm).getString("_msg")).getLong("timestamp");
		// The whole alarm JSON travels Base64-encoded under the "md" extra.
		Robolectric.buildService(MyFirebaseMessagingService.class, firebase(Base64.encodeToString(alarm.getBytes(), Base64.DEFAULT)))
				.create().startCommand(0, 1);
		// The record is checked right after startCommand returns, while the notification may still
		// be on its way, so that part is waited for.
		assertTrue(alarmStored(time, 2));
		waitFor("its notification", () -> alarmNotified());
	}

	@Test
	public void malformedFirebaseMessageIsDropped() throws Exception {
		// The payload is cut off inside its JSON, so parsing fails.
		Robolectric.buildService(MyFirebaseMessagingService.class, firebase(Base64.encodeToString("{\"_msg\":".getBytes(), Base64.DEFAULT)))
				.create().startCommand(0, 1);
		// A fixed three-second pause gives a late notification time to appear before the test
		// asserts that none did.
		Thread.sleep(3000);
		assertFalse(alarmNotified());
	}

	@Test
	public void huaweiAlarmMessageRaisesANotification() throws Exception {
		JSONObject alarm = new JSONObject(sensorAlarm());
		JSONObject inner = new JSONObject(alarm.getString("_msg"));
		// Here _msg is replaced by the nested object itself, not by its string form.
		alarm.put("_msg", inner);
		Intent intent = new Intent().putExtra("msg", alarm.toString().getBytes("UTF-8"));
		// The receiver is called directly with the UTF-8 bytes under "msg", with no broadcast
		// involved.
		new HuaweiPushReceiver().onReceive(context(), intent);
		assertTrue(alarmStored(inner.getLong("timestamp"), 2));
		waitFor("its notification", () -> alarmNotified());
	}

	@Test
	public void registersAndCancelsAlarmDelivery() throws Exception {
		AlarmTargetAndroid target = new AlarmTargetAndroid();
		target.setGroupName("Porch");
		// The camera id is the last 8 characters of the device id: "15876543211" gives 76543211,
		// which fits in an int.
		target.setCameraID(Integer.parseInt(device.substring(device.length() - 8)));
		target.setDeviceID(ValtaBexApplication.getLocaldeviceId(context()));
		target.setUserID(account);
		AlarmTargetManager platform = new AlarmTargetManager();
		platform.setServerIP(SystemParameterUtil.getAlarmServerIP(context()));
		// The check returns -2 before the target is added and again after it is removed, and 0
		// while it is registered.
		assertEquals(-2, platform.CheckAlarmTarget(target, TestSupport.PASSWORD));
		assertEquals(0, platform.AddAlarmTarget(target, TestSupport.PASSWORD));
		assertEquals(0, platform.CheckAlarmTarget(target, TestSupport.PASSWORD));
		assertEquals(0, platform.RemoveAlarmTarget(target, TestSupport.PASSWORD));
		assertEquals(-2, platform.CheckAlarmTarget(target, TestSupport.PASSWORD));
	}
}
