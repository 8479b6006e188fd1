/*
 * Dismisses the dialog it was built with. It keeps the error runnable but reads nothing from it,
 * and no flag or screen state changes.
 */
package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.View;

/**
 * Close button of the error dialog. It only dismisses, leaving the user on the login screen.
 */
class AccountLoginServerListErrorClose implements View.OnClickListener {

    final AccountLoginServerListError error;

    final Dialog dialogView;

    AccountLoginServerListErrorClose(AccountLoginServerListError error, Dialog dialog) {
        this.error = error;
        this.dialogView = dialog;
    }

    public void onClick(View v) {
        this.dialogView.dismiss();
    }
}
