/*
 * Stand-in for the native library CameraControl_jni (libCameraControl_jni.so), used by
 * com.ValtaBex.Core.CameraDriver, NVSConnection and AppContext. The camera device and the NVS relay
 * behind that library are not rebuilt; each native method does the plain thing its Java caller
 * expects:
 * - a connect or login returns success, and its event (201, 100, 102...) reaches the Java side
 *   from a native thread through postEventFromNative; a camera that holds an admin password (the
 *   admin config, once set) refuses a session that brings another one with 201, arg1 -8;
 * - a config set stores what it is given per camera and answers 230 (config result, success); a
 *   config get answers with the last stored config, in the byte layout the Java Parse methods
 *   read (zeros and empty lists where nothing was set; video settings start at a new
 *   VideoSettings' values);
 * - each camera keeps the recordings that record requests make on its SD card, timed by its own
 *   clock (the real one, as far as SynLocalTime set it): it lists, plays, sends (its blank stream
 *   as the file's content) and deletes them;
 * - warning, NVT and user lists are empty;
 * - while video is on, a connected camera sends blank H.264 frames (an SPS giving the size of its
 *   video settings and an empty IDR slice header) at its frame rate through callbackFromNative,
 *   and while audio is on, AMR frames without speech.
 * Handles stored in the Java objects' int mContext are indexes into a small table.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <arpa/inet.h>

static JavaVM *vm;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *v, void *reserved)
{
	vm = v;
	return JNI_VERSION_1_6;
}

/* ---- handles, cameras, events ---- */

#define MAXOBJ 256
#define MAXDEV 64
enum { FREE, CAM, NVS };

struct obj {
	int kind;
	jobject ref;	/* the WeakReference given to Create */
	jclass cls;	/* CameraDriver or NVSConnection: owner of the static callbacks */
	int connected, video, audio, logged_in;
	char key[80];	/* camera: which device the configs belong to */
	long long start, next_video, next_audio;
	char ip[64];	/* NVS */
	int port;
	char user[64], pass[64], group[64];	/* camera: pass is the password the session brings */
};

/* A recording on a camera's SD card; times are the camera's clock, ms since 1970. */
struct rec {
	char name[32];
	int mark, w, h, fps, codec;
	long long start, end;
};

struct dev {
	char key[80];
	unsigned char *cfg[40];	/* by event code - 200: 207 video, 224..235 configs */
	int len[40];
	long long clock;	/* the camera's clock less the real one, ms */
	struct rec *recs, cur;	/* the recordings, oldest first; cur: the one being made */
	int nrec, marks, recording;
	long long limit;	/* ms that cur may last, 0: until stopped */
};

struct ev {
	struct ev *next;
	jobject ref;
	jclass cls;
	int media, what, a1, a2, len;	/* len < 0: null payload */
	unsigned char *data;
	long long due;
};

static struct obj objs[MAXOBJ];	/* slot 0 unused, so a handle is never 0 */
static struct dev devs[MAXDEV];
static struct ev *head, *tail;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv = PTHREAD_COND_INITIALIZER;
static pthread_once_t once = PTHREAD_ONCE_INIT;

static long long now_ms(void)
{
	struct timespec t;
	clock_gettime(CLOCK_REALTIME, &t);
	return (long long) t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

static struct obj *get(JNIEnv *env, jobject thiz, int kind)
{
	jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mContext", "I");
	int h = (*env)->GetIntField(env, thiz, f);
	return h > 0 && h < MAXOBJ && objs[h].kind == kind ? &objs[h] : NULL;
}

static void release(JNIEnv *env, struct obj *o)
{
	(*env)->DeleteGlobalRef(env, o->ref);
	(*env)->DeleteGlobalRef(env, o->cls);
	memset(o, 0, sizeof *o);
}

/* A camera slot whose CameraDriver is gone is taken back (CameraDriver never releases its own). */
static int create(JNIEnv *env, jobject thiz, jobject ref, int kind)
{
	int h, pass;
	jmethodID m = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/ref/Reference"), "get",
			"()Ljava/lang/Object;");
	pthread_mutex_lock(&mu);
	for (pass = 0; pass < 2; pass++) {
		for (h = 1; h < MAXOBJ; h++) {
			struct obj *o = &objs[h];
			if (pass == 1 && o->kind == CAM) {
				jobject v = (*env)->CallObjectMethod(env, o->ref, m);
				if ((*env)->ExceptionCheck(env))
					break;
				if (v == NULL)
					release(env, o);
				(*env)->DeleteLocalRef(env, v);
			}
			if (o->kind == FREE) {
				o->kind = kind;
				o->ref = (*env)->NewGlobalRef(env, ref);
				o->cls = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, thiz));
				pthread_mutex_unlock(&mu);
				(*env)->SetIntField(env, thiz, (*env)->GetFieldID(env, o->cls, "mContext", "I"), h);
				return 0;
			}
		}
	}
	pthread_mutex_unlock(&mu);
	return -1;
}

static struct dev *device(const char *key)
{
	int i;
	if (!key[0])
		return NULL;
	for (i = 0; i < MAXDEV && devs[i].key[0]; i++)
		if (!strcmp(devs[i].key, key))
			return &devs[i];
	if (i == MAXDEV)
		return NULL;
	strcpy(devs[i].key, key);
	return &devs[i];
}

