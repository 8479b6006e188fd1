/*
 * Shows a list of door bell notifications for the account passed in the launching intent and opens
 * a detail screen when a ring entry is tapped. RefreshList shows a progress dialog and starts a
 * worker thread that fetches the entries through ValtaBexApplication.mUserSysClient, logging in
 * again when the query reports -113 or -114. The worker posts the result to the handler, which
 * drops replies whose sequence number no longer matches requestSeq and copies the entries into
 * recordDoorBell. The adapter reads recordDoorBell and parses each JSON entry into a title, device
 * id, time and icon.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class AccountDoorBellNotificationList extends Activity{
	
	/**
	 * Message id that ties the worker's reply to the switch branch in handleMessage.
	 */
	private final int MY_MESSAGE_GET_NOTIFICATION_LIST_DOOR_BELL = 435345345;
	/**
	 * Static, so every instance of this screen shares one counter. Each request and each back-key
	 * cancel bumps it, and only a reply carrying the current value is applied.
	 */
	static int requestSeq = 0;
	/**
	 * Raw JSON strings, one per row. The adapter is built on this same list, so clearing and
	 * refilling it and then calling notifyDataSetChanged is all a refresh needs.
	 */
	private ArrayList<String> recordDoorBell = new ArrayList<String>();
	NotificatoinItemAdapterDoorbell adapterDoorbell = null;
	String account              = "";
    String password             = "";
    /**
     * Static flag that a fetch is still running. It is set by RefreshList and cleared only when a
     * matching reply arrives, so onResume can show the dialog again after a pause.
     */
    private static boolean isProgress = false;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can touch the list, the adapter and the dialog.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	ValtaBexApplication.MyLog("mlog", "myu", "handleMessage " + msg.what + " " + msg.arg2 + " " + msg.arg1 + " " + msg.obj + " " + requestSeq);
        	ValtaBexApplication.MyLog("e", "myu", "AccountDoorBellNotification handleMessage isFinishing" + AccountDoorBellNotificationList.this.isFinishing());
        	
            // A reply that arrives after the screen began closing would otherwise update views and
            // a dialog of a dead activity.
            if (AccountDoorBellNotificationList.this.isFinishing()) return;
            // replies to cancelled or superseded requests are ignored
            if (msg.arg2 != requestSeq) return;

            switch (msg.what) {
            case MY_MESSAGE_GET_NOTIFICATION_LIST_DOOR_BELL:
            	// The flag is cleared before the dialog is dismissed, so a later onResume does not
            	// reopen it for a request that has finished.
            	isProgress = false;
            	setUIToWait(false);
                // The worker always sends a list, even an empty one, and arg1 is not checked, so a
                // failed query empties the visible list. Example: result -1 with no entries gives
                // zero rows.
                ArrayList<String> tmpList = (ArrayList<String>) msg.obj;
                if(tmpList != null){
                	ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_NOTIFICATION_LIST_DOOR_BELL tmpList.size()" + tmpList.size());
                	recordDoorBell.clear();
                	recordDoorBell.addAll(tmpList);
                	adapterDoorbell.notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
        }
    };
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
		// When the send-log flag is 1, the flag is reset to 0 and the screen closes without
		// building any UI. Any other value shows the list as usual.
		if(SystemParameterUtil.getSendLog(getApplicationContext()) == 1){
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
		}
		else{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.account_doorbell_notification_list);
		
		// Opening the list counts as reading the notifications, so the launcher badge and the
		// stored badge count are both set to zero. A badge library failure is ignored.
		boolean addCount = false;
		try{
			addCount = ShortcutBadger.applyCount(AccountDoorBellNotificationList.this, 0);
		}
		catch(Exception e){
			
		}
		SystemParameterUtil.SetBadgeCount( getApplicationContext(), 0);
		ValtaBexApplication.MyLog("mlog", "myu", "NotificationActivity Badge addCount " + addCount);
	        // The account and password are reused by every request in the worker and are forwarded
	        // to the detail screen on a tap.
	        Bundle b = getIntent().getExtras();
	        if (b != null) {
	        	account = b.getString("account");
		        password = b.getString("password");
	        } 
	        else {
	        	finish();
            }
	        
	        // Built before RefreshList so the handler's notifyDataSetChanged always has an adapter
	        // to call.
	        adapterDoorbell = new NotificatoinItemAdapterDoorbell(this, R.layout.activity_notification_item_new, recordDoorBell);
	       
	        ListView listView = (ListView) findViewById(R.id.listView1);
	        listView.setAdapter(adapterDoorbell);
	        
	        // Starts the first load. The dialog it opens is replaced, not stacked, when onResume
	        // then calls setUIToWait(true) again.
	        RefreshList();
		}
	}
	
	public void OnClickBack(View view) {
		finish();
	}
	
	/**
	 * Renders one notification per row from the JSON strings in recordDoorBell. It reads that list
	 * directly by position instead of through getItem.
	 */
	class NotificatoinItemAdapterDoorbell extends ArrayAdapter<String> {
	    public NotificatoinItemAdapterDoorbell(Context context, int textViewResourceId, List<String> objects) {
	        super(context, textViewResourceId, objects);
	    }
	    
	    @Override
	    public View getView(final int position, View convertView, final ViewGroup parent) {

	    	ValtaBexApplication.MyLog("e", "myu", "getView " + position);
	        LayoutInflater inflater = LayoutInflater.from(getContext());

	        // A recycled row keeps its old contents, which is why the listener, icons and texts
	        // are all reset below before new data is applied.
	        if (convertView == null)
	            convertView = inflater.inflate(R.layout.activity_notification_item_new, null);
	        
	        // Only ring rows get a click handler, so any listener left on a recycled row must be
	        // removed first.
	        convertView.setOnClickListener(null);
	        
	        ImageView image1 = (ImageView)convertView.findViewById(R.id.imageView1);
	        ImageView image2 = (ImageView)convertView.findViewById(R.id.imageView2);
	        
	        TextView textTop = (TextView)convertView.findViewById(R.id.textView1);
	        TextView textMiddle = (TextView)convertView.findViewById(R.id.textView4);
	        TextView textBottom = (TextView)convertView.findViewById(R.id.textView5);
	        
	        // The icons keep their space in the layout.
	        image1.setVisibility(View.INVISIBLE);
	        image2.setVisibility(View.INVISIBLE);
	        
	        // Rows whose JSON fails to parse, or whose code is not one of the four handled here,
	        // stay blank instead of showing a previous row's data.
	        textTop.setText("");
	        textMiddle.setText("");
	        textBottom.setText("");
	        
	        // The data is nested three levels deep, each level a JSON string inside a string
	        // field. The entry's "msg" holds "_msg_code" and "_msg", and "_msg" holds device_id,
	        // event_time and the other event fields.
	        final String stringJson = recordDoorBell.get(position);
	        ValtaBexApplication.MyLog("mlog", "myu", "stringJson " + position + " " + stringJson);
	        
	        String jsonMsgTop;
			try {
				JSONObject jsonObjectTop =  new JSONObject(stringJson);
				if(jsonObjectTop == null)
					return convertView;
				
				jsonMsgTop = jsonObjectTop.getString("msg");
				if(jsonMsgTop == null)
					return convertView;
				
				JSONObject jsonObject = new JSONObject(jsonMsgTop);
				if(jsonObject == null)
					return convertView;
				
				// Only codes 513 to 516 fill the row. Any other code falls through every branch
				// and leaves the row blank.
				int msgCode = jsonObject.getInt("_msg_code");
				
				if(msgCode == 513){
					String stringMsg = jsonObject.getString("_msg");
					
					JSONObject jsonMsg = new JSONObject(stringMsg);
					
					if(jsonMsg == null)
						return convertView;
					
					final String deviceIDJson =  jsonMsg.getString("device_id");
					ValtaBexApplication.MyLog("mlog", "myu", "stringJson deviceIDJson " + deviceIDJson);
					
					final int eventIDJson = jsonMsg.getInt("event_id");
		        	ValtaBexApplication.MyLog("mlog", "myu", "stringJson eventIDJson " + eventIDJson);
		        	
		        	final int eventCodeJson = jsonMsg.getInt("event_code");
		        	ValtaBexApplication.MyLog("mlog", "myu", "stringJson eventCodeJson " + eventCodeJson);
		        	
		        	textMiddle.setText(deviceIDJson);
		        	
		        	final Long timeJson = jsonMsg.getLong("event_time");
	        		ValtaBexApplication.MyLog("mlog", "myu", "stringJson timeJson " + timeJson);
	        		// event_time is read as epoch milliseconds and formatted in the device's
	        		// default time zone and locale.
	        		Timestamp timestamp = new Timestamp(timeJson);
	        		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        		String str = df.format(timestamp);
	        		textBottom.setText(str);
	        	
	        		final String stringEventContent = jsonMsg.getString("event_content");
		        	
		        	final JSONObject jsonEventContent = new JSONObject(stringEventContent);
					if(jsonEventContent == null)
						return convertView;
					
					String dataJson = jsonEventContent.getString("data");
					ValtaBexApplication.MyLog("mlog", "myu", "stringJson x dataJson " + dataJson);
					
					// RING is tested before HANG, so data containing both words is shown as a
					// call. Data containing neither is shown as received.
					if(dataJson.contains("RING")){
						ValtaBexApplication.MyLog("mlog", "myu", "stringJson dataJson RING");
						textTop.setText(R.string.my_doorbell_call);
						image2.setVisibility(View.VISIBLE);
						image2.setImageResource(R.drawable.account_new_call_notify);
						// The final copies are captured by the click listener below, which runs
						// later and sends them as string extras.
						final String device_id = new String(deviceIDJson);
						final String event_id = new String("" + eventIDJson);
						final String event_code = new String(""+eventCodeJson);
						final String event_ts = new String("" + timeJson);
						
						// Tapping a ring row opens the detail screen with the credentials and the
						// event's device id, event id, code and time, all as strings.
						convertView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ValtaBexApplication.MyLog("mlog", "myu", "RING onClick");
								Intent i = new Intent(AccountDoorBellNotificationList.this, AccountNotificationDoorBell.class);
								Bundle bundle = new Bundle();
								bundle.putString("account", account);
								bundle.putString("password", password);
								bundle.putString("device_id", device_id);
								bundle.putString("event_id", event_id);
								bundle.putString("event_code", event_code);
								bundle.putString("event_ts", event_ts);
								bundle.putString("stringType", getString(R.string.my_doorbell_call));
								i.putExtras(bundle);
								startActivity(i);
							}
						});
					}
					else if(dataJson.contains("HANG")){
						ValtaBexApplication.MyLog("mlog", "myu", "stringJson dataJson HANG");
						textTop.setText(R.string.my_new_call_hang_notifiy);
						image2.setVisibility(View.VISIBLE);
						image2.setImageResource(R.drawable.account_new_call_end_notify);
					}
					else{
						ValtaBexApplication.MyLog("mlog", "myu", "stringJson dataJson RECEIVED");
						textTop.setText(R.string.my_new_call_recv_notifiy);
						image2.setVisibility(View.VISIBLE);
						image2.setImageResource(R.drawable.account_new_call__recv_notify);
					}
				}
				else if(msgCode == 514){
					// The title and icon are set before the inner JSON is parsed, so a parse
					// failure still shows them, with empty device and time fields.
					textTop.setText(R.string.my_new_call_hang_notifiy);
					image2.setVisibility(View.VISIBLE);
					image2.setImageResource(R.drawable.account_new_call_end_notify);
					
					String stringMsg = jsonObject.getString("_msg");
					
					JSONObject jsonMsg = new JSONObject(stringMsg);
					
					if(jsonMsg == null)
						return convertView;
					
					String deviceIDJson =  jsonMsg.getString("device_id");
					ValtaBexApplication.MyLog("mlog", "myu", "stringJson deviceIDJson " + deviceIDJson);
					
					textMiddle.setText(deviceIDJson);
		        	Long timeJson = jsonMsg.getLong("event_time");
	        		ValtaBexApplication.MyLog("mlog", "myu", "stringJson timeJson " + timeJson);
	        		Timestamp timestamp = new Timestamp(timeJson);
	        		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        		String str = df.format(timestamp);
	        		textBottom.setText(str);
				}
				else if(msgCode == 515){
					textTop.setText(R.string.my_new_call_notrecv_notifiy);
					image2.setVisibility(View.VISIBLE);
					image2.setImageResource(R.drawable.account_new_call_notrecv_notify);
					
					String stringMsg = jsonObject.getString("_msg");
					
					JSONObject jsonMsg = new JSONObject(stringMsg);
					
					if(jsonMsg == null)
						return convertView;
					
					String deviceIDJson =  jsonMsg.getString("device_id");
					ValtaBexApplication.MyLog("mlog", "myu", "stringJson deviceIDJson " + deviceIDJson);
					
					textMiddle.setText(deviceIDJson);
		        	Long timeJson = jsonMsg.getLong("event_time");
	        		ValtaBexApplication.MyLog("mlog", "myu", "stringJson timeJson " + timeJson);
	        		Timestamp timestamp = new Timestamp(timeJson);
	        		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        		String str = df.format(timestamp);
	        		textBottom.setText(str);
				}
				else if(msgCode == 516){
					textTop.setText(R.string.my_new_call_recv_notifiy);
					image2.setVisibility(View.VISIBLE);
					image2.setImageResource(R.drawable.account_new_call__recv_notify);
					
					String stringMsg = jsonObject.getString("_msg");
					
					JSONObject jsonMsg = new JSONObject(stringMsg);
					
					if(jsonMsg == null)
						return convertView;
					
					String deviceIDJson =  jsonMsg.getString("device_id");
					ValtaBexApplication.MyLog("mlog", "myu", "stringJson deviceIDJson " + deviceIDJson);
					
					textMiddle.setText(deviceIDJson);
		        	Long timeJson = jsonMsg.getLong("event_time");
	        		ValtaBexApplication.MyLog("mlog", "myu", "stringJson timeJson " + timeJson);
	        		Timestamp timestamp = new Timestamp(timeJson);
	        		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        		String str = df.format(timestamp);
	        		textBottom.setText(str);
				}
			} catch (Exception e) {
				ValtaBexApplication.MyLog("mlog", "myu", "stringJson exception: " + Log.getStackTraceString(e));
			}

	        return convertView;
	    }
	}
	private ProgressDialog progressDialog = null;
    /**
     * Shows or hides a modal dialog that holds only a spinner. Passing true replaces any dialog
     * already showing, and passing false just dismisses it.
     */
    private void setUIToWait(boolean wait) {
        ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + wait + " " + progressDialog);
        if (wait == true) {
        	// Dismissing first keeps repeated calls, such as from onCreate and then onResume, from
        	// leaving an orphaned dialog on screen.
        	if(progressDialog != null){
        		progressDialog.dismiss();
        	}
            LinearLayout tmpLayout = new LinearLayout(AccountDoorBellNotificationList.this);
            tmpLayout.setOrientation(LinearLayout.VERTICAL);
            tmpLayout.addView(new ProgressBar(AccountDoorBellNotificationList.this));
            progressDialog = ProgressDialog.show(AccountDoorBellNotificationList.this, null, null);
            progressDialog.setContentView(tmpLayout);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        // The first back press cancels by bumping requestSeq. Example: the worker
                        // sent arg2 = 1, back makes requestSeq 2, and the handler drops that
                        // reply. Auto-repeat events are passed on unhandled.
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                        	 ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
                            requestSeq++;
                            progressDialog.dismiss();
                            return true;
                        }
                        return false;
                    }
            });
        }
        else {
        	if(progressDialog != null)
        		progressDialog.dismiss();
        }
    }
    
    @Override
    protected void onPause() {
        // The dialog is dismissed when the screen leaves the foreground, while isProgress still
        // remembers that a fetch is pending.
        super.onPause();
        setUIToWait(false);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Restores the spinner for a fetch that was still running when the screen was paused.
    	if(isProgress == true){
    		setUIToWait(true);
    	}
    }
	/**
	 * Marks a fetch as running, shows the dialog and does the network work off the main thread.
	 * Its only output is one message to the handler.
	 */
	public void RefreshList() {
		isProgress = true;
		setUIToWait(true);
		Thread workThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				
				// The sequence is taken on the worker thread and carried in arg2. A later request
				// or a cancel changes requestSeq, and this reply is then ignored.
				requestSeq++;
				msg.arg2 = requestSeq;
				ArrayList<String> listTmp = new ArrayList<String>();
				
				int retValue;
				
				ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
				
				int offsetAlarm = 0;
	            int pageSizeAlarm = 5;
	            int filter = 3;
	            ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM " + "get " + offsetAlarm + " " + pageSizeAlarm + " " + filter);
	            // Fills listTmp with the entries and returns a status code. The values logged just
	            // above are not the ones passed in this call.
	            retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification2(0, 30, 4, null, null, listTmp);
	            ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM ret " + retValue);
	            
	            // session invalid or already present on the server: log in again and retry
	            while(retValue == -113 || retValue == -114){
					ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
					retValue = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password, 
							ValtaBexApplication.getLocaldeviceId(getApplicationContext()), 
							SystemParameterUtil.getCountry(getApplicationContext())).getResult();
					// Only a successful login (0) repeats the query. Any other login result leaves
					// the loop, unless the result is itself -113 or -114.
					if (retValue == 0) {
						retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification2(0, 30, 4, null, null, listTmp);
					}
				}
	            
				// The final status goes in arg1 and the list in obj, which the handler copies into
				// recordDoorBell.
				msg.what = MY_MESSAGE_GET_NOTIFICATION_LIST_DOOR_BELL;
				msg.arg1 = retValue;
				msg.obj = listTmp;
				
				handler.sendMessage(msg);
			}
		});
	
		workThread.start();
	}
}
