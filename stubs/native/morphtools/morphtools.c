/*
 * Stand-in for libmorphtools, the natives of com.weldaria.dollprint.util.NativeMorphTools that
 * morph the head's .tri meshes for expressions: morph() copies the input mesh to the output
 * unchanged (no morphing), triExport() writes the listed meshes into one .obj, one object per
 * mesh with the matching texture name as its material. Both return 0 on success, non-zero on
 * failure, as FaceChangeTask checks.
 * The .tri read here is the plain text mesh of the app's own files (assets 3DPrintApp/standard/mouth)
 * and of the heads the backend stand-in serves: "v x y z" vertex lines, "f a b c" face lines
 * (1-based, to vertices listed before), '#' comments and blank lines.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static int copyFile(const char *in, const char *out) {
	FILE *fi = fopen(in, "rb");
	if (fi == NULL)
		return -1;
	FILE *fo = fopen(out, "wb");
	if (fo == NULL) {
		fclose(fi);
		return -2;
	}
	char buf[8192];
	size_t n;
	int ret = 0;
	while ((n = fread(buf, 1, sizeof buf, fi)) > 0) {
		if (fwrite(buf, 1, n, fo) != n) {
			ret = -3;
			break;
		}
	}
	if (ferror(fi))
		ret = -3;
	fclose(fi);
	if (fclose(fo) != 0)
		ret = -3;
	return ret;
}

JNIEXPORT jint JNICALL Java_com_weldaria_dollprint_util_NativeMorphTools_morph(JNIEnv *env,
		jclass cls, jstring input, jstring output, jintArray dimensions, jintArray scales,
		jfloatArray t) {
	if (input == NULL || output == NULL)
		return -1;
	const char *in = (*env)->GetStringUTFChars(env, input, NULL);
	const char *out = (*env)->GetStringUTFChars(env, output, NULL);
	int ret = (in && out) ? copyFile(in, out) : -1;
	if (in)
		(*env)->ReleaseStringUTFChars(env, input, in);
	if (out)
		(*env)->ReleaseStringUTFChars(env, output, out);
	return ret;
}

/* 读一个 .tri（v/f 行），顶点/面写进 obj（面索引加上 base） */
static int exportTri(FILE *obj, const char *path, const char *material, long *base) {
	FILE *f = fopen(path, "r");
	if (f == NULL)
		return -1;
	const char *name = strrchr(path, '/');
	name = name ? name + 1 : path;
	fprintf(obj, "o %s\nusemtl %s\n", name, material);
	char line[512];
	long nv = 0, nf = 0;
	int ret = 0;
	while (ret == 0 && fgets(line, sizeof line, f) != NULL) {
		char *p = line + strspn(line, " \t\r\n");
		double x, y, z;
		long a, b, c;
		if (*p == '#' || *p == 0)
			continue;
		if (sscanf(p, "v %lf %lf %lf", &x, &y, &z) == 3) {
			fprintf(obj, "v %g %g %g\n", x, y, z);
			nv++;
		} else if (sscanf(p, "f %ld %ld %ld", &a, &b, &c) == 3 && a >= 1 && b >= 1 && c >= 1
				&& a <= nv && b <= nv && c <= nv) {
			fprintf(obj, "f %ld %ld %ld\n", *base + a, *base + b, *base + c);
			nf++;
		} else {
			ret = -2;
		}
	}
	fclose(f);
	if (ret == 0 && (nv == 0 || nf == 0))
		ret = -2;
	*base += nv;
	return ret;
}

JNIEXPORT jint JNICALL Java_com_weldaria_dollprint_util_NativeMorphTools_triExport(JNIEnv *env,
		jclass cls, jstring output, jobjectArray triangles, jobjectArray quads) {
	if (output == NULL || triangles == NULL)
		return -1;
	const char *out = (*env)->GetStringUTFChars(env, output, NULL);
	if (out == NULL)
		return -1;
	/* 先写临时文件，全部成功才替换目标 */
	size_t len = strlen(out);
	char *tmp = malloc(len + 5);
	if (tmp == NULL) {
		(*env)->ReleaseStringUTFChars(env, output, out);
		return -1;
	}
	snprintf(tmp, len + 5, "%s.tmp", out);
	FILE *obj = fopen(tmp, "w");
	int ret = obj ? 0 : -3;
	if (obj != NULL) {
		/* 材质库与输出同名（face.obj -> face.mtl） */
		const char *name = strrchr(out, '/');
		name = name ? name + 1 : out;
		const char *dot = strrchr(name, '.');
		int stem = dot ? (int) (dot - name) : (int) strlen(name);
		fprintf(obj, "# stand-in triExport\nmtllib %.*s.mtl\n", stem, name);
		jsize n = (*env)->GetArrayLength(env, triangles);
		jsize nt = quads ? (*env)->GetArrayLength(env, quads) : 0;
		long base = 0;
		for (jsize i = 0; i < n && ret == 0; i++) {
			jstring js = (jstring) (*env)->GetObjectArrayElement(env, triangles, i);
			jstring jm = i < nt ? (jstring) (*env)->GetObjectArrayElement(env, quads, i) : NULL;
			const char *tri = js ? (*env)->GetStringUTFChars(env, js, NULL) : NULL;
			const char *mtl = jm ? (*env)->GetStringUTFChars(env, jm, NULL) : NULL;
			ret = tri ? exportTri(obj, tri, mtl ? mtl : "default", &base) : -1;
			if (tri)
				(*env)->ReleaseStringUTFChars(env, js, tri);
			if (mtl)
				(*env)->ReleaseStringUTFChars(env, jm, mtl);
			if (js)
				(*env)->DeleteLocalRef(env, js);
			if (jm)
				(*env)->DeleteLocalRef(env, jm);
		}
		if (fclose(obj) != 0 && ret == 0)
			ret = -3;
		if (ret == 0 && rename(tmp, out) != 0)
			ret = -3;
		if (ret != 0)
			remove(tmp);
	}
	free(tmp);
	(*env)->ReleaseStringUTFChars(env, output, out);
	return ret;
}
