package my.fun.cam.thinkure;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.ralnoria.usersysclient.SystemMessage;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountNewMainActivity extends Activity {

	private ArrayList<SystemMessage> recordNotifications;
	ArrayList<AccountCameraListActivity.AccountCameraInfo> myDevList;

	SQLiteDatabase db;
	dbHelper SQLHelper;

	/*
	 * Builds each row of the notification list, choosing the text and icons
	 * from the message code and looking up camera and sensor names.
	 */
	class NotificatoinItemAdapterNew extends ArrayAdapter<SystemMessage> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ValtaBexApplication.MyLog("e", "myu", "getView " + position);
			LayoutInflater inflater = LayoutInflater.from(getContext());
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_notification_item_new, null);

			}

			ArrayList<AccountCameraListActivity.AccountCameraInfo> cameraList = myDevList;

			SystemMessage tmpMessage = recordNotifications.get(position);

			TextView viewTime = (TextView) convertView
					.findViewById(R.id.textView2);
			TextView viewCamera = (TextView) convertView
					.findViewById(R.id.textView1);
			TextView viewName = (TextView) convertView
					.findViewById(R.id.textView4);
			TextView viewType = (TextView) convertView
					.findViewById(R.id.textView5);

			ImageView imageAlarmWireless = (ImageView) convertView
					.findViewById(R.id.imageView1);
			ImageView imageAlarmMotion = (ImageView) convertView
					.findViewById(R.id.imageView2);

			imageAlarmWireless
					.setImageResource(R.drawable.account_icon_message);
			imageAlarmMotion
					.setImageResource(R.drawable.account_icon_message);

			String myMessage = "";
			String myMessageTop = "";
			String myMessageBottom = "";

			String Language = getLocalLanguage();

			Long tmpTimestamp = (long) 0;

			try {

				ValtaBexApplication.MyLog("e", "myu",
						"tmpMessage" + tmpMessage.getMsg_content());

				JSONObject jsonObject = new JSONObject(
						tmpMessage.getMsg_content());

				String live_m;
				JSONObject msg;
				msg = jsonObject;

				live_m = msg.getString("_msg");

				int MsgCode = msg.getInt("_msg_code");
				if (MsgCode == 1) {
					ValtaBexApplication.MyLog("e", "myu", "_msg_code 1");

					JSONObject jsonObjectMsg = new JSONObject(live_m);

					String devID = jsonObjectMsg.getString("dev_id");
					String devName = jsonObjectMsg.getString("dev_name");
					String userID = jsonObjectMsg.getString("user_id");
					String userName = jsonObjectMsg.getString("user_name");

					Long timestamp = jsonObjectMsg.getLong("timestamp");

					tmpTimestamp = timestamp * 1000l;

					ValtaBexApplication.MyLog("e", "myu", "devID" + devID);
					ValtaBexApplication.MyLog("e", "myu", "devName" + devName);
					ValtaBexApplication.MyLog("e", "myu", "userID" + userID);
					ValtaBexApplication.MyLog("e", "myu", "userName" + userName);
					ValtaBexApplication.MyLog("e", "myu", "timestamp" + timestamp);

					myMessageTop = devID;

					boolean isSet = false;
					for (int i = 0; i < cameraList.size(); i++) {
						if (cameraList.get(i).id.equals(devID)) {
							devName = cameraList.get(i).name;
							isSet = true;
							break;
						}
					}

					if (isSet == false) {
						// get name from db

						try {
							Cursor cursorCountry = SQLHelper
									.GetAccountCameraName(db, devID);

							if (cursorCountry != null) {
								if (cursorCountry.getCount() > 0) {
									cursorCountry.moveToFirst();

									String deviceName = cursorCountry
											.getString(0);
									if (deviceName != null) {
										devName = deviceName;
									}

								}
								cursorCountry.close();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					myMessage = devName;

					if (Language.contains("zh_CN")) {
						myMessageBottom = "好友 " + userName + " 正在观看现场视频";
					} else {
						myMessageBottom = "" + userName
								+ " is watching live view";
					}

				} else if (MsgCode == 2) {

					JSONObject jsonObjectMsg = new JSONObject(live_m);

					String devID = jsonObjectMsg.getString("dev_id");
					String devName = jsonObjectMsg.getString("dev_name");

					Long timestamp = jsonObjectMsg.getLong("timestamp");

					tmpTimestamp = timestamp * 1000l;

					myMessageTop = devID;

					boolean isSet = false;
					for (int i = 0; i < cameraList.size(); i++) {
						if (cameraList.get(i).id.equals(devID)) {
							devName = cameraList.get(i).name;
							isSet = true;
							break;
						}
					}

					if (isSet == false) {
						// get name from db

						try {
							Cursor cursorCountry = SQLHelper
									.GetAccountCameraName(db, devID);

							if (cursorCountry != null) {
								if (cursorCountry.getCount() > 0) {
									cursorCountry.moveToFirst();

									String deviceName = cursorCountry
											.getString(0);
									if (deviceName != null) {
										devName = deviceName;
									}

								}
								cursorCountry.close();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					myMessage = devName;

					if (Language.contains("zh_CN")) {
						myMessageBottom = "设备视频连接失效，请检查网络";
					} else {
						myMessageBottom = "Device is not connected to network";
					}

					imageAlarmWireless
							.setImageResource(R.drawable.account_notification_left_2);
					imageAlarmMotion

					.setImageResource(R.drawable.account_notification_left_2);

				} else if (MsgCode == 3) {

					JSONObject jsonObjectMsg = new JSONObject(live_m);

					String userID = jsonObjectMsg.getString("user_id");
					String userName = jsonObjectMsg.getString("user_name");

					String devOS = jsonObjectMsg.getString("dev_os");

					String ipAddress = jsonObjectMsg.getString("ip");

					Long timestamp = jsonObjectMsg.getLong("timestamp");

					tmpTimestamp = timestamp * 1000l;

					myMessageTop = userID;

					myMessage = userName;

					if (Language.contains("zh_CN")) {
						if (devOS.equals("android")) {
							myMessageBottom = "使用安卓手机异常登录，如非本人操作，请尽快修改账户密码";
						} else if (devOS.equals("ios") || devOS.equals("iphone")) {
							myMessageBottom = "使用苹果手机异常登录，如非本人操作，请尽快修改账户密码";
						} else {
							myMessageBottom = "使用其他手机异常登录，如非本人操作，请尽快修改账户密码";
						}
					} else {
						myMessageBottom = "login using different phone";
					}

					imageAlarmWireless
							.setImageResource(R.drawable.account_notification_left_2);
					imageAlarmMotion

					.setImageResource(R.drawable.account_notification_left_2);

				} else if (MsgCode == 4) {

					JSONObject jsonObjectMsg = new JSONObject(live_m);

					String userID = jsonObjectMsg.getString("user_id");
					String userName = jsonObjectMsg.getString("user_name");

					String devOS = jsonObjectMsg.getString("dev_os");

					Long timestamp = jsonObjectMsg.getLong("timestamp");

					tmpTimestamp = timestamp * 1000l;

					myMessageTop = userID;

					myMessage = userName;

					if (Language.contains("zh_CN")) {
						if (devOS.equals("android")) {
							myMessageBottom = "账户绑定到新的安卓设备，作为常用安全终端";
						} else if (devOS.equals("ios") || devOS.equals("iphone")) {
							myMessageBottom = "账户绑定到新的苹果设备，作为常用安全终端";
						} else {
							myMessageBottom = "账户绑定到新的其他设备，作为常用安全终端";
						}
					} else {
						myMessageBottom = "Account bind to new deivce";
					}

				} else if (MsgCode == 5) {

					JSONObject jsonObjectMsg = new JSONObject(live_m);

					String userID_from = jsonObjectMsg
							.getString("user_id_from");
					String userName_from = jsonObjectMsg
							.getString("user_name_from");

					String userID_to = jsonObjectMsg.getString("user_id_to");

					String devID = jsonObjectMsg.getString("dev_id");
					String devName = jsonObjectMsg.getString("dev_name");

					Long timestamp = jsonObjectMsg.getLong("timestamp");

					tmpTimestamp = timestamp * 1000l;

					boolean isSet = false;
					for (int i = 0; i < cameraList.size(); i++) {
						if (cameraList.get(i).id.equals(devID)) {

							devName = cameraList.get(i).name;
							isSet = true;
							break;
						}
					}

					if (isSet == false) {
						// get name from db

						try {
							Cursor cursorCountry = SQLHelper
									.GetAccountCameraName(db, devID);

							if (cursorCountry != null) {
								if (cursorCountry.getCount() > 0) {
									cursorCountry.moveToFirst();

									String deviceName = cursorCountry
											.getString(0);
									if (deviceName != null) {
										devName = deviceName;
									}

								}
								cursorCountry.close();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					myMessageTop = userID_from;

					myMessage = userName_from;

					if (Language.contains("zh_CN")) {
						myMessageBottom = "分享现场" + devName + " 给您，欢迎访问现场";
					} else {
						myMessageBottom = "share " + devName + "to you";
					}

				} else if (MsgCode == 7) {

					JSONObject jsonObjectMsg = new JSONObject(live_m);

					String devID = jsonObjectMsg.getString("dev_id");
					String devName = jsonObjectMsg.getString("dev_name");

					String userID = jsonObjectMsg.getString("user_id");
					String sp_name = jsonObjectMsg.getString("sp_name");

					Long timestamp = jsonObjectMsg.getLong("timestamp");

					tmpTimestamp = timestamp * 1000l;

					ValtaBexApplication.MyLog("e", "myu", "devID" + devID);
					ValtaBexApplication.MyLog("e", "myu", "devName" + devName);
					ValtaBexApplication.MyLog("e", "myu", "userID" + userID);
					ValtaBexApplication.MyLog("e", "myu", "sp_name" + sp_name);
					ValtaBexApplication.MyLog("e", "myu", "timestamp" + timestamp);

					myMessageTop = devID;

					boolean isSet = false;
					for (int i = 0; i < cameraList.size(); i++) {
						if (cameraList.get(i).id.equals(devID)) {
							devName = cameraList.get(i).name;
							isSet = true;
							break;
						}
					}

					if (isSet == false) {
						// get name from db

						try {
							Cursor cursorCountry = SQLHelper
									.GetAccountCameraName(db, devID);

							if (cursorCountry != null) {
								if (cursorCountry.getCount() > 0) {
									cursorCountry.moveToFirst();

									String deviceName = cursorCountry
											.getString(0);
									if (deviceName != null) {
										devName = deviceName;
									}

								}
								cursorCountry.close();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					myMessage = devName;

					if (Language.contains("zh_CN")) {
						myMessageBottom = "接警中心 " + sp_name + " 正在访问设备";
					} else {
						myMessageBottom = "Alarm Center" + sp_name
								+ " is watching live view";
					}

				} else if (MsgCode == 257) {

					JSONObject jsonObjectMsg = new JSONObject(live_m);

					String devID = jsonObjectMsg.getString("dev_id");
					Long timestamp = jsonObjectMsg.getLong("timestamp");

					tmpTimestamp = timestamp * 1000l;

					myMessageTop = devID;

					if (Language.contains("zh_CN")) {
						myMessageBottom = ""
								+ getText(R.string.MotionDetectionAlarm)
										.toString();
					} else {
						myMessageBottom = ""
								+ getText(R.string.MotionDetectionAlarm)
										.toString();
					}

					imageAlarmWireless
							.setImageResource(R.drawable.account_notifcation_left_1);
					imageAlarmMotion

					.setImageResource(R.drawable.account_notifcation_left_1);

				} else if (MsgCode == 258 || MsgCode == 260) {
					JSONObject jsonObjectMsg = new JSONObject(live_m);

					String devID = jsonObjectMsg.getString("dev_id");
					String moduleID = jsonObjectMsg.getString("module_id");
					Long timestamp = jsonObjectMsg.getLong("timestamp");

					tmpTimestamp = timestamp * 1000l;

					int assist = jsonObjectMsg.getInt("assist");

					int category = jsonObjectMsg.getInt("category");
					String data = jsonObjectMsg.getString("data");

					String moduleType = "";

					if (category == 1 || category == 23 || category == 41) {
						moduleType = getText(R.string.PIRMotionSensor)
								.toString();
					} else if (category == 2 || category == 22) {
						if (data.equals("door_opend")) {
							moduleType = getText(R.string.DoorSensor1)
									.toString();
						} else if (data.equals("door_closed")) {
							moduleType = getText(R.string.DoorSensor2)
									.toString();
						}
					} else if (category == 3 || category == 27
							|| category == 42) {
						moduleType = getText(R.string.SmokeDetector).toString();
					} else if (category == 4 || category == 24
							|| category == 48) {
						moduleType = getText(R.string.RCSOSKey).toString();
					} else if (category == 29 || category == 47) {
						moduleType = getText(R.string.PanicButton).toString();
					} else if (category == 8) {
						moduleType = getText(R.string.PanicButton).toString();
					} else if (category == 9) {
						moduleType = getText(R.string.SOSMedicalHelp)
								.toString();
					} else if (category == 17) {
						moduleType = getText(R.string.Keyboard).toString();
					} else if (category == 25 || category == 44) {
						moduleType = getText(R.string.GasDetector).toString();
					} else if (category == 26 || category == 51) {
						moduleType = getText(R.string.Water_Detector)
								.toString();
					} else if (category == 62) {
						moduleType = getString(R.string.my_sensor_lock)
								.toString();
					} else if (category == 30 || category == 52) {
						moduleType = getText(R.string.GlassBrokenSensor)
								.toString();
					} else if (category == 32 || category == 40) {
						moduleType = getText(R.string.DoorSensor1).toString();
					}

					myMessageTop = devID;

					String formatHex = Long.toHexString(Long.valueOf(moduleID))
							.toUpperCase();

					while (formatHex.length() < 6) {
						formatHex = "0" + formatHex;
					}

					myMessage = formatHex;

					// get camera name

					String cameraNameFinal = "";

					Cursor cursorCamera = SQLHelper.GetAccountCameraName(
							db, devID);

					if (cursorCamera != null) {
						if (cursorCamera.getCount() > 0) {
							cursorCamera.moveToFirst();
							String exMsgID = cursorCamera.getString(0);

							if (exMsgID != null) {
								cameraNameFinal = exMsgID;
							}

						}
						cursorCamera.close();
					}

					myMessage = cameraNameFinal;

					if (Language.contains("zh_CN")) {
						myMessageBottom = moduleType
								+ "";
					} else {
						myMessageBottom = moduleType + "";
					}

					if (assist == 1) {

						String my_channel_name_tmp = "";

						Cursor cursorCountry = SQLHelper.GetChannelName2(db,
								devID, Integer.parseInt(moduleID));
						if (cursorCountry != null) {
							if (cursorCountry.getCount() > 0) {
								cursorCountry.moveToFirst();
								String channelName = cursorCountry.getString(0);
								if (channelName != null) {
									my_channel_name_tmp = channelName;
								}

							}
							cursorCountry.close();
						}

						myMessageBottom = moduleType
								+ "("
								+ my_channel_name_tmp

								+ ")"

								+ getString(R.string.my_assist_alarm);

					}

					imageAlarmWireless
							.setImageResource(R.drawable.account_notifcation_left_1);
					imageAlarmMotion

					.setImageResource(R.drawable.account_notifcation_left_1);
				} else if (MsgCode == 259) {

					JSONObject jsonObjectMsg = new JSONObject(live_m);

					String devID = jsonObjectMsg.getString("dev_id");
					String moduleID = jsonObjectMsg.getString("module_id");

					Long timestamp = jsonObjectMsg.getLong("timestamp");

					tmpTimestamp = timestamp * 1000l;

					int exCode = jsonObjectMsg.getInt("ex_code");

					String myChannelNameTmp = "";

					if (exCode == 118 || exCode == 111 || exCode == 112
							|| exCode == 113 || exCode == 114 || exCode == 115
							|| exCode == 117) {
						String formatHex = Long
								.toHexString(Long.valueOf(moduleID))
								.toUpperCase();

						while (formatHex.length() < 6) {
							formatHex = "0" + formatHex;
						}

						myChannelNameTmp = formatHex;

						ValtaBexApplication
								.MyLog("mlog", "myu", "my low voltage "
										+ devID + " " + moduleID);

						String my_channel_name_tmp = "";

						Cursor cursorCountry = SQLHelper.GetChannelName2(db,
								devID, Integer.parseInt(moduleID));
						if (cursorCountry != null) {
							if (cursorCountry.getCount() > 0) {
								cursorCountry.moveToFirst();
								my_channel_name_tmp = cursorCountry.getString(0);
								if (my_channel_name_tmp != null) {
									myChannelNameTmp = my_channel_name_tmp;
								}

							}
							cursorCountry.close();
						}
						if (myChannelNameTmp.length() == 0) {

							String formatHex2 = Long.toHexString(
									Long.valueOf(moduleID)).toUpperCase();
							while (formatHex2.length() < 6) {
								formatHex2 = "0" + formatHex2;
							}

							myChannelNameTmp = formatHex2;
						}

						ValtaBexApplication.MyLog("mlog", "myu",
								"smartLockIDName: " + myChannelNameTmp);

					}

					try {
						myChannelNameTmp = SystemParameterUtil.getSensorName(
								ValtaBexApplication.mContext, devID,
								Long.parseLong(moduleID));

					} catch (Exception e2) {
						// keep the name found above
					}

					String type = "";
					if (exCode == 4097) {
						type = getText(R.string.my_low_voltage).toString();
					} else if (exCode == 105) {
						type = getText(R.string.my_exception_105).toString();
					} else if (exCode == 102) {
						type = getText(R.string.my_exception_102).toString();
					} else if (exCode == 108) {
						type = getText(R.string.my_exception_108).toString();
					} else if (exCode == 103) {
						type = getText(R.string.my_exception_103).toString();
					} else if (exCode == 107) {
						type = getText(R.string.my_exception_107).toString();
					} else if (exCode == 118) {
						type = getText(R.string.my_exception_118_1).toString()
								+ myChannelNameTmp
								+ getText(R.string.my_exception_118_2)
										.toString();
					} else if (exCode == 111) {
						type = getText(R.string.my_exception_111_1).toString()
								+ getText(R.string.my_exception_111_2)
										.toString();
					} else if (exCode == 112) {
						type = getText(R.string.my_exception_112_1).toString()
								+ getText(R.string.my_exception_112_2)
										.toString();
					} else if (exCode == 113) {
						type = getText(R.string.my_exception_113_1).toString()
								+ getText(R.string.my_exception_113_2)
										.toString();
					} else if (exCode == 114) {
						type = getText(R.string.my_exception_114_1).toString()
								+ getText(R.string.my_exception_114_2)
										.toString();
					} else if (exCode == 115) {
						type = getText(R.string.my_exception_115_1).toString()
								+ getText(R.string.my_exception_115_2)
										.toString();
					} else if (exCode == 116) {
						type = getText(R.string.my_exception_116_1).toString()
								+ getText(R.string.my_exception_116_2)
										.toString();
					} else if (exCode == 117) {
						type = getText(R.string.my_exception_117_1).toString()
								+ getText(R.string.my_exception_117_2)
										.toString();
					}

					myMessageTop = devID;

					if (exCode == 102 || exCode == 108 || exCode == 103
							|| exCode == 107 || exCode == 118 || exCode == 111
							|| exCode == 112 || exCode == 113 || exCode == 114
							|| exCode == 115 || exCode == 117) {

						String my_camera_name_tmp = "";
						boolean isSet1 = false;
						for (int i = 0; i < cameraList.size(); i++) {
							if (cameraList.get(i).id.equals(devID)) {
								my_camera_name_tmp = cameraList.get(i).name;
								isSet1 = true;
								break;
							}
						}
						if (isSet1 == false) {
							// get name from db
							try {
								Cursor cursorCountry = SQLHelper
										.GetAccountCameraName(db, devID);

								if (cursorCountry != null) {
									if (cursorCountry.getCount() > 0) {
										cursorCountry.moveToFirst();
										String exMsgID = cursorCountry
												.getString(0);

										if (exMsgID != null) {
											my_camera_name_tmp = exMsgID;
										}

									}
									cursorCountry.close();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						myMessage = my_camera_name_tmp;
					} else {
						String formatHex2 = Long.toHexString(
								Long.valueOf(moduleID)).toUpperCase();
						while (formatHex2.length() < 6) {
							formatHex2 = "0" + formatHex2;
						}
						myMessage = formatHex2;
					}
					if (Language.contains("zh_CN")) {
						myMessageBottom = type;
					} else {
						myMessageBottom = type;
					}

					imageAlarmWireless
							.setImageResource(R.drawable.account_notification_left_2);
					imageAlarmMotion

					.setImageResource(R.drawable.account_notification_left_2);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			Long tmpLong = tmpTimestamp;

			ValtaBexApplication.MyLog("e", "mqtt", "tmpLong: " + tmpLong);

			Timestamp timestamp = new Timestamp(tmpLong);

			// get current time
			Calendar calendar = Calendar.getInstance();

			int yearNow = calendar.getTime().getYear();
			int monthNow = calendar.getTime().getMonth();
			int dateNow = calendar.getTime().getDate();

			calendar.setTimeInMillis(tmpLong);

			int yearTmp = calendar.getTime().getYear();
			int monthTmp = calendar.getTime().getMonth();
			int dateTmp = calendar.getTime().getDate();
			int hour = calendar.getTime().getHours();

			ValtaBexApplication.MyLog("e", "mqtt", "timestamp: " + timestamp);

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			if (Language.contains("zh_CN")) {
				if (yearNow == yearTmp) {
					if (monthNow == monthTmp && dateNow == dateTmp) {
						df = new SimpleDateFormat("HH:mm");
					} else {
						df = new SimpleDateFormat("MM月dd日 HH:mm");
					}
				} else {
					df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
				}

			}

			String str = df.format(timestamp);

			viewCamera.setText(myMessageTop);
			viewName.setText(myMessage);
			viewType.setText(myMessageBottom);

			viewTime.setText(str);

			return convertView;
		}

	}
}
