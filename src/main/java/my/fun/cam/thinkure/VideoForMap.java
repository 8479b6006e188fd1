/*
 * Runs one viewing session with a camera behind a relay. onCreate reads the camera from the extras
 * and the static fields. StartConnect builds a stream player bound to the SurfaceView and opens a
 * CameraDriver session on a worker thread, and CameraDriverMsgHandler reacts to that session's
 * events on the main thread. A timer message checks once a second for the first video frame; when
 * none comes, StopConnect drops the session and StartConnect tries again after myRetryNVSTime, up
 * to totalCount attempts. The buttons act through mCameraDriver, and StopConnect, OnClickBack and
 * onDestroy tear the session down and set isClear back to 1.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ValtaBex.AV.AudioWrapper;
import com.ValtaBex.AV.VideoForPhone;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.CameraInfo;
import com.ValtaBex.Core.ErrorCode;
import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.NVTInfo;
import com.ValtaBex.Core.RecPlaybackStartResponse;
import com.ValtaBex.Core.RecordPlayCtrlParam;
import com.ValtaBex.Core.RelayUserKey;
import com.ValtaBex.Core.StreamPlayer;
import com.ValtaBex.Core.VIF_DEF;
import com.ValtaBex.Core.VIFsUserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Live view of one camera reached through its NVS relay, and playback of one of its SD-card
 * recordings when recordPlay is set. The callers configure it through the static fields before
 * they start it and pass the camera in the extras: NVTid, myNVSIP, myNVSID, myCameraSN,
 * myCameraDirectKey, cameraID, password, isShare. The stream is shown on a SurfaceView; the screen
 * moves the PTZ head, takes snapshots into the snapshot gallery, starts and stops the camera's
 * recording, listens and talks.
 */
public class VideoForMap extends Activity implements VIF_DEF, SurfaceHolder.Callback {

	public static String deviceVersion = "";
	public static int cameraPTZAbility = 0;
	/**
	 * 1 asks for sound only: the session enables no video, the first-frame check stops waiting
	 * once connected, and no picture is kept on leaving.
	 */
	public static int isAudioOnly = 0;
	/**
	 * 0 while a session of this screen is open, 1 once it is torn down. The main screen waits for
	 * 1 before it connects to the camera again.
	 */
	public static int isClear = 1;
	/**
	 * Set to 1 only when the camera accepts playback (221 with errcode 0); StopConnect cancels the
	 * recording only then, so mRPSR has already been parsed when it is used.
	 */
	public static int isRecPlay = 0;
	/** Milliseconds between a failed connection attempt and the next one. */
	public static int myRetryNVSTime = 2000;
	/** Set by StreamPlayer from the resolution of the first key frame. */
	public static boolean isHD = false;
	/**
	 * The last playback start answer; its pid names the playback that StopConnect cancels.
	 */
	public static RecPlaybackStartResponse mRPSR = null;
	/** The recording to play; null for live view. It is used once and cleared. */
	public static AccountCameraRecordListActivity.AccountCameraRecord recordPlay = null;

	static final int MY_MESSAGE_CHECKING_VIDEO = 44534;
	static final int MY_REQUEST_ADVANCE = 3;

	String cameraID = "";
	String password = "";
	String groupID = "";
	String isShare = "";
	/**
	 * Stays null when the extras carried neither myNVSIP nor a relay key.
	 */
	String nvsIP = null;
	int NVTid = 0;
	long nvsID = 0;
	/**
	 * Copied into a new ticket array on every attempt, so retries reuse it unchanged.
	 */
	byte[] directKey = null;

	/** Connection attempts left: the first one plus retries after a video check times out. */
	int totalCount = 4;
	/** One-second checks for the first video frame left in the current attempt. */
	int count = 5;

	/**
	 * The playback target of this instance, moved here from the static recordPlay; non-null hides
	 * PTZ and makes record, download, advance and talk return at once.
	 */
	AccountCameraRecordListActivity.AccountCameraRecord mRecordPlay = null;

