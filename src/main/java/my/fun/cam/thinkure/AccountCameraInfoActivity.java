/*
 * Shows one device's account details on a single screen, lets the user edit them, and runs device
 * commands from it. onCreate builds the country and time-zone picker arrays and reads the account,
 * password and camera fields from the intent. It then starts a worker thread that calls
 * GetCameraInfo; the handler receives that result, fills the form and storage bar, and starts a
 * second worker for GetFirmwareVersion, whose answer picks the device picture and decides whether
 * to offer an upgrade. Most commands follow one pattern: setUIToWait(true), a new Thread that
 * makes the remote call with login retries, then a Message whose what chooses a case in the
 * handler. The static requestSeq, stamped into arg2, lets the handler drop replies made stale by a
 * newer request or a back-key cancel. The static isProgress lets onResume bring the wait dialog
 * back.
 */
package my.fun.cam.thinkure;

import de.hdodenhof.circleimageview.CircleImageView;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.ibm.icu.util.TimeZone;
import com.ralnoria.cam_ctrl.DevExternalStorageResult;
import com.ralnoria.cam_ctrl.DeviceAbilityResult;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.cam_ctrl.FirmwareVersionResult;
import com.ralnoria.usersysclient.DeviceDetail;
import com.ralnoria.usersysclient.DeviceOnlineStatus;
import com.ralnoria.usersysclient.IPLocation;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements LocationListener so that getLocation can pass this activity to
 * requestLocationUpdates. The four callbacks at the end of the class are empty, so only the
 * last-known location read inside getLocation is ever used.
 */
public class AccountCameraInfoActivity extends Activity  implements LocationListener{

    private final String SNAP_DIR_PATH = "thinkure_/snap";
    /**
     * Set to 1 by any choice in OnClickCountryList. After a successful update, the handler reads
     * it to choose between a reboot request, result code 66123 or RESULT_OK.
     */
    int isTimezoneChanged=0;
    /**
     * Set to 1 when the firmware answer reports model 800, or when a polled current version
     * contains "V800". OnClickUpgrade returns at once while it is 1.
     */
    int isVirtualGW=0;
    /**
     * onCreate hides the format link and shows the no-card text. The storage branch of the info
     * result swaps them only when the first reported card has LocalStoreStatus 0, and it shows the
     * format link only when camInfo.type is not 1.
     */
    TextView textFormat = null;
    TextView textNoCard = null;
    public class MyDeviceSnap
    {
    public BitmapDrawable tmpSnap = null;
    public String deviceID = "";
    }
    ArrayList<MyDeviceSnap> listMyDeviceSnap = new ArrayList<MyDeviceSnap>();
    /**
     * Held in a field, not a local, so the nested confirm listeners and the list button can
     * dismiss the same dialog. Each call to onActivityResult or OnClickChangeAssocCam replaces it
     * with a new dialog.
     */
    Dialog dialogViewAssoc = null;
    /**
     * Both values come from camInfo in onCreate. lastAssociatedDev is the first argument of
     * RequestCtrlDeviceAssociateCamera, and lastAssociatedCamera fills the current-camera box in
     * the association dialogs.
     */
    String lastAssociatedCamera = "";
    String lastAssociatedDev = "";
    /**
     * lastDisarmPIN holds the value loaded by the MY_MESSAGE_GET_DISARM_PIN case, and
     * currentDisarmPIN holds the text box as read by OnClickSave. UpdateCameraInfo sends a new PIN
     * only when the two strings differ, so an unchanged box costs no request.
     */
    String lastDisarmPIN = "";
    String currentDisarmPIN = "";
    /**
     * Read from the intent extra "isFromAdd". When it equals "1", the firmware-version result
     * closes the screen through OnClickBack, unless an upgrade dialog was just shown.
     */
    String isFromAdd="";
    /**
     * Filled by GetCameraInfo from the first online-status entry. The info result shows it in
     * place of the detail's external IP for IDs in the 1212250000–1212259999 range.
     */
    String myExternalIP="";
    CircleImageView imageLastSnap = null;
    /**
     * Written by GetFirmwareVersion from RequestGetDeviceOnlineStatus. The version result clears a
     * stale upgrade record only when this equals 1.
     */
    int isDevOnline = 0;
    EditText editDisarmPIN = null;
    /**
     * Request codes for startActivityForResult and the what codes for the handler switch. The
     * handler tells messages apart only by these what values, so every constant here must be
     * different from every other what constant in this class.
     */
    final int MY_REQUEST_CAMERA_LIST = 893452;
    final int MY_MESSAGE_GET_ASSOCIATE_CAMERA_RESULT = 9846890;
    final int MY_MESSAGE_SET_ASSOCIATE_CAMERA_RESULT = 34958900;
    final int MY_MESSAGE_REBOOT = 98734956;
    final int MY_MESSAGE_GET_DISARM_PIN = 98567956;
    final int MY_MESSAGE_SET_DISARM_PIN = 99967786;
    final int MY_MESSAGE_FORMAY_SD = 8794356;

    String cameraID = "";
    String cameraName = "";
    int cameraType = 1;
    /**
     * Static, so the calling screen sets it before starting this activity. onCreate and parts of
     * the handler check it for null. OnClickLocation, OnClickFormat, OnClickChangeDeviceName and
     * the devType read in the version result dereference it directly, so it has to be set before
     * any of those run.
     */
    public  static   AccountCameraListActivity.AccountCameraInfo camInfo =null;
    /**
     * Both start at -1 and are set to the device's auto_timezone flag when the info result
     * arrives. Only auto_time is changed by the picker: choosing slot 0 sets it to 1 and any other
     * slot sets it to 0. A move from 0 to 1 makes OnClickSave ask for confirmation first, and
     * UpdateCameraInfo passes auto_time as the last argument of RequestSetDeviceCountAndTimeZone.
     */
    int auto_time_init = -1;
    int auto_time = -1;
    /**
     * The first ten characters of the new version reported by the device, shown in brackets in the
     * title of the upgrade dialog.
     */
    String firmwareNew = "";
    /**
     * countries maps a country code to its display name. listCountry, listCountryCode and
     * listTimezone are parallel arrays indexed by the picker position, so entry i in each
     * describes the same row. Slot 0 is always the automatic entry and is filled after the lists
     * are built.
     */
    HashMap<String,String> countries = null;
    String listCountryCode[]=null;
    String listCountry[]=null;
    Double listTimezone[]= null;
    double listTimeZone[]= null;
    /**
     * Filled from the device ability in GetCameraInfo, or from the picker row the user chooses.
     * UpdateCameraInfo sends both only when the code is non-empty. The 999.0 default is what the
     * automatic slot carries until the device reports a time zone.
     */
    String selectedCountryCode = "";
    Double selectedTimezone = 999.0;
    String account = "";
    String password = "";
    Button buttonUpdate = null;
    TextView textUpdated = null;
    /**
     * Seconds left in the upgrade countdown. Each MY_MESSAGE_COUNTING tick lowers it by 1. A
     * confirmed upgrade sets it to -999, which makes the next tick do nothing and so ends the
     * chain.
     */
    int count = 0;
    /**
     * The original pair and the new pair both start from the intent's latitude and longitude. Only
     * the new pair changes, when the user confirms the phone-location dialog.
     */
    float latitudeOriginal=0;
    float longitudeOriginal=0;
    float latitudeNew=0;
    float longitudeNew=0;

    final int MY_MESSAGE_COUNTING = 324245;
    final int MY_MESSAGE_GET_CAMERA_VERSION_CHECK_RESULT = 3243425;

    final int MY_MESSAGE_GET_CAMERA_IFNO_RESULT = 11001;
    final int MY_MESSAGE_UPDATE_CAMERA_IFNO_RESULT = 11002;
    final int MY_MESSAGE_GET_CAMERA_VERSION_RESULT = 2342342;
    final int MY_MESSAGE_UPGRADE_CAMERA_RESULT = 2384923;

    /**
     * Static, so it outlives one activity instance. Every worker start sets it true and every
     * handled reply sets it false. onResume reshows the wait dialog while it is true, because
     * onPause always dismisses the dialog.
     */
    private static boolean isProgress = false;
    private ProgressDialog progressDialog = null;

    /**
     * Countdown lengths in one-second ticks after an upgrade is accepted: 120 for IDs in the
     * 1212250000–1212259999 range, 600 for all others.
     */
    static  int MY_COUNT = 600;
    static  int MY_COUNT_GW = 120;

