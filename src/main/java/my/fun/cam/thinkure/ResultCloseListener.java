/*
 * Button listener for a result dialog: it closes the dialog, sets result code 44444 on the
 * activity and finishes it, so the activity that started it receives that code.
 */
package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

class ResultCloseListener implements
		OnClickListener {
	final AccountRegisterActivity act;
	final Dialog dialogView;

	ResultCloseListener(AccountRegisterActivity aThis,
			Dialog dialogView1) {
		act = aThis;
		dialogView = dialogView1;
	}

	@Override
	public void onClick(View v) {
		dialogView.dismiss();
		act.setResult(44444);
		act.finish();
	}
}
