/*
 * Lists the video recordings stored on a camera, lets the user filter them by kind, download one,
 * or check several and delete them. After onCreate the user picks a filter, and the main-thread
 * handler starts a HandlerThread whose VideoListMsgHandler is registered with the camera driver.
 * That handler asks for the record count, then requests the list in pages of 20. Each page's raw
 * bytes are posted back to the main handler, which parses them into rows for MyAdapter, or for
 * DialogAdapter in bulk-delete mode. The two handlers pass work back and forth and share the
 * fields of this class (data, list, start, isLast, amount, fileName and the pending-delete queue),
 * so the order in which they post messages matters.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.CameraRecordStatistic;
import com.ValtaBex.Core.DownloadFileResponse;
import com.ValtaBex.Core.ErrorCode;
import com.ValtaBex.Core.RecordDescriptor;
import com.ValtaBex.Core.VIF_DEF;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InternetVideoManageActivity extends Activity implements VIF_DEF{

	boolean isLast;
	/**
	 * Formats both the "info" and "date" strings of each row; it is used only inside LIST_IS_OK on
	 * the main thread.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	File files[];
	Context mContext = InternetVideoManageActivity.this;
	List<Map<String, Object>> list;
	DialogAdapter dialogAdapter;
	MyAdapter adapter;
	Dialog VideoFilterDialog;
	/********byte stream********/
	private byte[] data;
	private byte[] listInfoStream;
	private byte[] downloadFiledata;
	private byte[]responseStream;
	/********String variable******/
	String fileName, cameraID, date, statusInfo, statusPercentage, statusFilename,flag;
	private CameraRecordStatistic mRecordInfomation;
	public static CameraDriver mCameraDriver = null;
	static Activity IVMActivityFinish;
	int nums, end_flag, length;
	int deleteLocation;
	/**
	 * Row indexes of delete requests still waiting for a response, in the order the requests were
	 * sent; each success or failure response takes the head of this queue.
	 */
	List<Integer> pendingDeleteLocations = new ArrayList<Integer>();
	private DownloadVideo mDownloadVideo;
	private VideoListMsgHandler mVideoListMsgHandler;
	private HandlerThread mHandlerThread;
	private DialogUtil mDialogUtil;
	NotificationManager mNotificationManager;
	DialogItemView mDialogItemView = null;
	long BeginTime;
	long EndTime;
	String[] deleteFiles;
	private ListView listView;
	private TextView have_no_vedio;
	Map<String, Object> map;
	/**
	 * Codes from 5000 up are the activity's own messages between the two handlers; the camera
	 * driver's messages arrive at VideoListMsgHandler as 212 to 216.
	 */
	private final int REQUIRE_LIST_MSG = 5000;
	private final int LIST_IS_OK = 5001;
	private final int GET_LIST_INFO = 5002;
	private final int RECORD_STATISTIC_IS_OK = 5003;
	private final int START_DOWNLOAD = 5004;
	private final int LOADING_SCREEN = 5005;
	private final int NOTIFY_ADAPTER_CHANGE = 5006;
	private final int PAUSE_DOWNLOAD = 5007;
	private final int CANCEL_DOWNLOAD = 5008;
	private final int DELETE_RECORD = 5009;
	private final int NEVER_DOWNLOAD_BEFORE = 5010;
	private final int INITIAL_STATUS = 5012;
	private final int RESUME_DOWNLOAD = 5013;
	private final int DELETE_IS_OK = 5014;
	private final int DELETE_FAILED = 5015;
	private final int DELETE_CANCEL_DOWNLOAD = 5016;
	public final int HAS_NO_SDCARD = 1601;
	public final int STORAGE_NOT_ENOUGH = 1602;
	private final int PERCENTAGE_ALREADY_DOWNLOADED = 1603;
	private final int SELECT_RECORD_FINISH = 1604;
	private final int HAVE_NO_VEDIO_SHOW = 1605;
	private final int REMOVE_HAVE_NO_VEDIO_SHOW = 1606;
	/************ Select and remove button *************/
	private final static int SELECT_REMOVE = Menu.FIRST;
	private static final int REMOVE = Menu.FIRST + 1;
	private static final int CANCLE = Menu.FIRST + 2;
	private final String SDCardpath = ValtaBexApplication.getSDcardPath();
	private final String downloadDirPath = SDCardpath + "/thinkure_/Download/";
	private String downloadRecordPath = SDCardpath
			+ "/thinkure_/DownLoad/DownloadRecords.txt";
	int countTimes, rmflag, amount;
	/**
	 * Paging of the record list: each request asks for up to increment records starting at start,
	 * and start advances by increment after every page that is not the last.
	 */
	int increment = 20, start = 0;
	boolean isGoOn = false, isSmall = false, isFind = false,isCancel = false;
	String deleteFileName;
	boolean isSelectRemove = false;
	/**
	 * Set once the last page has been turned into rows; from then on, list data arriving on case
	 * 213 is no longer forwarded for parsing.
	 */
	boolean isindex = false;
	/**
	 * Check state of the bulk-delete rows, keyed by row index; DialogAdapter rebuilds it with
	 * every entry set to false.
	 */
	public static Map<Integer,Boolean> isSelected;
	List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
	List<String> recordByteList;
	List<Map<String, Object>> recordFileList = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> recordFileList1;
	/**
	 * Runs on the main thread, so every change to list and to the ListView adapters happens here.
	 * VideoListMsgHandler posts results to it.
	 */
	Handler VideoMainMsgHandler = new Handler() {
	
		public void handleMessage(Message msg) {
			Log.e("myu", "internetvideo1 handleMessage isFinishing"+isFinishing());
			// Messages that arrive after the activity has started finishing are dropped, so views
			// and dialogs are not touched once it is going away.
			if(!isFinishing()){
			switch (msg.what) {
			case SELECT_RECORD_FINISH:
				Log.i("", "Orion-----select---finish----");
				   VideoFilterDialog.dismiss();
				   /***********change screen*************/
				   
				  mDialogUtil = new DialogUtil(mContext, null);
			      mDialogUtil.setWaittingText(R.string.video_list_loading);
			      mDialogUtil.showWaittingDlg();
			      VideoMainMsgHandler.sendEmptyMessage(LOADING_SCREEN);
			      
			      // The worker handler is built in onLooperPrepared because the thread's Looper
			      // exists only after the thread has started.
			      mHandlerThread = new HandlerThread("Message Handler Thread") {
						protected void onLooperPrepared() {
							
							Looper looper = getLooper();
							if(looper != null)
								mVideoListMsgHandler = new VideoListMsgHandler(looper);
							else
								Log.d("VideoManageActivity", "Looper is null");
							
							if(mCameraDriver != null)
								mCameraDriver.AddMessageHandle(mVideoListMsgHandler);
							// GET_LIST_INFO is handled on this same looper only after
							// onLooperPrepared returns, so mDownloadVideo is already assigned on
							// the next line by the time the handler uses it.
							mVideoListMsgHandler.sendEmptyMessage(GET_LIST_INFO);
							Log.i("VEGA", "Vega: is send message");
							mDownloadVideo = new DownloadVideo(mCameraDriver, mVideoListMsgHandler);
						}
					};
					mHandlerThread.start();
				break;
			case HAVE_NO_VEDIO_SHOW:
				have_no_vedio.setVisibility(View.VISIBLE);
				have_no_vedio.setText(R.string.camera_no_video);
				break;
			case REMOVE_HAVE_NO_VEDIO_SHOW:
				have_no_vedio.setVisibility(View.VISIBLE);
				have_no_vedio.setText(R.string.camera_no_video);
				break;
			case LIST_IS_OK:
				Log.i("LIST_IS_OK", "Orion------list is ok");
				Log.i("", "Orion----data---"+data.length);
				// Page layout: two little-endian 16-bit values (record count, end flag), then that
				// many 48-byte record descriptors back to back.
				ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
				DataInputStream dataInput = new DataInputStream(byteStream);
				RecordDescriptor mRecordDescriptor = new RecordDescriptor();
				
				try {
					// Short.reverseBytes turns the big-endian value that DataInputStream reads
					// into the little-endian value in the stream. For example, bytes 05 00 become
					// 5, not 1280.
					nums = Short.reverseBytes(dataInput.readShort());
					end_flag = Short.reverseBytes(dataInput.readShort());
					Log.i("count", "Orion---nums----" + nums);
				} catch (IOException e) {
					e.printStackTrace();
				}

				// each record descriptor is 48 bytes long
				listInfoStream = new byte[48];
				if (nums != 0) {
					for (int i = 0; i < nums; i++) {
						try {
							// A single RecordDescriptor and buffer are reused for every record, so
							// each map copies the parsed fields out before the next read
							// overwrites them.
							dataInput.read(listInfoStream, 0, 48);
							
							mRecordDescriptor.Parse(listInfoStream);
							/*时间过滤*/
					
							String name=mRecordDescriptor.Filename;
							// Only names ending in ".avi" or ".AVI" are kept. If a name has no
							// dot, index is -1 and the whole name is compared instead.
							int index=name.lastIndexOf(".");
							if(!(name.substring(index+1).equals("avi")||name.substring(index+1).equals("AVI"))){
								continue;
							}
							Log.e("myu","mRecordDescriptor.time "+mRecordDescriptor.time+" "+EndTime+" "+BeginTime);
							// When the two bounds differ, a record is kept only if its time (in
							// seconds, scaled by 1000 to milliseconds) lies between BeginTime and
							// EndTime inclusive.
							if(EndTime!=BeginTime){
								if((mRecordDescriptor.time*1000L)>EndTime)
									continue;
								if((mRecordDescriptor.time*1000L)<BeginTime)
									continue;
							}
							/*内容过滤*/
							if(AlarmRecordFlag){
								// With the alarm filter chosen, records whose creater is 0 are
								// dropped; with the automatic filter, those whose creater is 1 are
								// dropped; with neither set, every kind passes.
								if(mRecordDescriptor.creater==0)
									continue;
							}
							if(ManualRecordFlag){
								if(mRecordDescriptor.creater==1)
									continue;
							}
							map = new HashMap<String, Object>();
							map.put("name", mRecordDescriptor.Filename);
							Date time = new Date(((long) mRecordDescriptor.time * 1000));
				
							// getTimezoneOffset gives UTC minus local time in minutes. Adding it
							// before formatting in the local zone shows the record time as UTC
							// wall-clock time: for time 0 in UTC+8, 0 + (-480 * 60) seconds
							// formats as 1970-01-01 00:00:00.
							long info = (mRecordDescriptor.time + time.getTimezoneOffset() * 60) * 1000L;
							
							map.put("info", format.format(info));
							info = (mRecordDescriptor.time + time.getTimezoneOffset() * 60) * 1000L;
							
							map.put("date", format.format(info));
							// Size in bytes; DialogAdapter turns it into KB or M and the download
							// request receives it unchanged.
							map.put("length", mRecordDescriptor.len);
							map.put("isStart", "0");
							Log.i("FileListName", " name:" + mRecordDescriptor.Filename);
							map.put("status", "N/A");

							list1.add(map);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					try {
						dataInput.close();
						byteStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					
					// Rows from this page are merged into list. A HashMap equal in every key to an
					// existing row is skipped, so a repeated record does not show twice.
					if(list1!=null){
						Iterator<Map<String, Object>> it = list1.iterator();
						HashMap ma;
						while(it.hasNext()){
							ma=(HashMap)it.next();
							if(list.contains(ma)==false){
								list.add(ma);
							}
						}
						list1.clear();
					}
					
					
					// The first page creates the adapter; later pages only notify it, which keeps
					// the scroll position while more rows are appended.
					if (!isGoOn) {
						adapter = new MyAdapter(mContext);//当前列表的适配器
						listView.setAdapter(adapter);
						Log.i("", "Orion------adapter-------<<increment");
					} else {
						adapter.notifyDataSetChanged();
						Log.i("", "Orion-----adapter----notify");
					}
					Log.i("", "Orion--------isLast----" + isLast);
					// Until the last page has been requested, the next request starts increment
					// records further on; REQUIRE_LIST_MSG decides whether that request is the
					// last one.
					if (!isLast) {
						mDialogUtil.hideWaittingDlg();//关闭加载动画
						start += increment;
						Log.i("", "Orion----Require_list_msg----");
						mVideoListMsgHandler.sendEmptyMessage(REQUIRE_LIST_MSG);
						isGoOn = true;
					} else {
						if(list.size()==0){
							mDialogUtil.hideWaittingDlg();//关闭加载动画
							
							/**
							 * 显示暂无视频
							 */
							VideoMainMsgHandler.sendEmptyMessage(HAVE_NO_VEDIO_SHOW);
							Log.i("", "Orion----use--TextView--");
						}else{
							Log.i("", "Orion---begin to initialise-----");
							mDialogUtil.hideWaittingDlg();//关闭加载动画
							// The list is complete; setting isindex makes the worker ignore any
							// further list data.
							isindex = true;
							VideoMainMsgHandler.sendEmptyMessage(INITIAL_STATUS);
							Log.i("", "Orion----initial finish-----");
						}
					}
				}else{
					// A page with no records only closes the waiting dialog; no further page is
					// requested.
					mDialogUtil.hideWaittingDlg();//关闭加载动画
				}
				break;
			case NOTIFY_ADAPTER_CHANGE:
				adapter.notifyDataSetChanged();
				break;
			
			case RECORD_STATISTIC_IS_OK:
				Log.i("RECORD_STATISTIC_IS_OK",
						"Orion------RECORD_STATISTIC_IS_OK");
				mVideoListMsgHandler.sendEmptyMessage(REQUIRE_LIST_MSG);
				break;
			case LOADING_SCREEN:
				mDialogUtil.startWaiteAnim();
				break;
			case DELETE_IS_OK:
				
				try{
				// The row to remove is the head of the pending queue. Indexes were queued from
				// highest to lowest, so removing one row does not shift the rows still waiting.
				if (!pendingDeleteLocations.isEmpty())
					deleteLocation = pendingDeleteLocations.remove(0);
				list.remove(deleteLocation);
				log("Orion----delete--");
				}
				catch(IndexOutOfBoundsException ex)
				{
					// A stale or missing index leaves list unchanged; the adapter is still
					// refreshed so the view matches the data.
					adapter.notifyDataSetChanged();
					log("delete out of bounds");
				}
				log("deleteRecord is ok");
				log("Orion---deleteRecord is ok");
				Log.i("", "Orion---shanhou---" + list.size());
				
				// rmflag is 1 while bulk-delete mode, entered through SELECT_REMOVE, is active. A
				// new DialogAdapter resets every check to false for the shortened list. The flag
				// is then cleared, so later successes rebuild the plain MyAdapter list.
				if(rmflag==1)
				{
					Log.i("", "Orion---caozuo---dialogAdapter--");
					dialogAdapter = new DialogAdapter(mContext);
					listView.setAdapter(dialogAdapter);
					rmflag=0;
				}
				else
				{
					adapter = new MyAdapter(mContext);
					listView.setAdapter(adapter);
					Log.i("", "Orion---caozuo---adapter--");
				}
				break;
			case DELETE_FAILED:
				// A failed delete still consumes its queued index, so the queue stays aligned with
				// the responses that are still to come.
				if (!pendingDeleteLocations.isEmpty())
					pendingDeleteLocations.remove(0);
				String str_del_failed = getText(R.string.Delete_Failed) + "(" + ErrorCode.CodeMessage(msg.arg1) + ")";
				Toast.makeText(mContext, str_del_failed,
						Toast.LENGTH_SHORT).show();
				break;		
			}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		super.onCreate(savedInstanceState);
		// When the stored send-log setting is 1, it is reset to 0 and the activity closes at once
		// without building its UI.
		Log.e("myu", "handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
		if(SystemParameterUtil.getSendLog(getApplicationContext()) == 1){
			Log.e("myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
		}else{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.local_listview);
			listView = (ListView)findViewById(R.id.listView);
			have_no_vedio =(TextView)findViewById(R.id.have_no_vedio);
			IVMActivityFinish = this;
			countTimes = 0;
			list = new ArrayList<Map<String, Object>>();
			Bundle bundle = this.getIntent().getExtras();
			// cameraID names the camera for download requests. flag decides which screen the back
			// key returns to ("1" goes to the map view).
			cameraID = bundle.getString("cameraID");
			log("cameraID in IVMA:" + cameraID);
			flag=bundle.getString("flag");

			// Which recordings to list: all, the alarm ones or the automatic ones. The list loads
			// once one is chosen.
			VideoFilterDialog = new AlertDialog.Builder(this)
					.setItems(new String[] {getString(R.string.my_video_record), getString(R.string.my_alarm_video),
							getString(R.string.my_auto_video)}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 lists every recording, item 1 sets the alarm-only filter,
							// item 2 sets the automatic-only filter. The choice only starts
							// loading through SELECT_RECORD_FINISH.
							AlarmRecordFlag = which == 1;
							ManualRecordFlag = which == 2;
							VideoMainMsgHandler.sendEmptyMessage(SELECT_RECORD_FINISH);
						}
					}).create();
			VideoFilterDialog.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, SELECT_REMOVE, 0, getString(R.string.Bulk_delete));
		menu.add(0, REMOVE, 0, getString(R.string.Delete_Selected));
		menu.add(0, CANCLE, 0, getString(R.string.Cancel_delete));
		menu.findItem(REMOVE).setVisible(false);
		menu.findItem(CANCLE).setVisible(false);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The delete and cancel items show while bulk-delete mode is on, or while a row has
		// keyboard/trackball selection (a position above -1).
		int idx = listView.getSelectedItemPosition();
		MenuItem menu_item_r = menu.findItem(REMOVE);
		MenuItem menu_item_c = menu.findItem(CANCLE);
		menu_item_r.setVisible(isSelectRemove||(idx>-1));
		menu_item_c.setVisible(isSelectRemove||(idx>-1));
		return true;
	}
		

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        switch (item.getItemId()) {
        case REMOVE:	//remove selected items
        	if(isSelectRemove == true)
        	{
        		// The loop walks from the end so that removing a row never shifts the indexes of
        		// rows not yet visited. Each checked row sends its own delete request carrying its
        		// file name, and its row index is queued for the matching response.
        		for(int i=list.size()-1;i>=0;i--){
        			// isSelected holds an entry for every row that existed when the current
        			// DialogAdapter was built, so indexes must stay within that size.
        			if(isSelected.get(i).equals(true)){
        				deleteFileName = list.get(i).get("name").toString();
    					Log.i("", "Orion---deleteName-----" + deleteFileName);
    					pendingDeleteLocations.add(i);
    					mVideoListMsgHandler.sendMessage(mVideoListMsgHandler.obtainMessage(DELETE_RECORD, deleteFileName));	
    					deleteLocation = i;
    					// The check is cleared at once, so sending the same selection again does
    					// not queue the same row a second time.
    					isSelected.put(deleteLocation, false);
        			}
        			// Refreshes the checkbox list on every pass, so cleared checks show even
        			// before any delete response arrives.
        			dialogAdapter.notifyDataSetChanged();
        			}
        		}
        	return false;
        case CANCLE:
        	// Clears every check and returns to the plain list adapter without sending any delete
        	// request.
        	for(int i = 0;i < isSelected.size();i++)
        	{
        		if(isSelected.get(i).booleanValue())
        		{
        			isSelected.put(i, false);
        		}
        	}
        	listView.setAdapter(adapter);
        	return true;
        case SELECT_REMOVE:
        	// Switches the list to checkbox rows; rmflag = 1 makes the next successful delete
        	// rebuild that same checkbox view.
        	createDeleteDialog();
        	isSelectRemove = true;
        	rmflag = 1;
        	Log.i("", "Orion---shanqian---" + list.size());
            return true;
        default:
        	return false;
        	}
    }

public class DialogAdapter extends BaseAdapter
{
	private LayoutInflater layoutInflater;
	public DialogAdapter(Context context)
	{
		layoutInflater = LayoutInflater.from(context);
		// A new DialogAdapter replaces the shared isSelected map, so any checks from an earlier
		// adapter are lost.
		isSelected = new HashMap<Integer, Boolean>(); 
		for(int i = 0;i < list.size();i++)
			isSelected.put(i,false);
	}
	
	public int getCount()
	{
		Log.i("vvvvvvvvvvvvvvvv",list.size()+"??????????????");
        return list.size();
	}

	public Object getItem(int arg0)
	{
		return null;
	}

	public long getItemId(int arg0)
	{
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if(convertView == null){
			mDialogItemView = new DialogItemView(mContext);
		}else{
			mDialogItemView=(DialogItemView) convertView;
			Log.i("pppppppppppppp","-----------" + list.size());
		}
		
		// Rows built in LIST_IS_OK have no "img" key, so the image is set only for rows that carry it.
		if (list.get(position).get("img") != null)
			mDialogItemView.getImage(Integer.parseInt(list.get(position)
					.get("img").toString()));
		String tmp;
		// Sizes of 1 MiB or more are shown in M, smaller ones in KB, with two decimals: 1572864
		// bytes gives "1.50M", and 512 bytes gives ".50KB" because "#.00" drops a leading zero.
		if (Integer.parseInt(list.get(position).get("length").toString()) / 1024f / 1024f > 1 || Integer.parseInt(list.get(position).get("length").toString()) / 1024f / 1024f == 1) {
			tmp = (new DecimalFormat("#.00").format(Integer.parseInt(list
					.get(position).get("length").toString()) / 1024f / 1024f)) + "M";
		} else {
			tmp = (new DecimalFormat("#.00").format(Integer.parseInt(list
					.get(position).get("length").toString()) / 1024f)) + "KB";
		}
		String str = list.get(position).get("info") + "    " + list.get(position).get("status") + " " + tmp;
		
		String name = ""+list.get(position).get("name");
		mDialogItemView.getFileName(name);
		mDialogItemView.getInfo(str);
		// The item view receives the shared check map and its own position, so toggling the box
		// can record the state by row index.
		mDialogItemView.isCheck(isSelected, position);
		mDialogItemView.getCheckedBox(isSelected.get(position));
		
		return mDialogItemView;
	}
	
} 

public void createDeleteDialog()
{   
	Log.i("bbbbbbbbbbbbbbbbbb","ccccccccccccccccccccc");
	// Each call creates a fresh adapter, so all rows start unchecked.
	dialogAdapter = new DialogAdapter(mContext);
	listView.setAdapter(dialogAdapter);
	Log.i("ddddddd","vvvvvv");
}



	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			// Returns 0 when list has not been created yet, so the ListView can be bound before
			// any data arrives.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/** A recording: its name, its time and download state, and a button that downloads it. */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled row keeps its old views; the text and the click listener are set again
			// for this position on every call.
			View row = convertView != null ? convertView : mInflater.inflate(R.layout.video_manage_item, null);
			final Map<String, Object> item = list.get(position);
			((TextView) row.findViewById(R.id.textView1)).setText("" + item.get("name"));
			((TextView) row.findViewById(R.id.textView2)).setText(item.get("info") + "    " + item.get("status"));
			row.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The chosen file's name, size and date are stored in shared fields that
					// START_DOWNLOAD reads on the worker thread, so a later click before that
					// message is handled replaces them.
					fileName = "" + item.get("name");
					length = Integer.parseInt(item.get("length").toString());
					date = "" + item.get("date");
					mVideoListMsgHandler.sendEmptyMessage(START_DOWNLOAD);
				}
			});
			return row;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			log("is false");
			new AlertDialog.Builder(this)
			.setTitle(R.string.video_title_download_exit)
			.setMessage(R.string.video_msg_download_exit)
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialoginterface, int i) {
					// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target
					// screen forward instead of stacking a new one before this activity finishes.
					if(flag.equals("1")){
						Intent intent = new Intent(InternetVideoManageActivity.this, VideoForMap.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					    finish();
					}else{
					Intent intent = new Intent(InternetVideoManageActivity.this, AccountCameraVideoActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				    finish();
					}
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialoginterface, int i) {
				}
			}).show();
		
			return true;
		} else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Reads the download-record file line by line. Each line is parsed as a JSON object, and
	 * entries whose CameraID equals cameraId are returned as maps of string fields. A line that is
	 * not valid JSON is logged and skipped. With no file, the worker handler is sent
	 * NEVER_DOWNLOAD_BEFORE and an empty list is returned.
	 */
	public List<Map<String, Object>> ReadRecordFile(String path, String cameraId) {
		recordByteList = new ArrayList<String>();
		recordFileList1 = new ArrayList<Map<String, Object>>();
		File testFile = new File(path);
		if (testFile.exists()) {
			try {
				FileReader mFileReader = new FileReader(path);
				BufferedReader mBufferedReader = new BufferedReader(mFileReader);
				String str;
				while ((str = mBufferedReader.readLine()) != null) {
					recordByteList.add(str);
				}
				mBufferedReader.close();
				mFileReader.close();
			} catch (FileNotFoundException e) {
				mVideoListMsgHandler.sendEmptyMessage(NEVER_DOWNLOAD_BEFORE);
				Log.i("NoFile", "Orion----no such file");
			} catch (IOException e) {
			}
			Log.i("VEGAO", "" + recordByteList);
			// one JSON object per line; keep only the entries of this camera
			for (int i = 0; i < recordByteList.size(); i++) {
				Map<String, Object> recordFileMap = new HashMap<String, Object>();
				try {
					JSONObject mJsonObject = new JSONObject(recordByteList.get(i));
					// optString returns "" instead of throwing when a key is absent, so a line
					// missing some fields still yields a map with those values empty.
					if (mJsonObject.optString("CameraID").equals(cameraId)) {
						recordFileMap.put("FileName", mJsonObject.optString("FileName"));
						recordFileMap.put("FileTotalSize", mJsonObject.optString("FileTotalSize"));
						recordFileMap.put("CameraID", mJsonObject.optString("CameraID"));
						recordFileMap.put("FileDate", mJsonObject.optString("FileDate"));
						recordFileMap.put("FileFlag", mJsonObject.optString("FileFlag"));
						recordFileMap.put("FileOffset", mJsonObject.optString("FileOffset"));
						recordFileList1.add(recordFileMap);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.i("readRecordFile", "Vegano file in this directory");
			mVideoListMsgHandler.sendEmptyMessage(NEVER_DOWNLOAD_BEFORE);
		}
		return recordFileList1;
	}

	/**
	 * Handles camera-driver callbacks and the activity's download and delete commands on the
	 * HandlerThread's looper, and forwards anything that changes the list to VideoMainMsgHandler.
	 */
	class VideoListMsgHandler extends Handler implements Runnable {

		public VideoListMsgHandler(Looper looper) {
			super(looper);
		}

		public void run() {
		}

		@Override
		public void handleMessage(Message msg) {
			Log.e("myu", "internetvideo2 handleMessage isFinishing"+isFinishing());
			if(!isFinishing()){
			switch (msg.what) {
			// Record statistic ready: its count becomes amount, the total that REQUIRE_LIST_MSG
			// pages through.
			case 212: // record statistic
				Log.i("", "Orion----VIF_MSG_NVT_RECORD_STATISTIC is ok");
				mRecordInfomation = new CameraRecordStatistic();
				mRecordInfomation = mCameraDriver.GetRecordStatistic();
				amount = mRecordInfomation.nCount;
				Log.i("amount", "Orion----dedao-amount----" + amount);
				VideoMainMsgHandler.sendEmptyMessage(RECORD_STATISTIC_IS_OK);
				
				break;
			case 213: // record list data
				// The page is only stored here; parsing happens on the main thread, which reads
				// data when LIST_IS_OK is handled.
				data = (byte[]) msg.obj;
				if(!isindex)
				{
					VideoMainMsgHandler.sendEmptyMessage(LIST_IS_OK);
				}
				break;	
			case 214: // delete record response
				log("received delete response");
				// arg1 is the driver's result code for a delete: 0 means success, and any other
				// value is passed on so the failure toast can show its message.
				if (msg.arg1 == 0)
					VideoMainMsgHandler.sendEmptyMessage(DELETE_IS_OK);
				else
				{
					Message Msg = new Message();
                    Msg.what = DELETE_FAILED;
			        Msg.arg1 = msg.arg1;
					VideoMainMsgHandler.sendMessage(Msg);
				}
				break;
			case 215: // download file data
				Log.i("", "Vega: VIF_MSG_NVT_DOWNLOAD_FILEDATA");
				// Each chunk of a file being downloaded is appended to the local file by
				// DownloadVideo as it arrives.
				downloadFiledata = (byte[]) msg.obj;
				mDownloadVideo.writeLocalFile(downloadFiledata);
				
				break;
			case 216: // record download response
				Log.i("", "Vega: in Activity VIF_MSG_NVT_RECORD_DOWNLOAD_RES");
				responseStream = new byte[16];
				responseStream = (byte[]) msg.obj;				
				DownloadFileResponse mDownloadFileResponse = new DownloadFileResponse();
				mDownloadFileResponse.Parse(responseStream);
				
				// A non-zero error number in the parsed download response shows a failure dialog;
				// a zero result is not reported.
				if(mDownloadFileResponse._errno != 0)
				{
					log("error number" + mDownloadFileResponse._errno);
					new AlertDialog.Builder(mContext)
					.setTitle(R.string.video_fail_title)
					.setMessage(R.string.video_download_error)
					.setPositiveButton(R.string.video_ok_label,  new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							
						}
					})
					.show();
				}
				break;
			// No SD card, or not enough free storage, aborts the download with an explanatory
			// dialog.
			case HAS_NO_SDCARD:
				new AlertDialog.Builder(mContext)
				.setTitle(R.string.video_fail_title)
				.setMessage(R.string.video_download_nocard)
				.setPositiveButton(R.string.video_ok_label,  new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.show();
				break;
			case STORAGE_NOT_ENOUGH:
				new AlertDialog.Builder(mContext)
				.setTitle(R.string.video_fail_title)
				.setMessage(R.string.video_download_nomemory)
				.setPositiveButton(R.string.video_ok_label,  new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
					}
				})
				.show();
				break;
			case PERCENTAGE_ALREADY_DOWNLOADED:
				// DownloadVideo reports "name:NN.N%"; the recording's row shows the percentage.
				statusFilename = msg.obj.toString().substring(0, msg.obj.toString().lastIndexOf(":"));
				statusPercentage = msg.obj.toString().substring(msg.obj.toString().lastIndexOf(":") + 1);
				// Every row whose name matches gets the new percentage, so duplicate names all
				// update.
				for (Map<String, Object> m : list) {
					if (statusFilename.equals(m.get("name")))
						m.put("status", statusPercentage);
				}
				// The list is redrawn when countTimes equals 10 or the download reaches "100.0%",
				// and the counter is then reset.
				if(countTimes == 10 || statusPercentage.equals("100.0%"))
				{	VideoMainMsgHandler.sendEmptyMessage(NOTIFY_ADAPTER_CHANGE);
					countTimes = 0;
				}
				else
				{
					log("countTimes:" + countTimes );
				}
				break;	
			case REQUIRE_LIST_MSG:
				Log.i("REQUIRE_LIST_MSG", "Orion-----REQUIRE_LIST_MSG is ok");
				// Chooses the size of the next page. With amount 45: start 0 asks for 20, start 20
				// asks for 20 (25 left), start 40 asks for the last 5 and sets isLast. With amount
				// below 20, one request for all of them is the last.
				if (amount == 0) {
					log("Orion-----amount = 0");
					mDialogUtil.hideWaittingDlg();//关闭加载动画
					VideoMainMsgHandler.sendEmptyMessage(HAVE_NO_VEDIO_SHOW);
					Log.i("", "Orion----hava no video----");
				} else if (amount < increment) {
					Log.i("", "Orion------send request----");
					mDownloadVideo.getVideoList(start, amount);
					isLast = true;

				} else if ((amount - start) >= increment) {
					mDownloadVideo.getVideoList(start, increment);
					Log.i("VEGA mDownloadVideo","Orion-----amount-start----" + (amount - start));
				} else {
					mDownloadVideo.getVideoList(start, amount - start);
					isLast = true;
				}
				break;

			case GET_LIST_INFO:
				Log.i("", "Orion----get_list_info----");
				// Asks the driver for the record count; the reply comes back as message 212.
				mDownloadVideo.getRecordInfomation();
				break;
			case START_DOWNLOAD://开始下载
				Log.i("", "Vega: START_DOWNLOAD ok");
				// Uses the name, size and date set by the row's download button, then redraws the
				// list so the row's status can change.
				mDownloadVideo.startDownload(fileName, cameraID,length,date);
				VideoMainMsgHandler.sendEmptyMessage(NOTIFY_ADAPTER_CHANGE);
				break;
			case PAUSE_DOWNLOAD:
				mDownloadVideo.pauseDownload(fileName);
				VideoMainMsgHandler.sendEmptyMessage(NOTIFY_ADAPTER_CHANGE);
				break;
			case CANCEL_DOWNLOAD:
				countTimes = 0;
				mDownloadVideo.cancelDownload(fileName);
				VideoMainMsgHandler.sendEmptyMessage(NOTIFY_ADAPTER_CHANGE);
				break;
			case DELETE_CANCEL_DOWNLOAD:
				// The download is cancelled first; the delete request is queued behind it on this
				// same looper, so it runs afterward.
				mDownloadVideo.cancelDownload(deleteFileName);
				log("cancelDownload:" + deleteFileName);
				mVideoListMsgHandler.sendEmptyMessage(DELETE_RECORD);
				break;
			case RESUME_DOWNLOAD:
				mDownloadVideo.resumeDownload(fileName);
				VideoMainMsgHandler.sendEmptyMessage(NOTIFY_ADAPTER_CHANGE);
				// falls through to DELETE_RECORD
			case DELETE_RECORD:
				try {
					Log.i("Delete", "Vegadelete record");
					// The file name comes from the message when one is attached (bulk delete);
					// otherwise deleteFileName is used, as in DELETE_CANCEL_DOWNLOAD.
					String tmpfiles[] = {msg.obj != null ? msg.obj.toString() : deleteFileName};
					mCameraDriver.DeleteCameraRecord(tmpfiles);
					Log.i("", "Orion---have delete----");
					Log.i("delete", "Vegaalready send delete msg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;

			}
		}
		}
	}

	@Override
	public void onStart() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// When the screen becomes visible, any notification posted under this id is removed.
		mNotificationManager.cancel(22222);
		super.onStart();
	}

	
	/**
	 * Filters set by the filter dialog and read while parsing each list page.
	 */
	boolean AlarmRecordFlag=false,ManualRecordFlag=false;
	int p_id=0;
	@Override
	public void onPause() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top activity of the most recent task is checked.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		// When the activity on top of the most recent task is not one that ValtaBexApplication
		// counts as a system activity, a notification with sound is posted in the background that
		// opens AccountLoginActivity.
		if (!ValtaBexApplication.isSystemActivtiy(cn)) {
			Notification notification = new Notification(R.drawable.icon72,
					 getText(R.string.app_name), System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_SOUND;
			Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
			NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			if(("RalnoRia".equals("AlarmSecur"))||("RalnoRia".equals("CloudAlarmCam")))
			NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			else
			NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			// FLAG_ACTIVITY_NEW_TASK lets the login screen start from the notification, outside
			// this activity's task.
			NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					NotifyIntent, PendingIntent.FLAG_IMMUTABLE);
			ValtaBexApplication.notifyInBackground(notification, pendingIntent);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.i("", "Orion----onDestroy-method----");
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		Log.i("", "Orion-----onStop------");
		super.onStop();
	}
	public void log(String str){
		Log.i("Local","Vega:"+str);
	}

}
