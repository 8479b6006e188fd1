/*
 * Lets the user edit a camera's Wi‑Fi settings as a setup wizard step. The WifiConfigure parsed
 * from the launching intent's bytes fills a preference screen: the Wi‑Fi switch, the camera's
 * access point list and the DHCP, IP, netmask, gateway and DNS fields. Edits are written straight
 * back into that object. Camera calls run on a HandlerThread through WIFISettingHandler, which the
 * shared CameraDriver also feeds. mHandler on the main thread redraws the screen, runs the search
 * dialog and moves on to SetupFinishActivity. Finish swaps the picked access point into slot 0,
 * sends the configuration, then leaves once SetWifiConfig returns.
 */
package my.fun.cam.thinkure;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ValtaBex.Core.CamApEntry;
import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.VIF_DEF;
import com.ValtaBex.Core.WifiConfigure;

import java.util.ArrayList;

/**
 * Keeps one WifiConfigure as the model of the whole screen. The preference listeners, the access
 * point dialogs and both handlers read and write it directly.
 */
public class SetupWizardSettingActivity extends PreferenceActivity implements VIF_DEF{
	
	/* PreferenceCategory mWIFIPreference */
	CheckBoxPreference WifiSwitch;
	Preference SearchWirelessNetworks;
	/**
	 * Holds one Preference row per entry of mWIFIConfigure.ApList. It is emptied whenever Wi‑Fi is
	 * switched off and before the list is redrawn from a new configuration.
	 */
	PreferenceCategory ActiveAPList;
	/* last PreferenceCategory mINTERNETPreference */
	CheckBoxPreference nDHCP;
	/**
	 * The four address fields show dotted text but are stored in mWIFIConfigure as ints, converted
	 * through IpToInt and IntToIP. They are editable only while DHCP is off.
	 */
	EditTextPreference nIP;
	EditTextPreference nNetMask;
	EditTextPreference nGateWay;
	EditTextPreference nDNS;
	
	Context mContext = this;
	
	//Preference
	ArrayList<Preference> ApList;
	//camera driver
	CameraDriver mCameraDriver = SetupWizardSettingOneActivity.mCameraDriver;
	//handler for msg handler and thread
	WIFISettingHandler mEventHandler;
	/**
	 * Runs the looper of WIFISettingHandler. It is started in onCreate and quit in onDestroy.
	 */
	HandlerThread mHandlerThread;	
	/**
	 * Filled from the intent in onCreate. It is replaced by a fresh parse on the handler thread
	 * when a 226 message arrives, while the UI thread keeps reading it.
	 */
	WifiConfigure mWIFIConfigure;
	//wifi setting
	int location=-1;
	/**
	 * Index into mWIFIConfigure.ApList of the access point picked on this visit, or -1 while none
	 * has been picked. The finish button turns it into ApSelectID.
	 */
	int FinalLocation=-1;
	//Waitting Dialog
	private Dialog SearchingDialog;
	//Waitting animation
	AnimationDrawable waitting_anim;
	TextView waittingText;
	//Notification
	private NotificationManager mNotificationManager;
	
