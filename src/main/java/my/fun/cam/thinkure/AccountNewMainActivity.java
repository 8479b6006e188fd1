package my.fun.cam.thinkure;

import de.hdodenhof.circleimageview.CircleImageView;
import android.app.Activity;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.view.GestureDetector;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ValtaBex.Core.NVSConnection;
import com.ralnoria.cam_ctrl.AlarmGlobalConfigureResult;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.lockclient.MyLockClient;
import com.ralnoria.pcs.PCSKeyManager;
import com.ralnoria.usersysclient.DeviceDetail;
import com.ralnoria.usersysclient.SystemMessage;
import java.util.ArrayList;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import com.example.androidalarmtarget_account.AlarmRecordFileManager;
import com.example.androidalarmtarget_account.NotificationActivity;
import com.ralnoria.cam_ctrl.AlarmPlan;
import com.ralnoria.cam_ctrl.AlarmPlanResponse;
import com.ralnoria.cam_ctrl.DevExternalStorageResult;
import com.ralnoria.cam_ctrl.DevModuleFromCloud;
import com.ralnoria.cam_ctrl.DeviceAbilityResult;
import com.ralnoria.cam_ctrl.FirmwareVersionResult;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleListResponse;
import com.ralnoria.doorbellclient.doorbellclient;
import com.ralnoria.pcs.ClientAuthCtx;
import com.ralnoria.pcs.CloudDiskType;
import com.ralnoria.provice_center.UserClientServerCollection;
import com.ralnoria.usersysclient.AlarmRegisterContext;
import com.ralnoria.usersysclient.DeviceDiscriptor;
import com.ralnoria.usersysclient.DeviceOnlineStatus;
import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.IPLocation;
import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many lists, adapters and connections below are static, so they outlive any single instance of
 * this activity and are shared by every instance in the process.
 */
public class AccountNewMainActivity extends Activity {
    static final String _TAG_ = "myu";
    public int isVirtualGW = 0;
    dbHelper SQLHelper;
    SQLiteDatabase db;

    public static int isDisableUnsupportedFunction = 0;
    private static final int MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM = 9987656;

    final int MY_MESSAGE_DEV_STAY = 39453453;
    ImageButton imageAddSensor = null;


    /**
     * Static and created once when the class loads, so its contents remain when the activity is
     * recreated.
     */
    public static ArrayList<RFModuleInfo> list1 = new ArrayList<RFModuleInfo>();

    public static String cameraIDtoShow = "";

    /**
     * Static list holding the modules that are displayed; the Home, NotHome and Lock lists below
     * are kept apart from it.
     */
    public static ArrayList<AccountCameraListActivity.MY_MODULE> moduleListDisplay = new ArrayList<AccountCameraListActivity.MY_MODULE>();
    private static ArrayList<AccountCameraListActivity.MY_MODULE> moduleListDisplayHome = new ArrayList<AccountCameraListActivity.MY_MODULE>();
    private static ArrayList<AccountCameraListActivity.MY_MODULE> moduleListDisplayNotHome = new ArrayList<AccountCameraListActivity.MY_MODULE>();
    private static ArrayList<AccountCameraListActivity.MY_MODULE> moduleListDisplayLock = new ArrayList<AccountCameraListActivity.MY_MODULE>();
    Long moduleIDLock = (long) -1;
    String moduleNameLock = "";
    ArrayList<Long> listLockShowAdvance = new ArrayList<Long>();
    ArrayList<MyLockBaseInfo_n> listLockBaseInfo = new ArrayList<MyLockBaseInfo_n>();
	
	/**
	 * Pairs a lock's base info with its module ID. An ID of -1 means the entry has not yet been
	 * tied to a module.
	 */
	class MyLockBaseInfo_n
    {
        /**
         * Stays null until filled, so readers need to check it before use.
         */
        MyLockClient.MyLockBaseInfo info = null;
        /**
         * Starts at -1 until a real module ID is set; as a boxed Long it must be compared with
         * equals rather than ==.
         */
        Long moduleID = -1L;
		MyLockBaseInfo_n() {
			info = null;
			moduleID = (long) -1;
		}
    }
    ArrayList<MyLockClient.MyVGWModuleStatus> listVGWModuleStatus = new ArrayList<MyLockClient.MyVGWModuleStatus>();


    /**
     * Static, so it keeps the last value across instances of the activity; null until first set.
     */
    static WifiInfo lastWifiInfo = null;

    private static ArrayList<RFModuleInfo> listRFModule = new ArrayList<RFModuleInfo>();

    /**
     * Static adapters stay null until assigned and are shared by every instance of the activity.
     */
    private static AccountModuleListItemAdapter adapterAccessory = null;
    private static AccountModuleListItemAdapter adapterAccessoryHome = null;
    private static AccountModuleListItemAdapterLock adapterAccessoryLock = null;

    // Account camera checking
    public static class AccountCameraChecking {
        public String id;
        public int statusChecking = 0;
        public int countChecking = 0;
        public int isAgain = 0;
    }

    public static ArrayList<AccountCameraChecking> listCameraChecking = new ArrayList<AccountCameraChecking>();
    /**
     * Static counters shared by all instances of the activity; both start at 0.
     */
    static int requestSeqConnect = 0;
    static int requestSeqConnectLast = 0;

    /**
     * Both connections start as null and are shared through static fields, so callers need to
     * check them before use.
     */
    public static NVSConnection mNVSConnection = null;
    public static NVSConnection mNVSConnectionConnecting = null;
    /**
     * A single key manager is created when the class loads and is shared by all instances.
     */
    public static PCSKeyManager pcsKeyManager2 = new PCSKeyManager();

    ListView listAccessory = null;
    ListView listAccessoryHome = null;
    ListView listLock = null;

    private static boolean isProgress = false;

    private ProgressDialog progressDialog;

    LinearLayout layoutMenuOperation;
    LinearLayout layoutMenuOperationCamera;

    TextView textCallLog_Alarm;
    ScrollView myScrollView = null;
    FrameLayout layoutTop1;
    FrameLayout layoutTop2;
    FrameLayout layoutTop3;
    FrameLayout layoutTop4;
    FrameLayout layoutTop5;
    FrameLayout layoutTop6;

    FrameLayout layoutHomeList;
    FrameLayout layoutSensorList;
    FrameLayout layoutLockList;

    FrameLayout layoutChecking;

    public static final int MY_REQUEST_CODE_ADD_CAMERA_WIFI = 6;

    static int requestSeq = 0;

    String cameraIDAddLast;

    /**
     * Blank final path: it must be set in every constructor and cannot change afterwards.
     */
    private final String SNAP_DIR_PATH;

	/**
	 * Pairs a device ID with a snapshot image; the ID starts as an empty string rather than null.
	 */
	public class MyDeviceSnap {
		public BitmapDrawable  tmpSnap 	= null;
		public String           deviceID = "";
	}
    ArrayList<MyDeviceSnap> listMyDeviceSnap;
	
	int isDoorbell = 0;
    String cameraIDtoShow_ = "";
    int isRingDisable = 0;
    AccountCameraListActivity.AccountCameraInfo cameraInfoLastAdd = null;

    int allSensorEnable = -1;

    /**
     * Inner class used with listModuleException; moduleID and exception both start at 0.
     */
    public class MyModuleExcpetion {
        public long moduleID = 0;
        public int exception = 0;
    }
    ArrayList<MyModuleExcpetion> listModuleException;
    AlarmGlobalConfigureResult.AlarmGlobalConfigure alarmGlobalConf = null;

    /**
     * Length of the online-check countdown in ticks. Each tick is 1600 ms, so a full count of 120
     * lasts about 192 seconds.
     */
    final int MY_COUNT_CAMERA_CHECK = 120;
    private int moduleListOK = -1;
    ArrayList<AccountCameraListActivity.MyLocalModuleList> myLocalModuleList = new ArrayList<AccountCameraListActivity.MyLocalModuleList>();

    private ArrayList<dbHelper.MyAlarmStruct> records;
    // Touch coordinates for swipe handling
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    GestureDetector mGestureDetector;

    int isDeviceGetVersionOnline = 0;
    ImageView imageDeviceOnline = null;
    ImageView imageDeviceOffline = null;

    String deviceLastUpdateInfo = "";

    Button buttonNoRecentAlarm = null;
    LinearLayout layoutCloudStorage = null;
    int isLastSnap = 0;

    String modelUnknownType = "";
    RFModuleInfo modulteAdd = new RFModuleInfo();
    String cameraShowAdvance = "";

    ImageButton buttonMotionDetectDoorbell = null;
    ImageButton buttonMotionDetectCam = null;
    ImageButton buttonDeviceArm = null;
    ImageButton buttonDeviceDisarm = null;
    ImageButton buttonDeviceStay = null;
    String deviceVersion = "";
    ImageButton buttonNoDisturb = null;
    TextView textNoDisturb = null;
    ImageButton buttonAcceptCall = null;
    TextView textAcceptCall = null;
    String account = "";
    String password = "";
    FrameLayout layoutLeftDevice = null;
    FrameLayout layoutRightDevice = null;

    ArrayList<AccountCameraListActivity.MySensorAlarmPlan> listSensorAlarmPlan = new ArrayList<AccountCameraListActivity.MySensorAlarmPlan>();
    int isNewMosquitto = 0;

    CircleImageView imageLastSnap = null;

    final int MY_MESSAGE_REGISTER_ALARM_RESULT = 90345434;
    final int MY_MESSAGE_LOCK_ARM = 89345345;
    final int MY_MESSAGE_LOCK_DISARM = 93473043;
    final int MY_MESSAGE_UNLOCK_RESULT = 88893453;

    final int MY_MESSAGE_CHECK_CAMERA = 2020;
    final int MY_MESSAGE_CHECK_CAMERA3 = 2022;

    final int MY_MESSAGE_GET_EXT_STORAGE = 87983535;
    final int MY_MESSAGE_SET_CONFIG = 3001;
    final int MY_MESSAGE_SET_CONFIG_MD = 845994509;
    int countRequestUpdateThirdPass = 0;
    final int MY_MESSAGE_RequestUpdateThirdPass = 5445645;

    int countRequestUpdateThirdPass_firebase = 0;
    final int MY_MESSAGE_RequestUpdateThirdPass_firebase = 58375032;

    final int MY_MESSAGE_GET_ACCESSORY_LIST = 2099;
    final int MY_MESSAGE_GET_ACCESSORY_LIST_2 = 77743;
    final int MY_REQUEST_CODE_ADD_DEVICE_NEW = 39453;

    final int MY_REQUEST_CODE_ADD_CAMERA = 0;
    final int MY_REQUEST_CODE_USER_INFO = 3;
    final int MY_REQUEST_CODE_CLOUD_DATA = 4;
    final int MY_REQUEST_CODE_CAMERA_INFO = 2;
    final int MY_REQUEST_CODE_CLOUD_STORAGE = 5;
    final int MY_REQUEST_CODE_CONNECT_CAMERA = 1;
    final int MY_REQUEST_ACCESSORY_LIST = 6;

    private final int MY_MESSAGE_GET_NOTIFICATION_LIST_DOOR_BELL = 435345345;
    private final int MY_MESSAGE_GET_NOTIFICATION_LIST_DOOR_BELL_BACK = 435234245;
    private final int MY_MESSAGE_GET_DEV_LIST_RESULT = 3845345;
    private final int MY_MESSAGE_GET_DEV_LIST_RESULT_FIRST = 384345745;
    private final int MY_MESSAGE_UPDATE_DEVICE_ALARM_REGISTER;
    final int MY_MESSAGE_GET_CLOUD_STORAGE_LIST_RESULT;
    private final int MY_MESSAGE_UPDATE_DEVICE_LOCATION;
    final int MY_MESSAGE_DELETE_CAMERA_RESULT = 2004;
    final int MY_MESSAGE_REMOVE_SHARE_CAMERA_RESULT;
    private final int MY_MESSAGE_UPDATE_DEVICE_RESULT;
    private final int MY_MESSAGE_UPDATE_NOTIFICATION_LIST;
    final int MY_MESSAGE_CHECKING_CAMERA;
    final int MY_MESSAGE_GET_MODULE_FROM_CLOUD;
    final int MY_MESSAGE_SET_CONFIG_ONE_ON;
    final int MY_MESSAGE_SET_CONFIG_ONE_OFF;
    final int MY_MESSAGE_SET_CONFIG_ONE_ERR;
    final int MY_MESSAGE_SET_CONFIG_ONE_ON_BACK;
    final int MY_MESSAGE_SET_CONFIG_ONE_OFF_BACK;
    final int MY_MESSAGE_SET_CONFIG_ONE_ERR_BACK;
    final int MY_MESSAGE_SET_CONFIG_ONE_ENABLE;
    final int MY_MESSAGE_SET_CONFIG_ONE_DISABLE;
    final int MY_MESSAGE_CLEAR_EXCEPTION;
    final int MY_MESSAGE_DEL_MODULE;
    final int MY_MESSAGE_SET_MODULE_TYPE;
    final int MY_MESSAGE_GET_MODULE_LIST;
    final int MY_REQUEST_SHOW_SENSOR_SETTING;

    private String lastDoorbellMessage;
    ArrayList<AccountCameraListActivity.AccountCameraInfo> myDevList;
    private ArrayList<SystemMessage> recordNotifications;
    private ArrayList<String> recordDoorBell;
    int currentDeviceIndex;
    int connectNVSCount;
    AccountCameraListActivity.AccountCameraInfo currentDeviceInfo;
    DeviceDetail deviceDetail;
    NotificatoinItemAdapterNew adapter2;
    NotificatoinItemAdapterDoorbell adapterDoorbell;
    public AccountCameraListActivity.AccountCameraInfo cameraConnecting;
    TextView textDeviceName;
    ImageButton buttonDeviceLeft;
    ImageButton buttonDeviceRight;
    TextView textDeviceLocation;
    ImageView imageArm;
    ListView listNotifiction;
    TextView textDeviceStatus;
    /**
     * Final handler: it is assigned once during construction and cannot be replaced later.
     */
    private final Handler handler;
    FrameLayout layoutCameraProgress;

    /**
     * The constructor sets message codes and initial state on fields declared elsewhere in the
     * class, and it creates the handler. The handler is therefore bound to the thread that
     * constructs the activity.
     */
    public AccountNewMainActivity() {
        MY_MESSAGE_UPDATE_DEVICE_ALARM_REGISTER = 43456434;
        MY_MESSAGE_GET_CLOUD_STORAGE_LIST_RESULT = 2010;
        MY_MESSAGE_UPDATE_DEVICE_LOCATION = 34958304;
        MY_MESSAGE_REMOVE_SHARE_CAMERA_RESULT = 2001;
        MY_MESSAGE_UPDATE_DEVICE_RESULT = 389734534;
        MY_MESSAGE_UPDATE_NOTIFICATION_LIST = 84789534;
        MY_MESSAGE_CHECKING_CAMERA = 2023;
        MY_MESSAGE_GET_MODULE_FROM_CLOUD = 777755553;
        MY_MESSAGE_SET_CONFIG_ONE_ON = 3002234;
        MY_MESSAGE_SET_CONFIG_ONE_OFF = 3003646;
        MY_MESSAGE_SET_CONFIG_ONE_ERR = 34767683;
        MY_MESSAGE_SET_CONFIG_ONE_ON_BACK = 13002234;
        MY_MESSAGE_SET_CONFIG_ONE_OFF_BACK = 13003646;
        MY_MESSAGE_SET_CONFIG_ONE_ERR_BACK = 13563646;
        MY_MESSAGE_SET_CONFIG_ONE_ENABLE = 3002;
        MY_MESSAGE_SET_CONFIG_ONE_DISABLE = 3003;
        MY_MESSAGE_CLEAR_EXCEPTION = 884433221;
        MY_MESSAGE_DEL_MODULE = 345346;
        MY_MESSAGE_SET_MODULE_TYPE = 84394534;
        MY_MESSAGE_GET_MODULE_LIST = 5467;
        MY_REQUEST_SHOW_SENSOR_SETTING = 39850323;
        lastDoorbellMessage = "";
        myDevList = new ArrayList<>();
        recordNotifications = new ArrayList<>();
        recordDoorBell = new ArrayList<>();
        currentDeviceIndex = -1;
        connectNVSCount = 0;
        currentDeviceInfo = null;
        deviceDetail = null;
        adapter2 = null;
        adapterDoorbell = null;
        cameraConnecting = null;
        db = null;
        textDeviceName = null;
        buttonDeviceLeft = null;
        buttonDeviceRight = null;
        textDeviceLocation = null;
        imageArm = null;
        listNotifiction = null;
        textDeviceStatus = null;
        layoutHomeList = null;
        layoutSensorList = null;
        layoutLockList = null;
        listModuleException = new ArrayList<>();
        // The no-argument Handler uses the Looper of the constructing thread. That is why the code
        // below can touch views directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ValtaBexApplication.MyLog("mlog", "myu", "AccountNewMain handleMessage " + msg.what + " " + msg.arg2 + " " + msg.arg1 + " " + msg.obj + " " + requestSeq);
                ValtaBexApplication.MyLog("e", "myu", "AccountNewMain handleMessage isFinishing" + isFinishing());
                // Messages that arrive after the activity starts finishing are dropped, so no
                // dialog is built on a window that is going away.
                if (isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    // Runs the online check off the UI thread. The result comes back as
                    // MY_MESSAGE_CHECK_CAMERA3, with the check status in arg1 and the same
                    // checking object in obj.
                    case MY_MESSAGE_CHECK_CAMERA: {
                        final AccountCameraChecking tmpCamChecking = (AccountCameraChecking) msg.obj;
                        ValtaBexApplication.MyLog("e", "myu", "tmpCamChecking " + tmpCamChecking.id);
                        new Thread(new Runnable() {
                            public void run() {
                                Message msg = new Message();
                                int retValue = CheckCameraOnline(tmpCamChecking.id, tmpCamChecking.isAgain);
                                msg.what = MY_MESSAGE_CHECK_CAMERA3;
                                msg.arg1 = retValue;
                                msg.obj = tmpCamChecking;
                                handler.sendMessage(msg);
                            }
                        }).start();
                        break;
                    }
                    // Handles the result of one online check. The matching entry is removed from
                    // listCameraChecking so the tick stops drawing it. Only the first entry with
                    // that ID is handled.
                    case MY_MESSAGE_CHECK_CAMERA3: {
                        if (layoutChecking != null) {
                            layoutChecking.setVisibility(View.GONE);
                        }
                        AccountCameraChecking tmpCamChecking2 = (AccountCameraChecking) msg.obj;
                        ValtaBexApplication.MyLog("e", "myu", "tmpCamChecking2 " + tmpCamChecking2.id);
                        for (int i = 0; i < listCameraChecking.size(); i++) {
                            if (listCameraChecking.get(i).id.equals(tmpCamChecking2.id)) {
                                final String cameraIDAddAgain = listCameraChecking.get(i).id;
                                listCameraChecking.remove(i);

                                // A result of 0 offers to set the device location. Any other
                                // result offers to keep waiting, which re-queues the check.
                                if (msg.arg1 == 0) {
                                    final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialogView.setContentView(R.layout.account_dialog_yes_no);
                                    dialogView.setCancelable(false);
                                    TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                    Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
                                    buttonCancel.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialogView.dismiss();
                                        }
                                    });
                                    buttonConfirm.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialogView.dismiss();
                                            Intent intent = new Intent(AccountNewMainActivity.this, AccountCameraMapActivity.class);
                                            Bundle bundle = new Bundle();

                                            bundle.putString("cameraID", cameraIDAddAgain);
                                            bundle.putString("password", password);
                                            bundle.putString("account", account);
                                            // cameraInfoLastAdd is set by the checking tick when
                                            // the current device is the one being checked. This
                                            // dialog relies on that having happened earlier.
                                            bundle.putString("dev_name", cameraInfoLastAdd.name);
                                            bundle.putString("dev_desc", "");
                                            bundle.putString("isFromAdd", "1");

                                            intent.putExtras(bundle);
                                            startActivityForResult(intent, 8765);
                                        }
                                    });

                                    textView.setText(R.string.my_set_device_location);
                                    dialogView.show();
                                } else {
                                    final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialogView.setContentView(R.layout.account_dialog_yes_no);
                                    dialogView.setCancelable(false);
                                    TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                    Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
                                    buttonCancel.setText(R.string.my_keep_waiting);
                                    buttonConfirm.setText(R.string.my_add_again);
                                    buttonCancel.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialogView.dismiss();

                                            // "Keep waiting" adds the camera back with a full
                                            // countdown, status 0 and isAgain=1. The next tick
                                            // then starts a new check.
                                            AccountCameraChecking tmpCamChecking = new AccountCameraChecking();
                                            tmpCamChecking.id = cameraIDAddAgain;
                                            tmpCamChecking.statusChecking = 0;
                                            tmpCamChecking.countChecking = MY_COUNT_CAMERA_CHECK;
                                            tmpCamChecking.isAgain = 1;
                                            listCameraChecking.add(tmpCamChecking);

                                            // The tick stops rescheduling itself when the list
                                            // becomes empty, so it has to be restarted here.
                                            handler.sendEmptyMessageDelayed(MY_MESSAGE_CHECKING_CAMERA, 1600);
                                        }
                                    });
                                    buttonConfirm.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialogView.dismiss();
                                        }
                                    });

                                    textView.setText(AccountNewMainActivity.this.getString(R.string.account_check_camera_error));
                                    dialogView.show();
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 2023: { // MY_MESSAGE_CHECKING_CAMERA
                        // Each tick lowers every countdown by one. A count that would drop below
                        // zero wraps back to MY_COUNT_CAMERA_CHECK: 0 becomes 120.
                        for (int i = 0; i < listCameraChecking.size(); i++) {
                            int tmpCount = listCameraChecking.get(i).countChecking - 1;
                            if (tmpCount < 0) {
                                tmpCount = MY_COUNT_CAMERA_CHECK;
                            }
                            listCameraChecking.get(i).countChecking = tmpCount;
                        }
                        if (listCameraChecking.size() > 0) {
                            // Only the device shown now is drawn. currentDeviceInfo must be
                            // non-null whenever the list has entries.
                            AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
                            int isCameraChecking = 0;
                            AccountCameraChecking tmpCamChecking = null;
                            for (int i = 0; i < listCameraChecking.size(); i++) {
                                tmpCamChecking = listCameraChecking.get(i);
                                if (tmpCamChecking.id.equals(tmpCameraMy.id)) {
                                    cameraInfoLastAdd = tmpCameraMy;
                                    // Status 0 means not started and status 1 means a check is
                                    // running. Any other status is not drawn.
                                    if ((tmpCamChecking.statusChecking == 0) || (tmpCamChecking.statusChecking == 1)) {
                                        isCameraChecking = 1;
                                        ValtaBexApplication.MyLog("e", "myu", "tmpCamChecking.countChecking " + tmpCamChecking.countChecking + " " + tmpCamChecking.id);

                                        int tmpWidth = layoutChecking.getWidth();
                                        ValtaBexApplication.MyLog("e", "myu", "layoutChecking " + tmpWidth);
                                        if (tmpWidth > 0) {
                                            // progress bar shrinks from the right as the countdown runs
                                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tmpCamChecking.countChecking * tmpWidth / MY_COUNT_CAMERA_CHECK, layoutCameraProgress.getHeight());
                                            params.gravity = Gravity.RIGHT;
                                            layoutCameraProgress.setLayoutParams(params);
                                        }

                                        break;
                                    }
                                }
                            }

                            if (isCameraChecking == 1) {
                                layoutChecking.setVisibility(View.VISIBLE);
                                // Changing status 0 to 1 starts the background check only once per
                                // entry. Later ticks just redraw the bar.
                                if (tmpCamChecking.statusChecking == 0) {
                                    tmpCamChecking.statusChecking = 1;
                                    Message msgCheck = new Message();
                                    msgCheck.what = MY_MESSAGE_CHECK_CAMERA;
                                    msgCheck.obj = tmpCamChecking;
                                    handler.sendMessage(msgCheck);
                                }
                            }

                            // The next tick is scheduled only while some camera is still being
                            // checked.
                            handler.sendEmptyMessageDelayed(MY_MESSAGE_CHECKING_CAMERA, 1600);
                        }

                        break;
                    }
                    case MY_MESSAGE_RequestUpdateThirdPass:
                        new Thread(new Runnable() {

                            public void run() {
                                // The counter grows on every run, including retries, so the first
                                // run sees 1.
                                countRequestUpdateThirdPass++;
                                try {

                                    String tmpHuaweiToken = SystemParameterUtil
                                            .getHuaweiToken(getApplicationContext());

                                    ValtaBexApplication.MyLog("mlog", "myu",
                                            "AccountNewMainActivity tmpHuaweiToken "
                                                    + tmpHuaweiToken);

                                    // A new doorbellclient is built for each registration with the
                                    // account server addresses.
                                    if (tmpHuaweiToken.length() > 0) {
                                        ValtaBexApplication.mydoorbellclient = new doorbellclient(SystemParameterUtil
                                                .getAccountServerAddress(getApplicationContext()), SystemParameterUtil
                                                .getAccountServerAddress2(getApplicationContext()), null, null);
                                        ValtaBexApplication.mydoorbellclient.RequestUpdateThirdPass(
                                                ValtaBexApplication.getLocaldeviceId(getApplicationContext()),
                                                account, password, tmpHuaweiToken);
                                    } else {
                                        // While no token is available yet, this retries every
                                        // second. It gives up after 20 runs.
                                        if (countRequestUpdateThirdPass < 20) {
                                            handler.sendEmptyMessageDelayed(MY_MESSAGE_RequestUpdateThirdPass, 1000);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }).start();
                        break;
                    case MY_MESSAGE_RequestUpdateThirdPass_firebase:
                        new Thread(new Runnable() {

                            public void run() {
                                countRequestUpdateThirdPass_firebase++;
                                try {
                                    String tmpGoogleToken = SystemParameterUtil.getGoogleToken(getApplicationContext());
                                    ValtaBexApplication.MyLog("mlog", "myu",
                                            "AccountNewMainActivity tmpGoogleToken "
                                                    + tmpGoogleToken);

                                    if (tmpGoogleToken.length() > 0) {
                                        ValtaBexApplication.mydoorbellclient = new doorbellclient(SystemParameterUtil
                                                .getAccountServerAddress(getApplicationContext()), SystemParameterUtil
                                                .getAccountServerAddress2(getApplicationContext()), null, null);
                                        ValtaBexApplication.mydoorbellclient.RequestUpdateThirdPass_google(
                                                ValtaBexApplication.getLocaldeviceId(getApplicationContext()), account,
                                                password, tmpGoogleToken);
                                    } else {
                                        // Only the first run, while the count is still 1, sends a
                                        // placeholder token when no real token exists. Later runs
                                        // only retry, up to 20 times.
                                        if (countRequestUpdateThirdPass_firebase < 2) {
                                            ValtaBexApplication.mydoorbellclient.RequestUpdateThirdPass_google(
                                                    ValtaBexApplication.getLocaldeviceId(getApplicationContext()), account,
                                                    password, "XXXXXX");
                                        }
                                        if (countRequestUpdateThirdPass_firebase < 20) {
                                            handler.sendEmptyMessageDelayed(MY_MESSAGE_RequestUpdateThirdPass_firebase, 1000);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }).start();
                        break;
                    case MY_MESSAGE_GET_NOTIFICATION_LIST_DOOR_BELL_BACK: {
                        @SuppressWarnings("unchecked")
                        ArrayList<String> tmpList = (ArrayList<String>) msg.obj;
                        // The doorbell list is replaced only when its newest entry differs from
                        // lastDoorbellMessage. An empty or null list changes nothing except the
                        // background.
                        if ((tmpList != null) && (tmpList.size() > 0)) {
                            if (!lastDoorbellMessage.equals(tmpList.get(0))) {
                                recordDoorBell.clear();
                                recordDoorBell.addAll(tmpList);
                                adapterDoorbell.notifyDataSetChanged();
                                listNotifiction.setVisibility(View.VISIBLE);
                            }
                        }
                        UpdateListBackground();
                        break;
                    }

                    default:
                        break;
                }
                // Status replies sent in the background are always handled; other results only when they answer the latest request
                if (MY_MESSAGE_GET_ACCESSORY_LIST_2 == msg.what || MY_MESSAGE_SET_CONFIG_ONE_OFF_BACK == msg.what || MY_MESSAGE_SET_CONFIG_ONE_ON_BACK == msg.what || MY_MESSAGE_SET_CONFIG_ONE_ERR_BACK == msg.what || (msg.arg2 == requestSeq)) {
                    switch (msg.what) {
                        // Removing a shared camera and deleting a camera share one result handler.
                        // On success, the selection is cleared and the device list is reloaded
                        // after the user closes the dialog.
                        case 2001: // MY_MESSAGE_REMOVE_SHARE_CAMERA_RESULT
                        case MY_MESSAGE_DELETE_CAMERA_RESULT: {
                            isProgress = false;
                            setUIToWait(false);

                            if (msg.arg1 == 0) {
                                final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);
                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogView.dismiss();

                                        // The selection is reset before the reload so the
                                        // first-result logic picks a device again.
                                        currentDeviceIndex = -1;
                                        currentDeviceInfo = null;
                                        GetDevList(1);
                                    }
                                });
                                textView.setText(AccountNewMainActivity.this.getString(R.string.account_delete_camera_success));
                                dialogView.show();
                            } else {
                                final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);
                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {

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
                        case 2010: { // MY_MESSAGE_GET_CLOUD_STORAGE_LIST_RESULT
                            isProgress = false;
                            setUIToWait(false);

                            if (msg.arg1 == 0) {

                                ValtaBexApplication.MyLog("e", "myu", "MY_MESSAGE_GET_CLOUD_STORAGE_LIST_RESULT ok");

                                @SuppressWarnings("unchecked")
                                ArrayList<CloudDiskType> diskList = (ArrayList<CloudDiskType>) msg.obj;
                                for (int i = 0; i < diskList.size(); i++) {
                                    ValtaBexApplication.MyLog("e", "myu", "diskList.get(i).getTypeID(): " + diskList.get(i).getTypeID());
                                    ValtaBexApplication.MyLog("e", "myu", "diskList.get(i).getTypeName(): " + diskList.get(i).getTypeName());
                                    ValtaBexApplication.MyLog("e", "myu", "diskList.get(i).getTypeDiscriptor(): " + diskList.get(i).getTypeDiscriptor());
                                    ValtaBexApplication.MyLog("e", "myu", "diskList.get(i).getTypeLogo(): " + diskList.get(i).getTypeLogo());
                                }
                                // The disk type list is handed to the next screen through a static
                                // field before that screen starts.
                                AccountCloudStorageListActivity.cloudTypeListAll = diskList;


                                Intent intent = new Intent(AccountNewMainActivity.this, AccountCloudStorageListActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("account", account);
                                bundle.putString("password", password);

                                intent.putExtras(bundle);
                                AccountNewMainActivity.this.startActivityForResult(intent, MY_REQUEST_CODE_CLOUD_STORAGE);
                            } else {
                                // Result -507 falls back to checking the camera's cloud status
                                // directly. If the status reports a type greater than 0, the cloud
                                // data list opens.
                                if (msg.arg1 == -507) {
                                    runOnUiThread(new Runnable() {

                                        public void run() {
                                            // This already runs on the UI thread; posting it shows
                                            // the wait state before the worker starts.
                                            isProgress = true;
                                            setUIToWait(true);
                                        }
                                    });
                                    new Thread(new Runnable() {
                                        public void run() {
                                            ClientAuthCtx ctx = new ClientAuthCtx();
                                            ctx.setCamID(currentDeviceInfo.id);
                                            ctx.setGroupID(currentDeviceInfo.sn);
                                            ctx.setUserName(account);
                                            ctx.setPass(password);
                                            Map<String, String> pcsStatus = null;

                                            try {
                                                // When no cloud server is stored yet, it is looked
                                                // up once through the name server and saved for
                                                // later calls.
                                                if (SystemParameterUtil.getCloudServerIP(getApplicationContext()).length() == 0) {
                                                    UserClientServerCollection set = new UserClientServerCollection();
                                                    int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(getApplicationContext()), set);
                                                    if (retTmp == 0) {
                                                        String tmpServer = set.getUserSysServer().getServerUrl();
                                                        SystemParameterUtil.setCloudServerIP(getApplicationContext(), tmpServer);
                                                    }
                                                }
                                                // The status query is skipped if the lookup also
                                                // found no server, which leaves pcsStatus null.
                                                if (SystemParameterUtil.getCloudServerIP(getApplicationContext()).length() > 0) {
                                                    PCSKeyManager pcsKeyManager = new PCSKeyManager();
                                                    pcsStatus = pcsKeyManager.CheckCameraPCSStatus("http://" + SystemParameterUtil.getCloudServerIP(getApplicationContext()) + ":8080/CloudAlarmCenter/GetAuthstatusAction.action", ctx);
                                                }
                                            } catch (ClientProtocolException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            ValtaBexApplication.MyLog("e", "myu", "pcsStatus " + pcsStatus);
                                            // Both pcs_register and pcs_type must be present
                                            // before the camera's cloud state is changed.
                                            if ((pcsStatus != null) && (pcsStatus.get("pcs_register") != null) && (pcsStatus.get("pcs_type") != null)) {
                                                currentDeviceInfo.cloudStorageOpened = Integer.parseInt(pcsStatus.get("pcs_type"));

                                                ValtaBexApplication.MyLog("e", "myu", "send MY_MESSAGE_DISPLAY_CAMERA_LIST");
                                                if (currentDeviceInfo.cloudStorageOpened > 0) {
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            Intent intent = new Intent(AccountNewMainActivity.this, AccountCloudDataListActivity.class);
                                                            Bundle bundle = new Bundle();

                                                            bundle.putString("cameraSN", currentDeviceInfo.sn);
                                                            bundle.putString("cameraID", currentDeviceInfo.id);
                                                            bundle.putString("cameraName", currentDeviceInfo.name);
                                                            bundle.putString("account", account);
                                                            bundle.putString("password", password);
                                                            bundle.putInt("cameraType", currentDeviceInfo.type);
                                                            bundle.putInt("cloudStorageOpened", currentDeviceInfo.cloudStorageOpened);

                                                            intent.putExtras(bundle);
                                                            AccountNewMainActivity.this.startActivityForResult(intent, MY_REQUEST_CODE_CLOUD_DATA);
                                                        }
                                                    });
                                                }

                                            }
                                        }
                                    }).start();
                                } else {
                                    final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialogView.setContentView(R.layout.account_dialog);
                                    dialogView.setCancelable(false);
                                    TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                    buttonCancel.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialogView.dismiss();
                                        }
                                    });

                                    textView.setText(com.ralnoria.pcs.ERROR_CODE.CodeMessage(msg.arg1));
                                    dialogView.show();
                                }
                            }
                            break;
                        }
                        case MY_MESSAGE_GET_ACCESSORY_LIST:
                        case MY_MESSAGE_GET_ACCESSORY_LIST_2: {
                            // Both accessory results scroll to the top first. The second code also
                            // gets past the request sequence check, so background refreshes land
                            // here.
                            myScrollView.scrollTo(0, 0);
                            if (msg.arg1 == 0) {
                                @SuppressWarnings("unchecked")
                                ArrayList<RFModuleCustomInfo> list = (ArrayList<RFModuleCustomInfo>) msg.obj;
                                if (list.size() > 0) {
                                    for (int i = 0; i < list.size(); i++) {
                                        AccountCameraListActivity.MY_MODULE tmpModule = new AccountCameraListActivity.MY_MODULE();

                                        tmpModule.customInfo = list.get(i);
                                        tmpModule.info = null;
                                        tmpModule.loadingStatus = 0;
                                        for (int j = 0; j < listRFModule.size(); j++) {
                                            // The module info is matched by ID. If several entries
                                            // match, the last one wins, and info stays null when
                                            // none match.
                                            if (tmpModule.customInfo.getID() == listRFModule.get(j).getID()) {
                                                tmpModule.info = listRFModule.get(j);
                                            }
                                        }

                                        // Modules of categories 4, 48, 6 and 49 are not added to
                                        // the display list here.
                                        if ((tmpModule.customInfo.getCategory() != 4) && (tmpModule.customInfo.getCategory() != 48)
                                                && (tmpModule.customInfo.getCategory() != 6) && (tmpModule.customInfo.getCategory() != 49)) {
                                            int isExist = 0;
                                            for (int iX = 0; iX < moduleListDisplay.size(); iX++) {
                                                if (tmpModule.customInfo.getID() == moduleListDisplay.get(iX).customInfo.getID()) {
                                                    ValtaBexApplication.MyLog("e", "myu", "moduleListDisplay.get(iX).customInfo.getID() exist skip " + moduleListDisplay.get(iX).customInfo.getID());
                                                    // An existing entry of category 31 or 5 is kept as
                                                    // it is, with its info and loading status, and is
                                                    // not replaced by the new entry.
                                                    if ((tmpModule.customInfo.getCategory() != 31) && (tmpModule.customInfo.getCategory() != 5)) {
                                                        moduleListDisplay.set(iX, tmpModule);
                                                    }
                                                    isExist = 1;
                                                    break;
                                                }
                                            }

                                            if (isExist == 0) {
                                                moduleListDisplay.add(tmpModule);
                                            }
                                        }

                                        if (currentDeviceInfo != null) {
                                            // allSensorEnable is a bit set rebuilt from zero. Bit
                                            // 1 means some counted sensor is enabled and bit 2
                                            // means some is disabled. For example, one enabled and
                                            // one disabled sensor gives 1|2 = 3.
                                            currentDeviceInfo.allSensorEnable = 0;
                                            int isLockExist = 0;
                                            for (int j = 0; j < moduleListDisplay.size(); j++) {
                                                if (moduleListDisplay.get(j).info != null) {
                                                    ValtaBexApplication.MyLog("e", "myu", "allSensorEnable moduleListDisplay.get(j).info.getEnable() " + cameraShowAdvance + " " + moduleListDisplay.get(j).info.getID() + " " + moduleListDisplay.get(j).info.getEnable());
                                                    ValtaBexApplication.MyLog("e", "myu", "allSensorEnable moduleListDisplay.get(j).info.getCategory() " + moduleListDisplay.get(j).info.getCategory());
                                                    // Categories 62, 4, 48, 5, 6 and 49 do not count
                                                    // toward allSensorEnable.
                                                    if ((moduleListDisplay.get(j).info.getCategory() != 62) && (moduleListDisplay.get(j).info.getCategory() != 4)
                                                            && (moduleListDisplay.get(j).info.getCategory() != 48) && (moduleListDisplay.get(j).info.getCategory() != 5)
                                                            && (moduleListDisplay.get(j).info.getCategory() != 6) && (moduleListDisplay.get(j).info.getCategory() != 49)) {
                                                        if (moduleListDisplay.get(j).info.getEnable() == 1) {
                                                            currentDeviceInfo.allSensorEnable = currentDeviceInfo.allSensorEnable | 1;
                                                        } else if (moduleListDisplay.get(j).info.getEnable() == 0) {
                                                            currentDeviceInfo.allSensorEnable = currentDeviceInfo.allSensorEnable | 2;
                                                        }
                                                    }

                                                    if (moduleListDisplay.get(j).info.getCategory() == 62) {
                                                        isLockExist = 1;
                                                    }
                                                }
                                            }

                                            // If only category 62 modules exist, no bit is set, so
                                            // the value is forced to 1.
                                            if ((isLockExist == 1) && (currentDeviceInfo.allSensorEnable == 0)) {
                                                currentDeviceInfo.allSensorEnable = 1;
                                            }
                                            ValtaBexApplication.MyLog("e", "myu", "cameraListAll.get(k).allSensorEnable " + cameraShowAdvance + " " + currentDeviceInfo.allSensorEnable);

                                            UpdateStatusUI();
                                        }

                                    }

                                    // The split lists are rebuilt from moduleListDisplay. The lock
                                    // list is touched only when locks are supported.
                                    if (ValtaBexApplication.isLockSupported == 1) {
                                        moduleListDisplayLock.clear();
                                    }
                                    moduleListDisplayHome.clear();
                                    moduleListDisplayNotHome.clear();
                                    for (int iTmp = 0; iTmp < moduleListDisplay.size(); iTmp++) {
                                        // Categories 5, 6, 31 and 45 go to the home list. Category
                                        // 62 goes to the lock list when locks are supported.
                                        // Everything else goes to the sensor list.
                                        if ((moduleListDisplay.get(iTmp).customInfo.getCategory() == 5)
                                                || (moduleListDisplay.get(iTmp).customInfo.getCategory() == 6)
                                                || (moduleListDisplay.get(iTmp).customInfo.getCategory() == 31)
                                                || (moduleListDisplay.get(iTmp).customInfo.getCategory() == 45)) {
                                            moduleListDisplayHome.add(moduleListDisplay.get(iTmp));
                                            ValtaBexApplication.MyLog("mlog", "myu", "moduleListDisplayHome.add " + moduleListDisplay.get(iTmp).customInfo.getID() + " " + moduleListDisplay.get(iTmp).customInfo.getCategory() + " " + currentDeviceInfo + " " + isDeviceGetVersionOnline);
                                            // The switch state of a home module is read only when
                                            // a current device exists and the device is online.
                                            if ((currentDeviceInfo != null) && (isDeviceGetVersionOnline == 1)) {
                                                final long moduleIDStatus = moduleListDisplay.get(iTmp).customInfo.getID();
                                                new Thread(new Runnable() {

                                                    public void run() {
                                                        ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

                                                        ArrayList<String> l = new ArrayList<String>();
                                                        int retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleStatus(currentDeviceInfo.id, moduleIDStatus, l);
                                                        // Codes -1113 and -1114 trigger a fresh login before
                                                        // the request is retried. Code -1117 skips the login
                                                        // and retries at once. The loop ends only when the
                                                        // request returns some other code.
                                                        while ((retValue == -1113) || (retValue == -1114) || (retValue == -1117)) {
                                                            if (retValue == -1117) {
                                                                retValue = 0;
                                                            } else {
                                                                ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                                                retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
                                                            }

                                                            if (retValue == 0) {
                                                                ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                                                retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleStatus(currentDeviceInfo.id, moduleIDStatus, l);
                                                            }

                                                        }
                                                        int retSwitch = -999;
                                                        ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleStatus retValue " + retValue);
                                                        ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleStatus l " + l.size());
                                                        if (l.size() > 0) {
                                                            ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleStatus l " + l.get(0));
                                                            String jsonString = l.get(0);
                                                            try {
                                                                int re = new JSONObject(jsonString).getInt("switch");
                                                                retSwitch = re;
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        // The switch value is read from the JSON reply. 0
                                                        // maps to OFF_BACK, 1 to ON_BACK, and any other
                                                        // value, including a missing or unparsable one
                                                        // (-999), maps to ERR_BACK. The BACK codes get past
                                                        // the request sequence check.
                                                        if (retSwitch == 0) {
                                                            Message msgS = new Message();
                                                            msgS.what = MY_MESSAGE_SET_CONFIG_ONE_OFF_BACK;
                                                            msgS.arg1 = retValue;
                                                            msgS.obj = moduleIDStatus;
                                                            handler.sendMessage(msgS);
                                                        } else if (retSwitch == 1) {
                                                            Message msgS = new Message();
                                                            msgS.what = MY_MESSAGE_SET_CONFIG_ONE_ON_BACK;
                                                            msgS.arg1 = retValue;
                                                            msgS.obj = moduleIDStatus;
                                                            handler.sendMessage(msgS);
                                                        } else {
                                                            Message msgS = new Message();
                                                            msgS.what = MY_MESSAGE_SET_CONFIG_ONE_ERR_BACK;
                                                            msgS.arg1 = retValue;
                                                            msgS.obj = moduleIDStatus;
                                                            handler.sendMessage(msgS);
                                                        }
                                                    }
                                                }).start();
                                            }
                                        } else {
                                            if (ValtaBexApplication.isLockSupported == 1) {
                                                if (moduleListDisplay.get(iTmp).customInfo.getCategory() == 62) {
                                                    moduleListDisplayLock.add(moduleListDisplay.get(iTmp));
                                                } else {
                                                    moduleListDisplayNotHome.add(moduleListDisplay.get(iTmp));
                                                }
                                            } else {
                                                moduleListDisplayNotHome.add(moduleListDisplay.get(iTmp));
                                            }
                                        }
                                    }

                                    ValtaBexApplication.MyLog("e", "myu", "adapterAccessory change " + adapterAccessory + " " + moduleListDisplay.size());
                                    if (ValtaBexApplication.isLockSupported == 1) {
                                        // The adapters are notified after the lists are rebuilt,
                                        // and each list view's height is recomputed to fit its
                                        // items inside the scroll view.
                                        adapterAccessoryLock.notifyDataSetChanged();
                                        setListViewHeightBasedOnItems(listLock);
                                    }

                                    adapterAccessory.notifyDataSetChanged();
                                    setListViewHeightBasedOnItems(listAccessory);

                                    adapterAccessoryHome.notifyDataSetChanged();
                                    setListViewHeightBasedOnItems(listAccessoryHome);

                                    if (ValtaBexApplication.isLockSupported == 1) {
                                        if (moduleListDisplayLock.size() == 0) {
                                            if (layoutLockList != null) {
                                                layoutLockList.setVisibility(View.GONE);
                                            }
                                        } else {
                                            // The lock section is shown only while the device is
                                            // online. It is hidden whenever there are no locks.
                                            if (layoutLockList != null && (isDeviceGetVersionOnline == 1)) {
                                                layoutLockList.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }

                                    if (moduleListDisplayHome.size() == 0) {
                                        if (layoutHomeList != null) {
                                            layoutHomeList.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (layoutHomeList != null) {
                                            layoutHomeList.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    if (moduleListDisplayNotHome.size() == 0) {
                                        if (layoutSensorList != null) {
                                            layoutSensorList.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (layoutSensorList != null) {
                                            layoutSensorList.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    // An empty result clears the split lists but leaves
                                    // moduleListDisplay as it is.
                                    if (ValtaBexApplication.isLockSupported == 1) {
                                        moduleListDisplayLock.clear();
                                    }
                                    moduleListDisplayHome.clear();
                                    moduleListDisplayNotHome.clear();

                                    if (ValtaBexApplication.isLockSupported == 1) {
                                        adapterAccessoryLock.notifyDataSetChanged();
                                        setListViewHeightBasedOnItems(listLock);
                                    }

                                    adapterAccessory.notifyDataSetChanged();
                                    setListViewHeightBasedOnItems(listAccessory);

                                    adapterAccessoryHome.notifyDataSetChanged();
                                    setListViewHeightBasedOnItems(listAccessoryHome);

                                    if (ValtaBexApplication.isLockSupported == 1) {
                                        if (moduleListDisplayLock.size() == 0) {
                                            if (layoutLockList != null) {
                                                layoutLockList.setVisibility(View.GONE);
                                            }
                                        } else {
                                            if (layoutLockList != null && (isDeviceGetVersionOnline == 1)) {
                                                layoutLockList.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }

                                    if (moduleListDisplayHome.size() == 0) {
                                        if (layoutHomeList != null) {
                                            layoutHomeList.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (layoutHomeList != null) {
                                            layoutHomeList.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    if (moduleListDisplayNotHome.size() == 0) {
                                        if (layoutSensorList != null) {
                                            layoutSensorList.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (layoutSensorList != null) {
                                            layoutSensorList.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            } else {
                                isProgress = false;
                                setUIToWait(false);
                                final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);
                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                    }
                                });

                                textView.setText("" + com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(msg.arg1));
                                dialogView.show();
                            }

                            // About 1.5 s later, the wait state is cleared and the view scrolls
                            // back to the top, unless the activity is finishing. This happens for
                            // every accessory result, success or failure.
                            new Thread(new Runnable() {

                                public void run() {
                                    try {
                                        Thread.sleep(1500);
                                    } catch (Exception e) {
                                    }
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (isFinishing()) {
                                                return;
                                            }
                                            isProgress = false;
                                            setUIToWait(false);

                                            // The scroll view is looked up again, so a missing
                                            // view is tolerated here.
                                            myScrollView = (ScrollView) findViewById(R.id.myScrollView);
                                            if (myScrollView != null) {
                                                ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_ACCESSORY_LIST myScrollView " + myScrollView);
                                                myScrollView.fullScroll(View.FOCUS_UP);
                                            }


                                            if (myScrollView != null) {
                                                myScrollView.scrollTo(0, 0);
                                            }
                                        }
                                    });
                                }
                            }).start();
                            break;
                        }
                        case MY_MESSAGE_SET_CONFIG: {
                            isProgress = false;
                            setUIToWait(false);
                            if (msg.arg1 == 0) {
                                // A successful configuration change reloads the accessory list to
                                // show the new state.
                                GetAccessoryList(1);
                            } else {
                                final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);
                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                    }
                                });
                                textView.setText("" + com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(msg.arg1));
                                dialogView.show();
                            }
                            break;
                        }
                        // On success, the module is marked enabled locally instead of being
                        // reloaded. The counters and the cached per-camera list are updated to
                        // match.
                        case 3002: { // MY_MESSAGE_SET_CONFIG_ONE_ENABLE
                            isProgress = false;
                            setUIToWait(false);

                            if (msg.arg1 == 0) {
                                // msg.obj carries the module ID as a boxed Long.
                                long id = (Long) msg.obj;
                                for (int i = 0; i < moduleListDisplay.size(); i++) {
                                    if (moduleListDisplay.get(i).info.getID() == id) {
                                        moduleListDisplay.get(i).info.setEnable(1);
                                        moduleListDisplay.get(i).loadingStatus = 0;
                                        break;
                                    }
                                }

                                if (currentDeviceInfo != null) {
                                    int isLockExist = 0;
                                    currentDeviceInfo.allSensorEnable = 0;
                                    for (int i = 0; i < moduleListDisplay.size(); i++) {
                                        ValtaBexApplication.MyLog("e", "myu", "allSensorEnable moduleListDisplay.get(i).info.getEnable() " + cameraShowAdvance + " " + moduleListDisplay.get(i).info.getID() + " " + moduleListDisplay.get(i).info.getEnable());
                                        if ((moduleListDisplay.get(i).info.getCategory() != 62) && (moduleListDisplay.get(i).info.getCategory() != 4)
                                                && (moduleListDisplay.get(i).info.getCategory() != 48) && (moduleListDisplay.get(i).info.getCategory() != 5)
                                                && (moduleListDisplay.get(i).info.getCategory() != 6) && (moduleListDisplay.get(i).info.getCategory() != 49)) {
                                            if (moduleListDisplay.get(i).info.getEnable() == 1) {
                                                currentDeviceInfo.allSensorEnable = currentDeviceInfo.allSensorEnable | 1;
                                            } else if (moduleListDisplay.get(i).info.getEnable() == 0) {
                                                currentDeviceInfo.allSensorEnable = currentDeviceInfo.allSensorEnable | 2;
                                            }
                                        }

                                        if (moduleListDisplay.get(i).info.getCategory() == 62) {
                                            isLockExist = 1;
                                        }
                                    }

                                    if ((isLockExist == 1) && (currentDeviceInfo.allSensorEnable == 0)) {
                                        currentDeviceInfo.allSensorEnable = 1;
                                    }
                                    ValtaBexApplication.MyLog("e", "myu", "cameraListAll.get(k).allSensorEnable " + cameraShowAdvance + " " + currentDeviceInfo.allSensorEnable);
                                }
                                UpdateStatusUI();


                                // The cached module list for cameraShowAdvance gets the same
                                // change, so it matches what is shown.
                                for (int j = 0; j < myLocalModuleList.size(); j++) {
                                    if (myLocalModuleList.get(j).cameraID.equals(cameraShowAdvance)) {
                                        for (int i = 0; i < myLocalModuleList.get(j).listInfo.size(); i++) {
                                            if (myLocalModuleList.get(j).listInfo.get(i).getID() == id) {
                                                myLocalModuleList.get(j).listInfo.get(i).setEnable(1);
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }

                                adapterAccessory.notifyDataSetChanged();
                                setListViewHeightBasedOnItems(listAccessory);

                                adapterAccessoryHome.notifyDataSetChanged();
                                setListViewHeightBasedOnItems(listAccessoryHome);

                                if (ValtaBexApplication.isLockSupported == 1) {
                                    adapterAccessoryLock.notifyDataSetChanged();
                                    setListViewHeightBasedOnItems(listLock);
                                    if (moduleListDisplayLock.size() == 0) {
                                        if (layoutLockList != null) {
                                            layoutLockList.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (layoutLockList != null && (isDeviceGetVersionOnline == 1)) {
                                            layoutLockList.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }


                                if (moduleListDisplayHome.size() == 0) {
                                    if (layoutHomeList != null) {
                                        layoutHomeList.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (layoutHomeList != null) {
                                        layoutHomeList.setVisibility(View.VISIBLE);
                                    }
                                }

                                if (moduleListDisplayNotHome.size() == 0) {
                                    if (layoutSensorList != null) {
                                        layoutSensorList.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (layoutSensorList != null) {
                                        layoutSensorList.setVisibility(View.VISIBLE);
                                    }
                                }

                            } else {
                                final long id = (Long) msg.obj;

                                for (int i = 0; i < moduleListDisplay.size(); i++) {
                                    if (moduleListDisplay.get(i).info.getID() == id) {
                                        // loadingStatus 2 marks a module whose last request
                                        // failed. 0 marks it as settled.
                                        moduleListDisplay.get(i).loadingStatus = 2;
                                        break;
                                    }
                                }

                                adapterAccessory.notifyDataSetChanged();
                                setListViewHeightBasedOnItems(listAccessory);

                                adapterAccessoryHome.notifyDataSetChanged();
                                setListViewHeightBasedOnItems(listAccessoryHome);

                                if (ValtaBexApplication.isLockSupported == 1) {
                                    adapterAccessoryLock.notifyDataSetChanged();
                                    setListViewHeightBasedOnItems(listLock);
                                    if (moduleListDisplayLock.size() == 0) {
                                        if (layoutLockList != null) {
                                            layoutLockList.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (layoutLockList != null && (isDeviceGetVersionOnline == 1)) {
                                            layoutLockList.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                                if (moduleListDisplayHome.size() == 0) {
                                    if (layoutHomeList != null) {
                                        layoutHomeList.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (layoutHomeList != null) {
                                        layoutHomeList.setVisibility(View.VISIBLE);
                                    }
                                }

                                if (moduleListDisplayNotHome.size() == 0) {
                                    if (layoutSensorList != null) {
                                        layoutSensorList.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (layoutSensorList != null) {
                                        layoutSensorList.setVisibility(View.VISIBLE);
                                    }
                                }

                                final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);
                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                    }
                                });

                                textView.setText("" + com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(msg.arg1));
                                dialogView.show();
                            }
                            break;
                        }
                        case 3003: { // MY_MESSAGE_SET_CONFIG_ONE_DISABLE
                            isProgress = false;
                            setUIToWait(false);

                            if (msg.arg1 == 0) {
                                long id = (Long) msg.obj;
                                for (int i = 0; i < moduleListDisplay.size(); i++) {
                                    // Every entry with this ID is updated, not only the first, and
                                    // entries without info are skipped.
                                    if ((moduleListDisplay.get(i).info != null) && (moduleListDisplay.get(i).info.getID() == id)) {
                                        moduleListDisplay.get(i).info.setEnable(0);
                                        moduleListDisplay.get(i).loadingStatus = 0;
                                    }
                                }

                                if (currentDeviceInfo != null) {
                                    int isLockExist = 0;
                                    currentDeviceInfo.allSensorEnable = 0;
                                    for (int i = 0; i < moduleListDisplay.size(); i++) {
                                        ValtaBexApplication.MyLog("e", "myu", "allSensorEnable moduleListDisplay.get(i).info.getEnable() " + cameraShowAdvance + " " + moduleListDisplay.get(i).info.getID() + " " + moduleListDisplay.get(i).info.getEnable());
                                        if ((moduleListDisplay.get(i).info.getCategory() != 62) && (moduleListDisplay.get(i).info.getCategory() != 4)
                                                && (moduleListDisplay.get(i).info.getCategory() != 48) && (moduleListDisplay.get(i).info.getCategory() != 5)
                                                && (moduleListDisplay.get(i).info.getCategory() != 6) && (moduleListDisplay.get(i).info.getCategory() != 49)) {
                                            if (moduleListDisplay.get(i).info.getEnable() == 1) {
                                                currentDeviceInfo.allSensorEnable = currentDeviceInfo.allSensorEnable | 1;
                                            } else if (moduleListDisplay.get(i).info.getEnable() == 0) {
                                                currentDeviceInfo.allSensorEnable = currentDeviceInfo.allSensorEnable | 2;
                                            }
                                        }

                                        if (moduleListDisplay.get(i).info.getCategory() == 62) {
                                            isLockExist = 1;
                                        }
                                    }

                                    if ((isLockExist == 1) && (currentDeviceInfo.allSensorEnable == 0)) {
                                        currentDeviceInfo.allSensorEnable = 1;
                                    }
                                    ValtaBexApplication.MyLog("e", "myu", "cameraListAll.get(k).allSensorEnable " + cameraShowAdvance + " " + currentDeviceInfo.allSensorEnable);
                                }
                                UpdateStatusUI();

                                for (int j = 0; j < myLocalModuleList.size(); j++) {
                                    if (myLocalModuleList.get(j).cameraID.equals(cameraShowAdvance)) {
                                        for (int i = 0; i < myLocalModuleList.get(j).listInfo.size(); i++) {
                                            if (myLocalModuleList.get(j).listInfo.get(i).getID() == id) {
                                                myLocalModuleList.get(j).listInfo.get(i).setEnable(0);
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }

                                adapterAccessory.notifyDataSetChanged();
                                setListViewHeightBasedOnItems(listAccessory);

                                adapterAccessoryHome.notifyDataSetChanged();
                                setListViewHeightBasedOnItems(listAccessoryHome);

                                if (ValtaBexApplication.isLockSupported == 1) {
                                    adapterAccessoryLock.notifyDataSetChanged();
                                    setListViewHeightBasedOnItems(listLock);
                                    if (moduleListDisplayLock.size() == 0) {
                                        if (layoutLockList != null) {
                                            layoutLockList.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (layoutLockList != null && (isDeviceGetVersionOnline == 1)) {
                                            layoutLockList.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                                if (moduleListDisplayHome.size() == 0) {
                                    if (layoutHomeList != null) {
                                        layoutHomeList.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (layoutHomeList != null) {
                                        layoutHomeList.setVisibility(View.VISIBLE);
                                    }
                                }

                                if (moduleListDisplayNotHome.size() == 0) {
                                    if (layoutSensorList != null) {
                                        layoutSensorList.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (layoutSensorList != null) {
                                        layoutSensorList.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                long id = (Long) msg.obj;

                                for (int i = 0; i < moduleListDisplay.size(); i++) {
                                    if (moduleListDisplay.get(i).info.getID() == id) {
                                        moduleListDisplay.get(i).loadingStatus = 2;
                                        break;
                                    }
                                }

                                adapterAccessory.notifyDataSetChanged();
                                setListViewHeightBasedOnItems(listAccessory);

                                adapterAccessoryHome.notifyDataSetChanged();
                                setListViewHeightBasedOnItems(listAccessoryHome);

                                if (ValtaBexApplication.isLockSupported == 1) {
                                    adapterAccessoryLock.notifyDataSetChanged();
                                    setListViewHeightBasedOnItems(listLock);
                                    if (moduleListDisplayLock.size() == 0) {
                                        if (layoutLockList != null) {
                                            layoutLockList.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (layoutLockList != null && (isDeviceGetVersionOnline == 1)) {
                                            layoutLockList.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                                if (moduleListDisplayHome.size() == 0) {
                                    if (layoutHomeList != null) {
                                        layoutHomeList.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (layoutHomeList != null) {
                                        layoutHomeList.setVisibility(View.VISIBLE);
                                    }
                                }

                                if (moduleListDisplayNotHome.size() == 0) {
                                    if (layoutSensorList != null) {
                                        layoutSensorList.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (layoutSensorList != null) {
                                        layoutSensorList.setVisibility(View.VISIBLE);
                                    }
                                }

                                final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);
                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                    }
                                });

                                textView.setText("" + com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(msg.arg1));
                                dialogView.show();
                            }
                            break;
                        }
                        // Merges the reported module list into the display list. New modules are
                        // added, modules no longer reported are removed, info is attached, and the
                        // counters and sections are rebuilt.
                        case 5467: { // MY_MESSAGE_GET_MODULE_LIST
                            isProgress = false;
                            setUIToWait(false);
                            // The info row is hidden first and shown again only if at least one
                            // displayed module has matching info.
                            LinearLayout LinearLayout01 = (LinearLayout) findViewById(R.id.LinearLayout01);
                            if (LinearLayout01 != null) {
                                LinearLayout01.setVisibility(View.GONE);
                            }
                            if (msg.arg1 == 0) {
                                @SuppressWarnings("unchecked")
                                ArrayList<RFModuleCustomInfo> list = (ArrayList<RFModuleCustomInfo>) msg.obj;
                                ValtaBexApplication.MyLog("mlog", "myu", "moduleListDisplay.size(), list " + moduleListDisplay.size() + " " + list);
                                if ((moduleListDisplay != null) && (list != null)) {
                                    ValtaBexApplication.MyLog("mlog", "myu", "moduleListDisplay.size(), list.size() " + moduleListDisplay.size() + " " + list.size());
                                }
                                if ((moduleListDisplay.size() > 0) || (list.size() > 0)) {
                                    if (list != null) {
                                        for (int j = 0; j < list.size(); j++) {
                                            // Categories 5, 31 and 43 also get a background read
                                            // of their switch state, for the device in
                                            // cameraShowAdvance.
                                            if ((list.get(j).getCategory() == 5) || (list.get(j).getCategory() == 31) || (list.get(j).getCategory() == 43)) {
                                                final long moduleIDStatus = list.get(j).getID();
                                                new Thread(new Runnable() {

                                                    public void run() {
                                                        ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

                                                        ArrayList<String> l = new ArrayList<String>();
                                                        int retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleStatus(cameraShowAdvance, moduleIDStatus, l);
                                                        while ((retValue == -1113) || (retValue == -1114) || (retValue == -1117)) {
                                                            if (retValue == -1117) {
                                                                retValue = 0;
                                                            } else {
                                                                ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                                                retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
                                                            }

                                                            if (retValue == 0) {
                                                                ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                                                retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleStatus(cameraShowAdvance, moduleIDStatus, l);
                                                            }

                                                        }
                                                        int retSwitch = -999;
                                                        ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleStatus retValue " + retValue);
                                                        ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleStatus l " + l.size());
                                                        if (l.size() > 0) {
                                                            ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleStatus l " + l.get(0));
                                                            String jsonString = l.get(0);
                                                            try {
                                                                final JSONObject jsonObject = new JSONObject(jsonString);

                                                                int re = jsonObject.getInt("switch");
                                                                retSwitch = re;
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        if (retSwitch == 0) {
                                                            Message msgS = new Message();
                                                            msgS.what = MY_MESSAGE_SET_CONFIG_ONE_OFF_BACK;
                                                            msgS.arg1 = retValue;
                                                            msgS.obj = moduleIDStatus;
                                                            handler.sendMessage(msgS);
                                                        } else if (retSwitch == 1) {
                                                            Message msgS = new Message();
                                                            msgS.what = MY_MESSAGE_SET_CONFIG_ONE_ON_BACK;
                                                            msgS.arg1 = retValue;
                                                            msgS.obj = moduleIDStatus;
                                                            handler.sendMessage(msgS);
                                                        } else {
                                                            Message msgS = new Message();
                                                            msgS.what = MY_MESSAGE_SET_CONFIG_ONE_ERR_BACK;
                                                            msgS.arg1 = retValue;
                                                            msgS.obj = moduleIDStatus;
                                                            handler.sendMessage(msgS);
                                                        }
                                                    }
                                                }).start();
                                            }
                                            boolean isExist = false;
                                            for (int i = 0; i < moduleListDisplay.size(); i++) {
                                                if (moduleListDisplay.get(i).customInfo.getID() == list.get(j).getID()) {
                                                    isExist = true;
                                                    break;
                                                }
                                            }

                                            if (!isExist) {
                                                final AccountCameraListActivity.MY_MODULE tmpModule = new AccountCameraListActivity.MY_MODULE();

                                                tmpModule.customInfo = list.get(j);
                                                // New modules of categories 4, 48, 6 and 49 are not
                                                // displayed.
                                                if ((tmpModule.customInfo.getCategory() != 4) && (tmpModule.customInfo.getCategory() != 48)
                                                        && (tmpModule.customInfo.getCategory() != 6) && (tmpModule.customInfo.getCategory() != 49)) {
                                                    moduleListDisplay.add(tmpModule);
                                                }
                                            }
                                        }

                                        // drop displayed modules that are no longer reported
                                        for (int i = 0; i < moduleListDisplay.size(); i++) {
                                            boolean isExist = false;
                                            for (int j = 0; j < list.size(); j++) {
                                                if (moduleListDisplay.get(i).customInfo.getID() == list.get(j).getID()) {
                                                    isExist = true;
                                                    break;
                                                }
                                            }

                                            if (!isExist) {
                                                moduleListDisplay.remove(i);
                                                // The index is stepped back so the element that
                                                // moved into the removed slot is not skipped.
                                                i--;
                                            }
                                        }
                                    }

                                    for (int i = 0; i < moduleListDisplay.size(); i++) {
                                        for (int j = 0; j < listRFModule.size(); j++) {
                                            if (moduleListDisplay.get(i).customInfo.getID() == listRFModule.get(j).getID()) {
                                                if (LinearLayout01 != null) {
                                                    LinearLayout01.setVisibility(View.VISIBLE);
                                                }
                                                moduleListDisplay.get(i).info = listRFModule.get(j);
                                                break;
                                            }
                                        }

                                        // Category 5 modules keep their loading state until their
                                        // switch status reply arrives.
                                        if (moduleListDisplay.get(i).customInfo.getCategory() != 5) {
                                            moduleListDisplay.get(i).loadingStatus = 0;
                                        }
                                    }

                                    if (currentDeviceInfo != null) {
                                        int isLockExist = 0;
                                        currentDeviceInfo.allSensorEnable = 0;
                                        // Here the counters are rebuilt from listRFModule instead
                                        // of the display list, using the same category rules.
                                        if (listRFModule != null) {
                                            for (int i = 0; i < listRFModule.size(); i++) {
                                                if ((listRFModule.get(i).getCategory() != 62) && (listRFModule.get(i).getCategory() != 4)
                                                        && (listRFModule.get(i).getCategory() != 48) && (listRFModule.get(i).getCategory() != 5)
                                                        && (listRFModule.get(i).getCategory() != 6) && (listRFModule.get(i).getCategory() != 49)) {
                                                    if (listRFModule.get(i).getEnable() == 1) {
                                                        currentDeviceInfo.allSensorEnable = currentDeviceInfo.allSensorEnable | 1;
                                                    }
                                                    if (listRFModule.get(i).getEnable() == 0) {
                                                        currentDeviceInfo.allSensorEnable = currentDeviceInfo.allSensorEnable | 2;
                                                    }
                                                }

                                                if (listRFModule.get(i).getCategory() == 62) {
                                                    isLockExist = 1;
                                                }
                                            }
                                        }

                                        if ((isLockExist == 1) && (currentDeviceInfo.allSensorEnable == 0)) {
                                            currentDeviceInfo.allSensorEnable = 1;
                                        }
                                    }
                                    UpdateStatusUI();


                                    if (ValtaBexApplication.isLockSupported == 1) {
                                        moduleListDisplayLock.clear();
                                    }
                                    moduleListDisplayHome.clear();
                                    moduleListDisplayNotHome.clear();
                                    for (int iTmp = 0; iTmp < moduleListDisplay.size(); iTmp++) {
                                        if ((moduleListDisplay.get(iTmp).customInfo.getCategory() == 5)
                                                || (moduleListDisplay.get(iTmp).customInfo.getCategory() == 6)
                                                || (moduleListDisplay.get(iTmp).customInfo.getCategory() == 31)
                                                || (moduleListDisplay.get(iTmp).customInfo.getCategory() == 45)) {
                                            moduleListDisplayHome.add(moduleListDisplay.get(iTmp));
                                            ValtaBexApplication.MyLog("mlog", "myu", "2 moduleListDisplayHome.add " + moduleListDisplay.get(iTmp).customInfo.getID() + " " + moduleListDisplay.get(iTmp).customInfo.getCategory());
                                        } else {
                                            if (ValtaBexApplication.isLockSupported == 1) {
                                                if (moduleListDisplay.get(iTmp).customInfo.getCategory() == 62) {
                                                    moduleListDisplayLock.add(moduleListDisplay.get(iTmp));
                                                } else {
                                                    moduleListDisplayNotHome.add(moduleListDisplay.get(iTmp));
                                                }
                                            } else {
                                                moduleListDisplayNotHome.add(moduleListDisplay.get(iTmp));
                                            }
                                        }
                                    }

                                    ValtaBexApplication.MyLog("e", "myu", "adapterAccessory change " + adapterAccessory + " " + moduleListDisplay.size());
                                    adapterAccessory.notifyDataSetChanged();
                                    setListViewHeightBasedOnItems(listAccessory);

                                    adapterAccessoryHome.notifyDataSetChanged();
                                    setListViewHeightBasedOnItems(listAccessoryHome);

                                    if (ValtaBexApplication.isLockSupported == 1) {
                                        adapterAccessoryLock.notifyDataSetChanged();
                                        setListViewHeightBasedOnItems(listLock);
                                        if (moduleListDisplayLock.size() == 0) {
                                            if (layoutLockList != null) {
                                                layoutLockList.setVisibility(View.GONE);
                                            }
                                        } else {
                                            if (layoutLockList != null && (isDeviceGetVersionOnline == 1)) {
                                                layoutLockList.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }

                                    if (moduleListDisplayHome.size() == 0) {
                                        if (layoutHomeList != null) {
                                            layoutHomeList.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (layoutHomeList != null) {
                                            layoutHomeList.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    if (moduleListDisplayNotHome.size() == 0) {
                                        if (layoutSensorList != null) {
                                            layoutSensorList.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (layoutSensorList != null) {
                                            layoutSensorList.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                                // moduleListOK is 1 after a successful list load and 0 after a
                                // failed one.
                                moduleListOK = 1;
                            } else {
                                if (moduleListDisplay != null) {
                                    for (int i = 0; i < moduleListDisplay.size(); i++) {
                                        // On failure, every displayed module is marked failed
                                        // (loadingStatus 2).
                                        moduleListDisplay.get(i).loadingStatus = 2;
                                    }
                                }
                                moduleListOK = 0;

                                adapterAccessory.notifyDataSetChanged();
                                setListViewHeightBasedOnItems(listAccessory);

                                adapterAccessoryHome.notifyDataSetChanged();
                                setListViewHeightBasedOnItems(listAccessoryHome);

                                if (ValtaBexApplication.isLockSupported == 1) {
                                    adapterAccessoryLock.notifyDataSetChanged();
                                    setListViewHeightBasedOnItems(listLock);
                                    if (moduleListDisplayLock.size() == 0) {
                                        if (layoutLockList != null) {
                                            layoutLockList.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (layoutLockList != null && (isDeviceGetVersionOnline == 1)) {
                                            layoutLockList.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                                if (moduleListDisplayHome.size() == 0) {
                                    if (layoutHomeList != null) {
                                        layoutHomeList.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (layoutHomeList != null) {
                                        layoutHomeList.setVisibility(View.VISIBLE);
                                    }
                                }

                                if (moduleListDisplayNotHome.size() == 0) {
                                    if (layoutSensorList != null) {
                                        layoutSensorList.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (layoutSensorList != null) {
                                        layoutSensorList.setVisibility(View.VISIBLE);
                                    }
                                }
                                // Result -1115 fails without showing a dialog.
                                if (msg.arg1 != -1115) {
                                    final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialogView.setContentView(R.layout.account_dialog);
                                    dialogView.setCancelable(false);
                                    TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogView.dismiss();
                                        }
                                    });

                                    textView.setText("" + com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(msg.arg1));
                                    dialogView.show();
                                }
                            }
                            break;
                        }
                        case 345346: { // MY_MESSAGE_DEL_MODULE
                            isProgress = false;
                            setUIToWait(false);
                            if (msg.arg1 == 0) {
                                UpdateCurrentDevice();
                            } else {
                                final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);
                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                    }
                                });
                                textView.setText("" + com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(msg.arg1));
                                dialogView.show();
                            }
                            break;
                        }
                        // A direct reply clears the wait state. A background BACK reply updates
                        // only the module rows.
                        case 3002234: // MY_MESSAGE_SET_CONFIG_ONE_ON
                        case 13002234: { // MY_MESSAGE_SET_CONFIG_ONE_ON_BACK
                            if (MY_MESSAGE_SET_CONFIG_ONE_ON_BACK == msg.what) {
                                ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_SET_CONFIG_ONE_ON_BACK");
                            }
                            if (MY_MESSAGE_SET_CONFIG_ONE_ON == msg.what) {
                                isProgress = false;
                                setUIToWait(false);
                            }

                            if (msg.arg1 == 0) {
                                long id = (Long) msg.obj;
                                for (int i = 0; i < moduleListDisplay.size(); i++) {
                                    // Only the first matching entry in each list is updated.
                                    // Entries that are null or have no info are skipped.
                                    if ((moduleListDisplay.get(i) != null) && (moduleListDisplay.get(i).info != null) && (moduleListDisplay.get(i).info.getID() == id)) {
                                        moduleListDisplay.get(i).info.setOnOff(1);
                                        moduleListDisplay.get(i).loadingStatus = 0;
                                        break;
                                    }
                                }
                                for (int i = 0; i < moduleListDisplayHome.size(); i++) {
                                    if ((moduleListDisplayHome.get(i) != null) && (moduleListDisplayHome.get(i).info != null) && (moduleListDisplayHome.get(i).info.getID() == id)) {
                                        moduleListDisplayHome.get(i).info.setOnOff(1);
                                        moduleListDisplayHome.get(i).loadingStatus = 0;
                                        break;
                                    }
                                }

                                if (currentDeviceInfo != null) {
                                    currentDeviceInfo.allSensorEnable = 0;
                                    int isLockExist = 0;
                                    for (int i = 0; i < moduleListDisplay.size(); i++) {
                                        if (moduleListDisplay.get(i).info != null) {
                                            ValtaBexApplication.MyLog("e", "myu", "allSensorEnable moduleListDisplay.get(i).info.getEnable() " + cameraShowAdvance + " " + moduleListDisplay.get(i).info.getID() + " " + moduleListDisplay.get(i).info.getEnable());
                                            if ((moduleListDisplay.get(i).info.getCategory() != 62) && (moduleListDisplay.get(i).info.getCategory() != 4)
                                                    && (moduleListDisplay.get(i).info.getCategory() != 48) && (moduleListDisplay.get(i).info.getCategory() != 5)
                                                    && (moduleListDisplay.get(i).info.getCategory() != 6) && (moduleListDisplay.get(i).info.getCategory() != 49)) {
                                                if (moduleListDisplay.get(i).info.getEnable() == 1) {
                                                    currentDeviceInfo.allSensorEnable = currentDeviceInfo.allSensorEnable | 1;
                                                } else if (moduleListDisplay.get(i).info.getEnable() == 0) {
                                                    currentDeviceInfo.allSensorEnable = currentDeviceInfo.allSensorEnable | 2;
                                                }
                                            }

                                            if (moduleListDisplay.get(i).info.getCategory() == 62) {
                                                isLockExist = 1;
                                            }
                                        }
                                    }

                                    if ((isLockExist == 1) && (currentDeviceInfo.allSensorEnable == 0)) {
                                        currentDeviceInfo.allSensorEnable = 1;
                                    }
                                    ValtaBexApplication.MyLog("e", "myu", "cameraListAll.get(k).allSensorEnable " + cameraShowAdvance + " " + currentDeviceInfo.allSensorEnable);
                                }
                                UpdateStatusUI();

                                for (int j = 0; j < myLocalModuleList.size(); j++) {
                                    if (myLocalModuleList.get(j).cameraID.equals(cameraShowAdvance)) {
                                        for (int i = 0; i < myLocalModuleList.get(j).listInfo.size(); i++) {
                                            if (myLocalModuleList.get(j).listInfo.get(i).getID() == id) {
                                                myLocalModuleList.get(j).listInfo.get(i).setOnOff(1);
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                }

                                adapterAccessory.notifyDataSetChanged();
                                setListViewHeightBasedOnItems(listAccessory);

                                adapterAccessoryHome.notifyDataSetChanged();
                                setListViewHeightBasedOnItems(listAccessoryHome);

                                if (ValtaBexApplication.isLockSupported == 1) {
                                    adapterAccessoryLock.notifyDataSetChanged();
                                    setListViewHeightBasedOnItems(listLock);
                                    if (moduleListDisplayLock.size() == 0) {
                                        if (layoutLockList != null) {
                                            layoutLockList.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (layoutLockList != null && (isDeviceGetVersionOnline == 1)) {
                                            layoutLockList.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                                if (moduleListDisplayHome.size() == 0) {
                                    if (layoutHomeList != null) {
                                        layoutHomeList.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (layoutHomeList != null) {
                                        layoutHomeList.setVisibility(View.VISIBLE);
                                    }
                                }

                                if (moduleListDisplayNotHome.size() == 0) {
                                    if (layoutSensorList != null) {
                                        layoutSensorList.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (layoutSensorList != null) {
                                        layoutSensorList.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                // On failure, the dialog offers two choices. Cancel re-reads the
                                // module's actual switch state. Confirm retries turning it on.
                                final long id = (Long) msg.obj;
                                String sensorName = "";

                                if (moduleListDisplay != null) {
                                    for (int j = 0; j < moduleListDisplay.size(); j++) {
                                        if ((moduleListDisplay.get(j) == null) || (moduleListDisplay.get(j).customInfo == null)) {
                                            continue;
                                        }
                                        if (moduleListDisplay.get(j).customInfo.getID() == id) {
                                            // The title comes from the last display entry with
                                            // this ID. It stays empty when no entry matches.
                                            sensorName = moduleListDisplay.get(j).customInfo.getChannel_title().trim();
                                        }
                                    }
                                }

                                final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog_yes_no);
                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogView.dismiss();

                                        isProgress = true;
                                        setUIToWait(true);
                                        Thread workThreadStatus = new Thread(new Runnable() {

                                            public void run() {
                                                Message msg = new Message();
                                                // requestSeq is increased on the worker thread, and
                                                // arg2 records the value used to match the reply.
                                                requestSeq++;
                                                msg.arg2 = requestSeq;

                                                ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                                ArrayList<String> l = new ArrayList<String>();
                                                int retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleStatus(cameraShowAdvance, id, l);
                                                while ((retValue == -1113) || (retValue == -1114) || (retValue == -1117)) {
                                                    if (retValue == -1117) {
                                                        retValue = 0;
                                                    } else {
                                                        ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                                        retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
                                                    }
                                                    if (retValue == 0) {
                                                        ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                                        retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleStatus(cameraShowAdvance, id, l);
                                                    }
                                                }
                                                int retSwitch = -999;
                                                ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleStatus retValue " + retValue);
                                                ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleStatus l " + l.size());
                                                if (l.size() > 0) {
                                                    ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleStatus l " + l.get(0));
                                                    String jsonString = l.get(0);
                                                    try {
                                                        int re = new JSONObject(jsonString).getInt("switch");
                                                        retSwitch = re;
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if (retSwitch == 0) {
                                                    msg.what = MY_MESSAGE_SET_CONFIG_ONE_OFF;
                                                    msg.arg1 = retValue;
                                                    msg.obj = id;
                                                    handler.sendMessage(msg);
                                                } else if (retSwitch == 1) {
                                                    msg.what = MY_MESSAGE_SET_CONFIG_ONE_ON;
                                                    msg.arg1 = retValue;
                                                    msg.obj = id;
                                                    handler.sendMessage(msg);
                                                } else {
                                                    msg.what = MY_MESSAGE_SET_CONFIG_ONE_ERR;
                                                    msg.arg1 = retValue;
                                                    msg.obj = id;
                                                    handler.sendMessage(msg);
                                                }
                                            }
                                        });
                                        workThreadStatus.start();
                                    }
                                });
                                buttonConfirm.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogView.dismiss();

                                        isProgress = true;
                                        setUIToWait(true);
                                        Thread workThread = new Thread(new Runnable() {

                                            public void run() {
                                                Message msgN = new Message();
                                                requestSeq++;
                                                msgN.arg2 = requestSeq;

                                                // enable=0 with onoff=1 asks for the module to be
                                                // switched on.
                                                int tmpEnable = 0;
                                                int tmpONOff = 1;

                                                ArrayList<String> ids = new ArrayList<String>();
                                                ids.add("" + id);
                                                ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                                int retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, ids, tmpEnable, tmpONOff);
                                                while ((retValue == -1113) || (retValue == -1114) || (retValue == -1117)) {
                                                    if (retValue == -1117) {
                                                        retValue = 0;
                                                    } else {
                                                        ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                                        retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
                                                    }

                                                    if (retValue == 0) {
                                                        ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                                        retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, ids, tmpEnable, tmpONOff);
                                                    }

                                                }

                                                // The reply is always sent as ONE_ON. Its arg1
                                                // carries the result code, so a failure reopens this
                                                // same dialog.
                                                msgN.what = MY_MESSAGE_SET_CONFIG_ONE_ON;
                                                msgN.arg1 = retValue;
                                                msgN.obj = id;
                                                handler.sendMessage(msgN);
                                            }
                                        });
                                        workThread.start();
                                    }
                                });

                                textView.setText(AccountNewMainActivity.this.getString(R.string.my_socket) + " " + sensorName + " " + AccountNewMainActivity.this.getString(R.string.my_error_change_on_off));
                                dialogView.show();
                            }
                            break;
                        }
                        case 3003646: // MY_MESSAGE_SET_CONFIG_ONE_OFF
                        case 13003646: { // MY_MESSAGE_SET_CONFIG_ONE_OFF_BACK
                            if (MY_MESSAGE_SET_CONFIG_ONE_OFF_BACK == msg.what) {
                                ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_SET_CONFIG_ONE_OFF_BACK");
                            }
                            if (MY_MESSAGE_SET_CONFIG_ONE_OFF == msg.what) {
                                isProgress = false;
                                setUIToWait(false);
                            }
                            if (msg.arg1 == 0) {
                                long id = (Long) msg.obj;
                                for (int i = 0; i < moduleListDisplay.size(); i++) {
                                    if ((moduleListDisplay.get(i) != null) && (moduleListDisplay.get(i).info != null) && (moduleListDisplay.get(i).info.getID() == id)) {
                                        moduleListDisplay.get(i).info.setOnOff(0);
                                        moduleListDisplay.get(i).loadingStatus = 0;
                                    }
                                }
                                for (int i = 0; i < moduleListDisplayHome.size(); i++) {
                                    if ((moduleListDisplayHome.get(i) != null) && (moduleListDisplayHome.get(i).info != null) && (moduleListDisplayHome.get(i).info.getID() == id)) {
                                        moduleListDisplayHome.get(i).info.setOnOff(0);
                                        moduleListDisplayHome.get(i).loadingStatus = 0;
                                    }
                                }

                                if (currentDeviceInfo != null) {
                                    int isLockExist = 0;
                                    currentDeviceInfo.allSensorEnable = 0;
                                    for (int i = 0; i < moduleListDisplay.size(); i++) {
                                        if (moduleListDisplay.get(i).info != null) {
                                            ValtaBexApplication.MyLog("e", "myu", "allSensorEnable moduleListDisplay.get(i).info.getEnable() " + cameraShowAdvance + " " + moduleListDisplay.get(i).info.getID() + " " + moduleListDisplay.get(i).info.getEnable());
                                            if ((moduleListDisplay.get(i).info.getCategory() != 62) && (moduleListDisplay.get(i).info.getCategory() != 4)
                                                    && (moduleListDisplay.get(i).info.getCategory() != 48) && (moduleListDisplay.get(i).info.getCategory() != 5)
                                                    && (moduleListDisplay.get(i).info.getCategory() != 6) && (moduleListDisplay.get(i).info.getCategory() != 49)) {
                                                if (moduleListDisplay.get(i).info.getEnable() == 1) {
                                                    currentDeviceInfo.allSensorEnable = currentDeviceInfo.allSensorEnable | 1;
                                                } else if (moduleListDisplay.get(i).info.getEnable() == 0) {
                                                    currentDeviceInfo.allSensorEnable = currentDeviceInfo.allSensorEnable | 2;
                                                }
                                            }

                                            if (moduleListDisplay.get(i).info.getCategory() == 62) {
                                                isLockExist = 1;
                                            }
                                        }
                                    }

                                    if ((isLockExist == 1) && (currentDeviceInfo.allSensorEnable == 0)) {
                                        currentDeviceInfo.allSensorEnable = 1;
                                    }
                                    ValtaBexApplication.MyLog("e", "myu", "cameraListAll.get(k).allSensorEnable " + cameraShowAdvance + " " + currentDeviceInfo.allSensorEnable);
                                }
                                UpdateStatusUI();
                                for (int j = 0; j < myLocalModuleList.size(); j++) {
                                    if (myLocalModuleList.get(j).cameraID.equals(cameraShowAdvance)) {
                                        for (int i = 0; i < myLocalModuleList.get(j).listInfo.size(); i++) {
                                            if (myLocalModuleList.get(j).listInfo.get(i).getID() == id) {
                                                myLocalModuleList.get(j).listInfo.get(i).setOnOff(0);
                                                break;
                                            }
                                        }

                                        // The counters are rebuilt a second time from the cached
                                        // list for this camera. listInfo and listCustomInfo are
                                        // read at the same index, so they must stay the same
                                        // length and order.
                                        if (currentDeviceInfo != null) {
                                            int isLockExist = 0;
                                            currentDeviceInfo.allSensorEnable = 0;
                                            for (int i = 0; i < myLocalModuleList.get(j).listInfo.size(); i++) {
                                                ValtaBexApplication.MyLog("e", "myu", "allSensorEnable myLocalModuleList.get(j).listInfo.get(i).getEnable() " + cameraShowAdvance + " " + myLocalModuleList.get(j).listInfo.get(i).getID() + " " + myLocalModuleList.get(j).listInfo.get(i).getEnable());
                                                if ((myLocalModuleList.get(j).listCustomInfo.get(i).getCategory() != 62) && (myLocalModuleList.get(j).listCustomInfo.get(i).getCategory() != 4)
                                                        && (myLocalModuleList.get(j).listCustomInfo.get(i).getCategory() != 48) && (myLocalModuleList.get(j).listCustomInfo.get(i).getCategory() != 5)
                                                        && (myLocalModuleList.get(j).listCustomInfo.get(i).getCategory() != 6) && (myLocalModuleList.get(j).listCustomInfo.get(i).getCategory() != 49)) {
                                                    if (myLocalModuleList.get(j).listInfo.get(i).getEnable() == 1) {
                                                        currentDeviceInfo.allSensorEnable = currentDeviceInfo.allSensorEnable | 1;
                                                    } else if (myLocalModuleList.get(j).listInfo.get(i).getEnable() == 0) {
                                                        currentDeviceInfo.allSensorEnable = currentDeviceInfo.allSensorEnable | 2;
                                                    }
                                                }

                                                if (myLocalModuleList.get(j).listCustomInfo.get(i).getCategory() == 62) {
                                                    isLockExist = 1;
                                                }
                                            }

                                            if ((isLockExist == 1) && (currentDeviceInfo.allSensorEnable == 0)) {
                                                currentDeviceInfo.allSensorEnable = 1;
                                            }
                                            ValtaBexApplication.MyLog("e", "myu", "cameraListAll.get(k).allSensorEnable " + cameraShowAdvance + " " + currentDeviceInfo.allSensorEnable);
                                        }
                                        UpdateStatusUI();
                                        break;
                                    }
                                }
                                adapterAccessory.notifyDataSetChanged();
                                setListViewHeightBasedOnItems(listAccessory);

                                adapterAccessoryHome.notifyDataSetChanged();
                                setListViewHeightBasedOnItems(listAccessoryHome);

                                if (ValtaBexApplication.isLockSupported == 1) {
                                    adapterAccessoryLock.notifyDataSetChanged();
                                    setListViewHeightBasedOnItems(listLock);
                                    if (moduleListDisplayLock.size() == 0) {
                                        if (layoutLockList != null) {
                                            layoutLockList.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (layoutLockList != null && (isDeviceGetVersionOnline == 1)) {
                                            layoutLockList.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                                if (moduleListDisplayHome.size() == 0) {
                                    if (layoutHomeList != null) {
                                        layoutHomeList.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (layoutHomeList != null) {
                                        layoutHomeList.setVisibility(View.VISIBLE);
                                    }
                                }

                                if (moduleListDisplayNotHome.size() == 0) {
                                    if (layoutSensorList != null) {
                                        layoutSensorList.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (layoutSensorList != null) {
                                        layoutSensorList.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {

                                final long id = (Long) msg.obj;
                                String sensorName = "";

                                if (moduleListDisplay != null) {
                                    for (int j = 0; j < moduleListDisplay.size(); j++) {
                                        if ((moduleListDisplay.get(j) == null) || (moduleListDisplay.get(j).info == null)) {
                                            continue;
                                        }
                                        if (moduleListDisplay.get(j).info.getID() == id) {
                                            sensorName = moduleListDisplay.get(j).customInfo.getChannel_title().trim();
                                        }
                                    }
                                }

                                final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog_yes_no);
                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogView.dismiss();

                                        isProgress = true;
                                        setUIToWait(true);
                                        Thread workThreadStatus = new Thread(new Runnable() {

                                            public void run() {
                                                Message msg = new Message();
                                                requestSeq++;
                                                msg.arg2 = requestSeq;

                                                ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                                ArrayList<String> l = new ArrayList<String>();
                                                int retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleStatus(cameraShowAdvance, id, l);
                                                while ((retValue == -1113) || (retValue == -1114) || (retValue == -1117)) {
                                                    if (retValue == -1117) {
                                                        retValue = 0;
                                                    } else {
                                                        ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                                        retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
                                                    }
                                                    if (retValue == 0) {
                                                        ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                                        retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleStatus(cameraShowAdvance, id, l);
                                                    }
                                                }
                                                int retSwitch = -999;
                                                ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleStatus retValue " + retValue);
                                                ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleStatus l " + l.size());
                                                if (l.size() > 0) {
                                                    ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleStatus l " + l.get(0));
                                                    String jsonString = l.get(0);
                                                    try {
                                                        int re = new JSONObject(jsonString).getInt("switch");
                                                        retSwitch = re;
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                if (retSwitch == 0) {
                                                    msg.what = MY_MESSAGE_SET_CONFIG_ONE_OFF;
                                                    msg.arg1 = retValue;
                                                    msg.obj = id;
                                                    handler.sendMessage(msg);
                                                } else if (retSwitch == 1) {
                                                    msg.what = MY_MESSAGE_SET_CONFIG_ONE_ON;
                                                    msg.arg1 = retValue;
                                                    msg.obj = id;
                                                    handler.sendMessage(msg);
                                                } else {
                                                    msg.what = MY_MESSAGE_SET_CONFIG_ONE_ERR;
                                                    msg.arg1 = retValue;
                                                    msg.obj = id;
                                                    handler.sendMessage(msg);
                                                }
                                            }
                                        });
                                        workThreadStatus.start();
                                    }
                                });
                                buttonConfirm.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogView.dismiss();

                                        isProgress = true;
                                        setUIToWait(true);
                                        Thread workThread = new Thread(new Runnable() {

                                            public void run() {
                                                Message msgN = new Message();
                                                requestSeq++;
                                                msgN.arg2 = requestSeq;

                                                int tmpEnable = 0;
                                                // enable=0 with onoff=0 asks for the module to be
                                                // switched off. The reply is always sent as ONE_OFF.
                                                int tmpONOff = 0;

                                                ArrayList<String> ids = new ArrayList<String>();
                                                ids.add("" + id);
                                                ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                                int retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, ids, tmpEnable, tmpONOff);
                                                while ((retValue == -1113) || (retValue == -1114) || (retValue == -1117)) {
                                                    if (retValue == -1117) {
                                                        retValue = 0;
                                                    } else {
                                                        ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                                        retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
                                                    }

                                                    if (retValue == 0) {
                                                        ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                                        retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, ids, tmpEnable, tmpONOff);
                                                    }

                                                }

                                                msgN.what = MY_MESSAGE_SET_CONFIG_ONE_OFF;
                                                msgN.arg1 = retValue;
                                                msgN.obj = id;
                                                handler.sendMessage(msgN);
                                            }
                                        });
                                        workThread.start();
                                    }
                                });

                                textView.setText(AccountNewMainActivity.this.getString(R.string.my_socket) + " " + sensorName + " " + AccountNewMainActivity.this.getString(R.string.my_error_change_on_off));
                                dialogView.show();
                            }
                            break;
                        }
                        case MY_MESSAGE_GET_DEV_LIST_RESULT:
                        case MY_MESSAGE_GET_DEV_LIST_RESULT_FIRST: {
                            if (msg.arg1 == 0) {
                                // deviceLastUpdateInfo is used once. It is cleared here so that
                                // later results do not select that device again.
                                String deviceLastUpdateInfoTmp = deviceLastUpdateInfo;
                                deviceLastUpdateInfo = "";
                                ValtaBexApplication.MyLog("mlog", "myu", "deviceLastUpdateInfoTmp " + deviceLastUpdateInfoTmp);
                                if (MY_MESSAGE_GET_DEV_LIST_RESULT == msg.what) {
                                    isProgress = false;
                                    setUIToWait(false);
                                }
                                if (MY_MESSAGE_GET_DEV_LIST_RESULT_FIRST == msg.what) {
                                    isProgress = false;
                                    setUIToWait(false);
                                }
                                @SuppressWarnings("unchecked")
                                ArrayList<DeviceDiscriptor> l = (ArrayList<DeviceDiscriptor>) msg.obj;
                                // myDevList is rebuilt in full from the result each time.
                                myDevList.clear();

                                if (MY_MESSAGE_GET_DEV_LIST_RESULT_FIRST == msg.what) {
                                    LinearLayout layoutMenuTop = (LinearLayout) findViewById(R.id.layoutMenuTop);
                                    LinearLayout layoutMenuOperation = (LinearLayout) findViewById(R.id.layoutMenuOperation);
                                    LinearLayout layoutMenuOperationCamera = (LinearLayout) findViewById(R.id.layoutMenuOperationCamera);

                                    // With no devices, the top menu and operation menu are hidden
                                    // instead of removed, so the layout keeps its space.
                                    if (l.size() == 0) {
                                        isProgress = false;
                                        setUIToWait(false);
                                        layoutMenuTop.setVisibility(View.INVISIBLE);
                                        layoutMenuOperation.setVisibility(View.INVISIBLE);
                                        layoutMenuOperationCamera.setVisibility(View.GONE);
                                    } else {
                                        layoutMenuTop.setVisibility(View.VISIBLE);
                                        layoutMenuOperation.setVisibility(View.VISIBLE);
                                        layoutMenuOperationCamera.setVisibility(View.GONE);
                                    }

                                }

                                if (l.size() > 0) {
                                    for (int i = 0; i < l.size(); i++) {
                                        AccountCameraListActivity.AccountCameraInfo tmpCam = new AccountCameraListActivity.AccountCameraInfo();
                                        DeviceDiscriptor tmpDev = l.get(i);

                                        // The direct connect key is copied byte by byte into the
                                        // camera record.
                                        byte[] tmpKey = tmpDev.getDirectConnectKey2();
                                        ValtaBexApplication.MyLog("e", "myu", "tmpKey.length " + tmpKey.length);
                                        tmpCam.directKey = new byte[tmpKey.length];
                                        for (int j = 0; j < tmpKey.length; j++) {
                                            tmpCam.directKey[j] = tmpKey[j];
                                            ValtaBexApplication.MyLog("e", "myu", "getDirectConnectKey2 " + j + " " + tmpKey[j]);
                                        }

                                        // Integer.valueOf throws if the NVS ID is not a decimal
                                        // number.
                                        tmpCam.nvsID = Integer.valueOf(tmpDev.getDeviceNVSId());

                                        tmpCam.isPasswordChanged = null;

                                        tmpCam.sn = tmpDev.getDeviceSn();
                                        tmpCam.id = tmpDev.getDeviceId();
                                        tmpCam.name = tmpDev.getDeviceName();
                                        tmpCam.localIP = tmpDev.getLocalip();

                                        tmpCam.latitude = tmpDev.getLatitude();
                                        tmpCam.longitude = tmpDev.getLongitude();
                                        ValtaBexApplication.MyLog("e", "myu", "tmpCam.latitude, tmpCam.longitude: " + tmpCam.latitude + " " + tmpCam.longitude);
                                        ValtaBexApplication.MyLog("e", "myu", "tmpDev.getLocalip() " + tmpDev.getLocalip());
                                        if (tmpDev.isDeviceOnline()) {
                                            tmpCam.status = 1;
                                        } else {
                                            tmpCam.status = 0;
                                        }
                                        tmpCam.type = tmpDev.getOp_type();
                                        tmpCam.adminPassword = tmpDev.getDeviceAdminPass();
                                        tmpCam.nvsAddress = tmpDev.getDeviceNVSAddr();
                                        tmpCam.sharingUser = "";
                                        tmpCam.alarmRegistered = -1;

                                        tmpCam.lastAccessTime = tmpDev.getOwnerLastAccessTime();

                                        // The share label uses the sharing user's name when it is
                                        // present and not empty. Otherwise it uses the user ID.
                                        if (tmpDev.getShareSourceUser() != null) {
                                            tmpCam.sharingUser = AccountNewMainActivity.this.getString(R.string.my_from) + " " + tmpDev.getShareSourceUser().getUser_id() + AccountNewMainActivity.this.getString(R.string.my_share_of);
                                            if (tmpDev.getShareSourceUser().getUser_name() != null) {
                                                if ((tmpDev.getShareSourceUser().getUser_name().length() > 0)) {
                                                    tmpCam.sharingUser = AccountNewMainActivity.this.getString(R.string.my_from) + " " + tmpDev.getShareSourceUser().getUser_name() + AccountNewMainActivity.this.getString(R.string.my_share_of);
                                                }
                                            }
                                        }

                                        ValtaBexApplication.MyLog("e", "myu", "tmpCam.sn " + tmpCam.sn);
                                        ValtaBexApplication.MyLog("e", "myu", "tmpCam.id " + tmpCam.id);
                                        ValtaBexApplication.MyLog("e", "myu", "tmpCam.name " + tmpCam.name);
                                        ValtaBexApplication.MyLog("e", "myu", "tmpCam.status " + tmpCam.status);
                                        ValtaBexApplication.MyLog("e", "myu", "tmpCam.type " + tmpCam.type);
                                        ValtaBexApplication.MyLog("e", "myu", "tmpCam.adminPassword " + tmpCam.adminPassword);
                                        ValtaBexApplication.MyLog("e", "myu", "tmpCam.nvsAddress " + tmpCam.nvsAddress);
                                        ValtaBexApplication.MyLog("e", "myu", "tmpCam.sharingUser " + tmpCam.sharingUser);
                                        myDevList.add(tmpCam);

                                        // online devices first, then by type
                                        Collections.sort(myDevList,
                                                new Comparator() {
                                                    // Online devices (status 1) sort before offline
                                                    // ones. Within the same status, lower type values
                                                    // come first. For example, (online, type 2) comes
                                                    // before (online, type 5), which comes before
                                                    // (offline, type 1).
                                                    public int compare(Object o1, Object o2) {
                                                        return (((AccountCameraListActivity.AccountCameraInfo) o1).status > ((AccountCameraListActivity.AccountCameraInfo) o2).status) ? -1
                                                                : (((AccountCameraListActivity.AccountCameraInfo) o1).status < ((AccountCameraListActivity.AccountCameraInfo) o2).status) ? 1
                                                                : (((AccountCameraListActivity.AccountCameraInfo) o1).type > ((AccountCameraListActivity.AccountCameraInfo) o2).type) ? 1
                                                                : (((AccountCameraListActivity.AccountCameraInfo) o1).type < ((AccountCameraListActivity.AccountCameraInfo) o2).type) ? -1
                                                                : 0;
                                                    }
                                                });

                                    }
                                    // Only the first load chooses the selected device. Later
                                    // reloads keep the current selection.
                                    if (MY_MESSAGE_GET_DEV_LIST_RESULT_FIRST == msg.what) {

                                        // The selection order is: the last updated device ID, then
                                        // cameraIDAddLast, then cameraIDtoShow_, and otherwise the
                                        // first device. Each ID is cleared after use so it applies
                                        // only once.
                                        if (deviceLastUpdateInfoTmp.length() > 0) {
                                            boolean isExist = false;
                                            for (int i = 0; i < myDevList.size(); i++) {
                                                if (deviceLastUpdateInfoTmp.equals(myDevList.get(i).id)) {
                                                    currentDeviceInfo = myDevList.get(i);
                                                    currentDeviceIndex = i;
                                                    // The left arrow is hidden at index 0 and the right
                                                    // arrow at the last index.
                                                    if (currentDeviceIndex == 0) {
                                                        layoutLeftDevice.setVisibility(View.GONE);
                                                    } else {
                                                        layoutLeftDevice.setVisibility(View.VISIBLE);
                                                    }

                                                    if (currentDeviceIndex == (myDevList.size() - 1)) {
                                                        layoutRightDevice.setVisibility(View.GONE);
                                                    } else {
                                                        layoutRightDevice.setVisibility(View.VISIBLE);
                                                    }
                                                    isExist = true;
                                                    break;
                                                }
                                            }

                                            if (!isExist) {
                                                // myDevList.get(0) needs at least one device. These
                                                // branches run only when the list is not empty.
                                                currentDeviceInfo = myDevList.get(0);
                                                currentDeviceIndex = 0;
                                                layoutLeftDevice.setVisibility(View.GONE);
                                            }
                                        } else {
                                            if (cameraIDAddLast.length() > 0) {
                                                boolean isExist = false;
                                                for (int i = 0; i < myDevList.size(); i++) {
                                                    if (cameraIDAddLast.equals(myDevList.get(i).id)) {
                                                        currentDeviceInfo = myDevList.get(i);
                                                        currentDeviceIndex = i;
                                                        if (currentDeviceIndex == 0) {
                                                            layoutLeftDevice.setVisibility(View.GONE);
                                                        } else {
                                                            layoutLeftDevice.setVisibility(View.VISIBLE);
                                                        }

                                                        if (currentDeviceIndex == (myDevList.size() - 1)) {
                                                            layoutRightDevice.setVisibility(View.GONE);
                                                        } else {
                                                            layoutRightDevice.setVisibility(View.VISIBLE);
                                                        }
                                                        isExist = true;
                                                        break;
                                                    }
                                                }
                                                cameraIDAddLast = "";

                                                if (!isExist) {
                                                    currentDeviceInfo = myDevList.get(0);
                                                    currentDeviceIndex = 0;
                                                    layoutLeftDevice.setVisibility(View.GONE);
                                                }
                                            } else {
                                                currentDeviceInfo = myDevList.get(0);
                                                currentDeviceIndex = 0;
                                                layoutLeftDevice.setVisibility(View.GONE);

                                                ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_DEV_LIST_RESULT_FIRST cameraIDtoShow_" + cameraIDtoShow_);

                                                if (cameraIDtoShow_.length() > 0) {
                                                    for (int i = 0; i < myDevList.size(); i++) {
                                                        if (myDevList.get(i).id.equals(cameraIDtoShow_)) {
                                                            currentDeviceInfo = myDevList.get(i);
                                                            currentDeviceIndex = i;
                                                            if (currentDeviceIndex == 0) {
                                                                layoutLeftDevice.setVisibility(View.GONE);
                                                            } else {
                                                                layoutLeftDevice.setVisibility(View.VISIBLE);
                                                            }

                                                            if (currentDeviceIndex == (myDevList.size() - 1)) {
                                                                layoutRightDevice.setVisibility(View.GONE);
                                                            } else {
                                                                layoutRightDevice.setVisibility(View.VISIBLE);
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }

                                                cameraIDtoShow_ = "";
                                            }
                                        }

                                        // The selected device is refreshed only after the
                                        // selection has been decided.
                                        UpdateCurrentDevice();

                                    }
                                }


                            } else {
                                isProgress = false;
                                setUIToWait(false);

                                final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);
                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {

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
                        case MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM:
                            RefreshList(1);
                            break;
                        case 13563646: // MY_MESSAGE_SET_CONFIG_ONE_ERR_BACK
                        case 34767683: { // MY_MESSAGE_SET_CONFIG_ONE_ERR
                            if (MY_MESSAGE_SET_CONFIG_ONE_ERR_BACK == msg.what) {
                                ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_SET_CONFIG_ONE_ERR_BACK");
                            }
                            if (MY_MESSAGE_SET_CONFIG_ONE_ERR == msg.what) {
                                isProgress = false;
                                setUIToWait(false);
                            }

                            // Error replies, both background and direct, mark the module as not
                            // loading and set its on/off state to -999.
                            long id = (Long) msg.obj;

                            String sensorName = "";
                            for (int i = 0; i < moduleListDisplay.size(); i++) {
                                if ((moduleListDisplay.get(i) == null) || (moduleListDisplay.get(i).customInfo == null)) {
                                    continue;
                                }
                                if (moduleListDisplay.get(i).customInfo.getID() == id) {

                                    sensorName = moduleListDisplay.get(i).customInfo.getChannel_title().trim();
                                    moduleListDisplay.get(i).loadingStatus = 0;
                                    if (moduleListDisplay.get(i).info != null) {
                                        moduleListDisplay.get(i).info.setOnOff(-999);
                                    }
                                    break;
                                }
                            }

                            adapterAccessory.notifyDataSetChanged();
                            setListViewHeightBasedOnItems(listAccessory);

                            adapterAccessoryHome.notifyDataSetChanged();
                            setListViewHeightBasedOnItems(listAccessoryHome);

                            if (ValtaBexApplication.isLockSupported == 1) {
                                adapterAccessoryLock.notifyDataSetChanged();
                                setListViewHeightBasedOnItems(listLock);
                                if (moduleListDisplayLock.size() == 0) {
                                    if (layoutLockList != null) {
                                        layoutLockList.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (layoutLockList != null && (isDeviceGetVersionOnline == 1)) {
                                        layoutLockList.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            if (moduleListDisplayHome.size() == 0) {
                                if (layoutHomeList != null) {
                                    layoutHomeList.setVisibility(View.GONE);
                                }
                            } else {
                                if (layoutHomeList != null) {
                                    layoutHomeList.setVisibility(View.VISIBLE);
                                }
                            }

                            if (moduleListDisplayNotHome.size() == 0) {
                                if (layoutSensorList != null) {
                                    layoutSensorList.setVisibility(View.GONE);
                                }
                            } else {
                                if (layoutSensorList != null) {
                                    layoutSensorList.setVisibility(View.VISIBLE);
                                }
                            }

                            final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogView.setContentView(R.layout.account_dialog);
                            dialogView.setCancelable(false);
                            TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                            Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                            buttonCancel.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialogView.dismiss();
                                }
                            });

                            textView.setText(AccountNewMainActivity.this.getString(R.string.my_socket) + " " + sensorName + " " + AccountNewMainActivity.this.getString(R.string.account_reload_status));
                            dialogView.show();
                            break;
                        }
                        case 34958304: // MY_MESSAGE_UPDATE_DEVICE_LOCATION
                            if (msg.arg1 == 0) {
                                DeviceDetail d = (DeviceDetail) msg.obj;
                                if (d != null) {
                                    deviceDetail = d;
                                    ValtaBexApplication.MyLog("mlog", "myu", "deviceDetail " + deviceDetail + " " + deviceDetail.getDevLocation());
                                    // The location is stored and shown only when it exists and
                                    // does not contain the text "null". It is saved under the key
                                    // "a" plus the device ID.
                                    if ((deviceDetail.getDevLocation() != null) && !(deviceDetail.getDevLocation().contains("null"))) {
                                        SQLHelper.WriteAccountCameraName(db, "a" + currentDeviceInfo.id, deviceDetail.getDevLocation());
                                        textDeviceLocation.setText(deviceDetail.getDevLocation());
                                    }
                                }
                            }
                            break;
                        case MY_MESSAGE_DEV_STAY: {
                            isProgress = false;
                            setUIToWait(false);
                            if (msg.arg1 == 0) {
                                GetAccessoryList(1);
                            } else {
                                if (msg.arg1 == 1) {
                                    final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialogView.setContentView(R.layout.account_dialog);
                                    dialogView.setCancelable(false);
                                    TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                    buttonCancel.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialogView.dismiss();
                                        }
                                    });

                                    textView.setText("操作失败，请先撤防");
                                    dialogView.show();
                                } else {
                                    final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialogView.setContentView(R.layout.account_dialog);
                                    dialogView.setCancelable(false);
                                    TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                    buttonCancel.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialogView.dismiss();
                                        }
                                    });

                                    textView.setText("" + com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(msg.arg1));
                                    dialogView.show();
                                }
                            }
                            break;
                        }
                        case 43456434: { // MY_MESSAGE_UPDATE_DEVICE_ALARM_REGISTER
                            ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_UPDATE_DEVICE_ALARM_REGISTER " + msg.arg1 + "XXXX" + msg.obj);
                            // -1 stands for no alarm registration. It stays -1 on failure or when
                            // the list is empty, and then the user is asked to enable
                            // notifications.
                            long tmpRegisterID = -1;
                            if (msg.arg1 == 0) {
                                @SuppressWarnings("unchecked")
                                ArrayList<AlarmRegisterContext> l = (ArrayList<AlarmRegisterContext>) msg.obj;
                                if ((l != null) && (l.size() > 0)) {
                                    tmpRegisterID = l.get(0).getAlarmRegisterID();
                                }

                            }

                            ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_UPDATE_DEVICE_ALARM_REGISTER " + msg.arg1 + "XXXX" + msg.obj + "tmpRegisterID" + tmpRegisterID);


                            if (tmpRegisterID == -1) {
                                final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog_yes_no);
                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                    }
                                });

                                buttonConfirm.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogView.dismiss();

                                        isProgress = true;
                                        setUIToWait(true);
                                        Thread workThread = new Thread(new Runnable() {

                                            public void run() {
                                                Message msg = new Message();
                                                requestSeq++;
                                                msg.arg2 = requestSeq;

                                                // The registration result comes back as
                                                // MY_MESSAGE_REGISTER_ALARM_RESULT. A dialog appears
                                                // only when it fails.
                                                int retValue = RegisterAlarm(currentDeviceInfo.id);

                                                msg.what = MY_MESSAGE_REGISTER_ALARM_RESULT;
                                                msg.arg1 = retValue;
                                                msg.obj = currentDeviceInfo.id;
                                                handler.sendMessage(msg);
                                            }
                                        });
                                        workThread.start();
                                    }
                                });

                                textView.setText(R.string.my_notify_enable);
                                dialogView.show();

                            }
                            break;
                        }
                        case 84394534: { // MY_MESSAGE_SET_MODULE_TYPE
                            isProgress = false;
                            setUIToWait(false);
                            if (msg.arg1 == 0) {
                                UpdateCurrentDevice();
                            } else {
                                final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);
                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                    }
                                });
                                textView.setText("" + com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(msg.arg1));
                                dialogView.show();
                            }
                            break;
                        }
                        case 84789534: { // MY_MESSAGE_UPDATE_NOTIFICATION_LIST
                            @SuppressWarnings("unchecked")
                            ArrayList<SystemMessage> tmpList3 = (ArrayList<SystemMessage>) msg.obj;
                            ValtaBexApplication.MyLog("e", "myu", "NList MY_MESSAGE_UPDATE_NOTIFICATION_LIST size " + tmpList3.size());
                            recordNotifications.clear();
                            // keep at most the first three notifications
                            if (ValtaBexApplication.isFilterAlarm == 1) {
                                ArrayList<SystemMessage> filterList = new ArrayList<SystemMessage>();
                                FilterNotification(tmpList3, filterList);
                                // At most three entries are kept in their original order. For
                                // example, 5 filtered entries keep indexes 0 to 2, and 2 keep
                                // both.
                                while ((recordNotifications.size() < 3) && (filterList.size() > recordNotifications.size())) {
                                    recordNotifications.add(filterList.get(recordNotifications.size()));
                                }
                            } else {
                                while ((recordNotifications.size() < 3) && (tmpList3.size() > recordNotifications.size())) {
                                    while ((recordNotifications.size() < 3) && (tmpList3.size() > recordNotifications.size())) {
                                        recordNotifications.add(tmpList3.get(recordNotifications.size()));
                                    }
                                }
                            }
                            adapter2.notifyDataSetChanged();

                            break;
                        }
                        case MY_MESSAGE_GET_EXT_STORAGE: {
                            isProgress = false;
                            setUIToWait(false);

                            // arg1 1 opens the record list, 2 shows the no-SD message, and any
                            // other value shows the error text for that code. The record screen
                            // receives its inputs through static fields set before it starts.
                            if (msg.arg1 == 1) {
                                AccountCameraRecordListActivity.cameraInfo = currentDeviceInfo;
                                AccountCameraRecordListActivity.account = account;
                                AccountCameraRecordListActivity.password = password;
                                AccountCameraRecordListActivity.cameraID = currentDeviceInfo.id;
                                AccountCameraRecordListActivity.isLAN = 0;
                                AccountCameraRecordListActivity.isShowOldRecord = 0;
                                startActivity(new Intent(AccountNewMainActivity.this, AccountCameraRecordListActivity.class));
                            } else {
                                if (msg.arg1 == 2) {
                                    final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialogView.setContentView(R.layout.account_dialog);
                                    dialogView.setCancelable(false);
                                    TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                    buttonCancel.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialogView.dismiss();
                                        }
                                    });

                                    textView.setText(R.string.my_no_sd);
                                    dialogView.show();
                                } else {
                                    final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialogView.setContentView(R.layout.account_dialog);
                                    dialogView.setCancelable(false);
                                    TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                    buttonCancel.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            dialogView.dismiss();
                                        }
                                    });

                                    textView.setText("" + com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(msg.arg1));
                                    dialogView.show();
                                }
                            }
                            break;
                        }
                        // These four results share one handler. It only clears the wait state, and
                        // shows a dialog when the code is not 0.
                        case MY_MESSAGE_UNLOCK_RESULT:
                        case MY_MESSAGE_LOCK_ARM:
                        case MY_MESSAGE_REGISTER_ALARM_RESULT:
                        case MY_MESSAGE_LOCK_DISARM: {
                            isProgress = false;
                            setUIToWait(false);
                            if (msg.arg1 != 0) {
                                final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);
                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                    }
                                });

                                textView.setText("" + com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(msg.arg1));
                                dialogView.show();
                            }
                            break;
                        }
                        // After the device is updated, the accessory list, status display and
                        // motion detection state are refreshed.
                        case 389734534: // MY_MESSAGE_UPDATE_DEVICE_RESULT
                            myScrollView.scrollTo(0, 0);
                            isProgress = false;
                            setUIToWait(false);

                            GetAccessoryList(0);

                            UpdateStatusUI();
                            GetDeviceMotionDetectionStatus();

                            break;
                        case MY_MESSAGE_GET_NOTIFICATION_LIST_DOOR_BELL: {
                            @SuppressWarnings("unchecked")
                            ArrayList<String> tmpList = (ArrayList<String>) msg.obj;
                            if (tmpList != null) {
                                ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_NOTIFICATION_LIST_DOOR_BELL tmpList.size()" + tmpList.size());
                                recordDoorBell.clear();
                                recordDoorBell.addAll(tmpList);
                                if (tmpList.size() > 0) {
                                    // lastDoorbellMessage records the newest entry. A later
                                    // background list that starts with the same entry is ignored.
                                    lastDoorbellMessage = tmpList.get(0);
                                    buttonNoRecentAlarm.setVisibility(View.GONE);
                                }
                                adapterDoorbell.notifyDataSetChanged();
                                listNotifiction.setVisibility(View.VISIBLE);
                            }
                            UpdateListBackground();
                            break;
                        }
                        case 777755553: { // MY_MESSAGE_GET_MODULE_FROM_CLOUD
                            @SuppressWarnings("unchecked")
                            ArrayList<DevModuleFromCloud> tmpList = (ArrayList<DevModuleFromCloud>) msg.obj;
                            if ((tmpList != null) && (tmpList.size() > 0)) {
                                listModuleException.clear();
                                for (int i = 0; i < tmpList.size(); i++) {
                                    // Only modules of the current device with a non-zero exception
                                    // flag are kept. The old list is cleared only when the cloud
                                    // returns at least one module.
                                    if (tmpList.get(i).deviceID.equals(currentDeviceInfo.id) && (tmpList.get(i).exceptionFlag != 0)) {
                                        MyModuleExcpetion tmpModuleExcpetion = new MyModuleExcpetion();
                                        tmpModuleExcpetion.moduleID = tmpList.get(i).moduleID;
                                        tmpModuleExcpetion.exception = tmpList.get(i).exceptionFlag;
                                        ValtaBexApplication.MyLog("mlog", "myu", "tmpModuleExcpetion.moduleID " + tmpModuleExcpetion.moduleID);
                                        ValtaBexApplication.MyLog("mlog", "myu", "tmpModuleExcpetion.exception " + tmpModuleExcpetion.exception);
                                        listModuleException.add(tmpModuleExcpetion);
                                    }
                                }
                                if (adapterAccessory != null) {
                                    adapterAccessory.notifyDataSetChanged();
                                    setListViewHeightBasedOnItems(listAccessory);
                                }
                                if (ValtaBexApplication.isLockSupported == 1) {
                                    adapterAccessoryLock.notifyDataSetChanged();
                                    setListViewHeightBasedOnItems(listLock);
                                    if (moduleListDisplayLock.size() == 0) {
                                        if (layoutLockList != null) {
                                            layoutLockList.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (layoutLockList != null && (isDeviceGetVersionOnline == 1)) {
                                            layoutLockList.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                                if (adapterAccessoryHome != null) {
                                    adapterAccessoryHome.notifyDataSetChanged();
                                    setListViewHeightBasedOnItems(listAccessoryHome);
                                    if (moduleListDisplayHome.size() == 0) {
                                        if (layoutHomeList != null) {
                                            layoutHomeList.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (layoutHomeList != null) {
                                            layoutHomeList.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                                if (moduleListDisplayNotHome.size() == 0) {
                                    if (layoutSensorList != null) {
                                        layoutSensorList.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (layoutSensorList != null) {
                                        layoutSensorList.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            break;
                        }
                        case MY_MESSAGE_SET_CONFIG_MD: {
                            isProgress = false;
                            setUIToWait(false);
                            if (msg.arg1 == 0) {
                                // The button shows the action that is available next. Once motion
                                // detection is on, it offers to turn it off.
                                if (alarmGlobalConf.getMotionDetectEnable() == 1) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            buttonMotionDetectDoorbell.setBackgroundResource(R.drawable.account_new_button_motion_off);
                                            buttonMotionDetectCam.setBackgroundResource(R.drawable.account_new_button_motion_off);
                                            TextView textButtonMD = (TextView) findViewById(R.id.textView704);
                                            if (textButtonMD != null) {
                                                textButtonMD.setText(R.string.my_disable_md);
                                            }
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            buttonMotionDetectDoorbell.setBackgroundResource(R.drawable.account_new_button_motion);
                                            buttonMotionDetectCam.setBackgroundResource(R.drawable.account_new_button_motion);
                                            TextView textButtonMD = (TextView) findViewById(R.id.textView704);
                                            if (textButtonMD != null) {
                                                textButtonMD.setText(R.string.my_enable_md);
                                            }
                                        }
                                    });
                                }
                            } else {
                                final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);
                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                    }
                                });

                                textView.setText("" + com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(msg.arg1));
                                dialogView.show();
                            }
                            break;
                        }
                        case 884433221: { // MY_MESSAGE_CLEAR_EXCEPTION
                            isProgress = false;
                            setUIToWait(false);
                            if (msg.arg1 == 0) {
                                long moduleID = (Long) msg.obj;
                                // Removes the exception entries for this module ID so its rows
                                // redraw without the exception mark.
                                for (int i = 0; i < listModuleException.size(); i++) {
                                    if (listModuleException.get(i).moduleID == moduleID) {
                                        listModuleException.remove(i);
                                    }
                                }

                                adapterAccessory.notifyDataSetChanged();
                                setListViewHeightBasedOnItems(listAccessory);

                                adapterAccessoryHome.notifyDataSetChanged();
                                setListViewHeightBasedOnItems(listAccessoryHome);

                                if (ValtaBexApplication.isLockSupported == 1) {
                                    adapterAccessoryLock.notifyDataSetChanged();
                                    setListViewHeightBasedOnItems(listLock);
                                    if (moduleListDisplayLock.size() == 0) {
                                        if (layoutLockList != null) {
                                            layoutLockList.setVisibility(View.GONE);
                                        }
                                    } else {
                                        if (layoutLockList != null && (isDeviceGetVersionOnline == 1)) {
                                            layoutLockList.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }


                                if (moduleListDisplayHome.size() == 0) {
                                    if (layoutHomeList != null) {
                                        layoutHomeList.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (layoutHomeList != null) {
                                        layoutHomeList.setVisibility(View.VISIBLE);
                                    }
                                }

                                if (moduleListDisplayNotHome.size() == 0) {
                                    if (layoutSensorList != null) {
                                        layoutSensorList.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (layoutSensorList != null) {
                                        layoutSensorList.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);
                                dialogView.setCancelable(false);
                                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                    }
                                });

                                textView.setText("" + com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(msg.arg1));
                                dialogView.show();
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        };
        layoutChecking = null;
        layoutCameraProgress = null;
        layoutMenuOperation = null;
        layoutMenuOperationCamera = null;
        textCallLog_Alarm = null;
        layoutTop1 = null;
        layoutTop2 = null;
        layoutTop3 = null;
        layoutTop4 = null;
        layoutTop5 = null;
        layoutTop6 = null;
        progressDialog = null;
        cameraIDAddLast = "";
        // The snapshot directory is a relative path and has no leading slash.
        SNAP_DIR_PATH = "thinkure_/snap";
        listMyDeviceSnap = new ArrayList<>();
        // isDoorbell starts at -1, meaning the device kind is not yet known.
        isDoorbell = -1;
    }
	
	/**
	 * Registers this phone as the alarm target for cameraID under the current account. It returns
	 * the register result, or the login result when logging in again fails with a code other than
	 * -113.
	 */
	private int RegisterAlarm(String cameraID)
	{	
		ValtaBexApplication.MyLog("e","myu","RegisterAlarm "+cameraID);
		AlarmRegisterContext ctx = new AlarmRegisterContext();
		ctx.setRegisterType(1);
		ctx.setDeviceID(cameraID);						
		ctx.setTarget(ValtaBexApplication.getLocaldeviceId(getApplicationContext()));
		ctx.setUserID(account);

		ValtaBexApplication.CheckmUserSysClient(account,password, getApplicationContext());
		int retValue = ValtaBexApplication.mUserSysClient.RequestAlarmRegister(ctx);
		// -113: session expired, log in again and retry
		while(retValue == -113)
		{
			ValtaBexApplication.CheckmUserSysClient(account,password, getApplicationContext());
			int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext()),SystemParameterUtil.getCountry(getApplicationContext())).getResult();
			retValue = retValueLogin;
			if(retValue==0)
			{
				retValue = ValtaBexApplication.mUserSysClient.RequestAlarmRegister(ctx);
			}
		}

		return retValue;
	}	

	private int DeleteCamera(String cameraID, String password) {
		ValtaBexApplication.MyLog("e", "myu", "DeleteCamera " + cameraID);
		ValtaBexApplication.CheckmUserSysClient(account, this.password, getApplicationContext());
		return ValtaBexApplication.mUserSysClient.RequestDelDevice(cameraID, password);
	}

	private int RemoveShareCamera(String cameraID) {
		ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		ValtaBexApplication.mUserSysClient.RequestUnShareDeviceFromOther(cameraID);
		return 0;
	}

	private int GetCloudStorageList(String cameraID, ArrayList<CloudDiskType> diskList) {
		return pcsKeyManager2.RequestGetSystemCloudDiskList("http://" + SystemParameterUtil.getCloudServerIP(getApplicationContext()) + ":8080/CloudAlarmCenter/GetSystemCloudDiskListAction.action", cameraID, diskList);
	}

	/**
	 * Copies into filterList the messages whose _msg_code is one the main screen shows.
	 */
	void FilterNotification(ArrayList<SystemMessage> tmpList, ArrayList<SystemMessage> filterList) {
		for (int i = 0; i < tmpList.size(); i++) {
			SystemMessage tmpMessage = tmpList.get(i);
			try {
				JSONObject msgJson = new JSONObject(tmpMessage.getMsg_content());
				msgJson.getString("_msg");
				int code = msgJson.getInt("_msg_code");
				if ((code >= 1 && code <= 5) || code == 7 || code == 259 || code == 260) {
					filterList.add(tmpMessage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the current device's latest alarm records (at most three) from the local database.
	 */
	private synchronized void RefreshList(int force) {
		ArrayList<dbHelper.MyAlarmStruct> records_re = new ArrayList<dbHelper.MyAlarmStruct>();
		AlarmRecordFileManager recordManager = new AlarmRecordFileManager();
		recordManager.GetRecord(SQLHelper, db, records_re, account);
		records = new ArrayList<dbHelper.MyAlarmStruct>();
		for (int i = 0; i < records_re.size() && records.size() < 3; i++) {
			if (currentDeviceInfo != null && currentDeviceInfo.id.equals(records_re.get(i).alarmDevID)) {
				records.add(records_re.get(i));
			}
		}
		listNotifiction.setAdapter(new NotificatoinItemAdapterAlarmNew(this, R.layout.activity_notification_item_new, records));
		listNotifiction.setVisibility(View.VISIBLE);
		UpdateListBackground();
	}

	/**
	 * Shows the "no recent alarm" button when the notification list is empty.
	 */
	void UpdateListBackground() {
		if (listNotifiction.getAdapter() == null || listNotifiction.getAdapter().getCount() == 0) {
			buttonNoRecentAlarm.setVisibility(View.VISIBLE);
		} else {
			buttonNoRecentAlarm.setVisibility(View.GONE);
		}
	}

	public void OnClickDeviceLeft(View view) {
		if (currentDeviceIndex > 0) {
			ShowDevice(currentDeviceIndex - 1);
		}
	}

	public void OnClickDeviceRight(View view) {
		if (currentDeviceIndex >= 0 && currentDeviceIndex < myDevList.size() - 1) {
			ShowDevice(currentDeviceIndex + 1);
		}
	}

	/**
	 * Selects the device at index; the arrows are hidden at either end of the list.
	 */
	private void ShowDevice(int index) {
		currentDeviceIndex = index;
		currentDeviceInfo = myDevList.get(index);
		layoutLeftDevice.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
		layoutRightDevice.setVisibility(index == myDevList.size() - 1 ? View.GONE : View.VISIBLE);
		UpdateCurrentDevice();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		ValtaBexApplication.MyLog("e","myu","handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
		
		// A send-log flag of 1 is reset to 0 and the activity closes at once, so the next launch
		// goes on normally. Nothing below runs in that case: no views, database or lists are set
		// up.
		if(SystemParameterUtil.getSendLog(getApplicationContext()) == 1)
		{
			ValtaBexApplication.MyLog("e","myu","handleUncaughtException xxx set to 0");

			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
			
			return;
		}
		
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.account_new_main);					

		Button buttonCar = (Button) findViewById(R.id.button87);

		// Static fields outlive the activity, so this flag is reset on every creation rather than
		// left from an earlier one.
		AccountNewMainActivity.isDisableUnsupportedFunction = 0;
		buttonCar.setVisibility(View.GONE);			

        LinearLayout layoutGWHome = (LinearLayout)findViewById(R.id.layoutGWHome);
        layoutGWHome.setVisibility(View.GONE);
        ValtaBexApplication.MyLog("mlog","myu","layoutGWHome GONE 2");
        isVirtualGW=0;
        
 		
		imageAddSensor = (ImageButton) findViewById(R.id.imageButton16);
		imageAddSensor.setVisibility(View.GONE);		
 		
 		listLockShowAdvance.clear();

		// These lists are static and shared by every instance. They are cleared, not replaced, so
		// the adapters built below on the same list objects stay bound to them, and modules from
		// an earlier instance don't show.
		moduleListDisplay.clear();
		moduleListDisplayHome.clear();
		moduleListDisplayNotHome.clear();
		moduleListDisplayLock.clear();   		

		layoutLockList = (FrameLayout) findViewById(R.id.layoutLockList);		
		listLock = (ListView) findViewById(R.id.listLock);		
		layoutHomeList = (FrameLayout) findViewById(R.id.layoutHomeList);
		layoutHomeList.setVisibility(View.GONE);	
		
		// The lock adapter is only built when locks are supported. Otherwise the static field
		// keeps whatever an earlier instance set, possibly null, which is why it is null-checked
		// before notifyDataSetChanged.
		if(ValtaBexApplication.isLockSupported==1)
		{
			layoutHomeList.setVisibility(View.VISIBLE);			
			adapterAccessoryLock = new AccountModuleListItemAdapterLock(AccountNewMainActivity.this, R.layout.account_lock_item, moduleListDisplayLock);
			listLock.setAdapter(adapterAccessoryLock);
		}		
		
		ImageButton button = (ImageButton) findViewById(R.id.imageButton16);
		
		FrameLayout layoutSensorList_n = (FrameLayout) findViewById(R.id.layoutSensorList);
		layoutSensorList_n.setVisibility(View.VISIBLE);
			FrameLayout layoutNotification2 = (FrameLayout) findViewById(R.id.layoutNotification2);
			layoutNotification2.setVisibility(View.GONE);		

		// Unlike the display lists, this one is swapped for a new object. Anything still holding
		// the old list won't see later changes.
		list1 = new ArrayList<RFModuleInfo>();
				
		isDeviceGetVersionOnline = 0;
		// The result code is set up front, so the caller receives it however this activity later
		// finishes.
		setResult(8642);
		
		FrameLayout layoutNotificationAllDoorBell = (FrameLayout) findViewById(R.id.layoutNotificationAllDoorBell);
		layoutNotificationAllDoorBell.setVisibility(View.GONE);
		
		layoutCloudStorage = (LinearLayout) findViewById(R.id.layoutCloudStorage);
		
		buttonNoRecentAlarm = (Button)findViewById(R.id.button71);		
		buttonNoRecentAlarm.setVisibility(View.GONE);
		
		layoutTop1 = (FrameLayout) findViewById(R.id.layoutTop1);
		layoutTop2 = (FrameLayout) findViewById(R.id.layoutTop2);
		layoutTop3 = (FrameLayout) findViewById(R.id.layoutTop3);
		layoutTop4 = (FrameLayout) findViewById(R.id.layoutTop4);		
		layoutTop5 = (FrameLayout) findViewById(R.id.layoutTop5);		
		layoutTop6 = (FrameLayout) findViewById(R.id.layoutTop6);
		
		layoutTop1.setBackgroundColor(getResources().getColor(R.color.mid_gray));
		layoutTop2.setBackgroundColor(getResources().getColor(R.color.mid_gray));
		layoutTop3.setBackgroundColor(getResources().getColor(R.color.mid_gray));
		layoutTop4.setBackgroundColor(getResources().getColor(R.color.mid_gray));
		layoutTop5.setBackgroundColor(getResources().getColor(R.color.mid_gray));
		layoutTop6.setBackgroundColor(getResources().getColor(R.color.mid_gray));
		
		imageDeviceOffline = (ImageView) findViewById(R.id.imageView74);
		imageDeviceOnline = (ImageView) findViewById(R.id.imageView73);
		
		imageDeviceOffline.setVisibility(View.GONE);
		imageDeviceOnline.setVisibility(View.GONE);
		
		SQLHelper = new dbHelper(this, "db", null, 22);

        // the database may be briefly locked; retry a few times
        try
        {
            db = SQLHelper.getWritableDatabase();
        }catch(Exception wtx) { }

        if(db==null)
        {
            try {
                Thread.sleep(50);
                db = SQLHelper.getWritableDatabase();
            } catch (Exception wtx) { }
        }
        if(db==null)
        {
            try {
                Thread.sleep(50);
                db = SQLHelper.getWritableDatabase();
            } catch (Exception wtx) { }
        }
        if(db==null)
        {
            try {
                Thread.sleep(50);
                db = SQLHelper.getWritableDatabase();
            } catch (Exception wtx) { }
        }		
		
		// account and password stay null when no extras are passed. RegisterAlarm uses them as
		// they are.
		Bundle b = getIntent().getExtras();
		if(b!=null)
		{
			account = b.getString("account");
			password = b.getString("password");			
		}
		
		buttonDeviceArm = (ImageButton) findViewById(R.id.imageButton119);
		buttonDeviceDisarm = (ImageButton) findViewById(R.id.imageButton192);
		buttonDeviceStay = (ImageButton) findViewById(R.id.imageButton192a);

		
		buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
		buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_on);
		buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_0);

		layoutLeftDevice = (FrameLayout) findViewById(R.id.layoutLeftDevice);
		layoutRightDevice = (FrameLayout) findViewById(R.id.LayoutRightDevice);
		
		ValtaBexApplication.MyLog("mlog","myu","AccountNewMainActivity OnCreate cameraIDtoShow "+cameraIDtoShow);					
		// cameraIDtoShow is a one-shot hand-off: it is copied here and cleared, so a later
		// recreation of this activity won't pick up the same ID again.
		cameraIDtoShow_ = cameraIDtoShow;
		cameraIDtoShow = "";
		ValtaBexApplication.MyLog("mlog","myu","AccountNewMainActivity OnCreate cameraIDtoShow_ "+cameraIDtoShow_);		
		
		buttonMotionDetectDoorbell = (ImageButton) findViewById(R.id.imageButton199);		
		buttonMotionDetectCam = (ImageButton) findViewById(R.id.imageButton193);		
		
		String SDPath = ValtaBexApplication.getSDcardPath();
		String myPath = SDPath + "/" + "thinkure_" + "/";
		BitmapFactory.Options options22 = new BitmapFactory.Options();

		// The decoded bitmaps are stored in application-wide statics and replaced on every
		// onCreate. Other screens reading them get the latest set.
		ValtaBexApplication.bitmapST01 = BitmapFactory.decodeResource(getResources(),	R.drawable.st01);
		ValtaBexApplication.bitmapST11 = BitmapFactory.decodeResource(getResources(),	R.drawable.st11);
		ValtaBexApplication.bitmapST03 = BitmapFactory.decodeResource(getResources(),	R.drawable.st03);
		ValtaBexApplication.bitmapST04 = BitmapFactory.decodeResource(getResources(),	R.drawable.st04);
		ValtaBexApplication.bitmapST83 = BitmapFactory.decodeResource(getResources(),	R.drawable.st83);
		ValtaBexApplication.bitmapST13 = BitmapFactory.decodeResource(getResources(),	R.drawable.st13);
		ValtaBexApplication.bitmapST23 = BitmapFactory.decodeResource(getResources(),	R.drawable.st23);
		ValtaBexApplication.bitmapST24 = BitmapFactory.decodeResource(getResources(),	R.drawable.st24);
		ValtaBexApplication.bitmapST12 = BitmapFactory.decodeResource(getResources(),	R.drawable.st12);
		ValtaBexApplication.bitmapST21 = BitmapFactory.decodeResource(getResources(),	R.drawable.st21);
		ValtaBexApplication.bitmapST22 = BitmapFactory.decodeResource(getResources(),	R.drawable.st22);
		ValtaBexApplication.bitmapST31 = BitmapFactory.decodeResource(getResources(),	R.drawable.st31);
		ValtaBexApplication.bitmapST81 = BitmapFactory.decodeResource(getResources(),	R.drawable.st81);
		ValtaBexApplication.bitmapST82 = BitmapFactory.decodeResource(getResources(),	R.drawable.st82);
		ValtaBexApplication.bitmapST91 = BitmapFactory.decodeResource(getResources(),	R.drawable.st91);					
		ValtaBexApplication.bitmapST51 = BitmapFactory.decodeResource(getResources(),	R.drawable.st51);
		ValtaBexApplication.bitmapST90 = BitmapFactory.decodeResource(getResources(),	R.drawable.st90);
		ValtaBexApplication.bitmapST71 = BitmapFactory.decodeResource(getResources(),	R.drawable.st71);
		ValtaBexApplication.bitmapSTA1 = BitmapFactory.decodeResource(getResources(),	R.drawable.sta1);					
		
		ValtaBexApplication.bitmapEB30 = BitmapFactory.decodeResource(getResources(),                              R.drawable.eb30);
		ValtaBexApplication.bitmapGD10 = BitmapFactory.decodeResource(getResources(),                              R.drawable.gd10);
		ValtaBexApplication.bitmapMS10 = BitmapFactory.decodeResource(getResources(),                              R.drawable.ms10);
		ValtaBexApplication.bitmapPD20 = BitmapFactory.decodeResource(getResources(),                              R.drawable.pd20);
		ValtaBexApplication.bitmapPD50 = BitmapFactory.decodeResource(getResources(),                              R.drawable.pd50);
		ValtaBexApplication.bitmapRC10 = BitmapFactory.decodeResource(getResources(),                              R.drawable.rc10);
		ValtaBexApplication.bitmapSD50 = BitmapFactory.decodeResource(getResources(),                              R.drawable.sd50);
		ValtaBexApplication.bitmapSK01 = BitmapFactory.decodeResource(getResources(),                              R.drawable.sk01);
		ValtaBexApplication.bitmapSR30 = BitmapFactory.decodeResource(getResources(),                              R.drawable.sr30);
		ValtaBexApplication.bitmapST02 = BitmapFactory.decodeResource(getResources(),                              R.drawable.st02);
		ValtaBexApplication.bitmapST32 = BitmapFactory.decodeResource(getResources(),                              R.drawable.st32);
		ValtaBexApplication.bitmapST61 = BitmapFactory.decodeResource(getResources(),                              R.drawable.st61);
		ValtaBexApplication.bitmapWD10 = BitmapFactory.decodeResource(getResources(),								R.drawable.wd10);
		ValtaBexApplication.bitmapE8  = BitmapFactory.decodeResource(getResources(),								R.drawable.e8);
		ValtaBexApplication.bitmapGD33  = BitmapFactory.decodeResource(getResources(),								R.drawable.gd33);
		ValtaBexApplication.bitmapSD05  = BitmapFactory.decodeResource(getResources(),								R.drawable.sd05);
		
		// Both adapters wrap the static lists cleared above. Filling those lists and calling
		// notifyDataSetChanged is how rows appear; replacing a list object would detach it from
		// its adapter.
		adapterAccessory = new AccountModuleListItemAdapter(AccountNewMainActivity.this, R.layout.account_accessory_listitem, moduleListDisplayNotHome);
		adapterAccessoryHome = new AccountModuleListItemAdapter(AccountNewMainActivity.this, R.layout.account_accessory_listitem, moduleListDisplayHome);
		
		layoutChecking = (FrameLayout) findViewById(R.id.layoutChecking);
		layoutCameraProgress = (FrameLayout) findViewById(R.id.layoutCameraProgress);
		layoutChecking.setVisibility(View.GONE);
		
		listAccessory = (ListView) findViewById(R.id.listSensor);		
		listAccessory.setAdapter(adapterAccessory);
		// The height is measured now, while the lists are still empty. It needs measuring again
		// once items are added.
		setListViewHeightBasedOnItems(listAccessory);
		
		listAccessoryHome = (ListView) findViewById(R.id.listHome);		
		listAccessoryHome.setAdapter(adapterAccessoryHome);	
		setListViewHeightBasedOnItems(listAccessoryHome);
		
		layoutHomeList = (FrameLayout) findViewById(R.id.layoutHomeList);
		layoutSensorList = (FrameLayout) findViewById(R.id.layoutSensorList);
		
		// Both lists stay hidden until there is something to show. The same layouts are hidden
		// again further down, so this order doesn't matter.
		layoutHomeList.setVisibility(View.GONE);
		layoutSensorList.setVisibility(View.GONE);		
	    
	    layoutMenuOperation = (LinearLayout) findViewById(R.id.layoutMenuOperation);	
	    layoutMenuOperationCamera = (LinearLayout) findViewById(R.id.layoutMenuOperationCamera);  
	    
	    textCallLog_Alarm = (TextView) findViewById(R.id.textViewCallLog);
	    
		textCallLog_Alarm.setText(R.string.my_call_log);
	    
	    layoutMenuOperation.setVisibility(View.GONE);
	    layoutMenuOperationCamera.setVisibility(View.GONE);

	    
	    // The menus are hidden and dimmed. Making them visible later still shows them at 30%
	    // opacity unless the alpha is raised.
	    layoutMenuOperation.setAlpha(0.3f);
	    layoutMenuOperationCamera.setAlpha(0.3f);	
	    
        buttonNoDisturb = (ImageButton) findViewById(R.id.imageButtonNoDis);
        textNoDisturb = (TextView) findViewById(R.id.textViewNoDis);
        buttonAcceptCall = (ImageButton) findViewById(R.id.imageButtonAllowCall);
        textAcceptCall = (TextView) findViewById(R.id.textViewAllowCall);
	   
		
		
		Button buttonSwipe = (Button) findViewById(R.id.buttonSwipe);
		FrameLayout layout = (FrameLayout) findViewById(R.id.layoutSwipe);
		
		// The scroll listener only records the event time of swipes longer than 100 px. Swipes
		// that switch devices are handled by the touch listener on buttonSwipe below.
		mGestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					private long event_time = 0;
					
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						ValtaBexApplication.MyLog("mlog","myu","AccountNewMainActivity onScroll "+e1.getX()+" "+e2.getX());
				
						if (e1.getX() - e2.getX() > 0x64) {// 从右至左 
							if (event_time != e1.getEventTime()) {// 防重复
								event_time = e1.getEventTime();
							}
						} else if (e2.getX() - e1.getX() > 0x64) {// 从左至右 .
							if (event_time != e1.getEventTime()) {// 防重复
								event_time = e1.getEventTime();
							}
						}
						return false;
					}
				});

        buttonSwipe.setOnTouchListener(new View.OnTouchListener() {

 
        	int temp[] = { 0, 0 };
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {

        		int x = (int) event.getRawX();
        		int y = (int) event.getRawY();		 
        		if (event.getAction() == MotionEvent.ACTION_DOWN) {
        			downX = event.getX();
        			downY = event.getY();
        			ValtaBexApplication.MyLog("mlog","myu","AccountNewMainActivity layoutSwipe down "+downX+" "+downY);
        		} else if (event.getAction()==MotionEvent.ACTION_UP)
        		{
        			upX = event.getX();
        			upY = event.getY();
        			ValtaBexApplication.MyLog("mlog","myu","AccountNewMainActivity layoutSwipe up"+downX+" "+downY+" "+upX+" "+upY);
        			float deltaX = downX - upX;
        			float deltaY = downY - upY;
        			ValtaBexApplication.MyLog("mlog","myu","AccountNewMainActivity layoutSwipe up deltaX"+deltaX+" "+deltaY);
        			
        			// A gesture counts only if it moves 50 px or more on either axis. The
        			// direction is then taken from deltaX alone. For example, down at x=300 and up
        			// at x=200 gives deltaX=100 and moves right. A mostly vertical move, such as
        			// deltaX=0 and deltaY=80, still passes the threshold and goes left, because
        			// deltaX is not above zero.
        			if(Math.abs(deltaX) < 50 && Math.abs(deltaY) < 50){
        				// too short to count as a swipe
        			}else{
        				if(deltaX > 0.0){
        					OnClickDeviceRight(null);
        					
        				} else {
        					OnClickDeviceLeft(null);
        				}
        			}        			
        		}
                // Returning false leaves the event unconsumed, so the button still gets its normal
                // touch handling.
                return false;
            }
        });			
		
		myScrollView = (ScrollView) findViewById(R.id.myScrollView);
		
		textDeviceName = (TextView) findViewById(R.id.textView67);
		textDeviceStatus = (TextView) findViewById(R.id.textView66);
		textDeviceLocation = (TextView) findViewById(R.id.textView68);
		imageArm = (ImageView) findViewById(R.id.imageView37);
		

		
		// Device texts start empty and the arm icon hidden, so nothing from the layout defaults
		// shows until the device list arrives.
		textDeviceName.setText("");
		
		
		imageLastSnap = (CircleImageView) findViewById(R.id.circleImageViewDevice);
		imageLastSnap.setBorderWidth(12);
    	imageLastSnap.setBorderColor(0x80ffffff);
		
		listNotifiction = (ListView) findViewById(R.id.listNotification);
		
		
        // The doorbell adapter is the one bound to the notification list here. adapter2 is built
        // on recordNotifications but not attached.
        adapterDoorbell = new NotificatoinItemAdapterDoorbell(AccountNewMainActivity.this,
                R.layout.activity_notification_item_new, recordDoorBell);
        listNotifiction.setAdapter(adapterDoorbell);
        adapter2 = new NotificatoinItemAdapterNew(AccountNewMainActivity.this,
                R.layout.notification_list_item, recordNotifications);
        
		// The static adapters can be null only if this is the first instance and the feature is
		// off. The checks let the notify calls run either way.
		if (adapterAccessory != null) {
				adapterAccessory.notifyDataSetChanged();

		}
		if (adapterAccessoryLock != null) {
			adapterAccessoryLock.notifyDataSetChanged();
		}
		if (adapterAccessoryHome != null) {
			adapterAccessoryHome.notifyDataSetChanged();
		}



								
		// All three device lists start hidden regardless of lock support, overriding the VISIBLE
		// set above for the home list.
		if (layoutSensorList != null) {
				layoutSensorList.setVisibility(View.GONE);		
		}
		if (layoutHomeList != null) {
			layoutHomeList.setVisibility(View.GONE);		
		}		
		
		if (layoutLockList != null) {
			layoutLockList.setVisibility(View.GONE);	
		}		
		
		
		textDeviceLocation.setText("");
		textDeviceStatus.setText("");
		imageArm.setVisibility(View.GONE);
		
		// The device list is requested last, after every view and adapter it may touch has been
		// found and set up.
		GetDevList(1);
							

	}
	
	private void setUIToWait(boolean bToWait)
	{
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + bToWait + " " + progressDialog);
		if (bToWait)
		{
			// Any dialog already showing is dismissed so only one progress dialog exists at a
			// time.
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}

			LinearLayout tmpLayout = new LinearLayout(this);
			 
			tmpLayout.setOrientation(LinearLayout.VERTICAL);

			ProgressBar tmpProgress = new ProgressBar(this);
			
			tmpLayout.addView(tmpProgress);
			
			// The default dialog content is replaced with a bare spinner.
			progressDialog = ProgressDialog.show(this, null, null);
			
			progressDialog.setContentView(tmpLayout);
			
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
				{
					boolean ret = false;
					
		            if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		            {
		            		ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
		            		
		            		// Back while waiting changes both sequence counters, so any request
		            		// tagged with the earlier value no longer matches the current one and
		            		// can be treated as cancelled.
		            		requestSeq++;
		            		
		            		requestSeqConnect++;
		            		
	            			progressDialog.dismiss();
	            			
	            			ret = true;
		            }
		            
		            return ret;
				}
			});
		}
		else
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
		}
	}
	
	@Override  
	protected void onPause()   
	{
		super.onPause();
		
		// The dialog is dismissed on pause but isProgress stays set, so onResume shows it again.
		setUIToWait(false);
	}
	
	@Override  
	public void onResume()  
	{
		super.onResume(); /* Call the base class */

		// isProgress is static, so a wait started before the activity was paused is shown again on
		// return.
		if (isProgress)
		{
			setUIToWait(true);
		}
	}
	
	public void OnClickMenu(View view){
		Intent intent = new Intent(this, AccountUserCenterActivity.class);
		Bundle tmpBundle = new Bundle();
		tmpBundle.putString("account", account);
		tmpBundle.putString("password", password);
		intent.putExtras(tmpBundle);
		startActivityForResult(intent, 3);
	}
	
	public void OnClickAddSensor(View view){
		
		// Adding sensors does nothing for a virtual gateway, or when the current device is missing
		// or its type is not 0.
		if (isVirtualGW != 1)
		{
			if (isDoorbell == 1)
			{
			}
			AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
			
			if (tmpCameraMy != null)
			{
				if (tmpCameraMy.type == 0)
				{

					Intent intent = new Intent(this, AccountAccessoryAddActivity.class);		
					
					Bundle tmpBundle = new Bundle();
					tmpBundle.putString("cameraID", tmpCameraMy.id);
					tmpBundle.putString("account", account);
					tmpBundle.putString("password", password);
					
					intent.putExtras(tmpBundle);

					startActivityForResult(intent, 7358);
				}
			}
		}

	}
	
	public void OnClickAdd(View view){
		final WifiManager wifi = (WifiManager)     getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		// The network in use when Add is pressed is saved so the return path can reconnect to it
		// if the add flow switched networks.
		lastWifiInfo = wifi.getConnectionInfo();
		
		if (wifi.isWifiEnabled() == false)
		{
			// This dialog is shown when Wi-Fi is off. Cancel goes to manual camera add, and
			// Confirm turns Wi-Fi on and waits.
			final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog_yes_no);
			dialogView.setCancelable(false);

			TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			
			Button btnCancel = (Button) dialogView.findViewById(R.id.button1);
			Button btnConfirm = (Button) dialogView.findViewById(R.id.button2);

			btnCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					
					dialogView.dismiss();
					
					Intent intent = new Intent(AccountNewMainActivity.this, AccountCameraAddActivity.class);
					
					startActivityForResult(intent, 0);
				}
			});

			btnConfirm.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					wifi.setWifiEnabled(true);
					
					isProgress = true;

					setUIToWait(true);
					  
					// give Wi-Fi time to come up, then close the dialog
					Thread workThreadWifi = new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								// This is a fixed 10 s wait after enabling Wi-Fi, with no check
								// that a connection was made.
								Thread.sleep(10000);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							
							runOnUiThread(new Runnable()
							{
								
								@Override
								public void run()
								{
									dialogView.dismiss();
									
									isProgress = false;
									
									setUIToWait(false);
								}
							});
						}
					});

					workThreadWifi.start();
					
					
				}
			});

			textView.setText(getString(R.string.my_wifi_off));
			btnCancel.setText(getString(R.string.my_wifi_off_1));
			btnConfirm.setText(getString(R.string.my_wifi_off_2));

			dialogView.show();
		}
		else
		{
			Intent intent = new Intent(AccountNewMainActivity.this, AccountDeviceAddActivity.class);		
			
			Bundle tmpBundle = new Bundle();
			tmpBundle.putString("account", account);
			tmpBundle.putString("password", password);
			
			intent.putExtras(tmpBundle);

			startActivityForResult(intent, 39453);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		if (requestCode == 7358){
			AccountNewMainActivity.this.OnClickRefresh(null);
		}else if(requestCode == 39850323){
			AccountNewMainActivity.this.OnClickRefresh(null);
		}
		else if (requestCode == 4)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					isProgress = false;
					
					setUIToWait(false);
				}
			});

			// Result 9999 marks cloud storage on the current device with -999.
			if (resultCode == 9999)
			{
				currentDeviceInfo.cloudStorageOpened = -999;
			}
		}

		else if (requestCode == 2) // update camera result
		{
			// Result 66123 switches the list, while RESULT_OK (-1) remembers the updated device id
			// before reloading the list.
			if (66123 == resultCode)
			{
				OnClickSwitchList(null);
			}
			else if (-1 == resultCode)
			{
				// The id is stored before GetDevList so the reload can refer to the device that
				// was just updated.
				deviceLastUpdateInfo = currentDeviceInfo.id;
				GetDevList(1);
			}
		}
		else if (requestCode == 39453)
		{
			if (resultCode == 12345)
			{
				// The device-add screen reports which add path was picked: 12345 for Wi-Fi setup,
				// 12346 for manual add, 55555 for an NB-IoT add (the list is loaded again).
				Intent cameraWifiAddIntent = new Intent(AccountNewMainActivity.this, AccountCameraAddWifiActivity.class);
				
				Bundle tmpBundle = new Bundle();
				tmpBundle.putString("account", account);
				tmpBundle.putString("password", password);
				
				cameraWifiAddIntent.putExtras(tmpBundle);
				
				startActivityForResult(cameraWifiAddIntent, 6);
			}
			else if (resultCode == 12346)
			{
				Intent cameraAddIntent = new Intent(AccountNewMainActivity.this, AccountCameraAddActivity.class);
				startActivityForResult(cameraAddIntent, 0);				
			}
			else if (resultCode == 55555)
			{
				GetDevList(1);
			}
		}
		else if (requestCode == 3) // user center
		{
			if (resultCode == 9999)
			{
				// The 9999 result from the user center is passed on to this activity's caller, and
				// the activity then closes.
				setResult(9999);
				finish();
			}
		}
		else if (requestCode == 0) // camera add
		{
			if (resultCode == RESULT_OK)
			{
	        	Bundle tmpBundle = intent.getExtras();
	        	
	        	if (tmpBundle != null)
	        	{
	        		String cameraIDAdd = tmpBundle.getString("cameraID");
	        		
	        		ValtaBexApplication.MyLog("mlog", "myu", "cameraIDAdd" + cameraIDAdd);
	        		
	        		// A missing or empty id skips the checking queue, but the list is still
	        		// reloaded.
	        		if (cameraIDAdd != null && cameraIDAdd.length() > 0)
	        		{
	        			cameraIDAddLast = cameraIDAdd;
	        			
	        			ValtaBexApplication.MyLog("mlog", "myu", "cameraIDAddLast" + cameraIDAddLast);


	        			// This block is repeated in every add-result path: remember the id, queue
	        			// it for checking, then refresh the device list.
	        			AccountCameraChecking tmpCamChecking = new AccountCameraChecking();
	        			tmpCamChecking.id = cameraIDAdd;
	        			tmpCamChecking.statusChecking = 0;
	        			// Each newly added camera starts with 120 checks left and status 0.
	        			tmpCamChecking.countChecking = 120;
	        			tmpCamChecking.isAgain = 0;
	        			listCameraChecking.add(tmpCamChecking);
	        			
	        			// Only the entry that makes the list non-empty schedules message 2023.
	        			// Later additions join the same pending check instead of starting a second
	        			// timer.
	        			if (listCameraChecking.size() == 1)
	        			{
	        				handler.sendEmptyMessageDelayed(2023, 1600);
	        			}
	        		}
	        	}
	        	
	        	GetDevList(1);
			}
		}
		else if (requestCode == 6) // camera add
		{		
			if (resultCode == 54321)
			{
				// Result 54321 clears the local module list before the lists are redrawn.
				myLocalModuleList.clear();
			}

			// Each list section is hidden when its list is empty and shown otherwise. Heights are
			// recomputed because the lists sit inside a ScrollView.
			if (adapterAccessory != null)
			{
				adapterAccessory.notifyDataSetChanged();

				setListViewHeightBasedOnItems(listAccessory);
				
				if(moduleListDisplayNotHome.size() == 0)
				{
					if (layoutSensorList != null)
					{
						layoutSensorList.setVisibility(View.GONE);
					}
				}
				else
				{
					if (layoutSensorList != null)
					{
						layoutSensorList.setVisibility(View.VISIBLE);
					}
				}
			}
			
			if (adapterAccessoryHome != null)
			{
				adapterAccessoryHome.notifyDataSetChanged();

				setListViewHeightBasedOnItems(listAccessoryHome);
				
				if(moduleListDisplayHome.size() == 0)
				{
					if (layoutHomeList != null)
					{
						layoutHomeList.setVisibility(View.GONE);
					}
				}
				else
				{
					if (layoutHomeList != null)
					{
						layoutHomeList.setVisibility(View.VISIBLE);
					}
				}
			}
			
			// adapterAccessoryLock is used without a null check when locks are supported.
			if (ValtaBexApplication.isLockSupported == 1)
			{
				adapterAccessoryLock.notifyDataSetChanged();

				setListViewHeightBasedOnItems(listLock);
				
				if(moduleListDisplayLock.size() == 0)
				{
					if (layoutLockList != null)
					{
						layoutLockList.setVisibility(View.GONE);						
					}
				}
				else
				{
					// The lock section is shown only when isDeviceGetVersionOnline is 1, even if
					// locks exist.
					if (layoutLockList != null && isDeviceGetVersionOnline == 1)
					{
						layoutLockList.setVisibility(View.VISIBLE);
					}
				}
			}
			
			AccountNewMainActivity.this.OnClickRefresh(null);
		}
		else if (requestCode == 1)
		{
			ValtaBexApplication.MyLog("mlog", "myu", "MY_REQUEST_CODE_CONNECT_CAMERA " +  mNVSConnection);
			
			// The view is looked up again and scrolled to the top when returning from the camera
			// screen.
			myScrollView = (ScrollView) findViewById(R.id.myScrollView);
			
			if (myScrollView != null)
			{
				ValtaBexApplication.MyLog("mlog", "myu", "MY_REQUEST_CODE_CONNECT_CAMERA myScrollView " +  myScrollView);
				
				myScrollView.fullScroll(View.FOCUS_UP);
			}
			
			if (myScrollView != null)
			{
				myScrollView.scrollTo(0, 0);
			}
			
			if (mNVSConnection != null)
			{
				// The previous connection is closed and the pending one is dropped before the wait
				// for VideoForMap to clear begins.
				mNVSConnection.DisConnect();
			}
			
			
			mNVSConnectionConnecting = null;
			
			
			Thread workThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// This polls VideoForMap.isClear up to 50 times at 100 ms, about 5 s, and
					// stops early once it is non-zero. The wait is released after the timeout even
					// if it never clears.
					for (int count = 50; count > 0; count--)
					{
						ValtaBexApplication.MyLog("mlog", "myu", "VideoForMap isClear " +  VideoForMap.isClear + " " + count);
						
						if (VideoForMap.isClear != 0)
						{
							break;
						}
						
						try
						{
							Thread.sleep(100);
						}
						catch (Exception e)
						{
							
						}
					}
					
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// The callback can arrive after the activity has started finishing, so
							// the UI is only touched while it is still alive.
							if (!isFinishing())
							{
								ValtaBexApplication.MyLog("mlog", "myu", "VideoForMap isClear " +  VideoForMap.isClear + "isProgress false");
								
								isProgress = false;
								
								setUIToWait(false);

								
								// The list is refreshed only when motion detection changed while
								// the camera screen was open. The flag is then reset so the
								// refresh happens once.
								if (ValtaBexApplication.isMotionDetectChanged == 1)
								{
									OnClickRefresh(null);

									ValtaBexApplication.isMotionDetectChanged = 0;
								}
							}
						}
					});
				}
			});

			workThread.start();
		}
		else if (requestCode == 6)
		{
			// The reconnect logic is skipped when no network was known when Add was pressed, or
			// the SSID was reported as unknown.
			if (lastWifiInfo != null && !lastWifiInfo.getSSID().contains("unknown ssid"))
			{
				ValtaBexApplication.MyLog("e", "myu", "lastWifiInfo.getSSID() " + lastWifiInfo.getSSID());
				
				final WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				
				WifiInfo tmpWifiInfo = wifi.getConnectionInfo();
				
				// If the phone is still on the same network as before the add flow, the result is
				// handled directly. Otherwise it reconnects first.
				if (tmpWifiInfo != null && lastWifiInfo.getSSID().equals(wifi.getConnectionInfo().getSSID()))
				{
					if (resultCode == 999)
					{
						Intent cameraAddIntent = new Intent(AccountNewMainActivity.this, AccountCameraAddActivity.class);
						startActivityForResult(cameraAddIntent, 0);				
					}
					else if (resultCode == 998)
					{
						Intent cameraAddIntent = new Intent(AccountNewMainActivity.this, AccountCameraAddActivity.class);
						startActivityForResult(cameraAddIntent, 0);				
					}
					else if (resultCode == RESULT_OK)
					{
			        	Bundle tmpBundle = intent.getExtras();
			        	
			        	if (tmpBundle != null)
			        	{
				        	String cameraIDAdd = tmpBundle.getString("cameraID");
				        	
				        	ValtaBexApplication.MyLog("mlog", "myu", "cameraIDAdd" + cameraIDAdd);
				        	
				        	if (cameraIDAdd != null && cameraIDAdd.length() > 0)
				        	{
				        		cameraIDAddLast = cameraIDAdd;
				        		
				        		ValtaBexApplication.MyLog("mlog", "myu", "cameraIDAddLast" + cameraIDAddLast);


					        	AccountCameraChecking tmpCamChecking = new AccountCameraChecking();
					        	tmpCamChecking.id = cameraIDAdd;
					        	tmpCamChecking.statusChecking = 0;
					        	tmpCamChecking.countChecking = 120;
					        	tmpCamChecking.isAgain = 0;
					        	listCameraChecking.add(tmpCamChecking);
					        	
					        	if (listCameraChecking.size() == 1)
					        	{
					        		handler.sendEmptyMessageDelayed(2023, 1600);
					        	}
				        	}
			        	}
			        	
			        	GetDevList(1);
					}
				}
				else
				{
					isProgress = true;
					
					setUIToWait(true);
					
					// reconnect to the previous Wi-Fi network before continuing
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							List<WifiConfiguration> tmpList= wifi.getConfiguredNetworks();
							
							if (tmpList != null )
							{
								for (int i = 0; i < tmpList.size(); i++)
								{
									ValtaBexApplication.MyLog("e", "myu", "tmpList.get(i).SSID: " + tmpList.get(i).SSID);
									
									// The configured SSID and the WifiInfo SSID are compared
									// exactly, so both must carry the same quoting.
									if(tmpList.get(i).SSID.equals(lastWifiInfo.getSSID()))
									{
										boolean renable = wifi.enableNetwork(tmpList.get(i).networkId, true);
										 
										ValtaBexApplication.MyLog("e", "myu", "wifi.enableNetwork renable " + renable);
										
										break;
									}
					    		}
							}
							
							// This loop allows up to 20 tries at 500 ms, about 10 s, for the
							// supplicant to reach COMPLETED on the saved network. The result is
							// processed whether or not that happens.
							int tmpCount = 20;
							
							while ((tmpCount--) > 0)
							{
								WifiInfo tmpInfo = wifi.getConnectionInfo();
								
								// tmpInfo is dereferenced here before the null check on the next
								// condition.
								ValtaBexApplication.MyLog("e", "myu", "tmpInfo " + tmpInfo.getSSID() + " " + tmpInfo.getSupplicantState().toString());

								
								// contains is used because getSSID may wrap the name in quotes.
								if (tmpInfo != null && tmpInfo.getSSID().contains(lastWifiInfo.getSSID()))
								{
									if (tmpInfo.getSupplicantState() == SupplicantState.COMPLETED)
									{
										break;
									}
								}
								
								try
								{
									Thread.sleep(500);
								} catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}
							
							isProgress = false;
							
							setUIToWait(false);
							
							if (resultCode == 999)
							{
								Intent cameraAddIntent = new Intent(AccountNewMainActivity.this, AccountCameraAddActivity.class);
								startActivityForResult(cameraAddIntent, 0);				
							}
							else if (resultCode == 998)
							{
								Intent cameraAddIntent = new Intent(AccountNewMainActivity.this, AccountCameraAddActivity.class);
								startActivityForResult(cameraAddIntent, 0);				
							}
							else if (resultCode == RESULT_OK)
							{
					        	Bundle tmpBundle = intent.getExtras();
					        	
					        	if (tmpBundle != null)
					        	{
						        	String cameraIDAdd = tmpBundle.getString("cameraID");
						        	
						        	ValtaBexApplication.MyLog("mlog", "myu", "cameraIDAdd" + cameraIDAdd);

						        	if (cameraIDAdd != null && cameraIDAdd.length() > 0)
						        	{
						        		cameraIDAddLast = cameraIDAdd;
						        		
						        		ValtaBexApplication.MyLog("mlog", "myu", "cameraIDAddLast" + cameraIDAddLast);


							        	AccountCameraChecking tmpCamChecking = new AccountCameraChecking();
							        	tmpCamChecking.id = cameraIDAdd;
							        	tmpCamChecking.statusChecking = 0;
							        	tmpCamChecking.countChecking = 120;
							        	tmpCamChecking.isAgain = 0;
							        	listCameraChecking.add(tmpCamChecking);
							        	
							        	if (listCameraChecking.size() == 1)
							        	{
							        		handler.sendEmptyMessageDelayed(2023, 1600);
							        	}
						        	}
					        	}
					        	
					        	GetDevList(1);					        	
							}
						}
					});
					
					
					ValtaBexApplication.MyLog("e", "myu", "re enable wifi post");
				}
				
			}
			else
			{
				// With no usable saved network, results are handled at once: 999 and 998 both open
				// manual camera add.
				if (resultCode == 999)
				{
					Intent cameraAddIntent = new Intent(AccountNewMainActivity.this, AccountCameraAddActivity.class);
					startActivityForResult(cameraAddIntent, 0);				
				}
				else if (resultCode == 998)
				{
					Intent cameraAddIntent = new Intent(AccountNewMainActivity.this, AccountCameraAddActivity.class);
					startActivityForResult(cameraAddIntent, 0);				
				}
				else if (resultCode == RESULT_OK)
				{
		        	Bundle tmpBundle = intent.getExtras();
		        	
		        	if (tmpBundle != null)
		        	{
			        	String cameraIDAdd = tmpBundle.getString("cameraID");
			        	
			        	ValtaBexApplication.MyLog("mlog", "myu", "cameraIDAdd" + cameraIDAdd);		        		

			        	if (cameraIDAdd != null && cameraIDAdd.length() > 0)
			        	{
			        		cameraIDAddLast = cameraIDAdd;
			        		
			        		ValtaBexApplication.MyLog("mlog", "myu", "cameraIDAddLast" + cameraIDAddLast);


				        	AccountCameraChecking tmpCamChecking = new AccountCameraChecking();
				        	tmpCamChecking.id = cameraIDAdd;
				        	tmpCamChecking.statusChecking = 0;
				        	tmpCamChecking.countChecking = 120;
				        	tmpCamChecking.isAgain = 0;
				        	listCameraChecking.add(tmpCamChecking);
				        	
				        	if (listCameraChecking.size() == 1)
				        	{
				        		handler.sendEmptyMessageDelayed(2023, 1600);
				        	}
			        	}
		        	}
		        	
		        	GetDevList(1);
				}
			}
		}
		
		
	}
	
	public void OnClickShare(View view){
		
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickShare");

		// Sharing is offered only for a current device of type 0, and the device version is passed
		// along.
		if ((currentDeviceInfo != null) && (currentDeviceInfo.type == 0))
		{
			Intent intent = new Intent(AccountNewMainActivity.this, AccountCameraShareListActivity.class);
			
			Bundle tmpBundle = new Bundle();
			tmpBundle.putString("cameraID", currentDeviceInfo.id);
			tmpBundle.putString("account", account);
			tmpBundle.putString("password", password);
			tmpBundle.putString("deviceVersion", deviceVersion);
			
			intent.putExtras(tmpBundle);
			
			startActivity(intent);
			
		}
	}
	
	public void OnClickCloud(View v){
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickCloud");
		
		isProgress = true;
		setUIToWait(true);
		
		final AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
		Thread workThreadCloud = new Thread(new Runnable() {
			@Override
			public void run() {
				if(tmpCameraMy.cloudStorageOpened == -999 || tmpCameraMy.cloudStorageOpened == -1){
					ClientAuthCtx ctx = new ClientAuthCtx();
					ctx.setCamID(tmpCameraMy.id);
					ctx.setGroupID(tmpCameraMy.sn);
					ctx.setUserName(account);
					ctx.setPass(password);

					Map<String,String> pcsStatus = null;
					try{
						if(SystemParameterUtil.getCloudServerIP(getApplicationContext()).length() == 0){
							UserClientServerCollection set = new UserClientServerCollection();
							int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(getApplicationContext()), set);
							if (retTmp == 0)
							{
								SystemParameterUtil.setCloudServerIP(getApplicationContext(), set.getUserSysServer().getServerUrl());
							}
						}
						if(SystemParameterUtil.getCloudServerIP(getApplicationContext()).length() > 0){
							PCSKeyManager pcsKeyManager = new PCSKeyManager();
							pcsStatus = pcsKeyManager.CheckCameraPCSStatus("http://" + SystemParameterUtil.getCloudServerIP(getApplicationContext()) + ":8080/CloudAlarmCenter/GetAuthstatusAction.action", ctx);
						}
					}catch(ClientProtocolException e){
		            	e.printStackTrace();
		            }catch(IOException e){
		            	e.printStackTrace();
		            }catch(JSONException e){
		            	e.printStackTrace();
		            }
					
					ValtaBexApplication.MyLog("e","myu","pcsStatus " + pcsStatus);
					if(pcsStatus != null && pcsStatus.get("pcs_register") != null && pcsStatus.get("pcs_type") != null){
						tmpCameraMy.cloudStorageOpened = Integer.parseInt(pcsStatus.get("pcs_type"));
					}
				}
				
				runOnUiThread(new Runnable() { 
					@Override
					public void run() {	
						isProgress = false;
						setUIToWait(false);
					}
				});
				
				if(tmpCameraMy.cloudStorageOpened == 0){
					if(tmpCameraMy.type == 0){
						runOnUiThread(new Runnable() { 
							@Override
							public void run() {	
								isProgress = true;
								setUIToWait(true);
							}
						});
						
						Thread workThread = new Thread(new Runnable() {   
			                @Override
			                public void run() {   
			                	if (tmpCameraMy.cloudStorageOpened <= 0) {
			                		Message msg = new Message();
			                		requestSeq++;
			                		msg.arg2 = requestSeq; 
			                		
			    					ArrayList<CloudDiskType> diskList = new ArrayList<CloudDiskType>();
			    					int retValue = GetCloudStorageList(tmpCameraMy.id, diskList);
			    					
			                		msg.what = 2010;
			                		msg.arg1 = retValue;
			                		msg.obj = diskList;
			            			handler.sendMessage(msg);
			                	}
			                } 
						});   
						workThread.start();
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() { 
								final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
								dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialogView.setContentView(R.layout.account_dialog);
								dialogView.setCancelable(false);
								
								TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
								
								Button buttonCancel = (Button) dialogView.findViewById(R.id.button1); 
								
					            buttonCancel.setOnClickListener(new View.OnClickListener() {
					                public void onClick(View v) {
					                	dialogView.dismiss();
					                }
					            });
					            
					            textView.setText(getString(R.string.no_cloud_storage));
					            
					            dialogView.show();
							}
						});
						
					}
				}else if(tmpCameraMy.cloudStorageOpened > 0){
					runOnUiThread(new Runnable() { 
						@Override
						public void run() {	
							Intent intent = new Intent(AccountNewMainActivity.this, AccountCloudDataListActivity.class);
							Bundle bundle = new Bundle();
				    		bundle.putString("cameraSN", tmpCameraMy.sn);
				    		bundle.putString("cameraID", tmpCameraMy.id);
				    		bundle.putString("cameraName", tmpCameraMy.name);
				    		bundle.putString("account", account);
				    		bundle.putString("password", password); 
	
				    		bundle.putInt("cameraType", tmpCameraMy.type);
				    		bundle.putInt("cloudStorageOpened", tmpCameraMy.cloudStorageOpened);
				    		intent.putExtras(bundle);
				    		startActivityForResult(intent, 4);
						}
					});
				}
			}
		});
		workThreadCloud.start();
	}
	
	public void OnClickRecord(View v){
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickRecord " + isDeviceGetVersionOnline + " " + isDoorbell);
		
		if(this.isDoorbell != 1){
			LinearLayout layoutVideoRecord = (LinearLayout) findViewById(R.id.layoutVideoRecord);
			double HiddenValue = layoutVideoRecord.getAlpha(); 
			if(HiddenValue == 1.0 && currentDeviceInfo != null && this.isDeviceGetVersionOnline == 1){
				//--------check to see whether sdcard exist
				isProgress = true;
				setUIToWait(true);
				
				Thread workThread = new Thread(new Runnable() {   
	                @Override
	                public void run() {   
	                	Message msg = new Message();
	                	requestSeq++;
	            		msg.arg2 = requestSeq;
	            		
		            	int retValueExtStorage = 0; //0:no sdcard,1:sdcard ok,2:sdcard status error
		                ArrayList<DevExternalStorageResult> extStorage = new ArrayList<DevExternalStorageResult>();
		                int retExtStorage = ValtaBexApplication.mCamCtrlClient.RequestGetExtStorage(currentDeviceInfo.id, extStorage);
		                int retValue = retExtStorage;
		                // log in again while the session is reported as logged out
		                while (retValue == -113 || retValue == -114) 
		                {
		                	ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
		                	int retValueLogin = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
							retValue = retValueLogin;
		                	if (retValueLogin == 0){
		                		retExtStorage = ValtaBexApplication.mCamCtrlClient.RequestGetExtStorage(currentDeviceInfo.id, extStorage);
		                		retValue = retExtStorage;
		                	}
		                }
		                if (retExtStorage == 0 && extStorage.size() > 0) 
		                {
		                	if (extStorage.get(0).LocalStoreStatus == 0)
		                		retValueExtStorage = 1;
		                	else
		                		retValueExtStorage = 2;
		                } 
		                
	                	msg.what = MY_MESSAGE_GET_EXT_STORAGE;
	                	msg.arg1 = retValueExtStorage;
	        			handler.sendMessage(msg);
	                } 
				});   
				workThread.start();
			}
		}
	}
	
	public void OnClickDetail(View v){
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickDetail");
		
		if(currentDeviceInfo != null){
			Intent intent = new Intent(this, AccountCameraInfoActivity.class);
			AccountCameraInfoActivity.camInfo = currentDeviceInfo;
			Bundle bundle = new Bundle();
    		bundle.putString("cameraID", currentDeviceInfo.id);
    		bundle.putString("cameraName", currentDeviceInfo.name);
    		bundle.putInt("cameraType", currentDeviceInfo.type);
    		bundle.putString("account", account);
    		bundle.putString("password", password);
    		if(currentDeviceInfo.latitude == null) bundle.putFloat("latitude", 0);
    		else bundle.putFloat("latitude", currentDeviceInfo.latitude);
    		if(currentDeviceInfo.longitude == null) bundle.putFloat("longitude", 0);
    		else bundle.putFloat("longitude", currentDeviceInfo.longitude);
    		
    		intent.putExtras(bundle);
    		startActivityForResult(intent, 2);
		}
	}
	
	public void OnClickDelete(View v){
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickDelete");
		
		if(currentDeviceInfo != null){
			if(currentDeviceInfo.type == 0){ 
				final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogView.setContentView(R.layout.account_dialog_yes_no_delete_device);
				dialogView.setCancelable(false);
				
				TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
				final TextView textViewIDPrefix = (TextView) dialogView.findViewById(R.id.textView3);
				final EditText editIDSuffix = (EditText) dialogView.findViewById(R.id.editText1); 
				textViewIDPrefix.setText(currentDeviceInfo.id.trim().substring(0, 6));
				
				Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
				Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
				
				buttonCancel.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	dialogView.dismiss();
	                }
	            });
	            buttonConfirm.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	// the user has to type the rest of the device id to confirm
                		if(editIDSuffix.getText() != null && editIDSuffix.getText().toString() != null 
                				&& editIDSuffix.getText().toString().equals(currentDeviceInfo.id.trim().substring(6, 10))){
		                	dialogView.dismiss();
		                	isProgress = true;
							setUIToWait(true);
		                
		                	Thread workThread = new Thread(new Runnable() {   
				                @Override
				                public void run() {   
				                	Message msg = new Message();
				                	requestSeq++;
				            		msg.arg2 = requestSeq;
				            		
				                	int retValue = DeleteCamera(currentDeviceInfo.id.trim(), currentDeviceInfo.adminPassword);
				                	
				                	msg.what = MY_MESSAGE_DELETE_CAMERA_RESULT;
				                	msg.arg1 = retValue;
			            			handler.sendMessage(msg);
				                } 
							});   
							workThread.start();
                		}
                		else{
                			final Dialog dialogViewError = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        					dialogViewError.requestWindowFeature(Window.FEATURE_NO_TITLE);
        					dialogViewError.setContentView(R.layout.account_dialog);
        					dialogViewError.setCancelable(false);
        					
        					TextView textView = (TextView) dialogViewError.findViewById(R.id.textView2);
        					
        					Button buttonCancel = (Button) dialogViewError.findViewById(R.id.button1); 
        					
        		            buttonCancel.setOnClickListener(new View.OnClickListener() {
        		                public void onClick(View v) {
        		                	dialogViewError.dismiss();
        		                }
        		            });
        		            
        		            textView.setText(getString(R.string.my_error_deivce_id));
        		            
        		            dialogViewError.show();
                		}
	                }
	            });
	            
	            textView.setText(getString(R.string.account_delete_camera_input));
	            
	            dialogView.show();
			}else{
				final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogView.setContentView(R.layout.account_dialog_yes_no);
				dialogView.setCancelable(false);
				
				TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
				
				Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
				Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
				
				buttonCancel.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	dialogView.dismiss();
	                }
	            });
	            buttonConfirm.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                	dialogView.dismiss();
	                	isProgress = true;
						setUIToWait(true);
		                
	                	Thread workThread = new Thread(new Runnable() {   
			                @Override
			                public void run() {   
			                	Message msg = new Message();
			                	requestSeq++;
			            		msg.arg2 = requestSeq;
			            		
			                	int retValue = RemoveShareCamera(currentDeviceInfo.id.trim());
			                	
			                	msg.what = 2001;
			                	msg.arg1 = retValue;
		            			handler.sendMessage(msg);
			                } 
						});   
						workThread.start();
	                }
	            });
	            
	            textView.setText(getString(R.string.account_remove_share_camera));
	            
	            dialogView.show();
			}
		}
	}
	
	public void OnClickArm(View v){
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickArm");
		
		AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
		String textRingDisable = SystemParameterUtil.getRingDisable(getApplicationContext());
		if(textRingDisable.contains(tmpCameraMy.id)){
			String tmpNewString = textRingDisable.replace(tmpCameraMy.id, "");
			SystemParameterUtil.setRingDisable(getApplicationContext(), tmpNewString);
		}else{
			textRingDisable = textRingDisable + tmpCameraMy.id;
			SystemParameterUtil.setRingDisable(getApplicationContext(), textRingDisable);
		}
		textRingDisable = SystemParameterUtil.getRingDisable(getApplicationContext());
		
		if(!textRingDisable.contains(tmpCameraMy.id)){
			buttonAcceptCall.setBackgroundResource(R.drawable.account_button_accept_ring);
			buttonNoDisturb.setBackgroundResource(R.drawable.account_new_button_no_alarm_off);
			layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
		}else{
			buttonAcceptCall.setBackgroundResource(R.drawable.account_button_accept_ring_off);
			buttonNoDisturb.setBackgroundResource(R.drawable.account_new_button_no_alarm);
			layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
		}
	}

	
	
	/**
	 * This asks for confirmation, then flips motion detection on the device's global alarm
	 * configuration. It does nothing if that configuration has not been loaded yet.
	 */
	public void OnClickMotiionDetect(View v)
    {
    	final Dialog dialogView;
    	
    	dialogView = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialogView.setContentView(R.layout.account_dialog_yes_no);   
    	dialogView.setCancelable(false);
        TextView  textView=(TextView)dialogView.findViewById(R.id.textView2); 
        Button button1=(Button)dialogView.findViewById(R.id.button1); 
        Button button2=(Button)dialogView.findViewById(R.id.button2); 

        button1.setOnClickListener(new View.OnClickListener() 
        {
                public void onClick(View v)
                {
                        dialogView.dismiss();
                }
        });
        button2.setOnClickListener(new View.OnClickListener() 
        {
                public void onClick(final View v)
                {
                	dialogView.dismiss();
                	
                	// currentDeviceInfo is read once, so the background request uses this device
                	// even if the field changes before the thread runs.
                	final AccountCameraListActivity.AccountCameraInfo tmpCameraMy;
                	tmpCameraMy=currentDeviceInfo;
                	
            		ValtaBexApplication.MyLog("mlog", "myu", "OnClickMotiionDetect "+alarmGlobalConf);
                	
                	if(alarmGlobalConf!=null)
                	{
                	
                		Thread getListThread;
                		final AlarmGlobalConfigureResult.AlarmGlobalConfigure m;
                	
                		m = alarmGlobalConf;
                
                		ValtaBexApplication.MyLog("mlog", "myu", "OnClickMotiionDetect m "+alarmGlobalConf.getMotionDetectEnable());
                		// This toggles between 0 and 1. Any other value is left unchanged but is
                		// still sent to the device.
                		if(m.getMotionDetectEnable()==0)
                		{
                			m.setMotionDetectEnable(1);
                		}
                		else
                		{
                		
                			if(m.getMotionDetectEnable()==1)
                			{
                				m.setMotionDetectEnable(0);
                			}
                		}
                	
                	
	        			// The final alias lets the anonymous Runnable capture the configuration.
	        			// It is the same object, not a copy.
	        			final AlarmGlobalConfigureResult.AlarmGlobalConfigure m2;
	        			m2 = m;
	    
	    	            // The wait UI is shown before the thread starts. The handler receives a
	    	            // message on both success and failure, so it can clear this state.
	    	            isProgress = true;
	    	            setUIToWait(true);
	    
	    	            getListThread = new Thread(new Runnable() 
	                	{
	                		public void run()
	                		{
	                			Message msg = new Message();
	                        	
	                        	int retValue;
	                        	
	        	
	            				// The static counter is bumped on the worker thread and its value
	            				// travels in arg2. This lets the handler tell replies apart. It is
	            				// shared with the other requests here, and increments from
	            				// parallel threads are not synchronized.
	            				requestSeq++;
	            				msg.arg2 = requestSeq;
	        	

	            				ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	                        	retValue = ValtaBexApplication.mCamCtrlClient.RequestSetAlarmConfigure(tmpCameraMy.id, m2);
	                        	// retry after re-login while the server is not logged in / not connected
	                        	while((retValue==-1113)||(retValue==-1114)||(retValue==-1117))
	                        	{
	                        		if(retValue==-1117)
	                        		{
	                        			retValue = 0;
	                        		}
	                        		else
	                        		{
		                        		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
		                        		retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
	                        		}
	        	
	        	        			if(retValue==0)
	        	                	{
	        	        				ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	        	                    	retValue = ValtaBexApplication.mCamCtrlClient.RequestSetAlarmConfigure(tmpCameraMy.id, m2);
	        	                	}
	        	                
	                        	}

	                        	if(retValue==0)
	                        	{
	                        		// The cached configuration is updated only after the server
	                        		// accepts the change. m2 is the same object as
	                        		// alarmGlobalConf, so it already holds the toggled value even
	                        		// when the request fails.
	                        		alarmGlobalConf.setMotionDetectEnable(m2.getMotionDetectEnable());
		                        }
	                        	
	                        	// This is sent whatever the result, so failures also reach the
	                        	// handler with the error code in arg1.
	                        	msg.what = MY_MESSAGE_SET_CONFIG_MD;
	                        	msg.arg1 = retValue;
	                        	handler.sendMessage(msg);
	                		}
	                	});

	                	getListThread.start();
            		}
                }
        });
        
        
        // The dialog text starts with the label currently on the motion detection button, if that
        // view exists in this layout. Otherwise it is empty.
        String stringMDOp="";
		TextView textButtonMD = (TextView) this.findViewById(R.id.textView704);
		if(textButtonMD!=null)
		{
			
			stringMDOp = textButtonMD.getText().toString();
		}

        textView.setText(stringMDOp+getString(R.string.my_new_motion_detect)+"?");
        dialogView.show();
        
    }

	/**
	 * Clears the last accept and hang markers, then either opens live video for an online camera
	 * or shows the offline dialog.
	 */
	public void OnClickCall(View v)
	{
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickCall");

		SystemParameterUtil.setLastAccept(ValtaBexApplication.mContext, "");
		SystemParameterUtil.setLastHang(ValtaBexApplication.mContext, "");

	            		
	            		final AccountCameraListActivity.AccountCameraInfo tmpCameraMy;
	            		
	            		tmpCameraMy = currentDeviceInfo;
	            		// Only status 1 starts the video flow. Any other status shows the offline
	            		// dialog, which offers an error-check screen.
	            		if(tmpCameraMy.status==1)
	            		{
				
	            			ValtaBexApplication.tmpVideoRunTimeInfo.setTimestamp(new Date());
	            			ValtaBexApplication.tmpVideoRunTimeInfo.setUser_id(account);
	            			ValtaBexApplication.tmpVideoRunTimeInfo.setTerminal_key(ValtaBexApplication.getLocaldeviceId(ValtaBexApplication.mContext));
	            			ValtaBexApplication.tmpVideoRunTimeInfo.setUrl("real_video:"+tmpCameraMy.id);
	            			ValtaBexApplication.tmpVideoRunTimeInfo.setNvs_ip(tmpCameraMy.nvsAddress);
	            			ValtaBexApplication.tmpVideoRunTimeInfo.setResponse_time(0);

				
	            			// The current sequence number is captured here without being
	            			// incremented. The connect attempt is therefore tagged with the latest
	            			// request issued so far.
	            			requestSeqConnect = requestSeq;
	            			requestSeqConnectLast = requestSeqConnect;
				
	            			connectNVSCount=0;

	            			isProgress = true;
	            			setUIToWait(true);

	            			Thread getListThread;

	            			getListThread = new Thread(new Runnable() 
	            			{
	            				public void run()
	            				{
	            						// These static fields of other activities are set before
	            						// the intent is built, because the started activity reads
	            						// them rather than the bundle.
	            						VideoForMap.deviceVersion = deviceVersion;
					
	            						VideoForMap.isAudioOnly = 0;
					

	            						VideoForMap.myRetryNVSTime = 2000;
					
	            						AccountCameraVideoActivity.isHD_SD_First = 0;
					
					
	            						ValtaBexApplication.isMotionDetectChanged = 0;
	            						Intent internetIntent = new Intent(AccountNewMainActivity.this,VideoForMap.class);
		        		      		
	            						// The PTZ ability of this camera goes to the video screen,
	            						// which shows the PTZ buttons when it is not 0.
	            						VideoForMap.cameraPTZAbility = tmpCameraMy.cameraPTZAbility;
				
	            						Bundle internetBundle = new Bundle();  
		                      		
		    						internetBundle.putString("mapFlag", "1");
		        				
		    						// Integer.valueOf throws NumberFormatException if the id is
		    						// not numeric. That exception is not caught here and would end
		    						// this thread.
		    						internetBundle.putInt("NVTid", Integer.valueOf(tmpCameraMy.id));
	            						internetBundle.putString("account", "admin");
	            						internetBundle.putString("myNVSIP", tmpCameraMy.nvsAddress);
	            						internetBundle.putString("myCameraSN", tmpCameraMy.sn);
	            						internetBundle.putInt("myCameraID", Integer.valueOf(tmpCameraMy.id));
	            						internetBundle.putLong("myNVSID", tmpCameraMy.nvsID);
	            						internetBundle.putByteArray("myCameraDirectKey", tmpCameraMy.directKey);
		        					
	            						internetBundle.putString("myLocalIP", tmpCameraMy.localIP);
	            						internetBundle.putString("isShare", tmpCameraMy.sharingUser);
	            						
		        				
	            						AccountCameraRecordListActivity.account = account;
	            						AccountCameraRecordListActivity.password = password;
		        					
	            						AccountCameraRecordListActivity.cameraID = tmpCameraMy.id;
	            						AccountCameraRecordListActivity.cameraInfo = tmpCameraMy;
		        					
	            						try 
	            						{  
	            							internetBundle.putString("cameraID", tmpCameraMy.id);
	            							internetBundle.putString("LocalIp", tmpCameraMy.localIP);  
	            						}  
	            						catch (IndexOutOfBoundsException e)  
	            						{  
	            							ValtaBexApplication.MyLog("i", "", "Ivo:cameraID!!!");
	            						}  
	            						// "account" is written again with the same value, so the
	            						// earlier put has no separate effect.
	            						internetBundle.putString("account", "admin"); 
	            						
	            						internetBundle.putString("groupID", tmpCameraMy.sn);  
	            						
		                      		
	            						ValtaBexApplication.MyLog("i", "", "Brix-----passwd---");
	            						internetBundle.putString("password", tmpCameraMy.adminPassword);
	            						
	            						
	            						internetIntent.putExtras(internetBundle);      
		                      		
			                    try
			                    {
	            						// The activity is started from the worker thread. Any
	            						// exception is only printed, and the wait UI set above is
	            						// left showing.
	            						AccountNewMainActivity.this.startActivityForResult(internetIntent, 1);    			         
			                    }  
			                    catch (Exception e)  
			                    {  
			                            e.printStackTrace();  
			                    }
	            				}
	            			});

	            			getListThread.start();
	            		}
	            		else
	            		{
	            			final Dialog dialogView;
	            			
	            			dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	            			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            			dialogView.setContentView(R.layout.account_dialog_yes_no);
	            			dialogView.setCancelable(false);
	            			TextView  textView=(TextView)dialogView.findViewById(R.id.textView2); 
	            			Button button1=(Button)dialogView.findViewById(R.id.button1); 

	            			button1.setOnClickListener(new View.OnClickListener() 
	                {
	                        public void onClick(View v) 
	                        {
	                                dialogView.dismiss();
	                        }
	                });
	            			textView.setText(getString(R.string.my_device_not_online));
	            			Button buttonTestError;
	            			buttonTestError = (Button)dialogView.findViewById(R.id.button2); 
	            			if(buttonTestError!=null)
	            			{
	            				buttonTestError.setText(getString(R.string.my_check_error)); 
	            				buttonTestError.setOnClickListener(new View.OnClickListener() 
	          	{
	          		public void onClick(View v) 
	          		{
	          			dialogView.dismiss();
	          			
	          			Intent intent = new Intent(AccountNewMainActivity.this,AccountCameraErrorActivity.class);      
	          			Bundle bundle = new Bundle();
	          			bundle.putString("account", account);
	          			bundle.putString("password", password);
	          			bundle.putString("deviceID", tmpCameraMy.id);
	          			
	          			intent.putExtras(bundle);         
	          			
	          			// Request code 8866 lets onActivityResult recognise a return from the
	          			// error screen.
	          			AccountNewMainActivity.this.startActivityForResult(intent, 8866);
	          		}
	          	});
	            			}
	            			dialogView.show();
	            		}    	            	
	}

	public void OnClickLockCode(View v)
	{
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickLockCode");
		
		final AccountCameraListActivity.AccountCameraInfo tmpCameraMy;
		
		tmpCameraMy = currentDeviceInfo;
		


        isProgress = true;
        setUIToWait(true);

        Thread getListThread;
        // Unlocking takes two calls with steps 1 and 2. The second runs only if the first returns
        // 0, so retValue reports the first failing step.
        getListThread = new Thread(new Runnable() 
    	{
    		public void run()
    		{
    			Message msg = new Message();
            	
            	int retValue = 0;
            	
    

				requestSeq++;
				msg.arg2 = requestSeq;
				
				
    	        try {
    				// A new client is created for every unlock and replaces the shared instance in
    				// ValtaBexApplication.
    				ValtaBexApplication.mydoorbellclient = new doorbellclient(SystemParameterUtil.getAccountServerAddress(getApplicationContext()), SystemParameterUtil.getAccountServerAddress2(getApplicationContext()),null, null);
    	        	
    				retValue = ValtaBexApplication.mydoorbellclient.RequestUnlock(account, password, tmpCameraMy.id, 1);
    	        	
    				if(retValue==0)
    				{
    					
    					retValue = ValtaBexApplication.mydoorbellclient.RequestUnlock(account, password, tmpCameraMy.id, 2);
    				}
    				
    			} catch (Exception e) {
    			}
    	       
            	
            	msg.what = MY_MESSAGE_UNLOCK_RESULT;
            	msg.arg1 = retValue;
            	msg.obj = null;
            	handler.sendMessage(msg);

    		}
    	});
    	
    	getListThread.start();
		
	}
	
	
	/**
	 * When isFirst is 1, the result is posted with a different message code so the handler can
	 * treat the first load separately from a refresh.
	 */
	public void GetDevList(final int isFirst)
    {
    	
        
        isProgress = true;
        setUIToWait(true);

        Thread getListThread;
        getListThread = new Thread(new Runnable() 
    	{
    		public void run()
    		{
    			Message msg = new Message();
            	
            	int retValue;
            	
    

				requestSeq++;
				msg.arg2 = requestSeq;
				
		        ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
            	retValue = ValtaBexApplication.mUserSysClient.RequestGetDevList(-1);
            	// retry after re-login while the server is not logged in / not connected
            	while((retValue==-113)||(retValue==-114))
            	{
            		ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
                	retValue = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext()), SystemParameterUtil.getCountry(getApplicationContext())).getResult();

                	if(retValue==0)
                	{
                		retValue = ValtaBexApplication.mUserSysClient.RequestGetDevList(-1);
                	}            		
            	}
            	
    	       
            	ValtaBexApplication.MyLog("e", "myu", "retValue "+retValue);
            	
            	List<DeviceDiscriptor> tmpList;
            	// The list is always non-null, even on failure or when the client returns null.
            	// The handler then receives an empty list rather than null.
            	ArrayList<DeviceDiscriptor> l = new ArrayList<DeviceDiscriptor>();
            	if(retValue==0)
            	{
            		tmpList = ValtaBexApplication.mUserSysClient.GetDevList();
            	
            		if(tmpList!=null)
            		{
            			// Each device name is saved to the local database before the list is
            			// handed to the UI thread. This write happens on the worker thread.
            			for(int i=0;i<tmpList.size();i++)
            			{
            				SQLHelper.WriteAccountCameraName(db, tmpList.get(i).getDeviceId(),tmpList.get(i).getDeviceName());
            			}

            	        l.addAll(tmpList);
            		}
        		}

            	msg.what = MY_MESSAGE_GET_DEV_LIST_RESULT;
            	if(isFirst==1)
            	{
            		msg.what = MY_MESSAGE_GET_DEV_LIST_RESULT_FIRST;
            	}
            	
            	msg.arg1 = retValue;
            	msg.obj = l;
            	handler.sendMessage(msg);

    		}
    	});
    	
    	getListThread.start();
    };

	/*
	 * Refreshes the main screen for the currently selected device and starts a
	 * background thread that loads firmware, device details, alarms and abilities.
	 */
	public void UpdateCurrentDevice() {
		isLastSnap = 0;
		LinearLayout layoutIconGW = (LinearLayout) findViewById(R.id.layoutIconGW);
		LinearLayout layoutIconCam = (LinearLayout) findViewById(R.id.layoutIconCam);

		layoutIconGW.setVisibility(View.GONE);
		layoutIconCam.setVisibility(View.GONE);
		imageLastSnap.setImageResource(R.drawable.account_new_deivce_back);
		deviceVersion = "";
		if (currentDeviceInfo != null) {
			ValtaBexApplication.MyLog("mlog", "myu", "UpdateCurrentDevice "
					+ currentDeviceInfo.id + " " + currentDeviceInfo.devType);
			deviceVersion = SystemParameterUtil.getDeviceVersion(
					getApplicationContext(), currentDeviceInfo.id);
			alarmGlobalConf = null;
			allSensorEnable = -1;
			final AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
			cameraShowAdvance = tmpCameraMy.id;
			if (isDoorbell == 1) {
				String textRingDisable = SystemParameterUtil
						.getRingDisable(getApplicationContext());
				if (textRingDisable.contains(tmpCameraMy.id) == false) {
					buttonAcceptCall.setBackgroundResource(R.drawable.account_button_accept_ring);
					buttonNoDisturb
							.setBackgroundResource(R.drawable.account_new_button_no_alarm_off);
					layoutTop1.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top));
					layoutTop2.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top));
					layoutTop3.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top));
					layoutTop4.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top));
					layoutTop5.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top));
					layoutTop6.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top));
				} else {
					buttonAcceptCall
							.setBackgroundResource(R.drawable.account_button_accept_ring_off);
					buttonNoDisturb
							.setBackgroundResource(R.drawable.account_new_button_no_alarm);
					layoutTop1.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top_green));
					layoutTop2.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top_green));
					layoutTop3.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top_green));
					layoutTop4.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top_green));
					layoutTop5.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top_green));
					layoutTop6.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top_green));
				}
			}
			if (tmpCameraMy.type == 0) {
				LinearLayout layoutShare = (LinearLayout) findViewById(R.id.layoutShare);
				layoutShare.setAlpha(1.0f);
				LinearLayout layoutVideoRecord = (LinearLayout) findViewById(R.id.layoutVideoRecord);
				layoutVideoRecord.setAlpha(1.0f);
				if (isDoorbell == 1) {
					layoutVideoRecord.setAlpha(0.3f);
				}
				LinearLayout layoutOpLog = (LinearLayout) findViewById(R.id.layoutOpLog);
				layoutOpLog.setAlpha(1.0f);
				TextView textAllHomeList = (TextView) findViewById(R.id.textView278);
				textAllHomeList.setVisibility(View.VISIBLE);
				TextView textAllSensorList = (TextView) findViewById(R.id.textView378);
				textAllSensorList.setVisibility(View.VISIBLE);
			} else {
				imageAddSensor.setVisibility(View.GONE);
				LinearLayout layoutShare = (LinearLayout) findViewById(R.id.layoutShare);
				layoutShare.setAlpha(0.3f);
				LinearLayout layoutVideoRecord = (LinearLayout) findViewById(R.id.layoutVideoRecord);
				layoutVideoRecord.setAlpha(0.3f);
				LinearLayout layoutOpLog = (LinearLayout) findViewById(R.id.layoutOpLog);
				layoutOpLog.setAlpha(0.3f);
				TextView textAllHomeList = (TextView) findViewById(R.id.textView278);
				textAllHomeList.setVisibility(View.GONE);
				TextView textAllSensorList = (TextView) findViewById(R.id.textView378);
				textAllSensorList.setVisibility(View.GONE);
			}


			int isSnapExist = 0;
			{// check local file cache

				for (int i = 0; i < listMyDeviceSnap.size(); i++) {
					if (tmpCameraMy.id.equals(listMyDeviceSnap.get(i).deviceID)) {
						if (listMyDeviceSnap.get(i).tmpSnap != null) {
							isSnapExist = 1;
							imageLastSnap.setImageDrawable(listMyDeviceSnap
									.get(i).tmpSnap);
							isLastSnap = 1;
							break;
						}
					}
				}

				if (isSnapExist == 0) {

					File sdCardDir = Environment.getExternalStorageDirectory();

					String tmpImagePath = sdCardDir.getPath()
							+ "/thinkure_/snap/" + tmpCameraMy.id + ".jpg";
					ValtaBexApplication.MyLog("e", "myu", "tmpImagePath: "
							+ tmpImagePath);
					Drawable d;
					File f = new File(tmpImagePath);
					if (f.exists() == true) {
						ValtaBexApplication.MyLog("e", "myu",
								"tmpImagePath exist: " + tmpImagePath);

						d = Drawable.createFromPath(tmpImagePath);
						if (d != null) {
							Bitmap b = ((BitmapDrawable) d).getBitmap();
							if (b != null) {

								Bitmap bitmapResized;
								bitmapResized = Bitmap.createScaledBitmap(b,
										120, 120, false);
								if (bitmapResized != null) {
									MyDeviceSnap tmpDeviceSnap = new MyDeviceSnap();
									tmpDeviceSnap.deviceID = tmpCameraMy.id;
									tmpDeviceSnap.tmpSnap = new BitmapDrawable(
											getResources(), bitmapResized);
									listMyDeviceSnap.add(tmpDeviceSnap);

									imageLastSnap
											.setImageDrawable(tmpDeviceSnap.tmpSnap);
									isLastSnap = 1;
								}
							}
						}
					} else {
						tmpImagePath = sdCardDir.getPath()
								+ "/thinkure_/snap/" + tmpCameraMy.id + ".png";
						f = new File(tmpImagePath);
						if (f.exists() == true) {
							ValtaBexApplication.MyLog("e", "myu",
									"tmpImagePath exist: " + tmpImagePath);

							d = Drawable.createFromPath(tmpImagePath);
							if (d != null) {
								Bitmap b = ((BitmapDrawable) d).getBitmap();
								if (b != null) {

									Bitmap bitmapResized;
									bitmapResized = Bitmap.createScaledBitmap(b, 120,
											120, false);

									MyDeviceSnap tmpDeviceSnap = new MyDeviceSnap();
									tmpDeviceSnap.deviceID = tmpCameraMy.id;
									tmpDeviceSnap.tmpSnap = new BitmapDrawable(
											getResources(), bitmapResized);
									listMyDeviceSnap.add(tmpDeviceSnap);
									imageLastSnap
											.setImageDrawable(tmpDeviceSnap.tmpSnap);
									isLastSnap = 1;
								}
							}
						}
					}

				}

			}// check local file cache
			textDeviceName.setText(currentDeviceInfo.name);
			if (currentDeviceInfo.status == 1) {
				textDeviceStatus.setText(R.string.my_new_online);
				if (currentDeviceInfo.devType == 2) {// gateway
					if (isDisableUnsupportedFunction != 1) {
						imageLastSnap.setImageResource(R.drawable.dp10);
						if (deviceVersion.contains("V800")) {
							imageLastSnap.setImageResource(R.drawable.account_device_vgw);

						}
					}
					imageDeviceOnline.setVisibility(View.GONE);
					imageDeviceOffline.setVisibility(View.GONE);
				} else {// camera
					imageDeviceOnline.setVisibility(View.VISIBLE);
					imageDeviceOffline.setVisibility(View.GONE);
				}

				FrameLayout layoutUsualOperation = (FrameLayout) findViewById(R.id.layoutUsualOperation);
				layoutUsualOperation.setVisibility(View.VISIBLE);
			} else {
				textDeviceStatus.setText(R.string.my_new_offline);
				if (currentDeviceInfo.devType == 2) {// gateway
					if (isDisableUnsupportedFunction != 1) {
						imageLastSnap.setImageResource(R.drawable.dp10);
						if (deviceVersion.contains("V800")) {
							imageLastSnap.setImageResource(R.drawable.account_device_vgw);
						}
					}

					imageDeviceOnline.setVisibility(View.GONE);
					imageDeviceOffline.setVisibility(View.GONE);
				} else {// camera
					imageDeviceOnline.setVisibility(View.GONE);
					imageDeviceOffline.setVisibility(View.VISIBLE);
				}

				layoutHomeList.setVisibility(View.GONE);
				layoutSensorList.setVisibility(View.GONE);
				if (layoutLockList != null) {
					layoutLockList.setVisibility(View.GONE);
				}

				FrameLayout layoutUsualOperation = (FrameLayout) findViewById(R.id.layoutUsualOperation);
				layoutUsualOperation.setVisibility(View.GONE);
				FrameLayout layoutNotificationAllDoorBell = (FrameLayout) findViewById(R.id.layoutNotificationAllDoorBell);
				layoutNotificationAllDoorBell.setVisibility(View.GONE);
			}

			isProgress = true;

			setUIToWait(true);

			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					int retValue = 0;
					requestSeq++;
					msg.arg2 = requestSeq;
					ValtaBexApplication.CheckmCamCtrlClient(account, password,
							getApplicationContext());
					FirmwareVersionResult retValueF = ValtaBexApplication.mCamCtrlClient
							.RequestQueryCameraFirmware(currentDeviceInfo.id);
					while(retValueF.getResult() == -1113
							|| retValueF.getResult() == -1114
							|| retValueF.getResult() == -1117){
						if(retValueF.getResult() == -1117){
							retValueF.setResult(0);
						}
						else {
							retValueF.setResult(ValtaBexApplication.mCamCtrlClient
									.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext())));
						}
						if(retValueF.getResult() == 0){
							retValueF = ValtaBexApplication.mCamCtrlClient
									.RequestQueryCameraFirmware(currentDeviceInfo.id);
						}
					}
					if (retValueF.getResult() != 0) {
						ValtaBexApplication.CheckmCamCtrlClient(account, password,
								getApplicationContext());
						retValueF = ValtaBexApplication.mCamCtrlClient
								.RequestQueryCameraFirmware(currentDeviceInfo.id);
						while(retValueF.getResult() == -1113
								|| retValueF.getResult() == -1114
								|| retValueF.getResult() == -1117){
							if(retValueF.getResult() == -1117){
								retValueF.setResult(0);
							}
							else {
								retValueF.setResult(ValtaBexApplication.mCamCtrlClient
										.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext())));
							}
							if(retValueF.getResult() == 0){
								retValueF = ValtaBexApplication.mCamCtrlClient
										.RequestQueryCameraFirmware(currentDeviceInfo.id);
							}
						}
					}
					if (retValueF != null) {

						if (retValueF.getCur_ver() != null
								&& retValueF.getCur_ver().length() > 0) {
							deviceVersion = retValueF.getCur_ver();
						}

						if (currentDeviceInfo != null) {
							SystemParameterUtil.setDeviceVersion(
									getApplicationContext(),
									currentDeviceInfo.id, deviceVersion);
						}
					}
					ValtaBexApplication.MyLog("mlog", "myu", "deviceVersion "
							+ deviceVersion + " retValueF.getResult() "
							+ retValueF.getResult());
					if (retValueF.getResult() != -1115) {
						if (retValueF.getResult() == 0) {
							isDeviceGetVersionOnline = 1;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									layoutMenuOperation.setAlpha(1.0f);
									layoutMenuOperationCamera.setAlpha(1.0f);
									if (isLastSnap == 0) {
									}
									textDeviceStatus
											.setText(R.string.my_new_online);
									if(deviceVersion.contains("V812")
										|| deviceVersion.contains("V811")
										|| deviceVersion.contains("V800")
										|| deviceVersion.contains("V810")
										|| deviceVersion.contains("V820")){
										if (isDisableUnsupportedFunction != 1) {
											if(deviceVersion.contains("V800")) {
												imageLastSnap.setImageResource(R.drawable.account_device_vgw);
											}
											else{
												imageLastSnap.setImageResource(R.drawable.dp10);
											}

										}
										imageDeviceOnline.setVisibility(View.GONE);
										imageDeviceOffline.setVisibility(View.GONE);
										FrameLayout layoutUsualOperation = (FrameLayout) findViewById(R.id.layoutUsualOperation);
										layoutUsualOperation.setVisibility(View.VISIBLE);
									}
									else {
										imageDeviceOnline
												.setVisibility(View.VISIBLE);
										imageDeviceOffline
												.setVisibility(View.GONE);

										if (currentDeviceInfo != null
												&& currentDeviceInfo.status != 1) {
											imageDeviceOnline
													.setVisibility(View.GONE);
											imageDeviceOffline
													.setVisibility(View.VISIBLE);
										}
									}
								}
							});

						}

						ValtaBexApplication.MyLog("mlog", "myu", "deviceVersion n "
								+ deviceVersion);
						if(deviceVersion.contains("V800")){
							isVirtualGW = 1;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (isFinishing()) {
									} else {
										ImageButton buttonAddSensor = (ImageButton) findViewById(R.id.imageButton16);
										buttonAddSensor.setVisibility(View.GONE);
									}
								}
							});
						}
						if(deviceVersion.length() == 0
								|| deviceVersion.contains("V520")
								|| deviceVersion.contains("V903") ) {
							isDoorbell = 1;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ImageButton button = (ImageButton)findViewById(R.id.imageButton16);
									FrameLayout layout = (FrameLayout) findViewById(R.id.layoutNotificationAllDoorBell);
									LinearLayout layoutVideoRecord = (LinearLayout)findViewById(R.id.layoutVideoRecord);
									layoutVideoRecord.setAlpha(0.3f);
									AccountNewMainActivity.this.layoutTop1
											.setBackgroundColor(getResources()
													.getColor(R.color.color_new_main_top_green));
									AccountNewMainActivity.this.layoutTop2
											.setBackgroundColor(getResources()
													.getColor(R.color.color_new_main_top_green));
									AccountNewMainActivity.this.layoutTop3
											.setBackgroundColor(getResources()
													.getColor(R.color.color_new_main_top_green));
									AccountNewMainActivity.this.layoutTop4
											.setBackgroundColor(getResources()
													.getColor(R.color.color_new_main_top_green));
									AccountNewMainActivity.this.layoutTop5
											.setBackgroundColor(getResources()
													.getColor(R.color.color_new_main_top_green));
									AccountNewMainActivity.this.layoutTop6
											.setBackgroundColor(getResources()
													.getColor(R.color.color_new_main_top_green));
									String textRingDisable = SystemParameterUtil
											.getRingDisable(getApplicationContext());
									if (textRingDisable.contains(tmpCameraMy.id) == false) {
										buttonAcceptCall
												.setBackgroundResource(R.drawable.account_button_accept_ring);
										buttonNoDisturb
												.setBackgroundResource(R.drawable.account_new_button_no_alarm_off);
										AccountNewMainActivity.this.layoutTop1
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top));
										AccountNewMainActivity.this.layoutTop2
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top));
										AccountNewMainActivity.this.layoutTop3
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top));
										AccountNewMainActivity.this.layoutTop4
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top));
										AccountNewMainActivity.this.layoutTop5
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top));
										AccountNewMainActivity.this.layoutTop6
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top));
									} else {
										buttonAcceptCall
												.setBackgroundResource(R.drawable.account_button_accept_ring_off);
										buttonNoDisturb
												.setBackgroundResource(R.drawable.account_new_button_no_alarm);
										AccountNewMainActivity.this.layoutTop1
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top_green));
										AccountNewMainActivity.this.layoutTop2
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top_green));
										AccountNewMainActivity.this.layoutTop3
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top_green));
										AccountNewMainActivity.this.layoutTop4
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top_green));
										AccountNewMainActivity.this.layoutTop5
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top_green));
										AccountNewMainActivity.this.layoutTop6
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top_green));
									}
									AccountNewMainActivity.this.listNotifiction
											.setAdapter(adapterDoorbell);
									AccountNewMainActivity.this.layoutHomeList
											.setVisibility(View.GONE);
									AccountNewMainActivity.this.layoutSensorList
											.setVisibility(View.GONE);
									AccountNewMainActivity.this.layoutMenuOperation
											.setVisibility(View.VISIBLE);
									AccountNewMainActivity.this.layoutMenuOperationCamera
											.setVisibility(View.GONE);
									AccountNewMainActivity.this.textCallLog_Alarm
											.setText(R.string.my_call_log);
									FrameLayout layoutNotification2 = (FrameLayout) findViewById(R.id.layoutNotification2);
									layoutNotification2.setVisibility(View.VISIBLE);

								}});

						}
						else	if (deviceVersion.length() != 10) {
							isDoorbell = 1;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									AccountNewMainActivity.this.listNotifiction
											.setAdapter(adapterDoorbell);
									AccountNewMainActivity.this.layoutHomeList
											.setVisibility(View.GONE);
									AccountNewMainActivity.this.layoutSensorList
											.setVisibility(View.GONE);
									AccountNewMainActivity.this.layoutMenuOperation
											.setVisibility(View.VISIBLE);
									AccountNewMainActivity.this.layoutMenuOperationCamera
											.setVisibility(View.GONE);
									AccountNewMainActivity.this.textCallLog_Alarm
											.setText(R.string.my_call_log);
									FrameLayout layoutNotification2 = (FrameLayout) findViewById(R.id.layoutNotification2);
									layoutNotification2.setVisibility(View.VISIBLE);

								}});



						} else {
							isDoorbell = 0;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ImageButton buttonAddSensor = (ImageButton) findViewById(R.id.imageButton16);
									if( isVirtualGW == 0
											&& currentDeviceInfo.type == 0)
										buttonAddSensor.setVisibility(View.VISIBLE);
									AccountNewMainActivity.this.listNotifiction
											.setAdapter(adapter2);
									AccountNewMainActivity.this.layoutHomeList
											.setVisibility(View.GONE);
									AccountNewMainActivity.this.layoutSensorList
											.setVisibility(View.VISIBLE);
									AccountNewMainActivity.this.layoutMenuOperation
											.setVisibility(View.GONE);
									AccountNewMainActivity.this.layoutMenuOperationCamera
											.setVisibility(View.VISIBLE);
									AccountNewMainActivity.this.textCallLog_Alarm
											.setText(R.string.my_new_notifications);
									FrameLayout layoutNotificationAllDoorBell = (FrameLayout) findViewById(R.id.layoutNotificationAllDoorBell);
									layoutNotificationAllDoorBell.setVisibility(View.GONE);
									FrameLayout layoutNotification2 = (FrameLayout) findViewById(R.id.layoutNotification2);
									layoutNotification2.setVisibility(View.VISIBLE);
									}});

						}

						DeviceDetail d = new DeviceDetail();
						ValtaBexApplication.CheckmUserSysClient(account,
								password, getApplicationContext());
						retValue = ValtaBexApplication.mUserSysClient
								.RequestDeviceDetail(tmpCameraMy.id, d);
						while(retValue == -113
								|| retValue == -114){
							 ValtaBexApplication.CheckmUserSysClient(account,
									password, getApplicationContext());
							retValue = 	ValtaBexApplication.mUserSysClient
									.RequestUserLogin2(account, password,
											ValtaBexApplication
													.getLocaldeviceId(getApplicationContext()),
											SystemParameterUtil.getCountry(getApplicationContext())).getResult();
							if(retValue == 0){
								retValue = ValtaBexApplication.mUserSysClient
										.RequestDeviceDetail(tmpCameraMy.id, d);
							}
						}
						ValtaBexApplication.MyLog("mlog", "myu",
								"RequestDeviceDetail d " + d);
						if (d != null) {
							if (d.getDevLocation() == null
									|| d.getDevLocation()
									.equalsIgnoreCase("null")
									|| d.getDevLocation().equalsIgnoreCase("")) {
								if (d.getExternalIP() != null) {
									ValtaBexApplication.CheckmUserSysClient(
											account, password,
											getApplicationContext());
									IPLocation l = ValtaBexApplication.mUserSysClient
											.Request_query_IPlocation(d
													.getExternalIP());
									while(retValue == -113
											|| retValue == -114){
										ValtaBexApplication.CheckmUserSysClient(account,
												password, getApplicationContext());
										int retValueLogin = ValtaBexApplication.mUserSysClient
												.RequestUserLogin2(account, password,
														ValtaBexApplication
																.getLocaldeviceId(getApplicationContext()),
														SystemParameterUtil.getCountry(getApplicationContext())).getResult();
										l.setResult(retValueLogin);
										if(l.getResult() == 0){
											l= ValtaBexApplication.mUserSysClient
													.Request_query_IPlocation(d
															.getExternalIP());
										}
									}
									if (l
											.getResult() == 0) {
										d.setDevLocation(l.getProvince() + " "
												+ l.getCity() + "[IP]");
									}
								}
							}

						}
						msg.what = 34958304;
						msg.arg1 = retValue;
						msg.obj = d;

						handler.sendMessage(msg);
						if (isDoorbell == 0) {

							Message msg1 = new Message();
							msg1.arg2 = requestSeq;

							ArrayList<AlarmRegisterContext> l = new ArrayList<AlarmRegisterContext>();
							ValtaBexApplication.CheckmUserSysClient(account,
									password, getApplicationContext());
							int retValueRegister = ValtaBexApplication.mUserSysClient
									.RequestQueryAlarmRegister(
											tmpCameraMy.id, ValtaBexApplication
													.getLocaldeviceId(getApplicationContext()),
											1, l);
							ValtaBexApplication.MyLog("e", "myu",
									"RequestQueryAlarmRegister devid"
											+ tmpCameraMy.id + " "
											+ l.size());
							msg1.what = 43456434;
							msg1.arg1 = retValueRegister;
							msg1.obj = l;
							handler.sendMessage(msg1);
						}

						{
							Message msg1 = new Message();
							msg1.arg2 = requestSeq;
							if(isDoorbell == 1){
								ArrayList<String> listTmp = new ArrayList<>();
								final int offsetAlarm = 0;
								final int pageSizeAlarm = 5;
								final int filter = 3;
								ValtaBexApplication.CheckmUserSysClient(account, password,
										getApplicationContext());


								final int msgLevel =  4;
								ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM"
										+ " get " + offsetAlarm
										+ " " + pageSizeAlarm + " " + filter);
								retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification2(
										0, 5,  msgLevel , null, tmpCameraMy.id, listTmp);
								ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM"
										+ " ret " + retValue);
								while(retValue == -113
										|| retValue == -114){
									ValtaBexApplication.CheckmUserSysClient(account,
											password, getApplicationContext());
									retValue = 	ValtaBexApplication.mUserSysClient
											.RequestUserLogin2(account, password,
													ValtaBexApplication
															.getLocaldeviceId(getApplicationContext()),
													SystemParameterUtil.getCountry(getApplicationContext())).getResult();
									if(retValue == 0){
										retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification2(
												0, 5,  msgLevel , null, tmpCameraMy.id, listTmp);
									}
								}
								msg1.what = MY_MESSAGE_GET_NOTIFICATION_LIST_DOOR_BELL;
								msg1.obj = listTmp;

							}
							else

							{


								ArrayList<SystemMessage> listTmp = new ArrayList<>();

								final int offsetAlarm = 0;
								final int pageSizeAlarm = 5;
								final int filter = 3;
								ValtaBexApplication.CheckmUserSysClient(account, password,
										getApplicationContext());
								ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM"
										+ " get " + offsetAlarm
										+ " " + pageSizeAlarm + " " + filter);
								retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(
										offsetAlarm, pageSizeAlarm,
										filter, listTmp);
								ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM"
										+ " ret " + retValue);
								while(retValue == -113
										|| retValue == -114){
									ValtaBexApplication.CheckmUserSysClient(account,
											password, getApplicationContext());
									retValue = 	ValtaBexApplication.mUserSysClient
											.RequestUserLogin2(account, password,
													ValtaBexApplication
															.getLocaldeviceId(getApplicationContext()),
													SystemParameterUtil.getCountry(getApplicationContext())).getResult();
									if(retValue == 0){
										retValue =  ValtaBexApplication.mUserSysClient.Request_query_system_notification(
												offsetAlarm, pageSizeAlarm,
												filter, listTmp);
									}
								}
								for (int i = 0; i < listTmp.size(); i++) {
									SystemMessage tmpMessage = listTmp.get(i);
									try {

										JSONObject jsonObject = new JSONObject(
												tmpMessage.getMsg_content());
										long ver = -1L;
										ValtaBexApplication.MyLog("e", "myu", "tmpMessage.getMsg_id() " + tmpMessage.getMsg_id()   );
										if (tmpMessage.getMsg_id() > 0) {
											ver = tmpMessage.getMsg_id();
										}

										JSONObject j = jsonObject ;
										String live_m = j.getString("_msg");
										if (j.getInt("_msg_code") == 258) {
											String alarmRecord = "";
											int alarmType = -1;
											String alarmDevID = "";
											int alarmChannel = -1;
											int alarmCategory = -1;
											String alarmExternalID = "";
											String alarmVideo = "";
											String alarmSnap = "";
											String alarmData = "";
											Long alarmTime = 0L;
											int alarmCloudFlag = -1;
											String sNFlag = "";
											String alarmName = "";
											jsonObject = new JSONObject(live_m);
											alarmDevID = jsonObject.getString("dev_id");
											String moduleID = jsonObject.getString("module_id");
											alarmTime = jsonObject.getLong("timestamp");
											Long tmpTimestamp = alarmTime * 1000L;
											jsonObject.getInt("assist");
											int category = jsonObject.getInt("category");
											String data = jsonObject.getString("data");
											String alarmFile = jsonObject.getString("alarm_file");
											if (jsonObject.getInt("proof") == 0) {
												alarmFile = "";
											}
											alarmChannel = jsonObject.getInt("channel");
											alarmCategory = category;
											alarmData = data;
											ValtaBexApplication.MyLog("e", "myu", "server list alarmTime " + alarmTime);
											Long tmpLong = tmpTimestamp;
											Calendar calendar = Calendar.getInstance();
											int year = calendar.getTime().getYear();
											int month = calendar.getTime().getMonth();
											int day = calendar.getTime().getDate();
											calendar.setTimeInMillis(tmpLong);
											year = calendar.getTime().getYear();
											month = calendar.getTime().getMonth();
											day = calendar.getTime().getDate();
											int hour = calendar.getTime().getHours();
											SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											ValtaBexApplication.MyLog("e", "myu", "server list alarmTime s" + df.format(calendar.getTime()));

											if (alarmFile.length() > 0) {
												alarmCloudFlag = 99;
												alarmVideo = alarmFile;
												alarmSnap = alarmFile;
												alarmSnap = alarmSnap.replace(".avi", ".jpg");
											}
											// map the sensor category to the stored alarm type
											if (category == 1 || category == 23 || category == 41) {
												alarmName = getText(R.string.PIRMotionSensor).toString();
												alarmType = 1;
											} else if (category == 2 || category == 22) {
												if (data.equals("door_opend")) {
													alarmName = getText(R.string.DoorSensor1).toString();
													alarmType = 2;
												} else if (data.equals("door_closed")) {
													alarmName = getText(R.string.DoorSensor2).toString();
													alarmType = 16;
												}
											} else if (category == 3 || category == 27 || category == 42) {
												alarmName = getText(R.string.SmokeDetector).toString();
												alarmType = 3;
											} else if (category == 4 || category == 24 || category == 48) {
												alarmName = getText(R.string.RCSOSKey).toString();
												alarmType = 8;
											} else if (category == 29 || category == 47) {
												alarmName = getText(R.string.PanicButton).toString();
												alarmType = 8;
											} else if (category == 8) {
												alarmName = getText(R.string.PanicButton).toString();
												alarmType = 8;
											} else if (category == 9) {
												alarmName = getText(R.string.SOSMedicalHelp).toString();
												alarmType = 9;
											} else if (category == 17) {
												alarmName = getText(R.string.Keyboard).toString();
												alarmType = 8;
											} else if (category == 25 || category == 44) {
												alarmName = getText(R.string.GasDetector).toString();
												alarmType = 25;
											} else if (category == 26 || category == 51) {
												alarmName = getText(R.string.Water_Detector).toString();
												alarmType = 26;
											} else if (category == 30 || category == 52) {
												alarmName = getText(R.string.GlassBrokenSensor).toString();
												alarmType = 30;
											} else if (category == 32 || category == 40) {
												alarmName = getText(R.string.DoorSensor1).toString();
												alarmType = 32;
											} else if (category == 62) {
												alarmName = getString(R.string.my_sensor_lock).toString();
												alarmType = 62;
											}
											// module id as upper-case hex, left-padded with zeros to 6 digits
											String alarmExternalString = "";
											try {

												for (int i2 = Long.toHexString(Long.valueOf(moduleID))
														.toUpperCase().length(); i2 < 6; i2++) {
													alarmExternalString += "0";
												}
											} catch (Exception ex) {
											}

											alarmExternalID = alarmExternalString
													+ Long.toHexString(Long.valueOf(moduleID))
													.toUpperCase();
											boolean isOK = false;
											try {
												SQLHelper.insertAlarmRecord(
														db,
														alarmRecord,
														alarmDevID,
														alarmType,
														alarmChannel,
														alarmCategory,
														alarmExternalID,
														alarmVideo,
														alarmSnap,
														alarmData,
														alarmTime,
														alarmCloudFlag,
														account,
														ver, sNFlag);
												isOK = true;
											} catch (Exception ex) {
											}
											if (isOK == false) {
												// retry once more after a short pause
												try {
													Thread.sleep(100);
													SQLHelper.insertAlarmRecord(
															db,
															alarmRecord,
															alarmDevID,
															alarmType,
															alarmChannel,
															alarmCategory,
															alarmExternalID,
															alarmVideo,
															alarmSnap,
															alarmData,
															alarmTime,
															alarmCloudFlag,
															account,
															ver, sNFlag);
													isOK = true;
												} catch (Exception ex) {
												}
											}
											if (isOK == false) {
												// last retry
												try {
													Thread.sleep(100);
													SQLHelper.insertAlarmRecord(
															db,
															alarmRecord,
															alarmDevID,
															alarmType,
															alarmChannel,
															alarmCategory,
															alarmExternalID,
															alarmVideo,
															alarmSnap,
															alarmData,
															alarmTime,
															alarmCloudFlag,
															account,
															ver, sNFlag);
												} catch (Exception ex) {
												}
											}

										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
								msg1.what = MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM;
								msg1.obj = listTmp;

							}

							msg1.arg1 = retValue;
							handler.sendMessage(msg1);
						}

						// list camera module


						ValtaBexApplication.CheckmCamCtrlClient(account, password,
								getApplicationContext());
						DeviceAbilityResult retValueN;
						retValueN = ValtaBexApplication.mCamCtrlClient
								.RequestDeviceAbility(cameraShowAdvance, ""
										+ ValtaBexApplication
										.GetVersionCode());

						while(retValueN.getResult() == -1113
							|| retValueN.getResult() == -1114
							|| retValueN.getResult() == -1117){
							if(retValueN.getResult() == -1117){
								retValueN.setResult(0);
							}
							else {
								retValueN.setResult(ValtaBexApplication.mCamCtrlClient
										.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext())));
							}
							if(retValueN.getResult() == 0){
								retValueN = ValtaBexApplication.mCamCtrlClient
										.RequestDeviceAbility(cameraShowAdvance,
												""
														+ ValtaBexApplication
														.GetVersionCode());
							}
						}
						if( retValueN != null){
							if ( retValueN.getModel() != null ) {
								if  (retValueN.getModel().equals("VG01") )
								{
									isVirtualGW = 1;
									AccountNewMainActivity.this.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											if (isFinishing()) {
											} else {
												ImageButton buttonAddSensor = (ImageButton) findViewById(R.id.imageButton16);
												buttonAddSensor.setVisibility(View.GONE);
											}
										}
									});

									ArrayList<MyLockClient.MyVGWModuleStatus> listResult = new ArrayList<>();
									int retValueS = 0;
									for( retValueS = ValtaBexApplication.myLockClient.RequestGetDeviceModuleStatusInfo(	cameraShowAdvance,
											-1L,
											listResult);
											 retValueS == -1002
													 || retValueS == -11002;
											 retValueS = ValtaBexApplication.myLockClient.RequestGetDeviceModuleStatusInfo(	cameraShowAdvance,
													-1L,
													listResult)
											 ){
										ValtaBexApplication.myLockClient.RequestLogin(account, password);
										try{

											Thread.sleep(1000);
										}
										catch (Exception ex){

										}
									}
									ValtaBexApplication.MyLog("mlog", "myu", "x RequestGetDeviceModuleStatusInfo resultList size " + listResult.size());
									listVGWModuleStatus.clear();
									listVGWModuleStatus.addAll(listResult);
								}
								else if  (retValueN.getModel().equals("GP50") )
								{

									isDisableUnsupportedFunction = 1;
									ValtaBexApplication.MyLog("mlog", "myu", "isDisableUnsupportedFunction=1");
									AccountNewMainActivity.this.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											if (isFinishing()) {
											} else {
												if(imageLastSnap != null){
													imageLastSnap.setImageResource(R.drawable.dp50);
												}
												LinearLayout layoutGWHome = (LinearLayout)AccountNewMainActivity.this.findViewById(R.id.layoutGWHome);
												layoutGWHome.setVisibility(View.VISIBLE);
												ValtaBexApplication.MyLog("mlog", "myu", "layoutGWHome VISIBLE 1");
											}
										}
									});
									new Thread(new Runnable() {
										@Override
										public void run() {
											ArrayList<String> listArmStatus = new ArrayList<>();
											ValtaBexApplication.mCamCtrlClient.RequestDevArmStatus(cameraShowAdvance, listArmStatus);
											if (listArmStatus != null
													&& listArmStatus.size() > 0) {
												final String armStatus = listArmStatus.get(0);
												AccountNewMainActivity.this.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														if(armStatus.equals("0"))
														{
															buttonDeviceArm
																	.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
															buttonDeviceDisarm
																	.setBackgroundResource(R.drawable.account_new_button_device_disarm_on);
															buttonDeviceStay
																	.setBackgroundResource(R.drawable.account_dev_stay_0);
															AccountNewMainActivity.this.layoutTop1
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_green));
															AccountNewMainActivity.this.layoutTop2
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_green));
															AccountNewMainActivity.this.layoutTop3
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_green));
															AccountNewMainActivity.this.layoutTop4
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_green));
															AccountNewMainActivity.this.layoutTop5
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_green));
															AccountNewMainActivity.this.layoutTop6
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_green));

														}
														else if(armStatus.equals("1"))
														{
															buttonDeviceArm
																	.setBackgroundResource(R.drawable.account_new_button_device_arm_on);
															buttonDeviceDisarm
																	.setBackgroundResource(R.drawable.account_new_button_device_disarm_off);
															buttonDeviceStay
																	.setBackgroundResource(R.drawable.account_dev_stay_0);

															AccountNewMainActivity.this.layoutTop1
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top));
															AccountNewMainActivity.this.layoutTop2
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top));
															AccountNewMainActivity.this.layoutTop3
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top));
															AccountNewMainActivity.this.layoutTop4
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top));
															AccountNewMainActivity.this.layoutTop5
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top));
															AccountNewMainActivity.this.layoutTop6
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top));
														}
														else if(armStatus.equals("2"))
														{
															buttonDeviceArm
																	.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
															buttonDeviceDisarm
																	.setBackgroundResource(R.drawable.account_new_button_device_disarm_off);
															buttonDeviceStay
																	.setBackgroundResource(R.drawable.account_dev_stay_1);
															AccountNewMainActivity.this.layoutTop1
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_yellow));
															AccountNewMainActivity.this.layoutTop2
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_yellow));
															AccountNewMainActivity.this.layoutTop3
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_yellow));
															AccountNewMainActivity.this.layoutTop4
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_yellow));
															AccountNewMainActivity.this.layoutTop5
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_yellow));
															AccountNewMainActivity.this.layoutTop6
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_yellow));
														}


													}});


											}
										}
									}).start();



								}
							}
						}
						// A car tracker (its model names MB20, as the car home checks) gets the car button.
						final boolean isCar = retValueN.getModel() != null && retValueN.getModel().contains("MB20");
						AccountNewMainActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								findViewById(R.id.button87).setVisibility(isCar ? View.VISIBLE : View.GONE);
							}
						});
						if (retValueN.getModuleFlag() == 1) {

							AccountNewMainActivity.this
									.runOnUiThread(new Runnable() {

										public void run() {
											if(isVirtualGW == 0) {
												imageAddSensor
														.setVisibility(View.VISIBLE);
											}
										}
									});
						}
						if (retValueN.getResult() == 0 || retValueN.getResult() == -1121) {
							currentDeviceInfo.cameraModuleAbility = retValueN
									.getModuleFlag();
							currentDeviceInfo.cameraPTZAbility = retValueN
									.getPTZFlag();
							currentDeviceInfo.connectionQuality = retValueN
									.getConnectionQuality();
							currentDeviceInfo.abilityUpatated = 1;
							currentDeviceInfo.devType = retValueN.getDevice_type();
						}

						if(tmpCameraMy.cloudStorageOpened == -999
								|| tmpCameraMy.cloudStorageOpened == -1) {
							ClientAuthCtx ctx = new ClientAuthCtx();
							ctx.setCamID(tmpCameraMy.id);
							ctx.setGroupID(tmpCameraMy.sn);
							ctx.setUserName(account);
							ctx.setPass(password);
							Map<String, String> pcsStatus = null;
							try {
								if(SystemParameterUtil.getCloudServerIP(getApplicationContext()).length() == 0 ) {

									UserClientServerCollection set = new UserClientServerCollection();
									int retUser = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(getApplicationContext()), set);
									if( retUser == 0){
										SystemParameterUtil
												.setCloudServerIP(getApplicationContext(), set.getUserSysServer().getServerUrl());
									}
								}

								if(SystemParameterUtil.getCloudServerIP(getApplicationContext()).length() > 0 ) {
									PCSKeyManager pcsKeyManager = new PCSKeyManager();
									pcsStatus = pcsKeyManager
											.CheckCameraPCSStatus(
													"http://"
															+ SystemParameterUtil.getCloudServerIP(getApplicationContext())
															+ ":8080/CloudAlarmCenter/GetAuthstatusAction.action",
													ctx);
								}
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ValtaBexApplication.MyLog("e", "myu", "pcsStatus " + pcsStatus);
							if( pcsStatus != null
									&& pcsStatus.get("pcs_register") != null
									&& pcsStatus.get("pcs_type") != null){
								tmpCameraMy.cloudStorageOpened = Integer.parseInt(pcsStatus.get("pcs_type"));
								ValtaBexApplication.MyLog("e", "myu", "send MY_MESSAGE_DISPLAY_CAMERA_LIST");

								}
						}




						Message msg2 = new Message();
						msg2.arg2 = requestSeq;
						retValue = 0;
						msg2.what = 389734534;
						msg2.arg1 = retValue;
						msg2.obj = null;
						handler.sendMessage(msg2);
					} else {
						AccountNewMainActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								textDeviceStatus.setText(R.string.my_new_offline);
								imageDeviceOnline.setVisibility(View.GONE);
								imageDeviceOffline.setVisibility(View.VISIBLE);
								AccountNewMainActivity.this.layoutMenuOperation
										.setAlpha(0.3f);
								AccountNewMainActivity.this.layoutMenuOperationCamera
										.setAlpha(0.3f);
								layoutHomeList.setVisibility(View.GONE);
								layoutSensorList.setVisibility(View.GONE);
								if (layoutLockList != null) {
									layoutLockList.setVisibility(View.GONE);
								}

								FrameLayout layoutUsualOperation = (FrameLayout) findViewById(R.id.layoutUsualOperation);
								layoutUsualOperation.setVisibility(View.GONE);
								FrameLayout layoutNotificationAllDoorBell = (FrameLayout) findViewById(R.id.layoutNotificationAllDoorBell);
								layoutNotificationAllDoorBell.setVisibility(View.GONE);


								if(!deviceVersion.contains("V520")
										&& !deviceVersion.contains("V903") ){
									textCallLog_Alarm
											.setText(R.string.my_new_notifications);
									FrameLayout layoutNotification2 = (FrameLayout) findViewById(R.id.layoutNotification2);
									layoutNotification2.setVisibility(View.VISIBLE);
								}
							}});
						ValtaBexApplication.MyLog("mlog", "myu",
								"device offline skip other loading");
						Message msg2 = new Message();
						msg2.arg2 = requestSeq;
						retValue = 0;
						msg2.what = 389734534;
						msg2.arg1 = retValue;
						msg2.obj = null;
						handler.sendMessage(msg2);
					}

				}
			}).start();

		}

	}

	public void OnClickVideo(View view) {
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickCall");
		final AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
		// Only status 1 starts video. Any other status shows the offline dialog instead.
		if (tmpCameraMy.status == 1) {
			ValtaBexApplication.tmpVideoRunTimeInfo.setTimestamp(new Date());
			ValtaBexApplication.tmpVideoRunTimeInfo.setUser_id(account);
			ValtaBexApplication.tmpVideoRunTimeInfo.setTerminal_key(ValtaBexApplication.getLocaldeviceId(ValtaBexApplication.mContext));
			ValtaBexApplication.tmpVideoRunTimeInfo.setUrl("real_video:" + tmpCameraMy.id);
			ValtaBexApplication.tmpVideoRunTimeInfo.setNvs_ip(tmpCameraMy.nvsAddress);
			ValtaBexApplication.tmpVideoRunTimeInfo.setResponse_time(0);

			// Records the current sequence number as the one this video connection belongs to. The
			// "last" copy starts equal to it.
			requestSeqConnect = requestSeq;
			requestSeqConnectLast = requestSeqConnect;
			// Each new video connection restarts its NVS connection count at zero.
			connectNVSCount = 0; // New connection NVS initialize counter

			isProgress = true;
			setUIToWait(true);

			Thread workThread = new Thread(new Runnable() {
				@Override
				public void run() {
					VideoForMap.deviceVersion = deviceVersion;
					VideoForMap.isAudioOnly = 0;
					VideoForMap.myRetryNVSTime = 2000;
					AccountCameraVideoActivity.isHD_SD_First = 0;
					ValtaBexApplication.isMotionDetectChanged = 0;
					// Start video intent
					Intent internetIntent = new Intent(AccountNewMainActivity.this, VideoForMap.class);

					// The PTZ ability of this camera goes to the video screen, which shows the PTZ
					// buttons when it is not 0.
					VideoForMap.cameraPTZAbility = tmpCameraMy.cameraPTZAbility;

					Bundle internetBundle = new Bundle();
					internetBundle.putString("mapFlag", "1");
					// The camera id is parsed as an integer here, so a non-numeric id throws
					// NumberFormatException on the worker thread.
					internetBundle.putInt("NVTid", Integer.valueOf(tmpCameraMy.id));
					internetBundle.putString("account", "admin");
					internetBundle.putString("myNVSIP", tmpCameraMy.nvsAddress);
					internetBundle.putString("myCameraSN", tmpCameraMy.sn);
					internetBundle.putInt("myCameraID", Integer.valueOf(tmpCameraMy.id));
					internetBundle.putLong("myNVSID", tmpCameraMy.nvsID);
					internetBundle.putByteArray("myCameraDirectKey", tmpCameraMy.directKey);
					internetBundle.putString("myLocalIP", tmpCameraMy.localIP);
					internetBundle.putString("isShare", tmpCameraMy.sharingUser);
					AccountCameraRecordListActivity.account = account;
					AccountCameraRecordListActivity.password = password;
					AccountCameraRecordListActivity.cameraID = tmpCameraMy.id;
					AccountCameraRecordListActivity.cameraInfo = tmpCameraMy;
					// An IndexOutOfBoundsException here is only logged, and the remaining extras
					// are still added.
					try {
						internetBundle.putString("cameraID", tmpCameraMy.id);
						internetBundle.putString("LocalIp", tmpCameraMy.localIP);
					} catch (IndexOutOfBoundsException e) {
						ValtaBexApplication.MyLog("i", "", "Kai:cameraID!!!");
					}
					// Puts "admin" under "account" again, overwriting the identical value stored
					// above.
					internetBundle.putString("account", "admin");
					internetBundle.putString("groupID", tmpCameraMy.sn);
					ValtaBexApplication.MyLog("i", "", "Milo-----passwd---");
					internetBundle.putString("password", tmpCameraMy.adminPassword);
					internetIntent.putExtras(internetBundle);
					try {

						// Request code 1 identifies the video screen's result in onActivityResult.
						// Any exception is only printed.
						startActivityForResult(internetIntent, 1);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			workThread.start();
		}// if(...status==1)
		else {
			// Device offline dialog
			final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog_yes_no);
			// The dialog cannot be cancelled with Back. Only its buttons dismiss it.
			dialogView.setCancelable(false);
			// Set Text
			TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
			// Camera offline
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
			textView.setText(getString(R.string.my_device_not_online));
			// Check error
			Button buttonTestError = (Button) dialogView.findViewById(R.id.button2);
			// The layout may lack a second button. In that case only the cancel button is wired.
			if (buttonTestError != null) {
				buttonTestError.setText(getString(R.string.my_check_error));
				buttonTestError.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogView.dismiss();
						Intent intent = new Intent(AccountNewMainActivity.this, AccountCameraErrorActivity.class);
						Bundle b = new Bundle();
						b.putString("account", account);
						b.putString("password", password);
						b.putString("deviceID", tmpCameraMy.id);
						intent.putExtras(b);
						// Request code 8866 identifies the error-check screen's result.
						startActivityForResult(intent, 8866);
					}// End OnClick
				});
			}
			dialogView.show();

		}

	}

	/**
	 * Arming delegates to the accessory-on handler and passes a null view, so that handler must
	 * not use its argument.
	 */
	public void OnClickDeviceArm(View view) {
		OnClickAccessoryOn(null);
	}

	/**
	 * Disarming delegates to the accessory-off handler and passes a null view.
	 */
	public void OnClickDeviceDisarm(View view) {
		OnClickAccessoryOff(null);
	}

	/**
	 * Sends arm status 2 and, on success, shows the stay look. Any retries and the 5 second pause
	 * run on a worker thread.
	 */
	public void OnClickDeviceStay(View view) {
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickDeviceStay");
		// Show progress dialog
		isProgress = true;
		setUIToWait(true);

		Thread workThread = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();

				// Each request takes a new sequence number from the static counter, which all
				// instances of this screen share.
				requestSeq++;
				msg.arg2 = requestSeq;
				ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
				int result = ValtaBexApplication.mCamCtrlClient.RequestSetArmStatus(cameraShowAdvance, 2);

				// Repeats until the result leaves these three codes. -1113 and -1114 trigger a
				// fresh login before the request is resent. -1117 is treated as a successful
				// login, so the arm-status request is sent again rather than ending the loop.
				while ((result == -1113 || result == -1114) || result == -1117) {
					if (result == -1117) {
						result = 0;
					} else {
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						result = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
					}
					// The request is resent only when the login succeeded (or after -1117). Any
					// other login result ends the loop with that value as the final result.
					if (result == 0) {
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						result = ValtaBexApplication.mCamCtrlClient.RequestSetArmStatus(cameraShowAdvance, 2);
					}
				}

				try {
					// The worker pauses 5 seconds before updating the buttons and reporting to the
					// handler, so the wait UI stays up for at least this long.
					Thread.sleep(5000);

				} catch (Exception eslp) {
				}

				if (result == 0) {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Both sides are string literals, so only the "2" branch can match.
							// That branch shows the stay look: arm and disarm off, stay on, yellow
							// top bar.
							if ("2".equals("0")) {
								buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
								buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_on);
								buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_0);

								layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
								layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
								layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
								layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
								layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
								layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							} else if ("2".equals("1")) {
								buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_on);
								buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_off);
								buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_0);

								layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
								layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
								layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
								layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
								layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
								layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
							} else if ("2".equals("2")) {
								buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
								buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_off);
								buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_1);

								layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
								layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
								layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
								layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
								layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
								layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
							}

						}
					});

				}

				// The handler recognises the reply by this constant. arg1 carries the final
				// request result and arg2 the sequence number taken for this request.
				msg.what = MY_MESSAGE_DEV_STAY;
				msg.arg1 = result;
				handler.sendMessage(msg);
			}// public void run()
		});// Thread publish settings
		workThread.start();

	}

	/**
	 * Sends the same request as OnClickDeviceStay (arm status 2) and updates the UI the same way.
	 */
	public void OnClickDevice24hr(View view) {
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickDeviceStay");
		// Show progress dialog
		isProgress = true;
		setUIToWait(true);

		Thread workThread = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();

				requestSeq++;
				msg.arg2 = requestSeq;
				ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
				int result = ValtaBexApplication.mCamCtrlClient.RequestSetArmStatus(cameraShowAdvance, 2);

				while ((result == -1113 || result == -1114) || result == -1117) {
					if (result == -1117) {
						result = 0;
					} else {
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						result = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
					}
					if (result == 0) {
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						result = ValtaBexApplication.mCamCtrlClient.RequestSetArmStatus(cameraShowAdvance, 2);
					}
				}

				try {
					Thread.sleep(5000);

				} catch (Exception eslp) {
				}

				if (result == 0) {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if ("2".equals("0")) {
								buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
								buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_on);
								buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_0);

								layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
								layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
								layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
								layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
								layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
								layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							} else if ("2".equals("1")) {
								buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_on);
								buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_off);
								buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_0);

								layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
								layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
								layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
								layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
								layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
								layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
							} else if ("2".equals("2")) {
								buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
								buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_off);
								buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_1);

								layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
								layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
								layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
								layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
								layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
								layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
							}

						}
					});

				}

				msg.what = MY_MESSAGE_DEV_STAY;
				msg.arg1 = result;
				handler.sendMessage(msg);
			}// public void run()
		});// Thread publish settings
		workThread.start();

	}

	public void OnClickOpLog(View view) {

		// The operation log opens only when a device is selected and its type is 0. Otherwise the
		// click does nothing.
		if (currentDeviceInfo != null) {
			if (currentDeviceInfo.type == 0) {
				Intent intent = new Intent(AccountNewMainActivity.this, AccountOPLogActivity.class);
				Bundle b = new Bundle();
				b.putString("account", account);
				b.putString("password", password);
				intent.putExtras(b);
				// Request code 6 identifies the operation log's result.
				startActivityForResult(intent, 6);
			}
		}
	}
	/**
	 * Sets the list's height to fit every item, so the whole list can be shown without scrolling
	 * inside it. Returns false and changes nothing when there is no adapter.
	 */
	public static boolean setListViewHeightBasedOnItems(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int numberOfItems = listAdapter.getCount();
			// Get total height of all items.
			int totalItemsHeight = 0;
			for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
				// Each row is built fresh with no recycled view, so the adapter's getView runs
				// once per item on every call.
				View item = listAdapter.getView(itemPos, null, listView);
				// measure(0, 0) uses UNSPECIFIED for both dimensions, so each row reports its
				// natural height regardless of the list width.
				item.measure(0, 0);
				totalItemsHeight += item.getMeasuredHeight();
			}
			// Get total height of all item dividers.
			int totalDividersHeight = listView.getDividerHeight() * Math.max(numberOfItems - 1, 0);
			// Set list height.
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalItemsHeight + totalDividersHeight;
			listView.setLayoutParams(params);
			// Forces a new layout pass so the new height takes effect.
			listView.requestLayout();
			return true;
		} else {
			return false;
		}
	}
	
	public void GetModuleList(final int isLocalCache) {

		ValtaBexApplication.MyLog("mlog", "myu", "GetModuleList " + isLocalCache);

		// isLocalCache 1 answers at once from the cached copy for this camera, then still fetches
		// from the server below. The handler can therefore get message 5467 twice; arg2 tells the
		// two replies apart.
		if (isLocalCache == 1) {
			for (int i = 0; i < myLocalModuleList.size(); i++) {
				if (myLocalModuleList.get(i).cameraID.equals(cameraShowAdvance)) {
					listRFModule.clear();
					listRFModule.addAll(myLocalModuleList.get(i).listInfo);
					ArrayList<RFModuleCustomInfo> list = new ArrayList<RFModuleCustomInfo>();
					list.addAll(myLocalModuleList.get(i).listCustomInfo);
					Message msg = new Message();
					// Every reply takes a fresh requestSeq in arg2. The counter is static and is
					// incremented both here and on the worker thread.
					requestSeq++;
					msg.arg2 = requestSeq;
					msg.what = 5467;
					msg.arg1 = 0;
					msg.obj = list;
					handler.sendMessage(msg);
					break;
				}
			}
		}

		// The progress state is set on the UI thread, while the requests run on a separate worker
		// thread.
		this.runOnUiThread(new Runnable() {
			public void run() {
				isProgress = true;
				setUIToWait(true);
			}
		});

		Thread workThread = new Thread(new Runnable() {

			public void run() {
				Message msg = new Message();
				requestSeq++;
				msg.arg2 = requestSeq;
				ArrayList<RFModuleCustomInfo> list = new ArrayList<RFModuleCustomInfo>();
				int retValue1;

				ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
				retValue1 = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleCustomInfo(
						cameraShowAdvance, null, list);

				int retValueFirmware;

				FirmwareVersionResult retVersion;

				// on session errors log in again and repeat the request
				while (retValue1 == -1113 || retValue1 == -1114 || retValue1 == -1117) {

					// -1117 is handled without a login: the code treats it as success and simply
					// repeats the request. -1113 and -1114 force a RequestLogin first. The loop
					// ends only when a reply comes back with some other code.
					if (retValue1 == -1117) {
						retValue1 = 0;
					} else {
						ValtaBexApplication.CheckmCamCtrlClient(account, password,
								getApplicationContext());

						retValue1 = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,
								SystemParameterUtil.getCountry(getApplicationContext()));
					}

					// Repeat the request only when the login (or the -1117 shortcut) returned 0. A
					// failed login leaves its own code in retValue1, and that code decides whether
					// the loop goes round again.
					if (retValue1 == 0) {
						ValtaBexApplication.CheckmCamCtrlClient(account, password,
								getApplicationContext());
						retValue1 = ValtaBexApplication.mCamCtrlClient
								.RequestGetRFModuleCustomInfo(cameraShowAdvance, null, list);
					}
				}

				int retValue = 0;
				// isLocalCache 2 skips the firmware query and the alarm plan fetch; only the
				// custom info and the module list are loaded.
				if (isLocalCache != 2) {
					ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					retVersion = ValtaBexApplication.mCamCtrlClient
							.RequestQueryCameraFirmware(cameraShowAdvance);

					retValue = retVersion.getResult();
					while (retValue == -1113 || retValue == -1114 || retValue == -1117) {

						if (retValue == -1117) {
							retValue = 0;
						} else {
							ValtaBexApplication.CheckmCamCtrlClient(account, password,
									getApplicationContext());

							retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,
									SystemParameterUtil.getCountry(getApplicationContext()));
						}

						if (retValue == 0) {
							ValtaBexApplication.CheckmCamCtrlClient(account, password,
									getApplicationContext());
							retVersion = ValtaBexApplication.mCamCtrlClient
									.RequestQueryCameraFirmware(cameraShowAdvance);
							retValue = retVersion.getResult();
						}
					}

					retValueFirmware = retValue;

					if (retValueFirmware == 0) {
						// Gate on the firmware version string. Chars 1-3 are compared with "800"
						// and chars 8-9 with "05" or "15", as text, not numbers. For a version
						// whose chars 1-3 are "812" and chars 8-9 are "07", the first test passes.
						// With "10" at 8-9, only the first test can pass. The string must be at
						// least 10 chars long, or substring throws.
						if ((retVersion.getCur_ver().substring(1, 4).compareTo("800") >= 0 && retVersion
								.getCur_ver().substring(8, 10).compareTo("05") >= 0)
								|| retVersion.getCur_ver().substring(8, 10).compareTo("15") >= 0) {

							ArrayList<AccountCameraListActivity.MySensorAlarmPlan> listSensorAlarmPlanTmp = new ArrayList<AccountCameraListActivity.MySensorAlarmPlan>();

							int totalModuleNum = -1;
							int offset = 0;
							ArrayList<AlarmPlan> l = new ArrayList<AlarmPlan>();
							// Page through the alarm plans. The total is read from the first
							// successful reply, and each page moves offset by its size. Example:
							// with a total of 25, pages of 10, 10 and 5 end at offset 25.
							do {
								ValtaBexApplication.CheckmCamCtrlClient(account, password,
										getApplicationContext());

								AlarmPlanResponse tmpResPlan = new AlarmPlanResponse();
								int retValue2 = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleAlarmPlan(
										cameraShowAdvance, -1L, offset, tmpResPlan);

								while (retValue2 == -1113 || retValue2 == -1114 || retValue2 == -1117) {

									if (retValue2 == -1117) {
										retValue2 = 0;
									} else {
										ValtaBexApplication.CheckmCamCtrlClient(account, password,
												getApplicationContext());
										retValue2 = ValtaBexApplication.mCamCtrlClient.RequestLogin(account,
												password,
												SystemParameterUtil.getCountry(getApplicationContext()));
									}

									if (retValue2 == 0) {
										ValtaBexApplication.CheckmCamCtrlClient(account, password,
												getApplicationContext());
										retValue2 = ValtaBexApplication.mCamCtrlClient
												.RequestGetRFModuleAlarmPlan(cameraShowAdvance, -1L, offset,
														tmpResPlan);
									}
								}

								if (retValue != 0) {
									while (retValue2 == -1113 || retValue2 == -1114 || retValue2 == -1117) {

										if (retValue2 == -1117) {
											retValue2 = 0;
										} else {
											ValtaBexApplication.CheckmCamCtrlClient(account, password,
													getApplicationContext());
											retValue2 = ValtaBexApplication.mCamCtrlClient.RequestLogin(account,
													password,
													SystemParameterUtil.getCountry(getApplicationContext()));
										}

										if (retValue2 == 0) {
											ValtaBexApplication.CheckmCamCtrlClient(account, password,
													getApplicationContext());
											retValue2 = ValtaBexApplication.mCamCtrlClient
													.RequestGetRFModuleAlarmPlan(cameraShowAdvance, -1L, offset,
															tmpResPlan);
										}
									}
								}

								l.addAll(tmpResPlan.getPlan_list());

								ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleAlarmPlan retValue "
										+ retValue2);

								if (retValue2 == 0) {
									if (totalModuleNum == -1) {
										totalModuleNum = tmpResPlan.getTotal_number();

										ValtaBexApplication.MyLog("e", "myu",
												"RequestGetRFModuleAlarmPlan totalModuleNum " + totalModuleNum);

										// A total of zero means nothing is left to page through,
										// so paging stops.
										if (totalModuleNum == 0) {
											break;
										}

									}

									if (tmpResPlan.getPlan_list() == null) {
										continue;
									}

									offset = offset + tmpResPlan.getPlan_list().size();

									ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleAlarmPlan offset "
											+ offset);

									if (offset >= totalModuleNum) {
										break;
									}
								} else {
									// Any error after the retry loop ends paging. Plans already
									// gathered in l are still kept.
									break;
								}

							} while (true);

							// All pages are merged into a single MySensorAlarmPlan entry, added
							// only when at least one plan came back.
							if (l.size() > 0) {
								AccountCameraListActivity.MySensorAlarmPlan tmpPlan = new AccountCameraListActivity.MySensorAlarmPlan();
								tmpPlan.plans.addAll(l);
								listSensorAlarmPlanTmp.add(tmpPlan);
							}

							listSensorAlarmPlan.addAll(listSensorAlarmPlanTmp);

						}
					}
				}

				// The shared static list is cleared before paging, so it ends up holding only this
				// camera's modules.
				listRFModule.clear();

				int totalModuleNum = -1;
				int offset = 0;
				do {
					ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

					RFModuleListResponse tmpRes = new RFModuleListResponse();
					retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraShowAdvance,
							tmpRes, false, offset);
					while (retValue == -1113 || retValue == -1114 || retValue == -1117) {

						if (retValue == -1117) {
							retValue = 0;
						} else {
							ValtaBexApplication.CheckmCamCtrlClient(account, password,
									getApplicationContext());
							retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,
									SystemParameterUtil.getCountry(getApplicationContext()));
						}

						if (retValue == 0) {
							ValtaBexApplication.CheckmCamCtrlClient(account, password,
									getApplicationContext());
							retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(
									cameraShowAdvance, tmpRes, false, offset);
						}
					}

					// -1112 and -1122 get exactly one more try, with no login. Its result is
					// final.
					if (retValue == -1112 || retValue == -1122) {
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(
								cameraShowAdvance, tmpRes, false, offset);
					}

					// A page's modules are added before retValue is checked, so a failing page
					// still contributes whatever tmpRes holds.
					listRFModule.addAll(tmpRes.getModule_list());

					ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleList retValue " + retValue);

					if (retValue == 0) {
						if (totalModuleNum == -1) {
							totalModuleNum = tmpRes.getTotal_number();

							ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleList totalModuleNum "
									+ totalModuleNum);

							if (totalModuleNum == 0) {
								break;
							}

						}

						if (tmpRes.getModule_list() == null) {
							continue;
						}

						offset = offset + tmpRes.getModule_list().size();

						ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleList offset " + offset);

						if (offset >= totalModuleNum) {
							break;
						}
					} else {
						break;
					}

				} while (true);

				// arg1 carries the module list result. obj carries the custom info only when that
				// request succeeded, and is null otherwise.
				msg.what = 5467;
				msg.arg1 = retValue;
				if (retValue1 == 0) {
					msg.obj = list;

					// Only a successful custom info fetch is cached. A camera fetched again adds
					// another entry, and the lookup above uses the first one that matches.
					AccountCameraListActivity.MyLocalModuleList tmpList = new AccountCameraListActivity.MyLocalModuleList();
					tmpList.cameraID = cameraShowAdvance;
					tmpList.listCustomInfo.addAll(list);
					tmpList.listInfo.addAll(listRFModule);
					myLocalModuleList.add(tmpList);

				} else {
					msg.obj = null;
				}

				handler.sendMessage(msg);
			}
		});

		workThread.start();
	}
	
	public void GetDeviceMotionDetectionStatus() {
		// When unsupported functions are disabled, the motion detection status is not requested at
		// all.
		if (isDisableUnsupportedFunction == 1) {
			return;
		}
		// The current device is captured now, so a later change to currentDeviceInfo does not
		// redirect this request.
		final AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
		Thread workThread = new Thread(new Runnable() {

			public void run() {
				Message msg = new Message();
				AlarmGlobalConfigureResult retValueAlarmCfg;
				ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

				retValueAlarmCfg = ValtaBexApplication.mCamCtrlClient
						.RequestGetAlarmConfigure(tmpCameraMy.id);

				while (retValueAlarmCfg.getResult() == -1113 || retValueAlarmCfg.getResult() == -1114
						|| retValueAlarmCfg.getResult() == -1117) {

					// Here the error code is rewritten inside the result object itself. The same
					// -1113/-1114/-1117 rules apply as for the module requests.
					if (retValueAlarmCfg.getResult() == -1117) {
						retValueAlarmCfg.setResult(0);
					} else {
						ValtaBexApplication.CheckmCamCtrlClient(account, password,
								getApplicationContext());

						retValueAlarmCfg.setResult(ValtaBexApplication.mCamCtrlClient.RequestLogin(account,
								password, SystemParameterUtil.getCountry(getApplicationContext())));
					}

					if (retValueAlarmCfg.getResult() == 0) {
						ValtaBexApplication.CheckmCamCtrlClient(account, password,
								getApplicationContext());
						retValueAlarmCfg = ValtaBexApplication.mCamCtrlClient
								.RequestGetAlarmConfigure(tmpCameraMy.id);
					}
				}

				// -1112 and -1122 again get one plain retry without a login.
				if (retValueAlarmCfg.getResult() == -1112 || retValueAlarmCfg.getResult() == -1122) {
					ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					retValueAlarmCfg = ValtaBexApplication.mCamCtrlClient
							.RequestGetAlarmConfigure(tmpCameraMy.id);
				}

				ValtaBexApplication.MyLog("mlog", "myu",  "retValueAlarmCfg.getResult() " + retValueAlarmCfg.getResult());
				// On any other failure, or a null configuration, the buttons keep their current
				// look.
				if (retValueAlarmCfg.getResult() == 0) {
					alarmGlobalConf = retValueAlarmCfg.getAlarmcfg();
					ValtaBexApplication.MyLog("mlog", "myu",  "alarmGlobalConf " + alarmGlobalConf);
					if (alarmGlobalConf != null) {
						ValtaBexApplication.MyLog("mlog", "myu",  "alarmGlobalConf.getMotionDetectEnable() " + alarmGlobalConf.getMotionDetectEnable());
						// Enabled (1) shows the "off" image and the disable text, meaning the
						// button offers the opposite action. Any other value shows the enable
						// text.
						if (alarmGlobalConf.getMotionDetectEnable() == 1) {

							runOnUiThread(new Runnable() {
								public void run() {
									buttonMotionDetectDoorbell
											.setBackgroundResource(R.drawable.account_new_button_motion_off);
									buttonMotionDetectCam
											.setBackgroundResource(R.drawable.account_new_button_motion_off);
									
									// The label is optional in the layout, so it is updated only
									// if present.
									TextView textButtonMD = (TextView) findViewById(R.id.textView704);
									if (textButtonMD != null)
										textButtonMD.setText(R.string.my_disable_md);
								}
							});
						} else {

							runOnUiThread(new Runnable() {
								public void run() {
									buttonMotionDetectDoorbell
											.setBackgroundResource(R.drawable.account_new_button_motion);
									buttonMotionDetectCam
											.setBackgroundResource(R.drawable.account_new_button_motion);
									
									TextView textButtonMD = (TextView) findViewById(R.id.textView704);
									if (textButtonMD != null)
										textButtonMD.setText(R.string.my_enable_md);
								}
							});
						}
					}
				}
			}
		});

		workThread.start();
	}

	/**
	 * keepStatusModule 0 empties the display list before reloading. Any other value keeps the rows
	 * and flags them as loading until the new data arrives.
	 */
	public void GetAccessoryList(int keepStatusModule) {
		if (keepStatusModule == 0) {
			moduleListDisplay.clear();
		}
		else {
			// Mark modules as timed out, except categories 31 and 5 which keep their status
			for (int i = 0; i < moduleListDisplay.size(); i++) {
				if (moduleListDisplay.get(i).customInfo.getCategory() != 31 && moduleListDisplay.get(i).customInfo.getCategory() != 5) {
					moduleListDisplay.get(i).loadingStatus = 1;
				}
				else {
					ValtaBexApplication.MyLog("e", "myu", "GetAccessoryList keep " + moduleListDisplay.get(i).customInfo.getID());
				}
			}
		}

		// Each ListView is resized after its adapter is notified, so the height follows the new
		// row count.
		adapterAccessory.notifyDataSetChanged();
		setListViewHeightBasedOnItems(listAccessory);
		adapterAccessoryHome.notifyDataSetChanged();
		setListViewHeightBasedOnItems(listAccessoryHome);

		// The lock list is shown only when locks are supported, some lock row exists and the
		// device reported its version online. It is hidden whenever the lock list is empty.
		if (ValtaBexApplication.isLockSupported == 1) {
			adapterAccessoryLock.notifyDataSetChanged();
			setListViewHeightBasedOnItems(listLock);
			if (moduleListDisplayLock.size() == 0) {
				if (layoutLockList != null)
					layoutLockList.setVisibility(View.GONE);
			} else {
				if (layoutLockList != null && isDeviceGetVersionOnline == 1)
					layoutLockList.setVisibility(View.VISIBLE);
			}
		}

		if (moduleListDisplayHome.size() == 0) {
			if (layoutHomeList != null)
				layoutHomeList.setVisibility(View.GONE);
		} else {
			if (layoutHomeList != null)
				layoutHomeList.setVisibility(View.VISIBLE);
		}

		if (moduleListDisplayNotHome.size() == 0) {
			if (layoutSensorList != null)
				layoutSensorList.setVisibility(View.GONE);
		} else {
			if (layoutSensorList != null)
				layoutSensorList.setVisibility(View.VISIBLE);
		}

		// Network work runs on a background thread. The result is posted to the handler as message
		// 2099, with arg1 holding the custom-info return code and arg2 holding the request
		// sequence number.
		isProgress = true;
		this.setUIToWait(true);
		Thread workThread1 = new Thread(new Runnable() {
			@Override
			public void run() {

				Message msg = new Message();
				// Each call takes a new sequence number so the handler can tell replies apart. The
				// increment is not synchronized between threads.
				requestSeq++;
				msg.arg2 = requestSeq;
				ArrayList<RFModuleCustomInfo> list = new ArrayList<>();

				// listRFModule is rebuilt from scratch. The sensor list screen receives this same
				// list object, not a copy.
				listRFModule.clear();

				int retValue1;
				// totalModuleNum stays -1 until the first successful page. After that, offset
				// grows by each page's size until it reaches the total. For example, with a total
				// of 25 and pages of 10, 10 and 5, the loop ends at offset 25.
				int totalModuleNum = -1;
				int offset = 0;
				// Fetch the module list page by page until all modules are received
				while (true) {
					ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					RFModuleListResponse tmpRes = new RFModuleListResponse();
					retValue1 = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraShowAdvance, tmpRes, false, offset);

					// Log in again and retry while the session is not valid
					while ( retValue1 == -1113
							|| retValue1 == -1114
							|| retValue1 == -1117
							)
					{
						// For -1117 the request is repeated without logging in again. For -1113
						// and -1114 the client logs in again first. The loop keeps going for as
						// long as one of these three codes comes back.
						if(retValue1 == -1117){
							retValue1 = 0;
						} else {
							ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
							retValue1 = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
						}
						if (retValue1 == 0) {
							retValue1 = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraShowAdvance, tmpRes, false, offset);
						}
					}
					// For -1112 or -1122 the request is sent once more, but its return code is
					// discarded, so retValue1 keeps the earlier error and the loop stops below.
					if (retValue1 == -1112
							|| retValue1 == -1122) {
						ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraShowAdvance, tmpRes, false, offset);
					}

					// Modules from the page are added before the return code is checked, so rows
					// from a failed page still reach listRFModule.
					listRFModule.addAll(tmpRes.getModule_list());
					ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleList retValue "+ retValue1);
					if (retValue1 == 0) {
						if(totalModuleNum == -1) {
							totalModuleNum = tmpRes.getTotal_number();
							ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleList totalModuleNum " + totalModuleNum);
							if(totalModuleNum == 0) {
								break;
							}
						}

						// A successful page with no list leaves offset unchanged and asks for the
						// same page again.
						if (tmpRes.getModule_list() == null) {
							continue;
						}
						offset += tmpRes.getModule_list().size();
						ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleList offset " + offset);
						if(offset >= totalModuleNum) {
							break;
						}
					}
					else {
						break;
					}
				}


				ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
				int retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleCustomInfo(cameraShowAdvance, null, list);
				while ( retValue == -1113
						|| retValue == -1114
						|| retValue == -1117
						)
				{
					if(retValue == -1117){
						retValue = 0;
					} else {
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
					}
					if (retValue == 0) {
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleCustomInfo(cameraShowAdvance, null, list);
					}
				}
				// Only category 62 modules get lock base info. An entry with the same module ID is
				// updated in place, otherwise a new one is added. Failed lookups or empty results
				// leave listLockBaseInfo as it was.
				if (ValtaBexApplication.isLockSupported == 1) {
					for (int j = 0; j < list.size(); j++) {
						if (list.get(j).getCategory() == 62) {
							ValtaBexApplication.MyLog("mlog", "myu", "Get Lock Base Info " + list.get(j).getID());
							ArrayList<MyLockClient.MyLockBaseInfo> tmpResultList = new ArrayList<>();
							int retTmp = ValtaBexApplication.myLockClient.RequestGetLockBaseInfo(cameraShowAdvance, list.get(j).getID(), tmpResultList, "cache");
							if (retTmp == 0 && tmpResultList.size() > 0) {
								int isExist = 0;
								for (int x = 0; x < listLockBaseInfo.size(); x++) {
									if (listLockBaseInfo.get(x).moduleID == (list.get(j).getID())) {
										listLockBaseInfo.get(x).info = tmpResultList.get(0);
										isExist = 1;
										break;
									}
								}
								if (isExist == 0) {
									MyLockBaseInfo_n tmpInfo = new MyLockBaseInfo_n();
									tmpInfo.moduleID = list.get(j).getID();
									tmpInfo.info = tmpResultList.get(0);
									listLockBaseInfo.add(tmpInfo);
								}
							}
						}
					}
				}

				// Only the cached entry for this camera is replaced. The indexing of listInfo and
				// listCustomInfo assumes both lists hold the same modules in the same order.
				for (int j = 0; j < myLocalModuleList.size(); j++) {
					if (myLocalModuleList.get(j).cameraID.equals(cameraShowAdvance)) {
						myLocalModuleList.get(j).listCustomInfo.clear();
						myLocalModuleList.get(j).listCustomInfo.addAll(list);
						myLocalModuleList.get(j).listInfo.clear();
						myLocalModuleList.get(j).listInfo.addAll(listRFModule);

						if (currentDeviceInfo != null) {
							int isLockExist = 0;
							// Bit 1: some sensor enabled, bit 2: some sensor disabled
							currentDeviceInfo.allSensorEnable = 0;
							for (int i = 0; i < myLocalModuleList.get(j).listInfo.size(); i++) {
								ValtaBexApplication.MyLog("e", "myu", "allSensorEnable myLocalModuleList.get(j).listInfo.get(i).getEnable() " + cameraShowAdvance + " " + myLocalModuleList.get(j).listInfo.get(i).getID() + " " +  myLocalModuleList.get(j).listInfo.get(i).getEnable());
								if (!(myLocalModuleList.get(j).listCustomInfo.get(i).getCategory() == 62 ||
										myLocalModuleList.get(j).listCustomInfo.get(i).getCategory() == 4 ||
										myLocalModuleList.get(j).listCustomInfo.get(i).getCategory() == 48 ||
										myLocalModuleList.get(j).listCustomInfo.get(i).getCategory() == 5 ||
										myLocalModuleList.get(j).listCustomInfo.get(i).getCategory() == 6 ||
										myLocalModuleList.get(j).listCustomInfo.get(i).getCategory() == 49)
										) {
									if (myLocalModuleList.get(j).listInfo.get(i).getEnable() == 1) {
										currentDeviceInfo.allSensorEnable = currentDeviceInfo.allSensorEnable | 1;
									} else if (myLocalModuleList.get(j).listInfo.get(i).getEnable() == 0) {
										currentDeviceInfo.allSensorEnable = currentDeviceInfo.allSensorEnable | 2;
									}
								}
								if (myLocalModuleList.get(j).listCustomInfo.get(i).getCategory() == 62) {
									isLockExist = 1;
								}
							}
							if (isLockExist == 1 && currentDeviceInfo.allSensorEnable == 0) {
								currentDeviceInfo.allSensorEnable = 1;
							}
							ValtaBexApplication.MyLog("e", "myu", "cameraListAll.get(k).allSensorEnable " + cameraShowAdvance + " " + currentDeviceInfo.allSensorEnable);
						}
						// The UI refresh is posted to the main thread because this code runs on a
						// worker thread.
						runOnUiThread(new Runnable() {
							public void run() {
								UpdateStatusUI();
							}
						});
						break;
					}
				}


				msg.what = MY_MESSAGE_GET_ACCESSORY_LIST;
				msg.arg1 = retValue;
				msg.obj = list;
				handler.sendMessage(msg);
			}
		});
		workThread1.start();
	}

	/**
	 * The home list opens the same screen as the sensor list.
	 */
	public void OnClickHomeList(View v) {
		OnClickSensorList(null);
	}

	/**
	 * Data is handed over through static fields on the target activity, and the credentials travel
	 * in the extras. Request code 6 identifies the result when that screen returns.
	 * currentDeviceInfo must not be null here.
	 */
	public void OnClickSensorList(View v) {
		final AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
        Intent i = new Intent(this, AccountAccessoryListActivity.class);
		AccountAccessoryListActivity.camInfo = tmpCameraMy;
		AccountAccessoryListActivity.list1 = listRFModule;
		Bundle mBundle = new Bundle();
		mBundle.putString("cameraID", tmpCameraMy.id);
		mBundle.putString("password", password);
		mBundle.putString("account", account);
		i.putExtras(mBundle);
		startActivityForResult(i, 6);
	}

	/* Click Listener */

	public void OnClickAccessoryOn(View view) {
		
		// This asks for confirmation, then arms the shown camera, or all eligible RF modules, on a
		// worker thread and reports the result code to the handler as message 3001.
		final Dialog dialogViewTmp = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		/* No Title */
		dialogViewTmp.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogViewTmp.setContentView(R.layout.account_dialog_yes_no);
		// The dialog cannot be cancelled, so it closes only through the Yes or No buttons.
		dialogViewTmp.setCancelable(false);
		
		/* All components */
		final TextView dialogTextView = (TextView)dialogViewTmp.findViewById(R.id.textView2);
		final Button dialogButtonNo = (Button)dialogViewTmp.findViewById(R.id.button1);
		final Button dialogButtonYes = (Button)dialogViewTmp.findViewById(R.id.button2);
		
		/* Text Description */
		dialogTextView.setText(R.string.my_arm_all_one);
		
		/* Register Listener */
		dialogButtonNo.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogViewTmp.dismiss();
						}
					}
			);
		dialogButtonYes.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogViewTmp.dismiss();
							// The progress flag is static and shared by all instances, and the
							// wait UI is shown before the background request starts.
							isProgress = true;
							setUIToWait(isProgress);
							Thread tmpThread;
							
							tmpThread = new Thread(new Runnable(){

								@Override
								public void run() {
									Message msg = new Message();
									int ret;
									// The sequence number is bumped on the worker thread and
									// copied into arg2, so the handler can match a reply to the
									// request that produced it.
									requestSeq ++;

									msg.arg2 = requestSeq;
									/* Call API */
									ret = 0;
									/* Camera */
									if((cameraShowAdvance.compareTo("1212250000") >= 0) && 
											(cameraShowAdvance.compareTo("1212259999") <= 0)
											){
										
										// The client is checked again before every request and
										// login. This lets a re-login replace it between calls.
										ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
										ret = ValtaBexApplication.mCamCtrlClient.RequestSetArmStatus(
														cameraShowAdvance, 1);

										/* Re-login and retry on login errors */
										while ((ret == -1113)||
											(ret == -1114)||
											(ret == -1117)
											){
											if(ret == -1117){
												ret = 0;
											}else{
												ValtaBexApplication.CheckmCamCtrlClient(
														account, password, getApplicationContext());
												ret = ValtaBexApplication.mCamCtrlClient.RequestLogin(
														account, password,
														SystemParameterUtil.getCountry(getApplicationContext()));
											}
											if(ret == 0){
												ValtaBexApplication.CheckmCamCtrlClient(
														account, password, getApplicationContext());
												ret = ValtaBexApplication.mCamCtrlClient.RequestSetArmStatus(
														cameraShowAdvance, 1);
											}
										}
										// The UI is updated only after this fixed 5000 ms pause,
										// whatever the request returned.
										try {
											Thread.sleep(5000L);
										} catch (Exception e) {
										}
										// The button lights and top bar colours change only on
										// success. A failure reaches the UI only through the
										// handler message below.
										if(ret == 0){
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													if ("1".equals("0")){
														/* Disarm's Light */
														buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
														buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_on);
														buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_0);
														/* Background for Camera Only */
														layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
														layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
														layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
														layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
														layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
														layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
													} else if ("1".equals("1")){
														/* Arm's Light */
														buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_on);
														buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_off);
														buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_0);
														/* Background for Camera Only */
														layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
														layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
														layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
														layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
														layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
														layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
													} else if ("1".equals("2")){
														/* Stay's Light */
														buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
														buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_off);
														buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_1);
														/* Background for Camera Only */
														layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
														layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
														layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
														layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
														layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
														layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
													}
												}
												
											});
										}
									/* For RF Module, Control Them. */
									}else{
										// Module IDs are sent as decimal strings built from
										// customInfo, not from info.
										ArrayList<String> aaModuleList = new ArrayList<String>();
										/* Make Module IDs */
										for(int iIndex = 0; iIndex < moduleListDisplay.size(); iIndex ++){
											/* Skip no-member modules and excluded categories */
											if(moduleListDisplay.get(iIndex).info.getEnable() == 2){
												continue;
											}
											if(moduleListDisplay.get(iIndex).info.getCategory() == 31){
												continue;
											}
											if(moduleListDisplay.get(iIndex).info.getCategory() == 4){
												continue;
											}
											if(moduleListDisplay.get(iIndex).info.getCategory() == 48){
												continue;
											}
											if(moduleListDisplay.get(iIndex).info.getCategory() == 5){
												continue;
											}
											if(moduleListDisplay.get(iIndex).info.getCategory() == 6){
												continue;
											}
											if(moduleListDisplay.get(iIndex).info.getCategory() == 49){
												continue;
											}
											aaModuleList.add(""+moduleListDisplay.get(iIndex).customInfo.getID());
										}
										// If every module was filtered out, no request is sent and
										// ret stays 0, so the handler sees this as success.
										if(aaModuleList.size() != 0){
											ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
											ret = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, aaModuleList, 1, 1);
											while ((ret == -1113)||
												(ret == -1114)||
												(ret == -1117)
												){
												if(ret == -1117){
													ret = 0;
												}else{
													ValtaBexApplication.CheckmCamCtrlClient(
															account, password, getApplicationContext());
													ret = ValtaBexApplication.mCamCtrlClient.RequestLogin(
															account, password,
															SystemParameterUtil.getCountry(getApplicationContext()));
												}
												if(ret == 0){
													ValtaBexApplication.CheckmCamCtrlClient(
															account, password, getApplicationContext());
													ret = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, aaModuleList, 1, 1);
												}
											}
										}
									}
									
									/* For UI, Handler It. */
									msg.what = MY_MESSAGE_SET_CONFIG;
									msg.arg1 = ret;
									handler.sendMessage(msg);
								}
								
							});

							tmpThread.start();
						}
					}
			);
		dialogViewTmp.show();
	}

    /**
     * Disarm many device
     * @param view
     */
    public void OnClickAccessoryOff(View view) {

        final Dialog dialogViewTmp = new Dialog(
                this,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogViewTmp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogViewTmp.setContentView(R.layout.account_dialog_yes_no);
        dialogViewTmp.setCancelable(false);
        TextView textView = (TextView) dialogViewTmp
                .findViewById(R.id.textView2);
        Button buttonCancel = (Button) dialogViewTmp
                .findViewById(R.id.button1);
        Button buttonConfirm = (Button) dialogViewTmp
                .findViewById(R.id.button2);
        textView.setText(R.string.my_disarm_all_one);

        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialogViewTmp.dismiss();

            }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialogViewTmp.dismiss();

                // These are set on the UI thread before the worker starts, so the wait state is
                // shown before any network call.
                isProgress = true;
                setUIToWait(true);
                
                Thread workThread = new Thread(new Runnable() {

                    @Override
                    public void run() {

                    	// The sequence number is taken once, before any request, so arg2 matches
                    	// this click even if retries happen.
                    	Message msg = new Message();
                    	requestSeq++;
                    	msg.arg2 = requestSeq;

                        ArrayList<String> ids = new ArrayList<String>();
                        
                        // Entries with null info are skipped. Modules with enable value 2, or with
                        // one of the listed categories, are left out of the RF request.
                        for(int i=0; i<moduleListDisplay.size(); i++){
                        	if(moduleListDisplay.get(i).info == null)
                        		continue;
                        	
                        	if(moduleListDisplay.get(i).info.getEnable() != 2 && 
                        			moduleListDisplay.get(i).info.getCategory() != 31 &&
                        			moduleListDisplay.get(i).info.getCategory() != 4 &&
                        			moduleListDisplay.get(i).info.getCategory() != 48 && 
                        			moduleListDisplay.get(i).info.getCategory() != 5 && 
                        			moduleListDisplay.get(i).info.getCategory() != 6 && 
                        			moduleListDisplay.get(i).info.getCategory() != 49){
                        		ids.add(""+moduleListDisplay.get(i).customInfo.getID());
                        	}
                        }
                        
                        // Stays 0 if the device ID is outside the range and no module qualifies.
                        // The handler then gets 3001 with arg1 0 without any request having been
                        // sent.
                        int retValue = 0;
                        // This is a lexicographic comparison. "12122500001" also passes, because
                        // '0' < '5' at the seventh character, even though it is longer than ten
                        // digits.
                        if(cameraShowAdvance.compareTo("1212250000")>=0 && cameraShowAdvance.compareTo("1212259999")<=0){
                            ValtaBexApplication.CheckmCamCtrlClient(account,
                                    password, getApplicationContext());

                            retValue = ValtaBexApplication.mCamCtrlClient
                                    .RequestSetArmStatus(cameraShowAdvance, 0);
                            // The loop runs for as long as the call keeps returning one of these
                            // three codes. For -1113 or -1114, it logs in again and retries only
                            // after a successful login. For -1117, it treats the status as 0 and
                            // sends the same request again.
                            while (retValue == -1113 || retValue == -1114|| retValue == -1117) {
                            	if(retValue == -1117)
                            		retValue = 0;
                            	else{
                            		ValtaBexApplication.CheckmCamCtrlClient(account,
                            				password, getApplicationContext());

                            		retValue = ValtaBexApplication.mCamCtrlClient
                            				.RequestLogin(account, password,
                            						SystemParameterUtil
                            						.getCountry(getApplicationContext()));
                            	}

                                if (retValue == 0) {
                                    ValtaBexApplication.CheckmCamCtrlClient(account,
                                            password, getApplicationContext());

                                    retValue = ValtaBexApplication.mCamCtrlClient
                                            .RequestSetArmStatus(cameraShowAdvance, 0);
                                }
                            }
                            
                            try {
								// Fixed 5 s pause on the worker thread before the buttons are
								// updated. Because it runs in both the success and failure cases,
								// it also delays the 3001 message.
								Thread.sleep(5000);
							} catch (Exception e) {
								
							}

                            // The UI is changed only on success, and always through runOnUiThread,
                            // because views must not be touched from this worker thread.
                            if (retValue == 0) {
                            	runOnUiThread(new Runnable(){

                            		@Override
                            		public void run() {
                            			if("0".equals("0")){
                            				buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
                            				buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_on);
                            				buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_0);

                            				layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
                            				layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
                            				layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
                            				layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
                            				layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
                            				layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
                            			}else if("0".equals("1")){
                            				buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_on);
                            				buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_off);
                            				buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_0);

                            				layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
                            				layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
                            				layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
                            				layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
                            				layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
                            				layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
                            			}else if("0".equals("2")){
                            				buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
                            				buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_off);
                            				buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_1);

                            				layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
                            				layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
                            				layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
                            				layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
                            				layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
                            				layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
                            			}
                            		}});
                            }
                        } else if(ids.size() != 0){
                            ValtaBexApplication.CheckmCamCtrlClient(account,
                                    password, getApplicationContext());
                            
                            retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance,ids, 0, 0);
                            // Same retry rule as for the arm request: re-login on -1113 or -1114,
                            // immediate resend on -1117.
                            while (retValue == -1113 || retValue == -1114|| retValue == -1117) {
                            	if(retValue == -1117)
                            		retValue = 0;
                            	else{
                            		ValtaBexApplication.CheckmCamCtrlClient(account,
                            				password, getApplicationContext());

                            		retValue = ValtaBexApplication.mCamCtrlClient
                            				.RequestLogin(account, password,
                            						SystemParameterUtil
                            						.getCountry(getApplicationContext()));
                            	}

                                if (retValue == 0) {
                                    ValtaBexApplication.CheckmCamCtrlClient(account,
                                            password, getApplicationContext());

                                    retValue = ValtaBexApplication.mCamCtrlClient
                                            .RequestCtrlRFModule(cameraShowAdvance,ids, 0, 0);
                                }
                            }
                        }
                        
                        // arg1 holds the last return code, either from the request or from a login
                        // that failed.
                        msg.what = MY_MESSAGE_SET_CONFIG;
                        msg.arg1 = retValue;
                        
                        handler.sendMessage(msg);

                    }
                });
                workThread.start();

            }
        });
        dialogViewTmp.show();
    }

    public void OnClickSwitchList(View view) {

        // Returns this result code to the caller, then closes the screen.
        setResult(112244);
        finish();
    }

    public void OnClickRefresh(View view) {

    	UpdateCurrentDevice();
    }

    // Polls the device's online status, returns 0 once it reports online, -1 otherwise
    int CheckCameraOnline(String cameraIDAdd, int isAgain) {

        if (isAgain == 0) {
            try {
                Thread.sleep(60000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        int result;

        result = -1;
        int tmpCount = 12;

        // Only offline answers use up attempts. An online answer sets result to 0, and the
        // continue skips the sleep, which ends the loop at once.
        while (tmpCount > 0 && result != 0) {	
            ValtaBexApplication.MyLog("e", "myu",
                    "tmpCount check camera online last" + tmpCount + " " + cameraIDAdd);

            // The client is checked again on every pass, because a long wait may have left it
            // needing a new session.
            ValtaBexApplication.CheckmUserSysClient(this.account,
                    this.password, getApplicationContext());

            DeviceOnlineStatus tmpRet = ValtaBexApplication.mUserSysClient.RequestGetDeviceOnlineStatus(cameraIDAdd);

            ValtaBexApplication.MyLog("e", "myu",
                    "tmpCount check camera online last result" + tmpCount + " "
                            + cameraIDAdd + " " + tmpRet.getResult() + " "
                            + tmpRet.getOnline());

            // Only online value 1 counts. The result code of the status request is logged but does
            // not affect the outcome.
            if (tmpRet.getOnline() == 1) {
                ValtaBexApplication.MyLog("e", "myu",
                        "tmpCount check camera online last ok " + tmpCount + " "
                                + cameraIDAdd);

                result = 0;
                continue;
            } else {
                tmpCount--;
            }

            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

	/**
	 * Rebuilds the status area from currentDeviceInfo and does nothing when it is null. Each call
	 * first hides the optional icons, so nothing from a device shown earlier stays visible. Header
	 * colour is set in several branches below, and the last branch reached wins.
	 */
	public void UpdateStatusUI() {
		if (currentDeviceInfo != null) {
			AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
			LinearLayout layoutIconGW = (LinearLayout) findViewById(R.id.layoutIconGW);
			LinearLayout layoutIconCam = (LinearLayout) findViewById(R.id.layoutIconCam);
			ImageView imageFlagAlarm = (ImageView) findViewById(R.id.imageView11);
			ImageView imageFlagCloud = (ImageView) findViewById(R.id.imageView12);
			ImageView imageFlagModule = (ImageView) findViewById(R.id.ImageView01);
			ImageView imageFlagStatus = (ImageView) findViewById(R.id.imageView14);
			ImageView imagePower = (ImageView) findViewById(R.id.imageView19);
			ImageView imageBattery = (ImageView) findViewById(R.id.imageView20);
			ImageView imageConn2g = (ImageView) findViewById(R.id.imageView21);
			ImageView imageConnWifi = (ImageView) findViewById(R.id.imageView22);
			ImageView imageGPRSSignal = (ImageView) findViewById(R.id.imageView29);
			TextView labelISP = (TextView) findViewById(R.id.textView37);
			// All optional icons start hidden; the branches below turn on only those that apply to
			// this device.
			layoutIconGW.setVisibility(View.GONE);
			layoutIconCam.setVisibility(View.GONE);
			imagePower.setVisibility(View.GONE);
			imageBattery.setVisibility(View.GONE);
			imageConn2g.setVisibility(View.GONE);
			imageConnWifi.setVisibility(View.GONE);
			imageGPRSSignal.setVisibility(View.GONE);
			if (tmpCameraMy.devType == 2) {
				layoutIconGW.setVisibility(View.VISIBLE);
				ValtaBexApplication.MyLog("mlog", "myu",
						"tmpCameraMy.id tmpCameraMy.netType tmpCameraMy.powerTotal tmpCameraMy.phoneNetStatus "
								+ tmpCameraMy.id + " " + tmpCameraMy.netType + " " + tmpCameraMy.powerTotal + " "
								+ tmpCameraMy.phoneNetStatus);
				// An empty netID leaves the label with whatever text it already had.
				if (tmpCameraMy.netID.equals("") == false) {
					labelISP.setText(tmpCameraMy.netID);
				}

				// Only phoneNetStatus "3", "4" and "5" show a signal icon. Any other value leaves
				// it hidden by the reset above.
				if (tmpCameraMy.phoneNetStatus.equals("5")) {
					imageGPRSSignal.setImageResource(R.drawable.gprs_string);
					imageGPRSSignal.setVisibility(View.VISIBLE);
					imageConn2g.setVisibility(View.GONE);
				} else if (tmpCameraMy.phoneNetStatus.equals("4")) {
					imageGPRSSignal.setImageResource(R.drawable.gprs_normal);
					imageGPRSSignal.setVisibility(View.VISIBLE);
					imageConn2g.setVisibility(View.GONE);
				} else if (tmpCameraMy.phoneNetStatus.equals("3")) {
					imageGPRSSignal.setImageResource(R.drawable.gprs_weak);
					imageGPRSSignal.setVisibility(View.VISIBLE);
					imageConn2g.setVisibility(View.GONE);
				}
			} else {
				layoutIconCam.setVisibility(View.VISIBLE);
			}
			LinearLayout layoutVideoRecord = (LinearLayout) findViewById(R.id.layoutVideoRecord);
			// Only type 0 resets the record area's alpha here. Other types keep the alpha from
			// earlier calls unless the range check below dims it.
			if (tmpCameraMy.type == 0) {
				layoutVideoRecord.setAlpha(1.0f);
				if (isDoorbell == 1) {
					layoutVideoRecord.setAlpha(0.3f);
				}
			}

			layoutCloudStorage.setAlpha(1.0f);

			LinearLayout layoutGWHome = (LinearLayout) findViewById(R.id.layoutGWHome);
			layoutGWHome.setVisibility(View.GONE);
			ValtaBexApplication.MyLog("mlog", "myu", "layoutGWHome GONE");
			// When the static flag is 1, the gateway-home area is shown for every device. The flag
			// is static, so it is shared by all instances of this activity.
			if (isDisableUnsupportedFunction == 1) {
				layoutGWHome.setVisibility(View.VISIBLE);
				ValtaBexApplication.MyLog("mlog", "myu", "layoutGWHome VISIBLE 2");
			}

			LinearLayout layoutOperationMotionDetection = (LinearLayout) findViewById(R.id.layoutOperationMotionDetection);
			LinearLayout layoutOperationVideo = (LinearLayout) findViewById(R.id.layoutOperationVideo);
			layoutOperationMotionDetection.setVisibility(View.VISIBLE);
			layoutOperationVideo.setVisibility(View.VISIBLE);
			// Gateways and devices in the 1212250000-1212259999 ID range have no motion detection, video or cloud storage
			if (tmpCameraMy.devType == 2 || ((tmpCameraMy.id.compareTo("1212250000") >= 0
					&& (tmpCameraMy.id.compareTo("1212259999") <= 0)))) {
				layoutOperationMotionDetection.setVisibility(View.GONE);
				layoutOperationVideo.setVisibility(View.GONE);

				layoutVideoRecord.setAlpha(0.3f);
				layoutCloudStorage.setAlpha(0.3f);

			} else {
				ValtaBexApplication.MyLog("e", "myu",
						"tmpCameraMy.cloudStorageOpened " + tmpCameraMy.cloudStorageOpened);

				// A value of 1 or 2 picks a cloud icon. Values above 2 keep the view's current
				// image, and 0 or less hides it.
				if (tmpCameraMy.cloudStorageOpened > 0) {
					if (tmpCameraMy.cloudStorageOpened == 1) {
						imageFlagCloud.setImageResource(R.drawable.account_flag_cloud);
					} else if (tmpCameraMy.cloudStorageOpened == 2) {
						imageFlagCloud.setImageResource(R.drawable.account_cloud_dropbox_new);
					}

				} else {
					imageFlagCloud.setVisibility(View.INVISIBLE);
				}
			}

			// The module flag is hidden every time and never shown again in this method.
			imageFlagModule.setVisibility(View.INVISIBLE);

			ValtaBexApplication.MyLog("mlog", "myu", "tmpCameraMy.cameraModuleAbility tmpCameraMy.allSensorEnable "
					+ tmpCameraMy.cameraModuleAbility + " " + tmpCameraMy.allSensorEnable);
			// The arm/disarm state applies to devices with module ability 1 and to all gateways
			// (devType 2). For devType 5 the header colour is left unchanged in every branch.
			if (tmpCameraMy.cameraModuleAbility == 1 || (tmpCameraMy.devType == 2)) {
				if (tmpCameraMy.allSensorEnable == 1) {
					imageFlagAlarm.setImageResource(R.drawable.account_flag_alarm_all);
					// While unsupported functions are disabled, the arm and disarm buttons and the
					// header keep their current look. Only the alarm flag is updated.
					if (isDisableUnsupportedFunction == 1) {
						ValtaBexApplication.MyLog("mlog", "myu",
								"isDisableUnsupportedFunction skip UpdateStatusUI arm disarm");

					} else {
						if (tmpCameraMy.devType != 5) {
							layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
							layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
							layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
							layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
							layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
							layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
						}
						buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_on);
						buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_off);
					}

					if (tmpCameraMy.devType == 2) {
					}
				} else if (tmpCameraMy.allSensorEnable == 2) {
					imageFlagAlarm.setImageResource(R.drawable.account_flag_alarm_no);
					if (isDisableUnsupportedFunction == 1) {
						ValtaBexApplication.MyLog("mlog", "myu",
								"isDisableUnsupportedFunction skip UpdateStatusUI arm disarm");

					} else {
						if (tmpCameraMy.devType != 5) {
							layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
						}
						buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
						buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_on);

					}

					if (tmpCameraMy.devType == 2) {
					}
				} else if (tmpCameraMy.allSensorEnable == 3) {
					// State 3 sets the green header without checking isDisableUnsupportedFunction
					// and does not touch the arm/disarm buttons.
					if (tmpCameraMy.devType != 5) {
						layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
						layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
						layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
						layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
						layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
						layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
					}
					imageFlagAlarm.setImageResource(R.drawable.account_flag_alarm);
					if (tmpCameraMy.devType == 2) {
					}
				}
			}

			// The connection-quality icon is hidden first. It is shown again only for quality
			// values 1 to 5, otherwise it stays hidden.
			imageFlagStatus.setVisibility(View.INVISIBLE);
			if (tmpCameraMy.status == 1) {
				ValtaBexApplication.MyLog("e", "myu",
						"imageFlagStatus.setVisibility  tmpCameraMy.abilityUpatated" + tmpCameraMy.abilityUpatated);
				// For an online device, quality is shown only after abilityUpatated is 1.
				if (tmpCameraMy.abilityUpatated == 1) {

					if (tmpCameraMy.cameraModuleAbility == 0) {
						ValtaBexApplication.MyLog("mlog", "myu",
								" tmpCameraMy.cameraModuleAbility 0 online isDoorbell " + isDoorbell);

						// An online, non-doorbell device with module ability 0 gets the green
						// header and loses the sensor list. That state is not restored on later
						// calls.
						if (isDoorbell == 0) {
							ValtaBexApplication.MyLog("mlog", "myu", " tmpCameraMy.cameraModuleAbility 0 online ");
							layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));

							ImageButton button = (ImageButton) findViewById(R.id.imageButton16);
							FrameLayout layoutSensorList_n = (FrameLayout) findViewById(R.id.layoutSensorList);
							layoutSensorList_n.setVisibility(View.GONE);
						}
					}
					ValtaBexApplication.MyLog("e", "myu",
							"imageFlagStatus.setVisibility " + tmpCameraMy.connectionQuality);
					if (tmpCameraMy.connectionQuality == 1) {
						imageFlagStatus.setVisibility(View.VISIBLE);
						imageFlagStatus.setImageResource(R.drawable.connect_status_1_new);
					} else if (tmpCameraMy.connectionQuality == 2) {
						imageFlagStatus.setVisibility(View.VISIBLE);
						imageFlagStatus.setImageResource(R.drawable.connect_status_2_new);
					} else if (tmpCameraMy.connectionQuality == 3) {
						imageFlagStatus.setVisibility(View.VISIBLE);
						imageFlagStatus.setImageResource(R.drawable.connect_status_3_new);
					} else if (tmpCameraMy.connectionQuality == 4) {
						imageFlagStatus.setVisibility(View.VISIBLE);
						imageFlagStatus.setImageResource(R.drawable.connect_status_4_new);
					} else if (tmpCameraMy.connectionQuality == 5) {
						imageFlagStatus.setVisibility(View.VISIBLE);
						imageFlagStatus.setImageResource(R.drawable.connect_status_5_new);
					}
				}
			} else {

				// For offline devices, only gateways show a connection-quality icon.
				if (tmpCameraMy.status == 0) {
					if ((tmpCameraMy.devType == 2) && tmpCameraMy.associatedCamera.length() == 0) {
					}
					if (tmpCameraMy.devType == 2) {
						if (tmpCameraMy.connectionQuality == 1) {
							imageFlagStatus.setVisibility(View.VISIBLE);
							imageFlagStatus.setImageResource(R.drawable.connect_status_1_new);
						} else if (tmpCameraMy.connectionQuality == 2) {
							imageFlagStatus.setVisibility(View.VISIBLE);
							imageFlagStatus.setImageResource(R.drawable.connect_status_2_new);
						} else if (tmpCameraMy.connectionQuality == 3) {
							imageFlagStatus.setVisibility(View.VISIBLE);
							imageFlagStatus.setImageResource(R.drawable.connect_status_3_new);
						} else if (tmpCameraMy.connectionQuality == 4) {
							imageFlagStatus.setVisibility(View.VISIBLE);
							imageFlagStatus.setImageResource(R.drawable.connect_status_4_new);
						} else if (tmpCameraMy.connectionQuality == 5) {
							imageFlagStatus.setVisibility(View.VISIBLE);
							imageFlagStatus.setImageResource(R.drawable.connect_status_5_new);
						}
					}
				}
			}
		}
	}

	/**
	 * Gateways (devType 2) and a null device are ignored. The online and offline icons are checked
	 * separately, so if both are visible the call starts and the dialog also opens.
	 */
	public void OnClickDevice(View view) {

		AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
		if (tmpCameraMy != null && (currentDeviceInfo.devType != 2)) {
			if (imageDeviceOnline.getVisibility() == View.VISIBLE) {
				OnClickCall(null);
			}
			if (imageDeviceOffline.getVisibility() == View.VISIBLE) {
				final Dialog dialogView = new Dialog(AccountNewMainActivity.this,
						android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogView.setContentView(R.layout.account_dialog_yes_no);
				// The dialog cannot be cancelled with Back; it closes only through one of its
				// buttons.
				dialogView.setCancelable(false);
				TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
				Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
				buttonCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(android.view.View v) {
						dialogView.dismiss();
					}

				});

				textView.setText(getString(R.string.my_device_not_online));

				Button buttonTestError = (Button) dialogView.findViewById(R.id.button2);
				// The second button is optional in the layout, so the error-check action is wired
				// only when the button exists.
				if (buttonTestError != null) {
					buttonTestError.setText(getString(R.string.my_check_error));
					buttonTestError.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(android.view.View v) {
							dialogView.dismiss();
							Intent intent = new Intent();
							intent.setClass(AccountNewMainActivity.this, AccountCameraErrorActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("account", account);
							bundle.putString("password", password);
							bundle.putString("deviceID", tmpCameraMy.id);
							intent.putExtras(bundle);
							// Request code 8866 identifies this result when it returns to
							// onActivityResult.
							startActivityForResult(intent, 8866);
						}

					});
				}
				dialogView.show();
			}
		}
	}

	/**
	 * This assumes currentDeviceInfo is set. A null device throws when its id is read.
	 */
	public void OnClickAcceptCall(View view) {

		ValtaBexApplication.MyLog("mlog", "myu", "OnClickAcceptCall");
		AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
		String textRingDisable = SystemParameterUtil.getRingDisable(getApplicationContext());
		// String.replace removes every occurrence of this ID from the stored string. Several
		// presses of no-disturb append the ID several times, and one press here clears all of
		// them.
		String tmpNewString = textRingDisable.replace(tmpCameraMy.id, "");
		SystemParameterUtil.setRingDisable(getApplicationContext(), tmpNewString);

		// The value is read back from storage rather than reused from above, so the buttons and
		// header show what was actually saved.
		textRingDisable = SystemParameterUtil.getRingDisable(getApplicationContext());
		if (textRingDisable.contains(tmpCameraMy.id) == false) {
			buttonAcceptCall.setBackgroundResource(R.drawable.account_button_accept_ring);
			buttonNoDisturb.setBackgroundResource(R.drawable.account_new_button_no_alarm_off);
			layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
		} else {
			buttonAcceptCall.setBackgroundResource(R.drawable.account_button_accept_ring_off);
			buttonNoDisturb.setBackgroundResource(R.drawable.account_new_button_no_alarm);
			layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
		}

	}

	/**
	 * Like OnClickAcceptCall, this needs a non-null currentDeviceInfo.
	 */
	public void OnClickNoDisturb(View view) {
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickNoDisturb");
		AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
		String textRingDisable = SystemParameterUtil.getRingDisable(getApplicationContext());
		// The disabled-ring setting is the device IDs joined with no separator. This appends the
		// ID again even if it is already there, and a later contains() check treats any copy as
		// "disabled".
		textRingDisable = textRingDisable + tmpCameraMy.id;
		SystemParameterUtil.setRingDisable(getApplicationContext(), textRingDisable);

		// This reads the stored value again so the UI follows the persisted state. After
		// appending, contains() is normally true and the "ring off" look is applied.
		textRingDisable = SystemParameterUtil.getRingDisable(getApplicationContext());
		if (textRingDisable.contains(tmpCameraMy.id) == false) {
			buttonAcceptCall.setBackgroundResource(R.drawable.account_button_accept_ring);
			buttonNoDisturb.setBackgroundResource(R.drawable.account_new_button_no_alarm_off);
			layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
		} else {
			buttonAcceptCall.setBackgroundResource(R.drawable.account_button_accept_ring_off);
			buttonNoDisturb.setBackgroundResource(R.drawable.account_new_button_no_alarm);
			layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
		}
	}

	public void OnClickNoRecentAlarm(View view) {

		OnClickNotifications(null);
	}

	/**
	 * Opens the notification list. OnClickNoRecentAlarm calls this with a null view.
	 */
	public void OnClickNotifications(View view) {
		Intent intent = new Intent(this, NotificationActivity.class);
		startActivity(intent);
	}

	/**
	 * Returns the default locale as a string, such as en_US.
	 */
	public String getLocalLanguage() {

		Locale mLocale = Locale.getDefault();

		ValtaBexApplication.MyLog("i", "", "xxKestrel-----------mLocale.toString():---" + mLocale.toString());

		return mLocale.toString();

	}

	/**
	 * moduleIDLock is a Long that putLong unboxes, so it must be non-null before this runs or the
	 * call throws. currentDeviceInfo must also be set.
	 */
	public void OnClickLockRecordList(View view) {
		Intent intent = new Intent();
		intent.setClass(AccountNewMainActivity.this, AccountLockRecordListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("deviceID", currentDeviceInfo.id);
		bundle.putLong("moduleID", moduleIDLock);
		bundle.putString("account", account);
		bundle.putString("password", password);
		bundle.putString("moduleName", moduleNameLock);
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickLockRecordList " + moduleNameLock);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Requires currentDeviceInfo to be non-null.
	 */
	public void OnClickCar(View view) {
		Intent intent = new Intent();
		intent.setClass(AccountNewMainActivity.this, AccountCarHomeActivity.class);
		AccountCarHomeActivity.cameraIDtoShow = currentDeviceInfo.id;
		AccountCarHomeActivity.cameraName = currentDeviceInfo.name;
		Bundle bundle = new Bundle();
		bundle.putString("deviceID", currentDeviceInfo.id);
		bundle.putString("account", account);
		bundle.putString("password", password);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Adapter for module entries. recordList refers to the same list given to super, so changes
	 * made through the adapter appear in both.
	 */
	class AccountModuleListItemAdapter extends ArrayAdapter<AccountCameraListActivity.MY_MODULE> {

		List<AccountCameraListActivity.MY_MODULE> recordList = null;
		AccountModuleListItemAdapter myThis = this;

		public AccountModuleListItemAdapter(Context context, int textViewResourceId,
				List<AccountCameraListActivity.MY_MODULE> objects) {
			super(context, textViewResourceId, objects);

			recordList = objects;
			// Calling objects.size() means a null list throws here rather than later in the
			// adapter.
			ValtaBexApplication.MyLog("mlog", "myu", "AccountModuleListItemAdapter objects size" + objects.size());
			ValtaBexApplication.MyLog("mlog", "myu", "AccountModuleListItemAdapter recordList size" + recordList.size());
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			View view = convertView;
			// A recycled row keeps every visibility, text, listener and check state from its
			// previous module. That is why each view below is reset before the row decides what to
			// show.
			if (view == null) {
				view = layoutInflater.inflate(
						R.layout.account_accessory_listitem, null);
			}

			final FrameLayout layoutHideFunc = (FrameLayout) view
					.findViewById(R.id.layoutHideFunc);
			// The hide-function overlay starts hidden and is shown only when
			// isDisableUnsupportedFunction is 1. Later branches hide it again for always-on,
			// always-off, delayed and ST00 rows.
			layoutHideFunc.setVisibility(View.GONE);
			if (isDisableUnsupportedFunction == 1)
				layoutHideFunc.setVisibility(View.VISIBLE);

			ImageView imageIconAlarmSound = (ImageView) view
					.findViewById(R.id.imageView119);
			ImageView imageIconAlarmPlan = (ImageView) view.findViewById(R.id.imageView120);
			ImageView imageIconAlarmDelay = (ImageView) view.findViewById(R.id.imageView121);

			imageIconAlarmSound.setVisibility(View.GONE);
			imageIconAlarmPlan.setVisibility(View.GONE);
			imageIconAlarmDelay.setVisibility(View.GONE);

			TextView textStatus = (TextView) view.findViewById(R.id.textView144);

			textStatus.setText("");

			ImageView imageBattLow = (ImageView) view.findViewById(R.id.imageView30);

			final AccountCameraListActivity.MY_MODULE tmpModule = recordList.get(position);
			final RFModuleCustomInfo tmpInfo = tmpModule.customInfo;
			final RFModuleInfo tmpRFInfo = tmpModule.info;
			int loadingStatus = tmpModule.loadingStatus;

			FrameLayout layoutGWNew = (FrameLayout) view.findViewById(R.id.layoutGWNew);
			layoutGWNew.setVisibility(View.GONE);
			FrameLayout layoutGWNewNoStatus = (FrameLayout) view
					.findViewById(R.id.layoutGWNewNoStatus);
			layoutGWNewNoStatus.setVisibility(View.GONE);

			// When isVirtualGW is 1 the gateway-style block is filled in, on top of the normal row
			// content below.
			if (isVirtualGW == 1) {

				// listVGWModuleStatus, listModuleException and listSensorAlarmPlan are read
				// without null checks. They must be set before the adapter draws any row.
				ValtaBexApplication.MyLog("mlog", "myu", "getView listVGWModuleStatus size " + listVGWModuleStatus.size());
				layoutGWNew.setVisibility(View.VISIBLE);
				layoutGWNewNoStatus.setVisibility(View.VISIBLE);

				TextView textSensorID_name = (TextView) view
						.findViewById(R.id.textView233);
				textSensorID_name.setText("防区: "
						+ tmpInfo.getChannel_id()
						+ " "
						+ tmpInfo.getChannel_title());
				textSensorID_name.setTextColor(Color.DKGRAY);

				TextView textImei = (TextView) view.findViewById(R.id.textView235);

				LinearLayout layoutSensorOnline = (LinearLayout) view
						.findViewById(R.id.layoutSensorOnline);
				layoutSensorOnline.setVisibility(View.INVISIBLE);

				TextView textOnline = (TextView) view.findViewById(R.id.textView237);
				TextView textBattery = (TextView) view.findViewById(R.id.textView239);
				TextView textSignal = (TextView) view.findViewById(R.id.textView241);

				TextView textSetConfig = (TextView) view.findViewById(R.id.textView236);
				textSetConfig.setText("请上电触发信号使设备上线");
				textSetConfig.setTextColor(Color.RED);


				Button buttonSetSensor = (Button) view.findViewById(R.id.button111);
				buttonSetSensor.setVisibility(View.GONE);


				boolean isMatch = false;
				for (int i = 0; i < listVGWModuleStatus.size(); i++) {



					// A status entry matches this row when its ID in hex appears anywhere inside
					// the row's ID in hex. For example, a status ID of 0x1a2b matches a sensor ID
					// of 0x1a2b3, because "1a2b3" contains "1a2b". The first matching entry wins,
					// because the loop breaks after it.
					String tmpHex1 = Long.toHexString(listVGWModuleStatus.get(i).moduleID);
					String tmpHex2 = Long.toHexString(tmpInfo.getID());

					if(tmpHex2.contains(tmpHex1) == false){
						continue;
					}
					isMatch = true;
					textImei.setText("*****" + listVGWModuleStatus.get(i).imei);
					textBattery.setText(listVGWModuleStatus.get(i).power + "%");
					textSignal.setText(""
							+ listVGWModuleStatus.get(i).signal);

					if (listVGWModuleStatus.get(i).online == 0)
					{
						textOnline.setText("离线");
						textOnline.setTextColor(Color.RED);
						textSensorID_name.setTextColor(Color.RED);
					} else {
						textOnline.setText("在线");
						textOnline.setTextColor(Color.DKGRAY);
					}
					break;
				}
				// The online/battery block, the settings button and the green hint only appear
				// when a status entry matched. Otherwise the row keeps the red "power on to bring
				// the device online" prompt set above.
				if(isMatch==true){
					layoutGWNewNoStatus.setVisibility(View.GONE);
					layoutSensorOnline.setVisibility(View.VISIBLE);
					buttonSetSensor.setVisibility(View.VISIBLE);
					textSetConfig.setText("点击进入“设置功能”");
					textSetConfig.setTextColor(Color.GREEN);
				}



				buttonSetSensor.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Categories 5, 43 and 31 go to the action screen. Every other category
						// goes to the settings screen.
						if (tmpInfo.getCategory() == 5 || tmpInfo.getCategory() == 43
								|| tmpInfo.getCategory() == 31) {

							ValtaBexApplication.MyLog("e", "myu", "socket buttonNext onClick");
							Intent intentModule = new Intent(AccountNewMainActivity.this,	AccountAccessoryActionActivity.class);
							// The module is handed to the next screen through a static field,
							// which has to be set before startActivityForResult.
							AccountAccessoryActionActivity.customInfo = tmpInfo;

							Bundle bundle = new Bundle();
							bundle.putString("cameraID", currentDeviceInfo.id);
							bundle.putString("password", password);
							bundle.putString("account", account);

							bundle.putLong("sensorID", tmpInfo.getID());
							bundle.putInt("channelID", tmpInfo.getChannel_id());
							bundle.putInt("category", tmpInfo.getCategory());

							intentModule.putExtras(bundle);
							// Request code 6789 is used for the action screen and 39850323 for the
							// settings screen, so the two results can be told apart.
							startActivityForResult(intentModule, 6789);

						}else
						{
					final AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
					AccountAccessoryListActivity.camInfo = tmpCameraMy;
					// The list screen gets the private listRFModule through its static field,
					// while the setting screen's record is looked up in list1.
					AccountAccessoryListActivity.list1 = listRFModule;
					final Intent intent = new Intent(
							AccountNewMainActivity.this,
							AccountAccessorySettingActivity.class);
					AccountAccessorySettingActivity.camInfo = currentDeviceInfo;
					final RFModuleCustomInfo tmpCustom = tmpInfo;
					AccountAccessorySettingActivity.customInfo = tmpCustom;
					AccountAccessorySettingActivity.info = null;

					// Looks up the full module record for this row by ID. There is no break, so if
					// several entries share the ID the last one is used.
					if (list1 != null) {
						ValtaBexApplication.MyLog(
								"e",
								"myu",
								"AccountAccessorySettingActivity list1.size() "
										+ list1.size());
						for (int i = 0; i < list1.size(); i++) {
							ValtaBexApplication
							.MyLog("e",
									"myu",
									"tmpInfo.getID() AccountAccessorySettingActivity list1.get(i).getID() "
											+ tmpCustom.getID()
											+ " "
											+ list1.get(i)
											.getID());
							if (tmpCustom.getID() == list1.get(i)
									.getID()) {
								AccountAccessorySettingActivity.info = list1
										.get(i);
								ValtaBexApplication
								.MyLog("e",
										"myu",
										"AccountAccessorySettingActivity.info "
												+ AccountAccessorySettingActivity.info);
							}
						}
					}
					Bundle bundle = new Bundle();
					bundle.putString("cameraID", currentDeviceInfo.id);
					bundle.putString("password", password);
					bundle.putString("account", account);

					intent.putExtras(bundle);

					final String cameraID = currentDeviceInfo.id;

					// If the cached list1 holds no record for this module, the list is fetched
					// from the server before the settings screen opens. Otherwise the screen opens
					// at once.
					if (AccountAccessorySettingActivity.info == null) {
						ValtaBexApplication.MyLog("e", "myu",
								"AccountAccessorySettingActivity.info null");

						// isProgress and the wait UI are set before the thread starts. Only the
						// runOnUiThread block below clears them again.
						isProgress = true;
						setUIToWait(true);

						Thread tmpThread = new Thread(new Runnable() {
							@SuppressWarnings("static-access")
							public void run() {

								// list1 is static and shared with the settings lookup, so it is
								// emptied before paging refills it.
								list1.clear();

								int totalModuleNum = -1;
								int offset = 0;
								int retValue;
								while(true){

									RFModuleListResponse tmpRes = new RFModuleListResponse();

									ValtaBexApplication.CheckmCamCtrlClient(account, password,	getApplicationContext());
									retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID, tmpRes, false, offset);
									// Retry loop shared by every request here. On -1113 or -1114
									// the client logs in again, and only retries the request if
									// that login returns 0. On -1117 it skips the login and
									// retries the request directly. Any other code ends the loop.
									// Nothing limits the number of rounds while these codes keep
									// coming back.
									while (retValue == -1113 || retValue == -1114 || retValue == -1117) {
										if (retValue == -1117) {
											retValue = 0;
										} else {
											ValtaBexApplication.CheckmCamCtrlClient(account,password, getApplicationContext());
											retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
										}
										if (retValue == 0) {
											ValtaBexApplication.CheckmCamCtrlClient(account,password, getApplicationContext());
											retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID, tmpRes, false, offset);
										}
									}
									// On -1112 or -1122 one more request is sent with offset -1.
									// Its result replaces retValue and decides whether paging
									// continues.
									if(retValue == -1112 || retValue == -1122){
										ValtaBexApplication.CheckmCamCtrlClient(account, password,	getApplicationContext());
										retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID, tmpRes, false, -1);
									}

									// The page is appended before retValue is checked. Modules
									// returned by a failing request still end up in list1.
									list1.addAll(tmpRes.getModule_list());

									ValtaBexApplication.MyLog("e",	"myu",	"RequestGetRFModuleList retValue " + retValue);

									if(retValue != 0){
										break;
									}

									// The total is taken only from the first page that returns 0.
									// A total of 0 ends paging at once, with list1 holding
									// whatever that page returned.
									if(totalModuleNum == -1){
										totalModuleNum = tmpRes.getTotal_number();
										ValtaBexApplication.MyLog("e",	"myu",	"RequestGetRFModuleList totalModuleNum " + totalModuleNum);
										if(totalModuleNum == 0){
											break;
										}
									}

									// A null module list leaves the offset unchanged, so the same
									// page is requested again on the next pass.
									if(tmpRes.getModule_list() == null){
										continue;
									}

									offset = offset + tmpRes.getModule_list().size();
									ValtaBexApplication.MyLog("e",	"myu",	"RequestGetRFModuleList offset " + offset);

									// Paging stops once the running offset reaches the total. For
									// example, with a total of 25 and pages of 10, the offset goes
									// 10, 20, 30, and the loop stops after the third page.
									if(offset >= totalModuleNum){
										break;
									}


								}

								ValtaBexApplication.MyLog("e", "myu",	"AccountAccessorySettingActivity.info null ret " + retValue);

								// The module lookup is only repeated when the last request
								// returned 0. Otherwise the settings screen opens with info still
								// null.
								if (retValue == 0) {
									ValtaBexApplication
									.MyLog("e",
											"myu",
											"AccountAccessorySettingActivity list1.size() "
													+ list1.size());
									for (int i = 0; i < list1.size(); i++) {
										ValtaBexApplication
										.MyLog("e",
												"myu",
												"tmpInfo.getID() AccountAccessorySettingActivity list1.get(i).getID() "
														+ tmpCustom.getID()
														+ " "
														+ list1.get(i)
														.getID());
										if (tmpCustom.getID() == list1
												.get(i).getID()) {
											AccountAccessorySettingActivity.info = list1
													.get(i);
											ValtaBexApplication
											.MyLog("e",
													"myu",
													"AccountAccessorySettingActivity.info "
															+ AccountAccessorySettingActivity.info);
										}
									}
								}

								// The wait state is cleared and the next screen is started on the
								// UI thread, after paging has finished, so the screen opens even
								// when every request failed.
								runOnUiThread(new Runnable() {
									public void run() {
										isProgress = false;
										setUIToWait(false);

										startActivityForResult(intent, 39850323);
									}
								});
							}
						});
						tmpThread.start();
					} else {
						startActivityForResult(intent, 39850323);
					}
							}
					}
				});

			}

			imageBattLow.setVisibility(View.GONE);
			// Only exception bit 0x02 is shown, as the low-battery icon. The loop stops at the
			// first entry for this module that has the bit set.
			for (int i = 0; i < listModuleException.size(); i++) {
				final MyModuleExcpetion tmpModuleExcpetion = listModuleException.get(i);
				if (tmpModuleExcpetion.moduleID == tmpInfo.getID()) {
					// 0x02: low voltage
					if ((tmpModuleExcpetion.exception & 0x02) > 0) {

						imageBattLow.setVisibility(View.VISIBLE);

						// Tapping the icon sends RequestClearModuleException with argument 101 for
						// this module. The result goes to the handler under its own message code.
						imageBattLow.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {

								ValtaBexApplication.MyLog("mlog", "myu", "imageBattLow click");
								isProgress = true;
								setUIToWait(true);

								Thread workThreadStatus = new Thread(new Runnable() {
									public void run() {

										Message msg = new Message();
										// requestSeq is static and incremented on each worker
										// thread. The handler receives it in arg2 to identify the
										// request.
										msg.arg2 = ++requestSeq;

										ValtaBexApplication.CheckmCamCtrlClient(
												account, password,
												getApplicationContext());

										ArrayList<String> l = new ArrayList<String>();
										int retValue = ValtaBexApplication.mCamCtrlClient
												.RequestClearModuleException(
														cameraShowAdvance,
														tmpRFInfo.getID(),
														101);

										while (retValue == -1113
												|| retValue == -1114
												|| retValue == -1117) {
											if (retValue == -1117) {
												retValue = 0;
											} else {
												ValtaBexApplication
												.CheckmCamCtrlClient(
														account,
														password,
														getApplicationContext());
												retValue = ValtaBexApplication.mCamCtrlClient
														.RequestLogin(account,
																password,
																SystemParameterUtil
																.getCountry(getApplicationContext()));
											}
											if (retValue == 0) {
												ValtaBexApplication
												.CheckmCamCtrlClient(
														account,
														password,
														getApplicationContext());

												retValue = ValtaBexApplication.mCamCtrlClient
														.RequestClearModuleException(
																cameraShowAdvance,
																tmpRFInfo.getID(),
																101);

											}
										}

										msg.what = 884433221;
										msg.arg1 = retValue;
										msg.obj = tmpInfo.getID();
										handler.sendMessage(msg);

									}
								});
								workThreadStatus.start();

							}
						});

						break;
					}

				}
			}

			int armPlanExist = 0;
			int armLastWeekDay = -1;
			String armLastTime = "";
			int armLastDiffMinutes = 0;

			Calendar ca = Calendar.getInstance();
			// DAY_OF_WEEK runs from 1 to 7 starting on Sunday, so subtracting 1 gives 0 for Sunday
			// through 6 for Saturday. This matches the character positions of the weekday string
			// below.
			int tmpWeekDay = ca.get(Calendar.DAY_OF_WEEK) - 1; // starting
			// from
			// 0 for Sunday
			int tmpMinutes = ca.get(Calendar.MINUTE);
			int tmpHour = ca.get(Calendar.HOUR_OF_DAY);

			// Zero-padded HHMM. For example, 9:05 becomes "0905". This makes plain string
			// comparison against a plan time in the same four-digit form order correctly by time.
			String tmpHHMM = String.format("%02d%02d", tmpHour, tmpMinutes);

			ValtaBexApplication.MyLog("e", "myu", "armPlanExist tmpWeekday tmpHHMM "
					+ tmpWeekDay + " " + tmpHHMM);

			final TextView textPlan = (TextView) view.findViewById(R.id.textView5);
			textPlan.setVisibility(View.GONE);

			// only the first plan entry is evaluated
			if (listSensorAlarmPlan.size() > 0
					&& listSensorAlarmPlan.get(0).plans.size() > 0) {
				int i = 0;

						String tmpText = "";

						for (int j = 0; j < listSensorAlarmPlan.get(i).plans
								.size(); j++) {

							if (listSensorAlarmPlan.get(i).plans.get(j).module_id == tmpInfo
									.getID()) {

								if (listSensorAlarmPlan.get(i).plans.get(j)
										.getPlanState() == 1) {

									ValtaBexApplication
									.MyLog("e",
											"myu",
											"armPlanExist plan day time "
													+ listSensorAlarmPlan
													.get(i).plans
													.get(j)
													.getWeekDay()
													+ " "
													+ listSensorAlarmPlan
													.get(i).plans
													.get(j)
													.getTime()
													+ " "
													+ listSensorAlarmPlan
													.get(i).plans
													.get(j)
													.getOnOff());

									// The weekday value is an integer with digits 0 or 1, padded
									// to seven characters so that index 0 is Sunday and index 6 is
									// Saturday. For example, 101 becomes "0000101", which marks
									// Thursday and Saturday.
									String tmpWD41 = String
											.format("%07d",
													listSensorAlarmPlan.get(i).plans
													.get(j).getWeekDay());

									// The first matching plan searches backwards from now across
									// the whole week for the latest day on which it fired.
									if (armLastWeekDay == -1) {// no last armed,
										// process all
										// weeks

										int forTest = tmpWeekDay;

										// If the plan's time is still later today, today's trigger
										// has not fired yet, so the search starts from yesterday.
										// Sunday (0) wraps round to Saturday (6).
										if ((tmpHHMM.compareTo(listSensorAlarmPlan
												.get(i).plans.get(j)
												.getTime())) < 0) {
											forTest = tmpWeekDay - 1;// yesterday
											if (forTest < 0) {
												forTest = 6; // Saturday
											}
											armLastDiffMinutes = 24 * 60;
										}

										// Checks at most 7 days, going backwards, and stops at the
										// first day whose bit is set. That day, the plan's time
										// and its on/off value become the current "last" event.
										for (int k = 7; k > 0; k--) {

											if (tmpWD41.charAt(forTest) == '1') {
												armLastWeekDay = forTest;
												armLastTime = listSensorAlarmPlan
														.get(i).plans.get(j)
														.getTime();
												armPlanExist = listSensorAlarmPlan
														.get(i).plans.get(j)
														.getOnOff();
														ValtaBexApplication
														.MyLog("e",
																"myu",
																"armPlanExist last "
																		+ armLastWeekDay
																		+ " "
																		+ armLastTime
																		+ " "
																		+ armPlanExist);

														break;
											}
											forTest--;
											if (forTest < 0) {
												forTest = 6; // Saturday
											}
											armLastDiffMinutes += 24 * 60;

										}

									} else {// process present week

										int forTest = tmpWeekDay;

										if ((tmpHHMM.compareTo(listSensorAlarmPlan
												.get(i).plans.get(j)
												.getTime())) < 0) {
											forTest = tmpWeekDay - 1;
											if (forTest < 0) {
												forTest = 6; // Saturday
											}
										}

										// count back
										int countBack = forTest-armLastWeekDay + 1;
										if (countBack < 0) {
											countBack += 7;
										}
										ValtaBexApplication
										.MyLog("e", "myu",
												"armPlanExist count "
														+ countBack);

										for (int k = countBack; k > 0; k--) {
											if (tmpWD41.charAt(forTest) == '1') {
												// On the last day checked, which is the day of the
												// event already found, this plan only replaces that
												// event if its time is later. On any earlier day
												// checked, which is more recent, it replaces the
												// event outright.
												if (k == 1) {
													if ((armLastTime.compareTo(listSensorAlarmPlan
															.get(i).plans.get(j)
															.getTime())) < 0) {
														armLastWeekDay = forTest;
														armLastTime = listSensorAlarmPlan
																.get(i).plans
																.get(j)
																.getTime();
														armPlanExist = listSensorAlarmPlan
																.get(i).plans
																.get(j)
																.getOnOff();
																ValtaBexApplication
																.MyLog("e",
																		"myu",
																		"armPlanExist last "
																				+ armLastWeekDay
																				+ " "
																				+ armLastTime
																				+ " "
																				+ armPlanExist);
													}

												} else {
													armLastWeekDay = forTest;
													armLastTime = listSensorAlarmPlan
															.get(i).plans.get(j)
															.getTime();
													armPlanExist = listSensorAlarmPlan
															.get(i).plans.get(j)
															.getOnOff();
															ValtaBexApplication
															.MyLog("e",
																	"myu",
																	"armPlanExist last "
																			+ armLastWeekDay
																			+ " "
																			+ armLastTime
																			+ " "
																			+ armPlanExist);
												}
												break;

											}

											forTest--;
											if (forTest < 0) {
												forTest = 6; // Saturday
											}
										}

									}

									// On/off 1 is labelled as arm and 0 as disarm. Any other value
									// adds no label.
									String onoffText = "";
									if (listSensorAlarmPlan.get(i).plans
											.get(j).getOnOff() == 1) {
										onoffText = getString(R.string.my_arm_plan);
									} else if (listSensorAlarmPlan.get(i).plans
											.get(j).getOnOff() == 0) {
										onoffText = getString(R.string.my_disarm_plan);
									}

									// Plan times are "HHMM" strings, shown as "HH:MM". For
									// example, "2130" becomes "21:30". A time shorter than four
									// characters would make substring throw.
									tmpText += listSensorAlarmPlan.get(i).plans
											.get(j).getTime().substring(0, 2)
											+ ":"
											+ listSensorAlarmPlan.get(i).plans
											.get(j).getTime()
											.substring(2, 4)
											+ " " + onoffText + " ";

									String tmpWD = String.format("%07d",
											listSensorAlarmPlan.get(i).plans
											.get(j).getWeekDay());

									if (tmpWD.charAt(0) == '1') {
										tmpText += getString(R.string.my_sun)
												+ " ";
									}
									if (tmpWD.charAt(1) == '1') {
										tmpText += getString(R.string.my_mon)
												+ " ";
									}
									if (tmpWD.charAt(2) == '1') {
										tmpText += getString(R.string.my_tue)
												+ " ";
									}
									if (tmpWD.charAt(3) == '1') {
										tmpText += getString(R.string.my_wed)
												+ " ";
									}
									if (tmpWD.charAt(4) == '1') {
										tmpText += getString(R.string.my_thu)
												+ " ";
									}
									if (tmpWD.charAt(5) == '1') {
										tmpText += getString(R.string.my_fri)
												+ " ";
									}
									if (tmpWD.charAt(6) == '1') {
										tmpText += getString(R.string.my_sat)
												+ " ";
									}
									tmpText += "\r\n";

								}
							}
						}

						// Plan text is only shown when at least one plan for this module produced
						// a line. Otherwise it stays hidden from the reset above.
						textPlan.setText(tmpText);

						if(tmpText.length() > 0){
							ValtaBexApplication.MyLog("mlog", "myu", "getView textPlan.setVisibility " + tmpInfo.getID());
							textPlan.setVisibility(View.VISIBLE);
						}
			}

			TextView textZone = (TextView) view.findViewById(R.id.textView219);
			textZone.setVisibility(View.GONE);

			ImageButton imageButton1 = (ImageButton) view.findViewById(R.id.imageButton1);
			imageButton1.setVisibility(View.GONE);

			final CheckBox checkEnable = (CheckBox) view.findViewById(R.id.checkBox1);
			checkEnable.setVisibility(View.GONE);
			checkEnable.setOnCheckedChangeListener(null);

			textStatus.setText("");

			final TextView textEnable = (TextView) view.findViewById(R.id.textView4);
			textEnable.setVisibility(View.GONE);
			final ProgressBar progressRefresh = (ProgressBar) view.findViewById(R.id.progressBar1);
			progressRefresh.setVisibility(View.GONE);
			final Button buttonRefresh = (Button) view.findViewById(R.id.button3);
			buttonRefresh.setVisibility(View.GONE);
			// Clears a refresh handler that a recycled row may still hold from its previous
			// module.
			buttonRefresh.setOnClickListener(null);

			ValtaBexApplication.MyLog("mlog", "myu", "loadingStatus " + loadingStatus + " " + tmpRFInfo);

			// loadingStatus 1 shows only the spinner. Status 2 offers a refresh that reloads the
			// list through GetModuleList(2). Otherwise the row is drawn from tmpRFInfo when that
			// is set, and if it is not, a per-row refresh is offered.
			if (loadingStatus == 1) {
				progressRefresh.setVisibility(View.VISIBLE);
			} else if (loadingStatus == 2) {
				progressRefresh.setVisibility(View.GONE);
				checkEnable.setVisibility(View.GONE);
				textStatus.setText("");
				buttonRefresh.setVisibility(View.VISIBLE);
				buttonRefresh.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						buttonRefresh.setVisibility(View.GONE);
						progressRefresh.setVisibility(View.VISIBLE);

						GetModuleList(2);

					}
				});
			} else if (tmpRFInfo != null) {

				if (isDisableUnsupportedFunction == 1) {
					if(tmpRFInfo.getAlarmVoice() == 1){
						imageIconAlarmSound.setVisibility(View.VISIBLE);
					}
					ValtaBexApplication.MyLog("mlog", "myu", "tmpRFInfo.getDelay() " + tmpRFInfo.getID() + " " + tmpRFInfo.getDelay());
					if(tmpRFInfo.getDelay() == 1){
						imageIconAlarmDelay.setVisibility(View.VISIBLE);
					}
					if(tmpRFInfo.getPlan() == 1){
						imageIconAlarmPlan.setVisibility(View.VISIBLE);
					}
				}

				checkEnable.setVisibility(View.VISIBLE);
				ValtaBexApplication.MyLog("mlog", "myu", "tmpRFInfo getEnable "+ tmpRFInfo.getEnable());

				// Categories 5, 31 and 43 use the on/off state with the on/off checkbox style. All
				// other categories use the enable state with the switch style.
				if (tmpRFInfo.getCategory() == 5 ||  tmpRFInfo.getCategory() == 31
						|| tmpRFInfo.getCategory() == 43) {
					checkEnable.setButtonDrawable(R.drawable.account_checkbox_onoff);
					if(tmpRFInfo.getOnOff() == 1)
					{
						checkEnable.setChecked(true);
						textStatus.setText(R.string.my_enabled_on);
					}else if(tmpRFInfo.getOnOff() == 0){
						checkEnable.setChecked(false);
						textStatus.setText(R.string.my_disabled_off);
					}else{ // all status unknown
						checkEnable.setVisibility(View.INVISIBLE);
						textStatus.setText("");
						buttonRefresh.setVisibility(View.VISIBLE);

						buttonRefresh.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								buttonRefresh.setVisibility(View.GONE);
								progressRefresh.setVisibility(View.VISIBLE);

								isProgress = true;
								setUIToWait(true);

								Thread workThreadStatus = new Thread(new Runnable() {
									public void run() {

										Message msg = new Message();
										msg.arg2 = ++requestSeq;

										ValtaBexApplication.CheckmCamCtrlClient(
												account, password,
												getApplicationContext());

										ArrayList<String> l = new ArrayList<String>();
										int retValue = ValtaBexApplication.mCamCtrlClient
												.RequestGetRFModuleStatus(
														cameraShowAdvance,
														tmpRFInfo.getID(),
														l);

										while (retValue == -1113
												|| retValue == -1114
												|| retValue == -1117) {
											if (retValue == -1117) {
												retValue = 0;
											} else {
												ValtaBexApplication
												.CheckmCamCtrlClient(
														account,
														password,
														getApplicationContext());
												retValue = ValtaBexApplication.mCamCtrlClient
														.RequestLogin(account,
																password,
																SystemParameterUtil
																.getCountry(getApplicationContext()));
											}
											if (retValue == 0) {
												ValtaBexApplication
												.CheckmCamCtrlClient(
														account,
														password,
														getApplicationContext());

												retValue = ValtaBexApplication.mCamCtrlClient
														.RequestGetRFModuleStatus(
																cameraShowAdvance,
																tmpRFInfo.getID(),
																l);

											}
										}
										int onoff = -999;

										ValtaBexApplication
										.MyLog("e",
												"myu",
												"RequestGetRFModuleStatus retValue "
														+ retValue);

										ValtaBexApplication
										.MyLog("e",
												"myu",
												"RequestGetRFModuleStatus l "
														+ l.size());

										// Only the first entry returned is parsed, reading its
										// "switch" key. If nothing came back, or the JSON is
										// malformed or has no such key, onoff stays at -999 and
										// the third message code is sent.
										if (l.size() > 0) {
											ValtaBexApplication
											.MyLog("e",
													"myu",
													"RequestGetRFModuleStatus l "
															+ l.get(0));
											String jsonString = l.get(0);
											try {
												JSONObject jObject = new JSONObject(
														jsonString);

												onoff = jObject
														.getInt("switch");
												// 0：代表关
												// 1：代表开
											} catch (JSONException e1) {

												e1.printStackTrace();
											}
										}
										// Each of the three outcomes is sent with a different
										// message code, carrying retValue in arg1 and the module
										// ID in obj.
										if (onoff == 0)
										{
											msg.what = 3003646;
											msg.arg1 = retValue;
											msg.obj = tmpInfo.getID();
											handler.sendMessage(msg);
										} else if (onoff == 1)
										{
											msg.what = 3002234;
											msg.arg1 = retValue;
											msg.obj = tmpInfo.getID();
											handler.sendMessage(msg);
										} else {
											msg.what = 34767683;
											msg.arg1 = retValue;
											msg.obj = tmpInfo.getID();
											handler.sendMessage(msg);
										}
									}
								});
								workThreadStatus.start();

							}
						});
					}
				} else {
					checkEnable.setButtonDrawable(R.drawable.account_checkbox_switch_y);
					if (tmpRFInfo.getEnable() != 0) {
						checkEnable.setEnabled(true);
						checkEnable.setChecked(true);

						if (isDisableUnsupportedFunction == 1) {
							textZone.setText("防区" + tmpRFInfo.getChannel() + " ");
							textZone.setVisibility(View.VISIBLE);
							textStatus.setText(getString(R.string.my_enabled));
							textStatus.setTextColor(getResources().getColor(R.color.color_new_main_top_yellow));
						} else {
							textStatus.setText(R.string.my_enabled);
						}
						textEnable.setVisibility(View.GONE);

					} else {
						checkEnable.setEnabled(true);
						checkEnable.setChecked(false);

						if (isDisableUnsupportedFunction == 1) {
							textZone.setText("防区" + tmpRFInfo.getChannel() + " ");
							textZone.setVisibility(View.VISIBLE);
							textStatus.setText(getString(R.string.my_disabled));
							textStatus.setTextColor(Color.GRAY);
						} else {
							textStatus.setText(R.string.my_disabled);
						}
						textEnable.setVisibility(View.GONE);

					}

					{

						if (tmpRFInfo.getEnable() == 2) {
							textPlan.setVisibility(View.GONE);

							checkEnable.setEnabled(false);
							checkEnable.setVisibility(View.GONE);

							if (isDisableUnsupportedFunction == 1) {
								textZone.setText("防区" + tmpRFInfo.getChannel() + " ");
								textZone.setVisibility(View.VISIBLE);
								textStatus.setText(getString(R.string.my_enabled));
								textStatus.setTextColor(getResources().getColor(R.color.color_new_main_top_yellow));
							} else {
								textStatus.setText(R.string.my_enabled);
							}
							textEnable.setVisibility(View.VISIBLE);
							textEnable.setText(R.string.my_always_enabled);
							textEnable.setBackgroundResource(R.drawable.account_icon_button_yellow);
							if (isDisableUnsupportedFunction == 1)
								layoutHideFunc.setVisibility(View.GONE);
						}
						if (tmpRFInfo.getEnable() == 3) {

							textPlan.setVisibility(View.GONE);

							checkEnable.setEnabled(false);
							checkEnable.setVisibility(View.GONE);

							if (isDisableUnsupportedFunction == 1) {
								textZone.setText("防区" + tmpRFInfo.getChannel() + " ");
								textZone.setVisibility(View.VISIBLE);
								textStatus.setText(getString(R.string.my_disabled));
								textStatus.setTextColor(Color.GRAY);
							} else {
								textStatus.setText(R.string.my_disabled);
							}
							textEnable.setVisibility(View.VISIBLE);
							textEnable.setText(R.string.my_always_disabled);
							textEnable.setBackgroundResource(R.drawable.account_icon_button_gray);
							if (isDisableUnsupportedFunction == 1)
								layoutHideFunc.setVisibility(View.GONE);
						}
						if (isDisableUnsupportedFunction == 1)
							if (tmpRFInfo.getDelay() == 1) {
								textPlan.setVisibility(View.GONE);

								checkEnable.setEnabled(false);
								checkEnable.setVisibility(View.GONE);

								textEnable.setVisibility(View.VISIBLE);
								textEnable.setText("延时");
								textEnable
								.setBackgroundResource(R.drawable.account_icon_button_yellow);
								layoutHideFunc.setVisibility(View.GONE);
							}
					}
				}

				// A final copy is taken so the listener can read it. A value of 1 means the most
				// recent plan event for this module was an arm (on/off 1).
				final int armPlanExist_ = armPlanExist;

				checkEnable
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							final CompoundButton buttonView,
							final boolean isChecked) {

						// With the flag set, toggling sends no request. The checkbox keeps
						// whatever state the user gave it.
						if (isDisableUnsupportedFunction == 1) {
							ValtaBexApplication.MyLog("mlog", "myu", "disable arm disarm function isDisableUnsupportedFunction");
							return;
						}

						ValtaBexApplication
						.MyLog("e",
								"myu",
								"armPlanExist_ isChecked "
										+ armPlanExist_
										+ " "
										+ isChecked);

						// Unchecking while the last plan event was an arm asks for confirmation
						// first. Cancel puts the check mark back, and only confirm sends the
						// request.
						if (armPlanExist_ == 1
								&& isChecked == false) {

							final Dialog dialogViewTmp = new Dialog(
									AccountNewMainActivity.this,
									android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							// remove Title Bar
							dialogViewTmp
							.requestWindowFeature(Window.FEATURE_NO_TITLE);
							// inflate layout
							dialogViewTmp.setContentView(R.layout.account_dialog_yes_no);
							dialogViewTmp.setCancelable(false);

							// get layout's control
							TextView textView = (TextView) dialogViewTmp
									.findViewById(R.id.textView2);
							Button buttonCancel = (Button) dialogViewTmp
									.findViewById(R.id.button1);
							Button buttonConfirm = (Button) dialogViewTmp
									.findViewById(R.id.button2);

							textView.setText(R.string.my_disarm_planed);


							buttonCancel
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialogViewTmp.dismiss();

									buttonView.setChecked(true);

								}
							});
							buttonConfirm
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialogViewTmp.dismiss();

									checkEnable.setVisibility(View.GONE);
									progressRefresh
									.setVisibility(View.VISIBLE);

									isProgress = true;
									setUIToWait(true);

									final Thread workThread = new Thread(
											new Runnable() {
												public void run() {

													Message msg = new Message();	msg.arg2 = ++requestSeq;

													int tmpONOff = 0;
													int tmpEnable = 0;

													// On/off categories send the new state in tmpONOff
													// and leave tmpEnable at 0. Other categories do the
													// reverse.
													if (tmpRFInfo
															.getCategory() == 5
															|| tmpRFInfo
															.getCategory() == 31
															|| tmpRFInfo
															.getCategory() == 43) {
														if (isChecked) {
															tmpONOff = 1;
														}
													} else {
														if (isChecked) {
															tmpEnable = 1;
														}

													}

													ArrayList<String> ids = new ArrayList<String>();
													// The module ID is sent in decimal as a single-item
													// list.
													ids.add(""	+ tmpInfo.getID());


													ValtaBexApplication
													.CheckmCamCtrlClient(
															account,
															password,
															getApplicationContext());

													int retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance,ids, tmpEnable, tmpONOff);

													while (retValue == -1113
															|| retValue == -1114
															|| retValue == -1117) {
														if (retValue == -1117) {
															retValue = 0;
														} else {
															ValtaBexApplication
															.CheckmCamCtrlClient(
																	account,
																	password,
																	getApplicationContext());

															retValue = ValtaBexApplication.mCamCtrlClient
																	.RequestLogin(
																			account,
																			password,
																			SystemParameterUtil
																			.getCountry(getApplicationContext()));
														}
														if (retValue == 0) {

															ValtaBexApplication
															.CheckmCamCtrlClient(
																	account,
																	password,
																	getApplicationContext());

															retValue = ValtaBexApplication.mCamCtrlClient
																	.RequestCtrlRFModule(
																			cameraShowAdvance,
																			ids,
																			tmpEnable,
																			tmpONOff);
														}
													}

													// The message code depends on both the direction
													// (checked or unchecked) and whether the module is
													// an on/off category. This gives the handler four
													// distinct cases, all with retValue in arg1.
													if (isChecked) {
														if (tmpRFInfo
																.getCategory() == 5
																|| tmpRFInfo
																.getCategory() == 31
																|| tmpRFInfo
																.getCategory() == 43) {
															msg.what = 3002234;
														} else {
															msg.what = 3002;			}

													} else {
														if (tmpRFInfo
																.getCategory() == 5
																|| tmpRFInfo
																.getCategory() == 31
																|| tmpRFInfo
																.getCategory() == 43) {
															msg.what = 3003646;
														} else {
															msg.what = 3003;
														}

													}
													msg.arg1 = retValue;
													msg.obj = tmpInfo.getID();
													handler.sendMessage(msg);

												}
											});
									workThread.start();

								}
							});

							dialogViewTmp.show();

						} else {
							checkEnable.setVisibility(View.GONE);
							progressRefresh.setVisibility(View.VISIBLE);

							isProgress = true;
							setUIToWait(true);

							final Thread workThread = new Thread(new Runnable() {
								public void run() {

									Message msg = new Message();
									msg.arg2 = ++requestSeq;

									int tmpONOff = 0;
									int tmpEnable = 0;

									if (tmpRFInfo != null
											&& (tmpRFInfo.getCategory() == 5
											|| tmpRFInfo.getCategory() == 31
											|| tmpRFInfo.getCategory() == 43)) {
										if (isChecked) {
											tmpONOff = 1;
										}
									} else {
										if (isChecked) {
											tmpEnable = 1;
										}

									}

									ArrayList<String> ids = new ArrayList<String>();
									ids.add("" + tmpInfo.getID());

									ValtaBexApplication.CheckmCamCtrlClient(
											account, password,
											getApplicationContext());
									int retValue = ValtaBexApplication.mCamCtrlClient
											.RequestCtrlRFModule(
													cameraShowAdvance,
													ids,
													tmpEnable,
													tmpONOff);

									while (retValue == -1113
											|| retValue == -1114
											|| retValue == -1117) {
										if (retValue == -1117) {
											retValue = 0;
										} else {

											ValtaBexApplication
											.CheckmCamCtrlClient(
													account,
													password,
													getApplicationContext());
											retValue = ValtaBexApplication.mCamCtrlClient
													.RequestLogin(
															account,
															password,
															SystemParameterUtil
															.getCountry(getApplicationContext()));
										}
										if (retValue == 0) {

											ValtaBexApplication
											.CheckmCamCtrlClient(
													account,
													password,
													getApplicationContext());

											retValue = ValtaBexApplication.mCamCtrlClient
													.RequestCtrlRFModule(
															cameraShowAdvance,
															ids,
															tmpEnable,
															tmpONOff);
										}
									}

									if (isChecked) {
										if (tmpRFInfo
												.getCategory() == 5
												|| tmpRFInfo
												.getCategory() == 31
												|| tmpRFInfo
												.getCategory() == 43) {
											msg.what = 3002234;
										} else {
											msg.what = 3002;}
									} else {
										if (tmpRFInfo
												.getCategory() == 5
												|| tmpRFInfo
												.getCategory() == 31
												|| tmpRFInfo
												.getCategory() == 43) {
											msg.what = 3003646;
										} else {
											msg.what = 3003;
										}

									}
									msg.arg1 = retValue;
									msg.obj = tmpInfo.getID();
									handler.sendMessage(msg);
								}
							});
							workThread.start();
						}
					}
				});
			} else {
				// With no module info and not loading, only a refresh is offered. On/off
				// categories ask the device for its status, and any other category reloads the
				// whole list through GetModuleList(0).
				buttonRefresh.setVisibility(View.VISIBLE);
				if(tmpInfo != null && (tmpInfo.getCategory() == 5 || tmpInfo.getCategory() == 31
						|| tmpInfo.getCategory() == 43)){

					buttonRefresh.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if(tmpInfo != null){
								buttonRefresh.setVisibility(View.GONE);
								progressRefresh.setVisibility(View.VISIBLE);
								isProgress = true;
								setUIToWait(true);

								Thread workThreadStatus = new Thread(new Runnable() {
									public void run() {
										Message msg = new Message();
										msg.arg2 = ++requestSeq;
										ValtaBexApplication.CheckmCamCtrlClient(account, password,	getApplicationContext());
										ArrayList<String> l = new ArrayList<String>();
										int retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleStatus(cameraShowAdvance,	tmpInfo.getID(),l);
										while (retValue == -1113 || retValue == -1114	|| retValue == -1117) {
											if (retValue == -1117) {
												retValue = 0;
											} else {
												ValtaBexApplication.CheckmCamCtrlClient(account,password, getApplicationContext());
												retValue = ValtaBexApplication.mCamCtrlClient	.RequestLogin(account, password,SystemParameterUtil	.getCountry(getApplicationContext()));
											}
											if (retValue == 0) {
												ValtaBexApplication.CheckmCamCtrlClient(account,password, getApplicationContext());
												retValue = ValtaBexApplication.mCamCtrlClient	.RequestGetRFModuleStatus(cameraShowAdvance,tmpInfo.getID(),	l);
											}
										}
										int onoff = -999;
										ValtaBexApplication.MyLog("e", "myu","RequestGetRFModuleStatus retValue " + retValue);
										ValtaBexApplication.MyLog("e", "myu","RequestGetRFModuleStatus l "+ l.size());
										if (l.size() > 0) {
											ValtaBexApplication
											.MyLog("e",	"myu",	"RequestGetRFModuleStatus l " 	+ l.get(0));
											String jsonString = l.get(0);
											try {
												JSONObject jObject = new JSONObject(jsonString);
												onoff = jObject.getInt("switch");
											} catch (JSONException e1) {
												e1.printStackTrace();
											}
										}
										if (onoff == 0)
										{
											msg.what = 3003646;
											msg.arg1 = retValue;
											msg.obj = tmpInfo.getID();
											handler.sendMessage(msg);
										} else if (onoff == 1)
										{
											msg.what = 3002234;
											msg.arg1 = retValue;
											msg.obj = tmpInfo.getID();
											handler.sendMessage(msg);
										} else {
											msg.what = 34767683;
											msg.arg1 = retValue;
											msg.obj = tmpInfo.getID();
											handler.sendMessage(msg);
										}
									}
								});
								workThreadStatus.start();
							}
						}
					});
				}else{
					buttonRefresh.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							buttonRefresh.setVisibility(View.GONE);
							progressRefresh.setVisibility(View.VISIBLE);

							GetModuleList(0);

						}
					});
				}
			}

			final ImageView image1 = (ImageView) view
					.findViewById(R.id.imageView1);

			final TextView text1 = (TextView) view.findViewById(R.id.textView1);// alarmZone
			// Name
			final TextView text2 = (TextView) view.findViewById(R.id.textView2); // sensor
			// Name
			final TextView text3 = (TextView) view.findViewById(R.id.textView3); // moduleID

			text2.setVisibility(View.GONE);

			LinearLayout layoutModuleID = (LinearLayout) view
					.findViewById(R.id.layoutModuleID);
			layoutModuleID.setVisibility(View.GONE);

			TextView textClickToConfig = (TextView) view.findViewById(R.id.textView145);
			TextView textClickToSetSensor = (TextView) view.findViewById(R.id.textView221);

			textStatus.setVisibility(View.VISIBLE);
			textClickToConfig.setVisibility(View.VISIBLE);
			textClickToSetSensor.setVisibility(View.GONE);

			// A device type other than 0 hides the "click to configure" link, though its listener
			// is still attached below.
			if(currentDeviceInfo != null && currentDeviceInfo.type != 0){
				textClickToConfig.setVisibility(View.GONE);
			}

			textClickToConfig.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {


					if (tmpInfo.getCategory() == 5 || tmpInfo.getCategory() == 43
							|| tmpInfo.getCategory() == 31) {

						ValtaBexApplication.MyLog("e", "myu", "socket buttonNext onClick");
						Intent intentModule = new Intent(AccountNewMainActivity.this,	AccountAccessoryActionActivity.class);
						AccountAccessoryActionActivity.customInfo = tmpInfo;

						Bundle bundle = new Bundle();
						bundle.putString("cameraID", currentDeviceInfo.id);
						bundle.putString("password", password);
						bundle.putString("account", account);

						bundle.putLong("sensorID", tmpInfo.getID());
						bundle.putInt("channelID", tmpInfo.getChannel_id());
						bundle.putInt("category", tmpInfo.getCategory());

						intentModule.putExtras(bundle);
						startActivityForResult(intentModule, 6789);

					}else{
						final AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
						AccountAccessoryListActivity.camInfo = tmpCameraMy;
						AccountAccessoryListActivity.list1 = listRFModule;
						final Intent intent = new Intent(
								AccountNewMainActivity.this,
								AccountAccessorySettingActivity.class);
						AccountAccessorySettingActivity.camInfo = currentDeviceInfo;
						final RFModuleCustomInfo tmpCustom = tmpInfo;
						AccountAccessorySettingActivity.customInfo = tmpCustom;
						AccountAccessorySettingActivity.info = null;
						if (list1 != null) {
							ValtaBexApplication
							.MyLog("e",
									"myu",
									"AccountAccessorySettingActivity list1.size() "
											+ list1.size());
							for (int i = 0; i < list1.size(); i++) {
								ValtaBexApplication
								.MyLog("e",
										"myu",
										"tmpInfo.getID() AccountAccessorySettingActivity list1.get(i).getID() "
												+ tmpCustom.getID()
												+ " "
												+ list1.get(i)
												.getID());
								if (tmpCustom.getID() == list1.get(i)
										.getID()) {
									AccountAccessorySettingActivity.info = list1
											.get(i);
									ValtaBexApplication
									.MyLog("e",
											"myu",
											"AccountAccessorySettingActivity.info "
													+ AccountAccessorySettingActivity.info);
								}
							}
						}
						Bundle bundle = new Bundle();
						bundle.putString("cameraID", currentDeviceInfo.id);
						bundle.putString("password", password);
						bundle.putString("account", account);

						intent.putExtras(bundle);

						final String cameraID = currentDeviceInfo.id;

						if (AccountAccessorySettingActivity.info == null) {
							ValtaBexApplication.MyLog("e", "myu",
									"AccountAccessorySettingActivity.info null");


							isProgress = true;
							setUIToWait(true);


							Thread tmpThread = new Thread(new Runnable() {
								@SuppressWarnings("static-access")
								public void run() {
									list1.clear();


									int totalModuleNum = -1;
									int offset = 0;
									int retValue;
									while(true){

										RFModuleListResponse tmpRes = new RFModuleListResponse();

										ValtaBexApplication.CheckmCamCtrlClient(account, password,	getApplicationContext());
										retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID, tmpRes, false, offset);
										while (retValue == -1113 || retValue == -1114 || retValue == -1117) {
											if (retValue == -1117) {
												retValue = 0;
											} else {
												ValtaBexApplication.CheckmCamCtrlClient(account,password, getApplicationContext());
												retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
											}
											if (retValue == 0) {
												ValtaBexApplication.CheckmCamCtrlClient(account,password, getApplicationContext());
												retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID, tmpRes, false, offset);
											}
										}
										if(retValue == -1112 || retValue == -1122){
											ValtaBexApplication.CheckmCamCtrlClient(account, password,	getApplicationContext());
											retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID, tmpRes, false, -1);
										}
										list1.addAll(tmpRes.getModule_list());
										ValtaBexApplication.MyLog("e",	"myu",	"RequestGetRFModuleList retValue " + retValue);

										if(retValue != 0){
											break;
										}

										if(totalModuleNum == -1){
											totalModuleNum = tmpRes.getTotal_number();
											ValtaBexApplication.MyLog("e",	"myu",	"RequestGetRFModuleList totalModuleNum " + totalModuleNum);
											if(totalModuleNum == 0){
												break;
											}
										}

										if(tmpRes.getModule_list() == null){
											continue;
										}

										offset = offset + tmpRes.getModule_list().size();
										ValtaBexApplication.MyLog("e",	"myu",	"RequestGetRFModuleList offset " + offset);

										if(offset >= totalModuleNum){
											break;
										}


									}

									ValtaBexApplication.MyLog("e", "myu",	"AccountAccessorySettingActivity.info null ret " + retValue);

									if (retValue == 0) {
										ValtaBexApplication
										.MyLog("e",
												"myu",
												"AccountAccessorySettingActivity list1.size() "
														+ list1.size());
										for (int i = 0; i < list1.size(); i++) {
											ValtaBexApplication
											.MyLog("e",
													"myu",
													"tmpInfo.getID() AccountAccessorySettingActivity list1.get(i).getID() "
															+ tmpCustom.getID()
															+ " "
															+ list1.get(i)
															.getID());
											if (tmpCustom.getID() == list1
													.get(i).getID()) {
												AccountAccessorySettingActivity.info = list1
														.get(i);
												ValtaBexApplication
												.MyLog("e",
														"myu",
														"AccountAccessorySettingActivity.info "
																+ AccountAccessorySettingActivity.info);
											}
										}
									}

									runOnUiThread(new Runnable() {
										public void run() {
											isProgress = false;
											setUIToWait(false);

											startActivityForResult(intent, 39850323);
										}
									});
								}
							});
							tmpThread.start();
						} else {
							startActivityForResult(intent, 39850323);
						}
					}
				}
			});

			text1.setText(getString(R.string.my_alarm_zone) + " " + tmpInfo.getChannel_id()+ " " + tmpInfo.getChannel_title().trim());

			ValtaBexApplication.MyLog("mlog", "myu", "tmpInfo.getModel() " + tmpInfo.getModel());
			// Each model code selects a preloaded bitmap. An unmatched model sets no image here.
			// ST00 uses a bundled drawable and marks the row as an unknown sensor.
			if (tmpInfo.getModel().equals("ST01")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST01);
			} else if (tmpInfo.getModel().equals("ST11")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST11);
			} else if (tmpInfo.getModel().equals("ST03")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST03);
			} else if (tmpInfo.getModel().equals("ST04")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST04);
			} else if (tmpInfo.getModel().equals("ST83")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST83);
			} else if (tmpInfo.getModel().equals("ST13")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST13);
			} else if (tmpInfo.getModel().equals("ST23")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST23);
			} else if (tmpInfo.getModel().equals("ST24")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST24);
			} else if (tmpInfo.getModel().equals("ST12")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST12);
			} else if (tmpInfo.getModel().equals("ST21")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST21);
			} else if (tmpInfo.getModel().equals("ST22")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST22);
			} else if (tmpInfo.getModel().equals("ST31")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST31);
			} else if (tmpInfo.getModel().equals("ST81")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST81);
			} else if (tmpInfo.getModel().equals("ST82")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST82);
			} else if (tmpInfo.getModel().equals("ST91")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST91);
			} else if (tmpInfo.getModel().equals("ST51")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST51);
			} else if (tmpInfo.getModel().equals("ST90")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST90);
			} else if (tmpInfo.getModel().equals("ST71")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST71);
			} else if (tmpInfo.getModel().equals("STA1")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapSTA1);
			} else if (tmpInfo.getModel().equals("EB30")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapEB30);
			} else if (tmpInfo.getModel().equals("GD10")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapGD10);
			} else if (tmpInfo.getModel().equals("MS10")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapMS10);
			} else if (tmpInfo.getModel().equals("PD20")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapPD20);
			} else if (tmpInfo.getModel().equals("PD50")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapPD50);
			} else if (tmpInfo.getModel().equals("RC10")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapRC10);
			} else if (tmpInfo.getModel().equals("SD50")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapSD50);
			} else if (tmpInfo.getModel().equals("SK01")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapSK01);
			} else if (tmpInfo.getModel().equals("SR30")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapSR30);
			} else if (tmpInfo.getModel().equals("ST02")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST02);
			} else if (tmpInfo.getModel().equals("ST32")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST32);
			} else if (tmpInfo.getModel().equals("ST61")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST61);
			} else if (tmpInfo.getModel().equals("WD10")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapWD10);
			} else if (tmpInfo.getModel().equals("E8")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapE8);
			} else if (tmpInfo.getModel().equals("GD33")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapGD33);
			} else if (tmpInfo.getModel().equals("SD05")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapSD05);
			} else if (tmpInfo.getModel().equals("ST00")) {
				image1.setImageResource(R.drawable.st00);

				if (isDisableUnsupportedFunction == 1)
					if (textClickToConfig != null)
						textClickToConfig.setVisibility(View.GONE);

			}



			// Shows the module ID as uppercase hex, left-padded with zeros to at least 6
			// characters. For example, 0xabc becomes "000ABC". Longer IDs are shown in full.
			String moduleID = Long.toHexString(tmpInfo.getID());

			moduleID = moduleID.toUpperCase();
			while (moduleID.length() < 6) {
				moduleID = "0" + moduleID;
			}
			text3.setText(moduleID);

			String sAlarmType = "" + tmpInfo.getCategory();

			ValtaBexApplication.MyLog("e", "myu", "sAlarmType" + sAlarmType);

			String alarmSource = "";

			// The category number is compared as a string to pick the sensor type label. Category
			// 0, and any category not listed, leaves the label empty.
			if (!sAlarmType.equals("0")) {
				if (sAlarmType.equals("1") || sAlarmType.equals("23")
						|| sAlarmType.equals("41")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.PIRMotionSensor).toString();
				} else if (sAlarmType.equals("2") || sAlarmType.equals("22")
						|| sAlarmType.equals("32") || sAlarmType.equals("40")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.DoorSensor).toString();
				} else if (sAlarmType.equals("3") || sAlarmType.equals("27")
						|| sAlarmType.equals("42")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.SmokeDetector).toString();
				} else if (sAlarmType.equals("4") || sAlarmType.equals("24")
						|| sAlarmType.equals("48")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.RCSOSKey).toString();
				} else if (sAlarmType.equals("5") || sAlarmType.equals("43")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.my_socket).toString();
				} else if (sAlarmType.equals("6") || sAlarmType.equals("49")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.my_siren).toString();
				} else if (sAlarmType.equals("7") || sAlarmType.equals("50")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.WaterSensor).toString();
				} else if (sAlarmType.equals("29") || sAlarmType.equals("47")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.PanicButton).toString();
				} else if (sAlarmType.equals("8")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.PanicButton).toString();
				} else if (sAlarmType.equals("9")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.SOSMedicalHelp).toString();
				} else if (sAlarmType.equals("10")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.HijackAlarm).toString();
				} else if (sAlarmType.equals("11")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.MotionDetectionAlarm).toString();
				} else if (sAlarmType.equals("12") || sAlarmType.equals("26") || sAlarmType.equals("51")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.Water_Detector).toString();
				} else if (sAlarmType.equals("13")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.Vibration_Detector).toString();
				} else if (sAlarmType.equals("14")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.CID_Detector).toString();
				} else if (sAlarmType.equals("15") || sAlarmType.equals("53")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.TEMP_Detector).toString();
				} else if (sAlarmType.equals("25") || sAlarmType.equals("44")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.GasDetector).toString();
				} else if (sAlarmType.equals("30") || sAlarmType.equals("52")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.GlassBrokenSensor).toString();
				} else if (sAlarmType.equals("31") || sAlarmType.equals("45")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.my_led).toString();
				} else if (!sAlarmType.equals("0") && sAlarmType.equals("62")) {
					alarmSource = AccountNewMainActivity.this.getString(
							R.string.my_sensor_lock).toString();
				}
			}
			LinearLayout layoutUnknownSensor = (LinearLayout) view.findViewById(R.id.layoutUnknownSensor);
			layoutUnknownSensor.setVisibility(View.GONE);

			textClickToSetSensor.setOnClickListener(null);

			// This block runs after the state display, so it overrides it. ST00 rows replace the
			// label with "unknown sensor" and hide every state control in favour of the set and
			// delete buttons.
			if (tmpInfo.getModel().equals("ST00")) {

				textClickToSetSensor.setVisibility(View.VISIBLE);

				alarmSource = AccountNewMainActivity.this.getText(
						R.string.my_unknown_sensor).toString();

				buttonRefresh.setVisibility(View.GONE);
				textEnable.setVisibility(View.GONE);
				checkEnable.setVisibility(View.GONE);
				progressRefresh.setVisibility(View.GONE);

				layoutUnknownSensor.setVisibility(View.VISIBLE);

				Button buttonSetUnkown = (Button) view.findViewById(R.id.button37);
				Button buttonDelUnkown = (Button) view.findViewById(R.id.button38);

				if (isDisableUnsupportedFunction == 1)
					if (layoutHideFunc != null)
						layoutHideFunc.setVisibility(View.GONE);

				buttonDelUnkown.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						final Dialog dialogView = new Dialog(
								AccountNewMainActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						// remove Title Bar
						dialogView
						.requestWindowFeature(Window.FEATURE_NO_TITLE);
						// inflate layout
						dialogView.setContentView(R.layout.account_dialog_yes_no);
						dialogView.setCancelable(false);

						// get layout's control
						TextView textView = (TextView) dialogView
								.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView
								.findViewById(R.id.button1);
						Button buttonConfirm = (Button) dialogView
								.findViewById(R.id.button2);

						buttonCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {

								dialogView.dismiss();
							}
						});
						buttonConfirm.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialogView.dismiss();

								isProgress = true;
								setUIToWait(true);

								final Thread workThread = new Thread(
										new Runnable() {
											public void run() {

												Message msg = new Message();
												msg.arg2 = ++requestSeq;

												ArrayList<String> tmpList = new ArrayList<String>();
												// The delete request identifies the module by its ID
												// in decimal. Its result goes to the handler without
												// a module ID in obj.
												tmpList.add("" + tmpRFInfo.getID());

												ValtaBexApplication
												.CheckmCamCtrlClient(
														account,
														password,
														getApplicationContext());

												int retValue = ValtaBexApplication.mCamCtrlClient
														.RequestDelRFModule(
																cameraShowAdvance,
																tmpList);

												while (retValue == -1113
														|| retValue == -1114
														|| retValue == -1117) {
													if (retValue == -1117) {
														retValue = 0;
													} else {
														ValtaBexApplication
														.CheckmCamCtrlClient(
																account,
																password,
																getApplicationContext());

														retValue = ValtaBexApplication.mCamCtrlClient
																.RequestLogin(
																		account,
																		password,
																		SystemParameterUtil
																		.getCountry(getApplicationContext()));

													}
													if (retValue == 0) {

														ValtaBexApplication
														.CheckmCamCtrlClient(
																account,
																password,
																getApplicationContext());

														retValue = ValtaBexApplication.mCamCtrlClient
																.RequestDelRFModule(
																		cameraShowAdvance,
																		tmpList);

													}
												}

												msg.what = 345346;
												msg.arg1 = retValue;
												handler.sendMessage(msg);

											}
										});
								workThread.start();

							}
						});
						textView.setText(getString(R.string.my_delete_accessory));
						dialogView.show();
					}
				});


				textClickToSetSensor.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						// The chosen model and the new module record are reset on every opening of
						// the dialog, so an earlier selection is never carried over.
						modelUnknownType = "";
						modulteAdd = new RFModuleInfo();

						final Dialog dialogView = new Dialog(
								AccountNewMainActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						// remove Title Bar
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						// inflate layout
						dialogView.setContentView(R.layout.account_dialog_one_edittext_select);
						dialogView.setCancelable(false);

						// get layout's control
						TextView textView = (TextView) dialogView.findViewById(R.id.textView1);
						textView.setText(getString(R.string.my_error_select_sensor_model));
						final EditText editText = (EditText) dialogView.findViewById(R.id.editText1);
						editText.setEnabled(false);
						editText.setText("");
						final ImageView imageViewSensor = (ImageView) dialogView.findViewById(R.id.imageView33);

						Button buttonList = (Button) dialogView.findViewById(R.id.button3);
						buttonList.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								new AlertDialog.Builder(AccountNewMainActivity.this)
								.setTitle("").setIcon(R.drawable.ic_launcher)
								.setItems(AccountAccessoryAddActivity.modelTypeList, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int i) {
										ValtaBexApplication.MyLog("i", "myu", "i" + i);
										editText.setText(AccountAccessoryAddActivity.modelTypeList[i]);
										imageViewSensor.setVisibility(View.VISIBLE);
										// The list index selects the model, category and enable
										// value that the module is added with. Indices 0 to 9 are
										// handled, with index 2 tested last. Any other index
										// leaves the model empty.
										if (i == 0){
											modelUnknownType = "RC10";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(48);
											modulteAdd.setEnable(2);
											imageViewSensor.setImageResource(R.drawable.rc10);
										}
										else if (i == 1) {
											modelUnknownType = "PD20";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(41);
											modulteAdd.setEnable(1);
											imageViewSensor.setImageResource(R.drawable.pd20);
										} else if (i == 3) {
											modelUnknownType = "MS10";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(40);
											modulteAdd.setEnable(1);
											imageViewSensor.setImageResource(R.drawable.ms10);
										} else if (i == 4) {
											modelUnknownType = "SD50";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(42);
											modulteAdd.setEnable(2);
											imageViewSensor.setImageResource(R.drawable.sd50);
										} else if (i == 5) {
											modelUnknownType = "GD10";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(44);
											modulteAdd.setEnable(2);
											imageViewSensor.setImageResource(R.drawable.gd10);
										} else if (i == 6) {
											modelUnknownType = "SR30";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(49);
											modulteAdd.setEnable(0);
											imageViewSensor.setImageResource(R.drawable.sr30);
										} else if (i == 7) {
											modelUnknownType = "EB30";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(47);
											modulteAdd.setEnable(2);
											imageViewSensor.setImageResource(R.drawable.eb30);
										} else if (i == 8) {
											modelUnknownType = "WD10";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(51);
											modulteAdd.setEnable(1);
											imageViewSensor.setImageResource(R.drawable.wd10);
										} else if (i == 9) {
											modelUnknownType = "SK01";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(43);
											modulteAdd.setEnable(0);
											imageViewSensor.setImageResource(R.drawable.sk01);
										}
										else if (i == 2) {
											modelUnknownType = "PD50";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(41);
											modulteAdd.setEnable(1);
											imageViewSensor.setImageResource(R.drawable.pd50);
										}
										// Once a model is chosen, the new record takes over the
										// unknown sensor's channel and ID, so the add request is
										// sent for the same slot.
										if (modelUnknownType
												.length() > 0) {
											modulteAdd.setChannel(tmpRFInfo
													.getChannel());
											modulteAdd.setID(tmpRFInfo.getID());
										}
									}
								}).show();
							}
						});
						Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
						Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);

						buttonCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialogView.dismiss();
							}
						});
						buttonConfirm.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Confirming with no model chosen shows an error and keeps the
								// selection dialog open.
								if (modelUnknownType.length() == 0) {
									final Dialog dialogViewError = new Dialog(AccountNewMainActivity.this,
											android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
									// remove Title Bar
									dialogViewError.requestWindowFeature(Window.FEATURE_NO_TITLE);
									// inflate layout
									dialogViewError.setContentView(R.layout.account_dialog);
									dialogViewError.setCancelable(false);

									// get layout's control
									TextView textView = (TextView) dialogViewError
											.findViewById(R.id.textView2);

									Button buttonCancel = (Button) dialogViewError
											.findViewById(R.id.button1);
									buttonCancel
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											dialogViewError.dismiss();
										}
									});

									String descriptionText = getString(R.string.my_error_select_sensor_model);

									textView.setText(descriptionText);

									dialogViewError.show();
								} else {
									dialogView.dismiss();

									isProgress = true;
									setUIToWait(true);

									final Thread workThread = new Thread(new Runnable() {
										public void run() {

											Message msg = new Message();			msg.arg2 = ++requestSeq;

											ValtaBexApplication.CheckmCamCtrlClient(account, password,	getApplicationContext());
											// RequestAddRFModule sends the record built from the
											// dialog. Its result reaches the handler under the add
											// message code.
											int retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraShowAdvance,modulteAdd);
											while (retValue == -1113 || retValue == -1114 || retValue == -1117) {
												if (retValue == -1117) {
													retValue = 0;
												} else {
													ValtaBexApplication.CheckmCamCtrlClient(account,password, getApplicationContext());
													retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
												}
												if (retValue == 0) {
													ValtaBexApplication.CheckmCamCtrlClient(account,password, getApplicationContext());
													retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraShowAdvance,modulteAdd);
												}
											}
											msg.what = 84394534;
											msg.arg1 = retValue;
											handler.sendMessage(msg);
										}
									});
									workThread.start();
								}
							}
						});

						dialogView.show();
					}
				});
				buttonSetUnkown.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						modelUnknownType = "";
						modulteAdd = new RFModuleInfo();

						final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						// remove Title Bar
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						// inflate layout
						dialogView.setContentView(R.layout.account_dialog_one_edittext_select);
						dialogView.setCancelable(false);

						// get layout's control
						TextView textView = (TextView) dialogView.findViewById(R.id.textView1);
						textView.setText(getString(R.string.my_error_select_sensor_model));
						final EditText editText = (EditText) dialogView.findViewById(R.id.editText1);
						editText.setEnabled(false);
						editText.setText("");
						final ImageView imageViewSensor = (ImageView) dialogView.findViewById(R.id.imageView33);

						Button buttonList = (Button) dialogView.findViewById(R.id.button3);
						buttonList.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								new AlertDialog.Builder(AccountNewMainActivity.this)
								.setTitle("")
								.setIcon(R.drawable.ic_launcher)
								.setItems(AccountAccessoryAddActivity.modelTypeList,
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int i) {
										ValtaBexApplication.MyLog("i", "myu", "i" + i);
										editText.setText(AccountAccessoryAddActivity.modelTypeList[i]);
										imageViewSensor.setVisibility(View.VISIBLE);
										if (i == 0) {
											modelUnknownType = "RC10";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(48);
											modulteAdd.setEnable(2);
											imageViewSensor.setImageResource(R.drawable.rc10);
										} else if (i == 1) {
											modelUnknownType = "PD20";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(41);
											modulteAdd.setEnable(1);
											imageViewSensor.setImageResource(R.drawable.pd20);
										} else if (i == 3) {
											modelUnknownType = "MS10";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(40);
											modulteAdd.setEnable(1);
											imageViewSensor
											.setImageResource(R.drawable.ms10);
										} else if (i == 4) {
											modelUnknownType = "SD50";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(42);
											modulteAdd.setEnable(2);
											imageViewSensor
											.setImageResource(R.drawable.sd50);
										} else if (i == 5) {
											modelUnknownType = "GD10";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(44);
											modulteAdd.setEnable(2);
											imageViewSensor
											.setImageResource(R.drawable.gd10);
										} else if (i == 6) {
											modelUnknownType = "SR30";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(49);
											modulteAdd.setEnable(0);
											imageViewSensor
											.setImageResource(R.drawable.sr30);
										} else if (i == 7) {
											modelUnknownType = "EB30";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(47);
											modulteAdd.setEnable(2);
											imageViewSensor
											.setImageResource(R.drawable.eb30);
										} else if (i == 8) {
											modelUnknownType = "WD10";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(51);
											modulteAdd.setEnable(1);
											imageViewSensor
											.setImageResource(R.drawable.wd10);
										} else if (i == 9) {
											modelUnknownType = "SK01";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(43);
											modulteAdd.setEnable(0);
											imageViewSensor
											.setImageResource(R.drawable.sk01);
										} else if (i == 2) {
											modelUnknownType = "PD50";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(41);
											modulteAdd.setEnable(1);
											imageViewSensor
											.setImageResource(R.drawable.pd50);
										}
										if (modelUnknownType
												.length() > 0) {
											modulteAdd.setChannel(tmpRFInfo
													.getChannel());
											modulteAdd.setID(tmpRFInfo
													.getID());
										}
									}
								}).show();

							}
						});
						Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
						Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);

						buttonCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialogView.dismiss();
							}
						});
						buttonConfirm.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if (modelUnknownType.length() == 0) {
									final Dialog dialogViewError = new Dialog(
											AccountNewMainActivity.this,
											android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
									// remove Title Bar
									dialogViewError
									.requestWindowFeature(Window.FEATURE_NO_TITLE);
									// inflate layout
									dialogViewError
									.setContentView(R.layout.account_dialog);
									dialogViewError.setCancelable(false);

									// get layout's control
									TextView textView = (TextView) dialogViewError
											.findViewById(R.id.textView2);

									Button buttonCancel = (Button) dialogViewError
											.findViewById(R.id.button1);
									buttonCancel
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(
												View arg0) {
											dialogViewError.dismiss();
										}
									});

									String descriptionText = getString(R.string.my_error_select_sensor_model);

									textView.setText(descriptionText);

									dialogViewError.show();
								} else {
									dialogView.dismiss();

									isProgress = true;
									setUIToWait(true);

									final Thread workThread = new Thread(new Runnable() {
										public void run() {

											Message msg = new Message();
											msg.arg2 = ++requestSeq;

											ValtaBexApplication
											.CheckmCamCtrlClient(
													account,
													password,
													getApplicationContext());

											int retValue = ValtaBexApplication.mCamCtrlClient
													.RequestAddRFModule(
															cameraShowAdvance,
															modulteAdd);

											while (retValue == -1113
													|| retValue == -1114
													|| retValue == -1117) {
												if (retValue == -1117) {
													retValue = 0;
												} else {

													ValtaBexApplication
													.CheckmCamCtrlClient(
															account,
															password,
															getApplicationContext());

													retValue = ValtaBexApplication.mCamCtrlClient
															.RequestLogin(
																	account,
																	password,
																	SystemParameterUtil
																	.getCountry(getApplicationContext()));
												}
												if (retValue == 0) {

													ValtaBexApplication
													.CheckmCamCtrlClient(
															account,
															password,
															getApplicationContext());

													retValue = ValtaBexApplication.mCamCtrlClient
															.RequestAddRFModule(
																	cameraShowAdvance,
																	modulteAdd);
												}
											}

											msg.what = 84394534;
											msg.arg1 = retValue;
											handler.sendMessage(msg);
										}
									});
									workThread.start();
								}
							}
						});

						dialogView.show();
					}
				});
			}

			text2.setText(alarmSource);
			// Any exception from the database reads or the dialog is caught and ignored, and the
			// row is still returned.
			try {
				ArrayList<Long> listSensorLow = new ArrayList<Long>();
				ArrayList<String> listSensorLowDev = new ArrayList<String>();
				// Without a helper the two lists stay empty and no low-voltage notice is shown.
				if(SQLHelper!=null)
					SQLHelper.getSensorLowVoltageNew(db, listSensorLowDev, listSensorLow);

				for (int i = 0; i < listSensorLow.size(); i++) {

					ValtaBexApplication.MyLog("mlog", "myu", "listSensorLow " + String.valueOf(listSensorLow.get(i)));

					// The mask ignores the lowest 4 bits of the ID. For example, stored 0x123456
					// and module 0x12345A are treated as the same sensor.
					long mask = 0xfffffffffffffff0l;

					if( ((listSensorLow.get(i) & mask) == (tmpInfo.getID() & mask)  )){
						ValtaBexApplication.MyLog("mlog", "myu", "Exist listSensorLow " + String.valueOf(listSensorLow.get(i)));

						// The stored record is cleared before the dialog is shown, so each
						// low-voltage notice appears only once.
						SQLHelper.clearSensorLowVoltageNew(db, listSensorLowDev.get(i), listSensorLow.get(i));


						final Dialog dialogView = new Dialog( AccountNewMainActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						// remove Title Bar
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						// inflate layout
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);

						// get layout's control
						TextView textView = (TextView) dialogView.findViewById(R.id.textView2);

						Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
						buttonCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {

								dialogView.dismiss();

							}
						});

						// The notice uses text1, text2 and text3 as already filled in above, so it
						// must come after those setText calls.
						String descriptionText = listSensorLowDev.get(i) + ":" + text2.getText() + " [" + text1.getText() + "] (" + text3.getText() + ") " + getString(R.string.my_sensor_low_voltage_2);

						textView.setText(descriptionText);

						dialogView.show();
					}

				}
			}catch (Exception e){

			}


			return view;

		}

	}

	/**
	 * List adapter for lock modules; recordList is the same list passed to the superclass, so
	 * position indexes line up with getItem.
	 */
	class AccountModuleListItemAdapterLock extends ArrayAdapter<AccountCameraListActivity.MY_MODULE> {
    	AccountModuleListItemAdapterLock myThis = this;
 		List<AccountCameraListActivity.MY_MODULE> recordList = null;
 		public AccountModuleListItemAdapterLock(Context context, int textViewResourceId,
 				List<AccountCameraListActivity.MY_MODULE> objects) {
 			super(context, textViewResourceId, objects);
 			recordList = objects;
 		}

 		@Override
 		public View getView(final int position, View convertView, ViewGroup parent) {
 			View view = convertView;
 			LayoutInflater inflater = LayoutInflater
 					.from(getContext());
 			
 			if (view == null){
 				view = inflater.inflate(R.layout.account_lock_item, null);
 			}
 			{
 				
 				ImageView imageArm = (ImageView)view.findViewById(R.id.imageView78a);
 				ImageView imageDisarm = (ImageView)view.findViewById(R.id.imageView78b);
 				ImageView imageIcon = (ImageView)view.findViewById(R.id.imageView75);
 				AccountCameraListActivity.MY_MODULE tmpInfoMy = recordList.get(position);
 				// These three values are final so the click listeners and worker threads created
 				// below can capture the module belonging to this position.
 				final RFModuleCustomInfo tmpInfo = recordList.get(position).customInfo;
 				final RFModuleInfo tmpInfoDevice = recordList.get(position).info;
 				
 				if (tmpInfo != null)
 				{
 					// This field holds whichever row was bound last, not the selected one; the
 					// record click handler below overwrites it with the tapped module's ID before
 					// it is used.
 					moduleIDLock = tmpInfo.getID();
 					ValtaBexApplication.MyLog("mlog", "myu", "moduleIDLock " + moduleIDLock);
 					
 					if (tmpInfo.getModel().startsWith("DB2"))
 					{
 						imageIcon.setImageResource(R.drawable.db2);
 					}
 					else if (tmpInfo.getModel().startsWith("GY01"))
 					{
 						imageIcon.setImageResource(R.drawable.gy01);
 					}
 				}
 				
 				TextView textName = (TextView)view.findViewById(R.id.textViewlockname);		
 				// The name is cleared first for the same recycling reason, since customInfo may be
 				// null and the old title would otherwise stay.
 				textName.setText("");
 				if (tmpInfoMy.customInfo != null)
 				{
 					textName.setText(tmpInfoMy.customInfo.getChannel_title());
 				}
 				
 				final TextView textArmDisarm = (TextView)view.findViewById(R.id.textView151);
 				final ImageView imageLowBatt = (ImageView)view.findViewById(R.id.imageView76);
 				final ImageView imageAlarm = (ImageView)view.findViewById(R.id.imageView77);
 				final ImageView imageBattLevel = (ImageView)view.findViewById(R.id.imageView88);
 				
 				TextView textRecord = (TextView)view.findViewById(R.id.textView138);	
 				textRecord.setOnClickListener(new View.OnClickListener() 
 		        {
 		     	    public void onClick(View v) 
 		     	    {
 		     	    	moduleIDLock = tmpInfo.getID();
 		     	    	moduleNameLock = tmpInfo.getChannel_title();
 		     	    	ValtaBexApplication.MyLog("mlog", "myu", "textRecord.setOnClickListener tmpInfo.getChannel_title() " + tmpInfo.getChannel_title());
 		     	    	ValtaBexApplication.MyLog("mlog", "myu", "textRecord.setOnClickListener tmpInfo.getModule_alias() " + tmpInfo.getModule_alias());
 		     	    	
 		     	    	OnClickLockRecordList(null);
 		     	    } 
 		        });
 				
 				if (tmpInfoDevice != null)
 				{
 					ValtaBexApplication.MyLog("mlog", "myu", "lock tmpInfoDevice.getEnable()" + tmpInfoDevice.getEnable());
 					if (tmpInfoDevice.getEnable() == 1)
 					{
 						imageArm.setImageResource(R.drawable.account_lock_button1);
 						imageDisarm.setImageResource(R.drawable.account_lock_button2_off);
 						textArmDisarm.setText(R.string.my_accept_alarm);
 					}
 					else if (tmpInfoDevice.getEnable() == 0)
 					{
 						imageArm.setImageResource(R.drawable.account_lock_button1_off);
 						imageDisarm.setImageResource(R.drawable.account_lock_button2);
 						textArmDisarm.setText(R.string.my_lock_no_disturb);
 					}   				
 				}
 				
				// Visibility is reset on every bind because convertView may be a recycled row;
				// without the reset, icons from a previous module would leak into this one.
				imageLowBatt.setVisibility(View.GONE);    								
 				imageAlarm.setVisibility(View.GONE);
 				
 				if (ValtaBexApplication.isLockSupported == 1)
 				{
					MyLockBaseInfo_n tmpLockInfo = null;
					// The scan is linear and takes the first entry whose moduleID matches; later
					// duplicates for the same module are ignored.
					for (int i = 0; i < listLockBaseInfo.size(); i++)
					{
						// This assumes customInfo is non-null. A module without customInfo throws
						// a NullPointerException here, because the null check above only guards
						// the icon and name.
						if (listLockBaseInfo.get(i).moduleID.longValue() == tmpInfoMy.customInfo.getID())
						{
							tmpLockInfo = listLockBaseInfo.get(i);
							break;
						}						    						
					}
						
					if (tmpLockInfo != null)
					{
						int isOfflineCheck = 0;
						// The GMT zone does not change getTimeInMillis, which is always UTC epoch
						// time; the zone only matters for calendar field values.
						Calendar rightNow = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
						long currentTime = rightNow.getTimeInMillis();
						ValtaBexApplication.MyLog("mlog", "myu", "lock time check " + currentTime + " " + tmpLockInfo.info.dev_time);
						
						// device counts as offline when its last report is older than 6 hours
						if (currentTime > tmpLockInfo.info.dev_time + 6 * 3600 * 1000L)
						{
							isOfflineCheck = 1;
						}
						
						ValtaBexApplication.MyLog("mlog", "myu", "lock time check isOfflineCheck " + currentTime + " " + tmpLockInfo.info.dev_time + " " + isOfflineCheck);
						
						ValtaBexApplication.MyLog("mlog", "myu", "tmpLockInfo.info.low_vol_mark " + tmpLockInfo.info.low_vol_mark);
						// The high nibble of low_vol_mark is masked here, so bitLowV is one of
						// 0x00, 0x10 ... 0xF0 and can never equal 0x01; the low-battery icon is
						// only shown if this comparison is met.
						int bitLowV = tmpLockInfo.info.low_vol_mark & 0xf0;
						ValtaBexApplication.MyLog("mlog", "myu", "tmpLockInfo.info.low_vol_mark bitLowV " + bitLowV);
							
						if (bitLowV == 0x01)
						{
							imageLowBatt.setVisibility(View.VISIBLE);    								
						}
						
						// Battery level is the low seven bits of the same field, giving a range of
						// 0 to 127; for example a mark of 0x95 yields a level of 0x15, which is
						// 21.
						int battLevel = tmpLockInfo.info.low_vol_mark & 0x7f;
						ValtaBexApplication.MyLog("mlog", "myu", "tmpLockInfo.info.low_vol_mark battLevel " + battLevel);
						
						ImageView imageLockOffline = (ImageView)view.findViewById(R.id.imageView89);
					
						imageLockOffline.setVisibility(View.GONE);
							
						// The offline state overrides the battery and alarm indicators, and it
						// does so after they were set above, so offline rows never show a
						// low-battery icon.
						if (isOfflineCheck == 1)
						{
							textArmDisarm.setText(R.string.my_lock_offline);
							imageLockOffline.setVisibility(View.VISIBLE);
							imageLowBatt.setVisibility(View.GONE);    								
							imageAlarm.setVisibility(View.GONE);
							imageBattLevel.setVisibility(View.GONE);
						}
					}
 				}
 				
 				FrameLayout layoutLockDetail = (FrameLayout)view.findViewById(R.id.layoutLockDetail);
 				layoutLockDetail.setOnClickListener(new View.OnClickListener() 
         		{
          	        public void onClick(View v) 
          	        {
          	        	// The detail screen receives the device ID, module ID and title, plus the
          	        	// account credentials it needs to open its own session.
          	        	Intent intent = new Intent(AccountNewMainActivity.this, AccountLockDetailActivity.class);

         	        	Bundle bundle = new Bundle();
         	        	bundle.putString("deviceID", currentDeviceInfo.id);
         	        	bundle.putLong("moduleID", tmpInfoMy.customInfo.getID());
         	        	bundle.putString("moduleName", tmpInfoMy.customInfo.getChannel_title());
         	        	bundle.putString("account", account);
 	        	      	bundle.putString("password", password);
         	        	intent.putExtras(bundle);
         	        	startActivity(intent);	
          	        }
          	    });		
 				
 				FrameLayout layoutLockArm = (FrameLayout)view.findViewById(R.id.layoutLockArm);
        		layoutLockArm.setOnClickListener(new View.OnClickListener()
        		{
        		    @Override
        		    public void onClick(View v)
        		    {
        		    	// isProgress is static, so the busy flag is shared across every instance
        		    	// of this activity until the handler clears it.
        		    	isProgress = true;
        		        setUIToWait(true);
        		        
        				Thread workThreadStatus = new Thread(new Runnable()		
        				{	
        					public void run()
        					{
        						Message msg = new Message();
        						// requestSeq is a static counter that is incremented on a worker
        						// thread without any locking. Two taps made close together can
        						// therefore read the same value, so arg2 is not guaranteed to be
        						// unique per request.
        						requestSeq++;
        						msg.arg2 = requestSeq;
        						
								// Arming sends enable=1 and on/off=1 together; disarming sends 0
								// and 0.
								int tmpONOff = 1;
								int tmpEnable = 1;
								
								int retValue = -1;
								
								ArrayList<String> ids = new ArrayList<String>();
								ids.add("" + tmpInfo.getID());
						
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance,  ids, tmpEnable , tmpONOff);

				        		// retry after re-login while the session is not ready
				        		while ((retValue == -1113) || (retValue == -1114) || (retValue == -1117)) 
				        		{
				        			if (retValue == -1117)
				        			{
				        				retValue = 0;
				        			}
				        			else
				        			{
										ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
										
										retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
				        			}
									
									if (retValue == 0) 
									{
										ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
										retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, ids, tmpEnable , tmpONOff);
									}
				        		}
				        		
				        		// 3002 marks the result of an arm request. arg1 carries the final
				        		// return code after any retries, and obj carries the module ID as
				        		// a Long, which the handler uses to match the result back to the
				        		// row.
				        		msg.what = 3002;
        						msg.arg1 = retValue;
        						msg.obj = tmpInfo.getID();
        						msg.arg1 = retValue;
				        		handler.sendMessage(msg);
        					}
        				});
        	    		
        				workThreadStatus.start();
        		    }
        		});
        		
 				FrameLayout layoutLockDisarm = (FrameLayout)view.findViewById(R.id.layoutLockDisarm);
 				layoutLockDisarm.setOnClickListener(new View.OnClickListener()
        		{
        		    @Override
        		    public void onClick(View v)
        		    {
        		    	isProgress = true;
        		        setUIToWait(true);
        		        
        				Thread workThreadStatus = new Thread(new Runnable()		
        				{	
        					public void run()
        					{
        						Message msg = new Message();
        						requestSeq++;
        						msg.arg2 = requestSeq;
        						
        						int tmpONOff = 0;
								int tmpEnable = 0;
								
								int retValue = -1;
								
								ArrayList<String> ids = new ArrayList<String>();
								ids.add("" + tmpInfo.getID());
						
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance,  ids, tmpEnable , tmpONOff);

				        		// retry after re-login while the session is not ready
				        		while ((retValue == -1113) || (retValue == -1114) || (retValue == -1117)) 
				        		{
				        			if (retValue == -1117)
				        			{
				        				retValue = 0;
				        			}
				        			else
				        			{
										ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
										
										retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
				        			}
									
									if (retValue == 0) 
									{
										ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
										retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, ids, tmpEnable , tmpONOff);
									}
				        		}
				        		
				        		// 3003 marks the result of a disarm request, with the same arg1
				        		// and obj layout as the arm message.
				        		msg.what = 3003;
        						msg.arg1 = retValue;
        						msg.obj = tmpInfo.getID();
        						msg.arg1 = retValue;
				        		handler.sendMessage(msg);
        					}
        				});
        	    		
        				workThreadStatus.start();
        		    }
        		});
        		
 				FrameLayout layoutLockOneTimePassword = (FrameLayout)view.findViewById(R.id.layoutLockOneTimePassword);
        		layoutLockOneTimePassword.setOnClickListener(new View.OnClickListener() 
        		{
         	        public void onClick(View v) 
         	        {
         	        	Intent intent = new Intent(AccountNewMainActivity.this, AccountLockOTPasswordActivity.class);
	
        	        	Bundle bundle = new Bundle();
        	        	bundle.putString("deviceID", currentDeviceInfo.id);
        	        	bundle.putLong("moduleID", tmpInfoMy.customInfo.getID());
        	        	bundle.putString("account", account);
	        	      	bundle.putString("password", password);
        	        	intent.putExtras(bundle);
        	        	startActivity(intent);	
         	        }
         	    });
        		
        		FrameLayout layoutLockUser = (FrameLayout)view.findViewById(R.id.layoutLockUser);
        		layoutLockUser.setOnClickListener(new View.OnClickListener() 
         		{
          	        public void onClick(View v) 
          	        {
          	        	Intent intent = new Intent(AccountNewMainActivity.this, AccountLockUserActivity.class);

         	        	Bundle bundle = new Bundle();
         	        	bundle.putString("deviceID", currentDeviceInfo.id);
         	        	bundle.putLong("moduleID", tmpInfoMy.customInfo.getID());
         	        	bundle.putString("account", account);
	        	      	bundle.putString("password", password);
         	        	intent.putExtras(bundle);
         	        	startActivity(intent);	
          	        }
          	    });
        		
            	LinearLayout layoutAdvance = (LinearLayout)view.findViewById(R.id.layoutAdvance);
            	
            	Button buttonShowAdvance = (Button)view.findViewById(R.id.button5);
  				Button buttonHideAdvance = (Button)view.findViewById(R.id.button7);
  				Button buttonShowAdvanceLayout = (Button)view.findViewById(R.id.button68);
  				Button buttonHideAdvanceLayout = (Button)view.findViewById(R.id.button69);
  				
  				// listLockShowAdvance stores the IDs of modules whose advanced panel is expanded.
  				// The expanded state is kept per module ID rather than per row position, so it
  				// stays correct when views are recycled or rows reorder.
  				boolean isExistAdvance = false;
         	    for (int i = 0; i < listLockShowAdvance.size(); i ++)
                {
         	    	if (listLockShowAdvance.get(i).longValue() == tmpInfoMy.customInfo.getID())    						
         	    	{
         	    		isExistAdvance = true;
         	    		break;
         	    	}
                } 
         	    
         	    if (isExistAdvance)
         	    {
         	    	layoutAdvance.setVisibility(View.VISIBLE);
         	    	
         	    	buttonHideAdvance.setVisibility(View.VISIBLE);
         	    	buttonHideAdvanceLayout.setVisibility(View.VISIBLE);
         	    	
         	    	buttonShowAdvance.setVisibility(View.GONE);
         	    	buttonShowAdvanceLayout.setVisibility(View.GONE);
         	   	}
         	    else
         	    {
         	    	layoutAdvance.setVisibility(View.GONE);
         	    	
  	        		buttonHideAdvance.setVisibility(View.GONE);
  	        		buttonHideAdvanceLayout.setVisibility(View.GONE);
  	        		
  	        		buttonShowAdvance.setVisibility(View.VISIBLE);
  	    	    	buttonShowAdvanceLayout.setVisibility(View.VISIBLE);
         	    }     	    
         	    
         	   buttonShowAdvanceLayout.setOnClickListener(new View.OnClickListener() 
	 	           {
	 	     	        public void onClick(View v) 
	 	     	        {
	 	     	        	
	 	     	        	ValtaBexApplication.MyLog("mlog", "myu", "lock buttonShowAdvanceLayout");

	 	     	        	boolean isExist = false;
	 	     	        	for (int i = 0; i < listLockShowAdvance.size(); i ++)
	 	                  	{
	 	     	        		if (listLockShowAdvance.get(i).longValue() == tmpInfoMy.customInfo.getID())
	 	     	        		{
	 	     	        			isExist = true;
	 	     	        			break;
	 	     	        		}   			
	 	                  	} 
	 	     	        	
	 	     	        	// The ID is only added if it is absent, so repeated taps do not create
	 	     	        	// duplicates; this keeps the single remove in the hide handler
	 	     	        	// sufficient.
	 	     	        	if (isExist == false)
	 	     	        		listLockShowAdvance.add(tmpInfoMy.customInfo.getID());

	    	        		adapterAccessoryLock.notifyDataSetChanged();
	    	        		// Expanding a row changes its height. The ListView sits inside a
	    	        		// ScrollView, so its height has to be recomputed after
	    	        		// notifyDataSetChanged, otherwise the new content gets clipped.
	    	        		setListViewHeightBasedOnItems(listLock);
	    	        		
	    	        		// The 300 ms delay lets layout finish before scrolling 150 px to
	    	        		// reveal the expanded panel; the isFinishing check avoids touching the
	    	        		// view after the activity is closing.
	    	        		handler.postDelayed(new Runnable()
	 	                   		{
	 	                     		public void run() 
	 	                     		{
	 	                     			if (!isFinishing())
	 	                     			{
	 	                     				myScrollView.smoothScrollBy(0, 150);
									}
	 	                     		}
	 	                   		}, 300);	
	 	     	        } 
	 	           });
	 	           
         	   buttonHideAdvanceLayout.setOnClickListener(new View.OnClickListener() 
	 	           {
	 	     	        public void onClick(View v) 
	 	     	        {
	 	     	        	
	 	     	        	ValtaBexApplication.MyLog("mlog", "myu", "lock buttonHideAdvanceLayout");
	 	     	        	
	 	     	        	for (int i = 0; i < listLockShowAdvance.size(); i ++)
	 	                  	{
	 	     	        		if (listLockShowAdvance.get(i).longValue() == tmpInfoMy.customInfo.getID())
	 	     	        		{
	 	     	        			// The loop breaks right after removing, which avoids skipping
	 	     	        			// the element that shifts into index i and relies on the list
	 	     	        			// holding at most one copy.
	 	     	        			listLockShowAdvance.remove(i);
	 	     	        			break;
	 	     	        		}   			
	 	                  	} 
	 	     	        	
	    	        		adapterAccessoryLock.notifyDataSetChanged();
	    	        		setListViewHeightBasedOnItems(listLock);
	 	     	        } 
	 	           });
 			}
         	
 			return view;
 		}	
 	}

	/*
	 * Builds each row of the notification list, choosing the text and icons
	 * from the message code and looking up camera and sensor names.
	 */
	class NotificatoinItemAdapterNew extends ArrayAdapter<SystemMessage> {

		public NotificatoinItemAdapterNew(Context context,
				int textViewResourceId, List<SystemMessage> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ValtaBexApplication.MyLog("e", "myu", "getView " + position);
			LayoutInflater inflater = LayoutInflater.from(getContext());
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_notification_item_new, null);

			}

			ArrayList<AccountCameraListActivity.AccountCameraInfo> cameraList = myDevList;

			SystemMessage tmpMessage = recordNotifications.get(position);

			TextView viewTime = (TextView) convertView
					.findViewById(R.id.textView2);
			TextView viewCamera = (TextView) convertView
					.findViewById(R.id.textView1);
			TextView viewName = (TextView) convertView
					.findViewById(R.id.textView4);
			TextView viewType = (TextView) convertView
					.findViewById(R.id.textView5);

			ImageView imageAlarmWireless = (ImageView) convertView
					.findViewById(R.id.imageView1);
			ImageView imageAlarmMotion = (ImageView) convertView
					.findViewById(R.id.imageView2);

			imageAlarmWireless
					.setImageResource(R.drawable.account_icon_message);
			imageAlarmMotion
					.setImageResource(R.drawable.account_icon_message);

			String myMessage = "";
			String myMessageTop = "";
			String myMessageBottom = "";

			String Language = getLocalLanguage();

			Long tmpTimestamp = (long) 0;

			try {

				ValtaBexApplication.MyLog("e", "myu",
						"tmpMessage" + tmpMessage.getMsg_content());

				JSONObject jsonObject = new JSONObject(
						tmpMessage.getMsg_content());

				String live_m;
				JSONObject msg;
				msg = jsonObject;

				live_m = msg.getString("_msg");

				int MsgCode = msg.getInt("_msg_code");
				if (MsgCode == 1) {
					ValtaBexApplication.MyLog("e", "myu", "_msg_code 1");

					JSONObject jsonObjectMsg = new JSONObject(live_m);

					String devID = jsonObjectMsg.getString("dev_id");
					String devName = jsonObjectMsg.getString("dev_name");
					String userID = jsonObjectMsg.getString("user_id");
					String userName = jsonObjectMsg.getString("user_name");

					Long timestamp = jsonObjectMsg.getLong("timestamp");

					tmpTimestamp = timestamp * 1000l;

					ValtaBexApplication.MyLog("e", "myu", "devID" + devID);
					ValtaBexApplication.MyLog("e", "myu", "devName" + devName);
					ValtaBexApplication.MyLog("e", "myu", "userID" + userID);
					ValtaBexApplication.MyLog("e", "myu", "userName" + userName);
					ValtaBexApplication.MyLog("e", "myu", "timestamp" + timestamp);

					myMessageTop = devID;

					boolean isSet = false;
					for (int i = 0; i < cameraList.size(); i++) {
						if (cameraList.get(i).id.equals(devID)) {
							devName = cameraList.get(i).name;
							isSet = true;
							break;
						}
					}

					if (isSet == false) {
						// get name from db

						try {
							Cursor cursorCountry = SQLHelper
									.GetAccountCameraName(db, devID);

							if (cursorCountry != null) {
								if (cursorCountry.getCount() > 0) {
									cursorCountry.moveToFirst();

									String deviceName = cursorCountry
											.getString(0);
									if (deviceName != null) {
										devName = deviceName;
									}

								}
								cursorCountry.close();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					myMessage = devName;

					if (Language.contains("zh_CN")) {
						myMessageBottom = "好友 " + userName + " 正在观看现场视频";
					} else {
						myMessageBottom = "" + userName
								+ " is watching live view";
					}

				} else if (MsgCode == 2) {

					JSONObject jsonObjectMsg = new JSONObject(live_m);

					String devID = jsonObjectMsg.getString("dev_id");
					String devName = jsonObjectMsg.getString("dev_name");

					Long timestamp = jsonObjectMsg.getLong("timestamp");

					tmpTimestamp = timestamp * 1000l;

					myMessageTop = devID;

					boolean isSet = false;
					for (int i = 0; i < cameraList.size(); i++) {
						if (cameraList.get(i).id.equals(devID)) {
							devName = cameraList.get(i).name;
							isSet = true;
							break;
						}
					}

					if (isSet == false) {
						// get name from db

						try {
							Cursor cursorCountry = SQLHelper
									.GetAccountCameraName(db, devID);

							if (cursorCountry != null) {
								if (cursorCountry.getCount() > 0) {
									cursorCountry.moveToFirst();

									String deviceName = cursorCountry
											.getString(0);
									if (deviceName != null) {
										devName = deviceName;
									}

								}
								cursorCountry.close();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					myMessage = devName;

					if (Language.contains("zh_CN")) {
						myMessageBottom = "设备视频连接失效，请检查网络";
					} else {
						myMessageBottom = "Device is not connected to network";
					}

					imageAlarmWireless
							.setImageResource(R.drawable.account_notification_left_2);
					imageAlarmMotion

					.setImageResource(R.drawable.account_notification_left_2);

				} else if (MsgCode == 3) {

					JSONObject jsonObjectMsg = new JSONObject(live_m);

					String userID = jsonObjectMsg.getString("user_id");
					String userName = jsonObjectMsg.getString("user_name");

					String devOS = jsonObjectMsg.getString("dev_os");

					String ipAddress = jsonObjectMsg.getString("ip");

					Long timestamp = jsonObjectMsg.getLong("timestamp");

					tmpTimestamp = timestamp * 1000l;

					myMessageTop = userID;

					myMessage = userName;

					if (Language.contains("zh_CN")) {
						if (devOS.equals("android")) {
							myMessageBottom = "使用安卓手机异常登录，如非本人操作，请尽快修改账户密码";
						} else if (devOS.equals("ios") || devOS.equals("iphone")) {
							myMessageBottom = "使用苹果手机异常登录，如非本人操作，请尽快修改账户密码";
						} else {
							myMessageBottom = "使用其他手机异常登录，如非本人操作，请尽快修改账户密码";
						}
					} else {
						myMessageBottom = "login using different phone";
					}

					imageAlarmWireless
							.setImageResource(R.drawable.account_notification_left_2);
					imageAlarmMotion

					.setImageResource(R.drawable.account_notification_left_2);

				} else if (MsgCode == 4) {

					JSONObject jsonObjectMsg = new JSONObject(live_m);

					String userID = jsonObjectMsg.getString("user_id");
					String userName = jsonObjectMsg.getString("user_name");

					String devOS = jsonObjectMsg.getString("dev_os");

					Long timestamp = jsonObjectMsg.getLong("timestamp");

					tmpTimestamp = timestamp * 1000l;

					myMessageTop = userID;

					myMessage = userName;

					if (Language.contains("zh_CN")) {
						if (devOS.equals("android")) {
							myMessageBottom = "账户绑定到新的安卓设备，作为常用安全终端";
						} else if (devOS.equals("ios") || devOS.equals("iphone")) {
							myMessageBottom = "账户绑定到新的苹果设备，作为常用安全终端";
						} else {
							myMessageBottom = "账户绑定到新的其他设备，作为常用安全终端";
						}
					} else {
						myMessageBottom = "Account bind to new deivce";
					}

				} else if (MsgCode == 5) {

					JSONObject jsonObjectMsg = new JSONObject(live_m);

					String userID_from = jsonObjectMsg
							.getString("user_id_from");
					String userName_from = jsonObjectMsg
							.getString("user_name_from");

					String userID_to = jsonObjectMsg.getString("user_id_to");

					String devID = jsonObjectMsg.getString("dev_id");
					String devName = jsonObjectMsg.getString("dev_name");

					Long timestamp = jsonObjectMsg.getLong("timestamp");

					tmpTimestamp = timestamp * 1000l;

					boolean isSet = false;
					for (int i = 0; i < cameraList.size(); i++) {
						if (cameraList.get(i).id.equals(devID)) {

							devName = cameraList.get(i).name;
							isSet = true;
							break;
						}
					}

					if (isSet == false) {
						// get name from db

						try {
							Cursor cursorCountry = SQLHelper
									.GetAccountCameraName(db, devID);

							if (cursorCountry != null) {
								if (cursorCountry.getCount() > 0) {
									cursorCountry.moveToFirst();

									String deviceName = cursorCountry
											.getString(0);
									if (deviceName != null) {
										devName = deviceName;
									}

								}
								cursorCountry.close();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					myMessageTop = userID_from;

					myMessage = userName_from;

					if (Language.contains("zh_CN")) {
						myMessageBottom = "分享现场" + devName + " 给您，欢迎访问现场";
					} else {
						myMessageBottom = "share " + devName + "to you";
					}

				} else if (MsgCode == 7) {

					JSONObject jsonObjectMsg = new JSONObject(live_m);

					String devID = jsonObjectMsg.getString("dev_id");
					String devName = jsonObjectMsg.getString("dev_name");

					String userID = jsonObjectMsg.getString("user_id");
					String sp_name = jsonObjectMsg.getString("sp_name");

					Long timestamp = jsonObjectMsg.getLong("timestamp");

					tmpTimestamp = timestamp * 1000l;

					ValtaBexApplication.MyLog("e", "myu", "devID" + devID);
					ValtaBexApplication.MyLog("e", "myu", "devName" + devName);
					ValtaBexApplication.MyLog("e", "myu", "userID" + userID);
					ValtaBexApplication.MyLog("e", "myu", "sp_name" + sp_name);
					ValtaBexApplication.MyLog("e", "myu", "timestamp" + timestamp);

					myMessageTop = devID;

					boolean isSet = false;
					for (int i = 0; i < cameraList.size(); i++) {
						if (cameraList.get(i).id.equals(devID)) {
							devName = cameraList.get(i).name;
							isSet = true;
							break;
						}
					}

					if (isSet == false) {
						// get name from db

						try {
							Cursor cursorCountry = SQLHelper
									.GetAccountCameraName(db, devID);

							if (cursorCountry != null) {
								if (cursorCountry.getCount() > 0) {
									cursorCountry.moveToFirst();

									String deviceName = cursorCountry
											.getString(0);
									if (deviceName != null) {
										devName = deviceName;
									}

								}
								cursorCountry.close();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					myMessage = devName;

					if (Language.contains("zh_CN")) {
						myMessageBottom = "接警中心 " + sp_name + " 正在访问设备";
					} else {
						myMessageBottom = "Alarm Center" + sp_name
								+ " is watching live view";
					}

				} else if (MsgCode == 257) {

					JSONObject jsonObjectMsg = new JSONObject(live_m);

					String devID = jsonObjectMsg.getString("dev_id");
					Long timestamp = jsonObjectMsg.getLong("timestamp");

					tmpTimestamp = timestamp * 1000l;

					myMessageTop = devID;

					if (Language.contains("zh_CN")) {
						myMessageBottom = ""
								+ getText(R.string.MotionDetectionAlarm)
										.toString();
					} else {
						myMessageBottom = ""
								+ getText(R.string.MotionDetectionAlarm)
										.toString();
					}

					imageAlarmWireless
							.setImageResource(R.drawable.account_notifcation_left_1);
					imageAlarmMotion

					.setImageResource(R.drawable.account_notifcation_left_1);

				} else if (MsgCode == 258 || MsgCode == 260) {
					JSONObject jsonObjectMsg = new JSONObject(live_m);

					String devID = jsonObjectMsg.getString("dev_id");
					String moduleID = jsonObjectMsg.getString("module_id");
					Long timestamp = jsonObjectMsg.getLong("timestamp");

					tmpTimestamp = timestamp * 1000l;

					int assist = jsonObjectMsg.getInt("assist");

					int category = jsonObjectMsg.getInt("category");
					String data = jsonObjectMsg.getString("data");

					String moduleType = "";

					if (category == 1 || category == 23 || category == 41) {
						moduleType = getText(R.string.PIRMotionSensor)
								.toString();
					} else if (category == 2 || category == 22) {
						if (data.equals("door_opend")) {
							moduleType = getText(R.string.DoorSensor1)
									.toString();
						} else if (data.equals("door_closed")) {
							moduleType = getText(R.string.DoorSensor2)
									.toString();
						}
					} else if (category == 3 || category == 27
							|| category == 42) {
						moduleType = getText(R.string.SmokeDetector).toString();
					} else if (category == 4 || category == 24
							|| category == 48) {
						moduleType = getText(R.string.RCSOSKey).toString();
					} else if (category == 29 || category == 47) {
						moduleType = getText(R.string.PanicButton).toString();
					} else if (category == 8) {
						moduleType = getText(R.string.PanicButton).toString();
					} else if (category == 9) {
						moduleType = getText(R.string.SOSMedicalHelp)
								.toString();
					} else if (category == 17) {
						moduleType = getText(R.string.Keyboard).toString();
					} else if (category == 25 || category == 44) {
						moduleType = getText(R.string.GasDetector).toString();
					} else if (category == 26 || category == 51) {
						moduleType = getText(R.string.Water_Detector)
								.toString();
					} else if (category == 62) {
						moduleType = getString(R.string.my_sensor_lock)
								.toString();
					} else if (category == 30 || category == 52) {
						moduleType = getText(R.string.GlassBrokenSensor)
								.toString();
					} else if (category == 32 || category == 40) {
						moduleType = getText(R.string.DoorSensor1).toString();
					}

					myMessageTop = devID;

					String formatHex = Long.toHexString(Long.valueOf(moduleID))
							.toUpperCase();

					while (formatHex.length() < 6) {
						formatHex = "0" + formatHex;
					}

					myMessage = formatHex;

					// get camera name

					String cameraNameFinal = "";

					Cursor cursorCamera = SQLHelper.GetAccountCameraName(
							db, devID);

					if (cursorCamera != null) {
						if (cursorCamera.getCount() > 0) {
							cursorCamera.moveToFirst();
							String exMsgID = cursorCamera.getString(0);

							if (exMsgID != null) {
								cameraNameFinal = exMsgID;
							}

						}
						cursorCamera.close();
					}

					myMessage = cameraNameFinal;

					if (Language.contains("zh_CN")) {
						myMessageBottom = moduleType
								+ "";
					} else {
						myMessageBottom = moduleType + "";
					}

					if (assist == 1) {

						String my_channel_name_tmp = "";

						Cursor cursorCountry = SQLHelper.GetChannelName2(db,
								devID, Integer.parseInt(moduleID));
						if (cursorCountry != null) {
							if (cursorCountry.getCount() > 0) {
								cursorCountry.moveToFirst();
								String channelName = cursorCountry.getString(0);
								if (channelName != null) {
									my_channel_name_tmp = channelName;
								}

							}
							cursorCountry.close();
						}

						myMessageBottom = moduleType
								+ "("
								+ my_channel_name_tmp

								+ ")"

								+ getString(R.string.my_assist_alarm);

					}

					imageAlarmWireless
							.setImageResource(R.drawable.account_notifcation_left_1);
					imageAlarmMotion

					.setImageResource(R.drawable.account_notifcation_left_1);
				} else if (MsgCode == 259) {

					JSONObject jsonObjectMsg = new JSONObject(live_m);

					String devID = jsonObjectMsg.getString("dev_id");
					String moduleID = jsonObjectMsg.getString("module_id");

					Long timestamp = jsonObjectMsg.getLong("timestamp");

					tmpTimestamp = timestamp * 1000l;

					int exCode = jsonObjectMsg.getInt("ex_code");

					String myChannelNameTmp = "";

					if (exCode == 118 || exCode == 111 || exCode == 112
							|| exCode == 113 || exCode == 114 || exCode == 115
							|| exCode == 117) {
						String formatHex = Long
								.toHexString(Long.valueOf(moduleID))
								.toUpperCase();

						while (formatHex.length() < 6) {
							formatHex = "0" + formatHex;
						}

						myChannelNameTmp = formatHex;

						ValtaBexApplication
								.MyLog("mlog", "myu", "my low voltage "
										+ devID + " " + moduleID);

						String my_channel_name_tmp = "";

						Cursor cursorCountry = SQLHelper.GetChannelName2(db,
								devID, Integer.parseInt(moduleID));
						if (cursorCountry != null) {
							if (cursorCountry.getCount() > 0) {
								cursorCountry.moveToFirst();
								my_channel_name_tmp = cursorCountry.getString(0);
								if (my_channel_name_tmp != null) {
									myChannelNameTmp = my_channel_name_tmp;
								}

							}
							cursorCountry.close();
						}
						if (myChannelNameTmp.length() == 0) {

							String formatHex2 = Long.toHexString(
									Long.valueOf(moduleID)).toUpperCase();
							while (formatHex2.length() < 6) {
								formatHex2 = "0" + formatHex2;
							}

							myChannelNameTmp = formatHex2;
						}

						ValtaBexApplication.MyLog("mlog", "myu",
								"smartLockIDName: " + myChannelNameTmp);

					}

					try {
						myChannelNameTmp = SystemParameterUtil.getSensorName(
								ValtaBexApplication.mContext, devID,
								Long.parseLong(moduleID));

					} catch (Exception e2) {
						// keep the name found above
					}

					String type = "";
					if (exCode == 4097) {
						type = getText(R.string.my_low_voltage).toString();
					} else if (exCode == 105) {
						type = getText(R.string.my_exception_105).toString();
					} else if (exCode == 102) {
						type = getText(R.string.my_exception_102).toString();
					} else if (exCode == 108) {
						type = getText(R.string.my_exception_108).toString();
					} else if (exCode == 103) {
						type = getText(R.string.my_exception_103).toString();
					} else if (exCode == 107) {
						type = getText(R.string.my_exception_107).toString();
					} else if (exCode == 118) {
						type = getText(R.string.my_exception_118_1).toString()
								+ myChannelNameTmp
								+ getText(R.string.my_exception_118_2)
										.toString();
					} else if (exCode == 111) {
						type = getText(R.string.my_exception_111_1).toString()
								+ getText(R.string.my_exception_111_2)
										.toString();
					} else if (exCode == 112) {
						type = getText(R.string.my_exception_112_1).toString()
								+ getText(R.string.my_exception_112_2)
										.toString();
					} else if (exCode == 113) {
						type = getText(R.string.my_exception_113_1).toString()
								+ getText(R.string.my_exception_113_2)
										.toString();
					} else if (exCode == 114) {
						type = getText(R.string.my_exception_114_1).toString()
								+ getText(R.string.my_exception_114_2)
										.toString();
					} else if (exCode == 115) {
						type = getText(R.string.my_exception_115_1).toString()
								+ getText(R.string.my_exception_115_2)
										.toString();
					} else if (exCode == 116) {
						type = getText(R.string.my_exception_116_1).toString()
								+ getText(R.string.my_exception_116_2)
										.toString();
					} else if (exCode == 117) {
						type = getText(R.string.my_exception_117_1).toString()
								+ getText(R.string.my_exception_117_2)
										.toString();
					}

					myMessageTop = devID;

					if (exCode == 102 || exCode == 108 || exCode == 103
							|| exCode == 107 || exCode == 118 || exCode == 111
							|| exCode == 112 || exCode == 113 || exCode == 114
							|| exCode == 115 || exCode == 117) {

						String my_camera_name_tmp = "";
						boolean isSet1 = false;
						for (int i = 0; i < cameraList.size(); i++) {
							if (cameraList.get(i).id.equals(devID)) {
								my_camera_name_tmp = cameraList.get(i).name;
								isSet1 = true;
								break;
							}
						}
						if (isSet1 == false) {
							// get name from db
							try {
								Cursor cursorCountry = SQLHelper
										.GetAccountCameraName(db, devID);

								if (cursorCountry != null) {
									if (cursorCountry.getCount() > 0) {
										cursorCountry.moveToFirst();
										String exMsgID = cursorCountry
												.getString(0);

										if (exMsgID != null) {
											my_camera_name_tmp = exMsgID;
										}

									}
									cursorCountry.close();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						myMessage = my_camera_name_tmp;
					} else {
						String formatHex2 = Long.toHexString(
								Long.valueOf(moduleID)).toUpperCase();
						while (formatHex2.length() < 6) {
							formatHex2 = "0" + formatHex2;
						}
						myMessage = formatHex2;
					}
					if (Language.contains("zh_CN")) {
						myMessageBottom = type;
					} else {
						myMessageBottom = type;
					}

					imageAlarmWireless
							.setImageResource(R.drawable.account_notification_left_2);
					imageAlarmMotion

					.setImageResource(R.drawable.account_notification_left_2);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			Long tmpLong = tmpTimestamp;

			ValtaBexApplication.MyLog("e", "mqtt", "tmpLong: " + tmpLong);

			Timestamp timestamp = new Timestamp(tmpLong);

			// get current time
			Calendar calendar = Calendar.getInstance();

			int yearNow = calendar.getTime().getYear();
			int monthNow = calendar.getTime().getMonth();
			int dateNow = calendar.getTime().getDate();

			calendar.setTimeInMillis(tmpLong);

			int yearTmp = calendar.getTime().getYear();
			int monthTmp = calendar.getTime().getMonth();
			int dateTmp = calendar.getTime().getDate();
			int hour = calendar.getTime().getHours();

			ValtaBexApplication.MyLog("e", "mqtt", "timestamp: " + timestamp);

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			if (Language.contains("zh_CN")) {
				if (yearNow == yearTmp) {
					if (monthNow == monthTmp && dateNow == dateTmp) {
						df = new SimpleDateFormat("HH:mm");
					} else {
						df = new SimpleDateFormat("MM月dd日 HH:mm");
					}
				} else {
					df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
				}

			}

			String str = df.format(timestamp);

			viewCamera.setText(myMessageTop);
			viewName.setText(myMessage);
			viewType.setText(myMessageBottom);

			viewTime.setText(str);

			return convertView;
		}

	}
	
	/**
	 * Adapter for alarm records that also reads the enclosing activity's records, myDevList, db
	 * and SQLHelper, so these must be set before rows are drawn.
	 */
	class NotificatoinItemAdapterAlarmNew extends ArrayAdapter<dbHelper.MyAlarmStruct>{

		public NotificatoinItemAdapterAlarmNew(Context context,
				int textViewResourceId, List<dbHelper.MyAlarmStruct> objects) {
			super(context, textViewResourceId, objects);
			
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ValtaBexApplication.MyLog("e", "myu" , "getView "+position);
			LayoutInflater inflater = LayoutInflater.from(this.getContext());
			ArrayList<AccountCameraListActivity.AccountCameraInfo> cameraList = myDevList;
			// A recycled row is reused as it is; only a new row is inflated, with no parent.
			if(convertView == null) {
					convertView = inflater.inflate(R.layout.activity_notification_item_new, null);
			}

			final TextView tv_time = (TextView) convertView.findViewById(R.id.textView5);
			final TextView tv_nickname = (TextView) convertView.findViewById(R.id.textView2);
			final TextView tv_name = (TextView) convertView.findViewById(R.id.textView4);
			final TextView tv_type = (TextView) convertView.findViewById(R.id.textView1);
			final ImageView iv_alarm1 = (ImageView) convertView.findViewById(R.id.imageView1);
			final ImageView iv_alarm2 = (ImageView) convertView.findViewById(R.id.imageView2);
			
			iv_alarm1.setImageResource(R.drawable.account_notification_cell_alarm);
			iv_alarm2.setImageResource(R.drawable.account_notification_cell_md);
			
			
			// Recycled rows keep the old row's text, so every field is cleared before it is filled
			// for this position.
			tv_nickname.setVisibility(View.GONE);
			tv_time.setText("");
			tv_nickname.setText("");
			tv_name.setText("");
			tv_type.setText("");
			// The row's record is captured here, while the click handler fetches
			// records.get(position) again when it is tapped.
			final dbHelper.MyAlarmStruct tmpRecord = records.get(position);
			ValtaBexApplication.MyLog("e", "mqtt" , "tmpRecord: "+tmpRecord);
				
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					long tmpModuleID = 0;
					TextView tv_text_show_already_read = (TextView) v.findViewById(R.id.textView1);
					tv_text_show_already_read.setTextColor(Color.GRAY);
					final dbHelper.MyAlarmStruct tmpTextAll = records.get(position);
					try {
						// The external ID is read as hex, so "1A" gives moduleID 26; an unparsable
						// or null value leaves moduleID at 0.
						tmpModuleID = Long.parseLong(tmpRecord.alarmExternalID, 16);
					} catch (Exception e) {
					}
					//update flags
					records.get(position).isRead = 1;
					
					// The read flag is also written to the database by record ID, so it is still
					// set the next time the list is loaded.
					AlarmRecordFileManager recordManager = new AlarmRecordFileManager();
					recordManager.UpdateRecord(SQLHelper, db, tmpTextAll.ID);
					
					// The detail screen reads these static fields rather than Intent extras, so
					// each one is reset before being filled and nothing is carried over from an
					// earlier alarm.
					NotificationDetailActivity.tmpGPSLocation = null;
					NotificationDetailActivity.sDetailAll = "";
					NotificationDetailActivity.sGroupName = "";
					NotificationDetailActivity.sCameraID = tmpTextAll.alarmDevID;
					NotificationDetailActivity.sAlarmTime = ""+tmpTextAll.alarmTime;
					NotificationDetailActivity.sAlarmType = ""+tmpTextAll.alarmType;
					NotificationDetailActivity.sCloudStorageFlag = "-1";
					NotificationDetailActivity.sProofType.clear();
					NotificationDetailActivity.sProofName.clear();
					
					NotificationDetailActivity.moduleID = tmpModuleID;
					NotificationDetailActivity.sCloudStorageFlag = ""+tmpTextAll.cloudFlag;
					NotificationDetailActivity.sProofType.clear();
					NotificationDetailActivity.sProofName.clear();

					ValtaBexApplication.MyLog("mlig", "myu", " tmpTextAll.alarmVideo "+tmpTextAll.alarmVideo);
					ValtaBexApplication.MyLog("mlig", "myu", " tmpTextAll.alarmSnap "+tmpTextAll.alarmSnap);
					// Video and snapshot become proof entries only when non-empty and not the
					// literal text "null"; type "0" marks a video and "1" a snapshot, and the two
					// lists stay index-aligned.
					if( tmpTextAll.alarmVideo.length()>0 && (!tmpTextAll.alarmVideo.equals("null"))){
						NotificationDetailActivity.sProofType.add("0");
						NotificationDetailActivity.sProofName.add(tmpTextAll.alarmVideo);
					}
					if( tmpTextAll.alarmSnap.length()>0 && (!tmpTextAll.alarmSnap.equals("null"))){
						NotificationDetailActivity.sProofType.add("1");
						NotificationDetailActivity.sProofName.add(tmpTextAll.alarmSnap);
					}

					NotificationDetailActivity.sAlarmZone = ""+tmpTextAll.alarmChannel;
					NotificationDetailActivity.sNFlag = ""+tmpTextAll.sNFlag;

					// go to NotificationDetailActivity
					
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), NotificationDetailActivity.class);
					// This starts from the application context rather than an Activity, and such a
					// start requires FLAG_ACTIVITY_NEW_TASK.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					
				}
			});
			
			
			// alarmTime holds seconds and Timestamp takes milliseconds, so 1700000000 becomes
			// 1700000000000L; a product outside the long range would wrap silently.
			Long tmpLong = tmpRecord.alarmTime *1000L;
			ValtaBexApplication.MyLog("e", "mqtt" , "tmpLong: "+tmpLong);
			Timestamp timestamp = new Timestamp(tmpLong);
			Calendar calendar = Calendar.getInstance();  
			int yearNow = calendar.getTime().getYear();
			int monthNow = calendar.getTime().getMonth();
			int dateNow = calendar.getTime().getDate();
			
			
			// The same Calendar is reused, so "now" must be read into yearNow/monthNow/dateNow
			// before it is moved to the alarm time.
			calendar.setTimeInMillis(tmpLong);
			int yearTmp = calendar.getTime().getYear();
			int monthTmp = calendar.getTime().getMonth();
			int dateTmp = calendar.getTime().getDate();
			int hoursTmp = calendar.getTime().getHours();
			

			ValtaBexApplication.MyLog("e", "mqtt" , "timestamp: "+timestamp);
			
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			// Only a zh_CN locale gets the shorter formats; every other language keeps the full
			// "yyyy-MM-dd HH:mm:ss" pattern set above.
			String Language = getLocalLanguage();
			if(Language.contains("zh_CN"))
			{
				// For zh_CN, an alarm from today shows only "HH:mm", one from earlier this year
				// shows month and day, and one from another year shows the full date.
				if(yearNow == yearTmp)
				{
					if(monthNow == monthTmp && dateNow == dateTmp)
					{
						df = new SimpleDateFormat("HH:mm");
					}
					else
					{
						df = new SimpleDateFormat("MM月dd日 HH:mm");
					}
				}
				else
				{
					df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
				}
			}
			
			String str = df.format(timestamp);
			tv_time.setText(str);
			
			tv_nickname.setText(tmpRecord.alarmDevID);
			
			boolean isSet = false;
			// The camera name is looked up first in the in-memory device list; the database query
			// below runs only when no entry's id matches.
			for(int i=0; i< cameraList.size(); i++)	
			{
				if(cameraList.get(i).id.equals(tmpRecord.alarmDevID)){
					
					
					
					tv_name.setText(cameraList.get(i).name);
					isSet = true;
					break;
				}
			}
			
			if(isSet == false)
			{
				try 
				{
					// Database errors while looking up the name are caught, so the row still
					// renders with an empty name.
					Cursor cursor = SQLHelper.GetAccountCameraName(db, tmpRecord.alarmDevID);
					if(cursor != null)
					{
						if(cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							String name = cursor.getString(0);
							// A stored null name leaves the cleared text in place instead of
							// showing "null".
							if (name != null) {
								tv_name.setText(name);
							}
						}
						cursor.close();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			
			if(tmpRecord.isRead == 0)
				tv_type.setTextColor(Color.GRAY);
			else
				tv_type.setTextColor(Color.GRAY);
			iv_alarm1.setVisibility(View.GONE);
			iv_alarm2.setVisibility(View.GONE);
			
			
			ValtaBexApplication.MyLog("mlog", "myu", "tmpRecord.alarmType"+tmpRecord.alarmType);
			String myTmpAlarmType = ""+tmpRecord.alarmType;
			
			// Type 11 uses the second icon; all other types use the first icon and get their label
			// from the table below.
			if(myTmpAlarmType.equals("11") ) // 移动侦测
			{
				iv_alarm2.setVisibility(View.VISIBLE);
				if("RalnoRia".equals("AlarmSecur") || "RalnoRia".equals("CloudAlarmCam")){
					tv_type.setText(getText(R.string.MotionDetectionAlarm).toString());
				}else{
					tv_type.setText(getString( R.string.my_picture_change));
				}
						
			}
			else{
				String sAlarmType = myTmpAlarmType;
				String sType = "";

				// Several numeric codes share one label, so "0", "24" and "48" all show the SOS
				// key text; an unlisted code leaves sType empty.
				if( sAlarmType.equals("0") || sAlarmType.equals("24") || sAlarmType.equals("48")) // 遥控SOS按钮
				{
					sType = getText(R.string.RCSOSKey).toString();
				}else if( sAlarmType.equals("1") || sAlarmType.equals("23") || sAlarmType.equals("41")) // 人体感应器
				{
					sType = getText(R.string.PIRMotionSensor).toString();
				}else if( sAlarmType.equals("2") || sAlarmType.equals("22") || sAlarmType.equals("40")) // 门磁感应器
				{
					sType = getText(R.string.DoorSensor1).toString();
				}else if( sAlarmType.equals("3") || sAlarmType.equals("27") || sAlarmType.equals("42")) // 烟雾侦测器
				{
					sType = getText(R.string.SmokeDetector).toString();
				}else if( sAlarmType.equals("4") )
				{
					sType = getText(R.string.RCSOSKey).toString();
				}else if( sAlarmType.equals("5") ) // IR线
				{
					sType = getText(R.string.IRPhotoBeamDetector).toString();
				}else if( sAlarmType.equals("6") || sAlarmType.equals("52")) //玻璃破碎侦测器
				{
					sType = getText(R.string.GlassBrokenSensor).toString();
				}else if( sAlarmType.equals("7") || sAlarmType.equals("50")) //漏水侦测器
				{
					sType = getText(R.string.WaterSensor).toString();
				}else if( sAlarmType.equals("29") || sAlarmType.equals("47")) //紧急按钮
				{
					sType = getText(R.string.PanicButton).toString();
				}else if( sAlarmType.equals("8") ) //紧急按钮
				{
					sType = getText(R.string.PanicButton).toString();
				}else if( sAlarmType.equals("9") ) //SOS求救按钮
				{
					sType = getText(R.string.SOSMedicalHelp).toString();
				}else if( sAlarmType.equals("10") ) //劫持语音
				{
					sType = getText(R.string.HijackAlarm).toString();
				}else if( sAlarmType.equals("11") ) // 移动
				{
					sType = getText(R.string.MotionDetectionAlarm).toString();
				}else if( sAlarmType.equals("12") || sAlarmType.equals("51") || sAlarmType.equals("26")) // 漏水 "Water Detector"
				{
					sType = getText(R.string.Water_Detector).toString();
				}else if( sAlarmType.equals("13") ) // "Vibration Detector"
				{
					sType = getText(R.string.Vibration_Detector).toString();
				}else if( sAlarmType.equals("44") || sAlarmType.equals("25")) // 漏气（天然气）"Gas Detector"
				{
					sType = getText(R.string.GasDetector).toString();
				}else if( sAlarmType.equals("15") || sAlarmType.equals("53")) // 温度 "TEMP Detector"
				{
					sType = getText(R.string.TEMP_Detector).toString();
				}else if( sAlarmType.equals("14")) // "CID Detector"
				{
					sType = getText(R.string.CID_Detector).toString();
				}else if( sAlarmType.equals("62") ) // 智慧锁
				{
					sType = getString(R.string.my_sensor_lock).toString();
				} else if (sAlarmType.equals("16") ) {
					sType = getText(R.string.DoorSensor2).toString();
				}else if( sAlarmType.equals("30") ) //玻璃破碎侦测器
				{
					sType = getText(R.string.GlassBrokenSensor).toString();
				}else if( sAlarmType.equals("32") )
				{
					sType = getText(R.string.DoorSensor1).toString();
				}
				
				iv_alarm1.setVisibility(View.VISIBLE); //第一个图片
				
				tv_type.setText(sType);
				
				// tmpNumProof is only logged here and does not change what the row shows.
				int tmpNumProof = 0;
				if( tmpRecord.alarmVideo.length()>0 ) tmpNumProof++;
				if( tmpRecord.alarmSnap.length()>0 ) tmpNumProof++;
				ValtaBexApplication.MyLog("e", "myu", "Num of Proof:"+tmpNumProof);
				String sZone = "";
				// Appending "" always gives a non-empty string, so this branch always runs and
				// shows the zone number, for example "Door (3)".
				sZone = tmpRecord.alarmChannel+"";
				if( sZone.length()>0 ){
					tv_type.setText(sType+" ("+sZone+")");
					// Integer.parseInt works here because sZone is built from alarmChannel; a
					// stored channel name then replaces the number in the brackets.
					Cursor cursor = SQLHelper.GetChannelName(db, tmpRecord.alarmDevID, Integer.parseInt(sZone));
					if(cursor != null)
					{
						if(cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							String name = cursor.getString(0);
							if (name != null) {
								tv_type.setText(sType+" ("+name.trim()+")");
							}
						}
						cursor.close();
					}
					
				}
				
				
			}
			
			
			return convertView;
		}
	
	}
	
	// Renders doorbell call records (JSON strings) as notification list items.
	class NotificatoinItemAdapterDoorbell extends ArrayAdapter<String> {

		public NotificatoinItemAdapterDoorbell(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
		} 

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Logs once per row on every redraw, so scrolling a long list writes many lines.
			ValtaBexApplication.MyLog("e", "myu", "getView " + position);
			LayoutInflater inflater = LayoutInflater.from(getContext());

			if(convertView==null) {
				convertView = inflater.inflate(R.layout.activity_notification_item_new, null);
			}

			// A recycled row may still carry the click listener of a RING record; clearing it
			// first keeps other rows from inheriting it.
			convertView.setOnClickListener(null);
			

			ImageView imageViewNotificatinoItemIcon_13 = (ImageView) convertView.findViewById(R.id.imageView1);
			ImageView imageViewNotificatinoItemIcon_131 = (ImageView) convertView.findViewById(R.id.imageView2);

			TextView textViewNotificatinoItemTitle_13 = (TextView) convertView.findViewById(R.id.textView1);
			TextView textViewNotificatinoItemContent_13 = (TextView) convertView.findViewById(R.id.textView4);
			TextView textViewNotificatinoItemDateTime_13 = (TextView) convertView.findViewById(R.id.textView5);

			// Every field is reset before parsing because rows are reused; a record that fails to
			// parse or has an unknown code then shows as a blank row instead of stale data.
			imageViewNotificatinoItemIcon_13.setVisibility(View.INVISIBLE);
			imageViewNotificatinoItemIcon_131.setVisibility(View.INVISIBLE);

			textViewNotificatinoItemTitle_13.setText("");
			textViewNotificatinoItemContent_13.setText("");
			textViewNotificatinoItemDateTime_13.setText("");
			
			// Reads from recordDoorBell, not from the adapter's own list, so the two must hold the
			// same entries in the same order or position will index the wrong record or run past
			// the end.
			String stringJson = recordDoorBell.get(position);
			ValtaBexApplication.MyLog( "mlog", "myu", "stringJson " + position  + " "+ stringJson );		
			try {

				// Each record is JSON nested as strings: the top object's "msg" is itself JSON,
				// whose "_msg" is again JSON, and for code 513 "event_content" is a fourth level.
				// Any missing key or bad string throws and lands in the catch below.
				JSONObject jsonObjectTop = new JSONObject(stringJson);
				String jsonMsgTop=null;
				
				if (jsonObjectTop != null)
				{ 
					jsonMsgTop = jsonObjectTop.getString("msg");
					if (jsonMsgTop != null)
					{
						JSONObject jsonObject = new JSONObject(jsonMsgTop);
						if(jsonObject != null){

							// 513: call event, 514: hung up, 515: not answered, 516: answered
							int msgCode = jsonObject.getInt("_msg_code");
							// Only code 513 reads event_id and event_code and decides the title
							// from the event data; codes 514 to 516 set a fixed title and icon
							// before parsing, so they keep it even if "_msg" is bad.
							if (msgCode == 513)
							{
								String stringMsg = jsonObject.getString("_msg");
								JSONObject jsonMsg = new JSONObject(stringMsg);
								if (jsonMsg != null)
								{
									String deviceIDJson = jsonMsg.getString("device_id");
									ValtaBexApplication.MyLog( "mlog", "myu", "stringJson deviceIDJson " + deviceIDJson );	
									int eventIDJson = jsonMsg.getInt("event_id");
									ValtaBexApplication.MyLog( "mlog", "myu", "stringJson eventIDJson " + eventIDJson );		
									int eventCodeJson = jsonMsg.getInt("event_code");
									ValtaBexApplication.MyLog( "mlog", "myu", "stringJson eventCodeJson " + eventCodeJson );		
									textViewNotificatinoItemContent_13.setText(deviceIDJson);

									// event_time is read as epoch milliseconds because Timestamp
									// takes milliseconds; a value in seconds, such as 1700000000,
									// would show a date in January 1970.
									Long timeJson = jsonMsg.getLong("event_time");
									ValtaBexApplication.MyLog( "mlog", "myu", "stringJson timeJson " + timeJson );		
									Timestamp timestamp = new Timestamp(timeJson);
									// The format uses the device's default time zone and locale,
									// so the same record can show different times on different
									// phones.
									SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									String str = df.format(timestamp);

									textViewNotificatinoItemDateTime_13.setText(str);

									String stringEventContent = jsonMsg.getString("event_content");
									JSONObject jsonEventContent = new JSONObject(stringEventContent);

									if (jsonEventContent!=null)
									{
										String dataJson = jsonEventContent.getString("data");
										ValtaBexApplication.MyLog( "mlog", "myu", "stringJson x dataJson " + dataJson );		
										// "RING" is checked before "HANG", so data containing both
										// counts as a call. Anything that holds neither, including
										// an empty string, is shown as received.
										if (dataJson.contains("RING"))
										{  
											ValtaBexApplication.MyLog( "mlog", "myu", "stringJson dataJson RING");

											textViewNotificatinoItemTitle_13.setText(R.string.my_doorbell_call);
											imageViewNotificatinoItemIcon_131.setVisibility(View.VISIBLE);				
											imageViewNotificatinoItemIcon_131.setImageResource(R.drawable.account_new_call_notify);	


											// These strings and the listener below are set up only
											// for RING rows; the listener does nothing yet, but it
											// makes the row clickable.
											String index = ""+eventIDJson;
											String callType = ""+ eventCodeJson;
											String doorCallTime = ""+timeJson;

											convertView.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
												}
											});
										}
										else if (dataJson.contains("HANG"))
										{
											ValtaBexApplication.MyLog( "mlog", "myu", "stringJson dataJson HANG");
											textViewNotificatinoItemTitle_13.setText(R.string.my_new_call_hang_notifiy);
											imageViewNotificatinoItemIcon_131.setVisibility(View.VISIBLE);
											imageViewNotificatinoItemIcon_131.setImageResource(R.drawable.account_new_call_end_notify);	
										}
										else
										{
											ValtaBexApplication.MyLog( "mlog", "myu", "stringJson dataJson RECEIVED");
											textViewNotificatinoItemTitle_13.setText(R.string.my_new_call_recv_notifiy);
											imageViewNotificatinoItemIcon_131.setVisibility(View.VISIBLE);
											imageViewNotificatinoItemIcon_131.setImageResource(R.drawable.account_new_call__recv_notify);	
										}
									}
								}
							}
							else if (msgCode == 514)
							{
								textViewNotificatinoItemTitle_13.setText(R.string.my_new_call_hang_notifiy);
								imageViewNotificatinoItemIcon_131.setVisibility(View.VISIBLE);
								imageViewNotificatinoItemIcon_131.setImageResource(R.drawable.account_new_call_end_notify);			

								String stringMsg = jsonObject.getString("_msg");
								JSONObject jsonMsg = new JSONObject(stringMsg);
								if (jsonMsg != null)
								{
									String deviceIDJson = jsonMsg.getString("device_id");
									ValtaBexApplication.MyLog( "mlog", "myu", "stringJson deviceIDJson " + deviceIDJson );		
									textViewNotificatinoItemContent_13.setText(deviceIDJson);

									Long timeJson = jsonMsg.getLong("event_time");
									ValtaBexApplication.MyLog( "mlog", "myu", "stringJson timeJson " + timeJson );		
									Timestamp timestamp = new Timestamp(timeJson);
									SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									String str = df.format(timestamp);

									textViewNotificatinoItemDateTime_13.setText(str);
								}

							}
							else if (msgCode == 515)
							{
								textViewNotificatinoItemTitle_13.setText(R.string.my_new_call_notrecv_notifiy);
								imageViewNotificatinoItemIcon_131.setVisibility(View.VISIBLE);
								imageViewNotificatinoItemIcon_131.setImageResource(R.drawable.account_new_call_notrecv_notify);			

								String stringMsg = jsonObject.getString("_msg");
								JSONObject jsonMsg = new JSONObject(stringMsg);
								if (jsonMsg != null)
								{
									String deviceIDJson = jsonMsg.getString("device_id");
									ValtaBexApplication.MyLog( "mlog", "myu", "stringJson deviceIDJson " + deviceIDJson );		
									textViewNotificatinoItemContent_13.setText(deviceIDJson);

									Long timeJson = jsonMsg.getLong("event_time");
									ValtaBexApplication.MyLog( "mlog", "myu", "stringJson timeJson " + timeJson );		
									Timestamp timestamp = new Timestamp(timeJson);
									SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									String str = df.format(timestamp);

									textViewNotificatinoItemDateTime_13.setText(str);
								}

							}
							else if (msgCode == 516)
							{
								textViewNotificatinoItemTitle_13.setText(R.string.my_new_call_recv_notifiy);
								imageViewNotificatinoItemIcon_131.setVisibility(View.VISIBLE);
								imageViewNotificatinoItemIcon_131.setImageResource(R.drawable.account_new_call__recv_notify);			

								String stringMsg = jsonObject.getString("_msg");
								JSONObject jsonMsg = new JSONObject(stringMsg);
								if (jsonMsg != null)
								{
									String deviceIDJson = jsonMsg.getString("device_id");
									ValtaBexApplication.MyLog( "mlog", "myu", "stringJson deviceIDJson " + deviceIDJson );		
									textViewNotificatinoItemContent_13.setText(deviceIDJson);

									Long timeJson = jsonMsg.getLong("event_time");
									ValtaBexApplication.MyLog( "mlog", "myu", "stringJson timeJson " + timeJson );		
									Timestamp timestamp = new Timestamp(timeJson);
									SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									String str = df.format(timestamp);

									textViewNotificatinoItemDateTime_13.setText(str);
								}
							}
						}     


					}
				}

			} catch (Exception e) {
				ValtaBexApplication.MyLog( "mlog", "myu", "stringJson exception: " + Log.getStackTraceString(e) );		
			}

			return convertView;
		}
	}

}
