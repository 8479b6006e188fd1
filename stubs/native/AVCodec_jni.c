/*
 * Stand-in for the native library AVCodec_jni (libAVCodec_jni.so), used by
 * com.ValtaBex.Core.H264Decoder, AMRDecoder and AMREncoder. The codecs are not rebuilt:
 * - H.264 decoding gives a blank picture: the size is read from the stream's SPS (kept in the
 *   decoder's mWidth/mHeight), the output is zeros at 2 bytes a pixel (RGB565) and the result is
 *   its length; 0 until an SPS has been seen, 999 (reopen) when the size changes;
 * - AMR decoding gives silence: 320 zero bytes (160 samples at 8 kHz) for each frame of the input;
 * - AMR encoding gives one 12.2 kbit/s frame without speech data for each 320 bytes of input.
 * The byte arrays are read from the given offset for the given length.
 */
#include <jni.h>
#include <string.h>

/* ---- H.264: the picture size from a sequence parameter set ---- */

struct bits { const unsigned char *p; int len, pos; };

static unsigned u(struct bits *b, int n)
{
	unsigned v = 0;
	while (n--) {
		int bit = b->pos < b->len * 8 ? b->p[b->pos >> 3] >> (7 - (b->pos & 7)) & 1 : 0;
		v = v << 1 | bit;
		b->pos++;
	}
	return v;
}

static unsigned ue(struct bits *b)
{
	int n = 0;
	while (!u(b, 1) && n < 32 && b->pos < b->len * 8)
		n++;
	return (1u << n) - 1 + u(b, n);
}

static int se(struct bits *b)
{
	unsigned v = ue(b);
	return v & 1 ? (int) (v + 1) / 2 : -(int) (v / 2);
}

/* rbsp: the SPS after its NAL header, emulation prevention bytes removed. */
static int sps_size(const unsigned char *rbsp, int len, int *w, int *h)
{
	struct bits b = {rbsp, len, 0};
	int profile = u(&b, 8), chroma = 1, i, j, poc, frame_mbs_only, mbw, mbh, cx, cy;
	u(&b, 16);
	ue(&b);
	if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44 || profile == 83
			|| profile == 86 || profile == 118 || profile == 128 || profile == 138 || profile == 139
			|| profile == 134 || profile == 135) {
		chroma = ue(&b);
		if (chroma == 3)
			u(&b, 1);
		ue(&b);
		ue(&b);
		u(&b, 1);
		if (u(&b, 1))	/* scaling matrices: skipped */
			for (i = 0; i < (chroma != 3 ? 8 : 12); i++)
				if (u(&b, 1)) {
					int last = 8, next = 8;
					for (j = 0; j < (i < 6 ? 16 : 64); j++) {
						if (next)
							next = (last + se(&b) + 256) % 256;
						last = next ? next : last;
					}
				}
	}
	ue(&b);
	poc = ue(&b);
	if (poc == 0)
		ue(&b);
	else if (poc == 1) {
		u(&b, 1);
		se(&b);
		se(&b);
		for (i = ue(&b); i > 0 && b.pos < len * 8; i--)
			se(&b);
	}
	ue(&b);
	u(&b, 1);
	mbw = ue(&b) + 1;
	mbh = ue(&b) + 1;
	frame_mbs_only = u(&b, 1);
	if (!frame_mbs_only)
		u(&b, 1);
	u(&b, 1);
	cx = chroma == 1 || chroma == 2 ? 2 : 1;
	cy = (chroma == 1 ? 2 : 1) * (2 - frame_mbs_only);
	*w = mbw * 16;
	*h = mbh * 16 * (2 - frame_mbs_only);
	if (u(&b, 1)) {
		int l = ue(&b), r = ue(&b), t = ue(&b), btm = ue(&b);
		*w -= (l + r) * cx;
		*h -= (t + btm) * cy;
	}
	return *w > 0 && *h > 0 && *w <= 8192 && *h <= 8192 ? 0 : -1;
}

/* Finds the first SPS NAL unit in an Annex B frame and reads its size. */
static int frame_size(JNIEnv *env, jbyteArray frame, int *w, int *h)
{
	int n = frame ? (*env)->GetArrayLength(env, frame) : 0, i, r = -1;
	jbyte *p = n ? (*env)->GetByteArrayElements(env, frame, NULL) : NULL;
	const unsigned char *f = (const unsigned char *) p;
	for (i = 0; i + 3 < n && r; i++)
		if (f[i] == 0 && f[i + 1] == 0 && f[i + 2] == 1 && (f[i + 3] & 0x1f) == 7) {
			unsigned char rbsp[512];
			int k = 0, zeros = 0, j;
			for (j = i + 4; j < n && k < (int) sizeof rbsp; j++) {
				if (zeros >= 2 && f[j] == 3) {
					zeros = 0;
					continue;
				}
				if (zeros >= 2 && f[j] <= 1)	/* next start code */
					break;
				rbsp[k++] = f[j];
				zeros = f[j] ? 0 : zeros + 1;
			}
			r = sps_size(rbsp, k, w, h);
		}
	if (p)
		(*env)->ReleaseByteArrayElements(env, frame, p, JNI_ABORT);
	return r;
}

