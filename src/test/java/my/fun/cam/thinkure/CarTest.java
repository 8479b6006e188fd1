/*
 * Drives the car tracker screens under Robolectric against a local test server. Each test seeds
 * GPS fixes, alarms or device records on the server, opens a screen either by intent or from the
 * main screen, waits for its worker threads, and then checks the map overlays, text views, dialogs
 * and what the server recorded. setUp clears the application's static clients and account before
 * it registers a fresh user and tracker, so tests share only the device counter and the support
 * class's server. Markers and track lines are found by converting GPS fixes to Baidu's BD-09
 * coordinates, as the screens do before drawing.
 */
package my.fun.cam.thinkure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.lockclient.MyLockClient;
import com.ralnoria.usersysclient.DeviceDetail;
import com.ralnoria.usersysclient.DeviceDiscriptor;
import com.ralnoria.usersysclient.UserSysClient;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.CameraSide;
import stubserver.CarSide;
import stubserver.LockSide;
import stubserver.StubServer;

/** Car tracker, GPS and maps: car home, track, trips, edit, SOS, GPS alarms, a camera's place. */
@RunWith(RobolectricTestRunner.class)
public class CarTest {
	/**
	 * Counts trackers across the whole run so each test gets a new device ID; it is static because
	 * JUnit makes a new instance of the class for every test.
	 */
	private static int devices;
	private StubServer server;
	private String account, device;
	private UserSysClient user;

	/** A new user with a car tracker of their own ("Family car", plate AB-123), the lock/GPS client logged in. */
	@Before
	public void setUp() throws Exception {
		// The server comes from the support class, but the account and device made below are new
		// for each test, so earlier tests' records on it are not read here.
		server = TestSupport.server();
		Context ctx = TestSupport.context();
		TestSupport.useServer();
		SystemParameterUtil.setAccountServerIP(ctx, StubServer.HOST);
		SystemParameterUtil.setAccountServerIP2(ctx, StubServer.HOST);
		// the car screens on Baidu's map, as the settings screen chooses it
		SystemParameterUtil.setMapOption(ctx, "1");
		// Play services are there (nothing in the app sets this flag: reported to the lead)
		ValtaBexApplication.isGoogleAPI = 1;
		// a new start of the app: no client or signed-in account of an earlier test
		TestSupport.waitForMainScreenWorkers();
		// These are cleared only after the main screen's workers have finished, so that no worker
		// from an earlier test can write them again after the reset.
		ValtaBexApplication.mUserSysClient = null;
		ValtaBexApplication.mCamCtrlClient = null;
		ValtaBexApplication.currentAccount = "";
		account = TestSupport.register(TestSupport.PASSWORD);
		// The sixth test in a run gets "1150000006": %06d pads the count to six digits, so IDs
		// keep ten characters while the count stays below a million.
		device = String.format("1150%06d", ++devices);
		user = new UserSysClient(StubServer.HOST, StubServer.HOST, null, null);
		// A result of 0 is success throughout this file; the login must succeed before a device
		// can be added to this account.
		assertEquals(0, user.RequestUserLogin2(account, TestSupport.PASSWORD, "t14", "CN").getResult());
		assertEquals(0, user.RequestAddDevice(device, "Family car", "k", 0));
		// The last argument is the plate, which the car screens show in brackets after the name
		// and which the device detail returns as its descriptor.
		assertEquals(0, user.RequestUpdateDeviceExInfo(device, "Family car", "", "AB-123"));
		// Sets the device up on the server's car side, which the later CarSide.fix and CarSide.sos
		// calls in these tests work with.
		CarSide.tracker(server, device);
		// the tracker is logged in to the cloud (a device that is not answers DeviceOffline to the main screen's reads)
		server.deviceOnline(device, true);
		// The login screen makes the lock/GPS client; for the screens opened here without it, it is made the same way
		// and logged in (else each screen's first request waits 3 s to log in again).
		ValtaBexApplication.myLockClient = new MyLockClient(SystemParameterUtil.getAccountServerAddress(ctx),
				SystemParameterUtil.getAccountServerAddress2(ctx), null, null);
		assertEquals(0, ValtaBexApplication.myLockClient.RequestLogin(account, TestSupport.PASSWORD));
	}

