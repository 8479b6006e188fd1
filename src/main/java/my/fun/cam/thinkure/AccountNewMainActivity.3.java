package my.fun.cam.thinkure;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.usersysclient.AlarmRegisterContext;
import com.ralnoria.usersysclient.SystemMessage;
import java.util.ArrayList;

public class AccountNewMainActivity extends Activity {
	ImageButton imageAddSensor;
	ArrayList<Long> listLockShowAdvance;
	int isDeviceGetVersionOnline;
	ImageView imageDeviceOnline;
	ImageView imageDeviceOffline;
	Button buttonNoRecentAlarm;
	LinearLayout layoutCloudStorage;
	
    public static int isDisableUnsupportedFunction = 0;
	public static ArrayList<RFModuleInfo> list1 = new ArrayList<RFModuleInfo>();
	public static String cameraIDtoShow = "";
	public static ArrayList<AccountCameraListActivity.MY_MODULE> moduleListDisplay = new ArrayList<AccountCameraListActivity.MY_MODULE>();	
	private static ArrayList<AccountCameraListActivity.MY_MODULE> moduleListDisplayHome = new ArrayList<AccountCameraListActivity.MY_MODULE>();
	private static ArrayList<AccountCameraListActivity.MY_MODULE> moduleListDisplayNotHome = new ArrayList<AccountCameraListActivity.MY_MODULE>();
	private static ArrayList<AccountCameraListActivity.MY_MODULE> moduleListDisplayLock = new ArrayList<AccountCameraListActivity.MY_MODULE>();

	ListView listLock;
	private static AccountModuleListItemAdapter adapterAccessory = null;
	private static AccountModuleListItemAdapter adapterAccessoryHome = null;
	private static AccountModuleListItemAdapterLock adapterAccessoryLock = null;
	String cameraIDtoShow_;
    ListView listAccessory;
    ListView listAccessoryHome;
    ImageButton buttonMotionDetectDoorbell;
    ImageButton buttonMotionDetectCam;
    ImageButton buttonDeviceArm;
    ImageButton buttonDeviceDisarm;
	ImageButton buttonDeviceStay;
	ImageButton buttonNoDisturb;
	TextView textNoDisturb;
	ImageButton buttonAcceptCall;
	TextView textAcceptCall;

	dbHelper SQLHelper;
	SQLiteDatabase db;

    public int isVirtualGW = 0;

	
	String account;
	String password;
	FrameLayout layoutLeftDevice;
	FrameLayout layoutRightDevice;
	CircleImageView imageLastSnap;
	ScrollView myScrollView;

	private ArrayList<SystemMessage> recordNotifications;
	private ArrayList<String> recordDoorBell;
	NotificatoinItemAdapterNew adapter2;
	NotificatoinItemAdapterDoorbell adapterDoorbell;

	TextView textDeviceName;
	TextView textDeviceLocation;
	ImageView imageArm;
	ListView listNotifiction;
	TextView textDeviceStatus;

	FrameLayout layoutHomeList;
	FrameLayout layoutSensorList;
	FrameLayout layoutLockList;
	FrameLayout layoutChecking;
	FrameLayout layoutCameraProgress;
	LinearLayout layoutMenuOperation;
	LinearLayout layoutMenuOperationCamera;
	TextView textCallLog_Alarm;

	FrameLayout layoutTop1;
	FrameLayout layoutTop2;
	FrameLayout layoutTop3;
	FrameLayout layoutTop4;
	FrameLayout layoutTop5;
	FrameLayout layoutTop6;
	
	private float downX, upX;
	private float downY, upY;

	GestureDetector mGestureDetector;
	
