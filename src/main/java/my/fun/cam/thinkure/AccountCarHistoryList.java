/*
 * Shows one device's GPS history for a chosen day as a list of trips. onCreate builds seven day
 * buttons, from today back to six days ago. Each click sets getHistoryDay and calls
 * GetHistoryList, which shows a progress dialog, fetches that day's points on a worker thread and
 * posts the reply, tagged with requestSeq, to the UI-thread handler. The handler drops replies
 * whose tag is no longer current, splits the points into trips wherever consecutive points are
 * more than 15 minutes apart, and refreshes the adapter; on a nonzero code it shows an error
 * dialog instead. Each row shows a trip's start and end times, its coordinates, the straight-line
 * distance, and addresses looked up through the Baidu geocoder or the Android Geocoder, chosen by
 * the stored map option; the Detail button hands the trip to AccountCarHistoryDetail.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.lockclient.MyLockClient;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AccountCarHistoryList extends Activity
{
    /**
     * Set to 1 in onCreate when the stored map option is "1"; getView then reverse-geocodes with
     * the Baidu GeoCoder instead of the Android Geocoder.
     */
    int isBaiduMap=0;
    /**
     * The only message code the handler acts on; the worker in GetHistoryList stamps it on every
     * reply.
     */
    final int MY_MSG_GPS_HISTORY_LOG=893453412;
    /**
     * True from GetHistoryList until a current reply arrives or the user cancels with back;
     * onResume uses it to show the spinner again after onPause has dismissed it. Being static, it
     * is shared by every instance of this screen.
     */
    private static boolean isProgress = false;
    private ProgressDialog progressDialog = null;
    /**
     * Request tag shared with the worker threads. Each worker increments it and keeps the new
     * value in msg.arg2, and a back-key cancel also increments it. A reply is used only while arg2
     * still equals it: after a click tags a request 1 and the user then cancels (making it 2),
     * that reply is ignored.
     */
    static int requestSeq = 0;
    /**
     * Read from the intent extras in onCreate and sent with every history request and to the
     * detail screen.
     */
    String deviceID="";

    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread and
     * can change the views and arrayListHistory without extra locking.
     */
    private final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            ValtaBexApplication.MyLog("mlog","myu","account car handleMessage "+msg.what+" "+msg.arg2+" "+requestSeq);
            ValtaBexApplication.MyLog("mlog","myu","account car handleMessage isFinishing"+isFinishing());

            // Replies that arrive after the screen has begun closing are dropped, so no dialog is
            // opened on a closing window.
            if (!isFinishing())
            {
                switch (msg.what)
                {
                    case MY_MSG_GPS_HISTORY_LOG:
                    {
                        // Only the newest request counts; replies from a superseded click or a
                        // cancelled request fall through and are ignored.
                        if (msg.arg2 == requestSeq)
                        {
                            isProgress = false;
                            setUIToWait(false);
                            // arg1 carries the last return code from RequestGetDevGPSHistory; 0 is
                            // success, and any other value skips this block and reaches the error
                            // dialog below.
                            if (msg.arg1 == 0)
                            {
                                // The list the worker filled; the worker always sends a non-null
                                // list.
                                ArrayList<MyLockClient.MyGPSLocation> resultList = (ArrayList<MyLockClient.MyGPSLocation>) msg.obj;
                                if (resultList != null)
                                {
                                    ValtaBexApplication.MyLog("mlog", "myu", "MY_MSG_GPS_HISTORY_LOG resultList.size()" + resultList.size());
                                    // The old trips are cleared first so that switching days
                                    // replaces the list instead of appending to it; an empty
                                    // result therefore leaves an empty list.
                                    arrayListHistory.clear();

                                    int recordCount = resultList.size();
                                    if (recordCount > 0)
                                    {
                                        // points more than 15 minutes apart start a new trip
                                        MyCarHistory tmpHisory = new MyCarHistory();
                                        // The first point opens the first trip, and its timestamp
                                        // becomes the reference for the gap test.
                                        tmpHisory.listGPS.add(resultList.get(0));
                                        long timeCheck = resultList.get(0).timestamp;
                                        for (int i = 1; i < recordCount; i++)
                                        {
                                            // The server list is walked newest first (timestamps
                                            // falling), so a gap shows up as a timestamp more than
                                            // 900 seconds below the previous point of the current
                                            // trip. Timestamps are in seconds: a trip whose last
                                            // point is at 36000 ends once the next point is below
                                            // 35100, and that point opens the next trip.
                                            if (resultList.get(i).timestamp < (timeCheck - 15 * 60))
                                            {
                                                // The finished trip is stored, and the point that
                                                // broke the gap opens a new trip.
                                                arrayListHistory.add(tmpHisory);
                                                tmpHisory = new MyCarHistory();
                                                tmpHisory.listGPS.add(resultList.get(i));
                                                timeCheck = resultList.get(i).timestamp;
                                            } else
                                            {
                                                // Within 15 minutes, the point joins the current
                                                // trip. timeCheck moves to it, so the gap is
                                                // measured between neighbouring points and not from
                                                // the start of the trip.
                                                tmpHisory.listGPS.add(resultList.get(i));
                                                timeCheck = resultList.get(i).timestamp;
                                            }
                                        }
                                        // The last open trip is added after the loop, so every
                                        // stored trip holds at least one point, which getView
                                        // relies on when it reads index 0 and the last index.
                                        arrayListHistory.add(tmpHisory);
                                    }
                                    // The adapter wraps arrayListHistory itself, so this redraw
                                    // shows the new trips.
                                    adapter.notifyDataSetChanged();
                                }
                                // A success returns here even when the list is null; only a
                                // nonzero code reaches the error dialog.
                                return;
                            }
                            // A full-screen translucent dialog that cannot be cancelled, so only
                            // its button closes it.
                            final Dialog dialogView = new Dialog(AccountCarHistoryList.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogView.setContentView(R.layout.account_dialog);
                            dialogView.setCancelable(false);
                            TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                            Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                            buttonCancel.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    dialogView.dismiss();
                                }
                            });
                            // The code is turned into text by ERROR_CODE.CodeMessage; appending ""
                            // forces a String for setText.
                            textView.setText(ERROR_CODE.CodeMessage(msg.arg1)+"");
                            dialogView.show();
                        }
                    }break;
                }
            }
        }
    };
    
    /**
     * With true, replaces any open dialog with a new progress dialog that holds only a spinner;
     * with false, just dismisses the current one. Neither branch changes isProgress; only the
     * back-key listener below changes the request state.
     */
    private void setUIToWait(boolean bProgress)
    {
        ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + bProgress + " " + progressDialog);
        if (bProgress)
        {
            if (progressDialog != null)
            {
                // The previous dialog is closed first so that repeated calls, such as a click
                // during a load or onResume, never stack two spinners.
                progressDialog.dismiss();
            }
            LinearLayout tmpLayout = new LinearLayout(this);
            tmpLayout.setOrientation(LinearLayout.VERTICAL);
            ProgressBar tmpProgress = new ProgressBar(this);
            tmpLayout.addView(tmpProgress);

            // Shown with no title or message; the content is then swapped for the bare spinner
            // layout.
            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.setContentView(tmpLayout);

            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    boolean isHandle = false;
                    // A back press while loading cancels the request. The repeat-count test makes
                    // a held key act only once.
                    if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0))
                    {
                        ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
                        // Bumping the tag makes the pending reply stale and ends the worker's
                        // relogin loop at its next check.
                        requestSeq++;
                        isProgress = false;
                        progressDialog.dismiss();
                        // Returning true consumes the key, so the dialog's own back handling does
                        // not also run.
                        isHandle = true;
                    }
                    return isHandle;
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
        // The spinner is dismissed while paused, but isProgress is left set, so onResume can show
        // it again if the request is still running.
        super.onPause();
        setUIToWait(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Only a request that is still pending, neither answered nor cancelled, brings the spinner
        // back.
        if (isProgress)
        {
            setUIToWait(true);
        }
    }

    /**
     * Returns the default locale's toString form, such as "zh_CN" for Simplified Chinese in China;
     * onCreate checks it to choose Chinese or English button labels.
     */
    public String getLocalLanguage()
    {
        String currentLanguage;
        Locale mLocale = Locale.getDefault();
        ValtaBexApplication.MyLog("i", "", "xxDraco-----------mLocale.toString():---" + mLocale.toString());
        currentLanguage = mLocale.toString();

        return currentLanguage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ValtaBexApplication.MyLog("mlog","myu","AccountCarHomeActivity handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
        // When the send-log flag is 1, it is reset to 0 and the screen closes at once without
        // building any UI, so this happens only once after the flag is set.
        if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1)
        {
            ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
            SystemParameterUtil.setSendLog(getApplicationContext(), 0);
            finish();
        }
        else
        {
            // The window feature must be requested before setContentView, or the call throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.account_car_history_list);
            String Language = getLocalLanguage();
            String mapOption=SystemParameterUtil.getMapOption(getApplicationContext());
            if(mapOption.equals("1"))
            {
                isBaiduMap=1;
            }

            // init data;
            Bundle b = getIntent().getExtras();
            // Without extras, account, password and deviceID keep their empty defaults.
            if (b != null)
            {
                account = b.getString("account");
                password = b.getString("password");
                deviceID=b.getString("deviceID");
            }

            listHistory = (ListView) findViewById(R.id.listHistory);
            // The adapter is backed by arrayListHistory itself, which is the same list the handler
            // clears and refills.
            adapter = new AccountCarHistoryListItemAdapter(AccountCarHistoryList.this, R.layout.account_car_history_listitem, arrayListHistory);
            listHistory.setAdapter(adapter);

            LinearLayout layoutGroup = (LinearLayout) findViewById(R.id.layoutGroup);
            // Any children defined in the layout are removed before the day buttons are added.
            layoutGroup.removeAllViews();

            final ArrayList<Button> buttonList=new ArrayList<Button>();
            // Button i selects the day i days back, from 0 (today) to 6. Button 0 starts
            // underlined to match the initial load of today at the end of onCreate.
            for(int i=0;i<7;i++)
            {
                Button button=new Button(this);
                if(i==0)
                {
                    button.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    if(Language.contains("zh_CN"))
                    {
                        button.setText("今天");
                    }
                    else
                    {
                        button.setText("Today");
                    }
                }
                else if(i==1)
                {
                    if(Language.contains("zh_CN"))
                    {
                        button.setText("昨天");
                    }
                    else
                    {
                        button.setText("Yesterday");
                    }
                }
                else
                {
                    // Days 2 to 6 are labelled with their month and day.
                    button.getPaint().setFlags(0);
                    SimpleDateFormat df_MMdd = new SimpleDateFormat("MM-dd");
                    // The label date is now minus i whole 24-hour periods. The int product reaches
                    // at most 6*86400000 = 518400000, which fits in an int. For i = 2, the label
                    // is the date 172800000 ms before now.
                    Long tmpTimeCalc=Calendar.getInstance().getTimeInMillis()-86400000*i;
                    Date tmpDate=new Date();
                    tmpDate.setTime(tmpTimeCalc);
                    String newDateString = df_MMdd.format(tmpDate);
                    button.setText(newDateString);
                }
                button.setBackgroundColor(Color.TRANSPARENT);
                button.setTextColor(Color.BLACK);

                // A final copy of the loop index, so each listener keeps its own day.
                final int finalI = i;
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The day is set before the fetch starts, because the worker thread reads
                        // getHistoryDay when it runs.
                        getHistoryDay=finalI;
                        GetHistoryList();
                        // Only the clicked button ends up underlined. Every button ends with black
                        // text on a transparent background, because the last setTextColor call
                        // wins.
                        for(int j=0;j<buttonList.size();j++)
                        {
                            if(finalI!=j)
                            {
                                buttonList.get(j).setTextColor(Color.WHITE);
                                buttonList.get(j).getPaint().setFlags(0);
                                buttonList.get(j).setBackgroundColor(Color.TRANSPARENT);
                                buttonList.get(j).setTextColor(Color.BLACK);
                            }
                            else
                            {
                                buttonList.get(j).setTextColor(Color.WHITE);
                                buttonList.get(j).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                                buttonList.get(j).setBackgroundColor(Color.TRANSPARENT);
                                buttonList.get(j).setTextColor(Color.BLACK);
                            }
                        }
                    }
                });

                buttonList.add(button);
                layoutGroup.addView(button);
            }

            // The first load fetches today, since getHistoryDay starts at 0.
            GetHistoryList();
        }
    }

    public void OnClickBack(View view)
    {
        finish();
    }

    /**
     * Bound to listHistory in onCreate; it renders one row per entry of arrayListHistory.
     */
    AccountCarHistoryListItemAdapter adapter = null;
    String account = "";
    String password = "";
    ListView listHistory = null;
    /**
     * Trips in the order the server points arrive. Within each trip, index 0 is the newest point
     * (the trip's end) and the last index is the oldest (its start).
     */
    ArrayList<MyCarHistory> arrayListHistory = new ArrayList<MyCarHistory>();

    /**
     * Days back from today, 0 to 6, set by the day buttons and read by the worker in
     * GetHistoryList.
     */
    int getHistoryDay=0;
    /**
     * Marks a request as pending and shows the spinner on the UI thread, then starts a worker that
     * fetches the day's points and posts the reply to handler. Each call starts a new thread;
     * older replies are then ignored by the handler through requestSeq.
     */
    public void GetHistoryList()
    {
        ValtaBexApplication.MyLog("mlog","myu","GetHistoryList getHistoryDay "+getHistoryDay);
        isProgress = true;
        setUIToWait(true);

        Thread workThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Message msg = new Message();
                // The worker takes the next tag and keeps it in the message. Later clicks or a
                // cancel change requestSeq, which makes this reply stale.
                msg.arg2 = (++requestSeq);
                msg.what = MY_MSG_GPS_HISTORY_LOG;
                Date tmpDateTo=new Date();
                Date tmpDateFrom=new Date();

                long tmpTimeFrom=tmpDateFrom.getTime();
                // Both ends are shifted back by getHistoryDay whole days. The int product is at
                // most 518400000, which fits in an int.
                tmpTimeFrom-=getHistoryDay*86400000;
                tmpDateFrom.setTime(tmpTimeFrom);

                long tmpTimeTo=tmpDateTo.getTime();
                tmpTimeTo-=getHistoryDay*86400000;
                tmpDateTo.setTime(tmpTimeTo);

                Calendar now = Calendar.getInstance();
                now.setTime(tmpDateFrom);
                // The range is widened to the whole local day: from 00:00:00 to 23:59:59 on the
                // chosen date. At 14:30 with getHistoryDay 1, it becomes yesterday 00:00:00
                // through yesterday 23:59:59.
                now.set(Calendar.HOUR_OF_DAY, 0);
                now.set(Calendar.MINUTE, 0);
                now.set(Calendar.SECOND, 0);
                tmpDateFrom = now.getTime();

                now = Calendar.getInstance();
                now.setTime(tmpDateTo);
                now.set(Calendar.HOUR_OF_DAY, 23);
                now.set(Calendar.MINUTE, 59);
                now.set(Calendar.SECOND, 59);
                tmpDateTo = now.getTime();

                // Filled in place by RequestGetDevGPSHistory; the return value carries only the
                // status code.
                ArrayList<MyLockClient.MyGPSLocation> resultList=new ArrayList<MyLockClient.MyGPSLocation>();
                int retValue=0;
                // Get history
                retValue = ValtaBexApplication.myLockClient.RequestGetDevGPSHistory(deviceID, tmpDateFrom, tmpDateTo, resultList, -1);
                // -1002 and -11002 trigger a fresh login with the stored account and a retry every
                // 3 seconds; the loop exits once the server returns any other code, the request is
                // cancelled or the activity is finishing.
                while ((retValue == -1002 || retValue == -11002) && !isFinishing() && msg.arg2 == requestSeq)
                {
                    // Relogin
                    ValtaBexApplication.myLockClient.RequestLogin(account, password);
                    try
                    {
                        // An interrupted sleep is ignored, which only shortens the wait before the
                        // retry.
                        Thread.sleep(3000);
                    } catch (Exception e)
                    {

                    }
                    retValue = ValtaBexApplication.myLockClient.RequestGetDevGPSHistory(deviceID, tmpDateFrom, tmpDateTo, resultList, -1);
                }

                // The final code goes in arg1; the handler treats 0 as success and shows any other
                // value through ERROR_CODE.CodeMessage.
                msg.arg1 = retValue;
                ValtaBexApplication.MyLog("mlog","myu","RequestGetDevGPSHistory resultList.size()"+resultList.size());
                msg.obj = resultList;
                // Delivered to the UI-thread handler, which checks arg2 against requestSeq before
                // using the list.
                handler.sendMessage(msg);
            }
        });
        workThread.start();
    }

    /**
     * One trip: consecutive points with no gap above 15 minutes, newest first. The handler never
     * stores an empty one.
     */
    public class MyCarHistory
    {
        ArrayList<MyLockClient.MyGPSLocation> listGPS=new ArrayList<MyLockClient.MyGPSLocation>();
    }

    /**
     * Binds each trip to a row: start and end time, endpoint coordinates later replaced by
     * addresses, straight-line distance and a Detail button.
     */
    class AccountCarHistoryListItemAdapter extends ArrayAdapter<MyCarHistory>
    {
        List<MyCarHistory> recordList = null;
        AccountCarHistoryListItemAdapter myThis = this;

        public AccountCarHistoryListItemAdapter(Context context, int textViewResourceId, List<MyCarHistory> objects)
        {
            super(context, textViewResourceId, objects);
            // Keeps the same list the activity owns; getView reads arrayListHistory directly.
            recordList = objects;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Recycled rows are reused, so every view in the row is set again below and no value
            // from an earlier trip is left behind.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.account_car_history_listitem, null);
            }

            MyCarHistory tmpHistory = arrayListHistory.get(position);
            Button buttonDetail=(Button)convertView.findViewById(R.id.button102);
            // The listener is replaced on each bind, so a recycled row opens the trip now at its
            // position.
            buttonDetail.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(AccountCarHistoryList.this, AccountCarHistoryDetail.class);
                    // The trip is handed over through a static field of the detail screen, not
                    // through the bundle; the bundle carries only the device and login strings.
                    AccountCarHistoryDetail.tmpHistory=arrayListHistory.get(position);

                    Bundle bundle = new Bundle();
                    bundle.putString("deviceID", deviceID);
                    bundle.putString("account", account);
                    bundle.putString("password", password);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            ValtaBexApplication.MyLog("mlog","myu","tmpHistory.listGPS.size() "+tmpHistory.listGPS.size());

            // Index 0 is the newest point, so it gives the end time; the last index, the oldest
            // point, gives the start time.
            Long timeTo=tmpHistory.listGPS.get(0).timestamp;
            Long timeFrom=tmpHistory.listGPS.get(tmpHistory.listGPS.size()-1).timestamp;

            SimpleDateFormat df_MMdd = new SimpleDateFormat("HH:mm");

            Date dateTimeFrom=new Date();
            // Timestamps are in seconds and Date takes milliseconds: a timestamp of 36000 becomes
            // 36000000 ms. HH:mm formats in the default time zone.
            dateTimeFrom.setTime(timeFrom*1000);
            String stringTimeFrom=df_MMdd.format(dateTimeFrom);

            Date dateTimeTo=new Date();
            dateTimeTo.setTime(timeTo*1000);
            String stringTimeTo=df_MMdd.format(dateTimeTo);

            TextView textTimeFrom=(TextView)convertView.findViewById(R.id.textView186);
            final TextView textLocationFrom=(TextView)convertView.findViewById(R.id.textView187);
            // The raw latitude,longitude text is shown until a reverse-geocode result replaces it.
            textLocationFrom.setText(tmpHistory.listGPS.get(tmpHistory.listGPS.size()-1).latitude+","+tmpHistory.listGPS.get(tmpHistory.listGPS.size()-1).longitude);
            TextView textTimeTo=(TextView)convertView.findViewById(R.id.textView189);
            final TextView textLocationTo=(TextView)convertView.findViewById(R.id.textView190);
            textLocationTo.setText(tmpHistory.listGPS.get(0).latitude+","+tmpHistory.listGPS.get(0).longitude);

            //calc distance in km
            Location loc1=new Location("");
            loc1.setLatitude(tmpHistory.listGPS.get(tmpHistory.listGPS.size()-1).latitude);
            loc1.setLongitude(tmpHistory.listGPS.get(tmpHistory.listGPS.size()-1).longitude);

            Location loc2=new Location("");
            loc2.setLatitude(tmpHistory.listGPS.get(0).latitude);
            loc2.setLongitude(tmpHistory.listGPS.get(0).longitude);

            // The straight-line distance between the first and last points, not the length of the
            // path driven; a trip that ends where it began shows close to zero.
            float distanceInMeters = loc1.distanceTo(loc2);
            float distanceInKM=distanceInMeters/1000;
            // ".##" keeps up to two decimals with half-even rounding: 2345.6 m gives 2.3456 km,
            // shown as "2.35km".
            DecimalFormat df2 = new DecimalFormat(".##");
            TextView textDistance=(TextView)convertView.findViewById(R.id.textView194);
            textDistance.setText(df2.format(distanceInKM)+"km");
            // Under 1 km, whole metres are shown instead, truncated: 734.9 m is shown as "734m".
            if(distanceInKM<1)
            {
                int distanceInMeters_I=(int)distanceInMeters;
                textDistance.setText(distanceInMeters_I+"m") ;
            }

            textTimeFrom.setText(stringTimeFrom);
            textTimeTo.setText(stringTimeTo);

            String addressTextFrom="";
            String addressTextTo="";
            try
            {
                // In Baidu mode, two GeoCoder instances run one query each. The first resolves the
                // trip's end (index 0) into textLocationTo, the second resolves its start into
                // textLocationFrom.
                if(isBaiduMap==1)
                {
                    GeoCoder geoCoderBaidu=GeoCoder.newInstance();
                    geoCoderBaidu.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener()
                    {
                        @Override
                        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult)
                        {

                        }

                        @Override
                        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult)
                        {
                            ValtaBexApplication.MyLog("mlog","myu","baidumap onGetReverseGeoCodeResult");
                            if(reverseGeoCodeResult!=null)
                            {
                                final String tmpAddress = reverseGeoCodeResult.getAddress();
                                ValtaBexApplication.MyLog("mlog","myu","baidumap onGetReverseGeoCodeResult tmpAddress"+tmpAddress);
                                // Views are touched only on the UI thread; runOnUiThread runs the
                                // block at once when already there and posts it otherwise.
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if(!isFinishing())
                                        {
                                            // A null or empty address keeps the coordinate text.
                                            if(tmpAddress!=null && tmpAddress.length()>0)
                                            {
                                                textLocationTo.setText(tmpAddress);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                    ValtaBexApplication.MyLog("mlog","myu","7 gps location "+ +tmpHistory.listGPS.get(0).latitude+" "+tmpHistory.listGPS.get(0).longitude);
                    // The WGS-84 point is converted to BD-09 before the Baidu query; element 0 is
                    // the latitude and element 1 the longitude.
                    double[] tmpLoc2=GPSUtil.gps84_To_bd09(tmpHistory.listGPS.get(0).latitude,tmpHistory.listGPS.get(0).longitude);
                    double latitudeSelfBaidu=tmpLoc2[0];
                    double longitudeSelfBaidu=tmpLoc2[1];
                    ValtaBexApplication.MyLog("mlog","myu","7 gps location bd09 "+ latitudeSelfBaidu+" "+longitudeSelfBaidu);

                    geoCoderBaidu.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitudeSelfBaidu,longitudeSelfBaidu)));

                    // The variable is reused for a fresh instance, so the first query keeps its
                    // own listener.
                    geoCoderBaidu=GeoCoder.newInstance();
                    geoCoderBaidu.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener()
                    {
                        @Override
                        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult)
                        {

                        }

                        @Override
                        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult)
                        {
                            ValtaBexApplication.MyLog("mlog","myu","baidumap onGetReverseGeoCodeResult");
                            if(reverseGeoCodeResult!=null)
                            {
                                final String tmpAddress = reverseGeoCodeResult.getAddress();
                                ValtaBexApplication.MyLog("mlog","myu","baidumap onGetReverseGeoCodeResult tmpAddress"+tmpAddress);
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if(!isFinishing())
                                        {
                                            if(tmpAddress!=null)
                                            {
                                                if(tmpAddress.length()>0)
                                                {
                                                    textLocationFrom.setText(tmpAddress);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                    ValtaBexApplication.MyLog("mlog","myu","8 gps location "+ +tmpHistory.listGPS.get(tmpHistory.listGPS.size()-1).latitude+" "+tmpHistory.listGPS.get(tmpHistory.listGPS.size()-1).longitude);
                    // The start point, at the last index, is converted the same way for the second
                    // query.
                    tmpLoc2=GPSUtil.gps84_To_bd09(tmpHistory.listGPS.get(tmpHistory.listGPS.size()-1).latitude,tmpHistory.listGPS.get(tmpHistory.listGPS.size()-1).longitude);
                    latitudeSelfBaidu=tmpLoc2[0];
                    longitudeSelfBaidu=tmpLoc2[1];
                    ValtaBexApplication.MyLog("mlog","myu","8 gps location bd09 "+ latitudeSelfBaidu+" "+longitudeSelfBaidu);

                    geoCoderBaidu.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitudeSelfBaidu,longitudeSelfBaidu)));
                }
                else
                {
                    // The Android Geocoder calls are blocking, so they run on a worker thread and
                    // post the addresses back; any failure, including no match, is caught there
                    // and the raw coordinates stay in place.
                    final MyCarHistory geoHistory = tmpHistory;
                    // A reused row takes the tag of its newest trip, so a late reply for an
                    // earlier trip is dropped.
                    textLocationTo.setTag(geoHistory);
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // Uses the application context from ValtaBexApplication, not the
                                // activity, for this background lookup.
                                Geocoder geoCoder = new Geocoder(ValtaBexApplication.mContext);
                                // At most one match is asked for; the end point is looked up
                                // first.
                                List<Address> matches = geoCoder.getFromLocation(geoHistory.listGPS.get(0).latitude,geoHistory.listGPS.get(0).longitude, 1);
                                Address bestMatch = (matches.isEmpty() ? null : matches.get(0));
                                ValtaBexApplication.MyLog("mlog","myu","GeoCoder bestMatch "+ bestMatch.toString());

                                Address returnedAddress = bestMatch;
                                StringBuilder strReturnedAddress = new StringBuilder("");

                                // All address lines of the match are joined, each followed by a
                                // space.
                                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++)
                                {
                                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(" ");
                                }

                                final String geoTextTo = strReturnedAddress.toString();
                                ValtaBexApplication.MyLog("mlog","myu","GeoCoder bestMatch addressTextTo "+ geoTextTo);

                                Geocoder geoCoder1 = new Geocoder(ValtaBexApplication.mContext);
                                // The second lookup resolves the trip's start point, at the last
                                // index.
                                matches = geoCoder1.getFromLocation(geoHistory.listGPS.get(geoHistory.listGPS.size()-1).latitude,geoHistory.listGPS.get(geoHistory.listGPS.size()-1).longitude, 1);
                                Address bestMatch1 = (matches.isEmpty() ? null : matches.get(0));
                                ValtaBexApplication.MyLog("mlog", "myu", "GeoCoder bestMatch " + bestMatch1.toString());

                                Address returnedAddress1 = bestMatch1;
                                StringBuilder strReturnedAddress1 = new StringBuilder("");

                                for (int i = 0; i <= returnedAddress1.getMaxAddressLineIndex(); i++)
                                {
                                    strReturnedAddress1.append(returnedAddress1.getAddressLine(i)).append(" ");
                                }

                                final String geoTextFrom = strReturnedAddress1.toString();
                                ValtaBexApplication.MyLog("mlog", "myu", "GeoCoder bestMatch addressTextFrom " + geoTextFrom);

                                // Both addresses are posted together in a single UI update once
                                // both lookups have returned.
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if(!isFinishing() && textLocationTo.getTag() == geoHistory)
                                        {
                                            // An empty address string keeps the coordinates
                                            // already shown.
                                            if(geoTextTo.length()>0)
                                            {
                                                textLocationTo.setText(geoTextTo);
                                            }
                                            if(geoTextFrom.length()>0)
                                            {
                                                textLocationFrom.setText(geoTextFrom);
                                            }
                                        }
                                    }
                                });
                            }
                            catch (Exception e)
                            {
                                // Any failure in either lookup skips the UI update for both
                                // points, so the row keeps its coordinates.
                                ValtaBexApplication.MyLog("mlog","myu","GeoCoder Exception"+ Log.getStackTraceString(e));
                            }
                        }
                    }).start();
                }
            }
            catch (Exception e)
            {
                // This catch covers failures while setting up the Baidu queries or starting the
                // Geocoder thread; the row is still returned with its coordinates.
                ValtaBexApplication.MyLog("mlog","myu","GeoCoder Exception"+ Log.getStackTraceString(e));
            }

            // Addresses replace the coordinate text only when they are non-empty; in both modes
            // these strings stay empty here and the lookups fill the views in later.
            if(addressTextTo.length()>0)
            {
                textLocationTo.setText(addressTextTo);
            }
            if(addressTextFrom.length()>0)
            {
                textLocationFrom.setText(addressTextFrom);
            }

            // The row holds the times, distance and coordinates now; addresses arrive later
            // through the callbacks.
            return convertView;
        }
    }

}
