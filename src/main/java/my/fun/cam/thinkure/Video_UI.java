package my.fun.cam.thinkure;

/**
 * State of the camera connection that the settings screens read: isSSIDConnect is true while the
 * phone is joined to the camera's own access point, which sends Settings straight into Wi-Fi setup.
 */
public class Video_UI {
	/**
	 * Process-wide flag, false on every fresh start of the process until code sets it; all screens
	 * see the same value.
	 */
	public static boolean isSSIDConnect = false;
}
