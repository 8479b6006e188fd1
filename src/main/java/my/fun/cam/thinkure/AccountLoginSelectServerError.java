/*
 * Runs on the UI thread when the server-list fetch after choosing a server returned a nonzero
 * code. It clears the busy flag and the wait UI, then shows a full-screen dialog with that code's
 * message. Its close listener dismisses only this dialog.
 */
package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralnoria.usersysclient.ERROR_CODE;

/**
 * Failure path after choosing a server: the chooser stays open so another server can be picked.
 */
class AccountLoginSelectServerError implements Runnable {

    final AccountLoginSelectServerWorker worker;

    /**
     * The nonzero result of GetServerCollection, used only to look up the message text.
     */
    final int retTmp;

    AccountLoginSelectServerError(AccountLoginSelectServerWorker worker, int i) {
        this.worker = worker;
        this.retTmp = i;
    }

    public void run() {
        AccountLoginActivity.isProgress = false;
        this.worker.confirm.handler.activity.setUIToWait(false);
        Dialog dialogView = new Dialog(this.worker.confirm.handler.activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // The no-title feature must be requested before setContentView.
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView.setContentView(R.layout.account_dialog);
        // Not cancelable, so the back key does not close it; the button is the only way out.
        dialogView.setCancelable(false);
        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
        ((Button) dialogView.findViewById(R.id.button1)).setOnClickListener(new AccountLoginSelectServerErrorClose(this, dialogView));
        // The empty-string prefix avoids a NullPointerException if there is no message for the
        // code.
        textView.setText("" + ERROR_CODE.CodeMessage(this.retTmp));
        dialogView.show();
    }
}
