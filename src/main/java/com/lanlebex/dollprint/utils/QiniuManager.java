/*
 * Uploads files or in-memory images to Qiniu cloud storage, and fetches download URLs and deletes
 * stored files through the app's own server. Each public operation queues a Task on TaskService,
 * whose run() first asks the app server (through connect_server) for a Qiniu token or URL and then
 * uses it. Uploads go through the shared static UploadManager, and the upload callbacks report
 * progress and results back through the caller's TaskHandler. The instance flag isCancelled is
 * shared by every upload started from the same instance: each upload task resets it, and
 * setCancelled makes later callbacks drop their results.
 */
package com.lanlebex.dollprint.utils;

import android.content.Context;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.TaskService.TaskHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.UrlSafeBase64;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class QiniuManager {
    /**
     * Read by both upload callbacks and reset to false at the start of every upload task, so a
     * cancel only affects callbacks that arrive after it and before the next upload starts.
     */
    private boolean isCancelled = false;
    private static String TAG = "QiniuManager";
    /**
     * Message codes passed as the last argument of sendObjectMessage, so the handler can tell
     * progress updates from completion; both are sent with Task.TASK_OK.
     */
    public static final int QiniuUploadProgress = 0x1234;
    public static final int QiniuUploadComplete = 0x1235;
    /**
     * 用户头像
     */
    public static final int TYPE_USER_ICON = 0;
    /**
     * 用户照片
     */
    public static final int TYPE_USER_PHOTO = 1;
    /**
     * 创建是生成的结果屏幕截图
     */
    public static final int TYPE_CREATION_SCREEN_SHOT = 2;
    /**
     * 分享的图片
     */
    public static final int TYPE_SHARE_PIC = 3;
    /**
     * 分享的视频
     */
    public static final int TYPE_SHARE_MOVIE = 4;

    /**
     * Lazily created by getInstance or init; init replaces it unconditionally.
     */
    private static QiniuManager sQiniuManager = null;

    /**
     * Shared by all uploads; uploadQiniu calls init when it is null, which also replaces
     * sQiniuManager.
     */
    public static UploadManager sUploadManager = null;
    public static final String QINIU_URL = "https://rs.qiniu.com/";

    /**
     * Payload of a progress message: the upload key and the fraction reported by the Qiniu
     * progress callback.
     */
    public class QiniuUploadProgress {
        String key;
        double percent;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public double getPercent() {
            return percent;
        }

        public void setPercent(double percent) {
            this.percent = percent;
        }
    }

    /**
     * Payload of a successful completion message, holding the stored key, the SDK ResponseInfo and
     * the JSON body Qiniu returned.
     */
    public class QiniuUploadCommplete {
        String key;
        ResponseInfo info;
        JSONObject response;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public ResponseInfo getInfo() {
            return info;
        }

        public void setInfo(ResponseInfo info) {
            this.info = info;
        }

        public JSONObject getResponse() {
            return response;
        }

        public void setResponse(JSONObject response) {
            this.response = response;
        }
    }

    /**
     * Creates the singleton on first use; later calls return the same object until init is called
     * again.
     */
    public static QiniuManager getInstance() {
        if (sQiniuManager == null)
            init();
        return sQiniuManager;
    }

    /**
     * Does not stop a transfer already running; it only makes the callbacks below skip their
     * messages.
     */
    public void setCancelled(boolean isCancelled) {
        this.isCancelled = isCancelled;
    }

    /**
     * Builds a new UploadManager and a new QiniuManager each time it is called, so calling it
     * again gives getInstance a different instance with its own isCancelled flag.
     */
    public static void init() {

        sUploadManager = new UploadManager();
        sQiniuManager = new QiniuManager();

    }

    /**
     * 普通文件上传（照片）
     *
     * @param context
     * @param handler 返回截图的截图地址
     * @param type
     * @param path    图片地址
     */
    public void uploadCommon(final Context context, final TaskHandler handler, final String token,
                             final int type, final String path) {

        // Form fields for the app server's upload-token request; type is sent as its decimal
        // string, e.g. TYPE_SHARE_PIC becomes "3".
        final String[][] params = {{"lang", CommonVariable.sCurrentCountry},
                {"token", token}, {"type", (type + "")}, {"prod_id", CommonVariable.sCurrentVersion}};
        final String url = CommonVariable.AppServcice.get7nUploadToken;

        Task uploadTask = new Task(context, handler, Task.UploadModelInfoTASK) {
            @Override
            public void run() {
                // Clears a cancel left over from an earlier upload before this one can report
                // anything.
                isCancelled = false;
                // A task already marked as exited does no network work and only closes the wait
                // dialog.
                if (getExitStatus()) {
                    Common.dismissWheelDialog();
                } else {
                    // connect_server has already sent the failure message when it returns null, so
                    // nothing more is done here in that case.
                    RequestSuccessValue value = connect_server(context, handler, url, params, false);
                    if (value != null) {
                        try {
                            if (!getExitStatus()) {
                                JSONObject object = value.getJsonOutput();
                                String tokenQiniu = object.getString("token");
                                // Passes this Task so the Qiniu callbacks can mark it exited once
                                // the upload finishes or fails.
                                uploadQiniu(this, handler, tokenQiniu, path);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply without a "token" field ends the task and reports the
                            // generic server-failure string.
                            setExitStatus();
                            handler.sendFailedMessage(Common.getString(context, R.string.str_connection_server_fail_value));
                        }
                    }
                }
            }
        };
        TaskService.newTask(uploadTask);
    }

    /**
     * 普通文件上传（屏幕截图）
     *
     * @param context
     * @param handler 返回截图的截图地址
     * @param type
     * @param path_stream 图片数据
     */
    public void uploadCommon(final Context context, final TaskHandler handler, final String token,
                             final int type, final byte[] path_stream) {

        final String[][] params = {{"lang", CommonVariable.sCurrentCountry},
                {"token", token}, {"type", (type + "")}, {"prod_id", CommonVariable.sCurrentVersion}};
        final String url = CommonVariable.AppServcice.get7nUploadToken;

        // Same token request and error handling as the path overload; only the final upload call
        // takes the byte array.
        Task uploadTask = new Task(context, handler, Task.UploadModelInfoTASK) {
            @Override
            public void run() {
                isCancelled = false;
                if (getExitStatus()) {
                    Common.dismissWheelDialog();
                } else {
                    RequestSuccessValue value = connect_server(context, handler, url, params, false);
                    if (value != null) {
                        try {
                            if (!getExitStatus()) {
                                JSONObject object = value.getJsonOutput();
                                String tokenQiniu = object.getString("token");
                                // The byte-array upload gets a key with no file extension, unlike
                                // the path upload.
                                uploadQiniu(this, handler, tokenQiniu, path_stream);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setExitStatus();
                            handler.sendFailedMessage(Common.getString(context, R.string.str_connection_server_fail_value));
                        }
                    }
                }
            }
        };
        TaskService.newTask(uploadTask);
    }

    /**
     * 屏幕截图内存上传形式
     *
     * @param task
     * @param handler
     * @param qiniuThread
     * @param path_stream
     */
    private void uploadQiniu(final Task task, final TaskHandler handler,
                             String qiniuThread, byte[] path_stream) throws JSONException {

        // Rebuilds the uploader if it was never created; init also replaces the singleton, so
        // getInstance afterwards returns a different object from the one running this upload.
        if (sUploadManager == null) {
            init();
        }

        // A random UUID is the storage key, so repeated uploads of the same data never overwrite
        // each other.
        String key = UUID.randomUUID().toString();

        try {

            // put returns at once and reports through the two callbacks; any exception thrown
            // while starting it is caught below.
            sUploadManager.put(path_stream, key, qiniuThread,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key,
                                             ResponseInfo info, JSONObject response) {
                            Utils.LOGE("qiniu", "文件上传成功，" + " ResponseInfo = " + info + " JSONObject = " + response);
                            // Once cancelled, completion neither marks the task exited nor
                            // notifies the handler.
                            if (!isCancelled) {
                                // Only HTTP 200 counts as success; a null info goes to the failure
                                // branch.
                                if (info!=null && info.statusCode == 200) {
                                    QiniuUploadCommplete commplete = new QiniuUploadCommplete();
                                    commplete.setKey(key);
                                    commplete.setInfo(info);
                                    commplete.setResponse(response);
                                    // The task is marked exited before the handler is told, so a
                                    // run that checks getExitStatus sees the upload as finished.
                                    task.setExitStatus();
                                    handler.sendObjectMessage(Task.TASK_OK, commplete, QiniuUploadComplete);
                                } else {
                                    task.setExitStatus();
                                    // Turns the status into text, e.g. 401 gives "认证授权失败"; a code
                                    // missing from getErrMsg, such as -1, gives null and falls
                                    // back to "网络请求出错".
                                    String errMsg = info == null ? null : getErrMsg(info.statusCode);
                                    handler.sendFailedMessage(errMsg != null ? errMsg : "网络请求出错");
                                }
                            } else {
                                Utils.LOGD(TAG, "## 用户执行了手动取消上传，忽略返回值。");
                            }

                        }
                    }, new UploadOptions(null, null, false,
                    new UpProgressHandler() {
                        @Override
                        public void progress(String key, double percent) {
                            if (!isCancelled) {
                                QiniuUploadProgress state = new QiniuUploadProgress();
                                state.setKey(key);
                                state.setPercent(percent);
                                // QiniuUploadProgress here is a value, so Java resolves it to the
                                // int constant 0x1234 and not to the inner class of the same name.
                                handler.sendObjectMessage(Task.TASK_OK, state, QiniuUploadProgress);
                            } else {
                                Utils.LOGD(TAG, "## 用户执行了手动取消上传，忽略返回值。");
                            }
                        }
                    }, null));

        } catch (Exception e) {
            // A failure to start the upload ends the task and reports the generic network error.
            e.printStackTrace();
            // 设置任务结束状态
            task.setExitStatus();
            handler.sendFailedMessage("网络请求出错");
        }

    }

    /**
     * 照片上传形式
     *
     * @param task
     * @param handler
     * @param qiniuThread
     * @param path
     */
    private void uploadQiniu(final Task task, final TaskHandler handler,
                             String qiniuThread, String path) throws JSONException {

        if (sUploadManager == null) {
            init();
        }

        // The path must contain a dot: lastIndexOf returns -1 otherwise, and substring(-1) throws
        // before the try block is reached.
        File data = new File(path);
        int i = path.lastIndexOf(".");
        String suffix = path.substring(i);

        // Keeps the original extension, e.g. "/sdcard/a.png" gives the key "<uuid>.png".
        String key = UUID.randomUUID().toString() + suffix;

        try {

            // Same completion and progress handling as the byte-array overload, but the upload
            // reads the file from disk.
            sUploadManager.put(data, key, qiniuThread,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key,
                                             ResponseInfo info, JSONObject response) {
                            Utils.LOGE("qiniu", "文件上传成功，" + " ResponseInfo = " + info + " JSONObject = " + response);
                            if (!isCancelled) {
                                if (info!=null && info.statusCode == 200) {
                                    QiniuUploadCommplete commplete = new QiniuUploadCommplete();
                                    commplete.setKey(key);
                                    commplete.setInfo(info);
                                    commplete.setResponse(response);
                                    task.setExitStatus();
                                    handler.sendObjectMessage(Task.TASK_OK, commplete, QiniuUploadComplete);
                                } else {
                                    task.setExitStatus();
                                    String errMsg = info == null ? null : getErrMsg(info.statusCode);
                                    handler.sendFailedMessage(errMsg != null ? errMsg : "网络请求出错");
                                }
                            } else {
                                Utils.LOGD(TAG, "## 用户执行了手动取消上传，忽略返回值。");
                            }

                        }
                    }, new UploadOptions(null, null, false,
                    new UpProgressHandler() {
                        @Override
                        public void progress(String key, double percent) {
                            if (!isCancelled) {
                                QiniuUploadProgress state = new QiniuUploadProgress();
                                state.setKey(key);
                                state.setPercent(percent);
                                handler.sendObjectMessage(Task.TASK_OK, state, QiniuUploadProgress);
                            } else {
                                Utils.LOGD(TAG, "## 用户执行了手动取消上传，忽略返回值。");
                            }
                        }
                    }, null));

        } catch (Exception e) {
            e.printStackTrace();
            // 设置任务结束状态
            task.setExitStatus();
            handler.sendFailedMessage("网络请求出错");
        }

    }


    /**
     * Holds the "Output" object and "msg" of a server reply that connect_server accepted; msg
     * defaults to the empty string.
     */
    public static class RequestSuccessValue {
        public JSONObject jsonOutput;
        public String msg = "";

        public JSONObject getJsonOutput() {
            return jsonOutput;
        }

        public void setJsonOutput(JSONObject jsonOutput) {
            this.jsonOutput = jsonOutput;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }

    /**
     * 请求服务器下载Key
     *
     * @param context
     * @param handler
     * @param filename Bucket_key
     */
    public void downCommon(final Context context, final TaskHandler handler, final String filename) {

        // Asks the app server for a download link to the given stored key, in the current
        // language.
        final String[][] params = {{"lang", CommonVariable.sCurrentCountry},
                {"filename", filename}};
        final String url = CommonVariable.AppServcice.get7nDownloadToken;

        // Unlike the upload tasks, this one neither resets isCancelled nor marks itself exited.
        Task downTask = new Task(context, handler, 26216) {
            @Override
            public void run() {
                if (!getExitStatus()) {
                    RequestSuccessValue value = connect_server(context, handler, url, params, false);
                    if (value != null) {
                        try {
                            JSONObject object = value.getJsonOutput();
                            String msg = value.getMsg();
                            // The "url" field of Output is handed to the handler as the success
                            // message; a missing field reports the server-failure string.
                            String downUrl = object.getString("url");
                            handler.sendSucessMessage(downUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendFailedMessage(Common.getString(context, R.string.str_connection_server_fail_value));
                        }
                    }
                }
            }
        };
        TaskService.newTask(downTask);
    }

    /**
     * 请求服务器获取文件具体信息
     *
     * @param context
     * @param handler
     * @param url
     * @return
     */
    public static QiniuManager.RequestSuccessValue connect_server(Context context, TaskHandler handler,
                                                                  String url, final String[][] params, boolean isEncrypted) {

        // Returns the parsed reply only when the device is online, the request returned JSON,
        // status is 0 and "Output" is present. Every other path sends a failure message to the
        // handler itself and returns null, so callers only need a null check.
        QiniuManager.RequestSuccessValue requestSuccessValue = new QiniuManager.RequestSuccessValue();
        if (Common.isNetworkConnectedNoTitle(context)) {
            // Sends the form parameters with encryption off; isEncrypted is not passed on.
            JSONObject object = Common.requestService(url, params, false);
            if (object == null) {
                handler.sendFailedMessage(Common.getString(context, R.string.str_connection_server_fail_value));
                return null;
            } else {
                try {
                    // A reply missing "msg", "status" or "Output" throws JSONException and ends in
                    // the catch below.
                    String msg = object.getString("msg").toString().trim();
                    int status = object.getInt("status");

                    JSONObject output = object.getJSONObject("Output");

                    if (status == 0 && output != null) {
                        Utils.LOGE(TAG, "# 网络请求成功");
                        requestSuccessValue.setMsg(msg);
                        requestSuccessValue.setJsonOutput(output);
                        return requestSuccessValue;
                    } else {
                        Utils.LOGE(TAG, "# 网络请求失败");
                        // On a non-zero status the server's own msg text becomes the failure
                        // message.
                        handler.sendFailedMessage(msg);
                        return null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.LOGE(TAG, "JSON parse failed.");
                    handler.sendFailedMessage("网络请求出错");
                    return null;
                }
            }
        } else {
            // No network means no request is made; the localized network-error string is reported
            // instead.
            handler.sendFailedMessage(Common.getString(context, R.string.str_network_error_value));
            return null;
        }
    }


    /**
     * Maps a Qiniu HTTP status code to a Chinese description, or returns null for any code not
     * listed. Callers replace null with their own generic text.
     */
    public static String getErrMsg(int code) {
        String msg = null;
        switch (code) {
            case 200:
                msg = "操作成功";
                break;
            case 298:
                msg = "部分操作执行成功";
                break;
            case 400:
                msg = "请求报文格式错误";
                break;
            case 401:
                msg = "认证授权失败";
                break;
            case 404:
                msg = "资源不存在";
                break;
            case 405:
                msg = "请求方式错误";
                break;
            case 406:
                msg = "CRC32 校验错误";
                break;
            case 419:
                msg = "用户账号被冻结";
                break;
            case 478:
                msg = "镜像回源失败";
                break;
            case 503:
                msg = "服务端不可用";
                break;
            case 504:
                msg = "服务端操作超时";
                break;
            case 579:
                msg = "上传成功但是回调失败";
                break;
            case 599:
                msg = "服务端操作失败";
                break;
            case 608:
                msg = "资源内容被修改";
                break;
            case 612:
                msg = "资源不存在或已被删除";
                break;
            case 614:
                msg = "目标资源已存在";
                break;
            case 630:
                msg = "已创建的空间数量达到上限，无法创建新空间";
                break;
            case 631:
                msg = "空间不存在";
                break;
            case 640:
                msg = "调用列举资源（list）接口时，指定非法的marker参数";
                break;
            case 701:
                msg = "在断点续上传过程中，后续上传接收地址不正确或ctx信息已过期";
                break;
            // Unlisted codes, including ordinary ones such as 500, leave msg null.
            default:
                break;
        }
        return msg;
    }

    /**
     * 请求服务器删除操作
     *
     * @param context
     * @param handler
     * @param buckeyKey
     */
    public void delete(final Context context, final TaskHandler handler, final String buckeyKey) {
        // Shows the wait dialog on the calling thread before the task is queued.
        Common.showWheelDialog(context);
        // manager_type "delete" asks the app server for a token that authorizes deleting this key.
        final String[][] params = {{"lang", CommonVariable.sCurrentCountry},
                {"manager_type", "delete"}, {"filename", buckeyKey}};
        final String url = CommonVariable.AppServcice.del7nFile;

        Task delTask = new Task(context, handler, 26216) {
            @Override
            public void run() {
                // The online check happens inside the task, so an offline device still gets a
                // queued task, which only reports failure.
                if (Common.isNetworkConnectedNoTitle(context)) {
                    JSONObject object = null;
                    try {
                        object = Common.requestService(url, params, false);

                        // The exit status is checked only after the request returns; an exited
                        // task closes the dialog and sends no message.
                        if (getExitStatus()) {
                            Common.dismissWheelDialog();
                        } else if (object == null) {
                            // Failures are sent with code 10007 and the error text as the object;
                            // success uses 10006 with a null object.
                            handler.sendObjectMessage(Task.TASK_FAILED,
                                    context.getResources().getString(R.string.str_network_error_value),
                                    10007);
                        } else {
                            Utils.LOGD("Qiniu delete: ", object.toString());
                            String msg = object.getString("msg").toString().trim();
                            int status = object.getInt("status");
                            Utils.LOGD("Qiniu delete: ", "  网络请求结果：" + msg);
                            JSONObject obj = object.getJSONObject("Output");

                            // The token is read in its own try so a reply without "token" still
                            // reports 10007.
                            if (status == 0 && obj != null) {
                                Utils.LOGE("Qiniu delete: ", "# 网络请求成功");
                                try {
                                    String token = obj.getString("token");
                                    // Calls the private two-argument delete, which blocks on the
                                    // Qiniu request and returns null on success.
                                    String errMsg = delete(buckeyKey, token);
                                    if (errMsg == null) {
                                        handler.sendObjectMessage(Task.TASK_OK,
                                                null, 10006);
                                    } else {
                                        handler.sendObjectMessage(Task.TASK_FAILED, errMsg, 10007);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    handler.sendObjectMessage(Task.TASK_FAILED, "网络请求出错", 10007);
                                }
                            } else {
                                Utils.LOGD("Qiniu delete: ", "# 网络请求失败");
                                handler.sendObjectMessage(Task.TASK_FAILED, msg, 10007);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.LOGD("Qiniu delete: ", "JSON parse failed.");
                        handler.sendObjectMessage(Task.TASK_FAILED, "网络请求出错", 10007);
                    }

                } else {
                    handler.sendObjectMessage(Task.TASK_FAILED,
                            context.getResources().getString(R.string.str_network_error_value),
                            10007);
                }

            }
        };
        TaskService.newTask(delTask);
    }

    /**
     * 服务器上删除文件
     *
     * @param bucket_key ：空间Key
     * @param token      ：请求Token
     * @return
     */
    private String delete(String bucket_key, String token) {
        // Null means the delete succeeded; any other value is the message for the handler.
        String result = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            String url = "https://rs.qiniu.com/";

            // Qiniu's delete endpoint takes the key as URL-safe Base64 in the path.
            HttpPost httpPost = new HttpPost(url + "/delete/" + UrlSafeBase64.encodeToString(bucket_key));
            // The token from the app server is sent with the "QBox " prefix in the Authorization
            // header.
            httpPost.addHeader("Authorization", "QBox " + token);
            httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");

            HttpResponse response = httpClient.execute(httpPost);

            // Only 200 leaves result null; the body of the response is not read.
            if (response.getStatusLine().getStatusCode() == 200) {
                Utils.LOGD("Qiniu delete: ", "请求服务器端成功");
            } else {
                // For example, 612 gives "资源不存在或已被删除", while a code getErrMsg does not know, such
                // as 500, gives "请求服务器端失败".
                result = QiniuManager.getErrMsg(response.getStatusLine().getStatusCode());
                if (result == null) {
                    result = "请求服务器端失败";
                }
                Utils.LOGE("Qiniu delete: ", result);
            }
        } catch (IOException e) {
            // Connection or I/O failures give the same generic text as an unknown status code.
            e.printStackTrace();
            Utils.LOGE("Qiniu delete: ", "请求服务器端失败");
            result = "请求服务器端失败";
        }

        return result;
    }
}
