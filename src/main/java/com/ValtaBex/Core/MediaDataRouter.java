/*
 * Runs a background thread that keeps a connection open to a filesystem-namespace local socket and
 * drains framed messages from it. Each message starts with a 4-byte little-endian mode word. Modes
 * 0 and 1 are followed by a 4-byte little-endian length and that many payload bytes, which are
 * read into the shared buffer mbuffer and only logged by size. When the stream ends, the socket is
 * closed and the outer loop reconnects. CloseRouter sets the stop flag and shuts down input so a
 * blocked read can return and the loop can exit.
 */
package com.ValtaBex.Core;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;

import my.fun.cam.thinkure.ValtaBexApplication;

public class MediaDataRouter extends Thread
{
	
	static final String LOG_TAG = "MediaDataRouter";
	/**
	 * One router shared by all callers, created on the first getInstance call.
	 */
	private static MediaDataRouter instance = null;
	private MediaDataRouter()
	{
		
	}
	/**
	 * Synchronized so that two threads calling this at the same time cannot each create a router.
	 */
	public static synchronized MediaDataRouter getInstance()
	{
		if (instance == null)
		{
			instance = new MediaDataRouter();
		}
		return instance;	
	}
	
	private LocalSocket mSocket;
	/**
	 * Checked only at the top of the outer loop, so a stop request takes effect after the current
	 * connection ends.
	 */
	private boolean mStopFlag = false;
	@Override
	public void run() 
	{
		
		// Reset on entry so the loop keeps running until CloseRouter is called.
		mStopFlag = false;
		int retry_cnt = 0;
		
		while (true)
		{
			if (mStopFlag)
			{
				break;
			}
			
			ValtaBexApplication.MyLog("d", LOG_TAG, "start connecting...");
			LocalSocket socket = null;
			boolean is_connect_ok = true;
			try
			{
				socket = new LocalSocket();
				// The FILESYSTEM namespace makes the name a path in the file system rather than an
				// abstract socket name.
				LocalSocketAddress address = new LocalSocketAddress(SOCKET_NAME_DATA, LocalSocketAddress.Namespace.FILESYSTEM);
				socket.connect(address);
			}
			catch (IOException e)
			{
				is_connect_ok = false;
				// A failed connect closes the partly created socket and then waits 4 seconds, so a
				// missing peer is not retried in a tight loop.
				if (socket != null)
				{
					try
					{
						socket.close();
					} catch (IOException e1)
					{
						e1.printStackTrace();
					}
				}
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				retry_cnt ++;
			}
			if (is_connect_ok)
			{
				retry_cnt = 0;
				mSocket = socket;
	            ValtaBexApplication.MyLog("d", LOG_TAG,"connect to "+SOCKET_NAME_DATA +"socket");
	            
	            
	            InputStream is = null;
	            try {
					is = mSocket.getInputStream();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				while (true)
				{												
					// A negative mode means end of stream or a read error, and it ends this
					// connection.
					int data_mode = readDataMode(is);
					
					if (data_mode < 0)
					{
						// stream ended: drop this connection and reconnect
						try 
						{
							Thread.sleep(200);
							break;
						} catch (InterruptedException e)
						{
							e.printStackTrace();
							break;
						}
					}
					else if (data_mode == 1 || data_mode == 0) 
					{
						// The size is the payload length, or -1 on end of stream, or -2 when the
						// length exceeds mbuffer.
						int size = readAVData(is, mbuffer);
						ValtaBexApplication.MyLog("d", LOG_TAG, "Read data mode is " + data_mode + "length is " + size);
					
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					}
					else
					{
						ValtaBexApplication.MyLog("d", LOG_TAG, "invalidate data mode" + data_mode);
					}		
				}
				try
				{
					// Closing here lets the next pass of the outer loop open a fresh socket.
					mSocket.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Reads a 4-byte little-endian length and then exactly that many bytes into buffer. It loops
	 * on each part because read may return fewer bytes than asked. For example, the bytes 10 00 00
	 * 00 give a length of 16.
	 */
	private int readAVData(InputStream is,byte[] buffer)
	{
		int cnt = 0;
		int sumcnt = 0;
		int remain_buffer = 4;
		int sumbufferlen = 0;
		
		byte[] datalen_buffer = new byte[4];
		do 
		{
			try 
			{
				cnt = is.read(datalen_buffer, sumcnt, remain_buffer);
			} catch (IOException e) {
				e.printStackTrace();
				cnt = -1;
			}
			if (cnt < 0)
			{
				return -1;
			}
			sumcnt += cnt;
			remain_buffer -= cnt;
		} while (remain_buffer > 0);
		// little-endian payload length
		int  msg_len = ((datalen_buffer[3] & 0xff) << 24) | ((datalen_buffer[2] & 0xff) << 16)|((datalen_buffer[1] & 0xff) << 8)| (datalen_buffer[0] & 0xff);
		sumcnt = 0;
		sumbufferlen = msg_len;
		remain_buffer = msg_len;
		
		// The payload must fit the buffer, which is 230400 bytes for mbuffer; a longer length
		// returns -2 before any payload is read.
		if (msg_len > buffer.length)
			return -2;
		
		do 
		{
			try {
				cnt = is.read(buffer, sumcnt, remain_buffer);
			} catch (IOException e) {
				e.printStackTrace();
				cnt = -1;
			}
			if (cnt < 0)
			{
				ValtaBexApplication.MyLog("e", "zlch-phone", "hit eos reading...2 " + cnt);
				return -1;
			}
			sumcnt += cnt;
			remain_buffer -= cnt;
		} while (remain_buffer > 0);
		return sumbufferlen;
	}
	
	/**
	 * Reads exactly 4 bytes and assembles them little-endian; for example, 01 00 00 00 gives mode
	 * 1.
	 */
	private int readDataMode(InputStream is)
	{
		
		int cnt = 0;
		int sumcnt = 0;
		int reamin_buffer = 4;
		byte result[] = null;
		result = new byte[4];
		do 
		{
			try {
				// Presetting -1 makes a thrown IOException take the same end-of-stream path as a
				// real -1 from read.
				cnt = -1;
				cnt = is.read(result, sumcnt, reamin_buffer);
			} catch (IOException e) 
			{
				e.printStackTrace();
			}		
			if (cnt < 0)
			{
				ValtaBexApplication.MyLog("e", "zlch-localsocket", "hit eos reading" + cnt);
				return -1;
			}
			sumcnt += cnt;
			reamin_buffer -= cnt;
		} while (reamin_buffer > 0);
		int mode =  ((result[3] & 0xff) << 24) | ((result[2] & 0xff) << 16)|((result[1] & 0xff) << 8)| (result[0] & 0xff);
		return mode;	
	}
	/**
	 * Shutting down input is meant to make a read that is blocked in run return end of stream, so
	 * run can close the socket and see the stop flag.
	 */
	public void CloseRouter()
	{
		mStopFlag = true;
		if (mSocket != null)
		{
			try 
			{
				mSocket.shutdownInput();
			} catch (IOException e1) 
			{
				e1.printStackTrace();
			}
		}
	}
	private String SOCKET_NAME_DATA = "/data/data/m.m/data_sock";
	
    /**
     * Holds 1920*120 = 230400 bytes and receives every payload, which caps the largest payload
     * length that readAVData accepts.
     */
    byte [] mbuffer = new byte[1920* 120];

}
