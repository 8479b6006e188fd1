package com.example.androidalarmtarget_account;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import com.ralnoria.usersysclient.SystemMessage;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import my.fun.cam.thinkure.AccountCameraListActivity;
import my.fun.cam.thinkure.NotificationDetailActivity;
import my.fun.cam.thinkure.R;
import my.fun.cam.thinkure.SystemParameterUtil;
import my.fun.cam.thinkure.ValtaBexApplication;
import my.fun.cam.thinkure.dbHelper;

public class NotificationActivity extends Activity implements AbsListView.OnScrollListener {

    public static int lastSize = -1;
    public static int lastSizeAlarm = -1;
    public static int lastSizeWarning = -1;

    dbHelper SQLHelper;

    int isStartWithNotification = 0;

    private int preLast = -1;
    private int isChangePosAlarm = 0;
    private int preLastWarning = -1;
    SQLiteDatabase db = null;
    private ArrayList<SystemMessage> recordNotifications = new ArrayList<SystemMessage>();
    private ArrayList<SystemMessage> recordWarnings = new ArrayList<SystemMessage>();
    NotificatoinItemAdapter2 adapter2 = null;
    NotificatoinItemAdapterWarning adapterWarning = null;

    ArrayList<AccountCameraListActivity.AccountCameraInfo> cameraList;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {   	
    	ValtaBexApplication.MyLog("e", "mqtt", "NotificationActivity create");
        super.onCreate(savedInstanceState);
		//reset flag
		isStartWithNotification = 0;
		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
		// A pending send-log flag is consumed here and the activity closes without building its
		// UI; the flag is reset first so the next launch opens normally.
		if(SystemParameterUtil.getSendLog(getApplicationContext())==1)
		{
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
		}
		else
		{
        // The window feature must be requested before any setContentView call, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //是否要显示title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);  //应该全屏
        
        setContentView(R.layout.activity_notification);
        // The second layout replaces the first, so every findViewById below resolves against the
        // doorbell layout.
        setContentView(R.layout.activity_notification_doorbell);

		boolean addCount = false;
		// Badger failures are swallowed so an unsupported launcher cannot stop the screen from
		// opening.
		try {
			addCount = ShortcutBadger.applyCount(NotificationActivity.this, 0);
		}catch (Exception e)
		{
		}

		SystemParameterUtil.SetBadgeCount(getApplicationContext(), 0);
		ValtaBexApplication.MyLog("mlog", "myu", "NotificationActivity Badge addCount " + addCount );

		myHandler.sendEmptyMessageDelayed(43564, 1000);

        LinearLayout layoutGroup = (LinearLayout)this.findViewById(R.id.layoutGroup);
        if(ValtaBexApplication.enablePushService==0)
		{
			layoutGroup.setVisibility(View.GONE);
		}
        // open the database, retrying a few times if it is not yet available
        SQLHelper = new dbHelper(this, "db", null, 22);
        try {
        	db = SQLHelper.getWritableDatabase();
		} catch (Exception e) {
		}
		// Up to three further attempts, 50 ms apart on the UI thread, are made if the database
		// could not be opened; db can still be null after all of them.
		if(db==null)
		{
			try {
				Thread.sleep(50);
				db = SQLHelper.getWritableDatabase();
			} catch (Exception e) {
			}
		}
		if(db==null)
		{
			try {
				Thread.sleep(50);
				db = SQLHelper.getWritableDatabase();
			} catch (Exception e) {
			}
		}
		if(db==null)
		{
			try {
				Thread.sleep(50);
				db = SQLHelper.getWritableDatabase();
			} catch (Exception e) {
			}
		}
        
        // These counters are static, so they are reset here to make the first refresh treat the
        // lists as new.
        lastSize=-1;
        lastSizeAlarm=-1;
        lastSizeWarning=-1;
        isChangePosAlarm=0;
        cameraList.clear();
		
        preLast=-1;
        preLastWarning=-1;
    	adapter2 = new NotificatoinItemAdapter2(this,R.layout.notification_list_item,recordNotifications);
    	adapterWarning = new NotificatoinItemAdapterWarning(this,R.layout.notification_list_item,recordWarnings);
        ListView listView=(ListView)findViewById(R.id.ListView01);
        listView.setAdapter(adapter2);
        listView.setOnScrollListener(this);
        ListView listViewWarning=(ListView)findViewById(R.id.ListView02);
        listViewWarning.setAdapter(adapterWarning);
        listViewWarning.setOnScrollListener(this);
        
        if(AccountCameraListActivity.cameraListAll!=null)
        	cameraList.addAll(AccountCameraListActivity.cameraListAll);

		ValtaBexApplication.MyLog("e", "myu", "MQTTService.sInstance"+MQTTService.sInstance);
		if(MQTTService.sInstance!=null)
			MQTTService.sInstance.connect();

		boolean isAlarmMessage = false;
		String tmpTextAll = getIntent().getAction();
		ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService tmpTextAll "  + tmpTextAll);
        // With no intent action, the alarm body saved in preferences is used instead, and it is
        // cleared at once so it is handled only one time.
        if(tmpTextAll == null || tmpTextAll.length() == 0)
		{
			String myNewBody = SystemParameterUtil.getAlarmBody(ValtaBexApplication.mContext);
			ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService myNewBody "  + myNewBody);
			if(myNewBody != null && myNewBody.length() > 0)
			{
				tmpTextAll = myNewBody;
			}
			SystemParameterUtil.setAlarmBody(ValtaBexApplication.mContext, "");
		}

		if(tmpTextAll != null && tmpTextAll.length() > 0)
		{
			ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService AlarmMessage: "  + tmpTextAll);
			isAlarmMessage = true;
		}
		ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService isAlarmMessage "  + isAlarmMessage);
		if(isAlarmMessage == true)
		{
			isStartWithNotification = 1;
			ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService isStartWithNotification " +   isStartWithNotification );
		}

		if (isAlarmMessage==true) {

			// Payload fields are '&'-separated: [0] must be "CameraAlarm", [1] group name, [2]
			// camera ID, [3] alarm time, [4] alarm type; anything shorter than five fields is
			// ignored.
			String[] tmpText = tmpTextAll.split("&");
			ValtaBexApplication.MyLog("e", "myu", "tmpTextAll: " + tmpTextAll);

			if(tmpText.length>=5 && tmpText[0].equals("CameraAlarm"))
			{
				ValtaBexApplication.MyLog("e", "mqtt", "recordCamera: "+tmpText[1]+"  "+tmpText[2]);

				// Detail fields are static and shared, so each one is reset before being filled to
				// keep values from an earlier alarm from leaking into this one.
				NotificationDetailActivity.tmpGPSLocation=null;
				NotificationDetailActivity.sNFlag="";
				for(int myXX=5; myXX<tmpText.length; myXX++)
				{
					String tmpSplit = tmpText[myXX];
					ValtaBexApplication.MyLog("e", "myu", "tmpSplit"+tmpSplit);
					if(tmpSplit.startsWith("n") == true)
					{
						NotificationDetailActivity.sNFlag = tmpSplit;
						break;
					}
				}

				NotificationDetailActivity.tmpGPSLocation=null;
				NotificationDetailActivity.sDetailAll = new String(tmpTextAll);
				NotificationDetailActivity.sGroupName = new String(tmpText[1]);
				NotificationDetailActivity.sCameraID = new String(tmpText[2]);
				NotificationDetailActivity.sAlarmTime = new String(tmpText[3]);
				NotificationDetailActivity.sAlarmType = new String(tmpText[4]);

				NotificationDetailActivity.sCloudStorageFlag="-1";
				NotificationDetailActivity.sProofType.clear();
				NotificationDetailActivity.sProofName.clear();

				// With at least eight fields the layout extends: [5] cloud storage flag, [6] proof
				// count, then count pairs of (type, name) starting at [7]. Example: a count of 2
				// uses [7],[8] and [9],[10], and an optional zone field lands at [11].
				if(tmpText.length>=8)
				{
					NotificationDetailActivity.sCloudStorageFlag = new String(tmpText[5]);
					NotificationDetailActivity.sProofType.clear();
					NotificationDetailActivity.sProofName.clear();
					// A non-numeric count stays 0 and a negative one becomes 0, so no proofs are
					// read. Capping at the field count only bounds the loop; the per-pair index
					// check below still stops early.
					int tmpNumProof = 0;
					try {
						tmpNumProof = Integer.valueOf(tmpText[6]);
					} catch (NumberFormatException e) {
					}
					if(tmpNumProof<0)
					{
						tmpNumProof=0;
					}
					if(tmpNumProof>tmpText.length)
					{
						tmpNumProof=tmpText.length;
					}
					ValtaBexApplication.MyLog("e", "myu", "Num of Proof:"+tmpNumProof);
					boolean isProofCorrect=false;
					if(tmpNumProof>0)
					{
						isProofCorrect=true;
					}
					for(int j=0; j<tmpNumProof; j++)
					{
						// Stops and marks the proofs incorrect once a pair's name index runs past
						// the end, so the read at j*2+8 never overflows the array.
						if(j*2+8>=tmpText.length)
						{
							isProofCorrect=false;
							break;
						}
						// Only names containing "avi" or "jpg" are kept; a pair failing this marks
						// the set incorrect but the loop keeps collecting later valid pairs.
						if(!tmpText[j*2+8].contains("avi") && !tmpText[j*2+8].contains("jpg"))
						{
							isProofCorrect=false;
						}
						else
						{
							NotificationDetailActivity.sProofType.add(tmpText[j*2+7]);
							NotificationDetailActivity.sProofName.add(tmpText[j*2+8]);
						}
					}

					NotificationDetailActivity.sAlarmZone = new String("");
					// The field right after the last proof pair may carry the zone, prefixed with
					// 'z' and stored without that prefix.
					if(tmpText.length>tmpNumProof*2+7)
					{
						String zone = tmpText[tmpNumProof*2+7];
						if(zone.startsWith("z")==true)
						{
							ValtaBexApplication.MyLog("e", "myu", "zone exista: "+zone);
							NotificationDetailActivity.sAlarmZone = new String(zone.substring(1));
						}

						// The 'n' flag search restarts after the proofs, overriding any earlier
						// match found from index 5 on.
						for(int myXX=tmpNumProof*2+7; myXX<tmpText.length; myXX++)
						{
							String tmpSplit = tmpText[myXX];
							ValtaBexApplication.MyLog("e", "myu", "tmpSplit"+tmpSplit);
							if(tmpSplit.startsWith("n") == true)
							{
								NotificationDetailActivity.sNFlag = tmpSplit;
								break;
							}
						}
					}

					ValtaBexApplication.MyLog("e", "myu", "isProofCorrect: "+isProofCorrect);

					// The detail screen opens in both branches; an incorrect proof set only adds a
					// toast first.
					if(isProofCorrect==true)
					{
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), NotificationDetailActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					else
					{
						Toast.makeText(this, R.string.NotRegisterCloud, Toast.LENGTH_SHORT).show();

						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), NotificationDetailActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
				else
				{
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), NotificationDetailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		}
		
        RefreshList(0);
        // Schedules the periodic refresh message handled by myHandler, first run after five
        // seconds.
        myHandler.sendEmptyMessageDelayed(10001, 5000);

		String lastAlarmType = SystemParameterUtil.getLastAlarmType(getApplicationContext());
		SystemParameterUtil.setLastAlarmType(getApplicationContext(), "");
		// A stored last alarm type of "1" opens the warning tab and "2" opens the notification
		// tab; it is cleared so it affects only this launch. Any other value opens the alarm tab.
		if(lastAlarmType.equals("1"))
		{
			OnClickWarningList(null);
		}
		else if(lastAlarmType.equals("2"))
		{
			OnClickNotificationList(null);
		}
		else
		{
			String mySystemMessage = getIntent().getStringExtra("NewSystemMessage");
			ValtaBexApplication.MyLog("mlog", "myu", "NotificationActivity mySystemMessage " +   mySystemMessage );

			if(mySystemMessage != null && mySystemMessage.equals("1"))
			{
				OnClickAlarmList(null);
			}
			else
			{
				OnClickAlarmList(null);
			}
		}
		}
    }

}
