// Stand-in for the Facebook SDK: an access token; the current one is also kept in preferences of
// the running application (found through ActivityThread), so it is still current after a restart.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public final class AccessToken {
	private static AccessToken sCurrent;

	private final String mToken;
	private final String mUserId;

	public AccessToken(String token, String userId) {
		mToken = token;
		mUserId = userId;
	}

	/**
	 * The token is read back lazily from preferences and never expires here. The SDK's AccessToken
	 * carries an expiry date, which isExpired checks.
	 */
	public static AccessToken getCurrentAccessToken() {
		SharedPreferences sp = prefs();
		if (sCurrent == null && sp != null && sp.getString("token", null) != null) {
			sCurrent = new AccessToken(sp.getString("token", null), sp.getString("user_id", null));
		}
		return sCurrent;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		sCurrent = token;
		SharedPreferences sp = prefs();
		if (sp != null) {
			sp.edit().putString("token", token == null ? null : token.mToken)
					.putString("user_id", token == null ? null : token.mUserId).apply();
		}
	}

	private static SharedPreferences prefs() {
		try {
			Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			return app == null ? null : app.getSharedPreferences("facebook_access_token", Context.MODE_PRIVATE);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	public String getToken() {
		return mToken;
	}

	public String getUserId() {
		return mUserId;
	}
}
