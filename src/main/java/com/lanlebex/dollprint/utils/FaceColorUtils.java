/*
 * Recolours a face image off the UI thread. The source is drawn through a ColorMatrixColorFilter
 * onto a new ARGB_8888 bitmap of the same size, the result is saved to dstPath, and the outcome is
 * posted to the caller's TaskHandler. The preset arrays are 20-value matrices whose rows give red,
 * green, blue and alpha, each as four weights plus an offset. A single static thread reference
 * keeps runs from overlapping.
 */
package com.lanlebex.dollprint.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.TextUtils;

import java.io.File;

/**
 * 肤色变换：用 4x5 颜色矩阵（android.graphics.ColorMatrix 的排列）给脸部贴图 face1.jpg 换色。
 * 第一次换色前把原贴图存为 faceOriginal.jpg，之后调用方都从原图换色，颜色不会叠加。
 */
public class FaceColorUtils {
	private static final String TAG = "FaceColorUtils";

	/** 偏黄 */
	public static final float[] face_Yellow = {
			1.10f, 0, 0, 0, 10,
			0, 1.05f, 0, 0, 5,
			0, 0, 0.80f, 0, 0,
			0, 0, 0, 1, 0 };
	/** 偏绿 */
	public static final float[] face_Green = {
			0.85f, 0, 0, 0, 0,
			0, 1.10f, 0, 0, 10,
			0, 0, 0.85f, 0, 0,
			0, 0, 0, 1, 0 };
	/** 暗绿 */
	public static final float[] face_Old_Green = {
			0.70f, 0, 0, 0, 0,
			0, 0.90f, 0, 0, 5,
			0, 0, 0.70f, 0, 0,
			0, 0, 0, 1, 0 };
	/** 偏红 */
	public static final float[] face_Red = {
			1.20f, 0, 0, 0, 15,
			0, 0.90f, 0, 0, 0,
			0, 0, 0.90f, 0, 0,
			0, 0, 0, 1, 0 };
	/** 灰（按亮度去色） */
	public static final float[] face_Gray = {
			0.299f, 0.587f, 0.114f, 0, 0,
			0.299f, 0.587f, 0.114f, 0, 0,
			0.299f, 0.587f, 0.114f, 0, 0,
			0, 0, 0, 1, 0 };

	private static Thread sMorphThread;

	/**
	 * 在新线程里把 srcPath 的图按 colorMatrix 换色后存到 dstPath，结果经 handler 以
	 * TASK_OK / TASK_FAILED 送回。上一次换色还在进行、矩阵不是 20 个数、或图片不存在时不启动，返回 false。
	 */
	public static boolean startfaceColorMorphThread(Context context,
			final TaskService.TaskHandler handler, final String srcPath,
			final String dstPath, final float[] colorMatrix) {
		if (sMorphThread != null && sMorphThread.isAlive()) {
			Utils.LOGE(TAG, "上一次肤色变换还没完成");
			return false;
		}
		if (colorMatrix == null || colorMatrix.length != 20
				|| TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dstPath)
				|| !new File(srcPath).isFile()) {
			Utils.LOGE(TAG, "肤色变换参数有误：" + srcPath);
			return false;
		}
		sMorphThread = new Thread(new Runnable() {
			public void run() {
				// If dstPath does not contain the face1 name, original equals dstPath and the
				// backup is skipped.
				String original = dstPath.replace(Sdcard3DprintUtil.sFace1,
						Sdcard3DprintUtil.sFaceOriginal);
				// The copy runs whenever the image is recoloured in place and before decoding, so
				// the backup holds the pixels from before this run.
				if (srcPath.equals(dstPath) && !original.equals(dstPath)) {
					FileUtil.copyFile(dstPath, original);
				}
				Bitmap src = Utils.decodeFile(srcPath);
				// dst stays null when decoding or allocation fails; ok then stays false and
				// failure is reported.
				Bitmap dst = src == null ? null : Utils.createBitmap(src.getWidth(),
						src.getHeight(), Bitmap.Config.ARGB_8888);
				boolean ok = false;
				if (dst != null) {
					Paint paint = new Paint();
					// For example, face_Yellow maps a red value of 200 to 1.10 × 200 + 10 = 230,
					// and results above 255 are clamped.
					paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
					new Canvas(dst).drawBitmap(src, 0, 0, paint);
					ok = Utils.saveBitmap(dst, dstPath, 100);
				}
				Utils.recyleBitmap(src);
				Utils.recyleBitmap(dst);
				if (ok) {
					handler.sendEmptySucessMessage();
				} else {
					Utils.LOGE(TAG, "肤色变换失败：" + srcPath);
					handler.sendEmptyFailedMessage();
				}
			}
		}, "faceColorMorph");
		sMorphThread.start();
		return true;
	}
}
