/*
 * Task that makes one server request and posts the parsed JSON back through a TaskService handler.
 * The constructors store the context, handler, URL, parameter pairs and two flags; only the
 * five-argument taskID overload also sets a task ID. run calls the six-argument connect_server and
 * posts TASK_OK only when a result comes back, because every failure has already been reported
 * through the handler inside connect_server. Both static connect_server methods check
 * connectivity, call Common.requestService, and accept a response only when status is 0 and an
 * Output object is present; otherwise they report the failure and return null.
 */
package com.lanlebex.dollprint.thread;

import android.app.Activity;
import android.content.Context;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求异步类
 * 
 */
public class ConnectServerTask extends Task {

	private static String TAG = "ConnectServerTask";
	private Context context;
	private TaskService.TaskHandler mTaskHandler;
	private String[][] params;
	private String url;
	private boolean isEncryped;// 是否加密
	/**
	 * This flag changes only the message sent when reading the response throws JSONException.
	 */
	private boolean isRegister = false;//用户注册加密

	/**
	 * 
	 * @param context
	 * @param mHandler
	 * @param url
	 * @param params
	 * @param isEncryped 是否加密
	 * @param isRegister 用户注册加密
	 */
	public ConnectServerTask(Context context, TaskService.TaskHandler mHandler, String url, String[][] params, boolean isEncryped, boolean isRegister) {
		super(context, mHandler);

		this.context = context;
		this.mTaskHandler = mHandler;
		this.params = params;
		this.url = url;
		this.isEncryped = isEncryped;
		this.isRegister = isRegister;
	}

	/**
	 * In the Activity and plain Context overloads, both flags are false.
	 */
	public ConnectServerTask(Activity act, TaskService.TaskHandler mHandler, String url, String[][] params) {
		super(act, mHandler);

		this.context = act;
		this.mTaskHandler = mHandler;
		this.params = params;
		this.url = url;
		this.isEncryped = false;
		this.isRegister = false;
	}

	public ConnectServerTask(Context context, TaskService.TaskHandler mHandler, String url, String[][] params) {
		super(context, mHandler);

		this.context = context;
		this.mTaskHandler = mHandler;
		this.params = params;
		this.url = url;
		this.isEncryped = false;
		this.isRegister = false;
	}

	/**
	 * 
	 * @param context
	 * @param mHandler
	 * @param url
	 * @param params
	 * @param isEncryped 是否加密
	 */
	public ConnectServerTask(Context context, TaskService.TaskHandler mHandler, String url, String[][] params, boolean isEncryped) {
		super(context, mHandler);

		this.context = context;
		this.mTaskHandler = mHandler;
		this.params = params;
		this.url = url;
		this.isEncryped = isEncryped;
		this.isRegister = false;
	}

	/**
	 * The taskID is passed to setTaskID after construction; the other constructors leave it unset.
	 */
	public ConnectServerTask(Context context, int taskID, TaskService.TaskHandler mHandler, String url, String[][] params) {
		super(context, mHandler);

		this.context = context;
		this.mTaskHandler = mHandler;
		this.params = params;
		this.url = url;
		this.setTaskID(taskID);
		this.isEncryped = false;
		this.isRegister = false;
	}

	@Override
	public void run() {
		// The context passed here is the Task's mContext rather than this class's own context
		// field.
		JSONObject json = connect_server(mContext,mTaskHandler,url, params, isEncryped, isRegister);

		if (json != null) {
			// The payload is the whole response, including msg and status, not only its Output
			// object; the message code is 10006.
			mTaskHandler.sendObjectMessage(Task.TASK_OK, json, 10006);
		}
	}

	/**
	 * 网络请求方法
	 * 
	 * @param url 网络地址
	 * @param params 网络请求集合数据
	 * @param isEncryped 未使用
	 * @return 响应结果
	 */
	public static JSONObject connect_server(Context context,TaskService.TaskHandler mHandler,String url, String[][] params, boolean isEncryped) {
		JSONObject jsonObject;
		// Without a network connection no request is made: the network-error string is sent and
		// null is returned.
		if (Common.isNetworkConnectedNoTitle(context)) {// 网络是否有链接判断
			jsonObject = Common.requestService(url, params, false);
			try {
				if (jsonObject == null) {
					mHandler.sendFailedMessage(Common.getString(context, R.string.str_connection_server_fail_value));
				} else {
					// A missing msg, status or Output key throws JSONException. The catch below
					// then reports the generic connection failure, so a response lacking Output
					// fails even when its status is 0.
					String msg = jsonObject.getString("msg").toString().trim();
					int status = jsonObject.getInt("status");
					JSONObject Output = jsonObject.getJSONObject("Output");
					// For example, {"status":0,"msg":"","Output":{}} is returned as is, while
					// status 1 gives null and the server's msg is sent as the failure text.
					if (status == 0 && Output != null) {

						Utils.LOGE("ConnectServerTask: ", "# 网络请求成功");
						
					} else {
						jsonObject = null;
						Utils.LOGD("ConnectServerTask: ", "# 网络请求失败");
						mHandler.sendFailedMessage(msg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendFailedMessage(Common.getString(context, R.string.str_connection_server_fail_value));
				jsonObject = null;
			}
		} else {
			mHandler.sendFailedMessage(Common.getString(context, R.string.str_network_error_value));
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * 网络请求方法
	 * 
	 * @param url 网络地址
	 * @param params 网络请求集合数据
	 * @param isEncryped 未使用
	 * @param isRegister 是否用户接口获取验证码发送
	 * @return
	 */
	public static JSONObject connect_server(Context context,TaskService.TaskHandler mHandler,String url, String[][] params, boolean isEncryped, boolean isRegister) {
		JSONObject jsonObject;
		if (Common.isNetworkConnectedNoTitle(context)) {// 网络是否有链接判断
			// The request passes false as the last argument of requestService, whatever isEncryped
			// holds.
			jsonObject = Common.requestService(url, params, false);
			try {
				if (jsonObject == null) {
					mHandler.sendFailedMessage(Common.getString(context, R.string.str_connection_server_fail_value));
					jsonObject = null;
				} else {
					String msg = jsonObject.getString("msg").toString().trim();
					int status = jsonObject.getInt("status");
					Utils.LOGD(TAG, "## jsonObject = " + jsonObject.toString());
					JSONObject Output = jsonObject.getJSONObject("Output");
					if (status == 0 && Output != null) {
						Utils.LOGE("ConnectServerTask: ", "# 网络请求成功");
					} else {
						jsonObject = null;
						Utils.LOGD("ConnectServerTask: ", "# 网络请求失败");
						mHandler.sendFailedMessage(msg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// In the register case, a parse error is reported as TASK_FAILED with a fixed
				// email-confirmation text and code 10010 instead of the generic failure string.
				if (isRegister) {
					mHandler.sendObjectMessage(Task.TASK_FAILED, "确认邮件已发送至您的邮箱，请登录邮箱查看", 10010);
				} else {
					mHandler.sendFailedMessage(Common.getString(context, R.string.str_connection_server_fail_value));
				}
				jsonObject = null;
			}
		} else {
			mHandler.sendFailedMessage(Common.getString(context, R.string.str_network_error_value));
			jsonObject = null;
		}
		return jsonObject;
	}
}
