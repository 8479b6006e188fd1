/*
 * Discovers cameras on the local network by listening for UDP broadcasts on port 51010, and keeps
 * a list of the cameras currently heard. A reader thread parses each packet and adds, replaces or
 * counts the camera. A timer every 30 seconds drops cameras that sent nothing since the previous
 * tick. Two synchronized lists stay index-aligned: mCameraList holds camera info, and
 * mCameraBRcounts holds the broadcast count for the same index. Call getInstance, then
 * StartDetect, and StopDetect to end; INotification hears about new and lost cameras from both
 * threads.
 */
package com.ValtaBex.Core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

import my.fun.cam.thinkure.ValtaBexApplication;

public class CameraDetect {
	public interface INotification {
		/**
		 * 当提示的Camera出现时的回调函数
		 * */
		void OnNewCameraDetected(CameraInfo info);

		/**
		 * 当提示的Camera消失时的回调
		 * */
		void OnCameraLost(CameraInfo info);
	}
	
	class CameraTimerTask extends TimerTask{

		/**
		 * Sweeps once per interval. A zero count means no broadcast since the previous sweep, so
		 * that camera is reported and removed; any other count is cleared for the next interval. A
		 * camera last heard just after a sweep is therefore removed between 30 and 60 seconds
		 * later.
		 */
		public void run() {
			for( int i=0; i<mCameraBRcounts.size(); i++ ){
				int c = mCameraBRcounts.get(i);
				if( c == 0 ){
					if(mNotification != null){
						mNotification.OnCameraLost(mCameraList.get(i));               //通知application设备断开
					}
					
					CameraInfo info = mCameraList.get(i);
					ValtaBexApplication.MyLog("mlog","camera","cameradetect id:"+info.mCameraID+" ip: "+CameraInfo.IntToIP(info.mIpAddress0)+" lost");
					
					mCameraBRcounts.remove(i);
					mCameraList.remove(i);
					
					// Removing an entry shifts later entries down one place, so the index steps
					// back to visit the entry that now sits at i.
					i--;
				}
				else{
					mCameraBRcounts.set(i, 0);
				}
			}
		}
		
	}
	
	class BoardcastReader extends Thread {
		
		/**
		 * The packet and the parsing stream share this buffer, so each received datagram is read
		 * through the stream without copying.
		 */
		private byte[] buf = new byte[1400];
		private DatagramPacket packet = new DatagramPacket(buf, 1400);
		
		public BoardcastReader()
		{
			
		}
		
		public void stopTread(){
			mStopped = true;
		}
		
		@Override
		public void run() {
			ByteArrayInputStream byteInput = new ByteArrayInputStream(buf);
			DataInputStream stream = new DataInputStream(byteInput);
			

			// Comparing mReaderThread with this lets a newer reader replace this one; the older
			// loop ends at its next check.
			while (!mStopped && mReaderThread == this) {
				try {
					// receive blocks, so a stop request takes effect only after the next packet
					// arrives or the socket fails.
					mSocket.receive(packet);

				} catch (IOException e) {
					e.printStackTrace();

					ValtaBexApplication.MyLog("mlog", LOG_TAG, "[BoardcastReader]:Socket Receive Error");
					
					break;
				}

				if (mStopped || mReaderThread != this) {
					break;
				}

				ProcessBoardCastPacket(stream);
				
				try {
					
					// Moves the stream back to the start of buf, since the mark of a
					// ByteArrayInputStream defaults to 0. The next packet is then parsed from its
					// first byte.
					stream.reset();
				} catch (IOException e) {
					e.printStackTrace();
				} // 重置读取偏移量
			}
		}
	}
	
	Timer timer;
	private volatile boolean mStopped = true;
	private volatile Thread mReaderThread;

	private INotification mNotification = null;

	private DatagramSocket mSocket;
	private List<CameraInfo> mCameraList;
	private List<Integer> mCameraBRcounts;
	static private CameraDetect instance = null;
	
	final static String LOG_TAG = "CameraDetect";
	private final static int DETECT_TIME_INTERVAL = 30000;
	private final static int DETECT_PORT = 51010;

	
	private CameraDetect() throws SocketException, UnknownHostException {
		super();
		// The socket is created unbound so that address reuse can be set before bind, where it
		// takes effect.
		mSocket = new DatagramSocket(null);
		mSocket.setReuseAddress(true);
		
		InetSocketAddress mInetAddress = new InetSocketAddress(DETECT_PORT);
		mSocket.bind(mInetAddress);
		
		mCameraList = Collections.synchronizedList(new ArrayList<CameraInfo>());
		mCameraBRcounts = Collections.synchronizedList(new ArrayList<Integer>());
	}

	public void SetCameraNofity(INotification noti) {
		mNotification = noti;
	}

