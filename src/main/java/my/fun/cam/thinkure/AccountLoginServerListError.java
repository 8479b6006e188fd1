package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralnoria.usersysclient.ERROR_CODE;

/**
 * Posted to the UI thread when fetching the server list failed. It shows the error code's message
 * in a dialog.
 */
class AccountLoginActivity$5$1$2 implements Runnable {

    final AccountLoginActivity$5$1 this$2;

    final int val$retTmp;

    AccountLoginActivity$5$1$2(AccountLoginActivity$5$1 this$2, int i) {
        this.this$2 = this$2;
        this.val$retTmp = i;
    }

    public void run() {
        AccountLoginActivity.isProgress = false;
        this.this$2.this$1.this$0.setUIToWait(false);
        Dialog dialogView = new Dialog(this.this$2.this$1.this$0, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // The no-title feature must be requested before setContentView.
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView.setContentView(R.layout.account_dialog);
        // Not cancelable, so the button is the only way to close the dialog.
        dialogView.setCancelable(false);
        TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
        ((Button) dialogView.findViewById(R.id.button1)).setOnClickListener(new AccountLoginActivity$5$1$2$1(this, dialogView));
        // The empty-string prefix turns a null message into the text "null" instead of throwing.
        textView.setText("" + ERROR_CODE.CodeMessage(this.val$retTmp));
        dialogView.show();
    }
}
