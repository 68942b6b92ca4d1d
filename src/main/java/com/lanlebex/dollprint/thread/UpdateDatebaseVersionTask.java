/*
 * Opens the app database through Common.getFinalDb and registers this task as the upgrade
 * listener. When the stored schema version differs, onUpgrade runs the listed table upgrades and
 * signals code 10017. run() sends the same 10017 message itself only if no upgrade has set the
 * flag by the time getFinalDb returns. If onUpgrade runs inside that call, the handler therefore
 * receives the message once, not twice.
 */
package com.lanlebex.dollprint.thread;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanlebex.dollprint.interfaces.DatebaseUpgradeInterface;
import com.lanlebex.dollprint.interfaces.DatebaseUpgradeInterfaceImpl;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.DbTabDeco;
import com.quaranor.db.entity.DbTabModel;

import net.tsz.afinal.FinalDb;

/**
 * 当数据库表中字段类型或名称等发生变化时，请自行修改此处升级操作
 * 
 */
public class UpdateDatebaseVersionTask extends Task implements FinalDb.DbUpdateListener {
	private Context context;
	private String TAG = "UpdateDatebaseVersionTask";
	private TaskService.TaskHandler mTaskHandler;
	private FinalDb finalDb;
	/**
	 * Set by onUpgrade; run() reads it to decide whether it still owes the 10017 message.
	 */
	private boolean isUpdateVersion = false;
	public UpdateDatebaseVersionTask(Context act, TaskService.TaskHandler hanlder) {
		super(act, hanlder);
		this.context = act;
		this.mTaskHandler = hanlder;
	}

	public void run() {
		finalDb = Common.getFinalDb(context, this);
		// This only prevents a duplicate when onUpgrade has already run during the getFinalDb call
		// above.
		if(!isUpdateVersion){
			mTaskHandler.sendObjectMessage(Task.CUSTOM, "", 10017);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Utils.LOGE(TAG, "数据库表版本已经发生变化");
		//升级操作可以在此处添加，升级所需更改的表名称，字段参照DatebaseUpgradeInterfaceImpl类中提供的方式进行升级
		DatebaseUpgradeInterface upgradeInterface = new DatebaseUpgradeInterfaceImpl();
		// DbTabDeco is registered with the default operation, while DbTabModel is explicitly
		// upgraded by adding fields.
		upgradeInterface.addUpgradeOpt(DbTabDeco.class);
		upgradeInterface.addUpgradeOpt(DbTabModel.class,DatebaseUpgradeInterfaceImpl.OPERATION_TYPE.ADD_FIELD_OPT);
		//开始执行升级
		upgradeInterface.startUpgrade(db);
		// The flag is set before the message is sent, so run() does not send a second 10017.
		isUpdateVersion = true;
		mTaskHandler.sendObjectMessage(Task.CUSTOM, "", 10017);
	}

}
