package com.ValtaBex.Core;

import android.os.Handler;
import android.util.Log;

import com.ValtaBex.AV.AudioDataCallback;
import com.ValtaBex.AV.VideoDataCallback;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import my.fun.cam.thinkure.AccountCameraVideoActivity;
import my.fun.cam.thinkure.VideoForMap;
import my.fun.cam.thinkure.ValtaBexApplication;

/**
 * Implements both driver callbacks so a driver can push raw chunks straight into the queues; the
 * entry points check the State fields, so chunks arriving while stopped are not queued.
 */
public class StreamPlayer implements CameraDriver.AudioPlayCallback, CameraDriver.VideoDisplayCallback{
    /**
     * mVideoStatus and mAudioStatus move between STATUS_STOP and STATUS_START in Start and Stop;
     * PlayVideo, PlayVideo_H265 and PlayAudio queue data only in STATUS_START.
     */
    public static enum State {STATUS_START, STATUS_PAUSE, STATUS_STOP};
    public static enum WorkMode {WORK_IDLE, WORK_ACTIVE, WORK_SILENT};

    static final String LOG_TAG = "STREAM_PLAYER";
    /**
     * Set to 1 by PlayVideo_H265 and 0 by PlayVideo on every call, so it tracks the codec of the
     * most recent chunk; the video thread reads it to pick the decoder for each frame and, on the
     * first frame, which decoder to reopen.
     */
    int isH265Decoding=0;

    private boolean mInitFlag = false;
    private State mVideoStatus = State.STATUS_STOP;
    private State mAudioStatus = State.STATUS_STOP;
    private AudioDataCallback mAudioPlayCallback = null;
    private VideoDataCallback mVideoDisplayCallback = null;
    public Handler videoHandler = null;
    /**
     * Cleared by Init and Start; the first video callback after that sets it and sends message
     * 8888 to videoHandler, so the message goes out at most once per start.
     */
    private boolean isFirstVideo=false;
    long m_StartTime=0;
    long m_TimeOffset=0;
    /**
     * Set to 1 when the video queue reaches 45 entries; while 1, each PlayVideo or PlayVideo_H265
     * call first removes queue heads until one carries the key frame header checked there.
     */
    int isDrop=0;
    int lastSeq=-1;

    /**
     * Assembly buffer of 512*1024 = 524288 bytes for a frame split across several chunks; only the
     * first videoFrameWholeSize bytes are valid.
     */
    byte[] videoFrameWhole = new byte[512*1024];
    int videoFrameWholeSize=0;
    /**
     * Becomes 1 the first time a chunk arrives without the 00 00 00 01 start code while a frame is
     * queued, and stays 1 until Init or the video thread's run resets it; while 1, every chunk
     * passes through videoFrameWhole.
     */
    int isNeedCombineVideo=0;

    /**
     * Both are reset when PlayerVideoThread.run begins; isfirstvideo triggers the decoder reopen
     * on the first dequeued frame, and isfirstvideoFrame marks the first decode that returned more
     * than 512 bytes.
     */
    public boolean isfirstvideo = false;
    public boolean isfirstvideoFrame = false;

    /**
     * Only resets the combining state; decoders are opened and worker threads created later by
     * Init.
     */
    public StreamPlayer() {
        videoFrameWholeSize=0;
        isNeedCombineVideo=0;
    }

    /**
     * Appends a whole fragment at videoFrameWholeSize. If it does not fit in the space left, the
     * partly assembled frame and the fragment are both discarded by resetting the size to 0; for
     * example, with 500 KiB held and a 20 KiB fragment, 20480 exceeds the 12288 bytes left, so
     * nothing is kept.
     */
    private void appendVideoFragment(byte[] data) {
        if (data.length > videoFrameWhole.length - videoFrameWholeSize) {
            ValtaBexApplication.MyLog("mlog", "myu", "Decode frame exceeds buffer, dropped " + videoFrameWholeSize + " " + data.length);
            videoFrameWholeSize = 0;
            return;
        }
        System.arraycopy(data, 0, videoFrameWhole, videoFrameWholeSize, data.length);
        videoFrameWholeSize=videoFrameWholeSize+data.length;
    }

    /**
     * A null callback is ignored rather than clearing the current one, so only Stop removes a
     * registered callback; the same holds for the audio setter below.
     */
    public void SetVideoDisplayCallback(VideoDataCallback cb) {
        if (cb != null)
            mVideoDisplayCallback = cb;
    }

    public void SetAudioDisplayCallback(AudioDataCallback cb) {
        if (cb != null)
            mAudioPlayCallback = cb;
    }

    /**
     * Only logs and defers to Object.finalize; it closes no decoders, so DeInit is what releases
     * them.
     */
    @Override
    protected void finalize() throws Throwable {
        ValtaBexApplication.MyLog("i", "", "Zed:StreamPlayer finalize");
        super.finalize();
    }