	/**
	 * Registers this phone as the alarm target for cameraID under the current account. It returns
	 * the register result, or the login result when logging in again fails with a code other than
	 * -113.
	 */
	private int RegisterAlarm(String cameraID)
	{	
		ValtaBexApplication.MyLog("e","myu","RegisterAlarm "+cameraID);
		AlarmRegisterContext ctx = new AlarmRegisterContext();
		ctx.setRegisterType(1);
		ctx.setDeviceID(cameraID);						
		ctx.setTarget(ValtaBexApplication.getLocaldeviceId(getApplicationContext()));
		ctx.setUserID(account);

		ValtaBexApplication.CheckmUserSysClient(account,password, getApplicationContext());
		int retValue = ValtaBexApplication.mUserSysClient.RequestAlarmRegister(ctx);
		// -113: session expired, log in again and retry
		while(retValue == -113)
		{
			ValtaBexApplication.CheckmUserSysClient(account,password, getApplicationContext());
			int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, ValtaBexApplication.getLocaldeviceId(getApplicationContext()),SystemParameterUtil.getCountry(getApplicationContext())).getResult();
			retValue = retValueLogin;
			if(retValue==0)
			{
				retValue = ValtaBexApplication.mUserSysClient.RequestAlarmRegister(ctx);
			}
		}

		return retValue;
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		ValtaBexApplication.MyLog("e","myu","handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
		
		// A send-log flag of 1 is reset to 0 and the activity closes at once, so the next launch
		// goes on normally. Nothing below runs in that case: no views, database or lists are set
		// up.
		if(SystemParameterUtil.getSendLog(getApplicationContext()) == 1)
		{
			ValtaBexApplication.MyLog("e","myu","handleUncaughtException xxx set to 0");

			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
			
			return;
		}
		
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.account_new_main);					

		Button buttonCar = (Button) findViewById(R.id.button87);

		// Static fields outlive the activity, so this flag is reset on every creation rather than
		// left from an earlier one.
		AccountNewMainActivity.isDisableUnsupportedFunction = 0;
		buttonCar.setVisibility(View.GONE);			

        LinearLayout layoutGWHome = (LinearLayout)findViewById(R.id.layoutGWHome);
        layoutGWHome.setVisibility(View.GONE);
        ValtaBexApplication.MyLog("mlog","myu","layoutGWHome GONE 2");
        isVirtualGW=0;
        
 		
		imageAddSensor = (ImageButton) findViewById(R.id.imageButton16);
		imageAddSensor.setVisibility(View.GONE);		
 		
 		listLockShowAdvance.clear();

		// These lists are static and shared by every instance. They are cleared, not replaced, so
		// the adapters built below on the same list objects stay bound to them, and modules from
		// an earlier instance don't show.
		moduleListDisplay.clear();
		moduleListDisplayHome.clear();
		moduleListDisplayNotHome.clear();
		moduleListDisplayLock.clear();   		

		layoutLockList = (FrameLayout) findViewById(R.id.layoutLockList);		
		listLock = (ListView) findViewById(R.id.listLock);		
		layoutHomeList = (FrameLayout) findViewById(R.id.layoutHomeList);
		layoutHomeList.setVisibility(View.GONE);	
		
		// The lock adapter is only built when locks are supported. Otherwise the static field
		// keeps whatever an earlier instance set, possibly null, which is why it is null-checked
		// before notifyDataSetChanged.
		if(ValtaBexApplication.isLockSupported==1)
		{
			layoutHomeList.setVisibility(View.VISIBLE);			
			adapterAccessoryLock = new AccountModuleListItemAdapterLock(AccountNewMainActivity.this, R.layout.account_lock_item, moduleListDisplayLock);
			listLock.setAdapter(adapterAccessoryLock);
		}		
		
		ImageButton button = (ImageButton) findViewById(R.id.imageButton16);
		
		FrameLayout layoutSensorList_n = (FrameLayout) findViewById(R.id.layoutSensorList);
		layoutSensorList_n.setVisibility(View.VISIBLE);
			FrameLayout layoutNotification2 = (FrameLayout) findViewById(R.id.layoutNotification2);
			layoutNotification2.setVisibility(View.GONE);		

		// Unlike the display lists, this one is swapped for a new object. Anything still holding
		// the old list won't see later changes.
		list1 = new ArrayList<RFModuleInfo>();
				
		isDeviceGetVersionOnline = 0;
		// The result code is set up front, so the caller receives it however this activity later
		// finishes.
		setResult(8642);
		
		FrameLayout layoutNotificationAllDoorBell = (FrameLayout) findViewById(R.id.layoutNotificationAllDoorBell);
		layoutNotificationAllDoorBell.setVisibility(View.GONE);
		
		layoutCloudStorage = (LinearLayout) findViewById(R.id.layoutCloudStorage);
		
