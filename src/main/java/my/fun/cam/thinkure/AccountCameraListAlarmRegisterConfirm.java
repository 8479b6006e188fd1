/*
 * Links a row's listener to the registration worker. The worker reaches the camera and the
 * activity through this object's listener field, so each confirm instance serves one row's camera.
 */
package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.View;

/**
 * Confirm button: closes the dialog, blocks the UI, then registers the alarm in the background.
 */
class AccountCameraListAlarmRegisterConfirm implements View.OnClickListener {
    final AccountCameraListItemClick listener;
    final Dialog dialogView;

    AccountCameraListAlarmRegisterConfirm(
            AccountCameraListItemClick listener,
            Dialog dialogView) {

        this.listener = listener;
        this.dialogView = dialogView;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the wait dialog is shown, so the two never overlap.
        dialogView.dismiss();
        // The progress flag and wait UI are set before the thread starts, so they are already in
        // place when its reply can arrive.
        AccountCameraListActivity.isProgress = true;
        listener.adapter.activity.setUIToWait(true);
        new Thread(new AccountCameraListAlarmRegisterWorker(this)).start();
    }
}
