package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Opens the request-code section only if the latest request is still the second login request; a
 * stale click just closes the dialog.
 */
class AccountLoginActivity$5$11 implements View.OnClickListener {

    final AccountLoginActivity$5 this$1;

    final Dialog val$dialogView;

    AccountLoginActivity$5$11(AccountLoginActivity$5 this$1, Dialog dialog) {
        this.this$1 = this$1;
        this.val$dialogView = dialog;
    }

    public void onClick(View v) {
        ValtaBexApplication.MyLog("e", "myu", "handleMessage msg.arg2 == requestSeqLogin2 2" + AccountLoginActivity.requestSeq + " " + AccountLoginActivity.requestSeqLogin2);
        if (AccountLoginActivity.requestSeq == AccountLoginActivity.requestSeqLogin2) {
            ValtaBexApplication.MyLog("e", "myu", "handleMessage msg.arg2 == requestSeqLogin2 3");
            ((LinearLayout) this.this$1.this$0.findViewById(R.id.layoutRequestCode)).setVisibility(View.VISIBLE);
            this.this$1.this$0.StartRequestCode();
        }
        this.val$dialogView.dismiss();
    }
}
