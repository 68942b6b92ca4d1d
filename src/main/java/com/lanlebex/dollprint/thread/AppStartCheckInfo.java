/*
 * Checks at startup whether this device's recorded hardware details have changed, and reports them
 * to the app server. run recovers a stored device id, then either compares a fresh snapshot with
 * the TabData rows in the local FinalDb or replaces them with a new snapshot. It posts the outcome
 * code to mHandlerCheckDev. That handler builds the request and starts a ConnectServerTask, and
 * mHandlerUploadDev saves any id the server returns. Every step runs through the db field, which
 * is opened only in the constructor.
 */
package com.lanlebex.dollprint.thread;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.lanlebex.dollprint.utils.AppKeyManager;
import com.lanlebex.dollprint.utils.AppUtils;
import com.lanlebex.dollprint.utils.CameraUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.DataUtils;
import com.lanlebex.dollprint.utils.FileSizeUtil;
import com.lanlebex.dollprint.utils.NetUtils;
import com.lanlebex.dollprint.utils.Sdcard3DprintUtil;
import com.lanlebex.dollprint.utils.Task;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.quaranor.db.entity.TabData;
import com.norvivex.http.DESEncoder;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：AppStartCheckInfo.java 应用启动时 检查设备信息 是否非法
 */
public class AppStartCheckInfo extends Task {
	private String TAG = "AppStartCheckInfo";
	private Context context;

	FinalDb db;
	private TaskService.TaskHandler mHandler;
	// 设备id不是从偏好设置中取得时为true
	private boolean DELETE = (Boolean) false;
	/**
	 * Request parameters as key/value pairs, rebuilt on every mHandlerCheckDev callback before it
	 * is sent to the server.
	 */
	private String[][] jsonInfoDev = null;

	
	// 四种不同情况
	private int alreadyCheck = 1;
	private int noCheck = 2;
	private int isIllegal = 3;
	private int Uninstall = 4;

	public AppStartCheckInfo(Activity act, TaskService.TaskHandler hanlder) {
		super(act, hanlder);
		this.context = act;
		this.mHandler = hanlder;

		// db is assigned only inside this branch, so the later database calls in run depend on the
		// external storage path being non-null here.
		if (Environment.getExternalStorageDirectory().getAbsolutePath() != null) {
			FileSizeUtil
					.isFolderExists(Sdcard3DprintUtil.getAppHomePath());//创建根目录Home 
			db = Common.getFinalDb(context);
		} else {
			Utils.LOGD(TAG, "当前用户手机没有外部存储卡");
		}
	}

