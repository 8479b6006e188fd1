/*
 * Handles a click in a country choice dialog: the clicked index selects the same entry of the
 * activity's parallel country arrays. It stores the code in the activity, shows "+" and the
 * calling code in the text field, and sets the matching flag image.
 */
package my.fun.cam.thinkure;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.AutoCompleteTextView;

class AccountCameraShareCountryListener implements DialogInterface.OnClickListener {
	private final AccountCameraShareActivity activity;
	AccountCameraShareCountryListener(AccountCameraShareActivity act) {
		activity = act;
    }
	
	public void onClick(DialogInterface dialog, int which) {
		ValtaBexApplication.MyLog("i", "myu", "i" + which );
        AutoCompleteTextView textTmp = (AutoCompleteTextView) activity.findViewById(R.id.autoCompleteTextView1);
        
        // This country name is overwritten a few lines below by the calling code, so only the
        // calling code stays visible.
        textTmp.setText( activity.listCountry[which]);
        
		activity.selectedCountryCode = activity.listCountryCode[which];
        
        textTmp.setText("+" + ValtaBexApplication.GetCountryZipCode(activity.selectedCountryCode));
        
        Drawable drawable = activity.getResources().getDrawable(ValtaBexApplication.GetCountryDrawable(activity.selectedCountryCode));
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());  
        activity.imageCountry.setImageDrawable(drawable);
	}
}
