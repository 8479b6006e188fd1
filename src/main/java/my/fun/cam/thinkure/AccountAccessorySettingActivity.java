/*
 * Shows and edits the settings of one accessory module attached to a camera, using the static
 * customInfo and info records set by the calling screen and the cameraID, account and password
 * passed in the intent extras. Every network call runs on a new worker thread. The thread bumps
 * requestSeq, stamps it into msg.arg2 and posts the result code in msg.arg1 to handler, which
 * updates the views or shows an error dialog on the main thread. A reply whose arg2 no longer
 * equals requestSeq is ignored, which is how Back on the progress spinner cancels a request.
 * onCreate hides rows by module category, camera ID range and the unsupported-function flag, then
 * loads linkage, scene, firmware, siren delay, alarm delay and alarm configuration in one
 * background pass. Alarm plans are listed, added, edited and deleted through stacked full-screen
 * dialogs backed by the inner adapter.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import com.ralnoria.cam_ctrl.AlarmGlobalConfigureResult;
import com.ralnoria.cam_ctrl.AlarmPlan;
import com.ralnoria.cam_ctrl.LinkageInfo;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.usersysclient.UserDetail;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StrictMode;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import com.ralnoria.cam_ctrl.AlarmChannelInfo;
import com.ralnoria.cam_ctrl.AlarmPlanResponse;
import com.ralnoria.cam_ctrl.DevModuleFromCloud;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.cam_ctrl.FirmwareVersionResult;
import com.ralnoria.cam_ctrl.SensorAction;
import com.ralnoria.cam_ctrl.SensorAlarmDelay;
import com.ralnoria.usersysclient.DeviceDiscriptor;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountAccessorySettingActivity extends Activity {
	/**
	 * Choices offered by the arm-delay picker in OnClickInputAlarmDelay. The picked text is copied
	 * into the edit box and later reduced to its digits, so "30s" is sent as 30 seconds.
	 */
	private static String listDelay[] = { "15s", "30s", "60s", };
	/**
	 * Built during class initialization, so ValtaBexApplication.mContext must already be set before
	 * this class is first touched, or loading the class fails. Index 0 is the no-delay entry,
	 * which shifts the timed options one place relative to listDelay.
	 */
	private static String listDelaySiren[] = { ValtaBexApplication.mContext.getString(R.string.my_no_delay), "15s", "30s", "60s" };
	
	/**
	 * Scene value of this module. onCreate resets it to -1, and the background load fills it from
	 * the first RequestGetDevModuleFromCloud entry whose moduleID matches customInfo's ID. Values
	 * 0 to 8 each pick a my_jq_ string for textView43; any other value, including the -1
	 * placeholder, leaves that text unchanged. Because it is static, onActivityResult rereads it
	 * after the scene screen (request 777) returns.
	 */
	public static int jqType = 0;
	/**
	 * Extra text shown in parentheses after the my_jq_7 label, and only when jqType is 7.
	 */
	public static String jqOther = "";
	/**
	 * Camera entry handed over by the caller. In the full-page branch of onCreate, a devType of 2
	 * or 4 hides the PTZ and email rows; a null value skips that check.
	 */
	public static AccountCameraListActivity.AccountCameraInfo camInfo = null;
	/**
	 * Per-module record supplied by the calling screen before this activity starts. Its ID,
	 * category, title, channel, alarm method and offline-alarm flag drive most requests. Only
	 * onCreate's category tests and OnClickSituation check it for null; every other path reads it
	 * directly, so it must be set before launch.
	 */
	public static RFModuleCustomInfo customInfo = null;
	/**
	 * RF module record of the same accessory, set by the caller. When it is null, UpdateLayout
	 * skips all per-module switches and their listeners, and OnClickDelete and OnClickChangePTZ
	 * return at once. OnClickAlwaysDisable, OnClickShowSnap and onActivityResult dereference it
	 * without a check.
	 */
	public static RFModuleInfo info = null;
	
	/**
	 * True from the moment a request starts until its reply is handled or it is cancelled with
	 * Back. onPause dismisses the spinner but keeps this flag, and onResume shows the spinner
	 * again while it is set. It is static, so every instance of this screen shares it.
	 */
	private static boolean isProgress = false;
	
	/**
	 * Sequence number of the newest request. Each worker increments it and stamps the new value
	 * into msg.arg2, and the handler drops any reply whose arg2 differs. The Back key on the
	 * spinner also increments it, so the pending reply is then ignored. Example: a request stamped
	 * 7 is cancelled, requestSeq becomes 8, and the reply carrying 7 is discarded.
	 */
	static int requestSeq = 0;
	/**
	 * Set to 1 by the firmware check in onCreate's background load. OnClickInputSirenDelay does
	 * nothing while it is 0, so the siren-delay dialog that follows turning sound on only appears
	 * when that check passed.
	 */
	int isB13 = 0;
	/**
	 * Linkage entry currently bound to this module. The add flow deletes it first when its index
	 * is 0 or more. After a reload, an index of -1 makes the linkage text show the disabled label.
	 */
	LinkageInfo videoLinkageInfo = new LinkageInfo();

	/**
	 * Each what-code names the request whose reply the handler is receiving; the values only need
	 * to be distinct from one another.
	 */
	final int MY_MESSAGE_DEL_MODULE = 54321;
	final int MY_MESSAGE_GET_CONFIG = 54322;
	final int MY_MESSAGE_SET_CONFIG = 54323;
	final int MY_MESSAGE_SET_EMAIL = 54324;
	final int MY_MESSAGE_SET_CONFIG_EMAIL = 54325;
	final int MY_MESSAGE_SET_NAME = 54326;
	final int MY_MESSAGE_SET_DELAY = 54541;
	final int MY_MESSAGE_SHOW_SMS = 54678;
	final int MY_MESSAGE_SET_PHONE = 54982;
	final int MY_MESSAGE_SET_CONFIG_ASSIST_ALARM = 2374923;
	final int MY_MESSAGE_SET_CONFIG_SOUND_ON = 93485768;
	final int MY_MESSAGE_SET_DELAY_SIREN = 87954673;
	final int MY_MESSAGE_GET_ALARM_PLAN = 4234255;
	final int MY_MESSAGE_CTRL_ALARM_PLAN = 345893;
	final int MY_MESSAGE_SET_CONFIG_ALWAYS_DISABLE = 95934534;
	final int MY_MESSAGE_SET_CONFIG_ALWAYS_DISABLE_NO = 99944433;
	final int MY_MESSAGE_GET_VIDEO_CAMERA_LIST = 85930043;
	final int MY_MESSAGE_ADD_LINKAGE_CAMERA = 885334567;
	final int MY_MESSAGE_UPDATED_LINKAGE_CAMERA = 885833575;
	/**
	 * Camera IDs offered in the linkage chooser, with slot 0 holding the disabled label. It is
	 * kept index-aligned with listVideoLinkageCameraNameAll, so the chosen row index selects the
	 * ID.
	 */
	String[] listVideoLinkageCameraAll = null;
	String[] listVideoLinkageCameraNameAll = null;
	/**
	 * Camera ID picked in the chooser or found in the linkage configuration. It is embedded in the
	 * add request and shown in textView48.
	 */
	String selectedVideoLinkageCamera = "";
	/**
	 * Becomes 1 only after onCreate's background load passes the firmware check; OnClickSensorPlan
	 * returns immediately while it is 0.
	 */
	int alarmPlanSupport = 0;

	LinearLayout layoutSirenDelay = null;
	String cameraID = "";
	String password = "";
	String account = "";
	/**
	 * User profile fetched by OnClickSMSAlarm. Its phone fills TextView16, and OnClickChangePhone
	 * edits the phone in place before sending the whole object back.
	 */
	UserDetail myUserDetail = new UserDetail();
	/**
	 * Plan-list, plan-add and plan-edit dialogs. The alarm-plan reply case dismisses the add and
	 * edit dialogs, and OnClickSensorPlan reuses the list dialog while it is still showing.
	 */
	Dialog dialogViewPlanList = null;
	Dialog dialogViewPlanAdd = null;
	Dialog dialogViewSetting = null;
	/**
	 * Plan being composed in the add dialog. OnClickAddSensorPlan replaces it with a fresh plan
	 * whose weekday value 1111111 has all seven day digits set; OnClickSensorPlanWeekday and
	 * OnClickSaveSetting then fill it in.
	 */
	AlarmPlan planAdd = new AlarmPlan();
	/**
	 * Seconds of the last requested arm delay, written by the worker right before it posts
	 * MY_MESSAGE_SET_DELAY so the handler can display it on success. It is 0 after the delay is
	 * switched off.
	 */
	int armDelay = 0;
	CheckBox checkEmergency = null;
	CheckBox checkSoundLight = null;
	CheckBox checkEmail = null;
	CheckBox checkSMS = null;
	CheckBox checkAssist = null;
	CheckBox checkArmDelay = null;
	Button buttonAlwaysDisable = null;
	/**
	 * Raised while the code itself flips a checkbox, so the listeners of checkAssist and
	 * checkEmergency return before sending a request. The other checkbox listeners do not consult
	 * it.
	 */
	boolean isSilentCheck = false;
	private ProgressDialog progressDialog = null;
	/**
	 * Global alarm settings of the camera, loaded in onCreate's background pass. It stays null
	 * when the unsupported-function flag is 1. The email dialog returns early while it is null,
	 * but the email checkbox listener and OnClickBackSMS read it directly.
	 */
	AlarmGlobalConfigureResult.AlarmGlobalConfigure alarmGlobalConfig = null;
	/**
	 * Created on the main thread with the no-argument constructor, so every message posted by the
	 * worker threads is handled on the main thread, where views can be touched.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("mlog", "myu", "Account Accessory Setting handleMessage " + msg.what + " "
					+ msg.arg2 + " " + requestSeq + " " + msg.arg1);
			ValtaBexApplication.MyLog("e", "myu",
					"account camera info handleMessage isFinishing" + isFinishing());
			// Replies that arrive after finish() are dropped, so no dialog is attached to a
			// closing window.
			if (isFinishing())
	            return;
			// Session errors: ask the user to log in again
			if (msg.arg1 == -147
					|| msg.arg1 == -148
					|| msg.arg1 == -134
					|| msg.arg1 == -146
					|| msg.arg1 == -113
					|| msg.arg1 == -114
					|| msg.arg1 == -1113
					|| msg.arg1 == -1114) {
				// These session codes are checked before the sequence test below, so even the
				// reply to a request already cancelled with Back opens this prompt. Its only
				// button clears the task and restarts at the login screen. The prompt is not
				// cancelable, so there is no other way out of it.
				isProgress = false;
				setUIToWait(false);
				final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this,
						android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogView.setContentView(R.layout.account_dialog);
				dialogView.setCancelable(false);
				TextView textView = (TextView) dialogView
						.findViewById(R.id.textView2);
				Button buttonCancel = (Button) dialogView
						.findViewById(R.id.button1);
				buttonCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogView.dismiss();
						Intent intent = new Intent(
								AccountAccessorySettingActivity.this,
								AccountLoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				});
				textView.setText(getString(R.string.my_error_146));
				dialogView.show();
				return;
			}
			// Stale or cancelled reply: its stamp no longer matches the latest requestSeq, so the
			// result is ignored and the views keep their current state.
			if (msg.arg2 != requestSeq)
				return;
			switch (msg.what) {
			// Reply to disabling the module (enable set to 3). On success the button becomes the
			// white enable button, and the emergency box is unchecked silently unless the
			// unsupported-function flag is 1, in which case it is left alone. Errors are worded
			// with the user-system ERROR_CODE table.
			case MY_MESSAGE_SET_CONFIG_ALWAYS_DISABLE:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					if (AccountNewMainActivity.isDisableUnsupportedFunction != 1) {
						isSilentCheck = true;
						checkEmergency.setChecked(false);
						isSilentCheck = false;
					}
					buttonAlwaysDisable.setText(R.string.my_accessory_enable);
					buttonAlwaysDisable.setTextColor(Color.BLACK);
					buttonAlwaysDisable
							.setBackgroundResource(R.drawable.my_button_left_white);
				} else {
					final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					textView.setText("" + com.ralnoria.usersysclient.ERROR_CODE
							.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			// Reply to re-enabling the module. On success the button returns to the gray disable
			// button. checkEmergency is cleared here without raising isSilentCheck, so if it was
			// checked, its listener runs and sends its own request.
			case MY_MESSAGE_SET_CONFIG_ALWAYS_DISABLE_NO:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					checkEmergency.setChecked(false);
					buttonAlwaysDisable.setText(R.string.my_accessory_disable);
					buttonAlwaysDisable.setTextColor(Color.WHITE);
					buttonAlwaysDisable
							.setBackgroundResource(R.drawable.my_button_left_gray);
				} else {
					final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					textView.setText("" + com.ralnoria.usersysclient.ERROR_CODE
							.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			// Reply to deleting the module. On success, result code 99999 goes back to the caller
			// and the screen closes. A code of -1115 fails without any dialog, as in most cases
			// below.
			case MY_MESSAGE_DEL_MODULE:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					setResult(99999);
					finish();
				} else if (msg.arg1 != -1115) {
					final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			// Reply to setting or clearing the arm delay. On success TextView01 shows armDelay,
			// but only once alarmGlobalConfig is loaded. On any failure the field is cleared, and
			// a dialog follows unless the code is -1115.
			case MY_MESSAGE_SET_DELAY:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					if (alarmGlobalConfig != null) {
						TextView textDelay = (TextView) findViewById(R.id.TextView01);
						textDelay.setText(armDelay + "");
					}
				} else {
					TextView textDelay = (TextView) findViewById(R.id.TextView01);
					textDelay.setText("");
					if (msg.arg1 != -1115) {
						final Dialog dialogView = new Dialog(
								AccountAccessorySettingActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						TextView textView = (TextView) dialogView
								.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView
								.findViewById(R.id.button1);
						buttonCancel
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										dialogView.dismiss();
									}
								});
						textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
						dialogView.show();
					}
				}
				break;
			// Shared by the switches that send the module record or the SMS alarm method. When the
			// reply is for turning sound and light on, success goes straight into the siren-delay
			// dialog, which only opens when isB13 is set.
			case MY_MESSAGE_SET_CONFIG:
			case MY_MESSAGE_SET_CONFIG_SOUND_ON:
				ValtaBexApplication.MyLog("e", "myu", "MY_MESSAGE_SET_CONFIG " + msg.arg1);
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					if (MY_MESSAGE_SET_CONFIG_SOUND_ON == msg.what)
						OnClickInputSirenDelay(null);
				} else if (msg.arg1 != -1115) {
					final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			// Reply to saving the phone number. On success TextView16 shows the number already
			// stored in myUserDetail, again only once alarmGlobalConfig is loaded.
			case MY_MESSAGE_SET_PHONE:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					if (alarmGlobalConfig != null) {
						TextView textPhone = (TextView) findViewById(R.id.TextView16);
						textPhone.setText(myUserDetail.getUser_phone());
					}
				} else {
					final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					textView.setText("" + com.ralnoria.usersysclient.ERROR_CODE
							.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			// Reply to renaming. The new title was written into customInfo before the request, so
			// the view is refreshed from it. 99999 is set as the result, the same code used after
			// a deletion.
			case MY_MESSAGE_SET_NAME:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					TextView text1 = (TextView) findViewById(R.id.textView4);
					text1.setText(customInfo.getChannel_title()
							.trim());
					setResult(99999);
				} else if (msg.arg1 != -1115) {
					final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			// Reply to saving the alarm email. The new address was stored in alarmGlobalConfig
			// before the request and is shown in textView15 on success.
			case MY_MESSAGE_SET_EMAIL:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					if (alarmGlobalConfig != null) {
						TextView textEmail = (TextView) findViewById(R.id.textView15);
						textEmail.setText(alarmGlobalConfig.getAlarmEmail());
					}
				} else if (msg.arg1 != -1115) {
					final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			// Email alerts were switched on while no alarm email is stored. Once the module update
			// succeeds, the email dialog opens so the user can supply an address.
			case MY_MESSAGE_SET_CONFIG_EMAIL:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					OnClickChangeEmail(null);
				} else if (msg.arg1 != -1115) {
					final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			// Final reply of onCreate's background load. On success the email field is filled. In
			// both outcomes OnClickSMSAlarm starts the next request, whose reply shows the SMS box
			// and phone.
			case MY_MESSAGE_GET_CONFIG:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					if (alarmGlobalConfig != null) {
						TextView textEmail = (TextView) findViewById(R.id.textView15);
						textEmail.setText(alarmGlobalConfig.getAlarmEmail());
						TextView editText2 = (TextView) findViewById(R.id.TextView01);
					}
					OnClickSMSAlarm(null);
				} else {
					OnClickSMSAlarm(null);
					final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			// Reply to fetching the user detail. The bit with value 2 in the module's alarm method
			// drives the SMS box: a method of 3 has the bit and checks it, while 1 does not. The
			// listener is attached after the box is set, so this initial setChecked sends nothing;
			// each later reply replaces the listener.
			case MY_MESSAGE_SHOW_SMS:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					ValtaBexApplication.MyLog("e", "myu",
							"customInfo.getAlarm_method() "
									+ customInfo.getAlarm_method());
					if ((customInfo.getAlarm_method() & 2) > 0) {
						checkSMS.setVisibility(View.VISIBLE);
						checkSMS.setChecked(true);
					} else {
						checkSMS.setVisibility(View.VISIBLE);
						checkSMS.setChecked(false);
					}
					
					TextView textPhone = (TextView) findViewById(R.id.TextView16);
					textPhone.setText(myUserDetail.getUser_phone());
					checkSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								final boolean isChecked) {
							isProgress = true;
							setUIToWait(true);
							// Updates the alarm-method bit in customInfo on a worker thread and
							// sends the whole custom record. The reply is routed through
							// MY_MESSAGE_SET_CONFIG.
							Thread workThread = new Thread(new Runnable() {
								public void run() {
									Message msg = new Message();
									requestSeq++;
									msg.arg2 = requestSeq;
									if (isChecked) {
										customInfo.setAlarm_method(customInfo
												.getAlarm_method() | 2);
									} else
										customInfo.setAlarm_method(customInfo
												.getAlarm_method() ^ 2);
									ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
									int retValue = ValtaBexApplication.mCamCtrlClient
											.RequestModifyRFModuleCustomInfo(
													cameraID, customInfo);

									// Log in again on session errors and retry the request
									while (retValue == -1113
											|| retValue == -1114
											|| retValue == -1117) {
										// Trace: a first attempt returning -1113 triggers
										// RequestLogin. If the login returns 0, the request is
										// sent again, and a result of 0 ends the loop. -1117 skips
										// the login and simply resends. A login failure with any
										// other code ends the loop with that code.
										if (retValue == -1117) {
											retValue = 0;
										} else {
											ValtaBexApplication
													.CheckmCamCtrlClient(account,
															password,getApplicationContext());
											retValue = ValtaBexApplication.mCamCtrlClient
													.RequestLogin(
															account,
															password,SystemParameterUtil.getCountry(getApplicationContext()));
										}
										if (retValue == 0) {
											ValtaBexApplication
													.CheckmCamCtrlClient(account,
															password,getApplicationContext());
											retValue = ValtaBexApplication.mCamCtrlClient
													.RequestModifyRFModuleCustomInfo(
															cameraID, customInfo);
										}
									}
									msg.what = MY_MESSAGE_SET_CONFIG;
									msg.arg1 = retValue;
									handler.sendMessage(msg);
								}
							});
							workThread.start();
						}
					});
				} else {
					final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					textView.setText("" + com.ralnoria.usersysclient.ERROR_CODE
							.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			// Reply to loading the alarm plans. msg.obj holds the gathered list, which backs a new
			// adapter on the list dialog that OnClickSensorPlan already put on screen.
			case MY_MESSAGE_GET_ALARM_PLAN:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					ArrayList<AlarmPlan> tmpPlan = (ArrayList<AlarmPlan>) msg.obj;
					AccountAccessoryPlanListActivityItemAdapter adapter = new AccountAccessoryPlanListActivityItemAdapter(
							AccountAccessorySettingActivity.this,
							R.layout.account_sensor_alarmplan_listitem, tmpPlan);
					((ListView) dialogViewPlanList.findViewById(R.id.listView1))
							.setAdapter(adapter);
				} else {
					final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					textView.setText("" + com.ralnoria.usersysclient.ERROR_CODE
							.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			// Reply to adding, editing, toggling or deleting a plan. Success closes the add and
			// edit dialogs and calls OnClickSensorPlan, which reuses the still-open list dialog
			// and reloads its rows.
			case MY_MESSAGE_CTRL_ALARM_PLAN:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					if (dialogViewPlanAdd != null)
						dialogViewPlanAdd.dismiss();
					if (dialogViewSetting != null)
						dialogViewSetting.dismiss();
					OnClickSensorPlan(null);
				} else {
					final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					textView.setText("" + com.ralnoria.usersysclient.ERROR_CODE
							.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			case MY_MESSAGE_SET_CONFIG_ASSIST_ALARM:
				ValtaBexApplication.MyLog("e", "myu", "MY_MESSAGE_SET_CONFIG_ASSIST_ALARM " + msg.arg1);
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 != 0) {
					// Revert the checkbox when the request failed
					isSilentCheck = true;
					// Flipping back under isSilentCheck keeps the listener from sending a new
					// request that would undo the failed one.
					checkAssist.setChecked(!checkAssist.isChecked());
					isSilentCheck = false;
					if (msg.arg1 != -1115) {
						final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						TextView textView = (TextView) dialogView
								.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView
								.findViewById(R.id.button1);
						buttonCancel
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										dialogView.dismiss();
									}
								});
						textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
						dialogView.show();
					}
				}
				break;
			// Reply to writing the siren delay. On success the worker has already updated
			// TextView24, so only failures need handling here.
			case MY_MESSAGE_SET_DELAY_SIREN:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 != 0 && msg.arg1 != -1115) {
					final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					buttonCancel
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialogView.dismiss();
								}
							});
					textView.setText("" + ERROR_CODE.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			// Reply to loading the user's camera list for video linkage. Slot 0 of both arrays is
			// the disabled label, and camera i moves to slot i+1. For example, cameras A and B
			// give names [disabled, A, B], and tapping row 2 selects B's ID. A failed load only
			// closes the spinner.
			case MY_MESSAGE_GET_VIDEO_CAMERA_LIST:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					final ListLinkCamera tmpListLinkCamera = (ListLinkCamera) msg.obj;
					ArrayList<String> listVideoLinkageCamera = tmpListLinkCamera.listVideoLinkageCamera;
					ArrayList<String> listVideoLinkageCameraName = tmpListLinkCamera.listVideoLinkageCameraName;
					listVideoLinkageCameraAll = new String[listVideoLinkageCamera
							.size() + 1];
					listVideoLinkageCameraNameAll = new String[listVideoLinkageCameraName
							.size() + 1];
					listVideoLinkageCameraAll[0] = getText(R.string.my_accessory_disable).toString();
					listVideoLinkageCameraNameAll[0] = getText(R.string.my_accessory_disable).toString();
					for (int i = 0; i < listVideoLinkageCamera.size(); ++i) {
						listVideoLinkageCameraAll[i + 1] = listVideoLinkageCamera
								.get(i);
						listVideoLinkageCameraNameAll[i + 1] = listVideoLinkageCameraName
								.get(i);
						ValtaBexApplication.MyLog("mlog","myu", "listVideoLinkageCameraAll add "
								+ listVideoLinkageCameraAll[i + 1] + " "
								+ listVideoLinkageCameraNameAll[i + 1]);
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							AccountAccessorySettingActivity.this);
					builder.setTitle("")
							.setIcon(R.drawable.ic_launcher)
							.setItems(listVideoLinkageCameraNameAll,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												final int which) {
											ValtaBexApplication.MyLog("i","myu", "i" + which);
											selectedVideoLinkageCamera = listVideoLinkageCameraAll[which];
											isProgress = true;
											setUIToWait(true);
											Thread workThread = new Thread(
													new Runnable() {
														public void run() {
															Message msg = new Message();
															requestSeq++;
															msg.arg2 = requestSeq;
															ValtaBexApplication
																	.CheckmCamCtrlClient(
																			account,
																			password,getApplicationContext());
															// Remove the existing linkage before adding the new one
															int retValue = 0;
															// Choosing row 0 skips the add below, so only the
															// delete runs. The sync request follows whenever the
															// last step returned 0, including when neither
															// delete nor add was needed.
															if (videoLinkageInfo.index >= 0)
																retValue = ValtaBexApplication.mCamCtrlClient
																		.RequestDelLinkageConfigure(
																				cameraID,
																				videoLinkageInfo.index);
															// The add request binds this module's ID, as a
															// decimal string, to the selected camera ID, which
															// is spliced into the action JSON text.
															if (which != 0)
																retValue = ValtaBexApplication.mCamCtrlClient
																		.RequestAddLinkageConfigure(
																				cameraID,
																				customInfo
																						.getID()
																						+ "",
																				1,
																				"[{\"w\":\"1111111\",\"p\":\"0000-2359\"}]",
																				"[{\"d\":3,\"a\":\""
																						+ selectedVideoLinkageCamera
																						+ "\",\"i\":100,\"p\":{\"f\":\"#alarm_file#\",\"u\":1}}]");
															if (retValue == 0)
																retValue = ValtaBexApplication.mCamCtrlClient
																		.RequestSyncLinkageContext(
																				cameraID,
																				0);
															msg.what = MY_MESSAGE_ADD_LINKAGE_CAMERA;
															msg.arg1 = retValue;
															msg.obj = null;
															handler.sendMessage(msg);
														}
													});
											workThread.start();
										}
									}).show();
				}
				break;
			// Reply to changing the linkage. 0, -1115 and -1111 are all followed by a reload of
			// the linkage configuration; any other code shows an error dialog.
			case MY_MESSAGE_ADD_LINKAGE_CAMERA:
				
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0 || msg.arg1 == -1115 || msg.arg1 == -1111) {
					isProgress = true;
					setUIToWait(true);
					new Thread(new Runnable() {
						public void run() {
							Message msg = new Message();
							requestSeq++;
							msg.arg2 = requestSeq;
							ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
							// Reset happens on the worker before the reload, so a linkage that no
							// longer exists leaves the reset value in place and shows as disabled.
							videoLinkageInfo=new LinkageInfo();
							selectedVideoLinkageCamera="";
							ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
							ArrayList<LinkageInfo> listLinkageConf = new ArrayList<LinkageInfo>();
							int retValue = ValtaBexApplication.mCamCtrlClient
									.RequestGetLinkageConfigure(
											cameraID, listLinkageConf);
							msg.what = MY_MESSAGE_UPDATED_LINKAGE_CAMERA;
							msg.arg1 = retValue;
							msg.obj = listLinkageConf;
							handler.sendMessage(msg);
						}
					}).start();
				} else {
					final Dialog dialogView = new Dialog(
							AccountAccessorySettingActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					buttonCancel
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialogView.dismiss();
								}
							});
					textView.setText("" + com.ralnoria.usersysclient.ERROR_CODE
							.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			// Reply to the linkage reload. The first entry whose moduleID equals this module's ID
			// as a decimal string becomes the current linkage, and its camera ID is shown. The
			// view updates are posted through runOnUiThread.
			case MY_MESSAGE_UPDATED_LINKAGE_CAMERA:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					final ArrayList<LinkageInfo> listLinkageConf = (ArrayList<LinkageInfo>) msg.obj;
					if (listLinkageConf.size() > 0) {
						for (int i = 0; i < listLinkageConf.size(); ++i) {
							LinkageInfo tmpInfo = listLinkageConf.get(i);
							ValtaBexApplication.MyLog("mlog", "myu",
									"RequestGetLinkageConfigure tmpInfo moduleID "
											+ tmpInfo.moduleID);
							ValtaBexApplication.MyLog("mlog", "myu",
									"RequestGetLinkageConfigure tmpInfo cameraID "
											+ tmpInfo.cameraID);
							ValtaBexApplication.MyLog("mlog", "myu",
									"RequestGetLinkageConfigure tmpInfo index "
											+ tmpInfo.index);
							if (tmpInfo.moduleID.equals(customInfo.getID()
									+ "")) {
								selectedVideoLinkageCamera = tmpInfo.cameraID;
								videoLinkageInfo = tmpInfo;
								runOnUiThread(new Runnable() {
									public void run() {
										TextView textVideoLinkageCamera = (TextView) findViewById(R.id.textView48);
										textVideoLinkageCamera
												.setText(selectedVideoLinkageCamera);
									}
								});
								break;
							}
						}
					}
					// No entry matched, so the reset value is still in place and the linkage text
					// falls back to the disabled label.
					if (videoLinkageInfo.index == -1)
						runOnUiThread(new Runnable() {
							public void run() {
								TextView textVideoLinkageCamera = (TextView) findViewById(R.id.textView48);
								textVideoLinkageCamera
										.setText(R.string.my_accessory_disable);
							}
						});
				} else {
					final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					TextView textView = (TextView) dialogView
							.findViewById(R.id.textView2);
					Button buttonCancel = (Button) dialogView
							.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					textView.setText("" + com.ralnoria.usersysclient.ERROR_CODE
							.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Showing the spinner always dismisses any previous one first, so only one is on screen.
	 * Callers set isProgress themselves. The dialog content is just a ProgressBar. Back on it
	 * cancels only logically: the worker keeps running, but its reply is dropped.
	 */
	private void setUIToWait(boolean flagWait) {
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + flagWait + " " + progressDialog);
		if (flagWait) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					// Back cancels the pending request: its reply no longer matches requestSeq
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						// Only the first press counts (repeat count 0). Returning true consumes
						// the key, so it goes no further.
						ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
						isProgress = false;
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
	 * Leaves isProgress untouched, so onResume can show the spinner again while the request is
	 * still outstanding.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		setUIToWait(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isProgress) {
			setUIToWait(true);

		}
	}

	/**
	 * Returns the default locale in Locale.toString form, such as "zh_CN" or "en_US"; onCreate
	 * looks for "zh_CN" in it.
	 */
	public String getLocalLanguage() {

		Locale mLocale = Locale.getDefault();

		ValtaBexApplication.MyLog("i", "", "xxKestrel-----------mLocale.toString():---" + mLocale.toString());

		return mLocale.toString();

	}

	/**
	 * Carries the device IDs and display names of linkable cameras from OnClickVideoLinkage's
	 * worker to the handler in one msg.obj. Both lists grow together, so index i refers to the
	 * same device in each.
	 */
	class ListLinkCamera {
		public ArrayList<String> listVideoLinkageCamera = null;
		public ArrayList<String> listVideoLinkageCameraName = null;
	}

	
	/**
	 * Holds a sensor identifier and its siren delay value.
	 */
	class MySirenDelay {
		/**
		 * Parsed from the "s" key with getInt and compared with customInfo.getID() to find this
		 * module's entry; delay comes from the "d" key.
		 */
		long sensorID = 0;
		int delay = 0;
	}

	/**
	 * Builds the screen in two stages. First it hides rows by ID range, unsupported-function flag
	 * and category. Then it either fills a reduced page (categories 31, 6 and 49) or runs the full
	 * background load, which ends in a single MY_MESSAGE_GET_CONFIG reply.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
		// When the send-log flag is 1, it is reset to 0 and the screen closes without building any
		// view.
		if(SystemParameterUtil.getSendLog(getApplicationContext()) == 1)
		{
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
		}
		else
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);  
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
			                     WindowManager.LayoutParams.FLAG_FULLSCREEN);//設置全螢幕
			setContentView(R.layout.account_accessory_setting);

			ValtaBexApplication.MyLog("mlog", "myu", "AccountNewMainActivity.isDisableUnsupportedFunction " + AccountNewMainActivity.isDisableUnsupportedFunction);
			// -1 matches none of the my_jq_ cases, so the scene text stays as laid out until the
			// load finds this module.
			jqType = -1;
			layoutSirenDelay = (LinearLayout)findViewById(R.id.layoutSirenDelay);
			layoutSirenDelay.setVisibility(View.GONE);
			buttonAlwaysDisable = (Button)findViewById(R.id.button31);
			checkSoundLight = (CheckBox)findViewById(R.id.checkBox1);
			checkEmail = (CheckBox)findViewById(R.id.CheckBox01);
			checkArmDelay = (CheckBox)findViewById(R.id.CheckBox02);
			checkEmergency = (CheckBox)findViewById(R.id.CheckBox03);
			checkSMS = (CheckBox)findViewById(R.id.CheckBox05);
			checkAssist = (CheckBox)findViewById(R.id.CheckBox06);
			// These boxes stay hidden until UpdateLayout or the SMS reply decides to show them.
			checkSoundLight.setVisibility(View.GONE);
			checkEmail.setVisibility(View.GONE);
			checkEmergency.setVisibility(View.GONE);
			checkSMS.setVisibility(View.GONE);
			checkAssist.setVisibility(View.GONE);
			Bundle b = getIntent().getExtras();	
			// The extras must carry cameraID, password and account. cameraID is compared right
			// away, so a missing value fails here.
			cameraID = b.getString("cameraID");
			password = b.getString("password");
			account = b.getString("account");
			ValtaBexApplication.MyLog("e", "myu", "AccountAccessorySettingActivity.info onCreate " + info);
			FrameLayout layoutDeleteCam = (FrameLayout)findViewById(R.id.layoutDeleteCam);
			FrameLayout layoutDeleteGW = (FrameLayout)findViewById(R.id.layoutDeleteGW);
			FrameLayout layoutSituation =   (FrameLayout)findViewById(R.id.layoutSituation);
			layoutDeleteCam.setVisibility(View.GONE);
			layoutDeleteGW.setVisibility(View.GONE);			
			// Camera IDs are compared as strings, lexicographically. "1212259500" lies in this
			// range, and so does a longer ID such as "12122590001", which starts with the lower
			// bound and differs from the upper bound at its eighth character. This range sits
			// inside the 1212250000–1212259999 range tested further down.
			if(cameraID.compareTo("1212259000") >= 0 && cameraID.compareTo("1212259999") <= 0)
			{
				FrameLayout layoutSound =   (FrameLayout)findViewById(R.id.layoutSound);
				layoutSound.setVisibility(View.GONE);
			}
			// With the unsupported-function flag at 1, the delay, sound, PTZ and alarm-plan rows
			// are hidden. The background load later leaves the delay and plan rows hidden for the
			// same flag.
			if(AccountNewMainActivity.isDisableUnsupportedFunction == 1)
			{
				FrameLayout layoutAlarmDelay =   (FrameLayout)findViewById(R.id.layoutAlarmDelay);
				layoutAlarmDelay.setVisibility(View.GONE);
				FrameLayout layoutSound =   (FrameLayout)findViewById(R.id.layoutSound);
				layoutSound.setVisibility(View.GONE);
				FrameLayout layoutPTZ =   (FrameLayout)findViewById(R.id.layoutPTZ);
				layoutPTZ.setVisibility(View.GONE);
				FrameLayout layoutAlarmPlan =   (FrameLayout)findViewById(R.id.layoutAlarmPlan);
				layoutAlarmPlan.setVisibility(View.GONE);
			}
			// Email and SMS rows start hidden for every module.
			FrameLayout layoutEmail2 =  (FrameLayout)findViewById(R.id.layoutEmail);
			layoutEmail2.setVisibility(View.GONE);
			FrameLayout layoutSMS2 = (FrameLayout)findViewById(R.id.layoutSMS);
			layoutSMS2.setVisibility(View.GONE);
			// Reduced page for category 31. UpdateLayout fills the title, source and switches,
			// then nearly every row is hidden. No background load runs, so isB13 and
			// alarmPlanSupport stay 0.
			if(customInfo != null && customInfo.getCategory() == 31)
			{
				UpdateLayout();
				FrameLayout layout24hr =   (FrameLayout)findViewById(R.id.layout24hr);
				layout24hr.setVisibility(View.GONE);
				FrameLayout layoutAlarmPlan =   (FrameLayout)findViewById(R.id.layoutAlarmPlan);
				layoutAlarmPlan.setVisibility(View.GONE);
				FrameLayout layoutAlarmDelay =   (FrameLayout)findViewById(R.id.layoutAlarmDelay);
				layoutAlarmDelay.setVisibility(View.GONE);
				FrameLayout layoutSound =   (FrameLayout)findViewById(R.id.layoutSound);
				layoutSound.setVisibility(View.GONE);
				FrameLayout layoutSMS =   (FrameLayout)findViewById(R.id.layoutSMS);
				layoutSMS.setVisibility(View.GONE);
				FrameLayout layoutEmail =  (FrameLayout)findViewById(R.id.layoutEmail);
				layoutEmail.setVisibility(View.GONE);
				FrameLayout layoutPTZ =   (FrameLayout)findViewById(R.id.layoutPTZ);
				layoutPTZ.setVisibility(View.GONE);
				FrameLayout layoutSituation2 =   (FrameLayout)findViewById(R.id.layoutSituation);
				layoutSituation2.setVisibility(View.GONE);
				FrameLayout layoutVideoLinkage =   (FrameLayout)findViewById(R.id.layoutVideoLinkage);
				layoutVideoLinkage.setVisibility(View.GONE);				
			}
			else if(customInfo != null && (customInfo.getCategory() == 6 || customInfo.getCategory() == 49))
			{
				// Reduced page for categories 6 and 49. Only the camera delete row, title and
				// source are shown, and no background load runs. Since only 6 and 49 reach this
				// branch, the table below always lands on my_siren.
				layoutDeleteCam.setVisibility(View.VISIBLE);
				layoutSituation.setVisibility(View.GONE);
				FrameLayout layout24hr =   (FrameLayout)findViewById(R.id.layout24hr);
				layout24hr.setVisibility(View.GONE);
				FrameLayout layoutAlarmDelay =   (FrameLayout)findViewById(R.id.layoutAlarmDelay);
				layoutAlarmDelay.setVisibility(View.GONE);
				FrameLayout layoutSound =   (FrameLayout)findViewById(R.id.layoutSound);
				layoutSound.setVisibility(View.GONE);
				FrameLayout layoutSMS =   (FrameLayout)findViewById(R.id.layoutSMS);
				layoutSMS.setVisibility(View.GONE);
				FrameLayout layoutEmail =  (FrameLayout)findViewById(R.id.layoutEmail);
				layoutEmail.setVisibility(View.GONE);
				FrameLayout layoutPTZ =   (FrameLayout)findViewById(R.id.layoutPTZ);
				layoutPTZ.setVisibility(View.GONE);
				FrameLayout layoutVideoLinkage =   (FrameLayout)findViewById(R.id.layoutVideoLinkage);
				layoutVideoLinkage.setVisibility(View.GONE);
				TextView text1 = (TextView)findViewById(R.id.textView4);
				text1.setText(customInfo.getChannel_title().trim());
				TextView text2 = (TextView)findViewById(R.id.textView5);
				String sAlarmType = "" + customInfo.getCategory();
				ValtaBexApplication.MyLog("e", "myu", "sAlarmType" + sAlarmType);
				String alarmSource = "";
				if(sAlarmType.equals("0"))
				{
					alarmSource = "";
				}
				else if(sAlarmType.equals("1") || sAlarmType.equals("23") || sAlarmType.equals("41"))
				{
					alarmSource = getText(R.string.PIRMotionSensor).toString();
				}
				else if(sAlarmType.equals("2") || sAlarmType.equals("22") || sAlarmType.equals("32") || sAlarmType.equals("40"))
				{
					alarmSource = getText(R.string.DoorSensor).toString();
				}
				else if(sAlarmType.equals("3") || sAlarmType.equals("27") || sAlarmType.equals("42"))
				{
					alarmSource = getText(R.string.SmokeDetector).toString();
				}
				else if(sAlarmType.equals("4") || sAlarmType.equals("24") || sAlarmType.equals("48"))
				{
					alarmSource = getText(R.string.RCSOSKey).toString();
				}
				else if(sAlarmType.equals("5") || sAlarmType.equals("43"))
				{
					alarmSource = getText(R.string.my_socket).toString();
				}
				else if(sAlarmType.equals("6") || sAlarmType.equals("49"))
				{
					alarmSource = getText(R.string.my_siren).toString();
				}	
				else if(sAlarmType.equals("7") || sAlarmType.equals("50"))
				{
					alarmSource = getText(R.string.WaterSensor).toString();
				}	
				else if(sAlarmType.equals("29") || sAlarmType.equals("47"))
				{
					alarmSource = getText(R.string.PanicButton).toString();
				}	
				else if(sAlarmType.equals("8"))
				{
					alarmSource = getText(R.string.PanicButton).toString();
				}	
				else if(sAlarmType.equals("9"))
				{
					alarmSource = getText(R.string.SOSMedicalHelp).toString();
				}	
				else if(sAlarmType.equals("10"))
				{
					alarmSource = getText(R.string.HijackAlarm).toString();
				}	
				else if(sAlarmType.equals("11"))
				{
					alarmSource = getText(R.string.MotionDetectionAlarm).toString();
				}	
				else if(sAlarmType.equals("12") || sAlarmType.equals("26") || sAlarmType.equals("51"))
				{
					alarmSource = getText(R.string.Water_Detector).toString();
				}	
				else if(sAlarmType.equals("13"))
				{
					alarmSource = getText(R.string.Vibration_Detector).toString();
				}
				else if(sAlarmType.equals("14"))
				{
					alarmSource = getText(R.string.CID_Detector).toString();
				}
				else if(sAlarmType.equals("15") || sAlarmType.equals("53"))
				{
					alarmSource = getText(R.string.TEMP_Detector).toString();
				}	
				else if(sAlarmType.equals("25") || sAlarmType.equals("44"))
				{
					alarmSource = getText(R.string.GasDetector).toString();
				}				
				else if(sAlarmType.equals("30") || sAlarmType.equals("52"))
				{
					alarmSource = getText(R.string.GlassBrokenSensor).toString();
				}
				else if(sAlarmType.equals("31") || sAlarmType.equals("45"))
				{
					alarmSource = getText(R.string.my_led).toString();
				}
				else if(sAlarmType.equals("62"))
				{
					alarmSource = getText(R.string.my_sensor_lock).toString();
				}
				text2.setText(alarmSource);
			}

			else
			{
	
				// Full page. When info is set, its fields are logged, so info.getPtztrack() must
				// not return null.
				if(info != null)
				{
					ValtaBexApplication.MyLog("e", "myu", "info.getAlarmVoice() " + info.getAlarmVoice());
					ValtaBexApplication.MyLog("e", "myu", "info.getCategory() " + info.getCategory());
					ValtaBexApplication.MyLog("e", "myu", "info.getChannel() " + info.getChannel());
					ValtaBexApplication.MyLog("e", "myu", "info.getEmail() " + info.getEmail());
					ValtaBexApplication.MyLog("e", "myu", "info.getEnable() " + info.getEnable());
					ValtaBexApplication.MyLog("e", "myu", "info.getPtztrack().getX() " + info.getPtztrack().getX());
					ValtaBexApplication.MyLog("e", "myu", "info.getPtztrack().getY() " + info.getPtztrack().getY());
				}
				FrameLayout layoutEmail =  (FrameLayout)findViewById(R.id.layoutEmail);
				if("RalnoRia".equals("Wiseye"))
				{
					layoutEmail.setVisibility(View.GONE);
				}
				FrameLayout layoutPTZ =   (FrameLayout)findViewById(R.id.layoutPTZ);
				FrameLayout layout =  (FrameLayout)findViewById(R.id.layoutSound);
				
				FrameLayout layoutVideoLinkage =   (FrameLayout)findViewById(R.id.layoutVideoLinkage);
				layoutVideoLinkage.setVisibility(View.GONE);
				// A devType of 2 or 4 on the calling camera entry hides PTZ and email.
				if(camInfo != null && (camInfo.devType == 2 || camInfo.devType == 4))
				{
					layoutPTZ.setVisibility(View.GONE);
					layoutEmail.setVisibility(View.GONE);
				}
				// IDs in this range show the layoutDeleteGW row and paint the always-disable
				// button from info: enable state 3 gives the white enable button, anything else
				// the gray disable button. Other IDs get the camera delete row instead.
				if(cameraID.compareTo("1212250000") >= 0 && cameraID.compareTo("1212259999") <= 0)
				{
					layoutDeleteGW.setVisibility(View.VISIBLE);
					if(info != null)
					{
						if(info.getEnable() == 3)
						{
							buttonAlwaysDisable.setText(R.string.my_accessory_enable);
							buttonAlwaysDisable.setTextColor(Color.BLACK);
							buttonAlwaysDisable.setBackgroundResource(R.drawable.my_button_left_white);
						}
						else
						{
							buttonAlwaysDisable.setText(R.string.my_accessory_disable);		
							buttonAlwaysDisable.setTextColor(Color.WHITE);
							buttonAlwaysDisable.setBackgroundResource(R.drawable.my_button_left_gray);
						}
					}
				}
				else
				{
					layoutDeleteCam.setVisibility(View.VISIBLE);
				}
				FrameLayout layoutSMS = (FrameLayout)findViewById(R.id.layoutSMS);
				String Language = getLocalLanguage();
				if(!Language.contains("zh_CN"))
				{
					layoutSMS.setVisibility(View.GONE);
				}	
				// UpdateLayout runs before the load, so the title, source and switches appear at
				// once; the load then only adds rows and values.
				UpdateLayout();
			
				// One worker performs every load step in order and posts a single
				// MY_MESSAGE_GET_CONFIG reply at the end. Intermediate results reach the views
				// through runOnUiThread.
				isProgress = true;
				setUIToWait(true);
				new Thread(new Runnable() 
				{	
					public void run() 
					{
						Message msg = new Message();		
						requestSeq++;		 		 
						msg.arg2 = requestSeq;	
						// Linkage is looked up only for IDs in the 1212250000–1212259999 range.
						// The row appears when the first ability string is non-empty, except for
						// IDs in the 1212259000–1212259999 subrange; the configuration is then
						// searched for this module.
						if(cameraID.compareTo("1212250000") >= 0 && cameraID.compareTo("1212259999") <= 0)
						{
							videoLinkageInfo = new LinkageInfo();
							selectedVideoLinkageCamera = "";
							ArrayList<String> listLinkageAbility = new ArrayList();
							ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
							int retLinkage = ValtaBexApplication.mCamCtrlClient.RequestGetLinkageAbility(cameraID, listLinkageAbility);
							if(retLinkage == 0)
							{
								if(listLinkageAbility.size() > 0)
								{
									ValtaBexApplication.MyLog("mlog", "myu", "listLinkageAbility " + listLinkageAbility.get(0));
									if(listLinkageAbility.get(0).length() > 0)
									{
										 runOnUiThread(new Runnable() {
										        public void run() {
										        	if(!(cameraID.compareTo("1212259000") >= 0 && cameraID.compareTo("1212259999") <= 0))
										        	{
										        		FrameLayout layoutVideoLinkage =   (FrameLayout)findViewById(R.id.layoutVideoLinkage);
										        		layoutVideoLinkage.setVisibility(View.VISIBLE);
										        	}
										        }
										    });
										ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
										ArrayList<LinkageInfo> listLinkageConf = new ArrayList();
										int retLinkageConf = ValtaBexApplication.mCamCtrlClient.RequestGetLinkageConfigure(cameraID, listLinkageConf);
										if(retLinkageConf == 0)
										{
											if(listLinkageConf.size() > 0)
											{
												for(int i = 0;i < listLinkageConf.size();i++)
												{
													LinkageInfo tmpInfo = listLinkageConf.get(i);
													ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure tmpInfo moduleID " + tmpInfo.moduleID);
													ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure tmpInfo cameraID " + tmpInfo.cameraID);
													ValtaBexApplication.MyLog("mlog", "myu", "RequestGetLinkageConfigure tmpInfo index " + tmpInfo.index);
													// The first entry whose moduleID equals this
													// module's ID as a decimal string wins. No match
													// leaves the linkage text as laid out.
													if(tmpInfo.moduleID.equals("" + customInfo.getID()))
													{
														selectedVideoLinkageCamera = tmpInfo.cameraID;
														videoLinkageInfo = tmpInfo;
										                runOnUiThread(new Runnable() {
										                    public void run() {
															TextView textVideoLinkageCamera = (TextView)findViewById(R.id.textView48);	
															textVideoLinkageCamera.setText(selectedVideoLinkageCamera);
										                    }
										                });
														break;
													}
												}
											}
										}
									}
								}
							}
						}
						// Scene lookup. The result code is ignored, so a failed request leaves the
						// list empty and the scene text unchanged. The first entry whose moduleID
						// equals the module's ID sets jqType and jqOther.
						ArrayList<DevModuleFromCloud> listJQ = new ArrayList();
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						ValtaBexApplication.mCamCtrlClient.RequestGetDevModuleFromCloud(cameraID, listJQ);
						for(int i = 0;i < listJQ.size();i++)
						{
							if(listJQ.get(i).moduleID == customInfo.getID())
							{
								jqType = listJQ.get(i).jqType;
								jqOther = listJQ.get(i).jqOther;
								ValtaBexApplication.MyLog("mlog", "myu", "jqType jqOther " + jqType + " " + jqOther);
								 // Same 0–8 mapping as the request-777 branch of onActivityResult;
								 // the runnable reads the static fields when it runs.
								 runOnUiThread(new Runnable() {
								        public void run() {
											TextView textJQ = (TextView)findViewById(R.id.textView43);	
											if(jqType == 0)
											{
												textJQ.setText(R.string.my_jq_0);
											}
											else if(jqType == 1)
											{
												textJQ.setText(R.string.my_jq_1);
											}
											else if(jqType == 2)
											{
												textJQ.setText(R.string.my_jq_2);
											}
											else if(jqType == 3)
											{
												textJQ.setText(R.string.my_jq_3);
											}
											else if(jqType == 4)
											{
												textJQ.setText(R.string.my_jq_4);
											}
											else if(jqType == 5)
											{
												textJQ.setText(R.string.my_jq_5);
											}
											else if(jqType == 6)
											{
												textJQ.setText(R.string.my_jq_6);
											}
											else if(jqType == 7)
											{
												String tmpText = getString(R.string.my_jq_7) +  "(" + jqOther + ")";
												textJQ.setText(tmpText);
											}
											else if(jqType == 8)
											{
												textJQ.setText(R.string.my_jq_8);
											}
								        }
										    });
								break;
							}
						}
						
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						// Firmware query with the same re-login retry as the other requests. The
						// version string it returns gates the siren-delay and alarm-plan features.
						FirmwareVersionResult retVersion = ValtaBexApplication.mCamCtrlClient.RequestQueryCameraFirmware(cameraID);
						int retValueFirmware = retVersion.getResult();
						// retry after re-login while the session is invalid
						while(retValueFirmware == -1113 || retValueFirmware == -1114 || retValueFirmware == -1117)
						{
							// -1117 turns into a plain resend. The other two codes lead to
							// RequestLogin, followed by a resend only when the login returns 0.
							if (retValueFirmware == -1117)
							{
								retValueFirmware = 0;
							}
							else
							{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValueFirmware = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if (retValueFirmware == 0) {

								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());						
								retVersion = ValtaBexApplication.mCamCtrlClient.RequestQueryCameraFirmware(cameraID);
								retValueFirmware = retVersion.getResult();

							}							
						}
						if (retValueFirmware == 0) 
						{
							ValtaBexApplication.MyLog("e", "myu", "retVersion.getCur_ver() " + retVersion.getCur_ver());
							// No version known (empty while the place never reported one) leaves
							// isB13 at 0. Else Java gives && higher precedence than ||, so the rest
							// reads as A || (B && C) || D; a version shorter than 10 characters
							// throws. For example, a version whose characters 8–9 are "15" sets
							// isB13 regardless of the other fields.
							if(retVersion.getCur_ver().length() > 0 && (retVersion.getCur_ver().substring(5, 7).compareTo("03") >= 0
									|| retVersion.getCur_ver().substring(1, 4).compareTo("800") >= 0
									&& retVersion.getCur_ver().substring(8, 10).compareTo("05") >= 0
										|| retVersion.getCur_ver().substring(8, 10).compareTo("15") >= 0))
									
							{
								// isB13 enables OnClickInputSirenDelay, and the siren-delay row is
								// made visible on the main thread.
								isB13 = 1;
								runOnUiThread(new Runnable() {
								        public void run() {
											layoutSirenDelay.setVisibility(View.VISIBLE);
								        }
								    });
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								ArrayList<SensorAction> lSirenDelay = new ArrayList();
								// Reads the stored sensor action and looks in its "siren_delay"
								// array for this module. Example: with module ID 5 and
								// {"siren_delay":[{"s":3,"d":15},{"s":5,"d":30}]}, TextView24
								// shows 30. A fetch that still fails after the retry leaves the
								// field as laid out.
								int retValueSirenDelay = ValtaBexApplication.mCamCtrlClient.RequestGetSensorAction(cameraID, 1L, lSirenDelay);
								// Same retry as the firmware query. An unrecovered failure skips
								// the siren-delay display entirely, but the alarm-delay load below
								// still runs.
								while(retValueSirenDelay == -1113 || retValueSirenDelay == -1114 || retValueSirenDelay == -1117)
								{
									if (retValueSirenDelay == -1117)
									{
										retValueSirenDelay = 0;
									}
									else
									{
										ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
										retValueSirenDelay = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
									}
									if (retValueSirenDelay == 0) {
	
										ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());						
										retValueSirenDelay = ValtaBexApplication.mCamCtrlClient.RequestGetSensorAction(cameraID, 1L, lSirenDelay);
									}							
								}
								if(retValueSirenDelay == 0)
								{
									
									String JsonResult;
									int isExist = 0;
									// No stored action, a JSON error before a match, or no entry
									// for this module all leave isExist at 0, and the field then
									// shows 0.
									if(lSirenDelay.size() > 0)
									{
										JsonResult = lSirenDelay.get(0).getAction();
									
										JSONObject jsonO;
										try {
											jsonO = new JSONObject(JsonResult);
											JSONArray log_list = jsonO.getJSONArray("siren_delay");
											
											for(int i = 0;i < log_list.length();i++)
											{
												MySirenDelay tmpDelay = new MySirenDelay();
												JSONObject tmp = log_list.getJSONObject(i);
												tmpDelay.sensorID = tmp.getInt("s");
												tmpDelay.delay = tmp.getInt("d");
												if(tmpDelay.sensorID == customInfo.getID())
												{
													isExist = 1;
													 // Each match posts its own runnable capturing that
													 // entry, so with duplicate entries the last one
													 // posted wins.
													 runOnUiThread(new Runnable() {
													        public void run() {
																TextView textSirenDelay = (TextView)findViewById(R.id.TextView24);	
																textSirenDelay.setText("" + tmpDelay.delay);			
													        }
													    });
												}
											}
											
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									if(isExist == 0)
									{
										 runOnUiThread(new Runnable() {
										        public void run() {
													TextView textSirenDelay = (TextView)findViewById(R.id.TextView24);	
													textSirenDelay.setText("0");			
										        }
										    });
									}
								}
							
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								ArrayList<SensorAlarmDelay> l = new ArrayList<SensorAlarmDelay>();
								// Alarm delay for this module, fetched with the usual retry. The
								// list is read on the main thread below even after a failure, but
								// only after its size is checked.
								int retValue1 = ValtaBexApplication.mCamCtrlClient.RequestGetAlarmDelay(cameraID, customInfo.getID(), l);
								while(retValue1 == -1113 || retValue1 == -1114 || retValue1 == -1117)
								{
									if (retValue1 == -1117)
									{
										retValue1 = 0;
									}
									else
									{
										ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
										retValue1 = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
									}
									if (retValue1 == 0) {
	
										ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());						
										retValue1 = ValtaBexApplication.mCamCtrlClient.RequestGetAlarmDelay(cameraID, customInfo.getID(), l);
									}							
								}		
								 runOnUiThread(new Runnable() {
								        public void run() {
											FrameLayout layoutAlarmPlan = (FrameLayout)findViewById(R.id.layoutAlarmPlan);
											// The plan row turns white unless the module's enable
											// state is 2, and alarm plans become available from
											// here on.
											if(info != null && info.getEnable() != 2)
											{	
												layoutAlarmPlan.setBackgroundColor(Color.WHITE);
											}										
											alarmPlanSupport = 1;
											if(AccountNewMainActivity.isDisableUnsupportedFunction != 1)
											{
												layoutAlarmPlan.setVisibility(View.VISIBLE);
											}
											FrameLayout layoutAlarmDelay = (FrameLayout)findViewById(R.id.layoutAlarmDelay);	
											if(AccountNewMainActivity.isDisableUnsupportedFunction != 1)
											{		
												layoutAlarmDelay.setVisibility(View.VISIBLE);
											}
											// A positive enable_delay checks the box and shows the
											// delay. The listener is only attached afterwards, so
											// this initial check sends no request.
											if(l.size() > 0)
											{
												if(l.get(0).getEnable_delay() > 0)
												{
													checkArmDelay.setChecked(true);
												TextView textDelay = (TextView)findViewById(R.id.TextView01);	
												textDelay.setText("" + l.get(0).getDelay_time());
											}}
											// Checking opens the delay dialog; unchecking clears
											// the delay on the camera right away.
											checkArmDelay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
										         @Override
										         public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
										        	 if(isChecked)
										        	 {
													 	 OnClickInputAlarmDelay(null); 
										        	 }
										        	 else
										        	 {
										        		 isProgress = true;
											 			setUIToWait(true);
														Thread workThread = new Thread(new Runnable() {
															public void run() {
																
																Message msg = new Message();
																requestSeq++;
																msg.arg2 = requestSeq;
																int retValue = 0;
																
																ValtaBexApplication.CheckmCamCtrlClient(account, password , getApplicationContext());
																// OnClickInputAlarmDelay passes 1 and the number of
																// seconds; here both values are 0.
																retValue = ValtaBexApplication.mCamCtrlClient.RequestSetAlarmDelay(cameraID, customInfo.getID(), 0, 0);
																while(retValue == -1113 || retValue == -1114 || retValue == -1117)
																{
																	if (retValue == -1117)
																	{
																		retValue = 0;
																	}
																	else
																	{
																		ValtaBexApplication.CheckmCamCtrlClient(account, password , getApplicationContext());
																		retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
																	}
																	if (retValue == 0) {
							
																		ValtaBexApplication.CheckmCamCtrlClient(account, password , getApplicationContext());
																		retValue = ValtaBexApplication.mCamCtrlClient.RequestSetAlarmDelay(cameraID, customInfo.getID(), 0, 0);
																	}							
																}		
																// Written before posting, so the handler shows 0 on
																// success.
																armDelay = 0;
																msg.what = MY_MESSAGE_SET_DELAY;
																msg.arg1 = retValue;	
																handler.sendMessage(msg);     
															}								
														});
														workThread.start();
										        	 }
										         }
										     });
								    	}
								     });
							}							
						}
							
						if(AccountNewMainActivity.isDisableUnsupportedFunction != 1)
						{
							// Alarm configuration is loaded only when unsupported functions are
							// not hidden.
							ArrayList<String> tmpList = new ArrayList();
							tmpList.add("" + customInfo.getID());
							ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
							AlarmGlobalConfigureResult retValue = ValtaBexApplication.mCamCtrlClient.RequestGetAlarmConfigure(cameraID);
							while(retValue.getResult() == -1113 || retValue.getResult() == -1114 || retValue.getResult() == -1117)
							{
								if (retValue.getResult() == -1117)
								{
									// Unlike the other loops, this one keeps the result object.
									// -1117 is written into it as 0, so the next check re-requests
									// without logging in. A login result replaces the code, so a
									// failed login ends the loop.
									retValue.setResult(0);
								}
								else
								{
									ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
									retValue.setResult(ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext())));
								}
								if (retValue.getResult() == 0) {
		
									ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
									retValue = ValtaBexApplication.mCamCtrlClient.RequestGetAlarmConfigure(cameraID);
									
								}							
							}						
							// -1112 and -1122 get one plain extra attempt, with no login and no
							// further retry.
							if(retValue.getResult() == -1112 || retValue.getResult() == -1122)
							{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestGetAlarmConfigure(cameraID);
							}
							// The configuration is taken from whatever result came back last. When
							// myAccessoryHC is 1, it is replaced by a fixed test configuration and
							// the result is forced to 0.
							alarmGlobalConfig = retValue.getAlarmcfg();
							if (ValtaBexApplication.myAccessoryHC == 1)
							{
								alarmGlobalConfig = new AlarmGlobalConfigureResult.AlarmGlobalConfigure();
								alarmGlobalConfig.setAlarmEmail("test@gmail.com");
								alarmGlobalConfig.setAlarmDelay(30);
								retValue.setResult(0);
							}									
							msg.what = MY_MESSAGE_GET_CONFIG;
							msg.arg1 = retValue.getResult();
						}
						// With the flag at 1 the configuration is skipped and success is reported.
						// alarmGlobalConfig therefore stays null, and the reply case leaves the
						// email field alone.
						if(AccountNewMainActivity.isDisableUnsupportedFunction == 1)
						{
							msg.what = MY_MESSAGE_GET_CONFIG;
							msg.arg1 = 0;
						}
						handler.sendMessage(msg);
					}							
				}).start(); 
			}
		}
	}

    /**
     * Opens the saved PTZ snapshot of this module, if the file exists, in whichever app handles
     * its MIME type; nothing happens when no app does. info must be set.
     */
    public void OnClickShowSnap(View view)
    {
    	if (Build.VERSION.SDK_INT >= 24) {
    	    try {
    	        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
    	        m.invoke(null);
    	    } catch (Exception e) {
    	        e.printStackTrace();
    	    }
    	}

    	File sdCardDir = Environment.getExternalStorageDirectory();
		// The path is <external storage>/thinkure_/snap/<cameraID>_<module ID>_ptz.jpg, the same
		// file onActivityResult and UpdateLayout use for the thumbnail.
		final String targetJPG = sdCardDir.getPath() + "/thinkure_/snap/"+ cameraID + "_"+ info.getID() + "_ptz"+ ".jpg";

		File fileTargetJPG = new File( targetJPG );
		
    	if( fileTargetJPG.exists() )
    	{
    		Intent intent = new Intent();
    		intent.setAction(android.content.Intent.ACTION_VIEW);
    		File file = new File(targetJPG);
    		
    		MimeTypeMap mime = MimeTypeMap.getSingleton();
    		// The extension is everything after the first dot of the file name. For example,
    		// "1212250001_5_ptz.jpg" gives "jpg", which MimeTypeMap maps to image/jpeg.
    		String ext = file.getName().substring(file.getName().indexOf(".")+1);
    		String type = mime.getMimeTypeFromExtension(ext);

    		intent.setDataAndType(Uri.fromFile(file),type);

    		try 
    		{
    			startActivity(intent);
    		} 
    		catch (ActivityNotFoundException e) 
    		{
    		}
    	}
    }

    public void OnClickBack(View v) 
    {
    	finish();
    }

    /**
     * Asks for confirmation, then deletes the module and its alarm channel on a worker thread.
     * Only the module deletion decides the reported result.
     */
    public void OnClickDelete(View v) 
    {
    	if (info != null) 
    	{
    		final Dialog dialogView = new Dialog(this,
    				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		dialogView.setContentView(R.layout.account_dialog_yes_no);
    		dialogView.setCancelable(false);

    		TextView textView = (TextView) dialogView
    				.findViewById(R.id.textView2);
    		Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
    		Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);

    		
    		buttonCancel.setOnClickListener(new View.OnClickListener() 
    		{
    			@Override
    			public void onClick(View v) 
    			{
    				dialogView.dismiss();
    			}
    		});

    		buttonConfirm.setOnClickListener(new View.OnClickListener() 
    		{
    			@Override
    			public void onClick(View v) 
    			{
    				dialogView.dismiss();

    				isProgress = true;
    				setUIToWait(isProgress);
    				
    				Thread workThread = new Thread(new Runnable() 
    				{
    					@Override
    					public void run() 
    					{
    						Message msg = new Message();
    						
    						requestSeq++;
    						msg.arg2 = requestSeq;
    						
    						// The module ID goes in as a one-element list of decimal strings.
    						ArrayList<String> tmpList = new ArrayList<String>();
    						tmpList.add(""+ customInfo.getID());
    						
    						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

    						int retValue = ValtaBexApplication.mCamCtrlClient.RequestDelRFModule(cameraID,	tmpList);
    						
    						// retry after a fresh login while the session is reported as invalid
    						while( ( retValue == -1113 ) || ( retValue == -1114 ) || ( retValue == -1117 ) )
    						{
    							if( retValue == -1117 )
    							{
    								retValue = 0;
    							}
    							else
    							{
    								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
    								retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(AccountAccessorySettingActivity.this.getApplicationContext()));
    							}
    							
    							if( retValue == 0 )
    							{
    								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
    		    					retValue = ValtaBexApplication.mCamCtrlClient.RequestDelRFModule(cameraID,	tmpList);
    							}
    						}
    						
    						
    						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

    						// The channel deletion result is discarded, so a failure here still
    						// reports success when the module deletion succeeded.
    						ValtaBexApplication.mCamCtrlClient.RequestDelAlarmChannel(cameraID, customInfo.getChannel_id());
    						
    						// myAccessoryHC at 1 forces success, so the screen closes whatever the
    						// camera answered.
    						if( ValtaBexApplication.myAccessoryHC == 1 )
    						{
    							retValue = 0;
    						}
    						
    						msg.what = MY_MESSAGE_DEL_MODULE;
    						msg.arg1 = retValue;
    						handler.sendMessage(msg);
    					}
    				});
    				
    				workThread.start();
    			}
    		});

    		textView.setText(getString(R.string.my_delete_accessory));
    		dialogView.show();

    	}
    }

    /**
     * Edits the module title. The trimmed text is stored in customInfo first, then sent as both
     * the title and the description of its alarm channel.
     */
    public void OnClickChangeName(View v) 
    {
    	final Dialog dialogView = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);

		TextView textView = (TextView) dialogView.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_enter_accessory_name));
		
		final EditText editText = (EditText) dialogView.findViewById(R.id.editText1);
		// Pre-filled with the current title. The trimmed value is what gets saved, so "  Front
		// door " becomes "Front door".
		editText.setText(customInfo.getChannel_title().trim());
		
		Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
		Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);

		buttonCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialogView.dismiss();
			}
		});

		buttonConfirm.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialogView.dismiss();

				customInfo.setChannel_title(editText.getText().toString().trim());
				
				isProgress = true;
				setUIToWait(isProgress);
				
				
				Thread workThread = new Thread(new Runnable() 
				{
					@Override
					public void run() 
					{
						Message msg = new Message();
						
						requestSeq++;
						msg.arg2 = requestSeq;
						
						AlarmChannelInfo channel = new AlarmChannelInfo();
						channel.setChannel_id(customInfo.getChannel_id());
						channel.setChannel_title(editText.getText().toString().trim());
						channel.setChannel_desc(editText.getText().toString().trim());

						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

						int retValue = ValtaBexApplication.mCamCtrlClient.RequestModifyAlarmChannel(cameraID, channel);

						// Each retry resends the same channel object, so a re-login does not
						// change what is saved.
						while( ( retValue == -1113 ) || ( retValue == -1114 ) || ( retValue == -1117 ) )
						{
							if( retValue == -1117 )
							{
								retValue = 0;
							}
							else
							{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(AccountAccessorySettingActivity.this.getApplicationContext()));
							}
							
							if( retValue == 0 )
							{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestModifyAlarmChannel(cameraID, channel);
							}
						}
						
						msg.what = MY_MESSAGE_SET_NAME;
						msg.arg1 = retValue;
						handler.sendMessage(msg);
					}
				});
				
				workThread.start();
			}
		});
		
		dialogView.show();
    }

    /**
     * Edits the camera's alarm email and returns at once until alarmGlobalConfig is loaded. An
     * invalid address shows an error and keeps this dialog open. A valid one is stored in
     * alarmGlobalConfig, and the whole configuration is sent.
     */
    public void OnClickChangeEmail(View v) 
    {
    	if( null == alarmGlobalConfig )
    	{
    		return;
    	}
    	
		final Dialog dialogView = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);

		TextView textView = (TextView) dialogView.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_enter_alarm_email));
		
		final EditText editText = (EditText) dialogView.findViewById(R.id.editText1);
		editText.setText(alarmGlobalConfig.getAlarmEmail());

		Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
		Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);

		buttonCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialogView.dismiss();
			}
		});

		buttonConfirm.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
						// isValidEmail rejects empty text and anything that Patterns.EMAIL_ADDRESS
						// does not match in full.
						if( true != isValidEmail(editText.getText().toString().trim().trim()) )
						{
							final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this,
									android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialogView.setContentView(R.layout.account_dialog);
							dialogView.setCancelable(false);

							TextView textView = (TextView) dialogView
									.findViewById(R.id.textView2);
							Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);

							buttonCancel.setOnClickListener(new View.OnClickListener() 
							{
								@Override
								public void onClick(View v) 
								{
									dialogView.dismiss();
								}
							});
							
							
							textView.setText(AccountAccessorySettingActivity.this.getString(R.string.account_not_email));
							dialogView.show();
							
							return;
						}
						
						// The address is stored locally before the request, so the reply case can
						// show it from alarmGlobalConfig.
						dialogView.dismiss();

						alarmGlobalConfig.setAlarmEmail(editText.getText().toString().trim().trim());
						
						isProgress = true;
						setUIToWait(isProgress);
						
						
						Thread workThread = new Thread(new Runnable() 
						{
							@Override
							public void run() 
							{
								Message msg = new Message();
								
								requestSeq++;
								msg.arg2 = requestSeq;
								
								
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

								int retValue = ValtaBexApplication.mCamCtrlClient.RequestSetAlarmConfigure(cameraID, alarmGlobalConfig);
								
								while( ( retValue == -1113 ) || ( retValue == -1114 ) || ( retValue == -1117 ) )
								{
									if( retValue == -1117 )
									{
										retValue = 0;
									}
									else
									{
										ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
										retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(AccountAccessorySettingActivity.this.getApplicationContext()));
									}
		    						
		    						if( retValue == 0 )
									{
		    							ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
		    							retValue = ValtaBexApplication.mCamCtrlClient.RequestSetAlarmConfigure(cameraID, alarmGlobalConfig);
									}
								}
								
								msg.what = MY_MESSAGE_SET_EMAIL;
								msg.arg1 = retValue;
								handler.sendMessage(msg);
							}
						});
						
						workThread.start();	
					}
				});
				
				dialogView.show();
    	
    }

    /**
     * Opens the PTZ screen with request code 1; onActivityResult then refreshes the snapshot
     * thumbnail.
     */
    public void OnClickChangePTZ(View v) 
    {
    	if( null == info )
    	{
    		return;
    	}
    	
    	Intent intent = new Intent(this, AccountAccessoryPTZActivity.class);
        Bundle bundle = new Bundle();
        
        bundle.putString("cameraID", cameraID);
        bundle.putString("password", password);
        
        bundle.putString("account", account);
        
        intent.putExtras(bundle);
        
        startActivityForResult(intent, 1);
    }
    
    /**
     * Request code 1 refreshes the PTZ thumbnail, and code 777 refreshes the scene text. The
     * result code itself is not examined, so returning by cancel refreshes too.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
		if ( requestCode == 1 ) 
		{
			FrameLayout layoutSnap = (FrameLayout) findViewById(R.id.layoutSnap); 
	    	layoutSnap.setVisibility(View.GONE);
			
			// info must be set here. With PTZ tracking enabled (value 1) and the snapshot present,
			// button4 gets a 120 by 120 copy as its background. A file that cannot be decoded
			// leaves the button unchanged.
			if( info.getPtztrack().getEnable() == 1 )
	        {
				Button buttonConnect = (Button) findViewById(R.id.button4);
				
				File sdCardDir = Environment.getExternalStorageDirectory();
	    		String tmpImagePath = sdCardDir.getPath() + "/thinkure_/snap/"+ cameraID + "_"+ info.getID() + "_ptz"+ ".jpg";
	    		
	    		ValtaBexApplication.MyLog("e", "myu", "tmpImagePath: "+ tmpImagePath);
	    		
	    		File f = new File( tmpImagePath );
	    		if(f.exists())
	    		{
	    			ValtaBexApplication.MyLog("e", "myu", "tmpImagePath exist: "+ tmpImagePath);
	    			
	    			Drawable d = Drawable.createFromPath(tmpImagePath);
	    			if( null != d )
	    			{
	    				Bitmap bm = ((BitmapDrawable) d).getBitmap();
	    				if( null != bm )
	    				{
	    					Bitmap	bitmapResizedPTZ = Bitmap.createScaledBitmap(bm, 120, 120, false);
	    					if( null != bitmapResizedPTZ )
	    		        	{
	    						buttonConnect.setBackgroundDrawable( new BitmapDrawable(getResources(), bitmapResizedPTZ) );
	    		        	}
	    				}
	    			}
	    		}
	        }
		}
		else if( requestCode == 777 )
		{
			// Reads the static jqType and jqOther as they are now. Values outside 0 to 8 leave the
			// text as it was.
			TextView textJQ = (TextView) findViewById(R.id.textView43);

			if (jqType == 0) 
			{
				textJQ.setText(R.string.my_jq_0);
			} 
			else if (jqType == 1) 
			{
				textJQ.setText(R.string.my_jq_1);
			} 
			else if (jqType == 2) 
			{
				textJQ.setText(R.string.my_jq_2);
			} 
			else if (jqType == 3) 
			{
				textJQ.setText(R.string.my_jq_3);
			} 
			else if (jqType == 4) 
			{
				textJQ.setText(R.string.my_jq_4);
			} 
			else if (jqType == 5) 
			{
				textJQ.setText(R.string.my_jq_5);
			} 
			else if (jqType == 6) 
			{
				textJQ.setText(R.string.my_jq_6);
			} 
			else if (jqType == 7) 
			{
				String tmpText = getString(R.string.my_jq_7) + "(" + jqOther + ")";
				textJQ.setText(tmpText);
			} 
			else if (jqType == 8) 
			{
				textJQ.setText(R.string.my_jq_8);
			}
		}
    }
	
	/**
	 * Lets the user pick or type a siren delay, then rewrites the camera's siren_delay list with
	 * this module's entry replaced or appended. Does nothing until isB13 is set.
	 */
	public void OnClickInputSirenDelay(View v)
	{
		if(isB13!=0)
		{
			final Dialog dialogView=new Dialog(AccountAccessorySettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog_one_edittext_select);
			dialogView.setCancelable(false);
			
			TextView textView = (TextView)dialogView.findViewById(R.id.textView1);
			textView.setText(this.getString(R.string.my_input_siren_delay));
			final EditText editText = (EditText)dialogView.findViewById(R.id.editText1);
			// Numeric keyboard; the list button can still fill in labels such as "15s", whose
			// digits are extracted later.
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			Button buttonList = (Button)dialogView.findViewById(R.id.button3);
			buttonList.setOnClickListener(new View.OnClickListener() {    		
				@Override
				public void onClick(View v) {
					
					new AlertDialog.Builder(AccountAccessorySettingActivity.this)          
			        .setTitle( "" )
			        .setIcon(R.drawable.ic_launcher)          
			        .setItems( listDelaySiren,           
			                   new DialogInterface.OnClickListener(){        
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ValtaBexApplication.MyLog("i", "myu", "i"+which);
							editText.setText(listDelaySiren[which]);
						}
					})
			        .show();
				}
			});
			
			Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
			Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
			
			buttonCancel.setOnClickListener(new View.OnClickListener() {    		
				@Override
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
			
			buttonConfirm.setOnClickListener(new View.OnClickListener() {    		
				@Override
				public void onClick(View v) {
					// Empty text shows an error and keeps the dialog open; any other text
					// proceeds.
					if(editText.getText().toString().length()==0)
					{
						Dialog dialogView=new Dialog(AccountAccessorySettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						
						TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
						buttonCancel.setOnClickListener(new View.OnClickListener() {    		
							@Override
							public void onClick(View v) {
								dialogView.dismiss();
							}
						});
						textView.setText(R.string.my_error_select_siren_delay);
						dialogView.show();
					}
					else
					{
						dialogView.dismiss();
						isProgress = true;
						setUIToWait(true);
						Thread workThread = new Thread(new Runnable()
						{
							public void run()
							{
								Message msg = new Message();
								
						    	requestSeq++;
						    	msg.arg2 = requestSeq;
						    	
						    	ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						    	ArrayList<SensorAction> mySensorAction = new ArrayList<SensorAction>();
						    	// The current list is fetched first, so the entries of other
						    	// modules survive the rewrite.
						    	int retValue = ValtaBexApplication.mCamCtrlClient.RequestGetSensorAction(cameraID, 1, mySensorAction);
						    	// Retry for the fetch. The write below has its own loop, so one
						    	// expired session can cost two logins.
						    	while(retValue==-1113||retValue==-1114||retValue==-1117){
									if(retValue == -1117)
										retValue = 0;
									else
									{
										ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
										retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
									}

									if(retValue==0)
									{
										ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
										retValue = ValtaBexApplication.mCamCtrlClient.RequestGetSensorAction(cameraID, 1, mySensorAction);
								    }
								}
								// When the fetch still fails, the write is skipped and the fetch's
								// code is reported.
								if(retValue == 0)
								{
									boolean isExist = false;
									ArrayList<MySirenDelay> listSirenDelayAll = new ArrayList<MySirenDelay>();
									
									if(mySensorAction.size()>0)
									{
										String JsonResult = mySensorAction.get(0).getAction();
										
										try {
											
											JSONObject jsonO = new JSONObject(JsonResult);
											JSONArray log_list = jsonO.getJSONArray("siren_delay");
											
											
											for(int i=0;i<log_list.length();i++)
											{
												MySirenDelay tmpDelay = new MySirenDelay();
												JSONObject tmp = log_list.getJSONObject(i);
												tmpDelay.sensorID = tmp.getInt("s");
												tmpDelay.delay = tmp.getInt("d");
												
												if(tmpDelay.sensorID == customInfo.getID())
												{
													isExist = true;
													// The no-delay label maps to 0; any other text keeps
													// only its digits, so "30s" becomes 30.
													if(editText.getText().toString().equals((String)listDelaySiren[0]))
														tmpDelay.delay = 0;
													else
														tmpDelay.delay = Integer.valueOf(
																editText.getText().toString().replaceAll("[^0-9]", ""));
												}
												
												listSirenDelayAll.add(tmpDelay);
											}
									    	
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									
									// No entry yet, so this module is appended. This also
									// guarantees the list is never empty, so the string built
									// below always has its wrapper.
									if(!isExist)
									{
										MySirenDelay tmpDelay = new MySirenDelay();
										tmpDelay.sensorID = customInfo.getID();
										if(editText.getText().toString().equals((String)listDelaySiren[0]))
											tmpDelay.delay = 0;
										else
											tmpDelay.delay = Integer.valueOf(
													editText.getText().toString().replaceAll("[^0-9]", ""));
										
										listSirenDelayAll.add(tmpDelay);
									}
										
									// Builds the JSON by concatenation, with entries separated by
									// commas. Example: an existing {"s":3,"d":15} plus module 5
									// with "30s" gives
									// {"siren_delay":[{"s":3,"d":15},{"s":5,"d":30}]}.
									String tmpDelayString = "";
									if(listSirenDelayAll.size()>0)
									{
										tmpDelayString=tmpDelayString+"{\"siren_delay\":[";
										for(int i=0;i<listSirenDelayAll.size();i++)
										{
											tmpDelayString=tmpDelayString+"{";
											tmpDelayString=tmpDelayString+"\"s\":"+listSirenDelayAll.get(i).sensorID+",";
											tmpDelayString=tmpDelayString+"\"d\":"+listSirenDelayAll.get(i).delay;
											tmpDelayString=tmpDelayString+"}";
											
											if(i!=listSirenDelayAll.size()-1)
												tmpDelayString=tmpDelayString+",";
										}
										tmpDelayString=tmpDelayString+"]}";
									}
									
							    	ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
							    	// Writes the rebuilt list under this module's ID, with the
							    	// usual re-login retry.
							    	retValue = ValtaBexApplication.mCamCtrlClient.RequestSetSensorAction(cameraID, customInfo.getID(), tmpDelayString);
									while(retValue==-1113||retValue==-1114||retValue==-1117){
										if(retValue == -1117)
											retValue = 0;
										else
										{
											ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
											retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
										}
	
										if(retValue==0)
										{
											ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
											retValue = ValtaBexApplication.mCamCtrlClient.RequestSetSensorAction(cameraID, customInfo.getID(), tmpDelayString);
									    }
									}
									if(retValue == 0)
									{
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												TextView textSirenDelay = (TextView) findViewById(R.id.TextView24);
												try
												{
													// Shows the entered digits; if they cannot be
													// parsed, the catch shows 0.
													textSirenDelay.setText(""+Integer.valueOf(editText.getText().toString().replaceAll("[^0-9]", "")));
												}
												catch(Exception e)
												{
													textSirenDelay.setText("0");
												}
											}
										});
									}
								}
								
								msg.what = MY_MESSAGE_SET_DELAY_SIREN;
								msg.arg1 = retValue;
								handler.sendMessage(msg);
							}
						});
						workThread.start();
					}
				}
			});
			
			dialogView.show();
		}
	}
	/**
	 * Lets the user pick or type an arm delay and sends it enabled with that many seconds;
	 * armDelay records it for the reply case.
	 */
	public void OnClickInputAlarmDelay(View v)
	{		
		final Dialog dialogView=new Dialog(AccountAccessorySettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext_select);
		dialogView.setCancelable(false);
		
		TextView textView = (TextView)dialogView.findViewById(R.id.textView1);
		textView.setText(this.getString(R.string.my_input_alarm_delay));
		final EditText editText = (EditText)dialogView.findViewById(R.id.editText1);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		Button buttonList = (Button)dialogView.findViewById(R.id.button3);
		buttonList.setOnClickListener(new View.OnClickListener() {    		
			@Override
			public void onClick(View v) {
				
				new AlertDialog.Builder(AccountAccessorySettingActivity.this)          
		        .setTitle( "" )
		        .setIcon(R.drawable.ic_launcher)          
		        .setItems( listDelay,           
		                   new DialogInterface.OnClickListener(){        
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ValtaBexApplication.MyLog("i", "myu", "i"+which);
						editText.setText(listDelay[which]);
					}
				})
		        .show();
			}
		});
		
		Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
		Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {    		
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
		
		buttonConfirm.setOnClickListener(new View.OnClickListener() {    		
			@Override
			public void onClick(View v) {
				// Text without any digit is rejected, such as an empty field; "45s" passes as 45.
				if(editText.getText().toString().replaceAll("[^0-9]", "").length()==0)
				{
					Dialog dialogView=new Dialog(AccountAccessorySettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					
					TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
					Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener() {    		
						@Override
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
					textView.setText(R.string.my_error_select_arm_delay);
					dialogView.show();
				}
				else
				{
					dialogView.dismiss();
					isProgress = true;
					setUIToWait(true);
					Thread workThread = new Thread(new Runnable()
					{
						public void run()
						{
							Message msg = new Message();
							
					    	requestSeq++;
					    	msg.arg2 = requestSeq;
					    	 	
					    	ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					    	// The delay is the entered text with non-digits removed, e.g. "60s"
					    	// becomes 60; text without digits is refused before this thread
					    	// starts.
					    	int retValue = ValtaBexApplication.mCamCtrlClient.RequestSetAlarmDelay(cameraID, customInfo.getID(), 1, Integer.parseInt(editText.getText().toString().replaceAll("[^0-9]", "")));
							// Each retry reparses the same text, so the value sent matches the
							// first attempt.
							while(retValue==-1113||retValue==-1114||retValue==-1117){
								if(retValue == -1117)
									retValue = 0;
								else
								{
									ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
									retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
								}

								if(retValue==0)
								{
									ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
									retValue = ValtaBexApplication.mCamCtrlClient.RequestSetAlarmDelay(cameraID, customInfo.getID(), 1, Integer.valueOf(editText.getText().toString().replaceAll("[^0-9]", "")));
							    }
							}
							// Stored whatever the outcome. The reply case shows it only on success
							// and clears the field otherwise.
							armDelay = Integer.valueOf(editText.getText().toString().replaceAll("[^0-9]", ""));
							
							msg.what = MY_MESSAGE_SET_DELAY;
							msg.arg1 = retValue;
							handler.sendMessage(msg);
						}
					});
					workThread.start();
				}
			}
		});
		
		dialogView.show();
	}
	/**
	 * Loads the user profile through the user-system client; the reply fills the SMS box and phone
	 * number.
	 */
	public void OnClickSMSAlarm(View v)
	{
		isProgress = true;
		setUIToWait(true);
		Thread workThread = new Thread(new Runnable()
		{
			public void run()
			{
				Message msg = new Message();
				
		    	requestSeq++;
		    	msg.arg2 = requestSeq;
		    	 		
		    	ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());  	
				int retValue = ValtaBexApplication.mUserSysClient.RequestUserDetail(myUserDetail);
				// Log in again while the session is reported as expired, then retry
				while(retValue==-113||retValue==-114){
					// The user-system client reports these session states as -113 or -114, not the
					// -1113/-1114 of the camera client. RequestUserLogin2 also sends the local
					// device ID and country. A failed login ends the loop with the login's code.
					ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
					int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password,
							ValtaBexApplication.getLocaldeviceId(getApplicationContext()),SystemParameterUtil.getCountry(getApplicationContext())).getResult(); 
					retValue = retValueLogin;
					if(retValueLogin==0)
						retValue = ValtaBexApplication.mUserSysClient.RequestUserDetail(myUserDetail);
			    }
				
				msg.what = MY_MESSAGE_SHOW_SMS;
				msg.arg1 = retValue;
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}
	
	/**
	 * Re-inflates the main layout, fills the email and reapplies UpdateLayout. alarmGlobalConfig
	 * must already be loaded.
	 */
	public void OnClickBackSMS(View view) {
		setContentView(R.layout.account_accessory_setting);
		
		TextView textEmail = (TextView) findViewById(R.id.textView15);
		textEmail.setText(alarmGlobalConfig.getAlarmEmail());
		
		TextView view1 = (TextView) findViewById(R.id.TextView01);
		UpdateLayout();
	}
    
    /**
     * 更新畫面
     */
    public void UpdateLayout()
    {
        // Refreshes everything derived from customInfo and info: the offline-alarm box, the PTZ
        // thumbnail, the sound/light, email and emergency boxes with their listeners, and the
        // title and source text. customInfo must be set.
        final FrameLayout layoutSnap = (FrameLayout)findViewById(R.id.layoutSnap);
		final FrameLayout layoutAlarmDelay = (FrameLayout)findViewById(R.id.layoutAlarmDelay);
		
		// Both branches hide the delay row. It is shown again only by onCreate's background load
		// after the firmware check.
		if (customInfo.getCategory() == 2)
		{
		    layoutAlarmDelay.setVisibility(View.GONE);
		}
		else
		{
            layoutAlarmDelay.setVisibility(View.GONE);		    
		}
		
		// An offline-alarm value of 1 checks the box and 0 clears it, both making it visible; any
		// other value leaves it hidden. The listener is attached afterwards, so the initial state
		// sends nothing.
		if (customInfo.getOffline_alarm() == 1)
		{
		    checkAssist.setVisibility(View.VISIBLE);
		    checkAssist.setChecked(true);
		}
		else if (customInfo.getOffline_alarm() == 0)
		{
            checkAssist.setChecked(false);
            checkAssist.setVisibility(View.VISIBLE);		
		}
		
		checkAssist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
            public void onCheckedChanged(
                    CompoundButton buttonView, final boolean isChecked) 
            {
                ValtaBexApplication.MyLog("e","myu","checkAssist click");
                // Silent flips from the failure path stop here, so a revert is not sent back to
                // the camera.
                if (isSilentCheck)
                    return;
                isProgress = true;
                setUIToWait(true);
                Thread workThread = new Thread(new Runnable() {
                    public void run()
                    {
        
                        Message msg = new Message();
                        requestSeq++;
                        msg.arg2 = requestSeq;
                        
                        if (isChecked)
                        {
                            customInfo.setOffline_alarm(1);
                            msg.what = MY_MESSAGE_SET_CONFIG_ASSIST_ALARM;
                        }
                        else
                        {
                            customInfo.setOffline_alarm(0);
                            msg.what = MY_MESSAGE_SET_CONFIG_ASSIST_ALARM;
                        }
                        
                        ValtaBexApplication.MyLog("e","myu","checkAssist click2");

                        ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

                        // Sends only the new on/off value for this module; the reply case reverts
                        // the box on failure.
                        int retValue = ValtaBexApplication.mCamCtrlClient.RequestSetOfflineAlarmSwitch(cameraID, customInfo.getID(), isChecked);

                        
                        // -1113 and -1114 make it log in again before resending, while -1117
                        // resends directly.
                        while (retValue == -1113 || retValue == -1114||retValue==-1117)
                        {
                            if(retValue==-1117)
                                retValue = 0;
                            else
                            {
                                // 檢查連線
                                ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                
                                // 重新登入
                                retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
                            }
                            
                            if (retValue == 0)
                            {
                                ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

                                retValue = ValtaBexApplication.mCamCtrlClient.RequestSetOfflineAlarmSwitch(cameraID, customInfo.getID(),isChecked);
                            }
                        }
                        ValtaBexApplication.MyLog("e","myu","checkAssist click3 " + retValue);
                        msg.arg1 = retValue;
        
                        handler.sendMessage(msg);
                    }
                 });
    
                 workThread.start();
            }
        });
		
		// The snapshot row stays hidden; only the PTZ button's background shows the thumbnail.
		layoutSnap.setVisibility(View.GONE);
		if (info != null)
		{
		    if(info.getPtztrack().getEnable() == 1)
	        {
	            Button buttonConnect = (Button)findViewById(R.id.button4);    
	        
	            File sdCardDir = Environment.getExternalStorageDirectory();
	            String tmpImagePath = sdCardDir.getPath() + "/" + "thinkure_"
	                    + "/snap/" + cameraID + "_" + info.getID() + "_ptz" +".jpg";
	           
	            ValtaBexApplication.MyLog("e","myu", "tmpImagePath: " + tmpImagePath);
	            
	            if ((new File(tmpImagePath)).exists()) {
	                ValtaBexApplication.MyLog("e","myu", "tmpImagePath exist: " + tmpImagePath);
	                
	                Drawable d = Drawable.createFromPath(tmpImagePath);
	                if (d != null) {
	                    Bitmap bm = ((BitmapDrawable) d).getBitmap(); 
	                    if (bm != null) {
	                       Bitmap bitmapResized = Bitmap.createScaledBitmap(bm, 120, 120, false);
	                       if (bitmapResized != null) {
	                           buttonConnect.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapResized));
	                       }
	                    }
	                }
	            }
	        }
	   
            
	        // 顯示聲光告警開啟或關閉
	        if (info.getAlarmVoice() == 1)
	        {
	            // Each box shows its stored value before its listener is attached below, so
	            // filling the page sends no requests.
	            checkSoundLight.setVisibility(View.VISIBLE);
	            checkSoundLight.setChecked(true);
	        }
	        else{
	            checkSoundLight.setVisibility(View.VISIBLE);
	            checkSoundLight.setChecked(false);
	        }
	        
	        // 顯示 email 開啟或關閉
	        if (info.getEmail() == 1)
	        {
	            checkEmail.setVisibility(View.VISIBLE);
	            checkEmail.setChecked(true);
	        }
	        else{
	            checkEmail.setVisibility(View.VISIBLE);
	            checkEmail.setChecked(false);
	        }
			
			// 顯示緊急通知
	        if (info.getEnable() == 2)
	        {
	            // Enable state 2 checks the emergency box and greys out the plan row: grey text,
	            // hidden arrow, row disabled. Any other state leaves the row active.
	            checkEmergency.setVisibility(View.VISIBLE);
                checkEmergency.setChecked(true);
                
                final FrameLayout layoutAlarmPlan = (FrameLayout)findViewById(R.id.layoutAlarmPlan);
                
                layoutAlarmPlan.setBackgroundColor(0xFFFFFFFF);
                TextView textAlarmPlan = (TextView)findViewById(R.id.TextView20);
                textAlarmPlan.setTextColor(0xFF888888);
                final ImageButton buttonAlarmPlanNext = (ImageButton)findViewById(R.id.ImageButton02);
                buttonAlarmPlanNext.setVisibility(View.GONE);

                layoutAlarmPlan.setEnabled(false);	            
	        }
	        else
	        {
	            checkEmergency.setVisibility(View.VISIBLE);
	            checkEmergency.setChecked(false);

	            final FrameLayout layoutAlarmPlan = (FrameLayout)findViewById(R.id.layoutAlarmPlan);
	            
                layoutAlarmPlan.setBackgroundColor(0xFFFFFFFF);
                TextView textAlarmPlan = (TextView)findViewById(R.id.TextView20);
                textAlarmPlan.setTextColor(0xFF000000);
                final ImageButton buttonAlarmPlanNext = (ImageButton)findViewById(R.id.ImageButton02);
                buttonAlarmPlanNext.setVisibility(View.VISIBLE);
                layoutAlarmPlan.setEnabled(true);	    
	        }
			
	        // 緊急通知
	        checkEmergency.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
	        {
				// The plan row is updated before the isSilentCheck test, so even silent flips keep
				// it in step with the box.
				public void onCheckedChanged(
						CompoundButton buttonView, final boolean isChecked) 
				{
				    if (isChecked)
	                {
					    final FrameLayout layoutAlarmPlan = (FrameLayout)findViewById(R.id.layoutAlarmPlan);
					    
	                    layoutAlarmPlan.setBackgroundColor(0xFFFFFFFF);
	                    TextView textAlarmPlan = (TextView)findViewById(R.id.TextView20);
	                    textAlarmPlan.setTextColor(0xFF888888);
	                    final ImageButton buttonAlarmPlanNext = (ImageButton)findViewById(R.id.ImageButton02);
	                    buttonAlarmPlanNext.setVisibility(View.GONE);
	                    layoutAlarmPlan.setEnabled(false);	                    
	                    
	                }
	                else{
	                    // In this branch the box is already unchecked, so this setChecked changes
	                    // nothing and, by CompoundButton's rules, triggers no second callback.
	                    checkEmergency.setVisibility(View.VISIBLE);
	                    checkEmergency.setChecked(false);
	                    
	                    final FrameLayout layoutAlarmPlan = (FrameLayout)findViewById(R.id.layoutAlarmPlan);
	                    
	                    layoutAlarmPlan.setBackgroundColor(0xFFFFFFFF);
	                    TextView textAlarmPlan = (TextView)findViewById(R.id.TextView20);
	                    textAlarmPlan.setTextColor(0xFF000000);
	                    final ImageButton buttonAlarmPlanNext = (ImageButton)findViewById(R.id.ImageButton02);
	                    buttonAlarmPlanNext.setVisibility(View.VISIBLE);
	                    layoutAlarmPlan.setEnabled(true);	    
	                }
	                
	                if (isSilentCheck)
	                    return;
	                // With the unsupported-function flag at 1, only the enable state is sent
	                // through RequestCtrlRFModule (2 when checked, 1 otherwise). Otherwise the
	                // whole info record is sent through RequestAddRFModule.
	                if (AccountNewMainActivity.isDisableUnsupportedFunction == 1)
		            {
				        isProgress = true;
				        setUIToWait(true);
				        Thread workThread = new Thread(new Runnable() {
	                         public void run()
	                         {
	                             Message msg = new Message();
	                             requestSeq++;
	                             msg.arg2 = requestSeq;
	                             
	                             int retValue = 0;
	                             int tmpEnable = 0;
	                             if (isChecked)
	                             {
	                                 info.setEnable(2);
	                                 tmpEnable = 2;
	                             }
	                             else
	                             {
	                                 info.setEnable(1);
	                                 tmpEnable = 1;
	                             }
	                             
	                             ArrayList<String> ids = new ArrayList<String>();
	                             ids.add("" + info.getID());
	                             
	                             ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

	                             retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID, ids, tmpEnable, 1);
	                             
	                             // The other path below uses the same retry around
	                             // RequestAddRFModule; only the request differs.
	                             while (retValue == -1113 || retValue == -1114||retValue==-1117)
	                             {
	                                 if(retValue==-1117)
	                                     retValue = 0;
	                                 else
	                                 {
	                                     // 檢查連線
	                                     ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	                                     
	                                     // 重新登入
	                                     retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
	                                 }
	                                 
	                                 if (retValue == 0)
	                                 {
	                                     ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	                                     retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID, ids, tmpEnable, 1);
	                                 }
	                             }
	                              
				                 msg.what = MY_MESSAGE_SET_CONFIG;
				                 msg.arg1 = retValue;
				        
				                 handler.sendMessage(msg);
	                         }
	                     });
				    	  workThread.start();
		            }
		            else
		            {
				        isProgress = true;
				        setUIToWait(true);
				        Thread workThread = new Thread(new Runnable() {
	                         public void run()
	                         {
	                             Message msg = new Message();
	                             requestSeq++;
	                             msg.arg2 = requestSeq;
	                             
	                             int retValue = 0;
	                             if (isChecked)
	                                 info.setEnable(2);
	                             else
	                                 info.setEnable(1);
	                             
	                             ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

	                             retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
	                             
	                             while (retValue == -1113 || retValue == -1114||retValue==-1117)
	                             {
	                                 if(retValue==-1117)
	                                     retValue = 0;
	                                 else
	                                 {
	                                     // 檢查連線
	                                     ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	                                     
	                                     // 重新登入
	                                     retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
	                                 }
	                                 
	                                 if (retValue == 0)
	                                 {
	                                     ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
	                                     retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
	                                 }
	                             }
	                              
				                 msg.what = MY_MESSAGE_SET_CONFIG;
				                 msg.arg1 = retValue;
				        
				                 handler.sendMessage(msg);
	                         }
	                     });
				    	  workThread.start();	               
		            }
				}
	        });
	        
	        // 聲光告警
	        checkSoundLight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
            {
                // Sends the whole info record. Turning it on replies with
                // MY_MESSAGE_SET_CONFIG_SOUND_ON, so the siren-delay dialog follows.
                public void onCheckedChanged(CompoundButton buttonView,
                                             final boolean isChecked) 
                {
                    isProgress = true;
                    setUIToWait(true);
                    Thread workThread = new Thread(new Runnable() {
                         public void run()
                         {
                             Message msg = new Message();
                             requestSeq++;
                             msg.arg2 = requestSeq;
                             
                             int retValue = 0;
                             if (isChecked)
                                 info.setAlarmVoice(1);
                             else
                                 info.setAlarmVoice(0);
                             
                             ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

                             
                             retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
                             
                             while (retValue == -1113 || retValue == -1114||retValue==-1117)
                             {
                                 if(retValue==-1117)
                                     retValue = 0;
                                 else
                                 {
                                     // 檢查連線
                                     ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                     
                                     // 重新登入
                                     retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
                                 }
                                 
                                 if (retValue == 0)
                                 {
                                     ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

                                     retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
                                 }
                             }
                              
                             if (isChecked)
                             {
                                 msg.what = MY_MESSAGE_SET_CONFIG_SOUND_ON;
                                 
                             }
                             else
                             {
                                 msg.what = MY_MESSAGE_SET_CONFIG;
                             }
                             
                             msg.arg1 = retValue;
                    
                             handler.sendMessage(msg);
                         }
                     });
                      workThread.start();
                    
                }
            });
	        
	        // email 通知
	        checkEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
            {
                // Sends the whole info record. When it is turned on while no alarm email is
                // stored, the reply code makes the handler open the email dialog next.
                // alarmGlobalConfig must be loaded.
                public void onCheckedChanged(CompoundButton buttonView,
                                             final boolean isChecked) 
                {
                    isProgress = true;
                    setUIToWait(true);
                    Thread workThread = new Thread(new Runnable() {
                         public void run()
                         {
                             Message msg = new Message();
                             requestSeq++;
                             msg.arg2 = requestSeq;
                             
                             int retValue = 0;
                             if (isChecked)
                             {
                                 info.setEmail(1);
                                 
                                 if (alarmGlobalConfig.getAlarmEmail().length() == 0)
                                 {
                                     msg.what = MY_MESSAGE_SET_CONFIG_EMAIL;
                                 }
                                 else{
                                     msg.what = MY_MESSAGE_SET_CONFIG;
                                 }
                                 
                             }
                             else
                             {
                                 info.setEmail(0);
                                 msg.what = MY_MESSAGE_SET_CONFIG;
                             }

                             ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

                             
                             retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
                             
                             while (retValue == -1113 || retValue == -1114||retValue==-1117)
                             {
                                 if(retValue==-1117)
                                     retValue = 0;
                                 else
                                 {
                                     // 檢查連線
                                     ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
                                     
                                     // 重新登入
                                     retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
                                 }
                                 
                                 if (retValue == 0)
                                 {
                                     ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

                                     retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
                                 }
                             }
                              
                             msg.arg1 = retValue;
                    
                             handler.sendMessage(msg);
                         }
                     });
                      workThread.start();
                    
                }
            });
		}
		
		// The title is trimmed, and the source label comes from the category through the table
		// below.
		TextView text1 = (TextView)findViewById(R.id.textView4);
		
		text1.setText(customInfo.getChannel_title().trim());
		
		TextView text2 = (TextView)findViewById(R.id.textView5);
		
		String sAlarmType = "" + customInfo.getCategory();
		ValtaBexApplication.MyLog("e", "myu", "sAlarmType" + sAlarmType);
		String alarmSource = "";
		
		// The category is turned into a string and matched against a fixed table. For example, 23
		// gives "23" and the PIRMotionSensor label, while a category missing from the table leaves
		// the source empty.
		if (sAlarmType.equals("0"))
        {
            // 類別 0 不顯示來源
        }
        else if (sAlarmType.equals("1") || sAlarmType.equals("23") || sAlarmType.equals("41"))
        {
            alarmSource = getText(R.string.PIRMotionSensor).toString();
        }
        else if (sAlarmType.equals("2") || sAlarmType.equals("22") || sAlarmType.equals("32") || sAlarmType.equals("40"))
        {
            alarmSource = getText(R.string.DoorSensor).toString();
        }
        else if (sAlarmType.equals("3") || sAlarmType.equals("27") || sAlarmType.equals("42"))
        {
            alarmSource = getText(R.string.SmokeDetector).toString();
        }
        else if (sAlarmType.equals("4") || sAlarmType.equals("24") || sAlarmType.equals("48"))
        {
            alarmSource = getText(R.string.RCSOSKey).toString();
        }
        else if (sAlarmType.equals("5") || sAlarmType.equals("43"))
        {
        	alarmSource = getText(R.string.my_socket).toString();
        }
        else if (sAlarmType.equals("6") || sAlarmType.equals("49"))
        {
        	alarmSource = getText(R.string.my_siren).toString();
        }
        else if (sAlarmType.equals("7") || sAlarmType.equals("50"))
        {
            alarmSource = getText(R.string.WaterSensor).toString();
        }
        else if (sAlarmType.equals("29") || sAlarmType.equals("47"))
        {
            alarmSource = getText(R.string.PanicButton).toString();
        }
        else if (sAlarmType.equals("8"))
        {
            alarmSource = getText(R.string.PanicButton).toString();
        }
        else if (sAlarmType.equals("9"))
        {
            alarmSource = getText(R.string.SOSMedicalHelp).toString();
        }
        else if (sAlarmType.equals("10"))
        {
            alarmSource = getText(R.string.HijackAlarm).toString();
        }
        else if (sAlarmType.equals("11"))
        {
            alarmSource = getText(R.string.MotionDetectionAlarm).toString();
        }
        else if (sAlarmType.equals("12") || sAlarmType.equals("26")||sAlarmType.equals("51"))
        {
            alarmSource = getText(R.string.Water_Detector).toString();
        }
        else if (sAlarmType.equals("13"))
        {
            alarmSource = getText(R.string.Vibration_Detector).toString();
        }
        else if (sAlarmType.equals("14"))
        {
            alarmSource = getText(R.string.CID_Detector).toString();
        }
        else if (sAlarmType.equals("15") || sAlarmType.equals("53"))
        {
            alarmSource = getText(R.string.TEMP_Detector).toString();
        }
        else if (sAlarmType.equals("25") || sAlarmType.equals("44"))
        {
            alarmSource = getText(R.string.GasDetector).toString();
        }
        else if (sAlarmType.equals("30") || sAlarmType.equals("52"))
        {
            alarmSource = getText(R.string.GlassBrokenSensor).toString();
        }
        else if(sAlarmType.equals("31")|| sAlarmType.equals("45")){
        	alarmSource=getText(R.string.my_led).toString();
        }
        else if(sAlarmType.equals("62")){
        	alarmSource=getText(R.string.my_sensor_lock).toString();
        }
		
		text2.setText(alarmSource);
    }

	public void OnClickExchange(View view) {
	}

	/**
	 * Edits the phone number stored in the user profile. A validation failure shows an error and
	 * keeps this dialog open.
	 */
	public void OnClickChangePhone(View view) {
	    final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);

		dialogView.setCancelable(false);
		TextView textView = (TextView) dialogView.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_enter_alarm_phone));
	    final EditText editText = (EditText) dialogView.findViewById(R.id.editText1);
		editText.setText(myUserDetail.getUser_phone());
	    
	    Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
	    Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
        
        buttonCancel.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        dialogView.dismiss();
		    }
		});
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
       			if(!isValidPhoneNumber(editText.getText().toString().trim())) {
	    			final Dialog dialogView2 = new Dialog(AccountAccessorySettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	    			dialogView2.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    			dialogView2.setContentView(R.layout.account_dialog);
	    			
	    			dialogView2.setCancelable(false);
	    			TextView textView = (TextView) dialogView2.findViewById(R.id.textView2);
	    			Button buttonCancel = (Button) dialogView2.findViewById(R.id.button1);
	    			
	    			buttonCancel.setOnClickListener(new View.OnClickListener() {
	    			    @Override
	    			    public void onClick(View v) {
	    			    	dialogView2.dismiss();
	    			    }
	    			});
	    			textView.setText(getString(R.string.account_not_phone));
	    			dialogView2.show();
       			} else {

                    dialogView.dismiss();

    				// The phone is written into myUserDetail before the request, and the whole
    				// profile is sent with RequestUpdateUserDetail.
    				myUserDetail.setUser_phone(editText.getText().toString().trim());
    				isProgress = true;
    				setUIToWait(true);
    				Thread workThread;
    				workThread = new Thread(new Runnable() {
    					@Override
    					public void run() {
    						Message msg = new Message();
    						
    						requestSeq++;
    						msg.arg2 = requestSeq;
    						ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
    						int retValue = ValtaBexApplication.mUserSysClient.RequestUpdateUserDetail(myUserDetail);
    						// Session expired: log in again and retry the update
    						while(retValue == -113 || retValue == -114) {
    							// A failed login ends the loop with its code, and the update is
    							// not resent.
    							ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
    							retValue = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account,password,ValtaBexApplication.getLocaldeviceId(getApplicationContext()),SystemParameterUtil.getCountry(getApplicationContext())).getResult();
    							if(retValue == 0)
    								retValue = ValtaBexApplication.mUserSysClient.RequestUpdateUserDetail(myUserDetail);
    						}
    						msg.what = MY_MESSAGE_SET_PHONE;
    						msg.arg1 = retValue;
    						AccountAccessorySettingActivity.this.handler.sendMessage(msg);
    					}
    				});
    				workThread.start();
       			}
            }
        });

		dialogView.show();
	}

	/**
	 * Null and empty text are rejected; otherwise the whole text must match Patterns.PHONE.
	 */
	public static final boolean isValidPhoneNumber(CharSequence target) {
		if (target == null || TextUtils.isEmpty(target)) {
			return false;
		} else {
			return android.util.Patterns.PHONE.matcher(target).matches();
		}
	}

	
	/**
	 * Same check as isValidPhoneNumber, using Patterns.EMAIL_ADDRESS.
	 */
	public static final boolean isValidEmail(CharSequence target) {
		if (target == null || TextUtils.isEmpty(target)) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	/**
	 * Shows the plan-list dialog and loads all plans of this module page by page. The reply then
	 * fills the dialog with the whole list.
	 */
	public void OnClickSensorPlan(View view) {
		if(alarmPlanSupport == 0) {
			return;
		}
		// An already showing list dialog is reused, which is how a reload after saving a plan
		// refreshes the list in place.
		if(dialogViewPlanList == null || !dialogViewPlanList.isShowing()) {
			dialogViewPlanList = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogViewPlanList.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogViewPlanList.setContentView(R.layout.account_accessory_alarmplan_list);
			
			dialogViewPlanList.setCancelable(true);
		}
		Button buttonAddPlan = (Button) dialogViewPlanList.findViewById(R.id.button1);
		buttonAddPlan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        ValtaBexApplication.MyLog("e", "myu", "buttonAddPlan dismiss");
		        OnClickAddSensorPlan(null);
			}
		});
		ImageView imageViewBack = (ImageView) dialogViewPlanList.findViewById(R.id.ImageView02);
		imageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogViewPlanList.dismiss();
			}
		});
		dialogViewPlanList.show();

		isProgress = true;
		setUIToWait(true);
		
		Thread workThread;
		workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int retValue = 0;
				Message msg = new Message();
				
				requestSeq++;
				msg.arg2 = requestSeq;
				int offset = 0;
				int totalModuleNum = -1;
				ArrayList<AlarmPlan> l =new ArrayList<AlarmPlan>(); 
				// Fetch the plan list page by page until all plans are collected
				while(true) {
					// Paging trace: with total_number 25 and pages of 10, offsets run 0, 10, 20
					// and stop once the offset reaches 30. A total of 0 stops after the first
					// page, and a failure stops with the rows gathered so far. A page without a
					// list re-requests the same offset.
					ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
					AlarmPlanResponse tmpRes = new AlarmPlanResponse();

					retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleAlarmPlan(cameraID, customInfo.getID(), offset, tmpRes);
					while(retValue == -1113 || retValue == -1114 || retValue == -1117) {
						if(retValue == -1117)
							retValue = 0;
						else {
							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
							retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account,password,SystemParameterUtil.getCountry(getApplicationContext()));
						}
						if(retValue == 0) {
							ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
							retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleAlarmPlan(cameraID, customInfo.getID(), offset, tmpRes);
						}
					}
					// Plans are kept before the result code is checked, but the reply case shows
					// the list only when the code is 0.
					if(tmpRes.getPlan_list() != null)
						l.addAll(tmpRes.getPlan_list());
					ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleAlarmPlan retValue " + retValue);
					if(retValue != 0)
						break;
					if(totalModuleNum == -1) {
						totalModuleNum = tmpRes.getTotal_number();
						ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleAlarmPlan totalModuleNum " + totalModuleNum);
						if(totalModuleNum == 0)
							break;
					}
					if(tmpRes.getPlan_list() == null)
						continue;
					offset += tmpRes.getPlan_list().size();
					ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleAlarmPlan offset " + offset);
					if(offset >= totalModuleNum)
						break;
				}

				msg.what = MY_MESSAGE_GET_ALARM_PLAN;
				msg.arg1 = retValue;
				msg.obj = l;
				AccountAccessorySettingActivity.this.handler.sendMessage(msg);
			}
		});
		workThread.start();
		
	}
	public void OnClickBackSensorPlan(View view) {
    	setContentView(R.layout.account_accessory_setting);
	}
	/**
	 * Opens the add dialog for a new plan that covers every day. The delete button is made
	 * invisible, and Add goes through OnClickSaveSetting.
	 */
	public void OnClickAddSensorPlan(View view) {
        planAdd = new AlarmPlan();
        planAdd.setWeekDay(1111111);

		dialogViewPlanAdd = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogViewPlanAdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogViewPlanAdd.setContentView(R.layout.account_accessory_alarmplan_setting);
		
		dialogViewPlanAdd.setCancelable(true);

        TimePicker timePicker = (TimePicker) dialogViewPlanAdd.findViewById(R.id.timePicker1);
		timePicker.setIs24HourView(true);
		// The time picker starts at the current hour in 24-hour form.
		timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    	CheckBox checkEnableS = (CheckBox)dialogViewPlanAdd.findViewById(R.id.CheckBox03);
    	final TextView textArmDisarmC = (TextView)dialogViewPlanAdd.findViewById(R.id.textView3);
       	checkEnableS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
       		@Override
       		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
       			if(isChecked) {
       				textArmDisarmC.setText(R.string.my_arm_plan);
       			} else {
       				textArmDisarmC.setText(R.string.my_disarm_plan);
       			}

       		}
       	});
       	Button saveSetting = (Button)dialogViewPlanAdd.findViewById(R.id.button1);
       	saveSetting.setVisibility(View.INVISIBLE);
       	
       	FrameLayout layoutWeekday = (FrameLayout) dialogViewPlanAdd.findViewById(R.id.layoutWeekday);
       	layoutWeekday.setOnClickListener(new FrameLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
		        ValtaBexApplication.MyLog("e", "myu", "OnClickSensorPlanWeekday bef");
		        OnClickSensorPlanWeekday(1);
			}
		});

       	ImageView imageViewCancel = (ImageView) dialogViewPlanAdd.findViewById(R.id.ImageView02);
       	imageViewCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogViewPlanAdd.dismiss();
			}
		});
       	Button buttonAdd = (Button) dialogViewPlanAdd.findViewById(R.id.Button01);
       	buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnClickSaveSetting(null);
			}
		});
        dialogViewPlanAdd.show();
	}

	public void OnClickBackSensorPlanSetting(View view) {
	}
	public void OnClickDeleteSensorPlan(View view) {
	}
	/**
	 * Weekday picker for the add dialog. It reads labels from dialogViewPlanAdd, so that dialog
	 * must exist. All seven boxes start checked whatever planAdd holds, and the argument is not
	 * used.
	 */
	public void OnClickSensorPlanWeekday(int isAdd) {
    	final Dialog tmpDialog = dialogViewPlanAdd;
    	final TextView textwd0S = (TextView)tmpDialog.findViewById(R.id.TextView08);
    	final TextView textwd1S = (TextView)tmpDialog.findViewById(R.id.TextView07);
    	final TextView textwd2S = (TextView)tmpDialog.findViewById(R.id.TextView06);
    	final TextView textwd3S = (TextView)tmpDialog.findViewById(R.id.TextView02);
    	final TextView textwd4S = (TextView)tmpDialog.findViewById(R.id.TextView11);
    	final TextView textwd5S = (TextView)tmpDialog.findViewById(R.id.TextView10);
    	final TextView textwd6S = (TextView)tmpDialog.findViewById(R.id.TextView09);
		final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_accessory_alarmplan_weekday);

		
        final CheckBox box1 = (CheckBox) dialogView.findViewById(R.id.CheckBox01);
        final CheckBox box2 = (CheckBox) dialogView.findViewById(R.id.CheckBox02);
        final CheckBox box3 = (CheckBox) dialogView.findViewById(R.id.CheckBox03);
        final CheckBox box4 = (CheckBox) dialogView.findViewById(R.id.CheckBox04);
        final CheckBox box5 = (CheckBox) dialogView.findViewById(R.id.CheckBox05);
        final CheckBox box6 = (CheckBox) dialogView.findViewById(R.id.CheckBox06);
        final CheckBox box7 = (CheckBox) dialogView.findViewById(R.id.CheckBox07);

        box1.setChecked(true);
        box2.setChecked(true);
        box3.setChecked(true);
        box4.setChecked(true);
        box5.setChecked(true);
        box6.setChecked(true);
        box7.setChecked(true);

		ImageView imageViewCancel = (ImageView) dialogView.findViewById(R.id.ImageView02);
        Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
        Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
        
        buttonCancel.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        dialogView.dismiss();
		    }
		});
        imageViewCancel.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        dialogView.dismiss();
		    }
		});
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
                // Each decimal digit flags one day, the first box being the highest digit
            	int weekdayI = 0;
            	if(box1.isChecked())
            		weekdayI += 1000000;
            	if(box2.isChecked())
            		weekdayI += 100000;
            	if(box3.isChecked())
            		weekdayI += 10000;
            	if(box4.isChecked())
            		weekdayI += 1000;
            	if(box5.isChecked())
            		weekdayI += 100;
            	if(box6.isChecked())
            		weekdayI += 10;
            	if(box7.isChecked())
            		weekdayI += 1;
            	// Example: boxes 1, 3 and 7 checked give 1010001. %07d keeps leading zeros, so box
            	// 7 alone gives "0000001". Each '1' paints its label black and each '0' light
            	// grey.
            	planAdd.setWeekDay(weekdayI);
            	String tmpWDN = String.format("%07d", planAdd.getWeekDay());
                ValtaBexApplication.MyLog("e", "myu","tmpWDN " + tmpWDN);
            	if(tmpWDN.charAt(0) == '1')
            		textwd0S.setTextColor(Color.BLACK);
	    		else
	    			textwd0S.setTextColor(Color.LTGRAY);
            	if(tmpWDN.charAt(1) == '1')
            		textwd1S.setTextColor(Color.BLACK);
	    		else
	    			textwd1S.setTextColor(Color.LTGRAY);
            	if(tmpWDN.charAt(2) == '1')
            		textwd2S.setTextColor(Color.BLACK);
	    		else
	    			textwd2S.setTextColor(Color.LTGRAY);
            	if(tmpWDN.charAt(3) == '1')
            		textwd3S.setTextColor(Color.BLACK);
	    		else
	    			textwd3S.setTextColor(Color.LTGRAY);
            	if(tmpWDN.charAt(4) == '1')
            		textwd4S.setTextColor(Color.BLACK);
	    		else
	    			textwd4S.setTextColor(Color.LTGRAY);
            	if(tmpWDN.charAt(5) == '1')
            		textwd5S.setTextColor(Color.BLACK);
	    		else
	    			textwd5S.setTextColor(Color.LTGRAY);
            	if(tmpWDN.charAt(6) == '1')
            		textwd6S.setTextColor(Color.BLACK);
	    		else
	    			textwd6S.setTextColor(Color.LTGRAY);
            }
        });

		dialogView.show();
	}

	/**
	 * Fills planAdd from the add dialog and sends it with mode 0, while the edit and toggle paths
	 * pass 2 and delete passes 1. The plan is always saved as enabled.
	 */
	public void OnClickSaveSetting(View view) {
        ValtaBexApplication.MyLog("e", "myu","OnClickSaveSetting");
        Dialog tmpDialog = dialogViewPlanAdd;
    	final CheckBox checkEnableS = (CheckBox)tmpDialog.findViewById(R.id.CheckBox03);
    	final TextView textwd0S = (TextView)tmpDialog.findViewById(R.id.TextView08);
    	final TextView textwd1S = (TextView)tmpDialog.findViewById(R.id.TextView07);
    	final TextView textwd2S = (TextView)tmpDialog.findViewById(R.id.TextView06);
    	final TextView textwd3S = (TextView)tmpDialog.findViewById(R.id.TextView02);
    	final TextView textwd4S = (TextView)tmpDialog.findViewById(R.id.TextView11);
    	final TextView textwd5S = (TextView)tmpDialog.findViewById(R.id.TextView10);
    	final TextView textwd6S = (TextView)tmpDialog.findViewById(R.id.TextView09);
    	final TimePicker timePicker = (TimePicker) tmpDialog.findViewById(R.id.timePicker1);
		timePicker.setIs24HourView(true);

		planAdd.setPlanState(1);
		if(checkEnableS.isChecked())
			planAdd.setOnOff(1);
		else
			planAdd.setOnOff(0);
		
		// The time is stored as four digits HHMM, so 7:05 becomes "0705"; the adapter splits it
		// back into hour and minute.
		planAdd.setTime(String.format("%02d", timePicker.getCurrentHour()) + String.format("%02d", timePicker.getCurrentMinute()));
		isProgress = true;
		setUIToWait(true);
		
		Thread workThread;
		workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				
				requestSeq++;
				msg.arg2 = requestSeq;
				ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
				int retValue = ValtaBexApplication.mCamCtrlClient.RequestSetRFModuleAlarmPlan(cameraID, customInfo.getID(),planAdd,0);
				while(retValue == -1113 || retValue == -1114 || retValue == -1117) {
					if(retValue == -1117)
						retValue = 0;
					else {
						ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account,password,SystemParameterUtil.getCountry(getApplicationContext()));
					}
					if(retValue == 0) {
						ValtaBexApplication.CheckmCamCtrlClient(account,password,getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestSetRFModuleAlarmPlan(cameraID, customInfo.getID(),planAdd,0);
					}
				}
					
				msg.what = MY_MESSAGE_CTRL_ALARM_PLAN;
				msg.arg1 = retValue;
				AccountAccessorySettingActivity.this.handler.sendMessage(msg);
			}
		});
		workThread.start();

	}

	public void OnClickBackSensorPlanWeekday(View v) {
	}
	
	/**
	 * Toggles the module between disabled (enable 3) and enabled, with the unsupported-function
	 * flag choosing the method. When the flag is not 1, the whole record goes through
	 * RequestAddRFModule. When it is 1, only RequestCtrlRFModule is used, and state 2 asks for
	 * confirmation first. info must be set.
	 */
	public void OnClickAlwaysDisable(View v) {
		isProgress = true;
		setUIToWait(true);
		Thread workThread = new Thread(new Runnable() {
			// retValue is a field of this Runnable, shared by every step of the run.
			int retValue = 0;
			public void run() {
				Message msg = new Message();
				requestSeq ++;
				msg.arg2 = requestSeq;	
				
				if(AccountNewMainActivity.isDisableUnsupportedFunction != 1)
				{	
					// Re-enable: enable is set to 0 and the record is sent, then state 1 is
					// applied, and only the second call's code is reported. Otherwise enable 3 is
					// sent and reported as disabled.
					if(info.getEnable() == 3){
						info.setEnable(0);
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
						
						while(retValue == -1113 || retValue == -1114 || retValue == -1117){
							if(retValue == -1117){
								retValue = 0;
							}else{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if(retValue == 0){
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
							}
						}
						
						ArrayList<String> ids = new ArrayList<String>();
						ids.add(info.getID() + "");
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID,ids ,1 , 1);
						
						// This loop checks only the second request; the first request's final code
						// has just been overwritten.
						while(retValue == -1113 || retValue == -1114 || retValue == -1117){
							if(retValue == -1117){
								retValue = 0;
							}else{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if(retValue == 0){
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID,ids ,1 , 1);
							}
						}
						msg.what = MY_MESSAGE_SET_CONFIG_ALWAYS_DISABLE_NO;
						msg.arg1 = retValue;
						handler.sendMessage(msg);
					}else{
						info.setEnable(3);
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
						
						while(retValue == -1113 || retValue == -1114 || retValue == -1117){
							if(retValue == -1117){
								retValue = 0;
							}else{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if(retValue == 0){
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, info);
							}
						}
						msg.what = MY_MESSAGE_SET_CONFIG_ALWAYS_DISABLE;
						msg.arg1 = retValue;
						handler.sendMessage(msg);
					}
					return;
				}
				
				// Enable state 2 asks first. Declining clears the spinner; confirming applies
				// state 1 and then state 3, and reports only the second call's code. The prompt
				// asks whether to continue disabling a 24-hour zone.
				if(info.getEnable() == 2){ // 24小时防区
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置样式为无标题
							dialogView.setContentView(R.layout.account_dialog_yes_no); 
							dialogView.setCancelable(false);
							TextView txtView = (TextView) dialogView.findViewById(R.id.textView2);
							Button btnNimei = (Button) dialogView.findViewById(R.id.button1);
							Button btnKaiqi = (Button) dialogView.findViewById(R.id.button2);
							btnNimei.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									dialogView.dismiss();
									//Close 逻辑
									isProgress = false;
									setUIToWait(false);
								}
							});
							btnKaiqi.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialogView.dismiss();
									// A new stamp is taken here. The outer worker already bumped
									// requestSeq but posted nothing, so this reply is the one the
									// handler accepts.
									Thread workThread = new Thread(new Runnable() {
										int retValue = 0;
										public void run() {
											Message msg = new Message();
											requestSeq ++;
											msg.arg2 = requestSeq;	
											
											info.setEnable(1);
											
											ArrayList<String> ids = new ArrayList<String>();
											ids.add(info.getID() + "");
											ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
											retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID,ids ,1 , 1);
											
											while(retValue == -1113 || retValue == -1114 || retValue == -1117){
												if(retValue == -1117){
													retValue = 0;
												}else{
													ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
													retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
												}
												if(retValue == 0){
													ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
													retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID,ids ,1 , 1);
												}
											}

											info.setEnable(3);
											
											ArrayList<String> ids1 = new ArrayList<String>();
											ids1.add(info.getID() + "");
											ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
											retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID,ids1 ,3 , 1);
											
											// Second step of the confirmed path; its code is the
											// one reported.
											while(retValue == -1113 || retValue == -1114 || retValue == -1117){
												if(retValue == -1117){
													retValue = 0;
												}else{
													ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
													retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
												}
												if(retValue == 0){
													ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
													retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID,ids1 ,3 , 1);
												}
											}
											msg.what = MY_MESSAGE_SET_CONFIG_ALWAYS_DISABLE;
											msg.arg1 = retValue;
											handler.sendMessage(msg);
											
										}
									});
									workThread.start();
								}
							});
							txtView.setText("24小时防区，是否继续停用？");
							dialogView.show();
						}
					});
					return;
				}
				
				//状态为停用时重新启用
				if(info.getEnable() == 3){ 
						// A disabled module (state 3) is re-enabled with state 1.
						info.setEnable(1);
						ArrayList<String> ids = new ArrayList<String>();
						ids.add(info.getID() + "");
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID, ids, 1, 1);
						
						while(retValue == -1113 || retValue == -1114 || retValue == -1117){
							if(retValue == -1117){
								retValue = 0;
							}else{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
							}
							if(retValue == 0){
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID,ids ,1 , 1);
							}
						}
					
					msg.what = MY_MESSAGE_SET_CONFIG_ALWAYS_DISABLE_NO;
					msg.arg1 = retValue;
					handler.sendMessage(msg);
					return;
				}
				
				//其他状态，停用
				info.setEnable(3);
				// Any other state is disabled with state 3.
				ArrayList<String> ids = new ArrayList<String>();
				ids.add(info.getID() + "");
				ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
				retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID,ids ,3 , 1);
				
				while(retValue == -1113 || retValue == -1114 || retValue == -1117){
					if(retValue == -1117){
						retValue = 0;
					}else{
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
					}
					if(retValue == 0){
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraID,ids ,3 , 1);
					}
				}
				msg.what = MY_MESSAGE_SET_CONFIG_ALWAYS_DISABLE;
				msg.arg1 = retValue;
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}

	/**
	 * Opens the scene screen with the current scene values and module ID (0 when customInfo is
	 * null); onActivityResult refreshes the scene text for request 777.
	 */
	public void OnClickSituation(View v) {
		Intent jqIntent = new Intent(this, AccountAccessoryJQActivity.class);
		Bundle jqBundle = new Bundle();
		jqBundle.putString("cameraID", cameraID);
		jqBundle.putString("password", password);
		jqBundle.putString("account", account);
		jqBundle.putInt("jqType", jqType);
		jqBundle.putString("jqOther", jqOther);
		long tmpModuleID = 0;
		if (customInfo != null) {
			tmpModuleID = customInfo.getID();
		}
		jqBundle.putLong("moduleID", tmpModuleID);
		jqIntent.putExtras(jqBundle);
		startActivityForResult(jqIntent, 777);
	}

	/**
	 * Loads the user's devices to offer as linkage cameras; the reply case builds the chooser.
	 */
	public void OnClickVideoLinkage(View v) {
		isProgress = true;
		setUIToWait(true);

		Thread workThread = new Thread(new Runnable() {
			int retValue = 0;
			public void run() {
				Message msg = new Message();
				requestSeq ++;
				msg.arg2 = requestSeq;	

				ListLinkCamera tmpListLinkCamera = new ListLinkCamera();
				tmpListLinkCamera.listVideoLinkageCamera = new ArrayList<String>();
				tmpListLinkCamera.listVideoLinkageCameraName = new ArrayList<String>();

				ValtaBexApplication.MyLog("e", "myu", "CheckSpeed AccountCameraListActivity RequestGetDevList all");
				ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
				// Only -113 triggers the re-login loop here.
				retValue = ValtaBexApplication.mUserSysClient.RequestGetDevList(-1);				
				while(retValue == -113){
					ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
					retValue = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext()),SystemParameterUtil.getCountry(getApplicationContext())).getResult();
					if(retValue == 0){
						retValue = ValtaBexApplication.mUserSysClient.RequestGetDevList(-1);
					}
				}
				
				if(retValue == 0){
					ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
					List<DeviceDiscriptor> tmpList =ValtaBexApplication.mUserSysClient.GetDevList();
					// 跳过 1212250000 到 1212259999 之间的设备
					if (tmpList.size() > 0) {
						// Devices with IDs from 1212250000 to 1212259999, compared as strings, are
						// left out of the chooser.
						for (int i = 0; i < tmpList.size(); i++) {
							DeviceDiscriptor tmpDev = tmpList.get(i);
							if (!(tmpDev.getDeviceId().compareTo("" + "1212250000") >= 0 && tmpDev.getDeviceId().compareTo("" + "1212259999") <= 0)) {
								ValtaBexApplication.MyLog("mlog", "myu", "listVideoLinkageCamera add " + tmpDev.getDeviceId() + " " + tmpDev.getDeviceName());
								tmpListLinkCamera.listVideoLinkageCamera.add(tmpDev.getDeviceId());
								tmpListLinkCamera.listVideoLinkageCameraName.add(tmpDev.getDeviceName());
							}
						}
					}
							
				}
				msg.what = MY_MESSAGE_GET_VIDEO_CAMERA_LIST;
				msg.arg1 = retValue;
				msg.obj = tmpListLinkCamera;
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}
	
	
	/**
	 * Adapter for the plan list. Each row shows the time, arm or disarm, the enabled state and the
	 * weekday labels. It handles toggling, editing and deleting that plan through requests whose
	 * success reloads the list.
	 */
	class AccountAccessoryPlanListActivityItemAdapter extends ArrayAdapter<AlarmPlan> {
		List<AlarmPlan> recordList = null;
		AccountAccessoryPlanListActivityItemAdapter myThis = this;

		public AccountAccessoryPlanListActivityItemAdapter(Context context, int textViewResourceId, List<AlarmPlan> objects) {
			super(context, textViewResourceId, objects);
			recordList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater = LayoutInflater.from(this.getContext());
			// Recycled rows are reused, and all their contents are set again below.
			if(convertView == null)
				convertView = inflater.inflate(R.layout.account_sensor_alarmplan_listitem, null);
			final AlarmPlan tmpInfo = recordList.get(position);
			LinearLayout layoutAll = (LinearLayout)convertView.findViewById(R.id.layoutPlanItem);
			TextView textTime = (TextView)convertView.findViewById(R.id.textView1);
			TextView textArmDisarm = (TextView)convertView.findViewById(R.id.textView2);
			ImageView view=(ImageView)convertView.findViewById(R.id.imageView2);
			final CheckBox checkEnable = (CheckBox)convertView.findViewById(R.id.CheckBox03);
			final TextView textwd0 = (TextView)convertView.findViewById(R.id.TextView01);
			final TextView textwd1 = (TextView)convertView.findViewById(R.id.TextView02);
			final TextView textwd2 = (TextView)convertView.findViewById(R.id.TextView03);
			final TextView textwd3 = (TextView)convertView.findViewById(R.id.TextView04);
			final TextView textwd4 = (TextView)convertView.findViewById(R.id.TextView05);
			final TextView textwd5 = (TextView)convertView.findViewById(R.id.TextView06);
			final TextView textwd6 = (TextView)convertView.findViewById(R.id.TextView07);
			// The time "HHMM" is shown as "HH:MM", so "0730" becomes "07:30".
			textTime.setText(tmpInfo.getTime().substring(0, 2)+":"+tmpInfo.getTime().substring(2, 4));
			if(tmpInfo.getOnOff()==1){
				textArmDisarm.setText(R.string.my_arm_plan);
			}else{
				textArmDisarm.setText(R.string.my_disarm_plan);
			}
			if(tmpInfo.getPlanState()==1){
				checkEnable.setChecked(true);
			}else{
				checkEnable.setChecked(false);
			}
			// The weekday value is padded to seven digits, so 11 becomes "0000011" and only the
			// last two labels turn black.
			String tmpWD = String.format("%07d", tmpInfo.getWeekDay());
			ValtaBexApplication.MyLog("e", "myu", "tmpWD "+tmpWD);
			if(tmpWD.charAt(0)=='1'){
				textwd0.setTextColor(Color.BLACK);
			}else{
				textwd0.setTextColor(Color.LTGRAY);
			}
			if(tmpWD.charAt(1)=='1'){
				textwd1.setTextColor(Color.BLACK);
			}else{
				textwd1.setTextColor(Color.LTGRAY);
			}
			if(tmpWD.charAt(2)=='1'){
				textwd2.setTextColor(Color.BLACK);
			}else{
				textwd2.setTextColor(Color.LTGRAY);
			}
			if(tmpWD.charAt(3)=='1'){
				textwd3.setTextColor(Color.BLACK);
			}else{
				textwd3.setTextColor(Color.LTGRAY);
			}
			if(tmpWD.charAt(4)=='1'){
				textwd4.setTextColor(Color.BLACK);
			}else{
				textwd4.setTextColor(Color.LTGRAY);
			}
			if(tmpWD.charAt(5)=='1'){
				textwd5.setTextColor(Color.BLACK);
			}else{
				textwd5.setTextColor(Color.LTGRAY);
			}
			if(tmpWD.charAt(6)=='1'){
				textwd6.setTextColor(Color.BLACK);
			}else{
				textwd6.setTextColor(Color.LTGRAY);
			}
			// Toggling saves the plan's new state with mode 2.
			checkEnable.setOnCheckedChangeListener(new OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(checkEnable.isChecked()){
						tmpInfo.setPlanState(1);
					}else{
						tmpInfo.setPlanState(0);
					}
					isProgress = true;
					setUIToWait(true);
					Thread workThread = new Thread(new Runnable(){
						
						@Override
						public void run() {
							Message msg = new Message();
							requestSeq++;
							msg.arg2 = requestSeq;
							ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
							 int retValue = ValtaBexApplication.mCamCtrlClient.RequestSetRFModuleAlarmPlan(cameraID, customInfo.getID(), tmpInfo, 2);
							 // re-login and retry while the session is reported as invalid
							 while(retValue == -1113 || retValue == -1114 || retValue == -1117){
								 if(retValue == -1117){
									 retValue = 0;
								 }else{
									 ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
									 retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
								 }
								 if(retValue == 0){
									 ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
									 retValue = ValtaBexApplication.mCamCtrlClient.RequestSetRFModuleAlarmPlan(cameraID, customInfo.getID(), tmpInfo, 2);
								}
							}
							
							// On failure the box is flipped back with its listener removed first,
							// so the revert does not send another request. The row stays without a
							// listener until the list is rebuilt.
							if(retValue != 0){
								runOnUiThread(new Runnable(){

									@Override
									public void run() {
										checkEnable.setOnCheckedChangeListener(null);
										checkEnable.setChecked(!checkEnable.isChecked());
									}});
							}
							msg.what = MY_MESSAGE_CTRL_ALARM_PLAN;
							msg.arg1 = retValue;
							handler.sendMessage(msg);
						}
						
					});
					workThread.start();
				}
			});
			// Tapping a row opens the edit dialog for that plan, with Save and Delete each behind
			// a confirmation.
			layoutAll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ValtaBexApplication.MyLog("e", "myu", "layoutAll onClick");
					dialogViewSetting = new Dialog(
							AccountAccessorySettingActivity.this,
							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogViewSetting.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogViewSetting.setContentView(R.layout.account_accessory_alarmplan_setting);
					ImageView imageViewCancel = (ImageView)dialogViewSetting.findViewById(R.id.ImageView02);
					imageViewCancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialogViewSetting.dismiss();
						}
					});
					// The weekday string is captured when the edit dialog opens, and the weekday
					// picker pre-checks its boxes from it.
					String tmpWD = String.format("%07d", tmpInfo.getWeekDay());
					ValtaBexApplication.MyLog("e", "myu", "tmpWD "+tmpWD);
					final CheckBox checkEnableS = (CheckBox)dialogViewSetting.findViewById(R.id.CheckBox03);
					final TextView textArmDisarmC = (TextView)dialogViewSetting.findViewById(R.id.textView3);
					checkEnableS.setOnCheckedChangeListener(new OnCheckedChangeListener(){
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if(isChecked){
								textArmDisarmC.setText(R.string.my_arm_plan);
							}else{
								textArmDisarmC.setText(R.string.my_disarm_plan);
							}
						}
					});
					
					final TextView textwd0S = (TextView)dialogViewSetting.findViewById(R.id.TextView08);
					final TextView textwd1S = (TextView)dialogViewSetting.findViewById(R.id.TextView07);
					final TextView textwd2S = (TextView)dialogViewSetting.findViewById(R.id.TextView06);
					final TextView textwd3S = (TextView)dialogViewSetting.findViewById(R.id.TextView02);
					final TextView textwd4S = (TextView)dialogViewSetting.findViewById(R.id.TextView11);
					final TextView textwd5S = (TextView)dialogViewSetting.findViewById(R.id.TextView10);
					final TextView textwd6S = (TextView)dialogViewSetting.findViewById(R.id.TextView09);
					final TimePicker timePicker = (TimePicker)dialogViewSetting.findViewById(R.id.timePicker1);
					timePicker.setIs24HourView(true);
					Button buttonDelete = (Button)dialogViewSetting.findViewById(R.id.button1);
					buttonDelete.setVisibility(View.VISIBLE);
					FrameLayout layoutWeekday = (FrameLayout)dialogViewSetting.findViewById(R.id.layoutWeekday);
					layoutWeekday.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this,
									android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialogView.setContentView(R.layout.account_accessory_alarmplan_weekday);
							final CheckBox box1 = (CheckBox)dialogView.findViewById(R.id.CheckBox01);
							final CheckBox box2 = (CheckBox)dialogView.findViewById(R.id.CheckBox02);
							final CheckBox box3 = (CheckBox)dialogView.findViewById(R.id.CheckBox03);
							final CheckBox box4 = (CheckBox)dialogView.findViewById(R.id.CheckBox04);
							final CheckBox box5 = (CheckBox)dialogView.findViewById(R.id.CheckBox05);
							final CheckBox box6 = (CheckBox)dialogView.findViewById(R.id.CheckBox06);
							final CheckBox box7 = (CheckBox)dialogView.findViewById(R.id.CheckBox07);
							box1.setChecked(false);
							box2.setChecked(false);
							box3.setChecked(false);
							box4.setChecked(false);
							box5.setChecked(false);
							box6.setChecked(false);
							box7.setChecked(false);
							if(tmpWD.charAt(0)=='1'){
								box1.setChecked(true);
							}
							if(tmpWD.charAt(1)=='1'){
								box2.setChecked(true);
							}
							if(tmpWD.charAt(2)=='1'){
								box3.setChecked(true);
							}
							if(tmpWD.charAt(3)=='1'){
								box4.setChecked(true);
							}
							if(tmpWD.charAt(4)=='1'){
								box5.setChecked(true);
							}
							if(tmpWD.charAt(5)=='1'){
								box6.setChecked(true);
							}
							if(tmpWD.charAt(6)=='1'){
								box7.setChecked(true);
							}
							ImageView imageViewCancel = (ImageView)dialogView.findViewById(R.id.ImageView02);
							Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
							Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
							buttonCancel.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialogView.dismiss();
								}
							});
							imageViewCancel.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialogView.dismiss();
								}
							});
							buttonConfirm.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialogView.dismiss();
									// one decimal digit per weekday, first box is the leading digit
									int weekdayI =0;
									if(box1.isChecked()){
										weekdayI+=1000000;
									}
									if(box2.isChecked()){
										weekdayI+=100000;
									}
									if(box3.isChecked()){
										weekdayI+=10000;
									}
									if(box4.isChecked()){
										weekdayI+=1000;
									}
									if(box5.isChecked()){
										weekdayI+=100;
									}
									if(box6.isChecked()){
										weekdayI+=10;
									}
									if(box7.isChecked()){
										weekdayI+=1;
									}
									// The new weekday mask is written into the plan itself, but
									// nothing is sent until Save is confirmed.
									tmpInfo.setWeekDay(weekdayI);
									String tmpWDN = String.format("%07d", tmpInfo.getWeekDay());
									ValtaBexApplication.MyLog("e", "myu", "tmpWDN "+tmpWDN);
									if(tmpWDN.charAt(0)=='1'){
										textwd0S.setTextColor(Color.BLACK);
									}else{
										textwd0S.setTextColor(Color.LTGRAY);
									}
									if(tmpWDN.charAt(1)=='1'){
										textwd1S.setTextColor(Color.BLACK);
									}else{
										textwd1S.setTextColor(Color.LTGRAY);
									}
									if(tmpWDN.charAt(2)=='1'){
										textwd2S.setTextColor(Color.BLACK);
									}else{
										textwd2S.setTextColor(Color.LTGRAY);
									}
									if(tmpWDN.charAt(3)=='1'){
										textwd3S.setTextColor(Color.BLACK);
									}else{
										textwd3S.setTextColor(Color.LTGRAY);
									}
									if(tmpWDN.charAt(4)=='1'){
										textwd4S.setTextColor(Color.BLACK);
									}else{
										textwd4S.setTextColor(Color.LTGRAY);
									}
									if(tmpWDN.charAt(5)=='1'){
										textwd5S.setTextColor(Color.BLACK);
									}else{
										textwd5S.setTextColor(Color.LTGRAY);
									}
									if(tmpWDN.charAt(6)=='1'){
										textwd6S.setTextColor(Color.BLACK);
									}else{
										textwd6S.setTextColor(Color.LTGRAY);
									}
								}
							});
							dialogView.show();
							
						}
					});
					
					Button buttonSave = (Button)dialogViewSetting.findViewById(R.id.Button01);
					buttonSave.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							final Dialog dialogView = new Dialog(AccountAccessorySettingActivity.this,
									android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialogView.setContentView(R.layout.account_dialog_yes_no);
							dialogView.setCancelable(false);
							TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
							Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
							Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
							buttonCancel.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialogView.dismiss();
								}
							});

							buttonConfirm.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialogView.dismiss();
									// Arm or disarm and the picked time as HHMM are written into
									// the plan, which is then sent with mode 2.
									if(checkEnableS.isChecked()){
										tmpInfo.setOnOff(1);
										textArmDisarmC.setText(R.string.my_arm_plan);
									}else{
										tmpInfo.setOnOff(0);
										textArmDisarmC.setText(R.string.my_disarm_plan);
									}
									String tmpH = String.format("%02d", timePicker.getCurrentHour());
									String tmpM = String.format("%02d", timePicker.getCurrentMinute());
									tmpInfo.setTime(tmpH+tmpM);
									isProgress = true;
									setUIToWait(true);
									Thread workThread = new Thread(new Runnable(){
										
										@Override
										public void run() {
											Message msg = new Message();
											requestSeq++;
											msg.arg2 = requestSeq;
											ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
											 int retValue = ValtaBexApplication.mCamCtrlClient.RequestSetRFModuleAlarmPlan(cameraID, customInfo.getID(), tmpInfo, 2);
											 while(retValue == -1113 || retValue == -1114 || retValue == -1117){
												 if(retValue == -1117){
													 retValue = 0;
												 }else{
													 ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
													 retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
												 }
												 if(retValue == 0){
													 ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
													 retValue = ValtaBexApplication.mCamCtrlClient.RequestSetRFModuleAlarmPlan(cameraID, customInfo.getID(), tmpInfo, 2);
												}
											}
											
											msg.what = MY_MESSAGE_CTRL_ALARM_PLAN;
											msg.arg1 = retValue;
											handler.sendMessage(msg);
										}
										
									});
									workThread.start();
								}
							});

							textView.setText(getString(R.string.Save_Settings)+"?");

							dialogView.show();
						}
					});

					buttonDelete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							final Dialog dialogView = new Dialog(
									AccountAccessorySettingActivity.this,
									android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialogView.setContentView(R.layout.account_dialog_yes_no);
							dialogView.setCancelable(false);
							TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
							Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
							Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
							buttonCancel.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialogView.dismiss();
								}
							});
							
							buttonConfirm.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialogView.dismiss();
									isProgress = true;
									setUIToWait(true);
									Thread workThread = new Thread(new Runnable(){
										
										@Override
										public void run() {
											Message msg = new Message();
											requestSeq++;
											msg.arg2 = requestSeq;
											ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
											 // Delete sends the same plan with mode 1.
											 int retValue = ValtaBexApplication.mCamCtrlClient.RequestSetRFModuleAlarmPlan(cameraID, customInfo.getID(), tmpInfo, 1);
											 while(retValue == -1113 || retValue == -1114 || retValue == -1117){
												 if(retValue == -1117){
													 retValue = 0;
												 }else{
													 ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
													 retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
												 }
												 if(retValue == 0){
													 ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
													 retValue = ValtaBexApplication.mCamCtrlClient.RequestSetRFModuleAlarmPlan(cameraID, customInfo.getID(), tmpInfo, 1);
												}
											}
											
											msg.what = MY_MESSAGE_CTRL_ALARM_PLAN;
											msg.arg1 = retValue;
											handler.sendMessage(msg);
										}
										
									});
									workThread.start();
								}
							});

							textView.setText(getString(R.string.my_confirm_delete)+ "?");

							dialogView.show();
						}
					});
					
					// Hour and minute come from the first two and last two characters of the
					// stored HHMM time.
					timePicker.setCurrentHour(Integer.valueOf(tmpInfo.getTime().substring(0, 2)));
					timePicker.setCurrentMinute(Integer.valueOf(tmpInfo.getTime().substring(2, 4)));
					if(tmpInfo.getOnOff()==1){
						checkEnableS.setChecked(true);
					}else{
						checkEnableS.setChecked(false);
					}
					if(tmpWD.charAt(0)=='1'){
						textwd0S.setTextColor(Color.BLACK);
					}else{
						textwd0S.setTextColor(Color.LTGRAY);
					}
					if(tmpWD.charAt(1)=='1'){
						textwd1S.setTextColor(Color.BLACK);
					}else{
						textwd1S.setTextColor(Color.LTGRAY);
					}
					if(tmpWD.charAt(2)=='1'){
						textwd2S.setTextColor(Color.BLACK);
					}else{
						textwd2S.setTextColor(Color.LTGRAY);
					}
					if(tmpWD.charAt(3)=='1'){
						textwd3S.setTextColor(Color.BLACK);
					}else{
						textwd3S.setTextColor(Color.LTGRAY);
					}
					if(tmpWD.charAt(4)=='1'){
						textwd4S.setTextColor(Color.BLACK);
					}else{
						textwd4S.setTextColor(Color.LTGRAY);
					}
					if(tmpWD.charAt(5)=='1'){
						textwd5S.setTextColor(Color.BLACK);
					}else{
						textwd5S.setTextColor(Color.LTGRAY);
					}
					if(tmpWD.charAt(6)=='1'){
						textwd6S.setTextColor(Color.BLACK);
					}else{
						textwd6S.setTextColor(Color.LTGRAY);
					}
					dialogViewSetting.show();
				}});
		return convertView;
	}
	}
}
