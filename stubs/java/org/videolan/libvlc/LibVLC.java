// Stand-in for libVLC's LibVLC (not rebuilt: a native media player): the instance players are made from.
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {
	public final Context context;

	public LibVLC(Context context) {
		this.context = context;
	}
}
