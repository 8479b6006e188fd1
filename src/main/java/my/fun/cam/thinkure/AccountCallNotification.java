/*
 * Runs the full-screen screen for an incoming doorbell call or alarm push. onCreate takes the
 * intent action (one marker character, then JSON), looks up the camera's name and location in the
 * local database, and then shows a ringing, hung-up or received view. A ring starts ringtone and
 * vibration, a 60-second timeout and a background download of the event's clip, which the handler
 * later plays in a VLC surface. The accept buttons send RequestAnswerDoorBell on a worker thread
 * and open the realtime camera activity, and that activity's result finishes this one. A random
 * token stored in settings and polled every 500 ms makes an instance finish once the stored token
 * differs from its own.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.doorbellclient.doorbellclient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

import my.fun.cam.util.VLCInstance;

import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.Media;

public class AccountCallNotification extends Activity {
	/**
	 * Set to true when either accept button starts a request; it is static, so every instance
	 * shares it.
	 */
	private static boolean isProgress = false;
	/**
	 * Base directory for clip files; DownloadVideo and the handler's playback branch must build
	 * the same path from it.
	 */
	private static final String SDPath = ValtaBexApplication.getSDcardPath();
	private ProgressDialog progressDialog = null;
	/**
	 * Static counter that matches accept replies to the current request. Each accept worker
	 * increments it and stamps msg.arg2, and pressing back on the wait dialog increments it again.
	 * The handler acts on MY_MESSAGE_ACCEPT_CALL only when arg2 still equals it. Example: the
	 * worker sets it to 5 and the user presses back, making it 6, so the reply with arg2 5 is
	 * dropped.
	 */
	static int requestSeq = 0;
	SQLiteDatabase db;
	dbHelper SQLHelper;
	/**
	 * Static ringtone player shared by playRing and stopRing, so any instance can stop a ring that
	 * another instance started.
	 */
	static MediaPlayer mMediaPlayer = null;
	/**
	 * Captured from the application when the class loads; playRing and stopRing use this context
	 * and ignore their argument.
	 */
	static Context myContext = ValtaBexApplication.mContext;
	/**
	 * Created only after a clip download reports 0; onDestroy detaches and releases it.
	 */
	private org.videolan.libvlc.MediaPlayer mMediaPlayerVLC;
	/**
	 * Request code for the realtime camera activity; onActivityResult finishes this screen when it
	 * sees this code.
	 */
	int MY_REQUEST_VIDEO_UI = 8745644;
	private SurfaceView mSurfaceView;
	String accountToLoginGlobal = "";
	/**
	 * Becomes 1 once a downloaded clip starts playing; from then on DownloadVideo does nothing,
	 * which ends the retry loop.
	 */
	int isVideoDownload = 0;

	TextView textDeviceID = null;
	TextView textDeviceLocation = null;
	/**
	 * Replaced by device_id from the push. It is used in answer requests, in the snapshot file
	 * name and in the reject key.
	 */
	String deviceID = "1401280653";
	/**
	 * Holds deviceID+eventID of a ring that this instance started. It stays empty for hang and
	 * received events, so reject and back record a key only for a real ring.
	 */
	String lastRingString = "";

	/**
	 * Set from event_id and event_sn of a ring push; both stay -1 until parsed and are sent
	 * unchanged in the answer request.
	 */
	int eventID = -1;
	int eventSN = -1;
	/**
	 * 1 for the audio accept button and 0 for the video one; the handler passes it on to the
	 * realtime activity.
	 */
	int isAudioOnly = 0;
	ImageView imageRingHangRecv = null;
	LinearLayout layoutCallRing = null;
	TextView textRingHangRecv = null;
	/**
	 * Distinct msg.what codes; the handler's two switches tell work apart only by these values.
	 */
	final int MY_MESSAGE_ACCEPT_CALL = 899485234;
	final int MY_MESSAGE_CHECK_BACKGROUND = 87894522;
	final int MY_MESSAGE_GET_VIDEO_RECORD = 58945453;
	final int MY_MESSAGE_COMPLETED = 43345345;
	final int MY_MESSAGE_COMPLETED_TIMEOUT = 546983444;

	ImageView imageLastSnap = null;

	/**
	 * Per-instance token written to settings in onCreate; the background check compares the stored
	 * value against it.
	 */
	String myRandom = "XXX";

	/**
	 * Cache entry pairing a device ID with its snapshot scaled to 200x120.
	 */
	public class MyDeviceSnap {
		public BitmapDrawable tmpSnap = null;
		public String deviceID = "";
	}

	/**
	 * Runs on the main thread and ignores every message once the activity is finishing. The first
	 * switch handles playback, background checks and closing whatever arg2 holds; the second acts
	 * on accept replies only when they carry the current requestSeq.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("mlog","myu","handleMessage " + msg.what + " "+ msg.arg2 + " " + msg.arg1 + " "+ msg.obj + " "+requestSeq);
			ValtaBexApplication.MyLog("e", "myu", "AccountCallNotification handleMessage isFinishing"+isFinishing());

			if (isFinishing() == false) {
				switch (msg.what) {
					case MY_MESSAGE_GET_VIDEO_RECORD:
						ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_VIDEO_RECORD "+ msg.arg1);

						// A return of 0 from the download call is treated as success. Any other
						// value calls DownloadVideo again, and with isVideoDownload still 0 that
						// starts a new worker, so attempts repeat roughly every second plus
						// request time until one succeeds or the activity finishes.
						if (msg.arg1 == 0) {
							isVideoDownload = 1;
							mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
							mSurfaceView.setVisibility(View.VISIBLE);

							mMediaPlayerVLC = new org.videolan.libvlc.MediaPlayer(VLCInstance.get());
							final IVLCVout vout = mMediaPlayerVLC.getVLCVout();
							// The views are detached before being attached, so the fresh player
							// binds only to this surface.
							vout.detachViews();
							vout.setVideoView(mSurfaceView);
							vout.attachViews();
							mSurfaceView.setKeepScreenOn(true);

							String destFile = SDPath + "/thinkure_/CloudAlarm/" + device_id_ + "/video/" + event_id_ + "_"+ event_ts_ + ".avi";
							String mUrl = "file://" + destFile;

							play(mUrl);

						} else {
							DownloadVideo();
						}
						break;
					case MY_MESSAGE_CHECK_BACKGROUND:
						// Reads back the token that was last stored by any instance's onCreate.
						String tmpRandom = SystemParameterUtil.getMsgReceivedNow(getApplicationContext());
						ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification random check" + AccountCallNotification.this + " "+ tmpRandom + " " + myRandom);
						// On a mismatch the activity finishes, and the return skips the accept
						// switch for this message.
						if (tmpRandom.equals(myRandom) == false) {
							finish();
							return;
						} else {
							// The check reschedules itself every 500 ms for as long as the token
							// matches; onCreate schedules the first one after 1000 ms.
							handler.sendEmptyMessageDelayed(MY_MESSAGE_CHECK_BACKGROUND, 500);
						}
						break;
					case MY_MESSAGE_COMPLETED:
						// Fires 10 s after a hang or received view is shown; it stops any ring,
						// clears the ring state and closes.
						stopRing(ValtaBexApplication.mContext);
						SystemParameterUtil.setRingState(getApplicationContext(),"0");

						finish();
						break;
					case MY_MESSAGE_COMPLETED_TIMEOUT:
						// Fires 60 s after a ring starts if nothing answered it. It does the same
						// cleanup as MY_MESSAGE_COMPLETED and also sends the user to the home
						// screen; a failure to launch home is ignored.
						stopRing(ValtaBexApplication.mContext);
						SystemParameterUtil.setRingState(getApplicationContext(),"0");
						finish();

						try {
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addCategory(Intent.CATEGORY_HOME);
							startActivity(intent);
						} catch (Exception e) {
						}
						break;
					default:
						break;
				}
				// Delayed empty messages carry arg2 0, but only MY_MESSAGE_ACCEPT_CALL is acted on
				// here, so they have no effect in this switch.
				if (msg.arg2 == requestSeq) {
					switch (msg.what) {
						case MY_MESSAGE_ACCEPT_CALL:
							// The two branches differ only in the isAudioOnly value. Both fill the
							// realtime activity's static fields with the last login account, group
							// name and device before starting it for a result, and the result
							// finishes this screen.
							if (isAudioOnly == 1) {
								StringBuffer sAccount = new StringBuffer();
								AccountLoginActivity.ReadLastLoginCC(sAccount);

								AccountCameraAlarmRealtimeActivity.accountToLogin = sAccount.toString();
								AccountCameraAlarmRealtimeActivity.cameraToLogin = ValtaBexApplication.camID2GroupName(deviceID);
								AccountCameraAlarmRealtimeActivity.cameraIDToLogin = deviceID;
								AccountCameraAlarmRealtimeActivity.isAudioOnly = 1;
								AccountCameraAlarmRealtimeActivity.fromCall = 1;

								Intent intent = new Intent();
								intent.setClass(getApplicationContext(),AccountCameraAlarmRealtimeActivity.class);
								startActivityForResult(intent, MY_REQUEST_VIDEO_UI);

							} else {
								StringBuffer sAccount = new StringBuffer();
								AccountLoginActivity.ReadLastLoginCC(sAccount);

								AccountCameraAlarmRealtimeActivity.accountToLogin = sAccount.toString();
								AccountCameraAlarmRealtimeActivity.cameraToLogin = ValtaBexApplication.camID2GroupName(deviceID);
								AccountCameraAlarmRealtimeActivity.cameraIDToLogin = deviceID;
								AccountCameraAlarmRealtimeActivity.isAudioOnly = 0;
								AccountCameraAlarmRealtimeActivity.fromCall = 1;

								Intent intent = new Intent();
								intent.setClass(getApplicationContext(),AccountCameraAlarmRealtimeActivity.class);
								startActivityForResult(intent, MY_REQUEST_VIDEO_UI);

							}
							break;
						default:
							break;
					}
				}
			}
		}
	};
	/**
	 * Shows a modal spinner while an accept request runs, or dismisses it when wait is false. Any
	 * earlier dialog is dismissed first, so only one spinner is ever shown.
	 */
	private void setUIToWait(boolean wait)
	{
		ValtaBexApplication.MyLog("e","myu","setUIToWait: "+wait+" "+progressDialog);
		if (wait == true) {
			if (progressDialog != null) {
				progressDialog.dismiss();

			}
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));

			// The dialog is shown with no title or message, and its content is then replaced by a
			// bare ProgressBar layout.
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);

			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) {
					// Back, counted only on its first press, cancels the pending request by
					// bumping requestSeq, so its reply is ignored; the key is consumed.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {

						ValtaBexApplication.MyLog("e", "myu", "Cancel Request "+ requestSeq);

						requestSeq++;
						progressDialog.dismiss();
						return true;
					}
					return false;
				}
			});
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();

			}
		}
	}
	/**
	 * Relative to external storage; holds per-device snapshot images named <deviceID>.jpg or
	 * <deviceID>.png.
	 */
	private final String SNAP_DIR_PATH = "thinkure_/snap";

	/**
	 * Per-instance cache of scaled snapshots; only the snapshot step at the end of onCreate reads
	 * or fills it.
	 */
	ArrayList<MyDeviceSnap> listMyDeviceSnap = new ArrayList<MyDeviceSnap>();


	/**
	 * String forms of the device, event and event time (the time divided by 1000), set just before
	 * DownloadVideo; they name the clip file.
	 */
	String device_id_ = "";
	String event_id_ = "";
	String event_ts_ = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification onCreate "+ "");
		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));

		// When the send-log flag is 1, it is reset to 0 and the screen closes before any UI or
		// ringing starts.
		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
			return;
		}

		// The window feature has to be requested before setContentView, so these calls must stay
		// above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.account_call_notification);


		SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "");

		TextView textWifiMobile = (TextView) findViewById(R.id.textWifiMobile);
		if (isWifi(getApplicationContext()) == true) {
			textWifiMobile.setText(R.string.my_new_using_wifi);
		} else {
			textWifiMobile.setText(R.string.my_new_using_mobile);
		}


		TextView textView109 = (TextView)findViewById(R.id.textView109);
		TextView textView110 = (TextView)findViewById(R.id.textView110);
		TextView textView111 = (TextView)findViewById(R.id.textView111);

		lastRingString = "";

		// Token in the range 0 to 99999998; two instances drawing the same value would not tell
		// each other apart.
		Random rand = new Random();
		int n = rand.nextInt(99999999);
		myRandom = ""+n;

		ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification random "+this+" "+myRandom);

		// The token is stored before the first check is scheduled, so the first check after 1 s
		// sees this instance's own value.
		SystemParameterUtil.setMsgReceivedNow(getApplicationContext(), ""+myRandom);
		handler.sendEmptyMessageDelayed(MY_MESSAGE_CHECK_BACKGROUND, 1000);


		// Stops any ring left by an earlier instance and resets the ring state before this push
		// decides whether to ring again.
		stopRing(ValtaBexApplication.mContext);
		SystemParameterUtil.setRingState(getApplicationContext(),"0");

		boolean addCount = false;
		try {
			// Clears the launcher badge; a failure from the badge library is ignored, and the
			// stored badge count is still set to 0.
			addCount = ShortcutBadger.applyCount(this, 0);
		} catch (Exception ex) {

		}

		SystemParameterUtil.SetBadgeCount(getApplicationContext(),0);
		ValtaBexApplication.MyLog("mlog", "myu", "NotificationActivity Badge addCount "+addCount);

		stopRing(ValtaBexApplication.mContext);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes every notification this app has posted, including the one that opened this
		// screen.
		nm.cancelAll();

		// Opened with version 22 and kept open for camera-name lookups and password reads in the
		// accept and download paths.
		SQLHelper = new dbHelper(this, "db", null, 22);
		db = SQLHelper.getWritableDatabase();


		imageLastSnap = (ImageView)findViewById(R.id.imageView40);

		textDeviceID = (TextView) findViewById(R.id.textView67);
		textDeviceLocation = (TextView) findViewById(R.id.textView68);
		imageRingHangRecv = (ImageView) findViewById(R.id.imageView39);
		layoutCallRing = (LinearLayout) findViewById(R.id.layoutCallRing);
		textRingHangRecv = (TextView) findViewById(R.id.textView74);

		TextView textHintOurSystem = (TextView) findViewById(R.id.textView84);
		textHintOurSystem.setVisibility(View.GONE);

		String alarmContent = "";
		// The action carries the payload. A leading 'H' or 'G' shows that letter in brackets, and
		// every first character is stripped: "H{...}" shows "(H)" and parses "{...}". When the
		// action is present it must be non-empty, because charAt(0) is read first.
		String alarmContentAll = getIntent().getAction();

		if (alarmContentAll != null) {
			ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification alarmContentAll(0) "+ alarmContentAll.charAt(0));

			if ((int) alarmContentAll.charAt(0) == (int) 'H') {
				textHintOurSystem.setText("(H)");
				textHintOurSystem.setVisibility(View.VISIBLE);
			}
			if ((int) alarmContentAll.charAt(0) == (int) 'G') {
				textHintOurSystem.setText("(G)");
				textHintOurSystem.setVisibility(View.VISIBLE);
			}
			alarmContent = alarmContentAll.substring(1);
		}

		ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification alarmContent "+alarmContent);

		int isRingHang = 0;

		// alarmContent starts as "" and is only replaced by a substring, so this test always
		// passes. An absent action leaves "", which JSONObject rejects, so control goes to the
		// catch below.
		if (alarmContent != null) {
			int isDecodeErr = 0;
			try {
				// First parse pass: each of _msg and event_content is tried as a nested object
				// first, then parsed from a JSON string.
				JSONObject jsonObject = new JSONObject(alarmContent);
				int msgCode = jsonObject.getInt("_msg_code");
				ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification msgCode "+msgCode);

				// Code 513 carries a full event (device_id, event_id, event_time, event_content);
				// the "data" text then picks the ring, hang or received path.
				if (msgCode == 513) {
					JSONObject jsonMsg = null;
					try {
						jsonMsg = jsonObject.getJSONObject("_msg");
					} catch (Exception ex) {

					}
					if (jsonMsg == null) {
						String stringMsg = jsonObject.getString("_msg");
						ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification stringMsg "+stringMsg);

						jsonMsg = new JSONObject(stringMsg);
					}
					if (jsonMsg != null) {
						String deviceIDJson = jsonMsg.getString("device_id");
						textDeviceID.setText(deviceIDJson);
						String devName = "";
						try {
							// Only the first column of the first row is used. If the lookup finds
							// nothing, returns null or throws, the raw device ID stays on screen.
							Cursor cursor = SQLHelper.GetAccountCameraName(db,deviceIDJson);
							if (cursor != null) {
								if (cursor.getCount() > 0) {
									cursor.moveToFirst();

									String cameraName = cursor.getString(0);
									if (cameraName != null) {
										devName = cameraName;
									}
								}
								cursor.close();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						if (devName.length() > 0) {
							textDeviceID.setText(devName);
						}

						String devLocation = "";
						try {
							// The same lookup keyed by "a" plus the device ID supplies the
							// location text; without a row the location view keeps its layout
							// default.
							Cursor cursor = SQLHelper.GetAccountCameraName(db,"a" + deviceIDJson);
							if (cursor != null) {
								if (cursor.getCount() > 0) {
									cursor.moveToFirst();

									String cameraName = cursor.getString(0);
									if (cameraName != null) {
										devLocation = cameraName;
									}
								}
								cursor.close();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						if (devLocation.length() > 0) {
							textDeviceLocation.setText(devLocation);
						}

						deviceID = deviceIDJson;
						ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification deviceID "+deviceID);

						// getInt and getLong throw when a key is missing, which aborts this pass
						// and sends control to the second parse pass.
						int eventIDJson = jsonMsg.getInt("event_id");
						long eventTime = jsonMsg.getLong("event_time");

						eventID = eventIDJson;
						ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification eventID "+eventID);

						JSONObject jsonEventContent = null;
						try {
							jsonEventContent = jsonMsg.getJSONObject("event_content");
						} catch (Exception ex) {

						}
						if (jsonEventContent == null) {
							String stringEventContent = jsonMsg.getString("event_content");

							jsonEventContent = new JSONObject(stringEventContent);
						}
						if (jsonEventContent != null) {

							String dataJson = jsonEventContent.getString("data");

							String userIDEventContent = "";
							int ringEventID = -1;
							// isNull is also true for absent keys, so a missing ring_event_id
							// stays -1 and a missing user_id stays "".
							if (jsonEventContent.isNull("ring_event_id") == false) {
								ringEventID = jsonEventContent.getInt("ring_event_id");
							}
							if (jsonEventContent.isNull("user_id") == false) {
								userIDEventContent = jsonEventContent.getString("user_id");
							}

							ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification accountToLoginGlobal userIDEventContent " + accountToLoginGlobal + "XXXX" + userIDEventContent + "YYY" + ringEventID);

							ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification x dataJson " + dataJson);

							// These are substring tests, and RING is checked first, so a data
							// value containing both RING and HANG is handled as a ring.
							if (dataJson.contains("RING")) {

								// event_sn is required for a ring; without it this pass throws
								// before any ringing starts.
								int eventSNJson = jsonEventContent.getInt("event_sn");
								eventSN = eventSNJson;
								isRingHang = 1;

								ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification dataJson RING eventSNJson " + eventSNJson);

								// Fetch the recorded clip of this event
								device_id_ = ""+deviceID;
								event_id_ = ""+eventID;
								// Integer division drops the remainder: event_time 1600999 becomes
								// "1600".
								event_ts_ = ""+eventTime/1000L;

								// The download starts before the reject check, so it also begins
								// for a ring that is dismissed just below; once the activity
								// finishes, the handler ignores its result.
								DownloadVideo();

								// Joined with no separator: device "12" with event 34 gives
								// "1234", the same key as device "123" with event 4.
								String lastRingStringTmp = deviceID+eventID;
								String lastRingStringSave = SystemParameterUtil.getLastReject(getApplicationContext());

								ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification lastRingStringTmp "+lastRingStringTmp+" "+lastRingStringSave);

								// The ring with this key was rejected before, so it does not ring
								// again. If this activity is the only one in its task, the login
								// screen is opened so the task is not left empty. The return skips
								// loading the snapshot.
								if (lastRingStringSave.equals(lastRingStringTmp) == true) {
									ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

									mngr.getRunningTasks(10);

									if (isTaskRoot()) {
										ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification isTaskRoot YES");

										Intent intent = new Intent();
										intent.setClass(getApplicationContext(), AccountLoginActivity.class);
										startActivity(intent);
									} else {
										ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification isTaskRoot NO");
									}

									finish();
									return;
								} else {
									// A new ring: its key is kept for reject and back, the ring
									// state is set to "1", and the 60 s timeout is armed.
									lastRingString = lastRingStringTmp;
									ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification lastRingString " + lastRingString);

									SystemParameterUtil.setRingState(getApplicationContext(),"1");
									playRing(ValtaBexApplication.mContext);


									handler.sendEmptyMessageDelayed(MY_MESSAGE_COMPLETED_TIMEOUT, 60*1000);
								}
							} else if (dataJson.contains("HANG")) {
								ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification dataJson HANG");
								isRingHang = 1;

								// Hang view: the ended icon is shown, the ring buttons are hidden,
								// and the screen closes after 10 s.
								imageRingHangRecv.setImageResource(R.drawable.account_icon_call_ended);
								layoutCallRing.setVisibility(View.GONE);
								textRingHangRecv.setText(R.string.my_new_call_hang);

								handler.sendEmptyMessageDelayed(MY_MESSAGE_COMPLETED, 10000);
							}

							ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification dataJson isRingHang " + isRingHang);

							// Neither ring nor hang means the call was picked up somewhere. The
							// screen closes silently when ring_event_id equals the stored accepted
							// ID, which OnClickVideoAccept writes. Example: accepting event 77
							// stores "77", so a later push with ring_event_id 77 just finishes.
							if (isRingHang == 0) {
								int isSkip = 0;

								String lastAcceptRingID = SystemParameterUtil.getAcceptEventID(getApplicationContext());

								ValtaBexApplication.MyLog("mlog", "myu", "a AccountCallNotification lastAcceptRingID " + lastAcceptRingID);
								if (lastAcceptRingID.compareTo("" + ringEventID) == 0) {
									ValtaBexApplication.MyLog("mlog", "myu", "a AccountCallNotification skip my_new_call_received");
									isSkip = 1;
								}

								if (isSkip == 0) {
									imageRingHangRecv.setImageResource(R.drawable.account_icon_call_received);
									layoutCallRing.setVisibility(View.GONE);
									textRingHangRecv.setText(R.string.my_new_call_received);

									handler.sendEmptyMessageDelayed(MY_MESSAGE_COMPLETED, 10000);
								} else {
									finish();
								}
							}
						}
					}
				} else if (msgCode == 516) {
					JSONObject jsonMsg = null;
					try {
						jsonMsg = jsonObject.getJSONObject("_msg");
					} catch (Exception ex) {

					}
					if (jsonMsg == null) {
						String stringMsg = jsonObject.getString("_msg");
						ValtaBexApplication.MyLog("mlog", "myu", "a AccountCallNotification stringMsg "+stringMsg);

						jsonMsg = new JSONObject(stringMsg);
					}
					if (jsonMsg != null) {
						String deviceIDJson = jsonMsg.getString("device_id");
						int ringEventID = -1;
						String userIDEventContent = "";


						JSONObject jsonEventContent = null;
						try {
							jsonEventContent = jsonMsg.getJSONObject("event_content");
						} catch (Exception ex) {

						}
						if (jsonEventContent == null) {
							String stringEventContent = jsonMsg.getString("event_content");

							jsonEventContent = new JSONObject(stringEventContent);
						}
						if (jsonEventContent != null) {


							if (jsonEventContent.isNull("ring_event_id") == false) {
								ringEventID = jsonEventContent.getInt("ring_event_id");
							}
							if (jsonEventContent.isNull("user_id") == false) {
								userIDEventContent = jsonEventContent.getString("user_id");
							}
							ValtaBexApplication.MyLog("mlog", "myu", "x AccountCallNotification accountToLoginGlobal userIDEventContent " + accountToLoginGlobal + "XXXX" + userIDEventContent + "yyy" + ringEventID);

						}

						textDeviceID.setText(deviceIDJson);
						String devName = "";
						try {
							Cursor cursor = SQLHelper.GetAccountCameraName(db,deviceIDJson);
							if (cursor != null) {
								if (cursor.getCount() > 0) {
									cursor.moveToFirst();

									String cameraName = cursor.getString(0);
									if (cameraName != null) {
										devName = cameraName;
									}
								}
								cursor.close();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						if (devName.length() > 0) {
							textDeviceID.setText(devName);
						}

						String devLocation = "";
						try {
							Cursor cursor = SQLHelper.GetAccountCameraName(db,"a" + deviceIDJson);
							if (cursor != null) {
								if (cursor.getCount() > 0) {
									cursor.moveToFirst();

									String cameraName = cursor.getString(0);
									if (cameraName != null) {
										devLocation = cameraName;
									}
								}
								cursor.close();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						if (devLocation.length() > 0) {
							textDeviceLocation.setText(devLocation);
						}


						deviceID = deviceIDJson;
						ValtaBexApplication.MyLog("mlog", "myu", "x AccountCallNotification deviceID " + deviceID);

						int isSkip = 0;

						String lastAcceptRingID = SystemParameterUtil.getAcceptEventID(getApplicationContext());

						ValtaBexApplication.MyLog("mlog", "myu", "b AccountCallNotification lastAcceptRingID " + lastAcceptRingID);
						if (lastAcceptRingID.compareTo("" + ringEventID) == 0) {
							ValtaBexApplication.MyLog("mlog", "myu", "b AccountCallNotification skip my_new_call_received");
							isSkip = 1;
						}

						if (isSkip == 0) {
							imageRingHangRecv.setImageResource(R.drawable.account_icon_call_received);
							layoutCallRing.setVisibility(View.GONE);
							textRingHangRecv.setText(R.string.my_new_call_received);

							handler.sendEmptyMessageDelayed(MY_MESSAGE_COMPLETED, 10000);
						} else {
							finish();
						}
					}
				}
			} catch (Exception ex) {
				// Any exception in the first pass, including a missing key, starts the second
				// pass. UI changes the first pass already made stay on screen.
				isDecodeErr = 1;
				ex.printStackTrace();
			}

			// Second pass: the 513 branch parses _msg and event_content only from string values,
			// while 516 still tries both forms. Errors here are only printed.
			if (isDecodeErr == 1) {

				try {
					JSONObject jsonObject = new JSONObject(alarmContent);
					int msgCode = jsonObject.getInt("_msg_code");
					ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification msgCode "+msgCode);

					if (msgCode == 513) {
						String stringMsg = jsonObject.getString("_msg");
						ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification stringMsg "+stringMsg);

						JSONObject jsonMsg = new JSONObject(stringMsg);
						if (jsonMsg != null) {
							String deviceIDJson = jsonMsg.getString("device_id");
							textDeviceID.setText(deviceIDJson);
							String devName = "";
							try {
								Cursor cursor = SQLHelper.GetAccountCameraName(db,deviceIDJson);
								if (cursor != null) {
									if (cursor.getCount() > 0) {
										cursor.moveToFirst();

										String cameraName = cursor.getString(0);
										if (cameraName != null) {
											devName = cameraName;
										}
									}
									cursor.close();
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							if (devName.length() > 0) {
								textDeviceID.setText(devName);
							}

							String devLocation = "";
							try {
								Cursor cursor = SQLHelper.GetAccountCameraName(db,"a" + deviceIDJson);
								if (cursor != null) {
									if (cursor.getCount() > 0) {
										cursor.moveToFirst();

										String cameraName = cursor.getString(0);
										if (cameraName != null) {
											devLocation = cameraName;
										}
									}
									cursor.close();
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							if (devLocation.length() > 0) {
								textDeviceLocation.setText(devLocation);
							}

							deviceID = deviceIDJson;
							ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification deviceID "+deviceID);

							int eventIDJson = jsonMsg.getInt("event_id");
							long eventTime = jsonMsg.getLong("event_time");
							eventID = eventIDJson;
							ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification eventID "+eventID);

							String stringEventContent = jsonMsg.getString("event_content");
							JSONObject jsonEventContent = new JSONObject(stringEventContent);
							if (jsonEventContent != null) {
								String dataJson = jsonEventContent.getString("data");

								ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification x dataJson "+dataJson);

								String userIDEventContent = "";
								if (jsonEventContent.isNull("user_id") == false) {
									userIDEventContent = jsonEventContent.getString("user_id");
								}
								int ringEventID = -1;
								if (jsonEventContent.isNull("ring_event_id") == false) {
									ringEventID = jsonEventContent.getInt("ring_event_id");
								}

								ValtaBexApplication.MyLog("mlog", "myu", "xx AccountCallNotification accountToLoginGlobal userIDEventContent "+accountToLoginGlobal+"XXXX"+userIDEventContent+"yyy"+ringEventID);

								if (dataJson.contains("RING")) {

									int eventSNJson = jsonEventContent.getInt("event_sn");
									eventSN = eventSNJson;
									isRingHang = 1;

									ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification dataJson RING");

									// Fetch the recorded clip of this event
									device_id_ = ""+deviceID;
									event_id_ = ""+eventID;
									event_ts_ = ""+eventTime/1000L;

									DownloadVideo();

									String lastRingStringTmp = deviceID+eventID;
									String lastRingStringSave = SystemParameterUtil.getLastReject(getApplicationContext());

									ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification lastRingStringTmp "+lastRingStringTmp+" "+lastRingStringSave);

									if (lastRingStringSave.equals(lastRingStringTmp) == true) {
										ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
										mngr.getRunningTasks(10);
										if (isTaskRoot()) {
											ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification isTaskRoot YES");

											Intent intent = new Intent();
											intent.setClass(getApplicationContext(), AccountLoginActivity.class);
											startActivity(intent);
										} else {
											ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification isTaskRoot NO");
										}

										finish();
										return;
									} else {
										lastRingString = lastRingStringTmp;
										ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification lastRingString " + lastRingString);

										SystemParameterUtil.setRingState(getApplicationContext(),"1");
										playRing(ValtaBexApplication.mContext);

										handler.sendEmptyMessageDelayed(MY_MESSAGE_COMPLETED_TIMEOUT, 60*1000);
									}
								} else if (dataJson.contains("HANG")) {
									ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification dataJson HANG");

									isRingHang = 1;

									imageRingHangRecv.setImageResource(R.drawable.account_icon_call_ended);
									layoutCallRing.setVisibility(View.GONE);
									textRingHangRecv.setText(R.string.my_new_call_hang);

									handler.sendEmptyMessageDelayed(MY_MESSAGE_COMPLETED, 10000);
								}

								ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification dataJson isRingHang "+isRingHang);

								if (isRingHang == 0) {
									int isSkip = 0;

									String lastAcceptRingID = SystemParameterUtil.getAcceptEventID(getApplicationContext());

									ValtaBexApplication.MyLog("mlog", "myu", "c AccountCallNotification lastAcceptRingID "+lastAcceptRingID);
									if (lastAcceptRingID.compareTo("" + ringEventID) == 0) {
										ValtaBexApplication.MyLog("mlog", "myu", "c AccountCallNotification skip my_new_call_received");
										isSkip = 1;
									}

									if (isSkip == 0) {
										imageRingHangRecv.setImageResource(R.drawable.account_icon_call_received);
										layoutCallRing.setVisibility(View.GONE);
										textRingHangRecv.setText(R.string.my_new_call_received);

										handler.sendEmptyMessageDelayed(MY_MESSAGE_COMPLETED, 10000);
									} else {
										finish();
									}
								}
							}
						}
					} else if (msgCode == 516) {
						String stringMsg = jsonObject.getString("_msg");
						ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification stringMsg "+stringMsg);

						JSONObject jsonMsg = new JSONObject(stringMsg);
						if (jsonMsg != null) {
							String deviceIDJson = jsonMsg.getString("device_id");
							textDeviceID.setText(deviceIDJson);

							String userIDEventContent = "";
							int ringEventID = -1;

							JSONObject jsonEventContent = null;
							try {
								jsonEventContent = jsonMsg.getJSONObject("event_content");
							} catch (Exception ex) {

							}
							if (jsonEventContent == null) {
								String stringEventContent = jsonMsg.getString("event_content");

								jsonEventContent = new JSONObject(stringEventContent);
							}
							if (jsonEventContent != null) {

								if (jsonEventContent.isNull("ring_event_id") == false) {
									ringEventID = jsonEventContent.getInt("ring_event_id");
								}
								if (jsonEventContent.isNull("user_id") == false) {
									userIDEventContent = jsonEventContent.getString("user_id");
								}
								ValtaBexApplication.MyLog("mlog", "myu", "xxx AccountCallNotification accountToLoginGlobal userIDEventContent " + accountToLoginGlobal + "XXXX" + userIDEventContent + "yyy" + ringEventID);

							}

							String devName = "";
							try {
								Cursor cursor = SQLHelper.GetAccountCameraName(db,deviceIDJson);
								if (cursor != null) {
									if (cursor.getCount() > 0) {
										cursor.moveToFirst();

										String cameraName = cursor.getString(0);
										if (cameraName != null) {
											devName = cameraName;
										}
									}
									cursor.close();
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							if (devName.length() > 0) {
								textDeviceID.setText(devName);
							}

							String devLocation = "";
							try {
								Cursor cursor = SQLHelper.GetAccountCameraName(db,"a" + deviceIDJson);
								if (cursor != null) {
									if (cursor.getCount() > 0) {
										cursor.moveToFirst();

										String cameraName = cursor.getString(0);
										if (cameraName != null) {
											devLocation = cameraName;
										}
									}
									cursor.close();
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							if (devLocation.length() > 0) {
								textDeviceLocation.setText(devLocation);
							}

							deviceID = deviceIDJson;
							ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification deviceID " + deviceID);

							int isSkip = 0;

							String lastAcceptRingID = SystemParameterUtil.getAcceptEventID(getApplicationContext());

							ValtaBexApplication.MyLog("mlog", "myu", "d AccountCallNotification lastAcceptRingID " + lastAcceptRingID);
							if (lastAcceptRingID.compareTo("" + ringEventID) == 0) {
								ValtaBexApplication.MyLog("mlog", "myu", "d AccountCallNotification skip my_new_call_received");
								isSkip = 1;
							}

							if (isSkip == 0) {
								imageRingHangRecv.setImageResource(R.drawable.account_icon_call_received);
								layoutCallRing.setVisibility(View.GONE);
								textRingHangRecv.setText(R.string.my_new_call_received);

								handler.sendEmptyMessageDelayed(MY_MESSAGE_COMPLETED, 10000);
							} else {
								finish();
							}
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// Shows the device snapshot: the cache is checked first, then <deviceID>.jpg and then
			// .png under the snap directory, and a loaded file is scaled to 200x120 and cached.
			boolean isSnapExist = false;
			for (int i = 0;i < listMyDeviceSnap.size();i++)
			{
				if (deviceID.equals(listMyDeviceSnap.get(i).deviceID) == true)
				{
					if (listMyDeviceSnap.get(i).tmpSnap != null) {
						isSnapExist = true;

						imageLastSnap.setImageDrawable(listMyDeviceSnap.get(i).tmpSnap);
						return;
					}
				}
			}

			if (isSnapExist == false) {

				File sdCardDir = Environment.getExternalStorageDirectory();
				String tmpImagePath = sdCardDir.getPath() + "/" + SNAP_DIR_PATH + "/" + deviceID + ".jpg";

				ValtaBexApplication.MyLog("e", "myu", "tmpImagePath: " + tmpImagePath);

				// Stops when the built path resolves outside the snap directory. For example, a
				// device ID of "../x" canonicalizes above it, so no image is shown.
				if (isInsideDir(new File(sdCardDir.getPath() + "/" + SNAP_DIR_PATH), new File(tmpImagePath)) == false) {
					return;
				}

				File tmpFile = new File(tmpImagePath);
				if (tmpFile.exists() == true) {
					ValtaBexApplication.MyLog("e", "myu", "tmpImagePath exist: " + tmpImagePath);
					Drawable d = Drawable.createFromPath(tmpImagePath);
					if (d == null)
						return;
					// Drawable.createFromPath is expected to give a BitmapDrawable for a JPEG
					// file; the bitmap is checked for null before scaling.
					Bitmap b = ((BitmapDrawable) d).getBitmap();
					if (b == null)
						return;
					// The false argument turns off filtering, so the scale is fast but coarse, and
					// the aspect ratio is forced to 200x120.
					Bitmap bitmapResized = Bitmap.createScaledBitmap(b, 200, 120, false);
					if (bitmapResized != null) {
						MyDeviceSnap tmpDeviceSnap = new MyDeviceSnap();
						tmpDeviceSnap.deviceID = deviceID;
						tmpDeviceSnap.tmpSnap = new BitmapDrawable(getResources(), bitmapResized);
						listMyDeviceSnap.add(tmpDeviceSnap);
						imageLastSnap.setImageDrawable(tmpDeviceSnap.tmpSnap);
					}
					return;
				}
				else
				{
					// The PNG file is tried only when no JPEG exists for the device.
					tmpImagePath = sdCardDir.getPath() + "/" + SNAP_DIR_PATH + "/" + deviceID + ".png";
					tmpFile = new File(tmpImagePath);
					if (tmpFile.exists() == true) {
						ValtaBexApplication.MyLog("e", "myu", "tmpImagePath exist: " + tmpImagePath);
						BitmapDrawable d = (BitmapDrawable) Drawable.createFromPath(tmpImagePath);
						if (d == null)
							return;
						Bitmap b = d.getBitmap();
						Bitmap bitmapResized = Bitmap.createScaledBitmap(b, 200, 120, false);

						MyDeviceSnap tmpDeviceSnap = new MyDeviceSnap();
						tmpDeviceSnap.deviceID = deviceID;
						tmpDeviceSnap.tmpSnap = new BitmapDrawable(getResources(), bitmapResized);
						listMyDeviceSnap.add(tmpDeviceSnap);
						imageLastSnap.setImageDrawable(tmpDeviceSnap.tmpSnap);
						return;
					}
				}
			}
		}
	}

	/**
	 * Stops the ring and goes home without recording a reject, so the same ring arriving again
	 * will ring again.
	 */
	public void OnClickBack(View view) {

		stopRing(ValtaBexApplication.mContext);
		SystemParameterUtil.setRingState(getApplicationContext(),"0");

		finish();

		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} catch (Exception ex) {
		}
	}

	/**
	 * Records the reject key only when this instance started a ring, so a later push for the same
	 * device and event closes at once.
	 */
	public void OnClickReject(View view) {
		stopRing(ValtaBexApplication.mContext);
		SystemParameterUtil.setRingState(getApplicationContext(),"0");

		if (lastRingString.length() > 0) {
			ValtaBexApplication.MyLog("mlog", "myu", "OnClickReject lastRingString " + lastRingString);

			SystemParameterUtil.setLastReject(getApplicationContext(), lastRingString);
		}

		finish();

		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} catch (Exception ex) {
		}
	}

	/**
	 * Static. It uses myContext and ignores its argument. It records the context string in
	 * settings, vibrates in a loop, releases any earlier player, sets the ringer mode to normal
	 * and loops the default ringtone on STREAM_MUSIC. It returns the recorded string, or "" if the
	 * first step throws.
	 */
	public static String playRing(Context _activity) {
		Context activity = myContext;
		String ringContext = "";
		ValtaBexApplication.MyLog("mlog", "myu", "playRing"+activity+" "+activity.getApplicationContext()+" "+mMediaPlayer);
		try {
			ringContext = "" + activity.getApplicationContext();
			SystemParameterUtil.setRingContext(activity.getApplicationContext(), ringContext);

			Vibrator vib = (Vibrator) activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
			ValtaBexApplication.MyLog("mlog", "myu", "playRing vib" + vib);
			// The pattern alternates 1000 ms off and 1000 ms on; repeat index 0 loops it until
			// stopRing calls cancel.
			vib.vibrate(new long[]{1000, 1000,1000, 1000,1000, 1000,1000, 1000,1000, 1000,1000, 1000,1000, 1000,1000, 1000
						,1000, 1000,1000, 1000,1000, 1000,1000, 1000,1000, 1000,1000, 1000,1000, 1000}, 0);

			try
			{
				if (mMediaPlayer != null)
				{
					try
					{
						if (mMediaPlayer.isPlaying() == true)
							mMediaPlayer.stop();
					}catch (Exception e) {
						ValtaBexApplication.MyLog("mlog", "myu", "playRing e1 " + Log.getStackTraceString(e));
					}

					// The old player is released before a new one is made, so only one ringtone
					// player exists at a time.
					mMediaPlayer.reset();
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
			}catch (Exception e) {
				ValtaBexApplication.MyLog("mlog", "myu","playRing e2 " + Log.getStackTraceString(e));
			}

			AudioManager audio = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			int currentMode = audio.getRingerMode();
			ValtaBexApplication.MyLogS("mlog", "myu","playRing currentMode before " + currentMode + " "+currentVolume);

			audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			try
			{
				// This can throw on some devices; the exception is caught so the ringtone still
				// plays.
				audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

			}catch (Exception e) {
				ValtaBexApplication.MyLog("mlog", "myu","setRingerMode exception " + Log.getStackTraceString(e));
			}

			int currentVolumeAfter = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			int currentModeAfter = audio.getRingerMode();
			ValtaBexApplication.MyLogS("mlog", "myu","playRing currentMode after " + currentModeAfter + " "+currentVolumeAfter);
			Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(activity.getApplicationContext(), alert);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setLooping(true);
			// prepare is synchronous on the calling thread, so the call returns only after the
			// ringtone source is ready.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception ex) {
			ValtaBexApplication.MyLog("mlog", "myu", "playRing e " + Log.getStackTraceString(ex));
		}
		return ringContext;
	}

	/**
	 * Static, and uses myContext. It clears the stored ring context, cancels vibration, and stops
	 * and releases the shared player. With no player, it only clears the context and the
	 * vibration.
	 */
	public static void stopRing(Context _activity) {
		Context activity = myContext;
		ValtaBexApplication.MyLog("mlog", "myu", "stopRing"+activity+" "+activity.getApplicationContext()+" "+mMediaPlayer);
		try
		{
			SystemParameterUtil.setRingContext(activity.getApplicationContext(),"");

			Vibrator vib = (Vibrator) activity.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
			ValtaBexApplication.MyLog("mlog", "myu", "stopRing vib" + vib);
			vib.cancel();

			if (mMediaPlayer != null) {
				try {
					if (mMediaPlayer.isPlaying() == true)
						mMediaPlayer.stop();
				} catch (Exception e) {
					ValtaBexApplication.MyLog("mlog", "myu","stopRing e1 " + Log.getStackTraceString(e));
				}

				mMediaPlayer.reset();
				mMediaPlayer.release();

				mMediaPlayer = null;
			}
		} catch (Exception ex) {
			ValtaBexApplication.MyLog("mlog", "myu", "stopRing e " + Log.getStackTraceString(ex));
		}
	}
	/**
	 * Audio accept. It stops the ring, shows the spinner, then a worker bumps requestSeq, reads
	 * the last login account and its stored password, and sends the answer request. An exception
	 * leaves retValue 0, and the reply is posted as MY_MESSAGE_ACCEPT_CALL with the sequence in
	 * arg2.
	 */
	public void OnClickAudioAccept(View view) {
		stopRing(ValtaBexApplication.mContext);
		SystemParameterUtil.setRingState(getApplicationContext(),"0");

		isAudioOnly = 1;

		isProgress = true;
		setUIToWait(true);

		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// The worker increments the sequence before the request, so a back press during
				// the request, which increments again, makes this reply stale.
				requestSeq++;
				msg.arg2 = requestSeq;

				int retValue = 0;
				try {

					StringBuffer sAccount = new StringBuffer();
					AccountLoginActivity.ReadLastLoginCC(sAccount);

					String accountToLogin = sAccount.toString();
					String passwordToLogin = "";

					Cursor c = SQLHelper.GetAccountPassword(db, accountToLogin);

					ValtaBexApplication.MyLog("i", "myu", "GetAccountPassword c getColumnCount:" + c.getColumnCount());
					boolean ismoved = c.moveToNext();
					ValtaBexApplication.MyLog("i", "myu", "GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: " + ismoved);
					if (ismoved) {
						// A null or empty stored password is sent as "", as is a missing account
						// row.
						if ((c.getString(0) == null) || (c.getString(0).length() == 0))
							passwordToLogin = "";
						else
							passwordToLogin = c.getString(0);
					}
					c.close();

					ValtaBexApplication.MyLog("mlog", "myu", "x accountToLogin " + accountToLogin);
					ValtaBexApplication.MyLog("mlog", "myu", "x passwordToLogin set " + (passwordToLogin.length() > 0));

					accountToLoginGlobal = accountToLogin;

					// Each request builds a new client from the two stored server addresses and
					// replaces the shared static one.
					ValtaBexApplication.mydoorbellclient = new doorbellclient(SystemParameterUtil.getAccountServerAddress(getApplicationContext()), SystemParameterUtil.getAccountServerAddress2(getApplicationContext()), null, null);

					retValue = ValtaBexApplication.mydoorbellclient.RequestAnswerDoorBell(sAccount.toString(), passwordToLogin, deviceID,eventID,eventSN);
				} catch (Exception ex) {
				}

				msg.what = MY_MESSAGE_ACCEPT_CALL;
				msg.arg1 = retValue;
				msg.obj = null;
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}
	/**
	 * Back on its first press acts like reject but does not go home. The event still goes to
	 * super, which for back also finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			stopRing(ValtaBexApplication.mContext);
			SystemParameterUtil.setRingState(getApplicationContext(),"0");

			if (lastRingString.length() > 0) {
				ValtaBexApplication.MyLog("mlog", "myu", "OnClickReject lastRingString " + lastRingString);
				SystemParameterUtil.setLastReject(getApplicationContext(), lastRingString);
			}
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Video accept does the same as audio accept, but first stores eventID as the accepted ID. A
	 * later received push whose ring_event_id equals it then finishes silently instead of showing
	 * the view.
	 */
	public void OnClickVideoAccept(View view) {
		ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification OnClickVideoAccpet eventID "+eventID +"eventSN"+eventSN);

		stopRing(ValtaBexApplication.mContext);
		SystemParameterUtil.setRingState(getApplicationContext(),"0");

		SystemParameterUtil.setAcceptEventID(getApplicationContext(), ""+eventID);

		isAudioOnly = 0;

		isProgress = true;
		setUIToWait(true);

		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				requestSeq++;
				msg.arg2 = requestSeq;

				int retValue = 0;
				try {

					StringBuffer sAccount = new StringBuffer();
					AccountLoginActivity.ReadLastLoginCC(sAccount);

					String accountToLogin = sAccount.toString();
					String passwordToLogin = "";

					Cursor c = SQLHelper.GetAccountPassword(db, accountToLogin);

					ValtaBexApplication.MyLog("i", "myu", "GetAccountPassword c getColumnCount:" + c.getColumnCount());
					boolean ismoved = c.moveToNext();
					ValtaBexApplication.MyLog("i", "myu", "GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: " + ismoved);
					if (ismoved) {
						if ((c.getString(0) == null) || (c.getString(0).length() == 0))
							passwordToLogin = "";
						else
							passwordToLogin = c.getString(0);
					}
					c.close();

					ValtaBexApplication.MyLog("mlog", "myu", "x accountToLogin " + accountToLogin);
					ValtaBexApplication.MyLog("mlog", "myu", "x passwordToLogin set " + (passwordToLogin.length() > 0));

					accountToLoginGlobal = accountToLogin;

					ValtaBexApplication.mydoorbellclient = new doorbellclient(SystemParameterUtil.getAccountServerAddress(getApplicationContext()), SystemParameterUtil.getAccountServerAddress2(getApplicationContext()), null, null);

					retValue = ValtaBexApplication.mydoorbellclient.RequestAnswerDoorBell(sAccount.toString(), passwordToLogin, deviceID,eventID,eventSN);
				} catch (Exception ex) {
				}

				msg.what = MY_MESSAGE_ACCEPT_CALL;
				msg.arg1 = retValue;
				msg.obj = null;
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}
	/**
	 * Releases the VLC player if a clip was playing; the listener is cleared first so no replay
	 * starts during teardown.
	 */
	@Override
	protected void onDestroy() {
		if (mMediaPlayerVLC != null) {
			mMediaPlayerVLC.setEventListener(null);
			mMediaPlayerVLC.stop();
			mMediaPlayerVLC.getVLCVout().detachViews();
			mMediaPlayerVLC.release();
			mMediaPlayerVLC = null;
		}
		super.onDestroy();
	}

	/**
	 * Any result from the realtime camera activity closes this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == MY_REQUEST_VIDEO_UI) {
			finish();
		}
	}

	/**
	 * Downloads the event clip once, until isVideoDownload is 1. The credentials are read on the
	 * calling thread, then a worker waits 1 s, creates the video directory, downloads to destFile
	 * and posts MY_MESSAGE_GET_VIDEO_RECORD with the return code. Each retry from the handler
	 * repeats all of this.
	 */
	public void DownloadVideo()
	{
		if (isVideoDownload == 0)
		{

			String destFile = SDPath + "/thinkure_/CloudAlarm/" + device_id_ + "/video/" + event_id_ + "_"+ event_ts_ + ".avi";
			// A path that escapes CloudAlarm, such as device_id_ "../../x", is logged and skipped.
			// No message is posted, so no retry follows.
			if (isInsideDir(new File(SDPath + "/thinkure_/CloudAlarm"), new File(destFile)) == false) {
				ValtaBexApplication.MyLog("mlog", "myu", "DownloadVideo invalid path " + destFile);
				return;
			}
			String accountToLogin = "";
			String passwordToLogin = "";

			try {

				StringBuffer sAccount = new StringBuffer();
				AccountLoginActivity.ReadLastLoginCC(sAccount);

				accountToLogin = sAccount.toString();
				passwordToLogin = "";

				Cursor c = SQLHelper.GetAccountPassword(db, accountToLogin);

				ValtaBexApplication.MyLog("i","myu","GetAccountPassword c getColumnCount:" + c.getColumnCount());
				boolean ismoved = c.moveToNext();
				ValtaBexApplication.MyLog("i","myu","GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: " + ismoved);
				if (ismoved){
					if ((c.getString(0) == null) || (c.getString(0).length() == 0))
						passwordToLogin = "";
					else
						passwordToLogin = c.getString(0);
				}
				c.close();

				ValtaBexApplication.MyLog("mlog", "myu", "x accountToLogin " + accountToLogin);
				ValtaBexApplication.MyLog("mlog", "myu", "x passwordToLogin set " + (passwordToLogin.length() > 0));

				accountToLoginGlobal = accountToLogin;
			} catch (Exception ex) {
			}

			final String accountToLoginF = accountToLogin;
			final String passwordToLoginF = passwordToLogin;

			ValtaBexApplication.MyLog("mlog", "myu", "DownloadVideo " + destFile+" "+accountToLoginF);

			Thread workThread = new Thread(new Runnable() {
				@Override
				public void run() {
					int retValue = 0;
					Message msg = new Message();
					try {
						// The 1 s pause also spaces out the retries the handler starts after a
						// nonzero result.
						Thread.sleep(1000);

						ValtaBexApplication.mydoorbellclient = new doorbellclient(SystemParameterUtil.getAccountServerAddress(getApplicationContext()), SystemParameterUtil.getAccountServerAddress2(getApplicationContext()), null, null);

						File tmpFile = new File(SDPath + "/thinkure_/CloudAlarm/" + device_id_ + "/video");
						tmpFile.mkdirs();

						retValue = ValtaBexApplication.mydoorbellclient.RequestDownloadAlarmRecordFile2(accountToLoginF, passwordToLoginF, device_id_, event_id_, event_ts_, "", destFile);

					} catch (Exception ex) {
					}

					msg.what = MY_MESSAGE_GET_VIDEO_RECORD;
					msg.arg1 = retValue;
					msg.obj = null;
					handler.sendMessage(msg);
				}
			});
			workThread.start();
		}
	}

	/**
	 * Plays the downloaded file in the surface set up by the handler. The listener reuses the same
	 * Media object on each replay, and only while the activity is not finishing.
	 */
	private void play(String path)
	{
		ValtaBexApplication.MyLog("mlog", "myu", "AccountCallNotification play "+path);

		try {
			final Media media = new Media(VLCInstance.get(), Uri.parse(path));
			mMediaPlayerVLC.setMedia(media);

			mMediaPlayerVLC.setEventListener(new org.videolan.libvlc.MediaPlayer.EventListener() {
				@Override
				public void onEvent(org.videolan.libvlc.MediaPlayer.Event event) {
					ValtaBexApplication.MyLog("mlog", "myu","mMediaPlayerVLC onEvent " + event.type);
					// Restart the clip once playback has stopped
					if (event.type == 262) {
						if (isFinishing() == false) {
							ValtaBexApplication.MyLog("mlog", "myu", "mMediaPlayerVLC onEvent try replay");
							mMediaPlayerVLC.setMedia(media);
							mMediaPlayerVLC.play();
						}
					}
				}
			});
			mMediaPlayerVLC.play();
		}catch (Exception e) {
			ValtaBexApplication.MyLog("mlog","myu","VLC play e"+Log.getStackTraceString(e));
		}
	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. The trailing
	 * separator keeps "/a/snap2/x" from matching base "/a/snap", and the base itself also fails.
	 * An IOException counts as outside.
	 */
	private static boolean isInsideDir(File base, File target) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * True only when an active network exists and its type is Wi-Fi; no network gives false, so
	 * the mobile label is shown.
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		boolean isTypeWifi =  info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
		return isTypeWifi;
	}

}
