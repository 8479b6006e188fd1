/*
 * Runs an H.265 open, decode and close cycle through a single MediaCodec instance. OpenDecoder
 * retries codec creation and clears the first-frame and render flags. Decode waits for a first
 * frame that starts with a video parameter set, then queues each frame and drains any ready
 * output. It renders only after the codec has reported its output format. Errors reopen the codec
 * instead of reaching the caller.
 */
package com.ValtaBex.Core;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.nio.ByteBuffer;

import my.fun.cam.thinkure.ValtaBexApplication;

/**
 * Decodes H.265 only through MediaCodec onto ValtaBexApplication.currentSurface. It has no software
 * fallback.
 */
public class H265Decoder {

    MediaCodec mediaCodec = null;
    int isFirstDecode = 0;
    /**
     * Output buffers are released without drawing until INFO_OUTPUT_FORMAT_CHANGED is seen.
     */
    boolean isRender = false;
    public int OpenDecoder() {
        int result = 0;

        isRender = false;
        isFirstDecode = 0;
        ValtaBexApplication.MyLog("mlog", "myu", "H265 OpenDecoder MediaCodec");
        boolean error = false;
        int tryFlag = 10;
        // There are ten attempts, each closing any earlier codec first and sleeping 300 ms after a
        // failure, so a failing open blocks about 3 seconds.
        while (tryFlag > 0) {
            CloseDecoder();
            error = false;
            // Set on every attempt, including failing ones; CloseDecoder does not clear it.
            ValtaBexApplication.isHardwareOpen = 1;
            try {
                mediaCodec = MediaCodec.createDecoderByType(MIME_TYPE);
                ValtaBexApplication.MyLog("mlog", "myu", "H265 MediaCodec.createDecoderByType " + mediaCodec);
                MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, 1920, 1080);
                ValtaBexApplication.MyLog("mlog", "myu", "H265 mediaFormat " + mediaFormat);
                ValtaBexApplication.MyLog("mlog", "myu", "H265 ValtaBexApplication.currentSurface " + ValtaBexApplication.currentSurface);

                mediaCodec.configure(mediaFormat, ValtaBexApplication.currentSurface, null, 0);

                mediaCodec.start();
                mediaCodec.flush();
            } catch (Exception exception) {
                error = true;
                ValtaBexApplication.MyLog("mlog", "myu", "H265 OpenDecoder exception " + Log.getStackTraceString(exception));
            }

            if (mediaCodec != null && error != true) {
                break;
            } else {
                ValtaBexApplication.MyLog("mlog", "myu", "H265 OpenDecoder error");
                try {
                    Thread.sleep(300);
                } catch (Exception e) {
                }
            }
            tryFlag--;
        }

        // Returns 0 after a good open and -1 once all ten tries fail, judged only on the last try.
        if (mediaCodec != null && error != true) {
            ValtaBexApplication.MyLog("mlog", "myu", "H265 OpenDecoder ok return");
            result = 0;
        } else {
            ValtaBexApplication.MyLog("mlog", "myu", "H265 OpenDecoder error return");
            result = -1;
        }

