/*
 * Handles a tap in the country list. It stores the picked country code on the activity, writes
 * that country's dial prefix into the phone-number field and shows the flag drawable returned for
 * the code.
 */
package my.fun.cam.thinkure;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.AutoCompleteTextView;

/**
 * Country picker callback: which indexes listCountryCode, so the dialog items must be listed in
 * the same order as that array.
 */
class AccountLoginCountryPickerItem implements DialogInterface.OnClickListener {

    final AccountLoginActivity activity;

    AccountLoginCountryPickerItem(AccountLoginActivity accountLoginActivity) {
        this.activity = accountLoginActivity;
    }

    /**
     * which is the tapped row and is used directly as an index into listCountryCode, so it must
     * lie within that array.
     */
    public void onClick(DialogInterface dialog, int which) {
        ValtaBexApplication.MyLog("i", "myu", "i" + which);
        AutoCompleteTextView textTmp = (AutoCompleteTextView) this.activity.findViewById(R.id.autoCompleteTextView1);
        // The chosen code is stored on the activity first, because the dial prefix and the flag
        // icon are both derived from it.
        this.activity.selectedCountryCode = this.activity.listCountryCode[which];
        // GetCountryZipCode returns "" for a region without a calling code, so the field then
        // shows only "+"; for "CN" it shows "+86".
        textTmp.setText("+" + ValtaBexApplication.GetCountryZipCode(this.activity.selectedCountryCode));
        // GetCountryDrawable returns the same flag resource for every code, so the image looks the
        // same whichever country is picked.
        Drawable draw = this.activity.getResources().getDrawable(ValtaBexApplication.GetCountryDrawable(this.activity.selectedCountryCode));
        // Bounds are set from the drawable's own minimum size so it keeps its intrinsic
        // dimensions.
        draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
        this.activity.imageCountry.setImageDrawable(draw);
    }
}
