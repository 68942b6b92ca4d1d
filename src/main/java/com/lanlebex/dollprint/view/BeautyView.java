/*
 * Android image view that shows one editable photo and applies touch-driven edits to it: blemish
 * removal, whitening, face thinning and eye enlarging, chosen by mType. While a finger is down,
 * onDraw shows a circular magnifier in a top corner. On release, onTouchEvent converts view points
 * to image pixels using the offsets and scale taken from Common.sImageMatrix, then hands a
 * parameter object to processImage. processImage copies a bitmap and passes it to
 * BeautyTools.skinBeauty together with mH, which later receives the result as msg.obj, displays
 * it, recycles replaced bitmaps and keeps mLastBitmap as a one-step undo base.
 * setBeautyEnable(true), setHandler and setOrignalBitmap are needed before touches do anything
 * useful.
 */
package com.lanlebex.dollprint.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Utils;
import com.selvedex.nativeclass.BeautyTools;

/*
 * 美容处理界面，整个美容的关键
 */
public class BeautyView extends ImageView {

    private static final String TAG = null;
    /**
     * mBitmap is the bitmap on screen and the one getBitmap returns; mCopyBitmap is the working
     * copy given to BeautyTools.skinBeauty, later replaced by the result that mH receives.
     */
    private Bitmap mBitmap, mCopyBitmap;

    // 处理类型， 0 - 暂不可用, 1 - 祛痘, 2 - 美白, 3 - 瘦脸 4- 大眼
    private int mType = 0;

    private Paint paint;
    private Matrix mDrawBmpMatrix = new Matrix();

    private boolean isShowMorph = false;
    // 大眼或瘦脸比例
    private float mScale = 0.1f;
    public static final int FACTOR = 2;
    /**
     * LEFT and RIGHT pick the top corner where the magnifier and its icon are drawn; the choice is
     * kept in indicateposition.
     */
    public static final int LEFT = 0x0044;
    public static final int RIGHT = 0x0045;
    private int indicateposition = LEFT;
    // 是否按下
    private boolean isDown = false;
    // 去暗沉
    private boolean isAntiShowdow = false;

    /**
     * mLastBitmap is the undo base that back2LastBeauty restores and that whitening starts from;
     * mOrignalBitmap is the source; tmpBm is scratch shared by mH and back2LastBeauty for the
     * bitmap being replaced.
     */
    private Bitmap mLastBitmap, mOrignalBitmap, tmpBm;

    /**
     * Translation and scale copied from Common.sImageMatrix in setBitmap, used to convert between
     * view pixels and image pixels.
     */
    private float mImgScale, mImgOftLeft, mImgOftTop;
    /**
     * Image-pixel coordinates of the latest touch, read by the magnifier and by the edit
     * parameters.
     */
    private float realx, realy, realsize;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the view and handleMessage runs on that thread; it is passed to
     * BeautyTools.skinBeauty, which posts its outcome back here.
     */
    private Handler mH = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            // 美颜完成
            case 0xFFFF:
                switch (mType) {
                // Whitening always starts from mLastBitmap, so mLastBitmap stays unchanged here
                // and only the replaced display is recycled, unless that display is the base
                // itself. Repeated whitening with new settings therefore replaces the earlier
                // result rather than stacking on it.
                case 2:
                    Utils.LOGD(TAG, "美白完后更新图像");
                    tmpBm = getBitmap();
                    mCopyBitmap = (Bitmap) msg.obj;
                    setBitmap(mCopyBitmap);
                    isCopyOrignal = false;
                    if (tmpBm != null && tmpBm != mLastBitmap) {
                        Utils.LOGD(TAG, "回收上次显示的图像");
                        synchronized (tmpBm) {
                            Utils.recyleBitmap(tmpBm);
                        }
                    }
                    break;
                // These edits build on each other: the replaced display becomes the new undo base
                // and the old base is recycled. Recycling is skipped when the replaced bitmap
                // already is the base, as right after setOrignalBitmap where mLastBitmap and
                // mBitmap are the same object; freeing it would free the bitmap about to be kept.
                case 1:
                case 3:
                case 4:
                    if (mType == 1) {
                        Utils.LOGD(TAG, "祛痘完后更新图像");
                    } else if (mType == 3) {
                        Utils.LOGD(TAG, "瘦脸完后更新图像");
                    } else if (mType == 4) {
                        Utils.LOGD(TAG, "大眼完后更新图像");
                    }

                    tmpBm = getBitmap();
                    mCopyBitmap = (Bitmap) msg.obj;
                    setBitmap(mCopyBitmap);
                    isCopyOrignal = false;
                    if (mLastBitmap != null && tmpBm != mLastBitmap) {
                        Utils.LOGD(TAG, "回收上次显示的图像");
                        synchronized (mLastBitmap) {
                            Utils.recyleBitmap(mLastBitmap);
                        }

                    }
                    mLastBitmap = tmpBm;
                    break;
                }

