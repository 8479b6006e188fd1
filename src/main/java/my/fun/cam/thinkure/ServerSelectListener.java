/*
 * Confirm-button listener for server selection. It closes its dialog, stores the name server for
 * the activity's mywhichserver, and fetches the server list on a worker thread. On success the
 * list's URLs are persisted and the activity continues with createStart2, which requests the
 * validation picture. On failure an error dialog shows the ERROR_CODE text. The activity's static
 * isProgress flag and its wait dialog are driven here the same way as in the activity's own
 * Handler.
 */
package my.fun.cam.thinkure;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralnoria.provice_center.UserClientServerCollection;
import com.ralnoria.usersysclient.ERROR_CODE;

class ServerSelectListener implements
		OnClickListener {
	final AccountRegisterActivity act;
	final Dialog dialogView;

	ServerSelectListener(AccountRegisterActivity aThis,
			Dialog dialogView1) {
		act = aThis;
		dialogView = dialogView1;
	}

	@Override
	public void onClick(View v) {
		dialogView.dismiss();
		// Indexes 0 to 4 each store a name server address and the index. Any other value, such as
		// the initial -1, changes nothing, and the fetch then uses whatever address is already
		// stored.
		if (act.mywhichserver == 0) {
			ValtaBexApplication.serverAddress = "nameserver-a.example";
			SystemParameterUtil.setServerIndex(act.getApplicationContext(), act.mywhichserver);
			SystemParameterUtil.SetNameServerAddress(act.getApplicationContext(), ValtaBexApplication.serverAddress);
		}
		else if (act.mywhichserver == 1){
			ValtaBexApplication.serverAddress = "nameserver-b.example";
			SystemParameterUtil.setServerIndex(act.getApplicationContext(), act.mywhichserver);
			SystemParameterUtil.SetNameServerAddress(act.getApplicationContext(), ValtaBexApplication.serverAddress);
		}  
		else if (act.mywhichserver == 2){
			ValtaBexApplication.serverAddress = "nameserver-c.example";
			SystemParameterUtil.setServerIndex(act.getApplicationContext(), act.mywhichserver);
			SystemParameterUtil.SetNameServerAddress(act.getApplicationContext(), ValtaBexApplication.serverAddress);
		}
		else if (act.mywhichserver == 3){
			ValtaBexApplication.serverAddress = "nameserver-d.example";
			SystemParameterUtil.setServerIndex(act.getApplicationContext(), act.mywhichserver);
			SystemParameterUtil.SetNameServerAddress(act.getApplicationContext(), ValtaBexApplication.serverAddress);
		}
		else if (act.mywhichserver == 4){
			ValtaBexApplication.serverAddress = "nameserver-e.example";
			SystemParameterUtil.setServerIndex(act.getApplicationContext(), act.mywhichserver);
			SystemParameterUtil.SetNameServerAddress(act.getApplicationContext(), ValtaBexApplication.serverAddress);
		}
		
		act.isProgress = true;
		act.setUIToWait(true);
		// Unlike the Handler path, no request sequence is captured here, so a Back press during
		// the fetch does not stop createStart2 from running.
		Thread workThread = new Thread(new Runnable() {					
			@Override
			public void run() {
				UserClientServerCollection set = new UserClientServerCollection();
				// A return code of 0 means the collection was filled. Every URL is saved before
				// the UI continues, so a client built later by RequestCode reads the new account
				// servers.
				int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(act.getApplicationContext()), set);					
				if (retTmp == 0) {
					ValtaBexApplication.MyLog("e", "myu", "server setting update server list");
					SystemParameterUtil.setPushServerIP(act.getApplicationContext(), set.getmAlarmPushServer().getmMasterServerUrl());
					SystemParameterUtil.setPushServerIP2(act.getApplicationContext(), set.getmAlarmPushServer().getmBackupServerUrl());			
					SystemParameterUtil.setUpdateServerIP(act.getApplicationContext(), set.getmSoftUpdateServer().getServerUrl());
					
					SystemParameterUtil.setCloudServerIP(act.getApplicationContext(), set.getUserSysServer().getServerUrl());
					SystemParameterUtil.setAccountServerIP(act.getApplicationContext(), set.getUserSysServer().getServerUrl());
					SystemParameterUtil.setAccountServerIP2(act.getApplicationContext(), set.getmUserSysServer2().getServerUrl());
					
					SystemParameterUtil.setTurnServerIP(act.getApplicationContext(), set.getmTurnServer()[0], set.getmTurnServer()[1]);
					SystemParameterUtil.setP2PPlatformIP(act.getApplicationContext(), set.getmP2PPlatformEntry());
					
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {	
							act.isProgress = false;
							act.setUIToWait(false);
							dialogView.dismiss();
							act.createStart2();
						}
					});
				}
				else{
					// Copied into a final local so the UI runnable below can read it.
					final int retTmp1 = retTmp;
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {	
							act.isProgress = false;
							act.setUIToWait(false);
							// This local dialog shadows the field; its button only dismisses it,
							// leaving the activity open.
							final Dialog dialogView = new Dialog(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);	
							dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);	
							dialogView.setContentView(R.layout.account_dialog);			
							dialogView.setCancelable(false);
						
							TextView textView = (TextView)dialogView.findViewById(R.id.textView2);
						
							Button buttonCancel = (Button)dialogView.findViewById(R.id.button1);
							buttonCancel.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v)
								{	
									dialogView.dismiss();
								}
							});						
							textView.setText(""+ERROR_CODE.CodeMessage(retTmp1));
							dialogView.show();
						}
					});
				}
			}							
		});
		workThread.start();	
	}
}
