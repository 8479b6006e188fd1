package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralnoria.usersysclient.ERROR_CODE;

/**
 * Failure path after choosing a server: the chooser stays open so another server can be picked.
 */
class AccountLoginActivity$5$3$1$2 implements Runnable {

    final AccountLoginActivity$5$3$1 this$3;

    final int val$retTmp;

    AccountLoginActivity$5$3$1$2(AccountLoginActivity$5$3$1 this$3, int i) {
        this.this$3 = this$3;
        this.val$retTmp = i;
    }

    public void run() {
        AccountLoginActivity.isProgress = false;
        this.this$3.this$2.this$1.this$0.setUIToWait(false);
        Dialog dialogView = new Dialog(this.this$3.this$2.this$1.this$0, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // The no-title feature must be requested before setContentView.
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView.setContentView(R.layout.account_dialog);
        dialogView.setCancelable(false);
        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
        ((Button) dialogView.findViewById(R.id.button1)).setOnClickListener(new AccountLoginActivity$5$3$1$2$1(this, dialogView));
        // The empty-string prefix avoids a NullPointerException if there is no message for the
        // code.
        textView.setText("" + ERROR_CODE.CodeMessage(this.val$retTmp));
        dialogView.show();
    }
}
