/*
 * Test screen for a camera driver: it creates a CameraDriver, gives it a handler that runs on its
 * own background thread, starts the ValtaBex app context and wires buttons to start detection,
 * disconnect and request a snapshot. The handler turns a message with what 1 into a message 2 five
 * seconds later. Each message 2 sends a heartbeat through the driver and schedules the next one,
 * so heartbeats repeat every five seconds while the activity is not finishing. onPause posts a
 * background notification that opens AccountLoginActivity, and onStart cancels notification 22222.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.ValtaBex.Core.AppContext;
import com.ValtaBex.Core.CameraDetect;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.MediaDataRouter;

public class WeZoomClient extends Activity
{
	static final String LOG_TAG = "WeZoomClient";
	/**
	 * Stays null when the constructor throws, which is why the button handlers check it first.
	 */
	private CameraDriver mCameraDriver = null;
	private MediaDataRouter mMediaData = null;
	private Button mTestButton;
	private Button mTestButton2;
	private Button mTestButton3;
	private Button mTestButton4;
	/**
	 * Built on mHandlerThread's looper, so handleMessage runs on that thread and not on the UI
	 * thread.
	 */
	private CameraMsgHandler	m_EventHandler;
	private HandlerThread       mHandlerThread;
    private NotificationManager mNotificationManager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        ValtaBexApplication.MyLog("e","myu","handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));  				
		// A stored send-log flag of 1 is reset to 0 and the activity closes before any layout,
		// driver or handler thread is set up.
		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1)
		{
			ValtaBexApplication.MyLog("e","myu","handleUncaughtException xxx set to 0"); 
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
		}
		else
		{
			setContentView(R.layout.zoom_main);
			ValtaBexApplication.MyLog("i","WeZoom", "Ivo:WeZoomClient");

			try
			{
				mCameraDriver = new CameraDriver();

			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
			mHandlerThread = new HandlerThread("Message Handler Thread");
			// The handler thread is started before its looper is taken.
			mHandlerThread.start();
			// getLooper waits until the started thread has prepared its looper, and returns null
			// only when the thread is not alive.
			Looper looper = mHandlerThread.getLooper();
			if (looper != null)
				m_EventHandler = new CameraMsgHandler(looper);
			else
				ValtaBexApplication.MyLog("d", LOG_TAG, "Looper is null");
			
			// The driver gets the handler even when it is null because no looper was available.
			mCameraDriver.SetMessageHandler(m_EventHandler);
							
			if (mMediaData != null)
				mMediaData.start();
			
			// Initialize Application's specific context
			AppContext.ValtaBexStartUp();
			
			mTestButton = (Button) findViewById(R.id.Button01);
			
		
			mTestButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
				    // Detection goes through the CameraDetect singleton and does not depend on
				    // mCameraDriver.
				    CameraDetect.getInstance().StartDetect();
				}
			});

			mTestButton2 = (Button) findViewById(R.id.Button02);
			mTestButton2.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (mCameraDriver != null)
					{
					}
				}
			});

			mTestButton3 = (Button) findViewById(R.id.Button03);
			mTestButton3.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (mCameraDriver != null)
						mCameraDriver.DisConnect();
				}
			});
			

			mTestButton4 = (Button) findViewById(R.id.Button04);
			mTestButton4.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (mCameraDriver != null)
						mCameraDriver.RequestSnap();
				}
			});
		}
		
	}
	
	@Override
	public void onStart()
	{
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE); 
        // Runs on every return of this screen to the front, clearing notification 22222 whenever
        // it is showing.
        mNotificationManager.cancel(22222);
        super.onStart();
	}
	
    @Override
    public void onPause() {
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);        
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		// Same check as the settings screen: the notification is posted only when isSystemActivtiy
		// does not recognise the top activity of the most recent task.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if (!ValtaBexApplication.isSystemActivtiy(cn)) {
			CharSequence text = getText(R.string.app_name);

			// Set the icon, scrolling text and timestamp   
			Notification notification = new Notification(R.drawable.icon72, text,
					System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_SOUND;
			Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);   
			NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			
			if ("RalnoRia".equals("AlarmSecur") || "RalnoRia".equals("CloudAlarmCam"))
			{
				NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			}
			else
			{
				NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			}
			NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, NotifyIntent, PendingIntent.FLAG_IMMUTABLE);
			ValtaBexApplication.notifyInBackground(notification, contentIntent);
		}
		super.onPause();
	}

	/**
	 * Message 1 starts the heartbeat cycle and message 2 is the recurring heartbeat; any other
	 * value is ignored.
	 */
	class CameraMsgHandler extends Handler implements Runnable
	{
		public CameraMsgHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void run()
		{
			
		}

		@Override
		public void handleMessage(Message msg)
		{
			ValtaBexApplication.MyLog("e","myu","wezoomclient handleMessage isFinishing"+isFinishing());            				
			// Once the activity is finishing, messages are dropped and no further heartbeat is
			// scheduled, which ends the cycle.
			if (!isFinishing())
			{
				switch (msg.what)
				{
				// Initialize
				case 1:
				{
					// obtainMessage targets this handler, so the delayed message comes back here
					// on the same background thread.
					Message _msg = obtainMessage(2, 0, 0, null);
					sendMessageDelayed(_msg, 5000);
					
				}	
					break;
					
				// Heart beat, repeated every 5 seconds
				case 2:
				{
					// A non-zero result from SendHeartBeat is only logged, and the next beat is
					// scheduled anyway; for example, message 1 at 0 s gives beats at 5, 10, 15 s
					// and onward.
					if (mCameraDriver.SendHeartBeat() != 0)
						ValtaBexApplication.MyLog("d", LOG_TAG, "beat heart fialed.");

					Message _msg = obtainMessage(2, 0, 0, null);
					sendMessageDelayed(_msg, 5000);
				}
					break;
				default:
					break;

				}
			}
		}

	}

}
