/*
 * Shows an account's alarm, warning and notification messages in three switchable lists and keeps
 * the local SQLite alarm store in step with the server. Each tab handler starts a worker thread
 * that reads the last login and its stored password, then queries the shared user-system client
 * with a filter code (3 alarms, 2 warnings, 1 or 0 notifications). While the server answers -113
 * or -114, the worker logs in again and repeats the query, then posts the result to myHandler,
 * which updates paging counters and adapters on the main thread. Alarm results are first written
 * to SQLite, and RefreshList rebuilds the alarm list from there; a self-reposting handler message
 * repeats this as a poll. onCreate also parses a pushed alarm string into static fields of
 * NotificationDetailActivity and opens that screen, and a static isProgress flag with a single
 * wait dialog keeps scroll-triggered fetches from overlapping.
 */
package com.example.androidalarmtarget_account;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.usersysclient.ERROR_CODE;
import com.ralnoria.usersysclient.SystemMessage;
import java.util.ArrayList;
import java.util.Locale;

import my.fun.cam.thinkure.AccountCameraListActivity;
import my.fun.cam.thinkure.AccountLoginActivity;
import my.fun.cam.thinkure.NotificationDetailActivity;
import my.fun.cam.thinkure.R;
import my.fun.cam.thinkure.ValtaBexApplication;
import my.fun.cam.thinkure.dbHelper;

import org.json.JSONException;
import org.json.JSONObject;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;
import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import me.leolin.shortcutbadger.ShortcutBadger;
import my.fun.cam.thinkure.SystemParameterUtil;

/**
 * The activity is also the scroll listener for all three lists; onScroll tells them apart by view
 * id and pages each one with its own offset, page size and end flag.
 */
public class NotificationActivity extends Activity implements AbsListView.OnScrollListener {
    
	/**
	 * Alarm rows loaded from SQLite by RefreshList for the current account. Each rebuild replaces
	 * the list with a new one, and the click handlers index into this field by position, so it
	 * must always match what the current alarm adapter shows.
	 */
	private ArrayList<dbHelper.MyAlarmStruct> records;//数据来自sqlite		
	/**
	 * Static counter that each worker bumps before posting its result, and that the back key on
	 * the wait dialog bumps too; workers copy it into msg.arg2.
	 */
	static int requestSeq = 0;
	dbHelper SQLHelper;
    
	/**
	 * Static, so it survives beyond a single instance: true while a request's wait dialog should
	 * be up. onResume re-shows the dialog while it is still true, and onScroll starts no page
	 * fetch while it is set.
	 */
	private static boolean isProgress = false;
	/**
	 * The one wait dialog. setUIToWait dismisses the previous instance before it shows a new one,
	 * so at most one is ever on screen.
	 */
	private ProgressDialog progressDialog = null;
    SQLiteDatabase db = null;
    
    /**
     * The "what" codes posted to myHandler. The list codes say which list a worker result belongs
     * to and whether it replaces the rows (first page) or appends them (the _ADD codes).
     * MY_REFRESH_LIST drives the alarm poll, MY_CLEAR_NOTIFICATION clears the status bar, and
     * MY_MESSAGE_DEL_ALARM carries a delete result.
     */
    private static final int MY_MESSAGE_GET_NOTIFICATION_LIST = 99876;
    private static final int MY_MESSAGE_GET_NOTIFICATION_LIST_ADD = 99877;
    private static final int MY_REFRESH_LIST = 10001;
    private static final int MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM = 9987656;
    private static final int MY_MESSAGE_GET_NOTIFICATION_LIST_WARNING = 9987346;
    private static final int MY_MESSAGE_GET_NOTIFICATION_LIST_ADD_ALARM = 9987723;
    private static final int MY_MESSAGE_GET_NOTIFICATION_LIST_ADD_WARNING = 9983423;
    private static final int MY_MESSAGE_DEL_ALARM = 2957036;
    private static final int MY_CLEAR_NOTIFICATION = 43564;
 
	/**
	 * recordNotifications backs adapter2 and recordWarnings backs adapterWarning. The adapters
	 * read them by position, and the workers hand over new lists through messages, so these are
	 * changed only on the main thread in myHandler.
	 */
	private ArrayList<SystemMessage> recordNotifications = new ArrayList<SystemMessage>();
	private ArrayList<SystemMessage> recordAlarms = new ArrayList<SystemMessage>();
	private ArrayList<SystemMessage> recordWarnings = new ArrayList<SystemMessage>();
        
    /**
     * Number of alarm rows at the last rebuild. RefreshList(0) rebuilds only when the SQLite count
     * differs, and onCreate resets this to -1 so the first call always rebuilds, because a row
     * count is never -1.
     */
    static public int lastSize = -1;
    static public int lastSizeAlarm = -1;
    static public int lastSizeWarning = -1;
    String account = "";
    String password = "";
    /**
     * Set to 1 by RefreshList(0) when it sees a changed row count. OnClickAlarmList reads it and
     * clears it, and its worker then waits 3000 ms before querying the server.
     */
    int isNewMosquitto = 0;
    /**
     * Set to 1 when onCreate found a pushed alarm string. OnClickBack then may restart the login
     * screen instead of only finishing.
     */
    int isStartWithNotification = 0;
    final String _TAG_ = "myu";
    /**
     * Copy of the camera list taken in onCreate. Every getView looks up a device id here first and
     * falls back to SQLite only when no entry matches.
     */
    ArrayList<AccountCameraListActivity.AccountCameraInfo> cameraList = new ArrayList<AccountCameraListActivity.AccountCameraInfo>();
    /**
     * The value of AccountLoginActivity.isStart captured when back is pressed; it is compared with
     * the live value again after the 500 ms delay.
     */
    long isStartCameraList = 0;