	@Override
	public void run() {

		Utils.LOGD(TAG, "开启了设备信息检查线程");

		// getDev_ID also sets DELETE as a side effect, so it must run before DELETE is read below.
		String appROOT_dev_id = getDev_ID(context);
		
		if (!ToolUtil.isEmpty(appROOT_dev_id)) {// 这里初始化设备信息id号
			// A recovered id is written back through saveDevID before the comparison begins.
			Sdcard3DprintUtil.saveDevID(context, appROOT_dev_id);
		}

		Utils.LOGD(TAG, "开启了设备信息检查线程1.5" + appROOT_dev_id);
		if (!ToolUtil.isEmpty(appROOT_dev_id)) {
			// Both branches call checkDevInfoChange, so DELETE currently changes only the log
			// message.
			if (DELETE) {
				Utils.LOGD(TAG, "用户卸载应用了" + appROOT_dev_id);
				// 对比本地保存的与当前的设备信息
				checkDevInfoChange();
			} else {
				Utils.LOGD(TAG, "开启了设备信息检查线程2" + appROOT_dev_id);
				// 对比本地保存的与当前的设备信息
				checkDevInfoChange();
			}
		} else {
			// No stored id was found anywhere: the table is cleared and a single fresh snapshot is
			// saved. The result is posted as noCheck, which sends an empty dev_info_id and
			// isValidate.
			Utils.LOGD(TAG, "用户没有使用过");// 为空的时候删除所有本地数据，同时上报
			db.deleteAll(TabData.class);// 先清空本地数据

			TabData tabData = getDevInfo();
			db.save(tabData);
			Utils.LOGD(TAG, "开启了设备信息检查线程7");
			// 从数据库中读取保存的用户信息到结合list1
			List<TabData> resultList1 = db.findAll(TabData.class);
			if (Utils.DEBUG) {
				Utils.LOGD(
						"CreateDbTableTask",
						"用户数量："
								+ (resultList1 == null ? 0 : resultList1.size()));
				showDevInfo(resultList1);
			}
			mHandlerCheckDev.sendObjectMessage(
					Task.TASK_OK, resultList1, noCheck);
		}

	}
/**
 * 对比本地保存的与当前的设备信息
 */	private void checkDevInfoChange() {
		// Gets its result by comparing each stored row with a freshly taken snapshot. It posts one
		// TASK_OK message per stored row, so two rows lead to two server checks.
		List<TabData> resultList1 = db.findAll(TabData.class);

		// 打印出用户的信息
		showDevInfo(resultList1);

		// An empty or null table is treated as the Uninstall case: a new snapshot is saved and
		// posted instead of being compared.
		if (resultList1 == null || 1 > resultList1.size()) {
			// 本地没有记录时，删除后重新保存一下
			db.deleteAll(TabData.class);

			TabData tabData = getDevInfo();
			db.save(tabData);
			// 从数据库中读取保存的用户信息到结合list1
			List<TabData> resultList2 = db.findAll(TabData.class);

			showDevInfo(resultList2);
			mHandlerCheckDev.sendObjectMessage(
					Task.TASK_OK, resultList2, Uninstall);

			return;
		}

		for (int i = 0; i < resultList1.size(); i++) {
			Utils.LOGD(TAG, "开启了设备信息检查线程3"
			);
			// 获取当前设备信息
			TabData tabData = getDevInfo();
			List<TabData> list = new ArrayList<TabData>();
			list.add(tabData);
			// The two updates overwrite stored rows whose data14 equals "TMXK" or whose data15
			// equals the current date string, using the fresh snapshot. They run before the
			// comparison, and the comparison uses resultList1, which was read before the updates.
			db.update(tabData, "data14" + "=" + "\"" + list.get(0).getData14()
					+ "\"");
			db.update(tabData, "data15" + "=" + "\"" + list.get(0).getData15()
					+ "\"");

			// 比较IMEI、CPU和IP三个字段
			if (resultList1.get(i).getData4()
					.equals(list.get(0).getData4())
					&& resultList1.get(i).getData7()
							.equals(list.get(0).getData7())
					&& resultList1.get(i).getData17()
							.equals(list.get(0).getData17())) {
				Utils.LOGD(TAG, "用户信息没有篡改了");
				mHandlerCheckDev.sendObjectMessage(
						Task.TASK_OK, resultList1,
						alreadyCheck);
			} else {
				Utils.LOGD(TAG, "用户信息被篡改了");
				mHandlerCheckDev.sendObjectMessage(
						Task.TASK_OK, resultList1,
						isIllegal);
			}

		}
	}

