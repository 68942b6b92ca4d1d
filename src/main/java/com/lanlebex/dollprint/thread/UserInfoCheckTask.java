/*
 * Copies the three saved notification opt-out flags from shared preferences into static fields of
 * SettingNoticeActivity. run() posts nothing to the handler.
 */
package com.lanlebex.dollprint.thread;

import android.app.Activity;
import android.content.Context;

import com.lanlebex.dollprint.activity.SettingNoticeActivity;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;

/**
 * 读取本地保存的通知设置
 */
public class UserInfoCheckTask extends Task {

    private Context context;

    public UserInfoCheckTask(Activity activity, TaskService.TaskHandler hanlder) {
        super(activity, hanlder);
        this.context = activity;
    }

    @Override
    public void run() {
        // Common.getSPBoolean already yields a boolean, so this ternary gives the same result as
        // the plain assignments below.
        SettingNoticeActivity.isCloseReceive_Notice =
                Common.getSPBoolean(context, "isCloseReceive_Notice") ? true
                        : false;
        SettingNoticeActivity.isCloseActivitymessage =
                Common.getSPBoolean(context, "isCloseActivitymessage");

        SettingNoticeActivity.isCloseOrder_message =
                Common.getSPBoolean(context, "isCloseOrder_message");
    }
}
