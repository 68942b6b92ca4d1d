/*
 * Reports the user's device and app details to the server. These are the channel, app version
 * code, device info id, type and token given to the constructor, plus icon, gender and nickname
 * read from UserInfoUtils. The request goes through ConnectServerTask.connect_server, which also
 * receives the handler. This task sends a message only when a non-null reply arrives and the task
 * has not been cancelled. That message is TASK_OK with code 10006, carrying the whole reply
 * object.
 */
package com.lanlebex.dollprint.thread;

import android.content.Context;

import com.lanlebex.dollprint.utils.AppUtils;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;

import org.json.JSONObject;

public class UpdateUserDevInfoTask extends Task {
	private String TAG = "UpdateUserDevInfoTask";
	private TaskService.TaskHandler mTaskHandler;
	private Context context;
	String channel_code = "";
	String dev_info_id = "";
	String type = "";
	String token = "";
	public UpdateUserDevInfoTask(Context act, TaskService.TaskHandler hanlder, String channel_code, String dev_info_id,String type, String token) {
		// Registers under the Task.UserLoginTASK id, unlike tasks built with the two-argument
		// constructor.
		super(act, hanlder, Task.UserLoginTASK);
		this.context = act;
		this.mTaskHandler = hanlder;
		this.dev_info_id = dev_info_id;
		this.channel_code = channel_code;
		this.type = type;
		this.token = token;
	}

	public void run() {
		if (getExitStatus()) {
			return;
		}
		Utils.LOGD(TAG, channel_code + dev_info_id);
		JSONObject jsonObject = ConnectServerTask.connect_server(context,
				mTaskHandler, CommonVariable.AppServcice.updateUserDeviceInfo,
				new String[][] { { "lang", CommonVariable.sCurrentCountry },
						{ "token", token }, { "channel_id", channel_code },
						{ "app_version_code",
								"" + AppUtils.getVersionCode(context) },
						{ "dev_info_id", dev_info_id }, { "type", type },
						{ "user_icon", UserInfoUtils.getsUserIconImg(context) }, 
						{ "user_sex", UserInfoUtils.getsUserGender(context) }, 
						{ "nick_name", UserInfoUtils.getNickName(context) }, }, true);

		// A null reply produces no message from this task.
		if ((jsonObject != null) && !getExitStatus()) {
			Utils.LOGD(TAG, "# 网络请求成功" + jsonObject.toString());
			// The task is marked finished before the success message is posted.
			setExitStatus();
			mTaskHandler.sendObjectMessage(
					Task.TASK_OK,
					jsonObject,
					10006);
		}
	}
}
