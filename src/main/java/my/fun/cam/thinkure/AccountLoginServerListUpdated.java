package my.fun.cam.thinkure;

/**
 * Posted to the UI thread after the server list was refreshed. It clears the wait state and then
 * continues startup.
 */
class AccountLoginActivity$5$1$1 implements Runnable {

    final AccountLoginActivity$5$1 this$2;

    AccountLoginActivity$5$1$1(AccountLoginActivity$5$1 this$2) {
        this.this$2 = this$2;
    }

    public void run() {
        // Cleared before the UI is re-enabled so the busy flag and the UI stay consistent.
        AccountLoginActivity.isProgress = false;
        this.this$2.this$1.this$0.setUIToWait(false);
        this.this$2.this$1.this$0.createStart2(1);
    }
}