	public CameraDriver mCameraDriver = null;
	public NVSConnection mNVSConnection = null;
	StreamPlayer mStreamPlay = null;
	VideoForPhone mVideoProcess = null;
	AudioWrapper mAudioWrapper = null;
	private SurfaceHolder mLocalVideoSurfaceHolder = null;

	/**
	 * True from a successful VIF_MSG_CONNECTION_FINISH until a close message or StopConnect; snap,
	 * record, download, advance, listen and talk check it first.
	 */
	boolean isConnected = false;
	/**
	 * Kept across reconnects: every new live session enables audio from it.
	 */
	boolean isListen = false;
	/**
	 * Set when the record command is sent, before the camera answers; a failed 210 answer clears
	 * it.
	 */
	boolean isRecord = false;
	boolean isTalk = false;

	public CameraDriverMsgHandler mEventHandler = null;
	/**
	 * Non-null once showError has run; from then on a timed-out first-frame check no longer
	 * retries.
	 */
	private Dialog errorDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
		// When the stored send-log flag is 1, it is set back to 0 and the screen closes at once,
		// before any layout, extras or connection; isClear is left as it was.
		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
			return;
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_for_map);

		// The static recordPlay is moved into mRecordPlay and cleared, so a later start that does
		// not set it again gets live view.
		isClear = 0;
		isRecPlay = 0;
		mRecordPlay = recordPlay;
		recordPlay = null;

		Bundle b = getIntent().getExtras();
		if (b != null) {
			NVTid = b.getInt("NVTid");
			// With no cameraID extra the NVT id is used as text, e.g. NVTid 17 gives "17".
			cameraID = b.getString("cameraID", "" + NVTid);
			password = b.getString("password", "");
			groupID = b.getString("groupID", "");
			isShare = b.getString("isShare", "");
			nvsIP = b.getString("myNVSIP");
			nvsID = b.getLong("myNVSID");
			directKey = b.getByteArray("myCameraDirectKey");
			// The map list hands over the relay key it was given instead of the NVS address.
			RelayUserKey mRelayUserKey = b.getParcelable("mRelayUserKey");
			if (nvsIP == null && mRelayUserKey != null) {
				nvsIP = CameraInfo.IntToIP(mRelayUserKey.Nvs_Ip);
			}
		}

		// PTZ buttons are shown only for cameras that report the ability.
		View layoutPTZ = findViewById(R.id.layoutPTZ);
		layoutPTZ.setVisibility(cameraPTZAbility != 0 && mRecordPlay == null ? View.VISIBLE : View.GONE);
		TextView textName = (TextView) findViewById(R.id.textView2);
		textName.setText(mRecordPlay != null ? mRecordPlay.filename : cameraID);

		mEventHandler = new CameraDriverMsgHandler();
		// 1 marks the first attempt; retries pass 0.
		StartConnect(1);
	}

	/**
	 * Starts one connection attempt: a new stream player drawing on the surface, and a new camera
	 * session on a worker thread. The session's events come to mEventHandler; the first-frame
	 * check starts at once.
	 */
	public void StartConnect(final int first) {
		// Every attempt restarts the first-frame budget at 5 checks but leaves totalCount alone,
		// so all retries draw on the same attempt count.
		count = 5;
		isConnected = false;
		setStatus(getString(R.string.connecting_to_camera));
		// A fresh player and renderer per attempt, because StopConnect stops the previous player
		// and sets mStreamPlay to null.
		mStreamPlay = new StreamPlayer();
		mVideoProcess = new VideoForPhone();
		SurfaceView mVideoLocal = (SurfaceView) findViewById(R.id.surfaceView1);
		SurfaceHolder mSurfaceHolder = mVideoLocal.getHolder();
		mSurfaceHolder.addCallback(this);
		mLocalVideoSurfaceHolder = mSurfaceHolder;
		mVideoProcess.setSurfaceHolder(mLocalVideoSurfaceHolder);
		mStreamPlay.SetVideoDisplayCallback(mVideoProcess);

		Thread workThread = new Thread(new Runnable() {
			public void run() {
				final CameraDriver driver;
				try {
					// If the driver cannot be built the thread ends without posting the first
					// check, so no check or retry follows for this attempt.
					driver = new CameraDriver();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// The driver is published under the activity's monitor, which StopConnect also
				// holds, so a screen that is already closing never gets a new session.
				synchronized (VideoForMap.this) {
					if (isFinishing())
						return;
					mCameraDriver = driver;
				}
				driver.AddMessageHandle(mEventHandler);
				// ConnectCamera blocks this thread; meanwhile the screen may close, or StopConnect
				// may clear mCameraDriver.
				ConnectCamera(driver);
				synchronized (VideoForMap.this) {
					// If StopConnect cleared the driver or another attempt replaced it during the
					// connect, this one is detached and disconnected here and posts nothing, so
					// only the current session drives the first-frame check.
					if (mCameraDriver != driver) {
						driver.RemoveMessageHandle(mEventHandler);
						driver.DisConnect();
						return;
					}
				}
				// Starts the check chain for this attempt only after the connect call has
				// returned.
				mEventHandler.sendEmptyMessage(MY_MESSAGE_CHECKING_VIDEO);
			}
		});
		workThread.start();
	}

	/**
	 * Opens the camera session on the worker thread: the camera is the NVT NVTid of the relay
	 * nvsIP, with the account's access ticket; the user id is the account's, cut to 19 characters,
	 * marked ":!" when the camera is the account's own.
	 */
	protected void ConnectCamera(CameraDriver driver) {
		NVTInfo mNVTInfo = new NVTInfo();
		mNVTInfo.NVTid = NVTid;
		mNVTInfo.GroupName = groupID;
		mNVTInfo.NVTsn = groupID;
		mNVTInfo.nNVSId = nvsID;
		mNVTInfo.AssociationGroup = mNVTInfo.GroupName;
		// Each attempt gets its own copy of directKey; without one, a fresh 20-byte array is used.
		if (directKey != null) {
			mNVTInfo.TicketUser = new byte[directKey.length];
			System.arraycopy(directKey, 0, mNVTInfo.TicketUser, 0, directKey.length);
		} else {
			mNVTInfo.TicketUser = new byte[20];
		}
		driver.SetRemoteCameraInfo(mNVTInfo);

		byte[] ticket = null;
		String userID = "";
		// If the ticket request throws, ticket stays null and userID stays empty, and the connect
		// still goes ahead with those values.
		try {
			ticket = ValtaBexApplication.mUserSysClient.RequestDevAccessTicket(String.valueOf(mNVTInfo.NVTid), mNVTInfo.GroupName);
			userID = ValtaBexApplication.mUserSysClient.getmUserID();
		} catch (Exception e) {
			e.printStackTrace();
		}
		driver.SetRemoteRelayKey(ticket);

		VIFsUserInfo user = new VIFsUserInfo();
		user.mNVSId = nvsID;
		user.Password = password;
		user.mSessionId = 0;
		user.GroupName = groupID;
		user.UserName = "";
		if (userID == null)
			userID = "";
		// Example: a 25-character id keeps its first 19 characters; id "u42" with isShare empty
		// gives "@:u42:!", and with isShare "1" it gives "@:u42".
		if (userID.length() > 19)
			userID = userID.substring(0, 19);
		user.Userid = isShare != null && isShare.length() > 0 ? "@:" + userID : "@:" + userID + ":!";
		driver.SetVIFsUserInfo(user);

		try {
			mNVSConnection = new NVSConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// ret is only logged; the screen acts only on the session messages that reach
		// mEventHandler.
		int ret = driver.ConnectCameraOfNVS(mNVSConnection, nvsIP, 500, NVTid);
		ValtaBexApplication.MyLog("e", "myuflow", "VideoForMap ConnectCameraOfNVS " + ret);
	}

	void setStatus(String text) {
		TextView textStatus = (TextView) findViewById(R.id.textView1);
		textStatus.setText(text);
	}

	/**
	 * Events of the camera session, on the main thread. Messages that arrive while the screen is
	 * closing are dropped.
	 */
	public class CameraDriverMsgHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("e", "myu", "VideoForMap handleMessage " + msg.what + " " + msg.arg1);
			// Checks still run after StopConnect has cleared the driver, because they decide on
			// retries; every other message needs a live driver.
			if (isFinishing() || mCameraDriver == null && msg.what != MY_MESSAGE_CHECKING_VIDEO) {
				return;
			}
			switch (msg.what) {
			case VIF_MSG_CONNECTION_FINISH:
				// arg1 0 means the session opened; any other value is an error code that
				// ErrorCode.CodeMessage turns into text.
				if (msg.arg1 == 0) {
					isConnected = true;
					mCameraDriver.SetVideoCallback(mStreamPlay);
					mCameraDriver.SetAudioCallback(mStreamPlay);
					try {
						mStreamPlay.Start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (mRecordPlay != null) {
						// Playback: the recording's stream starts when the camera answers 221.
						mCameraDriver.RequestPlayRemoteRecord(0, mRecordPlay.filename, new RecordPlayCtrlParam(), mRecordPlay.mark);
					} else {
						// In live view, video follows isAudioOnly and audio follows the listen
						// toggle carried over from earlier sessions.
						mCameraDriver.EnableVideoData(isAudioOnly == 1 ? 0 : 1);
						mCameraDriver.EnableAudioData(isListen ? 1 : 0);
						setStatus(getString(R.string.connected));
					}
				} else {
					// The camera refused the session, e.g. a wrong camera password (-8) or a camera
					// the relay does not know (-3).
					StopConnect();
					showError(ErrorCode.CodeMessage(msg.arg1));
				}
				break;
			case VIF_MSG_CONNECTION_CLOSE:
				isConnected = false;
				setStatus(getString(R.string.Status_Disconnected));
				break;
			case 210: // camera record response
				// Only a failed answer is acted on: the record toggle that OnClickRecord set is
				// undone and the error is shown.
				if (msg.arg1 != 0) {
					isRecord = false;
					findViewById(R.id.button2).setSelected(false);
					Toast.makeText(VideoForMap.this, ErrorCode.CodeMessage(msg.arg1), Toast.LENGTH_SHORT).show();
				}
				break;
			case 221: // playback start response
				// msg.obj carries the raw answer bytes; errcode 0 enables the playback video,
				// 20001 is shown as already connected, and any other code as a network error.
				mRPSR = new RecPlaybackStartResponse();
				mRPSR.Parse((byte[]) msg.obj);
				if (mRPSR.errcode == 0) {
					isRecPlay = 1;
					mCameraDriver.EnableVideoData(1);
					setStatus(getString(R.string.PlayVideo));
				} else if (mRPSR.errcode == 20001) {
					showError(getString(R.string.my_already_connected));
				} else {
					showError(getString(R.string.NetworkError));
				}
				break;
			case MY_MESSAGE_CHECKING_VIDEO:
				// Once a second until the player has its first key frame; when the checks run
				// out, the attempt is dropped and retried while attempts are left.
				if (mStreamPlay != null && mStreamPlay.isfirstvideo) {
					return;
				}
				// Timeline: the first check runs when the connect call returns, then five more
				// follow at one-second steps; the sixth finds count 0 and gives up, about 5 s
				// after the connect returned.
				if (count > 0) {
					count--;
					sendEmptyMessageDelayed(MY_MESSAGE_CHECKING_VIDEO, 1000);
				} else if (isConnected && (isAudioOnly == 1 || mRecordPlay != null)) {
					// No video is asked for here, so no frame is awaited.
					return;
				} else if (errorDialog == null) {
					// When an error dialog already exists nothing happens here; that dialog's
					// button closes the screen.
					StopConnect();
					totalCount--;
					// Starting from 4, failures leave 3, 2 and 1 and retry, while the fourth
					// leaves 0 and shows the error, so there are four attempts in all, 2 s apart
					// with the default myRetryNVSTime.
					if (totalCount > 0) {
						// the next attempt waits myRetryNVSTime for the relay to drop the last one
						postDelayed(new Runnable() {
							public void run() {
								if (!isFinishing())
									StartConnect(0);
							}
						}, myRetryNVSTime);
					} else {
						showError(getString(R.string.NVT_connection_failed));
					}
				}
				break;
			}
		}
	}

	/** Shows the error in a dialog whose button closes the screen. */
	void showError(String text) {
		setStatus(text);
		// The dialog cannot be cancelled, so its button is the only way out and always goes
		// through OnClickBack; setting errorDialog also stops any further retries.
		errorDialog = new Dialog(VideoForMap.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		errorDialog.setContentView(R.layout.account_dialog);
		errorDialog.setCancelable(false);
		TextView tv = (TextView) errorDialog.findViewById(R.id.textView2);
		Button btnCancel = (Button) errorDialog.findViewById(R.id.button1);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorDialog.dismiss();
				OnClickBack(null);
			}
		});
		tv.setText(text);
		errorDialog.show();
	}

	/**
	 * Ends the camera session: talk and the camera's recording stop, the player stops and the
	 * handler is detached before the disconnect, so the dropped session posts nothing more here.
	 */
	synchronized void StopConnect() {
		// Holds the same monitor as the worker's driver hand-off, so a session still connecting in
		// the background either finds mCameraDriver cleared and disconnects itself, or is torn
		// down here.
		if (mAudioWrapper != null && isTalk) {
			mAudioWrapper.StopAudioCaptureLive();
		}
		isTalk = false;
		if (mCameraDriver != null) {
			if (isRecord) {
				mCameraDriver.EnableCameraRecord(0, 0, 0, 0);
			}
			// The cancel goes out only after the camera accepted playback, which is when mRPSR was
			// parsed.
			if (mRecordPlay != null && isRecPlay == 1) {
				mCameraDriver.RequestPlayRemoteRecordCtrl(mRPSR.pid, RecordPlayCtrlParam.CMD_CANCEL, new RecordPlayCtrlParam(-1), mRecordPlay.mark);
			}
			mCameraDriver.SetSessionID(999999);
			mCameraDriver.EnableVideoData(0);
			mCameraDriver.EnableAudioData(0);
			mCameraDriver.RemoveMessageHandle(mEventHandler);
			mCameraDriver.DisConnect();
			// Once the driver is null, the handler drops every session message except the check,
			// and the PTZ buttons do nothing.
			mCameraDriver = null;
		}
		isRecord = false;
		isConnected = false;
		if (mStreamPlay != null)
			mStreamPlay.Stop();
		mStreamPlay = null;
	}

	/**
	 * Keeps the last picture of the camera for the main screen's list, closes the session and
	 * tells the waiting main screen the camera is free again.
	 */
	public void OnClickBack(View v) {
		// A picture is kept only from a connected live video view; with an empty dir it is written
		// as snap/<cameraID> at the top of the snapshot folder, next to the per-camera folders of
		// OnClickSnap.
		if (isConnected && mVideoProcess != null && mRecordPlay == null && isAudioOnly == 0) {
			SaveFrame(mVideoProcess.getCurrentVideoFrame(), "", cameraID);
		}
		// finish comes first so that isFinishing is already true for the worker thread and the
		// handler while the session is torn down.
		finish();
		StopConnect();
		mVideoProcess = null;
		isClear = 1;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key closes the screen, so OnClickBack runs once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			OnClickBack(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Covers closing without OnClickBack; after OnClickBack the driver is already null, so
		// nothing is stopped twice.
		if (mCameraDriver != null) {
			StopConnect();
		}
		isClear = 1;
	}

	public void OnClickUp(View v) {
		// Each PTZ button sends one step command, and only while a session driver exists; the
		// ability only decides whether the buttons are visible.
		if (mCameraDriver != null)
			mCameraDriver.SendCameraCommand(CameraDriver.PTZ_UP);
	}

	public void OnClickDown(View v) {
		if (mCameraDriver != null)
			mCameraDriver.SendCameraCommand(CameraDriver.PTZ_DOWN);
	}

	public void OnClickLeft(View v) {
		if (mCameraDriver != null)
			mCameraDriver.SendCameraCommand(CameraDriver.PTZ_LEFT);
	}

	public void OnClickRight(View v) {
		if (mCameraDriver != null)
			mCameraDriver.SendCameraCommand(CameraDriver.PTZ_RIGHT);
	}

	/**
	 * Saves the picture on screen into the camera's folder of the snapshot gallery,
	 * thinkure_/snap/cameraID/yyyyMMddHHmmss.jpg (or .png as the snapshot setting says).
	 */
	public void OnClickSnap(View v) {
		if (!isConnected || mVideoProcess == null)
			return;
		// Names use local time to the second, so two snaps within one second write the same file.
		String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String path = SaveFrame(mVideoProcess.getCurrentVideoFrame(), cameraID + "/", name);
		// null covers a missing frame, a folder that cannot be made, and a file that cannot be
		// opened, all of which show the no-SD-card message.
		if (path == null) {
			Toast.makeText(this, getString(R.string.img_saved_no_sdcard), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, path, Toast.LENGTH_SHORT).show();
		}
	}

	/** Writes the frame under thinkure_/snap/dir; returns the file's path, or null. */
	String SaveFrame(Bitmap videoFrame, String dir, String name) {
		if (videoFrame == null)
			return null;
		File dirFile = new File(ValtaBexApplication.getSDcardPath() + "/thinkure_/snap/" + dir);
		if (!dirFile.exists() && !dirFile.mkdirs())
			return null;
		// The setting value is both the extension and the format choice: "png" gives PNG, and any
		// other value gives JPEG at quality 100, still saved under that value as extension.
		String picType = SystemParameterUtil.getSnapFormat(this);
		File file = new File(dirFile, name + "." + picType);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			videoFrame.compress(picType.equals("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (IOException e) {
			return null;
		} finally {
			// The stream is closed on every path, including after an IOException.
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
		return file.getPath();
	}

	/**
	 * Starts or stops the camera's recording to its SD card, for the record time and video format
	 * of the settings; the camera answers 210.
	 */
	public void OnClickRecord(View v) {
		if (!isConnected || mRecordPlay != null)
			return;
		isRecord = !isRecord;
		if (isRecord) {
			// Setting "H264" gives codec 0 and any other format 1; the record time also comes from
			// the settings.
			int vcodec = SystemParameterUtil.getRecordFormat(this).equals("H264") ? 0 : 1;
			mCameraDriver.EnableCameraRecord(1, SystemParameterUtil.getRecordTime(this), 0, vcodec);
		} else {
			mCameraDriver.EnableCameraRecord(0, 0, 0, 0);
		}
		findViewById(R.id.button2).setSelected(isRecord);
	}

	/**
	 * Opens the list of the camera's recordings to download, on this screen's camera session; its
	 * back key brings this screen to the front again.
	 */
	public void OnClickDownload(View v) {
		if (!isConnected || mRecordPlay != null)
			return;
		// The session is handed over through a static field, so the list works on this connection
		// instead of opening one; flag is "0" when this screen is an AccountCameraVideoActivity
		// and "1" otherwise.
		InternetVideoManageActivity.mCameraDriver = mCameraDriver;
		Intent intent = new Intent(this, InternetVideoManageActivity.class);
		intent.putExtra("cameraID", cameraID);
		intent.putExtra("flag", this instanceof AccountCameraVideoActivity ? "0" : "1");
		startActivity(intent);
	}

	/**
	 * Opens the camera's advance settings (video quality, its recordings; on the LAN its Wi-Fi
	 * too) on this screen's camera session.
	 */
	public void OnClickAdvance(View v) {
		if (!isConnected || mRecordPlay != null)
			return;
		boolean lan = this instanceof AccountCameraVideoActivity;
		AccountSettingAdvanceActivity.isLAN = lan ? 1 : 0;
		AccountSettingAdvanceActivity.isShare = isShare != null ? isShare : "";
		AccountSettingAdvanceActivity.mCameraDriver = mCameraDriver;
		// Exactly one of the two handler fields gets this screen's handler, chosen by the LAN
		// case; the other is set to null.
		AccountSettingAdvanceActivity.mEventHandler = lan ? null : mEventHandler;
		AccountSettingAdvanceActivity.mEventHandlerLan = lan ? mEventHandler : null;
		startActivityForResult(new Intent(this, AccountSettingAdvanceActivity.class), MY_REQUEST_ADVANCE);
	}

	/** 9999 from the advance settings: the camera's Wi-Fi was changed, which ends its session here. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MY_REQUEST_ADVANCE && resultCode == 9999)
			OnClickBack(null);
	}

	/** Turns the camera's sound on or off. */
	public void OnClickListen(View v) {
		if (!isConnected)
			return;
		isListen = !isListen;
		// The change is sent at once, and a later reconnect applies the same state again.
		mCameraDriver.EnableAudioData(isListen ? 1 : 0);
		findViewById(R.id.button4).setSelected(isListen);
	}

	/**
	 * Starts or stops talking: the phone's microphone is captured at 8 kHz, encoded to AMR by the
	 * camera session and sent to the camera as it is captured.
	 */
	public void OnClickTalk(View v) {
		if (!isConnected || mRecordPlay != null)
			return;
		if (!isTalk) {
			try {
				if (mAudioWrapper == null)
					mAudioWrapper = new AudioWrapper();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// The speak requests go out before capture starts; isTalk becomes true only when
			// capture returns 0, so a failed start leaves the button unselected.
			mCameraDriver.RequestSpeakFirst(ValtaBexApplication.randomID);
			mCameraDriver.RequestSpeak(1);
			mAudioWrapper.SetDataCallback(mCameraDriver);
			isTalk = mAudioWrapper.StartAudioCaptureLive() == 0;
		} else {
			mAudioWrapper.StopAudioCaptureLive();
			mCameraDriver.RequestSpeak(0);
			isTalk = false;
		}
		findViewById(R.id.button3).setSelected(isTalk);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new surface is handed to the renderer and to the player again, because StartConnect
		// may have bound an earlier holder; the surface is also stored in the application's
		// currentSurface field.
		mLocalVideoSurfaceHolder = holder;
		if (mVideoProcess != null)
			mVideoProcess.setSurfaceHolder(mLocalVideoSurfaceHolder);
		if (mStreamPlay != null)
			mStreamPlay.SetVideoDisplayCallback(mVideoProcess);
		ValtaBexApplication.currentSurface = holder.getSurface();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		mLocalVideoSurfaceHolder = holder;
		if (mVideoProcess != null)
			mVideoProcess.setSurfaceHolder(mLocalVideoSurfaceHolder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only this reference is dropped; the renderer keeps its holder until the next
		// surfaceCreated or surfaceChanged.
		mLocalVideoSurfaceHolder = null;
	}
}
