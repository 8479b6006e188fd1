// Stand-in for libVLC's Media (not rebuilt: a native media player): the address of what a player plays.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
	public final Uri uri;

	public Media(LibVLC libVLC, Uri uri) {
		this.uri = uri;
	}
}
