/*
 * Calls the activity's RegisterAlarm for the row's camera id on its own thread and posts what 2007
 * to the activity handler, with the returned code in arg1. It reaches both the camera and the
 * activity through confirmListener.listener, so it depends on the row listener that built the
 * confirm dialog.
 */
package my.fun.cam.thinkure;

import android.os.Message;

/**
 * Worker that registers an alarm for the chosen camera, off the UI thread.
 */
class AccountCameraListAlarmRegisterWorker implements Runnable {
    final AccountCameraListAlarmRegisterConfirm confirmListener;

    AccountCameraListAlarmRegisterWorker(AccountCameraListAlarmRegisterConfirm confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void run() {
        Message msg = new Message();
        // Stamps the request with a fresh sequence so the handler can ignore a reply that a later
        // request has superseded.
        AccountCameraListActivity.requestSeq++;
        msg.arg2 = AccountCameraListActivity.requestSeq;
        // Blocks here until RegisterAlarm's re-login loop ends.
        int retValue = this.confirmListener.listener.adapter.activity.RegisterAlarm(this.confirmListener.listener.tmpCameraMy.id);
        msg.what = 2007;
        msg.arg1 = retValue;
        // The camera id rides along so the handler knows which camera the result code belongs to.
        msg.obj = this.confirmListener.listener.tmpCameraMy.id;
        this.confirmListener.listener.adapter.activity.handler.sendMessage(msg);
    }
}
