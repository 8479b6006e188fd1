/*
 * Shows the cloud storage types in the static cloudTypeListAll as a single-choice list and opens
 * the chosen one's web page inside the activity. onCreate starts one worker thread per type to
 * download its logo into the matching slot of bitmapListAll, and each thread posts a message to
 * the UI-thread handler so the adapter redraws. requestSeq is shared by those threads and by the
 * progress dialog's back key, and the handler uses it to drop stale result messages. The first
 * Open press asks AccountNewMainActivity.pcsKeyManager2 for a URL, swaps the list for a WebView
 * with cookies and cache cleared, and shows a progress dialog until the page finishes. A second
 * Open press returns RESULT_OK.
 */
package my.fun.cam.thinkure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralnoria.pcs.CloudDiskType;
import com.ralnoria.pcs.PCSKeyManager;

import java.util.ArrayList;
import java.util.List;

public class AccountCloudStorageListActivity extends Activity {
	
	/**
	 * Static, so it outlives a single activity instance; it is only built in onCreate when
	 * cloudTypeListAll is non-null.
	 */
	static AccountCloudStorageListItemAdapter adapter = null;
	/**
	 * True while the web page is loading; onPause leaves it set so onResume can show the progress
	 * dialog again until onPageFinished clears it.
	 */
	private static boolean isProgress = false;


	/**
	 * Row whose radio is checked and whose type ID is sent when opening the cloud; both onCreate
	 * and OnClickOpenCloud reset it from the server index.
	 */
	public static int selectedIndex = 0;
	/**
	 * Bumped by every logo thread and every back-key cancel; a message is acted on past the first
	 * switch only when its arg2 equals the current value.
	 */
	static int requestSeq = 0;
	final int MY_MESSAGE_DISPLAY_DISK_LIST = 2000;
	final int MY_MESSAGE_GET_DISK_LOGO_RESULT = 2001;
    /**
     * Must be filled before this activity starts; while it is null no adapter is made and no logo
     * threads run.
     */
    public static List<CloudDiskType> cloudTypeListAll = null;
	public static List<MyBitmap> bitmapListAll = null;	
	String account = "";
	String password = "";
	/**
	 * False while the list is shown; OnClickOpenCloud sets it once the page is opened, so the next
	 * Open press ends the activity instead.
	 */
	boolean isWebView = false;
	private ProgressDialog progressDialog = null;
	
