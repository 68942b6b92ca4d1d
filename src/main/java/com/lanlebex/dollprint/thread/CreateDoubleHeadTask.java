/*
 * Asks the server to build a man's head and a woman's head for one mode, and relays the server's
 * progress to mHandler. The request carries both head log ids and a create flag derived from the
 * mode. run keeps isRun set while executeHttpGet issues Common.requestServiceWithSession, which
 * passes each server reply to recieveHandler. recieveHandler parses status and then the nested
 * Output JSON. The progress stages map to CUSTOM codes 43684, 43687 and 43688. A finished reply
 * with both URLs sends 3813 and then a ModelCreate list with 196657. An empty URL becomes a
 * failure that carries the head mode to redo.
 */
package com.lanlebex.dollprint.thread;

import android.content.Context;
import android.os.Message;

import com.lanlebex.dollprint.utils.AppUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.ModeParamHelper;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.ModeParam;
import com.quaranor.db.entity.ModelCreate;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONObject;

public class CreateDoubleHeadTask extends Task {
    private static final String TAG = "CreateHeadTask";
    private TaskService.TaskHandler mHandler;
    private Context mContext;
    private InputStreamReader in = null;
    private BufferedReader mBufferedReader;
    private ModeParam mMode;
    /**
     * Set only by exitTask. It suppresses the failure messages from a failed request and from the
     * exception path in recieveHandler.
     */
    private boolean isExit = false;
    /**
     * True while run is inside executeHttpGet; the exception path in recieveHandler also clears
     * it.
     */
    private boolean isRun = false;

    public CreateDoubleHeadTask(Context context, ModeParam mode, TaskService.TaskHandler handler) {
        super(context, handler);
        mContext = context;
        mMode = mode;
        mHandler = handler;
    }

    /**
     * These accessors work on this class's own mHandler. recieveHandler reads mHandler on each
     * reply, so a handler set here receives the remaining progress of a running task.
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
     * Each reply is a string in msg.obj. Any exception while parsing it is caught below.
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
                // A nonzero status is reported without checking isExit.
                if (status != 0) {
                    mHandler.sendObjectMessage(Task.TASK_FAILED, null,
                            65538);
                } else {
                    // Output holds a JSON string rather than an object, so it is parsed a second
                    // time, and progress is read from that inner object.
                    String jsonStr = json.getString("Output");
                    json = new JSONObject(jsonStr);

                    String progress = json.getString("progress");
                    // A progress value other than the four listed sends no message.
                    if (progress.equals("Photofit OK.")) {
                        mHandler.sendObjectMessage(Task.CUSTOM, null, 43684);
                        
                    } else if (progress.equals("constructor face OK.")) {
                        mHandler.sendObjectMessage(Task.CUSTOM, null, 43687);
                    } else if (progress.equals("export OK.")) {
                        mHandler.sendObjectMessage(Task.CUSTOM, null, 43688);
                    } else if (progress.equals("finish")) {
                        // Both keys must be present. If both URLs are empty the failure carries
                        // double_woman, if only manUrl is empty it carries double_man_fix, and if
                        // only womanUrl is empty it carries double_woman_fix.
                        if (json.has("manUrl") && json.has("womanUrl")) {
                            if (json.getString("manUrl").equals("") && json.getString("womanUrl").equals("")) {
                                mHandler.sendObjectMessage(Task.TASK_FAILED,
                                        ModeParamHelper.TAKE_ACT_MODE.double_woman,
                                        65538);
                            } else if (json.getString("manUrl").equals("")) {
                                mHandler.sendObjectMessage(Task.TASK_FAILED,
                                        ModeParamHelper.TAKE_ACT_MODE.double_man_fix,
                                        65538);
                            } else if (json.getString("womanUrl").equals("")) {
                                mHandler.sendObjectMessage(Task.TASK_FAILED,
                                        ModeParamHelper.TAKE_ACT_MODE.double_woman_fix,
                                        65538);
                            } else {
                                // The ids come from the mode that was sent, not from the reply;
                                // only the URLs come from the server.
                                ArrayList<ModelCreate> modelCreateList = new ArrayList<ModelCreate>();
                                ModelCreate modelCreateMan = new ModelCreate();
                                modelCreateMan.setId(mMode.getMan_create_head_log_id());
                                modelCreateMan.setOriginal(json.getString("manUrl"));

                                ModelCreate modelCreateWoman = new ModelCreate();
                                modelCreateWoman.setId(mMode.getWoman_create_head_log_id());
                                modelCreateWoman.setOriginal(json.getString("womanUrl"));
                                
                                // Posted before the list message, so the receiver sees 3813 first.
                                mHandler.sendObjectMessage(Task.CUSTOM, null, 3813);
                                
                                // The woman's entry is added first, so index 0 is the woman and
                                // index 1 the man.
                                modelCreateList.add(modelCreateWoman);
                                modelCreateList.add(modelCreateMan);
                                mHandler.sendObjectMessage(Task.CUSTOM,
                                        modelCreateList,
                                        196657);
                                
                                Utils.LOGD(TAG, "create id:" + modelCreateMan.getId());
                                Utils.LOGD(TAG, "Original id:" + modelCreateMan.getOriginal());
                                
                                Utils.LOGD(TAG, "create id:" + modelCreateWoman.getId());
                                Utils.LOGD(TAG, "Original id:" + modelCreateWoman.getOriginal());
                            }
                        } else {
                            Utils.LOGE(TAG, "回传的信息中没有生成的头像id和下载地址");
                            mHandler.sendObjectMessage(Task.TASK_FAILED,
                                    null,
                                    65538);
                        }
                    }
                }

            } catch (Exception e1) {
                // Also catches a non-String msg.obj and a missing status, Output or progress key.
                e1.printStackTrace();
                isRun = false;
                if (!isExit) {
                    mHandler.sendObjectMessage(Task.TASK_FAILED, null,
                            65538);
                }
            }
        }
    };

    private void executeHttpGet() {

        // create_head_log_id_man
        String create_head_log_id_man = mMode.getMan_create_head_log_id();
        // create_head_log_id_woman
        String create_head_log_id_woman = mMode.getWoman_create_head_log_id();
        // create_flag
        String create_flag = ModeParamHelper.getCreateFlag(mMode);
        
        String strUrl = CommonVariable.AppServcice.processDoubleHead;
        String[][] param = {
                // 公共参数
                { "lang", CommonVariable.sCurrentCountry },
                { "dev_info_id", UserInfoUtils.getsReg_Dev_Id(mContext) + "" },

                // 业务参数
                { "create_head_log_id_man", create_head_log_id_man },
                { "create_head_log_id_woman", create_head_log_id_woman }, 
                { "token", UserInfoUtils.getsUserToken(mContext)} ,
                { "channel_id", AppUtils.getChannelCode(mContext)+"" },
                { "create_flag", create_flag } };

        // A false result is reported as a failure unless exitTask has already run.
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
     * isExit is set before the closes so that the failures caused by stopping are not reported.
     * Errors from closing are ignored.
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
