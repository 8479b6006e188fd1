/*
 * Declares one callback that receives video data as array, offset and length.
 */
package com.ValtaBex.AV;

public interface VideoDataCallback {
	  int ProcessVideoData(byte[] data, int offset, int length);
}
