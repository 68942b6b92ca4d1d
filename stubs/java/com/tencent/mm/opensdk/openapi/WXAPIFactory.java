// Stand-in for the WeChat open SDK: makes the API object. WeChat counts as installed; sign-in
// and shares succeed; a payment answers unpaid (user cancelled) unless a test sets the result.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {
	private static volatile int sPayResult = BaseResp.ErrCode.ERR_USER_CANCEL;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApiStandIn(context, appId);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApiStandIn(context, appId);
	}

	/** For tests only: the errCode the next payments answer with (0 = paid). */
	public static void setPayResultForTest(int errCode) {
		sPayResult = errCode;
	}

	static int getPayResult() {
		return sPayResult;
	}
}
