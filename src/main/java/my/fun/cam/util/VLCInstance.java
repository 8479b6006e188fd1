package my.fun.cam.util;

import org.videolan.libvlc.LibVLC;

import my.fun.cam.thinkure.ValtaBexApplication;

// The one LibVLC of the app, made for the application's context when first asked for.
public class VLCInstance {
	private static LibVLC sLibVLC = null;

	/**
	 * Synchronized so two threads asking at once still get one LibVLC.
	 */
	public static synchronized LibVLC get() {
		if (sLibVLC == null) {
			// Needs ValtaBexApplication.mContext set before the first call.
			sLibVLC = new LibVLC(ValtaBexApplication.mContext.getApplicationContext());
		}
		return sLibVLC;
	}
}
