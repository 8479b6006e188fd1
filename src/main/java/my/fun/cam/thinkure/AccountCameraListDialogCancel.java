package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel button of the confirm dialog; it only closes the dialog.
 */
class AccountCameraListActivity$AccountCameraListItemAdapter$13$3 implements View.OnClickListener {
    final AccountCameraListActivity$AccountCameraListItemAdapter$13 listener;
    final Dialog dialogView;

    AccountCameraListActivity$AccountCameraListItemAdapter$13$3(AccountCameraListActivity$AccountCameraListItemAdapter$13 listener, Dialog dialog) {
        this.listener = listener;
        this.dialogView = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialogView.dismiss();
    }
}
