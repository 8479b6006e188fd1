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

public class NotificationActivity extends Activity implements AbsListView.OnScrollListener{
    
	private ArrayList<dbHelper.MyAlarmStruct> records;//数据来自sqlite		
	static int requestSeq = 0;
	dbHelper SQLHelper;
    
	private static boolean isProgress = false;
	private ProgressDialog progressDialog = null;
    SQLiteDatabase db = null;
    
    private static final int MY_MESSAGE_GET_NOTIFICATION_LIST = 99876;
    private static final int MY_MESSAGE_GET_NOTIFICATION_LIST_ADD = 99877;
    private static final int MY_REFRESH_LIST = 10001;
    private static final int MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM = 9987656;
    private static final int MY_MESSAGE_GET_NOTIFICATION_LIST_WARNING = 9987346;
    private static final int MY_MESSAGE_GET_NOTIFICATION_LIST_ADD_ALARM = 9987723;
    private static final int MY_MESSAGE_GET_NOTIFICATION_LIST_ADD_WARNING = 9983423;
    private static final int MY_MESSAGE_DEL_ALARM = 2957036;
    private static final int MY_CLEAR_NOTIFICATION = 43564;
 
	private ArrayList<SystemMessage> recordNotifications = new ArrayList<SystemMessage>();
	private ArrayList<SystemMessage> recordAlarms = new ArrayList<SystemMessage>();
	private ArrayList<SystemMessage> recordWarnings = new ArrayList<SystemMessage>();
        
    static public int lastSize = -1;
    static public int lastSizeAlarm = -1;
    static public int lastSizeWarning = -1;
    String account = "";
    String password = "";
    int isNewMosquitto = 0;
    int isStartWithNotification = 0;
    final String _TAG_ = "myu";
    ArrayList<AccountCameraListActivity.AccountCameraInfo> cameraList = new ArrayList<AccountCameraListActivity.AccountCameraInfo>();
    long isStartCameraList = 0;

