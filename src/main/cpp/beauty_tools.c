/*
 * 美颜工具 native 实现: com.selvedex.nativeclass.BeautyTools (library "cocos2dcpp").
 * Every function works in place on packed ARGB ints (Bitmap.getPixels order, stride = width)
 * and returns 1 (NATIVE_TRUE) on success, 0 (NATIVE_FALSE) on bad arguments or no memory.
 * Alpha is kept as it is.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define NATIVE_TRUE 1
#define NATIVE_FALSE 0
#define TYPE_FACE_THIN 3
#define TYPE_SCALE_EYE 4

#define CH(p, s) (((p) >> (s)) & 0xff)
#define LUM(p) ((CH(p, 16) * 77 + CH(p, 8) * 150 + CH(p, 0) * 29) >> 8)

static inline int clampi(int v, int lo, int hi) { return v < lo ? lo : (v > hi ? hi : v); }
static inline int to8(float v) { return v <= 0.f ? 0 : (v >= 255.f ? 255 : (int) (v + 0.5f)); }
static inline jint pack(int a, int r, int g, int b) {
	return (jint) (((unsigned) a << 24) | ((unsigned) r << 16) | ((unsigned) g << 8) | (unsigned) b);
}

/* 取出像素数组; 尺寸不对时返回 NULL */
static jint *lock(JNIEnv *env, jintArray arr, int w, int h) {
	if (arr == NULL || w <= 0 || h <= 0 || (jlong) (*env)->GetArrayLength(env, arr) < (jlong) w * h)
		return NULL;
	return (*env)->GetIntArrayElements(env, arr, NULL);
}

static void unlock(JNIEnv *env, jintArray arr, jint *px, int keep) {
	(*env)->ReleaseIntArrayElements(env, arr, px, keep ? 0 : JNI_ABORT);
}

/*
 * Mean over the (2r+1)^2 window clipped to the image, O(1) per pixel (separable running sums).
 * out may equal in; tmp holds w*h floats, col w doubles.
 */
static void box(const float *in, float *out, float *tmp, double *col, int w, int h, int r) {
	int x, y;
	for (y = 0; y < h; y++) {
		const float *s = in + (size_t) y * w;
		float *d = tmp + (size_t) y * w;
		double sum = 0;
		for (x = 0; x <= r && x < w; x++) sum += s[x];
		for (x = 0; x < w; x++) {
			int lo = x - r < 0 ? 0 : x - r, hi = x + r >= w ? w - 1 : x + r;
			d[x] = (float) (sum / (hi - lo + 1));
			if (x + r + 1 < w) sum += s[x + r + 1];
			if (x - r >= 0) sum -= s[x - r];
		}
	}
	memset(col, 0, sizeof(double) * w);
	for (y = 0; y <= r && y < h; y++)
		for (x = 0; x < w; x++) col[x] += tmp[(size_t) y * w + x];
	for (y = 0; y < h; y++) {
		int lo = y - r < 0 ? 0 : y - r, hi = y + r >= h ? h - 1 : y + r;
		double inv = 1.0 / (hi - lo + 1);
		float *d = out + (size_t) y * w;
		for (x = 0; x < w; x++) d[x] = (float) (col[x] * inv);
		if (y + r + 1 < h) {
			const float *a = tmp + (size_t) (y + r + 1) * w;
			for (x = 0; x < w; x++) col[x] += a[x];
		}
		if (y - r >= 0) {
			const float *a = tmp + (size_t) (y - r) * w;
			for (x = 0; x < w; x++) col[x] -= a[x];
		}
	}
}

/* 美白: 对数曲线提亮, level 0..300 (界面默认 90) */
JNIEXPORT jint JNICALL Java_com_selvedex_nativeclass_BeautyTools_skinWhite(JNIEnv *env, jclass cls,
		jintArray data, jint w, jint h, jfloat level) {
	jint *px = lock(env, data, w, h);
	int lut[256], i;
	size_t n = (size_t) w * h, k;
	double beta;
	if (px == NULL) return NATIVE_FALSE;
	if (level <= 0) { unlock(env, data, px, 0); return NATIVE_TRUE; }
	beta = 1.0 + level / 30.0;
	for (i = 0; i < 256; i++)
		lut[i] = to8((float) (255.0 * log(i / 255.0 * (beta - 1.0) + 1.0) / log(beta)));
	for (k = 0; k < n; k++) {
		jint p = px[k];
		px[k] = pack(CH(p, 24), lut[CH(p, 16)], lut[CH(p, 8)], lut[CH(p, 0)]);
	}
	unlock(env, data, px, 1);
	return NATIVE_TRUE;
}

