/*
 * Draws incoming RGB565 video frames onto a SurfaceHolder's canvas, scaling a source rectangle of
 * the frame into a destination rectangle on the surface. ProcessVideoData copies each frame into a
 * staging buffer and picks the resolution from the byte count. When the resolution changes it
 * rebuilds the bitmap, then draws the frame; negative sizes draw an error message instead.
 * SetVideoPlayDigitalZoom shrinks either the source crop or the destination rectangle. The
 * SurfaceHolder callbacks turn drawing on and off and recompute the destination when the surface
 * size changes. Rendering, zoom and surface callbacks all synchronize on this object, while the
 * bitmap has its own lock so getCurrentVideoFrame can copy it.
 */
package com.ValtaBex.AV;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;


import java.nio.Buffer;
import java.nio.ByteBuffer;

import my.fun.cam.thinkure.R;
import my.fun.cam.thinkure.ValtaBexApplication;

/**
 * Nothing is drawn until setSurfaceHolder supplies a surface; before that, frames passed to
 * ProcessVideoData are dropped.
 */
public class VideoForPhone implements VideoDataCallback, SurfaceHolder.Callback {
    private SurfaceHolder mPreviewSurface = null;
    private SurfaceHolder mRemoteVideoSurface = null;
    private int mCaptureW = 176;
    private int mCaptureH = 144;
    private Camera mCamera = null;
    public static interface CaptureVideoCallback
    {
        int ProcessCaptureVideoData(byte []data);
    }

    /**
     * Holds one frame and is allocated at 1920*1080*3 bytes. ProcessVideoData rejects larger
     * frames, so put cannot overflow it, and the position is rewound to 0 after each write and
     * each read.
     */
    private ByteBuffer mVideoDataBuffer = null;
    private int mFrameCount = 0;
    /**
     * Current zoom step, kept within -6..6. Positive values crop the source, negative values inset
     * the destination, and 0 shows the full frame on the full surface.
     */
    private int mDigitalZoom = 0;

    /**
     * rect_src holds the full frame bounds for the current resolution and rect_dst holds the full
     * surface bounds; mWorkRect and mWorkRectDst are their zoomed copies, which are the ones
     * passed to drawBitmap.
     */
    private Rect rect_src = null;
    private Rect rect_dst = null;
    private Rect mWorkRect = null;
    private Rect mWorkRectDst = null;

    /**
     * Sized to the current frame resolution; it is also the lock shared by the drawing step and
     * getCurrentVideoFrame.
     */
    private Bitmap m_VideoFrame;
    /**
     * Cleared when the surface is destroyed and set again when it is created, so ProcessVideoData
     * skips drawing while no surface exists.
     */
    private boolean mDrawFlag = true;
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        synchronized(this) {
            ValtaBexApplication.MyLog("mlog", "myu", "VideoForPhone surfaceCreated");
            mDrawFlag = true;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        synchronized(this) {
            ValtaBexApplication.MyLog("mlog", "myu", "VideoForPhone surfaceChanged");
            // The new surface size becomes the destination, and mWorkRectDst starts unzoomed.
            rect_dst = new Rect(0, 0, width, height);
            mWorkRectDst = new Rect(rect_dst);
            // The zoom method does nothing when the requested value equals mDigitalZoom, so the
            // field is reset to 0 first to force the crop or insets to be recomputed against the
            // new surface size. With zoom 0 the call is skipped, which is fine because
            // mWorkRectDst was just reset to the full surface.
            int zoom = mDigitalZoom;
            mDigitalZoom = 0;
            SetVideoPlayDigitalZoom(zoom);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized(this) {
            ValtaBexApplication.MyLog("mlog", "myu", "VideoForPhone surfaceDestroyed");
            mDrawFlag = false;
        }
    }

    public void setSurfaceHolder(SurfaceHolder remote) {
        ValtaBexApplication.MyLog("i",  "","Dev: setSurfaceHolder in setSurfaceHolder");
        mRemoteVideoSurface = remote;
        if (mRemoteVideoSurface != null) {
            // Registers this object so surfaceCreated, surfaceChanged and surfaceDestroyed arrive
            // for the remote holder.
            mRemoteVideoSurface.addCallback(this);
            // The destination rect is captured when the holder is set and again in
            // surfaceChanged. The zoom-out insets are computed from this value.
            rect_dst = mRemoteVideoSurface.getSurfaceFrame();
            mWorkRectDst = new Rect(rect_dst);
        }
    }

    @Override
    public void finalize() throws Throwable{
        ValtaBexApplication.MyLog("i",  "","Dev: VideoForPhone finalize");
        super.finalize();
        mVideoDataBuffer = null;
    }

    public VideoForPhone() {
        this(176, 144);
    }
    public VideoForPhone(int CaptureW, int CaptureH) {
        ValtaBexApplication.MyLog("i",  "","Dev:Enter VideoForPhone 2 parms");
        mCaptureW = CaptureW;
        mCaptureH = CaptureH;
        if (mRemoteVideoSurface != null) {
            ValtaBexApplication.MyLog("i",  "","Dev: mRemoteVideoSurface != null");
            rect_dst = mRemoteVideoSurface.getSurfaceFrame();
            mWorkRectDst = new Rect(rect_dst);
        }
        else {
            ValtaBexApplication.MyLog("i",  "","Dev: mRemoteVideoSurface == null");
        }
        // Frames are assumed to be 320x240 RGB565 until one of another size arrives; the matching
        // source rectangle is set below.
        m_VideoFrame = Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565);
        mVideoDataBuffer = null;
        // The capacity matches the size limit checked in ProcessVideoData.
        mVideoDataBuffer = ByteBuffer.allocate(1920 * 1080 * 3);
        rect_src = new Rect(0,0,320, 240);
        mWorkRect = new Rect(rect_src);
        ValtaBexApplication.MyLog("i",  "","Dev:Exit VideoForPhone");
    }

