// Stand-in for the QQ (Tencent) SDK: sign-in answers the app's IUiListener with a login result
// built on the device (an openid kept per install, a fresh access token); shares complete.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
	private static final long EXPIRES_IN = 7776000L; // 90 天（秒）
	private static Tencent sInstance;
	private final QQToken mToken;

	private Tencent(String appId) {
		mToken = new QQToken(appId);
	}

	public static synchronized Tencent createInstance(String appId, Context context) {
		if (sInstance == null || !String.valueOf(appId).equals(String.valueOf(sInstance.mToken.getAppId()))) {
			sInstance = new Tencent(appId);
		}
		return sInstance;
	}

	public boolean isSessionValid() {
		return mToken.isSessionValid();
	}

	/**
	 * Unlike the QQ SDK, no QQ or web sign-in screen opens and the scope is ignored; the listener
	 * always gets onComplete, never onError or onCancel.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		SharedPreferences sp = activity.getSharedPreferences("qq_sdk_standin", Context.MODE_PRIVATE);
		String openId = sp.getString("openid", null);
		if (openId == null) {
			openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			sp.edit().putString("openid", openId).apply();
		}
		final String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		mToken.setOpenId(openId);
		mToken.setAccessToken(token, String.valueOf(EXPIRES_IN));
		JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			json.put("openid", openId);
			json.put("access_token", token);
			json.put("pay_token", "");
			json.put("expires_in", EXPIRES_IN);
			json.put("pf", "desktop_m_qq-10000144-android-2002-");
			json.put("msg", "");
		} catch (JSONException e) {
			// 不会发生
		}
		answer(listener, json);
		return 0;
	}

	public int reAuth(Activity activity, String scope, IUiListener listener) {
		return login(activity, scope, listener);
	}

	public void logout(Context context) {
		mToken.setAccessToken(null, "0");
		mToken.setOpenId(null);
	}

	public String getOpenId() {
		return mToken.getOpenId();
	}

	public String getAccessToken() {
		return mToken.getAccessToken();
	}

	/** The expiry time in milliseconds. */
	public long getExpiresIn() {
		return mToken.getExpireTimeMillis();
	}

	public QQToken getQQToken() {
		return mToken;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		mToken.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		mToken.setOpenId(openId);
	}

	/**
	 * The activity and params are ignored and QQ never opens; unlike the QQ SDK, every share
	 * completes with ret 0.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		answer(listener, shareResult());
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		answer(listener, shareResult());
	}

	private static JSONObject shareResult() {
		JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
		} catch (JSONException e) {
			// 不会发生
		}
		return json;
	}

	private static void answer(final IUiListener listener, final Object response) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
