/*
 * Bridges Java callers to a native camera-control library: each public request method forwards its
 * arguments to a private native method and returns that method's int result, while replies arrive
 * later through two static entry points that native code calls with the WeakReference passed in at
 * creation. callbackFromNative hands media frames to the registered video and audio callbacks.
 * postEventFromNative updates local state such as connection status and parsed settings, then
 * broadcasts every event to each registered Handler. The connection status goes to 1 when a
 * connect is requested, to 2 or 0 when the finish event arrives, and to 0 on the close event or
 * DisConnect, and the connect methods refuse to run unless it is 0. Microphone audio comes in
 * through the AudioWrapper capture callbacks, is AMR-encoded, and is sent either in batches or as
 * a queued burst.
 */
package com.ValtaBex.Core;

import android.os.Handler;
import android.os.Message;

import com.ValtaBex.AV.AudioWrapper;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import my.fun.cam.thinkure.ValtaBexApplication;

/**
 * Implements the AudioWrapper capture callback, so the three ProcessAudio methods below are driven
 * by the audio capture side rather than by callers of this driver.
 */
public class CameraDriver implements AudioWrapper.CaptureAudioDataCallback {

	/**
	 * Static, so it is shared by every driver instance; EnableAudioData writes it, and
	 * callbackFromNative passes real audio bytes only while it is 1, otherwise it passes null
	 * data.
	 */
	public static int isPlay = 0;

	static final String LOG_TAG = "CameraDriver";

	/**
	 * Type codes compared in callbackFromNative; any other type falls to the default branch and is
	 * dropped after its length is counted.
	 */
	private static final int VIDEO_DISPLAY_CALLBACK = 0;

	private static final int AUDIO_PLAY_CALLBACK = 1;

	private static final int VIDEO_DISPLAY_CALLBACK_H265 = 16;

	public interface VideoDisplayCallback {
		/**
		 * Both methods are always called with width 0 and height -1; the timestamp is the native
		 * int p1 widened to long.
		 */
		public void onVideoFrameReady(byte[] pixels, int width, int height,
				long timestamp);

		public void onVideoFrameReady_H265(byte[] pixels, int width, int height,
				long timestamp);
	}

	public interface AudioPlayCallback {
		/**
		 * Called with null data whenever isPlay is not 1; width and height are always 0 and -1.
		 */
		public void onAudioFrameReady(byte[] pixels, int width, int height,
				long timestamp);
	}

	static {
		// Runs once when the class is initialized, before any native method can be called; if the
		// library cannot be loaded, class initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("CameraControl_jni");
	}

	/**
	 * One encoded audio chunk queued by ProcessAudioDataStart: data is a fixed 320-byte buffer
	 * that the encoder writes into, and len is the number of valid bytes reported by the encoder.
	 */
	public class MyAudioDataStruct {
		public int len;
		public byte data[] = new byte[320];
	}

	/**
	 * Reused for every event 230; each Parse overwrites the previous result before the message
	 * code is checked.
	 */
	private NVD_CONFIG_RESULT mNVDCongifResult = new NVD_CONFIG_RESULT();

	private PTZConfigure mPTZcfg = new PTZConfigure();

	/**
	 * Returns the same instance that event 232 parses into, so a caller holding it sees later
	 * updates.
	 */
	public PTZConfigure getPTZcfg() {
		return mPTZcfg;
	}

	private native int native_CameraDirver_SetCurrentPosAsPresetPoint(int index);

	private native int native_CameraDirver_TurnToPresetPoint(int index);

	private native int native_CameraDirver_DeletePresetPoint(int index);

	private native int native_CameraDirver_Disconnect();

	private CameraInfo mCameraInfo;
	private int mContext;
	private int mStatus; // 0: free 1:connecting 2:connected
	private int mWorkMode; // 0: direct , 1: NVS

	private String mNVSIp;
	private int mNVTID;
	/**
	 * Static running total of the payload bytes seen by callbackFromNative across all instances;
	 * only ConnectCameraOfNVS resets it to 0.
	 */
	public static int numByteRecv = 0;
	private NVTInfo mRemoteCameraInfo;
	private VIFsUserInfo mVIFsUserInfo;
	private int mStamp;
	/**
	 * Holds 48 bytes from the constructor until SetRemoteRelayKey replaces the reference.
	 */
	private byte[] mRelayKey;
	private int mSessionID;
	private NVSConnection mNVSRefence;

	public VideoSettings mVideoSetting;
	private CameraRecordStatistic mRecordStatistic;
	private LinkedList<RecordDescriptor> mRecordList;
	private PppFlowCount mPppFlowCount;
	private CameraRecordStatistic mRecordInfomation;
	private WarningStatistic mWarningInfomation;

	private Handler mMsgHandler = null;
	/**
	 * A synchronizedList makes single calls such as add and remove atomic, but iteration still
	 * needs an explicit lock on the list, which postEventFromNative takes.
	 */
	private List<Handler> mMsgHandlerList = Collections
			.synchronizedList(new LinkedList<Handler>());
	private VideoDisplayCallback mVideoCallback = null;
	private AudioPlayCallback mAudioCallback = null;

