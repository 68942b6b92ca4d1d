/*
 * Loads the user's saved delivery addresses from the server and hands them to the caller as a list
 * of maps. run makes a blocking request with the language and token, stops silently if the task
 * has been told to exit, and otherwise parses the reply. Every failure path sends TASK_FAILED with
 * code 8208; success sends TASK_OK with code 8209.
 */
package com.lanlebex.dollprint.thread;

import android.content.Context;

import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取联系人信息 任务
 *
 */
public class GetConsigneeTask extends Task {

	private Context mContext;
	private TaskService.TaskHandler mHandler;
	private final String TAG = "GetConsigneeTask";

	public GetConsigneeTask(Context context, TaskService.TaskHandler hanlder) {
		super(context, hanlder);
		this.mContext = context;
		this.mHandler = hanlder;
	}

	@Override
	public void run() {
		JSONObject jsonResult = Common.requestService(
				CommonVariable.AppServcice.listConsignee, new String[][] {
						{"lang", CommonVariable.sCurrentCountry},
						{"token", UserInfoUtils.getsUserToken(mContext)},});

		// If the task was exited while the request ran, no message is sent at all.
		if (getExitStatus()) {
			return;
		}
		if (jsonResult == null) {
			Utils.LOGE(TAG, "获得的json为空");
			Utils.LOGE(TAG, "获取收货信息失败");
			mHandler.sendObjectMessage(Task.TASK_FAILED,
					null, 8208);
		} else {
			parserJson(jsonResult);
		}

	}

	/**
	 * 解析获得的json字符串
	 *
	 */
	private void parserJson(JSONObject dataJson) {

		try {
			/* "id",联系人id
			 * "consignee_name",联系人名称
			 * "tel_number", 联系人联系方式
			 * "address",联系人的收货地址
			 * "is_default"是否为默认联系人，0不是，1是
			 */
			int orderId = dataJson.getInt("status");
			Utils.LOGD(TAG, "orderId = "+orderId);
			// Here a non-zero status means failure, even though the JSON itself parsed.
			if (orderId != 0) {
				Utils.LOGE(TAG, "获取收货信息失败");
				mHandler.sendObjectMessage(Task.TASK_FAILED,
						null, 8208);
			} else {
				List<Map<String, Object>> dataMapList = new ArrayList<Map<String, Object>>();
				JSONArray jsonArray = dataJson.getJSONObject("Output").getJSONArray("Consignee");
				// Walking backwards while moving the default entry to the front gives, for [A,
				// B(default), C], first [C], then [B, C], then [B, C, A]. Non-default entries
				// therefore end up in reverse server order.
				for (int i = jsonArray.length() - 1; i >= 0; i--) {
					JSONObject eachJson = (JSONObject) jsonArray.opt(i);
					Map<String, Object> dataMap = new HashMap<String, Object>();
					// The maps use snake_case keys taken from the camelCase JSON fields, and
					// consumers read these keys.
					dataMap.put("consignee_name", eachJson.getString("consigneeName"));
					dataMap.put("tel_number", eachJson.getString("telNumber"));
					dataMap.put("city", eachJson.getString("city"));
					dataMap.put("address", eachJson.getString("address"));
					dataMap.put("is_default", eachJson.getInt("isDefault"));
					dataMap.put("id", eachJson.getString("id"));
					if (1 == eachJson.getInt("isDefault")) {
						dataMapList.add(0, dataMap);
					} else {
						dataMapList.add(dataMap);
					}
				}
				mHandler.sendObjectMessage(Task.TASK_OK,
						dataMapList, 8209);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.LOGE(TAG, "获取收货信息失败");
			mHandler.sendObjectMessage(Task.TASK_FAILED, null,
					8208);
		}
	}
}
