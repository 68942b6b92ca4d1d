// Stand-in for the Weibo SDK: keeps the last token on the device and refreshes it locally.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;
import java.util.UUID;

public class AccessTokenKeeper {
	private static final String PREFS = "com_weibo_sdk_android";
	private static final long EXPIRES_IN = 157679999L; // 秒

	/** Makes a fresh token for this install's user; refreshToken null makes a new one too. */
	public static Oauth2AccessToken newToken(Context context, String refreshToken) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uid = sp.getString("uid", null);
		if (uid == null) {
			uid = String.valueOf(1000000000L + (long) (new Random().nextDouble() * 8999999999L));
		}
		if (refreshToken == null) {
			refreshToken = UUID.randomUUID().toString().replace("-", "");
		}
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setUid(uid);
		token.setToken(UUID.randomUUID().toString().replace("-", ""));
		token.setRefreshToken(refreshToken);
		token.setExpiresTime(System.currentTimeMillis() + EXPIRES_IN * 1000);
		sp.edit().putString("uid", uid).putString("refresh_token", refreshToken).apply();
		return token;
	}

	/**
	 * Unlike the Weibo SDK, which asks the Weibo server for a new token, this stub makes one on
	 * the device from the stored refresh token.
	 */
	public static void refreshToken(String appKey, Context context, final RequestListener listener) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		final String refresh = sp.getString("refresh_token", null);
		String response = null;
		if (refresh != null) {
			Oauth2AccessToken token = newToken(context, refresh);
			try {
				JSONObject json = new JSONObject();
				json.put("access_token", token.getToken());
				json.put("expires_in", String.valueOf(EXPIRES_IN));
				json.put("refresh_token", token.getRefreshToken());
				json.put("uid", token.getUid());
				response = json.toString();
			} catch (JSONException e) {
				response = null;
			}
		}
		final String answer = response;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (answer != null) {
					listener.onComplete(answer);
				} else {
					listener.onWeiboException(new WeiboException("no token to refresh"));
				}
			}
		});
	}
}
