/*
 * Click listener on the chooser's server field. Each tap builds a new list dialog from serverName
 * with an empty title, and AccountLoginServerPickerItem writes the pick back into the field and
 * into mywhichserver. Nothing is applied until the chooser's confirm button is pressed.
 */
package my.fun.cam.thinkure;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/**
 * Opens a list of server names that cannot be cancelled, so the user has to pick one.
 */
class AccountLoginServerPicker implements View.OnClickListener {

    final AccountLoginHandler handler;

    final String[] serverName;

    final EditText textView;

    AccountLoginServerPicker(AccountLoginHandler handler, String[] strArr, EditText editText) {
        this.handler = handler;
        this.serverName = strArr;
        this.textView = editText;
    }

    public void onClick(View v) {
        new AlertDialog.Builder(this.handler.activity).setTitle("").setCancelable(false).setItems(this.serverName, new AccountLoginServerPickerItem(this)).show();
    }
}
