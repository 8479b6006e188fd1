package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.util.Date;

/**
 * Click handlers for the main account screen: starting video, arming and
 * disarming the device, the 24-hour and stay modes, opening the operation log,
 * and sizing a list view to its items.
 */
public class AccountNewMainActivity extends Activity {

	String deviceVersion;
	private final Handler handler;

	String cameraShowAdvance;
	FrameLayout layoutTop1, layoutTop2, layoutTop3, layoutTop4, layoutTop5, layoutTop6;
	ImageButton buttonDeviceArm, buttonDeviceDisarm, buttonDeviceStay;

	public void OnClickVideo(View view) {
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickCall");
		final AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
		// Only status 1 starts video. Any other status shows the offline dialog instead.
		if (tmpCameraMy.status == 1) {
			ValtaBexApplication.tmpVideoRunTimeInfo.setTimestamp(new Date());
			ValtaBexApplication.tmpVideoRunTimeInfo.setUser_id(account);
			ValtaBexApplication.tmpVideoRunTimeInfo.setTerminal_key(ValtaBexApplication.getLocaldeviceId(ValtaBexApplication.mContext));
			ValtaBexApplication.tmpVideoRunTimeInfo.setUrl("real_video:" + tmpCameraMy.id);
			ValtaBexApplication.tmpVideoRunTimeInfo.setNvs_ip(tmpCameraMy.nvsAddress);
			ValtaBexApplication.tmpVideoRunTimeInfo.setResponse_time(0);

			// Records the current sequence number as the one this video connection belongs to. The
			// "last" copy starts equal to it.
			requestSeqConnect = requestSeq;
			requestSeqConnectLast = requestSeqConnect;
			// Each new video connection restarts its NVS connection count at zero.
			connectNVSCount = 0; // New connection NVS initialize counter

			isProgress = true;
			setUIToWait(true);

			Thread workThread = new Thread(new Runnable() {
				@Override
				public void run() {
					VideoForMap.deviceVersion = deviceVersion;
					VideoForMap.isAudioOnly = 0;
					VideoForMap.myRetryNVSTime = 2000;
					AccountCameraVideoActivity.isHD_SD_First = 0;
					ValtaBexApplication.isMotionDetectChanged = 0;
					// Start video intent
					Intent internetIntent = new Intent(AccountNewMainActivity.this, VideoForMap.class);

					// Copies the PTZ ability to the video screen only when abilityUpatated is 0.
					// Otherwise whatever VideoForMap already holds is kept.
					if (tmpCameraMy.abilityUpatated == 0) {
						VideoForMap.cameraPTZAbility = tmpCameraMy.cameraPTZAbility;
					}

					Bundle internetBundle = new Bundle();
					internetBundle.putString("mapFlag", "1");
					// The camera id is parsed as an integer here, so a non-numeric id throws
					// NumberFormatException on the worker thread.
					internetBundle.putInt("NVTid", Integer.valueOf(tmpCameraMy.id));
					internetBundle.putString("account", "admin");
					internetBundle.putString("myNVSIP", tmpCameraMy.nvsAddress);
					internetBundle.putString("myCameraSN", tmpCameraMy.sn);
					internetBundle.putInt("myCameraID", Integer.valueOf(tmpCameraMy.id));
					internetBundle.putLong("myNVSID", tmpCameraMy.nvsID);
					internetBundle.putByteArray("myCameraDirectKey", tmpCameraMy.directKey);
					internetBundle.putString("myLocalIP", tmpCameraMy.localIP);
					internetBundle.putString("isShare", tmpCameraMy.sharingUser);
					AccountCameraRecordListActivity.account = account;
					AccountCameraRecordListActivity.password = password;
					AccountCameraRecordListActivity.cameraID = tmpCameraMy.id;
					// An IndexOutOfBoundsException here is only logged, and the remaining extras
					// are still added.
					try {
						internetBundle.putString("cameraID", tmpCameraMy.id);
						internetBundle.putString("LocalIp", tmpCameraMy.localIP);
					} catch (IndexOutOfBoundsException e) {
						ValtaBexApplication.MyLog("i", "", "Kai:cameraID!!!");
					}
					// Puts "admin" under "account" again, overwriting the identical value stored
					// above.
					internetBundle.putString("account", "admin");
					internetBundle.putString("groupID", tmpCameraMy.sn);
					ValtaBexApplication.MyLog("i", "", "Milo-----passwd---");
					internetBundle.putString("password", tmpCameraMy.adminPassword);
					internetIntent.putExtras(internetBundle);
					try {

						// Request code 1 identifies the video screen's result in onActivityResult.
						// Any exception is only printed.
						startActivityForResult(internetIntent, 1);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			workThread.start();
		}// if(...status==1)
		else {
			// Device offline dialog
			final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog_yes_no);
			// The dialog cannot be cancelled with Back. Only its buttons dismiss it.
			dialogView.setCancelable(false);
			// Set Text
			TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
			// Camera offline
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialogView.dismiss();
				}
			});
			textView.setText(getString(R.string.my_device_not_online));
			// Check error
			Button buttonTestError = (Button) dialogView.findViewById(R.id.button2);
			// The layout may lack a second button. In that case only the cancel button is wired.
			if (buttonTestError != null) {
				buttonTestError.setText(getString(R.string.my_check_error));
				buttonTestError.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogView.dismiss();
						Intent intent = new Intent(AccountNewMainActivity.this, AccountCameraErrorActivity.class);
						Bundle b = new Bundle();
						b.putString("account", account);
						b.putString("password", password);
						b.putString("deviceID", tmpCameraMy.id);
						intent.putExtras(b);
						// Request code 8866 identifies the error-check screen's result.
						startActivityForResult(intent, 8866);
					}// End OnClick
				});
			}
			dialogView.show();

		}

	}

	/**
	 * Arming delegates to the accessory-on handler and passes a null view, so that handler must
	 * not use its argument.
	 */
	public void OnClickDeviceArm(View view) {
		OnClickAccessoryOn(null);
	}

	/**
	 * Disarming delegates to the accessory-off handler and passes a null view.
	 */
	public void OnClickDeviceDisarm(View view) {
		OnClickAccessoryOff(null);
	}

	/**
	 * Sends arm status 2 and, on success, shows the stay look. Any retries and the 5 second pause
	 * run on a worker thread.
	 */
	public void OnClickDeviceStay(View view) {
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickDeviceStay");
		// Show progress dialog
		isProgress = true;
		setUIToWait(true);

		Thread workThread = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();

				// Each request takes a new sequence number from the static counter, which all
				// instances of this screen share.
				requestSeq++;
				msg.arg2 = requestSeq;
				ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
				int result = ValtaBexApplication.mCamCtrlClient.RequestSetArmStatus(cameraShowAdvance, 2);

				// Repeats until the result leaves these three codes. -1113 and -1114 trigger a
				// fresh login before the request is resent. -1117 is treated as a successful
				// login, so the arm-status request is sent again rather than ending the loop.
				while ((result == -1113 || result == -1114) || result == -1117) {
					if (result == -1117) {
						result = 0;
					} else {
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						result = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
					}
					// The request is resent only when the login succeeded (or after -1117). Any
					// other login result ends the loop with that value as the final result.
					if (result == 0) {
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						result = ValtaBexApplication.mCamCtrlClient.RequestSetArmStatus(cameraShowAdvance, 2);
					}
				}

				try {
					// The worker pauses 5 seconds before updating the buttons and reporting to the
					// handler, so the wait UI stays up for at least this long.
					Thread.sleep(5000);

				} catch (Exception eslp) {
				}

				if (result == 0) {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Both sides are string literals, so only the "2" branch can match.
							// That branch shows the stay look: arm and disarm off, stay on, yellow
							// top bar.
							if ("2".equals("0")) {
								buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
								buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_on);
								buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_0);

								layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
								layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
								layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
								layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
								layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
								layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							} else if ("2".equals("1")) {
								buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_on);
								buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_off);
								buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_0);

								layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
								layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
								layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
								layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
								layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
								layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
							} else if ("2".equals("2")) {
								buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
								buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_off);
								buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_1);

								layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
								layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
								layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
								layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
								layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
								layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
							}

						}
					});

				}

				// The handler recognises the reply by this constant. arg1 carries the final
				// request result and arg2 the sequence number taken for this request.
				msg.what = 39453453;
				msg.arg1 = result;
				handler.sendMessage(msg);
			}// public void run()
		});// Thread publish settings
		workThread.start();

	}

	/**
	 * Sends the same request as OnClickDeviceStay (arm status 2) and updates the UI the same way.
	 */
	public void OnClickDevice24hr(View view) {
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickDeviceStay");
		// Show progress dialog
		isProgress = true;
		setUIToWait(true);

		Thread workThread = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();

				requestSeq++;
				msg.arg2 = requestSeq;
				ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
				int result = ValtaBexApplication.mCamCtrlClient.RequestSetArmStatus(cameraShowAdvance, 2);

				while ((result == -1113 || result == -1114) || result == -1117) {
					if (result == -1117) {
						result = 0;
					} else {
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						result = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
					}
					if (result == 0) {
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						result = ValtaBexApplication.mCamCtrlClient.RequestSetArmStatus(cameraShowAdvance, 2);
					}
				}

				try {
					Thread.sleep(5000);

				} catch (Exception eslp) {
				}

				if (result == 0) {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if ("2".equals("0")) {
								buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
								buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_on);
								buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_0);

								layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
								layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
								layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
								layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
								layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
								layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_green));
							} else if ("2".equals("1")) {
								buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_on);
								buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_off);
								buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_0);

								layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
								layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
								layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
								layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
								layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
								layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top));
							} else if ("2".equals("2")) {
								buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
								buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_off);
								buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_1);

								layoutTop1.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
								layoutTop2.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
								layoutTop3.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
								layoutTop4.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
								layoutTop5.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
								layoutTop6.setBackgroundColor(getResources().getColor(R.color.color_new_main_top_yellow));
							}

						}
					});

				}

				msg.what = 39453453;
				msg.arg1 = result;
				handler.sendMessage(msg);
			}// public void run()
		});// Thread publish settings
		workThread.start();

	}

	public void OnClickOpLog(View view) {

		// The operation log opens only when a device is selected and its type is 0. Otherwise the
		// click does nothing.
		if (currentDeviceInfo != null) {
			if (currentDeviceInfo.type == 0) {
				Intent intent = new Intent(AccountNewMainActivity.this, AccountOPLogActivity.class);
				Bundle b = new Bundle();
				b.putString("account", account);
				b.putString("password", password);
				intent.putExtras(b);
				// Request code 6 identifies the operation log's result.
				startActivityForResult(intent, 6);
			}
		}
	}
	/**
	 * Sets the list's height to fit every item, so the whole list can be shown without scrolling
	 * inside it. Returns false and changes nothing when there is no adapter.
	 */
	public static boolean setListViewHeightBasedOnItems(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int numberOfItems = listAdapter.getCount();
			// Get total height of all items.
			int totalItemsHeight = 0;
			for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
				// Each row is built fresh with no recycled view, so the adapter's getView runs
				// once per item on every call.
				View item = listAdapter.getView(itemPos, null, listView);
				// measure(0, 0) uses UNSPECIFIED for both dimensions, so each row reports its
				// natural height regardless of the list width.
				item.measure(0, 0);
				totalItemsHeight += item.getMeasuredHeight();
			}
			// Get total height of all item dividers.
			int totalDividersHeight = listView.getDividerHeight() * Math.max(numberOfItems - 1, 0);
			// Set list height.
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalItemsHeight + totalDividersHeight;
			listView.setLayoutParams(params);
			// Forces a new layout pass so the new height takes effect.
			listView.requestLayout();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * These counters are static, so they keep their values across instances of this screen.
	 */
	static int requestSeqConnect = 0, requestSeqConnectLast = 0;
	int connectNVSCount;
	AccountCameraListActivity.AccountCameraInfo currentDeviceInfo;
	/**
	 * The progress flag is static and shared by all instances. It is set before the wait UI is
	 * shown.
	 */
	private static boolean isProgress = false;
	static int requestSeq = 0;
	String password;
	String account;
}
