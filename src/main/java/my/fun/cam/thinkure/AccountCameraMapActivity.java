/*
 * Lets the user place a camera on a map and save its coordinates and address text to the account
 * server. onCreate shows either the Baidu MapView or the Google map fragment, chosen by the stored
 * server index. A worker thread then polls getLocation and posts the fix to the main-thread
 * handler, which centres the map, fills the coordinate label and looks up an address; dragging the
 * map moves the point and repeats the lookup. OnClickSave runs the locate and detail-update
 * requests on another worker thread and posts the outcome to the same handler. The static
 * requestSeq and isProgress fields tie the wait dialog to these requests.
 */
package my.fun.cam.thinkure;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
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
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.cam_ctrl.FirmwareVersionResult;

import java.util.List;

/**
 * Implements LocationListener only so getLocation can register for updates, which wakes the
 * providers; it reads the result through getLastKnownLocation, so the four callbacks stay empty.
 * OnGetGeoCoderResultListener receives Baidu reverse-geocode results, and OnMapReadyCallback
 * receives the Google map once the fragment has loaded it.
 */
public class AccountCameraMapActivity extends FragmentActivity implements
		LocationListener, OnGetGeoCoderResultListener, OnMapReadyCallback {

	private boolean canGetLocation = false;

	MapView mMapView = null;
	private GoogleMap mMapViewGoogle = null;
	/**
	 * Message.what codes for the handler: the save result and the device-location result. The
	 * handler only needs them to be distinct.
	 */
	final int MY_MESSAGE_UPGRADE_LOCATION_RESULT = 8038456;
	final int MY_MSG_GPS_LOCATION = 8279324;

	/**
	 * Filled from the launching intent's extras in onCreate. account and password are passed to
	 * the clients for the re-login retries in OnClickSave, and isFromAdd equal to "1" adds the
	 * firmware query after saving.
	 */
	String account = "";
	String password = "";
	String cameraID = "";
	String dev_name = "";
	String dev_desc = "";
	String isFromAdd = "";

	/**
	 * Static request counter shared by every instance and worker thread. Each worker increments it
	 * and stamps the new value into msg.arg2, and the back key in the wait dialog increments it
	 * again. The handler acts on a save result only while arg2 still equals the counter.
	 */
	static int requestSeq = 0;
	float latitudeOriginal = (float) 0.0;
	float longitudeOriginal = (float) 0.0;

	/**
	 * Current chosen point in the coordinate frame of the visible map. It is written by the
	 * location handler and the map-move listeners, and read by OnClickSave on its worker thread.
	 */
	float latitudeNew = (float) 0.0;
	float longitudeNew = (float) 0.0;

	/**
	 * Static, so it outlives the activity instance. onResume re-shows the wait dialog while it is
	 * true, and it is cleared when a request finishes or is cancelled with back.
	 */
	private static boolean isProgress = false;
	private ProgressDialog progressDialog = null;
	/**
	 * Shows or hides the modal spinner. Showing first dismisses any existing dialog, so repeated
	 * calls do not stack dialogs. Hiding only dismisses and leaves isProgress for the caller to
	 * manage.
	 */
	private void setUIToWait(boolean isToWait) {

		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + isToWait + " "
				+ progressDialog);

		if (isToWait) {
			// set UI to wait for response
			if (null != progressDialog) {
				progressDialog.dismiss();
			}
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			ProgressBar progressBar = new ProgressBar(this);
			tmpLayout.addView(progressBar);
			// ProgressDialog.show with null title and message creates the dialog. Its content is
			// then replaced by the bare ProgressBar layout built above, so only the spinner
			// appears.
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean result = false;
					// Reacts to the first back press only; key repeats are ignored. Returning true
					// consumes the key, so the dialog's own back handling does not also run.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						ValtaBexApplication.MyLog("e", "myu", "Cancel Request "
								+ requestSeq);
						// Bumping the counter makes any in-flight save result stale: its arg2 no
						// longer matches, so the handler neither finishes the activity nor shows
						// an error. The worker thread itself keeps running.
						requestSeq++;
						isProgress = false;
						progressDialog.dismiss();
						result = true;
					}
					return result;
				}
			});
		} else {
			if (null != progressDialog) {
				progressDialog.dismiss();

			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the dialog window but keeps isProgress, so a request still running when the
		// activity returns is shown again by onResume.
		setUIToWait(false);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the spinner after a pause if a worker has not yet cleared isProgress.
		if (isProgress)
			setUIToWait(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Removes the network and GPS registrations made in getLocation, which hold this activity
		// as their listener.
		locationManager.removeUpdates(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ValtaBexApplication.MyLog("mlog", "myu",
				"AccountCameraMap handleUncaughtException onCreate xxx"
						+ SystemParameterUtil
								.getSendLog(getApplicationContext()));
		// A stored send-log flag of 1 is reset to 0 and the activity closes at once, without
		// reading extras or building the UI.
		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {

			ValtaBexApplication.MyLog("e", "myu",
					"handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();

		} else {

			// Assumes the launching intent carries extras; any key that is absent leaves its field
			// null.
			Bundle b = this.getIntent().getExtras();
			account = b.getString("account");
			password = b.getString("password");
			cameraID = b.getString("cameraID");
			dev_name = b.getString("dev_name");
			dev_desc = b.getString("dev_desc");
			isFromAdd = b.getString("isFromAdd");

			// requestWindowFeature has to precede setContentView, because the platform rejects
			// window features once content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			ValtaBexApplication.MyLog("mlog", "myu", "AccountCameraMap1");
			ValtaBexApplication.MyLog("mlog", "myu", "AccountCameraMap2");
			setContentView(R.layout.account_camera_map);
			ValtaBexApplication.MyLog("mlog", "myu", "AccountCameraMap4 ValtaBexApplication.isGoogleAPI "+ValtaBexApplication.isGoogleAPI );

			// isProgress is set before the worker starts, so a pause and resume during the
			// location lookup shows the spinner again.
			isProgress = true;
			setUIToWait(true);

			mMapView = (MapView) findViewById(R.id.bmapView);

			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapViewGoogle);
			// The Google fragment starts hidden. It becomes visible only for a non-zero server
			// index with isGoogleAPI equal to 1, and only then is getMapAsync called. On any other
			// path mMapViewGoogle stays null.
			mapFragment.getView().setVisibility(android.view.View.GONE);

			if (SystemParameterUtil.getServerIndex(getApplicationContext()) == 0) {

				mMapView.setVisibility(android.view.View.VISIBLE);
				mapFragment.getView().setVisibility(android.view.View.GONE);

			} else {
				mMapView.setVisibility(android.view.View.GONE);
				if(ValtaBexApplication.isGoogleAPI==1) {
					mapFragment.getView().setVisibility(android.view.View.VISIBLE);
					mapFragment.getMapAsync(this);
				}
			}

			ValtaBexApplication.MyLog("mlog", "myu", "AccountCameraMap5");

			// Location lookup runs off the main thread because getLocation may sleep between
			// retries. Results go back through handler, and the spinner is cleared through
			// runOnUiThread.
			final Thread workThread = new Thread(new Runnable() {

				public void run() {

					Location tmpLocation = null;
					// Up to five attempts. A null result stops at once, a real fix stops at once,
					// and only an exact 0.0,0.0 fix waits 2 seconds and tries again. Five zero
					// fixes cost about 10 seconds, and the last 0,0 fix is then sent as a success.
					for (int count = 5; count > 0; count--) {
						tmpLocation = getLocation();
						if (tmpLocation != null) {
							if (tmpLocation.getLatitude() == 0.0
									&& tmpLocation.getLongitude() == 0.0) {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

							} else {
								break;
							}
						} else {
							break;
						}
					}

					final Message msg = new Message();
					// The counter is bumped here as well, so a save result still pending when this
					// lookup finishes is discarded by the handler.
					requestSeq++;
					msg.arg2 = requestSeq;

					msg.what = MY_MSG_GPS_LOCATION;
					msg.obj = tmpLocation;
					// arg1 0 means a Location object is attached. -1 means none was found and
					// makes the handler use its fixed fallback point.
					if (tmpLocation != null) {
						msg.arg1 = 0;
					} else {
						msg.arg1 = -1;
					}

					handler.sendMessage(msg);

					// Runs after sendMessage, so the handler may already have cleared the spinner.
					// Calling setUIToWait(false) a second time only dismisses the already
					// dismissed dialog.
					runOnUiThread(new Runnable() {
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

	/**
	 * Created with the no-argument constructor while the activity is being constructed on the main
	 * thread, so it is bound to the main looper and handleMessage runs on the UI thread.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("mlog", "myu", "handleMessage " + msg.what
					+ " " + msg.arg2 + " " + requestSeq);

			ValtaBexApplication.MyLog("e", "myu",
					"account camera map handleMessage isFinishing"
							+ isFinishing());

			// Messages that arrive after finish() are dropped, so no dialogs or map updates are
			// made on a closing activity.
			if (!isFinishing()) {

				switch (msg.what) {

				case MY_MSG_GPS_LOCATION:

					// The location message is handled whatever its arg2 value; only the save
					// result further down is checked against requestSeq.
					if (msg.arg1 != 0) {

						isProgress = false;
						setUIToWait(false);

						// Non-cancelable full-screen notice, so the user must press its button.
						// The code below it runs immediately and does not wait for that button.
						Dialog dialogView = new Dialog(
								AccountCameraMapActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);

						TextView textView = (TextView) dialogView
								.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView
								.findViewById(R.id.button1);

						buttonCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogView.dismiss();
							}
						});

						textView.setText(R.string.my_location_fail);
						dialogView.show();

						// use beijing tiananmen
						Location tmpLocation = new Location("");
						tmpLocation.setLatitude(39.918698);
						tmpLocation.setLongitude(116.400820);

						Location location = tmpLocation;
						// The fallback point becomes the current choice and is shown in the
						// coordinate label, so Save works even without a fix.
						latitudeNew = (float) location.getLatitude();
						longitudeNew = (float) location.getLongitude();
						TextView textView1 = (TextView) findViewById(R.id.TextView01);
						textView1.setText("" + location.getLatitude() + ","
								+ location.getLongitude());

						GeoCoder mSearch = GeoCoder.newInstance();
						ReverseGeoCodeOption tmpReverseGeoCodeOption = new ReverseGeoCodeOption();
						LatLng mylatlng = new LatLng(latitudeNew,
								longitudeNew);

						tmpReverseGeoCodeOption.location(mylatlng);
						// The reverse lookup is asynchronous. The listener registered on the next
						// line receives the result in onGetReverseGeoCodeResult, which fills the
						// address field.
						mSearch.reverseGeoCode(tmpReverseGeoCodeOption);

						mSearch.setOnGetGeoCodeResultListener(AccountCameraMapActivity.this);

						BaiduMap baiduMap = mMapView.getMap();
						final BaiduMap baiduMap_c = baiduMap;

						// This fallback branch always works on the Baidu map view. The listener
						// replaces any earlier one and keeps mutating the local location object
						// captured from this branch.
						baiduMap
								.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

									/**
									 * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
									 * 
									 * @param status
									 *            地图状态改变开始时的地图状态
									 */
									public void onMapStatusChangeStart(
											MapStatus status) {
									}

									/**
									 * 地图状态变化中
									 * 
									 * @param status
									 *            当前地图状态
									 */
									public void onMapStatusChange(MapStatus status) {
									}

									/**
									 * 地图状态改变结束
									 * 
									 * @param status
									 *            地图状态改变结束后的地图状态
									 */
									public void onMapStatusChangeFinish(
											MapStatus status) {

										ValtaBexApplication.MyLog("mlog", "myu",
												"onMapStatusChangeFinish "
														+ location
																.getLatitude()
														+ " "
														+ location
																.getLongitude());
										ValtaBexApplication.MyLog("mlog", "myu",
												"onMapStatusChangeFinish n "
														+ baiduMap_c
																.getMapStatus().target.latitude
														+ " "
														+ baiduMap_c
																.getMapStatus().target.longitude);

										// Difference in degrees between the stored point and the
										// map centre after a move. Example: stored 39.918698,
										// centre 39.918699 gives -0.000001, which lies inside the
										// band.
										double diffLat = location.getLatitude()
												- baiduMap_c.getMapStatus().target.latitude;
										double diffLong = location
												.getLongitude()
												- baiduMap_c.getMapStatus().target.longitude;

										ValtaBexApplication.MyLog("mlog", "myu",
												"onMapStatusChangeFinish d "
														+ diffLat + " "
														+ diffLong);

										// A move is taken as real only if either axis differs by
										// at least 0.000002 degrees. When both differences stay
										// inside the band, nothing is updated and no new lookup
										// starts.
										if (!(diffLat < 0.000002
												&& diffLat > -0.000002
												&& diffLong < 0.000002 && diffLong > -0.000002)) {

											baiduMap_c.setMyLocationEnabled(true);

											// The map centre becomes the new point. The label,
											// latitudeNew and longitudeNew, the my-location marker
											// and a new reverse lookup all follow from it.
											location.setLatitude(baiduMap_c
													.getMapStatus().target.latitude);
											location.setLongitude(baiduMap_c
													.getMapStatus().target.longitude);
											latitudeNew = (float) location
													.getLatitude();
											longitudeNew = (float) location
													.getLongitude();

											GeoCoder mSearch = GeoCoder.newInstance();
											ReverseGeoCodeOption tmpReverseGeoCodeOption = new ReverseGeoCodeOption();
											LatLng mylatlng = new LatLng(latitudeNew,
													longitudeNew);

											tmpReverseGeoCodeOption.location(mylatlng);
											mSearch.reverseGeoCode(tmpReverseGeoCodeOption);

											mSearch.setOnGetGeoCodeResultListener(AccountCameraMapActivity.this);
											
											MyLocationData locData = new MyLocationData.Builder()
													.latitude(
															location.getLatitude())
													.longitude(
															location.getLongitude())
													.build();
											baiduMap_c.setMyLocationData(locData);

											BitmapDescriptorFactory
													.fromResource(R.drawable.account_map_red);

											MyLocationConfiguration config = new MyLocationConfiguration(
													MyLocationConfiguration.LocationMode.FOLLOWING,
													true, null);
											baiduMap_c
													.setMyLocationConfigeration(config);

											TextView textView1 = (TextView) findViewById(R.id.TextView01);
											textView1.setText(""
													+ location.getLatitude()
													+ "," + location.getLongitude());

											baiduMap_c.setMyLocationEnabled(false);

										}

									}
								});

						// The marker is set with the layer enabled, and the layer is disabled
						// again once data and configuration are applied. The move listener above
						// uses the same order.
						baiduMap_c.setMyLocationEnabled(true);

						MyLocationData locData = new MyLocationData.Builder()
								.latitude(location.getLatitude())
								.longitude(location.getLongitude()).build();
						baiduMap_c.setMyLocationData(locData);

						BitmapDescriptorFactory
								.fromResource(R.drawable.account_map_red);

						MyLocationConfiguration config = new MyLocationConfiguration(
								MyLocationConfiguration.LocationMode.FOLLOWING,
								true, null);
						baiduMap_c.setMyLocationConfigeration(config);

						baiduMap_c.setMyLocationEnabled(false);
						break;

					} else {

						isProgress = false;
						setUIToWait(false);

						// On success msg.obj holds the Location from getLocation. For server index
						// 0 it is already converted to the Baidu frame. This object is later
						// mutated by the map-move listeners.
						Location location = (Location) msg.obj;
						latitudeNew = (float) location.getLatitude();
						longitudeNew = (float) location.getLongitude();

						TextView textView = (TextView) findViewById(R.id.TextView01);
						textView.setText(""
								+ location.getLatitude()
								+ ","
								+ location.getLongitude());

						// Server index 0 selects the Baidu map path. Any other value selects the
						// Google path below, which does nothing while the Google map is not yet
						// ready.
						if (SystemParameterUtil
								.getServerIndex(getApplicationContext()) == 0) {

							GeoCoder mSearch = GeoCoder.newInstance();
							ReverseGeoCodeOption tmpReverseGeoCodeOption = new ReverseGeoCodeOption();
							LatLng mylatlng = new LatLng(latitudeNew,
									longitudeNew);

							tmpReverseGeoCodeOption.location(mylatlng);
							mSearch.reverseGeoCode(tmpReverseGeoCodeOption);

							mSearch.setOnGetGeoCodeResultListener(AccountCameraMapActivity.this);

							BaiduMap baiduMap = mMapView.getMap();
							final BaiduMap baiduMap_c = baiduMap;

							baiduMap
									.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

										/**
										 * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
										 * 
										 * @param status
										 *            地图状态改变开始时的地图状态
										 */
										public void onMapStatusChangeStart(
												MapStatus status) {
										}

										/**
										 * 地图状态变化中
										 * 
										 * @param status
										 *            当前地图状态
										 */
										public void onMapStatusChange(MapStatus status) {
										}

										/**
										 * 地图状态改变结束
										 * 
										 * @param status
										 *            地图状态改变结束后的地图状态
										 */
										public void onMapStatusChangeFinish(
												MapStatus status) {

											ValtaBexApplication
													.MyLog("mlog",
															"myu",
															"onMapStatusChangeFinish "
																	+ location
																			.getLatitude()
																	+ " "
																	+ location
																			.getLongitude());
											ValtaBexApplication
													.MyLog("mlog",
															"myu",
															"onMapStatusChangeFinish n "
																	+ baiduMap_c
																			.getMapStatus().target.latitude
																	+ " "
																	+ baiduMap_c
																			.getMapStatus().target.longitude);

											double diffLat = location
													.getLatitude()
													- baiduMap_c.getMapStatus().target.latitude;
											double diffLong = location
													.getLongitude()
													- baiduMap_c.getMapStatus().target.longitude;
											ValtaBexApplication.MyLog("mlog",
													"myu",
													"onMapStatusChangeFinish d "
															+ diffLat + " "
															+ diffLong);

											if (!(diffLat < 0.000002
													&& diffLat > -0.000002
													&& diffLong < 0.000002 && diffLong > -0.000002)) {

												baiduMap_c
														.setMyLocationEnabled(true);

												location.setLatitude(baiduMap_c
														.getMapStatus().target.latitude);
												location.setLongitude(baiduMap_c
														.getMapStatus().target.longitude);
												latitudeNew = (float) location
														.getLatitude();
												longitudeNew = (float) location
														.getLongitude();

												GeoCoder mSearch = GeoCoder.newInstance();
												ReverseGeoCodeOption tmpReverseGeoCodeOption = new ReverseGeoCodeOption();
												LatLng mylatlng = new LatLng(latitudeNew,
														longitudeNew);

												tmpReverseGeoCodeOption.location(mylatlng);
												mSearch.reverseGeoCode(tmpReverseGeoCodeOption);

												mSearch.setOnGetGeoCodeResultListener(AccountCameraMapActivity.this);
												
												MyLocationData locData = new MyLocationData.Builder()
														.latitude(
																location.getLatitude())
														.longitude(
																location.getLongitude())
														.build();
												baiduMap_c
														.setMyLocationData(locData);

												BitmapDescriptorFactory
														.fromResource(R.drawable.account_map_red);

												MyLocationConfiguration config = new MyLocationConfiguration(
														MyLocationConfiguration.LocationMode.FOLLOWING,
														true, null);
												baiduMap_c
														.setMyLocationConfigeration(config);

												TextView textView = (TextView) findViewById(R.id.TextView01);
												textView.setText(""
														+ location
																.getLatitude()
														+ ","
														+ location
																.getLongitude());

												baiduMap_c
														.setMyLocationEnabled(false);

											}

										}
									});

							baiduMap_c.setMyLocationEnabled(true);

							MyLocationData locData = new MyLocationData.Builder()
									.latitude(location.getLatitude())
									.longitude(location.getLongitude()).build();
							baiduMap_c.setMyLocationData(locData);

							BitmapDescriptorFactory
									.fromResource(R.drawable.account_map_blue);

							MyLocationConfiguration config = new MyLocationConfiguration(
									MyLocationConfiguration.LocationMode.FOLLOWING,
									true, null);
							baiduMap_c.setMyLocationConfigeration(config);

							baiduMap_c.setMyLocationEnabled(false);

							// Zoom 18 is applied after the marker has been placed.
							MapStatus mapStatus = new MapStatus.Builder()
									.zoom(18).build();
							baiduMap_c.setMapStatus(MapStatusUpdateFactory
									.newMapStatus(mapStatus));

						} else {

							// Null until onMapReady has run. If the fix arrives first, the camera
							// is not moved and no address is filled; only the coordinate label
							// above is updated.
							if (mMapViewGoogle != null) {
								// The camera moves instantly to the point, then animates to zoom
								// level 15.
								CameraUpdate cameraUpdate = CameraUpdateFactory
										.newLatLng(new com.google.android.gms.maps.model.LatLng(latitudeNew,
												longitudeNew));
								CameraUpdate cameraZoom = CameraUpdateFactory
										.zoomTo(15);

								// 直接移到到某处
								mMapViewGoogle.moveCamera(cameraUpdate);

								// 带动画效果的过渡
								mMapViewGoogle.animateCamera(cameraZoom);

								// Platform Geocoder, called synchronously on the UI thread with at
								// most one result. Any exception, or no match, leaves locationText
								// empty, and the address field is then cleared.
								Geocoder geocoder = new Geocoder(
										AccountCameraMapActivity.this);
								List<Address> list;
								String locationText = "";
								try {

									list = geocoder.getFromLocation(
											latitudeNew, longitudeNew, 1);
									if (list != null && list.size() > 0) {
										Address address = list.get(0);

										// Joins every address line with ", ". For example, lines
										// "A" and "B" give "A, B". A result with no lines leaves
										// the text empty, because the loop bound is then below
										// zero.
										for (int i = 0; i <= address
												.getMaxAddressLineIndex(); i++) {
											if (locationText.length() > 0) {
												locationText = locationText
														+ ", "
														+ address
																.getAddressLine(i);
											} else {
												locationText = ""
														+ address
																.getAddressLine(i);
											}
										}
									}
								} catch (Exception e) {
								}
								final EditText editAddress = (EditText) findViewById(R.id.EditText07);
								editAddress.setText("" + locationText);
								editAddress.setClickable(true);
								// Tapping the address opens a non-cancelable editor prefilled with
								// the current text. Confirm copies the edited text back into the
								// field, and Cancel leaves the field unchanged.
								editAddress.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										Log.e("myu", "editAddress click");
										final Dialog dialogView = new Dialog(
												AccountCameraMapActivity.this,
												android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

										dialogView
												.requestWindowFeature(Window.FEATURE_NO_TITLE);
										dialogView
												.setContentView(R.layout.account_dialog_one_edittext);
										dialogView.setCancelable(false);

										TextView textView = (TextView) dialogView
												.findViewById(R.id.textView1);
										textView.setText(""
												+ getString(R.string.my_camera_location));
										EditText editText = (EditText) dialogView
												.findViewById(R.id.editText1);
										editText.setText("" + editAddress.getText());

										Button buttonCancel = (Button) dialogView
												.findViewById(R.id.button1);
										Button buttonConfirm = (Button) dialogView
												.findViewById(R.id.button2);

										final EditText editText_c = editText;

										buttonCancel
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														dialogView.dismiss();
													}
												});
										buttonConfirm
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {

														editAddress.setText(""
																+ editText_c.getText());
														dialogView.dismiss();
													}
												});

										dialogView.show();

									}

								});

								// Captured so the camera listener can compare against, and update,
								// the same Location object across moves.
								final Location location_c = location;
								// Called repeatedly while the camera moves. Each step that passes
								// the 0.000002-degree test moves the point, updates the label and
								// runs the synchronous Geocoder again.
								mMapViewGoogle
										.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
											@Override
											public void onCameraMove() {
												ValtaBexApplication
														.MyLog("mlog",
																"myu",
																"onCameraMove "
																		+ location_c
																				.getLatitude()
																		+ " "
																		+ location_c
																				.getLongitude());
												ValtaBexApplication
														.MyLog("mlog",
																"myu",
																"onCameraMove n "
																		+ mMapViewGoogle
																				.getCameraPosition().target.latitude
																		+ " "
																		+ mMapViewGoogle
																				.getCameraPosition().target.longitude);

												double diffLat = location_c
														.getLatitude()
														- mMapViewGoogle
																.getCameraPosition().target.latitude;
												double diffLong = location_c
														.getLongitude()
														- mMapViewGoogle
																.getCameraPosition().target.longitude;
												ValtaBexApplication.MyLog("mlog",
														"myu",
														"onCameraMove d "
																+ diffLat + " "
																+ diffLong);

												if (!(diffLat < 0.000002
														&& diffLat > -0.000002
														&& diffLong < 0.000002 && diffLong > -0.000002)) {

													location_c
															.setLatitude(mMapViewGoogle
																	.getCameraPosition().target.latitude);
													location_c
															.setLongitude(mMapViewGoogle
																	.getCameraPosition().target.longitude);

													latitudeNew = (float) location_c
															.getLatitude();
													longitudeNew = (float) location_c
															.getLongitude();

													TextView textView = (TextView) findViewById(R.id.TextView01);
													textView.setText(""
															+ location_c
																	.getLatitude()
															+ ","
															+ location_c
																	.getLongitude());
													// Repeats the address lookup and the editor wiring
													// from the initial Google path, this time for the
													// new camera target.
													Geocoder geocoder = new Geocoder(
															AccountCameraMapActivity.this);
													List<Address> list;
													String locationText = "";
													try {

														list = geocoder
																.getFromLocation(
																		latitudeNew,
																		longitudeNew,
																		1);
														if (list != null
																&& list.size() > 0) {
															Address address = list
																	.get(0);

															for (int i = 0; i <= address
																	.getMaxAddressLineIndex(); i++) {
																if (locationText
																		.length() > 0) {
																	locationText = locationText
																			+ ", "
																			+ address
																					.getAddressLine(i);
																} else {
																	locationText = ""
																			+ address
																					.getAddressLine(i);
																}
															}
														}
													} catch (Exception e) {
													}
													final EditText editAddress = (EditText) findViewById(R.id.EditText07);
													editAddress
															.setText(""
																	+ locationText);
													editAddress
															.setClickable(true);
													editAddress
															.setOnClickListener(new View.OnClickListener() {
																public void onClick(
																		View v) {
																	Log.e("myu",
																			"editAddress click");
																	final Dialog dialogView = new Dialog(
																			AccountCameraMapActivity.this,
																			android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

																	dialogView
																			.requestWindowFeature(Window.FEATURE_NO_TITLE);
																	dialogView
																			.setContentView(R.layout.account_dialog_one_edittext);
																	dialogView
																			.setCancelable(false);

																	TextView textView = (TextView) dialogView
																			.findViewById(R.id.textView1);
																	textView.setText(""
																			+ getString(R.string.my_camera_location));
																	EditText editText = (EditText) dialogView
																			.findViewById(R.id.editText1);
																	editText.setText(""
																			+ editAddress
																					.getText());

																	Button buttonCancel = (Button) dialogView
																			.findViewById(R.id.button1);
																	Button buttonConfirm = (Button) dialogView
																			.findViewById(R.id.button2);

																	final EditText editText_c = editText;

																	buttonCancel
																			.setOnClickListener(new View.OnClickListener() {
																				@Override
																				public void onClick(
																						View v) {
																					dialogView
																							.dismiss();
																				}
																			});
																	buttonConfirm
																			.setOnClickListener(new View.OnClickListener() {
																				@Override
																				public void onClick(
																						View v) {

																					editAddress
																							.setText(""
																									+ editText_c
																											.getText());
																					dialogView
																							.dismiss();
																				}
																			});

																	dialogView
																			.show();

																}

															});

												}

											}
										});

							}

						}

						break;

					}

				default:
					break;

				}

				// Only the save result is checked against the counter. For example, a save stamps
				// arg2 = 5; if back is then pressed, requestSeq becomes 6 and the result is
				// ignored, so the activity stays open.
				if (msg.arg2 == requestSeq) {

					switch (msg.what) {

					case MY_MESSAGE_UPGRADE_LOCATION_RESULT:

						isProgress = false;
						setUIToWait(false);

						// A non-zero arg1 is the failure code from the last server request.
						// ERROR_CODE.CodeMessage turns it into the text of the error dialog.
						if (msg.arg1 != 0) {

							Dialog dialogView = new Dialog(
									AccountCameraMapActivity.this,
									android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

							dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialogView.setContentView(R.layout.account_dialog);
							dialogView.setCancelable(false);

							TextView textView = (TextView) dialogView
									.findViewById(R.id.textView2);
							Button buttonCancel = (Button) dialogView
									.findViewById(R.id.button1);

							buttonCancel
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialogView.dismiss();
										}
									});

							textView.setText(""
									+ ERROR_CODE.CodeMessage(msg.arg1));
							dialogView.show();

						} else {

							// On success the caller receives result code 12345, and the activity
							// closes.
							setResult(12345);
							finish();

						}

						break;

					}

				}
			}
		}
	};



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

	/**
	 * Both buttons close without calling setResult, so the caller gets the default cancelled
	 * result.
	 */
	public void OnClickCancel(View view) {
		finish();
	}

	public void OnClickBack(View view) {
		finish();
	}

	/**
	 * Saves the current point and the address text. All network calls run on a worker thread, and
	 * the outcome returns through handler as MY_MESSAGE_UPGRADE_LOCATION_RESULT.
	 */
	public void OnClickSave(View view) {

		isProgress = true;
		setUIToWait(true);

		final EditText editAddress = (EditText) findViewById(R.id.EditText07);

		final Thread workThread = new Thread(new Runnable() {

			public void run() {

				final Message msg = new Message();
				requestSeq++;

				msg.arg2 = requestSeq;

				// Copies the current point. The Baidu map shows bd09 values, so when it is visible
				// they are passed through GPSUtil.bd09_To_gps84, the inverse of the call in
				// getLocation. The server receives the converted pair.
				float latitudeNew_c = latitudeNew;
				float longitudeNew_c = longitudeNew;

				if (mMapView.getVisibility() == android.view.View.VISIBLE) {
					double[] tmpLoc = GPSUtil.bd09_To_gps84(latitudeNew, longitudeNew);
					latitudeNew_c = (float)tmpLoc[0];
					longitudeNew_c = (float)tmpLoc[1];
				}

				// CheckmUserSysClient is called before each use of mUserSysClient, with this
				// activity's credentials.
				ValtaBexApplication.CheckmUserSysClient(account, password,
						getApplicationContext());
				int retValue = ValtaBexApplication.mUserSysClient
						.RequestLocateDevice(cameraID, latitudeNew_c,
								longitudeNew_c);

				// -113 and -114 make the thread log in again and, if the login returns 0, retry
				// the request. The loop runs until the result is neither code, so a different
				// login failure code leaves the loop as retValue.
				while (retValue == -113 || retValue == -114) {

					ValtaBexApplication.CheckmUserSysClient(account, password,
							getApplicationContext());
					retValue = ValtaBexApplication.mUserSysClient
							.RequestUserLogin2(
									account,
									password,
									ValtaBexApplication
											.getLocaldeviceId(getApplicationContext()),
									SystemParameterUtil
											.getCountry(getApplicationContext()))
							.getResult();

					if (retValue == 0) {

						retValue = ValtaBexApplication.mUserSysClient
								.RequestLocateDevice(cameraID, latitudeNew_c,
										longitudeNew_c);
					}

				}

				// The address and the other device details are sent only after the location
				// request has succeeded, and they get the same re-login loop. retValue then holds
				// this second result.
				if (retValue == 0) {
					ValtaBexApplication.CheckmUserSysClient(account, password,
							getApplicationContext());
					retValue = ValtaBexApplication.mUserSysClient
							.RequestUpdateDeviceExInfo(cameraID, dev_name,
									editAddress.getText().toString(), dev_desc);

					while (retValue == -113 || retValue == -114) {

						ValtaBexApplication.CheckmUserSysClient(account,
								password, getApplicationContext());
						retValue = ValtaBexApplication.mUserSysClient
								.RequestUserLogin2(
										account,
										password,
										ValtaBexApplication
												.getLocaldeviceId(getApplicationContext()),
										SystemParameterUtil
												.getCountry(getApplicationContext()))
								.getResult();

						if (retValue == 0) {
							retValue = ValtaBexApplication.mUserSysClient
									.RequestUpdateDeviceExInfo(cameraID,
											dev_name, editAddress.getText()
													.toString(), dev_desc);
						}

					}

				}


				// Only when the screen was opened from the add flow. This block's result is only
				// logged; arg1 of the message still carries retValue from the requests above.
				if (isFromAdd!=null && isFromAdd.equals("1")) {
					ValtaBexApplication.MyLog("mlog", "myu", "CameraMap isFromAdd " + isFromAdd);
					ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					FirmwareVersionResult retValueCheck = ValtaBexApplication.mCamCtrlClient
							.RequestQueryCameraFirmware(cameraID);
					// -1117 sets the result to 0, which leads straight to a new query. -1113 and
					// -1114 trigger RequestLogin, and a 0 login result leads to a new query. Any
					// other value, including a failed login, ends the loop.
					while (retValueCheck.getResult() == -1113
							|| retValueCheck.getResult() == -1114 || retValueCheck.getResult() == -1117) {

						if(retValueCheck.getResult() == -1117) {
							retValueCheck.setResult(0);		
						} else {
							retValueCheck.setResult(ValtaBexApplication.mCamCtrlClient
									.RequestLogin(
											account,
											password,
											SystemParameterUtil
													.getCountry(getApplicationContext())));

						}
						if (retValueCheck.getResult() == 0) {
							retValueCheck = ValtaBexApplication.mCamCtrlClient
									.RequestQueryCameraFirmware(cameraID);
						}

					}

					ValtaBexApplication.MyLog("mlog", "myu",
							"CameraMap isFromAdd  retValueCheck.getResult() "
									+ isFromAdd + " "
									+ retValueCheck.getResult());

					// While the query reports -1115, the thread waits in steps of 2, 4, 8 and 8
					// seconds, checking the result after each step. That comes to at most 22
					// seconds before the save result is posted.
					if(retValueCheck.getResult() == -1115) {

						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						while (retValueCheck.getResult() == -1113
								|| retValueCheck.getResult() == -1114 || retValueCheck.getResult() == -1117) {

							if(retValueCheck.getResult() == -1117) {
								retValueCheck.setResult(0);		
							} else {
								retValueCheck.setResult(ValtaBexApplication.mCamCtrlClient
										.RequestLogin(
												account,
												password,
												SystemParameterUtil
														.getCountry(getApplicationContext())));

							}
							if (retValueCheck.getResult() == 0) { 
								retValueCheck = ValtaBexApplication.mCamCtrlClient
										.RequestQueryCameraFirmware(cameraID);
							}

						}
						
					}
					
					ValtaBexApplication.MyLog("mlog", "myu",
							"CameraMap isFromAdd  retValueCheck.getResult() "
									+ isFromAdd + " "
									+ retValueCheck.getResult());
					
					
					if(retValueCheck.getResult() == -1115) {

						try {
							Thread.sleep(4000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						while (retValueCheck.getResult() == -1113
								|| retValueCheck.getResult() == -1114 || retValueCheck.getResult() == -1117) {

							if(retValueCheck.getResult() == -1117) {
								retValueCheck.setResult(0);		
							} else {
								retValueCheck.setResult(ValtaBexApplication.mCamCtrlClient
										.RequestLogin(
												account,
												password,
												SystemParameterUtil
														.getCountry(getApplicationContext())));

							}
							if (retValueCheck.getResult() == 0) {
								retValueCheck = ValtaBexApplication.mCamCtrlClient
										.RequestQueryCameraFirmware(cameraID);
							}

						}
						
					}

					ValtaBexApplication.MyLog("mlog", "myu",
							"CameraMap isFromAdd  retValueCheck.getResult() "
									+ isFromAdd + " "
									+ retValueCheck.getResult());
					
					
					if(retValueCheck.getResult() == -1115) {

						try {
							Thread.sleep(8000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						while (retValueCheck.getResult() == -1113
								|| retValueCheck.getResult() == -1114 || retValueCheck.getResult() == -1117) {

							if(retValueCheck.getResult() == -1117) {
								retValueCheck.setResult(0);		
							} else {
								retValueCheck.setResult(ValtaBexApplication.mCamCtrlClient
										.RequestLogin(
												account,
												password,
												SystemParameterUtil
														.getCountry(getApplicationContext())));

							}
							if (retValueCheck.getResult() == 0) {
								retValueCheck = ValtaBexApplication.mCamCtrlClient
										.RequestQueryCameraFirmware(cameraID);
							}

						}
						
					} 
					
					ValtaBexApplication.MyLog("mlog", "myu",
							"CameraMap isFromAdd  retValueCheck.getResult() "
									+ isFromAdd + " "
									+ retValueCheck.getResult());
					

					if(retValueCheck.getResult() == -1115) {

						try {
							Thread.sleep(8000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						while (retValueCheck.getResult() == -1113
								|| retValueCheck.getResult() == -1114 || retValueCheck.getResult() == -1117) {

							if(retValueCheck.getResult() == -1117) {
								retValueCheck.setResult(0);		
							} else {
								retValueCheck.setResult(ValtaBexApplication.mCamCtrlClient
										.RequestLogin(
												account,
												password,
												SystemParameterUtil
														.getCountry(getApplicationContext())));

							}
							if (retValueCheck.getResult() == 0) {
								retValueCheck = ValtaBexApplication.mCamCtrlClient
										.RequestQueryCameraFirmware(cameraID);
							}

						}
						
					} 

				}
				
				// arg1 carries the result of the location and details requests, and 0 makes the
				// handler finish the activity.
				msg.what = MY_MESSAGE_UPGRADE_LOCATION_RESULT;
				msg.arg1 = retValue;

				handler.sendMessage(msg);

			}

		});

		workThread.start();

	}

	/**
	 * Returns the last known fix, or null when no provider is enabled or a call throws. Network is
	 * tried first, and GPS only if network gave nothing. For server index 0 the result is
	 * converted from gps84 to bd09 to match the Baidu map.
	 */
	public Location getLocation() {

		Location tmpLocation = null;

		try {
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

			// getting GPS status
			boolean isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			// getting network status
			boolean isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// With both providers off, nothing is registered and null is returned. The caller's
			// retry loop then stops on its first attempt.
			if (!isGPSEnabled && !isNetworkEnabled) {
				ValtaBexApplication.MyLog("e", "myu",
						"no network provider is enabled");
			} else {
				this.canGetLocation = true;
				// First get location from Network Provider
				double latitude = 0;
				double longitude = 0;
				if (isNetworkEnabled) {

					// Updates go to the main looper because this method runs on a worker thread
					// that has no looper. The callbacks in this class are empty, so registering
					// only wakes the providers; the result comes from getLastKnownLocation.
					// These registrations are removed in onDestroy.
					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER,
							MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
					Log.d("Network", "Network Enabled");
					if (locationManager != null) {
						tmpLocation = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (tmpLocation != null) {
							latitude = tmpLocation.getLatitude();
							longitude = tmpLocation.getLongitude();
						}
					}
				}

				// if GPS Enabled get lat/long using GPS Services
				if (isGPSEnabled) {
					// GPS is asked only when the network provider is disabled or had no cached
					// fix.
					if (tmpLocation == null) {

						locationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER,
								MIN_TIME_BW_UPDATES,
								MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
						Log.d("GPS", "GPS Enabled");
						if (locationManager != null) {
							tmpLocation = locationManager
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							if (tmpLocation != null) {
								latitude = tmpLocation.getLatitude();
								longitude = tmpLocation.getLongitude();
							}
						}
					}
				}
				ValtaBexApplication.MyLog("e", "myu",
						"isNetworkEnabled isGPSEnabled latitude longitude"
								+ isNetworkEnabled + " " + isGPSEnabled + " "
								+ latitude + " " + longitude);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if(tmpLocation != null) {
			ValtaBexApplication.MyLog("mlog", "myu", "not converted loc "+tmpLocation.getLatitude()+" "+tmpLocation.getLongitude());

				// convert to Baidu coordinates when the Baidu map is in use
				if (SystemParameterUtil
						.getServerIndex(getApplicationContext()) == 0) {

					// Converts in place on the same Location object, so callers only ever see the
					// converted pair for the Baidu path.
					double[] tmpLoc = GPSUtil.gps84_To_bd09(tmpLocation.getLatitude(), tmpLocation.getLongitude());
					tmpLocation.setLatitude(tmpLoc[0]);
					tmpLocation.setLongitude(tmpLoc[1]);

					ValtaBexApplication.MyLog("mlog", "myu", "converted baidu loc "+tmpLocation.getLatitude()+" "+tmpLocation.getLongitude());
				}
		}

		return tmpLocation;

	}

	/**
	 * Forward geocoding is never requested, so this callback has nothing to handle.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
	}

	/**
	 * Receives Baidu reverse-geocode results from any of the lookups above, possibly out of order.
	 * Each result overwrites the address field and reinstalls the same editor dialog listener.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
		ValtaBexApplication.MyLog("mlog", "myu", "onGetReverseGeoCodeResult "+arg0.getAddress());
		final EditText editAddress = (EditText) findViewById(R.id.EditText07);
		editAddress.setText(arg0.getAddress());
		editAddress.setClickable(true);
		editAddress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.e("myu", "editAddress click");
				final Dialog dialogView = new Dialog(
						AccountCameraMapActivity.this,
						android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogView.setContentView(R.layout.account_dialog_one_edittext);
				dialogView.setCancelable(false);

				TextView textView = (TextView) dialogView
						.findViewById(R.id.textView1);
				textView.setText(""
						+ getString(R.string.my_camera_location));
				EditText editText = (EditText) dialogView
						.findViewById(R.id.editText1);
				editText.setText("" + editAddress.getText());

				Button buttonCancel = (Button) dialogView
						.findViewById(R.id.button1);
				Button buttonConfirm = (Button) dialogView
						.findViewById(R.id.button2);

				final EditText editText_c = editText;

				buttonCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogView.dismiss();
					}
				});
				buttonConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						editAddress.setText("" + editText_c.getText());
						dialogView.dismiss();
					}
				});

				dialogView.show();

			}

		});
	}

	/**
	 * Stores the map for the location handler and enables on-map zoom buttons. Until this runs,
	 * mMapViewGoogle is null and the Google camera code is skipped.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		ValtaBexApplication.MyLog("mlog", "myu", "onMapReady");
		mMapViewGoogle = googleMap;
		mMapViewGoogle.getUiSettings().setZoomControlsEnabled(true);
	}

	/**
	 * Minimum interval (milliseconds) and distance (metres) passed to requestLocationUpdates. They
	 * only affect how often the empty onLocationChanged is called.
	 */
	private static final long MIN_TIME_BW_UPDATES = 60;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 100;

	/**
	 * Repeats the onCreate lookup on demand. It uses the same five-try, 2-second retry loop and
	 * posts MY_MSG_GPS_LOCATION, and it also bumps requestSeq, so a pending save result is
	 * discarded.
	 */
	public void OnClickLocation(View view) {

		isProgress = true;
		setUIToWait(true);

		final Thread workThread = new Thread(new Runnable() {

			public void run() {

				Location tmpLocation = null;
				for (int count = 5; count > 0; count--) {
					tmpLocation = getLocation();
					if (tmpLocation != null) {
						if (tmpLocation.getLatitude() == 0.0
								&& tmpLocation.getLongitude() == 0.0) {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						} else {
							break;
						}
					} else {
						break;
					}
				}

				final Message msg = new Message();
				requestSeq++;
				msg.arg2 = requestSeq;

				msg.what = MY_MSG_GPS_LOCATION;
				msg.obj = tmpLocation;
				if (tmpLocation != null) {
					msg.arg1 = 0;
				} else {
					msg.arg1 = -1;
				}

				// The handler re-centres the map and re-registers the move listener, replacing the
				// earlier one.
				handler.sendMessage(msg);

				runOnUiThread(new Runnable() {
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
