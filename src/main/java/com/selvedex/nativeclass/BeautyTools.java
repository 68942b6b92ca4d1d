/*
 * Runs beauty filters on a mutable ARGB_8888 bitmap through native routines, on a background
 * thread, and reports the outcome to a Handler as MSG_ codes. skinBeauty copies the pixels into an
 * int buffer. It optionally runs antiShadow, then one operation chosen by BeautyParams.type, and
 * writes the buffer back into the same bitmap. Calls are serialized on the class lock, and they
 * reuse one pixel buffer held through a static WeakReference. PointInfo carries the acne position
 * and size, and BeautyParams carries the operation type and its numeric settings.
 */
package com.selvedex.nativeclass;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.lanlebex.dollprint.utils.Utils;

import java.lang.ref.WeakReference;

public class BeautyTools {
    /**
     * Sent when there is nothing to do, when the buffer copy is judged unsafe, or when type is
     * TYPE_NONE; in these cases the bitmap is not written back.
     */
    public static final int MSG_IGNOR = 0xDDDD;   // 文件不满足条件忽略
    public static final int MSG_OK = 0xFFFF;   //处理完成
    public static final int MSG_REMOVEANCE_START = 0xEFFF;   //去痣开始
    public static final int MSG_REMOVEANCE_OK = 0xEFEE;   //去痣结束
    public static final int MSG_ERROR = 0xEEEE;    //C++发生错误

    public static final int NATIVE_TRUE=1;
    public static final int NATIVE_FALSE=0;

    /**
     * Cached pixel buffer reused across calls; being weak, the garbage collector may clear it
     * between calls, and it is then reallocated.
     */
    private static WeakReference<int []> mWPBmpPixData;

