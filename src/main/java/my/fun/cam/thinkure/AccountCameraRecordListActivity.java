/*
 * Lists the recorded video files kept by one camera, grouped by day and by hour, and lets the user
 * play a recording or format the camera's storage. StartRefreshListNew connects a CameraDriver
 * through an NVS connection on a worker thread. A 201 reply on handlerRecord then starts
 * StartRefreshList, which waits for the record count (212) and lets handler fetch the list page by
 * page, each 213 reply parsing descriptors into myRecordList. Once paging ends the records are
 * copied to myRecordListAll, and the display message filters them into myRecordListDisplay, adds
 * day buttons and inserts hour header rows. Worker threads report only by posting to handler,
 * which ignores sequence-tagged replies whose arg2 no longer equals requestSeq; list state is
 * static so a later instance can redisplay it.
 */
package my.fun.cam.thinkure;

import static my.fun.cam.thinkure.ValtaBexApplication.MyLog;
import static my.fun.cam.thinkure.ValtaBexApplication.lastLoginTime;
import static my.fun.cam.thinkure.ValtaBexApplication.mCamCtrlClient;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.CameraRecordStatistic;
import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.NVTInfo;
import com.ValtaBex.Core.RecPlaybackStartResponse;
import com.ValtaBex.Core.RecordDescriptor;
import com.ValtaBex.Core.VIFsUserInfo;
import com.ralnoria.cam_ctrl.DevExternalStorageResult;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Every long-running step (connecting, listing, checking storage, formatting) runs on a plain
 * Thread. Only handler and handlerRecord touch views, and both do nothing once isFinishing() is
 * true.
 */
public class AccountCameraRecordListActivity extends Activity 
{
	/**
	 * Page size for record-list requests. StartRefreshList copies it into increment, so a camera
	 * reporting 2500 records is read as pages of 1000, 1000 and 500.
	 */
	static final int MAX_REC = 1000;
	
	
    /**
     * Camera whose records are listed. It is read for its id, serial, NVS address and key.
     * StartRefreshListNew skips connecting when it is null, while PlayVideoRecord dereferences it
     * directly.
     */
    public static AccountCameraListActivity.AccountCameraInfo cameraInfo = null;
    /**
     * Chooses the receiver of a successful playback-start response in handlerRecord: 1 fills
     * AccountCameraVideoActivity's static fields, and any other value fills VideoForMap's.
     */
    public static int isLAN = -1;

	/**
	 * Camera id sent with the storage and format requests. When it is empty at creation, onCreate
	 * removes the format button. PlayVideoRecord overwrites it with cameraInfo's id.
	 */
	public static String cameraID = "";
	/**
	 * Credentials handed to the control client before each request and to every re-login. The
	 * password also goes into the VIFs user info built in StartRefreshListNew.
	 */
	public static String account = "";
	public static String password = "";
	
	
	/**
	 * Copy of requestSeq taken by StartRefreshList. Each follow-up page request from handlerRecord
	 * carries it, so a cancel, which bumps requestSeq, makes handler ignore all later pages.
	 */
	static int requestSeqGetRecordList = 0;

	/**
	 * True while background work runs. onPause dismisses the spinner but leaves this set, so
	 * onResume can show the spinner again.
	 */
	private static boolean isProgress = false;
	
    static int p_id = 0;
    /**
     * Generation counter for background requests. Each worker increments it and stamps the new
     * value in its reply's arg2. The back key in the wait dialog increments it again, so a reply
     * already in flight no longer matches and is dropped by handler.
     */
    static int requestSeq = 0;

    /**
     * Message codes for handler. ERROR and DISPLAY are acted on whatever their arg2.
     * GET_RECORD_LIST_RESULT, CHECK_SD and the format result are acted on only when arg2 equals
     * requestSeq.
     */
    static final int MY_MESSAGE_GET_RECORD_LIST_RESULT = 1001;
    static final int MY_MESSAGE_GET_RECORD_LIST_RESULT_NEW = 8948533;
    static final int MY_MESSAGE_DISPLAY_RECORD_LIST_RESULT = 1002;
    static final int MY_MESSAGE_ERROR = 1009;

    static final int MY_MESSAGE_CHECK_SD = 48645643;

    static int requestSeqConnect = 0;
    static int requestSeqConnectLast = 0;

    /**
     * Driver for the current camera connection, created on the StartRefreshListNew worker thread.
     * releaseCameraConnection and the display step unregister handlerRecord from it and disconnect
     * it.
     */
    public static CameraDriver mCameraDriver = null;

    /**
     * Accumulates parsed descriptors across pages. StartRefreshList replaces it with a new list;
     * handlerRecord's 213 case adds to it on the main thread, while the page thread polls its
     * size.
     */
    static ArrayList<AccountCameraRecord> myRecordList = null;

    /**
     * Complete result of the last listing, copied from myRecordList when paging ends. The display
     * step reads only from here. onCreate keeps its contents when isShowOldRecord is nonzero.
     */
    static ArrayList<AccountCameraRecord> myRecordListAll = new ArrayList<AccountCameraRecord>();
    /**
     * When nonzero at creation, the cached lists are kept and redrawn without a new connection.
     * onCreate sets it back to 0 right afterwards, so it affects a single creation.
     */
    public static int isShowOldRecord = 0;

    /**
     * Backing list of the adapter: records of the selected day plus hour header rows. It is
     * cleared and rebuilt on every display message.
     */
    static ArrayList<AccountCameraRecord> myRecordListDisplay = new ArrayList<AccountCameraRecord>();

    static AccountCameraRecordListItemAdapter adapter = null;

    /**
     * Selected day as month*100+day, read from filename characters 8–11; e.g. MMdd "0305" becomes
     * 305. -1 means no choice yet, and the display step then picks the first day button.
     */
    static int selectDate = -1;

    /**
     * In StartRefreshListNew, an empty value makes the user id sent to the camera end with ":!"; a
     * non-empty value leaves that suffix off.
     */
    String isShare = "";

    private NVSConnection mNVSConnection = null;

    /**
     * Row whose play button was pressed; PlayVideoRecord hands it to VideoForMap.
     */
    AccountCameraRecord recordPlay = null;
    /**
     * Set to 1 by StartRefreshListNew. The 201 connected message starts the listing only while it
     * is 1.
     */
    int operation = 0;

    /**
     * Written by the storage-check worker before it posts MY_MESSAGE_CHECK_SD, and read by handler
     * in that case. A return code of 0 together with at least one entry means storage information
     * was obtained.
     */
    ArrayList<DevExternalStorageResult> extStorage = null;
    int retExtStorage = -1;

    /**
     * Reply code of the format worker; arg1 carries the worker's final return value.
     */
    final int MY_MESSAGE_FORMAY_SD = 87943456;
    private ProgressDialog progressDialog = null;

    /**
     * Built when the camera reports a good connection and given handlerRecord. StartRefreshList
     * uses it to ask for the record count, and the page thread uses it to ask for each page.
     */
    private DownloadVideo mDownloadVideo = null;