	/**
	 * If socket setup fails, the exception is printed and null is returned; instance stays null,
	 * so a later call tries again.
	 */
	static synchronized public CameraDetect getInstance() {
		if (instance == null) {
			try {
				instance = new CameraDetect();
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	@Override
	protected void finalize() {


		mSocket.close();
	}

	/**
	 * 开始探测
	 * */
	public int StartDetect() {

		ValtaBexApplication.MyLog("mlog", "camera", "camera startdetect");
		// The lists are cleared even when detection is already running, which restarts discovery
		// without starting a second thread or timer.
		mCameraList.clear();  //检测前先清空列表
		mCameraBRcounts.clear();
		
		if (mStopped) {
			mStopped = false;
			mReaderThread = new BoardcastReader();
			mReaderThread.start();
			
			timer = new Timer();
			TimerTask task = new CameraTimerTask();
			// The first sweep runs one full interval after start, giving every camera 30 seconds
			// to send its first broadcast.
			timer.schedule(task, DETECT_TIME_INTERVAL, DETECT_TIME_INTERVAL);
		}

		
		return 0;
	}

	/**
	 * 停止探测
	 * */
	public void StopDetect() {
		
		mCameraList.clear();
		mCameraBRcounts.clear();
		
		if (!mStopped) {
			mStopped = true;
			if(timer != null)
				timer.cancel();
		}
		
	}

	public CameraInfo FindCamera(long cameraID) {
		ListIterator<CameraInfo> it = mCameraList.listIterator();
		CameraInfo retCam = null;
		while (it.hasNext()) {
			CameraInfo info = it.next();
			if (info.mCameraID == cameraID) {
				retCam = info;
				break;
			}
		}

		return retCam;
	}

	/**
	 * Returns the index shared by both lists. After a full pass without a match, pos equals the
	 * list size and -1 is returned.
	 */
	public int FindCameraPosition(long cameraID) {
		ListIterator<CameraInfo> it = mCameraList.listIterator();
		int pos = 0;
		while (it.hasNext()) {
			CameraInfo info = it.next();
			if (info.mCameraID == cameraID) {
				break;
			}
			++pos;
		}

		if (pos < mCameraList.size())
			return pos;
		else
			return -1;
	}

	/**
	 * Reads a 68-byte record: a 2-byte little-endian type and 2 skipped bytes. Then come two
	 * 6-byte fields read into one buffer and discarded, a little-endian IP address and two skipped
	 * ints. Next are a second address kept in stream byte order, two skipped ints, an 8-byte
	 * little-endian camera ID and five skipped ints.
	 */
	private void ProcessBoardCastPacket(DataInputStream stream) {

		CameraInfo info = new CameraInfo();
		info.mLocal = 0; // 局域网中
		
		try {
			info.mCameraType = Short.reverseBytes(stream.readShort());
			stream.readByte();
            stream.readByte();
            
            byte[] mac = new byte[6];
            stream.read(mac, 0, 6);
            
            stream.read(mac, 0, 6);
            
            info.mIpAddress0 = Integer.reverseBytes(stream.readInt());
            
            stream.readInt();
            stream.readInt();
            
            info.mIpAddress1 = stream.readInt();
            stream.readInt();
            stream.readInt();
            
            info.mCameraID = Long.reverseBytes(stream.readLong());         //读ID
            
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            stream.readInt();
            
		} catch (IOException e) {
			e.printStackTrace();
		}

		CameraInfo cInfo = null;
		int index = FindCameraPosition(info.mCameraID);

		if (index == -1) { // 说明没有找到，这是一个新的Camera
			cInfo = null;
		} else {
			cInfo = mCameraList.get(index);
		}
		if (cInfo == null) { // 是一个新的Camera//
			mCameraList.add(info);
			mCameraBRcounts.add(1);

			ValtaBexApplication.MyLog("mlog","camera","cameradetect new camera ID:"+info.mCameraID+" ip : "+CameraInfo.IntToIP(info.mIpAddress0));
			if (mNotification != null) {
				mNotification.OnNewCameraDetected(info);//通知app找到设备
			}
		} else {
			// A known ID at a new address is handled as a lost camera followed by a new one. The
			// entry is replaced in place with a count of 1, and listeners see the old info removed
			// before the new info is added.
			if (cInfo.mIpAddress0 != info.mIpAddress0) {
				ValtaBexApplication.MyLog("mlog", "camera","camera ip changed id : "+info.mCameraID+"old ip : "+CameraInfo.IntToIP(cInfo.mIpAddress0)+"new ip: "+CameraInfo.IntToIP(info.mIpAddress0));
				mCameraList.set(index, info);
				mCameraBRcounts.set(index, 1);

				if (mNotification != null) {
					mNotification.OnCameraLost(cInfo);
					mNotification.OnNewCameraDetected(info);
				}
			} else {
				// 计数增加//
				int c = mCameraBRcounts.get(index);
				mCameraBRcounts.set(index, c + 1);
			}
		}
	}
}
