/*
 * Handles the confirm button of the rebind dialog: it closes the dialog, sets the login screen's
 * isProgress and wait dialog on the UI thread, then starts AccountLoginBindWorker, which posts the
 * login result.
 */
package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.View;

/**
 * Runs the terminal rebind off the UI thread while the screen is in its wait state.
 */
class AccountLoginBindConfirm implements View.OnClickListener {

    final AccountLoginHandler handler;

    final Dialog dialogView;

    AccountLoginBindConfirm(AccountLoginHandler handler, Dialog dialog) {
        this.handler = handler;
        this.dialogView = dialog;
    }

    public void onClick(View v) {
        this.dialogView.dismiss();
        AccountLoginActivity.isProgress = true;
        this.handler.activity.setUIToWait(true);
        new Thread(new AccountLoginBindWorker(this)).start();
    }
}
