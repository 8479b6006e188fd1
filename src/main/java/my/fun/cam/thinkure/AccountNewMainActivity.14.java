package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.cam_ctrl.RFModuleListResponse;
import com.ralnoria.lockclient.MyLockClient;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountNewMainActivity extends Activity {

	SQLiteDatabase db;
	dbHelper SQLHelper;

	public static int isDisableUnsupportedFunction = 0;

	public int isVirtualGW = 0;

	public static ArrayList<RFModuleInfo> list1 = new ArrayList<RFModuleInfo>();
	private static ArrayList<RFModuleInfo> listRFModule = new ArrayList<RFModuleInfo>();

	ArrayList<AccountCameraListActivity.MySensorAlarmPlan> listSensorAlarmPlan;
	ArrayList<MyLockClient.MyVGWModuleStatus> listVGWModuleStatus;
	ArrayList<MyModuleExcpetion> listModuleException;

	AccountCameraListActivity.AccountCameraInfo currentDeviceInfo;

	public class MyModuleExcpetion {
		public long moduleID = 0;
		public int exception = 0; // bit flags, 0x02: low voltage
	}

	private static boolean isProgress = false;

	String password;
	String account;

	String cameraShowAdvance;

	final private Handler handler;

	String modelUnknownType;

	RFModuleInfo modulteAdd;
	static int requestSeq = 0;

	class AccountModuleListItemAdapter extends
	android.widget.ArrayAdapter<AccountCameraListActivity.MY_MODULE> {

		List<AccountCameraListActivity.MY_MODULE> recordList = null;

		public AccountModuleListItemAdapter(Context context, int textViewID,
				List<AccountCameraListActivity.MY_MODULE> list) {
			super(context, textViewID, list);
			recordList = list;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			View view = convertView;
			// A recycled row keeps every visibility, text, listener and check state from its
			// previous module. That is why each view below is reset before the row decides what to
			// show.
			if (view == null) {
				view = layoutInflater.inflate(
						R.layout.account_accessory_listitem, null);
			}

			final FrameLayout layoutHideFunc = (FrameLayout) view
					.findViewById(R.id.layoutHideFunc);
			// The hide-function overlay starts hidden and is shown only when
			// isDisableUnsupportedFunction is 1. Later branches hide it again for always-on,
			// always-off, delayed and ST00 rows.
			layoutHideFunc.setVisibility(View.GONE);
			if (isDisableUnsupportedFunction == 1)
				layoutHideFunc.setVisibility(View.VISIBLE);

			ImageView imageIconAlarmSound = (ImageView) view
					.findViewById(R.id.imageView119);
			ImageView imageIconAlarmPlan = (ImageView) view.findViewById(R.id.imageView120);
			ImageView imageIconAlarmDelay = (ImageView) view.findViewById(R.id.imageView121);

			imageIconAlarmSound.setVisibility(View.GONE);
			imageIconAlarmPlan.setVisibility(View.GONE);
			imageIconAlarmDelay.setVisibility(View.GONE);

			TextView textStatus = (TextView) view.findViewById(R.id.textView144);

			textStatus.setText("");

			ImageView imageBattLow = (ImageView) view.findViewById(R.id.imageView30);

			final AccountCameraListActivity.MY_MODULE tmpModule = recordList.get(position);
			final RFModuleCustomInfo tmpInfo = tmpModule.customInfo;
			final RFModuleInfo tmpRFInfo = tmpModule.info;
			int loadingStatus = tmpModule.loadingStatus;

			FrameLayout layoutGWNew = (FrameLayout) view.findViewById(R.id.layoutGWNew);
			layoutGWNew.setVisibility(View.GONE);
			FrameLayout layoutGWNewNoStatus = (FrameLayout) view
					.findViewById(R.id.layoutGWNewNoStatus);
			layoutGWNewNoStatus.setVisibility(View.GONE);

			// When isVirtualGW is 1 the gateway-style block is filled in, on top of the normal row
			// content below.
			if (isVirtualGW == 1) {

				// listVGWModuleStatus, listModuleException and listSensorAlarmPlan are read
				// without null checks. They must be set before the adapter draws any row.
				ValtaBexApplication.MyLog("mlog", "myu", "getView listVGWModuleStatus size " + listVGWModuleStatus.size());
				layoutGWNew.setVisibility(View.VISIBLE);
				layoutGWNewNoStatus.setVisibility(View.VISIBLE);

				TextView textSensorID_name = (TextView) view
						.findViewById(R.id.textView233);
				textSensorID_name.setText("防区: "
						+ tmpInfo.getChannel_id()
						+ " "
						+ tmpInfo.getChannel_title());
				textSensorID_name.setTextColor(Color.DKGRAY);

				TextView textImei = (TextView) view.findViewById(R.id.textView235);

				LinearLayout layoutSensorOnline = (LinearLayout) view
						.findViewById(R.id.layoutSensorOnline);
				layoutSensorOnline.setVisibility(View.INVISIBLE);

				TextView textOnline = (TextView) view.findViewById(R.id.textView237);
				TextView textBattery = (TextView) view.findViewById(R.id.textView239);
				TextView textSignal = (TextView) view.findViewById(R.id.textView241);

				TextView textSetConfig = (TextView) view.findViewById(R.id.textView236);
				textSetConfig.setText("请上电触发信号使设备上线");
				textSetConfig.setTextColor(Color.RED);


				Button buttonSetSensor = (Button) view.findViewById(R.id.button111);
				buttonSetSensor.setVisibility(View.GONE);


				boolean isMatch = false;
				for (int i = 0; i < listVGWModuleStatus.size(); i++) {



					// A status entry matches this row when its ID in hex appears anywhere inside
					// the row's ID in hex. For example, a status ID of 0x1a2b matches a sensor ID
					// of 0x1a2b3, because "1a2b3" contains "1a2b". The first matching entry wins,
					// because the loop breaks after it.
					String tmpHex1 = Long.toHexString(listVGWModuleStatus.get(i).moduleID);
					String tmpHex2 = Long.toHexString(tmpInfo.getID());

					if(tmpHex2.contains(tmpHex1) == false){
						continue;
					}
					isMatch = true;
					textImei.setText("*****" + listVGWModuleStatus.get(i).imei);
					textBattery.setText(listVGWModuleStatus.get(i).power + "%");
					textSignal.setText(""
							+ listVGWModuleStatus.get(i).signal);

					if (listVGWModuleStatus.get(i).online == 0)
					{
						textOnline.setText("离线");
						textOnline.setTextColor(Color.RED);
						textSensorID_name.setTextColor(Color.RED);
					} else {
						textOnline.setText("在线");
						textOnline.setTextColor(Color.DKGRAY);
					}
					break;
				}
				// The online/battery block, the settings button and the green hint only appear
				// when a status entry matched. Otherwise the row keeps the red "power on to bring
				// the device online" prompt set above.
				if(isMatch==true){
					layoutGWNewNoStatus.setVisibility(View.GONE);
					layoutSensorOnline.setVisibility(View.VISIBLE);
					buttonSetSensor.setVisibility(View.VISIBLE);
					textSetConfig.setText("点击进入“设置功能”");
					textSetConfig.setTextColor(Color.GREEN);
				}



				buttonSetSensor.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Categories 5, 43 and 31 go to the action screen. Every other category
						// goes to the settings screen.
						if (tmpInfo.getCategory() == 5 || tmpInfo.getCategory() == 43
								|| tmpInfo.getCategory() == 31) {

							ValtaBexApplication.MyLog("e", "myu", "socket buttonNext onClick");
							Intent intentModule = new Intent(AccountNewMainActivity.this,	AccountAccessoryActionActivity.class);
							// The module is handed to the next screen through a static field,
							// which has to be set before startActivityForResult.
							AccountAccessoryActionActivity.customInfo = tmpInfo;

							Bundle bundle = new Bundle();
							bundle.putString("cameraID", currentDeviceInfo.id);
							bundle.putString("password", password);
							bundle.putString("account", account);

							bundle.putLong("sensorID", tmpInfo.getID());
							bundle.putInt("channelID", tmpInfo.getChannel_id());
							bundle.putInt("category", tmpInfo.getCategory());

							intentModule.putExtras(bundle);
							// Request code 6789 is used for the action screen and 39850323 for the
							// settings screen, so the two results can be told apart.
							startActivityForResult(intentModule, 6789);

						}else
						{
					final AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
					AccountAccessoryListActivity.camInfo = tmpCameraMy;
					// The list screen gets the private listRFModule through its static field,
					// while the setting screen's record is looked up in list1.
					AccountAccessoryListActivity.list1 = listRFModule;
					final Intent intent = new Intent(
							AccountNewMainActivity.this,
							AccountAccessorySettingActivity.class);
					AccountAccessorySettingActivity.camInfo = currentDeviceInfo;
					final RFModuleCustomInfo tmpCustom = tmpInfo;
					AccountAccessorySettingActivity.customInfo = tmpCustom;
					AccountAccessorySettingActivity.info = null;

					// Looks up the full module record for this row by ID. There is no break, so if
					// several entries share the ID the last one is used.
					if (list1 != null) {
						ValtaBexApplication.MyLog(
								"e",
								"myu",
								"AccountAccessorySettingActivity list1.size() "
										+ list1.size());
						for (int i = 0; i < list1.size(); i++) {
							ValtaBexApplication
							.MyLog("e",
									"myu",
									"tmpInfo.getID() AccountAccessorySettingActivity list1.get(i).getID() "
											+ tmpCustom.getID()
											+ " "
											+ list1.get(i)
											.getID());
							if (tmpCustom.getID() == list1.get(i)
									.getID()) {
								AccountAccessorySettingActivity.info = list1
										.get(i);
								ValtaBexApplication
								.MyLog("e",
										"myu",
										"AccountAccessorySettingActivity.info "
												+ AccountAccessorySettingActivity.info);
							}
						}
					}
					Bundle bundle = new Bundle();
					bundle.putString("cameraID", currentDeviceInfo.id);
					bundle.putString("password", password);
					bundle.putString("account", account);

					intent.putExtras(bundle);

					final String cameraID = currentDeviceInfo.id;

					// If the cached list1 holds no record for this module, the list is fetched
					// from the server before the settings screen opens. Otherwise the screen opens
					// at once.
					if (AccountAccessorySettingActivity.info == null) {
						ValtaBexApplication.MyLog("e", "myu",
								"AccountAccessorySettingActivity.info null");

						// isProgress and the wait UI are set before the thread starts. Only the
						// runOnUiThread block below clears them again.
						isProgress = true;
						setUIToWait(true);

						Thread tmpThread = new Thread(new Runnable() {
							@SuppressWarnings("static-access")
							public void run() {

								// list1 is static and shared with the settings lookup, so it is
								// emptied before paging refills it.
								list1.clear();

								int totalModuleNum = -1;
								int offset = 0;
								int retValue;
								while(true){

									RFModuleListResponse tmpRes = new RFModuleListResponse();

									ValtaBexApplication.CheckmCamCtrlClient(account, password,	getApplicationContext());
									retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID, tmpRes, false, offset);
									// Retry loop shared by every request here. On -1113 or -1114
									// the client logs in again, and only retries the request if
									// that login returns 0. On -1117 it skips the login and
									// retries the request directly. Any other code ends the loop.
									// Nothing limits the number of rounds while these codes keep
									// coming back.
									while (retValue == -1113 || retValue == -1114 || retValue == -1117) {
										if (retValue == -1117) {
											retValue = 0;
										} else {
											ValtaBexApplication.CheckmCamCtrlClient(account,password, getApplicationContext());
											retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
										}
										if (retValue == 0) {
											ValtaBexApplication.CheckmCamCtrlClient(account,password, getApplicationContext());
											retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID, tmpRes, false, offset);
										}
									}
									// On -1112 or -1122 one more request is sent with offset -1.
									// Its result replaces retValue and decides whether paging
									// continues.
									if(retValue == -1112 || retValue == -1122){
										ValtaBexApplication.CheckmCamCtrlClient(account, password,	getApplicationContext());
										retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID, tmpRes, false, -1);
									}

									// The page is appended before retValue is checked. Modules
									// returned by a failing request still end up in list1.
									list1.addAll(tmpRes.getModule_list());

									ValtaBexApplication.MyLog("e",	"myu",	"RequestGetRFModuleList retValue " + retValue);

									if(retValue != 0){
										break;
									}

									// The total is taken only from the first page that returns 0.
									// A total of 0 ends paging at once, with list1 holding
									// whatever that page returned.
									if(totalModuleNum == -1){
										totalModuleNum = tmpRes.getTotal_number();
										ValtaBexApplication.MyLog("e",	"myu",	"RequestGetRFModuleList totalModuleNum " + totalModuleNum);
										if(totalModuleNum == 0){
											break;
										}
									}

									// A null module list leaves the offset unchanged, so the same
									// page is requested again on the next pass.
									if(tmpRes.getModule_list() == null){
										continue;
									}

									offset = offset + tmpRes.getModule_list().size();
									ValtaBexApplication.MyLog("e",	"myu",	"RequestGetRFModuleList offset " + offset);

									// Paging stops once the running offset reaches the total. For
									// example, with a total of 25 and pages of 10, the offset goes
									// 10, 20, 30, and the loop stops after the third page.
									if(offset >= totalModuleNum){
										break;
									}


								}

								ValtaBexApplication.MyLog("e", "myu",	"AccountAccessorySettingActivity.info null ret " + retValue);

								// The module lookup is only repeated when the last request
								// returned 0. Otherwise the settings screen opens with info still
								// null.
								if (retValue == 0) {
									ValtaBexApplication
									.MyLog("e",
											"myu",
											"AccountAccessorySettingActivity list1.size() "
													+ list1.size());
									for (int i = 0; i < list1.size(); i++) {
										ValtaBexApplication
										.MyLog("e",
												"myu",
												"tmpInfo.getID() AccountAccessorySettingActivity list1.get(i).getID() "
														+ tmpCustom.getID()
														+ " "
														+ list1.get(i)
														.getID());
										if (tmpCustom.getID() == list1
												.get(i).getID()) {
											AccountAccessorySettingActivity.info = list1
													.get(i);
											ValtaBexApplication
											.MyLog("e",
													"myu",
													"AccountAccessorySettingActivity.info "
															+ AccountAccessorySettingActivity.info);
										}
									}
								}

								// The wait state is cleared and the next screen is started on the
								// UI thread, after paging has finished, so the screen opens even
								// when every request failed.
								runOnUiThread(new Runnable() {
									public void run() {
										isProgress = false;
										setUIToWait(false);

										startActivityForResult(intent, 39850323);
									}
								});
							}
						});
						tmpThread.start();
					} else {
						startActivityForResult(intent, 39850323);
					}
							}
					}
				});

			}

			imageBattLow.setVisibility(View.GONE);
			// Only exception bit 0x02 is shown, as the low-battery icon. The loop stops at the
			// first entry for this module that has the bit set.
			for (int i = 0; i < listModuleException.size(); i++) {
				final MyModuleExcpetion tmpModuleExcpetion = listModuleException.get(i);
				if (tmpModuleExcpetion.moduleID == tmpInfo.getID()) {
					// 0x02: low voltage
					if ((tmpModuleExcpetion.exception & 0x02) > 0) {

						imageBattLow.setVisibility(View.VISIBLE);

						// Tapping the icon sends RequestClearModuleException with argument 101 for
						// this module. The result goes to the handler under its own message code.
						imageBattLow.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {

								ValtaBexApplication.MyLog("mlog", "myu", "imageBattLow click");
								isProgress = true;
								setUIToWait(true);

								Thread workThreadStatus = new Thread(new Runnable() {
									public void run() {

										Message msg = new Message();
										// requestSeq is static and incremented on each worker
										// thread. The handler receives it in arg2 to identify the
										// request.
										msg.arg2 = ++requestSeq;

										ValtaBexApplication.CheckmCamCtrlClient(
												account, password,
												getApplicationContext());

										ArrayList<String> l = new ArrayList<String>();
										int retValue = ValtaBexApplication.mCamCtrlClient
												.RequestClearModuleException(
														cameraShowAdvance,
														tmpRFInfo.getID(),
														101);

										while (retValue == -1113
												|| retValue == -1114
												|| retValue == -1117) {
											if (retValue == -1117) {
												retValue = 0;
											} else {
												ValtaBexApplication
												.CheckmCamCtrlClient(
														account,
														password,
														getApplicationContext());
												retValue = ValtaBexApplication.mCamCtrlClient
														.RequestLogin(account,
																password,
																SystemParameterUtil
																.getCountry(getApplicationContext()));
											}
											if (retValue == 0) {
												ValtaBexApplication
												.CheckmCamCtrlClient(
														account,
														password,
														getApplicationContext());

												retValue = ValtaBexApplication.mCamCtrlClient
														.RequestClearModuleException(
																cameraShowAdvance,
																tmpRFInfo.getID(),
																101);

											}
										}

										msg.what = 884433221;
										msg.arg1 = retValue;
										msg.obj = tmpInfo.getID();
										handler.sendMessage(msg);

									}
								});
								workThreadStatus.start();

							}
						});

						break;
					}

				}
			}

			int armPlanExist = 0;
			int armLastWeekDay = -1;
			String armLastTime = "";
			int armLastDiffMinutes = 0;

			Calendar ca = Calendar.getInstance();
			// DAY_OF_WEEK runs from 1 to 7 starting on Sunday, so subtracting 1 gives 0 for Sunday
			// through 6 for Saturday. This matches the character positions of the weekday string
			// below.
			int tmpWeekDay = ca.get(Calendar.DAY_OF_WEEK) - 1; // starting
			// from
			// 0 for Sunday
			int tmpMinutes = ca.get(Calendar.MINUTE);
			int tmpHour = ca.get(Calendar.HOUR_OF_DAY);

			// Zero-padded HHMM. For example, 9:05 becomes "0905". This makes plain string
			// comparison against a plan time in the same four-digit form order correctly by time.
			String tmpHHMM = String.format("%02d%02d", tmpHour, tmpMinutes);

			ValtaBexApplication.MyLog("e", "myu", "armPlanExist tmpWeekday tmpHHMM "
					+ tmpWeekDay + " " + tmpHHMM);

			final TextView textPlan = (TextView) view.findViewById(R.id.textView5);
			textPlan.setVisibility(View.GONE);

			// only the first plan entry is evaluated
			if (listSensorAlarmPlan.size() > 0
					&& listSensorAlarmPlan.get(0).plans.size() > 0) {
				int i = 0;

						String tmpText = "";

						for (int j = 0; j < listSensorAlarmPlan.get(i).plans
								.size(); j++) {

							if (listSensorAlarmPlan.get(i).plans.get(j).module_id == tmpInfo
									.getID()) {

								if (listSensorAlarmPlan.get(i).plans.get(j)
										.getPlanState() == 1) {

									ValtaBexApplication
									.MyLog("e",
											"myu",
											"armPlanExist plan day time "
													+ listSensorAlarmPlan
													.get(i).plans
													.get(j)
													.getWeekDay()
													+ " "
													+ listSensorAlarmPlan
													.get(i).plans
													.get(j)
													.getTime()
													+ " "
													+ listSensorAlarmPlan
													.get(i).plans
													.get(j)
													.getOnOff());

									// The weekday value is an integer with digits 0 or 1, padded
									// to seven characters so that index 0 is Sunday and index 6 is
									// Saturday. For example, 101 becomes "0000101", which marks
									// Thursday and Saturday.
									String tmpWD41 = String
											.format("%07d",
													listSensorAlarmPlan.get(i).plans
													.get(j).getWeekDay());

									// The first matching plan searches backwards from now across
									// the whole week for the latest day on which it fired.
									if (armLastWeekDay == -1) {// no last armed,
										// process all
										// weeks

										int forTest = tmpWeekDay;

										// If the plan's time is still later today, today's trigger
										// has not fired yet, so the search starts from yesterday.
										// Sunday (0) wraps round to Saturday (6).
										if ((tmpHHMM.compareTo(listSensorAlarmPlan
												.get(i).plans.get(j)
												.getTime())) < 0) {
											forTest = tmpWeekDay - 1;// yesterday
											if (forTest < 0) {
												forTest = 6; // Saturday
											}
											armLastDiffMinutes = 24 * 60;
										}

										// Checks at most 7 days, going backwards, and stops at the
										// first day whose bit is set. That day, the plan's time
										// and its on/off value become the current "last" event.
										for (int k = 7; k > 0; k--) {

											if (tmpWD41.charAt(forTest) == '1') {
												armLastWeekDay = forTest;
												armLastTime = listSensorAlarmPlan
														.get(i).plans.get(j)
														.getTime();
												armPlanExist = listSensorAlarmPlan
														.get(i).plans.get(j)
														.getOnOff();
														ValtaBexApplication
														.MyLog("e",
																"myu",
																"armPlanExist last "
																		+ armLastWeekDay
																		+ " "
																		+ armLastTime
																		+ " "
																		+ armPlanExist);

														break;
											}
											forTest--;
											if (forTest < 0) {
												forTest = 6; // Saturday
											}
											armLastDiffMinutes += 24 * 60;

										}

									} else {// process present week

										int forTest = tmpWeekDay;

										if ((tmpHHMM.compareTo(listSensorAlarmPlan
												.get(i).plans.get(j)
												.getTime())) < 0) {
											forTest = tmpWeekDay - 1;
											if (forTest < 0) {
												forTest = 6; // Saturday
											}
										}

										// count back
										int countBack = forTest-armLastWeekDay + 1;
										if (countBack < 0) {
											countBack += 7;
										}
										ValtaBexApplication
										.MyLog("e", "myu",
												"armPlanExist count "
														+ countBack);

										for (int k = countBack; k > 0; k--) {
											if (tmpWD41.charAt(forTest) == '1') {
												// On the last day checked, which is the day of the
												// event already found, this plan only replaces that
												// event if its time is later. On any earlier day
												// checked, which is more recent, it replaces the
												// event outright.
												if (k == 1) {
													if ((armLastTime.compareTo(listSensorAlarmPlan
															.get(i).plans.get(j)
															.getTime())) < 0) {
														armLastWeekDay = forTest;
														armLastTime = listSensorAlarmPlan
																.get(i).plans
																.get(j)
																.getTime();
														armPlanExist = listSensorAlarmPlan
																.get(i).plans
																.get(j)
																.getOnOff();
																ValtaBexApplication
																.MyLog("e",
																		"myu",
																		"armPlanExist last "
																				+ armLastWeekDay
																				+ " "
																				+ armLastTime
																				+ " "
																				+ armPlanExist);
													}

												} else {
													armLastWeekDay = forTest;
													armLastTime = listSensorAlarmPlan
															.get(i).plans.get(j)
															.getTime();
													armPlanExist = listSensorAlarmPlan
															.get(i).plans.get(j)
															.getOnOff();
															ValtaBexApplication
															.MyLog("e",
																	"myu",
																	"armPlanExist last "
																			+ armLastWeekDay
																			+ " "
																			+ armLastTime
																			+ " "
																			+ armPlanExist);
												}
												break;

											}

											forTest--;
											if (forTest < 0) {
												forTest = 6; // Saturday
											}
										}

									}

									// On/off 1 is labelled as arm and 0 as disarm. Any other value
									// adds no label.
									String onoffText = "";
									if (listSensorAlarmPlan.get(i).plans
											.get(j).getOnOff() == 1) {
										onoffText = getString(R.string.my_arm_plan);
									} else if (listSensorAlarmPlan.get(i).plans
											.get(j).getOnOff() == 0) {
										onoffText = getString(R.string.my_disarm_plan);
									}

									// Plan times are "HHMM" strings, shown as "HH:MM". For
									// example, "2130" becomes "21:30". A time shorter than four
									// characters would make substring throw.
									tmpText += listSensorAlarmPlan.get(i).plans
											.get(j).getTime().substring(0, 2)
											+ ":"
											+ listSensorAlarmPlan.get(i).plans
											.get(j).getTime()
											.substring(2, 4)
											+ " " + onoffText + " ";

									String tmpWD = String.format("%07d",
											listSensorAlarmPlan.get(i).plans
											.get(j).getWeekDay());

									if (tmpWD.charAt(0) == '1') {
										tmpText += getString(R.string.my_sun)
												+ " ";
									}
									if (tmpWD.charAt(1) == '1') {
										tmpText += getString(R.string.my_mon)
												+ " ";
									}
									if (tmpWD.charAt(2) == '1') {
										tmpText += getString(R.string.my_tue)
												+ " ";
									}
									if (tmpWD.charAt(3) == '1') {
										tmpText += getString(R.string.my_wed)
												+ " ";
									}
									if (tmpWD.charAt(4) == '1') {
										tmpText += getString(R.string.my_thu)
												+ " ";
									}
									if (tmpWD.charAt(5) == '1') {
										tmpText += getString(R.string.my_fri)
												+ " ";
									}
									if (tmpWD.charAt(6) == '1') {
										tmpText += getString(R.string.my_sat)
												+ " ";
									}
									tmpText += "\r\n";

								}
							}
						}

						// Plan text is only shown when at least one plan for this module produced
						// a line. Otherwise it stays hidden from the reset above.
						textPlan.setText(tmpText);

						if(tmpText.length() > 0){
							ValtaBexApplication.MyLog("mlog", "myu", "getView textPlan.setVisibility " + tmpInfo.getID());
							textPlan.setVisibility(View.VISIBLE);
						}
			}

			TextView textZone = (TextView) view.findViewById(R.id.textView219);
			textZone.setVisibility(View.GONE);

			ImageButton imageButton1 = (ImageButton) view.findViewById(R.id.imageButton1);
			imageButton1.setVisibility(View.GONE);

			final CheckBox checkEnable = (CheckBox) view.findViewById(R.id.checkBox1);
			checkEnable.setVisibility(View.GONE);

			textStatus.setText("");

			final TextView textEnable = (TextView) view.findViewById(R.id.textView4);
			textEnable.setVisibility(View.GONE);
			final ProgressBar progressRefresh = (ProgressBar) view.findViewById(R.id.progressBar1);
			progressRefresh.setVisibility(View.GONE);
			final Button buttonRefresh = (Button) view.findViewById(R.id.button3);
			buttonRefresh.setVisibility(View.GONE);
			// Clears a refresh handler that a recycled row may still hold from its previous
			// module.
			buttonRefresh.setOnClickListener(null);

			ValtaBexApplication.MyLog("mlog", "myu", "loadingStatus " + loadingStatus + " " + tmpRFInfo);

			// loadingStatus 1 shows only the spinner. Status 2 offers a refresh that reloads the
			// list through GetModuleList(2). Otherwise the row is drawn from tmpRFInfo when that
			// is set, and if it is not, a per-row refresh is offered.
			if (loadingStatus == 1) {
				progressRefresh.setVisibility(View.VISIBLE);
			} else if (loadingStatus == 2) {
				progressRefresh.setVisibility(View.GONE);
				checkEnable.setVisibility(View.GONE);
				textStatus.setText("");
				buttonRefresh.setVisibility(View.VISIBLE);
				buttonRefresh.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						buttonRefresh.setVisibility(View.GONE);
						progressRefresh.setVisibility(View.VISIBLE);

						GetModuleList(2);

					}
				});
			} else if (tmpRFInfo != null) {

				if (isDisableUnsupportedFunction == 1) {
					if(tmpRFInfo.getAlarmVoice() == 1){
						imageIconAlarmSound.setVisibility(View.VISIBLE);
					}
					ValtaBexApplication.MyLog("mlog", "myu", "tmpRFInfo.getDelay() " + tmpRFInfo.getID() + " " + tmpRFInfo.getDelay());
					if(tmpRFInfo.getDelay() == 1){
						imageIconAlarmDelay.setVisibility(View.VISIBLE);
					}
					if(tmpRFInfo.getPlan() == 1){
						imageIconAlarmPlan.setVisibility(View.VISIBLE);
					}
				}

				checkEnable.setVisibility(View.VISIBLE);
				ValtaBexApplication.MyLog("mlog", "myu", "tmpRFInfo getEnable "+ tmpRFInfo.getEnable());

				// Categories 5, 31 and 43 use the on/off state with the on/off checkbox style. All
				// other categories use the enable state with the switch style.
				if (tmpRFInfo.getCategory() == 5 ||  tmpRFInfo.getCategory() == 31
						|| tmpRFInfo.getCategory() == 43) {
					checkEnable.setButtonDrawable(R.drawable.account_checkbox_onoff);
					if(tmpRFInfo.getOnOff() == 1)
					{
						checkEnable.setChecked(true);
						textStatus.setText(R.string.my_enabled_on);
					}else if(tmpRFInfo.getOnOff() == 0){
						checkEnable.setChecked(false);
						textStatus.setText(R.string.my_disabled_off);
					}else{ // all status unknown
						checkEnable.setVisibility(View.INVISIBLE);
						textStatus.setText("");
						buttonRefresh.setVisibility(View.VISIBLE);

						buttonRefresh.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								buttonRefresh.setVisibility(View.GONE);
								progressRefresh.setVisibility(View.VISIBLE);

								isProgress = true;
								setUIToWait(true);

								Thread workThreadStatus = new Thread(new Runnable() {
									public void run() {

										Message msg = new Message();
										msg.arg2 = ++requestSeq;

										ValtaBexApplication.CheckmCamCtrlClient(
												account, password,
												getApplicationContext());

										ArrayList<String> l = new ArrayList<String>();
										int retValue = ValtaBexApplication.mCamCtrlClient
												.RequestGetRFModuleStatus(
														cameraShowAdvance,
														tmpRFInfo.getID(),
														l);

										while (retValue == -1113
												|| retValue == -1114
												|| retValue == -1117) {
											if (retValue == -1117) {
												retValue = 0;
											} else {
												ValtaBexApplication
												.CheckmCamCtrlClient(
														account,
														password,
														getApplicationContext());
												retValue = ValtaBexApplication.mCamCtrlClient
														.RequestLogin(account,
																password,
																SystemParameterUtil
																.getCountry(getApplicationContext()));
											}
											if (retValue == 0) {
												ValtaBexApplication
												.CheckmCamCtrlClient(
														account,
														password,
														getApplicationContext());

												retValue = ValtaBexApplication.mCamCtrlClient
														.RequestGetRFModuleStatus(
																cameraShowAdvance,
																tmpRFInfo.getID(),
																l);

											}
										}
										int onoff = -999;

										ValtaBexApplication
										.MyLog("e",
												"myu",
												"RequestGetRFModuleStatus retValue "
														+ retValue);

										ValtaBexApplication
										.MyLog("e",
												"myu",
												"RequestGetRFModuleStatus l "
														+ l.size());

										// Only the first entry returned is parsed, reading its
										// "switch" key. If nothing came back, or the JSON is
										// malformed or has no such key, onoff stays at -999 and
										// the third message code is sent.
										if (l.size() > 0) {
											ValtaBexApplication
											.MyLog("e",
													"myu",
													"RequestGetRFModuleStatus l "
															+ l.get(0));
											String jsonString = l.get(0);
											try {
												JSONObject jObject = new JSONObject(
														jsonString);

												onoff = jObject
														.getInt("switch");
												// 0：代表关
												// 1：代表开
											} catch (JSONException e1) {

												e1.printStackTrace();
											}
										}
										// Each of the three outcomes is sent with a different
										// message code, carrying retValue in arg1 and the module
										// ID in obj.
										if (onoff == 0)
										{
											msg.what = 3003646;
											msg.arg1 = retValue;
											msg.obj = tmpInfo.getID();
											handler.sendMessage(msg);
										} else if (onoff == 1)
										{
											msg.what = 3002234;
											msg.arg1 = retValue;
											msg.obj = tmpInfo.getID();
											handler.sendMessage(msg);
										} else {
											msg.what = 34767683;
											msg.arg1 = retValue;
											msg.obj = tmpInfo.getID();
											handler.sendMessage(msg);
										}
									}
								});
								workThreadStatus.start();

							}
						});
					}
				} else {
					checkEnable.setButtonDrawable(R.drawable.account_checkbox_switch_y);
					if (tmpRFInfo.getEnable() != 0) {
						checkEnable.setEnabled(true);
						checkEnable.setChecked(true);

						if (isDisableUnsupportedFunction == 1) {
							textZone.setText("防区" + tmpRFInfo.getChannel() + " ");
							textZone.setVisibility(View.VISIBLE);
							textStatus.setText(getString(R.string.my_enabled));
							textStatus.setTextColor(getResources().getColor(R.color.color_new_main_top_yellow));
						} else {
							textStatus.setText(R.string.my_enabled);
						}
						textEnable.setVisibility(View.GONE);

					} else {
						checkEnable.setEnabled(true);
						checkEnable.setChecked(false);

						if (isDisableUnsupportedFunction == 1) {
							textZone.setText("防区" + tmpRFInfo.getChannel() + " ");
							textZone.setVisibility(View.VISIBLE);
							textStatus.setText(getString(R.string.my_disabled));
							textStatus.setTextColor(Color.GRAY);
						} else {
							textStatus.setText(R.string.my_disabled);
						}
						textEnable.setVisibility(View.GONE);

					}

					{

						if (tmpRFInfo.getEnable() == 2) {
							textPlan.setVisibility(View.GONE);

							checkEnable.setEnabled(false);
							checkEnable.setVisibility(View.GONE);

							if (isDisableUnsupportedFunction == 1) {
								textZone.setText("防区" + tmpRFInfo.getChannel() + " ");
								textZone.setVisibility(View.VISIBLE);
								textStatus.setText(getString(R.string.my_enabled));
								textStatus.setTextColor(getResources().getColor(R.color.color_new_main_top_yellow));
							} else {
								textStatus.setText(R.string.my_enabled);
							}
							textEnable.setVisibility(View.VISIBLE);
							textEnable.setText(R.string.my_always_enabled);
							textEnable.setBackgroundResource(R.drawable.account_icon_button_yellow);
							if (isDisableUnsupportedFunction == 1)
								layoutHideFunc.setVisibility(View.GONE);
						}
						if (tmpRFInfo.getEnable() == 3) {

							textPlan.setVisibility(View.GONE);

							checkEnable.setEnabled(false);
							checkEnable.setVisibility(View.GONE);

							if (isDisableUnsupportedFunction == 1) {
								textZone.setText("防区" + tmpRFInfo.getChannel() + " ");
								textZone.setVisibility(View.VISIBLE);
								textStatus.setText(getString(R.string.my_disabled));
								textStatus.setTextColor(Color.GRAY);
							} else {
								textStatus.setText(R.string.my_disabled);
							}
							textEnable.setVisibility(View.VISIBLE);
							textEnable.setText(R.string.my_always_disabled);
							textEnable.setBackgroundResource(R.drawable.account_icon_button_gray);
							if (isDisableUnsupportedFunction == 1)
								layoutHideFunc.setVisibility(View.GONE);
						}
						if (isDisableUnsupportedFunction == 1)
							if (tmpRFInfo.getDelay() == 1) {
								textPlan.setVisibility(View.GONE);

								checkEnable.setEnabled(false);
								checkEnable.setVisibility(View.GONE);

								textEnable.setVisibility(View.VISIBLE);
								textEnable.setText("延时");
								textEnable
								.setBackgroundResource(R.drawable.account_icon_button_yellow);
								layoutHideFunc.setVisibility(View.GONE);
							}
					}
				}

				// A final copy is taken so the listener can read it. A value of 1 means the most
				// recent plan event for this module was an arm (on/off 1).
				final int armPlanExist_ = armPlanExist;

				checkEnable
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							final CompoundButton buttonView,
							final boolean isChecked) {

						// With the flag set, toggling sends no request. The checkbox keeps
						// whatever state the user gave it.
						if (isDisableUnsupportedFunction == 1) {
							ValtaBexApplication.MyLog("mlog", "myu", "disable arm disarm function isDisableUnsupportedFunction");
							return;
						}

						ValtaBexApplication
						.MyLog("e",
								"myu",
								"armPlanExist_ isChecked "
										+ armPlanExist_
										+ " "
										+ isChecked);

						// Unchecking while the last plan event was an arm asks for confirmation
						// first. Cancel puts the check mark back, and only confirm sends the
						// request.
						if (armPlanExist_ == 1
								&& isChecked == false) {

							final Dialog dialogViewTmp = new Dialog(
									AccountNewMainActivity.this,
									android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							// remove Title Bar
							dialogViewTmp
							.requestWindowFeature(Window.FEATURE_NO_TITLE);
							// inflate layout
							dialogViewTmp.setContentView(R.layout.account_dialog_yes_no);
							dialogViewTmp.setCancelable(false);

							// get layout's control
							TextView textView = (TextView) dialogViewTmp
									.findViewById(R.id.textView2);
							Button buttonCancel = (Button) dialogViewTmp
									.findViewById(R.id.button1);
							Button buttonConfirm = (Button) dialogViewTmp
									.findViewById(R.id.button2);

							textView.setText(R.string.my_disarm_planed);


							buttonCancel
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialogViewTmp.dismiss();

									buttonView.setChecked(true);

								}
							});
							buttonConfirm
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialogViewTmp.dismiss();

									checkEnable.setVisibility(View.GONE);
									progressRefresh
									.setVisibility(View.VISIBLE);

									isProgress = true;
									setUIToWait(true);

									final Thread workThread = new Thread(
											new Runnable() {
												public void run() {

													Message msg = new Message();	msg.arg2 = ++requestSeq;

													int tmpONOff = 0;
													int tmpEnable = 0;

													// On/off categories send the new state in tmpONOff
													// and leave tmpEnable at 0. Other categories do the
													// reverse.
													if (tmpRFInfo
															.getCategory() == 5
															|| tmpRFInfo
															.getCategory() == 31
															|| tmpRFInfo
															.getCategory() == 43) {
														if (isChecked) {
															tmpONOff = 1;
														}
													} else {
														if (isChecked) {
															tmpEnable = 1;
														}

													}

													ArrayList<String> ids = new ArrayList<String>();
													// The module ID is sent in decimal as a single-item
													// list.
													ids.add(""	+ tmpInfo.getID());


													ValtaBexApplication
													.CheckmCamCtrlClient(
															account,
															password,
															getApplicationContext());

													int retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance,ids, tmpEnable, tmpONOff);

													while (retValue == -1113
															|| retValue == -1114
															|| retValue == -1117) {
														if (retValue == -1117) {
															retValue = 0;
														} else {
															ValtaBexApplication
															.CheckmCamCtrlClient(
																	account,
																	password,
																	getApplicationContext());

															retValue = ValtaBexApplication.mCamCtrlClient
																	.RequestLogin(
																			account,
																			password,
																			SystemParameterUtil
																			.getCountry(getApplicationContext()));
														}
														if (retValue == 0) {

															ValtaBexApplication
															.CheckmCamCtrlClient(
																	account,
																	password,
																	getApplicationContext());

															retValue = ValtaBexApplication.mCamCtrlClient
																	.RequestCtrlRFModule(
																			cameraShowAdvance,
																			ids,
																			tmpEnable,
																			tmpONOff);
														}
													}

													// The message code depends on both the direction
													// (checked or unchecked) and whether the module is
													// an on/off category. This gives the handler four
													// distinct cases, all with retValue in arg1.
													if (isChecked) {
														if (tmpRFInfo
																.getCategory() == 5
																|| tmpRFInfo
																.getCategory() == 31
																|| tmpRFInfo
																.getCategory() == 43) {
															msg.what = 3002234;
														} else {
															msg.what = 3002;			}

													} else {
														if (tmpRFInfo
																.getCategory() == 5
																|| tmpRFInfo
																.getCategory() == 31
																|| tmpRFInfo
																.getCategory() == 43) {
															msg.what = 3003646;
														} else {
															msg.what = 3003;
														}

													}
													msg.arg1 = retValue;
													msg.obj = tmpInfo.getID();
													handler.sendMessage(msg);

												}
											});
									workThread.start();

								}
							});

							dialogViewTmp.show();

						} else {
							checkEnable.setVisibility(View.GONE);
							progressRefresh.setVisibility(View.VISIBLE);

							isProgress = true;
							setUIToWait(true);

							final Thread workThread = new Thread(new Runnable() {
								public void run() {

									Message msg = new Message();
									msg.arg2 = ++requestSeq;

									int tmpONOff = 0;
									int tmpEnable = 0;

									if (tmpRFInfo != null
											&& (tmpRFInfo.getCategory() == 5
											|| tmpRFInfo.getCategory() == 31
											|| tmpRFInfo.getCategory() == 43)) {
										if (isChecked) {
											tmpONOff = 1;
										}
									} else {
										if (isChecked) {
											tmpEnable = 1;
										}

									}

									ArrayList<String> ids = new ArrayList<String>();
									ids.add("" + tmpInfo.getID());

									ValtaBexApplication.CheckmCamCtrlClient(
											account, password,
											getApplicationContext());
									int retValue = ValtaBexApplication.mCamCtrlClient
											.RequestCtrlRFModule(
													cameraShowAdvance,
													ids,
													tmpEnable,
													tmpONOff);

									while (retValue == -1113
											|| retValue == -1114
											|| retValue == -1117) {
										if (retValue == -1117) {
											retValue = 0;
										} else {

											ValtaBexApplication
											.CheckmCamCtrlClient(
													account,
													password,
													getApplicationContext());
											retValue = ValtaBexApplication.mCamCtrlClient
													.RequestLogin(
															account,
															password,
															SystemParameterUtil
															.getCountry(getApplicationContext()));
										}
										if (retValue == 0) {

											ValtaBexApplication
											.CheckmCamCtrlClient(
													account,
													password,
													getApplicationContext());

											retValue = ValtaBexApplication.mCamCtrlClient
													.RequestCtrlRFModule(
															cameraShowAdvance,
															ids,
															tmpEnable,
															tmpONOff);
										}
									}

									if (isChecked) {
										if (tmpRFInfo
												.getCategory() == 5
												|| tmpRFInfo
												.getCategory() == 31
												|| tmpRFInfo
												.getCategory() == 43) {
											msg.what = 3002234;
										} else {
											msg.what = 3002;}
									} else {
										if (tmpRFInfo
												.getCategory() == 5
												|| tmpRFInfo
												.getCategory() == 31
												|| tmpRFInfo
												.getCategory() == 43) {
											msg.what = 3003646;
										} else {
											msg.what = 3003;
										}

									}
									msg.arg1 = retValue;
									msg.obj = tmpInfo.getID();
									handler.sendMessage(msg);
								}
							});
							workThread.start();
						}
					}
				});
			} else {
				// With no module info and not loading, only a refresh is offered. On/off
				// categories ask the device for its status, and any other category reloads the
				// whole list through GetModuleList(0).
				buttonRefresh.setVisibility(View.VISIBLE);
				if(tmpInfo != null && (tmpInfo.getCategory() == 5 || tmpInfo.getCategory() == 31
						|| tmpInfo.getCategory() == 43)){

					buttonRefresh.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if(tmpInfo != null){
								buttonRefresh.setVisibility(View.GONE);
								progressRefresh.setVisibility(View.VISIBLE);
								isProgress = true;
								setUIToWait(true);

								Thread workThreadStatus = new Thread(new Runnable() {
									public void run() {
										Message msg = new Message();
										msg.arg2 = ++requestSeq;
										ValtaBexApplication.CheckmCamCtrlClient(account, password,	getApplicationContext());
										ArrayList<String> l = new ArrayList<String>();
										int retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleStatus(cameraShowAdvance,	tmpInfo.getID(),l);
										while (retValue == -1113 || retValue == -1114	|| retValue == -1117) {
											if (retValue == -1117) {
												retValue = 0;
											} else {
												ValtaBexApplication.CheckmCamCtrlClient(account,password, getApplicationContext());
												retValue = ValtaBexApplication.mCamCtrlClient	.RequestLogin(account, password,SystemParameterUtil	.getCountry(getApplicationContext()));
											}
											if (retValue == 0) {
												ValtaBexApplication.CheckmCamCtrlClient(account,password, getApplicationContext());
												retValue = ValtaBexApplication.mCamCtrlClient	.RequestGetRFModuleStatus(cameraShowAdvance,tmpInfo.getID(),	l);
											}
										}
										int onoff = -999;
										ValtaBexApplication.MyLog("e", "myu","RequestGetRFModuleStatus retValue " + retValue);
										ValtaBexApplication.MyLog("e", "myu","RequestGetRFModuleStatus l "+ l.size());
										if (l.size() > 0) {
											ValtaBexApplication
											.MyLog("e",	"myu",	"RequestGetRFModuleStatus l " 	+ l.get(0));
											String jsonString = l.get(0);
											try {
												JSONObject jObject = new JSONObject(jsonString);
												onoff = jObject.getInt("switch");
											} catch (JSONException e1) {
												e1.printStackTrace();
											}
										}
										if (onoff == 0)
										{
											msg.what = 3003646;
											msg.arg1 = retValue;
											msg.obj = tmpInfo.getID();
											handler.sendMessage(msg);
										} else if (onoff == 1)
										{
											msg.what = 3002234;
											msg.arg1 = retValue;
											msg.obj = tmpInfo.getID();
											handler.sendMessage(msg);
										} else {
											msg.what = 34767683;
											msg.arg1 = retValue;
											msg.obj = tmpInfo.getID();
											handler.sendMessage(msg);
										}
									}
								});
								workThreadStatus.start();
							}
						}
					});
				}else{
					buttonRefresh.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							buttonRefresh.setVisibility(View.GONE);
							progressRefresh.setVisibility(View.VISIBLE);

							GetModuleList(0);

						}
					});
				}
			}

			final ImageView image1 = (ImageView) view
					.findViewById(R.id.imageView1);

			final TextView text1 = (TextView) view.findViewById(R.id.textView1);// alarmZone
			// Name
			final TextView text2 = (TextView) view.findViewById(R.id.textView2); // sensor
			// Name
			final TextView text3 = (TextView) view.findViewById(R.id.textView3); // moduleID

			text2.setVisibility(View.GONE);

			LinearLayout layoutModuleID = (LinearLayout) view
					.findViewById(R.id.layoutModuleID);
			layoutModuleID.setVisibility(View.GONE);

			TextView textClickToConfig = (TextView) view.findViewById(R.id.textView145);
			TextView textClickToSetSensor = (TextView) view.findViewById(R.id.textView221);

			textStatus.setVisibility(View.VISIBLE);
			textClickToConfig.setVisibility(View.VISIBLE);
			textClickToSetSensor.setVisibility(View.GONE);

			// A device type other than 0 hides the "click to configure" link, though its listener
			// is still attached below.
			if(currentDeviceInfo != null && currentDeviceInfo.type != 0){
				textClickToConfig.setVisibility(View.GONE);
			}

			textClickToConfig.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {


					if (tmpInfo.getCategory() == 5 || tmpInfo.getCategory() == 43
							|| tmpInfo.getCategory() == 31) {

						ValtaBexApplication.MyLog("e", "myu", "socket buttonNext onClick");
						Intent intentModule = new Intent(AccountNewMainActivity.this,	AccountAccessoryActionActivity.class);
						AccountAccessoryActionActivity.customInfo = tmpInfo;

						Bundle bundle = new Bundle();
						bundle.putString("cameraID", currentDeviceInfo.id);
						bundle.putString("password", password);
						bundle.putString("account", account);

						bundle.putLong("sensorID", tmpInfo.getID());
						bundle.putInt("channelID", tmpInfo.getChannel_id());
						bundle.putInt("category", tmpInfo.getCategory());

						intentModule.putExtras(bundle);
						startActivityForResult(intentModule, 6789);

					}else{
						final AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
						AccountAccessoryListActivity.camInfo = tmpCameraMy;
						AccountAccessoryListActivity.list1 = listRFModule;
						final Intent intent = new Intent(
								AccountNewMainActivity.this,
								AccountAccessorySettingActivity.class);
						AccountAccessorySettingActivity.camInfo = currentDeviceInfo;
						final RFModuleCustomInfo tmpCustom = tmpInfo;
						AccountAccessorySettingActivity.customInfo = tmpCustom;
						AccountAccessorySettingActivity.info = null;
						if (list1 != null) {
							ValtaBexApplication
							.MyLog("e",
									"myu",
									"AccountAccessorySettingActivity list1.size() "
											+ list1.size());
							for (int i = 0; i < list1.size(); i++) {
								ValtaBexApplication
								.MyLog("e",
										"myu",
										"tmpInfo.getID() AccountAccessorySettingActivity list1.get(i).getID() "
												+ tmpCustom.getID()
												+ " "
												+ list1.get(i)
												.getID());
								if (tmpCustom.getID() == list1.get(i)
										.getID()) {
									AccountAccessorySettingActivity.info = list1
											.get(i);
									ValtaBexApplication
									.MyLog("e",
											"myu",
											"AccountAccessorySettingActivity.info "
													+ AccountAccessorySettingActivity.info);
								}
							}
						}
						Bundle bundle = new Bundle();
						bundle.putString("cameraID", currentDeviceInfo.id);
						bundle.putString("password", password);
						bundle.putString("account", account);

						intent.putExtras(bundle);

						final String cameraID = currentDeviceInfo.id;

						if (AccountAccessorySettingActivity.info == null) {
							ValtaBexApplication.MyLog("e", "myu",
									"AccountAccessorySettingActivity.info null");


							isProgress = true;
							setUIToWait(true);


							Thread tmpThread = new Thread(new Runnable() {
								@SuppressWarnings("static-access")
								public void run() {
									list1.clear();


									int totalModuleNum = -1;
									int offset = 0;
									int retValue;
									while(true){

										RFModuleListResponse tmpRes = new RFModuleListResponse();

										ValtaBexApplication.CheckmCamCtrlClient(account, password,	getApplicationContext());
										retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID, tmpRes, false, offset);
										while (retValue == -1113 || retValue == -1114 || retValue == -1117) {
											if (retValue == -1117) {
												retValue = 0;
											} else {
												ValtaBexApplication.CheckmCamCtrlClient(account,password, getApplicationContext());
												retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
											}
											if (retValue == 0) {
												ValtaBexApplication.CheckmCamCtrlClient(account,password, getApplicationContext());
												retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID, tmpRes, false, offset);
											}
										}
										if(retValue == -1112 || retValue == -1122){
											ValtaBexApplication.CheckmCamCtrlClient(account, password,	getApplicationContext());
											retValue = ValtaBexApplication.mCamCtrlClient.RequestGetRFModuleList(cameraID, tmpRes, false, -1);
										}
										list1.addAll(tmpRes.getModule_list());
										ValtaBexApplication.MyLog("e",	"myu",	"RequestGetRFModuleList retValue " + retValue);

										if(retValue != 0){
											break;
										}

										if(totalModuleNum == -1){
											totalModuleNum = tmpRes.getTotal_number();
											ValtaBexApplication.MyLog("e",	"myu",	"RequestGetRFModuleList totalModuleNum " + totalModuleNum);
											if(totalModuleNum == 0){
												break;
											}
										}

										if(tmpRes.getModule_list() == null){
											continue;
										}

										offset = offset + tmpRes.getModule_list().size();
										ValtaBexApplication.MyLog("e",	"myu",	"RequestGetRFModuleList offset " + offset);

										if(offset >= totalModuleNum){
											break;
										}


									}

									ValtaBexApplication.MyLog("e", "myu",	"AccountAccessorySettingActivity.info null ret " + retValue);

									if (retValue == 0) {
										ValtaBexApplication
										.MyLog("e",
												"myu",
												"AccountAccessorySettingActivity list1.size() "
														+ list1.size());
										for (int i = 0; i < list1.size(); i++) {
											ValtaBexApplication
											.MyLog("e",
													"myu",
													"tmpInfo.getID() AccountAccessorySettingActivity list1.get(i).getID() "
															+ tmpCustom.getID()
															+ " "
															+ list1.get(i)
															.getID());
											if (tmpCustom.getID() == list1
													.get(i).getID()) {
												AccountAccessorySettingActivity.info = list1
														.get(i);
												ValtaBexApplication
												.MyLog("e",
														"myu",
														"AccountAccessorySettingActivity.info "
																+ AccountAccessorySettingActivity.info);
											}
										}
									}

									runOnUiThread(new Runnable() {
										public void run() {
											isProgress = false;
											setUIToWait(false);

											startActivityForResult(intent, 39850323);
										}
									});
								}
							});
							tmpThread.start();
						} else {
							startActivityForResult(intent, 39850323);
						}
					}
				}
			});

			text1.setText(getString(R.string.my_alarm_zone) + " " + tmpInfo.getChannel_id()+ " " + tmpInfo.getChannel_title().trim());

			ValtaBexApplication.MyLog("mlog", "myu", "tmpInfo.getModel() " + tmpInfo.getModel());
			// Each model code selects a preloaded bitmap. An unmatched model sets no image here.
			// ST00 uses a bundled drawable and marks the row as an unknown sensor.
			if (tmpInfo.getModel().equals("ST01")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST01);
			} else if (tmpInfo.getModel().equals("ST11")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST11);
			} else if (tmpInfo.getModel().equals("ST03")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST03);
			} else if (tmpInfo.getModel().equals("ST04")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST04);
			} else if (tmpInfo.getModel().equals("ST83")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST83);
			} else if (tmpInfo.getModel().equals("ST13")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST13);
			} else if (tmpInfo.getModel().equals("ST23")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST23);
			} else if (tmpInfo.getModel().equals("ST24")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST24);
			} else if (tmpInfo.getModel().equals("ST12")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST12);
			} else if (tmpInfo.getModel().equals("ST21")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST21);
			} else if (tmpInfo.getModel().equals("ST22")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST22);
			} else if (tmpInfo.getModel().equals("ST31")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST31);
			} else if (tmpInfo.getModel().equals("ST81")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST81);
			} else if (tmpInfo.getModel().equals("ST82")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST82);
			} else if (tmpInfo.getModel().equals("ST91")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST91);
			} else if (tmpInfo.getModel().equals("ST51")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST51);
			} else if (tmpInfo.getModel().equals("ST90")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST90);
			} else if (tmpInfo.getModel().equals("ST71")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST71);
			} else if (tmpInfo.getModel().equals("STA1")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapSTA1);
			} else if (tmpInfo.getModel().equals("EB30")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapEB30);
			} else if (tmpInfo.getModel().equals("GD10")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapGD10);
			} else if (tmpInfo.getModel().equals("MS10")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapMS10);
			} else if (tmpInfo.getModel().equals("PD20")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapPD20);
			} else if (tmpInfo.getModel().equals("PD50")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapPD50);
			} else if (tmpInfo.getModel().equals("RC10")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapRC10);
			} else if (tmpInfo.getModel().equals("SD50")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapSD50);
			} else if (tmpInfo.getModel().equals("SK01")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapSK01);
			} else if (tmpInfo.getModel().equals("SR30")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapSR30);
			} else if (tmpInfo.getModel().equals("ST02")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST02);
			} else if (tmpInfo.getModel().equals("ST32")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST32);
			} else if (tmpInfo.getModel().equals("ST61")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapST61);
			} else if (tmpInfo.getModel().equals("WD10")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapWD10);
			} else if (tmpInfo.getModel().equals("E8")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapE8);
			} else if (tmpInfo.getModel().equals("GD33")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapGD33);
			} else if (tmpInfo.getModel().equals("SD05")) {
				image1.setImageBitmap(ValtaBexApplication.bitmapSD05);
			} else if (tmpInfo.getModel().equals("ST00")) {
				image1.setImageResource(R.drawable.st00);

				if (isDisableUnsupportedFunction == 1)
					if (textClickToConfig != null)
						textClickToConfig.setVisibility(View.GONE);

			}



			// Shows the module ID as uppercase hex, left-padded with zeros to at least 6
			// characters. For example, 0xabc becomes "000ABC". Longer IDs are shown in full.
			String moduleID = Long.toHexString(tmpInfo.getID());

			moduleID = moduleID.toUpperCase();
			while (moduleID.length() < 6) {
				moduleID = "0" + moduleID;
			}
			text3.setText(moduleID);

			String sAlarmType = "" + tmpInfo.getCategory();

			ValtaBexApplication.MyLog("e", "myu", "sAlarmType" + sAlarmType);

			String alarmSource = "";

			// The category number is compared as a string to pick the sensor type label. Category
			// 0, and any category not listed, leaves the label empty.
			if (!sAlarmType.equals("0")) {
				if (sAlarmType.equals("1") || sAlarmType.equals("23")
						|| sAlarmType.equals("41")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.PIRMotionSensor).toString();
				} else if (sAlarmType.equals("2") || sAlarmType.equals("22")
						|| sAlarmType.equals("32") || sAlarmType.equals("40")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.DoorSensor).toString();
				} else if (sAlarmType.equals("3") || sAlarmType.equals("27")
						|| sAlarmType.equals("42")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.SmokeDetector).toString();
				} else if (sAlarmType.equals("4") || sAlarmType.equals("24")
						|| sAlarmType.equals("48")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.RCSOSKey).toString();
				} else if (sAlarmType.equals("5") || sAlarmType.equals("43")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.my_socket).toString();
				} else if (sAlarmType.equals("6") || sAlarmType.equals("49")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.my_siren).toString();
				} else if (sAlarmType.equals("7") || sAlarmType.equals("50")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.WaterSensor).toString();
				} else if (sAlarmType.equals("29") || sAlarmType.equals("47")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.PanicButton).toString();
				} else if (sAlarmType.equals("8")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.PanicButton).toString();
				} else if (sAlarmType.equals("9")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.SOSMedicalHelp).toString();
				} else if (sAlarmType.equals("10")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.HijackAlarm).toString();
				} else if (sAlarmType.equals("11")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.MotionDetectionAlarm).toString();
				} else if (sAlarmType.equals("12") || sAlarmType.equals("26") || sAlarmType.equals("51")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.Water_Detector).toString();
				} else if (sAlarmType.equals("13")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.Vibration_Detector).toString();
				} else if (sAlarmType.equals("14")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.CID_Detector).toString();
				} else if (sAlarmType.equals("15") || sAlarmType.equals("53")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.TEMP_Detector).toString();
				} else if (sAlarmType.equals("25") || sAlarmType.equals("44")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.GasDetector).toString();
				} else if (sAlarmType.equals("30") || sAlarmType.equals("52")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.GlassBrokenSensor).toString();
				} else if (sAlarmType.equals("31") || sAlarmType.equals("45")) {
					alarmSource = AccountNewMainActivity.this.getText(
							R.string.my_led).toString();
				} else if (!sAlarmType.equals("0") && sAlarmType.equals("62")) {
					alarmSource = AccountNewMainActivity.this.getString(
							R.string.my_sensor_lock).toString();
				}
			}
			LinearLayout layoutUnknownSensor = (LinearLayout) view.findViewById(R.id.layoutUnknownSensor);
			layoutUnknownSensor.setVisibility(View.GONE);

			textClickToSetSensor.setOnClickListener(null);

			// This block runs after the state display, so it overrides it. ST00 rows replace the
			// label with "unknown sensor" and hide every state control in favour of the set and
			// delete buttons.
			if (tmpInfo.getModel().equals("ST00")) {

				textClickToSetSensor.setVisibility(View.VISIBLE);

				alarmSource = AccountNewMainActivity.this.getText(
						R.string.my_unknown_sensor).toString();

				buttonRefresh.setVisibility(View.GONE);
				textEnable.setVisibility(View.GONE);
				checkEnable.setVisibility(View.GONE);
				progressRefresh.setVisibility(View.GONE);

				layoutUnknownSensor.setVisibility(View.VISIBLE);

				Button buttonSetUnkown = (Button) view.findViewById(R.id.button37);
				Button buttonDelUnkown = (Button) view.findViewById(R.id.button38);

				if (isDisableUnsupportedFunction == 1)
					if (layoutHideFunc != null)
						layoutHideFunc.setVisibility(View.GONE);

				buttonDelUnkown.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						final Dialog dialogView = new Dialog(
								AccountNewMainActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						// remove Title Bar
						dialogView
						.requestWindowFeature(Window.FEATURE_NO_TITLE);
						// inflate layout
						dialogView.setContentView(R.layout.account_dialog_yes_no);
						dialogView.setCancelable(false);

						// get layout's control
						TextView textView = (TextView) dialogView
								.findViewById(R.id.textView2);
						Button buttonCancel = (Button) dialogView
								.findViewById(R.id.button1);
						Button buttonConfirm = (Button) dialogView
								.findViewById(R.id.button2);

						buttonCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {

								dialogView.dismiss();
							}
						});
						buttonConfirm.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialogView.dismiss();

								isProgress = true;
								setUIToWait(true);

								final Thread workThread = new Thread(
										new Runnable() {
											public void run() {

												Message msg = new Message();
												msg.arg2 = ++requestSeq;

												ArrayList<String> tmpList = new ArrayList<String>();
												// The delete request identifies the module by its ID
												// in decimal. Its result goes to the handler without
												// a module ID in obj.
												tmpList.add("" + tmpRFInfo.getID());

												ValtaBexApplication
												.CheckmCamCtrlClient(
														account,
														password,
														getApplicationContext());

												int retValue = ValtaBexApplication.mCamCtrlClient
														.RequestDelRFModule(
																cameraShowAdvance,
																tmpList);

												while (retValue == -1113
														|| retValue == -1114
														|| retValue == -1117) {
													if (retValue == -1117) {
														retValue = 0;
													} else {
														ValtaBexApplication
														.CheckmCamCtrlClient(
																account,
																password,
																getApplicationContext());

														retValue = ValtaBexApplication.mCamCtrlClient
																.RequestLogin(
																		account,
																		password,
																		SystemParameterUtil
																		.getCountry(getApplicationContext()));

													}
													if (retValue == 0) {

														ValtaBexApplication
														.CheckmCamCtrlClient(
																account,
																password,
																getApplicationContext());

														retValue = ValtaBexApplication.mCamCtrlClient
																.RequestDelRFModule(
																		cameraShowAdvance,
																		tmpList);

													}
												}

												msg.what = 345346;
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
				});


				textClickToSetSensor.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						// The chosen model and the new module record are reset on every opening of
						// the dialog, so an earlier selection is never carried over.
						modelUnknownType = "";
						modulteAdd = new RFModuleInfo();

						final Dialog dialogView = new Dialog(
								AccountNewMainActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						// remove Title Bar
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						// inflate layout
						dialogView.setContentView(R.layout.account_dialog_one_edittext_select);
						dialogView.setCancelable(false);

						// get layout's control
						TextView textView = (TextView) dialogView.findViewById(R.id.textView1);
						textView.setText(getString(R.string.my_error_select_sensor_model));
						final EditText editText = (EditText) dialogView.findViewById(R.id.editText1);
						editText.setEnabled(false);
						editText.setText("");
						final ImageView imageViewSensor = (ImageView) dialogView.findViewById(R.id.imageView33);

						Button buttonList = (Button) dialogView.findViewById(R.id.button3);
						buttonList.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								new AlertDialog.Builder(AccountNewMainActivity.this)
								.setTitle("").setIcon(R.drawable.ic_launcher)
								.setItems(AccountAccessoryAddActivity.modelTypeList, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int i) {
										ValtaBexApplication.MyLog("i", "myu", "i" + i);
										editText.setText(AccountAccessoryAddActivity.modelTypeList[i]);
										imageViewSensor.setVisibility(View.VISIBLE);
										// The list index selects the model, category and enable
										// value that the module is added with. Indices 0 to 9 are
										// handled, with index 2 tested last. Any other index
										// leaves the model empty.
										if (i == 0){
											modelUnknownType = "RC10";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(48);
											modulteAdd.setEnable(2);
											imageViewSensor.setImageResource(R.drawable.rc10);
										}
										else if (i == 1) {
											modelUnknownType = "PD20";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(41);
											modulteAdd.setEnable(1);
											imageViewSensor.setImageResource(R.drawable.pd20);
										} else if (i == 3) {
											modelUnknownType = "MS10";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(40);
											modulteAdd.setEnable(1);
											imageViewSensor.setImageResource(R.drawable.ms10);
										} else if (i == 4) {
											modelUnknownType = "SD50";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(42);
											modulteAdd.setEnable(2);
											imageViewSensor.setImageResource(R.drawable.sd50);
										} else if (i == 5) {
											modelUnknownType = "GD10";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(44);
											modulteAdd.setEnable(2);
											imageViewSensor.setImageResource(R.drawable.gd10);
										} else if (i == 6) {
											modelUnknownType = "SR30";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(49);
											modulteAdd.setEnable(0);
											imageViewSensor.setImageResource(R.drawable.sr30);
										} else if (i == 7) {
											modelUnknownType = "EB30";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(47);
											modulteAdd.setEnable(2);
											imageViewSensor.setImageResource(R.drawable.eb30);
										} else if (i == 8) {
											modelUnknownType = "WD10";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(51);
											modulteAdd.setEnable(1);
											imageViewSensor.setImageResource(R.drawable.wd10);
										} else if (i == 9) {
											modelUnknownType = "SK01";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(43);
											modulteAdd.setEnable(0);
											imageViewSensor.setImageResource(R.drawable.sk01);
										}
										else if (i == 2) {
											modelUnknownType = "PD50";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(41);
											modulteAdd.setEnable(1);
											imageViewSensor.setImageResource(R.drawable.pd50);
										}
										// Once a model is chosen, the new record takes over the
										// unknown sensor's channel and ID, so the add request is
										// sent for the same slot.
										if (modelUnknownType
												.length() > 0) {
											modulteAdd.setChannel(tmpRFInfo
													.getChannel());
											modulteAdd.setID(tmpRFInfo.getID());
										}
									}
								}).show();
							}
						});
						Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
						Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);

						buttonCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialogView.dismiss();
							}
						});
						buttonConfirm.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Confirming with no model chosen shows an error and keeps the
								// selection dialog open.
								if (modelUnknownType.length() == 0) {
									final Dialog dialogViewError = new Dialog(AccountNewMainActivity.this,
											android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
									// remove Title Bar
									dialogViewError.requestWindowFeature(Window.FEATURE_NO_TITLE);
									// inflate layout
									dialogViewError.setContentView(R.layout.account_dialog);
									dialogViewError.setCancelable(false);

									// get layout's control
									TextView textView = (TextView) dialogViewError
											.findViewById(R.id.textView2);

									Button buttonCancel = (Button) dialogViewError
											.findViewById(R.id.button1);
									buttonCancel
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											dialogViewError.dismiss();
										}
									});

									String descriptionText = getString(R.string.my_error_select_sensor_model);

									textView.setText(descriptionText);

									dialogViewError.show();
								} else {
									dialogView.dismiss();

									isProgress = true;
									setUIToWait(true);

									final Thread workThread = new Thread(new Runnable() {
										public void run() {

											Message msg = new Message();			msg.arg2 = ++requestSeq;

											ValtaBexApplication.CheckmCamCtrlClient(account, password,	getApplicationContext());
											// RequestAddRFModule sends the record built from the
											// dialog. Its result reaches the handler under the add
											// message code.
											int retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraShowAdvance,modulteAdd);
											while (retValue == -1113 || retValue == -1114 || retValue == -1117) {
												if (retValue == -1117) {
													retValue = 0;
												} else {
													ValtaBexApplication.CheckmCamCtrlClient(account,password, getApplicationContext());
													retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password,SystemParameterUtil.getCountry(getApplicationContext()));
												}
												if (retValue == 0) {
													ValtaBexApplication.CheckmCamCtrlClient(account,password, getApplicationContext());
													retValue = ValtaBexApplication.mCamCtrlClient.RequestAddRFModule(cameraShowAdvance,modulteAdd);
												}
											}
											msg.what = 84394534;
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
				});
				buttonSetUnkown.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						modelUnknownType = "";
						modulteAdd = new RFModuleInfo();

						final Dialog dialogView = new Dialog(AccountNewMainActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						// remove Title Bar
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						// inflate layout
						dialogView.setContentView(R.layout.account_dialog_one_edittext_select);
						dialogView.setCancelable(false);

						// get layout's control
						TextView textView = (TextView) dialogView.findViewById(R.id.textView1);
						textView.setText(getString(R.string.my_error_select_sensor_model));
						final EditText editText = (EditText) dialogView.findViewById(R.id.editText1);
						editText.setEnabled(false);
						editText.setText("");
						final ImageView imageViewSensor = (ImageView) dialogView.findViewById(R.id.imageView33);

						Button buttonList = (Button) dialogView.findViewById(R.id.button3);
						buttonList.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								new AlertDialog.Builder(AccountNewMainActivity.this)
								.setTitle("")
								.setIcon(R.drawable.ic_launcher)
								.setItems(AccountAccessoryAddActivity.modelTypeList,
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int i) {
										ValtaBexApplication.MyLog("i", "myu", "i" + i);
										editText.setText(AccountAccessoryAddActivity.modelTypeList[i]);
										imageViewSensor.setVisibility(View.VISIBLE);
										if (i == 0) {
											modelUnknownType = "RC10";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(48);
											modulteAdd.setEnable(2);
											imageViewSensor.setImageResource(R.drawable.rc10);
										} else if (i == 1) {
											modelUnknownType = "PD20";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(41);
											modulteAdd.setEnable(1);
											imageViewSensor.setImageResource(R.drawable.pd20);
										} else if (i == 3) {
											modelUnknownType = "MS10";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(40);
											modulteAdd.setEnable(1);
											imageViewSensor
											.setImageResource(R.drawable.ms10);
										} else if (i == 4) {
											modelUnknownType = "SD50";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(42);
											modulteAdd.setEnable(2);
											imageViewSensor
											.setImageResource(R.drawable.sd50);
										} else if (i == 5) {
											modelUnknownType = "GD10";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(44);
											modulteAdd.setEnable(2);
											imageViewSensor
											.setImageResource(R.drawable.gd10);
										} else if (i == 6) {
											modelUnknownType = "SR30";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(49);
											modulteAdd.setEnable(0);
											imageViewSensor
											.setImageResource(R.drawable.sr30);
										} else if (i == 7) {
											modelUnknownType = "EB30";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(47);
											modulteAdd.setEnable(2);
											imageViewSensor
											.setImageResource(R.drawable.eb30);
										} else if (i == 8) {
											modelUnknownType = "WD10";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(51);
											modulteAdd.setEnable(1);
											imageViewSensor
											.setImageResource(R.drawable.wd10);
										} else if (i == 9) {
											modelUnknownType = "SK01";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(43);
											modulteAdd.setEnable(0);
											imageViewSensor
											.setImageResource(R.drawable.sk01);
										} else if (i == 2) {
											modelUnknownType = "PD50";
											modulteAdd.setModel(modelUnknownType);
											modulteAdd.setCategory(41);
											modulteAdd.setEnable(1);
											imageViewSensor
											.setImageResource(R.drawable.pd50);
										}
										if (modelUnknownType
												.length() > 0) {
											modulteAdd.setChannel(tmpRFInfo
													.getChannel());
											modulteAdd.setID(tmpRFInfo
													.getID());
										}
									}
								}).show();

							}
						});
						Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
						Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);

						buttonCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialogView.dismiss();
							}
						});
						buttonConfirm.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if (modelUnknownType.length() == 0) {
									final Dialog dialogViewError = new Dialog(
											AccountNewMainActivity.this,
											android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
									// remove Title Bar
									dialogViewError
									.requestWindowFeature(Window.FEATURE_NO_TITLE);
									// inflate layout
									dialogViewError
									.setContentView(R.layout.account_dialog);
									dialogViewError.setCancelable(false);

									// get layout's control
									TextView textView = (TextView) dialogViewError
											.findViewById(R.id.textView2);

									Button buttonCancel = (Button) dialogViewError
											.findViewById(R.id.button1);
									buttonCancel
									.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(
												View arg0) {
											dialogViewError.dismiss();
										}
									});

									String descriptionText = getString(R.string.my_error_select_sensor_model);

									textView.setText(descriptionText);

									dialogViewError.show();
								} else {
									dialogView.dismiss();

									isProgress = true;
									setUIToWait(true);

									final Thread workThread = new Thread(new Runnable() {
										public void run() {

											Message msg = new Message();
											msg.arg2 = ++requestSeq;

											ValtaBexApplication
											.CheckmCamCtrlClient(
													account,
													password,
													getApplicationContext());

											int retValue = ValtaBexApplication.mCamCtrlClient
													.RequestAddRFModule(
															cameraShowAdvance,
															modulteAdd);

											while (retValue == -1113
													|| retValue == -1114
													|| retValue == -1117) {
												if (retValue == -1117) {
													retValue = 0;
												} else {

													ValtaBexApplication
													.CheckmCamCtrlClient(
															account,
															password,
															getApplicationContext());

													retValue = ValtaBexApplication.mCamCtrlClient
															.RequestLogin(
																	account,
																	password,
																	SystemParameterUtil
																	.getCountry(getApplicationContext()));
												}
												if (retValue == 0) {

													ValtaBexApplication
													.CheckmCamCtrlClient(
															account,
															password,
															getApplicationContext());

													retValue = ValtaBexApplication.mCamCtrlClient
															.RequestAddRFModule(
																	cameraShowAdvance,
																	modulteAdd);
												}
											}

											msg.what = 84394534;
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
				});
			}

			text2.setText(alarmSource);
			// Any exception from the database reads or the dialog is caught and ignored, and the
			// row is still returned.
			try {
				ArrayList<Long> listSensorLow = new ArrayList<Long>();
				ArrayList<String> listSensorLowDev = new ArrayList<String>();
				// Without a helper the two lists stay empty and no low-voltage notice is shown.
				if(SQLHelper!=null)
					SQLHelper.getSensorLowVoltageNew(db, listSensorLowDev, listSensorLow);

				for (int i = 0; i < listSensorLow.size(); i++) {

					ValtaBexApplication.MyLog("mlog", "myu", "listSensorLow " + String.valueOf(listSensorLow.get(i)));

					// The mask ignores the lowest 4 bits of the ID. For example, stored 0x123456
					// and module 0x12345A are treated as the same sensor.
					long mask = 0xfffffffffffffff0l;

					if( ((listSensorLow.get(i) & mask) == (tmpInfo.getID() & mask)  )){
						ValtaBexApplication.MyLog("mlog", "myu", "Exist listSensorLow " + String.valueOf(listSensorLow.get(i)));

						// The stored record is cleared before the dialog is shown, so each
						// low-voltage notice appears only once.
						SQLHelper.clearSensorLowVoltageNew(db, listSensorLowDev.get(i), listSensorLow.get(i));


						final Dialog dialogView = new Dialog( AccountNewMainActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						// remove Title Bar
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						// inflate layout
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);

						// get layout's control
						TextView textView = (TextView) dialogView.findViewById(R.id.textView2);

						Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
						buttonCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {

								dialogView.dismiss();

							}
						});

						// The notice uses text1, text2 and text3 as already filled in above, so it
						// must come after those setText calls.
						String descriptionText = listSensorLowDev.get(i) + ":" + text2.getText() + " [" + text1.getText() + "] (" + text3.getText() + ") " + getString(R.string.my_sensor_low_voltage_2);

						textView.setText(descriptionText);

						dialogView.show();
					}

				}
			}catch (Exception e){

			}


			return view;

		}
	}

}
