/*
 * Collects an NB-IoT device IMEI, either typed into the text field or filled in from a barcode
 * scan. It checks that the IMEI is at least ten characters long and all digits, then passes its
 * last ten digits to AccountAddNBSensor2. The account, password, gateway and camera values are
 * read from the launching intent in onCreate and forwarded unchanged. When the next screen returns
 * 99999, this screen returns a result code to its own caller and closes. A static request counter
 * lets the back key cancel a wait shown by the progress dialog, and the handler ignores messages
 * from cancelled requests.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class AccountAddNBSensor extends Activity {

	
	/**
	 * Request code for AccountAddNBSensor2, which lets onActivityResult tell its result apart from
	 * the barcode scanner's.
	 */
	final int MY_REQUEST_CODE_ADD_VIRTUAL_GW_SENSOR=23879234;
	 /**
	  * Static, so every instance shares it. The back key on the progress dialog increments it, and
	  * the handler drops any message whose arg2 carries an older value.
	  */
	 static int requestSeq=0;

	 
	 String account="";
  	 String password="";
  	 String selectedVirtualGW="";
  	 String cameraID="";
  	 
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
			// If the send-log flag is 1, it is reset to 0 and the activity finishes without
			// building its UI. Otherwise the layout and the caller's extras are loaded.
			ValtaBexApplication.MyLog("e","myu","handleUncaughtException onCreate xxx"+(SystemParameterUtil.getSendLog(getApplicationContext())));
			if((SystemParameterUtil.getSendLog(getApplicationContext())==1)){
				ValtaBexApplication.MyLog("e","myu","handleUncaughtException xxx set to 0");
        		SystemParameterUtil.setSendLog(getApplicationContext(), 0);
        		finish();
			}
			else{
		        requestWindowFeature(Window.FEATURE_NO_TITLE);
		        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
		        setContentView(R.layout.account_add_nbsensor);
		        
	        	 // Expects the caller to supply extras. These four strings are later forwarded to
	        	 // AccountAddNBSensor2 unchanged.
	        	 Bundle bundle = this.getIntent().getExtras();
	           	 account=bundle.getString("account");
	           	 password=bundle.getString("password");
	           	 selectedVirtualGW=bundle.getString("selectedVirtualGW");
	           	 cameraID=bundle.getString("cameraID");

			}
	        
	 }
	 
	
	 public void OnClickBack2(View v)
		{
		 finish();
		 
		}
	 /**
	  * Accepts only the ASCII codes of '0' through '9', so full-width digits and signs fail.
	  */
	 static boolean isDigit(char ch)
	   {
	        return ch >= 48 && ch <= 57;

	   }
	 
	 /**
	  * Reads the typed IMEI and shows a prompt dialog if it is empty or invalid. Otherwise it
	  * opens AccountAddNBSensor2 for a result.
	  */
	 public void OnClickNextAddSensor(View v)
		{
		 ValtaBexApplication.MyLog("mlog","myu","AccountAddNBSensor OnClickNextAddSensor");
		 // Starts empty, so a missing field or a failed read falls into the empty-input prompt
		 // below.
		 String tmpSensorID="";
		 EditText textSensorID = (EditText)findViewById(R.id.editText1);
		 if(textSensorID!=null){
			 try{
				 tmpSensorID=textSensorID.getText().toString();
			 }catch(Exception e){
				 
			 }
		 }
		 ValtaBexApplication.MyLog("mlog","myu","AccountAddNBSensor OnClickNextAddSensor tmpSensorID"+tmpSensorID);
		 if(tmpSensorID.length()==0){
			    
				final Dialog dialogView = new Dialog(AccountAddNBSensor.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogView.setContentView(R.layout.account_dialog);
				dialogView.setCancelable(false);
				
				TextView textView= (TextView) dialogView.findViewById(R.id.textView2);
				
				Button buttonCancel= (Button) dialogView.findViewById(R.id.button1);
				buttonCancel.setOnClickListener(new View.OnClickListener() {
	 		    		public void onClick(View v) {
	 		    			dialogView.dismiss();
	 		    		}});
				textView.setText("请输入NB-IoT设备IMEI码");
				dialogView.show();

		 }else{
			 
			 // Valid means ten or more characters, all digits. For example, "12345678a0" fails at
			 // 'a' and "123456789" fails on length, and both show the same prompt as empty input.
			 int isCorrectIMEI=1;
			 if(tmpSensorID.length()>=10){
				 for(int count = 0;count <tmpSensorID.length() ;count++){
					 if(isDigit(tmpSensorID.charAt(count)) == false){
						 isCorrectIMEI=0;
						 break;
					 }
				 }
			 }else{
				 isCorrectIMEI=0;
			 }
			 
			 if(isCorrectIMEI==0){
				    
					final Dialog dialogView = new Dialog(AccountAddNBSensor.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogView.setContentView(R.layout.account_dialog);
					dialogView.setCancelable(false);
					
					TextView textView= (TextView) dialogView.findViewById(R.id.textView2);
					
					Button buttonCancel= (Button) dialogView.findViewById(R.id.button1);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
		 		    		public void onClick(View v) {
		 		    			dialogView.dismiss();
		 		    		}});
					textView.setText("请输入NB-IoT设备IMEI码");
					dialogView.show();

				
			 }else{
				
				
				 
				 // the sensor ID is the last 10 digits of the IMEI
				 tmpSensorID=tmpSensorID.substring(tmpSensorID.length()-10);
				 ValtaBexApplication.MyLog("mlog","myu","10 length tmpSensorID "+tmpSensorID);
					
					
					
					// Example: the input "861234567890123" is trimmed to "4567890123" and sent as
					// tmpSensorID.
					Intent intent = new Intent(AccountAddNBSensor.this, AccountAddNBSensor2.class);
					   Bundle bundle = new Bundle();
					   bundle.putString("account", account);
					   bundle.putString("password", password);
					   bundle.putString("selectedVirtualGW", selectedVirtualGW);
					   bundle.putString("tmpSensorID", tmpSensorID);
					   bundle.putString("cameraID", cameraID);
					   //Add the bundle to the intent
					   intent.putExtras(bundle);
					   //fire the intent
					   startActivityForResult(intent, MY_REQUEST_CODE_ADD_VIRTUAL_GW_SENSOR);
					   
					 
					
			 }
			
		 
		 }
		 
	    
		
	}
	 
	 /**
	  * Opens the ZXing scanner for any barcode format. The scan result arrives in
	  * onActivityResult.
	  */
	 public void OnClickQR(View v)
		{
		 	IntentIntegrator integrator = new IntentIntegrator(this);
		    integrator.initiateScan(IntentIntegrator.ALL_CODE_TYPES);
		}
	 
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	        ValtaBexApplication.MyLog("mlog","myu","AccountAddNBSensor onActivityResult "+requestCode+" "+resultCode);
            // Any request code other than the sensor one is handed to the ZXing parser, which
            // returns null when the result is not a scan.
            if(requestCode==MY_REQUEST_CODE_ADD_VIRTUAL_GW_SENSOR){
            	 // Only result 99999 from the next screen is passed up the chain. Any other result
            	 // leaves this screen open for another attempt.
            	 if(resultCode==99999){
            		 setResult(81234);
            		 finish();
            	 }
            	 
            }else{
 	        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
 	        if (scanResult != null) {
                // handle scan result
            	String tmpQR=scanResult.getContents();
                ValtaBexApplication.MyLog("mlog","myu","tmpQR "+tmpQR);
               
                if(tmpQR!=null){
                	// keep only the text before the first space
                	int indexSpace=tmpQR.indexOf(" ");
                	// Example: a scan of "ABC123 XYZ" fills the field with "ABC123". Text without
                	// a space is used whole.
                	if(indexSpace>=0){
                		tmpQR=tmpQR.substring(0,indexSpace);
                	}
                	EditText editCameraID = (EditText)findViewById(R.id.editText1);
		  			editCameraID.setText(tmpQR);
               	}
                
            }
            }
            
	        
	    }
	 
	  /**
	   * Static flag read in onResume to decide whether the wait dialog is shown again.
	   */
	  private static boolean isProgress=false;
	  private ProgressDialog progressDialog = null;
	    /**
	     * Shows (true) or hides (false) a dialog that holds only a spinner. Any existing dialog is
	     * dismissed first, so two never stack.
	     */
	    private void setUIToWait(boolean bFlag) {
			ValtaBexApplication.MyLog("e","myu","setUIToWait: "+bFlag+" "+progressDialog);
			if (bFlag) {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				LinearLayout tmpLayout = new LinearLayout(this);
				tmpLayout.setOrientation(LinearLayout.VERTICAL);
				ProgressBar tmpProgressBar=new ProgressBar(this);
				tmpLayout.addView(tmpProgressBar);
				progressDialog = ProgressDialog.show(this, null, null);
				progressDialog.setContentView(tmpLayout);
				
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						boolean bFlag=false;
			            
						// Only the first back-key event cancels the wait. Incrementing the counter
						// makes any later reply to the pending request be ignored.
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0) {
							ValtaBexApplication.MyLog("e","myu","Cancel Request "+requestSeq);
							requestSeq=requestSeq+1;
							progressDialog.dismiss();
							bFlag=true;
						}
						return bFlag;
					}
				});
			} else {
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}
		}

		@Override
		protected void onPause() {
			super.onPause();
			// Dismissed on pause so the dialog does not outlive the window. onResume rebuilds it
			// if isProgress is set.
			setUIToWait(false);
		}
		
		@Override
		public void onResume() {
			super.onResume();
			if (isProgress)
				setUIToWait(true);
		}
		
		/**
		 * Messages are acted on only while the activity is not finishing, and only if arg2 equals
		 * the current requestSeq, meaning the request was not cancelled.
		 */
		private final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ValtaBexApplication.MyLog("mlog","myu","handleMessage "+msg.what+" "+msg.arg2+" "+requestSeq);
				ValtaBexApplication.MyLog("e","myu","account gw setting handleMessage isFinishing"+isFinishing());
				if (!isFinishing()){
					if(msg.arg2==requestSeq){
						switch (msg.what) {
						
						}
					}
				}
					
			}
		};
}
