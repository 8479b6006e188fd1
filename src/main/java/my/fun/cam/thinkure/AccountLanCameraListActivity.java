/*
 * Lists cameras the phone can reach and lets the user open or pick one. Reports come from the
 * CameraDetect singleton and from Wi-Fi scan results whose SSID carries a camera prefix; both feed
 * OnNewCameraDetected, which updates the shared static cameraListAll on the UI thread under
 * cameraListLock, while OnCameraLost removes entries the same way and the inner adapter renders
 * the list. OnClickRefreshList clears the lists, starts detection and a scan, and shows a wait
 * dialog that the handler dismisses on the first report or loss. Row clicks and buttons hand the
 * chosen camera to other screens through their static fields, or return it as an activity result
 * in associate mode, and onActivityResult rejoins the Wi-Fi network that was active before a
 * camera was opened.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ValtaBex.Core.CameraDetect;
import com.ValtaBex.Core.CameraInfo;
import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.NVTInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Implements CameraDetect.INotification so that OnClickRefreshList can register this instance to
 * receive OnNewCameraDetected and OnCameraLost.
 */
public class AccountLanCameraListActivity extends Activity  implements CameraDetect.INotification {
	static final int MY_STATUS_FIRST = 4001;
	static final int MY_STATUS_ERROR_ROUTER_INTERNET = 4002;
	static final int MY_STATUS_ERROR_WIFI_PASSWORD = 4003;
	static final int MY_STATUS_ERROR_CAMERA_PASSWORD = 4004;
	static final int MY_STATUS_ERROR_CAMERA_SETTING = 4005;

	/**
	 * Set by the caller before start. onCreate and getView read it: 0 selects the LAN row layout
	 * with connect buttons, 1 selects the associate layout, where tapping a row returns its camera
	 * ID as the result.
	 */
	public static int isAssociate = 0;
	/**
	 * With 0, onCreate registers the scan receiver that turns camera access points into rows. With
	 * 1, tapping a row selects that camera for AccountCameraAddActivity, and rows whose ID is in
	 * listUserCamera are marked as already added.
	 */
	public static int isAddSearch = 0;
	/**
	 * Camera IDs held as decimal strings, for example "12345", compared with each row's ID only in
	 * add-search mode.
	 */
	public static ArrayList<String> listUserCamera = new ArrayList<String>(); 
	private static int myStatus = MY_STATUS_FIRST;
	private static String wifiPassword = null;
	private static ScanResult wifiSelected = null;

	public static NVSConnection mNVSConnection = null;
	public static NVSConnection mNVSConnectionConnecting = null;
	public static boolean isConnected = false;

	public static NVTInfo nvtConnecting = null;
	dbHelper SQLHelper;
	SQLiteDatabase db;

	/**
	 * Static and rebuilt by every onCreate; it wraps the same list object as cameraListAll, so
	 * changes to that list appear once notifyDataSetChanged runs.
	 */
	private static AccountLanCameraListItemAdapter adapter = null;

	private static final Object ssidListLock = new Object();
	/**
	 * IDs already reported from scan results since the last refresh, so the repeated scan
	 * broadcasts for one access point add it only once; cleared by OnClickRefreshList.
	 */
	public static ArrayList<Long> addSSIDList= new ArrayList<Long>();
	
	private static final Object cameraListLock = new Object();
	/**
	 * Backing list of the adapter. Every change and every read in getView happens under
	 * cameraListLock, and rows found through an access point are placed at the front.
	 */
	public static ArrayList<CameraInfo> cameraListAll = new ArrayList<CameraInfo>();


	int addWifi = -1;

	/**
	 * True while a wait is pending; onPause dismisses the dialog and onResume shows it again while
	 * this is still set.
	 */
	private static boolean isProgress = false;
	/**
	 * Incremented when the user cancels the wait with back. The handler compares it with msg.arg2,
	 * which sendEmptyMessage leaves at 0, so the two match only until the first cancel; the match
	 * only affects logging.
	 */
	static int requestSeq = 0;

	private int isWifiPasswordOK = 0;

	private final String SNAP_DIR_PATH = "thinkure_/snap";

	private final static int MY_MESSAGE_DISPLAY_CAMERA_LIST = 33001;

	Functions functions = new Functions();