	/**
	 * Fields are set before the native object is created so that an early native event finds them
	 * initialized. Only a WeakReference is handed over, so native code does not keep this object
	 * reachable; once it is collected, the static callbacks find null and drop the event. A
	 * negative result from native creation throws, and no driver object is returned.
	 */
	public CameraDriver() throws Exception {

		mContext = 0;
		mStatus = 0;
		mWorkMode = 0;
		mNVTID = -1;
		mStamp = -1;
		mRelayKey = new byte[48];
		mSessionID = -1;
		mNVSRefence = null;
		mVideoSetting = new VideoSettings();
		mRecordStatistic = new CameraRecordStatistic();
		mRecordList = new LinkedList<RecordDescriptor>();
		mPppFlowCount = new PppFlowCount();
		mRecordInfomation = new CameraRecordStatistic();
		mWarningInfomation = new WarningStatistic();

		if (native_CameraDriver_Create(new WeakReference<CameraDriver>(this)) < 0) {
			throw new Exception("native object create Fail.");
		} else {
			ValtaBexApplication.MyLog("mlog", "myu", "CameraDriver new " + this);
		}
	}

	/**
	 * Releases the native object only when the garbage collector finalizes this driver, so its
	 * lifetime follows Java reachability rather than DisConnect.
	 */
	protected void finalize() {
		ValtaBexApplication.MyLog("mlog", "myu", "CameraDriver finalize " + this);
		native_CameraDriver_Release();
	}

	public void SetVideoCallback(VideoDisplayCallback cb) {
		// A null argument is ignored and the current callback is kept; only DisConnect clears it.
		if (cb != null) {
			this.mVideoCallback = cb;
		}
	}

	public void SetAudioCallback(AudioPlayCallback cb) {
		if (cb != null) {
			this.mAudioCallback = cb;
		}
	}

	public void SetMessageHandler(Handler h) {
		this.mMsgHandler = h;

	}

	/**
	 * Compares by identity, so adding the same Handler twice only logs an error and the list keeps
	 * one entry; a null Handler can be stored, but dispatch skips null entries.
	 */
	public void AddMessageHandle(Handler h) {
		boolean isExist = false;

		for (int i = 0; i < mMsgHandlerList.size(); i++) {
			if (mMsgHandlerList.get(i) == h) {
				isExist = true;
				break;
			}
		}

		if (isExist == false) {
			mMsgHandlerList.add(h);
		} else {
			ValtaBexApplication.MyLog("e", "myu",
					"CameraDriver MessageHandle already exist " + h);
		}

		ValtaBexApplication.MyLog("i", "", "Ari: CameraDriver MessageHandle size:"
				+ mMsgHandlerList.size());
	}

	public void RemoveMessageHandle(Handler h) {
		mMsgHandlerList.remove(h);
	}

	public int GetWorkingMode() {
		return this.mWorkMode;
	}

