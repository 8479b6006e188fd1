package my.fun.cam.thinkure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Live video, snapshots, recording and talk, against the native stand-ins (a camera that connects
 * and sends a blank stream).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	static final String CAMERA = "1100000101";
	/** Each user owns a camera of its own: the stand-in server outlives a test. */
	static int cameras = 200;
	VideoForMap video;

	@Before
	public void setUp() {
		// a phone with an SD card, on which the application made its folder when it started
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(ValtaBexApplication.getSDcardPath() + "/thinkure_").mkdirs();
		// The screens' onPause asks which task is on top; one task of this app is.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), VideoForMap.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	@After
	public void tearDown() {
		if (video != null && video.mCameraDriver != null)
			video.OnClickBack(null);
	}

	static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** The camera's live view as the main screen opens it: the statics, then the extras. */
	VideoForMap openLive(int ptzAbility) throws InterruptedException {
		VideoForMap.deviceVersion = "";
		VideoForMap.isAudioOnly = 0;
		VideoForMap.myRetryNVSTime = 2000;
		VideoForMap.cameraPTZAbility = ptzAbility;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoForMap.class);
		Bundle b = new Bundle();
		b.putString("mapFlag", "1");
		b.putInt("NVTid", Integer.valueOf(CAMERA));
		b.putString("account", "admin");
		b.putString("myNVSIP", "127.0.0.1");
		b.putString("myCameraSN", CAMERA);
		b.putInt("myCameraID", Integer.valueOf(CAMERA));
		b.putLong("myNVSID", 0);
		b.putString("isShare", "");
		b.putString("cameraID", CAMERA);
		b.putString("groupID", CAMERA);
		b.putString("password", "admin");
		intent.putExtras(b);
		video = Robolectric.buildActivity(VideoForMap.class, intent).setup().get();
		assertTrue(waitFor(() -> status().equals(video.getString(R.string.connected))));
		return video;
	}

	String status() {
		return ((TextView) video.findViewById(R.id.textView1)).getText().toString();
	}

	String snapDir() {
		return ValtaBexApplication.getSDcardPath() + "/thinkure_/snap";
	}

	@Test
	public void liveViewShowsTheCameraStreamAndFreesTheCameraOnBack() throws Exception {
		openLive(0);
		assertEquals(0, VideoForMap.isClear);
		assertTrue(waitFor(() -> video.mStreamPlay.isfirstvideo));

		video.findViewById(R.id.button4).performClick();
		assertTrue(video.findViewById(R.id.button4).isSelected());

		video.OnClickBack(null);
		assertTrue(video.isFinishing());
		assertEquals(1, VideoForMap.isClear);
		// the camera's last picture, which the main screen's list shows
		assertTrue(new File(snapDir(), CAMERA + ".jpg").exists());
	}

	@Test
	public void ptzButtonsShowForAPtzCameraAndMoveIt() throws Exception {
		openLive(1);
		assertEquals(View.VISIBLE, video.findViewById(R.id.layoutPTZ).getVisibility());
		video.findViewById(R.id.buttonUp).performClick();
		video.findViewById(R.id.buttonLeft).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(video.getString(R.string.connected), status());
		video.OnClickBack(null);

		openLive(0);
		assertEquals(View.GONE, video.findViewById(R.id.layoutPTZ).getVisibility());
	}

	@Test
	public void snapshotLandsInTheCameraFolderOfTheGallery() throws Exception {
		openLive(0);
		video.findViewById(R.id.button1).performClick();
		File[] shots = new File(snapDir(), CAMERA).listFiles();
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().endsWith(".jpg"));
		video.OnClickBack(null);

		// the gallery lists the camera's folder; its grid shows the picture, which opens full screen
		SnapListActivity list = Robolectric.buildActivity(SnapListActivity.class).setup().get();
		ListView folders = (ListView) list.findViewById(R.id.filelist);
		assertEquals(1, folders.getAdapter().getCount());
		shadowOf(folders).performItemClick(0);
		Intent gridIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(SnapGridViewActivity.class.getName(), gridIntent.getComponent().getClassName());

		SnapGridViewActivity grid = Robolectric.buildActivity(SnapGridViewActivity.class, gridIntent).setup().get();
		GridView gridView = (GridView) grid.findViewById(R.id.asset_grid);
		assertEquals(1, gridView.getAdapter().getCount());
		shadowOf(gridView).performItemClick(0);
		Intent fullIntent = shadowOf(grid).getNextStartedActivity();
		FullImageViewActivity full = Robolectric.buildActivity(FullImageViewActivity.class, fullIntent).setup().get();
		assertTrue(((TextView) full.findViewById(R.id.fileInfo)).getText().toString().startsWith("CameraID: " + CAMERA));
	}

	@Test
	public void snapshotsAreGroupedByDayNewestFirst() throws Exception {
		File dir = new File(snapDir(), CAMERA);
		dir.mkdirs();
		long day = 24L * 3600 * 1000;
		String[] names = {"old.jpg", "new.jpg", "newer.jpg"};
		long[] times = {System.currentTimeMillis() - 3 * day, System.currentTimeMillis() - 60000, System.currentTimeMillis()};
		for (int i = 0; i < names.length; i++) {
			File f = new File(dir, names[i]);
			try (FileOutputStream out = new FileOutputStream(f)) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			f.setLastModified(times[i]);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SnapGridViewActivity.class);
		intent.putExtra("dir", snapDir());
		SnapGridViewActivity grid = Robolectric.buildActivity(SnapGridViewActivity.class, intent).setup().get();
		GridView gridView = (GridView) grid.findViewById(R.id.asset_grid);
		StickyGridAdapter adapter = (StickyGridAdapter) gridView.getAdapter();
		ArrayList<String> paths = new ArrayList<String>();
		adapter.getList(paths);
		assertEquals(3, paths.size());
		assertTrue(paths.get(0).endsWith("newer.jpg"));
		assertTrue(paths.get(2).endsWith("old.jpg"));
		GridItem today = (GridItem) adapter.getItem(0);
		assertEquals(today.getSection(), ((GridItem) adapter.getItem(1)).getSection());
		assertFalse(today.getSection() == ((GridItem) adapter.getItem(2)).getSection());
	}

	@Test
	public void deletingASnapshotRemovesItsFile() throws Exception {
		File dir = new File(snapDir(), CAMERA);
		dir.mkdirs();
		File f = new File(dir, "shot.jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullImageViewActivity.class);
		intent.putExtra("position", 0);
		intent.putExtra("cameraID", CAMERA);
		intent.putStringArrayListExtra("files", new ArrayList<String>(Collections.singletonList(f.getPath())));
		FullImageViewActivity full = Robolectric.buildActivity(FullImageViewActivity.class, intent).setup().get();

		full.findViewById(R.id.button1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(f.exists());
		// the last picture gone, the viewer closes and tells the gallery
		assertTrue(full.isFinishing());
		assertEquals(1, shadowOf(full).getResultCode());
		assertTrue(shadowOf(full).getResultIntent().getBooleanExtra("isDelete", false));
	}

	@Test
	public void downloadsListTheCameraRecordingsFromTheLiveView() throws Exception {
		openLive(0);
		video.findViewById(R.id.button5).performClick();
		Intent intent = shadowOf(video).getNextStartedActivity();
		assertEquals(InternetVideoManageActivity.class.getName(), intent.getComponent().getClassName());
		InternetVideoManageActivity downloads = Robolectric.buildActivity(InternetVideoManageActivity.class, intent).setup().get();
		// all recordings; the stand-in camera holds none
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TextView none = (TextView) downloads.findViewById(R.id.have_no_vedio);
		assertTrue(waitFor(() -> none.getText().toString().equals(downloads.getString(R.string.camera_no_video))));
	}

	@Test
	public void recordingStartsAndStops() throws Exception {
		openLive(0);
		View record = video.findViewById(R.id.button2);
		record.performClick();
		ShadowLooper.idleMainLooper();
		// the camera accepted it
		assertTrue(record.isSelected());
		record.performClick();
		assertFalse(record.isSelected());
		assertFalse(video.isRecord);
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
	Intent userWithCamera(String camera) throws Exception {
		Intent main = TestSupport.newUserLoggedIn();
		assertEquals(0, ValtaBexApplication.mUserSysClient.RequestAddDevice(camera, "Hall camera", "k", 0));
		return main;
	}

	@Test
	public void videoOfAnOfflineCameraIsRefused() throws Exception {
		AccountNewMainActivity main = Robolectric.buildActivity(AccountNewMainActivity.class, userWithCamera("1100000" + (++cameras))).setup().get();
		TestSupport.waitFor("the camera", () -> ((TextView) main.findViewById(R.id.textView67)).getText().toString().equals("Hall camera"));
		// the stand-in server has no camera logged in: the camera is offline
		TestSupport.click(main.getWindow().getDecorView(), "Video");
		assertTrue(TestSupport.waitForDialog().contains(main.getString(R.string.my_device_not_online)));
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	AccountCameraRecordListActivity openRecordList() throws Exception {
		String id = "1100000" + (++cameras);
		userWithCamera(id);
		AccountCameraListActivity.AccountCameraInfo camera = new AccountCameraListActivity.AccountCameraInfo();
		camera.id = id;
		camera.sn = id;
		camera.nvsAddress = "127.0.0.1";
		camera.adminPassword = "admin";
		camera.sharingUser = "";
		camera.localIP = "127.0.0.1";
		camera.status = 1;
		AccountCameraRecordListActivity.cameraInfo = camera;
		AccountCameraRecordListActivity.cameraID = id;
		AccountCameraRecordListActivity.isLAN = 0;
		AccountCameraRecordListActivity.isShowOldRecord = 0;
		return Robolectric.buildActivity(AccountCameraRecordListActivity.class).setup().get();
	}

	@Test
	public void recordListOfACameraWithoutRecordingsOffersRepair() throws Exception {
		AccountCameraRecordListActivity list = openRecordList();
		String timeout = list.getString(R.string.my_get_records_timeout);
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textView2) != null
				&& timeout.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView2)).getText().toString())));
		assertEquals(0, ((ListView) list.findViewById(R.id.listView1)).getAdapter().getCount());
	}

	@Test
	public void recordingChosenInTheListPlaysInTheVideoScreen() throws Exception {
		AccountCameraRecordListActivity list = openRecordList();
		list.recordPlay = list.new AccountCameraRecord();
		list.recordPlay.filename = "00000000" + "12141030" + "00.avi";
		list.recordPlay.mark = 7;
		list.PlayVideoRecord();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(VideoForMap.class.getName(), intent.getComponent().getClassName());

		video = Robolectric.buildActivity(VideoForMap.class, intent).setup().get();
		assertEquals(list.recordPlay.filename, ((TextView) video.findViewById(R.id.textView2)).getText().toString());
		assertTrue(waitFor(() -> video.isConnected));
		// the camera starts the playback: transaction 1, play id 3, no error, 600 s long
		byte[] start = {1, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0x58, 2, 0, 0};
		video.mEventHandler.obtainMessage(221, 0, 0, start).sendToTarget();
		assertTrue(waitFor(() -> status().equals(video.getString(R.string.PlayVideo))));
		assertEquals(1, VideoForMap.isRecPlay);
		assertEquals(3, VideoForMap.mRPSR.pid);
		assertTrue(waitFor(() -> video.mStreamPlay.isfirstvideo));
	}

	@Test
	public void wrongCameraPasswordIsShownAndClosesTheScreen() throws Exception {
		openLive(0);
		// the camera refuses the session: admin password wrong
		video.mEventHandler.obtainMessage(201, com.ValtaBex.Core.ErrorCode.NVD_ADMIN_AUTH_PASS_ERR, 0).sendToTarget();
		ShadowLooper.idleMainLooper();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals(video.getString(R.string.ERROR_CODE_NVD_ADMIN_AUTH_PASS_ERR),
				((TextView) dialog.findViewById(R.id.textView2)).getText().toString());
		assertEquals(null, video.mCameraDriver);
		dialog.findViewById(R.id.button1).performClick();
		assertTrue(video.isFinishing());
		assertEquals(1, VideoForMap.isClear);
	}
}
