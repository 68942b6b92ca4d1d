/*
 * Asks the server to build one head for a single create_head_log_id and relays the server's
 * progress to mHandler. executeHttpGet sends the id with the language, device id, token and
 * channel code through Common.requestServiceWithSession. Each reply goes to recieveHandler, which
 * reads status and the nested Output JSON. The progress stages map to CUSTOM codes 43684, 43687
 * and 43688. On "finish", a valid id sends 3813 and then one ModelCreate with code 196614. Errors
 * send TASK_FAILED with 65538; those from a failed request or a thrown exception are dropped once
 * exitTask has run.
 */
package com.lanlebex.dollprint.thread;

import android.content.Context;
import android.os.Message;

import com.lanlebex.dollprint.utils.AppUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.ModelCreate;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class CreateHeadTask extends Task {
    private static final String TAG = "CreateHeadTask";
    private TaskService.TaskHandler mHandler;
    private Context mContext;
    private String id;
    private InputStreamReader in = null;
    private BufferedReader mBufferedReader;
    /**
     * Set by exitTask to stop the request-failure and exception paths from reporting.
     */
    private boolean isExit = false;
    private boolean isRun = false;

    public CreateHeadTask(Context context, String id, TaskService.TaskHandler handler) {
        super(context, handler);
        mContext = context;
        this.id = id;
        mHandler = handler;
    }

    /**
     * The accessors use the class's own mHandler field, which recieveHandler reads at each reply,
     * so swapping the handler here redirects later messages.
     */
    @Override
    public TaskService.TaskHandler getHandler() {
        return this.mHandler;
    }

    @Override
    public void setHandler(TaskService.TaskHandler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * Parses each reply string. The outer status must be 0 before Output is read.
     */
    private TaskService.TaskHandler recieveHandler = new TaskService.TaskHandler() {

        @Override
        public void onTaskOk(Message msg) {
            String line = (String) msg.obj;
            Utils.LOGD(TAG, "json from server:" + line);
            JSONObject json;
            try {
                json = new JSONObject(line);
                Utils.LOGD(TAG, "Received json: " + json.toString());
                int status = json.getInt("status");
                // A server-side failure is sent even after exitTask.
                if (status != 0) {
                    mHandler.sendObjectMessage(Task.TASK_FAILED, null,
                            65538);
                } else {
                    String jsonStr = json.getString("Output");
                    // Output arrives as a JSON string and needs a second parse.
                    json = new JSONObject(jsonStr);

                    String progress = json.getString("progress");
                    // An unrecognised progress value sends nothing and leaves the task waiting for
                    // further replies.
                    if (progress.equals("Photofit OK.")) {
                        mHandler.sendObjectMessage(Task.CUSTOM, null, 43684);
                    } else if (progress.equals("constructor face OK.")) {
                        mHandler.sendObjectMessage(Task.CUSTOM, null, 43687);
                    } else if (progress.equals("export OK.")) {
                        mHandler.sendObjectMessage(Task.CUSTOM, null, 43688);
                    } else if (progress.equals("finish")) {
                        // Both create_head_id and url are required; if either is missing, the
                        // reply is a failure.
                        if (json.has("create_head_id") && json.has("url")) {
                            ModelCreate modelCreate = new ModelCreate();
                            // The server marks a failed build with the id "-1". For example,
                            // {"create_head_id":"-1","url":""} sends TASK_FAILED even though the
                            // status was 0.
                            if("-1".equals(json.getString("create_head_id"))){
                                Utils.LOGE(TAG, "create id:" + json.getString("create_head_id"));
                                mHandler.sendObjectMessage(Task.TASK_FAILED, null,
                                        65538);
                            }else{
                            modelCreate.setId(json.getString("create_head_id"));
                            modelCreate.setOriginal(json.getString("url"));
                            // 3813 is posted before the ModelCreate, so the receiver sees the
                            // completion notice first.
                            mHandler.sendObjectMessage(Task.CUSTOM, null, 3813);
                            mHandler.sendObjectMessage(Task.CUSTOM,
                                    modelCreate,
                                    196614);
                            Utils.LOGD(TAG, "create id:" + modelCreate.getId());
                            Utils.LOGD(TAG, "Original id:" + modelCreate.getOriginal());
                            }
                        } else {
                            Utils.LOGE(TAG, "回传的信息中没有生成的头像id和下载地址");
                            mHandler.sendObjectMessage(Task.TASK_FAILED,
                                    null,
                                    65538);
                        }
                    }
                }
            } catch (Exception e) {
                // Covers malformed JSON, missing keys and a non-String msg.obj.
                e.printStackTrace();
                isRun = false;
                if (!isExit) {
                    mHandler.sendObjectMessage(Task.TASK_FAILED, null,
                            65538);
                }
            }
        }
    };

    private void executeHttpGet() {
        String strUrl = CommonVariable.AppServcice.processHead;
        String[][] param = {
                // 公共参数
                { "lang", CommonVariable.sCurrentCountry },
                { "dev_info_id", UserInfoUtils.getsReg_Dev_Id(mContext) + "" },

                // 业务参数
                { "create_head_log_id", id },
                { "token", UserInfoUtils.getsUserToken(mContext)},
                { "channel_id", AppUtils.getChannelCode(mContext)+"" },
        };

        // requestServiceWithSession delivers replies to recieveHandler; a false return is treated
        // as a failed request.
        boolean resp = Common.requestServiceWithSession(recieveHandler, strUrl, param);
        if (!resp && !isExit) {
            mHandler.sendObjectMessage(Task.TASK_FAILED, null,
                    65538);
        }
    }

    @Override
    public void run() {
        isRun = true;
        executeHttpGet();
        isRun = false;
    }

    /**
     * isExit is set first so that failures caused by stopping the request are not reported.
     * Exceptions from close are swallowed.
     */
    public void exitTask() {
        Utils.LOGD(TAG, "exitTask");
        isExit = true;
        try {
            in.close();
            mBufferedReader.close();
        } catch (Exception e) {
        }
    }

    public boolean isRun() {
        return isRun;
    }

}
