package my.fun.cam.thinkure;

import android.app.Dialog;
import android.os.Message;
import android.view.View;

/**
 * Dismisses the dialog and continues the login through the handler instead of calling it directly.
 */
class AccountLoginActivity$5$6 implements View.OnClickListener {

    final AccountLoginActivity$5 this$1;

    final Dialog val$dialogView;

    AccountLoginActivity$5$6(AccountLoginActivity$5 this$1, Dialog dialog) {
        this.this$1 = this$1;
        this.val$dialogView = dialog;
    }

    public void onClick(View v) {
        this.val$dialogView.dismiss();
        Message msgT = new Message();
        // Tagged with the current request sequence so the handler can ignore replies from older
        // requests.
        msgT.arg2 = AccountLoginActivity.requestSeq;
        msgT.what = AccountLoginActivity.MY_MESSAGE_LOGIN_RESULT;
        msgT.arg1 = 0;
        msgT.obj = Integer.valueOf(0);
        this.this$1.this$0.handler.sendMessage(msgT);
    }
}
