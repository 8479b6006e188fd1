package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.List;

public class AccountNewMainActivity extends Activity {

	public static int isDisableUnsupportedFunction = 0;

	Long moduleIDLock;
	String moduleNameLock;

	ImageView imageDeviceOnline;
	ImageView imageDeviceOffline;

	LinearLayout layoutCloudStorage;

	ImageButton buttonDeviceArm;
	ImageButton buttonDeviceDisarm;

	ImageButton buttonNoDisturb;
	ImageButton buttonAcceptCall;

	String account;
	String password;
	AccountCameraListActivity.AccountCameraInfo currentDeviceInfo;

	FrameLayout layoutTop1;
	FrameLayout layoutTop2;
	FrameLayout layoutTop3;
	FrameLayout layoutTop4;
	FrameLayout layoutTop5;
	FrameLayout layoutTop6;

	int isDoorbell;

	/**
	 * Rebuilds the status area from currentDeviceInfo and does nothing when it is null. Each call
	 * first hides the optional icons, so nothing from a device shown earlier stays visible. Header
	 * colour is set in several branches below, and the last branch reached wins.
	 */
	public void UpdateStatusUI() {
		if (currentDeviceInfo != null) {
			AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
			LinearLayout layoutIconGW = (LinearLayout) findViewById(R.id.layoutIconGW);
			LinearLayout layoutIconCam = (LinearLayout) findViewById(R.id.layoutIconCam);
			ImageView imageFlagAlarm = (ImageView) findViewById(R.id.imageView11);
			ImageView imageFlagCloud = (ImageView) findViewById(R.id.imageView12);
			ImageView imageFlagModule = (ImageView) findViewById(R.id.ImageView01);
			ImageView imageFlagStatus = (ImageView) findViewById(R.id.imageView14);
			ImageView imagePower = (ImageView) findViewById(R.id.imageView19);
			ImageView imageBattery = (ImageView) findViewById(R.id.imageView20);
			ImageView imageConn2g = (ImageView) findViewById(R.id.imageView21);
			ImageView imageConnWifi = (ImageView) findViewById(R.id.imageView22);
			ImageView imageGPRSSignal = (ImageView) findViewById(R.id.imageView29);
			TextView labelISP = (TextView) findViewById(R.id.textView37);
			// All optional icons start hidden; the branches below turn on only those that apply to
			// this device.
			layoutIconGW.setVisibility(View.GONE);
			layoutIconCam.setVisibility(View.GONE);
			imagePower.setVisibility(View.GONE);
			imageBattery.setVisibility(View.GONE);
			imageConn2g.setVisibility(View.GONE);
			imageConnWifi.setVisibility(View.GONE);
			imageGPRSSignal.setVisibility(View.GONE);
			if (tmpCameraMy.devType == 2) {
				layoutIconGW.setVisibility(View.VISIBLE);
				ValtaBexApplication.MyLog("mlog", "myu",
						"tmpCameraMy.id tmpCameraMy.netType tmpCameraMy.powerTotal tmpCameraMy.phoneNetStatus "
								+ tmpCameraMy.id + " " + tmpCameraMy.netType + " " + tmpCameraMy.powerTotal + " "
								+ tmpCameraMy.phoneNetStatus);
				// An empty netID leaves the label with whatever text it already had.
				if (tmpCameraMy.netID.equals("") == false) {
					labelISP.setText(tmpCameraMy.netID);
				}

				// Only phoneNetStatus "3", "4" and "5" show a signal icon. Any other value leaves
				// it hidden by the reset above.
				if (tmpCameraMy.phoneNetStatus.equals("5")) {
					imageGPRSSignal.setImageResource(R.drawable.gprs_string);
					imageGPRSSignal.setVisibility(View.VISIBLE);
					imageConn2g.setVisibility(View.GONE);
				} else if (tmpCameraMy.phoneNetStatus.equals("4")) {
					imageGPRSSignal.setImageResource(R.drawable.gprs_normal);
					imageGPRSSignal.setVisibility(View.VISIBLE);
					imageConn2g.setVisibility(View.GONE);
				} else if (tmpCameraMy.phoneNetStatus.equals("3")) {
					imageGPRSSignal.setImageResource(R.drawable.gprs_weak);
					imageGPRSSignal.setVisibility(View.VISIBLE);
					imageConn2g.setVisibility(View.GONE);
				}
			} else {
				layoutIconCam.setVisibility(View.VISIBLE);
			}
			LinearLayout layoutVideoRecord = (LinearLayout) findViewById(R.id.layoutVideoRecord);
			// Only type 0 resets the record area's alpha here. Other types keep the alpha from
			// earlier calls unless the range check below dims it.
			if (tmpCameraMy.type == 0) {
				layoutVideoRecord.setAlpha(1.0f);
				if (isDoorbell == 1) {
					layoutVideoRecord.setAlpha(0.3f);
				}
			}

			layoutCloudStorage.setAlpha(1.0f);

			LinearLayout layoutGWHome = (LinearLayout) findViewById(R.id.layoutGWHome);
			layoutGWHome.setVisibility(View.GONE);
			ValtaBexApplication.MyLog("mlog", "myu", "layoutGWHome GONE");
			// When the static flag is 1, the gateway-home area is shown for every device. The flag
			// is static, so it is shared by all instances of this activity.
			if (isDisableUnsupportedFunction == 1) {
				layoutGWHome.setVisibility(View.VISIBLE);
				ValtaBexApplication.MyLog("mlog", "myu", "layoutGWHome VISIBLE 2");
			}

			LinearLayout layoutOperationMotionDetection = (LinearLayout) findViewById(R.id.layoutOperationMotionDetection);
			LinearLayout layoutOperationVideo = (LinearLayout) findViewById(R.id.layoutOperationVideo);
			layoutOperationMotionDetection.setVisibility(View.VISIBLE);
			layoutOperationVideo.setVisibility(View.VISIBLE);
			// Gateways and devices in the 1212250000-1212259999 ID range have no motion detection, video or cloud storage
			if (tmpCameraMy.devType == 2 || ((tmpCameraMy.id.compareTo("1212250000") >= 0
					&& (tmpCameraMy.id.compareTo("1212259999") <= 0)))) {
				layoutOperationMotionDetection.setVisibility(View.GONE);
				layoutOperationVideo.setVisibility(View.GONE);

				layoutVideoRecord.setAlpha(0.3f);
				layoutCloudStorage.setAlpha(0.3f);

			} else {
				ValtaBexApplication.MyLog("e", "myu",
						"tmpCameraMy.cloudStorageOpened " + tmpCameraMy.cloudStorageOpened);

				// A value of 1 or 2 picks a cloud icon. Values above 2 keep the view's current
				// image, and 0 or less hides it.
				if (tmpCameraMy.cloudStorageOpened > 0) {
					if (tmpCameraMy.cloudStorageOpened == 1) {
						imageFlagCloud.setImageResource(R.drawable.account_flag_cloud);
					} else if (tmpCameraMy.cloudStorageOpened == 2) {
						imageFlagCloud.setImageResource(R.drawable.account_cloud_dropbox_new);
					}

				} else {
					imageFlagCloud.setVisibility(View.INVISIBLE);
				}
			}

			// The module flag is hidden every time and never shown again in this method.
			imageFlagModule.setVisibility(View.INVISIBLE);

			ValtaBexApplication.MyLog("mlog", "myu", "tmpCameraMy.cameraModuleAbility tmpCameraMy.allSensorEnable "
					+ tmpCameraMy.cameraModuleAbility + " " + tmpCameraMy.allSensorEnable);
			// The arm/disarm state applies to devices with module ability 1 and to all gateways
			// (devType 2). For devType 5 the header colour is left unchanged in every branch.
			if (tmpCameraMy.cameraModuleAbility == 1 || (tmpCameraMy.devType == 2)) {
				if (tmpCameraMy.allSensorEnable == 1) {
					imageFlagAlarm.setImageResource(R.drawable.account_flag_alarm_all);
					// While unsupported functions are disabled, the arm and disarm buttons and the
					// header keep their current look. Only the alarm flag is updated.
					if (isDisableUnsupportedFunction == 1) {
						ValtaBexApplication.MyLog("mlog", "myu",
								"isDisableUnsupportedFunction skip UpdateStatusUI arm disarm");

					} else {
						if (tmpCameraMy.devType != 5) {
							layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
							layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
							layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
							layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
							layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
							layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
						}
						buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_on);
						buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_off);
					}

					if (tmpCameraMy.devType == 2) {
					}
				} else if (tmpCameraMy.allSensorEnable == 2) {
					imageFlagAlarm.setImageResource(R.drawable.account_flag_alarm_no);
					if (isDisableUnsupportedFunction == 1) {
						ValtaBexApplication.MyLog("mlog", "myu",
								"isDisableUnsupportedFunction skip UpdateStatusUI arm disarm");

					} else {
						if (tmpCameraMy.devType != 5) {
							layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
						}
						buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
						buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_on);

					}

					if (tmpCameraMy.devType == 2) {
					}
				} else if (tmpCameraMy.allSensorEnable == 3) {
					// State 3 sets the green header without checking isDisableUnsupportedFunction
					// and does not touch the arm/disarm buttons.
					if (tmpCameraMy.devType != 5) {
						layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
						layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
						layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
						layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
						layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
						layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
					}
					imageFlagAlarm.setImageResource(R.drawable.account_flag_alarm);
					if (tmpCameraMy.devType == 2) {
					}
				}
			}

			// The connection-quality icon is hidden first. It is shown again only for quality
			// values 1 to 5, otherwise it stays hidden.
			imageFlagStatus.setVisibility(View.INVISIBLE);
			if (tmpCameraMy.status == 1) {
				ValtaBexApplication.MyLog("e", "myu",
						"imageFlagStatus.setVisibility  tmpCameraMy.abilityUpatated" + tmpCameraMy.abilityUpatated);
				// For an online device, quality is shown only after abilityUpatated is 1.
				if (tmpCameraMy.abilityUpatated == 1) {

					if (tmpCameraMy.cameraModuleAbility == 0) {
						ValtaBexApplication.MyLog("mlog", "myu",
								" tmpCameraMy.cameraModuleAbility 0 online isDoorbell " + isDoorbell);

						// An online, non-doorbell device with module ability 0 gets the green
						// header and loses the sensor list. That state is not restored on later
						// calls.
						if (isDoorbell == 0) {
							ValtaBexApplication.MyLog("mlog", "myu", " tmpCameraMy.cameraModuleAbility 0 online ");
							layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));

							ImageButton button = (ImageButton) findViewById(R.id.imageButton16);
							FrameLayout layoutSensorList_n = (FrameLayout) findViewById(R.id.layoutSensorList);
							layoutSensorList_n.setVisibility(View.GONE);
						}
					}
					ValtaBexApplication.MyLog("e", "myu",
							"imageFlagStatus.setVisibility " + tmpCameraMy.connectionQuality);
					if (tmpCameraMy.connectionQuality == 1) {
						imageFlagStatus.setVisibility(View.VISIBLE);
						imageFlagStatus.setImageResource(R.drawable.connect_status_1_new);
					} else if (tmpCameraMy.connectionQuality == 2) {
						imageFlagStatus.setVisibility(View.VISIBLE);
						imageFlagStatus.setImageResource(R.drawable.connect_status_2_new);
					} else if (tmpCameraMy.connectionQuality == 3) {
						imageFlagStatus.setVisibility(View.VISIBLE);
						imageFlagStatus.setImageResource(R.drawable.connect_status_3_new);
					} else if (tmpCameraMy.connectionQuality == 4) {
						imageFlagStatus.setVisibility(View.VISIBLE);
						imageFlagStatus.setImageResource(R.drawable.connect_status_4_new);
					} else if (tmpCameraMy.connectionQuality == 5) {
						imageFlagStatus.setVisibility(View.VISIBLE);
						imageFlagStatus.setImageResource(R.drawable.connect_status_5_new);
					}
				}
			} else {

				// For offline devices, only gateways show a connection-quality icon.
				if (tmpCameraMy.status == 0) {
					if ((tmpCameraMy.devType == 2) && tmpCameraMy.associatedCamera.length() == 0) {
					}
					if (tmpCameraMy.devType == 2) {
						if (tmpCameraMy.connectionQuality == 1) {
							imageFlagStatus.setVisibility(View.VISIBLE);
							imageFlagStatus.setImageResource(R.drawable.connect_status_1_new);
						} else if (tmpCameraMy.connectionQuality == 2) {
							imageFlagStatus.setVisibility(View.VISIBLE);
							imageFlagStatus.setImageResource(R.drawable.connect_status_2_new);
						} else if (tmpCameraMy.connectionQuality == 3) {
							imageFlagStatus.setVisibility(View.VISIBLE);
							imageFlagStatus.setImageResource(R.drawable.connect_status_3_new);
						} else if (tmpCameraMy.connectionQuality == 4) {
							imageFlagStatus.setVisibility(View.VISIBLE);
							imageFlagStatus.setImageResource(R.drawable.connect_status_4_new);
						} else if (tmpCameraMy.connectionQuality == 5) {
							imageFlagStatus.setVisibility(View.VISIBLE);
							imageFlagStatus.setImageResource(R.drawable.connect_status_5_new);
						}
					}
				}
			}
		}
	}

	/**
	 * Gateways (devType 2) and a null device are ignored. The online and offline icons are checked
	 * separately, so if both are visible the call starts and the dialog also opens.
	 */
	public void OnClickDevice(View view) {

		AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
		if (tmpCameraMy != null && (currentDeviceInfo.devType != 2)) {
			if (imageDeviceOnline.getVisibility() == View.VISIBLE) {
				OnClickCall(null);
			}
			if (imageDeviceOffline.getVisibility() == View.VISIBLE) {
				final Dialog dialogView = new Dialog(AccountNewMainActivity.this,
						android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogView.setContentView(R.layout.account_dialog_yes_no);
				// The dialog cannot be cancelled with Back; it closes only through one of its
				// buttons.
				dialogView.setCancelable(false);
				TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
				Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
				buttonCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(android.view.View v) {
						dialogView.dismiss();
					}

				});

				textView.setText(getString(R.string.my_device_not_online));

				Button buttonTestError = (Button) dialogView.findViewById(R.id.button2);
				// The second button is optional in the layout, so the error-check action is wired
				// only when the button exists.
				if (buttonTestError != null) {
					buttonTestError.setText(getString(R.string.my_check_error));
					buttonTestError.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(android.view.View v) {
							dialogView.dismiss();
							Intent intent = new Intent();
							intent.setClass(AccountNewMainActivity.this, AccountCameraErrorActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("account", account);
							bundle.putString("password", password);
							bundle.putString("deviceID", tmpCameraMy.id);
							intent.putExtras(bundle);
							// Request code 8866 identifies this result when it returns to
							// onActivityResult.
							startActivityForResult(intent, 8866);
						}

					});
				}
				dialogView.show();
			}
		}
	}

	/**
	 * This assumes currentDeviceInfo is set. A null device throws when its id is read.
	 */
	public void OnClickAcceptCall(View view) {

		ValtaBexApplication.MyLog("mlog", "myu", "OnClickAcceptCall");
		AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
		String textRingDisable = SystemParameterUtil.getRingDisable(getApplicationContext());
		// String.replace removes every occurrence of this ID from the stored string. Several
		// presses of no-disturb append the ID several times, and one press here clears all of
		// them.
		String tmpNewString = textRingDisable.replace(tmpCameraMy.id, "");
		SystemParameterUtil.setRingDisable(getApplicationContext(), tmpNewString);

		// The value is read back from storage rather than reused from above, so the buttons and
		// header show what was actually saved.
		textRingDisable = SystemParameterUtil.getRingDisable(getApplicationContext());
		if (textRingDisable.contains(tmpCameraMy.id) == false) {
			buttonAcceptCall.setBackgroundResource(R.drawable.account_button_accept_ring);
			buttonNoDisturb.setBackgroundResource(R.drawable.account_new_button_no_alarm_off);
			layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
		} else {
			buttonAcceptCall.setBackgroundResource(R.drawable.account_button_accept_ring_off);
			buttonNoDisturb.setBackgroundResource(R.drawable.account_new_button_no_alarm);
			layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
		}

	}

	/**
	 * Like OnClickAcceptCall, this needs a non-null currentDeviceInfo.
	 */
	public void OnClickNoDisturb(View view) {
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickNoDisturb");
		AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
		String textRingDisable = SystemParameterUtil.getRingDisable(getApplicationContext());
		// The disabled-ring setting is the device IDs joined with no separator. This appends the
		// ID again even if it is already there, and a later contains() check treats any copy as
		// "disabled".
		textRingDisable = textRingDisable + tmpCameraMy.id;
		SystemParameterUtil.setRingDisable(getApplicationContext(), textRingDisable);

		// This reads the stored value again so the UI follows the persisted state. After
		// appending, contains() is normally true and the "ring off" look is applied.
		textRingDisable = SystemParameterUtil.getRingDisable(getApplicationContext());
		if (textRingDisable.contains(tmpCameraMy.id) == false) {
			buttonAcceptCall.setBackgroundResource(R.drawable.account_button_accept_ring);
			buttonNoDisturb.setBackgroundResource(R.drawable.account_new_button_no_alarm_off);
			layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
			layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
		} else {
			buttonAcceptCall.setBackgroundResource(R.drawable.account_button_accept_ring_off);
			buttonNoDisturb.setBackgroundResource(R.drawable.account_new_button_no_alarm);
			layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
			layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
		}
	}

	public void OnClickNoRecentAlarm(View view) {

		OnClickNotifications(null);
	}

	/**
	 * moduleIDLock is a Long that putLong unboxes, so it must be non-null before this runs or the
	 * call throws. currentDeviceInfo must also be set.
	 */
	public void OnClickLockRecordList(View view) {
		Intent intent = new Intent();
		intent.setClass(AccountNewMainActivity.this, AccountLockRecordListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("deviceID", currentDeviceInfo.id);
		bundle.putLong("moduleID", moduleIDLock);
		bundle.putString("account", account);
		bundle.putString("password", password);
		bundle.putString("moduleName", moduleNameLock);
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickLockRecordList " + moduleNameLock);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Requires currentDeviceInfo to be non-null.
	 */
	public void OnClickCar(View view) {
		Intent intent = new Intent();
		intent.setClass(AccountNewMainActivity.this, AccountCarActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("deviceID", currentDeviceInfo.id);
		bundle.putString("account", account);
		bundle.putString("password", password);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Adapter for module entries. recordList refers to the same list given to super, so changes
	 * made through the adapter appear in both.
	 */
	class AccountModuleListItemAdapter extends ArrayAdapter<AccountCameraListActivity.MY_MODULE> {

		List<AccountCameraListActivity.MY_MODULE> recordList = null;
		AccountModuleListItemAdapter myThis = this;

		public AccountModuleListItemAdapter(Context context, int textViewResourceId,
				List<AccountCameraListActivity.MY_MODULE> objects) {
			super(context, textViewResourceId, objects);

			recordList = objects;
			// Calling objects.size() means a null list throws here rather than later in the
			// adapter.
			ValtaBexApplication.MyLog("mlog", "myu", "AccountModuleListItemAdapter objects size" + objects.size());
			ValtaBexApplication.MyLog("mlog", "myu", "AccountModuleListItemAdapter recordList size" + recordList.size());
		}

	}

}