	//const msg
	private final int MSG_UPDATE_APLIST =555;
	/**
	 * mHandler on the main thread handles 555, 558, 501 and 502, and WIFISettingHandler on the
	 * worker thread handles 556 and 557. All differ from the 226 and 230 codes the worker also
	 * switches on.
	 */
	private final int MSG_REQUEST_APLIST_UPDATE =556;
	private final int MSG_SET_WIFI_SETTING = 557;
	private final int MSG_TURN_TO_MAIN = 558;
	private final int MSG_WAITTING_ANIM_SHOW = 501;
	private final int MSG_WAITTING_DLG_HIDE = 502;	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	ValtaBexApplication.MyLog("i","","Draco------oncreate------");
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.buttonbar);
		addPreferencesFromResource(R.xml.wifi_setting);
		getListView().setItemsCanFocus(true);
		
		//init handler and thread
		mHandlerThread = new HandlerThread("Message Handler Thread"){
        	// Called on the new thread once its Looper exists, so the handler is bound to that
        	// thread and only then registered with the driver. mEventHandler stays null until this
        	// has run.
        	protected void onLooperPrepared() {
        		Looper loop = getLooper();
        		if(loop != null)
        			mEventHandler = new WIFISettingHandler(loop);
        		else
        			ValtaBexApplication.MyLog("i","","Draco----------");
        		mCameraDriver.AddMessageHandle(mEventHandler);
        	}
        };
        mHandlerThread.start();
    	
		Intent intent =getIntent();
    	// The caller must supply the camera's configuration bytes under the WIFIConfigByte extra.
    	// Parse fills the new WifiConfigure from them.
    	byte[] mWIFIConfigByte =intent.getExtras().getByteArray("WIFIConfigByte");
    	mWIFIConfigure = new WifiConfigure();
    	mWIFIConfigure.Parse(mWIFIConfigByte);
    	
    	//finish_btn
    	Button finish_btn = (Button)findViewById(R.id.finish_btn);
    	finish_btn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ValtaBexApplication.MyLog("i","","Draco---click finish-----");
				// Worked case: with FinalLocation 2 and entries A, B, C, slot 0 becomes C, slot 2
				// becomes A, and ApSelectID is sent as 0. With the Wi‑Fi switch unchecked,
				// ApSelectID is -1 whatever was picked.
				if(FinalLocation != -1){
					// The chosen AP and the one in slot 0 change places, and slot 0 is then the
					// selected one.
					CamApEntry first = mWIFIConfigure.ApList[0];
					mWIFIConfigure.ApList[0] = mWIFIConfigure.ApList[FinalLocation];
					mWIFIConfigure.ApList[FinalLocation] = first;
					FinalLocation = 0;
				}else{
					// No AP picked on this visit: the camera's own selection is kept.
					FinalLocation = mWIFIConfigure.ApSelectID;
				}
				if(!WifiSwitch.isChecked()){
					FinalLocation = -1;
				}
				mWIFIConfigure.ApSelectID = FinalLocation;
				// The configuration is sent from the worker thread. The screen changes only after
				// mHandler receives MSG_TURN_TO_MAIN.
				mEventHandler.sendEmptyMessage(MSG_SET_WIFI_SETTING);
			}
		});
		
    	//mWIFIPreference
    	WifiSwitch = (CheckBoxPreference) findPreference("EnableWIFI");
    	nDHCP = (CheckBoxPreference)  findPreference("EnableDHCP");
    	nIP = (EditTextPreference) findPreference("IPAddress");
    	nNetMask = (EditTextPreference)findPreference("SubnetMask");
    	nGateWay = (EditTextPreference) findPreference("DefaultGateway");
    	nDNS = (EditTextPreference) findPreference("DNSAddress");
    	SearchWirelessNetworks =(Preference)  findPreference("SearchWirelessNetworks");
    	ActiveAPList = (PreferenceCategory) findPreference("ActiveAPList"); 
    	
    	// WifiSwitch and nDHCP are 0/1 flags in the configuration, and any non-zero value counts
    	// as on.
    	if(mWIFIConfigure.WifiSwitch == 0){
    		WifiSwitch.setChecked(false);
    		WifiSwitch.setSummary(R.string.TurnOn_WIFI);
    		//if previous has record use remove to release
    		ActiveAPList.removeAll();
    	}else{
    		WifiSwitch.setChecked(true);
    		if(mWIFIConfigure.ApSelectID != -1){
    			// ApSelectID indexes ApList, so the summary names the SSID of the access point the
    			// camera reports as selected.
    			WifiSwitch.setSummary(getText(R.string.Already_Connect_To)+mWIFIConfigure.ApList[mWIFIConfigure.ApSelectID].SSID);
    		}
    		//update the AP List
    		UpdateAPList();
    	}
    	if(mWIFIConfigure.nDHCP == 0){
        	nDHCP.setChecked(false);
        	nIP.setEnabled(true);
        	nNetMask.setEnabled(true);
        	nGateWay.setEnabled(true);
        	nDNS.setEnabled(true);
        }else{
        	nDHCP.setChecked(true);
        	nIP.setEnabled(false);
        	nNetMask.setEnabled(false);
        	nGateWay.setEnabled(false);
        	nDNS.setEnabled(false);
        }
    	nIP.setText(IntToIP(mWIFIConfigure.nIP));
    	nIP.setSummary(IntToIP(mWIFIConfigure.nIP));
    	nNetMask.setText(IntToIP(mWIFIConfigure.nNetMask));
    	nNetMask.setSummary(IntToIP(mWIFIConfigure.nNetMask));
    	nGateWay.setText(IntToIP(mWIFIConfigure.nGateWay));
    	nGateWay.setSummary(IntToIP(mWIFIConfigure.nGateWay));
    	nDNS.setText(IntToIP(mWIFIConfigure.nDNS));
    	nDNS.setSummary(IntToIP(mWIFIConfigure.nDNS));
    	
    	//searchWireless for the AP List
    	SearchWirelessNetworks.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    		public boolean onPreferenceClick(Preference preference) {
    			// The scan request goes to the worker thread. The list is redrawn and the
    			// searching dialog hidden by mHandler's MSG_UPDATE_APLIST, which is sent after a
    			// new configuration arrives as case 226.
    			mEventHandler.sendEmptyMessage(MSG_REQUEST_APLIST_UPDATE);	
    			ValtaBexApplication.MyLog("i","","Draco-----search------");
    			return false;	
    		}
    	});
    	
    	WifiSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
    		public boolean onPreferenceChange(Preference preference, Object newValue) { 
    			// newValue is the Boolean the checkbox is about to take, compared through its text
    			// form. Turning on rebuilds the list from the current configuration and turning
    			// off clears it. Returning true lets the checkbox change.
    			if(newValue.toString().equals("true")){
    				mWIFIConfigure.WifiSwitch = 1;				
    				if(mWIFIConfigure.ApSelectID != -1)
    					WifiSwitch.setSummary(getText(R.string.Already_Connect_To)+mWIFIConfigure.ApList[mWIFIConfigure.ApSelectID].SSID);
    				ActiveAPList.removeAll();
    				UpdateAPList();	
    			}
    			else {
    				mWIFIConfigure.WifiSwitch =0;
    				WifiSwitch.setSummary(R.string.TurnOn_WIFI);
    				ActiveAPList.removeAll();
    			}
    			return true; 
    		}
    	});
    	
    	nDHCP.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) { 
            	// Only the flag and the enabled state change here. The address fields keep their
            	// values, so they are still part of the configuration that is sent while DHCP is
            	// on.
            	mWIFIConfigure.nDHCP = newValue.toString().equals("true") ? 1 : 0;
            	if(newValue.toString().equals("true")){
            		nIP.setEnabled(false);
                	nGateWay.setEnabled(false);
                	nDNS.setEnabled(false);
                	nNetMask.setEnabled(false);
            	}
            	else {
            		nIP.setEnabled(true);
            		nNetMask.setEnabled(true);
            		nGateWay.setEnabled(true);
            		nDNS.setEnabled(true);
            	}
                return true; 
            }
        });
    	
    	//mINTERNETPreference
    	EditText nIPEditText =nIP.getEditText();
    	// Filters keystrokes so the field takes only digits and dots. The whole address is checked
    	// when the dialog value is committed.
    	TextChangeListener(nIPEditText);
    	nIP.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) { 
            	// An empty or malformed entry is rejected and the stored value kept; returning false
            	// leaves the preference unchanged.
            	if(!AccountSettingWifiActivity.validateIP(newValue.toString())){
                	// Empty input gets its own message. Any other text that validateIP refuses
                	// gets the not-an-IP message.
                	Toast.makeText(mContext,newValue.toString().length()==0 ? R.string.IP_Never_empty : R.string.account_not_ip, Toast.LENGTH_SHORT).show();
                	return false;
                }else{
                	preference.setSummary(newValue.toString());
                	mWIFIConfigure.nIP = IpToInt(newValue.toString());
                	return true;  
                }
            }
        });
    	
    	EditText nNetMaskEditText =nNetMask.getEditText();
    	TextChangeListener(nNetMaskEditText);
    	// Same validation and storage as the IP field, written to nNetMask.
    	nNetMask.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) { 
            	if(!AccountSettingWifiActivity.validateIP(newValue.toString())){
                	Toast.makeText(mContext,newValue.toString().length()==0 ? R.string.IP_Never_empty : R.string.account_not_ip, Toast.LENGTH_SHORT).show();
                	return false;
                }else{
                	preference.setSummary(newValue.toString());
                	mWIFIConfigure.nNetMask= IpToInt(newValue.toString());
                	return true;  
                }
            }
        });
    	
    	EditText nGateWayEditText =nGateWay.getEditText();
    	TextChangeListener(nGateWayEditText);
    	// Same validation and storage as the IP field, written to nGateWay.
    	nGateWay.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) { 
            	if(!AccountSettingWifiActivity.validateIP(newValue.toString())){
                	Toast.makeText(mContext,newValue.toString().length()==0 ? R.string.IP_Never_empty : R.string.account_not_ip, Toast.LENGTH_SHORT).show();
                	return false;
                }else{
                	preference.setSummary(newValue.toString());
                	mWIFIConfigure.nGateWay= IpToInt(newValue.toString());
                	return true;  
                }
            }
        });
    	
    	EditText nDNSEditText =nDNS.getEditText();
    	TextChangeListener(nDNSEditText);
    	// Same validation and storage as the IP field, written to nDNS.
    	nDNS.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) { 
            	if(!AccountSettingWifiActivity.validateIP(newValue.toString())){
                	Toast.makeText(mContext,newValue.toString().length()==0 ? R.string.IP_Never_empty : R.string.account_not_ip, Toast.LENGTH_SHORT).show();
                	return false;
                }else{
                	preference.setSummary(newValue.toString());
                	mWIFIConfigure.nDNS= IpToInt(newValue.toString());
                	return true;  
                }
            }
        });
    	
    }
	
	/**
	 * Overwrites the six fields of slot 0 with those of Ap and leaves the slot's own object in
	 * place. Ap itself is not stored in the array.
	 */
	private void CopyToFirst(CamApEntry Ap){
		mWIFIConfigure.ApList[0].id           =   Ap.id ;
		mWIFIConfigure.ApList[0].AuthMode     =   Ap.AuthMode;
		mWIFIConfigure.ApList[0].Key          =   Ap.Key;
		mWIFIConfigure.ApList[0].SSID         =   Ap.SSID;
		mWIFIConfigure.ApList[0].KeyID        =   Ap.KeyID;
		mWIFIConfigure.ApList[0].EncryptType  =   Ap.EncryptType;
	}
	
	/**
	 * Same field copy as CopyToFirst, into any slot. location must lie within ApList, or the array
	 * access throws.
	 */
	private void CopyToLocation(CamApEntry Ap,int location){
		mWIFIConfigure.ApList[location].id           =   Ap.id ;
		mWIFIConfigure.ApList[location].AuthMode     =   Ap.AuthMode;
		mWIFIConfigure.ApList[location].Key          =   Ap.Key;
		mWIFIConfigure.ApList[location].SSID         =   Ap.SSID;
		mWIFIConfigure.ApList[location].KeyID        =   Ap.KeyID;
		mWIFIConfigure.ApList[location].EncryptType  =   Ap.EncryptType;
	}
	
	/**
	 * Appends one Preference per configured access point to both ActiveAPList and a new ApList, in
	 * array order, so ApList.get(i) stays paired with ApList[i] for SetAPSummary. It adds rows
	 * without clearing ActiveAPList. When ApCount is 0 or less, no row is added and a
	 * search-failed toast is shown.
	 */
	private void UpdateAPList(){
		
		ValtaBexApplication.MyLog("i","","Draco-------UpdateAPList()");
		
		if(	mWIFIConfigure.ApCount > 0){
    		ApList = new ArrayList<Preference>();
    		for(int i=0;i<mWIFIConfigure.ApCount;i++){
    			// A final copy of the loop index, so each click listener keeps its own entry.
    			final int j = i;
				
				final Preference mAP = new Preference(mContext);
				ActiveAPList.addPreference(mAP);
				
				mAP.setTitle( mWIFIConfigure.ApList[i].SSID);
				// The entry the camera reports as selected gets the already-configured text in
				// front of its security text.
				if(mWIFIConfigure.ApSelectID == i){
					ValtaBexApplication.MyLog("i","","Draco-----mWIFIConfigure.ApSelectID==i-----");
					String str=getText(R.string.Already_Configuration)+" "+IntToSecure(mWIFIConfigure.ApList[i].AuthMode);
					mAP.setSummary(str);
				}else{
					mAP.setSummary(IntToSecure(mWIFIConfigure.ApList[i].AuthMode));
				}
				
				
				mAP.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
	    			public boolean onPreferenceClick(Preference preference) {
	    				ValtaBexApplication.MyLog("i","","Draco-----click----mAP-------");
	    				// Open access points (AuthMode 0) are picked at once with an empty key.
	    				// All others first ask for a key in a dialog.
	    				if(mWIFIConfigure.ApList[j].AuthMode == 0){
	    					ValtaBexApplication.MyLog("i","","Draco----mWIFIConfigure.ApList[j].AuthMode==0---");
	    					mWIFIConfigure.ApList[j].Key = "";
	    					FinalLocation = j;
	    					SetAPSummary();
	    				}else{
	    					ValtaBexApplication.MyLog("i","","Draco------in passworddialog-----");
	    					final Dialog ModifyPasswordDialog =new Dialog(mContext);
	    					ModifyPasswordDialog.setTitle(mWIFIConfigure.ApList[j].SSID);
	    					ModifyPasswordDialog.setContentView(R.layout.wifi_pwd_layout);
	    					ModifyPasswordDialog.show();
	    					
	    					final EditText Password = (EditText)ModifyPasswordDialog.findViewById(R.id.Password);
	    					CheckBox ShowPassword = (CheckBox)ModifyPasswordDialog.findViewById(R.id.ShowPassword);
	    					Button submit = (Button)ModifyPasswordDialog.findViewById(R.id.SavePassword);
	    					Button cancel = (Button)ModifyPasswordDialog.findViewById(R.id.CancelPassword);
	    					
	    					final EditText password = Password;
	    					// The field starts with the stored key. The checkbox switches it
	    					// between hidden and visible password input.
	    					password.setText(mWIFIConfigure.ApList[j].Key);
	    					if(ShowPassword.isChecked()) {
	    						password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	    						}
	    					else {
	    							password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);
	    						}			   	 
	    					ShowPassword.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener (){
	    							@Override
	    							public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
	    								if(isChecked) 
	    								{
	    									password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	    								}else {
	    									password.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD| InputType.TYPE_CLASS_TEXT);
	    								}
	    							}
	    					 });
	    					// Save stores the trimmed text as the key, even when empty, and marks
	    					// this entry as picked. Cancel leaves both the key and FinalLocation
	    					// unchanged.
	    					submit.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									mWIFIConfigure.ApList[j].Key = password.getText().toString().trim();
									FinalLocation = j;
									SetAPSummary();
									ModifyPasswordDialog.dismiss();
								}
							});
	    					cancel.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									ModifyPasswordDialog.dismiss();
								}
							});				
	    					
	    				}
	    				return false;
	    			}
	    		});
				ApList.add(mAP);
				ValtaBexApplication.MyLog("i","","Draco----ApList.size()-----"+ApList.size());
    		}
		}else{
    		
    		Toast.makeText(mContext,R.string.Fails_Search_WIFI_Networks, Toast.LENGTH_SHORT).show();
    	}
		
	}
	
	public int IpToInt(String strIp){
		int ip[] = new int[4];
		int position1 = strIp.indexOf(".");
		int position2 = strIp.indexOf(".", position1 + 1);
		int position3 = strIp.indexOf(".", position2 + 1);
		ip[3] = Integer.parseInt(strIp.substring(0, position1));
		ip[2] = Integer.parseInt(strIp.substring(position1 + 1, position2));
		ip[1] = Integer.parseInt(strIp.substring(position2 + 1, position3));
		ip[0] = Integer.parseInt(strIp.substring(position3 + 1));
		return (ip[0] << 24) + (ip[1] << 16) + (ip[2] << 8) + ip[3];
	}

	/**
	 * Reads the bytes from lowest to highest, masking each and shifting it right with >>>, so a
	 * negative int still yields 0 to 255 per part.
	 */
	public String IntToIP(int intIP){
		return String.valueOf(intIP & 0x000000ff) + "."
		   + String.valueOf((intIP & 0x0000ffff) >>> 8) + "."
		   + String.valueOf((intIP & 0x00ffffff) >>> 16) + "."
		   + String.valueOf((intIP & 0xffffffff) >>> 24);
	}
	
	/**
	 * AuthMode 0, 1 and any unknown value give an empty string, so those rows show no security
	 * text. Values 2 to 4 name the mode followed by the protected suffix.
	 */
	private String IntToSecure(int i){
		String s;
		switch(i){
			case 0:
				s="";
				break;
			case 1:
				s="";
				break;
			case 2:
				s="WEPAUTO"+getText(R.string.WIFI_Protected);
				break;
			case 3:
				s="WPA PSK"+getText(R.string.WIFI_Protected);
				break;
			case 4:
				s="WPA2 PSK"+getText(R.string.WIFI_Protected);
				break;
			default:
				s="";
		}
		return s;
	}

	private void TextChangeListener(EditText mEditText){
		mEditText.addTextChangedListener(new TextWatcher() {
	        int location;
	        String n;
	        public void beforeTextChanged(CharSequence s, int start, int count,
	            int after) {
	        }

	        public void onTextChanged(CharSequence s, int start, int before,
	            int count) {
	            // Only an insertion of exactly one character is recorded, with its position.
	            // Deletions and multi-character changes leave n as it was.
	            if (count == 1) {
	                n = s.toString().substring(start, start + 1);
	                location = start;
	            }
	        }
	        public void afterTextChanged(Editable s) {
	            if (n != null
	                && (!n.equals("0") && !n.equals("1") && !n.equals("2") && !n.equals("3")
	                    && !n.equals("4") && !n.equals("5") && !n.equals("6") && !n.equals("7")
	                    && !n.equals("8") && !n.equals("9") && !n.equals("."))) {
	                // n is cleared before the delete because the delete fires this watcher again.
	                // Without clearing it, the nested afterTextChanged call would delete a second
	                // character.
	                n = null;
	                s.delete(location, location + 1);
	            }
	        }
	    });
	}
	
	/**
	 * Rewrites the summary of every access point row so that only the row at FinalLocation carries
	 * the configured prefix. ApList must hold at least ApCount rows, in the same order as the
	 * array.
	 */
	private void SetAPSummary(){
		if(ApList.size()>0){
			for(int x=0;x<mWIFIConfigure.ApCount;x++){
				if(x==FinalLocation){
					ValtaBexApplication.MyLog("i","","Draco-----x==FinalLocation");
					String str=getText(R.string.Already_Configuration)+" "+IntToSecure(mWIFIConfigure.ApList[x].AuthMode);
					ValtaBexApplication.MyLog("i","","Draco------str==="+str);
					ApList.get(x).setSummary(str);
				}else{
					ValtaBexApplication.MyLog("i","","Draco-----x!=FinalLocation");
					ApList.get(x).setSummary(IntToSecure(mWIFIConfigure.ApList[x].AuthMode));
				}
			}		
		}
	}

	public void onStart()
	{
		// Clears any notification posted under id 22222 each time the screen becomes visible.
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancel(22222);
		super.onStart();
	}
		
	/**
	 * Runs on mHandlerThread; UI work is passed to the main thread through mHandler or runOnUiThread.
	 */
	class WIFISettingHandler extends Handler implements Runnable {
	
		/**
		 * Bound to the looper it is given, so handleMessage runs on that thread rather than on the
		 * main thread.
		 */
		public WIFISettingHandler(Looper looper) {
			super(looper);
		}
		
		public void run() {
			
		}
	
		public void handleMessage(Message msg) {
			ValtaBexApplication.MyLog("e", "myu", "setupwizard3 handleMessage isFinishing" + SetupWizardSettingActivity.this.isFinishing());
			// Once the activity is finishing, every message is ignored.
			if ( SetupWizardSettingActivity.this.isFinishing() )
				return;
			switch (msg.what) { 
				// The bytes in msg.obj are parsed into a new object that replaces mWIFIConfigure.
				// The main thread is then told to redraw the screen from it.
				case 226:
					ValtaBexApplication.MyLog("i","","Draco-----VIF_MSG_NVD_WIFI_CONFIG");
					mWIFIConfigure = new WifiConfigure();
					mWIFIConfigure.Parse( (byte[]) msg.obj);
					mHandler.sendEmptyMessage(MSG_UPDATE_APLIST);
		            break;
				case 230:
					ValtaBexApplication.MyLog("i","","Draco------VIF_MSG_NVD_CONFIG_RES");
					// After a 230 message, the worker requests the camera's current Wi‑Fi
					// configuration through GetWifiConfig.
					mCameraDriver.GetWifiConfig();
					break; 
				case MSG_REQUEST_APLIST_UPDATE:
					ValtaBexApplication.MyLog("i","","Draco----MSG_REQUEST_APLIST_UPDATE");
	                mCameraDriver.UpdateApList();
	                runOnUiThread(new Runnable() {
	                	public void run() {
	            	// The dialog is built and shown on the main thread; the animation is
	            	// started through mHandler.
	            	SearchingDialog = new Dialog(mContext);
	        		SearchingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        	    SearchingDialog.setContentView(R.layout.waitting);
	        	    ImageView waitting_image = (ImageView) SearchingDialog.findViewById(R.id.waitting_image);
	    			waitting_anim = (AnimationDrawable) waitting_image.getDrawable();
	    			waittingText = (TextView) SearchingDialog.findViewById(R.id.waitting_text);
	    			waittingText.setText(R.string.Searching_WIFI_NETWORK);
	    			SearchingDialog.show();
	    			mHandler.sendEmptyMessage(MSG_WAITTING_ANIM_SHOW);
	                	}
	                });
	    			break;
				case MSG_SET_WIFI_SETTING:
					ValtaBexApplication.MyLog("i","","Draco----set wifisetting-----");
					// Sends the configuration prepared by the finish button. MSG_TURN_TO_MAIN is
					// posted once SetWifiConfig returns, and its outcome is not checked.
					mCameraDriver.SetWifiConfig(mWIFIConfigure);
					mHandler.sendEmptyMessage(MSG_TURN_TO_MAIN);
					break;
			}
		}
	}
		
	/**
	 * Created in a field initializer, so it is bound to the main thread's looper and each case
	 * below may touch views.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	ValtaBexApplication.MyLog("e", "myu", "setupwizard4 handleMessage isFinishing" + SetupWizardSettingActivity.this.isFinishing());
        	if ( SetupWizardSettingActivity.this.isFinishing() )
				return;
            switch (msg.what) {
            case MSG_UPDATE_APLIST:
            	ValtaBexApplication.MyLog("i","","Draco-----get wificonfig------");

            	// Redraws the switch and address fields from the new mWIFIConfigure the same way
            	// onCreate does.
            	if( mWIFIConfigure.WifiSwitch == 0){
            		WifiSwitch.setChecked(false);
            		ActiveAPList.removeAll();
            	}else{
            		WifiSwitch.setChecked(true);
            		UpdateAPList();
            	}
            	if(mWIFIConfigure.nDHCP == 0){
                	nDHCP.setChecked(false);
                	nIP.setEnabled(true);
                	nNetMask.setEnabled(true);
                	nGateWay.setEnabled(true);
                	nDNS.setEnabled(true);
                }else{
                	nDHCP.setChecked(true);
                	nIP.setEnabled(false);
                	nNetMask.setEnabled(false);
                	nGateWay.setEnabled(false);
                	nDNS.setEnabled(false);
                }
            	nIP.setText(IntToIP(mWIFIConfigure.nIP));
            	nIP.setSummary(IntToIP(mWIFIConfigure.nIP));
            	nNetMask.setText(IntToIP(mWIFIConfigure.nNetMask));
            	nNetMask.setSummary(IntToIP(mWIFIConfigure.nNetMask));
            	nGateWay.setText(IntToIP(mWIFIConfigure.nGateWay));
            	nGateWay.setSummary(IntToIP(mWIFIConfigure.nGateWay));
            	nDNS.setText(IntToIP(mWIFIConfigure.nDNS));
            	nDNS.setSummary(IntToIP(mWIFIConfigure.nDNS));
            	
            	// The list is cleared and built once more here, so any rows added by the branch
            	// above are replaced.
            	ActiveAPList.removeAll();
            	ValtaBexApplication.MyLog("i","","Draco------ActiveAPList.removeAll()");
            	UpdateAPList();
            	
            	// Queued as a message rather than called directly, so the dialog is dismissed
            	// after this redraw has finished.
            	mHandler.sendEmptyMessage(MSG_WAITTING_DLG_HIDE);
            	break;
            	
            case MSG_WAITTING_ANIM_SHOW:
            	// Started by a separate message after show(), so the animation begins only once
            	// the dialog is on screen.
            	waitting_anim.start();
            	break;
            case MSG_WAITTING_DLG_HIDE:
            	SearchingDialog.dismiss();
            	break;
            case MSG_TURN_TO_MAIN:
            	// Opens the finish screen, unregisters the worker handler from the driver and
            	// closes this screen.
            	Intent intent = new Intent(SetupWizardSettingActivity.this,SetupFinishActivity.class);
				startActivity(intent);
				mCameraDriver.RemoveMessageHandle(mEventHandler);
				finish();
            }
        }
	};

	public void onPause()
	{
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		// getRunningTasks(1) gives the most recent task. Its top activity decides whether a
		// notification is posted.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if(ValtaBexApplication.isSystemActivtiy(cn) == false){
			// The notification plays the default sound. It is handed to notifyInBackground with a
			// PendingIntent that opens AccountLoginActivity as a launcher entry in a new task.
			Notification notification = new Notification(R.drawable.icon72, getText(R.string.app_name), System.currentTimeMillis());
			notification.defaults = Notification.DEFAULT_SOUND;
			Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
			NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			if ("AlarmSecur".equals("RalnoRia") || "CloudAlarmCam".equals("RalnoRia"))
				NotifyIntent.setClass(getApplicationContext(), AccountLoginActivity.class);
			else
				NotifyIntent.setClass(getApplicationContext(),AccountLoginActivity.class);
			NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, NotifyIntent, PendingIntent.FLAG_IMMUTABLE);
			ValtaBexApplication.notifyInBackground(notification, contentIntent);
		}
		super.onPause();
	}  
   
	protected void onDestroy() {
		ValtaBexApplication.MyLog("i","","Draco----onDestroy----");
		// The driver drops this screen's handler and the handler thread ends with the screen.
		if (mCameraDriver != null)
			mCameraDriver.RemoveMessageHandle(mEventHandler);
		// quit() stops the worker looper, and messages still queued for WIFISettingHandler are not
		// delivered.
		mHandlerThread.quit();
		super.onDestroy();

	}
}