    /**
     * The last device ability from GetCameraInfo. Its auto_timezone flag seeds auto_time, and the
     * version error path reads its country and time zone to decide whether to hide the version row
     * without showing an error.
     */
    DeviceAbilityResult retTmpAbility = null;
    /**
     * Returns Locale.toString(), for example "en_US" or "zh_CN". Callers test it with
     * contains("zh_CN"), so a value with a script suffix such as "zh_CN_#Hans" also counts as
     * Chinese.
     */
    public String getLocalLanguage() {
        Locale mLocale;
        mLocale = Locale.getDefault();
        ValtaBexApplication.MyLog("i", "", "xxDraco-----------mLocale.toString():---" + mLocale.toString());

        return mLocale.toString();
    }
    /**
     * Shows or hides the modal wait spinner. The back key is the only way the user can leave it,
     * because it is dismissed in code after each reply.
     */
    private void setUIToWait(boolean wait) {
        ValtaBexApplication.MyLog("e","myu","setUIToWait: "+wait+" "+progressDialog);
        if (wait) {
            // 创建ProgressDialog
            if(progressDialog!=null)
                progressDialog.dismiss();
            // Any dialog already shown was dismissed just above, so repeated calls never stack two
            // spinners. The replacement content holds only a ProgressBar, which is why show
            // receives a null title and message.
            LinearLayout  tmpLayout = new LinearLayout(this);
            tmpLayout.setOrientation(LinearLayout.VERTICAL);

            ProgressBar progressBar = new ProgressBar(this);
            tmpLayout.addView(progressBar);

            // ProgressDialog.show creates and displays the dialog, and setContentView then
            // replaces its default body with the spinner layout.
            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.setContentView(tmpLayout);


            // Only the first BACK event counts; a repeat count above zero falls through and
            // returns false. Returning true consumes the key so the activity itself does not also
            // go back.
            progressDialog.setOnKeyListener(
                    new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode,
                                             KeyEvent event) {
                            if (keyCode == android.view.KeyEvent.KEYCODE_BACK
                                    && event.getRepeatCount() == 0) {
                                ValtaBexApplication.MyLog("e","myu","Cancel Request "+requestSeq);
                                // Raising requestSeq makes the reply of the running worker fail
                                // the handler's arg2 == requestSeq test, so that late reply is
                                // ignored. The worker thread keeps running, and only its result is
                                // discarded.
                                requestSeq++;
                                isProgress = false;
                                progressDialog.dismiss();
                                return true;
                            } else {
                                return false;
                            }

                        }
                    });
        } else {
            // 隐藏ProgressDialog
            if (progressDialog != null)
                progressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the spinner without clearing isProgress, so onResume can show it again if the
        // request is still running.
        setUIToWait(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isProgress)
            setUIToWait(true);
    }
    /**
     * Shared by all instances and increased by each worker before it stamps arg2. A reply counts
     * only while no later request or back-key cancel has moved the counter on. For example, if the
     * info worker takes 5, an upgrade started afterwards takes 6, and the late info reply tagged 5
     * is then dropped.
     */
    static int requestSeq = 0;
    /**
     * The database opened in onCreate through dbHelper at schema version 22. The handler stores,
     * reads and clears per-camera upgrade records in it, each holding the camera ID and a start
     * time in seconds.
     */
    dbHelper SQLHelper;
    SQLiteDatabase db;
    public String longToIP(long longIp){
        StringBuffer sb = new StringBuffer("");
        sb.append(String.valueOf((longIp>>>24)));
        sb.append(".");
        sb.append(String.valueOf((longIp&0x00FFFFFF)>>>16));
        sb.append(".");
        sb.append(String.valueOf((longIp&0x0000FFFF)>>>8));
        sb.append(".");
        sb.append(String.valueOf((longIp&0x000000FF)));
        return sb.toString();

        }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the send-log flag is 1, the flag is reset to 0 and the activity closes at once
        // without building any UI. Because of this, the next launch behaves normally.
        ValtaBexApplication.MyLog("e","myu","handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
        if(SystemParameterUtil.getSendLog(getApplicationContext())==1)
        {
            ValtaBexApplication.MyLog("e","myu","handleUncaughtException xxx set to 0");
            SystemParameterUtil.setSendLog(getApplicationContext(),0);
            finish();
        }
        else
            {

            // Opened before any worker starts, because the version result and the upgrade result
            // both read and write upgrade records through SQLHelper and db.
            SQLHelper =
                    new dbHelper(AccountCameraInfoActivity.this,"db",null,22);
            db=SQLHelper.getWritableDatabase();
            // Android requires requestWindowFeature to be called before setContentView. Otherwise
            // the no-title feature throws.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.account_camera_info);
            // Cleared on each create. It is set to 1 only when OnClickSave shows the time-zone
            // confirmation dialog.
            isChangeZoneReboot = 0;
            textFormat = (TextView) findViewById(R.id.textView118);
                    textNoCard = (TextView) findViewById(R.id.textView147);
                    textFormat.setVisibility(View.GONE);
                    textNoCard.setVisibility(View.VISIBLE);
            textUpdated =
                    (TextView) findViewById(R.id.textView146);
            imageLastSnap =
                    (CircleImageView) findViewById(R.id.circleImageViewDevice2);
            // Gives the device avatar a 12-pixel half-transparent white ring. The picture itself
            // is chosen later in the firmware-version result.
            imageLastSnap.setBorderWidth(12);
            imageLastSnap.setBorderColor(0x80ffffff);

                if (camInfo != null)
                {
                    TextView textCameraId =
                            (TextView) findViewById(R.id.textView123);
                    textCameraId.setText(camInfo.id);
                    // Devices with camInfo.type 1 lose the location button and the name-check
                    // icon. OnClickLocation, OnClickFormat and OnClickChangeDeviceName also return
                    // early for this type.
                    if(camInfo.type==1)
                    {
                        Button buttonSetLocation =
                                (Button) findViewById(R.id.button3);
                        buttonSetLocation.setVisibility(View.GONE);
                        ImageView imageCheckDeviceName =
                                (ImageView) findViewById(R.id.imageView62);
                        imageCheckDeviceName.setVisibility(View.GONE);
                    }
                    // compareTo is a lexicographic string comparison, so for ten-digit IDs this is
                    // the numeric range 1212250000–1212259999. IDs in that range show the ISP row,
                    // and the same test recurs below for the external IP, the access time and the
                    // upgrade pictures.
                    if(camInfo.id.compareTo("1212250000")>=0
                            && camInfo.id.compareTo("1212259999")<=0) {
                        TextView textISP =
                                (TextView) findViewById(R.id.TextView04);
                        textISP.setText(R.string.my_isp);
                        FrameLayout layoutISP =
                                (FrameLayout) findViewById(R.id.viewISP);
                        layoutISP.setVisibility(View.VISIBLE);
                    }

                }
            hideKeyboard();
                    // The storage row stays hidden until the info result brings back a storage
                    // list with at least one entry.
                    tableRowStorage =(TableRow)findViewById(R.id.tableRowStorage);
                    tableRowStorage.setVisibility(View.GONE);
                    editDisarmPIN =
                    (EditText) findViewById(R.id.EditText09);

                    TextView textViewAssocCam = (TextView) findViewById(R.id.TextView10);
                    LinearLayout layoutAssociateCam = (LinearLayout) findViewById(R.id.layoutAssociateCam);
                    Button buttonAlarmPhone = (Button) findViewById(R.id.button5);
                    TableRow rowDisarmPin= (TableRow) findViewById(R.id.TableRow10);
                    LinearLayout layoutNewGW= (LinearLayout) findViewById(R.id.layoutNewGW);
                    FrameLayout layoutNewGWWifi= (FrameLayout) findViewById(R.id.layoutNewGWWifi);
                    // With the global flag set to 1, the Wi-Fi block is hidden, and later steps
                    // also skip the ISP text box and the login time and force the dp50 picture.
                    if(AccountNewMainActivity.isDisableUnsupportedFunction==1)
                    {
                        if(layoutNewGWWifi!=null)
                            layoutNewGWWifi.setVisibility(View.GONE);
                    }

                    // Every optional block starts hidden so that only the branches below can
                    // reveal them. Both branches make layoutNewGW visible, and only IDs outside
                    // the range also hide the alarm-phone block.
                    textViewAssocCam.setVisibility(View.GONE);
                    layoutAssociateCam.setVisibility(View.GONE);
                    rowDisarmPin.setVisibility(View.GONE);
                    buttonAlarmPhone.setVisibility(View.GONE);
                    layoutNewGW.setVisibility(View.GONE);

                    if (camInfo != null) {
                        if(camInfo.id.compareTo("1212250000")>=0
                        && camInfo.id.compareTo("1212259999")<=0){
                            layoutNewGW.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            layoutNewGW.setVisibility(View.VISIBLE);
                            FrameLayout layoutAlarmPhone= (FrameLayout) findViewById(R.id.layoutAlarmPhone);
                            layoutAlarmPhone.setVisibility(View.GONE);
                        }
                    }

                    if (camInfo != null) {
                        lastAssociatedDev = camInfo.id;
                        lastAssociatedCamera = camInfo.associatedCamera;

                        // Shows the currently associated camera. lastAssociatedDev and
                        // lastAssociatedCamera above keep the values the association dialogs need.
                        EditText textAssocCam = (EditText) findViewById(R.id.editText1);

                        textAssocCam.setText(camInfo.associatedCamera);
                    }
                    TableRow row = (TableRow) findViewById(R.id.TableRow06);
                    TableRow row1 = (TableRow) findViewById(R.id.TableRow08);

                    // countries is filled while the picker rows are built. Codes with several
                    // offsets, such as NL at slots 3 and 4, put the same name twice, so the map
                    // keeps a single name per code.
                    countries = new HashMap<String,String>();

                    HashMap<String,Double> timezone = new HashMap<String,Double>();
                    ArrayList<String> listCoutryS =new ArrayList<String>();
                    ArrayList<Double> listTimezonesI =new ArrayList<Double>();
                    // supported country codes
                    String[] countryCodes = ValtaBexApplication.supportedCoutry;
                    ValtaBexApplication.MyLog("e","myu","countryCodes "+countryCodes.length);
                    int totalCount=0;
                    String Language = getLocalLanguage();
                    // Chinese picker with 43 fixed rows in slots 1 to 43. Slot 0 is left for the
                    // automatic entry, and the same code can appear on several rows with different
                    // offsets, for example AU with 0, 11, 10, 9 and 8. Display strings carry the
                    // offset in text, while listTimezone holds it as a number.
                    if (Language.contains("zh_CN")) {
                        listCountry = new String[44];
                        listCountryCode = new String[44];
                        listTimezone = new Double[44];
                        countries.put("CN", "中国");
                        listTimezone[1] = 8.0;
                        listCountryCode[1] = "CN";
                        listCountry[1]= "中国 (GMT 8)";
                        countries.put("HK", "中国香港特别行政区");
                        listTimezone[2] = 8.0;
                        listCountryCode[2] = "HK";
                        listCountry[2]= "中国香港特别行政区 (GMT 8)";
                        countries.put("NL", "荷兰");
                        listTimezone[3] = 1.0;
                        listCountryCode[3] = "NL";
                        listCountry[3]= "荷兰 (GMT 1)";
                        countries.put("NL", "荷兰");
                        listTimezone[4] = 2.0;
                        listCountryCode[4] = "NL";
                        listCountry[4]= "荷兰 (GMT 2)";
                        countries.put("BE", "比利时");
                        listTimezone[5] = 1.0;
                        listCountryCode[5] = "BE";
                        listCountry[5]= "比利时 (GMT 1)";
                        countries.put("FR", "法国");
                        listTimezone[6] = 0.0;
                        listCountryCode[6] = "FR";
                        listCountry[6]= "法国 (GMT 0)";
                        countries.put("FR", "法国");
                        listTimezone[7] = 1.0;
                        listCountryCode[7] = "FR";
                        listCountry[7]= "法国 (GMT 1)";
                        countries.put("CH", "瑞士");
                        listTimezone[8] = 1.0;
                        listCountryCode[8] = "CH";
                        listCountry[8]= "瑞士 (GMT 1)";
                        countries.put("DE", "德国");
                        listTimezone[9] = 1.0;
                        listCountryCode[9] = "DE";
                        listCountry[9]= "德国 (GMT 1)";
                        countries.put("DE", "德国");
                        listTimezone[10] = 0.0;
                        listCountryCode[10] = "DE";
                        listCountry[10]= "德国 (GMT 0)";
                        countries.put("TR", "土耳其");
                        listTimezone[11] = 2.0;
                        listCountryCode[11] = "TR";
                        listCountry[11]= "土耳其 (GMT 2)";
                        countries.put("AU", "澳大利亚");
                        listTimezone[12] = 0.0;
                        listCountryCode[12] = "AU";
                        listCountry[12]= "澳大利亚 (GMT 0)";
                        countries.put("AU", "澳大利亚");
                        listTimezone[13] = 11.0;
                        listCountryCode[13] = "AU";
                        listCountry[13]= "澳大利亚 (GMT 11)";
                        countries.put("AU", "澳大利亚");
                        listTimezone[14] = 10.0;
                        listCountryCode[14] = "AU";
                        listCountry[14]= "澳大利亚 (GMT 10)";
                        countries.put("AU", "澳大利亚");
                        listTimezone[15] = 9.0;
                        listCountryCode[15] = "AU";
                        listCountry[15]= "澳大利亚 (GMT 9)";
                        countries.put("AU", "澳大利亚");
                        listTimezone[16] = 8.0;
                        listCountryCode[16] = "AU";
                        listCountry[16]= "澳大利亚 (GMT 8)";
                        countries.put("US", "美国");
                        listTimezone[17] = 0.0;
                        listCountryCode[17] = "US";
                        listCountry[17]= "美国 (GMT 0)";
                        countries.put("US", "美国");
                        listTimezone[18] = -10.0;
                        listCountryCode[18] = "US";
                        listCountry[18]= "美国 (GMT -10)";
                        countries.put("US", "美国");
                        listTimezone[19] = -9.0;
                        listCountryCode[19] = "US";
                        listCountry[19]= "美国 (GMT -9)";
                        countries.put("US", "美国");
                        listTimezone[20] = -7.0;
                        listCountryCode[20] = "US";
                        listCountry[20]= "美国 (GMT -7)";
                        countries.put("US", "美国");
                        listTimezone[21] = -6.0;
                        listCountryCode[21] = "US";
                        listCountry[21]= "美国 (GMT -6)";
                        countries.put("US", "美国");
                        listTimezone[22] = -5.0;
                        listCountryCode[22] = "US";
                        listCountry[22]= "美国 (GMT -5)";
                        countries.put("US", "美国");
                        listTimezone[23] = -8.0;
                        listCountryCode[23] = "US";
                        listCountry[23]= "美国 (GMT -8)";
                        countries.put("RU", "俄罗斯");
                        listTimezone[24] = 12.0;
                        listCountryCode[24] = "RU";
                        listCountry[24]= "俄罗斯 (GMT 12)";
                        countries.put("RU", "俄罗斯");
                        listTimezone[25] = 0.0;
                        listCountryCode[25] = "RU";
                        listCountry[25]= "俄罗斯 (GMT 0)";
                        countries.put("RU", "俄罗斯");
                        listTimezone[26] = 9.0;
                        listCountryCode[26] = "RU";
                        listCountry[26]= "俄罗斯 (GMT 9)";
                        countries.put("RU", "俄罗斯");
                        listTimezone[27] = 8.0;
                        listCountryCode[27] = "RU";
                        listCountry[27]= "俄罗斯 (GMT 8)";
                        countries.put("RU", "俄罗斯");
                        listTimezone[28] = 7.0;
                        listCountryCode[28] = "RU";
                        listCountry[28]= "俄罗斯 (GMT 7)";
                        countries.put("RU", "俄罗斯");
                        listTimezone[29] = 11.0;
                        listCountryCode[29] = "RU";
                        listCountry[29]= "俄罗斯 (GMT 11)";
                        countries.put("RU", "俄罗斯");
                        listTimezone[30] = 10.0;
                        listCountryCode[30] = "RU";
                        listCountry[30]= "俄罗斯 (GMT 10)";
                        countries.put("RU", "俄罗斯");
                        listTimezone[31] = 6.0;
                        listCountryCode[31] = "RU";
                        listCountry[31]= "俄罗斯 (GMT 6)";
                        countries.put("RU", "俄罗斯");
                        listTimezone[32] = 3.0;
                        listCountryCode[32] = "RU";
                        listCountry[32]= "俄罗斯 (GMT 3)";
                        countries.put("RU", "俄罗斯");
                        listTimezone[33] = 4.0;
                        listCountryCode[33] = "RU";
                        listCountry[33]= "俄罗斯 (GMT 4)";
                        countries.put("RU", "俄罗斯");
                        listTimezone[34] = 2.0;
                        listCountryCode[34] = "RU";
                        listCountry[34]= "俄罗斯 (GMT 2)";
                        countries.put("IN", "印度");
                        listTimezone[35] = 5.5;
                        listCountryCode[35] = "IN";
                        listCountry[35]= "印度 (GMT 5.5)";
                        countries.put("NP", "尼泊尔");
                        listTimezone[36] = 5.75;
                        listCountryCode[36] = "NP";
                        listCountry[36]= "尼泊尔 (GMT 5.75)";
                        listCountryCode[37] = "PE";
                        listCountry[37]= "秘鲁 (GMT -5)";
                        countries.put("PE", "秘鲁");
                        listTimezone[37] = -5.0;
                        listCountryCode[38] = "HN";
                        listCountry[38]= "洪都拉斯  (GMT -6)";
                        countries.put("HN", "洪都拉斯 ");
                        listTimezone[38] = -6.0;
                        listCountryCode[39] = "NI";
                        listCountry[39]= "尼加拉瓜  (GMT -6)";
                        countries.put("NI", "尼加拉瓜 ");
                        listTimezone[39] = -6.0;
                        listCountryCode[40] = "PA";
                        listCountry[40]= "巴拿马 (GMT -5)";
                        countries.put("PA", "巴拿马");
                        listTimezone[40] = -5.0;
                        listCountryCode[41] = "VE";
                        listCountry[41]= "委内瑞拉 (GMT -4)";
                        countries.put("VE", "委内瑞拉");
                        listTimezone[41] = -4.0;

                        listCountryCode[42] = "RO";
                        listCountry[42]= "罗马尼亚 (GMT +3)";
                        countries.put("RO", "罗马尼亚");
                        listTimezone[42] = 3.0;

                        listCountryCode[43] = "TH";
                        listCountry[43]= "泰国 (GMT +7)";
                        countries.put("TH", "泰国");
                        listTimezone[43] = 7.0;
                    } else if (!Language.contains("zh_CN")) {
                        listCountry = new String[44];
                        listCountryCode = new String[44];
                        listTimezone = new Double[44];

                        listTimezone[1] = 8.0;
                        listCountryCode[1] = "CN";
                        listCountry[1]= "China (GMT 8)";
                        countries.put("CN", "China");
                        listTimezone[2] = 8.0;
                        listCountryCode[2] = "HK";
                        listCountry[2]= "Hong Kong SAR China (GMT 8)";
                        countries.put("HK", "Hong Kong SAR China");
                        listTimezone[3] = 1.0;
                        listCountryCode[3] = "NL";
                        listCountry[3]= "Netherlands (GMT 1)";
                        countries.put("NL", "Netherlands");
                        listTimezone[4] = 2.0;
                        listCountryCode[4] = "NL";
                        listCountry[4]= "Netherlands (GMT 2)";
                        countries.put("NL", "Netherlands");
                        listTimezone[5] = 1.0;
                        listCountryCode[5] = "BE";
                        listCountry[5]= "Belgium (GMT 1)";
                        countries.put("BE", "Belgium");
                        listTimezone[6] = 0.0;
                        listCountryCode[6] = "FR";
                        listCountry[6]= "France (GMT 0)";
                        countries.put("FR", "France");
                        listTimezone[7] = 1.0;
                        listCountryCode[7] = "FR";
                        listCountry[7]= "France (GMT 1)";
                        countries.put("FR", "France");
                        listTimezone[8] = 1.0;
                        listCountryCode[8] = "CH";
                        listCountry[8]= "Switzerland (GMT 1)";
                        countries.put("CH", "Switzerland");
                        listTimezone[9] = 1.0;
                        listCountryCode[9] = "DE";
                        listCountry[9]= "Germany (GMT 1)";
                        countries.put("DE", "Germany");
                        listTimezone[10] = 0.0;
                        listCountryCode[10] = "DE";
                        listCountry[10]= "Germany (GMT 0)";
                        countries.put("DE", "Germany");
                        listTimezone[11] = 2.0;
                        listCountryCode[11] = "TR";
                        listCountry[11]= "Turkey (GMT 2)";
                        countries.put("TR", "Turkey");
                        listTimezone[12] = 0.0;
                        listCountryCode[12] = "AU";
                        listCountry[12]= "Australia (GMT 0)";
                        countries.put("AU", "Australia");
                        listTimezone[13] = 11.0;
                        listCountryCode[13] = "AU";
                        listCountry[13]= "Australia (GMT 11)";
                        countries.put("AU", "Australia");
                        listTimezone[14] = 10.0;
                        listCountryCode[14] = "AU";
                        listCountry[14]= "Australia (GMT 10)";
                        countries.put("AU", "Australia");
                        listTimezone[15] = 9.0;
                        listCountryCode[15] = "AU";
                        listCountry[15]= "Australia (GMT 9)";
                        countries.put("AU", "Australia");
                        listTimezone[16] = 8.0;
                        listCountryCode[16] = "AU";
                        listCountry[16]= "Australia (GMT 8)";
                        countries.put("AU", "Australia");
                        listTimezone[17] = 0.0;
                        listCountryCode[17] = "US";
                        listCountry[17]= "United States (GMT 0)";
                        countries.put("US", "United States");
                        listTimezone[18] = -10.0;
                        listCountryCode[18] = "US";
                        listCountry[18]= "United States (GMT -10)";
                        countries.put("US", "United States");
                        listTimezone[19] = -9.0;
                        listCountryCode[19] = "US";
                        listCountry[19]= "United States (GMT -9)";
                        countries.put("US", "United States");
                        listTimezone[20] = -7.0;
                        listCountryCode[20] = "US";
                        listCountry[20]= "United States (GMT -7)";
                        countries.put("US", "United States");
                        listTimezone[21] = -6.0;
                        listCountryCode[21] = "US";
                        listCountry[21]= "United States (GMT -6)";
                        countries.put("US", "United States");
                        listTimezone[22] = -5.0;
                        listCountryCode[22] = "US";
                        listCountry[22]= "United States (GMT -5)";
                        countries.put("US", "United States");
                        listTimezone[23] = -8.0;
                        listCountryCode[23] = "US";
                        listCountry[23]= "United States (GMT -8)";
                        countries.put("US", "United States");
                        listTimezone[24] = 12.0;
                        listCountryCode[24] = "RU";
                        listCountry[24]= "Russia (GMT 12)";
                        countries.put("RU", "Russia");
                        listTimezone[25] = 0.0;
                        listCountryCode[25] = "RU";
                        listCountry[25]= "Russia (GMT 0)";
                        countries.put("RU", "Russia");
                        listTimezone[26] = 9.0;
                        listCountryCode[26] = "RU";
                        listCountry[26]= "Russia (GMT 9)";
                        countries.put("RU", "Russia");
                        listTimezone[27] = 8.0;
                        listCountryCode[27] = "RU";
                        listCountry[27]= "Russia (GMT 8)";
                        countries.put("RU", "Russia");
                        listTimezone[28] = 7.0;
                        listCountryCode[28] = "RU";
                        listCountry[28]= "Russia (GMT 7)";
                        countries.put("RU", "Russia");
                        listTimezone[29] = 11.0;
                        listCountryCode[29] = "RU";
                        listCountry[29]= "Russia (GMT 11)";
                        countries.put("RU", "Russia");
                        listTimezone[30] = 10.0;
                        listCountryCode[30] = "RU";
                        listCountry[30]= "Russia (GMT 10)";
                        countries.put("RU", "Russia");
                        listTimezone[31] = 6.0;
                        listCountryCode[31] = "RU";
                        listCountry[31]= "Russia (GMT 6)";
                        countries.put("RU", "Russia");
                        listTimezone[32] = 3.0;
                        listCountryCode[32] = "RU";
                        listCountry[32]= "Russia (GMT 3)";
                        countries.put("RU", "Russia");
                        listTimezone[33] = 4.0;
                        listCountryCode[33] = "RU";
                        listCountry[33]= "Russia (GMT 4)";
                        countries.put("RU", "Russia");
                        listTimezone[34] = 2.0;
                        listCountryCode[34] = "RU";
                        listCountry[34]= "Russia (GMT 2)";
                        countries.put("RU", "Russia");
                        listTimezone[35] = 5.5;
                        listCountryCode[35] = "IN";
                        listCountry[35]= "India (GMT 5.5)";
                        countries.put("IN", "India");
                        listTimezone[36] = 5.75;
                        listCountryCode[36] = "NP";
                        listCountry[36]= "Nepal (GMT 5.75)";
                        countries.put("NP", "Nepal");
                        listCountryCode[37] = "PE";
                        listCountry[37]= "Peru (GMT -5)";
                        countries.put("PE", "Peru");
                        listTimezone[37] = -5.0;
                        listCountryCode[38] = "HN";
                        listCountry[38]= "Honduras (GMT -6)";
                        countries.put("HN", "Honduras");
                        listTimezone[38] = -6.0;
                        listCountryCode[39] = "NI";
                        listCountry[39]= "Nicaragua (GMT -6)";
                        countries.put("NI", "Nicaragua");
                        listTimezone[39] = -6.0;
                        listCountryCode[40] = "PA";
                        listCountry[40]= "Panama (GMT -5)";
                        countries.put("PA", "Panama");
                        listTimezone[40] = -5.0;
                        listCountryCode[41] = "VE";
                        listCountry[41]= "Venezuela (GMT -4)";
                        countries.put("VE", "Venezuela");
                        listTimezone[41] = -4.0;

                        listCountryCode[42] = "RO";
                        listCountry[42]= "Romania (GMT +3)";
                        countries.put("RO", "Romania");
                        listTimezone[42] = 3.0;

                        listCountryCode[43] = "TH";
                        listCountry[43]= "Thailand (GMT +7)";
                        countries.put("TH", "Thailand");
                        listTimezone[43] = 7.0;
                    } else {

                        for(int i=0;i<countryCodes.length;i++)
                        {
                            ArrayList<Double> tmpTimezones =new ArrayList<Double>();
                            // timezone by country
                            if(countryCodes[i].equals("CN"))
                            {
                                listCoutryS.add(countryCodes[i]);
                                listTimezonesI.add(8.0);
                                totalCount++;
                                continue;
                            }
                            else if(countryCodes[i].equals("NL"))
                            {
                                listCoutryS.add(countryCodes[i]);
                                listTimezonesI.add(1.0);
                                totalCount++;
                                listCoutryS.add(countryCodes[i]);
                                listTimezonesI.add(2.0);
                                totalCount++;
                                continue;
                            }
                            // Lists the IDs available for a country
                            String[] IDs = TimeZone.getAvailableIDs(countryCodes[i]);
                            double tmpTimezone = -1.0;
                            for (String id : IDs) {
                                String timezoneName = java.util.TimeZone.getTimeZone(id).getDisplayName();
                                if(timezoneName.contains("GMT+00:00"))
                                        continue;
                                TimeZone.setDefaultTimeZoneType(1);

                                tmpTimezone = java.util.TimeZone.getTimeZone(id).getRawOffset()/(3600*1000.0);
                                int isExist = 0;
                                for(int j=0;j<tmpTimezones.size();j++)
                                {
                                    if(tmpTimezones.get(j)==tmpTimezone){
                                        isExist = 1;
                                        break;}
                                }
                                if(isExist==0)
                                    tmpTimezones.add(tmpTimezone);
                                ValtaBexApplication.MyLog("e","myu","country timezone: "+countryCodes[i]+" "+id+" "+java.util.TimeZone.getTimeZone(id).getDisplayName()+" "+java.util.TimeZone.getTimeZone(id).getRawOffset()/(3600*1000));
                            }
                            for(int j=0;j<tmpTimezones.size();j++)
                            {
                                listCoutryS.add(countryCodes[i]);
                                listTimezonesI.add(tmpTimezones.get(j));
                                totalCount++;
                            }

                        }
                        listCountry = new String[totalCount+1];
                        listCountryCode = new String[totalCount+1];
                        listTimezone = new Double[totalCount+1];
                        for(int i=0;i<totalCount;i++)
                        {
                            countries.put(listCoutryS.get(i),new Locale("",listCoutryS.get(i)).getDisplayCountry());
                            listTimezone[i+1] = listTimezonesI.get(i);
                            listCountryCode[i+1] = listCoutryS.get(i);
                            listCountry[i+1] = new Locale("",listCoutryS.get(i)).getDisplayCountry()+" "+"(GMT "+listTimezone[i+1]+")";
                            ValtaBexApplication.MyLog("e","myu","country "+i+1 +" "+listCountryCode[i+1]+" "+listCountry[i+1]+" "+listTimezone[i+1]);
                        }

                    }

                    // Slot 0 is the automatic choice. Its code and zone are whatever
                    // selectedCountryCode and selectedTimezone hold at this point. Its label is
                    // rewritten by the info result once the device's country is known.
                    listCountry[0] = getString(R.string.my_system_auto);
                    listCountryCode[0] = selectedCountryCode;
                    listTimezone[0] = selectedTimezone;
                    ValtaBexApplication.MyLog("e","myu","current country: "+ Locale.getDefault().getCountry());
                    EditText text = (EditText) findViewById(R.id.EditText08);
                    buttonUpdate = (Button) findViewById(R.id.button4);
                    // getExtras is dereferenced without a check, so the intent must carry extras.
                    // A missing string comes back as null, and a missing int or float as 0, so an
                    // absent cameraType counts as type 0 in the version checks.
                    Bundle b = this.getIntent().getExtras();
                    account = b.getString("account");
                    password = b.getString("password");
                    cameraID = b.getString("cameraID");
                    cameraName = b.getString("cameraName");
                    cameraType = b.getInt("cameraType");
                    latitudeOriginal = b.getFloat("latitude");
                    longitudeOriginal = b.getFloat("longitude");
                    latitudeNew = b.getFloat("latitude");
                    longitudeNew = b.getFloat("longitude");
                    isFromAdd=b.getString("isFromAdd");
                    ValtaBexApplication.MyLog("mlog", "myu", "isFromMap " +isFromAdd);
                    // The wait dialog goes up before the worker starts, so the form cannot be
                    // edited until the info result fills it.
                    isProgress = true;
                    setUIToWait(true);
                                Thread workThread = new Thread(
                    new Runnable() {
                        public void run() {
                            Message msg = new Message();
                            // Each worker raises the shared counter and stamps the new value into
                            // its own message. The handler acts only on the reply that still
                            // matches.
                            requestSeq++;
                            msg.arg2 = requestSeq;
                            DeviceDetail d = new DeviceDetail();
                            int retValue = GetCameraInfo(cameraID, d);
                            msg.what = MY_MESSAGE_GET_CAMERA_IFNO_RESULT;
                            msg.arg1 = retValue;
                            msg.obj = d;
                            handler.sendMessage(msg);
                        }
                    });
                            workThread.start();
    }
    }
    /**
     * Closes the screen without saving, and no result code is set.
     */
    public void OnClickCancel(View view) {
        finish();
    }
    int isChangeZoneReboot = 0;
    /**
     * While this is 0, the firmware-version result picks the device avatar from the model digits.
     */
    int isLastSnap = 0;
    /**
     * Saves name, location and remark, plus country, time zone and PIN, through UpdateCameraInfo
     * on a worker thread. Switching from manual to automatic time (auto_time_init 0, auto_time 1)
     * first asks for confirmation, and cancelling that dialog saves nothing.
     */
    public void OnClickSave(View view) {
        ValtaBexApplication.MyLog("e","myu","auto_time_init auto_time " + auto_time_init+" "+auto_time);
        // PIN
        currentDisarmPIN =  editDisarmPIN.getText().toString();
        if((auto_time_init==0&&auto_time==1)
        )
        {
            final Dialog dialogView = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogView.setContentView(R.layout.account_dialog_yes_no);
            dialogView.setCancelable(false);


            TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
            TextView view1 = (TextView) dialogView.findViewById(R.id.textView1);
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

                    ValtaBexApplication.MyLog("e","myu","deviceVenderOriginal "+deviceVenderOriginal);
                    ValtaBexApplication.MyLog("e","myu","editDeviceVender "+editDeviceVender);
                    // The edit fields are assigned only by a successful info result. If loading
                    // never succeeded they are still null, and the screen closes instead of
                    // saving.
                    if((editDeviceVender==null
                            ||editDeviceIP==null
                            ||editDeviceAccessTime==null
                            ||editDeviceName==null
                            ||editDeviceLocation==null
                            ||editDeviceDesc==null)
                            )
                    {
                        finish();
                        return;
                    }
                    if(deviceVenderOriginal.compareTo(editDeviceVender.getText().toString().trim())==0
                            &&deviceIPOriginal.compareTo(editDeviceIP.getText().toString().trim())==0
                            &&deviceAccessTimeOriginal.compareTo(editDeviceAccessTime.getText().toString().trim())==0
                            &&deviceNameOriginal.compareTo(editDeviceName.getText().toString().trim())==0
                            &&deviceLocationOriginal.compareTo(editDeviceLocation.getText().toString().trim())==0
                            &&deviceDescOriginal.compareTo(editDeviceDesc.getText().toString().trim())==0
                            &&latitudeNew==latitudeOriginal
                            &&longitudeNew==longitudeOriginal
                            )
                    {


                    }

                    // The update runs only after the user confirms.
                    // MY_MESSAGE_UPDATE_CAMERA_IFNO_RESULT then either closes the screen or shows
                    // the error.
                    isProgress = true;
                    setUIToWait(true);
                    // update
                    Thread workThread = new Thread(
                            new Runnable() {
                                public void run() {
                                    Message msg = new Message();
                                    requestSeq++;
                                    msg.arg2 = requestSeq;
                                    // Name, location and remark are trimmed before sending.
                                    // UpdateCameraInfo blanks a location carrying the "[IP]"
                                    // marker.
                                    int retValue = UpdateCameraInfo(cameraID, editDeviceName.getText().toString().trim(),
                                            editDeviceLocation.getText().toString().trim(),
                                            editDeviceDesc.getText().toString().trim());
                                    msg.what = MY_MESSAGE_UPDATE_CAMERA_IFNO_RESULT;
                                    msg.arg1 = retValue;

                                    handler.sendMessage(msg);
                                }
                            });
                    workThread.start();
                }
            });
            // Set before the dialog is shown, so the flag records that the reboot warning was
            // offered whether or not the user confirms.
            isChangeZoneReboot = 1;
            textView.setText(getString(R.string.my_timezone_reboot));

            dialogView.show();
        }
        else {/// no dialog

        // Without a time-zone switch to automatic, the same null check and the same update run at
        // once, with no confirmation.
        ValtaBexApplication.MyLog("e","myu","deviceVenderOriginal "+deviceVenderOriginal);
        ValtaBexApplication.MyLog("e","myu","editDeviceVender "+editDeviceVender);
        if((editDeviceVender==null
                ||editDeviceIP==null
                ||editDeviceAccessTime==null
                ||editDeviceName==null
                ||editDeviceLocation==null
                ||editDeviceDesc==null)
        )
        {
            finish();
            return;
        }
        if(deviceVenderOriginal.compareTo(editDeviceVender.getText().toString().trim())==0
                &&deviceIPOriginal.compareTo(editDeviceIP.getText().toString().trim())==0
                &&deviceAccessTimeOriginal.compareTo(editDeviceAccessTime.getText().toString().trim())==0
                &&deviceNameOriginal.compareTo(editDeviceName.getText().toString().trim())==0
                &&deviceLocationOriginal.compareTo(editDeviceLocation.getText().toString().trim())==0
                &&deviceDescOriginal.compareTo(editDeviceDesc.getText().toString().trim())==0
                &&latitudeNew==latitudeOriginal
                &&longitudeNew==longitudeOriginal
        )
        {


        }

        // A save reached from OnClickCountryList, OnClickChangeDeviceName or OnClickChangeRemarks
        // also takes this path whenever auto_time did not move from 0 to 1.
        isProgress = true;
        setUIToWait(true);
        // update
        Thread workThread = new Thread(
                new Runnable() {
                    public void run() {
                        Message msg = new Message();
                        requestSeq++;
                        msg.arg2 = requestSeq;
                        int retValue = UpdateCameraInfo(cameraID, editDeviceName.getText().toString().trim(),
                                editDeviceLocation.getText().toString().trim(),
                                editDeviceDesc.getText().toString().trim());
                        msg.what = MY_MESSAGE_UPDATE_CAMERA_IFNO_RESULT;
                        msg.arg1 = retValue;

                        handler.sendMessage(msg);
                    }
                });
        workThread.start();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it. That is the main
     * thread here, since the field is set while the activity is constructed, so each case may
     * touch views even though the messages come from worker threads.
     */
    private Handler handler = new Handler() {
        @Override

        public void handleMessage(Message msg) {

            ValtaBexApplication.MyLog("mlog", "myu", "handleMessage " + msg.what+" "+msg.arg2+" "+requestSeq);
            ValtaBexApplication.MyLog("e","myu","account camera info handleMessage isFinishing"+isFinishing());
            // Replies that arrive after finish() are dropped, so no dialog is shown on a closing
            // activity.
            if(isFinishing())
                return;
            // These result codes are checked before the requestSeq test, so even a stale reply
            // carrying one of them shows the error_146 dialog. Its only button opens
            // AccountLoginActivity.
            if(msg.arg1==-147
                    ||msg.arg1==-148
                    ||msg.arg1==-134
                    ||msg.arg1==-146
                    ||msg.arg1==-113
                    ||msg.arg1==-114
                    ||msg.arg1==-1113
                    ||msg.arg1==-1114)
            {
                isProgress = false;
                setUIToWait(false);
                final Dialog dialogView = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogView.setContentView(R.layout.account_dialog);
                dialogView.setCancelable(false);


                TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogView.dismiss();
                        Intent intent = new Intent(AccountCameraInfoActivity.this, AccountLoginActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
                        // the login screen becomes the only one and back cannot return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
                textView.setText(getString(R.string.my_error_146));
                dialogView.show();
                return;
            }
            switch (msg.what) {
                // Result of GetCameraInfo: arg1 is its return code and obj the filled
                // DeviceDetail. The ISP text below is written before arg1 is checked, so it also
                // appears when the load fails.
                case MY_MESSAGE_GET_CAMERA_IFNO_RESULT:
                    if(msg.arg2 != requestSeq)
                        break;
                    isProgress = false;
                    setUIToWait(false);
                if (camInfo != null) {
                    if(camInfo.id.compareTo("1212250000")>=0
                            && camInfo.id.compareTo("1212259999")<=0) {
                        if(AccountNewMainActivity.isDisableUnsupportedFunction!=1) {
                            EditText editTextISP =
                                    (EditText) findViewById(R.id.EditText04);
                            editTextISP.setText(ispName);
                        }
                        TextView textISP =
                                (TextView) findViewById(R.id.textView179);
                        // GetCameraInfo keeps ispName as the raw net ID or as a looked-up name.
                        // The value "-1" is left off the label.
                        if(!ispName.equals("-1"))
                            textISP.setText(ispName);
                    }
                }
                        if (msg.arg1 == 0) {
                            // The storage block is drawn only when the storage query returned 0
                            // and listed at least one device. Only the first entry is shown.
                            if(retExtStorage==0)
                            {
                                if(extStorage.size()>0)
                                {
                                    TextView textStorageDay = (TextView) findViewById(R.id.textView16);
                                    LinearLayout layoutSDFormat=(LinearLayout) findViewById(R.id.layoutSDFormat);
                                    LinearLayout layoutStorageOK=(LinearLayout) findViewById(R.id.layoutStorageOK);
                                    TextView textStorageNo = (TextView) findViewById(R.id.textView17);
                                    TextView textStorageUsed = (TextView) findViewById(R.id.textView19);
                                    TextView textStorageTotal = (TextView) findViewById(R.id.textView20);
                                    FrameLayout layoutStorageUsed = (FrameLayout) findViewById(R.id.layoutSDUsed);
                                    FrameLayout layoutStorageTotal = (FrameLayout) findViewById(R.id.layoutSDTotal);
                                    textStorageDay.setVisibility(View.GONE);
                                    layoutSDFormat.setVisibility(View.GONE);
                                    layoutStorageOK.setVisibility(View.GONE);
                                    textStorageNo.setVisibility(View.GONE);
                                    tableRowStorage.setVisibility(View.VISIBLE);
                                    if(extStorage.get(0).LocalStoreStatus==0)
                                    { // ok
                                        if(camInfo.type!=1) {
                                            textFormat.setVisibility(View.VISIBLE);
                                        }
                                        textNoCard.setVisibility(View.GONE);
                                        if(extStorage.get(0).TotalSize>0)
                                        {
                                            // The used part of the bar gets the total bar width
                                            // scaled by the used share of the card. For example,
                                            // width 300, TotalSize 16000 and FreeSize 4000 give
                                            // 300 × 12000 / 16000 = 225. The TotalSize > 0 test
                                            // just above keeps the division from dividing by zero,
                                            // and a size of 0 shows the format prompt instead.
                                            int tmpWidth = (int)(layoutStorageTotal.getLayoutParams().width*(extStorage.get(0).TotalSize-extStorage.get(0).FreeSize)/extStorage.get(0).TotalSize);
                                            ValtaBexApplication.MyLog("mlog", "myu", "storage tmpWidth "+tmpWidth+" "+layoutStorageUsed.getLayoutParams().width+" "+layoutStorageUsed.getLayoutParams().height);
                                            FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams(tmpWidth
                                                    , FrameLayout.LayoutParams.MATCH_PARENT);
                                            layoutStorageUsed.setLayoutParams(lytp);
                                            layoutStorageOK.setVisibility(View.VISIBLE);
                                            textStorageDay.setVisibility(View.VISIBLE);
                                            // Days of storage are TotalSize divided by 3840,
                                            // rounded down, with at least 1. For example, 30000
                                            // gives 7, and 2000 gives 0, which becomes 1.
                                            long tmpDaySD = (extStorage.get(0).TotalSize)/3840;
                                            if(tmpDaySD==0)
                                                tmpDaySD=1;
                                            textStorageDay.setText(String.format(getString(R.string.my_storage_card_day),tmpDaySD));
                                            // Used space is shown as a bare number and total space
                                            // with an "MB" suffix.
                                            textStorageUsed.setText(""+(extStorage.get(0).TotalSize-extStorage.get(0).FreeSize));
                                            textStorageTotal.setText(""+(extStorage.get(0).TotalSize)+"MB");
                                        }
                                        else
                                            layoutSDFormat.setVisibility(View.VISIBLE);
                                    }
                                    else
                                        textStorageNo.setVisibility(View.VISIBLE);
                                }
                            }
                            {
                                // The country box is filled only when the device reported a real
                                // code. Both the empty string and the literal "null" are skipped,
                                // and only auto_timezone 1 appends the automatic label.
                                if(selectedCountryCode!=null&&selectedCountryCode.length()>0&&!selectedCountryCode.equals("null")) {
                                    String tmpCountryName = countries.get(selectedCountryCode);
                                    EditText textViewCountry =
                                            (EditText) findViewById(R.id.EditText08);
                                    // auto_time and auto_time_init start equal here. OnClickSave
                                    // then detects a change to automatic by comparing the two.
                                    auto_time = retTmpAbility.getAuto_timezone();
                                    auto_time_init = auto_time;
                                    if(retTmpAbility.getAuto_timezone()==0)
                                        textViewCountry.setText(tmpCountryName + " (GMT " + selectedTimezone + ")");
                                    else
                                    if(retTmpAbility.getAuto_timezone()==1)
                                        textViewCountry.setText(tmpCountryName + " (GMT " + selectedTimezone + ")"+" - "+getString(R.string.my_system_auto));
                                }
                            }


                            // Relabels slot 0 of the picker. With automatic time on, it shows the
                            // device's country and offset. Otherwise it shows the name of the
                            // country stored in SystemParameterUtil.
                            if(auto_time==1) {
                                listCountry[0] = countries.get(selectedCountryCode)+" " + "(GMT " + selectedTimezone + ")"+" - "+getString(R.string.my_system_auto);
                            }
                            else {
                                listCountry[0] =countries.get(SystemParameterUtil.getCountry(getApplicationContext())) + " - " + getString(R.string.my_system_auto);
                            }

                            // The edit fields are bound only here. OnClickSave relies on this to
                            // detect whether the info was ever loaded.
                            DeviceDetail detail = (DeviceDetail) msg.obj;
                            editDeviceVender = (EditText) findViewById(R.id.EditText07);
                            editDeviceVersion = (EditText) findViewById(R.id.EditText06);
                            editDeviceIP = (EditText) findViewById(R.id.EditText05);
                            editDeviceAccessTime = (EditText) findViewById(R.id.EditText04);
                            editDeviceName = (EditText) findViewById(R.id.editText12);
                            editDeviceLocation = (EditText) findViewById(R.id.EditText02);
                            editDeviceDesc = (EditText) findViewById(R.id.EditText01);

                            editDeviceVender.setText(detail.getVendor());
                            // IDs in the range show myExternalIP from the online status. All
                            // others show the external IP from the device detail.
                            if (camInfo != null
                                    && camInfo.id.compareTo("1212250000") >= 0
                                    && camInfo.id.compareTo("1212259999") <= 0) {
                                editDeviceIP.setText(myExternalIP);
                            } else {
                                editDeviceIP.setText(detail.getExternalIP());
                            }
                            // The login time comes in seconds and is multiplied by 1000L for the
                            // millisecond Date. The L keeps the product a long, so a large seconds
                            // value cannot overflow int.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String dateString = formatter.format(new java.sql.Date(detail.getLoginTime()*1000L));
                            if(camInfo==null||camInfo.id.compareTo("1212250000")<0
                            ||camInfo.id.compareTo("1212259999")>0) {
                                if(AccountNewMainActivity.isDisableUnsupportedFunction!=1) {
                                    editDeviceAccessTime.setText(dateString);
                                }
                            }
                            editDeviceName.setText(cameraName);
                            editDeviceLocation.setText(detail.getDevLocation());
                            // A location or remark of null, or the string "null", is shown as an
                            // empty box, so no "null" text is ever displayed or saved.
                            if (detail.getDevLocation() == null || detail.getDevLocation().equals("null"))
                                editDeviceLocation.setText("");
                            editDeviceDesc.setText(detail.getDevDiscriptor());
                            if (detail.getDevDiscriptor() == null || detail.getDevDiscriptor().equals("null"))
                                editDeviceDesc.setText("");
                            // Snapshots of the trimmed values as loaded, so that OnClickSave can
                            // compare the form against them.
                            deviceVenderOriginal = editDeviceVender.getText().toString().trim();
                            deviceIPOriginal = editDeviceIP.getText().toString().trim();
                            deviceAccessTimeOriginal = editDeviceAccessTime.getText().toString().trim();
                            deviceNameOriginal = editDeviceName.getText().toString().trim();
                            deviceLocationOriginal = editDeviceLocation.getText().toString().trim();
                            deviceDescOriginal = editDeviceDesc.getText().toString().trim();

                            // For cameraType 1 every field is read-only. Save can still be
                            // triggered but sends back the same values.
                            if(cameraType == 1) {
                                editDeviceVender.setEnabled(false);
                                editDeviceVersion.setEnabled(false);
                                editDeviceIP.setEnabled(false);
                                editDeviceAccessTime.setEnabled(false);
                                editDeviceName.setEnabled(false);
                                editDeviceLocation.setEnabled(false);
                                editDeviceDesc.setEnabled(false);
                            }

                            // query firmware version
                            isProgress = true;
                            // The firmware query is chained after the info load, so
                            // MY_MESSAGE_GET_CAMERA_VERSION_RESULT always follows a successful
                            // info result and sees the bound fields.
                            setUIToWait(true);
                            Thread workThread = new Thread(
                                    new Runnable() {
                                        public void run() {
                                            Message msg = new Message();
                                            requestSeq++;
                                            msg.arg2 = requestSeq;
                                            FirmwareVersionResult d = new FirmwareVersionResult();
                                            int retValue = GetFirmwareVersion(cameraID, d);
                                            msg.what = MY_MESSAGE_GET_CAMERA_VERSION_RESULT;
                                            msg.arg1 = retValue;
                                            msg.obj = d;
                                            handler.sendMessage(msg);
                                        }
                                    });
                            workThread.start();

                        }else {
                            // A failed info load shows the user-system message for arg1 and stops.
                            // No firmware query follows, and the form stays empty.
                            final Dialog dialogView = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
                            textView.setText("" + com.ralnoria.usersysclient.ERROR_CODE.CodeMessage(msg.arg1));
                            dialogView.show();
                            break;

                        }

                    break;
                // Result of UpdateCameraInfo. On success, the exit depends on whether the time
                // zone was chosen in the picker.
                case MY_MESSAGE_UPDATE_CAMERA_IFNO_RESULT:
                    if(msg.arg2 != requestSeq)
                        break;
                    isProgress = false;
                    setUIToWait(false);
                    if(msg.arg1==0)
                    {
                        // After a time-zone change, a toast is shown. With
                        // isDisableUnsupportedFunction set to 1, the app sends the reboot itself
                        // and stays on this screen. Otherwise it finishes with result 66123 for
                        // the caller. Without a time-zone change it finishes with RESULT_OK.
                        if(isTimezoneChanged==1)
                        {
                            Toast.makeText(AccountCameraInfoActivity.this, R.string.my_reboot_ok, Toast.LENGTH_SHORT).show();

                            if(AccountNewMainActivity.isDisableUnsupportedFunction==1) {

                                //  reboot
                                isProgress = true;
                                setUIToWait(true);
                                Thread workThread = new Thread(
                                        new Runnable() {
                                            public void run() {
                                                Message msg = new Message();
                                                requestSeq++;
                                                msg.arg2 = requestSeq;

                                                ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                                                int retValue = ValtaBexApplication.mCamCtrlClient.RequestSetCameraRestart(cameraID);
                                                // A reply of -1113 or -1114 triggers a fresh login,
                                                // and the restart is retried once that login returns
                                                // 0. A reply of -1117 skips the login and retries
                                                // straight away. There is no retry cap: the loop
                                                // ends only when some other code comes back.
                                                while (retValue == -1113 || retValue == -1114||retValue == -1117) {
                                                    if (retValue == -1117) {
                                                        retValue = 0;
                                                    } else {
                                                        ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                                                        retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
                                                    }

                                                    if (retValue == 0) {
                                                        ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                                                        retValue = ValtaBexApplication.mCamCtrlClient.RequestSetCameraRestart(cameraID);
                                                    }


                                                }
                                                msg.what = MY_MESSAGE_REBOOT;
                                                msg.arg1 = retValue;
                                                handler.sendMessage(msg);
                                            }
                                        });
                                workThread.start();
                                break;
                            }
                            else
                                setResult(66123);
                        }
                        else
                            setResult(RESULT_OK);
                        finish();
                    }else {
                        final Dialog dialogView = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
                        textView.setText("" +com.ralnoria.usersysclient.ERROR_CODE.CodeMessage(msg.arg1));
                        dialogView.show();
                    }
                    break;
                // A successful association finishes with result 223344 so the caller can react. A
                // failure shows the cam_ctrl error message and keeps the screen open.
                case MY_MESSAGE_SET_ASSOCIATE_CAMERA_RESULT:
                    if(msg.arg2 != requestSeq)
                        break;
                    isProgress = false;
                    setUIToWait(false);
                    if(msg.arg1 == 0)
                    {

                        setResult(223344);
                        finish();
                    }else {
                        final Dialog dialogView = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
                        textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                        dialogView.show();
                    }
                    break;
                // After a successful format, which the worker has already waited 30 seconds for,
                // the screen closes.
                case MY_MESSAGE_FORMAY_SD:
                    if(msg.arg2 != requestSeq)
                        break;
                    isProgress = false;
                    setUIToWait(false);
                    if(msg.arg1 == 0)
                    {

                        finish();
                    }else {
                        final Dialog dialogView = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
                        textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                        dialogView.show();
                    }
                    break;
                // A successful reboot only shows a toast, and the screen stays open.
                case MY_MESSAGE_REBOOT:
                    if(msg.arg2 != requestSeq)
                        break;
                    isProgress = false;
                    setUIToWait(false);
                    if(msg.arg1 == 0)
                    {

                        Toast.makeText(AccountCameraInfoActivity.this, R.string.my_reboot_ok, Toast.LENGTH_SHORT).show();


                    }else {
                        final Dialog dialogView = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
                        textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                        dialogView.show();
                    }
                    break;
                // Unlike most cases, the disarm-PIN results skip the requestSeq test. On success,
                // the first string in the list becomes lastDisarmPIN, so an unchanged box is not
                // sent again. An empty list leaves both the box and lastDisarmPIN unchanged.
                case MY_MESSAGE_GET_DISARM_PIN:
                    isProgress = false;
                    setUIToWait(false);
                    if(msg.arg1 == 0)
                    {
                        ArrayList<String> l = (ArrayList<String>)msg.obj;
                        if(l.size()>0) {
                            ValtaBexApplication.MyLog("e","myu","MY_MESSAGE_GET_DISARM_PIN"+l.get(0));
                            lastDisarmPIN = l.get(0);
                            editDisarmPIN.setText(lastDisarmPIN);
                        }

                    }else {
                        final Dialog dialogView = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
                        textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                        dialogView.show();
                    }
                    break;
                // Only failures are reported. A successful PIN write shows nothing.
                case MY_MESSAGE_SET_DISARM_PIN:
                    isProgress = false;
                    setUIToWait(false);
                    if(msg.arg1 != 0)
                    {

                        final Dialog dialogView = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
                        textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                        dialogView.show();
                    }
                    break;
                // Poll result during the upgrade countdown. The wait dialog is not touched because
                // polling runs without one.
                case MY_MESSAGE_GET_CAMERA_VERSION_CHECK_RESULT:
                    if(msg.arg2 != requestSeq)
                        break;
                    if(msg.arg1==0)
                    {

                    FirmwareVersionResult result = (FirmwareVersionResult)msg.obj;
                    ValtaBexApplication.MyLog("e","myu","MY_MESSAGE_GET_CAMERA_VERSION_CHECK_RESULT upgrading "+result.getCur_ver()+" "+result.getNew_ver());
                        if(result.getCur_ver()!=null&&result.getNew_ver()!=null&&result.getCur_ver().length()>=10&&result.getNew_ver().length()>=10)
                        ValtaBexApplication.MyLog("e","myu","MY_MESSAGE_GET_CAMERA_VERSION_CHECK_RESULT upgrading "+result.getCur_ver().substring(0,10)+" "+result.getNew_ver().substring(0,10));
                        // The upgrade counts as done when the first ten characters of the current
                        // and new versions match. The record is cleared, the success layout is
                        // shown, and count becomes -999 so the next tick stops. Versions shorter
                        // than ten characters never match.
                        if(result.getCur_ver()!=null&&result.getNew_ver()!=null&&result.getCur_ver().length()>=10&&result.getNew_ver().length()>=10
                                &&result.getCur_ver().substring(0,10).equals(result.getNew_ver().substring(0,10))) {
                            ValtaBexApplication.MyLog("e","myu","MY_MESSAGE_GET_CAMERA_VERSION_CHECK_RESULT upgraded");
                            SQLHelper.clearCameraUpdrading(db,cameraID);
                            setContentView(R.layout.account_camera_upgrade_ok);
                            if(cameraID.compareTo("1212250000")>=0
                                    && cameraID.compareTo("1212259999")<=0) {
                                ImageView imageTmp = (ImageView) findViewById(R.id.imageView2);
                                imageTmp.setImageResource(R.drawable.icon_add_gw_ok);
                            }
                            count=-999;
                        }
                    // A current version containing "V800" switches the screen to the
                    // virtual-gateway layout and blocks further upgrades through isVirtualGW.
                    if(result.getCur_ver()!=null&&result.getCur_ver().contains("V800")){
                        isVirtualGW=1;
                        runOnUiThread(new Runnable() { @Override public void run() {
                    LinearLayout layoutNewGW=(LinearLayout)findViewById(R.id.layoutNewGW);
                layoutNewGW.setVisibility(View.GONE);
                buttonUpdate.setVisibility(View.GONE);
                FrameLayout layoutVirtualGW=(FrameLayout)findViewById(R.id.layoutVirtualGW);
                layoutVirtualGW.setVisibility(View.VISIBLE);


                }});

                    }
                }
                    break;
                // One tick per second while count is 0 or more. Starting from 600, polls fire at
                // 585, 565, … , 5, which makes 30 polls; from 120 they fire at 105, 85, 65, 45, 25
                // and 5.
                case MY_MESSAGE_COUNTING:
                    ValtaBexApplication.MyLog("e","myu","MY_MESSAGE_COUNTING "+count);
                    if(count>=0) {
                        count = count - 1;
                        TextView textCount =
                                (TextView) findViewById(R.id.textView5);
                        textCount.setText("" + (count) + " s");
                        if(count%20==5) {
                                // The poll runs without a wait dialog. It raises requestSeq
                                // itself, so the handler accepts its reply unless another request
                                // starts in between.
                                Thread workThread = new Thread(
                                        new Runnable() {
                                            public void run() {

                                                Message msg = new Message();
                                                requestSeq++;
                                                msg.arg2 = requestSeq;
                                                FirmwareVersionResult d = new FirmwareVersionResult();
                                                    int retValue = GetFirmwareVersion(cameraID, d);

                                                    msg.what = MY_MESSAGE_GET_CAMERA_VERSION_CHECK_RESULT;
                                                    msg.arg1 = retValue;
                                                    msg.obj = d;
                                                    handler.sendMessage(msg);


                                            }
                                        });
                                workThread.start();
                            }
                            // The next tick is queued only while time is left. When count reaches
                            // 0, the failure layout replaces the countdown.
                            if(count>0)
                            {
                                Message msgNew = new Message();
                                msgNew.what = MY_MESSAGE_COUNTING;
                                handler.sendMessageDelayed(msgNew,1000);
                            }
                            else
                            {
                                setContentView(R.layout.account_camera_upgrade_fail);
                                if(cameraID.compareTo("1212250000")>=0
                                        && cameraID.compareTo("1212259999")<=0) {
                                    ImageView imageTmp = (ImageView) findViewById(R.id.imageView2);
                                    imageTmp.setImageResource(R.drawable.icon_add_gw_fail);
                                }
                            }
                    }
                    break;
                // Shows a phone location and asks whether to use it as the device location. A
                // nonzero arg1 shows only the location-failure dialog.
                case MY_MSG_GPS_LOCATION:
                    if(msg.arg1==0)
                    {
                        isProgress = false;
                        setUIToWait(false);
                        final Location location = (Location) msg.obj;
                        final Dialog dialogView = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogView.setContentView(R.layout.account_dialog_yes_no);
                        dialogView.setCancelable(false);


                        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                        Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                        Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
                        buttonCancel.setText(R.string.cancel);
                        buttonConfirm.setText(R.string.my_confirm);
                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialogView.dismiss();
                            }
                        });
                        buttonConfirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialogView.dismiss();
                                // Confirming stores the phone's coordinates as floats in
                                // latitudeNew and longitudeNew. The originals stay as they were,
                                // so the two pairs now differ.
                                latitudeNew = (float) location.getLatitude();
                                longitudeNew = (float) location.getLongitude();
                            }
                        });
                        textView.setText(getString(R.string.my_phone_location)+location.getLatitude()+","+location.getLongitude()+"\n"+getString(R.string.my_update_location));
                        dialogView.show();
                    }
                    else
                    {
                        final Dialog dialogView = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
                        textView.setText(R.string.my_location_fail);
                        dialogView.show();
                    }
                    break;
                // A successful upgrade request writes an upgrade record with the current time in
                // seconds, switches to the countdown layout and queues the first tick one second
                // later.
                case MY_MESSAGE_UPGRADE_CAMERA_RESULT:
                    if(msg.arg2 != requestSeq)
                        break;
                    isProgress = false;
                    setUIToWait(false);
                    if(msg.arg1==0)
                    {
                        SQLHelper.insertCameraUpdrading(db,cameraID,(new java.util.Date().getTime())/(1000));
                        setContentView(R.layout.account_camera_upgrade_1);
                        TextView textCount =
                                (TextView) findViewById(R.id.textView5);
                        // IDs in the range get the gateway picture and a 120-second countdown. All
                        // others get 600 seconds.
                        if(cameraID.compareTo("1212250000")>=0
                                && cameraID.compareTo("1212259999")<=0) {
                            ImageView imageTmp = (ImageView) findViewById(R.id.imageView2);
                            imageTmp.setImageResource(R.drawable.icon_add_gw);
                            textCount.setText("" + (MY_COUNT_GW) + " s");
                            count=MY_COUNT_GW;
                        } else {
                            textCount.setText("" + (MY_COUNT) + " s");
                            count=MY_COUNT;
                        }
                        Message msgNew = new Message();
                        msgNew.what = MY_MESSAGE_COUNTING;
                        handler.sendMessageDelayed(msgNew,1000);

                    }else {
                        final Dialog dialogView = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
                        textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
                        dialogView.show();
                    }break;
                // Result of GetFirmwareVersion. On success it chooses the avatar, the
                // virtual-gateway layout, the country row and the upgrade button state.
                case MY_MESSAGE_GET_CAMERA_VERSION_RESULT:
                    if(msg.arg2 != requestSeq)
                        break;
                    isProgress = false;
                    setUIToWait(false);
                    if(msg.arg1==0) {
                        int isShowUpgradeDialog=0;
                        int isNewUpdate = 0;
                        FirmwareVersionResult result = (FirmwareVersionResult) msg.obj;
                        ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_CAMERA_VERSION_RESULT  " + result.getCur_ver() + " " + result.getNew_ver());
                        editDeviceVersion = (EditText) findViewById(R.id.EditText06);
                        // The current version is shown in brackets. A null version shows as
                        // "(null)".
                        editDeviceVersion.setText("(" + result.getCur_ver() + ")");
                        if(isLastSnap==0)
                        {
                            imageLastSnap.setImageResource(R.drawable.th661);
                            // No version known (null, or empty while the device never reported one, as an
                            // NB-IoT place) keeps th661. Else the model is read from characters 1 to 3.
                            if(result.getCur_ver()!=null&&result.getCur_ver().length()>0) {
                            // Characters 1 to 3 pick the picture: 912 and 902 give v912, 800 gives
                            // the virtual-gateway picture, 810, 812 and 820 give dp10, 903 gives
                            // doorbell, and 904, 412 and 905 give the default device. Any other
                            // model keeps th661.
                            if(result.getCur_ver().substring(1,4).compareTo("912")==0) {
                                imageLastSnap.setImageResource(R.drawable.v912);
                            }
                            else
                            if(result.getCur_ver().substring(1,4).compareTo("800")==0) {
                                imageLastSnap.setImageResource(R.drawable.account_device_vgw);
                            }
                            else
                            if(result.getCur_ver().substring(1,4).compareTo("812")==0) {
                                imageLastSnap.setImageResource(R.drawable.dp10);
                            }
                            else
                            if(result.getCur_ver().substring(1,4).compareTo("810")==0) {
                                imageLastSnap.setImageResource(R.drawable.dp10);
                            }
                            else
                            if(result.getCur_ver().substring(1,4).compareTo("820")==0) {
                                imageLastSnap.setImageResource(R.drawable.dp10);
                            }
                            else
                            if(result.getCur_ver().substring(1,4).compareTo("902")==0) {
                                imageLastSnap.setImageResource(R.drawable.v912);
                            }
                            else
                            if(result.getCur_ver().substring(1,4).compareTo("903")==0) {
                                imageLastSnap.setImageResource(R.drawable.doorbell);
                            }
                            else
                            if(result.getCur_ver().substring(1,4).compareTo("904")==0) {
                                imageLastSnap.setImageResource(R.drawable.account_default_device);
                            }
                            else
                                if(result.getCur_ver().substring(1,4).compareTo("412")==0) {
                                    imageLastSnap.setImageResource(R.drawable.account_default_device);
                                }
                            else
                            if(result.getCur_ver().substring(1,4).compareTo("905")==0) {
                                imageLastSnap.setImageResource(R.drawable.account_default_device);
                            }
                            }
                            // This global flag overrides every model choice above with dp50.
                            if(AccountNewMainActivity.isDisableUnsupportedFunction==1) {
                                imageLastSnap.setImageResource(R.drawable.dp50);
                            }

                        }

                        // With no version known, neither the virtual gateway nor an upgrade is read from it.
                        if(result.getCur_ver()!=null&&result.getCur_ver().length()>0) {
                        // Model 800 hides the ISP row and the gateway block, shows the
                        // virtual-gateway layout, and leaves the case before any upgrade logic
                        // runs.
                        if(result.getCur_ver().substring(1,4).compareTo("800")==0)
                        {
                            TableRow tableRowISP =
                                    (TableRow) findViewById(R.id.TableRow04);
                            tableRowISP.setVisibility(View.GONE);
                            isVirtualGW = 1;
                            LinearLayout layoutNewGW=(LinearLayout)findViewById(R.id.layoutNewGW);
                            layoutNewGW.setVisibility(View.GONE);
                            buttonUpdate.setVisibility(View.GONE);
                            FrameLayout layoutVirtualGW=(FrameLayout)findViewById(R.id.layoutVirtualGW);
                            layoutVirtualGW.setVisibility(View.VISIBLE);
                            break;
                        }
                        else {

                            // substring(0, 10) needs a new version of at least ten characters, and
                            // the logs below also cut both versions at 7 and 10.
                            firmwareNew = result.getNew_ver().substring(0, 10);
                            ValtaBexApplication.MyLog("mlog", "myu", "firmwareNew " + firmwareNew);
                            ValtaBexApplication.MyLog("mlog", "myu", "cameraType " + cameraType);
                            ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_CAMERA_VERSION_RESULT  " + result.getCur_ver().substring(0, 7) + " " + result.getNew_ver().substring(0, 7));
                            ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_CAMERA_VERSION_RESULT  " + result.getCur_ver().substring(8, 10) + " " + result.getNew_ver().substring(8, 10));
                            TableRow tableRowCountry =
                                    (TableRow) findViewById(R.id.TableRow08);
                            // For cameraType 0, the country row is shown when the model is at
                            // least "801" and characters 5–6 are at least "02", or when characters
                            // 8–9 are above "10". All three tests compare strings. For example,
                            // "V912.02.11" passes on both tests.
                            if(cameraType == 0) {
                                if ((result.getCur_ver().substring(1, 4).compareTo("801") >= 0
                                        && result.getCur_ver().substring(5, 7).compareTo("02") >= 0)
                                    || result.getCur_ver().substring(8, 10).compareTo("10") > 0)
                                {
                                    tableRowCountry.setVisibility(View.VISIBLE);

                                }

                            }
                            // An upgrade is on offer for cameraType 0 when both versions share
                            // their first four characters and characters 5 to 9 of the new one
                            // sort higher. For example, current "V912.02.11" and new "V912.03.01"
                            // compare "03.01" > "02.11", so an upgrade is offered.
                            if (cameraType == 0 && result.getCur_ver().substring(0,4).equals(result.getNew_ver().substring(0,4))
                                    && result.getNew_ver().substring(5, 10).compareTo(result.getCur_ver().substring(5, 10)) > 0) {

                                ValtaBexApplication.MyLog("mlog", "myu", "NEW VERSION MY_MESSAGE_GET_CAMERA_VERSION_RESULT  " + result.getCur_ver() + " " + result.getNew_ver());
                                int isUpgrading = 0;
                                ArrayList<String> newList = new ArrayList<String>();
                                ArrayList<Integer> timeList = new ArrayList<Integer>();
                                // A stored upgrade record for this camera means an upgrade is
                                // already running. In that case the button reads "upgrading", is
                                // disabled, and no dialog is shown.
                                SQLHelper.getCameraUpgrading(db, newList, timeList);
                                for (int i = 0; i < newList.size(); i++) {
                                    if (newList.get(i).equals(cameraID)) {
                                        buttonUpdate.setText(R.string.my_state_upgrading);
                                        buttonUpdate.setEnabled(false);
                                        isUpgrading = 1;
                                        break;
                                    }
                                }
                                buttonUpdate.setVisibility(View.VISIBLE);
                                // With no record, the user is asked straight away.
                                // isShowUpgradeDialog stops the isFromAdd path from closing the
                                // screen underneath this dialog.
                                if (isUpgrading == 0) {
                                    isShowUpgradeDialog=1;
                                    buttonUpdate.setEnabled(true);
                                    final Dialog dialogView = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialogView.setContentView(R.layout.account_dialog_yes_no);
                                    dialogView.setCancelable(false);


                                    TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                    TextView view = (TextView) dialogView.findViewById(R.id.textView1);
                                    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                    Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
                                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            dialogView.dismiss();
                                        }
                                    });
                                    buttonConfirm.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            // update
                                            dialogView.dismiss();
                                            OnClickUpgrade(null);
                                        }
                                    });
                                    textView.setText(getString(R.string.my_confirm_device_upgrade));

                                    dialogView.show();
                                }
                                isNewUpdate=1;

                            }

                            // With nothing newer, the button turns into a green, disabled
                            // "upgraded" label, and any leftover upgrade record is removed.
                            if (isNewUpdate == 0) {
                                buttonUpdate.setVisibility(View.VISIBLE);
                                buttonUpdate.setText(R.string.my_state_upgraded);
                                buttonUpdate.setTextColor(Color.GREEN);
                                buttonUpdate.setEnabled(false);
                                SQLHelper.clearCameraUpdrading(db,cameraID);
                            } else {
                                ArrayList<String> newList = new ArrayList<String>();
                                ArrayList<Integer> timeList = new ArrayList<Integer>();
                                SQLHelper.getCameraUpgrading(db, newList, timeList);
                                for (int i = 0; i < newList.size(); i++) {
                                    if (newList.get(i).equals(cameraID)) {
                                        ValtaBexApplication.MyLog("e", "myu", "checking camera upgrade status " + newList.get(i) + " " + timeList.get(i) + " " + (new java.util.Date().getTime()) / (1000) + " " + isDevOnline);
                                        // A record older than 600 seconds for a device that is
                                        // online counts as stale. For example, a start at 1000 and
                                        // now 1601 is stale, while now 1500 is not. A stale record
                                        // is removed, the button is re-enabled, and the upgrade is
                                        // offered again.
                                        if (isDevOnline==1&&(new java.util.Date().getTime()) / (1000) > ((int) timeList.get(i)) + 600) {
                                            SQLHelper.clearCameraUpdrading(db, cameraID);
                                            buttonUpdate.setText(R.string.my_click_update);
                                            buttonUpdate.setEnabled(true);
                                            final Dialog dialogView = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialogView.setContentView(R.layout.account_dialog_yes_no);
                                            dialogView.setCancelable(false);


                                            TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                                            TextView view = (TextView) dialogView.findViewById(R.id.textView1);
                                            Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                                            Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
                                            buttonCancel.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    dialogView.dismiss();
                                                }
                                            });
                                            buttonConfirm.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    // update
                                                    dialogView.dismiss();
                                                    OnClickUpgrade(null);

                                                }
                                            });
                                            textView.setText(getString(R.string.my_confirm_device_upgrade));

                                            dialogView.show();

                                        }
                                    }
                                }
                            }


                            // cameraType 1 never shows the upgrade button, whichever branch ran
                            // above.
                            if(cameraType == 1) {
                                buttonUpdate.setVisibility(View.GONE);
                            }
                        }
                        }
                        if(camInfo.devType==2)
                        {
                        }
                        // When opened from the add flow, the screen closes once the version is
                        // known, unless an upgrade dialog is waiting for an answer.
                        if(isShowUpgradeDialog==0&&isFromAdd!=null&&isFromAdd.equals("1"))
                        {
                            OnClickBack(null);
                        }
                        hideKeyboard();
                    }
                    else
                    {
                        // In the add flow, a failed version query closes the screen quietly.
                        if(isFromAdd!=null&&isFromAdd.equals("1"))
                        {
                            OnClickBack(null);
                            break;
                        }
                        // Result -1119, or -1115 with no usable ability (none at all, or an empty
                        // country with time zone 0.0), hides the version row instead of showing an
                        // error.
                        if(msg.arg1==-1119
                           ||(msg.arg1==-1115
                                 &&(retTmpAbility==null||(retTmpAbility.getCountry().length()==0&&retTmpAbility.getTimeZone()==0.0)))) {

                                TableRow tableRowVersion =
                                        (TableRow) findViewById(R.id.TableRow06);
                                tableRowVersion.setVisibility(View.GONE);
                                break;
                        }

                        final Dialog dialogView = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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

                            textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
                        dialogView.show();
                    }
                    break;

            }
        }
    };
    /**
     * Queries the current and available firmware on the calling worker thread, then refreshes
     * isDevOnline. It copies the two version strings into retValueNew and returns the query's
     * result code.
     */
    public int GetFirmwareVersion(String cameraID, FirmwareVersionResult retValueNew) {
        int retValueAll = 0;
        ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
        FirmwareVersionResult retValue = ValtaBexApplication.mCamCtrlClient.RequestQueryCameraFirmware(cameraID);
        // -1113 and -1114 log in again, and the query is repeated when that login returns 0. -1117
        // is turned into 0 so the query repeats at once. The loop has no cap and ends only on
        // another code.
        while(retValue.getResult()==-1113||retValue.getResult()==-1114||retValue.getResult()==-1117) {
            if (retValue.getResult() == -1117) {
                retValue.setResult(0);
            } else {
                retValue.setResult(ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext())));
            }

            if (retValue.getResult() == 0) {
                retValue = ValtaBexApplication.mCamCtrlClient.RequestQueryCameraFirmware(cameraID);
            }

        }
        if(isFromAdd!=null&&retValue.equals("1")) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ValtaBexApplication.MyLog("mlog", "myu", "CameraInfo isFromAdd  retValue.getResult() " + isFromAdd+" "+retValue.getResult());
            while (retValue.getResult() == -1113 || retValue.getResult() == -1114 || retValue.getResult() == -1117) {
                if (retValue.getResult() == -1117) {
                    retValue.setResult(0);
                } else {
                    retValue.setResult(ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext())));
                }

                if (retValue.getResult() == 0) {
                    retValue = ValtaBexApplication.mCamCtrlClient.RequestQueryCameraFirmware(cameraID);
                }

            }
        }

        if(isFromAdd!=null&&retValue.equals("1")) {
        try {
            Thread.sleep(4000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        ValtaBexApplication.MyLog("mlog", "myu", "CameraInfo isFromAdd  retValue.getResult() " + isFromAdd+" "+retValue.getResult());
        while(retValue.getResult()==-1113||retValue.getResult()==-1114||retValue.getResult()==-1117) {
            if (retValue.getResult() == -1117) {
                retValue.setResult(0);
            } else {
                retValue.setResult(ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext())));
            }

            if (retValue.getResult() == 0) {
                retValue = ValtaBexApplication.mCamCtrlClient.RequestQueryCameraFirmware(cameraID);
            }

        }
        }

        if(isFromAdd!=null&&retValue.equals("1")) {
            try {
                Thread.sleep(8000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ValtaBexApplication.MyLog("mlog", "myu", "CameraInfo isFromAdd  retValue.getResult() " + isFromAdd+" "+retValue.getResult());
            while (retValue.getResult() == -1113 || retValue.getResult() == -1114 || retValue.getResult() == -1117) {
                if (retValue.getResult() == -1117) {
                    retValue.setResult(0);
                } else {
                    retValue.setResult(ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext())));
                }

                if (retValue.getResult() == 0) {
                    retValue = ValtaBexApplication.mCamCtrlClient.RequestQueryCameraFirmware(cameraID);
                }

            }
        }
        if(isFromAdd!=null&&retValue.equals("1")) {
            try {
                Thread.sleep(8000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ValtaBexApplication.MyLog("mlog", "myu", "CameraInfo isFromAdd  retValue.getResult() " + isFromAdd+" "+retValue.getResult());
            while (retValue.getResult() == -1113 || retValue.getResult() == -1114 || retValue.getResult() == -1117) {
                if (retValue.getResult() == -1117) {
                    retValue.setResult(0);
                } else {
                    retValue.setResult(ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext())));
                }

                if (retValue.getResult() == 0) {
                    retValue = ValtaBexApplication.mCamCtrlClient.RequestQueryCameraFirmware(cameraID);
                }

            }
        }

        // The online status is read after every firmware query, including the countdown polls. The
        // stale-upgrade check in the handler uses it.
        ValtaBexApplication.CheckmUserSysClient(account, password,getApplicationContext());
        DeviceOnlineStatus tmpRet = ValtaBexApplication.mUserSysClient.RequestGetDeviceOnlineStatus(cameraID);
        isDevOnline = tmpRet.getOnline();

        // Only the result code and the two version strings are passed back. The caller's object
        // keeps its own result field.
        retValueAll = retValue.getResult();
        retValueNew.setCur_ver(retValue.getCur_ver());
        retValueNew.setNew_ver(retValue.getNew_ver());
        return retValueAll;
    }
    /**
     * Filled by GetCameraInfo on its worker thread and read by the handler when the info result
     * arrives. retExtStorage stays -1 unless a storage query ran.
     */
    ArrayList<DevExternalStorageResult> extStorage=null;
    int retExtStorage=-1;
    String ispName="";
    /**
     * Gathers everything the form needs on the calling worker thread: online status, ISP name,
     * device detail, IP-based location, device ability and, for devType other than 2, external
     * storage. It returns the detail's result if that failed, and otherwise the ability query's
     * result.
     */
    public int GetCameraInfo(String cameraID, DeviceDetail d) {
        // Reset on each call, so a reload that skips the storage query cannot reuse the last
        // count.
        retExtStorage=-1;
        int retValue;
        ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
        ArrayList<String> listResultOnline = new ArrayList<String>();
        ArrayList<String> listResultNetID = new ArrayList<String>();
        ArrayList<String> listResultPhoneNetStatus = new ArrayList<String>();
        ArrayList<String> listResultExternalIP  = new ArrayList<String>();
        ArrayList<String> listResultOnlineTime  = new ArrayList<String>();
        // The five lists are filled as outputs, and only their first entries are used below.
        ValtaBexApplication.mCamCtrlClient.RequestGetDevOnlineStatus(cameraID,listResultOnline,listResultNetID,listResultPhoneNetStatus,listResultExternalIP,listResultOnlineTime);
        // With the global flag set to 1, the online time, given in seconds, is formatted and
        // written into the access-time box. runOnUiThread is needed because this method runs on a
        // worker thread.
        if(AccountNewMainActivity.isDisableUnsupportedFunction==1&&listResultOnlineTime.size()>0)
        {
            final long tmpTimeLong = Long.parseLong(listResultOnlineTime.get(0));
            runOnUiThread(new Runnable() { @Override public void run() {
                EditText editDeviceAccessTimeN =
                        (EditText) findViewById(R.id.EditText04);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateString = formatter.format(new java.sql.Date(tmpTimeLong*1000));
                editDeviceAccessTimeN.setText(dateString);
            }});
        }
        if(listResultExternalIP.size()>0){
            myExternalIP = listResultExternalIP.get(0);
        }

        if(listResultPhoneNetStatus.size()>0){
            ValtaBexApplication.MyLog("mlog","myu","RequestGetDevOnlineStatus listResultPhoneNetStatus "+listResultPhoneNetStatus.get(0));
        }

         if(listResultOnline.size()>0){
        ValtaBexApplication.MyLog("mlog","myu","RequestGetDevOnlineStatus listResultOnline "+listResultOnline.get(0));
        }
        // A net ID of "0" keeps the previous ispName. Any other ID is stored and then looked up.
        // The first name in the reply is used under a zh_CN locale, and the second name, when
        // present, is used otherwise.
        if(listResultNetID.size()>0){
            ValtaBexApplication.MyLog("mlog","myu","RequestGetDevOnlineStatus listResultNetID "+listResultNetID.get(0));
            if(!listResultNetID.get(0).equals("0")) {
                ValtaBexApplication.MyLog("mlog", "myu", "Get net id string");
                ispName = listResultNetID.get(0);
                ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                ArrayList<String> listResultISP = new ArrayList<String>();
                ValtaBexApplication.mCamCtrlClient.RequestGetISPInfo(ispName,listResultISP);
                if(listResultISP.size()>0) {
                    ispName = listResultISP.get(0);
                    if(!getLocalLanguage().contains("zh_CN"))
                    {
                        if(listResultISP.size()>1)
                            ispName = listResultISP.get(1);
                    }
                    }
            }
        }

        ValtaBexApplication.CheckmUserSysClient(account, password,getApplicationContext());
        retValue = ValtaBexApplication.mUserSysClient.RequestDeviceDetail(cameraID, d);
        // -113 and -114 from the user system trigger RequestUserLogin2, and the detail request
        // repeats when that login returns 0. This gives a second login path, separate from the
        // cam_ctrl RequestLogin used elsewhere.
        while(retValue==-113||retValue==-114) {
            ValtaBexApplication.CheckmUserSysClient(account, password,getApplicationContext());
            retValue = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext()),SystemParameterUtil.getCountry(getApplicationContext())).getResult();


            if (retValue == 0) {
                retValue = ValtaBexApplication.mUserSysClient.RequestDeviceDetail(cameraID, d);
            }
        }
        // An empty or "null" location is replaced by province and city looked up from the external
        // IP, with "[IP]" appended. UpdateCameraInfo later uses that marker to avoid saving the
        // guess.
        if (d != null&&(d.getDevLocation()==null||d.getDevLocation().equalsIgnoreCase("null")||d.getDevLocation().equalsIgnoreCase(""))) {
             if(d.getExternalIP()!=null)
             {
                 ValtaBexApplication.CheckmUserSysClient(account, password,getApplicationContext());
                 IPLocation l = ValtaBexApplication.mUserSysClient.Request_query_IPlocation(d.getExternalIP());

                 while(retValue==-113||retValue==-114) {
                     ValtaBexApplication.CheckmUserSysClient(account, password,getApplicationContext());
                     l.setResult(ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext()),SystemParameterUtil.getCountry(getApplicationContext())).getResult());

                     if (l.getResult() == 0) {
                         l = ValtaBexApplication.mUserSysClient.Request_query_IPlocation(d.getExternalIP());
                     }
                 }
                 if(l.getResult()==0)
                 {
                     d.setDevLocation(l.getProvince() + " " + l.getCity()+"[IP]");
                 }
             }

        }
        // The ability is fetched once here and, if retValue is 0, once more below. The second
        // call's result becomes the return value, and on success it also supplies the device's
        // country code and time zone.
        retTmpAbility = ValtaBexApplication.mCamCtrlClient.RequestDeviceAbility(cameraID, "" + ValtaBexApplication.GetVersionCode());
        while (retValue == -113 || retValue == -114) {
            ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
            retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
        }
        if (retValue == 0) {
            retTmpAbility = ValtaBexApplication.mCamCtrlClient.RequestDeviceAbility(cameraID, "" + ValtaBexApplication.GetVersionCode());
            retValue = retTmpAbility.getResult();
            if(retValue==0) {
                selectedCountryCode = retTmpAbility.getCountry();
                selectedTimezone = retTmpAbility.getTimeZone();
                ValtaBexApplication.MyLog("e", "myu", "retTmpAbility selectedCountryCode selectedTimezone" + selectedCountryCode + " " + selectedTimezone);
            }
        }
        // The storage list is rebuilt on each call. Results are kept in extStorage and
        // retExtStorage, apart from the return value.
        if (camInfo != null&&camInfo.devType != 2) {
            extStorage=new ArrayList<DevExternalStorageResult>();
            retExtStorage = ValtaBexApplication.mCamCtrlClient.RequestGetExtStorage(cameraID,extStorage);
            while (retValue == -113 || retValue == -114) {
                ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));

                if (retValue == 0) {
                    retExtStorage = ValtaBexApplication.mCamCtrlClient.RequestGetExtStorage(cameraID,extStorage);
                }
            }
        }
        return retValue;
    }
    /**
     * Saves name, address and remark, then the country and time zone, then the disarm PIN if it
     * changed. Each step runs only while the previous step returned 0, and the return value is the
     * code of the last step tried.
     */
    public int UpdateCameraInfo(String cameraID, String dev_name, String dev_addr, String dev_backup) {
        // A location containing "[IP]" came from the IP lookup in GetCameraInfo, so an empty
        // address is sent instead of the guess.
        if(dev_addr.contains("[IP]"))
        {
            dev_addr="";
        }
        ValtaBexApplication.CheckmUserSysClient(account, password,getApplicationContext());
        int retValue = ValtaBexApplication.mUserSysClient.RequestUpdateDeviceExInfo(cameraID, dev_name, dev_addr, dev_backup);
        // Session codes -113 and -114 from the user system trigger a fresh login, and the save
        // repeats after a successful login.
        while(retValue==-113||retValue==-114) {
            ValtaBexApplication.CheckmUserSysClient(account, password,getApplicationContext());
             retValue = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext()),SystemParameterUtil.getCountry(getApplicationContext())).getResult();


            if (retValue == 0) {
                retValue = ValtaBexApplication.mUserSysClient.RequestUpdateDeviceExInfo(cameraID, dev_name, dev_addr, dev_backup);
            }
        }
        if (retValue == 0 ) {
            // Sent only when a country code is known. The last argument passes auto_time as 1, or
            // 0 for any other value.
            if (selectedCountryCode != null&&selectedCountryCode.length()>0&& retValue == 0) {
                if(auto_time==1)
                    retValue = ValtaBexApplication.mCamCtrlClient.RequestSetDeviceCountAndTimeZone(cameraID, selectedCountryCode, selectedTimezone,1);
                 else
                    retValue = ValtaBexApplication.mCamCtrlClient.RequestSetDeviceCountAndTimeZone(cameraID, selectedCountryCode, selectedTimezone,0);
            }

            if (retValue == 0 ) {
                // The PIN goes out only when the box differs from lastDisarmPIN. Clearing the box
                // therefore sends an empty PIN.
                if(!currentDisarmPIN.equals(lastDisarmPIN))
                {
                    ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                    retValue = ValtaBexApplication.mCamCtrlClient.RequestSetDisarmPin(cameraID, currentDisarmPIN);
                    while (retValue == -1113 || retValue == -1114||retValue == -1117) {
                        if (retValue == -1117) {
                            retValue = 0;
                        } else {
                            ValtaBexApplication.MyLog("e", "myu", "ValtaBexApplication.mCamCtrlClient.RequestLogin b");
                            ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                            retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
                        }

                        if (retValue == 0) {
                            ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                            retValue = ValtaBexApplication.mCamCtrlClient.RequestSetDisarmPin(cameraID, currentDisarmPIN);
                        }


                    }
                }
            }
        }
        return retValue;
    }

    /**
     * Closes the screen. The version result also calls this with a null view in the add flow.
     */
    public void OnClickBack(View view) {
        finish();
    }
    /**
     * The location callbacks are empty, so the updates registered by getLocation have no effect.
     * Only last-known locations are read.
     */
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
     * Set to true by getLocation whenever the network or GPS provider is enabled, even if no
     * location is found.
     */
    private boolean canGetLocation = false;

    /**
     * 获取地理位置信息
     */
    public Location getLocation() {
        // Tries the network provider first and asks GPS only if that gave no location, registering
        // this activity for updates on each provider it uses. It returns the last known location,
        // or null. Any exception, such as a missing location permission, is printed, and whatever
        // location was found before it is returned.
        Location location = null;
        try {
            LocationManager locationManager = (LocationManager)
                    this.getSystemService(LOCATION_SERVICE);
            // 判断GPS是否正常启动
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // 判断网络是否正常
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!isGPSEnabled && !isNetworkEnabled) {
                ValtaBexApplication.MyLog("e","myu","no network provider is enabled");
            } else {
                this.canGetLocation = true;
                // 获取经纬度
                double latitude = 0;
                double longitude = 0;
                // 网络获取位置
                if (isNetworkEnabled) {
                    // The arguments are a minimum of 60 milliseconds and 100 metres between
                    // updates, and this activity is the listener.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60, 100, this);
                    Log.d("Network", "Network Enabled");
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }
                // GPS获取位置
                if (isGPSEnabled) {
                    // GPS is consulted only when the network provider gave no last-known location.
                    if (location == null) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60, 100, this);
                        Log.d("GPS", "GPS Enabled");
                        if (locationManager != null) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                //获取经纬度
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }
                }

                ValtaBexApplication.MyLog("e","myu","isNetworkEnabled isGPSEnabled latitude longitude"+isNetworkEnabled+" "+isGPSEnabled+" "+latitude+" "+longitude);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }
    /**
     * A final int with a constant initializer is a compile-time constant, so the handler can use
     * it as a case label even though it is declared further down.
     */
    final int MY_MSG_GPS_LOCATION =  8279324;
    public void OnClickLocation(View view) {

        // Devices of type other than 1 open the map screen with the current name and remark. A
        // result of 12345 for request 8765 reloads the whole info form.
        if(camInfo.type!=1) {
            Intent intent = new Intent(this, AccountCameraMapActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("cameraID", cameraID);
            bundle.putString("password", password);
            bundle.putString("account", account);
            bundle.putString("dev_name", editDeviceName.getText().toString());
            bundle.putString("dev_desc", editDeviceDesc.getText().toString());
            intent.putExtras(bundle);
            startActivityForResult(intent, 8765);
        }
        }

    /**
     * Asks for confirmation and then requests the firmware upgrade on a worker thread, with
     * MY_MESSAGE_UPGRADE_CAMERA_RESULT starting the countdown. It does nothing for a virtual
     * gateway or when the button already reads "upgraded".
     */
    public void OnClickUpgrade(View view) {
        if(isVirtualGW==1)
            return;
        Button buttonUpdate = (Button) findViewById(R.id.button4);
        // The button's text doubles as state: the "upgraded" text set by the version result blocks
        // a new upgrade.
        if(buttonUpdate.getText().toString().compareTo(getString(R.string.my_state_upgraded))==0)
            return;

        final Dialog dialogView = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView.setContentView(R.layout.account_dialog_yes_no);
        dialogView.setCancelable(false);


        TextView textView = (TextView)  dialogView.findViewById(R.id.textView2);
        TextView textViewTitle = (TextView)  dialogView.findViewById(R.id.textView1);
        Button buttonCancel = (Button)  dialogView.findViewById(R.id.button1);
        Button buttonConfirm = (Button)  dialogView.findViewById(R.id.button2);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogView.dismiss();
            }
        });
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {



                dialogView.dismiss();
                // update
                isProgress = true;
                setUIToWait(true);
                Thread workThread = new Thread(
                        new Runnable() {
                            public void run() {
                                Message msg = new Message();
                                requestSeq++;
                                msg.arg2 = requestSeq;
                                ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                                int retValue = ValtaBexApplication.mCamCtrlClient.RequestUpgradeCameraFirmware(cameraID);
                                // In this loop, all three codes, including -1117, go through a
                                // fresh login before the upgrade request is repeated.
                                while (retValue == -1113 || retValue == -1114||retValue == -1117) {
                                    retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
                                    if (retValue == 0) {
                                        retValue = ValtaBexApplication.mCamCtrlClient.RequestUpgradeCameraFirmware(cameraID);
                                    }
                                }
                                msg.what = MY_MESSAGE_UPGRADE_CAMERA_RESULT;
                                msg.arg1 = retValue;

                                handler.sendMessage(msg);
                            }
                        });
                workThread.start();
            }
        });
        // The title shows firmwareNew, which stays empty if the version result never reached the
        // upgrade branch.
        textViewTitle.setText(getString(R.string.my_upgrade_title)+"\r\n(" + firmwareNew + ")");
        textView.setText(getString(R.string.my_upgrade_text));

        dialogView.show();



    }

    public void OnClickBackUpgrading(View view) {

        // Closes the screen from the upgrade layouts.
        finish();
    }

    /**
     * Lists the picker rows. Slot 0 switches the device to automatic time and keeps the country
     * and zone it last reported. Any other row sets manual time with that row's code and offset.
     * Either choice marks the time zone as changed and saves at once.
     */
    public void OnClickCountryList(View view) {
        new AlertDialog.Builder(this)
                .setTitle("")
                .setIcon(R.drawable.ic_launcher)
                .setItems(listCountry, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ValtaBexApplication.MyLog("i","myu","i"+which);
                        EditText textTmp =
                                (EditText) findViewById(R.id.EditText08);
                        textTmp.setText(listCountry[which]);
                        if(which==0) {
                            isTimezoneChanged = 1;// camera retart needed
                            auto_time = 1;
                        }
                        else {
                            {
                                    isTimezoneChanged = 1;// camera retart needed
                                    auto_time = 0;
                                selectedCountryCode=listCountryCode[which];
                                selectedTimezone=listTimezone[which];
                            }
                        }
                        // Saving straight away means a move from manual to automatic goes through
                        // the reboot confirmation in OnClickSave.
                        OnClickSave(null);
                    }
                }).show();
    }

    public void OnClickCameraList(View view) {
        // The list screen reads these static flags, so they are set before the intent starts it.
        AccountLanCameraListActivity.isAddSearch=0;
        AccountLanCameraListActivity.isAssociate=1;
                    Intent intent = new Intent(this,
                            AccountLanCameraListActivity.class);
                    AccountLanCameraListActivity.isAssociate=1;
                    AccountLanCameraListActivity.isAddSearch=0;
                    startActivityForResult(intent,
                            MY_REQUEST_CAMERA_LIST);
    }


    /**
     * Handles the camera picker (893452) and the map screen (8765). Other request codes, including
     * 12345 used for the Wi-Fi screen, are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (MY_REQUEST_CAMERA_LIST == requestCode) {
            // The picker returns 99999 with a "CameraID" extra when the user chose a camera. Other
            // results, or missing extras, do nothing.
            if (resultCode == 99999) {
                if(data != null) {
                    Bundle tmpB = data.getExtras();
                    if(tmpB != null) {
                        final String myAssociateCam = tmpB.getString("CameraID");
                        ValtaBexApplication.MyLog("e","myu","myAssociateCam "+myAssociateCam);

                        String PasswordCorrect="";
                        // The expected password is derived from the group name of the chosen
                        // camera.
                        String yourString=ValtaBexApplication.camID2GroupName(myAssociateCam);
                        ValtaBexApplication.MyLog("e","myu","camID2GroupName:"+yourString);
                        try {

                            byte[] bytesOfMessage = yourString.getBytes("UTF-8");
                            MessageDigest md = MessageDigest.getInstance("MD5");
                            byte[] thedigest = md.digest(bytesOfMessage);
                            // When the name is 16 bytes long, each of bytes 15, 13, 14 and 12 adds
                            // 57 minus that byte in decimal, a minus sign included if negative.
                            // Then the first and last MD5 bytes add two uppercase hex digits each;
                            // %02X on a byte always gives two digits. Either exception leaves the
                            // value empty.
                            if(bytesOfMessage.length==16
                                    &&thedigest.length>0)
                            {
                                PasswordCorrect="";
                                PasswordCorrect+=(57-bytesOfMessage[15]);
                                PasswordCorrect+=(57-bytesOfMessage[13]);
                                PasswordCorrect+=(57-bytesOfMessage[14]);
                                PasswordCorrect+=(57-bytesOfMessage[12]);
                                PasswordCorrect+=String.format("%02X", thedigest[0]);
                                PasswordCorrect+=String.format("%02X", thedigest[thedigest.length-1]);
                                ValtaBexApplication.MyLog("e","myu","converted password");

                            }

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                        // Copied into a final local so the nested listeners below can read it.
                        final String PasswordCorrectTmp = PasswordCorrect;
                        dialogViewAssoc = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        dialogViewAssoc.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogViewAssoc.setContentView(R.layout.account_dialog_associate_camera);
                        dialogViewAssoc.setCancelable(false);


                        // The password typed here is checked only after the second, yes/no
                        // confirmation.
                        final EditText textPassword = (EditText) dialogViewAssoc.findViewById(R.id.EditText01);
                        Button buttonCancel = (Button) dialogViewAssoc.findViewById(R.id.button1);
                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialogViewAssoc.dismiss();
                            }
                        });
                        Button buttonConfirm = (Button) dialogViewAssoc.findViewById(R.id.button2);
                        buttonConfirm.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                final Dialog dialogViewNew = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogViewNew.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogViewNew.setContentView(R.layout.account_dialog_yes_no);
                                dialogViewNew.setCancelable(false);


                                TextView textViewNew = (TextView) dialogViewNew.findViewById(R.id.textView2);
                                TextView view = (TextView) dialogViewNew.findViewById(R.id.textView1);
                                Button buttonCancelNew = (Button) dialogViewNew.findViewById(R.id.button1);
                                Button buttonConfirmNew = (Button) dialogViewNew.findViewById(R.id.button2);
                                buttonCancelNew.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        dialogViewNew.dismiss();
                                    }
                                });
                                buttonConfirmNew.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // check password
                                        dialogViewNew.dismiss();
                                        // A null Editable counts as empty input.
                                        String passwordInput="";
                                        if(textPassword.getText()!=null) {
                                            passwordInput = textPassword.getText().toString().trim();
                                        }
                                        // A group name that is not 16 bytes gives no key: nothing can sign the request.
                                        if(PasswordCorrectTmp.length()==0 || !passwordInput.equals(PasswordCorrectTmp))
                                        {
                                            final Dialog dialogView = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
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
                                            textView.setText(getString(R.string.PasswordError));
                                            dialogView.show();
                                            return;
                                        }

                                            // The association dialog closes only after the
                                            // password matches. A wrong password leaves it open
                                            // for another try.
                                            dialogViewAssoc.dismiss();
                                            isProgress = true;
                                            setUIToWait(true);
                                            Thread threadTmp = new Thread(
                                                    new Runnable() {
                                                        public void run() {
                                                            Message msg = new Message();
                                                            requestSeq++;
                                                            msg.arg2 = requestSeq;
                                                            ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                                                            // The association request carries the current
                                                            // device, the chosen camera, the value 1 and the
                                                            // derived password. Codes -1113 and -1114 log in
                                                            // again and -1117 repeats the request at once,
                                                            // without a cap.
                                                            int retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlDeviceAssociateCamera(lastAssociatedDev, myAssociateCam, 1, PasswordCorrectTmp);
                                                            while (retValue == -1113 || retValue == -1114||retValue == -1117) {
                                                                if (retValue == -1117) {
                                                                    retValue = 0;
                                                                } else {
                                                                    ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                                                                    retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
                                                                }

                                                                if (retValue == 0) {
                                                                    ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                                                                    retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlDeviceAssociateCamera(lastAssociatedDev, myAssociateCam, 1, PasswordCorrectTmp);
                                                                }


                                                            }
                                                            msg.what = MY_MESSAGE_SET_ASSOCIATE_CAMERA_RESULT;
                                                            msg.arg1 = retValue;
                                                            handler.sendMessage(msg);
                                                        }
                                                    });
                                            threadTmp.start();
                                    }
                                });
                                textViewNew.setText(getString(R.string.my_associate_camera_confirm));

                                dialogViewNew.show();
                            }
                        });
                        // Lets the user pick a different camera. The reply comes back through this
                        // same method and opens a fresh dialog.
                        Button buttonList = (Button) dialogViewAssoc.findViewById(R.id.button3);
                        buttonList.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialogViewAssoc.dismiss();
                                AccountLanCameraListActivity.isAddSearch=0;
                                AccountLanCameraListActivity.isAssociate=1;
                                Intent intent = new Intent(AccountCameraInfoActivity.this,
                                        AccountLanCameraListActivity.class);
                                AccountLanCameraListActivity.isAssociate=1;
                                AccountLanCameraListActivity.isAddSearch=0;
                                startActivityForResult(intent,
                                        MY_REQUEST_CAMERA_LIST);
                            }
                        });
                        EditText textCameraID = (EditText) dialogViewAssoc.findViewById(R.id.editText1);

                        // The dialog shows the old association and the newly chosen camera side by
                        // side.
                        EditText textCameraIDNew = (EditText) dialogViewAssoc.findViewById(R.id.editText2);
                        textCameraIDNew.setText(myAssociateCam);
                        textCameraID.setText(lastAssociatedCamera);

                        dialogViewAssoc.show();
                    }
                }
            }
        }
        else
        if(8765 == requestCode)
        {
            // After the map screen returns 12345, the whole info load runs again, exactly as in
            // onCreate.
            if (resultCode == 12345) {
                isProgress = true;
                setUIToWait(true);
                Thread  workThread = new Thread(
                        new Runnable() {
                            public void run() {
                                Message msg = new Message();
                                requestSeq++;
                                msg.arg2 = requestSeq;
                                DeviceDetail d = new DeviceDetail();
                                int retValue = GetCameraInfo(cameraID, d);

                                msg.what = MY_MESSAGE_GET_CAMERA_IFNO_RESULT;
                                msg.arg1 = retValue;
                                msg.obj = d;
                                handler.sendMessage(msg);
                            }
                        });
                workThread.start();
            }
        }
    }

    /**
     * Opens the association dialog with only the current camera filled in. Confirm just closes it,
     * and a new camera can be chosen only through the list button, whose reply arrives in
     * onActivityResult.
     */
    public void OnClickChangeAssocCam(View view) {
        ValtaBexApplication.MyLog("e","myu","OnClickChangeAssocCam");
        dialogViewAssoc = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogViewAssoc.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogViewAssoc.setContentView(R.layout.account_dialog_associate_camera);
        dialogViewAssoc.setCancelable(false);


        Button buttonCancel = (Button)  dialogViewAssoc.findViewById(R.id.button1);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogViewAssoc.dismiss();
            }
        });
        Button buttonConfirm = (Button)  dialogViewAssoc.findViewById(R.id.button2);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogViewAssoc.dismiss();

            }
        });
        Button buttonList = (Button)  dialogViewAssoc.findViewById(R.id.button3);
        buttonList.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogViewAssoc.dismiss();
                AccountLanCameraListActivity.isAddSearch=0;
                AccountLanCameraListActivity.isAssociate=1;
                Intent intent = new Intent(AccountCameraInfoActivity.this,
                        AccountLanCameraListActivity.class);
                AccountLanCameraListActivity.isAssociate=1;
                AccountLanCameraListActivity.isAddSearch=0;
                startActivityForResult(intent,
                        MY_REQUEST_CAMERA_LIST);

            }
        });
        EditText textCameraID = (EditText)  dialogViewAssoc.findViewById(R.id.editText1);

        textCameraID.setText(lastAssociatedCamera);

        dialogViewAssoc.show();
    }
    /**
     * The edit fields stay null until the first successful info result binds them. The Original
     * strings hold their trimmed values as loaded.
     */
    EditText editDeviceVender = null;
    EditText editDeviceVersion = null;
    EditText editDeviceIP = null;
    EditText editDeviceAccessTime = null;
    EditText editDeviceName = null;
    EditText editDeviceLocation = null;
    EditText editDeviceDesc = null;
    String deviceVenderOriginal ="";
    String deviceVersionOriginal ="";
    String deviceIPOriginal ="";
    String deviceAccessTimeOriginal ="";
    String deviceNameOriginal ="";
    String deviceLocationOriginal ="";
    String deviceDescOriginal ="";
    /**
     * Hidden in onCreate and shown by the info result once at least one storage entry comes back.
     */
    TableRow tableRowStorage = null;
    /**
     * Asks for confirmation and then requests a device restart on a worker thread.
     * MY_MESSAGE_REBOOT shows a toast or the error message.
     */
    public void OnClickReboot(View view) {
        final Dialog dialogView = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView.setContentView(R.layout.account_dialog_yes_no);
        dialogView.setCancelable(false);


        TextView textView = (TextView)  dialogView.findViewById(R.id.textView2);
        Button buttonCancel = (Button)  dialogView.findViewById(R.id.button1);
        Button buttonConfirm = (Button)  dialogView.findViewById(R.id.button2);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogView.dismiss();
            }
        });
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogView.dismiss();

                //  reboot
                isProgress = true;
                setUIToWait(true);
                Thread workThread = new Thread(
                        new Runnable() {
                            public void run() {
                                Message msg = new Message();
                                requestSeq++;
                                msg.arg2 = requestSeq;

                                ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                                int retValue = ValtaBexApplication.mCamCtrlClient.RequestSetCameraRestart(cameraID);
                                // -1117 is treated as a success code, so the restart is sent again
                                // without a login. -1113 and -1114 log in first. There is no retry
                                // cap.
                                while(retValue==-1113||retValue==-1114||retValue == -1117) {
                                    if(retValue==-1117)
                                    {
                                        retValue=0;
                                    }
                                    else
                                    {
                                        ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                                        retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
                                    }

                                    if (retValue == 0) {
                                        ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                                        retValue = ValtaBexApplication.mCamCtrlClient.RequestSetCameraRestart(cameraID);
                                    }

                                }
                                msg.what = MY_MESSAGE_REBOOT;
                                msg.arg1 = retValue;
                                handler.sendMessage(msg);
                            }
                        });
                workThread.start();
            }
        });
        textView.setText(getString(R.string.my_reboot_confirm));
        dialogView.show();
    }
    /**
     * Opens the alarm-phone screen with the same account, password and camera ID this screen
     * received. No result is expected.
     */
    public void OnClickAlarmPhone(View view) {
        Intent intent = new Intent(this,
                AccountAlarmPhoneActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cameraID", cameraID);
        bundle.putString("password", password);
        bundle.putString("account", account);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    public void OnClickDeviceWifi(View view) {
        // The shared Wi-Fi list is cleared first, so the Wi-Fi screen loads a fresh list for this
        // device.
        AccountGWSettingActivity.wifiList =null;
        Intent intent = new Intent(this,
                AccountGWWifiActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cameraID", cameraID);
        bundle.putString("password", password);
        bundle.putString("account", account);
        intent.putExtras(bundle);
        startActivityForResult(intent, 12345);
    }
    /**
     * Asks for confirmation and then sends a sensor action that formats the card. Devices of type
     * 1 are skipped.
     */
    public void OnClickFormat(View view) {
        if(camInfo.type==1)
            return;

        final Dialog dialogView2 = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogView2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView2.setContentView(R.layout.account_dialog_yes_no);
        dialogView2.setCancelable(false);


        TextView textView = (TextView)  dialogView2.findViewById(R.id.textView2);
        Button buttonCancel = (Button)  dialogView2.findViewById(R.id.button1);
        Button buttonOK = (Button)  dialogView2.findViewById(R.id.button2);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogView2.dismiss();
            }
        });
        buttonOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogView2.dismiss();
                isProgress = true;
                setUIToWait(true);
                Thread workThread = new Thread(
                        new Runnable() {
                            public void run() {
                                Message msg = new Message();
                                requestSeq++;
                                msg.arg2 = requestSeq;
                                ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                                // Formatting is requested as a sensor action, with 99999999L and
                                // "myformatsd" as its arguments, and the same login-retry loop is
                                // used as for other cam_ctrl calls.
                                int retValue = ValtaBexApplication.mCamCtrlClient.RequestSetSensorAction(cameraID, 99999999L, "myformatsd");
                                while (retValue == -1113 || retValue == -1114 || retValue == -1117) {
                                    if (retValue == -1117) {
                                        retValue = 0;
                                    } else {
                                        ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                        retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
                                    }

                                    if (retValue == 0) {
                                        ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
                                        retValue = ValtaBexApplication.mCamCtrlClient.RequestSetSensorAction(cameraID, 99999999L, "myformatsd");
                                    }

                                }
                                // After a successful request the worker waits 30 seconds before
                                // reporting. The wait dialog stays up during that time, and
                                // success then closes the screen.
                                if(retValue==0)
                                {
                                    try {
                                        Thread.sleep(30000);
                                    }
                                    catch (Exception ex){

                                    }
                                }
                                msg.what = MY_MESSAGE_FORMAY_SD;
                                msg.arg1 = retValue;
                                handler.sendMessage(msg);
                            }
                        });
                workThread.start();
            }
        });
        textView.setText(getString(R.string.my_format_sd_confirm));
        buttonCancel.setText(getString(R.string.my_back));
        buttonOK.setText(getString(R.string.my_confirm));
        dialogView2.show();
    }

    /**
     * Hides the soft keyboard only when some view has focus, since its window token is needed.
     * onCreate and the version result call this.
     */
    private  void hideKeyboard()
    {
        ValtaBexApplication.MyLog("mlog","myu","hideKeyboard");
        View view=this.getCurrentFocus();
        ValtaBexApplication.MyLog("mlog","myu","hideKeyboard"+view);
        if(view!=null) {
            InputMethodManager inputManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * Edits the name in a one-field dialog, copies it into the main name field and saves at once
     * through OnClickSave. Devices of type 1 are skipped.
     */
    public void OnClickChangeDeviceName(View view) {
        if(camInfo.type==1)
            return;
        ValtaBexApplication.MyLog("mlog","myu","OnClickChangeDeviceName");
        final Dialog dialogView = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView.setContentView(R.layout.account_dialog_one_edittext);
        dialogView.setCancelable(false);
        TextView textView = (TextView)  dialogView.findViewById(R.id.textView1);
        textView.setText(getString(R.string.my_camera_name));
        final EditText editText = (EditText)  dialogView.findViewById(R.id.editText1);
        // Starts from the current name box, which is bound only after a successful info load.
        editText.setText(editDeviceName.getText());
        Button buttonCancel = (Button)  dialogView.findViewById(R.id.button1);
        Button buttonConfirm = (Button)  dialogView.findViewById(R.id.button2);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogView.dismiss();
            }
        });
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogView.dismiss();
                editDeviceName.setText(editText.getText());
                OnClickSave(null);
            }
        });
        dialogView.show();
    }
    /**
     * Same flow for the remark field, but without the type check, so type 1 devices can open the
     * dialog too.
     */
    public void OnClickChangeRemarks(View view) {
        final Dialog dialogView = new Dialog(AccountCameraInfoActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView.setContentView(R.layout.account_dialog_one_edittext);
        dialogView.setCancelable(false);
        TextView textView = (TextView)  dialogView.findViewById(R.id.textView1);
        textView.setText(getString(R.string.my_camera_remark));
        final EditText editText = (EditText)  dialogView.findViewById(R.id.editText1);
        editText.setText(editDeviceDesc.getText());
        Button buttonCancel = (Button)  dialogView.findViewById(R.id.button1);
        Button buttonConfirm = (Button)  dialogView.findViewById(R.id.button2);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogView.dismiss();
            }
        });
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogView.dismiss();
                editDeviceDesc.setText(editText.getText());
                OnClickSave(null);
            }
        });
        dialogView.show();
    }
    /**
     * Opens the virtual-gateway contact screen with the same account, password and camera ID. No
     * result is expected.
     */
    public void OnClickVirtualGWContact(View view) {
        Intent intent = new Intent(this,
                AccountVirtualGWContactActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("cameraID", cameraID);
        bundle.putString("password", password);
        bundle.putString("account", account);
        intent.putExtras(bundle);
        startActivity(intent);
    }


}
