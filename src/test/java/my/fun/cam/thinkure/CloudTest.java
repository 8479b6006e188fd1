/*
 * Drives the app's cloud screens under Robolectric against the stub server, with each test working
 * on one camera of its own. setUp logs in a fresh user through the app and also through a second
 * UserSysClient, then adds a new camera for that user. A test then taps the main screen's cloud
 * button and follows the screen that tap starts. Server-side state is set and read through
 * CloudSide: paying a plan, uploading an alarm, listing cloud files and token requests. The
 * helpers build on each other: openCloudData pays the plan before tapping, openWithAlarm uploads
 * an alarm before opening, and downloaded clicks the row's download and waits for the local copy.
 */
package my.fun.cam.thinkure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoria.usersysclient.UserSysClient;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.CloudSide;
import stubserver.StubServer;

/**
 * Cloud storage: the cloud-disk types and opening one (its payment page), a camera's cloud
 * videos and snapshots with the quota, downloading, playing and deleting one, and the access token that
 * the cloud refuses. The cloud disk is the stand-in server's (the Baidu PCS stand-in reaches it); a plan
 * is only ever set paid by a test's own call (CloudSide), and the tests use Baidu plans, so nothing
 * reaches Dropbox.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
	/** Each test's user owns a camera of its own: the stand-in server outlives a test. */
	static int cameras = 300;
	/**
	 * Set by setUp for each test: account is the logged-in user's name, and camera is the
	 * ten-digit ID that user owns.
	 */
	String account, camera;
	Intent mainIntent;
	UserSysClient user;

	@Before
	public void setUp() throws Exception {
		// The app's paths live under the SD card path, so storage must read as mounted before
		// anything is written there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(ValtaBexApplication.getSDcardPath() + "/thinkure_").mkdirs();
		mainIntent = TestSupport.newUserLoggedIn();
		account = mainIntent.getStringExtra("account");
		user = new UserSysClient(StubServer.HOST, StubServer.HOST, null, null);
		// user is a second client of the same account. Tests use it for server-side calls the app
		// does not make, and 0 is the only result accepted.
		assertEquals(0, user.RequestUserLogin2(account, TestSupport.PASSWORD, "t9", "US").getResult());
		// The first test gets cameras 301, giving "11000" + "301" + "01" = "1100030101". The ID
		// stays ten digits only while the counter has three digits.
		camera = "11000" + (++cameras) + "01";
		assertEquals(0, user.RequestAddDevice(camera, "Porch camera", "k", 0));
	}

	/** The main screen with the camera, where the user taps the cloud button: the screen it opens. */
	private Intent tapCloud() {
		AccountNewMainActivity main = Robolectric.buildActivity(AccountNewMainActivity.class, mainIntent).setup().get();
		// Waiting for the name means the click below acts on this test's camera, after the main
		// screen has loaded its list.
		TestSupport.waitFor("the camera", () -> text(main, R.id.textView67).equals("Porch camera"));
		TestSupport.waitWhileBusy();
		main.OnClickCloud(null);
		// A one-slot array lets the lambda keep the intent; getNextStartedActivity consumes the
		// intent it returns, so it is read once only.
		Intent[] next = new Intent[1];
		TestSupport.waitFor("the cloud screen", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		return next[0];
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheCloudDiskTypesAndOpensOnesPage() throws Exception {
		Intent intent = tapCloud();
		assertEquals(AccountCloudStorageListActivity.class.getName(), intent.getComponent().getClassName());
		AccountCloudStorageListActivity list = Robolectric.buildActivity(AccountCloudStorageListActivity.class, intent).setup().get();
		ListView types = (ListView) list.findViewById(R.id.listView1);
		// the server offers two disks; this server (index 1) shows its own one, with its logo
		TestSupport.waitFor("the logos", () -> {
			// bitmapListAll is static, and the wait lasts until every entry has its bitmap.
			for (AccountCloudStorageListActivity.MyBitmap b : AccountCloudStorageListActivity.bitmapListAll)
				if (b.tmpBMP == null)
					return false;
			return true;
		});
		assertEquals(2, types.getAdapter().getCount());
		String shown = TestSupport.texts(types);
		// The message on failure is the whole text of the list. One disk name must appear in it
		// and the other must not.
		assertTrue(shown, shown.contains("Dropbox") && !shown.contains("Baidu"));
		assertTrue(((ImageView) types.getChildAt(1).findViewById(R.id.imageView1)).getDrawable() != null);

		// The first "Open Cloud" tap swaps the list for the web view and loads the page. The
		// second tap below closes the screen.
		TestSupport.click(list.getWindow().getDecorView(), "Open Cloud");
		CustomWebView web = (CustomWebView) list.findViewById(R.id.webView1);
		assertEquals(View.GONE, types.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		String url = shadowOf(web).getLastLoadedUrl();
		// The page URL carries the list's session ID in the path and type=2 in the query.
		assertTrue(url, url.startsWith("https://127.0.0.1:443/CloudAlarmCenter/user_request_open_cloud2.action;jsessionid=")
				&& url.contains("?type=2&"));
		// the page the web view shows is for this user's camera (the session of the list); a plan is
		// paid there, which the billing stand-in never does
		HttpsURLConnection page = (HttpsURLConnection) new URL(url).openConnection();
		try (InputStream in = page.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(camera));
		}
		assertFalse(CloudSide.hasPlan(TestSupport.server(), camera));

		TestSupport.click(list.getWindow().getDecorView(), "Open Cloud");
		// The second tap ends the screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertTrue(list.isFinishing());
	}

	/** The camera's cloud data screen, as the cloud button opens it for a camera with a plan. */
	private AccountCloudDataListActivity openCloudData() throws Exception {
		// The plan must be paid before the tap, because with a plan the cloud button opens the
		// data screen instead of the disk list.
		CloudSide.paidPlan(TestSupport.server(), camera, 1);
		Intent intent = tapCloud();
		assertEquals(AccountCloudDataListActivity.class.getName(), intent.getComponent().getClassName());
		// The screen is told the storage is open through the cloudStorageOpened extra, which must
		// be 1.
		assertEquals(1, intent.getIntExtra("cloudStorageOpened", 0));
		return Robolectric.buildActivity(AccountCloudDataListActivity.class, intent).setup().get();
	}

	private int storedKeys(Activity a) {
		// Opens the app's database by its name and version, then counts the rows that
		// GetCloudKeyInfo returns for this camera. Integer.valueOf needs the ID to fit an int:
		// 1100030101 does.
		dbHelper helper = new dbHelper(a, "db", null, 22);
		try (Cursor c = helper.GetCloudKeyInfo(helper.getReadableDatabase(), Integer.valueOf(camera))) {
			return c.getCount();
		}
	}

	/** The alarm's video on the camera's cloud disk: 1.5 MB. */
	static final byte[] VIDEO = new byte[3 << 19];
	static final String ALARM = "C0101_20261214054500";

	/** The camera has uploaded an alarm (video and snapshot); the data screen opened on its row. */
	private AccountCloudDataListActivity openWithAlarm() throws Exception {
		// A 64×48 image encoded as JPEG serves as the alarm's snapshot.
		BufferedImage picture = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(picture, "jpg", jpg);
		// The video and the snapshot go under one day folder. deletesOne's cloud path repeats that
		// folder.
		CloudSide.uploadAlarm(TestSupport.server(), camera, "20261214", ALARM, VIDEO, jpg.toByteArray());
		AccountCloudDataListActivity data = openCloudData();
		// A non-empty disk name is the sign that the screen has finished reading the cloud. Later
		// steps would race without this wait.
		TestSupport.waitFor("the quota", () -> text(data, R.id.textView4).length() > 0);
		return data;
	}

	private static View row(Activity data) {
		// The alarm is the list's only row. getChildAt needs the list laid out, which setup and
		// the waits provide.
		return ((ListView) data.findViewById(R.id.listView1)).getChildAt(0);
	}

	/** Where the app keeps its copy of the alarm's file: under the SD card path that it read once, in the first test that ran it. */
	private File local(String folder, String ext) throws Exception {
		// SDPath is private and static, so it is read by reflection. Because it is static, it
		// holds whatever the first test that set it read.
		Field sd = AccountCloudDataListActivity.class.getDeclaredField("SDPath");
		sd.setAccessible(true);
		return new File(sd.get(null) + "/thinkure_/CloudAlarm/" + camera + "/" + folder + "/" + ALARM + "." + ext);
	}

	@Test
	public void listsTheCamerasCloudDataWithTheQuota() throws Exception {
		AccountCloudDataListActivity data = openWithAlarm();
		assertEquals("Porch camera", text(data, R.id.textView3));
		// After the screen has opened, one key for this camera is stored in the database.
		assertEquals(1, storedKeys(data));
		// the video and its snapshot make one row, whose thumbnail is fetched
		assertEquals(View.GONE, data.findViewById(R.id.textView5).getVisibility());
		assertEquals(1, ((ListView) data.findViewById(R.id.listView1)).getAdapter().getCount());
		assertEquals("1.5MB", ((TextView) row(data).findViewById(R.id.TextView05)).getText().toString());
		File thumbnail = local("Thumbnail", "jpg");
		TestSupport.waitFor("the thumbnail", thumbnail::exists);
		assertEquals("百度云", text(data, R.id.textView4));
		assertEquals(View.VISIBLE, data.findViewById(R.id.imageView2).getVisibility());
		// The quota line is the my_size label, then the used and total sizes separated by a slash.
		assertEquals(data.getString(R.string.my_size) + ":1MB/2048MB", text(data, R.id.textView1));
	}

	/** The alarm's video, downloaded from its row. */
	private AccountCloudDataListActivity downloaded() throws Exception {
		AccountCloudDataListActivity data = openWithAlarm();
		File video = local("video", "avi");
		row(data).findViewById(R.id.Button02).performClick();
		// Both conditions are needed: the file must exist and the row's status must start with the
		// downloaded label, so that the download has finished and not just begun.
		TestSupport.waitFor("the download", () -> video.exists()
				&& ((TextView) row(data).findViewById(R.id.TextView03)).getText().toString().startsWith(data.getString(R.string.my_downloaded)));
		return data;
	}

	@Test
	public void downloadsOne() throws Exception {
		downloaded();
		// The local copy must match the uploaded video byte for byte.
		assertArrayEquals(VIDEO, Files.readAllBytes(local("video", "avi").toPath()));
	}

	@Test
	public void playsOne() throws Exception {
		AccountCloudDataListActivity data = downloaded();
		// button5 opens the row's action panel. Its buttons are only clicked once the panel is
		// visible.
		row(data).findViewById(R.id.button5).performClick();
		TestSupport.waitFor("the actions", () -> row(data).findViewById(R.id.LayoutAdvance).getVisibility() == View.VISIBLE);
		row(data).findViewById(R.id.button2).performClick();
		Intent play = shadowOf(data).getNextStartedActivity();
		// Playing hands the downloaded file to the system as an ACTION_VIEW intent with the file's
		// URI.
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(local("video", "avi")), play.getData());
	}

	@Test
	public void deletesOne() throws Exception {
		AccountCloudDataListActivity data = downloaded();
		row(data).findViewById(R.id.button5).performClick();
		TestSupport.waitFor("the actions", () -> row(data).findViewById(R.id.LayoutAdvance).getVisibility() == View.VISIBLE);
		// button3 is the delete action in the panel.
		row(data).findViewById(R.id.button3).performClick();
		// the app deletes the downloaded copy: the row offers the download again, the cloud keeps the alarm
		TestSupport.waitFor("the row redrawn", () -> row(data).findViewById(R.id.Button02).getVisibility() == View.VISIBLE);
		// Only the local file is removed; the cloud path below still lists the alarm's video.
		assertFalse(local("video", "avi").exists());
		assertTrue(CloudSide.cloudFiles(TestSupport.server(), camera).contains("/apps/RalnoRiaStorage/" + camera + "/20261214/video/" + ALARM + ".avi"));
	}

	@Test
	public void cancelsTheCamerasCloudStorage() throws Exception {
		AccountCloudDataListActivity data = openCloudData();
		TestSupport.waitFor("the quota", () -> text(data, R.id.textView4).length() > 0);
		TestSupport.click(data.getWindow().getDecorView(), "Cancel Cloud");
		// button2 confirms the cancel in the dialog.
		TestSupport.dialog().findViewById(R.id.button2).performClick();
		TestSupport.waitFor("the screen closed", data::isFinishing);
		// The screen closes with result code 9999, and the server no longer has a plan for the
		// camera.
		assertEquals(9999, shadowOf(data).getResultCode());
		assertFalse(CloudSide.hasPlan(TestSupport.server(), camera));
	}

	@Test
	public void aRefusedAccessTokenIsAskedAgainUntilTheUserLeaves() throws Exception {
		// the password was changed on another phone after this one logged in
		assertEquals(0, user.RequestModifyPassword(TestSupport.PASSWORD, "other1"));
		AccountCloudDataListActivity data = openCloudData();
		List<Map<String, String>> asked = CloudSide.tokenRequests(TestSupport.server(), camera);
		// The app must ask at least three times, every request must be marked not accepted, and no
		// key may be stored.
		TestSupport.waitFor("the token asked for again", () -> asked.size() >= 3);
		for (Map<String, String> r : asked)
			assertEquals("false", r.get("accepted"));
		assertEquals(0, storedKeys(data));

		data.OnClickBack(null);
		// seen holds the count from the previous poll and starts at -1, so the first poll can
		// never pass. Each poll samples the count, sleeps 300 ms, and passes only if the count
		// held through the sleep and equals the previous poll's count. For example, polls reading
		// 5 then 5 pass, while 4 then 5 go on.
		int[] seen = {-1};
		TestSupport.waitFor("no more token requests", () -> {
			int n = asked.size();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			boolean still = n == seen[0];
			seen[0] = asked.size();
			return still && n == seen[0];
		});
		// The disk name never got filled in, because no token was accepted.
		assertEquals("", text(data, R.id.textView4));
	}
}
