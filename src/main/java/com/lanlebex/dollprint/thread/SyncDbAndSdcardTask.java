/*
 * Runs the AppDBOperate validity checks for diy works, favourites, decorations and standard models
 * one after another against the activity, then sends an empty success message. The current time is
 * logged before and after the run.
 */
package com.lanlebex.dollprint.thread;

import android.app.Activity;
import android.content.Context;

import com.lanlebex.dollprint.utils.AppDBOperate;
import com.lanlebex.dollprint.utils.DataUtils;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;

public class SyncDbAndSdcardTask extends Task {
	private String TAG="SyncDbAndSdcardTask";
	private Context context;
	private TaskService.TaskHandler mTaskHandler;


	public SyncDbAndSdcardTask(Activity act, TaskService.TaskHandler hanlder) {
		super(act, hanlder);
		Utils.LOGD(TAG, "# SyncDbAndSdcardTask");
		this.context=act;
		this.mTaskHandler=hanlder;
	}

	@Override
	public void run() {
		
		Utils.LOGE(TAG, "当前时间"+DataUtils.getStringDateHours(""+System.currentTimeMillis()));
		// isDiyEffective runs before the diy data check, and any value it returns is not used
		// here.
		AppDBOperate.isDiyEffective(getActivity());
		Utils.LOGD(TAG, "# 检查diy作品有效数据");
		AppDBOperate.getDBEffectiveDate(getActivity());
		Utils.LOGD(TAG, "# 检查diy作品有效数据 OK");
		Utils.LOGD(TAG, "# 检查收藏有效数据");
		AppDBOperate.getDBFavorEffectiveDate(getActivity());
		Utils.LOGD(TAG, "# 检查收藏有效数据 OK");
		Utils.LOGD(TAG, "# 检查装饰有效数据");
		AppDBOperate.getDBDecoEffectiveDate(getActivity());
		Utils.LOGD(TAG, "# 检查装饰有效数据 OK");
		Utils.LOGD(TAG, "# 检查标准模型有效数据");
		AppDBOperate.getDBStandEffectiveDate(getActivity());
		Utils.LOGD(TAG, "# 检查标准模型有效数据 OK");
		
		// Success is sent once every check has returned; nothing here reports a failing check.
		mTaskHandler.sendEmptySucessMessage();
		Utils.LOGE(TAG, "当前时间"+DataUtils.getStringDateHours(""+System.currentTimeMillis()));
	}

}
