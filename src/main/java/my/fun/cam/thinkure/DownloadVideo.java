/*
 * Queues downloads of recorded video from a camera driver and writes the received data to
 * per-camera files on external storage. It also keeps a records file with one JSON line for each
 * download started. startDownload starts a transfer while fewer than upperBound are active, and
 * otherwise parks the request in downloadOrder. writeLocalFile appends each parsed packet to the
 * file whose ID matches. When a file is complete it flags its record, drops the entry and calls
 * goOnToNext to start the oldest waiting request. Pause, resume and cancel find entries by file
 * name and pass the stored ID to the driver, and progress and storage problems reach the Handler
 * as message codes.
 */
package my.fun.cam.thinkure;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import com.ValtaBex.Core.CameraDriver;
import com.ValtaBex.Core.DownloadFileData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadVideo {
	CameraDriver mCameraDriver;
	Handler mHandler;
	/**
	 * Static counter that gives each started transfer the ID the driver reports back in packets.
	 * All instances share it, and it is incremented after each StartDownLoadRecord call.
	 */
	public static int downloadIDCount = 0;
	/**
	 * Requests waiting for a free slot, oldest first. Each map holds fileName, fileSize, cameraID
	 * and fileDate.
	 */
	private ArrayList<Map<String,Object>> downloadOrder = new ArrayList<Map<String,Object>>();
	/**
	 * Active transfers. Each map holds ID, filePath and totalSize, and writeLocalFile finds the
	 * target file by comparing the stored ID with the packet's d_id.
	 */
	private ArrayList<Map<String,Object>> downloadingQueue = new ArrayList<Map<String,Object>>();
	/**
	 * Maximum number of active transfers. With 1, a second startDownload made while one transfer
	 * runs is parked in downloadOrder.
	 */
	private int upperBound = 1;
	private final String SDCardPath = ValtaBexApplication.getSDcardPath();
	private final String downloadDirPath = SDCardPath + "/thinkure_/Download/";
	private final String recordsFileName = SDCardPath + "/thinkure_/Download/DownloadRecords.txt";
	public final int HAS_NO_SDCARD = 1601;
	public final int STORAGE_NOT_ENOUGH = 1602;
	private final int NO_PROBLEM = 1600;
	/**
	 * Camera of the most recently started download. resumeDownload and writeLocalFile use it to
	 * rebuild paths and to match records.
	 */
	private String currentCameraID;
	public final int PERCENTAGE_ALREADY_DOWNLOADED = 1603;
	
	public DownloadVideo(CameraDriver cameraDriver, Handler handler) {
		mCameraDriver = cameraDriver;
		mHandler = handler;
	}
	
	/*
	 * 判断sdcard状态
	 * 判断SDcard是否已挂载
	 * 判断空闲空间是否够
	 * */
	public int checkSdcard(int fileSize){
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			//判断是否已挂载
			mHandler.sendEmptyMessage(HAS_NO_SDCARD);
			return HAS_NO_SDCARD;
		}else{
			//判断空闲空间是否够
			StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Free bytes are block size times available blocks. For example, 4096 × 1000 =
			// 4,096,000, so a 5,000,000-byte file gets STORAGE_NOT_ENOUGH.
			long blockSize = sf.getBlockSize();
			long availableBlockCount = sf.getAvailableBlocks();
			if(blockSize * availableBlockCount < fileSize){
				mHandler.sendEmptyMessage(STORAGE_NOT_ENOUGH);
				return STORAGE_NOT_ENOUGH;
			}
		}
		return NO_PROBLEM;
	}
	
	public void getRecordInfomation(){
		if(mCameraDriver != null){
			mCameraDriver.GetCameraRecordInfomation();
		}
	}
	
	public void getVideoList(int start,int end){
		mCameraDriver.GetCameraRecordList(start, end);
	}

	/**
	 * A file already on disk resumes from its current length if the records file has a line with
	 * the same name and camera. If that line or the records file itself is missing, the partial
	 * file is deleted and the method calls itself, which then takes the new-file branch. Every
	 * path that reaches StartDownLoadRecord first adds an entry to downloadingQueue.
	 */
	public void startDownload(String fileName, String cameraID, int fileSize, String fileDate){
		ValtaBexApplication.MyLog("i", "", "devuser start: fileName:" + fileName + ", fileSize: " + fileSize);
		if(downloadingQueue.size() < upperBound){
			if(checkSdcard(fileSize) == NO_PROBLEM){
				String downloadPath = downloadDirPath + cameraID;
				// Canonical paths stop a fileName or cameraID containing ".." from placing the
				// file outside the camera's download folder.
				if(!isWithin(downloadDirPath, downloadPath + "/" + fileName)
						|| !isWithin(downloadPath, downloadPath + "/" + fileName)){
					log("invalid download path: " + cameraID + "/" + fileName);
					return;
				}
				File fileDir = new File(downloadPath);
				if(!fileDir.exists()){
					fileDir.mkdirs();
				}
				String currentFilePath = downloadPath + "/" + fileName;
				currentCameraID = cameraID;
				File file = new File(currentFilePath);
				if(file.exists() && file.isFile()){
					try {
						if(new File(recordsFileName).exists()){ 
							FileReader fr = new FileReader(recordsFileName); 
							BufferedReader  br=new BufferedReader(fr); 
							boolean flag = true;
							String read = null;
							while(flag){ 
								read = br.readLine(); 
								if(read == null){ 
									break; 
								} 
								log("read: " + read); 
								JSONObject jso = new JSONObject(read);
								if(jso.opt("FileName").equals(fileName) && jso.optString("CameraID").equals(cameraID)) {
									ValtaBexApplication.MyLog("i", "", "devuser : find" + fileName);
									flag = false;
									// The bytes already on disk become the offset. For example,
									// with 300 bytes saved and a FileTotalSize of 1000, the driver
									// is asked for 700 bytes starting at 300.
									int fileOffset = (int) file.length();
									HashMap<String, Object> tmpmap = new HashMap<String, Object>();
									tmpmap.put("ID", downloadIDCount);
									tmpmap.put("filePath", downloadPath + "/" + fileName);
									tmpmap.put("totalSize", fileSize);
									downloadingQueue.add(tmpmap);
									getPercentage(fileOffset, fileSize, fileName);
									mCameraDriver.StartDownLoadRecord(downloadIDCount, fileName,
											fileOffset, jso.optInt("FileTotalSize") - fileOffset);
									downloadIDCount++;
								}
							} 
							fr.close();
							br.close();
							log("read :" + read);
							// A match sets flag to false and ends the loop without reading another
							// line, so read is null only when no record matched. In that case the
							// download restarts from zero.
							if(read == null){
								file.delete();
								startDownload(fileName, cameraID, fileSize, fileDate);
							}
						}else{
							file.delete();
							startDownload(fileName, cameraID, fileSize, fileDate);
						}
					} catch (FileNotFoundException e) {
						ValtaBexApplication.MyLog("i", "", "devuser : Records doesn't exist");
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(!file.exists()){
					ValtaBexApplication.MyLog("i", "", "devuser : create new file");
					try {
						file.createNewFile();
						File fileRecords = new File(recordsFileName);
						if(!fileRecords.exists()){
							fileRecords.createNewFile();
						}
						// Drops any old record for this camera and name, so the appended line is
						// the only one for the pair.
						deleteRecord(cameraID, fileName);
						String records = "{" + "\"FileName\":\"" + fileName + "\"," +
						"\"CameraID\":" + "\"" + cameraID + "\"," +
						"\"FileTotalSize\":" + "\"" + fileSize + "\"," +
						"\"FileDate\":" + "\"" + fileDate + "\"," +
						"\"FileFlag\":" + "\"1\"}" + "\r\n";
						RandomAccessFile tmpFile = new RandomAccessFile(fileRecords, "rw");
						// Seeks to the end so that the new record is appended.
						tmpFile.seek(tmpFile.length());
						tmpFile.writeBytes(records);
						if(tmpFile != null){
							tmpFile.close();
						}
					} catch (IOException e) {
						ValtaBexApplication.MyLog("i", "", "devuser :File create failed");
					}
					HashMap<String, Object> tmpmap = new HashMap<String, Object>();
					tmpmap.put("ID", downloadIDCount);
					tmpmap.put("filePath", downloadPath + "/" + fileName);
					tmpmap.put("totalSize", fileSize);
					synchronized (downloadingQueue) {
						downloadingQueue.add(tmpmap);
					}
					getPercentage(0, fileSize, fileName);
					// A new file starts at offset 0 and requests the full fileSize.
					mCameraDriver.StartDownLoadRecord(downloadIDCount, fileName, 0, fileSize);
					downloadIDCount++;
				}
			}
		}else{
			// Every slot is busy, so the request is kept for goOnToNext.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("fileName", fileName);
			map.put("fileSize", fileSize);
			map.put("cameraID", cameraID);
			map.put("fileDate",fileDate);
			synchronized (downloadOrder) {
				downloadOrder.add(map);
			}
		}
		log("downloadingQueue size :" + downloadingQueue.size());
		log("downloadOrder size :" + downloadOrder.size());
	}
	
	/**
	 * Matches on the part of the path after the last slash, so every active entry with this file
	 * name is paused, whatever its camera.
	 */
	public void pauseDownload(String fileName){
		log("pause");
		log("pause name :" + fileName);
		for(int i = 0; i < downloadingQueue.size(); i++){
			String tmp = downloadingQueue.get(i).get("filePath").toString();
			log("queue name:" + tmp.substring(tmp.lastIndexOf("/") + 1));
			if(tmp.substring(tmp.lastIndexOf("/") + 1).equals(fileName)){
				String s = downloadingQueue.get(i).get("ID").toString();
				mCameraDriver.PauseDownload(Integer.parseInt(s), fileName);
			}
		}
	}
	
	/**
	 * Resumes at the file's current length for the remaining bytes. For example, with 400 of 1000
	 * bytes on disk, the driver is asked for 600 bytes from 400.
	 */
	public void resumeDownload(String fileName){
		String currentFilePath = downloadDirPath + currentCameraID + "/" + fileName;
		for(int i = 0; i< downloadingQueue.size(); i++){
			if(downloadingQueue.get(i).get("filePath").equals(currentFilePath)){
				int currentFileOffset = (int)(new File(currentFilePath).length());	//当前文件大小
				int currentFileTotalSize = Integer.parseInt(downloadingQueue.get(i).get("totalSize").toString()); //录像文件总大小
				String s = downloadingQueue.get(i).get("ID").toString();
				mCameraDriver.ResumeDownload(Integer.parseInt(s), fileName, currentFileOffset, currentFileTotalSize - currentFileOffset);
			}
		}
	}
	
	public void writeLocalFile(byte[] dataOriginal){
		log(" write ");
		log(downloadingQueue.size() + "");
		DownloadFileData df = new DownloadFileData();
		df.Parse(dataOriginal);
		for(int i = 0; i < downloadingQueue.size(); i++){
			log("ID :"+downloadingQueue.get(i).get("ID"));
			if(downloadingQueue.get(i).get("ID").equals(df.d_id)){
				String currentFilePath = downloadingQueue.get(i).get("filePath").toString(); //当前文件名
				log("find file: " + currentFilePath);
				try {
					int mapLocation = i; //该文件上下文在downloadingQueue中的位置
					RandomAccessFile rmFile = new RandomAccessFile(currentFilePath,"rw");
					// Each packet is written at the current end of the file, so packets are
					// expected in order. The packet's offset is only logged.
					rmFile.seek(rmFile.length());
					rmFile.write(df.data, 0, df.length);
					rmFile.close();
					//存储到本地文件
					String totalSize = downloadingQueue.get(mapLocation).get("totalSize").toString();
					String currentFileName = currentFilePath.substring(currentFilePath.lastIndexOf("/") + 1);
					getPercentage((int)(new File(currentFilePath).length()), Integer.parseInt(totalSize), 
							currentFileName);
					//检查是否下载完整
					
					FileReader tmpfr = new FileReader(recordsFileName);
					BufferedReader tmpbr = new BufferedReader(tmpfr);
					String tmp;
					StringBuffer buf = new StringBuffer();
					boolean flag = true;
					JSONObject jso = null;
					// The download counts as finished when the file length reaches totalSize, or
					// when the packet carries end_tag 1.
					if((int)(new File(currentFilePath).length()) == Integer.parseInt(totalSize) || df.end_tag == 1){
						// Copies record lines up to the matching one. The match is held back and
						// re-added with FileFlag 0 at the same position, and the remaining lines
						// follow after it.
						while (flag && (tmp = tmpbr.readLine()) != null) { 
							jso = new JSONObject(tmp); 
							if(jso.optString("FileName").equals(currentFileName)
									&& jso.optString("CameraID").equals(currentCameraID)){
								flag = false;
								continue;	//全部下载完成,修改flag
							}
							buf.append(tmp); 
							buf.append(System.getProperty("line.separator")); 
						} 
						// Only a matching line is flagged. If no line matched, the lines are kept
						// as they were read.
						if(!flag){
							jso.put("FileFlag", 0);
							buf.append(jso.toString());
							buf.append(System.getProperty("line.separator"));
						}
						while ((tmp = tmpbr.readLine()) != null) { 
							buf.append(tmp); 
							buf.append(System.getProperty("line.separator")); 
						}
						tmpbr.close();
						tmpfr.close();
						// Overwrites the whole records file with the rebuilt text.
						BufferedWriter bw = new BufferedWriter(new FileWriter(recordsFileName)); 
						bw.write(buf.toString().toCharArray());
						bw.flush();
						bw.close();
						//从下载队列中删除该文件，同时继续下一个下载
						removeFromDownloadingQueue(currentFileName);
						goOnToNext();
					}
					tmpbr.close();
					tmpfr.close();
				} catch (FileNotFoundException e) {
					ValtaBexApplication.MyLog("i", "", "devuser : File doesn't exist");
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					ValtaBexApplication.MyLog("i", "", "devuser : JSONException ");
				}
			}
		}
		log("df : d_id :" + df.d_id + " length :" + df.length + " endTag :" + df.end_tag + " offset :" + df.offset + " trans_id :" + df.trans_id);
	}
	
	/**
	 * Removes the name from both lists, then fills the freed slot from the waiting list.
	 */
	public void cancelDownload(String fileName){
		log("cancel download : fileName");
		//从队列中移除该文件，并通知取消下载
		removeFromDownloadingQueue(fileName);
		removeFromDownloadOrder(fileName);
		
		goOnToNext();
	}
	
	public void getPercentage(int currentFileOffset, int currentFileTotalSize, String fileName){
		// Turns the ratio into a one-decimal percentage. For example, 250 of 1000 bytes sends
		// "name:25.0%".
		double result = ((double)currentFileOffset)/currentFileTotalSize;
		DecimalFormat df = new DecimalFormat("0.0");
		Message msg = new Message();
		msg.what = PERCENTAGE_ALREADY_DOWNLOADED;
		msg.obj = fileName + ":" + df.format(result * 100) + "%";
		mHandler.sendMessage(msg);
	}
	
	/*
	 * 根据被删除的视频名删除记录
	 * */
	public static void deleteRecord(String cameraID, String fileName){
		// Rewrites the records file without the lines for this camera and file. Read, parse and
		// write errors are caught and printed.
		try {
			FileReader tmpfr = new FileReader("/sdcard/thinkure_/Download/DownloadRecords.txt");
			BufferedReader tmpbr = new BufferedReader(tmpfr);
			String tmp;
			StringBuffer buf = new StringBuffer();
			while ((tmp = tmpbr.readLine()) != null) { 
				JSONObject jso = new JSONObject(tmp); 
				if(jso.optString("FileName").equals(fileName) 
						&& jso.optString("CameraID").equals(cameraID)){
					continue;	//找到记录则舍弃
				}
				buf.append(tmp); 
				buf.append(System.getProperty("line.separator")); 
			}
			tmpbr.close();
			tmpfr.close();
			// Passing false overwrites the file instead of appending to it.
			BufferedWriter bw = new BufferedWriter(new FileWriter("/sdcard/thinkure_/Download/DownloadRecords.txt", false)); 
			bw.write(buf.toString().toCharArray()); 
			bw.flush();
			bw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 当某一文件下载成功或正在下载列表空余时，执行本方法下载等待下载列表中的第一个文件
	 * */
	private void goOnToNext(){
		// startDownload runs before remove(0). Because a slot is free, it starts the transfer
		// rather than queueing the request again. The request is removed even if the storage check
		// fails.
		if(downloadOrder.size() != 0 && downloadingQueue.size() < upperBound){
			Map map = downloadOrder.get(0);
			startDownload(map.get("fileName").toString(), map.get("cameraID").toString(),
					(Integer)map.get("fileSize"), map.get("fileDate").toString());
			downloadOrder.remove(0);
		}
	}
	
	/*
	 * 当录像文件下载成功或被取消下载时，在正在下载队列中删除
	 * */
	private void removeFromDownloadingQueue(String fileName){
		//本地从下载队列中删除该文件
		for(int i = 0; i < downloadingQueue.size(); i++){
			String tmp = downloadingQueue.get(i).get("filePath").toString();
			if(tmp.substring(tmp.lastIndexOf("/") + 1).equals(fileName)){
				String ID = downloadingQueue.get(i).get("ID").toString();
				// The driver is told to cancel this ID before the local entry goes, both on
				// completion and on cancel.
				mCameraDriver.CancelDownload(Integer.parseInt(ID), fileName);
				synchronized (downloadingQueue) {
					downloadingQueue.remove(i);
					log("downloadingQueue remove");
				}
			}
		}
	}
	
	private void removeFromDownloadOrder(String fileName){
		for(int i = 0; i < downloadOrder.size(); i++){
			if(downloadOrder.get(i).get("fileName").equals(fileName)){
				synchronized (downloadOrder) {
					downloadOrder.remove(i);
					log("downloadOrder remove");
				}
			}
		}
	}
	
	private void log(String msg) {
		ValtaBexApplication.MyLog("i", "", "devuser : " + msg);
	}
	
	/**
	 * Canonical paths resolve ".." and symlinks. The separator is added so that a sibling such as
	 * "Download2" is not counted as inside "Download". An IOException counts as outside.
	 */
	private static boolean isWithin(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
