package my.fun.cam.thinkure;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ralnoria.cam_ctrl.AlarmGlobalConfigureResult;
import com.ralnoria.cam_ctrl.DevModuleFromCloud;
import com.ralnoria.cam_ctrl.FirmwareVersionResult;
import com.ralnoria.cam_ctrl.LinkageInfo;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.cam_ctrl.SensorAction;
import com.ralnoria.cam_ctrl.SensorAlarmDelay;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountAccessorySettingActivity extends Activity {

	public static int  jqType = 0;
	public static String jqOther = "";
	public static AccountCameraListActivity.AccountCameraInfo camInfo = null;
	public static RFModuleCustomInfo customInfo = null;
	public static RFModuleInfo info = null;
	private static boolean isProgress = false;
	static int requestSeq = 0;	
	int isB13 = 0;
	LinkageInfo videoLinkageInfo = new LinkageInfo();
	String selectedVideoLinkageCamera;
	int alarmPlanSupport;
	LinearLayout layoutSirenDelay;
	String cameraID;
	String password;
	String account;
	int armDelay;
	CheckBox checkEmergency;
	CheckBox checkSoundLight;
	CheckBox checkEmail;
	CheckBox checkSMS;
	CheckBox checkAssist;
	CheckBox checkArmDelay;
	Button buttonAlwaysDisable;
	AlarmGlobalConfigureResult.AlarmGlobalConfigure alarmGlobalConfig;
	private final Handler handler;

	class MySirenDelay {
		long sensorID = 0L;
		int delay = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
		// A stored send-log flag of 1 is cleared and the activity closes at once, so none of the
		// setup below runs on that launch.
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
			// jqType is static, so it is reset here to keep a value from an earlier accessory from
			// showing before the cloud list is read.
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
			checkSoundLight.setVisibility(View.GONE);
			checkEmail.setVisibility(View.GONE);
			checkEmergency.setVisibility(View.GONE);
			checkSMS.setVisibility(View.GONE);
			checkAssist.setVisibility(View.GONE);
			Bundle b = getIntent().getExtras();	
			cameraID = b.getString("cameraID");
			password = b.getString("password");
			account = b.getString("account");
			ValtaBexApplication.MyLog("e", "myu", "AccountAccessorySettingActivity.info onCreate " + info);
			FrameLayout layoutDeleteCam = (FrameLayout)findViewById(R.id.layoutDeleteCam);
			FrameLayout layoutDeleteGW = (FrameLayout)findViewById(R.id.layoutDeleteGW);
			FrameLayout layoutSituation =   (FrameLayout)findViewById(R.id.layoutSituation);
			layoutDeleteCam.setVisibility(View.GONE);
			layoutDeleteGW.setVisibility(View.GONE);			
			// IDs from 1212259000 to 1212259999 sort inside the wider 1212250000–1212259999 range.
			// This works only because both are compared as equal-length strings.
			if(cameraID.compareTo("1212259000") >= 0 && cameraID.compareTo("1212259999") <= 0)
			{
				FrameLayout layoutSound =   (FrameLayout)findViewById(R.id.layoutSound);
				layoutSound.setVisibility(View.GONE);
			}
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
			FrameLayout layoutEmail2 =  (FrameLayout)findViewById(R.id.layoutEmail);
			layoutEmail2.setVisibility(View.GONE);
			FrameLayout layoutSMS2 = (FrameLayout)findViewById(R.id.layoutSMS);
			layoutSMS2.setVisibility(View.GONE);
			// Category 31 shows only the general settings. UpdateLayout runs before the rows are
			// hidden, so these GONE settings take priority over anything it set.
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
				// getChannel_title must be non-null here, because trim is called on it directly.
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
	
				// Each PTZ log line calls getPtztrack() directly, so info must carry a non-null
				// track when it is set.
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
				// This compares two literals and is always false, so the email row is not hidden
				// here.
				if("RalnoRia".equals("Wiseye"))
				{
					layoutEmail.setVisibility(View.GONE);
				}
				FrameLayout layoutPTZ =   (FrameLayout)findViewById(R.id.layoutPTZ);
				FrameLayout layout =  (FrameLayout)findViewById(R.id.layoutSound);
				
				FrameLayout layoutVideoLinkage =   (FrameLayout)findViewById(R.id.layoutVideoLinkage);
				layoutVideoLinkage.setVisibility(View.GONE);
				if(camInfo != null && (camInfo.devType == 2 || camInfo.devType == 4))
				{
					layoutPTZ.setVisibility(View.GONE);
					layoutEmail.setVisibility(View.GONE);
				}
				// Accessories whose gateway ID is in the 1212250000–1212259999 range get the
				// gateway delete row and the enable/disable button. All others get the camera
				// delete row.
				if(cameraID.compareTo("1212250000") >= 0 && cameraID.compareTo("1212259999") <= 0)
				{
					layoutDeleteGW.setVisibility(View.VISIBLE);
					if(info != null)
					{
						// An enable value of 3 shows the button as "enable", in white. Any other
						// value shows it as "disable", in gray.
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
				// The SMS row stays visible only when the locale string contains zh_CN.
				if(!Language.contains("zh_CN"))
				{
					layoutSMS.setVisibility(View.GONE);
				}	
				UpdateLayout();
			
				// isProgress and the wait UI stay set until the handler processes the message sent
				// at the end of this thread.
				isProgress = true;
				setUIToWait(true);
				new Thread(new Runnable() 
				{	
					public void run() 
					{
						Message msg = new Message();		
						// requestSeq is static and is incremented on a worker thread. The handler
						// can compare arg2 against it to ignore replies to older requests.
						requestSeq++;		 		 
						msg.arg2 = requestSeq;	
						if(cameraID.compareTo("1212250000") >= 0 && cameraID.compareTo("1212259999") <= 0)
						{
							videoLinkageInfo = new LinkageInfo();
							selectedVideoLinkageCamera = "";
							ArrayList<String> listLinkageAbility = new ArrayList();
							ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
							int retLinkage = ValtaBexApplication.mCamCtrlClient.RequestGetLinkageAbility(cameraID, listLinkageAbility);
							if(retLinkage == 0)
							{
								// Linkage is offered only when the first ability entry is
								// non-empty. An empty list or an empty first string leaves the row
								// hidden.
								if(listLinkageAbility.size() > 0)
								{
									ValtaBexApplication.MyLog("mlog", "myu", "listLinkageAbility " + listLinkageAbility.get(0));
									if(listLinkageAbility.get(0).length() > 0)
									{
										 runOnUiThread(new Runnable() {
										        public void run() {
										        	// IDs 1212259000–1212259999 never show the
										        	// video-linkage row, even when linkage is reported.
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
													// The match is made as a string, because moduleID is
													// text while getID is numeric. Only the first
													// matching entry is kept.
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
						ArrayList<DevModuleFromCloud> listJQ = new ArrayList();
						ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
						// The return code is not checked. On failure the list is presumably empty,
						// so jqType stays -1 and the label is not updated.
						ValtaBexApplication.mCamCtrlClient.RequestGetDevModuleFromCloud(cameraID, listJQ);
						for(int i = 0;i < listJQ.size();i++)
						{
							if(listJQ.get(i).moduleID == customInfo.getID())
							{
								jqType = listJQ.get(i).jqType;
								jqOther = listJQ.get(i).jqOther;
								ValtaBexApplication.MyLog("mlog", "myu", "jqType jqOther " + jqType + " " + jqOther);
								 runOnUiThread(new Runnable() {
								        public void run() {
											TextView textJQ = (TextView)findViewById(R.id.textView43);	
											// jqType values outside 0–8, including the reset value
											// -1, leave the label unchanged.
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
												// Type 7 is the only one that appends the free-text
												// jqOther in parentheses.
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
						FirmwareVersionResult retVersion = ValtaBexApplication.mCamCtrlClient.RequestQueryCameraFirmware(cameraID);
						int retValueFirmware = retVersion.getResult();
						// retry after re-login while the session is invalid
						while(retValueFirmware == -1113 || retValueFirmware == -1114 || retValueFirmware == -1117)
						{
							if (retValueFirmware == -1117)
							{
								// Treating -1117 as 0 here forces the query to be repeated without
								// logging in again.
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
							// Java gives && higher precedence than ||, so this reads as A || (B &&
							// C) || D. The version string must be at least 10 characters long or
							// substring throws. For example, a version whose characters 8–9 are
							// "15" sets isB13 regardless of the other fields.
							if(retVersion.getCur_ver().substring(5, 7).compareTo("03") >= 0
									|| retVersion.getCur_ver().substring(1, 4).compareTo("800") >= 0
									&& retVersion.getCur_ver().substring(8, 10).compareTo("05") >= 0
										|| retVersion.getCur_ver().substring(8, 10).compareTo("15") >= 0)
									
							{
								isB13 = 1;
								runOnUiThread(new Runnable() {
								        public void run() {
											layoutSirenDelay.setVisibility(View.VISIBLE);
								        }
								    });
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								ArrayList<SensorAction> lSirenDelay = new ArrayList();
								int retValueSirenDelay = ValtaBexApplication.mCamCtrlClient.RequestGetSensorAction(cameraID, 1L, lSirenDelay);
								// This uses the same re-login and repeat rule as the firmware
								// query, applied to the siren-delay read for sensor action 1.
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
									if(lSirenDelay.size() > 0)
									{
										JsonResult = lSirenDelay.get(0).getAction();
									
										JSONObject jsonO;
										try {
											jsonO = new JSONObject(JsonResult);
											// The JSON must hold a "siren_delay" array of objects
											// with integer fields "s" (sensor) and "d" (delay).
											// Any parse error skips the rest of the list.
											JSONArray log_list = jsonO.getJSONArray("siren_delay");
											
											for(int i = 0;i < log_list.length();i++)
											{
												MySirenDelay tmpDelay = new MySirenDelay();
												JSONObject tmp = log_list.getJSONObject(i);
												tmpDelay.sensorID = tmp.getInt("s");
												tmpDelay.delay = tmp.getInt("d");
												// If several entries match this sensor, each one
												// posts an update, so the last match wins on screen.
												if(tmpDelay.sensorID == customInfo.getID())
												{
													isExist = 1;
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
									// A missing entry, an empty list or a parse failure before a
									// match all show a delay of 0.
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
								int retValue1 = ValtaBexApplication.mCamCtrlClient.RequestGetAlarmDelay(cameraID, customInfo.getID(), l);
								// This uses the same re-login and repeat rule, applied to the
								// alarm-delay read for this accessory's ID.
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
											// An enable value of 2 keeps the plan row's current
											// background. All other values paint it white.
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
											// Only the first alarm-delay entry is read. A delay of
											// 0 or less leaves the box unchecked and the delay
											// text untouched.
											if(l.size() > 0)
											{
												if(l.get(0).getEnable_delay() > 0)
												{
													checkArmDelay.setChecked(true);
												TextView textDelay = (TextView)findViewById(R.id.TextView01);	
												textDelay.setText("" + l.get(0).getDelay_time());
											}}
											// The listener is attached after the initial
											// setChecked, so restoring the saved state does not
											// fire a request.
											checkArmDelay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
										         @Override
										         public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
										        	 if(isChecked)
										        	 {
													 	 // Checking the box asks for a delay value through
													 	 // OnClickInputAlarmDelay. Unchecking it sends delay
													 	 // 0 with enable 0.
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
																retValue = ValtaBexApplication.mCamCtrlClient.RequestSetAlarmDelay(cameraID, customInfo.getID(), 0, 0);
																// This uses the same re-login and repeat rule, so
																// turning the delay off keeps resending 0,0 until a
																// code other than -1113, -1114 or -1117 comes back.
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
																// armDelay is reset even when the request ended in
																// an error code. The handler receives that code in
																// arg1 under 54541.
																armDelay = 0;
																msg.what = 54541;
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
							ArrayList<String> tmpList = new ArrayList();
							tmpList.add("" + customInfo.getID());
							ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
							AlarmGlobalConfigureResult retValue = ValtaBexApplication.mCamCtrlClient.RequestGetAlarmConfigure(cameraID);
							// Here the code is stored back into retValue with setResult. A
							// successful login sets it to 0, which triggers a fresh configure
							// query on the same pass.
							while(retValue.getResult() == -1113 || retValue.getResult() == -1114 || retValue.getResult() == -1117)
							{
								if (retValue.getResult() == -1117)
								{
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
							// After the loop, codes -1112 and -1122 get one more query without a
							// login, and whatever that returns is used.
							if(retValue.getResult() == -1112 || retValue.getResult() == -1122)
							{
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestGetAlarmConfigure(cameraID);
							}
							alarmGlobalConfig = retValue.getAlarmcfg();
							// When myAccessoryHC is 1, the fetched configuration is replaced by
							// fixed values and the result is forced to success.
							if (ValtaBexApplication.myAccessoryHC == 1)
							{
								alarmGlobalConfig = new AlarmGlobalConfigureResult.AlarmGlobalConfigure();
								alarmGlobalConfig.setAlarmEmail("test@gmail.com");
								alarmGlobalConfig.setAlarmDelay(30);
								retValue.setResult(0);
							}									
							msg.what = 54322;
							msg.arg1 = retValue.getResult();
						}
						// When unsupported functions are disabled, the configure query is skipped,
						// and the handler still receives 54322 with a result of 0.
						if(AccountNewMainActivity.isDisableUnsupportedFunction == 1)
						{
							msg.what = 54322;
							msg.arg1 = 0;
						}
						// The handler always gets exactly one message from this thread. If neither
						// branch above set msg.what, the message is sent with what left at 0.
						handler.sendMessage(msg);
					}							
				}).start(); 
			}
		}
	}
	
}