    /**
     * Opens the AMR and H.265 decoders and creates the three worker threads without starting them;
     * the H.264 decoder is opened only by the video thread when its first frame is H.264. Once
     * mInitFlag is set, later calls do nothing and return 0. If either decoder fails to open, an
     * Exception is thrown with mInitFlag still false, so the next call repeats every step,
     * including opening the AMR decoder again.
     */
    public int Init() throws Exception {
        ValtaBexApplication.MyLog("mlog", "myu", "StreamPlayer Init 1");
        if (mInitFlag == false) {

            ValtaBexApplication.MyLog("mlog", "myu", "StreamPlayer Init 2");

            isFirstVideo=false;
            videoFrameWholeSize=0;
            isNeedCombineVideo=0;

            if (mAmrDecoder.OpenDecoder() != 0) {
                ValtaBexApplication.MyLog("mlog", "myu", "StreamPlayer mAmrDecoder.OpenDecoder error");
                throw new Exception("Amr Docoder Init Failed.");
            }

            ValtaBexApplication.MyLog("mlog", "myu", "StreamPlayer Init 3");

            if (mH265Decoder.OpenDecoder() != 0) {
                ValtaBexApplication.MyLog("mlog", "myu", "StreamPlayer mH265Decoder.OpenDecoder error");
                throw new Exception("H265 Docoder Init Failed.");
            }

            ValtaBexApplication.MyLog("mlog", "myu", "StreamPlayer Init 4");

            // The threads are started by Start, not here.
            mPlayVideoThread = new PlayerVideoThread();

            ValtaBexApplication.MyLog("mlog", "myu", "StreamPlayer Init 5");
            mPlayAudioThread = new PlayerAudioThread();

            ValtaBexApplication.MyLog("mlog", "myu", "StreamPlayer Init 6");

            mPlayAudioThreadDecoded = new PlayerAudioThreadDecoded();
            ValtaBexApplication.MyLog("mlog", "myu", "StreamPlayer Init 7");

            mInitFlag = true;
        }

        return 0;
    }

    /**
     * Stops playback and closes all three decoders, then clears mInitFlag so a later Init or Start
     * reopens them; it does nothing if Init never succeeded.
     */
    public void DeInit() {
        if (mInitFlag == true) {
            Stop();

            mAmrDecoder.CloseDecoder();
            mH264Decoder.CloseDecoder();
            mH265Decoder.CloseDecoder();

            mInitFlag = false;
        }
    }

    /**
     * One queued chunk. The workers decode mMediaData as a whole array from index 0; for decoded
     * audio, mDataLength holds the decoder's output size inside a larger buffer.
     */
    public class MediaData {
        public long mTimeStamp;
        public byte[] mMediaData;
        public int mOffset;
        public int mDataLength;

        public MediaData(byte[] data, int offset, int data_length, long ts) {
            mTimeStamp = ts;
            mMediaData = data;
            mOffset = offset;
            mDataLength = data_length;
            return;
        }
    }

    /**
     * mVideoData feeds PlayerVideoThread, mAudioData feeds PlayerAudioThread, and
     * mAudioDataDecoded carries its output to PlayerAudioThreadDecoded; the synchronized wrappers
     * let producer and consumer threads add and remove on the same list.
     */
    private List<MediaData> mVideoData = Collections.synchronizedList(new LinkedList<MediaData>());
    private List<MediaData> mAudioData = Collections.synchronizedList(new LinkedList<MediaData>());
    private List<MediaData> mAudioDataDecoded = Collections.synchronizedList(new LinkedList<MediaData>());

    /**
     * The video thread replaces mH264Decoder and mH265Decoder with new instances on its first
     * frame, so they must be read from these fields each time rather than kept in a local
     * reference.
     */
    private AMRDecoder mAmrDecoder  = new AMRDecoder();
    private H264Decoder mH264Decoder = new H264Decoder();
    private H265Decoder mH265Decoder = new H265Decoder();

