/*
 * Saves one empty row of each of four entity types through the FinalDb returned by
 * Common.getFinalDb, reads every row of that type back, and logs the count. The four types are
 * handled in a fixed order. No message is sent to mHandler, so a caller gets no completion signal
 * from this task.
 */
package com.lanlebex.dollprint.thread;

import android.app.Activity;

import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.DbTabModel;
import com.quaranor.db.entity.Tab_Activity;
import com.quaranor.db.entity.Tab_Notification;
import com.selvedex.nativeclass.DbTabCreation;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class CreateDbTableTask extends Task {
	private Activity activity;
	private static final String TAG = CreateDbTableTask.class.getName();
	private TaskService.TaskHandler mHandler;

	public CreateDbTableTask(Activity activity, TaskService.TaskHandler mHandler) {
		super(activity, mHandler);
		this.mHandler = mHandler;
		this.activity = activity;
	}
	
	@Override
	public void run() {
		FinalDb db = Common.getFinalDb(activity);
		// This local shadows the activity field, which has already been used to open the database
		// above.
		Tab_Activity activity = new Tab_Activity();
		db.save(activity);
		List<Tab_Activity> activities = db.findAll(Tab_Activity.class);
		// The count includes rows saved by earlier runs, because each run adds another empty row.
		// A null list is logged as 0.
		Utils.LOGD("CreateDbTableTask", "用户数量：" + (activities != null ? activities.size() : 0));

		DbTabCreation dbTabCreation = new DbTabCreation();
		db.save(dbTabCreation);
		List<DbTabCreation> dbTabCreationList = db.findAll(DbTabCreation.class);
		Utils.LOGD("CreateDbTableTask", "用户数量：" + (dbTabCreationList != null ? dbTabCreationList.size() : 0));

		DbTabModel modelEntity = new DbTabModel();
		db.save(modelEntity);
		List<DbTabModel> modelEntityList = db.findAll(DbTabModel.class);
		Utils.LOGD("CreateDbTableTask", "用户数量：" + (modelEntityList != null ? modelEntityList.size() : 0));

		Tab_Notification tab_Notification = new Tab_Notification();
		db.save(tab_Notification);
		List<Tab_Notification> tab_NotificationList = db.findAll(Tab_Notification.class);
		Utils.LOGD("CreateDbTableTask", "用户数量：" + (tab_NotificationList != null ? tab_NotificationList.size() : 0));
	}

}