/*
 * 磨皮: self-guided filter per channel (edge preserving, box filters only). level 0..40
 * (界面默认 10) sets both the window (scaled with the image size) and the edge threshold.
 */
JNIEXPORT jint JNICALL Java_com_selvedex_nativeclass_BeautyTools_skinBlur(JNIEnv *env, jclass cls,
		jintArray data, jint w, jint h, jfloat level) {
	jint *px = lock(env, data, w, h);
	size_t n = (size_t) w * h, k;
	float *m, *m2, *tmp, eps;
	double *col;
	int r, c;
	if (px == NULL) return NATIVE_FALSE;
	if (level <= 0) { unlock(env, data, px, 0); return NATIVE_TRUE; }
	if (level > 100) level = 100;
	r = (int) (level * (w < h ? w : h) / 1200.0f + 0.5f);
	if (r < 1) r = 1;
	eps = (level * 3.0f) * (level * 3.0f);
	m = malloc(n * sizeof(float));
	m2 = malloc(n * sizeof(float));
	tmp = malloc(n * sizeof(float));
	col = malloc((size_t) w * sizeof(double));
	if (!m || !m2 || !tmp || !col) {
		free(m); free(m2); free(tmp); free(col);
		unlock(env, data, px, 0);
		return NATIVE_FALSE;
	}
	for (c = 0; c < 3; c++) {
		int s = 16 - 8 * c;
		for (k = 0; k < n; k++) { float v = (float) CH(px[k], s); m[k] = v; m2[k] = v * v; }
		box(m, m, tmp, col, w, h, r);
		box(m2, m2, tmp, col, w, h, r);
		for (k = 0; k < n; k++) {
			float var = m2[k] - m[k] * m[k], a;
			if (var < 0) var = 0;
			a = var / (var + eps);
			m2[k] = a;
			m[k] = (1.0f - a) * m[k];
		}
		box(m2, m2, tmp, col, w, h, r);
		box(m, m, tmp, col, w, h, r);
		for (k = 0; k < n; k++) {
			int q = to8(m2[k] * CH(px[k], s) + m[k]);
			px[k] = (jint) (((unsigned) px[k] & ~(0xffu << s)) | ((unsigned) q << s));
		}
	}
	free(m); free(m2); free(tmp); free(col);
	unlock(env, data, px, 1);
	return NATIVE_TRUE;
}

/* 去阴影: regions darker than the image average (by a large-window local mean) are lifted. */
JNIEXPORT jint JNICALL Java_com_selvedex_nativeclass_BeautyTools_antiShadow(JNIEnv *env, jclass cls,
		jintArray data, jint w, jint h) {
	jint *px = lock(env, data, w, h);
	size_t n = (size_t) w * h, k;
	float *L, *tmp;
	double *col, mean = 0;
	int r;
	if (px == NULL) return NATIVE_FALSE;
	L = malloc(n * sizeof(float));
	tmp = malloc(n * sizeof(float));
	col = malloc((size_t) w * sizeof(double));
	if (!L || !tmp || !col) {
		free(L); free(tmp); free(col);
		unlock(env, data, px, 0);
		return NATIVE_FALSE;
	}
	for (k = 0; k < n; k++) { L[k] = (float) LUM(px[k]); mean += L[k]; }
	mean /= (double) n;
	r = (w > h ? w : h) / 20 + 1;
	box(L, L, tmp, col, w, h, r);
	for (k = 0; k < n; k++) {
		float l = L[k] < 16.f ? 16.f : L[k], g;
		jint p = px[k];
		if (l >= mean) continue;
		g = sqrtf((float) mean / l);
		if (g > 2.f) g = 2.f;
		px[k] = pack(CH(p, 24), to8(CH(p, 16) * g), to8(CH(p, 8) * g), to8(CH(p, 0) * g));
	}
	free(L); free(tmp); free(col);
	unlock(env, data, px, 1);
	return NATIVE_TRUE;
}

