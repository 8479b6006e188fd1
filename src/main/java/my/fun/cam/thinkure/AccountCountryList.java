/*
 * Lets the user pick a country, listing every code in ValtaBexApplication.supportedCoutry in array
 * order. Each row shows the country's name in the device language beside its flag drawable.
 * Tapping a row finishes the activity with a result code that encodes its position.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks a country from ValtaBexApplication.supportedCoutry. The chosen row's position plus
 * RESULT_FIRST_USER is returned as the result code, so backing out (RESULT_CANCELED) picks nothing.
 */
public class AccountCountryList extends Activity  {

	/**
	 * Copy of supportedCoutry in the same order, so a row position maps back to the array index.
	 */
	ArrayList<String> listCountryCode = null;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
        // When the send-log flag is 1 it is reset to 0 and the activity closes before any layout
        // is set.
        if ( SystemParameterUtil.getSendLog(getApplicationContext()) == 1 )
        {
            ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
     		SystemParameterUtil.setSendLog(getApplicationContext(), 0);
            finish();
            return;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
            
        setContentView(R.layout.account_country_list);

		 listCountryCode = new ArrayList<String>();
		 for (int i=0;i<ValtaBexApplication.supportedCoutry.length;i++)
		 {
			 listCountryCode.add(ValtaBexApplication.supportedCoutry[i]);
	        ValtaBexApplication.MyLog ( "mlog", "myu","listCountryCode "+ValtaBexApplication.supportedCoutry[i]+" "+ValtaBexApplication.GetCountryZipCode(ValtaBexApplication.supportedCoutry[i]));

		 }
		 // getView inflates its own row layout, so the layout id given here is not used to build
		 // the rows.
		 AccountCountryListItemAdapter tmpAdapter = new AccountCountryListItemAdapter ( this,R.layout.account_country_list,listCountryCode);
        ListView listView = (ListView)findViewById(R.id.listView1);
        listView.setAdapter(tmpAdapter);

   }
	
	
   class AccountCountryListItemAdapter extends ArrayAdapter<String> 
   {
       List<String> recordList = null;
       /**
        * Plain reference to the adapter itself.
        */
       AccountCountryListItemAdapter myThis = this;

       public AccountCountryListItemAdapter(Context context, int textViewResourceId, List<String> objects) 
       {
           super(context, textViewResourceId,objects );
           recordList = objects;
       }

       
       
       @Override
       public View getView(final int position, View convertView, ViewGroup parent) 
       {
           LayoutInflater inflater = LayoutInflater.from(getContext());
           
	        if (convertView == null) 
	        {
	            convertView = inflater.inflate(R.layout.account_country_item, null);
	        }
	    	
	    	TextView textCountry = (TextView)convertView.findViewById(R.id.textView1);
	    	ImageView img=(ImageView)convertView.findViewById(R.id.imageView1);
	    	// new Locale("", code).getDisplayCountry() turns a region code into a name in the
	    	// default locale, for example "FR" becomes "France" on an English device.
	    	textCountry.setText(new Locale("",recordList.get(position)).getDisplayCountry());


	    	Drawable tmpDrawable = getResources().getDrawable(ValtaBexApplication.GetCountryDrawable(recordList.get(position)));
	    	// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
	    	// minimum size first.
	    	tmpDrawable.setBounds(0, 0, tmpDrawable.getMinimumWidth(), tmpDrawable.getMinimumHeight());
	    	textCountry.setCompoundDrawables(tmpDrawable,null,null,null);
	    

	    	convertView.setOnClickListener(new View.OnClickListener () {

				@Override
				public void onClick(View v) {
			 		// The result code is RESULT_FIRST_USER plus the list index, so the caller maps it
			 		// back through the same supportedCoutry order and tells the first row apart
			 		// from RESULT_CANCELED.
			 		AccountCountryList.this.setResult(RESULT_FIRST_USER + position);
			 		AccountCountryList.this.finish();
				}
	    		
	    	});

           // The click listener is replaced on each call, so a recycled row always reports its
           // current position.
           return convertView;
       }
       

   }
	
	
}
