// Stand-in for the Weibo SDK: nothing to install; the app's AuthInfo is not needed.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
	/**
	 * This does nothing here, while the Weibo SDK sets itself up with the AuthInfo.
	 */
	public static void install(Context context, AuthInfo authInfo) {
	}
}