	/**
	 * Native code calls this with the WeakReference given to native_CameraDriver_Create; p1
	 * carries the frame timestamp, and p2 is not read. pixels must be a byte array, because its
	 * length is added to numByteRecv before the type is checked.
	 */
	private static void callbackFromNative(Object obj, int type, int p1, int p2,
			Object pixels) {
		CameraDriver c = (CameraDriver) ((WeakReference<?>) obj).get();
		if (c == null) {
			ValtaBexApplication.MyLog("e", "CameraDriver", "reference is null:" + type);
		} else {

			long timeStamp = (long) p1;

			byte[] pd = (byte[]) pixels;

			numByteRecv += pd.length;

			switch (type) {
			case VIDEO_DISPLAY_CALLBACK: {
				if (c.mVideoCallback != null) {
					c.mVideoCallback.onVideoFrameReady(pd, 0, -1, timeStamp);
				}
			}
				break;
			case VIDEO_DISPLAY_CALLBACK_H265: {
				if (c.mVideoCallback != null) {
					c.mVideoCallback.onVideoFrameReady_H265(pd, 0, -1, timeStamp);
				}
			}
				break;
			case AUDIO_PLAY_CALLBACK: {
				if (c.mAudioCallback != null) {
					// When playback is on, logs the gap in milliseconds since the previous audio
					// frame, taken from the static lastTimeAudio, and then delivers the data; when
					// it is off, the callback still fires with the timestamp but with null data.
					if (isPlay == 1){
						Calendar cal = Calendar.getInstance();
						long lcur = cal.getTimeInMillis();
						long lt = lcur - lastTimeAudio;
						lastTimeAudio = lcur;
						ValtaBexApplication.MyLog("mlog","myu","checkaudio "+lt);
						c.mAudioCallback.onAudioFrameReady(pd, 0, -1, timeStamp);
					}else{
						c.mAudioCallback.onAudioFrameReady(null, 0, -1, timeStamp);
					}
				}
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Static and starting at 0, so the first logged audio gap equals the whole current epoch time
	 * in milliseconds; later gaps are between consecutive audio frames across all instances.
	 */
	static long lastTimeAudio = 0;
	
	/**
	 * Native events arrive here with a code, two ints and an optional payload. The switch updates
	 * driver state, and some cases rewrite what, arg1 or pixels, before the possibly changed
	 * values are broadcast to the handler list as a Message (what, arg1, arg2, obj).
	 */
	private static void postEventFromNative(Object obj, int what, int arg1,
			int arg2, Object pixels) {
		CameraDriver c = null;
		try {
			c = (CameraDriver) ((WeakReference<?>) obj).get();
		} catch (Exception e) {
			c = null;
		}
		if (c == null) {
			ValtaBexApplication.MyLog("d", "CameraDriver", "WeakReference is null");
		} else {
			ValtaBexApplication.MyLog("mlog", "myuflowx", "MyCamera CameraDriver Msg from Native: "
					+ what + " arg1:" + arg1 + " arg2:" + arg2);

			// Codes without a case, and cases that only log, still reach every handler below with
			// their original values.
			switch (what) {
			case 201: {
				ValtaBexApplication.MyLog("mlog", "",
						"Ari:VIF_MSG_CONNECTION_FINISH");
				// arg1 of 0 means the connection finished successfully and the status becomes 2;
				// any other value resets the status to 0 and detaches the driver from its NVS
				// connection, if it has one, so a new connect call is allowed.
				if (arg1 == 0) {
					ValtaBexApplication.MyLog("mlog", "",
							"Ari:VIF_MSG_CONNECTION_FINISH if");
					c.mStatus = 2;
					if (c.mWorkMode == 1) {
						// 通过NVS打开了Camera的数据通道

					} else {
						// 直接连Camera的Connect
					}
				} else {
					ValtaBexApplication.MyLog("mlog", "",
							"Ari:VIF_MSG_CONNECTION_FINISH else");
					c.mStatus = 0;
					if (c.mNVSRefence != null) {
						c.mNVSRefence.RemoveCamera(c.mNVTID);
						c.mNVSRefence = null;
					}
				}
			}
				break;
			case 202: {
				ValtaBexApplication.MyLog("mlog", "",
						"Ari:VIF_DEF.VIF_MSG_CONNECTION_CLOSE");
				// Only NVS mode detaches from the NVS connection, but the status returns to 0 in
				// both modes.
				if (c.mWorkMode == 1) {
					if (c.mNVSRefence != null) {
						c.mNVSRefence.RemoveCamera(c.mNVTID);
						c.mNVSRefence = null;
					}
				}
				c.mStatus = 0;
			}
				break;
			case 207: {
				ValtaBexApplication.MyLog("d", "CameraDriver",
						"Ari: Parse Video Settings.");
				// Parses into the shared mVideoSetting object that GetVideoSettings returns, so
				// callers see the new values without asking again.
				c.mVideoSetting.ParseSettings((byte[]) pixels);
			}
				break;
			case 208:
				// Fills the object returned by GetPppFlowCount.
				c.mPppFlowCount.Parse((byte[]) pixels);
				break;
			case 219:
				ValtaBexApplication.MyLog("d", "CameraDriver",
						"Ari:VIF_MSG_NVT_BITRATE_OVERFLOW");
				break;
			case 212: {
				// Fills the object returned by GetRecordStatistic.
				c.mRecordInfomation.Parse((byte[]) pixels);
			}
				break;
			case 215: {
				// 下载的文件内容
				DownloadFileData data = new DownloadFileData();
				data.Parse((byte[]) pixels);
				ValtaBexApplication.MyLog("d", "CameraDriver", "Ari: file offset:"
						+ data.offset + " data length:" + data.length);
			}
				break;
			case 216: {
				// 下载的文件的信息
				ValtaBexApplication
						.MyLog("d", "CameraDriver",
								"Ari: VIF_MSG_NVT_RECORD_DOWNLOAD_RES");
			}
				break;
			case 217: {
				// Fills the object returned by GetWarningStatisticResult.
				c.mWarningInfomation.Parse((byte[]) pixels);
				ValtaBexApplication.MyLog("d", "CameraDriver",
						"Ari:VIF_MSG_NVT_WARNING_STATISTIC:"
								+ c.mWarningInfomation.Parse((byte[]) pixels));

			}
				break;
			case 110: {
				ValtaBexApplication.MyLog("d", "CameraDriver",
						"Ari:VIFS_MSG_ADDUSER_RES");
			}
				break;
			case 210: {
				ValtaBexApplication
						.MyLog("d", "CameraDriver",
								"Ari:VIF_MSG_NVT_START_RECORD_RES record!!!");

			}
				break;
			case 221: {
				ValtaBexApplication.MyLog("i", "",
						"Ari: In CameraDriver VIF_MSG_NVT_REC_START_RES play record.");
			}
				break;
			case 232: {
				ValtaBexApplication.MyLog("i", "",
						"Ari: In CameraDriver VIF_MSG_NVD_PTZ_CONFIG");
				c.mPTZcfg.Parse((byte[]) pixels);
			}
				break;
			case 230: {
				ValtaBexApplication.MyLog("i", "", "qvm:cam config response.");
				c.mNVDCongifResult.Parse((byte[]) pixels);

				// The message code in the parsed result picks a more specific event for handlers:
				// code 44 is sent on as 234 and code 60 as 236, each with arg1 replaced by the
				// return code. Any other code is broadcast as 230 with the original arg1.
				if (c.mNVDCongifResult.getnMessageCode() == 44) {
					what = 234;
					arg1 = c.mNVDCongifResult.getnRetCode();
				} else if (c.mNVDCongifResult.getnMessageCode() == 60) {
					what = 236;
					arg1 = c.mNVDCongifResult.getnRetCode();
				}

			}
				break;
			case 235: {
				ValtaBexApplication.MyLog("i", "",
						"qvm:dev server entry config response.");
				// Handlers get the parse result in arg1 and the server entry object in place of
				// the raw bytes.
				SERVER_ENTRY_CONFIG data = new SERVER_ENTRY_CONFIG();
				data.parse((byte[]) pixels);
				arg1 = data.getResult();
				pixels = data.getServer_entry();
			}
				break;
			case 203: {
				// A non-null payload is replaced by a parsed WarningDescriptor, so handlers
				// receive that object; a null payload is passed through as null.
				if (pixels != null) {
					WarningDescriptor d = new WarningDescriptor();
					d.Parse((byte[]) pixels);
					pixels = d;
				}
			}
				break;
			}

			// The synchronizedList's lock is held while iterating, so a concurrent
			// AddMessageHandle or RemoveMessageHandle from another thread waits for it.
			synchronized (c.mMsgHandlerList) {
				Iterator<Handler> it = c.mMsgHandlerList.iterator();
				while (it.hasNext()) {
					Handler h = it.next();
					if (h != null) {
						// Each non-null handler gets its own Message, because a Message object
						// cannot be queued twice.
						Message m = h.obtainMessage(what, arg1, arg2, pixels);
						h.sendMessage(m);
					}
				}
			}
		}
	}

	/**
	 * Returns the native result directly and changes no local state.
	 */
	public int SendHeartBeat() {
		ValtaBexApplication.MyLog("mlog", "myuflow", "SendHeartBeat");
		ValtaBexApplication.MyLog("d", "CameraDriver", "Send Heart Beat.");
		return native_CameraDriver_SendBeatHeart();
	}

	/**
	 * Public direction codes accepted by SendCameraCommand, which maps each one to the protocol
	 * value it sends.
	 */
	public static final int PTZ_UP = 1;
	public static final int PTZ_DOWN = 2;
	public static final int PTZ_LEFT = 3;
	public static final int PTZ_RIGHT = 4;
	public static final int PTZ_AUTORUN = 5;
	public static final int PTZ_STOP = 6;

	/**
	 * The mapping runs through the switch; for example PTZ_LEFT (3) is sent as 0x35. Any code
	 * outside 1 to 6 leaves _cmd at 0, and 0 is still sent.
	 */
	public void SendCameraCommand(int cmd) {
		ValtaBexApplication.MyLog("mlog", "CameraDriver", "Send Camera Command:" + cmd);
		int _cmd = 0;
		switch (cmd) {
		case PTZ_UP:
			_cmd = 0x33;
			break;
		case PTZ_DOWN:
			_cmd = 0x34;
			break;
		case PTZ_LEFT:
			_cmd = 0x35;
			break;
		case PTZ_RIGHT:
			_cmd = 0x36;
			break;
		case PTZ_AUTORUN:
			_cmd = 0x45;
			break;
		case PTZ_STOP:
			_cmd = 0x46;
			break;
		}
		native_CameraDriver_SendCameraCommand(_cmd);
	}

	private native int native_CameraDriver_SendCameraCommand(int cmd);

	public int getStatus() {
		return mStatus;
	}

	/**
	 * Returns -1 without side effects unless the status is 0. With nFlag 0 the credential is the
	 * UTF-8 bytes of LanPass, or a 16-byte buffer if LanPass is null or the encoding is missing;
	 * otherwise Ticket is passed through as is. Mode and status are set before the native call, so
	 * the status stays 1 until event 201 or 202 or DisConnect changes it, whatever the native call
	 * returns.
	 */
	public int ConnectCameraDirectly(String ip, int port, String LanPass,
			byte[] Ticket, int nFlag) {

		if (mStatus != 0) {
			return -1;
		}

		byte[] t = null;

		if (nFlag == 0) {
			if (LanPass == null) {
				t = new byte[16];
			} else {
				try {
					t = LanPass.getBytes("utf8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					t = new byte[16];
				}
			}
		} else {
			t = Ticket;
		}

		ValtaBexApplication.MyLog("mlog", "CameraDriver", "Connect Camera:" + ip + ":" + port
				+ " " + "XXXX");

		this.mWorkMode = 0;
		mStatus = 1;
		return native_CameraDriver_ConnectCameraDirectly(ip, port, t);
	}

	private native int native_CameraDriver_ConnectCameraDirectly(String ip,
			int port, byte[] ticket);

	private native int native_CameraDriver_ConnectCameraDirectly2(
			int ip, byte[] ticket);

	/**
	 * The driver is registered with the NVS connection under NvtID before the native connect
	 * starts, so the connection can route events for that ID. The native result is only logged and
	 * the method returns 0; failure reaches callers through event 201 with a non-zero arg1, which
	 * also detaches the driver from the NVS connection.
	 */
	public int ConnectCameraOfNVS(NVSConnection conn, String nvs_ip, int port,
			int NvtID) {
		if (mStatus != 0) {
			ValtaBexApplication.MyLog("mlog", "CameraDriver", "Status Error!");
			return -1;
		}

		ValtaBexApplication.MyLog("mlog", "CameraDriver", "Connect Camera:" + nvs_ip + ":" + port
				+ "NVT ID :" + NvtID);

		if (conn == null) {
			ValtaBexApplication.MyLog("mlog", "CameraDriver", "NVSConnection not exist.");
			return -1;
		}

		mNVSRefence = conn;
		mNVSRefence.AddCamera(NvtID, this);
		int retConnectNVS = native_CameraDriver_ConnectNVS(nvs_ip, port);

		ValtaBexApplication.MyLog("mlog", "myuflow", "retConnectNVS " + retConnectNVS);
		numByteRecv = 0;

		mNVTID = NvtID;
		mNVSIp = nvs_ip;
		mWorkMode = 1;
		mStatus = 1;
		return 0;
	}

	private native int native_CameraDriver_GetStamp();

	public int GetStamp() {
		return this.mStamp;
	}

	/**
	 * Runs even when the status is already 0 (it only logs). The steps are: detach from the NVS
	 * connection, disconnect natively, pause 30 ms, then reset the status. An interrupted sleep is
	 * caught so the reset still happens. Both media callbacks are cleared, so callers must set
	 * them again after reconnecting, because later frames are dropped by the null checks.
	 */
	public void DisConnect() {
		if (mStatus == 0) {
			ValtaBexApplication.MyLog("d", "CameraDriver", "Status Error!");
		}

		if (mNVSRefence != null) {
			// 从NVS对应的Camera中移除
			mNVSRefence.RemoveCamera(mNVTID);
			mNVSRefence = null;
		}

		ValtaBexApplication.MyLog("mlog", "CameraDriver", "DisConnect.");

		// 真正断开连接
		try {
			native_CameraDirver_Disconnect();
			Thread.sleep(30);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		mStatus = 0;
		this.mVideoCallback = null;
		this.mAudioCallback = null;
	}

	public PppFlowCount GetPppFlowCount() {
		return this.mPppFlowCount;
	}

	public CameraRecordStatistic GetRecordStatistic() {
		return this.mRecordInfomation;
	}

	public WarningStatistic GetWarningStatisticResult() {
		return this.mWarningInfomation;
	}

	public int GetNVTID() {
		return this.mNVTID;
	}

	public int GetSessionID() {
		return this.mSessionID;
	}

	public void SetSessionID(int id) {
		// Kept locally for GetSessionID and also pushed to the native side.
		this.mSessionID = id;
		native_CameraDriver_SetSessionID(id);
	}

	public int RequestSpeak(int enable) {
		ValtaBexApplication.MyLog("mlog", "myuflow", "RequestSpeak " + enable);
		return native_CameraDriver_RequestSpeak(enable);
	}

	public int RequestSnap() {
		ValtaBexApplication.MyLog("mlog", "myuflow", "RequestSnap");
		return native_CameraDriver_RequestSnap();
	}

	public int CameraDetectEnable(int enable) {
		ValtaBexApplication.MyLog("mlog", "myuflow", "CameraDetectEnable");
		return native_CameraDriver_CameraDetectEnable(enable);
	}

	public int EnableCameraRecord(int enable, int time, int fileformat,
			int Vcodec) {
		ValtaBexApplication.MyLog("mlog", "myuflow", "EnableCameraRecord");
		ValtaBexApplication.MyLog("d", "CameraDriver", "Camera Record enable:" + enable
				+ "time is " + time);
		return native_CameraDriver_RequestRecord(enable, time, fileformat,
				Vcodec);
	}

	public int SetVidepBitRate(int kbps) {
		ValtaBexApplication.MyLog("mlog", "myuflow", "SetVidepBitRate");
		return native_CameraDriver_SetVideoBitRate(kbps);
	}

	public int GetMediaStreamBitRate() {
		ValtaBexApplication.MyLog("mlog", "myuflow", "GetMediaStreamBitRate");
		return native_CameraDriver_GetMediaStreamBitRate();
	}

	public int SendAudioData(byte[] data, int off, int nSize, int randomID) {
		ValtaBexApplication.MyLog("mlog", "myu", "SendAudioData " + nSize);
		return native_CameraDriver_SendAudioData(data, off, nSize, randomID);
	}

	/**
	 * Enabling first sends 0 and then 1, so a stream that is already on is restarted rather than
	 * requested twice; any other value is sent once as given.
	 */
	public void EnableVideoData(int enable) {
		ValtaBexApplication.MyLog("mlog", "myuflowx", "EnableVideoData " + enable);
		if (enable == 1){
			native_CameraDriver_RequestVideo(0);
		}
		native_CameraDriver_RequestVideo(enable);
	}

	public void EnableAudioData(int enable) {
		ValtaBexApplication.MyLog("mlog", "myuflow", "EnableAudioData");
		// Sets the static isPlay, so it switches audio delivery for every driver instance, not
		// just this one.
		isPlay = enable;
		native_CameraDriver_RequestAudio(enable);
	}

	/**
	 * Collects encoded output from ProcessAudioData until more than 300 bytes are pending;
	 * audioSendSize is the write offset.
	 */
	int audioSendSize = 0;
	byte[] audioSendBuffer = new byte[3200];

	ArrayList<MyAudioDataStruct> tmpList = new ArrayList<MyAudioDataStruct>();

	private byte[] tmpResult = null;

	@Override
	public int ProcessAudioData(byte[] input, int offset, int len) {

		if (mAmrEncoder == null) {
			mAmrEncoder = new AMREncoder();
			mAmrEncoder.OpenEncoder();
		}

		if (tmpResult == null) {
			tmpResult = new byte[320];
		}

		int result = mAmrEncoder.Encode(input, offset, len, tmpResult);

		System.arraycopy(tmpResult, 0, audioSendBuffer, audioSendSize, result);

		audioSendSize += result;

		if (audioSendSize > 300) {
			SendAudioData(audioSendBuffer, 0, audioSendSize,
					ValtaBexApplication.randomID);
			audioSendSize = 0;
		}

		return 0;
	}

	@Override
	public int ProcessAudioDataStart(byte[] input, int offset, int len) {

		if (mAmrEncoder == null) {
			mAmrEncoder = new AMREncoder();
			mAmrEncoder.OpenEncoder();
		}

		MyAudioDataStruct tmpData = new MyAudioDataStruct();

		int result = mAmrEncoder.Encode(input, offset, len, tmpData.data);

		tmpData.len = result;

		tmpList.add(tmpData);

		return 0;
	}

	@Override
	public int ProcessAudioDataEnd() {

		while (tmpList.size() > 0) {
			SendAudioData(tmpList.get(0).data, 0, tmpList.get(0).len,
					ValtaBexApplication.randomID);
			tmpList.remove(0);
		}

		tmpList.clear();

		return 0;
	}

	/**
	 * Created by whichever capture callback runs first, then reused by both the batching path and
	 * the queued path.
	 */
	private AMREncoder mAmrEncoder = null;

	private native int native_CameraDriver_SendAudioData(byte[] data,
			int offset, int nSize, int randomID);

	private native int native_CameraDriver_RequestVideo(int enable);

	private native int native_CameraDriver_RequestAudio(int enable);

	public VideoSettings GetVideoSettings() {
		ValtaBexApplication.MyLog("mlog", "myuflow", "GetVideoSettings");
		return mVideoSetting;
	}

	private native int native_CameraDriver_GetVideoSettings(byte[] data);

	/**
	 * Passes null rather than a buffer, and nothing is parsed here; the cached mVideoSetting
	 * changes only when event 207 is handled.
	 */
	public int RequestVideoSettings() {
		ValtaBexApplication.MyLog("mlog", "myuflow", "RequestVideoSettings");
		return native_CameraDriver_GetVideoSettings(null);
	}

	/**
	 * Sends the packaged settings natively but mirrors only mDynamicAdjust into the cached copy;
	 * its other fields change only through event 207.
	 */
	public int SetVideoSettings(VideoSettings setting) {
		ValtaBexApplication.MyLog("mlog", "myuflow", "SetVideoSettings "
				+ setting.mDynamicAdjust);
		mVideoSetting.mDynamicAdjust = setting.mDynamicAdjust;
		return native_CmaeraDriver_SetVideoSettings(setting.Package());
	}

	private native int native_CmaeraDriver_SetVideoSettings(byte[] data);

	public int SynLocalTime(long second) {
		ValtaBexApplication.MyLog("e", "myuflow", "SynLocalTime");
		return native_CameraDriver_SynLocalTime(second);
	}

	public int Get3GSignalStrength() {
		ValtaBexApplication.MyLog("e", "myuflow", "Get3GSignalStrength");
		return native_CameraDriver_Get3GSignalStrength();
	}

	public int Get3GStatus() {
		ValtaBexApplication.MyLog("e", "myuflow", "Get3GStatus");
		return native_CameraDriver_Get3GStatus();
	}

	public int GetCameraRecordInfomation() {
		ValtaBexApplication.MyLog("e", "myuflow", "GetCameraRecordInfomation");
		return native_CameraDriver_RequestCameraRecordInfomation();
	}

	public int GetCameraRecordList(int nStart, int nCount) {
		ValtaBexApplication.MyLog("e", "myuflow", "GetCameraRecordList");
		return native_CameraDriver_RequestCameraRecordList(nStart, nCount);
	}

	public int StartDownLoadRecord(int d_id, String filename, int nStart,
			int length) {
		return native_CameraDriver_RequestDownLoadRecord(d_id, filename,
				nStart, length);
	}

	public int DeleteCameraRecord(String[] files) {
		return native_CameraDriver_RequestDelCameraFile(files);
	}

	public int PauseDownload(int d_id, String filename) {
		return native_CameraDriver_RequestPauseDownLoad(d_id, filename);
	}

	public int ResumeDownload(int d_id, String filename, int nStart, int nLength) {
		return native_CameraDriver_RequestResumeDownLoad(d_id, filename,
				nStart, nLength);
	}

	public int CancelDownload(int d_id, String filename) {
		return native_CameraDriver_CancelDownLoad(d_id, filename);
	}

	public int RequestCameraRecordDelay(int ntime) {
		return native_CameraDriver_CameraRecordDelay(ntime);
	}

	public int GetWarningInfomation() {
		ValtaBexApplication.MyLog("e", "myuflow", "GetWarningInfomation");
		return native_CameraDriver_RequestWarningInfomation();
	}

	public int GetWarningList(int nStart, int nCount) {
		return native_CameraDriver_RequestWarningList(nStart, nCount);
	}

	public void SetRemoteCameraInfo(NVTInfo info) {
		mRemoteCameraInfo = info;
		native_CameraDriver_SetNVTInfo(info);
	}

	public void SetRemoteRelayKey(byte[] key) {
		// The local field now refers to the caller's array instead of the 48-byte buffer from the
		// constructor.
		mRelayKey = key;
		native_CameraDriver_SetRelayKey(key);
	}

	public void SetVIFsUserInfo(VIFsUserInfo user) {
		mVIFsUserInfo = user;
		native_CameraDriver_SetBaseUserInfo(user);
	}

	public int RequestPlayRemoteRecord(int p_id, String filename,
			RecordPlayCtrlParam p, int mark) {
		return native_CameraDriver_RequestRecPlay(p_id, filename, p, mark);
	}

	/**
	 * p must be non-null, because its Offset field is read for the log before the native call.
	 */
	public int RequestPlayRemoteRecordCtrl(int p_id, int cmd,
			RecordPlayCtrlParam p, int mark) {
		ValtaBexApplication.MyLog("mlog", "myu","native_CameraDriver_RequestRecPlayCtrl "+p_id+"XXX"+cmd+"XXX"+mark+"XXX"+p.Offset);
		return native_CameraDriver_RequestRecPlayCtrl(p_id, cmd, p, mark);
	}

	private native int native_CameraDriver_Create(Object ref);

	private native int native_CameraDriver_SendBeatHeart();

	private native int native_CameraDriver_RequestSpeak(int enable);

	private native int native_CameraDriver_CameraDetectEnable(int enable);

	private native int native_CameraDriver_RequestRecord(int enable, int time,
			int fileformat, int vcodec);

	private native int native_CameraDriver_SetVideoBitRate(int kbps);

	private native int native_CameraDriver_GetMediaStreamBitRate();

	private native int native_CameraDriver_SetNVTInfo(NVTInfo info);

	private native int native_CameraDriver_SetRelayKey(byte[] key);

	private native int native_CameraDriver_SetBaseUserInfo(VIFsUserInfo user);

	private native int native_CameraDriver_SynLocalTime(long second);

	private native int native_CameraDriver_Get3GSignalStrength();

	private native int native_CameraDriver_Get3GStatus();

	private native int native_CameraDriver_Get3GByteCount();

	private native int native_CameraDriver_RequestCameraRecordInfomation();

	private native int native_CameraDriver_RequestCameraRecordList(int nStart,
			int nCount);

	private native int native_CameraDriver_RequestDownLoadRecord(int d_id,
			String filename, int nStart, int length);

	private native int native_CameraDriver_RequestPauseDownLoad(int d_id,
			String filename);

	private native int native_CameraDriver_RequestResumeDownLoad(int d_id,
			String filename, int nStart, int nLength);

	private native int native_CameraDriver_CancelDownLoad(int d_id,
			String filename);

	private native int native_CameraDriver_RequestDelCameraFile(String[] files);

	private native int native_CameraDriver_RequestRecPlay(int pId,
			String filename, RecordPlayCtrlParam p, int mark);

	private native int native_CameraDriver_RequestRecPlayCtrl(int pId, int cmd,
			RecordPlayCtrlParam p, int mark);

	private native int native_CameraDriver_RequestSpeakFirst(int randomid);

	public int RequestSpeakFirst(int randomid) {
		ValtaBexApplication.MyLog("mlog", "myu", "RequestSpeakFirst " + randomid);
		return native_CameraDriver_RequestSpeakFirst(randomid);
	}

	/**
	 * Same guard and credential choice as the IP-based overload, but it hands an existing socket
	 * value to the second native connect variant and sets mode 0 and status 1 before the call.
	 */
	public int ConnectCameraDirectly(int origin_sock, String LanPass,
			byte[] Ticket, int nFlag) {
		if (mStatus != 0) {
			return -1;
		}

		byte[] t = null;

		if (nFlag == 0) {
			if (LanPass == null) {
				t = new byte[16];
			} else {
				try {
					t = LanPass.getBytes("utf8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					t = new byte[16];
				}
			}
		} else {
			t = Ticket;
		}

		ValtaBexApplication.MyLog("d", "CameraDriver", "Connect Camera[P2P]:"
				+ origin_sock);

		mWorkMode = 0;
		mStatus = 1;
		return native_CameraDriver_ConnectCameraDirectly2(origin_sock,
				t);
	}

	private native int native_CameraDriver_SetZoom(int zoom);

	// 获取以太网络的配置
	public int GetEthernetConfig() {
		ValtaBexApplication.MyLog("e", "myuflow", "GetEthernetConfig");
		return native_CameraDriver_GetEthConfigure();
	}

	public int SetEthernetConfig(EthernetConfigure cfg) {
		return native_CameraDriver_SetEthConfigure(cfg);
	}

	public int GetWifiConfig() {
		ValtaBexApplication.MyLog("e", "myuflow", "GetWifiConfig");
		return native_CameraDriver_GetWIFIConfigure();
	}

	/**
	 * When ApSelectID is -1, every SSID in the caller's own ApList is overwritten with an empty
	 * string before sending, so the object passed in is changed too.
	 */
	public int SetWifiConfig(WifiConfigure wifi) {

		ValtaBexApplication.MyLog("e", "myu", "SetWifiConfig wifi.ApSelectID: "
				+ wifi.ApSelectID);
		ValtaBexApplication.MyLog("e", "myu", "SetWifiConfig wifi.nDHCP: "
				+ wifi.nDHCP);
		ValtaBexApplication.MyLog("e", "myu", "SetWifiConfig wifi.nDNS: "
				+ wifi.nDNS);
		ValtaBexApplication.MyLog("e", "myu", "SetWifiConfig wifi.nGateWay: "
				+ wifi.nGateWay);
		ValtaBexApplication.MyLog("e", "myu", "SetWifiConfig wifi.nIP: "
				+ wifi.nIP);
		ValtaBexApplication.MyLog("e", "myu", "SetWifiConfig wifi.nNetMask: "
				+ wifi.nNetMask);

		if (wifi.ApSelectID == -1) {
			for (int i = 0; i < wifi.ApList.length; i++) {
				ValtaBexApplication.MyLog("e", "myu", "SetWifiConfig clear ssid"
						+ wifi.ApList[i].SSID);
				wifi.ApList[i].SSID = "";
			}
		}

		return native_CameraDriver_SetWIFIConfigure(wifi);
	}

	public int UpdateApList() {
		return native_CameraDriver_UpdateAp();
	}

	public int GetAlarmConfigure() {
		ValtaBexApplication.MyLog("e", "myuflow", "GetAlarmConfigure");
		return native_CameraDriver_GetAlarmConfigure();
	}

	public int SetAlarmConfigure(AlarmConfigure alarm) {
		return native_CameraDriver_SetAlarmConfigure(alarm);
	}

	public int GetAdminPassConfigure() {
		return native_CameraDriver_GetAdminPassConfigure();
	}

	public int SetAdminPassConfigure(AdminPassConfigure cfg) {
		return native_CameraDriver_SetAdminPassConfigure(cfg);
	}

	private _3G_Configure m3GConfig = null;

	public int Get3GConfigure() {
		ValtaBexApplication.MyLog("e", "myuflow", "Get3GConfigure");
		return native_CameraDriver_Get3GConfigure();
	}

	public int Set3GConfigure(_3G_Configure cfg) {
		return native_CameraDriver_Set3GConfigure(cfg);
	}

	public int GetPTZConfigure() {
		return native_CameraDriver_GetPTZConfigure();
	}

	public int SetPTZConfigure(PTZConfigure cfg) {
		return native_CameraDriver_SetPTZConfigure(cfg);
	}

	/**
	 * The preset methods pass the index straight to native code, with no range check on the Java
	 * side.
	 */
	public int TurnToPresetPoint(int index) {
		return native_CameraDirver_TurnToPresetPoint(index);
	}

	public int DeletePresetPoint(int index) {
		return native_CameraDirver_DeletePresetPoint(index);
	}

	public int SetCurrentPosAsPresetPoint(int index) {
		return native_CameraDirver_SetCurrentPosAsPresetPoint(index);
	}

	private native int native_CameraDriver_UpdateRecordPlan(RecordPlan plan);

	private native int native_CameraDriver_GetCameraDetectStatus();

	private native int native_CameraDriver_SetWIFIConfigure(WifiConfigure wifi);

	private native int native_CameraDriver_SetEthConfigure(EthernetConfigure cfg);

	private native int native_CameraDriver_GetEthConfigure();

	private native int native_CameraDriver_UpdateAp();

	private native int native_CameraDriver_GetWIFIConfigure();

	private native int native_CameraDriver_RequestWarningInfomation();

	private native int native_CameraDriver_RequestWarningList(int start,
			int count);

	private native int native_CameraDriver_SetAlarmConfigure(AlarmConfigure alarm);

	private native int native_CameraDriver_GetAlarmConfigure();

	private native int native_CameraDriver_GetAdminPassConfigure();

	private native int native_CameraDriver_SetAdminPassConfigure(
			AdminPassConfigure cfg);

	private native int native_CameraDriver_Set3GConfigure(_3G_Configure cfg);

	private native int native_CameraDriver_Get3GConfigure();

	private native int native_CameraDriver_SetPTZConfigure(PTZConfigure cfg);

	private native int native_CameraDriver_GetPTZConfigure();

	private native int native_CameraDriver_CameraRecordDelay(int time);

	public int GetRecordConfigure() {
		return this.native_CameraDriver_GetRecordConfigure();
	}

	public int SetRecordConfigure(RecordConfigure cfg) {
		return this.native_CameraDriver_SetRecordConfigure(cfg);
	}

	private native int native_CameraDriver_GetRecordConfigure();

	private native int native_CameraDriver_SetRecordConfigure(
			RecordConfigure cfg);

	public int GetServiceConfigure() {
		return this.native_CameraDriver_GetServiceConfigure();
	}

	private native int native_CameraDriver_GetServiceConfigure();

	private native int native_CameraDriver_SetServiceConfigure(
			ServiceConfigure svr_config);

	public int SetServiceConfigure(ServiceConfigure svr_config) {
		return this.native_CameraDriver_SetServiceConfigure(svr_config);
	}

	public int GetServerPlatformEntryDN() {
		return this.native_CameraDriver_GetServerPlatfromEntryDn();
	}

	private native int native_CameraDriver_GetServerPlatfromEntryDn();

	public int SetServerPlatformEntryDN(String dn) {
		return this.native_CameraDriver_SetServerPlatfromEntryDn(dn);
	}

	private native int native_CameraDriver_SetServerPlatfromEntryDn(String dn);

	/**
	 * Forwards the request to native code and returns its result without changing any cached
	 * state.
	 */
	public int RequestFormatExternalStorage(){
		return native_CameraDriver_FormatTFCard();
	}
	
	private native int native_CameraDriver_FormatTFCard();
	
	private native int native_CameraDriver_ConnectNVS(String nvs_ip, int port);

	private native int native_CameraDriver_RequestSnap();

	private native int native_CameraDriver_Release();

	private native void native_CameraDriver_SetSessionID(int id);

}
