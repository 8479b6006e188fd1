/*
 * Drives an H.264 open, decode and close cycle over two paths. OpenDecoder picks the path from the
 * global hardware and split flags plus forceSoftware, and it remembers forceSoftware so that error
 * handling can reopen the decoder the same way. Decode drops input until a frame with a sequence
 * parameter set arrives, then feeds either the codec's input buffers or the native call. Failures
 * close and reopen the decoder instead of reaching the caller. The shared isHardwareOpen flag
 * chooses which close and decode branch runs.
 */
package com.ValtaBex.Core;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

import my.fun.cam.thinkure.ValtaBexApplication;

/**
 * Decodes H.264. It uses MediaCodec rendering to ValtaBexApplication.currentSurface when hardware
 * decoding is enabled, otherwise the native decoder. ValtaBexApplication.isHardwareOpen records which
 * one is open: 1 = MediaCodec, 0 = native, -1 = closed.
 */
public class H264Decoder {
    static {
        // Runs once when the class initializes; if the library cannot be loaded, first use of the
        // class fails with UnsatisfiedLinkError.
        System.loadLibrary("AVCodec_jni");
    }

    private native int native_H264Decoder_Open();
    private native int native_H264Decoder_Close();
    private native int native_H264Decoder_Decode(byte[] frame_data, byte[] dec_data);
    private native int native_H264Decoder_CheckResolution(byte[] frame_data);

    private int mContext;
    private int mWidth = -1;
    private int mHeight = -1;

    MediaCodec mediaCodec = null;
    /**
     * Updated by every OpenDecoder call, so the reopen paths in Decode reuse the caller's last
     * choice.
     */
    int lastForceSoftware = -1;
    /**
     * Set to 1 by the first accepted frame and never reset in this class, so frames after a reopen
     * skip the check.
     */
    int isFirstDecode = 0;

    public int OpenDecoder(int forceSoftware) {
        int result = 0;
        ValtaBexApplication.MyLog("mlog", "myu", "H264 OpenDecoder: " + forceSoftware + " " + ValtaBexApplication.isHardwareDecode + " " + ValtaBexApplication.isSplitDecode);
        lastForceSoftware = forceSoftware;
        // MediaCodec is chosen only when hardware decoding is on, split decoding is off and
        // forceSoftware is 0; OpenDecoder(1) always takes the native path.
        if (ValtaBexApplication.isHardwareDecode == 1 && forceSoftware == 0 && ValtaBexApplication.isSplitDecode == 0) {
            ValtaBexApplication.isHardwareOpen = 1;
            ValtaBexApplication.MyLog("mlog", "myu", "H264 OpenDecoder MediaCodec");
            boolean error = false;
            try {
                mediaCodec = MediaCodec.createDecoderByType(MIME_TYPE);
                ValtaBexApplication.MyLog("mlog", "myu", "MediaCodec.createDecoderByType " + mediaCodec);
                // Decode later reads the real frame edges from the output format's crop-right and
                // crop-bottom.
                MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, 1920, 1080);
                ValtaBexApplication.MyLog("mlog", "myu", "mediaFormat " + mediaFormat);

                // Decoded frames go to currentSurface, so on this path the frame array passed to
                // Decode receives no pixels.
                mediaCodec.configure(mediaFormat, ValtaBexApplication.currentSurface, null, 0);

                mediaCodec.start();

            } catch (Exception exception) {
                error = true;
                ValtaBexApplication.MyLog("mlog", "myu", "OpenDecoder exception " + Log.getStackTraceString(exception));
            }

            if (mediaCodec == null || error == true) {
                // fall back to the software decoder
                ValtaBexApplication.isHardwareOpen = 0;
                ValtaBexApplication.MyLog("mlog", "myu", "ValtaBexApplication.isHardwareDecode " + ValtaBexApplication.isHardwareDecode);
                result = native_H264Decoder_Open();
            } else {
                ValtaBexApplication.MyLog("mlog", "myu", "H264 OpenDecoder return 0");
            }
        } else {
            ValtaBexApplication.isHardwareOpen = 0;
            ValtaBexApplication.MyLog("mlog", "myu", "H264 OpenDecoder ffmpeg");
            result = native_H264Decoder_Open();
        }

