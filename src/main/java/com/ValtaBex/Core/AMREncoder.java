/*
 * Thin Java front for an AMR encoder in the same AVCodec_jni native library; OpenEncoder,
 * CloseDecoder and Encode each forward their arguments to a native method and return its int
 * result unchanged.
 */
package com.ValtaBex.Core;

public class AMREncoder {

	static{
		System.loadLibrary("AVCodec_jni");
	}	
	
	public int OpenEncoder()
	{
		int ret = 0;
		ret = native_AMREncoder_Open();
		return ret;
	}
	
	public int CloseDecoder()
	{
		int ret = 0;
		ret = native_AMREncoder_Close();
		return ret;
	}
	
	public int Encode(byte[] src_buf, int src_len, int p_size, byte[] re_buf)
	{
		int ret = 0;
		ret = native_AMRDecoder_Encode(src_buf, src_len, p_size, re_buf);		
		return ret;
	}
	
	private native int native_AMREncoder_Open();
	private native int native_AMREncoder_Close();
	private native int native_AMRDecoder_Encode(byte[] src_buf, int src_len, int p_size, byte[] re_buf);
	private int mContext;	
}
