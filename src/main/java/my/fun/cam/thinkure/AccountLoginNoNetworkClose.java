package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.View;

/**
 * Closing this dialog also finishes the activity, so the user leaves the login screen.
 */
class AccountLoginActivity$5$2 implements View.OnClickListener {

    final AccountLoginActivity$5 this$1;

    final Dialog val$dialogView;

    AccountLoginActivity$5$2(AccountLoginActivity$5 this$1, Dialog dialog) {
        this.this$1 = this$1;
        this.val$dialogView = dialog;
    }

    public void onClick(View v) {
        this.val$dialogView.dismiss();
        this.this$1.this$0.finish();
    }
}