	/**
	 * Bound to the looper of the thread that builds the activity, the main thread, so it can touch
	 * views. Messages that arrive after finish() are ignored. The display message ends the wait
	 * and redraws the list, and both detection callbacks send it, so the first report or loss
	 * closes the dialog.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			ValtaBexApplication.MyLog("e", "myu", "accountlan handleMessage isFinishing" + isFinishing());

			if (isFinishing()) {
				return;
			}

			ValtaBexApplication.MyLog("mlog","myu","handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);

			switch (msg.what) {
			case MY_MESSAGE_DISPLAY_CAMERA_LIST: {

				ValtaBexApplication.MyLog("e","myu","MY_MESSAGE_DISPLAY_CAMERA_LIST");

				isProgress = false;
				setUIToWait(false);
				adapter.notifyDataSetChanged();
				break;
			}
			default:
				break;
			}

			if (msg.arg2 == requestSeq) {

				ValtaBexApplication.MyLog("e","myuflowa","handleMessage" + msg.what + " " + msg.arg1 + " " + mNVSConnection + " " + mNVSConnectionConnecting);
			}
		}  
	};

	/**
	 * Shows or hides the spinner-only wait dialog. Any open dialog is dismissed before a new one
	 * is shown, so at most one is on screen. This method leaves isProgress unchanged; callers set
	 * it.
	 */
	private void setUIToWait(boolean wait) {
		ValtaBexApplication.MyLog("e","myu","setUIToWait: " + wait + " " + progressDialog);
		if (wait) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));
			progressDialog = ProgressDialog.show(this, null, null);    
			progressDialog.setContentView(tmpLayout);

			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
					boolean keyb = false;
					// Only the first back press counts, not auto-repeats. It bumps requestSeq and
					// closes the dialog without touching isProgress.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						// back key cancels the pending request
						ValtaBexApplication.MyLog("e","myu","Cancel Request " + requestSeq);
						requestSeq++;
						progressDialog.dismiss();

						keyb = true;
					}		
					return keyb;
				}
			});

		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	private ProgressDialog progressDialog = null; 

	@Override
	protected void onPause() {
		super.onPause();

		// The dialog is dismissed here and rebuilt in onResume if isProgress is still true.
		setUIToWait(false);
	}

	@Override
	public void onResume() {
		super.onResume();

		if(isProgress) {
			setUIToWait(true);
		}
	}

	public static String IntToIP(int intIP)
	{
		String myIP = "";
		myIP += (intIP>>>24) + ".";
		myIP += ((0x00FFFFFF&intIP)>>>16) + ".";
		myIP += ((0x0000FFFF&intIP)>>>8) + ".";
		myIP += (0x000000FF&intIP) ;
		return myIP;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean nResult = true;
		// Detection is stopped before finishing so CameraDetect stops reporting to this screen.
		// Returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			CameraDetect.getInstance().StopDetect();
			this.finish();
		} else {
			nResult = super.onKeyDown(keyCode, event);
		}
		return nResult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        ValtaBexApplication.MyLog("e","myu","isAssociate "   + isAssociate);
        ValtaBexApplication.MyLog("e","myu", "handleUncaughtException onCreate xxx" 
        		             + SystemParameterUtil.getSendLog(AccountLanCameraListActivity.this.getApplicationContext()));
        // When the send-log flag is 1, it is reset to 0 and the screen closes at once without
        // building any layout or receivers.
        if (1 == SystemParameterUtil.getSendLog(AccountLanCameraListActivity.this.getApplicationContext())) {
        	ValtaBexApplication.MyLog("e","myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(AccountLanCameraListActivity.this.getApplicationContext(), 0);
			this.finish();
		}
        else
        {

		// Clears the record-list screen's static login fields whenever this screen opens.
		AccountCameraRecordListActivity.account = "";
		AccountCameraRecordListActivity.password = "";
		AccountCameraRecordListActivity.cameraID = "";  

		// The title feature must be requested before setContentView; Android rejects it
		// afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.account_lan_camera_list);

		// The static list may still hold rows from an earlier instance, so it is cleared under the
		// lock before the new adapter wraps it.
		synchronized (cameraListLock) {
			cameraListAll.clear();
			if (0 == isAssociate) {
				adapter = new AccountLanCameraListItemAdapter(this, R.layout.account_lan_camera_listitem, cameraListAll);
			} else {
				adapter = new AccountLanCameraListItemAdapter(this, R.layout.account_assoc_camera_listitem, cameraListAll);				
			}
		}
		ListView listView = (ListView) this.findViewById(R.id.listView1);
		listView.setAdapter(adapter);

		wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);  
		// Wi-Fi is turned on if it is off, since both the scan receiver and the camera access
		// point buttons need it.
		if (wifi.isWifiEnabled() == false) {  
			wifi.setWifiEnabled(true);  
		}

		// Only logs supplicant state changes and authentication errors; it does not change any
		// list or screen state.
		BroadcastReceiver b=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
	        	{
	        		ValtaBexApplication.MyLog("d","WifiReceiver",">>>>SUPPLICANT_STATE_CHANGED_ACTION<<<<<<");
	        		
	                SupplicantState supl_state=((SupplicantState)intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE));
	                switch(supl_state) {
	                case ASSOCIATED:ValtaBexApplication.MyLog("i","SupplicantState", "ASSOCIATED");
	                                break;
	                case ASSOCIATING:ValtaBexApplication.MyLog("i","SupplicantState", "ASSOCIATING");
	                                 break;
	                case COMPLETED:ValtaBexApplication.MyLog("i","SupplicantState", "Connected");
	                              break;
	                case DISCONNECTED:ValtaBexApplication.MyLog("i","SupplicantState", "Disconnected");
	                               break;                                                                                                      
	                case DORMANT:ValtaBexApplication.MyLog("i","SupplicantState", "DORMANT");
	                           break;
	                case FOUR_WAY_HANDSHAKE:ValtaBexApplication.MyLog("i","SupplicantState", "FOUR_WAY_HANDSHAKE");
	                             break;
	                case GROUP_HANDSHAKE:ValtaBexApplication.MyLog("i","SupplicantState", "GROUP_HANDSHAKE");
	                           break;
	                case INACTIVE:ValtaBexApplication.MyLog("i","SupplicantState", "INACTIVE");
	                       break;
	                case INVALID:ValtaBexApplication.MyLog("i","SupplicantState", "INVALID");
	                      break;
	                case SCANNING:ValtaBexApplication.MyLog("i","SupplicantState", "SCANNING");
	                            break;
	                case UNINITIALIZED:ValtaBexApplication.MyLog("i","SupplicantState", "UNINITIALIZED");
	                               break;
	                default:ValtaBexApplication.MyLog("i","SupplicantState", "Unknown");  

	                }
	                // -1 is the default when the broadcast carries no error extra, so it never
	                // matches ERROR_AUTHENTICATING.
	                int supl_error=intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
	                if(supl_error==WifiManager.ERROR_AUTHENTICATING)
	                {
	                    ValtaBexApplication.MyLog("i","ERROR_AUTHENTICATING", "ERROR_AUTHENTICATING!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
	                }

	            }
	        }
		};
		IntentFilter intentFilter=new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		registerReceiver(b, intentFilter);


		// The scan receiver is registered only outside add-search mode, so in that mode rows come
		// from CameraDetect alone, even though a scan is still started.
		if(0==isAddSearch) {
		BroadcastReceiver wifiReceiver = new BroadcastReceiver(){
			@Override  
			public void onReceive(Context context, Intent intent) {  
				try {
					// Each result whose SSID starts with one of four prefixes becomes a
					// CameraInfo. The digits after the prefix are its ID and apMode records which
					// prefix matched. Example: "3gcam_12345" gives substring(6) = "12345", so ID
					// 12345 and apMode -1. A suffix that is not a number throws, and the catch
					// below then skips the remaining results of that broadcast.
					for (int i = 0; i < wifi.getScanResults().size(); i ++) {

						ValtaBexApplication.MyLog("e","myu", "ssid: " + wifi.getScanResults().get(i).SSID);

						// camera access points carry the camera ID after the SSID prefix
						if (	wifi.getScanResults().get(i).SSID.startsWith("IoTGW_")
								||		wifi.getScanResults().get(i).SSID.startsWith("3gcam_")
								||   wifi.getScanResults().get(i).SSID.startsWith("RalnoRia_")  
								||	wifi.getScanResults().get(i).SSID.startsWith("AlarmSecur_")) {

							ValtaBexApplication.MyLog("e","myu","Camera ssid: " + wifi.getScanResults().get(i).SSID);

							CameraInfo tmpinfo = new CameraInfo();
							// A zero mIpAddress0 means no LAN address is known; getView and
							// OnNewCameraDetected test for it.
							tmpinfo.mNVSAddress = 0;
							tmpinfo.mIpAddress1 = 0;
							tmpinfo.mCameraType = 0;
							tmpinfo.mLocal = 0;
							if (wifi.getScanResults().get(i).SSID.startsWith("3gcam_")) {
								tmpinfo.apCap = wifi.getScanResults().get(i).capabilities;
								tmpinfo.apMode = -1;
								tmpinfo.mIpAddress0 = 0;								
								tmpinfo.mCameraID = Long.parseLong(wifi.getScanResults().get(i).SSID.substring(6));
							}
							else if (wifi.getScanResults().get(i).SSID.startsWith("RalnoRia_")) {
								tmpinfo.apCap = wifi.getScanResults().get(i).capabilities;
								tmpinfo.apMode = -2;
								tmpinfo.mIpAddress0 = 0;
								tmpinfo.mCameraID = Long.parseLong(wifi.getScanResults().get(i).SSID.substring("RalnoRia_".length()));
							}
							else if (wifi.getScanResults().get(i).SSID.startsWith("IoTGW_")) {    
								tmpinfo.apCap = wifi.getScanResults().get(i).capabilities;
								tmpinfo.apMode = -99;
								tmpinfo.mIpAddress0 = 0;
								tmpinfo.mCameraID = Long.parseLong(wifi.getScanResults().get(i).SSID.substring(6));
							}
							else if (wifi.getScanResults().get(i).SSID.startsWith("AlarmSecur_")) {
								tmpinfo.apCap = wifi.getScanResults().get(i).capabilities;
								tmpinfo.apMode = -3;
		        				tmpinfo.mIpAddress0 = 0;
		        				tmpinfo.mCameraID = Long.parseLong(wifi.getScanResults().get(i).SSID.substring("AlarmSecur_".length()));
							}

							// Checks the ID against those already reported since the last refresh;
							// only a new ID is recorded and passed on.
							boolean isExistSSID = false;
							synchronized (ssidListLock) {	
								for (int iSSID = 0; iSSID < addSSIDList.size(); iSSID++)		
								{
									if (addSSIDList.get(iSSID) == tmpinfo.mCameraID)
									{
										isExistSSID = true;
										break;
									}
								}
							}
                            if (!isExistSSID) {
                            	
                            	synchronized (ssidListLock) {
    								addSSIDList.add(tmpinfo.mCameraID);
    							}
                            	
                            	// Scan results take the same merge path as CameraDetect reports.
                            	OnNewCameraDetected(tmpinfo);
                            }
						}
					}
				}
				catch (Exception e) {
					ValtaBexApplication.MyLog("e","myu", "wifi ssid onReceive", e);
				}  
			}
		};
		registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		}

		BroadcastReceiver networkReceiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				boolean connected = info.isConnected();
				if (connected) {
					WifiInfo wifiInfo = wifi.getConnectionInfo();
					int wIpAddress = wifiInfo.getIpAddress();
					String ip = String.format("%d.%d.%d.%d", (wIpAddress & 0xff),(wIpAddress >> 8 & 0xff),(wIpAddress >> 16 & 0xff),(wIpAddress >> 24 & 0xff));
				}
			}

		};
		registerReceiver(networkReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

		// onCreate already runs on the UI thread, so the refresh runs right away, and only if the
		// screen is not finishing.
		runOnUiThread(new Runnable(){
			public void run() {						
				if (!isFinishing()) {
					OnClickRefreshList(null);			
				}
			}
		});
		}
	}

	/**
	 * Starts a fresh search. Both lists are cleared so every camera is reported again, and this
	 * instance is set as the listener before detection starts so the reports come here. The dialog
	 * stays until the handler gets its first display message.
	 */
	public void OnClickRefreshList(View v) {

		AccountLanCameraListActivity.isProgress = true;
		setUIToWait(true);

		synchronized (ssidListLock) {	
			addSSIDList.clear();
		}

		synchronized (cameraListLock) {
			cameraListAll.clear();
		}
		adapter.notifyDataSetChanged();
		
		CameraDetect.getInstance().SetCameraNofity(this);
		CameraDetect.getInstance().StartDetect();
		wifi.startScan();
		
	}

	public void OnClickBack(View v) {
		CameraDetect.getInstance().StopDetect();
		finish();
	}

	/**
	 * Resolved in onCreate and used by the receivers and the refresh.
	 */
	private WifiManager wifi = null;
	/**
	 * The connection active when a connect or Wi-Fi button was tapped; onActivityResult uses it to
	 * return to that network.
	 */
	private static WifiInfo lastWifiInfo = null;


	/**
	 * Runs for any returning screen. It returns early when no connection was saved, when the saved
	 * SSID contains "unknown ssid" (no network) or when the phone is already back on it. Otherwise
	 * it waits on a background thread while the saved network is re-enabled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (lastWifiInfo == null ) {    
			return;   
		}
		if (lastWifiInfo.getSSID().contains("unknown ssid")) {    
			return;   
		}

		ValtaBexApplication.MyLog("e","myu","lastWifiInfo.getSSID() " + lastWifiInfo.getSSID());
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);      
		if(wifi.getConnectionInfo()!=null){      
			if (lastWifiInfo.getSSID().equals(wifi.getConnectionInfo().getSSID())) {    
				return;   
			}
		}

		// reconnect to the network that was active before the camera screen
		isProgress = true;
		setUIToWait(true);

		new Thread(new Runnable() {
			public void run() {

				// Picks the first saved network whose SSID matches or contains the saved one.
				// enableNetwork with true also disables the other saved networks, so the phone
				// leaves the camera access point.
				ArrayList<WifiConfiguration> tmpList = (ArrayList<WifiConfiguration>)wifi.getConfiguredNetworks();
				for (int i = 0; i < tmpList.size(); i++) {

					ValtaBexApplication.MyLog("e","myu","a tmpList.get(i).SSID: " + tmpList.get(i).SSID);

					if (   (tmpList.get(i).SSID.equals(lastWifiInfo.getSSID()))
							||	(tmpList.get(i).SSID.contains(lastWifiInfo.getSSID())) )				

					{										
						boolean renable = wifi.enableNetwork(tmpList.get(i).networkId, true);    
						ValtaBexApplication.MyLog("e","myu","wifi.enableNetwork renable " + renable);
						break;
					}
				}	

				// Polls for up to 20 × 500 ms = 10 s until the saved network reaches COMPLETED.
				// This Runnable runs on its own thread, so the main thread stays free during the
				// wait.
				int tmpCount = 20;  
				while (tmpCount > 0) {
					tmpCount--;
					WifiInfo tmpInfo = wifi.getConnectionInfo();
					ValtaBexApplication.MyLog("e","myu","tmpInfo " + tmpInfo.getSSID() + " " + tmpInfo.getSupplicantState().toString());

					if (tmpInfo != null) {						
						if (     (tmpInfo.getSSID().contains(lastWifiInfo.getSSID()))						
								&&  (tmpInfo.getSupplicantState() == SupplicantState.COMPLETED) ) {	
							break;						
						}				
					}	
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}	
				}

				// Screen changes must run on the UI thread. cameraAP holds the access point name
				// the buttons stored, empty for plain LAN rows, so after an access point session
				// the list is closed.
				runOnUiThread(new Runnable() {
					public void run() {
				isProgress = false;
				setUIToWait(false);

				if (AccountCameraVideoActivity.cameraAP.length() > 0) {
					CameraDetect.getInstance().StopDetect(); 
					AccountLanCameraListActivity.this.finish();
				}
					}
				});
			}
		}).start();
	}

	/**
	 * May be called by CameraDetect or by the scan receiver; the list is changed only inside the
	 * UI-thread runnable.
	 */
	@Override
	public void OnNewCameraDetected(CameraInfo cameraInfo) {

		ValtaBexApplication.MyLog("e","myu","OnNewCameraDetected " + cameraInfo.mCameraID);

		runOnUiThread(new Runnable() {
			public void run() {
		boolean isUpdated = false;
		synchronized (cameraListLock) {				
			// Two merge cases for a row with the same ID. If the listed row came from LAN
			// detection (apMode 0) and the report is from an access point, the row takes that
			// apMode and moves to the top. If the listed row has no IP and the report has one, the
			// report replaces it in place and keeps the old apMode. Example: LAN row ID 7 at index
			// 2 and a scan report ID 7 with apMode -1 give the row apMode -1 at index 0, still
			// showing its IP.
			if (cameraListAll.size() != 0) {

				for (int i = 0; i < cameraListAll.size(); i++) {
					if (cameraListAll.get(i).mCameraID == cameraInfo.mCameraID) {
						CameraInfo listInfo = cameraListAll.get(i);
						if (    (listInfo.apMode == 0) 
								&& (cameraInfo.apMode != 0)) {
							ValtaBexApplication.MyLog("e","myu","add apmode");
							listInfo.apMode = cameraInfo.apMode;							
							// Inserting at 0 shifts the old row from i to i + 1, which is why that
							// index is removed.
							cameraListAll.add(0, listInfo);
							cameraListAll.remove(i + 1);
							isUpdated = true;
							break;
						}
						else if (    (listInfo.mIpAddress0 == 0)
								&& (cameraInfo.mIpAddress0 != 0)) {
							cameraInfo.apMode = listInfo.apMode;
							cameraListAll.set(i, cameraInfo);
							isUpdated = true;
							break;
						}
					}
				}
			}
			// A report not consumed by either merge case is added as a new row.
			if (!isUpdated) {
				// cameras found through their access point go to the top
				if (cameraInfo.apMode != 0) {
					cameraListAll.add(0, cameraInfo);
				}
				else {
					cameraListAll.add(cameraInfo);
				}
			}
		}
		adapter.notifyDataSetChanged();
			}
		});

		// Posted after the runnable to the same main-thread queue, so the redraw and the end of
		// the wait follow the list update.
		handler.sendEmptyMessage(MY_MESSAGE_DISPLAY_CAMERA_LIST);
	}

	/**
	 * Removes only the first row with the lost ID, on the UI thread, then ends the wait like a new
	 * report.
	 */
	@Override
	public void OnCameraLost(CameraInfo cameraInfo) {

		ValtaBexApplication.MyLog("e","myu","OnCameraLost " + cameraInfo.mCameraID);

		runOnUiThread(new Runnable() {
			public void run() {
		synchronized (cameraListLock) {
			ListIterator<CameraInfo> iter = cameraListAll.listIterator();
			while (iter.hasNext()) {
				CameraInfo cinfo = iter.next();
				if (cinfo.mCameraID == cameraInfo.mCameraID) {
					iter.remove();
					break;
				}
			}
		}
		adapter.notifyDataSetChanged();
			}
		});
		handler.sendEmptyMessage(MY_MESSAGE_DISPLAY_CAMERA_LIST);
	}

	public CameraInfo cameraConnecting = null;

	/**
	 * Inner class so row handlers can reach the activity's methods and fields. cameraList is the
	 * same list object as cameraListAll.
	 */
	class AccountLanCameraListItemAdapter extends ArrayAdapter<CameraInfo> {

		List<CameraInfo>cameraList=null;
		AccountLanCameraListItemAdapter myThis = this;


		public AccountLanCameraListItemAdapter(Context context, int textViewResourceId,
				List<CameraInfo> objects) {
			super(context, textViewResourceId, objects);

			cameraList = objects;	
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int p = position;
			LayoutInflater inflater=LayoutInflater.from(getContext());
			// A recycled row keeps its layout; a new one is inflated from the layout that matches
			// isAssociate.
			if(convertView==null)
			{  
				if (0 == isAssociate) {
					convertView = inflater.inflate(R.layout.account_lan_camera_listitem, null);
				} else {
					convertView = inflater.inflate(R.layout.account_assoc_camera_listitem, null);				
				}
			}

			String cameraIP = "";
			String cameraID = "";
			String cameraAP = "";
			String cameraAPCap = "";
			// The position is checked under the list lock; rows outside the list keep empty
			// strings.
			synchronized (cameraListLock) {
				// The position is checked under the list lock. Out-of-range rows keep empty strings.
				if (    (cameraList != null) 
						&& (position < cameraList.size()) ) {
					cameraIP = IntToIP(cameraList.get(position).mIpAddress0);
					cameraID = "" + cameraList.get(position).mCameraID;
					TextView textName = (TextView)convertView.findViewById(R.id.textView3);
					textName.setText("" + cameraList.get(position).mCameraID);

					TextView textIP = (TextView)convertView.findViewById(R.id.textView2);
					// The IP and AP lines are hidden first because recycled rows may still show a
					// previous camera's values; each branch below shows only what applies.
					textIP.setVisibility(View.GONE);
					TextView textAP = (TextView)convertView.findViewById(R.id.textView8);
					textAP.setVisibility(View.GONE);

					FrameLayout layoutLeft = (FrameLayout) convertView.findViewById(R.id.layoutLeft);
					
					final String myCameraIPTmp = cameraIP;
					final String myCameraIDTmp = cameraID;
					if (1 == isAddSearch) {
						// Marks the row when its ID, as a decimal string, is in listUserCamera.
						for (int i = 0; i < listUserCamera.size(); i++) {
							if (listUserCamera.get(i).equals(cameraID)) {
								textName.setText(cameraID + " " + getText(R.string.my_already_added));
								break;
							}
						}

						layoutLeft.setVisibility(View.GONE);
						// Tapping the row hands its ID and LAN address to AccountCameraAddActivity
						// and closes this screen.
						convertView.setOnClickListener(new Button.OnClickListener() {
							public void onClick(View v) {
								ValtaBexApplication.MyLog("mlog","myu", "AccountLanCameraList convertView onClick ");

								AccountCameraAddActivity.myLanCameraSelect = myCameraIDTmp;
								AccountCameraAddActivity.myLanCameraAddress = myCameraIPTmp;
								AccountLanCameraListActivity.this.finish();
							}   
						});

					} else {

					if (0 == isAssociate) {
						layoutLeft.setVisibility(View.VISIBLE);

						// The apMode values are set by the scan receiver: -1 for 3gcam, -2 for
						// RalnoRia, -3 for AlarmSecur and -99 for IoTGW. Detection reports use 0,
						// which falls to the plain LAN branch. An AP camera with a non-zero IP
						// shows both its LAN address and its AP name.
						if (cameraList.get(position).apMode == -1) {
							// With no LAN address only the access point name is shown; the button
							// then offers only the access point route.
							if (cameraList.get(position).mIpAddress0 == 0) {
								textAP.setText(getText(R.string.wifiap) + ": 3gcam_" + cameraList.get(position).mCameraID);								
								cameraAP = "3gcam_" + cameraList.get(position).mCameraID;
								cameraAPCap = cameraList.get(position).apCap;
								
								textAP.setVisibility(View.VISIBLE);
							}
							else {
								textIP.setText ("IP: " + IntToIP(cameraList.get(position).mIpAddress0) + "(" + getText(R.string.LAN) + ")");
								textAP.setText(getText(R.string.wifiap) + ": 3gcam_" + cameraList.get(position).mCameraID);
								textIP.setVisibility(View.VISIBLE);
								textAP.setVisibility(View.VISIBLE);
								
								cameraAP = "3gcam_" + cameraList.get(position).mCameraID;
								cameraAPCap = cameraList.get(position).apCap;
							}
						}
						else if (cameraList.get(position).apMode == -2 /* RalnoRia */) {
							if (cameraList.get(position).mIpAddress0 == 0) {
								
								textAP.setText(getText(R.string.wifiap) + ": RalnoRia_" + cameraList.get(position).mCameraID);
								textAP.setVisibility(View.VISIBLE);
								cameraAP = "RalnoRia_" + cameraList.get(position).mCameraID;
								cameraAPCap = cameraList.get(position).apCap;
							}
							else {
								textIP.setText ("IP: " + IntToIP(cameraList.get(position).mIpAddress0) + "(" + getText(R.string.LAN) + ")");
								textAP.setText(getText(R.string.wifiap) + ": RalnoRia_" + cameraList.get(position).mCameraID);
								
								textIP.setVisibility(View.VISIBLE);
								textAP.setVisibility(View.VISIBLE);
								
								cameraAP = "RalnoRia_" + cameraList.get(position).mCameraID;
								cameraAPCap = cameraList.get(position).apCap;
							}							
						}
						else if (cameraList.get(position).apMode == -3) {
							if (cameraList.get(position).mIpAddress0 == 0) {
								textAP.setText(getText(R.string.wifiap) + ": AlarmSecur_" + cameraList.get(position).mCameraID);
								textAP.setVisibility(View.VISIBLE);
								cameraAP = "AlarmSecur_" + cameraList.get(position).mCameraID;
								cameraAPCap = cameraList.get(position).apCap;
							}
							else {
								textIP.setText ("IP: " + IntToIP(cameraList.get(position).mIpAddress0) + "(" + getText(R.string.LAN) + ")");
								textAP.setText(getText(R.string.wifiap) + ": AlarmSecur_" + cameraList.get(position).mCameraID);
								
								textIP.setVisibility(View.VISIBLE);
								textAP.setVisibility(View.VISIBLE);
								
								cameraAP = "AlarmSecur_" + cameraList.get(position).mCameraID;
								cameraAPCap = cameraList.get(position).apCap;
							}
						}
						else if (cameraList.get(position).apMode == -99) {
							// INVISIBLE keeps the left layout's space while hiding it for gateway
							// rows.
							layoutLeft.setVisibility(View.INVISIBLE);
							textAP.setText(getText(R.string.wifiap) + ": IoTGW_" + cameraList.get(position).mCameraID);							
							textAP.setVisibility(View.VISIBLE);
							cameraAP = "IoTGW_" + cameraList.get(position).mCameraID;
							cameraAPCap = cameraList.get(position).apCap;
						}
						else {
							textIP.setText ("IP: " + IntToIP(cameraList.get(position).mIpAddress0) + "(" + getText(R.string.LAN) + ")");
							textIP.setVisibility(View.VISIBLE);
						}
					}
					}
				}
			}

			// The final copies let the click handlers use this row's values after getView returns.
			// Rows outside the list still get handlers, with empty strings.
			if (0 == isAssociate) {

				ValtaBexApplication.MyLog("mlog","myu","cameraIP cameraID cameraAP " + cameraIP + " " + cameraID + " " + cameraAP + " " + cameraAPCap);

				final String cameraIP_ = cameraIP;
				final String cameraID_ = cameraID;
				final String cameraAP_ = cameraAP;
				final String cameraAPCap_ = cameraAPCap;
				// Connect with mode 0: the current connection is saved first so onActivityResult
				// can restore it when the video screen returns with request 98765.
				Button buttonConnect = (Button)convertView.findViewById(R.id.button4);   
				buttonConnect.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {

						WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);  
						lastWifiInfo = wifi.getConnectionInfo();

						ValtaBexApplication.MyLog("e","myu","Click connectMode 0 cameraIP cameraID cameraAP " + cameraIP_ + " " + cameraID_ + " " + cameraAP_);

						AccountCameraVideoActivity.connectMode = 0;

						AccountCameraVideoActivity.cameraIP = cameraIP_;				 
						AccountCameraVideoActivity.cameraID = cameraID_;				
						AccountCameraVideoActivity.cameraAP = cameraAP_;
						AccountCameraVideoActivity.cameraSelectedCapabilities = cameraAPCap_;

						AccountCameraVideoActivity.isRecPlay = 0;  
						AccountCameraVideoActivity.isHD_SD_First = 0;  

						Intent intent = new Intent(AccountLanCameraListActivity.this, AccountCameraVideoActivity.class);   
						AccountLanCameraListActivity.this.startActivityForResult(intent, 98765);   
					}   
				});

				Button buttonWifi = (Button)convertView.findViewById(R.id.button1);   
				// Hidden by default since rows are recycled; shown only when the row has an access
				// point name.
				buttonWifi.setVisibility(View.GONE);
				if (cameraAP.length() > 0) {
					buttonWifi.setVisibility(View.VISIBLE);
				buttonWifi.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						// For gateway rows, the Wi-Fi setup screen gets a fixed account marker and
						// the access point name under the "password" key, and the current
						// connection is saved here and in AccountCameraListActivity. Other access
						// point rows open the video screen with mode 1.
						if (cameraList.get(p).apMode == -99) {

							WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);  
							lastWifiInfo = wifi.getConnectionInfo();
							AccountCameraListActivity.lastWifiInfo = wifi.getConnectionInfo();
							addWifi = 0;  

							Intent newIntent = new Intent(AccountLanCameraListActivity.this, AccountCameraAddWifiActivity.class);   
							Bundle bundle = new Bundle();
							bundle.putString("account", "XXXmygatwayXXX");
							bundle.putString("password", cameraAP_);
							newIntent.putExtras(bundle);
							startActivityForResult(newIntent, 223344);     
						}
						else {
							WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);  
							lastWifiInfo = wifi.getConnectionInfo();

							ValtaBexApplication.MyLog("e","myu","Click connectMode 1 cameraIP cameraID cameraAP " + cameraIP_ + " " + cameraID_ + " " + cameraAP_);

							AccountCameraVideoActivity.connectMode = 1;

							AccountCameraVideoActivity.cameraIP = cameraIP_;				 
							AccountCameraVideoActivity.cameraID = cameraID_;				
							AccountCameraVideoActivity.cameraAP = cameraAP_;
							AccountCameraVideoActivity.cameraSelectedCapabilities = cameraAPCap_;
									
							AccountCameraVideoActivity.isRecPlay = 0;  
							AccountCameraVideoActivity.isHD_SD_First = 0;  

							Intent intent = new Intent(AccountLanCameraListActivity.this, AccountCameraVideoActivity.class);   
							AccountLanCameraListActivity.this.startActivityForResult(intent, 98765);
						}
					}
				});
				}


			}

			// In associate mode, tapping a row returns result code 99999 with the ID under
			// "CameraID" and closes the screen.
			if (1 == isAssociate) {
				final String cameraIDTmp = cameraID;
				convertView.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						ValtaBexApplication.MyLog("e","myu","isAssociate onClick");

						Bundle bundle = new Bundle();
						bundle.putString("CameraID", cameraIDTmp);

						Intent intentExit = new Intent();
						intentExit.putExtras(bundle);							
						AccountLanCameraListActivity.this.setResult(99999, intentExit); 
						AccountLanCameraListActivity.this.finish();	
					}   
				});
			}
			return convertView;
		}
	}
}