	/**
	 * 获取本机信息
	 */
	public TabData getDevInfo() {
		// Builds the device snapshot sent to the server. data12 is always "", data14 is always
		// "TMXK", data15 is the current date, and data8 and data10 both come from
		// AppUtils.getRomInfo.
		TabData tbData = new TabData();
		tbData.setData1(AppUtils.getChannelCode(context));
		tbData.setData2(AppUtils.getVersionName(context));
		tbData.setData3(AppUtils.getAndroidOnlyCode());
		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		tbData.setData4(mTelephonyMgr.getDeviceId()
				+ System.getProperty("line.separator"));
		tbData.setData5(mTelephonyMgr.getLine1Number()
				+ System.getProperty("line.separator")); // 获取本机号码

		tbData.setData6("android");
		tbData.setData7(Build.CPU_ABI
				+ System.getProperty("line.separator")); // 获取CPU指令集

		tbData.setData8(AppUtils.getRomInfo());
		tbData.setData9(FileSizeUtil.getFalshInfo(context)); // FALSH存储卡容量

		tbData.setData10(AppUtils.getRomInfo());// 内置存储卡容量
		tbData.setData11(AppUtils.getWlanMAC(context));
		tbData.setData12("");// 蓝牙MAC
		tbData.setData13(CameraUtils.getBackPixels() + "");// 后置相机像素
		tbData.setData14("TMXK");
		tbData.setData15(DataUtils.getStringDate());

		tbData.setData16(NetUtils.getConnectType(context));
		tbData.setData17(NetUtils.getLocalIpAddress()); // 局域网内ip地址

		return tbData;

	}

	/**
	 * 获取设备id
	 */
	private String getDev_ID(Context context) {

		// Reads four DES-encrypted copies of the id with the same key from AppKeyManager. The
		// first non-empty one wins, in this order: preferences, app home folder, SDcardTecentDir,
		// DCIM.
		DESEncoder desEncoder = new DESEncoder();

		// 首先尝试获取偏好设置的设备id
		String SP_id = desEncoder.decryptDES(Common.getSPString(context,
				"dev_Id"), AppKeyManager.getDesCode(context));// 获取加密后的数据之后进行解密
		Utils.LOGE(getClass(), ">>>> SP_id = " + SP_id);

		// 尝试从应用根目录获取
		String App_id = desEncoder.decryptDES(FileSizeUtil.getDevInfoFileName(
				context, Sdcard3DprintUtil.getAppHomePath()),
				AppKeyManager.getDesCode(context));
		Utils.LOGE(getClass(), ">>>> App_id = " + App_id);

		// 尝试从腾讯根目录获取
		String tecent_id = desEncoder.decryptDES(FileSizeUtil
				.getDevInfoFileName(context,
						Sdcard3DprintUtil.SDcardTecentDir()),
				AppKeyManager.getDesCode(context));
		Utils.LOGE(getClass(), ">>>> tecent_id = " + tecent_id);

		// 尝试从DCIM获取
		String dc_id = desEncoder.decryptDES(FileSizeUtil.getDevInfoFileName(
				context, Sdcard3DprintUtil.SDcardDCIMDir()),
				AppKeyManager.getDesCode(context));
		Utils.LOGE(getClass(), ">>>> dc_id = " + dc_id);

		String tmp_dev_id = "";

		// 哪一个不为空选哪一个，如果都为空，直接为空
		if (!ToolUtil.isEmpty(SP_id)) {
			tmp_dev_id = SP_id;
			// DELETE is true only when the id came from a file rather than from preferences.
			DELETE = false;
		} else if (!ToolUtil.isEmpty(App_id)) {
			tmp_dev_id = App_id;
			DELETE = true;
		} else if (!ToolUtil.isEmpty(tecent_id)) {
			tmp_dev_id = tecent_id;
			DELETE = true;
		} else if (!ToolUtil.isEmpty(dc_id)) {
			tmp_dev_id = dc_id;
			DELETE = true;
		}

		// Returns "" when all four sources are empty, which sends run into its first-use branch.
		return tmp_dev_id;

	}

	/**
	 * Logs every field of each row except data3, data6 and data8. A null list would throw here.
	 */
	private void showDevInfo(List<TabData> resultList1) {
		// 打印出用户的信息
		for (int i = 0; i < resultList1.size(); i++) {
			Utils.LOGD(context + "", "id:" + resultList1.get(i).getId()
					+ " app:" + resultList1.get(i).getData2() + "\n imem:"
					+ resultList1.get(i).getData4() + "\n"
					+ resultList1.get(i).getData5() + "\n"
					+ resultList1.get(i).getData7() + "\n"
					+ resultList1.get(i).getData9() + "\n"
					+ resultList1.get(i).getData10() + "\n"
					+ resultList1.get(i).getData11() + "\n"
					+ resultList1.get(i).getData12() + "\n"
					+ resultList1.get(i).getData13() + "\n"
					+ resultList1.get(i).getData14() + "\n"
					+ resultList1.get(i).getData15() + "\n"
					+ resultList1.get(i).getData16() + "\n"
					+ resultList1.get(i).getData17() + "\n");
		}
	}

