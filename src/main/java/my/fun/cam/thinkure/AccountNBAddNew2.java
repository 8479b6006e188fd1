/*
 * Lets the user pick a map position, a name and an address for a new camera, then registers that
 * camera with the account. On creation a worker thread reads the device location and posts it to
 * the main-thread handler. The handler fills the coordinate and address fields and centres the
 * map, and each map drag can replace the chosen point. The add button runs a second worker that
 * applies for a device ID. A third worker then adds the device, stores its details and sets its
 * country. Workers report back only through Message objects on handler, and the static isProgress
 * flag keeps the wait dialog shown across pause and resume.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.lockclient.MyLockClient;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Registered as its own LocationListener and reverse-geocode listener, so location requests and
 * every GeoCoder created below call back into this instance.
 */
public class AccountNBAddNew2 extends Activity implements LocationListener,
		OnGetGeoCoderResultListener {
	/**
	 * Static counter bumped by each worker request and by each back-key cancel; its value travels
	 * in msg.arg2, but handleMessage only logs it and never compares it.
	 */
	static int requestSeq = 0;
	/**
	 * Message codes for the handler: apply-for-ID result, add-device result, and location result.
	 */
	final int MY_MSG_APPLY_VGW = 84345345;
	final int MY_MSG_APPLY_VGW_2 = 56435435;
	String account = "";
	String password = "";
	MapView mMapView = null;
	final int MY_MSG_GPS_LOCATION = 8279324;

	/**
	 * Point currently chosen for the camera, stored as float, so a value such as 116.400820 keeps
	 * only about seven significant digits when reused for reverse geocoding.
	 */
	float latitudeNew = 0.0f;
	float longitudeNew = 0.0f;

	private ProgressDialog progressDialog = null;
	/**
	 * Static, so it outlives this instance; onResume reopens the wait dialog while it is true.
	 */
	private static boolean isProgress = false;

	/**
	 * Shows or hides the blocking progress dialog; any dialog already open is dismissed first, so
	 * repeated calls never stack dialogs.
	 */
	private void setUIToWait(boolean wait) {
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + wait + " "
				+ progressDialog);
		if (wait) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));
			progressDialog = ProgressDialog.show(this,
					null, null);
			progressDialog.setContentView(tmpLayout);
			progressDialog
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface arg0, int keyCode,
								KeyEvent event) {
							boolean flag = false;
							// Back key closes the dialog and increments requestSeq, but the worker
							// thread keeps running and its message is still handled when it
							// arrives.
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getRepeatCount() == 0) {
								ValtaBexApplication.MyLog("e", "myu",
										"Cancel Request " + requestSeq);
								requestSeq++;
								progressDialog.dismiss();
								flag = true;
							}
							return flag;
						}
					});
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A shown dialog is tied to the window, so it is dropped here and rebuilt in onResume if a
		// request is still pending.
		setUIToWait(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isProgress) {
			setUIToWait(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the update registrations that getLocation made with this activity as listener.
		LocationManager locationManager = (LocationManager) this
				.getSystemService(LOCATION_SERVICE);
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValtaBexApplication
				.MyLog("e", "myu",
						"handleUncaughtException onCreate xxx"
								+ SystemParameterUtil
										.getSendLog(getApplicationContext()));
		// When the send-log flag is 1, it is reset to 0 and the activity closes at once without
		// building any UI.
		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
			ValtaBexApplication.MyLog("e", "myu",
					"handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			this.finish();
			return;
		} else {
			// requestWindowFeature must run before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			setContentView(R.layout.account_nb_add_new2);
			mMapView = (MapView) findViewById(R.id.bmapView);
			// Requires extras with account and password; a start without extras fails here with a
			// NullPointerException.
			Bundle b = getIntent().getExtras();
			this.account = b.getString("account");
			this.password = b.getString("password");
			// Set before starting the worker so that a pause and resume during the lookup reopens
			// the wait dialog.
			isProgress = true;
			this.setUIToWait(true);
			ValtaBexApplication.MyLog("mlog", "myu", "AccountNBAddNew2");
			// Location lookup runs off the main thread because the retry loop may sleep; five
			// all-zero results mean five 2000 ms sleeps, about 10 s.
			Thread workThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Location tmpLocation = null;
					// Retry while the provider reports an all-zero position
					for (int count = 5; count > 0; count--) {
						tmpLocation = getLocation();
						// A null result ends the loop at once and is reported as failure rather
						// than retried.
						if (tmpLocation == null
								|| tmpLocation.getLatitude() != 0.0
								|| tmpLocation.getLongitude() != 0.0) {
							break;
						} else {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					Message msg = new Message();
					requestSeq++;
					msg.arg2 = requestSeq;
					msg.what = MY_MSG_GPS_LOCATION;
					msg.obj = tmpLocation;
					// arg1 0 means a Location is in obj; -1 makes the handler fall back to a fixed
					// position.
					if (tmpLocation != null) {
						msg.arg1 = 0;
					} else {
						msg.arg1 = -1;
					}
					handler.sendMessage(msg);
					// Clears the wait state even when the handler later returns early because the
					// activity is finishing.
					AccountNBAddNew2.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							isProgress = false;
							setUIToWait(false);
						}
					});
				}
			});
			workThread.start();
		}
	}

	private boolean canGetLocation = false;

	/**
	 * Returns the last known network fix, or the GPS fix when no network fix exists, converted to
	 * BD-09 coordinates when server index is 0; null when neither provider is enabled or neither
	 * has a cached fix.
	 */
	public Location getLocation() {
		Location location = null;
		try {
			LocationManager locationManager = (LocationManager) this
					.getSystemService(LOCATION_SERVICE);
			boolean isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (!isGPSEnabled && !isNetworkEnabled) {
				ValtaBexApplication.MyLog("e", "myu",
						"no network provider is enabled");
			} else {
				this.canGetLocation = true;
				double latitude = 0.0;
				double longitude = 0.0;
				if (isNetworkEnabled) {
					// Registers for updates at most every 60 ms and 100 m on the main looper, but
					// onLocationChanged is empty, so the value returned here always comes from
					// getLastKnownLocation.
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 60, 100, this,
							Looper.getMainLooper());
					Log.d("Network", "Network Enabled");
					if (locationManager != null) {
						location = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				}
				if (isGPSEnabled) {
					// GPS is asked only when the network provider gave no cached fix, so a network
					// fix always wins over GPS.
					if (location == null) {
						locationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER, 60, 100, this,
								Looper.getMainLooper());
						Log.d("GPS", "GPS Enabled");
						if (locationManager != null) {
							location = locationManager
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							if (location != null) {
								latitude = location.getLatitude();
								longitude = location.getLongitude();
							}
						}
					}
				}
				ValtaBexApplication.MyLog("e", "myu", "isNetworkEnabled isGPSEnabled latitude longitude" + isNetworkEnabled + " " + isGPSEnabled
						+ " " + latitude + " " + longitude);
			}
		} catch (Exception e) {
			// Any exception, such as a missing location permission, is only printed; the method
			// then returns whatever fix was read before the failure, or null.
			e.printStackTrace();
		}
		if(location != null) {
			ValtaBexApplication.MyLog("mlog", "myu", "not converted loc " + location.getLatitude() + " " + location.getLongitude());
			// Only server index 0 gets the WGS-84 to BD-09 conversion; other servers receive the
			// raw provider coordinates.
			if (SystemParameterUtil.getServerIndex(getApplicationContext()) == 0) {
				double[] tmpLoc = GPSUtil.gps84_To_bd09(location.getLatitude(), location.getLongitude());
				location.setLatitude(tmpLoc[0]);
				location.setLongitude(tmpLoc[1]);
				ValtaBexApplication.MyLog("mlog", "myu", "converted baidu loc " + location.getLatitude() + " " + location.getLongitude());
			}
		}

		return location;
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
		ValtaBexApplication.MyLog("mlog", "myu", "onGetReverseGeoCodeResult " + arg0.getAddress());
		EditText editAddress = (EditText) findViewById(R.id.editText18);
		editAddress.setText(arg0.getAddress());
	}
	
	/**
	 * Created as a field on the main thread, so it runs on the main looper and may touch views
	 * that workers must not.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("mlog", "myu", "handleMessage " + msg.what
					+ " " + msg.arg2 + " " + requestSeq);
			ValtaBexApplication.MyLog("e", "myu", "account camera map handleMessage isFinishing" + AccountNBAddNew2.this.isFinishing());
			// Messages arriving after finish() are dropped, so no view or dialog is touched on a
			// closing activity.
			if (AccountNBAddNew2.this.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case MY_MSG_GPS_LOCATION:
				// Success path: the fix fills the coordinate field, the address comes back
				// asynchronously through onGetReverseGeoCodeResult, and the map is centred on the
				// fix.
				if (msg.arg1 == 0) {
					isProgress = false;
					setUIToWait(false);
					final Location loc = (Location) msg.obj;
					latitudeNew = (float) loc.getLatitude();
					longitudeNew = (float) loc.getLongitude();
					final EditText textView = (EditText) findViewById(R.id.editText17);
					textView.setText(loc.getLatitude() + "," + loc.getLongitude());
					GeoCoder mSearch = GeoCoder.newInstance();
					ReverseGeoCodeOption tmpReverseGeoCodeOption = new ReverseGeoCodeOption();
					LatLng mylatlng = new LatLng(latitudeNew, longitudeNew);
					tmpReverseGeoCodeOption.location(mylatlng);
					mSearch.reverseGeoCode(tmpReverseGeoCodeOption);
					mSearch.setOnGetGeoCodeResultListener(AccountNBAddNew2.this);
					final BaiduMap baiduMap = mMapView.getMap();
					// After each map move, checks whether the map centre has moved away from loc;
					// if so, the centre becomes the new chosen point.
					BaiduMap.OnMapStatusChangeListener listener = new BaiduMap.OnMapStatusChangeListener() {
						@Override
						public void onMapStatusChangeStart(MapStatus arg0) {

						}

						@Override
						public void onMapStatusChange(MapStatus arg0) {

						}

						@Override
						public void onMapStatusChangeFinish(MapStatus arg0) {
							ValtaBexApplication.MyLog("mlog", "myu",
									"onMapStatusChangeFinish "
											+ loc.getLatitude() + " "
											+ loc.getLongitude());
							ValtaBexApplication
									.MyLog("mlog", "myu",
											"onMapStatusChangeFinish n "
													+ baiduMap.getMapStatus().target.latitude
													+ " "
													+ baiduMap
															.getMapStatus().target.longitude);
							double fTmp = loc.getLatitude()
									- baiduMap.getMapStatus().target.latitude;
							double fTmp1 = loc.getLongitude()
									- baiduMap.getMapStatus().target.longitude;
							ValtaBexApplication.MyLog("mlog", "myu",
									"onMapStatusChangeFinish d " + fTmp + " "
											+ fTmp1);
							// Tolerance of 0.000002 degrees per axis; e.g. loc latitude 30.000000
							// against a centre of 30.000005 gives -0.000005, outside the band, so
							// the centre is adopted, while a finish event that stays on loc
							// changes nothing.
							if (!(fTmp < 0.000002 && fTmp > -0.000002
									&& fTmp1 < 0.000002 && fTmp1 > -0.000002)) {
								baiduMap.setMyLocationEnabled(true);
								// loc is updated in place, so the next comparison is made against
								// the newly adopted point.
								loc.setLatitude(baiduMap.getMapStatus().target.latitude);
								loc.setLongitude(baiduMap.getMapStatus().target.longitude);
								latitudeNew = (float) loc.getLatitude();
								longitudeNew = (float) loc.getLongitude();
								GeoCoder mSearch = GeoCoder.newInstance();
								ReverseGeoCodeOption tmpReverseGeoCodeOption = new ReverseGeoCodeOption();
								LatLng mylatlng = new LatLng(latitudeNew,
										longitudeNew);
								tmpReverseGeoCodeOption.location(mylatlng);
								mSearch.reverseGeoCode(tmpReverseGeoCodeOption);
								mSearch.setOnGetGeoCodeResultListener(AccountNBAddNew2.this);
								MyLocationData locData;
								locData = new MyLocationData.Builder()
										.latitude(loc.getLatitude())
										.longitude(loc.getLongitude()).build();
								baiduMap.setMyLocationData(locData);
								BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
										.fromResource(R.drawable.account_map_red);
								MyLocationConfiguration config = new MyLocationConfiguration(
										MyLocationConfiguration.LocationMode.FOLLOWING,
										true, null);
								baiduMap.setMyLocationConfigeration(config);
								textView.setText(loc.getLatitude() + ","
										+ loc.getLongitude());
								baiduMap.setMyLocationEnabled(false);
							}
						}
					};
					baiduMap.setOnMapStatusChangeListener(listener);
					// Location layer is enabled only while the data and configuration are set,
					// then disabled again.
					baiduMap.setMyLocationEnabled(true);
					// 定位数据
					MyLocationData locData = new MyLocationData.Builder()
							.latitude(loc.getLatitude())
							.longitude(loc.getLongitude()).build();
					// 设置定位数据
					baiduMap.setMyLocationData(locData);
					BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
							.fromResource(R.drawable.account_map_blue);
					MyLocationConfiguration config = new MyLocationConfiguration(
							MyLocationConfiguration.LocationMode.FOLLOWING,
							true, null);
					baiduMap.setMyLocationConfigeration(config);
					baiduMap.setMyLocationEnabled(false);
					// Sets the zoom to level 18; the centre comes from the location data set above
					// in FOLLOWING mode.
					MapStatusUpdate u = MapStatusUpdateFactory
							.newMapStatus(new MapStatus.Builder().zoom(18f)
									.build());
					baiduMap.setMapStatus(u);
				} else {
					// Failure path: shows the location-failure dialog, then runs the same field,
					// geocode and map setup on a fixed default point.
					isProgress = false;
					setUIToWait(false);
					final Dialog dialogView = new Dialog(AccountNBAddNew2.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					textView.setText(R.string.my_location_fail);
					dialogView.show();
					// Fall back to a default position when no location is available
					Location loc = new Location("");
					loc.setLatitude(39.918698);
					loc.setLongitude(116.400820);
					
					GeoCoder mSearch = GeoCoder.newInstance();
					ReverseGeoCodeOption tmpReverseGeoCodeOption = new ReverseGeoCodeOption();
					LatLng mylatlng = new LatLng(loc.getLatitude(), loc.getLongitude());
					tmpReverseGeoCodeOption.location(mylatlng);
					mSearch.reverseGeoCode(tmpReverseGeoCodeOption);
					mSearch.setOnGetGeoCodeResultListener(AccountNBAddNew2.this);
					latitudeNew = (float) loc.getLatitude();
					longitudeNew = (float) loc.getLongitude();
					final EditText textView2 = (EditText) findViewById(R.id.editText17);
					textView2.setText(loc.getLatitude() + "," + loc.getLongitude());
					final BaiduMap baiduMap = mMapView.getMap();
					// Final copy so the listener can capture it and update it in place, as loc is
					// updated in the success path.
					final Location loc1 = loc;
					BaiduMap.OnMapStatusChangeListener listener = new BaiduMap.OnMapStatusChangeListener() {
						@Override
						public void onMapStatusChangeStart(MapStatus arg0) {

						}

						@Override
						public void onMapStatusChange(MapStatus arg0) {

						}

						@Override
						public void onMapStatusChangeFinish(MapStatus arg0) {
							ValtaBexApplication.MyLog("mlog", "myu",
									"onMapStatusChangeFinish "
											+ loc1.getLatitude() + " "
											+ loc1.getLongitude());
							ValtaBexApplication
									.MyLog("mlog", "myu",
											"onMapStatusChangeFinish n "
													+ baiduMap.getMapStatus().target.latitude
													+ " "
													+ baiduMap
															.getMapStatus().target.longitude);
							double fTmp = loc1.getLatitude()
									- baiduMap.getMapStatus().target.latitude;
							double fTmp1 = loc1.getLongitude()
									- baiduMap.getMapStatus().target.longitude;
							ValtaBexApplication.MyLog("mlog", "myu",
									"onMapStatusChangeFinish d " + fTmp + " "
											+ fTmp1);
							// Same 0.000002-degree tolerance as in the success path, applied to
							// the fallback point.
							if (!(fTmp < 0.000002 && fTmp > -0.000002
									&& fTmp1 < 0.000002 && fTmp1 > -0.000002)) {
								baiduMap.setMyLocationEnabled(true);
								loc1.setLatitude(baiduMap.getMapStatus().target.latitude);
								loc1.setLongitude(baiduMap.getMapStatus().target.longitude);
								latitudeNew = (float) loc1.getLatitude();
								longitudeNew = (float) loc1.getLongitude();
								GeoCoder mSearch = GeoCoder.newInstance();
								ReverseGeoCodeOption tmpReverseGeoCodeOption = new ReverseGeoCodeOption();
								LatLng mylatlng = new LatLng(latitudeNew,
										longitudeNew);
								tmpReverseGeoCodeOption.location(mylatlng);
								mSearch.reverseGeoCode(tmpReverseGeoCodeOption);
								mSearch.setOnGetGeoCodeResultListener(AccountNBAddNew2.this);
								MyLocationData locData;
								locData = new MyLocationData.Builder()
										.latitude(loc1.getLatitude())
										.longitude(loc1.getLongitude()).build();
								baiduMap.setMyLocationData(locData);
								BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
										.fromResource(R.drawable.account_map_red);
								MyLocationConfiguration config = new MyLocationConfiguration(
										MyLocationConfiguration.LocationMode.FOLLOWING,
										true, null);
								baiduMap.setMyLocationConfigeration(config);
								baiduMap.setMyLocationEnabled(false);
								textView2.setText(loc1.getLatitude() + ","
										+ loc1.getLongitude());
							}
						}
					};
					baiduMap.setOnMapStatusChangeListener(listener);
					baiduMap.setMyLocationEnabled(true);
					// 定位数据
					MyLocationData locData = new MyLocationData.Builder()
							.latitude(loc.getLatitude())
							.longitude(loc.getLongitude()).build();
					// 设置定位数据
					baiduMap.setMyLocationData(locData);
					BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
							.fromResource(R.drawable.account_map_red);
					MyLocationConfiguration config = new MyLocationConfiguration(
							MyLocationConfiguration.LocationMode.FOLLOWING,
							true, null);
					baiduMap.setMyLocationConfigeration(config);
					baiduMap.setMyLocationEnabled(false);
				}
				break;
			case MY_MSG_APPLY_VGW:
				// The apply-for-ID worker has finished, so the wait UI is cleared before any
				// follow-up work starts.
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					@SuppressWarnings("unchecked")
					final ArrayList<String> listVGW = (ArrayList<String>) msg.obj;
					// An empty list with a success code ends silently: no dialog is shown and no
					// device is added.
					if (listVGW != null && listVGW.size() > 0) {
						// Only the first ID in the list is used; name and address are read now on
						// the main thread because the next worker must not touch views.
						final String cameraID = listVGW.get(0);
						EditText editName = (EditText) findViewById(R.id.editText16);
						EditText editAddress = (EditText) findViewById(R.id.editText18);
						final String cameraName = editName.getText().toString();
						final String cameraAddress = editAddress.getText()
								.toString();

						// Wait state is reopened for the add-device worker, whose result comes
						// back as MY_MSG_APPLY_VGW_2.
						isProgress = true;
						setUIToWait(true);
						Thread workThread = new Thread(new Runnable() {
							@Override
							public void run() {
								Message msg = new Message();
								requestSeq++;
								msg.arg2 = requestSeq;
								String PasswordCorrectTmp = "";
								String yourString = ValtaBexApplication
										.camID2GroupName(cameraID);
								ValtaBexApplication.MyLog("mlog", "myu",
										"camID2GroupName:" + yourString);
								// Device password derived from the group name bytes and its MD5 digest
								try {
									byte[] bytesOfMessage = yourString
											.getBytes("UTF-8");
									MessageDigest md = MessageDigest
											.getInstance("MD5");
									byte[] thedigest = md.digest(bytesOfMessage);
									// The password is built only when the group name encodes to
									// exactly 16 bytes; otherwise it stays the empty string and is
									// sent as is.
									if (bytesOfMessage.length == 16
											&& thedigest.length > 0) {
										PasswordCorrectTmp = "";
										// Each term is an int, so its decimal text is appended; a
										// byte of 50 gives "7", and a byte below 48 gives a
										// two-digit number, so the prefix length varies.
										PasswordCorrectTmp += 57 - bytesOfMessage[15];
										PasswordCorrectTmp += 57 - bytesOfMessage[13];
										PasswordCorrectTmp += 57 - bytesOfMessage[14];
										PasswordCorrectTmp += 57 - bytesOfMessage[12];
										// First and last digest bytes as two uppercase hex digits
										// each; a negative byte such as -1 prints as "FF".
										PasswordCorrectTmp += String.format(
												"%02X", thedigest[0]);
										PasswordCorrectTmp += String.format(
												"%02X",
												thedigest[thedigest.length - 1]);
										ValtaBexApplication
												.MyLog("mlog",
														"myu",
														"converted PasswordCorrectTmp");
									}
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								} catch (NoSuchAlgorithmException e) {
									e.printStackTrace();
								}
								String passwordDevice = PasswordCorrectTmp;
								// Makes sure the user-system client exists for the current account
								// before it is used.
								ValtaBexApplication
										.CheckmUserSysClient(
												ValtaBexApplication.currentAccount,
												ValtaBexApplication.currentPassword,
												getApplicationContext());
								int retValue = ValtaBexApplication.mUserSysClient
										.RequestAddDevice(cameraID, cameraName,
												passwordDevice, 1);
								// Steps run in order and stop at the first non-zero code: add the
								// device, then store its name and address.
								if (retValue == 0) {
									retValue = ValtaBexApplication.mUserSysClient
											.RequestUpdateDeviceExInfo(cameraID, cameraName,
													cameraAddress, "");
								}
								if(retValue == 0) {
									// The country and time-zone request runs only after both steps
									// succeed, and its return value does not change the result
									// sent to the handler.
									String tmpSelectedCountryCode = SystemParameterUtil.getCountry(getApplicationContext());
									ValtaBexApplication.mCamCtrlClient.RequestSetDeviceCountAndTimeZone(cameraID, tmpSelectedCountryCode, null, 1);									
								}
								msg.arg1 = retValue;
								msg.what = MY_MSG_APPLY_VGW_2;
								handler.sendMessage(msg);
							}
						});
						workThread.start();
					}
				} else {
					final Dialog dialogView = new Dialog(AccountNBAddNew2.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			case MY_MSG_APPLY_VGW_2:
				isProgress = false;
				setUIToWait(false);
				// Success returns result code 8888 to the caller and closes this screen; any other
				// code shows its message from ERROR_CODE.CodeMessage.
				if (msg.arg1 == 0) {
					AccountNBAddNew2.this.setResult(8888);
					AccountNBAddNew2.this.finish();
				} else {
					final Dialog dialogView = new Dialog(AccountNBAddNew2.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			}
		}
	};

	public void OnClickBack(View view) {
		AccountNBAddNew2.this.finish();
		return;
	}

	/**
	 * Applies for a device ID on a worker thread; the result code and filled list are posted as
	 * MY_MSG_APPLY_VGW.
	 */
	public void OnClickAdd(View view) {
		isProgress = true;
		setUIToWait(true);
		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				requestSeq++;
				msg.arg2 = requestSeq;
				int retValue;
				ArrayList<String> listVGW = new ArrayList<String>();
				// The lock client is created and logged in under mutexLockClient only when none
				// exists; exceptions in this block are swallowed.
				if(ValtaBexApplication.myLockClient == null) {
					synchronized(ValtaBexApplication.mutexLockClient) {
						try {
							ValtaBexApplication.myLockClient = null;
							if(ValtaBexApplication.myLockClient == null) {
								ValtaBexApplication.myLockClient = new MyLockClient(SystemParameterUtil.getAccountServerAddress(getApplicationContext()), SystemParameterUtil.getAccountServerAddress2(getApplicationContext()), null, null);
							}
							ValtaBexApplication.myLockClient.RequestLogin(account, password);
						} catch (Exception e) {

						}
					}
				}
				// RequestApplyVGW fills listVGW and returns 0 on success or an error code.
				retValue = ValtaBexApplication.myLockClient.RequestApplyVGW(password, listVGW);
				// Log in again and retry once when the session is reported invalid
				if (retValue == -1002 || retValue == -11002) {
					// One retry only, after logging in again and waiting 1000 ms; a second failure
					// code is passed on to the handler unchanged.
					ValtaBexApplication.myLockClient.RequestLogin(account,
							password);
					try {
						Thread.sleep(1000);
					} catch (Exception e) {

					}
					retValue = ValtaBexApplication.myLockClient.RequestApplyVGW(password, listVGW);
				}
				// listVGW is sent even on failure; the handler reads it only when arg1 is 0.
				msg.arg1 = retValue;
				msg.what = MY_MSG_APPLY_VGW;
				msg.obj = listVGW;
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}
}
