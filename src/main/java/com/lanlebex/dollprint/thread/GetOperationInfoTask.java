/*
 * Requests focus-image activity entries from a URL and parameters given by the caller, and turns
 * the reply into Tab_Activity objects. run makes a blocking request and returns without any
 * message if the task has exited. Otherwise it converts the reply with jsonToArray. TASK_OK
 * carries the list with code 17, and each failure sends TASK_FAILED with code 34.
 */
package com.lanlebex.dollprint.thread;

import android.app.Activity;

import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.Tab_Activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取焦点图信息 任务
 *
 */
public class GetOperationInfoTask extends Task {

	private TaskService.TaskHandler mHandler;
	private final String TAG = "GetOperationInfoTask";
	private String mUrl;
	private String[][] mParams;

	public GetOperationInfoTask(Activity act, TaskService.TaskHandler hanlder, String url, String[][] params) {
		super(act, hanlder);
		this.mHandler = hanlder;
		mUrl = url;
		mParams = params;
	}

	@Override
	public void run() {
		JSONObject jsonResult = Common.requestService(mUrl, mParams);
		if (getExitStatus()) {
			return;
		}

		if (jsonResult == null) {
			Utils.LOGD(TAG, "获得的字符串的为空");
			mHandler.sendObjectMessage(
					Task.TASK_FAILED,
					null, 34);
		} else if ("error".equals(jsonResult)) {
			Utils.LOGD(TAG, "网络连接异常");
			mHandler.sendObjectMessage(
					Task.TASK_FAILED,
					null, 34);
		} else {
			ArrayList<Tab_Activity> activityList = jsonToArray(jsonResult);
			// A null list comes from jsonToArray, which has already sent its own TASK_FAILED
			// before returning, so this adds a second message with the same code.
			if (activityList == null) {
				Utils.LOGD(TAG, "获取到的焦点图信息为空");
				mHandler.sendObjectMessage(
						Task.TASK_FAILED,
						null, 34);
			} else {
				mHandler.sendObjectMessage(
						Task.TASK_OK,
						activityList, 17);
			}
		}

	}

	/**
	 * 讲对象转换为对象数组
	 * @param dataJson 服务器返回的json对象
	 * @return 返回的是活动数组，
	 */
	private ArrayList<Tab_Activity> jsonToArray(JSONObject dataJson) {

		ArrayList<Tab_Activity> mActivityList = new ArrayList<Tab_Activity>();
		try {
			// Here status 0 means failure, the opposite of the consignee reply's convention.
			int status = dataJson.getInt("status");
			if (status == 0) {
				Utils.LOGD(TAG, "返回的数据有误");
				mHandler.sendObjectMessage(
						Task.TASK_FAILED,
						null, 34);
				mActivityList = null;
			} else {
				JSONObject jsonOut = dataJson.getJSONObject("Output");
				// The loop bound is the server's "count", not the array length. With count 3 and
				// two entries, getJSONObject(2) throws and the whole reply becomes a failure. With
				// count 0, an empty list is sent as success.
				int count = jsonOut.getInt("count");
				Utils.LOGD(TAG, "count = "+count);
				JSONArray data = jsonOut.getJSONArray("Activities");
				Utils.LOGD(TAG, "data = "+data.length());
				JSONObject info[] = new JSONObject[count];
				for (int i = 0; i < count; i++) {
					info[i] = data.getJSONObject(i);
					Utils.LOGD(TAG, "info[" + i + "] = " + info[i].length());
					Tab_Activity mTab_Activity = new Tab_Activity();
					mTab_Activity.setTab_id((info[i].getInt("id")));
					Utils.LOGD(TAG, "" + mTab_Activity.getTab_id());
					mTab_Activity.setImage_url(info[i].getString("imageUrl"));
					Utils.LOGD(TAG, mTab_Activity.getImage_url());
					mTab_Activity.setAction(info[i].getString("action"));
					Utils.LOGD(TAG, mTab_Activity.getAction());
					mTab_Activity.setAct_des(info[i].getString("actDes"));
					Utils.LOGD(TAG, mTab_Activity.getAct_des());
					mTab_Activity.setAct_number(info[i].getInt("actNumber"));
					Utils.LOGD(TAG, "" + mTab_Activity.getAct_number());
					mTab_Activity.setAct_type(info[i].getInt("actType"));
					Utils.LOGD(TAG, "" + mTab_Activity.getAct_type());
					mActivityList.add(mTab_Activity);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Utils.LOGD(TAG, "获得的字符串的为空");
			mHandler.sendObjectMessage(
					Task.TASK_FAILED,
					null, 34);
			// Returning null signals run that a failure has already been reported.
			mActivityList = null;
		}
		return mActivityList;
	}

}