                // Runs for every completion whatever mType is: redraws, closes the progress dialog
                // opened in processImage and forwards the completion code to the host handler.
                System.gc();
                invalidate();
                Common.dismissWheelDialog();
                mHandler.sendEmptyMessage(0xFFFF);
                break;

            // 美颜失败
            case 0xDDDD:
            // On failure only the working copy is recycled; the display and the undo base stay as
            // they were.
            case 0xEEEE:
                Common.dismissWheelDialog();
                if (mCopyBitmap != null) {
                    synchronized (mCopyBitmap) {
                        Utils.recyleBitmap(mCopyBitmap);
                    }

                }
                Utils.LOGE(TAG, "美颜失败了");
                break;
            }
        }
    };

    // 拷贝对象
    private boolean isCopyOrignal = false;

    // 祛痘
    private int mCircleSize = 5;
    private Context mContext;

    /**
     * Codes sent to the host handler; MSG_HIDE_CANCEL follows a successful undo.
     */
    public static final int MSG_UPDATE_UI = 0x1234;
    public static final int MSG_HIDE_CANCEL = 0x1235;

    /**
     * Host handler from setHandler. onTouchEvent, mH and back2LastBeauty send to it directly, so
     * it must be set before touches or edits.
     */
    private Handler mHandler;

    // 客户端的点X,Y
    private int touchX, touchY;
    /**
     * Icon bitmaps for face thinning and eye enlarging, decoded in initView and redecoded at a new
     * size by setMorphRadius and setScale.
     */
    private Bitmap mEndBitmap, mStartBitmap, mEyesScaleBitmap;
    // 瘦脸时的开始和结束坐标
    private float mMorphStartX, mMorphStartY, mMorphStopX, mMorphStopY;
    // 瘦脸区域半径，以像素为单位
    private int mMorphRadius;
    // 放大镜半径
    private int mMagnifierRadius;
    // 放大镜X，Y坐标偏移量
    private int mMagnifierX;
    private int mMagnifierY;
    // 放大镜画笔
    private Paint mMagnifierPaint;
    // 针对瘦脸区域的画笔
    private Paint mDrawMorphAreaPaint;

    /**
     * Size chosen in onMeasure; the right-hand magnifier and its icons are placed from mWidth.
     */
    private int mWidth, mHeight;

    public BeautyView(Context context) throws Exception {
        this(context, null);
    }

    public BeautyView(Context context, AttributeSet attrs) throws Exception {
        this(context, attrs, 0);
    }

    public BeautyView(Context context, AttributeSet attrs, int defStyle) throws Exception {
        super(context, attrs, defStyle);
        // mContext is assigned before initView because initView decodes the icon resources through
        // it. Styled attributes at indices 0, 1 and 2 give the magnifier radius, default 70
        // pixels, and its x and y offsets, default 0.
        mContext = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AntiAnceView);
        mMagnifierRadius = array.getDimensionPixelSize(0, 70);
        mMagnifierX = array.getDimensionPixelSize(1, 0);
        mMagnifierY = array.getDimensionPixelSize(2, 0);
        initView();
        mDrawMorphAreaPaint = new Paint();
        mDrawMorphAreaPaint.setColor(Color.WHITE);
        mDrawMorphAreaPaint.setStrokeWidth(3);
        mDrawMorphAreaPaint.setAntiAlias(true);
        mDrawMorphAreaPaint.setStyle(Style.STROKE);
    }

    private void initView() {
        // Both paints draw white 4-pixel anti-aliased outlines; the three icons are decoded once
        // here and replaced when the radius or scale changes.
        paint = new Paint();
        paint.setStrokeWidth(4);
        paint.setStyle(Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setAlpha(255);

        mMagnifierPaint = new Paint();
        mMagnifierPaint.setStrokeWidth(4);
        mMagnifierPaint.setAntiAlias(true);
        mMagnifierPaint.setAlpha(64);
        mMagnifierPaint.setStyle(Style.STROKE);
        mMagnifierPaint.setColor(Color.WHITE);

        mStartBitmap = Utils.decodeResource(mContext, R.drawable.end_facethinner);
        mEndBitmap = Utils.decodeResource(mContext, R.drawable.start_facethinner);
        mEyesScaleBitmap = Utils.decodeResource(mContext, R.drawable.scale_eyes_pan); // 放大按钮图片
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An EXACTLY spec uses the given size; any other mode uses the bitmap's own size, so a
        // bitmap must be set before such a measure pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // 如果是恒定的大小，不调整
        if (widthMode == MeasureSpec.EXACTLY) {
            mWidth = width;
        } else {
            // 否则使用位图本身的大小
            mWidth = mBitmap.getWidth();
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            mHeight = height;
        } else {
            // 否则使用位图本身的大小
            mHeight = mBitmap.getHeight();
        }

        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * 美容处理方法 handle the bitmap according to the type
     * 
     * @param op
     */
    public void processImage(BeautyTools.BeautyParams op) {
        // A null op is ignored. Each accepted type shows the progress dialog, which is closed
        // either by mH or by the failure paths below.
        if (op != null) {
            switch (op.type) {

            case 2:
                Utils.LOGD(TAG, "美白磨皮操作");
                // Out-of-range radius (outside 0 to 300) or scale (outside 0 to 40) returns before
                // the dialog opens, with no message.
                if (op.radius > 300 || op.radius < 0 || op.scale > 40 || op.scale < 0) {
                    return;
                }
                Common.showWheelDialog(mContext);
                try {
                    // Copies the undo base rather than the display, so each whitening run starts
                    // from the same image. When Utils.isCopyBitmapSafty refuses, no job is started
                    // and mH receives nothing, so the dialog is closed here.
                    if (Utils.isCopyBitmapSafty(mLastBitmap)) {
                        Utils.LOGD(TAG, "拷贝旧bitmap");
                        mCopyBitmap = Utils.copy(mLastBitmap, Bitmap.Config.ARGB_8888, true);
                        Utils.LOGD(TAG, "开始美白");
                        if (!isAntiShowdow) {
                            BeautyTools.skinBeauty(mH, mCopyBitmap, op, true);
                        } else {
                            BeautyTools.skinBeauty(mH, mCopyBitmap, op, false);
                        }
                    } else {
                        Utils.LOGD(TAG, "内存不够拷贝");
                        Common.dismissWheelDialog();
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.str_memory_low_value), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.str_pic_handle_fail_value), Toast.LENGTH_LONG).show();
                    Common.dismissWheelDialog();
                }

                break;
            case 0:
                Utils.LOGD(TAG, "非法操作");
                break;
            case 1:
            case 3:
            case 4:
                if (4 == op.type) {
                    Utils.LOGD(TAG, "大眼操作");
                } else if (3 == op.type) {
                    Utils.LOGD(TAG, "瘦脸操作");
                } else if (1 == op.type) {
                    Utils.LOGD(TAG, "祛痘操作");
                }

                Common.showWheelDialog(mContext);
                try {
                    // These types copy the bitmap currently on screen, so each result builds on
                    // the previous edit.
                    if (Utils.isCopyBitmapSafty(getBitmap())) {
                        Utils.LOGD(TAG, "拷贝旧bitmap");
                        mCopyBitmap = Utils.copy(getBitmap(), Config.ARGB_8888, true);
                        BeautyTools.skinBeauty(mH, mCopyBitmap, op, false);
                    } else {
                        Utils.LOGD(TAG, "内存不够拷贝");
                        Common.dismissWheelDialog();
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.str_memory_low_value), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.str_pic_handle_fail_value), Toast.LENGTH_LONG).show();
                    Common.dismissWheelDialog();
                    e.printStackTrace();
                }

                break;
            }
        }
    }

    // 触摸 事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until setBeautyEnable(true), touches are consumed and ignored.
        if (!isEnable) {
            return true;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            isDown = true;
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            // A touch inside the top-left area, 2 × radius wide and 100 pixels taller than that,
            // moves the magnifier to the right corner; with the default radius 70, that area is
            // 140 by 240 pixels.
            if (touchX < mMagnifierRadius * 2 && touchY < mMagnifierRadius * 2 + 100) {
                indicateposition = RIGHT;
            } else {
                indicateposition = LEFT;
            }

            realx = screen2ImageX(touchX);
            realy = screen2ImageY(touchY);

            // Face thinning starts with a zero-length drag; ACTION_MOVE then moves only the stop
            // point.
            if (3 == mType) {
                Utils.LOGD(TAG, "记录瘦脸开始位置");
                mMorphStartX = touchX;
                mMorphStartY = touchY;
                mMorphStopX = touchX;
                mMorphStopY = touchY;
                displayMorphArea();
            }
            // Tells the host a touch began with code 0; code 1 is sent on release.
            mHandler.sendEmptyMessage(0);
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            // Only a release that follows a handled DOWN or MOVE runs an edit.
            if (isDown) {
                isDown = false;
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                realx = screen2ImageX(touchX);
                realy = screen2ImageY(touchY);

                if (1 == mType) {
                    Utils.LOGD(TAG, "祛痘处理: p.x = " + realx + " p.y = " + realy + " size =" + mCircleSize / mImgScale);
                    BeautyTools.BeautyParams op = new BeautyTools.BeautyParams(1);
                    // The brush radius is converted to image pixels: mCircleSize 10 with mImgScale
                    // 0.5 gives 20.
                    op.acneInfo = new BeautyTools.PointInfo(realx, realy, mCircleSize / mImgScale);
                    processImage(op);
                    mHandler.sendEmptyMessage(1);
                } else if (4 == mType) {
                    Utils.LOGD(TAG, "大眼处理: p.x = " + realx + " p.y = " + realy);
                    BeautyTools.BeautyParams op = new BeautyTools.BeautyParams(4);
                    op.srcBitmap = getBitmap();
                    op.startX = realx;
                    op.startY = realy;
                    op.scale = mScale;
                    // The eye radius grows with mScale and density and is converted to image
                    // pixels: mScale 0.1, mImgScale 0.5 and density 2 give 150 × 0.1 / 0.5 × 2 =
                    // 60.
                    op.radius = (150 * mScale) / mImgScale * this.getResources().getDisplayMetrics().density;
                    Utils.LOGD(TAG, "放大范围：radius = " + op.radius + ", scale" + op.scale);
                    processImage(op);
                } else if (3 == mType) {
                    Utils.LOGD(TAG, "开始瘦脸: p.x = " + realx + " p.y = " + realy + " scale = " + mScale);
                    // The drag start is kept in view coordinates and converted only here; the end
                    // is the release point, and mMorphRadius is divided by mImgScale like the
                    // blemish size.
                    BeautyTools.BeautyParams op = new BeautyTools.BeautyParams(3, getBitmap(), null, screen2ImageX(mMorphStartX), screen2ImageY(mMorphStartY), realx, realy, mMorphRadius
                            / mImgScale, mScale, null);
                    processImage(op);
                }

                hideMorphArea();
                invalidate();
                mHandler.sendEmptyMessage(1);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // This side test reads touchX and touchY from the previous event, because they are
            // updated only after it.
            if (touchX < mMagnifierRadius * 2 && touchY < mMagnifierRadius * 2 + 100) {
                indicateposition = RIGHT;
            } else {
                indicateposition = LEFT;
            }
            isDown = true;
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            mMorphStopX = touchX;
            mMorphStopY = touchY;

            realx = screen2ImageX(touchX);
            realy = screen2ImageY(touchY);

            invalidate();
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Overlays are drawn only while a finger is down, on top of the image that ImageView
        // draws.
        if (isDown) {
            if (1 == mType) {
                canvas.drawCircle(touchX, touchY, mCircleSize, paint);
            }
            // The magnified image is drawn first so the type-specific icon and the ring sit over
            // it.
            indicateFinger(canvas);
            if (indicateposition == LEFT) {

                if (4 == mType) {
                    canvas.drawBitmap(mEyesScaleBitmap, mMagnifierRadius + mMagnifierX / 2 - mEyesScaleBitmap.getWidth() / 2, mMagnifierRadius + mMagnifierY - mEyesScaleBitmap.getHeight()
                            / 2, null);

                } else if (3 == mType) {
                    canvas.drawBitmap(mStartBitmap, mMagnifierRadius + mMagnifierX / 2 - mStartBitmap.getWidth() / 2, mMagnifierRadius + mMagnifierY - mStartBitmap.getHeight() / 2, null);
                    // Face thinning draws the drag as a line with icons at both ends, in view
                    // coordinates; only this left branch draws them.
                    canvas.drawLine(mMorphStartX, mMorphStartY, mMorphStopX, mMorphStopY, mDrawMorphAreaPaint);
                    canvas.drawBitmap(mStartBitmap, mMorphStartX - mStartBitmap.getWidth() / 2, mMorphStartY - mStartBitmap.getHeight() / 2, mDrawMorphAreaPaint);
                    canvas.drawBitmap(mEndBitmap, mMorphStopX - mStartBitmap.getWidth() / 2, mMorphStopY - mStartBitmap.getHeight() / 2, mDrawMorphAreaPaint);

                } else if (1 == mType) {
                    // The brush circle is drawn at twice its size inside the magnifier, matching
                    // its 2× enlargement.
                    canvas.drawCircle(mMagnifierRadius + mMagnifierX / 2, mMagnifierRadius + mMagnifierY, mCircleSize * 2, paint);
                }
                canvas.drawCircle(mMagnifierRadius + mMagnifierX / 2, mMagnifierRadius + mMagnifierY, mMagnifierRadius, mMagnifierPaint);
            } else if (indicateposition == RIGHT) {
                // Mirrors the left branch, measuring from mWidth.
                if (4 == mType) {
                    canvas.drawBitmap(mEyesScaleBitmap, mWidth - mMagnifierRadius - mMagnifierX / 2 - mEyesScaleBitmap.getWidth() / 2, mMagnifierRadius + mMagnifierY - mEyesScaleBitmap.getHeight()
                            / 2, null);
                } else if (3 == mType) {
                    canvas.drawBitmap(mStartBitmap, mWidth - mMagnifierRadius - mMagnifierX / 2 - mStartBitmap.getWidth() / 2, mMagnifierRadius + mMagnifierY - mStartBitmap.getHeight() / 2, null);
                } else if (1 == mType) {
                    canvas.drawCircle(mWidth - mMagnifierRadius - mMagnifierX / 2, mMagnifierRadius + mMagnifierY, mCircleSize * 2, paint);
                }
                canvas.drawCircle(mWidth - mMagnifierRadius - mMagnifierX / 2, mMagnifierRadius + mMagnifierY, mMagnifierRadius, mMagnifierPaint);
            }

        }
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float mScale) {
        // The parameter shadows the field, so the icon is scaled by the new value before it is
        // stored: 0.1 gives 1 + 2 × 0.1 = 1.2 times. A fresh decode is scaled each time, so the
        // size never compounds; if createBitmap returns its input, that bitmap is kept.
        if (mType == 4) {
            mEyesScaleBitmap = Utils.decodeResource(mContext, R.drawable.scale_eyes_pan);
            Matrix tempMatrix = new Matrix();
            tempMatrix.postScale(1 + 2 * mScale, 1 + 2 * mScale);
            Bitmap output = Utils.createBitmap(mEyesScaleBitmap, 0, 0, mEyesScaleBitmap.getWidth(), mEyesScaleBitmap.getHeight(), tempMatrix, true);
            if (output != mEyesScaleBitmap) {
                Utils.recyleBitmap(mEyesScaleBitmap);
                mEyesScaleBitmap = output;
            }
        }
        this.mScale = mScale;
    }

    public void recyleAllBmp() {
        // Recycles the source, the undo base and the three icons; undo and icon drawing need these
        // fields set again afterwards.
        Utils.LOGD(TAG, "  回收原始图像");
        Utils.recyleBitmap(mOrignalBitmap);

        Utils.LOGD(TAG, "  回收历史图像");
        Utils.recyleBitmap(mLastBitmap);

        Utils.LOGD(TAG, "  回收瘦脸相关图像x2");
        Utils.recyleBitmap(mStartBitmap);
        Utils.recyleBitmap(mEndBitmap);

        Utils.LOGD(TAG, "  回收放大眼睛相关图像x1");
        Utils.recyleBitmap(mEyesScaleBitmap);
    }

    /**
     * 瘦脸操作，设置何时显示镜眼和终点位置
     */
    public void displayMorphArea() {
        isShowMorph = true;
    }

    /**
     * 瘦脸操作，设置何时隐藏镜眼和终点位置
     */
    public void hideMorphArea() {
        isShowMorph = false;
    }

    /**
     * 瘦脸半径需要，根据手机浮动调整
     * 
     * @param radius
     */
    public void setMorphRadius(int radius) {
        // For face thinning the icons are redecoded and scaled by radius / 50, so 50 keeps their
        // size and 75 makes them 1.5 times larger.
        if (mType == 3) {
            mStartBitmap = Utils.decodeResource(mContext, R.drawable.end_facethinner);
            mEndBitmap = Utils.decodeResource(mContext, R.drawable.start_facethinner);
            Matrix tempMatrix = new Matrix();
            tempMatrix.postScale(radius / 50f, radius / 50f);
            Utils.LOGD(TAG, "针对瘦脸的开始图标进行缩放处理");
            Bitmap output = Utils.createBitmap(mStartBitmap, 0, 0, mStartBitmap.getWidth(), mStartBitmap.getHeight(), tempMatrix, true);
            if (output != mStartBitmap) {
                Utils.recyleBitmap(mStartBitmap);
                mStartBitmap = output;
            }

            Utils.LOGD(TAG, "针对瘦脸的结束图标进行缩放处理");
            output = Utils.createBitmap(mEndBitmap, 0, 0, mEndBitmap.getWidth(), mEndBitmap.getHeight(), tempMatrix, true);
            if (output != mEndBitmap) {
                Utils.recyleBitmap(mEndBitmap);
                mEndBitmap = output;
            }
        }

        // Set for every type and converted to pixels: 60 at density 1.5 gives 90.
        mMorphRadius = Math.round(radius * this.getResources().getDisplayMetrics().density);
    }

    /**
     * 回退操作
     */
    public void back2LastBeauty() {
        Utils.LOGD(TAG, "撤消操作");
        // 回退对像非空而且也不是当前显示的对象的时候
        if (mLastBitmap != null && !mLastBitmap.isRecycled() && getBitmap() != mLastBitmap) {
            tmpBm = getBitmap();

            // Shows the base and frees the edited bitmap, then makes a fresh copy of the original
            // the next base, so a second undo returns to the original image.
            setBitmap(mLastBitmap);
            Utils.recyleBitmap(tmpBm);

            // 撤销之后隐藏撤销按钮
            mHandler.sendEmptyMessage(MSG_HIDE_CANCEL);
            if (Utils.isCopyBitmapSafty(mOrignalBitmap)) {
                mLastBitmap = Utils.copy(mOrignalBitmap, Config.ARGB_8888, true);
                isCopyOrignal = true;
            } else {
                // If the copy is refused, mLastBitmap still equals the display and a further undo
                // does nothing.
                Toast.makeText(mContext, mContext.getResources().getString(R.string.str_memory_low_value), Toast.LENGTH_LONG).show();

            }

        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    private float screen2ImageX(float screenx) {
        // With offset 40 and scale 0.5, view x 140 maps to image x 200; image2ScreenX reverses it,
        // giving 200 × 0.5 + 40 = 140.
        return (screenx - mImgOftLeft) / mImgScale;
    }

    private float screen2ImageY(float screeny) {
        return (screeny - mImgOftTop) / mImgScale;
    }

    private float image2ScreenX(float imagex) {
        return imagex * mImgScale + mImgOftLeft;
    }

    private float image2ScreenY(float imagey) {
        return imagey * mImgScale + mImgOftTop;
    }

    /**
     * 设置美容处理的bitmap
     */
    public void setBitmap(Bitmap bmp) {

        // Reads the shared matrix: indices 2 and 5 are the x and y translation, and index 0 is the
        // x scale, which is also used for y. Offsets are truncated to whole pixels. The same
        // matrix is applied to the view so these fields match what is drawn; Common.sImageMatrix
        // must exist before the first call.
        Matrix imgmatrix = Common.sImageMatrix;

        float[] values = new float[9];
        imgmatrix.getValues(values);
        mImgOftLeft = (int) values[2];
        mImgOftTop = (int) values[5];
        mImgScale = values[0];

        Utils.LOGD(TAG, "mImgOftLeft: " + mImgOftLeft + " mImgOftTop: " + mImgOftTop + " mImgScale:" + mImgScale);

        mBitmap = bmp;
        setImageBitmap(bmp);
        setImageMatrix(Common.sImageMatrix);
        invalidate();
    }

    public void setOrignalBitmap(Bitmap bitmap) {
        // Shows a mutable ARGB_8888 copy of the source that is both display and undo base, the
        // shared object mH checks before recycling. The previous display is recycled only after
        // the new one is set. A refused copy changes nothing but mOrignalBitmap and shows an error
        // toast.
        mOrignalBitmap = bitmap;
        if (Utils.isCopyBitmapSafty(mOrignalBitmap)) {
            Bitmap tmpBm = mBitmap;
            mBitmap = Utils.copy(bitmap, Config.ARGB_8888, true);
            isCopyOrignal = true;
            mLastBitmap = mBitmap;
            setBitmap(mBitmap);
            Utils.recyleBitmap(tmpBm);
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.str_open_pic_error_value), Toast.LENGTH_LONG).show();
        }

    }

    public Bitmap getOrignalBitmap() {
        return mOrignalBitmap;
    }

    /**
     * 设置祛痘大小
     */
    public void setCircleSize(int size) {
        // Converts density-independent size to pixels: 5 at density 2 gives 10.
        mCircleSize = (int) Math.round(size * this.getResources().getDisplayMetrics().density);
    }

    /**
     * 外部设置 handler
     * 
     * @param handler
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    // 在放大镜中绘制触摸点附近放大后的图像
    private void indicateFinger(Canvas canvas) {

        // The shader is scaled to twice the on-screen scale and translated so image point (realx,
        // realy) lands at (mMagnifierRadius, mMagnifierRadius) in canvas space. With scale 0.5,
        // radius 70 and realx 200, the scale is 1 and the x shift is 70 − 200 = −130, so 200 maps
        // to 70. The oval bounds then clip it to a circle 2 × radius wide in the chosen corner.
        BitmapShader shader = new BitmapShader(mBitmap, TileMode.CLAMP, TileMode.CLAMP);

        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setShader(shader);

        float[] values = new float[9];
        Common.sImageMatrix.getValues(values);

        Matrix sm = new Matrix();
        // 放大2倍
        sm.setScale(values[0] * 2, values[4] * 2);

        // 让触摸点位于放大镜中心
        sm.postTranslate(mMagnifierRadius - realx * values[0] * 2, mMagnifierRadius - realy * values[4] * 2);
        shapeDrawable.getPaint().getShader().setLocalMatrix(sm);

        if (indicateposition == LEFT) {
            shapeDrawable.setBounds(mMagnifierX, mMagnifierY, mMagnifierX + mMagnifierRadius * 2, mMagnifierY + mMagnifierRadius * 2);
        }
        if (indicateposition == RIGHT) {
            shapeDrawable.setBounds(mWidth - mMagnifierRadius * 2 - mMagnifierX, mMagnifierY, mWidth - mMagnifierX, mMagnifierY + mMagnifierRadius * 2);
        }

        shapeDrawable.draw(canvas);

    }


    // 是否能够响应Beauty效果
    private boolean isEnable = false;

    public void setBeautyEnable(boolean isEnable) {
        // Read only by onTouchEvent.
        this.isEnable = isEnable;
    }

    /**
     * Getter mType.
     * 
     * @return the mType
     */
    public int getType() {
        return mType;
    }

    /**
     * Setter mType.
     *
     * @param type
     *            the mType to set
     */
    public void setType(int type) {
        // Switching from one non-zero type to another commits the display as the undo base and
        // recycles the old base, so undo cannot cross a tool switch. Setting the current type
        // again, or leaving type 0, commits nothing.
        if (type != mType) {
            if (mType != 0) {
                if (mLastBitmap != mBitmap) {
                    Utils.recyleBitmap(mLastBitmap);
                    Toast.makeText(mContext, "正在保存图像...", 500).show();
                    mLastBitmap = mBitmap;

                }

            }

        }
        this.mType = type;
    }

    /**
     * 局部变形（ImageMorph）和滤镜（NativeFilter）的参数；各字段的含义随 type 而定。
     */
    public static class BeautyParams {
        public int type;
        public Bitmap srcBitmap;
        public Bitmap destBitmap;
        public float startX;
        public float startY;
        public float stopX;
        public float stopY;
        public float radius;
        public float scale;
        public com.lanlebex.dollprint.utils.Pointinfo acneInfo;
    }

}
