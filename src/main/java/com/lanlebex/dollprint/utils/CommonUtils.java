/*
 * Groups unrelated helpers for Android screens: starting activities without a transition, hiding
 * the soft keyboard, string and network checks, reading the app version, sizing a ListView to its
 * items, and cutting a round face image from a bitmap. getRoundFace calls findFace, which copies
 * the input to RGB_565 and detects one face. It then uses getMidEye and getFaceWidth to place and
 * size the crop, and finally RoundPicture to mask it to a circle. Bitmaps passed to getRoundFace
 * and RoundPicture are recycled inside them, so callers must not use them afterwards.
 */
package com.lanlebex.dollprint.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 通用工具
 *
 * 集合通用、不扩展的功能
 *
 *
 */
public class CommonUtils {
    private static final String TAG = "CommonUtils";

    public static void JumpActivity(Context context, Class<?> activity) {
        Intent intent = new Intent(context, activity);
        // FLAG_ACTIVITY_NO_ANIMATION suppresses the window transition for the new activity.
        // JumpActivityForResult does the same but delivers the result under requestCode.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    public static void JumpActivityForResult(Activity context, Class<?> activity, int requestCode) {
        Intent intent = new Intent(context, activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 隐藏软键盘
     *
     * @param activity
     */
    public static void hideSoftKeybord(Activity activity) {
        if (activity != null) {
            try {
                // peekDecorView returns null while the window has no decor, and a view that is not
                // attached has no token; in both cases no keyboard is hidden. Any exception is
                // swallowed.
                View v = activity.getWindow().peekDecorView();
                if (v != null && v.getWindowToken() != null) {
                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 判断字符串是否为空
     *
     * @param str
     * @return 为空返回true，不为空返回false
     */
    public static boolean isNull(String str) {
        // The check for the text null is case-sensitive and untrimmed, so "null" and "  " count as
        // empty but " null " and "NULL" do not.
        if (str == null || "".equals(str.trim()) || "null".equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * 判断网络是否可用
     *
     * @param mContext
     * @return
     */
    public static boolean isNetworkAvailable(Context mContext) {
        boolean mIsAvailable = false;
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Returns true as soon as any network reports CONNECTED, without checking its type or
            // whether it reaches the internet.
            NetworkInfo[] mTempNetworkInfos = cm.getAllNetworkInfo();
            if (mTempNetworkInfos != null) {
                for (int i = 0; i < mTempNetworkInfos.length; i++) {
                    if (mTempNetworkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        mIsAvailable = true;
                        break;
                    }
                }
            }
        }
        return mIsAvailable;
    }

    /**
     * 获得当前软件版本号
     *
     * @param context
     * @return
     */
    public static String softVersion(Context context) {
        PackageInfo pinfo = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pinfo.versionName;
    }

    /**
     * 识别人脸。
     *
     * @param bmp
     * @return bmp 为空或已回收、无法生成 RGB565 图像、或找不到人脸时返回null
     */
    public static FaceDetector.Face[] findFace(Bitmap bmp) {
        FaceDetector.Face[] mFace = null;
        if (null == bmp || bmp.isRecycled()) {
            Utils.LOGE("findFace", "获取脸部信息失败：null == bmp || null == mContext");
            return null;
        }
        if (!Utils.isCopyBitmapSafty(bmp)) {
            Utils.LOGE("findFace", "生成RGB565 Bitmap 失败");
            return null;
        }
        // FaceDetector works only on RGB_565 bitmaps, hence this copy. The copy is recycled right
        // after detection, as only the Face results are used afterwards.
        Bitmap bmp565 = Utils.copy(bmp, Bitmap.Config.RGB_565, true);
        if (bmp565 == null) {
            Utils.LOGE("findFace", "bmp565为空");
            return null;
        }
        // Detection is limited to one face, so the returned array has length 1 and holds the first
        // face found.
        FaceDetector mFaceDetector = new FaceDetector(bmp565.getWidth(),
                bmp565.getHeight(), 1);
        mFace = new FaceDetector.Face[1];
        int count = mFaceDetector.findFaces(bmp565, mFace);
        Utils.recyleBitmap(bmp565);
        if (0 == count) {
            Utils.LOGE("findFace", "找不到人像脸部");
            return null;
        }

        if (mFace == null) {
            return null;
        }
        return mFace;
    }

    /**
     * 获取双眼中点
     *
     * @param srcBitmap 图像
     * @return 找不到人脸时返回null.
     */
    public static PointF getMidEye(Bitmap srcBitmap) {
        FaceDetector.Face[] mFace = findFace(srcBitmap);
        if (mFace == null) {
            return null;
        } else if (mFace.length >= 0) {
            return getMidEye(mFace[0]);
        }
        return null;
    }

    /**
     * 获取双眼中点
     *
     * @param face
     * @return
     */
    public static PointF getMidEye(FaceDetector.Face face) {
        PointF eyeMid = null;
        if (face == null) {
            Utils.LOGE("getMidEye", "获得双眼中点失败：null == face");
            return eyeMid;
        }
        // Faces with confidence at or below 0.2 give null, so callers must handle null even when a
        // face was detected.
        if (face.confidence() > 0.2) {
            eyeMid = new PointF();
            face.getMidPoint(eyeMid);
        } else {
            Utils.LOGE("getMidEye", "获得双眼中点失败：face.confidence() < 0.2");
        }
        return eyeMid;
    }

    /**
     * 根据眼距估算脸宽
     *
     */
    public static int getFaceWidth(Context mContext, FaceDetector.Face face) {
        int faceWidth = 0;
        if (null == face || null == mContext) {
            Utils.LOGE("getFaceWidth", "获得脸部信息为空:null == face || null == mContext");
            return 0;
        }
        // 脸半径 = 2* 眼距,脸宽 = 2 * 脸半径 = 4* 眼距,防止脸被裁剪,所以加大
        faceWidth = (int) (3.8f * face.eyesDistance());
        return faceWidth;
    }

    /**
     * 描述：截取圆形脸部图像.
     *
     * @param srcBitmap 原图
     * @return 圆形图像
     */
    public static Bitmap getRoundFace(Context mContext, Bitmap srcBitmap,
                                      int radius) {
        if (null == srcBitmap || null == mContext) {
            Utils.LOGE("getRoundFace", "srcBitmap 为空  :null == srcBitmap || null == mContext");

            return null;
        }
        FaceDetector.Face[] face = findFace(srcBitmap);
        PointF eyeMid;
        // 脸宽
        int faceWidth;
        // 如果找不到人脸。
        if (null == face || face.length <= 0) {
            // 正方形长宽
            faceWidth = Math.min(srcBitmap.getWidth(), srcBitmap.getHeight());
            // 这个时候眼睛的中点即为实的 图像的中点
            eyeMid = new PointF(srcBitmap.getWidth() / 2,
                    srcBitmap.getHeight() / 2);
        } else {
            eyeMid = getMidEye(face[0]);
            faceWidth = getFaceWidth(mContext, face[0]);
            // 保证截取的边长，小于屏幕
            DisplayMetrics dm = new DisplayMetrics();
            if (mContext instanceof Activity) {
                ((Activity) mContext).getWindowManager().getDefaultDisplay()
                        .getMetrics(dm);
                faceWidth = Math.min(faceWidth, dm.widthPixels);
            }
        }
        // Scales the image so the face width maps onto the circle's diameter. Example: radius 100
        // and faceWidth 400 give 0.5. An eye at (300, 500) becomes (150, 250), and the translate
        // of (-50, -150) makes the matrix map it to (100, 100).
        float scaleRadio = ((radius * 2) * 1f) / faceWidth;
        eyeMid.x = scaleRadio * eyeMid.x;
        eyeMid.y = scaleRadio * eyeMid.y;
        Matrix m = new Matrix();
        // 居中
        m.reset();
        m.setScale(scaleRadio, scaleRadio);
        m.postTranslate(radius - eyeMid.x, radius - eyeMid.y);
        Bitmap temp = Utils.createBitmap(srcBitmap, 0, 0,
                srcBitmap.getWidth(), srcBitmap.getHeight(), m, false);
        // 原来bitmap没有用了，可以回收。
        if (temp != srcBitmap) {
            Utils.recyleBitmap(srcBitmap);
        }
        // The diameter is faceWidth times the scale, which equals 2 * radius up to float rounding
        // and the int cast. The crop is centred on the scaled eye point.
        return RoundPicture(temp, eyeMid, (int) (faceWidth * scaleRadio));

    }

    /**
     * 将图片转换为圆形
     *
     * @param srcBitmap 原图
     * @param center    进行裁剪的中心点
     * @param diaMeter  圆的直径
     * @return
     */
    public static Bitmap RoundPicture(Bitmap srcBitmap, PointF center,
                                      int diaMeter) {
        Bitmap rounPic = null;
        if (null == srcBitmap || diaMeter == 0) {
            Utils.LOGE("getRoundFace", "获取圆形图片失败:null == srcBitmap || diaMeter == 0");
            return null;
        }
        rounPic = Utils.createBitmap(diaMeter, diaMeter, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(rounPic);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff2c2d38);
        paint.setAntiAlias(true);
        RectF dst = new RectF(0, 0, diaMeter, diaMeter);

        // This is a source square of side diaMeter around center. For odd diameters the integer
        // halving makes it one pixel smaller than dst, so 201 draws a 200-pixel source into 201.
        Rect src = new Rect((int) (center.x - diaMeter / 2),
                (int) (center.y - diaMeter / 2),
                (int) (center.x + diaMeter / 2),
                (int) (center.y + diaMeter / 2));

        mCanvas.drawColor(Color.parseColor("#00ffffff"), PorterDuff.Mode.SRC_OVER);

        // A corner radius of half the diameter makes this a filled circle. Its opaque colour only
        // acts as the mask, since SRC_IN then keeps bitmap pixels only where the circle was drawn.
        mCanvas.drawRoundRect(dst, diaMeter / 2, diaMeter / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        mCanvas.drawBitmap(srcBitmap, src, dst, paint);

        // srcBitmap is recycled here, which releases getRoundFace's scaled copy, and direct
        // callers give up the bitmap they passed in.
        Utils.recyleBitmap(srcBitmap);
        return rounPic;

    }

    /**
     * 动态设置listview的高度
     *
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        //记录所有规定的的listView item的高度
        int totalHeight = 0;
        // 获取item长度
        int len = listAdapter.getCount();
        View listItem;
        // The height set at the end is the sum of item heights plus one divider between each pair.
        // Example: three 50-pixel items with a 2-pixel divider give 150 + 2 * 2 = 154.
        for (int i = 0; i < len; i++) {
            // Passing null as convertView makes the adapter build a fresh view for measuring. If
            // it returns null, the method stops without changing the height.
            listItem = listAdapter.getView(i, null, listView);
            if (listItem == null) {
                return;
            }
            Utils.LOGD(TAG, "listAdapter的长度为：" + len);
            // 获取item的高度和
            listItem.measure(0, 0);
            // The measure(0, 0) call uses an UNSPECIFIED spec of size 0, so each item reports its
            // natural height regardless of the list's width.
            totalHeight += listItem.getMeasuredHeight();
        }
        // 获取listView的布局参数
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // 设置高度
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // 设置参数
        listView.setLayoutParams(params);
    }
}
