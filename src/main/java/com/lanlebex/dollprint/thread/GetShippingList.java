/*
 * Loads the list of courier companies. run() queues a ConnectServerTask for the caller's url and
 * parameters, and paserJson turns the reply into ShippingInfo objects holding an id, company name,
 * price and maximum item count. The list goes to the caller's handler as a Task.CUSTOM message
 * with code 8193. A transport failure or a JSON error sends TASK_FAILED with 8194.
 */
package com.lanlebex.dollprint.thread;

import android.app.Activity;
import android.os.Message;

import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.ShippingInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取快递公司列表
 */
public class GetShippingList extends Task {
	private static final String TAG = "GetShippingList";
	private TaskService.TaskHandler mHandler;
	private String mUrl;
	private String[][] mParams;
	private Activity mAct;
	public GetShippingList(Activity act, TaskService.TaskHandler hanlder, String url, String[][] params) {
		super(act, hanlder);
		mHandler = hanlder;
		mUrl = url;
		mParams = params;
		mAct = act;
	}

	@Override
	public void run() {
		// When Common.isNetworkConnected returns false, run() ends without sending any message, so
		// the caller hears nothing.
		if (Common.isNetworkConnected(mAct)) {
			TaskService.newTask(new ConnectServerTask(mAct, mDealHandler, mUrl, mParams));
		}
	}

	private TaskService.TaskHandler mDealHandler = new TaskService.TaskHandler() {

		@Override
		public void onTaskFailed(Message msg) {
			mHandler.sendObjectMessage(Task.TASK_FAILED, null, 8194);
		}

		@Override
		public void onTaskOk(Message msg) {
			// Only success code 10006 is parsed; other codes are ignored and no reply is sent.
			switch (msg.arg1) {
			case 10006:
				paserJson((JSONObject) msg.obj);
				break;
			}
		}
	};
	private void paserJson(JSONObject dataJson) {
		Utils.LOGD(TAG, "shippinglist = " + dataJson.toString());
		ArrayList<ShippingInfo> mActivityList = new ArrayList<ShippingInfo>();
		try {
			JSONObject outPut = dataJson.getJSONObject("Output");
			JSONArray data = outPut.getJSONArray("Shipping");
			Utils.LOGD(TAG, "data = " + data.length());
			// The loop length comes from the Shipping array itself, so an empty array gives an
			// empty list that is still sent as a success.
			int count = data.length();
			Utils.LOGD(TAG, "count = " + count);
			JSONObject[] info = new JSONObject[count];
			for (int i = 0; i < count; i++) {
				info[i] = data.getJSONObject(i);
				Utils.LOGD(TAG, "info[" + i + "] = " + info[i].length());
				ShippingInfo shippingInfo = new ShippingInfo();
				shippingInfo.setShippingId(info[i].getString("ID"));
				Utils.LOGD(TAG, shippingInfo.getShippingId() + "");
				shippingInfo.setShippingName(info[i].getString("SHIPPING_CMP_NAME"));
				Utils.LOGD(TAG, shippingInfo.getShippingName());
				shippingInfo.setShippingPrice(info[i].getDouble("SHIPPING_PRICE"));
				Utils.LOGD(TAG, shippingInfo.getShippingPrice()+"" );
				shippingInfo.setShippingMaxItems(info[i].getInt("SHIPPING_MAX_ITEMS"));
				Utils.LOGD(TAG, shippingInfo.getShippingMaxItems()+"");
				mActivityList.add(shippingInfo);

			}

			// Success is reported as Task.CUSTOM, not TASK_OK, carrying the list with code 8193.
			mHandler.sendObjectMessage(Task.CUSTOM, mActivityList, 8193);

		} catch (JSONException e) {
			e.printStackTrace();
			// A missing key in any entry discards the entries already parsed and sends only the
			// failure.
			mHandler.sendObjectMessage(Task.TASK_FAILED, null, 8194);
		}
	}
}
