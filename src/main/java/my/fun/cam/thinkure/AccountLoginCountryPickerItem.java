package my.fun.cam.thinkure;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.AutoCompleteTextView;

/**
 * Country picker callback: which indexes listCountryCode, so the dialog items must be listed in
 * the same order as that array.
 */
class AccountLoginActivity$37 implements DialogInterface.OnClickListener {

    final AccountLoginActivity this$0;

    AccountLoginActivity$37(AccountLoginActivity accountLoginActivity) {
        this.this$0 = accountLoginActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        ValtaBexApplication.MyLog("i", "myu", "i" + which);
        AutoCompleteTextView textTmp = (AutoCompleteTextView) this.this$0.findViewById(R.id.autoCompleteTextView1);
        // The chosen code is stored on the activity first, because the dial prefix and the flag
        // icon are both derived from it.
        this.this$0.selectedCountryCode = this.this$0.listCountryCode[which];
        textTmp.setText("+" + ValtaBexApplication.GetCountryZipCode(this.this$0.selectedCountryCode));
        Drawable draw = this.this$0.getResources().getDrawable(ValtaBexApplication.GetCountryDrawable(this.this$0.selectedCountryCode));
        // Bounds are set from the drawable's own minimum size so it keeps its intrinsic
        // dimensions.
        draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
        this.this$0.imageCountry.setImageDrawable(draw);
    }
}
