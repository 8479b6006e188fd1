/*
 * Shows one accessory of a camera account and manages the linkage rules stored for it on the
 * server, and also renames or deletes that accessory. Each network action runs on a new worker
 * thread that calls the shared client in ValtaBexApplication, retries after a re-login for certain
 * session codes, and posts a Message whose what names the action, arg1 carries the result code and
 * arg2 the request sequence number. A single Handler drops stale replies, closes the wait dialog
 * and updates the UI. Rules are held twice: the rules owned by this accessory, for display, and
 * the camera's full set, which every add or delete rewrites as one JSON document, so the full set
 * must be fetched before any save.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.cam_ctrl.AlarmChannelInfo;
import com.ralnoria.cam_ctrl.ERROR_CODE;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.SensorAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects extras cameraID, account, password, sensorID, channelID and category in its launch
 * Intent, plus customInfo set beforehand; it sets result 99999 after a rename and 54321 after a
 * successful delete.
 */
public class AccountAccessoryActionActivity extends Activity {
	
	String cameraID="";
	/**
	 * Accessory shown by this screen, handed over through this static field rather than the
	 * Intent; onCreate reads its title and category, and OnClickChangeName reads and changes it
	 * without a null check, so it must be set before a rename.
	 */
	public static RFModuleCustomInfo customInfo=null;
	
	/**
	 * Replaced by a new adapter on each successful rule fetch; being static, it holds the last
	 * adapter built by any instance.
	 */
	static AccountAccessoryActionListItemAdapter adapter = null;
	
	String account="";
	String password="";
	/**
	 * Read from the launch extras, where Bundle.getLong gives 0 for a missing key; it is the "s"
	 * owner value of the rules shown here and the target of the save and module-delete requests.
	 */
	Long sensorID=(long) -1;
	Integer channelID=-1;
	/**
	 * Only compared with 31 in this file, to choose the LED wording of the missing-action message.
	 */
	Integer categoty=-1;	

	/**
	 * Static so the wait state outlives a recreated activity: onResume shows the wait dialog again
	 * while it is true, and each handled reply or a back-key cancel clears it.
	 */
	private static boolean isProgress=false;
	
	/**
	 * Message.what codes, one per request kind, matched in handleMessage; the values only need to
	 * differ from each other.
	 */
	final int MY_MESSAGE_SET_SENSOR_ACTION = 94856045;
	final int MY_MESSAGE_GET_SENSOR_ACTION = 89943453;
	final int MY_MESSAGE_SET_NAME=54326;
	final int MY_MESSAGE_DEL_MODULE=54321465;
	
	/**
	 * Labels indexed by a rule's "o" value: index 0 is off, 1 is on. Built when the instance is
	 * created from the application context, so ValtaBexApplication.mContext must already be set.
	 */
	private String[] actionListSocket = {ValtaBexApplication.mContext.getString(R.string.my_socket_off_s),ValtaBexApplication.mContext.getString(R.string.my_socket_on_s)};
	/**
	 * Delay choices; the picker keeps only the digits, so "30s" is stored as delay 30.
	 */
	private String[] listDelay = {"0s","10s","20s","30s","60s"};
	
	/**
	 * Each worker increments this and stamps the new value into arg2, and the handler acts only on
	 * a reply whose arg2 still equals it, so a newer request or a cancel makes older replies be
	 * dropped.
	 */
	static int requestSeq=0;
	
	/**
	 * Rules whose "s" equals sensorID; the backing list of the adapter shown in listView1.
	 */
	ArrayList<MySensorAction> listSensorAction=new ArrayList<MySensorAction>();
	/**
	 * Every rule returned for the camera, owned by any accessory; each save sends this whole list
	 * as the new rule set, so rules of other accessories are resent unchanged.
	 */
	ArrayList<MySensorAction> listSensorActionAll=new ArrayList<MySensorAction>();
	// Set once the rule list has been fetched, so a save never replaces the rules with a partial set.
	boolean actionListLoaded=false;
	// The add dialog's confirm button, clicked again once the list fetched for it has arrived.
	View addAfterList=null;
	
	/**
	 * Brings back the wait dialog that onPause hid when a request started earlier is still
	 * unanswered and not cancelled.
	 */
	@Override
	public void onResume()
	{  
		super.onResume();
	    if(isProgress==true)
	    {
	    	setUIToWait(true);
	    }
	}
	
	private ProgressDialog progressDialog = null;
	
