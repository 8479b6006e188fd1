/*
 * Created by AccountLoginServerListWorker with its nonzero result. On the UI thread it releases
 * the busy flag and wait UI, then builds a full-screen dialog whose close button only dismisses
 * it. Unlike the success path it never calls createStart2, so startup does not continue from here.
 */
package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralnoria.usersysclient.ERROR_CODE;

/**
 * Posted to the UI thread when fetching the server list failed. It shows the error code's message
 * in a dialog.
 */
class AccountLoginServerListError implements Runnable {

    final AccountLoginServerListWorker worker;

    /**
     * The nonzero code from GetServerCollection; its text comes from ERROR_CODE.CodeMessage.
     */
    final int retTmp;

    AccountLoginServerListError(AccountLoginServerListWorker worker, int i) {
        this.worker = worker;
        this.retTmp = i;
    }

    public void run() {
        AccountLoginActivity.isProgress = false;
        // Cleared before the dialog appears, so the screen accepts input again once the dialog is
        // closed.
        this.worker.handler.activity.setUIToWait(false);
        Dialog dialogView = new Dialog(this.worker.handler.activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // The no-title feature must be requested before setContentView.
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView.setContentView(R.layout.account_dialog);
        // Not cancelable, so the button is the only way to close the dialog.
        dialogView.setCancelable(false);
        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
        ((Button) dialogView.findViewById(R.id.button1)).setOnClickListener(new AccountLoginServerListErrorClose(this, dialogView));
        // The empty-string prefix turns a null message into the text "null" instead of throwing.
        textView.setText("" + ERROR_CODE.CodeMessage(this.retTmp));
        dialogView.show();
    }
}
