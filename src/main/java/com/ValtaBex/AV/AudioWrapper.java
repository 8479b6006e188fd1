/*
 * Records 8 kHz 16-bit mono voice audio on a capture thread and plays received PCM through a
 * voice-call AudioTrack. The start method picks one of two modes: StartAudioCapture collects every
 * 1600-byte frame into audioList for ProcessCaptureEnd to replay later through
 * ProcessAudioDataStart and ProcessAudioDataEnd, while StartAudioCaptureLive also starts a sender
 * thread that drains audioList under mutexAudioList and passes frames to the callback's
 * ProcessAudioData. mCaptureStoped is the shared run flag: both start methods require it to be
 * true, and the stop methods set it and join the capture thread. The capture thread also replaces
 * the playback track with one on the recorder's session, and ProcessAudioData writes to it in
 * 640-byte blocks only while EnableAudioPlayer(true) is in effect.
 */
package com.ValtaBex.AV;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.Handler;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import my.fun.cam.thinkure.ValtaBexApplication;

public class AudioWrapper implements AudioDataCallback {
    static final String LOG_TAG = "AudioWrapper";
    
    /**
     * Starts false, but the constructor sets it to true, which is the state both start methods
     * require.
     */
    private boolean mCaptureStoped = false;

	/**
	 * ProcessCapture reads this to decide whether to append frames with or without mutexAudioList.
	 */
	private int isAudioCaptureLive = 0 ; //0 录完再发送 1 边录边发送
	/**
	 * 1600 bytes is 800 16-bit mono samples, or 100 ms at 8000 Hz; it is the read size and the
	 * length of every forwarded frame.
	 */
	public static final int FRAME_COUNT = 40 * 8 * 5;
	
	private CaptureAudioDataCallback mDataCb = null;
	private AudioRecord mAudioRecorder = null;
	private AudioTrack mAudioTrack = null;
	/**
	 * Defaults to false, so nothing is played until EnableAudioPlayer(true) is called.
	 */
	private boolean mAudioPlayEnable = false;
	public AudioWrapper() throws Exception {
			
			// Switches the AudioManager to communication mode before any recorder or track is
			// created.
			AudioManager audios =(AudioManager)ValtaBexApplication.mContext.getSystemService(Context.AUDIO_SERVICE);;
			 audios.setMode(AudioManager.MODE_IN_COMMUNICATION);

			 mCaptureStoped = true;
				mCapture = new AudioCapture();
				// Built here but not started; StartAudioCapture starts it when it is not alive.
				mCaptureThread = new Thread(mCapture, "Capture");
			
	        iMinBufSize = AudioTrack.getMinBufferSize(8000,
	        		AudioFormat.CHANNEL_OUT_MONO,
	        		AudioFormat.ENCODING_PCM_16BIT);
	        if(iMinBufSize == AudioTrack.ERROR ||
	        		iMinBufSize == AudioTrack.ERROR_BAD_VALUE)
	        {
	        	// On an error code the minimum falls back to 320 bytes, which gives a 2560-byte
	        	// track buffer after the multiply by 8 below.
	        	iMinBufSize = 640 / 2;
	        }
	        else
	        {
	        	ValtaBexApplication.MyLog("d",LOG_TAG,"Buffer Size is " + iMinBufSize);
	        }
	        int iStreamType = AudioManager.STREAM_VOICE_CALL;
			
			// This first track has no session id; the capture thread replaces it once a recorder
			// exists.
			mAudioTrack = new AudioTrack(iStreamType,
	        		8000,
	        		AudioFormat.CHANNEL_OUT_MONO,
	        		AudioFormat.ENCODING_PCM_16BIT,
	        		iMinBufSize * 8,
	        		AudioTrack.MODE_STREAM);
			ValtaBexApplication.MyLog("mlog", "myu", "x AcousticEchoCanceler mAudioTrack first "
					+ mAudioTrack + " " + mAudioRecorder);
		
	}
	
	public void SetDataCallback(CaptureAudioDataCallback cb) {
		mDataCb = cb;
	}
	
	
	private Thread mCaptureThread;
	private AudioCapture mCapture ;

