package my.fun.cam.thinkure;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.TextView;
import com.ralnoria.cam_ctrl.AlarmGlobalConfigureResult;
import com.ralnoria.cam_ctrl.AlarmPlan;
import com.ralnoria.cam_ctrl.AlarmPlanResponse;
import com.ralnoria.cam_ctrl.FirmwareVersionResult;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.cam_ctrl.RFModuleListResponse;
import java.util.ArrayList;

public class AccountNewMainActivity extends Activity {

	private final Handler handler;
	
	ArrayList<AccountCameraListActivity.MyLocalModuleList> myLocalModuleList;
	String cameraShowAdvance;
	
	public void GetModuleList(final int isLocalCache) {

		ValtaBexApplication.MyLog("mlog", "myu", "GetModuleList " + isLocalCache);

		// isLocalCache 1 answers at once from the cached copy for this camera, then still fetches
		// from the server below. The handler can therefore get message 5467 twice; arg2 tells the
		// two replies apart.
		if (isLocalCache == 1) {
			for (int i = 0; i < myLocalModuleList.size(); i++) {
				if (myLocalModuleList.get(i).cameraID.equals(cameraShowAdvance)) {
					listRFModule.clear();
					listRFModule.addAll(myLocalModuleList.get(i).listInfo);
					ArrayList<RFModuleCustomInfo> list = new ArrayList<RFModuleCustomInfo>();
					list.addAll(myLocalModuleList.get(i).listCustomInfo);
					Message msg = new Message();
					// Every reply takes a fresh requestSeq in arg2. The counter is static and is
					// incremented both here and on the worker thread.
					requestSeq++;
					msg.arg2 = requestSeq;
					msg.what = 5467;
					msg.arg1 = 0;
					msg.obj = list;
					handler.sendMessage(msg);
					break;
				}
			}
		}

		// The progress state is set on the UI thread, while the requests run on a separate worker
		// thread.
		this.runOnUiThread(new Runnable() {
			public void run() {
				isProgress = true;
				setUIToWait(true);
			}
		});

		Thread workThread = new Thread(new Runnable() {

			public void run() {
				Message msg = new Message();
				requestSeq++;
				msg.arg2 = requestSeq;
				ArrayList<RFModuleCustomInfo> list = new ArrayList<RFModuleCustomInfo>();
				int retValue1;

				ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
				retValue1 = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleCustomInfo(
						cameraShowAdvance, null, list);

				int retValueFirmware;

				FirmwareVersionResult retVersion;

				// on session errors log in again and repeat the request
				while (retValue1 == -1113 || retValue1 == -1114 || retValue1 == -1117) {

					// -1117 is handled without a login: the code treats it as success and simply
					// repeats the request. -1113 and -1114 force a RequestLogin first. The loop
					// ends only when a reply comes back with some other code.
					if (retValue1 == -1117) {
						retValue1 = 0;
					} else {
						ValtaBexApplication.CheckmCamCtrlClient(account, password,
								getApplicationContext());

						retValue1 = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,
								SystemParameterUtil.getCountry(getApplicationContext()));
					}

					// Repeat the request only when the login (or the -1117 shortcut) returned 0. A
					// failed login leaves its own code in retValue1, and that code decides whether
					// the loop goes round again.
					if (retValue1 == 0) {
						ValtaBexApplication.CheckmCamCtrlClient(account, password,
								getApplicationContext());
						retValue1 = ValtaBexApplication.mCamCtrlClient
								.RequestGetRFModuleCustomInfo(cameraShowAdvance, null, list);
					}
				}

				int retValue = 0;
				// isLocalCache 2 skips the firmware query and the alarm plan fetch; only the
				// custom info and the module list are loaded.
				if (isLocalCache != 2) {
					ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					retVersion = ValtaBexApplication.mCamCtrlClient
							.RequestQueryCameraFirmware(cameraShowAdvance);

					retValue = retVersion.getResult();
					while (retValue == -1113 || retValue == -1114 || retValue == -1117) {

						if (retValue == -1117) {
							retValue = 0;
						} else {
							ValtaBexApplication.CheckmCamCtrlClient(account, password,
									getApplicationContext());

							retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,
									SystemParameterUtil.getCountry(getApplicationContext()));
						}

						if (retValue == 0) {
							ValtaBexApplication.CheckmCamCtrlClient(account, password,
									getApplicationContext());
							retVersion = ValtaBexApplication.mCamCtrlClient
									.RequestQueryCameraFirmware(cameraShowAdvance);
							retValue = retVersion.getResult();
						}
					}

					retValueFirmware = retValue;

					if (retValueFirmware == 0) {
						// Gate on the firmware version string. Chars 1-3 are compared with "800"
						// and chars 8-9 with "05" or "15", as text, not numbers. For a version
						// whose chars 1-3 are "812" and chars 8-9 are "07", the first test passes.
						// With "10" at 8-9, only the first test can pass. The string must be at
						// least 10 chars long, or substring throws.
						if ((retVersion.getCur_ver().substring(1, 4).compareTo("800") >= 0 && retVersion
								.getCur_ver().substring(8, 10).compareTo("05") >= 0)
								|| retVersion.getCur_ver().substring(8, 10).compareTo("15") >= 0) {

							ArrayList<AccountCameraListActivity.MySensorAlarmPlan> listSensorAlarmPlanTmp = new ArrayList<AccountCameraListActivity.MySensorAlarmPlan>();

							int totalModuleNum = -1;
							int offset = 0;
							ArrayList<AlarmPlan> l = new ArrayList<AlarmPlan>();
							// Page through the alarm plans. The total is read from the first
							// successful reply, and each page moves offset by its size. Example:
							// with a total of 25, pages of 10, 10 and 5 end at offset 25.
							do {
								ValtaBexApplication.CheckmCamCtrlClient(account, password,
										getApplicationContext());

								AlarmPlanResponse tmpResPlan = new AlarmPlanResponse();
								int retValue2 = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleAlarmPlan(
										cameraShowAdvance, -1L, offset, tmpResPlan);

								while (retValue2 == -1113 || retValue2 == -1114 || retValue2 == -1117) {

									if (retValue2 == -1117) {
										retValue2 = 0;
									} else {
										ValtaBexApplication.CheckmCamCtrlClient(account, password,
												getApplicationContext());
										retValue2 = ValtaBexApplication.mCamCtrlClient.RequestLogin(account,
												password,
												SystemParameterUtil.getCountry(getApplicationContext()));
									}

									if (retValue2 == 0) {
										ValtaBexApplication.CheckmCamCtrlClient(account, password,
												getApplicationContext());
										retValue2 = ValtaBexApplication.mCamCtrlClient
												.RequestGetRFModuleAlarmPlan(cameraShowAdvance, -1L, offset,
														tmpResPlan);
									}
								}

								if (retValue != 0) {
									while (retValue2 == -1113 || retValue2 == -1114 || retValue2 == -1117) {

										if (retValue2 == -1117) {
											retValue2 = 0;
										} else {
											ValtaBexApplication.CheckmCamCtrlClient(account, password,
													getApplicationContext());
											retValue2 = ValtaBexApplication.mCamCtrlClient.RequestLogin(account,
													password,
													SystemParameterUtil.getCountry(getApplicationContext()));
										}

										if (retValue2 == 0) {
											ValtaBexApplication.CheckmCamCtrlClient(account, password,
													getApplicationContext());
											retValue2 = ValtaBexApplication.mCamCtrlClient
													.RequestGetRFModuleAlarmPlan(cameraShowAdvance, -1L, offset,
															tmpResPlan);
										}
									}
								}

								l.addAll(tmpResPlan.getPlan_list());

								ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleAlarmPlan retValue "
										+ retValue2);

								if (retValue2 == 0) {
									if (totalModuleNum == -1) {
										totalModuleNum = tmpResPlan.getTotal_number();

										ValtaBexApplication.MyLog("e", "myu",
												"RequestGetRFModuleAlarmPlan totalModuleNum " + totalModuleNum);

										// A total of zero means nothing is left to page through,
										// so paging stops.
										if (totalModuleNum == 0) {
											break;
										}

									}

									if (tmpResPlan.getPlan_list() == null) {
										continue;
									}

									offset = offset + tmpResPlan.getPlan_list().size();

									ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleAlarmPlan offset "
											+ offset);

									if (offset >= totalModuleNum) {
										break;
									}
								} else {
									// Any error after the retry loop ends paging. Plans already
									// gathered in l are still kept.
									break;
								}

							} while (true);

							// All pages are merged into a single MySensorAlarmPlan entry, added
							// only when at least one plan came back.
							if (l.size() > 0) {
								AccountCameraListActivity.MySensorAlarmPlan tmpPlan = new AccountCameraListActivity.MySensorAlarmPlan();
								tmpPlan.plans.addAll(l);
								listSensorAlarmPlanTmp.add(tmpPlan);
							}

							listSensorAlarmPlan.addAll(listSensorAlarmPlanTmp);

						}
					}
				}

