/*
 * Keeps the error runnable it came from but uses only the dialog. After it is dismissed, the user
 * can press confirm on the chooser again, which starts a new worker.
 */
package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses only the error dialog. The server chooser opened earlier stays open.
 */
class AccountLoginSelectServerErrorClose implements View.OnClickListener {

    final AccountLoginSelectServerError error;

    final Dialog dialogView;

    AccountLoginSelectServerErrorClose(AccountLoginSelectServerError error, Dialog dialog) {
        this.error = error;
        this.dialogView = dialog;
    }

    public void onClick(View v) {
        this.dialogView.dismiss();
    }
}
