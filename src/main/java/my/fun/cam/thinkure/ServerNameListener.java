/*
 * Button listener that opens a non-cancelable list of the given server names. The chosen position
 * is saved in the activity's mywhichserver, and its name is written into the given text field. The
 * choice takes effect only when other code, such as ServerSelectListener, later reads
 * mywhichserver.
 */
package my.fun.cam.thinkure;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

class ServerNameListener implements View.OnClickListener {
	final AccountRegisterActivity act;
	final String[] serverName;
	final EditText textView;

	ServerNameListener(AccountRegisterActivity aThis,
			String[] serverName0, EditText textView1) {
		act = aThis;
		serverName = serverName0;
		textView = textView1;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(act)
				.setTitle("")
				.setCancelable(false)
				.setItems(serverName,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								ValtaBexApplication.MyLog(
										"i", "myu", "i"
												+ which);
								act.mywhichserver = which;
								textView.setText(serverName[act.mywhichserver]);
							}
						}).show();
	}
}
