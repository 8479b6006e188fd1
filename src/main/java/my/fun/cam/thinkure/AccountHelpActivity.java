/*
 * Shows a help page in a WebView. onCreate picks the help address from the default locale, and
 * initView sets up the WebView and calls OnClickRefresh. OnClickRefresh shows a spinner and probes
 * the address with an HTTP GET on a worker thread. The handler loads the page only when the probe
 * got status 200, and shows the Refresh button otherwise. The spinner stays up until the WebView
 * reports the page finished, and requestSeq makes the handler drop replies to probes cancelled
 * with Back. A ViewPager with its own adapter is tied to a radio group that marks the selected
 * page.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AccountHelpActivity extends Activity {

	/**
	 * Static, so it outlives this instance. It is set while a probe or page load is pending, and
	 * onResume reopens the spinner while it is true.
	 */
	private static boolean isProgress = false;
	/**
	 * Appended to the app's files directory to give the WebView one path for its database and app
	 * cache.
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache"; 
	/**
	 * Each probe takes the next value and carries it in arg2. Back on the spinner also bumps it,
	 * so the pending probe's reply no longer matches and is ignored.
	 */
	static int requestSeq = 0;
	
	private ProgressDialog progressDialog = null;
	
	
	// Define the ViewPager
	private ViewPager viewPager;
	// Defile a List of View to store every single page
	private ArrayList<View> views;
	// The mView
	private View v1, v2, v3, v4, v5;
	WebView mWebView = null;
	/**
	 * onCreate sets this before the first probe, and both the probe and the WebView read this
	 * field.
	 */
	String url = "http://www.camhelp.example/NewAlarmService/help/userHelp.html";
	final int MY_MESSAGE_LOAD_URL_RESULT = 33001;
	Button buttonRefresh = null;

	
	/**
	 * Returns Locale.toString of the default locale, for example zh_CN or en_US; onCreate searches
	 * the result for zh_CN.
	 */
	public String getLocalLanguage(){

	    Locale mLocale = Locale.getDefault();
	       
	    ValtaBexApplication.MyLog("i", "", "xxKestrel-----------mLocale.toString():---"+mLocale.toString());
	    
		return mLocale.toString();

	}
	
	/**
	 * Dismisses any current spinner before showing a new one, so there is one at a time. Back on
	 * it dismisses it and bumps requestSeq, so the handler drops the pending probe's reply, but a
	 * page load already started keeps running.
	 */
	private void setUIToWait(boolean wait) {
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + wait + " " + progressDialog);
		if (wait) {
			if (progressDialog != null) {
			  progressDialog.dismiss();
			}
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));      
			progressDialog = ProgressDialog.show(this, null, null);
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener( ) {
				@Override
				public boolean onKey(DialogInterface dialog,
						int keyCode, KeyEvent event) {
					boolean bResult = false;
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
						requestSeq++;			
						progressDialog.dismiss();
						bResult = true;
					}
					return bResult;
				}

			});           
		}
		else {
			if (progressDialog != null)
				progressDialog.dismiss();
		}		
	}
	
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("e", "myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + requestSeq);
			
			ValtaBexApplication.MyLog("e", "myu", "accounthelp handleMessage isFinishing" + isFinishing());
			if (isFinishing() == true) {
				return; 
			}
					
			// Drops replies from cancelled or replaced probes. Example: a probe sends arg2 1, then
			// Back raises requestSeq to 2, so its reply is ignored and neither loadUrl nor the
			// Refresh button follows.
			if (msg.arg2 != requestSeq)
				return;
			
			switch (msg.what) {
				case MY_MESSAGE_LOAD_URL_RESULT: {
					// On success the spinner stays up and onPageFinished clears it once the
					// WebView is done. On failure the spinner goes and the Refresh button appears
					// for a retry.
					if (msg.arg1 == 0) {			
						mWebView.loadUrl(url);
					}
					else {
						isProgress = false;			
						setUIToWait(false);
						buttonRefresh.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		}
	};	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only dismisses; isProgress is kept so onResume can restore the spinner while a probe or
		// load is pending.
		setUIToWait(false);
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		if (isProgress) {
			setUIToWait(true);
		}
	}
	
	/**
	 * initView also calls this with a null view for the first load. The button stays hidden until
	 * this probe fails.
	 */
	public void OnClickRefresh(View view) {
		buttonRefresh.setVisibility(View.GONE);
		
		isProgress = true;			
		setUIToWait(true);		
		
		Thread workThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				requestSeq++;
				msg.arg2 = requestSeq;
				
				// Starts at -1 and becomes 0 only on status 200. Any other status, or a thrown
				// protocol or I/O exception, leaves -1, which the handler treats as failure.
				int retValue = -1;
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpRequest = new HttpGet(url);

				try {
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					int iHTTPStatus = httpResponse.getStatusLine()
							.getStatusCode();
					ValtaBexApplication.MyLog("e", "myu", "iHTTPStatus " + iHTTPStatus);
					if (iHTTPStatus == HttpStatus.SC_OK) {
						retValue = 0;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			
				msg.what = MY_MESSAGE_LOAD_URL_RESULT;
				msg.arg1 = retValue;
				handler.sendMessage(msg);		
			}			
		});
		workThread.start();		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));		
		// When the send-log flag is 1, it is reset to 0 and the screen closes without building its
		// UI or loading anything.
		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
		}
		else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	        		WindowManager.LayoutParams.FLAG_FULLSCREEN);	
	
			// The timestamp is in milliseconds and is added below as a query string, so each
			// launch asks for a distinct address.
			String  Language = getLocalLanguage();
			Date tmpDate = new Date();
			Long timestamp = tmpDate.getTime();
			
			setContentView(R.layout.account_help);
			
			buttonRefresh = (Button) findViewById(R.id.button1);
	
			// This compares two equal literals, so the branch always runs and the else-if is never
			// reached. Locales containing zh_CN get the fixed address; all others get the help
			// page on the stored account server at port 8080.
			if("RalnoRia".equals("RalnoRia"))
			{
				if (Language.contains("zh_CN")) {
					url = "http://www.camhelp.example/NewAlarmService/help/userHelp.html";
				}
				else  {
					url = "http://" + SystemParameterUtil.getAccountServerAddress(getApplicationContext()) + ":8080/User-Sys/help_en_and.html?"+ timestamp;					
				}
			}
			else if ("RalnoRia".equals("Wiseye")) {
				if (Language.contains("zh_CN")) {
					url = "http://www.camhelp.example/NewAlarmService/help/userHelp.html";
				}
				else  {
					url = "http://www.camhelp.example/NewAlarmService/help/userHelp.html";
				}
			}
			ValtaBexApplication.MyLog("e", "myu", "help url" + url);
			
			initView();
		}
	}
	
	
	/**
	 * Puts a head with a device-width, zoomable viewport in front of the given text and appends
	 * closing body and html tags; no opening body or html tag is added.
	 */
	public static String changedHeaderHtml(String htmlText){
		String head = "<head><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" /></head>";		
		String closedTag = "</body></html>";
	    String changeFontHtml = head + htmlText + closedTag;
	    return changeFontHtml;  
	}
 
	
	/**
	 * The WebView is set up before the first probe starts, because the handler's success path
	 * calls loadUrl on it. The pager is built afterwards.
	 */
	private void initView() {
		
 		mWebView = (WebView)findViewById(R.id.webView1);
        WebSettings webSettings = mWebView.getSettings();         
         
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);     // 设置 缓存模式   
        // 开启 DOM storage API 功能    
        webSettings.setDomStorageEnabled(true);     
        //开启 database storage API 功能   
        webSettings.setDatabaseEnabled(true);       
        // The database and the app cache share this one directory under the app's private files.
        String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME; 
        //设置  Application Caches 缓存目录    
        webSettings.setDatabasePath(cacheDirPath);    
        webSettings.setAppCachePath(cacheDirPath);    
        //开启 Application Caches 功能   
        webSettings.setAppCacheEnabled(true);   
        
        
        // 就是是否使用overview mode加载页面,就是自适应页面的大小,根据view的大小调整
        webSettings.setUseWideViewPort(true);
        // A wide viewport together with overview mode scales the page to fit the view width. Both
        // are set twice with the same values, so the repeats change nothing.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadWithOverviewMode(true);       
        webSettings.setUseWideViewPort(true);
        // 开启WebView 默认不开启  
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        
    
        
        mWebView.setWebChromeClient(new WebChromeClient() {
        });
        
        //设置Web视图
        mWebView.setWebViewClient(new WebViewClient() {
        	
        	 @Override
        	 public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error){
        	  // Every certificate error cancels that load instead of proceeding.
        	  ValtaBexApplication.MyLog("e", "myu", "onReceivedSslError");
        	  handler.cancel();
        	 }
        	
        	@Override
        	public void onPageFinished(WebView view, String url) {
  			     // Clearing the spinner here, not in the handler, keeps it up for the whole page
  			     // load after a successful probe.
  			     super.onPageFinished(view, url);
  			     
  			    	isProgress = false;			
					setUIToWait(false);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// This callback only logs; it neither clears the spinner nor shows the Refresh
				// button.
				ValtaBexApplication.MyLog("e", "myu", "webview error " + description + " " + failingUrl);				
			}
        });
        // Starts the first probe with a null view, which OnClickRefresh never reads.
        OnClickRefresh(null);
        
		// No views are added to this list here, so the adapter reports zero pages.
		views = new ArrayList<View>();
		viewPager = (ViewPager) findViewById(R.id.viewpagerGuide);

	
		getLayoutInflater();

		final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		// Set the Adapter for ViewPager
		viewPager.setAdapter(new MyPageAdapder(views));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Do nothing
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Do nothing
			}

			@Override
			public void onPageSelected(int position) {
				
				ValtaBexApplication.MyLog("e", "myu", "onPageSelected " + position);
				
				radioGroup.clearCheck();
				// Checks the radio child at the same index as the page, after clearing the group,
				// so one button marks the current page.
				radioGroup.check(radioGroup.getChildAt(position).getId());										
			}

		});
		// Radio child 0 is checked directly, so the group shows a selection before any page
		// change.
		viewPager.setCurrentItem(0);
		radioGroup.clearCheck();
		radioGroup.check(radioGroup.getChildAt(0).getId());										
	}

	public void OnClickBack(View view) {
		finish();
	}

	/**
	 * Maps each position to the view at that index in the list it is given, which it holds by
	 * reference.
	 */
	public class MyPageAdapder extends PagerAdapter {
		// Pages View List
		public List<View> mListViews;

		// Constructor
		public MyPageAdapder(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
			// Do nothing
		}

		@Override
		public int getCount() {
			// Get the number of the pages
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			// Do nothing
		}

		@Override
		public Parcelable saveState() {
			// Null means the pager saves no adapter state; restoreState does nothing as well.
			return null;
		}

		@Override
		public void startUpdate(View container) {
			// Do nothing
		}
	}
}
