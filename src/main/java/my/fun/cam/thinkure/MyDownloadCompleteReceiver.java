/*
 * Reacts to the system download-complete broadcast by checking whether the finished download is
 * the one whose id is stored under savedDownloadIds in the DownloadIDS preferences. On a match it
 * queries DownloadManager, and if the download succeeded it clears the stored id and saves the
 * file's local path under downloadPath.
 */
package my.fun.cam.thinkure;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;

public class MyDownloadCompleteReceiver extends BroadcastReceiver
{
	  @Override
	  public void onReceive(Context context, Intent intent)
	  {
		    ValtaBexApplication.MyLog("e", "myu", "MyDownloadCompleteReceiver ononReceive" );
		    
				SharedPreferences downloadids = context.getSharedPreferences("DownloadIDS", 0);
				// 0 is returned when no id has been stored.
				long savedDownloadIds = downloadids.getLong("savedDownloadIds", 0);
				Bundle extras = intent.getExtras();
				DownloadManager.Query q = new DownloadManager.Query();
				Long downloaded_id = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
				// The Long unboxes for this comparison, and any other download id is ignored.
				if( savedDownloadIds == downloaded_id )
				{
				    q.setFilterById(downloaded_id);
				    
				    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				    Cursor c = manager.query(q);
				    if (c.moveToFirst())
				    {
					      String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					      String locationString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
					      
						  ValtaBexApplication.MyLog("e", "myu", "MyDownloadCompleteReceiver ononReceive DownloadManager " + locationString + " " + uriString);

					      //status 8 download ok, 16 fail
					    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
					    if (status == DownloadManager.STATUS_SUCCESSFUL) 
					    {
					      SharedPreferences settings = context.getSharedPreferences("DownloadIDS", 0);
					      SharedPreferences.Editor editor = settings.edit();
					      // -1 replaces the stored id, so a repeated broadcast for this download
					      // no longer matches.
					      editor.putLong("savedDownloadIds", -1);
					      editor.commit();
					      
					      settings = context.getApplicationContext().getSharedPreferences("downloadPath", 0);
						  editor = settings.edit();
						  
						  // The filesystem path from COLUMN_LOCAL_FILENAME is stored in the
						  // application-level downloadPath preferences, not the URI.
						  editor.putString("downloadPath", locationString);
						  editor.commit();
					      
					    }
				    }
				    c.close();
				}
	  }
}
