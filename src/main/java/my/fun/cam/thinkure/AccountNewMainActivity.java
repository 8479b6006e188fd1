package my.fun.cam.thinkure;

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
    /**
     * Blank final field: every constructor has to assign it exactly once, or the class will not
     * compile.
     */
    final int MY_MESSAGE_DEV_STAY;

    ImageButton imageAddSensor;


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

    /**
     * Boxed Long that stays null until assigned, so unboxing it before then throws a
     * NullPointerException.
     */
    Long moduleIDLock;
    String moduleNameLock;
    ArrayList<Long> listLockShowAdvance;

    ArrayList<MyLockBaseInfo_n> listLockBaseInfo;
    /**
     * Inner (non-static) class, so each instance needs an enclosing activity instance to be
     * created.
     */
    class MyLockBaseInfo_n {
        /**
         * Stays null until filled, so readers need to check it before use.
         */
        MyLockClient.MyLockBaseInfo info = null;
        /**
         * Starts at -1 until a real module ID is set; as a boxed Long it must be compared with
         * equals rather than ==.
         */
        Long moduleID = -1L;
    }

    ArrayList<MyLockClient.MyVGWModuleStatus> listVGWModuleStatus;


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

    ListView listAccessory;
    ListView listAccessoryHome;
    ListView listLock;

    private static boolean isProgress = false;

    private ProgressDialog progressDialog;

    LinearLayout layoutMenuOperation;
    LinearLayout layoutMenuOperationCamera;

    TextView textCallLog_Alarm;

    ScrollView myScrollView;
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
     * Inner class; tmpSnap stays null until a snapshot is stored.
     */
    public class MyDeviceSnap {
        public BitmapDrawable tmpSnap = null;
        public String deviceID = "";
    }
    ArrayList<MyDeviceSnap> listMyDeviceSnap;

    int isDoorbell;
    String cameraIDtoShow_;
    int isRingDisable;
    AccountCameraListActivity.AccountCameraInfo cameraInfoLastAdd;

    int allSensorEnable;

    /**
     * Inner class used with listModuleException; moduleID and exception both start at 0.
     */
    public class MyModuleExcpetion {
        public long moduleID = 0;
        public int exception = 0;
    }
    ArrayList<MyModuleExcpetion> listModuleException;

    AlarmGlobalConfigureResult.AlarmGlobalConfigure alarmGlobalConf;

    /**
     * Blank final count, fixed once for each instance by the constructor.
     */
    final int MY_COUNT_CAMERA_CHECK;

    private int moduleListOK;

    ArrayList<AccountCameraListActivity.MyLocalModuleList> myLocalModuleList;

    private ArrayList<dbHelper.MyAlarmStruct> records;
    // Touch coordinates for swipe handling
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    GestureDetector mGestureDetector;

    int isDeviceGetVersionOnline;
    ImageView imageDeviceOnline;
    ImageView imageDeviceOffline;
    String deviceLastUpdateInfo;
    Button buttonNoRecentAlarm;
    LinearLayout layoutCloudStorage;
    int isLastSnap;
    String modelUnknownType;
    RFModuleInfo modulteAdd;
    String cameraShowAdvance;
    ImageButton buttonMotionDetectDoorbell;
    ImageButton buttonMotionDetectCam;
    ImageButton buttonDeviceArm;
    ImageButton buttonDeviceDisarm;
    ImageButton buttonDeviceStay;
    String deviceVersion;
    ImageButton buttonNoDisturb;
    TextView textNoDisturb;
    ImageButton buttonAcceptCall;
    TextView textAcceptCall;
    String account;
    String password;
    FrameLayout layoutLeftDevice;
    FrameLayout layoutRightDevice;
    ArrayList<AccountCameraListActivity.MySensorAlarmPlan> listSensorAlarmPlan;
    int isNewMosquitto;
    CircleImageView imageLastSnap;

    /**
     * These message and request codes are blank finals, so each constructor must assign all of
     * them.
     */
    final int MY_MESSAGE_REGISTER_ALARM_RESULT;
    final int MY_MESSAGE_LOCK_ARM;
    final int MY_MESSAGE_LOCK_DISARM;
    final int MY_MESSAGE_UNLOCK_RESULT;
    final int MY_MESSAGE_CHECK_CAMERA;
    final int MY_MESSAGE_CHECK_CAMERA3;
    final int MY_MESSAGE_GET_EXT_STORAGE;
    final int MY_MESSAGE_SET_CONFIG;
    final int MY_MESSAGE_SET_CONFIG_MD;
    int countRequestUpdateThirdPass;
    final int MY_MESSAGE_RequestUpdateThirdPass;
    int countRequestUpdateThirdPass_firebase;
    final int MY_MESSAGE_RequestUpdateThirdPass_firebase;
    final int MY_MESSAGE_GET_ACCESSORY_LIST;
    final int MY_MESSAGE_GET_ACCESSORY_LIST_2;
    final int MY_REQUEST_CODE_ADD_DEVICE_NEW;
    final int MY_REQUEST_CODE_ADD_CAMERA;
    final int MY_REQUEST_CODE_USER_INFO;
    final int MY_REQUEST_CODE_CLOUD_DATA;
    final int MY_REQUEST_CODE_CAMERA_INFO;
    final int MY_REQUEST_CODE_CLOUD_STORAGE;
    final int MY_REQUEST_CODE_CONNECT_CAMERA;
    final int MY_REQUEST_ACCESSORY_LIST;
    private final int MY_MESSAGE_GET_NOTIFICATION_LIST_DOOR_BELL;
    private final int MY_MESSAGE_GET_NOTIFICATION_LIST_DOOR_BELL_BACK;
    private final int MY_MESSAGE_GET_DEV_LIST_RESULT;
    private final int MY_MESSAGE_GET_DEV_LIST_RESULT_FIRST;
    private final int MY_MESSAGE_UPDATE_DEVICE_ALARM_REGISTER;
    final int MY_MESSAGE_GET_CLOUD_STORAGE_LIST_RESULT;
    private final int MY_MESSAGE_UPDATE_DEVICE_LOCATION;
    final int MY_MESSAGE_DELETE_CAMERA_RESULT;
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

}
