/*
 * Shows one recorded car trip on either a Baidu or a Google map, chosen by the stored map option.
 * A caller must put the trip into the static tmpHistory before the activity starts. onCreate
 * copies its GPS points into resultList, fills in the start and end times, places and
 * straight-line distance, and starts reverse geocoding for the two end points. The Baidu route is
 * drawn directly in onCreate, while the Google route waits for onMapReady. A progress dialog stays
 * up through the static isProgress flag, and each map path clears it on the UI thread in its
 * delayed camera step.
 */
package my.fun.cam.thinkure;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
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
import com.ralnoria.lockclient.MyLockClient;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountCarHistoryDetail extends FragmentActivity implements
		OnMapReadyCallback {
	/**
	 * Set by the caller before the activity is started and read only in onCreate. It must be
	 * non-null with a non-null listGPS, or onCreate throws at the addAll. Because it is static, it
	 * stays set after this activity finishes.
	 */
	public static AccountCarHistoryList.MyCarHistory tmpHistory = null;
	/**
	 * Static counter incremented when the wait dialog is cancelled with Back, so it is shared by
	 * every instance of this activity.
	 */
	static int requestSeq = 0;

	/**
	 * Static so it survives pause and resume. It is true from onCreate until a map path has fitted
	 * its camera, and onResume reopens the dialog while it is still true.
	 */
	private static boolean isProgress = false;
	/**
	 * 1 when the stored map option is "1" and the Baidu MapView is used; otherwise it stays 0 and
	 * the Google fragment is used.
	 */
	int isBaiduMap = 0;
	/**
	 * Baidu map view, whose lifecycle calls are forwarded from this activity's onPause, onResume
	 * and onDestroy.
	 */
	MapView mMapView = null;

	/**
	 * Assigned in onMapReady and then used only by the delayed UI-thread drawing step.
	 */
	private GoogleMap mMapViewGoogle = null;
	/**
	 * Holds the trip's points in the same order as listGPS, so index 0 is the point whose time is
	 * shown as the trip's end and the last index is the start.
	 */
	ArrayList<MyLockClient.MyGPSLocation> resultList = new ArrayList<MyLockClient.MyGPSLocation>();

	/**
	 * At most one wait dialog exists at a time, because setUIToWait dismisses the previous one
	 * before creating another.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Shows or hides a title-less spinner dialog. Showing always dismisses any current dialog
	 * first, so the calls from onCreate and onResume do not stack dialogs. The dialog's content is
	 * replaced by a vertical layout holding a single ProgressBar.
	 */
	private void setUIToWait(boolean isWait) {
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + isWait + " "
				+ progressDialog);
		if (isWait) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			ProgressBar tmpProgressBar = new ProgressBar(this);
			tmpLayout.addView(tmpProgressBar);
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);

			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Only the first Back press is handled, not key repeats. It bumps requestSeq
					// and closes the dialog but leaves isProgress true, so the dialog comes back
					// on the next onResume if drawing has not finished.
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& event.getRepeatCount() == 0) {
						ValtaBexApplication.MyLog("e", "myu", "Cancel Request "
								+ requestSeq);
						requestSeq++;
						progressDialog.dismiss();
						return true;
					}
					return false;
				}
			});

		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers the early finish in onCreate, which returns before mMapView is
		// looked up.
		if (mMapView != null) {
			mMapView.onDestroy();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
		// Only the dialog is hidden here; isProgress is left unchanged so onResume can reopen the
		// dialog.
		setUIToWait(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
		if (isProgress) {
			setUIToWait(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ValtaBexApplication.MyLog("mlog", "myu",
				"AccountCarHistoryDetail handleUncaughtException onCreate xxx"
						+ SystemParameterUtil.getSendLog(getApplicationContext()));
		// When the send-log flag is 1, it is reset to 0 and the activity closes at once without
		// building any UI, so the next launch runs normally.
		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
			ValtaBexApplication.MyLog("e", "myu",
					"handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
			return;
		}
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.account_car_history_detail);
		// Set before the dialog appears so that a pause and resume during loading keeps showing
		// it.
		isProgress = true;
		setUIToWait(true);
		ValtaBexApplication.MyLog("mlog", "myu",
				"AccountCarHistoryDetail tmpHistory" + tmpHistory);
		ValtaBexApplication.MyLog("mlog", "myu",
				"AccountCarHistoryDetail tmpHistory.listGPS" + tmpHistory.listGPS);
		if (tmpHistory.listGPS != null) {
			ValtaBexApplication.MyLog("mlog", "myu",
					"AccountCarHistoryDetail tmpHistory.listGPS.size()" + tmpHistory.listGPS.size());
		}
		// addAll throws on a null listGPS. An empty list passes here but makes the later get(0)
		// fail inside the try below.
		resultList.addAll(tmpHistory.listGPS);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mapViewGoogle4);

		mMapView = (MapView) findViewById(R.id.bmapView); // 地图

		// Only the map chosen by the map option stays visible.
		mMapView.setVisibility(View.GONE);

		// Option "1" selects Baidu, and any other value shows the Google fragment. The Google map
		// is requested only when isGoogleAPI is 1, and it is onMapReady that later ends the wait
		// on that path.
		String mapOption = SystemParameterUtil
				.getMapOption(getApplicationContext());

		if (mapOption.equals("1")) {
			isBaiduMap = 1;
			mMapView.setVisibility(View.VISIBLE);
			mapFragment.getView().setVisibility(View.GONE);
		} else {
			mapFragment.getView().setVisibility(View.VISIBLE);
		}

		if (isBaiduMap != 1) {
			ValtaBexApplication.MyLog("mlog", "myu",
					"AccountCarHistoryDetail ValtaBexApplication.isGoogleAPI "
							+ ValtaBexApplication.isGoogleAPI);
			if (ValtaBexApplication.isGoogleAPI == 1) {
				mapFragment.getMapAsync(this);
			}
		}

		// Any failure in this block, such as an empty point list or a geocoder error, is
		// swallowed. Fields not yet set then keep the layout's own text.
		try {
			// Element 0 gives the trip's end time and the last element its start time. Timestamps
			// are in seconds and are scaled to milliseconds (3600 becomes 3600000 ms), then shown
			// as HH:mm in the device's default time zone.
			Long timeTo = tmpHistory.listGPS.get(0).timestamp;
			Long timeFrom = tmpHistory.listGPS
					.get(tmpHistory.listGPS.size() - 1).timestamp;
			SimpleDateFormat df_MMdd = new SimpleDateFormat("HH:mm");
			Date dateTimeFrom = new Date();
			dateTimeFrom.setTime(timeFrom * 1000);
			String stringTimeFrom = df_MMdd.format(dateTimeFrom);

			Date dateTimeTo = new Date();
			dateTimeTo.setTime(timeTo * 1000);
			String stringTimeTo = df_MMdd.format(dateTimeTo);
			TextView textTimeFrom = (TextView) findViewById(R.id.textView186);
			final TextView textLocationFrom = (TextView) findViewById(R.id.textView187);
			// Both places are first shown as "lat,lng" text, and a successful reverse geocode
			// below replaces that text with an address.
			textLocationFrom.setText(tmpHistory.listGPS
					.get(tmpHistory.listGPS.size() - 1).latitude
					+ ","
					+ tmpHistory.listGPS.get(tmpHistory.listGPS.size() - 1).longitude);
			TextView textTimeTo = (TextView) findViewById(R.id.textView189);
			final TextView textLocationTo = (TextView) findViewById(R.id.textView190);
			textLocationTo
					.setText(tmpHistory.listGPS.get(0).latitude
							+ ","
							+ tmpHistory.listGPS.get(0).longitude);

			Location loc1 = new Location("");
			loc1.setLatitude(tmpHistory.listGPS
					.get(tmpHistory.listGPS.size() - 1).latitude);
			loc1.setLongitude(tmpHistory.listGPS
					.get(tmpHistory.listGPS.size() - 1).longitude);
			Location loc2 = new Location("");
			loc2.setLatitude(tmpHistory.listGPS.get(0).latitude);
			loc2.setLongitude(tmpHistory.listGPS.get(0).longitude);

			// This is the straight-line distance between the first and last points, not the length
			// of the route between them.
			float distanceInMeters = loc1.distanceTo(loc2);
			float distanceInKM = (float) (distanceInMeters / 1000);
			DecimalFormat df2 = new DecimalFormat(".##");
			TextView textDistance = (TextView) findViewById(R.id.textView194);
			textDistance.setText(df2.format(distanceInKM) + "km");
			// Under 1 km, the km text is replaced by whole metres with the fraction cut off, so
			// 640.9 m shows "640m". From 1 km up the ".##" pattern is kept, so 2500 m shows
			// "2.5km".
			if (distanceInKM < 1)
			{
				int distanceInMeters_I = (int) distanceInMeters;
				textDistance.setText(distanceInMeters_I + "m");
			}

			textTimeFrom.setText(stringTimeFrom);
			textTimeTo.setText(stringTimeTo);

			if (isBaiduMap == 1) {
				// Two separate GeoCoder instances are used, one per end point, and each has a
				// listener bound to its own TextView. The variable is reassigned only after the
				// first request has been sent. Results arrive asynchronously, so the TextView is
				// updated through runOnUiThread.
				GeoCoder geoCoderBaidu = GeoCoder.newInstance();

				geoCoderBaidu.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
					@Override
					public void onGetGeoCodeResult(GeoCodeResult result) {
					}

					@Override
					public void onGetReverseGeoCodeResult(
							ReverseGeoCodeResult result) {
						ValtaBexApplication.MyLog("mlog", "myu",
								"baidumap onGetReverseGeoCodeResult");
						if (result != null) {

							final String tmpAddress = result.getAddress();
							ValtaBexApplication.MyLog("mlog", "myu",
									"baidumap onGetReverseGeoCodeResult tmpAddress"
											+ tmpAddress);
							runOnUiThread(new Runnable()
									{
										public void run() {
											// Nothing is updated once the activity is finishing,
											// and an empty address leaves the coordinate text in
											// place.
											if (!isFinishing()
													&& tmpAddress.length() > 0) {
												textLocationFrom
														.setText(tmpAddress);
											}
										}
									});
						}

					}
				});

				ValtaBexApplication
						.MyLog("mlog", "myu", "5 gps location " + tmpHistory.listGPS.get(0).latitude + " "
								+ tmpHistory.listGPS.get(0).longitude);
				// The point is converted with GPSUtil.gps84_To_bd09 before it is sent to the Baidu
				// geocoder. Index 0 of the returned array is used as latitude and index 1 as
				// longitude.
				double[] tmpLoc2 = GPSUtil.gps84_To_bd09(tmpHistory.listGPS
						.get(0).latitude, tmpHistory.listGPS.get(0).longitude);
				double latitudeSelfBaidu = tmpLoc2[0];
				double longitudeSelfBaidu = tmpLoc2[1];
				ValtaBexApplication.MyLog("mlog", "myu", "5 gps location bd09 "
						+ latitudeSelfBaidu + " " + longitudeSelfBaidu);

				geoCoderBaidu.reverseGeoCode(new ReverseGeoCodeOption()
						.location(new LatLng(latitudeSelfBaidu,
								longitudeSelfBaidu)));

				geoCoderBaidu = GeoCoder.newInstance();

				geoCoderBaidu.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
					@Override
					public void onGetGeoCodeResult(GeoCodeResult result) {
					}

					@Override
					public void onGetReverseGeoCodeResult(
							ReverseGeoCodeResult result) {
						ValtaBexApplication.MyLog("mlog", "myu",
								"baidumap onGetReverseGeoCodeResult");
						if (result != null) {

							final String tmpAddress = result.getAddress();
							ValtaBexApplication.MyLog("mlog", "myu",
									"baidumap onGetReverseGeoCodeResult tmpAddress"
											+ tmpAddress);
							runOnUiThread(new Runnable()
									{
										public void run() {
											if (!isFinishing()
													&& tmpAddress.length() > 0) {
												textLocationTo
														.setText(tmpAddress);
											}
										}
									});
						}

					}
				});

				ValtaBexApplication
						.MyLog("mlog", "myu", "6 gps location "
								+ tmpHistory.listGPS.get(tmpHistory.listGPS.size() - 1).latitude
								+ " "
								+ tmpHistory.listGPS.get(tmpHistory.listGPS.size() - 1).longitude);
				tmpLoc2 = GPSUtil
						.gps84_To_bd09(
								tmpHistory.listGPS
										.get(tmpHistory.listGPS.size() - 1).latitude,
								tmpHistory.listGPS
										.get(tmpHistory.listGPS.size() - 1).longitude);
				latitudeSelfBaidu = tmpLoc2[0];
				longitudeSelfBaidu = tmpLoc2[1];
				ValtaBexApplication.MyLog("mlog", "myu", "6 gps location bd09 "
						+ latitudeSelfBaidu + " " + longitudeSelfBaidu);

				geoCoderBaidu.reverseGeoCode(new ReverseGeoCodeOption()
						.location(new LatLng(latitudeSelfBaidu,
								longitudeSelfBaidu)));

			} else {
				// Uses the platform Geocoder synchronously on the UI thread, asking for one match
				// per point. If a lookup finds no match, bestMatch is null and its toString throws
				// into the empty catch. Because the first address is stored before the second
				// point is looked up, a failure on the second lookup still lets the first address
				// be shown.
				String addressTextFrom = "";
				String addressTextTo = "";
				try {
					Geocoder geoCoder = new Geocoder(ValtaBexApplication.mContext);
					Address bestMatch = null;

					List<Address> matches = geoCoder.getFromLocation(
							tmpHistory.listGPS.get(0).latitude,
							tmpHistory.listGPS.get(0).longitude, 1);
					bestMatch = (matches.isEmpty() ? null : matches.get(0));

					ValtaBexApplication.MyLog("mlog", "myu",
							"GeoCoder bestMatch " + bestMatch.toString());
					Address returnedAddress = bestMatch;
					StringBuilder strReturnedAddress = new StringBuilder("");
					for (int i = 0; i <= returnedAddress
							.getMaxAddressLineIndex(); i++) {
						strReturnedAddress.append(
								returnedAddress.getAddressLine(i)).append(" ");
					}
					addressTextTo = strReturnedAddress.toString();
					ValtaBexApplication.MyLog("mlog", "myu",
							"GeoCoder bestMatch addressTextTo "
									+ addressTextTo);

					Geocoder geoCoder1 = new Geocoder(
							ValtaBexApplication.mContext);
					Address bestMatch1 = null;

					matches = geoCoder1.getFromLocation(
							tmpHistory.listGPS
									.get(tmpHistory.listGPS.size() - 1).latitude,
							tmpHistory.listGPS
									.get(tmpHistory.listGPS.size() - 1).longitude,
							1);
					bestMatch1 = (matches.isEmpty() ? null : matches.get(0));

					ValtaBexApplication.MyLog("mlog", "myu",
							"GeoCoder bestMatch " + bestMatch1.toString());
					Address returnedAddress1 = bestMatch1;
					StringBuilder strReturnedAddress1 = new StringBuilder("");
					for (int i = 0; i <= returnedAddress1
							.getMaxAddressLineIndex(); i++) {
						strReturnedAddress1.append(
								returnedAddress1.getAddressLine(i)).append(" ");
					}
					addressTextFrom = strReturnedAddress1.toString();
					ValtaBexApplication.MyLog("mlog", "myu",
							"GeoCoder bestMatch addressTextFrom "
									+ addressTextFrom);

				} catch (Exception e1) {
				}
				if (addressTextTo.length() > 0) {
					textLocationTo.setText(addressTextTo);
				}
				if (addressTextFrom.length() > 0) {
					textLocationFrom.setText(addressTextFrom);
				}
			}

		} catch (Exception e1) {
		}

		// Draws the Baidu route. Each point is converted with GPSUtil.gps84_To_bd09 into
		// resultListBaidu, and everything drawn on this map, including the camera bounds, uses the
		// converted list.
		if (isBaiduMap == 1 && resultList != null) // Baidu map
		{
			// Final so that the delayed Runnable below can build the camera bounds from every
			// converted point.
			final LatLngBounds.Builder builder1 = new LatLngBounds.Builder();
			ArrayList<LatLng> resultListBaidu = new ArrayList<LatLng>();

			for (int i = 0; i < resultList.size(); i++) {
				double[] tmpLoc = GPSUtil.gps84_To_bd09(resultList.get(i).latitude, resultList.get(i).longitude);

				LatLng tmpLatLng = new LatLng(tmpLoc[0], tmpLoc[1]);
				resultListBaidu.add(tmpLatLng);
			}

			final BaiduMap baiduMap = mMapView.getMap();

			baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 设定地图显示模式：普通显示
			baiduMap.clear(); // 清除已加上去的marker

			PolylineOptions line = new PolylineOptions().width(15).color(
					getResources().getColor(R.color.car_route_blue)); // 建立一個 Polyline

			if (resultListBaidu.size() >= 2) {
				line.points(resultListBaidu); // 線段的點
			}

			// A marker is placed on element 0 only. With exactly one point, the map is centred on
			// it at zoom 15 straight away, because the delayed bounds fit below runs only for more
			// than one point.
			for (int i = 0; i < resultListBaidu.size(); i++) {
				builder1.include(new LatLng(resultListBaidu.get(i).latitude,
						resultListBaidu.get(i).longitude));
				if (i == 0) {
					BitmapDescriptor marker = BitmapDescriptorFactory.fromResource(R.drawable.account_map_car);
					LatLng point;
					point = new LatLng(resultListBaidu.get(i).latitude, resultListBaidu.get(i).longitude);
					OverlayOptions option = new MarkerOptions().position(point).icon(marker);

					Marker marker1 = (Marker) baiduMap.addOverlay(option);
					if (resultListBaidu.size() == 1) {
						MapStatus ms = new MapStatus.Builder().zoom(15)
								.target(new LatLng(resultListBaidu.get(0).latitude, resultListBaidu.get(0).longitude)).build();
						MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
						baiduMap.animateMapStatus(u);
					}
				}
			}

			if (resultListBaidu.size() > 2) {
				baiduMap.addOverlay(line); // 把線段加到map上，就會把Polyline
											// 畫在地圖上了
			}

			// The fit waits one second on a worker thread and then returns to the UI thread, so
			// getWidth and getHeight are read after that wait rather than during onCreate, when
			// the view has not been laid out yet. The target area is the view size minus 100
			// pixels on each axis. isProgress is cleared and the dialog dismissed only after this
			// step.
			if (resultListBaidu.size() > 1) // zoom the zoom level
			{
				Thread workThread = new Thread(new Runnable() {
					public void run() {

						try {
							Thread.sleep(1000L);
						} catch (Exception e) {
							// eat the
							// exception
						}
						runOnUiThread(new Runnable()
								{
									public void run() {
										try {
											ValtaBexApplication.MyLog("mlog","myu","AccountCarHistoryDetail baidu LatLngBounds ");
											builder1.build();
											LatLngBounds latlngBounds = builder1.build();
											MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(latlngBounds,
													mMapView.getWidth() - 100,mMapView.getHeight() - 100);
											baiduMap.animateMapStatus(u);
										} catch (Exception e) {
											ValtaBexApplication.MyLog("mlog", "myu","AccountCarHistoryDetail exception "+ Log.getStackTraceString(e));
										}

										isProgress = false;
										setUIToWait(false);
									}
								});
					}
				});
				workThread.start();
			}

		}

	}

	/**
	 * Called by the Google fragment, which is asked for the map only when isGoogleAPI was 1. After
	 * a one-second wait on a worker thread, it draws on the UI thread. It clears the map, puts a
	 * marker on element 0, fits the camera to all points with 150 px padding, falls back to zoom
	 * 12 on element 0 if the fit throws, and then adds the blue polyline. The wait ends inside the
	 * isFinishing check, so if the activity is already finishing, isProgress stays true.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		ValtaBexApplication.MyLog("mlog", "myu", "AccountCarHistoryDetail onMapReady " + googleMap +" " + resultList);
		if (isBaiduMap != 1) {

			mMapViewGoogle = googleMap;

			mMapViewGoogle.getUiSettings().setZoomControlsEnabled(true);

			Thread workThread = new Thread(new Runnable() {
				public void run() {

					try {
						Thread.sleep(1000L);
					} catch (Exception e) {
						// eat the
						// exception
					}
					runOnUiThread(new Runnable()
							{
								public void run() {
									if (!isFinishing()) {

										try {
											if (resultList != null) {
												ValtaBexApplication
														.MyLog("mlog",
																"myu",
																"AccountCarHistoryDetail onMapReady "
																		+ mMapViewGoogle
																		+ "XXX"
																		+ resultList.size());

												boolean isZoom = false;
												// Clearing first removes any overlays already on the
												// map before the marker and polyline are added
												// again.
												mMapViewGoogle.clear();
												com.google.android.gms.maps.model.PolylineOptions line = new com.google.android.gms.maps.model.PolylineOptions()
														.width(15)
														.color(getResources()
																.getColor(
																		R.color.car_route_blue));

												com.google.android.gms.maps.model.LatLngBounds.Builder builder = new com.google.android.gms.maps.model.LatLngBounds.Builder();

												for (int i = 0; i < resultList
														.size(); i++) {

													line.add(new com.google.android.gms.maps.model.LatLng(
															resultList.get(i).latitude,
															resultList.get(i).longitude));
													builder.include(new com.google.android.gms.maps.model.LatLng(
															resultList.get(i).latitude,
															resultList.get(i).longitude));

													if (i == 0) {

														// 起點標記
														com.google.android.gms.maps.model.BitmapDescriptor icon = com.google.android.gms.maps.model.BitmapDescriptorFactory
																.fromResource(R.drawable.account_map_car);
														com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions()
																.position(
																		new com.google.android.gms.maps.model.LatLng(
																				resultList
																						.get(i).latitude,
																				resultList
																						.get(i).longitude))
																.icon(icon);
														mMapViewGoogle
																.addMarker(markerOptions);

													}

												}

												// LatLngBounds.Builder.build throws when no point
												// was included. newLatLngBounds with padding throws
												// if the map view has not been laid out yet. Either
												// case lands in the catch, leaving isZoom false for
												// the fallback below.
												try {
													// zoom the map
													com.google.android.gms.maps.model.LatLngBounds bounds = builder
															.build();
													com.google.android.gms.maps.model.LatLng tmpNorthest = bounds.northeast;
													com.google.android.gms.maps.model.LatLng tmpSouthWest = bounds.southwest;
													ValtaBexApplication
															.MyLog("mlog",
																	"myu",
																	"AccountCarHistoryDetail tmpNorthest "
																			+ tmpNorthest.latitude
																			+ " "
																			+ tmpNorthest.longitude);
													ValtaBexApplication
															.MyLog("mlog",
																	"myu",
																	"AccountCarHistoryDetail tmpSouthWest "
																			+ tmpSouthWest.latitude
																			+ " "
																			+ tmpSouthWest.longitude);

													int padding = 150;
													CameraUpdate cu = null;
													cu = CameraUpdateFactory
															.newLatLngBounds(
																	bounds,
																	padding);
													mMapViewGoogle
															.moveCamera(cu);

													isZoom = true;
												} catch (Exception e) {
													ValtaBexApplication
															.MyLog("mlog",
																	"myu",
																	"AccountCarHistoryDetail exception "
																			+ Log.getStackTraceString(e));
												}

												if (isZoom == false) // if zooming to the bounds failed, zoom to the first point at level 12
												{
													// With an empty list, this get(0) throws as well.
													// The outer catch then logs it, so no polyline is
													// added, but the wait still ends.
													mMapViewGoogle.moveCamera(CameraUpdateFactory
															.newLatLngZoom(
																	new com.google.android.gms.maps.model.LatLng(
																			resultList
																					.get(0).latitude,
																			resultList
																					.get(0).longitude),
																	12));
												}
												mMapViewGoogle.addPolyline(line); // 把線段加到map上，就會把Polyline
																					// 畫在地圖上了
											}
										} catch (Exception e) {
											ValtaBexApplication
													.MyLog("mlog",
															"myu",
															"AccountCarHistoryDetail exception2 "
																	+ Log.getStackTraceString(e));
										}

										isProgress = false;
										setUIToWait(false);
									}
								}
							});
				}
			});
			workThread.start();

		}
	}

	/**
	 * Closes this screen; the View argument is not read.
	 */
	public void OnClickBack(View v) {
		finish();
		return;
	}

}
