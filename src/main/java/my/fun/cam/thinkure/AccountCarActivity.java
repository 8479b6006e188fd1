/*
 * Shows one tracked vehicle device on either a Baidu or a Google map, chosen once in onCreate from
 * the stored map option, together with the phone's own position. Server calls run on plain worker
 * threads. Each worker stamps its Message with a fresh value of the static requestSeq and posts it
 * to the main-thread handler, which draws a reply only while that stamp is still the newest, so
 * overtaken or cancelled replies are dropped. Startup queries the device firmware, and that reply
 * starts a history fetch. Every history reply then schedules another fetch 30 s later, a polling
 * loop that keeps going while isKeepTracking is 1. The bottom buttons switch between live
 * tracking, a route view over a widening time window, a detail panel, a find view that routes from
 * the phone to the car, and an alarm view; find, detail and alarm return to tracking on a second
 * tap.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.cam_ctrl.FirmwareVersionResult;
import com.ralnoria.lockclient.MyLockClient;
import com.ralnoria.usersysclient.DeviceDetail;
import com.ralnoria.usersysclient.SystemMessage;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Registers itself with LocationManager through getLocation and receives the Google map through
 * onMapReady; results from the server are drawn on the main thread inside handler.
 */
public class AccountCarActivity extends FragmentActivity implements LocationListener, OnMapReadyCallback {
    /**
     * Read when filling the car info window and the detail title. This class never assigns it
     * except through the null initializer, so a descriptor appears only if other code sets it
     * before these views are built.
     */
    public static DeviceDetail deviceDetail = null;
    /**
     * Static counter shared by every request. Each worker thread increments it and copies the new
     * value into msg.arg2, and the back key in the wait dialog increments it without sending
     * anything, so a reply matches only while no later request or cancel has happened. Increments
     * come from worker threads and from the main thread alike.
     */
    static int requestSeq = 0;
    /**
     * Static flag telling whether a wait dialog should be up. onPause dismisses the dialog but
     * leaves this set, and onResume shows the dialog again while it is still true.
     */
    private static boolean isProgress = false;
    int isDeviceOnline;
    /**
     * 1 when the Baidu MapView is in use, 0 for the Google map fragment; it is set only in
     * onCreate and checked by every drawing branch.
     */
    int isBaiduMap = 0;

    /**
     * Looked up in onCreate even in Google mode, where it stays hidden, unless the activity
     * finishes at once; the lifecycle methods forward to it whenever it is non-null.
     */
    MapView mMapView = null;
    /**
     * Driving route drawn from the last Baidu route search, kept so the next result can remove it
     * first.
     */
    DrivingRouteOverlay overlay = null;
    /**
     * Start, end and total labels of the route panel, filled from the oldest and newest samples of
     * each history reply.
     */
    TextView textRouteTimeStart = null;
    TextView textRouteTimeEnd = null;
    TextView textRouteTimeTotal = null;

