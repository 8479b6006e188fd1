/*
 * Close-button listener for the login result dialogs: it dismisses the one dialog it was given and
 * changes no activity state or flags.
 */
package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.View;

/**
 * Plain dismiss with no other effect.
 */
class AccountLoginDialogClose implements View.OnClickListener {

    final AccountLoginHandler handler;

    final Dialog dialogView;

    AccountLoginDialogClose(AccountLoginHandler handler, Dialog dialog) {
        this.handler = handler;
        this.dialogView = dialog;
    }

    public void onClick(View v) {
        this.dialogView.dismiss();
    }
}
