package my.fun.cam.thinkure;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import com.example.androidalarmtarget_account.NotificationActivity;
import com.ibm.mqtt.MqttSimpleCallback;
import com.ralnoria.pushsys.AccessNodeClient2;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

/**
 * The handler is a non-static inner class and keeps a reference to the service. That is why the
 * lint warning is suppressed.
 */
@SuppressLint("HandlerLeak")
@TargetApi(9)
public class PushMessageService2 extends Service implements MqttSimpleCallback{

	private static String mAppChannel;
	private static String[] mServerUrl = new String[2];
	/**
	 * Static, so the single-pending-notification rule below holds across all service instances in
	 * the process.
	 */
	private static Object mutexNotification = new Object();
	private static Notification notificationLast_sjkd = null;
	private static boolean isNotificationThread_sjkd = false;
	dbHelper SQLHelper;
	SQLiteDatabase db;
	private AccessNodeClient2 mClient;
	private _EventHandler mEventSink;
	private int mServerIndex = 0;

	/**
	 * Handles the service's control messages on the thread this handler belongs to. what is 0 for
	 * reconnect, 1 for connect, 2 for a push payload and 3 for setting the app channel. Nothing is
	 * done while mClient is null.
	 */
	public class _EventHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLogS("mlog", "myu", "PushMessageService handleMessage: "+this + " " + msg.what+" "+mClient );
			if (mClient == null)
				return;

			// Partial wake and Wi-Fi locks are held for the whole message, so the CPU and Wi-Fi
			// stay up while connecting or posting. They are released after the switch.
			PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NioEngine");
			wl.acquire();
			WifiManager manager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
			WifiManager.WifiLock wifiLock = manager.createWifiLock("NioEngine");
			try{
				wifiLock.acquire();
			}catch (Exception e){
				ValtaBexApplication.MyLogS("mlog", "myu", "PushMessageService handleMessage exc"+ Log.getStackTraceString(e));
			}