		buttonNoRecentAlarm = (Button)findViewById(R.id.button71);		
		buttonNoRecentAlarm.setVisibility(View.GONE);
		
		layoutTop1 = (FrameLayout) findViewById(R.id.layoutTop1);
		layoutTop2 = (FrameLayout) findViewById(R.id.layoutTop2);
		layoutTop3 = (FrameLayout) findViewById(R.id.layoutTop3);
		layoutTop4 = (FrameLayout) findViewById(R.id.layoutTop4);		
		layoutTop5 = (FrameLayout) findViewById(R.id.layoutTop5);		
		layoutTop6 = (FrameLayout) findViewById(R.id.layoutTop6);
		
		layoutTop1.setBackgroundColor(getResources().getColor(R.color.mid_gray));
		layoutTop2.setBackgroundColor(getResources().getColor(R.color.mid_gray));
		layoutTop3.setBackgroundColor(getResources().getColor(R.color.mid_gray));
		layoutTop4.setBackgroundColor(getResources().getColor(R.color.mid_gray));
		layoutTop5.setBackgroundColor(getResources().getColor(R.color.mid_gray));
		layoutTop6.setBackgroundColor(getResources().getColor(R.color.mid_gray));
		
		imageDeviceOffline = (ImageView) findViewById(R.id.imageView74);
		imageDeviceOnline = (ImageView) findViewById(R.id.imageView73);
		
		imageDeviceOffline.setVisibility(View.GONE);
		imageDeviceOnline.setVisibility(View.GONE);
		
		SQLHelper = new dbHelper(this, "db", null, 22);

        // the database may be briefly locked; retry a few times
        try
        {
            db = SQLHelper.getWritableDatabase();
        }catch(Exception wtx) { }

        if(db==null)
        {
            try {
                Thread.sleep(50);
                db = SQLHelper.getWritableDatabase();
            } catch (Exception wtx) { }
        }
        if(db==null)
        {
            try {
                Thread.sleep(50);
                db = SQLHelper.getWritableDatabase();
            } catch (Exception wtx) { }
        }
        if(db==null)
        {
            try {
                Thread.sleep(50);
                db = SQLHelper.getWritableDatabase();
            } catch (Exception wtx) { }
        }		
		
		// account and password stay null when no extras are passed. RegisterAlarm uses them as
		// they are.
		Bundle b = getIntent().getExtras();
		if(b!=null)
		{
			account = b.getString("account");
			password = b.getString("password");			
		}
		
		buttonDeviceArm = (ImageButton) findViewById(R.id.imageButton119);
		buttonDeviceDisarm = (ImageButton) findViewById(R.id.imageButton192);
		buttonDeviceStay = (ImageButton) findViewById(R.id.imageButton192a);

		
		buttonDeviceArm.setBackgroundResource(R.drawable.account_new_button_device_arm_off);
		buttonDeviceDisarm.setBackgroundResource(R.drawable.account_new_button_device_disarm_on);
		buttonDeviceStay.setBackgroundResource(R.drawable.account_dev_stay_0);

		layoutLeftDevice = (FrameLayout) findViewById(R.id.layoutLeftDevice);
		layoutRightDevice = (FrameLayout) findViewById(R.id.LayoutRightDevice);
		
		ValtaBexApplication.MyLog("mlog","myu","AccountNewMainActivity OnCreate cameraIDtoShow "+cameraIDtoShow);					
		// cameraIDtoShow is a one-shot hand-off: it is copied here and cleared, so a later
		// recreation of this activity won't pick up the same ID again.
		cameraIDtoShow_ = cameraIDtoShow;
		cameraIDtoShow = "";
		ValtaBexApplication.MyLog("mlog","myu","AccountNewMainActivity OnCreate cameraIDtoShow_ "+cameraIDtoShow_);		
		
		buttonMotionDetectDoorbell = (ImageButton) findViewById(R.id.imageButton199);		
		buttonMotionDetectCam = (ImageButton) findViewById(R.id.imageButton193);		
		
		String SDPath = ValtaBexApplication.getSDcardPath();
		String myPath = SDPath + "/" + "thinkure_" + "/";
		BitmapFactory.Options options22 = new BitmapFactory.Options();

