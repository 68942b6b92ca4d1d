/*
 * Runs the head-model creation screen shown inside the model engine activity. It uploads the
 * captured photos, or starts a two-person build in double mode, then asks the server to build the
 * head, downloads the result, and finally opens the model engine or posts a notification. Two
 * TaskHandlers carry the flow: uploadPhotoHandler receives the upload-stage results, and mHandler
 * receives build, download, timed-status and final results. Almost every branch first checks the
 * shared Common.sIsCreating flag, so clearing it stops further progress. Each failure stores a
 * code in mLoadStatus, and the retry button uses that code to choose which stage to restart.
 */
package com.selvedex.douou.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.activity.GetPointAct;
import com.lanlebex.dollprint.activity.TakePictureAct;
import com.lanlebex.dollprint.thread.CreateDoubleHeadTask;
import com.lanlebex.dollprint.thread.CreateHeadTask;
import com.lanlebex.dollprint.thread.DownloadHeadTask;
import com.lanlebex.dollprint.thread.FaceChangeTask;
import com.lanlebex.dollprint.thread.UploadZipTask;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.FileUtil;
import com.lanlebex.dollprint.utils.ImageHelper;
import com.lanlebex.dollprint.utils.ModeParamHelper;
import com.lanlebex.dollprint.utils.QiniuManager;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.TaskService.TaskHandler;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.UmengStatisticsDateUtils;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.view.ModelDialogRoundProgressBar;
import com.quaranor.db.entity.ModeParam;
import com.quaranor.db.entity.ModelCreate;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the engine activity's view interface. Of its callbacks, only attachContentView,
 * onBackPressed, onTakePic (which just logs) and dateInsertSuccess do anything.
 */
public class CreateHeadView implements ModelEnginActivity.IModelView {

    private final String TAG = "CreateHeadView";

    /**
     * The arg1 code of the tip-rotation message. onCreate sends the first one after 5000 ms, and
     * each handling reposts it after another 5000 ms. The loop therefore runs until
     * mHandler.removeCallbacksAndMessages(null) clears it, which happens on every mHandler failure
     * and on exit.
     */
    private final int UPDATE_TIP = 0x33;

    /**
     * Two-slot status pair of string resource ids: [0] holds the previous status and [1] the
     * current one. A value of -1 in [1] makes updateProgressStatus show empty text.
     */
    private int[] mStatus = {-1, R.string.str_start_build_value};//默认状态
    /**
     * Static, so the URLs outlive this instance. Both are written only in mHandler.onTaskOk.
     * sAnotherHeadUrl changes only when a second head exists, so a single-head build leaves any
     * earlier value in place.
     */
    public static String sHeadUrl;
    public static String sAnotherHeadUrl;
    private ModelDialogRoundProgressBar mProgress = null;//无缝连接Dialog进度条
    private Button mBtnY;// Dialog--> ok
    private Button mBtnN;//Dialog--> cancel
    /**
     * Holds "-1" until a 65540 failure stores the id carried by that message. Cancelling after a
     * 65538 or 65540 failure deletes /media/diy/<mId> only when the value is no longer "-1".
     */
    private String mId = "-1";//创建模型ID（头）
    private String mHeadId;//下载后的头部模型ID
    /**
     * Stays 0 in this class and is only written to the log in startUploadModel.
     */
    private int mCustomType = 0;//模型类型，仅用于日志
    private Button showUserGuide;//显示用户引导
    private AlertDialog mGuidDialog;//拍照引导对话框
    private TextView mTvTip;

    private TextView mNowStatus;

    private Context mContext;

    private View mParentView;

    /***状态的常量文字***/
    private int[] mStatusStr = {R.string.str_notify_wait, R.string.str_start_build_value,
            R.string.str_read_picinfo_value, R.string.str_read_face_value,
            R.string.str_create_face_value, R.string.str_bone_adjustment_value, R.string.str_face_adjustment_value,
            R.string.str_build_headmodel_value, R.string.str_down_model_value
    };

    //提示信息
    private int[] mTip = {R.string.str_creating_tip1_values, R.string.str_creating_tip2_values, R.string.str_creating_tip3_values,
            R.string.str_creating_tip4_values, R.string.str_creating_tip5_values, R.string.str_creating_tip6_values,
            R.string.str_creating_tip7_values, R.string.str_creating_tip8_values, R.string.str_creating_tip9_values,
            R.string.str_creating_tip10_values, R.string.str_creating_tip11_values, R.string.str_creating_tip12_values,
            R.string.str_creating_tip13_values, R.string.str_creating_tip14_values, R.string.str_creating_tip15_values,
            R.string.str_creating_tip16_values, R.string.str_creating_tip17_values, R.string.str_creating_tip18_values,
            R.string.str_creating_tip19_values, R.string.str_creating_tip20_values,};
    /**
     * The last stage or failure code; the retry and cancel switches both key on it. The start
     * value, and the 196610 set when an upload begins, match no case in either switch, so those
     * switches fall through to default.
     */
    private int mLoadStatus = 196608;

    private ModeParam mMode;

    private final int MSG_CREATE_HEAD = 0x1666;
    private CreateHeadTask createHeadTask;
    private ModelCreate mCreateHead;
    private ModelCreate mCreateAnotherHead;
    private DownloadHeadTask downloadHeadTask;
    private DownloadHeadTask downloadAnotherHeadTask;
    private CreateDoubleHeadTask createDoubleHeadTask;
    private UploadZipTask zipThread;
    /**
     * Counts 196624 download successes in double mode. It is reset to 0 just before the two
     * downloads start, and success is sent on the second arrival.
     */
    private int mDoubleDownloadCount = 0;//双人模式已完成的下载数

