/*
 * Warps a circular area of a bitmap around a start point, either bulging it (scale) or pushing it
 * toward a drag direction (translate). morphBitmap validates the BeautyParams and makes an
 * ARGB_8888 copy into destBitmap. For every pixel in the square around the circle, it asks morph
 * for the source position, an inverse mapping, and copies that srcBitmap pixel. Pixels outside the
 * circle map to themselves, so only the disk changes.
 */
package com.weldaria.dollprint.util;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;

import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.view.BeautyView;

/**
 * 对图像的局部变形操作辅助类
 * 
 */
public class ImageMorph {
	/**
	 * These are the values of param.type. morph handles TYPE_SCALE and TYPE_TRANSLATE; any other
	 * value, TYPE_ROTAE included, leaves pixels unchanged.
	 */
	public static final int TYPE_ROTAE = 0x9878;
	public static final int TYPE_SCALE = 0x9877;
	public static final int TYPE_TRANSLATE = 0x9876;
	

	private static final String TAG = ImageMorph.class.getName();

	// 范围内做放大操作
	private static boolean morphScaleArea(BeautyView.BeautyParams ops) {
		PointF origPnt = null;
		for (int y = Math.round(ops.startY - ops.radius); y < Math.round(ops.startY + ops.radius); y++) {
			for (int x = Math.round(ops.startX - ops.radius); x < Math.round(ops.startX + ops.radius); x++) {
				origPnt = morph(ops, x, y, 0, 0);
				ops.destBitmap.setPixel(x, y, ops.srcBitmap.getPixel(
						Math.round(origPnt.x), Math.round(origPnt.y)));
			}
		}
		return true;
	}

	/**
	 * Returns false with no warp when srcBitmap is null, radius is 0, the copy check fails or the
	 * copy is null. Otherwise it samples only srcBitmap and writes into destBitmap.
	 */
	public static boolean morphBitmap(BeautyView.BeautyParams param) {

		Utils.LOGD(TAG, "#param:");
		// Any type other than TYPE_TRANSLATE is logged as TYPE_SCALE.
		Utils.LOGD(TAG, "  param.type:" + (param.type == TYPE_TRANSLATE ? "TYPE_TRANSLATE" : "TYPE_SCALE"));
		Utils.LOGD(TAG, "  param.radius:" + param.radius);
		Utils.LOGD(TAG, "  param.startX:" + param.startX);
		Utils.LOGD(TAG, "  param.startY:" + param.startY);
		Utils.LOGD(TAG, "  param.stopX:" + param.stopX);
		Utils.LOGD(TAG, "  param.stopY:" + param.stopY);
		Utils.LOGD(TAG, "  param.scale:" + param.scale);
		
		if (param.srcBitmap == null) {
			return false;
		}

		if (param.radius == 0) {
			return false;
		}

		// Both signs collapse to +1. For example, scale -3 becomes 1.0, not -1.0.
		if (Math.abs(param.scale) > 1) {
			param.scale = 1.0f;
		}
		if (!Utils.isCopyBitmapSafty(param.srcBitmap)) {
			Log.e(TAG, "Not enough memory to morph the bitmap.");
			return false;
		}
		
		param.destBitmap = Utils.copy(param.srcBitmap, Bitmap.Config.ARGB_8888, true);
		if (param.destBitmap == null) {
			return false;
		}
		
		PointF origPnt = null;//存贮原始图像对应的点
		// This keeps the drag direction but fixes its length at twice the radius. For example,
		// radius 10, start (100,100) and stop (103,104) give atan2(4,3), so cos 0.6 and sin 0.8,
		// and relStop becomes (112,116).
		double MAGIC_SCALE = 2.0;
		double lx = param.radius * MAGIC_SCALE;
		double ly = param.radius * MAGIC_SCALE;
		double diffX = param.stopX - param.startX;
		double diffY = param.stopY - param.startY;
		double rotRadians = Math.atan2(diffY, diffX);
		double relStopY = param.startY + ly * Math.sin(rotRadians);
		double relStopX = param.startX + lx * Math.cos(rotRadians);
		Utils.LOGD(TAG, "relStopX :" + relStopX + " relStopY:" + relStopY);
		// The upper bound is exclusive, so the square spans 2·radius pixels per side.
		for (int y = Math.round(param.startY - param.radius); y < Math.round(param.startY + param.radius); y++) {
			for (int x = Math.round(param.startX - param.radius); x < Math.round(param.startX + param.radius); x++) {

				origPnt = morph(param, x, y, relStopX, relStopY);

				// A pixel is written only when both the target and the rounded source lie inside
				// the bitmap. Because of the strict "> 0", row 0 and column 0 are never changed.
				if (Math.round(origPnt.x) > 0
						&& Math.round(origPnt.y) > 0
						&& Math.round(origPnt.x) < param.srcBitmap.getWidth()
						&& Math.round(origPnt.y) < param.srcBitmap.getHeight()
						&& x < param.srcBitmap.getWidth()
						&& y < param.srcBitmap.getHeight() 
						&& x > 0 && y > 0)
					param.destBitmap.setPixel(x, y, param.srcBitmap.getPixel(
							Math.round(origPnt.x), Math.round(origPnt.y)));
			}
		}
		return true;
	}