		// The decoded bitmaps are stored in application-wide statics and replaced on every
		// onCreate. Other screens reading them get the latest set.
		ValtaBexApplication.bitmapST01 = BitmapFactory.decodeResource(getResources(),	R.drawable.st01);
		ValtaBexApplication.bitmapST11 = BitmapFactory.decodeResource(getResources(),	R.drawable.st11);
		ValtaBexApplication.bitmapST03 = BitmapFactory.decodeResource(getResources(),	R.drawable.st03);
		ValtaBexApplication.bitmapST04 = BitmapFactory.decodeResource(getResources(),	R.drawable.st04);
		ValtaBexApplication.bitmapST83 = BitmapFactory.decodeResource(getResources(),	R.drawable.st83);
		ValtaBexApplication.bitmapST13 = BitmapFactory.decodeResource(getResources(),	R.drawable.st13);
		ValtaBexApplication.bitmapST23 = BitmapFactory.decodeResource(getResources(),	R.drawable.st23);
		ValtaBexApplication.bitmapST24 = BitmapFactory.decodeResource(getResources(),	R.drawable.st24);
		ValtaBexApplication.bitmapST12 = BitmapFactory.decodeResource(getResources(),	R.drawable.st12);
		ValtaBexApplication.bitmapST21 = BitmapFactory.decodeResource(getResources(),	R.drawable.st21);
		ValtaBexApplication.bitmapST22 = BitmapFactory.decodeResource(getResources(),	R.drawable.st22);
		ValtaBexApplication.bitmapST31 = BitmapFactory.decodeResource(getResources(),	R.drawable.st31);
		ValtaBexApplication.bitmapST81 = BitmapFactory.decodeResource(getResources(),	R.drawable.st81);
		ValtaBexApplication.bitmapST82 = BitmapFactory.decodeResource(getResources(),	R.drawable.st82);
		ValtaBexApplication.bitmapST91 = BitmapFactory.decodeResource(getResources(),	R.drawable.st91);					
		ValtaBexApplication.bitmapST51 = BitmapFactory.decodeResource(getResources(),	R.drawable.st51);
		ValtaBexApplication.bitmapST90 = BitmapFactory.decodeResource(getResources(),	R.drawable.st90);
		ValtaBexApplication.bitmapST71 = BitmapFactory.decodeResource(getResources(),	R.drawable.st71);
		ValtaBexApplication.bitmapSTA1 = BitmapFactory.decodeResource(getResources(),	R.drawable.sta1);					
		
		ValtaBexApplication.bitmapEB30 = BitmapFactory.decodeResource(getResources(),                              R.drawable.eb30);
		ValtaBexApplication.bitmapGD10 = BitmapFactory.decodeResource(getResources(),                              R.drawable.gd10);
		ValtaBexApplication.bitmapMS10 = BitmapFactory.decodeResource(getResources(),                              R.drawable.ms10);
		ValtaBexApplication.bitmapPD20 = BitmapFactory.decodeResource(getResources(),                              R.drawable.pd20);
		ValtaBexApplication.bitmapPD50 = BitmapFactory.decodeResource(getResources(),                              R.drawable.pd50);
		ValtaBexApplication.bitmapRC10 = BitmapFactory.decodeResource(getResources(),                              R.drawable.rc10);
		ValtaBexApplication.bitmapSD50 = BitmapFactory.decodeResource(getResources(),                              R.drawable.sd50);
		ValtaBexApplication.bitmapSK01 = BitmapFactory.decodeResource(getResources(),                              R.drawable.sk01);
		ValtaBexApplication.bitmapSR30 = BitmapFactory.decodeResource(getResources(),                              R.drawable.sr30);
		ValtaBexApplication.bitmapST02 = BitmapFactory.decodeResource(getResources(),                              R.drawable.st02);
		ValtaBexApplication.bitmapST32 = BitmapFactory.decodeResource(getResources(),                              R.drawable.st32);
		ValtaBexApplication.bitmapST61 = BitmapFactory.decodeResource(getResources(),                              R.drawable.st61);
		ValtaBexApplication.bitmapWD10 = BitmapFactory.decodeResource(getResources(),								R.drawable.wd10);
		ValtaBexApplication.bitmapE8  = BitmapFactory.decodeResource(getResources(),								R.drawable.e8);
		ValtaBexApplication.bitmapGD33  = BitmapFactory.decodeResource(getResources(),								R.drawable.gd33);
		ValtaBexApplication.bitmapSD05  = BitmapFactory.decodeResource(getResources(),								R.drawable.sd05);
		