			switch (msg.what) {
				case 1: { // connect
					ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "do connect to " + mServerUrl[mServerIndex]);
					try {
						// A non-zero result means the connect failed. Removing pending connects
						// first keeps at most one retry queued: 5 s when online, 60 s when
						// offline.
						if( mClient.StartClient()!=0) {
							_onConnectFailed();

							Message m = new Message();
							m.what = 1;
							mEventSink.removeMessages(1);
							ValtaBexApplication.MyLogS("mlog", "myu", "ValtaBexApplication.isOnline() " +ValtaBexApplication.isOnline() );
							if(ValtaBexApplication.isOnline()){
								mEventSink.sendMessageDelayed(m, 5 * 1000L);
							}else{
								mEventSink.sendMessageDelayed(m, 60 * 1000L);
							}
						}


					}
					catch(Exception e){
						ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "_DO_CONNECT exception "+ Log.getStackTraceString(e));
					}

				}
				break;

				case 0:{ // reconnect

					try{
						if(mClient != null){
							// A reconnect always closes the client first, then schedules a single
							// connect 1 s later.
							mClient.CloseClient();
							_onConnectFailed();



							Message m = new Message();
							m.what = 1;
							mEventSink.removeMessages(1);
							mEventSink.sendMessageDelayed(m, 1 * 1000);

							ValtaBexApplication.MyLogS("mlog", "PushMessageService2","try to reconnect. "+msg.arg1);
						}else{
							return;
						}
					}catch (Exception e){
						ValtaBexApplication.MyLogS("mlog", "myu", "exception4"+Log.getStackTraceString(e));
					}
				}
				break;

				case 2:{ // push message

					ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "push:"+(String)msg.obj);

					NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					Notification notification;
					// Each alarm-sound choice gets its own channel id because, once a channel
					// exists, the platform ignores later changes to its sound. A setting other
					// than 0, 1 or 2 keeps channel_3 with the first resource. Re-creating an
					// existing channel id here is harmless.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						NotificationManager notificationManager = (NotificationManager) ValtaBexApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
						String MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/2131492865";
						String Channel = "channel_3";
						if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 0){
							Channel = "channel_3";
							MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/2131492866";
						}
						else if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 1){
							Channel = "channel_4";
							MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/2131492864";
						}
						else if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 2){
							Channel = "channel_6";
							MyAlarmFile = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
						}

						CharSequence name = ValtaBexApplication.mContext.getString(R.string.my_channel_message_push);
						String description = ValtaBexApplication.mContext.getString(R.string.my_channel_message_push);
						int importance = NotificationManager.IMPORTANCE_HIGH;
						NotificationChannel mChannel = new NotificationChannel(Channel, name, importance);
						// Configure the notification channel.
						mChannel.setDescription(description);
						mChannel.setSound(Uri.parse(MyAlarmFile), new AudioAttributes.Builder()
								.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
								.setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
								.setUsage(10)
								.build());

						mChannel.enableLights(true);
						mChannel.setLightColor(Color.BLUE);
						mChannel.enableVibration(true);
						mChannel.setBypassDnd(true);
						notificationManager.createNotificationChannel(mChannel);


						Notification notificationC = new Notification.Builder(ValtaBexApplication.mContext,Channel)
								.setWhen(System.currentTimeMillis())
								.setSmallIcon(R.drawable.icon72)
								.build();
						notification = notificationC;
					} else {
						Notification notificationC = new Notification(R.drawable.icon72, "", System.currentTimeMillis());
						notification = notificationC;
					}

					// XOR toggles the sound bit rather than setting it. On a notification whose
					// defaults are 0 this turns default sound on. Applying it twice would turn it
					// off.
					notification.defaults ^= Notification.DEFAULT_SOUND;
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					notification.ledARGB = 0xffff00ff;
					Intent notificationIntent = new Intent(PushMessageService2.this, NotificationActivity.class);
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					notificationIntent.putExtra("NewSystemMessage", "1");
					ValtaBexApplication.MyLogS("e", "PushMessageService2","notificationIntent:"+notificationIntent + " "+this);
					PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					ValtaBexApplication.MyLogS("mlog","mqtt","xxx contentIntent:"+contentIntent);
					notification.contentIntent = contentIntent;
					notification.priority = Notification.PRIORITY_MAX;

					String myMessage = "";
					String myMessageTop = "";
					String myMessageBottom = "";
					Long tmpTimestamp = Long.valueOf(0);
					String Language = getLocalLanguage();
					int iconDraw = R.drawable.account_notification_left_3;
					int isShow = 0;
					int isFull = 0;
					Long timestampAlarm = Long.valueOf(0);
					Long timestampNow = Long.valueOf(0);
					try {

						ValtaBexApplication.MyLogS("mlog","PushMessageService2","(String)msg.obj) " + (String)msg.obj );
						JSONObject jsonObject = new JSONObject((String)msg.obj);
						String m = jsonObject.getString("msg");
						ValtaBexApplication.MyLogS("mlog","PushMessageService2","msg" + msg);
						String app = jsonObject.getString("app_id");
						ValtaBexApplication.MyLogS("e","PushMessageService2","app" + app);
						timestampAlarm = Long.valueOf(jsonObject.getLong("timestamp")) * 1000L;
						timestampNow = Calendar.getInstance().getTime().getTime();
						ValtaBexApplication.MyLogS("mlog","mqtt","timestamp alarm and now system : "+timestampAlarm+" "+timestampNow);
						int isSkip = 0;
						// The outer timestamp is in seconds and is scaled to ms. A message more
						// than 5 minutes old skips the badge and all code-specific handling, but
						// it still builds a notification from the defaults. For example, timestamp
						// 1000 gives 1,000,000 ms, which is skipped once now is past 1,300,000 ms.
						if(timestampNow > (timestampAlarm + 5 * 60 *1000)){
							isSkip = 1;
							ValtaBexApplication.MyLogS("mlog","mqtt","timestamp alarm system skip alarm > 300s");
						}


						if(isSkip == 0) {
							// The stored badge count is raised even when the launcher rejects
							// applyCount, so it keeps counting pushes rather than badges actually
							// shown.
							int tmpCount = 1 + SystemParameterUtil.getBadgeCount(getApplicationContext());
							boolean addCount = false;
							try {
								addCount = ShortcutBadger.applyCount(PushMessageService2.this, tmpCount);
							} catch (Exception e) {
							}

							SystemParameterUtil.SetBadgeCount(getApplicationContext(), tmpCount);
							ValtaBexApplication.MyLog("mlog", "myu", "PushMessage Badge addCount " + addCount);
						}


						long msgID = -1;
						int isNotificationActivityAction = 0;
						String notificationActivityAction = "";
						if(isSkip == 0){
							JSONObject j = new JSONObject(m);
							try{
								// doorbell call notification
								{
									String stringShow = "";
									int isShowNew = 0;
									int msgCode = j.getInt("_msg_code");
									ValtaBexApplication.MyLog("mlog","myu","PushMessageService2 msgCode " + msgCode );
									int ringEventID = -1;
									String stringMsg = j.getString("_msg");
									ValtaBexApplication.MyLog("mlog","myu","PushMessageService2 stringMsg " + stringMsg );
									int isTimeSkip = 0;
									int isRingDisable = 0;
									JSONObject jsonMsg = new JSONObject(stringMsg);
									if (jsonMsg != null)
									{
										ValtaBexApplication.MyLog("mlog","myu","PushMessageService2 msgCode " + msgCode );
										String stringEventContect = jsonMsg.getString("event_content");
										ValtaBexApplication.MyLog("mlog","myu","PushMessageService2 stringEventContect " + stringEventContect );
										JSONObject jsonEventContent = new JSONObject(stringEventContect);
										if (jsonEventContent != null)
										{
											long dataEventTime = jsonMsg.getLong("event_time");
											long currentTime = Calendar.getInstance().getTimeInMillis();
											ValtaBexApplication.MyLog("mlog","myu","PushMessageService2 onPushMsg time " + dataEventTime+ " "+currentTime);
											// event_time is compared as milliseconds with no
											// scaling. Events older than 30 s keep every call flag
											// at its default and never reach the call
											// notification.
											if (currentTime - dataEventTime > 30000)
											{
												isTimeSkip = 1;
												ValtaBexApplication.MyLog("mlog","myu","PushMessageService2 onPushMsg time isTimeSkip " + dataEventTime+ " "+currentTime);
											}
											if (isTimeSkip == 0) {
												if (!jsonEventContent.isNull("ring_event_id"))
													ringEventID = jsonEventContent.getInt("ring_event_id");
												if (!jsonEventContent.isNull("event_sn")) {
													int eventSN = jsonEventContent.getInt("event_sn");

													// The dedup key is the event time followed by the
													// code with no separator. For example, time 1234 and
													// code 513 give "1234513". Keys are appended to one
													// stored string that only grows, and a message is
													// new only if its key is not already a substring of
													// that string.
													String msgCompare = "" + dataEventTime + msgCode;
													ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 HuaweiPushReceiver onPushMsg msgCompare:" + msgCompare);
													String msgAll = SystemParameterUtil.getMsgReceived(ValtaBexApplication.mContext);
													ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 HuaweiPushReceiver onPushMsg msgAll:" + msgAll);
													if (!msgAll.contains(msgCompare)) {
														msgAll += msgCompare;
														SystemParameterUtil.setMsgReceived(ValtaBexApplication.mContext, msgAll);
														isShowNew = 1;
													}

													if (isShowNew == 1) {
														String textRingDisable = SystemParameterUtil.getRingDisable(ValtaBexApplication.mContext);
														ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 HuaweiPushReceiver onPushMsg textRingDisable" + textRingDisable);
														// The ring-disable setting is read as back-to-back
														// 10-character device ids. Its length must be a
														// multiple of 10. Otherwise substring throws, and
														// the catch at the end of this parse skips every
														// remaining code-specific step for this message.
														for (int i = 0; i < textRingDisable.length(); i += 10) {
															String tmpDev = textRingDisable.substring(i, i + 10);
															ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 HuaweiPushReceiver onPushMsg tmpDev" + tmpDev);
															if (stringMsg.contains(tmpDev)) {
																isShowNew = 0;
																isRingDisable = 1;
															}
														}
													}

													if (isShowNew == 1) {
														if (stringMsg.contains("RING")) {
															stringShow = ValtaBexApplication.mContext.getString(R.string.my_doorbell_call);
															String ringContext = AccountCallNotification.playRing(ValtaBexApplication.mContext);
															ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 HuaweiPushReceiver onPushMsg ringContext: " + ringContext);
															if (ringContext.length() > 0) {
																final String ringContextTmp2 = ringContext;
																// This watcher stops the ring as soon as the stored
																// ring context differs from the one playRing
																// returned. Otherwise it stops the ring after 120
																// polls of 500 ms, which is about 60 s. Either way
																// it also clears the stored call alarm action.
																// Exceptions inside a poll are logged and the loop
																// continues, so the counter still bounds it.
																new Thread(new Runnable() {
																	@Override
																	public void run() {
																		// The count is 120, and each iteration sleeps 500
																		// ms: 120 × 0.5 s = 60 s.
																		int count60Seconds = 30 * 4;
																		while (true) {
																			count60Seconds--;
																			try {
																				Thread.sleep(500);
																				String ringContextTmp = SystemParameterUtil.getRingContext(ValtaBexApplication.mContext);
																				ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 HuaweiPushReceiver onPushMsg ringContextTmp:" + ringContextTmp + " " + ringContextTmp2 + "count60Seconds" + count60Seconds);
																				if (!ringContextTmp.equals(ringContextTmp2)) {
																					SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "");
																					AccountCallNotification.stopRing(ValtaBexApplication.mContext);
																					return;
																				} else {
																					if (count60Seconds <= 0) {
																						SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "");
																						AccountCallNotification.stopRing(ValtaBexApplication.mContext);
																						return;
																					}
																				}
																			} catch (Exception e) {
																				ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 HuaweiPushReceiver onPushMsg threadcheck e:" + Log.getStackTraceString(e));
																			}
																		}


																	}
																}).start();
															}
														}

														if (stringMsg.contains("HANG")) {
															SystemParameterUtil.setLastHang(ValtaBexApplication.mContext, "" + eventSN);
															stringShow = ValtaBexApplication.mContext.getString(R.string.my_new_call_hang);
														}

														String ringState = SystemParameterUtil.getRingState(ValtaBexApplication.mContext);
														ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 onPushMsg ringState:" + ringState);
														// Any non-RING event is hidden unless the stored
														// ring state is exactly "1". This includes a HANG
														// that already set stringShow above.
														if (!ringState.equals("1") && !stringMsg.contains("RING")) {
															ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 onPushMsg ringState !1 skip");
															isShowNew = 0;
														}
													}
												}
											}
										}
									}
									ValtaBexApplication.MyLog("mlog","myu","PushMessageService2 HuaweiPushReceiver onPushMsg isShowNew:"+ isShowNew + " " + msgCode + " isTimeSkip " +isTimeSkip+ "isRingDisable"+isRingDisable);
									if (isTimeSkip == 0) {
										// Code 516 is shown even when the dedup check above marked
										// it as seen. Only a ring-disabled device or a stale event
										// (isTimeSkip) keeps it hidden.
										if (msgCode == 516 && isRingDisable == 0) {
											isShowNew = 1;
										}
										if (msgCode == 513 || msgCode == 516) {
											if (isShowNew == 1) {
												if (stringShow.length() == 0)
													stringShow = ValtaBexApplication.mContext.getString(R.string.my_new_call_received);
												// Only the plain "new call received" text goes
												// through the accepted-call check. A RING or HANG
												// text skips it and leaves the ring state alone.
												if (stringShow.compareTo(ValtaBexApplication.mContext.getString(R.string.my_new_call_received)) == 0) {
													boolean isSkipRingAccepted = false;
													String lastAcceptRingID = SystemParameterUtil.getAcceptEventID(ValtaBexApplication.mContext);
													ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 lastAcceptRingID " + lastAcceptRingID+"ringEventID"+ringEventID);
													if (lastAcceptRingID.compareTo("" + ringEventID) == 0) {
														ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 skip my_new_call_received");
														isSkipRingAccepted = true;
													}
													if (isSkipRingAccepted == true) {
														// This break leaves the whole switch, not just this
														// block. The generic system notification further
														// down is never built for an already accepted call.
														// The locks are still released after the switch.
														break;
													}
													ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 my_new_call_received stop Ring");
													AccountCallNotification.stopRing(ValtaBexApplication.mContext);

													SystemParameterUtil.setRingState(getApplicationContext(), "0");
												}

												//create misc notification
												Notification mBuilderNotificatoin;
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
													{
														// This block mirrors the channel set-up at the top
														// of the push case, so the call notification uses
														// the same channel and sound as the selected
														// alarm-sound setting.
														NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
														String MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/2131492865";
														String Channel = "channel_3";
														if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 0){
															Channel = "channel_3";
															MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/2131492866";
														}
														else if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 1){
															Channel = "channel_4";
															MyAlarmFile = "android.resource://" + ValtaBexApplication.mContext.getPackageName() + "/2131492864";
														}
														else if (SystemParameterUtil.getAlarmSound(ValtaBexApplication.mContext) == 2){
															Channel = "channel_6";
															MyAlarmFile = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
														}

														CharSequence name = ValtaBexApplication.mContext.getString(R.string.my_channel_message_push);
														String description = ValtaBexApplication.mContext.getString(R.string.my_channel_message_push);
														int importance = NotificationManager.IMPORTANCE_HIGH;
														NotificationChannel mChannel = new NotificationChannel(Channel, name, importance);
														// Configure the notification channel.
														mChannel.setDescription(description);
														mChannel.setSound(Uri.parse(MyAlarmFile), new AudioAttributes.Builder()
																.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
																.setLegacyStreamType(AudioManager.STREAM_NOTIFICATION)
																.setUsage(10)
																.build());
														mChannel.enableLights(true);
														mChannel.setLightColor(Color.BLUE);
														mChannel.enableVibration(true);
														mChannel.setBypassDnd(true);
														notificationManager.createNotificationChannel(mChannel);

														Notification.Builder mBuilder = new Notification.Builder(ValtaBexApplication.mContext,Channel)
																.setSmallIcon(R.drawable.icon72)
																.setContentTitle(ValtaBexApplication.mContext.getString(R.string.app_name))
																.setContentText(stringShow);

														Intent resultIntent = new Intent(ValtaBexApplication.mContext, my.fun.cam.thinkure.AccountCallNotification.class);
														resultIntent.setAction("O" + m);
														// The stored action is what the ring watcher clears,
														// so it must match the intent action set here.
														SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext,"O" + m);
														// Both intents target the same activity with the
														// same action and request code 0, and flags are not
														// part of intent matching. Both calls therefore
														// resolve to one PendingIntent, which
														// FLAG_UPDATE_CURRENT updates.
														PendingIntent resultPendingIntent = PendingIntent.getActivity(ValtaBexApplication.mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
														mBuilder.setContentIntent(resultPendingIntent);


														Intent intentFull = new Intent(ValtaBexApplication.mContext, AccountCallNotification.class);
														intentFull.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
														intentFull.setAction("O" + m);
														SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "O" + m);
														PendingIntent pendingIntentFull = PendingIntent.getActivity(ValtaBexApplication.mContext, 0, intentFull, PendingIntent.FLAG_UPDATE_CURRENT);
														mBuilder.setFullScreenIntent(pendingIntentFull, true);

														mBuilderNotificatoin = mBuilder.build();
													}
												} else {
													NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ValtaBexApplication.mContext)
															.setSmallIcon(R.drawable.icon72)
															.setContentTitle(ValtaBexApplication.mContext.getString(R.string.app_name))
															.setContentText(stringShow);

													Intent resultIntent = new Intent(ValtaBexApplication.mContext, my.fun.cam.thinkure.AccountCallNotification.class);
													resultIntent.setAction("O" + m);
													SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext,"O" + m);
													PendingIntent resultPendingIntent = PendingIntent.getActivity(ValtaBexApplication.mContext, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
													mBuilder.setContentIntent(resultPendingIntent);


													Intent intentFull = new Intent(ValtaBexApplication.mContext, AccountCallNotification.class);
													intentFull.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
													intentFull.setAction("O" + m);
													SystemParameterUtil.setCallAlarmAction(ValtaBexApplication.mContext, "O" + m);
													PendingIntent pendingIntentFull = PendingIntent.getActivity(ValtaBexApplication.mContext, 0, intentFull, PendingIntent.FLAG_UPDATE_CURRENT);
													mBuilder.setFullScreenIntent(pendingIntentFull, true);

													mBuilderNotificatoin = mBuilder.build();
												}

												// Sets an ID for the notification
												int mNotificationId = 1;
												// Gets an instance of the NotificationManager service
												NotificationManager mNotifyMgr = (NotificationManager) ValtaBexApplication.mContext.getSystemService(NOTIFICATION_SERVICE);
												try {
													mNotifyMgr.notify(mNotificationId, mBuilderNotificatoin);
												} catch (Exception e2) {
													ValtaBexApplication.MyLogS("mlog", "myu", "notify exception " + Log.getStackTraceString(e2));
												}
											}
											// For codes 513 and 516 this break always leaves the
											// switch, whether or not a call notification was
											// posted. The code-specific branches and the generic
											// notification below are only reached by other codes.
											break;
										}
									}
								}

								String live_m = j.getString("_msg");
								if (live_m != null) {
									try {
										JSONObject jsonObjectMsg3 = new JSONObject(live_m);
										// GPS status is saved for any code that carries it.
										// Failures are ignored so that they cannot block the
										// notification.
										if (jsonObjectMsg3.opt("gps_status") != null) {
											long alarmTimeStamp = jsonObjectMsg3.getLong("timestamp");
											String alarmDevID = jsonObjectMsg3.getString("dev_id");
											ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 msgdetail gps_status exist alarmTimeStamp alarmDevID " + alarmTimeStamp + " " + alarmDevID);

											String tmpMsgGPS = jsonObjectMsg3.getString("gps_status");
											ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 msgdetail gps_status tmpMsgGPS " + tmpMsgGPS);
											if (tmpMsgGPS != null) {
												SystemParameterUtil.setAlarmGPS(ValtaBexApplication.mContext, alarmDevID, alarmTimeStamp, tmpMsgGPS);
											}
										}
									}
									catch (Exception e){

									}
								}
								ValtaBexApplication.MyLogS("mlog","PushMessageService2","_msg_code"+j.getInt("_msg_code") );
								if(j.getInt("_msg_code") == 1){ // friend watching live view
									SystemParameterUtil.setLastAlarmType(getApplicationContext(),"2");
									isShow = 1;
									ValtaBexApplication.MyLogS("e","PushMessageService2","_msg_code 1" );

									JSONObject jsonObjectMsg = new JSONObject(live_m);
									String devID = jsonObjectMsg.getString("dev_id");
									String devName = jsonObjectMsg.getString("dev_name");
									String userID = jsonObjectMsg.getString("user_id");
									String userName = jsonObjectMsg.getString("user_name");
									Long timestamp = jsonObjectMsg.getLong("timestamp");
									tmpTimestamp = timestamp * 1000;
									ValtaBexApplication.MyLogS("e","PushMessageService2","devID"+devID );
									ValtaBexApplication.MyLogS("e","PushMessageService2","devName"+devName );
									ValtaBexApplication.MyLogS("e","PushMessageService2","userID"+userID );
									ValtaBexApplication.MyLogS("e","PushMessageService2","userName"+userName );
									ValtaBexApplication.MyLogS("e","PushMessageService2","timestamp"+timestamp );
									myMessageTop = devID;
									myMessage = devName;
									if(Language.contains("zh_CN")){
										myMessageBottom = "好友 "+userName+" 正在观看现场视频";
									}else{
										myMessageBottom = "Friend "+userName+" is watching live view";
									}
								}else if(j.getInt("_msg_code") == 7){ // alarm center watching live view
									SystemParameterUtil.setLastAlarmType(getApplicationContext(),"2");
									isShow = 1;
									ValtaBexApplication.MyLogS("e","PushMessageService2","_msg_code 7" );

									JSONObject jsonObjectMsg = new JSONObject(live_m);
									String devID = jsonObjectMsg.getString("dev_id");
									String devName = jsonObjectMsg.getString("dev_name");
									String userID = jsonObjectMsg.getString("user_id");
									String sp_name = jsonObjectMsg.getString("sp_name");
									Long timestamp = jsonObjectMsg.getLong("timestamp");
									tmpTimestamp = timestamp * 1000L;
									ValtaBexApplication.MyLogS("e","PushMessageService2","devID"+devID );
									ValtaBexApplication.MyLogS("e","PushMessageService2","devName"+devName );
									ValtaBexApplication.MyLogS("e","PushMessageService2","userID"+userID );
									ValtaBexApplication.MyLogS("e","PushMessageService2","userName"+sp_name );
									ValtaBexApplication.MyLogS("e","PushMessageService2","timestamp"+timestamp );
									myMessageTop = devID;
									myMessage = devName;
									if(Language.contains("zh_CN")){
										myMessageBottom = "接警中心 "+sp_name+" 正在观看现场视频";
									}else{
										myMessageBottom = "Alarm Center"+sp_name+" is watching live view";
									}
								}else if(j.getInt("_msg_code") == 2) { // device video connection lost
									SystemParameterUtil.setLastAlarmType(getApplicationContext(),"1");
									isShow = 1;
									JSONObject jsonObjectMsg = new JSONObject(live_m);
									String devID = jsonObjectMsg.getString("dev_id");
									String devName = jsonObjectMsg.getString("dev_name");
									tmpTimestamp = jsonObjectMsg.getLong("timestamp")*1000L;
									myMessageTop = devID;
									myMessage = devName;
									if(Language.contains("zh_CN")){
										myMessageBottom = "设备视频连接失效，请检查网络";
									}else{
										myMessageBottom = "Device is not connected to network";
									}
									iconDraw = R.drawable.account_notification_left_2;
								}
								else if(j.getInt("_msg_code") == 6) { // device offline for a long time
									Log.e("myu","msg6 push");
									SystemParameterUtil.setLastAlarmType(getApplicationContext(),"1");
									isShow = 1;
									JSONObject jsonObjectMsg = new JSONObject(live_m);
									String devID = jsonObjectMsg.getString("device_id");
									String devName = jsonObjectMsg.getString("dev_name");
									tmpTimestamp = jsonObjectMsg.getLong("offline_ts")*1000L;
									myMessageTop = devID;
									myMessage = devName;
									if(Language.contains("zh_CN")){
										myMessageBottom = "设备长时间离线，请检查网络";
									}else{
										myMessageBottom = "Device is not connected to network";
									}
									iconDraw = R.drawable.account_notification_left_2;
								}
								else if(j.getInt("_msg_code") == 3) { // login from another phone
									SystemParameterUtil.setLastAlarmType(getApplicationContext(),"2");
									isShow = 1;
									JSONObject jsonObjectMsg = new JSONObject(live_m);
									String userID = jsonObjectMsg.getString("user_id");
									String userName = jsonObjectMsg.getString("user_name");
									String devOS = jsonObjectMsg.getString("dev_os");
									String ip = jsonObjectMsg.getString("ip");
									tmpTimestamp = jsonObjectMsg.getLong("timestamp")*1000L;
									myMessageTop = userID;
									myMessage = userName;
									if(Language.contains("zh_CN")){
										if(devOS.equals("android")){
											myMessageBottom = "使用安卓手机异常登录，如非本人操作，请尽快修改账户密码";
										}
										else if(devOS.equals("ios") || devOS.equals("iphone") ){
											myMessageBottom = "使用苹果手机异常登录，如非本人操作，请尽快修改账户密码";
										}else{
											myMessageBottom = "使用其他手机异常登录，如非本人操作，请尽快修改账户密码";
										}
									}else{
										myMessageBottom = "login using different phone";
									}
									iconDraw = R.drawable.account_notification_left_2;
								}
								else if(j.getInt("_msg_code") == 4) { // account bound to a new device
									SystemParameterUtil.setLastAlarmType(getApplicationContext(),"2");
									isShow = 1;
									JSONObject jsonObjectMsg = new JSONObject(live_m);
									String userID = jsonObjectMsg.getString("user_id");
									String userName = jsonObjectMsg.getString("user_name");
									String devOS = jsonObjectMsg.getString("dev_os");
									tmpTimestamp = jsonObjectMsg.getLong("timestamp")*1000L;
									myMessageTop = userID;
									myMessage = userName;
									if(Language.contains("zh_CN")){
										if(devOS.equals("android")){
											myMessageBottom = "账户绑定到新的安卓设备，作为常用安全终端";
										}
										else if(devOS.equals("ios") || devOS.equals("iphone")){
											myMessageBottom = "账户绑定到新的苹果设备，作为常用安全终端";
										}else{
											myMessageBottom = "账户绑定到新的其他设备，作为常用安全终端";
										}
									}else{
										myMessageBottom = "Account bind to new deivce";
									}
								}
								else if(j.getInt("_msg_code") == 5) { // device shared to this account
									SystemParameterUtil.setLastAlarmType(getApplicationContext(),"2");
									isShow = 1;
									JSONObject jsonObjectMsg = new JSONObject(live_m);
									String userID = jsonObjectMsg.getString("user_id_from");
									String userName = jsonObjectMsg.getString("user_name_from");
									String userIDTo = jsonObjectMsg.getString("user_id_to");
									String devID = jsonObjectMsg.getString("dev_id");
									String devName = jsonObjectMsg.getString("dev_name");
									tmpTimestamp = jsonObjectMsg.getLong("timestamp")*1000L;
									myMessageTop = userID;
									myMessage = userName;
									if(Language.contains("zh_CN")){
										myMessageBottom ="分享现场"+devName+" 给您，欢迎访问现场";
									}else{
										myMessageBottom = "share "+devName + "to you";
									}
								}
								else if(j.getInt("_msg_code") == 257) { // MOTION DETECTION
									SystemParameterUtil.setLastAlarmType(getApplicationContext(),"0");

									JSONObject jsonObjectMsg = new JSONObject(live_m);
									String devID = jsonObjectMsg.getString("dev_id");
									tmpTimestamp = jsonObjectMsg.getLong("timestamp")*1000L;
									myMessageTop = devID;
									if(Language.contains("zh_CN")){
										myMessageBottom = ""+getText(R.string.MotionDetectionAlarm).toString();
									}else{
										myMessageBottom = ""+getText(R.string.MotionDetectionAlarm).toString();
									}
									iconDraw = R.drawable.account_notifcation_left_1;
								}
								else if(j.getInt("_msg_code") == 258 || j.getInt("_msg_code") == 260) { // sensor alarm
									SystemParameterUtil.setLastAlarmType(getApplicationContext(),"0");

									JSONObject jsonObjectMsg = new JSONObject(live_m);
									String devID = jsonObjectMsg.getString("dev_id");
									String moduleID = jsonObjectMsg.getString("module_id");
									Long timestamp = jsonObjectMsg.getLong("timestamp");
									int assist = jsonObjectMsg.getInt("assist");
									String channel = jsonObjectMsg.getString("channel");
									tmpTimestamp = timestamp * 1000L;
									SystemParameterUtil.setChannelSensorID(getApplicationContext(),devID,channel,moduleID);
									isShow = 1;
									isFull = 1;
									String alarmRecord = "";
									String alarmDevID = devID;
									int alarmType = -1;
									String alarmVideo = "";
									String alarmSnap = "";
									int alarmCloudFlag = -1;
									String sNFlag = "";

									int category = jsonObjectMsg.getInt("category");
									String data = jsonObjectMsg.getString("data");

									String alarmFile = jsonObjectMsg.getString("alarm_file");
									// With proof 0 the file is cleared. The alarm then carries no
									// video or snapshot, and numTimes stays 0.
									if(jsonObjectMsg.getInt("proof")==0){
										alarmFile = "";
									}
									int alarmChannel = jsonObjectMsg.getInt("channel");
									int alarmCategory = category;
									long alarmTime = timestamp;
									String alarmData = data;
									ValtaBexApplication.MyLog("mlog","myu","push message service gateway alarmTime "+alarmTime );
									if(alarmFile.length() > 0){
										alarmCloudFlag = 99;
										alarmVideo = alarmFile;
										alarmSnap = alarmFile;
										// The snapshot name is the video name with ".avi" replaced
										// by ".jpg", for example "a.avi" becomes "a.jpg".
										alarmSnap = alarmSnap.replace(".avi", ".jpg");
									}


									if(category==1 ||category==23 ||category==41){
										alarmType = 1;
									}else if(category==2 ||category==22){
										if (data.equals("door_opend")){
											alarmType = 2;
										}else if (data.equals("door_closed")){
											alarmType = 16;
										}
									}else if(category==3 ||category==27 ||category==42){
										alarmType = 3;
									}else if(category==24 ||category==48){
										alarmType = 8;
									}
									else if(category==29 ||category==47){
										alarmType = 8;
									}
									else if(category==4 ||category==8){
										alarmType = 8;
									}
									else if(category==17){
										alarmType = 8;
									}
									else if(category==9){
										alarmType = 9;
									}
									else if(category ==25 || category ==44){
										alarmType = 25;
									}
									else if(category ==26 || category ==51){
										alarmType = 26;
									}
									else if(category ==30 || category ==52){
										alarmType = 30;
									}
									else if(category ==32 || category ==40){
										alarmType = 32;
									}
									else if(category ==62){
										alarmType = 62;
									}
									String alarmExternalID = "";
									{
										{
											// module id as upper-case hex, padded to 6 digits
											String tmpEnd = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
											while(tmpEnd.length()<6){
												tmpEnd = "0"+tmpEnd;
											}
											alarmExternalID = tmpEnd;
										}
									}
									{
										// An existing record for the same device, channel and time
										// only hides the notification. The record is inserted
										// again below regardless, and the action string is still
										// built.
										if(SQLHelper.CheckAlarmRecordExist(db, alarmDevID,alarmChannel,alarmTime)){
											ValtaBexApplication.MyLog("mlog","myu","alarm exists. our system push skip");
											isShow = 0;
										}else{
											ValtaBexApplication.MyLog("mlog","myu","alarm not exists. our system push show");
										}
										SQLHelper.insertAlarmRecord(db, alarmRecord, alarmDevID, alarmType, alarmChannel, alarmCategory, alarmExternalID, alarmVideo, alarmSnap, alarmData, alarmTime, alarmCloudFlag, SystemParameterUtil.getAccount(getApplicationContext()), msgID,sNFlag);

										String tmpGroupName = ValtaBexApplication.camID2GroupName(alarmDevID);
										int tmpAlarmSourceType = alarmType;
										// Keeps the low 16 bits. Every alarmType assigned above
										// already fits, so this does not change them.
										tmpAlarmSourceType &= 0x0000FFFF;
										int numTimes = 0;
										if (alarmVideo.length() > 0)
											numTimes = 2;
										// Fields are joined with '&' in a fixed order, and the
										// optional video and snapshot part only appears when
										// numTimes > 0. For example:
										// CameraAlarm&g&D1&100&1&99&2&0&v.avi&1&v.jpg&z0&aacc.
										String notificationActivityActionTmp = "CameraAlarm&" + tmpGroupName + "&" + alarmDevID + "&" + alarmTime + "&" + tmpAlarmSourceType + "&" + 99 + "&"+ numTimes;

										if(numTimes>0){
											notificationActivityActionTmp = notificationActivityActionTmp+"&"+"0"+"&"+alarmVideo+"&"+"1"+"&"+alarmSnap;
										}

										{
											notificationActivityActionTmp = notificationActivityActionTmp+"&"+"z"+alarmChannel;
										}

										{
											notificationActivityActionTmp = notificationActivityActionTmp + "&"+"a"+SystemParameterUtil.getAccount(ValtaBexApplication.mContext.getApplicationContext());
										}
										ValtaBexApplication.MyLog("mlog","myu","alarm not exists notificationActivityActionTmp "+notificationActivityActionTmp );
										isNotificationActivityAction = 1;
										notificationActivityAction = notificationActivityActionTmp;
									}




									{
										category = jsonObjectMsg.getInt("category");
										data = jsonObjectMsg.getString("data");

										String str = "";
										if(category==1 ||category==23 ||category==41){
											str = getText(R.string.PIRMotionSensor).toString();
										}else if(category==2 ||category==22){
											if (data.equals("door_opend"))
												str = getText(R.string.DoorSensor1).toString();
											else if (data.equals("door_closed"))
												str = getText(R.string.DoorSensor2).toString();
										}else if(category==3 ||category==27 ||category==42){
											str = getText(R.string.SmokeDetector).toString();
										}else if(category==24 ||category==48){
											str = getText(R.string.RCSOSKey).toString();
										}
										else if(category==29 ||category==47){
											str = getText(R.string.PanicButton).toString();
										}
										else if(category==4 ||category==8){
											str = getText(R.string.PanicButton).toString();
										}
										else if(category==17){
											str = getText(R.string.Keyboard).toString();
										}
										else if(category==9){
											str = getText(R.string.SOSMedicalHelp).toString();
										}
										else if(category ==25 || category ==44){
											str = getText(R.string.GasDetector).toString();
										}
										else if(category ==26 || category ==51){
											str = getText(R.string.Water_Detector).toString();
										}
										else if(category ==30 || category ==52){
											str = getText(R.string.GlassBrokenSensor).toString();
										}
										else if(category ==32 || category ==40){
											str = getText(R.string.DoorSensor1).toString();
										}
										else if(category ==62){
											str = getString(R.string.my_sensor_lock);
										}

										myMessageTop = devID;

										{
											String cameraName = "";
											Cursor c = SQLHelper.GetAccountCameraName(db, devID);
											if (c != null) {
												if (c.getCount() > 0) {
													c.moveToFirst();
													String channelName = c.getString(0);
													if (channelName != null)
														cameraName = channelName;
												}
												c.close();
											}
											myMessage = cameraName;
										}

										{
											String channelName = "";
											Cursor c2 = SQLHelper.GetChannelName2(db, devID, Integer.parseInt(moduleID));
											if (c2 != null) {
												if (c2.getCount() > 0) {
													c2.moveToFirst();
													String tmpChannelName = c2.getString(0);
													if (tmpChannelName != null)
														channelName = tmpChannelName;
												}
												c2.close();
											}
											if(Language.contains("zh_CN")){
												myMessageBottom = str+ "(" + channelName + ")" ;
											}else{
												myMessageBottom = str+ "(" + channelName + ")" ;
											}

											// An assist alarm forces isShow back to 1. Such an
											// alarm is shown even when the record-exists check
											// above hid it.
											if(assist == 1) {
												String channelName2 = "";
												Cursor c3 = SQLHelper.GetChannelName2(db, devID, Integer.parseInt(moduleID));
												if (c3 != null) {
													if (c3.getCount() > 0) {
														c3.moveToFirst();
														String tmpChannelName = c3.getString(0);
														if (tmpChannelName != null)
															channelName2 = tmpChannelName;
													}
													c3.close();
												}
												myMessageBottom = str + "(" + channelName2 + ")" + getString(R.string.my_assist_alarm);
												isShow = 1;
											}
										}

										iconDraw = R.drawable.account_notifcation_left_1;
									}
								}
								else if(j.getInt("_msg_code") == 259) { // sensor or lock exception
									SystemParameterUtil.setLastAlarmType(getApplicationContext(),"1");
									isShow = 1;
									JSONObject jsonObjectMsg = new JSONObject(live_m);
									String devID = jsonObjectMsg.getString("dev_id");
									String moduleID = jsonObjectMsg.getString("module_id");
									tmpTimestamp = jsonObjectMsg.getLong("timestamp")*1000L;
									int excode = jsonObjectMsg.getInt("ex_code");
									String channelName2 = "";
									if( excode== 118 || excode==111|| excode==112|| excode==113|| excode==114|| excode==115|| excode==117) {
										ValtaBexApplication.MyLog("mlog", "myu", "my low voltage " + devID + " " + moduleID);

										{
											String channelName = "";
											Cursor c2 = SQLHelper.GetChannelName2(db, devID, Integer.parseInt(moduleID));
											if (c2 != null) {
												if (c2.getCount() > 0) {
													c2.moveToFirst();
													String tmpChannelName = c2.getString(0);
													if (tmpChannelName != null)
														channelName = tmpChannelName;
												}
												c2.close();
											}
											channelName2 = channelName;
										}
										// When no channel name is stored, the padded hex module id
										// is used instead, the same form as alarmExternalID.
										if(channelName2.length() == 0) {
											String tmpEnd = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
											while (tmpEnd.length() < 6) {
												tmpEnd = "0" + tmpEnd;
											}
											channelName2 = tmpEnd;
										}
										ValtaBexApplication.MyLog("mlog", "myu", "smartLockIDName: " + channelName2);
									}
									try {
										// When getSensorName returns without throwing, its value
										// always replaces the channel name or padded hex id found
										// above. Only a thrown exception keeps the earlier value.
										String moduleID2 = SystemParameterUtil.getSensorName(ValtaBexApplication.mContext,devID,Long.parseLong(moduleID));
										channelName2 = moduleID2;
									}catch (Exception e){

									}
									String str = "";
									if(excode==4097){
										str = getText(R.string.my_low_voltage).toString();
									}else if(excode==105){
										str = getText(R.string.my_exception_105).toString();
									}else if(excode==102){
										str = getText(R.string.my_exception_102).toString();
									}else if(excode==108){
										str = getText(R.string.my_exception_108).toString();
									}
									else if(excode==103){
										str = getText(R.string.my_exception_103).toString();
									}
									else if(excode==107 ){
										str = getText(R.string.my_exception_107).toString();
									}
									else if(excode==206 ){
										str = getText(R.string.my_exception_206).toString();
									}

									else if(excode==118){
										str = getText(R.string.my_exception_118_1).toString()+channelName2+getText(R.string.my_exception_118_2).toString();
									}
									else if(excode==111){
										str = getText(R.string.my_exception_111_1).toString()+getText(R.string.my_exception_111_2).toString();
									}
									else if(excode==112){
										str = getText(R.string.my_exception_112_1).toString()+getText(R.string.my_exception_112_2).toString();
									}
									else if(excode==113){
										str = getText(R.string.my_exception_113_1).toString()+getText(R.string.my_exception_113_2).toString();
									}
									else if(excode==114){
										str = getText(R.string.my_exception_114_1).toString()+getText(R.string.my_exception_114_2).toString();
									}
									else if(excode==115){
										str = getText(R.string.my_exception_115_1).toString()+getText(R.string.my_exception_115_2).toString();
									}
									else if(excode==116){
										str = getText(R.string.my_exception_116_1).toString()+getText(R.string.my_exception_116_2).toString();
									}
									else if(excode==117){
										str = getText(R.string.my_exception_117_1).toString()+getText(R.string.my_exception_117_2).toString();
									}
									boolean isSet = false;
									myMessageTop = devID;
									// Exception codes in this list show the camera name. All
									// others insert a low-voltage record and show the channel
									// name. This includes 4097 and 116, even though 116 has its
									// own text below.
									if(excode == 102 || excode==108|| excode==103 || excode==107 || excode==206 || excode==118|| excode==111|| excode==112|| excode==113|| excode==114|| excode==115|| excode==117){
										isSet = true;
									}
									if(isSet == false){
										try{
											{
												SQLHelper.insertSensorLowVoltageNew(db,devID,Integer.parseInt(moduleID));
											}
										}catch (Exception e){

										}
										{
											String channelName = "";
											Cursor c2 = SQLHelper.GetChannelName2(db, devID, Integer.parseInt(moduleID));
											if (c2 != null) {
												if (c2.getCount() > 0) {
													c2.moveToFirst();
													String tmpChannelName = c2.getString(0);
													if (tmpChannelName != null)
														channelName = tmpChannelName;
												}
												c2.close();
											}
											myMessage = channelName;
										}



									}else{
										{
											String cameraName = devID;
											try {
												Cursor c3 = SQLHelper.GetAccountCameraName(db, devID);
												if (c3 != null) {
													if (c3.getCount() > 0) {
														c3.moveToFirst();
														String tmpCamera = c3.getString(0);
														if (tmpCamera != null) {
															cameraName = tmpCamera;
														}
													}
													c3.close();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}

											myMessage = cameraName;
										}
									}
									{

										if(Language.contains("zh_CN")){
											myMessageBottom = str;
										}else{
											myMessageBottom = str;
										}
									}

									iconDraw = R.drawable.account_notification_left_2;
								}

							}catch (Exception e){
							}


						}
						// tmpTimestamp stays 0 when no code branch set it, because of a skip, an
						// unknown code or a parse failure. The time shown is then the epoch in
						// local time.
						Long tmpLong = tmpTimestamp;
						ValtaBexApplication.MyLogS("e","mqtt","tmpLong: " + tmpLong );
						Timestamp timestamp = new Timestamp(tmpLong.longValue());
						Calendar calendar = Calendar.getInstance();
						// These Date getters are only compared with each other, so the year offset
						// they use does not matter. Only the zh_CN locale gets the shortened
						// formats: time alone for today, month and day within this year. Every
						// other locale always gets the full date and time.
						int yearNow = calendar.getTime().getYear();
						int monthNow = calendar.getTime().getMonth();
						int dateNow = calendar.getTime().getDate();

						calendar.setTimeInMillis(tmpLong.longValue());
						int yearTmp = calendar.getTime().getYear();
						int monthTmp = calendar.getTime().getMonth();
						int dateTmp = calendar.getTime().getDate();
						ValtaBexApplication.MyLogS("e","mqtt","timestamp: " + timestamp );
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						if(Language.contains("zh_CN")){
							if(yearNow == yearTmp){
								if(monthNow == monthTmp && dateNow == dateTmp){
									df = new SimpleDateFormat("HH:mm");
								}else{
									df = new SimpleDateFormat("MM月dd日");
								}
							}else{
								df = new SimpleDateFormat("yyyy年MM月dd日");
							}

						}

						String str = df.format(timestamp);

						RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.account_system_notification);
						contentView.setImageViewResource(R.id.imageView1,iconDraw);
						contentView.setTextViewText(R.id.textView1,myMessageTop);
						contentView.setTextViewText(R.id.textView2,myMessage);
						contentView.setTextViewText(R.id.textView3,myMessageBottom);
						contentView.setTextViewText(R.id.textView4,str);
						notification.contentView = contentView;
						Intent intentFull = new Intent(PushMessageService2.this, NotificationActivity.class);
						intentFull.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						intentFull.putExtra("msg1", myMessageTop);
						intentFull.putExtra("msg2", myMessage);
						intentFull.putExtra("msg3", myMessageBottom);
						intentFull.putExtra("msg4", str);
						intentFull.putExtra("NewSystemMessage", "1");
						ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService2 isNotificationActivityAction "+isNotificationActivityAction);
						ValtaBexApplication.MyLog("mlog", "myu", "Our push isNotificationActivityAction "+isNotificationActivityAction);

						// The same action string is put on both the content intent and the
						// full-screen intent. It is also saved as the alarm body, so the activity
						// can read it either way.
						if(isNotificationActivityAction==1){

							{
								SystemParameterUtil.setAlarmBody(ValtaBexApplication.mContext,notificationActivityAction);
								intentFull.putExtra("NewBody",notificationActivityAction);
							}
							ValtaBexApplication.MyLog("mlog", "myu", "Our push notificationActivityAction "+notificationActivityAction);
							intentFull.setAction(notificationActivityAction);
							notificationIntent.setAction(notificationActivityAction);
						}
						PendingIntent pendingIntentFull = PendingIntent.getActivity(PushMessageService2.this, 0, intentFull, PendingIntent.FLAG_UPDATE_CURRENT);
						// Only sensor alarms (258/260) set isFull, so only they launch
						// full-screen.
						if(isFull == 1){
							notification.fullScreenIntent = pendingIntentFull;
						}
						ValtaBexApplication.MyLog("mlog", "myu", "notification.fullScreenIntent "+notification.fullScreenIntent);

						contentView.setTextColor(R.id.textView1, Color.GRAY);
						contentView.setTextColor(R.id.textView2, Color.GRAY);
						contentView.setTextColor(R.id.textView3, Color.GRAY);
						contentView.setTextColor(R.id.textView4, Color.GRAY);
						PushMessageService2.this.SetBigView(notification, contentView);

						ValtaBexApplication.MyLogS("mlog", "myu", "notification isShow"+notification+" "+isShow);
						Random rand = new Random();
						// The value is drawn between 10 and 1,000,008 inclusive.
						int i = rand.nextInt(999999) + 10;

						// A notification is handed on only while no delayed-notify thread is
						// flagged as running. While isNotificationThread_sjkd is true, this
						// notification is neither stored nor started, so it is dropped rather than
						// queued. The check and the set happen under mutexNotification, so two
						// handlers cannot both start a thread.
						if(isShow ==1 || ValtaBexApplication.isFilterAlarm == 0) {
							synchronized (mutexNotification) {
								ValtaBexApplication.MyLogS("mlog", "myu", "notification isNotificationThread_sjkd" + isNotificationThread_sjkd);
								if (isNotificationThread_sjkd == false) {
									if (notificationLast_sjkd != null) {
										ValtaBexApplication.MyLogS("mlog", "myu", "notificationLast last exist");
										notificationLast_sjkd = null;
									}
									notificationLast_sjkd = notification;
									isNotificationThread_sjkd = true;
									new Thread(notifyDelay_sjkd).start();
								}
							}
						}
					} catch (Exception e) {
						// A parse failure in the outer message (msg, app_id or timestamp) drops
						// this push entirely: no badge and no notification.
						ValtaBexApplication.MyLogS("mlog", "myu", "exception1",e);
					}

				}
				break;
				case 3: { // set app channel
					try {
						ValtaBexApplication.MyLogS("mlog", "PushMessageService2", "RequestSetAppChannel");
						// If setting the app channel fails with IOException, the client is treated
						// as broken. It is closed, and a fresh connect is queued for 1 s later.
						mClient.RequestSetAppChannel(PushMessageService2.mAppChannel, "set");
					}
					catch(IOException e){
						e.printStackTrace();
						ValtaBexApplication.MyLogS("mlog", "myu", "exception5"+Log.getStackTraceString(e));
						mClient.CloseClient();
						_onConnectFailed();
						Message m = new Message();
						m.what = 1;
						mEventSink.removeMessages(1);
						mEventSink.sendMessageDelayed(m, 1 * 1000);
						ValtaBexApplication.MyLogS("mlog", "PushMessageService2","x try to reconnect. "+msg.arg1);
					}
				}
				break;

			}
			// Released inside try because the Wi-Fi acquire above may have failed.
			try {
				wifiLock.release();
			} catch (Exception e1) {
				ValtaBexApplication.MyLogS("mlog", "myu", "pushMessageService  handleMessage exc2"+Log.getStackTraceString(e1));
			}
			wl.release();
			super.handleMessage(msg);
		}
	}
}
