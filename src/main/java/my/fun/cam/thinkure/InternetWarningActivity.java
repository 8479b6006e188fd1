/*
 * Shows the list of alarm events stored on one camera, fetched in pages through the shared camera
 * driver. A background SubHandler sends requests to the driver and receives its replies. It hands
 * each result to the main-thread mHandler, which parses the bytes, fills WarningList and asks for
 * the next page until the last one. After the last page, names already saved in this camera's
 * record file are marked as read. On back, the user can append the still-unread entries to that
 * file before leaving.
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
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.VIF_DEF;
import com.ValtaBex.Core.WarningDescriptor;
import com.ValtaBex.Core.WarningStatistic;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InternetWarningActivity extends Activity implements VIF_DEF {
	
	/**
	 * Must be assigned before this activity starts, because the background looper registers with
	 * it and sends the first request as soon as it is ready.
	 */
	public static CameraDriver mCameraDriver = null;
	
	Context mContext = this;
	private String CameraID;
	
	private WarningListAdapter mWarningListAdapter;
	private DialogUtil mDialogUtil;
	private WarningStatistic mWarningStatistic;
	
	private HandlerThread mHandlerThread;
	private SubHandler mSubHandler;
	NotificationManager mNotificationManager;
	private TextView HaveNoWarning;
	private ListView WarningListView;
	/**
	 * Scratch reference reassigned to a fresh HashMap for each accepted entry, so entries in
	 * WarningList never share one map.
	 */
	private Map<String, Object> map;
	private List<Map<String, Object>> WarningRecordFileList;
	/**
	 * Raw text lines read from the record file, one JSON object per line, before parsing.
	 */
	private List WarningRecordByteList;
	/**
	 * Used only from mHandler on the main thread.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private String WarningRecordFilePath;
	private final String SDCardpath = ValtaBexApplication.getSDcardPath();
	/**
	 * Record files live here, one per camera; the file name is built the same way in two places,
	 * which must stay in step.
	 */
	private final String WarningRecordsDir = SDCardpath+"/thinkure_/WarningRecords/";
	private String WarningRecordsFileName;
	
	/**
	 * Shared across threads: filled and read on the main thread, and its size is checked on the
	 * SubHandler thread.
	 */
	private List<Map<String, Object>> WarningList = new ArrayList<Map<String, Object>>();
	private boolean isSmall = false;
	private boolean isLast = false;
	/**
	 * Total number of warnings reported by the driver; it drives the paging decisions in
	 * MSG_GET_WARNING_LIST.
	 */
	private int counts_WarningStat;
	/**
	 * Page size; also the threshold for the read-notice dialog in MSG_ALARM_CLEAR_LOG, which uses
	 * a literal 20.
	 */
	private int increment = 20;
	/**
	 * Offset of the next page to request, advanced by one page size after each reply is parsed.
	 */
	private int start_count = 0;
	private int end_flag;
	private int nums;
	/**
	 * Latest list reply from the driver, written on the SubHandler thread and parsed on the main
	 * thread.
	 */
	private byte[] data;
	private byte[] WarningListInfoStream;
	
	/**
	 * Message codes used between the two handlers; the driver's own replies arrive as 217 and 218.
	 */
	private final int MSG_LOADING_SCREEN = 5051;
	private final int MSG_REQUEST_WARNING_STATISTIC = 5052;
	private final int MSG_WARNING_STATISTIC_IS_OK = 5053;
	private final int MSG_GET_WARNING_LIST = 5054;
	private final int MSG_WARNING_LIST_IS_OK = 5055;
	private final int MSG_INITIAL_STATUS = 5056;
	private final int MSG_ALARM_CLEAR_LOG = 5057;
	private final int HAVE_NO_WARNING_SHOW = 5058;
	
	
	/**
	 * Main-thread handler: touches views and the adapter, and sends work back to mSubHandler.
	 */
	Handler mHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("e", "myu", "internetwarn2 handleMessage isFinishing"+isFinishing());
			// Once the activity is finishing, late replies are dropped so views are not touched.
			if (isFinishing()) {
				return;
			}
			
			switch (msg.what) {
			case MSG_LOADING_SCREEN:
				log("loading screen");
				mDialogUtil.startWaiteAnim();
				break;
			case MSG_WARNING_STATISTIC_IS_OK:
				log("MSG_WARNING_STATISTIC_IS_OK");
				mSubHandler.sendEmptyMessage(MSG_GET_WARNING_LIST);
				break;
			case MSG_WARNING_LIST_IS_OK:
				log("Warninglist is ok");
				// Reply layout: a 4-byte header of two shorts (entry count, end flag), then one
				// fixed-size block per entry.
				ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
				DataInputStream inputStream= new DataInputStream(byteStream);
				WarningDescriptor mWarningDescriptor = new WarningDescriptor();
				// Size of each descriptor block; for example, a reply with 3 entries is 4 + 3 × 52
				// = 160 bytes long.
				int step = 52;
				int i;
				try {
					// DataInputStream reads big-endian, so each short is byte-swapped to get the
					// little-endian value; bytes 03 00 read as 768 and swap to 3.
					nums = Short.reverseBytes(inputStream.readShort());
					end_flag = Short.reverseBytes(inputStream.readShort());
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				// One buffer and one WarningDescriptor are reused for every entry; only the values
				// copied into a map survive the loop.
				WarningListInfoStream = new byte[step];
				if(nums !=0){
					for(i = 0 ; i < nums ; i++){
						try {
							inputStream.read(WarningListInfoStream, 0, step);
							mWarningDescriptor.Parse(WarningListInfoStream);
							String str=mWarningDescriptor.log_name;
							// Keeps only names whose text after the last dot is "warning", e.g.
							// "a.b.warning" passes. With no dot, index is -1 and the whole name is
							// compared.
							int index=str.lastIndexOf(".");
							String end = str.substring(index+1);
							if(end.equals("warning")){
								map = new HashMap<String, Object>();
								map.put("log_name", mWarningDescriptor.log_name);
								map.put("in_port", mWarningDescriptor.in_port);
								// getTimezoneOffset gives UTC minus local time in minutes. Adding
								// it cancels the formatter's local-zone shift, so the text shows
								// the UTC clock reading of the stored seconds. In UTC+8 the offset
								// is -480, subtracting 8 hours.
								Date time = new Date(mWarningDescriptor.time * 1000L);
								map.put("time", format.format(mWarningDescriptor.time *1000L+(time.getTimezoneOffset() * 60)*1000L));
								map.put("id", mWarningDescriptor.id);
								map.put("channel", mWarningDescriptor.channel);
								map.put("echo", mWarningDescriptor.echo);
								map.put("img", R.drawable.icon_local_alarm);
								// Every freshly fetched entry starts as unread ("1");
								// MSG_INITIAL_STATUS may change it to "0".
								map.put("status", "1");
								WarningList.add(map);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					try {
						inputStream.close();
						byteStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(isSmall = false){
						if(WarningList.size()==increment){
							mWarningListAdapter =  new WarningListAdapter(mContext);
							WarningListView.setAdapter(mWarningListAdapter);
						}else{
							mWarningListAdapter.notifyDataSetChanged();
						}
					}else{
						mWarningListAdapter =  new WarningListAdapter(mContext);
						WarningListView.setAdapter(mWarningListAdapter);
					}
					
					// Advanced by a full page even when fewer entries were asked for; only the
					// next request in MSG_GET_WARNING_LIST reads it.
					start_count += increment;
					// isLast is set by the SubHandler when it sends the final page request, so the
					// chain of requests ends after that reply.
					if(!isLast){
						mSubHandler.sendEmptyMessage(MSG_GET_WARNING_LIST);
					}else{
						log("islast finish get warning record");
						mDialogUtil.hideWaittingDlg();
						// Read-state marking runs only after every page is in WarningList, so each
						// entry can be matched against the file.
						mHandler.sendEmptyMessage(MSG_INITIAL_STATUS);
						Message mMsg = new Message();
						mMsg.what=MSG_ALARM_CLEAR_LOG;
						mSubHandler.sendMessageAtTime(mMsg, 1*1000);
					}
				}else{
					// A reply with no entries ends loading without a further request.
					mDialogUtil.hideWaittingDlg();
					Toast.makeText(mContext,R.string.no_warning_record,Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_INITIAL_STATUS:
				log("MSG_INITIAL_STATUS");
				// Same file name that onKeyDown writes to, so entries saved on an earlier exit are
				// found here.
				WarningRecordFilePath=WarningRecordsDir+"WarningRecords_Camera"+CameraID+".txt";
				ReadRecordFile(WarningRecordFilePath);
				// A missing or empty file leaves every entry marked unread.
				if(WarningRecordFileList.size()!=0){
					for(int m=0 ; m < WarningList.size(); m++){
						String str1=WarningList.get(m).get("log_name").toString();
						for(int j=0 ; j < WarningRecordFileList.size() ; j++){
							String str2=WarningRecordFileList.get(j).get("log_name").toString();
							// The first match is enough; the inner loop stops there and the entry
							// is shown as read.
							if(str2.equals(str1)){
								WarningList.get(m).put("status", "0");
								break;
							}
						}
					}
				}
				mWarningListAdapter.notifyDataSetChanged();
				break;
			case HAVE_NO_WARNING_SHOW:
				HaveNoWarning.setText(R.string.no_warning_record);
				HaveNoWarning.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
		// When the send-log flag is 1, it is reset and the screen closes at once, without building
		// any UI or starting the request thread.
		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
		}else{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.local_listview);
			WarningListView = (ListView)findViewById(R.id.listView);
			HaveNoWarning=(TextView) findViewById(R.id.have_no_vedio);
			// The launching intent must carry a "cameraID" string extra; it selects the record
			// file.
			CameraID=getIntent().getExtras().getString("cameraID");
			mDialogUtil = new DialogUtil(mContext, null);
			mDialogUtil.setWaittingText(R.string.Warning_Record_Loading);
			mDialogUtil.showWaittingDlg();
			// The waiting dialog is shown first, then its animation is started through the
			// handler.
			mHandler.sendEmptyMessage(MSG_LOADING_SCREEN);
			// The background looper owns mSubHandler; all driver calls in this screen are made
			// from it.
			mHandlerThread = new HandlerThread("Message Handler Thread"){

				protected void onLooperPrepared() {
					Looper looper = getLooper();
					if (null != looper)
						mSubHandler = new SubHandler(looper);
					else
						log("mSubHandler: looper is null");
					
					// Registered before the first request so the driver's replies (217, 218) can
					// reach this handler.
					mCameraDriver.AddMessageHandle(mSubHandler);
					
					// Starts the chain: statistic request, then 217, then paged list requests,
					// then 218 for each page.
					mSubHandler.sendEmptyMessage(MSG_REQUEST_WARNING_STATISTIC);
				}
	
			};			
			mHandlerThread.start();
		  }
		}
	 /**
	  * A first back press with entries loaded asks whether to save before leaving; with an empty
	  * list, back behaves normally.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean bKeyDowned = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& WarningList.size()!=0) {
			
             new AlertDialog.Builder(mContext)
                .setTitle(R.string.sure_exit)
                .setMessage(R.string.store_record_exit)
                .setPositiveButton(R.string.store_exit, new DialogInterface.OnClickListener() {
                   
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                        	// Creates the records folder and this camera's file on first save, so
                        	// the append below has a target.
                        	File file = new File(WarningRecordsDir);
                        	if (!file.exists())
                   			    file.mkdirs();
                        	WarningRecordsFileName=WarningRecordsDir+"WarningRecords_Camera"+CameraID+".txt";
                			File WarningRecordsFile = new File(WarningRecordsFileName);
                			
                			if (!WarningRecordsFile.exists())
                				WarningRecordsFile.createNewFile();
                			
                			
                			for(int i = 0 ; i < WarningList.size(); i++){
                				// Only unread entries are appended. Those marked "0" at load were
                				// matched to names already in the file, so they are not written
                				// twice.
                				if(WarningList.get(i).get("status").toString().equals("1")){
                					String str = "{\"log_name\":\"" +
       								 WarningList.get(i).get("log_name") + "\"," +
       								"\"in_port\":\"" +
       								 WarningList.get(i).get("in_port") + "\"," +
       								"\"time\":\"" +
       								WarningList.get(i).get("time") + "\"," +
       								"\"id\":\"" +
       								WarningList.get(i).get("id")+ "\"," +
       								"\"channel\":\"" +
       								WarningList.get(i).get("channel")+ "\"," +
       								"\"echo\":\"" +
       								WarningList.get(i).get("echo")+ "\"}\r\n";
                					// Each line is appended: the file is opened in read-write mode
                					// and positioned at its current end before writing.
                					RandomAccessFile mAccessFile = new RandomAccessFile(WarningRecordsFile, "rw");
                					mAccessFile.seek(mAccessFile.length());  
        							mAccessFile.writeBytes(str);
        							if(mAccessFile!=null)
        								mAccessFile.close();
                				}
                			}
                			
                        } catch(IOException e) {
                			e.printStackTrace();
                			log("create warning records file fail");
                		}
                        
                        // Unregistering before finish stops the driver from delivering to a
                        // handler whose activity is gone.
                        mCameraDriver.RemoveMessageHandle(mSubHandler);
                  	    finish();
                    }
                })
                .setNegativeButton(R.string.nostore_exit, new DialogInterface.OnClickListener() {
                   
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	mCameraDriver.RemoveMessageHandle(mSubHandler);                	
					    finish();
                    }
                })
                .show();
			bKeyDowned = true;
	    }else
		{
			  bKeyDowned=super.onKeyDown(keyCode,event);
		}
		return bKeyDowned;
	}
	
	/**
	 * Returns the list of log_name maps from a record file and also stores it in
	 * WarningRecordFileList, which MSG_INITIAL_STATUS reads.
	 */
	public List<Map<String, Object>> ReadRecordFile(String folderName) {
		WarningRecordByteList=new ArrayList<Object>();
		WarningRecordFileList = new ArrayList<Map<String, Object>>();
		try {
            FileReader mFileReader=new FileReader(folderName);   //FileNotFoundException
            BufferedReader mBufferedReader=new BufferedReader(mFileReader);
            String str="";
            while(true){
                str=mBufferedReader.readLine();
                if(str!=null){
                    WarningRecordByteList.add(str);
                }else{
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file is not an error here; it just yields an empty list.
            ValtaBexApplication.MyLog("i","NoFile", "no such file");
        } catch (IOException e) {
        }
		// Lines that are not valid JSON are skipped; a line without log_name gives an empty string
		// from optString.
		for(int i=0 ; i< WarningRecordByteList.size() ; i++){
			 Map<String, Object> map = new HashMap<String, Object>();  
		        try {
					JSONObject jsonObject = new JSONObject(WarningRecordByteList.get(i).toString());
					map.put("log_name", jsonObject.optString("log_name"));  
					WarningRecordFileList.add(map);  
				} catch (JSONException e) {
					e.printStackTrace();
				}  
		}
		return WarningRecordFileList;
	}
	
	/**
	 * Runs on the HandlerThread's looper: it receives driver replies and issues driver requests,
	 * then forwards results to mHandler.
	 */
	class SubHandler extends Handler implements Runnable {
		public SubHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void run() {
			
		}

		@Override
		public void handleMessage(Message msg) {
			
			ValtaBexApplication.MyLog("e", "myu", "internetwarn1 handleMessage isFinishing"+isFinishing());
			if (isFinishing()) {
				return;
			}
		
			switch (msg.what) {
			// The statistic result is pulled from the driver here; its count sets how many pages
			// will be requested.
			case 217:
				log("get warning statistic");
				mWarningStatistic = mCameraDriver.GetWarningStatisticResult();
				counts_WarningStat = mWarningStatistic.nCount;
				log("counts_WarningStat:"+counts_WarningStat);
				log("GroupSize:"+mWarningStatistic.nGroupSize);
				mHandler.sendEmptyMessage(MSG_WARNING_STATISTIC_IS_OK);
				break;
			case 218:
				// The reply bytes arrive in msg.obj and are handed to the main thread for parsing.
				data = (byte[]) msg.obj;
				log("Neo: list data " + data);
				mHandler.sendEmptyMessage(MSG_WARNING_LIST_IS_OK);
				break;
			case MSG_REQUEST_WARNING_STATISTIC:
				log("request warning statistic");
				mCameraDriver.GetWarningInfomation();
				break;
			case MSG_GET_WARNING_LIST:
				// Paging rules: none, then everything in one request, then a full page, then the
				// remainder. For 45 warnings, the requests are (0, 20), (20, 20) and (40, 5), and
				// isLast is set on the third.
				if(counts_WarningStat == 0){
					mDialogUtil.hideWaittingDlg();
					mHandler.sendEmptyMessage(HAVE_NO_WARNING_SHOW);
				}else if(counts_WarningStat <= increment){
					mCameraDriver.GetWarningList(start_count, counts_WarningStat);
					isSmall = true;
					isLast = true;
				}else if(counts_WarningStat - start_count > increment){
					mCameraDriver.GetWarningList(start_count, increment);
					ValtaBexApplication.MyLog("i", "", "NEO warning list remain"+(counts_WarningStat - start_count));
				}else{
					mCameraDriver.GetWarningList(start_count, counts_WarningStat - start_count);
					isLast = true;
				}
				break;
			case MSG_ALARM_CLEAR_LOG:
				// Once more than 20 warnings are listed, a notice is shown; its confirm button
				// only closes it.
				if(WarningList.size()>20)
			    new AlertDialog.Builder(InternetWarningActivity.this)
                .setTitle(R.string.hint)
                .setMessage(R.string.clear_record)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                   
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
				
			default:
				break;
			}
		}
	}
	
	@Override
	public void onStart(){
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the notification with id 22222 when this screen comes to the front.
		mNotificationManager.cancel(22222);

		super.onStart();
	}
	
	@Override
    public void onPause(){
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
        ComponentName cn = info.topActivity;
        // When the app leaves the top of the task for a non-system activity, a sound notification
        // is posted so the user can return.
        if (ValtaBexApplication.isSystemActivtiy(cn) == false) {	
			Notification notification = new Notification(R.drawable.icon72, getText(R.string.app_name),
					System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_SOUND;
			
			// Tapping the notification starts AccountLoginActivity in a new task as a launcher
			// entry.
			Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
    		NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    		if ("RalnoRia".equals("AlarmSecur") || "RalnoRia".equals("CloudAlarmCam")) {
    			NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
    		} else {
    			NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
    		}
    		NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, NotifyIntent, PendingIntent.FLAG_IMMUTABLE);
    		ValtaBexApplication.notifyInBackground(notification, contentIntent);
		}
		super.onPause();
    }
	
	@Override
	protected void onDestroy() {
		// Quits the looper so the background thread ends with the activity.
		if (mHandlerThread != null)
			mHandlerThread.quit();
		super.onDestroy();
	}
	
	public void log(String msg){
		ValtaBexApplication.MyLog("i", "Warning", "Neo: "+msg);
	}
	/**
	 * Reads WarningList directly, so notifyDataSetChanged after changing that list is enough to
	 * refresh rows.
	 */
	public class WarningListAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		
		public WarningListAdapter(Context context) {
			mInflater=LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return WarningList.size();
		}

		/**
		 * getItem and getItemId carry no data; rows are built only from WarningList by position.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			convertView=mInflater.inflate(R.layout.warning_listview_layout,
					null);
			 ImageView img = (ImageView) convertView.findViewById(R.id.img);//标头图片
	         TextView log_name = (TextView) convertView.findViewById(R.id.name);//姓名
	         TextView info = (TextView) convertView.findViewById(R.id.info);//信息
	         
	         // in_port identifies the type of sensor that raised the alarm
	         String tmpInfo = null;
	         // An in_port outside 0 to 15 leaves tmpInfo null for the label.
	         switch (Integer.parseInt(WarningList.get(position).get("in_port").toString())) {
				case 0:
					tmpInfo = getText(R.string.RCSOSKey).toString()+"Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
					break;
				case 1:
					tmpInfo = getText(R.string.PIRMotionSensor).toString()+" "+"Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
					break;
				case 2:
					tmpInfo = getText(R.string.DoorSensor).toString()+" "+"Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
					break;
				case 3:
					tmpInfo = getText(R.string.SmokeDetector).toString()+" "+"Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
					break;
				case 4:
					tmpInfo = getText(R.string.GasDetector).toString()+" "+"Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
					break;
				case 5:
					tmpInfo = getText(R.string.IRPhotoBeamDetector).toString()+" "+"Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
					break;
				case 6:
					tmpInfo = getText(R.string.GlassBrokenSensor).toString()+" "+"Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
					break;
				case 7:
					tmpInfo = getText(R.string.WaterSensor).toString()+" "+"Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
					break;
				case 8:
					tmpInfo = getText(R.string.PanicButton).toString()+" "+"Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
					break;
				case 9:
					tmpInfo = getText(R.string.SOSMedicalHelp).toString()+" "+"Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
					break;
				case 10:
					tmpInfo = getText(R.string.HijackAlarm).toString()+" "+"Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
					break;
				case 11:
					tmpInfo = getText(R.string.MotionDetectionAlarm).toString()+" "+"Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
					break;
				case 12:
					tmpInfo = getText(R.string.Water_Detector).toString()+" "+"Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
					break;
				case 13:
					tmpInfo = getText(R.string.Vibration_Detector).toString()+" "+"Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
					break;
				case 14:
					tmpInfo = getText(R.string.CID_Detector).toString()+" "+"Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
					break;
				case 15:
					tmpInfo = getText(R.string.TEMP_Detector).toString()+" "+"Channel:"+Integer.parseInt(WarningList.get(position).get("channel").toString());
					break;
			 }
	         
	         log_name.setText(tmpInfo);
	         info.setText(WarningList.get(position).get("time").toString());  
	         // Status "0" shows the read icon and "1" the unread icon; other values leave the
	         // image unchanged.
	         int num = Integer.parseInt(WarningList.get(position).get("status").toString());
	         switch (num) {
				case 0:
					img.setBackgroundResource(R.drawable.icon_read_alarm);
					break;
				case 1:
					img.setBackgroundResource(R.drawable.icon_not_read_alarm);
					break;
	         }		
			return convertView;
		}
		
	}
}
