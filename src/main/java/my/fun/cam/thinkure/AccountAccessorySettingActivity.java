package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import com.ralnoria.cam_ctrl.AlarmGlobalConfigureResult;
import com.ralnoria.cam_ctrl.AlarmPlan;
import com.ralnoria.cam_ctrl.LinkageInfo;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.usersysclient.UserDetail;

public class AccountAccessorySettingActivity extends Activity {
	/**
	 * Delay choices offered for arming; the chosen entry's index is what a picker returns.
	 */
	private static String listDelay[] = { "15s", "30s", "60s", };
	/**
	 * Built during class initialization, so ValtaBexApplication.mContext must already be set before
	 * this class is first touched, or loading the class fails. Index 0 is the no-delay entry,
	 * which shifts the timed options one place relative to listDelay.
	 */
	private static String listDelaySiren[] = { ValtaBexApplication.mContext.getString(R.string.my_no_delay), "15s", "30s", "60s" };
	
	/**
	 * These statics hand the selected module and its camera to this screen; they must be set
	 * before it starts and persist across instances.
	 */
	public static int jqType = 0;
	public static String jqOther = "";
	public static AccountCameraListActivity.AccountCameraInfo camInfo = null;
	public static RFModuleCustomInfo customInfo = null;
	public static RFModuleInfo info = null;
	
	private static boolean isProgress = false;
	
	static int requestSeq = 0;
	int isB13 = 0;
	LinkageInfo videoLinkageInfo = new LinkageInfo();

	/**
	 * Message codes for the handler; they must stay distinct from one another so replies are
	 * routed correctly.
	 */
	final int MY_MESSAGE_DEL_MODULE;
	final int MY_MESSAGE_GET_CONFIG;
	final int MY_MESSAGE_SET_CONFIG;
	final int MY_MESSAGE_SET_EMAIL;
	final int MY_MESSAGE_SET_CONFIG_EMAIL;
	final int MY_MESSAGE_SET_NAME;
	final int MY_MESSAGE_SET_DELAY;
	final int MY_MESSAGE_SHOW_SMS;
	final int MY_MESSAGE_SET_PHONE;
	final int MY_MESSAGE_SET_CONFIG_ASSIST_ALARM;
	final int MY_MESSAGE_SET_CONFIG_SOUND_ON;
	final int MY_MESSAGE_SET_DELAY_SIREN;
	final int MY_MESSAGE_GET_ALARM_PLAN;
	final int MY_MESSAGE_CTRL_ALARM_PLAN;
	final int MY_MESSAGE_SET_CONFIG_ALWAYS_DISABLE;
	final int MY_MESSAGE_SET_CONFIG_ALWAYS_DISABLE_NO;
	
	final int MY_MESSAGE_GET_VIDEO_CAMERA_LIST;
	final int MY_MESSAGE_ADD_LINKAGE_CAMERA;
	final int MY_MESSAGE_UPDATED_LINKAGE_CAMERA;

	String listVideoLinkageCameraAll[];
	String listVideoLinkageCameraNameAll[];
	String selectedVideoLinkageCamera;
		
	int alarmPlanSupport;
	
	LinearLayout layoutSirenDelay;
	
	String cameraID;
	String password;
	String account;
	UserDetail myUserDetail;
	
	Dialog dialogViewPlanList;
	Dialog dialogViewPlanAdd;
	Dialog dialogViewSetting;
	AlarmPlan planAdd;
	
	int armDelay;
	
	CheckBox checkEmergency;
	CheckBox checkSoundLight;
	CheckBox checkEmail;
	CheckBox checkSMS;
	CheckBox checkAssist;
	CheckBox checkArmDelay;
	Button buttonAlwaysDisable;
	
	private ProgressDialog progressDialog;
	
	AlarmGlobalConfigureResult.AlarmGlobalConfigure alarmGlobalConfig;
	
	private final Handler handler;
}
