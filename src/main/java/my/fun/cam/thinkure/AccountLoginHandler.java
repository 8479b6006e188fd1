/*
 * Turns messages from the login screen's background work into dialogs on the handler's thread.
 * Every message is dropped once the activity is finishing, and the login and request-code replies
 * are also dropped unless arg2 equals the static requestSeq. An accepted reply first clears the
 * static isProgress flag and the wait UI, then builds its dialog. The dialog buttons pass control
 * to small listener classes that keep this handler so they can reach the activity.
 */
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
class AccountLoginHandler extends Handler {

    final AccountLoginActivity activity;

    AccountLoginHandler(AccountLoginActivity accountLoginActivity) {
        this.activity = accountLoginActivity;
    }

    /**
     * Builds a full-screen dialog that cannot be cancelled. A nonzero text is treated as an error
     * code, and its message is written into textView2; 0 leaves the layout's own text. When text
     * is nonzero, the layout must contain textView2.
     */
    private Dialog dialog(int layout, int text) {
        Dialog dialogView = new Dialog(this.activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView.setContentView(layout);
        dialogView.setCancelable(false);
        if (text != 0)
            ((TextView) dialogView.findViewById(R.id.textView2)).setText(ERROR_CODE.CodeMessage(text));
        return dialogView;
    }

    public void handleMessage(Message msg) {
        // A message that arrives after the activity has begun finishing is ignored, so no dialog
        // is attached to a closing window.
        if (this.activity.isFinishing())
            return;
        switch (msg.what) {
        case AccountLoginActivity.MY_MESSAGE_SELECT_SERVER: {
            AccountLoginActivity.isProgress = false;
            this.activity.setUIToWait(false);
            // arg1 is the preselected server index; it indexes serverName, so it must be below
            // serverName.length.
            this.activity.mywhichserver = msg.arg1;
            String[] serverName = this.activity.serverName;
            Dialog dialogView = dialog(R.layout.account_dialog_one_edittext_select, 0);
            ((TextView) dialogView.findViewById(R.id.textView1)).setText(R.string.my_select_server);
            EditText textView = (EditText) dialogView.findViewById(R.id.editText1);
            textView.setText(serverName[this.activity.mywhichserver]);
            // Tapping the field opens the name list. The confirm button applies whatever index
            // mywhichserver holds at the moment it is pressed.
            textView.setOnClickListener(new AccountLoginServerPicker(this, serverName, textView));
            ((Button) dialogView.findViewById(R.id.button3)).setOnClickListener(new AccountLoginSelectServerConfirm(this, dialogView));
            dialogView.show();
            break;
        }
        case AccountLoginActivity.MY_MESSAGE_NO_NETWORK: {
            Dialog dialogView = dialog(R.layout.account_dialog, 0);
            ((TextView) dialogView.findViewById(R.id.textView2)).setText(R.string.waiting_for_network_connection);
            ((Button) dialogView.findViewById(R.id.button1)).setOnClickListener(new AccountLoginNoNetworkClose(this, dialogView));
            dialogView.show();
            break;
        }
        case AccountLoginActivity.MY_MESSAGE_LOGIN_RESULT: {
            // arg2 carries the sequence number of the request that produced this reply. On a
            // mismatch a newer request owns the screen, so its wait state is left alone.
            if (msg.arg2 != AccountLoginActivity.requestSeq)
                return;
            AccountLoginActivity.isProgress = false;
            this.activity.setUIToWait(false);
            // obj is an optional Integer flag, and null counts as 0. arg1 0 with obj 0 means
            // success; arg1 0 with any nonzero obj leads to the binding dialog.
            int abnormal = msg.obj == null ? 0 : (Integer) msg.obj;
            if (msg.arg1 == 0 && abnormal == 0) {
                this.activity.LoginSucceeded();
                // The push tokens are registered on a new thread because the worker makes network
                // calls.
                new Thread(new AccountLoginPushTokenWorker(this)).start();
            } else if (msg.arg1 == 0) {
                // A login from a phone the account is not bound to: bind this one, or go on once.
                Dialog dialogView = dialog(R.layout.account_dialog_yes_no_v2, 0);
                ((TextView) dialogView.findViewById(R.id.textView2)).setText(R.string.my_bind_phone_change);
                ((Button) dialogView.findViewById(R.id.button1)).setOnClickListener(new AccountLoginBindConfirm(this, dialogView));
                ((Button) dialogView.findViewById(R.id.button2)).setOnClickListener(new AccountLoginBindSkip(this, dialogView));
                dialogView.show();
            } else if (msg.arg1 == ERROR_CODE.WrongValidateCode) {
                Dialog dialogView = dialog(R.layout.account_dialog_yes_no_v2, msg.arg1);
                ((Button) dialogView.findViewById(R.id.button1)).setOnClickListener(new AccountLoginDialogClose(this, dialogView));
                ((Button) dialogView.findViewById(R.id.button2)).setOnClickListener(new AccountLoginRequestCodeClick(this, dialogView));
                dialogView.show();
            } else if (msg.arg1 == ERROR_CODE.UserPasswordError) {
                Dialog dialogView = dialog(R.layout.account_dialog_yes_no_v2, msg.arg1);
                ((Button) dialogView.findViewById(R.id.button1)).setOnClickListener(new AccountLoginDialogClose(this, dialogView));
                ((Button) dialogView.findViewById(R.id.button2)).setOnClickListener(new AccountLoginShowPasswordClick(this, dialogView));
                dialogView.show();
            } else {
                // Any other nonzero code gets a single-button dialog with that code's message.
                Dialog dialogView = dialog(R.layout.account_dialog, msg.arg1);
                ((Button) dialogView.findViewById(R.id.button1)).setOnClickListener(new AccountLoginDialogClose(this, dialogView));
                dialogView.show();
            }
            break;
        }
        case AccountLoginActivity.MY_MESSAGE_REQUEST_CODE_RESULT: {
            if (msg.arg2 != AccountLoginActivity.requestSeq)
                return;
            AccountLoginActivity.isProgress = false;
            this.activity.setUIToWait(false);
            // obj must be a Bitmap or null, otherwise this cast throws.
            this.activity.ShowRequestCode((android.graphics.Bitmap) msg.obj);
            break;
        }
        }
    }
}