    public Bitmap getCurrentVideoFrame() {
        synchronized(m_VideoFrame) {
            // Returns a copy, taken under the bitmap's lock so it is never read while a new frame
            // is being copied in.
            return Bitmap.createBitmap(m_VideoFrame);
        }

    }

    // Positive values crop the source (zoom in), negative values shrink the destination (zoom out)
    public synchronized void SetVideoPlayDigitalZoom(int times) {
        // Each step trims 1/16 of the width and height from every side. Example: with a 320x240
        // source and times 2, right = 320*2/8/2 = 40 and bottom = 240*2/8/2 = 30. mWorkRect
        // becomes (40,30)-(280,210), so a 240x180 centre is stretched over the destination. Values
        // outside -6..6 leave every rectangle unchanged.
        int right = 0, bottom = 0;
        int tmp_times = 0;
        // A times of 0 passes both range checks, so both branches run and reset the source and
        // destination to their full bounds.
        if (mDigitalZoom != (times)) {
            if (times >= 0 && times <= 6) {
                mDigitalZoom = times;
                right = rect_src.width() * mDigitalZoom / 8 / 2;
                mWorkRect.left = rect_src.left + (right);
                mWorkRect.right = rect_src.right - (right);
                bottom = rect_src.height() * mDigitalZoom / 8 / 2;
                mWorkRect.top = rect_src.top + (bottom);
                mWorkRect.bottom = rect_src.bottom - (bottom);
                // Zooming in always draws over the whole destination, which undoes any earlier
                // zoom-out inset.
                if (rect_dst != null) {
                    mWorkRectDst.set(rect_dst);
                }
            }
            if (times <= 0 && times >= -6) {
                mDigitalZoom = times;
                tmp_times = Math.abs(times);
                // Example: with an 800x480 surface and times -2, right = 800*2/8/2 = 100 and
                // bottom = 480*2/8/2 = 60. The frame is drawn into (100,60)-(700,420), leaving a
                // border around it.
                right = rect_dst.width() * tmp_times / 8 / 2;
                mWorkRectDst.left = rect_dst.left + (right);
                mWorkRectDst.right = rect_dst.right - (right);
                bottom = rect_dst.height() * tmp_times / 8 / 2;
                mWorkRectDst.top = rect_dst.top + (bottom);
                mWorkRectDst.bottom = rect_dst.bottom - (bottom);
                // Zooming out always shows the full, uncropped frame.
                mWorkRect.set(rect_src);
            }
        }
    }

