/*
 * Second button of the wrong-password dialog. It changes the activity's password field, editText2,
 * so the user can check what was typed before trying again.
 */
package my.fun.cam.thinkure;

import android.app.Dialog;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

/**
 * Dismisses the dialog, then shows the password field's text in plain characters.
 */
class AccountLoginShowPasswordClick implements View.OnClickListener {

    final AccountLoginHandler handler;

    final Dialog dialogView;

    AccountLoginShowPasswordClick(AccountLoginHandler handler, Dialog dialog) {
        this.handler = handler;
        this.dialogView = dialog;
    }

    public void onClick(View v) {
        this.dialogView.dismiss();
        EditText textpassword = (EditText) this.handler.activity.findViewById(R.id.editText2);
        // The default typeface replaces the monospace font that password fields can use.
        textpassword.setTypeface(Typeface.DEFAULT);
        // show the password as visible plain text
        textpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Clearing the transformation method shows the raw characters regardless of any
        // transformation set in the layout.
        textpassword.setTransformationMethod(null);
    }
}
