/*
 * Declares three callbacks that pass PCM audio along: start, per-chunk data as array, offset and
 * length, and end.
 */
package com.ValtaBex.AV;

public interface AudioDataCallback {
      int ProcessAudioDataStart(byte[] data, int offset, int length);
	  int ProcessAudioData(byte[] data, int offset, int length);
	  int ProcessAudioDataEnd();
}
