package my.fun.cam.thinkure;

import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.RecPlaybackStartResponse;

/**
 * Live view of a camera found on the LAN: the same screen as VideoForMap, with the session opened
 * directly to the camera's address instead of through the NVS relay. The LAN list sets the static
 * fields before it starts the screen: connectMode 0 is the camera's LAN address, 1 the camera's
 * own access point cameraAP. The camera's password comes in the extra "password", as for
 * VideoForMap; a camera that holds another one refuses the session.
 */
public class AccountCameraVideoActivity extends VideoForMap {
	public static String cameraAP = "";
	public static String cameraID = "";
	public static String cameraIP = "";
	public static String cameraSelectedCapabilities = "";
	public static int connectMode = 0;
	/** 0 until StreamPlayer has set isHD from the first key frame of a session. */
	public static int isHD_SD_First = 0;
	public static int isRecPlay = 0;
	public static boolean isHD = false;
	public static RecPlaybackStartResponse mRPSR = null;

	public AccountCameraVideoActivity() {
		super.cameraID = cameraID;
	}

	@Override
	protected void ConnectCamera(CameraDriver driver) {
		Video_UI.isSSIDConnect = connectMode == 1;
		int ret = driver.ConnectCameraDirectly(cameraIP, 9996, password, null, 0);
		ValtaBexApplication.MyLog("e", "myuflow", "AccountCameraVideoActivity ConnectCameraDirectly " + ret);
	}
}
