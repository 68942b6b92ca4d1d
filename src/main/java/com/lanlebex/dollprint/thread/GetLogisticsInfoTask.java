/*
 * Fetches shipment tracking for a carrier and tracking number and reports it as a
 * LogisticsInfoEntity. run downloads the raw reply with searchkuaiDiInfo, then parses it with
 * getJson. The shared hasError flag decides which single result is sent: failures post TASK_FAILED
 * with a localized error string and code 10009, and success posts TASK_OK with code 10008. Only
 * the four-argument constructor sets the handler, context and query values that run uses.
 */
package com.lanlebex.dollprint.thread;

import android.app.Activity;
import android.content.Context;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.LogisticsInfo;
import com.quaranor.db.entity.LogisticsInfoEntity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取物流信息
 *
 */
public class GetLogisticsInfoTask extends Task {

	private String shippingCompany;
	private String orderNumber;
	private TaskService.TaskHandler handler;
	private Context context;
	/**
	 * Parsed entries accumulate here and are never cleared, so calling getJson twice would append
	 * to the same list.
	 */
	List<LogisticsInfo> logisticsInfo = new ArrayList<LogisticsInfo>();
	LogisticsInfoEntity LogisticsDate = new LogisticsInfoEntity();
	private String TAG = "GetLogisticsInfoTask";
	private boolean hasError = false;

	public GetLogisticsInfoTask(Activity act, TaskService.TaskHandler hanlder) {
		super(act, hanlder);
	}

	public GetLogisticsInfoTask(Activity act, TaskService.TaskHandler hanlder,
			String shippingCompany, String orderNumber) {
		super(act, hanlder);
		this.shippingCompany = shippingCompany;
		this.orderNumber = orderNumber;
		this.handler = hanlder;
		context = act;
	}

	@Override
	public void run() {
		String content = searchkuaiDiInfo();
		Utils.LOGD(TAG, content);
		// A failed fetch has already reported its error; parsing its empty content would report
		// it a second time.
		if (!hasError)
			getJson(content);
		// Success is sent only when neither getJson nor searchkuaiDiInfo has reported an error.
		if (!hasError)
			handler.sendObjectMessage(Task.TASK_OK,
					LogisticsDate, 10008);

	}

	public void getJson(String json) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);

			JSONArray text = jsonObject.getJSONArray("data");
			for (int i = 0; i < text.length(); i++) {
				JSONObject item = text.getJSONObject(i);

				String time = item.getString("time");
				// This local String shadows the context field inside the try; the catch below uses
				// the field, which holds the Activity.
				String context = item.getString("context");
				LogisticsInfo entity = new LogisticsInfo();
				entity.setLogisticsInfo(context);
				entity.setLogisticsTIme(time);
				logisticsInfo.add(entity);
				Utils.LOGD(TAG, "time"+i+":"+time);
				Utils.LOGD(TAG, "context"+i+":"+context);
			}
			// Entries keep the order of the "data" array. expTextName and mailNo must both exist,
			// or the whole parse fails.
			LogisticsDate.setLogisticsInfoList(logisticsInfo);
			LogisticsDate.setLogisticsName(jsonObject.getString("expTextName"));
			LogisticsDate.setLogisticsNO(jsonObject.getString("mailNo"));

		} catch (Exception e) {
			e.printStackTrace();
			hasError = true;
			handler.sendObjectMessage(
					Task.TASK_FAILED, context
							.getResources().getString(
									R.string.str_express_error_value),
					10009);
		}

	}

	public String searchkuaiDiInfo() {
		String content = "";
		try {
			// The carrier code and tracking number are inserted into the query as given, without
			// URL encoding.
			URL url = new URL(CommonVariable.WEB_SERVER_ADDR + "/ickd/?id="+Common.kuaidiKey+"&secret="+Common.kuaidiSceret+"&com=" + shippingCompany + "&nu=" + orderNumber + "&encode=utf8" + "&ord=desc&lang=en");
			url.openConnection().setAllowUserInteraction(false);
			InputStream urlStream = url.openStream();
			byte[] buffer = new byte[10240];
			// Reads up to 10240 bytes per call and joins the chunks. If the first read returns -1
			// (an empty body), the String constructor throws and the catch handles it as a
			// failure.
			int numRead = urlStream.read(buffer);
			content = new String(buffer, 0, numRead);
			while (numRead != -1) {
				numRead = urlStream.read(buffer);
				if (numRead != -1)
				{
					String newContent = new String(buffer, 0, numRead, "UTF-8");
					content += newContent;
				}
			}
			urlStream.close();
		} catch (Exception e) {
			// An exception after the task was exited is treated as cancellation. content becomes
			// null, hasError stays false, and no failure message is sent from here.
			if (getExitStatus()) {
				content = null;
			} else {
				e.printStackTrace();
				hasError = true;
				handler.sendObjectMessage(
						Task.TASK_FAILED,
						context.getResources().getString(
								R.string.str_express_error_value),
						10009);
			}
		}
		return content;
	}
}
