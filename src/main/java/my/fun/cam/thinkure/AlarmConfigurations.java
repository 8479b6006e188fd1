package my.fun.cam.thinkure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ValtaBex.Core.AlarmConfigure;

/**
 * Alarm settings of a LAN camera, opened by Settings with the camera's raw configuration in
 * "AlarmConfigByte". It hands the parsed configuration back under "AlarmConfigure", which
 * Settings reads on every return.
 */
public class AlarmConfigurations extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlarmConfigure config = new AlarmConfigure();
		// The result is set here, at once, so any return to Settings carries the parsed
		// configuration, even when nothing was changed.
		config.Parse(getIntent().getByteArrayExtra("AlarmConfigByte"));
		setResult(RESULT_OK, new Intent().putExtra("AlarmConfigure", config));
	}
}
