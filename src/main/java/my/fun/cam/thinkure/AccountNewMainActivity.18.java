package my.fun.cam.thinkure;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.ralnoria.lockclient.MyLockClient;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class AccountNewMainActivity extends Activity {

	/**
	 * Pairs a device ID with a snapshot image; the ID starts as an empty string rather than null.
	 */
	public class MyDeviceSnap {
		public BitmapDrawable  tmpSnap 	= null;
		public String           deviceID = "";
	}
	
	public class MyModuleExcpetion {
		public long 			moduleID = 0;
		public int 				exception = 0;	
	}

	public static class AccountCameraChecking {
		public String  		 	id;
		public int 			    countChecking;
		public int				statusChecking;
		public int				isAgain;
	}

	/**
	 * Holds lock info together with its module ID, which is -1 until it is set.
	 */
	class MyLockBaseInfo_n 
	{
		MyLockClient.MyLockBaseInfo info = null;
		Long moduleID = -1L;
	}
	
	// Renders doorbell call records (JSON strings) as notification list items.
	class NotificatoinItemAdapterDoorbell extends ArrayAdapter<String> {

		public NotificatoinItemAdapterDoorbell(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
		} 

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Logs once per row on every redraw, so scrolling a long list writes many lines.
			ValtaBexApplication.MyLog("e", "myu", "getView " + position);
			LayoutInflater inflater = LayoutInflater.from(getContext());

			if(convertView==null) {
				convertView = inflater.inflate(R.layout.activity_notification_item_new, null);
			}

			// A recycled row may still carry the click listener of a RING record; clearing it
			// first keeps other rows from inheriting it.
			convertView.setOnClickListener(null);
			

			ImageView imageViewNotificatinoItemIcon_13 = (ImageView) convertView.findViewById(R.id.imageView1);
			ImageView imageViewNotificatinoItemIcon_131 = (ImageView) convertView.findViewById(R.id.imageView2);

			TextView textViewNotificatinoItemTitle_13 = (TextView) convertView.findViewById(R.id.textView1);
			TextView textViewNotificatinoItemContent_13 = (TextView) convertView.findViewById(R.id.textView4);
			TextView textViewNotificatinoItemDateTime_13 = (TextView) convertView.findViewById(R.id.textView5);

			// Every field is reset before parsing because rows are reused; a record that fails to
			// parse or has an unknown code then shows as a blank row instead of stale data.
			imageViewNotificatinoItemIcon_13.setVisibility(View.INVISIBLE);
			imageViewNotificatinoItemIcon_131.setVisibility(View.INVISIBLE);

			textViewNotificatinoItemTitle_13.setText("");
			textViewNotificatinoItemContent_13.setText("");
			textViewNotificatinoItemDateTime_13.setText("");
			
			// Reads from recordDoorBell, not from the adapter's own list, so the two must hold the
			// same entries in the same order or position will index the wrong record or run past
			// the end.
			String stringJson = recordDoorBell.get(position);
			ValtaBexApplication.MyLog( "mlog", "myu", "stringJson " + position  + " "+ stringJson );		
			try {

				// Each record is JSON nested as strings: the top object's "msg" is itself JSON,
				// whose "_msg" is again JSON, and for code 513 "event_content" is a fourth level.
				// Any missing key or bad string throws and lands in the catch below.
				JSONObject jsonObjectTop = new JSONObject(stringJson);
				String jsonMsgTop=null;
				
				if (jsonObjectTop != null)
				{ 
					jsonMsgTop = jsonObjectTop.getString("msg");
					if (jsonMsgTop != null)
					{
						JSONObject jsonObject = new JSONObject(jsonMsgTop);
						if(jsonObject != null){

							// 513: call event, 514: hung up, 515: not answered, 516: answered
							int msgCode = jsonObject.getInt("_msg_code");
							// Only code 513 reads event_id and event_code and decides the title
							// from the event data; codes 514 to 516 set a fixed title and icon
							// before parsing, so they keep it even if "_msg" is bad.
							if (msgCode == 513)
							{
								String stringMsg = jsonObject.getString("_msg");
								JSONObject jsonMsg = new JSONObject(stringMsg);
								if (jsonMsg != null)
								{
									String deviceIDJson = jsonMsg.getString("device_id");
									ValtaBexApplication.MyLog( "mlog", "myu", "stringJson deviceIDJson " + deviceIDJson );	
									int eventIDJson = jsonMsg.getInt("event_id");
									ValtaBexApplication.MyLog( "mlog", "myu", "stringJson eventIDJson " + eventIDJson );		
									int eventCodeJson = jsonMsg.getInt("event_code");
									ValtaBexApplication.MyLog( "mlog", "myu", "stringJson eventCodeJson " + eventCodeJson );		
									textViewNotificatinoItemContent_13.setText(deviceIDJson);

									// event_time is read as epoch milliseconds because Timestamp
									// takes milliseconds; a value in seconds, such as 1700000000,
									// would show a date in January 1970.
									Long timeJson = jsonMsg.getLong("event_time");
									ValtaBexApplication.MyLog( "mlog", "myu", "stringJson timeJson " + timeJson );		
									Timestamp timestamp = new Timestamp(timeJson);
									// The format uses the device's default time zone and locale,
									// so the same record can show different times on different
									// phones.
									SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									String str = df.format(timestamp);

									textViewNotificatinoItemDateTime_13.setText(str);

									String stringEventContent = jsonMsg.getString("event_content");
									JSONObject jsonEventContent = new JSONObject(stringEventContent);

									if (jsonEventContent!=null)
									{
										String dataJson = jsonEventContent.getString("data");
										ValtaBexApplication.MyLog( "mlog", "myu", "stringJson x dataJson " + dataJson );		
										// "RING" is checked before "HANG", so data containing both
										// counts as a call. Anything that holds neither, including
										// an empty string, is shown as received.
										if (dataJson.contains("RING"))
										{  
											ValtaBexApplication.MyLog( "mlog", "myu", "stringJson dataJson RING");

											textViewNotificatinoItemTitle_13.setText(R.string.my_doorbell_call);
											imageViewNotificatinoItemIcon_131.setVisibility(View.VISIBLE);				
											imageViewNotificatinoItemIcon_131.setImageResource(R.drawable.account_new_call_notify);	


											// These strings and the listener below are set up only
											// for RING rows; the listener does nothing yet, but it
											// makes the row clickable.
											String index = ""+eventIDJson;
											String callType = ""+ eventCodeJson;
											String doorCallTime = ""+timeJson;

											convertView.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
												}
											});
										}
										else if (dataJson.contains("HANG"))
										{
											ValtaBexApplication.MyLog( "mlog", "myu", "stringJson dataJson HANG");
											textViewNotificatinoItemTitle_13.setText(R.string.my_new_call_hang_notifiy);
											imageViewNotificatinoItemIcon_131.setVisibility(View.VISIBLE);
											imageViewNotificatinoItemIcon_131.setImageResource(R.drawable.account_new_call_end_notify);	
										}
										else
										{
											ValtaBexApplication.MyLog( "mlog", "myu", "stringJson dataJson RECEIVED");
											textViewNotificatinoItemTitle_13.setText(R.string.my_new_call_recv_notifiy);
											imageViewNotificatinoItemIcon_131.setVisibility(View.VISIBLE);
											imageViewNotificatinoItemIcon_131.setImageResource(R.drawable.account_new_call__recv_notify);	
										}
									}
								}
							}
							else if (msgCode == 514)
							{
								textViewNotificatinoItemTitle_13.setText(R.string.my_new_call_hang_notifiy);
								imageViewNotificatinoItemIcon_131.setVisibility(View.VISIBLE);
								imageViewNotificatinoItemIcon_131.setImageResource(R.drawable.account_new_call_end_notify);			

								String stringMsg = jsonObject.getString("_msg");
								JSONObject jsonMsg = new JSONObject(stringMsg);
								if (jsonMsg != null)
								{
									String deviceIDJson = jsonMsg.getString("device_id");
									ValtaBexApplication.MyLog( "mlog", "myu", "stringJson deviceIDJson " + deviceIDJson );		
									textViewNotificatinoItemContent_13.setText(deviceIDJson);

									Long timeJson = jsonMsg.getLong("event_time");
									ValtaBexApplication.MyLog( "mlog", "myu", "stringJson timeJson " + timeJson );		
									Timestamp timestamp = new Timestamp(timeJson);
									SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									String str = df.format(timestamp);

									textViewNotificatinoItemDateTime_13.setText(str);
								}

							}
							else if (msgCode == 515)
							{
								textViewNotificatinoItemTitle_13.setText(R.string.my_new_call_notrecv_notifiy);
								imageViewNotificatinoItemIcon_131.setVisibility(View.VISIBLE);
								imageViewNotificatinoItemIcon_131.setImageResource(R.drawable.account_new_call_notrecv_notify);			

								String stringMsg = jsonObject.getString("_msg");
								JSONObject jsonMsg = new JSONObject(stringMsg);
								if (jsonMsg != null)
								{
									String deviceIDJson = jsonMsg.getString("device_id");
									ValtaBexApplication.MyLog( "mlog", "myu", "stringJson deviceIDJson " + deviceIDJson );		
									textViewNotificatinoItemContent_13.setText(deviceIDJson);

									Long timeJson = jsonMsg.getLong("event_time");
									ValtaBexApplication.MyLog( "mlog", "myu", "stringJson timeJson " + timeJson );		
									Timestamp timestamp = new Timestamp(timeJson);
									SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									String str = df.format(timestamp);

									textViewNotificatinoItemDateTime_13.setText(str);
								}

							}
							else if (msgCode == 516)
							{
								textViewNotificatinoItemTitle_13.setText(R.string.my_new_call_recv_notifiy);
								imageViewNotificatinoItemIcon_131.setVisibility(View.VISIBLE);
								imageViewNotificatinoItemIcon_131.setImageResource(R.drawable.account_new_call__recv_notify);			

								String stringMsg = jsonObject.getString("_msg");
								JSONObject jsonMsg = new JSONObject(stringMsg);
								if (jsonMsg != null)
								{
									String deviceIDJson = jsonMsg.getString("device_id");
									ValtaBexApplication.MyLog( "mlog", "myu", "stringJson deviceIDJson " + deviceIDJson );		
									textViewNotificatinoItemContent_13.setText(deviceIDJson);

									Long timeJson = jsonMsg.getLong("event_time");
									ValtaBexApplication.MyLog( "mlog", "myu", "stringJson timeJson " + timeJson );		
									Timestamp timestamp = new Timestamp(timeJson);
									SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									String str = df.format(timestamp);

									textViewNotificatinoItemDateTime_13.setText(str);
								}
							}
						}     


					}
				}

			} catch (Exception e) {
				ValtaBexApplication.MyLog( "mlog", "myu", "stringJson exception: " + Log.getStackTraceString(e) );		
			}

			return convertView;
		}
	}
	
	/**
	 * Doorbell records as raw JSON strings, in display order; the adapter reads rows from here by
	 * position.
	 */
	private ArrayList<String>						recordDoorBell;
	
}