	/** Yesterday at hour:minute, in seconds. */
	private static long yesterday(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// Example: at 15:42:07.389 on the 10th this gives 10:00:00 on the 9th in the default time
		// zone; the leftover milliseconds are dropped by the integer division by 1000.
		c.add(Calendar.DAY_OF_MONTH, -1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	/**
	 * Formats epoch seconds in the JVM's default zone, which is the same zone yesterday() uses, so
	 * the expected strings match what the screens print in this run.
	 */
	private static String hhmm(long seconds, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}

	/** The extras the car screens pass on to each other. */
	private Intent intent(Class<? extends Activity> screen) {
		// Every car screen reads the same four extras, so one builder serves for the home, map,
		// history and edit screens.
		Intent i = new Intent(TestSupport.context(), screen);
		i.putExtra("deviceID", device);
		i.putExtra("account", account);
		i.putExtra("password", TestSupport.PASSWORD);
		i.putExtra("deviceName", "Family car");
		return i;
	}

	/** The car home of the tracker, as the main screen opens it. */
	private AccountCarHomeActivity home() {
		// The home screen takes the device and its name from these static fields as well as from
		// the extras, so both are set before it opens.
		AccountCarHomeActivity.cameraIDtoShow = device;
		AccountCarHomeActivity.cameraName = "Family car";
		final AccountCarHomeActivity home = TestSupport.open(AccountCarHomeActivity.class, intent(AccountCarHomeActivity.class));
		// The name followed by the plate in brackets only appears once the device detail has been
		// read back from the server.
		TestSupport.waitFor("the car's name", () -> text(home, R.id.textView177).equals("Family car(AB-123)"));
		TestSupport.waitFor("the device list", () -> home.devListReady == 1);
		// Lets the remaining requests finish, so each test starts from a settled screen without a
		// busy dialog.
		TestSupport.waitWhileBusy();
		return home;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	private static BaiduMap baidu(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	/** The Baidu marker at the BD-09 place of this GPS fix, or null. */
	private static Marker markerAt(Activity a, double lat, double lng) {
		// Each axis must match within 1e-9 degrees, so the fix is converted with the same function
		// the screens use; the first matching marker is returned.
		double[] bd = GPSUtil.gps84_To_bd09(lat, lng);
		for (Overlay o : baidu(a).overlays)
			if (o instanceof Marker && Math.abs(((Marker) o).getPosition().latitude - bd[0]) < 1e-9
					&& Math.abs(((Marker) o).getPosition().longitude - bd[1]) < 1e-9)
				return (Marker) o;
		return null;
	}

	/**
	 * Returns the first polyline only; the screens checked here draw a single track.
	 */
	private static Polyline line(Activity a) {
		for (Overlay o : baidu(a).overlays)
			if (o instanceof Polyline)
				return (Polyline) o;
		return null;
	}

	@Test
	public void carHomeOpensFromTheMainScreenAndTraceShowsTheLastPosition() throws Exception {
		// about 1.1 km north in a minute, then heading east
		CarSide.fix(server, device, 22.540, 114.050, 0, yesterday(10, 0));
		// A step of 0.01 degrees of latitude is about 1.11 km, covered in 60 s; the second fix has
		// a heading of 90.
		CarSide.fix(server, device, 22.550, 114.050, 90, yesterday(10, 1));
		Intent signedIn = TestSupport.logIn(TestSupport.startLogin(), account, TestSupport.PASSWORD);
		AccountNewMainActivity main = Robolectric.buildActivity(AccountNewMainActivity.class, signedIn).setup().get();
		View carButton = main.findViewById(R.id.button87);
		TestSupport.waitFor("the car button of the tracker", () -> carButton.getVisibility() == View.VISIBLE);
		carButton.performClick();
		Intent opened;
		// Skips any other activities the main screen started before the car home, taking the first
		// intent whose class is the car home.
		while (!(opened = shadowOf(main).getNextStartedActivity()).getComponent().getClassName().equals(AccountCarHomeActivity.class.getName()))
			;
		AccountCarHomeActivity home = TestSupport.open(AccountCarHomeActivity.class, opened);
		TestSupport.waitFor("the car's name", () -> text(home, R.id.textView177).equals("Family car(AB-123)"));
		// These values are asserted as the home screen prints them for yesterday's two fixes.
		TestSupport.waitFor("yesterday's figures", () -> text(home, R.id.textView215b).equals("1"));
		assertEquals("0:0:30", text(home, R.id.textView215c));
		assertEquals("0", text(home, R.id.textView215a));

		TestSupport.click(root(home), "Trace");
		AccountCarActivity car = TestSupport.next(home, AccountCarActivity.class);
		TestSupport.waitFor("the car on the map", () -> markerAt(car, 22.550, 114.050) != null);
		// The expected rotation of 270 is 360 minus the fix's heading of 90.
		assertEquals(270f, markerAt(car, 22.550, 114.050).getRotate(), 0);
		// Tracing marks only the latest fix, not the earlier one.
		assertNull(markerAt(car, 22.540, 114.050));
		String shown = TestSupport.texts(root(car));
		// The text shows the fix in GPS coordinates, not in the converted BD-09 values the marker
		// uses.
		assertTrue(shown, shown.contains("AB-123\n22.55,114.05\n"));
		assertTrue(shown, shown.contains(car.getString(R.string.my_car_direction_E) + "\n" + device + "\n" + hhmm(yesterday(10, 1), "MM-dd HH:mm")));
	}

	@Test
	public void trackOfADayIsDrawnOnTheMap() {
		// A fix three days back falls outside the first day's range, so the five-point track below
		// does not include it.
		CarSide.fix(server, device, 22.500, 114.000, 0, yesterday(10, 0) - 3 * 86400);
		// longAgo is yesterday 10:20 minus 24.5 days, the oldest fix seeded in this test.
		long longAgo = yesterday(10, 20) - 24 * 86400 - 12 * 3600;
		CarSide.fix(server, device, 22.490, 114.000, 0, longAgo);
		// Five fixes from 10:00 to 10:20 at five-minute steps, 0.005 degrees of latitude apart,
		// ending at 22.520.
		for (int i = 0; i < 5; i++)
			CarSide.fix(server, device, 22.500 + 0.005 * i, 114.000, 0, yesterday(10, 5 * i));
		AccountCarActivity car = TestSupport.open(AccountCarActivity.class, intent(AccountCarActivity.class));
		TestSupport.waitFor("the car on the map", () -> markerAt(car, 22.520, 114.000) != null);

		TestSupport.click(root(car), "Route");
		TestSupport.waitWhileBusy();
		TestSupport.click(root(car), "Route More 1day");
		TestSupport.waitFor("the day's track", () -> line(car) != null && line(car).points.size() == 5);
		double[] first = GPSUtil.gps84_To_bd09(22.500, 114.000);
		// Index 4 holds the first fix of the day, so the track's points are stored newest first.
		assertEquals(first[0], line(car).points.get(4).latitude, 1e-9);
		assertEquals(hhmm(yesterday(10, 0), "yyyy-MM-dd HH:mm"), text(car, R.id.textView215));
		assertEquals(hhmm(yesterday(10, 20), "yyyy-MM-dd HH:mm"), text(car, R.id.textView196a));
		// From 10:00 to 10:20 is 0 days, 0 hours and 20 minutes.
		assertEquals("0d0h20m", text(car, R.id.textView197a));

		// a day further back each tap: after 25 days the track starts at the fix 24 and a half days back
		for (int i = 0; i < 24; i++) {
			TestSupport.click(root(car), "Route More 1day");
			TestSupport.waitWhileBusy();
		}
		// After 25 taps in total, the oldest fix in range is longAgo, which is earlier than the
		// fix three days back.
		assertEquals(hhmm(longAgo, "yyyy-MM-dd HH:mm"), text(car, R.id.textView215));
	}

	@Test
	public void aSessionRejectedOnEveryLoginEndsEachFetchWithItsFailure() throws Exception {
		phoneKnowsItsPlace();
		CarSide.fix(server, device, 22.550, 114.050, 0, yesterday(10, 0));
		AccountCarActivity car = TestSupport.open(AccountCarActivity.class, intent(AccountCarActivity.class));
		TestSupport.waitFor("the car on the map", () -> markerAt(car, 22.550, 114.050) != null);
		// the password is changed on another phone and the GPS session ends: logging in again fails too
		assertEquals(0, user.RequestModifyPassword(TestSupport.PASSWORD, "other1"));
		LockSide.sessionsEnd(server, account);
		// Each failure dialog is expected to begin with the message for this code, followed by a
		// newline.
		String failure = ERROR_CODE.CodeMessage(-1002) + "\n";

		// finding the car (its last position), the route, and back to tracking: each ends with the refusal
		car.findViewById(R.id.imageView91).performClick();
		// Three dialogs are expected: after finding the car, after Route and after Route Back;
		// null means nothing more is tapped after the last one.
		for (String next : new String[] {"Route", "Route Back", null}) {
			assertTrue(TestSupport.waitForDialog().startsWith(failure));
			TestSupport.waitWhileBusy();
			// The dialog is closed before the next tap, so the next waitForDialog sees the new
			// failure and not this one.
			TestSupport.dialog().findViewById(R.id.button1).performClick();
			if (next != null)
				TestSupport.click(root(car), next);
		}
	}

	@Test
	public void carHomeEndsItsTrackFetchesWhenTheSessionStaysRejected() throws Exception {
		// Creates the application's user client for this account before the password is changed,
		// as a logged-in session would have it.
		ValtaBexApplication.CheckmUserSysClient(account, TestSupport.PASSWORD, TestSupport.context());
		// the password is changed on another phone and the GPS session ends: logging in again fails too
		assertEquals(0, user.RequestModifyPassword(TestSupport.PASSWORD, "other1"));
		LockSide.sessionsEnd(server, account);
		// today's and yesterday's tracks on opening, today's again a minute later: each fetch ends
		home();
		// Advances the main looper by a minute, so the home screen's repeated fetch of today's
		// track runs as well.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		// Passes once no live thread has a stack frame in the home class or in its nested classes
		// (their names start with the same prefix), which shows that each fetch ended rather than
		// retrying.
		TestSupport.waitFor("the car home's fetches to end", () -> Thread.getAllStackTraces().values().stream()
				.noneMatch(t -> Arrays.stream(t).anyMatch(e -> e.getClassName().startsWith(AccountCarHomeActivity.class.getName()))));
	}

	@Test
	public void tripsOfADayAreListedAndOneOpensOnTheMap() {
		// two trips two hours apart: three fixes each, five minutes and about 550 m apart
		for (int i = 0; i < 3; i++) {
			// The trips run from 9:00 to 9:10 and from 11:00 to 11:10 yesterday, and the two-hour
			// gap between them splits them.
			CarSide.fix(server, device, 22.500 + 0.005 * i, 114.000, 0, yesterday(9, 5 * i));
			CarSide.fix(server, device, 22.600 + 0.005 * i, 114.000, 0, yesterday(11, 5 * i));
		}
		AccountCarHomeActivity home = home();
		TestSupport.click(root(home), "Route");
		AccountCarHistoryList list = TestSupport.next(home, AccountCarHistoryList.class);
		TestSupport.click(root(list), "Yesterday");
		ListView trips = list.findViewById(R.id.listHistory);
		TestSupport.waitFor("the trips", () -> trips.getAdapter().getCount() == 2);
		// Row 0 holds the 11:00 trip, so the list shows the newest trip first.
		View newest = trips.getAdapter().getView(0, null, trips);
		assertEquals(hhmm(yesterday(11, 0), "HH:mm"), ((TextView) newest.findViewById(R.id.textView186)).getText().toString());
		assertEquals(hhmm(yesterday(11, 10), "HH:mm"), ((TextView) newest.findViewById(R.id.textView189)).getText().toString());
		// Three fixes 0.005 degrees apart span 0.01 degrees of latitude, about 1.11 km.
		assertEquals("1.11km", ((TextView) newest.findViewById(R.id.textView194)).getText().toString());

		newest.findViewById(R.id.button102).performClick();
		AccountCarHistoryDetail detail = TestSupport.next(list, AccountCarHistoryDetail.class);
		assertEquals(hhmm(yesterday(11, 0), "HH:mm"), text(detail, R.id.textView186));
		// The detail shows the trip's first fix in GPS coordinates, printed as "22.6,114.0".
		assertEquals("22.6,114.0", text(detail, R.id.textView187));
		assertEquals(3, line(detail).points.size());
		// The trip's last fix, at 22.610, is marked on the detail map.
		assertTrue(markerAt(detail, 22.610, 114.000) != null);
	}

	@Test
	public void aDayWithoutTripsListsNone() {
		AccountCarHistoryList list = TestSupport.open(AccountCarHistoryList.class, intent(AccountCarHistoryList.class));
		// No fixes were seeded, so the list has no rows, and no error dialog is raised for the
		// empty day.
		assertEquals(0, ((ListView) list.findViewById(R.id.listHistory)).getAdapter().getCount());
		assertNull(TestSupport.dialogTexts());
	}

	@Test
	public void carIsRenamedAndRestarted() throws Exception {
		AccountCarEdit edit = TestSupport.open(AccountCarEdit.class, intent(AccountCarEdit.class));
		assertEquals("AB-123", text(edit, R.id.textView201));
		TestSupport.click(root(edit), "Change Car Number");
		((EditText) TestSupport.dialog().findViewById(R.id.editText1)).setText("CD-456");
		TestSupport.dialog().findViewById(R.id.button2).performClick();
		TestSupport.waitWhileBusy();
		assertNull(TestSupport.dialogTexts());
		DeviceDetail d = new DeviceDetail();
		assertEquals(0, user.RequestDeviceDetail(device, d));
		// The new plate is stored on the server as the device's descriptor.
		assertEquals("CD-456", d.getDevDiscriptor());

		TestSupport.click(root(edit), "Reboot");
		// button2 confirms the reboot dialog, as it confirms the plate dialog above.
		TestSupport.dialog().findViewById(R.id.button2).performClick();
		TestSupport.waitWhileBusy();
		assertEquals(edit.getString(R.string.my_reboot_ok), ShadowToast.getTextOfLatestToast());
		// The server recorded a restart request for this device.
		assertTrue(CameraSide.asked(server, device, "restart"));
	}

	@Test
	public void sosIsSentForTheCar() {
		AccountCarHomeActivity home = home();
		TestSupport.click(root(home), "SOS");
		TestSupport.waitWhileBusy();
		assertNull(TestSupport.dialogTexts());
		// Exactly one SOS reached the server for the device.
		assertEquals(1, CarSide.sos(server, device));
	}

	@Test
	public void gpsAlarmIsShownWhereItWasRaised() throws Exception {
		CarSide.fix(server, device, 22.550, 114.050, 0, yesterday(10, 0));
		// The alarm's position is 22.56,114.06, two minutes after the car's last fix, so its
		// marker can be told apart from the car's.
		JSONObject gps = new JSONObject().put("latitude", 22.56).put("longitude", 114.06).put("speed", 0).put("direction", 0)
				.put("angle", 0).put("timestamp", yesterday(10, 2)).put("device_id", device);
		JSONObject alarm = new JSONObject().put("dev_id", device).put("module_id", "13107").put("timestamp", yesterday(10, 2))
				.put("assist", 0).put("category", 4).put("data", "sos").put("gps_status", gps.toString());
		// The alarm is wrapped in an envelope with _msg_code 258 and the alarm JSON as a string,
		// then queued for the device.
		server.pushAlarm(device, new JSONObject().put("_msg_code", 258).put("_msg", alarm.toString()).toString());

		AccountCarActivity car = TestSupport.open(AccountCarActivity.class, intent(AccountCarActivity.class));
		TestSupport.waitFor("the car on the map", () -> markerAt(car, 22.550, 114.050) != null);
		// imageView92 brings up the alarms, and the alarm is drawn at its own GPS position.
		car.findViewById(R.id.imageView92).performClick();
		TestSupport.waitFor("the alarm on the map", () -> markerAt(car, 22.56, 114.06) != null);
		String shown = TestSupport.texts(root(car));
		assertTrue(shown, shown.contains(car.getString(R.string.RCSOSKey)));
		assertTrue(shown, shown.contains("\n22.56,114.06\n"));

		// the alarm screen shows the position it is given on Google's map
		AccountAlarmGPSActivity.tmpGPSLocation = new MyLockClient.MyGPSLocation();
		AccountAlarmGPSActivity.tmpGPSLocation.latitude = 22.56;
		AccountAlarmGPSActivity.tmpGPSLocation.longitude = 114.06;
		AccountAlarmGPSActivity screen = TestSupport.open(AccountAlarmGPSActivity.class, new Intent(TestSupport.context(), AccountAlarmGPSActivity.class));
		GoogleMap map = google(screen, R.id.mapViewGoogle3);
		assertEquals(1, map.markers.size());
		assertEquals(22.56, map.markers.get(0).getPosition().latitude, 0);
		// The camera is centred on the alarm's position.
		assertEquals(114.06, map.getCameraPosition().target.longitude, 0);
	}

	/** The phone may use its place, and its GPS knows it: 22.53, 114.05. */
	private static void phoneKnowsItsPlace() {
		// Both location permissions are granted, so the screens may read the phone's place.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.53);
		here.setLongitude(114.05);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// A GPS provider that is enabled and has a last-known fix lets the screens read
		// 22.53,114.05 without waiting for an update.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** The Google map of the screen's map fragment, as the fragment hands it out. */
	private static GoogleMap google(Activity a, int id) {
		// The map fragment is looked up by id in the activity's support fragment manager.
		SupportMapFragment f = (SupportMapFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(id);
		GoogleMap[] map = new GoogleMap[1];
		// getMapAsync may call back later, so the map is collected into an array and awaited.
		f.getMapAsync(m -> map[0] = m);
		TestSupport.waitFor("the map", () -> map[0] != null);
		return map[0];
	}

	@Test
	public void cameraLocationIsSetOnTheMap() throws Exception {
		phoneKnowsItsPlace();

		Intent i = new Intent(TestSupport.context(), AccountCameraMapActivity.class);
		i.putExtra("cameraID", device);
		i.putExtra("account", account);
		i.putExtra("password", TestSupport.PASSWORD);
		i.putExtra("dev_name", "Family car");
		i.putExtra("dev_desc", "AB-123");
		AccountCameraMapActivity map = Robolectric.buildActivity(AccountCameraMapActivity.class, i).setup().get();
		// Before the user moves the map, the centre shown is the phone's own place.
		TestSupport.waitFor("the phone's place", () -> text(map, R.id.TextView01).equals("22.53,114.05"));
		// the user moves the map: its centre is the camera's place
		google(map, R.id.mapViewGoogle).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(22.54, 114.06)));
		// The text follows the camera move at once, without another wait.
		assertEquals("22.54,114.06", text(map, R.id.TextView01));
		((EditText) map.findViewById(R.id.EditText07)).setText("Garage, 1 Harbour Road");
		TestSupport.click(root(map), "Save");
		// Saving sends the place to the server and then finishes the screen.
		TestSupport.waitFor("the saved place", map::isFinishing);
		// The screen finishes with result code 12345 after a successful save.
		assertEquals(12345, shadowOf(map).getResultCode());

		assertEquals(0, user.RequestGetDevList(-1));
		// The new user has only this one device, so it is the first entry in the list.
		DeviceDiscriptor d = (DeviceDiscriptor) user.GetDevList().get(0);
		assertEquals(22.54, d.getLatitude(), 1e-5);
		assertEquals(114.06, d.getLongitude(), 1e-5);
		DeviceDetail detail = new DeviceDetail();
		assertEquals(0, user.RequestDeviceDetail(device, detail));
		assertEquals("Garage, 1 Harbour Road", detail.getDevLocation());
	}
}
