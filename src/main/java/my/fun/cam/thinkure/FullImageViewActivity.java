/*
 * Shows one image from a list of file paths passed in the launching intent, full-screen, and lets
 * the user swipe between images, zoom into the centre and delete the current file. onCreate reads
 * the extras and decodes the first bitmap. Swiping, the zoom buttons and the delete dialog all
 * change mImageIndex, mBmp, bmpSrcRect and zoomRect, and these four must be reset together
 * whenever a new image loads. A timer thread posts to mHandler so that view hiding runs on the UI
 * thread. On Back, the isDelete extra tells the caller whether any file was removed, and while
 * paused a notification is posted unless the top activity is a system one.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import java.io.File;
import java.text.DateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FullImageViewActivity extends Activity {	
	private Context mContext = this;
	private ImageView mImageView;
	private Button mBtnDelete;
	private Bitmap mBmp;
	private List<String> mImageList;
	private int mImageIndex = 0;
	/**
	 * Zoom level from 0 (whole image) to 8. Each step keeps 80% of the width and height of the
	 * step before.
	 */
	private int mDigitalZoom = 0;	
	private boolean isDelete = false;
	private ZoomControls zoomControls;
	private Rect bmpSrcRect; // 原始图片尺寸
	private Rect zoomRect;	// 放大后位移原点和长宽和数字放大级别相关
	private Timer timer;
	private TextView mTextFileInfo;
	private String cameraID;
	private int screenWidth,screenHeight;
	DisplayMetrics displayMetrics;
	private static final int MSG_TIMERTASK = 1;
	NotificationManager mNotificationManager;

	/**
	 * The handler is created with the activity on the main thread. Timer tasks run on a background
	 * thread, so they post here instead of touching views directly.
	 */
	private Handler mHandler = new Handler(){

		@Override 
		public void handleMessage(Message msg) { 
			ValtaBexApplication.MyLog("e","myu","fullimage1 handleMessage isFinishing"+isFinishing());
			// Messages that arrive after finish() are dropped, because the views may already be
			// going away.
			if(!isFinishing()){
				switch( msg.what ) { 
				case MSG_TIMERTASK:
					ValtaBexApplication.MyLog("i","snap","receive");
					if( mBtnDelete.isShown() ){//Delete button exists means top operation buttons are visible
						mBtnDelete.setVisibility(View.GONE);
						zoomControls.hide();
						ValtaBexApplication.MyLog("i","snap","receive 2");
						if( timer!=null )timer.cancel();
					}
					break;
				} 
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		ValtaBexApplication.MyLog("e","myu","handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
		//表明在app crash后，清除activity相关
		if(SystemParameterUtil.getSendLog(getApplicationContext())==1){
			ValtaBexApplication.MyLog("e","myu","handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(),0);
			finish();
		}else{
		
		// hide app title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both window settings come before setContentView, since requesting a window feature after
		// content is set throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// show image view
		setContentView(R.layout.full_image);
		
		//get screen width and height
		DisplayMetrics dm = new DisplayMetrics();
		// The screen size sets the swipe threshold (one fifth of the width) and the size of the
		// blank fallback bitmap.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		mImageView = (ImageView) findViewById(R.id.fullImage);
		// FIT_XY stretches any bitmap set here, zoom crops included, to fill the view without
		// keeping the aspect ratio.
		mImageView.setScaleType(ScaleType.FIT_XY);
		
		mImageView.setOnTouchListener(new OnTouchListener(){
			// Returning false leaves the event unconsumed, so the view's click listener still
			// fires and shows the zoom controls.
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				return false;
			}	
		});
		
		// get intent data
		Bundle bundle = getIntent().getExtras();
		// The caller must supply "position", "files" and "cameraID". A missing bundle or list, or
		// a position outside the list, throws here or at the get below.
		mImageIndex = bundle.getInt("position");
		mImageList = bundle.getStringArrayList("files");
		cameraID = bundle.getString("cameraID");
	
		// get file current file path
		String filePath = mImageList.get(mImageIndex).toString();	
		ValtaBexApplication.MyLog("e","myu","filePath " + filePath);
		// The title is the text after the last slash. A path with no slash gives lastIndexOf -1,
		// so the whole path is used.
		setTitle(filePath.substring(filePath.lastIndexOf("/") + 1));
		
		// decodeFile returns null for a missing or unreadable file; a blank bitmap is shown
		// instead.
		mBmp = decodeImage(filePath);
		
		// Both rects start as the full bitmap. SetDigitalZoom later shrinks zoomRect to a centred
		// area inside bmpSrcRect.
		bmpSrcRect = new Rect(0, 0, mBmp.getWidth(), mBmp.getHeight());
		zoomRect = new Rect(bmpSrcRect);
		
		mImageView.setImageBitmap(mBmp);
		
		//Show file info
		mTextFileInfo=(TextView) findViewById(R.id.fileInfo);
		File f = new File(filePath);
		// The file's last-modified time is shown as Create-Time. It is 0 for a missing file, which
		// formats as the epoch in local time.
		mTextFileInfo.setText("CameraID: "+cameraID+"\nCreate-Time: "+getTime(f.lastModified()));
		mImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if( ! zoomControls.isShown() ){
					zoomControls.show();
				}
			}
		});
		
		
		// show delete button
		mBtnDelete = (Button) findViewById(R.id.button1);;
		mBtnDelete.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				deleteImage();
			}
		});
		
		// show zoom in/out button
		zoomControls = (ZoomControls) findViewById(R.id.zoomControls);
		// The controls start hidden and appear on the first tap on the image.
		zoomControls.hide();
		
		zoomControls.setOnZoomInClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				doZoomIn();
			}
		});
		
		zoomControls.setOnZoomOutClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				doZoomOut();
			}
		});
		}
	}
	
	@Override 
	public boolean onTouchEvent(MotionEvent event) { 
		mGestureDetector.onTouchEvent(event);
		ValtaBexApplication.MyLog("i","","touch event");
		// will hide top operation buttons later 
		if( ! mBtnDelete.isShown() ){ 
			// While the delete button is hidden, each touch schedules a one-off post of
			// MSG_TIMERTASK after 2000 ms. The handler then hides the button and the zoom controls
			// only if the button has become visible by then.
			Timer timer = new Timer(); 
			TimerTask task = new TimerTask(){ 
				public void run() { 
					mHandler.sendEmptyMessage(MSG_TIMERTASK); 
				}
			}; 
			timer.schedule(task, 2000 );
			 
		} 
		return true; 
	}
	
	/**
	 * listener to listen touch event, set display previous or next image when scroll
	 */
	private GestureDetector mGestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {	
				private long event_time = 0;
				// onScroll fires many times during one drag with the same down event e1.
				// event_time stores that down time, so each drag changes the image at most once.
				// Example: on a 1080-pixel-wide screen the threshold is 216, so dragging left by
				// more than 216 px shows the previous image and dragging right shows the next.
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {	
					ValtaBexApplication.MyLog("i","","snap : GestureDetector started");
					if( e1.getX() - e2.getX() > screenWidth/5 ) {
						if( event_time != e1.getEventTime() ) {
							showPrevImage();
							event_time = e1.getEventTime();
						}
					} else if ( e2.getX() - e1.getX() > screenWidth/5 ) {
						if( event_time != e1.getEventTime() ) {
							event_time = e1.getEventTime();
							showNextImage();
						}
					}
					return false;
				}
			});
	
	/**
	 * show previous image
	 */
	private void showPrevImage() {
		// Moving back from index 0 wraps to the last entry; with 5 paths the index becomes 4.
		mImageIndex--;
		if( mImageIndex < 0 ){
			mImageIndex = mImageList.size()-1;
		}
		String filePath = mImageList.get(mImageIndex).toString();
		File f = new File(filePath);
		mTextFileInfo.setText("CameraID: "+cameraID+"\nCreate-Time: "+getTime(f.lastModified()));		
		setTitle(filePath.substring(filePath.lastIndexOf("/") + 1));
		// The old bitmap is recycled to free its pixel memory. The view gets the new bitmap below,
		// on the same thread and before any redraw.
		mBmp.recycle();
		mBmp = decodeImage(filePath);
		
		// The zoom resets, so the next zoom step starts from the new image's full size.
		mDigitalZoom = 0;
		bmpSrcRect = new Rect(0, 0, mBmp.getWidth(), mBmp.getHeight());
		zoomRect = new Rect(bmpSrcRect);
		
		mImageView.setImageBitmap(mBmp);
	}
	
	/**
	 * show next image
	 */
	private void showNextImage() {
		// Moving forward past the last entry wraps to index 0.
		mImageIndex++;
		if( mImageIndex == mImageList.size() ){
			mImageIndex = 0;
		}		
		String filePath = mImageList.get(mImageIndex).toString();
		File f = new File(filePath);
		mTextFileInfo.setText("CameraID: "+cameraID+"\nCreate-time: "+getTime(f.lastModified()));
		setTitle(filePath.substring(filePath.lastIndexOf("/") + 1));
		mBmp.recycle();
		mBmp = decodeImage(filePath);
		mImageView.setImageBitmap(mBmp);		
		mDigitalZoom = 0;
		bmpSrcRect = new Rect(0, 0, mBmp.getWidth(), mBmp.getHeight());
		zoomRect = new Rect(bmpSrcRect);
	}
	
	/**
	 * delete current image
	 */
	private void deleteImage() {
		// The path is captured as final, so the confirm listener deletes the file that was showing
		// when the dialog opened.
		final String filePath = mImageList.get(mImageIndex).toString();
		new AlertDialog.Builder(this)
		.setTitle(R.string.Delete_File)
		.setMessage(getText(R.string.Confirm_Delete) + filePath.substring(filePath.lastIndexOf("/") + 1) + "?")
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				File file = new File(filePath);
				// delete file 
				if( file.isFile() && file.exists() ){ 
					file.delete();	
					mImageList.remove(mImageIndex);							
					// Once set, the flag stays true for the rest of the activity's life and is
					// returned to the caller on finish.
					isDelete = true;
					// if mImageList is empty, finish FullImageViewActivity 
					if( mImageList.size() == 0 ){ 
						// Removing the last remaining path ends the viewer with result code 1 and
						// the isDelete extra, the same result Back gives.
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putBoolean("isDelete", isDelete);	
						intent.putExtras(bundle);    			
					    ((Activity)mContext).setResult(1, intent);
					    ((Activity)mContext).finish();			
					// set next image
					}else{ 
						// The index moves on and wraps to 0 past the end. The view then reloads
						// the same way showNextImage does.
						mImageIndex++;
						if( mImageIndex >= mImageList.size() ){
							mImageIndex = 0;
						}
						
						String filePath = mImageList.get(mImageIndex).toString();
						File f = new File(filePath);
						mTextFileInfo.setText("CameraID: "+cameraID+"\nCreate-time: "+getTime(f.lastModified()));
						((Activity)mContext).setTitle(filePath.substring(filePath.lastIndexOf("/") + 1));
						mBmp.recycle();
						mBmp = decodeImage(filePath);
						mImageView.setImageBitmap(mBmp);				
						mDigitalZoom = 0;
						bmpSrcRect = new Rect(0, 0, mBmp.getWidth(), mBmp.getHeight());
						zoomRect = new Rect(bmpSrcRect);
					}	
				}else{ 
					Toast.makeText(mContext, 
							getText(R.string.Deleting_File) + filePath + getText(R.string.Deleting_File_failed) + "!",
							Toast.LENGTH_SHORT).show();			
				}				
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing	
			}
		})
		.show();		
	}
	
	private void doZoomIn() {
		ValtaBexApplication.MyLog("i","snap","snap zoom in");
		// The level is clamped at 8, so further taps redraw the same crop.
		mDigitalZoom++;
		if( mDigitalZoom > 8 ){
			mDigitalZoom=8;
		}
	    SetDigitalZoom(mDigitalZoom);
        
        // The centred zoomRect is cut from the full-resolution mBmp, and FIT_XY then stretches the
        // crop over the whole view to give the magnified look.
        Bitmap resizeBmp = Bitmap.createBitmap(mBmp,
        		zoomRect.left, 
        		zoomRect.top,
        		zoomRect.right - zoomRect.left,
        		zoomRect.bottom - zoomRect.top);       
    	mImageView.setImageBitmap(resizeBmp);
	}
	
	private void doZoomOut() {
		// The level is clamped at 0, where the crop is the whole bitmap.
		mDigitalZoom--;
		if( mDigitalZoom < 0 ){
			mDigitalZoom = 0;
		}
	    SetDigitalZoom(mDigitalZoom);
	    
	    Bitmap resizeBmp = Bitmap.createBitmap(mBmp,
	    		zoomRect.left, 
	    		zoomRect.top,
	    		zoomRect.right - zoomRect.left,
	    		zoomRect.bottom - zoomRect.top);	   
    	mImageView.setImageBitmap(resizeBmp);
	}
	
	private void SetDigitalZoom(int times) {
		// Example: a 1000x800 bitmap at level 2 scales by 0.64, giving a 640x512 area.
		// left=(1000-640)/2=180 and top=(800-512)/2=144, so the rect is 180,144 to 820,656. At
		// level 8 the factor is about 0.168, so the width becomes 167.
		int width = (int) (bmpSrcRect.width() * Math.pow(0.8, times));
		int height = (int) (bmpSrcRect.height() * Math.pow(0.8, times));

    	zoomRect.left = (bmpSrcRect.width() - width)/2;
		zoomRect.top  = (bmpSrcRect.height() - height)/2;
		zoomRect.right  = zoomRect.left + width;
		zoomRect.bottom = zoomRect.top + height;
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press (repeat count 0) sets the result. super still runs afterwards,
		// so the default Back handling goes ahead.
		if( keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0  ){
	    	Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isDelete", isDelete);
            // using bundle to load data 
            intent.putExtras(bundle);
            // setting return value and finish the activity
            setResult(1, intent);		
            FullImageViewActivity.this.finish();
		}	
		return super.onKeyDown(keyCode, event);
	}
	
	
	private Bitmap decodeImage(String filePath) {
		// The fallback keeps mBmp non-null and sized to the screen, so the rect arithmetic and
		// recycle calls always have a real bitmap.
		Bitmap bmp = BitmapFactory.decodeFile(filePath);
		return bmp != null ? bmp : Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
	}
	
	private String getTime(long time) {
	     java.util.Date date = new java.util.Date(time);
	     // The pattern is formatted in the device's default time zone.
	     DateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	     return dateFormat.format(date);
     }
	
	@Override 
    public void onStart() { 
        // Cancels the notification with this id each time the screen starts.
        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);            
        mNotificationManager.cancel(22222);
        super.onStart(); 
     }
	@Override 
    public void onPause() { 
		 mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);       	    
	     ActivityManager am = (ActivityManager) mContext  
	                .getSystemService(Context.ACTIVITY_SERVICE);
	  	   	// Only the top activity of the most recently running task is checked.
	  	   	ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
	   	if(!ValtaBexApplication.isSystemActivtiy(cn)){   //系统关于锁屏界面不退出登录
        // When the user leaves for a non-system screen, a sound notification is posted. Tapping it
        // starts AccountLoginActivity as a launcher entry in a new task.
        Notification notification = new Notification(R.drawable.icon72, getText(R.string.app_name), System.currentTimeMillis());
        notification.defaults = Notification.DEFAULT_SOUND;
        Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
         NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
         if("RalnoRia".equals("AlarmSecur")||"RalnoRia".equals("CloudAlarmCam"))
        	 NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
         else
         	        NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
         NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, NotifyIntent, PendingIntent.FLAG_IMMUTABLE);
        ValtaBexApplication.notifyInBackground(notification, contentIntent);
   	}
      super.onPause();
      
	}

}
