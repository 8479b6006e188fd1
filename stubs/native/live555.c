/*
 * Stand-in for the native library live555 (liblive555.so), used by
 * com.ValtaBex.media.livertsp.RtspService. The RTSP service is not rebuilt: starting and stopping
 * it succeed and serve nothing.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_ValtaBex_media_livertsp_RtspService_native_1RtspService_1RunService(JNIEnv *env,
		jobject thiz)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ValtaBex_media_livertsp_RtspService_native_1RtspService_1StopService(JNIEnv *env,
		jobject thiz)
{
	return 0;
}
