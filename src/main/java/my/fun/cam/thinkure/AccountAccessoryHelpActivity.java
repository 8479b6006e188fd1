package my.fun.cam.thinkure;

/**
 * The help screen that the sensor-pairing screen opens (its "how to" button, extra "cameraID").
 * It is the app's help page, as AccountHelpActivity shows it.
 */
public class AccountAccessoryHelpActivity extends AccountHelpActivity {
}
