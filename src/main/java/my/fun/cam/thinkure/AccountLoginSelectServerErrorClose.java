package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses only the error dialog. The server chooser opened earlier stays open.
 */
class AccountLoginActivity$5$3$1$2$1 implements View.OnClickListener {

    final AccountLoginActivity$5$3$1$2 this$4;

    final Dialog val$dialogView;

    AccountLoginActivity$5$3$1$2$1(AccountLoginActivity$5$3$1$2 this$4, Dialog dialog) {
        this.this$4 = this$4;
        this.val$dialogView = dialog;
    }

    public void onClick(View v) {
        this.val$dialogView.dismiss();
    }
}
