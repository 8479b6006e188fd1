/*
 * Holds the camera-list state that the row listeners and workers share: the logged-in account, a
 * request sequence that each worker bumps and stamps into arg2, the camera lists, and the
 * per-activity password, selected camera and ability flags. Workers reach an instance through the
 * adapter's activity field, write the flags and post their results to its handler. isProgress and
 * setUIToWait frame each background call, and RegisterAlarm blocks on the network from a worker
 * thread, retrying across re-logins.
 */
package my.fun.cam.thinkure;

import java.util.ArrayList;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ValtaBex.Core.NVSConnection;
import com.ValtaBex.Core.NVTInfo;
import com.ralnoria.cam_ctrl.AlarmPlan;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.usersysclient.AlarmRegisterContext;

/**
 * The account's camera list. Its statics (the account, the camera lists and the live NVS
 * connection) and its nested record classes are shared by the other screens.
 */
public class AccountCameraListActivity extends Activity {
	public static String account = "";
	/**
	 * Each worker increments it before its request and copies it into the reply's arg2; it is
	 * static, so requests from every instance share one count.
	 */
	static int requestSeq = 0;
	/**
	 * Set to true just before a background call starts, together with the wait dialog.
	 */
	static boolean isProgress = false;
	public static boolean isConnected = false;

	public static NVSConnection mNVSConnection = null;
	public static NVSConnection mNVSConnectionConnecting = null;
	public static NVTInfo nvtConnecting = null;
	public static WifiInfo lastWifiInfo = null;

	public static ArrayList<AccountCameraInfo> cameraListDisplay = new ArrayList<AccountCameraInfo>();
	public static ArrayList<AccountCameraInfo> cameraListAll = new ArrayList<AccountCameraInfo>();

	/**
	 * Used by the workers for the client check and for every re-login; it starts empty.
	 */
	String password = "";
	/**
	 * The camera that the ability and module-list workers query; the ability worker stores its
	 * result in the two flag fields below.
	 */
	String cameraShowAdvance = "";
	int cameraModuleAbility = 0;
	int cameraPTZAbility = 0;
	/**
	 * Built with the no-argument constructor, so it uses the looper of the thread that creates the
	 * activity; the workers post their replies here.
	 */
	final Handler handler = new Handler();
	private ProgressDialog progressDialog = null;

	/**
	 * The string fields from associatedCamera to phoneNetStatus start empty rather than null; the
	 * others keep Java defaults, so name and sn start null and latitude and longitude start null.
	 */
	public static class AccountCameraInfo {
		public String sn;
		public String id;
		public String name;
		public String adminPassword;
		public int type;
		public int status;
		public String isPasswordChanged;
		public String sharingUser;
		public String nvsAddress;
		public String localIP;
		public String associatedCamera = "";
		public String netID = "";
		public String netType = "";
		public String powerTotal = "";
		public String phoneNetStatus = "";

		public byte[] directKey;
		public int nvsID;

		public int cloudStorageOpened;
		public long alarmRegistered;
		public long lastAccessTime;
		public int abilityUpatated;
		public int allSensorEnable;
		public int cameraModuleAbility;
		public int cameraPTZAbility;
		public int connectionQuality;
		public int devType;
		public Float latitude;
		public Float longitude;
	}

	public static class MY_MODULE {
		public RFModuleCustomInfo customInfo;
		public RFModuleInfo info;
		public int loadingStatus;
	}

	public static class MySensorAlarmPlan {
		public ArrayList<AlarmPlan> plans = new ArrayList<AlarmPlan>();
	}

	public static class MyLocalModuleList {
		public String cameraID;
		public ArrayList<RFModuleCustomInfo> listCustomInfo = new ArrayList<RFModuleCustomInfo>();
		public ArrayList<RFModuleInfo> listInfo = new ArrayList<RFModuleInfo>();
	}

	/**
	 * Row adapter of the camera list. Its row listeners (AccountCameraListItemClick
	 * and its workers) reach the activity through its activity field.
	 */
	static class AccountCameraListItemAdapter {
		final AccountCameraListActivity activity;

		AccountCameraListItemAdapter(AccountCameraListActivity activity) {
			this.activity = activity;
		}
	}

	/**
	 * Any open dialog is dismissed first, so repeated calls never stack dialogs; with false the
	 * method only hides. With true a new progress dialog is shown, and its content is replaced by
	 * a vertical layout holding a single spinner.
	 */
	void setUIToWait(boolean bToWait) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (bToWait) {
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
		}
	}

	/**
	 * Registers this device as the alarm target of cameraID for the account and returns 0 or the
	 * server's code; it blocks on the network. A -113 reply triggers RequestUserLogin2 with the
	 * local device id and country. Only a login result of 0 retries the registration; a login
	 * result of -113 loops again, and any other login code ends the loop and is returned, so a
	 * login result of -5 gives -5.
	 */
	int RegisterAlarm(String cameraID) {
		AlarmRegisterContext ctx = new AlarmRegisterContext();
		ctx.setRegisterType(1);
		ctx.setDeviceID(cameraID);
		ctx.setTarget(ValtaBexApplication.getLocaldeviceId(getApplicationContext()));
		ctx.setUserID(account);

		ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
		int retValue = ValtaBexApplication.mUserSysClient.RequestAlarmRegister(ctx);
		// -113: session expired, log in again and retry
		while (retValue == -113) {
			retValue = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext()), SystemParameterUtil.getCountry(getApplicationContext())).getResult();
			if (retValue == 0) {
				retValue = ValtaBexApplication.mUserSysClient.RequestAlarmRegister(ctx);
			}
		}
		return retValue;
	}
}