	public int StartAudioCapture() {
		int ret = -1;
		// Runs only while capture is stopped; a second call during capture returns -1 and changes
		// nothing.
		if(mCaptureStoped) {
			isAudioCaptureLive = 0 ;
			 
			 // A new list per session drops any frames from an earlier session that were never
			 // replayed.
			 audioList = new ArrayList<ByteBuffer>();

			
			ret = 0;
			mCaptureStoped = false;
			ValtaBexApplication.MyLog("i", "", "Tamsin-------mCaptureThread-----" + mCaptureThread);
			ValtaBexApplication.MyLog("i", "", "Tamsin------before if----mCapture===" + mCapture);
			// The stop methods null the thread, and a Thread cannot be restarted, so a new capture
			// object and thread are built here.
			if(mCaptureThread == null){
				mCapture = new AudioCapture();
				mCaptureThread = new Thread(mCapture, "Capture");
				ValtaBexApplication.MyLog("i", "", "Tamsin----after if---mCapture===" + mCapture);
				ValtaBexApplication.MyLog("i", "", "Tamsin----after if---mCaptureThread===" + mCaptureThread);
			}
			ValtaBexApplication.MyLog("i", "", "Tamsin---------mCaptureThread.isAlive-----=" + mCaptureThread.isAlive());
			if (mCaptureThread.isAlive() == false) {
				ValtaBexApplication.MyLog("d", LOG_TAG, "thread start");
				mCaptureThread.start();
				ValtaBexApplication.MyLog("i", "", "Tamsin-----thread had start-----");
			}
		}
		return ret;
	}
	 private ArrayList<ByteBuffer> audioList = null;
	  private Object mutexAudioList = new Object();
	/**
	 * Same start steps as StartAudioCapture, but in mode 1 and with an added sender thread.
	 */
	public int StartAudioCaptureLive() {
		int ret = -1;
		
		if(mCaptureStoped) {
			isAudioCaptureLive = 1 ;
			 
			 audioList = new ArrayList<ByteBuffer>();
			ret = 0;
			mCaptureStoped = false;
			ValtaBexApplication.MyLog("i", "", "Tamsin-------mCaptureThread-----" + mCaptureThread);
			ValtaBexApplication.MyLog("i", "", "Tamsin------before if----mCapture===" + mCapture);
			if(mCaptureThread == null){
				mCapture = new AudioCapture();
				mCaptureThread = new Thread(mCapture, "Capture");
				ValtaBexApplication.MyLog("i", "", "Tamsin----after if---mCapture===" + mCapture);
				ValtaBexApplication.MyLog("i", "", "Tamsin----after if---mCaptureThread===" + mCaptureThread);
			}
			ValtaBexApplication.MyLog("i", "", "Tamsin---------mCaptureThread.isAlive-----=" + mCaptureThread.isAlive());
			if (mCaptureThread.isAlive() == false) {
				ValtaBexApplication.MyLog("d", LOG_TAG, "thread start");
				mCaptureThread.start();
				ValtaBexApplication.MyLog("i", "", "Tamsin-----thread had start-----");
			}
			// 发送线程：取出已采集的数据交给回调
			Thread workThread = new Thread(new Runnable(){  
							        public void run() {
							        	ValtaBexApplication.MyLog("mlog", "myu", "Audio Sending Thread start");
							            // The sender polls mCaptureStoped with no sleep and ends
							            // once a stop method sets it; the stop methods do not join
							            // this thread.
							            while (!mCaptureStoped) {
							        		ArrayList<ByteBuffer> audioListTmp = new ArrayList<ByteBuffer>();
							        		// Frames are copied and the list cleared under the
							        		// lock, then delivered outside it, so a slow callback
							        		// never holds up ProcessCapture's append.
							        		synchronized (mutexAudioList) {
							        		if(audioList!=null){
							        			if(audioList.size() > 0){
							        				for(int i = 0; i < audioList.size(); i++){
							        					audioListTmp.add(audioList.get(i));
							        				}
							        				audioList.clear();
										
							        			}
    								    		}
							        		}
							        		if(audioListTmp.size() > 0){        			
								       			for(int i = 0; i < audioListTmp.size(); i++) {
								    			     if(mDataCb != null) {
								    			    	 	// array() returns the whole 3200-byte backing array;
								    			    	 	// the frame sits in its first FRAME_COUNT bytes,
								    			    	 	// matching offset 0 and length FRAME_COUNT.
								    			    	 	byte[] buf = audioListTmp.get(i).array();
														ValtaBexApplication.MyLog("mlog", "myu", "myaudio get" + buf[0]+" "+ buf[1]+" "+buf[2]+" "+buf[3]);
								        		    	mDataCb.ProcessAudioData(buf, 0, FRAME_COUNT);
								        		    }
							        		    }
							        		
							        		audioListTmp.clear();
							            }
							        }
							     }
						      
						});  
				workThread.start();
		}
		return ret;
	}

