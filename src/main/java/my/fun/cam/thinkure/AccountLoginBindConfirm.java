package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.View;

/**
 * Runs the terminal rebind off the UI thread while the screen is in its wait state.
 */
class AccountLoginActivity$5$7 implements View.OnClickListener {

    final AccountLoginActivity$5 this$1;

    final Dialog val$dialogView;

    AccountLoginActivity$5$7(AccountLoginActivity$5 this$1, Dialog dialog) {
        this.this$1 = this$1;
        this.val$dialogView = dialog;
    }

    public void onClick(View v) {
        this.val$dialogView.dismiss();
        AccountLoginActivity.isProgress = true;
        this.this$1.this$0.setUIToWait(true);
        new Thread(new AccountLoginActivity$5$7$1(this)).start();
    }
}
