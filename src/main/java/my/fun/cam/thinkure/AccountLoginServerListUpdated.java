/*
 * Runs on the UI thread after AccountLoginServerListWorker has stored every endpoint, so
 * createStart2(1) sees the new addresses. The argument 1 is the same value the server-chooser
 * success path passes.
 */
package my.fun.cam.thinkure;

/**
 * Posted to the UI thread after the server list was refreshed. It clears the wait state and then
 * continues startup.
 */
class AccountLoginServerListUpdated implements Runnable {

    final AccountLoginServerListWorker worker;

    AccountLoginServerListUpdated(AccountLoginServerListWorker worker) {
        this.worker = worker;
    }

    public void run() {
        // Cleared before the UI is re-enabled so the busy flag and the UI stay consistent.
        AccountLoginActivity.isProgress = false;
        this.worker.handler.activity.setUIToWait(false);
        this.worker.handler.activity.createStart2(1);
    }
}
