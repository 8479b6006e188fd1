package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ValtaBex.Core.NVSConnection;
import java.util.ArrayList;
import java.util.List;

public class AccountNewMainActivity extends Activity
{
	/**
	 * These display lists are static and are shared by every instance of this activity.
	 */
	private static ArrayList<AccountCameraListActivity.MY_MODULE> moduleListDisplayHome = new ArrayList<AccountCameraListActivity.MY_MODULE>(); // home
	private static ArrayList<AccountCameraListActivity.MY_MODULE> moduleListDisplayNotHome = new ArrayList<AccountCameraListActivity.MY_MODULE>(); // sensor
	private static ArrayList<AccountCameraListActivity.MY_MODULE> moduleListDisplayLock = new ArrayList<AccountCameraListActivity.MY_MODULE>(); // lock
	static WifiInfo lastWifiInfo = null;

	public static class AccountCameraChecking
	{
		public String id;
		public int statusChecking;
		public int countChecking;
		public int isAgain;
	}
	
	private static AccountModuleListItemAdapter adapterAccessory = null;
	private static AccountModuleListItemAdapter adapterAccessoryHome = null;
	private static AccountModuleListItemAdapterLock adapterAccessoryLock = null;
	/**
	 * This static queue lists cameras added in this session that are awaiting status checks.
	 */
	public static ArrayList<AccountCameraChecking> listCameraChecking = new ArrayList<AccountNewMainActivity.AccountCameraChecking>();
	static int requestSeqConnect = 0;
	public static NVSConnection mNVSConnection = null;
	public static NVSConnection mNVSConnectionConnecting = null;
	private static boolean isProgress = false;
	static int requestSeq = 0;
	public int isVirtualGW = 0;
	int isDeviceGetVersionOnline;
	String deviceLastUpdateInfo;
	ArrayList<AccountCameraListActivity.MyLocalModuleList> myLocalModuleList;
	ListView listAccessory;
	ListView listAccessoryHome;
	ListView listLock;
	
	
	String deviceVersion;
	String account;
	String password;
	
	ScrollView myScrollView;	
	AccountCameraListActivity.AccountCameraInfo currentDeviceInfo;	
	FrameLayout layoutHomeList;
	FrameLayout layoutSensorList;
	FrameLayout layoutLockList;
	private final Handler handler;
	private ProgressDialog progressDialog;
	String cameraIDAddLast;
	
