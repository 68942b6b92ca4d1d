// Stand-in for the WeChat open SDK: like WeChat, answers a request by starting the app's
// <package>.wxapi.WXEntryActivity (WXPayEntryActivity for payments) with the answer in its
// extras; handleIntent decodes them and calls the app's onResp. A sign-in answers a code made
// from this install's user (kept on the device) and a nonce.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.UUID;

/**
 * The WeChat SDK's API object opens the WeChat app to carry out each request; this one never
 * contacts WeChat and answers every request on the device.
 */
class WXApiStandIn implements IWXAPI {
	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
	private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
	private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";
	private static final String EXTRA_PREPAYID = "_wxapi_payresp_prepayid";

	private final Context mContext;

	/**
	 * The app id is ignored here and in registerApp, unlike the WeChat SDK, which uses the
	 * registered app id in the requests it sends to WeChat.
	 */
	WXApiStandIn(Context context, String appId) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean isWXAppInstalled() {
		// This is always true, unlike the WeChat SDK, which reports whether the WeChat app is
		// actually installed on the device.
		return true;
	}

	@Override
	public boolean isWXAppSupportAPI() {
		// This is always true, unlike the WeChat SDK, which checks the installed WeChat version.
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		// Only a null request is refused; unlike the WeChat SDK, no other field of the request is
		// checked before the answer is sent.
		if (req == null) {
			return false;
		}
		String activity = ".wxapi.WXEntryActivity";
		final Intent intent = new Intent();
		intent.putExtra(EXTRA_TYPE, req.getType());
		intent.putExtra(EXTRA_TRANSACTION, req.transaction == null ? "" : req.transaction);
		if (req instanceof SendAuth.Req) {
			intent.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
			intent.putExtra(EXTRA_CODE, user() + "." + UUID.randomUUID().toString().replace("-", ""));
			intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
		} else if (req instanceof PayReq) {
			activity = ".wxapi.WXPayEntryActivity";
			// a payment always answers unpaid (user cancelled)
			intent.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_USER_CANCEL);
			intent.putExtra(EXTRA_PREPAYID, ((PayReq) req).prepayId);
		} else {
			intent.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
		}
		intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + activity);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mContext.startActivity(intent);
			}
		});
		return true;
	}

	/** This install's WeChat user, kept on the device; the code is "<user>.<nonce>". */
	private String user() {
		SharedPreferences sp = mContext.getSharedPreferences("wx_sdk_standin", Context.MODE_PRIVATE);
		String user = sp.getString("user", null);
		if (user == null) {
			user = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			sp.edit().putString("user", user).apply();
		}
		return user;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		if (intent == null || handler == null || !intent.hasExtra(EXTRA_TYPE)) {
			return false;
		}
		BaseResp resp;
		switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
		case ConstantsAPI.COMMAND_SENDAUTH:
			SendAuth.Resp auth = new SendAuth.Resp();
			auth.code = intent.getStringExtra(EXTRA_CODE);
			auth.state = intent.getStringExtra(EXTRA_STATE);
			resp = auth;
			break;
		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
			resp = new SendMessageToWX.Resp();
			break;
		case ConstantsAPI.COMMAND_PAY_BY_WX:
			PayResp pay = new PayResp();
			pay.prepayId = intent.getStringExtra(EXTRA_PREPAYID);
			resp = pay;
			break;
		default:
			return false;
		}
		resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
		resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
		handler.onResp(resp);
		return true;
	}
}