	public int StopAudioCapture() {
		ValtaBexApplication.MyLog("i", "", "Tamsin------Bram:StopAudioCapture:" + mCaptureStoped);
		int ret = -1;
		// Sets the flag, then waits for the capture loop to see it and release the recorder.
		if(!mCaptureStoped) {
			ret = 0;
			mCaptureStoped = true;
			
			try {
				mCaptureThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Both branches drop the capture object and thread, so the next start builds new ones.
			mCapture = null;
			mCaptureThread = null;
		}
		else
		{
			mCapture = null;
			mCaptureThread = null;
		}
		
		return ret;
	}
	
	/**
	 * Performs the same steps as StopAudioCapture; in live mode the sender thread ends on its own
	 * once it sees the flag.
	 */
	public int StopAudioCaptureLive() {
		ValtaBexApplication.MyLog("i", "", "Tamsin------Bram:StopAudioCapture:" + mCaptureStoped);
		int ret = -1;
		if(!mCaptureStoped) {
			ret = 0;
			mCaptureStoped = true;
			try {
				mCaptureThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mCapture = null;
			mCaptureThread = null;
		}
		else
		{
			mCapture = null;
			mCaptureThread = null;
		}
		
		return ret;
	}
	
    class AudioCapture implements Runnable {
    	 /**
    	  * Bound to the main looper, so the handler can be made on a thread with no looper of its
    	  * own; runOnUiThread posts work to the main thread.
    	  */
    	 private final Handler handler = new Handler(ValtaBexApplication.mContext.getMainLooper());
         private void runOnUiThread(Runnable runnable) {
             handler.post(runnable);
         }
    	public void run() {    
    		
    		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

    		ValtaBexApplication.MyLog("i", "", "Tamsin-----execute---AudioCapture  run---");
	            // 算出最小缓冲区  
	        	int SAMPLE_RATE = 8000;  
	        	// 声道
	        	int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	        	// ENCODING_PCM_16BIT-16位  
	        	int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;  
	        	int bufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG,  
	        	        AUDIO_FORMAT); 
		        if(bufSize == AudioTrack.ERROR ||
		        		bufSize == AudioTrack.ERROR_BAD_VALUE)
		        	ValtaBexApplication.MyLog("d",LOG_TAG,"ERROR_BAD_VALUE");
		        else
		        	ValtaBexApplication.MyLog("d",LOG_TAG,"Buffer Size is " + bufSize);
	        	// Uses the voice-communication source with a buffer ten times the reported
	        	// minimum.
	        	mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,  
	        	        		SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT,  
	        	        	bufSize * 10); 
		    	if(AcousticEchoCanceler.isAvailable()) {
					AcousticEchoCanceler echoCanceler = 
	                AcousticEchoCanceler.create(mAudioRecorder.getAudioSessionId());
					// create returns null when the effect cannot be made, so it is enabled only on
					// a real instance; the noise suppressor below follows the same rule.
					if(echoCanceler != null) {
						echoCanceler.setEnabled(true);
						ValtaBexApplication.MyLog("mlog", "myu", "x AcousticEchoCanceler mAudioRecorder "
								+ mAudioRecorder);
						ValtaBexApplication.MyLog("mlog", "myu", "x AcousticEchoCanceler getEnable "
					+ echoCanceler.getEnabled() );
					if(echoCanceler.getDescriptor() != null)
					ValtaBexApplication.MyLog("mlog", "myu", "x AcousticEchoCanceler desc name: "
					+ echoCanceler.getDescriptor().name + ", implementor: "+
					echoCanceler.getDescriptor().implementor + ", uuid: " +  echoCanceler.getDescriptor().uuid);
					}
				}
	        	
	        	if(NoiseSuppressor.isAvailable()) {
	        		NoiseSuppressor noiseSuppressor = NoiseSuppressor.create(mAudioRecorder.getAudioSessionId());
	        		if(noiseSuppressor != null) {
	        			noiseSuppressor.setEnabled(true);
	        		}
	        	}
				
				// The old track is kept so it can be released only after the replacement has been
				// assigned to mAudioTrack.
				AudioTrack oldTrack = mAudioTrack;
				if(mAudioRecorder != null)
		        {
		        	// Passing the recorder's session id puts playback in the same audio session as
		        	// the capture.
		        	mAudioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
		        			8000,
		        			AudioFormat.CHANNEL_OUT_MONO,
		        			AudioFormat.ENCODING_PCM_16BIT,
		        			iMinBufSize * 8,
		        			AudioTrack.MODE_STREAM,mAudioRecorder.getAudioSessionId());
		        	
					ValtaBexApplication.MyLog("mlog", "myu", "x AcousticEchoCanceler mAudioTrack mAudioRecorder "
							+ mAudioTrack + " " + mAudioRecorder);
		        }
		        else
				mAudioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
						8000,
						AudioFormat.CHANNEL_OUT_MONO,
		        		AudioFormat.ENCODING_PCM_16BIT,
		        		iMinBufSize * 8,
						AudioTrack.MODE_STREAM);
	        	        	
