/*
 * Closes the row's confirm dialog without starting a worker, so isProgress, requestSeq and the
 * wait UI stay unchanged.
 */
package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel button of the confirm dialog; it only closes the dialog.
 */
class AccountCameraListDialogCancel implements View.OnClickListener {
    final AccountCameraListItemClick listener;
    final Dialog dialogView;

    AccountCameraListDialogCancel(AccountCameraListItemClick listener, Dialog dialog) {
        this.listener = listener;
        this.dialogView = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialogView.dismiss();
    }
}
