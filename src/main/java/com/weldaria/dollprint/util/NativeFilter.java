/*
 * Applies image filters to Android bitmaps and reports the outcome to a Handler as MSG_OK,
 * MSG_ERROR or MSG_IGNOR in msg.what. Most filters run on a new thread under a lock on
 * NativeFilter.class. Each of those copies the ARGB_8888 pixels into a shared, weakly held int
 * buffer and runs native routines from the "nativefilter" library, or the Java tone curve in
 * contrastAndBrightV2. It then writes the buffer back and posts the code. The file-based blur
 * instead works on files and posts the new path.
 */
package com.weldaria.dollprint.util;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanlebex.dollprint.utils.Pointinfo;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.view.BeautyView;

import java.lang.ref.WeakReference;

public class NativeFilter {
	/**
	 * Codes posted as msg.what; MSG_IGNOR means the bitmap was left untouched because there was
	 * nothing to do or too little memory.
	 */
	public static final int MSG_ERROR = 0xEEEE;
	public static final int MSG_OK = 0xFFFF;
	public static final int MSG_IGNOR = 0xDDDD;
	public static final int MSG_REMOVEANCE_START = 0xEFFF;
	public static final int MSG_REMOVEANCE_OK = 0xEFEE;
	/**
	 * Return values of the native routines; callers treat anything other than NATIVE_FALSE as
	 * success.
	 */
	public static final int NATIVE_FALSE = 0;
	public static final int NATIVE_TRUE = 1;
	
