package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import com.ralnoria.cam_ctrl.AlarmGlobalConfigureResult;
import com.ralnoria.cam_ctrl.DevModuleFromCloud;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.doorbellclient.doorbellclient;
import com.ralnoria.lockclient.MyLockClient;
import com.ralnoria.pcs.ClientAuthCtx;
import com.ralnoria.pcs.CloudDiskType;
import com.ralnoria.pcs.PCSKeyManager;
import com.ralnoria.provice_center.UserClientServerCollection;
import com.ralnoria.usersysclient.AlarmRegisterContext;
import com.ralnoria.usersysclient.DeviceDetail;
import com.ralnoria.usersysclient.DeviceDiscriptor;
import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.SystemMessage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main account screen. Worker threads post results to the handler built in the constructor, and
 * that handler updates the views. The module lists and adapters are static, so every instance of
 * this screen shares them.
 */
public class AccountNewMainActivity extends Activity {


    /**
     * This is the master list of displayed modules. The Home, NotHome and Lock lists are cleared
     * and refilled from it each time module results arrive.
     */
    public static ArrayList<AccountCameraListActivity.MY_MODULE> moduleListDisplay = new ArrayList<AccountCameraListActivity.MY_MODULE>();

    private static ArrayList<AccountCameraListActivity.MY_MODULE> moduleListDisplayHome = new ArrayList<AccountCameraListActivity.MY_MODULE>();
    private static ArrayList<AccountCameraListActivity.MY_MODULE> moduleListDisplayNotHome = new ArrayList<AccountCameraListActivity.MY_MODULE>();

    private static ArrayList<AccountCameraListActivity.MY_MODULE> moduleListDisplayLock = new ArrayList<AccountCameraListActivity.MY_MODULE>();

    /**
     * This list supplies the RFModuleInfo that is attached to each displayed module by matching
     * module IDs.
     */
    private static ArrayList<RFModuleInfo> listRFModule = new ArrayList<RFModuleInfo>();

    private static AccountModuleListItemAdapter adapterAccessory = null;
    private static AccountModuleListItemAdapter adapterAccessoryHome = null;

    private static AccountModuleListItemAdapterLock adapterAccessoryLock = null;

    /**
     * Cameras whose online check is still running. The MY_MESSAGE_CHECKING_CAMERA tick keeps
     * running only while this list is not empty.
     */
    public static ArrayList<AccountCameraChecking> listCameraChecking = new ArrayList<AccountCameraChecking>();
    private static boolean isProgress = false;
    /**
     * Shared request counter. A worker thread increments it and copies it into msg.arg2. The
     * second switch in the handler acts on most results only while arg2 still equals this value,
     * so a reply to an older request is dropped once a newer one has started.
     */
    static int requestSeq = 0;
    dbHelper SQLHelper;

    final int MY_MESSAGE_DEV_STAY = 39453453;
    ImageButton imageAddSensor = null;
    Long moduleIDLock = (long) -1;
    String moduleNameLock = "";
    ArrayList<Long> listLockShowAdvance = new ArrayList<Long>();
    ArrayList<MyLockBaseInfo_n> listLockBaseInfo = new ArrayList<MyLockBaseInfo_n>();
    ArrayList<MyLockClient.MyVGWModuleStatus> listVGWModuleStatus = new ArrayList<MyLockClient.MyVGWModuleStatus>();

    int isDeviceGetVersionOnline = 0;
    ImageView imageDeviceOnline = null;
    ImageView imageDeviceOffline = null;

    String deviceLastUpdateInfo = "";

    Button buttonNoRecentAlarm = null;
    LinearLayout layoutCloudStorage = null;
    int isLastSnap = 0;
    String cameraIDtoShow_ = "";
    int isRingDisable = 0;
    AccountCameraListActivity.AccountCameraInfo cameraInfoLastAdd = null;

    int allSensorEnable = -1;
    AlarmGlobalConfigureResult.AlarmGlobalConfigure alarmGlobalConf = null;

    /**
     * Length of the online-check countdown in ticks. Each tick is 1600 ms, so a full count of 120
     * lasts about 192 seconds.
     */
    final int MY_COUNT_CAMERA_CHECK = 120;
    ArrayList<AccountCameraListActivity.MyLocalModuleList> myLocalModuleList = new ArrayList<AccountCameraListActivity.MyLocalModuleList>();

    ListView listAccessory = null;
    ListView listAccessoryHome = null;
    ListView listLock = null;

    String modelUnknownType = "";
    RFModuleInfo modulteAdd = new RFModuleInfo();
    String cameraShowAdvance = "";

    ImageButton buttonMotionDetectDoorbell = null;
    ImageButton buttonMotionDetectCam = null;
    ImageButton buttonDeviceArm = null;
    ImageButton buttonDeviceDisarm = null;
    ImageButton buttonDeviceStay = null;
    private int moduleListOK = -1;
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
    ScrollView myScrollView = null;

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
    final int MY_MESSAGE_DELETE_CAMERA_RESULT = 2004;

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
                        case 9987656:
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
}
