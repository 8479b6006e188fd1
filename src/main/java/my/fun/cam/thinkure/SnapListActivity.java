/*
 * Lists the camera folders under the snapshot directory and opens the chosen one in
 * SnapGridViewActivity. onCreate checks that external storage is mounted and creates the snapshot
 * directory if needed. getSubDir then collects the folder names, and setFileList binds them into
 * the ListView. If storage is missing or there are no folders, a dialog is shown whose button
 * finishes the activity. onStart and onPause handle the background notification the same way as
 * the other snapshot screens.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SnapListActivity extends Activity {
    private NotificationManager mNotificationManager;

    private Context mContext = this;

    /**
     * Appended to ValtaBexApplication.getSDcardPath() to form snap_dir, so the root is that path
     * followed by /thinkure_/snap.
     */
    private final String SNAP_DIR_PATH = "/thinkure_/snap";

    final int REQUEST_TO_VIEW_THUMBNAIL_IMAGES = 10;
    final int REQUEST_TO_VIEW_IMAGE = 11;

    private ListView fileListView;
    private String currentDir;
    /**
     * Names of the direct subfolders of snap_dir, in listFiles order; list row positions index
     * into it.
     */
    private List<String> subDirList;
    private String snap_dir;

    private Context context = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" +
                SystemParameterUtil.getSendLog(getApplicationContext()));
        // When the stored send-log flag is 1, it is reset to 0 and the activity finishes before
        // any layout is set.
        if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
            ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
            SystemParameterUtil.setSendLog(getApplicationContext(), 0);
            finish();
        } else {
            setContentView(R.layout.filelist);

            if (!Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {  //檢查SD卡
                //sdcard check
                (new AlertDialog.Builder(this)).setTitle(R.string.hint)
                        .setMessage(getString(R.string.img_saved_no_sdcard))
                        .setPositiveButton(R.string.confirm,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((Activity) mContext).finish();
                                    }

                                }).show();
            } else {
                // A failed mkdirs is only logged. getSubDir then gets null from listFiles, so the
                // no-images dialog is shown.
                snap_dir = ValtaBexApplication.getSDcardPath() + SNAP_DIR_PATH;

                File dirFile = new File(snap_dir);
                if (!dirFile.exists()) {
                    if (!dirFile.mkdirs()) {
                        ValtaBexApplication.MyLog("i", "snap", "snap create dir failure");
                    }
                }
                fileListView = (ListView) findViewById(R.id.filelist);
                subDirList = getSubDir();
                // A null list (directory not listable) and an empty one (no subfolders) both lead
                // to the no-images dialog, so setFileList never sees a null list.
                if (subDirList == null || subDirList.size() == 0) {
                    (new AlertDialog.Builder(this))
                            .setTitle(R.string.hint)
                            .setMessage(getString(R.string.no_img))
                            .setPositiveButton(R.string.confirm,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            ((Activity) mContext).finish();
                                        }
                                    }).show();

                } else {
                    setFileList();

                    fileListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The row position maps straight to subDirList because setFileList
                            // adds rows in the same order. A folder "cam01" gives snap_dir +
                            // "/cam01", which the grid reads as "dir" and whose last segment it
                            // reuses as cameraID.
                            currentDir = snap_dir + "/" + subDirList.get(position);
                            final Intent intent = new Intent(SnapListActivity.this, SnapGridViewActivity.class);
                            final Bundle bundle = new Bundle();
                            bundle.putString("dir", currentDir);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }
            }
        }

    }

    /**
     * Returns null when listFiles returns null, which happens when snap_dir is missing or cannot
     * be read. Otherwise only directory names are kept and plain files are skipped. The local list
     * shadows the field, which onCreate assigns from this result.
     */
    private List<String> getSubDir() {
        List<String> subDirList = new ArrayList<String>();

        File dir = new File(snap_dir);
        File[] subDirs = dir.listFiles();

        if (subDirs == null) {
            subDirList = null;
        } else {

            for (File f : subDirs) {
                if (f.isDirectory()) {
                    subDirList.add(f.getName());
                }
            }
        }
        return subDirList;
    }

    /**
     * Builds one map per folder with the name under "cameraID". SimpleAdapter copies that value
     * into the R.id.cameraID view of each snap_dir_item row. subDirList must be non-null here.
     */
    void setFileList() {

        ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();

        for (int i = 0; i < subDirList.size(); i++) {
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("cameraID", "" + subDirList.get(i));
            itemList.add(item);
        }

        SimpleAdapter itemListAdapter = new SimpleAdapter(
                context, itemList, R.layout.snap_dir_item, new String[]{"cameraID"},
                new int[]{R.id.cameraID});
        fileListView.setAdapter(itemListAdapter);
    }


    @Override
    public void onStart() {
        // Cancels notification ID 22222 whenever this list becomes visible.
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(22222);
        super.onStart();
    }

    @Override
    public void onPause() {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Checks the top activity of the most recent running task to decide whether to post a
        // notification.
        ActivityManager am = (ActivityManager) (mContext.getSystemService(ACTIVITY_SERVICE));
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        boolean flag = ValtaBexApplication.isSystemActivtiy(cn);

        // Only when isSystemActivtiy returns false is a notification with default sound posted.
        // Tapping it opens AccountLoginActivity in a new task through an immutable PendingIntent.
        if (flag == false) {
            Notification notification = new Notification(R.drawable.icon72, getText(R.string.app_name),
                    System.currentTimeMillis());
            notification.defaults = Notification.DEFAULT_SOUND;

            final Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
            NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            if ("RalnoRia".equals("AlarmSecur") ||
                    "RalnoRia".equals("CloudAlarmCam")) {
                NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
            } else {
                NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
            }

            NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final PendingIntent intent = PendingIntent.getActivity(this, 0,
                    NotifyIntent, PendingIntent.FLAG_IMMUTABLE);
            ValtaBexApplication.notifyInBackground(notification, intent);
        }

        super.onPause();
    }


}
