// Stand-in for the QQ (Tencent) SDK: the profile of the signed-in user, answered from local
// values (a nickname made from the openid, gender).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mToken.isSessionValid()) {
					listener.onError(new UiError(100030, "session invalid", null));
					return;
				}
				try {
					JSONObject json = new JSONObject();
					json.put("ret", 0);
					json.put("msg", "");
					String openId = mToken.getOpenId();
					json.put("nickname", "QQ用户" + openId.substring(Math.max(0, openId.length() - 4)));
					// The gender is fixed here whatever the account, while the QQ SDK returns the
					// value from the user's profile.
					json.put("gender", "男");
					listener.onComplete(json);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
				}
			}
		});
	}
}
