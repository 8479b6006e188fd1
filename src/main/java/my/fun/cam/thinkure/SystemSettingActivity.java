/*
 * Settings screen that either closes at once, when a pending send-log flag is set, or shows three
 * preference rows: two open other settings screens and one runs an update check. The check turns
 * dotted version strings into integers and compares them. If the server's version is higher, it
 * queries the update server on a background thread, retrying through a name-server lookup when the
 * first query throws, and shows an update offer on the UI thread. Accepting starts UpdateService
 * and hands it a non-cancelable dialog through static fields. onStart and onPause clear and post
 * the app's background notification.
 */
package my.fun.cam.thinkure;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.ralnoria.provice_center.UserClientServerCollection;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemSettingActivity extends PreferenceActivity
{
	/**
	 * The activity itself; the worker thread and the accept handler use it as the Context, and
	 * UpdateService gets it through a static field.
	 */
	private Context mContext = this;
	/**
	 * Written by the worker thread from the chosen server entry and read later by the accept
	 * handler when it builds the UpdateService intent.
	 */
	String autoSeq = "";
	String savepath = "";
	private ValtaBexApplication mValtaBexApplication;
	private NotificationManager mNotificationManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ValtaBexApplication.MyLog("e","myu","handleUncaughtException onCreate xxx"+SystemParameterUtil.getSendLog(getApplicationContext()));
		// A flag value of 1 is reset to 0 and the screen finishes without building its rows; any
		// other value builds the screen.
		if(SystemParameterUtil.getSendLog(getApplicationContext()) == 1){
			ValtaBexApplication.MyLog("e","myu","handleUncaughtException xxx set to 0");
			SystemParameterUtil.setSendLog(getApplicationContext(),0);
			finish();
		}
		else{
		
		addPreferencesFromResource(R.xml.system_setting);
		findViewById(android.R.id.list).setBackgroundColor(0xFFCCCCCC);

		// These keys must exist in R.xml.system_setting; a missing key makes findPreference return
		// null and the next call throw.
		Preference warning = (Preference) findPreference("warning");
		warning.setLayoutResource(R.layout.setting_alarm);
		
		Preference serverIP = (Preference) findPreference("server");
		serverIP.setLayoutResource(R.layout.setting_server_ip);
		
		Preference version_update = (Preference) findPreference("version_update");
		version_update.setLayoutResource(R.layout.version_update);
		
		warning.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {  
		    @Override  
		    public boolean onPreferenceClick(Preference preference) {  
		    	Intent mIntent = new Intent(SystemSettingActivity.this,
						WarningSettingActivity.class);
		    	SystemSettingActivity.this.startActivity(mIntent);
		        // Returning false leaves the default click handling in place, while the version
		        // row returns true to mark the click as handled.
		        return false;  
		    }    
		});
		
		serverIP.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {  
		    @Override  
		    public boolean onPreferenceClick(Preference preference) {  
		    	Intent mIntent = new Intent(SystemSettingActivity.this,
		    			ServerSettingActivity.class);
		    	SystemSettingActivity.this.startActivity(mIntent);
		        return false;  
		    }    
		});
		
		version_update.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {  
		    @Override  
		    public boolean onPreferenceClick(Preference preference) {  
		    	ValtaBexApplication.MyLog("e","myu","checkVersion");
		    	SystemSettingActivity.this.checkVersion();
		        return true;  
		    }    
		});

		Preference tmpP = findPreference("system_setting");
		ValtaBexApplication.MyLog("e","myu","Preference: "+tmpP);
		}
	}

	public void checkVersion()
	{
		// Must be set before getServerversionMessage runs, because that method reads
		// serverVersionName from this field.
		mValtaBexApplication = (ValtaBexApplication) getApplication();
		try
		{
			ValtaBexApplication.MyLog("i","","Orin-----localVersionname-----"+mValtaBexApplication.localVersionName + "---serverVersionname---" + mValtaBexApplication.serverVersionName);
			/* 二、比较本地版本号和服务器版本号，并弹出提示更新对话框 */
			if (splitVersionString(mValtaBexApplication.localVersionName) < splitVersionString(mValtaBexApplication.serverVersionName))
			{
				// the server is asked off the UI thread; the offer is shown back on it
				new Thread() {
					public void run() {
						try {
				// Network calls run off the UI thread; a null result means the query threw, not
				// that the server had no update.
				List<Map<String, String>> list = getServerversionMessage(SystemParameterUtil.getUpdateServerIP(mContext));
				if(list == null)
				{
					UserClientServerCollection set = new UserClientServerCollection();
					// A return of 0 means the collection was filled; the new update URL is saved
					// so later checks query it first.
					int retTmp = AccountLoginActivity.GetServerCollection(SystemParameterUtil.getNameServerAddress(getApplicationContext()),set);
					if(retTmp == 0)
					{
						SystemParameterUtil.setUpdateServerIP(mContext, set.getmSoftUpdateServer().getServerUrl());
						list = getServerversionMessage(set.getmSoftUpdateServer().getServerUrl());
					}
				}
				String updateversion = "";
				String updatedes = "";
				// An empty list, as returned for a non-200 reply, ends the check with neither
				// dialog nor toast.
				if (list != null && list.size() > 0)
				{
					// Each pass overwrites the four values, so the last map wins;
					// getServerversionMessage returns at most one map.
					for (int i = 0; i < list.size(); i++)
					{
						updateversion = (String) list.get(i).get("updateVersion");
						updatedes = (String) list.get(i).get("updateDescribe");
						autoSeq = (String) list.get(i).get("autoSeq");
						savepath = (String) list.get(i).get("savePath");
					}
					final AlertDialog.Builder alert = new AlertDialog.Builder(SystemSettingActivity.this);
					alert.setTitle(getText(R.string.software_innovation));
					alert.setMessage(getText(R.string.new_version) + "\n" + getText(R.string.version_name) + updateversion + "\n" + getText(R.string.version_des) + updatedes + "\n" + getText(R.string.sure_to_innovation));
					alert.setPositiveButton(getText(R.string.innovation), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							Intent updateIntent = new Intent(SystemSettingActivity.this, UpdateService.class);						
							updateIntent.putExtra("app_name",getResources().getString(R.string.app_name));
							updateIntent.putExtra("autoSeq", autoSeq);
							updateIntent.putExtra("savePath", savepath);
							startService(updateIntent);

							AlertDialog.Builder mBuilder = new AlertDialog.Builder(
									SystemSettingActivity.this.mContext).setTitle(R.string.software_innovation).setMessage(R.string.msg_no_exit_while_download).setCancelable(false);		
	 						mBuilder.setIcon(R.drawable.icon_hint);
	 						AlertDialog alertDialogDownloading = mBuilder.create();
	 						///通过service 更新需要依赖alertdialog
	 						UpdateService.mContext = SystemSettingActivity.this.mContext;
	 						UpdateService.alertDialogDownloading = alertDialogDownloading;
	 						alertDialogDownloading.show();
						}
					}).setNegativeButton(getText(R.string.cancle_innovation), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					// The builder is made on the worker thread but the dialog is shown on the UI
					// thread, and not at all if the activity is already finishing.
					runOnUiThread(new Runnable() {
						public void run() {
							if (!isFinishing()) {
								alert.create().show();
							}
						}
					});
				}
						} catch (Exception e) {
						}
					}
				}.start();
			}
			else
			{
				Toast.makeText(this, getText(R.string.the_latest_version).toString(), Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
		}
	}
	// 从服务器取出版本号
	public List<Map<String,String>> getServerversionMessage(String serverIP)
	{
		
		// Only the host comes from the caller; the port and path are fixed.
		String url_path = "http://" + serverIP + ":8080/SoftUpdate/MobileSoftwareVersionQueryAction.action";
		ValtaBexApplication.MyLog("e","myu","getServerversionMessage url_path"+url_path);
		Map<String, String> map = new HashMap<String, String>();
		List<Map<String,String>> messageList = new ArrayList<Map<String,String>>();
		map.put("osid","android");
		map.put("downloadcount","-1");
		// The version sent is the server version name kept by the application, not the local one.
		map.put("versionid", mValtaBexApplication.serverVersionName);
		map.put("vendorid","AlarmSecur");
		map.put("baseversionid","AlarmPanel"); 
		try
		{
			URL url = new URL(url_path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// A 3000 ms limit applies to connecting only.
			conn.setConnectTimeout(3000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setDefaultUseCaches(false);
			conn.setUseCaches(false);
			StringBuffer mstringBuffer = new StringBuffer();
			for (Map.Entry<String, String> entry: map.entrySet())
			{
				// Builds key=value& pairs with UTF-8 encoded values; HashMap iteration means the
				// pair order is unspecified.
				mstringBuffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "utf-8")).append("&");
			}
			// Removes the trailing '&'; the map always holds five entries, so one is present.
			mstringBuffer.deleteCharAt(mstringBuffer.length() - 1);
			ValtaBexApplication.MyLog("i","","Orin----mstringBuffer----" + mstringBuffer);
			byte [] mdata = mstringBuffer.toString().getBytes();
			ValtaBexApplication.MyLog("i","","Orin-----mdata----" +mdata.length);
			
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(mdata.length));
			OutputStream out = conn.getOutputStream();
			out.write(mdata);
			 // getResponseCode sends the written body and waits for the reply status.
			 int  mresponseCode = conn.getResponseCode();
			 ValtaBexApplication.MyLog("i","","Orin----mresponseCode----" +mresponseCode);
			 // Any other status skips parsing and returns the empty list at the end of the method.
			 if(mresponseCode==200) 
			 {
			 InputStream  mis = conn.getInputStream();
			 ValtaBexApplication.MyLog("i","","Orin-----mis---" +mis);
			 ByteArrayOutputStream bos=new ByteArrayOutputStream();
			 byte []  buffer = new byte[1024];
			 int  len=0;
			 while((len=mis.read(buffer))!=-1)
			 {
				 bos.write(buffer, 0, len);	  
			 }
			 mis.close();
			 bos.close();
			 String mresult = new String(bos.toByteArray());
			ValtaBexApplication.MyLog("i","","Orin-----mresult---" +mresult);
			 //提取信息
			 JSONObject jsonobject = new JSONObject(mresult);
			 JSONArray jsonarray = jsonobject.getJSONArray("list");
			 ValtaBexApplication.MyLog("i","","Orin-----jsonarraylenth---" +jsonarray.length());
			
			 // One map is reused for every array element, so each element overwrites the last; an
			 // array of two entries yields one map holding the second's values, and an empty array
			 // yields one empty map.
			 Map<String,String>mmap = new HashMap<String,String>();
			 for(int i=0;i<jsonarray.length();i++)
			 {
				 JSONObject  jsonObject = (JSONObject)jsonarray.opt(i);
				// getString throws when a key is absent, which sends control to the catch and
				// makes the method return null.
				String autoSeq = jsonObject.getString("autoSeq");
				String savePath = jsonObject.getString("savePath");
				String updateDescribe = jsonObject.getString("updateDescribe");
				String updateVersion = jsonObject.getString("updateVersion");
				ValtaBexApplication.MyLog("i","","Orin----autoSeq----" +autoSeq +"----" +savePath+"-----"+updateDescribe+"----"+updateVersion);
				mmap.put("autoSeq", autoSeq);
				mmap.put("savePath",savePath);
				mmap.put("updateDescribe", updateDescribe); 
				mmap.put("updateVersion",updateVersion);
			  } 
			 messageList.add(mmap);
			 return  messageList;
			 }
		}
		catch (Exception e)
		{
			// Every exception, from URL, stream or JSON, maps to null, which triggers the
			// name-server retry in checkVersion.
			e.printStackTrace();
			return null;
		}
		 return messageList;
	}

	@Override
    public void onStart() {
        // Clear the notification
        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the app's notification, posted by its fixed id, whenever this screen becomes
        // visible again.
        mNotificationManager.cancel(22222);
        super.onStart();
    }
    
    @Override
    public void onPause() {
        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        final ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        
        // Reads the top activity of the most recent task; the notification is posted only when
        // that activity is not one the application recognises as its own.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        if (!ValtaBexApplication.isSystemActivtiy(cn)) {
            Notification notification = new Notification(R.drawable.icon72,
                    getText(R.string.app_name), System.currentTimeMillis());
            notification.defaults = Notification.DEFAULT_SOUND;
            
            // The launcher-style intent opens AccountLoginActivity in a new task when the
            // notification is tapped.
            Intent NotifyIntent = new Intent(Intent.ACTION_MAIN);
            NotifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            if("RalnoRia".equals("AlarmSecur") || "RalnoRia".equals("CloudAlarmCam")) {
                NotifyIntent.setClass(this.getApplicationContext(), AccountLoginActivity.class);
            } else {
                NotifyIntent.setClass(this.getApplicationContext(), AccountLoginActivity.class);
            }
            NotifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Request code 0 with FLAG_IMMUTABLE; the intent cannot be altered by whoever fires
            // it.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, NotifyIntent, PendingIntent.FLAG_IMMUTABLE);
            ValtaBexApplication.notifyInBackground(notification, pendingIntent);
        }

        super.onPause();
    }
 // 将服务器得到的版本号转换为整型
	public int splitVersionString(String str)
	{
		// A null string yields 0.
		int result = 0;
		if (str != null)
		{
			String names[] = str.split("\\.");
			for (int i = 0; i < names.length; i++)
			{
				ValtaBexApplication.MyLog("i","","Orin-----names---" + names[i]);
				// A part that is not an integer throws NumberFormatException, which the
				// surrounding try in checkVersion catches.
				result += Integer.parseInt(names[i]);
				// Shifts by 1000 between parts; "2.10" gives 2 * 1000 + 10 = 2010, and "1.2.3"
				// gives 1002003.
				if (i < names.length - 1) result *= 1000;
			}
			ValtaBexApplication.MyLog("i","","Orin----resultnames---"+result);
		}
		return result;
	}
}