		// Both adapters wrap the static lists cleared above. Filling those lists and calling
		// notifyDataSetChanged is how rows appear; replacing a list object would detach it from
		// its adapter.
		adapterAccessory = new AccountModuleListItemAdapter(AccountNewMainActivity.this, R.layout.account_accessory_listitem, moduleListDisplayNotHome);
		adapterAccessoryHome = new AccountModuleListItemAdapter(AccountNewMainActivity.this, R.layout.account_accessory_listitem, moduleListDisplayHome);
		
		layoutChecking = (FrameLayout) findViewById(R.id.layoutChecking);
		layoutCameraProgress = (FrameLayout) findViewById(R.id.layoutCameraProgress);
		layoutChecking.setVisibility(View.GONE);
		
		listAccessory = (ListView) findViewById(R.id.listSensor);		
		listAccessory.setAdapter(adapterAccessory);
		// The height is measured now, while the lists are still empty. It needs measuring again
		// once items are added.
		setListViewHeightBasedOnItems(listAccessory);
		
		listAccessoryHome = (ListView) findViewById(R.id.listHome);		
		listAccessoryHome.setAdapter(adapterAccessoryHome);	
		setListViewHeightBasedOnItems(listAccessoryHome);
		
		layoutHomeList = (FrameLayout) findViewById(R.id.layoutHomeList);
		layoutSensorList = (FrameLayout) findViewById(R.id.layoutSensorList);
		
		// Both lists stay hidden until there is something to show. The same layouts are hidden
		// again further down, so this order doesn't matter.
		layoutHomeList.setVisibility(View.GONE);
		layoutSensorList.setVisibility(View.GONE);		
	    
	    layoutMenuOperation = (LinearLayout) findViewById(R.id.layoutMenuOperation);	
	    layoutMenuOperationCamera = (LinearLayout) findViewById(R.id.layoutMenuOperationCamera);  
	    
	    textCallLog_Alarm = (TextView) findViewById(R.id.textViewCallLog);
	    
		textCallLog_Alarm.setText(R.string.my_call_log);
	    
	    layoutMenuOperation.setVisibility(View.GONE);
	    layoutMenuOperationCamera.setVisibility(View.GONE);

	    
	    // The menus are hidden and dimmed. Making them visible later still shows them at 30%
	    // opacity unless the alpha is raised.
	    layoutMenuOperation.setAlpha(0.3f);
	    layoutMenuOperationCamera.setAlpha(0.3f);	
	    
        buttonNoDisturb = (ImageButton) findViewById(R.id.imageButtonNoDis);
        textNoDisturb = (TextView) findViewById(R.id.textViewNoDis);
        buttonAcceptCall = (ImageButton) findViewById(R.id.imageButtonAllowCall);
        textAcceptCall = (TextView) findViewById(R.id.textViewAllowCall);
	   
		
		
		Button buttonSwipe = (Button) findViewById(R.id.buttonSwipe);
		FrameLayout layout = (FrameLayout) findViewById(R.id.layoutSwipe);
		