	private void setUIToWait(boolean bToWait)
	{
		ValtaBexApplication.MyLog("e", "myu", "setUIToWait: " + bToWait + " " + progressDialog);
		if (bToWait)
		{
			// Any dialog already showing is dismissed so only one progress dialog exists at a
			// time.
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}

			LinearLayout tmpLayout = new LinearLayout(this);
			 
			tmpLayout.setOrientation(LinearLayout.VERTICAL);

			ProgressBar tmpProgress = new ProgressBar(this);
			
			tmpLayout.addView(tmpProgress);
			
			// The default dialog content is replaced with a bare spinner.
			progressDialog = ProgressDialog.show(this, null, null);
			
			progressDialog.setContentView(tmpLayout);
			
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
				{
					boolean ret = false;
					
		            if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		            {
		            		ValtaBexApplication.MyLog("e", "myu", "Cancel Request " + requestSeq);
		            		
		            		// Back while waiting changes both sequence counters, so any request
		            		// tagged with the earlier value no longer matches the current one and
		            		// can be treated as cancelled.
		            		requestSeq++;
		            		
		            		requestSeqConnect++;
		            		
	            			progressDialog.dismiss();
	            			
	            			ret = true;
		            }
		            
		            return ret;
				}
			});
		}
		else
		{
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
		}
	}
	
	@Override  
	protected void onPause()   
	{
		super.onPause();
		
		// The dialog is dismissed on pause but isProgress stays set, so onResume shows it again.
		setUIToWait(false);
	}
	
	@Override  
	public void onResume()  
	{
		super.onResume(); /* Call the base class */

		// isProgress is static, so a wait started before the activity was paused is shown again on
		// return.
		if (isProgress)
		{
			setUIToWait(true);
		}
	}
	
	public void OnClickMenu(View view){
		Intent intent = new Intent(this, AccountUserCenterActivity.class);
		Bundle tmpBundle = new Bundle();
		tmpBundle.putString("account", account);
		tmpBundle.putString("password", password);
		intent.putExtras(tmpBundle);
		startActivityForResult(intent, 3);
	}
	
	public void OnClickAddSensor(View view){
		
		// Adding sensors does nothing for a virtual gateway, or when the current device is missing
		// or its type is not 0.
		if (isVirtualGW != 1)
		{
			if (isDoorbell == 1)
			{
			}
			AccountCameraListActivity.AccountCameraInfo tmpCameraMy = currentDeviceInfo;
			
			if (tmpCameraMy != null)
			{
				if (tmpCameraMy.type == 0)
				{

					Intent intent = new Intent(this, AccountAccessoryAddActivity.class);		
					
					Bundle tmpBundle = new Bundle();
					tmpBundle.putString("cameraID", tmpCameraMy.id);
					tmpBundle.putString("account", account);
					tmpBundle.putString("password", password);
					
					intent.putExtras(tmpBundle);

					startActivityForResult(intent, 7358);
				}
			}
		}

	}
	
	public void OnClickAdd(View view){
		final WifiManager wifi = (WifiManager)     getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		// The network in use when Add is pressed is saved so the return path can reconnect to it
		// if the add flow switched networks.
		lastWifiInfo = wifi.getConnectionInfo();
		
		if (wifi.isWifiEnabled() == false)
		{
			// This dialog is shown when Wi-Fi is off. Cancel goes to manual camera add, and
			// Confirm turns Wi-Fi on and waits.
			final Dialog dialogView = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogView.setContentView(R.layout.account_dialog_yes_no);
			dialogView.setCancelable(false);

			TextView textView = (TextView) dialogView.findViewById(R.id.textView2);
			
			Button btnCancel = (Button) dialogView.findViewById(R.id.button1);
			Button btnConfirm = (Button) dialogView.findViewById(R.id.button2);

			btnCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					
					dialogView.dismiss();
					
					Intent intent = new Intent(AccountNewMainActivity.this, AccountCameraAddActivity.class);
					
					startActivityForResult(intent, 0);
				}
			});

			btnConfirm.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					wifi.setWifiEnabled(true);
					
					isProgress = true;

					setUIToWait(true);
					  
					// give Wi-Fi time to come up, then close the dialog
					Thread workThreadWifi = new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								// This is a fixed 10 s wait after enabling Wi-Fi, with no check
								// that a connection was made.
								Thread.sleep(10000);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							
							runOnUiThread(new Runnable()
							{
								
								@Override
								public void run()
								{
									dialogView.dismiss();
									
									isProgress = false;
									
									setUIToWait(false);
								}
							});
						}
					});

					workThreadWifi.start();
					
					
				}
			});

			textView.setText(getString(R.string.my_wifi_off));
			btnCancel.setText(getString(R.string.my_wifi_off_1));
			btnConfirm.setText(getString(R.string.my_wifi_off_2));

			dialogView.show();
		}
		else
		{
			Intent intent = new Intent(AccountNewMainActivity.this, AccountDeviceAddActivity.class);		
			
			Bundle tmpBundle = new Bundle();
			tmpBundle.putString("account", account);
			tmpBundle.putString("password", password);
			
			intent.putExtras(tmpBundle);

			startActivityForResult(intent, 39453);
		}
	}
	int isDoorbell;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		if (requestCode == 7358){
			AccountNewMainActivity.this.OnClickRefresh(null);
		}else if(requestCode == 39850323){
			AccountNewMainActivity.this.OnClickRefresh(null);
		}
		else if (requestCode == 4)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					isProgress = false;
					
					setUIToWait(false);
				}
			});

			// Result 9999 marks cloud storage on the current device with -999.
			if (resultCode == 9999)
			{
				currentDeviceInfo.cloudStorageOpened = -999;
			}
		}

		else if (requestCode == 2) // update camera result
		{
			// Result 66123 switches the list, while RESULT_OK (-1) remembers the updated device id
			// before reloading the list.
			if (66123 == resultCode)
			{
				OnClickSwitchList(null);
			}
			else if (-1 == resultCode)
			{
				// The id is stored before GetDevList so the reload can refer to the device that
				// was just updated.
				deviceLastUpdateInfo = currentDeviceInfo.id;
				GetDevList(1);
			}
		}
		else if (requestCode == 39453)
		{
			if (resultCode == 12345)
			{
				// The device-add screen reports which add path was picked: 12345 for Wi-Fi setup,
				// 12346 for manual add.
				Intent cameraWifiAddIntent = new Intent(AccountNewMainActivity.this, AccountCameraAddWifiActivity.class);
				
				Bundle tmpBundle = new Bundle();
				tmpBundle.putString("account", account);
				tmpBundle.putString("password", password);
				
				cameraWifiAddIntent.putExtras(tmpBundle);
				
				startActivityForResult(cameraWifiAddIntent, 6);
			}
			else if (resultCode == 12346)
			{
				Intent cameraAddIntent = new Intent(AccountNewMainActivity.this, AccountCameraAddActivity.class);
				startActivityForResult(cameraAddIntent, 0);				
			}
		}
		else if (requestCode == 3) // user center
		{
			if (resultCode == 9999)
			{
				// The 9999 result from the user center is passed on to this activity's caller, and
				// the activity then closes.
				setResult(9999);
				finish();
			}
		}
		else if (requestCode == 0) // camera add
		{
			if (resultCode == RESULT_OK)
			{
	        	Bundle tmpBundle = intent.getExtras();
	        	
	        	if (tmpBundle != null)
	        	{
	        		String cameraIDAdd = tmpBundle.getString("cameraID");
	        		
	        		ValtaBexApplication.MyLog("mlog", "myu", "cameraIDAdd" + cameraIDAdd);
	        		
	        		// A missing or empty id skips the checking queue, but the list is still
	        		// reloaded.
	        		if (cameraIDAdd != null && cameraIDAdd.length() > 0)
	        		{
	        			cameraIDAddLast = cameraIDAdd;
	        			
	        			ValtaBexApplication.MyLog("mlog", "myu", "cameraIDAddLast" + cameraIDAddLast);


	        			// This block is repeated in every add-result path: remember the id, queue
	        			// it for checking, then refresh the device list.
	        			AccountCameraChecking tmpCamChecking = new AccountCameraChecking();
	        			tmpCamChecking.id = cameraIDAdd;
	        			tmpCamChecking.statusChecking = 0;
	        			// Each newly added camera starts with 120 checks left and status 0.
	        			tmpCamChecking.countChecking = 120;
	        			tmpCamChecking.isAgain = 0;
	        			listCameraChecking.add(tmpCamChecking);
	        			
	        			// Only the entry that makes the list non-empty schedules message 2023.
	        			// Later additions join the same pending check instead of starting a second
	        			// timer.
	        			if (listCameraChecking.size() == 1)
	        			{
	        				handler.sendEmptyMessageDelayed(2023, 1600);
	        			}
	        		}
	        	}
	        	
	        	GetDevList(1);
			}
		}
		else if (requestCode == 6) // camera add
		{		
			if (resultCode == 54321)
			{
				// Result 54321 clears the local module list before the lists are redrawn.
				myLocalModuleList.clear();
			}

			// Each list section is hidden when its list is empty and shown otherwise. Heights are
			// recomputed because the lists sit inside a ScrollView.
			if (adapterAccessory != null)
			{
				adapterAccessory.notifyDataSetChanged();

				setListViewHeightBasedOnItems(listAccessory);
				
				if(moduleListDisplayNotHome.size() == 0)
				{
					if (layoutSensorList != null)
					{
						layoutSensorList.setVisibility(View.GONE);
					}
				}
				else
				{
					if (layoutSensorList != null)
					{
						layoutSensorList.setVisibility(View.VISIBLE);
					}
				}
			}
			
			if (adapterAccessoryHome != null)
			{
				adapterAccessoryHome.notifyDataSetChanged();

				setListViewHeightBasedOnItems(listAccessoryHome);
				
				if(moduleListDisplayHome.size() == 0)
				{
					if (layoutHomeList != null)
					{
						layoutHomeList.setVisibility(View.GONE);
					}
				}
				else
				{
					if (layoutHomeList != null)
					{
						layoutHomeList.setVisibility(View.VISIBLE);
					}
				}
			}
			
			// adapterAccessoryLock is used without a null check when locks are supported.
			if (ValtaBexApplication.isLockSupported == 1)
			{
				adapterAccessoryLock.notifyDataSetChanged();

				setListViewHeightBasedOnItems(listLock);
				
				if(moduleListDisplayLock.size() == 0)
				{
					if (layoutLockList != null)
					{
						layoutLockList.setVisibility(View.GONE);						
					}
				}
				else
				{
					// The lock section is shown only when isDeviceGetVersionOnline is 1, even if
					// locks exist.
					if (layoutLockList != null && isDeviceGetVersionOnline == 1)
					{
						layoutLockList.setVisibility(View.VISIBLE);
					}
				}
			}
			
			AccountNewMainActivity.this.OnClickRefresh(null);
		}
		else if (requestCode == 1)
		{
			ValtaBexApplication.MyLog("mlog", "myu", "MY_REQUEST_CODE_CONNECT_CAMERA " +  mNVSConnection);
			
			// The view is looked up again and scrolled to the top when returning from the camera
			// screen.
			myScrollView = (ScrollView) findViewById(R.id.myScrollView);
			
			if (myScrollView != null)
			{
				ValtaBexApplication.MyLog("mlog", "myu", "MY_REQUEST_CODE_CONNECT_CAMERA myScrollView " +  myScrollView);
				
				myScrollView.fullScroll(View.FOCUS_UP);
			}
			
			if (myScrollView != null)
			{
				myScrollView.scrollTo(0, 0);
			}
			
			if (mNVSConnection != null)
			{
				// The previous connection is closed and the pending one is dropped before the wait
				// for VideoForMap to clear begins.
				mNVSConnection.DisConnect();
			}
			
			
			mNVSConnectionConnecting = null;
			
			
			Thread workThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// This polls VideoForMap.isClear up to 50 times at 100 ms, about 5 s, and
					// stops early once it is non-zero. The wait is released after the timeout even
					// if it never clears.
					for (int count = 50; count > 0; count--)
					{
						ValtaBexApplication.MyLog("mlog", "myu", "VideoForMap isClear " +  VideoForMap.isClear + " " + count);
						
						if (VideoForMap.isClear != 0)
						{
							break;
						}
						
						try
						{
							Thread.sleep(100);
						}
						catch (Exception e)
						{
							
						}
					}
					
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// The callback can arrive after the activity has started finishing, so
							// the UI is only touched while it is still alive.
							if (!isFinishing())
							{
								ValtaBexApplication.MyLog("mlog", "myu", "VideoForMap isClear " +  VideoForMap.isClear + "isProgress false");
								
								isProgress = false;
								
								setUIToWait(false);

								
								// The list is refreshed only when motion detection changed while
								// the camera screen was open. The flag is then reset so the
								// refresh happens once.
								if (ValtaBexApplication.isMotionDetectChanged == 1)
								{
									OnClickRefresh(null);

									ValtaBexApplication.isMotionDetectChanged = 0;
								}
							}
						}
					});
				}
			});

			workThread.start();
		}
		else if (requestCode == 6)
		{
			// The reconnect logic is skipped when no network was known when Add was pressed, or
			// the SSID was reported as unknown.
			if (lastWifiInfo != null && !lastWifiInfo.getSSID().contains("unknown ssid"))
			{
				ValtaBexApplication.MyLog("e", "myu", "lastWifiInfo.getSSID() " + lastWifiInfo.getSSID());
				
				final WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				
				WifiInfo tmpWifiInfo = wifi.getConnectionInfo();
				
				// If the phone is still on the same network as before the add flow, the result is
				// handled directly. Otherwise it reconnects first.
				if (tmpWifiInfo != null && lastWifiInfo.getSSID().equals(wifi.getConnectionInfo().getSSID()))
				{
					if (resultCode == 999)
					{
						Intent cameraAddIntent = new Intent(AccountNewMainActivity.this, AccountCameraAddActivity.class);
						startActivityForResult(cameraAddIntent, 0);				
					}
					else if (resultCode == 998)
					{
						Intent cameraAddIntent = new Intent(AccountNewMainActivity.this, AccountCameraAddActivity.class);
						startActivityForResult(cameraAddIntent, 0);				
					}
					else if (resultCode == RESULT_OK)
					{
			        	Bundle tmpBundle = intent.getExtras();
			        	
			        	if (tmpBundle != null)
			        	{
				        	String cameraIDAdd = tmpBundle.getString("cameraID");
				        	
				        	ValtaBexApplication.MyLog("mlog", "myu", "cameraIDAdd" + cameraIDAdd);
				        	
				        	if (cameraIDAdd != null && cameraIDAdd.length() > 0)
				        	{
				        		cameraIDAddLast = cameraIDAdd;
				        		
				        		ValtaBexApplication.MyLog("mlog", "myu", "cameraIDAddLast" + cameraIDAddLast);


					        	AccountCameraChecking tmpCamChecking = new AccountCameraChecking();
					        	tmpCamChecking.id = cameraIDAdd;
					        	tmpCamChecking.statusChecking = 0;
					        	tmpCamChecking.countChecking = 120;
					        	tmpCamChecking.isAgain = 0;
					        	listCameraChecking.add(tmpCamChecking);
					        	
					        	if (listCameraChecking.size() == 1)
					        	{
					        		handler.sendEmptyMessageDelayed(2023, 1600);
					        	}
				        	}
			        	}
			        	
			        	GetDevList(1);
					}
				}
				else
				{
					isProgress = true;
					
					setUIToWait(true);
					
					// reconnect to the previous Wi-Fi network before continuing
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							List<WifiConfiguration> tmpList= wifi.getConfiguredNetworks();
							
							if (tmpList != null )
							{
								for (int i = 0; i < tmpList.size(); i++)
								{
									ValtaBexApplication.MyLog("e", "myu", "tmpList.get(i).SSID: " + tmpList.get(i).SSID);
									
									// The configured SSID and the WifiInfo SSID are compared
									// exactly, so both must carry the same quoting.
									if(tmpList.get(i).SSID.equals(lastWifiInfo.getSSID()))
									{
										boolean renable = wifi.enableNetwork(tmpList.get(i).networkId, true);
										 
										ValtaBexApplication.MyLog("e", "myu", "wifi.enableNetwork renable " + renable);
										
										break;
									}
					    		}
							}
							
							// This loop allows up to 20 tries at 500 ms, about 10 s, for the
							// supplicant to reach COMPLETED on the saved network. The result is
							// processed whether or not that happens.
							int tmpCount = 20;
							
							while ((tmpCount--) > 0)
							{
								WifiInfo tmpInfo = wifi.getConnectionInfo();
								
								// tmpInfo is dereferenced here before the null check on the next
								// condition.
								ValtaBexApplication.MyLog("e", "myu", "tmpInfo " + tmpInfo.getSSID() + " " + tmpInfo.getSupplicantState().toString());

								
								// contains is used because getSSID may wrap the name in quotes.
								if (tmpInfo != null && tmpInfo.getSSID().contains(lastWifiInfo.getSSID()))
								{
									if (tmpInfo.getSupplicantState() == SupplicantState.COMPLETED)
									{
										break;
									}
								}
								
								try
								{
									Thread.sleep(500);
								} catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}
							
							isProgress = false;
							
							setUIToWait(false);
							
							if (resultCode == 999)
							{
								Intent cameraAddIntent = new Intent(AccountNewMainActivity.this, AccountCameraAddActivity.class);
								startActivityForResult(cameraAddIntent, 0);				
							}
							else if (resultCode == 998)
							{
								Intent cameraAddIntent = new Intent(AccountNewMainActivity.this, AccountCameraAddActivity.class);
								startActivityForResult(cameraAddIntent, 0);				
							}
							else if (resultCode == RESULT_OK)
							{
					        	Bundle tmpBundle = intent.getExtras();
					        	
					        	if (tmpBundle != null)
					        	{
						        	String cameraIDAdd = tmpBundle.getString("cameraID");
						        	
						        	ValtaBexApplication.MyLog("mlog", "myu", "cameraIDAdd" + cameraIDAdd);

						        	if (cameraIDAdd != null && cameraIDAdd.length() > 0)
						        	{
						        		cameraIDAddLast = cameraIDAdd;
						        		
						        		ValtaBexApplication.MyLog("mlog", "myu", "cameraIDAddLast" + cameraIDAddLast);


							        	AccountCameraChecking tmpCamChecking = new AccountCameraChecking();
							        	tmpCamChecking.id = cameraIDAdd;
							        	tmpCamChecking.statusChecking = 0;
							        	tmpCamChecking.countChecking = 120;
							        	tmpCamChecking.isAgain = 0;
							        	listCameraChecking.add(tmpCamChecking);
							        	
							        	if (listCameraChecking.size() == 1)
							        	{
							        		handler.sendEmptyMessageDelayed(2023, 1600);
							        	}
						        	}
					        	}
					        	
					        	GetDevList(1);					        	
							}
						}
					});
					
					
					ValtaBexApplication.MyLog("e", "myu", "re enable wifi post");
				}
				
			}
			else
			{
				// With no usable saved network, results are handled at once: 999 and 998 both open
				// manual camera add.
				if (resultCode == 999)
				{
					Intent cameraAddIntent = new Intent(AccountNewMainActivity.this, AccountCameraAddActivity.class);
					startActivityForResult(cameraAddIntent, 0);				
				}
				else if (resultCode == 998)
				{
					Intent cameraAddIntent = new Intent(AccountNewMainActivity.this, AccountCameraAddActivity.class);
					startActivityForResult(cameraAddIntent, 0);				
				}
				else if (resultCode == RESULT_OK)
				{
		        	Bundle tmpBundle = intent.getExtras();
		        	
		        	if (tmpBundle != null)
		        	{
			        	String cameraIDAdd = tmpBundle.getString("cameraID");
			        	
			        	ValtaBexApplication.MyLog("mlog", "myu", "cameraIDAdd" + cameraIDAdd);		        		

			        	if (cameraIDAdd != null && cameraIDAdd.length() > 0)
			        	{
			        		cameraIDAddLast = cameraIDAdd;
			        		
			        		ValtaBexApplication.MyLog("mlog", "myu", "cameraIDAddLast" + cameraIDAddLast);


				        	AccountCameraChecking tmpCamChecking = new AccountCameraChecking();
				        	tmpCamChecking.id = cameraIDAdd;
				        	tmpCamChecking.statusChecking = 0;
				        	tmpCamChecking.countChecking = 120;
				        	tmpCamChecking.isAgain = 0;
				        	listCameraChecking.add(tmpCamChecking);
				        	
				        	if (listCameraChecking.size() == 1)
				        	{
				        		handler.sendEmptyMessageDelayed(2023, 1600);
				        	}
			        	}
		        	}
		        	
		        	GetDevList(1);
				}
			}
		}
		
		
	}
	
	public void OnClickShare(View view){
		
		ValtaBexApplication.MyLog("mlog", "myu", "OnClickShare");

		// Sharing is offered only for a current device of type 0, and the device version is passed
		// along.
		if ((currentDeviceInfo != null) && (currentDeviceInfo.type == 0))
		{
			Intent intent = new Intent(AccountNewMainActivity.this, AccountCameraShareListActivity.class);
			
			Bundle tmpBundle = new Bundle();
			tmpBundle.putString("cameraID", currentDeviceInfo.id);
			tmpBundle.putString("account", account);
			tmpBundle.putString("password", password);
			tmpBundle.putString("deviceVersion", deviceVersion);
			
			intent.putExtras(tmpBundle);
			
			startActivity(intent);
			
		}
	}
	

}
