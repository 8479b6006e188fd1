/*
 * Runs on the UI thread after the worker saved the new addresses. It reaches the chooser dialog
 * through the worker's confirm listener, and createStart2 runs only after that dialog is gone.
 */
package my.fun.cam.thinkure;

/**
 * Success path after choosing a server: clears the wait state, closes the chooser dialog, then
 * continues startup.
 */
class AccountLoginSelectServerUpdated implements Runnable {

    final AccountLoginSelectServerWorker worker;

    AccountLoginSelectServerUpdated(AccountLoginSelectServerWorker worker) {
        this.worker = worker;
    }

    public void run() {
        AccountLoginActivity.isProgress = false;
        this.worker.confirm.handler.activity.setUIToWait(false);
        this.worker.confirm.dialogView.dismiss();
        this.worker.confirm.handler.activity.createStart2(1);
    }
}