        return result;
    }

    /**
     * Returns 0 in every case; with mediaCodec already null it only logs.
     */
    public int CloseDecoder() {
        ValtaBexApplication.MyLog("mlog", "myu", "H265 CloseDecoder "+mediaCodec);
        try {
            if (mediaCodec != null) {
                mediaCodec.stop();
                mediaCodec.release();
                mediaCodec = null;
            }
        } catch (Exception ex) {
            ValtaBexApplication.MyLog("mlog", "myu", "H265 CloseDecoder exception " + Log.getStackTraceString(ex));
        }

        return 0;
    }

    static private final String MIME_TYPE = "video/hevc"; // H.265 High Efficiency Video Coding

    public int Decode(byte[] yuv, byte[] frame) {
        int result = 0;

        ValtaBexApplication.MyLog("mlog", "myu", "H265Decoder Decode start");
        if (isFirstDecode == 0) {
            // The first four bytes are a start code, and 0x40 is an H.265 NAL header whose type,
            // (0x40 >> 1) & 0x3F = 32, is a video parameter set.
            if (yuv.length >= 5 && (yuv[0] == 0x00 && yuv[1] == 0x00 && yuv[2] == 0x00 && yuv[3] == 0x01 && yuv[4] == 0x40)) {
                isFirstDecode = 1;
            } else {
                ValtaBexApplication.MyLog("mlog", "myu", "H265Decoder decode skip non i frame");
                return 0;
            }
        }

        try {
            // Up to 30 passes, each with a 10 ms input wait. An exception reopens the codec,
            // which also resets isFirstDecode and isRender.
            int countTmp = 30;
            int inputBufferId = -1;
            do {
                try {
                    // A timeout returns INFO_TRY_AGAIN_LATER, which sleeps 50 ms and retries
                    // without reopening, so a stalled codec can hold this call for about 30 * 60
                    // ms = 1.8 s.
                    inputBufferId = mediaCodec.dequeueInputBuffer(10000);
                } catch (Exception exception) {
                    ValtaBexApplication.MyLog("mlog", "myu", "H265 decode mediaCodec.dequeueInputBuffer exception" + Log.getStackTraceString(exception));
                    CloseDecoder();
                    OpenDecoder();
                    Thread.sleep(50);
                }
                if (inputBufferId < 0) {
                    ValtaBexApplication.MyLog("mlog", "myu", "H265 decode mediaCodec.dequeueInputBuffer inputBufferIndex <0" + inputBufferId);
                    // Any other negative index reopens the codec, so frames after this one are
                    // dropped until the next parameter-set frame.
                    if (inputBufferId != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        CloseDecoder();
                        OpenDecoder();
                    }
                    Thread.sleep(50);
                } else {
                    break;
                }

                countTmp--;
                if (countTmp <= 0)
                    break;
            } while (true);

            // If no buffer came free in all the passes, the frame is dropped, but pending output
            // is still drained.
            if (inputBufferId >= 0) {
                ByteBuffer inputBuffer = mediaCodec.getInputBuffer(inputBufferId);
                inputBuffer.clear();
                inputBuffer.put(yuv, 0, yuv.length);
                mediaCodec.queueInputBuffer(inputBufferId, 0, yuv.length, 0, 0);

            } else {
                ValtaBexApplication.MyLog("mlog", "myu", "Test H265 Decode queueInputBuffer error "+inputBufferId);
            }
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Waits up to 20 ms here and again for each further buffer in the loop.
            int outputBufferId = mediaCodec.dequeueOutputBuffer(bufferInfo, 20000);
            int tmpRight = 0, tmpBottom = 0;
            if (outputBufferId >= 0) {
                while (outputBufferId >= 0) {
                    MediaFormat outputFormat = mediaCodec.getOutputFormat(outputBufferId);
                    tmpRight = outputFormat.getInteger("crop-right");
                    tmpBottom = outputFormat.getInteger("crop-bottom");

                    ValtaBexApplication.MyLog("mlog", "myu", "Test H265 Decode ok " + tmpRight + " " + tmpBottom);

                    mediaCodec.releaseOutputBuffer(outputBufferId, isRender);
                    outputBufferId = mediaCodec.dequeueOutputBuffer(bufferInfo, 20000);
                    // A format change seen during the drain ends the loop, because its negative
                    // code fails the while condition, and it turns rendering on for later buffers.
                    if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        mediaCodec.getOutputFormat();
                        isRender = true;

                        ValtaBexApplication.MyLog("mlog", "myu", "H265 Decode INFO_OUTPUT_FORMAT_CHANGED");
                    }
                }

            } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mediaCodec.getOutputFormat();
                isRender = true;
                ValtaBexApplication.MyLog("mlog", "myu", "H265 Decode INFO_OUTPUT_FORMAT_CHANGED");
            }

            // Uses the same size formula as the H.264 path: edges of 1279 and 719 give 1280*720*2
            // = 1843200. With no output it is 2.
            return (tmpRight + 1) * (tmpBottom + 1) * 2;

        } catch (Exception ex) {

            ValtaBexApplication.MyLog("mlog", "myu", "H265 Decode exception " + Log.getStackTraceString(ex));
            // Failures outside the input loop, such as a frame larger than the input buffer,
            // reopen the codec and return 0.
            CloseDecoder();
            OpenDecoder();
        }

        return result;
    }
}
