/*
 * Provides static helpers for an Android app: bitmap creation and decoding behind a free-memory
 * guard, sample-size math for loading large images, rounded-corner rendering, saving and encoding
 * bitmaps, dp/px conversion, logging and a shared Gson instance. The create and copy wrappers, and
 * the file and resource decoders when given options, compare an estimated byte cost with
 * getAvaliableMem and return null when it does not fit. While DEBUG is true, each bitmap these
 * wrappers produce is recorded in sMemRecord, so memCheck can list the ones not yet passed to
 * recyleBitmap. The safe* loaders run a bounds-only decode, compute inSampleSize, then decode
 * through decodeFile or decodeResource, whose guard reads the outWidth/outHeight left in the
 * options. The LOG* methods print nothing unless DEBUG is set.
 */
package com.lanlebex.dollprint.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class Utils {
	/**
	 * Weak caches that let getRoundCornerBitmap2 reuse one Paint, output Bitmap and Canvas across
	 * calls; the garbage collector may clear any of them, and that method then builds a new one.
	 */
	private static WeakReference<Paint> mWPPaint;
	private static WeakReference<Bitmap> mWPBitmap;
	private static WeakReference<Canvas> mWPCanvas;
	/**
	 * Shared destination rectangle for getRoundCornerBitmap2, created on first use and reset to
	 * the requested size on each call.
	 */
	private static RectF rect;
	public static final String TAG = "Utils";
	/**
	 * Gates every LOG* call, the allocation records in sMemRecord and the timer reset in startLog.
	 */
	public static boolean DEBUG = false;
	public static boolean OP_DEBUG = false;
	private static Gson gson;

	/**
	 * Maps a bitmap's toString() key to its byte size (rowBytes × height). The first tracked
	 * allocation while DEBUG is true creates it, the create/decode/copy wrappers add to it,
	 * recyleBitmap removes entries and memCheck reads it; after creation, every access
	 * synchronizes on the map itself.
	 */
	private static HashMap<String, Integer> sMemRecord;

	/**
	 * Resets the start time and step counter that both log methods report against; without DEBUG
	 * the old values stay in place.
	 */
	public static void startLog() {
		if (DEBUG) {
			sNowTime = System.currentTimeMillis();
			sNumber = 1;
		}
	}

	/**
	 * Logs the size of a newly tracked bitmap; for example, a 100×100 ARGB_8888 bitmap has 400 row
	 * bytes and reports 40000 bytes.
	 */
	private static void allocMem(Bitmap bmp) {
		if (DEBUG) {
			int size;
			size = bmp.getRowBytes() * bmp.getHeight();
			Utils.LOGW(TAG,
					">> allocate ID = "
							+ Integer.toHexString(bmp.hashCode()) + " size = "
							+ size + " bytes");
		}
	}

	/**
	 * 用于系统未处理的内存
	 * 
	 * @param act
	 */
	public static void memCheck(Activity act) {
		// Sums every size still in sMemRecord, meaning bitmaps made by these wrappers and not yet
		// passed to recyleBitmap, and prints each one with the activity's short class name. The
		// total is in bytes, so 2048000 prints as 2000.0KB.
		if (DEBUG) {
			LOGE("memCheck", "##############################################");
			LOGE("memCheck", "                 检测出未释放内存               ");
			int total = 0;
			if (sMemRecord != null) {
				synchronized (sMemRecord) {
					Iterator<Entry<String, Integer>> iterator = sMemRecord
							.entrySet().iterator();
					while (iterator.hasNext()) {
						Entry<String, Integer> entry = iterator.next();
						int size = entry.getValue();
						total += size;
						LOGE("  memCheck", "    ID = " + entry.getKey()
								+ " size = " + size);
					}
				}
			}
			LOGE("memCheck", "    Activity:"
					+ act.getComponentName().getShortClassName());
			LOGE("memCheck", "    Size:" + (total / 1024f) + "KB");
			LOGE("memCheck", "##############################################");
		}
	}

	/**
	 * Prints the milliseconds since startLog and a step number that rises on each call; output
	 * still appears only with DEBUG on, because LOGD checks it.
	 */
	public static void log(Class c) {
		Utils.LOGD("Utils>" + c.getName(), (System.currentTimeMillis() - sNowTime)
				+ "ms: run to " + (sNumber++));
	}

	public static void log(Class c, String str) {
		Utils.LOGD("Utils>" + c.getName(), (System.currentTimeMillis() - sNowTime)
				+ "ms: NO = " + (sNumber++) + ": " + str);
	}

	/**
	 * Each size is divided down to whole megabytes, so anything under 1 MB shows as 0MB.
	 */
	private static void memoryInfo() {
		LOGD("memoryInfo", "Native Total:"
				+ (Debug.getNativeHeapSize() / 1024 / 1024) + "MB");
		LOGD("memoryInfo", "Native Allocated:"
				+ (Debug.getNativeHeapAllocatedSize() / 1024 / 1024) + "MB");
		LOGD("memoryInfo", "Native Free:"
				+ (Debug.getNativeHeapFreeSize() / 1024 / 1024) + "MB");
	}

	/**
	 * Step counter and start time shared by startLog and the two log methods.
	 */
	private static int sNumber;
	private static long sNowTime;

	/**
	 * 获取当前的可用内存
	 * 
	 * @return
	 */
	public static long getAvaliableMem() {
		// Free heap is the maximum, minus what is already reserved, plus what is free inside the
		// reservation: with max 256 MB, total 100 MB and free 20 MB the result is 176 MB. Every
		// memory guard in this class calls this method, so each guard also emits these four debug
		// lines.
		long m1 = Runtime.getRuntime().maxMemory();
		long m2 = Runtime.getRuntime().totalMemory();
		long m3 = Runtime.getRuntime().freeMemory();
		LOGD("SamLee>>>", "应用程序可用最大内存:" + m1 / 1024 / 1024 + "MB");
		LOGD("SamLee>>>", "已获得可用内存：" + m2 / 1024 / 1024 + "MB");
		LOGD("SamLee>>>", "已获得未使用内存" + m3 / 1024 / 1024 + "MB");
		LOGD("SamLee>>>", "### 未使用物理内存" + (m1 - m2 + m3) / 1024 / 1024
				+ "MB");
		return m1 - m2 + m3;
	}

	public static void recyleBitmap(Bitmap bmp) {
		// Null or already recycled bitmaps are ignored, so a second call on the same bitmap does
		// nothing. The tracking entry is removed under the same toString() key the wrappers used
		// to add it, and the size is logged before recycle() runs.
		if (bmp != null && !bmp.isRecycled()) {
			if (sMemRecord != null) {
				synchronized (sMemRecord) {
					sMemRecord.remove(bmp.toString());
				}
			}
			Utils.LOGI(TAG,
					">> release " + (bmp.getRowBytes() * bmp.getHeight())
							+ " bytes ID = "
							+ Integer.toHexString(bmp.hashCode()));
			bmp.recycle();
		}
	}

	/**
	 * The estimated cost is width × height × bytes per pixel, and configs other than the three
	 * listed count as 4. For example, 1000×1000 RGB_565 is estimated at 2000000 bytes; the bitmap
	 * is created only when that does not exceed getAvaliableMem, and null is returned otherwise.
	 */
	public static Bitmap createBitmap(int width, int height, Config config) {
		Bitmap temp = null;
		int bytes = 4;
		if (config == Config.ARGB_8888) {
			bytes = 4;
		} else if (config == Config.RGB_565) {
			bytes = 2;
		} else if (config == Config.ALPHA_8) {
			bytes = 1;
		}

		if (width * height * bytes > getAvaliableMem()) {
			Utils.LOGW(TAG, "# 没有多余内存用于Bitmap复制");
		} else {
			temp = Bitmap.createBitmap(width, height, config);

			if (Utils.DEBUG) {
				if (temp != null) {
					if (sMemRecord == null) {
						sMemRecord = new HashMap<String, Integer>();
					}

					int size;
					size = temp.getRowBytes() * temp.getHeight();
					allocMem(temp);

					synchronized (sMemRecord) {
						sMemRecord.put(temp.toString(), size);
					}
				}
			}
		}
		return temp;
	}

	/**
	 * Returns null when isCopyBitmapSafty rejects the source; that check uses the size of the
	 * whole source, not the requested region.
	 */
	public static Bitmap createBitmap(Bitmap source, int x, int y, int width,
			int height) {
		Bitmap temp;
		if (!isCopyBitmapSafty(source)) {
			// 内存不够分配
			Utils.LOGW(TAG, "# 没有多余内存用于Bitmap复制");
			temp = null;
		} else {
			temp = Bitmap.createBitmap(source, x, y, width, height);

			if (Utils.DEBUG) {
				// The platform can return the source itself when the region covers it unchanged,
				// and that instance is not recorded a second time.
				if (temp != source) {
					if (sMemRecord == null) {
						sMemRecord = new HashMap<String, Integer>();
					}

					int size = temp.getRowBytes() * temp.getHeight();
					allocMem(temp);

					synchronized (sMemRecord) {
						sMemRecord.put(temp.toString(), size);
					}
				}
			}
		}
		return temp;
	}

	/**
	 * Uses the same guard and tracking as the cropping overload; the matrix and filter flag pass
	 * straight to the platform call.
	 */
	public static Bitmap createBitmap(Bitmap source, int x, int y, int width,
			int height, Matrix m, boolean filter) {

		Bitmap temp;
		if (!isCopyBitmapSafty(source)) {
			// 内存不够分配
			Utils.LOGW(TAG, "# 没有多余内存用于Bitmap复制");
			temp = null;
		} else {
			temp = Bitmap.createBitmap(source, x, y, width, height, m, filter);

			if (DEBUG) {
				if (temp != source) {
					if (sMemRecord == null) {
						sMemRecord = new HashMap<String, Integer>();
					}

					int size = temp.getRowBytes() * temp.getHeight();
					allocMem(temp);

					synchronized (sMemRecord) {
						sMemRecord.put(temp.toString(), size);
					}
				}
			}
		}
		return temp;
	}

	public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
		// Null options decode at full size with default settings.
		return decodeByteArray(data, offset, length, null);
	}

	public static Bitmap decodeByteArray(byte[] data, int offset, int length,
			Options opts) {
		// No memory guard applies here: the decode always runs, and only a non-null result is
		// tracked.
		Bitmap temp = BitmapFactory.decodeByteArray(data, offset, length, opts);

		if (DEBUG) {
			if (temp != null) {
				if (sMemRecord == null) {
					sMemRecord = new HashMap<String, Integer>();
				}

				int size = temp.getRowBytes() * temp.getHeight();
				allocMem(temp);

				synchronized (sMemRecord) {
					sMemRecord.put(temp.toString(), size);
				}
			}
		}

		return temp;
	}

	public static Bitmap decodeStream(InputStream is) {
		// Like decodeByteArray, this decodes without any memory guard.
		Bitmap temp = BitmapFactory.decodeStream(is);

		if (DEBUG) {
			if (temp != null) {
				if (sMemRecord == null) {
					sMemRecord = new HashMap<String, Integer>();
				}

				int size = temp.getRowBytes() * temp.getHeight();
				allocMem(temp);

				synchronized (sMemRecord) {
					sMemRecord.put(temp.toString(), size);
				}
			}
		}

		return temp;
	}

	public static Bitmap decodeFile(String pathName) {
		return decodeFile(pathName, null);
	}

	public static Bitmap decodeFile(String pathName, Options opts) {
		Bitmap temp;
		// The guard runs only when options are given, and it relies on outWidth/outHeight already
		// filled by an earlier bounds-only decode. The cost is width × height × 4 divided by
		// inSampleSize squared: 4000×3000 at inSampleSize 2 gives 48000000 / 4 = 12000000 bytes.
		// Math.max turns an inSampleSize of 0 into 1, and the long cast makes the product use
		// 64-bit arithmetic.
		if (opts != null
				&& (long) opts.outWidth * opts.outHeight * 4 / Math.max(1, opts.inSampleSize * opts.inSampleSize) > getAvaliableMem()) {
			// 内存不够分配
			Utils.LOGW(TAG, "# 没有多余内存用于Bitmap复制");
			temp = null;
		} else {
			temp = BitmapFactory.decodeFile(pathName, opts);

			if (DEBUG) {
				if (temp != null) {
					if (sMemRecord == null) {
						sMemRecord = new HashMap<String, Integer>();
					}

					int size = temp.getRowBytes() * temp.getHeight();
					allocMem(temp);

					synchronized (sMemRecord) {
						sMemRecord.put(temp.toString(), size);
					}
				}
			}
		}
		return temp;
	}

	public static Bitmap decodeResource(Context c, int resid) {
		return decodeResource(c, resid, null);
	}

	public static Bitmap decodeResource(Context c, int resid, Options opts) {
		Bitmap temp;
		// Resource version of the file decoder, with the same guard on the sampled bounds held in
		// the options.
		if (opts != null
				&& (long) opts.outWidth * opts.outHeight * 4 / Math.max(1, opts.inSampleSize * opts.inSampleSize) > getAvaliableMem()) {
			// 内存不够分配
			Utils.LOGW(TAG, "# 没有多余内存用于Bitmap复制");
			temp = null;
		} else {
			temp = BitmapFactory.decodeResource(c.getResources(), resid, opts);

			if (Utils.DEBUG) {
				if (temp != null) {
					if (sMemRecord == null) {
						sMemRecord = new HashMap<String, Integer>();
					}

					int size = temp.getRowBytes() * temp.getHeight();
					allocMem(temp);

					synchronized (sMemRecord) {
						sMemRecord.put(temp.toString(), size);
					}
				}
			}
		}
		return temp;
	}

	/**
	 * copy a Bitmap. Bitmap been copied need consume more memory so, try copy
	 * it after recycle it. Check Copy is safty ?
	 * 
	 * @param source
	 * @param isMutable
	 * @return
	 */
	public static Bitmap copy(Bitmap source, Config config, boolean isMutable) {
		Bitmap temp;
		// The copy is allowed only when four times the source size is below the free heap; the
		// target config may differ from the source's.
		if (!isCopyBitmapSafty(source)) {
			// 内存不够分配
			Utils.LOGW(TAG, "# 没有多余内存用于Bitmap复制");
			temp = null;
		} else {
			temp = source.copy(config, isMutable);

			if (Utils.DEBUG) {
				if (temp != null) {
					if (sMemRecord == null) {
						sMemRecord = new HashMap<String, Integer>();
					}

					int size = temp.getRowBytes() * temp.getHeight();
					allocMem(temp);

					synchronized (sMemRecord) {
						sMemRecord.put(temp.toString(), size);
					}
				}
			}
		}
		return temp;
	}

	public static boolean isCopyBitmapSafty(Bitmap bmp) {
		// The source's byte size times 4 must be strictly below getAvaliableMem: a 1000×1000
		// ARGB_8888 bitmap is 4000 × 1000 = 4000000 bytes, so more than 16000000 free bytes are
		// needed.
		return bmp.getRowBytes() * bmp.getHeight() * 4 < getAvaliableMem();
	}

	/**
	 * method of decreasing inSampleSize of options when decoding a Bitmap
	 * 
	 * @param pathName
	 * @param reqWidth
	 *            required Width
	 * @param reqHeight
	 *            required Height
	 * @return the Radio of request Bitmap
	 */
	public static int calculateInSampleSize(String pathName, int reqWidth,
			int reqHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = calculateRadio(width, height, reqWidth, reqHeight);

		LOGD(Utils.class, "calculateInSampleSize: 原图片：W:" + options.outWidth
				+ " H:" + options.outHeight);
		LOGD(Utils.class, "calculateInSampleSize: 原图片与显示图片压缩系数" + inSampleSize);

		// 下面下就是作为安全使用
		// 内存不够的安全保护，为了能尽可能打开失败前打开图片
		if (inSampleSize < 1) {
			inSampleSize = 1;
		}

		// Returns 0 to signal that even the sampled image does not fit, and callers test for 0 and
		// give up. For example, 4000×3000 at sample 2 needs 2000 × 1500 × 4 = 12000000 bytes.
		if ((width * 1.0f / inSampleSize) * (height * 1.0f / inSampleSize)
				* 4.0f > getAvaliableMem()) {
			LOGE(Utils.class, "Memeory not enought to open " + pathName);
			inSampleSize = 0;
		}

		return inSampleSize;
	}

	/**
	 * 计算图片的压缩比率 获取缩小比例，根据求得的缩小比例，图片的高宽变成 1/inSampleSize，内存降低到
	 * 1/inSampleSize 的平方
	 * 
	 * @param imageWidth
	 *            图片的原宽度
	 * @param imageHeight
	 *            图片的原高度
	 * @param reqWidth
	 *            需要的宽度
	 * @param reqHeight
	 *            需要的的高度
	 * @return 缩小比例
	 */
	public static int calculateRadio(int imageWidth, int imageHeight,
			int reqWidth, int reqHeight) {

		// Example: a 4000×3000 image for a 1000×1000 view gives ratios 3.0 and 4.0, and the
		// smaller one, 3, is odd and drops to 2. A 1500×1000 image gives a smallest ratio of 1.0,
		// which rounds to 1, drops to 0 and is raised back to 1 below. An image already within the
		// request keeps 1.
		int inSampleSize = 1;
		if (imageHeight > reqHeight || imageWidth > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final float heightRatio = imageHeight * 1.0f / reqHeight;
			final float widthRatio = imageWidth * 1.0f / reqWidth;

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = Math.round(Math.min(heightRatio, widthRatio));

			// 为了提高BitmapFactory的解码效率，最好采用系数是2的倍数的inSampleSize，这样BitmapFactory在内部进行解码的时候，效率更高

			if ((inSampleSize % 2) != 0) {
				// Odd values step down, so 3 becomes 2 and 5 becomes 4; this step never raises the
				// factor.
				inSampleSize--;
			}
		}

		if (inSampleSize < 1) {
			inSampleSize = 1;
		}

		return inSampleSize;
	}

	/**
	 * open a Bitmap on Docode, the input Param should be an Activity 先加载bitmap但不对
	 * bitmap进行内存分配，从bitmap的宽与高，计算适合该分辨率所对应的缩放系数，最后再利用系数加载 bitmap
	 * 2个bitmap的方法体是类似相同的，但根据分辨率的判断，这里创建bitmap方法体返回并没有直接使用createBitmap(String,int,int)
	 * 
	 * @param context
	 * @param pathName
	 * @return
	 */
	public static Bitmap safeCreateBitmap(Context context, String pathName) {

		// A non-Activity context, such as the application context, gets null before anything is
		// decoded.
		if (!(context instanceof Activity)) {
			return null;
		}

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		long request = options.outWidth * options.outHeight * 4;

		float radio = (float) (4 * 1.0f * request / getAvaliableMem()); // 需要的内存相对于可用内存
		// scalesize is floor(sqrt(4 × request / free)) + 1, then made even unless it is 1. For
		// 2000×1500, request is 12000000: with 48000000 bytes free the ratio is 1.0 and the scale
		// is 2; with 200000000 free the ratio is 0.24 and the scale stays 1 (full size). A result
		// of 3 becomes 4.
		int scalesize = (int) Math.sqrt(radio) + 1;

		if (scalesize != 1) {
			if (scalesize % 2 != 0) {
				scalesize++;
			}
		}

		LOGD("safeCreateBitmap", "原图片：W:" + options.outWidth + " H:"
				+ options.outHeight);
		LOGD("safeCreateBitmap", "原图片宽与高采样系数： 1/" + scalesize);
		LOGD("safeCreateBitmap:", "Alloc Memory: "
				+ (request / 1024 / 1024 / scalesize / scalesize) + "MB");

		// The sample size divides both dimensions, so memory falls by its square, and decodeFile
		// checks that reduced estimate against the free heap again.
		options.inSampleSize = scalesize;
		options.inJustDecodeBounds = false;

		return decodeFile(pathName, options);
	}

	/**
	 * open a Bitmap on Docode, the input Param should be an Activity 先加载bitmap但不对
	 * bitmap进行内存分配，从bitmap的宽与高，计算适合该分辨率所对应的缩放系数，最后再利用系数加载 bitmap
	 * 2个bitmap的方法体是类似相同的，但根据分辨率的判断，这里创建bitmap方法体返回并没有直接使用createBitmap(String,int,int)
	 * 
	 * @param context
	 * @param resid
	 * @return
	 */
	public static Bitmap safeCreateBitmap(Context context, int resid) {

		if (!(context instanceof Activity)) {
			return null;
		}

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Uses the same bounds pass and scale formula as the path version, reading the resource
		// instead of a file.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resid, options);

		long request = options.outWidth * options.outHeight * 4;

		float radio = (float) (4 * 1.0f * request / getAvaliableMem()); // 需要的内存相对于可用内存
		int scalesize = (int) Math.sqrt(radio) + 1;

		// As in the path version, a scale of 1 is kept and any other odd scale is raised.
		if (scalesize != 1) {
			if (scalesize % 2 != 0) {
				scalesize++;
			}
		}

		LOGD("safeCreateBitmap:", "原图片：W:" + options.outWidth + " H:"
				+ options.outHeight);
		LOGD("safeCreateBitmap:", "原图片宽与高采样系数： 1/" + scalesize);
		LOGD("safeCreateBitmap:", "Alloc Memory: "
				+ (request / 1024 / 1024 / scalesize / scalesize) + "MB");

		options.inSampleSize = scalesize;
		options.inJustDecodeBounds = false;

		// decodeResource receives non-null options, so its guard checks the sampled estimate
		// before decoding.
		return decodeResource(context, resid, options);

	}

	/**
	 * 安全获取大图片
	 * 
	 * @param context
	 *            Activity
	 * @param pathName
	 *            图片路径
	 * @param reqHeight
	 *            显示的Bitmap高度
	 * @param reqWidth
	 *            显示的Bitmap宽度
	 * @return
	 */
	public static Bitmap safeCreateBitmap(Context context, String pathName,
			int reqWidth, int reqHeight) {
		// A 0 from calculateInSampleSize means the sampled image has already failed the memory
		// check.
		int inSampleSize = calculateInSampleSize(pathName, reqWidth, reqHeight);

		if (inSampleSize == 0) {
			// 内存不够打开
			return null;
		}

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		// Checks the same sampled estimate again, against a fresh getAvaliableMem reading, before
		// the real decode.
		if ((options.outWidth * 1.0f / inSampleSize)
				* (options.outHeight * 1.0f / inSampleSize) * 4.0f > getAvaliableMem()) {
			LOGE(Utils.class, "Memeory not enought to open " + pathName);
			return null;
		}

		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;

		return decodeFile(pathName, options);
	}

	/**
	 * 安全获取大图片
	 * 
	 * @param context
	 *            Activity
	 * @param resId
	 *            图片资源ID
	 * @param reqHeight
	 *            显示的Bitmap高度
	 * @param reqWidth
	 *            显示的Bitmap宽度
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static Bitmap safeOpenBitmap(Context context, int resId,
			int reqWidth, int reqHeigt) {

		// This is the bounds-only pass. The inSampleSize below follows the same rounding,
		// step-to-even and clamp rules as calculateRadio, and the only memory check is the guard
		// inside decodeResource.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, opt);

		final int height = opt.outHeight;
		final int width = opt.outWidth;

		// Raw height and width of image
		int inSampleSize = 1;
		if (height > reqHeigt || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final float heightRatio = height * 1.0f / reqHeigt;
			final float widthRatio = width * 1.0f / reqWidth;

			// Choose the smallest ratio as inSampleSize value
			inSampleSize = Math.round(Math.min(heightRatio, widthRatio));

			// 为了提高BitmapFactory的解码效率，最好采用系数是2的倍数的inSampleSize，这样BitmapFactory在内部进行解码的时候，效率更高
			if ((inSampleSize % 2) != 0) {
				inSampleSize--;
			}
		}

		LOGD(Utils.class, "calculateInSampleSize: 原图片：W:" + opt.outWidth + " H:"
				+ opt.outHeight);
		LOGD(Utils.class, "calculateInSampleSize: 原图片与显示图片压缩系数：" + inSampleSize);

		if (inSampleSize < 1) {
			inSampleSize = 1;
		}

		opt.inSampleSize = inSampleSize;
		opt.inJustDecodeBounds = false;
		// Asks the decoder for a mutable bitmap, an option added in API 11, which is why the
		// method carries the HONEYCOMB target annotation.
		opt.inMutable = true;
		return decodeResource(context, resId, opt);
	}

	/**
	 * 安全获取大图片
	 * 
	 * @param context
	 *            Activity
	 * @param pathName
	 *            图片路径
	 * @param reqHeight
	 *            显示的Bitmap高度
	 * @param reqWidth
	 *            显示的Bitmap宽度
	 * @return
	 */
	public static Bitmap safeOpenBitmap(Context context, String pathName,
			int reqWidth, int reqHeight) {
		// Follows the same sequence as safeCreateBitmap with a requested width and height: compute
		// the sample, re-check memory, then decode.
		int inSampleSize = calculateInSampleSize(pathName, reqWidth, reqHeight);

		if (inSampleSize == 0) {
			// 内存不够打开
			return null;
		}

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		if ((options.outWidth * 1.0f / inSampleSize)
				* (options.outHeight * 1.0f / inSampleSize) * 4.0f > getAvaliableMem()) {
			LOGE(Utils.class, "Memeory not enought to open " + pathName);
			return null;
		}

		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;

		return decodeFile(pathName, options);
	}

	/**
	 * 加载的bitmap的大小为原始的1 / n 其中n由inSampleSize的值来决定 安全的加载Bitmap
	 * 
	 * @param pathName
	 * @param scaleRatio
	 *            缩小系数
	 * @return
	 */
	public static Bitmap safeCreateBitmap(Context context, String pathName,
			int scaleRatio) {
		// The caller's ratio is used as given: 4 loads a 4000×3000 image as about 1000×750,
		// estimated at 3000000 bytes. A zero or negative ratio, or a null path, gives null.
		if (scaleRatio <= 0 || pathName == null) {
			return null;
		}

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		if ((options.outWidth * 1.0f / scaleRatio)
				* (options.outHeight * 1.0f / scaleRatio) * 4.0f > getAvaliableMem()) {
			LOGE(Utils.class, "Memeory not enought to open " + pathName);
			return null;
		}

		options.inSampleSize = scaleRatio;
		options.inJustDecodeBounds = false;
		return decodeFile(pathName, options);
	}

	/**
	 * 安全的复杂打开Bitmap
	 * 
	 * @param context
	 *            Activity
	 * @param pathName
	 * @param requestSize
	 * @return
	 */
	public static Bitmap safeCreateMultiBitmap(Context context,
			String pathName, int requestSize) {
		if (!(context instanceof Activity)) {
			return null;
		}

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		long request = options.outWidth * options.outHeight * 4;

		LOGD("safeCreateBitmap:", "Request " + request / 1024 / 1024
				+ "MB");

		// requestSize replaces the fixed 4 used by the safeCreateBitmap variants. With request
		// 12000000, 48000000 bytes free and requestSize 16, the ratio is 4.0 and the square root
		// is 2, which gives 3, raised to 4.
		float radio = (float) (requestSize * 1.0f * request / getAvaliableMem()); // 需要的内存相对于可用内存
		int scalesize = (int) Math.sqrt(radio) + 1;
		if (scalesize != 1) {
			if (scalesize % 2 != 0) {
				scalesize++;
			}
		}

		LOGD("safeCreateBitmap:", "Path:" + pathName);
		LOGD("safeCreateBitmap:", "原图片：W:" + options.outWidth + " H:"
				+ options.outHeight);
		LOGD("safeCreateBitmap:", "原图片宽与高采样系数1/" + scalesize);
		LOGD("safeCreateBitmap:", "Alloc Memory: "
				+ (request / 1024 / 1024 / scalesize / scalesize) + "MB");

		options.inSampleSize = scalesize;
		options.inJustDecodeBounds = false;

		return decodeFile(pathName, options);
	}

	/**
	 * LOGD
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void LOGD(String tag, String msg) {
		// Prints only when DEBUG is on and ToolUtil.isEmpty reports the message as non-empty.
		// Frame index 3 of the current stack trace supplies the method name and line placed in
		// front of the message.
		if (Utils.DEBUG) {
			if (!ToolUtil.isEmpty(msg)) {
				StackTraceElement stacks[] = Thread.currentThread()
						.getStackTrace();
				Log.d(tag, "##D:[" + stacks[3].getMethodName() + ":"
						+ stacks[3].getLineNumber() + "]:" + msg);
			}
		}
	}

	/**
	 * LOGD
	 * 
	 * @param c
	 * 
	 * @param msg
	 */
	public static void LOGD(Class c, String msg) {
		// Uses the class's fully qualified name as the tag.
		Utils.LOGD(c.getName(), msg);
	}

	public static void LOGE(Class c, String msg) {
		Utils.LOGE(c.getName(), msg);
	}

	/**
	 * LOGE
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void LOGE(String tag, String msg) {
		// Error-level twin of LOGD, with the same DEBUG and empty-message checks and the same
		// frame prefix.
		if (Utils.DEBUG) {
			if (!ToolUtil.isEmpty(msg)) {
				StackTraceElement stacks[] = Thread.currentThread()
						.getStackTrace();
				Log.e(tag, "##E:[" + stacks[3].getMethodName() + ":"
						+ stacks[3].getLineNumber() + "]:" + msg);
			}
		}
	}

	/**
	 * LOGW
	 * 
	 * @param c
	 * 
	 * @param msg
	 */
	public static void LOGW(Class c, String msg) {
		Utils.LOGW(c.getName(), msg);
	}

	/**
	 * LOGW
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void LOGW(String tag, String msg) {
		// Warning-level twin of LOGD, used by the memory guards to report a refused allocation.
		if (Utils.DEBUG) {
			if (!ToolUtil.isEmpty(msg)) {
				StackTraceElement stacks[] = Thread.currentThread()
						.getStackTrace();
				Log.w(tag, "##W:[" + stacks[3].getMethodName() + ":"
						+ stacks[3].getLineNumber() + "]:" + msg);
			}
		}
	}

	/**
	 * LOGI
	 * 
	 * @param c
	 * 
	 * @param msg
	 */
	public static void LOGI(Class c, String msg) {
		Utils.LOGI(c.getName(), "##--> I : " + msg);
	}

	/**
	 * LOGI
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void LOGI(String tag, String msg) {
		// Info-level twin of LOGD; recyleBitmap reports each release through it.
		if (Utils.DEBUG) {
			if (!ToolUtil.isEmpty(msg)) {
				StackTraceElement stacks[] = Thread.currentThread()
						.getStackTrace();
				Log.i(tag, "##I:[" + stacks[3].getMethodName() + ":"
						+ stacks[3].getLineNumber() + "]:" + msg);
			}
		}
	}

	/**
	 * dip to pixel
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to nearest by adding 0.5 before truncating: 11 dp at density 1.5 is 16.5 and
		// becomes 17.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * pixel to dip
	 * 
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in the other direction: 25 px at density 1.5 is 16.67 and becomes 17.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Get a Rounded Bitmap
	 * 
	 * @param bitmap
	 *            Raw Bitmap
	 * @param x
	 *            rounded x
	 * @param y
	 *            rounded y
	 * @param pixels
	 *            rounded pixels
	 * @return a Rounded Bitmap
	 */
	public static Bitmap getRoundCornerBitmap(Bitmap bitmap, int x, int y,
			float pixels) {
		// The shader samples the source from its top-left corner without scaling, and CLAMP
		// repeats edge pixels where x × y extends past the source. Only the rounded rectangle is
		// painted, so the corners stay transparent. The output comes straight from
		// Bitmap.createBitmap, so it skips the memory guard and tracking.
		BitmapShader shader = new BitmapShader(bitmap, TileMode.CLAMP,
				TileMode.CLAMP);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);
		RectF rect = new RectF(0, 0, x, y);
		Bitmap round = Bitmap.createBitmap(x, y, Config.ARGB_8888);
		Canvas canvas = new Canvas(round);
		canvas.drawRoundRect(rect, pixels, pixels, paint);
		return round;
	}

	/**
	 * Get a Rounded Bitmap Warnning This method returned Bitmap is Weak
	 * Reference
	 * 
	 * @param bitmap
	 *            Raw Bitmap
	 * @param x
	 *            rounded x
	 * @param y
	 *            rounded y
	 * @param pixels
	 *            rounded pixels
	 * @return a Rounded Bitmap
	 */
	@Deprecated
	public static Bitmap getRoundCornerBitmap2(Bitmap bitmap, int x, int y,
			float pixels) {
		// Reuses the cached paint, rectangle, output bitmap and canvas across calls, so a later
		// call may draw into the same bitmap object this call returns.
		Utils.LOGD("getRoundCornerBitmap", "Width = " + x + " Height = " + y);
		BitmapShader shader = new BitmapShader(bitmap, TileMode.CLAMP,
				TileMode.CLAMP);

		Paint paint = null;
		if (mWPPaint != null) {
			paint = mWPPaint.get();
		}

		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			mWPPaint = new WeakReference<Paint>(paint);
		}

		// Each call replaces the shader on the shared paint, so the paint holds only the latest
		// source.
		paint.setShader(shader);

		if (rect == null) {
			rect = new RectF();
		}
		rect.set(0, 0, x, y);

		Bitmap round = null;
		if (mWPBitmap != null) {
			round = mWPBitmap.get();
		}

		if (round == null) {
			// Utils.createBitmap returns null when its memory guard refuses.
			round = Utils.createBitmap(x, y, Config.ARGB_8888);
			mWPBitmap = new WeakReference<Bitmap>(round);
		} else if (round.isRecycled()) {
			if (round.getWidth() == x && round.getHeight() == y) {
				round.eraseColor(0x00000000);
			} else {
				Utils.recyleBitmap(round);
				round = Utils.createBitmap(x, y, Config.ARGB_8888);
				mWPBitmap = new WeakReference<Bitmap>(round);
			}
		}

		Canvas canvas = null;
		if (mWPCanvas != null) {
			canvas = mWPCanvas.get();
		}

		if (canvas == null) {
			// A surviving canvas is pointed at the current output bitmap, so drawing lands in the
			// bitmap returned now.
			canvas = new Canvas(round);
			mWPCanvas = new WeakReference<Canvas>(canvas);
		} else {
			canvas.setBitmap(round);
		}

		canvas.drawRoundRect(rect, pixels, pixels, paint);
		return round;
	}

	/**
	 * 保存Bitmap到指定路径
	 * 
	 * @param bmp
	 * @param filePath
	 */
	public static boolean saveBitmap(Bitmap bmp, String filePath) {
		// Uses a default quality of 80.
		return saveBitmap(bmp, filePath, 80);
	}

	/**
	 * 保存Bitmap到指定路径
	 * 
	 * @param bmp
	 * @param filePath
	 * @param quality
	 */
	public static boolean saveBitmap(Bitmap bmp, String filePath, int quality) {
		// Returns false only when the file cannot be opened; flush or close failures are printed
		// and the result is still true.
		FileOutputStream fOut = null;

		try {
			fOut = new FileOutputStream(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		// The format follows the path's ending, compared in lower case, so photo.JPG is saved as
		// JPEG. PNG is lossless, so its quality value has no effect.
		if (filePath.toLowerCase().endsWith("jpg")
				|| filePath.toLowerCase().endsWith("jpeg")) {
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
		} else if (filePath.toLowerCase().endsWith("png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, quality, fOut);
		}

		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * 保存方法
	 */
	public static boolean saveBitmap(Bitmap mBitmap, String path, String name,
			String suffix) {
		// The suffix is appended directly and so needs its own dot: dir, img and .png give
		// dir/img.png, saved at quality 80.
		String filePath = path + File.separator + name + suffix;
		return saveBitmap(mBitmap, filePath);
	}

	/**
	 * 根据Rect裁剪截图
	 * 
	 * @param bitmap
	 *            原始截图
	 * @param rect
	 *            裁剪区域
	 * @return 裁剪后bitmap
	 */
	public static Bitmap cropSreenshot(Bitmap bitmap, Rect rect) {
		// Negative left and top are clamped in the caller's own Rect before width and height are
		// read, so (-10, 0, 100, 50) becomes (0, 0, 100, 50) with width 100.
		if (rect.left < 0) {
			rect.left = 0;
		}

		if (rect.top < 0) {
			rect.top = 0;
		}

		Bitmap temp = null;

		// Returns null when isCopyBitmapSafty refuses the copy.
		temp = Utils.createBitmap(bitmap, rect.left, rect.top, rect.width(),
				rect.height());
		// When a new bitmap distinct from the input is returned, the input is recycled. Callers
		// must stop using the original bitmap after this.
		if (temp != null && temp != bitmap) {
			Utils.recyleBitmap(bitmap);
		}

		return temp;
	}

	public static boolean isAlwaysFinishActivitiesOptionEnabled(Context context) {
		// Reads the global setting with a default of 0 and reports true only for the value 1.
		int alwaysFinishActivitiesInt = isAvailableToAlwaysFinishActivities() ? Settings.System
				.getInt(context.getContentResolver(),
						Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) : Settings.System
				.getInt(context.getContentResolver(),
						Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
		return alwaysFinishActivitiesInt == 1;
	}

	public static void showDeveloperOptionsScreen(Context context) {
		Intent intent = new Intent(
				android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
		// NO_HISTORY keeps the settings screen off the back stack once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		context.startActivity(intent);
	}

	/**
	 * 获取Gson解析
	 * 
	 * @return
	 */
	public static Gson getGsonParser() {
		// Built once on the first call and then shared, using the builder's default configuration.
		if (gson == null) {
			GsonBuilder builder = new GsonBuilder();
			gson = builder.create();
		}
		return gson;
	}

	private static boolean isAvailableToAlwaysFinishActivities() {
		// True from API 17 (JELLY_BEAN_MR1) onward.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? true
				: false;
	}

	/**
	 * 图片转 PNG 字节；needRecycle 为 true 时转完回收图片
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		// Encodes to memory at quality 100. Compression has to finish before the optional recycle,
		// because a recycled bitmap cannot be compressed; the bytes are read from the stream
		// afterwards.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (needRecycle) {
			recyleBitmap(bmp);
		}
		return out.toByteArray();
	}
}
