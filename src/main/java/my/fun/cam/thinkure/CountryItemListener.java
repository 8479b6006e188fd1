/*
 * Click listener for a country picker dialog. The clicked position indexes the activity's parallel
 * country arrays, so those arrays must hold more than which entries. The listener stores the
 * country code in selectedCountryCode and shows that country's dialing prefix and flag.
 */
package my.fun.cam.thinkure;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

class CountryItemListener implements
		DialogInterface.OnClickListener {
	final AccountRegisterActivity act;
	CountryItemListener(AccountRegisterActivity aThis) {
		act = aThis;
	}

	@Override
	public void onClick(DialogInterface dialog,
			int which) {
		ValtaBexApplication.MyLog("i", "myu", "i" + which);
		AutoCompleteTextView textTmp = (AutoCompleteTextView)act.findViewById(R.id.autoCompleteTextView1);
		textTmp.setText(act.listCountry[which]);
		act.selectedCountryCode = act.listCountryCode[which];
		textTmp.setText("+" + ValtaBexApplication.GetCountryZipCode(act.selectedCountryCode));

		Drawable drawable = act.getResources().getDrawable(ValtaBexApplication.GetCountryDrawable(act.selectedCountryCode));	
		ImageView imageCountry = (ImageView)act.findViewById(R.id.imageView52);
		imageCountry.setImageDrawable(drawable);				
	}
}