/* 3x3 mean around (x,y), clamped to the image */
static void sample3(const jint *src, int w, int h, float fx, float fy, float out[3]) {
	int cx = clampi((int) floorf(fx + 0.5f), 0, w - 1), cy = clampi((int) floorf(fy + 0.5f), 0, h - 1);
	int i, j, cnt = 0;
	out[0] = out[1] = out[2] = 0;
	for (j = cy - 1; j <= cy + 1; j++)
		for (i = cx - 1; i <= cx + 1; i++) {
			jint p;
			if (i < 0 || j < 0 || i >= w || j >= h) continue;
			p = src[(size_t) j * w + i];
			out[0] += CH(p, 16); out[1] += CH(p, 8); out[2] += CH(p, 0);
			cnt++;
		}
	out[0] /= cnt; out[1] /= cnt; out[2] /= cnt;
}

/*
 * 祛痘: the disc around (x,y) of radius r (image pixels) is refilled by interpolating the ring
 * just outside it along the row and the column through each pixel, softened at the rim.
 * Differences from the fill below level (luminance steps) are only partly replaced, so the skin
 * grain survives while a spot is taken out fully.
 */
JNIEXPORT jint JNICALL Java_com_selvedex_nativeclass_BeautyTools_removeAcne(JNIEnv *env, jclass cls,
		jintArray data, jint w, jint h, jfloat x, jfloat y, jfloat r, jint level) {
	jint *px = lock(env, data, w, h), *src;
	float R = (r < 1 ? 1 : r) * 1.25f + 1.f;
	int x0, x1, y0, y1, i, j;
	size_t sz;
	if (px == NULL) return NATIVE_FALSE;
	x0 = clampi((int) floorf(x - R), 0, w - 1); x1 = clampi((int) ceilf(x + R), 0, w - 1);
	y0 = clampi((int) floorf(y - R), 0, h - 1); y1 = clampi((int) ceilf(y + R), 0, h - 1);
	if (x + R < 0 || y + R < 0 || x - R > w - 1 || y - R > h - 1) {
		unlock(env, data, px, 0);
		return NATIVE_TRUE;   /* 点在图外: 无事可做 */
	}
	sz = (size_t) w * h;
	src = malloc(sz * sizeof(jint));
	if (src == NULL) { unlock(env, data, px, 0); return NATIVE_FALSE; }
	memcpy(src, px, sz * sizeof(jint));
	for (j = y0; j <= y1; j++) {
		float dy = j - y, half = R * R - dy * dy;
		if (half <= 0) continue;
		half = sqrtf(half);
		for (i = x0; i <= x1; i++) {
			float dx = i - x, d2 = dx * dx + dy * dy, hv, t, e, fill[3], a[3], b[3], hc[3], vc[3];
			float wh, wv, diff, k;
			jint p;
			int c, o[3];
			if (d2 >= R * R) continue;
			hv = sqrtf(R * R - dx * dx);
			/* 行方向 */
			sample3(src, w, h, x - half, (float) j, a);
			sample3(src, w, h, x + half, (float) j, b);
			t = (i - (x - half)) / (2 * half);
			for (c = 0; c < 3; c++) hc[c] = a[c] + (b[c] - a[c]) * t;
			/* 列方向 */
			sample3(src, w, h, (float) i, y - hv, a);
			sample3(src, w, h, (float) i, y + hv, b);
			t = (j - (y - hv)) / (2 * hv);
			for (c = 0; c < 3; c++) vc[c] = a[c] + (b[c] - a[c]) * t;
			wh = 1.f / (half + 0.5f); wv = 1.f / (hv + 0.5f);
			for (c = 0; c < 3; c++) fill[c] = (hc[c] * wh + vc[c] * wv) / (wh + wv);
			/* 边缘羽化: 内 70% 全部替换, 外圈渐弱 */
			t = sqrtf(d2) / R;
			e = t < 0.7f ? 1.f : (1.f - t) / 0.3f;
			e = e * e * (3 - 2 * e);
			p = src[(size_t) j * w + i];
			o[0] = CH(p, 16); o[1] = CH(p, 8); o[2] = CH(p, 0);
			diff = fabsf((o[0] * 77 + o[1] * 150 + o[2] * 29) / 256.f
					- (fill[0] * 77 + fill[1] * 150 + fill[2] * 29) / 256.f);
			k = (level <= 0 || diff >= level) ? e : e * (0.5f + 0.5f * diff / level);
			px[(size_t) j * w + i] = pack(CH(p, 24), to8(o[0] + (fill[0] - o[0]) * k),
					to8(o[1] + (fill[1] - o[1]) * k), to8(o[2] + (fill[2] - o[2]) * k));
		}
	}
	free(src);
	unlock(env, data, px, 1);
	return NATIVE_TRUE;
}