static void copy_str(JNIEnv *env, char *dst, int n, jstring s)
{
	const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
	snprintf(dst, n, "%s", c);
	if (s)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

static void deliver(JNIEnv *env, struct ev *e)
{
	jmethodID m = (*env)->GetStaticMethodID(env, e->cls, e->media ? "callbackFromNative" : "postEventFromNative",
			"(Ljava/lang/Object;IIILjava/lang/Object;)V");
	if (m) {
		jbyteArray a = NULL;
		if (e->len >= 0) {
			a = (*env)->NewByteArray(env, e->len);
			(*env)->SetByteArrayRegion(env, a, 0, e->len, (const jbyte *) e->data);
		}
		(*env)->CallStaticVoidMethod(env, e->cls, m, e->ref, e->what, e->a1, e->a2, a);
		if (a)
			(*env)->DeleteLocalRef(env, a);
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	(*env)->DeleteGlobalRef(env, e->ref);
	(*env)->DeleteGlobalRef(env, e->cls);
	free(e->data);
	free(e);
}

static struct ev *event(JNIEnv *env, struct obj *o, int media, int what, int a1, int a2, const void *data, int len)
{
	struct ev *e = calloc(1, sizeof *e);
	e->ref = (*env)->NewGlobalRef(env, o->ref);
	e->cls = (*env)->NewGlobalRef(env, o->cls);
	e->media = media;
	e->what = what;
	e->a1 = a1;
	e->a2 = a2;
	e->len = data ? len : -1;
	if (data) {
		e->data = malloc(len > 0 ? len : 1);
		memcpy(e->data, data, len);
	}
	return e;
}

/* ---- the blank stream ---- */

struct bits { unsigned char *p; int pos; };

static void u(struct bits *b, int n, unsigned v)
{
	while (n--) {
		if (v >> n & 1)
			b->p[b->pos >> 3] |= 0x80 >> (b->pos & 7);
		b->pos++;
	}
}

static void ue(struct bits *b, unsigned v)
{
	unsigned x = v + 1;
	int n = 0;
	while (x >> (n + 1))
		n++;
	u(b, n, 0);
	u(b, n + 1, x);
}

/* One access unit: a baseline SPS for w x h (cropped from whole macroblocks) and an IDR slice header. */
static int frame(unsigned char *out, int w, int h)
{
	unsigned char rbsp[64] = {0};
	struct bits b = {rbsp, 0};
	int mw = (w + 15) / 16, mh = (h + 15) / 16, n = 0, i, zeros = 0;
	static const unsigned char sc[] = {0, 0, 0, 1};
	static const unsigned char idr[] = {0, 0, 0, 1, 0x65, 0x88, 0x80};
	u(&b, 8, 66);	/* profile_idc: baseline */
	u(&b, 8, 0xc0);	/* constraint_set0/1 */
	u(&b, 8, 40);	/* level_idc */
	ue(&b, 0);	/* seq_parameter_set_id */
	ue(&b, 0);	/* log2_max_frame_num_minus4 */
	ue(&b, 2);	/* pic_order_cnt_type */
	ue(&b, 1);	/* max_num_ref_frames */
	u(&b, 1, 0);	/* gaps_in_frame_num_value_allowed_flag */
	ue(&b, mw - 1);
	ue(&b, mh - 1);
	u(&b, 1, 1);	/* frame_mbs_only_flag */
	u(&b, 1, 1);	/* direct_8x8_inference_flag */
	u(&b, 1, mw * 16 != w || mh * 16 != h);
	if (mw * 16 != w || mh * 16 != h) {
		ue(&b, 0);
		ue(&b, (mw * 16 - w) / 2);
		ue(&b, 0);
		ue(&b, (mh * 16 - h) / 2);
	}
	u(&b, 1, 0);	/* vui_parameters_present_flag */
	u(&b, 1, 1);	/* rbsp_stop_one_bit */
	memcpy(out, sc, 4);
	n = 4;
	out[n++] = 0x47;	/* nal_ref_idc 2, SPS: the key frame mark StreamPlayer looks for */
	for (i = 0; i < (b.pos + 7) / 8; i++) {
		if (zeros >= 2 && rbsp[i] <= 3) {
			out[n++] = 3;
			zeros = 0;
		}
		out[n++] = rbsp[i];
		zeros = rbsp[i] ? 0 : zeros + 1;
	}
	memcpy(out + n, idr, sizeof idr);
	return n + sizeof idr;
}

static const unsigned char video_defaults[12] = {2, 0, 0, 0, 0x40, 1, 240, 0, 10, 0, 0, 1};

static int setting(struct obj *o, int i)	/* VideoSettings short i: 2 width, 3 height, 4 frame rate, 5 bit rate */
{
	struct dev *d = device(o->key);
	const unsigned char *v = d && d->cfg[7] ? d->cfg[7] : video_defaults;
	return (short) (v[2 * i] | v[2 * i + 1] << 8);
}

/* ---- the SD card's recordings ---- */

static long long cam_now(struct dev *d)
{
	return now_ms() + d->clock;
}

/* Keeps the recording being made, ended at end or at the length it was asked for. */
static void rec_end(struct dev *d, long long end)
{
	if (d->limit > 0 && end > d->cur.start + d->limit)
		end = d->cur.start + d->limit;
	d->cur.end = end > d->cur.start ? end : d->cur.start;
	d->recs = realloc(d->recs, (d->nrec + 1) * sizeof *d->recs);
	d->recs[d->nrec++] = d->cur;
	d->recording = 0;
}

/* A recording whose length has passed on the camera's clock has ended by itself. */
static void rec_due(struct dev *d)
{
	if (d->recording && d->limit > 0 && cam_now(d) >= d->cur.start + d->limit)
		rec_end(d, d->cur.start + d->limit);
}

static struct rec *rec_find(struct dev *d, const char *name)
{
	int i;
	for (i = 0; i < d->nrec; i++)
		if (!strcmp(d->recs[i].name, name))
			return &d->recs[i];
	return NULL;
}

/* A recording's content is its blank stream: one frame (in f, flen bytes) per frame time. */
static int rec_size(const struct rec *r, unsigned char *f, int *flen)
{
	*flen = r->w > 0 && r->h > 0 && r->w <= 4096 && r->h <= 4096 ? frame(f, r->w, r->h) : 0;
	return (int) ((r->end - r->start) * r->fps / 1000) * *flen;
}

static void put32(unsigned char *p, unsigned v)
{
	p[0] = v;
	p[1] = v >> 8;
	p[2] = v >> 16;
	p[3] = v >> 24;
}

/* The 48-byte RecordDescriptor: name, mark, size, end time (s), creater 0 (not an alarm), codec. */
static void rec_descriptor(unsigned char *p, const struct rec *r)
{
	unsigned char f[128];
	int flen;
	memset(p, 0, 48);
	memcpy(p, r->name, strlen(r->name));
	put32(p + 32, r->mark);
	put32(p + 36, rec_size(r, f, &flen));
	put32(p + 40, r->end / 1000);
	p[45] = r->codec;
}

/* The camera keeps the phone's time zone, the JVM's default one: the wall clock of ms. */
static void wall(JNIEnv *env, long long ms, struct tm *tm)
{
	jclass c = (*env)->FindClass(env, "java/util/TimeZone");
	jobject z = (*env)->CallStaticObjectMethod(env, c,
			(*env)->GetStaticMethodID(env, c, "getDefault", "()Ljava/util/TimeZone;"));
	time_t t = (ms + (*env)->CallIntMethod(env, z, (*env)->GetMethodID(env, c, "getOffset", "(J)I"), (jlong) ms)) / 1000;
	gmtime_r(&t, tm);
	(*env)->DeleteLocalRef(env, z);
	(*env)->DeleteLocalRef(env, c);
}

static void *loop(void *unused)
{
	JNIEnv *env;
	(*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
	pthread_mutex_lock(&mu);
	for (;;) {
		long long now = now_ms(), wake = now + 1000;
		struct ev *out = NULL, **end = &out;
		struct timespec t;
		int h;
		while (head && head->due <= now) {
			*end = head;
			end = &head->next;
			head = head->next;
			*end = NULL;
		}
		if (!head)
			tail = NULL;
		else
			wake = head->due;
		for (h = 1; h < MAXOBJ; h++) {
			struct obj *o = &objs[h];
			if (o->kind != CAM || !o->connected)
				continue;
			if (o->video) {
				int w = setting(o, 2), ht = setting(o, 3), fps = setting(o, 4);
				if (o->next_video <= now) {
					unsigned char f[128];
					if (w > 0 && ht > 0 && w <= 4096 && ht <= 4096) {
						*end = event(env, o, 1, 0, (int) (now - o->start), 0, f, frame(f, w, ht));
						end = &(*end)->next;
					}
					o->next_video = now + 1000 / (fps > 0 && fps <= 60 ? fps : 10);
				}
				wake = o->next_video < wake ? o->next_video : wake;
			}
			if (o->audio) {
				if (o->next_audio <= now) {
					unsigned char a[5 * 32] = {0};
					int i;
					for (i = 0; i < 5; i++)
						a[i * 32] = 0x3c;	/* AMR 12.2 frame header, 20 ms each */
					*end = event(env, o, 1, 1, (int) (now - o->start), 0, a, sizeof a);
					end = &(*end)->next;
					o->next_audio = now + 100;
				}
				wake = o->next_audio < wake ? o->next_audio : wake;
			}
		}
		if (out) {
			pthread_mutex_unlock(&mu);
			while (out) {
				struct ev *n = out->next;
				deliver(env, out);
				out = n;
			}
			pthread_mutex_lock(&mu);
			continue;
		}
		t.tv_sec = wake / 1000;
		t.tv_nsec = wake % 1000 * 1000000;
		pthread_cond_timedwait(&cv, &mu, &t);
	}
	return NULL;
}

static void start(void)
{
	pthread_t t;
	pthread_create(&t, NULL, loop, NULL);
	pthread_detach(t);
}

/* Queues an event; the caller holds mu. Events keep their order; delay holds this one back. */
static void post_locked(JNIEnv *env, struct obj *o, int what, int a1, int a2, const void *data, int len, int delay)
{
	struct ev *e = event(env, o, 0, what, a1, a2, data, len);
	e->due = now_ms() + delay;
	if (tail) {
		tail->next = e;
		if (e->due < tail->due)
			e->due = tail->due;
	} else
		head = e;
	tail = e;
	pthread_once(&once, start);
	pthread_cond_signal(&cv);
}

static int post(JNIEnv *env, jobject thiz, int kind, int what, int a1, int a2, const void *data, int len)
{
	struct obj *o;
	pthread_mutex_lock(&mu);
	o = get(env, thiz, kind);
	if (o && (o->connected || kind == NVS))
		post_locked(env, o, what, a1, a2, data, len, 0);
	pthread_mutex_unlock(&mu);
	return o && (o->connected || kind == NVS) ? 0 : -1;
}

/* ---- configs: Java objects packed in the layout their Parse methods read ---- */

struct fld {
	const char *name;
	char t;	/* I int, H int as 16 bits, S String in n bytes, A String[] (max of them), O object array */
	int n;
	const struct fld *sub;	/* O: element layout */
	const char *sig;	/* O: array type */
	const char *count;	/* A/O: int field giving the count, else max */
	int max;
};

static const struct fld ap_entry[] = {{"id", 'I'}, {"AuthMode", 'I'}, {"Key", 'S', 32}, {"SSID", 'S', 64},
	{"KeyID", 'I'}, {"EncryptType", 'I'}, {0}};
static const struct fld wifi[] = {{"WifiSwitch", 'I'}, {"ApCount", 'I'}, {"ApSelectID", 'I'},
	{"wifi_encoding_type", 'I'}, {"wifi_encoding_token", 'S', 32}, {"nDHCP", 'I'}, {"nIP", 'I'},
	{"nNetMask", 'I'}, {"nGateWay", 'I'}, {"nDNS", 'I'}, {"Mac", 'S', 24},
	{"ApList", 'O', 0, ap_entry, "[Lcom/ValtaBex/Core/CamApEntry;", "ApCount", 256}, {0}};
static const struct fld alarm[] = {{"ExternalAlarmEnable", 'I'}, {"MotionDetectEnable", 'I'},
	{"MotionDetectLevel", 'I'}, {"AlarmFilter", 'I'}, {"SoundAlarmEnable", 'I'}, {"AutoRecordEnable", 'I'},
	{"RecordType", 'I'}, {"AlarmFirewallEnable", 'I'}, {"CallbackNumber", 'A', 24, 0, 0, 0, 6},
	{"SmsNumber", 'A', 24, 0, 0, 0, 3}, {0}};
static const struct fld eth[] = {{"nDHCP", 'I'}, {"nIP", 'I'}, {"nNetMask", 'I'}, {"nGateWay", 'I'},
	{"Mac", 'S', 24}, {"nDNS", 'I'}, {0}};
static const struct fld service[] = {{"nServiceSwitch", 'I'}, {"NvsAddress", 'S', 256}, {"NvsAddress2", 'S', 256},
	{"nNVSPort", 'H'}, {"DeviceID", 'S', 32}, {"RelatedDevice", 'S', 32}, {"NvsRoute", 'I'}, {"UpnpSwitch", 'I'},
	{"ApSwitch", 'I'}, {"SSID", 'S', 64}, {"Apkey", 'S', 32}, {"ApWanInterface", 'I'}, {0}};
static const struct fld ppp[] = {{"Username", 'S', 48}, {"Password", 'S', 48}, {"APN", 'S', 64},
	{"DialNumber", 'S', 48}, {0}};
static const struct fld g3[] = {{"ModemType", 'S', 32}, {"AppMode", 'S', 8}, {"NetworkMode", 'I'},
	{"NetworkType", 'S', 16}, {"nPppAutoConfig", 'I'},
	{"PppCtx", 'O', 0, ppp, "[Lcom/ValtaBex/Core/PPPContext;", 0, 3}, {0}};
static const struct fld adminpass[] = {{"UserName", 'S', 32}, {"Password", 'S', 32}, {0}};
static const struct fld preset[] = {{"nIndex", 'I'}, {"x_off", 'I'}, {"y_off", 'I'}, {0}};
static const struct fld ptz[] = {{"nPTZLock", 'I'}, {"nLR", 'I'}, {"nUD", 'I'}, {"nRotateSpeed", 'I'},
	{"nChangeSelection", 'I'}, {"nDefaultLocation", 'I'}, {"PrepointCount", 'I'},
	{"PreSetPoint", 'O', 0, preset, "[Lcom/ValtaBex/Core/PTZConfigure$PTZ_PRESET_POINT;", "PrepointCount", 5}, {0}};
static const struct fld plan[] = {{"nID", 'I'}, {"nStartHour", 'I'}, {"nEndHour", 'I'}, {"nWeekDay", 'I'}, {0}};
static const struct fld record[] = {{"nStorageLocation", 'I'}, {"nAutoRecord", 'I'}, {"nAutoOverWrite", 'I'},
	{"nRecordPeriod", 'I'}, {"nFreeageToDel", 'I'}, {"nUseLive", 'I'}, {"nRecordQuality", 'I'}, {"plan_count", 'I'},
	{"plan", 'O', 0, plan, "[Lcom/ValtaBex/Core/RECORD_PLAN_ENTRY;", "plan_count", 96}, {0}};

struct buf { unsigned char *p; int len, cap; };

static void put(struct buf *b, const void *src, int n)
{
	if (b->len + n > b->cap) {
		b->cap = (b->len + n) * 2;
		b->p = realloc(b->p, b->cap);
	}
	if (src)
		memcpy(b->p + b->len, src, n);
	else
		memset(b->p + b->len, 0, n);
	b->len += n;
}

static void put_int(struct buf *b, int v, int n)
{
	unsigned char x[4] = {v, v >> 8, v >> 16, v >> 24};
	put(b, x, n);
}

static void put_str(JNIEnv *env, struct buf *b, jstring s, int n)	/* NUL-terminated within n bytes */
{
	int at = b->len;
	put(b, NULL, n);
	if (s) {
		const char *c = (*env)->GetStringUTFChars(env, s, NULL);
		strncpy((char *) b->p + at, c, n - 1);
		(*env)->ReleaseStringUTFChars(env, s, c);
	}
}

/* o may be NULL: zeros, with counts of 0. A missing field leaves its NoSuchFieldError pending. */
static void pack(JNIEnv *env, struct buf *b, jobject o, const struct fld *f)
{
	jclass c = o ? (*env)->GetObjectClass(env, o) : NULL;
	for (; f->name; f++) {
		const char *sig = f->t == 'S' ? "Ljava/lang/String;" : f->t == 'A' ? "[Ljava/lang/String;" : f->t == 'O' ? f->sig : "I";
		jfieldID id = o ? (*env)->GetFieldID(env, c, f->name, sig) : NULL;
		if (o && !id)
			break;
		if (f->t == 'I' || f->t == 'H')
			put_int(b, o ? (*env)->GetIntField(env, o, id) : 0, f->t == 'I' ? 4 : 2);
		else if (f->t == 'S') {
			jobject s = o ? (*env)->GetObjectField(env, o, id) : NULL;
			put_str(env, b, s, f->n);
			if (s)
				(*env)->DeleteLocalRef(env, s);
		} else {
			jobjectArray a = o ? (*env)->GetObjectField(env, o, id) : NULL;
			int i, n = f->max, len = a ? (*env)->GetArrayLength(env, a) : 0;
			if (f->count) {
				jfieldID cf = o ? (*env)->GetFieldID(env, c, f->count, "I") : NULL;
				if (o && !cf)
					break;
				n = o ? (*env)->GetIntField(env, o, cf) : 0;
				n = n < 0 ? 0 : n > f->max ? f->max : n;
			}
			for (i = 0; i < n; i++) {
				jobject e = i < len ? (*env)->GetObjectArrayElement(env, a, i) : NULL;
				if (f->t == 'A')
					put_str(env, b, e, f->n);
				else
					pack(env, b, e, f->sub);
				if (e)
					(*env)->DeleteLocalRef(env, e);
			}
			if (a)
				(*env)->DeleteLocalRef(env, a);
		}
	}
	if (c)
		(*env)->DeleteLocalRef(env, c);
}

/* Stores a camera's config under its event code and answers 230 with (message code, 0). */
static int store(JNIEnv *env, jobject thiz, int code, int msgcode, unsigned char *data, int len)
{
	struct obj *o;
	struct dev *d = NULL;
	unsigned char res[8] = {msgcode, msgcode >> 8, 0, 0, 0, 0, 0, 0};
	pthread_mutex_lock(&mu);
	o = get(env, thiz, CAM);
	if (o && o->connected && (d = device(o->key))) {
		if (data) {
			free(d->cfg[code - 200]);
			d->cfg[code - 200] = data;
			d->len[code - 200] = len;
			data = NULL;
		}
		post_locked(env, o, 230, 0, 0, res, sizeof res, 0);
	}
	pthread_mutex_unlock(&mu);
	free(data);
	return d ? 0 : -1;
}

static int set_cfg(JNIEnv *env, jobject thiz, int code, const struct fld *layout, jobject cfg)
{
	struct buf b = {0};
	pack(env, &b, cfg, layout);
	if ((*env)->ExceptionCheck(env)) {
		free(b.p);
		return -1;
	}
	return store(env, thiz, code, code, b.p, b.len);
}

/* Sends the stored config, or the layout's zeros (defaults for video) when none was set. */
static int get_cfg(JNIEnv *env, jobject thiz, int code, const struct fld *layout)
{
	struct obj *o;
	struct dev *d = NULL;
	struct buf b = {0};
	if (layout)
		pack(env, &b, NULL, layout);
	else if (code == 207)
		put(&b, video_defaults, sizeof video_defaults);
	else
		put(&b, NULL, 4 + 1024);	/* 235: result 0, empty server entry */
	pthread_mutex_lock(&mu);
	o = get(env, thiz, CAM);
	if (o && o->connected && (d = device(o->key)))
		post_locked(env, o, code, 0, 0, d->cfg[code - 200] ? d->cfg[code - 200] : b.p,
				d->cfg[code - 200] ? d->len[code - 200] : b.len, 0);
	pthread_mutex_unlock(&mu);
	free(b.p);
	return d ? 0 : -1;
}

/* ---- AppContext ---- */

JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_AppContext_native_1AppContext_1StartUp(JNIEnv *env, jclass c)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_AppContext_native_1AppContext_1Close(JNIEnv *env, jclass c)
{
	return 0;
}

/* ---- CameraDriver ---- */

#define CD(name) JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1##name
#define CDV(name) JNIEXPORT void JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDriver_1##name
#define OK0(name) CD(name)(JNIEnv *env, jobject thiz) { return 0; }
#define OK1(name, T) CD(name)(JNIEnv *env, jobject thiz, T a) { return 0; }

CD(Create)(JNIEnv *env, jobject thiz, jobject ref)
{
	return create(env, thiz, ref, CAM);
}

CD(Release)(JNIEnv *env, jobject thiz)
{
	struct obj *o;
	pthread_mutex_lock(&mu);
	if ((o = get(env, thiz, CAM)))
		release(env, o);
	pthread_mutex_unlock(&mu);
	return 0;
}

#define ADMIN_AUTH_PASS_ERR -8	/* ErrorCode.NVD_ADMIN_AUTH_PASS_ERR */

/*
 * 201 follows shortly, then media flows as requested. A camera whose admin config holds a
 * password refuses a session that brings another one (pass, or the one SetBaseUserInfo gave).
 */
static int connect_camera(JNIEnv *env, jobject thiz, const char *key, const char *pass)
{
	struct obj *o;
	pthread_mutex_lock(&mu);
	if ((o = get(env, thiz, CAM))) {
		struct dev *d;
		const char *held;
		if (key || !o->key[0])
			snprintf(o->key, sizeof o->key, "%s", key ? key : "camera");
		if (pass)
			snprintf(o->pass, sizeof o->pass, "%s", pass);
		d = device(o->key);
		held = d && d->cfg[29] && d->len[29] >= 64 ? (const char *) d->cfg[29] + 32 : "";
		o->connected = !held[0] || !strcmp(held, o->pass);
		o->start = now_ms();
		o->next_video = o->next_audio = o->start + 150;
		post_locked(env, o, 201, o->connected ? 0 : ADMIN_AUTH_PASS_ERR, 0, NULL, 0, 100);
	}
	pthread_mutex_unlock(&mu);
	return o ? 0 : -1;
}

/* A direct connection brings the LAN password (or a ticket) as its ticket bytes. */
static void ticket_str(JNIEnv *env, jbyteArray t, char *out, int n)
{
	int len = t ? (*env)->GetArrayLength(env, t) : 0;
	memset(out, 0, n);
	if (len)
		(*env)->GetByteArrayRegion(env, t, 0, len < n - 1 ? len : n - 1, (jbyte *) out);
}

CD(ConnectCameraDirectly)(JNIEnv *env, jobject thiz, jstring ip, jint port, jbyteArray ticket)
{
	char key[80], pass[64];
	const char *c = ip ? (*env)->GetStringUTFChars(env, ip, NULL) : "";
	snprintf(key, sizeof key, "ip:%s:%d", c, port);
	if (ip)
		(*env)->ReleaseStringUTFChars(env, ip, c);
	ticket_str(env, ticket, pass, sizeof pass);
	return connect_camera(env, thiz, key, pass);
}

CD(ConnectCameraDirectly2)(JNIEnv *env, jobject thiz, jint sock, jbyteArray ticket)
{
	char key[80], pass[64];
	snprintf(key, sizeof key, "sock:%d", sock);
	ticket_str(env, ticket, pass, sizeof pass);
	return connect_camera(env, thiz, key, pass);
}

/* Through the NVS the camera is the NVT given by SetNVTInfo, the password the one of SetBaseUserInfo. */
CD(ConnectNVS)(JNIEnv *env, jobject thiz, jstring ip, jint port)
{
	return connect_camera(env, thiz, NULL, NULL);
}

CD(SetBaseUserInfo)(JNIEnv *env, jobject thiz, jobject user)
{
	struct obj *o;
	char pass[64];
	jobject s = user ? (*env)->GetObjectField(env, user,
			(*env)->GetFieldID(env, (*env)->GetObjectClass(env, user), "Password", "Ljava/lang/String;")) : NULL;
	copy_str(env, pass, sizeof pass, s);
	pthread_mutex_lock(&mu);
	if ((o = get(env, thiz, CAM)))
		strcpy(o->pass, pass);
	pthread_mutex_unlock(&mu);
	return 0;
}

/* Sets the camera's clock, in ms since 1970 (the phone's System.currentTimeMillis()). */
CD(SynLocalTime)(JNIEnv *env, jobject thiz, jlong ms)
{
	struct obj *o;
	struct dev *d = NULL;
	pthread_mutex_lock(&mu);
	if ((o = get(env, thiz, CAM)) && o->connected && (d = device(o->key))) {
		rec_due(d);
		d->clock = ms - now_ms();
	}
	pthread_mutex_unlock(&mu);
	return d ? 0 : -1;
}

CD(SetNVTInfo)(JNIEnv *env, jobject thiz, jobject info)
{
	struct obj *o;
	int id = info ? (*env)->GetIntField(env, info,
			(*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "NVTid", "I")) : 0;
	pthread_mutex_lock(&mu);
	if ((o = get(env, thiz, CAM)) && info)
		snprintf(o->key, sizeof o->key, "nvt:%d", id);
	pthread_mutex_unlock(&mu);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDirver_1Disconnect(JNIEnv *env, jobject thiz)
{
	struct obj *o;
	pthread_mutex_lock(&mu);
	if ((o = get(env, thiz, CAM)))
		o->connected = o->video = o->audio = 0;
	pthread_mutex_unlock(&mu);
	return 0;
}

static int media(JNIEnv *env, jobject thiz, int video, int enable)
{
	struct obj *o;
	pthread_mutex_lock(&mu);
	if ((o = get(env, thiz, CAM))) {
		if (video)
			o->video = enable;
		else
			o->audio = enable;
		pthread_cond_signal(&cv);
	}
	pthread_mutex_unlock(&mu);
	return o ? 0 : -1;
}

CD(RequestVideo)(JNIEnv *env, jobject thiz, jint enable)
{
	return media(env, thiz, 1, enable);
}

CD(RequestAudio)(JNIEnv *env, jobject thiz, jint enable)
{
	return media(env, thiz, 0, enable);
}

OK0(SendBeatHeart)
OK0(GetStamp)
OK0(RequestSnap)
OK0(Get3GSignalStrength)
OK0(Get3GByteCount)
OK0(GetCameraDetectStatus)
OK0(FormatTFCard)
OK1(RequestSpeak, jint)
OK1(RequestSpeakFirst, jint)
OK1(SendCameraCommand, jint)
OK1(CameraDetectEnable, jint)
OK1(SetZoom, jint)
OK1(CameraRecordDelay, jint)
OK1(SetRelayKey, jbyteArray)
OK1(UpdateRecordPlan, jobject)

CDV(SetSessionID)(JNIEnv *env, jobject thiz, jint id)
{
}

CD(SendAudioData)(JNIEnv *env, jobject thiz, jbyteArray data, jint off, jint n, jint id)
{
	return 0;
}

/* The camera's device of a connected session, or NULL; the caller holds mu. */
static struct dev *session(JNIEnv *env, jobject thiz, struct obj **o)
{
	struct dev *d = (*o = get(env, thiz, CAM)) && (*o)->connected ? device((*o)->key) : NULL;
	if (d)
		rec_due(d);
	return d;
}

/*
 * A start begins a recording at the camera's time, named NNNNNNNNMMDDhhmmss.avi (NNNNNNNN its mark),
 * to last at most time s; a stop keeps it with the length it reached. Both are answered 210, success.
 */
CD(RequestRecord)(JNIEnv *env, jobject thiz, jint enable, jint time, jint format, jint codec)
{
	struct obj *o;
	struct dev *d;
	pthread_mutex_lock(&mu);
	if ((d = session(env, thiz, &o))) {
		if (enable && !d->recording) {
			struct rec *r = &d->cur;
			struct tm tm;
			int fps = setting(o, 4);
			memset(r, 0, sizeof *r);
			r->start = cam_now(d);
			r->mark = ++d->marks;
			r->w = setting(o, 2);
			r->h = setting(o, 3);
			r->fps = fps > 0 && fps <= 60 ? fps : 10;
			r->codec = codec;
			wall(env, r->start, &tm);
			snprintf(r->name, sizeof r->name, "%08d%02d%02d%02d%02d%02d.avi", r->mark % 100000000, tm.tm_mon + 1,
					tm.tm_mday, tm.tm_hour, tm.tm_min, tm.tm_sec);
			d->limit = time > 0 ? time * 1000LL : 0;
			d->recording = 1;
		} else if (!enable && d->recording)
			rec_end(d, cam_now(d));
		post_locked(env, o, 210, 0, 0, NULL, 0, 0);
	}
	pthread_mutex_unlock(&mu);
	return d ? 0 : -1;
}

/* CameraRecordStatistic: count, no groups, total size, first start and last end (s). */
CD(RequestCameraRecordInfomation)(JNIEnv *env, jobject thiz)
{
	struct obj *o;
	struct dev *d;
	unsigned char s[16] = {0}, f[128];
	int i, flen, total = 0;
	pthread_mutex_lock(&mu);
	if ((d = session(env, thiz, &o))) {
		for (i = 0; i < d->nrec; i++)
			total += rec_size(&d->recs[i], f, &flen);
		s[0] = d->nrec;
		s[1] = d->nrec >> 8;
		put32(s + 4, total);
		if (d->nrec) {
			put32(s + 8, d->recs[0].start / 1000);
			put32(s + 12, d->recs[d->nrec - 1].end / 1000);
		}
		post_locked(env, o, 212, 0, 0, s, sizeof s, 0);
	}
	pthread_mutex_unlock(&mu);
	return d ? 0 : -1;
}

/* count descriptors from start: a count, a last-page flag, then 48 bytes each. */
CD(RequestCameraRecordList)(JNIEnv *env, jobject thiz, jint start, jint count)
{
	struct obj *o;
	struct dev *d;
	unsigned char *l = NULL;
	int i, n = 0;
	pthread_mutex_lock(&mu);
	if ((d = session(env, thiz, &o))) {
		if (start < 0 || start > d->nrec)
			start = d->nrec;
		n = count < d->nrec - start ? (count > 0 ? count : 0) : d->nrec - start;
		l = calloc(1, 4 + 48 * n);
		l[0] = n;
		l[1] = n >> 8;
		l[2] = start + n >= d->nrec;
		for (i = 0; i < n; i++)
			rec_descriptor(l + 4 + 48 * i, &d->recs[start + i]);
		post_locked(env, o, 213, 0, 0, l, 4 + 48 * n, 0);
	}
	pthread_mutex_unlock(&mu);
	free(l);
	return d ? 0 : -1;
}

CD(RequestWarningInfomation)(JNIEnv *env, jobject thiz)
{
	static const unsigned char zero[16];
	return post(env, thiz, CAM, 217, 0, 0, zero, sizeof zero);
}

CD(RequestWarningList)(JNIEnv *env, jobject thiz, jint start, jint count)
{
	static const unsigned char none[4] = {0, 0, 1, 0};	/* count 0, last page */
	return post(env, thiz, CAM, 218, 0, 0, none, sizeof none);
}

/* The named recordings are deleted; answered 214, success. */
CD(RequestDelCameraFile)(JNIEnv *env, jobject thiz, jobjectArray files)
{
	struct obj *o;
	struct dev *d;
	int i, n = files ? (*env)->GetArrayLength(env, files) : 0;
	pthread_mutex_lock(&mu);
	if ((d = session(env, thiz, &o))) {
		for (i = 0; i < n; i++) {
			char name[32];
			jobject s = (*env)->GetObjectArrayElement(env, files, i);
			struct rec *r;
			copy_str(env, name, sizeof name, s);
			if ((r = rec_find(d, name)))
				memmove(r, r + 1, (d->recs + --d->nrec - r) * sizeof *r);
			(*env)->DeleteLocalRef(env, s);
		}
		post_locked(env, o, 214, 0, 0, NULL, 0, 0);
	}
	pthread_mutex_unlock(&mu);
	return d ? 0 : -1;
}

#define PACKET 0x8000	/* DownloadFileData holds up to 0xC100 bytes */

/*
 * Answers 216 (errno 0, or -1 for a name the camera does not hold), then sends the bytes
 * [start, start + len) of the recording in 215 packets, the last one with end_tag 1.
 */
static int download(JNIEnv *env, jobject thiz, int id, jstring name, int start, int len)
{
	struct obj *o;
	struct dev *d;
	struct rec *r = NULL;
	char n[32];
	unsigned char res[16] = {0}, f[128], *p = malloc(20 + PACKET);
	copy_str(env, n, sizeof n, name);
	pthread_mutex_lock(&mu);
	if ((d = session(env, thiz, &o))) {
		r = rec_find(d, n);
		put32(res + 4, id);
		put32(res + 8, r ? 0 : -1);
		post_locked(env, o, 216, 0, 0, res, sizeof res, 0);
	}
	if (r) {
		int flen, size = rec_size(r, f, &flen), end = len < 0 || len > size - start ? size : start + len, k, i;
		start = start < 0 ? 0 : start > end ? end : start;
		do {
			k = end - start < PACKET ? end - start : PACKET;
			memset(p, 0, 20);
			put32(p + 4, id);
			put32(p + 8, start);
			put32(p + 12, k);
			p[16] = start + k >= end;
			for (i = 0; i < k; i++)
				p[20 + i] = f[(start + i) % flen];
			post_locked(env, o, 215, 0, 0, p, 20 + k, 0);
			start += k;
		} while (start < end);
	}
	pthread_mutex_unlock(&mu);
	free(p);
	return d ? 0 : -1;
}

CD(RequestDownLoadRecord)(JNIEnv *env, jobject thiz, jint id, jstring name, jint start, jint len)
{
	return download(env, thiz, id, name, start, len);
}

/* The packets go out at once: there is nothing left to pause or cancel. */
CD(RequestPauseDownLoad)(JNIEnv *env, jobject thiz, jint id, jstring name)
{
	return 0;
}

CD(RequestResumeDownLoad)(JNIEnv *env, jobject thiz, jint id, jstring name, jint start, jint len)
{
	return download(env, thiz, id, name, start, len);
}

CD(CancelDownLoad)(JNIEnv *env, jobject thiz, jint id, jstring name)
{
	return 0;
}

/*
 * Playback of a recording: 221 with the request's id, a play id, errcode 0 (-1 for a name the
 * camera does not hold) and the recording's length in s; the video that the session then asks
 * for is the blank stream.
 */
CD(RequestRecPlay)(JNIEnv *env, jobject thiz, jint id, jstring name, jobject p, jint mark)
{
	static int plays;
	struct obj *o;
	struct dev *d;
	struct rec *r;
	char n[32];
	unsigned char res[16] = {0};
	copy_str(env, n, sizeof n, name);
	pthread_mutex_lock(&mu);
	if ((d = session(env, thiz, &o))) {
		r = rec_find(d, n);
		put32(res, id);
		put32(res + 4, ++plays);
		put32(res + 8, r ? 0 : -1);
		put32(res + 12, r ? (r->end - r->start) / 1000 : 0);
		post_locked(env, o, 221, 0, 0, res, sizeof res, 0);
	}
	pthread_mutex_unlock(&mu);
	return d ? 0 : -1;
}

CD(RequestRecPlayCtrl)(JNIEnv *env, jobject thiz, jint id, jint cmd, jobject p, jint mark)
{
	return 0;
}

CD(Get3GStatus)(JNIEnv *env, jobject thiz)
{
	static const unsigned char none[140];	/* no modem */
	return post(env, thiz, CAM, 231, 0, 0, none, sizeof none);
}

/* Video settings are the 12 bytes VideoSettings.Package writes. */
CD(GetVideoSettings)(JNIEnv *env, jobject thiz, jbyteArray data)
{
	return get_cfg(env, thiz, 207, NULL);
}

JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CmaeraDriver_1SetVideoSettings(JNIEnv *env,
		jobject thiz, jbyteArray data)
{
	unsigned char *v = calloc(1, 12);
	int n = data ? (*env)->GetArrayLength(env, data) : 0;
	if (n)
		(*env)->GetByteArrayRegion(env, data, 0, n < 12 ? n : 12, (jbyte *) v);
	return store(env, thiz, 207, 207, v, 12);
}

CD(SetVideoBitRate)(JNIEnv *env, jobject thiz, jint kbps)
{
	struct obj *o;
	struct dev *d = NULL;
	pthread_mutex_lock(&mu);
	if ((o = get(env, thiz, CAM)) && (d = device(o->key))) {
		if (!d->cfg[7]) {
			d->cfg[7] = malloc(12);
			memcpy(d->cfg[7], video_defaults, 12);
			d->len[7] = 12;
		}
		d->cfg[7][10] = kbps;
		d->cfg[7][11] = kbps >> 8;
	}
	pthread_mutex_unlock(&mu);
	return d ? 0 : -1;
}

CD(GetMediaStreamBitRate)(JNIEnv *env, jobject thiz)
{
	struct obj *o;
	int r = 0;
	pthread_mutex_lock(&mu);
	if ((o = get(env, thiz, CAM)))
		r = setting(o, 5);
	pthread_mutex_unlock(&mu);
	return r;
}

CD(GetWIFIConfigure)(JNIEnv *env, jobject thiz) { return get_cfg(env, thiz, 226, wifi); }
CD(SetWIFIConfigure)(JNIEnv *env, jobject thiz, jobject c) { return set_cfg(env, thiz, 226, wifi, c); }
CD(GetEthConfigure)(JNIEnv *env, jobject thiz) { return get_cfg(env, thiz, 224, eth); }
CD(SetEthConfigure)(JNIEnv *env, jobject thiz, jobject c) { return set_cfg(env, thiz, 224, eth, c); }
CD(GetAlarmConfigure)(JNIEnv *env, jobject thiz) { return get_cfg(env, thiz, 227, alarm); }
CD(SetAlarmConfigure)(JNIEnv *env, jobject thiz, jobject c) { return set_cfg(env, thiz, 227, alarm, c); }
CD(GetAdminPassConfigure)(JNIEnv *env, jobject thiz) { return get_cfg(env, thiz, 229, adminpass); }
CD(SetAdminPassConfigure)(JNIEnv *env, jobject thiz, jobject c) { return set_cfg(env, thiz, 229, adminpass, c); }
CD(Get3GConfigure)(JNIEnv *env, jobject thiz) { return get_cfg(env, thiz, 228, g3); }
CD(Set3GConfigure)(JNIEnv *env, jobject thiz, jobject c) { return set_cfg(env, thiz, 228, g3, c); }
CD(GetRecordConfigure)(JNIEnv *env, jobject thiz) { return get_cfg(env, thiz, 233, record); }
CD(SetRecordConfigure)(JNIEnv *env, jobject thiz, jobject c) { return set_cfg(env, thiz, 233, record, c); }
CD(GetServiceConfigure)(JNIEnv *env, jobject thiz) { return get_cfg(env, thiz, 225, service); }
CD(SetServiceConfigure)(JNIEnv *env, jobject thiz, jobject c) { return set_cfg(env, thiz, 225, service, c); }
CD(GetPTZConfigure)(JNIEnv *env, jobject thiz) { return get_cfg(env, thiz, 232, ptz); }

/* CameraDriver turns config results with message code 44 into 234 (PTZ ack), 60 into 236. */
CD(SetPTZConfigure)(JNIEnv *env, jobject thiz, jobject c)
{
	struct buf b = {0};
	pack(env, &b, c, ptz);
	if ((*env)->ExceptionCheck(env)) {
		free(b.p);
		return -1;
	}
	return store(env, thiz, 232, 44, b.p, b.len);
}

#define PRESET(name) JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_CameraDriver_native_1CameraDirver_1##name(JNIEnv *env, \
		jobject thiz, jint index) { return store(env, thiz, 232, 44, NULL, 0); }
PRESET(SetCurrentPosAsPresetPoint)
PRESET(TurnToPresetPoint)
PRESET(DeletePresetPoint)

/* The AP list the camera reports is the one last set; a scan request answers with a config result. */
CD(UpdateAp)(JNIEnv *env, jobject thiz)
{
	return store(env, thiz, 226, 226, NULL, 0);
}

CD(GetServerPlatfromEntryDn)(JNIEnv *env, jobject thiz)
{
	return get_cfg(env, thiz, 235, NULL);
}

CD(SetServerPlatfromEntryDn)(JNIEnv *env, jobject thiz, jstring dn)
{
	struct buf b = {0};
	put_int(&b, 0, 4);
	put_str(env, &b, dn, 1024);
	return store(env, thiz, 235, 60, b.p, b.len);
}

/* ---- NVSConnection: the relay server; login always succeeds and it lists no cameras ---- */

#define NV(name) JNIEXPORT jint JNICALL Java_com_ValtaBex_Core_NVSConnection_native_1NVSConnection_1##name

NV(Create)(JNIEnv *env, jobject thiz, jobject ref)
{
	return create(env, thiz, ref, NVS);
}

NV(Release)(JNIEnv *env, jobject thiz)
{
	struct obj *o;
	pthread_mutex_lock(&mu);
	if ((o = get(env, thiz, NVS)))
		release(env, o);
	pthread_mutex_unlock(&mu);
	return 0;
}

NV(ConnectNVS)(JNIEnv *env, jobject thiz, jstring ip, jint port)
{
	struct obj *o;
	const char *c = ip ? (*env)->GetStringUTFChars(env, ip, NULL) : "";
	pthread_mutex_lock(&mu);
	if ((o = get(env, thiz, NVS))) {
		snprintf(o->ip, sizeof o->ip, "%s", c);
		o->port = port;
		o->connected = 1;
		post_locked(env, o, 100, 0, 0, NULL, 0, 100);
	}
	pthread_mutex_unlock(&mu);
	if (ip)
		(*env)->ReleaseStringUTFChars(env, ip, c);
	return o ? 0 : -1;
}

NV(DisConnect)(JNIEnv *env, jobject thiz)
{
	struct obj *o;
	pthread_mutex_lock(&mu);
	if ((o = get(env, thiz, NVS)))
		o->connected = o->logged_in = 0;
	pthread_mutex_unlock(&mu);
	return 0;
}

NV(Login)(JNIEnv *env, jobject thiz, jstring user, jstring pass, jstring group)
{
	struct obj *o;
	pthread_mutex_lock(&mu);
	if ((o = get(env, thiz, NVS))) {
		copy_str(env, o->user, sizeof o->user, user);
		copy_str(env, o->pass, sizeof o->pass, pass);
		copy_str(env, o->group, sizeof o->group, group);
		o->logged_in = 1;
		post_locked(env, o, 102, 0, 0, NULL, 0, 0);
	}
	pthread_mutex_unlock(&mu);
	return o ? 0 : -1;
}

NV(Logout)(JNIEnv *env, jobject thiz)
{
	struct obj *o;
	pthread_mutex_lock(&mu);
	if ((o = get(env, thiz, NVS)))
		o->logged_in = 0;
	pthread_mutex_unlock(&mu);
	return 0;
}

/* The session id is the connection's handle. */
NV(GetSessionID)(JNIEnv *env, jobject thiz)
{
	struct obj *o;
	int id = -1;
	pthread_mutex_lock(&mu);
	if ((o = get(env, thiz, NVS)) && o->logged_in)
		id = (int) (o - objs);
	pthread_mutex_unlock(&mu);
	return id;
}

static void set_str(JNIEnv *env, jobject u, jclass c, const char *name, const char *v)
{
	(*env)->SetObjectField(env, u, (*env)->GetFieldID(env, c, name, "Ljava/lang/String;"), (*env)->NewStringUTF(env, v));
}

JNIEXPORT jobject JNICALL Java_com_ValtaBex_Core_NVSConnection_native_1NVSConnection_1GetVIFsUserInfo(JNIEnv *env,
		jobject thiz)
{
	struct obj *o, copy;
	jclass c;
	jobject u;
	pthread_mutex_lock(&mu);
	o = get(env, thiz, NVS);
	if (o)
		copy = *o;
	pthread_mutex_unlock(&mu);
	if (!o || !copy.logged_in)
		return NULL;
	c = (*env)->FindClass(env, "com/ValtaBex/Core/VIFsUserInfo");
	u = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
	set_str(env, u, c, "UserName", copy.user);
	set_str(env, u, c, "Userid", copy.user);
	set_str(env, u, c, "Password", copy.pass);
	set_str(env, u, c, "GroupName", copy.group);
	(*env)->SetIntField(env, u, (*env)->GetFieldID(env, c, "mSessionId", "I"), (int) (o - objs));
	return u;
}

JNIEXPORT void JNICALL Java_com_ValtaBex_Core_NVSConnection_native_1NVSConnection_1UpdateNVTList(JNIEnv *env,
		jobject thiz)
{
	static const unsigned char none[4];	/* count 0 */
	post(env, thiz, NVS, 104, 0, 0, none, sizeof none);
}

NV(ConnectNVT)(JNIEnv *env, jobject thiz, jint id, jint stamp)
{
	return post(env, thiz, NVS, 103, 0, id, NULL, 0);
}

/* errcode 0, a zero ticket and the NVS address this connection uses. */
NV(RequestRelayKey)(JNIEnv *env, jobject thiz, jobject nvt)
{
	unsigned char key[4 + 48 + 4 + 2] = {0};
	struct obj *o;
	int r = -1;
	pthread_mutex_lock(&mu);
	if ((o = get(env, thiz, NVS))) {
		struct in_addr a;
		if (inet_pton(AF_INET, o->ip, &a) == 1)
			memcpy(key + 52, &a, 4);
		key[56] = o->port;
		key[57] = o->port >> 8;
		post_locked(env, o, 115, 0, 0, key, sizeof key, 0);
		r = 0;
	}
	pthread_mutex_unlock(&mu);
	return r;
}

NV(GetAllUser)(JNIEnv *env, jobject thiz)
{
	return post(env, thiz, NVS, 113, 0, 0, "", 0);
}

NV(AddGroupUser)(JNIEnv *env, jobject thiz, jobject u)
{
	return post(env, thiz, NVS, 110, 0, 0, NULL, 0);
}

NV(DelGroupUser)(JNIEnv *env, jobject thiz, jstring id, jstring group)
{
	return post(env, thiz, NVS, 111, 0, 0, NULL, 0);
}

NV(UpdateGroupUser)(JNIEnv *env, jobject thiz, jobject u)
{
	return post(env, thiz, NVS, 112, 0, 0, NULL, 0);
}

NV(GetUserListData)(JNIEnv *env, jobject thiz, jbyteArray data)
{
	return 0;
}
