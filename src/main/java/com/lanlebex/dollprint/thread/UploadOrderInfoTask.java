/*
 * Builds an order from OrderData and posts it to the order endpoint. Each OrderInfo becomes a JSON
 * object with string fields, and the array is serialized into the "Details" parameter next to the
 * order-level fields. The reply goes through parserJson. Status 0 posts CUSTOM with code 8195 and
 * a map holding order_id and order_number. Other statuses post TASK_FAILED with code 8196,
 * carrying the server msg or null.
 */
package com.lanlebex.dollprint.thread;

import android.app.Activity;

import com.lanlebex.dollprint.utils.AppUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.OrderData;
import com.quaranor.db.entity.OrderInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadOrderInfoTask extends Task {

	private Activity mAct;
	private TaskService.TaskHandler mHandler;
	private OrderData mOrderData;

	public UploadOrderInfoTask(Activity act, TaskService.TaskHandler hanlder, OrderData mOrderData) {
		super(act, hanlder);
		this.mAct = act;
		this.mHandler = hanlder;
		this.mOrderData = mOrderData;
	}
	
	private static final String TAG = "UploadOrderInfoTask";

	@Override
	public void run() {
		JSONObject jsObj = null;
		JSONArray orderJsonArray = new JSONArray();
		List<OrderInfo> orderInfo = mOrderData.getOrderInfo();
		try {
			// An empty item list produces "[]", and the order is still sent.
			for (int i = 0; i < orderInfo.size(); i++) {
				jsObj = new JSONObject();
				// Each value is concatenated with an empty string so the server receives JSON
				// strings; a count of 2 is sent as "2".
				jsObj.put("creation_id", ""+ orderInfo.get(i).getCreationId());
				jsObj.put("creation_material_id", ""+ orderInfo.get(i).getMaterialId());
				jsObj.put("creation_count", ""+ orderInfo.get(i).getNum());
				jsObj.put("unit_price", ""+ orderInfo.get(i).getPrice());
				jsObj.put("creation_size", ""+ orderInfo.get(i).getModelSize());
				orderJsonArray.put(jsObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendObjectMessage(Task.TASK_FAILED, null, 	8196);
			return;
		}
		String creationList = null;
		try {
			creationList = orderJsonArray.toString();
			Utils.LOGD(TAG,creationList);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendObjectMessage(Task.TASK_FAILED, null,
					8196);
			return;
		}
		
		if (creationList == null) {
			mHandler.sendObjectMessage(Task.TASK_FAILED, null,
					8196);
			return;
		}
		String[][] uploadOder;
		try {
			// Order-level values are also sent as text; a null field from OrderData becomes the
			// text null.
			uploadOder = new String[][] {
					{ "lang", CommonVariable.sCurrentCountry },
					{ "token", UserInfoUtils.getsUserToken(mAct) },
					// 渠道号
					{ "channel_id", AppUtils.getChannelCode(mAct) },
					// 红包id
					{ "bonus_id", "" + mOrderData.getmBonusId() },
					// 物流方式
					{ "shipping_id", "" + mOrderData.getmShippingId() },
					// 红包金额
					{ "bonus_value", "" + mOrderData.getmBonusValue() },
					// 总价
					{ "total_price", "" + mOrderData.getTotalPrice() },
					// 物流价格
					{ "shipping_price", "" + mOrderData.getExpressMoney() },
					// 地址
					{ "address", "" + mOrderData.getmAddress() },
					// 手机号码
					{ "cellphone", "" + mOrderData.getmPhone() },
					// 收件人
					{ "consignee_name", "" + mOrderData.getmReceiveName() },
					// 总数量
					{ "count", "" + mOrderData.getTotalCount() },
					// version版本号
					{ "version", "" + mOrderData.getOrderVersion() },
					{ "Details", creationList } };
		} catch (Exception e) {
			e.printStackTrace();
			Utils.LOGD(TAG, "转换成jsonArray失败");
			mHandler.sendObjectMessage(Task.TASK_FAILED, null,
					8196);
			return;
		}

		// A null reply means the request produced no usable JSON and is reported below as failure
		// 8196.
		JSONObject jsonResult = Common.requestService(CommonVariable.AppServcice.order, uploadOder);
		// A cancelled task posts nothing, even if the order request reached the server.
		if(getExitStatus()){
			return;
		}
		if (jsonResult == null) {
			Utils.LOGD(TAG, "获得的json为空");
			mHandler.sendObjectMessage(Task.TASK_FAILED, null,
					8196);
			return;
		}
		Utils.LOGD(TAG, jsonResult.toString());
		if ("error".equals(jsonResult)) {
			Utils.LOGD(TAG, "网络连接失败");
			mHandler.sendObjectMessage(Task.TASK_FAILED, null,
					8196);
		} else {
			parserJson(jsonResult);
		}

	}

	private void parserJson(JSONObject dataJson) {
		try {
			// 返回时一并带回order_id与order_number
			Map<String,Object> map = new HashMap<String,Object>();
			int status;
			// getInt throws when status is missing or not numeric, which ends in the failure
			// message below.
			status = dataJson.getInt("status");
			if (status == 0) {
				// A status-0 reply without an Output object, order_id or order_number also ends as
				// failure 8196 through the catch block.
				JSONObject Output = dataJson.getJSONObject("Output");
				map.put("order_id", Output.getInt("order_id"));
				map.put("order_number", Output.getString("order_number"));
				Utils.LOGD(TAG, "orderId = " + Output.getInt("order_id") + "\norder_number"+ Output.getString("order_number"));
				if(map!=null && map.size()>0){
					mHandler.sendObjectMessage(
							Task.CUSTOM,
							map,
							8195);
				}else{
					mHandler.sendObjectMessage(Task.TASK_FAILED,
							null,
							8196);
				}
			} else {
				// When the status is non-zero, the server's msg text is passed to the handler for
				// display.
				mHandler.sendObjectMessage(Task.TASK_FAILED,
						dataJson.getString("msg"),
						8196);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendObjectMessage(Task.TASK_FAILED, null,
					8196);
		}

	}
}
