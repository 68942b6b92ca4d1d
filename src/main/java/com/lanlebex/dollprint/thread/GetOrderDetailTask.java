/*
 * Fetches one order's details from the server and turns the JSON reply into an OrderData with one
 * OrderInfo per product line. run() builds the lang, token and order_id parameters and starts a
 * ConnectServerTask with mDealHandler. A success from that task goes to paserJson, which answers
 * the caller's handler exactly once. A full parse sends TASK_OK with the OrderData and code 4097.
 * A transport failure, a null reply or a nonzero status sends TASK_FAILED with 4098, and any
 * JSONException sends TASK_FAILED with 8196.
 */
package com.lanlebex.dollprint.thread;

import android.app.Activity;
import android.os.Message;

import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.OrderData;
import com.quaranor.db.entity.OrderInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 获取订单详情任务
 */
public class GetOrderDetailTask extends Task {
	private static final String TAG = "GetOrderDetailTask";
	private Activity mAct;
	private TaskService.TaskHandler mHandler;
	/**
	 * Sent as the order_id request parameter and copied into the result's order id; the
	 * constructor calls it billNum.
	 */
	private int mBillId;

	public GetOrderDetailTask(Activity act, TaskService.TaskHandler hanlder, int billNum) {
		super(act, hanlder);
		mAct = act;
		mHandler = hanlder;
		mBillId = billNum;
	}

	@Override
	public void run() {
		// Every parameter is a String pair, so the int id is turned into text with + "".
		String[][] param = { { "lang", CommonVariable.sCurrentCountry },
				{ "token", UserInfoUtils.getsUserToken(mAct) }, { "order_id", mBillId + "" } };
		// ConnectServerTask's run() is called directly instead of being passed to
		// TaskService.newTask, so it starts on the thread already running this task.
		new ConnectServerTask(mAct, mDealHandler, CommonVariable.AppServcice.getOrderInfo, param).run();
	}

	/**
	 * Takes the raw server result; on success msg.obj is cast to JSONObject without looking at
	 * arg1, so any success code is treated as the order reply.
	 */
	TaskService.TaskHandler mDealHandler = new TaskService.TaskHandler() {

		@Override
		public void onTaskOk(Message msg) {
			JSONObject dataJson = (JSONObject) msg.obj;
			paserJson(dataJson);
		}

		@Override
		public void onTaskFailed(Message msg) {
			// Transport failures use the same TASK_FAILED code 4098 as a nonzero status, with no
			// payload.
			mHandler.sendObjectMessage(Task.TASK_FAILED, null, 4098);
		}
	};

	/**
	 * Output is read before status is checked, so a reply without an Output object ends in 8196
	 * even when its status is nonzero.
	 */
	private void paserJson(JSONObject dataJson) {
		if (dataJson == null) {
			mHandler.sendObjectMessage(Task.TASK_FAILED, null, 4098);
			return;
		}
		Utils.LOGD(TAG, "dataJson = " + dataJson.toString());
		List<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();
		OrderData orderData = new OrderData();
		try {
			JSONObject response = dataJson.getJSONObject("Output");
			int result = dataJson.getInt("status");
			if (result != 0) {
				mHandler.sendObjectMessage(Task.TASK_FAILED, null, 4098);
			} else {
				// 信息的条数
				int count = response.getInt("count");
				// The creation date is optional: if ToolUtil.isEmpty reports its string form
				// empty, the create time stays unset; otherwise the long in its nested time field
				// is stored.
				if (!ToolUtil.isEmpty(response.getString("order_create_date"))) {
					JSONObject endTime = response.getJSONObject("order_create_date");
					long eachTime = endTime.getLong("time");
					Utils.LOGD(TAG, "endTime = " + eachTime);
					orderData.setCreateOrderTime(eachTime);
				}
				Utils.LOGD(TAG, "count = " + count);
				// 获取订单每一行产品的内容
				JSONArray data = response.getJSONArray("Details");
				Utils.LOGD(TAG, "data = " + data.length());
				// 创建相应个数的JSONObject
				JSONObject[] info = new JSONObject[count];
				// The loop bound comes from the count field, not data.length(). For example, count
				// 2 reads Details[0] and Details[1]. A count larger than the array makes
				// getJSONObject throw, which ends in 8196.
				for (int i = 0; i < count; i++) {
					info[i] = data.getJSONObject(i);
					Utils.LOGD(TAG, "info[" + i + "] = " + info[i].length());
					OrderInfo orderInfo = new OrderInfo();
					orderInfo.setMaterial(info[i].getString("creation_material_name"));

					orderInfo.setMaterialId(info[i].getInt("creation_material_id"));
					orderInfo.setModelSize(info[i].getInt("creation_size"));
					orderInfo.setNum(info[i].getInt("creation_count"));
					orderInfo.setPrice(info[i].getDouble("unit_price"));
					orderInfo.setCreationId(info[i].getInt("creation_id"));
					orderInfo.setCreationName(info[i].getString("creation_name"));
					orderInfo.setPicUrl(info[i].getString("creation_thumb_nail_url"));
					orderInfo.setLargeImageId(info[i].getString("screen_shot_url"));

					orderInfoList.add(orderInfo);

				}
				// The list is attached even when count is 0, so a successful reply always carries
				// a non-null, possibly empty, product list.
				orderData.setOrderInfo(orderInfoList);
				// The header fields are read after the lines. Any missing key here throws and
				// drops the whole parse, so no partly filled OrderData is ever sent.
				orderData.setmBonusId(response.getString("bonus_id"));
				Utils.LOGD(TAG, response.getInt("bonus_id") + "");
				orderData.setmShippingId(response.getString("shipping_id"));
				Utils.LOGD(TAG, response.getInt("shipping_id") + "");
				orderData.setTotalPrice(response.getDouble("total_price"));
				Utils.LOGD(TAG, response.getDouble("total_price") + "");
				orderData.setmBonusValue(response.getInt("bonus_value"));
				Utils.LOGD(TAG, response.getInt("bonus_value") + "");
				orderData.setmOrderStatus(response.getString("order_status"));
				Utils.LOGD(TAG, response.getString("order_status") + "");
				orderData.setExpressMoney(response.getDouble("shipping_price"));
				Utils.LOGD(TAG, response.getDouble("shipping_price") + "");
				orderData.setmAddress(response.getString("address"));
				Utils.LOGD(TAG, response.getString("address") + "");
				// The order id comes from the request, not from the reply.
				orderData.setmOrderId(mBillId);
				Utils.LOGD(TAG, mBillId + "");
				orderData.setmOrderNum(response.getString("order_number"));
				Utils.LOGD(TAG, response.getInt("order_number") + "");
				orderData.setmShippingCode(response.getString("shipping_code"));
				Utils.LOGD(TAG, response.getString("shipping_code") + "");

				mHandler.sendObjectMessage(Task.TASK_OK, orderData, 4097);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Utils.LOGD(TAG, "获取订单详情失败");
			// Parse errors get their own code, 8196, distinct from the 4098 used for transport and
			// status failures.
			mHandler.sendObjectMessage(Task.TASK_FAILED, null, 8196);
		}
	}
}