    /**
     * Baidu route search; a new instance is created for every last-location reply on the Baidu
     * path, and it reports to listener.
     */
    RoutePlanSearch mSearch = null;
    /**
     * Receives Baidu route search results; only driving results are used and the other route kinds
     * are left empty.
     */
    OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
    //驾车路线结果回调
        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            ValtaBexApplication.MyLog("mlog", "myu", "onGetDrivingRouteResult");
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                //未找到结果
                ValtaBexApplication.MyLog("mlog", "myu", "onGetDrivingRouteResult no result");
            }
            if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                ValtaBexApplication.MyLog("mlog", "myu", "onGetDrivingRouteResult AMBIGUOUS_ROURE_ADDR");

            } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                //路线规划成功

                ValtaBexApplication.MyLog("mlog", "myu", "result.getRouteLines().get(0).getDistance " + result.getRouteLines().get(0).getDistance());

                // On success only the first route line of the result is drawn.
                BaiduMap mBaiduMap = mMapView.getMap();

                // Removing the previous overlay keeps the map at one route when find is used
                // again.
                if (overlay != null) {
                    overlay.removeFromMap();
                    overlay = null;

                    ValtaBexApplication.MyLog("e", "myu", "overlay removed");
                }

                overlay = new DrivingRouteOverlay(mBaiduMap);
                // The overlay becomes the Baidu map's marker click listener, replacing whatever
                // was set before, such as the alarm listener installed by MY_MSG_GPS_ALARM.
                mBaiduMap.setOnMarkerClickListener(overlay);

                overlay.setData(result.getRouteLines().get(0));
                overlay.addToMap();
            }
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

        }

        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }
    };

    /**
     * Newest history sample, taken from element 0 whenever history is drawn. It is read by the
     * detail panel and by both car info windows, and stays null until the first history reply with
     * samples.
     */
    MyLockClient.MyGPSLocation gpsLocationCar = null;
    /**
     * Firmware query result written by the GetVersion worker thread and read on the main thread. A
     * result of -1115 keeps the info window status at offline, any other result shows online, and
     * null also leaves it at offline.
     */
    FirmwareVersionResult myVersionResult = null;

    /**
     * Message codes for handler's what field; together with the other MY_MSG constants below they
     * must stay distinct, because the handler switches on them.
     */
    final int MY_MSG_GET_VERSION = 34583454;

    /**
     * Time in seconds of the newest sample seen while tracking; once it is nonzero, route windows
     * end at this instant instead of at now.
     */
    long timeLastPostion = 0;
    String deviceName = "";

    /**
     * Toggle flags for the alarm, detail and find buttons: 0 means the next tap opens that view,
     * and 1 means the next tap returns to tracking through GoKeepTrace. isLayoutAlarm also chooses
     * which content the info windows show.
     */
    int isLayoutAlarm = 0;
    int isLayoutDetail = 0;
    int isLayoutFind = 0;

    /**
     * Alarms from the last alarm reply. Positions in this list match the Bundle index on Baidu
     * markers and the tag on Google markers, so the list is replaced as a whole before any markers
     * are added.
     */
    ArrayList<SystemMessage> listGPSAlarm = new ArrayList<SystemMessage>();

    FrameLayout layoutCarDetail = null;
    FrameLayout layoutCarDetailRoute = null;
    TextView textCarDetail1 = null;
    TextView textCarDetail2 = null;
    TextView textCarDetail3 = null;

    ImageView imageButtonDetail = null;
    ImageView imageButtonFind = null;
    ImageView imageButtonAlarm = null;

    final int MY_MSG_GPS_ALARM = 8455553;

    final int MY_MSG_GPS_HISTORY_LOG = 893453412;
    final int MY_MSG_GPS_HISTORY_LOG_N = 88422341;
    final int MY_MSG_GPS_HISTORY_LOG_BACK = 893453223;
    final int MY_MSG_GPS_HISTORY_LOG_LAST = 77434534;
    final int MY_MSG_GPS_LOCATION = 8279324;
    /**
     * Extra history in steps of 15 minutes, added in front of the base 15-minute window: 1 per
     * route-more tap, 4 for the hour button and 96 for the day button. It is reset to 0 whenever
     * tracking or the route view is entered.
     */
    int previousHistoryCount = 0;

    /**
     * Stays null until onMapReady, which sets it only in Google mode.
     */
    private GoogleMap mMapViewGoogle = null;

    LinearLayout layoutButtomButtons = null;
    LinearLayout layoutRoute = null;

    String account = "";
    String password = "";
    String deviceID = "";

    /**
     * 1 while live tracking: history fetches take the tracking branch, the car view centers on the
     * newest sample, and the 30 s poll restarts. Route, find, detail, alarm and the route-more
     * buttons set it to 0; GoKeepTrace and route-back set it to 1.
     */
    int isKeepTracking =1;

    /**
     * Google marker for the phone, removed before a new one is added so that repeated finds leave
     * a single phone marker.
     */
    Marker mMarkerSelf = null;
    /**
     * Phone position in the raw coordinates from LocationManager, 0 until a find succeeds; it is
     * converted with GPSUtil.gps84_To_bd09 only where it is drawn on the Baidu map.
     */
    float latitudeSelf = 0;
    float longitudeSelf = 0;

    /**
     * Set by route before the driving request and cleared when the retry starts, so an empty
     * transit answer finds it at 0 and ends there.
     */
    int lastRouteModeDriving = 0;

    /**
     * Locale.toString gives a language_COUNTRY form such as zh_CN, which the route total label
     * tests with contains.
     */
    public String getLocalLanguage() {
        Locale mLocale = Locale.getDefault();

        ValtaBexApplication.MyLog("i", "", "xxDraco-----------mLocale.toString():---"+mLocale.toString());
        return mLocale.toString();
    }

    /**
     * Draws a Google route between two points. The driving request goes out first, and its reply
     * reaches the local handler, which adds a 15-pixel polyline through the returned points. Only
     * the Google path uses this; Baidu routes go through mSearch.
     */
    protected void route(com.google.android.gms.maps.model.LatLng sourcePosition, com.google.android.gms.maps.model.LatLng destPosition, String mode)
    {
        // Created on the main thread inside handleMessage. GMapV2DirectionAsyncTask calls its
        // dispatchMessage directly from onPostExecute, so the drawing runs synchronously on the
        // main thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any exception from reading the document or from drawing is printed and leaves
                // the map unchanged.
                try {
                    Document doc = (Document) msg.obj;
                    GMapV2Direction md = new GMapV2Direction();
                    ArrayList<com.google.android.gms.maps.model.LatLng> directionPoint = md.getDirection(doc);

                    ValtaBexApplication.MyLog("mlog", "myu", "directionPoint size() " + directionPoint.size());

                    if (directionPoint.size() > 0) {

                        com.google.android.gms.maps.model.PolylineOptions rectLine = new com.google.android.gms.maps.model.PolylineOptions().width(15).color(getResources().getColor(R.color.car_route_blue));

                        // Points are added in the order returned, so the polyline follows the
                        // route from start to end.
                        for (int i = 0; i < directionPoint.size(); i++) {
                            rectLine.add(directionPoint.get(i));
                        }
                        mMapViewGoogle.addPolyline(rectLine);
                        md.getDurationText(doc);

                    } else {
                        // no driving route found, retry once with transit
                        if (lastRouteModeDriving == 1) {
                            lastRouteModeDriving = 0;
                            // The retry reuses this same handler, so its reply comes back through
                            // this method with the flag already at 0.
                            new GMapV2DirectionAsyncTask(this, sourcePosition, destPosition, "transit").execute();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Marks the pending request as the first, driving attempt.
        lastRouteModeDriving = 1;
        new GMapV2DirectionAsyncTask(handler, sourcePosition, destPosition, "driving").execute();
    }

    /**
     * Reads account, password, device ID and name from the intent extras, builds the full-screen
     * layout, shows one of the two maps and starts the firmware query that begins the request
     * chain. When the stored send-log flag is 1, it clears the flag and finishes without building
     * anything, so every field keeps its initializer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        ValtaBexApplication.MyLog("mlog", "myu", "AccountCameraMap handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));

        if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
            ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");

            SystemParameterUtil.setSendLog(getApplicationContext(), 0);

            // The layout is never set on this path and mMapView stays null, which the null checks
            // in onPause, onResume and onDestroy handle.
            finish();

        } else {
            Bundle b = this.getIntent().getExtras();

            account = b.getString("account");
            password = b.getString("password");
            deviceID = b.getString("deviceID");

            deviceName = b.getString("deviceName");

            // requestWindowFeature has to come before setContentView, because Android rejects
            // feature requests once content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.account_car);

            textRouteTimeStart = (TextView) findViewById(R.id.textView215);
            textRouteTimeEnd = (TextView) findViewById(R.id.textView196a);
            textRouteTimeTotal = (TextView) findViewById(R.id.textView197a);

            // The route labels start blank and are filled by the first history reply that has
            // samples.
            textRouteTimeStart.setText("");
            textRouteTimeEnd.setText("");
            textRouteTimeTotal.setText("");

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapViewGoogle2);

            // The Baidu view starts hidden. When the map option is "1" it is shown, and the Google
            // fragment's view is hidden instead.
            mMapView = (MapView) findViewById(R.id.bmapView);
            mMapView.setVisibility(View.GONE);

            if (SystemParameterUtil.getMapOption(getApplicationContext()).equals("1")) {
                isBaiduMap = 1;
                mMapView.setVisibility(View.VISIBLE);
                mapFragment.getView().setVisibility(View.GONE);
            } else {
                mapFragment.getView().setVisibility(View.VISIBLE);
            }

            layoutButtomButtons = (LinearLayout) findViewById(R.id.layoutBottomButtons);
            layoutRoute = (LinearLayout) findViewById(R.id.layoutRoute);
            layoutRoute.setVisibility(View.GONE);
            layoutCarDetail = (FrameLayout) findViewById(R.id.layoutCarDetail);
            layoutCarDetailRoute = (FrameLayout) findViewById(R.id.layoutCarRouteDetail);
            layoutCarDetailRoute.setVisibility(View.GONE);
            layoutCarDetail.setVisibility(View.GONE);
            textCarDetail1 = (TextView) findViewById(R.id.textView195);
            textCarDetail2 = (TextView) findViewById(R.id.textView196);
            textCarDetail3 = (TextView) findViewById(R.id.textView197);
            imageButtonDetail = (ImageView) findViewById(R.id.imageView93);
            imageButtonAlarm = (ImageView) findViewById(R.id.imageView92);
            imageButtonFind = (ImageView) findViewById(R.id.imageView91);

            isLayoutAlarm = 0;
            isLayoutDetail = 0;
            isLayoutFind = 0;

            // This dialog stays up through the firmware query; MY_MSG_GET_VERSION later replaces
            // it.
            AccountCarActivity.isProgress = true;
            setUIToWait(isProgress);

            // In Google mode the map is requested only when ValtaBexApplication.isGoogleAPI is 1;
            // otherwise onMapReady never runs and mMapViewGoogle stays null.
            if (isBaiduMap != 1) {
                ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity ValtaBexApplication.isGoogleAPI " + ValtaBexApplication.isGoogleAPI);
                if (ValtaBexApplication.isGoogleAPI == 1) {
                    mapFragment.getMapAsync(this);
                }
            }
            // The firmware reply, MY_MSG_GET_VERSION, starts the first history fetch, and from
            // then on each history reply keeps the polling loop going.
            GetVersion();
        }
    }

    /**
     * Fetches the car's history on a worker thread and posts it as MY_MSG_GPS_HISTORY_LOG_LAST;
     * the handler takes the newest sample as the car and routes from the phone to it. It is called
     * only after a find has stored the phone position.
     */
    void GetLastGPSLocation() {
        isProgress = true;
        setUIToWait(isProgress);

        Thread workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                requestSeq++;

                msg.arg2 = requestSeq;
                msg.what = MY_MSG_GPS_HISTORY_LOG_LAST;

                Date tmpDateTo = new Date();
                Date tmpDateFrom = new Date();

                // 86,400,000 ms divided by 4 and by 24 gives 900,000 ms.
                long tmpTime = tmpDateFrom.getTime() - 24 * 60 * 60 * 1000 / 4 / 24; // 15 minutes
                tmpDateFrom.setTime(tmpTime);
                // The start is then set to 1,000,000 ms after the epoch, so the request runs from
                // that fixed instant to now and the value just computed takes no part.
                tmpDateFrom.setTime(1000000);

                ArrayList<MyLockClient.MyGPSLocation> resultList = new ArrayList<MyLockClient.MyGPSLocation>();
                // The last argument is 1 here and in the tracking branch of
                // GetGPSHistoryThread_start, and -1 for route windows; the handler uses only
                // element 0 of this reply.
                int retValue = ValtaBexApplication.myLockClient.RequestGetDevGPSHistory(deviceID, tmpDateFrom, tmpDateTo, resultList, 1);

                // When the server returns -1002 or -11002, the client logs in again, waits 3 s
                // and repeats the same request once; a second failure goes to the handler.
                if (retValue == -1002 || retValue == -11002) {
                    ValtaBexApplication.myLockClient.RequestLogin(account, password);

                    try {
                        Thread.sleep(3000);
                    } catch (Exception e) {
                    }

                    retValue = ValtaBexApplication.myLockClient.RequestGetDevGPSHistory(deviceID, tmpDateFrom, tmpDateTo, resultList, 1);
                }
                // arg1 carries the result of the last attempt, so a failed first try followed by a
                // successful retry reports 0.
                msg.arg1 = retValue;
                msg.obj = resultList;
                handler.sendMessage(msg);
            }
        });

        workThread.start();
    }

    /**
     * Fetches history for the current mode on a new worker thread. stopLoadingDialog 1 marks a
     * user-started fetch, posted as MY_MSG_GPS_HISTORY_LOG, which closes the wait dialog and may
     * show an error. 0 marks a poll, posted as MY_MSG_GPS_HISTORY_LOG_N, which does neither. The
     * mode flags and window fields are read on the worker thread when it runs, not at the moment
     * of this call.
     */
    void GetGPSHistoryThread_start(int stopLoadingDialog) {
        ValtaBexApplication.MyLog("mlog", "myu", "GetGPSHistoryThread previousHistoryCount " + previousHistoryCount);

        Thread workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();

                requestSeq++;

                msg.arg2 = requestSeq;

                if (stopLoadingDialog == 1) {
                    msg.what = MY_MSG_GPS_HISTORY_LOG;
                } else {
                    msg.what = MY_MSG_GPS_HISTORY_LOG_N;
                }

                Date tmpDateTo = new Date();
                Date tmpDateFrom = new Date();

                // Once tracking has recorded a sample time, both ends move to that instant, and
                // the seconds are turned into milliseconds here.
                if (timeLastPostion != 0) {
                    tmpDateFrom.setTime(timeLastPostion * 1000);
                    tmpDateTo.setTime(timeLastPostion * 1000);
                }

                // The base window starts 900,000 ms before whichever end was chosen above.
                long tmpTime = tmpDateFrom.getTime() - 24 * 60 * 60 * 1000 / 4 / 24; // 15 minutes

                tmpDateFrom.setTime(tmpTime);

                // Each count moves the start back another 900,000 ms. Example: timeLastPostion
                // 10,000 s gives an end of 10,000,000 ms and a base start of 9,100,000 ms. The
                // hour button's count of 4 takes 3,600,000 ms more, for a start of 5,500,000 ms,
                // which is 75 minutes before the end.
                if (previousHistoryCount > 0) {
                    long tmpTimeFrom = tmpDateFrom.getTime();
                    // previousHistoryCount * 15 * 60 is int arithmetic; only the last factor,
                    // 1000L, makes the product long.
                    tmpTimeFrom -= previousHistoryCount * 15 * 60 * 1000L;
                    tmpDateFrom.setTime(tmpTimeFrom);
                }

                ArrayList<MyLockClient.MyGPSLocation> resultList = new ArrayList<MyLockClient.MyGPSLocation>();

                int retValue = -1;

                // Tracking ignores the window just built. The start becomes 1,000,000 ms after the
                // epoch, the end is a fresh now, and the last argument is 1.
                if (isKeepTracking == 1) {
                    tmpDateFrom.setTime(1000000);

                    Date tmpDateTo1 = new Date();

                    retValue = ValtaBexApplication.myLockClient.RequestGetDevGPSHistory(deviceID, tmpDateFrom, tmpDateTo1, resultList, 1);

                    if (retValue == -1002 || retValue == -11002) {
                        ValtaBexApplication.myLockClient.RequestLogin(account, password);

                        try {
                            Thread.sleep(3000);
                        } catch (Exception e) {
                        }

                        retValue = ValtaBexApplication.myLockClient.RequestGetDevGPSHistory(deviceID, tmpDateFrom, tmpDateTo1, resultList, 1);
                    }
                } else {
                    // Same single re-login and retry as in GetLastGPSLocation, with the same codes
                    // and 3 s pause.
                    retValue = ValtaBexApplication.myLockClient.RequestGetDevGPSHistory(deviceID, tmpDateFrom, tmpDateTo, resultList, -1);

                    if (retValue == -1002 || retValue == -11002) {
                        ValtaBexApplication.myLockClient.RequestLogin(account, password);

                        try {
                            Thread.sleep(3000);
                        } catch (Exception e) {
                        }

                        retValue = ValtaBexApplication.myLockClient.RequestGetDevGPSHistory(deviceID, tmpDateFrom, tmpDateTo, resultList, -1);
                    }
                }

                msg.arg1 = retValue;
                msg.obj = resultList;

                handler.sendMessage(msg);
            }
        });

        workThread.start();
    }

    /**
     * Main-thread handler, created with the activity, that receives every worker reply and the
     * delayed poll tick. The first switch handles the poll tick, which carries no sequence number;
     * the second switch handles replies after the sequence check.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ValtaBexApplication.MyLog("mlog", "myu", "account car handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);

            ValtaBexApplication.MyLog("mlog", "myu", "account car handleMessage isFinishing" + isFinishing());

            // Nothing is handled once the activity is finishing, which also ends the poll loop,
            // because no reply reschedules it.
            if (!isFinishing()) {

                switch (msg.what) {
                    case MY_MSG_GPS_HISTORY_LOG_BACK: {

                        ValtaBexApplication.MyLog("mlog", "myu", "account car handleMessage MY_MSG_GPS_HISTORY_LOG_BACK isKeepTracking" + isKeepTracking);

                        // The 30 s tick starts a poll only while tracking. In any other mode the
                        // loop ends here until GoKeepTrace or route-back starts a new user fetch.
                        if (isKeepTracking == 1) {
                            GetGPSHistoryThread_start(0);
                        }
                    }
                    break;
                    default:
                        break;
                }

                // replies to outdated or cancelled requests are ignored
                if (msg.arg2 != requestSeq) {
                    // The poll tick is sent empty with arg2 0, while requestSeq is already
                    // positive by the time any tick exists, so a tick never reaches the second
                    // switch.
                    return;
                }

                switch (msg.what) {
                    // Phone position found by OnClickFind: the old drawing is cleared, the phone
                    // is marked at zoom 15, and then the car's latest position is requested.
                    case MY_MSG_GPS_LOCATION: {

                        ValtaBexApplication.MyLog("mlog", "myu", "MY_MSG_GPS_LOCATION " + msg.arg1);

                        isProgress = false;
                        setUIToWait(isProgress);
                        // arg1 is 0 whenever some Location came back, even a (0, 0) one after all
                        // five tries, and -1 when none came back.
                        if (msg.arg1 == 0) {
                            Location location = (Location) msg.obj;
                            float latitudeNew = (float) location.getLatitude();
                            float longitudeNew = (float) location.getLongitude();

                            latitudeSelf = latitudeNew;
                            longitudeSelf = longitudeNew;

                            if (isBaiduMap == 1) {

                                // The Baidu map is drawn in converted coordinates while
                                // latitudeSelf keeps the raw value, so later code converts again
                                // where it needs to.
                                double[] tmpLoc = GPSUtil.gps84_To_bd09(latitudeSelf, longitudeSelf);

                                double latitudeSelfBaidu = tmpLoc[0];
                                double longitudeSelfBaidu = tmpLoc[1];

                                BaiduMap baiduMap = mMapView.getMap();

                                baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                                // clear removes the old track, route, alarm markers and windows
                                // before the phone marker is added; the Google branch does the
                                // same with mMapViewGoogle.clear.
                                baiduMap.clear();
                                BitmapDescriptor marker = BitmapDescriptorFactory.fromResource(R.drawable.account_map_car_self);
                                LatLng point = new LatLng(latitudeSelfBaidu, longitudeSelfBaidu);
                                OverlayOptions option = new MarkerOptions().position(point).icon(marker);
                                baiduMap.addOverlay(option);

                                MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).target(new LatLng(latitudeSelfBaidu, longitudeSelfBaidu)).build());
                                baiduMap.animateMapStatus(u);

                            } else {
                                mMapViewGoogle.clear();

                                mMapViewGoogle.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(latitudeNew, longitudeNew), 15));

                                com.google.android.gms.maps.model.BitmapDescriptor icon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.account_map_car_self);

                                com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions().position(new com.google.android.gms.maps.model.LatLng(latitudeNew, longitudeNew)).icon(icon);
                                // Dropping the old reference keeps mMarkerSelf pointing only at
                                // the marker added just below.
                                if (mMarkerSelf != null) {
                                    mMarkerSelf.remove();
                                    mMarkerSelf = null;
                                }
                                mMarkerSelf = mMapViewGoogle.addMarker(markerOptions);
                            }

                            // The last-location reply reads latitudeSelf and longitudeSelf when it
                            // arrives, so they are stored before this call.
                            GetLastGPSLocation();
                        }
                    }
                    break;
                    // Car's newest position next to the phone. The car marker is added without
                    // clearing, so the phone marker from MY_MSG_GPS_LOCATION stays; then both
                    // points are framed and a route from phone to car is requested.
                    case MY_MSG_GPS_HISTORY_LOG_LAST: {
                        isProgress = false;
                        setUIToWait(isProgress);

                        if (msg.arg1 == 0) {
                            ArrayList<MyLockClient.MyGPSLocation> resultList = (ArrayList<MyLockClient.MyGPSLocation>) msg.obj;

                            // An empty or null list draws nothing and shows no dialog; only a
                            // nonzero result shows the error dialog below.
                            if (resultList != null && resultList.size() > 0) {
                                if (isBaiduMap == 1) {

                                    // Element 0 is the newest sample, since the lists arrive
                                    // newest first.
                                    double[] tmpLoc = GPSUtil.gps84_To_bd09(resultList.get(0).latitude, resultList.get(0).longitude);

                                    double latitudeNew = (double) tmpLoc[0];
                                    double longitudeNew = (double) tmpLoc[1];

                                    BaiduMap baiduMap = mMapView.getMap();

                                    baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

                                    BitmapDescriptor marker = BitmapDescriptorFactory.fromResource(R.drawable.account_map_car);
                                    LatLng point = new LatLng(latitudeNew, longitudeNew);
                                    OverlayOptions option = new MarkerOptions().position(point).icon(marker);

                                    com.baidu.mapapi.map.Marker markerCar = (com.baidu.mapapi.map.Marker) baiduMap.addOverlay(option);
                                    // The heading is subtracted from 360 before the rotation is
                                    // applied: a heading of 90 gives 270, and 0 gives 360.
                                    markerCar.setRotate(360 - (float) resultList.get(0).direction);

                                    // The bounds hold exactly two points, the car and the phone,
                                    // both in converted coordinates.
                                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                    builder.include(point);

                                    double[] tmpLocSelf = GPSUtil.gps84_To_bd09(latitudeSelf, longitudeSelf);

                                    double latitudeSelfBaidu = tmpLocSelf[0];
                                    double longitudeSelfBaidu = tmpLocSelf[1];

                                    LatLng pointSelf = new LatLng(latitudeSelfBaidu, longitudeSelfBaidu);
                                    builder.include(pointSelf);

                                    LatLngBounds latlngBounds = builder.build();
                                    // The fitted area is the map view's size less 100 pixels each
                                    // way; for example, a 1080 by 1920 view gives 980 by 1820.
                                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(latlngBounds, mMapView.getWidth() - 100, mMapView.getHeight() - 100);
                                    baiduMap.animateMapStatus(u);


                                    PlanNode stNode = PlanNode.withLocation(pointSelf);
                                    PlanNode enNode = PlanNode.withLocation(point);

                                    ValtaBexApplication.MyLog("mlog", "myu", "mSearch.drivingSearch");

                                    // A fresh search instance is pointed at listener for each
                                    // reply, and the result arrives later in
                                    // onGetDrivingRouteResult.
                                    mSearch = RoutePlanSearch.newInstance();
                                    mSearch.setOnGetRoutePlanResultListener(listener);

                                    mSearch.drivingSearch((new DrivingRoutePlanOption())
                                            .from(stNode)
                                            .to(enNode));

                                } else {
                                    double latitudeNew = resultList.get(0).latitude;
                                    double longitudeNew = resultList.get(0).longitude;

                                    com.google.android.gms.maps.model.BitmapDescriptor icon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.account_map_car);

                                    com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions().position(new com.google.android.gms.maps.model.LatLng(latitudeNew, longitudeNew)).icon(icon);
                                    // No clear here either, so the phone marker stays next to the
                                    // car.
                                    mMapViewGoogle.addMarker(markerOptions);

                                    // route draws the Google path asynchronously, after the camera
                                    // move below has already happened.
                                    route(new com.google.android.gms.maps.model.LatLng(latitudeSelf, longitudeSelf), new com.google.android.gms.maps.model.LatLng(latitudeNew, longitudeNew), "driving");

                                    com.google.android.gms.maps.model.LatLngBounds.Builder builder = new com.google.android.gms.maps.model.LatLngBounds.Builder();
                                    builder.include(new com.google.android.gms.maps.model.LatLng(latitudeSelf, longitudeSelf));
                                    builder.include(new com.google.android.gms.maps.model.LatLng(latitudeNew, longitudeNew));

                                    com.google.android.gms.maps.model.LatLngBounds bounds = builder.build();
                                    int padding = 150; // offset from edges of the map in pixels

                                    mMapViewGoogle.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));

                                }
                            }
                        } else {
                            // Modal dialog that only its own button closes, since
                            // setCancelable(false) ignores the back key; its text comes from
                            // ERROR_CODE.CodeMessage for the result in arg1.
                            Dialog dialogView = new Dialog(AccountCarActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogView.setContentView(R.layout.account_dialog);
                            dialogView.setCancelable(false);
                            TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                            Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

                            final View.OnClickListener onCancelShare = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogView.dismiss();
                                }
                            };

                            buttonCancel.setOnClickListener(onCancelShare);

                            textView.setText(ERROR_CODE.CodeMessage(msg.arg1) + "");

                            dialogView.show();
                        }
                    }
                    break;
                    // History replies from both user fetches and polls; LOG_N is the poll reply.
                    case MY_MSG_GPS_HISTORY_LOG_N:
                    case MY_MSG_GPS_HISTORY_LOG: {
                        // A poll reply that arrives after tracking was switched off is dropped,
                        // and the break also skips the 30 s reschedule at the end of this case,
                        // which ends the loop.
                        if (MY_MSG_GPS_HISTORY_LOG_N == msg.what && isKeepTracking == 0) {
                            ValtaBexApplication.MyLog("mlog", "myu", "MY_MSG_GPS_HISTORY_LOG _N isKeepTracking " + isKeepTracking);
                            break;
                        }

                        // Only user fetches close the wait dialog; a poll reply leaves alone any
                        // dialog that a newer action shows.
                        if (MY_MSG_GPS_HISTORY_LOG == msg.what) {
                            isProgress = false;
                            setUIToWait(isProgress);
                        }

                        if (msg.arg1 == 0) {
                            ArrayList<MyLockClient.MyGPSLocation> resultList = (ArrayList<MyLockClient.MyGPSLocation>) msg.obj;

                            // With no samples nothing is redrawn and the labels keep their old
                            // text, but the next tick is still scheduled.
                            if (resultList != null && resultList.size() > 0) {

                                // the list is newest first
                                SimpleDateFormat df_MMdd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                Date tmpDate = new Date();
                                tmpDate.setTime(resultList.get(0).timestamp * 1000L);
                                String stringDateTime = df_MMdd.format(tmpDate);

                                // Because the list is newest first, element 0 fills the end label
                                // and the last element fills the start label.
                                textRouteTimeEnd.setText(stringDateTime);

                                SimpleDateFormat df_MMdd1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                Date tmpDate1 = new Date();
                                tmpDate1.setTime(resultList.get(resultList.size() - 1).timestamp * 1000L);
                                stringDateTime = df_MMdd1.format(tmpDate1);

                                textRouteTimeStart.setText(stringDateTime);

                                // The span in seconds is split into days, hours and minutes.
                                // Example: 93,784 s gives 93,784 / 86,400 = 1 day; 93,784 / 3,600
                                // = 26, mod 24 = 2 hours; 93,784 / 60 = 1,563, mod 60 = 3 minutes.
                                // That shows as 1d2h3m, and leftover seconds are dropped.
                                long totalTimeRoute = resultList.get(0).timestamp - resultList.get(resultList.size() - 1).timestamp;

                                ValtaBexApplication.MyLog("mlog", "myu", "MY_MSG_GPS_HISTORY_LOG totalTimeRoute" + totalTimeRoute);

                                long totalTimeDay = totalTimeRoute / (24 * 60 * 60);
                                long totalTimeHour = totalTimeRoute / (60 * 60) % 24;
                                long totalTimeMin = totalTimeRoute / 60 % 60;

                                ValtaBexApplication.MyLog("mlog", "myu", "MY_MSG_GPS_HISTORY_LOG totalTimeDay" + totalTimeDay);
                                ValtaBexApplication.MyLog("mlog", "myu", "MY_MSG_GPS_HISTORY_LOG totalTimeHour" + totalTimeHour);
                                ValtaBexApplication.MyLog("mlog", "myu", "MY_MSG_GPS_HISTORY_LOG totalTimeMin" + totalTimeMin);

                                // A zh_CN locale gets the three escaped characters in place of d,
                                // h and m.
                                if (getLocalLanguage().contains("zh_CN")) {
                                    textRouteTimeTotal.setText(totalTimeDay + "\u5929" + totalTimeHour + "\u65f6" + totalTimeMin + "\u5206");
                                } else {
                                    textRouteTimeTotal.setText(totalTimeDay + "d" + totalTimeHour + "h" + totalTimeMin + "m");
                                }

                                // Baidu path: the whole map is cleared, then the samples are
                                // thinned and split into separate polylines, in tracking mode and
                                // in route mode alike.
                                if (isBaiduMap == 1) {

                                    ValtaBexApplication.MyLog("mlog", "myu", "MY_MSG_GPS_HISTORY_LOG _N baidumap");

                                    BaiduMap baiduMap = mMapView.getMap();

                                    baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

                                    ValtaBexApplication.MyLog("mlog", "myu", "MY_MSG_GPS_HISTORY_LOG _N baiduMap" + baiduMap);

                                    baiduMap.clear();

                                    // resultListBaidu keeps every drawn point for the camera and
                                    // the car marker, while resultListBaiduTmp collects the
                                    // current segment.
                                    ArrayList<LatLng> resultListBaidu = new ArrayList<LatLng>();
                                    ArrayList<LatLng> resultListBaiduTmp = new ArrayList<LatLng>();
                                    // locLastDraw and timeLastDraw hold the last kept point,
                                    // seeded with the newest sample. Distances use raw
                                    // coordinates, and conversion happens only for kept points.
                                    Location locLastDraw = new Location("");
                                    locLastDraw.setLatitude(resultList.get(0).latitude);
                                    locLastDraw.setLongitude(resultList.get(0).longitude);
                                    long timeLastDraw = resultList.get(0).timestamp;

                                    for (int i = 0; i < resultList.size(); i++) {
                                        int isSkip = 0;
                                        int isNew = 0;
                                        if (i > 0) {
                                            Location loc2 = new Location("");
                                            loc2.setLatitude(resultList.get(i).latitude);
                                            loc2.setLongitude(resultList.get(i).longitude);

                                            // Each sample is measured against the last kept point,
                                            // not against its neighbour in the list, so many short
                                            // steps are drawn once they add up to 100 m.
                                            float distanceInMeters = locLastDraw.distanceTo(loc2);
                                            long timeDiff = timeLastDraw - resultList.get(i).timestamp;

                                            // Under 100 m the sample is skipped; over 2,500 m, or
                                            // more than 900 s older than the last kept point, it
                                            // starts a new segment. A sample under 100 m is
                                            // skipped even when the time gap is large. Example:
                                            // with a kept point at t=5,000 s, a sample 60 m away
                                            // is skipped; one 300 m away at t=4,400 joins the
                                            // segment; one at t=3,000 is 1,400 s older and opens a
                                            // new segment.
                                            if (distanceInMeters < 100) {
                                                isSkip = 1;
                                            }
                                            if (distanceInMeters > 2500) {
                                                isNew = 1;
                                            }
                                            if (timeDiff > 15 * 60) {
                                                isNew = 1;
                                            }
                                        }

                                        if (isSkip == 0) {
                                            locLastDraw.setLatitude(resultList.get(i).latitude);
                                            locLastDraw.setLongitude(resultList.get(i).longitude);

                                            timeLastDraw = resultList.get(i).timestamp;

                                            double[] tmpLoc = GPSUtil.gps84_To_bd09(resultList.get(i).latitude, resultList.get(i).longitude);

                                            LatLng tmpLatLng = new LatLng(tmpLoc[0], tmpLoc[1]);

                                            resultListBaidu.add(tmpLatLng);

                                            // A jump closes the current segment, which is drawn
                                            // only if it has at least two points, and the jumping
                                            // point then opens the next segment, so no line
                                            // crosses the gap. A lone point between two jumps is
                                            // never drawn as a line.
                                            if (isNew == 1) {
                                                if (resultListBaiduTmp.size() >= 2) {

                                                    PolylineOptions line = new PolylineOptions().width(15).color(getResources().getColor(R.color.car_route_blue));
                                                    line.points(resultListBaiduTmp);
                                                    baiduMap.addOverlay(line);
                                                }
                                                resultListBaiduTmp.clear();
                                            }

                                            resultListBaiduTmp.add(tmpLatLng);
                                        }
                                    }

                                    // The open segment is flushed after the loop under the same
                                    // two-point rule.
                                    if (resultListBaiduTmp.size() >= 2) {

                                        PolylineOptions line = new PolylineOptions().width(15).color(getResources().getColor(R.color.car_route_blue));
                                        line.points(resultListBaiduTmp);
                                        baiduMap.addOverlay(line);
                                    }

                                    LatLngBounds.Builder builder = new LatLngBounds.Builder();

                                    for (int i = 0; i < resultListBaidu.size(); i++) {

                                        // Only the route view puts points into the bounds;
                                        // tracking centers on the newest point further down
                                        // instead.
                                        if (isKeepTracking == 0) {
                                            builder.include(new LatLng(resultListBaidu.get(i).latitude, resultListBaidu.get(i).longitude));

                                            if (i == resultListBaidu.size() - 1) {

                                            }
                                        }

                                        // Index 0 of resultListBaidu is always the newest sample,
                                        // because sample 0 is never skipped, so the car marker and
                                        // its window go there.
                                        if (i == 0) {

                                            BitmapDescriptor marker = BitmapDescriptorFactory.fromResource(R.drawable.account_map_car);
                                            LatLng point = new LatLng(resultListBaidu.get(i).latitude, resultListBaidu.get(i).longitude);
                                            OverlayOptions option = new MarkerOptions().position(point).icon(marker);

                                            // resultList.get(i) with i at 0 lines up with
                                            // resultListBaidu only because sample 0 is always
                                            // kept.
                                            gpsLocationCar = resultList.get(i);

                                            com.baidu.mapapi.map.Marker markerBaidu = (com.baidu.mapapi.map.Marker) baiduMap.addOverlay(option);

                                            markerBaidu.setRotate(360-(float)resultList.get(i).direction);


                                            // The Baidu car window is built here by hand with the
                                            // same content as the car branch of
                                            // CustomInfoWindowAdapter, so a change to one should
                                            // be matched in the other.
                                            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

                                            View view = inflater.inflate(R.layout.view_map_car, null);

                                            TextView textTop = (TextView) view.findViewById(R.id.textView202);
                                            TextView text1 = (TextView) view.findViewById(R.id.textView191);
                                            TextView text2 = (TextView) view.findViewById(R.id.textView192);
                                            TextView text3 = (TextView) view.findViewById(R.id.textView193);
                                            TextView text4 = (TextView) view.findViewById(R.id.textView204);
                                            TextView text5 = (TextView) view.findViewById(R.id.textView205);
                                            TextView textStatus = (TextView) view.findViewById(R.id.textView203);

                                            textStatus.setText("offline");

                                            textStatus.setTextColor(getResources().getColor(R.color.color_new_main_top));
                                            if (myVersionResult != null) {
                                                if (myVersionResult.getResult() != -1115) {
                                                    textStatus.setText("online");

                                                    textStatus.setTextColor(getResources().getColor(R.color.color_new_main_top_green));
                                                }
                                            }
                                            text4.setText(deviceID);

                                            if (gpsLocationCar != null) {

                                                // ".#" rounds the speed to one decimal, so 45.67
                                                // shows as 45.7. ".##" gives the heading two
                                                // decimals, so 123.456 shows as 123.46, though the
                                                // compass label below replaces that text.
                                                DecimalFormat df2 = new DecimalFormat(".##");
                                                DecimalFormat df1 = new DecimalFormat(".#");

                                                text1.setText(gpsLocationCar.latitude + "," + gpsLocationCar.longitude);
                                                text2.setText(df1.format(gpsLocationCar.speed) + "km/h");
                                                text3.setText("" + df2.format(gpsLocationCar.direction));

                                                // Eight 45-degree sectors centered on the compass
                                                // points, with north wrapping around 0. Both 350 and
                                                // 10 give N, and 100 gives E because it is over 67.5
                                                // and at most 112.5. A value exactly on a border,
                                                // such as 22.5 or 67.5, goes to the lower sector,
                                                // and values below 0 or above 360 land in N.
                                                if (gpsLocationCar.direction > 337.5 || gpsLocationCar.direction <= 22.5) {
                                                    text3.setText(R.string.my_car_direction_N);
                                                } else if (gpsLocationCar.direction > 22.5 && gpsLocationCar.direction <= 67.5) {
                                                    text3.setText(R.string.my_car_direction_NE);
                                                } else if (gpsLocationCar.direction > 67.5 && gpsLocationCar.direction <= 112.5) {
                                                    text3.setText(R.string.my_car_direction_E);
                                                } else if (gpsLocationCar.direction > 112.5 && gpsLocationCar.direction <= 157.5) {
                                                    text3.setText(R.string.my_car_direction_SE);
                                                } else if (gpsLocationCar.direction > 157.5 && gpsLocationCar.direction <= 202.5) {
                                                    text3.setText(R.string.my_car_direction_S);
                                                } else if (gpsLocationCar.direction > 202.5 && gpsLocationCar.direction <= 247.5) {
                                                    text3.setText(R.string.my_car_direction_SW);
                                                } else if (gpsLocationCar.direction > 247.5 && gpsLocationCar.direction <= 292.5) {
                                                    text3.setText(R.string.my_car_direction_W);
                                                } else if (gpsLocationCar.direction > 292.5 && gpsLocationCar.direction <= 337.5) {
                                                    text3.setText(R.string.my_car_direction_NW);
                                                }

                                                // Month, day and time only, in the phone's default
                                                // time zone.
                                                SimpleDateFormat df_MMdd2 = new SimpleDateFormat("MM-dd HH:mm");
                                                Date tmpDate2 = new Date();
                                                tmpDate2.setTime(gpsLocationCar.timestamp * 1000L);
                                                stringDateTime = df_MMdd2.format(tmpDate2);

                                                text5.setText(stringDateTime);
                                            }
                                            if (deviceDetail != null) {
                                                textTop.setText(deviceDetail.getDevDiscriptor());
                                            }

                                            // Baidu shows this window at the car point, with a
                                            // -100 vertical offset, without any tap.
                                            InfoWindow infoWindow = new InfoWindow(view, point, -100);
                                            baiduMap.showInfoWindow(infoWindow);

                                        }
                                    }

                                    // The route view fits the camera to all kept points; any
                                    // exception while building or animating leaves the camera
                                    // where it is.
                                    if (isKeepTracking == 0) {

                                        try {
                                            builder.build();

                                            LatLngBounds latlngBounds = builder.build();

                                            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(latlngBounds, mMapView.getWidth() - 100, mMapView.getHeight() - 100);

                                            baiduMap.animateMapStatus(u);

                                        } catch (Exception e) {

                                        }
                                    } else {
                                        // Tracking records the newest sample time, which bounds
                                        // later route windows, and centers on the newest point at
                                        // zoom 15.
                                        timeLastPostion = resultList.get(0).timestamp;

                                        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(15).target(new LatLng(resultListBaidu.get(0).latitude, resultListBaidu.get(0).longitude)).build());
                                        baiduMap.animateMapStatus(u);
                                    }
                                } else {
                                    // Google path: no thinning. In the route view all samples form
                                    // one polyline, while tracking adds no points and shows only
                                    // the car marker.
                                    mMapViewGoogle.clear();

                                    com.google.android.gms.maps.model.PolylineOptions line = new com.google.android.gms.maps.model.PolylineOptions().width(15).color(getResources().getColor(R.color.car_route_blue));
                                    com.google.android.gms.maps.model.LatLngBounds.Builder builder = new com.google.android.gms.maps.model.LatLngBounds.Builder();

                                    for (int i = 0; i < resultList.size(); i++) {

                                        if (isKeepTracking == 0) {
                                            line.add(new com.google.android.gms.maps.model.LatLng(resultList.get(i).latitude, resultList.get(i).longitude));

                                            builder.include(new com.google.android.gms.maps.model.LatLng(resultList.get(i).latitude, resultList.get(i).longitude));
                                        }

                                        if (i == 0) {
                                            com.google.android.gms.maps.model.BitmapDescriptor icon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.account_map_car);

                                            com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions().position(new com.google.android.gms.maps.model.LatLng(resultList.get(i).latitude, resultList.get(i).longitude)).icon(icon);

                                            gpsLocationCar = resultList.get(i);

                                            Marker mMarkerCar = mMapViewGoogle.addMarker(markerOptions);

                                            // A new adapter is installed for each marker drawn. It
                                            // reads isLayoutAlarm, gpsLocationCar and listGPSAlarm
                                            // when the window is rendered, not now.
                                            CustomInfoWindowAdapter adapter = new CustomInfoWindowAdapter(AccountCarActivity.this);
                                            mMapViewGoogle.setInfoWindowAdapter(adapter);

                                            // The window opens without a tap, and gpsLocationCar
                                            // was set just before so the adapter sees this sample.
                                            mMarkerCar.showInfoWindow();
                                        }
                                    }

                                    if (isKeepTracking == 0) {

                                        try {
                                            // Any exception from building the bounds or moving the
                                            // camera leaves the camera unchanged.
                                            com.google.android.gms.maps.model.LatLngBounds bounds = builder.build();
                                            int padding = 150; // offset from edges of the map in pixels

                                            mMapViewGoogle.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                                        } catch (Exception e) {

                                        }

                                    } else {
                                        timeLastPostion = resultList.get(0).timestamp;
                                        mMapViewGoogle.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(resultList.get(0).latitude, resultList.get(0).longitude), 15));
                                    }
                                    // The polyline is added after the camera move, and in tracking
                                    // mode it holds no points.
                                    mMapViewGoogle.addPolyline(line);
                                }

                                ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity MY_MSG_GPS_HISTORY_LOG add line");
                            }
                        } else {
                            // Poll failures stay silent; only a user fetch shows the error dialog.
                            if (MY_MSG_GPS_HISTORY_LOG == msg.what) {

                                Dialog dialogView = new Dialog(AccountCarActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);
                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

                                final View.OnClickListener onCancelShare = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogView.dismiss();
                                    }
                                };

                                buttonCancel.setOnClickListener(onCancelShare);

                                textView.setText(ERROR_CODE.CodeMessage(msg.arg1) + "");

                                dialogView.show();
                            }
                        }

                        // Every history reply that passed the sequence check, success or failure,
                        // schedules the next tick 30,000 ms later. Because only the newest reply
                        // gets here, overlapping polling chains collapse into one.
                        handler.sendEmptyMessageDelayed(MY_MSG_GPS_HISTORY_LOG_BACK, 30 * 1000);
                    }
                    break;
                    // Firmware reply: the dialog is replaced by a fresh one and the first history
                    // fetch starts as a user fetch, before control falls through.
                    case MY_MSG_GET_VERSION: {
                        isProgress = false;
                        setUIToWait(isProgress);

                        isProgress = true;
                        setUIToWait(isProgress);

                        GetGPSHistoryThread_start(1);
                    }
                    // falls through into the alarm handling
                    case MY_MSG_GPS_ALARM: {
                        // Reached for alarm replies and for the firmware reply. In the second case
                        // this closes the dialog just shown, and since that message has arg1 0 and
                        // a null obj, nothing else happens.
                        isProgress = false;
                        setUIToWait(isProgress);

                        if (msg.arg1 == 0) {
                            ArrayList<SystemMessage> tmpListRet = (ArrayList<SystemMessage>) msg.obj;

                            if (tmpListRet != null) {

                                // The Google map is cleared before it is known whether any alarms
                                // exist; the Baidu map is cleared only when there are some.
                                if (isBaiduMap != 1) {
                                    mMapViewGoogle.clear();
                                }

                                // listGPSAlarm takes a copy of the reply, so marker indexes 0 to
                                // size-1 line up with it.
                                listGPSAlarm.clear();
                                listGPSAlarm.addAll(tmpListRet);

                                if (tmpListRet.size() > 0) {
                                    ValtaBexApplication.MyLog("mlog", "myu", "MY_MSG_GPS_ALARM tmpListRet.size()" + tmpListRet.size());

                                    if (isBaiduMap == 1) {
                                        // Baidu path: first a click listener is installed that
                                        // opens a tapped alarm's window, then one marker per alarm
                                        // is added with its list index in a Bundle.
                                        final BaiduMap baiduMap = mMapView.getMap();

                                        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                                        baiduMap.clear();

                                        // 对Marker的点击
                                        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                                            /**
                                             * 地图 Marker 覆盖物点击事件监听函数
                                             * @param marker 被点击的 marker
                                             */
                                            public boolean onMarkerClick(final com.baidu.mapapi.map.Marker marker) {

                                                ValtaBexApplication.MyLog("mlog", "myu", "baidumap onMarkerClick isLayoutAlarm " + isLayoutAlarm);

                                                // Taps act only in alarm mode, and the listener
                                                // returns false in every case.
                                                if (isLayoutAlarm == 1) {
                                                    baiduMap.hideInfoWindow();
                                                    // hideInfoWindow runs first, so any tap in alarm
                                                    // mode closes the open window, and a marker without
                                                    // a Bundle opens no new one.
                                                    Bundle tmpBundle = (Bundle) marker.getExtraInfo();
                                                    if (tmpBundle != null) {
                                                        int tmpIndex = tmpBundle.getInt("index");
                                                        ValtaBexApplication.MyLog("mlog", "myu", "baidumap onMarkerClick " + tmpIndex);

                                                        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

                                                        View view = inflater.inflate(R.layout.view_map_car_alarm, null);

                                                        TextView text4 = (TextView) view.findViewById(R.id.textView204);
                                                        TextView text5 = (TextView) view.findViewById(R.id.textView205);

                                                        final int index = tmpIndex;
                                                        ValtaBexApplication.MyLog("mlog", "myu", "view_map_car_alarm index " + index);

                                                        try {
                                                            // An index past the end of listGPSAlarm throws into
                                                            // the outer catch, and the window is still shown
                                                            // with the layout's default text.
                                                            SystemMessage tmpMessage = listGPSAlarm.get(index);

                                                            try {
                                                                tmpMessage.getMsg_content();

                                                                // msg_content is JSON whose _msg field holds a
                                                                // second JSON string. Only _msg_code 258 or 260 is
                                                                // parsed further, and other codes leave the alarm
                                                                // type blank.
                                                                JSONObject jsonObject = new JSONObject(tmpMessage.getMsg_content());

                                                                String live_m = jsonObject.getString("_msg");

                                                                if (jsonObject.getInt("_msg_code") == 258 || jsonObject.getInt("_msg_code") == 260) {

                                                                    JSONObject jsonObjectMsg = new JSONObject(live_m);

                                                                    // These reads discard their values but throw when a
                                                                    // key is missing. The catch then skips the type
                                                                    // label, while the time and place below are still
                                                                    // filled.
                                                                    jsonObjectMsg.getString("dev_id");

                                                                    jsonObjectMsg.getString("module_id");
                                                                    jsonObjectMsg.getLong("timestamp");

                                                                    jsonObjectMsg.getInt("assist");
                                                                    int category = jsonObjectMsg.getInt("category");

                                                                    String data = jsonObjectMsg.getString("data");

                                                                    String tmp = "";

                                                                    // Category codes map onto sensor label strings, and
                                                                    // several codes share a label. Category 2 or 22 also
                                                                    // depends on data, and any unlisted code sets an
                                                                    // empty label.
                                                                    if (category == 1 || category == 23 || category == 41) {

                                                                        tmp = getText(R.string.PIRMotionSensor).toString();
                                                                    } else if (category == 2 || category == 22) {
                                                                        // The data values are compared exactly as spelled
                                                                        // here; any other data under these categories leaves
                                                                        // the label empty.
                                                                        if (data.equals("door_opend")) {
                                                                            tmp = getText(R.string.DoorSensor1).toString();
                                                                        } else if (data.equals("door_closed")) {
                                                                            tmp = getText(R.string.DoorSensor2).toString();
                                                                        }


                                                                    } else if (category == 3 || category == 27 || category == 42) {

                                                                        tmp = getText(R.string.SmokeDetector).toString();
                                                                    } else if (category == 4 || category == 24 || category == 48) {

                                                                        tmp = getText(R.string.RCSOSKey).toString();
                                                                    } else if (category == 29 || category == 47) {

                                                                        tmp = getText(R.string.PanicButton).toString();
                                                                    } else if (category == 8) {
                                                                        tmp = getText(R.string.PanicButton).toString();

                                                                    } else if (category == 9) {
                                                                        tmp = getText(R.string.SOSMedicalHelp).toString();

                                                                    } else if (category == 17) {

                                                                        tmp = getText(R.string.Keyboard).toString();
                                                                    } else if (category == 25 || category == 44) {

                                                                        tmp = getText(R.string.GasDetector).toString();
                                                                    } else if (category == 26 || category == 51) {

                                                                        tmp = getText(R.string.Water_Detector).toString();
                                                                    } else if (category == 30 || category == 52) {
                                                                        tmp = getText(R.string.GlassBrokenSensor).toString();
                                                                    } else if (category == 32 || category == 40) {
                                                                        tmp = getText(R.string.DoorSensor1).toString();
                                                                    } else if (category == 62) {

                                                                        tmp = getString(R.string.my_sensor_lock).toString();
                                                                    }

                                                                    TextView textAlarmType = (TextView) view.findViewById(R.id.textView202);

                                                                    textAlarmType.setText(tmp);
                                                                }
                                                            } catch (Exception e) {

                                                            }

                                                            // An alarm without gpsStatus keeps the layout's text
                                                            // for time and place.
                                                            if (tmpMessage.gpsStatus != null) {
                                                                Date alarmTime = tmpMessage.getMsg_time();

                                                                // The message time is shown to the second in the
                                                                // phone's default time zone.
                                                                SimpleDateFormat df_MMdd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                                String stringAlarmTime = df_MMdd.format(alarmTime);
                                                                text4.setText(stringAlarmTime);

                                                                // Coordinates are shown first and replaced by an
                                                                // address once one is found.
                                                                text5.setText(tmpMessage.gpsStatus.latitude + "," + tmpMessage.gpsStatus.longitude);

                                                                if (isBaiduMap == 1) {

                                                                    // Baidu reverse geocoding runs asynchronously on the
                                                                    // converted coordinates. Its callback writes the
                                                                    // address through runOnUiThread, and only when the
                                                                    // activity is not finishing and the address is
                                                                    // non-empty.
                                                                    GeoCoder geoCoderBaidu = GeoCoder.newInstance();

                                                                    geoCoderBaidu.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                                                                        @Override
                                                                        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                                                                        }

                                                                        @Override
                                                                        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                                                                            ValtaBexApplication.MyLog("mlog", "myu", "baidumap onGetReverseGeoCodeResult");
                                                                            if (reverseGeoCodeResult != null) {


                                                                                String tmpAddress = reverseGeoCodeResult.getAddress();

                                                                                ValtaBexApplication.MyLog("mlog", "myu", "baidumap onGetReverseGeoCodeResult tmpAddress" + tmpAddress);

                                                                                runOnUiThread(new Runnable() {
                                                                                    public void run() {

                                                                                        if (!isFinishing()) {
                                                                                            if (tmpAddress.length() > 0) {
                                                                                                text5.setText(tmpAddress);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                });
                                                                            }
                                                                        }
                                                                    });

                                                                    ValtaBexApplication.MyLog("mlog", "myu", "MY_MSG_GPS_ALARM gps location " + tmpMessage.gpsStatus.latitude + " " + tmpMessage.gpsStatus.longitude);

                                                                    double[] tmpLoc = GPSUtil.gps84_To_bd09(tmpMessage.gpsStatus.latitude, tmpMessage.gpsStatus.longitude);

                                                                    double latitudeSelfBaidu = tmpLoc[0];
                                                                    double longitudeSelfBaidu = tmpLoc[1];

                                                                    ValtaBexApplication.MyLog("mlog", "myu", "MY_MSG_GPS_ALARM gps location bd09 " + latitudeSelfBaidu + " " + longitudeSelfBaidu);

                                                                    geoCoderBaidu.reverseGeoCode(new ReverseGeoCodeOption()
                                                                            .location(new LatLng(latitudeSelfBaidu, longitudeSelfBaidu)));
                                                                } else {
                                                                    // Android Geocoder is called directly, asking for at
                                                                    // most one match, so the address is known before the
                                                                    // window is shown.
                                                                    String addressTextTo;

                                                                    addressTextTo = "";

                                                                    try {
                                                                        Geocoder geoCoder = new Geocoder(ValtaBexApplication.mContext);
                                                                        List<Address> matches = geoCoder.getFromLocation(tmpMessage.gpsStatus.latitude, tmpMessage.gpsStatus.longitude, 1);
                                                                        // An empty match list makes bestMatch null and the
                                                                        // next call throws into the catch, so the
                                                                        // coordinates stay; any geocoder failure ends the
                                                                        // same way.
                                                                        Address bestMatch = matches.isEmpty() ? null : matches.get(0);

                                                                        ValtaBexApplication.MyLog("mlog", "myu", "GeoCoder bestMatch " + bestMatch.toString());

                                                                        Address returnedAddress = bestMatch;
                                                                        StringBuilder strReturnedAddress = new StringBuilder("");

                                                                        for (int j = 0; j <= returnedAddress.getMaxAddressLineIndex(); j++) {
                                                                            strReturnedAddress.append(returnedAddress.getAddressLine(j)).append(" ");
                                                                        }
                                                                        addressTextTo = strReturnedAddress.toString();

                                                                    } catch (Exception e) {
                                                                    }

                                                                    if (addressTextTo.length() > 0) {
                                                                        text5.setText(addressTextTo);
                                                                    }
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                        }

                                                        // The window sits at the tapped marker's own
                                                        // position, with the same -100 offset as the car
                                                        // window.
                                                        InfoWindow infoWindow = new InfoWindow(view, marker.getPosition(), -100);
                                                        baiduMap.showInfoWindow(infoWindow);


                                                    }
                                                }

                                                return false;
                                            }
                                        });


                                        ArrayList<LatLng> resultListBaidu = new ArrayList<LatLng>();

                                        for (int i = 0; i < tmpListRet.size(); i++) {

                                            double[] tmpLoc = GPSUtil.gps84_To_bd09(tmpListRet.get(i).gpsStatus.latitude, tmpListRet.get(i).gpsStatus.longitude);

                                            LatLng tmpLatLng = new LatLng(tmpLoc[0], tmpLoc[1]);

                                            resultListBaidu.add(tmpLatLng);
                                        }


                                        // Pass over the alarms: each one gets a marker with the
                                        // alarm icon and an index Bundle, and its window is built
                                        // and shown straight away.
                                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                        for (int i = 0; i < tmpListRet.size(); i++) {
                                            double[] tmpLoc = GPSUtil.gps84_To_bd09(tmpListRet.get(i).gpsStatus.latitude, tmpListRet.get(i).gpsStatus.longitude);

                                            double latitudeNew = tmpLoc[0];
                                            double longitudeNew = tmpLoc[1];

                                            BitmapDescriptor marker = BitmapDescriptorFactory.fromResource(R.drawable.account_map_car_alrm);

                                            LatLng point = new LatLng(latitudeNew, longitudeNew);

                                            builder.include(point);

                                            OverlayOptions option = new MarkerOptions().position(point).icon(marker);

                                            com.baidu.mapapi.map.Marker markerAlarm = (com.baidu.mapapi.map.Marker) baiduMap.addOverlay(option);

                                            // The index is the position in tmpListRet, which
                                            // equals the position in listGPSAlarm because that
                                            // list was filled from tmpListRet just above.
                                            Bundle tmpBundle = new Bundle();
                                            tmpBundle.putInt("index", i);
                                            markerAlarm.setExtraInfo(tmpBundle);


                                            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

                                            // This window repeats the click listener's logic for
                                            // the same alarm. Alarm parsing lives in three copies,
                                            // here, in the listener and in
                                            // CustomInfoWindowAdapter, and they should be kept
                                            // alike.
                                            View view = inflater.inflate(R.layout.view_map_car_alarm, null);

                                            TextView text4 = (TextView) view.findViewById(R.id.textView204);
                                            TextView text5 = (TextView) view.findViewById(R.id.textView205);

                                            final int index = i;
                                            ValtaBexApplication.MyLog("mlog", "myu", "view_map_car_alarm index " + index);

                                            try {
                                                SystemMessage tmpMessage = listGPSAlarm.get(index);

                                                try {
                                                    tmpMessage.getMsg_content();

                                                    JSONObject jsonObject = new JSONObject(tmpMessage.getMsg_content());

                                                    String live_m = jsonObject.getString("_msg");

                                                    // Same _msg_code gate and category mapping as in the
                                                    // click listener above.
                                                    if (jsonObject.getInt("_msg_code") == 258 || jsonObject.getInt("_msg_code") == 260) {

                                                        JSONObject jsonObjectMsg = new JSONObject(live_m);

                                                        jsonObjectMsg.getString("dev_id");

                                                        jsonObjectMsg.getString("module_id");
                                                        jsonObjectMsg.getLong("timestamp");

                                                        jsonObjectMsg.getInt("assist");
                                                        int category = jsonObjectMsg.getInt("category");

                                                        String data = jsonObjectMsg.getString("data");

                                                        String tmp = "";

                                                        if (category == 1 || category == 23 || category == 41) {

                                                            tmp = getText(R.string.PIRMotionSensor).toString();
                                                        } else if (category == 2 || category == 22) {
                                                            if (data.equals("door_opend")) {
                                                                tmp = getText(R.string.DoorSensor1).toString();
                                                            } else if (data.equals("door_closed")) {
                                                                tmp = getText(R.string.DoorSensor2).toString();
                                                            }


                                                        } else if (category == 3 || category == 27 || category == 42) {

                                                            tmp = getText(R.string.SmokeDetector).toString();
                                                        } else if (category == 4 || category == 24 || category == 48) {

                                                            tmp = getText(R.string.RCSOSKey).toString();
                                                        } else if (category == 29 || category == 47) {

                                                            tmp = getText(R.string.PanicButton).toString();
                                                        } else if (category == 8) {
                                                            tmp = getText(R.string.PanicButton).toString();

                                                        } else if (category == 9) {
                                                            tmp = getText(R.string.SOSMedicalHelp).toString();

                                                        } else if (category == 17) {

                                                            tmp = getText(R.string.Keyboard).toString();
                                                        } else if (category == 25 || category == 44) {

                                                            tmp = getText(R.string.GasDetector).toString();
                                                        } else if (category == 26 || category == 51) {

                                                            tmp = getText(R.string.Water_Detector).toString();
                                                        } else if (category == 30 || category == 52) {
                                                            tmp = getText(R.string.GlassBrokenSensor).toString();
                                                        } else if (category == 32 || category == 40) {
                                                            tmp = getText(R.string.DoorSensor1).toString();
                                                        } else if (category == 62) {

                                                            tmp = getString(R.string.my_sensor_lock).toString();
                                                        }

                                                        TextView textAlarmType = (TextView) view.findViewById(R.id.textView202);

                                                        textAlarmType.setText(tmp);
                                                    }
                                                } catch (Exception e) {

                                                }

                                                // Same time, coordinate and address filling as in
                                                // the click listener.
                                                if (tmpMessage.gpsStatus != null) {
                                                    Date alarmTime = tmpMessage.getMsg_time();

                                                    SimpleDateFormat df_MMdd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    String stringAlarmTime = df_MMdd.format(alarmTime);
                                                    text4.setText(stringAlarmTime);

                                                    text5.setText(tmpMessage.gpsStatus.latitude + "," + tmpMessage.gpsStatus.longitude);

                                                    if (isBaiduMap == 1) {

                                                        GeoCoder geoCoderBaidu = GeoCoder.newInstance();

                                                        geoCoderBaidu.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                                                            @Override
                                                            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                                                            }

                                                            @Override
                                                            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                                                                ValtaBexApplication.MyLog("mlog", "myu", "baidumap onGetReverseGeoCodeResult");
                                                                if (reverseGeoCodeResult != null) {

                                                                    String tmpAddress = reverseGeoCodeResult.getAddress();

                                                                    ValtaBexApplication.MyLog("mlog", "myu", "baidumap onGetReverseGeoCodeResult tmpAddress" + tmpAddress);

                                                                    runOnUiThread(new Runnable() {
                                                                        public void run() {

                                                                            if (!isFinishing()) {
                                                                                if (tmpAddress.length() > 0) {
                                                                                    text5.setText(tmpAddress);
                                                                                }
                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        });

                                                        ValtaBexApplication.MyLog("mlog", "myu", "4 gps location " + tmpMessage.gpsStatus.latitude + " " + tmpMessage.gpsStatus.longitude);

                                                        double[] tmpLoc2 = GPSUtil.gps84_To_bd09(tmpMessage.gpsStatus.latitude, tmpMessage.gpsStatus.longitude);

                                                        double latitudeSelfBaidu = tmpLoc2[0];
                                                        double longitudeSelfBaidu = tmpLoc2[1];

                                                        ValtaBexApplication.MyLog("mlog", "myu", "4 gps location bd09 " + latitudeSelfBaidu + " " + longitudeSelfBaidu);

                                                        geoCoderBaidu.reverseGeoCode(new ReverseGeoCodeOption()
                                                                .location(new LatLng(latitudeSelfBaidu, longitudeSelfBaidu)));
                                                    } else {
                                                        String addressTextTo;

                                                        addressTextTo = "";

                                                        try {
                                                            Geocoder geoCoder = new Geocoder(ValtaBexApplication.mContext);
                                                            List<Address> matches = geoCoder.getFromLocation(tmpMessage.gpsStatus.latitude, tmpMessage.gpsStatus.longitude, 1);
                                                            Address bestMatch = matches.isEmpty() ? null : matches.get(0);

                                                            ValtaBexApplication.MyLog("mlog", "myu", "GeoCoder bestMatch " + bestMatch.toString());

                                                            Address returnedAddress = bestMatch;
                                                            StringBuilder strReturnedAddress = new StringBuilder("");

                                                            for (int j = 0; j <= returnedAddress.getMaxAddressLineIndex(); j++) {
                                                                strReturnedAddress.append(returnedAddress.getAddressLine(j)).append(" ");
                                                            }
                                                            addressTextTo = strReturnedAddress.toString();

                                                        } catch (Exception e) {
                                                        }

                                                        if (addressTextTo.length() > 0) {
                                                            text5.setText(addressTextTo);
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                            }

                                            // showInfoWindow is called once per alarm in list
                                            // order, so the last alarm's call comes last.
                                            InfoWindow infoWindow = new InfoWindow(view, point, -100);
                                            baiduMap.showInfoWindow(infoWindow);
                                        }

                                        // The camera is fitted to every alarm point within the
                                        // view size less 100 pixels; tmpListRet is non-empty here,
                                        // so the bounds always hold a point.
                                        LatLngBounds latlngBounds = builder.build();
                                        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(latlngBounds, mMapView.getWidth() - 100, mMapView.getHeight() - 100);
                                        baiduMap.animateMapStatus(u);

                                    } else {
                                        // Google path: each marker is tagged with its index, and
                                        // the adapter reads the tag back as the listGPSAlarm
                                        // position.
                                        com.google.android.gms.maps.model.LatLngBounds.Builder builder = new com.google.android.gms.maps.model.LatLngBounds.Builder();

                                        for (int i = 0; i < tmpListRet.size(); i++) {
                                            double latitudeNew = tmpListRet.get(i).gpsStatus.latitude;
                                            double longitudeNew = tmpListRet.get(i).gpsStatus.longitude;

                                            com.google.android.gms.maps.model.BitmapDescriptor icon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.account_map_car_alrm);

                                            com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions().position(new com.google.android.gms.maps.model.LatLng(latitudeNew, longitudeNew)).icon(icon);
                                            Marker mMarkerAlarm = mMapViewGoogle.addMarker(markerOptions);

                                            mMarkerAlarm.setTag(i);

                                            // A new adapter is set for each marker; each one
                                            // renders from listGPSAlarm using the tag of the
                                            // marker being shown.
                                            CustomInfoWindowAdapter adapter = new CustomInfoWindowAdapter(AccountCarActivity.this);
                                            mMapViewGoogle.setInfoWindowAdapter(adapter);

                                            // Google Maps shows one info window at a time, so
                                            // after the loop the last alarm's window is the open
                                            // one.
                                            mMarkerAlarm.showInfoWindow();

                                            builder.include(new com.google.android.gms.maps.model.LatLng(latitudeNew, longitudeNew));

                                            // A single alarm gets zoom 15 on its point; two or
                                            // more are framed with 150 pixels of padding instead.
                                            if (tmpListRet.size() == 1 && i == 0) {
                                                mMapViewGoogle.moveCamera(CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(latitudeNew, longitudeNew), 15));
                                            }
                                        }

                                        com.google.android.gms.maps.model.LatLngBounds bounds = builder.build();
                                        int padding = 150; // offset from edges of the map in pixels

                                        if (tmpListRet.size() != 1) {
                                            mMapViewGoogle.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                                        }

                                    }
                                } else {
                                    // A successful query with no alarms for this device shows the
                                    // no-alarm message in the same modal dialog style.
                                    Dialog dialogView = new Dialog(AccountCarActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialogView.setContentView(R.layout.account_dialog);
                                    dialogView.setCancelable(false);
                                    TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

                                    final View.OnClickListener onCancelShare = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialogView.dismiss();
                                        }
                                    };

                                    buttonCancel.setOnClickListener(onCancelShare);

                                    textView.setText(R.string.my_no_car_alarm);

                                    dialogView.show();
                                }
                            }
                        } else {
                            // A failed alarm query shows the message for its code.
                            Dialog dialogView = new Dialog(AccountCarActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogView.setContentView(R.layout.account_dialog);
                            dialogView.setCancelable(false);
                            TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                            Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

                            final View.OnClickListener onCancelShare = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogView.dismiss();
                                }
                            };

                            buttonCancel.setOnClickListener(onCancelShare);

                            textView.setText(ERROR_CODE.CodeMessage(msg.arg1) + "");

                            dialogView.show();
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * The single wait dialog currently on screen; setUIToWait dismisses it before replacing it.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Shows or hides the single wait dialog. true dismisses any existing dialog and shows a fresh
     * spinner dialog whose back key cancels the pending request; false only dismisses. Callers set
     * isProgress themselves, except on the back key.
     */
    private void setUIToWait(boolean wait) {
        ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + wait + " " + progressDialog);
        if (wait) {
            if (progressDialog != null)
                progressDialog.dismiss();

            LinearLayout tmpLayout = new LinearLayout(this);
            tmpLayout.setOrientation(LinearLayout.VERTICAL);

            tmpLayout.addView(new ProgressBar(this));

            // ProgressDialog.show puts the dialog up first, and setContentView then swaps its
            // content for a bare ProgressBar, so no title or message appears.
            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.setContentView(tmpLayout);
            progressDialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Key events with a repeat count above 0, as from a held key, are ignored
                    // here.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

                        ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
                        // The sequence number changes and isProgress clears. The worker keeps
                        // running, and its reply is discarded by the arg2 check.
                        requestSeq++;
                        isProgress = false;

                        progressDialog.dismiss();

                        return true;
                    }

                    return false;
                }
            });
        } else {
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    /**
     * Shuts down the Baidu view and removes the activity as a location listener, which getLocation
     * registers on each find; the try covers any failure from LocationManager.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        if (mMapView != null) {
            mMapView.onDestroy();
        }

        try {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            locationManager.removeUpdates(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the wait dialog without touching isProgress, so onResume can bring it back.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mMapView != null) {
            mMapView.onPause();
        }

        setUIToWait(false);
    }

    /**
     * A request still pending on return shows the dialog again, and its reply will close it.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mMapView != null) {
            mMapView.onResume();
        }

        if (isProgress) {
            setUIToWait(isProgress);
        }
    }


    /**
     * Keeps the Google map only in Google mode and turns on its zoom buttons; until this runs,
     * mMapViewGoogle is null.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity onMapReady " + googleMap);
        if (isBaiduMap != 1) {
            mMapViewGoogle = googleMap;
            mMapViewGoogle.getUiSettings().setZoomControlsEnabled(true);
        }
    }

    public void OnClickBack(View view) {
        ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickBack");

        finish();
    }

    /**
     * Opens the route view: shows the route panel, hides the bottom buttons, stops tracking and
     * fetches the base 15-minute window ending at timeLastPostion, or ending now before any
     * tracked sample exists.
     */
    public void OnClickRoute(View view) {
        // Only isLayoutAlarm and the icons are reset here; isLayoutDetail and isLayoutFind keep
        // their values.
        isLayoutAlarm=0;
        imageButtonDetail.setImageResource(R.drawable.account_icon_detail_car);
        imageButtonAlarm.setImageResource(R.drawable.account_icon_alarm_car);
        imageButtonFind.setImageResource(R.drawable.account_icon_find_car);
        layoutCarDetail.setVisibility(View.GONE);
        layoutCarDetailRoute.setVisibility(View.VISIBLE);

        ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickRoute");

        layoutRoute.setVisibility(View.VISIBLE);
        layoutButtomButtons.setVisibility(View.GONE);

        isKeepTracking = 0;
        previousHistoryCount = 0;

        isProgress = true;
        setUIToWait(isProgress);

        GetGPSHistoryThread_start(1);
    }

    /**
     * Queries the device firmware on a worker thread, logging in again when needed, stores the
     * result in myVersionResult and posts MY_MSG_GET_VERSION.
     */
    public void GetVersion() {
        isProgress = true;

        setUIToWait(isProgress);

        Thread workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                requestSeq++;

                msg.arg2 = requestSeq;
                msg.what = MY_MSG_GET_VERSION;

                // CheckmCamCtrlClient is called before every use of
                // ValtaBexApplication.mCamCtrlClient in this method.
                ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                FirmwareVersionResult retVersion = ValtaBexApplication.mCamCtrlClient.RequestQueryCameraFirmware(deviceID);
                int retValue = retVersion.getResult();

                // Loops while the latest result, from a login or a query, is -1113, -1114 or
                // -1117. For -1117 the query is repeated directly; for the other two, a login with
                // the stored country runs first, and the query is repeated only if the login
                // returns 0.
                while (retValue == -1113 || retValue == -1114 || retValue == -1117) {
                    if (retValue == -1117) {
                        retValue = 0;
                    } else {
                        ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

                        retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));

                    }

                    if (retValue == 0) {
                        ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

                        retVersion = ValtaBexApplication.mCamCtrlClient.RequestQueryCameraFirmware(deviceID);

                        retValue = retVersion.getResult();
                    }
                }

                // The most recent query result is kept even when a later login failed; the info
                // windows then show offline only for -1115.
                myVersionResult = retVersion;

                // arg1 and obj stay at 0 and null, which is why the fall-through into the alarm
                // case draws nothing.
                handler.sendMessage(msg);
            }
        });

        workThread.start();
    }

    /**
     * First tap finds the phone and routes to the car; second tap returns to tracking.
     */
    public void OnClickFind(View view) {
        if (isLayoutFind == 0) {
            isLayoutFind = 1;

            isLayoutAlarm = 0;
            imageButtonDetail.setImageResource(R.drawable.account_icon_detail_car);
            imageButtonAlarm.setImageResource(R.drawable.account_icon_alarm_car);
            imageButtonFind.setImageResource(R.drawable.account_icon_find_car_1);

            layoutCarDetail.setVisibility(View.GONE);
            layoutCarDetailRoute.setVisibility(View.GONE);

            ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickFind");

            // isLayoutDetail is not reset here, so a detail tap after find still counts as its
            // second tap if detail was opened before.
            isKeepTracking = 0;

            isProgress = true;
            setUIToWait(isProgress);

            Thread workThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    Location tmpLocation = null;

                    // Up to five tries, two seconds apart, and a try counts only if the location
                    // is not exactly (0, 0). After five failed tries tmpLocation holds the last
                    // try's value, a (0, 0) location or null. Every failed try sleeps, the last
                    // one included, so the worst case waits about 10 s.
                    int count = 5;

                    while (count > 0) {
                        count--;

                        tmpLocation = getLocation();

                        if (tmpLocation == null) {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (tmpLocation.getLatitude() != 0 || tmpLocation.getLongitude() != 0) {

                                break;
                            } else {

                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    Message msg = new Message();
                    // The sequence number is taken after the search, so this reply supersedes any
                    // request started during the search.
                    requestSeq++;

                    msg.arg2 = requestSeq;

                    msg.what = MY_MSG_GPS_LOCATION;

                    msg.obj = tmpLocation;

                    if (tmpLocation != null) {
                        msg.arg1 = 0;
                    } else {
                        msg.arg1 = -1;
                    }

                    handler.sendMessage(msg);

                    // The dialog is also closed through runOnUiThread, queued on the main thread
                    // after the message just sent.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            isProgress = false;
                            setUIToWait(isProgress);
                        }
                    });

                }
            });

            workThread.start();
        } else {
            GoKeepTrace();
        }
    }

    /**
     * Only logs the tap.
     */
    public void OnClickCall(View view) {
        ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickCall");
    }

    /**
     * First tap shows the detail panel with name, ID and location; second tap returns to tracking.
     */
    public void OnClickDetail(View view) {
        ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickDetail isLayoutDetail " + isLayoutDetail);

        if (isLayoutDetail == 0) {
            isLayoutDetail = 1;

            isLayoutAlarm = 0;
            isLayoutFind = 0;

            isKeepTracking = 0;

            imageButtonDetail.setImageResource(R.drawable.account_icon_detail_car_1);
            imageButtonAlarm.setImageResource(R.drawable.account_icon_alarm_car);
            imageButtonFind.setImageResource(R.drawable.account_icon_find_car);

            // Title choice: deviceID, replaced by deviceName when that is non-empty, replaced in
            // turn by name(descriptor) when deviceDetail exists; for example, name Car and
            // descriptor X give Car(X).
            textCarDetail1.setText(deviceID);

            if (deviceName.length() > 0) {
                textCarDetail1.setText(deviceName);
            }

            if (deviceDetail != null) {
                textCarDetail1.setText(deviceName + "(" + deviceDetail.getDevDiscriptor() + ")");
            }
            textCarDetail2.setText(deviceID);
            textCarDetail3.setText("");

            // Until a history sample has been drawn, the location line stays empty. Otherwise
            // coordinates show until an address replaces them.
            if (gpsLocationCar != null) {
                ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickDetail gpsLocation  " + gpsLocationCar.latitude + "," + gpsLocationCar.longitude);

                // The converted values are used only on the Baidu path.
                double[] tmpLoc = GPSUtil.gps84_To_bd09(gpsLocationCar.latitude, gpsLocationCar.longitude);

                double latitudeSelfBaidu = tmpLoc[0];
                double longitudeSelfBaidu = tmpLoc[1];

                ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickDetail gpsLocation bd09 " + latitudeSelfBaidu + "," + longitudeSelfBaidu);

                textCarDetail3.setText(gpsLocationCar.latitude + "," + gpsLocationCar.longitude);

                if (isBaiduMap == 1) {

                    // The Baidu reply goes to textCarDetail3 on the main thread, if the address is
                    // non-empty and the activity is not finishing.
                    GeoCoder geoCoderBaidu = GeoCoder.newInstance();

                    geoCoderBaidu.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                        @Override
                        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                        }

                        @Override
                        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                            ValtaBexApplication.MyLog("mlog", "myu", "baidumap onGetReverseGeoCodeResult");
                            if (reverseGeoCodeResult != null) {


                                final String tmpAddress = reverseGeoCodeResult.getAddress();

                                ValtaBexApplication.MyLog("mlog", "myu", "baidumap onGetReverseGeoCodeResult tmpAddress" + tmpAddress);

                                runOnUiThread(new Runnable() {
                                    public void run() {

                                        if (!isFinishing()) {
                                            if (tmpAddress.length() > 0) {
                                                textCarDetail3.setText(tmpAddress);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });


                    geoCoderBaidu.reverseGeoCode(new ReverseGeoCodeOption()
                            .location(new LatLng(latitudeSelfBaidu, longitudeSelfBaidu)));
                } else {
                    String addressTextTo;

                    addressTextTo = "";

                    try {
                        // Same direct Geocoder lookup and line joining as in the alarm windows; an
                        // empty result or a failure keeps the coordinates.
                        Geocoder geoCoder = new Geocoder(ValtaBexApplication.mContext);
                        List<Address> matches = geoCoder.getFromLocation(gpsLocationCar.latitude, gpsLocationCar.longitude, 1);
                        Address bestMatch = matches.isEmpty() ? null : matches.get(0);

                        ValtaBexApplication.MyLog("mlog", "myu", "GeoCoder bestMatch " + bestMatch.toString());

                        Address returnedAddress = bestMatch;
                        StringBuilder strReturnedAddress = new StringBuilder("");

                        for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                            strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(" ");
                        }
                        addressTextTo = strReturnedAddress.toString();

                    } catch (Exception e) {
                    }

                    if (addressTextTo.length() > 0) {
                        textCarDetail3.setText(addressTextTo);
                    }
                }
            }

            layoutCarDetail.setVisibility(View.VISIBLE);
            layoutCarDetailRoute.setVisibility(View.GONE);
        } else {

            GoKeepTrace();
        }
    }

    /**
     * Returns to live tracking. It clears every toggle and the history count, hides the panels,
     * resets the icons and starts a user fetch, whose reply restarts the 30 s poll.
     */
    void GoKeepTrace(){
        isKeepTracking = 1;
        isLayoutDetail = 0;

        isLayoutAlarm = 0;
        isLayoutFind = 0;

        previousHistoryCount = 0;

        layoutCarDetail.setVisibility(View.GONE);
        layoutCarDetailRoute.setVisibility(View.GONE);

        imageButtonDetail.setImageResource(R.drawable.account_icon_detail_car);
        imageButtonAlarm.setImageResource(R.drawable.account_icon_alarm_car);
        imageButtonFind.setImageResource(R.drawable.account_icon_find_car);

        isProgress = true;
        setUIToWait(isProgress);

        GetGPSHistoryThread_start(1);
    }

    /**
     * Widens the route window by 900,000 ms per tap and fetches again, and the end stays at
     * timeLastPostion.
     */
    public void OnClickRouteMore(View view) {

        ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickRouteMore");

        isKeepTracking = 0;

        previousHistoryCount++;

        isProgress = true;
        setUIToWait(isProgress);

        GetGPSHistoryThread_start(1);
    }

    /**
     * Adds four 15-minute steps, 3,600,000 ms.
     */
    public void OnClickRouteMore_1hour(View view) {

        ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickRouteMore_1hour");

        isKeepTracking = 0;

        previousHistoryCount += 4;

        isProgress = true;
        setUIToWait(isProgress);

        GetGPSHistoryThread_start(1);
    }

    /**
     * Adds 96 steps: 96 × 900,000 = 86,400,000 ms.
     */
    public void OnClickRouteMore_1day(View view) {

        ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickRouteMore_1day");

        isKeepTracking = 0;

        previousHistoryCount += 96;

        isProgress = true;
        setUIToWait(isProgress);

        GetGPSHistoryThread_start(1);
    }

    /**
     * First tap lists recent alarms for this device on the map; second tap returns to tracking.
     */
    public void OnClickRouteAlarm(View view) {
        if (isLayoutAlarm == 0) {
            isLayoutAlarm=1;
            imageButtonDetail.setImageResource(R.drawable.account_icon_detail_car);
            imageButtonAlarm.setImageResource(R.drawable.account_icon_alarm_car_1);
            imageButtonFind.setImageResource(R.drawable.account_icon_find_car);

            layoutCarDetail.setVisibility(View.GONE);
            layoutCarDetailRoute.setVisibility(View.GONE);

            ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickRouteAlarm");

            isKeepTracking = 0;

            isProgress = true;
            setUIToWait(isProgress);

            Thread workThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    requestSeq++;

                    msg.arg2 = requestSeq;

                    msg.what = MY_MSG_GPS_ALARM;

                    int retValueAlarm;

                    // CheckmUserSysClient runs before ValtaBexApplication.mUserSysClient is used.
                    ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());

                    ArrayList<SystemMessage> tmpListRet = new ArrayList<SystemMessage>();
                    ArrayList<SystemMessage> tmpList = new ArrayList<SystemMessage>();

                    // The reply fills tmpList, and the three numeric arguments are passed as they
                    // stand.
                    retValueAlarm = ValtaBexApplication.mUserSysClient.Request_query_system_notification(0, 30, 3, tmpList);
                    msg.arg1 = retValueAlarm;

                    if (retValueAlarm == 0) {
                        for (int i = 0; i < tmpList.size(); i++) {
                            // Only the first five notifications are examined, so the result holds
                            // at most five alarms and may hold fewer even when later entries
                            // match. Example: with matches at positions 2 and 7, only position 2
                            // is kept.
                            if (i < 5) {
                                if (tmpList.get(i).gpsStatus != null) {
                                    // An entry needs a gpsStatus whose deviceID equals this
                                    // activity's deviceID. A failed query leaves the list empty,
                                    // while arg1 carries its code.
                                    if (tmpList.get(i).gpsStatus.deviceID.equals(deviceID)) {
                                        tmpListRet.add(tmpList.get(i));
                                    }
                                }
                            }
                        }
                    }

                    ValtaBexApplication.MyLog("mlog", "myu", "MY_MSG_GPS_ALARM tmpListRet.size() " + tmpListRet);

                    msg.obj = tmpListRet;

                    handler.sendMessage(msg);
                }
            });

            workThread.start();
        } else {
            GoKeepTrace();
        }
    }

    /**
     * Leaves the route view for tracking: restores the bottom buttons, hides the route panel and
     * starts a user fetch; the isLayout flags are not touched.
     */
    public void OnClickRouteBack(View view) {

        ValtaBexApplication.MyLog("mlog", "myu", "AccountCarActivity OnClickRouteBack");

        layoutRoute.setVisibility(View.GONE);
        layoutButtomButtons.setVisibility(View.VISIBLE);
        layoutCarDetailRoute.setVisibility(View.GONE);

        isKeepTracking = 1;

        previousHistoryCount=0;

        isProgress = true;
        setUIToWait(isProgress);

        GetGPSHistoryThread_start(1);
    }

    /**
     * Returns a cached location by trying providers in order: network if enabled, then GPS if
     * nothing has been found yet, then passive if there is still nothing. It returns null when
     * both network and GPS are off or when nothing is cached. Each provider tried is also
     * registered for updates, which gives getLastKnownLocation something newer on later tries.
     */
    public Location getLocation() {
        Location location = null;

        try {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both network and GPS off, no provider is asked, not even passive.
            if (!isGPSEnabled && !isNetworkEnabled) {
                ValtaBexApplication.MyLog("e", "myu", "no network provider is enabled");
            } else {
                this.canGetLocation = true;
                double latitude = 0;
                double longitude = 0;
                if (isNetworkEnabled) {

                    // Called from OnClickFind's worker thread, which has no Looper. Passing the
                    // main looper lets the registration go through and delivers callbacks on the
                    // main thread. The arguments ask for a minimum of 60 ms between updates and
                    // 100 m of movement.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60, 100, this, Looper.getMainLooper());
                    Log.d("Network", "Network Enabled");
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }

                // GPS is asked only when the network gave no cached location.
                if (isGPSEnabled) {
                    if (location == null) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60, 100, this, Looper.getMainLooper());

                        Log.d("GPS", "GPS Enabled");

                        if (locationManager != null) {

                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }

                }

                // Passive is tried last, whenever network and GPS left location null.
                if (location == null) {
                    locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 60, 100, this, Looper.getMainLooper());

                    Log.d("GPS", "PASSIVE_PROVIDER Enabled");

                    if (locationManager != null) {

                        location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }

                ValtaBexApplication.MyLog("mlog", "myu", "isNetworkEnabled isGPSEnabled latitude longitude" + isNetworkEnabled + " " + isGPSEnabled + " " + latitude + " " + longitude);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (location != null) {
            ValtaBexApplication.MyLog("mlog", "myu", "not converted loc " + location.getLatitude() + " " + location.getLongitude());
        }

        return location;
    }

    /**
     * Updates are only logged; the position is read again through getLastKnownLocation on each
     * try.
     */
    @Override
    public void onLocationChanged(Location location) {
        ValtaBexApplication.MyLog("mlog", "myu", "phonegps onLocationChanged");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        ValtaBexApplication.MyLog("mlog", "myu", "phonegps onLocationChanged");
    }

    @Override
    public void onProviderEnabled(String provider) {
        ValtaBexApplication.MyLog("mlog", "myu", "phonegps onLocationChanged");
    }

    @Override
    public void onProviderDisabled(String provider) {
        ValtaBexApplication.MyLog("mlog", "myu", "phonegps onLocationChanged");
    }

    private boolean canGetLocation = false;

    LocationListener locationListener = new LocationListener() {
        public void onStatusChanged(String provider, int status,
                                    Bundle arg2) {
        }

        public void onProviderEnabled(String provider) {
            ValtaBexApplication.MyLog("mlog", "myu", "onProviderEnabled: " + provider + ".." + Thread.currentThread().getName());
        }

        public void onProviderDisabled(String provider) {
            ValtaBexApplication.MyLog("mlog", "myu", "onProviderDisabled: " + provider + ".." + Thread.currentThread().getName());
        }

        public void onLocationChanged(Location location) {
            ValtaBexApplication.MyLog("mlog", "myu", "onLocationChanged: .." + Thread.currentThread().getName());
        }
    };


    /**
     * Fetches directions from the Google Directions XML service in the background and hands the
     * parsed Document to the given handler on the main thread; a failed fetch or parse only logs.
     */
    public class GMapV2DirectionAsyncTask extends AsyncTask<String, Void, Document> {

        private final String TAG = GMapV2DirectionAsyncTask.class.getSimpleName();

        private com.google.android.gms.maps.model.LatLng start;
        private com.google.android.gms.maps.model.LatLng end;
        private String mode;
        private Handler handler;

        /**
         * handler is the one created in route, and it receives the Document in msg.obj.
         */
        public GMapV2DirectionAsyncTask(Handler handler, com.google.android.gms.maps.model.LatLng start, com.google.android.gms.maps.model.LatLng end,
                                        String mode) {

            this.start = start;
            this.end = end;
            this.mode = mode;
            this.handler = handler;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * params is not read; start, end and mode come from the constructor.
         */
        @Override
        protected Document doInBackground(String... params) {

            // Coordinates are concatenated as double text, mode is the string route passes, and
            // the key comes from ValtaBexApplication.apiKey_google_direction.
            String url = "https://maps.googleapis.com/maps/api/directions/xml?origin=" + this.start.latitude + "," + this.start.longitude + "&destination="
                    + this.end.latitude + "," + this.end.longitude + "&sensor=false&units=metric&mode=" + this.mode+ "&key="+ValtaBexApplication.apiKey_google_direction;

            Log.d("url", url);

            Document document;

            try {

                HttpClient httpClient = new DefaultHttpClient();

                HttpContext localContext = new BasicHttpContext();

                HttpPost httpPost = new HttpPost(url);

                // The request is sent as a POST with no body, and the response body is parsed as
                // XML straight from its stream.
                HttpResponse response = httpClient.execute(httpPost, localContext);

                InputStream in = response.getEntity().getContent();

                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                document = builder.parse(in);

            } catch (Exception e) {

                e.printStackTrace();

                // Any network or parse exception gives null, which onPostExecute treats as no
                // answer.
                document = null;
            }
            return document;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the main thread. A null document never reaches the handler, so the transit retry
         * in route happens only for a document that yields no points.
         */
        @Override
        protected void onPostExecute(Document result) {

            if (result != null) {

                Log.d(TAG, "---- GMapV2DirectionAsyncTask OK ----");

                Message message = new Message();

                message.obj = result;

                // dispatchMessage calls handleMessage at once instead of queueing, and the
                // message's what, arg1 and arg2 are left at 0.
                this.handler.dispatchMessage(message);

            } else {
                Log.d(TAG, "---- GMapV2DirectionAsyncTask ERROR ----");
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Google info window content for both modes, chosen by isLayoutAlarm at render time: alarm
     * details taken from listGPSAlarm by marker tag, or car details taken from gpsLocationCar.
     */
    public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private Activity context;

        public CustomInfoWindowAdapter(Activity context) {
            this.context = context;
        }

        /**
         * Returning null keeps the default window frame, and Google Maps then calls
         * getInfoContents for the inside.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {

            View view = null;

            if (isLayoutAlarm == 1) {

                view = context.getLayoutInflater().inflate(R.layout.view_map_car_alarm, null);

                TextView text4 = (TextView) view.findViewById(R.id.textView204);
                TextView text5 = (TextView) view.findViewById(R.id.textView205);

                // The tag is cast outside the try, so every marker shown while isLayoutAlarm is 1
                // must carry the Integer tag set when the alarm markers were added.
                final int index = (int) marker.getTag();
                ValtaBexApplication.MyLog("mlog", "myu", "view_map_car_alarm index " + index);

                try {
                    // Same parsing, label mapping and address lookup as the Baidu alarm windows in
                    // handler.
                    SystemMessage tmpMessage = listGPSAlarm.get(index);

                    try {
                        tmpMessage.getMsg_content();

                        JSONObject jsonObject = new JSONObject(tmpMessage.getMsg_content());

                        String live_m = jsonObject.getString("_msg");

                        if (jsonObject.getInt("_msg_code") == 258 || jsonObject.getInt("_msg_code") == 260) {

                            JSONObject jsonObjectMsg = new JSONObject(live_m);

                            jsonObjectMsg.getString("dev_id");

                            jsonObjectMsg.getString("module_id");
                            jsonObjectMsg.getLong("timestamp");

                            jsonObjectMsg.getInt("assist");
                            int category = jsonObjectMsg.getInt("category");

                            String data = jsonObjectMsg.getString("data");

                            String tmp = "";

                            if (category == 1 || category == 23 || category == 41) {

                                tmp = getText(R.string.PIRMotionSensor).toString();
                            } else if (category == 2 || category == 22) {
                                if (data.equals("door_opend")) {
                                    tmp = getText(R.string.DoorSensor1).toString();
                                } else if (data.equals("door_closed")) {
                                    tmp = getText(R.string.DoorSensor2).toString();
                                }


                            } else if (category == 3 || category == 27 || category == 42) {

                                tmp = getText(R.string.SmokeDetector).toString();
                            } else if (category == 4 || category == 24 || category == 48) {

                                tmp = getText(R.string.RCSOSKey).toString();
                            } else if (category == 29 || category == 47) {

                                tmp = getText(R.string.PanicButton).toString();
                            } else if (category == 8) {
                                tmp = getText(R.string.PanicButton).toString();

                            } else if (category == 9) {
                                tmp = getText(R.string.SOSMedicalHelp).toString();

                            } else if (category == 17) {

                                tmp = getText(R.string.Keyboard).toString();
                            } else if (category == 25 || category == 44) {

                                tmp = getText(R.string.GasDetector).toString();
                            } else if (category == 26 || category == 51) {

                                tmp = getText(R.string.Water_Detector).toString();
                            } else if (category == 30 || category == 52) {
                                tmp = getText(R.string.GlassBrokenSensor).toString();
                            } else if (category == 32 || category == 40) {
                                tmp = getText(R.string.DoorSensor1).toString();
                            } else if (category == 62) {

                                tmp = getString(R.string.my_sensor_lock).toString();
                            }

                            TextView textAlarmType = (TextView) view.findViewById(R.id.textView202);

                            textAlarmType.setText(tmp);
                        }
                    } catch (Exception e) {

                    }

                    if (tmpMessage.gpsStatus != null) {
                        Date alarmTime = tmpMessage.getMsg_time();

                        SimpleDateFormat df_MMdd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String stringAlarmTime = df_MMdd.format(alarmTime);
                        text4.setText(stringAlarmTime);

                        text5.setText(tmpMessage.gpsStatus.latitude + "," + tmpMessage.gpsStatus.longitude);

                        if (isBaiduMap == 1) {

                            GeoCoder geoCoderBaidu = GeoCoder.newInstance();

                            geoCoderBaidu.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                                @Override
                                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                                }

                                @Override
                                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                                    ValtaBexApplication.MyLog("mlog", "myu", "baidumap onGetReverseGeoCodeResult");
                                    if (reverseGeoCodeResult != null) {


                                        final String tmpAddress = reverseGeoCodeResult.getAddress();

                                        ValtaBexApplication.MyLog("mlog", "myu", "baidumap onGetReverseGeoCodeResult tmpAddress" + tmpAddress);

                                        // The address reaches text5 on the main thread, and only
                                        // when it is non-empty and the activity is not finishing.
                                        runOnUiThread(new Runnable() {
                                            public void run() {

                                                if (!isFinishing()) {
                                                    if (tmpAddress.length() > 0) {
                                                        text5.setText(tmpAddress);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            });

                            ValtaBexApplication.MyLog("mlog", "myu", "3 gps location " + tmpMessage.gpsStatus.latitude + " " + tmpMessage.gpsStatus.longitude);

                            double[] tmpLoc2 = GPSUtil.gps84_To_bd09(tmpMessage.gpsStatus.latitude, tmpMessage.gpsStatus.longitude);

                            double latitudeSelfBaidu = tmpLoc2[0];
                            double longitudeSelfBaidu = tmpLoc2[1];

                            ValtaBexApplication.MyLog("mlog", "myu", "3 gps location bd09 " + latitudeSelfBaidu + " " + longitudeSelfBaidu);

                            geoCoderBaidu.reverseGeoCode(new ReverseGeoCodeOption()
                                    .location(new LatLng(latitudeSelfBaidu, longitudeSelfBaidu)));
                        } else {
                            String addressTextTo;

                            addressTextTo = "";

                            try {
                                Geocoder geoCoder = new Geocoder(ValtaBexApplication.mContext);
                                List<Address> matches = geoCoder.getFromLocation(tmpMessage.gpsStatus.latitude, tmpMessage.gpsStatus.longitude, 1);
                                // An empty match list makes bestMatch null, and the call below
                                // throws into the catch, leaving the coordinates.
                                Address bestMatch = matches.isEmpty() ? null : matches.get(0);

                                ValtaBexApplication.MyLog("mlog", "myu", "GeoCoder bestMatch " + bestMatch.toString());

                                Address returnedAddress = bestMatch;
                                StringBuilder strReturnedAddress = new StringBuilder("");

                                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(" ");
                                }
                                addressTextTo = strReturnedAddress.toString();

                            } catch (Exception e) {
                            }

                            if (addressTextTo.length() > 0) {
                                text5.setText(addressTextTo);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            } else {

                // Car content: the status from myVersionResult, the device ID, and the position,
                // speed, compass heading and time of gpsLocationCar, following the same rules as
                // the Baidu car window.
                view = context.getLayoutInflater().inflate(R.layout.view_map_car, null);

                TextView textTop = (TextView) view.findViewById(R.id.textView202);
                TextView text1 = (TextView) view.findViewById(R.id.textView191);
                TextView text2 = (TextView) view.findViewById(R.id.textView192);
                TextView text3 = (TextView) view.findViewById(R.id.textView193);
                TextView text4 = (TextView) view.findViewById(R.id.textView204);
                TextView text5 = (TextView) view.findViewById(R.id.textView205);
                TextView textStatus = (TextView) view.findViewById(R.id.textView203);

                textStatus.setText("offline");
                textStatus.setTextColor(getResources().getColor(R.color.color_new_main_top));
                if (myVersionResult != null) {
                    if (myVersionResult.getResult() != -1115) {
                        textStatus.setText("online");

                        textStatus.setTextColor(getResources().getColor(R.color.color_new_main_top_green));
                    }
                }
                text4.setText(deviceID);

                if (gpsLocationCar != null) {

                    DecimalFormat df2 = new DecimalFormat(".##");
                    DecimalFormat df1 = new DecimalFormat(".#");

                    text1.setText(gpsLocationCar.latitude + "," + gpsLocationCar.longitude);
                    text2.setText(df1.format(gpsLocationCar.speed) + "km/h");
                    text3.setText("" + df2.format(gpsLocationCar.direction));

                    // Same eight 45-degree sectors as the Baidu car window, with north wrapping
                    // around 0.
                    if (gpsLocationCar.direction > 337.5 || gpsLocationCar.direction <= 22.5) {
                        text3.setText(R.string.my_car_direction_N);
                    } else if (gpsLocationCar.direction > 22.5 && gpsLocationCar.direction <= 67.5) {
                        text3.setText(R.string.my_car_direction_NE);
                    } else if (gpsLocationCar.direction > 67.5 && gpsLocationCar.direction <= 112.5) {
                        text3.setText(R.string.my_car_direction_E);
                    } else if (gpsLocationCar.direction > 112.5 && gpsLocationCar.direction <= 157.5) {
                        text3.setText(R.string.my_car_direction_SE);
                    } else if (gpsLocationCar.direction > 157.5 && gpsLocationCar.direction <= 202.5) {
                        text3.setText(R.string.my_car_direction_S);
                    } else if (gpsLocationCar.direction > 202.5 && gpsLocationCar.direction <= 247.5) {
                        text3.setText(R.string.my_car_direction_SW);
                    } else if (gpsLocationCar.direction > 247.5 && gpsLocationCar.direction <= 292.5) {
                        text3.setText(R.string.my_car_direction_W);
                    } else if (gpsLocationCar.direction > 292.5 && gpsLocationCar.direction <= 337.5) {
                        text3.setText(R.string.my_car_direction_NW);
                    }

                    SimpleDateFormat df_MMdd = new SimpleDateFormat("MM-dd HH:mm");
                    Date tmpDate = new Date();
                    tmpDate.setTime(gpsLocationCar.timestamp * 1000L);
                    String stringDateTime = df_MMdd.format(tmpDate);

                    text5.setText(stringDateTime);
                }
                if (deviceDetail != null) {
                    textTop.setText(deviceDetail.getDevDiscriptor());
                }

            }
            // Both branches inflate a view, so a non-null view is returned.
            return view;
        }
    }
}