	/**
	 * Shows or hides the modal wait dialog. Showing first dismisses any dialog already held, so
	 * repeated calls do not stack dialogs; hiding leaves isProgress for the caller to clear.
	 */
	private void setUIToWait(boolean bWait)
	{	

		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: "+bWait+" "+progressDialog);
	    if (bWait)
	    {    	
	    	if (progressDialog != null)
	    	{
	    		progressDialog.dismiss();
	    	}
    		// The ProgressDialog is shown with null title and message, then its content is
    		// replaced by this layout holding only a spinner.
    		LinearLayout tmpLayout=new LinearLayout(this);
    		tmpLayout.setOrientation(LinearLayout.VERTICAL);
    		tmpLayout.addView(new ProgressBar(this));
	    	progressDialog = ProgressDialog.show(this, null, null);
	    	progressDialog.setContentView(tmpLayout);
	    	// Intercepts keys on the wait dialog so the back key cancels the wait instead of
	    	// reaching the activity; the worker thread itself keeps running.
	    	progressDialog.setOnKeyListener(new Dialog.OnKeyListener()
	    	{
	    		public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) 
	    		{
	    			// Only the first back-key event is consumed; key repeats and other keys return
	    			// false and are handled normally.
	    			if (keyCode == KeyEvent.KEYCODE_BACK	&& event.getRepeatCount() == 0)
	    			{
	    				// a newer sequence number makes the pending reply be ignored
	    				ValtaBexApplication.MyLog("e", "myu", "Cancel Request "+requestSeq);
		        		requestSeq++;
		        		isProgress = false;
	    				progressDialog.dismiss();
	    				return true;
	    			}
	    			
	    			return false;
	    		}
	    	});
		}
	    else
	    {
	    	if (progressDialog != null) progressDialog.dismiss();
	    }
	}

	/**
	 * Hides the dialog while paused but leaves isProgress set, so onResume can show it again if
	 * the request is still pending.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		setUIToWait(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
		// A send-log flag of 1 makes this screen reset the flag to 0 and close at once, before any
		// layout or extras are read.
		if (SystemParameterUtil.getSendLog(getApplicationContext()) == 1)
		{
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(),0);
			finish();
			return;
		}
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.account_accessory_action);
		
    	// getExtras returns null for an Intent without extras, so this screen must always be
    	// started with the values read below.
    	Bundle extras = getIntent().getExtras();
    	cameraID = extras.getString("cameraID");
    	account = extras.getString("account");
    	password = extras.getString("password");	    
    	sensorID = extras.getLong("sensorID");
    	channelID = extras.getInt("channelID");
    	categoty = extras.getInt("category");

		TextView tmpText1=(TextView)findViewById(R.id.textView6);
		tmpText1.setText(R.string.my_sensor_linkage_hint);
    	
    	// Without customInfo the name and type labels keep the text from the layout.
    	if(customInfo!=null)
    	{
    		TextView tmpText=(TextView)findViewById(R.id.textView4a);
    		tmpText.setText(customInfo.getChannel_title().trim());

    		tmpText=(TextView)findViewById(R.id.textView5a);
			
			// The numeric category is compared as a string, and several codes share a label: for
			// example 1, 23 and 41 all show the PIR motion sensor text, while 0 or any code not
			// listed leaves the label empty.
			String sAlarmType = "" + customInfo.getCategory();
			ValtaBexApplication.MyLog("e", "myu", "sAlarmType"+sAlarmType);
			String alarmSource = "";
			if(sAlarmType.equals("0"))
				alarmSource = "";
			else if(sAlarmType.equals("1") || sAlarmType.equals("23") || sAlarmType.equals("41"))
				alarmSource = getText(R.string.PIRMotionSensor).toString();
			else if(sAlarmType.equals("2") || sAlarmType.equals("22") || sAlarmType.equals("32") || sAlarmType.equals("40"))
				alarmSource = getText(R.string.DoorSensor).toString();
			else if(sAlarmType.equals("3") || sAlarmType.equals("27") || sAlarmType.equals("42"))
				alarmSource = getText(R.string.SmokeDetector).toString();
			else if(sAlarmType.equals("4") || sAlarmType.equals("24") || sAlarmType.equals("48"))
				alarmSource = getText(R.string.RCSOSKey).toString();
			else if(sAlarmType.equals("5") || sAlarmType.equals("43"))
				alarmSource = getText(R.string.my_socket).toString();
			else if(sAlarmType.equals("6") || sAlarmType.equals("49"))
				alarmSource = getText(R.string.my_siren).toString();
			else if(sAlarmType.equals("7") || sAlarmType.equals("50"))
				alarmSource = getText(R.string.WaterSensor).toString();
			else if(sAlarmType.equals("29") || sAlarmType.equals("47"))
				alarmSource = getText(R.string.PanicButton).toString();
			else if(sAlarmType.equals("8"))
				alarmSource = getText(R.string.PanicButton).toString();
			else if(sAlarmType.equals("9"))
				alarmSource = getText(R.string.SOSMedicalHelp).toString();
			else if(sAlarmType.equals("10"))
				alarmSource = getText(R.string.HijackAlarm).toString();
			else if(sAlarmType.equals("11"))
				alarmSource = getText(R.string.MotionDetectionAlarm).toString();
			else if(sAlarmType.equals("12") || sAlarmType.equals("26") || sAlarmType.equals("51"))
				alarmSource = getText(R.string.Water_Detector).toString();
			else if(sAlarmType.equals("13"))
				alarmSource = getText(R.string.Vibration_Detector).toString();
			else if(sAlarmType.equals("14"))
				alarmSource = getText(R.string.CID_Detector).toString();
			else if(sAlarmType.equals("15") || sAlarmType.equals("53"))
				alarmSource = getText(R.string.TEMP_Detector).toString();
			else if(sAlarmType.equals("25") || sAlarmType.equals("44"))
				alarmSource = getText(R.string.GasDetector).toString();
			else if(sAlarmType.equals("30") || sAlarmType.equals("52"))
				alarmSource = getText(R.string.GlassBrokenSensor).toString();
			else if(sAlarmType.equals("31") || sAlarmType.equals("45"))
				alarmSource = getText(R.string.my_led).toString();
			
			tmpText.setText(alarmSource);
    	}
	}	
	
	/**
	 * Fetches the camera's rule set. Both lists and the loaded flag are cleared first, so nothing
	 * can be saved until the reply has refilled them; also called after each successful save and
	 * by the add dialog when the list is not loaded yet.
	 */
	public void OnClickGetList(View arg0)
	{
    	listSensorAction.clear();
    	listSensorActionAll.clear();
    	actionListLoaded=false;
    	// Cleared here on purpose; the add dialog stores its button again after calling this
    	// method when it wants to resume.
    	addAfterList=null;
    	
		isProgress=true;
		setUIToWait(true);
	    Thread tmpThread = new Thread(new Runnable()
	    {
	        public void run()
	        {
	        	Message m = new Message();
	     		// The increment happens on the worker thread; the value stamped into arg2 is what
	     		// handleMessage later compares with requestSeq.
	     		requestSeq++;
	    		m.arg2=requestSeq;	        		
	        	int ret;
	    		// CheckmCamCtrlClient is called before every client request, including each retry
	    		// inside the loop below.
	    		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());	
	    		ArrayList<SensorAction> tmpListTriggerr = new ArrayList<SensorAction>();
	    	    ret = ValtaBexApplication.mCamCtrlClient.RequestGetSensorAction(cameraID, 0, tmpListTriggerr);
	    	    // Retry loop: -1117 is turned into 0 so the request is simply sent again, while
	    	    // -1113 and -1114 trigger a login first and a resend only if the login returns 0.
	    	    // It ends only on a code outside these three: -1114, login 0, fetch 0 leaves with
	    	    // 0; -1114 then a login failing with -146 leaves with -146, which the handler
	    	    // treats as a session error.
	    	    while(ret==-1113||ret==-1114||ret==-1117)
				{
		    		if(ret==-1117)
		    		{
		    			ret=0;
		    		}
		    		else
		    		{
			    		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());	
			    		ret = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
		    		}
		    		if(ret==0)
		    		{
			    		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());	
			    		ret = ValtaBexApplication.mCamCtrlClient.RequestGetSensorAction(cameraID, 0, tmpListTriggerr);
		    		}	    			    		
				}	    	    
	    	    m.what=MY_MESSAGE_GET_SENSOR_ACTION;
		        m.arg1 = ret;
		        // The filled list goes to the handler, which parses only the action string of its
		        // first entry.
		        m.obj = tmpListTriggerr;
		        handler.sendMessage(m);
	        }
	    });	    
	    tmpThread.start();
	}
	
	/**
	 * Opens the add-rule dialog with three pickers, for trigger sensor, on/off action and delay,
	 * which fill the dialog's text fields and the selected* fields; Confirm validates, makes sure
	 * the full rule set is loaded, then appends the new rule and saves the whole set.
	 */
	public void OnClickAddEvent(View arg0)
	{
		ValtaBexApplication.MyLog("e", "myu", "OnClickAddEvent");
		
		final Dialog dialogView = new Dialog(this,  android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_sensor_add);
		dialogView.setCancelable(false);
		
		TextView textMessage=(TextView)dialogView.findViewById(R.id.textView2);
		Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
		Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
		
		buttonCancel.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) 
			{
				dialogView.dismiss();
			}		
		});
		buttonConfirm.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) 
			{
				EditText textEvent=(EditText)dialogView.findViewById(R.id.editText1);	
				EditText textAction=(EditText)dialogView.findViewById(R.id.editText2);	
				EditText textDelay=(EditText)dialogView.findViewById(R.id.editText3);	

				// Validation looks only at the texts the pickers filled, in the order event,
				// action, delay, and reports the first one that is empty; the selected* values are
				// used only after all three pass.
				if(textEvent.getText().toString().length()==0)
				{
					final Dialog dialogViewError = new Dialog(AccountAccessoryActionActivity.this,  android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogViewError.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogViewError.setContentView(R.layout.account_dialog);
					dialogViewError.setCancelable(false);
					
					TextView textView=(TextView)dialogViewError.findViewById(R.id.textView2);
					Button buttonCancel = (Button)dialogViewError.findViewById(R.id.button1);
					
					buttonCancel.setOnClickListener(new OnClickListener()
					{
						public void onClick(View arg0) 
						{
							dialogViewError.dismiss();
							
						}		
					});
					
					textView.setText(R.string.my_event_select_1);
					
					dialogViewError.show();												
				}	
				else if(textAction.getText().toString().length()==0)
				{
					final Dialog dialogViewError = new Dialog(AccountAccessoryActionActivity.this,  android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogViewError.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogViewError.setContentView(R.layout.account_dialog);
					dialogViewError.setCancelable(false);
					
					TextView textView=(TextView)dialogViewError.findViewById(R.id.textView2);
					Button buttonCancel = (Button)dialogViewError.findViewById(R.id.button1);
					
					buttonCancel.setOnClickListener(new OnClickListener()
					{
						public void onClick(View arg0) 
						{
							dialogViewError.dismiss();
							
						}		
					});
					
					textView.setText(R.string.my_event_select_2);
					// For category 31 the missing-action message switches to its LED wording.
					if(categoty==31)
						textView.setText(R.string.my_event_select_2_led);
					
					dialogViewError.show();												
				}	
				else if(textDelay.getText().toString().length()==0)
				{
					final Dialog dialogViewError = new Dialog(AccountAccessoryActionActivity.this,  android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
					dialogViewError.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogViewError.setContentView(R.layout.account_dialog);
					dialogViewError.setCancelable(false);
					
					TextView textView=(TextView)dialogViewError.findViewById(R.id.textView2);
					Button buttonCancel = (Button)dialogViewError.findViewById(R.id.button1);
					
					buttonCancel.setOnClickListener(new OnClickListener()
					{
						public void onClick(View arg0) 
						{
							dialogViewError.dismiss();
							
						}		
					});
					
					textView.setText(R.string.my_event_select_3);
					
					dialogViewError.show();												
				}	
				else if(!actionListLoaded)
				{
					// OnClickGetList resets addAfterList, so the button must be stored after the
					// call; the fetch reply clicks it again, which reruns this validation with
					// actionListLoaded now true.
					OnClickGetList(null);
					addAfterList=arg0;
				}
				else
				{
					// The add dialog closes only after every check passes and the full rule list
					// is loaded.
					dialogView.dismiss();
					
					// The new rule is appended only while sourceSensorType is 6, its initial
					// value; it is owned by this accessory ("s" = sensorID) and triggered by the
					// picked sensor ID.
					if(sourceSensorType==6)
					{
						MySensorAction tmpSensorAction = new MySensorAction();
						tmpSensorAction.action=selectedAction;
						tmpSensorAction.sensorID=sensorID;
						tmpSensorAction.sensorTriggeringID=selectedSensor;
						tmpSensorAction.delay=selectedDelay;
						listSensorActionAll.add(tmpSensorAction);
					}
				
					
					isProgress=true;
					setUIToWait(true);
				    Thread tmpThread = new Thread(new Runnable()
				    {
				        public void run()
				        {
				        	Message m = new Message();
				     		requestSeq++;
				    		m.arg2=requestSeq;	        		
				        	int ret;
				        	
				        	String tmpAction="";
			            	// Builds the body by hand, one object per rule: s=5, i=102, o=1, d=30
			            	// gives {"socket_trigger":[{"s":5,"i":102,"o":1,"d":30}]}. When the
			            	// list is empty the body stays an empty string.
			            	if(listSensorActionAll.size()>0)
			            	{
			            		tmpAction=tmpAction+"{\"socket_trigger\":[";
			            		for(int i=0;i<listSensorActionAll.size();i++)
			            		{
			            			tmpAction=tmpAction+"{";
			            			
			            			tmpAction=tmpAction+"\"s\":"+listSensorActionAll.get(i).sensorID+",";
			            			tmpAction=tmpAction+"\"i\":"+listSensorActionAll.get(i).sensorTriggeringID+",";
			            			tmpAction=tmpAction+"\"o\":"+listSensorActionAll.get(i).action+",";
			            			tmpAction=tmpAction+"\"d\":"+listSensorActionAll.get(i).delay;
			            			
			            			tmpAction=tmpAction+"}";
			            			if(i!=listSensorActionAll.size()-1)
			            				tmpAction=tmpAction+",";
			            		}
			            		tmpAction=tmpAction+"]}";
			            	}
				        	
				    		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());	
				        	ret = ValtaBexApplication.mCamCtrlClient.RequestSetSensorAction(cameraID,sensorID,tmpAction);
				        	
		    	    	    while(ret==-1113||ret==-1114||ret==-1117)
		    				{
		    		    		if(ret==-1117)
		    		    		{
		    		    			ret=0;
		    		    		}
		    		    		else
		    		    		{
		    			    		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());	
		    			    		ret = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
		    		    		}
		    		    		if(ret==0)
		    		    		{
		    			    		
		    		    		    ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());	
		    		    		    
		    		        	    ret = ValtaBexApplication.mCamCtrlClient.RequestSetSensorAction(cameraID,sensorID,tmpAction);
		    		    		}
		    				}	
				        	
				        	// A successful save leads the handler to fetch again, which replaces
				        	// both local lists with the server's set.
				        	m.what=MY_MESSAGE_SET_SENSOR_ACTION;
					        m.arg1 = ret;
					        m.obj = 0;
					        handler.sendMessage(m);						        	
				        }
				    });	    
				    tmpThread.start();
				}	
			}		
		});
		
		// Trigger-sensor picker: offers only records of categories 1, 2 and 3 from the accessory
		// list screen's display list, and rebuilds its two parallel arrays on every click.
		Button button=(Button)dialogView.findViewById(R.id.Button01);
		button.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) 
			{

				listSensor = new String[] {};
				listSensorID = new Long[] {};

				// door sensors contribute two entries
				int Count=0;
				// A first pass only counts entries to size the arrays: one PIR record plus one
				// door record gives 3.
				for(int i=0;i<AccountAccessoryListActivity.myRecordListDisplay.size();i++)
				{
					if(AccountAccessoryListActivity.myRecordListDisplay.get(i).getCategory()==1 || AccountAccessoryListActivity.myRecordListDisplay.get(i).getCategory()==2 || AccountAccessoryListActivity.myRecordListDisplay.get(i).getCategory()==3)
					{
						Count++;
						if(AccountAccessoryListActivity.myRecordListDisplay.get(i).getCategory()==2)
							Count++;
					}
				}
				
				listSensor = new String[Count];
				listSensorID = new Long[Count];
				
				Count=0;
				for(int i=0;i<AccountAccessoryListActivity.myRecordListDisplay.size();i++)
				{
					if(AccountAccessoryListActivity.myRecordListDisplay.get(i).getCategory()==1)
					{
						listSensor[Count]=AccountAccessoryListActivity.myRecordListDisplay.get(i).getChannel_title()+"("+getString(R.string.PIRMotionSensor)+")";
						listSensorID[Count]=AccountAccessoryListActivity.myRecordListDisplay.get(i).getID();
						Count++;		
					}
					else if(AccountAccessoryListActivity.myRecordListDisplay.get(i).getCategory()==2)
					{
						listSensor[Count]=AccountAccessoryListActivity.myRecordListDisplay.get(i).getChannel_title()+"("+getString(R.string.DoorSensor1)+")";
						// Door entries encode which input fires by offsetting the record ID:
						// record 100 becomes 102 for the first entry and 112 for the second;
						// getView applies the same offsets to name a rule's trigger.
						listSensorID[Count]=AccountAccessoryListActivity.myRecordListDisplay.get(i).getID()+2;	
						Count++;
						if(AccountAccessoryListActivity.myRecordListDisplay.get(i).getCategory()==2)
						{
							listSensor[Count]=AccountAccessoryListActivity.myRecordListDisplay.get(i).getChannel_title()+"("+getString(R.string.DoorSensor2)+")";
							listSensorID[Count]=AccountAccessoryListActivity.myRecordListDisplay.get(i).getID()+12;	
							Count++;
						}
					}
					else if(AccountAccessoryListActivity.myRecordListDisplay.get(i).getCategory()==3)
					{
						listSensor[Count]=AccountAccessoryListActivity.myRecordListDisplay.get(i).getChannel_title()+"("+getString(R.string.SmokeDetector)+")";
						listSensorID[Count]=AccountAccessoryListActivity.myRecordListDisplay.get(i).getID();	
						Count++;
					}
				}			

				new AlertDialog.Builder(AccountAccessoryActionActivity.this).setTitle("").setIcon(R.drawable.ic_launcher).setItems(listSensor, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							
							ValtaBexApplication.MyLog("i", "myu","i"+which);
							EditText textTmp=(EditText)dialogView.findViewById(R.id.editText1);
							textTmp.setText(listSensor[which]);
							
							// The chosen index is looked up in the parallel ID array, so labels
							// and IDs must be filled in the same order.
							selectedSensor=listSensorID[which];
						}
					}).show();	
			}		
		});
		
		button=(Button)dialogView.findViewById(R.id.Button02);
		button.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) 
			{
				
				new AlertDialog.Builder(AccountAccessoryActionActivity.this).setTitle("").setIcon(R.drawable.ic_launcher).setItems(actionListSocket, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,	int which)
						{
							
							ValtaBexApplication.MyLog("i", "myu","i"+which);
							EditText textTmp=(EditText)dialogView.findViewById(R.id.editText2);
							textTmp.setText(actionListSocket[which]);
							
							// The picked index itself is stored as the action code, so off is 0
							// and on is 1.
							selectedAction=which;
						}
					}).show();					
			}		
		});

		button=(Button)dialogView.findViewById(R.id.Button03);
		button.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) 
			{
				
				new AlertDialog.Builder(AccountAccessoryActionActivity.this).setTitle("").setIcon(R.drawable.ic_launcher).setItems(listDelay, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,	int which)
						{
							
							ValtaBexApplication.MyLog("i", "myu","i"+which);
							
							EditText textTmp=(EditText)dialogView.findViewById(R.id.editText3);
							textTmp.setText(listDelay[which]);
							
							// Only the digits are parsed, e.g. "60s" becomes 60.
							selectedDelay=Integer.valueOf(listDelay[which].replaceAll("[^0-9]",""));
						}
					}).show();					
			}		
		});
		
		dialogView.show();		
	}
	
	public void OnClickBack(View arg0)
	{	
		finish();
	}
	
	/**
	 * After a yes/no confirmation, removes the RF module for sensorID and then the alarm channel
	 * for channelID; on success the screen sets result 54321 and closes.
	 */
	public void OnClickDeleteSensor(View arg0)
	{
		final Dialog dialogView = new Dialog(this,  android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_yes_no);
		dialogView.setCancelable(false);
		
		TextView textView=(TextView)dialogView.findViewById(R.id.textView2);
		Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
		Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
		
		buttonCancel.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) 
			{
				dialogView.dismiss();
			}		
		});
		buttonConfirm.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) 
			{
				dialogView.dismiss();
				
				isProgress=true;
				setUIToWait(true);
			    Thread workThread = new Thread(new Runnable()
			    {
			        public void run()
			        {
			        	Message m = new Message();
			     		requestSeq++;
			    		m.arg2=requestSeq;	        		
			        	int ret;

			        	ArrayList<String> tmpList=new ArrayList<String>();
			        	// The delete request takes a list of module IDs as strings; only this
			        	// screen's sensorID is put in it.
			        	tmpList.add(""+sensorID);
			        	
			        	ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());				        	
			        	ret = ValtaBexApplication.mCamCtrlClient.RequestDelRFModule(cameraID,tmpList);			        	
		    	        while(ret==-1113||ret==-1114||ret==-1117)
        	        	{
        		    		if(ret==-1117)
        		    		{
	        		    		ret=0;
        		    		}
        		    		else
        		    		{
        			    		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());	
        			    		ret = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
        		    		}
        		    		if(ret==0)
        		    		{
        			        	ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());				        	
        			        	ret = ValtaBexApplication.mCamCtrlClient.RequestDelRFModule(cameraID,tmpList);
        		    		}	    			    		
        	        	}
		    	        
		    	        ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());				        			    		

		        		// The alarm channel is deleted whatever the module result was, and this
		        		// call's own result is not checked; ret still holds the module deletion's
		        		// result.
		        		ValtaBexApplication.mCamCtrlClient.RequestDelAlarmChannel(cameraID,channelID);

		        		
		        		// When myAccessoryHC is 1 the reply reports success regardless of the
		        		// module result.
		        		if(ValtaBexApplication.myAccessoryHC==1)
		        		{
		        			ret=0;
		        		}	  
		        		
		        		m.what=MY_MESSAGE_DEL_MODULE;
				        m.arg1 = ret;
				        handler.sendMessage(m);	
		        		
			        }
			    });	    
			    workThread.start();				
			}
		});
		
		textView.setText(getString(R.string.my_delete_accessory));
		
		dialogView.show();
		
	}
	
	/**
	 * Edits the accessory title in a one-field dialog; Confirm stores the trimmed text in
	 * customInfo at once and then sends it as both title and description of the alarm channel.
	 */
	public void OnClickChangeName(View arg0)
	{		
		final Dialog dialogView = new Dialog(this,  android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogView.setContentView(R.layout.account_dialog_one_edittext);
		dialogView.setCancelable(false);
		
		TextView textView=(TextView)dialogView.findViewById(R.id.textView1);
		textView.setText(getString(R.string.my_enter_accessory_name));
		
		
		final EditText editText=(EditText)dialogView.findViewById(R.id.editText1);		
		editText.setText(customInfo.getChannel_title().trim());
		
		Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
		Button buttonConfirm = (Button)dialogView.findViewById(R.id.button2);
		
		buttonCancel.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) 
			{
				dialogView.dismiss();
			}		
		});
		buttonConfirm.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0) 
			{
				dialogView.dismiss();
				
				// customInfo keeps the new title whatever the server replies; only on success does
				// the handler copy it into textView4a.
				customInfo.setChannel_title(editText.getText().toString().trim());

				isProgress=true;
				setUIToWait(true);
			    Thread workThread = new Thread(new Runnable()
			    {
			        public void run()
			        {
			        	Message m = new Message();
			     		requestSeq++;
			    		m.arg2=requestSeq;	        		
			        	int ret;
			        	
			        	// The worker reads the EditText again; the dismissed dialog's views still
			        	// hold the entered text.
			        	AlarmChannelInfo channel = new AlarmChannelInfo();
			        	channel.setChannel_id(customInfo.getChannel_id());
			        	channel.setChannel_title(editText.getText().toString().trim());
			        	channel.setChannel_desc(editText.getText().toString().trim());
			        	
			        	ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
			        	
			        	ret = ValtaBexApplication.mCamCtrlClient.RequestModifyAlarmChannel(cameraID,channel);

			        	while(ret==-1113||ret==-1114||ret==-1117)
		        	        {
			        		   	if(ret==-1117)
			    		    		{
			    		    			ret=0;
			    		    	}
			    		    	else
			    		    	{
			    			    		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());	
			    			    		ret = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
			    		    	}
			    		    	if(ret==0)
			    		    	{
			    		    			
			    		    		    ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());		    		    		    
			    		        	    ret = ValtaBexApplication.mCamCtrlClient.RequestModifyAlarmChannel(cameraID,channel);
			    		    	}
				        }
			        	
			        	m.what=MY_MESSAGE_SET_NAME;
				        m.arg1 = ret;
				        handler.sendMessage(m);	
		        		
			        }
			    });	    
			    workThread.start();				
				
			}
		});
		
		dialogView.show();
	}
	
	/**
	 * Opens the linkage list screen for the same accessory, handing customInfo over through that
	 * activity's static field and the rest as extras, with request code 6789.
	 */
	public void OnClickLinkageList(View arg0)
	{		
		Intent intent = new Intent();
		intent.setClass(this, AccountAccessoryLinkageListActivity.class);

		AccountAccessoryLinkageListActivity.customInfo = customInfo;
		Bundle bundle = new Bundle();
		bundle.putString("cameraID", cameraID);
		bundle.putString("password", password);
		bundle.putString("account", account);
		bundle.putLong("sensorID", sensorID);
		bundle.putInt("channelID", channelID);
		bundle.putInt("category", categoty);
		intent.putExtras(bundle);
		
		startActivityForResult(intent,6789);
	}
	
	/**
	 * Bound to the main thread's looper, as the activity is constructed there. Checks run in
	 * order: finishing activity, session error codes (applied even to stale replies), sequence
	 * number, then per-request handling.
	 */
	private final Handler handler = new Handler() 
    {		
		public void handleMessage(Message msg) 
		{			
			ValtaBexApplication.MyLog("mlog", "myu", "handleMessage "+msg.what+" "+msg.arg2+" "+requestSeq);	
			ValtaBexApplication.MyLog("e", "myu", "account camera info handleMessage isFinishing" + isFinishing());

			if (isFinishing())
			{
				return; //UI no longer exist
			}
			
			// session errors send the user back to the login screen
			if(msg.arg1==-147 || msg.arg1==-148 || msg.arg1==-134 || msg.arg1==-146 || msg.arg1==-113 || msg.arg1==-114 || msg.arg1==-1113 || msg.arg1==-1114)
			{
				isProgress=false;
				setUIToWait(false);
	        	
				final Dialog dialogView = new Dialog(AccountAccessoryActionActivity.this,  android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogView.setContentView(R.layout.account_dialog);
				dialogView.setCancelable(false);
				
				TextView textView=(TextView)dialogView.findViewById(R.id.textView2);
				Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
				
				buttonCancel.setOnClickListener(new OnClickListener()
				{
					public void onClick(View arg0) 
					{
						dialogView.dismiss();
						Intent intent = new Intent(AccountAccessoryActionActivity.this,AccountLoginActivity.class);
						// Starting login as a new, cleared task removes this screen and everything
						// beneath it.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}		
				});
				textView.setText(getString(R.string.my_error_146));							
				dialogView.show();	
				return;				
			}
			
			// Replies from cancelled or superseded requests stop here, after the session check
			// above has already been applied to them.
			if(msg.arg2!=requestSeq)
			{
				return;
			}
			
    		switch (msg.what)
    		{
    			case MY_MESSAGE_SET_SENSOR_ACTION:  
    			{
    				isProgress=false;
    				setUIToWait(false);

    				if(msg.arg1==0)
    				{
    					// After a successful save the rule list is fetched again, so the displayed
    					// rules always come from the server.
    					OnClickGetList(null);
    				}    	        	
    				else
    				{
    					final Dialog dialogView = new Dialog(AccountAccessoryActionActivity.this,  android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						
						TextView textView=(TextView)dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
						
						buttonCancel.setOnClickListener(new OnClickListener()
						{
							public void onClick(View arg0) 
							{
								dialogView.dismiss();
							}		
						});
						
						textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));							
						dialogView.show();	
    					
			    		
    				}	
    				
    				break;
    			}
    			case MY_MESSAGE_SET_NAME:  
    			{
    				isProgress=false;
    				setUIToWait(false);

    				if(msg.arg1==0)
    		    	{
        	        	TextView tmpText=(TextView)findViewById(R.id.textView4a);
        	    		tmpText.setText(customInfo.getChannel_title().trim());
        	    		
        	    		// Result code 99999 is returned to the calling activity when this screen
        	    		// closes.
        	    		setResult(99999);
        	        	
    		    	}    	        	
    				else if(msg.arg1==-1115)
    				{
    					// no message shown for this result
    				}    	        	
    				else
    				{
    					final Dialog dialogView = new Dialog(AccountAccessoryActionActivity.this,  android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						
						TextView textView=(TextView)dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
						
						buttonCancel.setOnClickListener(new OnClickListener()
						{
							public void onClick(View arg0) 
							{
								dialogView.dismiss();
							}		
						});
						
						textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));							
						dialogView.show();	
    					
    				}
    				
        	        break;
    			}
    			case MY_MESSAGE_GET_SENSOR_ACTION:  
    			{
    				
    				isProgress=false;
    				setUIToWait(false);
    
    				if(msg.arg1==0)
    				{
    					actionListLoaded=true;
    					// obj is the list the worker filled; an empty list leaves both rule lists
    					// empty but still marks them loaded.
    					ArrayList<SensorAction> tmp=(ArrayList<SensorAction>)msg.obj;
	        			if(tmp.size()>0)
	        			{
	        				ValtaBexApplication.MyLog("e", "myu", "MY_MESSAGE_GET_SENSOR_ACTION ret"+tmp.get(0).getAction());
	        				
	        				String JsonResult=tmp.get(0).getAction();
	        				try
			            	{
			            		// Each element of socket_trigger becomes one rule, with keys s, i,
			            		// o and d mapped to sensorID, sensorTriggeringID, action and
			            		// delay.
			            		JSONArray log_list=new JSONObject(JsonResult).getJSONArray("socket_trigger");
			            		for(int i=0;i<log_list.length();i++)
			            		{
			            			MySensorAction tmpAction=new MySensorAction();
			            			JSONObject tmp1=(JSONObject)log_list.getJSONObject(i);
			            			tmpAction.sensorID=tmp1.getInt("s");
			            			tmpAction.sensorTriggeringID=tmp1.getInt("i");
			            			tmpAction.action=tmp1.getInt("o");
			            			tmpAction.delay=tmp1.getInt("d");
			            			
			            			// sensorID is a Long, so this compares by value after
			            			// unboxing; only rules owned by this accessory are shown, but
			            			// every rule joins the full list.
			            			if(tmpAction.sensorID==sensorID)
			            				listSensorAction.add(tmpAction);
			            			listSensorActionAll.add(tmpAction);
			            		}	
			            		
			            	}
			            	catch (JSONException e) 
			            	{
			            		// On a parse error the rules read before it stay in both lists and
			            		// actionListLoaded is already true, so a later save sends only
			            		// those.
			            		e.printStackTrace();
			            	}
	        			}
	        			
		    	    	// A new adapter over listSensorAction is created for every fetch.
		    	    	adapter = new AccountAccessoryActionListItemAdapter(AccountAccessoryActionActivity.this,R.layout.account_accessory_action_listitem, listSensorAction);	
			        	ListView listView=(ListView)findViewById(R.id.listView1);		        	
			            listView.setAdapter(adapter);
			            // Cleared before clicking so the resumed add cannot schedule itself a
			            // second time.
			            if(addAfterList!=null)
			            {
			            	View tmpButton=addAfterList;
			            	addAfterList=null;
			            	tmpButton.performClick();
			            }
    				}	
    				else
    				{
    					final Dialog dialogView = new Dialog(AccountAccessoryActionActivity.this,  android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						
						TextView textView=(TextView)dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
						
						buttonCancel.setOnClickListener(new OnClickListener()
						{
							public void onClick(View arg0) 
							{
								dialogView.dismiss();
								// A failed fetch closes the whole screen once the message is
								// acknowledged.
								finish();
							}		
						});
						
						textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));							
						dialogView.show();	
    				}
    				break;
    			}
    			case MY_MESSAGE_DEL_MODULE:
    			{
        			isProgress=false;
        			setUIToWait(false);
	
        			// -1115 shows no message and leaves the screen open; any other non-zero code
        			// is shown as text.
        			if(msg.arg1==0)
        			{
        	        	setResult(54321);
        	        	finish();
   	
        			}
        			else if(msg.arg1!=-1115)
    				{
    					final Dialog dialogView = new Dialog(AccountAccessoryActionActivity.this,  android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						
						TextView textView=(TextView)dialogView.findViewById(R.id.textView2);
						Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
						
						buttonCancel.setOnClickListener(new OnClickListener()
						{
							public void onClick(View arg0) 
							{
								dialogView.dismiss();
							}		
						});
						
						textView.setText(""+ERROR_CODE.CodeMessage(msg.arg1));							
						dialogView.show();	
    					
    				}			        		    			
    				break;
    			}
    		}
		}
	};
	
	/**
	 * Parallel arrays for the trigger picker: the label at index i belongs to the encoded trigger
	 * ID at index i.
	 */
	String[] listSensor = new String[] {};
	Long[] listSensorID = new Long[] {};
	
	int sourceSensorType=6;
	/**
	 * Picker results, -1 until chosen; the add dialog checks the picker texts, not these values,
	 * before using them.
	 */
	long selectedSensor=-1;
	int selectedDelay=-1;
	int selectedAction=-1;
	
	
	/**
	 * One linkage rule as stored in the socket_trigger JSON: "s" owner accessory, "i" trigger ID
	 * (door inputs offset by 2 or 12), "o" index into actionListSocket, "d" delay value from the
	 * picker.
	 */
	public class MySensorAction
	{    		
		public long sensorID;
		public long sensorTriggeringID;
		public int action;
		public int delay;
	}
	
    /**
     * Renders each displayed rule with its trigger's name, action label and delay, and gives every
     * row a delete button that removes the matching rule from the full set and saves it.
     */
    class AccountAccessoryActionListItemAdapter extends ArrayAdapter<MySensorAction> 
    {             	 
	     List<MySensorAction> recordList = null;
	     
	     AccountAccessoryActionListItemAdapter myThis=this;
	        
    	 public AccountAccessoryActionListItemAdapter (Context context, int textViewResourceId, List<MySensorAction> objects) 
         {	        	 
	            super(context, textViewResourceId, objects);
	            
	            recordList = objects;
         }
    	
         @Override	
    	 public View getView(final int position, View convertView, ViewGroup parent) 
    	 {
             LayoutInflater inflater = LayoutInflater.from(getContext());
             
             // Recycled rows are reused, so every text and the delete listener are set again for
             // each position.
             if(convertView == null)
             {
            	 convertView = inflater.inflate(R.layout.account_accessory_action_listitem,null);
             }
             
             MySensorAction tmpInfo=recordList.get(position);
             
             TextView textEvent=(TextView)convertView.findViewById(R.id.TextView03);
             TextView textTrigger=(TextView)convertView.findViewById(R.id.TextView01);
             TextView textDelay=(TextView)convertView.findViewById(R.id.textView2);
             
           String tmpEvent="";    
             
             // Reverses the picker's encoding: PIR and smoke records match their own ID, a door
             // record matches ID+2 or ID+12. With no match the event text stays empty; with
             // several matches the last record wins.
             for(int i=0;i<AccountAccessoryListActivity.myRecordListDisplay.size();i++)
				{
					if(AccountAccessoryListActivity.myRecordListDisplay.get(i).getCategory()==1)
					{
						if(AccountAccessoryListActivity.myRecordListDisplay.get(i).getID()==tmpInfo.sensorTriggeringID)
							tmpEvent=AccountAccessoryListActivity.myRecordListDisplay.get(i).getChannel_title()+"("+getString(R.string.PIRMotionSensor)+")";	
					}
					else if(AccountAccessoryListActivity.myRecordListDisplay.get(i).getCategory()==2)
					{
						if(AccountAccessoryListActivity.myRecordListDisplay.get(i).getID()+2==tmpInfo.sensorTriggeringID)
							tmpEvent=AccountAccessoryListActivity.myRecordListDisplay.get(i).getChannel_title()+"("+getString(R.string.DoorSensor1)+")";
						if(AccountAccessoryListActivity.myRecordListDisplay.get(i).getID()+12==tmpInfo.sensorTriggeringID)
							tmpEvent=AccountAccessoryListActivity.myRecordListDisplay.get(i).getChannel_title()+"("+getString(R.string.DoorSensor2)+")";
					}
					else if(AccountAccessoryListActivity.myRecordListDisplay.get(i).getCategory()==3)
					{
						if(AccountAccessoryListActivity.myRecordListDisplay.get(i).getID()==tmpInfo.sensorTriggeringID)
							tmpEvent=AccountAccessoryListActivity.myRecordListDisplay.get(i).getChannel_title()+"("+getString(R.string.SmokeDetector)+")";
					}
				}
             
             textEvent.setText(tmpEvent);
             // Expects action to be 0 or 1, the only two indexes of actionListSocket.
             textTrigger.setText(actionListSocket[tmpInfo.action]);
             textDelay.setText(""+tmpInfo.delay);
             	
             Button buttonDelet=(Button)convertView.findViewById(R.id.button1);
             // Each click starts its own save, using the rule captured as tmpInfo by this getView
             // call.
             buttonDelet.setOnClickListener(new OnClickListener()
     		{
     			public void onClick(View arg0) 
     			{
				isProgress=true;
				setUIToWait(true);
			    Thread tmpThread = new Thread(new Runnable()
			    {
			        public void run()
			        {
			        	Message m = new Message();
			     		requestSeq++;
			    		m.arg2=requestSeq;	        		
			        	int ret;
			        	
			    		// Removes the first rule in the full list equal on all four fields, so
			    		// only one of several identical rules goes; the list changes before the
			    		// server answers.
			    		for(int i=0;i<listSensorActionAll.size();i++)
						{
			    			ValtaBexApplication.MyLog("e", "myu", " listSensorAction All Check "+i+" "+listSensorActionAll.get(i).sensorID+" "+tmpInfo.sensorID+" "+listSensorActionAll.get(i).sensorTriggeringID+" "+tmpInfo.sensorTriggeringID+" "+
			    						listSensorActionAll.get(i).action+" "+tmpInfo.action+" "+listSensorActionAll.get(i).delay+" "+tmpInfo.delay);
			    			
				        	if(listSensorActionAll.get(i).sensorID==tmpInfo.sensorID && listSensorActionAll.get(i).sensorTriggeringID==tmpInfo.sensorTriggeringID &&
				        		listSensorActionAll.get(i).action==tmpInfo.action && listSensorActionAll.get(i).delay==tmpInfo.delay)
				        	{				        		
				        		listSensorActionAll.remove(i);
				        		
				        		break;
				        	}
						}
		            	
			    		// Unlike the add path, the wrapper is always written, so deleting the last
			    		// rule sends {"socket_trigger":[]}.
			    		String tmpAction="";
		            	tmpAction=tmpAction+"{\"socket_trigger\":[";
		            	if(listSensorActionAll.size()>0)
		            	{
		            		for(int i=0;i<listSensorActionAll.size();i++)
		            		{
		            			tmpAction=tmpAction+"{";
		            			
		            			tmpAction=tmpAction+"\"s\":"+listSensorActionAll.get(i).sensorID+",";
		            			tmpAction=tmpAction+"\"i\":"+listSensorActionAll.get(i).sensorTriggeringID+",";
		            			tmpAction=tmpAction+"\"o\":"+listSensorActionAll.get(i).action+",";
		            			tmpAction=tmpAction+"\"d\":"+listSensorActionAll.get(i).delay;
		            			
		            			tmpAction=tmpAction+"}";
		            			if(i!=listSensorActionAll.size()-1)
		            				tmpAction=tmpAction+",";
		            		}	
		            	}
		            	tmpAction=tmpAction+"]}";
			        	
			    		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());	
			        	// The save is sent under sensorID even though the body holds the rules of
			        	// every accessory.
			        	ret = ValtaBexApplication.mCamCtrlClient.RequestSetSensorAction(cameraID,sensorID,tmpAction);
			        	
	    	    	    while(ret==-1113||ret==-1114||ret==-1117)
	    				{
	    		    		if(ret==-1117)
	    		    		{
	    		    			ret=0;
	    		    		}
	    		    		else
	    		    		{
	    			    		ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());	
	    			    		ret = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
	    		    		}
	    		    		if(ret==0)
	    		    		{
	    		    			
	    		    		    ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());	
	    		    		    
	    		        	    ret = ValtaBexApplication.mCamCtrlClient.RequestSetSensorAction(cameraID,sensorID,tmpAction);
	    		    		}
	    				}	
		        	
			        	// Uses the same reply code as the add path, so a successful delete also
			        	// reloads the list.
			        	m.what=MY_MESSAGE_SET_SENSOR_ACTION;
				        m.arg1 = ret;
				        m.obj = 0;
				        handler.sendMessage(m);						        	
			        }
			    });	    
			    tmpThread.start();
     	 
     		}		
     	 });
             
	           return convertView;	
    	 }
     }
    
}
