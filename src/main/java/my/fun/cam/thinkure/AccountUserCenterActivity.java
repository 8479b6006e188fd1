/*
 * Builds the account's user center screen: the header shows the account name, and onCreate fills a
 * list of menu rows whose adapter maps each row position to a screen to open on click. Account and
 * password arrive as intent extras and are passed on to the info, change-password and cross-alarm
 * screens. Logout is reported to the caller as result 9999 followed by finish. That happens from
 * the logout row's button, or when the change-password or settings screen returns its logout code.
 * A static flag decides whether an alarm-service row is inserted, which shifts the positions of
 * the rows after it.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.androidalarmtarget_account.NotificationActivity;

import java.util.ArrayList;
import java.util.List;

public class AccountUserCenterActivity extends Activity {

	String account="";
	String password="";
	/**
	 * Static, so it is shared by every instance of this activity. The wait dialog's Back handler
	 * increments it.
	 */
	static int requestSeq=0;
	private ProgressDialog progressDialog=null;
	/**
	 * Copied once, when the class is initialized. A later change to the application field is not
	 * seen here. With 0 the cross-alarm row sits at index 5, help at 6 and logout at 7. With 1 the
	 * cross-alarm row is absent, help is at 5 and logout at 6.
	 */
	static int isHideAlarmCenter=ValtaBexApplication.isHideAlarmCenter;
	/**
	 * onResume reopens the wait dialog while this is true.
	 */
	private static boolean isProgress=false;
	
	/**
	 * With true, any dialog still showing is dismissed before a new one replaces the reference, so
	 * only the latest dialog is tracked. The new dialog's content is a single ProgressBar. With
	 * false the current dialog is dismissed, but the field keeps its reference.
	 */
	private void setUIToWait(boolean wait)
	{
		ValtaBexApplication.MyLog("e", "myu","setUIToWait: "+wait+" "+progressDialog);
	    if(wait)
	    {
	    	if(progressDialog!=null)
	    		progressDialog.dismiss();

	    	//show
	    	LinearLayout tmpLayout = new LinearLayout(this);    	
	    	tmpLayout.setOrientation(LinearLayout.VERTICAL);
	    	tmpLayout.addView(new ProgressBar(this));
	    	progressDialog = ProgressDialog.show(this, null, null);
	    	progressDialog.setContentView(tmpLayout);    	
	    	progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
					boolean tmpbFlg=false;
	            // The repeat-count test makes a held Back key cancel only once. Returning true
	            // consumes the key, so the dialog's own Back handling does not also run.
	            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
	        		ValtaBexApplication.MyLog("e", "myu","Cancel Request "+requestSeq);
	        		requestSeq++;
	        		progressDialog.dismiss();
	        		
	        		tmpbFlg=true;
	            }
	            return tmpbFlg;
			}    		
	    	});
	    }	
	    else
	    {	
	    	if(progressDialog!=null)
	    		progressDialog.dismiss();
	    }

	}

	protected void onPause() {
		super.onPause();
		
		// The dialog is closed while the activity is paused. onResume reopens it based on
		// isProgress.
		setUIToWait(false);
	}
	
	public void onResume(){
		super.onResume();
		
		if(isProgress)
		{
			setUIToWait(true);
		}
	}

	
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));

		// A stored send-log value of 1 is reset to 0 and the activity finishes without building
		// any UI. The next launch then opens normally. For example, value 1 finishes now, and the
		// following launch reads 0 and shows the screen.
		if(SystemParameterUtil.getSendLog(getApplicationContext())==1)
		{
			ValtaBexApplication.MyLog("e", "myu", "handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(), 0);
			finish();
		}
		else
		{
	        // The title feature must be requested before setContentView, or Android throws.
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			setContentView(R.layout.account_user_center);  
			
			// The launching intent must carry extras holding "account" and "password". There is no
			// null check on the bundle.
			Bundle bundle = this.getIntent().getExtras(); 
			account = bundle.getString("account");
			password = bundle.getString("password");
			
			TextView textUserID = (TextView)findViewById(R.id.textView115);
			TextView textUsername = (TextView)findViewById(R.id.textView114);
			// When isValidPhoneNumber accepts the account, a "+" is prefixed to it in both header
			// views.
			if(AccountRegisterActivity.isValidPhoneNumber(account)==true)
			{
				textUserID.setText("+"+account);
				textUsername.setText("+"+account);
			}
			else
			{	textUserID.setText(account);
				textUsername.setText(account);
			}
			
			// The order here fixes the row positions that getView and the click handler test: 0
			// info, 1 change password, 2 alarms, 3 snapshots, 4 settings, then the optional
			// cross-alarm row, help and logout.
			List<String> tmpList=new ArrayList<String>();
			tmpList.add(getString(R.string.my_account_info));
			tmpList.add(getString(R.string.my_change_password));
			tmpList.add(getString(R.string.myalarm));
			tmpList.add(getString(R.string.snapshot_view));
			tmpList.add(getString(R.string.my_system_setting));
			if(isHideAlarmCenter==0)
				tmpList.add(getString(R.string.my_cross_alarm_service));
			tmpList.add(getString(R.string.my_usage_help));
			tmpList.add(getString(R.string.my_logout));

			AccountUserCenterListItemAdapter adapter=
					new AccountUserCenterListItemAdapter(AccountUserCenterActivity.this, R.layout.account_user_center_item, tmpList);		
			ListView listView = (ListView)findViewById(R.id.listView1);
				
			listView.setAdapter(adapter);	        	
		}
    }
    
	public void OnClickBack(View view){
		finish();
	}

    /**
     * The two result checks are separate ifs, but they test different request codes, so at most
     * one matches. Code 444 comes from the change-password screen and 1 from the settings screen.
     * Either one clears auto-login and passes 9999 up to the caller.
     */
    protected void onActivityResult (int requestCode, int resultCode, Intent data){
		
		ValtaBexApplication.MyLog("e", "myu", "onActivityResult "+requestCode+" "+resultCode);
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode==444 && resultCode==44444)
		{
			SystemParameterUtil.setAutoLogin(getApplicationContext(),false);	
			ValtaBexApplication.MyLog("e", "myu", "RequestLogout 44444");
			setResult(9999);
			AccountUserCenterActivity.this.finish();
		}
		
		if(requestCode==1 && resultCode==77777)
		{
			SystemParameterUtil.setAutoLogin(getApplicationContext(),false);	
			ValtaBexApplication.MyLog("e", "myu", "RequestLogout");
			setResult(9999);
			AccountUserCenterActivity.this.finish();
		}
		
	}
	
	class AccountUserCenterListItemAdapter extends ArrayAdapter<String>{
		/**
		 * Kept so getView can read each row's label by position.
		 */
		List<String> tmpList=null;

		public AccountUserCenterListItemAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
			tmpList=objects;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
				
			LayoutInflater inflater= LayoutInflater.from(getContext());
			// Row views are recycled. Every visibility, layout param and listener below is
			// therefore reset for each call, so a reused view does not keep another row's hidden
			// or logout state.
			if(convertView==null){
				convertView= inflater.inflate(R.layout.account_user_center_item, null);
			}
			
			final ImageView  imageIconNext = (ImageView) convertView.findViewById(R.id.imageView1);	
			final ImageView  imageView1 = (ImageView) convertView.findViewById(R.id.imageView2);	
			final ImageView  imageView2 = (ImageView) convertView.findViewById(R.id.imageView3);	
			
			//default visible
			convertView.setVisibility(View.VISIBLE);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			//default click function
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ValtaBexApplication.MyLog("e", "myu","setOnClickListener YYY : "+position);
					
					if(position==0)
					{
						Intent intent = new Intent(AccountUserCenterActivity.this, AccountUserInfoActivity.class);
			    		Bundle bundle = new Bundle();
			    		bundle.putString("account", account);
			    		bundle.putString("password", password);
			    		intent.putExtras(bundle);
			    		startActivity(intent);
					}
					else if(position==1)
					{
						Intent intent = new Intent(AccountUserCenterActivity.this, AccountChangePasswordActivity.class);
			    		Bundle bundle = new Bundle();
			    		bundle.putString("account", account);
			    		bundle.putString("password", password);
			    		intent.putExtras(bundle);
			    		// Request code 444 ties this launch to the 44444 logout check in
			    		// onActivityResult.
			    		startActivityForResult(intent, 444);
					}
					else if(position==2)
					{
			    		startActivity(new Intent(AccountUserCenterActivity.this, NotificationActivity.class));
					}
					else if(position==4)
					{
			    		// Request code 1 ties this launch to the 77777 logout check in
			    		// onActivityResult.
			    		startActivityForResult(new Intent(AccountUserCenterActivity.this, AccountSettingActivity.class), 1);
					}
					else if(isHideAlarmCenter==0 && position==5)
					{
						Intent intent = new Intent(AccountUserCenterActivity.this, AccountCrossAlarmServiceActivity.class);
			    		Bundle bundle = new Bundle();
			    		bundle.putString("account", account);
			    		bundle.putString("password", password);
			    		intent.putExtras(bundle);
			    		startActivity(intent);
					}
					else if((isHideAlarmCenter==0 && position==6) || (isHideAlarmCenter==1 && position==5))
					{
			    		startActivity(new Intent(AccountUserCenterActivity.this, AccountHelpActivity.class));
					}
					else if(position==3)
					{
			    		Intent intent = new Intent(AccountUserCenterActivity.this, SnapGridViewActivity.class);
			    		Bundle bundle = new Bundle();
			    		// The snapshot folder is under the storage path that ValtaBexApplication
			    		// reports, in "/thinkure_/snap".
			    		bundle.putString("dir", ValtaBexApplication.getSDcardPath()+"/thinkure_/snap");	    		
			    		intent.putExtras(bundle);
			    		startActivity(intent);
					}

					
				}
			});

			//default
			String item = tmpList.get(position);
			TextView text = (TextView)convertView.findViewById(R.id.textView1);
			TextView text2 = (TextView)convertView.findViewById(R.id.textView2);
			TextView view = (TextView)convertView.findViewById(R.id.textView3);

			text.setText(tmpList.get(position));
				
			Button buttonLogout = (Button)convertView.findViewById(R.id.button2);
			buttonLogout.setVisibility(View.GONE);
			
			text.setVisibility(View.VISIBLE);
			imageIconNext.setVisibility(View.VISIBLE);	
			
			imageView1.setVisibility(View.GONE);	
			imageView2.setVisibility(View.GONE);	
			text2.setVisibility(View.GONE);

				
			// Rows 0 and 2 are collapsed to a gone, 1-pixel-high view instead of being removed
			// from the list. This keeps the later rows' positions matching the click mapping. Row
			// 0 still gets its account text, with "+" for phone numbers.
			if(position==0)
			{
				if(AccountRegisterActivity.isValidPhoneNumber(account)==true)
				{
					text.setText("+"+account);
				}
				else
				{
					text.setText(account);
				}
				convertView.setVisibility(View.GONE);
				convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 1));
			}
			else if(position==1)
			{
				// imageView2 is hidden by the reset above, so these icon choices stay invisible
				// unless something else shows that view.
				imageView2.setImageResource(R.drawable.account_user_center_2);
			}
			else if(position==2)
			{
				convertView.setVisibility(View.GONE);
				convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 1));
				
				imageView2.setImageResource(R.drawable.account_user_center_3);
			}
			else if(position==4)
			{
				imageView2.setImageResource(R.drawable.account_menu_setting);	
			}
			else if(isHideAlarmCenter==0 && position==5)
			{
				imageView2.setImageResource(R.drawable.account_menu_cross_alarm_service);	
			}
			else if((isHideAlarmCenter==0 && position==6) || (isHideAlarmCenter==1 && position==5))
			{
				imageView2.setImageResource(R.drawable.account_menu_help);	
			}
			else if(position==3)
			{
				imageView2.setImageResource(R.drawable.account_menu_snap);	
			}

			
			// The last row holds the logout button in place of the label and arrow. Its index is 7
			// or 6, depending on the cross-alarm flag.
			if((isHideAlarmCenter==0 && position==7) || (isHideAlarmCenter==1 && position==6))
			{
				text.setVisibility(View.GONE);
				imageIconNext.setVisibility(View.GONE);	
				
				buttonLogout.setVisibility(View.VISIBLE);
				buttonLogout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0) {
						
						// Logout clears auto-login and empties the application's currentAccount
						// before returning 9999. The other two logout paths in onActivityResult do
						// not clear currentAccount.
						SystemParameterUtil.setAutoLogin(getApplicationContext(),false);	
						
						ValtaBexApplication.MyLog("e", "myu", "RequestLogout");
						
						ValtaBexApplication.currentAccount = "";
						ValtaBexApplication.MyLog("mlog", "myu", "ValtaBexApplication.currentAccount clear "+ValtaBexApplication.currentAccount);
						
						//setResult
						setResult(9999);
						AccountUserCenterActivity.this.finish();
					}
				});
			}
			
			return convertView;
		}
	}

	/**
	 * Opens the same info screen as row 0, with the same account and password extras.
	 */
	public void OnClickUser(View view){
		Intent intent = new Intent(AccountUserCenterActivity.this, AccountUserInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("account", account);
		bundle.putString("password", password);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Uses the same snapshot folder path as row 3.
	 */
	public void OnClickSnap(View view){
		Intent intent = new Intent(AccountUserCenterActivity.this, SnapGridViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("dir", ValtaBexApplication.getSDcardPath()+"/thinkure_/snap");	    		
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Opens the same notification screen as row 2, which is collapsed in the list.
	 */
	public void OnClickAlarm(View view){
		startActivity(new Intent(AccountUserCenterActivity.this, NotificationActivity.class));
	}
	
}
