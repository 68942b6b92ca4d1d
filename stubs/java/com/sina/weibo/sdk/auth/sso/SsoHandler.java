// Stand-in for the Weibo SDK: authorization answers the app's WbAuthListener with a token made
// on the device (a numeric uid kept per install, fresh tokens), like the web sign-in does.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {
	private final Activity mActivity;

	public SsoHandler(Activity activity) {
		mActivity = activity;
	}

	public void authorize(final WbAuthListener listener) {
		final Oauth2AccessToken token = AccessTokenKeeper.newToken(mActivity, null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(token);
			}
		});
	}

	/**
	 * This does nothing here, while the Weibo SDK finishes the sign-in from this activity result.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
