/*
 * Sends a bind or unbind request for a third-party account to the web server and reports the
 * result to the task handler. The constructor picks the endpoint and builds the parameter rows
 * from ope_type and the stored user token. run() posts those rows through Common.requestService
 * and turns the reply into one handler message. It sends TASK_OK with code 10006 when status is 0
 * and an Output object is present. Every other outcome sends TASK_FAILED with code 10007, carrying
 * the server's msg or a localized error string.
 */
package com.lanlebex.dollprint.thread;

import android.content.Context;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginTask extends Task {
	private String TAG = "ThridLoginTask";
	private String mUid;
	private String mLoginType;
	private String user_mobile;
	private Context context;
	private TaskService.TaskHandler mTaskHandler;
	
	String[][] request_str = null;
	/**
	 * Endpoint used when ope_type is neither 1 nor 2; in that case request_str also keeps its null
	 * value.
	 */
	String opt_http_url = CommonVariable.WEB_SERVER_ADDR + "/app/user.aspx?act=third_login";
	public ThirdLoginTask(Context act, TaskService.TaskHandler hanlder,String uid, String login_type,int ope_type) {
		super(act, hanlder);
		this.context = act;
		this.mTaskHandler = hanlder;
		this.mUid = uid;
		this.mLoginType = login_type;
		
		Utils.LOGE(TAG, "mUid = " + mUid);

		switch (ope_type) {
		// Bind (ope_type 1) sends the third-party uid as puid; unbind (ope_type 2) omits it and
		// sends only type and token.
		case 1:
			opt_http_url = CommonVariable.WEB_SERVER_ADDR + "/app/user.aspx?act=third_bind";
			request_str = new String[][] { { "lang", CommonVariable.sCurrentCountry }, 
					{ 	"puid", mUid },
					{	"type",mLoginType},
					{"token", UserInfoUtils.getsUserToken(context)} };
			break;

		case 2:
			opt_http_url = CommonVariable.WEB_SERVER_ADDR + "/app/user.aspx?act=third_unbind";
			request_str = new String[][] { { "lang", CommonVariable.sCurrentCountry }, 
					{ "type", mLoginType },
					{"token", UserInfoUtils.getsUserToken(context)} };
			break;
		default:
			break;
		}
	}

	public void run() {
		JSONObject jsonObject = Common.requestService(opt_http_url, request_str,true);

		// The task was cancelled while the request ran, so the reply is dropped and the handler
		// gets no message.
		if (getExitStatus()) {
			return;
		}

		// A null reply is reported with a fixed failure text rather than a localized resource
		// string.
		if (jsonObject == null) {
			Utils.LOGD(TAG, "# 网络请求失败");
			mTaskHandler.sendObjectMessage(
					Task.TASK_FAILED,
					"网络请求失败",
					10007);
		} else if (Common.isNetworkConnectedNoTitle(getActivity())) {
			try {
				String jsonMsg = jsonObject.getString("msg").toString().trim();
				Utils.LOGD(TAG, "  网络请求结果：" + jsonMsg);
				int jsonStatus = jsonObject.getInt("status");
				// org.json's getJSONObject throws when "Output" is absent or not an object, so
				// such a reply ends in the JSONException branch below.
				JSONObject jsonOutput = jsonObject.getJSONObject("Output");
				if (jsonStatus == 0 && jsonOutput != null) {
					Utils.LOGD(TAG, "# 网络请求成功" + jsonOutput);
					mTaskHandler.sendObjectMessage(
							Task.TASK_OK,
							jsonMsg,
							10006);
				} else {
					Utils.LOGD(TAG, "# 网络请求失败");
					mTaskHandler.sendObjectMessage(
							Task.TASK_FAILED,
							jsonMsg,
							10007);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Utils.LOGD(TAG, "JSON parse failed.");
				// Any missing or mistyped field (msg, status, Output) lands here and is reported
				// as a connection error.
				mTaskHandler.sendObjectMessage(
						Task.TASK_FAILED,
						Common.getString(getActivity(), R.string.str_connection_error_value),
								10007);
			}
		} else {
			mTaskHandler.sendObjectMessage(
					Task.TASK_FAILED,
					context.getResources().getString(R.string.str_network_error_value),
							10007);
		}
	}
}
