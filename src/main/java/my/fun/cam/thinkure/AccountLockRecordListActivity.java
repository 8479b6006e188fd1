/*
 * Loads a lock module's records from the lock client and shows them as three tabbed lists: open,
 * alarm and operation. Each tab click restyles the buttons, raises a wait dialog and starts a
 * thread. The thread bumps the static requestSeq, asks the client for records, then posts the
 * list, the return code and the sequence number to the handler. The handler accepts a reply only
 * while the screen is not finishing and its arg2 equals requestSeq. On code 0 it rebuilds that
 * tab's backing list, refreshes the adapter and shows only that ListView; otherwise it shows an
 * error dialog. Three inner adapters draw rows in one shared item layout, each wrapping a client
 * record in a small holder class.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.lockclient.MyLockClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AccountLockRecordListActivity extends Activity {

	/**
	 * The "what" codes that route each worker reply to its case in handleMessage; they only need
	 * to differ from one another.
	 */
	static final int MY_MESSAGE_GET_LIST_LOCK_OPEN = 183945342;
	static final int MY_MESSAGE_GET_LIST_LOCK_ALARM = 54643234;
	static final int MY_MESSAGE_GET_LIST_LOCK_OPERATION = 183945366;
	/**
	 * Filled from the starting intent's extras. deviceID and moduleID go into every client
	 * request, and moduleName prefixes the second line of every row.
	 */
	String account = "";
	String password = "";
	String deviceID = "";
	Long moduleID = -1L;
	String moduleName = "";

	
	/**
	 * Tab buttons; each tab click underlines only the button of the chosen tab.
	 */
	Button buttonRecordOpen = null;
	Button buttonRecordAlarm = null;
	Button buttonRecordOperation = null;
	
	/**
	 * Backing lists handed to the adapters by reference, so when handleMessage clears and refills
	 * one and then calls notifyDataSetChanged, its ListView shows the new rows.
	 */
	ArrayList<MyLockRecord_open> listDisplay_open = new ArrayList<MyLockRecord_open>();
	ArrayList<MyLockRecord_alarm> listDisplay_alarm = new ArrayList<MyLockRecord_alarm>();
	ArrayList<MyLockRecord_operation> listDisplay_operation = new ArrayList<MyLockRecord_operation>();
	

	/**
	 * All three start hidden; after a successful load exactly one is VISIBLE and the other two are
	 * GONE.
	 */
	ListView listLockOpen = null;
	ListView listLockAlarm = null;
	ListView listLockOperation = null;
	AccountLockRecordListItemAdapter adapterListOpen = null;
	AccountLockRecordListItemAdapter_alarm adapterListAlarm = null;
	AccountLockRecordListItemAdapter_operation adapterListOperation = null;

	

	/**
	 * Static, so it holds across instances of this screen. It is set before each request and
	 * cleared when a matching reply arrives or the wait is cancelled with Back, and onResume reads
	 * it to bring the wait dialog back.
	 */
	private static boolean isProgress = false;

	/**
	 * The one wait dialog this instance tracks; setUIToWait(true) dismisses it before replacing
	 * it.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Stamped into each reply's arg2 and compared in handleMessage. Example: a worker raises it to
	 * 1 and tags its reply 1. If Back is pressed first, it becomes 2, so the late reply tagged 1
	 * is dropped.
	 */
	static int requestSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValtaBexApplication.MyLog("e", "myu",
				"handleUncaughtException onCreate xxx"
						+ SystemParameterUtil
								.getSendLog(getApplicationContext()));
		// When the send-log setting reads 1, it is reset to 0 and the screen closes at once,
		// before any view or adapter is built.
		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1) {
			ValtaBexApplication
					.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();

		} else {
			// requestWindowFeature must run before setContentView, or Android throws, so the
			// window setup comes first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			setContentView(R.layout.account_lock_record_list);

			this.buttonRecordOpen =(Button)this.findViewById(R.id.button2);
			this.buttonRecordAlarm =(Button)this.findViewById(R.id.Button02);
			this.buttonRecordOperation =(Button)this.findViewById(R.id.button3);
			// The screen must be started with extras; a null bundle would make the getString calls
			// below throw.
			Bundle b = this.getIntent().getExtras();
	        
	        
	        this.account = b.getString("account");
			this.password = b.getString("password");
			this.deviceID = b.getString("deviceID");
			// Bundle.getLong returns 0 when the key is absent, so the field's -1 default is
			// replaced even then.
			this.moduleID = b.getLong("moduleID");
			this.moduleName = b.getString("moduleName");
			ValtaBexApplication.MyLog("mlog", "myu", "AccountLockRecordListActivity moduleName "+this.moduleName);
			
			this.listLockOpen = (ListView)this.findViewById(R.id.listLockOpen);
			this.listLockAlarm = (ListView)this.findViewById(R.id.listLockAlarm);
			this.listLockOperation = (ListView)this.findViewById(R.id.listLockOperation);
			
			// Hidden until the first successful reply picks which list to show.
			this.listLockOpen.setVisibility(View.GONE);
			this.listLockAlarm.setVisibility(View.GONE);
			this.listLockOperation.setVisibility(View.GONE);
			// Each adapter wraps its backing list, so the list and adapter must stay paired for
			// notifyDataSetChanged to reach the view.
			this.adapterListOpen = new AccountLockRecordListItemAdapter(AccountLockRecordListActivity.this,
					R.layout.account_camera_record_listitem, listDisplay_open);

			this.listLockOpen.setAdapter(this.adapterListOpen);
			
			this.adapterListAlarm = new AccountLockRecordListItemAdapter_alarm(AccountLockRecordListActivity.this,
					R.layout.account_camera_record_listitem, listDisplay_alarm);

			this.listLockAlarm.setAdapter(this.adapterListAlarm);
						
			this.adapterListOperation = new AccountLockRecordListItemAdapter_operation(AccountLockRecordListActivity.this,
					R.layout.account_camera_record_listitem, listDisplay_operation);

			this.listLockOperation.setAdapter(this.adapterListOperation);
			
			// Loads the open-records tab on entry; the view argument is not read, so null is fine.
			this.OnClickOpenLockList(null);

		}

	}

	/**
	 * With true, replaces any current wait dialog with a fresh spinner-only one whose Back key
	 * cancels the request. With false, it only dismisses the dialog and leaves isProgress alone,
	 * so onResume can still restore it.
	 */
	private void setUIToWait(boolean wait) {
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + wait + " "
				+ this.progressDialog);
		if (wait) {

			// Dismissed first so an older dialog is not left on screen once the field points at
			// the new one.
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}
			LinearLayout tmpLayout = new LinearLayout(this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			tmpLayout.addView(new ProgressBar(this));
			// show() is given no title or message, and setContentView then swaps its content for
			// the bare spinner layout.
			this.progressDialog = ProgressDialog.show(this, null, null);
			this.progressDialog.setContentView(tmpLayout);
			this.progressDialog
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface arg0, int keyCode,
								KeyEvent event) {
							// Only the first Back event cancels; key repeats and other keys return
							// false and get the dialog's default handling.
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getRepeatCount() == 0) {

								// Bumping the sequence makes the pending response be ignored
								ValtaBexApplication.MyLog("e", "myu",
										"Cancel Request" + " " + requestSeq);
								// The counter moves and the progress flag clears; the worker thread
								// keeps running, and its reply is discarded in handleMessage
								// because its arg2 no longer matches.
								requestSeq++;
								isProgress = false;
								// Reads the field at key time, which is the dialog this listener
								// was set on unless a newer one has replaced it.
								progressDialog.dismiss();
								return true;
							}
							return false;
						}
					});

		} else {
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}

		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Dismisses the dialog so it does not outlive the paused window; isProgress is kept, so
		// onResume can bring it back.
		setUIToWait(false);
	}

	@Override
	public void onResume() {
		super.onResume();

		// True only while a request issued by a tab click has had no matching reply and Back has
		// not been pressed.
		if (isProgress) {
			this.setUIToWait(true);
		}

	}

	public void OnClickBack(View view) {
		// A reply that arrives after this is dropped by handleMessage, because isFinishing() is
		// then true.
		this.finish();
	}
	
	public void OnClickOpenLockList(View view) {
		
		// Colors are set black and then white, so all three buttons end up white; the underline
		// alone marks the chosen tab.
		this.buttonRecordOpen.setTextColor(Color.BLACK);
		this.buttonRecordAlarm.setTextColor(Color.BLACK);
		this.buttonRecordOperation.setTextColor(Color.BLACK);
		// Paint.setFlags replaces the whole flag set, so the chosen button keeps only the
		// underline flag and the others have none.
		this.buttonRecordOpen.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		this.buttonRecordAlarm.getPaint().setFlags(0);
		this.buttonRecordOperation.getPaint().setFlags(0);
		this.buttonRecordOpen.setTextColor(Color.WHITE);
		this.buttonRecordAlarm.setTextColor(Color.WHITE);
		this.buttonRecordOperation.setTextColor(Color.WHITE);
		
		
		// Set before the dialog shows, so a pause before the reply still lets onResume restore the
		// wait.
		AccountLockRecordListActivity.isProgress = true;

		this.setUIToWait(true);
		Thread workThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();

				// The increment runs on the worker thread, so this request is tagged with
				// requestSeq's value right after this step.
				AccountLockRecordListActivity.requestSeq++;
				msg.arg2 = AccountLockRecordListActivity.requestSeq;
				int retValue = 0;
				ArrayList<MyLockClient.MyLockEvent> tmpList = new ArrayList<MyLockClient.MyLockEvent>();
				// Asks for events in the code list "0;1" with the arguments 1 and 30, filling
				// tmpList. The return value goes in arg1, where handleMessage treats 0 as success.
				retValue = ValtaBexApplication.myLockClient.RequestGetLockEventRecord(deviceID, moduleID, "0;1",1,30,tmpList);
				msg.what = AccountLockRecordListActivity.MY_MESSAGE_GET_LIST_LOCK_OPEN;
				msg.obj = tmpList;
				msg.arg1 = retValue;
				// The handler was created on the main thread with the no-argument constructor, so
				// handleMessage runs there and may touch views.
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}

	/**
	 * Same flow as the open tab, but it calls the alarm-record request, which takes no code list,
	 * and replies with the alarm "what" code.
	 */
	public void OnClickLockAlarmRecord(View view) {
		this.buttonRecordOpen.setTextColor(Color.BLACK);
		this.buttonRecordAlarm.setTextColor(Color.BLACK);
		this.buttonRecordOperation.setTextColor(Color.BLACK);
		this.buttonRecordOpen.getPaint().setFlags(0);
		this.buttonRecordAlarm.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		this.buttonRecordOperation.getPaint().setFlags(0);
		this.buttonRecordOpen.setTextColor(Color.WHITE);
		this.buttonRecordAlarm.setTextColor(Color.WHITE);
		this.buttonRecordOperation.setTextColor(Color.WHITE);
		
		AccountLockRecordListActivity.isProgress = true;

		this.setUIToWait(true);
		Thread workThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();

				AccountLockRecordListActivity.requestSeq++;
				msg.arg2 = AccountLockRecordListActivity.requestSeq;
				int retValue = 0;
				ArrayList<MyLockClient.MyLockAlarm> tmpList = new ArrayList<MyLockClient.MyLockAlarm>();
				
				retValue = ValtaBexApplication.myLockClient.RequestGetLockAlarmRecord(deviceID, moduleID, 1,30,tmpList);
				msg.what = AccountLockRecordListActivity.MY_MESSAGE_GET_LIST_LOCK_ALARM;
				msg.obj = tmpList;
				msg.arg1 = retValue;
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}

	public void OnClickLockOperationRecord(View view) {
		
		this.buttonRecordOpen.setTextColor(Color.BLACK);
		this.buttonRecordAlarm.setTextColor(Color.BLACK);
		this.buttonRecordOperation.setTextColor(Color.BLACK);
		this.buttonRecordOpen.getPaint().setFlags(0);
		this.buttonRecordAlarm.getPaint().setFlags(0);
		this.buttonRecordOperation.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		this.buttonRecordOpen.setTextColor(Color.WHITE);
		this.buttonRecordAlarm.setTextColor(Color.WHITE);
		this.buttonRecordOperation.setTextColor(Color.WHITE);		
		
		
		AccountLockRecordListActivity.isProgress = true;

		this.setUIToWait(true);
		Thread workThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();

				AccountLockRecordListActivity.requestSeq++;
				msg.arg2 = AccountLockRecordListActivity.requestSeq;
				int retValue = 0;
				ArrayList<MyLockClient.MyLockEvent> tmpList = new ArrayList<MyLockClient.MyLockEvent>();
				// The code list holds exactly the event codes the operation adapter turns into
				// labels.
				retValue = ValtaBexApplication.myLockClient.RequestGetLockEventRecord(deviceID, moduleID, "2;4;8;16;46081",1,30,tmpList);
				msg.what = AccountLockRecordListActivity.MY_MESSAGE_GET_LIST_LOCK_OPERATION;
				msg.arg1 = retValue;
				msg.obj = tmpList;
				handler.sendMessage(msg);
			}
		});
		workThread.start();
	}

	
	
	/**
	 * Draws open-tab rows. The icon and first line depend on event_code and key1_type, the second
	 * line holds module name and device id, and the third holds the formatted time.
	 */
	class AccountLockRecordListItemAdapter extends
			ArrayAdapter<MyLockRecord_open> {
		List<MyLockRecord_open> recordList = null;
		AccountLockRecordListItemAdapter myThis = this;

		public AccountLockRecordListItemAdapter(Context context,
				int textViewResourceId, List<MyLockRecord_open> objects) {
			super(context, textViewResourceId, objects);
			this.recordList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());

			// A recycled row is reused, so every view it shows must be set again below.
			if (null == convertView) {

				convertView = inflater.inflate(
						R.layout.account_lock_list_record_item, null);

			}

			MyLockRecord_open tmpObj = this.recordList.get(position);
			TextView text1 = (TextView) convertView
					.findViewById(R.id.textView176);
			TextView text2 = (TextView) convertView
					.findViewById(R.id.textView175);
			TextView text3 = (TextView) convertView
					.findViewById(R.id.textView174);
			
			ImageView imageIcon =(ImageView)convertView.findViewById(R.id.imageView87);
			// Reset on every call because a recycled row may still show the locked icon from an
			// auto-lock event.
			imageIcon.setImageResource(R.drawable.account_icon_lock_record_open);

			// event_code 1 chooses its label from key1_type. Both 1 and 0 show the auto-lock label
			// and the locked icon when key1_type is 255. Any other combination shows the raw
			// event code.
			if (tmpObj.tmpEvent != null) {				
				// The raw code is the fallback; the branches below overwrite it. Example:
				// event_code 1 with key1_type 2 and key1_num 5 gives the fingerprint label, " 5 ",
				// then the unlock label.
				text1.setText("" + tmpObj.tmpEvent.event_code);
				if(tmpObj.tmpEvent.event_code == 1){
					if (tmpObj.tmpEvent.key1_type == 1) {
						text1.setText(AccountLockRecordListActivity.this
								.getString(R.string.my_lock_password_user)
								+ " "
								+ tmpObj.tmpEvent.key1_num
								+ " "
								+ AccountLockRecordListActivity.this
										.getString(R.string.my_lock_unlock));
					} else if (tmpObj.tmpEvent.key1_type == 2) {
						text1.setText(AccountLockRecordListActivity.this
								.getString(R.string.my_lock_user_fingerprint)
								+ " "
								+ tmpObj.tmpEvent.key1_num
								+ " "
								+ AccountLockRecordListActivity.this
										.getString(R.string.my_lock_unlock));
					} else if (tmpObj.tmpEvent.key1_type == 3) {
						text1.setText(AccountLockRecordListActivity.this
								.getString(R.string.my_lock_user_card)
								+ " "
								+ tmpObj.tmpEvent.key1_num
								+ " "
								+ AccountLockRecordListActivity.this
										.getString(R.string.my_lock_unlock));
					} else if (tmpObj.tmpEvent.key1_type == 3) {
						text1.setText(AccountLockRecordListActivity.this
								.getString(R.string.my_lock_user_card)
								+ " "
								+ tmpObj.tmpEvent.key1_num
								+ " "
								+ AccountLockRecordListActivity.this
										.getString(R.string.my_lock_unlock));
					} else if (tmpObj.tmpEvent.key1_type == 6) {
						text1.setText(AccountLockRecordListActivity.this
								.getString(R.string.my_lock_one_key_unlock)
								+ " "
								+ tmpObj.tmpEvent.key1_num
								+ " "
								+ AccountLockRecordListActivity.this
										.getString(R.string.my_lock_unlock));
					} else if (tmpObj.tmpEvent.key1_type == 4) {
						text1.setText(AccountLockRecordListActivity.this
								.getString(
										R.string.my_lock_mechanic_key_unlock)
								+ " "
								+ tmpObj.tmpEvent.key1_num
								+ " "
								+ AccountLockRecordListActivity.this
										.getString(R.string.my_lock_unlock));
					}else if (tmpObj.tmpEvent.key1_type == 255) {
						imageIcon.setImageResource(R.drawable.account_icon_locked);
						text1.setText(AccountLockRecordListActivity.this
								.getString(R.string.my_lock_auto_lock));
					}
				}else if(tmpObj.tmpEvent.event_code == 0 ){
					if(tmpObj.tmpEvent.key1_type == 255){
						imageIcon.setImageResource(R.drawable.account_icon_locked);
						text1.setText(AccountLockRecordListActivity.this
								.getString(R.string.my_lock_auto_lock));
					}
				}
				
				// Device id comes from the record, not from this screen's deviceID field.
				text2.setText(moduleName
						+ " " + tmpObj.tmpEvent.device_id);
				// Formats event_time in the default time zone as year-month-day
				// hours:minutes:seconds.
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String stringTime = df.format(tmpObj.tmpEvent.event_time);
				text3.setText("" + stringTime);
			}

			return convertView;
		}
	}
	
	/**
	 * Holder for one client event; while tmpEvent is null the row only gets its icon.
	 */
	public class MyLockRecord_open {
		MyLockClient.MyLockEvent tmpEvent = null;
	}
	
	/**
	 * Draws operation-tab rows. Event codes 2, 4, 8, 16 and 46081 each map to a string resource;
	 * any other code stays as its number.
	 */
	class AccountLockRecordListItemAdapter_operation extends
	ArrayAdapter<MyLockRecord_operation> {
		List<MyLockRecord_operation> recordList = null;
		AccountLockRecordListItemAdapter_operation myThis = this;

		public AccountLockRecordListItemAdapter_operation(Context context,
				int textViewResourceId, List<MyLockRecord_operation> objects) {
			super(context, textViewResourceId, objects);
			this.recordList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());

			if (null == convertView) {

				convertView = inflater.inflate(
						R.layout.account_lock_list_record_item, null);

			}

			MyLockRecord_operation tmpObj = this.recordList.get(position);
			TextView text1 = (TextView) convertView.findViewById(R.id.textView176);
			TextView text2 = (TextView) convertView.findViewById(R.id.textView175);
			TextView text3 = (TextView) convertView
					.findViewById(R.id.textView174);
			
			ImageView imageIcon =(ImageView)convertView.findViewById(R.id.imageView87);
			// Set on every call so a recycled row always shows the operation icon.
			imageIcon.setImageResource(R.drawable.account_icon_lock_record_operation);

			if (tmpObj.tmpEvent != null) {
				text1.setText("" + tmpObj.tmpEvent.event_code);
				
				text2.setText(moduleName
						+ " " + tmpObj.tmpEvent.device_id);
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String stringTime = df.format(tmpObj.tmpEvent.event_time);
				text3.setText("" + stringTime);
				
				// The resource label replaces the number set above. Example: event_code 4 shows
				// my_lock_event_del_password instead of "4".
				if(tmpObj.tmpEvent.event_code == 2){
					text1.setText(R.string.my_lock_event_add_password);
				}else if(tmpObj.tmpEvent.event_code == 4){
					text1.setText(R.string.my_lock_event_del_password);
				}else if(tmpObj.tmpEvent.event_code == 8){
					text1.setText(R.string.my_lock_event_init);
				}else if(tmpObj.tmpEvent.event_code == 16){
					text1.setText(R.string.my_lock_event_lock_inside);
				}else if(tmpObj.tmpEvent.event_code == 46081){
					text1.setText(R.string.my_lock_event_change_admin);
				}
			}

			return convertView;
		}
	}
	
	public class MyLockRecord_operation {
		MyLockClient.MyLockEvent tmpEvent = null;
	}
	
	
	/**
	 * Draws alarm-tab rows. alarm_code 1, 2, 3, 4, 8, 16, 32 and 64 each map to a label; any other
	 * code is shown as its number.
	 */
	class AccountLockRecordListItemAdapter_alarm extends
	ArrayAdapter<MyLockRecord_alarm> {
		List<MyLockRecord_alarm> recordList = null;
		AccountLockRecordListItemAdapter_alarm myThis = this;

		public AccountLockRecordListItemAdapter_alarm(Context context,
				int textViewResourceId, List<MyLockRecord_alarm> objects) {
			super(context, textViewResourceId, objects);
			this.recordList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getContext());

			if (null == convertView) {

				convertView = inflater.inflate(
						R.layout.account_lock_list_record_item, null);

			}

			MyLockRecord_alarm tmpObj = this.recordList.get(position);
			TextView text1 = (TextView) convertView
					.findViewById(R.id.textView176);
			TextView text2 = (TextView) convertView
					.findViewById(R.id.textView175);
			TextView text3 = (TextView) convertView
					.findViewById(R.id.textView174);
			
			// Set on every call; rows are only recycled within the alarm ListView, which uses only
			// this adapter.
			text1.setTextColor(0xfff2654d);
			
			ImageView imageIcon =(ImageView)convertView.findViewById(R.id.imageView87);
			imageIcon.setImageResource(R.drawable.account_icon_lock_record_alarm);

			if (tmpObj.tmpAlarm != null) {
				text1.setText("" + tmpObj.tmpAlarm.alarm_code);
				text2.setText(moduleName
						+ " " + tmpObj.tmpAlarm.device_id);
				SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String stringTime = df.format(tmpObj.tmpAlarm.alarm_time);
				text3.setText(stringTime);
				// Codes are matched exactly, not as bits. Example: 16 shows
				// my_lock_alarm_low_voltage, but 24 (16 plus 8) shows "24".
				if(tmpObj.tmpAlarm.alarm_code == 1){
					text1.setText(R.string.my_lock_alarm_lock);
				}else if(tmpObj.tmpAlarm.alarm_code == 2){
					text1.setText(R.string.my_lock_alarm_hijack);
				}else if(tmpObj.tmpAlarm.alarm_code == 3){
					text1.setText(R.string.my_lock_alarm_3time);
				}else if(tmpObj.tmpAlarm.alarm_code == 4){
					text1.setText(R.string.my_lock_alarm_broken);
				}else if(tmpObj.tmpAlarm.alarm_code == 8){
					text1.setText(R.string.my_lock_alarm_mechanic_key);
				}else if(tmpObj.tmpAlarm.alarm_code == 16){
					text1.setText(R.string.my_lock_alarm_low_voltage);
				}else if(tmpObj.tmpAlarm.alarm_code == 32){
					text1.setText(R.string.my_lock_alarm_not_locked);
				}else if(tmpObj.tmpAlarm.alarm_code == 64){
					text1.setText(R.string.my_lock_alarm_arm);
				}
			}

			return convertView;
		}
	}
	
	/**
	 * Holder for one client alarm; while tmpAlarm is null the row keeps only its color and icon.
	 */
	public class MyLockRecord_alarm {
		MyLockClient.MyLockAlarm tmpAlarm = null;
	}
	
	
	/**
	 * Receives every worker reply on the main thread and applies only the one that matches the
	 * latest request.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			ValtaBexApplication.MyLog("mlog", "myu",
					"AccountLockRecordList handleMessage " + msg.what + " "
							+ msg.arg2 + " " + msg.arg1 + " " + msg.obj
							+ " " + AccountLockRecordListActivity.requestSeq);

			ValtaBexApplication.MyLog("e", "myu",
					"AccountLockRecordList handleMessage isFinishing"
							+ AccountLockRecordListActivity.this
									.isFinishing());
			// Example: requestSeq is 3. A reply tagged 2, from an earlier click or a cancelled
			// wait, falls through untouched, and the dialog and isProgress stay as they are.
			if (!AccountLockRecordListActivity.this.isFinishing()
					&& msg.arg2 == AccountLockRecordListActivity.requestSeq) {

				switch (msg.what) {
			
				case MY_MESSAGE_GET_LIST_LOCK_OPEN: {
					// Clears the wait state whether the request worked or not, so onResume does
					// not restore a dialog for a finished request.
					isProgress = false;

					AccountLockRecordListActivity.this.setUIToWait(false);

					// Non-zero arg1 is the client's error code, which ERROR_CODE.CodeMessage turns
					// into the text of the error dialog.
					if (msg.arg1 == 0) {
						ArrayList<MyLockClient.MyLockEvent> tmpList = (ArrayList<MyLockClient.MyLockEvent>) msg.obj;
						
						// Cleared before refilling so the list holds only this reply; if the list
						// is null, the tab is shown empty.
						AccountLockRecordListActivity.this.listDisplay_open.clear();
						if (tmpList != null) {
							for (int i = 0; i < tmpList.size(); i++) {
								MyLockRecord_open tmpObj = new MyLockRecord_open();
								tmpObj.tmpEvent = tmpList.get(i);
								AccountLockRecordListActivity.this.listDisplay_open
										.add(tmpObj);
							}

						}

						// Notify after the list changes, then show only this tab's list.
						AccountLockRecordListActivity.this.adapterListOpen.notifyDataSetChanged();
						AccountLockRecordListActivity.this.listLockOpen.setVisibility(View.VISIBLE);
						AccountLockRecordListActivity.this.listLockAlarm.setVisibility(View.GONE);
						AccountLockRecordListActivity.this.listLockOperation.setVisibility(View.GONE);
						

					} else {
						// The error dialog fills the screen, ignores Back and outside taps, and
						// closes only from button1. The list that was showing and its data are
						// left unchanged.
						final Dialog dialogView = new Dialog(
								AccountLockRecordListActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						TextView textView = (TextView) dialogView
								.findViewById(R.id.textView2);

						Button buttonCancel = (Button) dialogView
								.findViewById(R.id.button1);
						buttonCancel
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialogView.dismiss();
									}
								});

						textView.setText(""
								+ ERROR_CODE.CodeMessage(msg.arg1));

						dialogView.show();
					}

					break;
				}
				// Same steps as the open case, for the alarm list and its holders.
				case MY_MESSAGE_GET_LIST_LOCK_ALARM: {
					isProgress = false;

					AccountLockRecordListActivity.this.setUIToWait(false);

					if (msg.arg1 == 0) {
						ArrayList<MyLockClient.MyLockAlarm> tmpList = (ArrayList<MyLockClient.MyLockAlarm>) msg.obj;
						
						AccountLockRecordListActivity.this.listDisplay_alarm.clear();
						if (tmpList != null) {
							for (int i = 0; i < tmpList.size(); i++) {
								MyLockRecord_alarm tmpObj = new MyLockRecord_alarm();
								tmpObj.tmpAlarm = tmpList.get(i);
								AccountLockRecordListActivity.this.listDisplay_alarm
										.add(tmpObj);
							}

						}

						AccountLockRecordListActivity.this.adapterListAlarm.notifyDataSetChanged();
						AccountLockRecordListActivity.this.listLockOpen.setVisibility(View.GONE);
						AccountLockRecordListActivity.this.listLockAlarm.setVisibility(View.VISIBLE);
						AccountLockRecordListActivity.this.listLockOperation.setVisibility(View.GONE);
						

					} else {
						final Dialog dialogView = new Dialog(
								AccountLockRecordListActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						TextView textView = (TextView) dialogView
								.findViewById(R.id.textView2);

						Button buttonCancel = (Button) dialogView
								.findViewById(R.id.button1);
						buttonCancel
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialogView.dismiss();
									}
								});

						textView.setText(""
								+ ERROR_CODE.CodeMessage(msg.arg1));

						dialogView.show();
					}

					break;
				}

				// Same steps as the open case, for the operation list and its holders.
				case MY_MESSAGE_GET_LIST_LOCK_OPERATION: {
					isProgress = false;

					AccountLockRecordListActivity.this.setUIToWait(false);

					if (msg.arg1 == 0) {
						ArrayList<MyLockClient.MyLockEvent> tmpList = (ArrayList<MyLockClient.MyLockEvent>) msg.obj;
						
						AccountLockRecordListActivity.this.listDisplay_operation.clear();
						if (tmpList != null) {
							for (int i = 0; i < tmpList.size(); i++) {
								MyLockRecord_operation tmpObj = new MyLockRecord_operation();
								tmpObj.tmpEvent = tmpList.get(i);
								AccountLockRecordListActivity.this.listDisplay_operation
										.add(tmpObj);
							}

						}

						AccountLockRecordListActivity.this.adapterListOperation.notifyDataSetChanged();
						AccountLockRecordListActivity.this.listLockOpen.setVisibility(View.GONE);
						AccountLockRecordListActivity.this.listLockAlarm.setVisibility(View.GONE);
						AccountLockRecordListActivity.this.listLockOperation.setVisibility(View.VISIBLE);
						

					} else {
						final Dialog dialogView = new Dialog(
								AccountLockRecordListActivity.this,
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						TextView textView = (TextView) dialogView
								.findViewById(R.id.textView2);

						Button buttonCancel = (Button) dialogView
								.findViewById(R.id.button1);
						buttonCancel
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialogView.dismiss();
									}
								});

						textView.setText(""
								+ ERROR_CODE.CodeMessage(msg.arg1));

						dialogView.show();
					}

					break;
				}

			

				// Any other "what" value is ignored, and isProgress and the dialog are left
				// unchanged.
				default:
					break;
				}

			}
		}
	};

}
