package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.View;

/**
 * Confirm button: closes the dialog, blocks the UI, then registers the alarm in the background.
 */
class AccountCameraListActivity$AccountCameraListItemAdapter$13$4 implements View.OnClickListener {
    final AccountCameraListActivity$AccountCameraListItemAdapter$13 listener;
    final Dialog dialogView;

    AccountCameraListActivity$AccountCameraListItemAdapter$13$4(
            AccountCameraListActivity$AccountCameraListItemAdapter$13 listener,
            Dialog dialogView) {

        this.listener = listener;
        this.dialogView = dialogView;
    }

    @Override
    public void onClick(View v) {
        dialogView.dismiss();
        // The progress flag and wait UI are set before the thread starts, so they are already in
        // place when its reply can arrive.
        AccountCameraListActivity.isProgress = true;
        listener.adapter.this$0.setUIToWait(true);
        new Thread(new AccountCameraListActivity$AccountCameraListItemAdapter$13$4$1(this)).start();
    }
}