				// The shared static list is cleared before paging, so it ends up holding only this
				// camera's modules.
				listRFModule.clear();

				int totalModuleNum = -1;
				int offset = 0;
				do {
					ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

					RFModuleListResponse tmpRes = new RFModuleListResponse();
					retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraShowAdvance,
							tmpRes, false, offset);
					while (retValue == -1113 || retValue == -1114 || retValue == -1117) {

						if (retValue == -1117) {
							retValue = 0;
						} else {
							ValtaBexApplication.CheckmCamCtrlClient(account, password,
									getApplicationContext());
							retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,
									SystemParameterUtil.getCountry(getApplicationContext()));
						}

						if (retValue == 0) {
							ValtaBexApplication.CheckmCamCtrlClient(account, password,
									getApplicationContext());
							retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(
									cameraShowAdvance, tmpRes, false, offset);
						}
					}

					// -1112 and -1122 get exactly one more try, with no login. Its result is
					// final.
					if (retValue == -1112 || retValue == -1122) {
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(
								cameraShowAdvance, tmpRes, false, offset);
					}

					// A page's modules are added before retValue is checked, so a failing page
					// still contributes whatever tmpRes holds.
					listRFModule.addAll(tmpRes.getModule_list());

					ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleList retValue " + retValue);

					if (retValue == 0) {
						if (totalModuleNum == -1) {
							totalModuleNum = tmpRes.getTotal_number();

							ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleList totalModuleNum "
									+ totalModuleNum);

							if (totalModuleNum == 0) {
								break;
							}

						}

						if (tmpRes.getModule_list() == null) {
							continue;
						}

						offset = offset + tmpRes.getModule_list().size();

						ValtaBexApplication.MyLog("e", "myu", "RequestGetRFModuleList offset " + offset);

						if (offset >= totalModuleNum) {
							break;
						}
					} else {
						break;
					}

				} while (true);

				// arg1 carries the module list result. obj carries the custom info only when that
				// request succeeded, and is null otherwise.
				msg.what = 5467;
				msg.arg1 = retValue;
				if (retValue1 == 0) {
					msg.obj = list;

					// Only a successful custom info fetch is cached. A camera fetched again adds
					// another entry, and the lookup above uses the first one that matches.
					AccountCameraListActivity.MyLocalModuleList tmpList = new AccountCameraListActivity.MyLocalModuleList();
					tmpList.cameraID = cameraShowAdvance;
					tmpList.listCustomInfo.addAll(list);
					tmpList.listInfo.addAll(listRFModule);
					myLocalModuleList.add(tmpList);

				} else {
					msg.obj = null;
				}

				handler.sendMessage(msg);
			}
		});

		workThread.start();
	}

	AlarmGlobalConfigureResult.AlarmGlobalConfigure alarmGlobalConf;
	ImageButton buttonMotionDetectCam;
	ImageButton buttonMotionDetectDoorbell;
	String account;
	String password;
	ArrayList<AccountCameraListActivity.MySensorAlarmPlan> listSensorAlarmPlan;
	AccountCameraListActivity.AccountCameraInfo currentDeviceInfo;
	
	public void GetDeviceMotionDetectionStatus() {
		// When unsupported functions are disabled, the motion detection status is not requested at
		// all.
		if (isDisableUnsupportedFunction == 1) {
			return;
		}
		// The current device is captured now, so a later change to currentDeviceInfo does not
		// redirect this request.
		final AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
		Thread workThread = new Thread(new Runnable() {

			public void run() {
				Message msg = new Message();
				AlarmGlobalConfigureResult retValueAlarmCfg;
				ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());

				retValueAlarmCfg = ValtaBexApplication.mCamCtrlClient
						.RequestGetAlarmConfigure(tmpCameraMy.id);

				while (retValueAlarmCfg.getResult() == -1113 || retValueAlarmCfg.getResult() == -1114
						|| retValueAlarmCfg.getResult() == -1117) {

					// Here the error code is rewritten inside the result object itself. The same
					// -1113/-1114/-1117 rules apply as for the module requests.
					if (retValueAlarmCfg.getResult() == -1117) {
						retValueAlarmCfg.setResult(0);
					} else {
						ValtaBexApplication.CheckmCamCtrlClient(account, password,
								getApplicationContext());

						retValueAlarmCfg.setResult(ValtaBexApplication.mCamCtrlClient.RequestLogin(account,
								password, SystemParameterUtil.getCountry(getApplicationContext())));
					}

					if (retValueAlarmCfg.getResult() == 0) {
						ValtaBexApplication.CheckmCamCtrlClient(account, password,
								getApplicationContext());
						retValueAlarmCfg = ValtaBexApplication.mCamCtrlClient
								.RequestGetAlarmConfigure(tmpCameraMy.id);
					}
				}

				// -1112 and -1122 again get one plain retry without a login.
				if (retValueAlarmCfg.getResult() == -1112 || retValueAlarmCfg.getResult() == -1122) {
					ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
					retValueAlarmCfg = ValtaBexApplication.mCamCtrlClient
							.RequestGetAlarmConfigure(tmpCameraMy.id);
				}

				ValtaBexApplication.MyLog("mlog", "myu",  "retValueAlarmCfg.getResult() " + retValueAlarmCfg.getResult());
				// On any other failure, or a null configuration, the buttons keep their current
				// look.
				if (retValueAlarmCfg.getResult() == 0) {
					alarmGlobalConf = retValueAlarmCfg.getAlarmcfg();
					ValtaBexApplication.MyLog("mlog", "myu",  "alarmGlobalConf " + alarmGlobalConf);
					if (alarmGlobalConf != null) {
						ValtaBexApplication.MyLog("mlog", "myu",  "alarmGlobalConf.getMotionDetectEnable() " + alarmGlobalConf.getMotionDetectEnable());
						// Enabled (1) shows the "off" image and the disable text, meaning the
						// button offers the opposite action. Any other value shows the enable
						// text.
						if (alarmGlobalConf.getMotionDetectEnable() == 1) {

							runOnUiThread(new Runnable() {
								public void run() {
									buttonMotionDetectDoorbell
											.setBackgroundResource(R.drawable.account_new_button_motion_off);
									buttonMotionDetectCam
											.setBackgroundResource(R.drawable.account_new_button_motion_off);
									
									// The label is optional in the layout, so it is updated only
									// if present.
									TextView textButtonMD = (TextView) findViewById(R.id.textView704);
									if (textButtonMD != null)
										textButtonMD.setText(R.string.my_disable_md);
								}
							});
						} else {

							runOnUiThread(new Runnable() {
								public void run() {
									buttonMotionDetectDoorbell
											.setBackgroundResource(R.drawable.account_new_button_motion);
									buttonMotionDetectCam
											.setBackgroundResource(R.drawable.account_new_button_motion);
									
									TextView textButtonMD = (TextView) findViewById(R.id.textView704);
									if (textButtonMD != null)
										textButtonMD.setText(R.string.my_enable_md);
								}
							});
						}
					}
				}
			}
		});

		workThread.start();
	}
	
	public static int isDisableUnsupportedFunction = 0;
	private static ArrayList<RFModuleInfo> listRFModule = new ArrayList<RFModuleInfo>();
	private static boolean isProgress = false;

	static int requestSeq = 0;

}
