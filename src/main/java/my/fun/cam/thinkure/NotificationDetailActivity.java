/*
 * Builds the alarm text from the static fields on creation. It looks up the camera's stored name
 * and the zone's or module's stored name in the local database, falling back to the group name and
 * the raw zone. It then formats the time and lists the proof file names one per line. Only the
 * proof names are shown; their types are not read here.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.androidalarmtarget_account.NotificationActivity;
import com.ralnoria.lockclient.MyLockClient.MyGPSLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows one alarm. The callers (NotificationActivity, AccountNewMainActivity, the push services)
 * fill the static fields below before they start it: the alarm body, group, camera, time (seconds),
 * type code, zone, cloud-storage flag, the sensor module and the proof files (type 0 video, 1 snapshot).
 */
public class NotificationDetailActivity extends Activity {
	/**
	 * Static so the caller sets them just before starting the screen; each start shows whatever
	 * the last caller left.
	 */
	public static String sDetailAll = "", sGroupName = "", sCameraID = "", sAlarmTime = "", sAlarmType = "",
			sCloudStorageFlag = "-1", sAlarmZone = "", sNFlag = "";
	public static List<String> sProofType = new ArrayList<String>();
	public static List<String> sProofName = new ArrayList<String>();
	public static MyGPSLocation tmpGPSLocation = null;
	public static long moduleID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_detail);

		String cameraName = sGroupName;
		String zoneName = sAlarmZone;
		dbHelper SQLHelper = new dbHelper(this, "db", null, 22);
		try {
			SQLiteDatabase db = SQLHelper.getWritableDatabase();
			Cursor c = SQLHelper.GetAccountCameraName(db, sCameraID);
			if (c.moveToFirst() && c.getString(0) != null)
				cameraName = c.getString(0);
			c.close();
			// A module ID of 0 means the alarm names a zone, whose number is parsed from
			// sAlarmZone; a non-numeric zone throws, and the catch keeps the names found so far.
			c = moduleID != 0 ? SQLHelper.GetChannelName2(db, sCameraID, moduleID)
					: SQLHelper.GetChannelName(db, sCameraID, Integer.parseInt(sAlarmZone));
			if (c.moveToFirst() && c.getString(0) != null)
				zoneName = c.getString(0).trim();
			c.close();
		} catch (Exception e) {
			ValtaBexApplication.MyLog("e", "myu", "NotificationDetailActivity " + e);
		}

		String time = sAlarmTime;
		try {
			// The time is in seconds, so 60 becomes 60000 ms; a value that is not a number is
			// shown as it came.
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(sAlarmTime) * 1000L));
		} catch (NumberFormatException e) {
		}
		StringBuilder proofs = new StringBuilder();
		for (int i = 0; i < sProofName.size(); i++)
			proofs.append(sProofName.get(i)).append('\n');

		((TextView) findViewById(R.id.textView1)).setText(cameraName.length() > 0 ? cameraName + " (" + sCameraID + ")" : sCameraID);
		((TextView) findViewById(R.id.textView2)).setText(time);
		((TextView) findViewById(R.id.textView3)).setText(NotificationActivity.alarmTypeName(this, sAlarmType) + (zoneName.length() > 0 ? " (" + zoneName + ")" : ""));
		((TextView) findViewById(R.id.textView4)).setText(proofs.toString());
	}

	public void OnClickBack(View v) {
		finish();
	}
}
