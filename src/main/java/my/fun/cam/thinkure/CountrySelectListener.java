/*
 * Applies a country clicked in a dialog list to the forget-password screen: the clicked index
 * selects an entry in the activity's parallel country arrays, then selectedCountryCode is set and
 * the prefix text and flag image are updated.
 */
package my.fun.cam.thinkure;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

class CountrySelectListener implements DialogInterface.OnClickListener { 
	AccountForgetPasswordActivity activity = null;
	CountrySelectListener(AccountForgetPasswordActivity activity) {
		this.activity = activity;
	}
	@Override 
	public void onClick(DialogInterface dialog, int which) { 
		ValtaBexApplication.MyLog("i", "myu", "i" + which);
        AutoCompleteTextView textTmp = (AutoCompleteTextView)activity.findViewById(R.id.autoCompleteTextView1);
        // The display name shows only briefly; the prefix text set below replaces it.
        textTmp.setText(activity.listCountry[which]);
        
        activity.selectedCountryCode = activity.listCountryCode[which];

        textTmp.setText("+" + ValtaBexApplication.GetCountryZipCode(activity.selectedCountryCode));
                
        Drawable drawable = activity.getResources().getDrawable(ValtaBexApplication.GetCountryDrawable(activity.selectedCountryCode));
        ImageView imageCountry = (ImageView)activity.findViewById(R.id.imageView53);
        imageCountry.setImageDrawable(drawable);
	}
};
