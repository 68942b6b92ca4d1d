// Stand-in for the QQ (Tencent) SDK: the session (openid, access token, expiry time in ms).
package com.tencent.connect.auth;

public class QQToken {
	private final String mAppId;
	private String mOpenId;
	private String mAccessToken;
	private long mExpireTimeMillis;

	public QQToken(String appId) {
		mAppId = appId;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	/** expiresIn: seconds from now. */
	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		mExpireTimeMillis = 0;
		try {
			long seconds = Long.parseLong(expiresIn);
			if (seconds > 0) {
				mExpireTimeMillis = System.currentTimeMillis() + seconds * 1000;
			}
		} catch (NumberFormatException e) {
			// 无效期限：会话无效
		}
	}

	public long getExpireTimeMillis() {
		return mExpireTimeMillis;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && mAccessToken.length() > 0 && mOpenId != null
				&& System.currentTimeMillis() < mExpireTimeMillis;
	}
}
