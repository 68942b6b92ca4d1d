/*
 * Zips the front image, its backup and the matching front.bpt.xml from the camera directory into
 * zip/front.zip, then hands the archive to QiniuManager for upload. Progress and failures go to a
 * TaskService.TaskHandler as message codes. run() first posts code 110. When checkServer is set,
 * it then queries the server busy level and stops before zipping if that check returns false.
 * Otherwise uploadZip() builds and uploads the archive.
 */
package com.lanlebex.dollprint.thread;

import android.content.Context;

import com.lanlebex.dollprint.utils.AppUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.QiniuManager;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.utils.ZipUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传文件
 */
public class UploadZipTask extends Task {
    private static final String TAG = UploadZipTask.class.getName();
    private static final String CHARSET = "utf-8"; // 设置编码
    private Context mContext;
    private TaskService.TaskHandler mHandler;//用于向主线程发送通知
    private InputStream is = null;
    private boolean isExit = false;// 用于退出线程
    private BufferedReader buffer = null;
    private DataOutputStream dos = null;

    /**
     * Set true at the start of run() and set back to false when the busy check fails or no zip
     * file is produced.
     */
    private boolean isRun = false;
    //是否检测服务器
    private boolean checkServer = true;

    /**
     * When checkServer is false, run() skips the busy-level request and goes straight to zipping
     * and uploading. The two-argument constructor passes true.
     */
    public UploadZipTask(Context context, TaskService.TaskHandler hanlder, boolean checkServer) {
        super(context, hanlder);
        this.mContext = context;
        this.mHandler = hanlder;
        this.checkServer = checkServer;
    }

    public UploadZipTask(Context context, TaskService.TaskHandler hanlder) {
        this(context, hanlder, true);
    }

    /**
     * @return the mHandler
     */
    @Override
    public TaskService.TaskHandler getHandler() {
        return this.mHandler;
    }

    /**
     * @param mHandler the mHandler to set
     */
    @Override
    public void setHandler(TaskService.TaskHandler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * Sends the same four parameters as checkServer() to the userCreateHeadBusy endpoint and
     * ignores the response.
     */
    @Deprecated
    public void sendBusyData() {
        String urlStr = CommonVariable.AppServcice.userCreateHeadBusy;
        String[][] param = {
                {"lang", CommonVariable.sCurrentCountry},
                {"dev_info_id", UserInfoUtils.getsReg_Dev_Id(mContext) + ""},
                {"token", UserInfoUtils.getsUserToken(mContext)},
                {"channel_code", AppUtils.getChannelCode(mContext) + ""}
        };
        Common.requestService(urlStr, param);
    }

    /**
     * -0 可以提交
     * -1 携带提示服务器忙碌信息
     * -2  服务器过载，服务器已忙，不可提交在线打印
     */
    public boolean checkServer() {
        // Returns true only when the response has status 0 and busyLevel below 2. Level 1 also
        // posts success code 196625 before returning true, so the caller gets a notice but the
        // upload still goes ahead; level 0 posts nothing. For example, busyLevel 2 posts
        // TASK_FAILED with 57830 and returns false.
        boolean isSucess = false;

        String urlStr = CommonVariable.AppServcice.getServerBusyLevel;
        String[][] param = {
                {"lang", CommonVariable.sCurrentCountry},
                {"dev_info_id", UserInfoUtils.getsReg_Dev_Id(mContext) + ""},
                {"token", UserInfoUtils.getsUserToken(mContext)},
                {"channel_code", AppUtils.getChannelCode(mContext) + ""}
        };
        JSONObject dataJson = Common.requestService(urlStr, param);
        // If the task was told to exit while the request was in flight, this returns false without
        // posting any message.
        if (getExitStatus()) {
            return false;
        }
        if (dataJson == null) {
            Utils.LOGE(TAG, "请求服务器繁忙级别失败");
            mHandler.sendObjectMessage(Task.TASK_FAILED, null, 65538);
            return false;
        }

        int status;
        try {
            status = dataJson.getInt("status");
            if (status != 0) {//获取服务器状态失败
                mHandler.sendObjectMessage(Task.TASK_FAILED, null, 65538);
                return false;
            }
            JSONObject Output = dataJson.getJSONObject("Output");
            int busyLevel = Output.getInt("busyLevel");
            if (busyLevel >= 2) { //过载
                Utils.LOGE(TAG, "繁忙等级服务器过载了");
                mHandler.sendObjectMessage(Task.TASK_FAILED, null, 57830);
                isSucess = false;
            } else {//繁忙级等待生成
                if (busyLevel >= 1) {
                    Utils.LOGE(TAG, "繁忙等级等待生成");
                    mHandler.sendSucessMessage(null, 196625);
                }
                isSucess = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mHandler.sendObjectMessage(Task.TASK_FAILED, null, 57830);
            isSucess = false;

        }
        return isSucess;
    }

    @Override
    public void run() {
        isRun = true;
        mHandler.sendSucessMessage(null, 110);

        // The && short-circuits, so checkServer() runs only when the flag is set. checkServer()
        // has already posted its own failure message, so this branch only logs and returns.
        if (checkServer && !checkServer()) {//服务器不可用时不上传
            if (getExitStatus()) {
                return;
            }
            Utils.LOGE(TAG, "# 服务器繁忙");
            isRun = false;
            return;
        }
        // Any exception thrown while zipping or starting the upload is reported as TASK_FAILED
        // with 65537, the same code uploadZip uses when the archive is missing.
        try {//上传压缩包
            uploadZip();
        } catch (Exception e) {
            e.printStackTrace();
            //上传失败
            mHandler.sendObjectMessage(Task.TASK_FAILED, null, 65537);
        }

    }

    /**
     * 上传zip文件
     */
    private void uploadZip() throws Exception {
        String sdcardPath = Sdcard3DprintUtil.getCameraPath();
        //删除遗留数据
        ToolUtil.deleteFile(sdcardPath + "/zip/front.zip");
        File filepath = new File(sdcardPath + "/zip");
        if (!filepath.exists()) {
            filepath.mkdirs();
        }
        List<File> files = ZipUtil.getFileList(sdcardPath + "/image/front.jpg", sdcardPath + "/image/front_bak.jpg", sdcardPath + "/xml/front.bpt.xml");
        File file = new File(sdcardPath + "/zip/front.zip");
        ZipUtil.zipFiles(files, file);
        // The upload starts only if zipFiles actually produced the archive; otherwise a failure
        // is posted to the handler.
        if (file.exists()) {
            QiniuManager.getInstance().uploadCommon(mContext, mHandler, UserInfoUtils.getsUserToken(mContext), 1, file.getAbsolutePath());
        } else {
            isRun = false;
            mHandler.sendObjectMessage(Task.TASK_FAILED, null, 65537);
        }
        Utils.LOGD(TAG, "上传文件路径：" + file.getAbsolutePath());

    }


    /**
     * 设置线程要退出
     */
    public void exitTask() {
        // Sets the exit flag, and closes the reader and the output stream only when the reader is
        // non-null; any close error is swallowed.
        Utils.LOGD(TAG, "exitTask");
        this.isExit = true;
        try {
            if (buffer != null) {
                buffer.close();
                dos.close();
            }

        } catch (Exception e) {

        }

    }

    /**
     * 返回线程的运行状态
     */
    public boolean isRun() {
        return isRun;
    }
}
