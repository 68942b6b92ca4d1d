/*
 * Fetches the signed-in user's bonus list and reports it to the caller's handler as BonusEntity
 * objects. run checks connectivity and then runs a ConnectServerTask, whose reply arrives in
 * mDealHandler. A reply with arg1 10006 goes to parserBonusResult, which posts TASK_OK with the
 * list (code 8198) or TASK_FAILED (code 8199). When there is no network connection, run returns
 * without sending any message.
 */
package com.lanlebex.dollprint.thread;

import android.content.Context;
import android.os.Message;

import com.lanlebex.dollprint.utils.AppUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.BonusEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取红包列表
 */
public class GetBonusTask extends Task {

    private Context mContext;
    /**
     * Receives the final result; ConnectServerTask reports to mDealHandler instead, which relays
     * to this handler.
     */
    private TaskService.TaskHandler mHandler;
    private String TAG = "GetBunusTask";

    public GetBonusTask(Context context, TaskService.TaskHandler hanlder) {
        super(context, hanlder);
        this.mContext = context;
        this.mHandler = hanlder;
    }

    @Override
    public void run() {
        if (Common.isNetworkConnected(mContext)) {
            // The request carries the current language and the user token. run() is called
            // directly, so the request runs on this task's own thread rather than being scheduled
            // elsewhere.
            ConnectServerTask task = new ConnectServerTask(mContext,
                    mDealHandler, CommonVariable.AppServcice.getBonusList, new String[][] {
                            {"lang", CommonVariable.sCurrentCountry},
                            {"token", UserInfoUtils.getsUserToken(mContext)}
            });
            task.run();
        }
    }


    private TaskService.TaskHandler mDealHandler = new TaskService.TaskHandler() {

        @Override
        public void onTaskOk(Message msg) {
            // Only arg1 10006 is parsed; any other success code is ignored, and mHandler then gets
            // no message.
            switch (msg.arg1) {
                case 10006:
                    parserBonusResult((JSONObject) msg.obj);
                    break;
            }
        }

        @Override
        public void onTaskFailed(Message msg) {
            // A failed request is reported with the same codes as a parse failure (TASK_FAILED,
            // 8199), so the caller cannot tell them apart.
            mHandler.sendObjectMessage(Task.TASK_FAILED, null,
                    8199);
        }
    };

    /**
     * 解析红包列表信息
     * @param jsonObject
     */
    private void parserBonusResult(JSONObject jsonObject){


        ArrayList<BonusEntity> mBonusEntityList = new ArrayList<BonusEntity>();
        try {
            // A JSON error here, or a NumberFormatException from the Integer.valueOf calls below,
            // falls to the catch and turns the whole reply into one TASK_FAILED; no partial list
            // is sent.
            JSONObject jsonOut = jsonObject.getJSONObject("Output");
            JSONArray arrayActivity = jsonOut.getJSONArray("Bonus");
            for (int i=0; i<arrayActivity.length();i++){
                JSONObject objectBonus = (JSONObject) arrayActivity.opt(i);

                BonusEntity entity = new BonusEntity();
                // getString throws when a key is absent, so each of the three time keys must be
                // present even when empty. A non-empty value must be an object with a "time"
                // field.
                if (!ToolUtil.isEmpty(objectBonus.getString("bonus_start_time"))){
                    entity.setBonus_start_time(objectBonus.getJSONObject("bonus_start_time").getString("time"));
                }
                if (!ToolUtil.isEmpty(objectBonus.getString("bonus_end_time"))){
                    entity.setBonus_end_time(objectBonus.getJSONObject("bonus_end_time").getString("time"));
                }
                if (!ToolUtil.isEmpty(objectBonus.getString("bonus_received_time"))){
                    entity.setBonus_received_time(objectBonus.getJSONObject("bonus_received_time").getString("time"));
                }
                entity.setId(objectBonus.getString("id"));
                entity.setBonus_code(objectBonus.getString("bonus_code"));
                entity.setBonus_value(objectBonus.getInt("bonus_value"));
                entity.setBonus_min_total(objectBonus.getInt("bonus_min_total"));
                entity.setBonus_restrict(objectBonus.getString("bonus_restrict"));

                // Defaults to 1 when the field is missing or not an integer; that case is only
                // logged.
                int prod_id = 1;
                try {
                    prod_id = objectBonus.getInt("prod_id");
                } catch (JSONException e) {
                    Utils.LOGE(getClass().getName(), "prod_id error!");
                }
                    entity.setProdID(prod_id);
                    // Example: if the app's product ID is 2 and the bonus has prod_id 1, the
                    // status becomes 4 whatever bonus_status the server sent.
                    if (prod_id != AppUtils.getProductID(mContext)) {
                        // status = 4 表示此张卡券不适合此产品使用
                        entity.setBonus_status(4);
                    } else {
                        entity.setBonus_status(Integer.valueOf(objectBonus.getString("bonus_status")));
                    }

                entity.setBonus_type(Integer.valueOf(objectBonus.getString("bonus_type")));
                entity.setBonus_name(objectBonus.getString("bonus_name"));
                mBonusEntityList.add(entity);

                Utils.LOGD(TAG,"id = "+entity.getId() + "\nbonus_code = " + entity.getBonus_code() +
                        "\nbonus_value = " + entity.getBonus_value() + "\nbonus_min_total = " + entity.getBonus_min_total() +
                        "\nbonus_restrict = " + entity.getBonus_restrict() + "\nbonus_status = " + entity.getBonus_status() +
                        "\nbonus_type = " + entity.getBonus_type() + "\nbonus_start_time = " + entity.getBonus_start_time() +
                        "\nbonus_end_time = " + entity.getBonus_end_time() + "\nbonus_name = " + entity.getBonus_name() +
                        "\nprod_id = " + entity.getProdID() + "\nbonus_received_time = " + entity.getBonus_received_time());
            }

            // An empty "Bonus" array still counts as success and sends an empty list.
            mHandler.sendObjectMessage(Task.TASK_OK,
                    mBonusEntityList, 8198);
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendObjectMessage(Task.TASK_FAILED, null,
                    8199);
        }
    }

}
