package my.fun.cam.thinkure;

import android.app.Dialog;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

/**
 * Dismisses the dialog, then shows the password field's text in plain characters.
 */
class AccountLoginActivity$5$10 implements View.OnClickListener {

    final AccountLoginActivity$5 this$1;

    final Dialog val$dialogView;

    AccountLoginActivity$5$10(AccountLoginActivity$5 this$1, Dialog dialog) {
        this.this$1 = this$1;
        this.val$dialogView = dialog;
    }

    public void onClick(View v) {
        this.val$dialogView.dismiss();
        EditText textpassword = (EditText) this.this$1.this$0.findViewById(R.id.editText2);
        // The default typeface replaces the monospace font that password fields can use.
        textpassword.setTypeface(Typeface.DEFAULT);
        // show the password as visible plain text
        textpassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        textpassword.setTransformationMethod(null);
    }
}
