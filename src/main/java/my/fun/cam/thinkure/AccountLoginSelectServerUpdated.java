package my.fun.cam.thinkure;

/**
 * Success path after choosing a server: clears the wait state, closes the chooser dialog, then
 * continues startup.
 */
class AccountLoginActivity$5$3$1$1 implements Runnable {

    final AccountLoginActivity$5$3$1 this$3;

    AccountLoginActivity$5$3$1$1(AccountLoginActivity$5$3$1 this$3) {
        this.this$3 = this$3;
    }

    public void run() {
        AccountLoginActivity.isProgress = false;
        this.this$3.this$2.this$1.this$0.setUIToWait(false);
        this.this$3.this$2.val$dialogView.dismiss();
        this.this$3.this$2.this$1.this$0.createStart2(1);
    }
}
