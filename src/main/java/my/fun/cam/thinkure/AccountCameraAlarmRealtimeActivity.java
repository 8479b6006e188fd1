/*
 * Opens a camera's live video for a given account and camera id, without a list screen in between.
 * onCreate fills in the account from the static fields or a last-login file, looks up its stored
 * password, and calls AutoLogin. Login, device list and firmware query, and the video launch then
 * run as worker threads whose results come back to the main thread through handler. Each result
 * message carries a requestSeq stamp, and handler drops any stamp that is no longer current, which
 * is how Back on the wait dialog cancels. handlerNVS runs a second chain on
 * AccountCameraListActivity's shared NVS connection (connect, login, NVT list, relay key) that
 * ends in the same video launch.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ValtaBex.Core.ErrorCode;
import com.ValtaBex.Core.NVTInfo;
import com.ValtaBex.Core.RelayUserKey;
import com.ralnoria.cam_ctrl.FirmwareVersionResult;
import com.ralnoria.usersysclient.DeviceDiscriptor;
import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.LoginResult;
import com.ralnoria.usersysclient.UserSysClient;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AccountCameraAlarmRealtimeActivity extends Activity {
	static final String SDPath = ValtaBexApplication.getSDcardPath();
	/**
	 * onCreate reads AutoPath + "CC" through ReadLastLoginCC; only ReadLastLogin reads AutoPath
	 * itself.
	 */
	static final String AutoPath = SDPath + "/thinkure_/LastLogin.txt";

	/**
	 * These static inputs are set before the activity starts and outlive any one instance.
	 * onCreate replaces a null or empty accountToLogin from the file and may overwrite
	 * passwordToLogin from the database.
	 */
	public static String accountToLogin = null;
	public static String cameraToLogin = null;
	public static String cameraIDToLogin = null;
	public static String passwordToLogin = null;
	/**
	 * When this is 1, the video screen gets a fixed version string instead of the firmware version
	 * queried in StartRefreshList.
	 */
	public static int fromCall = 0;
	/**
	 * Copied into VideoForMap.isAudioOnly just before each launch of the video screen.
	 */
	public static int isAudioOnly = 0;
	// whether the waiting dialog should be shown
	private static boolean isProgress = false;
	/**
	 * This is a shared cancel counter. Each worker increments it and stamps its message's arg2,
	 * and handler ignores any stamp that is not current. Example: a worker moves it from 4 to 5
	 * and stamps 5. If Back is pressed on the wait dialog, it becomes 6 and the result stamped 5
	 * is discarded.
	 */
	static int requestSeq = 0;
	static final int MY_MESSAGE_LOGIN_RESULT = 1001;
	/**
	 * These codes are placed in Message.what by the workers that handler and handlerNVS start.
	 * handler has a case for each except MY_MESSAGE_GET_NVT_LIST_RESULT.
	 */
	final int MY_MESSAGE_GET_CAMERA_LIST_RESULT = 2000;
	final int MY_MESSAGE_CONNECT_SERVER_RESULT = 2002;
	final int MY_MESSAGE_LOGIN_SERVER_RESULT = 2003;
	final int MY_MESSAGE_GET_NVT_LIST_RESULT = 2005;
	final int MY_MESSAGE_GET_RELAY_KEY_RESULT = 2006;
	/**
	 * The code only pairs the launch with onActivityResult, which finishes this activity whatever
	 * the request code is.
	 */
	final int MY_REQUEST_CODE_CONNECT_CAMERA = 1;
	/**
	 * The helper and the writable database are opened in onCreate and used there only to look up
	 * the stored password.
	 */
	dbHelper SQLHelper;
	SQLiteDatabase db;
	/**
	 * Wraps the connect, user-login and NVT-list calls made on
	 * AccountCameraListActivity.mNVSConnection.
	 */
	Functions functions = new Functions();
	// 固件版本
	public String deviceVersion = "";

	/**
	 * If the send-log flag is 1, onCreate resets it to 0 and finishes with no UI and no login.
	 * Otherwise it goes fullscreen, rebuilds the account-server client, resolves the account and
	 * password, and starts AutoLogin.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);

			finish();

		} else {

			// requestWindowFeature must run before any content is added to the window, so it comes
			// first. This activity never sets its own content view and shows only dialogs.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// These m_Res fields are static, so the three error-code classes get the Resources
			// once for the whole process.
			ErrorCode.m_Res = getResources();
			ERROR_CODE.m_Res = getResources();
			com.ralnoria.pcs.ERROR_CODE.m_Res = getResources();
			try {

				ValtaBexApplication.MyLog("e", "myu", "SystemParameterUtil.getAccountServerAddress(this): " + SystemParameterUtil.getAccountServerAddress(getApplicationContext()));
				ValtaBexApplication.MyLog("e", "myu", "SystemParameterUtil.getAccountServerAddress2(this): " + SystemParameterUtil.getAccountServerAddress2(getApplicationContext()));

				// A new client replaces any existing one on each onCreate. If construction throws,
				// the exception is only printed and the previous value stays; Login2 builds a
				// client again if that value is null.
				ValtaBexApplication.mUserSysClient = new UserSysClient(SystemParameterUtil.getAccountServerAddress(getApplicationContext()), SystemParameterUtil.getAccountServerAddress2(
						getApplicationContext()), null, null);

				ValtaBexApplication.MyLog("e", "myu", "ValtaBexApplication.mUserSysClient = new 1" + ValtaBexApplication.mUserSysClient);
			} catch (Exception e) {

				e.printStackTrace();
			}

			SQLHelper = new dbHelper(this, "db", null, 22);
			db = SQLHelper.getWritableDatabase();

			ValtaBexApplication.MyLog("mlog", "myu", "accountToLogin " + accountToLogin);

			// ReadLastLoginCC joins every line of the file with no separator. If the file is
			// missing, the buffer stays empty and accountToLogin becomes "".
			if (accountToLogin == null || accountToLogin.length() == 0) {
				StringBuffer username = new StringBuffer();
				ReadLastLoginCC(username);
				accountToLogin = username.toString();
			}

			// Column 0 of the cursor is read as the stored password. With no row, passwordToLogin
			// keeps its earlier static value, which is null on a first launch, so AutoLogin is
			// skipped. A row holding null or "" sets it to "" so the login is still attempted.
			Cursor c = SQLHelper.GetAccountPassword(db, accountToLogin);
			ValtaBexApplication.MyLog("i", "myu", "GetAccountPassword c getColumnCount:" + c.getColumnCount());
			boolean ismoved = c.moveToNext();
			ValtaBexApplication.MyLog("i", "myu", "GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: " + ismoved);
			if (ismoved) {

				if (c.getString(0) != null && c.getString(0).length() != 0) {
					passwordToLogin = c.getString(0);
				} else {
					passwordToLogin = "";
				}
			}
			c.close();

			ValtaBexApplication.MyLog("mlog", "myu", "x accountToLogin " + accountToLogin);
			ValtaBexApplication.MyLog("mlog", "myu", "x passwordToLogin set " + (passwordToLogin != null));

			// accountToLogin can no longer be null here, because a null value was replaced by a
			// String just above. In effect, a known password is what allows the login.
			if (accountToLogin != null && passwordToLogin != null) {
				AutoLogin();
			}

		}

	}

	/**
	 * Appends each line of AutoPath to username with no separator. Example: the lines "ab" and
	 * "cd" give "abcd". A missing file or a read error is only printed and leaves whatever was
	 * already appended.
	 */
	public void ReadLastLogin(StringBuffer username) {
		try {
			FileReader mFileReader = new FileReader(AutoPath);
			BufferedReader mBufferedReader = new BufferedReader(mFileReader);

			String str = null;
			while ((str = mBufferedReader.readLine()) != null) {

				username.append(str);
			}

			mFileReader.close();
			mBufferedReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same as ReadLastLogin but reads AutoPath + "CC". This is the variant onCreate uses to
	 * recover the account name.
	 */
	public void ReadLastLoginCC(StringBuffer username) {
		try {
			FileReader mFileReader = new FileReader(AutoPath + "CC");
			BufferedReader mBufferedReader = new BufferedReader(mFileReader);

			String str = null;
			while ((str = mBufferedReader.readLine()) != null) {

				username.append(str);
			}

			mFileReader.close();
			mBufferedReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// 自动登录
	protected void AutoLogin() {

		// isProgress is set before the dialog appears, so onResume can show the dialog again if
		// the activity is paused during the login.
		isProgress = true;
		setUIToWait(true);

		Thread workThread = new Thread(new Runnable() {

			@Override
			public void run() {

				Message msg = new Message();

				// The stamp is taken before the blocking login, so a Back press during the login
				// makes this result stale.
				requestSeq++;
				msg.arg2 = requestSeq;
				// Login2 performs network I/O, which is why it runs on this worker thread and not
				// on the main thread.
				int retValue = Login2(accountToLogin, passwordToLogin);

				msg.what = MY_MESSAGE_LOGIN_RESULT;
				msg.arg1 = retValue;

				// handler was created on the main thread, so handleMessage runs there and can
				// touch dialogs and start activities.
				handler.sendMessage(msg);
			}

		});
		workThread.start();
	}

	// 登录完成后开始刷新列表
	public void StartRefreshList() {

		// Called only from handler after a successful login. It reuses the same wait dialog and
		// stamping scheme as AutoLogin.
		isProgress = true;
		setUIToWait(true);

		Thread workThread = new Thread(new Runnable() {

			@Override
			public void run() {

				Message msg = new Message();

				requestSeq++;
				msg.arg2 = requestSeq;
				// GetCameraList fills this list in place, and the list travels to handler as
				// msg.obj.
				ArrayList<AccountCameraInfo> cameraList = new ArrayList<AccountCameraInfo>();
				ValtaBexApplication.MyLog("e", "myu", "cameraList: " + cameraList);
				int retValue = GetCameraList(cameraList);
				// The firmware query runs only when the device list succeeded. msg.arg1 still
				// reports only the device-list result, so a firmware failure never reaches handler
				// as an error.
				if (retValue == 0) {
					// This call comes before the first use of mCamCtrlClient, passing the current
					// account and password.
					ValtaBexApplication.CheckmCamCtrlClient(accountToLogin, passwordToLogin, getApplicationContext());
					FirmwareVersionResult retValueF = ValtaBexApplication.mCamCtrlClient.RequestQueryCameraFirmware(cameraIDToLogin);
					// Results -1113 and -1114 trigger a fresh RequestLogin; -1117 is treated as
					// success without logging in. After a zero result the firmware query is
					// repeated once. A login that fails with any other code ends the step with
					// that code.
					if (retValueF.getResult() == -1113 || retValueF.getResult() == -1114 || retValueF.getResult() == -1117) {
						if (retValueF.getResult() == -1117) {
							retValueF.setResult(0);
						} else {
							retValueF.setResult(ValtaBexApplication.mCamCtrlClient.RequestLogin(accountToLogin, passwordToLogin, SystemParameterUtil.getCountry(getApplicationContext())));
						}
						if (retValueF.getResult() == 0) {
							retValueF = ValtaBexApplication.mCamCtrlClient.RequestQueryCameraFirmware(cameraIDToLogin);
						}
					}
					// If the first round still failed, the client is checked again and the same
					// query and relogin step runs once more. Only then is the version read, even
					// if the result is still non-zero.
					if (retValueF.getResult() != 0) {
						ValtaBexApplication.CheckmCamCtrlClient(accountToLogin, passwordToLogin, getApplicationContext());
						retValueF = ValtaBexApplication.mCamCtrlClient.RequestQueryCameraFirmware(cameraIDToLogin);
						if (retValueF.getResult() == -1113 || retValueF.getResult() == -1114 || retValueF.getResult() == -1117) {
							if (retValueF.getResult() == -1117) {
								retValueF.setResult(0);
							} else {
								retValueF.setResult(ValtaBexApplication.mCamCtrlClient.RequestLogin(accountToLogin, passwordToLogin, SystemParameterUtil.getCountry(getApplicationContext())));
							}
							if (retValueF.getResult() == 0) {
								retValueF = ValtaBexApplication.mCamCtrlClient.RequestQueryCameraFirmware(cameraIDToLogin);
							}
						}
					}
					if (retValueF != null) {
						deviceVersion = retValueF.getCur_ver();
					}

				}

				// The message is sent whether or not the firmware step ran, always with the
				// device-list code in arg1.
				msg.what = MY_MESSAGE_GET_CAMERA_LIST_RESULT;
				msg.arg1 = retValue;
				msg.obj = cameraList;

				handler.sendMessage(msg);
			}

		});
		workThread.start();
	}

	/**
	 * Any return from the video screen, with any result code, closes this activity, so it acts as
	 * a one-shot launcher.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}

	/**
	 * The dialog is dismissed here while isProgress is left unchanged, so onResume can restore it.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		setUIToWait(false);
	}

	/**
	 * The wait dialog is rebuilt only if a step was still in progress when the activity paused.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (isProgress) {
			setUIToWait(true);
		}
	}

	/**
	 * handler receives results from every worker in this activity, including those started by
	 * handlerNVS.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			ValtaBexApplication.MyLog("mlog", "myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);
			ValtaBexApplication.MyLog("mlog", "myu", "accountcamerareal handleMessage isFinishing" + isFinishing());

			// A late message for a closing activity is dropped, as is one whose stamp was
			// overtaken by a newer request or a Back press.
			if (isFinishing() || msg.arg2 != requestSeq) {
				return;
			}

			switch (msg.what) {

			// On success the wait state is cleared only for a moment, because StartRefreshList
			// shows it again straight away and takes a new stamp.
			case MY_MESSAGE_LOGIN_RESULT: {
				isProgress = false;
				setUIToWait(false);

				if (msg.arg1 == 0) {
					StartRefreshList();
				} else {
					// Error dialogs are non-cancelable and are closed only by their button. After
					// this one closes, the activity stays open with no content of its own.
					final Dialog dialogView = new Dialog(AccountCameraAlarmRealtimeActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);

					TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

					buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {

						public void onClick(View v) {

							dialogView.dismiss();

						}
					});

					// The server's error code is turned into text by ERROR_CODE.CodeMessage, which
					// uses the Resources handed over in onCreate.
					textView.setText(ERROR_CODE.CodeMessage(msg.arg1) + "");
					dialogView.show();
				}
			}
				break;

			case MY_MESSAGE_GET_CAMERA_LIST_RESULT: {
				if (msg.arg1 == 0) {
					@SuppressWarnings("unchecked")
					ArrayList<AccountCameraInfo> cameraList = (ArrayList<AccountCameraInfo>) msg.obj;
					ValtaBexApplication.MyLog("mlog", "myu", "cameraList2: " + cameraList + " " + cameraIDToLogin);
					boolean cameraExist = false;
					// The search uses String.compareTo with cameraIDToLogin, so that id must be
					// non-null. The first matching entry is used and the break below ends the
					// search.
					for (int i = 0; i < cameraList.size(); i++) {
						if (cameraList.get(i).id.compareTo(cameraIDToLogin) == 0) {
							cameraExist = true;
							// Stored in a field because the handlerNVS workers later read the
							// serial number, admin password, type and id from it.
							cameraConnecting = cameraList.get(i);

							// The wait dialog stays up while the video screen starts, and onPause
							// then dismisses it without clearing isProgress.
							isProgress = true;
							setUIToWait(true);

							VideoForMap.isAudioOnly = isAudioOnly;
							if (fromCall == 1) {
								VideoForMap.deviceVersion = "V903R03B01";
							}
							else {
								VideoForMap.deviceVersion = deviceVersion;
							}

							// These static fields on the video classes are set before the intent
							// is built, so the video screen starts with these values.
							VideoForMap.myRetryNVSTime = 2000;
							AccountCameraVideoActivity.isHD_SD_First = 0;
							Intent internetIntent = new Intent(AccountCameraAlarmRealtimeActivity.this, VideoForMap.class);
							Bundle internetBundle = new Bundle();
							internetBundle.putString("mapFlag", "1");
							// Integer.valueOf needs a numeric id here; a non-numeric id throws
							// NumberFormatException on the main thread.
							internetBundle.putInt("NVTid", Integer.valueOf(cameraConnecting.id));
							internetBundle.putString("account", "admin");

							internetBundle.putString("myNVSIP", cameraConnecting.nvsAddress);
							internetBundle.putString("myCameraSN", cameraConnecting.sn);
							internetBundle.putInt("myCameraID", Integer.valueOf(cameraConnecting.id));
							internetBundle.putLong("myNVSID", cameraConnecting.nvsID);
							internetBundle.putByteArray("myCameraDirectKey", cameraConnecting.directKey);
							internetBundle.putString("myLocalIP", cameraConnecting.localIP);
							internetBundle.putString("isShare", cameraConnecting.sharingUser);

							try {
								internetBundle.putString("cameraID", cameraConnecting.id);
								internetBundle.putString("LocalIp", cameraConnecting.localIP);
							} catch (IndexOutOfBoundsException e) {
								ValtaBexApplication.MyLog("i", "", "Kato:cameraID!!!");
							}

							internetBundle.putString("account", "admin");
							internetBundle.putString("groupID", cameraConnecting.sn);

							ValtaBexApplication.MyLog("i", "", "Orin-----passwd---" + (cameraConnecting.adminPassword != null));

							internetBundle.putString("password", cameraConnecting.adminPassword);

							internetIntent.putExtras(internetBundle);

							try {
								// Started for a result so that onActivityResult closes this
								// activity once the video screen returns.
								startActivityForResult(internetIntent, MY_REQUEST_CODE_CONNECT_CAMERA);
							} catch (Exception e) {
								e.printStackTrace();
							}

							break;
						}
					}
					// This is the only error dialog whose button also finishes the activity, for
					// when the camera is not among the account's devices.
					if (!cameraExist) {
						isProgress = false;
						setUIToWait(false);

						final Dialog dialogView = new Dialog(AccountCameraAlarmRealtimeActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);

						TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

						buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {

							public void onClick(View v) {

								dialogView.dismiss();
								finish();

							}
						});

						textView.setText(R.string.NotOwnOrShareDev);

						dialogView.show();
					}
				} else {
					// A non-zero device-list code is shown as text through ERROR_CODE.CodeMessage,
					// and the activity stays open.
					isProgress = false;
					setUIToWait(false);

					final Dialog dialogView = new Dialog(AccountCameraAlarmRealtimeActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);

					TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

					buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {

						public void onClick(View v) {

							dialogView.dismiss();

						}
					});

					textView.setText(ERROR_CODE.CodeMessage(msg.arg1) + "");
					dialogView.show();
				}
			}
				break;

			case MY_MESSAGE_CONNECT_SERVER_RESULT: {
				// Only a non-zero result shows a dialog, and unlike the other cases this one
				// leaves the wait state as it is.
				if (msg.arg1 != 0) {

					final Dialog dialogView = new Dialog(AccountCameraAlarmRealtimeActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);

					TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

					buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {

						public void onClick(View v) {

							dialogView.dismiss();

						}
					});

					textView.setText(R.string.account_connect_server_error);
					dialogView.show();
				}
			}
				break;

			case MY_MESSAGE_LOGIN_SERVER_RESULT: {
				if (msg.arg1 != 0) {
					isProgress = false;
					setUIToWait(false);

					final Dialog dialogView = new Dialog(AccountCameraAlarmRealtimeActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);

					TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

					buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {

						public void onClick(View v) {

							dialogView.dismiss();

						}
					});

					textView.setText(R.string.account_login_server_server);
					dialogView.show();
				}
			}
				break;

			case MY_MESSAGE_GET_RELAY_KEY_RESULT: {
				// -999 is the value GetRelayKey returns when the camera id is not in the NVT list,
				// and it is shown as the camera-not-online message. Any other non-zero code is
				// appended to the relay-key error text; for example, -3 shows that text followed
				// by "-3".
				if (msg.arg1 == -999) {
					isProgress = false;
					setUIToWait(false);

					final Dialog dialogView = new Dialog(AccountCameraAlarmRealtimeActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);

					TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

					buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {

						public void onClick(View v) {

							dialogView.dismiss();

						}
					});

					textView.setText(R.string.account_camera_not_online);
					dialogView.show();
				} else if (msg.arg1 != 0) {
					isProgress = false;
					setUIToWait(false);

					final Dialog dialogView = new Dialog(AccountCameraAlarmRealtimeActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);

					TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

					buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {

						public void onClick(View v) {

							dialogView.dismiss();

						}
					});

					textView.setText(getString(R.string.account_get_relay_key_error) + msg.arg1);
					dialogView.show();
				}
			}
				break;

			default: {

			}
				break;
			}
		}
	};

	// Handles the results of the NVS connection steps: connect, login, NVT list and relay key
	private final Handler handlerNVS = new Handler() {
		// This handler checks only isFinishing and not requestSeq. Each step instead requires the
		// shared connection to still be the one being connected and not yet marked connected; any
		// other message is only logged.
		public void handleMessage(final Message msg) {

			ValtaBexApplication.MyLog("mlog", "myuflowa", "handlerNVS: " + msg.what + " " + msg.arg1 + " " + AccountCameraListActivity.mNVSConnection + " "
					+ AccountCameraListActivity.mNVSConnectionConnecting);
			ValtaBexApplication.MyLog("mlog", "myu", "accountcamerareal2 handleMessage isFinishing" + isFinishing());

			if (isFinishing()) {
				return;
			}

			switch (msg.what) {

			// connect to the NVS finished
			case 100: {
				if (AccountCameraListActivity.mNVSConnection == AccountCameraListActivity.mNVSConnectionConnecting && !AccountCameraListActivity.isConnected) {
					if (msg.arg1 == 0) {
						// The NVS login runs on a worker, and its result goes to handler stamped
						// like the other requests.
						Thread workThread = new Thread(new Runnable() {

							@Override
							public void run() {

								Message loginMsg = new Message();

								requestSeq++;
								loginMsg.arg2 = requestSeq;
								int retValue;
								// cameraConnecting must already be set by handler's device-list
								// case, or this worker fails. For type 0 the login uses "admin"
								// with the camera's admin password; for other types it uses the
								// account credentials.
								if (cameraConnecting.type == 0) {
									retValue = LoginServer(cameraConnecting.sn, "admin", cameraConnecting.adminPassword);
								} else {
									retValue = LoginServer(cameraConnecting.sn, accountToLogin, passwordToLogin);
								}

								loginMsg.what = MY_MESSAGE_LOGIN_SERVER_RESULT;
								loginMsg.arg1 = retValue;

								handler.sendMessage(loginMsg);
							}

						});
						workThread.start();
					} else {
						isProgress = false;
						setUIToWait(false);

						final Dialog dialogView = new Dialog(AccountCameraAlarmRealtimeActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);

						TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

						buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {

							public void onClick(View v) {

								dialogView.dismiss();

							}
						});

						// The NVS connect error code is appended to the message text so the user
						// can see it.
						textView.setText(getString(R.string.account_connect_server_error) + msg.arg1);
						dialogView.show();
					}
				} else {
					ValtaBexApplication.MyLog("e", "myu", "mNVSConnection mNVSConnectionConnecting " + AccountCameraListActivity.mNVSConnection + " "
							+ AccountCameraListActivity.mNVSConnectionConnecting);
				}
			}
				break;

			// login to the NVS finished
			case 102: {
				if (AccountCameraListActivity.mNVSConnection == AccountCameraListActivity.mNVSConnectionConnecting && !AccountCameraListActivity.isConnected) {
					if (msg.arg1 == 0) {
						Thread workThread = new Thread(new Runnable() {

							@Override
							public void run() {

								Message listMsg = new Message();

								requestSeq++;
								listMsg.arg2 = requestSeq;
								// GetNVTList refreshes the NVT list held by the shared connection,
								// which GetRelayKey reads later.
								int retValue = GetNVTList();

								listMsg.what = MY_MESSAGE_GET_NVT_LIST_RESULT;
								listMsg.arg1 = retValue;

								handler.sendMessage(listMsg);
							}

						});
						workThread.start();
					} else {
						isProgress = false;
						setUIToWait(false);

						final Dialog dialogView = new Dialog(AccountCameraAlarmRealtimeActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);

						TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

						buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {

							public void onClick(View v) {

								dialogView.dismiss();

							}
						});

						textView.setText(getString(R.string.account_login_server_error) + msg.arg1);
						dialogView.show();
					}
				} else {
					ValtaBexApplication.MyLog("e", "myu", "mNVSConnection mNVSConnectionConnecting " + AccountCameraListActivity.mNVSConnection + " "
							+ AccountCameraListActivity.mNVSConnectionConnecting);
				}
			}
				break;

			// NVT list updated
			case 104: {
				// Unlike the connect and login cases, this one does not check msg.arg1 and always
				// goes on to request the relay key.
				if (AccountCameraListActivity.mNVSConnection == AccountCameraListActivity.mNVSConnectionConnecting && !AccountCameraListActivity.isConnected) {
					Thread workThread = new Thread(new Runnable() {

						@Override
						public void run() {

							Message keyMsg = new Message();

							requestSeq++;
							keyMsg.arg2 = requestSeq;
							int retValue = GetRelayKey(cameraConnecting.id);

							keyMsg.what = MY_MESSAGE_GET_RELAY_KEY_RESULT;
							keyMsg.arg1 = retValue;

							handler.sendMessage(keyMsg);
						}

					});
					workThread.start();
				} else {
					ValtaBexApplication.MyLog("e", "myu", "mNVSConnection mNVSConnectionConnecting " + AccountCameraListActivity.mNVSConnection + " "
							+ AccountCameraListActivity.mNVSConnectionConnecting);
				}
			}
				break;

			// relay key received
			case 115: {
				if (AccountCameraListActivity.mNVSConnection == AccountCameraListActivity.mNVSConnectionConnecting && !AccountCameraListActivity.isConnected) {
					RelayUserKey mRelayUserKey = new RelayUserKey();
					// msg.obj must be the raw relay-key reply as a byte array, and
					// RelayUserKey.Parse decodes its ErrorCode.
					mRelayUserKey.Parse((byte[]) msg.obj);
					if (mRelayUserKey.ErrorCode == 0) {
						// Setting isConnected makes every later NVS message fail the guard above,
						// so the video screen is started only once per connection.
						AccountCameraListActivity.isConnected = true;

						VideoForMap.isAudioOnly = isAudioOnly;
						if (fromCall == 1) {
							VideoForMap.deviceVersion = "V903R03B01";
						}
						else {
							VideoForMap.deviceVersion = deviceVersion;
						}

						VideoForMap.myRetryNVSTime = 2000;
						AccountCameraVideoActivity.isHD_SD_First = 0;
						Intent internetIntent = new Intent(AccountCameraAlarmRealtimeActivity.this, VideoForMap.class);
						Bundle internetBundle = new Bundle();
						internetBundle.putString("mapFlag", "1");
						internetBundle.putInt("NVTid", Integer.valueOf(cameraConnecting.id));
						internetBundle.putString("account", "admin");

						internetBundle.putString("myNVSIP", cameraConnecting.nvsAddress);
						internetBundle.putString("myCameraSN", cameraConnecting.sn);
						internetBundle.putInt("myCameraID", Integer.valueOf(cameraConnecting.id));
						internetBundle.putLong("myNVSID", cameraConnecting.nvsID);
						internetBundle.putByteArray("myCameraDirectKey", cameraConnecting.directKey);
						internetBundle.putString("myLocalIP", cameraConnecting.localIP);
						internetBundle.putString("isShare", cameraConnecting.sharingUser);

						try {
							internetBundle.putString("cameraID", cameraConnecting.id);
							internetBundle.putString("LocalIp", cameraConnecting.localIP);
						} catch (IndexOutOfBoundsException e) {
							ValtaBexApplication.MyLog("i", "", "Kato:cameraID!!!");
						}

						internetBundle.putString("account", "admin");
						internetBundle.putString("groupID", cameraConnecting.sn);

						ValtaBexApplication.MyLog("i", "", "Orin-----passwd---" + (cameraConnecting.adminPassword != null));

						internetBundle.putString("password", cameraConnecting.adminPassword);

						internetIntent.putExtras(internetBundle);

						// This launch has no try/catch, unlike the one in handler, so an exception
						// here is not caught.
						startActivityForResult(internetIntent, MY_REQUEST_CODE_CONNECT_CAMERA);

						// Here the wait dialog is cleared right after the launch, while the
						// device-list launch leaves isProgress set.
						isProgress = false;
						setUIToWait(false);
					} else {
						isProgress = false;
						setUIToWait(false);

						final Dialog dialogView = new Dialog(AccountCameraAlarmRealtimeActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);

						TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

						buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {

							public void onClick(View v) {

								dialogView.dismiss();

							}
						});

						textView.setText(getString(R.string.account_relay_key_error) + msg.arg1);
						dialogView.show();
					}
				} else {
					ValtaBexApplication.MyLog("e", "myu", "mNVSConnection mNVSConnectionConnecting " + AccountCameraListActivity.mNVSConnection + " "
							+ AccountCameraListActivity.mNVSConnectionConnecting);
				}
			}
				break;

			default: {

			}
				break;
			}
		}
	};

	/**
	 * For the fixed test account the server is never contacted and 0 (success) is returned.
	 * Otherwise the shared client is rebuilt if it is null, and the login's result code is
	 * returned.
	 */
	private int Login2(String account, String password) {
		int retValue = 0;
		if (account.compareTo("@@myutest!!") != 0) {
			if (ValtaBexApplication.mUserSysClient == null) {
				try {
					ValtaBexApplication.MyLog("e", "myu", "SystemParameterUtil.getAccountServerAddress(this): " + SystemParameterUtil.getAccountServerAddress(getApplicationContext()));
					ValtaBexApplication.MyLog("e", "myu", "SystemParameterUtil.getAccountServerAddress2(this): " + SystemParameterUtil.getAccountServerAddress2(getApplicationContext()));

					ValtaBexApplication.mUserSysClient = new UserSysClient(SystemParameterUtil.getAccountServerAddress(getApplicationContext()), SystemParameterUtil.getAccountServerAddress2(
							getApplicationContext()), null, null);

					ValtaBexApplication.MyLog("e", "myu", "ValtaBexApplication.mUserSysClient = new 2" + ValtaBexApplication.mUserSysClient);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			ValtaBexApplication.MyLog("e", "myu", "mUserSysClient login2 " + ValtaBexApplication.mUserSysClient);
			// The device id comes from the application class's getLocaldeviceId, not from the
			// method of the same name below.
			LoginResult retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(this),
					SystemParameterUtil.getCountry(getApplicationContext()));
			retValue = retValueLogin.getResult();
		}

		return retValue;
	}

	/**
	 * The unshare request's outcome is not read, so this method returns 0 whatever the server
	 * answers.
	 */
	private int RemoveShareCamera(String cameraID) {

		ValtaBexApplication.mUserSysClient.RequestUnShareDeviceFromOther(cameraID);

		return 0;
	}

	/**
	 * Returns the server's result code for the delete request unchanged.
	 */
	private int DeleteCamera(String cameraID, String password) {
		ValtaBexApplication.MyLog("e", "myu", "DeleteCamera " + cameraID);
		return ValtaBexApplication.mUserSysClient.RequestDelDevice(cameraID, password);
	}

	/**
	 * 设备ID
	 * 
	 * @return 设备ID
	 */
	public String getLocaldeviceId(Context _context) {
		// Any exception from getDeviceId is swallowed, which leaves deviceId null so the Wi-Fi
		// fallback below runs.
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		try {
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
		}
		ValtaBexApplication.MyLog("i", "", "Orin-----deviceId-----" + deviceId);
		// The Wi-Fi MAC address is used when there is no telephony id, with colons replaced by
		// "a". Example: "01:23:45:67:89:ab" becomes "01a23a45a67a89aab".
		if (deviceId == null || deviceId.trim().length() == 0) {
			WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			deviceId = wm.getConnectionInfo().getMacAddress();
			if (deviceId != null)
				deviceId = deviceId.replaceAll(":", "a");
		}
		// The fixed prefix is added only to a non-blank id. When both sources are empty or null,
		// the method returns that value unchanged, with no prefix.
		if (deviceId != null && deviceId.trim().length() > 0) {
			deviceId = "thinkure_" + deviceId;
		}
		return deviceId;
	}

	/**
	 * Clears the list first, so a non-zero server result leaves it empty. On success, each
	 * DeviceDiscriptor becomes one AccountCameraInfo, kept in the server's order.
	 */
	private int GetCameraList(ArrayList<AccountCameraInfo> cameraList) {
		cameraList.clear();

		ValtaBexApplication.MyLog("e", "myu", "mUserSysClient RequestGetDevList " + ValtaBexApplication.mUserSysClient);
		// The -1 argument is passed to RequestGetDevList as given; the descriptors are then read
		// back from the client with GetDevList.
		int retValue = ValtaBexApplication.mUserSysClient.RequestGetDevList(-1);
		if (retValue == 0) {

			List<DeviceDiscriptor> l = ValtaBexApplication.mUserSysClient.GetDevList();

			for (int i = 0; i < l.size(); i++) {
				AccountCameraInfo tmpCam = new AccountCameraInfo();

				DeviceDiscriptor tmpDev = l.get(i);

				// The key is copied into a new array, so the list entry keeps its own bytes after
				// the descriptor changes.
				byte tmpKey[] = tmpDev.getDirectConnectKey2();
				ValtaBexApplication.MyLog("e", "myu", "tmpKey.length " + tmpKey.length);
				tmpCam.directKey = new byte[tmpKey.length];
				for (int j = 0; j < tmpKey.length; j++) {
					tmpCam.directKey[j] = tmpKey[j];
					ValtaBexApplication.MyLog("e", "myu", "getDirectConnectKey2 " + j);
				}

				tmpCam.nvsID = Integer.valueOf(tmpDev.getDeviceNVSId());
				tmpCam.isPasswordChanged = null;
				tmpCam.sn = tmpDev.getDeviceSn();
				tmpCam.id = tmpDev.getDeviceId();
				tmpCam.name = tmpDev.getDeviceName();
				tmpCam.localIP = tmpDev.getLocalip();
				// status is set to 1 for an online device and to 0 for an offline one.
				if (tmpDev.isDeviceOnline()) {
					tmpCam.status = 1;
				} else {
					tmpCam.status = 0;
				}
				tmpCam.type = tmpDev.getOp_type();
				tmpCam.adminPassword = tmpDev.getDeviceAdminPass();
				tmpCam.nvsAddress = tmpDev.getDeviceNVSAddr();
				// An empty string marks a device owned by the account. For a shared device the
				// sharing user's id is used, or that user's name when it is non-empty. Example: id
				// "u12" with name "" gives "u12".
				tmpCam.sharingUser = "";

				if (tmpDev.getShareSourceUser() != null) {
					tmpCam.sharingUser = tmpDev.getShareSourceUser().getUser_id();

					if (tmpDev.getShareSourceUser().getUser_name() != null && tmpDev.getShareSourceUser().getUser_name().length() > 0) {
						tmpCam.sharingUser = tmpDev.getShareSourceUser().getUser_name();
					}
				}

				ValtaBexApplication.MyLog("e", "myu", "tmpCam.sn " + tmpCam.sn);
				ValtaBexApplication.MyLog("e", "myu", "tmpCam.id " + tmpCam.id);
				ValtaBexApplication.MyLog("e", "myu", "tmpCam.name " + tmpCam.name);
				ValtaBexApplication.MyLog("e", "myu", "tmpCam.status " + tmpCam.status);
				ValtaBexApplication.MyLog("e", "myu", "tmpCam.type " + tmpCam.type);
				ValtaBexApplication.MyLog("e", "myu", "tmpCam.adminPassword set " + (tmpCam.adminPassword != null));
				ValtaBexApplication.MyLog("e", "myu", "tmpCam.nvsAddress " + tmpCam.nvsAddress);
				ValtaBexApplication.MyLog("e", "myu", "tmpCam.sharingUser " + tmpCam.sharingUser);

				cameraList.add(tmpCam);
			}

		}
		return retValue;
	}

	/**
	 * Returns -1 when ConnectNVS reports false, and 0 otherwise.
	 */
	int ConnectServer(String nvsAddress) {
		ValtaBexApplication.MyLog("e", "myu", "ConnectServer: " + nvsAddress);
		int retValue = 0;
		boolean isConnected = functions.ConnectNVS(AccountCameraListActivity.mNVSConnection, nvsAddress);
		ValtaBexApplication.MyLog("e", "myu", "ConnectServer result : " + nvsAddress + " " + isConnected);
		if (!isConnected) {
			retValue = -1;
		}

		return retValue;
	}

	/**
	 * The fixed test account is mapped to "admin"/"admin". The UserLogin outcome is only logged,
	 * and the method returns 0.
	 */
	int LoginServer(String cameraSN, String account, String password) {
		if (account.compareTo("@@myutest!!") == 0) {
			account = "admin";
			password = "admin";
		}

		ValtaBexApplication.MyLog("mlog", "myu", "LoginServer: " + cameraSN + " " + account);
		int retValue = 0;
		boolean isLogin = functions.UserLogin(AccountCameraListActivity.mNVSConnection, account, password, cameraSN);
		ValtaBexApplication.MyLog("mlog", "myu", "LoginServer result : " + cameraSN + " " + account + " " + isLogin);

		return retValue;
	}

	/**
	 * Refreshes the NVT list kept on the shared connection, and always returns 0.
	 */
	int GetNVTList() {
		int retValue = 0;
		functions.updateNVTList(AccountCameraListActivity.mNVSConnection);

		return retValue;
	}

	/**
	 * Finds the first NVT whose numeric NVTid, written as text, equals cameraID; for example,
	 * "1024" matches NVTid 1024. The match is stored in AccountCameraListActivity.nvtConnecting
	 * and its relay-key request code is returned. If there is no match, the method returns -999.
	 */
	int GetRelayKey(String cameraID) {
		LinkedList<NVTInfo> nvtList = functions.getNVTList(AccountCameraListActivity.mNVSConnection);

		int nvtI = -1;
		for (int i = 0; i < nvtList.size(); i++) {
			if (cameraID.compareTo(String.valueOf(nvtList.get(i).NVTid)) == 0) {
				nvtI = i;
				AccountCameraListActivity.nvtConnecting = nvtList.get(i);
				break;
			}
		}

		int retValue;
		if (nvtI != -1) {
			retValue = AccountCameraListActivity.mNVSConnection.RequestRelayKey(nvtList.get(nvtI));
		} else {
			retValue = -999;
		}

		return retValue;
	}

	/**
	 * Holds the fields GetCameraList copies out of each server device descriptor. The handlers
	 * read it to fill the video intent and to choose the NVS login credentials.
	 */
	public static class AccountCameraInfo {
		public String sn;
		public String id;
		public String name;
		public String adminPassword;
		/**
		 * handlerNVS treats type 0 as "log in with admin and adminPassword", and any other type as
		 * "use the account credentials".
		 */
		public int type;
		public int status;
		public String isPasswordChanged;
		public String sharingUser;
		public String nvsAddress;
		public String localIP;

		public byte[] directKey;
		public int nvsID;

		public int cloudStorageOpened;
		public long alarmRegistered;
		public long lastAccessTime;
	}

	/**
	 * Set when handler finds the requested camera, and read later by the handlerNVS workers.
	 */
	public AccountCameraInfo cameraConnecting = null;

	private ProgressDialog progressDialog = null;

	/**
	 * Passing true shows the wait dialog and false dismisses it. Any existing dialog is dismissed
	 * before a new one is shown, so repeated calls never stack dialogs.
	 */
	private void setUIToWait(boolean bWait) {
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + bWait + " " + progressDialog);
		if (bWait) {

			if (progressDialog != null)
				progressDialog.dismiss();

			LinearLayout tmpLayout = new LinearLayout(this);
			// 1 is LinearLayout.VERTICAL, which puts the spinner above the text.
			tmpLayout.setOrientation(1);
			TextView tmpText = new TextView(this);
			tmpText.setText(getText(R.string.my_get_camera_connection_info));
			tmpLayout.addView(new ProgressBar(this));
			tmpLayout.addView(tmpText);

			// show() is called with a null title and message, and its content is then replaced by
			// the spinner-and-text layout.
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			// When Dialog, press the back button can be canceled the dialog box
			progressDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					boolean ret = false;
					// Back cancels the pending request: bumping requestSeq makes handler discard
					// the in-flight result, and clearing isProgress stops onResume from showing
					// the dialog again. The activity itself stays open.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
						requestSeq++;
						isProgress = false;
						progressDialog.dismiss();
						ret = true;
					}
					return ret;
				}
			});

		} else {
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}
}