    /**
     * Requires an Activity context whose intent has extras; otherwise the cast or the getExtras()
     * call throws. The "take_act_mode" extra is JSON parsed into mMode, and mMode stays null when
     * the extra is absent. The layout is inflated without a parent, so it appears only once
     * attachContentView adds it.
     */
    public CreateHeadView(Context context) {
        this.mContext = context;
        String action = ((Activity) mContext).getIntent().getExtras().getString("take_act_mode");
        if (action != null) {
            this.mMode = Utils.getGsonParser().fromJson(action, ModeParam.class);
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mParentView = inflater.inflate(R.layout.act_craetedialog, null);
        onCreate(mParentView);
    }

    @Override
    public void attachContentView(ViewGroup mainLayout) {
        mainLayout.addView(mParentView);
    }

    @Override
    public void onEnginBootSucess() {
    }

    /**
     * When a creation is already flagged as running, any running upload task is stopped and the
     * upload is restarted with checkServer true. In every case the tip loop starts 5 s later.
     */
    protected void onCreate(View view) {
        initView(view);

        if (Common.sIsCreating) {
            if (zipThread != null) {
                if (zipThread.isRun()) {
                    zipThread.exitTask();
                    zipThread = null;
                }
            }

            // Also stops the upload task when a head-creation task is still running.
            if (zipThread != null) {
                if (createHeadTask != null) {
                    if (createHeadTask.isRun()) {
                        zipThread.exitTask();
                        zipThread = null;
                    }
                }
            }

            if (zipThread != null) {
                if (downloadHeadTask != null) {
                    if (downloadHeadTask.isRun()) {
                        zipThread.exitTask();
                        zipThread = null;
                    }
                }
            }

            startUploadModel(true);
        }

        // arg1 carries UPDATE_TIP, which onTaskObject matches to rotate the tip and repost itself.
        Message infoMsg = mHandler.obtainMessage();
        infoMsg.what = Task.CUSTOM;//对象消息
        infoMsg.arg1 = UPDATE_TIP;
        mHandler.sendMessageDelayed(infoMsg, 5000);
    }

    /**
     * Binds the buttons, progress ring and two text views, and routes all three buttons to
     * mListener. The keep-screen-on flag is set only when the context is an Activity, so the
     * display stays on while creation runs.
     */
    private void initView(View view) {
        Utils.LOGD("SamLee ====>", "createLoadingDialog");
        mBtnY = (Button) view.findViewById(R.id.btn_y_id);
        mBtnN = (Button) view.findViewById(R.id.btn_n_id);
        showUserGuide = (Button) view.findViewById(R.id.btn_show_user_guide);
        mProgress = (ModelDialogRoundProgressBar) view.findViewById(R.id.bar_roundProgressBar_id);
        mProgress.displayTextProgress(false);
        mProgress.setShowPicture(ImageHelper.getNextImageName(true));
        if (mContext instanceof Activity) {
            ((Activity) mContext).getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        mTvTip = (TextView) view.findViewById(R.id.tv_tip_id);
        mNowStatus = (TextView) view.findViewById(R.id.tv_downloard_status_id);
        mBtnN.setOnClickListener(mListener);
        mBtnY.setOnClickListener(mListener);
        showUserGuide.setOnClickListener(mListener);
    }

    /**
     * Handles the retry button, the cancel button and the guide button. Retry and cancel both act
     * according to the stored mLoadStatus.
     */
    private OnClickListener mListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Retry clears sIsCreating before choosing a stage. The upload path sets the flag
                // back inside startUploadModel, and the download and build paths set it
                // explicitly, because both handlers ignore progress messages while it is false.
                case R.id.btn_y_id://重试
                    updateProgressStatus();
                    mBtnY.setVisibility(View.INVISIBLE);
                    mBtnN.setVisibility(View.INVISIBLE);
                    showUserGuide.setVisibility(View.INVISIBLE);
                    mNowStatus.setVisibility(View.VISIBLE);

                    Common.sIsCreating = false;
                    // Any of these codes restarts from the photo upload with checkServer true.
                    // lostNet stores 196612, so a network loss that mHandler reports as 196612
                    // also restarts from the upload.
                    switch (mLoadStatus) {
                        case 4:
                        case 65537:
                        case 65538:
                        case 196612:
                            Utils.LOGD(TAG, "上传失败");
                            if (mHandler != null) {
                                startUploadModel(true);
                            }
                            break;
                        // Downloads the created head again from its original URL with its id. This
                        // only works when a build has already succeeded, since mCreateHead is set
                        // only then. Without a network only the code is kept.
                        case 65540://下载失败
                            Utils.LOGD(TAG, "下载失败");
                            Common.sIsCreating = true;
                            if (Common.isNetworkConnected(mContext)) {
                                if (mCreateHead != null) {
                                    TaskService.newTask(new DownloadHeadTask(mContext, mHandler,
                                            mCreateHead.getOriginal(), mCreateHead.getId(), 0));
                                }
                            } else {
                                mLoadStatus = 65540;
                            }
                            break;
                        // Stops all three single-head tasks before uploading again. This branch
                        // passes checkServer false, unlike the other upload retries.
                        case 57829:
                        case 57830://服务器处理超时,提示用户：服务器繁忙
                            Utils.LOGD(TAG, "服务器繁忙！");
                            if (zipThread != null) {
                                zipThread.exitTask();
                            }
                            if (createHeadTask != null) {
                                createHeadTask.exitTask();
                            }
                            if (downloadHeadTask != null) {
                                downloadHeadTask.exitTask();
                            }
                            if (mHandler != null) {
                                startUploadModel(false);
                            }
                            break;
                        // Starts a new CreateHeadTask for mCreateHead's id. Nothing runs when no
                        // head has been created yet, because mCreateHead is still null.
                        case 65541://建模失败
                            Utils.LOGD(TAG, "建模失败");
                            Common.sIsCreating = true;
                            if (Common.isNetworkConnected(mContext)) {
                                if (mCreateHead != null) {
                                    TaskService.newTask(new CreateHeadTask(mContext, mCreateHead.getId(), mHandler));
                                }
                            } else {
                                mLoadStatus = 65541;
                            }
                            break;
                        // Sends the user back to point marking with the front photo under the
                        // camera path and code 1, then finishes the host activity. The progress
                        // ring is hidden and its reference dropped.
                        case 65539://描点失败
                            Utils.LOGD(TAG, "描点失败");
                            String path = Sdcard3DprintUtil.getCameraPath() + "image/front.jpg";
                            Intent intent = new Intent();
                            intent.setClass(mContext, GetPointAct.class);
                            intent.putExtra("frontImagePath", path);
                            intent.putExtra("code", 1);
                            mContext.startActivity(intent);
                            ((Activity) mContext).finish();
                            if (mProgress != null) {
                                mProgress.setVisibility(View.GONE);
                                mProgress = null;
                            }
                            break;
                        default:
                            break;
                    }

                    break;
                // Cancel hides the buttons and clears the creation flag. It sets Common.isMainLogo
                // to true, but exit() at the end of this case sets it back to false.
                case R.id.btn_n_id://取消
                    mBtnY.setVisibility(View.INVISIBLE);
                    mBtnN.setVisibility(View.INVISIBLE);
                    showUserGuide.setVisibility(View.INVISIBLE);
                    Common.isMainLogo = true;
                    Common.sIsCreating = false;
                    switch (mLoadStatus) {
                        case 65537:
                            Utils.LOGE(TAG, "上传失败");
                            break;
                        case 65538:
                        case 65540:
                            Utils.LOGD(TAG, "下载失败");
                            // After a download-stage failure, removes the partly written model
                            // folder, but only when a real id is known.
                            if (!"-1".equals(mId)) {
                                String mUrl = Environment.getExternalStorageDirectory()
                                        + "/media/diy/" + mId;
                                FileUtil.delFolder(mUrl);
                            }
                            //进度条消失掉
                            if (mProgress != null) {
                                mProgress.setVisibility(View.GONE);
                                mProgress = null;
                            }
                            break;
                        case 65539:
                            Utils.LOGD(TAG, "描点失败");
                            break;
                        case 196612:
                            Utils.LOGD(TAG, "没有网络");
                            break;
                        case 57829:
                        case 57830://服务器处理超时,提示用户：服务器繁忙
                            Utils.LOGD(TAG, "服务器繁忙！");
                            break;
                        default:
                            break;
                    }
                    exit();
                    break;

                // Records a click event and then shows the photo-taking guide.
                case R.id.btn_show_user_guide:
                    UmengStatisticsDateUtils.sendUmengClickEvent(mContext, "show_user_guide");
                    showTakePicGuid();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 显示拍照引导对话框
     */
    private void showTakePicGuid() {
        // Builds a new guide dialog only when none exists or the previous one is no longer
        // showing, so repeated taps do not stack dialogs. show() runs before setContentView so
        // that the takepic_guid layout replaces the AlertDialog's own content; the findViewById
        // calls below depend on that layout.
        if (mGuidDialog == null || (mGuidDialog != null && !mGuidDialog.isShowing())) {
            mGuidDialog = new AlertDialog.Builder(mContext).create();
            mGuidDialog.setCanceledOnTouchOutside(false);
            mGuidDialog.show();
            mGuidDialog.setContentView(R.layout.takepic_guid);
            mGuidDialog.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back cancels the dialog. Returning false leaves the key event unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                        dialog.cancel();
                    return false;
                }

            });

            // The background takes 80% of each screen dimension. For example, on a 1080x1920
            // screen it is 864 wide and 1536 tall, the images are 864 by 1382 (1536*0.9 = 1382.4),
            // and the button is 345 by 76 (864*0.4 and 1536*0.05, both truncated).
            int BgHight = (int) (Common.getScreenHeight(mContext) * 0.8);
            int BgWidth = (int) (Common.getScreenWidth(mContext) * 0.8);
            LinearLayout bgLayout = (LinearLayout) mGuidDialog.findViewById(R.id.parentLayout);
            ViewGroup.LayoutParams param = bgLayout.getLayoutParams();
            param.width = (BgWidth);
            param.height = (BgHight);
            bgLayout.setLayoutParams(param);
            ImageView error1 = (ImageView) mGuidDialog.findViewById(R.id.error1);
            param = error1.getLayoutParams();
            param.width = (int) (BgWidth * 1.0);
            param.height = (int) (BgHight * 0.9);
            error1.setLayoutParams(param);
            error1.setAdjustViewBounds(true);
            error1.setScaleType(ScaleType.FIT_CENTER);
            ImageView error2 = (ImageView) mGuidDialog.findViewById(R.id.error2);
            // error2 receives the same LayoutParams object as error1, so the two images share one
            // instance; param is reassigned before the button's values are set.
            error2.setLayoutParams(param);
            error2.setScaleType(ScaleType.FIT_CENTER);
            error2.setAdjustViewBounds(true);
            ImageView error3 = (ImageView) mGuidDialog.findViewById(R.id.error3);
            ViewGroup.LayoutParams error3Param = error3.getLayoutParams();
            error3Param.width = (int) (BgWidth * 1.0);
            error3Param.height = (int) (BgHight * 0.9);
            error3.setLayoutParams(error3Param);
            error3.setAdjustViewBounds(true);
            error3.setScaleType(ScaleType.FIT_CENTER);
            Button ok = (Button) mGuidDialog.findViewById(R.id.btn_i_see_id);
            param = ok.getLayoutParams();
            param.height = ((int) (BgHight * 0.05f));
            param.width = ((int) (BgWidth * 0.4f));
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGuidDialog.cancel();
                }
            });
        }
    }

    /**
     * 停止动画
     */
    private void stopArround() {
        // Null-safe, because the ring reference is dropped after some cancel and retry paths.
        if (mProgress != null) {
            mProgress.stopTurnArround();
            Utils.LOGD(TAG, "开始关闭转圈");
        }
    }

    /**
     * Receives results from UploadZipTask, which gets this handler in startUploadModel, plus the
     * 196633 message that startUploadModel posts to itself. Failures here are shown through
     * mHandler's shared message queue.
     */
    private TaskHandler uploadPhotoHandler = new TaskHandler() {

        @Override
        public void onTaskOk(Message message) {
            super.onTaskOk(message);

            switch (message.arg1) {
                // Upload started. Upload messages are ignored once creation is cancelled, and a
                // lost network is reported through lostNet before any animation starts.
                case 110://开始上传
                    if (Common.sIsCreating) {
                        if (!Common.isNetworkConnected(mContext)) {
                            lostNet(196612);
                            return;
                        }
                        Utils.LOGD(TAG, new Date() + "");
                        // Removes any earlier busy timeout before arming a new one. The 300000 ms
                        // (5 minute) failure message arrives in mHandler.onTaskFailed as 57829
                        // unless a 3813 removes it first.
                        mHandler.removeMessages(57829);
                        if (mProgress != null) {
                            mProgress.startTurnArround();//服务器转圈圈！接口调用成功，服务器开始响应，播放动画。
                        }
                        //5分钟后仍未完成则提示服务器繁忙
                        mHandler.sendFailedDelayedMessage(null, 57829, 300000L);
                        // Starts the simulated status chain on mHandler after 1000 to 1999 ms. For
                        // example, Math.random() = 0.42 gives 420 + 1000 = 1420 ms.
                        mHandler.sendObjectDelayedMessage(null, 3809, (int) (Math.random() * 1000) + 1000);

                        if (mStatus != null) {
                            changProgressStatus(mStatusStr[1]);
                        } else {
                            Utils.LOGD(TAG, "mStatus空");
                        }
                        Utils.LOGD(TAG, "------>PROGRESS_START ");
                    }
                    break;

                // Switches the status text back to the waiting message.
                case 196625:
                    changProgressStatus(mStatusStr[0]);
                    break;
                //上传进度（回调）
                case 4660:
                    // Upload progress is only logged; the ring is not advanced.
                    QiniuManager.QiniuUploadProgress uploadProgress = (QiniuManager.QiniuUploadProgress) message.obj;
                    Utils.LOGD(TAG, " ### 上传进度 = " + uploadProgress.getPercent());

                    break;
                //上传文件完成
                case 4661:
                    // Upload finished. zipThread is cleared so that exit() and retries no longer
                    // stop a completed upload. The server response must contain
                    // create_head_log_id; when it is missing the branch ends here and no build
                    // task starts.
                    QiniuManager.QiniuUploadCommplete result = (QiniuManager.QiniuUploadCommplete) message.obj;
                    JSONObject responseString = result.getResponse();

                    if (Common.sIsCreating) {
                        zipThread = null;
                        String createHeadLogId = null;
                        try {
                            Utils.LOGD(TAG, "jsonObject = " + responseString.toString());
                            createHeadLogId = responseString.getString("create_head_log_id");
                            Utils.LOGD(TAG, "create_head_log_id = " + createHeadLogId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.LOGE(TAG, "create_head_log_id = " + createHeadLogId);
                            break;
                        }

                        if (Common.isNetworkConnected(mContext)) {
                            // 压缩包已上传,开始创建模型
                            createHeadTask = new CreateHeadTask(mContext, createHeadLogId, mHandler);
                            Utils.LOGD(TAG, "照片压缩包上传成功,开始创建头部模型");
                            TaskService.newTask(createHeadTask, "创建头部模型");
                        } else {
                            lostNet(65541);
                            Utils.LOGE(TAG, "上传成功开始调用接口！,网络异常");
                        }

                    }

                    break;
                // Double-mode start, posted by startUploadModel. Unlike the other branches it does
                // not check sIsCreating. The task receives mMode and mHandler, so its results go
                // to mHandler.
                case 196633://双人模式开始创建
                    if (Common.isNetworkConnected(mContext)) {
                        if (mProgress != null) {
                            mProgress.startTurnArround();
                        }
                        createDoubleHeadTask = new CreateDoubleHeadTask(mContext, mMode, mHandler);
                        Utils.LOGD(TAG, "照片压缩包上传成功,开始创建头部模型");
                        TaskService.newTask(createDoubleHeadTask, "创建头部模型");
                    } else {
                        lostNet(65541);
                        Utils.LOGE(TAG, "上传成功开始调用接口！,网络异常");
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onTaskFailed(Message message) {
            // Shows a toast from any payload first. It then stops the spinner and clears all of
            // mHandler's pending messages: the status chain, the busy timeout and the tip loop.
            if (message.obj != null) {
                ToastUtil.showToast(mContext, message.obj.toString());
            }
            stopArround();//停止转圈
            mHandler.removeCallbacksAndMessages(null);
            switch (message.arg1) {
                case 65537:
                    mLoadStatus = 65537;
                    Utils.LOGD(TAG, "上传文件失败！");
                    showDialogResult();
                    break;

                // Reported only while creation is still flagged. The busy text set after
                // showDialogResult is the one that ends up displayed.
                case 57830:
                    if (Common.sIsCreating) {
                        mLoadStatus = 57830;
                        Utils.LOGD(TAG, "服务器处理时间超过2分钟提示用户是否继续繁忙！");
                        showDialogResult();
                        changProgressStatus(R.string.str_server_overload_value);
                    }
                    break;
                case 65538: {
                    mLoadStatus = 65538;
                    Utils.LOGD(TAG, "接口调用失败！");

                    // The payload carries a TAKE_ACT_MODE whose int value is written back into
                    // mMode. A later retry through startUploadModel then takes the branch for that
                    // mode.
                    if ((message.obj != null) && (mMode != null)) {
                        mMode.setCurrentMode(((ModeParamHelper.TAKE_ACT_MODE) message.obj).getValueInt());
                    }

                    showDialogResult();
                    break;
                }

                default:
                    break;
            }
        }

    };

    /**
     * 开始上传模型
     *
     * @param checkServer 传给UploadZipTask的检查服务器标志
     */
    public void startUploadModel(boolean checkServer) {
        //通过UploadZipTask压缩zip包传图片给服务器建模
        Common.sIsCreating = true;
        Utils.LOGD(TAG, "modelType:" + mCustomType);//模型类型
        if (Common.isNetworkConnected(mContext)) {//判断网络是否链接成功
            mLoadStatus = 196610;//上传状态
            if (mMode != null && mMode.getCurrentMode() != ModeParamHelper.TAKE_ACT_MODE.normal.getValueInt()) {
                if (mMode.getCurrentMode() == ModeParamHelper.TAKE_ACT_MODE.upload_double_photo_finish.getValueInt()) {
                    // Sent as TASK_OK with arg1 196633, so it reaches
                    // uploadPhotoHandler.onTaskOk's double-mode branch on a later turn of the
                    // message loop.
                    uploadPhotoHandler.sendObjectMessage(Task.TASK_OK, null, 196633);
                }
            } else {
                zipThread = new UploadZipTask(mContext, uploadPhotoHandler, checkServer);
                TaskService.newTask(zipThread, "UploadZipTask");//开启主UploadZipTask
                Utils.LOGD(TAG, "# start upload");
            }
        } else {
            lostNet(196612);
        }
    }


    /**
     * ****状态***** 默认状态为（网络加载,其中[1]表示当前状态，[0]表示上一个状态） 例如：[0] 网络加载    [1] 拍照返回 状态
     *
     * @param statusIndex 头部Dialog 进度状态
     */
    public void changProgressStatus(int statusIndex) {
        if (statusIndex == R.string.str_network_error_title_value && statusIndex == R.string.str_modle_build_error_value) {
            mStatus[1] = statusIndex;
        } else {
            mStatus[0] = mStatus[1];
            mStatus[1] = statusIndex;
        }
        updateProgressStatus();
    }


    /**
     * The pool of tips not yet shown. It is refilled from mTip whenever it is empty, and each
     * shown tip is removed, so every tip appears once before any repeats.
     */
    private ArrayList<Integer> mSelecteTipList = new ArrayList<Integer>();

    /****状态动画*****/
    private void updateProgressStatus() {
        AlphaAnimation animationDisplay = new AlphaAnimation(1, 0);
        AlphaAnimation animationShow = new AlphaAnimation(0, 1);
        animationShow.setDuration(500);

        animationDisplay.setDuration(500);
        animationDisplay.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Utils.LOGD("AlphaAnimation", "onAnimationStart");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Utils.LOGD("AlphaAnimation", "onAnimationRepeat");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Utils.LOGD("AlphaAnimation", "onAnimationEnd");

                if (!(mStatus[0] == -1 || (mStatus[0] == R.string.str_start_build_value)) && (mStatus[1] == R.string.str_modle_build_error_value)) {

                }

                // -1 clears the text. The network-error, build-failed, server-busy and
                // server-overload ids are shown in red without a prefix. Every other status is
                // white, prefixed with the current-status label.
                if (mStatus[1] == -1) {
                    mNowStatus.setText("");
                } else if ((mStatus[1] != R.string.str_network_error_title_value)
                        && (mStatus[1] != R.string.str_modle_build_error_value)
                        && (mStatus[1] != R.string.str_server_busy_value)
                        && (mStatus[1] != R.string.str_server_overload_value)) {
                    mNowStatus.startAnimation(animationShow);
                    mNowStatus.setTextColor(Color.WHITE);
                    mNowStatus.setText(mContext.getResources().getString(R.string.str_status_now_value)
                            + mContext.getResources().getString(mStatus[1]));
                } else {
                    mNowStatus.startAnimation(animationShow);
                    mNowStatus.setTextColor(Color.RED);
                    mNowStatus.setText(mContext.getResources().getString(mStatus[1]));
                }
            }
        });
        mNowStatus.startAnimation(animationDisplay);
    }


    /****提示信息动画*****/
    private void updateTip() {
        // Refills the pool only when it is empty, never partially.
        if (mSelecteTipList != null && mSelecteTipList.size() <= 0) {
            for (int i = 0; i < mTip.length; i++) {
                mSelecteTipList.add(mTip[i]);
            }
        }
        // Picks an index in 0 to size-2, except that a one-item pool gives 0. With 20 tips the
        // index falls in 0..18, so the last entry is shown only once it is the only one left.
        final int position = (int) (Math.random() * (mSelecteTipList.size() - 1));
        AlphaAnimation animationDisplay = new AlphaAnimation(1, 0);
        final AlphaAnimation animationShow = new AlphaAnimation(0, 1);
        animationShow.setDuration(500);

        animationDisplay.setDuration(500);
        animationDisplay.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Utils.LOGD("AlphaAnimation", "onAnimationStart");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Utils.LOGD("AlphaAnimation", "onAnimationRepeat");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Utils.LOGD("AlphaAnimation", "onAnimationEnd");
                mTvTip.startAnimation(animationShow);
                mTvTip.setText(mSelecteTipList.get(position));
                // Passing an Integer selects remove(Object), which removes the tip by value rather
                // than by index. This works because the tip ids are distinct.
                mSelecteTipList.remove(mSelecteTipList.get(position));
                mTvTip.setTextColor(Color.WHITE);
            }
        });
        mTvTip.startAnimation(animationDisplay);
    }

    /**
     * 压缩包提交至服务器失败，接口调用失败，头部生成失败状态，生成头部模型进度条显示
     */
    private void showDialogResult() {
        //显示出两个按钮
        mBtnY.setVisibility(View.VISIBLE);
        // Shows retry, cancel and the guide, resets the ring, and sets the build-failed status.
        // Callers that change the status again right after this end up showing their own text
        // instead.
        mBtnN.setVisibility(View.VISIBLE);
        showUserGuide.setVisibility(View.VISIBLE);

        mProgress.setProgress(0);//进度条重置
        changProgressStatus(R.string.str_modle_build_error_value);//状态显示：生成失败
    }

    /**
     * 网络异常
     */
    private void lostNet(int UnNetStatus) {
        // The 196612 stored here is replaced when mHandler handles the failure, because its
        // onTaskFailed stores the arg1 passed in (65540, 65541 or 196612).
        mLoadStatus = 196612;
        mHandler.sendObjectMessage(Task.TASK_FAILED, null, UnNetStatus);
        Utils.LOGD(TAG, "网络异常");
    }

    /**
     * The quit confirmation appears only while a creation is running; its OK button runs exit().
     * The method returns false in every case.
     */
    public boolean cancel() {
        if (Common.sIsCreating) {
            DialogUtil.showDefaultDialog(mContext, R.drawable.ico_tips_dialog, mContext.getResources().getString(R.string.str_model_loading_isquit_value),
                    mContext.getResources().getString(R.string.str_ok_value),
                    mContext.getResources().getString(R.string.str_cancel_value),
                    null, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            exit();
                            DialogUtil.closeDefaultDialog();
                        }
                    }, null, null);
            Utils.LOGD("模型库页面", Common.isWheelDislogShow() + "'");
        }
        return false;
    }

    /**
     * Stops the upload, build and download tasks and deletes the zipped photos. It then clears the
     * creation flags and every pending mHandler message, and opens point marking with the next
     * image name.
     */
    private void exit() {
        if (zipThread != null) {
            zipThread.exitTask();
        }

        if (createHeadTask != null) {
            createHeadTask.exitTask();
        }

        if (downloadHeadTask != null) {
            downloadHeadTask.exitTask();
        }

        File wholeZip = new File(Environment.getExternalStorageDirectory() + "/zip/front.zip");
        if (wholeZip.exists()) {
            wholeZip.delete();
        }
        Common.sIsCreating = false;
        mHandler.removeCallbacksAndMessages(null);
        Common.isMainLogo = false;
        TakePictureAct.creatLibEnter = false;

        Bundle bundle = new Bundle();
        bundle.putString("frontImagePath", ImageHelper.getNextImageName(true));
        Common.JumpActivity(mContext, GetPointAct.class, bundle, false);

    }

    /**
     * Receives the build, download and final results, plus the timed status messages. The chain
     * 3809, 3810, 3811, 3812, 43684 is driven only by delays: each step checks the flag and the
     * network, posts the next step after 2000 to 4999 ms, and advances the text through
     * mStatusStr[2] to mStatusStr[6].
     */
    private TaskHandler mHandler = new TaskHandler() {

        @Override
        public void onTaskObject(Message message) {

            switch (message.arg1) {
                case UPDATE_TIP:
                    updateTip();
                    // Reposts itself, so the tips rotate every 5 s until the queue is cleared.
                    mHandler.sendObjectDelayedMessage(null, UPDATE_TIP, 5000);
                    break;

                case 3809:
                    //服务器转圈圈！接口调用成功，服务器开始响应，播放动画。
                    if (Common.sIsCreating) {
                        if (!Common.isNetworkConnected(mContext)) {
                            lostNet(196612);
                            return;
                        }
                        Utils.LOGD(TAG, "------>PROGRESS_PHOTOFIT_1");
                        // For example, Math.random() = 0.5 gives 1500 + 2000 = 3500 ms before the
                        // next step.
                        mHandler.sendObjectDelayedMessage(null, 3810, (int) (Math.random() * 3000) + 2000);

                        if (mStatus != null) {
                            changProgressStatus(mStatusStr[2]);
                        } else {
                            Utils.LOGD(TAG, "mStatus空");
                        }
                    }
                    break;
                case 3810:
                    if (Common.sIsCreating) {
                        if (!Common.isNetworkConnected(mContext)) {
                            lostNet(196612);
                            return;
                        }
                        Utils.LOGD(TAG, "------>PROGRESS_PHOTOFIT_2");
                        mHandler.sendObjectDelayedMessage(null, 3811, (int) (Math.random() * 3000) + 2000);

                        if (mStatus != null) {
                            changProgressStatus(mStatusStr[3]);
                        } else {
                            Utils.LOGD(TAG, "mStatus空");
                        }
                    }
                    break;
                case 3811:
                    if (Common.sIsCreating) {
                        if (!Common.isNetworkConnected(mContext)) {
                            lostNet(196612);
                            return;
                        }
                        mHandler.sendObjectDelayedMessage(null, 3812, (int) (Math.random() * 3000) + 2000);

                        if (mStatus != null) {
                            //创建人脸
                            changProgressStatus(mStatusStr[4]);
                        } else {
                            Utils.LOGD(TAG, "mStatus空");
                        }
                    }
                    break;
                case 3812:
                    if (Common.sIsCreating) {
                        if (!Common.isNetworkConnected(mContext)) {
                            lostNet(196612);
                            return;
                        }
                        // Jumps to 43684, the last step of the timed chain.
                        mHandler.sendObjectDelayedMessage(null, 43684, (int) (Math.random() * 3000) + 2000);
                        if (mStatus != null) {
                            //调节骨骼
                            changProgressStatus(mStatusStr[5]);
                        } else {
                            Utils.LOGD(TAG, "mStatus空");
                        }
                    }
                    break;
                case 3813:
                    //导出成功
                    if (Common.sIsCreating) {
                        if (!Common.isNetworkConnected(mContext)) {
                            lostNet(196612);
                            return;
                        }
                        // Removes the pending five-minute busy timeout so it no longer fires.
                        Utils.LOGD(TAG, new Date() + "导出成功");
                        if (mStatus != null) {
                            mHandler.removeMessages(57829);
                        } else {
                            Utils.LOGD(TAG, "mStatus空");
                        }
                    }
                    break;
                case 43684:
                    //建模成功！
                    if (Common.sIsCreating) {
                        if (!Common.isNetworkConnected(mContext)) {
                            lostNet(196612);
                            return;
                        }
                        Utils.LOGD(TAG, new Date() + ":PHOTOFIT_OK");
                        if (mStatus != null) {
                            changProgressStatus(mStatusStr[6]);
                        } else {
                            Utils.LOGD(TAG, "mStatus空");
                        }
                    }
                    break;
                case 43685:
                    if (Common.sIsCreating) {
                        if (!Common.isNetworkConnected(mContext)) {
                            lostNet(196612);
                            return;
                        }
                        if (mStatus != null) {
                            // Sets mStatusStr[7]; mStatusStr[8] is set by 43687 below.
                            changProgressStatus(mStatusStr[7]);
                        } else {
                            Utils.LOGD(TAG, "mStatus空");
                        }
                    }
                    break;
                case 43687:
                    //纹理成功
                    if (Common.sIsCreating) {
                        if (!Common.isNetworkConnected(mContext)) {
                            lostNet(196612);
                            return;
                        }
                        Utils.LOGD(TAG, new Date() + "纹理成功");
                        if (mStatus != null) {
                            changProgressStatus(mStatusStr[8]);
                        } else {
                            Utils.LOGD(TAG, "mStatus空");
                        }
                    }
                    break;

                // Single head created. An empty original URL sets code 65538 without showing the
                // retry dialog. Otherwise the head is downloaded by its id, and the download
                // reports 196624 back here.
                case 196614://头部创建成功
                    if (Common.sIsCreating) {
                        Utils.LOGD(TAG, "头部创建成功，开始下载");
                        createHeadTask = null;
                        mCreateHead = (ModelCreate) message.obj;
                        if (ToolUtil.isEmpty(mCreateHead.getOriginal())) {
                            mLoadStatus = 65538;
                        } else {
                            String headId = mCreateHead.getId();
                            Utils.LOGD(TAG, " Create HeadId = " + headId);
                            if (Common.isNetworkConnected(mContext)) {
                                downloadHeadTask = new DownloadHeadTask(mContext, mHandler, mCreateHead.getOriginal(), headId, 0);
                                TaskService.newTask(downloadHeadTask);
                            } else {
                                lostNet(65540);
                            }
                        }

                    }
                    break;
                case 196624:
                    //模型下载成功
                    if (Common.sIsCreating) {
                        downloadHeadTask = null;
                        // The payload is the downloaded model's id, which names the folder used by
                        // the morph step below.
                        mHeadId = (String) message.obj;
                        Utils.LOGD(TAG, "模型下载成功 mCreateId = " + mHeadId);
                        //双人模式直接结束，不做表情变形
                        if ((mMode != null) && (mMode.getCurrentMode() == ModeParamHelper.TAKE_ACT_MODE.upload_double_photo_finish.getValueInt())) {
                            // In double mode the first success only increments the counter and
                            // returns. On the second, mHeadId is set to the first head's id
                            // whichever download finished last, and success goes to onTaskOk.
                            if (++mDoubleDownloadCount < 2) {
                                break;
                            }
                            mHeadId = mCreateHead.getId();
                            mHandler.sendEmptySucessMessage();
                        } else {
                            // Single mode runs a face morph on folder <diy path>/<head id>/0 with
                            // these fixed one-entry arrays, passing mHandler so it reports back
                            // here.
                            FaceChangeTask.ExpressMorph expressMorph = new FaceChangeTask.ExpressMorph(new int[]{0x1234}, new int[]{0}, new float[]{0.0f});
                            FaceChangeTask.startMorphThread(mHandler, Sdcard3DprintUtil.getDiyPath() + mHeadId + File.separator + "0", expressMorph);
                        }
                    }
                    break;
                // Two-person build finished. The list must hold at least two ModelCreate entries:
                // index 0 is the first head and index 1 the second. Only the first head's URL is
                // checked before starting both downloads.
                case 196657://双人头部创建成功
                    if (Common.sIsCreating) {
                        Utils.LOGD(TAG, "头部创建成功，开始下载");
                        createHeadTask = null;
                        ArrayList<ModelCreate> createList = (ArrayList<ModelCreate>) message.obj;
                        mCreateHead = createList.get(0);
                        mCreateAnotherHead = createList.get(1);

                        if (ToolUtil.isEmpty(mCreateHead.getOriginal())) {
                            mLoadStatus = 65538;
                        } else {
                            String headId = mCreateHead.getId();

                            if (Common.isNetworkConnected(mContext)) {
                                Utils.LOGD(TAG, " Create HeadId = " + headId);
                                // Reset before the two downloads start so that counting begins
                                // from zero for this pair.
                                mDoubleDownloadCount = 0;
                                downloadHeadTask = new DownloadHeadTask(mContext, mHandler, mCreateHead.getOriginal(), headId, 0);
                                TaskService.newTask(downloadHeadTask);

                                Utils.LOGD(TAG, " Create AnotherHeadId = " + headId);
                                // Both downloads report to the same handler; in double mode
                                // success is sent only after both 196624 messages arrive.
                                downloadAnotherHeadTask = new DownloadHeadTask(mContext, mHandler, mCreateAnotherHead.getOriginal(), mCreateAnotherHead.getId(), 0);
                                TaskService.newTask(downloadAnotherHeadTask);
                            } else {
                                lostNet(65540);
                            }
                        }

                    }
                    break;
                default:
                    break;
            }
        }

        // Final success. The flag is cleared first, so any later status message is ignored. In the
        // background a notification carries the head id. In the foreground the engine activity
        // opens with HEAD_ID, VIEW_ID 1003 and the mode JSON when a mode exists.
        @Override
        public void onTaskOk(Message message) {
            //全部完成--》进入模型引擎或发通知
            if (Common.sIsCreating) {
                Utils.LOGD(TAG, "模型下载成功 mCreateId = " + mHeadId);
                Common.sIsCreating = false;
                if (Common.isInBackground(mContext)) {
                    int NOTIFI_ID = 0x111;
                    Common.showNotification(mContext, NOTIFI_ID, "您的3D逗偶已经生成", "3D逗偶生成完毕", "您的逗偶已经生成，点击查看我的3D逗偶。", mHeadId);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("HEAD_ID", mHeadId);
                    bundle.putInt("VIEW_ID", 1003);
                    if (mMode != null) {
                        bundle.putString("take_act_mode", Utils.getGsonParser().toJson(mMode));
                    }

                    Common.JumpActivity(mContext, ModelEnginActivity.class, bundle, false);
                }

                // mCreateHead must already be set here; both creation branches set it before any
                // download can succeed.
                sHeadUrl = mCreateHead.getOriginal();
                if (mCreateAnotherHead != null) {
                    sAnotherHeadUrl = mCreateAnotherHead.getOriginal();
                }
                stopArround();
            }
        }

        @Override
        public void onTaskFailed(Message message) {
            // Stops the spinner and clears every pending message, including the tip loop and the
            // busy timeout, before recording the failure code that retry and cancel later read.
            stopArround();//停止转圈
            mHandler.removeCallbacksAndMessages(null);
            switch (message.arg1) {
                case 65538:
                    mLoadStatus = 65538;
                    Utils.LOGD(TAG, "接口调用失败！");
                    showDialogResult();
                    break;
                case 65540:
                    mLoadStatus = 65540;
                    Utils.LOGD(TAG, "文件下载失败！");
                    showDialogResult();
                    // The payload id is kept so that cancel can delete that model's folder.
                    mId = (String) message.obj;
                    break;
                case 65541:
                    mLoadStatus = 65541;
                    Utils.LOGD(TAG, "建模失败！");
                    showDialogResult();
                    break;
                case 196612:
                    mLoadStatus = 196612;
                    Utils.LOGD(TAG, "失去网络");
                    showDialogResult();
                    break;
                case 57829://处理时间超过5分钟,提示用户：服务器繁忙
                    // Ignored once creation has ended. The busy text set after showDialogResult is
                    // what the status shows.
                    if (Common.sIsCreating) {
                        mLoadStatus = 57829;
                        Utils.LOGD(TAG, "服务器繁忙！");
                        showDialogResult();
                        changProgressStatus(R.string.str_server_busy_value);

                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void enterSingleMode(int position) {

    }


    @Override
    public void onTakePic() {
        Utils.LOGD(getClass(), "CreateHeadView onTakePic");
    }

    /**
     * Back goes through cancel, so the quit dialog appears only during a running creation.
     */
    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    public void onClicked() {

    }

    @Override
    public void onExitWindows() {

    }

    @Override
    public void onModelLoaded() {

    }

    /**
     * Closes the shared wheel progress dialog once the data insert is reported.
     */
    @Override
    public void dateInsertSuccess() {
        //进度条
        Common.dismissWheelDialog();
    }


}