	static{
		// A load failure is only printed, so the class still loads, but the first native call will
		// then throw UnsatisfiedLinkError.
		try{
			System.loadLibrary("nativefilter");
		}	catch(UnsatisfiedLinkError	ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Pixel buffer reused across calls while its length equals width*height; the garbage collector
	 * may clear it between calls, forcing reallocation.
	 */
	private static WeakReference<int[]> mWPBmpPixData;

	public static native int YUV4202Rgba8888(byte[] input, int[] output, int width, int height);

	private static native int blur1(String srcFile , String dstFile ,int sigma);
	
	private static native int blur2(int[] data , int width , int height ,int sigma);
	
	private static native int contrastAndBright(int[] data , int width , int height ,int c , int b);
	
	private static native int autoColorLevel(int[] data , int width , int height , float sizepange);
	
	public static native int removeAcne(int[] data , int width , int height ,int x , int y , int size , int mode);

	private static native int sharpen(int[] data, int width, int height, int size);
	
	/**
	 * Adds 0.5 and truncates toward zero: 2.5 gives 3, 2.4 gives 2, and -0.7 gives 0.
	 */
	public static int round (float a ) {
		return (int) (0.5f + a );
	}
	
	private static int blur(String srcFile, String dstFile, int sigma){
		return blur1(srcFile, dstFile, sigma);
	}
	
	/**
	 * Runs without the class lock since it touches no shared buffer; the output path is the input
	 * plus "new.jpg", so "a.jpg" becomes "a.jpgnew.jpg", sent in msg.obj.
	 */
	public static void blurImage(final Handler handler,final String fileName , final int level ){
		new Thread() {
			public void run() {
				String newFile = fileName + "new.jpg";
				if (blur(fileName, newFile, level) == NATIVE_TRUE) {
					Message msg = handler.obtainMessage();
					msg.obj = newFile;
					msg.what = MSG_OK;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(MSG_ERROR);
				}
			}
		}.start();
	}
	
	/**
	 * Only type 34 sets degrees, with radius as whitening and scale as blur; any other type leaves
	 * both at 0, so only acne removal can apply. Null params is reported as MSG_IGNOR on the
	 * calling thread.
	 */
	public static void filterImage(final Handler handler,final Bitmap bmp , final BeautyView.BeautyParams params) throws Exception{
		if(params == null){
			handler.sendEmptyMessage(MSG_IGNOR);
			return;
		}
		int blurDegree = 0 ;
		int whiteningDegree = 0 ;
		// Locks params so radius and scale are read as a consistent pair.
		synchronized (params) {
			switch (params.type) {
			case 34:
				whiteningDegree  = round(params.radius);
				blurDegree  = round(params.scale);
				break;
			default:
				break;
			}
		}
		filterImage(handler, bmp, blurDegree, whiteningDegree, params.acneInfo);
	}
	
	public static void filterImage(final Handler handler,final Bitmap bmp
			, final int blurDegree
			, final int whiteningDegree
			, final Pointinfo acne) throws Exception{
		// Checked on the caller's thread, so this throws before any worker thread starts.
		if(!bmp.isMutable()){
			throw new Exception("bitmap is not mutable can not to be draw into.");
		}
		if(acne == null && blurDegree == 0 && whiteningDegree == 0){
			handler.sendEmptyMessage(MSG_IGNOR);
			return;
		}
		Thread thr = new Thread(){
			public void run() {
				// Serialises every filter that uses the shared buffer, so two threads never fill
				// or read it at once.
				synchronized (NativeFilter.class) {
				int[] mBmpPixData = null;
				if (mWPBmpPixData != null) {
					mBmpPixData = mWPBmpPixData.get();
				}
				// Reallocates when the buffer was cleared or sized for another bitmap; a 640x480
				// bitmap needs 307200 ints.
				if (mBmpPixData == null
						|| (mBmpPixData != null && mBmpPixData.length != bmp
								.getWidth() * bmp.getHeight())) {
					// Here a failed memory check posts MSG_IGNOR, whereas the other filters post
					// MSG_ERROR.
					if (!Utils.isCopyBitmapSafty(bmp)) {
						Log.w("blurImage:", "Memory not enough!");
						handler.sendEmptyMessage(MSG_IGNOR);
						return;
					}
					mBmpPixData = new int[bmp.getWidth() * bmp.getHeight()];
					mWPBmpPixData = new WeakReference<int[]>(mBmpPixData);
				}
				if(bmp.getConfig() != Bitmap.Config.ARGB_8888){
					handler.sendEmptyMessage(MSG_ERROR);
					return;
				}
				// Fills the buffer row by row with stride equal to the width, so pixel (x, y) sits
				// at w*y + x.
				bmp.getPixels(mBmpPixData, 0, bmp.getWidth(), 0, 0,
						bmp.getWidth(), bmp.getHeight());
				//先模糊
				if(blurDegree != 0){
					if (blur2(mBmpPixData, bmp.getWidth(),
							bmp.getHeight(), blurDegree) == NATIVE_FALSE) {
						handler.sendEmptyMessage(MSG_ERROR);
						return;
					}
				}
				//后对比度和亮度
				if (whiteningDegree != 0) {
					// The whitening degree becomes the control-point offset c of the tone curve.
					if (contrastAndBrightV2(mBmpPixData, bmp.getWidth(),
							bmp.getHeight(), whiteningDegree, whiteningDegree) == NATIVE_FALSE) {
						Utils.LOGE("setImageEffect", "error happen.");
						handler.sendEmptyMessage(MSG_ERROR);
						return;
					}
				}
				//去痘
				if (acne != null) {
					// Mode 3 is passed as is; the return value is not checked, so MSG_OK follows
					// either way.
					NativeFilter.removeAcne(mBmpPixData,
							bmp.getWidth(),
							bmp.getHeight(),
							acne.getX(),
							acne.getY(),
							acne.getSize(),
							3);
				}
				// Reached only when every requested step succeeded; any earlier return leaves the
				// bitmap unchanged.
				bmp.setPixels(
                        mBmpPixData, 0, bmp.getWidth(), 0, 0, bmp.getWidth(),
                        bmp.getHeight());
				handler.sendEmptyMessage(MSG_OK);
				}
			};
		};
		thr.setPriority(Thread.MAX_PRIORITY );
		thr.start();
	}
	
	
	public static void blurImage(final Handler handler,final Bitmap bmp , final int sigma ) throws Exception{
		if(!bmp.isMutable()){
			throw new Exception("bitmap is not nutable can not to be draw into.");
		}
		new Thread() {
			public void run() {
				synchronized (NativeFilter.class) {
				// A zero sigma is ignored only after the lock is taken, so it still waits for any
				// running filter.
				if(sigma == 0){
					handler.sendEmptyMessage(MSG_IGNOR);
					return;
				}
				int[] mBmpPixData = null;
				if (mWPBmpPixData != null) {
					mBmpPixData = mWPBmpPixData.get();
				}
				if (mBmpPixData == null
						|| (mBmpPixData != null && mBmpPixData.length != bmp
								.getWidth() * bmp.getHeight())) {
					if (!Utils.isCopyBitmapSafty(bmp)) {
						Utils.LOGE("blurImage:", "Memory not enough!");
						handler.sendEmptyMessage(MSG_ERROR);
						return;
					}
					mBmpPixData = new int[bmp.getWidth() * bmp.getHeight()];
					mWPBmpPixData = new WeakReference<int[]>(mBmpPixData);
				}
				if(bmp.getConfig() != Bitmap.Config.ARGB_8888){
					handler.sendEmptyMessage(MSG_ERROR);
					return;
				}
				bmp.getPixels(mBmpPixData, 0, bmp.getWidth(), 0, 0,
						bmp.getWidth(), bmp.getHeight());
				// Blurs in place; the bitmap is written only on success.
				if (blur2(mBmpPixData, bmp.getWidth(),
						bmp.getHeight(), sigma) != NATIVE_FALSE) {
					bmp.setPixels(
                            mBmpPixData, 0, bmp.getWidth(), 0, 0, bmp.getWidth(),
                            bmp.getHeight());
					handler.sendEmptyMessage(MSG_OK);
				} else {
					handler.sendEmptyMessage(MSG_ERROR);
				}
				}
			};
		}.start();
	}
	
	
	//磨皮
	public static void setImageEffect(final Handler handler, final Bitmap bmp,
			final int blur, final int contrast, final int bright) {
		new Thread() {
			public void run() {
				synchronized (NativeFilter.class) {
				int mBmpPixData[] = null;
				if (mWPBmpPixData != null) {
					mBmpPixData = mWPBmpPixData.get();
				}
				if (mBmpPixData == null
						|| (mBmpPixData != null && mBmpPixData.length != bmp.getWidth()*bmp.getHeight()) ) {
					if (!Utils.isCopyBitmapSafty(bmp)) {
						Utils.LOGE("setImageEffect", "# Memory not enough!");
						handler.sendEmptyMessage(MSG_ERROR);
						return;
					}
					mBmpPixData = new int[bmp.getWidth() * bmp.getHeight()];
					mWPBmpPixData = new WeakReference<int[]>(mBmpPixData);
				}
				
				if(bmp.getConfig() != Bitmap.Config.ARGB_8888){
					handler.sendEmptyMessage(MSG_ERROR);
					return;
				}
				
				bmp.getPixels(mBmpPixData, 0, bmp.getWidth(), 0, 0,
						bmp.getWidth(), bmp.getHeight());
				// Blur runs before contrast and brightness, so the tone change applies to the
				// blurred pixels.
				if (blur != 0) {
					if (blur2(mBmpPixData,bmp.getWidth(),
							bmp.getHeight(),blur) == NATIVE_FALSE) {
						Utils.LOGE("setImageEffect", "error happen.");
						handler.sendEmptyMessage(MSG_ERROR);
						return;
					}
				}
				if (contrast != 0 || bright != 0 ) {
					if ( contrastAndBright(mBmpPixData, bmp.getWidth(),
							bmp.getHeight(), contrast, bright) == NATIVE_FALSE) {
						Utils.LOGE("setImageEffect", "error happen.");
						handler.sendEmptyMessage(MSG_ERROR);
						return;
					}
				}else if (blur == 0){
					handler.sendEmptyMessage(MSG_IGNOR);
					return;
				}
				bmp.setPixels(
                        mBmpPixData, 0, bmp.getWidth(), 0, 0, bmp.getWidth(),
                        bmp.getHeight());
				handler.sendEmptyMessage(MSG_OK);
				}
			};
		}.start();
	}

	//锐化
	public static void sharpenImage(final Handler handler, final Bitmap bmp) {
		new Thread() {
			public void run() {
				synchronized (NativeFilter.class) {
				int[] mBmpPixData = null;
				if (mWPBmpPixData != null) {
					mBmpPixData = mWPBmpPixData.get();
				}
				if (mBmpPixData == null
						|| (mBmpPixData != null && mBmpPixData.length != bmp
								.getWidth() * bmp.getHeight())) {
					if (!Utils.isCopyBitmapSafty(bmp)) {
						Utils.LOGE("sharpenImage", "# Memory not enough!");
						handler.sendEmptyMessage(MSG_ERROR);
						return;
					}
					mBmpPixData = new int[bmp.getWidth() * bmp.getHeight()];
					mWPBmpPixData = new WeakReference<int[]>(mBmpPixData);
				}
				
				if(bmp.getConfig() != Bitmap.Config.ARGB_8888){
					handler.sendEmptyMessage(MSG_ERROR);
					return;
				}

				bmp.getPixels(mBmpPixData, 0, bmp.getWidth(), 0, 0,
						bmp.getWidth(), bmp.getHeight());
				
				// Sharpens with size 0 and writes back only on success.
				if (NativeFilter.sharpen(mBmpPixData, bmp.getWidth(),
						bmp.getHeight(), 0) != NATIVE_FALSE) {
					bmp.setPixels(
                            mBmpPixData, 0, bmp.getWidth(), 0, 0, bmp.getWidth(),
                            bmp.getHeight());
					handler.sendEmptyMessage(MSG_OK);
				} else {
					handler.sendEmptyMessage(MSG_ERROR);
				}
				}
			};
		}.start();
	}

	//自动色阶
	public static void autoColorBalance(final Handler handler, final Bitmap bmp) {
		new Thread() {
			public void run() {
				synchronized (NativeFilter.class) {

				int[] mBmpPixData = null;
				if (mWPBmpPixData != null) {
					mBmpPixData = mWPBmpPixData.get();
				}
				if (mBmpPixData == null
						|| (mBmpPixData != null && mBmpPixData.length != bmp
								.getWidth() * bmp.getHeight())) {
					if (!Utils.isCopyBitmapSafty(bmp)) {
						Utils.LOGE("autoColorBalance", "Memory not enough!");
						handler.sendEmptyMessage(MSG_ERROR);
						return;
					}
					mBmpPixData = new int[bmp.getWidth() * bmp.getHeight()];
					mWPBmpPixData = new WeakReference<int[]>(mBmpPixData);
				}
				
				if(bmp.getConfig() != Bitmap.Config.ARGB_8888){
					handler.sendEmptyMessage(MSG_ERROR);
					return;
				}
				
				bmp.getPixels(mBmpPixData, 0, bmp.getWidth(), 0, 0,
						bmp.getWidth(), bmp.getHeight());
				// Passes the fixed fraction 0.055 to the native auto-level routine.
				if (NativeFilter.autoColorLevel(mBmpPixData, bmp.getWidth(),
						bmp.getHeight(), 0.055F) != NATIVE_FALSE) {
					bmp.setPixels(
                            mBmpPixData, 0, bmp.getWidth(), 0, 0, bmp.getWidth(),
                            bmp.getHeight());
					handler.sendEmptyMessage(MSG_OK);
				} else {
					handler.sendEmptyMessage(MSG_ERROR);
				}
				}
			};
		}.start();
	}
	
	
	
	/**
	 * Quadratic Bezier (1-t)^2*z0 + 2t(1-t)*z1 + t^2*z2; with z0=0, z1=512, z2=1024 and t=0.5 this
	 * gives 0+256+256=512.
	 */
	private static float CalculateQuadSpline(float z0,float z1,float z2,float t) {
		float a1 = (float) ((1.0 - t) * (1.0 - t) * z0);
		float a2 = (float) (2.0 * t * (1.0f - t) * z1);
		float a3 = t * t * z2;
		float tmp = a1 + a2 + a3;
		return tmp;
	}
	
	/**
	 * Samples 1025 points from t=0 upward in steps of 1/1024 along a curve from (0,0) through the
	 * control point to (1024,1024). x is rounded so later lookups match whole positions. With the
	 * control x between 0 and 1024, x never decreases as t grows.
	 */
	private static PointF[] bezierCurver(PointF p) {
		int pointsNum = 1024 ;
		PointF[] newPointF = new PointF[pointsNum+1];
		float sz0 = 0;
		float sz1 = p.x ;
		float sz2 = pointsNum ;//max of x
		float sw0 = 0 ;
		float sw1 = p.y ;
		float sw2 = pointsNum; //max of y
		float t = 0 ;
		float dt = 1f / pointsNum;
		for (int i = 0; i <= pointsNum; i++) {
			float x = CalculateQuadSpline(sz0, sz1, sz2, t);
			float y = CalculateQuadSpline(sw0, sw1, sw2, t);
			x = round(x);
			newPointF[i] = new PointF(x, y);
			t += dt;
		}
		return newPointF;
	}
	
	private static PointF[] bezierCurver(float x , float y){
		return bezierCurver(new PointF(x, y));
	}
	
	private static float getColorLevelfromBezier(final PointF[] bc , final int c){
		// Integer division gives 1025/255 = 4, so channel value c maps to curve x = 4c with a
		// half-window of 2. For c=10 the points with x in 38..42 are averaged, and the loop stops
		// after that run since x only grows. On the straight curve their y averages 40, and
		// dividing by 4 returns 10. If nothing was summed it returns init, which is c*4.
		int sumCount = bc.length / 255;
		int init = c * sumCount;
		float colormid = sumCount / 2 ;
		float result = 0 ;
		int cc = 0 ;
		for (int i = 0; i < bc.length; i++) {
			if (bc[i].x >= init - colormid && bc[i].x <= init + colormid) {
				result += bc[i].y;
				cc++;
			}else{
				if(cc != 0){
					break;
				}
			}
		}
		return (result > 0 ? result / cc / sumCount : init);
	}
	
	/*
	 * controlPointOffset is capped at about sqrt(512*512 + 512*512)
	 */
	private static float[] getBeizerColor(float controlPointOffset){
		// Clamps the offset to 0..724.0704, the distance from (512,512) to (0,1024). Dividing by
		// 1.4142 moves the control point along that diagonal. Offset 0 puts it at (512,512), a
		// straight identity curve. Larger offsets bend the curve upward, lifting the mid-tones.
		float[] colorData = new float[256];
		if(controlPointOffset > 724.0704f){
			controlPointOffset = 724.0704f;
		}
		if(controlPointOffset < 0){
			controlPointOffset = 0f;
		}
		PointF[] beizer = bezierCurver(512 - controlPointOffset/1.4142f, 512 + controlPointOffset/1.4142f);
		for (int  i = 0; i < colorData.length; i++) {
			colorData[i] = getColorLevelfromBezier(beizer, i);
		}
		return colorData;
	}

	//对比度和亮度
	private static int contrastAndBrightV2(int[] bmpArr, int w, int h,
			int contrast, float c) {
		// The 256-entry table is rebuilt on every call; each channel is then replaced by its table
		// value.
		float[] colorData = getBeizerColor(c);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int color = bmpArr[w * y + x];
				int r = (color & 0xFF0000) >> 16;
				int g = (color & 0xFF00) >> 8;
				int b = (color & 0xFF);

				r = round( colorData[r]);
				g = round( colorData[g]);
				b = round( colorData[b]);

				// Values above 255 are capped.
				r = r > 255 ? 255 : r;
				g = g > 255 ? 255 : g;
				b = b > 255 ? 255 : b;
				// Alpha is forced to 0xff, so any source transparency is lost.
				bmpArr[w * y + x] = 0xff000000 | (r << 16) | (g << 8) | (b);
			}
		}
		return NATIVE_TRUE;
	}
}
