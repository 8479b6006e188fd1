/*
 * Captures 8 kHz 16-bit mono microphone audio on a background thread and plays incoming PCM
 * through an AudioTrack. Initialize starts the capture thread, which creates the AudioRecord,
 * enables echo cancellation when available and loops reading 320-byte frames, passing each to the
 * CaptureAudioDataCallback set with SetDataCallback. ProcessAudioData, the AudioDataCallback side,
 * starts the track on first use and writes frames to it. release sets mCaptureStoped, which the
 * capture loop polls after each read, and waits for the thread to end; mStatus keeps Initialize
 * and release from acting twice in a row. MyTimerTask, when run, drains mCaptureBuffer under
 * mSynLock.
 */
package com.ValtaBex.AV;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import my.fun.cam.thinkure.ValtaBexApplication;

public class AudioForPhone implements AudioDataCallback {
	/**
	 * 320 bytes is 160 16-bit mono samples, which at 8000 Hz is 20 ms of audio; it is both the
	 * capture read size and the length handed to callbacks.
	 */
	static public int FRAME_COUNT = 160 * 2;
	private AudioRecord mAudioRecorder;
	private AudioTrack  mAudioTrack;
	/**
	 * Written by release and polled by the capture thread after each read; once true, the loop
	 * ends and the recorder is stopped and released.
	 */
	private boolean mCaptureStoped = false;
	
	/**
	 * Lock that MyTimerTask takes around each mCaptureBuffer access.
	 */
	private Object mSynLock = null; 
	
    private Timer timer = null;
    private MyTimerTask timer_task = null;
    
	/**
	 * MyTimerTask forwards frames only while this is true; Initialize sets it and release clears
	 * it.
	 */
	private boolean mStartWriteFlag = false;
	
	/**
	 * 1 after Initialize and 0 after release; each of the two does nothing when the status already
	 * matches.
	 */
	private int  mStatus = 0;
	
	private CaptureAudioDataCallback mDataCb = null;
	
	public void SetDataCallback(CaptureAudioDataCallback cb)
	{
		 mDataCb = cb;
	}

