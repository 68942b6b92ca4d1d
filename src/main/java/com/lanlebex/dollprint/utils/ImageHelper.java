/*
 * Prepares portrait images for head building. It builds paths under camera/image, writes a
 * downsampled, upright copy of a chosen picture, and computes the preview's starting matrix. It
 * also draws a dimmed crop mask with a clear circle. The directory getters call mkdirs on every
 * call, so callers can write at once. Bitmaps returned in ImageParams or inside the mask drawable
 * are not recycled here, while saveTmpImage recycles its own before returning.
 */
package com.lanlebex.dollprint.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;

/**
 * 人像图片工具：建头用图片的路径（camera/image 下）、缩放旋转后的临时图、
 * 选图预览的初始矩阵、预览上的镂空圆形遮罩。
 */
public class ImageHelper {
	private static final String TAG = "ImageHelper";

	/** 遮罩颜色：半透明黑 */
	private static final int HOLLOW_MASK_COLOR = 0x99000000;

	/** 选图预览打开的图片和它的初始矩阵 */
	public static class ImageParams {
		private Bitmap mBitmap;
		private Matrix mMatrix;

		public ImageParams(Bitmap bitmap, Matrix matrix) {
			mBitmap = bitmap;
			mMatrix = matrix;
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}

		public Matrix getMatrix() {
			return mMatrix;
		}
	}

	/** 截图、分享图的保存目录（screenshot/，以分隔符结尾） */
	public static String getDirectory() {
		String dir = Sdcard3DprintUtil.SDcardScreenshotDir();
		new File(dir).mkdirs();
		return dir;
	}

	/** camera/image/ 目录，建头上传的图片都在这里 */
	private static String getImageDir() {
		String dir = Sdcard3DprintUtil.getCameraPath() + Sdcard3DprintUtil.sImage + File.separator;
		new File(dir).mkdirs();
		return dir;
	}

	/**
	 * 人像图片路径。isFront 为 true 时是本次建头的正脸图 camera/image/front.jpg：
	 * 拍照、美颜、描点各步依次覆盖同一文件，上传时打包的也是它；为 false 时按时间取一个新文件名。
	 */
	public static String getNextImageName(boolean isFront) {
		// Other names come from the current millisecond count, so each call normally gives a new
		// file.
		return getImageDir() + (isFront ? Sdcard3DprintUtil.sFront_jpg
				: System.currentTimeMillis() + ".jpg");
	}

	/** 拍照或选图得到的原图 camera/image/front_bak.jpg，和 front.jpg 一起打包上传 */
	public static String getTmpImageName() {
		return getImageDir() + "front_bak.jpg";
	}

	/**
	 * 把选中的图片按 Common.IMG_WIDTH x IMG_HEIGHT 缩小（needSample 为 false 时原大）、
	 * 按 orientation 转正后存为临时图。
	 *
	 * @return 临时图路径，失败为 null
	 */
	public static String saveTmpImage(String path, Context context, int orientation, boolean needSample) {
		// A sample of 1 opens the image at full size.
		int sample = needSample ? Utils.calculateInSampleSize(path, Common.IMG_WIDTH, Common.IMG_HEIGHT) : 1;
		return saveTmpImage(path, context, orientation, sample);
	}

	/**
	 * 按 sample 缩小打开图片，按 orientation（度）转正后存为临时图 getTmpImageName()。
	 *
	 * @return 临时图路径，打不开或存不下时为 null
	 */
	public static String saveTmpImage(String path, Context context, int orientation, int sample) {
		Bitmap bmp = Utils.safeCreateBitmap(context, path, sample);
		if (bmp == null) {
			Utils.LOGE(TAG, "打开图片失败：" + path);
			return null;
		}
		// orientation % 360 treats 0, 360 or -360 as upright. The source is recycled only when a
		// different bitmap came back, so one object is never recycled and then saved.
		if (orientation % 360 != 0) {
			Matrix m = new Matrix();
			m.setRotate(orientation, bmp.getWidth() * 0.5f, bmp.getHeight() * 0.5f);
			Bitmap rotated = Utils.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
			if (rotated != null && rotated != bmp) {
				Utils.recyleBitmap(bmp);
				bmp = rotated;
			}
		}
		String tmpPath = getTmpImageName();
		// The bitmap is recycled whether or not saving worked; a failed save gives null.
		boolean saved = Utils.saveBitmap(bmp, tmpPath, 100);
		Utils.recyleBitmap(bmp);
		return saved ? tmpPath : null;
	}

	/**
	 * 按 view 的大小打开图片，并算出把图片居中、铺满 view 的初始矩阵（同拍照页的选图预览）。
	 * 打不开时 bitmap 为 null。
	 */
	public static ImageParams openAndSaveImageMatrix(Context act, String path, View view) {
		int width = view.getWidth();
		int height = view.getHeight();
		// A view that has not been laid out yet reports 0, so the screen size stands in.
		if (width <= 0 || height <= 0) {
			DisplayMetrics dm = act.getResources().getDisplayMetrics();
			width = dm.widthPixels;
			height = dm.heightPixels;
		}
		Matrix matrix = new Matrix();
		int sample = Utils.calculateInSampleSize(path, width, height);
		Bitmap bmp = Utils.safeCreateBitmap(act, path, sample);
		if (bmp == null) {
			Utils.LOGE(TAG, "打开图片失败：" + path);
			return new ImageParams(null, matrix);
		}
		// Centring first, then scaling about the view centre by the larger ratio, makes the image
		// cover the view and cuts the overflow evenly. For example, a 540x720 image in a 1080x1920
		// view is moved by (270, 600), then scaled by max(2.0, 2.667) = 2.667 to 1440x1920, so 180
		// px spill past each side.
		matrix.postTranslate((width - bmp.getWidth()) / 2f, (height - bmp.getHeight()) / 2f);
		float scale = Math.max(width * 1f / bmp.getWidth(), height * 1f / bmp.getHeight());
		matrix.postScale(scale, scale, width / 2f, height / 2f);
		return new ImageParams(bmp, matrix);
	}

	/**
	 * 与 view 同大的半透明遮罩，以 center 为圆心挖空直径 diameter 的圆（头像裁剪框）。
	 * view 还没有大小时返回 null。
	 */
	public static Drawable getHollowBg(Context context, View view, PointF center, int diameter) {
		// A zero-sized view cannot back a bitmap, so null comes back before layout.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bg = Utils.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		if (bg == null) {
			return null;
		}
		Canvas canvas = new Canvas(bg);
		canvas.drawColor(HOLLOW_MASK_COLOR);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLEAR sets the circle's pixels to fully transparent, which relies on the ARGB_8888 alpha
		// channel; anti-aliasing softens the edge.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawCircle(center.x, center.y, diameter / 2f, paint);
		return new BitmapDrawable(context.getResources(), bg);
	}

	/** 图片转 PNG 字节（上传头像用） */
	public static byte[] Bitmap2Bytes(Bitmap bmp) {
		return Utils.bmpToByteArray(bmp, false);
	}
}
