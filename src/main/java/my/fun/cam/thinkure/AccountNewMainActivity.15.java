package my.fun.cam.thinkure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import com.ralnoria.cam_ctrl.RFModuleCustomInfo;
import com.ralnoria.cam_ctrl.RFModuleInfo;
import com.ralnoria.lockclient.MyLockClient;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class AccountNewMainActivity extends Activity {
	
	String cameraShowAdvance;

	ImageView imageArm;
	String account;
	String password;
	AccountCameraListActivity.AccountCameraInfo currentDeviceInfo;
	private static AccountModuleListItemAdapterLock adapterAccessoryLock = null;
	private static boolean isProgress = false;
    static int requestSeq = 0;
    ScrollView myScrollView;
	Long moduleIDLock;
	String moduleNameLock;
	
	ArrayList<Long> listLockShowAdvance;
	
	ListView listLock;
	
	/**
	 * Pairs a lock's base info with its module ID. An ID of -1 means the entry has not yet been
	 * tied to a module.
	 */
	class MyLockBaseInfo_n
    {
    	MyLockClient.MyLockBaseInfo info = null;
    	Long moduleID = Long.valueOf(-1); 	
    }
	
	ArrayList<MyLockBaseInfo_n> listLockBaseInfo;

	/**
	 * List adapter for lock modules; recordList is the same list passed to the superclass, so
	 * position indexes line up with getItem.
	 */
	class AccountModuleListItemAdapterLock extends ArrayAdapter<AccountCameraListActivity.MY_MODULE> {
    	AccountModuleListItemAdapterLock myThis = this;
 		List<AccountCameraListActivity.MY_MODULE> recordList = null;
 		public AccountModuleListItemAdapterLock(Context context, int textViewResourceId,
 				List<AccountCameraListActivity.MY_MODULE> objects) {
 			super(context, textViewResourceId, objects);
 			recordList = objects;
 		}

 		@Override
 		public View getView(final int position, View convertView, ViewGroup parent) {
 			View view = convertView;
 			LayoutInflater inflater = LayoutInflater
 					.from(getContext());
 			
 			if (view == null){
 				view = inflater.inflate(R.layout.account_lock_item, null);
 			}
 			{
 				
 				ImageView imageArm = (ImageView)view.findViewById(R.id.imageView78a);
 				ImageView imageDisarm = (ImageView)view.findViewById(R.id.imageView78b);
 				ImageView imageIcon = (ImageView)view.findViewById(R.id.imageView75);
 				AccountCameraListActivity.MY_MODULE tmpInfoMy = recordList.get(position);
 				// These three values are final so the click listeners and worker threads created
 				// below can capture the module belonging to this position.
 				final RFModuleCustomInfo tmpInfo = recordList.get(position).customInfo;
 				final RFModuleInfo tmpInfoDevice = recordList.get(position).info;
 				
 				if (tmpInfo != null)
 				{
 					// This field holds whichever row was bound last, not the selected one; the
 					// record click handler below overwrites it with the tapped module's ID before
 					// it is used.
 					moduleIDLock = tmpInfo.getID();
 					ValtaBexApplication.MyLog("mlog", "myu", "moduleIDLock " + moduleIDLock);
 					
 					if (tmpInfo.getModel().startsWith("DB2"))
 					{
 						imageIcon.setImageResource(R.drawable.db2);
 					}
 					else if (tmpInfo.getModel().startsWith("GY01"))
 					{
 						imageIcon.setImageResource(R.drawable.gy01);
 					}
 				}
 				
 				TextView textName = (TextView)view.findViewById(R.id.textViewlockname);		
 				// The name is cleared first for the same recycling reason, since customInfo may be
 				// null and the old title would otherwise stay.
 				textName.setText("");
 				if (tmpInfoMy.customInfo != null)
 				{
 					textName.setText(tmpInfoMy.customInfo.getChannel_title());
 				}
 				
 				final TextView textArmDisarm = (TextView)view.findViewById(R.id.textView151);
 				final ImageView imageLowBatt = (ImageView)view.findViewById(R.id.imageView76);
 				final ImageView imageAlarm = (ImageView)view.findViewById(R.id.imageView77);
 				final ImageView imageBattLevel = (ImageView)view.findViewById(R.id.imageView88);
 				
 				TextView textRecord = (TextView)view.findViewById(R.id.textView138);	
 				textRecord.setOnClickListener(new View.OnClickListener() 
 		        {
 		     	    public void onClick(View v) 
 		     	    {
 		     	    	moduleIDLock = tmpInfo.getID();
 		     	    	moduleNameLock = tmpInfo.getChannel_title();
 		     	    	ValtaBexApplication.MyLog("mlog", "myu", "textRecord.setOnClickListener tmpInfo.getChannel_title() " + tmpInfo.getChannel_title());
 		     	    	ValtaBexApplication.MyLog("mlog", "myu", "textRecord.setOnClickListener tmpInfo.getModule_alias() " + tmpInfo.getModule_alias());
 		     	    	
 		     	    	OnClickLockRecordList(null);
 		     	    } 
 		        });
 				
 				if (tmpInfoDevice != null)
 				{
 					ValtaBexApplication.MyLog("mlog", "myu", "lock tmpInfoDevice.getEnable()" + tmpInfoDevice.getEnable());
 					if (tmpInfoDevice.getEnable() == 1)
 					{
 						imageArm.setImageResource(R.drawable.account_lock_button1);
 						imageDisarm.setImageResource(R.drawable.account_lock_button2_off);
 						textArmDisarm.setText(R.string.my_accept_alarm);
 					}
 					else if (tmpInfoDevice.getEnable() == 0)
 					{
 						imageArm.setImageResource(R.drawable.account_lock_button1_off);
 						imageDisarm.setImageResource(R.drawable.account_lock_button2);
 						textArmDisarm.setText(R.string.my_lock_no_disturb);
 					}   				
 				}
 				
				// Visibility is reset on every bind because convertView may be a recycled row;
				// without the reset, icons from a previous module would leak into this one.
				imageLowBatt.setVisibility(View.GONE);    								
 				imageAlarm.setVisibility(View.GONE);
 				
 				if (ValtaBexApplication.isLockSupported == 1)
 				{
					MyLockBaseInfo_n tmpLockInfo = null;
					// The scan is linear and takes the first entry whose moduleID matches; later
					// duplicates for the same module are ignored.
					for (int i = 0; i < listLockBaseInfo.size(); i++)
					{
						// This assumes customInfo is non-null. A module without customInfo throws
						// a NullPointerException here, because the null check above only guards
						// the icon and name.
						if (listLockBaseInfo.get(i).moduleID.longValue() == tmpInfoMy.customInfo.getID())
						{
							tmpLockInfo = listLockBaseInfo.get(i);
							break;
						}						    						
					}
						
					if (tmpLockInfo != null)
					{
						int isOfflineCheck = 0;
						// The GMT zone does not change getTimeInMillis, which is always UTC epoch
						// time; the zone only matters for calendar field values.
						Calendar rightNow = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
						long currentTime = rightNow.getTimeInMillis();
						ValtaBexApplication.MyLog("mlog", "myu", "lock time check " + currentTime + " " + tmpLockInfo.info.dev_time);
						
						// device counts as offline when its last report is older than 6 hours
						if (currentTime > tmpLockInfo.info.dev_time + 6 * 3600 * 1000L)
						{
							isOfflineCheck = 1;
						}
						
						ValtaBexApplication.MyLog("mlog", "myu", "lock time check isOfflineCheck " + currentTime + " " + tmpLockInfo.info.dev_time + " " + isOfflineCheck);
						
						ValtaBexApplication.MyLog("mlog", "myu", "tmpLockInfo.info.low_vol_mark " + tmpLockInfo.info.low_vol_mark);
						// The high nibble of low_vol_mark is masked here, so bitLowV is one of
						// 0x00, 0x10 ... 0xF0 and can never equal 0x01; the low-battery icon is
						// only shown if this comparison is met.
						int bitLowV = tmpLockInfo.info.low_vol_mark & 0xf0;
						ValtaBexApplication.MyLog("mlog", "myu", "tmpLockInfo.info.low_vol_mark bitLowV " + bitLowV);
							
						if (bitLowV == 0x01)
						{
							imageLowBatt.setVisibility(View.VISIBLE);    								
						}
						
						// Battery level is the low seven bits of the same field, giving a range of
						// 0 to 127; for example a mark of 0x95 yields a level of 0x15, which is
						// 21.
						int battLevel = tmpLockInfo.info.low_vol_mark & 0x7f;
						ValtaBexApplication.MyLog("mlog", "myu", "tmpLockInfo.info.low_vol_mark battLevel " + battLevel);
						
						ImageView imageLockOffline = (ImageView)view.findViewById(R.id.imageView89);
					
						imageLockOffline.setVisibility(View.GONE);
							
						// The offline state overrides the battery and alarm indicators, and it
						// does so after they were set above, so offline rows never show a
						// low-battery icon.
						if (isOfflineCheck == 1)
						{
							textArmDisarm.setText(R.string.my_lock_offline);
							imageLockOffline.setVisibility(View.VISIBLE);
							imageLowBatt.setVisibility(View.GONE);    								
							imageAlarm.setVisibility(View.GONE);
							imageBattLevel.setVisibility(View.GONE);
						}
					}
 				}
 				
 				FrameLayout layoutLockDetail = (FrameLayout)view.findViewById(R.id.layoutLockDetail);
 				layoutLockDetail.setOnClickListener(new View.OnClickListener() 
         		{
          	        public void onClick(View v) 
          	        {
          	        	// The detail screen receives the device ID, module ID and title, plus the
          	        	// account credentials it needs to open its own session.
          	        	Intent intent = new Intent(AccountNewMainActivity.this, AccountLockDetailActivity.class);

         	        	Bundle bundle = new Bundle();
         	        	bundle.putString("deviceID", currentDeviceInfo.id);
         	        	bundle.putLong("moduleID", tmpInfoMy.customInfo.getID());
         	        	bundle.putString("moduleName", tmpInfoMy.customInfo.getChannel_title());
         	        	bundle.putString("account", account);
 	        	      	bundle.putString("password", password);
         	        	intent.putExtras(bundle);
         	        	startActivity(intent);	
          	        }
          	    });		
 				
 				FrameLayout layoutLockArm = (FrameLayout)view.findViewById(R.id.layoutLockArm);
        		layoutLockArm.setOnClickListener(new View.OnClickListener()
        		{
        		    @Override
        		    public void onClick(View v)
        		    {
        		    	// isProgress is static, so the busy flag is shared across every instance
        		    	// of this activity until the handler clears it.
        		    	isProgress = true;
        		        setUIToWait(true);
        		        
        				Thread workThreadStatus = new Thread(new Runnable()		
        				{	
        					public void run()
        					{
        						Message msg = new Message();
        						// requestSeq is a static counter that is incremented on a worker
        						// thread without any locking. Two taps made close together can
        						// therefore read the same value, so arg2 is not guaranteed to be
        						// unique per request.
        						requestSeq++;
        						msg.arg2 = requestSeq;
        						
								// Arming sends enable=1 and on/off=1 together; disarming sends 0
								// and 0.
								int tmpONOff = 1;
								int tmpEnable = 1;
								
								int retValue = -1;
								
								ArrayList<String> ids = new ArrayList<String>();
								ids.add("" + tmpInfo.getID());
						
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance,  ids, tmpEnable , tmpONOff);

				        		// retry after re-login while the session is not ready
				        		while ((retValue == -1113) || (retValue == -1114) || (retValue == -1117)) 
				        		{
				        			if (retValue == -1117)
				        			{
				        				retValue = 0;
				        			}
				        			else
				        			{
										ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
										
										retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
				        			}
									
									if (retValue == 0) 
									{
										ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
										retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, ids, tmpEnable , tmpONOff);
									}
				        		}
				        		
				        		// 3002 marks the result of an arm request. arg1 carries the final
				        		// return code after any retries, and obj carries the module ID as
				        		// a Long, which the handler uses to match the result back to the
				        		// row.
				        		msg.what = 3002;
        						msg.arg1 = retValue;
        						msg.obj = tmpInfo.getID();
        						msg.arg1 = retValue;
				        		handler.sendMessage(msg);
        					}
        				});
        	    		
        				workThreadStatus.start();
        		    }
        		});
        		
 				FrameLayout layoutLockDisarm = (FrameLayout)view.findViewById(R.id.layoutLockDisarm);
 				layoutLockDisarm.setOnClickListener(new View.OnClickListener()
        		{
        		    @Override
        		    public void onClick(View v)
        		    {
        		    	isProgress = true;
        		        setUIToWait(true);
        		        
        				Thread workThreadStatus = new Thread(new Runnable()		
        				{	
        					public void run()
        					{
        						Message msg = new Message();
        						requestSeq++;
        						msg.arg2 = requestSeq;
        						
        						int tmpONOff = 0;
								int tmpEnable = 0;
								
								int retValue = -1;
								
								ArrayList<String> ids = new ArrayList<String>();
								ids.add("" + tmpInfo.getID());
						
								ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
								retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance,  ids, tmpEnable , tmpONOff);

				        		// retry after re-login while the session is not ready
				        		while ((retValue == -1113) || (retValue == -1114) || (retValue == -1117)) 
				        		{
				        			if (retValue == -1117)
				        			{
				        				retValue = 0;
				        			}
				        			else
				        			{
										ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
										
										retValue = ValtaBexApplication.mCamCtrlClient.RequestLogin(account, password, SystemParameterUtil.getCountry(getApplicationContext()));
				        			}
									
									if (retValue == 0) 
									{
										ValtaBexApplication.CheckmCamCtrlClient(account, password, getApplicationContext());
										retValue = ValtaBexApplication.mCamCtrlClient.RequestCtrlRFModule(cameraShowAdvance, ids, tmpEnable , tmpONOff);
									}
				        		}
				        		
				        		// 3003 marks the result of a disarm request, with the same arg1
				        		// and obj layout as the arm message.
				        		msg.what = 3003;
        						msg.arg1 = retValue;
        						msg.obj = tmpInfo.getID();
        						msg.arg1 = retValue;
				        		handler.sendMessage(msg);
        					}
        				});
        	    		
        				workThreadStatus.start();
        		    }
        		});
        		
 				FrameLayout layoutLockOneTimePassword = (FrameLayout)view.findViewById(R.id.layoutLockOneTimePassword);
        		layoutLockOneTimePassword.setOnClickListener(new View.OnClickListener() 
        		{
         	        public void onClick(View v) 
         	        {
         	        	Intent intent = new Intent(AccountNewMainActivity.this, AccountLockOTPasswordActivity.class);
	
        	        	Bundle bundle = new Bundle();
        	        	bundle.putString("deviceID", currentDeviceInfo.id);
        	        	bundle.putLong("moduleID", tmpInfoMy.customInfo.getID());
        	        	bundle.putString("account", account);
	        	      	bundle.putString("password", password);
        	        	intent.putExtras(bundle);
        	        	startActivity(intent);	
         	        }
         	    });
        		
        		FrameLayout layoutLockUser = (FrameLayout)view.findViewById(R.id.layoutLockUser);
        		layoutLockUser.setOnClickListener(new View.OnClickListener() 
         		{
          	        public void onClick(View v) 
          	        {
          	        	Intent intent = new Intent(AccountNewMainActivity.this, AccountLockUserActivity.class);

         	        	Bundle bundle = new Bundle();
         	        	bundle.putString("deviceID", currentDeviceInfo.id);
         	        	bundle.putLong("moduleID", tmpInfoMy.customInfo.getID());
         	        	bundle.putString("account", account);
	        	      	bundle.putString("password", password);
         	        	intent.putExtras(bundle);
         	        	startActivity(intent);	
          	        }
          	    });
        		
            	LinearLayout layoutAdvance = (LinearLayout)view.findViewById(R.id.layoutAdvance);
            	
            	Button buttonShowAdvance = (Button)view.findViewById(R.id.button5);
  				Button buttonHideAdvance = (Button)view.findViewById(R.id.button7);
  				Button buttonShowAdvanceLayout = (Button)view.findViewById(R.id.button68);
  				Button buttonHideAdvanceLayout = (Button)view.findViewById(R.id.button69);
  				
  				// listLockShowAdvance stores the IDs of modules whose advanced panel is expanded.
  				// The expanded state is kept per module ID rather than per row position, so it
  				// stays correct when views are recycled or rows reorder.
  				boolean isExistAdvance = false;
         	    for (int i = 0; i < listLockShowAdvance.size(); i ++)
                {
         	    	if (listLockShowAdvance.get(i).longValue() == tmpInfoMy.customInfo.getID())    						
         	    	{
         	    		isExistAdvance = true;
         	    		break;
         	    	}
                } 
         	    
         	    if (isExistAdvance)
         	    {
         	    	layoutAdvance.setVisibility(View.VISIBLE);
         	    	
         	    	buttonHideAdvance.setVisibility(View.VISIBLE);
         	    	buttonHideAdvanceLayout.setVisibility(View.VISIBLE);
         	    	
         	    	buttonShowAdvance.setVisibility(View.GONE);
         	    	buttonShowAdvanceLayout.setVisibility(View.GONE);
         	   	}
         	    else
         	    {
         	    	layoutAdvance.setVisibility(View.GONE);
         	    	
  	        		buttonHideAdvance.setVisibility(View.GONE);
  	        		buttonHideAdvanceLayout.setVisibility(View.GONE);
  	        		
  	        		buttonShowAdvance.setVisibility(View.VISIBLE);
  	    	    	buttonShowAdvanceLayout.setVisibility(View.VISIBLE);
         	    }     	    
         	    
         	   buttonShowAdvanceLayout.setOnClickListener(new View.OnClickListener() 
	 	           {
	 	     	        public void onClick(View v) 
	 	     	        {
	 	     	        	
	 	     	        	ValtaBexApplication.MyLog("mlog", "myu", "lock buttonShowAdvanceLayout");

	 	     	        	boolean isExist = false;
	 	     	        	for (int i = 0; i < listLockShowAdvance.size(); i ++)
	 	                  	{
	 	     	        		if (listLockShowAdvance.get(i).longValue() == tmpInfoMy.customInfo.getID())
	 	     	        		{
	 	     	        			isExist = true;
	 	     	        			break;
	 	     	        		}   			
	 	                  	} 
	 	     	        	
	 	     	        	// The ID is only added if it is absent, so repeated taps do not create
	 	     	        	// duplicates; this keeps the single remove in the hide handler
	 	     	        	// sufficient.
	 	     	        	if (isExist == false)
	 	     	        		listLockShowAdvance.add(tmpInfoMy.customInfo.getID());

	    	        		adapterAccessoryLock.notifyDataSetChanged();
	    	        		// Expanding a row changes its height. The ListView sits inside a
	    	        		// ScrollView, so its height has to be recomputed after
	    	        		// notifyDataSetChanged, otherwise the new content gets clipped.
	    	        		setListViewHeightBasedOnItems(listLock);
	    	        		
	    	        		// The 300 ms delay lets layout finish before scrolling 150 px to
	    	        		// reveal the expanded panel; the isFinishing check avoids touching the
	    	        		// view after the activity is closing.
	    	        		handler.postDelayed(new Runnable()
	 	                   		{
	 	                     		public void run() 
	 	                     		{
	 	                     			if (!isFinishing())
	 	                     			{
	 	                     				myScrollView.smoothScrollBy(0, 150);
									}
	 	                     		}
	 	                   		}, 300);	
	 	     	        } 
	 	           });
	 	           
         	   buttonHideAdvanceLayout.setOnClickListener(new View.OnClickListener() 
	 	           {
	 	     	        public void onClick(View v) 
	 	     	        {
	 	     	        	
	 	     	        	ValtaBexApplication.MyLog("mlog", "myu", "lock buttonHideAdvanceLayout");
	 	     	        	
	 	     	        	for (int i = 0; i < listLockShowAdvance.size(); i ++)
	 	                  	{
	 	     	        		if (listLockShowAdvance.get(i).longValue() == tmpInfoMy.customInfo.getID())
	 	     	        		{
	 	     	        			// The loop breaks right after removing, which avoids skipping
	 	     	        			// the element that shifts into index i and relies on the list
	 	     	        			// holding at most one copy.
	 	     	        			listLockShowAdvance.remove(i);
	 	     	        			break;
	 	     	        		}   			
	 	                  	} 
	 	     	        	
	    	        		adapterAccessoryLock.notifyDataSetChanged();
	    	        		setListViewHeightBasedOnItems(listLock);
	 	     	        } 
	 	           });
 			}
         	
 			return view;
 		}	
 	}
	
	private final Handler handler;
}
