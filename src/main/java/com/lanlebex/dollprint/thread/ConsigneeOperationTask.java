/*
 * Posts one consignee record (name, phone number, city, address, default flag) to the server,
 * using an op code and id taken from the caller's map, and reports the outcome through the task
 * handler. run sends the language and user token along with the map values in one synchronous
 * Common.requestService call. It hands a non-null reply to parserJson only if the task has not
 * been marked exited. parserJson treats status 0 as success and sends code 17. Every failure sends
 * TASK_FAILED with code 34: a null reply, a nonzero status, or a JSON error.
 */
package com.lanlebex.dollprint.thread;

import android.content.Context;

import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsigneeOperationTask extends Task {
    private final String TAG = "UploadConsigneeTask";
    private TaskService.TaskHandler mHandler;
    private Context mContext;
    private Map<String,Object> mMap;
    
    /**
     * The map is expected to hold Integer values under "op" and "is_default" and Strings under the
     * other keys. A missing op or is_default is sent as the text "null".
     */
    public ConsigneeOperationTask(Context ctx,TaskService.TaskHandler hanlder,Map<String, Object> map) {
        super(ctx,hanlder);
        mHandler = hanlder;
        mContext = ctx;
        mMap = map;
    }

    @Override
    public void run() {
        JSONObject jsonResult =
                Common.requestService(
                        CommonVariable.AppServcice.consigneeOperation, 
                        new String[][] { 
                                //公共参数
                                { "lang", CommonVariable.sCurrentCountry },
                                { "token", UserInfoUtils.getsUserToken(mContext) },
                                //业务参数
                                { "op",(Integer) mMap.get("op")+"" },
                                { "id", (String) mMap.get("id") },
                                { "consignee_name", (String) mMap.get("consignee_name") },
                                { "tel_number", (String) mMap.get("tel_number") },
                                { "city", (String) mMap.get("city") },
                                { "address",(String) mMap.get("address") },
                                { "is_default", (Integer)mMap.get("is_default") +"" } });

        // The exit flag is checked after the request returns, so a task cancelled mid-request
        // posts nothing to the handler.
        if (!getExitStatus()) {
            if (jsonResult == null) {
                Utils.LOGD(TAG, "获得的json为空");
                Utils.LOGD(TAG, "上传收货信息失败");
                mHandler.sendObjectMessage(Task.TASK_FAILED,
                        null,
                        34);
            } else {
                parserJson(jsonResult);
            }
        }
    }

    private void parserJson(JSONObject dataJson) {
        try {
            int status = dataJson.getInt("status");

            Utils.LOGD(TAG, "confirmId = " + status);

            if (status != 0) {
                Utils.LOGD(TAG, "上传收货信息失败");
                mHandler.sendObjectMessage(Task.TASK_FAILED,
                        null,
                        34);
            } else {
                // Only op 0 reads an id from the reply. For example,
                // {"status":0,"Output":{"id":"12"}} with op 0 sends "12" with code 17, while any
                // other op sends null.
                if((Integer) mMap.get("op") == 0){
                    String consigneeId = dataJson.getJSONObject("Output").getString("id");
                    Utils.LOGD(TAG, "consigneeId = " + consigneeId);
                    mHandler.sendObjectMessage(Task.TASK_OK,
                            consigneeId, 17);
                }else{
                    mHandler.sendObjectMessage(Task.TASK_OK,
                            null, 17);
                }
            }
        } catch (JSONException e) {
            // Reached when status, Output or id is missing or has the wrong type, so a malformed
            // success reply is still reported as a failure.
            e.printStackTrace();
            Utils.LOGD(TAG, "上传收货信息失败");
            mHandler.sendObjectMessage(Task.TASK_FAILED,
                    null, 34);
        }
    }

}
