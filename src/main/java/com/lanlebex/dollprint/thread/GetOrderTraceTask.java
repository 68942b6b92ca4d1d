/*
 * Builds an order's tracking timeline from the server's status history and, when a waybill number
 * is known, adds courier logistics entries in front of it. checkOderStatus makes a blocking
 * request through Common.requestService, and parserJson fills the shared trackingEntityList. The
 * list is then either sent straight back or a GetLogisticsInfoTask is queued, whose results arrive
 * in mDealShippingInfo. That handler inserts at the head of the same list and then sends it, so
 * parserJson must have filled the list before the logistics callback runs. Replies are TASK_OK
 * with 4097 or TASK_FAILED with 4098 or 4100.
 */
package com.lanlebex.dollprint.thread;

import android.app.Activity;
import android.os.Message;

import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.DataUtils;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.LogisticsInfo;
import com.quaranor.db.entity.LogisticsInfoEntity;
import com.quaranor.db.entity.OrderTrackingEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 获取订单跟踪信息
 */
public class GetOrderTraceTask extends Task {
	private final String TAG = "GetOrderTraceTask";
	private Activity mAct;
	private TaskService.TaskHandler mHandler;
	/**
	 * Sent as the order_id request parameter.
	 */
	private int mOrderNum;
	/**
	 * Waybill number; when it is empty, only the server's status history is returned and no
	 * logistics lookup is made.
	 */
	private String mBillNum;
	/**
	 * Shared by parserJson and mDealShippingInfo; parserJson recreates it on every parse.
	 */
	private ArrayList<OrderTrackingEntity> trackingEntityList;

	public GetOrderTraceTask(Activity act, TaskService.TaskHandler hanlder, int mOrderNum, String billNumber) {
		super(act, hanlder);
		this.mOrderNum = mOrderNum;
		mHandler = hanlder;
		this.mBillNum = billNumber;
		mAct = act;
	}

	@Override
	public void run() {
		checkOderStatus();
	}

	private void checkOderStatus() {
		String[][] RequestParam = { { "lang", CommonVariable.sCurrentCountry },
				{ "token", UserInfoUtils.getsUserToken(mAct) }, { "order_id", mOrderNum + "" } };

		JSONObject jsonResult = Common.requestService(CommonVariable.AppServcice.getOrderTrace, RequestParam);
		// getExitStatus() comes from Task; when it is true after the blocking request, the task
		// returns without sending the handler anything.
		if (getExitStatus())
			return;
		if (jsonResult == null) {
			Utils.LOGE(TAG, "获得的json为空");
			Utils.LOGE(TAG, "跟踪订单失败");
			mHandler.sendObjectMessage(Task.TASK_FAILED, null, 4100);
		} else {
			Utils.LOGD(TAG, "jsonResult = " + jsonResult.toString());
			// A null return means parserJson has already sent the failure message, so returning
			// here avoids a second report.
			if (parserJson(jsonResult) == null)
				return;
			if (trackingEntityList == null) {
				Utils.LOGD(TAG, "获取跟踪订单失败");
				mHandler.sendObjectMessage(Task.TASK_FAILED, null, 4098);
			} else {
				if (ToolUtil.isEmpty(mBillNum)) {
					Utils.LOGE(TAG, "mBillNum 为空 ");
					mHandler.sendObjectMessage(Task.TASK_OK, trackingEntityList, 4097);

				} else {
					// The logistics lookup runs as a separate queued task with a fixed carrier
					// code. Its result is handled later by mDealShippingInfo, which sends the
					// final reply.
					TaskService.newTask(new GetLogisticsInfoTask(mAct, mDealShippingInfo, "shunfeng", mBillNum + ""));
				}

			}
		}
	}