	/**
	 * With true, any showing dialog is dismissed and replaced by one holding a spinner and a label
	 * for the selected type: ID 1 and ID 2 get their own strings, others a generic one, and the
	 * label is skipped when selectedIndex is out of range. With false it only dismisses. It never
	 * changes isProgress.
	 */
	private void setUIToWait(boolean iswait)
	{
        ValtaBexApplication.MyLog ("e", "myu","setUIToWait: "+iswait+" "+progressDialog);
		if (iswait)
		{
	        if ( progressDialog != null )
	            progressDialog.dismiss();

            LinearLayout tmpLayout = new LinearLayout(this);
            tmpLayout.setOrientation(LinearLayout.VERTICAL);
            tmpLayout.addView(new ProgressBar(this));
            if (selectedIndex >= 0 && selectedIndex < cloudTypeListAll.size())
            {
	            TextView tmpTextView = new TextView(this);
	            if (cloudTypeListAll.get(selectedIndex).getTypeID() == 1)
	            	tmpTextView.setText(R.string.my_cloud_loading_baidu);
	            else
	            if (cloudTypeListAll.get(selectedIndex).getTypeID() == 2)
	            	tmpTextView.setText(R.string.my_cloud_loading_dropbox);
	            else
	            	tmpTextView.setText(R.string.my_cloud_loading);
	            tmpLayout.addView(tmpTextView);
            }
            
            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.setContentView(tmpLayout);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
					public boolean onKey(DialogInterface dialog, int keyCode,
					 KeyEvent event) 
					{
						boolean isConsumed = false;
						// A first back press bumps requestSeq, so a result message still carrying
						// the old number fails the handler's check, and then closes the dialog;
						// other keys are left to the dialog.
						if ((keyCode == KeyEvent.KEYCODE_BACK)
								&& event.getRepeatCount() == 0) {
							ValtaBexApplication.MyLog("e","myu", "Cancel Request "+ requestSeq);
							
							//cancel this request
							requestSeq++;
							
					            progressDialog.dismiss();
							isConsumed = true;
						} 
						
						return isConsumed;
					}
            });
		}
		else
        if ( progressDialog != null )
            progressDialog.dismiss();
			
		
	}

	 @Override
   protected void onPause() {
       super.onPause();
     
       
       // Only the dialog is hidden here; isProgress is kept so onResume brings the dialog back if
       // the page has not finished.
       setUIToWait(false);
   }

	 @Override
   public void onResume() {
       super.onResume();
       
       if ( isProgress )
       	setUIToWait(true);
   }
	 
	 /**
	  * Redraws every row from cloudTypeListAll, bitmapListAll and selectedIndex.
	  */
	 synchronized public void DisplayDiskList ()
	 {
		adapter.notifyDataSetChanged();
		
	}
				
	/**
	 * Created while the activity is constructed on the main thread, so worker threads can post to
	 * it and handleMessage touches views on the UI thread.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg)
		{
			ValtaBexApplication.MyLog("mlog", "myu", "handleMessage "+msg.what+" "+msg.arg2 + " "+requestSeq);
			ValtaBexApplication.MyLog("e", "myu", "accountcloudstorage handleMessage isFinishing" + isFinishing());
			// Messages arriving after finish() are dropped, so no dialog is shown on a closing
			// activity.
			if ( isFinishing ())
				return;

			switch (msg.what)
			{
			// This refresh runs before the sequence check, so every logo thread's message redraws
			// the list, stale or not.
			case MY_MESSAGE_DISPLAY_DISK_LIST:
				ValtaBexApplication.MyLog("e","myu", "MY_MESSAGE_DISPLAY_DISK_LIST" );
				DisplayDiskList();
				break;
			}
			
			// Example with two types: the threads bump requestSeq to 1 and 2, so the message
			// carrying 1 redraws above and then stops here; only arg2 equal to 2 goes on.
			if ( msg.arg2 != requestSeq)
			{
				return;
			}
			
			ValtaBexApplication.MyLog("e", "myuflowa", "handleMessage"+msg.what+" "+msg.arg1+" ");
			switch (msg.what)
			{
	        case MY_MESSAGE_GET_DISK_LOGO_RESULT:
	        	// arg1 of 0 means success and just redraws; any other code ends the progress state
	        	// and shows a full-screen dialog that can't be cancelled, reading for example
	        	// "RequestCloudDiskLogo-1", closed only by its button.
	        	if ( msg.arg1 == 0)
	        	{
	        		DisplayDiskList ();
	        		
				} else {
					isProgress = false;
					setUIToWait (false);
	                final Dialog dialogView = new Dialog(AccountCloudStorageListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

	                dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
	                dialogView.setContentView(R.layout.account_dialog);
	                dialogView.setCancelable(false);
	                TextView textView  = (TextView) dialogView.findViewById(R.id.textView2);
	            	Button   buttonCancel = (Button)dialogView.findViewById(R.id.button1);
	                buttonCancel.setOnClickListener(new View.OnClickListener () {
						@Override
						public void onClick(View v) {
							dialogView.dismiss();
						}
					});
	                textView.setText("RequestCloudDiskLogo"+msg.arg1);
	                dialogView.show();
						
				}
	        	
	        	break;
			}
		}
	}; 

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
        
		setContentView(R.layout.account_cloud_storage_list);
		
	    // The starting intent must carry extras with "account" and "password"; both are sent with
	    // the open-cloud request.
	    Bundle b = this.getIntent().getExtras();
        account = b.getString("account");
        password = b.getString("password");

	    // Server index 0 selects row 0 and any other value row 1, which is the same row the
	    // adapter leaves visible.
	    if (SystemParameterUtil.getServerIndex(getApplicationContext()) == 0 )
	    {
	    	selectedIndex = 0;
		}
		else
		{
			selectedIndex = 1;
		}
		//init cloud list
		bitmapListAll = new ArrayList<MyBitmap>();
		
		
		
			// One empty holder per type makes bitmapListAll as long as cloudTypeListAll before the
			// threads call set(i, ...); the adapter keeps this same list, so a stored logo shows
			// at the next redraw.
			if ( cloudTypeListAll != null )
			{
				for ( int i=0;i<cloudTypeListAll.size();i++)
				{
					MyBitmap tmpBitmap = new MyBitmap ();
					bitmapListAll.add(tmpBitmap);
				}
				
				ValtaBexApplication.MyLog("e", "myu", "bitmapListAll size"+bitmapListAll.size()+" " +cloudTypeListAll.size());
				adapter = new AccountCloudStorageListItemAdapter(this,R.layout.account_cloud_storage_listitem,cloudTypeListAll,bitmapListAll);		
				
				

			}


	        ListView listView;

        
        listView = (ListView) findViewById(R.id.listView1);
        listView.setAdapter(adapter);
        
        if ( cloudTypeListAll != null )
        {
	        //get logo list via thread
			for ( int i=0;i<cloudTypeListAll.size();i++)
			{
				final int tmpI = i;
		        // One thread per type; tmpI is a final copy of i for use in the anonymous class.
		        Thread workThread = new Thread (new Runnable () {

					@Override
					public void run() {
						Message msg = new Message ();
						// The sequence number is taken before the blocking download, so types that
						// start later raise it above this one.
						requestSeq++;
						msg.arg2 = requestSeq;
						MyBitmap code = new MyBitmap ();
						// Network call, kept off the UI thread; the result code 0 or -1 travels in
						// arg1.
						int retValue = GetCloudDiskLogo(cloudTypeListAll.get(tmpI).getTypeLogo(),  code);
						bitmapListAll.set(tmpI, code);
						
						
						ValtaBexApplication.MyLog("e", "myu","code: "+code);
						// Sent as a list refresh, which the handler acts on before its sequence
						// check.
						msg.what = MY_MESSAGE_DISPLAY_DISK_LIST;
						msg.arg1 = retValue;
						msg.obj = code;
						handler.sendMessage(msg);
						
					}
		        	
		        });
		        
		        workThread.start();

			}
        
        }
        

		
		
		
	}
	
    public int GetCloudDiskLogo (String logoURL, MyBitmap myBitmap)
    {
    	int retValue =0;
    	String url = "http://"+SystemParameterUtil.getCloudServerIP(this.getApplicationContext())+":8080/CloudAlarmCenter/"+logoURL;
 		ValtaBexApplication.MyLog ("e", "myu","url "+url);

 		PCSKeyManager mgr = new PCSKeyManager ();

 		Bitmap tmpLogo = mgr.RequestCloudDiskLogo (url);
 		ValtaBexApplication.MyLog("e","myu", "tmpLogo "+tmpLogo);
 		if ( tmpLogo != null )
 		{
 			myBitmap.tmpBMP = Bitmap.createBitmap(tmpLogo);
 		}
 		else
 		{
 			retValue = -1;
 		}

   	
    	return retValue;
    	
    }

	@SuppressLint("NewApi")
	public static void clearCookies(Context context)
	{
	    // API 21 and later remove and flush cookies through CookieManager alone; older versions
	    // wrap the removal in a CookieSyncManager start, stop and sync.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	    {
	        ValtaBexApplication.MyLog("e", "myu", "Using clearCookies code for API >=" + String.valueOf(android.os.Build.VERSION_CODES.LOLLIPOP));
	        CookieManager.getInstance().removeAllCookies(null);
	        CookieManager.getInstance().flush();
	    }
	    else
	    {
	        ValtaBexApplication.MyLog("e", "myu", "Using clearCookies code for API <" + String.valueOf(android.os.Build.VERSION_CODES.LOLLIPOP));
	        CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(context);
	        cookieSyncMngr.startSync();
	        CookieManager cookieManager=CookieManager.getInstance();
	        cookieManager.removeAllCookie();
	        cookieManager.removeSessionCookie();
	        cookieSyncMngr.stopSync();
	        cookieSyncMngr.sync();
	    }
	}

	
    public void OnClickOpenCloud(View v) 
	{
    	// Second press, with the page already shown: hand RESULT_OK back to the caller.
    	if ( isWebView )
    	{
    		setResult(Activity.RESULT_OK);
    		finish();
    	}
    	else
    	{
            //start webview
            isProgress = true;
            setUIToWait ( isProgress );

		    // Recomputed just before use, so the type sent always follows the server index rather
		    // than the last tapped row.
		    if (SystemParameterUtil.getServerIndex(getApplicationContext()) == 0 )
		    {
		    	selectedIndex = 0;
			}
			else
			{
				selectedIndex = 1;
			}
			
            ValtaBexApplication.MyLog("mlog","myu", "RequestOpenCloudUrl  selectedIndex"+selectedIndex);
            // Needs cloudTypeListAll to hold at least selectedIndex + 1 entries; the type ID,
            // account, password and country go to the server on port 443.
            String tmpURL = AccountNewMainActivity.pcsKeyManager2.RequestOpenCloudUrl ("https://"+SystemParameterUtil.getCloudServerIP(this.getApplicationContext())+":443",
            		cloudTypeListAll.get(selectedIndex).getTypeID(),account,password,SystemParameterUtil.getCountry(this.getApplicationContext()));
            ValtaBexApplication.MyLog("mlog","myu", "RequestOpenCloudUrl tmpURL "+tmpURL);

			    // The list is hidden and the WebView shown in its place; isWebView records the
			    // swap.
			    ListView tmpListView = (ListView)findViewById(R.id.listView1);
			    tmpListView.setVisibility(View.GONE);
            	isWebView = true;
            	CustomWebView tmpWebView = (CustomWebView) findViewById(R.id.webView1);
            	tmpWebView.getSettings().setJavaScriptEnabled(true);//allow js
            	
            	// Cache, history, form data and cookies are all cleared before loading, so nothing
            	// from an earlier session reaches the new page.
            	tmpWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//no cache
            	tmpWebView.clearHistory();
            	tmpWebView.clearFormData();
            	tmpWebView.clearCache(true);
            	
            	//clear cookie
            	CookieSyncManager.createInstance(this);
            	CookieSyncManager.getInstance().startSync();
            	CookieManager.getInstance().removeSessionCookie();	        		
            	clearCookies(getApplicationContext());

            	tmpWebView.setWebChromeClient(new WebChromeClient() { });
            	

            	tmpWebView.setWebViewClient(new WebViewClient()
            	{
            	    @Override
            	    public void onPageFinished(WebView view, String url) 
            	    {
            	       // A finished load ends the progress state and closes the dialog.
            	       super.onPageFinished(tmpWebView, url);
            	     	isProgress = false;
            	      setUIToWait ( isProgress );
            	    }
            	    
            		@Override
            		public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) 
            		{
            			ValtaBexApplication.MyLog("e", "myu", "onReceivedSslError "+error.getUrl()+" "+error.getCertificate());
                			if (error.getCertificate() != null)
                			{
                				ValtaBexApplication.MyLog("e", "myu", "onReceivedSslError error.getCertificate()  "+error.getCertificate().getIssuedBy().getCName()+"XXXX"+error.getCertificate().getIssuedBy().getDName()+"XXXX"+error.getCertificate().getIssuedBy().getOName()+"XXXX"+error.getCertificate().getIssuedBy().getUName()+"XXXX "+error.getCertificate().getValidNotAfterDate()+" "+error.getCertificate().getValidNotBeforeDate());
                				ValtaBexApplication.MyLog("e", "myu", "onReceivedSslError error.getCertificate()  "+error.getCertificate().getIssuedTo().getCName()+"XXXX"+error.getCertificate().getIssuedTo().getDName()+"XXXX"+error.getCertificate().getIssuedTo().getOName()+"XXXX"+error.getCertificate().getIssuedTo().getUName()+"XXXX "+error.getCertificate().getValidNotAfterDate()+" "+error.getCertificate().getValidNotBeforeDate());

                			}
                			ValtaBexApplication.MyLog("e", "myu", "onReceivedSslError handler.cancel");
                			// The base WebViewClient behaviour cancels the load on a certificate
                			// error; here the certificate details are only logged before that.
                			super.onReceivedSslError(view, handler, error);
            		}
            
            		
            		
            		@Override
            		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
            		{
            		    	// Load errors are only logged; the dialog stays until onPageFinished
            		    	// or the back key.
            		    	ValtaBexApplication.MyLog("mlog","myu", "webview error "+description+" "+failingUrl);
            		}
            	});

            	tmpWebView.loadUrl(tmpURL);
            	tmpWebView.setVisibility(View.VISIBLE);
			
			
    	}

		
	}
	
	public void OnClickBack(View view) 
	{
		finish();
	}
	/**
	 * Renders each type as a row with name, description, logo and radio button, reading the two
	 * parallel lists by position.
	 */
	class AccountCloudStorageListItemAdapter extends ArrayAdapter<CloudDiskType> 
	{
	    List<CloudDiskType>       cloudTypeList = null;
	    List<MyBitmap>		bitmapList = null;
	    

	    public AccountCloudStorageListItemAdapter (Context context, int textViewResourceId,List<CloudDiskType> objects,List<MyBitmap> bitmaps ) 
	    {
	    	super(context, textViewResourceId,objects );
	        cloudTypeList = objects;
	        bitmapList = bitmaps;
			ValtaBexApplication.MyLog("e", "myu", "bitmapList size"+bitmapList.size());
	        
	    }

	    
	    
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) 
	    {
	        LayoutInflater inflater = LayoutInflater.from(getContext());
	        if (convertView == null) 
	        {
	            convertView = inflater.inflate(R.layout.account_cloud_storage_listitem, null);
	        }
	        // a recycled view may be a hidden row: give it back its height and visibility
	        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
	        convertView.setVisibility(View.VISIBLE);
		      //hide the entry not used by the current server
	        if ( SystemParameterUtil.getServerIndex(AccountCloudStorageListActivity.this.getApplicationContext()) == 0 )
	        {
		        // With server index 0 every row but 0 is collapsed to 1 pixel and GONE; otherwise
		        // only row 0 is. Example: three types and server index 1 leave rows 1 and 2
		        // visible.
		        if ( position != 0 )
		        {
		        	convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
		        	convertView.setVisibility(View.GONE);
		        }
			}
			else
			{
		        if ( position == 0 )
		        {
		        	convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
		        	convertView.setVisibility(View.GONE);
		        }
				
			}
	        

            //init field's value
	        CloudDiskType tmpCloudType = cloudTypeList.get(position);
		    TextView textName = (TextView) convertView.findViewById(R.id.textView1);
		   TextView  textDesc = (TextView)convertView.findViewById(R.id.textView2);
		    textName.setText(tmpCloudType.getTypeName());
		    textDesc.setText(tmpCloudType.getTypeDiscriptor());
		    ValtaBexApplication.MyLog("e", "myu", "2 bitmapList size"+bitmapList.size());
			// The logo is set only after its thread has stored a bitmap in that slot.
			if (bitmapList.get(position).tmpBMP != null )
			{
			    ImageView imageLogo = (ImageView)convertView.findViewById(R.id.imageView1);	
			    imageLogo.setImageDrawable(new BitmapDrawable (bitmapList.get(position).tmpBMP));
			}
		    
		    final RadioButton radio = (RadioButton) convertView.findViewById(R.id.radioButton1);
		    // Both the radio and the whole row select this position and post a refresh, so every
		    // radio is redrawn to match.
		    radio.setOnClickListener(new View.OnClickListener () {

				@Override
				public void onClick(View v) {
					selectedIndex = position;
					handler.sendEmptyMessage(MY_MESSAGE_DISPLAY_DISK_LIST);
				}
		    	
		    });
		    
		    
		    convertView.setOnClickListener(new View.OnClickListener () {

				@Override
				public void onClick(View v) {
	                ValtaBexApplication.MyLog("e", "myu", "OnClickListener "+v);
					selectedIndex = position;
					handler.sendEmptyMessage(MY_MESSAGE_DISPLAY_DISK_LIST);
					
				}
		    	
		    });
		    
	        				

            ValtaBexApplication.MyLog("e", "myu", "selectedIndex"+selectedIndex);
			// Cleared first because a recycled row may still be checked from another position.
			radio.setChecked(false);
	        if (selectedIndex == position)
	        {
	        	radio.setChecked(true);
	        }

	        return convertView;
	    }

	 }

	 /**
	  * Mutable holder that lets GetCloudDiskLogo hand a bitmap back through a parameter; tmpBMP
	  * stays null until a download succeeds.
	  */
	 public class MyBitmap 
	 {
		 public Bitmap tmpBMP = null;
	 }
}