    /**
     * Shows or hides the modal spinner. Showing first dismisses any dialog already held, so only
     * one spinner is ever open. Back (first press only) cancels the wait: requestSeq and
     * requestSeqConnect are bumped so the pending reply is ignored, and isProgress is cleared so
     * onResume does not bring the spinner back.
     */
    private void setUIToWait(boolean isWait) {
        MyLog("e", "myu", "setUIToWait: " + isWait + " " + progressDialog);
        if (isWait == true) {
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
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    boolean bRet = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        MyLog("e", "myu", "Cancel Request " + requestSeq);
                        requestSeq++;
                        requestSeqConnect++;
                        isProgress = false;
                        progressDialog.dismiss();
                        bRet = true;
                    }
                    return bRet;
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
        // isProgress is not touched here, so if work is still running, onResume shows the spinner
        // again.
        setUIToWait(false);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (isProgress == true) {
            setUIToWait(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches handlerRecord and disconnects the driver before the activity is destroyed, so
        // driver messages stop arriving.
        releaseCameraConnection();
        super.onDestroy();
    }

    /**
     * Each step is skipped when its object is null, so it can run before any connection exists.
     * StartRefreshListNew calls it first so a refresh does not leave an older driver registered
     * with handlerRecord.
     */
    private void releaseCameraConnection() {
        if (mCameraDriver != null) {
            mCameraDriver.RemoveMessageHandle(handlerRecord);
            mCameraDriver.DisConnect();
        }
        if (mNVSConnection != null) {
            mNVSConnection.RemoveMessageHandle(handlerRecord);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;
        // A single back press closes the screen through OnClickBack. Held-key repeats and other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            OnClickBack(null);
            bRet = true;
        } else {
            bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }

    /**
     * Returns the default locale as text such as zh_CN. The display step looks for zh_CN to choose
     * Chinese day labels.
     */
    public String getLocalLanguage()
    {
        Locale mLocale = Locale.getDefault();
        MyLog("i", "", "xxFinn-----------mLocale.toString():---"+ mLocale.toString());
        return mLocale.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
        // When the stored send-log flag is 1, this creation resets it to 0 and closes at once, so
        // the next launch proceeds normally.
        if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
            MyLog("e", "myu", "handleUncaughtException xxx set to 0");
            SystemParameterUtil.setSendLog(getApplicationContext(), 0);
            finish();
            return;
        }

        Calendar calendar = Calendar.getInstance();
        // Stores the creation time of this screen in the shared lastLoginTime.
        lastLoginTime = calendar.getTimeInMillis();
        MyLog("mlog", "myu", "AccountCameraRecordListActivity onCreate lastLoginTime " + lastLoginTime);

        // Android requires window features to be requested before content is set, so this comes
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 顯示版面
        setContentView(R.layout.account_camera_record_list);

        // The format request is sent with cameraID, so without an id the format button is taken
        // out of the layout.
        if (cameraID.length() == 0) {
            // 無法使用格式化SD功能
            View viewContainer = (Button) findViewById(R.id.button29);
            viewContainer.setVisibility(View.GONE);
            viewContainer = null;
        }

        mCameraDriver = null;


        // A fresh load empties all three static lists. A return visit with isShowOldRecord set
        // keeps them for the redraw below.
        if (isShowOldRecord == 0) {
            if (myRecordListDisplay != null) {
                myRecordListDisplay.clear();
            }
            if (myRecordList != null) {
                myRecordList.clear();
            }

            if (myRecordListAll != null) {
                myRecordListAll.clear();
            }
        }

        // The adapter wraps myRecordListDisplay itself, so the display step edits that list in
        // place and then calls notifyDataSetChanged.
        adapter = new AccountCameraRecordListItemAdapter(this,
                R.layout.account_camera_record_listitem, myRecordListDisplay);

        ListView listView = (ListView)findViewById(R.id.listView1);
        listView.setAdapter(adapter);

        MyLog("mlog", "myu", "AccountCameraRecordList isShowOldRecord " + isShowOldRecord);
        // A fresh load connects and lists from scratch. Otherwise the cached myRecordListAll is
        // redrawn through the display message, and the flag is cleared so the next creation loads
        // again.
        if (isShowOldRecord == 0) {
            StartRefreshListNew();
        } else {
            handler.sendEmptyMessage(MY_MESSAGE_DISPLAY_RECORD_LIST_RESULT);
            isShowOldRecord = 0;
        }
    }

    /**
     * Main-thread side of every background step. The ERROR and DISPLAY codes are handled at once.
     * Every other code is acted on only when arg2 equals requestSeq, which drops replies from
     * cancelled or superseded requests.
     */
    private final Handler handler = new Handler() {  
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) { // handle message
            MyLog("e", "myu", "myRecordList handlerRecord Message " + msg.what + " " + msg.arg2 + " " + requestSeq);
            MyLog("e", "myu", "myRecordList accountcamerarecord handleMessage isFinishing" + isFinishing());
        	if (!isFinishing()) {
        		// Generic network-error dialog with one close button. It is posted by
        		// handlerRecord when the camera connection fails.
        		if (msg.what == MY_MESSAGE_ERROR) {

                    Dialog dialogView;
                    dialogView = new Dialog(AccountCameraRecordListActivity.this,
                            android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogView.setContentView(R.layout.account_dialog);
                    dialogView.setCancelable(false);
                    TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                    Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                    buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            dialogView.dismiss();
                        }
                    });

                    textView.setText(getString(R.string.NetworkError));
                    dialogView.show();

        		} else if (msg.what == MY_MESSAGE_DISPLAY_RECORD_LIST_RESULT) {

                    // By the time the list is displayed, the connection is no longer needed.
                    // handlerRecord is detached from both sources and the driver is disconnected;
                    // each call is skipped when its object is null.
                    if (mCameraDriver != null) {
                        mCameraDriver.RemoveMessageHandle(handlerRecord);
                    }
                    if (mNVSConnection != null) {
                        mNVSConnection.RemoveMessageHandle(handlerRecord);
                    }
                    if (mCameraDriver != null) {
                        mCameraDriver.DisConnect();
                    }

                    // Day keys month*100+day for today, yesterday and the day before, found by
                    // stepping back 86400000 ms each time. For example, zero-based month 2 and day
                    // 5 give md_now 305. These keys are compared with the filename MMdd to label
                    // buttons.
                    Calendar calendar = Calendar.getInstance();

                    int year = calendar.getTime().getYear();
                    int month = calendar.getTime().getMonth();
                    int date = calendar.getTime().getDate();

                    Long tmpLongNow = calendar.getTimeInMillis();
                    tmpLongNow = tmpLongNow - (long)86400 * 1000;

                    Long tmpLongNow_2 = tmpLongNow - (long)86400 * 1000;

                    calendar.setTimeInMillis(tmpLongNow);

                    year = calendar.getTime().getYear();
                    int month_1 = calendar.getTime().getMonth();
                    int date_1 = calendar.getTime().getDate();

                    calendar.setTimeInMillis(tmpLongNow_2);

                    year = calendar.getTime().getYear();
                    int month_2 = calendar.getTime().getMonth();
                    int date_2 = calendar.getTime().getDate();

                    int md_now = (month+1) * 100 + date;
                    int md_1 = (month_1 + 1) * 100 + date_1;
                    int md_2 = (month_2 + 1) * 100 + date_2;

                    MyLog("e", "myu", "md_now md_1 md_2 " + md_now + " " +md_1 + " " +md_2);

                    // Everything below is rebuilt from myRecordListAll on each display, day
                    // buttons included. That is why a day button click only has to repost this
                    // message.
                    myRecordListDisplay.clear();
                    LinearLayout layoutGroup = (LinearLayout)findViewById(R.id.layoutGroup);
                    layoutGroup.removeAllViews();
                    ArrayList<Button> buttonList = new ArrayList<Button>();
                    // These formatters use the default locale and time zone, so the hours shown
                    // and the day split follow the device settings.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat dfY = new SimpleDateFormat("yyyy");
                    SimpleDateFormat dfM = new SimpleDateFormat("MM");
                    SimpleDateFormat dfD = new SimpleDateFormat("dd");
                    SimpleDateFormat dfYMDhm = new SimpleDateFormat("yyyyMMddHHmm");
                    // For each record: derive its end (time_e) and start (time_s) in ms, skip it
                    // if it fails the checks, add a button for a day not seen before, and add the
                    // record to the display when it falls on the selected day.
                    for (int i = 0; i < myRecordListAll.size(); i++) {
                        // time holds seconds; multiplying by 1000 gives the end time in ms, which
                        // is used by the formatters and stored in time_e.
                        long recTime = myRecordListAll.get(i).time * (long)1000;
                        myRecordListAll.get(i).time_e = recTime;
                        String str = df.format(recTime);
                        MyLog("mlog", "myu", "full record str " + str);
                        // Records whose end time formats to January 1 in hour 08 or hour 00 are
                        // left out completely: no button and no row.
                        if (str.contains("01-01 08")) {
                            continue;
                        }
                        if (str.contains("01-01 00")) {
                            continue;
                        }

                        String strY = dfY.format(recTime);
                        String strM = dfM.format(recTime);
                        String strd = dfD.format(recTime);

                        // Filename characters 8–9 hold the month and 8–11 the MMdd day key.
                        // Characters 8–15 are MMddHHmm, since they are parsed with the
                        // yyyyMMddHHmm pattern after a four-digit year is put in front.
                        String strM_s = myRecordListAll.get(i).filename.substring(8, 10);
                        String strMD_s = myRecordListAll.get(i).filename.substring(8, 12);

                        long ms_s = 0;
                        String strYMDhm_s;
                        // The start year is taken from the end time and used only when the
                        // filename month matches the end month. The single other accepted case is
                        // an end on 01-01 with filename day 1231, which takes the previous year,
                        // so a recording running past midnight at year end keeps a start before
                        // its end.
                        if (strM.equals(strM_s)) {

                            strYMDhm_s = strY + myRecordListAll.get(i).filename.substring(8, 16);
                            try {
                                ms_s = dfYMDhm.parse(strYMDhm_s).getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        } else if (strM.equals("01") && strd.equals("01") && strMD_s.equals("1231")) {

                            String strY_s = "" + (Integer.parseInt(strY) - 1);

                            strYMDhm_s = strY_s + myRecordListAll.get(i).filename.substring(8, 16);
                            try {
                                ms_s = dfYMDhm.parse(strYMDhm_s).getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        // ms_s is still 0 when neither case applied or when parsing failed; such
                        // records are skipped.
                        if (ms_s == 0) {
                            continue;
                        }
                        myRecordListAll.get(i).time_s = ms_s;

                        // A record is kept only if it is automatic (creater 0) and it either lasts
                        // more than 180 s or has a start later than its end by less than one day.
                        // For example, start 10:00 and end 10:05 differ by 300000 ms and pass; end
                        // 10:02 gives 120000 ms and is skipped. Every record with creater 1 is
                        // skipped.
                        if (!(myRecordListAll.get(i).creater == 0
                            && ((myRecordListAll.get(i).time_e - myRecordListAll.get(i).time_s > (long)180 * 1000)
                                || ((myRecordListAll.get(i).time_e - myRecordListAll.get(i).time_s < 0)
                                    && ((myRecordListAll.get(i).time_e - myRecordListAll.get(i).time_s > (long)-86400 * 1000)))
                            ))) {
                            // 下一個短影片事件
                            continue;
                        }

                        // Buttons carry the integer MMdd in their tag, so a day already
                        // represented gets no second button. The Integer tag is unboxed for the
                        // comparison.
                        int isExist = 0;
                        for (int j = 0; j < buttonList.size(); j++) {
                            if ((Integer)buttonList.get(j).getTag() == Integer.parseInt(strMD_s)) {
                                isExist = 1;
                                break;
                            }
                        }

                        Button button;
                        if (isExist == 0) {
                            button = new Button(AccountCameraRecordListActivity.this);

                            int i_strMD_s = Integer.parseInt(strMD_s);

                            button.setTag(Integer.parseInt(strMD_s));

                            // zh_CN locales get words for today, yesterday and the day before, and
                            // otherwise "MM月dd日". Other locales get Today, Yesterday or "MM-dd".
                            // The comparison is numeric, so the filename "0305" matches a computed
                            // key of 305.
                            String Language=getLocalLanguage();
                            if (Language.contains("zh_CN")) {
                                if (i_strMD_s == md_now) {
                                    button.setText("今天");
                                } else if (i_strMD_s == md_1) {
                                    button.setText("昨天");
                                } else if (i_strMD_s == md_2) {
                                    button.setText("前天");
                                } else {
                                    button.setText(strMD_s.substring(0, 2) + "月" + strMD_s.substring(2, 4) + "日");
                                }
                            } else {
                                if (i_strMD_s == md_now) {
                                    button.setText("Today");
                                } else if (i_strMD_s == md_1) {
                                    button.setText("Yesterday");
                                } else {
                                    button.setText(strMD_s.substring(0, 2) + "-" + strMD_s.substring(2, 4));
                                }
                            }

                            button.setTextColor(Color.BLACK);
                            button.setBackgroundColor(Color.TRANSPARENT);

                            buttonList.add(button);
                            layoutGroup.addView(button);

                            // A click stores this button's day key and reruns the whole display
                            // step for that day.
                            button.setOnClickListener(new OnClickListener() {	//set clicker
                                @Override
                                public void onClick(View v) {
                                    selectDate = (Integer)button.getTag();

                                    handler.sendEmptyMessage(MY_MESSAGE_DISPLAY_RECORD_LIST_RESULT);
                                }
                            });
                        }

                        if (buttonList.size() > 0) {

                            // With no day chosen yet, the first button created becomes the
                            // selection. That button is the day of the first record that passed
                            // the filters.
                            if (selectDate == -1) {
                                selectDate = (Integer)buttonList.get(0).getTag();
                            }

                            int i_strMD_s = Integer.parseInt(strMD_s);
                            if (i_strMD_s == selectDate) {

                            }
                            // The retention test is repeated together with the day match. header
                            // is reset to empty so the adapter draws the object as a record row
                            // and not as a divider.
                            if (i_strMD_s == selectDate
                                && myRecordListAll.get(i).creater == 0
                                && ((myRecordListAll.get(i).time_e - myRecordListAll.get(i).time_s > (long)180 * 1000)
                                    || ((myRecordListAll.get(i).time_e - myRecordListAll.get(i).time_s < 0)
                                    && (myRecordListAll.get(i).time_e - myRecordListAll.get(i).time_s > (long)-86400 * 1000))
                            )) {
                                myRecordListAll.get(i).header = "";
                                myRecordListDisplay.add(myRecordListAll.get(i));
                            }
                        }
                    }

                    for (int i = 0; i < buttonList.size(); i++) {


                        if ((Integer)buttonList.get(i).getTag() == selectDate) {
                            buttonList.get(i).setBackgroundResource(R.drawable.account_button_small_red);
                            buttonList.get(i).setTextColor(Color.WHITE);
                            buttonList.get(i).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

                            buttonList.get(i).setBackgroundColor(Color.TRANSPARENT);
                            buttonList.get(i).setTextColor(Color.BLACK);
                        } else {
                            buttonList.get(i).setBackgroundColor(Color.TRANSPARENT);
                            buttonList.get(i).setTextColor(Color.BLACK);
                            buttonList.get(i).getPaint().setFlags(0);
                        }
                    }

                    // Inserts hour dividers into the list while walking it. size() is read again
                    // on each pass, and inserted rows are skipped by the header check. Trace with
                    // rows A(hour 14), B(14), C(13): i=0 puts "15" first; at i=2 B and C differ,
                    // so "14" goes before C, giving 15, A, B, 14, C. The adapter shows each header
                    // as "HH:00".
                    for (int i = 0; i < myRecordListDisplay.size(); i++) {

                        if (i == 0) {
                            AccountCameraRecord tmpNew = new AccountCameraRecord();
                            tmpNew.header = String.format("%02d",
                                Integer.parseInt(myRecordListDisplay.get(i).filename.substring(12, 14)) + 1);

                            myRecordListDisplay.add(0, tmpNew);


                        } else if ((i + 1 < myRecordListDisplay.size())
                            && myRecordListDisplay.get(i).header.length() == 0
                            && !myRecordListDisplay.get(i).filename.substring(12, 14).equals(
                            myRecordListDisplay.get(i + 1).filename.substring(12, 14))) {


                            AccountCameraRecord tmpNew = new AccountCameraRecord();
                            tmpNew.header = String.format("%02d",
                                Integer.parseInt(myRecordListDisplay.get(i).filename.substring(12, 14)));

                            myRecordListDisplay.add(i + 1, tmpNew);
                        }
                    }

                    // The selected day has no rows, so the camera's storage is checked on a worker
                    // thread. The result comes back as MY_MESSAGE_CHECK_SD, and the spinner stays
                    // up until then.
                    if (myRecordListDisplay.size() <= 0) {
                        MyLog("mlog", "myu", "my_get_records_timeout 2");

                        isProgress = true;
                        setUIToWait(true);
                        Thread workThread = new Thread(new Runnable() {
                            public void run() { // execute task
                                Message msg = new Message();

                                // The reply is stamped with a fresh sequence number so the handler
                                // drops it if the user cancels first.
                                requestSeq++;
                                msg.arg2 = requestSeq;
                                int retValue = 0;

                                // The control client is prepared with the stored credentials
                                // before each request it makes.
                                ValtaBexApplication.CheckmCamCtrlClient(account, password,
                                                                     getApplicationContext());

                                extStorage = new ArrayList<DevExternalStorageResult>();
                                // extStorage is filled by the call, and the return code is kept in
                                // retExtStorage for the handler to read.
                                retExtStorage = mCamCtrlClient.RequestGetExtStorage(cameraID, extStorage);

                                while (retValue == -113
                                    || retValue == -114) {

                                    ValtaBexApplication.CheckmCamCtrlClient(account, password,
                                                                         getApplicationContext());
                                    retValue = mCamCtrlClient.RequestLogin(account, password,
                                            SystemParameterUtil.getCountry(getApplicationContext()));

                                    if (retValue == 0) {
                                        retExtStorage = mCamCtrlClient.RequestGetExtStorage(cameraID, extStorage);

                                    }
                                }

                                msg.what = MY_MESSAGE_CHECK_SD;
                                msg.arg1 = retValue;
                                handler.sendMessage(msg);
                            } // end run
                        });
                        workThread.start();
                    }

                    // 更新顯示
                    adapter.notifyDataSetChanged();

        		} else {
        			// Sequence guard: replies stamped by a request that was later cancelled or
        			// replaced are ignored here.
        			if (msg.arg2 == requestSeq) {
        				if (msg.what == MY_MESSAGE_GET_RECORD_LIST_RESULT) {

                            // Chooses the next page from amount, start and increment. With amount
                            // 2500 and increment 1000: start 0 gives p1 0, p2 1000; start 1000
                            // gives p2 1000; start 2000 leaves 500, less than a page, so p2 500
                            // and isLast. An amount below 1000 is read as one last page.
                            if (amount > 0) {
                                if (amount < increment) {
                                    p1 = start;
                                    p2 = amount;
                                    isLast = true;
                                } else if (amount - start >= increment) {
                                    p1 = start;
                                    p2 = increment;
                                } else {
                                    isLast = true;
                                    p1 = start;
                                    p2 = amount - start;
                                }

                                // The page thread requests p2 records from offset p1 and then
                                // polls until myRecordList has grown by p2.
                                Thread workThread = new Thread(new Runnable() {
                                    public void run() { // execute task

                                        int numBefore = myRecordList.size();

                                        MyLog("i", "myu", "myRecordList getVideoList " + p1 + " " + p2);
                                        // A zero-length page sends no request and does not poll.
                                        if (p2 != 0) {
                                            if (mDownloadVideo != null) {

                                                mDownloadVideo.getVideoList(p1, p2);
                                            }

                                            int numCurrent = 0;
                                            int tmpCount = 100;
                                            // Polls at most 100 times every 100 ms, about 10 s,
                                            // for the list to reach its expected size.
                                            while (numCurrent != (numBefore + p2)) {
                                                if (tmpCount <= 0){
                                                    break;
                                                }
                                                tmpCount--;
                                                try {
                                                    Thread.sleep(100);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                numCurrent = myRecordList.size();

                                            }
                                        }

                                        // An intermediate page that fills in time needs nothing
                                        // here, because handlerRecord's 213 case already posts the
                                        // next page request. The last page copies the records to
                                        // myRecordListAll and triggers the display.
                                        if (myRecordList.size() == (numBefore + p2)) {
                                            if (isLast == true) {
                                                isProgress = false;
                                                setUIToWait(false);

                                                MyLog("mlog", "myu", "myRecordList get complete " + myRecordList.size());

                                                myRecordListAll.clear();
                                                myRecordListAll.addAll(myRecordList);

                                                handler.sendEmptyMessage(MY_MESSAGE_DISPLAY_RECORD_LIST_RESULT);
                                            }
                                        } else {
                                            // The expected size was not reached in about 10 s, so
                                            // whatever has arrived is shown. Descriptors dropped
                                            // in the 213 case for not being .avi are never added,
                                            // so a page containing them also ends in this branch.
                                            isProgress = false;
                                            setUIToWait(false);
                                            // 超時
                                            myRecordListAll.clear();
                                            myRecordListAll.addAll(myRecordList);

                                            handler.sendEmptyMessage(MY_MESSAGE_DISPLAY_RECORD_LIST_RESULT);
                                        }

                                    } // end run
                                });
                                workThread.start();

                            } else {
                                // 超時 或 沒有錄影
                                isProgress = false;
                                // The count was still -1 or was 0 after polling. The dialog's
                                // repair button opens the format confirmation, and the button
                                // labelled retry closes the screen.
                                setUIToWait(false);
                                MyLog("mlog", "myu", "my_get_records_timeout 1");

                                Dialog dialogView;
                                dialogView = new Dialog(AccountCameraRecordListActivity.this,
                                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog_yes_no);
                                dialogView.setCancelable(false);
                                TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {
                                    public void onClick(View v) {
                                        dialogView.dismiss();

                                        OnClickFormatSD(null);
                                    }
                                });
                                Button buttonOK = (Button) dialogView.findViewById(R.id.button2);
                                buttonOK.setOnClickListener(new android.view.View.OnClickListener() {
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                        finish();
                                    }
                                });

                                buttonCancel.setText(getString(R.string.my_repair));
                                buttonOK.setText(getString(R.string.my_retry));
                                textView.setText(getString(R.string.my_get_records_timeout));
                                dialogView.show();
                            }

        				} else if (msg.what == MY_MESSAGE_CHECK_SD) {

                            // Result of the storage check started by an empty display. isProgress
                            // and the spinner are cleared before any dialog appears.
                            MyLog("mlog", "myu", "MY_MESSAGE_CHECK_SD " + msg.arg1 + "XXX" + retExtStorage + "XXX" + extStorage.size());
                            isProgress = false;
                            setUIToWait(false);

                            // A failed request or an empty storage list gives the repair/retry
                            // dialog. Otherwise the first entry decides: LocalStoreStatus 0 gives
                            // the same dialog, and any other value shows the no-card message and
                            // closes the screen when it is dismissed.
                            if (retExtStorage != 0 || extStorage.size() <= 0) {
                                // 無記憶卡資訊
                                Dialog dialogView;
                                dialogView = new Dialog(AccountCameraRecordListActivity.this,
                                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog_yes_no);
                                dialogView.setCancelable(false);
                                TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {
                                    public void onClick(View v) {
                                        dialogView.dismiss();

                                        OnClickFormatSD(null);
                                    }
                                });
                                Button buttonOK = (Button) dialogView.findViewById(R.id.button2);
                                buttonOK.setOnClickListener(new android.view.View.OnClickListener() {
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                        finish();
                                    }
                                });

                                buttonCancel.setText(getString(R.string.my_repair));
                                buttonOK.setText(getString(R.string.my_retry));
                                textView.setText(getString(R.string.my_get_records_timeout));
                                dialogView.show();

                            } else {
                                MyLog("mlog", "myu", "MY_MESSAGE_CHECK_SD extStorage.get(0).LocalStoreStatus " + extStorage.get(0).LocalStoreStatus);
                                if (extStorage.get(0).LocalStoreStatus == 0) {
                                    Dialog dialogView;
                                    dialogView = new Dialog(AccountCameraRecordListActivity.this,
                                            android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialogView.setContentView(R.layout.account_dialog_yes_no);
                                    dialogView.setCancelable(false);
                                    TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                                    Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                                    buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {
                                        public void onClick(View v) {
                                            dialogView.dismiss();

                                            OnClickFormatSD(null);
                                        }
                                    });
                                    Button buttonOK = (Button) dialogView.findViewById(R.id.button2);
                                    buttonOK.setOnClickListener(new android.view.View.OnClickListener() {
                                        public void onClick(View v) {
                                            dialogView.dismiss();
                                            finish();
                                        }
                                    });

                                    buttonCancel.setText(getString(R.string.my_repair));
                                    buttonOK.setText(getString(R.string.my_retry));
                                    textView.setText(getString(R.string.my_get_records_timeout));
                                    dialogView.show();
                                    
                                } else {

                                    Dialog dialogView;
                                    dialogView = new Dialog(AccountCameraRecordListActivity.this,
                                            android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialogView.setContentView(R.layout.account_dialog);
                                    dialogView.setCancelable(false);
                                    TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                                    Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                                    buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {
                                        public void onClick(View v) {
                                            dialogView.dismiss();
                                            finish();
                                        }
                                    });

                                    // 未插入記憶卡，請插入記憶卡
                                    textView.setText(getString(R.string.img_saved_no_sdcard));
                                    dialogView.show();
                                }
                            }
        				} else if (msg.what == MY_MESSAGE_FORMAY_SD) {
                            isProgress = false;
                            setUIToWait(false);

                            // 0 means the format request succeeded, after the worker's 30-second
                            // wait, and the screen closes. Any other value is shown as text from
                            // ERROR_CODE.CodeMessage.
                            if (msg.arg1 == 0) {
                                finish();
                            } else {
                                String tmpStr = "" + com.ralnoria.cam_ctrl.ERROR_CODE.CodeMessage(msg.arg1);
                                Dialog dialogView;
                                dialogView = new Dialog(AccountCameraRecordListActivity.this,
                                        android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogView.setContentView(R.layout.account_dialog);
                                dialogView.setCancelable(false);
                                TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                                Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                                buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {
                                    public void onClick(View v) {
                                        dialogView.dismiss();
                                    }
                                });
                                textView.setText(tmpStr);
                                dialogView.show();
                            }
        				}
        			}
        		}
        	}
        }  // end handleMessage  
    };  // end Handler

    /**
     * Record count from the camera's statistic. It is -1 until a 212 message arrives, which
     * StartRefreshList polls for; a value of 0 or less after polling leads to the timeout dialog.
     */
    int amount = -1;

	private void hideKeyboard()
	{
		View view = getCurrentFocus();  
          
        if (view != null) {     
        	InputMethodManager inputManager  = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);   
        	inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);    
        } 
	}
    
    public void OnClickBack(View view) 
    {
    	finish();
    }
    
    /**
     * Drops the current connection and starts over with a new connection and a full listing.
     */
    public void OnClickRefreshList(View view) 
    {
		StartRefreshListNew();
    }
    
    /**
     * Asks for confirmation before formatting. Only the confirm button starts the worker; the back
     * button just closes the dialog.
     */
    public void OnClickFormatSD(View view) 
    {
        Dialog dialogView;
    	dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    	dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialogView.setContentView(R.layout.account_dialog_yes_no);
    	dialogView.setCancelable(false);
    	TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
    	Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
    	Button buttonOK = (Button)dialogView.findViewById(R.id.button2);
    	buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {
    		public void onClick(View v) {
    			dialogView.dismiss();
    		}
    	});
    	buttonOK.setOnClickListener(new android.view.View.OnClickListener() {
    		public void onClick(View v) {
    			dialogView.dismiss();

                isProgress = true;
                setUIToWait(true);
                Thread workThread = new Thread(new Runnable() {
                    public void run() { // execute task
                        Message msg = new Message();

                        // Stamps the reply so a back press in the spinner makes handler ignore the
                        // result.
                        requestSeq++;
                        msg.arg2 = requestSeq;

                        ValtaBexApplication.CheckmCamCtrlClient(account, password,
                            getApplicationContext());

                        // Formatting is requested as a sensor action with a fixed id and value.
                        long sensorID = 99999999;
                        String sensorValue = "myformatsd";
                        int retValue = mCamCtrlClient.RequestSetSensorAction(cameraID,
                                sensorID, sensorValue);

                        // Codes -1113 and -1114 lead to a new login, and the action is sent again
                        // only if the login returns 0. Code -1117 resends without logging in. The
                        // loop ends when any call returns another code, including a failed login,
                        // and that code becomes the result.
                        while (retValue == -1113
                                || retValue == -1114
                                || retValue == -1117) {

                            if (retValue == -1117) {

                                retValue = 0;
                            } else {

                                ValtaBexApplication.CheckmCamCtrlClient(account, password,
                                    getApplicationContext());
                                retValue = mCamCtrlClient.RequestLogin(account, password,
                                    SystemParameterUtil.getCountry(getApplicationContext()));
                            }

                            if (retValue == 0) {
                                ValtaBexApplication.CheckmCamCtrlClient(account, password,
                                    getApplicationContext());

                                retValue = mCamCtrlClient.RequestSetSensorAction(cameraID,
                                    sensorID, sensorValue);
                            }
                        }

                        // After a successful request the worker waits 30 s before reporting, so
                        // the spinner stays up during that time.
                        if (retValue == 0) {
                            try {
                                Thread.sleep(30 * 1000);
                            } catch(Exception e) {

                            }
                        }
                        msg.what = MY_MESSAGE_FORMAY_SD;
                        msg.arg1 = retValue;
                        handler.sendMessage(msg);
                    } // end run
                });
                workThread.start();
    		}
    	});

        textView.setText(getString(R.string.my_format_sd_confirm));
        buttonCancel.setText(getString(R.string.my_back));
        buttonOK.setText(getString(R.string.my_confirm));
    	dialogView.show();
    }
    
	/**
	 * Draws two kinds of rows from myRecordListDisplay. A row with a non-empty header shows only
	 * "HH:00"; a record row shows start time, type, length and a play button. Every view is hidden
	 * first, so a recycled row never keeps views from the other kind.
	 */
	class AccountCameraRecordListItemAdapter extends ArrayAdapter<AccountCameraRecord>
	{
        List<AccountCameraRecord> cameraRecordList = null;
        AccountCameraRecordListItemAdapter myThis = this;
		public AccountCameraRecordListItemAdapter(Context context,
				int textViewResourceId, List<AccountCameraRecord> objects) 
		{
			super(context, textViewResourceId, objects);
            cameraRecordList = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.account_camera_record_listitem, null);
            }

            Button button = (Button) convertView.findViewById(R.id.button1);
            TextView text1 = (TextView) convertView.findViewById(R.id.textView1);
            TextView text2 = (TextView) convertView.findViewById(R.id.textView2);
            TextView text3 = (TextView) convertView.findViewById(R.id.textView3);
            
            ImageView imageDot = (ImageView)convertView.findViewById(R.id.imageView2);

            // The adapter reads the list it was given, which is the same myRecordListDisplay
            // instance the display step edits.
            final AccountCameraRecord tmpCameraRecordMy = cameraRecordList.get(position);

            text1.setVisibility(View.INVISIBLE);
            text2.setVisibility(View.INVISIBLE);
            text3.setVisibility(View.INVISIBLE);
            button.setVisibility(View.INVISIBLE);
            imageDot.setVisibility(View.INVISIBLE);

            if (tmpCameraRecordMy.header.length() > 0) {
                text1.setText(tmpCameraRecordMy.header + ":00");
                text1.setVisibility(View.VISIBLE);

            } else {
                text2.setVisibility(View.VISIBLE);
                text3.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                imageDot.setVisibility(View.VISIBLE);

                SimpleDateFormat dfHm = new SimpleDateFormat("HH:mm");
                // Start time in the default time zone, so it lines up with the hour used by the
                // display step.
                String strTimeS = dfHm.format(tmpCameraRecordMy.time_s);
                text2.setText(strTimeS);

                // Length in whole seconds, from end minus start.
                long timeDiff = (tmpCameraRecordMy.time_e - tmpCameraRecordMy.time_s) / (long)1000;
                String recordType = "";
                String recordTime = "";
                // A start later than the end is moved forward in 30-minute steps until the length
                // is no longer negative. For example, -120 s becomes 1680 s and is shown as 28
                // minutes.
                while (timeDiff < 0) {
                    timeDiff += 30 * 60;
                }

                // Alarm records (creater 1) always show 15 seconds. Automatic ones show whole
                // minutes rounded down, so 299 s shows as 4.
                if (tmpCameraRecordMy.creater == 1) {
                    recordType = getString(R.string.my_alarm_video);
                    recordTime = "15" + getString(R.string.my_second);
                } else {
                    recordType = getString(R.string.my_auto_video);
                    recordTime = "" + (timeDiff / 60) + getString(R.string.my_minute);
                }
                text3.setText(recordType + " " + recordTime);

                // 按鈕點擊監聽
                button.setOnClickListener(new OnClickListener() {
                @Override
                    public void onClick(View v) {
                		
                        MyLog("e", "myu", "myRecordList play video " + tmpCameraRecordMy.filename);

                        // The row's record is kept in recordPlay before PlayVideoRecord reads it.
                        recordPlay = tmpCameraRecordMy;
                        PlayVideoRecord();
                    }

                });
            }
            return convertView;
		}
	}

    // 進入影片播放介面
	public void PlayVideoRecord() {
	
		// Hands the chosen record and the camera details to VideoForMap, through its static fields
		// and an Intent bundle, then starts it. cameraInfo must be set, and its id must be a
		// decimal integer because Integer.valueOf throws otherwise.
		AccountCameraListActivity.AccountCameraInfo tmpCameraMy = cameraInfo;

		VideoForMap.recordPlay = recordPlay;
		
		VideoForMap.deviceVersion = "vRec";
		VideoForMap.isAudioOnly = 0;

		VideoForMap.myRetryNVSTime = 2000;
		
    	AccountCameraVideoActivity.isHD_SD_First = 0;
        Intent internetIntent = new Intent(this, VideoForMap.class);

    	// The stored PTZ ability is copied only when abilityUpatated is 0.
    	if(tmpCameraMy.abilityUpatated==0) {
	    	VideoForMap.cameraPTZAbility = tmpCameraMy.cameraPTZAbility;
    	}
        Bundle internetBundle = new Bundle();
        
    	int NVTID = 0;
    	NVTID = Integer.valueOf(tmpCameraMy.id);
    	
    	// The bundle's user name is the fixed value "admin"; the password comes from
    	// cameraInfo.adminPassword further down.
    	String account = "admin";   

        internetBundle.putString("mapFlag", "1");
    	internetBundle.putInt("NVTid", NVTID);

    	internetBundle.putString("account", account);
    	internetBundle.putString("myNVSIP", tmpCameraMy.nvsAddress);
    	internetBundle.putString("myCameraSN", tmpCameraMy.sn);
    	
    	internetBundle.putInt("myCameraID", Integer.valueOf(tmpCameraMy.id));
    	internetBundle.putLong("myNVSID", tmpCameraMy.nvsID);
    	internetBundle.putByteArray("myCameraDirectKey", tmpCameraMy.directKey);

    	internetBundle.putString("myLocalIP", tmpCameraMy.localIP);
    	
    	internetBundle.putString("isShare", tmpCameraMy.sharingUser);

        // Also updates the static cameraID used by the storage and format requests.
        cameraID = tmpCameraMy.id;

        try {
            internetBundle.putString("cameraID", tmpCameraMy.id);
            internetBundle.putString("LocalIp", tmpCameraMy.localIP);
        } catch (IndexOutOfBoundsException e) {
           MyLog("i", "", "Ada:cameraID!!!");
        }
        
        internetBundle.putString("account", "admin"); 			// default user name
        internetBundle.putString("groupID", tmpCameraMy.sn); 	// e.g. Camera SN
        MyLog("i", "", "Finn-----passwd---***");
        internetBundle.putString("password", tmpCameraMy.adminPassword);
        internetIntent.putExtras(internetBundle);

        // A failure to start VideoForMap is printed, not thrown, and this screen stays open.
        try {
            startActivity(internetIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	
	/**
	 * Set when the last page's 213 reply has been parsed; StartRefreshList resets it.
	 */
	boolean isIndex = false;
    /**
     * Holds one 48-byte descriptor while the 213 case parses the record-list reply.
     */
    private byte[] listInfoStream = null;
    
    /**
     * Paging state. increment is the page size, start is the offset of the page being fetched, and
     * isLast marks the page in flight as the final one. StartRefreshList resets them, handler sets
     * isLast, and the 213 case moves start forward.
     */
    int increment = 1000;
	int start = 0; 
	boolean isLast = false;

	/**
	 * Offset and count of the page in flight. handler sets them just before starting the page
	 * thread that uses them.
	 */
	int p1 = 0;
	int p2 = 0;
	
	/**
	 * One list row. It is either a record copied from a RecordDescriptor or, when header is
	 * non-empty, an hour divider with no filename or times.
	 */
	class AccountCameraRecord {
		public AccountCameraRecord() {
				
		}
		public String filename;
    	public int mark = 0;
    	public long len = 0; 		//影像檔大小, 單位 bytes 
    	/**
    	 * End of the recording in seconds; the display step multiplies it by 1000 into time_e.
    	 */
    	public long time = 0;
    	public byte creater = 0; 	//觸發產生影像的來源, 0: 自動插影影像 1: 事件觸發影像 
    	public byte video_pt = 0;
        /**
         * Start and end in ms, filled by the display step; the adapter uses them for the start
         * label and the length.
         */
        public long time_s = 0;
        public long time_e = 0;
        public String header = "";
	}
	
	/**
	 * Receives messages from the driver, the NVS connection and DownloadVideo. No sequence check
	 * is done here; nothing is handled once the activity is finishing.
	 */
	public final Handler handlerRecord = new Handler() {
	    public void handleMessage(Message msg) { // handle message
            MyLog("e", "myu", "handlerRecord " + msg.what + " " + msg.arg2 + " " + requestSeq);
            MyLog("e", "myu", "accountcamerarecord2 " + " handleMessage isFinishing" + isFinishing());
	    	if (!isFinishing()) {
	            switch (msg.what) {
                case 201:
                    // camera connected
                    if (operation == 1) {
                        // A good connection (arg1 0) starts the listing. A failure shows the
                        // network error. arg1 0 with no driver does nothing.
                        if (msg.arg1 == 0 && mCameraDriver != null) {

                            // The connection here is used only to read the record list, so video
                            // and audio data are turned off and their callbacks cleared.
                            mCameraDriver.EnableVideoData(0);
                            mCameraDriver.EnableAudioData(0);

                            mCameraDriver.SetVideoCallback(null);
                            mCameraDriver.SetAudioCallback(null);

                            mDownloadVideo = new DownloadVideo(
                                mCameraDriver,
                                handlerRecord);

                            StartRefreshList();
                        } else if (msg.arg1 != 0) {
                            isProgress = false;
                            setUIToWait(false);
                            handler.sendEmptyMessage(MY_MESSAGE_ERROR);
                        }
                    }
                    break;

                case 212:
                    // record statistic
                    CameraRecordStatistic mRecordInfomation = new CameraRecordStatistic();
                    // Setting amount releases the polling loop in StartRefreshList.
                    mRecordInfomation = mCameraDriver.GetRecordStatistic();

                    amount = mRecordInfomation.nCount;

                    MyLog("e", "myu", "myRecordList mRecordInfomation.nCount " + mRecordInfomation.nCount);

                    break;
                case 213:
                    // record list data
                    byte[] data = (byte[]) msg.obj;
                    MyLog("e", "myu", "myRecordList record data" + data.length);

                    ByteArrayInputStream byteStream = new ByteArrayInputStream(
                        data);
                    DataInputStream dataStream = new DataInputStream(byteStream);
                    RecordDescriptor mRecordDescriptor = new RecordDescriptor();
                    
                    // Reply layout: two little-endian 16-bit values, the descriptor count and one
                    // more read and discarded, then count descriptors of 48 bytes each.
                    // reverseBytes is needed because DataInputStream reads big-endian.
                    int step = 48;

                    int nums = 0;
                    try {
                        nums = Short.reverseBytes(dataStream.readShort());
                        Short.reverseBytes(dataStream.readShort());
                        MyLog("i", "myu", "myRecordList ---nums----" + nums);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    
                    listInfoStream = new byte[48];
                    // A reply with no descriptors adds nothing, so the page thread waits out its
                    // 10 s limit and then shows what it has.
                    if (nums != 0) {
                        for (int index = 0; index < nums; index++) {
                            try {
                                dataStream.read(listInfoStream, 0, step);
                                mRecordDescriptor.Parse(listInfoStream);

                                String str = mRecordDescriptor.Filename;
                                // Only .avi and .AVI files are listed. A name without a dot is
                                // tested whole, because lastIndexOf returns -1 and substring(0) is
                                // the full name.
                                int index_str = str.lastIndexOf(".");
                                if (!str.substring(index_str + 1).equals("avi")
                                    && !str.substring(index_str + 1).equals("AVI")) {
                                    continue;
                                }

                                MyLog("e", "myu", "myRecordList mRecordDescriptor.Filename " + mRecordDescriptor.Filename + " " +mRecordDescriptor.time);

                                // A new row object per descriptor, since mRecordDescriptor is
                                // reused for every entry.
                                AccountCameraRecord tmpRecord = new AccountCameraRecord();
                                tmpRecord.filename = mRecordDescriptor.Filename;
                                tmpRecord.mark = mRecordDescriptor.mark;
                                tmpRecord.len = mRecordDescriptor.len;
                                tmpRecord.time = mRecordDescriptor.time;
                                tmpRecord.creater = mRecordDescriptor.creater;
                                tmpRecord.video_pt = mRecordDescriptor.video_pt;
                                myRecordList.add(tmpRecord);

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        try
                        {
                            dataStream.close();
                            byteStream.close();
                        }
                        catch (IOException ex)
                        {
                            ex.printStackTrace();
                        }
                          
                        MyLog("i", "", "myRecordList--------isLast----"+isLast);
                        // start moves on by one page and a new GET_RECORD_LIST_RESULT is posted
                        // with StartRefreshList's sequence, so handler works out the next p1 and
                        // p2. If the listing was cancelled meanwhile, the sequence no longer
                        // matches and paging stops.
                        if (isLast == false)
                        {
                            start = start +increment;

                            int retV = 0;
                            Message msgNew = new Message();

                            msgNew.arg2 = requestSeqGetRecordList;
                            msgNew.what = MY_MESSAGE_GET_RECORD_LIST_RESULT;
                            msgNew.arg1 = retV;

                            handler.sendMessage(msgNew);
                        }
                        else
                        {
                            MyLog("e", "myu", "myRecordList Last Video Record");
                            isIndex = true;

                        }
                    }
                    else
                    {
                        MyLog("e", "myu", "myRecordList all data end");
                    }

                    break;

                case 221:
                    // playback start response
                    isProgress = false;
                    setUIToWait(false);

                    RecPlaybackStartResponse mRPSR = new RecPlaybackStartResponse();
                    mRPSR.Parse((byte[]) msg.obj);

                    MyLog("i", "", "myRecord playtime " + mRPSR.playtime);
                    MyLog("i", "", "myRecord: pid" + mRPSR.pid);
                    MyLog("e", "myu", "mRPSR.errcode" + mRPSR.errcode);

                    // Success: the response is parsed again into the static fields of the video
                    // activity chosen by isLAN, result 77777 is returned to the caller, and this
                    // screen closes.
                    if (mRPSR.errcode == 0)
                    {
                        if (isLAN == 1) {
                            AccountCameraVideoActivity.mRPSR = new RecPlaybackStartResponse();
                            AccountCameraVideoActivity.mRPSR.Parse((byte[]) msg.obj);
                            AccountCameraVideoActivity.isRecPlay = 1;
                        } else {
                            VideoForMap.mRPSR = new RecPlaybackStartResponse();
                            VideoForMap.mRPSR.Parse((byte[]) msg.obj);
                            VideoForMap.isRecPlay = 1;
                        }

                        AccountCameraRecordListActivity.this.setResult(77777);
                        AccountCameraRecordListActivity.this.finish();
                    } else if (mRPSR.errcode == 20001) {

                        Dialog dialogView;
                        dialogView = new Dialog(AccountCameraRecordListActivity.this,
                                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogView.setContentView(R.layout.account_dialog);
                        dialogView.setCancelable(false);
                        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                        buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {
                            public void onClick(View v) {
                                dialogView.dismiss();
                            }
                        });

                        textView.setText(getString(R.string.my_already_connected));
                        dialogView.show();
                    } else {

                        Dialog dialogView;
                        dialogView = new Dialog(AccountCameraRecordListActivity.this,
                                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogView.setContentView(R.layout.account_dialog);
                        dialogView.setCancelable(false);
                        TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
                        Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
                        buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {
                            public void onClick(View v) {
                                dialogView.dismiss();
                            }
                        });

                        textView.setText(getString(R.string.NetworkError));
                        dialogView.show();
                    }
                    break;
	            }
	        }
	    } // end handleMessage
	};  // end Handler

    /**
     * Drops the old connection, marks operation 1 and connects on a worker thread. Success arrives
     * later as a 201 message on handlerRecord.
     */
    public void StartRefreshListNew() {
        releaseCameraConnection();
        // 檢查影像紀錄
        operation = 1;

        isProgress = true;
        setUIToWait(true);
        Thread workThread = new Thread(new Runnable() {
            public void run() { // execute task
                try {
                    mCameraDriver = new CameraDriver();
                    mCameraDriver.AddMessageHandle(handlerRecord);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Without a driver or a camera nothing is connected and no message is posted, so
                // the spinner stays up until the user cancels it.
                if (mCameraDriver != null && cameraInfo != null) {
                    NVTInfo mNVTInfo = new NVTInfo();
                    mNVTInfo.NVTid = Integer.parseInt(cameraInfo.id);
                    mNVTInfo.GroupName = cameraInfo.sn;
                    mNVTInfo.NVTsn = cameraInfo.sn;
                    mNVTInfo.nNVSId = cameraInfo.nvsID;
                    mNVTInfo.AssociationGroup = mNVTInfo.GroupName;

                    byte[] myCameraDirectKey = cameraInfo.directKey;

                    // The camera's direct key is copied byte by byte into a new array; without a
                    // key, a new 20-byte array is used instead.
                    if (myCameraDirectKey != null) {
                        mNVTInfo.TicketUser = new byte[myCameraDirectKey.length];
                        for (int i = 0; i < myCameraDirectKey.length; i++) {
                            mNVTInfo.TicketUser[i] = myCameraDirectKey[i];
                            MyLog("e", "myu", "MyCamera  mNVTInfo.TicketUser " + i);
                        }
                    } else {
                        mNVTInfo.TicketUser = new byte[20];
                    }
                    MyLog("e", "myu", "MyCamera  mCameraDriver " + mCameraDriver + " " +cameraInfo.nvsAddress + " " +mNVTInfo.NVTid + " " +mNVTInfo.GroupName + " " +
                        mNVTInfo.NVTsn + " " +mNVTInfo.nNVSId + " " +mNVTInfo.AssociationGroup);
                    mCameraDriver.SetRemoteCameraInfo(mNVTInfo);

                    byte[] ticket = null;
                    try {

                        // An exception leaves ticket null, and null is then passed on as the relay
                        // key.
                        ticket = ValtaBexApplication.mUserSysClient.RequestDevAccessTicket(
                            String.valueOf(mNVTInfo.NVTid), mNVTInfo.GroupName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyLog("i", "zlch", "MyCamera  EX");
                    }
                    mCameraDriver.SetRemoteRelayKey(ticket);

                    VIFsUserInfo user = new VIFsUserInfo();
                    user.mNVSId = cameraInfo.nvsID;
                    user.Password = password;
                    user.mSessionId = 0;
                    user.GroupName = cameraInfo.sn;
                    user.UserName = "";

                    // The user id is "@:" plus at most the first 19 characters of the account id,
                    // with ":!" added when isShare is empty. For example, a 25-character id
                    // contributes 19 characters, so the result without sharing is 2+19+2 = 23
                    // characters.
                    if (ValtaBexApplication.mUserSysClient.getmUserID().length() > 19) {
                        if (isShare.length() > 0) {
                            user.Userid = "@:"
                                + ValtaBexApplication.mUserSysClient.getmUserID().substring(0, 19);
                        } else {
                            user.Userid = "@:"
                                + ValtaBexApplication.mUserSysClient.getmUserID().substring(0, 19)
                                + ":!";
                        }
                    } else {
                        if (isShare.length() > 0) {
                            user.Userid = "@:" + ValtaBexApplication.mUserSysClient.getmUserID();
                        } else {
                            user.Userid = "@:" + ValtaBexApplication.mUserSysClient.getmUserID() + ":!";
                        }
                    }
                    MyLog("e", "myu", "MyCamera  user.Userid " + user.Userid);
                    mCameraDriver.SetVIFsUserInfo(user);

                    try {
                        mNVSConnection = new NVSConnection();
                        mNVSConnection.AddMessageHandle(handlerRecord);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A nonzero return is posted as a 201 message carrying that code, so
                    // handlerRecord shows the network error. On 0, handlerRecord waits for the
                    // connection's own 201 message.
                    int retConnect = mCameraDriver.ConnectCameraOfNVS(mNVSConnection, cameraInfo.nvsAddress, 500, mNVTInfo.NVTid);
                    MyLog("e", "myuflow", "MyCamera ConnectCameraOfNVS " + retConnect);
                    if (retConnect != 0) {
                        handlerRecord.obtainMessage(201, retConnect, 0).sendToTarget();
                    }

                }
            } // end run
        });
        workThread.start();
    }

    /**
     * Resets paging and the day choice, then on a worker thread asks DownloadVideo for the record
     * count and polls amount once a second for up to 15 s. If the count is still -1, or is 0, it
     * asks and polls again; a 0 already set ends the second wait at once. Finally it posts
     * GET_RECORD_LIST_RESULT so handler starts paging.
     */
    public void StartRefreshList() {

        isIndex = false;
        listInfoStream = null;

        increment = MAX_REC;
        start = 0;
        isLast = false;
        amount = -1;
        myRecordList = new ArrayList<AccountCameraRecord>();
        p1 = 0;
        p2 = 0;
        selectDate = -1;

        isProgress = true;
        setUIToWait(true);
        Thread workThread = new Thread(new Runnable() {
            public void run() { // execute task
                Message msg = new Message();

                requestSeq++;
                msg.arg2 = requestSeq;
                // Saved so the follow-up page requests from handlerRecord carry the same sequence
                // as this listing.
                requestSeqGetRecordList = requestSeq;

                if (mDownloadVideo != null) {
                    mDownloadVideo.getRecordInfomation();
                }
                int tmpCount = 15;
                while (amount == -1 && tmpCount > 0){
                    tmpCount--;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (amount <= 0) {
                    if (mDownloadVideo != null) {
                        mDownloadVideo.getRecordInfomation();
                    }
                    tmpCount = 15;
                    while (amount == -1 && tmpCount > 0){
                        tmpCount--;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                int retValue = 0;

                msg.what = MY_MESSAGE_GET_RECORD_LIST_RESULT;
                msg.arg1 = retValue;
                msg.obj = amount;
                handler.sendMessage(msg);
            }  // end run
        });
        workThread.start();
    }
}
