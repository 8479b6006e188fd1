package my.fun.cam.thinkure;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/**
 * Opens a list of server names that cannot be cancelled, so the user has to pick one.
 */
class AccountLoginActivity$5$4 implements View.OnClickListener {

    final AccountLoginActivity$5 this$1;

    final String[] val$serverName;

    final EditText val$textView;

    AccountLoginActivity$5$4(AccountLoginActivity$5 this$1, String[] strArr, EditText editText) {
        this.this$1 = this$1;
        this.val$serverName = strArr;
        this.val$textView = editText;
    }

    public void onClick(View v) {
        new AlertDialog.Builder(this.this$1.this$0).setTitle("").setCancelable(false).setItems(this.val$serverName, new AccountLoginActivity$5$4$1(this)).show();
    }
}
