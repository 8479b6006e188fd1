/*
 * Screen for registering a radio sensor with a camera. onCreate reads the account, camera and
 * sensor ID from the intent extras, shows the ID as seven hex digits and prepares a zeroed
 * RFModuleInfo. The model picker fills in that module's model, category, enable value and final
 * ID. OnClickAdd then starts a worker thread that adds an alarm channel, adds the module on that
 * channel and requests a scan, logging in again whenever a call returns a session code. The worker
 * posts the result to the handler, which discards replies whose sequence number no longer matches
 * the static requestSeq. The static isProgress flag lets onResume restore the wait dialog.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.cam_ctrl.AlarmChannelInfo;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.cam_ctrl.RFModuleInfo;

public class AccountAddNBSensor2 extends Activity {
	
	/**
	 * Request fields start empty; onCreate overwrites them from the intent extras, and the worker
	 * thread reads account, password and cameraID on every server call.
	 */
	String account = "";
	String password = "";
	String selectedVirtualGW = "";
	String cameraID = "";
	String tmpSensorID = "";
	String tmpSensorID_hex = "";

	/**
	 * Value of Message.what for the worker's reply; the handler acts only on this value.
	 */
	final int MY_MESSAGE_ADD_MODULE = 12348;
	/**
	 * These labels are read from the application context when the class loads, so
	 * ValtaBexApplication.mContext must already be set at that point.
	 */
	public static final String[] modelTypeList = new String[] { ValtaBexApplication.mContext.getString(R.string.PIRMotionSensor), ValtaBexApplication.mContext.getString(R.string.DoorSensor), ValtaBexApplication.mContext.getString(R.string.SmokeDetector), ValtaBexApplication.mContext.getString(R.string.GasDetector), ValtaBexApplication.mContext.getString(R.string.Water_Detector) };
	/**
	 * Choices offered by OnClickCameraNameList; the chosen text becomes the nickname sent as
	 * channel title and description.
	 */
	private final String[] cameraTmpName = new String[] { ValtaBexApplication.mContext.getString(R.string.Living_room), ValtaBexApplication.mContext.getString(R.string.bedroom),ValtaBexApplication.mContext.getString(R.string.balcony), ValtaBexApplication.mContext.getString(R.string.corridor), ValtaBexApplication.mContext.getString(R.string.Hall) };

	/**
	 * Built with zeroed settings in onCreate, completed by the model picker, and given its channel
	 * number by the worker before RequestAddRFModule sends it.
	 */
	RFModuleInfo modulteAdd = null;
	/**
	 * onCreate always sets this to 1, so OnClickAdd refuses to run until a model has been picked.
	 */
	int isUnknownType = 0;
	/**
	 * Stays empty until the model picker stores one of the five model strings; OnClickAdd tests
	 * its length.
	 */
	String modelUnknownType = "";
	TextView textSensorID = null;
	/**
	 * Static, so it outlives this instance. It is set true when a request starts and cleared on
	 * completion or on a back-key cancel; onResume reads it to decide whether to show the wait
	 * dialog again.
	 */
	private static boolean isProgress = false;

	private ProgressDialog progressDialog = null;
	/**
	 * Static counter. The worker increments it and tags its reply with the new value, and a
	 * back-key cancel increments it again, so an older reply no longer matches and is ignored.
	 */
	static int requestSeq = 0;

	@SuppressWarnings("deprecation")
	private void setUIToWait(boolean wait) {
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + wait + " " + progressDialog);
		if (wait) {
			// UI change to wait status
			// Dismiss former dialog
			if (progressDialog != null) progressDialog.dismiss();

			// Construct the customize view
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			ProgressBar prog = new ProgressBar(this);
			tmpLayout.addView(prog);

			// setup the layout
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);

			// back key cancels the pending request
			progressDialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
						ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
						// Bumping the counter makes the pending worker's reply stale; the worker
						// itself keeps running, and only its result is dropped by the handler.
						AccountAddNBSensor2.requestSeq++;
						// isProgress is cleared on a cancel, so onResume does not bring the wait
						// dialog back.
						isProgress = false;
						progressDialog.dismiss();
						return true; // key consumed
					}

					// Returning false leaves every other key to the dialog's default handling.
					return false; // Other keys are not handled here
				}
			});

		} else {
			// UI change to non-wait status
			if (progressDialog != null) progressDialog.dismiss();
		}

	} // setUIToWait

	@Override
	protected void onPause() {
		// Only the dialog is dismissed here; isProgress is left unchanged, so a request that is
		// still running gets its spinner back in onResume.
		super.onPause();
		// hide the wait UI
		setUIToWait(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// set the wait UI back if need..
		if (isProgress) {
			setUIToWait(true);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));

		// When the log-sending flag is 1, the flag is reset and the activity closes before any
		// layout or extras are read.
		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
			// log sending flag is set: reset it and close
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			this.finish();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			setContentView(R.layout.account_add_nbsensor_2);

			// Get the passing data
			Bundle b = this.getIntent().getExtras();
			account = b.getString("account");
			password = b.getString("password");
			selectedVirtualGW = b.getString("selectedVirtualGW");
			tmpSensorID = b.getString("tmpSensorID");
			cameraID = b.getString("cameraID");
			ValtaBexApplication.MyLog("mlog", "myu", "AccountAddNBSensor2 account " + account + "selectedVirtualGW" + selectedVirtualGW + "tmpSensorID" + tmpSensorID + "cameraID" + cameraID);
			textSensorID = (TextView) findViewById(R.id.TextView02);
			isUnknownType = 1;
			// tmpSensorID must be a decimal string. For example, "255" formats to "FF" and is
			// padded to "00000FF". A value wider than seven hex digits keeps only its last seven:
			// 0x123456789 becomes "3456789".
			long tmpSensorID_long = Long.parseLong(tmpSensorID);
			ValtaBexApplication.MyLog("mlog", "myu", "AccountAddNBSensor2 tmpSensorID_long " + tmpSensorID_long);
			tmpSensorID_hex = String.format("%X", tmpSensorID_long);
			ValtaBexApplication.MyLog("mlog", "myu", "AccountAddNBSensor2 tmpSensorID_hex " + tmpSensorID_hex);
			while (tmpSensorID_hex.length() < 7) {
				tmpSensorID_hex = "0" + tmpSensorID_hex;
			}
			if (tmpSensorID_hex.length() > 7) {
				tmpSensorID_hex = tmpSensorID_hex.substring(tmpSensorID_hex.length() - 7);
			}
			ValtaBexApplication.MyLog("mlog", "myu", "AccountAddNBSensor2 tmpSensorID_hex updated " + tmpSensorID_hex);

			// The padded seven-digit form is what the user sees. The model picker later appends
			// one more hex digit to it to build the module ID.
			textSensorID.setText(tmpSensorID_hex);

			//create a new RFModuleInfo
			modulteAdd = new RFModuleInfo();
			modulteAdd.setAlarmVoice(0);
			modulteAdd.setDelay(0);
			modulteAdd.setEmail(0);
			modulteAdd.setOnOff(0);
			modulteAdd.setPlan(0);
			RFModuleInfo.PTZTrack tmpPTZTrack = new RFModuleInfo.PTZTrack();
			tmpPTZTrack.setEnable(0);
			tmpPTZTrack.setX(0);
			tmpPTZTrack.setY(0);
			modulteAdd.setPtztrack(tmpPTZTrack);
			modulteAdd.setRecord(0);
		}
	}

	public void OnClickBack(View view) {
		this.finish();
	}

	public void OnClickSensorModelList(View view) {
		// Each list index sets a fixed model, category, enable value and suffix digit. Choosing
		// again overwrites the previous choice, so only the last selection is sent.
		new AlertDialog.Builder(this).setTitle("").setIcon(R.drawable.ic_launcher).setItems(modelTypeList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ValtaBexApplication.MyLog("i", "myu", "i" + which);
				// The 'which' argument contains the index position
				// of the selected item
				AutoCompleteTextView textTmp = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
				textTmp.setText(modelTypeList[which]);
				ImageView imageViewSensor = (ImageView) findViewById(R.id.imageView2);
				if (which == 0) {
					//PIR MotionSensor
					modelUnknownType = "PD20";
					modulteAdd.setModel(modelUnknownType);
					modulteAdd.setCategory(41);
					modulteAdd.setEnable(0);
					// The appended digit becomes the lowest hex nibble of the ID. For "00000FF",
					// "00000FFB" parses to 0xFFB = 4091.
					String tmpSensorIDAll = tmpSensorID_hex + "B";
					long tmpSensorIDAll_long = Long.parseLong(tmpSensorIDAll, 16);
					ValtaBexApplication.MyLog("mlog", "myu", "AccountAddNBSensor2 tmpSensorIDAll_long " + tmpSensorIDAll_long);
					modulteAdd.setID(tmpSensorIDAll_long);
					imageViewSensor.setImageResource(R.drawable.pd20);

				} else if (which == 1) {
					//DoorSensor
					modelUnknownType = "MS10";
					modulteAdd.setModel(modelUnknownType);
					modulteAdd.setCategory(40);
					modulteAdd.setEnable(1);
					// The door sensor uses suffix 2 rather than B, so the same displayed ID
					// "00000FF" yields 0xFF2 = 4082.
					String tmpSensorIDAll = tmpSensorID_hex + "2";
					long tmpSensorIDAll_long = Long.parseLong(tmpSensorIDAll, 16);
					ValtaBexApplication.MyLog("mlog", "myu", "AccountAddNBSensor2 tmpSensorIDAll_long " + tmpSensorIDAll_long);
					modulteAdd.setID(tmpSensorIDAll_long);
					imageViewSensor.setImageResource(R.drawable.ms10);

				} else if (which == 2) {
					//SmokeDetector
					modelUnknownType = "SD50";
					modulteAdd.setModel(modelUnknownType);
					modulteAdd.setCategory(42);
					modulteAdd.setEnable(2);
					// The smoke detector uses suffix 3, giving 0xFF3 = 4083 for "00000FF".
					String tmpSensorIDAll = tmpSensorID_hex + "3";
					long tmpSensorIDAll_long = Long.parseLong(tmpSensorIDAll, 16);
					ValtaBexApplication.MyLog("mlog", "myu", "AccountAddNBSensor2 tmpSensorIDAll_long " + tmpSensorIDAll_long);
					modulteAdd.setID(tmpSensorIDAll_long);
					imageViewSensor.setImageResource(R.drawable.sd50);

				} else if (which == 3) {
					//GasDetector
					modelUnknownType = "GD10";
					modulteAdd.setModel(modelUnknownType);
					modulteAdd.setCategory(44);
					modulteAdd.setEnable(2);
					String tmpSensorIDAll = tmpSensorID_hex + "B";
					long tmpSensorIDAll_long = Long.parseLong(tmpSensorIDAll, 16);
					ValtaBexApplication.MyLog("mlog", "myu", "AccountAddNBSensor2 tmpSensorIDAll_long " + tmpSensorIDAll_long);
					modulteAdd.setID(tmpSensorIDAll_long);
					imageViewSensor.setImageResource(R.drawable.gd10);

				} else if (which == 4) {
					//WaterDetector
					modelUnknownType = "WD10";
					modulteAdd.setModel(modelUnknownType);
					modulteAdd.setCategory(51);
					modulteAdd.setEnable(1);
					String tmpSensorIDAll = tmpSensorID_hex + "B";
					long tmpSensorIDAll_long = Long.parseLong(tmpSensorIDAll, 16);
					ValtaBexApplication.MyLog("mlog", "myu", "AccountAddNBSensor2 tmpSensorIDAll_long " + tmpSensorIDAll_long);
					modulteAdd.setID(tmpSensorIDAll_long);
					imageViewSensor.setImageResource(R.drawable.wd10);

				}
			}
		}).show();
	}

	public void OnClickCameraNameList(View view) {
		// The nickname field is an AutoCompleteTextView, so this list only pre-fills it; typed
		// text is read the same way in OnClickAdd.
		new AlertDialog.Builder(this).setTitle("").setIcon(R.drawable.ic_launcher).setItems(cameraTmpName, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ValtaBexApplication.MyLog("i", "myu", "i" + which);
				// The 'which' argument contains the index position
				// of the selected item
				AutoCompleteTextView textTmp = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
				textTmp.setText(cameraTmpName[which]);
			}
		}).show();
	}

	public void OnClickAdd(View view) {
		// This guard is the only check before sending. Without it, the module would go out with no
		// model, category or ID set.
		if (isUnknownType == 1 && modelUnknownType.length() == 0) {
			//alert and return
			final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog);
			dialogView.setCancelable(false);
			TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
			buttonCancel.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
			textView.setText(R.string.my_error_select_sensor_model);
			dialogView.show();

		} else {
			AutoCompleteTextView tmpText = (AutoCompleteTextView) this.findViewById(R.id.autoCompleteTextView1);
			// The nickname is trimmed. An empty result is not rejected and is sent as is.
			final String nickname = tmpText.getText().toString().trim();

			String MY_TAG = "myu";
			ValtaBexApplication.MyLog("mlog", MY_TAG, "AccountAddNBSensor2 modulteAdd ID" + modulteAdd.getID() + "Model" + modulteAdd.getModel() + "Category" + modulteAdd.getCategory());

			// The flag is set before the dialog is shown, so a pause and resume during the request
			// restores the spinner.
			isProgress = true;
			setUIToWait(true);
			Thread workThread = new Thread(new Runnable() {
				public void run() {
					int retValue;
					Message msg = new Message();
					// The increment happens on the worker thread, so a back-key cancel that comes
					// before this line is overtaken by it.
					AccountAddNBSensor2.requestSeq++;
					msg.arg2 = AccountAddNBSensor2.requestSeq;

					//add a new channel in the specify gw
					AlarmChannelInfo channel = new AlarmChannelInfo();
					channel.setChannel_title(nickname);
					channel.setChannel_desc(nickname);
					ValtaBexApplication.CheckmCamCtrlClient(AccountAddNBSensor2.this.account, AccountAddNBSensor2.this.password, AccountAddNBSensor2.this.getApplicationContext());
					// A result of zero or more is the new channel number; negative values are
					// error codes, some of which are handled by the loop below.
					retValue = ValtaBexApplication.mCamCtrlClient.RequestAddAlarmChannel(cameraID, channel); //return channel
					ValtaBexApplication.MyLog("e", "myu", "RequestAddAlarmChannel retValue " + retValue);
					// The loop continues while the result is a session code. For -1117 it retries
					// the add without logging in; for -1113 or -1114 it logs in and retries only
					// if login returns 0. A login failure with any other code ends the loop with
					// that code.
					while (retValue == -1113 || retValue == -1114 || retValue == -1117) {
						// session is lose try to login
						if (retValue == -1117) {
							retValue = 0;

						} else {
							ValtaBexApplication.MyLog("e", "myu", "ValtaBexApplication.mCamCtrlClient.RequestLogin c");
							ValtaBexApplication.CheckmCamCtrlClient(AccountAddNBSensor2.this.account, AccountAddNBSensor2.this.password, AccountAddNBSensor2.this.getApplicationContext());
							retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(AccountAddNBSensor2.this.account, AccountAddNBSensor2.this.password, SystemParameterUtil.getCountry(AccountAddNBSensor2.this.getApplicationContext()));
						}
						if (retValue == 0) {
							ValtaBexApplication.CheckmCamCtrlClient(AccountAddNBSensor2.this.account, AccountAddNBSensor2.this.password, AccountAddNBSensor2.this.getApplicationContext());
							retValue = ValtaBexApplication.mCamCtrlClient.RequestAddAlarmChannel(cameraID, channel);
						}
					}
					// The RF module is added only when a channel number came back. retValue is
					// then replaced by the module call's result, which is what the reply carries.
					if (retValue >= 0) {
						modulteAdd.setChannel(retValue);
						ValtaBexApplication.CheckmCamCtrlClient(AccountAddNBSensor2.this.account, AccountAddNBSensor2.this.password, AccountAddNBSensor2.this.getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, modulteAdd);
						while (retValue == -1113 || retValue == -1114 || retValue == -1117) {
							// session is lose try to login
							if (retValue == -1117) {
								retValue = 0;

							} else {
								ValtaBexApplication.MyLog("e", "myu", "ValtaBexApplication.mCamCtrlClient.RequestLogin d");
								ValtaBexApplication.CheckmCamCtrlClient(AccountAddNBSensor2.this.account, AccountAddNBSensor2.this.password, AccountAddNBSensor2.this.getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(AccountAddNBSensor2.this.account, AccountAddNBSensor2.this.password, SystemParameterUtil.getCountry(AccountAddNBSensor2.this.getApplicationContext()));
							}
							if (retValue == 0) {
								ValtaBexApplication.CheckmCamCtrlClient(AccountAddNBSensor2.this.account, AccountAddNBSensor2.this.password, AccountAddNBSensor2.this.getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraID, modulteAdd);
							}
						}

					}

					ValtaBexApplication.CheckmCamCtrlClient(AccountAddNBSensor2.this.account, AccountAddNBSensor2.this.password, AccountAddNBSensor2.this.getApplicationContext());
					// The scan is requested whatever the add results were. Its result goes through
					// the same retry loop but is not reported to the handler.
					int retScan = ValtaBexApplication.mCamCtrlClient.RequestScanRFModule(cameraID, 0);
					while (retScan == -1113 || retScan == -1114 || retScan == -1117) {
						// session is lose try to login
						if (retScan == -1117) {
							retScan = 0;

						} else {
							ValtaBexApplication.MyLog("e", "myu", "ValtaBexApplication.mCamCtrlClient.RequestLogin e");
							ValtaBexApplication.CheckmCamCtrlClient(AccountAddNBSensor2.this.account, AccountAddNBSensor2.this.password, AccountAddNBSensor2.this.getApplicationContext());
							retScan = ValtaBexApplication.mCamCtrlClient.RequestLogin(AccountAddNBSensor2.this.account, AccountAddNBSensor2.this.password, SystemParameterUtil.getCountry(AccountAddNBSensor2.this.getApplicationContext()));
						}
						if (retScan == 0) {
							ValtaBexApplication.CheckmCamCtrlClient(AccountAddNBSensor2.this.account, AccountAddNBSensor2.this.password, AccountAddNBSensor2.this.getApplicationContext());
							retScan = ValtaBexApplication.mCamCtrlClient.RequestScanRFModule(cameraID, 0);
						}
					}
					// With this application flag equal to 1, the reply always reports success,
					// even if the add calls failed.
					if (ValtaBexApplication.myAccessoryHC == 1) {
						retValue = 0;
					}

					msg.what = MY_MESSAGE_ADD_MODULE;
					// arg1 carries the result code and arg2 carries the sequence number checked by
					// the handler.
					msg.arg1 = retValue;
					handler.sendMessage(msg);

				}
			});

			workThread.start();

		}
	}

	/**
	 * Created without a Looper argument during construction of the activity, so it binds to the
	 * main thread's looper and may touch views.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("mlog", "myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + AccountAddNBSensor2.requestSeq);
			ValtaBexApplication.MyLog("e", "myu", "account gw setting handleMessage isFinishing" + AccountAddNBSensor2.this.isFinishing());

			// A reply is dropped if the activity is finishing, or if the sequence number has moved
			// on because of a cancel or a newer request.
			if ((AccountAddNBSensor2.this.isFinishing() == false) && (msg.arg2 == AccountAddNBSensor2.requestSeq)) {

				switch (msg.what) {
				case MY_MESSAGE_ADD_MODULE:
					isProgress = false;
					setUIToWait(false);
					ValtaBexApplication.MyLog("e", "myu", "MY_MESSAGE_ADD_MODULE " + msg.arg1);
					// Only 0 counts as success. A positive channel number left in arg1 (the
					// module-add call skipped) is treated as an error.
					if (msg.arg1 == 0) {
						//success back to setting activity
						Bundle bundle = new Bundle();
						bundle.putLong("sensorID", modulteAdd.getID());
						Intent intent = new Intent();
						intent.putExtras(bundle);
						// The caller receives the full module ID, including the appended type
						// digit, under result code 99999.
						AccountAddNBSensor2.this.setResult(99999, intent);
						AccountAddNBSensor2.this.finish();

					} else {

						final Dialog dialogView = new Dialog(AccountAddNBSensor2.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
						buttonCancel.setOnClickListener(new Button.OnClickListener() {
							public void onClick(View v) {
								dialogView.dismiss();
								// Closing the error dialog also closes the screen, so a failed
								// attempt cannot be retried from here.
								AccountAddNBSensor2.this.finish();
							}
						});
						// ERROR_CODE.CodeMessage turns the failure code into the text shown to the
						// user.
						textView.setText(ERROR_CODE.CodeMessage(msg.arg1) + "");
						dialogView.show();
					}
					break;
				default:
					break;
				}
			}
		}
	};

}
