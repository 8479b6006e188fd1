package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.View;

/**
 * Close button of the error dialog. It only dismisses, leaving the user on the login screen.
 */
class AccountLoginActivity$5$1$2$1 implements View.OnClickListener {

    final AccountLoginActivity$5$1$2 this$3;

    final Dialog val$dialogView;

    AccountLoginActivity$5$1$2$1(AccountLoginActivity$5$1$2 this$3, Dialog dialog) {
        this.this$3 = this$3;
        this.val$dialogView = dialog;
    }

    public void onClick(View v) {
        this.val$dialogView.dismiss();
    }
}
