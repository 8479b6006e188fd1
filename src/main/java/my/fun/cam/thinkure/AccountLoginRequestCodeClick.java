/*
 * Second button of the wrong-code dialog. The two static sequence numbers are compared at click
 * time, not when the dialog opened, so a request started while the dialog was up makes the click
 * only dismiss it.
 */
package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Opens the request-code section only if the latest request is still the second login request; a
 * stale click just closes the dialog.
 */
class AccountLoginRequestCodeClick implements View.OnClickListener {

    final AccountLoginHandler handler;

    final Dialog dialogView;

    AccountLoginRequestCodeClick(AccountLoginHandler handler, Dialog dialog) {
        this.handler = handler;
        this.dialogView = dialog;
    }

    public void onClick(View v) {
        ValtaBexApplication.MyLog("e", "myu", "handleMessage msg.arg2 == requestSeqLogin2 2" + AccountLoginActivity.requestSeq + " " + AccountLoginActivity.requestSeqLogin2);
        // When they match, the code-entry section is made visible before StartRequestCode runs.
        if (AccountLoginActivity.requestSeq == AccountLoginActivity.requestSeqLogin2) {
            ValtaBexApplication.MyLog("e", "myu", "handleMessage msg.arg2 == requestSeqLogin2 3");
            ((LinearLayout) this.handler.activity.findViewById(R.id.layoutRequestCode)).setVisibility(View.VISIBLE);
            this.handler.activity.StartRequestCode();
        }
        // Dismissal follows either branch, so the dialog never stays open after a click.
        this.dialogView.dismiss();
    }
}