    /**
     * Shows the blocking wait dialog when passed true and hides it when passed false. Callers set
     * isProgress alongside it, so the state survives onPause and onResume. Once the activity is
     * finishing the call does nothing, which keeps a dialog from being attached to a closing
     * window.
     */
    private void setUIToWait(boolean waittingForConnection){
    	ValtaBexApplication.MyLog("e","myu","setUIToWait: "+waittingForConnection+" "+progressDialog);
    	if(isFinishing())return;
        if (waittingForConnection){
        	// The earlier dialog is dismissed first. Without this, two calls with true would leave
        	// the first dialog on screen with nothing left referencing it to close it.
        	if(progressDialog != null){
    			progressDialog.dismiss();
    		}
        	LinearLayout tmpLayout = new LinearLayout(NotificationActivity.this);
        	tmpLayout.setOrientation(LinearLayout.VERTICAL);
        	tmpLayout.addView(new ProgressBar(NotificationActivity.this));
        	// Shown with no title or message; its content is then replaced by a layout holding
        	// only a spinner.
        	progressDialog = ProgressDialog.show(NotificationActivity.this,null, null);
        	progressDialog.setContentView(tmpLayout);
        	progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					// Only the first back press (repeat count 0) is handled here; repeats from a
					// held key fall through and return false, so the dialog keeps them.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					    // Cancel Current Request
						ValtaBexApplication.MyLog("mlog","myu","Cancel Request "+requestSeq);
						// Bumps requestSeq and closes the dialog. The worker thread is not
						// stopped, and its result still reaches myHandler later.
						requestSeq++;
						progressDialog.dismiss();
						return true ;
				    }
					return false;
				}
        	});   
        }else{
        	if(progressDialog != null){
        		progressDialog.dismiss();
        	}
        }    	
    }

    @Override
    protected void onPause() {
        super.onPause();
        setUIToWait(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isProgress){
            setUIToWait(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes pending MY_REFRESH_LIST messages so that the self-reposting poll stops together
        // with the activity.
        myHandler.removeMessages(MY_REFRESH_LIST);
        super.onDestroy();
    }
    
    /**
     * Runs on the main thread and applies every worker result. The "what" code picks the branch
     * and arg1 carries the server return code. The branches are plain ifs tested in order, so the
     * session-error check below runs before any list is touched.
     */
    private Handler myHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            //update UI here...
        	ArrayList<SystemMessage> tmpList;
        	ValtaBexApplication.MyLog("mlog","myu","notification handleMessage isFinishing "+isFinishing()+" "+msg.what+" "+msg.arg1+" "+msg.arg2);
        	// Results that arrive after finish() are dropped. This includes the poll message, so
        	// the poll loop ends here as well.
        	if(isFinishing())return;
        	// Posted once, 1000 ms after onCreate. It cancels every status-bar notification this
        	// app has shown, and any exception is ignored.
        	if(msg.what == MY_CLEAR_NOTIFICATION){
        		try{
        			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        			nm.cancelAll();
        		}catch(Exception e){
        		}
        		
        	}
        	if(msg.what == MY_REFRESH_LIST){
        		RefreshList(0);
        		// The refresh re-posts itself every 3000 ms until the activity is finishing or
        		// destroyed, polling the local store for new alarm records. Each tick calls
        		// RefreshList(0), which only rebuilds when the record count has changed.
        		myHandler.sendEmptyMessageDelayed(MY_REFRESH_LIST,3000);
        	}
            // These server codes send the user back to login. arg1 is 0 for messages sent with
            // sendEmptyMessage*, so only worker results can reach this check. The request state is
            // cleared, a dialog that cannot be cancelled is shown, and the handler returns without
            // updating any list.
            if(msg.arg1 == -147 || msg.arg1 == -148
            		|| msg.arg1 == -134 || msg.arg1 == -146 || msg.arg1 == -113 || msg.arg1 == -114
            		|| msg.arg1 == -1113 || msg.arg1 == -1114
            		){
            	isProgress = false;
        		setUIToWait(false);
        		final Dialog dialogView = new Dialog(NotificationActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
        		dialogView.setContentView(R.layout.account_dialog);
    			dialogView.setCancelable(false);
    			TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
    	        Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
    	        buttonCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogView.dismiss();
                        // CLEAR_TASK together with NEW_TASK removes this activity and everything
                        // under it, so the login screen starts in a fresh task.
                        Intent intent = new Intent(NotificationActivity.this,AccountLoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        		Intent.FLAG_ACTIVITY_NEW_TASK);
                        NotificationActivity.this.startActivity(intent);
                    }
                });
    	        textView.setText(NotificationActivity.this.getString(R.string.my_error_146));
    	        dialogView.show();
            	return;
            }
            
            // The first page of the notification tab replaces the list. offset grows by the raw
            // page size even when filtering drops rows; for example, 10 returned with 3 filtered
            // out gives offset 10 and 7 rows shown, so the next page starts after what the server
            // sent.
            if(msg.what == MY_MESSAGE_GET_NOTIFICATION_LIST){
            	isProgress = false;
            	setUIToWait(false);
            	tmpList = (ArrayList<SystemMessage>) msg.obj;
            	ValtaBexApplication.MyLog("e","myu","NList MY_MESSAGE_GET_NOTIFICATION_LIST size "+tmpList.size());
            	offset = offset+tmpList.size();
        	    recordNotifications.clear();
        	    if(ValtaBexApplication.isFilterAlarm == 1){
        	    	ArrayList<SystemMessage> filterList = new ArrayList<SystemMessage>();
        	    	FilterNotification(tmpList,filterList);
        	    	recordNotifications.addAll(filterList);
        	    }else{
        	    	recordNotifications.addAll(tmpList);
        	    }
        		// A short page means the server has no more rows: for example, 7 rows for a
        		// pageSize of 10 sets allGet, and onScroll stops asking. An error result comes
        		// with an empty list, and that also ends paging.
        		if(tmpList.size()<pageSize){
        			allGet = 1;
        		}        		        	    
        	    adapter2.notifyDataSetChanged();
            }
            // A later page from onScroll is appended rather than replacing the list, and offset
            // moves on by what the server returned; for example, 10 and then 10 gives 20.
            if(msg.what == MY_MESSAGE_GET_NOTIFICATION_LIST_ADD){
            	isProgress = false;
            	setUIToWait(false);
            	ArrayList<SystemMessage> tmpList_add;
            	tmpList_add = (ArrayList<SystemMessage>) msg.obj;
            	ValtaBexApplication.MyLog("e","myu","NList  MY_MESSAGE_GET_NOTIFICATION_LIST_ADD size "+tmpList_add.size());
            	offset = offset+tmpList_add.size();
        	    if(ValtaBexApplication.isFilterAlarm == 1){
        	    	ArrayList<SystemMessage> filterList = new ArrayList<SystemMessage>();
        	    	FilterNotification(tmpList_add,filterList);
        	    	recordNotifications.addAll(filterList);
        	    }else{
        	    	recordNotifications.addAll(tmpList_add);
        	    }
        		if(tmpList_add.size()<pageSize){
        			allGet = 1;
        		}
        		adapter2.notifyDataSetChanged();
            }
        	                
            // Both the first alarm page and later pages land here. The worker has already written
            // the rows to SQLite, so this branch only updates counters, and RefreshList(1) then
            // rebuilds the list from the database.
            if(msg.what == MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM || msg.what == MY_MESSAGE_GET_NOTIFICATION_LIST_ADD_ALARM){
            	if(msg.what == MY_MESSAGE_GET_NOTIFICATION_LIST_ADD_ALARM){
            		// Only a page added by scrolling asks RefreshList to jump to the new rows. A
            		// tab tap (a non-null view) resets this flag in OnClickAlarmList.
            		isChangePosAlarm = 1;
            	}
            	isProgress = false;
            	setUIToWait(false);
            	ArrayList<SystemMessage> tmpList_alarm;
            	tmpList_alarm = (ArrayList<SystemMessage>) msg.obj;
            	ValtaBexApplication.MyLog("mlog","myu","NList MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM size "+ msg.what+" "+tmpList_alarm.size());
            	offsetAlarm = offsetAlarm + tmpList_alarm.size();
        		// The count is compared with pageSizeAlarm (10) whatever size was requested. For
        		// example, 30 rows from the tab query leave allGetAlarm at 0 and set offsetAlarm
        		// to 30.
        		if(tmpList_alarm.size()<pageSizeAlarm){
        			allGetAlarm = 1;
        		}
        		RefreshList(1);
            }
            
            
            // Works like the notification tab but without FilterNotification: the first page
            // replaces recordWarnings and an _ADD page is appended.
            if(msg.what == MY_MESSAGE_GET_NOTIFICATION_LIST_WARNING){
            	isProgress = false;
            	setUIToWait(false);            	
            	tmpList = (ArrayList<SystemMessage>) msg.obj;
            	ValtaBexApplication.MyLog("e","myu","NList MY_MESSAGE_GET_NOTIFICATION_LIST_WARNING size "+tmpList.size());
            	offsetWarning = offsetWarning + tmpList.size();
        	    recordWarnings.clear();
        	    recordWarnings.addAll(tmpList);
        		if(tmpList.size()<pageSizeWarning){
        			allGetWarning = 1;
        		}
        	    adapterWarning.notifyDataSetChanged();
        	    
            }else if(msg.what == MY_MESSAGE_GET_NOTIFICATION_LIST_ADD_WARNING){
            	isProgress = false;
            	setUIToWait(false);            	
            	ArrayList<SystemMessage> tmpList_add;
            	tmpList_add = (ArrayList<SystemMessage>) msg.obj;
            	ValtaBexApplication.MyLog("e","myu","NList  MY_MESSAGE_GET_NOTIFICATION_LIST_ADD_WARNING size "+tmpList_add.size());
            	offsetWarning = offsetWarning + tmpList_add.size();
        	    recordWarnings.addAll(tmpList_add);
        		if(tmpList_add.size()<pageSizeWarning){
        			allGetWarning = 1;
        		}
        	    adapterWarning.notifyDataSetChanged();
            	
            }
            
            // Result of deleting one alarm on the server. A 0 reloads the alarm tab (the worker
            // has already deleted the local row); any other code shows its text from ERROR_CODE.
            // Codes in the session list above never get here, because that check returns first.
            if(msg.what == MY_MESSAGE_DEL_ALARM){
            	ValtaBexApplication.MyLog("e","myu","MY_MESSAGE_DEL_ALARM "+msg.arg1);
            	isProgress = false;
            	setUIToWait(false);
            	if(msg.arg1 == 0){
            		OnClickAlarmList(null);
            	}else{
            		final Dialog dialogView = new Dialog(NotificationActivity.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
            		dialogView.setContentView(R.layout.account_dialog);
        			dialogView.setCancelable(false);
        			TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
        	        Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
        	        buttonCancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialogView.dismiss();
                        }
                    });
        	        textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
        	        dialogView.show();
            	}
            }
            
        }
    };
    /**
     * Paging state of the notification list (ListView01). preLast is the last end position seen,
     * offset is how many server rows were consumed, and allGet turns 1 once a short page has
     * arrived.
     */
    private int preLast = -1;
    private int pageSize = 10;
    private int offset = 0;
    private int allGet = 0;
    
    /**
     * The same paging state for the alarm list (listView1). isChangePosAlarm additionally asks
     * RefreshList to scroll to the newly loaded rows.
     */
    private int preLastAlarm = -1;
    private int pageSizeAlarm = 10;
    private int isChangePosAlarm = 0;
    private int offsetAlarm = 0;
    private int allGetAlarm = 0;

    /**
     * The same paging state for the warning list (ListView02).
     */
    private int preLastWarning = -1;
    private int pageSizeWarning = 10;
    private int offsetWarning = 0;
    private int allGetWarning = 0;
    /**
     * Both are created once in onCreate over the two message lists. The alarm list instead gets a
     * new adapter on every RefreshList rebuild.
     */
    NotificatoinItemAdapter2 adapter2 = null;
    NotificatoinItemAdapterWarning adapterWarning = null;
    
    /**
     * Copies into filterList only the messages whose content JSON has _msg_code 1, 2, 3, 4, 5, 7,
     * 259 or 260. filterList is filled in place and keeps the input order; tmpList is not changed.
     */
    void FilterNotification(ArrayList<SystemMessage> tmpList,ArrayList<SystemMessage> filterList){
    	for(int i=0;i<tmpList.size();i++){
    		SystemMessage tmpMessage = tmpList.get(i);
    		int isAdd = 0;    		
    		try {
    			// A message whose content is not JSON, or that lacks _msg or _msg_code, throws
    			// JSONException and is left out, since isAdd is still 0 at that point.
    			JSONObject jsonObject = new JSONObject(tmpMessage.getMsg_content());
    			if(jsonObject != null){
    				JSONObject msgJson = jsonObject;					
    				// _msg is read only to require the key; a message without it is dropped.
    				String _msg = msgJson.getString("_msg");
    				ValtaBexApplication.MyLog("e","myu","NList  _msg_code"+msgJson
    						.getInt("_msg_code"));
    				if(msgJson.getInt("_msg_code") == 1){
    					isAdd = 1;    					
    				}else if(msgJson.getInt("_msg_code") == 2){
    					isAdd = 1;    					
    				}else if(msgJson.getInt("_msg_code") == 3){
    					isAdd = 1;    					
    				}else if(msgJson.getInt("_msg_code") == 4){
    					isAdd = 1;    					
    				}else if(msgJson.getInt("_msg_code") == 5){
    					isAdd = 1;    					
    				}else if(msgJson.getInt("_msg_code") == 7){
    					isAdd = 1;    					
    				}else if(msgJson.getInt("_msg_code") == 259){
						isAdd = 1;					    		
				    }else if(msgJson.getInt("_msg_code") == 260){
				    	isAdd = 1;				    		
				    }						
    			}
    			
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		if(isAdd == 1){
    			filterList.add(tmpMessage);
    		}
    	    
    	}
    	
    }
    /**
     * Returns the default locale as text, such as "zh_CN" or "en_US". The adapters test it with
     * contains("zh_CN") to choose Chinese wording and the shorter date patterns.
     */
    public String getLocalLanguage() {        
        Locale mLocale;
        mLocale = Locale.getDefault();        
        ValtaBexApplication.MyLog("i","","xxDraco-----------mLocale.toString():---" + mLocale.toString());
        return mLocale.toString();
    }
    
    /**
     * Loads the account's alarm rows from SQLite. When force is non-zero, or the row count changed
     * since the last call, it rebuilds listView1 with a new adapter. With force 0 (used by the
     * poll and onCreate), a rebuild also starts a server fetch through OnClickAlarmList; with
     * force 1 it only redraws, which is what the handler and the tab tap use after data has
     * changed.
     */
    private synchronized void RefreshList(int force){
    	ValtaBexApplication.MyLog("e","myu","NotificationActivity RefreshList");
	    //建立数组	    
	    ArrayList<dbHelper.MyAlarmStruct> records_re = new ArrayList<dbHelper.MyAlarmStruct>(); 
	    // GetRecord fills records_re with the rows stored for this account.
	    AlarmRecordFileManager recordManager = new AlarmRecordFileManager();
	    recordManager.GetRecord(SQLHelper,db, records_re,account);
	    // Example: 12 rows last time and 13 now leads to a rebuild; 12 and 12 with force 0 does
	    // nothing at all, not even the server fetch.
	    if(force != 0 || NotificationActivity.lastSize != records_re.size()){
	       ValtaBexApplication.MyLog("mlog","myu","NotificationActivity RefreshList "+"records_re.size() "+" offsetAlarm"+records_re.size()+" "+offsetAlarm);
		// A new list is copied element by element from records_re; both the new adapter and the
		// click handlers read it through the records field.
		records = new ArrayList<dbHelper.MyAlarmStruct>();
		for(int i=0;i<records_re.size();i++){
		    records.add(records_re.get(i));
		}
		// Stored so that the next poll can compare counts.
		NotificationActivity.lastSize = records.size();
	    //建立适配器
	    NotificatoinItemAdapter adapter = new NotificatoinItemAdapter(this, 
	      R.layout.notification_list_item, 
	      records);
	    //建立listview
	    final ListView listView = (ListView)findViewById(R.id.listView1); 
	    //绑定适配器
	    listView.setAdapter(adapter);
	    // Re-registered on every rebuild so that scrolling to the end of the new adapter still
	    // triggers paging.
	    listView.setOnScrollListener(this);
	    // Scroll target when isChangePosAlarm is set: the first of the last pageSizeAlarm rows.
	    // For example, 25 rows gives 15, and fewer than 10 rows clamps to 0.
	    int tmpPos = records.size()-pageSizeAlarm;
	    if(tmpPos < 0){
	    	tmpPos = 0;
	    }
	    if(isChangePosAlarm == 1){
	    	listView.setSelection(tmpPos);
	    }
	    // Tapping a row marks it read, both in memory and in SQLite through UpdateRecord. It then
	    // copies the alarm into the static fields that NotificationDetailActivity reads and starts
	    // that screen.
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int i, long l) {
				ValtaBexApplication.MyLog("e","myu","onItemClick: "+i+" "+l);
				try{
					TextView tV = (TextView)v.findViewById(R.id.textView2); 
					// Greys the tapped row's time text at once as a read marker.
					tV.setTextColor(Color.GRAY);
					dbHelper.MyAlarmStruct tmpTextAll = records.get(i);
					records.get(i).isRead = 1;
					AlarmRecordFileManager recordManager = new AlarmRecordFileManager();
					recordManager.UpdateRecord(SQLHelper,db, tmpTextAll.ID);
					// The detail screen takes its input only from these static fields, so every
					// field is reset or set before the start; otherwise values from the previously
					// opened alarm would remain.
					NotificationDetailActivity.tmpGPSLocation = null;
					NotificationDetailActivity.sDetailAll = "";
					NotificationDetailActivity.sGroupName = "";
					NotificationDetailActivity.sCameraID = tmpTextAll.alarmDevID;
					NotificationDetailActivity.sAlarmTime = ""+tmpTextAll.alarmTime;
					NotificationDetailActivity.sAlarmType = ""+tmpTextAll.alarmType;
					NotificationDetailActivity.sCloudStorageFlag = "-1";
					NotificationDetailActivity.sProofType.clear();
					NotificationDetailActivity.sProofName.clear();
					NotificationDetailActivity.sCloudStorageFlag = ""+tmpTextAll.cloudFlag;
					NotificationDetailActivity.sProofType.clear();
					NotificationDetailActivity.sProofName.clear();
					// The proof lists pair a type code with a file name: "0" for the video and "1"
					// for the snapshot. Each is added only when its stored name is non-empty.
					if(tmpTextAll.alarmVideo.length()>0){
						NotificationDetailActivity.sProofType.add("0");
						NotificationDetailActivity.sProofName.add(tmpTextAll.alarmVideo);
					}
					if(tmpTextAll.alarmSnap.length()>0){
						NotificationDetailActivity.sProofType.add("1");
						NotificationDetailActivity.sProofName.add(tmpTextAll.alarmSnap);
					}
					NotificationDetailActivity.sAlarmZone = "" + tmpTextAll.alarmChannel;
					NotificationDetailActivity.sAlarmZone = "" + tmpTextAll.sNFlag;
					Intent intent = new Intent();
					intent.setClass(NotificationActivity.this.getApplicationContext(), NotificationDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					NotificationActivity.this.startActivity(intent );
				}catch(Exception e ){
					e.printStackTrace();
				}
			}
	    });
	    // Only the non-forced path sets isNewMosquitto, so the fetch it starts waits 3000 ms
	    // first. OnClickAlarmList itself calls RefreshList(1), and this check is what keeps that
	    // call from starting yet another fetch in a loop.
	    if(force == 0){
	    	isNewMosquitto = 1;
	    	OnClickAlarmList(null);
	    }
	   }
	    
    }

    /**
     * Sets up the screen, clears the badge, opens the database and resets the static paging state.
     * It then wires the two message lists, parses any pushed alarm text and opens its detail,
     * starts the alarm poll, and finally selects the tab named by the stored last alarm type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {   	
    	ValtaBexApplication.MyLog("e", "mqtt", "NotificationActivity create");
        super.onCreate(savedInstanceState);
		//reset flag
		isStartWithNotification = 0;
		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx" + SystemParameterUtil.getSendLog(getApplicationContext()));
		// When the send-log flag is set, it is cleared and the activity closes at once, skipping
		// all the setup below, including the database and the poll.
		if(SystemParameterUtil.getSendLog(getApplicationContext())==1)
		{
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
		}
		else
		{
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //是否要显示title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);  //应该全屏
        
        setContentView(R.layout.activity_notification);
        setContentView(R.layout.activity_notification_doorbell);

		boolean addCount = false;
		// Sets the launcher badge to zero. Any exception is ignored, and addCount then stays
		// false, which is only logged.
		try {
			addCount = ShortcutBadger.applyCount(NotificationActivity.this, 0);
		}catch (Exception e)
		{
		}

		// The stored badge count is reset together with the launcher badge.
		SystemParameterUtil.SetBadgeCount(getApplicationContext(), 0);
		ValtaBexApplication.MyLog("mlog", "myu", "NotificationActivity Badge addCount " + addCount );

		// Delayed by one second; the handler branch then cancels all notifications.
		myHandler.sendEmptyMessageDelayed(MY_CLEAR_NOTIFICATION, 1000);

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
        
        // These static counters keep values from an earlier instance, so they are reset here.
        // lastSize of -1 makes the first RefreshList rebuild unconditionally.
        lastSize=-1;
        lastSizeAlarm=-1;
        lastSizeWarning=-1;
        isChangePosAlarm=0;
        // Emptied before refilling from the camera list screen, so a reused instance does not hold
        // duplicates.
        cameraList.clear();
		
        preLast=-1;
        preLastWarning=-1;
    	// The adapters are bound to the list fields themselves, so myHandler can change
    	// recordNotifications and recordWarnings and then call notifyDataSetChanged.
    	adapter2 = new NotificatoinItemAdapter2(this,R.layout.notification_list_item,recordNotifications);
    	adapterWarning = new NotificatoinItemAdapterWarning(this,R.layout.notification_list_item,recordWarnings);
        ListView listView=(ListView)findViewById(R.id.ListView01);
        listView.setAdapter(adapter2);
        listView.setOnScrollListener(this);
        ListView listViewWarning=(ListView)findViewById(R.id.ListView02);
        listViewWarning.setAdapter(adapterWarning);
        // The activity listens to all three lists; onScroll dispatches by view id.
        listViewWarning.setOnScrollListener(this);
        
        // cameraListAll can be null when the camera list screen has not filled it. The copy then
        // stays empty, and name lookups go straight to SQLite.
        if(AccountCameraListActivity.cameraListAll!=null)
        	cameraList.addAll(AccountCameraListActivity.cameraListAll);

		ValtaBexApplication.MyLog("e", "myu", "MQTTService.sInstance"+MQTTService.sInstance);
		// Asks the running MQTT service to connect when one exists; with no instance nothing is
		// done.
		if(MQTTService.sInstance!=null)
			MQTTService.sInstance.connect();

		boolean isAlarmMessage = false;
		// A pushed alarm arrives as the intent's action string.
		String tmpTextAll = getIntent().getAction();
		ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService tmpTextAll "  + tmpTextAll);
        // With no action, an alarm body stored earlier is used instead, and the stored value is
        // then cleared so it is handled only once.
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

		// Any non-empty text counts as an alarm message, but only text tagged CameraAlarm is
		// parsed further below.
		if(tmpTextAll != null && tmpTextAll.length() > 0)
		{
			ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService AlarmMessage: "  + tmpTextAll);
			isAlarmMessage = true;
		}
		ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService isAlarmMessage "  + isAlarmMessage);
		if(isAlarmMessage == true)
		{
			// Remembered for OnClickBack, which restarts the login screen when this activity was
			// opened from a push.
			isStartWithNotification = 1;
			ValtaBexApplication.MyLog("mlog", "myu", "PushMessageService isStartWithNotification " +   isStartWithNotification );
		}

		if (isAlarmMessage==true) {

			// Fields are separated by '&'. Field 0 must be CameraAlarm, followed by group, camera
			// id, time and type. From field 5 come an optional cloud flag, a proof count and
			// type/name pairs, then an optional zone token starting with z and a flag token
			// starting with n.
			String[] tmpText = tmpTextAll.split("&");
			ValtaBexApplication.MyLog("e", "myu", "tmpTextAll: " + tmpTextAll);

			// Fewer than five fields, or another tag, leaves the detail fields untouched and opens
			// nothing.
			if(tmpText.length>=5 && tmpText[0].equals("CameraAlarm"))
			{
				ValtaBexApplication.MyLog("e", "mqtt", "recordCamera: "+tmpText[1]+"  "+tmpText[2]);

				NotificationDetailActivity.tmpGPSLocation=null;
				NotificationDetailActivity.sNFlag="";
				// The first token from field 5 on that starts with n becomes sNFlag; the proof
				// parsing below may overwrite it.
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

				// The basic fields are always set for a CameraAlarm text; sDetailAll keeps the
				// whole raw string.
				NotificationDetailActivity.tmpGPSLocation=null;
				NotificationDetailActivity.sDetailAll = new String(tmpTextAll);
				NotificationDetailActivity.sGroupName = new String(tmpText[1]);
				NotificationDetailActivity.sCameraID = new String(tmpText[2]);
				NotificationDetailActivity.sAlarmTime = new String(tmpText[3]);
				NotificationDetailActivity.sAlarmType = new String(tmpText[4]);

				// Reset to the "no proof" state before the optional proof block, so a short string
				// opens the detail screen with no proofs.
				NotificationDetailActivity.sCloudStorageFlag="-1";
				NotificationDetailActivity.sProofType.clear();
				NotificationDetailActivity.sProofName.clear();

				// The proof block needs at least 8 fields. A shorter string skips it and opens the
				// detail screen with only the basic fields.
				if(tmpText.length>=8)
				{
					NotificationDetailActivity.sCloudStorageFlag = new String(tmpText[5]);
					NotificationDetailActivity.sProofType.clear();
					NotificationDetailActivity.sProofName.clear();
					// The proof count comes from field 6. A non-number counts as 0, and the value
					// is then clamped to between 0 and the number of fields; for example, 99 with
					// 12 fields becomes 12.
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
					// Pair j sits at fields 2j+7 (type) and 2j+8 (name). Example:
					// 'CameraAlarm&G&C1&1600&1&0&1&0&a.avi&z3' has count 1 and the pair (0, a.avi)
					// at fields 7 and 8, and field 9 gives sAlarmZone 3.
					for(int j=0; j<tmpNumProof; j++)
					{
						// Running out of fields marks the proofs as wrong and stops the loop. A
						// name containing neither avi nor jpg is skipped and also marks them
						// wrong, but later pairs are still read.
						if(j*2+8>=tmpText.length)
						{
							isProofCorrect=false;
							break;
						}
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
					// The zone token follows the last pair, at field 2n+7. Only its leading z is
					// stripped, and the search for the n flag restarts from that field.
					if(tmpText.length>tmpNumProof*2+7)
					{
						String zone = tmpText[tmpNumProof*2+7];
						if(zone.startsWith("z")==true)
						{
							ValtaBexApplication.MyLog("e", "myu", "zone exista: "+zone);
							NotificationDetailActivity.sAlarmZone = new String(zone.substring(1));
						}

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

					// Both outcomes open the detail screen; a wrong or empty proof list only shows
					// the NotRegisterCloud toast first.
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
		
        // Initial build of the alarm list. lastSize is -1, so this always rebuilds and, since
        // force is 0, also starts a delayed server fetch. The poll begins after 5000 ms and then
        // reposts itself.
        RefreshList(0);
        myHandler.sendEmptyMessageDelayed(MY_REFRESH_LIST, 5000);

		// The tab to show comes from the stored last alarm type, which is cleared right away: "1"
		// opens warnings, "2" opens notifications, and anything else opens alarms.
		String lastAlarmType = SystemParameterUtil.getLastAlarmType(getApplicationContext());
		SystemParameterUtil.setLastAlarmType(getApplicationContext(), "");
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

			// Both branches open the alarm tab; the extra is only logged.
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
	
	
	/**
	 * Shows the alarm tab and reloads it. The SQLite rows are redrawn at once; then a worker
	 * fetches up to 30 alarm messages, stores those with code 0x102 in SQLite, and posts
	 * MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM so the handler redraws. A null view marks a call from
	 * code, which keeps isChangePosAlarm as it was.
	 */
	public void OnClickAlarmList(View v)
	{
		
		if(v!=null){
			isChangePosAlarm=0;
		}
		
		// Read and cleared on the main thread before the worker starts, so a later RefreshList(0)
		// can set it again for the next fetch.
		int isNewMosquittoTmp=isNewMosquitto;
		isNewMosquitto=0;
		
		
		// A new fetch restarts paging: offset 0, the end flag cleared, and preLastAlarm reset so
		// onScroll can fire at the list end again.
		allGetAlarm=0;
		offsetAlarm = 0;
		preLastAlarm = -1;
		Button ButtonB1 = (Button)findViewById(R.id.button1);  
		Button ButtonB2 = (Button)findViewById(R.id.button2); 
		Button ButtonB3 = (Button)findViewById(R.id.button3); 
		Button ButtonB4 = (Button)findViewById(R.id.Button02); 
		
		ListView lv1 = (ListView)findViewById(R.id.listView1); 
		ListView lv2 = (ListView)findViewById(R.id.ListView01); 
		ListView lv3 = (ListView)findViewById(R.id.ListView02); 
		
		// Each tab button is set to black, the active one (button2) gets the underline, and all
		// are then set back to white; only the underline marks the chosen tab.
		ButtonB2.setTextColor(0xFF000000);;   
		ButtonB3.setTextColor(0xFF000000);;   
		ButtonB4.setTextColor(0xFF000000);;  
		
		ButtonB2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		ButtonB3.getPaint().setFlags(0);
		ButtonB4.getPaint().setFlags(0);
		
		
		ButtonB2.setTextColor(0xFFFFFFFF);;   
		ButtonB3.setTextColor(0xFFFFFFFF);;   
		ButtonB4.setTextColor(0xFFFFFFFF);;  
		
		
		// Only the alarm list stays visible; the other two lists keep their data but are hidden.
		lv2.setVisibility(View.GONE);   
		lv3.setVisibility(View.GONE); 
		lv1.setVisibility(View.VISIBLE); 
		
		
		// Redraws from SQLite without waiting for the server. force keeps this call from starting
		// another fetch.
		RefreshList(1);
		
		
		isProgress = true;
		setUIToWait(true);

		// The network and database work runs off the main thread; its only way back is the message
		// posted to myHandler.
		Thread mThread = new Thread(new Runnable() {
			public void run() {
			
			Message msg = new Message();
			requestSeq++;
			msg.arg2=requestSeq;

			ArrayList<SystemMessage> listTmp = new ArrayList<SystemMessage>();
			StringBuffer username = new StringBuffer();
	    	// The account is the last login, read into a StringBuffer. The password comes from the
	    	// first column of the first row that GetAccountPassword returns: a null or empty value
	    	// stores "", and no row keeps the previous password.
	    	AccountLoginActivity.ReadLastLoginCC(username);
			account = username.toString();
	    	Cursor c;
	    	try{
	        	c = SQLHelper.GetAccountPassword(db,account);
	        	ValtaBexApplication.MyLog("i", "myu", "GetAccountPassword c getColumnCount:"+c.getColumnCount());
	        	boolean ismoved = c.moveToNext(); 
	        	ValtaBexApplication.MyLog("i", "myu", "GetAccountPassword c getPosition :"+c.getPosition()+" ismoved: "+ismoved);
	        	if(ismoved){
	        		
	        			if(c.getString(0)==null || c.getString(0).length()==0){
	        				password="";
	        			}else{
	        				password=c.getString(0);
	        			}
	        		
	        	}
	        	// The cursor is closed only on the success path; any exception is printed and the
	        	// fetch goes on with the current password.
	        	c.close();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	   
			
	    	// When RefreshList(0) has just seen new rows, the worker waits 3 seconds before asking
	    	// the server.
	    	if(isNewMosquittoTmp==1){
	    		try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	    	}
		
			ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());

			int filter=3;
			ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM get "+ offsetAlarm + " " + pageSizeAlarm+ " " + filter);
			// Always requests offset 0 with 30 rows and filter 3; offsetAlarm appears only in the
			// log line.
			int retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(0, 30, filter, listTmp);
			ValtaBexApplication.MyLog("mlog", "myu", "MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM ret "+retValue);

			while((retValue==-113)||(retValue==-114))// log in again and retry the query
			{
				ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
				// The loop ends on any login result other than -113 or -114. A failed login code
				// then reaches the handler as arg1, while a successful login is replaced by the
				// retried query's code.
				int	retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password,ValtaBexApplication.getLocaldeviceId(getApplicationContext()), SystemParameterUtil.getCountry(getApplicationContext())).getResult();
					retValue = retValueLogin;
					if (retValue == 0)// login succeeded, query again
					{
						retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(0, 30, filter, listTmp);
					}
			}

				
			// Messages with code 0x0102 (258) become SQLite rows, while other codes and malformed
			// JSON are skipped. listTmp is still posted whole, but the handler uses only its size.
			for(int i=0;i<listTmp.size();i++){
				SystemMessage tmpMessage=listTmp.get(i);
				String sNFlag="";
				Long timestamp=0L;
			
				try {
					JSONObject jsonObject;
					 
					jsonObject = new JSONObject(tmpMessage.getMsg_content());
					long msgID=-1;
					ValtaBexApplication.MyLog("e", "myu", "tmpMessage.getMsg_id() "+tmpMessage.getMsg_id());
					// msgID stays -1 unless the server id is positive. A -1 later means the alarm
					// adapter attaches no delete listener to that row.
					if(tmpMessage.getMsg_id()>0){
						msgID=tmpMessage.getMsg_id();
					}
					String live_m=	jsonObject.getString("_msg");
					int msg_code=	jsonObject.getInt("_msg_code");
					if(msg_code==0x0102){
							String alarmRecord="", alarmDevID="",alarmVideo="",alarmSnap="",alarmExternalID="",alarmData="";
							int alarmType=-1,alarmChannel=-1,alarmCategory=-1,alarmCloudFlag=-1;;
							long alarmTime = 0;
							
							// _msg holds a second JSON document with the alarm fields; a missing
							// key throws and skips that message.
							JSONObject jsonObjectMsg = new JSONObject(live_m);
							alarmDevID=jsonObjectMsg.getString("dev_id");
							String moduleID=jsonObjectMsg.getString("module_id");
							// timestamp is in seconds and is stored unchanged as alarmTime.
							// tmpTimestamp (×1000) is used only for the log text; for example,
							// 1600 becomes 1600000 ms.
							timestamp=jsonObjectMsg.getLong("timestamp");
							Long tmpTimestamp=timestamp*1000;
							int assist=jsonObjectMsg.getInt("assist");
							int category=jsonObjectMsg.getInt("category");
							String data=jsonObjectMsg.getString("data");
							String alarm_file=jsonObjectMsg.getString("alarm_file");
							int proof=jsonObjectMsg.getInt("proof");
							// proof 0 drops the file name, so the row gets no video or snapshot.
							if(proof==0)
								alarm_file="";
							int alarmreserverd=jsonObjectMsg.getInt("channel");
		
							alarmChannel=alarmreserverd;
							alarmCategory=category;
							alarmTime=timestamp;
							alarmData=data;
							ValtaBexApplication.MyLog("e", "myu", "server list alarmTime " +alarmTime);
							Long tmpLong = Long.valueOf(tmpTimestamp);
							// The Calendar and date values in this block only feed the log line
							// below.
							Calendar calendar = Calendar.getInstance();
							int year=calendar.getTime().getYear()+1900;
							int month=calendar.getTime().getMonth()+1;
							int day=calendar.getTime().getDate();
							calendar.setTimeInMillis(tmpLong);
							year=calendar.getTime().getYear()+1900;
							month=calendar.getTime().getMonth()+1;
						    day=calendar.getTime().getDate();
						    day=calendar.getTime().getHours();
						    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
						    String s = df.format(calendar.getTime());
						    ValtaBexApplication.MyLog("e", "myu", "server list alarmTime s" +s);
						    // A file name sets cloud flag 99 and derives the snapshot name from
						    // the video name, so 'clip.avi' becomes 'clip.jpg'. With no file, both
						    // names stay empty and the flag stays -1.
						    if (alarm_file.length()>0){
						    	alarmCloudFlag=99;
						    	alarmVideo=alarm_file;
						    	alarmSnap=alarm_file;
						    	alarmSnap=alarmSnap.replace(".avi", ".jpg");
						    }
							// Maps the device category to the stored alarmType, with several
							// categories sharing one type; for example, 23 and 41 both store 1. A
							// door category stores 2 or 16 depending on data, and an unknown
							// category keeps -1. The getText calls do not affect the record.
							switch(category){
							case 1:
							case 23:
							case 41:
								alarmType = 1;
								getText(R.string.PIRMotionSensor).toString();
								break;
							case 2:
							case 22:
								if(data.equals("door_opend")){  //在門開時傳送，表示目前門是開著的
									alarmType = 2;
									getText(R.string.DoorSensor1).toString();
								}else if(data.equals("door_closed")){  //在門關時傳送，表示目前門是關著的
									alarmType = 16;
									getText(R.string.DoorSensor2).toString();
								}
							break;                                 
							
							case 3:
							case 27:
							case 42:
								alarmType = 3;
								getText(R.string.SmokeDetector).toString();
							break;                                 
							case 4:
							case 24:
							case 48:
								alarmType = 8;
								getText(R.string.RCSOSKey).toString();
							break;   
							case 29:
							case 47:
								alarmType = 8;
								getText(R.string.PanicButton).toString();
							break;   
							case 8:
								alarmType = 8;
								getText(R.string.PanicButton).toString();
							break;   
							case 9:
								alarmType = 9;
								getText(R.string.SOSMedicalHelp).toString();
							break;   
							case 17:
								alarmType = 8;
								getText(R.string.Keyboard).toString();
								
							break;   
							case 25 :
							case 44:
								alarmType = 25;
								getText(R.string.GasDetector).toString();
							break;                                 
							case 26:
							case 51:
								alarmType = 26;
								getText(R.string.Water_Detector).toString();
							break;
							case 62:
								alarmType = 62;
								getString(R.string.my_sensor_lock).toString();
							break;
							case 40:
							case 32:
								alarmType = 32;
								getText(R.string.DoorSensor1).toString();
							break;     
							case 30:
							case 52:
								alarmType = 30;
								getText(R.string.GlassBrokenSensor).toString();
								break;
							default:
							}
							// module id as upper-case hex, padded to at least 6 digits
							moduleID=Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
							// module_id must be a decimal number. Example: '255' becomes 'FF' and
							// then '0000FF'; ids with six or more hex digits are left as they are.
							while(moduleID.length()<6)
								moduleID="0"+moduleID;
							 alarmExternalID=moduleID;

							// insert, retrying up to two more times on failure
							int isOK=0;
									try{
										SQLHelper.insertAlarmRecord(db, alarmRecord, alarmDevID,  alarmType, alarmChannel,  alarmCategory,  alarmExternalID, alarmVideo,  alarmSnap, alarmData,  alarmTime,  alarmCloudFlag,account,msgID,sNFlag);
										isOK=1;
							    	}catch(Exception e){
							    	}
									// Up to three attempts, 100 ms apart. Insert exceptions are
									// swallowed, so a row that never gets in is simply missing
									// from the redrawn list.
									if(isOK==0){
							    		try{
							    			Thread.sleep(100);
										SQLHelper.insertAlarmRecord(db, alarmRecord, alarmDevID,  alarmType, alarmChannel,  alarmCategory,  alarmExternalID, alarmVideo,  alarmSnap, alarmData,  alarmTime,  alarmCloudFlag,account,msgID,sNFlag);
										isOK=1;
							    	}catch(Exception e){
							    	}
									}
									if(isOK==0){
							    		try{
							    				Thread.sleep(100);
										      	SQLHelper.insertAlarmRecord(db, alarmRecord, alarmDevID,  alarmType, alarmChannel,  alarmCategory,  alarmExternalID, alarmVideo,  alarmSnap, alarmData,  alarmTime,  alarmCloudFlag,account,msgID,sNFlag);
							    	}catch(Exception e){
							    	}
									}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
	    	msg.what=MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM;
			// arg1 carries the final server code, which the handler checks against the session
			// codes before the list branch runs.
			msg.arg1 = retValue;
			msg.obj = listTmp;
			myHandler.sendMessage(msg);

		}
		});
		mThread.start();
		
	}
	
	/**
	 * Shows the warning tab and fetches its first page on a worker (filter 2, offsetWarning,
	 * pageSizeWarning 10). The handler replaces recordWarnings with the result; unlike the alarm
	 * tab, nothing is stored in SQLite.
	 */
	public void OnClickWarningList(View v)
	{
		
		allGetWarning=0;
		offsetWarning = 0;
		preLastWarning = -1;
		Button ButtonB1 = (Button)findViewById(R.id.button1);  
		Button ButtonB2 = (Button)findViewById(R.id.button2); 
		Button ButtonB3 = (Button)findViewById(R.id.button3); 
		Button ButtonB4 = (Button)findViewById(R.id.Button02); 
		
		ListView lv1 = (ListView)findViewById(R.id.listView1); 
		ListView lv2 = (ListView)findViewById(R.id.ListView01); 
		ListView lv3 = (ListView)findViewById(R.id.ListView02); 
		
		ButtonB2.setTextColor(0xFF000000);;   
		ButtonB3.setTextColor(0xFF000000);;   
		ButtonB4.setTextColor(0xFF000000);;  
		
		// Button02 gets the underline as the active tab here.
		ButtonB4.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		ButtonB2.getPaint().setFlags(0);
		ButtonB3.getPaint().setFlags(0);
		
		
		ButtonB2.setTextColor(0xFFFFFFFF);;   
		ButtonB3.setTextColor(0xFFFFFFFF);;   
		ButtonB4.setTextColor(0xFFFFFFFF);;  
		
		
		lv2.setVisibility(View.GONE);   
		lv1.setVisibility(View.GONE); 
		// Only the warning list stays visible.
		lv3.setVisibility(View.VISIBLE); 
		
		
		isProgress = true;
		setUIToWait(true);

		Thread mThread = new Thread(new Runnable() {
			public void run() {
			
			Message msg = new Message();
			requestSeq++;
			msg.arg2=requestSeq;

			ArrayList<SystemMessage> listTmp = new ArrayList<SystemMessage>();
			StringBuffer username = new StringBuffer();
	    	AccountLoginActivity.ReadLastLoginCC(username);
			account = username.toString();
	    	Cursor c;
	    	try{
	        	c = SQLHelper.GetAccountPassword(db,account);
	        	ValtaBexApplication.MyLog("i", "myu", "GetAccountPassword c getColumnCount:"+c.getColumnCount());
	        	boolean ismoved = c.moveToNext(); 
	        	ValtaBexApplication.MyLog("i", "myu", "GetAccountPassword c getPosition :"+c.getPosition()+" ismoved: "+ismoved);
	        	if(ismoved){
	        		
	        			if(c.getString(0)==null || c.getString(0).length()==0){
	        				password="";
	        			}else{
	        				password=c.getString(0);
	        			}
	        		
	        	}
	        	c.close();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	   

			
			ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());

			int filter=2;
			ValtaBexApplication.MyLog("e", "myu", "MY_MESSAGE_GET_NOTIFICATION_LIST_WARNING get "+ offsetWarning + " " + pageSizeWarning+ " " + filter);
			// offsetWarning was reset to 0 above, so this asks for the first page; later pages
			// come from onScroll.
			int retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offsetWarning, pageSizeWarning, filter, listTmp);
			
			while((retValue==-113)||(retValue==-114))// log in again and retry the query
			{
				ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
				int	retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password,ValtaBexApplication.getLocaldeviceId(getApplicationContext()), SystemParameterUtil.getCountry(getApplicationContext())).getResult();
					retValue = retValueLogin;
					if (retValue == 0)// login succeeded, query again
					{
						retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offsetWarning, pageSizeWarning, filter, listTmp);
					}
			}

			msg.what=MY_MESSAGE_GET_NOTIFICATION_LIST_WARNING;
			msg.arg1 = retValue;
			msg.obj = listTmp;
			myHandler.sendMessage(msg);

		}
		});
		mThread.start();
		
	}

	/**
	 * Shows the notification tab and fetches its first page on a worker. button1 is hidden while
	 * this tab is shown; the other tab handlers do not change its visibility.
	 */
	public void OnClickNotificationList(View v)
	{
		
		allGet=0;
		offset = 0;
		preLast = -1;
		
		Button ButtonB0 = (Button)findViewById(R.id.button1); 
		ButtonB0.setVisibility(View.GONE);
		Button ButtonB1 = (Button)findViewById(R.id.button2);  
		Button ButtonB2 = (Button)findViewById(R.id.button3); 
		Button ButtonB3 = (Button)findViewById(R.id.Button02); 
		
		ListView lv1 = (ListView)findViewById(R.id.listView1); 
		ListView lv2 = (ListView)findViewById(R.id.ListView01); 
		ListView lv3 = (ListView)findViewById(R.id.ListView02); 
		
		ButtonB1.setTextColor(0xFF000000);;   
		ButtonB2.setTextColor(0xFF000000);;   
		ButtonB3.setTextColor(0xFF000000);;  
		// button3 gets the underline as the active tab.
		ButtonB2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		ButtonB3.getPaint().setFlags(0);
		ButtonB1.getPaint().setFlags(0);
		
		
		ButtonB1.setTextColor(0xFFFFFFFF);;   
		ButtonB2.setTextColor(0xFFFFFFFF);;   
		ButtonB3.setTextColor(0xFFFFFFFF);;  
		
		
		lv2.setVisibility(View.VISIBLE);   
		lv1.setVisibility(View.GONE); 
		lv3.setVisibility(View.GONE); 
		
		
		isProgress = true;
		setUIToWait(true);

		Thread mThread = new Thread(new Runnable() {
			public void run() {
			
			Message msg = new Message();
			requestSeq++;
			msg.arg2=requestSeq;

			ArrayList<SystemMessage> listTmp = new ArrayList<SystemMessage>();
			StringBuffer username = new StringBuffer();
	    	AccountLoginActivity.ReadLastLoginCC(username);
			account = username.toString();
	    	Cursor c;
	    	try{
	        	c = SQLHelper.GetAccountPassword(db,account);
	        	ValtaBexApplication.MyLog("i", "myu", "GetAccountPassword c getColumnCount:"+c.getColumnCount());
	        	boolean ismoved = c.moveToNext(); 
	        	ValtaBexApplication.MyLog("i", "myu", "GetAccountPassword c getPosition :"+c.getPosition()+" ismoved: "+ismoved);
	        	if(ismoved){
	        		
	        			if(c.getString(0)==null || c.getString(0).length()==0){
	        				password="";
	        			}else{
	        				password=c.getString(0);
	        			}
	        		
	        	}
	        	c.close();
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	   

			
			ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());

			// Filter 1 normally and 0 when isFilterAlarm is 0. With filtering on, the handler
			// additionally keeps only the codes FilterNotification accepts.
			int filter=1;
			if(ValtaBexApplication.isFilterAlarm==0)
				filter=0;
			ValtaBexApplication.MyLog("e", "myu", "MY_MESSAGE_GET_NOTIFICATION_LIST get "+ offset + " " + pageSize+ " " + filter);
			int retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offset, pageSize, filter, listTmp);
			
			while((retValue==-113)||(retValue==-114))// log in again and retry the query
			{
				ValtaBexApplication.CheckmUserSysClient(account, password, getApplicationContext());
				int	retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password,ValtaBexApplication.getLocaldeviceId(getApplicationContext()), SystemParameterUtil.getCountry(getApplicationContext())).getResult();
					retValue = retValueLogin;
					if (retValue == 0)// login succeeded, query again
					{
						retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offset, pageSize, filter, listTmp);
					}
			}

			msg.what=MY_MESSAGE_GET_NOTIFICATION_LIST;
			msg.arg1 = retValue;
			msg.obj = listTmp;
			myHandler.sendMessage(msg);

		}
		});
		mThread.start();
		
	}

	/**
	 * Called for each scroll step of all three lists. When the end of a list is visible and more
	 * pages may remain, it starts a worker that fetches the next page at that list's offset and
	 * posts the list's _ADD message.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		ValtaBexApplication.MyLog("e", "myu","onScroll "+firstVisibleItem +" "+ visibleItemCount+" "+totalItemCount);
		switch(view.getId())
		{
		case R.id.ListView01:

			// lastItem equals totalItemCount when the last row is visible; for example, first 5
			// with 5 visible and a total of 10.
			int lastItem = firstVisibleItem + visibleItemCount;

			if(lastItem == totalItemCount)
			{
				// The fetch starts only if this end position differs from preLast, the server has
				// not yet sent a short page (allGet 0), and no request is in flight (isProgress
				// false).
				if(preLast != lastItem)
				{
					ValtaBexApplication.MyLog("d","Last","NList Last");
					if (allGet == 0)
					{
						if (isProgress == false)
						{
							// Set on the main thread before the worker starts, so the next
							// onScroll call sees it and does not start a second fetch for the same
							// end.
							isProgress = true;
							setUIToWait(true);	
							Thread workThread = new Thread(new Runnable()
							{
								public void run()
								{
									Message msg = new Message();

									requestSeq++;
									msg.arg2 = requestSeq;

									ArrayList<SystemMessage> listTmp = new ArrayList<SystemMessage>();

									Cursor c;

									StringBuffer username = new StringBuffer();
									AccountLoginActivity.ReadLastLoginCC(username);
									// Each page worker reads the account and stored password
									// again, the same way the tab workers do.
									account = username.toString();

									try
									{	
										c=SQLHelper.GetAccountPassword(db, account);
										ValtaBexApplication.MyLog( "i", "myu", "GetAccountPassword c getColumnCount:" + c.getColumnCount());
										boolean ismoved = c.moveToNext();

										ValtaBexApplication.MyLog( "i", "myu", "GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: "+ismoved);
										if(ismoved)
										{
											if(c.getString(0)!=null && c.getString(0).length()!=0)
												password = c.getString(0);
											else
												password ="";
										}	
										c.close();	//釋放ram,cpu資源記得close 
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}

									ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
									// Same filter choice as OnClickNotificationList: 1, or 0 when
									// isFilterAlarm is 0.
									int isFilterAlarm_tmp=1;
									if(ValtaBexApplication.isFilterAlarm == 0)
										isFilterAlarm_tmp = 0;
									// offset and pageSize are read when the worker runs; the
									// handler moves offset forward only after the page arrives.
									int retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offset,pageSize,isFilterAlarm_tmp,listTmp);
									//Session rejected (-113/-114): log in again and retry the query
									while ((retValue == -113) || (retValue == -114))
									{
										ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
										int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password,ValtaBexApplication.getLocaldeviceId(getApplicationContext()),SystemParameterUtil.getCountry(getApplicationContext())).getResult();
										retValue = retValueLogin;
										if(retValue == 0)
										{
											retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offset,pageSize,isFilterAlarm_tmp,listTmp);
										}
									}

									//結果
									msg.what = MY_MESSAGE_GET_NOTIFICATION_LIST_ADD;
									msg.arg1 = retValue;
									msg.obj = listTmp;
									myHandler.sendMessage(msg);		
								}//public void run() 
							});			
							//執行Thread
							workThread.start();
						}
					}
				}
			}
			break;
		case R.id.ListView02:

			// Warning list: same end test and guards, using the warning counters.
			int lastItemWarning = firstVisibleItem + visibleItemCount;

			if(lastItemWarning == totalItemCount)
			{
				if(preLastWarning != lastItemWarning)
				{
					ValtaBexApplication.MyLog("d","Last","NList Last Warning");
					if (allGetWarning == 0)
					{
						if (isProgress == false)
						{
							isProgress = true;
							setUIToWait(true);	
							Thread workThread = new Thread(new Runnable()
							{
								public void run()
								{
									Message msg = new Message();

									requestSeq++;
									msg.arg2 = requestSeq;

									ArrayList<SystemMessage> listTmp = new ArrayList<SystemMessage>();

									Cursor c;

									StringBuffer username = new StringBuffer();
									AccountLoginActivity.ReadLastLoginCC(username);
									account = username.toString();

									try
									{	
										c=SQLHelper.GetAccountPassword(db, account);
										ValtaBexApplication.MyLog( "i", "myu", "GetAccountPassword c getColumnCount:" + c.getColumnCount());
										boolean ismoved = c.moveToNext();

										ValtaBexApplication.MyLog( "i", "myu", "GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: "+ismoved);
										if(ismoved)
										{
											if(c.getString(0)!=null && c.getString(0).length()!=0)
												password = c.getString(0);
											else
												password ="";
										}	
										c.close();	//釋放ram,cpu資源記得close 
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}


									ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
									// Warning pages use filter 2 and are appended by the handler
									// without SQLite.
									int isFilterAlarm_tmp=2;
									int retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offsetWarning,pageSizeWarning,isFilterAlarm_tmp,listTmp);
									//Session rejected (-113/-114): log in again and retry the query
									while ((retValue == -113) || (retValue == -114))
									{
										ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
										int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password,ValtaBexApplication.getLocaldeviceId(getApplicationContext()),SystemParameterUtil.getCountry(getApplicationContext())).getResult();
										retValue = retValueLogin;
										if(retValue == 0)
										{
											retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offsetWarning,pageSizeWarning,isFilterAlarm_tmp,listTmp);
										}
									}

									//結果
									msg.what = MY_MESSAGE_GET_NOTIFICATION_LIST_ADD_WARNING;
									msg.arg1 = retValue;
									msg.obj = listTmp;
									myHandler.sendMessage(msg);		
								}//public void run() 
							});			
							//執行Thread
							workThread.start();
						}
					}
				}
	
			}
			break;
		case R.id.listView1:

			// Alarm list: same end test and guards, using the alarm counters.
			int lastItemAlarm = firstVisibleItem + visibleItemCount;

			if(lastItemAlarm == totalItemCount)
			{
				if(preLastAlarm != lastItemAlarm)
				{
					ValtaBexApplication.MyLog("d","Last","NList Last Alarm");
					if (allGetAlarm == 0)
					{
						if (isProgress == false)
						{
							isProgress = true;
							setUIToWait(true);	
							Thread workThread = new Thread(new Runnable()
							{
								public void run()
								{
									Message msg = new Message();

									requestSeq++;
									msg.arg2 = requestSeq;

									ArrayList<SystemMessage> listTmp = new ArrayList<SystemMessage>();

									Cursor c;

									StringBuffer username = new StringBuffer();
									AccountLoginActivity.ReadLastLoginCC(username);
									account = username.toString();

									try
									{	
										c=SQLHelper.GetAccountPassword(db, account);
										ValtaBexApplication.MyLog( "i", "myu", "GetAccountPassword c getColumnCount:" + c.getColumnCount());
										boolean ismoved = c.moveToNext();

										ValtaBexApplication.MyLog( "i", "myu", "GetAccountPassword c getPosition :" + c.getPosition() + " ismoved: "+ismoved);
										if(ismoved)
										{
											if(c.getString(0)!=null && c.getString(0).length()!=0)
												password = c.getString(0);
											else
												password ="";
										}	
										c.close();	//釋放ram,cpu資源記得close 
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}

									ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
									// Alarm pages use filter 3 and are written to SQLite before
									// the handler redraws, as in the tab fetch.
									int isFilterAlarm_tmp=3;
									// Unlike the tab fetch, this reads offsetAlarm and
									// pageSizeAlarm (10), so pages continue after the rows counted
									// so far.
									int retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offsetAlarm,pageSizeAlarm,isFilterAlarm_tmp,listTmp);
									//Session rejected (-113/-114): log in again and retry the query
									while ((retValue == -113) || (retValue == -114))
									{
										ValtaBexApplication.CheckmUserSysClient(account,password,getApplicationContext());
										int retValueLogin = ValtaBexApplication.mUserSysClient.RequestUserLogin2(account, password,ValtaBexApplication.getLocaldeviceId(getApplicationContext()),SystemParameterUtil.getCountry(getApplicationContext())).getResult();
										retValue = retValueLogin;
										if(retValue == 0)
										{
											retValue = ValtaBexApplication.mUserSysClient.Request_query_system_notification(offsetAlarm,pageSizeAlarm,isFilterAlarm_tmp,listTmp);
										}
									}
									
									//Insert sqlite for Alarm notification
									for (int i = 0; i < listTmp.size(); i++)
									{

										SystemMessage tmpMessage = listTmp.get(i);
										Long tmpTimestamp = Long.valueOf(0);
										try
										{
											JSONObject jsonObject = new JSONObject(tmpMessage.getMsg_content());
											long msgID = -1;
											ValtaBexApplication.MyLog( "e", "myu","tmpMessage.getMsg_id() "+tmpMessage.getMsg_id());
											
											// As in the tab fetch, -1 stays unless the server id
											// is positive.
											if(tmpMessage.getMsg_id() > 0 )
											{
												msgID = tmpMessage.getMsg_id();
											}

											String live_m = jsonObject.getString("_msg");
											int c_code = jsonObject.getInt("_msg_code");
											// 0x102 is 258, the same alarm code the tab fetch
											// stores.
											if(c_code  == 0x102)
											{	
												String alarmRecord = "";
												int alarmType = -1;
												String alarmVideo = "";
												String alarmSnap = "";
												int alarmCloudFlag = -1;
												String alarmDevID = "";
												int alarmCategory = -1; 
												int alarmChannel = -1;
												String alarmExternalID = "";
												String alarmData = "";
												long alarmTime  = -1; 
												String sNFlag = "";
												
												JSONObject jsonObjectMsg = new JSONObject(live_m);
												alarmDevID = jsonObjectMsg.getString("dev_id");
												String moduleID = jsonObjectMsg.getString("module_id");
												Long timestamp = jsonObjectMsg.getLong("timestamp");
												// Seconds times 1000 gives milliseconds, used only
												// for the log text; alarmTime keeps the seconds.
												tmpTimestamp = timestamp * 1000;
												int assist = jsonObjectMsg.getInt("assist");
												int category = jsonObjectMsg.getInt("category");
												String data = jsonObjectMsg.getString("data");
												String alarmFile = jsonObjectMsg.getString("alarm_file");
												int proof = jsonObjectMsg.getInt("proof");
												
												if(proof == 0) alarmFile = "";

												alarmChannel = jsonObjectMsg.getInt("channel");
												alarmCategory = category;
												alarmTime = timestamp;
												alarmData = data;
												
												ValtaBexApplication.MyLog( "e", "myu","server list alarmTime "+alarmTime);
												Long tmpLong;
												tmpLong = tmpTimestamp;
												// The Calendar values here only feed the log line.
												Calendar calendar = Calendar.getInstance();
												int year=calendar.getTime().getYear();
												int month=calendar.getTime().getMonth();
												int day=calendar.getTime().getDate(); 
												
												calendar.setTimeInMillis(tmpLong);
												year=calendar.getTime().getYear();
												month=calendar.getTime().getMonth();
												day=calendar.getTime().getDate();
												int hour=calendar.getTime().getHours();
												SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
												ValtaBexApplication.MyLog( "e", "myu","server list alarmTime s"+df.format(calendar.getTime()));
												
												// Same derivation as the tab fetch: flag 99, and the
												// snapshot name is the video name with .avi changed
												// to .jpg.
												if(alarmFile.length() > 0 )
												{
													alarmCloudFlag = 99;
													alarmVideo = alarmFile;
													alarmSnap = alarmFile;
													alarmSnap = alarmSnap.replace(".avi",".jpg");

												}
												// The category codes are written in hex here: 0x17
												// is 23, 0x29 is 41 and 0x2c is 44, matching the
												// decimal cases of the tab fetch. Unknown categories
												// keep alarmType -1.
												switch (category)
												{
												//PIRMotionSensor
												case 0x1: case 0x17: case 0x29:
												{
													String tmpStr = getText(R.string.PIRMotionSensor).toString();
													alarmType = 1;
												}
												break;
												//Door sensor opened / closed
												case 0x2: case 0x16:
												{
													if (data.equals("door_opend"))
													{
														String tmpStr = getText(R.string.DoorSensor1).toString();
														alarmType = 2;

													}
													else if (data.equals("door_closed"))
													{
														String tmpStr = getText(R.string.DoorSensor2).toString();
														alarmType = 16;
													}
												}
												break;
												//SmokeDetector
												case 0x3: case 0x1b: case 0x2a:
												{
													String tmpStr = getText(R.string.SmokeDetector).toString();
													alarmType = 3;
												}
												break;
												//RCSOSKey
                                            	case 0x4: case 0x18: case 0x30:  
                                        		{
                                            	String tmpStr = getText(R.string.RCSOSKey).toString();
												alarmType = 8;
                                        		}
                                            	break;
                                            
                                        		//PanicButton
                                            	case 0x8: case 0x1d: case 0x2f:  
                                        		{
                                            	String tmpStr = getText(R.string.PanicButton).toString();
												alarmType = 8;
                                        		}
                                            	break;
												//Key pad
                                           	 	case 0x11:  
                                        		{
                                            	String tmpStr = getText(R.string.Keyboard).toString();
												alarmType = 8;
                                        		}
                                            	break;
                                            
                                        		//SOSMedicalHelp
                                            	case 0x9:   
                                        		{
                                            	String tmpStr = getText(R.string.SOSMedicalHelp).toString();
												alarmType = 9;
                                        		}
                                            	break;
                                            
                                        		//GasDetector
                                            	case 0x19: case 0x2c:   
                                        		{
                                            	String tmpStr = getText(R.string.GasDetector).toString();
												alarmType = 25;
                                        		}
                                            	break;
                                            
                                        		//Water_Detector
                                            	case 0x1a: case 0x33:  
                                        		{
                                            	String tmpStr = getText(R.string.Water_Detector).toString();
												alarmType = 26;
                                        		}
                                            	break;
                                            
                                        		//GlassBrokenSensor
                                            	case 0x1e: case 0x34:  
                                        		{
                                            	String tmpStr = getText(R.string.GlassBrokenSensor).toString();
												alarmType = 30;
                                        		}
                                            	break;
                                            
                                        		//Door sensor
                                            	case 0x20: case 0x28:  
                                        		{
                                            	String tmpStr = getText(R.string.DoorSensor1).toString();
												alarmType = 32;
                                        		}
                                            	break;
                                            
                                            	//Sensor lock
                                            	case 0x3e:
                                            	{
                                            	String tmpStr = getString(R.string.my_sensor_lock).toString();
												alarmType = 62;
                                            	}
                                            	break;
                                            
												default:
												{

												}
												break;
												}
												
												//module id as upper-case hex, padded to 6 digits
												String moduleIDNew = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
												// Example: '4096' becomes '1000' and then '001000';
												// module_id must be a decimal number.
												while( moduleIDNew.length() < 6)
													moduleIDNew = "0" + moduleIDNew;
												
												// The insert here is a single attempt; the tab fetch
												// retries up to three times.
												alarmExternalID = moduleIDNew;
												
												//寫入DB
												SQLHelper.insertAlarmRecord(db, 
														alarmRecord, //alarmRecord
														alarmDevID,  //alarmDevID
														alarmType,//alarmType
														alarmChannel,//alarmChannel
														alarmCategory,//alarmCategory
														alarmExternalID,//alarmExternalId
														alarmVideo,//alarmVideo
														alarmSnap,//alarmSnap
														alarmData,//alarmData
														alarmTime,//alarmTime
														alarmCloudFlag,//alarmCloudFlag
														account,
														msgID,
														sNFlag);

											}

										} 
										catch (JSONException e) {
											e.printStackTrace();
										}
									}//for (int i = 0; i < listTmp.size(); i++)
									
									//結果
									msg.what = MY_MESSAGE_GET_NOTIFICATION_LIST_ADD_ALARM;	
									// The final server code, after any re-login, goes to the
									// handler as arg1.
									msg.arg1 = retValue;
									msg.obj = listTmp;
									myHandler.sendMessage(msg);		
								}//public void run() 
							});			
							//執行Thread
							workThread.start();
						}
					}
				}
			}
			break;
		default:
        	break;
		}
	}
	/**
	 * Scroll state changes are not used; paging relies on onScroll alone.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	/**
	 * Handles back. It shows the wait dialog, waits 500 ms off the main thread, then finishes on
	 * the main thread. When the screen was opened from a push and AccountLoginActivity.isStart did
	 * not change during the wait, it also clears the badge state and restarts the login screen in
	 * a fresh task.
	 */
	public void OnClickBack(View v)
	{
		ValtaBexApplication.MyLog( "mlog", "myu", "OnClickBack isStartWithNotification "+isStartWithNotification);
		ValtaBexApplication.MyLog( "mlog", "myu", "OnClickBack AccountCameraListActivity.isStart "+AccountLoginActivity.isStart);
		
		// isStart is captured here, before the delay, so it can be compared afterwards.
		isStartCameraList = AccountLoginActivity.isStart;
		
		isProgress = true;
		setUIToWait(true);
		Thread workThread = new Thread(new Runnable()
		{
			public void run()
			{
				// The sleep runs on a worker thread, so the main thread keeps drawing the dialog
				// meanwhile.
				try { Thread.sleep(500); } catch (Exception e) {}

				runOnUiThread(new Runnable()
				{
					public void run()
					{
						// Skips everything if the activity is already finishing, for example when
						// an earlier back press has already closed it.
						if (isFinishing() == false)
						{
							isProgress = false;
							setUIToWait(false);
							NotificationActivity.this.finish();
							ValtaBexApplication.MyLog( "mlog", "myu", "b OnClickBack isStartWithNotification "+isStartWithNotification);
							ValtaBexApplication.MyLog( "mlog", "myu", "b OnClickBack AccountCameraListActivity.isStart "+AccountLoginActivity.isStart);
							if(isStartWithNotification == 1)
							{
								// Only when the value captured before the delay equals the current
								// one is the login screen restarted.
								if(AccountLoginActivity.isStart == isStartCameraList)
								{
									SystemParameterUtil.SetBadgeCount(getApplicationContext(),0);
									
									ValtaBexApplication.isLoginBadgeCountAdd = 0;
									ValtaBexApplication.MyLog( "mlog", "myu","ValtaBexApplication.isLoginBadgeCountAdd clear");
									
									Intent intent = new Intent(NotificationActivity.this,AccountLoginActivity.class);
							 		// NEW_TASK with CLEAR_TASK replaces the whole task; the bundle
							 		// extra tells the login screen it was reached from a
							 		// notification.
							 		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							 		Bundle bundle = new Bundle();
							 		bundle.putString("isStartWithNotification", "isStartWithNotification");
									intent.putExtras(bundle);
							 		startActivity(intent);
								}	
							}
						}
					}//public void run()
				});
			}//public void run() 
		});			
		//執行Thread
		workThread.start();	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean b;

		// Only the first back press is consumed and routed to OnClickBack; other keys and held
		// repeats go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			b = true;
			OnClickBack(null);
		}
		else
		{
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * Deletes dir and everything below it, depth first: files are removed, subfolders recurse, and
	 * the folder itself is deleted last. A plain file passed in is deleted directly, and delete
	 * failures are only logged or ignored.
	 */
	void DeleteRecursive(File dir)
	{
		Log.d("DeleteRecursive", "DELETEPREVIOUS TOP" + dir.getPath());

	    if (dir.isDirectory())
	    {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++)
	        {
	        	File temp = new File(dir, children[i]);
	            if(temp.isDirectory())
	            {
	                Log.d("DeleteRecursive", "Recursive Call" + temp.getPath());
	                DeleteRecursive(temp);
	            }
	            else
	            {
	                Log.d("DeleteRecursive", "Delete File" + temp.getPath());
	                boolean b = temp.delete();
	                if(b == false)
	                {
	                    Log.d("DeleteRecursive", "DELETE FAIL");
	                }
	            }
	        }

	    }
	    // Runs for files and folders alike. A folder delete succeeds only once the folder is
	    // empty, which the loop above achieves when every child delete succeeds.
	    dir.delete();
	}
	
	/**
	 * Asks for confirmation first; only the confirm button deletes the local cloud-alarm folder
	 * under the SD card path, and both buttons close the dialog.
	 */
	public void OnClickDeletePhoneAlarmFiles(View v) {
		final Dialog dialogView = new Dialog(NotificationActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_yes_no);
		// Not cancelable, so the dialog closes only through its two buttons.
		dialogView.setCancelable(false);

		TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
		Button buttonCancel = (Button) dialogView.findViewById(R.id.button1);
		Button buttonConfirm = (Button) dialogView.findViewById(R.id.button2);
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogView.dismiss();
			}
		});
		buttonConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only files are removed here; the SQLite alarm rows are not touched.
				String targetTh = ValtaBexApplication
						.getSDcardPath()+ "/thinkure_/CloudAlarm/";
				File dir = new File(targetTh);			
				DeleteRecursive(dir);
				
				dialogView.dismiss();
			}
		});
		textView.setText(R.string.my_delete_local_files);

		dialogView.show();
	}

	/***********************************************************************
	 * Layout 解析 class 警告
	 ***********************************************************************/
	class NotificatoinItemAdapterWarning extends ArrayAdapter<SystemMessage> {
		public NotificatoinItemAdapterWarning(Context context,
				int textViewResourceId, List<SystemMessage> objects) {
			super(context, textViewResourceId, objects);
		}

		/**
		 * Draws one warning from recordWarnings. It parses the message JSON by _msg_code into a
		 * top line (device or user id), a name line and a description line, picks the icons and
		 * formats the time. Code 0x101 also makes the row open the detail screen. Unknown codes or
		 * bad JSON leave empty texts and a time of 0.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ValtaBexApplication.MyLog("e", "myu", "getView " + position);
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// A recycled view is reused; every text is set again and the click listener is cleared
			// below, so nothing from another row remains.
			if (convertView == null)
				convertView = inflater.inflate(
						R.layout.activity_notification_item, null);
			String alarmDetail_cameraID = "";
			String alarmDetail_cameraGroup = "";
			String alarmDetail_type = "";
			String alarmDetail_time = "";
			boolean isAlarmDetail = false;

			SystemMessage tmpMessage = recordWarnings.get(position);
			TextView viewTime = (TextView) convertView.findViewById(R.id.textView2);
			TextView viewCamera = (TextView) convertView.findViewById(R.id.textView1);
			TextView viewName = (TextView) convertView.findViewById(R.id.textView4);
			TextView viewType = (TextView) convertView.findViewById(R.id.textView5);
			ImageView imageAlarmWireless = (ImageView) convertView.findViewById(R.id.imageView1);
			ImageView imageAlarmMotion = (ImageView) convertView.findViewById(R.id.imageView2);
			// Default message icon; several codes below replace it with the warning icon.
			imageAlarmWireless.setImageResource(R.drawable.account_icon_message);
			imageAlarmMotion.setImageResource(R.drawable.account_icon_message);

			String myMessage = "";
			String myMessageTop="";
			String myMessageBottom = "";
			String Language = getLocalLanguage();
			Long tmpLong = (long) 0;
			
			try {
				JSONObject j = null;
				ValtaBexApplication.MyLog("e", "myu", "tmpMessage" + tmpMessage.getMsg_content());
				j = new JSONObject(tmpMessage.getMsg_content());
				
				String live_m = j.getString("_msg");
				// Code 1 (live view): the top line is the device id, the name comes from the
				// camera list or SQLite and falls back to dev_name from the message, and the
				// bottom line names the watching user.
				if (j.getInt("_msg_code") == 1) {	//live view notification 
					ValtaBexApplication.MyLog("e", "myu", "_msg_code 1");
					JSONObject jLive = new JSONObject(live_m);
					String devID = jLive.getString("dev_id");
					String devName = jLive.getString("dev_name");
					String userID = jLive.getString("user_id");
					String userName = jLive.getString("user_name");
					Long timestamp = jLive.getLong("timestamp");
					tmpLong = timestamp*1000;	//timestamp
					ValtaBexApplication.MyLog("e", "myu", "devID"+devID);
					ValtaBexApplication.MyLog("e", "myu", "devName"+devName);
					ValtaBexApplication.MyLog("e", "myu", "userID"+userID);
					ValtaBexApplication.MyLog("e", "myu", "userName"+userName);
					
					ValtaBexApplication.MyLog("e", "myu", "timestamp"+timestamp);
					
					myMessageTop = devID;
					
					// Name lookup order: the in-memory cameraList, then GetAccountCameraName in
					// SQLite, otherwise the message's dev_name. A null cursor or null name keeps
					// the earlier value.
					boolean isSet = false;
					for(int z=0; z<cameraList.size(); z++) {
						if(cameraList.get(z).id.equals(devID)) {
							devName = cameraList.get(z).name;
							isSet=true;
							break;
						}
					}
					if(isSet == false) {
						try {	
							Cursor c = SQLHelper.GetAccountCameraName(db, devID);
							if(c!=null)
							{
								if (c.getCount() > 0)
								{
									c.moveToFirst();
									String tmpName = c.getString(0);
									if(tmpName != null)
										devName = tmpName;
								}
								c.close();
							}
						}
						catch (Exception e){
							e.printStackTrace();
						}
					}
					myMessage = devName;
					
					// Chinese wording is used only when the locale text contains zh_CN; every
					// other locale gets English.
					if (Language.contains("zh_CN")) {
						myMessageBottom = "好友 "+userName + " 正在观看现场视频";
					} else {
						myMessageBottom = userName+" is watching live view";
					}
										
					
				} else if (j.getInt("_msg_code") == 2)	 {	//device connection lose
					// Code 2: the device lost its connection. Same name lookup as code 1, with the
					// warning icon.
					JSONObject jLive = new JSONObject(live_m);
					String devID = jLive.getString("dev_id");
					String devName = jLive.getString("dev_name");
					Long timestamp = jLive.getLong("timestamp");
					tmpLong = timestamp*1000;	//timestamp
					myMessageTop = devID;
					
					boolean isSet = false;
					for(int z=0; z<cameraList.size(); z++) {
						if(cameraList.get(z).id.equals(devID)) {
							devName = cameraList.get(z).name;
							isSet=true;
							break;
						}
					}
					if(isSet == false) {
						
						try {	
							Cursor c = SQLHelper.GetAccountCameraName(db, devID);
							if(c!=null)
							{
								if (c.getCount() > 0)
								{
									c.moveToFirst();
									String tmpName = c.getString(0);
									if(tmpName != null)
										devName = tmpName;
								}
								c.close();
							}
						}
						catch (Exception e){
							e.printStackTrace();
						}
					}
					myMessage = devName;
					
					if (Language.contains("zh_CN")) {
						myMessageBottom = "设备视频连接失效，请检查网络";
					} else {
						myMessageBottom = "Device is not connected to network";
					}
					imageAlarmWireless.setImageResource(R.drawable.account_notification_left_2);
					imageAlarmMotion.setImageResource(R.drawable.account_notification_left_2);
										
				} else if (j.getInt("_msg_code") == 6)	 {	//device long time offline
					// Code 6 uses the keys device_id and offline_ts instead of dev_id and
					// timestamp; a missing key throws and leaves the row blank.
					Log.e("myu", "msg6");
					JSONObject jLive = new JSONObject(live_m);
					String devID = jLive.getString("device_id");
					String devName = jLive.getString("dev_name");
					Long timestamp = jLive.getLong("offline_ts");
					tmpLong = timestamp*1000;	//timestamp
					myMessageTop = devID;
					
					boolean isSet = false;
					for(int z=0; z<cameraList.size(); z++) {
						if(cameraList.get(z).id.equals(devID)) {
							devName = cameraList.get(z).name;
							isSet=true;
							break;
						}
					}
					if(isSet == false) {
						try {	
							Cursor c = SQLHelper.GetAccountCameraName(db, devID);
							if(c!=null)
							{
								if (c.getCount() > 0)
								{
									c.moveToFirst();
									String tmpName = c.getString(0);
									if(tmpName != null)
										devName = tmpName;
								}
								c.close();
							}
						}
						catch (Exception e){
							e.printStackTrace();
						}
					}
					myMessage = devName;

					if (Language.contains("zh_CN")) {
						myMessageBottom = "设备长时间离线，请检查网络";
					} else {
						myMessageBottom = "Device is not connected to network";
					}
					imageAlarmWireless.setImageResource(R.drawable.account_notification_left_2);
					imageAlarmMotion.setImageResource(R.drawable.account_notification_left_2);
									
					
				} else if (j.getInt("_msg_code") == 7)	 {   //SP Live View
					// Code 7 is like code 1, but the bottom line names the alarm center from
					// sp_name.
					JSONObject jLive = new JSONObject(live_m);
					String devID = jLive.getString("dev_id");
					String devName = jLive.getString("dev_name");
					String userID = jLive.getString("user_id");
					String sp_name = jLive.getString("sp_name");
					Long timestamp = jLive.getLong("timestamp");
					tmpLong = timestamp*1000;	//timestamp
					ValtaBexApplication.MyLog("e", "myu", "devID"+devID);
					ValtaBexApplication.MyLog("e", "myu", "devName"+devName);
					ValtaBexApplication.MyLog("e", "myu", "userID"+userID);
					ValtaBexApplication.MyLog("e", "myu", "sp_name"+sp_name);
					
					ValtaBexApplication.MyLog("e", "myu", "timestamp"+timestamp);
					
					myMessageTop = devID;
					
					boolean isSet = false;
					for(int z=0; z<cameraList.size(); z++) {
						if(cameraList.get(z).id.equals(devID)) {
							devName = cameraList.get(z).name;
							isSet=true;
							break;
						}
					}
					if(isSet == false) {
						try {	
							Cursor c = SQLHelper.GetAccountCameraName(db, devID);
							if(c!=null)
							{
								if (c.getCount() > 0)
								{
									c.moveToFirst();
									String tmpName = c.getString(0);
									if(tmpName != null)
										devName = tmpName;
								}
								c.close();
							}
						}
						catch (Exception e){
							e.printStackTrace();
						}
					}
					myMessage = devName;

					if (Language.contains("zh_CN")) {
						myMessageBottom = "接警中心 "+sp_name + " 正在访问设备";
					} else {
						myMessageBottom = "Alarm Center"+sp_name+" is watching live view";
					}
										
					
				} else if (j.getInt("_msg_code") == 3)	 {   //own account multiple login
					// Code 3: the top line is the user id and the name line the user name, and the
					// Chinese bottom line depends on dev_os. ip must be present, since getString
					// throws without it, even though it is not shown.
					JSONObject jLive = new JSONObject(live_m);
					String userID = jLive.getString("user_id");
					String userName = jLive.getString("user_name");
					String devOS = jLive.getString("dev_os");
					String ip = jLive.getString("ip");
					Long timestamp = jLive.getLong("timestamp");
					tmpLong = timestamp*1000;	//timestamp
					
					myMessageTop = userID;
					myMessage =userName;
					
					if (Language.contains("zh_CN")) {
						if(devOS.equals("android")) {
							myMessageBottom = "使用安卓手机异常登录，如非本人操作，请尽快修改账户密码";
						} else if(devOS.equals("ios")||devOS.equals("iphone")) {
							myMessageBottom = "使用苹果手机异常登录，如非本人操作，请尽快修改账户密码";
						} else {
							myMessageBottom = "使用其他手机异常登录，如非本人操作，请尽快修改账户密码";
						}
						
					} else {
						myMessageBottom = "login using different phone";
					}
					
					imageAlarmWireless.setImageResource(R.drawable.account_notification_left_2);
					imageAlarmMotion.setImageResource(R.drawable.account_notification_left_2);
					
				} else if (j.getInt("_msg_code") == 4)	 {   //device bind
					// Code 4: account bound to a new device; only dev_os changes the Chinese text.
					JSONObject jLive = new JSONObject(live_m);
					String userID = jLive.getString("user_id");
					String userName = jLive.getString("user_name");
					String devOS = jLive.getString("dev_os");
					Long timestamp = jLive.getLong("timestamp");
					tmpLong = timestamp*1000;	//timestamp
					myMessageTop = userID;
					myMessage = userName;
					if (Language.contains("zh_CN")) {
						if(devOS.equals("android")) {
							myMessageBottom = "账户绑定到新的安卓设备，作为常用安全终端";
						} else if(devOS.equals("ios")||devOS.equals("iphone")) {
							myMessageBottom = "账户绑定到新的苹果设备，作为常用安全终端";
						} else {
							myMessageBottom = "账户绑定到新的其他设备，作为常用安全终端";
						}
						
					} else {
						myMessageBottom = "Account bind to new deivce";
					}
				} else if (j.getInt("_msg_code") == 5)	 {    //friend share camera
					// Code 5: a shared camera. The device name is resolved for the bottom text,
					// while the top and name lines show the sender.
					JSONObject jLive = new JSONObject(live_m);
					String userIDFrom = jLive.getString("user_id_from");
					String userNameFrom = jLive.getString("user_name_from");
					String userIDTo = jLive.getString("user_id_to");
					String devID = jLive.getString("dev_id");
					String devName = jLive.getString("dev_name");
					Long timestamp = jLive.getLong("timestamp");
					tmpLong = timestamp*1000;	//timestamp

					boolean isSet = false;
					for(int z=0; z<cameraList.size(); z++) {
						if(cameraList.get(z).id.equals(devID)) {
							devName = cameraList.get(z).name;
							isSet=true;
							break;
						}
					}
					if(isSet == false) {
						try {	
							Cursor c = SQLHelper.GetAccountCameraName(db, devID);
							if(c!=null)
							{
								if (c.getCount() > 0)
								{
									c.moveToFirst();
									String tmpName = c.getString(0);
									if(tmpName != null)
										devName = tmpName;
								}
								c.close();
							}
						}
						catch (Exception e){
							e.printStackTrace();
						}
					}

					myMessageTop =userIDFrom;
					myMessage =userNameFrom;
					
					if (Language.contains("zh_CN")) {
						myMessageBottom = "分享现场"+devName+" 给您，欢迎访问现场";
					} else {
						myMessageBottom = "share "+devName+"to you";
					}
					
				} else if (j.getInt("_msg_code") == 0x101)	{   		
					// Code 0x101 (257) is the only code that makes the row clickable. The detail
					// type is fixed to "11", which alarmTypeName answers before its main table.
					isAlarmDetail=true;
					JSONObject jLive = new JSONObject(live_m);
					String devID = jLive.getString("dev_id");
					Long timestamp = jLive.getLong("timestamp");
					tmpLong = timestamp*1000;	//timestamp
					alarmDetail_cameraID = devID;
					alarmDetail_time =""+timestamp;
					alarmDetail_type = "11";
					
					myMessageTop = devID;
					if (Language.contains("zh_CN")) {
						myMessageBottom = ""+getText(R.string.MotionDetectionAlarm).toString();
					} else {
						myMessageBottom =""+ getText(R.string.MotionDetectionAlarm).toString();
					}
					imageAlarmWireless.setImageResource(R.drawable.account_notifcation_left_1);
					imageAlarmMotion.setImageResource(R.drawable.account_notifcation_left_1);
					
				}
				else if (j.getInt("_msg_code") == 0x102 || j.getInt("_msg_code") == 0x104)	{   		
					// Codes 0x102 and 0x104 are sensor alarms. category picks the sensor label;
					// for example, 2 with data "door_closed" gives DoorSensor2. An unknown
					// category leaves the label empty.
					JSONObject jLive = new JSONObject(live_m);
					String devID = jLive.getString("dev_id");
					String moduleID = jLive.getString("module_id");
					Long timestamp = jLive.getLong("timestamp");
					tmpLong = timestamp*1000;	//timestamp
					int assist = jLive.getInt("assist"); 
					int category=jLive.getInt("category");
					
					String data = jLive.getString("data");
					
					String moduleType = "";
					if(category==1||category==23||category==0x29) {	//motion
						moduleType = getText(R.string.PIRMotionSensor).toString();
					} else if(category==2||category==22) {	//door
						if(data.equals("door_opend")) {
							moduleType = getText(R.string.DoorSensor1).toString();
						} else if(data.equals("door_closed")) {
							moduleType = getText(R.string.DoorSensor2).toString();
						}
					} else if(category==32||category==0x28) {
						moduleType = getText(R.string.DoorSensor1).toString();
					} else if(category==8) {
						moduleType = getText(R.string.PanicButton).toString();
					}
					else if(category==3||category==27||category==0x2a) {
						moduleType = getText(R.string.SmokeDetector).toString();
					}
					else if(category==48||category==4||category==24) {
						moduleType = getText(R.string.RCSOSKey).toString();
					}
					else if(category==17) {
						moduleType = getText(R.string.Keyboard).toString();
					}
					else if(category==9) {
						moduleType = getText(R.string.SOSMedicalHelp).toString();
					}					
					else if(category==26||category==51) {
						moduleType = getText(R.string.Water_Detector).toString();
					}
					else if(category==30||category==53) {
						moduleType = getText(R.string.GlassBrokenSensor).toString();
					}
					else if(category==25||category==44) {
						moduleType = getText(R.string.GasDetector).toString();
					}
					else if(category==62) {
						moduleType = getString(R.string.my_sensor_lock).toString();
					}
					
					else if(category==29||category==47) {
						moduleType = getText(R.string.PanicButton).toString();
					}

					myMessageTop = devID;
					
					// The padded hex module id is computed, but the name line is then set to the
					// camera name from SQLite, which is empty when no row matches.
					String moduleIDNew = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
					while(moduleIDNew.length() < 6) {
						moduleIDNew = "0"+moduleIDNew;
					}
					myMessage = moduleIDNew;
					
					String cameraNameTmp = "";	
					Cursor cursor = SQLHelper.GetAccountCameraName(db, devID);
					if(cursor!=null)
					{
						if (cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							String tmpName = cursor.getString(0);
							if(tmpName != null)
								cameraNameTmp = tmpName;
						}
						cursor.close();
					}
					myMessage = cameraNameTmp;
	
					if (Language.contains("zh_CN")) {
						myMessageBottom = ""+moduleType;
					} else {
						myMessageBottom = ""+moduleType;
					}
					
					

					// assist 1 appends the module's channel name, looked up by its decimal id,
					// plus the assist suffix, giving "label(name)" followed by my_assist_alarm.
					// module_id must fit an int for parseInt.
					if(assist == 1)	{
						String channelNameTmp = "";
						Cursor c = SQLHelper.GetChannelName2(db, devID, Integer.parseInt(moduleID));
						if(c!=null)
						{
							if (c.getCount() > 0)
							{
								c.moveToFirst();
								String name = c.getString(0);
								if(name != null)
									channelNameTmp = name;
							}
							c.close();
						}
						myMessageBottom = ""+moduleType+"("+channelNameTmp+")"+getString(R.string.my_assist_alarm);
					}	
					
					imageAlarmWireless.setImageResource(R.drawable.account_notifcation_left_1);
					imageAlarmMotion.setImageResource(R.drawable.account_notifcation_left_1);
					
				}  else if (j.getInt("_msg_code") == 0x103)	{   		//sensor low voltage
					// Code 0x103: a device or sensor exception described by ex_code.
					JSONObject jLive = new JSONObject(live_m);
					String devID = jLive.getString("dev_id");
					String moduleID = jLive.getString("module_id");
					Long timestamp = jLive.getLong("timestamp");
					tmpLong = timestamp*1000;	//timestamp
					int excode = jLive.getInt("ex_code");
					
					String exCode = "";
					String sensorName = "";
					// For these codes the sensor is named by its channel name, or by its padded
					// hex id when none is stored; for example, 18 becomes '000012'.
					if(excode == 118||excode == 111||excode == 112||excode == 113||excode == 114||excode == 115||excode == 117) {
						String moduleIDNew = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
						while(moduleIDNew.length() < 6) {
							moduleIDNew = "0"+moduleIDNew;
						}
						ValtaBexApplication.MyLog("mlog", "myu", "my low voltage "+ devID+" "+moduleID);
						String channelNameTmp = "";
						Cursor c = SQLHelper.GetChannelName2(db, devID, Integer.parseInt(moduleID));
						if(c!=null)
						{
							if (c.getCount() > 0)
							{
								c.moveToFirst();
								String name = c.getString(0);
								if(name != null)
									channelNameTmp = name;
							}
							c.close();
						}
						sensorName = channelNameTmp;
						
						if(sensorName.length()==0) {
							sensorName = moduleIDNew;
						}
						ValtaBexApplication.MyLog("mlog", "myu", "smartLockIDName: "+ sensorName);
					}
					
					// A name from getSensorName replaces the one above whenever the call returns
					// without throwing; code 116, which is not in the list above, gets its name
					// only this way.
					try {
						String sensorName1 = SystemParameterUtil.getSensorName(ValtaBexApplication.mContext, devID, Long.parseLong(moduleID));
						sensorName = sensorName1;
					} catch(Exception e) {
						// keep the name found above
					}
					
					// ex_code picks the text; for 111 to 118 the sensor name goes between the two
					// halves of the message. A code not listed leaves the bottom line empty.
					if(excode==4097) {	//low voltage
						exCode = getText(R.string.my_low_voltage).toString();
					} else if(excode==105) {
						exCode = getText(R.string.my_exception_105).toString();
					} else if(excode==102) {
						exCode = getText(R.string.my_exception_102).toString();
					} else if(excode==108) {
						exCode = getText(R.string.my_exception_108).toString();
					} else if(excode==103) {
						exCode = getText(R.string.my_exception_103).toString();
					} else if(excode==107) {
						exCode = getText(R.string.my_exception_107).toString();
					} else if(excode==206) {
						exCode = getText(R.string.my_exception_206).toString();
					} else if(excode==118) {
						exCode = getText(R.string.my_exception_118_1).toString()+sensorName+getText(R.string.my_exception_118_2).toString();
					} else if(excode==111) {
						exCode = getText(R.string.my_exception_111_1).toString()+sensorName+getText(R.string.my_exception_111_2).toString();
					} else if(excode==112) {
						exCode = getText(R.string.my_exception_112_1).toString()+sensorName+getText(R.string.my_exception_112_2).toString();
					} else if(excode==113) {
						exCode = getText(R.string.my_exception_113_1).toString()+sensorName+getText(R.string.my_exception_113_2).toString();
					} else if(excode==114) {
						exCode = getText(R.string.my_exception_114_1).toString()+sensorName+getText(R.string.my_exception_114_2).toString();
					} else if(excode==115) {
						exCode = getText(R.string.my_exception_115_1).toString()+sensorName+getText(R.string.my_exception_115_2).toString();
					} else if(excode==116) {
						exCode = getText(R.string.my_exception_116_1).toString()+sensorName+getText(R.string.my_exception_116_2).toString();
					} else if(excode==117) {
						exCode = getText(R.string.my_exception_117_1).toString()+sensorName+getText(R.string.my_exception_117_2).toString();
					}
					
					
					
					myMessageTop = devID;
					
					
					String tmpName = "";	
					
					// These codes show the camera name in the name line. Every other code,
					// including 4097, 105 and 116, shows the sensor's channel name or its padded
					// hex id.
					if(excode==102||excode==108||excode==103||excode==107||excode==206||excode==118||excode == 111||excode == 112||excode == 113||excode == 114||excode == 115||excode == 117) {	//set message to camera name
						boolean isSet = false;
						for(int z=0; z<cameraList.size(); z++) {
							if(cameraList.get(z).id.equals(devID)) {
								tmpName = cameraList.get(z).name;
								isSet=true;
								break;
							}
						}
						if(isSet == false) {
							try {	
								Cursor c = SQLHelper.GetAccountCameraName(db, devID);
								if(c!=null)
								{
									if (c.getCount() > 0)
									{
										c.moveToFirst();
										String cameraName = c.getString(0);
										if(cameraName != null)
											tmpName = cameraName;
									}
									c.close();
								}
							}
							catch (Exception e){
								e.printStackTrace();
							}
						}
						
						myMessage = tmpName;
					} else {	//set message to sensor name
						String moduleIDNew = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
						while(moduleIDNew.length() < 6) {
							moduleIDNew = "0"+moduleIDNew;
						}
						
						myMessage = moduleIDNew;
						ValtaBexApplication.MyLog("mlog", "myu", "my low voltage "+ devID+" "+moduleID);
						String channelNameTmp = "";
						Cursor c = SQLHelper.GetChannelName2(db, devID, Integer.parseInt(moduleID));
						if(c!=null)
						{
							if (c.getCount() > 0)
							{
								c.moveToFirst();
								String name = c.getString(0);
								if(name != null)
									channelNameTmp = name;
							}
							c.close();
						}
						myMessage = channelNameTmp;
						
						if(myMessage.length()==0) {
							myMessage = moduleIDNew;
						}
					}
					
					
					
	
					if (Language.contains("zh_CN")) {
						myMessageBottom = exCode;
					} else {
						myMessageBottom = exCode;
					}
					imageAlarmWireless.setImageResource(R.drawable.account_notification_left_2);
					imageAlarmMotion.setImageResource(R.drawable.account_notification_left_2);
					
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// tmpLong is in milliseconds (the branch's seconds ×1000), or 0 when no branch set it.
			ValtaBexApplication.MyLog("e", "mqtt", "tmpLong: "+tmpLong);
			Timestamp timestamp = new Timestamp(tmpLong);
			Calendar calendar=Calendar.getInstance();
			int yearNow = calendar.getTime().getYear();
			int monthNow = calendar.getTime().getMonth();
			int dateNow = calendar.getTime().getDate();
			// Now is read first, then the same Calendar is moved to the message time, so both sets
			// of year, month and day come from the device's time zone.
			calendar.setTimeInMillis(tmpLong);
			int yearTmp = calendar.getTime().getYear();
			int monthTmp = calendar.getTime().getMonth();
			int dateTmp = calendar.getTime().getDate();
			int hoursTmp = calendar.getTime().getHours();
			ValtaBexApplication.MyLog("e", "mqtt", "timestamp: "+ timestamp);
			
			// This default pattern applies to every locale. With zh_CN it is shortened: the same
			// day shows only HH:mm, the same year drops the year, and an older message shows a
			// full localized date.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (Language.contains("zh_CN")) {
				if(yearNow == yearTmp) {
					if(monthNow == monthTmp && dateNow  == dateTmp) {
						df = new SimpleDateFormat("HH:mm");
					} else {
						df = new SimpleDateFormat("MM月dd日 HH:mm");
					}
				} else {
					df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
				}
			}
			String str = df.format(timestamp);

			
			viewCamera.setText(myMessageTop);
			viewName.setText(myMessage);
			viewType.setText(myMessageBottom);
			viewTime.setText(str);
			// Clears a listener left by a recycled 0x101 row, so other rows do not open the detail
			// screen.
			convertView.setOnClickListener(null);
			if(isAlarmDetail){
				// Copied into final locals for the click listener. The detail screen reads static
				// fields, so those are set only when the row is tapped.
				final String alarmDetail_cameraID_F = alarmDetail_cameraID;
				final String alarmDetail_cameraGroup_F = alarmDetail_cameraGroup;
				final String alarmDetail_type_F = alarmDetail_type;
				final String alarmDetail_time_F = alarmDetail_time;
								
				convertView.setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ValtaBexApplication.MyLog("e", "myu", "On Click Warning");
								NotificationDetailActivity.tmpGPSLocation = null;
								NotificationDetailActivity.sDetailAll = "";
								NotificationDetailActivity.sGroupName = new String(alarmDetail_cameraGroup_F);
								NotificationDetailActivity.sCameraID = new String(alarmDetail_cameraID_F);
								NotificationDetailActivity.sAlarmTime = new String(alarmDetail_time_F);
								NotificationDetailActivity.sAlarmType = new String(alarmDetail_type_F);
								NotificationDetailActivity.sCloudStorageFlag = ""+(-1);
								
								NotificationDetailActivity.sProofType.clear();
								NotificationDetailActivity.sProofName.clear();

								Intent intent = new Intent();
								intent.setClass(getApplicationContext(),NotificationDetailActivity.class);
								startActivity(intent);

							}
						});
			}

			return convertView;
		}
	}
	
	/**
	 * Alarm list adapter over records, the rows from SQLite. Each row shows the device, its camera
	 * name, a type label with zone or channel name, and the time.
	 */
	class NotificatoinItemAdapter extends ArrayAdapter<dbHelper.MyAlarmStruct>{

		public NotificatoinItemAdapter(Context context, int textViewResourceId,
				List<dbHelper.MyAlarmStruct> objects) {
			super(context, textViewResourceId, objects);
		}

		/**
		 * Every view is fully reset and rebound for its position, since convertView may come from
		 * another row. It binds a row tap to the detail screen and, for rows with a server message
		 * id, a delete confirmation.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ValtaBexApplication.MyLog("e","myu","getView "+position);
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			
			View item=convertView;
			if(item==null){
				item=layoutInflater.inflate(R.layout.activity_notification_item, null);
			}

			final TextView viewTime = (TextView)item.findViewById(R.id.textView2);
			final TextView viewCamera = (TextView)item.findViewById(R.id.textView1);
			final TextView viewName = (TextView)item.findViewById(R.id.textView4);
			final TextView viewType = (TextView)item.findViewById(R.id.textView5);
			final ImageView imageAlarmWireless = (ImageView)item.findViewById(R.id.imageView1);
			final ImageView imageAlarmMotion = (ImageView)item.findViewById(R.id.imageView2);
			imageAlarmWireless.setImageResource(R.drawable.account_notification_cell_alarm);
			imageAlarmMotion.setImageResource(R.drawable.account_notification_cell_md);
			// Cleared first, because a recycled row keeps its old texts and the name lookup below
			// may find nothing.
			viewTime.setText("");
			viewCamera.setText("");
			viewName.setText("");
			viewType.setText("");
			
			// position indexes records, which must be the list this adapter was built on.
			final dbHelper.MyAlarmStruct tmpRecord = records.get(position);
			item.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					ValtaBexApplication.MyLog("mlog","myu","tmpRecord: "+tmpRecord+" moduleID"+tmpRecord.alarmExternalID);
					TextView view = (TextView)v.findViewById(R.id.textView2);	
					dbHelper.MyAlarmStruct tmpTextAll = records.get(position);
					long tmpModuleID = 0;
					try {
						// alarmExternalID holds the padded hex module id, so parsing with radix 16
						// gives the number back, e.g. '0000FF' becomes 255. An id that cannot be
						// parsed leaves 0.
						tmpModuleID = Long.parseLong(tmpRecord.alarmExternalID,16);
					} catch (Exception e) {
					}
					ValtaBexApplication.MyLog("mlog","myu","tmpRecord tmpModuleID"+tmpModuleID);

					// Marks the row read in memory and, through UpdateRecord, in SQLite.
					records.get(position).isRead = 1;

					AlarmRecordFileManager recordManager = new AlarmRecordFileManager();
					recordManager.UpdateRecord(SQLHelper, db, tmpTextAll.ID);
					
					NotificationDetailActivity.tmpGPSLocation = null;
					NotificationDetailActivity.sDetailAll = "";
					NotificationDetailActivity.sGroupName = "";
					NotificationDetailActivity.sCameraID = tmpTextAll.alarmDevID;
					NotificationDetailActivity.sAlarmTime = ""+tmpTextAll.alarmTime;
					NotificationDetailActivity.sAlarmType = ""+tmpTextAll.alarmType;
					NotificationDetailActivity.sCloudStorageFlag = "-1";
					NotificationDetailActivity.moduleID = tmpModuleID;

					NotificationDetailActivity.sProofType.clear();
					NotificationDetailActivity.sProofName.clear();
					NotificationDetailActivity.sCloudStorageFlag = ""+tmpTextAll.cloudFlag;;
					NotificationDetailActivity.sProofType.clear();
					NotificationDetailActivity.sProofName.clear();
					ValtaBexApplication.MyLog("mlig", "myu", " tmpTextAll.alarmVideo "+tmpTextAll.alarmVideo);
					ValtaBexApplication.MyLog("mlig", "myu", " tmpTextAll.alarmSnap "+tmpTextAll.alarmSnap);
					
					// A stored name equal to the text "null" counts as absent, like an empty one.
					if(tmpTextAll.alarmVideo.length()>0&&
							!tmpTextAll.alarmVideo.equals("null")){
						NotificationDetailActivity.sProofType.add("0");
						NotificationDetailActivity.sProofName.add(tmpTextAll.alarmVideo);
					}
					if(tmpTextAll.alarmSnap.length()>0&&
							!tmpTextAll.alarmSnap.equals("null")){
						NotificationDetailActivity.sProofType.add("1");
						NotificationDetailActivity.sProofName.add(tmpTextAll.alarmSnap);
					}
					// The zone is the channel number as text, e.g. 3 gives "3"; sNFlag is copied
					// as stored.
					NotificationDetailActivity.sAlarmZone = ""+tmpTextAll.alarmChannel;
					NotificationDetailActivity.sNFlag = ""+tmpTextAll.sNFlag;
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), NotificationDetailActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}});
			
			// The delete button is kept hidden; its listener is attached only for rows whose
			// messageID is not -1, meaning rows that came from the server with an id.
			Button buttonDelete = (Button) item.findViewById(R.id.button1);
			buttonDelete.setVisibility(View.GONE);
			if(tmpRecord.messageID!=-1){
				buttonDelete.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						ValtaBexApplication.MyLog("e","myu","buttonDelete "+tmpRecord.messageID);
						final Dialog dialogView = new Dialog(NotificationActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog_yes_no);
						dialogView.setCancelable(false);
						TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
						Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
						buttonCancel.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View arg0) {
								dialogView.dismiss();
							}});
						buttonConfirm.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View arg0) {
								// Confirm closes the dialog, shows the wait state and, on a
								// worker, deletes the message on the server. Only a 0 result also
								// removes the SQLite row; the handler then reloads the tab or
								// shows the error.
								dialogView.dismiss();
								isProgress = true;
								setUIToWait(true);
								Thread g=new Thread(new Runnable() {
					                public void run() {
					                	Message msg=new Message();
					                	// Pre-increment, so arg2 holds the new counter value.
					                	msg.arg2 = ++requestSeq;
					                	ValtaBexApplication.CheckmUserSysClient(account,password, getApplicationContext());
										int retValue = ValtaBexApplication.mUserSysClient.RequestDeleteSystemMessage(tmpRecord.messageID);
										if(retValue == 0){
											SQLHelper.DeleteAlarmRecord(db, tmpRecord.messageID);
										}
					                	msg.what = MY_MESSAGE_DEL_ALARM;
					                	msg.arg1 = retValue;
					                	myHandler.sendMessage(msg); 
					                }
					            });
					            g.start();
							}});
						textView.setText(NotificationActivity.this.getString(R.string.my_delete)+"?");
						dialogView.show();
					}});
			}
			
			// alarmTime is stored in seconds; the long multiply gives milliseconds, e.g. 1600
			// becomes 1600000.
			Long tmpLong = tmpRecord.alarmTime*1000L;
			
			ValtaBexApplication.MyLog("e","mqtt","tmpLong: "+tmpLong);
			Timestamp timestamp = new Timestamp(tmpLong);
			
			Calendar calendar = Calendar.getInstance();
			int yearNow = calendar.getTime().getYear();
			int monthNow = calendar.getTime().getMonth();
			int dateNow = calendar.getTime().getDate();
			calendar.setTimeInMillis(tmpLong);
			int yearTmp = calendar.getTime().getYear();
			int monthTmp = calendar.getTime().getMonth();
			int dateTmp = calendar.getTime().getDate();
			calendar.getTime().getHours();
			ValtaBexApplication.MyLog("e","mqtt","timestamp: "+timestamp);

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String Language= getLocalLanguage();
			// Same zh_CN date shortening as the message adapters; other locales keep the full
			// pattern.
			if (Language.contains("zh_CN")) {
				if(yearNow==yearTmp){
					if(monthNow==monthTmp && dateNow == dateTmp){
						df = new SimpleDateFormat("HH:mm");
					}else{
						df = new SimpleDateFormat("MM月dd日 HH:mm");
					}
				}else{
					df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
				}
			}
			String str = df.format(timestamp);
			
			viewTime.setText(str);
			viewCamera.setText(tmpRecord.alarmDevID);
			boolean isSet = false;
			// Name line: the camera list first, then SQLite; with neither it stays empty from the
			// reset above.
			for(int i=0;i<cameraList.size();i++){
				if(cameraList.get(i).id.equals(tmpRecord.alarmDevID)){
					viewName.setText(cameraList.get(i).name);
					isSet = true;
					break;
				}
			}
			if(!isSet){
				try {
					Cursor cursor = SQLHelper.GetAccountCameraName(db, tmpRecord.alarmDevID);
					if(cursor!=null){
						if(cursor.getCount()>0){
							cursor.moveToFirst();
							String cameraName = cursor.getString(0);
							if(cameraName!=null){
								viewName.setText(cameraName);
							}
						}
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if(tmpRecord.isRead == 0){
			}
			
			// Both icons are hidden first, then one is shown: the motion icon for type 11 and the
			// wireless icon for any other type.
			imageAlarmWireless.setVisibility(View.GONE);
			imageAlarmMotion.setVisibility(View.GONE);
			ValtaBexApplication.MyLog("mlog","myu","tmpRecord.alarmType"+tmpRecord.alarmType);
			String myTmpAlarmType = ""+tmpRecord.alarmType;
			if(myTmpAlarmType.equals("11")){
				imageAlarmMotion.setVisibility(View.VISIBLE);
				viewType.setText(alarmTypeName(NotificationActivity.this, myTmpAlarmType));
						
			}else{
				
				String sAlarmType = myTmpAlarmType;
				String alarmSource = alarmTypeName(NotificationActivity.this, sAlarmType);
				imageAlarmWireless.setVisibility(View.VISIBLE);
				viewType.setText(alarmSource);
				int tmpNumProof = 0;
				
				if(tmpRecord.alarmVideo.length()>0){
					tmpNumProof++;
				}
				if(tmpRecord.alarmSnap.length()>0){
					tmpNumProof++;
				}
				ValtaBexApplication.MyLog("e","myu","Num of Proof:"+tmpNumProof);
				String sAlarmZone ="";
				// The text of an int is never empty, so the zone suffix is always added; e.g.
				// channel 5 shows "label (5)". A channel name found by GetChannelName replaces the
				// number, trimmed.
				sAlarmZone = ""+tmpRecord.alarmChannel;
				if(sAlarmZone.length()>0){
					viewType.setText(alarmSource+" ("+sAlarmZone+")");
					Cursor cursor = SQLHelper.GetChannelName(db, tmpRecord.alarmDevID, Integer.parseInt(sAlarmZone));
					if(cursor!=null){
						if(cursor.getCount()>0){
							cursor.moveToFirst();
							String channelName = cursor.getString(0);
							if(channelName!=null){
								viewType.setText(alarmSource+" ("+channelName.trim()+")");
							}
						}
						cursor.close();
					}
				}
			}
			return item;
		}
		
	}

	/**
	 * The name that the alarm list shows for an alarm type code; the alarm's detail screen shows
	 * the same.
	 */
	public static String alarmTypeName(Context context, String sAlarmType) {
		// Code "11" returns right away, before the shared lookup below.
		if(sAlarmType.equals("11")){
			if("RalnoRia".equals("AlarmSecur")||
					"RalnoRia".equals("CloudAlarmCam")){
				return context.getText(R.string.MotionDetectionAlarm).toString();
			}else{
				return context.getString(R.string.my_picture_change);
			}
		}
		// Any code not listed below returns an empty string.
		String alarmSource = "";
		// Branches are tried in order and the first match wins, so a code listed twice takes its
		// first label; e.g. "40" gets DoorSensor1 from the door branch here.
		if(sAlarmType.equals("0") ||sAlarmType.equals("24")||sAlarmType.equals("48")){
			alarmSource = context.getText(R.string.RCSOSKey).toString();
		}
		else if(sAlarmType.equals("1")||sAlarmType.equals("23")||sAlarmType.equals("41")){
			alarmSource = context.getText(R.string.PIRMotionSensor).toString();
		}
		else if(sAlarmType.equals("2")||sAlarmType.equals("22")||sAlarmType.equals("40")){
			alarmSource = context.getText(R.string.DoorSensor1).toString();
		}
		else if(sAlarmType.equals("3")||sAlarmType.equals("27")||sAlarmType.equals("42")){
			alarmSource = context.getText(R.string.SmokeDetector).toString();
		}
		else if(sAlarmType.equals("4")){
			alarmSource = context.getText(R.string.RCSOSKey).toString();
		}
		else if(sAlarmType.equals("5")){
			alarmSource = context.getText(R.string.IRPhotoBeamDetector).toString();
		}
		else if(sAlarmType.equals("6")||sAlarmType.equals("52")){
			alarmSource = context.getText(R.string.GlassBrokenSensor).toString();
		}
		else if(sAlarmType.equals("7")||sAlarmType.equals("50")){
			alarmSource = context.getText(R.string.WaterSensor).toString();
		}
		else if(sAlarmType.equals("29")||sAlarmType.equals("47")){
			alarmSource = context.getText(R.string.PanicButton).toString();
		}
		else if(sAlarmType.equals("8")){
			alarmSource = context.getText(R.string.PanicButton).toString();
		}
		else if(sAlarmType.equals("9")){
			alarmSource = context.getText(R.string.SOSMedicalHelp).toString();
		}
		else if(sAlarmType.equals("10")){
			alarmSource = context.getText(R.string.HijackAlarm).toString();
		}
		else if(sAlarmType.equals("11")){
			alarmSource = context.getText(R.string.MotionDetectionAlarm).toString();
		}
		else if(sAlarmType.equals("12") || sAlarmType.equals("26") || sAlarmType.equals("51")){
			alarmSource = context.getText(R.string.Water_Detector).toString();
		}
		else if(sAlarmType.equals("13")){
			alarmSource = context.getText(R.string.Vibration_Detector).toString();
		}
		else if(sAlarmType.equals("14")){
			alarmSource = context.getText(R.string.CID_Detector).toString();
		}
		else if(sAlarmType.equals("15") || sAlarmType.equals("53")){
			alarmSource = context.getText(R.string.TEMP_Detector).toString();
		}
		else if(sAlarmType.equals("16")){
			alarmSource = context.getText(R.string.DoorSensor2).toString();
		}
		else if(sAlarmType.equals("25")||sAlarmType.equals("44")){
			alarmSource = context.getText(R.string.GasDetector).toString();
		}
		else if(sAlarmType.equals("26")||sAlarmType.equals("51")){
			alarmSource = context.getText(R.string.Water_Detector).toString();
		}
		else if(sAlarmType.equals("30")||sAlarmType.equals("52")){
			alarmSource = context.getText(R.string.GlassBrokenSensor).toString();
		}
		else if(sAlarmType.equals("32")||sAlarmType.equals("40")){
			alarmSource = context.getText(R.string.DoorSensor1).toString();
		}
		else if(sAlarmType.equals("62")){
			alarmSource = context.getString(R.string.my_sensor_lock).toString();
		}
		return alarmSource;
	}

    /**
     * Notification list adapter over recordNotifications. It uses the same three-line layout as
     * the warning adapter, keyed on _msg_code 1 to 5, 7 and 257 to 260.
     */
    class NotificatoinItemAdapter2 extends ArrayAdapter<SystemMessage> {
        public NotificatoinItemAdapter2(Context context, int resource, List<SystemMessage> objects) {
            super(context, resource, objects);
        }

        /**
         * Builds the row texts and icons from the message JSON, then formats the time. Unknown
         * codes or bad JSON leave empty texts and a time of 0; unlike the warning adapter, no row
         * gets a click listener.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ValtaBexApplication.MyLog("e", "myu", "getView " + String.valueOf(position));

            LayoutInflater inflater = LayoutInflater.from(getContext());
            // A recycled view keeps nothing stale, since every text and both icons are set again
            // below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_notification_item, null);
            }

            SystemMessage tmpMessage = (SystemMessage) recordNotifications.get(position);

            TextView viewTime = (TextView) convertView.findViewById(R.id.textView2);
            TextView viewCamera = (TextView) convertView.findViewById(R.id.textView1);
            TextView viewName = (TextView) convertView.findViewById(R.id.textView4);
            TextView viewType = (TextView) convertView.findViewById(R.id.textView5);
            ImageView imageAlarmWireless = (ImageView) convertView.findViewById(R.id.imageView1);
            ImageView imageAlarmMotion = (ImageView) convertView.findViewById(R.id.imageView2);
            imageAlarmWireless.setImageResource(R.drawable.account_icon_message);
            imageAlarmMotion.setImageResource(R.drawable.account_icon_message);

            String myMessage = "";
            String myMessageTop = "";
            String myMessageBottom = "";
            String Language = getLocalLanguage();
            // Stays 0 unless a code branch parses a timestamp, so an unmatched message shows the
            // time for 0 ms.
            Long tmpTimestamp = (long) 0;
            try {

                ValtaBexApplication.MyLog("e", "myu", "tmpMessage" + tmpMessage.getMsg_content());

                JSONObject jsonObject = new JSONObject(tmpMessage.getMsg_content());
                JSONObject j = jsonObject;
                String live_m = j.getString("_msg");
                if (j.getInt("_msg_code") == 1) {
                    ValtaBexApplication.MyLog("e", "myu", "_msg_code 1" );
                    JSONObject jsonObjectMsg = new JSONObject(live_m);
                    String devID = jsonObjectMsg.getString("dev_id");
                    String devName = jsonObjectMsg.getString("dev_name");
                    String userID = jsonObjectMsg.getString("user_id");
                    String userName = jsonObjectMsg.getString("user_name");
                    Long timestamp = jsonObjectMsg.getLong("timestamp");
                    tmpTimestamp = timestamp * 1000;
                    ValtaBexApplication.MyLog("e", "myu", "devID" + devID);
                    ValtaBexApplication.MyLog("e", "myu", "devName" + devName);
                    ValtaBexApplication.MyLog("e", "myu", "userID" + userID);
                    ValtaBexApplication.MyLog("e", "myu", "userName" + userName);
                    ValtaBexApplication.MyLog("e", "myu", "timestamp" + timestamp);

                    boolean isSet = false;
                    myMessageTop = devID;
                    for(int i=0;i<cameraList.size();i++){
                        if(cameraList.get(i).id.equals(devID)){
                            devName = cameraList.get(i).name;
                            isSet = true;
                            break;
                        }
                    }
                    // Set before the SQLite fallback, so a camera-list hit or the message's
                    // dev_name is kept when the database has no name.
                    myMessage = devName;
                    if(!isSet){
                        try{
                            Cursor cursor = SQLHelper.GetAccountCameraName(db, devID);
                            if (cursor != null)
                            {
                                if (cursor.getCount() > 0)
                                {
                                    cursor.moveToFirst();
                                    String cameraName = cursor.getString(0);
                                    if(cameraName != null) {
                                        devName = cameraName;
                                        myMessage = devName;
                                    }
                                }
                                cursor.close();
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    if(Language.contains("zh_CN")) {
                        myMessageBottom = "\u597d\u53cb " + userName + " \u6b63\u5728\u89c2\u770b\u73b0\u573a\u89c6\u9891";
                    } else {
                        myMessageBottom = ""
                                + userName +
                                " is watching live view";
                    }
                } else if (j.getInt("_msg_code") == 2) {
                    JSONObject jsonObjectMsg = new JSONObject(live_m);
                    String devID = jsonObjectMsg.getString("dev_id");
                    String devName = jsonObjectMsg.getString("dev_name");
                    Long timestamp = jsonObjectMsg.getLong("timestamp");
                    timestamp = timestamp * 1000;
                    tmpTimestamp = timestamp;
                    boolean isSet = false;
                    myMessageTop = devID;
                    for(int i=0;i<cameraList.size();i++){
                        if(cameraList.get(i).id.equals(devID)){
                            devName = cameraList.get(i).name;
                            isSet = true;
                            break;
                        }
                    }
                    myMessage = devName;
                    if(!isSet){
                        try{
                            Cursor cursor = SQLHelper.GetAccountCameraName(db, devID);
                            if (cursor != null)
                            {
                                if (cursor.getCount() > 0)
                                {
                                    cursor.moveToFirst();
                                    String cameraName = cursor.getString(0);
                                    if(cameraName != null) {
                                        devName = cameraName;
                                        myMessage = devName;
                                    }
                                }
                                cursor.close();
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    if(Language.contains("zh_CN")) {
                        myMessageBottom = "\u8bbe\u5907\u89c6\u9891\u8fde\u63a5\u5931\u6548\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc";
                    } else {
                        myMessageBottom = "Device is not connected to network";
                    }
                    imageAlarmWireless.setImageResource(R.drawable.account_notification_left_2);
                    imageAlarmMotion.setImageResource(R.drawable.account_notification_left_2);
                } else if (j.getInt("_msg_code") == 3) {
                    JSONObject jsonObjectMsg = new JSONObject(live_m);
                    String userID = jsonObjectMsg.getString("user_id");
                    String userName = jsonObjectMsg.getString("user_name");
                    String devOS = jsonObjectMsg.getString("dev_os");
                    // ip is fetched only to require the key; a missing key throws and leaves the
                    // row blank.
                    jsonObjectMsg.getString("ip");
                    Long timestamp = jsonObjectMsg.getLong("timestamp");
                    timestamp = timestamp * 1000;
                    tmpTimestamp = timestamp;
                    myMessageTop = userID;
                    myMessage = userName;
                    if(Language.contains("zh_CN")) {
                        if(devOS.equals("android"))
                            myMessageBottom = "\u4f7f\u7528\u5b89\u5353\u624b\u673a\u5f02\u5e38\u767b\u5f55\uff0c\u5982\u975e\u672c\u4eba\u64cd\u4f5c\uff0c\u8bf7\u5c3d\u5feb\u4fee\u6539\u8d26\u6237\u5bc6\u7801";
                        else if(devOS.equals("ios") || devOS.equals("iphone"))
                            myMessageBottom = "\u4f7f\u7528\u82f9\u679c\u624b\u673a\u5f02\u5e38\u767b\u5f55\uff0c\u5982\u975e\u672c\u4eba\u64cd\u4f5c\uff0c\u8bf7\u5c3d\u5feb\u4fee\u6539\u8d26\u6237\u5bc6\u7801";
                        else
                            myMessageBottom = "\u4f7f\u7528\u5176\u4ed6\u624b\u673a\u5f02\u5e38\u767b\u5f55\uff0c\u5982\u975e\u672c\u4eba\u64cd\u4f5c\uff0c\u8bf7\u5c3d\u5feb\u4fee\u6539\u8d26\u6237\u5bc6\u7801";
                    } else {
                        myMessageBottom = "login using different phone";
                    }
                    imageAlarmWireless.setImageResource(R.drawable.account_notification_left_2);
                    imageAlarmMotion.setImageResource(R.drawable.account_notification_left_2);
                } else if (j.getInt("_msg_code") == 4) {
                    JSONObject jsonObjectMsg = new JSONObject(live_m);
                    String userID = jsonObjectMsg.getString("user_id");
                    String userName = jsonObjectMsg.getString("user_name");
                    String devOS = jsonObjectMsg.getString("dev_os");
                    Long timestamp = jsonObjectMsg.getLong("timestamp");
                    timestamp = timestamp * 1000;
                    tmpTimestamp = timestamp;

                    myMessageTop = userID;
                    myMessage = userName;
                    if(Language.contains("zh_CN")) {
                        if(devOS.equals("android"))
                            myMessageBottom = "\u8d26\u6237\u7ed1\u5b9a\u5230\u65b0\u7684\u5b89\u5353\u8bbe\u5907\uff0c\u4f5c\u4e3a\u5e38\u7528\u5b89\u5168\u7ec8\u7aef";
                        else if(devOS.equals("ios") || devOS.equals("iphone"))
                            myMessageBottom = "\u8d26\u6237\u7ed1\u5b9a\u5230\u65b0\u7684\u82f9\u679c\u8bbe\u5907\uff0c\u4f5c\u4e3a\u5e38\u7528\u5b89\u5168\u7ec8\u7aef";
                        else
                            myMessageBottom = "\u8d26\u6237\u7ed1\u5b9a\u5230\u65b0\u7684\u5176\u4ed6\u8bbe\u5907\uff0c\u4f5c\u4e3a\u5e38\u7528\u5b89\u5168\u7ec8\u7aef";
                    } else {
                        myMessageBottom = "Account bind to new deivce";
                    }
                } else if (j.getInt("_msg_code") == 5) {
                    JSONObject jsonObjectMsg = new JSONObject(live_m);
                    String userIDFrom = jsonObjectMsg.getString("user_id_from");
                    String userNameFrom = jsonObjectMsg.getString("user_name_from");
                    // user_id_to is read only to require the key.
                    jsonObjectMsg.getString("user_id_to");
                    String devID = jsonObjectMsg.getString("dev_id");
                    String devName = jsonObjectMsg.getString("dev_name");
                    Long timestamp = jsonObjectMsg.getLong("timestamp");
                    timestamp = timestamp * 1000;
                    tmpTimestamp = timestamp;
                    boolean isSet = false;
                    for(int i=0;i<cameraList.size();i++){
                        if(cameraList.get(i).id.equals(devID)){
                            devName = cameraList.get(i).name;
                            isSet = true;
                            break;
                        }
                    }
                    myMessage = devName;
                    if(!isSet){
                        try{
                            Cursor cursor = SQLHelper.GetAccountCameraName(db, devID);
                            if (cursor != null)
                            {
                                if (cursor.getCount() > 0)
                                {
                                    cursor.moveToFirst();
                                    String cameraName = cursor.getString(0);
                                    if(cameraName != null) {
                                        devName = cameraName;
                                        myMessage = devName;
                                    }
                                }
                                cursor.close();
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // The top and name lines show the sender; the devName resolved above is used
                    // only in the bottom text.
                    myMessageTop = userIDFrom;

                    myMessage = userNameFrom;
                    if(Language.contains("zh_CN")) {
                        myMessageBottom = "\u5206\u4eab\u73b0\u573a" + devName + " \u7ed9\u60a8\uff0c\u6b22\u8fce\u8bbf\u95ee\u73b0\u573a";
                    } else {
                        myMessageBottom = "share " + devName + "to you";
                    }
                } else if (j.getInt("_msg_code") == 7) {
                    JSONObject jsonObjectMsg = new JSONObject(live_m);
                    String devID = jsonObjectMsg.getString("dev_id");
                    String devName = jsonObjectMsg.getString("dev_name");
                    String userID = jsonObjectMsg.getString("user_id");
                    String sp_name = jsonObjectMsg.getString("sp_name");
                    Long timestamp = jsonObjectMsg.getLong("timestamp");
                    tmpTimestamp = timestamp * 1000;

                    ValtaBexApplication.MyLog("e", "myu", "devID" + devID);
                    ValtaBexApplication.MyLog("e", "myu", "devName" + devName);
                    ValtaBexApplication.MyLog("e", "myu", "userID" + userID);
                    ValtaBexApplication.MyLog("e", "myu", "sp_name" + sp_name);
                    ValtaBexApplication.MyLog("e", "myu", "timestamp" + timestamp);
                    boolean isSet = false;
                    myMessageTop = devID;
                    for(int i=0;i<cameraList.size();i++){
                        if(cameraList.get(i).id.equals(devID)){
                            devName = cameraList.get(i).name;
                            isSet = true;
                            break;
                        }
                    }
                    myMessage = devName;
                    if(!isSet) {
                        try {
                            Cursor cursor = SQLHelper.GetAccountCameraName(db, devID);
                            if (cursor != null) {
                                if (cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    String cameraName = cursor.getString(0);
                                    if(cameraName != null) {
                                        devName = cameraName;
                                        myMessage = devName;
                                    }
                                }
                                cursor.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if(Language.contains("zh_CN")) {
                        myMessageBottom = "\u63a5\u8b66\u4e2d\u5fc3 " + sp_name + " \u6b63\u5728\u8bbf\u95ee\u8bbe\u5907";
                    } else {
                        myMessageBottom = "Alarm Center" + sp_name + " is watching live view";
                    }
                } else if (j.getInt("_msg_code") == 257) {
                    // 257 is motion detection: the top line shows the device id, the name line
                    // stays empty, and the motion icon is used.
                    JSONObject jsonObjectMsg = new JSONObject(live_m);
                    String devID = jsonObjectMsg.getString("dev_id");
                    Long timestamp = jsonObjectMsg.getLong("timestamp");
                    timestamp = timestamp * 1000;
                    tmpTimestamp = timestamp;

                    myMessageTop = devID;
                    if(Language.contains("zh_CN")) {
                        myMessageBottom = ""+getText(R.string.MotionDetectionAlarm).toString();
                    } else {
                        myMessageBottom = ""+getText(R.string.MotionDetectionAlarm).toString();
                    }

                    imageAlarmWireless.setImageResource(R.drawable.account_notification_cell_md);
                    imageAlarmMotion.setImageResource(R.drawable.account_notification_cell_md);
                } else if ((j.getInt("_msg_code") == 258) || (j.getInt("_msg_code") == 260)) {
                    // 258 and 260 are sensor alarms. category selects the label, e.g. 0x16 (22)
                    // with "door_opend" gives DoorSensor1, and the name line ends as the camera
                    // name from SQLite.
                    JSONObject jsonObjectMsg = new JSONObject(live_m);
                    String devID = jsonObjectMsg.getString("dev_id");
                    String moduleID = jsonObjectMsg.getString("module_id");
                    Long timestamp = jsonObjectMsg.getLong("timestamp");
                    timestamp = timestamp * 1000;
                    tmpTimestamp = timestamp;
                    int assist = jsonObjectMsg.getInt("assist");
                    int category = jsonObjectMsg.getInt("category");
                    String data = jsonObjectMsg.getString("data");

                    String moduleType = "";
                    if (category == 0x01 || category == 0x17 || category == 0x29) {
                        moduleType =  getText(R.string.PIRMotionSensor).toString();
                    } else if (category == 0x02 || category == 0x16) {
                        if(data.equals("door_opend"))
                            moduleType =  getText(R.string.DoorSensor1).toString();
                        else if(data.equals("door_closed"))
                            moduleType =  getText(R.string.DoorSensor2).toString();
                    } else if(category == 0x03 ||category == 0x1B||category == 0x2A)  {
                        moduleType =  getText(R.string.SmokeDetector).toString();
                    } else if (category == 0x04 || category == 0x18 || category == 0x30) {
                        moduleType =  getText(R.string.RCSOSKey).toString();
                    } else if (category == 0x1D || category == 0x2F) {
                        moduleType =  getText(R.string.PanicButton).toString();
                    } else if (category == 0x08) {
                        moduleType =  getText(R.string.PanicButton).toString();
                    } else if (category == 0x09) {
                        moduleType =  getText(R.string.SOSMedicalHelp).toString();
                    } else if (category == 0x11) {
                        moduleType =  getText(R.string.Keyboard).toString();
                    } else if ((category == 0x19) || (category == 0x2C)) {
                        moduleType =  getText(R.string.GasDetector).toString();
                    } else if ((category == 0x1A) || (category == 0x33)) {
                        moduleType = getText(R.string.Water_Detector).toString();
                    } else if ((category == 0x1E) || (category == 0x34)) {
                        moduleType = getText(R.string.GlassBrokenSensor).toString();
                    } else if(category == 0x20 || category == 0x28) {
                        moduleType =  getText(R.string.DoorSensor1).toString();
                    } else if(category == 0x3E) {
                        moduleType =  getString(R.string.my_sensor_lock).toString();
                    }

                    myMessageTop = devID;

                    // The padded hex id is set first but replaced by the SQLite camera name below,
                    // which is empty when no row matches.
                    String moduleIDNew = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
                    while(moduleIDNew.length()<6){
                        moduleIDNew= "0"+moduleIDNew;
                    }
                    myMessage = moduleIDNew;
                    String cameraNameTmp = "";
                    Cursor cursor = SQLHelper.GetAccountCameraName(db, devID);
                    if (cursor != null)
                    {
                        if (cursor.getCount() > 0)
                        {
                            cursor.moveToFirst();
                            String cameraName = cursor.getString(0);
                            if(cameraName != null) {
                                cameraNameTmp = cameraName;
                            }
                        }
                        cursor.close();
                    }
                    myMessage = cameraNameTmp;


                    if(Language.contains("zh_CN")) {
                        myMessageBottom =  ""+moduleType;
                    } else {
                        myMessageBottom =  ""+moduleType;
                    }
                    // assist 1 adds the module's channel name in parentheses plus the assist
                    // suffix; module_id must fit an int for parseInt.
                    if(assist == 1) {
                        String channelNameTmp = "";
                        Cursor cursor2 = SQLHelper.GetChannelName2(db, devID, Integer.parseInt(moduleID));
                        if (cursor2 != null)
                        {
                            if (cursor2.getCount() > 0)
                            {
                                cursor2.moveToFirst();
                                String channelName = cursor2.getString(0);
                                if(channelName != null) {
                                    channelNameTmp = channelName;
                                }
                            }
                            cursor2.close();
                        }
                        myMessageBottom =  moduleType + "(" + channelNameTmp + ")" + getString(R.string.my_assist_alarm);
                    }
                    imageAlarmWireless.setImageResource(R.drawable.account_notification_cell_alarm);
                    imageAlarmMotion.setImageResource(R.drawable.account_notification_cell_alarm);
                } else if (j.getInt("_msg_code") == 259) {
                    // 259 is a device or sensor exception. The ex_code values are written in hex
                    // here, e.g. 0x76 is 118 and 0x1001 is 4097, matching the decimal codes of the
                    // warning adapter.
                    JSONObject jsonObjectMsg = new JSONObject(live_m);
                    String devID = jsonObjectMsg.getString("dev_id");
                    String moduleID = jsonObjectMsg.getString("module_id");
                    Long timestamp = jsonObjectMsg.getLong("timestamp");
                    timestamp = timestamp * 1000;
                    tmpTimestamp = timestamp;


                    String exCodeLockID = "";
                    int excode = jsonObjectMsg.getInt("ex_code");

                    // Lock-related codes name the sensor by its channel name, or by the padded hex
                    // id when none is stored.
                    if(excode == 0x76 || excode == 0x6F || excode == 0x70 || excode == 0x71 || excode == 0x72 || excode == 0x73 || excode == 0x75) {
                        //这里需要的channel id数字是6位，但是存放到服务器时，得到的moduleID是转成数字形式的。比如0x000002，服务器得到的2
                        String moduleIDNew = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
                        while(moduleIDNew.length()<6){
                            moduleIDNew= "0"+moduleIDNew;
                        }
                        ValtaBexApplication.MyLog("mlog", "myu","my low voltage "+devID+" "+moduleID);
                        String channelNameTmp = "";
                        Cursor cursor = SQLHelper.GetChannelName2(db, devID, Integer.parseInt(moduleID));
                        if (cursor != null)
                        {
                            if (cursor.getCount() > 0)
                            {
                                cursor.moveToFirst();
                                String channelName = cursor.getString(0);
                                if(channelName != null) {
                                    channelNameTmp = channelName;
                                }
                            }
                            cursor.close();
                        }
                        exCodeLockID = channelNameTmp;
                        if(channelNameTmp.length() == 0) {
                            //还是用的id值
                            exCodeLockID = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
                            while(exCodeLockID.length()<6){
                                exCodeLockID= "0"+exCodeLockID;
                            }
                        }
                        ValtaBexApplication.MyLog("mlog", "myu", "smartLockIDName: " + exCodeLockID);
                    }

                    // getSensorName replaces the name above whenever it returns without throwing;
                    // 0x74 (116) gets its name only this way.
                    try {
                        exCodeLockID = SystemParameterUtil.getSensorName(ValtaBexApplication.mContext, devID, Long.parseLong(moduleID));
                    } catch (Exception e) {}
                    String exCode = "";
                    if (excode == 0x1001) {
                        exCode = getText(R.string.my_low_voltage).toString();
                    } else if(excode == 0x69) {
                        exCode = getText(R.string.my_exception_105).toString();
                    }else if(excode == 0x66) {
                        exCode = getText(R.string.my_exception_102).toString();
                    }else if(excode == 0x6c) {
                        exCode = getText(R.string.my_exception_108).toString();
                    }else if(excode == 0x67) {
                        exCode = getText(R.string.my_exception_103).toString();
                    }else if(excode == 0x6b) {
                        exCode = getText(R.string.my_exception_107).toString();
                    }else if(excode == 0xCE) {
                        exCode = getText(R.string.my_exception_206).toString();
                    } else if (excode == 0x76) {
                        exCode = getText(R.string.my_exception_118_1).toString() + exCodeLockID + getText(R.string.my_exception_118_2).toString();
                    } else if(excode == 0x6F) {
                        exCode = getText(R.string.my_exception_111_1).toString() + exCodeLockID + getText(R.string.my_exception_111_2).toString();
                    } else if(excode == 0x70) {
                        exCode = getText(R.string.my_exception_112_1).toString()+ exCodeLockID + getText(R.string.my_exception_112_2).toString();
                    } else if(excode == 0x71) {
                        exCode = getText(R.string.my_exception_113_1).toString()+ exCodeLockID + getText(R.string.my_exception_113_2).toString();
                    } else if(excode == 0x72) {
                        exCode = getText(R.string.my_exception_114_1).toString()+ exCodeLockID + getText(R.string.my_exception_114_2).toString();
                    } else if(excode == 0x73) {
                        exCode = getText(R.string.my_exception_115_1).toString()+ exCodeLockID + getText(R.string.my_exception_115_2).toString();
                    } else if(excode == 0x74) {
                        exCode = getText(R.string.my_exception_116_1).toString()+ exCodeLockID + getText(R.string.my_exception_116_2).toString();
                    } else if (excode == 0x75) {
                        exCode = getText(R.string.my_exception_117_1).toString()+ exCodeLockID + getText(R.string.my_exception_117_2).toString();
                    }

                    myMessageTop = devID;
                    // These codes show the camera name in the name line; all other codes show the
                    // padded hex module id, without the channel lookup the warning adapter does.
                    if ((excode == 0x66) || (excode == 0x6c) || (excode == 0x67) || (excode == 0x6b) || (excode == 0xCE) ||(excode == 0x76 || excode == 0x6F || excode == 0x70 || excode == 0x71 || excode == 0x72 || excode == 0x73 || excode == 0x75)) {
                        String cameraNameTmp = "";
                        boolean isSet = false;
                        for (int i=0;i<cameraList.size();i++) {
                            if (cameraList.get(i).id.equals(devID)) {
                                cameraNameTmp = cameraList.get(i).name;
                                isSet = true;
                                break;
                            }
                        }
                        if (!isSet) {
                            try {
                                Cursor cursor = SQLHelper.GetAccountCameraName(db, devID);
                                if (cursor != null)
                                {
                                    if (cursor.getCount() > 0)
                                    {
                                        cursor.moveToFirst();
                                        String tmpCameraName = cursor.getString(0);
                                        if (tmpCameraName != null) {
                                            cameraNameTmp = tmpCameraName;
                                        }
                                    }
                                    cursor.close();
                                }
                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        myMessage = cameraNameTmp;
                    } else {
                        //传感器也是用的id值传上来
                        String moduleIDNew = Long.toHexString(Long.valueOf(moduleID)).toUpperCase();
                        while(moduleIDNew.length()<6){
                            moduleIDNew= "0"+moduleIDNew;
                        }
                        myMessage = moduleIDNew;

                    }

                    if(Language.contains("zh_CN")) {
                        myMessageBottom =  exCode;
                    } else {
                        myMessageBottom =  exCode;
                    }
                    imageAlarmWireless.setImageResource(R.drawable.account_notification_left_2);
                    imageAlarmMotion.setImageResource(R.drawable.account_notification_left_2);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            /******************* 打印时间 ********************/
            Long tmpLong = tmpTimestamp;
            // Milliseconds, or 0 when no code branch matched.
            ValtaBexApplication.MyLog("e", "mqtt", "tmpLong: " + tmpLong);
            Timestamp timestamp = new java.sql.Timestamp(tmpLong);
            Calendar calendar = Calendar.getInstance();
            int yearNow = calendar.getTime().getYear();
            int monthNow = calendar.getTime().getMonth();
            int dateNow = calendar.getTime().getDate();
            calendar.setTimeInMillis(tmpLong);

            int yearTmp = calendar.getTime().getYear();
            int monthTmp = calendar.getTime().getMonth();
            int dateTmp = calendar.getTime().getDate();
            calendar.getTime().getHours();


            ValtaBexApplication.MyLog("e", "mqtt", "timestamp: " + timestamp);

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // With zh_CN: HH:mm on the same day, month and day within the same year, and a full
            // date otherwise. Other locales keep "yyyy-MM-dd HH:mm:ss".
            if (Language.contains("zh_CN")) {
                if (yearNow == yearTmp) {
                    if ((monthNow == monthTmp ) && (dateNow == dateTmp)) {
                        df = new SimpleDateFormat("HH:mm");
                    } else {
                        df = new SimpleDateFormat("MM\u6708dd\u65e5 HH:mm");
                    }
                } else {
                    df = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 HH:mm");
                }
            }
            String str = df.format(timestamp);
            viewCamera.setText(myMessageTop);
            viewName.setText(myMessage);
            viewType.setText(myMessageBottom);
            viewTime.setText(str);

            return convertView;
        }
    }
    
}
