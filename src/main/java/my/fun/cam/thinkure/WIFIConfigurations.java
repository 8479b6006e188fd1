package my.fun.cam.thinkure;

import android.app.Activity;

/**
 * Wi-Fi settings of a LAN camera, opened by Settings with "WIFIConfigByte". Leaving it returns
 * no new configuration, which Settings takes as unchanged.
 */
public class WIFIConfigurations extends Activity {
}
