/*
 * Activity that captures the device log, with a crash message, into a file on external storage.
 * When the operations client exists, it reports the crash and uploads a zipped copy of that file
 * on a background thread. onCreate must read the logException extra first, because
 * extractLogToFile writes it into the file header. fullName holds the log path that the upload
 * thread and the email helper share; it is null when capture failed.
 */
package my.fun.cam.thinkure;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ralnoria.operation_sys_client.TerminalCrashInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SendLog extends Activity implements View.OnClickListener {
	String fullName = null;
	public String logException = "";


	/**
	 * Returns the default locale as language_COUNTRY, for example en_US; onCreate calls it but
	 * ignores the result.
	 */
	public String getLocalLanguage() {

		Locale mLocale = Locale.getDefault();

		ValtaBexApplication.MyLog("i", "", "xxTester-----------mLocale.toString():---"+ mLocale.toString());

		return mLocale.toString();
	}
	

	/**
	 * Writes a zip holding inFile as a single entry, named after the part following the last
	 * slash, copying 2048 bytes at a time. Any exception is only printed, which can leave the zip
	 * absent or partial.
	 */
	public void zip(String inFile, String zipFile) {
		final int BUFFER = 2048;
		String _inFile = inFile;
		String _zipFile = zipFile;
		
		try {
			BufferedInputStream origin = null;
			FileOutputStream dest = new FileOutputStream(_zipFile);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
			
			byte data[] = new byte[BUFFER];

	        FileInputStream fi = new FileInputStream(_inFile);
	        origin = new BufferedInputStream(fi, BUFFER);
	        ZipEntry entry = new ZipEntry(_inFile.substring(_inFile.lastIndexOf("/") + 1));
	        out.putNextEntry(entry);
	        int count;

	        while ((count = origin.read(data, 0, BUFFER)) != -1) {
	        	out.write(data, 0, count);
	        }
	        origin.close();
			
			out.close();
		} catch(Exception e) {
			 e.printStackTrace();
		}
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.send_log); 
        
        // Set before extractLogToFile, which copies it into the log header.
        logException = getIntent().getExtras().getString("logException");

	    ImageView imageCN = (ImageView)findViewById(R.id.imageView1);
	    ImageView imageEN = (ImageView)findViewById(R.id.ImageView01);
	    
	    getLocalLanguage();
	    imageEN.setVisibility(View.GONE);
	    imageCN.setVisibility(View.GONE);

	    
		fullName = extractLogToFile();
		ValtaBexApplication.MyLog("mlog", "myu", "Crash file " + fullName);
		ValtaBexApplication.CheckOperationSysClient(ValtaBexApplication.mContext);
		if (ValtaBexApplication.mOperationSysClient != null) {
			StringBuffer username = new StringBuffer();
			AccountLoginActivity.ReadLastLoginCC(username);
			String account = username.toString();
			final TerminalCrashInfo tmpCrashInfo = new TerminalCrashInfo();
			tmpCrashInfo.setUser_id(account);
			tmpCrashInfo.setCrash_time(new Date());
			tmpCrashInfo.setTerminal_key(ValtaBexApplication.getLocaldeviceId(ValtaBexApplication.mContext));
			tmpCrashInfo.setCrash_id(0L);
			// The zip is made on this thread before the worker starts, so the archive exists when
			// the upload runs; its path is the log path with zip appended, as in myerror.logzip.
			zip(fullName, fullName + "zip");
			tmpCrashInfo.setCrash_data_path(fullName + "zip");
			
			final ArrayList<String> tmpDest = new ArrayList<String>();
			
			// Report the crash, then upload the zipped log to the returned destination
			Thread workThread = new Thread(new Runnable() {

	            @Override
	            public void run() {

				// The upload runs only when the report returns 0 and tmpDest holds at least one
				// entry; the first entry is the destination.
				int retReport = ValtaBexApplication.mOperationSysClient.RequestReportCrash(tmpCrashInfo, tmpDest);
				ValtaBexApplication.MyLog("mlog", "myu", "RequestReportCrash retReport " + retReport + " " + tmpDest.size());
				if ((retReport == 0) && (tmpDest.size() > 0)) ValtaBexApplication.mOperationSysClient.RequestUploadCrashDataFile(fullName + "zip", tmpDest.get(0));
	            }
	        }
	        );

			workThread.start();			
		}

	    
        
    }
 


    
	@Override
	public void onClick(View v) {
	}

	/**
	 * Closes the screen without sending anything.
	 */
	public void OnClickSend(View v) {
		finish();
	}
	
		


	/**
	 * Sends the log as a file URI attachment with request code 1, so onActivityResult closes this
	 * activity when the sender returns.
	 */
	private void sendLogFile() {
		if (fullName != null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			if ("VendorA".equals("VendorB"))
			{
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
			}
			else
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
			intent.putExtra(Intent.EXTRA_SUBJECT, "MyApp log file");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fullName));
			intent.putExtra(Intent.EXTRA_TEXT, "Log file attached.");
			startActivityForResult(intent, 1);
		}
	}

	private String extractLogToFile() {
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e2) {
		}
		String model = Build.MODEL;
		// Prefixes the manufacturer unless the model already starts with it: manufacturer M with
		// model X1 gives "M X1".
		if (!model.startsWith(Build.MANUFACTURER)) {
			model = Build.MANUFACTURER + " " + model;
		}

		// Make file name on external storage
		String path = ValtaBexApplication.getSDcardPath() + "/thinkure_/";
		// This local shadows the field, and every run overwrites the same file.
		String fullName = path + "myerror.log";

		// Extract to file.
		File file = new File(fullName);
		InputStreamReader reader = null;
		FileWriter writer = null;
		try {
			String cmd="";
		    if (Build.VERSION.SDK_INT<= 15){
		        // -d dumps the buffered log and exits, so the read loop below reaches end of
		        // stream; -v time prefixes each line with a timestamp.
		        cmd = "logcat -d -v time";
		    }else{
		        cmd = "logcat -d -v time";
		    }
		    // get input stream
			Process process = Runtime.getRuntime().exec(cmd);
			reader = new InputStreamReader(process.getInputStream());
			
			// write output stream
			writer = new FileWriter(file);
			writer.write("Android version: " +  Build.VERSION.SDK_INT + "\n");
			writer.write("Device: " + model + "\n");
			writer.write("App version: "+ (info == null ? "(null)" : info.versionCode) + "\n");
			// No newline separates the exception text from the end marker.
			writer.write("LogException: " + logException);
			writer.write("LogException End\n");
			ValtaBexApplication.MyLog("mlog", "myu", "******Crash file START ******");
			ValtaBexApplication.MyLog("mlog", "myu", "******Crash file ******: " + logException);
			ValtaBexApplication.MyLog("mlog", "myu", "******Crash file END ******");

		    // Copies up to 10000 characters per read until read returns -1.
		    char[] buffer = new char[10000];
		    do 
		    {
		        int n = reader.read (buffer, 0, buffer.length);
		        if (n == -1)
		            break;
		        writer.write (buffer, 0, n);
		    } while (true);
		    
			reader.close();
			writer.close();
		}
		catch (IOException e) {
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e1) {
				}
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e1) {
				}
				
			// After any I/O failure, whatever was opened is closed and the method returns null.
			fullName = null;
		}
		
		return fullName;
	}
	
	/**
	 * Finishes after any result, whatever the request or result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		
		ValtaBexApplication.MyLog("e", "myu", "SendLog onActivityResult " + requestCode + " " + resultCode);
		
		ValtaBexApplication.MyLog("e","myu","handleUncaughtException4");
		super.onActivityResult(requestCode, resultCode, data);
		ValtaBexApplication.MyLog("e","myu","handleUncaughtException5");
		finish();
		ValtaBexApplication.MyLog("e","myu","handleUncaughtException6");
	}	

}
