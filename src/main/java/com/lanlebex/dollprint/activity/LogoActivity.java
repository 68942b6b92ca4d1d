/*
 * Runs the startup splash screen. It starts a chain of background database tasks and, when a
 * network is available, an automatic login through the third-party account saved earlier. mHandler
 * drives the database chain: each result code starts the next task, and the last step calls
 * jumpActCheck to leave for the guide or home screen. The login path goes from mAutoLoginHandler,
 * which records the platform in mlogin_type, to mThirdHandler, which sends the server login, and
 * then to loginHandler. Failures along that path clear the stored user info.
 */
package com.lanlebex.dollprint.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.galdarix.dollprint.R;
import com.galdarix.dollprint.wxapi.WXUtils;
import com.lanlebex.dollprint.interfaces.ThirdPlatformInterfaces;
import com.lanlebex.dollprint.interfaces.ThirdPlatformProxy;
import com.lanlebex.dollprint.thread.AppStartCheckInfo;
import com.lanlebex.dollprint.thread.AutoLoginTask;
import com.lanlebex.dollprint.thread.InitDataBase;
import com.lanlebex.dollprint.thread.SyncDirectoryTask;
import com.lanlebex.dollprint.thread.UpdateDatebaseVersionTask;
import com.lanlebex.dollprint.thread.UserInfoCheckTask;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.thread.UserLoginTask;
import com.lanlebex.dollprint.utils.AppUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.CommonVariable;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.FacebookPlatformUtils;
import com.lanlebex.dollprint.utils.NetUtils;
import com.lanlebex.dollprint.utils.QQPlatformUtils;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ThirdLoginInfoUtils;
import com.lanlebex.dollprint.utils.ToolUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.utils.WBPlatformUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class LogoActivity extends BaseActivity {
	/** 消息推送 实例 */
	PushAgent mPushAgent;
	/** 是否已经启动过 */
	boolean hasBoot = false;

	AlertDialog mAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.LOGE(TAG, "执行了LogoActivity的onCreate方法");
		// If this activity is not the root of its task, it finishes at once, so the startup work
		// below runs only when it starts a fresh task.
		if (!isTaskRoot()) {
			finish();
			return;
		}
		MobclickAgent.openActivityDurationTrack(false);
		if (!Utils.DEBUG) {
			MobclickAgent.openActivityDurationTrack(false);
		}
		setContentView(R.layout.act_logo);
		Utils.LOGE(TAG, " 手机厂商为 :  =   " + AppUtils.getPhoneFactory());	
		// 数据库版本更新类
		TaskService.newTask(new UpdateDatebaseVersionTask(LogoActivity.this,
				mHandler));
		// Debug builds show a notice dialog here; jumpActCheck closes it as well, so it is
		// dismissed even if the user never taps OK.
		if (Utils.DEBUG) {
			DialogUtil
					.showDefaultDialog(
							LogoActivity.this,
							R.drawable.ico_success_dialog,
							"当前版本是测试版，仅供研发人员使用",
							getApplicationContext().getResources().getString(
									R.string.str_ok_value),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									DialogUtil.closeDefaultDialog();
								}
							});
		}
		// Auto-login is tried only with a connection; offline, the locally stored user info is
		// cleared instead.
		if (NetUtils.isConnected(getApplicationContext())) {
			TaskService.newTask(new AutoLoginTask(LogoActivity.this,
					mAutoLoginHandler));
		} else {
			ToolUtil.clearUserInfo(LogoActivity.this);
		}
	}

	/**
	 * Picks the next screen once model files are synced. If the hasBoot preference is not yet
	 * true, the app goes to GuideActivity and sets the flag, so later launches go to HomePageAct.
	 * Both paths start UserInfoCheckTask before jumping.
	 */
	private void jumpActCheck() {
		hasBoot = Common.getSPBoolean(LogoActivity.this, "hasBoot");
		Utils.LOGD(getClass(), "hasBoot:" + hasBoot);
		Utils.LOGD(getClass(), "run()");
		if (hasBoot) {
			TaskService.newTask(new UserInfoCheckTask(LogoActivity.this,
					mHandler));
			Common.JumpActivity(LogoActivity.this, HomePageAct.class, true);
		} else {
			Utils.LOGD(getClass(), "进入指引页");
			TaskService.newTask(new UserInfoCheckTask(LogoActivity.this,
					mHandler));
			Common.JumpActivity(LogoActivity.this, GuideActivity.class, true);
			Common.setSPBoolean(LogoActivity.this, "hasBoot", true);
		}
		DialogUtil.closeDefaultDialog();
	}

	/**
	 * Holds the platform code of the pending auto-login. It is set from msg.arg1 before a platform
	 * login starts and is read back when that login succeeds; it stays 10 until then.
	 */
	private int mlogin_type = 10;

	TaskService.TaskHandler mAutoLoginHandler = new TaskService.TaskHandler() {
		public void onTaskObject(android.os.Message msg) {
			mlogin_type = msg.arg1;
			// arg1 selects the platform: 0 is QQ, 1 is WeChat, and 2 is Weibo or Facebook
			// depending on sCurrentVersion. Any other value starts no login.
			switch (msg.arg1) {
			case 0:
				Utils.LOGE(TAG, "QQ自动登录");
				ThirdPlatformInterfaces qqPlatform = new ThirdPlatformProxy(
						new QQPlatformUtils(mActivity, mThirdHandler));
				qqPlatform.autologin();
				break;
			case 1:
				Utils.LOGE(TAG, "微信自动登录");
				WXUtils.wxAutoLogin(LogoActivity.this, mThirdHandler);
				break;
			case 2:
				Utils.LOGE(TAG, "微博自动登录");
				if (CommonVariable.sCurrentVersion.equals("1")) {
					Utils.LOGE(TAG, "微博自动登录");
					ThirdPlatformInterfaces weiboPlatform = new ThirdPlatformProxy(
							new WBPlatformUtils(mActivity, mThirdHandler));
					weiboPlatform.autologin();
				} else {
					Utils.LOGE(TAG, "执行了facebook自动登录");
					ThirdPlatformInterfaces facebookPlatform = new ThirdPlatformProxy(
							new FacebookPlatformUtils(mActivity, mThirdHandler));
					facebookPlatform.autologin();
				}

				break;
			default:
				break;
			}
		};
	};

	// 第三方平台登录接口调用
	TaskService.TaskHandler mThirdHandler = new TaskService.TaskHandler() {
		public void onTaskOk(android.os.Message msg) {
			Utils.LOGE(TAG, "自动掉起三方平台成功！！！");
			String uid = ThirdLoginInfoUtils.readThridLoginInfo(
					getApplicationContext(), mlogin_type).Uid;

			// Builds the server login parameters: the current country, the platform user id stored
			// for mlogin_type, the gender, and the platform code as text, for example type "1"
			// after a WeChat auto-login.
			String[][] str = {
					{ "lang", CommonVariable.sCurrentCountry },
					{ "puid", uid },
					{ "sex",
							UserInfoUtils
									.getsUserGender(getApplicationContext()) },
					{ "type", mlogin_type + "" } };
			TaskService.newTask(new UserLoginTask(LogoActivity.this,
					loginHandler, str, mlogin_type));
		};

		public void onTaskFailed(android.os.Message msg) {
			Utils.LOGE(TAG, "自动掉起三方平台失败！！！");
			Utils.LOGE(TAG, String.valueOf(msg.obj));
			ToolUtil.clearUserInfo(LogoActivity.this);
		};
	};

	// 自动登录回调接口
	TaskService.TaskHandler loginHandler = new TaskService.TaskHandler() {
		public void onTaskOk(android.os.Message msg) {
			Common.dismissWheelDialog();
			/**
			 * 第三方用户没有注册
			 */
			if (msg.arg1 == UserLoginTask.ThridUserNoRegister) {
				// 第三方用户没有注册时清除本地用户信息
				ToolUtil.clearUserInfo(LogoActivity.this);
			}
		};

		@Override
		public void onTaskFailed(Message msg) {
			ToolUtil.clearUserInfo(LogoActivity.this);
		}
	};

	/**
	 * This handler is passed to every stage task, so results from all stages arrive here and are
	 * told apart only by arg1. Codes not listed here are ignored.
	 */
	private TaskService.TaskHandler mHandler = new TaskService.TaskHandler() {
		public void onTaskObject(android.os.Message msg) {
			super.onTaskObject(msg);
			/** 数据库更新成功，开始初始化数据库 */
			if (msg.arg1 == 10017) {
				Utils.LOGE(TAG, "数据库版本更新完毕");
				TaskService
						.newTask(new InitDataBase(LogoActivity.this, mHandler));				
				if (Common
						.isNetworkConnectedNoTitle(LogoActivity.this.mContext)) {
					// The start check is added only when online; the database initialisation above
					// runs either way.
					TaskService.newTask(new AppStartCheckInfo(
							LogoActivity.this, mHandler));
				}
			}
			/** 模型文件同步完毕，进入下一页面 */
			else if (msg.arg1 == 10014) {
				Utils.LOGD(getClass(), "copy assets模型文件成功");
				// The global flag is set before jumpActCheck leaves this screen.
				CommonVariable.ALREADY_SYNC_BD2SDCard = true;
				jumpActCheck();
			}
			/** 标准模型已放入数据库，开始同步目录 */
			else if (msg.arg1 == 10015) {
				Utils.LOGD(getClass(), "将标准模型放入数据库成功");
				TaskService.newTask(new SyncDirectoryTask(LogoActivity.this,
						mHandler));
			}
		}
	};

	@Override
	protected void onPause() {
		Utils.LOGE(TAG, "执行了LogoActivity的onPause方法");
		super.onPause();
	}
}