	/**
	 * Returns where in the source the given destination pixel should be read from. Points on or
	 * outside the radius return themselves.
	 */
	private static PointF morph(BeautyView.BeautyParams param, int mapPntX, int mapPntY, double relStopX, double relStopY) {
		double diffX = (double) mapPntX - param.startX;
		double diffY = (double) mapPntY - param.startY;
		double mMaxDist = param.radius;
		double mMaxDistSq = squared(mMaxDist);
		PointF origPnt = new PointF();

		if ((diffX <= -mMaxDist) || (diffX >= mMaxDist)
				|| (diffY <= -mMaxDist) || (diffY >= mMaxDist)) {
			origPnt.x = mapPntX;
			origPnt.y = mapPntY;
			return origPnt;
		}
		double distSq = hypotsq(diffX, diffY);
		if (distSq >= mMaxDistSq) {
			origPnt.x = mapPntX;
			origPnt.y = mapPntY;
			return origPnt;
		}
		double rootRatio = 0.0;
		double inverseWarp = 0.0;
		switch (param.type) {
		case TYPE_SCALE:
			// r = dist/radius lies in [0,1), and the factor is 1 - scale·(r-1)². For example,
			// radius 10, a point 5 away and scale 0.5 give r=0.5, factor 0.875, so it samples
			// 4.375 from the center and magnifies. At the edge the factor reaches 1, so there is
			// no seam.
			rootRatio = Math.sqrt(distSq / mMaxDistSq);
			inverseWarp = 1.0 - param.scale * squared(rootRatio - 1.0);
			
			origPnt.x = (float) (param.startX + inverseWarp * diffX);
			origPnt.y = (float) (param.startY + inverseWarp * diffY);
			
			return origPnt;
		case TYPE_TRANSLATE:
			// mSq is always (2·radius)². At the center the weight is (R²/(R²+4R²))² = 1/25. With
			// the (12,16) vector above, the sample shifts back by (0.48,0.64), and the weight
			// falls to 0 at the edge.
			double mSq = hypotsq(relStopX - param.startX, relStopY - param.startY);
			double edge_dist_sq = mMaxDistSq - distSq;
			rootRatio = edge_dist_sq / (edge_dist_sq + mSq);
			inverseWarp = squared(rootRatio);
			origPnt.x = (float) (mapPntX - (relStopX - param.startX) * inverseWarp);
			origPnt.y = (float) (mapPntY - (relStopY - param.startY) * inverseWarp);
			
			return origPnt; 
		default:
			origPnt.x = mapPntX;
			origPnt.y = mapPntY;
			return origPnt;		
			
		}
	}

	/**
	 * Averages the eight neighbours of the rounded point, excluding the point itself, from
	 * row-major ARGB arrays and writes the average at that point. Exact border coordinates are
	 * moved one pixel inward. Shifting right by 3 divides each channel sum by 8; for example,
	 * eight alphas of 255 sum to 2040, which gives 255.
	 */
	@SuppressWarnings("unused")
	private static boolean near(float x, float y, int[] srcImage,
			int[] destImage, int width, int height) {
		int nx = 0, ny = 0;
		int r = 0, g = 0, b = 0, a = 0;
		int color[] = new int[8];
		if ((width * height != srcImage.length)
				|| (width * height != destImage.length))
			return false;

		nx = Math.round(x);
		ny = Math.round(y);

		if (0 == nx)
			nx = 1;
		if (0 == ny)
			ny = 1;
		if (width - 1 == nx)
			nx = width - 2;
		if (height - 1 == ny)
			ny = height - 2;

		color[0] = srcImage[(ny - 1) * width + (nx - 1)];
		color[1] = srcImage[(ny - 1) * width + (nx)];
		color[2] = srcImage[(ny - 1) * width + (nx + 1)];
		color[3] = srcImage[(ny) * width + (nx - 1)];
		color[4] = srcImage[(ny) * width + (nx + 1)];
		color[5] = srcImage[(ny + 1) * width + (nx - 1)];
		color[6] = srcImage[(ny + 1) * width + (nx)];
		color[7] = srcImage[(ny + 1) * width + (nx + 1)];

		for (int i = 0; i < color.length; i++) {
			a += (color[i] >> 24) & 0x00ff;
			r += (color[i] >> 16) & 0x00ff;
			g += (color[i] >> 8) & 0x00ff;
			b += ((color[i])) & 0x00ff;
		}
		a = a >> 3;
		r = r >> 3;
		g = g >> 3;
		b = b >> 3;
		int resultColor = (a << 24) + (r << 16) + (g << 8) + b;
		destImage[ny * width + nx] = resultColor;
		return true;
	}

	private static double squared(double a) {
		return a * a;
	}

	/**
	 * This is the squared length, which lets distances be compared with radius² without a square
	 * root.
	 */
	private static double hypotsq(double a, double b) {
		return squared(a) + squared(b);
	}
}