	/**
	 * Turns the outcome code into the checkDeviceInfo request. The device fields come from the
	 * last row of the list. An empty list sends nothing.
	 */
	private TaskService.TaskHandler mHandlerCheckDev = new TaskService.TaskHandler() {
		@Override
		public void onTaskOk(Message msg) {
			super.onTaskObject(msg);
			String dev_info_id = "";

			String isValidate = "";

			List<TabData> resultlist=(List<TabData>) msg.obj;
			if (msg.arg1 == alreadyCheck) {
				isValidate ="true";// 设备信息没被篡改
				// UserInfoUtils.getsReg_Dev_Id supplies the id for every case except noCheck,
				// which sends "".
				dev_info_id = ""+UserInfoUtils.getsReg_Dev_Id(context);// 使用偏好获取ID
			} else if (msg.arg1 == noCheck) {
				isValidate ="";
				dev_info_id ="";
				
			} else if (msg.arg1 == isIllegal) {
				isValidate = "false";// 设备信息被篡改
				dev_info_id = ""+UserInfoUtils.getsReg_Dev_Id(context);
				
			} else if (msg.arg1 == Uninstall) {
				isValidate ="";
				dev_info_id = ""+UserInfoUtils.getsReg_Dev_Id(context);
			}

			if(resultlist.size()>0){
				TabData tabData=resultlist.get(resultlist.size() - 1);
				
				// data15, the date, is the only snapshot field not sent.
				jsonInfoDev = new String[][] { { "lang", "" + Common.getCountry(context) },
						{ "dev_info_id", dev_info_id },
						{ "app_version_code",tabData.getData2() },
						{ "channel_id", ""+tabData.getData1() },
						{ "app_code_str",tabData.getData3() },
						{ "imei_code", tabData.getData4() },
						{ "sim_code", tabData.getData5() },
						{ "app_sn",tabData.getData6() },
						{ "cpu_info", tabData.getData7() },
						{ "mem_info",tabData.getData8() }, 
						{ "flash_info",tabData.getData9() },
						{ "rom_info", tabData.getData10() },
					{ "wifi_mac",tabData.getData11()},
					{ "bluetooth_mac",tabData.getData12() }, 
					{ "back_camera_vendor",tabData.getData13() }, // 后置相机像素
					{ "location",tabData.getData14() },
					{ "connection_type",tabData.getData16() }, 
					{ "ip_addr",tabData.getData17() },
					{ "isValidate",isValidate }
			};
				Utils.LOGD(TAG, "开启了连接服务器线程 检查设备信息");
			TaskService
					.newTask(new ConnectServerTask(context, mHandlerUploadDev,
							CommonVariable.AppServcice.checkDeviceInfo,
							jsonInfoDev, true));
			}
			
		}
	}; 

	/**
	 * 上传用户底层硬件信息给应用服务器
	 */
	private TaskService.TaskHandler mHandlerUploadDev = new TaskService.TaskHandler() {
		@Override
		public void onTaskOk(Message msg) {
			super.onTaskObject(msg);
			try {

				JSONObject jsonObj = (JSONObject) msg.obj;
				JSONObject jsonObjOutput = jsonObj.getJSONObject("Output");

				if (!ToolUtil.isEmpty(jsonObjOutput.getString("dev_info_id"))) {
					Sdcard3DprintUtil.saveDevID(context,
							jsonObjOutput.getString("dev_info_id")); // 将服务器返回的ID调用自定义方法进行保存
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

}
