/*
 * Shows the cloud recordings of one camera as a paged list and lets the user download, play, share
 * or delete them, or cancel the camera's cloud storage. onCreate starts a worker that fetches the
 * cloud access key, and each worker reports back by posting a Message to the UI-thread handler.
 * The handler chains the next step: key, then file list, then quota. The static requestSeq counter
 * tags each cancellable request, and a tagged result is acted on only while its tag still equals
 * the counter. File names from the server are paired into video/picture rows in dataListAll, and a
 * growing prefix of those rows is copied into dataListDisplay for the adapter as the list is
 * scrolled.
 */
package my.fun.cam.thinkure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ValtaBex.CloudStorage.CloudStorageManager;
import com.ValtaBex.CloudStorage.CloudStorageManager.AccountCloudQuotaInfo;
import com.ValtaBex.CloudStorage.CloudStorageManager.MyCloudDataInfo;
import com.ValtaBex.CloudStorage.CloudStorageManager.MyDownloadState;
import com.ralnoria.pcs.ClientAuthCtx;
import com.ralnoria.pcs.ERROR_CODE;
import com.ralnoria.pcs.PCSKeyManager;
import com.ralnoria.provice_center.UserClientServerCollection;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class AccountCloudDataListActivity extends Activity implements AbsListView.OnScrollListener { 
	/**
	 * Message codes posted by worker threads and row buttons to the handler; msg.what selects the
	 * branch in handleMessage.
	 */
	final int MY_MESSAGE_CANCEL_CLOUD_STORAGE_RESULT = 2011;
	public static final int MY_MESSAGE_DOWNLOAD_JPG_RESULT =2018;
	final int MY_MESSAGE_GET_CLOUD_KEY_RESULT = 2012;
	final int MY_MESSAGE_GET_DATA_LIST_RESULT = 2013;
	final int MY_MESSAGE_GET_CLOUD_QUOTA_RESULT = 2014;
	final int MY_MESSAGE_DOWNLOAD_THUMBNAIL_RESULT = 2015;
	public static final int MY_MESSAGE_DOWNLOAD_RESULT = 2016;
	final int MY_MESSAGE_DISPLAY_LIST = 2017;
	/**
	 * Local files live under SDPath/thinkure_/CloudAlarm/<cameraID>/, in the video, picture and
	 * Thumbnail subfolders.
	 */
	private static final String SDPath=ValtaBexApplication.getSDcardPath();
	
	/**
	 * Taken from the intent extras and only used to choose the loading text in setUIToWait: 1, 2,
	 * or any other value.
	 */
	private int cloudStorageOpened = -1;
	/**
	 * The item count at which a page was last appended, so onScroll adds one page for each new
	 * arrival at the bottom rather than one per scroll callback.
	 */
	private int preLast;
	private int pageSize = 10;
	/**
	 * Counts how many items of dataListAll have been requested. It grows by pageSize per page and
	 * may exceed the list size.
	 */
	private int numToDisplay = pageSize;
		
	/**
	 * Static, so the adapter and both lists are shared by every instance of this activity;
	 * onCreate clears the lists before a new load.
	 */
	static AccountCloudDataListItemAdapter adapter;
	dbHelper SQLHelper;
	SQLiteDatabase db;
	static ArrayList<AccountCloudDataInfo> dataListAll = new ArrayList<>();
	static ArrayList<AccountCloudDataInfo> dataListDisplay = new ArrayList<>();
	/**
	 * Holds the filePaths of rows whose extra controls are expanded; getView shows a row's
	 * advanced layout only when its filePath is in this list.
	 */
	private static ArrayList<String> listShowAdvance = new ArrayList<>();
	String account = "";
	String password = "";
	String cameraID = "";
	String cameraSN = "";
	String cameraName = "";
	int cameraType = -1;
	
	/**
	 * True while a request shown by the wait dialog is running; onResume uses it to show the
	 * dialog again after the activity returns to the foreground.
	 */
	private static boolean isProgress = false;
	/**
	 * Cancellation token. Each cancellable worker increments it and stamps the new value in arg2,
	 * and the handler applies that result only if no later increment has happened. Example: a key
	 * request sets it to 5, the back key makes it 6, and the key result carrying 5 is then
	 * ignored.
	 */
	static volatile int requestSeq = 0;
	
	 String sCloudStorageFlag = "";
	 /**
	  * ctx receives the account and camera ids in onCreate for the key request. csManager then
	  * holds the fetched keys and does the listing, quota and download calls.
	  */
	 ClientAuthCtx ctx = new ClientAuthCtx();
	 CloudStorageManager csManager = new CloudStorageManager();
	 
	 private ProgressDialog progressDialog = null;
	  
	  @Override
		protected void onPause() {
		    super.onPause();
		    // Only the dialog is dismissed here; isProgress stays set, so onResume can show the
		    // dialog again while the request is still pending.
		    setUIToWait(false);
		   
		}
	  @Override
	    public void onResume(){
	        super.onResume();
		    if (isProgress)
		    	setUIToWait(true);
	    }
	  @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
		// A send-log flag of 1 is reset to 0 and the activity closes at once, without building its
		// UI or starting a request.
		if (SystemParameterUtil.getSendLog(getApplicationContext())==1)
		{
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();			
		} else {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// GetCloudKey uses this database handle to write fetched keys and, after a 401, to delete
		// the account's collected info.
		SQLHelper=new dbHelper(this, "db", null, 22);				
	    db=SQLHelper.getWritableDatabase();
	    
	    // The launching intent must carry these extras; without any extras, getExtras returns null
	    // and the first read throws.
	    Bundle b = getIntent().getExtras();
	    account = b.getString("account");
		password = b.getString("password");
		cameraID = b.getString("cameraID");
		cameraSN = b.getString("cameraSN");
		cameraName = b.getString("cameraName");
		cameraType = b.getInt("cameraType");
		cloudStorageOpened = b.getInt("cloudStorageOpened");

		ctx.setUserName(account);
		ctx.setPass(password);
		ctx.setGroupID(cameraSN);
		ctx.setCamID(cameraID);	
		
		// Clearing the static lists drops rows left over from an earlier instance.
		dataListAll.clear();
		dataListDisplay.clear();
				
		setContentView(R.layout.account_cloud_data_list);
	
		Button buttonDisable;
		buttonDisable = (Button) findViewById(R.id.button1); 
		// button1 stays visible only for camera type 0.
		if(cameraType != 0){
			buttonDisable.setVisibility(View.GONE);
		}
		
		TextView textCameraName = (TextView) findViewById(R.id.textView3);
		textCameraName.setText(cameraName);
				    
	    // Hands the UI handler and this activity to csManager.
	    csManager.setMbUiThreadHandler(handler,AccountCloudDataListActivity.this);
	    
	    isProgress = true;
		setUIToWait(true);
	    
	    // The key request makes network calls, so it runs off the UI thread. Its arg2 tag lets the
	    // back key cancel it.
	    Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {			
				Message msg = new Message();
				requestSeq++;
				msg.arg2 = requestSeq;
				int retValue;			
				
		    	retValue = GetCloudKey();					    
		        msg.what = MY_MESSAGE_GET_CLOUD_KEY_RESULT;
		        msg.arg1 = retValue ;		          	            
		        handler.sendMessage(msg);			        
			}
		});
		workThread.start();
		}
		}
	  
	/**
	 * Shows (true) or hides (false) a modal progress dialog. Any existing dialog is dismissed
	 * before a new one is created, so repeated calls do not stack dialogs. On its first press only
	 * (repeat count 0), the back key increments requestSeq, clears isProgress and closes the
	 * dialog. Tagged results still in flight are then ignored, and GetCloudKey's retry loop sees
	 * the change and stops.
	 */
	private void setUIToWait(boolean wait){
			ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " +wait+" "+ progressDialog); 
			  if (wait)
			  {
				  if (progressDialog!=null)
					  progressDialog.dismiss();
				  LinearLayout tmpLayout = new LinearLayout(this);
				  tmpLayout.setOrientation(LinearLayout.VERTICAL);
				  tmpLayout.addView(new ProgressBar(this));
				  TextView tmpTextView = new TextView(this);	
				  if(cloudStorageOpened == 1)
					  tmpTextView.setText(R.string.my_cloud_loading_baidu);
				  else if (cloudStorageOpened == 2)
					  tmpTextView.setText(R.string.my_cloud_loading_dropbox);
				  else
					  tmpTextView.setText(R.string.my_cloud_loading);	
				  tmpLayout.addView(tmpTextView);
								  
				  progressDialog = ProgressDialog.show(this, null, null);
								  
				  progressDialog.setContentView(tmpLayout);
				  
				  progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
						if ( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
						{
							ValtaBexApplication.MyLog("e", "myu", "Cancel Request "+requestSeq);
							requestSeq++;
							isProgress = false;
							progressDialog.dismiss();
							return true;
						}
						else
							return false;
					}
							});
			  }
			  else
			  {
				  if (progressDialog!=null)
					  progressDialog.dismiss();
			  }
		  }
		
	/**
	 * The handler is created with the activity on the UI thread, so all view changes happen here.
	 * Messages that arrive once the activity is finishing are dropped. Display, thumbnail, video
	 * download and quota messages are handled whatever their arg2; every other code must pass the
	 * requestSeq check first.
	 */
	@SuppressLint("HandlerLeak") private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{			
			ValtaBexApplication.MyLog("mlog", "myu", "handleMessage " + msg.what+" "+ msg.arg2+" "+requestSeq+" "+ msg.arg1);
			ValtaBexApplication.MyLog("e", "myu", "accountclouddata handleMessage isFinishing" + AccountCloudDataListActivity.this.isFinishing());	    	
			if(!(AccountCloudDataListActivity.this.isFinishing()))
			{
				if (msg.what == MY_MESSAGE_DOWNLOAD_THUMBNAIL_RESULT)
				{
					DisplayCloudDataList();
				}
				else if (msg.what == MY_MESSAGE_DOWNLOAD_RESULT)
				{								
					DisplayCloudDataList();							    						
				}else if (msg.what == MY_MESSAGE_DISPLAY_LIST)
				{								
					DisplayCloudDataList();							    						
				}
				else if (msg.what == MY_MESSAGE_GET_CLOUD_QUOTA_RESULT)
				{
					if(msg.arg1 != 0){
						
					}
					ValtaBexApplication.MyLog("e", "myu", "MY_MESSAGE_GET_CLOUD_QUOTA_RESULT ok");
					AccountCloudQuotaInfo tmpInfo = (AccountCloudQuotaInfo) msg.obj;
					ImageView imageDropbox = (ImageView) findViewById(R.id.imageView1);
					ImageView imageBaidu = (ImageView) findViewById(R.id.imageView2);
					imageDropbox.setVisibility(View.INVISIBLE);
					imageBaidu.setVisibility(View.INVISIBLE);
					
					TextView textType = (TextView) findViewById(R.id.textView4);
					// Types 1 and 2 each get their own label and icon; any other type leaves both
					// icons hidden and the label unchanged.
					if (tmpInfo.type == 1)
					{
						textType.setText("百度云");
						imageBaidu.setVisibility(View.VISIBLE);
					}
					else if (tmpInfo.type == 2)
					{
						textType.setText("Dropbox");
						imageDropbox.setVisibility(View.VISIBLE);
					}
					
					ProgressBar barQuota = (ProgressBar) findViewById(R.id.progressBar1);
        	        // Byte counts are cut to whole megabytes by integer division. Example: total
        	        // 3221225472 becomes 3072 and used 1610612736 becomes 1536, shown as
        	        // 1536MB/3072MB with the bar half full.
        	        int total_i = (int) (tmpInfo.total/1024/1024);
        	        int used_i = (int) (tmpInfo.used/1024/1024);
        	        barQuota.setMax(total_i);
        	        barQuota.setProgress(used_i);
        	        
        	        TextView textQuota = (TextView) findViewById(R.id.textView1);
        	        textQuota.setText(getString(R.string.my_size) + ":" + used_i + "MB" +  "/" + total_i + "MB");
        	        
        	        // Result code 110 also shows the access token failure dialog, on top of the
        	        // quota values already set above.
        	        if (msg.arg1 == 110)
        	        {
        	        	final Dialog dialogView = new Dialog(AccountCloudDataListActivity.this, 
    							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    				  dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); 
    				  dialogView.setContentView(R.layout.account_dialog); 
    				  dialogView.setCancelable(false);     				  
    				  
    				  TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
    				  Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);		  
    				  buttonCancel.setOnClickListener(new DismissClickListener(this, dialogView)); 
    				   			  
    				  textView.setText(R.string.my_access_token_fail);  				    	  	   
    				  dialogView.show();
        	        }
				}
				else if (msg.arg2 == requestSeq)
				{
					switch (msg.what)
					{
					case MY_MESSAGE_CANCEL_CLOUD_STORAGE_RESULT:
					{
						isProgress = false;
						setUIToWait(false);
						// Success ends the activity with result code 9999 for the caller; any
						// other code is shown through ERROR_CODE.CodeMessage.
						if (msg.arg1 == 0)
						{
							ValtaBexApplication.MyLog("e", "myu", "MY_MESSAGE_CANCEL_CLOUD_STORAGE_RESULT ok");
			    			setResult(9999);  
			    			finish();
						}
						else
						{
							final Dialog dialogView = new Dialog(AccountCloudDataListActivity.this, 
	    							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	    				  dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    				  dialogView.setContentView(R.layout.account_dialog); 
	    				  dialogView.setCancelable(false);     				  
	    				  
	    				  TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
	    				  Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);		  
	    				  buttonCancel.setOnClickListener(new DismissClickListener(this, dialogView)); 
	    				   			  
	    				  textView.setText(ERROR_CODE.CodeMessage(msg.arg1));  				    	  	   
	    				  dialogView.show();																													    				  
						}				    			
						break;
					}
					case MY_MESSAGE_GET_CLOUD_KEY_RESULT:
					{
						isProgress = false;
						setUIToWait(false);
						if (msg.arg1 == 0) {//return value is 0: get cloud key succeeded.
							ValtaBexApplication.MyLog("e", "myu", "MY_MESSAGE_GET_CLOUD_KEY_RESULT ok");
							
							// A fresh list load starts again at the first page and empties both
							// lists before the list worker runs.
							numToDisplay = pageSize;
							dataListDisplay.clear();
							dataListAll.clear();
							isProgress = true;
							setUIToWait(true);

							Thread workThread = new Thread(new Runnable(){
								@Override	    
								public void run() {				
									Message msg = new Message();
									// The list worker takes a new tag, so only the newest list
									// request's result is applied.
									requestSeq++;
									msg.arg2 = requestSeq;
									int retValue;
									ArrayList<MyCloudDataInfo> dataList = new ArrayList<MyCloudDataInfo>();
									retValue = GetCloudDataList(dataList);
									msg.what =MY_MESSAGE_GET_DATA_LIST_RESULT;
									msg.arg1 = retValue;
									msg.obj = dataList;
									handler.sendMessage(msg);
								}
							});
							workThread.start();
						} else {// do error handle
							final Dialog dialogView = new Dialog(AccountCloudDataListActivity.this, 
			    							android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			    				  dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			    				  dialogView.setContentView(R.layout.account_dialog); 
			    				  dialogView.setCancelable(false);     				  
			    				  
			    				  TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			    				  Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);		  
			    				  buttonCancel.setOnClickListener(new DismissClickListener(this, dialogView)); 
			    				   			  
			    				  textView.setText(ERROR_CODE.CodeMessage(msg.arg1));  				    	  	   
			    				  dialogView.show();							
						}
						
						break;
					}
					case MY_MESSAGE_GET_DATA_LIST_RESULT:
					{
						// The quota fetch runs in parallel with building the list. Its message
						// carries no tag, so it is applied even after the back key.
						Thread workThread = new Thread(new Runnable(){
							@Override	    
							public void run() {				
								Message msg = new Message();
												    				    
								AccountCloudQuotaInfo tmpInfo = csManager.new AccountCloudQuotaInfo();
								int retValue;
							    
						    	retValue = GetCloudQuota(tmpInfo);		
								
						        msg.what = MY_MESSAGE_GET_CLOUD_QUOTA_RESULT;
						        msg.arg1 = retValue ;
						        msg.obj = tmpInfo;
						          	            
						        handler.sendMessage(msg);
							}
						});
						workThread.start();
						
						isProgress = false;
						setUIToWait(false);
						
						// msg.obj is the list that GetCloudDataList filled; an empty list shows
						// the no-data text.
						ArrayList<MyCloudDataInfo> mydataList = (ArrayList<MyCloudDataInfo>) msg.obj;
						
						TextView textNoData = (TextView) findViewById(R.id.textView5);
	 					textNoData.setVisibility(View.GONE);
						if (mydataList.size() == 0)
						{							
							textNoData.setVisibility(View.VISIBLE);
						}			
						
						// Pairs each video with its snapshot. tmpMatch is the name after the
						// folder marker with its last three characters cut off and the dot kept,
						// so filePath+"avi" and filePath+"jpg" rebuild both local names. Example:
						// /x/video/clip7.avi gives clip7. and a later /x/picture/clip7.jpg, which
						// contains clip7., becomes this row's jpg. That jpg is marked used so it
						// does not become a row of its own.
						for (int i=0;i<mydataList.size();i++)
						{
							ValtaBexApplication.MyLog("e", "myu", "mydataList.get(i)"+ String.valueOf(mydataList.get(i)));
							
							if (!mydataList.get(i).isUsed)
							{
								AccountCloudDataInfo tmpInfo = new AccountCloudDataInfo();
									
								String tmpFilename = mydataList.get(i).filename;
								if (tmpFilename.contains("avi"))
								{
									// If the name lacks /video/, indexOf returns -1 and the
									// substring starts at index 6.
									int start = tmpFilename.indexOf("/video/") + 7;
									String tmpMatch = tmpFilename.substring(start,tmpFilename.length()-3);
									ValtaBexApplication.MyLog("e", "myu", "tmpMatch" +tmpMatch);
									tmpInfo.filePath = tmpMatch;
									tmpInfo.avi = tmpFilename;
									tmpInfo.time = mydataList.get(i).time;
									tmpInfo.size = mydataList.get(i).size;
									
									// The partner is searched for only among the next 49 entries,
									// j from i+1 to i+49.
									for (int j=i+1;j<i+50 && j<mydataList.size();j++)
									{
										if (mydataList.get(j).filename.contains(tmpMatch) && mydataList.get(j).filename.contains("jpg"))
										{
											tmpInfo.jpg = mydataList.get(j).filename;
											mydataList.get(j).isUsed = true;
											break;
										}
									}
								}
								
								// When a picture entry comes first, the row takes the time and
								// size of the video it pairs with, so the row's size and progress
								// refer to the video.
								if (tmpFilename.contains("jpg"))
								{
									int start = tmpFilename.indexOf("/picture/") + 9;
									String tmpMatch = tmpFilename.substring(start,tmpFilename.length()-3);
									ValtaBexApplication.MyLog("e", "myu", "tmpMatch" +tmpMatch);
									tmpInfo.filePath = tmpMatch;
									tmpInfo.jpg = tmpFilename;
									tmpInfo.time = mydataList.get(i).time;
									tmpInfo.size = mydataList.get(i).size;
									
									for (int j=i+1;j<i+50 && j<mydataList.size();j++)
									{
										if (mydataList.get(j).filename.contains(tmpMatch) && mydataList.get(j).filename.contains("avi"))
										{
											tmpInfo.avi = mydataList.get(j).filename;
											tmpInfo.time = mydataList.get(j).time;
											tmpInfo.size = mydataList.get(j).size;
											mydataList.get(j).isUsed = true;
											break;
										}
									}
								}
								
								// A row is kept only if filePath+"avi" stays inside the camera's
								// video folder. Example: a filePath of ../x. resolves outside that
								// folder, so the row is dropped.
								if (isInFolder(SDPath+"/thinkure_/CloudAlarm/"+cameraID+"/video", tmpInfo.filePath+"avi"))
								{
									dataListAll.add(tmpInfo);
								}
							}
														
						}
						
						// The first page holds at most numToDisplay rows, which is pageSize at
						// this point.
						for (int i=0;i<numToDisplay && i<dataListAll.size();i++)	
						{
							dataListDisplay.add(dataListAll.get(i));
						}
						
						// The adapter wraps dataListDisplay itself, so rows appended to that list
						// appear after notifyDataSetChanged.
						adapter = new AccountCloudDataListItemAdapter(AccountCloudDataListActivity.this, R.layout.account_cloud_data_listitem, dataListDisplay);
						
						ListView listView = (ListView) findViewById(R.id.listView1);
						listView.setOnScrollListener(AccountCloudDataListActivity.this);
						listView.setAdapter(adapter);						
						
						break;
					}
					case MY_MESSAGE_DOWNLOAD_JPG_RESULT:
					{
						isProgress = false;
		                setUIToWait(false);
		                
		                // Only arg1 0 opens the picture; on any other code the wait dialog just
		                // closes.
		                if (msg.arg1 == 0) {
		                	String targetJPG = (String) msg.obj;
		                	ValtaBexApplication.MyLog("e", "myu", "targetJPG download"+targetJPG);			        	  
		                	  	
		               	    		Intent intent = new Intent();     
		               	    		intent.setAction(android.content.Intent.ACTION_VIEW);    
		                	    	    			
		               	    		File file = new File(targetJPG);			               	    						               	    		
		               	    		  
		               	    		  //Get URI and MIME type of file  
		               	    		MimeTypeMap mime = MimeTypeMap.getSingleton();  
		               	    		// The extension is everything after the first dot of the file
		               	    		// name. Example: clip7.jpg gives jpg, which MimeTypeMap maps
		               	    		// to image/jpeg.
		               	    		String ext=file.getName().substring(file.getName().indexOf(".")+1);  
		               	    		String type = mime.getMimeTypeFromExtension(ext);  
	               	    					               	    		
		               	    		intent.setDataAndType(Uri.fromFile(file), type); 
		               	    		
		               	    		if(android.os.Build.VERSION.SDK_INT >= 24) {
			               	    	       try {
			               	    	           Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
			               	    	           m.invoke(null);
			               	    	       } catch (Exception e) {
			               	    	           e.printStackTrace();
			               	    	       }
			               	    		}
		               	    		// If no installed app handles the type, a toast is shown
		               	    		// instead of the activity crashing.
		               	    		try {
		               	    		        startActivity(intent);
		               	    		} catch (android.content.ActivityNotFoundException ex) {
		               	    		        Toast.makeText(AccountCloudDataListActivity.this, "No App to play avi", Toast.LENGTH_SHORT).show();
		               	    			}			               	    		
		                }	                			                
						
						break;
					}
					default:
						break;
					}					
				}
			}			
		}	
	};	
	
	/**
	 * Asks for confirmation first. Only the confirm button starts the cancel request, which is
	 * tagged so the back key can drop its result.
	 */
	public void OnClickCancelCloud(View v)
	  {
		  final Dialog dialogView = new Dialog(AccountCloudDataListActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialogView.setContentView(R.layout.account_dialog_yes_no); 
		dialogView.setCancelable(false);		 
		
		TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
		Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);		  
		Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);		  
		buttonCancel.setOnClickListener(new DismissClickListener(this, dialogView));		
		
		buttonConfirm.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
				
				isProgress = true;
				setUIToWait(true);
				
				Thread workThread = new Thread(new Runnable(){
					@Override	    
					public void run() {				
						Message msg = new Message();
						requestSeq++;
						msg.arg2 = requestSeq;
						int retValue;
						retValue = CancelCloudStorage(AccountCloudDataListActivity.this.cameraID);									
				        msg.what = MY_MESSAGE_CANCEL_CLOUD_STORAGE_RESULT;
				        msg.arg1 = retValue ;
				          	            
				        handler.sendMessage(msg);
					}
				});
				workThread.start();						
			}
		});
		
		textView.setText(getString(R.string.my_deauthenticate) + "?");
		
		dialogView.show();		
	  }
	
	/**
	 * Returns the cancel request's result code. The handler treats 0 as success and passes any
	 * other value to ERROR_CODE.CodeMessage.
	 */
	int CancelCloudStorage(String cameraID) {
		int ret = 0;
		PCSKeyManager mgr = new PCSKeyManager();		
		// The cancel request goes over HTTPS to port 443 of the stored cloud server.
		ret = mgr.RequestCancelCloudDisk(
				"https://" + SystemParameterUtil.getCloudServerIP(getApplicationContext()) + ":443"
				, account, password, cameraID, SystemParameterUtil.getCountry(getApplicationContext()));
		
		return ret;	
	}
	
	/**
	 * Fills dataList in place through csManager and returns 0 in every case, so the handler always
	 * treats the list result as success and only the list contents vary.
	 */
	int GetCloudDataList(ArrayList<MyCloudDataInfo> dataList)
	{
		int retValue =0;
		csManager.GetCloudDataList(cameraID,dataList);	
		return retValue;	
	}
	
	/**
	 * Returns csManager's result code. The handler shows the quota whatever that code is, and code
	 * 110 also opens the token failure dialog.
	 */
	int GetCloudQuota(AccountCloudQuotaInfo tmpInfo){
		int retValue =0;
		retValue = csManager.GetCloudQuota(tmpInfo);
		
		return retValue;
	}
	
	/**
	 * Blocks its calling thread until a key is obtained, the activity finishes, or requestSeq
	 * moves away from the value read at entry, so it must run off the UI thread. Returns 0 once
	 * the key pair and storage type from the server are stored in csManager and the database, and
	 * -1 otherwise. After each failed round, the server list is fetched again from the name
	 * server, so the next round uses a refreshed cloud server address.
	 */
	int GetCloudKey() {
		int retValue = 0;
		boolean isCameraOK = true;
		boolean isKeyGot =false;
		boolean isFromDBKey=false;
		// The onCreate worker increments requestSeq just before calling this method, so seq holds
		// that request's own tag.
		final int seq = requestSeq;
		
		do{
			if(isCameraOK){
				isKeyGot = false;
				boolean is401 = false;
				if (!isKeyGot) {
					isFromDBKey = false;
					// Retries until a key is obtained, the activity finishes or the request is
					// cancelled. With the server always failing, this loop does not end on its own.
					while (!isKeyGot && !isFinishing() && seq == requestSeq) {
						String urlstring = "https://" + SystemParameterUtil.getCloudServerIP(getApplicationContext()) +":443"+"/CloudAlarmCenter/GetAccessTokenActionForUser.action";
						ValtaBexApplication.MyLog("e", "myu", urlstring);
						
						// Each round makes at most two attempts, since count-- > 0 passes for 2
						// and 1 and then stops. With no stored server address, both attempts are
						// skipped and the round goes straight to refreshing the server list.
						int count = 2 ;
						if (SystemParameterUtil.getCloudServerIP(getApplicationContext()).length() > 0) {
							while (count -- > 0 && !isFinishing()) {
								is401 = false;
								
								ValtaBexApplication.MyLog("e", "myu",
										"ctx: " + ctx.getGroupID() + " " + ctx.getCamID() + " " + ctx.getUserName());										
								PCSKeyManager pcsKeyManager = new PCSKeyManager();
								Map<String, String> re = pcsKeyManager.GetCamPCSKey2(urlstring, ctx, SystemParameterUtil.getCountry(getApplicationContext()));
								// Success needs HTTP 200 and a pcs_type entry; key1, key2 and
								// expire_time are read without a null check.
								if (re != null && re.get("http-res") != null && re.get("http-res").equals("200")	&& re.get("pcs_type") != null) {										
									String key1 = (String) (re.get("key1"));
									String key2 = (String) (re.get("key2"));
									String pcs_type = (String) (re.get("pcs_type"));
									String expire_time = (String) (re.get("expire_time"));
									sCloudStorageFlag = pcs_type;
									
									csManager.setMbOauth1(key1);
					    			csManager.setMbOauth2(key2);
					    			// pcs_type, cameraID and expire_time must be decimal integers,
					    			// or Integer.valueOf throws NumberFormatException on this
					    			// worker thread.
					    			csManager.setCloudStorageFlag(Integer.valueOf(sCloudStorageFlag));																				
					    			
					    			ValtaBexApplication.MyLog("e", "myu",
											"GetKeyOK " + pcs_type + "\r\n");
					    			
									isKeyGot = true;	
					    			SQLHelper.WriteCloudKeyInfo(db, Integer.valueOf(cameraID), key1, key2, Integer.valueOf(pcs_type),Integer.valueOf(expire_time));										    				
									break; 		
								} else {
									ValtaBexApplication.MyLog("e", "myu", "re: " + re);
									if (re != null && re.get("http-res") != null
											&& re.get("http-res").equals("401")) {
										ValtaBexApplication.MyLog("e", "myu", "Get Key error is401");
										// A 401 is remembered. If the call ends without a key, the
										// account's collected info is deleted from the database.
										is401 = true;
									}
									ValtaBexApplication.MyLog("e", "myu", "Get Key error");
									// Error code -5006 is only logged.
									if (re != null && re.get("error_code") != null
											&& re.get("error_code").equals("-5006")) {
										ValtaBexApplication.MyLog("e", "myu", "Get Key Timestamp error");
									}										
								}	
							}
						}		
						
						if (!isKeyGot)
						{
							int retTmp = 0;
							UserClientServerCollection set = new UserClientServerCollection();
							retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(getApplicationContext()), set);
							
							// On result 0, the cloud, P2P and turn server addresses are replaced
							// with the ones just returned, before the while loop tries again. The
							// turn server array must hold at least two elements.
							if (retTmp == 0) {
								SystemParameterUtil.setCloudServerIP(getApplicationContext(), set.getUserSysServer().getServerUrl());
								SystemParameterUtil.setP2PPlatformIP(getApplicationContext(), set.getmP2PPlatformEntry());								
					        	SystemParameterUtil.setTurnServerIP(getApplicationContext(),set.getmTurnServer()[0], set.getmTurnServer()[1]);					        	
							}
						}
					}
				}
				
				// is401 reflects only the last attempt, because each attempt resets it.
				if (!isKeyGot && is401) {
					SQLHelper.DeleteCollectInfo(db, account);
				}
				
				if (isKeyGot)
		    		retValue = 0;
		    	else
		    		retValue = -1;					
				}
		}while(isFromDBKey);		
		
	    return retValue;		
	}
	
	/**
	 * Requires adapter to be set, which happens when a list result is applied. getView then
	 * rebuilds each visible row, picking up new download states and local files.
	 */
	public synchronized void DisplayCloudDataList()
	{
		adapter.notifyDataSetChanged();		
	}
	
	/**
	 * Resolves both paths with getCanonicalPath, which removes . and .. and follows symlinks. name
	 * is accepted only if its result lies strictly below folder, and an IOException counts as
	 * outside. Example: folder /s/v with clip7.avi gives /s/v/clip7.avi, which is inside;
	 * ../clip7.avi gives /s/clip7.avi, which is outside.
	 */
	private boolean isInFolder(String folder, String name)
	{
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Appends the next page when the last visible item is the last one loaded. Example with 23
	 * items: the first page shows 10, reaching item 10 adds 10 more (numToDisplay 20), and
	 * reaching item 20 adds the last 3 (numToDisplay 30). Later arrivals at the bottom add
	 * nothing, because numToDisplay is no longer below 23.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		ValtaBexApplication.MyLog("e", "myu", "onScroll "+firstVisibleItem+" "+visibleItemCount+" "+ totalItemCount);
		switch (view.getId())
		{
		case R.id.listView1:
			final int lastItem = firstVisibleItem +visibleItemCount;			
			
			// onScroll keeps firing while the list rests at the end, so preLast limits appending
			// to once per new bottom position.
			if(lastItem == totalItemCount){
				if(preLast!=lastItem){
					ValtaBexApplication.MyLog("d", "Last", "Last");
					preLast = lastItem;
					
					if (numToDisplay < dataListAll.size())
					{
						int numAdd = dataListAll.size() - numToDisplay;
						if (numAdd > pageSize)
							numAdd = pageSize;
						
						for (int i=numToDisplay;i<numToDisplay + pageSize && i<dataListAll.size();i++)
						{
							dataListDisplay.add(dataListAll.get(i));
						}						
						
						numToDisplay+=pageSize;
						
						adapter.notifyDataSetChanged();
					}										
				}
			}
			
			break;
		}	
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	public void OnClickBack(View view)
	{
		finish();
	}
	
	/**
	 * One list row: a video and/or a snapshot sharing the name stem filePath, which keeps its
	 * trailing dot. time is in seconds and size in bytes, taken from the video when there is one.
	 * The three download states track the thumbnail, video and full-picture downloads, and getView
	 * reads them back to draw progress.
	 */
	class AccountCloudDataInfo
	{
		  public String avi = "";
		  public String jpg = "";
		  public String filePath = "";
		  public long time = 0;
		  public long size = 0;
		  
		  MyDownloadState bitmapDownloadState = csManager.new MyDownloadState();
		  MyDownloadState videoDownloadState = csManager.new MyDownloadState();
		  MyDownloadState jpgDownloadState = csManager.new MyDownloadState();
		  
		  AccountCloudDataInfo()
		  {			  
		  }
	}
	
	/**
	 * Builds each row from the current local files and download states, so every
	 * notifyDataSetChanged checks again which files exist. All optional views are hidden first and
	 * then shown for the row's case, because a recycled view keeps the visibility it had for its
	 * previous row.
	 */
	class AccountCloudDataListItemAdapter extends ArrayAdapter<AccountCloudDataInfo> {
		List<AccountCloudDataInfo> cloudDataList = null;
		
		public AccountCloudDataListItemAdapter(Context context,
				int textViewResourceId, List<AccountCloudDataInfo> objects) {
			super(context, textViewResourceId, objects);
			this.cloudDataList = objects;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.account_cloud_data_listitem, null);
			}			
			
			final AccountCloudDataInfo tmpCloudData = cloudDataList.get(position);			
			DecimalFormat df = new DecimalFormat("0.0");
			
			TextView textName = (TextView) convertView.findViewById(R.id.textView3);
			textName.setText(cameraName);
						
			TextView textTime = (TextView) convertView.findViewById(R.id.textView1);
			TextView textTimeFull = (TextView) convertView.findViewById(R.id.textView8);
			long tsLong = System.currentTimeMillis()/1000;
			long timeDiff = tsLong - tmpCloudData.time;
			
			Timestamp timestamp = new Timestamp(tmpCloudData.time * 1000);// seconds to milliseconds
		    SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String strTimeFull = df2.format(timestamp);			
			textTimeFull.setText(strTimeFull);
			
			// Relative age: up to 60 seconds shows the just string, then minutes, replaced by
			// hours from 60 minutes on and by days from 24 hours on. Example: 7300 seconds gives
			// 121 minutes, then 2 hours and 0 days, so the row shows 2 with the hours string.
			String timeDiffS = getString(R.string.my_just);
			if (timeDiff > 60)
			{
				long numMinute = timeDiff/60;
				timeDiffS = numMinute+ " "+getString(R.string.my_minute_before);
				long numHour = numMinute/60;
				if (numHour > 0)
					timeDiffS = numHour+ " "+getString(R.string.my_hour_before);
				long numDay = numHour/24;
				if (numDay > 0)
					timeDiffS = numDay + " "+getString(R.string.my_day_before);
			}
			
			textTime.setText(timeDiffS);
			
			final TextView textDownloadState = (TextView) convertView.findViewById(R.id.TextView03);
			final TextView textDownloadSize = (TextView) convertView.findViewById(R.id.TextView04);
			final TextView textTotalSize = (TextView) convertView.findViewById(R.id.TextView05);
			
			// Bytes become megabytes with one decimal; for example, 1572864 bytes shows as 1.5MB.
			double tmpSize = (double)(tmpCloudData.size)/1024/1024;
			textTotalSize.setText(df.format(tmpSize)+"MB");
			
			Button buttonDownload = (Button) convertView.findViewById(R.id.Button02);
			Button buttonShowAdvance = (Button) convertView.findViewById(R.id.button5);
			Button buttonHideAdvance = (Button) convertView.findViewById(R.id.button7);
			final ProgressBar progressDownload = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			final TextView textProgressDownload = (TextView) convertView.findViewById(R.id.textView2);
			final TextView textNoVideo = (TextView) convertView.findViewById(R.id.textView4);
			buttonDownload.setVisibility(View.GONE);
			buttonShowAdvance.setVisibility(View.GONE);
			buttonHideAdvance.setVisibility(View.GONE);
			progressDownload.setVisibility(View.GONE);
			textProgressDownload.setVisibility(View.GONE);
			textNoVideo.setVisibility(View.GONE);
			textDownloadSize.setVisibility(View.GONE);
			textDownloadState.setVisibility(View.GONE);
			textTotalSize.setVisibility(View.GONE);
			
			buttonShowAdvance.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v) {
					// Adding the filePath and posting a display message makes getView show this
					// row's share, delete and play controls.
					listShowAdvance.add(tmpCloudData.filePath);
					Message msg = new Message();
					msg.what =MY_MESSAGE_DISPLAY_LIST;
					handler.sendMessage(msg);					
				}				
			});			
			
			buttonHideAdvance.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Removes the first matching entry; a display message is posted in either
					// case.
					for (int i=0;i<listShowAdvance.size();i++)
					{
						if (tmpCloudData.filePath.equals(listShowAdvance.get(i)))
						{
							listShowAdvance.remove(i);
							Message msg = new Message();
							msg.what =MY_MESSAGE_DISPLAY_LIST;
							handler.sendMessage(msg);	
							break;
						}								
					}
					
					Message msg = new Message();
					msg.what =MY_MESSAGE_DISPLAY_LIST;
					handler.sendMessage(msg);					
				}				
			});
			
			buttonDownload.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// The button hides as soon as it is tapped. Afterwards, videoDownloadState
					// drives the progress that each redraw shows. The result message is untagged,
					// so the back key does not drop it.
					v.setVisibility(View.GONE);
					Thread workThread = new Thread(new Runnable(){
						@Override	    
						public void run() {				
							Message msg = new Message();
	
							int retValue = csManager.DownloadFile_account(cameraID,tmpCloudData.filePath+"avi", 0, tmpCloudData.avi, tmpCloudData.videoDownloadState);
							
							ValtaBexApplication.MyLog("e", "myu", "DownloadFile_account: "+retValue);
							
							msg.what = MY_MESSAGE_DOWNLOAD_RESULT;
					        msg.arg1 = retValue ;					        
					          	            
					        handler.sendMessage(msg);
						}
					});
					workThread.start();					
				}				
			});
			
			View layoutAdvance = convertView.findViewById(R.id.LayoutAdvance);
			layoutAdvance.setVisibility(View.GONE);
			
			// Rows without a video show only the no-video text.
			if (tmpCloudData.avi.length() == 0)
			{
				textNoVideo.setVisibility(View.VISIBLE);
			}
			else
			{
				textTotalSize.setVisibility(View.VISIBLE);
				textDownloadState.setVisibility(View.VISIBLE);
				
				final String targetVideo= SDPath+"/thinkure_/CloudAlarm/"+cameraID+"/video/"+tmpCloudData.filePath+"avi";
				
				// A local video file means the video is downloaded and the row can be expanded.
				// Otherwise, state 2 shows the downloading progress and any other state offers the
				// download button.
				if (new File(targetVideo).exists())
					{
						textDownloadState.setText(getString(R.string.my_downloaded) + "| ");
						textDownloadSize.setVisibility(View.GONE);
						buttonShowAdvance.setVisibility(View.VISIBLE);

						for (int i=0;i<listShowAdvance.size();i++)
						{
							if (tmpCloudData.filePath.equals(listShowAdvance.get(i)))
							{
								layoutAdvance.setVisibility(View.VISIBLE);
								buttonHideAdvance.setVisibility(View.VISIBLE);
								buttonShowAdvance.setVisibility(View.GONE);
								break;
							}								
						}
					
					}
				else
				{
					if (tmpCloudData.videoDownloadState.state == 2)
					{
						textDownloadState.setText(getString(R.string.my_downloading) + "| ");
						textDownloadSize.setVisibility(View.VISIBLE);
						double tmpDownloadSize = (double)(tmpCloudData.videoDownloadState.downloadSize)/1024/1024;
						textDownloadSize.setText(df.format(tmpDownloadSize)+"MB / ");
						progressDownload.setVisibility(View.VISIBLE);
						// Progress is counted in kilobytes. Example: size 5242880 with 2621440
						// downloaded gives max 5120, progress 2560 and 50.0%. A size of 0 makes
						// the double division yield NaN or Infinity.
						progressDownload.setMax((int) (tmpCloudData.size/1024));
						progressDownload.setProgress((int) (tmpCloudData.videoDownloadState.downloadSize/1024));						
						textProgressDownload.setVisibility(View.VISIBLE);
						
						double downloadPercentage = (double)(tmpCloudData.videoDownloadState.downloadSize)/(tmpCloudData.size) * 100;
						textProgressDownload.setText(df.format(downloadPercentage)+"%");
					}
					else
					{
						textDownloadState.setText(getString(R.string.my_not_download) + "| ");
						textDownloadSize.setVisibility(View.GONE);
						buttonDownload.setVisibility(View.VISIBLE);
					}
				}
				
				Button buttonShare = (Button) convertView.findViewById(R.id.Button01);
				buttonShare.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
					File DoutFile = new File(targetVideo);//文件实例 
							
			        Intent share = new Intent(Intent.ACTION_SEND);   
			      	share.setType("*/*");   
			      	share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(DoutFile)); 
			      	if(android.os.Build.VERSION.SDK_INT >= 24) {
			      		try {
			      			Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
			      			m.invoke(null);
			      		} catch (Exception e) {
			      			e.printStackTrace();
			      		}
			      	}
			      	startActivity(Intent.createChooser(share, "Share"));
					}});
				
				Button buttonDelete = (Button) convertView.findViewById(R.id.button3);
				buttonDelete.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// Deleting the local file and posting a redraw makes getView treat the
						// video as absent again.
						File fileTargetVideo = new File(targetVideo);//文件实例
						
						fileTargetVideo.delete();

						Message msg = new Message();
						msg.what =MY_MESSAGE_DISPLAY_LIST;
						handler.sendMessage(msg);	
					}});
				
				final Button buttonPlay = (Button) convertView.findViewById(R.id.button2);	
				buttonPlay.setOnClickListener(new OnClickListener(){
				
				@Override
				public void onClick(View v) {				
		               Intent intent = new Intent();     
		               intent.setAction(android.content.Intent.ACTION_VIEW);
		    	    			
               	    File file = new File(targetVideo);			               	    						               	    		
               	    		  
               	    //Get URI and MIME type of file  
               	    MimeTypeMap mime = MimeTypeMap.getSingleton();  
               	    String ext=file.getName().substring(file.getName().indexOf(".")+1);  
               	    String type = mime.getMimeTypeFromExtension(ext);  
               	    		
               	    intent.setDataAndType(Uri.fromFile(file), type); 
               	    
               	  if(android.os.Build.VERSION.SDK_INT >= 24) {
      	    	       try {
      	    	           Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
      	    	           m.invoke(null);
      	    	       } catch (Exception e) {
      	    	           e.printStackTrace();
      	    	       }
      	    		}
               	    try {
               	    startActivity(intent);
               	    		} catch (android.content.ActivityNotFoundException ex) {
               	    		        Toast.makeText(AccountCloudDataListActivity.this, "No App to play avi", Toast.LENGTH_SHORT).show();
               	    			}
                }});
			}
			
			// The thumbnail button does nothing until a local thumbnail exists; it then gets a
			// click handler that opens the full picture.
			final Button imageThumb = (Button) convertView.findViewById(R.id.button4);
			imageThumb.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					
				}				
			});
			
			if (tmpCloudData.jpg.length() == 0)
			{
				imageThumb.setBackgroundResource(R.drawable.account_no_snap);
			}
			else
			{
				final String target = SDPath+"/thinkure_/CloudAlarm/"+cameraID+"/Thumbnail/"+tmpCloudData.filePath+"jpg";	
				
				if (new File(target).exists())
				{
					ValtaBexApplication.MyLog("e", "myu", "jpg thumbnail exist"+target);
					
					// The thumbnail is decoded from the local Thumbnail folder and scaled to 120
					// by 120 pixels without filtering. A file that fails to decode leaves the
					// button's background as it was.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;								
					Bitmap bitmap = BitmapFactory.decodeFile(target, options);
					
					if (bitmap != null)
					{
						Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, 120, 120, false);
						
						if (bitmapResized != null)
						{
							imageThumb.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmapResized));
						}
					}
					
					imageThumb.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							
							// Opens the full picture if it is already in the picture folder.
							// Otherwise it downloads the picture as a tagged request under the
							// wait dialog, and the result handler opens it.
							final String targetJPG= SDPath+"/thinkure_/CloudAlarm/"+cameraID+"/picture/"+tmpCloudData.filePath+"jpg";
							
							File fileTargetJPG = new File(targetJPG);
							if (fileTargetJPG.exists())
							{
								Intent intent = new Intent();     
			               	    intent.setAction(android.content.Intent.ACTION_VIEW);         	                    			
			               	    File file = new File(targetJPG);			               	    						               	    		
			               	    		  
			               	    //Get URI and MIME type of file  
			               	    MimeTypeMap mime = MimeTypeMap.getSingleton();  
			               	    String ext=file.getName().substring(file.getName().indexOf(".")+1);  
			               	    String type = mime.getMimeTypeFromExtension(ext);  			               	    					               	    		
			               	    intent.setDataAndType(Uri.fromFile(file), type); 
			               	    
			               	if(android.os.Build.VERSION.SDK_INT >= 24) {
	      	    	       try {
	      	    	           Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
	      	    	           m.invoke(null);
	      	    	       } catch (Exception e) {
	      	    	           e.printStackTrace();
	      	    	       }
	      	    		}
			               	    		try {
			               	    		        startActivity(intent);
			               	    		} catch (android.content.ActivityNotFoundException ex) {
			               	    		        Toast.makeText(AccountCloudDataListActivity.this, "No App to play avi", Toast.LENGTH_SHORT).show();
			               	    			}			
							}
							else
							{									
								isProgress = true;
				                setUIToWait(true);
				                
				                Thread workThread = new Thread(new Runnable(){
									@Override	    
									public void run() {				
										Message msg = new Message();
										requestSeq++;
										msg.arg2 = requestSeq;
										int retValue;
										
										retValue = csManager.DownloadFile_account(cameraID,tmpCloudData.filePath+"jpg", 1, tmpCloudData.jpg, tmpCloudData.jpgDownloadState);
										msg.what = MY_MESSAGE_DOWNLOAD_JPG_RESULT;
								        msg.arg1 = retValue ;
								        msg.obj = targetJPG;
								          	            
								        handler.sendMessage(msg);
									}
								});
								workThread.start();																
							}													
						}				
					});					
				}
				else
				{
					// With no local thumbnail, state -1 shows the no-snapshot image, state 1
					// starts nothing, and any other state starts a thumbnail download. That
					// download's result message redraws the list, so getView finds the new file.
					if (tmpCloudData.bitmapDownloadState.state != -1)
					{
						if (tmpCloudData.bitmapDownloadState.state != 1)
						{
							new Thread(new Runnable(){
								@Override
								public void run() {
									Message msg = new Message();
									
									int retValue = csManager.DownloadThumbnail_account(cameraID,tmpCloudData.filePath+"jpg", tmpCloudData.jpg, tmpCloudData.bitmapDownloadState);									
									
							        msg.what = MY_MESSAGE_DOWNLOAD_THUMBNAIL_RESULT;
							        msg.arg1 = retValue ;							          	            
							        handler.sendMessage(msg);										
								}				
							}).start();							
						}												
					}
					else
					{
						imageThumb.setBackgroundResource(R.drawable.account_no_snap);
					}
				}					
			}
			
			return convertView;
		}
				
	}	
}
