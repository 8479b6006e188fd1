package my.fun.cam.thinkure;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.ralnoria.cam_ctrl.AlarmGlobalConfigureResult;
import com.ralnoria.cam_ctrl.DeviceAbilityResult;
import com.ralnoria.cam_ctrl.FirmwareVersionResult;
import com.ralnoria.lockclient.MyLockClient;
import com.ralnoria.pcs.ClientAuthCtx;
import com.ralnoria.pcs.PCSKeyManager;
import com.ralnoria.provice_center.UserClientServerCollection;
import com.ralnoria.usersysclient.AlarmRegisterContext;
import com.ralnoria.usersysclient.DeviceDetail;
import com.ralnoria.usersysclient.IPLocation;
import com.ralnoria.usersysclient.SystemMessage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountNewMainActivity extends Activity {
	public static int isDisableUnsupportedFunction = 0;
	private static boolean isProgress = false;
	static int requestSeq = 0;
	dbHelper SQLHelper;
	public int isVirtualGW = 0;
	ImageButton imageAddSensor;
	ArrayList<MyLockClient.MyVGWModuleStatus> listVGWModuleStatus;
	int isDeviceGetVersionOnline;
	ImageView imageDeviceOnline;
	ImageView imageDeviceOffline;
	int isLastSnap;
	int allSensorEnable;
	AlarmGlobalConfigureResult.AlarmGlobalConfigure alarmGlobalConf;
	String cameraShowAdvance;
	ImageButton buttonDeviceArm;
	ImageButton buttonDeviceDisarm;
	ImageButton buttonDeviceStay;
	String deviceVersion;
	ImageButton buttonNoDisturb;
	ImageButton buttonAcceptCall;
	String account;
	String password;
	CircleImageView imageLastSnap;
	AccountCameraListActivity.AccountCameraInfo currentDeviceInfo;
	NotificatoinItemAdapterNew adapter2;
	NotificatoinItemAdapterDoorbell adapterDoorbell;
	SQLiteDatabase db;
	TextView textDeviceName;
	ListView listNotifiction;
	TextView textDeviceStatus;
	FrameLayout layoutHomeList;
	FrameLayout layoutSensorList;
	FrameLayout layoutLockList;
	private final Handler handler;
	LinearLayout layoutMenuOperation;
	LinearLayout layoutMenuOperationCamera;
	TextView textCallLog_Alarm;
	FrameLayout layoutTop1;
	FrameLayout layoutTop2;
	FrameLayout layoutTop3;
	FrameLayout layoutTop4;
	FrameLayout layoutTop5;
	FrameLayout layoutTop6;
	ArrayList<MyDeviceSnap> listMyDeviceSnap;
	int isDoorbell;

	public class MyDeviceSnap {
		public BitmapDrawable tmpSnap = null;
		public String deviceID = "";
	};

	/*
	 * Refreshes the main screen for the currently selected device and starts a
	 * background thread that loads firmware, device details, alarms and abilities.
	 */
	public void UpdateCurrentDevice() {
		isLastSnap = 0;
		LinearLayout layoutIconGW = (LinearLayout) findViewById(R.id.layoutIconGW);
		LinearLayout layoutIconCam = (LinearLayout) findViewById(R.id.layoutIconCam);

		layoutIconGW.setVisibility(View.GONE);
		layoutIconCam.setVisibility(View.GONE);
		imageLastSnap.setImageResource(R.drawable.account_new_deivce_back);
		deviceVersion = "";
		if (currentDeviceInfo != null) {
			ValtaBexApplication.MyLog("mlog", "myu", "UpdateCurrentDevice "
					+ currentDeviceInfo.id + " " + currentDeviceInfo.devType);
			deviceVersion = SystemParameterUtil.getDeviceVersion(
					getApplicationContext(), currentDeviceInfo.id);
			alarmGlobalConf = null;
			allSensorEnable = -1;
			final AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
			cameraShowAdvance = tmpCameraMy.id;
			if (isDoorbell == 1) {
				String textRingDisable = SystemParameterUtil
						.getRingDisable(getApplicationContext());
				if (textRingDisable.contains(tmpCameraMy.id) == false) {
					buttonAcceptCall.setBackgroundResource(R.drawable.account_button_accept_ring);
					buttonNoDisturb
							.setBackgroundResource(R.drawable.account_new_button_no_alarm_off);
					layoutTop1.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top));
					layoutTop2.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top));
					layoutTop3.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top));
					layoutTop4.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top));
					layoutTop5.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top));
					layoutTop6.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top));
				} else {
					buttonAcceptCall
							.setBackgroundResource(R.drawable.account_button_accept_ring_off);
					buttonNoDisturb
							.setBackgroundResource(R.drawable.account_new_button_no_alarm);
					layoutTop1.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top_green));
					layoutTop2.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top_green));
					layoutTop3.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top_green));
					layoutTop4.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top_green));
					layoutTop5.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top_green));
					layoutTop6.setBackgroundColor(getResources().getColor(
							R.color.color_new_main_top_green));
				}
			}
			if (tmpCameraMy.type == 0) {
				LinearLayout layoutShare = (LinearLayout) findViewById(R.id.layoutShare);
				layoutShare.setAlpha(1.0f);
				LinearLayout layoutVideoRecord = (LinearLayout) findViewById(R.id.layoutVideoRecord);
				layoutVideoRecord.setAlpha(1.0f);
				if (isDoorbell == 1) {
					layoutVideoRecord.setAlpha(0.3f);
				}
				LinearLayout layoutOpLog = (LinearLayout) findViewById(R.id.layoutOpLog);
				layoutOpLog.setAlpha(1.0f);
				TextView textAllHomeList = (TextView) findViewById(R.id.textView278);
				textAllHomeList.setVisibility(View.VISIBLE);
				TextView textAllSensorList = (TextView) findViewById(R.id.textView378);
				textAllSensorList.setVisibility(View.VISIBLE);
			} else {
				imageAddSensor.setVisibility(View.GONE);
				LinearLayout layoutShare = (LinearLayout) findViewById(R.id.layoutShare);
				layoutShare.setAlpha(0.3f);
				LinearLayout layoutVideoRecord = (LinearLayout) findViewById(R.id.layoutVideoRecord);
				layoutVideoRecord.setAlpha(0.3f);
				LinearLayout layoutOpLog = (LinearLayout) findViewById(R.id.layoutOpLog);
				layoutOpLog.setAlpha(0.3f);
				TextView textAllHomeList = (TextView) findViewById(R.id.textView278);
				textAllHomeList.setVisibility(View.GONE);
				TextView textAllSensorList = (TextView) findViewById(R.id.textView378);
				textAllSensorList.setVisibility(View.GONE);
			}


			int isSnapExist = 0;
			{// check local file cache

				for (int i = 0; i < listMyDeviceSnap.size(); i++) {
					if (tmpCameraMy.id.equals(listMyDeviceSnap.get(i).deviceID)) {
						if (listMyDeviceSnap.get(i).tmpSnap != null) {
							isSnapExist = 1;
							imageLastSnap.setImageDrawable(listMyDeviceSnap
									.get(i).tmpSnap);
							isLastSnap = 1;
							break;
						}
					}
				}

				if (isSnapExist == 0) {

					File sdCardDir = Environment.getExternalStorageDirectory();

					String tmpImagePath = sdCardDir.getPath()
							+ "/thinkure_/snap/" + tmpCameraMy.id + ".jpg";
					ValtaBexApplication.MyLog("e", "myu", "tmpImagePath: "
							+ tmpImagePath);
					Drawable d;
					File f = new File(tmpImagePath);
					if (f.exists() == true) {
						ValtaBexApplication.MyLog("e", "myu",
								"tmpImagePath exist: " + tmpImagePath);

						d = Drawable.createFromPath(tmpImagePath);
						if (d != null) {
							Bitmap b = ((BitmapDrawable) d).getBitmap();
							if (b != null) {

								Bitmap bitmapResized;
								bitmapResized = Bitmap.createScaledBitmap(b,
										120, 120, false);
								if (bitmapResized != null) {
									MyDeviceSnap tmpDeviceSnap = new MyDeviceSnap();
									tmpDeviceSnap.deviceID = tmpCameraMy.id;
									tmpDeviceSnap.tmpSnap = new BitmapDrawable(
											getResources(), bitmapResized);
									listMyDeviceSnap.add(tmpDeviceSnap);

									imageLastSnap
											.setImageDrawable(tmpDeviceSnap.tmpSnap);
									isLastSnap = 1;
								}
							}
						}
					} else {
						tmpImagePath = sdCardDir.getPath()
								+ "/thinkure_/snap/" + tmpCameraMy.id + ".png";
						f = new File(tmpImagePath);
						if (f.exists() == true) {
							ValtaBexApplication.MyLog("e", "myu",
									"tmpImagePath exist: " + tmpImagePath);

							d = Drawable.createFromPath(tmpImagePath);
							if (d != null) {
								Bitmap b = ((BitmapDrawable) d).getBitmap();
								if (b != null) {

									Bitmap bitmapResized;
									bitmapResized = Bitmap.createScaledBitmap(b, 120,
											120, false);

									MyDeviceSnap tmpDeviceSnap = new MyDeviceSnap();
									tmpDeviceSnap.deviceID = tmpCameraMy.id;
									tmpDeviceSnap.tmpSnap = new BitmapDrawable(
											getResources(), bitmapResized);
									listMyDeviceSnap.add(tmpDeviceSnap);
									imageLastSnap
											.setImageDrawable(tmpDeviceSnap.tmpSnap);
									isLastSnap = 1;
								}
							}
						}
					}

				}

			}// check local file cache
			textDeviceName.setText(currentDeviceInfo.name);
			if (currentDeviceInfo.status == 1) {
				textDeviceStatus.setText(R.string.my_new_online);
				if (currentDeviceInfo.devType == 2) {// gateway
					if (isDisableUnsupportedFunction != 1) {
						imageLastSnap.setImageResource(R.drawable.dp10);
						if (deviceVersion.contains("V800")) {
							imageLastSnap.setImageResource(R.drawable.account_device_vgw);

						}
					}
					imageDeviceOnline.setVisibility(View.GONE);
					imageDeviceOffline.setVisibility(View.GONE);
				} else {// camera
					imageDeviceOnline.setVisibility(View.VISIBLE);
					imageDeviceOffline.setVisibility(View.GONE);
				}

				FrameLayout layoutUsualOperation = (FrameLayout) findViewById(R.id.layoutUsualOperation);
				layoutUsualOperation.setVisibility(View.VISIBLE);
			} else {
				textDeviceStatus.setText(R.string.my_new_offline);
				if (currentDeviceInfo.devType == 2) {// gateway
					if (isDisableUnsupportedFunction != 1) {
						imageLastSnap.setImageResource(R.drawable.dp10);
						if (deviceVersion.contains("V800")) {
							imageLastSnap.setImageResource(R.drawable.account_device_vgw);
						}
					}

					imageDeviceOnline.setVisibility(View.GONE);
					imageDeviceOffline.setVisibility(View.GONE);
				} else {// camera
					imageDeviceOnline.setVisibility(View.GONE);
					imageDeviceOffline.setVisibility(View.VISIBLE);
				}

				layoutHomeList.setVisibility(View.GONE);
				layoutSensorList.setVisibility(View.GONE);
				if (layoutLockList != null) {
					layoutLockList.setVisibility(View.GONE);
				}

				FrameLayout layoutUsualOperation = (FrameLayout) findViewById(R.id.layoutUsualOperation);
				layoutUsualOperation.setVisibility(View.GONE);
				FrameLayout layoutNotificationAllDoorBell = (FrameLayout) findViewById(R.id.layoutNotificationAllDoorBell);
				layoutNotificationAllDoorBell.setVisibility(View.GONE);
			}

			isProgress = true;

			setUIToWait(true);

			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					int retValue = 0;
					requestSeq++;
					msg.arg2 = requestSeq;
					ValtaBexApplication.CheckmCamCtrlClient(account, password,
							getApplicationContext());
					FirmwareVersionResult retValueF = ValtaBexApplication.mCamCtrlClient
							.RequestQueryCameraFirmware(currentDeviceInfo.id);
					while(retValueF.getResult() == -1113
							|| retValueF.getResult() == -1114
							|| retValueF.getResult() == -1117){
						if(retValueF.getResult() == -1117){
							retValueF.setResult(0);
						}
						else {
							retValueF.setResult(ValtaBexApplication.mCamCtrlClient
									.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext())));
						}
						if(retValueF.getResult() == 0){
							retValueF = ValtaBexApplication.mCamCtrlClient
									.RequestQueryCameraFirmware(currentDeviceInfo.id);
						}
					}
					if (retValueF.getResult() != 0) {
						ValtaBexApplication.CheckmCamCtrlClient(account, password,
								getApplicationContext());
						retValueF = ValtaBexApplication.mCamCtrlClient
								.RequestQueryCameraFirmware(currentDeviceInfo.id);
						while(retValueF.getResult() == -1113
								|| retValueF.getResult() == -1114
								|| retValueF.getResult() == -1117){
							if(retValueF.getResult() == -1117){
								retValueF.setResult(0);
							}
							else {
								retValueF.setResult(ValtaBexApplication.mCamCtrlClient
										.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext())));
							}
							if(retValueF.getResult() == 0){
								retValueF = ValtaBexApplication.mCamCtrlClient
										.RequestQueryCameraFirmware(currentDeviceInfo.id);
							}
						}
					}
					if (retValueF != null) {

						if (retValueF.getCur_ver() != null
								&& retValueF.getCur_ver().length() > 0) {
							deviceVersion = retValueF.getCur_ver();
						}

						if (currentDeviceInfo != null) {
							SystemParameterUtil.setDeviceVersion(
									getApplicationContext(),
									currentDeviceInfo.id, deviceVersion);
						}
					}
					ValtaBexApplication.MyLog("mlog", "myu", "deviceVersion "
							+ deviceVersion + " retValueF.getResult() "
							+ retValueF.getResult());
					if (retValueF.getResult() != -1115) {
						if (retValueF.getResult() == 0) {
							isDeviceGetVersionOnline = 1;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									layoutMenuOperation.setAlpha(1.0f);
									layoutMenuOperationCamera.setAlpha(1.0f);
									if (isLastSnap == 0) {
									}
									textDeviceStatus
											.setText(R.string.my_new_online);
									if(deviceVersion.contains("V812")
										|| deviceVersion.contains("V811")
										|| deviceVersion.contains("V800")
										|| deviceVersion.contains("V810")
										|| deviceVersion.contains("V820")){
										if (isDisableUnsupportedFunction != 1) {
											if(deviceVersion.contains("V800")) {
												imageLastSnap.setImageResource(R.drawable.account_device_vgw);
											}
											else{
												imageLastSnap.setImageResource(R.drawable.dp10);
											}

										}
										imageDeviceOnline.setVisibility(View.GONE);
										imageDeviceOffline.setVisibility(View.GONE);
										FrameLayout layoutUsualOperation = (FrameLayout) findViewById(R.id.layoutUsualOperation);
										layoutUsualOperation.setVisibility(View.VISIBLE);
									}
									else {
										imageDeviceOnline
												.setVisibility(View.VISIBLE);
										imageDeviceOffline
												.setVisibility(View.GONE);

										if (currentDeviceInfo != null
												&& currentDeviceInfo.status != 1) {
											imageDeviceOnline
													.setVisibility(View.GONE);
											imageDeviceOffline
													.setVisibility(View.VISIBLE);
										}
									}
								}
							});

						}

						ValtaBexApplication.MyLog("mlog", "myu", "deviceVersion n "
								+ deviceVersion);
						if(deviceVersion.contains("V800")){
							isVirtualGW = 1;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (isFinishing()) {
									} else {
										ImageButton buttonAddSensor = (ImageButton) findViewById(R.id.imageButton16);
										buttonAddSensor.setVisibility(View.GONE);
									}
								}
							});
						}
						if(deviceVersion.length() == 0
								|| deviceVersion.contains("V520")
								|| deviceVersion.contains("V903") ) {
							isDoorbell = 1;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ImageButton button = (ImageButton)findViewById(R.id.imageButton16);
									FrameLayout layout = (FrameLayout) findViewById(R.id.layoutNotificationAllDoorBell);
									LinearLayout layoutVideoRecord = (LinearLayout)findViewById(R.id.layoutVideoRecord);
									layoutVideoRecord.setAlpha(0.3f);
									AccountNewMainActivity.this.layoutTop1
											.setBackgroundColor(getResources()
													.getColor(R.color.color_new_main_top_green));
									AccountNewMainActivity.this.layoutTop2
											.setBackgroundColor(getResources()
													.getColor(R.color.color_new_main_top_green));
									AccountNewMainActivity.this.layoutTop3
											.setBackgroundColor(getResources()
													.getColor(R.color.color_new_main_top_green));
									AccountNewMainActivity.this.layoutTop4
											.setBackgroundColor(getResources()
													.getColor(R.color.color_new_main_top_green));
									AccountNewMainActivity.this.layoutTop5
											.setBackgroundColor(getResources()
													.getColor(R.color.color_new_main_top_green));
									AccountNewMainActivity.this.layoutTop6
											.setBackgroundColor(getResources()
													.getColor(R.color.color_new_main_top_green));
									String textRingDisable = SystemParameterUtil
											.getRingDisable(getApplicationContext());
									if (textRingDisable.contains(tmpCameraMy.id) == false) {
										buttonAcceptCall
												.setBackgroundResource(R.drawable.account_button_accept_ring);
										buttonNoDisturb
												.setBackgroundResource(R.drawable.account_new_button_no_alarm_off);
										AccountNewMainActivity.this.layoutTop1
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top));
										AccountNewMainActivity.this.layoutTop2
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top));
										AccountNewMainActivity.this.layoutTop3
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top));
										AccountNewMainActivity.this.layoutTop4
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top));
										AccountNewMainActivity.this.layoutTop5
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top));
										AccountNewMainActivity.this.layoutTop6
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top));
									} else {
										buttonAcceptCall
												.setBackgroundResource(R.drawable.account_button_accept_ring_off);
										buttonNoDisturb
												.setBackgroundResource(R.drawable.account_new_button_no_alarm);
										AccountNewMainActivity.this.layoutTop1
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top_green));
										AccountNewMainActivity.this.layoutTop2
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top_green));
										AccountNewMainActivity.this.layoutTop3
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top_green));
										AccountNewMainActivity.this.layoutTop4
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top_green));
										AccountNewMainActivity.this.layoutTop5
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top_green));
										AccountNewMainActivity.this.layoutTop6
												.setBackgroundColor(getResources()
														.getColor(R.color.color_new_main_top_green));
									}
									AccountNewMainActivity.this.listNotifiction
											.setAdapter(adapterDoorbell);
									AccountNewMainActivity.this.layoutHomeList
											.setVisibility(View.GONE);
									AccountNewMainActivity.this.layoutSensorList
											.setVisibility(View.GONE);
									AccountNewMainActivity.this.layoutMenuOperation
											.setVisibility(View.VISIBLE);
									AccountNewMainActivity.this.layoutMenuOperationCamera
											.setVisibility(View.GONE);
									AccountNewMainActivity.this.textCallLog_Alarm
											.setText(R.string.my_call_log);
									FrameLayout layoutNotification2 = (FrameLayout) findViewById(R.id.layoutNotification2);
									layoutNotification2.setVisibility(View.VISIBLE);

								}});

						}
						else	if (deviceVersion.length() != 10) {
							isDoorbell = 1;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									AccountNewMainActivity.this.listNotifiction
											.setAdapter(adapterDoorbell);
									AccountNewMainActivity.this.layoutHomeList
											.setVisibility(View.GONE);
									AccountNewMainActivity.this.layoutSensorList
											.setVisibility(View.GONE);
									AccountNewMainActivity.this.layoutMenuOperation
											.setVisibility(View.VISIBLE);
									AccountNewMainActivity.this.layoutMenuOperationCamera
											.setVisibility(View.GONE);
									AccountNewMainActivity.this.textCallLog_Alarm
											.setText(R.string.my_call_log);
									FrameLayout layoutNotification2 = (FrameLayout) findViewById(R.id.layoutNotification2);
									layoutNotification2.setVisibility(View.VISIBLE);

								}});



						} else {
							isDoorbell = 0;
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ImageButton buttonAddSensor = (ImageButton) findViewById(R.id.imageButton16);
									if( isVirtualGW == 0
											&& currentDeviceInfo.type == 0)
										buttonAddSensor.setVisibility(View.VISIBLE);
									AccountNewMainActivity.this.listNotifiction
											.setAdapter(adapter2);
									AccountNewMainActivity.this.layoutHomeList
											.setVisibility(View.GONE);
									AccountNewMainActivity.this.layoutSensorList
											.setVisibility(View.VISIBLE);
									AccountNewMainActivity.this.layoutMenuOperation
											.setVisibility(View.GONE);
									AccountNewMainActivity.this.layoutMenuOperationCamera
											.setVisibility(View.VISIBLE);
									AccountNewMainActivity.this.textCallLog_Alarm
											.setText(R.string.my_new_notifications);
									FrameLayout layoutNotificationAllDoorBell = (FrameLayout) findViewById(R.id.layoutNotificationAllDoorBell);
									layoutNotificationAllDoorBell.setVisibility(View.GONE);
									FrameLayout layoutNotification2 = (FrameLayout) findViewById(R.id.layoutNotification2);
									layoutNotification2.setVisibility(View.VISIBLE);
									}});

						}

						DeviceDetail d = new DeviceDetail();
						ValtaBexApplication.CheckmUserSysClient(account,
								password, getApplicationContext());
						retValue = ValtaBexApplication.mUserSysClient
								.RequestDeviceDetail(tmpCameraMy.id, d);
						while(retValue == -113
								|| retValue == -114){
							 ValtaBexApplication.CheckmUserSysClient(account,
									password, getApplicationContext());
							retValue = 	ValtaBexApplication.mUserSysClient
									.RequestUserLogin2(account, password,
											ValtaBexApplication
													.getLocaldeviceId(getApplicationContext()),
											SystemParameterUtil.getCountry(getApplicationContext())).getResult();
							if(retValue == 0){
								retValue = ValtaBexApplication.mUserSysClient
										.RequestDeviceDetail(tmpCameraMy.id, d);
							}
						}
						ValtaBexApplication.MyLog("mlog", "myu",
								"RequestDeviceDetail d " + d);
						if (d != null) {
							if (d.getDevLocation() == null
									|| d.getDevLocation()
									.equalsIgnoreCase("null")
									|| d.getDevLocation().equalsIgnoreCase("")) {
								if (d.getExternalIP() != null) {
									ValtaBexApplication.CheckmUserSysClient(
											account, password,
											getApplicationContext());
									IPLocation l = ValtaBexApplication.mUserSysClient
											.Request_query_IPlocation(d
													.getExternalIP());
									while(retValue == -113
											|| retValue == -114){
										ValtaBexApplication.CheckmUserSysClient(account,
												password, getApplicationContext());
										int retValueLogin = ValtaBexApplication.mUserSysClient
												.RequestUserLogin2(account, password,
														ValtaBexApplication
																.getLocaldeviceId(getApplicationContext()),
														SystemParameterUtil.getCountry(getApplicationContext())).getResult();
										l.setResult(retValueLogin);
										if(l.getResult() == 0){
											l= ValtaBexApplication.mUserSysClient
													.Request_query_IPlocation(d
															.getExternalIP());
										}
									}
									if (l
											.getResult() == 0) {
										d.setDevLocation(l.getProvince() + " "
												+ l.getCity() + "[IP]");
									}
								}
							}

						}
						msg.what = 34958304;
						msg.arg1 = retValue;
						msg.obj = d;

						handler.sendMessage(msg);
						if (isDoorbell == 0) {

							Message msg1 = new Message();
							msg1.arg2 = requestSeq;

							ArrayList<AlarmRegisterContext> l = new ArrayList<AlarmRegisterContext>();
							ValtaBexApplication.CheckmUserSysClient(account,
									password, getApplicationContext());
							int retValueRegister = ValtaBexApplication.mUserSysClient
									.RequestQueryAlarmRegister(
											tmpCameraMy.id, ValtaBexApplication
													.getLocaldeviceId(getApplicationContext()),
											1, l);
							ValtaBexApplication.MyLog("e", "myu",
									"RequestQueryAlarmRegister devid"
											+ tmpCameraMy.id + " "
											+ l.size());
							msg1.what = 43456434;
							msg1.arg1 = retValueRegister;
							msg1.obj = l;
							handler.sendMessage(msg1);
						}

						{
							Message msg1 = new Message();
							msg1.arg2 = requestSeq;
							if(isDoorbell == 1){
								ArrayList<String> listTmp = new ArrayList<>();
								final int offsetAlarm = 0;
								final int pageSizeAlarm = 5;
								final int filter = 3;
								ValtaBexApplication.CheckmUserSysClient(account, password,
										getApplicationContext());


								final int msgLevel =  4;
								ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM"
										+ " get " + offsetAlarm
										+ " " + pageSizeAlarm + " " + filter);
								retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification2(
										0, 5,  msgLevel , null, tmpCameraMy.id, listTmp);
								ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM"
										+ " ret " + retValue);
								while(retValue == -113
										|| retValue == -114){
									ValtaBexApplication.CheckmUserSysClient(account,
											password, getApplicationContext());
									retValue = 	ValtaBexApplication.mUserSysClient
											.RequestUserLogin2(account, password,
													ValtaBexApplication
															.getLocaldeviceId(getApplicationContext()),
													SystemParameterUtil.getCountry(getApplicationContext())).getResult();
									if(retValue == 0){
										retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification2(
												0, 5,  msgLevel , null, tmpCameraMy.id, listTmp);
									}
								}
								msg1.what = 435345345;
								msg1.obj = listTmp;

							}
							else

							{


								ArrayList<SystemMessage> listTmp = new ArrayList<>();

								final int offsetAlarm = 0;
								final int pageSizeAlarm = 5;
								final int filter = 3;
								ValtaBexApplication.CheckmUserSysClient(account, password,
										getApplicationContext());
								ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM"
										+ " get " + offsetAlarm
										+ " " + pageSizeAlarm + " " + filter);
								retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(
										offsetAlarm, pageSizeAlarm,
										filter, listTmp);
								ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM"
										+ " ret " + retValue);
								while(retValue == -113
										|| retValue == -114){
									ValtaBexApplication.CheckmUserSysClient(account,
											password, getApplicationContext());
									retValue = 	ValtaBexApplication.mUserSysClient
											.RequestUserLogin2(account, password,
													ValtaBexApplication
															.getLocaldeviceId(getApplicationContext()),
													SystemParameterUtil.getCountry(getApplicationContext())).getResult();
									if(retValue == 0){
										retValue =  ValtaBexApplication.mUserSysClient.Request_query_system_notification(
												offsetAlarm, pageSizeAlarm,
												filter, listTmp);
									}
								}
								for (int i = 0; i < listTmp.size(); i++) {
									SystemMessage tmpMessage = listTmp.get(i);
									try {

										JSONObject jsonObject = new JSONObject(
												tmpMessage.getMsg_content());
										long ver = -1L;
										ValtaBexApplication.MyLog("e", "myu", "tmpMessage.getMsg_id() " + tmpMessage.getMsg_id()   );
										if (tmpMessage.getMsg_id() > 0) {
											ver = tmpMessage.getMsg_id();
										}

										JSONObject j = jsonObject ;
										String live_m = j.getString("_msg");
										if (j.getInt("_msg_code") == 258) {
											String alarmRecord = "";
											int alarmType = -1;
											String alarmDevID = "";
											int alarmChannel = -1;
											int alarmCategory = -1;
											String alarmExternalID = "";
											String alarmVideo = "";
											String alarmSnap = "";
											String alarmData = "";
											Long alarmTime = 0L;
											int alarmCloudFlag = -1;
											String sNFlag = "";
											String alarmName = "";
											jsonObject = new JSONObject(live_m);
											alarmDevID = jsonObject.getString("dev_id");
											String moduleID = jsonObject.getString("module_id");
											alarmTime = jsonObject.getLong("timestamp");
											Long tmpTimestamp = alarmTime * 1000L;
											jsonObject.getInt("assist");
											int category = jsonObject.getInt("category");
											String data = jsonObject.getString("data");
											String alarmFile = jsonObject.getString("alarm_file");
											if (jsonObject.getInt("proof") == 0) {
												alarmFile = "";
											}
											alarmChannel = jsonObject.getInt("channel");
											alarmCategory = category;
											alarmData = data;
											ValtaBexApplication.MyLog("e", "myu", "server list alarmTime " + alarmTime);
											Long tmpLong = tmpTimestamp;
											Calendar calendar = Calendar.getInstance();
											int year = calendar.getTime().getYear();
											int month = calendar.getTime().getMonth();
											int day = calendar.getTime().getDate();
											calendar.setTimeInMillis(tmpLong);
											year = calendar.getTime().getYear();
											month = calendar.getTime().getMonth();
											day = calendar.getTime().getDate();
											int hour = calendar.getTime().getHours();
											SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											ValtaBexApplication.MyLog("e", "myu", "server list alarmTime s" + df.format(calendar.getTime()));

											if (alarmFile.length() > 0) {
												alarmCloudFlag = 99;
												alarmVideo = alarmFile;
												alarmSnap = alarmFile;
												alarmSnap = alarmSnap.replace(".avi", ".jpg");
											}
											// map the sensor category to the stored alarm type
											if (category == 1 || category == 23 || category == 41) {
												alarmName = getText(R.string.PIRMotionSensor).toString();
												alarmType = 1;
											} else if (category == 2 || category == 22) {
												if (data.equals("door_opend")) {
													alarmName = getText(R.string.DoorSensor1).toString();
													alarmType = 2;
												} else if (data.equals("door_closed")) {
													alarmName = getText(R.string.DoorSensor2).toString();
													alarmType = 16;
												}
											} else if (category == 3 || category == 27 || category == 42) {
												alarmName = getText(R.string.SmokeDetector).toString();
												alarmType = 3;
											} else if (category == 4 || category == 24 || category == 48) {
												alarmName = getText(R.string.RCSOSKey).toString();
												alarmType = 8;
											} else if (category == 29 || category == 47) {
												alarmName = getText(R.string.PanicButton).toString();
												alarmType = 8;
											} else if (category == 8) {
												alarmName = getText(R.string.PanicButton).toString();
												alarmType = 8;
											} else if (category == 9) {
												alarmName = getText(R.string.SOSMedicalHelp).toString();
												alarmType = 9;
											} else if (category == 17) {
												alarmName = getText(R.string.Keyboard).toString();
												alarmType = 8;
											} else if (category == 25 || category == 44) {
												alarmName = getText(R.string.GasDetector).toString();
												alarmType = 25;
											} else if (category == 26 || category == 51) {
												alarmName = getText(R.string.Water_Detector).toString();
												alarmType = 26;
											} else if (category == 30 || category == 52) {
												alarmName = getText(R.string.GlassBrokenSensor).toString();
												alarmType = 30;
											} else if (category == 32 || category == 40) {
												alarmName = getText(R.string.DoorSensor1).toString();
												alarmType = 32;
											} else if (category == 62) {
												alarmName = getString(R.string.my_sensor_lock).toString();
												alarmType = 62;
											}
											// module id as upper-case hex, left-padded with zeros to 6 digits
											String alarmExternalString = "";
											try {

												for (int i2 = Long.toHexString(Long.valueOf(moduleID))
														.toUpperCase().length(); i2 < 6; i2++) {
													alarmExternalString += "0";
												}
											} catch (Exception ex) {
											}

											alarmExternalID = alarmExternalString
													+ Long.toHexString(Long.valueOf(moduleID))
													.toUpperCase();
											boolean isOK = false;
											try {
												SQLHelper.insertAlarmRecord(
														db,
														alarmRecord,
														alarmDevID,
														alarmType,
														alarmChannel,
														alarmCategory,
														alarmExternalID,
														alarmVideo,
														alarmSnap,
														alarmData,
														alarmTime,
														alarmCloudFlag,
														account,
														ver, sNFlag);
												isOK = true;
											} catch (Exception ex) {
											}
											if (isOK == false) {
												// retry once more after a short pause
												try {
													Thread.sleep(100);
													SQLHelper.insertAlarmRecord(
															db,
															alarmRecord,
															alarmDevID,
															alarmType,
															alarmChannel,
															alarmCategory,
															alarmExternalID,
															alarmVideo,
															alarmSnap,
															alarmData,
															alarmTime,
															alarmCloudFlag,
															account,
															ver, sNFlag);
													isOK = true;
												} catch (Exception ex) {
												}
											}
											if (isOK == false) {
												// last retry
												try {
													Thread.sleep(100);
													SQLHelper.insertAlarmRecord(
															db,
															alarmRecord,
															alarmDevID,
															alarmType,
															alarmChannel,
															alarmCategory,
															alarmExternalID,
															alarmVideo,
															alarmSnap,
															alarmData,
															alarmTime,
															alarmCloudFlag,
															account,
															ver, sNFlag);
												} catch (Exception ex) {
												}
											}

										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
								msg1.what = 9987656;
								msg1.obj = listTmp;

							}

							msg1.arg1 = retValue;
							handler.sendMessage(msg1);
						}

						// list camera module


						ValtaBexApplication.CheckmCamCtrlClient(account, password,
								getApplicationContext());
						DeviceAbilityResult retValueN;
						retValueN = ValtaBexApplication.mCamCtrlClient
								.RequestDeviceAbility(cameraShowAdvance, ""
										+ ValtaBexApplication
										.GetVersionCode());

						while(retValueN.getResult() == -1113
							|| retValueN.getResult() == -1114
							|| retValueN.getResult() == -1117){
							if(retValueN.getResult() == -1117){
								retValueN.setResult(0);
							}
							else {
								retValueN.setResult(ValtaBexApplication.mCamCtrlClient
										.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext())));
							}
							if(retValueN.getResult() == 0){
								retValueN = ValtaBexApplication.mCamCtrlClient
										.RequestDeviceAbility(cameraShowAdvance,
												""
														+ ValtaBexApplication
														.GetVersionCode());
							}
						}
						if( retValueN != null){
							if ( retValueN.getModel() != null ) {
								if  (retValueN.getModel().equals("VG01") )
								{
									isVirtualGW = 1;
									AccountNewMainActivity.this.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											if (isFinishing()) {
											} else {
												ImageButton buttonAddSensor = (ImageButton) findViewById(R.id.imageButton16);
												buttonAddSensor.setVisibility(View.GONE);
											}
										}
									});

									ArrayList<MyLockClient.MyVGWModuleStatus> listResult = new ArrayList<>();
									int retValueS = 0;
									for( retValueS = ValtaBexApplication.myLockClient.RequestGetDeviceModuleStatusInfo(	cameraShowAdvance,
											-1L,
											listResult);
											 retValueS == -1002
													 || retValueS == -11002;
											 retValueS = ValtaBexApplication.myLockClient.RequestGetDeviceModuleStatusInfo(	cameraShowAdvance,
													-1L,
													listResult)
											 ){
										ValtaBexApplication.myLockClient.RequestLogin(account, password);
										try{

											Thread.sleep(1000);
										}
										catch (Exception ex){

										}
									}
									ValtaBexApplication.MyLog("mlog", "myu", "x RequestGetDeviceModuleStatusInfo resultList size " + listResult.size());
									listVGWModuleStatus.clear();
									listVGWModuleStatus.addAll(listResult);
								}
								else if  (retValueN.getModel().equals("GP50") )
								{

									isDisableUnsupportedFunction = 1;
									ValtaBexApplication.MyLog("mlog", "myu", "isDisableUnsupportedFunction=1");
									AccountNewMainActivity.this.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											if (isFinishing()) {
											} else {
												if(imageLastSnap != null){
													imageLastSnap.setImageResource(R.drawable.dp50);
												}
												LinearLayout layoutGWHome = (LinearLayout)AccountNewMainActivity.this.findViewById(R.id.layoutGWHome);
												layoutGWHome.setVisibility(View.VISIBLE);
												ValtaBexApplication.MyLog("mlog", "myu", "layoutGWHome VISIBLE 1");
											}
										}
									});
									new Thread(new Runnable() {
										@Override
										public void run() {
											ArrayList<String> listArmStatus = new ArrayList<>();
											ValtaBexApplication.mCamCtrlClient.RequestDevArmStatus(cameraShowAdvance, listArmStatus);
											if (listArmStatus != null
													&& listArmStatus.size() > 0) {
												final String armStatus = listArmStatus.get(0);
												AccountNewMainActivity.this.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														if(armStatus.equals("0"))
														{
															buttonDeviceArm
																	.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
															buttonDeviceDisarm
																	.setBackgroundResource(R.drawable.account_new_button_device_disarm_on);
															buttonDeviceStay
																	.setBackgroundResource(R.drawable.account_dev_stay_0);
															AccountNewMainActivity.this.layoutTop1
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_green));
															AccountNewMainActivity.this.layoutTop2
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_green));
															AccountNewMainActivity.this.layoutTop3
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_green));
															AccountNewMainActivity.this.layoutTop4
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_green));
															AccountNewMainActivity.this.layoutTop5
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_green));
															AccountNewMainActivity.this.layoutTop6
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_green));

														}
														else if(armStatus.equals("1"))
														{
															buttonDeviceArm
																	.setBackgroundResource(R.drawable.account_new_button_device_arm_on);
															buttonDeviceDisarm
																	.setBackgroundResource(R.drawable.account_new_button_device_disarm_off);
															buttonDeviceStay
																	.setBackgroundResource(R.drawable.account_dev_stay_0);

															AccountNewMainActivity.this.layoutTop1
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top));
															AccountNewMainActivity.this.layoutTop2
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top));
															AccountNewMainActivity.this.layoutTop3
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top));
															AccountNewMainActivity.this.layoutTop4
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top));
															AccountNewMainActivity.this.layoutTop5
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top));
															AccountNewMainActivity.this.layoutTop6
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top));
														}
														else if(armStatus.equals("2"))
														{
															buttonDeviceArm
																	.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
															buttonDeviceDisarm
																	.setBackgroundResource(R.drawable.account_new_button_device_disarm_off);
															buttonDeviceStay
																	.setBackgroundResource(R.drawable.account_dev_stay_1);
															AccountNewMainActivity.this.layoutTop1
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_yellow));
															AccountNewMainActivity.this.layoutTop2
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_yellow));
															AccountNewMainActivity.this.layoutTop3
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_yellow));
															AccountNewMainActivity.this.layoutTop4
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_yellow));
															AccountNewMainActivity.this.layoutTop5
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_yellow));
															AccountNewMainActivity.this.layoutTop6
																	.setBackgroundColor(getResources()
																			.getColor(R.color.color_new_main_top_yellow));
														}


													}});


											}
										}
									}).start();



								}
							}
						}
						if (retValueN.getModuleFlag() == 1) {

							AccountNewMainActivity.this
									.runOnUiThread(new Runnable() {

										public void run() {
											if(isVirtualGW == 0) {
												imageAddSensor
														.setVisibility(View.VISIBLE);
											}
										}
									});
						}
						if (retValueN.getResult() == 0 || retValueN.getResult() == -1121) {
							currentDeviceInfo.cameraModuleAbility = retValueN
									.getModuleFlag();
							currentDeviceInfo.cameraPTZAbility = retValueN
									.getPTZFlag();
							currentDeviceInfo.connectionQuality = retValueN
									.getConnectionQuality();
							currentDeviceInfo.abilityUpatated = 1;
							currentDeviceInfo.devType = retValueN.getDevice_type();
						}

						if(tmpCameraMy.cloudStorageOpened == -999
								|| tmpCameraMy.cloudStorageOpened == -1) {
							ClientAuthCtx ctx = new ClientAuthCtx();
							ctx.setCamID(tmpCameraMy.id);
							ctx.setGroupID(tmpCameraMy.sn);
							ctx.setUserName(account);
							ctx.setPass(password);
							Map<String, String> pcsStatus = null;
							try {
								if(SystemParameterUtil.getCloudServerIP(getApplicationContext()).length() == 0 ) {

									UserClientServerCollection set = new UserClientServerCollection();
									int retUser = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(getApplicationContext()), set);
									if( retUser == 0){
										SystemParameterUtil
												.setCloudServerIP(getApplicationContext(), set.getUserSysServer().getServerUrl());
									}
								}

								if(SystemParameterUtil.getCloudServerIP(getApplicationContext()).length() > 0 ) {
									PCSKeyManager pcsKeyManager = new PCSKeyManager();
									pcsStatus = pcsKeyManager
											.CheckCameraPCSStatus(
													"http://"
															+ SystemParameterUtil.getCloudServerIP(getApplicationContext())
															+ ":8080/CloudAlarmCenter/GetAuthstatusAction.action",
													ctx);
								}
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							ValtaBexApplication.MyLog("e", "myu", "pcsStatus " + pcsStatus);
							if( pcsStatus != null
									&& pcsStatus.get("pcs_register") != null
									&& pcsStatus.get("pcs_type") != null){
								tmpCameraMy.cloudStorageOpened = Integer.parseInt(pcsStatus.get("pcs_type"));
								ValtaBexApplication.MyLog("e", "myu", "send MY_MESSAGE_DISPLAY_CAMERA_LIST");

								}
						}




						Message msg2 = new Message();
						msg2.arg2 = requestSeq;
						retValue = 0;
						msg2.what = 389734534;
						msg2.arg1 = retValue;
						msg2.obj = null;
						handler.sendMessage(msg2);
					} else {
						AccountNewMainActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								textDeviceStatus.setText(R.string.my_new_offline);
								imageDeviceOnline.setVisibility(View.GONE);
								imageDeviceOffline.setVisibility(View.VISIBLE);
								AccountNewMainActivity.this.layoutMenuOperation
										.setAlpha(0.3f);
								AccountNewMainActivity.this.layoutMenuOperationCamera
										.setAlpha(0.3f);
								layoutHomeList.setVisibility(View.GONE);
								layoutSensorList.setVisibility(View.GONE);
								if (layoutLockList != null) {
									layoutLockList.setVisibility(View.GONE);
								}

								FrameLayout layoutUsualOperation = (FrameLayout) findViewById(R.id.layoutUsualOperation);
								layoutUsualOperation.setVisibility(View.GONE);
								FrameLayout layoutNotificationAllDoorBell = (FrameLayout) findViewById(R.id.layoutNotificationAllDoorBell);
								layoutNotificationAllDoorBell.setVisibility(View.GONE);


								if(!deviceVersion.contains("V520")
										&& !deviceVersion.contains("V903") ){
									textCallLog_Alarm
											.setText(R.string.my_new_notifications);
									FrameLayout layoutNotification2 = (FrameLayout) findViewById(R.id.layoutNotification2);
									layoutNotification2.setVisibility(View.VISIBLE);
								}
							}});
						ValtaBexApplication.MyLog("mlog", "myu",
								"device offline skip other loading");
						Message msg2 = new Message();
						msg2.arg2 = requestSeq;
						retValue = 0;
						msg2.what = 389734534;
						msg2.arg1 = retValue;
						msg2.obj = null;
						handler.sendMessage(msg2);
					}

				}
			}).start();

		}

	}

}
