/*
 * Shows a camera's advanced settings as a list whose rows open the WiFi, video or record-list
 * screens. Callers set the public static fields (`isLAN`, `mCameraDriver`, `isShare`, `isOpenRec`)
 * before launching it, and a tap copies the driver and flags into the target screen's static
 * fields before starting it. `isLAN` decides both which rows `onCreate` builds and how `onClick`
 * maps a row to a screen, so the two must change together. Results from the WiFi and record
 * screens come back through `onActivityResult`, which may finish this screen and pass 9999 up to
 * its own caller.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ValtaBex.Core.CameraDriver;

import java.util.ArrayList;
import java.util.List;

public class AccountSettingAdvanceActivity extends Activity {

	/**
	 * When 1, the list gets a leading WiFi row and the record list is told it is on LAN; when 0,
	 * every row index is shifted by one in `onClick`.
	 */
	public static int isLAN = 0;

	public static CameraDriver mCameraDriver = null;
	public static VideoForMap.CameraDriverMsgHandler mEventHandler = null;
	public static Handler mEventHandlerLan = null;
	private static boolean isProgress = false;
	/**
	 * Shared counter tagging the current request: replies carry it in `arg2`, and cancelling with
	 * back increments it so late replies stop matching.
	 */
	static int requestSeq = 0;
    public static int isOpenRec=0;
	protected static String isShare="";
	private ProgressDialog progressDialog = null;
	/**
	 * Receives replies on the main thread and ignores them once the activity is finishing.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("mlog", "myu", "handleMessage " + msg.what
					+ " " + msg.arg2 + " " + requestSeq);
			ValtaBexApplication.MyLog("e", "myu",
					"accountsettingadvance handleMessage isFinishing"
							+ AccountSettingAdvanceActivity.this.isFinishing());
			if (AccountSettingAdvanceActivity.this.isFinishing()) {
				return;
			}

			// Stale reply check, e.g. a request sent with seq 3 is dropped if back was pressed and
			// `requestSeq` is now 4.
			if (msg.arg2 != requestSeq)
				return;
			switch (msg.what) {		
			

			}
		}
	};

	/**
	 * Shows a modal spinner while waiting (true) or dismisses it (false).
	 */
	private void setUIToWait(boolean wait) {
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + wait + " "
				+ progressDialog);
		if (wait) {
			// Dismissing first keeps at most one dialog referenced by `progressDialog`.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			ProgressBar progressBar = new ProgressBar(this);
			tmpLayout.addView(progressBar);
			progressDialog = ProgressDialog.show(this, null, null);
			// Replaces the dialog's default title and message layout with a bare spinner.
			progressDialog.setContentView(tmpLayout);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						ValtaBexApplication.MyLog("e", "myu",
								"Cancel Request " + requestSeq);
						// Bumping the sequence here is what makes the handler discard the reply to
						// the request being cancelled.
						requestSeq++;
						progressDialog.dismiss();

						return true;
					}
					return false;
				}
			});

		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	protected void onPause() {
		super.onPause();
		// Hides the spinner while paused; `onResume` shows it again if `isProgress` is set.
		setUIToWait(false);
	}

	public void onResume() {
		super.onResume();
		if (isProgress)
			setUIToWait(true);
	}

	/**
	 * Binds each settings label to a row and wires its tap to the matching screen.
	 */
	class AccountSettingAdvanceListItemAdapter extends ArrayAdapter<String> {

		List<String> tmpList = null;

		public AccountSettingAdvanceListItemAdapter(Context context,
				int resource, List<String> objects) {
			super(context, resource, objects);
			tmpList = objects;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			LayoutInflater mInflater = LayoutInflater.from(getContext());

			View v = convertView;
			// Inflates only when no recycled row is supplied; otherwise the visibility and text
			// below reset the reused row.
			if (v == null)
				v = mInflater.inflate(R.layout.account_setting_advance_item, null);

			ImageView imageIconWifi = (ImageView) v
					.findViewById(R.id.imageView1);
			ImageView imageNoWifi = (ImageView) v.findViewById(R.id.imageView2);
			ImageView imageVideo = (ImageView) v.findViewById(R.id.imageView3);
			ImageView imageRecord = (ImageView) v.findViewById(R.id.imageView4);
		    ImageView imageViewNext = (ImageView) v.findViewById(R.id.imageView1);
		    
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ValtaBexApplication.MyLog("e", "myu",
							"setOnClickListener YYY : " + position);
	 				// Converts the visible row index to a fixed slot: 0 WiFi, 1 video, 2 record
	 				// list.
	 				int positionNew=position;
	 				// without the WiFi entry the list starts at the video settings
	 				if(isLAN==0)positionNew++;
	 				// Example: with `isLAN` 0 the rows are video then record, so tapping row 1
	 				// gives `positionNew` 2 and opens the record list.
	 				if(positionNew==0)
	 				{
	 					AccountSettingWifiActivity.isOpen=1;
	 					AccountSettingWifiActivity.mCameraDriver=mCameraDriver;
	    				Intent intent = new Intent(
								AccountSettingAdvanceActivity.this,
								AccountSettingWifiActivity.class);
	    				// Request code 1 is what `onActivityResult` uses to recognise the WiFi
	    				// screen's result.
	    				startActivityForResult(intent, 1);
	     			}
	 				else if(positionNew==1)
	 				{
	 					AccountSettingVideoActivity.mCameraDriver=mCameraDriver;
	     				Intent intent = new Intent(
								AccountSettingAdvanceActivity.this,
								AccountSettingVideoActivity.class);
	     				startActivity(intent);
	 					
	     			}
	 				else if(positionNew==2)
	 				{
	 					if("RalnoRia".equals("AlarmSecur")||"RalnoRia".equals("CloudAlarmCam"))
	 					{
	 						AccountSettingAdvanceActivity.this.finish();
	 						if(mEventHandler!=null)
	 							mEventHandler.sendEmptyMessage(0x42A4);
	 					}
	 					else{
	 					AccountCameraRecordListActivity.isLAN=isLAN;
	 					AccountCameraRecordListActivity.mCameraDriver=mCameraDriver;
	 					// 0 here opens the list normally; `onCreate` passes 1 when `isOpenRec`
	 					// asks for the list to open at once.
	 					AccountCameraRecordListActivity.isShowOldRecord=0;
	    				Intent intent = new Intent(
								AccountSettingAdvanceActivity.this,
								AccountCameraRecordListActivity.class);
	    				// Request code 2 routes the record list's result to the second branch of
	    				// `onActivityResult`.
	    				startActivityForResult(intent, 2);
	     			}
	 				}
				}
			});

			String itemText = tmpList.get(position);

			TextView textViewName = (TextView) v.findViewById(R.id.textView1);
			TextView textViewDetail = (TextView) v.findViewById(R.id.textView2);
			TextView textViewMask = (TextView) v.findViewById(R.id.textView3);
			CheckBox checkBoxAlarm = (CheckBox) v
					.findViewById(R.id.checkBox1);

			textViewName.setText(tmpList.get(position));

		
			imageViewNext.setVisibility(View.VISIBLE);
			textViewName.setVisibility(View.VISIBLE);

			imageIconWifi.setVisibility(View.VISIBLE);
			imageNoWifi.setVisibility(View.GONE);
			imageVideo.setVisibility(View.GONE);
			imageRecord.setVisibility(View.GONE);
			textViewDetail.setText("");
			// The hint is chosen by comparing the row's displayed text against string resources,
			// so the WiFi row and any unmatched label keep an empty detail.
			if(!textViewName.getText().toString().trim().equals(getString(R.string.WIFI_Settings)))
	    	{
				if(textViewName.getText().toString().trim().equals(getString(R.string.my_video_record)))
				{
	    			textViewDetail.setText(getString(R.string.my_setting_record_hint));
				}
				else if(textViewName.getText().toString().trim().equals(getString(R.string.VIDEO_SETTINGS)))
				{
					textViewDetail.setText(getString(R.string.my_setting_video_hint));
				}
	    	}
			checkBoxAlarm.setVisibility(View.GONE);

			return v;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ValtaBexApplication
				.MyLog("e",
						"myu",
						"handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
		      // A set send-log flag makes this launch only clear the flag and close, without
		      // building any UI.
		      if(SystemParameterUtil.getSendLog(getApplicationContext())==1)
                {
                  ValtaBexApplication.MyLog("e","myu","handleUncaughtException xxx set to 0");
                  SystemParameterUtil.setSendLog(getApplicationContext(),0);
                  finish();
                }
                else
                {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.account_setting);

		// Row order must stay WiFi, video, record to match the slot mapping in `onClick`.
		ArrayList<String> tmpList = new ArrayList<String>();
		// 0
		if ( isLAN==1)
			tmpList.add(getString(R.string.WIFI_Settings));
		//1
		tmpList.add(getString(R.string.VIDEO_SETTINGS));
		//2
		if ("RalnoRia".equals("AlarmSecur")||"RalnoRia".equals("CloudAlarmCam"))
		{
			if(isLAN==0)tmpList.add(getString(R.string.user_manager));
		}
		else 
		if(isShare.length()==0)
			tmpList.add(getString(R.string.my_video_record));
		
		AccountSettingAdvanceListItemAdapter listItemAdapter = new AccountSettingAdvanceListItemAdapter(
				this, R.layout.account_setting_advance_item, tmpList);
		ListView listView = (ListView) this.findViewById(R.id.listView1);
		listView.setAdapter(listItemAdapter);
			
	      // Opens the record list straight away on top of the freshly built settings list.
	      if(isOpenRec==1)
	      {
				AccountCameraRecordListActivity.isLAN=isLAN;
				AccountCameraRecordListActivity.mCameraDriver=mCameraDriver;
				AccountCameraRecordListActivity.isShowOldRecord=1;
				Intent intent = new Intent( this,AccountCameraRecordListActivity.class);
				startActivityForResult(intent, 2);
	
				
	      }
                }
	}

	public void OnClickBack(View v1) {
		this.finish();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ValtaBexApplication.MyLog("e", "myu", "onActivityResult "+requestCode+" "+resultCode);
    	super.onActivityResult(requestCode,resultCode,data);
    	// Request 1 is the WiFi screen: result 9999 is forwarded unchanged and this screen closes.
    	if (requestCode == 1) {
    		
    		if (resultCode == 9999)
    		{
    			ValtaBexApplication.MyLog("e", "myu", "onActivityResult wifi save");
    			setResult(9999);
				finish();
				
			}

		} 
		else if (requestCode == 2) {
			
    		// Request 2 is the record list: 77777 closes without setting a result, while 12345
    		// closes and reports 9999 to the caller.
    		if (resultCode == 77777)
    		{
    			ValtaBexApplication.MyLog("e", "myu", "onActivityResult record play");
				finish();
				
			}
    		else if (resultCode == 12345)
    		{
				setResult(9999);
				finish();
				
			}
    		
		} 
   

	}
	

}
