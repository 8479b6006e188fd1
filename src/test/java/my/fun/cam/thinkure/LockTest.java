/*
 * Drives the smart-lock screens under Robolectric, starting each one from the lock's row on the
 * main screen. setUp registers a user and adds a gateway device, then marks it online. Through
 * CameraCtrlClient it adds an alarm channel and an RF module with ID LOCK on that channel, and it
 * seeds the lock's base info through LockSide. Only then does it log in on the login screen. Each
 * test opens a screen with fromMain or a helper built on it and works its controls. Results are
 * checked both on screen and in the lock state LockSide reads back from the server, such as keys
 * by number and type.
 */
package my.fun.cam.thinkure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoria.cam_ctrl.AlarmChannelInfo;
import com.ralnoria.cam_ctrl.CameraCtrlClient;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.usersysclient.UserSysClient;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.LockSide;
import stubserver.StubServer;

/** Smart locks: detail and work modes, clock, users, one-time password, records, from the main screen after the login. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
	/** The lock's module ID, shown on the detail screen as eight hex digits. */
	private static final long LOCK = 0x12345678L;
	/**
	 * A static counter gives each test its own device: the first gets "1130000001".
	 */
	private static int devices;
	private String account, device;
	private Intent mainIntent;
	/**
	 * main is built lazily by lockRow and reused for the rest of the test, so a second fromMain
	 * taps the same main screen.
	 */
	private AccountNewMainActivity main;

	/**
	 * A new user with a gateway of their own and its lock (paired earlier), logged in on the login
	 * screen, which logs the app's clients in.
	 */
	@Before
	public void setUp() throws Exception {
		StubServer server = TestSupport.server();
		AccountLoginActivity login = TestSupport.startLogin();
		account = TestSupport.register(TestSupport.PASSWORD);
		device = String.format("1130%06d", ++devices);
		UserSysClient user = new UserSysClient(StubServer.HOST, StubServer.HOST, null, null);
		assertEquals(0, user.RequestUserLogin2(account, TestSupport.PASSWORD, "t12", "CN").getResult());
		assertEquals(0, user.RequestAddDevice(device, "Door", "k", 0));
		// The device must be online for the app to reach the lock through it.
		server.deviceOnline(device, true);
		CameraCtrlClient cam = new CameraCtrlClient(StubServer.HOST, StubServer.HOST, null, null);
		assertEquals(0, cam.RequestLogin(account, TestSupport.PASSWORD, "CN"));
		AlarmChannelInfo ch = new AlarmChannelInfo();
		ch.setChannel_title("Front door");
		ch.setChannel_desc("Front door");
		RFModuleInfo lock = new RFModuleInfo();
		lock.setID(LOCK);
		lock.setCategory(62);
		lock.setModel("DB2-A");
		lock.setEnable(1);
		// The module's channel is the ID returned when the channel is added, so the lock is tied
		// to "Front door".
		lock.setChannel(cam.RequestAddAlarmChannel(device, ch));
		assertEquals(0, cam.RequestAddRFModule(device, lock));
		LockSide.baseInfo(server, device, LOCK, "DB2-A", "V1.2", 0x55);
		mainIntent = TestSupport.logIn(login, account, TestSupport.PASSWORD);
	}

	/** The lock's row on the main screen (started once a test), when the main screen lists the lock. */
	private View lockRow() {
		if (main == null)
			main = Robolectric.buildActivity(AccountNewMainActivity.class, mainIntent).setup().get();
		ListView locks = main.findViewById(R.id.listLock);
		// Exactly one row is expected, because the user owns one lock.
		TestSupport.waitFor("the lock's row on the main screen", () -> locks.getChildCount() == 1);
		return locks.getChildAt(0);
	}

	/** Taps the lock row's view that opens the screen, and opens it. */
	private <T extends Activity> T fromMain(int view, Class<T> screen) {
		// The click starts the screen from main, and TestSupport.next builds the screen that was
		// started.
		lockRow().findViewById(view).performClick();
		return TestSupport.next(main, screen);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of the rows that the list's adapter makes. */
	private static String rows(Activity a, int id) {
		ListView list = a.findViewById(id);
		StringBuilder b = new StringBuilder();
		// Rows are built through the adapter with no recycled view, so every row counts even when
		// the list is not laid out. Each row's texts are joined in order.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			b.append(TestSupport.texts(list.getAdapter().getView(i, null, list)));
		return b.toString();
	}

	private static String s(int id) {
		return TestSupport.context().getString(id);
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** Like TestSupport.waitFor, for a job whose worker sleeps up to 10 s on purpose. */
	private static void waitLong(String what, BooleanSupplier done) {
		// Each inner waitFor gives up with an AssertionError on its own shorter timeout. That
		// error is swallowed and the wait retried until 25 s have passed in all, and only then
		// does the test fail.
		long end = System.currentTimeMillis() + 25000;
		while (System.currentTimeMillis() < end)
			try {
				TestSupport.waitFor(what, done);
				return;
			} catch (AssertionError e) {
				// go on waiting
			}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Picks entry which of a mode dialog's list and confirms it. */
	private static void pickMode(Activity detail, String button, int which) {
		TestSupport.click(root(detail), button);
		Dialog d = TestSupport.dialog();
		// button3 opens the choice list as an alert dialog, clickOnItem picks an entry there, and
		// button2 confirms the mode dialog.
		d.findViewById(R.id.button3).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		d.findViewById(R.id.button2).performClick();
		TestSupport.waitWhileBusy();
		// No dialog text must remain afterwards, which means the lock took the change without an
		// error.
		assertNull(TestSupport.dialogTexts());
	}

	@Test
	public void detailShowsTheLockAndSetsItsWorkModes() {
		AccountLockDetailActivity detail = fromMain(R.id.layoutLockDetail, AccountLockDetailActivity.class);
		assertNull(TestSupport.dialogTexts());
		// The module ID 0x12345678 is shown as eight hex digits.
		assertEquals("12345678", text(detail, R.id.textView123));
		assertEquals("Front door", text(detail, R.id.editText12));
		assertEquals("DB2-A", text(detail, R.id.EditText02));
		assertEquals("V1.2", text(detail, R.id.EditText08));
		assertEquals("85%", text(detail, R.id.EditText05));
		assertEquals(s(R.string.my_lock_work_normal), text(detail, R.id.EditText02a));
		assertEquals(s(R.string.my_lock_ir_on), text(detail, R.id.EditText05a));

		// In each mode dialog, entry 1 selects the other setting from the default, as the asserted
		// texts show.
		pickMode(detail, "Change Work Mode", 1);
		assertEquals(s(R.string.my_lock_work_save), text(detail, R.id.EditText02a));
		pickMode(detail, "Change IR", 1);
		assertEquals(s(R.string.my_lock_ir_off), text(detail, R.id.EditText05a));
		pickMode(detail, "Change Voice", 1);
		assertEquals(s(R.string.my_lock_voice_on), text(detail, R.id.EditText08a));
		// the language goes to the lock as its own code, and reads back as chosen
		pickMode(detail, "Change Lang", 3);
		assertEquals(s(R.string.my_lock_english), text(detail, R.id.EditText01a));
		// each change keeps the others
		assertEquals(s(R.string.my_lock_work_save), text(detail, R.id.EditText02a));
		assertEquals(s(R.string.my_lock_ir_off), text(detail, R.id.EditText05a));
		assertEquals(s(R.string.my_lock_bt_on), text(detail, R.id.editText13));
		// Reopening the detail screen reads the lock again, so the language and voice must have
		// reached it.
		detail = fromMain(R.id.layoutLockDetail, AccountLockDetailActivity.class);
		assertEquals(s(R.string.my_lock_english), text(detail, R.id.EditText01a));
		assertEquals(s(R.string.my_lock_voice_on), text(detail, R.id.EditText08a));
	}

	@Test
	public void detailSetsTheLockClock() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The lock's clock is set on the server side before the main screen reads it.
		LockSide.clock(TestSupport.server(), device, LOCK, f.parse("2024-05-06 07:08:09").getTime());
		// the main screen reads the lock's clock too: six hours behind, the lock shows offline
		TestSupport.waitFor("the lock offline", () -> ((TextView) lockRow().findViewById(R.id.textView151)).getText().toString()
				.equals(s(R.string.my_lock_offline)));
		AccountLockDetailActivity detail = fromMain(R.id.layoutLockDetail, AccountLockDetailActivity.class);
		// The prefix allows the clock to have run on for a few minutes since it was set, but it
		// must still be the time that was set, not the phone's.
		assertTrue(text(detail, R.id.EditText01), text(detail, R.id.EditText01).startsWith("2024-05-06 07:0"));
		TestSupport.click(root(detail), "Sync Time");
		// before is taken after the tap, so the lock's new time is compared with when the sync
		// began.
		long before = System.currentTimeMillis();
		waitLong("the clock set and read again", () -> {
			// The job is done once no ProgressDialog is still showing.
			for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
				if (d instanceof android.app.ProgressDialog && d.isShowing())
					return false;
			return true;
		});
		assertNull(TestSupport.dialogTexts());
		long shown = f.parse(text(detail, R.id.EditText01)).getTime();
		// After the sync, the lock's clock must be within 60 s of the phone's.
		assertTrue("lock time " + shown, Math.abs(shown - before) < 60000);
	}

	@Test
	public void userMenuListsUsersCardsAndFingerprints() throws Exception {
		// Users 1 and 3 get type-1 keys, which leaves number 2 free.
		LockSide.addKey(TestSupport.server(), device, LOCK, 1, 1, "111111");
		LockSide.addKey(TestSupport.server(), device, LOCK, 3, 1, "333333");
		AccountLockUserActivity menu = fromMain(R.id.layoutLockUser, AccountLockUserActivity.class);

		TestSupport.click(root(menu), "Password User");
		AccountLockUserListActivity list = TestSupport.next(menu, AccountLockUserListActivity.class);
		assertNull(TestSupport.dialogTexts());
		String p = s(R.string.my_lock_user_password);
		// Rows show each user number as two digits, one row per line.
		assertEquals(p + " 01\n" + p + " 03\n", rows(list, R.id.listUser));
		TestSupport.click(root(list), "Add");
		// the first free number goes to the next user
		assertEquals(2, shadowOf(list).getNextStartedActivity().getIntExtra("userIDAdd", 0));

		TestSupport.click(root(menu), "User Card");
		TestSupport.next(menu, AccountLockUserListCard.class);
		TestSupport.click(root(menu), "User Finger");
		TestSupport.next(menu, AccountLockUserListFinger.class);
		TestSupport.click(root(menu), "OTPassword");
		// The one-time-password screen is checked only by the class it starts, without being
		// built.
		assertEquals(AccountLockOTPasswordActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	/** The password user list, from the main screen's lock row through the user menu. */
	private AccountLockUserListActivity userList() {
		AccountLockUserActivity menu = fromMain(R.id.layoutLockUser, AccountLockUserActivity.class);
		TestSupport.click(root(menu), "Password User");
		return TestSupport.next(menu, AccountLockUserListActivity.class);
	}

	/** Adds a user on the add screen that the list's Add opens; a picked type (list entry), or the default. */
	private void addUser(AccountLockUserListActivity list, int type, String password) {
		TestSupport.click(root(list), "Add");
		// The intent is peeked rather than taken, so that it is still there for TestSupport.next.
		// It is kept to route the add screen's result back to the list.
		Intent addIntent = shadowOf(list).peekNextStartedActivity();
		AccountLockUserAddActivity add = TestSupport.next(list, AccountLockUserAddActivity.class);
		// A negative type leaves the add screen's default type.
		if (type >= 0) {
			TestSupport.click(root(add), "List");
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		}
		((EditText) add.findViewById(R.id.editText15)).setText(password);
		TestSupport.click(root(add), "Confirm");
		// A dialog appears only once the lock has answered, which may take its worker's long
		// sleep.
		waitLong("the lock to take the key", () -> TestSupport.dialog() != null);
		assertTrue(TestSupport.dialogTexts(), TestSupport.dialogTexts().startsWith(s(R.string.my_lock_add_user_ok)));
		TestSupport.dialog().findViewById(R.id.button1).performClick();
		assertTrue(add.isFinishing());
		// Handing the result back makes the list read its users again before the next step.
		shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
		TestSupport.waitWhileBusy();
	}

	@Test
	public void addUserRefusesABadPasswordThenAddsTheUsers() throws Exception {
		AccountLockUserListActivity list = userList();
		assertNull(TestSupport.dialogTexts());
		assertEquals(0, ((ListView) list.findViewById(R.id.listUser)).getAdapter().getCount());
		TestSupport.click(root(list), "Add");
		AccountLockUserAddActivity add = TestSupport.next(list, AccountLockUserAddActivity.class);
		// The three refused passwords are too short, too long, and one containing a letter. Each
		// is refused with the wrong-password message.
		for (String bad : new String[] {"12345", "1234567890123", "12345a"}) {
			((EditText) add.findViewById(R.id.editText15)).setText(bad);
			TestSupport.click(root(add), "Confirm");
			assertTrue(bad, TestSupport.dialogTexts().startsWith(s(R.string.my_lock_password_wrong)));
			TestSupport.dialog().findViewById(R.id.button1).performClick();
		}
		((EditText) add.findViewById(R.id.editText15)).setText("246810");
		((EditText) add.findViewById(R.id.editText14)).setText("246801"); // a mistyped confirmation
		TestSupport.click(root(add), "Confirm");
		// A confirmation that differs is refused the same way, and no key reaches the lock.
		assertTrue(TestSupport.dialogTexts().startsWith(s(R.string.my_lock_password_wrong)));
		TestSupport.dialog().findViewById(R.id.button1).performClick();
		assertNull(LockSide.key(TestSupport.server(), device, LOCK, 1, 1));

		addUser(list, 1, "246810"); // admin
		addUser(list, -1, "13579135");
		// Numbers are given in order: the first user gets 1 and the second gets 2.
		assertEquals("246810", LockSide.key(TestSupport.server(), device, LOCK, 1, 1));
		assertEquals("13579135", LockSide.key(TestSupport.server(), device, LOCK, 2, 1));
		String p = s(R.string.my_lock_user_password);
		assertEquals(p + " 01\n" + p + " 02\n", rows(list, R.id.listUser));
		// the type chosen on the add screen
		assertTrue(((CheckBox) editUser(list, 0).findViewById(R.id.checkBox4)).isChecked());
		assertTrue(((CheckBox) editUser(list, 1).findViewById(R.id.checkBox7)).isChecked());
	}

	/** The edit screen of the list's row. */
	private static AccountLockUserEditActivity editUser(AccountLockUserListActivity list, int row) {
		ListView rows = list.findViewById(R.id.listUser);
		// frameLayoutEdit on a freshly built row opens that user's edit screen.
		rows.getAdapter().getView(row, null, rows).findViewById(R.id.frameLayoutEdit).performClick();
		return TestSupport.next(list, AccountLockUserEditActivity.class);
	}

	@Test
	public void editUserSetsTypeAndPassword() throws Exception {
		LockSide.addKey(TestSupport.server(), device, LOCK, 1, 1, "111111");
		AccountLockUserListActivity list = userList();
		AccountLockUserEditActivity edit = editUser(list, 0);
		assertNull(TestSupport.dialogTexts());
		assertTrue(((CheckBox) edit.findViewById(R.id.checkBox7)).isChecked());

		// Checking checkBox5 saves at once with no confirm. The reopened screen shows checkBox5
		// set and checkBox7 cleared.
		edit.findViewById(R.id.checkBox5).performClick(); // disabled
		TestSupport.waitWhileBusy();
		assertNull(TestSupport.dialogTexts());
		edit = editUser(list, 0);
		assertTrue(((CheckBox) edit.findViewById(R.id.checkBox5)).isChecked());
		assertTrue(!((CheckBox) edit.findViewById(R.id.checkBox7)).isChecked());

		TestSupport.click(root(edit), "Change Password");
		Dialog d = TestSupport.dialog();
		((EditText) d.findViewById(R.id.editText1)).setText("123");
		d.findViewById(R.id.button2).performClick();
		assertTrue(TestSupport.dialogTexts().startsWith(s(R.string.my_lock_password_wrong)));
		TestSupport.dialog().findViewById(R.id.button1).performClick();
		assertEquals("111111", LockSide.key(TestSupport.server(), device, LOCK, 1, 1));
		((EditText) d.findViewById(R.id.editText1)).setText("97531864");
		d.findViewById(R.id.button2).performClick();
		TestSupport.waitWhileBusy();
		assertNull(TestSupport.dialogTexts());
		assertEquals("97531864", LockSide.key(TestSupport.server(), device, LOCK, 1, 1));
	}

	@Test
	public void deleteUser() throws Exception {
		LockSide.addKey(TestSupport.server(), device, LOCK, 1, 1, "111111");
		LockSide.addKey(TestSupport.server(), device, LOCK, 2, 1, "222222");
		AccountLockUserListActivity list = userList();
		ListView rows = list.findViewById(R.id.listUser);
		// frameLayoutDelete on row 0 asks for confirmation, and button2 gives it.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.frameLayoutDelete).performClick();
		TestSupport.dialog().findViewById(R.id.button2).performClick();
		TestSupport.waitWhileBusy();
		assertTrue(TestSupport.dialogTexts().startsWith(s(R.string.my_lock_del_user_ok)));
		TestSupport.dialog().findViewById(R.id.button1).performClick();
		TestSupport.waitWhileBusy();
		// The list reloads after the success dialog and keeps only user 02. The server confirms
		// that key 1 is gone and key 2 kept.
		assertEquals(s(R.string.my_lock_user_password) + " 02\n", rows(list, R.id.listUser));
		assertNull(LockSide.key(TestSupport.server(), device, LOCK, 1, 1));
		assertEquals("222222", LockSide.key(TestSupport.server(), device, LOCK, 2, 1));
	}

	private static String shownKey(AccountLockOTPasswordActivity a) {
		StringBuilder b = new StringBuilder();
		// The key is shown one digit per view across six views, and this joins them in order.
		for (int id : new int[] {R.id.textView156, R.id.textView157, R.id.textView158, R.id.textView159, R.id.textView160, R.id.textView161})
			b.append(text(a, id));
		return b.toString();
	}

	@Test
	public void oneTimePasswordIsCreatedWhenThereIsNone() {
		AccountLockOTPasswordActivity ot = fromMain(R.id.layoutLockOneTimePassword, AccountLockOTPasswordActivity.class);
		// With no temporary password on the lock, the screen asks first, and button2 creates one.
		assertTrue(TestSupport.dialogTexts(), TestSupport.dialogTexts().startsWith(s(R.string.my_lock_no_temp_password)));
		TestSupport.dialog().findViewById(R.id.button2).performClick(); // update
		TestSupport.waitWhileBusy();
		assertNull(TestSupport.dialogTexts());
		String key = shownKey(ot);
		assertTrue(key, key.matches("[0-9]{6}"));
		// opened again, the screen shows the lock's current key
		ot = fromMain(R.id.layoutLockOneTimePassword, AccountLockOTPasswordActivity.class);
		// The key must be unchanged on reopening, which shows the screen reads the existing key
		// instead of making a new one.
		assertEquals(key, shownKey(ot));
	}

	@Test
	public void oneTimePasswordLogsInAgainWhenTheSessionIsGone() throws Exception {
		// Ending the account's server sessions invalidates the app's login before the screen
		// opens.
		LockSide.sessionsEnd(TestSupport.server(), account);
		AccountLockOTPasswordActivity ot = fromMain(R.id.layoutLockOneTimePassword, AccountLockOTPasswordActivity.class);
		// reading the key does not log in again: the refusal shows
		assertTrue(TestSupport.dialogTexts(), !TestSupport.dialogTexts().startsWith(s(R.string.my_lock_no_temp_password)));
		TestSupport.dialog().findViewById(R.id.button1).performClick();
		// a new key does
		TestSupport.click(root(ot), "Refresh");
		TestSupport.waitWhileBusy();
		assertNull(TestSupport.dialogTexts());
		assertTrue(shownKey(ot), shownKey(ot).matches("[0-9]{6}"));
	}

	@Test
	public void recordsListOpeningsOperationsAndAlarms() throws Exception {
		StubServer server = TestSupport.server();
		// Two events and an alarm are reported for the same time t.
		long t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-03-04 05:06:07").getTime();
		server.deviceReport(device, "smart_lock_event", Map.of("module_id", "" + LOCK, "event_code", "1", "event_time", "" + t,
				"key1_num", "3", "key1_type", "1"));
		server.deviceReport(device, "smart_lock_event", Map.of("module_id", "" + LOCK, "event_code", "2", "event_time", "" + t,
				"key1_num", "4", "key1_type", "1"));
		server.deviceReport(device, "smart_lock_alarm", Map.of("module_id", "" + LOCK, "alarm_code", "2", "alarm_time", "" + t));
		AccountLockRecordListActivity records = fromMain(R.id.textView138, AccountLockRecordListActivity.class);
		assertNull(TestSupport.dialogTexts());
		// The openings list holds one row: the key-3 event as an unlock, followed by the channel
		// and device, then the time.
		assertEquals(s(R.string.my_lock_password_user) + " 3 " + s(R.string.my_lock_unlock) + "\nFront door " + device
				+ "\n2026-03-04 05:06:07\n", rows(records, R.id.listLockOpen));

		TestSupport.click(root(records), "Lock Operation Record");
		TestSupport.waitWhileBusy();
		// The operations list shows the add-password event and no unlock.
		String ops = rows(records, R.id.listLockOperation);
		assertTrue(ops, ops.contains(s(R.string.my_lock_event_add_password)));
		assertTrue(ops, !ops.contains(s(R.string.my_lock_unlock)));

		TestSupport.click(root(records), "Lock Alarm Record");
		TestSupport.waitWhileBusy();
		String alarms = rows(records, R.id.listLockAlarm);
		assertTrue(alarms, alarms.contains(s(R.string.my_lock_alarm_hijack)));
		// Choosing a tab hides the other lists.
		assertEquals(View.GONE, records.findViewById(R.id.listLockOpen).getVisibility());
	}
}
