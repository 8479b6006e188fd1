/*
 * Shows the image files under one camera's snapshot folder as a sectioned grid. onCreate reads the
 * folder path from the "dir" extra, and getImageListFromSD collects image files there and in its
 * direct subfolders, newest first. Each file becomes a GridItem carrying its modification date
 * formatted as yyyy-MM-dd. The items are sorted with YMComparator, numbered into sections by date
 * string and handed to StickyGridAdapter, whose file list FullViewClickListener later forwards to
 * FullImageViewActivity. onStart cancels a notification by ID, and onPause posts one when the
 * task's top activity is not judged a system activity.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class SnapGridViewActivity extends Activity {
    /**
     * Next section number to hand out. Because it is static, it keeps its value across instances
     * of this activity instead of restarting at 1 for each one.
     */
    private static int section = 1;

    private GridView mGridView;
    private GridView g;

    private StickyGridAdapter mAdapter;
    private String   path;

    /**
     * These labels are read through ValtaBexApplication.mContext when the activity object is
     * constructed, so that context must already be set by then.
     */
    private final String[] optionName = {
            ValtaBexApplication.mContext.getString(R.string.my_share),
            ValtaBexApplication.mContext.getString(R.string.my_delete)};

    private NotificationManager mNotificationManager;

    /**
     * Grid items in display order. The sort and the section pass in onCreate both work on this
     * list before it goes to the adapter.
     */
    private List<GridItem> mGirdList = new ArrayList<GridItem>();
    /**
     * Maps each distinct date string to the section number it was first given.
     */
    private Map<String, Integer> sectionMap = new HashMap<String, Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" +
                SystemParameterUtil.getSendLog(getApplicationContext()));
        // When the stored send-log flag is 1, it is reset to 0 and the activity finishes without
        // building any views; otherwise the grid is set up.
        if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
            ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
            SystemParameterUtil.setSendLog(getApplicationContext(), 0);
            finish();
        } else {
            // requestWindowFeature must run before setContentView, or the platform throws. The
            // flags make the window full screen with no title bar.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.snap_activity_main);

            mGridView = (GridView) findViewById(R.id.asset_grid);

            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // The folder path arrives in the "dir" extra, which SnapListActivity sets to its
            // snapshot root plus the chosen subfolder name.
            path = bundle.getString("dir");
            final ArrayList<tmpFile> listImage = (ArrayList<tmpFile>) getImageListFromSD(path);

            final long todayLong = System.currentTimeMillis();
            SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
            final SimpleDateFormat sdf = new SimpleDateFormat("w");
            final SimpleDateFormat sdf_m = new SimpleDateFormat("MM");

            // Each file's last-modified time, in milliseconds, is formatted in the default time
            // zone as yyyy-MM-dd, so every file from the same local calendar day gets the same
            // string.
            for (int i = 0; i < listImage.size(); i++) {
                String myDate = df2.format(new Timestamp(listImage.get(i).time));
                String myDate_w = df2.format(new Timestamp(listImage.get(i).time));
                String myDate_m = df2.format(new Timestamp(listImage.get(i).time));
                ValtaBexApplication.MyLog("e", "myu", "myDate " + myDate);
                GridItem mGridItem = new GridItem(listImage.get(i).name, myDate, myDate_w, myDate_m);

                mGirdList.add(mGridItem);
            }

            // Sorting must come before numbering. Sections are assigned in the order dates are
            // first met, so the order YMComparator leaves decides which date gets the lower
            // number.
            Collections.sort(mGirdList, new YMComparator());

            // One pass over the sorted items. A date not yet in sectionMap takes the current
            // counter and advances it, while a repeated date reuses its stored number. With dates
            // A, A, B and the counter at 1, the items get sections 1, 1, 2 and the counter ends at
            // 3.
            ListIterator<GridItem> it = mGirdList.listIterator();
            while (it.hasNext()) {
                GridItem mGridItem = it.next();
                String ym = mGridItem.getTime();
                if (!sectionMap.containsKey(ym)) {
                    mGridItem.setSection(section);
                    sectionMap.put(ym, section);
                    section++;
                } else {
                    mGridItem.setSection(sectionMap.get(ym));
                }
            }

            // The adapter receives the grid view as well as the list; the click listener is
            // attached after the adapter is set.
            mAdapter = new StickyGridAdapter(SnapGridViewActivity.this, mGirdList, mGridView);

            mGridView.setAdapter(mAdapter);

            mGridView.setOnItemClickListener(new FullViewClickListener());


        }

    }

    /**
     * Builds the list of image files under dir, looking into each direct subfolder but no deeper;
     * a subfolder entry that is itself a folder passes only if its name ends in an image
     * extension. The result is sorted by lastModified, newest first, and copied into fresh tmpFile
     * objects. Any exception during the scan or sort is printed and an empty list is returned, and
     * a dir that listFiles cannot read also yields an empty list.
     */
    private List<tmpFile> getImageListFromSD(String dir) {
        List<tmpFile> retList = new ArrayList<tmpFile>();

        try {
            List<tmpFile> tmpList = new ArrayList<tmpFile>();
            File f = new File(dir);
            File[] files = f.listFiles();
            if (files != null)
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.isDirectory()) {
                        File[] files2 = file.listFiles();
                        for (int j = 0; j < files2.length; j++) {
                            File file2 = files2[j];

                            if (isImageFile(file2.getPath())) {
                                tmpFile tmpObj = new tmpFile();
                                tmpObj.name = file2.getPath();
                                tmpObj.time = file2.lastModified();
                                tmpList.add(tmpObj);
                            }
                        }
                    } else {
                        if (isImageFile(file.getPath())) {
                            tmpFile tmpObj = new tmpFile();
                            tmpObj.name = file.getPath();
                            tmpObj.time = file.lastModified();
                            tmpList.add(tmpObj);
                        }
                    }
                }

            Collections.sort(tmpList, new Comparator() {
                public int compare(Object o1, Object o2) {

                    // Comparing o2 to o1 reverses the natural order, so larger timestamps come
                    // first. Equal times keep their scan order because Collections.sort is stable.
                    return new Long(((tmpFile) o2).time).compareTo(new Long(((tmpFile) o1).time));
                }
            });

            for (int i = 0; i < tmpList.size(); i++) {
                tmpFile tmpNewFile = new tmpFile();
                tmpNewFile.name = tmpList.get(i).name;
                tmpNewFile.time = tmpList.get(i).time;
                retList.add(tmpNewFile);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return retList;
    }

    /**
     * Takes the text after the last dot, lowercased, and accepts jpg, jpeg, gif, png and bmp.
     * "/x/A.JPG" gives "jpg" and passes. With no dot, lastIndexOf returns -1, so the whole
     * lowercased path is compared and it fails.
     */
    private boolean isImageFile(String filePath) {
        boolean ret = true;

        String extName = filePath.substring(filePath.lastIndexOf(".") + 1,
                filePath.length()).toLowerCase();

        if (extName.equals("jpg") || extName.equals("gif") ||
                extName.equals("png") || extName.equals("jpeg")
                || extName.equals("bmp")) {
            ret = true;
        } else {
            ret = false;
        }

        return ret;

    }

    /**
     * Holder pairing a file path with its last-modified time in milliseconds.
     */
    class tmpFile {

        public String name = "";
        public long time = 0;

    }

    /**
     * Opens FullImageViewActivity with the tapped position. The cameraID extra is the last segment
     * of path, so ".../snap/cam01" gives "cam01". The files extra is listPath after it has been
     * passed to mAdapter.getList.
     */
    public class FullViewClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.setClass(SnapGridViewActivity.this, FullImageViewActivity.class);
            Bundle bundle = new Bundle();

            bundle.putInt("position", position);
            bundle.putString("cameraID", path.substring(path.lastIndexOf("/") + 1));
            ArrayList<String> listPath = new ArrayList<String>();

            mAdapter.getList(listPath);
            bundle.putStringArrayList("files", listPath);

            intent.putExtras(bundle);
            ValtaBexApplication.MyLog("e", "myu", "position" + position);
            // Uses request code 1. onActivityResult only logs the result code, so nothing returned
            // from the full view changes this grid.
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Closes the grid and returns to the previous screen.
     */
    public void OnClickBack(View view) {
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        ValtaBexApplication.MyLog("i", "", "snap :onActivityResult :" + resultCode);
    }


    /**
     * Adapter over a list of image paths. It decodes each file at full size into an ImageView
     * sized for three columns.
     */
    public class GridImageAdapter extends BaseAdapter {
        private Context mContext;
        public List<String> mImageList;


        public GridImageAdapter(Context c, List<String> l) {
            mContext = c;
            mImageList = l;
            for (int i = 0; i < mImageList.size(); i++) {
                ValtaBexApplication.MyLog("e", "myu", "mImageList.get(i) " + i + " " + mImageList.get(i));
            }


        }

        public int getCount() {
            return mImageList.size();
        }

        public Object getItem(int position) {
            return mImageList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView imageView;
            LinearLayout lineLay;

            if (convertView == null) {
                lineLay = new LinearLayout(mContext);
                lineLay.setOrientation(LinearLayout.VERTICAL);
                lineLay.setGravity(Gravity.CENTER);

                imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                // Cell size comes from the display width. A width of 1080 gives (1080 / 3) - 2 =
                // 358 px wide and 358 * 9 / 16 = 201 px high, with integer division dropping the
                // fraction.
                int width = getWindowManager().getDefaultDisplay().getWidth();
                ValtaBexApplication.MyLog("e", "myu", "snap grid width " + width);
                int newWidth = 0, newHeight = 0;
                newWidth = (width / 3) - 2;  // static setting grid as 3 columns
                newHeight = ((newWidth) * 9) / 16;
                imageView.setLayoutParams(new GridView.LayoutParams(newWidth, newHeight));
                imageView.setPadding(2, 2, 2, 2);

                String file = mImageList.get(position).toString();
                Bitmap bmp = BitmapFactory.decodeFile(file);
                imageView.setImageBitmap(bmp);
                imageView.setTag(position);
                // The fixed ID lets a recycled row find its ImageView again through findViewById
                // in the else branch.
                imageView.setId(99999);

                lineLay.addView(imageView);
            } else {
                lineLay = (LinearLayout) convertView;
                imageView = (ImageView) lineLay.findViewById(99999);
            }

            // Runs for both new and recycled rows, so a reused view is rebound to the file at the
            // current position.
            String file = mImageList.get(position).toString();
            Bitmap bmp = BitmapFactory.decodeFile(file);
            imageView.setImageBitmap(bmp);

            return lineLay;
        }

        public List<String> getList() {
            return mImageList;
        }

    }

    @Override
    public void onStart() {
        // Cancels notification ID 22222 each time the activity becomes visible, before the
        // superclass call.
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(22222);
        super.onStart();
    }

    @Override
    public void onPause() {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Checks the top activity of the most recent running task to decide whether to post a
        // notification.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        boolean flag = ValtaBexApplication.isSystemActivtiy(cn);

        // A notification is built only when isSystemActivtiy returns false. It plays the default
        // sound, and tapping it starts AccountLoginActivity in a new task through an immutable
        // PendingIntent handed to notifyInBackground.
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