				if (oldTrack != null) {
					oldTrack.release();
				}
				try {
					mAudioRecorder.startRecording();
				} catch (Exception e) {
				}		
				
				// 采集出错时继续采集，停止后释放录音器
				while (true) {
				// An exception from ProcessCapture jumps to continue, which restarts the inner
				// loop with runFlag true, so capture goes on until the stop flag is seen after a
				// pass that did not throw.
				try {
	        	        	boolean runFlag = true;
	        	        	while(runFlag)
	        	        	{
	        	        		ProcessCapture();
	        	        		if(mCaptureStoped == true)
	        	        			runFlag = false;
	        	        	}  
	        	        	ValtaBexApplication.MyLog("d",LOG_TAG,"thread over");
				} catch (Exception e) {
					continue;
				}
				// The recorder is stopped and released once, and errors there are swallowed so the
				// thread still returns.
				try {
	        	        	mAudioRecorder.stop();
	        	        	mAudioRecorder.release();  
	        	        	mAudioRecorder = null;
				} catch (Exception e) {
				}
				return;
				}
	        }  
	 } 
    
    int iMinBufSize = 0;
    
    /**
     * ProcessAudioData writes to the track only while this flag is true.
     */
    public void EnableAudioPlayer(boolean enable) {
    	mAudioPlayEnable = enable;
    }
    
    public void DisableAudioPlayer() {
    	// Stops playback but leaves mAudioPlayEnable as it is, so while playing is enabled the
    	// next ProcessAudioData call restarts the track through play().
    	try {
    		mAudioTrack.stop();
    	}catch (Exception e) {
		}
    }

	  /**
	   * Replays the buffered frames: before each one it waits 20 ms, then sends it to
	   * ProcessAudioDataStart with FRAME_COUNT bytes; afterwards the list is cleared and
	   * ProcessAudioDataEnd is called once. With a null list nothing happens, not even the end
	   * call, and the list is read without mutexAudioList.
	   */
	  public void ProcessCaptureEnd()
      {
             ValtaBexApplication.MyLog("e", "myu", "ProcessCaptureEnd");
			if(audioList!=null){
				 for(int i =0 ;i < audioList.size();i++){
					    if(mDataCb != null) {
					    	byte[] buf = audioList.get(i).array();
							ValtaBexApplication.MyLog("e", "myu", "myaudio get" + buf[0]+" "+ buf[1]+" "+buf[2]+" "+buf[3]);
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mDataCb.ProcessAudioDataStart(buf, 0, FRAME_COUNT);
					    }
				 }
				 audioList.clear();
				 if(mDataCb != null)
		    	 	mDataCb.ProcessAudioDataEnd();
		     }
	 
      }
    
    private void ProcessCapture() {
    	// The array holds 3200 bytes, but only FRAME_COUNT (1600) are read into it; a new array
    	// per read keeps queued frames from being overwritten.
    	byte data[] = new byte[640 * 5];
    	int retBytes = mAudioRecorder.read(data, 0, FRAME_COUNT);  
    	ValtaBexApplication.MyLog("mlog", "myu", "AudioWrapper ProcessCapture " + retBytes);

    			if (retBytes < 0) {  
    		        	if(retBytes == AudioRecord.ERROR_INVALID_OPERATION)
    		            	ValtaBexApplication.MyLog("d",LOG_TAG,"ERROR_INVALID_OPERATION");    		        
    		        	ValtaBexApplication.MyLog("d",LOG_TAG,"ERROR_ReadAudio");
    		        }  
    		        else
    		        {	        	
    		        	// Mode 0 appends without the lock; mode 1 takes mutexAudioList because the
    		        	// sender thread drains the list at the same time.
    		        	if(isAudioCaptureLive == 0  )
    		        	{
    		        		ByteBuffer tmpBuf = ByteBuffer.wrap(data, 0, FRAME_COUNT );
    			        	ValtaBexApplication.MyLog("e", "myu", "myaudio put audioList.size() "+audioList.size()+" " + data[0]+" "+ data[1]+" "+data[2]+" "+data[3]);
    		        		audioList.add(tmpBuf);
    		        }
    		        else
    		        {
    		        	ByteBuffer tmpBuf = ByteBuffer.wrap(data, 0 , 
    			     FRAME_COUNT);
						ValtaBexApplication.MyLog("mlog", "myu",
								"x myaudio put audioList.size() "
										+ audioList.size() + " " + data[0]
										+ " " + data[1] + " " + data[2] + " "
										+ data[3]);

    		        	synchronized(mutexAudioList){
    		        		audioList.add(tmpBuf);}
    		        }
    		        }  
    }
    
	/**
	 * Separate from AudioDataCallback despite having the same methods; SetDataCallback takes this
	 * type. Within this class, Start and End are called only from ProcessCaptureEnd and
	 * ProcessAudioData only from the live sender thread.
	 */
	public interface CaptureAudioDataCallback {
		public int ProcessAudioDataStart(byte[] data, int offset, int length);
		public int ProcessAudioData(byte [] data, int offset,int length);
		public int ProcessAudioDataEnd();
	}

	@Override
	public int ProcessAudioData(byte[] data, int offset, int length) {
		ValtaBexApplication.MyLog("i", "", "Tamsin-----execute-----ProcessAudioData()-------");
		// Nothing is written unless playing is enabled and a track exists; any exception from the
		// track is swallowed, and 0 is returned in every case.
		if (mAudioPlayEnable) {
			if (mAudioTrack != null) {
				try {
					if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
						mAudioTrack.play();

					ValtaBexApplication.MyLog("mlog", "myu",
							"audiowrapper mAudioData write start " + length);
					// 分成640字节一块写入
					int bytes_pkt = 640;
					// Trace for length 1600: the loop writes 640 (960 left), then 640 (320 left),
					// then ends, and the final write sends 320 from index 1280; a length of
					// exactly 640 skips the loop and goes out in one write.
					int index = 0;
					int tmpLen;
					for (; length > bytes_pkt; length -= tmpLen) {
						tmpLen = mAudioTrack.write(data, offset + index, bytes_pkt,
								AudioTrack.WRITE_BLOCKING);
						// A non-positive write result drops the rest of the frame.
						if (tmpLen <= 0)
							return 0;
						index += tmpLen;
					}
					mAudioTrack.write(data, offset + index, length,
							AudioTrack.WRITE_BLOCKING);
					ValtaBexApplication.MyLog("mlog", "myu",
							"audiowrapper mAudioData write start");
				} catch (Exception e) {

				}
			}
		}
		return 0;
	}

	/**
	 * Start and End have no playback work here and both return 0.
	 */
	@Override
	public int ProcessAudioDataStart(byte[] data, int offset, int length) {
		return 0;
	}

	@Override
	public int ProcessAudioDataEnd() {
		return 0;
	}
	
	@Override
	protected void finalize() throws Throwable {
		ValtaBexApplication.MyLog("i", "", "Bram: AudioWrapper finalize");
		super.finalize();
	}
}