	private TaskService.TaskHandler mDealShippingInfo = new TaskService.TaskHandler() {

		@Override
		public void onTaskOk(Message msg) {
			// Only arg1 10008 is acted on; any other success code sends nothing, and the caller
			// gets no reply.
			switch (msg.arg1) {
			case 10008:
				LogisticsInfoEntity logisticsDate = (LogisticsInfoEntity) msg.obj;
				if (logisticsDate != null) {
					List<LogisticsInfo> logisticsInfoList = logisticsDate.getLogisticsInfoList();
					if (logisticsInfoList != null && logisticsInfoList.size() > 0) {
						for (int i = 0; i < logisticsInfoList.size(); i++) {
							OrderTrackingEntity trackingEntity = new OrderTrackingEntity();
							trackingEntity.setStatusName(logisticsInfoList.get(i).getLogisticsInfo());

							String time = logisticsInfoList.get(i).getLogisticsTIme();
							if (!ToolUtil.isEmpty(time)) {
								// Splits the timestamp at its last '-'. Everything up to two
								// characters past it becomes the date, and everything from four
								// characters past it becomes the time, joined by three spaces. For
								// a value shaped yyyy-MM-dd HH:mm:ss, the dash sits at index 7, so
								// the result is substring(0,10) and substring(11).
								trackingEntity.setStatusTime(time.substring(0, time.lastIndexOf("-") + 3).trim()
										+ "   "
										+ time.substring(time.lastIndexOf("-") + 4, time.length()).trim());
							}
							// add(i, …) keeps the logistics entries in the order received and
							// places all of them before the server's status entries.
							trackingEntityList.add(i, trackingEntity);
						}
					}
				}
				mHandler.sendObjectMessage(Task.TASK_OK, trackingEntityList, 4097);
				break;
			}
		}

		@Override
		public void onTaskFailed(Message msg) {
			switch (msg.arg1) {
			// A 10009 failure shows its message as a toast but still reports TASK_OK with the
			// server status list, so the caller gets the history without logistics.
			case 10009:
				ToastUtil.showToast(mAct, (String) msg.obj);
				mHandler.sendObjectMessage(Task.TASK_OK, trackingEntityList, 4097);
				break;
			}
		}
	};

	/**
	 * Returns the filled list, or null after it has already sent TASK_FAILED 4098 for a nonzero
	 * status or malformed JSON.
	 */
	private ArrayList<OrderTrackingEntity> parserJson(JSONObject dataJson) {
		trackingEntityList = new ArrayList<OrderTrackingEntity>();
		try {
			int trackResult = dataJson.getInt("status");
			Utils.LOGD(TAG, "trackResult = " + trackResult);
			if (trackResult != 0) {
				Utils.LOGD(TAG, "跟踪订单失败");
				mHandler.sendObjectMessage(Task.TASK_FAILED, null, 4098);
				return null;
			}
			JSONObject orderJson = dataJson.getJSONObject("Output");
			JSONArray infoArray = orderJson.getJSONArray("Status");
			// count is only logged; the loop follows infoArray.length().
			int count = orderJson.getInt("count");
			Utils.LOGD(TAG, "count:" + count);
			for (int i = 0; i < infoArray.length(); i++) {
				JSONObject infoJson = new JSONObject();
				JSONObject info = infoArray.getJSONObject(i);
				OrderTrackingEntity trackingEntity = new OrderTrackingEntity();
				trackingEntity.setOperaterAdminId(info.getInt("operaterAdminId"));// 跟踪订单状态操作人ID
				trackingEntity.setOrderId(info.getInt("orderId"));// 订单ID
				trackingEntity.setStatusName(info.getString("statusName"));
				// The time is parsed in its own try, so a missing or malformed statusTime only
				// leaves that entry's time unset instead of failing the whole history.
				try {
					infoJson = new JSONObject(info.getJSONObject("statusTime").toString());
					long time = infoJson.getLong("time");
					trackingEntity.setStatusTime(DataUtils.getStringToLong(time + ""));

				} catch (Exception e) {
					e.printStackTrace();
					Utils.LOGD(TAG, "获取时间出错");
				}

				// Inserting at index 0 reverses the server's order, so the last element of Status
				// ends up first.
				trackingEntityList.add(0, trackingEntity);

			}
			return trackingEntityList;
		} catch (JSONException e) {
			e.printStackTrace();
			Utils.LOGE(TAG, "获取跟踪订单失败");
			mHandler.sendObjectMessage(Task.TASK_FAILED, null, 4098);

			return null;
		}
	}

}
