// Stand-in for the Weibo SDK: a share completes; the result comes back to the sharing activity
// as a new intent (onNewIntent), which the app hands to doResultIntent, as with the Weibo app.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
	private static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
	private static final int ERR_OK = 0;
	private static final int ERR_CANCEL = 1;
	private final Activity mActivity;

	public WbShareHandler(Activity activity) {
		mActivity = activity;
	}

	public boolean registerApp() {
		return true;
	}

	/**
	 * This ignores clientOnly and sends the message nowhere, and the result it reports is always
	 * success; the Weibo SDK hands the message to Weibo.
	 */
	public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mActivity.isFinishing() || mActivity.isDestroyed()) {
					return;
				}
				Intent result = new Intent(mActivity, mActivity.getClass());
				result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				result.putExtra(EXTRA_ERRCODE, ERR_OK);
				new Instrumentation().callActivityOnNewIntent(mActivity, result);
			}
		});
	}

	public void doResultIntent(Intent intent, WbShareCallback callback) {
		if (intent == null || callback == null || !intent.hasExtra(EXTRA_ERRCODE)) {
			return;
		}
		switch (intent.getIntExtra(EXTRA_ERRCODE, -1)) {
		case ERR_OK:
			callback.onWbShareSuccess();
			break;
		case ERR_CANCEL:
			callback.onWbShareCancel();
			break;
		default:
			callback.onWbShareFail();
			break;
		}
	}
}
