/*
 * Close button of the waiting-for-network dialog. The dialog is dismissed before finish is called
 * on the handler's activity, so it is not left attached to the window as the activity closes.
 */
package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.View;

/**
 * Closing this dialog also finishes the activity, so the user leaves the login screen.
 */
class AccountLoginNoNetworkClose implements View.OnClickListener {

    final AccountLoginHandler handler;

    final Dialog dialogView;

    AccountLoginNoNetworkClose(AccountLoginHandler handler, Dialog dialog) {
        this.handler = handler;
        this.dialogView = dialog;
    }

    public void onClick(View v) {
        this.dialogView.dismiss();
        this.handler.activity.finish();
    }
}
