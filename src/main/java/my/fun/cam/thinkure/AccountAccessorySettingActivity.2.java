package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.ralnoria.cam_ctrl.AlarmGlobalConfigureResult;
import com.ralnoria.cam_ctrl.AlarmPlan;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.cam_ctrl.LinkageInfo;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.usersysclient.UserDetail;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Settings screen for one accessory module on a camera. Every network call runs on a fresh worker
 * thread and reports back through the handler, with the result code in arg1 and the sequence
 * number in arg2.
 */
public class AccountAccessorySettingActivity extends Activity {

	/**
	 * Message codes for the handler. They only need to differ from one another; the values carry
	 * no meaning of their own.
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
	String[] listVideoLinkageCameraAll = null;
	String[] listVideoLinkageCameraNameAll = null;
	String selectedVideoLinkageCamera = "";
	LinkageInfo videoLinkageInfo = new LinkageInfo();
	int alarmPlanSupport = 0;
	/**
	 * Static, so it outlives this instance and is shared with whatever other screen sets or reads
	 * it. Handler branches dereference it, so it must be set before any of them run.
	 */
	public static RFModuleCustomInfo customInfo = null;
	String cameraID = "";
	String password = "";
	String account = "";
	UserDetail myUserDetail = new UserDetail();
	Dialog dialogViewPlanList = null;
	Dialog dialogViewPlanAdd = null;
	Dialog dialogViewSetting = null;
	AlarmPlan planAdd = new AlarmPlan();
	int armDelay = 0;
	CheckBox checkEmergency = null;
	CheckBox checkSoundLight = null;
	CheckBox checkEmail = null;
	CheckBox checkSMS = null;
	CheckBox checkAssist = null;
	CheckBox checkArmDelay = null;
	Button buttonAlwaysDisable = null;
	/**
	 * Runs on the main thread. Stale replies, and replies that arrive while the activity is
	 * finishing, must not touch the UI.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("mlog", "myu", "Account Accessory Setting handleMessage " + msg.what + " "
					+ msg.arg2 + " " + requestSeq + " " + msg.arg1);
			ValtaBexApplication.MyLog("e", "myu",
					"account camera info handleMessage isFinishing" + isFinishing());
			// Dialogs and views must not be touched once the activity is finishing.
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
						// Clears the whole task so Back cannot return to screens tied to the
						// expired session.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				});
				textView.setText(getString(R.string.my_error_146));
				dialogView.show();
				return;
			}
			// Drops replies to superseded or cancelled requests; this relies on requestSeq being
			// bumped before each send.
			if (msg.arg2 != requestSeq)
				return;
			switch (msg.what) {
			// Handles replies that worker threads post back. A reply only counts if its arg2
			// equals the current requestSeq; any later request, or Back on the progress dialog,
			// bumps requestSeq so an older reply is dropped.
			case MY_MESSAGE_SET_CONFIG_ALWAYS_DISABLE:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					// The emergency checkbox is only cleared here when
					// isDisableUnsupportedFunction is not 1; the NO branch below always clears it.
					if (AccountNewMainActivity.isDisableUnsupportedFunction != 1)
						checkEmergency.setChecked(false);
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
					// Error text for this branch comes from the user-system error table, not the
					// camera-control one used by most other branches.
					textView.setText("" + com.ralnoria.usersysclient.ERROR_CODE
							.CodeMessage(msg.arg1));
					dialogView.show();
				}
				break;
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
			case MY_MESSAGE_DEL_MODULE:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					// 99999 is the result code this screen returns to its caller whenever module
					// data changed, here and after a rename.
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
			case MY_MESSAGE_SET_DELAY:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					// armDelay was set before the request, so on success it is shown as is; on
					// failure the field is blanked instead of restored.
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
			case MY_MESSAGE_SET_CONFIG:
			case MY_MESSAGE_SET_CONFIG_SOUND_ON:
				ValtaBexApplication.MyLog("e", "myu", "MY_MESSAGE_SET_CONFIG " + msg.arg1);
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					// Turning sound on goes straight on to the siren delay input, and only after
					// the server accepted the change.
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
			case MY_MESSAGE_SET_NAME:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					TextView text1 = (TextView) findViewById(R.id.textView4);
					// Shows the name already stored in customInfo before the request, trimmed.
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
			case MY_MESSAGE_SET_CONFIG_EMAIL:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					// Success here chains into the email editor, so the config and the email are
					// changed one after the other.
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
			case MY_MESSAGE_GET_CONFIG:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					if (alarmGlobalConfig != null) {
						TextView textEmail = (TextView) findViewById(R.id.textView15);
						textEmail.setText(alarmGlobalConfig.getAlarmEmail());
						TextView editText2 = (TextView) findViewById(R.id.TextView01);
					}
					// The SMS step runs whether or not the config load worked, so the rest of the
					// screen still comes up after a failure.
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
			case MY_MESSAGE_SHOW_SMS:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					ValtaBexApplication.MyLog("e", "myu",
							"customInfo.getAlarm_method() "
									+ customInfo.getAlarm_method());
					// Bit 2 of the alarm method marks SMS alarms. For example, method 3 has bit 2
					// set, so the box is checked; method 1 does not.
					if ((customInfo.getAlarm_method() & 2) > 0) {
						checkSMS.setVisibility(View.VISIBLE);
						checkSMS.setChecked(true);
					} else {
						checkSMS.setVisibility(View.VISIBLE);
						checkSMS.setChecked(false);
					}
					
					TextView textPhone = (TextView) findViewById(R.id.TextView16);
					textPhone.setText(myUserDetail.getUser_phone());
					// The listener is attached only after setChecked above, so loading the current
					// state does not itself send a request.
					checkSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								final boolean isChecked) {
							isProgress = true;
							setUIToWait(true);
							Thread workThread = new Thread(new Runnable() {
								public void run() {
									Message msg = new Message();
									// Bumped on the worker thread before the request, so any reply
									// still pending for an older request is dropped.
									requestSeq++;
									msg.arg2 = requestSeq;
									if (isChecked) {
										// Checking sets bit 2. Unchecking uses XOR, which flips
										// bit 2, so it clears the bit only when the bit is
										// currently set.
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
									// The reply is routed to the generic config case, so a failure
									// shows the camera-control error text.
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
			case MY_MESSAGE_GET_ALARM_PLAN:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					// The cast is unchecked; the worker that posts this must put an ArrayList of
					// AlarmPlan in obj. dialogViewPlanList must already exist.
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
			case MY_MESSAGE_CTRL_ALARM_PLAN:
				isProgress = false;
				setUIToWait(false);
				// After a plan change, both plan dialogs close and the plan list is opened again,
				// so the list shows fresh data.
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
				// The checkbox already shows the new state, so a failure flips it back to match
				// the server.
				if (msg.arg1 != 0) {
					// Revert the checkbox when the request failed
					checkAssist.setChecked(!checkAssist.isChecked());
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
			case MY_MESSAGE_GET_VIDEO_CAMERA_LIST:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					final ListLinkCamera tmpListLinkCamera = (ListLinkCamera) msg.obj;
					ArrayList<String> listVideoLinkageCamera = tmpListLinkCamera.listVideoLinkageCamera;
					ArrayList<String> listVideoLinkageCameraName = tmpListLinkCamera.listVideoLinkageCameraName;
					// One extra slot on each array. Index 0 is the disable entry, so camera i sits
					// at i + 1. For example, 2 cameras give arrays of length 3.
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
											// The name array is only for display. The ID is taken
											// from the parallel ID array at the same index, so
											// both arrays must stay aligned.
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
															// An index of 0 or more means a linkage exists and
															// is deleted first. Picking entry 0 stops after the
															// delete, which disables the linkage.
															if (videoLinkageInfo.index >= 0)
																retValue = ValtaBexApplication.mCamCtrlClient
																		.RequestDelLinkageConfigure(
																				cameraID,
																				videoLinkageInfo.index);
															// When a camera is picked, the add result replaces
															// the delete result, so a failed delete is not
															// reported on its own.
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
															// Linkage changes are synced to the camera only when
															// every earlier step returned 0.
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
			case MY_MESSAGE_ADD_LINKAGE_CAMERA:
				
				isProgress = false;
				setUIToWait(false);
				// 0, -1115 and -1111 all lead to reloading the linkage list, so the label reflects
				// the server whatever happened.
				if (msg.arg1 == 0 || msg.arg1 == -1115 || msg.arg1 == -1111) {
					isProgress = true;
					setUIToWait(true);
					new Thread(new Runnable() {
						public void run() {
							Message msg = new Message();
							requestSeq++;
							msg.arg2 = requestSeq;
							ValtaBexApplication.CheckmCamCtrlClient(account, password,getApplicationContext());
							// Reset before the reload, so a module with no linkage on the server
							// ends up with the default LinkageInfo.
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
			case MY_MESSAGE_UPDATED_LINKAGE_CAMERA:
				isProgress = false;
				setUIToWait(false);
				if (msg.arg1 == 0) {
					// The cast is unchecked; obj is the list the reload thread above filled in.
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
							// Linkages are matched to this module by comparing moduleID with the
							// module ID as a decimal string.
							if (tmpInfo.moduleID.equals(customInfo.getID()
									+ "")) {
								selectedVideoLinkageCamera = tmpInfo.cameraID;
								videoLinkageInfo = tmpInfo;
								// This already runs on the main thread, so runOnUiThread runs the
								// update right away.
								runOnUiThread(new Runnable() {
									public void run() {
										TextView textVideoLinkageCamera = (TextView) findViewById(R.id.textView48);
										textVideoLinkageCamera
												.setText(selectedVideoLinkageCamera);
									}
								});
								// Only the first matching linkage is used.
								break;
							}
						}
					}
					// An index of -1 is taken to mean this module has no linkage, so the label
					// shows the disable text.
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
	AlarmGlobalConfigureResult.AlarmGlobalConfigure alarmGlobalConfig = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Static, along with requestSeq, so a pending request survives the activity being recreated
	 * and onResume can show the spinner again.
	 */
	private static boolean isProgress = false;
	static int requestSeq = 0;

	/**
	 * Shows or hides the single progress dialog. Any old dialog is dismissed first, so there is
	 * never more than one on screen.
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
			// The content is swapped for a bare ProgressBar, so no title or message is shown.
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					// Back cancels the pending request: its reply no longer matches requestSeq
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
						isProgress = false;
						requestSeq++;
						progressDialog.dismiss();
						// Returns true only for the first Back press, so the press is consumed and
						// does not also close the activity.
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

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the dialog so it does not leak past the window. isProgress is left set, so
		// onResume can show it again.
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
	 * Returns the default locale as a string, such as en_US.
	 */
	public String getLocalLanguage() {

		Locale mLocale = Locale.getDefault();

		ValtaBexApplication.MyLog("i", "", "xxKestrel-----------mLocale.toString():---" + mLocale.toString());

		return mLocale.toString();

	}

	/**
	 * Parallel lists of camera IDs and display names for the linkage picker. Both must have the
	 * same length and order.
	 */
	class ListLinkCamera {
		public ArrayList<String> listVideoLinkageCamera = null;
		public ArrayList<String> listVideoLinkageCameraName = null;
	};

	LinearLayout layoutSirenDelay = null;
}
