// Stand-in for libVLC's IVLCVout (not rebuilt: a native media player): the view a player draws into.
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {
	void setVideoView(SurfaceView view);

	void attachViews();

	void detachViews();
}