	 public AudioForPhone() throws Exception {
		 		// mCapture is already set here because field initializers, including the one for
		 		// mCapture further down, run before the constructor body.
		 		mCaptureThread = new Thread(mCapture,"Capture");
		 		mCaptureBuffer = new LinkedList<byte[]>();
		 		mSynLock = new Object();
	        // 声道
	        int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	        int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	        int bufSize = AudioTrack.getMinBufferSize(8000, CHANNEL_CONFIG,
	                AUDIO_FORMAT);
	        if(bufSize == AudioTrack.ERROR ||
	        		bufSize == AudioTrack.ERROR_BAD_VALUE)
	        	ValtaBexApplication.MyLog("d","AudioTest","ERROR_BAD_VALUE");
	        else
	        	ValtaBexApplication.MyLog("d","AudioTest","Buffer Size is " + bufSize);
	        // The capture thread has not run during construction, so mAudioRecorder is still null
	        // here and the track is built without the recorder's session id.
	        if(mAudioRecorder != null)
	        {
	        	mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
	        			8000, CHANNEL_CONFIG,
	        			AUDIO_FORMAT, bufSize * 20,
	        			AudioTrack.MODE_STREAM,mAudioRecorder.getAudioSessionId());
	        	
				ValtaBexApplication.MyLog("mlog", "myu",
						"AcousticEchoCanceler mAudioTrack mAudioRecorder "
								+ mAudioTrack + " " + mAudioRecorder);
	        }
	        else
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
					8000, CHANNEL_CONFIG,
					AUDIO_FORMAT, bufSize * 20,
					AudioTrack.MODE_STREAM);
	 }
	 
	public int Initialize()
	{
		if(mStatus != 1)
		{
			mStatus = 1;
			 mStartWriteFlag = false;
			 mCaptureStoped = false;
			 // release nulls the thread, and a Thread cannot be started twice, so a new one is
			 // built for each Initialize that follows a release.
			 if(mCaptureThread == null)
				 mCaptureThread = new Thread(mCapture,"Capture");
			 if(mCaptureThread.isAlive() == false)
			 {
				 ValtaBexApplication.MyLog("d","AudioTest","thread start");
				 mCaptureThread.start();
			 }
	        mStartWriteFlag = true;
		}
		return 0;
	}
	
	public void release()
	{
		if(mStatus != 0)
		{
			mStatus = 0;
			mCaptureStoped = true;
			ValtaBexApplication.MyLog("d","AudioTest","release");
			try {
				// Blocks until the capture loop sees mCaptureStoped, which can take one more read,
				// and has stopped and released the recorder.
				mCaptureThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mCaptureThread = null;
			ValtaBexApplication.MyLog("d","AudioTest","release2");
			if(mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
				mAudioTrack.stop();
			mStartWriteFlag = false;
		}
	}
	
    /**
     * Takes the oldest queued frame under mSynLock and passes it to the data callback outside the
     * lock; an empty queue only logs.
     */
    public class MyTimerTask extends TimerTask {    
       public void run() {    	
    	   byte data[] = null;
    	   if(mStartWriteFlag == true)
    	   {
    		   synchronized(mSynLock){
	    		   if(mCaptureBuffer.size() > 0)
	    		   {
	    			   data = mCaptureBuffer.removeFirst();
	    		   }
	    		   else
	    			   ValtaBexApplication.MyLog("e","AudioTest","no buffer");
    		   }
    		   if(data != null && mDataCb != null)
    		   {
    			   ValtaBexApplication.MyLog("d","AudioTest","Process buffer");
    			   mDataCb.ProcessAudioData(data, 0, FRAME_COUNT);
    			   
    		   }
    	   }
       }    
  }
	
	 class AudioCapture implements Runnable {
	 
	        public void run() {    
	                // 算出最小缓冲区  
	        	int SAMPLE_RATE = 8000;  
	        	// 声道
	        	int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;  
	        	// ENCODING_PCM_16BIT-16位  
	        	int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;  
	        	int bufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG,  
	        	        AUDIO_FORMAT); 
		        if(bufSize == AudioTrack.ERROR ||
		        		bufSize == AudioTrack.ERROR_BAD_VALUE)
		        	ValtaBexApplication.MyLog("d","AudioTest","ERROR_BAD_VALUE");
		        else
		        	ValtaBexApplication.MyLog("d","AudioTest","Buffer Size is " + bufSize);
	        	// The recorder's buffer is ten times the reported minimum.
	        	mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,  
	        	        		SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT,  
	        	        		 bufSize * 10);
		        
				// The echo canceler is attached through the recorder's session id, so it acts on
				// this recorder's input.
				if (AcousticEchoCanceler.isAvailable()) {
					AcousticEchoCanceler echoCanceler = AcousticEchoCanceler
							.create(mAudioRecorder.getAudioSessionId());
					echoCanceler.setEnabled(true);

					ValtaBexApplication.MyLog("mlog", "myu",
							"AcousticEchoCanceler mAudioRecorder "
									+ mAudioRecorder);

				}
	        	        	
	        	mAudioRecorder.startRecording();  
	        	        	
	        	        	boolean runFlag = true;
	        	        	// The stop flag is checked only after each ProcessCapture call, so
	        	        	// stopping waits for the current read to return.
	        	        	while(runFlag)
	        	        	{
	        	        		ProcessCapture();
	        	        		if(mCaptureStoped == true)
	        	        			runFlag = false;
	        	        	}  
	        	        	ValtaBexApplication.MyLog("d","AudioTest","thread over");
	        	        	mAudioRecorder.stop();
	        	        	mAudioRecorder.release();  
	        	        	mAudioRecorder = null;  
	        }  
	 } 
	        
	
	 private Thread mCaptureThread = null;
	 private LinkedList<byte[]> mCaptureBuffer = null;
	 private AudioCapture mCapture = new AudioCapture();
	 
	    private void ProcessCapture() {
	    	// A new array per read means a callback that keeps the array never sees it overwritten
	    	// by a later frame; only the first FRAME_COUNT bytes are filled.
	    	byte data[] = new byte[640];
	    	ValtaBexApplication.MyLog("mlog", "myu", "AudioForPhone ProcessCapture");
	    	int retBytes = mAudioRecorder.read(data, 0, FRAME_COUNT);  
	    	if(retBytes == AudioRecord.ERROR_INVALID_OPERATION)
	        	ValtaBexApplication.MyLog("d","AudioTest","ERROR_INVALID_OPERATION");
	    	// Any non-negative count, including a short read, forwards a full FRAME_COUNT bytes to
	    	// the callback.
	    	if (retBytes < 0) {  
	        	ValtaBexApplication.MyLog("d","AudioTest","ERROR_ReadAudio");
	        }  
	        else
	        {
	        	if(mDataCb != null) {
		        	ValtaBexApplication.MyLog("d","AudioTest","Process buffer");
	        		mDataCb.ProcessAudioData(data, 0, FRAME_COUNT);
	        		
	        	}
	        }
	    }

				
				@Override
				protected void finalize() throws Throwable {
					// Runs when the object is collected and stops and releases the playback track.
					mAudioTrack.stop();
					mAudioTrack.release();
					mAudioTrack = null;
					super.finalize();
				}
				
				

	 
	 /**
	  * Same three methods as AudioDataCallback but a separate type; within this class only
	  * ProcessAudioData is called on it.
	  */
	 public interface CaptureAudioDataCallback {
		  int ProcessAudioDataStart(byte[] data, int offset, int length);
		  int ProcessAudioData(byte[] data, int offset, int length);
		  int ProcessAudioDataEnd();
		 }

@Override
public int ProcessAudioData(byte[] data, int offset, int length) {
	ValtaBexApplication.MyLog("mlog", "myu", "Audio Frame Play: " + length);
	 // Playback starts lazily on the first frame; later frames skip play() while the track is
	 // already playing.
	 if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
		 mAudioTrack.play();
	 ValtaBexApplication.MyLog("mlog", "myu", "audioforphone mAudioData write start");
	 // A non-blocking write copies what fits in the track buffer (20 times the minimum) and
	 // returns at once, so the caller is not held up; the count it returns is not used.
	 mAudioTrack.write(data, offset, length, AudioTrack.WRITE_NON_BLOCKING);
	 ValtaBexApplication.MyLog("mlog", "myu", "audioforphone mAudioData write end");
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

}
