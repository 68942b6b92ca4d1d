/*
 * Asks the server for data on one model and returns its body unit price as a string. It returns
 * null when there is no network, no reply, a non-zero status, no body object, or an unreadable
 * JSON reply.
 */
package com.lanlebex.dollprint.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络接口数据接收
 */
public class ServerInterfaceDateUtils {
	
	
	private static String TAG = "ServerInterfaceDateUtils";
	
	
	/**
	 * 获取首页标准模型的报价
	 * 
	 * @param context
	 * @param modelID
	 * @return MODEL_PRODUCTION_PRICE
	 */
	public static String getModelPrice(Context context, String modelID) {

		String MODEL_PRODUCTION_PRICE = null;

		if (!Common.isNetworkConnected(context)) {
			
			Utils.LOGD(TAG, "打印功能稍候再试哦！");
		} else {
			Utils.LOGE(TAG, "modelID = " + modelID);

			// The request parameters are name/value pairs: the current country as lang and the
			// model ID as mod_id.
			String[][] values = new String[][] { { "lang", CommonVariable.sCurrentCountry }, { "mod_id", modelID } };

			JSONObject jsonObjectAll = Common.requestService(CommonVariable.AppServcice.getAllRelateModels, values);
			if (jsonObjectAll == null) {
				Utils.LOGD(TAG, "打印功能稍候再试哦！");
			} else {
				try {
					int status = jsonObjectAll.getInt("status");
					JSONObject element1 = jsonObjectAll.getJSONObject("Output");

					if (status == 0 && element1 != null) {
						Utils.LOGE(TAG, "# 网络请求成功");

						JSONObject elementJSONObject = null;
						// A missing body object is caught here and left null, so the method only
						// logs and returns null; it never reaches the outer JSONException handler.
						try {
							elementJSONObject = element1.getJSONObject("body");
						} catch (Exception e) {

						}

						if (elementJSONObject != null) {

							MODEL_PRODUCTION_PRICE = elementJSONObject.getString("unitPrice");
						} else {
							Utils.LOGD(TAG, "打印功能稍候再试哦！");
						}

					} else {
						Utils.LOGD(TAG, "# 网络请求失败");
						Utils.LOGD(TAG, "打印功能稍候再试哦！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.LOGE(TAG, "JSON parse failed.");
					Utils.LOGD(TAG, "打印功能稍候再试哦！");
				}

			}
		}
		return MODEL_PRODUCTION_PRICE;
	}
}
