/*
 * Runs a legacy android.hardware.Camera preview on a SurfaceView, takes JPEG photos and measures
 * the light on a detected face. openCamera needs both a live surface and a resumed host, so
 * surfaceCreated and onResume each try it and the later one succeeds. setupCamera then sets
 * parameters, preview and picture sizes, starts the preview and schedules a first autofocus. A
 * shot passes from takePicturePressed to a JPEG callback that saves, rotates and optionally
 * un-mirrors the file before passing its path to OnPictureTakeCallback. Face lighting uses preview
 * frames copied into a shared NV21 buffer, converted and averaged on a worker thread that posts
 * codes to a Handler.
 */
package com.lanlebex.dollprint.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Face;
import android.hardware.Camera.FaceDetectionListener;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.ExifInterface;
import android.media.FaceDetector;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.ActivitiesManager;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.ImageHelper;
import com.lanlebex.dollprint.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * API 14 is the level at which Camera.Face detection, metering areas and setRecordingHint, all
 * used below, became available.
 */
@TargetApi(14)
public class Preview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "Preview";
    /**
     * Focus states kept in focus_success: WAITING while an autoFocus call is in flight, SUCCESS or
     * FAILED once its callback reports, and DONE when idle, cancelled or reset by openCamera,
     * closeCamera or a shot.
     */
    private static final int FOCUS_WAITING = 0;
    private static final int FOCUS_SUCCESS = 1;
    private static final int FOCUS_FAILED = 2;
    private static final int FOCUS_DONE = 3;
    private Context context;
    /**
     * Caller-supplied controls indexed by role: 0 is the camera switch button, shown only when the
     * device has more than one camera; 1 is the flash control whose background tracks the flash
     * mode; 2 must be an ImageView for the focus indicator.
     */
    private View[] GUIViews;
    /**
     * Scratch copy of the camera parameters; most methods re-read it from the camera just before
     * editing, so it only reflects the last read, not a lasting setting.
     */
    private Camera.Parameters mParameters;
    /**
     * Last rotation passed to setDisplayOrientation, returned by getDisplayOrientation and used by
     * checkFace to map face rectangles onto the screen.
     */
    private int mResult;
    private Camera.CameraInfo camera_info = new Camera.CameraInfo();
    /**
     * Starts true so nothing opens the camera until onResume clears it; onPause sets it again.
     */
    private boolean app_is_paused = true;

    private SurfaceHolder mHolder = null;
    private boolean has_surface = false;

    /**
     * Open camera handle, or null when closed or when Camera.open failed; methods check it before
     * touching the hardware.
     */
    Camera camera = null;
    /**
     * Index passed to Camera.open, from 0 to getNumberOfCameras()-1; switchCamera cycles it and
     * the constructor can restore it from saved state.
     */
    private int cameraId = 0;
    private boolean isFrontCameraMirror = true;
    /**
     * Capture phase; TAKING_PHOTO blocks switchCamera and tryAutoFocus and is set back to NORMAL
     * by the JPEG callback, by pausePreview and by each early exit of the capture path.
     */
    private final int PHASE_NORMAL = 0;
    private final int PHASE_TAKING_PHOTO = 1;
    private final int PHASE_PREVIEW_PAUSED = 2;
    private int phase = PHASE_NORMAL;
    /**
     * True only after startCameraPreview succeeded; pausePreview and the JPEG callback clear it.
     * setPreviewSize and setPictureSize throw while it is true, and tryAutoFocus and
     * startCheckFaceLight refuse to run while it is false.
     */
    private boolean is_preview_started = false;
    private Bitmap thumbnail = null;
    /**
     * Null means flash control is off: either the camera reports no modes or only one, in which
     * case setupCameraParameters nulls it; setFlashMode and getFlashMode key on this.
     */
    private List<String> supported_flash_modes = null;
    private List<Camera.Size> supported_preview_sizes = null;
    /**
     * Supported picture sizes read by setPictureSize; openCamera clears it, and
     * getCurrentPictureSizeIndex returns nothing until both this and pictureSize are set.
     */
    private List<Camera.Size> sizes = null;
    /**
     * When false, the public entry points hide the controls and return without using the camera;
     * closeCamera and onPause still release a camera that is already open.
     */
    private boolean enable = true;
    /**
     * Milliseconds when the last autofocus finished, or -1 while one is pending or none has run.
     */
    private long focus_complete_time = -1;
    private int focus_success = FOCUS_DONE;
    private int[] mFocusImgResIDs;
    private int[] flashModeResIDs;
    /**
     * Flash mode to put back after a startup autofocus that forced the flash off; the empty string
     * means there is nothing to restore.
     */
    private String set_flash_after_autofocus = "";
    /**
     * Set only by a manual focus that succeeded; cleared by each new focus, by a shot and by
     * opening or closing the camera.
     */
    private boolean successfully_focused = false;
    private long successfully_focused_time = -1;
    /**
     * Cached result of setPictureSize; while non-null later calls return at once, and openCamera
     * resets it to null so a newly opened camera picks its own size.
     */
    private Size pictureSize;
    /**
     * JPEG quality from 0 to 100, used both for the camera's own encoding and when the callback
     * re-compresses the rotated bitmap.
     */
    private int pictureQuality = 80;
    private OnPictureTakeCallback picTaken;
    private boolean enable_sound = true;
    private boolean isSupportAutoFocus = false;
    private boolean isSetFocus = false;
    /**
     * Time in milliseconds of the last CheckLightThread launch; its initial 0 lets the first
     * eligible checkFace call launch one at once.
     */
    private long start;

    // 是否需要检测人脸光线
    private boolean isSupportFaceDetection = false;
    /**
     * ARGB pixels for one preview frame, w*h entries, filled by YUV_NV21_TO_RGB.
     */
    private int[] mPreviewARGB;
    /**
     * Latest preview frame copied by onPreviewFrame; it is also the lock that keeps a copy and a
     * conversion from overlapping. An NV21 frame takes w*h*3/2 bytes, so the w*h*2 allocation has
     * room for one.
     */
    private byte[] mPreviewNV21;
    /**
     * Overlay that checkFace draws the eye regions onto; it is stored only when Utils.DEBUG is
     * set.
     */
    private MySurfaceView mSurface;
    /**
     * Handler that receives the integer message codes from startCheckFaceLight, checkFace and
     * CheckLightThread.
     */
    private Handler mFaceDetectHandler;

    /**
     * Locks the activity to portrait and registers this view for surface callbacks; the context
     * must be an Activity because setActivityOrientation casts it.
     */
    public Preview(Context context, Bundle savedInstanceState) {
        super(context);
        Utils.LOGD(TAG, "new Preview");
        this.context = context;
        setActivityOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        mHolder.addCallback(this);
        // PUSH_BUFFERS is the surface type camera previews needed on old platforms; later
        // platforms set it automatically and ignore this call.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The saved "cameraId" entry is compared with CameraInfo.facing, so it holds a facing
        // value rather than an index; the loop turns it into the first camera index with that
        // facing, e.g. facing 1 on a device whose cameras are [back, front] gives cameraId 1. cid
        // becomes -1 to mark a match; with no match cameraId keeps 0 and an error is logged.
        if (savedInstanceState != null) {
            Utils.LOGD(TAG, "have savedInstanceState");
            // 根据保存的摄像头朝向找到对应的摄像头编号
            int cid = savedInstanceState.getInt("cameraId", 0);
            Utils.LOGD(TAG, "  found cameraId: " + cid);
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == cid) {
                    Utils.LOGD(TAG, "  cameraId = " + i);
                    this.cameraId = i;
                    cid = -1;
                    break;
                }
            }
            if (cid != -1) {
                Utils.LOGE(TAG, "# camera hardware not setup " + this.cameraId);
            }
        }
    }

    public Preview(Context context) {
        this(context, null);
        this.context = context;
    }

    /**
     * Only records the flag; it takes effect on the next call that checks it and does not close an
     * open camera by itself.
     */
    public void enable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Requires the view's context to be an Activity; the portrait lock is what the orientation
     * math in getImageVideoRotation and getTargetRatioForPreview relies on.
     */
    public void setActivityOrientation(int orientation) {
        ((Activity) context).setRequestedOrientation(orientation);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Utils.LOGD(TAG, "surfaceCreated()");
        // Ensure we still initialise the camera if onResume() was called before
        // the surface was created.
        this.has_surface = true;
        openCamera();
    }

    public void setGUIView(View[] views) {
        // Null or empty arrays are ignored, so a previously set array stays in place.
        if (views != null && views.length > 0) {
            this.GUIViews = views;
        }

    }

    public void setFocusImageID(int focused, int unfocused) {
        // Index 0 is shown after a successful focus and index 1 otherwise; updateFocusGUI ignores
        // arrays of any other length.
        mFocusImgResIDs = new int[]{focused, unfocused};
    }

    private void showGUI(final boolean show) {
        Utils.LOGD(TAG, "showGUI: " + show);
        // Visibility changes must run on the UI thread, so the work is posted with runOnUiThread;
        // only control 0 is touched, and only on devices with more than one camera, so a
        // single-camera device keeps the visibility openCamera gave it.
        Activity main_activity = (Activity) getContext();
        main_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int visibility = show ? View.VISIBLE : View.GONE;

                // Switch button
                if (GUIViews != null && GUIViews[0] != null && GUIViews[0] instanceof View && Camera.getNumberOfCameras() > 1) {
                    GUIViews[0].setVisibility(visibility);
                }
            }
        });
    }

    /**
     * Applies a parameter set and swallows the RuntimeException the driver throws for rejected
     * values, so a bad setting leaves the camera on its previous parameters without stopping the
     * caller.
     */
    private void setCameraParameters(Camera.Parameters parameters) {
        Utils.LOGD(TAG, "setCameraParameters");
        if (this.camera == null) {
            Utils.LOGD(TAG, "camera not opened!");
        } else {
            try {
                this.camera.setParameters(parameters);
                Utils.LOGD(TAG, "done");

            } catch (RuntimeException e) {
                // just in case something has gone wrong
                Utils.LOGD(TAG, "failed to set parameters");
                e.printStackTrace();
            }
        }
    }

    /**
     * Records the outcome of an autofocus call: cancelled resets to DONE without a time, success
     * or failure stamp focus_complete_time. successfully_focused is set only for a manual,
     * uncancelled, successful focus. If tryAutoFocus switched the flash off for a startup focus,
     * the saved mode is written back here and cleared, so it is restored once whether focus
     * succeeded, failed or was cancelled.
     */
    private void autoFocusCompleted(boolean manual, boolean success, boolean cancelled) {
        Utils.LOGD(TAG, "autoFocusCompleted");
        Utils.LOGD(TAG, "    manual? " + manual);
        Utils.LOGD(TAG, "    success? " + success);
        Utils.LOGD(TAG, "    cancelled? " + cancelled);

        if (cancelled) {
            this.focus_success = FOCUS_DONE;
        } else if (success) {
            this.focus_success = FOCUS_SUCCESS;
            this.focus_complete_time = System.currentTimeMillis();
        } else {
            this.focus_success = FOCUS_FAILED;
            this.focus_complete_time = System.currentTimeMillis();
        }

        if (manual && !cancelled && success) {
            successfully_focused = true;
            successfully_focused_time = focus_complete_time;
        }

        if (set_flash_after_autofocus.length() > 0 && camera != null) {
            Utils.LOGD(TAG, "set flash back to: " + set_flash_after_autofocus);
            this.mParameters = camera.getParameters();
            this.mParameters.setFlashMode(set_flash_after_autofocus);
            set_flash_after_autofocus = "";
            setCameraParameters(this.mParameters);
            updateFlashGUI();
        }
    }

    /**
     * Stops any autofocus in progress and then reports it as cancelled through autoFocusCompleted,
     * which also restores a flash mode held in set_flash_after_autofocus.
     */
    private void cancelAutoFocus() {
        Utils.LOGD(TAG, "cancelAutoFocus");
        if (camera != null) {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException e) {
                Utils.LOGD(TAG, "camera.cancelAutoFocus() failed");
                e.printStackTrace();
            }
            autoFocusCompleted(false, false, true);
        }
    }

    /**
     * Chooses the picture size whose aspect ratio matches the current preview size, so the photo
     * frames the same scene the user sees; it therefore depends on setPreviewSize having run
     * first. Calling it while the preview runs throws, because size changes need a stopped
     * preview.
     */
    private void setPictureSize() {
        Utils.LOGD(TAG, "setPictureSize()");
        if (this.pictureSize != null) {
            Utils.LOGD(TAG, "picture size already set.");
            return;
        } else if (this.camera == null) {
            Utils.LOGD(TAG, "camera not opened!");
            return;
        } else if (this.is_preview_started) {
            Utils.LOGD(TAG, "setPreviewSize() shouldn't be called when preview is running");
            throw new RuntimeException();
        }

        this.mParameters = this.camera.getParameters();
        Size previewSize = this.mParameters.getPreviewSize();
        // Size is width x height!
        this.sizes = this.mParameters.getSupportedPictureSizes();
        Size current_size = getOptimalSizeFromRefSize(this.sizes, previewSize);
        this.mParameters.setPictureSize(current_size.width, current_size.height);
        Utils.LOGD(TAG, "set picture size for photo: " + this.mParameters.getPictureSize().width + ", " + this.mParameters.getPictureSize().height);
        if (Utils.DEBUG) {
            Toast.makeText(context, "Picture size:" + current_size.width + " " + current_size.height, Toast.LENGTH_LONG).show();
        }
        setCameraParameters(this.mParameters);
        this.pictureSize = current_size;
    }

    /**
     * Picks the supported preview size closest to the screen's aspect ratio and applies it.
     * Autofocus is cancelled first so no focus cycle runs while parameters change; the parameters
     * are read again afterwards because the driver may not accept the request, and the log then
     * shows the size actually in use.
     */
    private void setPreviewSize() {
        Utils.LOGD(TAG, "setPreviewSize()");
        if (this.camera == null) {
            Utils.LOGD(TAG, "camera not opened!");
            return;
        } else if (this.is_preview_started) {
            Utils.LOGD(TAG, "setPreviewSize() shouldn't be called when preview is running");
            throw new RuntimeException();
        }

        cancelAutoFocus();

        this.mParameters = this.camera.getParameters();
        // Size is width x height!
        this.supported_preview_sizes = this.mParameters.getSupportedPreviewSizes();
        if (this.supported_preview_sizes.size() > 0) {
            Size best_size = getOptimalPreviewSize(this.supported_preview_sizes);
            this.mParameters.setPreviewSize(best_size.width, best_size.height);
            Utils.LOGD(TAG, "new preview size: " + this.mParameters.getPreviewSize().width + ", " + this.mParameters.getPreviewSize().height);
            setCameraParameters(this.mParameters);
        }
        this.mParameters = this.camera.getParameters();
        Utils.LOGD(TAG, "current preview size: " + this.mParameters.getPreviewSize().width + ", " + this.mParameters.getPreviewSize().height);
    }

    /**
     * Ratio of long to short display side. With a natural-portrait device and the activity locked
     * to portrait, y/x is taken directly; 1080 x 1920 gives 1920/1080 = 1.778, matching camera
     * sizes such as 1280 x 720 that are listed with width larger than height.
     */
    public double getTargetRatioForPreview(Point display_size) {
        Utils.LOGD(TAG, "set preview aspect ratio from display size");
        double targetRatio = 0.0;
        if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            targetRatio = (double) display_size.y / (double) display_size.x;
        } else {
            targetRatio = (double) Math.max(display_size.x, display_size.y) / (double) Math.min(display_size.x, display_size.y);
        }
        Utils.LOGD(TAG, "targetRatio: " + targetRatio);
        return targetRatio;
    }

    /**
     * Long side over short side, independent of orientation: 1280 x 720 and 720 x 1280 both give
     * 1.778. Candidates are compared as width/height, which equals this ratio when width is the
     * larger side.
     */
    public double getTargetRatio(Size size) {
        Utils.LOGD(TAG, "set picture aspect ratio from preivew size");
        double targetRatio = Math.max(size.height, size.width) * 1.0f / Math.min(size.height, size.width);
        Utils.LOGD(TAG, "targetRatio: " + targetRatio);
        return targetRatio;
    }

    /**
     * Keeps sizes whose width/height is within 0.05 of the reference ratio and among them the one
     * whose height is nearest the reference's short side; the strict < keeps the first of equal
     * candidates. With reference 1280 x 720 (1.778, height 720): 1600 x 1200 (1.333) is skipped,
     * 1920 x 1080 differs by 360, 1280 x 720 by 0, so 1280 x 720 wins. If none passes the ratio
     * test, getClosestSize picks the nearest ratio; null sizes return null.
     */
    public Size getOptimalSizeFromRefSize(List<Size> sizes, Size refSize) {
        Utils.LOGD(TAG, "getOptimalSizeFromRefSize()");
        Size optimalSize = null;

        // Use a very small tolerance because we want an exact match.
        final double ASPECT_TOLERANCE = 0.05;
        if (sizes == null)
            return null;

        double minDiff = Double.MAX_VALUE;
        double targetRatio = getTargetRatio(refSize);

        // Try to find an size match aspect ratio and size
        int targetHeight = Math.min(refSize.width, refSize.height);
        // A non-positive short side falls back to the reference height, so a size with a zero or
        // negative width still yields a target.
        if (targetHeight <= 0)
            targetHeight = refSize.height;
        for (Size size : sizes) {
            Utils.LOGD(TAG, "    supported picture size: " + size.width + ", " + size.height);
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find one that matches the aspect ratio.
        // Ignore the requirement.
        if (optimalSize == null) {
            Utils.LOGD(TAG, "no picture size matches the aspect ratio");
            optimalSize = getClosestSize(sizes, targetRatio);
        }
        if (Utils.DEBUG) {
            Utils.LOGD(TAG, "chose optimalSize: " + optimalSize.width + " x " + optimalSize.height);
            Utils.LOGD(TAG, "optimalSize ratio: " + ((double) optimalSize.width / optimalSize.height));
        }
        return optimalSize;
    }

    /**
     * Same selection as getOptimalSizeFromRefSize, but the reference is the current display: its
     * long-over-short ratio and its short side. On a 1080 x 1920 screen the target is 1.778 and
     * height 1080, so among 1920 x 1080, 1280 x 720 and 640 x 480 the first wins with difference
     * 0, and 640 x 480 is excluded by ratio.
     */
    public Size getOptimalPreviewSize(List<Size> sizes) {
        Utils.LOGD(TAG, "getOptimalPreviewSize()");
        Size optimalSize = null;

        // Use a very small tolerance because we want an exact match.
        final double ASPECT_TOLERANCE = 0.05;
        if (sizes == null)
            return null;

        double minDiff = Double.MAX_VALUE;

        // Reading the display needs an Activity context; Display.getSize reports the area
        // available to the app, which can be smaller than the panel when system bars take space.
        Point display_size = new Point();
        {
            Activity activity = (Activity) this.getContext();
            Display display = activity.getWindowManager().getDefaultDisplay();
            display.getSize(display_size);
            Utils.LOGD(TAG, "display_size: " + display_size.x + " x " + display_size.y);
        }
        double targetRatio = getTargetRatioForPreview(display_size);

        // Try to find an size match aspect ratio and size
        int targetHeight = Math.min(display_size.y, display_size.x);
        if (targetHeight <= 0)
            targetHeight = display_size.y;
        for (Size size : sizes) {
            Utils.LOGD(TAG, "    supported preview size: " + size.width + ", " + size.height);
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find one that matches the aspect ratio.
        // Ignore the requirement.
        if (optimalSize == null) {
            Utils.LOGD(TAG, "no preview size matches the aspect ratio");
            optimalSize = getClosestSize(sizes, targetRatio);
        }
        if (Utils.DEBUG) {
            Utils.LOGD(TAG, "chose optimalSize: " + optimalSize.width + " x " + optimalSize.height);
            Utils.LOGD(TAG, "optimalSize ratio: " + ((double) optimalSize.width / optimalSize.height));
        }
        return optimalSize;
    }

    /**
     * Returns the size whose width/height is nearest the target, ignoring resolution; ties keep
     * the earlier entry and an empty list returns null. Target 1.778 with 1600 x 1200 (1.333) and
     * 800 x 480 (1.667): the second wins with a difference of 0.111.
     */
    public Size getClosestSize(List<Size> sizes, double targetRatio) {
        Utils.LOGD(TAG, "getClosestSize()");
        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(ratio - targetRatio);
            }
        }
        return optimalSize;
    }

    private void openCamera() {
        // Lifecycle entry point; when the view is disabled it only hides the controls instead of
        // touching the hardware.
        if (enable) {
            openCamera(null);
        } else {
            Utils.LOGD(TAG, "Camera is diabled.");
            showGUI(false);
            updateFlashGUI();
        }
    }

    private void openCamera(String toast_message) {
        // Per-camera state is reset before the guards, so even an early return leaves focus, flash
        // restore and the cached picture size cleared. The camera opens only when the surface
        // exists and the host is resumed; a failed Camera.open shows an error dialog and leaves
        // camera null. On success it sets display orientation, binds the preview surface, shows or
        // hides the switch control by camera count and hands over to setupCamera.
        long debug_time = 0;
        if (Utils.DEBUG) {
            Utils.LOGD(TAG, "openCamera()");
            Utils.LOGD(TAG, "cameraId: " + this.cameraId);
            debug_time = System.currentTimeMillis();
        }
        this.isSupportAutoFocus = false;
        this.successfully_focused = false; // just in case?
        this.focus_success = FOCUS_DONE;
        set_flash_after_autofocus = "";
        this.pictureSize = null;
        this.sizes = null;

        showGUI(true); // just to be safe
        if (!has_surface) {
            Utils.LOGD(TAG, "preview surface not yet available");
            return;
        } else if (this.app_is_paused) {
            Utils.LOGD(TAG, "don't open camera as app is paused");
            return;
        }
        // 打开摄像头
        try {
            Utils.LOGD(TAG, "try to open camera: " + cameraId);
            // Camera.open throws RuntimeException when the camera is held by another client or
            // cannot be reached, which the catch below turns into a dialog.
            camera = Camera.open(cameraId);
            if (Utils.DEBUG) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    Toast.makeText(getContext(), "切换到前置相机", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "切换到后置相机", Toast.LENGTH_LONG).show();
                }
            }

        } catch (RuntimeException e) {
            Utils.LOGD(TAG, "Failed to open camera: " + e.getMessage());
            DialogUtil.showDefaultDialog(context, R.drawable.ico_tips_dialog, R.string.str_open_camera_error_value, R.string.str_ok_value, null);
            e.printStackTrace();
            camera = null;
            return;
        }

        Utils.LOGD(TAG, "time after opening camera: " + (System.currentTimeMillis() - debug_time));

        if (camera != null) {
            Activity activity = (Activity) this.getContext();
            // Display orientation is set before setupCamera starts the preview, so the first
            // frames already appear upright.
            setCameraDisplayOrientation(activity);
            Utils.LOGD(TAG, "call setPreviewDisplay");
            try {
                // A failure to bind the surface is only logged; setupCamera still runs afterwards.
                camera.setPreviewDisplay(this.mHolder);
            } catch (IOException e) {
                Utils.LOGE(TAG, "Failed to set preview display: " + e.getMessage());
                e.printStackTrace();
            }
            // 显示摄像头切换的图标还是隐藏
            if (this.GUIViews != null && this.GUIViews[0] != null && this.GUIViews[0] instanceof View) {
                if (Camera.getNumberOfCameras() > 1) {
                    this.GUIViews[0].setVisibility(View.VISIBLE);
                } else {
                    this.GUIViews[0].setVisibility(View.GONE);
                }
            }
            setupCamera(toast_message);
        }
        if (Utils.DEBUG) {
            Utils.LOGD(TAG, "total time: " + (System.currentTimeMillis() - debug_time));
            if (camera != null) {
                Utils.LOGD(TAG, "camera parameters: " + camera.getParameters().flatten());
            }
        }
    }

    // 切换摄像头
    public void switchCamera() {
        // Closing first releases the hardware, which must happen before another camera can be
        // opened; cameraId then advances modulo the count, so with 2 cameras 0 becomes 1 and 1
        // becomes 0, and openCamera reapplies all parameters. Nothing happens with one camera or
        // while a shot is in progress.
        Utils.LOGD(TAG, "switchCamera()");
        if (!enable) {
            Utils.LOGD(TAG, "Camera is diabled.");
            showGUI(false);
            updateFlashGUI();
            return;
        }
        // 正在拍照，停止切换摄像头
        if (this.phase == PHASE_TAKING_PHOTO) {
            Utils.LOGD(TAG, "currently taking a photo");
            return;
        }

        int n_cameras = Camera.getNumberOfCameras();
        Utils.LOGD(TAG, "found " + n_cameras + " cameras");
        if (n_cameras > 1) {
            // 摄像头数目大于1，可以切换摄像头，否者不需要切换
            closeCamera();
            cameraId = (cameraId + 1) % n_cameras;
            openCamera();
        }
    }

    // 判断是否为前置摄像头
    public boolean isFrontCamera() {
        CameraInfo camera_info = new CameraInfo();
        // The modulo keeps the index inside the current camera count.
        Camera.getCameraInfo(this.cameraId % Camera.getNumberOfCameras(), camera_info);
        return camera_info.facing == CameraInfo.CAMERA_FACING_FRONT;
    }

    public void setFrontCameraMirror(boolean mirror) {
        this.isFrontCameraMirror = mirror;
    }

    public void takePicturePressed() {
        // Public shutter entry point. startCameraPreview runs first because the JPEG callback
        // leaves is_preview_started false after each shot, and the legacy takePicture needs a
        // running preview.
        Utils.LOGD(TAG, "takePicturePressed");
        if (!enable) {
            Utils.LOGD(TAG, "Camera is diabled.");
            showGUI(false);
            updateFlashGUI();
            return;
        }
        if (this.camera == null) {
            Utils.LOGD(TAG, "camera not opened!");
            this.phase = PHASE_NORMAL;
            return;
        } else if (!has_surface) {
            Utils.LOGD(TAG, "preview surface not yet available");
            this.phase = PHASE_NORMAL;
            return;
        }
        // make sure the preview is running before taking the photo
        startCameraPreview();
        takePicture();
    }

    private void takePicture() {
        Utils.LOGD(TAG, "takePicture");
        // The phase is raised before the guards so tryAutoFocus and switchCamera are blocked at
        // once; each guard that returns lowers it again and re-shows the controls so the screen is
        // not left in a waiting state.
        this.phase = PHASE_TAKING_PHOTO;
        if (this.camera == null) {
            Utils.LOGD(TAG, "camera not opened!");
            this.phase = PHASE_NORMAL;
            // want to call showGUI(false) or at least showGUI(true), to ensure that there isn't a stuck "waiting" GUI
            showGUI(true);
            return;
        } else if (!has_surface) {
            Utils.LOGD(TAG, "preview surface not yet available");
            this.phase = PHASE_NORMAL;
            // want to call showGUI(false) or at least showGUI(true), to ensure that there isn't a stuck "waiting" GUI
            showGUI(true);
            return;
        }
        {
            // Controls are hidden during the shot; they come back through restartPreview after a
            // failed write or through the error path of takePictureWhenFocused.
            showGUI(false);
            takePictureWhenFocused();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void takePictureWhenFocused() {
        // It does not wait for a focus result: it clears the focus state, sets the JPEG rotation
        // and shutter sound, and calls takePicture straight away.
        Utils.LOGD(TAG, "takePictureWhenFocused");
        if (this.camera == null) {
            Utils.LOGD(TAG, "camera not opened!");
            this.phase = PHASE_NORMAL;
            // want to call showGUI(false) or at least showGUI(true), to ensure that there isn't a stuck "waiting" GUI
            showGUI(true);
            return;
        } else if (!has_surface) {
            Utils.LOGD(TAG, "preview surface not yet available");
            this.phase = PHASE_NORMAL;
            // want to call showGUI(false) or at least showGUI(true), to ensure that there isn't a stuck "waiting" GUI
            showGUI(true);
            return;
        }

        Utils.LOGD(TAG, "focus_success is " + focus_success);
        this.focus_success = FOCUS_DONE;
        this.successfully_focused = false;

        ShutterCallback shutterCallback = new ShutterCallback() {
            // Only logs; the shutter moment has no other effect here.
            public void onShutter() {
                Utils.LOGD(TAG, "shutterCallback.onShutter()");
            }
        };

        PictureCallback jpegPictureCallback = new PictureCallback() {
            // Runs once the camera delivers the encoded JPEG. It shows a progress dialog, writes
            // the raw bytes to the temporary image path (deleting an older file), then, if that
            // worked, decodes them, applies EXIF rotation and optional un-mirroring, re-encodes at
            // pictureQuality over the same file and hands the path to picTaken. The preview has
            // stopped by now, so is_preview_started is cleared; on a failed write the dialog is
            // dismissed and restartPreview brings the preview back.
            public void onPictureTaken(byte[] data, Camera cam) {
                Common.showWheelDialog(Preview.this.getContext());
                Utils.LOGD(TAG, "onPictureTaken");
                boolean success = false;
                // 是否需要使用exif进行图片方向矫正
                boolean isExif = true;
                String exif_orientation_s = null;
                String picFileName = null;
                File picFile = null;
                OutputStream outputStream = null;
                try {
                    picFile = new File(ImageHelper.getTmpImageName());
                    if (picFile.exists()) {
                        picFile.delete();
                    }
                    if (picFile == null) {
                        Utils.LOGE(TAG, "Couldn't create media image file; check storage permissions?");
                    } else {
                        picFileName = picFile.getAbsolutePath();
                        Utils.LOGD(TAG, "save to: " + picFileName);
                        outputStream = new FileOutputStream(picFile);
                    }

                    if (outputStream != null) {
                        outputStream.write(data);
                        outputStream.close();
                        Utils.LOGD(TAG, "onPictureTaken saved photo");
                        success = true;
                    }
                } catch (FileNotFoundException e) {
                    Utils.LOGD(TAG, "File not found: " + e.getMessage());
                    e.printStackTrace();
                } catch (IOException e) {
                    Utils.LOGD(TAG, "I/O error writing file: " + e.getMessage());
                    e.printStackTrace();
                }

                is_preview_started = false; // preview automatically stopped due to taking photo
                phase = PHASE_NORMAL;
                if (!success) {
                    Common.dismissWheelDialog();
                    restartPreview();
                }
                if (success && picFile != null) {
                    long time_s = System.currentTimeMillis();
                    mParameters = cam.getParameters();
                    Camera.Size size = mParameters.getPictureSize();

                    int inSampleSize = (int) Math.ceil((double) size.width /
                            // ratio
                            getWidth());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inMutable = false;
                    options.inPurgeable = true;
                    // inSampleSize 1 decodes every pixel, so the bitmap has the full picture
                    // resolution.
                    options.inSampleSize = 1;
                    if (Utils.DEBUG) {
                        Utils.LOGD(TAG, "    picture width   : " + size.width);
                        Utils.LOGD(TAG, "    picture height   : " + size.height);
                        Utils.LOGD(TAG, "    ratio           : " + inSampleSize);
                        Utils.LOGD(TAG, "    inSampleSize    : " + options.inSampleSize);
                    }
                    thumbnail = Utils.decodeByteArray(data, 0, data.length, options);

                    // EXIF orientation is read from the saved file because the camera may record
                    // the rotation requested with setRotation as a tag instead of turning the
                    // pixels.
                    int thumbnail_rotation = 0;
                    try {
                        if (isExif) {
                            Utils.LOGD(TAG, "    read exif orientation");
                            ExifInterface exif = new ExifInterface(picFile.getAbsolutePath());
                            exif_orientation_s = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                        }
                        Utils.LOGD(TAG, "    exif orientation string: " + exif_orientation_s);
                        int exif_orientation = 0;
                        // Only EXIF codes for plain rotations are mapped: missing, 0 or 1 give 0
                        // degrees, 3 gives 180, 6 gives 90 and 8 gives 270; mirrored codes such as
                        // 2 or 5 are logged and leave 0, so no rotation is applied.
                        if (exif_orientation_s == null || exif_orientation_s.equals("0") || exif_orientation_s.equals("1")) {
                            exif_orientation = 0;
                        } else if (exif_orientation_s.equals("3")) {
                            exif_orientation = 180;
                        } else if (exif_orientation_s.equals("6")) {
                            exif_orientation = 90;
                        } else if (exif_orientation_s.equals("8")) {
                            exif_orientation = 270;
                        } else {
                            Utils.LOGD(TAG, "    unsupported exif orientation: " + exif_orientation_s);
                            // indeterminate
                        }
                        Utils.LOGD(TAG, "    exif orientation: " + exif_orientation);

                        // set the thumbnail exif orientation:
                        {
                            thumbnail_rotation = exif_orientation;
                            thumbnail_rotation = (thumbnail_rotation) % 360;
                        }
                    } catch (IOException exception) {
                        Utils.LOGD(TAG, "exif orientation ioexception");
                        exception.printStackTrace();
                    }
                    Utils.LOGD(TAG, "    thumbnail orientation: " + thumbnail_rotation);
                    // 旋转图象
                    Matrix m = new Matrix();
                    if (thumbnail_rotation != 0) {
                        m.setRotate(thumbnail_rotation, thumbnail.getWidth() * 0.5f, thumbnail.getHeight() * 0.5f);
                        Utils.LOGD(getClass(), "  修正图像旋转");
                    }
                    // When the front camera should not look mirrored, a horizontal flip is added:
                    // after the rotation with postScale, or as the whole transform with setScale
                    // when there is no rotation, since setScale replaces the identity.
                    if (isFrontCamera() && !isFrontCameraMirror) {
                        if (thumbnail != null) {
                            Utils.LOGD(getClass(), "  前置相机非镜面效果");
                            if (thumbnail_rotation != 0) {
                                m.postScale(-1, 1);
                            } else {
                                m.setScale(-1, 1);
                            }
                        }
                    }
                    Bitmap temp = Utils.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), m, true);
                    // On a null result from Utils.createBitmap, other activities are popped
                    // through ActivitiesManager and the copy is tried once more; if it is still
                    // null the decoded bitmap is recycled and the callback ends without re-saving
                    // or notifying picTaken.
                    if (null == temp) {
                        ActivitiesManager.getInstance().popOthersActivity(context);
                        temp = Utils.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), m, true);
                        if (null == temp) {
                            Utils.recyleBitmap(thumbnail);
                            return;
                        }
                    }
                    // createBitmap may hand back its source when no transform is needed, so the
                    // old bitmap is recycled only when a new one was made.
                    if (temp != thumbnail) {
                        Utils.recyleBitmap(thumbnail);
                        thumbnail = temp;
                    }
                    if (Utils.DEBUG) {
                        Utils.LOGD(TAG, "After Bitmap rotated: Widht:" + temp.getWidth() + " Height:" + temp.getHeight());
                    }

                    try {
                        // The corrected bitmap overwrites the raw JPEG, so the path passed to
                        // picTaken names the rotated file; an I/O error here is only printed and
                        // the path is still reported.
                        FileOutputStream outputStream1 = new FileOutputStream(picFile);
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, pictureQuality, outputStream1);
                        outputStream1.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Utils.LOGD(TAG, "onPictureTaken saved rotated photo" + picFileName + " W:");

                    Utils.recyleBitmap(thumbnail);
                    if (picTaken != null) {
                        picTaken.onPictureTaken(picFileName);
                    }
                    Utils.LOGD(TAG, "    time to create thumbnail: " + (System.currentTimeMillis() - time_s));
                }
            }
        };

        // setRotation tells the camera how far to turn the captured image for the portrait-locked
        // screen; it must be applied before takePicture to affect this shot.
        mParameters = camera.getParameters();
        // 根据摄像头旋转的角度来设置照片的旋转角度
        mParameters.setRotation(getImageVideoRotation());
        setCameraParameters(this.mParameters);
        Utils.LOGD(TAG, "enable_sound? " + enable_sound);
        // enableShutterSound exists only from API 17, hence the version check; older versions keep
        // the platform's default sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            camera.enableShutterSound(enable_sound);
        }

        Utils.LOGD(TAG, "about to call takePicture");
        try {
            // The raw callback is null, so only the shutter and JPEG callbacks fire. A
            // RuntimeException means no JPEG callback will come, so the catch lowers the phase and
            // restores the preview and controls itself.
            camera.takePicture(shutterCallback, null, jpegPictureCallback);
        } catch (RuntimeException e) {
            Utils.LOGD(TAG, "runtime exception from takePicture");
            e.printStackTrace();
            this.phase = PHASE_NORMAL;
            this.startCameraPreview();
            this.showGUI(true);
        }
        Utils.LOGD(TAG, "takePicture exit");

    }

    public void restartPreview() {
        // Brings the preview and controls back after a shot; the flash control is refreshed from
        // the current parameters.
        if (!enable) {
            Utils.LOGD(TAG, "Camera is diabled.");
            showGUI(false);
            updateFlashGUI();
            return;
        }
        this.startCameraPreview();
        this.showGUI(true);
        updateFlashGUI();
        Utils.LOGD(TAG, "onPictureTaken started preview");
    }

    /**
     * Rotation for the captured JPEG with the UI locked to portrait. On a natural-portrait device
     * the sensor orientation is used as is; on a natural-landscape device a further quarter turn
     * is added, 90 for back cameras and 270 for front cameras, whose image is mirrored. A back
     * sensor at 90 on a natural-landscape tablet gives (90 + 90) % 360 = 180.
     */
    private int getImageVideoRotation() {
        Camera.getCameraInfo(this.cameraId, this.camera_info);
        int device_orientation = getDeviceDefaultOrientation();
        int result;
        if (device_orientation == Configuration.ORIENTATION_PORTRAIT) {
            result = camera_info.orientation;
        } else {
            if (camera_info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (camera_info.orientation + 270) % 360;
            } else {
                // back-facing
                result = (camera_info.orientation + 90) % 360;
            }
        }
        Utils.LOGD(TAG, "getImageVideoRotation() lock to portrait, returns " + result);
        return result;
    }

    /**
     * Infers the device's natural orientation from current rotation and configuration: at 0 or 180
     * degrees yet landscape, or at 90 or 270 yet portrait, means natural landscape; any other
     * combination counts as portrait. A tablet held in portrait reports rotation 90 with portrait
     * configuration, so it is classed as landscape.
     */
    private int getDeviceDefaultOrientation() {
        WindowManager windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);

        Configuration config = getResources().getConfiguration();

        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    void setupCamera(String toast_message) {
        // Order matters: parameters first, then preview size, then picture size, which uses the
        // chosen preview size as reference, then the preview, since focus needs a running preview.
        // The first autofocus is posted 500 ms later on a Handler bound to the calling thread's
        // Looper, so this must run on a thread that has one, such as the UI thread.
        Utils.LOGD(TAG, "setupCamera()");
        if (camera == null) {
            Utils.LOGD(TAG, "camera not opened!");
            return;
        }

        setupCameraParameters();
        setPreviewSize(); // need to call this before setPictureSize
        setPictureSize();
        startCameraPreview();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tryAutoFocus(true, false);
            }
        }, 500);
    }

    public void checkCameraParameters(String picture_size_small_toast_msg) {
        // Warns with a toast when the preview has fewer pixels than 640 x 480 = 307200; 480 x 320
        // = 153600 triggers it, 800 x 480 = 384000 does not.
        if (camera != null) {
            this.mParameters = this.camera.getParameters();
            mParameters.getMaxNumDetectedFaces();

            // 检测分辨率是否小于640*480
            Camera.Size size = this.mParameters.getPreviewSize();
            if (size.width * size.height < 640 * 480) {
                Toast.makeText(getContext(), picture_size_small_toast_msg, Toast.LENGTH_LONG).show();
            }

        }
    }

    private void setupCameraParameters() {
        // Reads flash and focus capabilities once, then applies JPEG quality, the default flash
        // mode, the auto focus mode and, where listed, the NV21 preview format, each in its own
        // get/set round so one rejected setting does not block the others.
        Utils.LOGD(TAG, "setupCameraParameters()");
        long debug_time = 0;
        Utils.LOGD(TAG, "grab info from parameters");
        this.mParameters = this.camera.getParameters();
        this.supported_flash_modes = this.mParameters.getSupportedFlashModes();
        List<String> supported_focus_modes = this.mParameters.getSupportedFocusModes();

        // set up jpeg quality
        {
            Utils.LOGD(TAG, "set up jpeg quality");
            this.mParameters = this.camera.getParameters();
            mParameters.setJpegQuality(pictureQuality);
            setCameraParameters(this.mParameters);
            Utils.LOGD(TAG, "image quality: " + pictureQuality);
        }

        // set up flash
        {
            Utils.LOGD(TAG, "set up flash");
            // A single reported mode is treated like no flash, since there is nothing to switch
            // between; nulling the list makes setFlashMode refuse and getFlashMode return null for
            // this camera.
            if (this.supported_flash_modes == null || this.supported_flash_modes.size() <= 1) {
                Utils.LOGD(TAG, "flash not supported");
                this.supported_flash_modes = null;
            } else {
                Utils.LOGD(TAG, "flash modes: " + supported_flash_modes);
                setDefaultFlashMode();
            }
            updateFlashGUI();
        }

        // set up focus
        {
            Utils.LOGD(TAG, "set up focus");
            this.mParameters = this.camera.getParameters();
            if (supported_focus_modes == null || supported_focus_modes.size() <= 1) {
                Utils.LOGD(TAG, "focus not supported");
            } else {
                Utils.LOGD(TAG, "focus modes: " + supported_focus_modes);
                String focus_value = Camera.Parameters.FOCUS_MODE_AUTO;
                if (supported_focus_modes.contains(focus_value)) {
                    this.mParameters.setFocusMode(focus_value);
                    setCameraParameters(this.mParameters);
                    String focus_mode = this.mParameters.getFocusMode();
                    // Support is judged from the mode the parameters report after the attempt;
                    // auto and macro are the modes in which autoFocus calls are made.
                    isSupportAutoFocus = focus_mode != null && (focus_value.equals(focus_mode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(focus_mode));
                    isSetFocus = true;
                    // The preview is started only later in setupCamera, so while
                    // is_preview_started is still false this call returns at its preview check and
                    // the delayed call posted by setupCamera runs the first focus.
                    tryAutoFocus(false, false);
                } else {
                    Utils.LOGD(TAG, "auto focus not supported");
                }
            }
        }

        // 保持预览的格式是nv21类型
        List<Integer> formats = camera.getParameters().getSupportedPreviewFormats();
        for (int f : formats) {
            switch (f) {
                case ImageFormat.UNKNOWN:
                    Utils.LOGD(TAG, "  Support PreviewFormats:UNKNOWN");
                    break;
                case ImageFormat.JPEG:
                    Utils.LOGD(TAG, "  Support PreviewFormats:JPEG");
                    break;
                case ImageFormat.NV16:
                    Utils.LOGD(TAG, "  Support PreviewFormats:NV16");
                    break;
                case ImageFormat.NV21:
                    // 设置图象抓取格式为NV21
                    Utils.LOGD(TAG, "  Support PreviewFormats:NV21");
                    mParameters = this.camera.getParameters();
                    mParameters.setPreviewFormat(ImageFormat.NV21);
                    setCameraParameters(this.mParameters);
                    break;
                case ImageFormat.RGB_565:
                    Utils.LOGD(TAG, "  Support PreviewFormats:RGB_565");
                    break;
                case ImageFormat.YUV_420_888:
                    Utils.LOGD(TAG, "  Support PreviewFormats:YUV_420_888");
                    break;
                case ImageFormat.YUY2:
                    Utils.LOGD(TAG, "  Support PreviewFormats:YUY2");
                    break;
                case ImageFormat.YV12:
                    Utils.LOGD(TAG, "  Support PreviewFormats:YV12");
                    break;
                default:
                    break;
            }
        }
        Utils.LOGD(TAG, "time after setting up camera parameters: " + (System.currentTimeMillis() - debug_time));
    }

    public void setFlashStateResourceID(int[] resIDs) {
        // Index 0 is the background for flash off and index 1 the one for auto or on, as read by
        // updateFlashGUI.
        this.flashModeResIDs = resIDs;
    }

    private void updateFocusGUI() {
        // Shows the focused image (index 0) only for FOCUS_SUCCESS and the unfocused one (index 1)
        // for waiting, failed or idle; it does nothing without a camera, without a third control
        // that is an ImageView, or without exactly two resource IDs.
        Utils.LOGD(TAG, "updateFocusGUI");
        if (camera == null) {
            return;
        } else if (this.GUIViews == null || this.GUIViews.length < 3 || !(this.GUIViews[2] instanceof ImageView)) {
            return;
        }
        if (this.focus_success == FOCUS_SUCCESS) {
            ImageView ivFocus = (ImageView) GUIViews[2];
            if (mFocusImgResIDs == null || mFocusImgResIDs.length != 2) {
                return;
            }
            ivFocus.setImageResource(mFocusImgResIDs[0]);
        } else {
            ImageView ivFocus = (ImageView) GUIViews[2];
            if (mFocusImgResIDs == null || mFocusImgResIDs.length != 2) {
                return;
            }
            ivFocus.setImageResource(mFocusImgResIDs[1]);
        }
    }

    // Update Flash menu
    private void updateFlashGUI() {
        // Hides control 1 when there is no camera or no flash modes, otherwise shows it and sets
        // its background from flashModeResIDs: index 1 for auto or on, index 0 for off. Other
        // modes such as torch leave the background unchanged, and without flashModeResIDs
        // visibility is not changed either.
        Utils.LOGD(TAG, "updateFlashGUI");
        if (camera == null) {
            if (this.GUIViews != null && this.GUIViews[1] instanceof View) {
                this.GUIViews[1].setVisibility(View.INVISIBLE);
            }
            return;
        }
        this.mParameters = camera.getParameters();
        List<String> modes = this.mParameters.getSupportedFlashModes();
        if (modes == null) {
            if (this.GUIViews != null && this.GUIViews[1] instanceof View) {
                this.GUIViews[1].setVisibility(View.INVISIBLE);
            }
            return;
        }
        if (this.flashModeResIDs == null) {
            return;
        }
        if (GUIViews != null && GUIViews[1] instanceof View) {
            GUIViews[1].setVisibility(View.VISIBLE);
        }
        if (this.mParameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_AUTO) || this.mParameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_ON)) {
            GUIViews[1].setBackgroundResource(flashModeResIDs[1]);
        } else if (this.mParameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
            GUIViews[1].setBackgroundResource(flashModeResIDs[0]);
        }
    }

    public void setDefaultFlashMode() {
        // Off is the default; if the camera does not list off, setFlashMode refuses it and only
        // the flash control is refreshed.
        Utils.LOGD(TAG, "set flash to default mode[Off] ");
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    public boolean setFlashMode(String flash_mode) {
        // Returns false when disabled or when the mode is not in supported_flash_modes, which is
        // null for cameras with at most one mode. Autofocus is cancelled first; that also writes
        // back and clears any flash mode saved by a startup focus, so the pending restore is used
        // up before the new mode is set.
        Utils.LOGD(TAG, "set flash to mode:" + flash_mode);
        if (!enable) {
            Utils.LOGD(TAG, "Camera is diabled.");
            showGUI(false);
            updateFlashGUI();
            return false;
        }
        if (this.supported_flash_modes == null || !this.supported_flash_modes.contains(flash_mode)) {
            Utils.LOGD(TAG, "flash mode not support:" + flash_mode);
            updateFlashGUI();
            return false;
        }
        cancelAutoFocus();
        this.mParameters = this.camera.getParameters();
        this.mParameters.setFlashMode(flash_mode);
        setCameraParameters(this.mParameters);
        Utils.LOGD(TAG, "setFlashModeCompleted");
        Utils.LOGD(TAG, "    ON? " + this.mParameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_ON));
        Utils.LOGD(TAG, "    OFF? " + this.mParameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF));
        Utils.LOGD(TAG, "    Auto? " + this.mParameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_AUTO));
        updateFlashGUI();
        return true;
    }

    public String getFlashMode() {
        // Null when flash is not controllable; otherwise the mode currently set on the camera.
        String flashMode = null;
        if (this.supported_flash_modes != null) {
            this.mParameters = this.camera.getParameters();
            flashMode = mParameters.getFlashMode();
        }
        return flashMode;
    }

    void setCameraDisplayOrientation(Activity activity) {
        // Preview rotation that looks upright for the current screen rotation; front cameras are
        // mirrored, so their sum is reversed. At screen rotation 0 a front sensor at 270 gives
        // 270, then (360 - 270) % 360 = 90; a back sensor at 90 gives (90 - 0 + 360) % 360 = 90.
        // The value is kept in mResult.
        Utils.LOGD(TAG, "setCameraDisplayOrientation");
        if (camera == null) {
            Utils.LOGD(TAG, "camera not opened!");
            return;
        }

        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        Utils.LOGD(TAG, "    degrees = " + degrees);
        mResult = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mResult = (info.orientation + degrees) % 360;
            mResult = (360 - mResult) % 360; // compensate the mirror
        } else { // back-facing
            // Adding 360 keeps the value non-negative before the modulo: sensor 0 at screen 90
            // gives 270 instead of -90.
            mResult = (info.orientation - degrees + 360) % 360;
        }
        Utils.LOGD(TAG, "    info orientation is " + info.orientation);
        Utils.LOGD(TAG, "    setDisplayOrientation to " + mResult);
        camera.setDisplayOrientation(mResult);
    }

    // 界面SurfaceView显示的大小改变后的回调函数
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        Utils.LOGD(TAG, "surfaceChanged " + w + ", " + h);
        // If your preview can change or rotate, take care of those events here.
        // Make sure to stop the preview before resizing or reformatting it.

        if (mHolder.getSurface() == null) {
            // preview surface does not exist
            return;
        } else if (camera == null) {
            Utils.LOGD(TAG, "camera not opened!");
            return;
        }

        // stop preview before making changes
        try {
            camera.stopPreview();
        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
            Utils.LOGD(TAG, "Error stopping camera preview: " + e.getMessage());
        }

        // start preview with new settings
        try {
            // The surface is bound again before restarting; is_preview_started is not changed
            // here, so it keeps what startCameraPreview or pausePreview last set.
            camera.setPreviewDisplay(mHolder);
            camera.startPreview();

        } catch (Exception e) {
            Utils.LOGD(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Utils.LOGD(TAG, "surfaceDestroyed()");
        // Surface will be destroyed when we return, so stop the preview.
        // Because the CameraDevice object is not a shared resource, it's very
        // important to release it when the activity is paused.
        this.has_surface = false;
        closeCamera();
    }

    public void closeCamera() {
        Utils.LOGD(TAG, "closeCamera()");
        // The early return applies only when disabled with no camera open, so an open camera is
        // still released after enable(false).
        if (!enable && camera == null) {
            Utils.LOGD(TAG, "Camera is diabled.");
            showGUI(false);
            updateFlashGUI();
            return;
        }
        this.focus_success = FOCUS_DONE;
        set_flash_after_autofocus = "";
        this.successfully_focused = false;
        if (camera != null) {
            if (camera != null) {
                // The preview callback is removed before stopping and releasing so no frame
                // reaches onPreviewFrame afterwards; release frees the device for other clients
                // and for a later Camera.open.
                camera.setPreviewCallback(null);
                this.pausePreview();
                camera.release();
                camera = null;
            }
        }
    }

    public void onResume() {
        onResume(null);
    }

    private void onResume(String toast_message) {
        Utils.LOGD(TAG, "onResume");
        // Clearing app_is_paused first is what lets openCamera proceed; if the surface does not
        // exist yet, openCamera returns and surfaceCreated opens the camera later.
        this.app_is_paused = false;
        if (!enable) {
            Utils.LOGD(TAG, "Camera is diabled.");
            showGUI(false);
            updateFlashGUI();
            return;
        }
        openCamera(toast_message);
    }

    public void onPause() {
        Utils.LOGD(TAG, "onPause");
        if (!enable && camera == null) {
            Utils.LOGD(TAG, "Camera is diabled.");
            showGUI(false);
            updateFlashGUI();
            return;
        }
        // Marks the host paused and releases the camera; a later surfaceCreated will not reopen it
        // until onResume runs.
        this.app_is_paused = true;
        closeCamera();
    }

    void pausePreview() {
        Utils.LOGD(TAG, "pausePreview()");
        if (this.camera == null) {
            Utils.LOGD(TAG, "camera not opened!");
            return;
        }
        // Face detection is stopped before stopPreview while is_preview_started is still true,
        // because stopCheckFaceLigth acts only while that flag is set.
        stopCheckFaceLigth();
        this.camera.stopPreview();
        this.phase = PHASE_NORMAL;
        this.is_preview_started = false;
    }

    public Size getCurrentPictureSizeIndex() {
        // Returns the chosen picture Size rather than a position in a list, and null until
        // setPictureSize has run for the open camera.
        Utils.LOGD(TAG, "getCurrentPictureSizeIndex");
        Size current_size = null;
        if (this.sizes != null && this.pictureSize != null) {
            current_size = this.pictureSize;
        }
        return current_size;
    }

    public interface OnPictureTakeCallback {
        /**
         * Called from the JPEG callback with the absolute path of the saved, corrected file.
         */
        void onPictureTaken(String fileName);
    }

    public void setOnPictureTakeCallback(OnPictureTakeCallback picTake) {
        this.picTaken = picTake;
    }

    public void setLightInfoLocal(FaceDetector.Face[] faces) {
        // Builds a face box from the first FaceDetector result: 2.2 half eye distances on each
        // side of the eye midpoint, 1.4 eye distances above and 1.6 below. Midpoint (100, 100) and
        // eye distance 40 give left 56, top 44, right 144, bottom 164.
        if (faces != null && camera != null && faces.length > 0) {
            Utils.LOGD(TAG, "faces[0]的值：  " + faces[0].eyesDistance());
            PointF eyeMid = new PointF();
            faces[0].getMidPoint(eyeMid);
            float eyeDis = faces[0].eyesDistance();
            float baseWidth = eyeDis / 2f;
            int left = (int) (eyeMid.x - (2.2f * baseWidth));
            int top = (int) (eyeMid.y - eyeDis / 5f * 7f);
            int right = (int) (eyeMid.x + (2.2f * baseWidth));
            int bottom = (int) (eyeMid.y + eyeDis / 5f * 8f);
            Utils.LOGD(TAG, "left:" + left + " top:" + top + " right:" + right + " bottom:" + bottom + "eyeMid的坐标：（" + eyeMid.x + "," + eyeMid.y + ").");
            new Rect(left, top, right, bottom);
        }
    }

    public boolean isTakingPhoto() {
        return this.phase == PHASE_TAKING_PHOTO;
    }

    /**
     * Starts the preview only if it is not already marked running; with no camera it falls back to
     * openCamera, which starts the preview itself through setupCamera. setRecordingHint(false) is
     * applied whenever a focus mode is reported. If startPreview throws, the flag stays false so a
     * later call tries again.
     */
    private void startCameraPreview() {
        long debug_time = 0;
        if (Utils.DEBUG) {
            Utils.LOGD(TAG, "startCameraPreview");
            debug_time = System.currentTimeMillis();
        }
        if (this.camera != null && !this.is_preview_started) {
            Utils.LOGD(TAG, "starting the camera preview");
            {
                this.mParameters = this.camera.getParameters();
                if (this.mParameters != null) {
                    if (mParameters.getWhiteBalance() != null) {
                        Utils.LOGD(TAG, "当前白平衡模式为：" + mParameters.getWhiteBalance().toString());
                    }
                    String focus_mode = this.mParameters.getFocusMode();
                    if (focus_mode != null) {
                        this.mParameters.setRecordingHint(false);
                        setCameraParameters(this.mParameters);
                    }
                }
                try {
                    this.camera.startPreview();
                } catch (RuntimeException e) {
                    Utils.LOGD(TAG, "RuntimeException tryin to startPreview");
                    e.printStackTrace();
                    return;
                }
                this.is_preview_started = true;
                Utils.LOGD(TAG, "time after starting camera preview: " + (System.currentTimeMillis() - debug_time));
            }

        } else if (camera == null) {
            openCamera();
        }

    }

    /**
     * Starts one autoFocus cycle only with a camera, a surface, a running preview and no shot in
     * progress, and only in auto or macro mode, so continuous modes get no call here. With startup
     * set and a flash mode other than off, the flash is switched off for the focus and the old
     * mode saved for autoFocusCompleted to restore. State goes to WAITING and the completion time
     * to -1 until the callback arrives.
     */
    public void tryAutoFocus(final boolean startup, final boolean manual) {
        if (Utils.DEBUG) {
            Utils.LOGD(TAG, "tryAutoFocus");
            Utils.LOGD(TAG, "startup? " + startup);
            Utils.LOGD(TAG, "manual? " + manual);
        }
        if (camera == null) {
            Utils.LOGD(TAG, "camera not opened!");
            return;
        } else if (!has_surface) {
            Utils.LOGD(TAG, "preview surface not yet available");
            return;
        } else if (!this.is_preview_started) {
            Utils.LOGD(TAG, "preview not yet started");
            return;
        } else if (this.isTakingPhoto()) {
            Utils.LOGD(TAG, "currently taking a photo");
            return;
        }
        boolean can_auto_focus = true;
        {
            this.mParameters = camera.getParameters();
            // getFocusMode() may return null
            String focus_mode = this.mParameters.getFocusMode();
            can_auto_focus = focus_mode != null && (focus_mode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focus_mode.equals(Camera.Parameters.FOCUS_MODE_MACRO));
        }
        if (can_auto_focus) {
            Utils.LOGD(TAG, "try to start autofocus");
            String old_flash = null;
            if (this.mParameters != null) {
                old_flash = this.mParameters.getFlashMode();
            }
            Utils.LOGD(TAG, "old_flash: " + old_flash);
            set_flash_after_autofocus = "";
            if (startup && old_flash != null && old_flash != Camera.Parameters.FLASH_MODE_OFF) {
                set_flash_after_autofocus = old_flash;
                this.mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                setCameraParameters(mParameters);
                updateFlashGUI();
            }
            final AutoFocusCallback autoFocusCallback = new AutoFocusCallback() {
                public void onAutoFocus(boolean success, Camera camera) {
                    Utils.LOGD(TAG, "autofocus complete: " + success);
                    autoFocusCompleted(manual, success, false);
                }
            };
            this.focus_success = FOCUS_WAITING;
            Utils.LOGD(TAG, "set focus_success to " + this.focus_success);
            this.focus_complete_time = -1;
            this.successfully_focused = false;
            try {
                camera.autoFocus(autoFocusCallback);
                Utils.LOGD(TAG, "autofocus started");
            } catch (RuntimeException e) {
                // When autoFocus throws, the callback is invoked directly with failure, so
                // focus_success leaves WAITING and any saved flash mode is restored.
                autoFocusCallback.onAutoFocus(false, camera);
                Utils.LOGD(TAG, "runtime exception from autoFocus");
                e.printStackTrace();
            }
        }
    }

    /**
     * 0 until setCameraDisplayOrientation has run for an open camera.
     */
    public int getDisplayOrientation() {
        return this.mResult;
    }

    public int getCameraId() {
        return this.cameraId;
    }

    /**
     * A fresh copy from the camera, or null when closed; edits to it take effect only through
     * setParameters.
     */
    public Camera.Parameters getParameters() {
        return (camera != null) ? camera.getParameters() : null;
    }

    public void stopCheckFaceLigth() {
        // Stops hardware face detection only when the camera, a running preview and face support
        // are all present; driver errors are ignored.
        if (camera != null && this.is_preview_started && this.isSupportFaceDetection) {
            try {
                camera.stopFaceDetection();
            } catch (Exception e) {
                // ignore
            }
        }

    }

    public void startCheckFaceLigth(Handler handler, FaceDetectionListener lisenter) {
        startCheckFaceLight(handler, lisenter, null);

    }

    public void startCheckFaceLight(FaceDetectionListener faceDetectionListener) {
        startCheckFaceLight(null, faceDetectionListener, null);
    }

    /**
     * 有人脸回调
     *
     * @param mH       回调的消息Handler
     * @param listener 人脸识别
     * @param surface  人脸区域
     */
    public void startCheckFaceLight(Handler mH, FaceDetectionListener listener, MySurfaceView surface) {
        // Without a camera or running preview it posts code 291 to mH after 500 ms and returns.
        // Otherwise this view becomes the preview callback and both frame buffers are sized from
        // the current preview size, e.g. 640 x 480 gives 307200 ARGB ints and 614400 NV21 bytes.
        // The handler is kept for checkFace and CheckLightThread, and code 307 is sent at once
        // when face detection is not supported.
        if (camera == null || !this.is_preview_started) {
            Utils.LOGE(TAG, "  camera is null or camer is not start preview.");
            if (mH != null) {
                mH.sendEmptyMessageDelayed(291, 500);
            }
            return;
        }
        if (Utils.DEBUG) {
            this.mSurface = surface;
        }
        Camera.Parameters param = getParameters();
        int w = param.getPreviewSize().width;
        int h = param.getPreviewSize().height;

        // From here each preview frame reaches onPreviewFrame until closeCamera clears the
        // callback.
        camera.setPreviewCallback(this);

        mPreviewARGB = new int[w * h];
        mPreviewNV21 = new byte[w * h * 2]; // NV21方式的YUV格式分辨率大小为参数所设大小的yuv分量总和
        this.mFaceDetectHandler = mH;
        if (!isSupportFaceDetection) {
            Utils.LOGD(TAG, "  不支持脸部识别");
            if (mH != null) {
                mH.sendEmptyMessage(307);
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Runs for each preview frame; the copy holds the buffer's lock so CheckLightThread never
        // converts a half-written frame.
        synchronized (mPreviewNV21) {
            System.arraycopy(data, 0, mPreviewNV21, 0, data.length);
        }
    }

    /**
     * YUV NV21方式转换为RGB
     *
     * @param argb   返回转换后RGB数据
     * @param yuv    原始YUV数据
     * @param width  宽
     * @param height 高
     */
    public void YUV_NV21_TO_RGB(int[] argb, byte[] yuv, int width, int height) {
        // Decodes an NV21 frame: width*height luma bytes, then interleaved V,U pairs with one pair
        // per 2 x 2 block, so pixel row i, column j finds its pair at frameSize + (i/2)*width + (j
        // rounded down to even). In a 4 x 2 frame, frameSize is 8 and pixel (1, 3) reads Y at 7, V
        // at 10 and U at 11. argb must hold at least width*height entries.
        final int frameSize = width * height;
        final int ii = 0;
        final int ij = 0;
        final int di = +1;
        final int dj = +1;
        int a = 0;
        for (int i = 0, ci = ii; i < height; ++i, ci += di) {
            for (int j = 0, cj = ij; j < width; ++j, cj += dj) {
                int y = (0xff & ((int) yuv[ci * width + cj]));
                int v = (0xff & ((int) yuv[frameSize + (ci >> 1) * width + (cj & ~1) + 0]));
                int u = (0xff & ((int) yuv[frameSize + (ci >> 1) * width + (cj & ~1) + 1]));
                // Luma is clamped to 16 and the video-range BT.601 coefficients applied, each
                // channel then clamped to 0..255; Y 16 with U = V = 128 gives black, and Y 235
                // gives 1.164 * 219, about 254, on all channels.
                y = (y < 16) ? 16 : y;
                int r = (int) (1.164f * (y - 16) + 1.596f * (v - 128));
                int g = (int) (1.164f * (y - 16) - 0.813f * (v - 128) - 0.391f * (u - 128));
                int b = (int) (1.164f * (y - 16) + 2.018f * (u - 128));
                r = (r < 0) ? 0 : ((r > 255) ? 255 : r);
                g = (g < 0) ? 0 : ((g > 255) ? 255 : g);
                b = (b < 0) ? 0 : ((b > 255) ? 255 : b);
                // Pixels are packed as opaque 0xAARRGGBB values in row order.
                argb[a++] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
    }

    /**
     * 得图象中人脸双眼区域光线
     */
    private class CheckLightThread extends Thread {
        /**
         * Face rectangle in the camera's face coordinates, where both axes span -1000 to 1000
         * across the preview.
         */
        private Rect faceRect;
        private Handler mH;

        public CheckLightThread(Handler handler, Rect faceRect) {
            this.faceRect = faceRect;
            this.mH = handler;
        }

        /**
         * Holds the frame lock for the whole measurement so onPreviewFrame cannot overwrite the
         * frame mid-read. The face rectangle is mapped from -1000..1000 into preview pixels by
         * scaling w/2000 and h/2000 and shifting by half the size. A 640 x 480 preview with face
         * (-200, -300, 200, 300) maps to (256, 168, 384, 312), centre (320, 240), eyeWidth (312 -
         * 168) / 6 = 24.
         */
        @Override
        public void run() {
            synchronized (mPreviewNV21) {
                if (camera == null || camera.getParameters() == null || camera.getParameters().getPreviewSize() == null) {
                    return;
                }
                try {
                    int w = camera.getParameters().getPreviewSize().width;
                    int h = camera.getParameters().getPreviewSize().height;
                    YUV_NV21_TO_RGB(mPreviewARGB, mPreviewNV21, w, h);

                    android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
                    Camera.getCameraInfo(getCameraId(), info);

                    // 得到中间的区域坐标
                    RectF previewFaceRect = new RectF(faceRect);
                    Matrix matrix = new Matrix();
                    matrix.postScale(w / 2000f, h / 2000f);
                    matrix.postTranslate(w / 2f, h / 2f);
                    matrix.mapRect(previewFaceRect);

                    float mx = previewFaceRect.centerX();
                    float my = previewFaceRect.centerY();
                    float eyeWidth = (previewFaceRect.bottom - previewFaceRect.top) / 6f;
                    Utils.LOGD(TAG, "eyeWidth:" + eyeWidth);
                    // Two small regions lie on either side of the centre along y: with the numbers
                    // above, x 314..326 with y 192..204 for the first and y 276..288 for the
                    // second.
                    RectF left = new RectF(mx - eyeWidth / 4f, my - eyeWidth * 2, mx + eyeWidth / 4f, my - eyeWidth * 1.5f);
                    RectF right = new RectF(mx - eyeWidth / 4f, my + eyeWidth * 1.5f, mx + eyeWidth / 4f, my + 2 * eyeWidth);

                    // Each sum adds R, G and B of each pixel on the inclusive integer grid of the
                    // region and then divides by area * 3, narrowing back to int; with the example
                    // region 13 x 13 = 169 pixels are summed and divided by 12 * 12 * 3 = 432.
                    int leftLum = 0;
                    int rightLum = 0;
                    for (int i = (int) left.top; i <= left.bottom; i++) {
                        for (int j = (int) left.left; j <= left.right; j++) {
                            leftLum += mPreviewARGB[i * w + j] & 0x000000Ff;// B;
                            leftLum += (mPreviewARGB[i * w + j] & 0x0000ff00) >> 8;// G;
                            leftLum += (mPreviewARGB[i * w + j] & 0x00ff0000) >> 16;// R;
                        }

                    }
                    leftLum /= ((left.right - left.left) * (left.bottom - left.top) * 3f);
                    Utils.LOGD(TAG, "leftLum:" + leftLum);
                    for (int i = (int) right.top; i <= right.bottom; i++) {
                        for (int j = (int) right.left; j <= right.right; j++) {
                            rightLum += mPreviewARGB[i * w + j] & 0x000000Ff;// B;
                            rightLum += (mPreviewARGB[i * w + j] & 0x0000ff00) >> 8;// G;
                            rightLum += (mPreviewARGB[i * w + j] & 0x00ff0000) >> 16;// R;
                        }
                    }
                    rightLum /= ((right.right - right.left) * (right.bottom - right.top) * 3f);
                    Utils.LOGD(TAG, "rightLum:" + rightLum);

                    // Code 297 carries the two averages in arg1 and arg2 and is sent before the
                    // verdict code.
                    Message msg = mH.obtainMessage();
                    msg.what = 297;
                    msg.arg1 = leftLum;
                    msg.arg2 = rightLum;
                    mH.sendMessage(msg);

                    {
                        // Verdict: both averages above 128 and more than 30 apart sends 292, both
                        // above 128 and within 30 sends 293, anything else 294. So 150 and 190
                        // give 292, 150 and 170 give 293, 100 and 200 give 294.
                        if (leftLum > 128 && rightLum > 128) {
                            if (Math.abs(leftLum - rightLum) > 30) {
                                Utils.LOGE(TAG, "  脸部光线不均匀");
                                mH.sendEmptyMessage(292);
                            } else {
                                Utils.LOGE(TAG, "  光线充足");
                                mH.sendEmptyMessage(293);
                            }
                        } else {
                            Utils.LOGE(TAG, "  光线不足");
                            mH.sendEmptyMessage(294);
                        }
                    }

                } catch (Exception e) {
                    // Any exception, such as a region reaching outside the frame, is printed and
                    // the measurement ends.
                    e.printStackTrace();
                }

            }

        }

    }

    public void onFaceDetection(Face[] faces) {
    }

    /**
     * 调节脸部光线
     *
     * @param faceRect 脸部在预览界面中的坐标
     */
    private void meterLight(Rect faceRect) {
        // Meters exposure on the face rectangle, which already uses the camera's -1000..1000 area
        // coordinates, with the top weight 1000; cameras that report no metering areas are left
        // unchanged.
        Utils.LOGD(TAG, "  start meterLight...");
        if (camera == null || camera.getParameters() == null) {
            return;
        }
        Camera.Parameters param = camera.getParameters();
        if (param.getMaxNumMeteringAreas() > 0) {
            List<Area> meteringAreas = new ArrayList<Camera.Area>();

            Camera.Area newArea = new Camera.Area(faceRect, 1000);
            meteringAreas.add(newArea);

            param.setMeteringAreas(meteringAreas);

            int minExposureCompensation = param.getMinExposureCompensation();
            int maxExposureCompensation = param.getMaxExposureCompensation();
            Utils.LOGD(TAG, "  相机最小曝光补偿：" + minExposureCompensation);
            Utils.LOGD(TAG, "  相机最大曝光补偿：" + maxExposureCompensation);
            if (minExposureCompensation == 0 && maxExposureCompensation == 0) {
                param.setExposureCompensation(maxExposureCompensation);
            }
            setCameraParameters(param);
            meteringAreas.clear();

        }
    }

    private boolean checkFace(android.hardware.Camera.Face[] faces, RectF localFaceRect) {
        // Works on the first detected face and returns false on every path. It meters on the face,
        // sends 305 and returns when any edge lies beyond ±750, and returns when the eyes'
        // horizontal separation exceeds 30 units. Otherwise it maps the face to screen pixels,
        // computes eye regions for the debug overlay and launches a CheckLightThread at most once
        // per 1500 ms.
        try {
            if ((faces == null && localFaceRect == null) || !isSupportFaceDetection) {
                return false;
            }
            Rect faceRect = faces[0].rect;
            // 脸部光线调节
            meterLight(faceRect);
            if (faceRect.left < -750 || faceRect.right > 750 || faceRect.top < -750 || faceRect.bottom > 750) {
                Utils.LOGE(TAG, "  脸部不在屏幕中间");
                mFaceDetectHandler.sendEmptyMessage(305);
                return false;
            }
            // 晃动判定
            if (faces != null && faces.length != 0) {

                if (faces[0].leftEye != null && faces[0].rightEye != null) {
                    double headAngle = Math.abs(faces[0].leftEye.x - faces[0].rightEye.x);
                    double eyeSub = Math.abs(faces[0].rightEye.y - faces[0].leftEye.y);
                    // 头部是否偏斜
                    if (headAngle > 30) {
                        Utils.LOGE(TAG, "  头部不正");
                        return false;
                    }
                } else {
                    Utils.LOGE(TAG, "  相机识别中没有左右眼坐标");
                }

            }

            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            Camera.getCameraInfo(getCameraId(), info);
            // Screen mapping: mirror x for front cameras, rotate by the display orientation, scale
            // -1000..1000 to the screen size and move the origin to the centre. On a 1080 x 1920
            // screen with a back camera at rotation 90, face point (500, 0) rotates to (0, 500)
            // and lands at (540, 960 + 480) = (540, 1440).
            RectF previewFaceRect = new RectF(faceRect);
            boolean mirror = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
            Matrix matrix = new Matrix();
            matrix.setScale(mirror ? -1 : 1, 1);
            matrix.postRotate(getDisplayOrientation());
            matrix.postScale(getResources().getDisplayMetrics().widthPixels / 2000f, getResources().getDisplayMetrics().heightPixels / 2000f);
            matrix.postTranslate(getResources().getDisplayMetrics().widthPixels / 2f, getResources().getDisplayMetrics().heightPixels / 2f);

            matrix.mapRect(previewFaceRect);

            float mx = previewFaceRect.centerX();
            float my = previewFaceRect.centerY();
            float eyeWidth = (previewFaceRect.right - previewFaceRect.left) / 6f;
            Utils.LOGD(TAG, "eyeWidth:" + eyeWidth);
            RectF left = new RectF(mx - eyeWidth * 2, my - eyeWidth / 4f, mx - eyeWidth * 1.5f, my + eyeWidth / 4f);
            RectF right = new RectF(mx + eyeWidth * 1.5f, my - eyeWidth / 4f, mx + eyeWidth * 2, my + eyeWidth / 4f);
            if (Utils.DEBUG) {
                mSurface.setRect(left, right);
            }

            // 每1500毫秒启动线程检测光线
            if (System.currentTimeMillis() - start > 1500) {
                new CheckLightThread(mFaceDetectHandler, faceRect).start();
                start = System.currentTimeMillis();
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static Rect getRect(PointF eyeMid, int eyeDis) {
        // eyeDis / 2 is integer division, so an odd distance loses half a unit: 41 gives baseWidth
        // 20. Midpoint (100, 100) with distance 40 gives the box (56, 44, 144, 164).
        float baseWidth = eyeDis / 2;
        int left = (int) (eyeMid.x - (2.2f * baseWidth));
        int top = (int) (eyeMid.y - eyeDis / 5f * 7f);
        int right = (int) (eyeMid.x + (2.2f * baseWidth));
        int bottom = (int) (eyeMid.y + eyeDis / 5f * 8f);
        return new Rect(left, top, right, bottom);
    }

    public static Point[] facePartPosition(PointF eyeMid, int eyeDis) {
        // Estimates 13 landmarks from the eye midpoint and eye distance: outline at the box sides,
        // eyes half a distance to each side, nose two thirds of a distance below the eyes, mouth
        // half a distance lower, jaw corners 1.5 half-distances out on the mouth line, and the
        // chin as far below the mouth as the mouth is below the nose. Order is outline L/R, eyes
        // L/R, nose L/R/mid, mouth L/R/mid, jaw L/R/mid.
        float baseWidth = eyeDis / 2;
        Point leftEye = new Point((int) (eyeMid.x - eyeDis / 2), (int) eyeMid.y);
        Point rightEye = new Point((int) (eyeMid.x + eyeDis / 2), (int) eyeMid.y);
        Rect faceRect = getRect(eyeMid, eyeDis);

        int left = faceRect.left;
        int top = faceRect.top;
        int right = faceRect.right;
        int bottom = faceRect.bottom;
        Utils.LOGD("tjj", "框的中间x:" + (left + right) / 2 + ",框的中间y：" + (top + bottom) / 2);

        Point leftOutLine = new Point(left, (top + bottom) / 2);
        Point rightOutLine = new Point(right, (top + bottom) / 2);

        int noseBaseLine = (int) (eyeMid.y + eyeDis / 3f * 2f);
        Point leftNose = new Point((int) (eyeMid.x - (baseWidth / 3f * 2f)), noseBaseLine);
        Point midNose = new Point((int) (eyeMid.x), noseBaseLine);
        Point rightNose = new Point((int) (eyeMid.x + (baseWidth / 3f * 2f)), noseBaseLine);

        int mouthBaseLine = (int) (noseBaseLine + eyeDis / 2f);
        Point leftMouth = new Point((int) (eyeMid.x - (baseWidth / 4f * 3f)), mouthBaseLine);
        Point midMounth = new Point((int) eyeMid.x, mouthBaseLine);
        Point rightMouth = new Point((int) (eyeMid.x + (baseWidth / 4f * 3f)), mouthBaseLine);

        int jawBaseLine = mouthBaseLine;
        Point leftJaw = new Point((int) (eyeMid.x - (1.5f * baseWidth)), jawBaseLine);
        Point rightJaw = new Point((int) (eyeMid.x + (1.5f * baseWidth)), jawBaseLine);
        Point midJaw = new Point((int) eyeMid.x, jawBaseLine - noseBaseLine + jawBaseLine);

        Point[] points = new Point[13];
        points[0] = leftOutLine;
        points[1] = rightOutLine;
        points[2] = leftEye;
        points[3] = rightEye;
        points[4] = leftNose;
        points[5] = rightNose;
        points[6] = midNose;
        points[7] = leftMouth;
        points[8] = rightMouth;
        points[9] = midMounth;
        points[10] = leftJaw;
        points[11] = rightJaw;
        points[12] = midJaw;
        return points;
    }

    private int calculateEyesDis(android.hardware.Camera.Face faces) {
        // Euclidean distance between the eyes, truncated; 0 when either eye is absent. Eyes at (0,
        // 0) and (30, 40) give 50.
        int disEye = 0;
        if (faces.leftEye != null && faces.rightEye != null) {
            float disX = Math.abs(faces.leftEye.x - faces.rightEye.x);
            float disY = Math.abs(faces.leftEye.y - faces.rightEye.y);
            disEye = (int) Math.sqrt(disX * disX + disY * disY);
        }
        return disEye;
    }

    private PointF calculateEyesMid(android.hardware.Camera.Face faces) {
        // Midpoint of the eyes, or null when either is absent; Point coordinates are ints, so the
        // halving is an integer division and x values 3 and 6 give 4.
        PointF pointF = null;
        if (faces.leftEye != null && faces.rightEye != null) {
            pointF = new PointF();
            pointF.x = (faces.leftEye.x + faces.rightEye.x) / 2;
            pointF.y = (faces.leftEye.y + faces.rightEye.y) / 2;
        }
        return pointF;
    }
}
