// Stand-in for the Weibo SDK: an OAuth2 token (expiry time in ms).
package com.sina.weibo.sdk.auth;

import org.json.JSONException;
import org.json.JSONObject;

public class Oauth2AccessToken {
	private String mUid;
	private String mToken;
	private String mRefreshToken;
	private long mExpiresTime;

	public static Oauth2AccessToken parseAccessToken(String json) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		try {
			JSONObject o = new JSONObject(json);
			token.setUid(o.optString("uid", null));
			token.setToken(o.optString("access_token", null));
			token.setRefreshToken(o.optString("refresh_token", null));
			long expiresIn = Long.parseLong(o.optString("expires_in", "0"));
			token.setExpiresTime(expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : 0);
		} catch (JSONException | NumberFormatException | NullPointerException e) {
			// 无效应答：返回空令牌
		}
		return token;
	}

	public boolean isSessionValid() {
		return mToken != null && mToken.length() > 0 && mExpiresTime != 0
				&& System.currentTimeMillis() < mExpiresTime;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		mRefreshToken = refreshToken;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