        return result;
    }

    public int CloseDecoder() {
        int result = 0;
        try {
            // A flag of -1 matches neither branch, so calling CloseDecoder a second time does
            // nothing and returns 0.
            if (ValtaBexApplication.isHardwareOpen == 1) {
                if (mediaCodec != null) {
                    mediaCodec.stop();
                    mediaCodec.release();
                    mediaCodec = null;
                }

                ValtaBexApplication.isHardwareOpen = -1;

            } else if (ValtaBexApplication.isHardwareOpen == 0){
                ValtaBexApplication.isHardwareOpen = -1;
                result = native_H264Decoder_Close();
            }
        } catch (Exception ex) {

        }

        return result;
    }
    static private final String MIME_TYPE = "video/avc"; // H.264 Advanced Video Coding

    /**
     * Returns 0 for a skipped frame. On the MediaCodec path it returns a size computed from the
     * last crop edges, and on the native path it returns the native result.
     */
    public int Decode(byte[] yuv, byte[] frame) {
        int result = 0;
        ValtaBexApplication.MyLog("mlog", "myu", "H264Decoder Decode start");
        if (isFirstDecode == 0) {
            // yuv[4] is the NAL header after a 4-byte start code; 0x67 and 0x47 both have type 7
            // in their low five bits, an H.264 sequence parameter set; the length check keeps
            // short arrays from throwing.
            if (yuv.length >= 5 && (yuv[4] == 0x47 || yuv[4] == 0x67)) {
                isFirstDecode = 1;
            } else {
                ValtaBexApplication.MyLog("mlog", "myu", "decode skip non i frame");
                return 0;
            }
        }

        try {

            if (ValtaBexApplication.isHardwareOpen == 1) {
                // The loop makes at most 20 attempts. A dequeue that returns normally ends it at
                // once, even when no buffer freed up within its 1 ms wait.
                int countTmp = 20;
                int inputBufferId = -1;
                // retry only while dequeueInputBuffer throws, reopening the decoder each time
                do {
                    try {
                        inputBufferId = mediaCodec.dequeueInputBuffer(1000);
                        break;
                    } catch (Exception exception) {

                        ValtaBexApplication.MyLog("mlog", "myu", "decode mediaCodec.dequeueInputBuffer exception" + Log.getStackTraceString(exception));
                        CloseDecoder();
                        OpenDecoder(lastForceSoftware);
                        Thread.sleep(50);
                        if (inputBufferId < 0) {
                            ValtaBexApplication.MyLog("mlog", "myu", "decode mediaCodec.dequeueInputBuffer inputBufferIndex <0" + inputBufferId);
                            CloseDecoder();
                            OpenDecoder(lastForceSoftware);
                            Thread.sleep(50);
                        }
                    }

                    countTmp--;
                    if (countTmp <= 0)
                        break;
                } while (true);
                ValtaBexApplication.MyLog("mlog", "myu", "Test H264 Decode queueInputBuffer before " + inputBufferId);
                // With a negative index this frame is not queued, but output that is already
                // decoded is still drained below.
                if (inputBufferId >= 0) {
                    ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputBufferId);
                    inputBuffer.clear();
                    inputBuffer.put(yuv, 0, yuv.length);
                    // The whole array is queued with time and flags 0; if it exceeds the input
                    // buffer, put throws BufferOverflowException and the outer handler reopens the
                    // decoder.
                    mediaCodec.queueInputBuffer(inputBufferId, 0, yuv.length, 0, 0);

                    ValtaBexApplication.MyLog("mlog", "myu", "Test H264 Decode queueInputBuffer");
                }
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                ValtaBexApplication.MyLog("mlog", "myu", "Test H264 Decode dequeueOutputBuffer before");
                int outputBufferId = mediaCodec.dequeueOutputBuffer(bufferInfo, 10);
                ValtaBexApplication.MyLog("mlog", "myu", "Test H264 Decode dequeueOutputBuffer " + outputBufferId);
                int tmpRight = 0, tmpBottom = 0;
                if (outputBufferId >= 0) {
                    // Each ready buffer is rendered to the surface as it is released, and the
                    // following dequeues do not wait.
                    while (outputBufferId >= 0) {
                        MediaFormat outputFormat = mediaCodec.getOutputFormat(outputBufferId);
                        tmpRight = outputFormat.getInteger("crop-right");
                        tmpBottom = outputFormat.getInteger("crop-bottom");

                        ValtaBexApplication.MyLog("mlog", "myu", "Test H264 Decode ok " + tmpRight + " " + tmpBottom);

                        mediaCodec.releaseOutputBuffer(outputBufferId, true);
                        outputBufferId = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                        if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            mediaCodec.getOutputFormat();
                            ValtaBexApplication.MyLog("mlog", "myu", "Decode INFO_OUTPUT_FORMAT_CHANGED");
                        }
                    }
                } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mediaCodec.getOutputFormat();
                    ValtaBexApplication.MyLog("mlog", "myu", "Decode INFO_OUTPUT_FORMAT_CHANGED");
                }
                // This is width times height times 2, using inclusive crop edges: 1919 and 1079
                // give 1920*1080*2 = 4147200. With no output it is 1*1*2 = 2.
                return (tmpRight + 1) * (tmpBottom + 1) * 2;
            }

            if (ValtaBexApplication.isHardwareOpen == 0) {
                result = native_H264Decoder_Decode(yuv, frame);
                // A native result of 999 triggers a reset, after which the same frame is decoded
                // once more.
                if (result == 999) {
                    ValtaBexApplication.MyLog("d", "H264Decoder", "Reset Decoder.");

                    CloseDecoder();
                    ValtaBexApplication.MyLog("d", "H264Decoder", "Closed Decoder.");
                    // Passing 1 also overwrites lastForceSoftware, so later reopens after
                    // exceptions stay on the native path.
                    OpenDecoder(1);
                    ValtaBexApplication.MyLog("d", "H264Decoder", "New Decoder.");
                    result = native_H264Decoder_Decode(yuv, frame);
                }
            }
        } catch (Exception e) {
            // Any exception closes and reopens the decoder with the last setting, then returns the
            // result so far, which is 0 on the hardware path.
            ValtaBexApplication.MyLog("mlog", "myu", "H264 Decode exception " + Log.getStackTraceString(e));
            CloseDecoder();
            OpenDecoder(lastForceSoftware);
        }


        return result;
    }
}
