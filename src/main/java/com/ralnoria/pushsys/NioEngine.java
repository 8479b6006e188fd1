/*
 * Runs one background thread that waits on a shared NIO Selector for non-blocking socket channels
 * and hands each ready event to the EventHandler attached to that channel's key. Start records the
 * Service and launches ServiceThread, which calls _do_process in a loop. RegisterChannel adds
 * channels from other threads and coordinates with the selecting thread through mLock and selector
 * wakeups. Stop joins the thread before closing the selector. The handlers need the Service that
 * Start stores, because each callback runs under power and Wi-Fi locks obtained from it.
 */
package com.ralnoria.pushsys;

import android.app.Service;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;

import my.fun.cam.thinkure.ValtaBexApplication;

public class NioEngine {

	/**
	 * Set by Start and read by _do_process to get the power and Wi-Fi services; being static, it
	 * is shared across instances.
	 */
	private static Service mService = null;
	private static NioEngine instance = null;
	private ServiceThread   mServiceThread;
	/**
	 * Held around select() and register() so a registration waits until the selecting thread has
	 * left select; the selected keys are walked outside it.
	 */
	private Object mLock = new Object();
	 
	/**
	 * Non-blocking mode is required, since registering a blocking channel with a Selector throws
	 * IllegalBlockingModeException.
	 */
	public static SocketChannel CreateChannel() throws IOException{
		SocketChannel s = SocketChannel.open();
		s.configureBlocking(false);
		return s;
	}
	/**
	 * Creates the shared engine on the first call; later calls return that same object.
	 */
	public static NioEngine Instance(){
		if (instance == null) {
			   instance = new NioEngine();
		}
		return instance;
	}
	
