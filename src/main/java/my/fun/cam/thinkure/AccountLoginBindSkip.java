/*
 * Handles the skip button of the rebind dialog: it closes the dialog and posts a successful login
 * result to the login screen's handler. AccountLoginBindWorker sends the same message after a
 * rebind, so both buttons end on one path.
 */
package my.fun.cam.thinkure;

import android.app.Dialog;
import android.os.Message;
import android.view.View;

/**
 * Dismisses the dialog and continues the login through the handler instead of calling it directly.
 */
class AccountLoginBindSkip implements View.OnClickListener {

    final AccountLoginHandler handler;

    final Dialog dialogView;

    AccountLoginBindSkip(AccountLoginHandler handler, Dialog dialog) {
        this.handler = handler;
        this.dialogView = dialog;
    }

    public void onClick(View v) {
        this.dialogView.dismiss();
        Message msgT = new Message();
        // Tagged with the current request sequence so the handler can ignore replies from older
        // requests.
        msgT.arg2 = AccountLoginActivity.requestSeq;
        msgT.what = AccountLoginActivity.MY_MESSAGE_LOGIN_RESULT;
        // arg1 0 and obj 0 stand for a success with an abnormal-login value of 0, the same shape
        // the login thread sends.
        msgT.arg1 = 0;
        msgT.obj = Integer.valueOf(0);
        this.handler.activity.handler.sendMessage(msgT);
    }
}