    @Override
    public int ProcessVideoData(byte[] data, int offset, int size) {
        synchronized(this) {
            // Frames are dropped silently when the surface is destroyed or not set, or when the
            // size exceeds the staging buffer.
            if (mDrawFlag && mRemoteVideoSurface != null && size <= 1920 * 1080 * 3) {
                Canvas cas = null;
                try {
                    // If locking throws, nothing was locked, so the method returns without
                    // posting.
                    cas = mRemoteVideoSurface.lockCanvas();
                } catch(Exception e) {
                    ValtaBexApplication.MyLog("myu", "mlog", "mRemoteVideoSurface.lockCanvas exception");
                    return 0;
                }
                // lockCanvas can return null, in which case the frame is dropped.
                if (cas != null) {
                    // Negative sizes carry status codes instead of pixel data. Only -101 draws
                    // anything, but the locked canvas is posted for every negative code.
                    if (size < 0) {
                        try {
                            // -101 signals an unsupported resolution
                            if (size == -101) {
                                // The message is centred on the surface over a background cleared
                                // to black.
                                int x = rect_dst.centerX();
                                int y = rect_dst.centerY();

                                String text = ValtaBexApplication.mContext.getString(R.string.ERRSTR_MEDIA_ERROR_RESOLUTION);
                                Paint p = new Paint();
                                p.setTextAlign(Paint.Align.CENTER);
                                p.setTextSize(32);
                                p.setColor(Color.YELLOW);
                                cas.drawColor(0xff000000);
                                cas.drawText(text, x, y, p);
                            }
                        } catch (Exception e) {
                            ValtaBexApplication.MyLog("mlog", "myu", "ProcessVideoData e" + Log.getStackTraceString(e));
                        } finally {
                            try {
                                // The canvas is posted in finally so the surface is released even
                                // when drawing throws.
                                mRemoteVideoSurface.unlockCanvasAndPost(cas);
                            } catch (Exception e) {
                                ValtaBexApplication.MyLog("mlog", "myu", "mRemoteVideoSurface unlock e" + Log.getStackTraceString(e));
                            }
                        }
                    } else {
                        try {
                            // The frame is written from position 0, and the position is then
                            // rewound so copyPixelsFromBuffer reads from the start. Each
                            // recognised size equals width*height*2 bytes, for example 320*240*2 =
                            // 153600. A size that matches none keeps the current bitmap and its
                            // dimensions.
                            mVideoDataBuffer.put(data, offset, size);
                            ((Buffer) mVideoDataBuffer).position(0);

                            // Frame size (RGB565) identifies the resolution
                            if (size == 153600) {
                                // The bitmap and rectangles are rebuilt only when rect_src differs
                                // from this resolution, so same-size frames reuse the existing bitmap.
                                if (rect_src.right != 320) {
                                    rect_src.set(0, 0, 320, 240);
                                    mWorkRect.set(rect_src);
                                    // Re-applying zoom 0 after a resolution change drops any zoom
                                    // level. When the zoom was already 0 the call is skipped, and
                                    // mWorkRect was just reset to the full frame anyway.
                                    SetVideoPlayDigitalZoom(0);
                                    // The bitmap is replaced, so the lock taken below and in
                                    // getCurrentVideoFrame is on the new instance.
                                    m_VideoFrame = Bitmap.createBitmap(320, 240,
                                            Bitmap.Config.RGB_565);
                                }
                                // When zoomed out the frame does not cover the whole surface, so
                                // the canvas is cleared to black first to fill the border.
                                if (mDigitalZoom < 0) {
                                    cas.drawColor(0xff000000);
                                }
                            } else if (size == 614400) {
                                // 640*480*2 = 614400.
                                if (rect_src.right != 640) {
                                    rect_src.set(0, 0, 640, 480);
                                    mWorkRect.set(rect_src);
                                    SetVideoPlayDigitalZoom(0);
                                    m_VideoFrame = Bitmap.createBitmap(640, 480,
                                            Bitmap.Config.RGB_565);
                                }
                                if (mDigitalZoom < 0) {
                                    cas.drawColor(0xff000000);
                                }
                            } else if (size == 811008) {
                                // 704*576*2 = 811008.
                                if (rect_src.right != 704) {
                                    rect_src.set(0, 0, 704, 576);
                                    mWorkRect.set(rect_src);
                                    SetVideoPlayDigitalZoom(0);
                                    m_VideoFrame = Bitmap.createBitmap(704, 576,
                                            Bitmap.Config.RGB_565);
                                }
                                if (mDigitalZoom < 0) {
                                    cas.drawColor(0xff000000);
                                }
                            } else if (size == 814080) {
                                // 848*480*2 = 814080.
                                if (rect_src.right != 848) {
                                    rect_src.set(0, 0, 848, 480);
                                    mWorkRect.set(rect_src);
                                    SetVideoPlayDigitalZoom(0);
                                    m_VideoFrame = Bitmap.createBitmap(848, 480,
                                            Bitmap.Config.RGB_565);
                                }
                                if (mDigitalZoom < 0) {
                                    cas.drawColor(0xff000000);
                                }
                            } else if (size == 1843200) {
                                // Width 1280 is shared by two resolutions, so the height is
                                // checked too; 1280*720*2 = 1843200.
                                if (rect_src.right != 1280 || rect_src.bottom != 720) {
                                    rect_src.set(0, 0, 1280, 720);
                                    mWorkRect.set(rect_src);
                                    SetVideoPlayDigitalZoom(0);
                                    m_VideoFrame = Bitmap.createBitmap(1280, 720,
                                            Bitmap.Config.RGB_565);
                                }
                                if (mDigitalZoom < 0) {
                                    cas.drawColor(0xff000000);
                                }
                            } else if (size == 2457600) {
                                // 1280*960*2 = 2457600.
                                if (rect_src.right != 1280 || rect_src.bottom != 960) {
                                    rect_src.set(0, 0, 1280, 960);
                                    mWorkRect.set(rect_src);
                                    SetVideoPlayDigitalZoom(0);
                                    m_VideoFrame = Bitmap.createBitmap(1280, 960,
                                            Bitmap.Config.RGB_565);
                                }
                                if (mDigitalZoom < 0) {
                                    cas.drawColor(0xff000000);
                                }
                            } else if (size == 4147200) {
                                // 1920*1080*2 = 4147200.
                                if (rect_src.right != 1920) {
                                    rect_src.set(0, 0, 1920, 1080);
                                    mWorkRect.set(rect_src);
                                    SetVideoPlayDigitalZoom(0);
                                    m_VideoFrame = Bitmap.createBitmap(1920, 1080,
                                            Bitmap.Config.RGB_565);
                                }
                                if (mDigitalZoom < 0) {
                                    cas.drawColor(0xff000000);
                                }
                            } else if (size == 829440) {
                                // 720*576*2 = 829440; this branch and the 352x240 one have no
                                // black clear for zoom-out.
                                if (rect_src.right != 720) {
                                    rect_src.set(0, 0, 720, 576);
                                    mWorkRect.set(rect_src);
                                    SetVideoPlayDigitalZoom(0);
                                    m_VideoFrame = Bitmap.createBitmap(720, 576,
                                            Bitmap.Config.RGB_565);
                                }
                            } else if (size == 168960) {
                                // 352*240*2 = 168960.
                                if (rect_src.right != 352) {
                                    rect_src.set(0, 0, 352, 240);
                                    mWorkRect.set(rect_src);
                                    SetVideoPlayDigitalZoom(0);
                                    m_VideoFrame = Bitmap.createBitmap(352, 240, Bitmap.Config.RGB_565);
                                }
                            }

                            synchronized (m_VideoFrame) {
                                // Reads width*height*2 bytes from position 0, and rewinding
                                // afterwards makes the next put start at 0 again.
                                m_VideoFrame.copyPixelsFromBuffer(mVideoDataBuffer);
                                ((Buffer) mVideoDataBuffer).position(0);
                                Paint paint = new Paint();
                                paint.setAntiAlias(true);//去掉锯齿
                                paint.setFilterBitmap(true);//对位图进行滤波处理
                                paint.setDither(true);//设置防抖动
                                // Scales the mWorkRect part of the frame into mWorkRectDst; bitmap
                                // filtering smooths the scaling.
                                cas.drawBitmap(m_VideoFrame, mWorkRect, mWorkRectDst, paint);
                            }

                        } catch (Exception e) {
                            ValtaBexApplication.MyLog("mlog", "myu", "ProcessVideoData e" + Log.getStackTraceString(e));
                        } finally {
                            try {
                                mRemoteVideoSurface.unlockCanvasAndPost(cas);
                            } catch (Exception e) {
                                ValtaBexApplication.MyLog("mlog", "myu", "mRemoteVideoSurface unlock e" + Log.getStackTraceString(e));
                            }
                        }

                    }
                }
            }
        }
        // Returns 0 whether the frame was drawn, dropped or failed.
        return 0;
    }
}