static jfieldID field(JNIEnv *env, jobject thiz, const char *name)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), name, "I");
}

JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_H264Decoder_native_1H264Decoder_1Open(JNIEnv *env, jobject thiz)
{
	(*env)->SetIntField(env, thiz, field(env, thiz, "mWidth"), -1);
	(*env)->SetIntField(env, thiz, field(env, thiz, "mHeight"), -1);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_H264Decoder_native_1H264Decoder_1Close(JNIEnv *env, jobject thiz)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_H264Decoder_native_1H264Decoder_1Decode(JNIEnv *env, jobject thiz,
		jbyteArray frame, jbyteArray out)
{
	int w0 = (*env)->GetIntField(env, thiz, field(env, thiz, "mWidth"));
	int h0 = (*env)->GetIntField(env, thiz, field(env, thiz, "mHeight"));
	int w, h, n, i;
	jbyte zero[4096] = {0};
	if (frame_size(env, frame, &w, &h) == 0) {
		if (w0 > 0 && (w != w0 || h != h0))
			return 999;
		(*env)->SetIntField(env, thiz, field(env, thiz, "mWidth"), w0 = w);
		(*env)->SetIntField(env, thiz, field(env, thiz, "mHeight"), h0 = h);
	}
	n = w0 * h0 * 2;
	if (w0 <= 0 || !out || (*env)->GetArrayLength(env, out) < n)
		return 0;
	for (i = 0; i < n; i += sizeof zero)
		(*env)->SetByteArrayRegion(env, out, i, n - i < (int) sizeof zero ? n - i : (int) sizeof zero, zero);
	return n;
}

/* 999 when the frame's SPS gives another size than the open stream, else 0. */
JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_H264Decoder_native_1H264Decoder_1CheckResolution(JNIEnv *env,
		jobject thiz, jbyteArray frame)
{
	int w0 = (*env)->GetIntField(env, thiz, field(env, thiz, "mWidth"));
	int h0 = (*env)->GetIntField(env, thiz, field(env, thiz, "mHeight"));
	int w, h;
	return frame_size(env, frame, &w, &h) == 0 && w0 > 0 && (w != w0 || h != h0) ? 999 : 0;
}

/* ---- AMR-NB, storage format: a header byte (frame type in bits 3-6) and the frame's bits ---- */

static const int amr_size[16] = {13, 14, 16, 18, 20, 21, 27, 32, 6, 0, 0, 0, 0, 0, 0, 1};

JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_AMRDecoder_native_1AMRDecoder_1Open(JNIEnv *env, jobject thiz)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_AMRDecoder_native_1AMRDecoder_1Close(JNIEnv *env, jobject thiz)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_AMRDecoder_native_1AMRDecoder_1Decode(JNIEnv *env, jobject thiz,
		jbyteArray src, jint off, jint len, jbyteArray out)
{
	static const jbyte silence[320];
	int n = src ? (*env)->GetArrayLength(env, src) : 0, room = out ? (*env)->GetArrayLength(env, out) : 0, r = 0;
	if (off < 0 || len < 0 || off > n)
		return 0;
	if (len > n - off)
		len = n - off;
	while (len > 0 && r + 320 <= room) {
		jbyte hdr;
		int size;
		(*env)->GetByteArrayRegion(env, src, off, 1, &hdr);
		size = amr_size[hdr >> 3 & 15];
		if (!size || size > len)
			break;
		(*env)->SetByteArrayRegion(env, out, r, 320, silence);
		r += 320;
		off += size;
		len -= size;
	}
	return r;
}

JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_AMREncoder_native_1AMREncoder_1Open(JNIEnv *env, jobject thiz)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_AMREncoder_native_1AMREncoder_1Close(JNIEnv *env, jobject thiz)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_AMREncoder_native_1AMRDecoder_1Encode(JNIEnv *env, jobject thiz,
		jbyteArray src, jint off, jint len, jbyteArray out)
{
	jbyte frame[32] = {0x3c};
	int room = out ? (*env)->GetArrayLength(env, out) : 0, r = 0;
	for (; len >= 320 && r + 32 <= room; len -= 320, r += 32)
		(*env)->SetByteArrayRegion(env, out, r, 32, frame);
	return r;
}
