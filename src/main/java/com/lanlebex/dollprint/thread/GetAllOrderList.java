/*
 * Runs as a Task that requests the order-list service, sending the current country as the language
 * along with the token from UserInfoUtils. It parses the reply into OrderData objects, each
 * holding the OrderInfo lines from its Details array. The handler receives the list with TASK_OK
 * and 4097, or null with TASK_FAILED and 4098 when the reply is missing, reports a nonzero status
 * or lacks a field.
 */
package com.lanlebex.dollprint.thread;

import android.app.Activity;

import com.lanlebex.dollprint.utils.Common;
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

public class GetAllOrderList extends Task {
	private final String TAG = "GetAllOrderLiset";

	private Activity mAct;
	private TaskService.TaskHandler mHandler;
	private OrderData orders;
	private List<OrderData> ordersList = new ArrayList<OrderData>();

	public GetAllOrderList(Activity act, TaskService.TaskHandler hanlder) {
		super(act, hanlder);
		mAct = act;
		mHandler = hanlder;
	}

	@Override
	public void run() {
		String[][] mParam = { { "lang",
				CommonVariable.sCurrentCountry },
				{ "token",
						UserInfoUtils.getsUserToken(mAct) } };
		JSONObject Result = Common.requestService(
				CommonVariable.AppServcice.listOrder, mParam,
				20000);
		// Checked after the blocking request, so a task told to exit in the meantime returns
		// without sending any message.
		if (getExitStatus()) {
			return;
		}
		if (null == Result) {
			Utils.LOGE(TAG,
					"解析到的json为空");
			// TASK_FAILED with 4098 signals failure here, and the same pair is used for parse errors
			// below. The success path uses TASK_OK with 4097.
			mHandler.sendObjectMessage(
					Task.TASK_FAILED, null,
					4098);
		} else {
			paserJson(Result);
		}
	}

	/**
	 * Any missing or mistyped field throws JSONException, which ends the whole parse and reports
	 * failure; orders parsed before that point are not sent.
	 */
	private void paserJson(JSONObject jsonObj) {
		Utils.LOGD(TAG, "orderList = "
				+ jsonObj.toString());
		try {
			int status = jsonObj.getInt("status");
			if (status != 0) {
				Utils.LOGE(TAG, "获取订单数据失败");
				mHandler.sendObjectMessage(
						Task.TASK_FAILED,
						null, 4098);
			} else {
				JSONObject Output = jsonObj
						.getJSONObject("Output");
				JSONArray orders = Output
						.getJSONArray("orders");
				int count = orders.length();
				Utils.LOGD(TAG, "count:"
						+ count);
				for (int i = 0; i < count; i++) {
					JSONObject info = new JSONObject();
					info = orders.getJSONObject(i);
					String orderStatus = info
							.getString("ORDER_STATUS");

					// Orders whose ORDER_STATUS ToolUtil.isEmpty rejects are skipped without
					// error, so the list can hold fewer orders than count.
					if (!ToolUtil.isEmpty(orderStatus)) {
						// The orders field is replaced for each entry, and each new OrderData is
						// what gets added to ordersList.
						this.orders = new OrderData();
						this.orders
								.setTotalPrice(info
										.getDouble("TOTAL_PRICE"));
						this.orders
								.setmOrderStatus(orderStatus);
						this.orders
								.setmOrderNum(info
										.getString("ORDER_NUMBER"));
						this.orders
								.setmOrderId(info
										.getInt("ID"));
						this.orders
								.setmBonusValue(info
										.getDouble("BONUS_VALUE"));
						this.orders
								.setExpressMoney(info
										.getDouble("SHIPPING_PRICE"));
						this.orders
								.setmShippingCode(info
										.getString("SHIPPING_CODE"));
						JSONArray pic = info
								.getJSONArray("Details");
						List<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();
						for (int j = 0; j < pic.length(); j++) {
							OrderInfo orderInfo = new OrderInfo();
							JSONObject info1 = new JSONObject();
							info1 = pic.getJSONObject(j);
							Utils.LOGD(TAG, "info["
									+ j + "] = " + info1.toString());
							orderInfo.setMaterialId(info1
									.getInt("creation_material_id"));
							orderInfo.setMaterial(info1
									.getString("creation_material_name"));
							orderInfo.setModelSize(info1
									.getInt("creation_size"));
							orderInfo.setNum(info1
									.getInt("creation_count"));
							orderInfo.setPrice(info1
									.getDouble("unit_price"));
							orderInfo.setCreationId(info1
									.getInt("creation_id"));
							orderInfo.setCreationName(info1
									.getString("creation_name"));
							orderInfo.setPicUrl(info1
									.getString("creation_thumb_nail_url"));
							orderInfoList.add(orderInfo);
						}
						this.orders
								.setOrderInfo(orderInfoList);
						ordersList.add(this.orders);
					}
				}

				// Sent even when the reply has no orders, so receivers get an empty list rather
				// than a failure.
				mHandler.sendObjectMessage(
						Task.TASK_OK,
						ordersList, 4097);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.LOGE(TAG, "获取订单数据失败");
			mHandler.sendObjectMessage(
					Task.TASK_FAILED, null,
					4098);
		}
	}

}