    /**
     * Queues one H.265 chunk for the video thread with the same steps as PlayVideo, but marks the
     * stream as H.265 and uses a different fifth byte in the key frame test. It finishes any
     * pending drop, then queues the chunk directly or merges it into videoFrameWhole, and trims
     * the queue when it reaches 45 entries. Chunks that arrive outside STATUS_START are only
     * logged.
     */
    public void PlayVideo_H265(byte[] data, int offset, int length, long ts) {
        MediaData p;
        isH265Decoding=1;

        if (mVideoStatus == State.STATUS_START) {
            // After an overflow, drop queued frames until the next key frame header.
            if(isDrop==1){
                ValtaBexApplication.MyLog("mlog", "myu", "PlayVideo Drop start");
                int countDrop=0;
                // Heads shorter than 8 bytes or without the matching header are removed; the loop
                // stops on the first match and keeps that frame at the head. If the queue empties
                // first, isDrop stays 1 and the search resumes on the next call.
                while((isDrop==1) && (mVideoData.size()>0)){
                    MediaData tmpMedia = (MediaData)mVideoData.get(0);
                    if(tmpMedia.mMediaData.length>=8){
                        if((tmpMedia.mMediaData[0]==0x00) &&
                                (tmpMedia.mMediaData[1]==0x00) &&
                                (tmpMedia.mMediaData[2]==0x00) &&
                                (tmpMedia.mMediaData[3]==0x01) &&
                                // byte is signed in JAVA
                                (tmpMedia.mMediaData[4]==(byte)0x40) )
                        {
                            isDrop=0;
                            ValtaBexApplication.MyLog("mlog", "myu", "PlayVideo Drop until iFrame " + countDrop);
                        }else{
                            countDrop++;
                            mVideoData.remove(0);
                        }
                    }else{
                        countDrop++;
                        mVideoData.remove(0);
                    }
                }
            }

            // Hex of the first eight bytes, used only in log messages; it stays empty when the
            // chunk is under 8 bytes or has no start code.
            String tmpData="";
            if(data.length>=8) {
                if ((data[0] == 0x00) &&
                        (data[1] == 0x00) &&
                        (data[2] == 0x00) &&
                        (data[3] == 0x01)) {
                    tmpData = String.format("%02X%02X%02X%02X%02X%02X%02X%02X", data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7]);
                }
            }


            // In combining mode a chunk with a start code closes the frame being assembled, and
            // the new chunk then starts the next frame; a chunk without one is just appended.
            if(isNeedCombineVideo==1) {
                if ((data[0] == 0x00) &&
                        (data[1] == 0x00) &&
                        (data[2] == 0x00) &&
                        (data[3] == 0x01)) {

                    if (videoFrameWholeSize > 0) {
                        byte[] videoFrameWholeOK = new byte[videoFrameWholeSize];
                        System.arraycopy(videoFrameWhole, 0, videoFrameWholeOK, 0, videoFrameWholeSize);
                        // The entry's array and length cover the assembled frame, while its offset
                        // and timestamp come from the chunk that closed it.
                        p = new MediaData(videoFrameWholeOK, offset, videoFrameWholeSize, ts);
                        mVideoData.add(p);
                        ValtaBexApplication.MyLog("mlog", "myu", "Decode add mVideoData.size() " + mVideoData.size() + " " + videoFrameWholeSize + " " + videoFrameWholeOK.length + " " + this + "ts: " + ts + " tmpData " + tmpData);
                        videoFrameWholeSize = 0;
                    }
                }else{
                    ValtaBexApplication.MyLog("mlog", "myu", "Decode isNeedCombineVideo not head tmpData " + tmpData);
                }
                appendVideoFragment(data);
            }else if ((data[0] == 0x00) &&
                    (data[1] == 0x00) &&
                    (data[2] == 0x00) &&
                    (data[3] == 0x01)) {

                // Without combining, the caller's array is queued as it is, with no copy, so the
                // video thread decodes whatever the array holds when it dequeues the entry.
                p = new MediaData(data, offset, length, ts);
                mVideoData.add(p);
                if(isH265Decoding!=1)
                {
                    ValtaBexApplication.MyLog("mlog", "myu", "isNeedCombineVideo 0 Decode add mVideoData.size() " + mVideoData.size() + " " + length + " " + data.length + " " + this + "ts: " + ts + " tmpData " + tmpData);
                }

            }else{
                ValtaBexApplication.MyLog("mlog", "myu", "isNeedCombineVideo 1 a Decode mVideoData.size() " + mVideoData.size()  + "videoFrameWholeSize" + videoFrameWholeSize);
                try {
                    if (mVideoData.size() > 0) {
                        // not a frame start: join it to the last queued frame and combine from now on
                        isNeedCombineVideo=1;
                        // The last queued frame is taken back out and becomes the start of the
                        // assembled frame, with this chunk appended after it.
                        p = mVideoData.remove(mVideoData.size() - 1);
                        videoFrameWholeSize = 0;
                        appendVideoFragment(p.mMediaData);

                        appendVideoFragment(data);

                        ValtaBexApplication.MyLog("mlog", "myu", "isNeedCombineVideo 1 Decode " + mVideoData.size() + " tmpData " + tmpData + " videoFrameWholeSize " + videoFrameWholeSize);
                    }
                }catch(Exception e){
                    ValtaBexApplication.MyLog("mlog", "myu", "isNeedCombineVideo 1 Decode exception " + Log.getStackTraceString(e));
                }
            }

            // anti-shake: on overflow, drop frames until the next key frame
            if(mVideoData.size()>=45){
                // Only one entry is removed here, leaving 44; further trimming happens in the drop
                // pass at the start of the next call, which can remove many more.
                isDrop=1;
                mVideoData.remove(0);
                ValtaBexApplication.MyLog("mlog", "myu_h264", "Decode PlayVideo clear frame");
            }
        }
        else {
            ValtaBexApplication.MyLog("mlog", "myu_h264", "h265 Decode PlayVideo not STATUS_START");
        }
    }

    /**
     * Queues one H.264 chunk; it sets isH265Decoding to 0, so the video thread decodes the next
     * frame with the H.264 decoder, and its key frame test checks the same start code as
     * PlayVideo_H265 with a different fifth byte.
     */
    public void PlayVideo(byte[] data, int offset, int length, long ts) {
        MediaData p;
        isH265Decoding=0;

        if (mVideoStatus == State.STATUS_START) {
            // After an overflow, drop queued frames until the next key frame header.
            if(isDrop==1){
                ValtaBexApplication.MyLog("mlog", "myu", "PlayVideo Drop start");
                int countDrop=0;
                // Any entry that fails the test is discarded, so after a drop the queue restarts
                // from a frame whose header matches.
                while((isDrop==1) && (mVideoData.size()>0)){
                    MediaData tmpMedia = (MediaData)mVideoData.get(0);
                    if(tmpMedia.mMediaData.length>=8){
                        if((tmpMedia.mMediaData[0]==0x00) &&
                                (tmpMedia.mMediaData[1]==0x00) &&
                                (tmpMedia.mMediaData[2]==0x00) &&
                                (tmpMedia.mMediaData[3]==0x01) &&
                                // byte is signed in JAVA
                                (tmpMedia.mMediaData[4]==(byte)0x47) )
                             {
                            isDrop=0;
                            ValtaBexApplication.MyLog("mlog", "myu", "PlayVideo Drop until iFrame " + countDrop);
                        }else{
                            countDrop++;
                            mVideoData.remove(0);
                        }
                    }else{
                        countDrop++;
                        mVideoData.remove(0);
                    }
                }
            }

            String tmpData="";
            if(data.length>=8) {
                if ((data[0] == 0x00) &&
                        (data[1] == 0x00) &&
                        (data[2] == 0x00) &&
                        (data[3] == 0x01)) {
                    tmpData = String.format("%02X%02X%02X%02X%02X%02X%02X%02X", data[0], data[1], data[2], data[3], data[4], data[5], data[6], data[7]);
                }
            }


            // While combining, each complete frame reaches the queue only when the next chunk with
            // a start code arrives, one chunk later than without combining.
            if(isNeedCombineVideo==1) {
                if ((data[0] == 0x00) &&
                        (data[1] == 0x00) &&
                        (data[2] == 0x00) &&
                        (data[3] == 0x01)) {

                    if (videoFrameWholeSize > 0) {
                        // The copy has exactly videoFrameWholeSize bytes, so the shared buffer can
                        // be reset and reused for the next frame.
                        byte[] videoFrameWholeOK = new byte[videoFrameWholeSize];
                        System.arraycopy(videoFrameWhole, 0, videoFrameWholeOK, 0, videoFrameWholeSize);
                        p = new MediaData(videoFrameWholeOK, offset, videoFrameWholeSize, ts);
                        mVideoData.add(p);
                        ValtaBexApplication.MyLog("mlog", "myu", "Decode add mVideoData.size() " + mVideoData.size() + " " + videoFrameWholeSize + " " + videoFrameWholeOK.length + " " + this + "ts: " + ts + " tmpData " + tmpData);
                        videoFrameWholeSize = 0;
                    }
                }else{
                    ValtaBexApplication.MyLog("mlog", "myu", "Decode isNeedCombineVideo not head tmpData " + tmpData);
                }
                appendVideoFragment(data);
            }else if ((data[0] == 0x00) &&
                    (data[1] == 0x00) &&
                    (data[2] == 0x00) &&
                    (data[3] == 0x01)) {

                // Same as the H.265 path: the caller's array is queued without a copy.
                p = new MediaData(data, offset, length, ts);
                mVideoData.add(p);
                ValtaBexApplication.MyLog("mlog", "myu", "isNeedCombineVideo 0 Decode add mVideoData.size() " + mVideoData.size() + " " + length + " " + data.length + " " + this + "ts: " + ts + " tmpData " + tmpData);
            }else{
                ValtaBexApplication.MyLog("mlog", "myu", "isNeedCombineVideo 1 a Decode mVideoData.size() " + mVideoData.size()  + "videoFrameWholeSize" + videoFrameWholeSize);
                try {
                    // Example: chunk A with a start code is queued; chunk B without one removes A,
                    // fills the buffer with A then B and turns combining on; a later chunk C with
                    // a start code queues A+B as one frame and starts the buffer with C. A chunk
                    // without a start code that arrives while the queue is empty is dropped and
                    // combining stays off.
                    if (mVideoData.size() > 0) {
                        // not a frame start: join it to the last queued frame and combine from now on
                        isNeedCombineVideo=1;
                        p = mVideoData.remove(mVideoData.size() - 1);
                        videoFrameWholeSize = 0;
                        appendVideoFragment(p.mMediaData);

                        appendVideoFragment(data);

                        ValtaBexApplication.MyLog("mlog", "myu", "isNeedCombineVideo 1 Decode " + mVideoData.size() + " tmpData " + tmpData + " videoFrameWholeSize " + videoFrameWholeSize);
                    }
                }catch(Exception e){
                    // An exception here is logged and the chunk is abandoned; combining may
                    // already be on at that point.
                    ValtaBexApplication.MyLog("mlog", "myu", "isNeedCombineVideo 1 Decode exception " + Log.getStackTraceString(e));
                }
            }

            // anti-shake: on overflow, drop frames until the next key frame
            if(mVideoData.size()>=45){
                // Same trimming as the H.265 path; isDrop is shared, so the next call of either
                // method finishes the drop.
                isDrop=1;
                mVideoData.remove(0);
                ValtaBexApplication.MyLog("mlog", "myu_h264", "Decode PlayVideo clear frame");
            }
        }
        else {
            ValtaBexApplication.MyLog("mlog", "myu_h264", "Decode PlayVideo not STATUS_START");
        }
    }

    /**
     * Queues a clone of each audio chunk so the entry does not change if the caller later reuses
     * its array; a null chunk instead empties the queue of undecoded audio. Chunks outside
     * STATUS_START are ignored without logging.
     */
    public void PlayAudio(byte[] data, int offset, int length, long ts) {
        MediaData p;
        if (mAudioStatus == State.STATUS_START) {
            if (data != null) {
                p = new MediaData(data.clone(), offset, length, ts);
                ValtaBexApplication.MyLog("mlog", "myu", "mAudioData.size() " + mAudioData.size() + " " + data.length);
                mAudioData.add(p);
            } else
            {
                mAudioData.clear();
            }
        }
    }

    private PlayerAudioThread mPlayAudioThread;
    /**
     * Decodes queued AMR chunks into a 4096-byte scratch buffer and pushes a copy of each result
     * to mAudioDataDecoded, with the decoder's return value as its length; it polls every 2 ms
     * while the input queue is empty.
     */
    public class PlayerAudioThread extends Thread{
        private static final String LAG_TAG = "PlayerThread";

        private byte[] buf = new byte[1024*4];
        int isWaitBuffer=1;
        private boolean mbStopFlag = false;

        /**
         * Sets the stop flag and waits for run to return; the flag is checked only after each
         * pass, so chunks drained in the current pass are still decoded first.
         */
        public void StopPlayer() throws InterruptedException {
            mbStopFlag = true;
            isWaitBuffer=1;
            ValtaBexApplication.MyLog("i", "PlayerAudioThread", "Zed this.join()");
            this.join();
        }

        /**
         * Clears the stop flag before starting so the loop does not exit at once; Thread.start
         * throws IllegalThreadStateException if this thread was already started.
         */
        public int StartPlayer() {
            mbStopFlag = false;
            this.start();

            isWaitBuffer=1;
            return 0;
        }

        public void run() {
            while (true) {
                MediaData p;
                try {
                    if (!mAudioData.isEmpty()) {
                        // decode all queued AMR frames
                        while (!mAudioData.isEmpty()) {
                            p = mAudioData.remove(0);
                            // Decodes from index 0 over the full array length.
                            int ret = mAmrDecoder.Decode(p.mMediaData, 0, p.mMediaData.length, buf);
                            ValtaBexApplication.MyLog("mlog", "myu", "checkaudio Decode " + p.mMediaData.length + " " + ret);
                            // buf is reused for every chunk, so a clone is queued; the clone is
                            // always 4096 bytes and ret tells how many of them are audio. The
                            // timestamp is set to 0.
                            MediaData pDecoded = new MediaData(buf.clone(), 0, ret, 0);
                            mAudioDataDecoded.add(pDecoded);
                        }
                    }
                    else {
                        try	{
                            Thread.sleep(2);
                            } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                catch (NoSuchElementException e) {
                    e.printStackTrace();
                }

                if (mbStopFlag) {
                    break;
                }

            }

            return;
        }
    }

    private PlayerAudioThreadDecoded mPlayAudioThreadDecoded;
    /**
     * Plays decoded audio in bursts: it polls every 2 ms until at least 3 frames are buffered,
     * hands every queued frame to AVPlay with format 1, and returns to waiting once the queue is
     * empty. For example, with 3 frames queued it plays those plus any that arrive while it
     * drains, then waits again for 3.
     */
    public class PlayerAudioThreadDecoded extends Thread{
        private static final String LAG_TAG = "PlayerThreadDecoded";

        private byte[] buf = new byte[1024*4];
        int isWaitBuffer=1;
        private boolean mbStopFlag = false;

        /**
         * Returns only after run exits, which can be after the current drain of mAudioDataDecoded
         * finishes.
         */
        public void StopPlayer() throws InterruptedException {
            mbStopFlag = true;
            isWaitBuffer=1;
            ValtaBexApplication.MyLog("i", "PlayerAudioThreadDecoded", "Zed this.join()");
            this.join();
        }

        public int StartPlayer() {
            mbStopFlag = false;
            this.start();

            isWaitBuffer=1;
            return 0;
        }

        public void run() {
            while (true) {
                MediaData p;
                try {
                    // 0 means playing, 1 means waiting for the buffer to refill; StartPlayer and
                    // StopPlayer set it back to waiting.
                    if(isWaitBuffer==0) {
                        while (!mAudioDataDecoded.isEmpty()) {
                            p = mAudioDataDecoded.remove(0);
                            ValtaBexApplication.MyLog("mlog", "myu", "checkaudio AVPlay " + p.mDataLength + " " + mAudioDataDecoded.size());
                            AVPlay(1, p.mMediaData, 0, p.mDataLength);
                        }

                        if( mAudioDataDecoded.isEmpty() ){
                            isWaitBuffer = 1;
                        }
                    }else {
                        // start playing once a few decoded frames are buffered
                        if (mAudioDataDecoded.size() >= 3) {
                            isWaitBuffer = 0;
                        }

                        try	{
                            Thread.sleep(2);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                catch (NoSuchElementException e) {
                    e.printStackTrace();
                }

                if (mbStopFlag) {
                    break;
                }
            }

            return;
        }
    }

    private PlayerVideoThread mPlayVideoThread;

    /**
     * Consumes mVideoData: on the first frame it reopens the decoder for the current codec, then
     * decodes each frame into buf, sets the HD flags once from the decoded size, and sends
     * pictures to the video callback through AVPlay after a warm-up.
     */
    public class PlayerVideoThread extends Thread{
        private static final String LAG_TAG = "PlayerThread";

        private boolean mbStopFlag = false;

        // decoded frame buffer, large enough for 1920x1080 at 3 bytes per pixel
        private byte[] buf = new byte[1920*1080*3];

        /**
         * Blocks until run finishes its current frame and exits; Stop then sets the field to null
         * and Start creates a new thread, because a finished Thread cannot be started again.
         */
        public void StopPlayer() throws InterruptedException {
            mbStopFlag = true;
            ValtaBexApplication.MyLog("i", "PlayerVideoThread", "Zed this.join()");
            this.join();
        }

        public int StartPlayer() {
            mbStopFlag = false;

            this.start();

            return 0;
        }

        public void run() {
            // Raises the thread's scheduling priority; on Android a more negative value means
            // higher priority.
            android.os.Process.setThreadPriority(-16);
            ValtaBexApplication.MyLog("mlog", "myuflowx", "Video Play Thread running");

            // State is reset when the thread starts: chunks queued before this point are discarded
            // and combining mode is turned off, so decoding begins from fresh chunks.
            isfirstvideo=false;
            isfirstvideoFrame=false;
            isNeedCombineVideo=0;

            mVideoData.clear();


            ValtaBexApplication.MyLog("mlog", "myu", "Decode clear3");

            // Counts down the warm-up frames; it is local to run, so each new thread skips them
            // again.
            int countClear=5;
            while (true) {
                MediaData p;

                try {
                            // Decoding begins only with at least 3 frames queued, and the newest
                            // two wait until more arrive; otherwise the thread sleeps 5 ms.
                            if(mVideoData.size()>2 )
                            {
                                int isRestartH264=0;
                                if (isfirstvideo == false) {
                                    isfirstvideo = true;
                                    ValtaBexApplication.MyLog("mlog", "myu_h264", "PlayVideo First Video Data Decode");
                                    isRestartH264=1;
                                }

                                p = mVideoData.remove(0);
                                if( (ValtaBexApplication.isHardwareOpen==1) && (p.mMediaData[0]==0x00) && (p.mMediaData[1]==0x00) &&
                                        (p.mMediaData[2]==0x00) && (p.mMediaData[3]==0x01))
                                {
                                }

                                // reopen the decoder for the current codec on the first frame
                                if(isRestartH264==1){
                                    // Both decoders are closed and replaced, but only the one
                                    // matching isH265Decoding is opened; H.264 is opened with
                                    // argument 0.
                                    if(isH265Decoding==1){
                                        mH264Decoder.CloseDecoder();
                                        mH264Decoder = null;
                                        mH264Decoder = new H264Decoder();

                                        mH265Decoder.CloseDecoder();
                                        mH265Decoder = null;
                                        mH265Decoder = new H265Decoder();
                                        mH265Decoder.OpenDecoder();
                                    }else {
                                        mH265Decoder.CloseDecoder();
                                        mH265Decoder = null;
                                        mH265Decoder = new H265Decoder();

                                        mH264Decoder.CloseDecoder();
                                        mH264Decoder = null;
                                        mH264Decoder = new H264Decoder();
                                        mH264Decoder.OpenDecoder(0);
                                    }

                                }

                        // ret is the number of decoded bytes in buf; the checks below compare it
                        // with width*height*2, for example 1280*720*2 = 1843200.
                        int ret=0;
                        if(isH265Decoding==1){
                              ret = mH265Decoder.Decode(p.mMediaData, buf);
                         }else
                         {
                              ret = mH264Decoder.Decode(p.mMediaData, buf);
                         }

                                    String tmpHeader="";
                                    if(p.mMediaData.length>=9){
                                        tmpHeader = String.format("%02X%02X%02X%02X%02X%02X%02X%02X",p.mMediaData[0],p.mMediaData[1],p.mMediaData[2],p.mMediaData[3],p.mMediaData[4],p.mMediaData[5],p.mMediaData[6],p.mMediaData[7],p.mMediaData[8] );
                                    }
                                    ValtaBexApplication.MyLog("mlog", "myu_h264", " Video Decode ret " + p.mMediaData.length + " " + ret + " " + tmpHeader);

                                    // the decoded size tells the resolution: SD or HD
                                    if( (ret==640*480*2) || (ret==811008) || (ret==814080) )
                                    {
                                        // isHD_SD_First lets only the first recognised size set
                                        // the static isHD flags in the two activity classes; later
                                        // sizes leave them alone while it is 1.
                                        if( AccountCameraVideoActivity.isHD_SD_First==0 ) {
                                            AccountCameraVideoActivity.isHD_SD_First = 1;
                                            VideoForMap.isHD = false;
                                            AccountCameraVideoActivity.isHD = false;
                                            ValtaBexApplication.MyLog("mlog", "myu", "StreamPlayer set isHD " + AccountCameraVideoActivity.isHD);
                                        }
                                    }else if(ret==1280*720*2) {
                                        if (AccountCameraVideoActivity.isHD_SD_First == 0){
                                            AccountCameraVideoActivity.isHD_SD_First = 1;
                                            VideoForMap.isHD = true;
                                            AccountCameraVideoActivity.isHD = true;
                                            ValtaBexApplication.MyLog("mlog", "myu", "StreamPlayer set isHD " + AccountCameraVideoActivity.isHD);
                                        }
                                    }else if(ret==1280*960*2) {
                                        if (AccountCameraVideoActivity.isHD_SD_First == 0) {
                                            AccountCameraVideoActivity.isHD_SD_First = 1;
                                            VideoForMap.isHD = true;
                                            AccountCameraVideoActivity.isHD = true;
                                            ValtaBexApplication.MyLog("mlog", "myu", "StreamPlayer set isHD " + AccountCameraVideoActivity.isHD);
                                        }
                                    }else if(ret==1920*1080*2) {
                                    if (AccountCameraVideoActivity.isHD_SD_First == 0) {
                                        AccountCameraVideoActivity.isHD_SD_First = 1;
                                        VideoForMap.isHD = true;
                                        AccountCameraVideoActivity.isHD = true;
                                        ValtaBexApplication.MyLog("mlog", "myu", "StreamPlayer set isHD " + AccountCameraVideoActivity.isHD);
                                    }
                                }
                                    // A result of 512 bytes or less is not treated as a picture.
                                    // The first real frame is only logged, the next five are
                                    // skipped through countClear, and later frames reach the
                                    // display callback only when ValtaBexApplication.isHardwareOpen
                                    // is not 1.
                                    if(ret>512) {
                                        if(isfirstvideoFrame==false) {
                                            isfirstvideoFrame = true;
                                            ValtaBexApplication.MyLog("mlog", "myu_h264", "First Video Frame Decode"+ ret);
                                        }else
                                        {
                                            // ignore 5 video frames
                                            if(countClear>0){
                                                countClear--;
                                                ValtaBexApplication.MyLog("mlog", "myu_h264", "First Video Frame Decode countClear" + countClear);
                                            }else{
                                                if(ValtaBexApplication.isHardwareOpen!=1) {
                                                    // The frame is passed from offset 0 with length ret,
                                                    // and buf is overwritten by the next Decode, so the
                                                    // callback has to use or copy the data before it
                                                    // returns.
                                                    AVPlay(0, buf, 0, ret);
                                                }
                                            }
                                        }
                                    }else{
                                        // Short results are logged only for H.264 with
                                        // isHardwareOpen not 1.
                                        if((isH265Decoding!=1) && ValtaBexApplication.isHardwareOpen!=1){
                                            ValtaBexApplication.MyLog("mlog", "myu_h264", "First Video Frame Decode err" + ret);
                                        }
                                    }

                            }else{
                                try	{ Thread.sleep(5); }
                                catch (InterruptedException e) { e.printStackTrace(); }
                            }

                }
                catch (NoSuchElementException e) {
                    e.printStackTrace();
                }

                if (mbStopFlag) {
                    break;
                }

            }

            // Releases the 1920*1080*3 = 6220800-byte frame buffer once the loop has exited.
            buf = null;

            return;
        }
    }


    /**
     * Starts video and audio separately: each part runs only if its status is not STATUS_START,
     * calls Init (a no-op after the first success) and creates any worker that Stop set to null.
     * The status is set after the threads start, so PlayVideo and PlayAudio ignore chunks until
     * then. An Init failure propagates as the thrown Exception before the status changes.
     */
    public int Start() throws Exception {
        ValtaBexApplication.MyLog("mlog", "myu", "StreamPlayer Start n" + mVideoStatus);
        if (mVideoStatus != State.STATUS_START) {
            ValtaBexApplication.MyLog("mlog", "myu", "StreamPlayer Start n2" + mVideoStatus);
            Init();

            ValtaBexApplication.MyLog("mlog", "myu", "StreamPlayer Start n3" + mVideoStatus);

            ValtaBexApplication.MyLog("d", LOG_TAG, "Player Start.");
            isFirstVideo=false;

            ValtaBexApplication.MyLog("mlog", "myu", "mVideoData size: " + mVideoData.size());

            // After Stop the field is null, so a fresh thread is created here.
            if (mPlayVideoThread == null) {
                mPlayVideoThread = new PlayerVideoThread();
            }

            if (!mPlayVideoThread.isAlive()) {
                mPlayVideoThread.start();
            }
            ValtaBexApplication.MyLog("mlog", "myu", "StreamPlayer Start " + mVideoStatus);
            mVideoStatus = State.STATUS_START;
            ValtaBexApplication.MyLog("mlog", "myu", "StreamPlayer Start xx " + mVideoStatus);
        }

        // Audio needs both threads: one decodes AMR, the other plays the decoded frames.
        if (mAudioStatus != State.STATUS_START) {
            Init();

            ValtaBexApplication.MyLog("d", LOG_TAG, "Player Start.");

            if (mPlayAudioThread == null) {
                mPlayAudioThread = new PlayerAudioThread();
            }

            if (!mPlayAudioThread.isAlive()) {
                mPlayAudioThread.start();
            }

            if (mPlayAudioThreadDecoded == null) {
                mPlayAudioThreadDecoded = new PlayerAudioThreadDecoded();
            }

            if (!mPlayAudioThreadDecoded.isAlive()) {
                mPlayAudioThreadDecoded.start();
            }

            mAudioStatus = State.STATUS_START;
        }

        return 0;
    }

    /**
     * Joins the video thread, then both audio threads, clearing all three queues after each part,
     * and always clears both callbacks. A part already in STATUS_STOP is skipped, so a repeated
     * call only clears the callbacks.
     */
    public void Stop() {
        ValtaBexApplication.MyLog("mlog", "myu", "StreamPlayer Stop" + mVideoStatus);
        if (mVideoStatus != State.STATUS_STOP) {
            try {
                mPlayVideoThread.StopPlayer();
            }catch (InterruptedException e) {
                e.printStackTrace();
            }

            mPlayVideoThread = null;
            mVideoStatus = State.STATUS_STOP;
            ValtaBexApplication.MyLog("mlog", "myu", "StreamPlayer Stop2 " + mVideoStatus);
            mAudioData.clear();
            mVideoData.clear();
            mAudioDataDecoded.clear();
            ValtaBexApplication.MyLog("mlog", "myu", "Decode clear1");
            ValtaBexApplication.MyLog("i", "myu_h264", "Zed clear frame2");
        }

        if (mAudioStatus != State.STATUS_STOP) {
            try {
                // Both audio threads are joined and set to null here.
                mPlayAudioThread.StopPlayer();
                mPlayAudioThreadDecoded.StopPlayer();
            }catch (InterruptedException e) {
                e.printStackTrace();
            }

            mPlayAudioThread = null;
            mPlayAudioThreadDecoded = null;
            mAudioStatus = State.STATUS_STOP;
            mAudioData.clear();
            mVideoData.clear();
            mAudioDataDecoded.clear();
            ValtaBexApplication.MyLog("mlog", "myu", "Decode clear2");
            ValtaBexApplication.MyLog("i", "myu_h264", "Zed clear frame3");
        }

        // Cleared even when nothing was running, so the setters must be called again before the
        // next Start can show or play anything.
        mVideoDisplayCallback = null;
        mAudioPlayCallback = null;
    }

    /**
     * Routes decoded data by format: 0 goes to the video callback and 1 to the audio callback; any
     * other value, or a missing callback, is ignored. It runs on whichever worker thread calls it.
     */
    protected void AVPlay(int format, byte[] data, int offset, int length) {
        if (format == 0) {   // video
            if (mVideoDisplayCallback != null) {
                mVideoDisplayCallback.ProcessVideoData(data, offset, length);
            }
        }
        else if (format == 1) {    // audio
            if (mAudioPlayCallback != null)
                mAudioPlayCallback.ProcessAudioData(data, offset, length);
        }
        return;
    }

    /**
     * Driver callback for H.265 chunks. The first chunk after Init or Start sends message 8888 to
     * videoHandler when one is set; isFirstVideo is set even without a handler, so the message is
     * not sent later. The chunk is then queued by PlayVideo_H265.
     */
    @Override
    public void onVideoFrameReady_H265(byte[] data, final int off, final int length, final long ts) {
        if(!isFirstVideo) {
            isFirstVideo=true;
            if(videoHandler!=null){
                ValtaBexApplication.MyLog("mlog", "myu", "PlayVideo First onVideoFrameReady_H265 " + length + " " + data.length + " " + this);
                videoHandler.sendEmptyMessage(8888);
            }
        }

        PlayVideo_H265(data, off, length, ts);
    }

    /**
     * Same as the H.265 callback, but the chunk goes to PlayVideo and is treated as H.264.
     */
    @Override
    public void onVideoFrameReady(byte[] data, final int off, final int length, final long ts) {
        if(!isFirstVideo) {
            isFirstVideo=true;
            if(videoHandler!=null){
                ValtaBexApplication.MyLog("mlog", "myuflowx", "PlayVideo First onVideoFrameReady " + length + " " + data.length + " " + this);
                videoHandler.sendEmptyMessage(8888);
            }
        }

        PlayVideo(data, off, length, ts);
    }

    /**
     * Forwards audio unchanged; PlayAudio decides from the audio status whether to queue it.
     */
    @Override
    public void onAudioFrameReady(byte[] data, final int off, final int length, final long ts) {
        PlayAudio(data, off, length, ts);
    }


}
