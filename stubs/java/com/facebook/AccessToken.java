// Stand-in for the Facebook SDK: an access token; the current one is kept in memory.
package com.facebook;

import java.util.Date;
import java.util.Set;

public final class AccessToken {
	private static AccessToken sCurrent;

	private final String mToken;
	private final String mApplicationId;
	private final String mUserId;
	private final Set<String> mPermissions;
	private final Date mExpires;

	public AccessToken(String token, String applicationId, String userId, Set<String> permissions,
			Date expires) {
		mToken = token;
		mApplicationId = applicationId;
		mUserId = userId;
		mPermissions = permissions;
		mExpires = expires;
	}

	public static AccessToken getCurrentAccessToken() {
		return sCurrent;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		sCurrent = token;
	}

	public String getToken() {
		return mToken;
	}

	public String getApplicationId() {
		return mApplicationId;
	}

	public String getUserId() {
		return mUserId;
	}

	public Set<String> getPermissions() {
		return mPermissions;
	}

	public Date getExpires() {
		return mExpires;
	}

	public boolean isExpired() {
		return mExpires == null || new Date().after(mExpires);
	}
}
