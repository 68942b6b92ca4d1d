/*
 * Stand-in for the cocos2d-x engine side of com.selvedex.nativeclass.CocosCourierImpl (the engine
 * bridge natives in libcocos2dcpp): nothing is rendered. It keeps what it is told (current model
 * paths, series tag, background, switches) in static memory and answers success. Like the engine,
 * it reports back through the Java activity's handleCocosMsg(String): "LOADED" after a model or a
 * series is shown, and "SCREEN:<path>" after a screenshot, which here is a solid-colour PNG of the
 * screen's size written to the activity's files dir (the engine's writable path). Messages are sent
 * from a short-lived native thread (as the engine does from its GL thread), so handleCocosMsg posts
 * them to the UI thread; the thread is joined before the call returns, so the message is already
 * queued then.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static JavaVM *g_vm;

/* 引擎记住的状态 */
static char g_head[1024], g_body[1024], g_hair[1024], g_glass[1024], g_anim[1024];
static char g_bg[1024];
static int g_seriesTag, g_seriesCount, g_poseCount, g_locNum, g_lightDir;
static int g_recording, g_rotating, g_shareArea, g_cameraControl, g_depthOfField;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	(void) reserved;
	g_vm = vm;
	return JNI_VERSION_1_6;
}

static void copyJString(JNIEnv *env, jstring s, char *buf, size_t len) {
	buf[0] = 0;
	if (s == NULL)
		return;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	if (c == NULL)
		return;
	snprintf(buf, len, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

/* 调用对象的无参 String 方法（如 getHeadPath），结果存入 buf */
static void callStringGetter(JNIEnv *env, jobject obj, const char *name, char *buf, size_t len) {
	buf[0] = 0;
	if (obj == NULL)
		return;
	jclass cls = (*env)->GetObjectClass(env, obj);
	jmethodID m = (*env)->GetMethodID(env, cls, name, "()Ljava/lang/String;");
	if (m == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	jstring s = (jstring) (*env)->CallObjectMethod(env, obj, m);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		return;
	}
	copyJString(env, s, buf, len);
	(*env)->DeleteLocalRef(env, s);
	(*env)->DeleteLocalRef(env, cls);
}

/* Cocos2dxActivity.getJavaActivity()，没有时返回 NULL */
static jobject getActivity(JNIEnv *env) {
	jclass cls = (*env)->FindClass(env, "org/cocos2dx/lib/Cocos2dxActivity");
	if (cls == NULL) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	jmethodID m = (*env)->GetStaticMethodID(env, cls, "getJavaActivity", "()Ljava/lang/Object;");
	jobject act = m ? (*env)->CallStaticObjectMethod(env, cls, m) : NULL;
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		act = NULL;
	}
	(*env)->DeleteLocalRef(env, cls);
	return act;
}

struct cocosMsg {
	jobject act;        /* 全局引用 */
	jmethodID handle;
	const char *msg;
};

static void *msgThread(void *arg) {
	struct cocosMsg *m = (struct cocosMsg *) arg;
	JNIEnv *env;
	if ((*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL) != JNI_OK)
		return NULL;
	jstring s = (*env)->NewStringUTF(env, m->msg);
	if (s != NULL)
		(*env)->CallVoidMethod(env, m->act, m->handle, s);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
	(*g_vm)->DetachCurrentThread(g_vm);
	return NULL;
}

/*
 * 从引擎线程把消息发给 Java 的 handleCocosMsg，返回前等线程结束。活动在调用线程上取得
 * （那里的类加载器才是应用的），线程里只用全局引用和方法 id。
 */
static void sendCocosMsg(JNIEnv *env, const char *msg) {
	pthread_t t;
	struct cocosMsg m;
	if (g_vm == NULL)
		return;
	jobject act = getActivity(env);
	if (act == NULL)
		return;
	jclass cls = (*env)->GetObjectClass(env, act);
	m.handle = (*env)->GetMethodID(env, cls, "handleCocosMsg", "(Ljava/lang/String;)V");
	if (m.handle == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	m.act = (*env)->NewGlobalRef(env, act);
	m.msg = msg;
	if (pthread_create(&t, NULL, msgThread, &m) == 0)
		pthread_join(t, NULL);
	(*env)->DeleteGlobalRef(env, m.act);
	(*env)->DeleteLocalRef(env, cls);
	(*env)->DeleteLocalRef(env, act);
}

/* ---- 截图：纯色 PNG（zlib 不压缩块） ---- */

static uint32_t crcTable[256];

static uint32_t crc32Update(uint32_t c, const unsigned char *p, size_t n) {
	if (crcTable[1] == 0) {
		for (uint32_t i = 0; i < 256; i++) {
			uint32_t v = i;
			for (int k = 0; k < 8; k++)
				v = (v & 1) ? 0xEDB88320u ^ (v >> 1) : v >> 1;
			crcTable[i] = v;
		}
	}
	for (size_t i = 0; i < n; i++)
		c = crcTable[(c ^ p[i]) & 0xFF] ^ (c >> 8);
	return c;
}

static void put32(unsigned char *p, uint32_t v) {
	p[0] = v >> 24;
	p[1] = v >> 16;
	p[2] = v >> 8;
	p[3] = v;
}

static int writeChunk(FILE *f, const char *type, const unsigned char *data, uint32_t len) {
	unsigned char b[4];
	put32(b, len);
	fwrite(b, 1, 4, f);
	fwrite(type, 1, 4, f);
	if (len)
		fwrite(data, 1, len, f);
	uint32_t c = crc32Update(0xFFFFFFFFu, (const unsigned char *) type, 4);
	c = crc32Update(c, data, len) ^ 0xFFFFFFFFu;
	put32(b, c);
	return fwrite(b, 1, 4, f) == 4;
}

static int writeSolidPng(const char *path, int w, int h, unsigned char r, unsigned char g,
		unsigned char b) {
	size_t row = (size_t) w * 3 + 1;
	size_t raw = row * h;
	size_t blocks = (raw + 65534) / 65535;
	size_t zlen = 2 + raw + blocks * 5 + 4;
	unsigned char *img = malloc(raw), *z = malloc(zlen);
	if (img == NULL || z == NULL) {
		free(img);
		free(z);
		return 0;
	}
	for (int y = 0; y < h; y++) {
		unsigned char *p = img + row * y;
		*p++ = 0; /* 过滤类型 None */
		for (int x = 0; x < w; x++) {
			*p++ = r;
			*p++ = g;
			*p++ = b;
		}
	}
	/* zlib：头、stored 块、adler32 */
	size_t o = 0;
	z[o++] = 0x78;
	z[o++] = 0x01;
	uint32_t a = 1, s2 = 0;
	for (size_t i = 0; i < raw; i++) {
		a = (a + img[i]) % 65521;
		s2 = (s2 + a) % 65521;
	}
	for (size_t off = 0; off < raw || off == 0; ) {
		size_t n = raw - off > 65535 ? 65535 : raw - off;
		z[o++] = (off + n == raw) ? 1 : 0;
		z[o++] = n & 0xFF;
		z[o++] = n >> 8;
		z[o++] = ~n & 0xFF;
		z[o++] = (~n >> 8) & 0xFF;
		memcpy(z + o, img + off, n);
		o += n;
		off += n;
		if (off == raw)
			break;
	}
	put32(z + o, (s2 << 16) | a);
	o += 4;

	FILE *f = fopen(path, "wb");
	int ok = 0;
	if (f != NULL) {
		static const unsigned char sig[8] = { 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' };
		unsigned char ihdr[13];
		put32(ihdr, w);
		put32(ihdr + 4, h);
		ihdr[8] = 8;  /* 位深 */
		ihdr[9] = 2;  /* RGB */
		ihdr[10] = 0;
		ihdr[11] = 0;
		ihdr[12] = 0;
		fwrite(sig, 1, 8, f);
		ok = writeChunk(f, "IHDR", ihdr, 13) && writeChunk(f, "IDAT", z, (uint32_t) o)
				&& writeChunk(f, "IEND", NULL, 0);
		ok = (fclose(f) == 0) && ok;
	}
	free(img);
	free(z);
	return ok;
}

/* 活动的 files 目录（引擎的可写路径）和屏幕尺寸 */
static void activityInfo(JNIEnv *env, char *dir, size_t len, int *w, int *h) {
	dir[0] = 0;
	jobject act = getActivity(env);
	if (act == NULL)
		return;
	jclass ctx = (*env)->FindClass(env, "android/content/Context");
	jmethodID getFilesDir = (*env)->GetMethodID(env, ctx, "getFilesDir", "()Ljava/io/File;");
	jobject file = (*env)->CallObjectMethod(env, act, getFilesDir);
	if (!(*env)->ExceptionCheck(env) && file != NULL) {
		jclass fc = (*env)->GetObjectClass(env, file);
		jmethodID abs = (*env)->GetMethodID(env, fc, "getAbsolutePath", "()Ljava/lang/String;");
		jstring s = (jstring) (*env)->CallObjectMethod(env, file, abs);
		if (!(*env)->ExceptionCheck(env))
			copyJString(env, s, dir, len);
	}
	(*env)->ExceptionClear(env);
	jmethodID getRes = (*env)->GetMethodID(env, ctx, "getResources",
			"()Landroid/content/res/Resources;");
	jobject res = (*env)->CallObjectMethod(env, act, getRes);
	if (!(*env)->ExceptionCheck(env) && res != NULL) {
		jclass rc = (*env)->GetObjectClass(env, res);
		jmethodID getDm = (*env)->GetMethodID(env, rc, "getDisplayMetrics",
				"()Landroid/util/DisplayMetrics;");
		jobject dm = (*env)->CallObjectMethod(env, res, getDm);
		if (!(*env)->ExceptionCheck(env) && dm != NULL) {
			jclass dc = (*env)->GetObjectClass(env, dm);
			int dw = (*env)->GetIntField(env, dm, (*env)->GetFieldID(env, dc, "widthPixels", "I"));
			int dh = (*env)->GetIntField(env, dm, (*env)->GetFieldID(env, dc, "heightPixels", "I"));
			if (!(*env)->ExceptionCheck(env) && dw > 0 && dh > 0 && dw <= 8192 && dh <= 8192) {
				*w = dw;
				*h = dh;
			}
		}
	}
	(*env)->ExceptionClear(env);
}

/* ---- natives ---- */

JNIEXPORT jboolean JNICALL Java_com_selvedex_nativeclass_CocosCourierImpl_nativeRecording(
		JNIEnv *env, jobject thiz, jboolean isRecord) {
	g_recording = isRecord;
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_selvedex_nativeclass_CocosCourierImpl_nativeSetAutoLocNum(
		JNIEnv *env, jobject thiz, jint locNum) {
	g_locNum = locNum;
}

JNIEXPORT jboolean JNICALL Java_com_selvedex_nativeclass_CocosCourierImpl_nativeAccessShareArea(
		JNIEnv *env, jobject thiz, jboolean isAccess) {
	g_shareArea = isAccess;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_selvedex_nativeclass_CocosCourierImpl_nativeOperatePoseInfo(
		JNIEnv *env, jobject thiz, jobject poseInfo) {
	g_poseCount = 0;
	if (poseInfo != NULL) {
		jclass cls = (*env)->GetObjectClass(env, poseInfo);
		g_poseCount = (*env)->CallIntMethod(env, poseInfo,
				(*env)->GetMethodID(env, cls, "size", "()I"));
	}
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_selvedex_nativeclass_CocosCourierImpl_nativeSwitchRotating(
		JNIEnv *env, jobject thiz, jboolean isRotate) {
	g_rotating = isRotate;
}

JNIEXPORT jboolean JNICALL Java_com_selvedex_nativeclass_CocosCourierImpl_nativeShowModle(
		JNIEnv *env, jobject thiz, jobject model, jobject anim) {
	if (model == NULL)
		return JNI_FALSE;
	callStringGetter(env, model, "getHeadPath", g_head, sizeof g_head);
	callStringGetter(env, model, "getBodyPath", g_body, sizeof g_body);
	callStringGetter(env, model, "getHairPath", g_hair, sizeof g_hair);
	callStringGetter(env, model, "getGlassPath", g_glass, sizeof g_glass);
	callStringGetter(env, anim, "getAnim_path", g_anim, sizeof g_anim);
	g_seriesCount = 0;
	sendCocosMsg(env, "LOADED");
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_selvedex_nativeclass_CocosCourierImpl_nativeShowSeriesModle(
		JNIEnv *env, jobject thiz, jobject models, jint tag) {
	g_seriesTag = tag;
	g_seriesCount = 0;
	if (models != NULL) {
		jclass cls = (*env)->GetObjectClass(env, models);
		g_seriesCount = (*env)->CallIntMethod(env, models,
				(*env)->GetMethodID(env, cls, "size", "()I"));
	}
	sendCocosMsg(env, "LOADED");
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_selvedex_nativeclass_CocosCourierImpl_nativeScreenShot(
		JNIEnv *env, jobject thiz, jstring picName) {
	char name[1024], dir[1024], path[2100];
	int w = 320, h = 480;
	copyJString(env, picName, name, sizeof name);
	if (name[0] == 0)
		return;
	activityInfo(env, dir, sizeof dir, &w, &h);
	if (name[0] == '/' || dir[0] == 0)
		snprintf(path, sizeof path, "%s", name);
	else
		snprintf(path, sizeof path, "%s/%s", dir, name);
	if (!writeSolidPng(path, w, h, 0x80, 0x90, 0xA0))
		return;
	char msg[2200];
	snprintf(msg, sizeof msg, "SCREEN:%s", path);
	sendCocosMsg(env, msg);
}

JNIEXPORT jboolean JNICALL Java_com_selvedex_nativeclass_CocosCourierImpl_nativeSwitchBg(
		JNIEnv *env, jobject thiz, jstring url) {
	copyJString(env, url, g_bg, sizeof g_bg);
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_selvedex_nativeclass_CocosCourierImpl_nativeTestLightDireciton(
		JNIEnv *env, jobject thiz, jint direciton) {
	g_lightDir = direciton;
}

JNIEXPORT void JNICALL Java_com_selvedex_nativeclass_CocosCourierImpl_nativeOperateCameraControl(
		JNIEnv *env, jobject thiz, jboolean isOpenControl) {
	g_cameraControl = isOpenControl;
}

JNIEXPORT void JNICALL Java_com_selvedex_nativeclass_CocosCourierImpl_nativeOperateDepOfForce(
		JNIEnv *env, jobject thiz, jboolean isDisplay) {
	g_depthOfField = isDisplay;
}
