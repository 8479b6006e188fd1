/*
 * Loads up to three contact numbers for one camera from the account service, lets the user edit
 * them, and saves them back. onCreate reads the camera and login extras and calls GetContactList,
 * whose worker thread queries the user's services and their devices and posts the result to the
 * handler, which fills the three fields or shows an error dialog. OnClickSave joins the fields and
 * sends them on another worker thread; the handler closes the screen on success. The static
 * isProgress flag lets onResume reopen the wait spinner that onPause closed while a request is
 * still outstanding.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnoria.arpclient.ARDeviceInfo;
import com.ralnoria.arpclient.user_info_extra;
import com.ralnoria.cam_ctrl.ERROR_CODE;

import java.util.ArrayList;

public class AccountVirtualGWContactActivity extends Activity {
	/**
	 * Set true when a request starts and false only when the handler receives its result; static,
	 * so it is shared by every instance of this screen.
	 */
	private static boolean isProgress=false; 
	/**
	 * Incremented by each worker thread and by Back on the spinner; each worker copies it into
	 * arg2 of its result message, and the handler logs both values.
	 */
	static int requestSeq=0;
	private ProgressDialog progressDialog;
	/**
	 * Values for Message.what that tell the handler which request a result belongs to.
	 */
	final int MY_MESSAGE_GET_PHONE_RESULT = 98902434;
	final int MY_MESSAGE_SET_PHONE_RESULT = 96702434;

	String cameraID="";
	String account="";
	String password="";
	EditText editPhone1=null;
	EditText editPhone2=null;
	EditText editPhone3=null;
	
	/**
	 * Built on the main thread by OnClickSave and read by the save worker thread.
	 */
	String deviceContact="";

	/**
	 * Created on the main thread, so results posted from the worker threads are handled there and
	 * may touch views; results arriving while the activity is finishing are dropped.
	 */
	private final Handler handler = new Handler() {  
		@Override  
		public void handleMessage(Message msg) {  
			ValtaBexApplication.MyLog("mlog", "myu", "handleMessage "+msg.what+" "+msg.arg2+" "+requestSeq);
			ValtaBexApplication.MyLog("e", "myu", "account camera info handleMessage isFinishing"+isFinishing());
			if (isFinishing()==false) {
				switch (msg.what) {
				case MY_MESSAGE_GET_PHONE_RESULT:
					isProgress=false;
					setUIToWait(false);
					// arg1 of 0 means success. The fields change only when the list holds at least
					// three entries; an empty device list also yields success with an empty list,
					// leaving the fields untouched.
					if (msg.arg1==0) {
						ArrayList<String> device_contact=(ArrayList<String>) msg.obj;
						if (device_contact!=null&&device_contact.size()>=3) {
							editPhone1.setText(device_contact.get(0));
							editPhone2.setText(device_contact.get(1));
							editPhone3.setText(device_contact.get(2));
						}
					} else {
						// Not cancelable, so the OK button is the only way out, and it closes this
						// screen as well.
						final Dialog dialogView = new Dialog(AccountVirtualGWContactActivity.this,  
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						TextView txtTitle=(TextView)dialogView.findViewById(R.id.textView2);
						Button BtnOK=(Button)dialogView.findViewById(R.id.button1);

						BtnOK.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v){
								dialogView.dismiss();
								finish();
							}
						});
						txtTitle.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
						dialogView.show();
					}
					break;
				case MY_MESSAGE_SET_PHONE_RESULT:
					isProgress=false;
					setUIToWait(false);
					// A successful save closes the screen; a failure shows the same error dialog
					// as loading.
					if (msg.arg1==0) {
						finish();
					} else {
						final Dialog dialogView = new Dialog(AccountVirtualGWContactActivity.this,  
								android.R.style.Theme_Translucent_NoTitleBar_Fullscreen); 
						dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogView.setContentView(R.layout.account_dialog);
						dialogView.setCancelable(false);
						TextView txtTitle=(TextView)dialogView.findViewById(R.id.textView2);
						Button BtnOK=(Button)dialogView.findViewById(R.id.button1);

						BtnOK.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v){
								dialogView.dismiss();
								finish();
							}
						});
						txtTitle.setText(""+ERROR_CODE.CodeMessage(msg.arg1));
						dialogView.show();
					}
					break;
				}
			}
		}
	};

	@SuppressWarnings("deprecation")
	private void setUIToWait(boolean bWait) {
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: "+bWait+" "+progressDialog);
		if (bWait) {
			if (progressDialog !=null) {
				progressDialog.dismiss();
			}
			LinearLayout tmpLayout = new LinearLayout(AccountVirtualGWContactActivity.this);
			tmpLayout.setOrientation(LinearLayout.VERTICAL);
			ProgressBar m_ProgressStevia = new ProgressBar(AccountVirtualGWContactActivity.this);

			tmpLayout.addView(m_ProgressStevia);
			// The dialog's own layout is replaced with a bare ProgressBar inside a vertical
			// LinearLayout.
			progressDialog = ProgressDialog.show(AccountVirtualGWContactActivity.this,
					null, null);// 建立背景工作小圈圈

			progressDialog.setContentView(tmpLayout);  

			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent event) {
					// Back with no repeat closes the spinner and bumps requestSeq. The worker is
					// not stopped, and its result still reaches the handler.
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
						ValtaBexApplication.MyLog("e", "myu", "Cancel Request "+requestSeq);
						requestSeq++;
						progressDialog.dismiss();
						return true;
					}
					return false;
				}
			});
		} else {
			if (progressDialog !=null) {
				progressDialog.dismiss();
			}    			
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The spinner is closed while the screen is hidden; onResume reopens it if isProgress is
		// still true.
		setUIToWait(false);
	}

	@Override
	public void onResume() {
		super.onResume();    		
		if (isProgress) {
			setUIToWait(true);
		}        
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    	
		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
		// When the send-log flag is 1, it is reset to 0 and the screen closes without building its
		// views or loading anything.
		if (SystemParameterUtil.getSendLog(getApplicationContext())==1) {
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);

			finish();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);//取消標題
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//取消狀態列
			setContentView(R.layout.account_virtual_gw_contact);

			Bundle extras=getIntent().getExtras();
			// getExtras returns null when the intent carries no extras, so the caller must supply
			// cameraID, account and password.
			cameraID=extras.getString("cameraID");
			account=extras.getString("account");
			password=extras.getString("password");

			editPhone1=(EditText)findViewById(R.id.EditText05);
			editPhone2=(EditText)findViewById(R.id.EditText01);
			editPhone3=(EditText)findViewById(R.id.EditText02);

			GetContactList();
		}
	}

	void GetContactList() {
		// The flag is set before the spinner is shown, so a pause and resume during the request
		// restores it.
		isProgress=true;
		setUIToWait(true);
		Thread workThread = new Thread(
				new Runnable() {
					public void run() {
						Message msg = new Message();	
						requestSeq++;
						msg.arg2 =  requestSeq;

						ArrayList<String> device_contact=new ArrayList<String>();

						ValtaBexApplication.CheckArpSysClient(account, password, ValtaBexApplication.mContext);
						ArrayList<user_info_extra> lUser=new ArrayList<user_info_extra>();

						int retValue=ValtaBexApplication.mArpSysClient.QueryUserContext(null, lUser);
						// retry after logging in again while the session is not valid
						while (retValue == -113||
								retValue == -114||
								retValue == -1002) {
							ValtaBexApplication.CheckArpSysClient(account, password,getApplicationContext());
							int retValueLogin=ValtaBexApplication.mArpSysClient.RequestLogin(account,password);
							retValue=retValueLogin;
							if (retValueLogin == 0) {
								retValue=ValtaBexApplication.mArpSysClient.QueryUserContext(null, lUser);
							}
						}

						// Whatever the query left here is replaced. -12345 survives as the result
						// only when no entry in lUser has service status 1, for example an empty
						// list.
						retValue=-12345;
						// Each active service is queried in turn, so retValue ends as the last
						// active service's result. Several matches can append more than three
						// contacts, but the handler reads only the first three.
						for (int iService=0; iService<lUser.size(); iService++) {
							if (lUser.get(iService).getService_status()==1) {
								ValtaBexApplication.CheckArpSysClient(account, password,getApplicationContext());

								ArrayList<ARDeviceInfo> lDev=new ArrayList<ARDeviceInfo>();

								retValue=ValtaBexApplication.mArpSysClient.RequestQueryServiceDevice(lUser.get(iService).getCompany_id(), lDev, cameraID);
								while (retValue == -113||
										retValue == -114||
										retValue == -1002) {
									ValtaBexApplication.CheckArpSysClient(account, password,getApplicationContext());
									int retValueLogin=ValtaBexApplication.mArpSysClient.RequestLogin(account,password);
									retValue=retValueLogin;
									if (retValueLogin == 0) {
										retValue=ValtaBexApplication.mArpSysClient.RequestQueryServiceDevice(lUser.get(iService).getCompany_id(), lDev, cameraID);
									}    					   	
								}

								if (lDev.size()==0) {
									retValue=0;
								} else {
									for (int iDevice=0; iDevice<lDev.size(); iDevice++) {
										// The ID must match exactly. Only the first matching
										// device in each service's list contributes its three
										// contacts.
										if (lDev.get(iDevice).getDevice_id().equals(cameraID)) {
											device_contact.add(lDev.get(iDevice).contact1);
											device_contact.add(lDev.get(iDevice).contact2);
											device_contact.add(lDev.get(iDevice).contact3);
											break;
										}
									}    				   				
								}
							}
						}

						msg.what=MY_MESSAGE_GET_PHONE_RESULT;
						// arg1 carries the result code and obj carries the contact list, which may
						// be empty.
						msg.arg1=retValue;
						msg.obj=device_contact;
						handler.sendMessage(msg);
					}
				});

		workThread.start();
	}

	public void OnClickBack(View v) {
		finish();
	}

	public void OnClickSave(View v) {
		// Later fields are appended with ";" only when the text so far is non-empty. For example,
		// "111", "", "333" gives "111;333", but "", "222", "333" gives "".
		deviceContact=editPhone1.getText().toString();
		if (editPhone2.getText().toString().length()>0&&deviceContact.length()>0) {
			deviceContact+=";";
			deviceContact+=editPhone2.getText().toString();
		}
		if (editPhone3.getText().toString().length()>0&&deviceContact.length()>0) {
			deviceContact+=";";
			deviceContact+=editPhone3.getText().toString();
		}
		isProgress=true;
		setUIToWait(true);
		Thread workThread = new Thread(
				new Runnable() {
					public void run() {
						Message msg = new Message();	
						requestSeq++;
						msg.arg2 =  requestSeq;

						ValtaBexApplication.CheckArpSysClient(account, password, ValtaBexApplication.mContext);
						ArrayList<user_info_extra> lUser=new ArrayList<user_info_extra>();

						int retValue=ValtaBexApplication.mArpSysClient.QueryUserContext(null, lUser);
						while (retValue == -113||
								retValue == -114||
								retValue == -1002) {
							ValtaBexApplication.CheckArpSysClient(account, password,getApplicationContext());
							int retValueLogin=ValtaBexApplication.mArpSysClient.RequestLogin(account,password);
							retValue=retValueLogin;
							if (retValueLogin == 0) {
								retValue=ValtaBexApplication.mArpSysClient.QueryUserContext(null, lUser);
							}
						}

						// As in GetContactList, -12345 is reported when no service has status 1.
						retValue=-12345;
						for (int iService=0; iService<lUser.size(); iService++) {
							if (lUser.get(iService).getService_status()==1) {
								ValtaBexApplication.CheckArpSysClient(account, password,ValtaBexApplication.mContext);

								// The contact string is sent once per active service, and only the
								// last service's result code is reported.
								retValue=ValtaBexApplication.mArpSysClient.RequestSetDeviceContact(cameraID,deviceContact,lUser.get(iService).getCompany_id());
								while (retValue== -113||
										retValue==-114||
										retValue==-1002) {
									ValtaBexApplication.CheckArpSysClient(account, password,ValtaBexApplication.mContext);
									int retValueLogin=ValtaBexApplication.mArpSysClient.RequestLogin(account,password);
									retValue=retValueLogin;
									if (retValueLogin == 0) {
										retValue=ValtaBexApplication.mArpSysClient.RequestSetDeviceContact(cameraID,deviceContact,lUser.get(iService).getCompany_id());
									}    					   	
								}
							}
						}

						msg.what=MY_MESSAGE_SET_PHONE_RESULT;
						msg.arg1=retValue;
						// Only the code is sent; the handler reads no obj for save results.
						handler.sendMessage(msg);
					}
				});

		workThread.start();
	}
}
