/*
 * Thin Java front for an AMR decoder in the AVCodec_jni native library, which is loaded once when
 * the class is first initialised; each public method passes its arguments to a native counterpart
 * and returns its int result unchanged.
 */
package com.ValtaBex.Core;

public class AMRDecoder {

	static{
		System.loadLibrary("AVCodec_jni");
	}	
	
	public int OpenDecoder()
	{
		int ret = 0;
		ret = native_AMRDecoder_Open();		
		return ret;
	}
	
	public int CloseDecoder()
	{
		int ret = 0;
		ret = native_AMRDecoder_Close();		
		return ret;
	}
	
	public int Decode(byte[] src_buf, int src_len, int p_size, byte[] re_buf)
	{
		int ret = 0;
		ret = native_AMRDecoder_Decode(src_buf, src_len, p_size, re_buf);		
		return ret;
	}
	
	private native int native_AMRDecoder_Open();
	private native int native_AMRDecoder_Close();
	private native int native_AMRDecoder_Decode(byte[] src_buf, int src_len, int p_size, byte[] re_buf);
	private int mContext;
}