    /**
     *  美颜 去痣  工具类
     * @param handler 线程消息返回接口
     * @param bitmap 源文件
     * @param param 美颜参数
     * @param isAntiShadow 是否先去阴影
     */
    public static void skinBeauty(final Handler handler, final Bitmap bitmap, final BeautyParams param, final boolean isAntiShadow) throws Exception{
        // The mutability check runs on the caller's thread and throws before any thread starts, so
        // no handler message is sent in this case.
        if(!bitmap.isMutable()){
            throw new Exception("bitmap is not mutable can not to be draw into.");
        }

        Thread thr = new Thread(){
            public void run(){
                // Locking on the class makes concurrent calls run one at a time, which the shared
                // cached buffer requires.
                synchronized (BeautyTools.class) {
                // With a null param and no shadow pass there is no work. This guarantees that
                // param is non-null whenever the switch below is reached.
                if(param == null && isAntiShadow == false) {
                    Utils.LOGE("skinBeauty", "不满足处理条件，发送MSG_IGNOR信息");
                    handler.sendEmptyMessage(BeautyTools.MSG_IGNOR);
                    return ;
                }
                int[] mBmpPixData=null;
                if(mWPBmpPixData!=null) {
                    mBmpPixData =  mWPBmpPixData.get();
                }

                // Reallocates when the cache was cleared or the size changed, for example a
                // 640x480 bitmap needs 307200 ints.
                if(mBmpPixData == null || mBmpPixData.length != bitmap.getWidth()*bitmap.getHeight()) {
                    if(!Utils.isCopyBitmapSafty(bitmap)){
                        Utils.LOGE("# BeautyTools","Memory not enough!");
                        handler.sendEmptyMessage(BeautyTools.MSG_IGNOR);
                        return;
                    }
                    mBmpPixData = new int[bitmap.getWidth()*bitmap.getHeight()];
                    mWPBmpPixData=new WeakReference<int[]>(mBmpPixData);
                }


                // The int buffer holds one packed ARGB value per pixel, so other configs are
                // rejected with MSG_ERROR before any pixel is read.
                if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                    handler.sendEmptyMessage(MSG_ERROR);
                    return ;
                }

                bitmap.getPixels(mBmpPixData, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

                if(isAntiShadow) {
                    if (antiShadow( mBmpPixData, bitmap.getWidth(), bitmap.getHeight()) == NATIVE_FALSE){
                        handler.sendEmptyMessage(MSG_ERROR);
                        Utils.LOGE("# BeautyTools","antiShadow error happen.");
                        return;
                    }
                    // Shadow removal alone writes the pixels back and sends an empty MSG_OK,
                    // without the bitmap in obj, unlike the final message below.
                    if(param==null){
                        bitmap.setPixels(mBmpPixData, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                        handler.sendEmptyMessage(MSG_OK);
                        return ;
                    }
                }

                // A type not listed here matches no case, so the untouched buffer is written back
                // and MSG_OK is still sent.
                switch (param.type) {
                    case BeautyParams.TYPE_NONE:
                        Utils.LOGD("# BeautyTools","BeautyParams == TYPE_NONE");
                        handler.sendEmptyMessage(BeautyTools.MSG_IGNOR);
                        return;
                    case BeautyParams.TYPE_ANTI_ACNE:{
                        // A null acneInfo skips the native call, yet the code still breaks to the
                        // write-back and reports MSG_OK; 20 is passed as the level argument.
                        if(param.acneInfo!=null &&
                                removeAcne(mBmpPixData, bitmap.getWidth(), bitmap.getHeight(),
                                        param.acneInfo.x, param.acneInfo.y, param.acneInfo.size,20)==NATIVE_FALSE){
                            handler.sendEmptyMessage(MSG_ERROR);
                            Utils.LOGE("# BeautyTools","TYPE_ANTI_ACNE error happen.");
                            return;
                        }
                    }
                    break;
                    case BeautyParams.TYPE_WHITE_BLUR:
                        // radius drives whitening and scale drives blurring, each only when
                        // nonzero; with both zero the pixels are written back unchanged.
                        if(param.radius != 0 && skinWhite(mBmpPixData, bitmap.getWidth(), bitmap.getHeight(), param.radius)==NATIVE_FALSE){
                            handler.sendEmptyMessage(MSG_ERROR);
                            Utils.LOGE("# BeautyTools","TYPE_WHITE_BLUR  error happen.");
                            return;
                        }
                        if(param.scale != 0 && skinBlur(mBmpPixData, bitmap.getWidth(), bitmap.getHeight(), param.scale)==NATIVE_FALSE){
                            Utils.LOGE("# BeautyTools","TYPE_WHITE_BLUR  error happen.");
                            handler.sendEmptyMessage(MSG_ERROR);
                            return;
                        }
                        break;
                    case BeautyParams.TYPE_FACE_THIN:
                        // Face thinning runs only when radius is nonzero and eye scaling only when
                        // scale is nonzero; both pass type as the warp type, scale as depth and
                        // radius as the last argument.
                        if(param.radius != 0 && warp(mBmpPixData, bitmap.getWidth(), bitmap.getHeight(), param.type,param.startX,param.startY,param.stopX,param.stopY,param.scale,param.radius)==NATIVE_FALSE){
                            Utils.LOGE("# BeautyTools","TYPE_FACE_THIN error happen.");
                            handler.sendEmptyMessage(MSG_ERROR);
                            return;
                        }
                        break;
                    case BeautyParams.TYPE_SCALE_EYE:
                        if( param.scale != 0 && warp(mBmpPixData, bitmap.getWidth(), bitmap.getHeight(), param.type,param.startX,param.startY,param.stopX,param.stopY,param.scale,param.radius)==NATIVE_FALSE){
                            Utils.LOGE("# BeautyTools","TYPE_SCALE_EYE error happen.");
                            handler.sendEmptyMessage(MSG_ERROR);
                            return;
                        }
                        break;
                }
                // Writes into the caller's bitmap, so the result is visible in the same object
                // that the message carries in obj.
                bitmap.setPixels(mBmpPixData, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

                Message msg = new Message();
                msg.obj = bitmap;
                msg.what = MSG_OK;
                Utils.LOGD("skinBeauty", "完成一次脸部操作");
                handler.sendMessage(msg);
                }
            }
        };
        thr.setPriority(Thread.MAX_PRIORITY);
        thr.start();
    }

    /**
     * The enclosing class reads the private fields directly, which Java permits for a nested
     * class.
     */
    public static class PointInfo {
        private float x;
        private float y;
        private float size;

        /**
         * The int values widen to float, so both constructors store the same kind of data.
         */
        public PointInfo(int x, int y, int size) {
            this.x = x;
            this.y = y;
            this.size = size;
        }
        public PointInfo(float x, float y, float size) {
            this.x = x;
            this.y = y;
            this.size = size;
        }
        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getSize() {
            return size;
        }

        public void setSize(float size) {
            this.size = size;
        }

    }

    /**
     * skinBeauty reads type, acneInfo, radius, scale and the start and stop coordinates. Which of
     * radius and scale is required depends on type, as traced in the switch.
     */
    public static class BeautyParams{
        public static final int TYPE_NONE = 0;
        public static final int TYPE_ANTI_ACNE = 1; //去痣
        public static final int TYPE_WHITE_BLUR = 2;
        public static final int TYPE_FACE_THIN = 3;
        public static final int TYPE_SCALE_EYE = 4;

        public int type = TYPE_NONE;
        public Bitmap srcBitmap;
        public Bitmap destBitmap;
        public float startX;
        public float startY;
        public float stopX;
        public float stopY;
        public float radius;
        public float scale;
        public PointInfo acneInfo;
        public static boolean finished = false;
        public BeautyParams(){}
        public BeautyParams(int type
                ,Bitmap srcBmp
                ,Bitmap destBmp
                ,float startx
                ,float starty
                ,float stopx
                ,float stopy
                ,float radius
                ,float scale, PointInfo info) {
            this.type = type;
            this.srcBitmap = srcBmp;
            this.destBitmap = destBmp;
            this.startX = startx;
            this.startY = starty;
            this.stopX = stopx;
            this.stopY = stopy;
            this.radius = radius;
            this.scale = scale;
            this.acneInfo = info;
        }
        public BeautyParams(int type) {
            this.type = type;
        }

    }
    private native static int removeAcne(int[] data, int w, int h
            ,final float newPosx,final float newPosy,final float newPosr
            ,int level);


    private native static int warp(final int[]	data,final int width,final int height
            ,int warpType
            ,final float warpStartX,final float warpStartY
            ,final float warpEndX,final float warpEndY
            ,float depth,final float re);

    private native static int skinWhite(int[] data, int w, int h, float level);

    private native static int skinBlur(final int[] data, int w, int h, final float radius);

    private native static int antiShadow(final int[] data, int w, int h);

    static {
        // Runs once, when the class is initialized; the native methods declared above are resolved
        // from this library.
        System.loadLibrary("cocos2dcpp");
    }
}
