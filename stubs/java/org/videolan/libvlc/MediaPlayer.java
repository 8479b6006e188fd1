// Stand-in for libVLC's MediaPlayer (not rebuilt: a native media player): decodes and draws nothing; accepts media and reports its state to the listener as libVLC's events.
package org.videolan.libvlc;

import android.view.SurfaceView;

public class MediaPlayer {
	public static class Event {
		public static final int Opening = 258;
		public static final int Playing = 260;
		public static final int Stopped = 262;

		public final int type;

		Event(int type) {
			this.type = type;
		}
	}

	public interface EventListener {
		void onEvent(Event event);
	}

	private final IVLCVout vout = new IVLCVout() {
		private SurfaceView view;
		private boolean attached;

		public void setVideoView(SurfaceView view) {
			this.view = view;
		}

		// Only sets a flag here; libVLC attaches the view's surface for drawing.
		public void attachViews() {
			attached = view != null;
		}

		public void detachViews() {
			attached = false;
		}
	};
	private Media media;
	private EventListener listener;

	/**
	 * The libVLC argument is ignored here, unlike libVLC, whose player is built from that
	 * instance.
	 */
	public MediaPlayer(LibVLC libVLC) {
	}

	public IVLCVout getVLCVout() {
		return vout;
	}

	public void setMedia(Media media) {
		this.media = media;
	}

	public void setEventListener(EventListener listener) {
		this.listener = listener;
	}

	/** Reports Opening, then Playing, as libVLC does when it starts a stream; nothing is decoded. */
	public void play() {
		if (media == null)
			return;
		report(Event.Opening);
		report(Event.Playing);
	}

	/** Reports Stopped, as libVLC does when a playing stream is stopped. */
	public void stop() {
		if (media != null)
			report(Event.Stopped);
	}

	public void release() {
		listener = null;
		media = null;
	}

	private void report(int type) {
		if (listener != null)
			listener.onEvent(new Event(type));
	}
}
