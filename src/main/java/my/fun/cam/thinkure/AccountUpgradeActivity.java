/*
 * Shows an update screen that either installs a package that was already downloaded or downloads a
 * new package and then offers to install it. onCreate reads the launch extras and a stored
 * download path to pick one of these two modes, and warns when the device is not on Wi-Fi. In
 * download mode, OnClickUpgrade starts a worker thread that runs Upgrade, which calls
 * downloadUpdateFile and, if that yields nothing, gets a fresh update server address from the name
 * server and tries once more. Progress and the final result reach the UI thread as Messages to
 * handler. The static requestSeq counter is shared by the worker, the wait dialog's back key and
 * OnClickBack, and each cancel bumps it so that an older result is ignored.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.provice_center.UserClientServerCollection;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AccountUpgradeActivity extends Activity {

    /**
     * Set to the latest instance that passes the send-log check in onCreate; nothing in this class
     * clears it.
     */
    public static Activity myThis = null;

    private static final int TIMEOUT = 60 * 1000;// 超时

    private static boolean isProgress = false;

    /**
     * Generation counter for upgrade requests. The worker increments it and stamps its result with
     * the new value, and any later increment makes handler drop that result. Example: the worker
     * stamps 3, the user presses back so the counter becomes 4, and the result carrying 3 is
     * ignored.
     */
    static int requestSeq = 0;
    /**
     * app_name, autoSeq, savePath and updateDescribe are filled from the launch Intent extras in
     * onCreate.
     */
    private String app_name = "";
    private String autoSeq = "";
    private String savePath = "";
    private String updateDescribe = "";

    /**
     * For MY_MESSAGE_UPGRADE_RESULT, arg1 is Upgrade's return code and arg2 is the request stamp.
     * For MY_MESSAGE_DOWNLOADING, arg1 is a percentage.
     */
    final int MY_MESSAGE_UPGRADE_RESULT = 15001;
    final int MY_MESSAGE_DOWNLOADING = 15002;

    private ProgressDialog progressDialog = null;

    /**
     * Shows a bare spinner dialog and dismisses any earlier one first, so only one is ever on
     * screen. A back press cancels by bumping requestSeq, which invalidates the pending result. It
     * does not stop the download itself.
     */
    private void setUIToWait(boolean flag)

    {
        ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + flag + " " + progressDialog);
        if (flag) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            LinearLayout tmpLayout = new LinearLayout(this);
            tmpLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
            tmpLayout.addView(new ProgressBar(this));

            // The dialog is created with no title or message, and its content is then replaced by
            // a layout that holds only a ProgressBar.
            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.setContentView(tmpLayout);

            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    // Checking for a repeat count of 0 means that holding the back key cancels
                    // only once.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
                        requestSeq++;
                        progressDialog.dismiss();
                        return true;
                    }
                    return false;
                }

            });
        } else if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Path of a package that was already downloaded, read from the "downloadPath" preferences. The
     * empty default means there is none. A non-empty value selects install-only mode here and in
     * OnClickUpgrade.
     */
    String downloadPathS = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx"
                + SystemParameterUtil.getSendLog(getApplicationContext()));
        // When the send-log flag is 1, the flag is reset to 0 and the activity finishes without
        // showing anything. Otherwise the normal screen is built.
        if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
            ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
            SystemParameterUtil.setSendLog(getApplicationContext(), 0);
            finish();
        } else {

            myThis = this;
            // The window feature must be requested before setContentView, because Android throws
            // if it is requested after content is added.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); // 设置透明
            setContentView(R.layout.account_upgrade);
            setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); // 设置透明
            downloadPathS = getSharedPreferences("downloadPath", 0).getString("downloadPath", "");
            app_name = getIntent().getStringExtra("app_name");
            autoSeq = getIntent().getStringExtra("autoSeq");
            savePath = getIntent().getStringExtra("savePath");
            updateDescribe = getIntent().getStringExtra("updateDescribe");

            // Runs in both modes, before any download or install step uses FileUtil.updateFile.
            FileUtil.createFile(app_name);
            // Install-only mode takes its description from the "downloadDescribe" preferences
            // instead of the Intent, and hides the percent text and progress bar because nothing
            // will be downloaded.
            if (downloadPathS.length() > 0) {
                updateDescribe = getSharedPreferences("downloadDescribe", 0).getString("downloadDescribe", "");
                TextView textPercent = (TextView) findViewById(R.id.textView6);
                ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar1);
                textPercent.setVisibility(View.GONE);
                bar.setVisibility(View.GONE);
                TextView textDescribe = (TextView) findViewById(R.id.textView3);
                textDescribe.setText(updateDescribe);
            } else {
                // Download mode hides textView7 instead and keeps the progress views for handler
                // to update.
                TextView textPercent = (TextView) findViewById(R.id.textView7);
                textPercent.setVisibility(View.GONE);
                TextView textDescribe = (TextView) findViewById(R.id.textView3);
                textDescribe.setText(updateDescribe);
                // isWifi also returns false when there is no active network. In that case a
                // non-cancelable dialog appears: Cancel closes the activity, and Confirm only
                // dismisses the dialog, leaving the upgrade button available.
                if (!isWifi(this)) {
                    final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogView.setContentView(R.layout.account_dialog_yes_no);
                    dialogView.setCancelable(false);
                    TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                    Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
                    buttonCancel.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialogView.dismiss();
                            finish();
                        }

                    });
                    buttonConfirm.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialogView.dismiss();

                        }

                    });
                    textView.setText(getString(R.string.download_not_wifi));
                    dialogView.show();
                }

            }
        }
    }

    /**
     * Built as a field while the activity is constructed on the main thread, so handleMessage runs
     * there. All messages are dropped once the activity is finishing.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ValtaBexApplication.MyLog("e", "myu", "accountUpgrade handleMessage isFinishing" + isFinishing());
            if (!isFinishing()) {
                ValtaBexApplication.MyLog("mlog", "myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);

                switch (msg.what) {
                    // Progress messages are applied without checking the request stamp.
                    // downloadUpdateFile never sets arg2 on them.
                    case MY_MESSAGE_DOWNLOADING: {
                        ValtaBexApplication.MyLog("e", "myu", "MY_MESSAGE_DOWNLOADING " + msg.arg1);
                        TextView textPercent = (TextView) findViewById(R.id.textView6);
                        textPercent.setText(" " + msg.arg1 + "%");
                        ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar1);
                        bar.setMax(100);
                        bar.setProgress(msg.arg1);
                        break;

                    }
                }
                // Only the result of the newest request is acted on; stale results are dropped.
                if (msg.arg2 == requestSeq) {

                    switch (msg.what) {

                        case MY_MESSAGE_UPGRADE_RESULT: {
                            // Upgrade returns -1 on failure, and the screen then closes with no
                            // message to the user.
                            if (msg.arg1 != 0) {
                                finish();
                                break;
                            }

                            final Dialog dialogView = new Dialog(AccountUpgradeActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogView.setContentView(R.layout.account_dialog_yes_no);
                            dialogView.setCancelable(false);
                            TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
                            Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
                            Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
                            buttonCancel.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialogView.dismiss();
                                    finish();
                                }

                            });
                            buttonConfirm.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialogView.dismiss();

                                    // Hands the downloaded file to the package installer through
                                    // ACTION_VIEW with the APK MIME type. FLAG_ACTIVITY_NEW_TASK
                                    // is set on the intent.
                                    Uri uri = Uri.fromFile(FileUtil.updateFile);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();

                                }

                            });
                            textView.setText(getString(R.string.msg_install_update) + "?");
                            dialogView.show();
                        }
                            break;

                    }

                }
            }

        }
    };

    int Upgrade() {
        int ret = -1;
        long downloadSize = 0;
        downloadSize = downloadUpdateFile(SystemParameterUtil.getUpdateServerIP(this), FileUtil.updateFile.toString(), handler);
        ValtaBexApplication.MyLog("i", "", "Dbg------downloadSize----" + downloadSize);
        if (downloadSize <= 0) {
            UserClientServerCollection set = new UserClientServerCollection();
            int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(getApplicationContext()), set);
            if (retTmp == 0) {
                SystemParameterUtil.setUpdateServerIP(this, set.getmSoftUpdateServer().getServerUrl());
                downloadSize = downloadUpdateFile(SystemParameterUtil.getUpdateServerIP(this), FileUtil.updateFile.toString(), handler);
            }
        }
        ret = downloadSize > 0 ? 0 : -1;
        return ret;
    }

    /**
     * Returns the number of bytes written to file, or -1 if any exception is thrown, including the
     * forced one on a 404 status. The branch is chosen by the savePath prefix.
     */
    public long downloadUpdateFile(String serverIP, String file, Handler mHandler) {

        long downloadSize = 0;
        // Progress messages are sent in steps of this many percent.
        int down_step = 5;// 提示step
        int totalSize; // 文件总大小
        int downloadCount = 0; // 已经下载好的大小
        // When the content length is unknown, this is reused as a chunk counter.
        int updateCount = 0; // 已上报的进度百分比

        ValtaBexApplication.MyLog("mlog", "myu", "savePath " + savePath);
        // Full URLs are fetched with a plain GET; anything else is requested by POST from the
        // update server.
        if (savePath.startsWith("http://")) {
            final String down_url = savePath;

            ValtaBexApplication.MyLog("mlog", "myu", "Dbg-------down_url----" + down_url);

            InputStream inputStream;
            try {
                URL url = new URL(down_url);
                HttpURLConnection mHttpURLConnection = (HttpURLConnection) url.openConnection();

                // 设置连接超时为60秒
                mHttpURLConnection.setConnectTimeout(TIMEOUT);
                mHttpURLConnection.setReadTimeout(TIMEOUT);
                mHttpURLConnection.setDefaultUseCaches(false);
                mHttpURLConnection.setUseCaches(false);
                mHttpURLConnection.setDoInput(true);
                mHttpURLConnection.setDoOutput(false);
                mHttpURLConnection.setRequestProperty("Accept-Encoding", "identity");
                mHttpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                mHttpURLConnection.connect();

                // This is -1 when the server sends no length, which selects the chunk-counting
                // path in the loop below.
                totalSize = mHttpURLConnection.getContentLength();

                ValtaBexApplication.MyLog("mlog", "myu", "Dbg-----totalSize----" + totalSize);

                int code = mHttpURLConnection.getResponseCode();

                // Only a 404 is rejected here. Other error statuses make getInputStream throw,
                // which lands in the same catch.
                if (code == 404) {
                    throw new Exception("fail!");
                }

                inputStream = mHttpURLConnection.getInputStream();

                OutputStream outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉

                byte[] buffer = new byte[1024];
                int readSize = 0;

                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // The partial wake lock keeps the CPU running while the screen may turn off during
                // the download.
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
                wl.acquire();
                while ((readSize = inputStream.read(buffer)) != -1) {

                    outputStream.write(buffer, 0, readSize);

                    downloadCount += readSize;// 时时获取下载到的大小

                    ValtaBexApplication.MyLog("mlog", "myu", "Dbg-----downloadCount*100/totalSize---" + downloadCount + " "
                            + totalSize + " " + (downloadCount * 100 / totalSize - down_step) + "-----" + updateCount);

                    // With an unknown length, the counter cycles from 1 to 4 and then back to 0,
                    // and no progress message is sent in this mode.
                    if (totalSize == -1) {
                        updateCount++;
                        if (updateCount == down_step)
                            updateCount = 0;
                        else
                            continue;
                    } else {
                        // The first chunk always sends 5. After that a message is sent when the
                        // percentage minus 5 reaches updateCount. Example: with totalSize 100000,
                        // the next message (10) is sent once downloadCount reaches 10000, and 100
                        // is reported at 100%. The long cast keeps downloadCount*100 from
                        // overflowing past about 21 MB.
                        if ((updateCount == 0)
                                || ((long) downloadCount * 100 / totalSize - down_step >= updateCount)) {
                            updateCount += down_step;// 每次增大5%
                            ValtaBexApplication.MyLog("mlog", "myu", "Dbg------updateCount-----" + updateCount);
                            // 每次增大5%更新进度条
                            Message tmpMsg = new Message();
                            tmpMsg.what = MY_MESSAGE_DOWNLOADING;
                            tmpMsg.arg1 = updateCount;
                            mHandler.sendMessage(tmpMsg);
                        } else {
                            continue;
                        }
                    }

                }
                wl.release();

                if (mHttpURLConnection != null) {
                    mHttpURLConnection.disconnect();// 关闭连接
                }

                inputStream.close();
                outputStream.close();

                // A successful download reports the byte count, so an empty body gives 0, which
                // Upgrade treats as a failure.
                downloadSize = downloadCount;

            } catch (Exception e) {
                e.printStackTrace();
                downloadSize = -1;
            }
        } else {
            String softfilename;
            // The update server endpoint is built from serverIP on port 8080.
            final String down_url = new StringBuilder().append("http://").append(serverIP)
                    .append(":8080/SoftUpdate/DownLoadSoftPacketAction.action").toString();

            ValtaBexApplication.MyLog("mlog", "myu", "Dbg-------down_url----" + down_url);

            InputStream inputStream;
            try {
                URL url = new URL(down_url);
                HttpURLConnection mHttpURLConnection = (HttpURLConnection) url.openConnection();

                // 设置连接超时为60秒
                mHttpURLConnection.setConnectTimeout(TIMEOUT);
                mHttpURLConnection.setReadTimeout(TIMEOUT);
                mHttpURLConnection.setDefaultUseCaches(false);
                mHttpURLConnection.setUseCaches(false);
                mHttpURLConnection.setDoInput(true);
                mHttpURLConnection.setDoOutput(true);

                // The server receives both the full savePath and its last path segment as the file
                // name.
                softfilename = splitString(savePath);
                ValtaBexApplication.MyLog("mlog", "myu", "Dbg-----softfilename----" + softfilename);

                // A HashMap is used, so the parameter order is not fixed. Each value is
                // URL-encoded as UTF-8.
                Map<String, String> mudata = new HashMap<String, String>();
                mudata.put("softfilename", softfilename);
                mudata.put("savepath", savePath);
                mudata.put("publicid", autoSeq);
                mudata.put("type", "" + 1);

                StringBuffer mustringBuffer = new StringBuffer();

                for (Map.Entry<String, String> entry : mudata.entrySet()) {
                    mustringBuffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "utf-8"))
                            .append("&");
                }

                // The map always holds four entries, so the buffer always ends with an '&' to
                // remove.
                mustringBuffer.deleteCharAt(mustringBuffer.length() - 1); // 删除最后的一个"&"

                ValtaBexApplication.MyLog("mlog", "myu", "Dbg----mustringBuffer----" + mustringBuffer);

                // After URL encoding the text is ASCII, so the byte length matches the character
                // count used for Content-Length.
                byte[] data = mustringBuffer.toString().getBytes();

                ValtaBexApplication.MyLog("mlog", "myu", "Dbg-----mudata----" + data.length);
                mHttpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                mHttpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));

                OutputStream out = mHttpURLConnection.getOutputStream();
                out.write(data);

                // Reading the content length sends the posted body and waits for the response
                // headers.
                totalSize = mHttpURLConnection.getContentLength();

                ValtaBexApplication.MyLog("mlog", "myu", "Dbg-----totalSize----" + totalSize);

                int code = mHttpURLConnection.getResponseCode();

                if (code == 404) {
                    throw new Exception("fail!");
                }

                inputStream = mHttpURLConnection.getInputStream();
                OutputStream outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉

                byte[] buffer = new byte[1024];
                int readSize = 0;
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MQTT");
                wl.acquire();
                while ((readSize = inputStream.read(buffer)) != -1) {

                    outputStream.write(buffer, 0, readSize);

                    downloadCount += readSize;// 时时获取下载到的大小

                    ValtaBexApplication.MyLog("mlog", "myu", "Dbg-----downloadCount*100/totalSize---" + downloadCount + " "
                            + totalSize + " " + (downloadCount * 100 / totalSize - down_step) + "-----" + updateCount);

                    if (totalSize == -1) {
                        updateCount++;
                        if (updateCount == down_step)
                            updateCount = 0;
                        else
                            continue;
                    } else {
                        if ((updateCount == 0)
                                || ((long) downloadCount * 100 / totalSize - down_step >= updateCount)) {
                            updateCount += down_step;// 每次增大5%
                            ValtaBexApplication.MyLog("mlog", "myu", "Dbg------updateCount-----" + updateCount);
                            // 每次增大5%更新进度条
                            Message tmpMsg = new Message();
                            tmpMsg.what = MY_MESSAGE_DOWNLOADING;
                            tmpMsg.arg1 = updateCount;
                            mHandler.sendMessage(tmpMsg);
                        } else {
                            continue;
                        }
                    }

                }
                wl.release();

                if (mHttpURLConnection != null) {
                    mHttpURLConnection.disconnect();// 关闭连接
                }
                out.close();
                inputStream.close();
                outputStream.close();

                downloadSize = downloadCount;

            } catch (Exception e) {
                e.printStackTrace();
                downloadSize = -1;
            }
        }

        return downloadSize;

    }

    /**
     * Returns the last segment after splitting on '/'. The loop assigns the same value on every
     * pass. Example: "a/b/app.apk" gives "app.apk". Because split drops trailing empty strings,
     * "a/b/" gives "b". A lone "/" gives an empty array, so "" is returned.
     */
    public String splitString(String str) {
        String result = "";

        String names[] = str.split("\\/");
        for (int i = 0; i < names.length; i++) {
            ValtaBexApplication.MyLog("i", "", "Dbg-----names---" + names[i]);
            result = names[names.length - 1];

        }
        ValtaBexApplication.MyLog("i", "", "Dbg----resultnames---" + result);
        return result;
    }

    public void OnClickUpgrade(View view) {

        if (downloadPathS.length() > 0) {
            Uri uri = Uri.parse("file://" + downloadPathS);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AccountUpgradeActivity.this.startActivity(intent);
            finish();
        } else {
            ((LinearLayout) findViewById(R.id.layoutCancelConfirm)).setVisibility(View.GONE);
            ((FrameLayout) findViewById(R.id.layoutCancel)).setVisibility(View.VISIBLE);

            Thread workThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = new Message();
                    int retValue;

                    // The counter is incremented before stamping, so this result gets a fresh
                    // value and any earlier pending result becomes stale.
                    requestSeq++;
                    msg.arg2 = requestSeq;
                    retValue = Upgrade();

                    msg.what = MY_MESSAGE_UPGRADE_RESULT;
                    msg.arg1 = retValue;
                    // Sent from the worker thread and handled on the main thread by handler.
                    handler.sendMessage(msg);
                }
            });
            workThread.start();
        }
    }

    /**
     * Bumping the counter discards any in-flight result. A running download thread keeps going
     * until it finishes.
     */
    public void OnClickBack(View view) {

        requestSeq++;
        finish();

    }

    /**
     * Returns true only when there is an active network and its type is Wi-Fi.
     */
    public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

}
