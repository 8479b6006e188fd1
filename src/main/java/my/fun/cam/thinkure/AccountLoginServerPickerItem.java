package my.fun.cam.thinkure;

import android.content.DialogInterface;

/**
 * The chosen index is stored on the activity and shown as the matching server name.
 */
class AccountLoginActivity$5$4$1 implements DialogInterface.OnClickListener {

    final AccountLoginActivity$5$4 this$2;

    AccountLoginActivity$5$4$1(AccountLoginActivity$5$4 this$2) {
        this.this$2 = this$2;
    }

    public void onClick(DialogInterface dialog, int which) {
        ValtaBexApplication.MyLog("i", "myu", "i" + which);
        this.this$2.this$1.this$0.mywhichserver = which;
        // which indexes serverName, so the list items and the name array must share the same
        // order.
        this.this$2.val$textView.setText(this.this$2.val$serverName[this.this$2.this$1.this$0.mywhichserver]);
    }
}
