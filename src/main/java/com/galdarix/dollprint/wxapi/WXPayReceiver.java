/*
 * On any broadcast it receives, creates a WeChat API object without an app ID, then registers the
 * app ID from AppKeyManager with WeChat.
 */
package com.galdarix.dollprint.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlebex.dollprint.utils.AppKeyManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(AppKeyManager.getWXAppID(context));
	}

}