	public Selector selector;
	public NioEngine(){	 
		try {
			selector = Selector.open();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}	
	/**
	 * The null checks make a repeat call while running do nothing, and let a Start after Stop
	 * reopen the selector and launch a fresh thread, because Stop nulls both.
	 */
	public void Start(Service _mService) throws IOException{
		mService = _mService;
		if (this.selector == null) {
			selector = Selector.open();
		}
		if(this.mServiceThread == null) {
			mServiceThread = new ServiceThread();
			mServiceThread.start();
		}
	}
	public void Stop(){
		ValtaBexApplication.MyLog("e", "PushMessageService", "NioEngine Stop");
		if(this.mServiceThread != null) {
			// Retries StopThread until join returns without interruption, so the worker has exited
			// before the selector is closed below.
			while(true){
				ValtaBexApplication.MyLog("e", "PushMessageService", "NioEngine Stop1");
				try {
					mServiceThread.StopThread();
					mServiceThread = null;
					ValtaBexApplication.MyLog("e", "PushMessageService", "NioEngine Stop2");
					break;
				} catch (InterruptedException e) {
					ValtaBexApplication.MyLog("e", "PushMessageService", "NioEngine Stop3");
					e.printStackTrace();
				}				
			}
		}		
		ValtaBexApplication.MyLog("e", "PushMessageService", "NioEngine Stop4");
		if(this.selector != null){
			ValtaBexApplication.MyLog("e", "PushMessageService", "NioEngine Stop5");
			try {
				this.selector.wakeup();
				this.selector.close();
				ValtaBexApplication.MyLog("e", "PushMessageService", "NioEngine Stop6");
			} catch (IOException e) {
				ValtaBexApplication.MyLog("e", "PushMessageService", "NioEngine Stop7");
				e.printStackTrace();
			}
			// With the selector null, RegisterChannel returns null and a later Start opens a new
			// one.
			this.selector = null;
		}
		ValtaBexApplication.MyLog("e", "PushMessageService", "NioEngine Stop End");
	}
	/**
	 * Returns the new key, or null when the engine is stopped, c is null, or the selector closed
	 * meanwhile, since ClosedSelectorException is swallowed. user must be an EventHandler, because
	 * _do_process casts the attachment to one.
	 */
	public SelectionKey RegisterChannel(SocketChannel c, int op, Object user) throws ClosedChannelException{    
		// wake the selector so the pending select() releases mLock
		if (selector != null) selector.wakeup();
		
		SelectionKey key = null;
		synchronized (mLock) {
			if (selector != null && c != null) {
				try {
				key = c.register(selector, op, user);
				} catch(ClosedSelectorException e) { 
				}
			}
		}
		return key;
	}

	/**
	 * One selection pass: waits up to 10 seconds, then dispatches each valid key as connect, else
	 * write, else read, so a key both writable and readable gets only OnWrite. Returns -1 when
	 * nothing was dispatched (timeout, wakeup or exception), else 0, 1 or 2 for the last key
	 * handled; a pass handling a write key then a read key returns 2.
	 */
	public int _do_process(){
		int retValue = -1;
		try {
			Iterator<?> ite = null;
			synchronized(mLock) {
				int retSelect = selector.select(10000);
				if (retSelect > 0) {
					ite = selector.selectedKeys().iterator();
				} 
			}
			// Iterating after mLock is released lets RegisterChannel proceed while handlers run.
			if (ite != null) {
				while (ite.hasNext()) {
					SelectionKey key = (SelectionKey) ite.next();
					// The selector never clears its selected-key set itself; without remove the
					// same key is reported again on the next pass.
					ite.remove();
					if (key.isValid()) {
						if (key.isConnectable()) {
							// The partial wake lock and Wi-Fi lock keep the CPU and Wi-Fi up while
							// the handler runs.
							PowerManager pm = (PowerManager)mService.getSystemService(Context.POWER_SERVICE);
						    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK , "NioEngine");
						    wl.acquire();
						    WifiManager wm = (WifiManager)mService.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
						    WifiLock wifiLock = wm.createWifiLock("NioEngine");
						    wifiLock.acquire();
						    
						    
							SocketChannel channel = (SocketChannel) key.channel();
							if (channel.isConnectionPending()) {
								try {
									channel.finishConnect();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							EventHandler h = (EventHandler) key.attachment();
							// If finishConnect threw, for example on a refused connection, the
							// channel is not connected and the handler gets err -1; otherwise 0.
							int err = channel.isConnected() ? 0 : -1;
							h.OnConnected(err, key);

							wifiLock.release();
							wl.release();
							
							retValue = 0;
							continue;
						} else if (key.isWritable()) {
							SocketChannel channel = (SocketChannel) key.channel();
							EventHandler h = (EventHandler) key.attachment();
							PowerManager pm = (PowerManager)mService.getSystemService(Context.POWER_SERVICE);
						    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK , "NioEngine");
						    wl.acquire();
						    WifiManager wm = (WifiManager)mService.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
						    WifiLock wifiLock = wm.createWifiLock("NioEngine");
						    wifiLock.acquire();

						    // Handler exceptions are dropped so the locks below are still released
						    // and the remaining keys still get processed.
						    try {
								h.OnWrite(key);
							} catch (Exception e) {
							}
						    
						    wifiLock.release();
						    wl.release();
						    
							retValue = 1;
						} else if (key.isReadable()) {
							SocketChannel channel = (SocketChannel) key.channel();
							EventHandler h = (EventHandler) key.attachment();
							PowerManager pm = (PowerManager)mService.getSystemService(Context.POWER_SERVICE);
						    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK , "NioEngine");
						    wl.acquire();
						    WifiManager wm = (WifiManager)mService.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
						    WifiLock wifiLock = wm.createWifiLock("NioEngine");
						    wifiLock.acquire();

						    try {
								h.OnRead(key);
							} catch (Exception e) {
							}
						    wifiLock.release();
						    wl.release();
						    
						    retValue = 2;
						}
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			ValtaBexApplication.MyLogS("mlog", "myu", "_do_process exception " + Log.getStackTraceString(e));
		}
		return retValue;
	}
		
	/**
	 * mbStop is checked only after a pass that dispatched nothing. StopThread's wakeup makes
	 * select return with no keys, so the loop then sees the flag. The 200 ms sleep paces repeated
	 * empty or failing passes.
	 */
	private class ServiceThread extends Thread{  
		private boolean mbStop = false;
		public ServiceThread(){
			
		}
		/**
		 * Sets the flag, wakes select so the current pass ends soon with -1, then blocks until run
		 * returns.
		 */
		public void StopThread() throws InterruptedException {	
			mbStop = true;
			if (selector != null)
				selector.wakeup();
			join();
		}
		@Override  
		public void run(){   
			for(;;){
				if(_do_process() < 0){
					if (mbStop)
						break;
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}  
}
