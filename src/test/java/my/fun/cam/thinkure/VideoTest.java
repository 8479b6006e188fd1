/*
 * Robolectric tests that drive the camera screens end to end against the test server from
 * TestSupport.server() and the CameraSide camera. They cover live video (PTZ, snapshot, record,
 * talk), the settings reached from it, LAN connect with its password prompt, the snapshot gallery
 * and viewer, the camera's recordings (list, playback, download, bulk delete), and the refusals
 * for an offline camera or a wrong password. Each test takes a fresh camera number in setUp. The
 * helpers run in a fixed order: a user or camera is prepared, a screen is built with Robolectric,
 * then TestSupport.waitFor polls until the asynchronous network state shows. Many screens are
 * configured through static fields, so every helper sets the statics it relies on before building
 * its screen.
 */
package my.fun.cam.thinkure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import com.ValtaBex.Core.AdminPassConfigure;
import com.ValtaBex.Core.StreamPlayer;

import stubserver.CameraSide;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * Live video with PTZ, snapshots, recording and talk; the snapshot gallery; the camera's
 * recordings (list, playback, downloads); the refusals (camera offline, wrong camera password).
 * The camera is the native stand-in: it connects, sends a blank stream and keeps the recordings
 * that the app's record requests make on it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	/** Each test has a camera of its own: the stand-ins (server, camera) outlive a test. */
	static int cameras = 200;
	/**
	 * Serial of this test's camera, made in setUp from the shared counter; also used as its
	 * numeric id.
	 */
	String camera;
	/**
	 * The live view last opened; tearDown uses it to release the camera if a test leaves it
	 * connected.
	 */
	VideoForMap video;
	/**
	 * Thread that announces the camera on the LAN for lanSearch; tearDown interrupts it so it does
	 * not outlive the test.
	 */
	Thread announcer;

	@Before
	public void setUp() {
		// Prefix and counter give a ten-digit serial, e.g. the first test gets "1100000201", which
		// still fits an int for Integer.valueOf (limit 2147483647).
		camera = "1100000" + (++cameras);
		// a phone with an SD card, on which the application made its folder when it started
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// mkdirs returns false if the folder is already there, so repeated setUp calls are
		// harmless.
		new File(ValtaBexApplication.getSDcardPath() + "/thinkure_").mkdirs();
		// The screens' onPause asks which task is on top; one task of this app is.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The task's top activity is set to a screen of this application, so the onPause check
		// finds the app in front.
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), VideoForMap.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	@After
	public void tearDown() {
		// A null mCameraDriver means the screen already gave up the camera (as after a refused
		// password), so Back is only sent while a driver is held.
		if (video != null && video.mCameraDriver != null)
			video.OnClickBack(null);
		if (announcer != null)
			announcer.interrupt();
		// the LAN list opens in its own mode again, as the camera info screen opens it
		AccountLanCameraListActivity.isAddSearch = 0;
	}

	/** The camera's live view as the main screen opens it: the statics, then the extras. */
	VideoForMap openLive(int ptzAbility) throws InterruptedException {
		// setup() runs create, start and resume, so the connection starts before waitFor polls the
		// status text.
		video = Robolectric.buildActivity(VideoForMap.class, liveIntent(ptzAbility, "admin")).setup().get();
		TestSupport.waitFor("the camera connected", () -> status().equals(video.getString(R.string.connected)));
		return video;
	}

	Intent liveIntent(int ptzAbility, String password) {
		// These statics carry over between tests in the same JVM, so each live view resets them
		// before the screen reads them.
		VideoForMap.deviceVersion = "";
		VideoForMap.isAudioOnly = 0;
		VideoForMap.myRetryNVSTime = 2000;
		VideoForMap.cameraPTZAbility = ptzAbility;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoForMap.class);
		Bundle b = new Bundle();
		b.putString("mapFlag", "1");
		// Integer.valueOf cannot overflow here because the serial stays within int range (see
		// setUp).
		b.putInt("NVTid", Integer.valueOf(camera));
		b.putString("account", "admin");
		b.putString("myNVSIP", "127.0.0.1");
		b.putString("myCameraSN", camera);
		b.putInt("myCameraID", Integer.valueOf(camera));
		b.putLong("myNVSID", 0);
		b.putString("isShare", "");
		b.putString("cameraID", camera);
		b.putString("groupID", camera);
		b.putString("password", password);
		intent.putExtras(b);
		return intent;
	}

	/**
	 * The live view records seconds of the stream on the camera: the camera's clock is set back
	 * that far for the start and to the phone's time again for the stop (as the date/time
	 * setting sets it), so the test need not wait.
	 */
	void record(int seconds) {
		View record = video.findViewById(R.id.button2);
		// The camera's clock is moved back seconds before the start click and restored before the
		// stop click, so the camera measures a recording that many seconds long, e.g. record(300)
		// gives the 5-minute entry asserted in the record-list tests.
		video.mCameraDriver.SynLocalTime(System.currentTimeMillis() - seconds * 1000L);
		record.performClick();
		video.mCameraDriver.SynLocalTime(System.currentTimeMillis());
		record.performClick();
	}

	String status() {
		return ((TextView) video.findViewById(R.id.textView1)).getText().toString();
	}

	String snapDir() {
		return ValtaBexApplication.getSDcardPath() + "/thinkure_/snap";
	}

	/** The camera's admin password is set on it (through a live view that brings none it would refuse). */
	void cameraHolds(String password) throws InterruptedException {
		openLive(0);
		// The password is set through the open live view's driver, and Back then releases the
		// camera so the next screen can connect to it.
		AdminPassConfigure admin = new AdminPassConfigure();
		admin.UserName = "admin";
		admin.Password = password;
		video.mCameraDriver.SetAdminPassConfigure(admin);
		video.OnClickBack(null);
	}

	/** A new user logged in adds the camera on the add screen with the password typed: the main screen's intent. */
	Intent userAddsCamera(String password) throws Exception {
		Intent main = TestSupport.newUserLoggedIn();
		AccountCameraAddActivity add = Robolectric.buildActivity(AccountCameraAddActivity.class).setup().get();
		// The manual-add form must be shown first, or the two edit fields that follow are not the
		// ones the add reads.
		add.OnClickNewAddManually(null);
		((android.widget.EditText) add.findViewById(R.id.editText1)).setText(camera);
		((android.widget.EditText) add.findViewById(R.id.editText)).setText(password);
		add.OnClickAdd(add.findViewById(R.id.editText1));
		assertTrue(TestSupport.waitForDialog().contains(add.getString(R.string.account_add_camera_success)));
		// Dismissing the success dialog ends the add; the intent returned was made by
		// newUserLoggedIn before the add.
		TestSupport.dialog().findViewById(R.id.button1).performClick();
		return main;
	}

	/** The live view of a new user's camera (added with its key "k", which the camera does not refuse), connected. */
	VideoForMap liveFromMain(int ptzflag) throws Exception {
		openLiveFromMain(userWithCamera(), ptzflag);
		TestSupport.waitFor("the camera connected", () -> status().equals(video.getString(R.string.connected)));
		return video;
	}

	/**
	 * The live view as the user opens it on the main screen ("Video"), the camera online and
	 * having reported its PTZ ability (ptzflag) to the cloud, which the main screen reads first.
	 */
	void openLiveFromMain(Intent mainIntent, int ptzflag) throws Exception {
		// The ability must reach the server before the main screen opens, because the main screen
		// reads abilities while it loads the device.
		CameraSide.ability(TestSupport.server(), camera, "ptzflag", "" + ptzflag);
		// the camera logs in to the cloud: the main screen shows it online
		TestSupport.server().deviceOnline(camera, true);
		AccountNewMainActivity main = Robolectric.buildActivity(AccountNewMainActivity.class, mainIntent).setup().get();
		TextView state = (TextView) main.findViewById(R.id.textView66);
		TestSupport.waitFor("the camera online", () -> state.getText().toString().equals(main.getString(R.string.my_new_online)));
		// Clicking "Video" before the abilities arrive would open the live view without the PTZ
		// setting under test.
		TestSupport.waitFor("the camera's abilities", () -> main.currentDeviceInfo.abilityUpatated == 1);
		TestSupport.click(main.getWindow().getDecorView(), "Video");
		// A one-element array lets the lambda store the intent, since getNextStartedActivity
		// consumes it and a local captured by a lambda cannot be reassigned.
		Intent[] live = new Intent[1];
		TestSupport.waitFor("the live view", () -> (live[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(VideoForMap.class.getName(), live[0].getComponent().getClassName());
		video = Robolectric.buildActivity(VideoForMap.class, live[0]).setup().get();
	}

	@Test
	public void liveViewOpensFromTheMainScreenAndFreesTheCameraOnBack() throws Exception {
		cameraHolds("4321");
		// the live view shown last was of a PTZ camera; this one has none
		VideoForMap.cameraPTZAbility = 1;
		// added with the camera's password: the device list hands it back, and the camera accepts it
		openLiveFromMain(userAddsCamera("4321"), 0);
		TestSupport.waitFor("the camera connected", () -> status().equals(video.getString(R.string.connected)));
		assertEquals(View.GONE, video.findViewById(R.id.layoutPTZ).getVisibility());
		// isClear goes from 0 while live to 1 once Back has released the screen, the same flag the
		// refusal tests check.
		assertEquals(0, VideoForMap.isClear);
		TestSupport.waitFor("the first video frame", () -> video.mStreamPlay.isfirstvideo);

		video.findViewById(R.id.button4).performClick();
		assertTrue(video.findViewById(R.id.button4).isSelected());

		video.OnClickBack(null);
		assertTrue(video.isFinishing());
		assertEquals(1, VideoForMap.isClear);
		// the camera's last picture, which the main screen's list shows
		assertTrue(new File(snapDir(), camera + ".jpg").exists());
	}

	@Test
	public void ptzButtonsShowForAPtzCameraAndMoveIt() throws Exception {
		openLive(1);
		assertEquals(View.VISIBLE, video.findViewById(R.id.layoutPTZ).getVisibility());
		video.findViewById(R.id.buttonUp).performClick();
		video.findViewById(R.id.buttonLeft).performClick();
		// Runs the posted main-thread work from the PTZ clicks, so a failure in it would show in
		// the status before the assertion.
		ShadowLooper.idleMainLooper();
		assertEquals(video.getString(R.string.connected), status());
		video.OnClickBack(null);

		openLive(0);
		assertEquals(View.GONE, video.findViewById(R.id.layoutPTZ).getVisibility());
	}

	@Test
	public void liveViewOfAPtzCameraFromTheMainScreenShowsPtz() throws Exception {
		VideoForMap.cameraPTZAbility = 0;
		liveFromMain(1);
		assertEquals(View.VISIBLE, video.findViewById(R.id.layoutPTZ).getVisibility());
	}

	/** The live view's "Advanced": the camera's advance settings on the live view's session. */
	AccountSettingAdvanceActivity openAdvance() {
		TestSupport.click(video.getWindow().getDecorView(), "Advanced");
		return TestSupport.next(video, AccountSettingAdvanceActivity.class);
	}

	/** Taps the advance menu's row, which shows label: the screen it opens. */
	<T extends Activity> T openRow(AccountSettingAdvanceActivity menu, int row, int label, Class<T> screen) {
		ListView rows = (ListView) menu.findViewById(R.id.listView1);
		// getView builds a fresh row with no recycled view, so the label check reads what the
		// adapter puts in that position.
		View v = rows.getAdapter().getView(row, null, rows);
		assertEquals(menu.getString(label), ((TextView) v.findViewById(R.id.textView1)).getText().toString());
		v.performClick();
		return TestSupport.next(menu, screen);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void videoQualityIsSetFromTheLiveViewAndReadBack() throws Exception {
		liveFromMain(0);
		AccountSettingAdvanceActivity menu = openAdvance();
		// a camera of the cloud: no Wi-Fi row, the video settings first
		AccountSettingVideoActivity quality = openRow(menu, 0, R.string.VIDEO_SETTINGS, AccountSettingVideoActivity.class);
		quality.findViewById(R.id.CheckBox03).performClick();
		quality.findViewById(R.id.ImageButton01).performClick();
		// Picks the fourth entry of the list dialog that ImageButton01 opens; the test expects it
		// to read back as "1024".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		TestSupport.click(quality.getWindow().getDecorView(), "Save");
		TestSupport.waitFor("the save", quality::isFinishing);

		// Reopening from the same menu makes the screen load the settings from the camera again,
		// so the assertions check what the camera stored.
		AccountSettingVideoActivity again = openRow(menu, 0, R.string.VIDEO_SETTINGS, AccountSettingVideoActivity.class);
		assertTrue(((CheckBox) again.findViewById(R.id.CheckBox03)).isChecked());
		assertEquals("1024", text(again, R.id.editText1));
	}

	@Test
	public void recordListOfTheLiveViewShowsTheCamerasRecording() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("record_time", "600").commit();
		// no record list was opened before in this run of the app
		AccountCameraRecordListActivity.cameraInfo = null;
		liveFromMain(0);
		record(300);
		AccountCameraRecordListActivity list = openRow(openAdvance(), 1, R.string.my_video_record, AccountCameraRecordListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.listView1);
		// Two rows are the hour header and the single 300-second recording, which the adapter
		// labels as 5 minutes.
		TestSupport.waitFor("the recordings", () -> rows.getAdapter().getCount() == 2);
		assertEquals(list.getString(R.string.my_auto_video) + " 5" + list.getString(R.string.my_minute),
				((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.textView3)).getText().toString());
	}

	/** The live view of a camera on the LAN at ip, as the LAN list opens it, with the camera's password given. */
	VideoForMap openLan(String ip, String password) {
		AccountCameraVideoActivity.connectMode = 0;
		AccountCameraVideoActivity.cameraIP = ip;
		AccountCameraVideoActivity.cameraID = camera;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountCameraVideoActivity.class)
				.putExtra("cameraID", camera).putExtra("password", password);
		return video = Robolectric.buildActivity(AccountCameraVideoActivity.class, intent).setup().get();
	}

	void connected() {
		TestSupport.waitFor("the camera connected", () -> status().equals(video.getString(R.string.connected)));
	}

	@Test
	public void cameraWifiIsSetFromTheLanLiveViewAndReadBack() throws Exception {
		String ip = "127.0.1." + cameras;
		openLan(ip, "");
		connected();
		AccountSettingAdvanceActivity menu = openAdvance();
		AccountSettingWifiActivity wifi = openRow(menu, 0, R.string.WIFI_Settings, AccountSettingWifiActivity.class);
		assertEquals("0.0.0.0", text(wifi, R.id.textView6));
		TestSupport.click(wifi.getWindow().getDecorView(), "Set IP");
		Dialog edit = TestSupport.dialog();
		((EditText) edit.findViewById(R.id.editText1)).setText("192.168.1.30");
		edit.findViewById(R.id.button2).performClick();
		TestSupport.click(wifi.getWindow().getDecorView(), "Save");
		// the camera changes networks: the menu, then the live view close
		shadowOf(menu).receiveResult(wifi.getIntent(), shadowOf(wifi).getResultCode(), null);
		assertTrue(menu.isFinishing());
		shadowOf(video).receiveResult(menu.getIntent(), shadowOf(menu).getResultCode(), null);
		assertTrue(video.isFinishing());
		assertEquals(1, VideoForMap.isClear);

		// Reconnecting at the same address makes the Wi-Fi screen read the IP back from the camera
		// rather than from the closed screen.
		openLan(ip, "");
		connected();
		AccountSettingWifiActivity again = openRow(openAdvance(), 0, R.string.WIFI_Settings, AccountSettingWifiActivity.class);
		assertEquals("192.168.1.30", text(again, R.id.textView6));
	}

	/** Main screen of a new user: Add -> Lan Add -> Search, with the camera announcing itself at 127.0.1.cameras. */
	AccountLanCameraListActivity lanSearch() throws Exception {
		// The int is the IPv4 address 127.0.1.x packed big-endian, with the counter as the last
		// byte, e.g. counter 210 gives 0x7f0001d2, or 127.0.1.210.
		announcer = MainScreenTest.announceCamera(Long.valueOf(camera), 0x7f000100 + cameras);
		AccountNewMainActivity main = Robolectric.buildActivity(AccountNewMainActivity.class, TestSupport.newUserLoggedIn()).setup().get();
		AccountCameraAddActivity add = TestSupport.open(AccountCameraAddActivity.class, MainScreenTest.lanAdd(main));
		TestSupport.click(add.getWindow().getDecorView(), "Search");
		// peek leaves the intent in place, so TestSupport.next can still take it afterwards.
		TestSupport.waitFor("the LAN list", () -> shadowOf(add).peekNextStartedActivity() != null);
		return TestSupport.next(add, AccountLanCameraListActivity.class);
	}

	/** Connect on the camera's row of the LAN list: the live view opens and asks for the camera's password. */
	Dialog connectAsks(AccountLanCameraListActivity lan) {
		ListView list = (ListView) lan.findViewById(R.id.listView1);
		View[] row = new View[1];
		// row[0] holds the last row built; when the loop returns true it is the camera's row,
		// which the click below uses.
		TestSupport.waitFor("the camera on the LAN", () -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (camera.equals(((TextView) (row[0] = list.getAdapter().getView(i, null, list)).findViewById(R.id.textView3)).getText().toString()))
					return true;
			return false;
		});
		row[0].findViewById(R.id.button4).performClick();
		video = TestSupport.next(lan, AccountCameraVideoActivity.class);
		Dialog ask = TestSupport.dialog();
		assertEquals(video.getString(R.string.my_password), ((TextView) ask.findViewById(R.id.textView1)).getText().toString());
		return ask;
	}

	static void type(Dialog ask, String password) {
		((EditText) ask.findViewById(R.id.editText1)).setText(password);
		// button2 confirms the typed password; the cancel test uses button1 instead.
		ask.findViewById(R.id.button2).performClick();
	}

	@Test
	public void lanConnectAsksForThePasswordRefusesAWrongOneAndShowsLiveVideoWithTheRightOne() throws Exception {
		openLan("127.0.1." + cameras, "");
		connected();
		AdminPassConfigure admin = new AdminPassConfigure();
		admin.UserName = "admin";
		admin.Password = "4321";
		// The password is set over a LAN session opened with no password, before the camera holds
		// one to refuse.
		video.mCameraDriver.SetAdminPassConfigure(admin);
		video.OnClickBack(null);

		AccountLanCameraListActivity lan = lanSearch();
		type(connectAsks(lan), "1234");
		// The wrong password is refused with the admin-auth error, and closing that dialog also
		// finishes the live view.
		assertTrue(TestSupport.waitForDialog().contains(video.getString(R.string.ERROR_CODE_NVD_ADMIN_AUTH_PASS_ERR)));
		TestSupport.dialog().findViewById(R.id.button1).performClick();
		assertTrue(video.isFinishing());

		type(connectAsks(lan), "4321");
		connected();
		TestSupport.waitFor("the first video frame", () -> video.mStreamPlay.isfirstvideo);
	}

	@Test
	public void lanConnectClosesOnCancelAndConnectsToACameraWithoutPassword() throws Exception {
		AccountLanCameraListActivity lan = lanSearch();
		// button1 cancels the prompt, which closes the live view without connecting and sets
		// isClear.
		connectAsks(lan).findViewById(R.id.button1).performClick();
		assertTrue(video.isFinishing());
		assertEquals(1, VideoForMap.isClear);

		// An empty password is accepted because this test's camera never had an admin password
		// set.
		type(connectAsks(lan), "");
		connected();
	}

	@Test
	public void snapshotLandsInTheCameraFolderOfTheGallery() throws Exception {
		openLive(0);
		video.findViewById(R.id.button1).performClick();
		// The snapshot goes in a subfolder named by the camera serial, and the click is expected
		// to write it before returning.
		File[] shots = new File(snapDir(), camera).listFiles();
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().endsWith(".jpg"));
		video.OnClickBack(null);

		// the gallery lists the camera's folder; its grid shows the picture, which opens full screen
		SnapListActivity list = Robolectric.buildActivity(SnapListActivity.class).setup().get();
		ListView folders = (ListView) list.findViewById(R.id.filelist);
		assertEquals(1, folders.getAdapter().getCount());
		// The folder list holds one entry, this camera's folder, whose click starts the grid
		// screen for it.
		shadowOf(folders).performItemClick(0);
		Intent gridIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(SnapGridViewActivity.class.getName(), gridIntent.getComponent().getClassName());

		SnapGridViewActivity grid = Robolectric.buildActivity(SnapGridViewActivity.class, gridIntent).setup().get();
		GridView gridView = (GridView) grid.findViewById(R.id.asset_grid);
		assertEquals(1, gridView.getAdapter().getCount());
		shadowOf(gridView).performItemClick(0);
		Intent fullIntent = shadowOf(grid).getNextStartedActivity();
		FullImageViewActivity full = Robolectric.buildActivity(FullImageViewActivity.class, fullIntent).setup().get();
		assertTrue(((TextView) full.findViewById(R.id.fileInfo)).getText().toString().startsWith("CameraID: " + camera));
	}

	@Test
	public void snapshotsAreGroupedByDayNewestFirst() throws Exception {
		File dir = new File(snapDir(), camera);
		dir.mkdirs();
		// Timestamps are three days ago, one minute ago and now, so the two recent files share a
		// day section and the old one has its own.
		long day = 24L * 3600 * 1000;
		String[] names = {"old.jpg", "new.jpg", "newer.jpg"};
		long[] times = {System.currentTimeMillis() - 3 * day, System.currentTimeMillis() - 60000, System.currentTimeMillis()};
		for (int i = 0; i < names.length; i++) {
			File f = new File(dir, names[i]);
			try (FileOutputStream out = new FileOutputStream(f)) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			// The grid reads lastModified, so the times are set after the bytes are written;
			// writing afterwards would reset them.
			f.setLastModified(times[i]);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnapGridViewActivity.class);
		intent.putExtra("dir", snapDir());
		SnapGridViewActivity grid = Robolectric.buildActivity(SnapGridViewActivity.class, intent).setup().get();
		GridView gridView = (GridView) grid.findViewById(R.id.asset_grid);
		StickyGridAdapter adapter = (StickyGridAdapter) gridView.getAdapter();
		ArrayList<String> paths = new ArrayList<String>();
		// getList fills the list in display order, newest first, which the endsWith checks below
		// rely on.
		adapter.getList(paths);
		assertEquals(3, paths.size());
		assertTrue(paths.get(0).endsWith("newer.jpg"));
		assertTrue(paths.get(2).endsWith("old.jpg"));
		GridItem today = (GridItem) adapter.getItem(0);
		assertEquals(today.getSection(), ((GridItem) adapter.getItem(1)).getSection());
		assertFalse(today.getSection() == ((GridItem) adapter.getItem(2)).getSection());
	}

	@Test
	public void aTapShowsTheZoomControlsAndDeletingASnapshotRemovesItsFile() throws Exception {
		File dir = new File(snapDir(), camera);
		dir.mkdirs();
		File f = new File(dir, "shot.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullImageViewActivity.class);
		intent.putExtra("position", 0);
		intent.putExtra("cameraID", camera);
		intent.putStringArrayListExtra("files", new ArrayList<String>(Collections.singletonList(f.getPath())));
		FullImageViewActivity full = Robolectric.buildActivity(FullImageViewActivity.class, intent).setup().get();
		// a tap on the picture shows the zoom controls
		View image = full.findViewById(R.id.fullImage);
		// A down and up at the same spot 50 ms apart form a short tap, which the viewer answers
		// with its zoom controls.
		long t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, full.findViewById(R.id.zoomControls).getVisibility());

		full.findViewById(R.id.button1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(f.exists());
		// the last picture gone, the viewer closes and tells the gallery
		assertTrue(full.isFinishing());
		// Result code 1 with the isDelete extra tells the gallery that a picture was removed.
		assertEquals(1, shadowOf(full).getResultCode());
		assertTrue(shadowOf(full).getResultIntent().getBooleanExtra("isDelete", false));
	}

	/** The camera's recordings to download, from the live view: all of them. */
	InternetVideoManageActivity openDownloads() {
		// button5 starts the download screen, and the source dialog it shows is answered with its
		// first entry, all recordings.
		video.findViewById(R.id.button5).performClick();
		Intent intent = shadowOf(video).getNextStartedActivity();
		assertEquals(InternetVideoManageActivity.class.getName(), intent.getComponent().getClassName());
		InternetVideoManageActivity downloads = Robolectric.buildActivity(InternetVideoManageActivity.class, intent).setup().get();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return downloads;
	}

	@Test
	public void downloadsOfACameraWithoutRecordingsShowNone() throws Exception {
		openLive(0);
		InternetVideoManageActivity downloads = openDownloads();
		TextView none = (TextView) downloads.findViewById(R.id.have_no_vedio);
		// The "no video" text only appears once the camera's empty reply arrives, so the test
		// polls for it.
		TestSupport.waitFor("the recordings", () -> none.getText().toString().equals(downloads.getString(R.string.camera_no_video)));
	}

	@Test
	public void recordingDownloadsToThePhone() throws Exception {
		// a phone with room on its card
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		openLive(0);
		record(60);
		InternetVideoManageActivity downloads = openDownloads();
		ListView rows = (ListView) downloads.findViewById(R.id.listView);
		// The adapter is null until the camera's list arrives, so both checks are needed in the
		// poll.
		TestSupport.waitFor("the recordings", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		String name = ((TextView) row.findViewById(R.id.textView1)).getText().toString();
		row.findViewById(R.id.button1).performClick();
		// The row is built again on each poll, because progress is redrawn from the adapter's data
		// and not kept on an old view.
		TestSupport.waitFor("the download", () -> ((TextView) rows.getAdapter().getView(0, null, rows)
				.findViewById(R.id.textView2)).getText().toString().endsWith("100.0%"));
		File file = new File(ValtaBexApplication.getSDcardPath() + "/thinkure_/Download/" + camera, name);
		// The saved file's size must equal the length the camera reported for the recording, so a
		// short download fails here.
		assertEquals(downloads.list.get(0).get("length").toString(), "" + file.length());
		// the recording's stream: H.264 from its first byte
		byte[] start = {0, 0, 0, 1};
		// The first four bytes must be the H.264 Annex B start code 00 00 00 01.
		assertEquals(new String(start), new String(Files.readAllBytes(file.toPath()), 0, 4));
	}

	@Test
	public void bulkDeleteRemovesTheCheckedRecordings() throws Exception {
		openLive(0);
		record(120);
		record(60);
		InternetVideoManageActivity downloads = openDownloads();
		ListView rows = (ListView) downloads.findViewById(R.id.listView);
		TestSupport.waitFor("the recordings", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		// Bulk delete puts check boxes in the rows; both are checked on freshly built rows before
		// the delete item acts on them.
		shadowOf(downloads).clickMenuItem(Menu.FIRST); // Bulk delete
		for (int i = 0; i < 2; i++)
			((CheckBox) rows.getAdapter().getView(i, null, rows).findViewById(1)).setChecked(true);
		shadowOf(downloads).clickMenuItem(Menu.FIRST + 1); // Delete
		// The list empties only after the camera confirms the deletes, and reopening proves the
		// camera kept none.
		TestSupport.waitFor("both rows gone", () -> downloads.list.isEmpty());
		InternetVideoManageActivity again = openDownloads();
		TextView none = (TextView) again.findViewById(R.id.have_no_vedio);
		TestSupport.waitFor("no recordings left", () -> none.getText().toString().equals(again.getString(R.string.camera_no_video)));
	}

	@Test
	public void recordingStartsAndStops() throws Exception {
		openLive(0);
		View record = video.findViewById(R.id.button2);
		record.performClick();
		// The start is confirmed asynchronously, so the looper is idled before reading the
		// selected state.
		ShadowLooper.idleMainLooper();
		// the camera accepted it
		assertTrue(record.isSelected());
		record.performClick();
		assertFalse(record.isSelected());
		assertFalse(video.isRecord);
	}

	/** Back stops the player's threads, the decoded audio's too: none polls on for a closed view. */
	@Test
	public void backStopsThePlayersThreads() throws Exception {
		// Snapshot of live threads before opening, so only threads started by this live view count
		// against it.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		openLive(0);
		TestSupport.waitFor("the first video frame", () -> video.mStreamPlay.isfirstvideo);
		video.OnClickBack(null);
		for (Thread t : Thread.getAllStackTraces().keySet())
			assertFalse(t.toString(), t.getClass().getEnclosingClass() == StreamPlayer.class && !before.contains(t));
	}

	@Test
	public void talkStartsAndStops() throws Exception {
		openLive(0);
		View talk = video.findViewById(R.id.button3);
		talk.performClick();
		assertTrue(talk.isSelected());
		talk.performClick();
		assertFalse(talk.isSelected());
	}

	/** A new user logged in on the login screen, owning the camera: the main screen's intent. */
	Intent userWithCamera() throws Exception {
		Intent main = TestSupport.newUserLoggedIn();
		// RequestAddDevice returns 0 for a successful add; the camera is added with password "k".
		assertEquals(0, ValtaBexApplication.mUserSysClient.RequestAddDevice(camera, "Hall camera", "k", 0));
		return main;
	}

	@Test
	public void videoOfAnOfflineCameraIsRefused() throws Exception {
		AccountNewMainActivity main = Robolectric.buildActivity(AccountNewMainActivity.class, userWithCamera()).setup().get();
		TestSupport.waitFor("the camera", () -> ((TextView) main.findViewById(R.id.textView67)).getText().toString().equals("Hall camera"));
		// the stand-in server has no camera logged in: the camera is offline
		TestSupport.click(main.getWindow().getDecorView(), "Video");
		assertTrue(TestSupport.waitForDialog().contains(main.getString(R.string.my_device_not_online)));
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	/** The SD-card recordings of the camera of a user logged in (userWithCamera), as the main screen opens them. */
	AccountCameraRecordListActivity openRecordList() throws Exception {
		// The record list reads its camera and mode from static fields, so they are set before the
		// screen is built.
		AccountCameraListActivity.AccountCameraInfo info = new AccountCameraListActivity.AccountCameraInfo();
		info.id = camera;
		info.sn = camera;
		info.nvsAddress = "127.0.0.1";
		info.adminPassword = "admin";
		info.sharingUser = "";
		info.localIP = "127.0.0.1";
		info.status = 1;
		AccountCameraRecordListActivity.cameraInfo = info;
		AccountCameraRecordListActivity.cameraID = camera;
		AccountCameraRecordListActivity.isLAN = 0;
		AccountCameraRecordListActivity.isShowOldRecord = 0;
		return Robolectric.buildActivity(AccountCameraRecordListActivity.class).setup().get();
	}

	@Test
	public void recordListOfACameraWithoutRecordingsOffersRepair() throws Exception {
		userWithCamera();
		AccountCameraRecordListActivity list = openRecordList();
		String timeout = list.getString(R.string.my_get_records_timeout);
		// The timeout dialog shows because the camera has no recordings to list, and the list
		// stays empty.
		assertTrue(TestSupport.waitForDialog().contains(timeout));
		assertEquals(0, ((ListView) list.findViewById(R.id.listView1)).getAdapter().getCount());
	}

	@Test
	public void recordingsLongerThanThreeMinutesAreListedAndOnePlays() throws Exception {
		userWithCamera();
		// the record time setting: up to 10 minutes
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("record_time", "600").commit();
		openLive(0);
		// Two recordings of 60 and 300 seconds; only the 300-second one appears, as the comment
		// below states.
		record(60);
		record(300);
		video.OnClickBack(null);

		AccountCameraRecordListActivity list = openRecordList();
		ListView rows = (ListView) list.findViewById(R.id.listView1);
		TestSupport.waitFor("the recordings", () -> rows.getAdapter().getCount() > 0);
		// one day; the hour's header, then the 5-minute recording (the 1-minute one is left out)
		assertEquals(1, ((LinearLayout) list.findViewById(R.id.layoutGroup)).getChildCount());
		assertEquals(2, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals(list.getString(R.string.my_auto_video) + " 5" + list.getString(R.string.my_minute),
				((TextView) row.findViewById(R.id.textView3)).getText().toString());

		row.findViewById(R.id.button1).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(VideoForMap.class.getName(), intent.getComponent().getClassName());
		video = Robolectric.buildActivity(VideoForMap.class, intent).setup().get();
		// Playback shows the PlayVideo status instead of connected, isRecPlay is 1, and playtime
		// matches the 300-second recording.
		TestSupport.waitFor("the playback", () -> status().equals(video.getString(R.string.PlayVideo)));
		assertEquals(1, VideoForMap.isRecPlay);
		assertEquals(300, VideoForMap.mRPSR.playtime);
		TestSupport.waitFor("the first video frame", () -> video.mStreamPlay.isfirstvideo);
	}

	@Test
	public void wrongCameraPasswordIsShownAndClosesTheScreen() throws Exception {
		cameraHolds("4321");
		// added with another password: the live view brings that one, and the camera refuses the session
		openLiveFromMain(userAddsCamera("1234"), 0);
		assertTrue(TestSupport.waitForDialog().contains(video.getString(R.string.ERROR_CODE_NVD_ADMIN_AUTH_PASS_ERR)));
		// A refused session leaves no driver, which is also why tearDown skips the Back call for
		// this test.
		assertEquals(null, video.mCameraDriver);
		TestSupport.dialog().findViewById(R.id.button1).performClick();
		assertTrue(video.isFinishing());
		assertEquals(1, VideoForMap.isClear);
	}
}