/* bilinear sample of all four channels, coordinates clamped to the image */
static jint bilinear(const jint *src, int w, int h, float fx, float fy) {
	int x0, y0, x1, y1, s;
	float ax, ay;
	unsigned out = 0;
	if (fx < 0) fx = 0;
	if (fy < 0) fy = 0;
	if (fx > w - 1) fx = (float) (w - 1);
	if (fy > h - 1) fy = (float) (h - 1);
	x0 = (int) fx; y0 = (int) fy;
	x1 = x0 + 1 < w ? x0 + 1 : x0; y1 = y0 + 1 < h ? y0 + 1 : y0;
	ax = fx - x0; ay = fy - y0;
	for (s = 0; s < 32; s += 8) {
		float t = CH(src[(size_t) y0 * w + x0], s) * (1 - ax) + CH(src[(size_t) y0 * w + x1], s) * ax;
		float b = CH(src[(size_t) y1 * w + x0], s) * (1 - ax) + CH(src[(size_t) y1 * w + x1], s) * ax;
		out |= (unsigned) to8(t * (1 - ay) + b * ay) << s;
	}
	return (jint) out;
}

/*
 * 局部变形, radius re in image pixels.
 * TYPE_FACE_THIN (瘦脸): the content under the start point is pushed toward the end point (drag
 * limited to re), falling off to nothing at the rim (inverse mapping
 * u = x - ((re²-d²)/(re²-d²+|m|²))² m). depth is not used for this type.
 * TYPE_SCALE_EYE (大眼): the disc around the start point is magnified; depth (e.g. 0.1..0.3,
 * clamped to [-1,1]) is the strength: the source point is c + (1 - depth (d/re - 1)²)(x - c).
 */
JNIEXPORT jint JNICALL Java_com_selvedex_nativeclass_BeautyTools_warp(JNIEnv *env, jclass cls,
		jintArray data, jint w, jint h, jint type, jfloat sx, jfloat sy, jfloat ex, jfloat ey,
		jfloat depth, jfloat re) {
	jint *px, *src;
	float mx = ex - sx, my = ey - sy, m2, R2;
	int x0, x1, y0, y1, i, j;
	if (type != TYPE_FACE_THIN && type != TYPE_SCALE_EYE) return NATIVE_FALSE;
	px = lock(env, data, w, h);
	if (px == NULL) return NATIVE_FALSE;
	if (re < 0) re = -re;
	if (re < 1 || sx + re < 0 || sy + re < 0 || sx - re > w - 1 || sy - re > h - 1) {
		unlock(env, data, px, 0);
		return NATIVE_TRUE;   /* 无影响区域 */
	}
	if (depth > 1) depth = 1;
	if (depth < -1) depth = -1;
	m2 = mx * mx + my * my;
	if (m2 > re * re) { float k = re / sqrtf(m2); mx *= k; my *= k; m2 = re * re; }
	R2 = re * re;
	src = malloc((size_t) w * h * sizeof(jint));
	if (src == NULL) { unlock(env, data, px, 0); return NATIVE_FALSE; }
	memcpy(src, px, (size_t) w * h * sizeof(jint));
	x0 = clampi((int) floorf(sx - re), 0, w - 1); x1 = clampi((int) ceilf(sx + re), 0, w - 1);
	y0 = clampi((int) floorf(sy - re), 0, h - 1); y1 = clampi((int) ceilf(sy + re), 0, h - 1);
	for (j = y0; j <= y1; j++)
		for (i = x0; i <= x1; i++) {
			float dx = i - sx, dy = j - sy, d2 = dx * dx + dy * dy, fx, fy;
			if (d2 >= R2) continue;
			if (type == TYPE_FACE_THIN) {
				float e = R2 - d2, k = e / (e + m2);
				k *= k;
				fx = i - k * mx; fy = j - k * my;
			} else {
				float t = sqrtf(d2 / R2) - 1.f, k = 1.f - depth * t * t;
				fx = sx + k * dx; fy = sy + k * dy;
			}
			px[(size_t) j * w + i] = bilinear(src, w, h, fx, fy);
		}
	free(src);
	unlock(env, data, px, 1);
	return NATIVE_TRUE;
}