		// The scroll listener only records the event time of swipes longer than 100 px. Swipes
		// that switch devices are handled by the touch listener on buttonSwipe below.
		mGestureDetector = new GestureDetector(
				new GestureDetector.SimpleOnGestureListener() {
					private long event_time = 0;
					
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						ValtaBexApplication.MyLog("mlog","myu","AccountNewMainActivity onScroll "+e1.getX()+" "+e2.getX());
				
						if (e1.getX() - e2.getX() > 0x64) {// 从右至左 
							if (event_time != e1.getEventTime()) {// 防重复
								event_time = e1.getEventTime();
							}
						} else if (e2.getX() - e1.getX() > 0x64) {// 从左至右 .
							if (event_time != e1.getEventTime()) {// 防重复
								event_time = e1.getEventTime();
							}
						}
						return false;
					}
				});

        buttonSwipe.setOnTouchListener(new View.OnTouchListener() {

 
        	int temp[] = { 0, 0 };
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {

        		int x = (int) event.getRawX();
        		int y = (int) event.getRawY();		 
        		if (event.getAction() == MotionEvent.ACTION_DOWN) {
        			downX = event.getX();
        			downY = event.getY();
        			ValtaBexApplication.MyLog("mlog","myu","AccountNewMainActivity layoutSwipe down "+downX+" "+downY);
        		} else if (event.getAction()==MotionEvent.ACTION_UP)
        		{
        			upX = event.getX();
        			upY = event.getY();
        			ValtaBexApplication.MyLog("mlog","myu","AccountNewMainActivity layoutSwipe up"+downX+" "+downY+" "+upX+" "+upY);
        			float deltaX = downX - upX;
        			float deltaY = downY - upY;
        			ValtaBexApplication.MyLog("mlog","myu","AccountNewMainActivity layoutSwipe up deltaX"+deltaX+" "+deltaY);
        			
        			// A gesture counts only if it moves 50 px or more on either axis. The
        			// direction is then taken from deltaX alone. For example, down at x=300 and up
        			// at x=200 gives deltaX=100 and moves right. A mostly vertical move, such as
        			// deltaX=0 and deltaY=80, still passes the threshold and goes left, because
        			// deltaX is not above zero.
        			if(Math.abs(deltaX) < 50 && Math.abs(deltaY) < 50){
        				// too short to count as a swipe
        			}else{
        				if(deltaX > 0.0){
        					OnClickDeviceRight(null);
        					
        				} else {
        					OnClickDeviceLeft(null);
        				}
        			}        			
        		}
                // Returning false leaves the event unconsumed, so the button still gets its normal
                // touch handling.
                return false;
            }
        });			
		
		myScrollView = (ScrollView) findViewById(R.id.myScrollView);
		
		textDeviceName = (TextView) findViewById(R.id.textView67);
		textDeviceStatus = (TextView) findViewById(R.id.textView66);
		textDeviceLocation = (TextView) findViewById(R.id.textView68);
		imageArm = (ImageView) findViewById(R.id.imageView37);
		

		
		// Device texts start empty and the arm icon hidden, so nothing from the layout defaults
		// shows until the device list arrives.
		textDeviceName.setText("");
		
		
		imageLastSnap = (CircleImageView) findViewById(R.id.circleImageViewDevice);
		imageLastSnap.setBorderWidth(12);
    	imageLastSnap.setBorderColor(0x80ffffff);
		
		listNotifiction = (ListView) findViewById(R.id.listNotification);
		
		
        // The doorbell adapter is the one bound to the notification list here. adapter2 is built
        // on recordNotifications but not attached.
        adapterDoorbell = new NotificatoinItemAdapterDoorbell(AccountNewMainActivity.this,
                R.layout.activity_notification_item_new, recordDoorBell);
        listNotifiction.setAdapter(adapterDoorbell);
        adapter2 = new NotificatoinItemAdapterNew(AccountNewMainActivity.this,
                R.layout.notification_list_item, recordNotifications);
        
		// The static adapters can be null only if this is the first instance and the feature is
		// off. The checks let the notify calls run either way.
		if (adapterAccessory != null) {
				adapterAccessory.notifyDataSetChanged();

		}
		if (adapterAccessoryLock != null) {
			adapterAccessoryLock.notifyDataSetChanged();
		}
		if (adapterAccessoryHome != null) {
			adapterAccessoryHome.notifyDataSetChanged();
		}



								
		// All three device lists start hidden regardless of lock support, overriding the VISIBLE
		// set above for the home list.
		if (layoutSensorList != null) {
				layoutSensorList.setVisibility(View.GONE);		
		}
		if (layoutHomeList != null) {
			layoutHomeList.setVisibility(View.GONE);		
		}		
		
		if (layoutLockList != null) {
			layoutLockList.setVisibility(View.GONE);	
		}		
		
		
		textDeviceLocation.setText("");
		textDeviceStatus.setText("");
		imageArm.setVisibility(View.GONE);
		
		// The device list is requested last, after every view and adapter it may touch has been
		// found and set up.
		GetDevList(1);
							

	}
	
}
