/*
 * Receives WeChat Pay results through the SDK callback and relays them to the payment screen.
 * onCreate and onNewIntent hand each intent to the SDK, which calls onResp. Pay responses with
 * codes -2, -1 and 0 become a broadcast with action com.lanlebex.dollprint.activity.PaymentAct and
 * a payResult extra holding the same code. After that, the activity finishes.
 */
package com.galdarix.dollprint.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.galdarix.dollprint.R;
import com.lanlebex.dollprint.utils.AppKeyManager;
import com.lanlebex.dollprint.utils.Common;
import com.lanlebex.dollprint.utils.Utils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 去除title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.act_logo);

		// The API is built with the app ID from AppKeyManager. It must exist before handleIntent
		// is called here and in onNewIntent.
		api = WXAPIFactory.createWXAPI(this, AppKeyManager.getWXAppID(this));
		api.handleIntent(getIntent(), this);

		Utils.LOGD(TAG, "onCreate");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Common.showWheelDialog(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Common.dismissWheelDialog();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the latest delivery before the SDK parses it.
		setIntent(intent);
		api.handleIntent(intent, this);
		Utils.LOGD(TAG, "onNewIntent");
	}

	// 微信发来的请求，这里只记录日志
	@Override
	public void onReq(BaseReq req) {

		Utils.LOGD(TAG, "onReq");
		Utils.LOGD(TAG, req.openId);
		Utils.LOGD(TAG, req.transaction);
	}

	// 支付结果回调，通过广播通知支付页面
	@Override
	public void onResp(BaseResp resp) {
		Utils.LOGD(TAG, "onPayFinish, errCode = " + resp.errCode);

		// Responses of any other type are ignored and do not finish the activity.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			switch (resp.errCode) {
				case -2: {
					Utils.LOGD(TAG, "用户取消");
					Intent intent = new Intent("com.lanlebex.dollprint.activity.PaymentAct");
					intent.putExtra("payResult", -2);
					sendBroadcast(intent);
					break;
				}
				case -1: {
					Utils.LOGD(TAG, "支付失败");
					Intent intent = new Intent("com.lanlebex.dollprint.activity.PaymentAct");
					intent.putExtra("payResult", -1);
					sendBroadcast(intent);
					break;
				}
				case 0: {
					Utils.LOGD(TAG, "支付成功");
					Intent intent = new Intent("com.lanlebex.dollprint.activity.PaymentAct");
					intent.putExtra("payResult", 0);
					sendBroadcast(intent);
					break;
				}
				// Any other pay code sends no broadcast, but the activity still finishes below.
				default:
					break;
			}

			finish();
		}
	}
}
