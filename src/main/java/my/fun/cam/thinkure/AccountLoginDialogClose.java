package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.View;

/**
 * Plain dismiss with no other effect.
 */
class AccountLoginActivity$5$12 implements View.OnClickListener {

    final AccountLoginActivity$5 this$1;

    final Dialog val$dialogView;

    AccountLoginActivity$5$12(AccountLoginActivity$5 this$1, Dialog dialog) {
        this.this$1 = this$1;
        this.val$dialogView = dialog;
    }

    public void onClick(View v) {
        this.val$dialogView.dismiss();
    }
}
