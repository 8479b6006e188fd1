package my.fun.cam.thinkure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnoria.usersysclient.UserSysClient;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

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
 * Cloud storage (issue 16): the cloud-disk types and opening one (its payment page), a camera's cloud
 * videos and snapshots with the quota, and the access token that the cloud refuses. The cloud disks
 * themselves are stand-ins (Baidu PCS answers with an error and no data); a plan is only ever set
 * paid by a test's own call (CloudSide), and the tests use Baidu plans, so nothing reaches Dropbox.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
	/** Each test's user owns a camera of its own: the stand-in server outlives a test. */
	static int cameras = 300;
	String account, camera;
	Intent mainIntent;
	UserSysClient user;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(ValtaBexApplication.getSDcardPath() + "/thinkure_").mkdirs();
		mainIntent = TestSupport.newUserLoggedIn();
		account = mainIntent.getStringExtra("account");
		user = new UserSysClient(StubServer.HOST, StubServer.HOST, null, null);
		assertEquals(0, user.RequestUserLogin2(account, TestSupport.PASSWORD, "t9", "US").getResult());
		camera = "11000" + (++cameras) + "01";
		assertEquals(0, user.RequestAddDevice(camera, "Porch camera", "k", 0));
	}

	/** The main screen with the camera, where the user taps the cloud button: the screen it opens. */
	private Intent tapCloud() {
		AccountNewMainActivity main = Robolectric.buildActivity(AccountNewMainActivity.class, mainIntent).setup().get();
		TestSupport.waitFor("the camera", () -> text(main, R.id.textView67).equals("Porch camera"));
		TestSupport.waitWhileBusy();
		main.OnClickCloud(null);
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
			for (AccountCloudStorageListActivity.MyBitmap b : AccountCloudStorageListActivity.bitmapListAll)
				if (b.tmpBMP == null)
					return false;
			return true;
		});
		assertEquals(2, types.getAdapter().getCount());
		String shown = TestSupport.texts(types);
		assertTrue(shown, shown.contains("Dropbox") && !shown.contains("Baidu"));
		assertTrue(((ImageView) types.getChildAt(1).findViewById(R.id.imageView1)).getDrawable() != null);

		TestSupport.click(list.getWindow().getDecorView(), "Open Cloud");
		CustomWebView web = (CustomWebView) list.findViewById(R.id.webView1);
		assertEquals(View.GONE, types.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		String url = shadowOf(web).getLastLoadedUrl();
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
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertTrue(list.isFinishing());
	}

	/** The camera's cloud data screen, as the cloud button opens it for a camera with a plan. */
	private AccountCloudDataListActivity openCloudData() throws Exception {
		CloudSide.paidPlan(TestSupport.server(), camera, 1);
		Intent intent = tapCloud();
		assertEquals(AccountCloudDataListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("cloudStorageOpened", 0));
		return Robolectric.buildActivity(AccountCloudDataListActivity.class, intent).setup().get();
	}

	private int storedKeys(Activity a) {
		dbHelper helper = new dbHelper(a, "db", null, 22);
		try (Cursor c = helper.GetCloudKeyInfo(helper.getReadableDatabase(), Integer.valueOf(camera))) {
			return c.getCount();
		}
	}

	@Test
	public void listsTheCamerasCloudDataWithTheQuota() throws Exception {
		AccountCloudDataListActivity data = openCloudData();
		TestSupport.waitFor("the quota", () -> text(data, R.id.textView4).length() > 0);
		assertEquals("Porch camera", text(data, R.id.textView3));
		assertEquals(1, storedKeys(data));
		// the Baidu PCS stand-in holds no files and reports no space
		assertEquals(View.VISIBLE, data.findViewById(R.id.textView5).getVisibility());
		assertEquals(0, ((ListView) data.findViewById(R.id.listView1)).getAdapter().getCount());
		assertEquals("百度云", text(data, R.id.textView4));
		assertEquals(View.VISIBLE, data.findViewById(R.id.imageView2).getVisibility());
		assertEquals(data.getString(R.string.my_size) + ":0MB/0MB", text(data, R.id.textView1));
	}

	@Test
	public void cancelsTheCamerasCloudStorage() throws Exception {
		AccountCloudDataListActivity data = openCloudData();
		TestSupport.waitFor("the quota", () -> text(data, R.id.textView4).length() > 0);
		TestSupport.click(data.getWindow().getDecorView(), "Cancel Cloud");
		TestSupport.dialog().findViewById(R.id.button2).performClick();
		TestSupport.waitFor("the screen closed", data::isFinishing);
		assertEquals(9999, shadowOf(data).getResultCode());
		assertFalse(CloudSide.hasPlan(TestSupport.server(), camera));
	}

	@Test
	public void aRefusedAccessTokenIsAskedAgainUntilTheUserLeaves() throws Exception {
		// the password was changed on another phone after this one logged in
		assertEquals(0, user.RequestModifyPassword(TestSupport.PASSWORD, "other1"));
		AccountCloudDataListActivity data = openCloudData();
		List<Map<String, String>> asked = CloudSide.tokenRequests(TestSupport.server(), camera);
		TestSupport.waitFor("the token asked for again", () -> asked.size() >= 3);
		for (Map<String, String> r : asked)
			assertEquals("false", r.get("accepted"));
		assertEquals(0, storedKeys(data));

		data.OnClickBack(null);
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
		assertEquals("", text(data, R.id.textView4));
	}
}
