/*
 * Carries one row's context (its adapter, its ID text view and its camera record) to the dialog
 * listeners and workers. They reach the activity as adapter.activity and the camera as
 * tmpCameraMy.
 */
package my.fun.cam.thinkure;

import android.view.View;
import android.widget.TextView;

/**
 * Per-row click listener holding the adapter, the row's ID text view and that row's camera info
 * for the nested dialog and worker classes.
 */
class AccountCameraListItemClick implements View.OnClickListener {
    final AccountCameraListActivity.AccountCameraListItemAdapter adapter;
    final TextView textID;
    /**
     * The record of this row; the workers read its id and type when they build their reply
     * messages.
     */
    final AccountCameraListActivity.AccountCameraInfo tmpCameraMy;

    AccountCameraListItemClick(AccountCameraListActivity.AccountCameraListItemAdapter adapter, TextView textView, AccountCameraListActivity.AccountCameraInfo accountCameraInfo) {
        this.adapter = adapter;
        this.textID = textView;
        this.tmpCameraMy = accountCameraInfo;
    }

    /**
     * A click on the row does nothing here.
     */
    @Override
    public void onClick(View v) {
    }
}
