// Stand-in for the WeChat open SDK: makes the API object. WeChat counts as installed; sign-in
// and shares succeed; a payment answers unpaid (user cancelled).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApiStandIn(context, appId);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApiStandIn(context, appId);
	}
}
