/*
 * Shows the account's cameras in an expandable list with a location line for each, and lets the
 * user open a relayed video, read offline alarm warnings and bind this phone to an alarm center
 * for each camera. Work is split over two handlers: CameraMsgHandler runs on a HandlerThread
 * registered with the shared NVSConnection and handles connection events and lookups, while
 * mHandler runs on the main thread and does every dialog, toast and list refresh. Start-up is a
 * chain: onCreate starts the thread, its looper callback registers the handler and posts
 * EVENTHANDLER_OK, that step reads the login extras and asks for the camera list, and message 104
 * turns the list into rows. Rows live in the static internetList as string lists keyed by camera
 * id, and the static NVT_list together with currentCamera and currentGroup ties a tapped row back
 * to its camera. Alarm-center checks and changes run on short worker threads that report back
 * through mHandler.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ValtaBex.Core.ErrorCode;
import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.NVTInfo;
import com.ValtaBex.Core.OfflineWarningDescriptor;
import com.ValtaBex.Core.RelayUserKey;
import com.ValtaBex.Core.VIF_DEF;
import com.example.androidalarmtarget_account.AlarmTargetAndroid;
import com.example.androidalarmtarget_account.AlarmTargetManager;
import com.ralnoria.namesys.ServerListUpdator;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListForMap extends Activity implements VIF_DEF {
	/**
	 * Static reference to the running instance, set in onCreate.
	 */
	static Activity ListForMapActivity;
	/**
	 * Camera descriptors last fetched from the connection; row column 2 and currentCamera are
	 * indexes into this list, so replacing the list changes what those indexes point at.
	 */
	public static LinkedList<NVTInfo> NVT_list;
	/**
	 * Shared connection set outside this class; onKeyDown and onDestroy test it for null, and
	 * onKeyDown also sets it to null after disconnecting.
	 */
	public static NVSConnection mNVSConnection;
	/**
	 * Thread whose looper backs mEventHandler; the logout dialogs quit that looper before this
	 * activity finishes.
	 */
	private HandlerThread mHandlerThread;
	/**
	 * Folder under external storage where camera snapshots are looked up by camera id, first as
	 * .jpg and then as .png.
	 */
	private final String SNAP_DIR_PATH = "thinkure_/snap";
	Context mContext = this;
	NotificationManager mNotificationManager;
	private Functions functions = new Functions();
	private WithMapAdapter adapter = null;
	private ListView OfflineWarningListView;
	private ListView TitleListView;
	private ExpandableListView cameraListExpandableListView;
	/**
	 * Group headers for the adapter; MSG_GET_NEW_CAMERA_INFO adds one entry when it first builds
	 * the adapter.
	 */
	private ArrayList<String> groupItem = new ArrayList<String>();
	private DialogUtil mWaittingDialog;
	public static String cameraIDtoLogin = "";
	OfflineWarningDescriptor mOfflineWarning;
	RelayUserKey mRelayUserKey;
	OfflineWarningListAdapter mOfflineAdapter;
	OfflineWarningTitleAdapter mTitleAdapter;
	/**
	 * Holds one list of rows per group; its element is internetList itself, so rows added later
	 * reach the adapter without any copying.
	 */
	private ArrayList<ArrayList<ArrayList<String>>> cameraInfoList = new ArrayList<ArrayList<ArrayList<String>>>();
	/**
	 * Rows shown in the list, each holding name, location text, index in NVT_list and camera id,
	 * plus latitude and longitude times 1e6 for GPS hits. The list is static, so rows outlive one
	 * activity instance until MSG_CLEAR_INTERNET_LIST clears them.
	 */
	public static ArrayList<ArrayList<String>> internetList = new ArrayList<ArrayList<String>>();
	/**
	 * Group and NVT_list index of the camera last picked; the -1 start value makes
	 * NVT_list.get(currentCamera) throw IndexOutOfBoundsException until a row is tapped.
	 */
	private int currentGroup = -1;
	private int currentCamera = -1;
	private Dialog OfflineWarningDialog;
	/**
	 * True once VideoForMap has been started; relay key replies are ignored while it is set, and
	 * onResume resets it.
	 */
	boolean isJumpToActivityFlag = false;
	/**
	 * Used only on the event thread, to format offline warning times.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * Offline warning rows for the warning dialog; only MSG_OFFLINE_WARNING_DISPLAY adds to it,
	 * and that runs on the main thread.
	 */
	private List<Map<String, Object>> OfflineWarningList = new ArrayList<Map<String, Object>>();
	int isFirstOfflineAlarm = -1;
	/**
	 * Appends a row unless a row with the same camera id in column 3 already exists, so a camera
	 * reached by both the GPS and IP paths keeps its first row. Ids are compared as strings, so
	 * "12" and "012" count as different. It is called from the event thread and from GPS worker
	 * threads while the adapter reads the same list on the main thread.
	 */
	public void InternetListAdd(ArrayList<String> tmp) {
		boolean isExist = false;
		ValtaBexApplication.MyLog("e", "zqa", "InternetListAdd " + tmp.get(3));
		for (int i = 0; i < internetList.size(); i++) {
			if (tmp.get(3).compareTo(internetList.get(i).get(3)) == 0) {
				// already exist
				ValtaBexApplication.MyLog("e", "zqa", "InternetListAdd isExist " + tmp.get(3));
				isExist = true;
			}
		}
		if (isExist == false) {
			internetList.add(tmp);
		}
	}
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ValtaBexApplication.MyLog("e", "zqa", "handleUncaughtException onCreate xxx"
				+ SystemParameterUtil.getSendLog(getApplicationContext()));
		// A send-log flag of 1 is reset to 0 and the activity ends at once, without a layout or a
		// message thread.
		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
			ValtaBexApplication.MyLog("e", "zqa", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
		} else {

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.withmap_list_layout);
			ListForMapActivity = this;
			// The handler thread's looper exists only once the thread runs, so mEventHandler is
			// built in onLooperPrepared and not here.
			mHandlerThread = new HandlerThread("Message Handler Thread") {
				@Override
				protected void onLooperPrepared() {
					Looper looper = getLooper();
					if (looper != null) {
						mEventHandler = new CameraMsgHandler(looper);
					} else {
						ValtaBexApplication.MyLog("d", "test_map", "Looper is null");
					}
					// EVENTHANDLER_OK is posted only after the handler is registered, so the
					// main-thread case for it can pass work to mEventHandler. If the connection is
					// null nothing is posted and the camera list is never requested.
					if (mNVSConnection != null) {
						mNVSConnection.AddMessageHandle(mEventHandler);
						mHandler.sendEmptyMessage(EVENTHANDLER_OK);
					} else {
						log("mNVSConnection is null");
					}
				}
			};
			// start returns at once; mEventHandler is set only when onLooperPrepared runs on the
			// new thread.
			mHandlerThread.start();
		}
	}

	RelativeLayout AlarmLayout;
	/**
	 * Walks NVT_list and starts one location lookup per camera according to its flag. Flag 0 asks
	 * the event thread for an IP row. Flag 1 uses cell tower data when all four cell values are
	 * non-zero and otherwise adds a failure row at once. Flags 2 and 3 add nothing. Each lookup
	 * posts MSG_GET_NEW_CAMERA_INFO once its row is added. This method is called on the event
	 * thread.
	 */
	public void showNVTList() {
		ValtaBexApplication.MyLog("i", "", "xxOrin-----------------");
		log("Show NVTList");
		int i = 0;
		try {
			for (i = 0; i < NVT_list.size(); i++) {
				log("ShowNVTList:" + NVT_list.size());
				// arg1 carries the list index that becomes row column 2.
				if (NVT_list.get(i).flag == 0) {
					Message msg = new Message();
					msg.obj = NVT_list.get(i);
					msg.arg1 = i;
					msg.what = MSG_GET_LOCATION_THROUGH_IP;
					// When called from the event thread this only queues the work, so IP rows are
					// built after the current message finishes.
					mEventHandler.sendMessage(msg);
				}
				if (NVT_list.get(i).flag == 1) {
					ValtaBexApplication.MyLog("d", "Kael",
							"xxOrin--------Kael: cell id " + NVT_list.get(i).cid + "lac " + NVT_list.get(i).lac
									+ "mnc " + NVT_list.get(i).mnc + "mcc " + NVT_list.get(i).mcc);
					// A zero in any of cid, lac, mnc or mcc skips the network request; for
					// example, cid 5 with lac 0 goes straight to the failure row.
					if (NVT_list.get(i).cid != 0 && NVT_list.get(i).lac != 0 && NVT_list.get(i).mnc != 0
							&& NVT_list.get(i).mcc != 0) {
						getLocationThroughGPS(NVT_list.get(i).cid, NVT_list.get(i).lac, NVT_list.get(i).mnc,
								NVT_list.get(i).mcc, i, NVT_list.get(i).NVTname, NVT_list.get(i).NVTid);
					} else {
						failGetLocationThroughGPS(i, NVT_list.get(i).NVTname, NVT_list.get(i).NVTid);
					}
				}
				if (NVT_list.get(i).flag == 2) {
				}
				if (NVT_list.get(i).flag == 3) {
				}
			}
		} catch (IndexOutOfBoundsException e) {

		}
	}
	/**
	 * Builds a row whose location text is "IP: " followed by the location string, which falls back
	 * to the ip argument when it is empty. Runs on the event thread from
	 * MSG_GET_LOCATION_THROUGH_IP and then posts MSG_GET_NEW_CAMERA_INFO.
	 */
	public void getLocationThroughIP(String ip, String NVTName, int locationInList, int NVTid) {
		ValtaBexApplication.MyLog("i", "", "Kael : getLocationThroughIP");
		String location = "";
		ValtaBexApplication.MyLog("i", "", "Kael : youdao response : " + location);
		ArrayList<String> tmp = new ArrayList<String>();
		tmp.add(NVTName);
		if (location == null || location.length() == 0) {
			location = ip;
		}
		// Each comma is replaced by four spaces, the localized location label and ": ", so "a,b"
		// shows as a, the label, then b.
		if (location.indexOf(",") != -1) {
			ValtaBexApplication.MyLog("i", "", "Kael : youdao response x  : " + location);

			location = location.replace(",", "    " + getText(R.string.location) + ": ");
			ValtaBexApplication.MyLog("i", "", "Kael : youdao response x2  : " + location);
		}
		tmp.add("IP: " + location);
		// Column 2 is the NVT_list index that the tap handlers read back with Integer.parseInt.
		tmp.add(locationInList + "");
		tmp.add(NVTid + "");
		InternetListAdd(tmp);
		mHandler.sendEmptyMessage(MSG_GET_NEW_CAMERA_INFO);
	}

	/**
	 * Sends a cell tower request on a new thread and turns the reply into a row; the parameters
	 * are copied into finals for the anonymous thread. On success the row carries the address plus
	 * the GPS label, and scaled latitude and longitude.
	 */
	public void getLocationThroughGPS(int cid, int lac, int mnc, int mcc, int listLocation, String NVTname, int NVTid) {
		ValtaBexApplication.MyLog("i", "", "xxOrin-----------Kael :getLocationThroughGPS");
		final int mcc1 = mcc;
		final int cid1 = cid;
		final int mnc1 = mnc;
		final int lac1 = lac;
		final int listLocation1 = listLocation;
		final String NVTname1 = NVTname;
		ValtaBexApplication.MyLog("i", "", "Kael : Get_Location_Through_GPS");
		new Thread() {
			public void run() {
				boolean rowAdded = false;
				try {
					JSONObject holder = new JSONObject();
					holder.put("version", "1.1.0");
					holder.put("host", "maps.google.com");
					holder.put("home_mobile_country_code", mcc1);
					holder.put("home_mobile_network_code", mnc1);
					holder.put("radio_type", "gsm");
					String Language = getLocalLanguage();
					// A locale string such as "zh_CN" selects the Chinese address language; every
					// other locale, including "zh_TW", asks for US English.
					if (Language.contains("zh_CN")) {
						holder.put("address_language", "zh_CN");
					} else {
						holder.put("address_language", "en_US");
					}
					holder.put("request_address", true);

					ValtaBexApplication.MyLog("d", "Kael", "xxOrin------------Kael: cell id " + cid1 + "lac " + lac1
							+ "mnc " + mnc1 + "mcc " + mcc1);
					// Builds a single tower entry from the camera's cell values, with age 0.
					JSONArray array = new JSONArray();
					JSONObject data = new JSONObject();
					data.put("cell_id", cid1);
					data.put("location_area_code", lac1);
					data.put("mobile_country_code", mcc1);
					data.put("mobile_network_code", mnc1);
					data.put("age", 0);
					array.put(data);
					holder.put("cell_towers", array);

					DefaultHttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost("http://www.google.com/loc/json");

					StringEntity se = new StringEntity(holder.toString());
					ValtaBexApplication.MyLog("i", "", "xxOrin----------Kael holder :" + holder.toString());

					StringBuffer sb = new StringBuffer();

					ValtaBexApplication.MyLog("i", "Kael", "xxOrin------------Kael : result:" + sb.toString());
					ArrayList<String> tmpArray = new ArrayList<String>();
					// A reply of exactly "{}" gives 1 - 0 = 1 and takes the failure row. Anything
					// else is parsed as JSON, and a parse error or a missing location object
					// throws into the catch below.
					if ((sb.toString().indexOf("}") - sb.toString().indexOf("{")) != 1) {
						JSONObject re = new JSONObject(sb.toString());
						JSONObject tmp = re.optJSONObject("location").optJSONObject("address");
						String address = tmp.optString("region") + tmp.optString("city") + tmp.optString("street");
						ValtaBexApplication.MyLog("i", "", "xxOrin---------address-------" + address);
						// Pattern "0" rounds to a whole number, so a latitude of 31.2304 is stored
						// as "31230400" after scaling by 1e6.
						DecimalFormat df = new DecimalFormat("0");
						tmpArray.add(NVTname1);
						tmpArray.add(address + getText(R.string.GPS_location));
						tmpArray.add(listLocation1 + "");
						tmpArray.add(NVTid + "");
						tmpArray.add("" + df.format(re.optJSONObject("location").optDouble("latitude") * 1E6));
						tmpArray.add("" + df.format(re.optJSONObject("location").optDouble("longitude") * 1E6));
					} else {
						String address = (String) getText(R.string.Fail_Get_Location_Through_GPS);
						ValtaBexApplication.MyLog("i", "", "xxOrin------------fail address-----" + address);
						tmpArray.add(NVTname1);
						tmpArray.add(address);
						tmpArray.add(listLocation1 + "");
						tmpArray.add(NVTid + "");
					}
					// The row is added from this worker thread; the message sent below refreshes
					// the adapter on the UI thread.
					InternetListAdd(tmpArray);
					rowAdded = true;
				} catch (Exception e) {
					ValtaBexApplication.MyLog("e", "Kael", "getLocationThroughGPS failed: " + e);
				}
				// If no row was added for this camera, the lookup falls back to the IP path for
				// this camera.
				if (!rowAdded) {
					Message msg = new Message();
					msg.obj = NVT_list.get(listLocation1);
					msg.arg1 = listLocation1;
					msg.what = MSG_GET_LOCATION_THROUGH_IP;
					mEventHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = MSG_GET_NEW_CAMERA_INFO;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Adds the failure-text row for a camera whose cell values are incomplete and refreshes the
	 * list, without a thread or a request.
	 */
	public void failGetLocationThroughGPS(int listLocation, String NVTName, int NVTid) {
		ValtaBexApplication.MyLog("i", "", "Kael : failGetLocationThroughGPS");
		ArrayList<String> tmpArray = new ArrayList<String>();
		tmpArray.add(NVTName);
		tmpArray.add((String) getText(R.string.Fail_Get_Location_Through_GPS));
		tmpArray.add(listLocation + "");
		tmpArray.add(NVTid + "");
		InternetListAdd(tmpArray);
		mHandler.sendEmptyMessage(MSG_GET_NEW_CAMERA_INFO);
	}

	/**
	 * Private codes for the two handlers; they must differ from each other and from 101, 104, 115
	 * and 117, which the switch statements also handle.
	 */
	private final int MSG_GET_NVTLIST = 16001;
	private final int MSG_START_ANIM = 16002;
	private final int MSG_CLEAR_INTERNET_LIST = 16003;
	private final int MSG_GET_LOCATION_THROUGH_IP = 16004;
	private final int MSG_GET_NEW_CAMERA_INFO = 16005;
	private final int MSG_SHOW_INTERNET_VIDEO = 16007;
	private final int MSG_USER_SEIZED = 16008;
	private final int EVENTHANDLER_OK = 16009;
	private final int MSG_REQUEST_RELAY_KEY = 160010;
	private final int MSG_REALYKEY_ERROR = 160011;
	private final int MSG_CAMERA_LIST_NULL = 160012;
	private final int MSG_OFFLINE_WARNING_DISPLAY = 160013;
	/**
	 * Package-visible codes that the alarm-center worker threads post to mHandler.
	 */
	static final int MSG_ALREADY_REGISTERED = 1000;
	static final int MSG_REGISTERED_SUCCESS = 1001;
	static final int MSG_ALAEMRET_PROBLEM = 1002;
	static final int MSG_ALAEMRET_USERORPWD_ERROR = 1003;
	static final int MSG_REMOVETARGET_OK = 1004;
	static final int MSG_TARGET_USERNAME_OR_PWD_ERROR = 1005;
	static final int MSG_TARGET_NOT_EXIST = 1006;
	static final int MSG_ALARMCENTER_NETWORK_OR_SERVER_PROBLEM = 1007;
	static final int MSG_CHECKED_SET_FALSE = 1008;
	static final int MSG_CHECKED_SET_TRUE = 1009;

	/**
	 * Built on the main thread with the activity, so every case here runs on the UI thread;
	 * messages that arrive after finish() are dropped.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("e", "zqa", "listformap2 handleMessage isFinishing" + isFinishing());
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 101: // connection closed
				ValtaBexApplication.MyLog("i", "", "Kael: NVS_CLOSE ListForMap");
				// The list is cleared before the dialog is shown, and only if an adapter exists.
				mHandler.sendEmptyMessage(MSG_CLEAR_INTERNET_LIST);
				new AlertDialog.Builder(mContext).setTitle(R.string.HINT).setMessage(R.string.NVS_connection_close)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming returns to the login screen, stops the event thread's
								// looper and closes this screen.
								Intent intent = new Intent(mContext, AccountLoginActivity.class);
								startActivity(intent);
								mHandlerThread.getLooper().quit();
								finish();
							}
						}).show();
				break;
			// Shows the waiting dialog, then starts its animation in a separate message so the
			// animation starts after the dialog is shown.
			case MSG_GET_NVTLIST:
				mWaittingDialog.setWaittingText(R.string.getting_camera_list);
				mWaittingDialog.showWaittingDlg();
				mHandler.sendEmptyMessage(MSG_START_ANIM);
				break;
			case MSG_START_ANIM:
				mWaittingDialog.startWaiteAnim();
				break;
			case MSG_CLEAR_INTERNET_LIST:
				ValtaBexApplication.MyLog("i", "", "Kael:Clear list");
				ValtaBexApplication.MyLog("i", "", "Kael:internetList" + internetList);
				// Before the first adapter exists nothing is cleared, so rows kept from an earlier
				// visit stay in the static list.
				if (internetList != null && adapter != null) {
					internetList.clear();
					adapter.notifyDataSetChanged();
				}
				break;
			case MSG_GET_NEW_CAMERA_INFO:
				ValtaBexApplication.MyLog("i", "", "xxOrin---------MSG_GET_NEW_CAMERA_INFO-");
				ValtaBexApplication.MyLog("i", "", "xxOrin------------internetList.size()--------"+internetList.size());
				// Hides the waiting dialog on every call, including the empty-list path from
				// message 104.
				mWaittingDialog.hideWaittingDlg();
				if (internetList.size() > 0) {
					// The first non-empty refresh creates the adapter over the single group and
					// expands it; later calls only notify, because the adapter already holds
					// internetList by reference.
					if (adapter == null) {
						cameraInfoList.add(internetList);
						groupItem.add("    " + getText(R.string.internet_indicator));
						adapter = new WithMapAdapter(mContext, groupItem, cameraInfoList);
						cameraListExpandableListView.setAdapter(adapter);
						for (int i = 0; i < adapter.getGroupCount(); i++) {
							cameraListExpandableListView.expandGroup(i);
						}
					} else {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case MSG_USER_SEIZED:
				mHandler.sendEmptyMessage(MSG_CLEAR_INTERNET_LIST);
				new AlertDialog.Builder(mContext).setTitle(R.string.HINT)
						.setMessage(R.string.ERRSTR_VIFS_CONNECTION_SEIZED)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(mContext, AccountLoginActivity.class);
								startActivity(intent);
								mHandlerThread.getLooper().quit();
								finish();
							}
						}).show();

				break;
			case EVENTHANDLER_OK:
				// The waiting dialog and the list view are created here because the later messages
				// that use them come after this one.
				mWaittingDialog = new DialogUtil(mContext, null);
				cameraListExpandableListView = (ExpandableListView) findViewById(R.id.withMapExpandableListView);
				Intent intent = ((Activity) mContext).getIntent();
				// Login extras are read unless the intent flags equal exactly
				// FLAG_ACTIVITY_BROUGHT_TO_FRONT; without extras the camera list is not requested.
				if (intent.getFlags() != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {
					log("intent.getFlags()" + intent.getFlags());
					Bundle mBundle = intent.getExtras();
					if (mBundle != null) {
						currentServerAddress = mBundle.getString("serverAddress");
						carameGroupID = mBundle.getString("carameGroupID");
						account = mBundle.getString("account");
						password = mBundle.getString("password");
						// These values are kept for the video bundle and for the alarm-center
						// tasks.
						mEventHandler.sendEmptyMessage(MSG_GET_NVTLIST);
					}
				}
				log("break");
				break;
			case MSG_REALYKEY_ERROR:
				// The relay key error code, passed in arg1, is turned into text by
				// ErrorCode.CodeMessage.
				String str = getText(R.string.NVT_connection_failed) + "("
						+ ErrorCode.CodeMessage(msg.arg1) + ")";
				showAlertDialog(str);
				break;
			case MSG_REGISTERED_SUCCESS:
				Toast.makeText(mContext, R.string.alarm_center_register_success, Toast.LENGTH_SHORT).show();
				break;
			case MSG_ALREADY_REGISTERED:
				Toast.makeText(mContext, R.string.alarm_center_register_already, Toast.LENGTH_SHORT).show();
				break;
			case MSG_ALAEMRET_PROBLEM:
				Toast.makeText(mContext, R.string.alarm_center_network_or_server_problem, Toast.LENGTH_SHORT).show();
				break;
			case MSG_ALAEMRET_USERORPWD_ERROR:
				Toast.makeText(mContext, R.string.alarm_center_username_or_pwd_error, Toast.LENGTH_SHORT).show();
				break;
			case MSG_REMOVETARGET_OK:
				Toast.makeText(mContext, R.string.remove_target_success, Toast.LENGTH_SHORT).show();
				break;
			case MSG_TARGET_USERNAME_OR_PWD_ERROR:
				Toast.makeText(mContext, R.string.target_usename_or_pwd_error, Toast.LENGTH_SHORT).show();
				break;
			case MSG_TARGET_NOT_EXIST:
				Toast.makeText(mContext, R.string.target_not_exit, Toast.LENGTH_SHORT).show();
				break;
			case MSG_ALARMCENTER_NETWORK_OR_SERVER_PROBLEM:
				Toast.makeText(mContext, R.string.alarm_center_network_or_server_problem, Toast.LENGTH_SHORT).show();
				break;
			// Worker threads pass the CheckBox in msg.obj so that its state changes on the UI
			// thread.
			case MSG_CHECKED_SET_FALSE:
				((CheckBox) msg.obj).setChecked(true);
				break;
			case MSG_CHECKED_SET_TRUE:
				((CheckBox) msg.obj).setChecked(false);
				break;
			case MSG_CAMERA_LIST_NULL:
			    Toast.makeText(mContext, R.string.HINT_NO_CAMERA_LINKED, Toast.LENGTH_SHORT).show();
			    break;
			// The map is built by message 117 on the event thread; the list itself changes only
			// here, on the same thread as its adapter.
			case MSG_OFFLINE_WARNING_DISPLAY:
				OfflineWarningList.add((Map<String, Object>) msg.obj);
				if (mOfflineAdapter != null) {
					mOfflineAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/**
	 * Plain hint dialog whose button only dismisses it; the two overloads take text or a string
	 * resource.
	 */
	public void showAlertDialog(String msg) {
		new AlertDialog.Builder(mContext).setTitle(R.string.HINT).setMessage(msg)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	public void showAlertDialog(int msg) {
		new AlertDialog.Builder(mContext).setTitle(R.string.HINT).setMessage(msg)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private void log(String msg) {
		ValtaBexApplication.MyLog("i", "", "Kael :" + msg);
	}

	/**
	 * Back without a repeat asks whether to disconnect, and the key is consumed whichever button
	 * is chosen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new AlertDialog.Builder(mContext).setTitle(R.string.DISCONNECT).setMessage(R.string.DISCONNECT_NVSCONNECTION)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The static connection is closed, unhooked from mEventHandler and set
							// to null, so a later screen has to open a new one.
							if (mNVSConnection != null) {
								mNVSConnection.DisConnect();
								mNVSConnection.RemoveMessageHandle(mEventHandler);
								mNVSConnection = null;
							}
							Intent intent = new Intent(mContext, AccountLoginActivity.class);
							startActivity(intent);
							mHandlerThread.getLooper().quit();
							finish();
						}
					})
					.setNegativeButton(R.string.Running_Background, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Running in the background sends the user to the home screen without
							// finishing this screen or disconnecting.
							Intent HomeIntent = new Intent(Intent.ACTION_MAIN);
							HomeIntent.addCategory(Intent.CATEGORY_HOME);
							startActivity(HomeIntent);
						}
					}).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onDestroy() {
		ValtaBexApplication.MyLog("i", "", "Kael : ListForMap :onDestroy");
		// Unhooks the event handler so the connection stops delivering messages to this instance.
		if (mNVSConnection != null) {
			mNVSConnection.RemoveMessageHandle(mEventHandler);
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes any notification posted with id 22222 when the screen becomes visible.
		mNotificationManager.cancel(22222);
		super.onStart();
	}

	@Override
	public void onPause() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Reads the top activity of the most recent task; the notification is posted only when
		// isSystemActivtiy returns false for it.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if (!ValtaBexApplication.isSystemActivtiy(cn)) {
			int dIcon = R.drawable.icon72;
			CharSequence tickerText = getText(R.string.app_name);
			long when = System.currentTimeMillis();
			Notification notification = new Notification(dIcon, tickerText, when);
			notification.defaults = Notification.DEFAULT_SOUND;

			Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
			NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			if ("RalnoRia".equals("AlarmSecur")
					|| "RalnoRia".equals("CloudAlarmCam")) {
				NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			} else {
				NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			}

			// NEW_TASK lets the login screen start from the notification, and FLAG_IMMUTABLE stops
			// other apps from filling in the wrapped intent.
			NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, NotifyIntent, PendingIntent.FLAG_IMMUTABLE);
			ValtaBexApplication.notifyInBackground(notification, contentIntent);
		}
		super.onPause();
	}

	public void onResume() {
		// Rows may have changed while the screen was hidden, so they are redrawn on return.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Clearing the flag lets the next relay key reply start the video again.
		isJumpToActivityFlag = false;
		ValtaBexApplication.MyLog("i", "", "Kael : ListForMap : onResume");
		super.onResume();
	}

	@Override
	public void onStop() {
		ValtaBexApplication.MyLog("i", "", "Kael : ListForMap : onStop");
		super.onStop();
	}
	private CameraMsgHandler mEventHandler;
	/**
	 * Runs on mHandlerThread's looper and receives both connection events and this class's own
	 * requests; any UI change is passed to mHandler.
	 */
	class CameraMsgHandler extends Handler implements Runnable {
		public CameraMsgHandler(Looper looper) {
			super(looper);
		}

		public void run() {
		}

		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("e", "zqa", "listformap1 handleMessage isFinishing" + isFinishing());
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 101: // connection closed
				ValtaBexApplication.MyLog("i", "", "Kael: NVS_CLOSE ListForMap: " + msg.arg1);
				mHandler.sendEmptyMessage(MSG_CLEAR_INTERNET_LIST);
				if (mNVSConnection != null) {
					mNVSConnection.DisConnect();
				}
				if (mNVSConnection != null) {
					mNVSConnection.RemoveMessageHandle(mEventHandler);
				}
				if (msg.arg1 == -102) { // connection seized by another login
					mHandler.sendEmptyMessage(MSG_USER_SEIZED);
				} else {
					mHandler.sendEmptyMessage(101);
				}

				break;
			case 104: // camera list received
				// Old rows are cleared so the rows rebuilt below replace them instead of being
				// skipped as duplicates by InternetListAdd.
				if (adapter != null) {
					mHandler.sendEmptyMessage(MSG_CLEAR_INTERNET_LIST);
				}
				NVT_list = functions.getNVTList(mNVSConnection);
				ValtaBexApplication.MyLog("i", "", "xxOrin-------Kael : NVT_List size :" + NVT_list.size());
				// An empty list shows a hint and still sends MSG_GET_NEW_CAMERA_INFO, which hides
				// the waiting dialog.
				if (NVT_list.size() != 0) {
					showNVTList();
				} else {
					mHandler.sendEmptyMessage(MSG_CAMERA_LIST_NULL);
					mHandler.sendEmptyMessage(MSG_GET_NEW_CAMERA_INFO);
				}
				break;
			case 115: // relay key received
				ValtaBexApplication.MyLog("e", "zqaflowx", "RequestRelayKey Received ");
				ValtaBexApplication.MyLog("i", "", "Kael:VIFS_MSG_RELAY_KEY");
				// Once VideoForMap has been started, further relay key replies are dropped until
				// onResume clears the flag.
				if (!isJumpToActivityFlag) {
					mRelayUserKey = new RelayUserKey();
					mRelayUserKey.Parse((byte[]) msg.obj);
					ValtaBexApplication.MyLog("e", "zqaflowx", "RequestRelayKey.ErrorCode " + mRelayUserKey.ErrorCode);
					// ErrorCode 0 starts the video through this same handler; any other code goes
					// to the UI as an error dialog.
					if (mRelayUserKey.ErrorCode == 0) {
						ValtaBexApplication.MyLog("e", "zqaflow", "Send Show Video");
						mEventHandler.sendEmptyMessage(MSG_SHOW_INTERNET_VIDEO);
					} else {
						Message m = new Message();
						m.what = MSG_REALYKEY_ERROR;
						m.arg1 = mRelayUserKey.ErrorCode;
						mHandler.sendMessage(m);
						log("mRelayUserKey.ErrorCode" + mRelayUserKey.ErrorCode);
					}
				}
				break;
			case 117: // offline warning received
				mOfflineWarning = new OfflineWarningDescriptor();
				mOfflineWarning.Parse((byte[]) msg.obj);
				ValtaBexApplication.MyLog("i", "",
						"Kael: Offline:" + mOfflineWarning.GroupName + ":" + mOfflineWarning.NVTid);
				Map<String, Object> WarnningMap = new HashMap<String, Object>();
				WarnningMap.put("log_name", mOfflineWarning.log_name);
				WarnningMap.put("in_port", mOfflineWarning.in_port);
				Date date = new Date();
				// time is in seconds, and getTimezoneOffset gives minutes behind UTC, so adding it
				// times 60 and formatting in the local zone prints the raw value as a UTC clock.
				// For example, in UTC+8 the offset is -480, so time 3600 becomes 3600 - 28800
				// seconds and prints as 01:00:00.
				WarnningMap.put("time",
						format.format(1000L * (mOfflineWarning.time + date.getTimezoneOffset() * 60)));
				WarnningMap.put("id", mOfflineWarning.id);
				WarnningMap.put("channel", mOfflineWarning.channel);
				WarnningMap.put("echo", mOfflineWarning.echo);
				// The icon id is stored, but the list adapter sets its own icon.
				WarnningMap.put("img", R.drawable.icon_local_alarm);
				mHandler.obtainMessage(MSG_OFFLINE_WARNING_DISPLAY, WarnningMap).sendToTarget();
				break;
			// Shows the waiting dialog on the UI thread, then asks the connection to update its
			// camera list; the list is read back when message 104 arrives.
			case MSG_GET_NVTLIST:
				mHandler.sendEmptyMessage(MSG_GET_NVTLIST);
				functions.updateNVTList(mNVSConnection);
				ValtaBexApplication.MyLog("i", "", "Kael:UpdateNVTList");
				break;
			// Converts the camera's external address with IntToIP and builds its IP row; arg1 is
			// the camera's index in NVT_list.
			case MSG_GET_LOCATION_THROUGH_IP:
				ValtaBexApplication.MyLog("i", "", "xxOrin-------MSG_GET_LOCATION_THROUGH_IP-");
				NVTInfo tmp = (NVTInfo) msg.obj;
				getLocationThroughIP(IntToIP(tmp.ExternalIp), tmp.NVTname, msg.arg1, tmp.NVTid);
				break;
			// Packs the relay key, the camera id and addresses, and the login values for
			// VideoForMap. If currentCamera is not a valid index, the camera extras are left out
			// and the activity still starts.
			case MSG_SHOW_INTERNET_VIDEO:
				ValtaBexApplication.MyLog("e", "zqaflow", "MSG_SHOW_INTERNET_VIDEO");
				Intent internetIntent = new Intent(mContext, VideoForMap.class);
				Bundle internetBundle = new Bundle();
				internetBundle.putString("mapFlag", "1");
				internetBundle.putParcelable("mRelayUserKey", mRelayUserKey);
				try {
					internetBundle.putInt("NVTid", NVT_list.get(currentCamera).NVTid);
				} catch (IndexOutOfBoundsException e) {
				}
				internetBundle.putString("account", account);
				try {
					internetBundle.putString("cameraID", "" + NVT_list.get(currentCamera).NVTid);
					internetBundle.putString("ExternalIp", "" + IntToIP(NVT_list.get(currentCamera).ExternalIp));
					internetBundle.putString("LocalIp", "" + IntToIP(NVT_list.get(currentCamera).LocalIp));
				} catch (IndexOutOfBoundsException e) {
					ValtaBexApplication.MyLog("i", "", "Kael:cameraID!!!");
				}
				internetBundle.putString("account", account);
				internetBundle.putString("groupID", carameGroupID);
				internetBundle.putString("password", password);
				internetIntent.putExtras(internetBundle);
				// Set before startActivity so that a relay key reply handled next is ignored.
				isJumpToActivityFlag = true;
				ValtaBexApplication.MyLog("e", "zqaflowx", "start VideoForMap activity start");
                startActivity(internetIntent);
				ValtaBexApplication.MyLog("e", "zqaflow", "start VideoForMap activity end");
				break;
			case MSG_REQUEST_RELAY_KEY:
				ValtaBexApplication.MyLog("e", "zqaflow", "MSG_REQUEST_RELAY_KEY");
				// The warning dialog is closed before connecting, whether the request came from
				// its title row or from a row's connect button.
				if (OfflineWarningDialog != null && OfflineWarningDialog.isShowing()) {
					OfflineWarningDialog.dismiss();
				}
				try {
					ValtaBexApplication.MyLog("e", "zqaflowx", "RequestRelayKey Start");
					// An invalid currentCamera throws IndexOutOfBoundsException here; the catch
					// reloads NVT_list and rebuilds the rows the same way message 104 does.
					mNVSConnection.RequestRelayKey(NVT_list.get(currentCamera));
					ValtaBexApplication.MyLog("e", "zqaflow", "RequestRelayKey End");
				} catch (IndexOutOfBoundsException e) {
					ValtaBexApplication.MyLog("e", "zqaflow", "RequestRelayKey Exception");
					e.printStackTrace();
					if (adapter != null) {
						mHandler.sendEmptyMessage(MSG_CLEAR_INTERNET_LIST);
					}
					NVT_list = functions.getNVTList(mNVSConnection);
					ValtaBexApplication.MyLog("i", "", "Kael : NVT_List size :" + NVT_list.size());
					if (NVT_list.size() != 0) {
						showNVTList();
					} else {
						mHandler.sendEmptyMessage(MSG_CAMERA_LIST_NULL);
						mHandler.sendEmptyMessage(MSG_GET_NEW_CAMERA_INFO);
					}
				}
				break;
			}
		}
	}
	
	public static String IntToIP(int intIP) {
		return String.valueOf((intIP) & 0xFF) + "." + String.valueOf(((intIP & 0xFFFF) >>> 8)) + "."
				+ String.valueOf(((intIP & 0xFFFFFF) >>> 16)) + "." + String.valueOf(((intIP) >>> 24));
	}

	/**
	 * Returns the default locale as a string such as "en_US" or "zh_CN"; the GPS request checks it
	 * with contains.
	 */
	public String getLocalLanguage() {
		Locale mLocale = Locale.getDefault();
		log("mLocale.toString():" + mLocale.toString());
		ValtaBexApplication.MyLog("i", "", "xxOrin-----------mLocale.toString():---" + mLocale.toString());
		return mLocale.toString();
	}
	/**
	 * Adapter over the group names and the per-group row lists, both held by reference;
	 * getChildView builds each row with its snapshot, location, alarm checkbox and the two buttons
	 * that drive the video and warning flows.
	 */
	public class WithMapAdapter extends BaseExpandableListAdapter {
		Context mContext;
		ArrayList<ArrayList<ArrayList<String>>> child;
		ArrayList<String> group;

		public WithMapAdapter(Context context, ArrayList<String> group,
				ArrayList<ArrayList<ArrayList<String>>> child) {
			mContext = context;
			this.group = group;
			this.child = child;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return child.get(groupPosition).get(childPosition);

		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// Group 0 is the internet group, which is the group MSG_GET_NEW_CAMERA_INFO creates;
			// the connect handler tests this value.
			int localOrInternet = groupPosition;
			ArrayList<String> tmp = child.get(groupPosition).get(childPosition);
			// Column 3, the camera id string, is used as the shown name, as the snapshot file name
			// and, through the CheckBox tag, as the id the alarm tasks parse as an int.
			String cameraName = tmp.get(3);
			LayoutInflater inflater = LayoutInflater.from(mContext);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.expandablelist_item, null);
			}
			TextView tmpCameraName = (TextView) convertView.findViewById(R.id.camera_name);
			TextView tmpCameraLocation = (TextView) convertView.findViewById(R.id.camera_location);
			AlarmLayout = (RelativeLayout) convertView.findViewById(R.id.AlarmLayout);
			ImageButton tmpAlarmDisplay = (ImageButton) convertView.findViewById(R.id.AlarmNotify);
			ImageButton buttonWifi = (ImageButton) convertView.findViewById(R.id.button1);
			buttonWifi.setVisibility(View.GONE);
			tmpCameraName.setMinHeight(50);
			tmpCameraName.setGravity(Gravity.CENTER);
			tmpCameraLocation.setMinHeight(50);
			tmpCameraLocation.setGravity(Gravity.CENTER);
			Button buttonConnect = (Button) convertView.findViewById(R.id.button4);
			// Default background, replaced below when a snapshot file decodes.
			buttonConnect.setBackgroundResource(R.drawable.account_no_snap);
			File sdCardDir = Environment.getExternalStorageDirectory();
			String tmpImagePath = sdCardDir.getPath() + "/" + SNAP_DIR_PATH + "/" + cameraName + ".jpg";
			ValtaBexApplication.MyLog("e", "zqa", "tmpImagePath: " + tmpImagePath);
			File f = new File(tmpImagePath);
			if (f.exists()) {
				ValtaBexApplication.MyLog("e", "zqa", "tmpImagePath exist: " + tmpImagePath);
				Drawable d = Drawable.createFromPath(tmpImagePath);
				if (d != null) {
					Bitmap b = ((BitmapDrawable) d).getBitmap();
					if (b != null) {
						// Snapshots are scaled to 120 by 120 without filtering, whatever their
						// aspect ratio.
						Bitmap bitmapResized = Bitmap.createScaledBitmap(b, 120, 120, false);
						if (bitmapResized != null)
							buttonConnect.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapResized));
					}
				}
			} else {
				// Falls back to a .png with the same base name when no .jpg exists.
				tmpImagePath = sdCardDir.getPath() + "/" + SNAP_DIR_PATH + "/" + cameraName + ".png";
				File altFile = new File(tmpImagePath);
				if (altFile.exists()) {
					ValtaBexApplication.MyLog("e", "zqa", "tmpImagePath exist: " + tmpImagePath);
					Drawable d = Drawable.createFromPath(tmpImagePath);
					if (d != null) {
						Bitmap b = ((BitmapDrawable) d).getBitmap();
						Bitmap bitmapResized = Bitmap.createScaledBitmap(b, 120, 120, false);
						buttonConnect.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapResized));
					}
				}
			}
			tmpCameraName.setText(cameraName);
			// A pending id in cameraIDtoLogin marks its row in red with the alarm text and is then
			// cleared, so only the first matching row drawn gets the mark.
			if (cameraIDtoLogin != null) {
				if (cameraIDtoLogin.length() > 0) {
					if (tmpCameraName.getText().equals(cameraIDtoLogin)) {
						TextView tmpTextView = (TextView) convertView.findViewById(R.id.textView2);
						tmpTextView.setText(getText(R.string.with_alarm));
						tmpTextView.setTextColor(Color.RED);
						cameraIDtoLogin = "";
					}
				}
			}

			CheckBox tmpBindAlarmButton = (CheckBox) convertView.findViewById(R.id.CheckBox1);
			// Only rows in a group whose name contains the internet label get a checkbox. It is
			// tagged with the camera id and checked against the alarm center on a new thread each
			// time the row is drawn.
			if (this.group.get(groupPosition).contains(getText(R.string.internet_indicator))) {
				tmpBindAlarmButton.setTag(tmpCameraName.getText());
				checkPhoneFromAlarmCenter(tmpBindAlarmButton);
			} else {
				tmpBindAlarmButton.setVisibility(View.INVISIBLE);
				TextView tmpText = (TextView) convertView.findViewById(R.id.textView1);
				tmpText.setVisibility(View.INVISIBLE);
			}
			tmpCameraLocation.setText(tmp.get(1));
			// The row and the connect button both carry the NVT_list index from column 2, which
			// the click handlers parse back.
			convertView.setTag(tmp.get(2));
			buttonConnect.setTag(tmp.get(2));
			ValtaBexApplication.MyLog("i", "", "Kael :tmp:" + tmp.get(0) + tmp.get(1) + tmp.get(2));
			// Column 2 must hold an integer, or Integer.parseInt throws while the row is drawn.
			final int childIndex = Integer.parseInt(tmp.get(2));
			ValtaBexApplication.MyLog("i", "",
					"Kael:In ChildView current:" + currentCamera + ":" + currentGroup);
			tmpAlarmDisplay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picks this camera and opens a full-screen dialog with a one-row title list
					// and the warning list, which shows every warning collected, not only this
					// camera's. The adapters are kept in fields so that new warnings refresh the
					// open list.
					currentCamera = childIndex;
					currentGroup = 1;
					ValtaBexApplication.MyLog("i", "", "Kael:In AlarmDisplay current:" + currentCamera + ":"
							+ currentGroup);
					OfflineWarningDialog = new Dialog(mContext, R.style.Dialog_Fullscreen);
					OfflineWarningDialog.setContentView(R.layout.collection_layout);

					TitleListView = (ListView) OfflineWarningDialog.findViewById(R.id.titleListView);
					mTitleAdapter = new OfflineWarningTitleAdapter(mContext);
					TitleListView.setAdapter(mTitleAdapter);

					OfflineWarningListView = (ListView)OfflineWarningDialog.findViewById(R.id.collectionListView);
					mOfflineAdapter = new OfflineWarningListAdapter(mContext);
					OfflineWarningListView.setAdapter(mOfflineAdapter);
					OfflineWarningDialog.show();

				}

			});
			buttonConnect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ValtaBexApplication.MyLog("e", "zqaflowx", "onClick");
					// A click acts only when the index or the group differs from the current pick.
					// In group 0 the pick is stored with group 1, so the group test stays true and
					// repeat clicks on the same row request a relay key again; clicking tag "2"
					// twice sends two requests. Group 1 only records the pick.
					if (currentCamera != Integer.parseInt(v.getTag().toString())
							|| currentGroup != localOrInternet) {
						if (localOrInternet == 0) {
							currentGroup = 1;
							currentCamera = Integer.parseInt(v.getTag().toString());
							mEventHandler.sendEmptyMessage(MSG_REQUEST_RELAY_KEY);
						} else if (localOrInternet == 1) {
							currentGroup = 0;
							currentCamera = Integer.parseInt(v.getTag().toString());
						}
					}
				}
			});
			tmpBindAlarmButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String cameraID = (String) v.getTag();
					ValtaBexApplication.MyLog("e", "zqa", "tmpBindAlarmButton click" + cameraID);
					// The CheckBox has already toggled when onClick runs, so checked means bind
					// and unchecked means unbind.
					if (((CheckBox) v).isChecked()) {
						bindPhoneToAlarmCenter((CheckBox) v);
					} else {
						unbindPhoneFromAlarmCenter((CheckBox) v);
					}
				}

			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return child.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return group.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
				ViewGroup parent) {
			// Builds a new header on each call without reusing convertView and hides it with GONE,
			// so no group title is visible.
			String name = group.get(groupPosition).toString();
			RelativeLayout ll = new RelativeLayout(mContext);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			ll.setLayoutParams(lp);
			TextView text = new TextView(mContext);
			text.setPadding(25, 0, 0, 0);
			text.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			text.setTextColor(Color.BLACK);
			text.setTextSize(26);
			text.setGravity(Gravity.CENTER_VERTICAL);
			text.setText(name);
			RelativeLayout.LayoutParams ap = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			ap.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ap.addRule(RelativeLayout.CENTER_VERTICAL);
			ll.addView(text);
			ll.setVisibility(View.GONE);
			return ll;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, which shift when rows are cleared and added again.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Prefers the telephony device id. A failure or a blank id falls back to the Wi-Fi MAC with
	 * colons replaced by "a", and any non-blank result gets the "thinkure_" prefix;
	 * "00:11:22:33:44:55" gives "thinkure_00a11a22a33a44a55", and null is returned when both are
	 * missing.
	 */
	public String getLocaldeviceId(Context _context) {
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		try {
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
		}
		ValtaBexApplication.MyLog("i", "", "Orin-----deviceId-----" + deviceId);
		if (null == deviceId || deviceId.trim().length() == 0) {
			WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			deviceId = wm.getConnectionInfo().getMacAddress();
			if (deviceId != null)
				deviceId = deviceId.replaceAll(":", "a");
		}
		if (null != deviceId && deviceId.trim().length() > 0) {
			deviceId = "thinkure_" + deviceId;
		}
		return deviceId;
	}

	/**
	 * Login values from the intent extras, set in EVENTHANDLER_OK; they stay null until then.
	 */
	private String carameGroupID;
	private String account;
	private String password;
	private String currentServerAddress;

	/**
	 * Asks the alarm center on a new thread whether this phone is bound to the tagged camera and
	 * posts the result to mHandler, which sets the box. A -3 reply triggers a refresh of the
	 * server lists from the name server and a retry against each listed alarm server.
	 */
	private void checkPhoneFromAlarmCenter(CheckBox v) {
		class CheckTargetTask implements Runnable {
			String cameraid;
			CheckBox vButton;

			CheckTargetTask(CheckBox v) {
				cameraid = (String) v.getTag();
				vButton = v;
			}

			@Override
			public void run() {
				int alarmretCheckResult;
				AlarmTargetAndroid alarmTargetAndroid = new AlarmTargetAndroid();
				alarmTargetAndroid.setGroupName(carameGroupID);
				alarmTargetAndroid.setDeviceID(ValtaBexApplication.getLocaldeviceId(mContext));
				alarmTargetAndroid.setCameraID(Integer.parseInt(cameraid));
				alarmTargetAndroid.setUserID(account);
				ValtaBexApplication.MyLog("i", "zqa", "Orin-----addtarget----"
						+ SystemParameterUtil.getAlarmServerIP(mContext) + " " + carameGroupID + " " + cameraid
						+ " " + account);
				ValtaBexApplication.MyLog("i", "zqa", "Orin-----checktarget----"
						+ SystemParameterUtil.getAlarmServerIP(mContext) + " " + carameGroupID + " " + cameraid
						+ " " + account);
				AlarmTargetManager alarmTargetManager = new AlarmTargetManager();
				alarmTargetManager.setServerIP(SystemParameterUtil.getAlarmServerIP(mContext));
				// The first attempt uses the stored alarm server; only -3 leads to the refresh
				// below, and -1 and -3 end as toasts without changing the box.
				alarmretCheckResult = alarmTargetManager.CheckAlarmTarget(alarmTargetAndroid, password);
				ValtaBexApplication.MyLog("i", "zqa",
						"checktarget result: " + alarmretCheckResult + " " + cameraid);
				if (alarmretCheckResult == -3) {
					ValtaBexApplication.MyLog("e", "zqa", "UpdateServiceConfigure");
					ServerListUpdator.UpdateServiceConfigure(
							SystemParameterUtil.getNameServerAddress(mContext), "fnc");
					int retStatusUpdate = ServerListUpdator.GetStatusUpdateServerList();
					ValtaBexApplication.MyLog("e", "zqa", "retStatusUpdate " + retStatusUpdate);
					// An update status of -1 skips the refresh, and the -3 result stands.
					if (retStatusUpdate != -1) {
						List<String> tmplist1 = new LinkedList<String>();
						List<String> tmplist2 = new LinkedList<String>();
						List<String> tmplist3 = new LinkedList<String>();
						List<String> tmplist4 = new LinkedList<String>();
						List<String> tmplist5 = new LinkedList<String>();
						ServerListUpdator.GetServerList(Long.valueOf(cameraid), tmplist1, tmplist2, tmplist3,
								tmplist4, tmplist5);
						// Each loop stores entry 0 on every pass, so a non-empty list leaves its
						// first address stored and an empty list stores nothing.
						if (tmplist1 != null) {
							for (int j = 0; j < tmplist1.size(); j++) {
								ValtaBexApplication.MyLog("e", "zqa", "tmplist1 " + j + ": " + tmplist1.get(j));
								SystemParameterUtil.setUpdateServerIP(getApplicationContext(),
										tmplist1.get(0));
							}
						}
						if (tmplist2 != null) {
							for (int j = 0; j < tmplist2.size(); j++) {
								ValtaBexApplication.MyLog("e", "zqa", "tmplist2 " + j + ": " + tmplist2.get(j));
								SystemParameterUtil.setServerIP(getApplicationContext(), tmplist2.get(0));
							}
						}
						if (tmplist3 != null) {
							for (int j = 0; j < tmplist3.size(); j++) {
								ValtaBexApplication.MyLog("e", "zqa", "tmplist3 " + j + ": " + tmplist3.get(j));
								SystemParameterUtil.setAlarmServerIP(getApplicationContext(),
										tmplist3.get(0));
							}
						}
						if (tmplist4 != null) {
							for (int j = 0; j < tmplist4.size(); j++) {
								ValtaBexApplication.MyLog("e", "zqa", "tmplist4 " + j + ": " + tmplist4.get(j));
								SystemParameterUtil.setPushServerIP(getApplicationContext(),
										tmplist4.get(0));
							}
						}
						if (tmplist5 != null) {
							for (int j = 0; j < tmplist5.size(); j++) {
								ValtaBexApplication.MyLog("e", "zqa", "tmplist5 " + j + ": " + tmplist5.get(j));
								SystemParameterUtil.setCloudServerIP(getApplicationContext(),
										tmplist5.get(0));
							}
						}
						// Tries the alarm servers in list order, storing each before the call and
						// stopping at the first reply other than -3; the last server tried stays
						// stored.
						for (int j = 0; j < tmplist3.size(); j++) {
							SystemParameterUtil.setAlarmServerIP(mContext, tmplist3.get(j));
							ValtaBexApplication.MyLog("i", "zqa", "Orin-----checktarget----"
									+ SystemParameterUtil.getAlarmServerIP(mContext) + " " + carameGroupID
									+ " " + cameraid + " " + account);
							AlarmTargetManager alarmTargetManager1 = new AlarmTargetManager();
							alarmTargetManager1.setServerIP(SystemParameterUtil.getAlarmServerIP(mContext));
							alarmretCheckResult = alarmTargetManager1.CheckAlarmTarget(alarmTargetAndroid,
									password);
							ValtaBexApplication.MyLog("i", "zqa", "checktarget result: " + alarmretCheckResult
									+ " " + cameraid);
							if (alarmretCheckResult != -3)
								break;
						}
					}
				}
				// 0 means registered, and the box gets checked (the message names are swapped).
				// -2 means not registered, and the box gets unchecked.
				if (alarmretCheckResult == 0) {
					Message msg = new Message();
					msg.what = MSG_CHECKED_SET_FALSE;
					msg.obj = vButton;
					mHandler.sendMessage(msg);
				} else if (alarmretCheckResult == -1) {
					mHandler.sendEmptyMessage(MSG_ALAEMRET_USERORPWD_ERROR);
				} else if (alarmretCheckResult == -2) {
					Message msg = new Message();
					msg.what = MSG_CHECKED_SET_TRUE;
					msg.obj = vButton;
					mHandler.sendMessage(msg);
				} else if (alarmretCheckResult == -3) {
					mHandler.sendEmptyMessage(MSG_ALAEMRET_PROBLEM);
				}
			}
		}
		CheckTargetTask CheckTarget = new CheckTargetTask(v);
		new Thread(CheckTarget).start();
	}

	/**
	 * Adds this phone as an alarm target for the tagged camera on a new thread. 0 and -2 only show
	 * a toast; -1 and -3 show a toast and uncheck the box, undoing the user's tick.
	 */
	public void bindPhoneToAlarmCenter(CheckBox v) {
		class AddTargetTask implements Runnable {
			String cameraid;
			CheckBox vButton;

			AddTargetTask(CheckBox v) {
				cameraid = (String) v.getTag();
				vButton = v;
			}

			@Override
			public void run() {
				int alarmretAddResult;
				AlarmTargetAndroid alarmTargetAndroid = new AlarmTargetAndroid();
				alarmTargetAndroid.setGroupName(carameGroupID);
				alarmTargetAndroid.setDeviceID(ValtaBexApplication.getLocaldeviceId(mContext));
				alarmTargetAndroid.setCameraID(Integer.parseInt(cameraid));
				alarmTargetAndroid.setUserID(account);
				ValtaBexApplication.MyLog("i", "zqa", "Orin-----addtarget----"
						+ SystemParameterUtil.getAlarmServerIP(mContext) + " " + carameGroupID + " " + cameraid
						+ " " + account);
				AlarmTargetManager alarmTargetManager = new AlarmTargetManager();
				alarmTargetManager.setServerIP(SystemParameterUtil.getAlarmServerIP(mContext));
				alarmretAddResult = alarmTargetManager.AddAlarmTarget(alarmTargetAndroid, password);
				ValtaBexApplication.MyLog("i", "zqa", "Orin----alarmretAddResult---" + alarmretAddResult);
				// -2 is reported as already registered, and the box stays checked.
				if (alarmretAddResult == -2) {
					mHandler.sendEmptyMessage(MSG_ALREADY_REGISTERED);
				} else if (alarmretAddResult == 0) {
					mHandler.sendEmptyMessage(MSG_REGISTERED_SUCCESS);
				} else if (alarmretAddResult == -3) {
					mHandler.sendEmptyMessage(MSG_ALAEMRET_PROBLEM);
					Message msg = new Message();
					msg.what = MSG_CHECKED_SET_TRUE;
					msg.obj = vButton;
					mHandler.sendMessage(msg);
				} else if (alarmretAddResult == -1) {
					mHandler.sendEmptyMessage(MSG_ALAEMRET_USERORPWD_ERROR);
					Message msg = new Message();
					msg.what = MSG_CHECKED_SET_TRUE;
					msg.obj = vButton;
					mHandler.sendMessage(msg);
				}
			}
		}
		AddTargetTask AddTarget = new AddTargetTask(v);
		new Thread(AddTarget).start();
	}

	/**
	 * Removes this phone as an alarm target on a new thread. 0 and -2 show a toast and leave the
	 * box unchecked; -1 and -3 show a toast and check the box again.
	 */
	private void unbindPhoneFromAlarmCenter(CheckBox v) {
		class RemoveTargetTask implements Runnable {
			String cameraid;
			CheckBox vButton;

			RemoveTargetTask(CheckBox v) {
				cameraid = (String) v.getTag();
				vButton = v;
			}

			@Override
			public void run() {
				int alarmretRemoveResult;
				AlarmTargetAndroid alarmTargetAndroid = new AlarmTargetAndroid();
				alarmTargetAndroid.setGroupName(carameGroupID);
				alarmTargetAndroid.setDeviceID(ValtaBexApplication.getLocaldeviceId(mContext));
				alarmTargetAndroid.setCameraID(Integer.parseInt(cameraid));
				alarmTargetAndroid.setUserID(account);
				ValtaBexApplication.MyLog("i", "zqa", "Orin-----removetarget----"
						+ SystemParameterUtil.getAlarmServerIP(mContext) + " " + carameGroupID + " " + cameraid
						+ " " + account);
				AlarmTargetManager alarmTargetManager = new AlarmTargetManager();
				alarmTargetManager.setServerIP(SystemParameterUtil.getAlarmServerIP(mContext));
				alarmretRemoveResult = alarmTargetManager.RemoveAlarmTarget(alarmTargetAndroid, password);
				ValtaBexApplication.MyLog("i", "zqa", "Orin----alarmretRemoveResult---"
						+ alarmretRemoveResult);
				if (alarmretRemoveResult == 0) {
					mHandler.sendEmptyMessage(MSG_REMOVETARGET_OK);
				} else if (alarmretRemoveResult == -1) {
					mHandler.sendEmptyMessage(MSG_TARGET_USERNAME_OR_PWD_ERROR);
					Message msg = new Message();
					msg.what = MSG_CHECKED_SET_FALSE;
					msg.obj = vButton;
					mHandler.sendMessage(msg);
				} else if (alarmretRemoveResult == -2) {
					mHandler.sendEmptyMessage(MSG_TARGET_NOT_EXIST);
				} else if (alarmretRemoveResult == -3) {
					mHandler.sendEmptyMessage(MSG_ALARMCENTER_NETWORK_OR_SERVER_PROBLEM);
					Message msg = new Message();
					msg.what = MSG_CHECKED_SET_FALSE;
					msg.obj = vButton;
					mHandler.sendMessage(msg);
				}
			}
		}
		RemoveTargetTask RemoveTarget = new RemoveTargetTask(v);
		new Thread(RemoveTarget).start();
	}

	/**
	 * Lists OfflineWarningList for the warning dialog, inflating a new row on every call; in_port
	 * picks the sensor label and the channel number is appended to it.
	 */
	public class OfflineWarningListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public OfflineWarningListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return OfflineWarningList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			view = mInflater.inflate(R.layout.warning_listview_layout, null);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			TextView log_name = (TextView) view.findViewById(R.id.name);
			TextView info = (TextView) view.findViewById(R.id.info);
			String tmpStr = null;
			// in_port and channel are parsed from their string form; values outside 0..15 leave
			// tmpStr null.
			switch (Integer.parseInt(OfflineWarningList.get(position).get("in_port").toString())) {
			case 0:
				tmpStr = getText(R.string.RCSOSKey) + "Channel:"
						+ Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
				break;
			case 1:
				tmpStr = getText(R.string.PIRMotionSensor) + " Channel:"
						+ Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
				break;
			case 2:
				tmpStr = getText(R.string.DoorSensor) + " Channel:"
						+ Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
				break;
			case 3:
				tmpStr = getText(R.string.SmokeDetector) + " Channel:"
						+ Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
				break;
			case 4:
				tmpStr = getText(R.string.GasDetector) + " Channel:"
						+ Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
				break;
			case 5:
				tmpStr = getText(R.string.IRPhotoBeamDetector) + " Channel:"
						+ Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
				break;
			case 6:
				tmpStr = getText(R.string.GlassBrokenSensor) + " Channel:"
						+ Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
				break;
			case 7:
				tmpStr = getText(R.string.WaterSensor) + " Channel:"
						+ Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
				break;
			case 8:
				tmpStr = getText(R.string.PanicButton) + " Channel:"
						+ Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
				break;
			case 9:
				tmpStr = getText(R.string.SOSMedicalHelp) + " Channel:"
						+ Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
				break;
			case 10:
				tmpStr = getText(R.string.HijackAlarm) + " Channel:"
						+ Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
				break;
			case 11:
				tmpStr = getText(R.string.MotionDetectionAlarm) + " Channel:"
						+ Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
				break;
			case 12:
				tmpStr = getText(R.string.Water_Detector) + " Channel:"
						+ Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
				break;
			case 13:
				tmpStr = getText(R.string.Vibration_Detector) + " Channel:"
						+ Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
				break;
			case 14:
				tmpStr = getText(R.string.CID_Detector) + " Channel:"
						+ Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
				break;
			case 15:
				tmpStr = getText(R.string.TEMP_Detector) + " Channel:"
						+ Integer.parseInt(OfflineWarningList.get(position).get("channel").toString());
				break;
			default:
				break;

			}
			log_name.setText(tmpStr);
			info.setText(OfflineWarningList.get(position).get("time").toString());
			// Every row gets the same unread icon, whatever img value is stored.
			img.setBackgroundResource(R.drawable.icon_not_read_alarm);

			return view;
		}
	}

	/**
	 * Single-row header for the warning dialog; tapping its text requests a relay key for
	 * currentCamera.
	 */
	private class OfflineWarningTitleAdapter extends BaseAdapter {// 标题栏部分
		private LayoutInflater mInflater;

		public OfflineWarningTitleAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			view = mInflater.inflate(R.layout.offline_warning_title_layout, null);
			TextView AllContact = (TextView) view.findViewById(R.id.ConnectCamera);
			AllContact.setText(R.string.Connect_Alarm_Camera);
			AllContact.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mEventHandler.sendEmptyMessage(MSG_REQUEST_RELAY_KEY);
				}

			});
			return view;
		}

	}
}
