/*
 * Stand-in for the native library P2PClient_jni (libP2PClient_jni.so), used by
 * com.ralnoria.p2p.P2P_Client, P2P_ConnectObject and P2P_Socket. The P2P relay is not rebuilt:
 * start-up and stop succeed, a connect object's handle is an index into a small table, a connect
 * succeeds and reports itself at once through P2P_Client._ConnectionCallback_OnP2PConnected
 * with a new socket handle and the local address given for the object, a send takes all its
 * bytes and a read finds none.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

#define MAXCONN 64

static struct { int used; char addr[80]; } conns[MAXCONN];	/* slot 0 unused: handle 0 means failure */
static int last_socket;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNICALL Java_com_ralnoria_p2p_P2P_1Client_native_1P2PClient_1LastError(JNIEnv *env, jclass c)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ralnoria_p2p_P2P_1Client_native_1P2PClient_1StartUp(JNIEnv *env, jclass c,
		jobject conf)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ralnoria_p2p_P2P_1Client_native_1P2PClient_1Stop(JNIEnv *env, jclass c)
{
	return 0;
}

JNIEXPORT jlong JNICALL Java_com_ralnoria_p2p_P2P_1Client_native_1P2PClient_1NewConnectSocket(JNIEnv *env,
		jclass c, jstring service, jstring local_ip, jint port)
{
	const char *ip = local_ip ? (*env)->GetStringUTFChars(env, local_ip, NULL) : "";
	int h;
	pthread_mutex_lock(&mu);
	for (h = 1; h < MAXCONN && conns[h].used; h++)
		;
	if (h < MAXCONN) {
		conns[h].used = 1;
		snprintf(conns[h].addr, sizeof conns[h].addr, "%s:%d", ip, port);
	}
	pthread_mutex_unlock(&mu);
	if (local_ip)
		(*env)->ReleaseStringUTFChars(env, local_ip, ip);
	return h < MAXCONN ? h : 0;
}

static jlong handle(JNIEnv *env, jobject thiz)
{
	jlong h = (*env)->GetLongField(env, thiz,
			(*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "m_jniObjHandle", "J"));
	return h > 0 && h < MAXCONN && conns[h].used ? h : 0;
}

JNIEXPORT jint JNICALL Java_com_ralnoria_p2p_P2P_1ConnectObject_native_1P2PClient_1Connect(JNIEnv *env,
		jobject thiz, jobject ctx)
{
	char addr[80];
	int sock, id = 0;
	jlong h;
	jclass client;
	jmethodID m;
	pthread_mutex_lock(&mu);
	h = handle(env, thiz);
	if (h) {
		sock = ++last_socket;
		strcpy(addr, conns[h].addr);
	}
	pthread_mutex_unlock(&mu);
	if (!h)
		return -1;
	if (ctx)
		id = (*env)->GetIntField(env, ctx,
				(*env)->GetFieldID(env, (*env)->GetObjectClass(env, ctx), "nConnectionID", "I"));
	client = (*env)->FindClass(env, "com/ralnoria/p2p/P2P_Client");
	m = (*env)->GetStaticMethodID(env, client, "_ConnectionCallback_OnP2PConnected",
			"(JIILjava/lang/String;I)V");
	(*env)->CallStaticVoidMethod(env, client, m, h, sock, id, (*env)->NewStringUTF(env, addr), 0);
	return 0;
}

JNIEXPORT void JNICALL Java_com_ralnoria_p2p_P2P_1ConnectObject_native_1P2PClient_1CloseConnectObject(JNIEnv *env,
		jobject thiz)
{
	pthread_mutex_lock(&mu);
	conns[handle(env, thiz)].used = 0;
	pthread_mutex_unlock(&mu);
}

JNIEXPORT void JNICALL Java_com_ralnoria_p2p_P2P_1Socket_native_1P2PClient_1CloseSocket(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL Java_com_ralnoria_p2p_P2P_1Socket_native_1P2PSocket_1Send(JNIEnv *env, jobject thiz,
		jbyteArray buf, jint off, jint len)
{
	return len;
}

JNIEXPORT jint JNICALL Java_com_ralnoria_p2p_P2P_1Socket_native_1P2PSocket_1Read(JNIEnv *env, jobject thiz,
		jbyteArray buf, jint off, jint len)
{
	return 0;
}
