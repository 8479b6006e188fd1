package my.fun.cam.thinkure;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnoria.usersysclient.ERROR_CODE;

/**
 * The login screen's handler: the server chooser and the results of the login. Replies of a
 * request that was cancelled or overtaken are dropped.
 */
class AccountLoginActivity$5 extends Handler {

    final AccountLoginActivity this$0;

    AccountLoginActivity$5(AccountLoginActivity accountLoginActivity) {
        this.this$0 = accountLoginActivity;
    }

    private Dialog dialog(int layout, int text) {
        Dialog dialogView = new Dialog(this.this$0, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView.setContentView(layout);
        dialogView.setCancelable(false);
        if (text != 0)
            ((TextView) dialogView.findViewById(R.id.textView2)).setText(ERROR_CODE.CodeMessage(text));
        return dialogView;
    }

    public void handleMessage(Message msg) {
        if (this.this$0.isFinishing())
            return;
        switch (msg.what) {
        case AccountLoginActivity.MY_MESSAGE_SELECT_SERVER: {
            AccountLoginActivity.isProgress = false;
            this.this$0.setUIToWait(false);
            this.this$0.mywhichserver = msg.arg1;
            String[] serverName = this.this$0.serverName;
            Dialog dialogView = dialog(R.layout.account_dialog_one_edittext_select, 0);
            ((TextView) dialogView.findViewById(R.id.textView1)).setText(R.string.my_select_server);
            EditText textView = (EditText) dialogView.findViewById(R.id.editText1);
            textView.setText(serverName[this.this$0.mywhichserver]);
            textView.setOnClickListener(new AccountLoginActivity$5$4(this, serverName, textView));
            ((Button) dialogView.findViewById(R.id.button3)).setOnClickListener(new AccountLoginActivity$5$3(this, dialogView));
            dialogView.show();
            break;
        }
        case AccountLoginActivity.MY_MESSAGE_NO_NETWORK: {
            Dialog dialogView = dialog(R.layout.account_dialog, 0);
            ((TextView) dialogView.findViewById(R.id.textView2)).setText(R.string.waiting_for_network_connection);
            ((Button) dialogView.findViewById(R.id.button1)).setOnClickListener(new AccountLoginActivity$5$2(this, dialogView));
            dialogView.show();
            break;
        }
        case AccountLoginActivity.MY_MESSAGE_LOGIN_RESULT: {
            if (msg.arg2 != AccountLoginActivity.requestSeq)
                return;
            AccountLoginActivity.isProgress = false;
            this.this$0.setUIToWait(false);
            int abnormal = msg.obj == null ? 0 : (Integer) msg.obj;
            if (msg.arg1 == 0 && abnormal == 0) {
                this.this$0.LoginSucceeded();
                new Thread(new AccountLoginActivity$5$5(this)).start();
            } else if (msg.arg1 == 0) {
                // A login from a phone the account is not bound to: bind this one, or go on once.
                Dialog dialogView = dialog(R.layout.account_dialog_yes_no_v2, 0);
                ((TextView) dialogView.findViewById(R.id.textView2)).setText(R.string.my_bind_phone_change);
                ((Button) dialogView.findViewById(R.id.button1)).setOnClickListener(new AccountLoginActivity$5$7(this, dialogView));
                ((Button) dialogView.findViewById(R.id.button2)).setOnClickListener(new AccountLoginActivity$5$6(this, dialogView));
                dialogView.show();
            } else if (msg.arg1 == ERROR_CODE.WrongValidateCode) {
                Dialog dialogView = dialog(R.layout.account_dialog_yes_no_v2, msg.arg1);
                ((Button) dialogView.findViewById(R.id.button1)).setOnClickListener(new AccountLoginActivity$5$12(this, dialogView));
                ((Button) dialogView.findViewById(R.id.button2)).setOnClickListener(new AccountLoginActivity$5$11(this, dialogView));
                dialogView.show();
            } else if (msg.arg1 == ERROR_CODE.UserPasswordError) {
                Dialog dialogView = dialog(R.layout.account_dialog_yes_no_v2, msg.arg1);
                ((Button) dialogView.findViewById(R.id.button1)).setOnClickListener(new AccountLoginActivity$5$12(this, dialogView));
                ((Button) dialogView.findViewById(R.id.button2)).setOnClickListener(new AccountLoginActivity$5$10(this, dialogView));
                dialogView.show();
            } else {
                Dialog dialogView = dialog(R.layout.account_dialog, msg.arg1);
                ((Button) dialogView.findViewById(R.id.button1)).setOnClickListener(new AccountLoginActivity$5$12(this, dialogView));
                dialogView.show();
            }
            break;
        }
        case AccountLoginActivity.MY_MESSAGE_REQUEST_CODE_RESULT: {
            if (msg.arg2 != AccountLoginActivity.requestSeq)
                return;
            AccountLoginActivity.isProgress = false;
            this.this$0.setUIToWait(false);
            this.this$0.ShowRequestCode((android.graphics.Bitmap) msg.obj);
            break;
        }
        }
    }
}
