/*
 * Captures a front-facing portrait, either from the live camera or from an image picked in the
 * system gallery, and turns it into a screen-sized JPEG whose path goes back to the caller or on
 * to BeautyAct. onCreate reads the mode, checks storage, builds the views and creates the Preview.
 * A shutter press reaches the Preview callback, a Task runs openAndSaveImageMatrix, and mH then
 * calls Next. A gallery pick goes through onActivityResult, SelectPictureTask,
 * openAndSaveImageMatrix and ARG_SHOW_PHOTO, and the user positions the image with onTouch before
 * Next. isTakePictureMode, mBitmap and mImageMatrix are shared by these steps.
 */
package com.lanlebex.dollprint.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.ImageHelper;
import com.lanlebex.dollprint.utils.ModeParamHelper;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.UmengStatisticsDateUtils;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.view.MySurfaceView;
import com.lanlebex.dollprint.view.Preview;
import com.quaranor.db.entity.ModeParam;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Implements OnTouchListener for the pan/zoom/rotate gesture, which showSelectPictureUI attaches
 * to mImgFrontBg, and FaceDetectionListener for camera face callbacks. The sensor listener methods
 * do no work.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TakePictureAct extends BaseActivity implements View.OnTouchListener,
        SensorEventListener, Camera.FaceDetectionListener {

    private static final String TAG = "TakePictureActivity";

    /**
     * This tag and the next travel in msg.arg1 so that mH can tell a gallery-pick result apart
     * from the other task completions.
     */
    public static final int ARG_PICTURE_SELECT_SUCESS = 74560;

    public static final int ARG_PICTURE_SELECT_FAILED = 74561;

    /**
     * Tags a finished shutter capture, which mH turns into a call to Next.
     */
    private static final int ARG_AUTO_TAKE_PHOTO = 2385;

    /**
     * Tags a finished decode of a picked image, which mH turns into showing mBitmap with
     * mImageMatrix.
     */
    private static final int ARG_SHOW_PHOTO = 2386;

    private TextView mTvPageStatus;

    private Preview mPreview;

    /**
     * Static, so it outlives this instance. When it is true, goBack in take mode clears it and
     * finishes instead of opening the home page.
     */
    public static boolean creatLibEnter = false;

    private Button mBtnBack;

    private Button mBtnNext;

    private Button mBtnReverse;

    private Button mBtnLocalFile;

    private RelativeLayout mRLTouchArea;

    private TextView mTvClickTakePic;

    private RelativeLayout mRlNext;

    private RelativeLayout mRlReverse;

    private RelativeLayout mRlLocalFile;

    private RelativeLayout mRlBack;

    private ImageView mIvSwitchDetected;

    /**
     * Start value of the countdown. clearNotifyText restores mSeconds to it, and notifyText
     * displays mSeconds.
     */
    private final int DELAYTIME = 3;

    private int mSeconds = DELAYTIME;

    private ImageView mImgFrontBg;

    private RelativeLayout mRlBottomBar;

    private LinearLayout mLlTakeAlignment;

    private TextView mTvTakeAlignment;

    private ImageView mIvTakeAlignment;

    private LinearLayout mLlAlignment; // 拍照进来时的指引上面绿色框

    private SensorManager mSensorManager;

    private ImageView mImgShowBitmap;

    private MySurfaceView mDebugSurfaceView;

    private FrameLayout mRlPreviewLayout;

    /**
     * The decoded, rotation-corrected image. openAndSaveImageMatrix replaces it, Next draws it,
     * and goBack, onActivityResult and onDestroy recycle it.
     */
    private Bitmap mBitmap;

    private Button mTakepic;

    /**
     * Width and height of mBitmap, used to center and scale it in mImageMatrix.
     */
    private int mBitmapWidth;

    private int mBitmapHeight;

    private DisplayMetrics mDisplayMetrics;

    /**
     * Gates the face and light hints in mFaceDetectHandler and the restart of the face/light check
     * in changeCamera and onResume.
     */
    private boolean isOpenFaceDetected = true;

    /**
     * False once the shutter callback fires, once localFile starts or while showSelectPictureUI is
     * shown; showTakePicutreUI sets it back to true. takePicture, localFile, goBack, Next and
     * onResume all branch on it.
     */
    private boolean isTakePictureMode = true; // 拍照模式和选择图片模式，默认拍照模式

    private AlertDialog mGuidDialog;

    private Sensor mLightSensor; // 光线感应器

    private ModeParam mMode;

    /**
     * True when the caller only wants a picture back. Next then returns the path with setResult,
     * and the camera-only controls are hidden.
     */
    private boolean onlySelectPic;//判断是否选择图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_takepic);
        // With no mode extra, a normal-mode ModeParam with both head log ids set to null is used.
        // getTakeAlignmentText and Next depend on mMode being set here.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("take_act_mode") != null) {
            String json = getIntent().getExtras().getString("take_act_mode");
            mMode = Utils.getGsonParser().fromJson(json, ModeParam.class);
        } else {
            mMode = new ModeParam();
            mMode.setCurrentMode(ModeParamHelper.TAKE_ACT_MODE.normal.getValueInt());
            mMode.setMan_create_head_log_id(null);
            mMode.setWoman_create_head_log_id(null);
        }
        checkDeviceInfo();
        // onlySelectPic must be read before initView, which hides controls based on it, and before
        // showGuide.
        if (getIntent() != null && getIntent().getExtras() != null) {
            onlySelectPic = getIntent().getExtras().getBoolean("onlySelectPic");
        }

        initView();
        initListener();
        showGuide();
    }

    private void showGuide() {
        // The guide is shown only on the first normal entry. In onlySelectPic mode the flag is
        // left unset, so the guide still appears on a later camera entry. The camera is
        // initialised on both paths.
        boolean hasBoot = Common.getSPBoolean(this, "takepictureFirst");
        if (hasBoot) {
            initCamera();
        } else { // 第一次，先显示用户引导页面
            if (!onlySelectPic) {
                showTakePicGuid();
                Common.setSPBoolean(this, "takepictureFirst", true);
            }
            initCamera();
        }

    }

    private void initCamera() {
        // preview
        Bundle bdl = new Bundle();
        // Opens the front camera with mirroring off.
        bdl.putInt("cameraId", Camera.CameraInfo.CAMERA_FACING_FRONT);
        mPreview = new Preview(this, bdl);
        mPreview.setFrontCameraMirror(false);
        mRlPreviewLayout = (FrameLayout) findViewById(R.id.previewLayout);
        // In debug builds the layout's MySurfaceView stays in place as an overlay. Otherwise the
        // layout is emptied and the overlay reference is set to null.
        if (Utils.DEBUG) {
            mDebugSurfaceView = (MySurfaceView) findViewById(R.id.mySurfaceView1);
            mDebugSurfaceView.drawLine();
        } else {
            mRlPreviewLayout.removeAllViews(); // 清除surfaceview
            mDebugSurfaceView = null;
        }

        // Show the Preview in the preview_fl
        mRlPreviewLayout.addView(mPreview, 0);

        mPreview.setOnPictureTakeCallback(new Preview.OnPictureTakeCallback() {
            @Override
            public void onPictureTaken(String path) {
                Utils.LOGD(TAG, "拍照完成，开始保存");
                // Switching mode at once makes takePicture ignore further shutter presses while
                // the capture is processed.
                isTakePictureMode = false;

                String finalPath = path;
                TaskService
                        .newTask(new Task(TakePictureAct.this, mH) {

                            @Override
                            public void run() {
                                // Decodes and stores the shot. ARG_AUTO_TAKE_PHOTO then makes mH
                                // call Next, which with isTakePictureMode false renders the result
                                // and leaves the screen.
                                openAndSaveImageMatrix(finalPath);
                                mH.sendObjectMessage(
                                        Task.TASK_OK,
                                        null,
                                        ARG_AUTO_TAKE_PHOTO);
                            }
                        }, "setOnPictureTakeCallback");
            }
        });

    }

    /**
     * 加载矩阵，保存到sdcard
     *
     * @param path 打开图片路径
     */
    private void openAndSaveImageMatrix(String path) {
        // Recycles the previous image and leaves mBitmap null. If decoding stops early below,
        // mBitmap stays null, so Next returns at once and ARG_SHOW_PHOTO shows no image.
        Utils.recyleBitmap(mBitmap);
        mBitmap = null;
        File picFile = new File(path);
        String exif_orientation_s = "";
        int image_rotation = 0;
        try {
            // 读取相机角度
            Utils.LOGD(TAG, "    read exif orientation");
            exif_orientation_s = new ExifInterface(picFile.getAbsolutePath())
                    .getAttribute(ExifInterface.TAG_ORIENTATION);
            Utils.LOGD(TAG, "    exif orientation string: "
                    + exif_orientation_s);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 图片没有方向信息时按未知方向处理
        if (exif_orientation_s == null) {
            exif_orientation_s = "";
        }

        int exif_orientation = 0;
        // The EXIF value is a numeric string, so it is compared with the decimal text of each
        // constant. For example "6" (ORIENTATION_ROTATE_90) gives 90.
        if (exif_orientation_s.equals("" + ExifInterface.ORIENTATION_NORMAL)
                || exif_orientation_s.equals("" + ExifInterface.ORIENTATION_UNDEFINED)) {
            exif_orientation = 0;
        } else if (exif_orientation_s.equals("" + ExifInterface.ORIENTATION_ROTATE_180)) {
            exif_orientation = 180;
        } else if (exif_orientation_s.equals("" + ExifInterface.ORIENTATION_ROTATE_90)) {
            exif_orientation = 90;
        } else if (exif_orientation_s.equals("" + ExifInterface.ORIENTATION_ROTATE_270)) {
            exif_orientation = 270;
        } else {
            Utils.LOGD(TAG, "    unsupported exif orientation: "
                    + exif_orientation_s);
        }

        Utils.LOGD(TAG, "    exif orientation: " + exif_orientation);

        // image_rotation starts at 0, so this is the EXIF angle, kept within 0..359.
        image_rotation = (image_rotation + exif_orientation) % 360;

        // Sample factor chosen for the display size. A result of 0 aborts before anything is
        // decoded.
        int ratio = Utils.calculateInSampleSize(path, mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
        if (ratio == 0) {
            return;
        }
        Utils.LOGD(getClass(), "  压缩系数：" + ratio);
        Bitmap temp = Utils.safeCreateBitmap(this, path, ratio);
        if (temp == null) return;
        /** 修正相机旋转角度 */
        if (image_rotation != 0) {
            Matrix m = new Matrix();
            // Rotates about the bitmap center, for example (270, 360) for a 540x720 image.
            m.setRotate(image_rotation, (float) temp.getWidth() * 0.5f, (float) temp.getHeight() * 0.5f);
            Utils.LOGD(getClass(), "  修正图像旋转");
            mBitmap = Utils.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), m, true);
            // temp is recycled only when a separate bitmap came back, so the image now held in
            // mBitmap is never recycled here.
            if (mBitmap != temp) {
                Utils.recyleBitmap(temp);
            }
        } else {
            mBitmap = temp;
        }
        mBitmapWidth = mBitmap.getWidth();
        mBitmapHeight = mBitmap.getHeight();

        Utils.LOGD(getClass(), "Bitmap width:" + mBitmapWidth + " height:" + mBitmapHeight);

        // Any file already at the next image name is removed before the JPEG is written.
        File f = new File(ImageHelper.getNextImageName(true));
        Utils.LOGD(getClass(), "压缩图片保存路径：" + f.getAbsolutePath());
        f.delete();

        try {
            FileOutputStream fos = new FileOutputStream(f);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }

        String pathName = f.getAbsolutePath();

        // Centers the bitmap, then scales it about the screen center by the larger of the two
        // screen/bitmap ratios, so the image covers the whole screen. For a 1080x1920 screen and a
        // 540x720 bitmap: the shift is (270, 600), the ratios are 2 and 2.67, and scaling by 2.67
        // makes the image 1440x1920.
        mImageMatrix.reset();
        //居中
        mImageMatrix.postTranslate((Common.getScreenWidth(this) - mBitmapWidth) / 2, (Common.getScreenHeight(this) - mBitmapHeight) / 2);
        Utils.LOGD(getClass(), "图片平移位置：x:"
                + (Common.getScreenWidth(this) - mBitmapWidth) / 2 + " y:"
                + (Common.getScreenHeight(this) - mBitmapHeight) / 2);

        if ((float) Common.getScreenWidth(this) / (float) mBitmapWidth > (float) Common
                .getScreenHeight(this)
                / (float) mBitmapHeight) {
            mImageMatrix.postScale((float) Common.getScreenWidth(this)
                            / (float) mBitmapWidth,
                    (float) Common.getScreenWidth(this)
                            / (float) mBitmapWidth,
                    Common.getScreenWidth(this) / 2,
                    Common.getScreenHeight(this) / 2);

        } else {
            mImageMatrix.postScale((float) Common.getScreenHeight(this)
                            / (float) mBitmapHeight,
                    (float) Common.getScreenHeight(this)
                            / (float) mBitmapHeight,
                    Common.getScreenWidth(this) / 2,
                    Common.getScreenHeight(this) / 2);
        }
        if (Utils.DEBUG) {
            final float values[] = new float[9];
            mImageMatrix.getValues(values);
            Utils.LOGD(getClass(), "图片显示缩放比：" + values[Matrix.MSCALE_X]);
        }
    }

    /**
     * Sizes the overlay views as fractions of the screen height. For a 1920 px tall screen, the
     * hint's top margin is 241, the hint text box is 80 tall and the switch icon is 170 square.
     */
    private void initView() {
        int screenHeight = Common.getScreenHeight(this);
        mRlBottomBar = (RelativeLayout) findViewById(R.id.rlayout_bottom_id);
        mTakepic = (Button) findViewById(R.id.btn_takepic_id);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        mDisplayMetrics = Common.getDisplayMetrics(this);

        mLlAlignment = (LinearLayout) findViewById(R.id.rlayout_alignment_id);

        mLlTakeAlignment = (LinearLayout) findViewById(R.id.lin_take_alignment_id);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLlTakeAlignment.getLayoutParams();
        params.topMargin = (int) (screenHeight * 0.126);
        mLlTakeAlignment.setLayoutParams(params);

        mTvTakeAlignment = (TextView) findViewById(R.id.tv_take_alignment_id);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mTvTakeAlignment.getLayoutParams();
        params2.height = (int) (screenHeight * 0.042);
        params2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mTvTakeAlignment.setLayoutParams(params2);
        // setTextSize(float) takes sp, so 2.5% of the height in pixels is converted to
        // density-independent units first.
        mTvTakeAlignment.setTextSize(Utils.px2dip(this, screenHeight *0.025f));
        mTvTakeAlignment.setPadding(0, 0, (int) (screenHeight * 0.026), 0);

        mIvTakeAlignment = (ImageView) findViewById(R.id.iv_take_alignment_id);
        LinearLayout.LayoutParams params21 = (LinearLayout.LayoutParams) mIvTakeAlignment
                .getLayoutParams();
        params21.height = (int) (screenHeight * 0.057);
        params21.width = (int) (screenHeight * 0.026);
        mIvTakeAlignment.setLayoutParams(params21);

        mTvPageStatus = (TextView) findViewById(R.id.tv_takepic_status_id);

        mBtnBack = (Button) findViewById(R.id.btn_back_id);
        mBtnNext = (Button) findViewById(R.id.btn_go_on_id);
        mBtnReverse = (Button) findViewById(R.id.btn_reverse_id);
        mBtnLocalFile = (Button) findViewById(R.id.btn_local_file_id);
        mRLTouchArea = (RelativeLayout) findViewById(R.id.rlayout_touch_area_id);
        mTvClickTakePic = (TextView) findViewById(R.id.tv_tackpic_note_id);

        mImgFrontBg = (ImageView) findViewById(R.id.iv_alignment_id);
        mImgShowBitmap = (ImageView) findViewById(R.id.img_show_bitmap);

        mRlNext = (RelativeLayout) findViewById(R.id.rlayout_next_id);
        mRlReverse = (RelativeLayout) findViewById(R.id.rlayout_reverse_id);
        mRlLocalFile = (RelativeLayout) findViewById(R.id.rlayout_local_file_id);
        mRlBack = (RelativeLayout) findViewById(R.id.rlayout_back_id);

        int iconWidth = (int) (screenHeight * 0.089);
        mIvSwitchDetected = (ImageView) findViewById(R.id.iv_switch_face_detected);
        RelativeLayout.LayoutParams params1 =
                (RelativeLayout.LayoutParams) mIvSwitchDetected.getLayoutParams();
        params1.width = iconWidth;
        params1.height = iconWidth;
        // Margins scale with the icon. A 170 px icon gets a right margin of 44 and a bottom margin
        // of 53.
        params1.rightMargin = (int) (iconWidth * 0.259);
        params1.bottomMargin = (int) (iconWidth * 0.317);
        mIvSwitchDetected.setLayoutParams(params1);

        if (onlySelectPic) {
            hideUnUsse();
        }
    }

    /**
     * Used in onlySelectPic mode to hide the continue, local-file, alignment, face overlay and
     * face-switch controls.
     */
    private void hideUnUsse() {
        mRlNext.setVisibility(View.GONE);
        mRlLocalFile.setVisibility(View.GONE);
        mLlAlignment.setVisibility(View.GONE);
        mRlNext.setVisibility(View.GONE);
        mImgFrontBg.setVisibility(View.GONE);
        mIvSwitchDetected.setVisibility(View.GONE);
        mLlTakeAlignment.setVisibility(View.GONE);
    }

    /**
     * One shared listener serves every button, and each clickable container wraps a button. The
     * face-switch icon stays unclickable until message 306 in mFaceDetectHandler enables it.
     */
    private void initListener() {
        mTakepic.setOnClickListener(mListener);
        mBtnBack.setOnClickListener(mListener);
        mBtnNext.setOnClickListener(mListener);
        mBtnReverse.setOnClickListener(mListener);
        mBtnLocalFile.setOnClickListener(mListener);
        mRLTouchArea.setOnClickListener(mListener);
        mRLTouchArea.setVisibility(View.VISIBLE);
        mRlNext.setOnClickListener(mListener);
        mRlReverse.setOnClickListener(mListener);
        mRlLocalFile.setOnClickListener(mListener);
        mRlBack.setOnClickListener(mListener);
        mIvSwitchDetected.setOnClickListener(mListener);
        mIvSwitchDetected.setClickable(false);
    }

    /**
     * 拍照
     */
    private void takePicture() {
        // Does nothing once a shot is being processed or a picked image is shown.
        if (isTakePictureMode) { // 进入选择图片界面之后不允许拍照
            Utils.LOGD(TAG, "点击了拍照");
            mPreview.takePicturePressed();// 拍照
        }
    }

    /**
     * 监听事件
     */
    View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each button and its enclosing RelativeLayout share a case, so a tap on either does
            // the same thing.
            switch (v.getId()) {
                case R.id.btn_takepic_id:
                    takePicture();
                    break;
                case R.id.btn_reverse_id:
                case R.id.rlayout_reverse_id:
                    changeCamera();
                    break;
                case R.id.btn_go_on_id:
                case R.id.rlayout_next_id:
                    Utils.LOGD(TAG, "点击了继续");
                    Next();
                    break;
                case R.id.btn_local_file_id:
                case R.id.rlayout_local_file_id:
                    if (isTakePictureMode) {
                        localFile();
                    }
                    break;
                case R.id.rlayout_touch_area_id:
                    // A tap anywhere on the preview area asks for a single autofocus.
                    mPreview.tryAutoFocus(true, false); // 自动对焦一次
                    break;
                case R.id.btn_back_id:
                case R.id.rlayout_back_id:
                    goBack();
                    break;
                case R.id.iv_switch_face_detected: // 点击重新指引页面
                    Utils.LOGD(TAG, "点击拍照指引");
                    UmengStatisticsDateUtils.sendUmengClickEvent(TakePictureAct.this, "show_user_guide");
                    showTakePicGuid();
                    // Besides showing the guide again, this resets the hint to the mode text in
                    // its normal style.
                    mTvTakeAlignment.setText(getTakeAlignmentText());
                    mTvTakeAlignment.setBackgroundResource(R.drawable.bg_photograph);
                    mIvTakeAlignment.setImageResource(R.drawable.bg_photograph_head);
                    mImgFrontBg.setImageResource(R.drawable.face_detected_error);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 切换摄像头
     */
    private void changeCamera() {
        Utils.LOGD(TAG, "切换摄像头");
        mPreview.switchCamera();
        // Switching cameras restarts the face/light check so that it follows the new camera.
        if (isOpenFaceDetected) {
            mPreview.startCheckFaceLight(mFaceDetectHandler, this,
                    mDebugSurfaceView);
        }
    }

    /**
     * 返回
     */
    private void goBack() {
        // In take mode, the screen is left according to how it was entered: from the model library
        // first, then onlySelectPic, and otherwise by opening HomePageAct. In select mode it
        // returns to the live preview instead.
        if (isTakePictureMode) {
            if (creatLibEnter) {
                Utils.LOGD(TAG, "回到多人偶模型库");
                creatLibEnter = false;
                finish();
            } else if (onlySelectPic) {
                Utils.LOGD(TAG, "回到个人中心");
                finish();
            } else {
                Utils.LOGD(TAG, "到主界面");
                Common.JumpActivity(this, HomePageAct.class, null, true);
            }
        } else {
            Utils.LOGD(TAG, "到拍照界面");
            showTakePicutreUI();
            mImgShowBitmap.setImageBitmap(null);
            Utils.recyleBitmap(mBitmap);
            // showSelectPictureUI removed the preview from the layout, so it is added back before
            // preview restarts.
            mRlPreviewLayout.removeAllViews();
            mRlPreviewLayout.addView(mPreview);
            mPreview.restartPreview();
            // mDebugSurfaceView is set only when Utils.DEBUG is on in initCamera, so the
            // face/light check is restarted here only in that case.
            if (mFaceDetectHandler != null && mDebugSurfaceView != null) {
                mPreview.startCheckFaceLight(mFaceDetectHandler, this,
                        mDebugSurfaceView);
                mPreview.checkCameraParameters(getResources().getString(R.string.str_picture_size_small_value));
            }
        }
    }

    /**
     * Working matrix during a gesture. Each move rebuilds it from mSavedMatrix.
     */
    private Matrix mMatrix = new Matrix();

    /**
     * Snapshot of mImageMatrix taken at the start of a drag or pinch.
     */
    private Matrix mSavedMatrix = new Matrix();

    /**
     * The display transform of mBitmap. onTouch copies each gesture result back into it, and Next
     * draws with it, so the saved image matches what is on screen.
     */
    private Matrix mImageMatrix = new Matrix();

    // 手指模式
    private int mode;

    static final int NONE = 0;

    static final int DRAG = 1;

    // 两个手指
    static final int ZOOM = 2;

    /**
     * Where the first finger touched, the origin for drag offsets.
     */
    private PointF mStart = new PointF();

    /**
     * Midpoint of the two fingers when the pinch began, the pivot for both scale and rotation.
     */
    private PointF mMid = new PointF();

    /**
     * Finger distance when the pinch began. Scale is the current distance divided by this.
     */
    private float mOldDist = 1f;

    /**
     * Finger angle, in degrees, when the pinch began.
     */
    private float oldRotation = 0;

    /**
     * In take mode this only logs. In select mode it renders mBitmap through mImageMatrix onto a
     * bitmap the size of the display, saves it as a JPEG, re-reads it downsampled by
     * calculateRadio, records that factor as a scale in Common.sImageMatrix, and overwrites the
     * same file before returning or moving on.
     */
    private void Next() {
        if (isTakePictureMode) { // 如果是拍照
            Utils.LOGD(TAG, "点击拍照指引");
        } else { // 如果是选择图片界面
            if (mBitmap == null) return;
            //保存原始照片用于预览
            String path = ImageHelper.getNextImageName(true);
            // Drawing through mImageMatrix keeps exactly the part of the image the user positioned
            // on screen.
            Bitmap bitmap = Utils.createBitmap(mDisplayMetrics.widthPixels,
                    mDisplayMetrics.heightPixels, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(mBitmap, mImageMatrix, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            try {
                OutputStream os = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Utils.recyleBitmap(bitmap);

            //保存变化矩阵
            int radio = Utils.calculateRadio(mDisplayMetrics.widthPixels,
                    mDisplayMetrics.heightPixels, Common.IMG_WIDTH, Common.IMG_HEIGHT);
            Utils.LOGD(getClass(), "  保存压缩比：" + radio);
            Bitmap temp = Utils.safeCreateBitmap(TakePictureAct.this, path, radio);
            Common.sImageMatrix.reset();
            Common.sImageMatrix.setScale(radio, radio);
            try {
                OutputStream os = new FileOutputStream(path);
                temp.compress(Bitmap.CompressFormat.JPEG, 100, os);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Utils.recyleBitmap(temp);
            // A picture-only caller gets the path as the "selectPicPath" result extra. Otherwise
            // BeautyAct receives the path and the mode JSON.
            if (onlySelectPic) {
                Intent it = new Intent();
                it.putExtra("selectPicPath", path);
                Utils.LOGE(TAG, "selectPicPath = " + path);
                setResult(RESULT_OK, it);
                finish();
            } else {
                Bundle bdl = new Bundle();
                bdl.putString("frontImagePath", path);
                bdl.putString("take_act_mode", Utils.getGsonParser().toJson(mMode));
                Common.JumpActivity(this, BeautyAct.class, bdl, true);
            }
        }
    }

    /**
     * 拍照指引
     */
    private void showTakePicGuid() {
        // A new dialog is built only when none is showing, so repeated taps never stack guides.
        if (mGuidDialog == null ||
                (mGuidDialog != null && !mGuidDialog.isShowing())) {
            mGuidDialog = new AlertDialog.Builder(this).create();
            mGuidDialog.setCanceledOnTouchOutside(false);
            // setContentView comes after show(), because AlertDialog installs its own layout when
            // it is first shown and would replace a layout set earlier. The findViewById calls
            // below need this content.
            mGuidDialog.show();
            mGuidDialog.setContentView(R.layout.takepic_guid);
            mGuidDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // The back key closes the guide. Returning false leaves the event to the
                    // dialog's default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.cancel();
                    }
                    return false;
                }
            });

            ViewGroup.LayoutParams param = null;
            // The panel takes 80% of each screen dimension, and each guide image 100% x 90% of
            // that. A 1080x1920 screen gives an 864x1536 panel and 864x1382 images.
            int BgHight = (int) (Common.getScreenHeight(this) * 0.8);
            int BgWidth = (int) (Common.getScreenWidth(this) * 0.8);
            LinearLayout bgLayout = (LinearLayout) mGuidDialog
                    .findViewById(R.id.parentLayout);
            param = bgLayout.getLayoutParams();
            param.width = BgWidth;
            param.height = BgHight;
            bgLayout.setLayoutParams(param);

            ImageView error1 = (ImageView) mGuidDialog
                    .findViewById(R.id.error1);
            param = error1.getLayoutParams();
            param.width = (int) (BgWidth * 1.0);
            param.height = (int) (BgHight * 0.9);
            error1.setLayoutParams(param);
            error1.setAdjustViewBounds(true);
            error1.setScaleType(ImageView.ScaleType.FIT_CENTER);

            ImageView error2 = (ImageView) mGuidDialog
                    .findViewById(R.id.error2);
            // error2 reuses error1's LayoutParams object, so the two images always have the same
            // size.
            error2.setLayoutParams(param);
            error2.setScaleType(ImageView.ScaleType.FIT_CENTER);
            error2.setAdjustViewBounds(true);

            ImageView error3 = (ImageView) mGuidDialog
                    .findViewById(R.id.error3);
            ViewGroup.LayoutParams error3Param = error3.getLayoutParams();
            error3Param.width = (int) (BgWidth * 1.0);
            error3Param.height = (int) (BgHight * 0.9);
            error3.setLayoutParams(error3Param);
            error3.setAdjustViewBounds(true);
            error3.setScaleType(ImageView.ScaleType.FIT_CENTER);

            Button ok = (Button) mGuidDialog.findViewById(R.id.btn_i_see_id);
            param = ok.getLayoutParams();
            param.height = (int) (BgHight * 0.05f);
            param.width = (int) (BgWidth * 0.4f);

            ok.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mGuidDialog.cancel();
                }
            });
        }
    }

    /**
     * 选择本地图片
     */
    private void localFile() {
        Utils.LOGD(TAG, "点击了选择本地图片");
        // The mode changes before the picker opens, so the shutter and a second picker launch are
        // ignored while it is up.
        isTakePictureMode = false;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        try {
            intent.setType("image/*");
            // Request code 20 is the one onActivityResult matches. If no app can handle the
            // intent, startActivityForResult throws and a toast is shown.
            startActivityForResult(intent, 20);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "打开相册失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检查设备信息
     */
    private void checkDeviceInfo() {
        Utils.LOGD(TAG, "== checkDeviceInfo ==");

        Utils.LOGD(TAG, "检查SD卡");
        String state = Environment.getExternalStorageState();
        // Without mounted external storage, the dialog's OK button stops the task service and
        // kills the process.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            DialogUtil.showDefaultDialog(this,
                    R.drawable.toast_warning,
                    R.string.str_sd_no_use_value,
                    R.string.str_ok_value,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            TaskService.stopTaskService(TakePictureAct.this);
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
        } else {
            Utils.LOGD(TAG, "检查SD卡 OK");

            Utils.LOGD(TAG, "检查手机配置");
            // The low-spec warning appears only when Common.isCheckMobile is false and
            // getPhoneInfo reports false. It does not block the user.
            if (Common.isCheckMobile == false && Common.getPhoneInfo(this) == false) {
                DialogUtil.showDefaultDialog(this,
                        R.drawable.toast_warning,
                        R.string.str_phone_congig_low_value,
                        R.string.str_ok_value, null);
            }
            Utils.LOGD(TAG, "检查手机配置 OK");

            Utils.LOGD(TAG, "检查手机网络");
            Utils.LOGD(TAG, "检查手机网络 OK");
        }
    }

    /**
     * 显示拍照界面
     */
    private void showTakePicutreUI() {
        isTakePictureMode = true;
        mRlReverse.setVisibility(View.VISIBLE);
        mRLTouchArea.setVisibility(View.VISIBLE);
        // Removing the touch listener stops gestures from moving the image while the camera is
        // live.
        mImgFrontBg.setOnTouchListener(null);

        mRlBottomBar.setVisibility(View.VISIBLE);
        mLlTakeAlignment.setVisibility(View.VISIBLE);
        mTvTakeAlignment.setText(getTakeAlignmentText());
        mTvTakeAlignment.setBackgroundResource(R.drawable.bg_photograph);
        mIvTakeAlignment.setImageResource(R.drawable.bg_photograph_head);

        mLlAlignment.setVisibility(View.GONE);

        mTvPageStatus.setText(R.string.str_front_photo_value);
        mImgFrontBg.setImageResource(R.drawable.face_detected_error);
        mImgFrontBg.invalidate();
        mBtnNext.setBackgroundResource(R.drawable.help);
        mBtnNext.setVisibility(View.GONE);
    }

    private String getTakeAlignmentText() {
        String tips;
        // Dual-figure modes ask for the woman's or the man's photo. Every other mode uses the
        // general alignment text.
        switch (ModeParamHelper.valueOf(mMode.getCurrentMode())) {
            case double_woman:
                tips = getString(R.string.str_select_woman_pic);
                break;
            case double_man:
                tips = getString(R.string.str_select_man_pic);
                break;
            default:
                tips = getResources().getString(
                        R.string.str_alignment_value);
                break;
        }
        return tips;
    }

    /**
     * 显示选择界面
     */
    private void showSelectPictureUI() {
        isTakePictureMode = false;
        mRlReverse.setVisibility(View.GONE);
        // The preview is taken out of the layout here. goBack puts it back.
        mRlPreviewLayout.removeAllViews(); // 去掉拍照界面
        mRLTouchArea.setVisibility(View.GONE);
        // Touches on the overlay now drive the transform of mImgShowBitmap through onTouch.
        mImgFrontBg.setOnTouchListener(this);

        mTvClickTakePic.setVisibility(View.INVISIBLE);
        mLlTakeAlignment.setVisibility(View.GONE);
        mLlAlignment.setVisibility(View.GONE);
        mImgFrontBg.setImageResource(R.drawable.face_detected_error);
        mImgFrontBg.invalidate();
        mIvSwitchDetected.setVisibility(View.GONE);

        mBtnNext.setBackgroundResource(R.drawable.continues);
        mBtnNext.setVisibility(View.VISIBLE);
        mRlBottomBar.setVisibility(View.GONE);
        mTvPageStatus.setText(R.string.str_photo_adjust_value);
    }

    /*****************************************
     * 选择图片返回
     ***********************************************/

    class SelectPictureTask extends Task {
        int result = 0;
        Intent data;

        public SelectPictureTask(Activity act, TaskService.TaskHandler hanlder, Intent data) {
            super(act, hanlder);
            this.data = data;
        }

        @Override
        public void run() {
            Uri uri = data.getData();
            String url = ToolUtil.getPath(TakePictureAct.this, uri);

            String WHERE_CLAUSE = "(_data = ?)";
            ContentResolver resolver = TakePictureAct.this.getContentResolver();
            // Matches MediaStore rows by their _data path. If several rows match, the last one's
            // orientation wins. If none match, result stays 0.
            Cursor cursor = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "_data", MediaStore.Images.Media.ORIENTATION},
                    WHERE_CLAUSE, new String[]{url}, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result = cursor.getInt(2);
                    Utils.LOGE(TAG, "orientation:" + result);
                }
            }

            File file = new File(url);
            // A missing file is reported as ARG_PICTURE_SELECT_FAILED. Otherwise the saved copy's
            // path goes back with ARG_PICTURE_SELECT_SUCESS.
            if (file.exists()) {
                String path = ImageHelper.saveTmpImage(url, TakePictureAct.this, result, true);
                mH.sendObjectMessage(Task.TASK_OK, path,
                        ARG_PICTURE_SELECT_SUCESS);
            } else {
                mH.sendObjectMessage(Task.TASK_FAILED, null,
                        ARG_PICTURE_SELECT_FAILED);
            }
        }
    }

    private TaskService.TaskHandler mH = new TaskService.TaskHandler() {

        @Override
        public void onTaskOk(Message msg) {
            // Dispatches completed tasks by the arg1 tag that was set when the message was sent.
            switch (msg.arg1) {
                case ARG_AUTO_TAKE_PHOTO:
                    Next();
                    break;
                case ARG_PICTURE_SELECT_SUCESS:
                    final String path = (String) msg.obj;
                    // An empty path is sent on as a failure, so the failure handling stays in one
                    // place.
                    if (ToolUtil.isEmpty(path)) {
                        mH.sendObjectMessage(Task.TASK_FAILED, null,
                                ARG_PICTURE_SELECT_FAILED);
                    } else {
                        TaskService
                                .newTask(new Task(TakePictureAct.this, mH) {

                                    @Override
                                    public void run() {
                                        openAndSaveImageMatrix(path);
                                        mH.sendObjectMessage(
                                                Task.TASK_OK,
                                                null,
                                                ARG_SHOW_PHOTO);
                                    }
                                }, "showImage");
                    }
                    break;
                case ARG_SHOW_PHOTO:
                    Common.dismissWheelDialog();
                    mImgShowBitmap.setImageBitmap(mBitmap);
                    mImgShowBitmap.setImageMatrix(mImageMatrix);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTaskFailed(Message msg) {
            // A failed pick re-enables and restarts the preview and shows a toast. Other failures
            // are only logged.
            if (msg.arg1 == ARG_PICTURE_SELECT_FAILED) {// 图片选择失败
                mPreview.enable(true);
                mPreview.restartPreview();
                Toast.makeText(TakePictureAct.this, getApplicationContext()
                        .getResources()
                        .getString(R.string.str_picture_no_exsit_value), Toast.LENGTH_SHORT).show();
            } else {
                Utils.LOGE("Check4UpdateThread", "新版本检查失败。");
            }
        }
    };

    /**
     * 选择图片和相机拍照返回值,
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null data means the picker returned nothing, so the camera UI is restored and any
        // previous image is recycled. Otherwise the select UI is shown before the background task
        // starts.
        if (requestCode == 20) {
            if (data == null || "".equals(data)) {
                showTakePicutreUI();
                if (mBitmap != null) {
                    Utils.recyleBitmap(mBitmap);
                }
            } else {
                showSelectPictureUI();
                TaskService
                        .newTask(new SelectPictureTask(this, mH, data));
            }
        }
    }

    // 触碰效果
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = mImgShowBitmap;
        // ACTION_MASK drops the pointer index bits so that a second finger's down and up events
        // match the cases below.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mMatrix.set(mImageMatrix);
                mSavedMatrix.set(mImageMatrix);
                mStart.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mOldDist = spacing(event);
                oldRotation = rotation(event);
                // A pinch starts only when the fingers are more than 10 px apart, which keeps the
                // scale ratio away from very small divisors.
                if (mOldDist > 10f) {
                    mSavedMatrix.set(mImageMatrix);
                    midPoint(mMid, event);
                    mode = ZOOM;
                }
                // Once a finger lifts, mode is NONE and moves are ignored until the next
                // first-finger down.
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Each move starts again from the snapshot, so offsets and scales are measured
                    // from the start of the gesture and do not compound.
                    mMatrix.set(mSavedMatrix);
                    mMatrix.postTranslate(event.getX() - mStart.x, event.getY()
                            - mStart.y);
                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    float newRotation = rotation(event) - oldRotation;
                    if (newDist > 10f) {
                        mMatrix.set(mSavedMatrix);
                        // For example, fingers 100 px apart moving to 150 px give a scale of 1.5.
                        // A change in angle from 0° to 30° adds a 30° rotation about the same
                        // midpoint.
                        float scale = newDist / mOldDist;
                        mMatrix.postScale(scale, scale, mMid.x, mMid.y);// 缩放
                        mMatrix.postRotate(newRotation, mMid.x, mMid.y);// 旋转
                    }
                }
                break;
        }
        // The result is read back from the view and copied into mImageMatrix, so the next gesture
        // and Next start from what is shown.
        view.setImageMatrix(mMatrix);
        final float values[] = new float[9];
        Matrix x = view.getImageMatrix();
        x.getValues(values);
        mImageMatrix.setValues(values);
        // Returning true claims the gesture, so the later move and up events are delivered here.
        return true;
    }

    /**
     * 两点距离
     */
    private float spacing(MotionEvent event) {
        // Needs at least two pointers. It is called only for a pointer down or while mode is ZOOM.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 两点中点
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 两点旋转角度
     */
    private float rotation(MotionEvent event) {
        // atan2 gives the angle of the line between the two fingers in degrees, within -180..180.
        // For example dx = 100 and dy = 100 gives 45.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * 返回按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is not called, so the back key always goes through goBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return false;

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPreview != null) {
            mPreview.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPreview != null) {
            mPreview.onResume();
        }
        // On return to the live camera, the picture size is checked again using the small-size
        // string resource.
        if (isTakePictureMode && mPreview != null) {
            mPreview.checkCameraParameters(getResources().getString(R.string.str_picture_size_small_value));
        }

        // 只有回到相机界面，才需要重新检测脸部识别
        if (!onlySelectPic) {
            if (isTakePictureMode && isOpenFaceDetected) {
                mPreview.startCheckFaceLight(mFaceDetectHandler, this,
                        mDebugSurfaceView);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPreview != null) {
            // The camera is released whenever the activity stops. onResume hands control back to
            // the Preview.
            mPreview.closeCamera();
        }
        Common.dismissWheelDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.LOGD(getClass(), "TakePictureActivity:" + "onDestroy");
        Utils.recyleBitmap(mBitmap);
        Utils.memCheck(this);
    }

    /**
     * 就绪消息
     */
    private void clearNotifyText() {
        // Resets the countdown to DELAYTIME and hides its text.
        mSeconds = DELAYTIME;
        mTvClickTakePic.setVisibility(View.INVISIBLE);
        mTvClickTakePic.setText("");
    }

    /**
     * 开始消息
     */
    private void notifyText() {
        // 开始指引
        mTvClickTakePic.setVisibility(View.VISIBLE);
        mTvClickTakePic.setText("" + mSeconds);
        // Shows the current count with a one-second fade from full to 10% opacity.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(alphaAnimation);
        set.setDuration(1000);
        mTvClickTakePic.startAnimation(set);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        if (faces != null && faces.length >= 1) {
            Utils.LOGE(TAG, "  onFaceDetection 检测到脸部，开始识别..." + faces.length);
            Matrix matrix = new Matrix();
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Builds the usual mapping from camera face coordinates, which run from -1000 to 1000,
            // to view pixels. A front camera is mirrored, the result is rotated by the display
            // orientation, scaled by size/2000 and shifted to the center. On a 1080-wide view the
            // scale is 0.54, and a face centered at x = 0 maps to x = 540.
            Camera.getCameraInfo(mPreview.getCameraId(), info);
            boolean mirror = (info.facing ==
                    Camera.CameraInfo.CAMERA_FACING_FRONT);
            matrix.setScale(mirror ? -1 : 1, 1);
            matrix.postRotate(mPreview.getDisplayOrientation());
            matrix.postScale(getResources()
                            .getDisplayMetrics().widthPixels / 2000f,
                    getResources()
                            .getDisplayMetrics().heightPixels / 2000f);
            matrix.postTranslate(getResources()
                            .getDisplayMetrics().widthPixels / 2f,
                    getResources()
                            .getDisplayMetrics().heightPixels / 2f);
            // Only the first face is mapped, for the debug overlay. Preview receives the whole
            // array.
            RectF face = new RectF(faces[0].rect);
            matrix.mapRect(face);
            if (Utils.DEBUG) {
                mDebugSurfaceView.setFaceRect(face);
            }
            mPreview.onFaceDetection(faces);
        } else {
            // 没检测到人脸，重新引导
            mFaceDetectHandler.sendEmptyMessage(307);
            Utils.LOGE(TAG, "  onFaceDetection 没检测到脸部");
        }
    }

    /**
     * Each of these codes is built as an offset from CAMERA_HAS_STARTED_PREVIEW. LOCKINGENABLE is
     * offset by 8, which skips one value.
     */
    public static final int CAMERA_HAS_STARTED_PREVIEW = 4096 + 1;//4097;

    public static final int LOCKING = CAMERA_HAS_STARTED_PREVIEW + 1;//4098

    public static final int LOCK_SUCCESS = CAMERA_HAS_STARTED_PREVIEW + 2;//4099

    public static final int LOCK_FAILED = CAMERA_HAS_STARTED_PREVIEW + 3;//4100

    public static final int PREVIEW_RESULT = CAMERA_HAS_STARTED_PREVIEW + 4;//4101

    public static final int DELAYCHECKLIGHT = CAMERA_HAS_STARTED_PREVIEW + 5;//4102

    public static final int LIGHTRESULT = CAMERA_HAS_STARTED_PREVIEW + 6;//4103

    public static final int LOCKINGENABLE = CAMERA_HAS_STARTED_PREVIEW + 8;//4105

    // 检测脸部
    public static final int UPDATE_FACE_RECT = 4096;

    /**
     * Receives numeric status codes from the face/light check and from onFaceDetection. A
     * no-argument Handler binds to the looper of the thread that creates the activity, so these
     * view updates run on the main thread.
     */
    private Handler mFaceDetectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Restarts the face/light check and resets the face overlay.
                case 291:
                    mPreview.startCheckFaceLight(mFaceDetectHandler,
                            TakePictureAct.this, mDebugSurfaceView);
                    mImgFrontBg.setImageResource(R.drawable.face_detected_error);
                    break;
                case 292:
                    // Codes 292, 294 and 305 show their text in the "_pre" styled hint and clear
                    // the countdown. Code 293 uses the normal style.
                    if (isOpenFaceDetected) {
                        mTvTakeAlignment.setText(R.string.str_face_light_uneven_value);
                        mTvTakeAlignment.setBackgroundResource(R.drawable.bg_photograph_pre);
                        mIvTakeAlignment.setImageResource(R.drawable.bg_photograph_head_pre);
                        mImgFrontBg.setImageResource(R.drawable.face_detected_error);
                        clearNotifyText();
                    }
                    break;
                case 293:
                    if (isOpenFaceDetected) {
                        mTvTakeAlignment.setText(R.string.str_conditions_ok_value);
                        mTvTakeAlignment.setBackgroundResource(R.drawable.bg_photograph);
                        mIvTakeAlignment.setImageResource(R.drawable.bg_photograph_head);
                        mImgFrontBg.setImageResource(R.drawable.face_detected_error);
                    }
                    break;
                case 294:
                    if (isOpenFaceDetected) {
                        clearNotifyText();
                        mTvTakeAlignment
                                .setText(R.string.str_ev_light_no_enough_value);
                        mTvTakeAlignment.setBackgroundResource(R.drawable.bg_photograph_pre);
                        mIvTakeAlignment.setImageResource(R.drawable.bg_photograph_head_pre);
                        mImgFrontBg.setImageResource(R.drawable.face_detected_error);
                    }
                    break;
                case 305:
                    if (isOpenFaceDetected) {
                        clearNotifyText();
                        mTvTakeAlignment.setText(getTakeAlignmentText());
                        mTvTakeAlignment.setBackgroundResource(R.drawable.bg_photograph_pre);
                        mIvTakeAlignment.setImageResource(R.drawable.bg_photograph_head_pre);
                        mImgFrontBg.setImageResource(R.drawable.face_detected_error);
                    }
                    break;
                case 307:
                    // Unlike the other codes, 307 updates the hint even when isOpenFaceDetected is
                    // false.
                    mTvTakeAlignment.setText(getTakeAlignmentText());
                    mTvTakeAlignment.setBackgroundResource(R.drawable.bg_photograph);
                    mIvTakeAlignment.setImageResource(R.drawable.bg_photograph_head);
                    mImgFrontBg.setImageResource(R.drawable.face_detected_error);
                    break;
                case 306:
                    if (isOpenFaceDetected) {
                        // The only place that shows the face-switch icon and makes it clickable.
                        mIvSwitchDetected.setVisibility(View.VISIBLE);
                        mIvSwitchDetected
                                .setImageResource(R.drawable.icon_face_recognition_pre);
                        mIvSwitchDetected.setClickable(true);
                        mTvTakeAlignment.setText(getTakeAlignmentText());
                        mTvTakeAlignment.setBackgroundResource(R.drawable.bg_photograph);
                        mIvTakeAlignment.setImageResource(R.drawable.bg_photograph_head);
                        mImgFrontBg.setImageResource(R.drawable.face_detected_error);
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
