/*
 * Shows one GPS position on a Google map, and has a worker that fetches a device's GPS history for
 * the last fifteen minutes. The public static tmpGPSLocation is read once the map is ready: a red
 * marker is placed there and the camera zooms to it. The worker tags its reply with requestSeq and
 * posts it to the handler. A Back press in the wait dialog increments requestSeq, so a reply
 * tagged earlier no longer matches. onPause hides the wait dialog and onResume shows it again
 * while isProgress is true.
 */
package my.fun.cam.thinkure;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralnoria.lockclient.MyLockClient;

import java.util.ArrayList;
import java.util.Date;

public class AccountAlarmGPSActivity extends FragmentActivity implements OnMapReadyCallback {

	/**
	 * Message codes: the worker picks the first when stopLoadingDialog is 1 and the second
	 * otherwise.
	 */
	final int MY_MSG_GPS_HISTORY_LOG = 893453412;
	final int MY_MSG_GPS_HISTORY_LOG_N = 88422341;

	/**
	 * Read only in onMapReady; when it is null the map opens with no marker.
	 */
	public static MyLockClient.MyGPSLocation tmpGPSLocation = null;
	/**
	 * Static, so it is shared by every instance; both the worker and the dialog's Back key
	 * increment it, and a message whose arg2 differs from it comes from a superseded request.
	 */
	static int requestSeq = 0;
	
	private GoogleMap mMapViewGoogle = null;
	
    String deviceID = "";
	/**
	 * Static, so it outlives a single activity instance; onResume reopens the wait dialog when it
	 * is true.
	 */
	private static boolean isProgress = false;

	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread
	 * building the activity, and handleMessage runs there.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	        ValtaBexApplication.MyLog("mlog", "myu", "account alarm gps handleMessage "+msg.what+" "+msg.arg2+" "+requestSeq);
	        ValtaBexApplication.MyLog("mlog", "myu", "account alarm gps handleMessage isFinishing"+isFinishing());

			// Messages that arrive after finish() has been called are ignored.
			if ( (isFinishing() == false) && (msg.what == MY_MSG_GPS_HISTORY_LOG) ){
		        if (msg.arg2 != requestSeq){
		        }
			}else if ( (isFinishing() == false) && (msg.what == MY_MSG_GPS_HISTORY_LOG_N) ){
				if (msg.arg2 != requestSeq){
		        }
			}
		}
	};

	private ProgressDialog progressDialog = null;
	/**
	 * With on true, any existing dialog is replaced by a new one that shows only a spinner; with
	 * on false, the current dialog is dismissed.
	 */
	private void setUIToWait(final boolean on) {
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + on + " " + progressDialog);

		if (on) {
			// Dismissing first keeps two wait dialogs from stacking when this is called twice.
			if (progressDialog != null)
				progressDialog.dismiss();

			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));

			progressDialog = ProgressDialog.show(this, null, null);
	
			progressDialog.setContentView(tmpLayout);
	
			// set OnKeyListener
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					boolean ret = false;
					// Checking the repeat count makes a held key cancel only once; returning true
					// consumes the key.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
						requestSeq++;
						progressDialog.dismiss();
						ret = true;
					}
					return ret;
				}
			});
		} else {
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing on pause keeps the dialog from outliving the visible window.
		setUIToWait(false);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (isProgress)
			setUIToWait(true);
		
	}


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        ValtaBexApplication.MyLog("mlog", "myu", "AccountAlarmGPS handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
        // When the send-log parameter is 1, it is reset to 0 and the activity closes before any UI
        // is built.
        if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1){
            ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
            SystemParameterUtil.setSendLog(getApplicationContext(), 0);
        	finish();
        	return;
        }

		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.account_alarm_gps);


	 	SupportMapFragment mapViewGoogle = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapViewGoogle3);
		ValtaBexApplication.MyLog("mlog", "myu", "AccountAlarmGPSActivity ValtaBexApplication.isGoogleAPI "+ValtaBexApplication.isGoogleAPI);
		// The map is requested only when isGoogleAPI is 1; otherwise onMapReady never runs and no
		// marker appears.
		if (ValtaBexApplication.isGoogleAPI == 1) mapViewGoogle.getMapAsync(this);

	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		ValtaBexApplication.MyLog("mlog", "myu", "AccountAlarmGPSActivity onMapReady "+map);
		mMapViewGoogle = map;

		mMapViewGoogle.getUiSettings().setZoomControlsEnabled(true);
				
		ValtaBexApplication.MyLog("mlog", "myu", "AccountAlarmGPSActivity tmpGPSLocation "+tmpGPSLocation );

		if (tmpGPSLocation != null) {
			ValtaBexApplication.MyLog("mlog", "myu", "AccountAlarmGPSActivity tmpGPSLocation pos:"+tmpGPSLocation.latitude+"XXX"+tmpGPSLocation.longitude);
			MarkerOptions mMarkOption  = new MarkerOptions()
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.account_map_red));
			mMarkOption.draggable(false);
			double dLat = tmpGPSLocation.latitude;
			double dLong = tmpGPSLocation.longitude;
			LatLng latlng = new LatLng(dLat,dLong);
			mMarkOption.position(latlng);
			mMapViewGoogle.addMarker(mMarkOption);
			// Centers the camera on the marker at street-level zoom 15.
			mMapViewGoogle.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,15));
		}
	}
	
    public void OnClickBack(View v) {
        finish();
    }
    
	
	void GetGPSHistoryThread_start(final int stopLoadingDialog){
		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
		        Message msg = new Message();
		        // Each run takes a new sequence number and stamps it into arg2, so it can be
		        // matched against later cancels.
		        requestSeq++;
		        msg.arg2 = requestSeq;
		        if (stopLoadingDialog == 1)
			        msg.what = MY_MSG_GPS_HISTORY_LOG;
		        else
			        msg.what = MY_MSG_GPS_HISTORY_LOG_N;
	            int err;
	            
	            Date tmpDateTo = new Date();
	            Date tmpDateFrom = new Date();
	            
	            // 900000 ms is 15 minutes; at 12:00:00 the range requested is 11:45:00 to
	            // 12:00:00.
	            long tmpTime = tmpDateFrom.getTime() - 900000;
            	tmpDateFrom.setTime(tmpTime);

	            ArrayList<MyLockClient.MyGPSLocation> resultList = new ArrayList<MyLockClient.MyGPSLocation>();
	            
	            // Fills resultList and returns an error code, which is passed on in arg1.
	            err = ValtaBexApplication.myLockClient.RequestGetDevGPSHistory(deviceID, tmpDateFrom, tmpDateTo, resultList, -1);

	            // log in again and retry once when the session is rejected
	            if (err == -1002 || err==-11002) {
	            	ValtaBexApplication.myLockClient.RequestLogin(ValtaBexApplication.currentAccount, ValtaBexApplication.currentPassword);
	            	// Waits three seconds for the login before the single retry; an interrupted
	            	// sleep is ignored.
	            	try {Thread.sleep(3000);} catch (Exception ee) {}
	            	err = ValtaBexApplication.myLockClient.RequestGetDevGPSHistory(deviceID, tmpDateFrom, tmpDateTo, resultList, -1);
	            }
	            // The reply carries the error code in arg1, the list in obj and the sequence
	            // number in arg2.
	            msg.arg1 = err;
	            msg.obj = resultList;
		        handler.sendMessage(msg);

			}
		});
        workThread.start();
	}
	

}
