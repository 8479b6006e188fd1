/*
 * Setup wizard step that checks the phone is on a Wi-Fi network whose SSID starts with 3gcam_,
 * connects to the camera at a fixed address, then fetches its Wi-Fi configuration and hands the
 * bytes to SetupWizardSettingActivity. Driver calls run on a HandlerThread through mEventHandler,
 * which also receives the driver's replies (codes 100, 201 and 226). Those replies reach the views
 * only by posting to mHandler on the main thread. The check step must succeed first, because only
 * a 201 success reply enables the next button and wires its click to the configuration request.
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
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ValtaBex.Core.CameraDetect;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.CameraInfo;
import com.ValtaBex.Core.VIF_DEF;

import java.util.ArrayList;

/**
 * CameraDetect notifies this activity through the two callbacks near the end, both of which are
 * empty.
 */
public class SetupWizardSettingOneActivity extends Activity implements VIF_DEF, CameraDetect.INotification {
	Context mContext = this;
	private Button btn_check, btn_next;
	private TextView showtext;
	private NotificationManager mNotificationManager;
	private WifiManager mWifiManager;
	private WifiInfo mWifiInfo;
	Functions functions = new Functions();
	Dialog Password_Dialog;
	Dialog getting_wifi_dialog;
	Dialog waitting_conntect;
	TextView waittingText;
	AnimationDrawable waitting_anim;
	private boolean Is_camera_list_null = true;
	ArrayList<String> group_item= new ArrayList<String>();
	ArrayList<ArrayList<CameraInfo>> child_item = new ArrayList<ArrayList<CameraInfo>>();
	private int currentCamera = -1;
	private ExpandableListView camera_list_view;
	private ConnectCameraMsgHandler mEventHandler;
	private HandlerThread mHandlerThread;
	/**
	 * The field is static, so all instances share one driver. Each onCreate replaces it, and
	 * onDestroy unregisters this instance's handler from whichever driver is current.
	 */
	public static CameraDriver mCameraDriver;
	String Password;
	/**
	 * This holds the bytes from a 226 reply between their arrival and their being put in the next
	 * screen's intent.
	 */
	byte[] mWIFIConfigByte;
	/**
	 * Local codes 1001–1011 and 2000–2001 share one switch with the driver's codes 100, 201 and
	 * 226 in ConnectCameraMsgHandler, so new codes must not collide with those values.
	 */
	final int MSG_CONNECT_NVS = 1001;
	final int MSG_CONNECT_TO_CAMERA = 1002;
	final int MSG_GET_WIFI_IMFORMATION = 1003;
	final int MSG_SHOW_WAITTING_DIALOG = 1004;
	final int MSG_DISMISS_WAITTING_DIALOG = 1005;
	final int MSG_START_ANIM = 1006;
	final int MSG_STOP_ANIM = 1009;
	final int FIND_NEW_CAMERA = 1007;
	final int SHOW_CAMERA_LIST = 1008;
	final int MSG_SHOW_GETTINT_WIFI_DIALOG = 1010;
	final int MSG_DISMISS_GETTING_WIFI_DIALOG = 1011;
	final int MSG_HANDLER_NEXT = 2000;
	final int MSG_CHECK_NET = 2001;
	CameraDetect cd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx"
				+ SystemParameterUtil.getSendLog(getApplicationContext()));
		// A flag of 1 is reset to 0 and the screen finishes without creating the driver, handler
		// thread or detector, so onDestroy finds those fields null.
		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
		} else {
			setContentView(R.layout.test);
			// The result is ignored here; the call is made for its dialog when the phone is not
			// yet on the camera's network.
			checkWifiConnext();
			btn_check = (Button) findViewById(R.id.check_connect);
			btn_next  = (Button) findViewById(R.id.next);
			showtext = (TextView)findViewById(R.id.show_text);
			showtext.setText(R.string.setup_wizard_text);
			btn_check.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (checkWifiConnext()) {
						// The connect request runs on the handler thread, while the waiting dialog
						// below is built on the main thread at the same time.
						mEventHandler.sendEmptyMessage(MSG_CONNECT_TO_CAMERA);
						waitting_conntect = new Dialog(mContext);
						waitting_conntect.requestWindowFeature(Window.FEATURE_NO_TITLE);
						waitting_conntect.setContentView(R.layout.waitting);
						ImageView waitting_image = (ImageView) waitting_conntect.findViewById(R.id.waitting_image);
						// waitting_anim now points at this dialog's drawable; later start and stop
						// messages act on whichever dialog assigned it last.
						waitting_anim = (AnimationDrawable) waitting_image.getDrawable();
						waittingText = (TextView) waitting_conntect.findViewById(R.id.waitting_text);
						waittingText.setText(R.string.connecting_to_camera);
						waitting_conntect.show();
						// Posting queues the start on the main looper, so it runs after this click
						// handler returns and the dialog is showing.
						mHandler.sendEmptyMessage(MSG_START_ANIM);
					}
				}
			});
			
			// If the constructor throws, the static field keeps its previous value, which is null
			// on first use, and the later null checks skip the driver.
			try {
				mCameraDriver = new CameraDriver();
				ValtaBexApplication.MyLog("i", "", "Orlen-----execute----" + mCameraDriver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// onLooperPrepared runs on the new thread before its loop starts, so mEventHandler is
			// assigned only some time after start() returns. Registering it with the driver routes
			// the driver's replies onto that thread.
			mHandlerThread = new HandlerThread("Message Handler Thread") {
				@Override
				protected void onLooperPrepared() {
					Looper looper = getLooper();
					if (looper != null) {
						mEventHandler = new ConnectCameraMsgHandler(looper);
					} else {
						ValtaBexApplication.MyLog("i", "", "Orlen---looper is null---");
					}
					if (mCameraDriver != null) {
						ValtaBexApplication.MyLog("i", "", "Orlen----execute-----add");
						mCameraDriver.AddMessageHandle(mEventHandler);
					}
				}
			};
			mHandlerThread.start();
			// The detector is a shared instance, and this screen registers itself as its listener
			// before starting detection.
			cd = CameraDetect.getInstance();
			cd.SetCameraNofity(this);
			cd.StartDetect();
			ValtaBexApplication.MyLog("i", "", "Orlen------Thread is start---");
		}
	}
	/**
	 * Returns true only when there is an active network and the Wi-Fi SSID starts with "3gcam_".
	 * In every other case it shows a dialog and returns false. The quotes that Android puts around
	 * a UTF-8 SSID are dropped before the comparison.
	 */
	public boolean checkWifiConnext() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		ValtaBexApplication.MyLog("i", "", "Orlen------mWifiManager-----");
		mWifiInfo = mWifiManager.getConnectionInfo();
		ValtaBexApplication.MyLog("i", "", "Orlen-----if------");
		// When no network of any kind is active, only the no-network dialog appears and the method
		// falls through to false.
		if (mConnectivityManager.getActiveNetworkInfo() != null) {
			ValtaBexApplication.MyLog("i", "", "Orlen------mConnectivityManger----!null---");
			ValtaBexApplication.MyLog("i", "", "Orlen----ssid---" + mWifiInfo.getSSID());
			ValtaBexApplication.MyLog("i", "", "Orlen----bssid---" + mWifiInfo.getBSSID());
			ValtaBexApplication.MyLog("i", "", "Orlen----ip----" + mWifiInfo.getIpAddress());
			ValtaBexApplication.MyLog("i", "", "Orlen----networkid---" + mWifiInfo.getNetworkId());
 			if (mWifiInfo.getSSID() != null) {
 				// Example: an SSID reported as "3gcam_01" with quotes becomes 3gcam_01 and passes,
 				// while "home" shows the reconnect dialog.
 				if (mWifiInfo.getSSID().replace("\"", "").startsWith("3gcam_")) {
 					ValtaBexApplication.MyLog("i", "", "Orlen----that is right---");
 					return true;
 				} else {
 					ValtaBexApplication.MyLog("i", "", "Orlen----connect wifi agin---");
 					AlertDialog.Builder mB = new AlertDialog.Builder(mContext).setTitle(R.string.setup_wizard_hint).setMessage(
					 																	R.string.setup_wizard_msg);
					// "sure" opens the system wireless settings; "No" only closes the dialog.
					mB.setPositiveButton("sure", new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
		 					startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
						}
					}).setNegativeButton("No", new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					mB.create().show();
 				}
 			} else {
				// A null SSID gets a settings prompt without a negative button.
				AlertDialog.Builder mx = new AlertDialog.Builder(mContext).setTitle(R.string.setup_wizard_hint).setMessage(
																									R.string.setup_wizard_wifi_hint);
				mx.setPositiveButton("sure", new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
				});
				mx.create().show();
			}
		} else {
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext).setTitle(R.string.Title_No_Available_Network)
																			.setMessage(R.string.Msg_No_Available_Network);
			mBuilder.setIcon(R.drawable.icon_hint);
			mBuilder.show();
		}
		return false;
	}
	/**
	 * Bound to the handler thread's looper, so each case, including driver calls, runs off the
	 * main thread. The run method is empty.
	 */
	class ConnectCameraMsgHandler extends Handler implements Runnable {
		public ConnectCameraMsgHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void run() {
		}
		@Override
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("e", "myu", "setupwizard1 handleMessage isFinishing"+isFinishing());
			// Messages that arrive after finish() are dropped, so late driver replies do not touch
			// a closing screen.
			if(!isFinishing()){
				switch (msg.what) {
					case MSG_CONNECT_NVS:
						ValtaBexApplication.MyLog("i", "", "Orlen-----cam");
						break;
					case MSG_CONNECT_TO_CAMERA:
						// The address, port and user name are fixed, so the phone must be on the
						// camera's own network, which checkWifiConnext tests for.
						mCameraDriver.ConnectCameraDirectly("192.168.78.1", 9996 , "admin", null , 0);
						break;
					case MSG_GET_WIFI_IMFORMATION:
						mCameraDriver.GetWifiConfig();
						break;
					// camera driver: connection result
					case 100:
						if (msg.arg1 == 0) {
							ValtaBexApplication.MyLog("i", "", "Orlen------connect success---");
						} else {
							ValtaBexApplication.MyLog("i", "", "Orlen------connect failed----");
						}
						break;
					// camera driver: direct camera connection result
					case 201:
						// The dialog and animation are closed through mHandler whatever the
						// result. A failure is only logged, so the check button stays enabled for
						// another try.
						mHandler.sendEmptyMessage(MSG_DISMISS_WAITTING_DIALOG);
						mHandler.sendEmptyMessage(MSG_STOP_ANIM);
						if (msg.arg1 == 0) {
							ValtaBexApplication.MyLog("i", "", "Orlen-----camera conn success");
							mHandler.sendEmptyMessage(MSG_HANDLER_NEXT);
						} else {
							ValtaBexApplication.MyLog("i", "", "Orlen-----check the net");
						}
						break;
					// camera driver: wifi configuration received
					case 226:
						// msg.obj is taken to be the byte array of the configuration.
						// jumpToWIfiSetting is then called from the handler thread.
						mWIFIConfigByte=(byte[]) msg.obj;
						jumpToWIfiSetting();
						break;
					default:
						break;
				}
			}
		}
	 }
	/**
	 * This posts the dialog and animation messages to mHandler, then starts the next screen with
	 * the stored bytes and finishes.
	 */
	private void jumpToWIfiSetting() {
		mHandler.sendEmptyMessage(MSG_DISMISS_GETTING_WIFI_DIALOG);
		mHandler.sendEmptyMessage(MSG_STOP_ANIM);
		Intent intent = new Intent(SetupWizardSettingOneActivity.this, SetupWizardSettingActivity.class);
		Bundle bundle = new Bundle();
	    bundle.putByteArray("WIFIConfigByte", mWIFIConfigByte);
	    intent.putExtras(bundle); 
		startActivity(intent);
		finish();
	}
	/**
	 * Created in a field initializer on the main thread, so it uses the main looper. Every case
	 * here touches views or dialogs and is skipped once the screen is finishing.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("e", "myu", "setupwizard2 handleMessage isFinishing"+isFinishing());
			if (!isFinishing()) {
				switch (msg.what) {
					case MSG_SHOW_WAITTING_DIALOG:
						// This needs waitting_conntect, which exists only after a check click that
						// passed checkWifiConnext.
						waitting_conntect.show();
						ValtaBexApplication.MyLog("i", "", "Orlen-------waitting dialog---");
						break;
					case MSG_DISMISS_WAITTING_DIALOG:
						waitting_conntect.dismiss();
						ValtaBexApplication.MyLog("i", "", "Orlen-------waitting dismiss--");
						break;
					case MSG_START_ANIM:
						// This starts the drawable of whichever waiting dialog was created most
						// recently.
						waitting_anim.start();
						break;
					case SHOW_CAMERA_LIST:
						waitting_anim.stop();
						camera_list_view.setVisibility(View.VISIBLE);
						break;
					case MSG_STOP_ANIM:
						waitting_anim.stop();
						break;
					// The success path: check is disabled, next is enabled, and next gets its only
					// click listener here. Before this, tapping next has no effect.
					case MSG_HANDLER_NEXT:
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage(R.string.setup_wizard_conn);
						builder.setTitle("Cam");
						builder.setPositiveButton("sure",new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
						builder.create().show();
						btn_check.setEnabled(false);
						btn_next.setEnabled(true);
						btn_next.setOnClickListener(new Button.OnClickListener(){
				              public void onClick(View arg0){
				            	  ValtaBexApplication.MyLog("i", "", "Orlen-----click---btn_next--");
				            	  // The reply comes back to mEventHandler as code 226, which moves
				            	  // on to SetupWizardSettingActivity.
				            	  mEventHandler.sendEmptyMessage(MSG_GET_WIFI_IMFORMATION);
				            	  getting_wifi_dialog = new Dialog(mContext);
				            	  getting_wifi_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				            	  getting_wifi_dialog.setContentView(R.layout.waitting);
				            	  ImageView waitting_image = (ImageView) getting_wifi_dialog.findViewById(R.id.waitting_image);
				            	  // waitting_anim is switched to this dialog's drawable, so a
				            	  // later MSG_STOP_ANIM stops this one.
				            	  waitting_anim = (AnimationDrawable) waitting_image.getDrawable();
				            	  waittingText = (TextView) getting_wifi_dialog.findViewById(R.id.waitting_text);
				            	  waittingText.setText(R.string.getting_wifi_setting);
				            	  getting_wifi_dialog.show();
				            	  mHandler.sendEmptyMessage(MSG_START_ANIM);
				              }
				        });
						break;
					case MSG_CHECK_NET:
						AlertDialog.Builder df = new AlertDialog.Builder(mContext);
						df.setMessage(R.string.setup_wizard_check);
						df.setTitle(R.string.setup_wizard_hint);
						df.setPositiveButton("sure", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
						df.create().show();
						break;
					case MSG_SHOW_GETTINT_WIFI_DIALOG:
						getting_wifi_dialog.show();
						break;
					case MSG_DISMISS_GETTING_WIFI_DIALOG:
						getting_wifi_dialog.dismiss();
						break;
				 
				}
			}
		}
	};
	/**
	 * Detection events are received but ignored on this screen.
	 */
	public void OnNewCameraDetected(CameraInfo camerainfo) {
	}
	public void OnCameraLost(CameraInfo camerainfo) {
	}
	/**
	 * This counts each char from 0 to 255 as 1 and any other as 3. Example: "ab中" gives 1 + 1 + 3
	 * = 5. A surrogate pair is visited twice and adds 6.
	 */
	public int getWordCount(String s) {
		int length = 0;
		for (int i = 0; i < s.length(); i++) {
			int ascii = Character.codePointAt(s, i);
			if (ascii >= 0 && ascii <= 255) {
				length += 1;
			} else {
				length += 3;
			}
		}
		return length;
	}
	@Override
	public void onStart() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// This cancels notification 22222 on every start, including returns from the wireless
		// settings opened by the dialogs.
		mNotificationManager.cancel(22222);
		super.onStart();
	}
	@Override
	public void onPause() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Only the foremost task is requested, and get(0) expects it to be present.
		ComponentName cn = (am.getRunningTasks(1)).get(0).topActivity;
		if (!ValtaBexApplication.isSystemActivtiy(cn)) {
			Notification notification = new Notification(R.drawable.icon72, getText(R.string.app_name), System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_SOUND;
			Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
			NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			if (new String("RalnoRia").equals("AlarmSecur") || new String("RalnoRia").equals("CloudAlarmCam")) {
				NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			} else {
				NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			}
			NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, NotifyIntent, PendingIntent.FLAG_IMMUTABLE);
			// Request code 0 with this launcher intent matches the PendingIntent built by the
			// other setup screens.
			ValtaBexApplication.notifyInBackground(notification, contentIntent);
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The driver drops this screen's handler and the handler thread ends with the screen.
		if (mCameraDriver != null)
			mCameraDriver.RemoveMessageHandle(mEventHandler);
		// quit() discards messages not yet handled, so a queued connect or configuration request
		// is dropped with the thread.
		if (mHandlerThread != null)
			mHandlerThread.quit();
		super.onDestroy();
	}
}
