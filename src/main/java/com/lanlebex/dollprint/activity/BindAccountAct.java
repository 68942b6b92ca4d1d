/*
 * Shows QQ, WeChat and Weibo binding blocks and lets the user bind or unbind each third-party
 * account. A tap on an unbound platform starts that platform's login: QQ and Weibo go through
 * ThirdPlatformProxy, and WeChat goes through an auth request whose answer arrives as a broadcast.
 * When that login succeeds, a ThirdLoginTask with mode 1 binds the stored uid. A tap on a bound
 * platform opens a choice dialog whose answer reaches clickHandler, which either repeats the bind
 * or sends a ThirdLoginTask with mode 2 to unbind. bindHandler and unbindHandler then update the
 * block and the stored flag for whichever platform click_thrid_type names.
 */
package com.lanlebex.dollprint.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdarix.dollprint.R;
import com.galdarix.dollprint.wxapi.WXUtils;
import com.lanlebex.dollprint.interfaces.ThirdPlatformProxy;
import com.lanlebex.dollprint.thread.ThirdLoginTask;
import com.lanlebex.dollprint.thread.UserInfoUtils;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.DialogUtil;
import com.lanlebex.dollprint.utils.QQPlatformUtils;
import com.lanlebex.dollprint.utils.TaskService;
import com.lanlebex.dollprint.utils.ThirdLoginInfoUtils;
import com.lanlebex.dollprint.utils.ToastUtil;
import com.lanlebex.dollprint.utils.Utils;
import com.lanlebex.dollprint.utils.WBPlatformUtils;
import com.lanlebex.dollprint.view.BindPlatformBlock;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class BindAccountAct extends BaseActivity
{
	
	private ImageView mIvBack;
	private BindPlatformBlock mWeiChat;
	private BindPlatformBlock mWeibo;
	private BindPlatformBlock mQQ;
	private ThirdPlatformProxy thirdPlatformProxy;
	/**
	 * Platform codes passed to readThridLoginInfo and used as switch cases; the string codes given
	 * to ThirdLoginTask follow the same order: "0" QQ, "1" WeChat, "2" Weibo.
	 */
	private final int type_QQ = 0;
	private final int type_WX = 1;
	private final int type_WB = 2;	
	/**
	 * Last tapped platform, set before any request is sent. Every later callback (dialog, bind,
	 * unbind) reads its current value, not the value it had when the request started, to decide
	 * which block and flag to change.
	 */
	public int click_thrid_type ;
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bind_account);
		initView();
		initListener();
	}
	
	private void initListener ()
	{
		mIvBack.setOnClickListener(mListener);
		mWeiChat.setOnClickListener(mListener);
		mWeibo.setOnClickListener(mListener);
		mQQ.setOnClickListener(mListener);
	}
	
	private void initView ()
	{
		// Each block is 8.8% of screen height, truncated: for example, 1920 px gives 168.
		int blockHeight = (int) (Common.getScreenHeight(this) * 0.088);
		mIvBack = (ImageView) findViewById(R.id.iv_back_id);
		mWeiChat = (BindPlatformBlock) findViewById(R.id.weichat);
		initBlock(mWeiChat, blockHeight, R.drawable.ico_weixin,
				R.string.str_weichat_value);
		// The initial bound state comes from the stored flags that bindHandler and unbindHandler
		// keep in step with the blocks.
		mWeiChat.setIsBind(UserInfoUtils.isHasBindWechat(getApplicationContext()));
		mWeibo = (BindPlatformBlock) findViewById(R.id.weibo);
		initBlock(mWeibo, blockHeight, R.drawable.ico_weibo,
				R.string.str_weibo_value);
		mWeibo.setIsBind(UserInfoUtils.isHasBindWeibo(getApplicationContext()));
		mQQ = (BindPlatformBlock) findViewById(R.id.qq);
		initBlock(mQQ, blockHeight, R.drawable.ico_qq,
				R.string.str_qq_value);
		mQQ.setIsBind(UserInfoUtils.isHasBindQQ(getApplicationContext()));
	}
	
	private void initBlock (BindPlatformBlock view, int blockHeight, int icoRes,
			int nameRes)
	{
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = blockHeight;
		view.setLayoutParams(params);
		view.initViewSize(blockHeight);
		view.setName(nameRes);
		view.setIcon(icoRes);
	}
	
	View.OnClickListener mListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick (View v)
		{
			switch (v.getId())
			{
			case R.id.iv_back_id:
				finish();
				break;
			case R.id.qq:				
				click_thrid_type = type_QQ;
				// Without a network connection the tap does nothing beyond recording the platform.
				if(Common.isNetworkConnected(BindAccountAct.this))
				{					
					// An already bound account goes to the choice dialog. Otherwise the wheel
					// stays up until mQQHandler's failure path or bindHandler dismisses it.
					if(UserInfoUtils.isHasBindQQ(getApplicationContext()))
						DialogUtil.showUpdateBindDialog(BindAccountAct.this,clickHandler);
					else
					{
						Common.showWheelDialog(BindAccountAct.this);
						// A fresh proxy is built per tap, so onActivityResult and clickHandler see
						// the platform started last.
						thirdPlatformProxy = new ThirdPlatformProxy(new QQPlatformUtils(mActivity,mQQHandler));
						thirdPlatformProxy.login();
					}
				}
				break;
			case R.id.weibo:	
				click_thrid_type = type_WB;
				if(Common.isNetworkConnected(BindAccountAct.this))
				{
					if(UserInfoUtils.isHasBindWeibo(getApplicationContext()))
						DialogUtil.showUpdateBindDialog(BindAccountAct.this,clickHandler);
					else 
					{
						Common.showWheelDialog(BindAccountAct.this);
						thirdPlatformProxy = new ThirdPlatformProxy(new WBPlatformUtils(mActivity,mWBHandler));
						thirdPlatformProxy.login();
					}
				}
				
				break;
			case R.id.weichat:
				click_thrid_type = type_WX;
				if(Common.isNetworkConnected(BindAccountAct.this))
				{
					// WeChat binds through sendWechatRequ, whose result comes back to mWXReceiver
					// rather than to a handler.
					if(UserInfoUtils.isHasBindWechat(getApplicationContext()))
						DialogUtil.showUpdateBindDialog(BindAccountAct.this,clickHandler);
					else
						sendWechatRequ();
				}
				break;
			default:
				break;
			}
		}
	};
	TaskService.TaskHandler clickHandler = new TaskService.TaskHandler()
	{
		
		@Override
		public void onTaskObject (Message msg)
		{
			// 10011 repeats the bind for the chosen platform; 10012 unbinds it by sending the
			// stored uid with mode 2.
			switch(msg.arg1)
			{
				case 10011:
					switch(click_thrid_type)
					{
						case type_QQ:
							// The existing proxy is reused only when it already wraps QQ;
							// otherwise a new QQ proxy replaces it before bind().
							if(thirdPlatformProxy == null || !thirdPlatformProxy.isQQPlatformUtils())
								thirdPlatformProxy = new ThirdPlatformProxy(new QQPlatformUtils(mActivity,mQQHandler));
							thirdPlatformProxy.bind();
							break;
						case type_WX:
							sendWechatRequ();
							break;
						case type_WB:
							if(thirdPlatformProxy == null || !thirdPlatformProxy.isWBPlatformUtils())
								thirdPlatformProxy = new ThirdPlatformProxy(new WBPlatformUtils(mActivity,mWBHandler));
							thirdPlatformProxy.bind();
							break;
					}
					break;
				case 10012:
					switch(click_thrid_type)
					{
						case type_QQ:
							String uid = ThirdLoginInfoUtils.readThridLoginInfo(BindAccountAct.this,type_QQ).Uid;
							TaskService.newTask(new ThirdLoginTask(BindAccountAct.this,unbindHandler,uid,"0",2));
							break;
						case type_WX:
							String uid_WX = ThirdLoginInfoUtils.readThridLoginInfo(BindAccountAct.this,type_WX).Uid;
							TaskService.newTask(new ThirdLoginTask(BindAccountAct.this,unbindHandler,uid_WX,"1",2));
							break;
						case type_WB:
							String uid_WB = ThirdLoginInfoUtils.readThridLoginInfo(BindAccountAct.this,type_WB).Uid;
							TaskService.newTask(new ThirdLoginTask(BindAccountAct.this,unbindHandler,uid_WB,"2",2));
							break;
					}
					break;
			}
			// For either choice the choice dialog closes and the wheel shows until bindHandler or
			// unbindHandler dismisses it.
			DialogUtil.closeDefaultDialog();
	        Common.showWheelDialog(BindAccountAct.this);
		}
	};
	
	TaskService.TaskHandler mWBHandler = new TaskService.TaskHandler ()
	{
		@Override
		public void onTaskOk (Message msg)
		{
			// Weibo login succeeded: bind the uid stored under type_WB, with platform "2" and mode
			// 1.
			String uid = ThirdLoginInfoUtils.readThridLoginInfo(BindAccountAct.this,type_WB).Uid;
			TaskService.newTask(new ThirdLoginTask(BindAccountAct.this,bindHandler,uid,"2",1));
		}
		
		@Override
		public void onTaskFailed (Message msg)
		{
			Common.dismissWheelDialog();
			Utils.LOGE(TAG,"绑定出错！！！");
		}
		
	};
	TaskService.TaskHandler mQQHandler = new TaskService.TaskHandler ()
	{
		@Override
		public void onTaskOk (Message msg)
		{
			String uid = ThirdLoginInfoUtils.readThridLoginInfo(BindAccountAct.this,type_QQ).Uid;
			TaskService.newTask(new ThirdLoginTask(BindAccountAct.this,bindHandler,uid,"0",1));
		}
		
		@Override
		public void onTaskFailed (Message msg)
		{
			// A QQ failure only hides the wheel; no bind task is started.
			Common.dismissWheelDialog();
		}
	};
	TaskService.TaskHandler bindHandler = new TaskService.TaskHandler ()
	{
		@Override
		public void onTaskOk (Message msg)
		{
			Utils.LOGE(TAG,"绑定成功！！！");
			// Marks the platform in click_thrid_type as bound, both on screen and in the stored
			// flag, so initView shows the same state next time.
			switch(click_thrid_type)
			{
				case type_QQ:
					mQQ.setIsBind(true);
					UserInfoUtils.setHasBindQQ(getApplicationContext(), true);
					break;
				case type_WX:
					mWeiChat.setIsBind(true);
					UserInfoUtils.setHasBindWechat(getApplicationContext(), true);
					break;
				case type_WB:
					mWeibo.setIsBind(true);
					UserInfoUtils.setHasBindWeibo(getApplicationContext(), true);
					break;
			}
			Common.dismissWheelDialog();
			// msg.obj carries the text shown to the user.
			ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
		}
		
		@Override
		public void onTaskFailed (Message msg)
		{
			Utils.LOGE(TAG,"绑定出错！！！");
			switch(click_thrid_type)
			{
				default:
					Common.dismissWheelDialog();
					ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
					break;
			}
		}
	};
	TaskService.TaskHandler unbindHandler = new TaskService.TaskHandler()
	{
		
		@Override
		public void onTaskOk (Message msg)
		{
			Utils.LOGE(TAG,"解绑成功！！！");
			switch(click_thrid_type)
			{
				case type_QQ:
					mQQ.setIsBind(false);
					UserInfoUtils.setHasBindQQ(getApplicationContext(), false);
					break;
				case type_WX:
					mWeiChat.setIsBind(false);
					UserInfoUtils.setHasBindWechat(getApplicationContext(), false);
					break;
				case type_WB:
					mWeibo.setIsBind(false);
					UserInfoUtils.setHasBindWeibo(getApplicationContext(), false);
					break;
			}
			Common.dismissWheelDialog();
			ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
		}
		
		@Override
		public void onTaskFailed (Message msg)
		{
			Utils.LOGE(TAG,"解绑出错！！！");
			Common.dismissWheelDialog();
			ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
		}
		
	};
	private BroadcastReceiver mWXReceiver = new BroadcastReceiver ()
	{
		@Override
		public void onReceive (Context context, Intent intent)
		{
			// A missing errCode reads as -99 and falls to default, which does nothing.
			int err_code = intent.getIntExtra("errCode", -99);
			switch (err_code)
			{
				// 0 binds the WeChat uid stored for type_WX with platform "1" and mode 1. -2 and
				// -4 hide the wheel and show the broadcast's msg text.
				case 0:
					String uid = ThirdLoginInfoUtils.readThridLoginInfo(BindAccountAct.this,type_WX).Uid;
					TaskService.newTask(new ThirdLoginTask(BindAccountAct.this,bindHandler,uid,"1",1));
					break;
				case -2:
				case -4:
					Common.dismissWheelDialog();
					String msg = intent.getStringExtra("msg");
					ToastUtil.showToast(BindAccountAct.this,msg);
				default:
					break;
			}
		}
	};
	
	/**
	 * 发起微信登录请求
	 */
	public void sendWechatRequ ()
	{
		Common.showWheelDialog(this);
		// The receiver is registered before the auth request is sent, so the result broadcast on
		// the WXUtils.TAG action is caught.
		IntentFilter filter = new IntentFilter(WXUtils.TAG);
		registerReceiver(mWXReceiver, filter);
		IWXAPI wxapi = WXUtils.getApi(BindAccountAct.this);
		// With no API object, no installed WeChat app or an unsupported version, the wheel is
		// hidden and a toast shows for 3000 ms.
		if (wxapi != null && wxapi.isWXAppInstalled() && wxapi.isWXAppSupportAPI())
		{
			WXUtils.sendAuthReq(this, true);
		}
		else
		{
			Common.dismissWheelDialog();
			int duration =3 * 1000;
			ToastUtil.showToast(this,
					R.string.str_order_confirm_wx_not_install_api_not_support_value,duration);
		}
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		// Only a Weibo proxy receives the activity result; QQ and WeChat results are not routed
		// here.
		if(thirdPlatformProxy.isWBPlatformUtils())
		{
			thirdPlatformProxy.getWBPlatformUtils().onActivityResult(requestCode, resultCode, data);
			Utils.LOGE(TAG,"执行了微博登录 回调接口");
		}
	}
}