    /**
     * Any dialog that is already showing is dismissed before a new one is created, so at most one
     * spinner is tracked in progressDialog. The method does nothing once the activity is
     * finishing.
     */
    private void setUIToWait(boolean waittingForConnection){
    	ValtaBexApplication.MyLog("e","myu","setUIToWait: "+waittingForConnection+" "+progressDialog);
    	if(isFinishing())return;
        if (waittingForConnection){
        	if(progressDialog != null){
    			progressDialog.dismiss();
    		}
        	LinearLayout tmpLayout = new LinearLayout(NotificationActivity.this);
        	tmpLayout.setOrientation(LinearLayout.VERTICAL);
        	tmpLayout.addView(new ProgressBar(NotificationActivity.this));
        	progressDialog = ProgressDialog.show(NotificationActivity.this,null, null);
        	progressDialog.setContentView(tmpLayout);
        	progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					    // Cancel Current Request
						ValtaBexApplication.MyLog("mlog","myu","Cancel Request "+requestSeq);
						// Bumping the shared sequence number marks the in-flight request as
						// cancelled, so a reply tagged with the old number can be told apart from
						// the current one. Only the first Back press counts; key repeats fall
						// through and return false.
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
        // isProgress is static, so a request still pending when the activity was paused brings the
        // spinner back on resume.
        if(isProgress){
            setUIToWait(true);
        }
    }
    
    private Handler myHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            //update UI here...
        	ArrayList<SystemMessage> tmpList;
        	ValtaBexApplication.MyLog("mlog","myu","notification handleMessage isFinishing "+isFinishing()+" "+msg.what+" "+msg.arg1+" "+msg.arg2);
        	// Messages can arrive after the activity starts finishing. Building dialogs or
        	// touching views at that point would act on a dead window, so such messages are
        	// dropped.
        	if(isFinishing())return;
        	if(msg.what == MY_CLEAR_NOTIFICATION){
        		try{
        			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        			nm.cancelAll();
        		}catch(Exception e){
        		}
        		
        	}
        	if(msg.what == MY_REFRESH_LIST){
        		RefreshList(0);
        		// The refresh re-posts itself every 3000 ms for as long as the activity is not
        		// finishing, polling the local store for new alarm records. Each tick calls
        		// RefreshList(0), which only rebuilds when the record count has changed.
        		myHandler.sendEmptyMessageDelayed(MY_REFRESH_LIST,3000);
        	}
            // These result codes all lead to the same full-screen dialog with the same message
            // text. Its only button clears the task and starts the login screen, and the handler
            // returns at once, so nothing else in this message is processed.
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
            
            if(msg.what == MY_MESSAGE_GET_NOTIFICATION_LIST){
            	isProgress = false;
            	setUIToWait(false);
            	tmpList = (ArrayList<SystemMessage>) msg.obj;
            	ValtaBexApplication.MyLog("e","myu","NList MY_MESSAGE_GET_NOTIFICATION_LIST size "+tmpList.size());
            	// The offset advances by the raw page size before filtering, so the next request
            	// continues from the server-side position even if the filter dropped some entries.
            	offset = offset+tmpList.size();
        	    // A first-page reply replaces the list, while the _ADD variant below appends to
        	    // it.
        	    recordNotifications.clear();
        	    if(ValtaBexApplication.isFilterAlarm == 1){
        	    	ArrayList<SystemMessage> filterList = new ArrayList<SystemMessage>();
        	    	FilterNotification(tmpList,filterList);
        	    	recordNotifications.addAll(filterList);
        	    }else{
        	    	recordNotifications.addAll(tmpList);
        	    }
        		// A page shorter than pageSize is taken to mean the server has nothing more, so
        		// allGet becomes 1 and no further pages are wanted. For example, 7 items with
        		// pageSize 10 ends paging.
        		if(tmpList.size()<pageSize){
        			allGet = 1;
        		}        		        	    
        	    adapter2.notifyDataSetChanged();
            }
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
        	                
            if(msg.what == MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM || msg.what == MY_MESSAGE_GET_NOTIFICATION_LIST_ADD_ALARM){
            	if(msg.what == MY_MESSAGE_GET_NOTIFICATION_LIST_ADD_ALARM){
            		// Only an appended alarm page sets this flag, which makes RefreshList scroll
            		// to near the start of the new rows instead of staying at the top.
            		isChangePosAlarm = 1;
            	}
            	isProgress = false;
            	setUIToWait(false);
            	ArrayList<SystemMessage> tmpList_alarm;
            	tmpList_alarm = (ArrayList<SystemMessage>) msg.obj;
            	ValtaBexApplication.MyLog("mlog","myu","NList MY_MESSAGE_GET_NOTIFICATION_LIST_ALARM size "+ msg.what+" "+tmpList_alarm.size());
            	offsetAlarm = offsetAlarm + tmpList_alarm.size();
        		if(tmpList_alarm.size()<pageSizeAlarm){
        			allGetAlarm = 1;
        		}
        		// Alarm rows are not taken from msg.obj. They are reloaded from the local
        		// database, and force=1 rebuilds the list even when the count is unchanged.
        		RefreshList(1);
            }
            
            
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
            
            if(msg.what == MY_MESSAGE_DEL_ALARM){
            	ValtaBexApplication.MyLog("e","myu","MY_MESSAGE_DEL_ALARM "+msg.arg1);
            	isProgress = false;
            	setUIToWait(false);
            	// arg1 of 0 means the delete succeeded, and the alarm list is reloaded. Any other
            	// value is shown through ERROR_CODE.CodeMessage.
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
    private int preLast = -1;
    private int pageSize = 10;
    private int offset = 0;
    private int allGet = 0;
    
    private int preLastAlarm = -1;
    private int pageSizeAlarm = 10;
    private int isChangePosAlarm = 0;
    private int offsetAlarm = 0;
    private int allGetAlarm = 0;

    private int preLastWarning = -1;
    private int pageSizeWarning = 10;
    private int offsetWarning = 0;
    private int allGetWarning = 0;
    NotificatoinItemAdapter2 adapter2 = null;
    NotificatoinItemAdapterWarning adapterWarning = null;
    
    /**
     * Copies into filterList only the messages whose JSON content has _msg_code equal to 1, 2, 3,
     * 4, 5, 7, 259 or 260. Entries with unparsable content or missing keys are skipped, because
     * the JSONException leaves isAdd at 0. tmpList is not changed.
     */
    void FilterNotification(ArrayList<SystemMessage> tmpList,ArrayList<SystemMessage> filterList){
    	for(int i=0;i<tmpList.size();i++){
    		SystemMessage tmpMessage = tmpList.get(i);
    		int isAdd = 0;    		
    		try {
    			JSONObject jsonObject = new JSONObject(tmpMessage.getMsg_content());
    			if(jsonObject != null){
    				JSONObject msgJson = jsonObject;					
    				// getString throws when _msg is absent, so a message without _msg is dropped
    				// even if its code matches.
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
    public String getLocalLanguage() {        
        Locale mLocale;
        mLocale = Locale.getDefault();        
        ValtaBexApplication.MyLog("i","","xxDraco-----------mLocale.toString():---" + mLocale.toString());
        return mLocale.toString();
    }
    
    /**
     * synchronized so that the periodic tick and the reply handlers cannot rebuild records at the
     * same time. A force of 0 is the polling path, and any other value rebuilds unconditionally.
     */
    private synchronized void RefreshList(int force){
    	ValtaBexApplication.MyLog("e","myu","NotificationActivity RefreshList");
	    //建立数组	    
	    ArrayList<dbHelper.MyAlarmStruct> records_re = new ArrayList<dbHelper.MyAlarmStruct>(); 
	    AlarmRecordFileManager recordManager = new AlarmRecordFileManager();
	    recordManager.GetRecord(SQLHelper,db, records_re,account);
	    // The list is rebuilt only when forced or when the stored record count differs from the
	    // count at the last build. lastSize is static and starts at -1, so the first call always
	    // rebuilds, and the value carries over to later instances of this activity.
	    if(force != 0 || NotificationActivity.lastSize != records_re.size()){
	       ValtaBexApplication.MyLog("mlog","myu","NotificationActivity RefreshList "+"records_re.size() "+" offsetAlarm"+records_re.size()+" "+offsetAlarm);
		// A new list is built rather than cleared, so the previous adapter keeps its own list
		// until setAdapter replaces it.
		records = new ArrayList<dbHelper.MyAlarmStruct>();
		for(int i=0;i<records_re.size();i++){
		    records.add(records_re.get(i));
		}
		NotificationActivity.lastSize = records.size();
	    //建立适配器
	    NotificatoinItemAdapter adapter = new NotificatoinItemAdapter(this, 
	      R.layout.notification_list_item, 
	      records);
	    //建立listview
	    final ListView listView = (ListView)findViewById(R.id.listView1); 
	    //绑定适配器
	    listView.setAdapter(adapter);
	    listView.setOnScrollListener(this);
	    // The scroll target is the first row of the last pageSizeAlarm records, clamped at 0. For
	    // example, 23 records with pageSizeAlarm 10 gives position 13, and 4 records gives 0.
	    int tmpPos = records.size()-pageSizeAlarm;
	    if(tmpPos < 0){
	    	tmpPos = 0;
	    }
	    if(isChangePosAlarm == 1){
	    	listView.setSelection(tmpPos);
	    }
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int i, long l) {
				ValtaBexApplication.MyLog("e","myu","onItemClick: "+i+" "+l);
				try{
					TextView tV = (TextView)v.findViewById(R.id.textView2); 
					tV.setTextColor(Color.GRAY);
					dbHelper.MyAlarmStruct tmpTextAll = records.get(i);
					// The row is marked read in memory and in the database before leaving, so the
					// grey text stays if the list is rebuilt.
					records.get(i).isRead = 1;
					AlarmRecordFileManager recordManager = new AlarmRecordFileManager();
					recordManager.UpdateRecord(SQLHelper,db, tmpTextAll.ID);
					// The detail screen reads these static fields rather than intent extras, so
					// every field is reset here to keep values from a previously opened alarm from
					// carrying over.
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
					// Proof entries are appended as type/name pairs, with 0 for video and 1 for
					// snapshot, keeping both lists the same length and in the same order.
					if(tmpTextAll.alarmVideo.length()>0){
						NotificationDetailActivity.sProofType.add("0");
						NotificationDetailActivity.sProofName.add(tmpTextAll.alarmVideo);
					}
					if(tmpTextAll.alarmSnap.length()>0){
						NotificationDetailActivity.sProofType.add("1");
						NotificationDetailActivity.sProofName.add(tmpTextAll.alarmSnap);
					}
					NotificationDetailActivity.sAlarmZone = "" + tmpTextAll.alarmChannel;
					// This assignment overwrites the channel value set on the line above, so
					// sNFlag is what the detail screen receives.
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
	    // Only a rebuild on the polling path, which means the count changed, sets isNewMosquitto
	    // and triggers the alarm-list reload.
	    if(force == 0){
	    	isNewMosquitto = 1;
	    	OnClickAlarmList(null);
	    }
	   }
	    
    }
    
}
